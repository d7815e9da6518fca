/*
 * Records a mirror of the VR output into an MP4 file by giving a VideoRecorder's input surface to
 * the platform as a virtual display. Optional setters choose size, bit rate and file name; prepare
 * builds the recorder, start attaches the virtual display and starts the recorder thread, pause
 * and resume detach and reattach the display while the thread keeps running, and stop detaches and
 * quits. mIndex holds the virtual display id and is positive only while a display is attached.
 */
package com.htc.vr.sdk.tools;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.os.Environment;
import android.view.Display;
import android.view.WindowManager;

import com.htc.vr.sdk.VRPlatform;

import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.Locale;

public class VrRecordAgent {
    private static final String TAG = VideoRecorder.class.getSimpleName();
    /**
     * 8 * 1024 * 1024 = 8,388,608 bits per second when no bit rate is set.
     */
    private static final int BIT_RATE = 8 * 1024 * 1024;

    /**
     * 0 means no virtual display; a positive value is the id returned by nativeVirtualDisplayAdd.
     */
    private int mIndex = 0;
    private VideoRecorder mRecorder;

    private String mFileName;
    private int mOutputWidth;
    private int mOutputHeight;
    private int mBitRate;
    /**
     * Kept from start so resume reattaches with the same mirror type.
     */
    private int mMirrorType;

    public VrRecordAgent() {
        reset();
    }

    private String getCapturePath() {
        String dateFormat = "yyyyMMdd-HHmmss";
        // The pattern has one-second resolution, so two recordings begun in the same second get
        // the same file name.
        String timestamp = new SimpleDateFormat(dateFormat, Locale.US).format(new GregorianCalendar().getTime());
        return getOutputPath(String.format("Record_%s.mp4", timestamp));
    }

    private String getOutputPath(String fileName) {
        // Builds external storage root, then the Movies directory name, then the file name; the
        // directory is not created here.
        return String.format("%s/%s/%s",
                Environment.getExternalStorageDirectory(), Environment.DIRECTORY_MOVIES, fileName);
    }

    private Display getTargetDisplay(Context context) {
        DisplayManager manager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
        Display[] displays = manager.getDisplays(DisplayManager.DISPLAY_CATEGORY_PRESENTATION);
        if (displays.length > 0) {
            for (Display display : displays) {
                // Returns the first presentation display whose name contains "Overlay" or "HDMI";
                // otherwise the default display is used.
                if (display.getName().contains("Overlay") || display.getName().contains("HDMI")) {
                    return display;
                }
            }
        }

        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return windowManager.getDefaultDisplay();
    }

    private void setupEnv(Context context) {
        int videoWidth, videoHeight;
        // Both sizes must be positive; if only one was set, the display-based size is used.
        if (mOutputWidth > 0 && mOutputHeight > 0) {
            videoWidth = mOutputWidth;
            videoHeight = mOutputHeight;
        } else {
            Display display = getTargetDisplay(context);
            // Half the display size, for example 1920x1080 gives 960x540.
            videoWidth = display.getWidth() / 2;
            videoHeight = display.getHeight() / 2;
        }

        String outputPath;
        if (mFileName == null || mFileName.isEmpty()) {
            outputPath = getCapturePath();
        } else {
            outputPath = getOutputPath(mFileName);
        }

        int bitRate = (mBitRate > 0) ? mBitRate : BIT_RATE;

        // Reset to 0 here; start stores the type actually used.
        mMirrorType = 0;
        mRecorder = new VideoRecorder(videoWidth, videoHeight, bitRate, outputPath);
        mRecorder.prepare();
    }

    /**
     * Only detaches the display; the recorder thread keeps running and simply receives no new
     * frames.
     */
    public void pause() {
        if (mIndex > 0 && mRecorder != null) {
            VRPlatform.nativeVirtualDisplayRemove(mIndex);
            mIndex = 0;
        }
    }

    public void prepare(Context context) {
        // Does nothing once a recorder exists, so setters called after prepare apply only after
        // stop or reset and another prepare.
        if (mRecorder == null) {
            setupEnv(context);
        }
    }

    // Optional
    public void reset() {
        // Stops any recording first, so the cleared settings never apply to a running recorder.
        stop();
        mFileName = null;
        mOutputWidth = 0;
        mOutputHeight = 0;
        mBitRate = 0;
    }

    public void resume() {
        // Reattaches only while detached and prepared; if the add returns 0 or less, mIndex stays
        // non-positive and resume can be retried.
        if (mIndex<=0  && mRecorder != null) {
            mIndex = VRPlatform.nativeVirtualDisplayAdd(mRecorder.getInputSurface(), mMirrorType);
        }
    }

    // Optional
    public void setBitRate(int bitRate) {
        mBitRate = bitRate;
    }

    // Optional
    public void setOutputFileName(String fileName) {
        mFileName = fileName;
    }

    // Optional
    public void setVideoSize(int width, int height) {
        mOutputWidth = width;
        mOutputHeight = height;
    }

    public void start(int mirrorType) {
        if (mIndex <= 0 && mRecorder != null) {
            // If the add fails the recorder thread is not started, so start can be retried with
            // the same recorder.
            mIndex = VRPlatform.nativeVirtualDisplayAdd(mRecorder.getInputSurface(), mirrorType);
            if (mIndex > 0) {
                // A Thread starts only once; stop discards the recorder, so each new recording
                // needs prepare again.
                mRecorder.start();
                mMirrorType = mirrorType;
            }
        }
    }

    public void stop() {
        // The display is removed before the recorder quits, so frames stop before the encoder
        // shuts down.
        if (mIndex > 0) {
            if (mRecorder != null) {
                VRPlatform.nativeVirtualDisplayRemove(mIndex);
            }
            mIndex = 0;
        }
        if (mRecorder != null) {
            mRecorder.quit();
            mRecorder = null;
        }
    }
}
