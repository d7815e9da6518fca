/*
 * Dims the screen only while the activity is both focused and flagged to dim, by passing the
 * combined state to a BrightnessController whenever either flag changes.
 */
package com.htc.vr.sdk.frontend;

import android.app.Activity;

public class ClientEnvironmentChecker {
    private final BrightnessController mBrightnessController;
    private boolean mDimScreen;

    private boolean mFocused;

    public ClientEnvironmentChecker(Activity activity) {
        mBrightnessController = new BrightnessController(activity);
    }

    /**
     * Both flags start false, so nothing dims until both setters have passed true; unchanged state
     * is harmless because the controller ignores repeat dim or restore calls.
     */
    private void checkDimScreen() {
        if (mFocused && mDimScreen) {
            mBrightnessController.dim();
        } else {
            mBrightnessController.restore();
        }
    }

    public void setDimScreen(boolean isDimScreen) {
        mDimScreen = isDimScreen;

        checkDimScreen();
    }

    public void setFocused(boolean isFocused) {
        mFocused = isFocused;

        checkDimScreen();
    }
}
