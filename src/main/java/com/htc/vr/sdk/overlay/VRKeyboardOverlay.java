/*
 * Shows a keyboard view as a VR overlay and turns pointer rays into Android hover events on the
 * view under the ray. onRayEvent scales normalized ray coordinates to pixels and finds the hit
 * view. It moves focus and hover state from the previous hit view to the new one and forwards ray
 * and key events to the registered listeners. For the gaze pointer (id -1), hovering a view starts
 * a VRGaze dwell timer and leaving it stops the timer. A full dwell sends a Trigger
 * ButtonUnpressed event on the UI thread. Pause and destroy detach the root view; resume attaches
 * it again.
 */
package com.htc.vr.sdk.overlay;

import android.os.RemoteException;
import android.os.SystemClock;
import android.util.Log;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.htc.vr.sdk.VREventType;
import com.htc.vr.sdk.VRInputId;

import java.util.Iterator;
import java.util.Map;

public class VRKeyboardOverlay extends VROverlay {
    private final String TAG = "VRKeyboardOverlay";
    private VRGaze mGaze = new VRGaze();

    VRKeyboardOverlay(IVROverlayServiceManager serviceManager, VROverlayService service, VROverlayParams params) {
        super(serviceManager, service, params);
        // Each dwell percentage is forwarded to the activity callback so the activity can draw
        // gaze progress.
        mGaze.setInProgressListener(new VRGaze.InProgressListener() {
            @Override
            public void inProgress(int percentage) {
                sendGazePercentage(percentage);
            }
        });

        // VRGaze calls this from its timer thread, so the synthetic trigger release is handed to
        // mService.runOnUiThreadSync instead of touching views directly.
        mGaze.setOnTriggerListener(new VRGaze.OnTriggerListener() {
            @Override
            public void onTrigger() {
                mService.runOnUiThreadSync(new Runnable() {
                    @Override
                    public void run() {
                        onButtonEvent(VREventType.ButtonUnpressed, VRInputId.Trigger, -1);
                    }
                });
            }
        });
    }

    /**
     * Drops the percentage when there is no activity callback or the remote call throws; in both
     * cases nothing is logged.
     */
    private void sendGazePercentage(int percentage) {
        try {
            IVROverlayActivityCallback callback = mServiceManager.getActivityCallback();
            if(callback != null) {
                callback.setGazePercentage(percentage);
            }
        } catch (RemoteException e) {
        }
    }

    /**
     * Hide overlay.
     *
     * @return result
     */
    public VROverlayError hideOverlay() {
        // The local view is removed even when the remote hide throws, and in that case the result
        // stays OverlayUnavailable.
        VROverlayError result = VROverlayError.OverlayUnavailable;

        Log.d(TAG, "hideOverlay(id=" + getOverlayId() + ") Begin");

        if (!isOverlayAvailable()) {
            return result;
        }

        try {
            result = mServiceManager.hideOverlay(overlayId);
        } catch (RemoteException e) {
            Log.d(TAG, "hideOverlay(id=" + getOverlayId() + ") e = " + e);
        }

        removeOverlayView(mOverlayViewRoot);
        Log.d(TAG, "hideOverlay(id=" + getOverlayId() + ") End");

        return result;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(mOverlayViewRoot != null) {
            removeOverlayView(mOverlayViewRoot);
        }
    }

    @Override
    protected void onRayEvent(int id, float x, float y, int pointerId) {
        // An id of -1 is accepted by every overlay; any other id must match this overlay's id.
        if (id != -1 && getOverlayId() != id) {
            return;
        }

        if(mOverlayView == null) {
            return;
        }

        mKeyboardViewX = -1;
        mKeyboardViewY = -1;
        // x and y are fractions of the view size, so x = 0.5 on an 800-pixel-wide view gives 400.
        float mAbsoluteX = x * mOverlayView.getMeasuredWidth();
        float mAbsoluteY = y * mOverlayView.getMeasuredHeight();
        mPreHitView = mHitView;
        mHitView = getHitView(mAbsoluteX, mAbsoluteY);
        // The map is cleared before each put, so it only ever holds the latest pointer's hit view.
        mHitViewMap.clear();
        mHitViewMap.put(pointerId, mHitView);
        View currentView = mHitViewMap.get(pointerId);

        if(mHitView != null) {
            float mHitViewToOverlayViewLeftMargin = getRelativeLeft(mHitView);
            // The distance from the hit view's bottom edge to the overlay's bottom edge: with an
            // overlay height of 600, a view top of 400 and a view height of 100, it is 100.
            float mHitViewToOverlayViewBottomMargin = mOverlayView.getMeasuredHeight() - getRelativeTop(mHitView) - mHitView.getHeight();

            float mHitViewX = mAbsoluteX - mHitViewToOverlayViewLeftMargin;
            // Continuing that example, an absolute Y of 450 gives a hit-view Y of 350.
            float mHitViewY = mAbsoluteY - mHitViewToOverlayViewBottomMargin;

            // On a change of hit view, the old view loses focus and hover state and gets
            // HOVER_EXIT at (-1, -1). The gaze timer is stopped so the dwell starts again on the
            // new view. When the hit view is unchanged, it only gets HOVER_MOVE.
            if(mHitView != mPreHitView) {
                if (mPreHitView != null) {
                    mPreHitView.setFocusable(false);
                    mPreHitView.setFocusableInTouchMode(false);
                    mPreHitView.requestFocus();
                    mPreHitView.setHovered(false);

                    MotionEvent preViewmotionEvent = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_HOVER_EXIT, -1f, -1f, 0);
                    preViewmotionEvent.setSource(InputDevice.SOURCE_MOUSE);
                    mPreHitView.dispatchGenericMotionEvent(preViewmotionEvent);
                }
                if (pointerId == -1 && mGaze.isTimerStart()) {
                    mGaze.stopTimer();
                }
            } else {
                MotionEvent motionEvent = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_HOVER_MOVE, mHitViewX, mHitViewY, 0);
                motionEvent.setSource(InputDevice.SOURCE_MOUSE);
                mHitView.dispatchGenericMotionEvent(motionEvent);
            }

            // Runs the first time a view is hit; setHovered(true) makes later events on the same
            // view skip this block. The gaze timer starts only if none is already running.
            if(!mHitView.isHovered()) {
                mHitView.setFocusable(true);
                mHitView.setFocusableInTouchMode(true);
                mHitView.requestFocus();
                mHitView.setHovered(true);

                MotionEvent motionEvent = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_HOVER_ENTER, mHitViewX, mHitViewY, 0);
                motionEvent.setSource(InputDevice.SOURCE_MOUSE);
                mHitView.dispatchGenericMotionEvent(motionEvent);

                if (pointerId == -1 && !mGaze.isTimerStart()) {
                    mGaze.startTimer();
                }
            }
        } else {
            // When the ray hits nothing, the last hit view is exited once: mPreHitView becomes
            // null on the next empty hit, so the exit is not repeated.
            if (mPreHitView != null) {
                mPreHitView.setFocusable(false);
                mPreHitView.setFocusableInTouchMode(false);
                mPreHitView.requestFocus();
                mPreHitView.setHovered(false);

                MotionEvent preViewmotionEvent = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_HOVER_EXIT, -1f, -1f, 0);
                preViewmotionEvent.setSource(InputDevice.SOURCE_MOUSE);
                mPreHitView.dispatchGenericMotionEvent(preViewmotionEvent);

                if (pointerId == -1 && mGaze.isTimerStart()) {
                    mGaze.stopTimer();
                }
            }
        }

        // The hit view's listener gets onRayIn and onRayHover on every event, with overlay pixel
        // coordinates. The previous view's listener gets onRayOut only when it differs from the
        // hit view. A listener that throws is removed through the iterator and is not called
        // again.
        Iterator<Map.Entry<View, OnRayEventListener>> it = overlayOnRayEventListenerMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<View, OnRayEventListener> entry = it.next();
            View view = entry.getKey();
            OnRayEventListener listener = entry.getValue();
            if (listener != null) {
                try {
                    if (view == mHitView) {
                        listener.onRayIn(view);
                        listener.onRayHover(view, mAbsoluteX, mAbsoluteY);
                    } else if (view == mPreHitView) {
                        listener.onRayOut(mPreHitView);
                    }
                } catch (Exception e) {
                    it.remove();
                    Log.d(TAG, "onRayEvent() e = " + e);
                }
            }
        }
    }

    @Override
    protected void onVROverlayDestroy() {
        super.onVROverlayDestroy();
        if(mOverlayViewRoot != null) {
            Log.d(TAG, "onVROverlayDestroy() mService.mServiceName = " + mService.mServiceName);
            removeOverlayView(mOverlayViewRoot);
        }
    }

    @Override
    protected void onVROverlayPause() {
        super.onVROverlayPause();
        if(mOverlayViewRoot != null) {
            Log.d(TAG, "onVROverlayPause() mService.mServiceName = " + mService.mServiceName);
            removeOverlayView(mOverlayViewRoot);
        }
    }

    @Override
    protected void onVROverlayResume() {
        super.onVROverlayResume();
        if(mOverlayViewRoot != null) {
            Log.d(TAG, "onVROverlayResume() mService.mServiceName = " + mService.mServiceName);
            addOverlayView(mOverlayViewRoot);
        }
    }

    /**
     * Every keyboard listener gets the key; one that throws is removed. The result is None
     * whatever the listeners do.
     */
    public VROverlayError sendKeyboardViewKeyCode(int keyCode, int[] scancodes) {
        Iterator<Map.Entry<View, OnKeyboardEventListener>> it = overlayOnKeyboardEventListenerMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<View, OnKeyboardEventListener> entry = it.next();
            OnKeyboardEventListener listener = entry.getValue();
            if (listener != null) {
                try {
                    listener.onKey(keyCode, scancodes);
                } catch (Exception e) {
                    it.remove();
                    Log.d(TAG, "sendKeyboardViewKeyCode() e = " + e);
                }
            }
        }

        return VROverlayError.None;
    }

    @Override
    protected VROverlayError sendOverlayView(final View overlayView) {
        // Bitmap delivery goes through the service, tagged with this overlay's id;
        // OverlayUnavailable is returned when there is no service.
        VROverlayError result = VROverlayError.OverlayUnavailable;
        if (mService != null) {
            result = mService.sendViewBitmap(overlayView, getOverlayId());
        }
        return result;
    }

    /**
     * set the overlay absolute transform
     *
     * @param position absolute position
     * @return result
     */
    public VROverlayError setOverlayAbsolutePosition(double[] position) {
        // OverlayUnavailable is returned both when the overlay is unavailable and when the remote
        // call throws.
        VROverlayError result = VROverlayError.OverlayUnavailable;

        if (isOverlayAvailable()) {
            try {
                result = mServiceManager.setOverlayAbsolutePosition(overlayId, position);
            } catch (RemoteException e) {
                Log.d(TAG, "setOverlayAbsolutePosition() e = " + e);
            }
        }
        return result;
    }

    /**
     * Show overlay with overlay InputView.
     *
     * @return result
     */
    public VROverlayError showOverlay(View overlayView) {
        VROverlayError result = VROverlayError.OverlayUnavailable;

        Log.d(TAG, "showOverlay(id=" + getOverlayId() + ") Begin");

        if (!isOverlayAvailable()) {
            return result;
        } else if (overlayView == null) {
            return VROverlayError.InvalidParameter;
        }

        Log.d(TAG, "showOverlay(id=" + getOverlayId() + ") mService.mServiceName = " + mService.mServiceName);

        // The view is attached on the UI thread before the server is asked to show the overlay.
        // The root is emptied first so it holds only this view. The view is also detached from any
        // old parent, because Android's addView throws for a child that already has a parent.
        mOverlayView = overlayView;
        mService.runOnUiThreadSync(new Runnable() {
            @Override
            public void run() {
                mOverlayViewRoot.removeAllViews();
                if(mOverlayView.getParent() != null){
                    ViewGroup parentView = (ViewGroup)mOverlayView.getParent();
                    parentView.removeView(mOverlayView);
                }

                mOverlayViewRoot.addView(mOverlayView);
                addOverlayView(mOverlayViewRoot);
            }
        });

        try {
            result = mServiceManager.showOverlay(overlayId);
        } catch (RemoteException e) {
            Log.d(TAG, "showOverlay(id=" + getOverlayId() + ") e = " + e);
        }

        // The pre-draw listener is invoked once directly after the show request.
        mOverlayPreDrawListener.onPreDraw();
        Log.d(TAG, "showOverlay(id=" + getOverlayId() + ") End");

        return result;
    }
}
