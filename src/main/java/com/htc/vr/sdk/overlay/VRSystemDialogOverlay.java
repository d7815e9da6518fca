/*
 * Bridges controller and gaze input from the overlay service into an Android view tree shown as a
 * system dialog overlay. onRayEvent receives ray positions as ratios of the view size and converts
 * them to pixels for each input device, stored in the inherited multi-touch list. These become
 * hover events, or touch moves while a button is held, and onButtonEvent turns trigger buttons
 * into touch down and up on the same pointer. Both entry points are synchronized and also update
 * the hit view, drive the gaze timer (whose completion replays a press and release on the gaze
 * pointer -1) and notify registered ray listeners. onButtonEvent ignores input until showOverlay
 * sets mShown, and hideOverlay resets all pointer and hit-view state; the other public setters
 * validate arguments and forward them to the service manager.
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
import java.util.List;
import java.util.Map;

public class VRSystemDialogOverlay extends VROverlay
{
    private final String TAG="VRSystemDialogOverlay";
    protected VRGaze mGaze= new VRGaze();
    private OnOutOfBoundButtonEventListener mOnOutOfBoundButtonEventListener;
    /**
     * Starts at construction time; together with the three fields below it records the last
     * accepted button event for the repeat filter in isButtonRepeatedly.
     */
    private long mLastButtonEventTime=System.nanoTime();
    private VRInputId mLastInputId=null;
    private VREventType mLastEventType=null;
    private int mLastDeviceIndex = -1;
    /**
     * -1 is a real device index (the gaze pointer), so -2 is used as the "none" value; onRayEvent
     * never creates a pointer for it.
     */
    private int mFocusDeviceIndex=-2;//no focused device
    private final int mFilterSameEventInMs=100000000;//100ms in nanoseconds

    /**
     * Wires the gaze timer: progress is forwarded to the activity callback, and on completion a
     * synthetic click is replayed through onButtonEvent.
     */
    VRSystemDialogOverlay(IVROverlayServiceManager serviceManager, VROverlayService service, VROverlayParams params)
    {
        super(serviceManager, service, params);
        Log.d(TAG,"VRSystemDialogOverlay()");
        mGaze.setInProgressListener(new VRGaze.InProgressListener()
        {
            public void inProgress(int progress)
            {
                sendGazePercentage(progress);
            }
        });
        mGaze.setOnTriggerListener(new VRGaze.OnTriggerListener()
        {
            @Override
            public void onTrigger()
            {
                // runOnUiThreadSync is used so the synthetic press and release touch the view tree
                // on the UI thread and finish before the trigger callback returns.
                mService.runOnUiThreadSync(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // User flags win when non-zero; otherwise the default flags decide. Only
                        // the first id in the resulting list is used for the click.
                        List<VRInputId> triggerIdList = VRInputId.getInputIdsFromFlags((mUserSetTriggerIdFlags != 0 ? mUserSetTriggerIdFlags : mDefaultTriggerIdFlags));

                        if(triggerIdList.size() > 0)
                        {
                            if(mService.mGazeTriggerType != 2)//gaze trigger type 2 sends no click
                            {
                                // Source -1 addresses the gaze pointer, matching the pointer
                                // onRayEvent creates for focusDeviceIndex -1.
                                onButtonEvent(VREventType.ButtonPressed, triggerIdList.get(0),-1);
                                onButtonEvent(VREventType.ButtonUnpressed, triggerIdList.get(0),-1);
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Drops a button event identical in type, input id and device to the last accepted one if it
     * comes within 100 ms. For example, two ButtonPressed events for the same input and device 40
     * ms apart: the second is dropped; at 150 ms it passes. Returns false when nothing has been
     * recorded yet or inputId is null.
     */
    private boolean isButtonRepeatedly(VREventType event,VRInputId inputId, int sourceDeviceID)
    {
        if (mLastInputId == null || inputId == null) return false;
        long diffInNano = System.nanoTime()-mLastButtonEventTime;
        float diffInMs=diffInNano/1000000f;
        // Enum values are compared by reference, which is exact for enums.
        if(event == mLastEventType && inputId==mLastInputId && mLastDeviceIndex == sourceDeviceID)
        {
            if(diffInNano<mFilterSameEventInMs)
            {
                Log.d(TAG, "isButtonRepeatedly() same input id = " + inputId + " in " + diffInMs + "ms");
                return true;
            }
        }
        return false;
    }

    /**
     * Builds one MotionEvent covering every pointer whose button is held and dispatches it to
     * targetView. The pointer count comes from getMultiTouchCount, so the caller must have set
     * mButtonPressed on e before a down and keep it set until after the up. The event is stored in
     * e.event and the method returns whether the view consumed it.
     */
    private boolean dispatchMultiTouchEvent(MultiTouchEvent e,View targetView)
    {
        long downTime = SystemClock.uptimeMillis();
        long eventTime = SystemClock.uptimeMillis();
        int primaryAction=e.mAction;
        int pointerCount=getMultiTouchCount();
        MotionEvent.PointerProperties[] pointerProperties = new MotionEvent.PointerProperties[pointerCount];
        MotionEvent.PointerCoords[] pointerCoords = new MotionEvent.PointerCoords[pointerCount];

        // With several held pointers, the arrays are filled by pointer id, so the ids must fall
        // within 0..pointerCount-1.
        if (pointerCount > 1)
        {
            for (MultiTouchEvent multiTouchEvent : mMultiTouchEvents)
            {
                if (!multiTouchEvent.mButtonPressed) continue; // only pressed pointers are counted
                if(multiTouchEvent.mPointerProperty.id==0)
                {
                        //keep
                }else {
                        // A pointer already at id 0 keeps it; any other held pointer takes id 1,
                        // so for two pointers the arrays are indexed 0 and 1.
                        multiTouchEvent.mPointerProperty.id = 1;//every other pointer becomes pointer 1
                }

                // Size and pressure are forced to 1 so the view sees a full-strength contact.
                multiTouchEvent.mPointerCoord.size=1;
                multiTouchEvent.mPointerCoord.pressure=1;
                pointerProperties[multiTouchEvent.mPointerProperty.id] = multiTouchEvent.mPointerProperty;
                pointerCoords[multiTouchEvent.mPointerProperty.id] = multiTouchEvent.mPointerCoord;
            }
            if(primaryAction==MotionEvent.ACTION_DOWN)
            {
                // Android packs the pointer index into bits 8 and up, so this marks pointer 1
                // going down while pointer 0 is already held.
                primaryAction=MotionEvent.ACTION_POINTER_DOWN | 1<<8;
            }else if(primaryAction==MotionEvent.ACTION_UP)
            {
                // The released pointer's own id is packed as the index, telling the view which of
                // the two pointers lifted.
                primaryAction=MotionEvent.ACTION_POINTER_UP | e.mPointerProperty.id<<8;
            }

        }else
        {
            // A pointer whose id was reset to -1 on its last release is placed at id 0 when it is
            // the only one held.
            if(e.mPointerProperty.id== -1)
            {
                e.mPointerProperty.id=0;
            }
            e.mPointerCoord.size=1;
            e.mPointerCoord.pressure=1;
            pointerProperties[0] = e.mPointerProperty;
            pointerCoords[0] = e.mPointerCoord;
        }

        // Down time equals event time, and the event uses touchscreen source, precision 1.0 and
        // device id 0.
        e.event = MotionEvent.obtain(downTime, eventTime, primaryAction, pointerCount, pointerProperties, pointerCoords, 0, 0, 1.0f, 1.0f, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
        boolean consumed = targetView.dispatchTouchEvent(e.event);
        if(primaryAction!=MotionEvent.ACTION_MOVE) Log.d(TAG, "dispatchMultiTouchEvent() event.event = " + e.event);
        return consumed;
    }

    /**
     * Sets coordinates to -1, which onButtonEvent treats as out of bounds. Also clears the pressed
     * flag and re-arms the hover enter, so the next in-bounds ray starts with ACTION_HOVER_ENTER.
     */
    private void clearMultiTouchEvent()
    {
        for (MultiTouchEvent e : mMultiTouchEvents)
        {
            e.mPointerCoord.x = -1;
            e.mPointerCoord.y = -1;
            e.mButtonPressed = false;
            e.mHoverFirstEnter = true;
            e.mIsOutOfBoundary = false;
        }
    }

    /**
     * Counts only pointers with a held button; this sets the pointer count of each multi-touch
     * event.
     */
    private int getMultiTouchCount()
    {
        int count = 0;
        for (MultiTouchEvent e : mMultiTouchEvents)
        {
            if (e.mButtonPressed) count++;
        }
        return count;
    }

    /**
     * Linear search by device index; returns the first match or null, and callers create or skip
     * pointers on null.
     */
    private MultiTouchEvent getMultiTouchEvent(int deviceIndex)
    {
        for (MultiTouchEvent e : mMultiTouchEvents)
        {
            if (e.getDeviceIndex() == deviceIndex) return e;
        }
        return null;
    }

    /**
     * Dispatches a single-pointer touch event of the given action; logging skips moves to keep the
     * log small.
     */
    private boolean dispatchTouchEvent(int action,float x,float y,View targetView)
    {
        if(action!=MotionEvent.ACTION_MOVE) Log.d(TAG, "dispatchTouchEvent() action = " + getActionName(action) + " x = " + x + " y = " + y +" vg = "+targetView);
        long downTime = SystemClock.uptimeMillis();
        long eventTime = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(downTime, eventTime, action, x, y, 0);
        e.setSource(InputDevice.SOURCE_TOUCHSCREEN);
        return targetView.dispatchTouchEvent(e);
    }

    /**
     * Hover actions are delivered through dispatchGenericMotionEvent, the path Android uses for
     * hover, rather than as touch events.
     */
    private boolean dispatchGenericMotionEvent(int action,float x,float y,View targetView)
    {
        if(action!=MotionEvent.ACTION_HOVER_MOVE) Log.d(TAG, "dispatchGenericMotionEvent() action = " + getActionName(action) + " x = " + x + " y = " + y +" vg = "+targetView);
        long downTime = SystemClock.uptimeMillis();
        long eventTime = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(downTime, eventTime, action, x, y, 0);
        e.setSource(InputDevice.SOURCE_TOUCHSCREEN);
        boolean consumed = targetView.dispatchGenericMotionEvent(e);
        return consumed;
    }

    /**
     * Gives readable action names for log lines only; unlisted actions log as "Unknown".
     */
    private String getActionName(int action)
    {
        String actionName = "Unknown";
        switch (action)
        {
            case MotionEvent.ACTION_DOWN:
                actionName = "ACTION_DOWN";
                break;
            case MotionEvent.ACTION_UP:
                actionName = "ACTION_UP";
                break;
            case MotionEvent.ACTION_MOVE:
                actionName = "ACTION_MOVE";
                break;
            case MotionEvent.ACTION_HOVER_MOVE:
                actionName = "ACTION_HOVER_MOVE";
                break;
            case MotionEvent.ACTION_HOVER_ENTER:
                actionName = "ACTION_HOVER_ENTER";
                break;
            case MotionEvent.ACTION_HOVER_EXIT:
                actionName = "ACTION_HOVER_EXIT";
                break;
            default:
                break;
        }
        return actionName;
    }
    /**
     * Reports gaze progress to the activity callback only while the gaze timer runs; otherwise it
     * sends 0 so a stopped timer never leaves a partial ring. RemoteException is swallowed.
     */
    private void sendGazePercentage(int percentage)
    {
        try
        {
            IVROverlayActivityCallback callback = mServiceManager.getActivityCallback();
            if(callback != null)
            {
                if(mGaze.isTimerStart()) {
                    callback.setGazePercentage(percentage);
                }else
                {
                    if(percentage!=0) Log.d(TAG,"But VRGaze(mGaze) is stopped. So send zero CP:"+percentage);
                    callback.setGazePercentage(0);
                }
            }
        }catch(RemoteException ignore){}
    }

    /**
     * Returns OverlayUnavailable without a service; otherwise returns the service's result of
     * sending the view's bitmap for this overlay id.
     */
    protected VROverlayError sendOverlayView(View view)
    {
        VROverlayError result = VROverlayError.OverlayUnavailable;
        if(mService!=null)
        {
            result=mService.sendViewBitmap(view,getOverlayId());
        }
        return result;
    }

    // Overlay Interface Methods
    //---------------------------------------------------------------


    @Override
    protected synchronized void onRayEvent(int overlayId,float x,float y, final int focusDeviceIndex)
    {
        // An overlay id of -1 applies the event to every overlay; any other id must match this
        // one.
        if (overlayId!=-1 && getOverlayId()!=overlayId) return;//not my OnRayEvent

        if(mOverlayView==null) return;
        ViewGroup v = (ViewGroup)mOverlayView;
        mRayX = x;
        mRayY = y;

        // x and y are ratios of the view size, with y measured from the bottom, and -1 means off
        // the overlay and passes through unchanged. Example: a 1000×800 view with x=0.5, y=0.25
        // gives mViewX=500, mViewY=800-200=600.
        mViewX = x==-1? x:v.getMeasuredWidth()*x;
        mViewY = y==-1? y:v.getMeasuredHeight()-v.getMeasuredHeight()*y;
        MultiTouchEvent e = getMultiTouchEvent(focusDeviceIndex);
        if(e!=null)
        {
            e.mPointerCoord.x = mViewX;
            e.mPointerCoord.y = mViewY;
        }else
        {
            // A pointer is created only for real devices (-1 for gaze, 0 and up for controllers);
            // the "no device" value -2 gets none.
            if(focusDeviceIndex>=-1)
            {
                mMultiTouchEvents.add(new MultiTouchEvent(mViewX,mViewY,focusDeviceIndex));
                e =  getMultiTouchEvent(focusDeviceIndex);
            }
        }

        if(e==null) {
            Log.w(TAG, "onRayEvent() cannot find deviceIndex = " + focusDeviceIndex);
        }else
        {
            e.mIsOutOfBoundary = false;
            // The ray is off the overlay only when both coordinates are -1.
            if(x == -1 && y == -1)
            {
                e.mIsOutOfBoundary = true;
            }

            v.setEnabled(true);
            // Hover state machine per pointer: the first in-bounds ray sends HOVER_ENTER and takes
            // focus, an out-of-bounds ray sends HOVER_EXIT, releases focus and re-arms the enter,
            // and anything else is HOVER_MOVE.
            if(!e.mButtonPressed)
            {
                if(!e.mIsOutOfBoundary && e.mHoverFirstEnter)
                {
                    e.mAction = MotionEvent.ACTION_HOVER_ENTER;
                    e.mHoverFirstEnter = false;
                    mFocusDeviceIndex = focusDeviceIndex;
                }else if(e.mIsOutOfBoundary)
                {
                    e.mAction = MotionEvent.ACTION_HOVER_EXIT;
                    e.mHoverFirstEnter = true;
                    mFocusDeviceIndex = -2;
                }else
                {
                    e.mAction = MotionEvent.ACTION_HOVER_MOVE;
                }
                dispatchGenericMotionEvent(e.mAction,e.mPointerCoord.x, e.mPointerCoord.y,v);
            }else
            {
                // While a button is held, ray motion becomes a touch move so drags reach the view.
                e.mAction = MotionEvent.ACTION_MOVE;
                dispatchMultiTouchEvent(e,v);
            }

            mPreHitView=mHitView;
            mHitView = getHoverView(v);
            if (mHitView != null) Log.d(TAG, "onRayEvent() mServiceName = " +mService.mServiceName+" x = "+x+" y = "+y+" mHitView = " + mHitView);
            // The map keeps only the latest device's hit view, so onButtonEvent finds a click
            // target only for the device that moved the ray last.
            mHitViewMap.clear();
            mHitViewMap.put(focusDeviceIndex, mHitView);

            // Only the gaze pointer (-1) drives the dwell timer, and trigger type 2 disables it.
            // Leaving a hit view stops the timer, and pointing at a new view restarts it from
            // zero.
            if (mHitView !=null && focusDeviceIndex==-1 && mService.mGazeTriggerType!=2)
            {
                if (mHitView != mPreHitView && mGaze.isTimerStart()) mGaze.stopTimer();//restart the gaze timer when the hit view changes
                if (!mGaze.isTimerStart()) mGaze.startTimer();
            } else if (mPreHitView != null && mGaze.isTimerStart())
            {
                mGaze.stopTimer();
            }

            // Listeners for the current hit view get in and hover; the listener for the previous
            // hit view gets out. A listener that throws is removed through the iterator, so the
            // map is not modified during iteration.
            for (Iterator<Map.Entry<View, OnRayEventListener>> iterator = overlayOnRayEventListenerMap.entrySet().iterator(); iterator.hasNext(); )
            {
                Map.Entry<View, OnRayEventListener> entry = iterator.next();
                View targetView = entry.getKey();
                OnRayEventListener listener = entry.getValue();
                if (listener != null)
                {
                    try
                    {
                        if (targetView == mHitView)
                        {
                            listener.onRayIn(targetView);
                            listener.onRayHover(targetView, mViewX, mViewY);
                        } else if (targetView == mPreHitView) {
                            listener.onRayOut(targetView);
                        }
                    } catch (Exception ex)
                    {
                        iterator.remove();
                        Log.d(TAG, "onRayEvent() e = " + ex);
                    }
                }
            }
        }
    }

    /**
     * Turns a button event into touch down and up on the source device's pointer and reports a
     * click to the ray listener of that device's hit view. Events are ignored while the overlay
     * has no view or is hidden.
     */
    @Override
    protected synchronized void onButtonEvent(VREventType type, VRInputId inputId, int sourceIndex)
    {
        if (mOverlayView == null) return;
        if(!mShown)
        {
            Log.d(TAG, "onButtonEvent() mService.mServiceName = " + mService.mServiceName+" hided");
            return;
        }else
        {
            // In gaze interaction mode with trigger type 1, only gaze (-1) events pass. With other
            // trigger types, every button is redirected to the gaze pointer, so a controller
            // button clicks where the gaze points.
            if(mService.mInteractionMode==2)//gaze interaction mode
            {
                if(mService.mGazeTriggerType==1)
                {
                    if(sourceIndex!=-1) return;//only the gaze pointer may click
                }else
                {
                    sourceIndex=-1;//button input acts on the gaze pointer
                }
            }
        }

        MultiTouchEvent e = getMultiTouchEvent(sourceIndex);
        if(e==null)
        {
            Log.w(TAG, "onButtonEvent() event is null! deviceIndex = " + sourceIndex +" mMultiTouchEvents.size() = "+mMultiTouchEvents.size());
            for (MultiTouchEvent multiTouchEvent : mMultiTouchEvents)
            {
                Log.w(TAG, "onButtonEvent() event is null! e = " + multiTouchEvent);
            }
        }else
        {
            // A pointer with coordinate -1 is off the overlay, so the event is handed to the
            // out-of-bound listener instead of the view.
            if(e.mPointerCoord.x==-1 || e.mPointerCoord.y==-1)
            {
                Log.d(TAG, "onButtonEvent() invalid x,y");
                if(mOnOutOfBoundButtonEventListener!=null)
                {
                    mOnOutOfBoundButtonEventListener.onOutOfBoundButtonEvent(type,inputId,sourceIndex);
                }
                return;
            }

            if(isButtonRepeatedly(type,inputId,sourceIndex))
            {
                Log.d(TAG, "onButtonEvent() filter event inputId = " +inputId+", due to repeat in 50ms.");
                return;
            }
            // Only events that pass the bounds and repeat checks are recorded, so a filtered event
            // does not extend the window.
            mLastButtonEventTime=System.nanoTime();
            mLastInputId=inputId;
            mLastEventType=type;
            mLastDeviceIndex=sourceIndex;

            int triggerIdFlags = (mUserSetTriggerIdFlags != 0 ? mUserSetTriggerIdFlags : mDefaultTriggerIdFlags);
            Log.d(TAG, "onButtonEvent() mServiceName = " + mService.mServiceName +" type = " + type + " inputId = " + inputId + " triggerIdFlags = " + Integer.toString(triggerIdFlags, 2) + " mViewX = " + e.mPointerCoord.x + " mViewY = " + e.mPointerCoord.y);

            ViewGroup v = (ViewGroup) mOverlayView;
            try
            {
                // Only inputs in the trigger flags produce touches; other buttons still reach the
                // click listener below.
                if (VRInputId.containInputIdFlag(triggerIdFlags, inputId))
                {
                    switch (VREventType.values()[type.ordinal()])
                    {
                        case ButtonPressed:
                        {
                            // The pressed flag is set before dispatch so getMultiTouchCount
                            // includes this pointer in the down event.
                            e.mButtonPressed=true;
                            e.mAction=MotionEvent.ACTION_DOWN;
                            dispatchMultiTouchEvent(e,v);
                        }
                        break;
                        case ButtonUnpressed:
                        {
                            // The flag stays set during the up dispatch so the lifting pointer is
                            // still counted; it is cleared and its id reset only afterwards.
                            e.mAction=MotionEvent.ACTION_UP;
                            dispatchMultiTouchEvent(e,v);
                            e.mPointerProperty.id=-1;//released pointer no longer holds an id
                            e.mButtonPressed=false;
                        }
                        break;
                    }
                }
            } catch (Exception ex)
            {
                Log.d(TAG, "onButtonEvent() e = " + ex);
            }

            // Looks up the hit view recorded for this source by the last onRayEvent. It may be
            // null, and then only a listener registered under a null key would match.
            View view=mHitViewMap.get(sourceIndex);
            for (Iterator<Map.Entry<View, OnRayEventListener>> iterator = overlayOnRayEventListenerMap.entrySet().iterator(); iterator.hasNext(); )
            {
                Map.Entry<View, OnRayEventListener> entry = iterator.next();
                View targetView = entry.getKey();
                if (targetView != view) continue;

                OnRayEventListener listener = entry.getValue();
                if (listener != null)
                {
                    try
                    {
                        listener.onRayClick(targetView, type, inputId);

                    } catch (Exception ex)
                    {
                        iterator.remove();
                        Log.d(TAG, "onButtonEvent() e = " + ex);
                    }
                }
            }

        }
    }


    @Override
    protected void onVROverlayPause() {
        // Detaches the root view while paused; onVROverlayResume re-attaches it.
        super.onVROverlayPause();

        if( mOverlayViewRoot != null ) {
            Log.d(TAG, "onVROverlayPause() mService.mServiceName = " + mService.mServiceName);
            removeOverlayView(mOverlayViewRoot);
        }
    }

    @Override
    protected void onVROverlayResume() {
        super.onVROverlayResume();
        // Dropping all pointers forces fresh pointers with a new HOVER_ENTER on the next ray after
        // resume.
        mMultiTouchEvents.clear();//cancel all focus if exist.
        if ( mOverlayViewRoot != null ) {
            Log.d(TAG, "onVROverlayResume() mService.mServiceName = " + mService.mServiceName);
            addOverlayView( mOverlayViewRoot );
        }
    }

    @Override
    protected void onVROverlayDestroy() {
        super.onVROverlayDestroy();
        if ( mOverlayViewRoot != null ) {
            Log.d(TAG, "onVROverlayDestroy() mService.mServiceName = " + mService.mServiceName);
            removeOverlayView( mOverlayViewRoot );
        }
    }

    /**
     * Detaches the root view when destroyed, after the base class cleanup.
     */
    protected void onDestroy()
    {
        super.onDestroy();
        if ( mOverlayViewRoot != null )
        {
            removeOverlayView( mOverlayViewRoot );
        }
    }

    //---------------------------------------------------------------
    // Action Calls from service manager
    //---------------------------------------------------------------
    /**
     * Definition for receiving system dialog overlay event of out bounding
     */
    public interface OnOutOfBoundButtonEventListener
    {
        /**
         * Called when system dialog overlay received a trigger event(Button) from controller of out bounding
         *
         * @param type
         * @param inputId
         * @param controllerId
         */
        public void onOutOfBoundButtonEvent(VREventType type, VRInputId inputId, int controllerId);
    }/**
     * Set system dialog overlay event listener of out bounding
     *
     * @param onOutOfBoundButtonEventListener
     */
    public void setOnOutOfBoundButtonEventListener(OnOutOfBoundButtonEventListener onOutOfBoundButtonEventListener)
    {
        // Stores the listener onButtonEvent calls when a button arrives while the pointer is off
        // the overlay; null disables it.
        mOnOutOfBoundButtonEventListener = onOutOfBoundButtonEventListener;
    }

    /**
     * Display the overlay application's view.
     *
     *@param value View to display on Overlay.
     *
     *@return Error of overlay. Please check Document OverlayError.
     */
    public synchronized VROverlayError showOverlay(final View value)
    {
        // Fails with OverlayUnavailable when the overlay is not available and with
        // InvalidParameter for a null view. Otherwise it installs the view, sizes and shows the
        // overlay, and returns the result of the last remote call that succeeded.
        VROverlayError error = VROverlayError.OverlayUnavailable;
        String tag="showOverlay(id="+getOverlayId()+")";
        Log.d(TAG,tag+" Begin");
        if(!isOverlayAvailable())
        {
            error = VROverlayError.OverlayUnavailable;
        }else if (value == null)
        {
            error = VROverlayError.InvalidParameter;
        }else
        {
            Log.d(TAG, tag+" mService.mServiceName = " + mService.mServiceName);
            mOverlayView = value;
            mService.runOnUiThreadSync(new Runnable()
            {
                @Override
                public void run()
                {
                    // The view is detached from any former parent first, since a view with a
                    // parent cannot be added to another group.
                    mOverlayViewRoot.removeAllViews();
                    if (mOverlayView.getParent() != null)
                    {
                        ((ViewGroup) mOverlayView.getParent()).removeView(mOverlayView);
                    }
                    mOverlayViewRoot.addView(mOverlayView);
                    // UNSPECIFIED specs let the root measure at its content's natural size, which
                    // the ratios below read.
                    mOverlayViewRoot.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED));
                    addOverlayView(mOverlayViewRoot);
                }
            });

            // An explicit ratio wins; otherwise the measured pixels are divided by 1440. Example:
            // a 720 px wide root gives a width ratio of 0.5.
            float newWidthRatio = mWidthRatio > 0 ? mWidthRatio : mOverlayViewRoot.getMeasuredWidth() / 1440.0f;
            float newHeightRatio = mHeightRatio > 0 ? mHeightRatio : mOverlayViewRoot.getMeasuredHeight() / 1440.0f;

            try
            {
                mServiceManager.setOverlayWidth(overlayId, newWidthRatio);
                mServiceManager.setOverlayHeight(overlayId, newHeightRatio);
                error = mServiceManager.setOverlayFocus(true);
            } catch (RemoteException e) {Log.d(TAG, "setOverlayFocus(id="+getOverlayId()+") e = " + e);}
            // The show call and the pre-draw callback run only when the service does not already
            // show the overlay.
            if (!isOverlayShow())
            {
                try
                {
                    error = mServiceManager.showOverlay(overlayId);
                    mOverlayPreDrawListener.onPreDraw();
                } catch (RemoteException e) {Log.d(TAG, tag+" e = " + e);}
            }
            mShown=true;
            // Clearing the hit views and replaying the last ray rebuilds the hover state against
            // the new view. With no focused device (-2) no pointer is found, so the replay
            // dispatches nothing.
            mHitView = null;
            mHitViewMap.clear();
            onRayEvent(overlayId,mRayX,mRayY,mFocusDeviceIndex);
            Log.d(TAG,tag+" End");
        }
        return error;
    }

    /**
     * Hide the overlay application's view.
     *
     * @return Error of overlay. Please check Document OverlayError.
     */
    public synchronized VROverlayError hideOverlay()
    {
        VROverlayError error = VROverlayError.OverlayUnavailable;
        String tag="hideOverlay(id="+getOverlayId()+")";
        Log.d(TAG,tag+" Begin");
        // The focus and hide results are each caught on their own; the returned error is from the
        // last call that did not throw.
        if(isOverlayAvailable())
        {
            try {error = mServiceManager.setOverlayFocus(false);} catch (RemoteException e) {Log.d(TAG, "setOverlayFocus(id="+getOverlayId()+") e = " + e);}
            try {error = mServiceManager.hideOverlay(overlayId);} catch (RemoteException e) {Log.d(TAG, tag+" e = " + e);}
            removeOverlayView(mOverlayViewRoot);
            // Resetting pointers and ray coordinates to -1 means later button events count as off
            // the overlay until a new ray arrives.
            clearMultiTouchEvent();
            mViewX= -1;
            mViewY= -1;
            mRayX = -1;
            mRayY = -1;
            mPreHitView = null;
            mHitView = null;
            mHitViewMap.clear();
            mShown=false;
            mFocusDeviceIndex=-2;
            Log.d(TAG,tag+" End");
        }
        return error;
    }

    /**
     * Set the input flags.
     *
     *@param value The Overlay custom flags for assign who could trigger button. Values above 127 are rejected.
     *
     *@return Error of overlay. Please check Document OverlayError.
     */
    public VROverlayError setOverlayInputFlags(int value)
    {
        VROverlayError error = VROverlayError.None;
        // Zero is stored like any accepted value and makes the trigger fall back to the default
        // flags, since onButtonEvent and the gaze trigger use user flags only when non-zero.
        if (value > 127)
        {
            Log.i(TAG, "setOverlayInputFlags() InvalidParameter");
            error = VROverlayError.InvalidParameter;
        }else
        {
            mUserSetTriggerIdFlags = value;
            Log.i(TAG, "setOverlayInputFlags() mUserSetTriggerIdFlags = " + mUserSetTriggerIdFlags);
        }
        return error;
    }

    /**
     * Set the overlay's shadow transparency.
     *
     *@param value transparency(alpha) of overlay via set value. Range is between 0 and 1.
     *
     *@return Error of overlay. Please check Document OverlayError.
     */
    public VROverlayError setShadowAlpha(float value)
    {
        VROverlayError error = VROverlayError.OverlayUnavailable;
        if(isOverlayAvailable())
        {
            // Values outside 0..1 are rejected before any remote call.
            if (value < 0 || value > 1)
            {
                error = VROverlayError.InvalidParameter;
            } else
            {
                try
                    {
                        error = mServiceManager.setShadowAlpha(value);
                    }catch(RemoteException e){Log.d(TAG, "setShadowAlpha() e = " + e);}
            }
        }
        return error;
    }

    /**
     * Set the overlay to a fixed position.
     *
     *@param value The overlay's position.
     *
     *@return Error of overlay. Please check Document OverlayError.
     */
    public VROverlayError setOverlayFixedPosition(double[] value)
    {
        VROverlayError error = VROverlayError.OverlayUnavailable;
        if (isOverlayAvailable())
        {
            try
            {
                // The array is passed to the service manager unchecked.
                error = mServiceManager.setOverlayFixedPosition(overlayId, value);
            } catch (RemoteException e) {Log.d(TAG, "setOverlayFixedPosition() e = " + e);}
        }
        return error;
    }

    /**
     * Set the overlay's pose.
     *
     * @param value Seven values; the first four must lie between -1 and 1.
     *
     * @return Error of overlay. Please check Document OverlayError.
     */
    public VROverlayError setOverlayPose(double[] value)
    {
        VROverlayError error = VROverlayError.OverlayUnavailable;
        if (isOverlayAvailable())
        {
            // Exactly seven values are required, and the first four must each lie in -1..1; the
            // first one out of range returns InvalidParameter at once.
            if(value.length==7)
            {
                for(int i=0;i<4;i++)
                {
                    if(value[i]<-1 || value[i]>1) return VROverlayError.InvalidParameter;
                }
                try
                {
                    error = mServiceManager.setOverlayPose(overlayId, value);
                } catch (RemoteException e) {Log.d(TAG, "setOverlayAbsolutePosition() e = " + e);}
            }else
            {
                error= VROverlayError.InvalidParameter;
            }
        }
        return error;
    }

    /**
     * Set the overlay's absolute position.
     *
     *@param value The overlay's absolute position.
     *
     *@return Error of overlay. Please check Document OverlayError.
     */
    public VROverlayError setOverlayAbsolutePosition(double[] value)
    {
        VROverlayError error = VROverlayError.OverlayUnavailable;
        if (isOverlayAvailable())
        {
            try
            {
                // The array is passed to the service manager unchecked.
                error = mServiceManager.setOverlayAbsolutePosition(overlayId, value);
            } catch (RemoteException e) {Log.d(TAG, "setOverlayAbsolutePosition() e = " + e);}
        }
        return error;
    }

    /**
     * Set the triggering input.
     *
     *@param value The input value. VRInputId.System and null are rejected.
     *
     *@return Error of overlay. Please check Document OverlayError.
     */

    public VROverlayError setOverlayInputType(VRInputId value)
    {
        VROverlayError error = VROverlayError.None;
        // System and null are rejected; any other input replaces all earlier trigger flags with
        // its single flag.
        if (value == VRInputId.System)
        {
            error = VROverlayError.InvalidParameter;
        } else if(value!=null)
        {
            mUserSetTriggerIdFlags = VRInputId.getInputIdFlag(value);
            Log.i(TAG, "setOverlayInputType() mUserSetTriggerIdFlags = " + mUserSetTriggerIdFlags);
        }else
        {
            error = VROverlayError.InvalidParameter;
        }
        return error;
    }
    //---------------------------------------------------------------

}
