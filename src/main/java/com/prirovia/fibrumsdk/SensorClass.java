/*
 * Wraps a Cardboard head tracker: the constructor hides the system bars on the UI thread,
 * ActivateSensor starts tracking, and getHeadMatrix reads the latest head pose. The tracker and
 * matrix are static, so all instances share them, and ActivateSensor must run before
 * getHeadMatrix.
 */
package com.prirovia.fibrumsdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;

import com.google.vrtoolkit.cardboard.sensors.HeadTracker;

public class SensorClass {
  private static HeadTracker mHeadTracker;
  private Activity mActivity;
  /**
   * One 4x4 matrix as 16 floats, refilled in place on each read.
   */
  private static float[] mHeadView = new float[16];

  public SensorClass(Activity act) {
    mActivity = act;
    mActivity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        HideMenu();
      }

      @SuppressLint("NewApi")
      public boolean HideMenu() {
        int flags = View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        mActivity.getWindow().getDecorView().setSystemUiVisibility(flags);
        return true;
      }
    });
  }

  public boolean ActivateSensor() {
    // Stops any earlier tracker before a new one replaces it.
    if (mHeadTracker != null) {
      mHeadTracker.stopTracking();
    }
    mHeadTracker = new HeadTracker(mActivity.getApplicationContext());
    mHeadTracker.startTracking();
    return true;
  }

  public static float[] getHeadMatrix() {
    mHeadTracker.getLastHeadView(mHeadView, 0);
    return mHeadView;
  }

}
