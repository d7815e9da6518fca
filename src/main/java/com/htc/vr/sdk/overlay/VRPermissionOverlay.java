/*
 * Drives an Android view tree shown in an overlay from controller rays and buttons. onRayEvent
 * turns a fractional hit point into view pixels and finds the child view under it. It moves hover
 * and focus from the old view to the new one, drives the mGaze timer for ctrlIndex -1, and stores
 * the hit view in mHitViewMap under the controller index. onButtonEvent looks that view up by
 * device index, turns trigger presses into synthetic mouse touch events and a click, and forwards
 * clicks to ray listeners, so a ray event from a controller must come before its button events
 * have any effect.
 */
package com.htc.vr.sdk.overlay;

import android.os.SystemClock;
import android.util.Log;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;

import com.htc.vr.sdk.VREventType;
import com.htc.vr.sdk.VRInputId;

import java.util.Iterator;
import java.util.Map;

public class VRPermissionOverlay extends VRSystemDialogOverlay
{
    private final String TAG = "VRPermissionOverlay";

     VRPermissionOverlay(IVROverlayServiceManager serviceManager, VROverlayService service, VROverlayParams params)
    {
        super(serviceManager, service, params);
        Log.d(TAG, "VRPermissionOverlay()");
    }

    @Override
    protected void onButtonEvent(VREventType type, VRInputId inputId, int deviceIndex)
    {
        // Nonzero user-set flags replace the defaults; 0 means the user set none.
        int triggerIdFlags;
        // Null unless the latest onRayEvent came from this same index, because that method keeps
        // only one entry.
        View hitView = mHitViewMap.get(deviceIndex);
        if (mUserSetTriggerIdFlags != 0)
        {
            triggerIdFlags = mUserSetTriggerIdFlags;
        }
        else
        {
            triggerIdFlags = mDefaultTriggerIdFlags;
        }

        Log.d(TAG, "onButtonEvent() mServiceName = " + mService.mServiceName);
        Log.d(TAG, "onButtonEvent() type = " + type);
        Log.d(TAG, "onButtonEvent() inputId = " + inputId);
        Log.d(TAG, "onButtonEvent() deviceIndex = " + deviceIndex);
        Log.d(TAG, "onButtonEvent() hitView = " + hitView);
        Log.d(TAG, "onButtonEvent() triggerIdFlags = " + Integer.toString(triggerIdFlags,16));

        if (hitView != null)
        {
            try
            {
                // Inputs outside the trigger flags skip touch injection but still reach the
                // listener loop below.
                if (VRInputId.containInputIdFlag(triggerIdFlags, inputId))
                {
                    VREventType eventType = VREventType.values()[type.ordinal()];
                    switch (eventType)
                    {
                        case ButtonPressed:
                            // -1 marks an unset coordinate, and then no touch is injected. The
                            // stored y counts up from the bottom, so it is flipped: X 0.25 and Y
                            // 0.75 on a 400x200 view give a touch at (100, 50).
                            if (mKeyboardViewX != -1 && mKeyboardViewY != -1)
                            {
                                MotionEvent motionEvent = MotionEvent.obtain(SystemClock.uptimeMillis(),
                                        SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN,
                                        mKeyboardViewX * hitView.getMeasuredWidth(),
                                        (1.0f - mKeyboardViewY) * hitView.getMeasuredHeight(), 0);
                                motionEvent.setSource(InputDevice.SOURCE_MOUSE);
                                hitView.dispatchTouchEvent(motionEvent);
                            }
                            break;

                        case ButtonUnpressed:
                            if (mKeyboardViewX != -1 && mKeyboardViewY != -1)
                            {
                                MotionEvent motionEvent = MotionEvent.obtain(SystemClock.uptimeMillis(),
                                        SystemClock.uptimeMillis(), MotionEvent.ACTION_UP,
                                        mKeyboardViewX * hitView.getMeasuredWidth(),
                                        (1.0f - mKeyboardViewY) * hitView.getMeasuredHeight(), 0);
                                motionEvent.setSource(InputDevice.SOURCE_MOUSE);
                                hitView.dispatchTouchEvent(motionEvent);
                            }
                            // The click runs on every trigger release over a hit view, even when
                            // no touch could be injected.
                            hitView.performClick();
                            break;

                        default:
                            break;
                    }
                }
            }
            catch (Exception e)
            {
                Log.d(TAG, "onButtonEvent() e = " + e);
            }

            // Every listener registered for the hit view gets onRayClick on each button event,
            // including inputs that are not triggers. A listener that throws is removed through
            // the iterator, which avoids a ConcurrentModificationException during the walk.
            Iterator iter = overlayOnRayEventListenerMap.entrySet().iterator();
            while (iter.hasNext())
            {
                Map.Entry entry = (Map.Entry)iter.next();
                View view = (View)entry.getKey();
                if (view == hitView)
                {
                    VROverlay.OnRayEventListener onRayEventListener = (VROverlay.OnRayEventListener)entry.getValue();
                    if (onRayEventListener != null)
                    {
                        try
                        {
                            onRayEventListener.onRayClick(view, type, inputId);
                        }
                        catch (Exception e)
                        {
                            iter.remove();
                            Log.d(TAG, "onButtonEvent() e = " + e);
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onRayEvent(int overlayId, float x, float y, int ctrlIndex)
    {
        // && binds tighter than ||. An overlayId of -1 is accepted for any overlay, any other id
        // must match this overlay's, and nothing happens without an overlay view.
        if (overlayId != -1 && getOverlayId() != overlayId || mOverlayView == null)
        {
            return;
        }

        float viewX = 0;
        float viewY = 0;
        // x and y arrive as fractions of the view's size; a value of -1 leaves that pixel
        // coordinate at 0.
        if (x != -1)
            viewX = x * mOverlayView.getMeasuredWidth();
        if (y != -1)
            viewY = y * mOverlayView.getMeasuredHeight();

        // The previous hit is kept so that hover can be taken off it below.
        mPreHitView = mHitView;
        mHitView = getHitView(viewX, viewY);

        // Only the latest controller's hit is kept, and entries for other indices are dropped.
        mHitViewMap.clear();
        mHitViewMap.put(ctrlIndex, mHitView);

        Log.d(TAG, "onRayEvent() mHitView = " + mHitView);

        if (mHitView != null)
        {
            float posX = getRelativeLeft(mHitView);
            // Turns the view's top offset into a distance from the bottom edge, matching the
            // bottom-up viewY. For example, overlay height 200 with view top 50 and view height 40
            // gives posY 110, so viewY 130 gives hitY 20.
            float posY = mOverlayView.getMeasuredHeight() - getRelativeTop(mHitView) - mHitView.getHeight();

            // position relative to the hit view
            float hitX = viewX - posX;
            float hitY = viewY - posY;

            // When the hit view changes, hover and focus leave the old view. The new view is not
            // yet hovered, so the block below enters it and starts the stopped mGaze timer again.
            if (mHitView != mPreHitView)
            {
                if (mPreHitView != null)
                {
                    mPreHitView.setFocusable(false);
                    mPreHitView.setFocusableInTouchMode(false);
                    mPreHitView.requestFocus();
                    mPreHitView.setHovered(false);
                    MotionEvent motionEvent = MotionEvent.obtain(SystemClock.uptimeMillis(),
                                    SystemClock.uptimeMillis(), MotionEvent.ACTION_HOVER_EXIT,
                                    -1, -1, 0);
                    motionEvent.setSource(InputDevice.SOURCE_MOUSE);
                    mPreHitView.dispatchGenericMotionEvent(motionEvent);
                }

                if (ctrlIndex == -1)
                {
                    if (mGaze.isTimerStart())
                    {
                        mGaze.stopTimer();
                    }
                }
            }
            else
            {
                // While the same view stays hit, a hover move is sent with the fractional x and y
                // exactly as passed in.
                MotionEvent motionEvent = MotionEvent.obtain(SystemClock.uptimeMillis(),
                                SystemClock.uptimeMillis(), MotionEvent.ACTION_HOVER_MOVE,
                                x, y, 0);
                motionEvent.setSource(InputDevice.SOURCE_MOUSE);
                mHitView.dispatchGenericMotionEvent(motionEvent);
            }

            // Runs once per entry, because after setHovered(true) later events on the same view
            // skip this block.
            if (!mHitView.isHovered())
            {
                mHitView.setFocusable(true);
                mHitView.setFocusableInTouchMode(true);
                mHitView.requestFocus();
                mHitView.setHovered(true);
                MotionEvent motionEvent = MotionEvent.obtain(SystemClock.uptimeMillis(),
                                SystemClock.uptimeMillis(), MotionEvent.ACTION_HOVER_ENTER,
                                hitX, hitY, 0);
                motionEvent.setSource(InputDevice.SOURCE_MOUSE);
                mHitView.dispatchGenericMotionEvent(motionEvent);

                if (ctrlIndex == -1)
                {
                    if (!mGaze.isTimerStart())
                    {
                        mGaze.startTimer();
                    }
                }
            }
        }
        else if (mPreHitView != null)
        {
            // Nothing is hit now but something was before, so hover and focus are cleared from
            // that view.
            mPreHitView.setFocusable(false);
            mPreHitView.setFocusableInTouchMode(false);
            mPreHitView.requestFocus();
            mPreHitView.setHovered(false);
            MotionEvent motionEvent = MotionEvent.obtain(SystemClock.uptimeMillis(),
                    SystemClock.uptimeMillis(), MotionEvent.ACTION_HOVER_EXIT,
                    -1, -1, 0);
            motionEvent.setSource(InputDevice.SOURCE_MOUSE);
            mPreHitView.dispatchGenericMotionEvent(motionEvent);

            if (ctrlIndex == -1)
            {
                if (mGaze.isTimerStart())
                {
                    mGaze.stopTimer();
                }
            }
        }

        // While a view is hit, its listener gets onRayIn and onRayHover on every call, not only on
        // entry. The previous view's listener gets onRayOut only when the hit changed, because an
        // unchanged hit matches the first branch. Listeners that throw are removed.
        Iterator iter = overlayOnRayEventListenerMap.entrySet().iterator();
        while (iter.hasNext())
        {
            Map.Entry entry = (Map.Entry)iter.next();
            View key = (View)entry.getKey();
            VROverlay.OnRayEventListener onRayEventListener = (VROverlay.OnRayEventListener)entry.getValue();
            if (onRayEventListener != null)
            {
                try
                {
                    if (key == mHitView)
                    {
                        onRayEventListener.onRayIn(key);
                        onRayEventListener.onRayHover(key, mViewX, viewY);
                    }
                    else if (key == mPreHitView)
                    {
                        onRayEventListener.onRayOut(key);
                    }
                }
                catch (Exception e)
                {
                    iter.remove();
                    Log.d(TAG, "onRayEvent() e = " + e);
                }
            }
        }
    }
}
