/*
 * Runs a gaze dwell count from 0 to 100 percent on a background timer, reports each step to the
 * progress listener, and fires the trigger listener when the count reaches 100. startTimer resets
 * the count and schedules GazeTriggerTimerTask at a fixed period. stopTimer cancels the timer,
 * resets the count and reports 0, and the task calls it itself once the trigger has fired.
 */
package com.htc.vr.sdk.overlay;

import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

class VRGaze {
    private final static String TAG = "VRGaze";
    private final int GAZE_TRIGGER_MS = 2000;
    private final int GAZE_TRIGGER_PERCENTAGE_MAX = 100;
    private int mGazeTriggerPercentage = 0;
    /**
     * 2000 / 100 gives a 20 ms period, so 100 increments take about two seconds.
     */
    private int mSleepPeriod = (GAZE_TRIGGER_MS / GAZE_TRIGGER_PERCENTAGE_MAX);
    private Timer mGazeTriggerTimer;

    public interface OnTriggerListener {
        public void onTrigger();
    }

    public interface InProgressListener {
        public void inProgress(int percentage);
    }

    public OnTriggerListener mOnTriggerListener;
    public InProgressListener mInProgressListener;

    public boolean isTimerStart() {
        return (mGazeTriggerTimer != null);
    }

    public void setInProgressListener(InProgressListener listener) {
        mInProgressListener = listener;
    }

    public void setOnTriggerListener(OnTriggerListener listener) {
        mOnTriggerListener = listener;
    }

    public synchronized void startTimer() {
        mGazeTriggerPercentage = 0;
        Log.d(TAG, "startTimer()");
        // A daemon timer thread, so a running count does not keep the process alive.
        mGazeTriggerTimer = new Timer(true);
        mGazeTriggerTimer.schedule(new GazeTriggerTimerTask(), 0, mSleepPeriod);
    }

    public synchronized void stopTimer() {
        Log.d(TAG, "stopTimer()");
        if(mGazeTriggerTimer != null) {
            mGazeTriggerTimer.cancel();
            mGazeTriggerTimer = null;
        }

        mGazeTriggerPercentage = 0;
        if(mInProgressListener != null) {
            mInProgressListener.inProgress(0);
        }
    }

    public class GazeTriggerTimerTask extends TimerTask {

        @Override
        public void run() {
            if(mInProgressListener != null) {
                mInProgressListener.inProgress(mGazeTriggerPercentage);
            }

            // The first run happens at once and reports 0, so 100 is reported on the 101st run,
            // about 2000 ms after startTimer.
            if (mGazeTriggerPercentage == GAZE_TRIGGER_PERCENTAGE_MAX) {
                if (mOnTriggerListener != null) {
                    mOnTriggerListener.onTrigger();
                }

                if (mGazeTriggerTimer != null) {
                    // stopTimer also reports 0 to the progress listener, so after a trigger the
                    // listener sees 100 and then 0.
                    stopTimer();
                    return;
                }
            }

            mGazeTriggerPercentage++;
        }
    }
}
