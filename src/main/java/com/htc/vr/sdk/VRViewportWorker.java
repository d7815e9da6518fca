/*
 * Turns one or two touch pointers into a viewport offset, a fraction of the display size clamped
 * to ±mRatioLimit per axis, and pushes it to VRActivity.setViewportOffset with Y negated. Callers
 * register each pointer with addTouchPoint, feed moves through setMovePoint, then call run. Before
 * any move, run places the offset by the touch position relative to the display centre. After a
 * move it adds the latest move delta to the previous offset. A touch outside a central vertical
 * band resets the offset to zero.
 */
package com.htc.vr.sdk;

import android.graphics.PointF;
import android.graphics.RectF;
import android.util.SparseArray;
import android.view.Display;

public class VRViewportWorker implements Runnable {

    private static final String TAG = "VRViewportWorker";

    private int mDisplayWidth;
    private int mDisplayHeight;
    private int mHalfDisplayWidth;
    private int mHalfDisplayHeight;
    private RectF mActiveRegion;
    /**
     * [x, y] offset as a fraction of display width and height; getViewportRatio hands out this
     * live array, not a copy.
     */
    private float[] mViewportRatio;
    private SparseArray<PointF[]> mTouchPointers;
    /**
     * false until setMovePoint moves the pointer; run reads it to choose absolute placement or
     * delta accumulation.
     */
    private SparseArray<Boolean> mTouchTypes;
    private float mRatioLimit;
    private float mYCompensation;
    private boolean mSupportSvr;

    public VRViewportWorker(Display display, boolean supportSvr) {
        mViewportRatio = new float[2];
        mTouchPointers = new SparseArray<PointF[]>();
        mTouchTypes = new SparseArray<Boolean>();
        // With 0.2 the offset never exceeds 20% of the display size on either axis.
        mRatioLimit = 0.2f;
        mYCompensation = 0.0f;
        mSupportSvr = supportSvr;
        setDisplaySize(display.getWidth(), display.getHeight());
    }

    /**
     * The array needs at least two PointF: [0] is the current position and [1] the last move
     * delta. Re-adding an existing id replaces it and returns it to absolute mode.
     */
    public void addTouchPoint(int pointerId, PointF[] point) {
        mTouchPointers.put(pointerId, point);
        mTouchTypes .put(pointerId, false);
    }

    public void clearTouchPoint() {
        mTouchPointers.clear();
        mTouchTypes .clear();
    }

    public PointF[] getTouchPoint(int pointerId) {
        return mTouchPointers.get(pointerId);
    }

    public int getTouchPointSize() {
        return mTouchPointers.size();
    }

    public float[] getViewportRatio() {
        return mViewportRatio;
    }

    public void removeTouchPoint(int pointerId) {
        mTouchPointers.remove(pointerId);
        mTouchTypes .remove(pointerId);
    }

    public void run() {
        // Only exactly one or two pointers change the offset; any other count leaves it as it was.
        // Lookups use pointer ids 0 and 1, not positions in the map.
        if (mTouchPointers.size() == 1) {
            PointF[] pt = mTouchPointers.get(0);
            if (pt != null) {
                if (!mActiveRegion.contains(pt[0].x, pt[0].y)) {
                    mViewportRatio[0] = mViewportRatio[1] = 0.0f;
                    VRActivity.setViewportOffset(mViewportRatio[0], -mViewportRatio[1], mSupportSvr);
                } else {
                    float[] dr = new float[2];
                    if (!mTouchTypes.get(0)) {
                        // Example on a 1000x2000 display: a touch at x=550 gives (550-500)/1000 =
                        // 0.05.
                        dr[0] = (pt[0].x - mHalfDisplayWidth)  / mDisplayWidth;
                        dr[1] = (pt[0].y - mHalfDisplayHeight) / mDisplayHeight;
                    } else {
                        // Example: a previous ratio of 0.05 plus a 30 px move on a 1000 px width
                        // gives 0.08.
                        dr[0] = mViewportRatio[0] + pt[1].x / mDisplayWidth;
                        dr[1] = mViewportRatio[1] + pt[1].y / mDisplayHeight;
                    }

                    // Clamping with limit 0.2: 0.35 becomes 0.2, -0.5 becomes -0.2, 0.1 stays.
                    for (int j = 0; j < 2; ++j) {
                        if (dr[j] > mRatioLimit) {
                            mViewportRatio[j] = mRatioLimit;
                        } else if (dr[j] < -mRatioLimit) {
                            mViewportRatio[j] = -mRatioLimit;
                        } else {
                            mViewportRatio[j] = dr[j];
                        }
                    }
                    VRActivity.setViewportOffset(mViewportRatio[0], -mViewportRatio[1], mSupportSvr);
                }
            }
        } else if (mTouchPointers.size() == 2) {
            PointF[] pt0 = mTouchPointers.get(0);
            PointF[] pt1 = mTouchPointers.get(1);
            if (pt0 != null && pt1 != null) {
                // Both pointers must lie inside the band; otherwise the offset resets to zero.
                if (!mActiveRegion.contains(pt0[0].x, pt0[0].y) || !mActiveRegion.contains(pt1[0].x, pt1[0].y)) {
                    mViewportRatio[0] = mViewportRatio[1] = 0.0f;
                    VRActivity.setViewportOffset(mViewportRatio[0], -mViewportRatio[1], mSupportSvr);
                } else {
                    float[] dr = new float[2];
                    // The mode comes from pointer 0's flag alone. The midpoint is used, and its Y
                    // reference is shifted down by mYCompensation of the height, e.g. 1000 +
                    // 0.1*2000 = 1200 on a 2000 px height.
                    if (!mTouchTypes.get(0)) {
                        dr[0] = (0.5f * (pt0[0].x + pt1[0].x) - mHalfDisplayWidth)  / mDisplayWidth;
                        dr[1] = (0.5f * (pt0[0].y + pt1[0].y) - (mHalfDisplayHeight + mYCompensation * mDisplayHeight)) / mDisplayHeight;
                    } else {
                        // The average of both pointers' move deltas is added to the previous
                        // ratio.
                        dr[0] = mViewportRatio[0] + 0.5f * (pt0[1].x + pt1[1].x) / mDisplayWidth;
                        dr[1] = mViewportRatio[1] + 0.5f * (pt0[1].y + pt1[1].y) / mDisplayHeight;
                    }

                    for (int j = 0; j < 2; ++j) {
                        if (dr[j] > mRatioLimit) {
                            mViewportRatio[j] = mRatioLimit;
                        } else if (dr[j] < -mRatioLimit) {
                            mViewportRatio[j] = -mRatioLimit;
                        } else {
                            mViewportRatio[j] = dr[j];
                        }
                    }
                    VRActivity.setViewportOffset(mViewportRatio[0], -mViewportRatio[1], mSupportSvr);
                }
            }
        }
    }

    public void setDisplaySize(int width, int height) {
        mDisplayWidth  = width;
        mDisplayHeight = height;
        // Integer division: a width of 1081 gives 540.
        mHalfDisplayWidth  = mDisplayWidth  / 2;
        mHalfDisplayHeight = mDisplayHeight / 2;
        // active region is a centered band a quarter of the display wide
        float xStart = mHalfDisplayWidth - 0.125f * mDisplayWidth;
        float xEnd   = mHalfDisplayWidth + 0.125f * mDisplayWidth;
        // Example: width 1000 gives a band from x=375 to x=625 over the full height; the region is
        // rebuilt on every size change.
        mActiveRegion = new RectF(xStart, 0.0f, xEnd, mDisplayHeight);
    }

    /**
     * The new limit takes effect at the next run; the stored ratio is not reclamped now.
     */
    public void setLimit(float limit) {
        mRatioLimit = limit;
    }

    /**
     * Unknown ids are ignored. The delta must be computed before pt[0] is overwritten; e.g. moving
     * from x=500 to 530 stores a delta of 30, then the position 530.
     */
    public void setMovePoint(int pointerId, float x, float y) {
        PointF[] pt = mTouchPointers.get(pointerId);
        if (pt != null) {
            mTouchTypes.put(pointerId, true);
            pt[1].x  = x - pt[0].x;
            pt[1].y  = y - pt[0].y;
            pt[0].x  = x;
            pt[0].y  = y;
        }
    }

    /**
     * A fraction of the display height, read only in two-pointer absolute mode.
     */
    public void setYCompensation(float value) {
        mYCompensation = value;
    }

}
