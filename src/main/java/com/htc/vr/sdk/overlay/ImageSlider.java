/*
 * Plays a looping frame animation by posting a Runnable to a Handler: each run fetches the next
 * frame, gives it to the OnDrawListener, advances the index and posts itself again. Frames come
 * either from numbered asset files, decoded and possibly rescaled on every run, or from a Bitmap
 * list supplied by the caller; the constructor used decides which. start posts the first run, and
 * stop removes pending runs and resets the index. If the OnErrorListener returns true, the loop
 * ends. Each run sleeps on the Handler's thread between frames, so that thread is blocked for the
 * frame interval every time.
 */
package com.htc.vr.sdk.overlay;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class ImageSlider {
    private static final String TAG = "ImageSlider";

    public interface OnDrawListener {
        void onDraw(Bitmap bitmap);
    }

    public interface OnErrorListener {
        boolean onError();
    }

    private List<Bitmap> mBitmap;
    private Context mContext = null;
    private int mDefaultHeight = 128;
    private int mDefaultImageFileStartIndex = 1;
    private int mDefaultWidth = 128;
    private OnDrawListener mOnDrawListener = null;
    private OnErrorListener mOnErrorListener = null;
    /**
     * Created with no Looper argument, so it binds to the constructing thread's Looper; that
     * thread must have one, and every frame runs on it.
     */
    private Handler mHandler = new Handler();
    private int mHeight = this.mDefaultHeight;
    private int mImageFileIndex = this.mDefaultImageFileStartIndex;
    /**
     * The last index is inclusive. The index resets only once it goes past this value, so with a
     * start of 1 and a maximum of 80, frames 001 to 080 play and then 001 again.
     */
    private int mImageFileIndexMax = 80;
    private String mFileExt = ".png";
    private String mFileNamePrefix = "Loading_128_80f/Loading_128_80f_0";
    private boolean mIsStarted = false;
    /**
     * 16 ms plus 666666 ns makes a sleep of about 16.67 ms per frame, close to 60 frames a second
     * before decode and draw time are added.
     */
    private int mImageSlideMs = 16;
    private int mImageSlideNs = 666666;
    private Runnable mRunnable;
    /**
     * Starts equal to the 128 default. Without setResize, every asset frame whose size is not
     * 128x128 is scaled to 128x128.
     */
    private int mWidth = this.mDefaultWidth;

    public ImageSlider(Context context, int startIdx, int endIdx, String prefix, String extension) {
        this.mContext = context;
        this.mDefaultImageFileStartIndex = startIdx;
        this.mImageFileIndex = this.mDefaultImageFileStartIndex;
        this.mImageFileIndexMax = endIdx;
        this.mFileNamePrefix = prefix;
        this.mFileExt = extension;
        this.mRunnable = new Runnable() {
            public void run() {
                // onError is polled before every frame; a true result stops the loop through stop.
                if (ImageSlider.this.mOnErrorListener == null || !ImageSlider.this.mOnErrorListener.onError()) {
                    String fileName = ImageSlider.this.getLoadingFileName(ImageSlider.this.mImageFileIndex);
                    ImageSlider.this.mImageFileIndex = ImageSlider.this.mImageFileIndex + 1;
                    if (fileName == null || fileName.isEmpty()) {
                        Log.d(ImageSlider.TAG, "Invalid fileName = " + fileName + "reset ImageSliders");
                        ImageSlider.this.mImageFileIndex = ImageSlider.this.mDefaultImageFileStartIndex;
                    } else {
                        Bitmap bitmap = ImageSlider.this.getBitmapFromAsset(fileName);
                        // A frame that fails to load resets the index and does not post again, so
                        // the loop ends with mIsStarted still true. start then refuses to run
                        // until stop is called.
                        if (bitmap == null) {
                            Log.d(ImageSlider.TAG, "Invalid fileName from asset folder = " + fileName + "reset ImageSliders");
                            ImageSlider.this.mImageFileIndex = ImageSlider.this.mDefaultImageFileStartIndex;
                        } else {
                            if (ImageSlider.this.mOnDrawListener != null && bitmap != null) {
                                ImageSlider.this.mOnDrawListener.onDraw(bitmap);
                            }
                            if (bitmap != null) {
                                // The frame is recycled right after onDraw returns, so the
                                // listener must finish with it, or copy it, inside onDraw.
                                bitmap.recycle();
                            }
                            if (ImageSlider.this.mImageFileIndex > ImageSlider.this.mImageFileIndexMax) {
                                ImageSlider.this.mImageFileIndex = ImageSlider.this.mDefaultImageFileStartIndex;
                            }
                            try {
                                Thread.sleep((long) ImageSlider.this.mImageSlideMs, ImageSlider.this.mImageSlideNs);
                            } catch (Exception e) {
                            }
                            ImageSlider.this.mHandler.post(ImageSlider.this.mRunnable);
                        }
                    }
                } else {
                    Log.d(ImageSlider.TAG, "onError occurred, stop runnable");
                    ImageSlider.this.stop();
                }
            }
        };
        Log.d(TAG, "ImageSlider() mImageFileIndex = " + this.mImageFileIndex + ", mImageFileIndexMax = " + this.mImageFileIndexMax + ", mFileNamePrefix = " + this.mFileNamePrefix + ", mFileExt = " + this.mFileExt);
    }

    public ImageSlider(Context context, List<Bitmap> bitmapList) {
        this.mContext = context;
        this.mBitmap = bitmapList;
        this.mDefaultImageFileStartIndex = 0;
        this.mImageFileIndex = this.mDefaultImageFileStartIndex;
        this.mRunnable = new Runnable() {
            public void run() {
                if (ImageSlider.this.mOnErrorListener == null || !ImageSlider.this.mOnErrorListener.onError()) {
                    // The index starts at 0. An empty list makes get throw on the first run.
                    Bitmap bitmap = (Bitmap) ImageSlider.this.mBitmap.get(ImageSlider.this.mImageFileIndex);
                    ImageSlider.this.mImageFileIndex = ImageSlider.this.mImageFileIndex + 1;
                    // A null entry or a missing listener only logs, and the loop goes on. List
                    // bitmaps are never recycled here, unlike asset frames.
                    if (ImageSlider.this.mOnDrawListener == null || bitmap == null) {
                        Log.d(ImageSlider.TAG, "cannot find index = " + ImageSlider.this.mImageFileIndex);
                    } else {
                        ImageSlider.this.mOnDrawListener.onDraw(bitmap);
                    }
                    // Wraps when the index reaches the size, so a list of 3 plays 0, 1, 2, 0.
                    if (ImageSlider.this.mImageFileIndex == ImageSlider.this.mBitmap.size()) {
                        ImageSlider.this.mImageFileIndex = ImageSlider.this.mDefaultImageFileStartIndex;
                    }
                    try {
                        Thread.sleep((long) ImageSlider.this.mImageSlideMs, ImageSlider.this.mImageSlideNs);
                    } catch (Exception e) {
                    }
                    ImageSlider.this.mHandler.post(ImageSlider.this.mRunnable);
                    return;
                }
                Log.d(ImageSlider.TAG, "onError occurred, stop runnable");
                ImageSlider.this.stop();
            }
        };
        Log.d(TAG, "ImageSlider() mBitmap.size = " + this.mBitmap.size());
    }

    /**
     * Returns null on an IOException or a failed decode. Each decoded frame overwrites
     * mDefaultWidth and mDefaultHeight with its own size, and the frame is scaled to mWidth by
     * mHeight only when the sizes differ. The unscaled original is then recycled.
     */
    public Bitmap getBitmapFromAsset(String fileName) {
        Bitmap bitmap = null;
        try (InputStream asset = this.mContext.getAssets().open(fileName)) {
            bitmap = BitmapFactory.decodeStream(asset);
        } catch (IOException e) {
            Log.d(TAG, "getBitmapFromAsset() e = " + e);
        }
        if (bitmap != null) {
            this.mDefaultWidth = bitmap.getWidth();
            this.mDefaultHeight = bitmap.getHeight();
        }
        if (bitmap == null || (this.mWidth == this.mDefaultWidth && this.mHeight == this.mDefaultHeight)) {
            return bitmap;
        }
        Bitmap result = bitmap;
        bitmap = Bitmap.createScaledBitmap(bitmap, this.mWidth, this.mHeight, true);
        result.recycle();
        return bitmap;
    }

    /**
     * The index is zero-padded to three digits: a prefix "a/f_", index 7 and extension ".png" give
     * "a/f_007.png". An index over 999 simply gets more digits, and a negative index gives the
     * empty string, which the runnable treats as a reset.
     */
    public String getLoadingFileName(int index) {
        String result = "";
        if (index >= 0) {
            return this.mFileNamePrefix + String.format("%03d", index) + this.mFileExt;
        }
        return result;
    }

    public void setOnDrawListener(OnDrawListener listener) {
        this.mOnDrawListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        this.mOnErrorListener = listener;
    }

    public void setResize(int width, int height) {
        this.mWidth = width;
        this.mHeight = height;
        Log.d(TAG, "setResize() mWidth = " + this.mWidth + ", mHeight = " + this.mHeight);
    }

    public void setSlideMs(int ms) {
        this.mImageSlideMs = ms;
        Log.d(TAG, "setSlideMs() mImageSlideMs = " + this.mImageSlideMs);
    }

    public void setSlideNs(int ns) {
        this.mImageSlideNs = ns;
        Log.d(TAG, "setSlideNs() mImageSlideNs = " + this.mImageSlideNs);
    }

    /**
     * While a loop is running, start only logs and returns. Otherwise it first calls stop to clear
     * pending runs and reset the index, so the animation always begins from the start index.
     */
    public void start() {
        if (this.mIsStarted) {
            Log.d(TAG, "start() failed, please call stop()");
            return;
        }
        stop();
        Log.d(TAG, "start()");
        this.mIsStarted = true;
        this.mHandler.post(this.mRunnable);
    }

    /**
     * Called by the runnable itself when onError returns true, as well as by users;
     * removeCallbacks cancels only a run that is still pending.
     */
    public void stop() {
        Log.d(TAG, "stop()");
        this.mImageFileIndex = this.mDefaultImageFileStartIndex;
        this.mHandler.removeCallbacks(this.mRunnable);
        this.mIsStarted = false;
    }
}
