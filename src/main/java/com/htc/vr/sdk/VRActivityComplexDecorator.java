package com.htc.vr.sdk;

import android.app.Activity;

/**
 * {@link VRActivityDecorator} that updates the environment checker's focus state on resume and pause.
*/
public class VRActivityComplexDecorator extends VRActivityDecorator {

    private static final String TAG = "VRCORE CDecorator";

    /**
     * Create a {@link VRActivityComplexDecorator} instance.
     */
    public VRActivityComplexDecorator(Activity activity) {

        super(activity, true);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Focus is cleared after the base pause and set after the base resume, so the checker's
        // focus follows the foreground state.
        mEnvironmentChecker.setFocused(false);
    }

    @Override
    public void onResume() {
        super.onResume();

        mEnvironmentChecker.setFocused(true);
    }
}
