/*
 * Keeps a running total, in MB, of bitmap memory reported by callers and compares it against a cap
 * set as a fraction of the maximum heap. The total changes only through plusSize, minusSize, the
 * recycle methods, createBitmap and clear, so callers must pair each addition with a subtraction.
 * checkAndWaitBitmapUsage polls the total briefly and reports low memory when it stays over the
 * cap. The lock guards the total and the ratio.
 */
package com.htc.vr.sdk.util;

import android.graphics.Bitmap;
import android.util.Log;

import com.htc.vr.sdk.overlay.VROverlayError;

/** The BitmapUsage is used for memory management.
 * It can judge if the game out of bitmap usage.
 */

public class BitmapUsage {

    private static String TAG = BitmapUsage.class.getSimpleName();
    /**
     * Wait times count polls of about 1 ms each: 10 by default, at most 60.
     */
    private static final int DefaultWaitTimeWhenLowMemory = 10;
    private static final int MaxWaitTimeWhenLowMemory = 60;
    private static final float BitmapSizeUnit = 1024*1024;// 1MB
    private static final float DefaultUsageRatio = 0.15f;
    /**
     * Static, so setWaitTimeWhenLowMemory changes the wait for every instance.
     */
    private static int mWaitTimeWhenLowMemory = DefaultWaitTimeWhenLowMemory;

    private final Object lock = new Object();
    private float mTotalBitmapSize = 0.0f;
    private float mUsageRatio = DefaultUsageRatio;
    /**
     * maxMemory shifted right by 20 gives whole MB; a 256 MB heap at 0.15 gives a 38.4 MB cap. The
     * constructors recompute it.
     */
    private float mMaxTotalBitmapSize = (Runtime.getRuntime().maxMemory()>>20)*mUsageRatio;

    /**
     * Only read through getMemoryThreshold.
     */
    private int mMemoryThreshold = 1*1024;

    public BitmapUsage() {
        calculateMaxTotalBitmapSize(DefaultUsageRatio);
    }

    public BitmapUsage(float usageRatio) {
        calculateMaxTotalBitmapSize(usageRatio);
    }

    private void calculateMaxTotalBitmapSize(float usageRatio) {
        synchronized (this.lock) {
            mUsageRatio = usageRatio;
            mMaxTotalBitmapSize = (Runtime.getRuntime().maxMemory()>>20)*usageRatio;
        }
    }

    private float getBitmapSize(int nByteCount) {
        // For example a 1920x1080 ARGB_8888 bitmap has 8,294,400 bytes, about 7.91 MB.
        return (float)nByteCount/(float)BitmapSizeUnit;
    }

    private int getByteCount(Bitmap bitmap) {
        return (bitmap != null) ? bitmap.getByteCount() : 0;
    }

    private void minus(float bitmapSize) {
        synchronized (this.lock) {
            mTotalBitmapSize -= bitmapSize;
        }
    }

    private void plus(float bitmapSize) {
        synchronized (this.lock) {
            mTotalBitmapSize += bitmapSize;
        }
    }

    private void recycleAndCheckBitmap(Bitmap bitmap) {
        // The isRecycled check keeps an already recycled bitmap from being recycled again.
        if (null != bitmap && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * Polls up to mWaitTimeWhenLowMemory times about 1 ms apart and stops once usage is at or
     * under the cap; one sleep happens even when the first check passes. It frees nothing, so
     * another thread has to subtract usage for the wait to succeed.
     */
    public VROverlayError checkAndWaitBitmapUsage() {

        VROverlayError ret = VROverlayError.None;
        boolean isOverUsage = true;

        // mWaitTimeWhenLowMemory is for time control
        for (int i=0 ; i < mWaitTimeWhenLowMemory && isOverUsage ; i++) {
            isOverUsage = isOverUsage();
            try {
                Thread.currentThread().sleep(1);
            } catch (InterruptedException e) {
                Log.d(TAG, "checkAndWaitBitmapUsage() e = " + e);
            }
        }

        if (isOverUsage) {
            Log.d(TAG, "Out of bitmap usage : " +
                    "(TotalBitmapSize= " + mTotalBitmapSize + "MB , " +
                    "mMaxTotalBitmapSize = "  + mMaxTotalBitmapSize  + " MB)");
            // Still over after every poll, for example 40 MB against a 38.4 MB cap.
            ret = VROverlayError.OnLowMemory;
        }

        return ret;
    }

    /**
     * Resets only the total; the cap stays unchanged.
     */
    public void clear() {
        synchronized (this.lock) {
            mTotalBitmapSize = 0.0f;
        }
    }

    public Bitmap createBitmap(int width, int height, Bitmap.Config config) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, config);
        // The new bitmap is counted immediately, so the caller must subtract it when it is
        // recycled.
        plusSize(bitmap);
        return bitmap;
    }

    public float getBitmapSize(Bitmap bitmap) {
        return getBitmapSize(getByteCount(bitmap));
    }

    public int getMemoryThreshold() {
        return mMemoryThreshold;
    }

    public boolean isOverUsage() {
        // Strictly greater: a total equal to the cap is not over usage.
        return mTotalBitmapSize > mMaxTotalBitmapSize;
    }

    public int minusSize(Bitmap bitmap) {
        int nByteCount = getByteCount(bitmap);
        minusSize(nByteCount);
        return nByteCount;
    }

    public void minusSize(int nByteCount) {
        minus(getBitmapSize(nByteCount));
    }

    public int plusSize(Bitmap bitmap) {
        int nByteCount = getByteCount(bitmap);
        plusSize(nByteCount);
        return nByteCount;
    }

    public void plusSize(int nByteCount) {
        plus(getBitmapSize(nByteCount));
    }

    public void recycleAndMinusBitmap(int nByteCount, Bitmap bitmap) {
        // Subtracts the given byte count even when the bitmap is null or already recycled.
        recycleAndCheckBitmap(bitmap);
        minusSize(nByteCount);
    }

    public void recycleBitmap(Bitmap bitmap) {
        if (null != bitmap) {
            // The size is read before recycling.
            float bitmapSize = getBitmapSize(bitmap);
            bitmap.recycle();
            minus(bitmapSize);
        }
    }

    public void setWaitTimeWhenLowMemory(int waitTime) {
        if(waitTime > MaxWaitTimeWhenLowMemory) {
            throw new RuntimeException("The max value(>"+MaxWaitTimeWhenLowMemory+") of WaitTime is invalid.");
        }
        // Values up to 10 become 10, 11 to 60 are kept, and anything above 60 throws; for example
        // 5 becomes 10 and 30 stays 30.
        mWaitTimeWhenLowMemory = (waitTime <= DefaultWaitTimeWhenLowMemory) ? DefaultWaitTimeWhenLowMemory : waitTime;
    }
}
