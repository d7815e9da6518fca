/*
 * Drops an activity window's screen brightness to zero and later puts back the value it replaced.
 * mDim guards both methods, so repeated dim calls don't overwrite the saved brightness and a
 * restore without an earlier dim does nothing.
 */
package com.htc.vr.sdk.frontend;

import android.app.Activity;
import android.view.WindowManager;

public class BrightnessController {
    private Activity mActivity;
    private float mOriginalBrightness;
    private boolean mDim;

    public BrightnessController(Activity activity) {
        mActivity = activity;
    }

    public void dim() {
        if (mDim) {
            return;
        }
        mDim = true;

        // Lower screen brightness
        WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
        // Saved as-is, including the window's override-none default, so restore gives control back
        // to the system setting if no override was set.
        mOriginalBrightness = lp.screenBrightness;
        lp.screenBrightness = 0.0f;
        mActivity.getWindow().setAttributes(lp);
    }

    public void restore() {
        if (!mDim) {
            return;
        }
        mDim = false;

        // Restore original brightness
        WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
        lp.screenBrightness = mOriginalBrightness;
        mActivity.getWindow().setAttributes(lp);
        mOriginalBrightness = 0.0f;
    }
}
