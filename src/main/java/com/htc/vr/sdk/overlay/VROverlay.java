/*
 * Abstract base for a VR overlay that draws Android views into a hidden window and turns remote
 * ray and button input into view events. The constructor checks its three collaborators, creates a
 * FrameLayout root, adds it to the WindowManager on the UI thread (with one delayed retry) and
 * registers an event callback with the service manager. genOverlay or regenOverlay must then
 * obtain an overlayId; isOverlayAvailable gates every remote setter on that id, and pause resets
 * it to -1. onRayEvent hit-tests normalized ray positions against clickable descendants of
 * mOverlayView, dispatches hover enter/move/exit and notifies per-view listeners, after which
 * onButtonEvent clicks or touches the view last hit. A pre-draw listener pushes the root through
 * sendOverlayView on each draw while the activity is resumed.
 */
package com.htc.vr.sdk.overlay;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.Log;
import android.view.Gravity;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.htc.vr.sdk.VREventType;
import com.htc.vr.sdk.VRInputId;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class VROverlay
{
    /**
     * Bundles one input device's pointer state: a PointerProperties/PointerCoords pair plus
     * action, hover, press and boundary flags and a MotionEvent slot, for the entries kept in
     * mMultiTouchEvents.
     */
    class MultiTouchEvent
    {
        int mAction;
        boolean mHoverFirstEnter;
        boolean mButtonPressed;
        boolean mIsOutOfBoundary;
        private int                         mDeviceIndex;
        MotionEvent.PointerProperties       mPointerProperty;
        MotionEvent.PointerCoords           mPointerCoord;
        MotionEvent event;

        /**
         * Starts with no valid pointer id, pressure and size of 1.0, no action, no press, inside
         * the boundary, and mHoverFirstEnter set so that the first hover counts as an entry; the
         * given x, y become the initial pointer coordinates.
         */
        MultiTouchEvent(float x, float y, int deviceIndex)
        {
            mPointerProperty = new MotionEvent.PointerProperties();
            mPointerCoord = new MotionEvent.PointerCoords();
            mDeviceIndex = deviceIndex;
            mAction = 0;
            mHoverFirstEnter = true;
            mButtonPressed = false;
            mIsOutOfBoundary = false;
            event = null;

            mPointerProperty.id = MotionEvent.INVALID_POINTER_ID;
            mPointerProperty.toolType = 1;
            mPointerCoord.x = x;
            mPointerCoord.y = y;
            mPointerCoord.pressure = 1.0f;
            mPointerCoord.size = 1.0f;
        }

        public int getDeviceIndex()
        {
            return mDeviceIndex;
        }

        @Override
        public String toString()
        {
            return "mDeviceIndex = " + mDeviceIndex + " mAction = " + mAction + " mHoverFirstEnter = " + mHoverFirstEnter +
                    " mButtonPressed = " + mButtonPressed + " mIsOutOfBoundary = " + mIsOutOfBoundary +
                    " mPointerProperty.id = " + mPointerProperty.id + " mPointerCoord.x = " + mPointerCoord.x +
                    " mPointerCoord.y = " + mPointerCoord.y + " event = " + event;
        }
    }
    private final String TAG = "VROverlay";

    public static final int DEFAULT_ID_DASHBOARD = 0;               // 預設ID 僅供dashboard overlay使用

    /**
     *  T R I G G E R    T Y P E
     */
    public static final int MODE_TYPE_SYSTEMDEFAULT             = 1;

    public static final int MODE_TYPE_GAZE                      = 2;

    public static final int MODE_TYPE_CONTROLLER                = 3;

    public static final int TRIGGER_TYPE_TIMEOUT                = 1;
    public static final int TRIGGER_TYPE_BUTTON                 = 2;
    public static final int TRIGGER_TYPE_TIMEOUT_BUTTON         = 3;

    /**
     *  C A L L - B A C K
     */
    public interface OnRayEventListener
    {
        /**
         *
         * @param overlayView 发生事件hit到的view
         */
        void onRayIn(View overlayView);

        /**
         *
         * @param overlayView 发生事件hit到的view
         * @param x 點擊到的x座標，以overlay view的寬換算後的位置
         * @param y 點擊到的y座標，以overlay view的高換算後的位置
         */
        void onRayHover(View overlayView, float x, float y);

        /**
         *
         * @param overlayView 发生事件hit到的view
         */
        void onRayOut(View overlayView);

        /**
         *
         * @param overlayView 发生事件hit到的view
         */
        void onRayClick(View overlayView, VREventType type, VRInputId inputId);
    }

    public interface OnKeyboardEventListener
    {
        /**
         *
         * @param keyCode 对应点击key的keyCode代码
         * @param values 对应点击key可能拥有的值
         */
        void onKey(int keyCode, int[] values);
    }

    /**
     *  V A R I A B L E
     */
    protected int overlayId = -1;
    /**
     * Non-null once the constructor returns, since a null argument throws there, but setParams can
     * later replace it with null, which is why isDashboardTab and isViewHit check it.
     */
    protected VROverlayParams params = null;
    /**
     * Remote interface; every call made through it in this class catches RemoteException, logs it
     * and falls back to a default result (false, -1 or OverlayUnavailable).
     */
    protected IVROverlayServiceManager mServiceManager = null;

    /**
     * FrameLayout created in the constructor; it is the view added to the WindowManager, sent by
     * the pre-draw listener and removed again by delOverlay.
     */
    protected ViewGroup                 mOverlayViewRoot = null;

    /**
     * Content view set through setOverlayView; its measured width and height scale ray positions
     * and define the hit-test space, and while it is null onRayEvent and the hit tests do nothing.
     */
    protected View  mOverlayView                        = null;

    protected VROverlayService mService;

    /**
     * Bitmask of input ids whose button events trigger clicks; onDefaultTriggerIdChanged only ORs
     * bits in. A non-zero mUserSetTriggerIdFlags replaces this mask entirely, and 0 means the user
     * mask is unset.
     */
    protected int                       mDefaultTriggerIdFlags = 112;
    protected int                       mUserSetTriggerIdFlags = 0;

    /**
     * Position of the last hit as a fraction of the hit view's measured size, measured from its
     * bottom-left corner, written by isViewHit only for overlay type 6; -1 until such a hit, and
     * the three-argument onButtonEvent skips touch dispatch while either is -1.
     */
    protected float                     mKeyboardViewX = -1f;
    protected float                     mKeyboardViewY = -1f;

    protected float                     mViewX = -1f;
    protected float                     mViewY = -1f;

    protected List<MultiTouchEvent>     mMultiTouchEvents = new ArrayList<>();  // MotionEvent與coord, device, is down events

    protected float mRayX = -1;
    protected float mRayY = -1;

    protected boolean mShown = false;

    /**
     * Last width and height values the service accepted (result None) in setOverlayWidth and
     * setOverlayHeight; -1 until then.
     */
    protected float mWidthRatio = -1f;
    protected float mHeightRatio = -1f;

    /**
     * Current and previous hit views maintained by onRayEvent; each call copies mHitView into
     * mPreHitView before hit-testing, so comparing the two detects entering and leaving a view.
     * The two-argument onButtonEvent targets mHitView.
     */
    protected View mHitView = null;
    protected View mPreHitView = null;

    /**
     * Hit view per multi-touch source index, read by the three-argument onButtonEvent; an index
     * with no entry yields null and the button event is ignored.
     */
    protected HashMap<Integer, View>                    mHitViewMap = new HashMap<>();

    /**
     * One ray listener per view; putting again for the same view replaces it. A listener that
     * throws during a callback is removed through the iterator, so it receives no later callbacks.
     */
    protected HashMap<View, OnRayEventListener>         overlayOnRayEventListenerMap = new HashMap<>();

    protected HashMap<View, OnKeyboardEventListener>    overlayOnKeyboardEventListenerMap = new HashMap<>();

    /**
     * Attached to a view's tree observer by addOverlayView. When the service is destroyed it
     * returns false, which under the ViewTreeObserver contract cancels the current draw pass;
     * otherwise it runs the send on the UI thread and returns true so drawing proceeds.
     */
    ViewTreeObserver.OnPreDrawListener mOverlayPreDrawListener = new ViewTreeObserver.OnPreDrawListener()
    {
        @Override
        public boolean onPreDraw() {
            if (mService.isDestroyed()) {
                return false;
            }

            // Uses mService.runOnUiThreadSync, the same helper that the window add and remove
            // paths use.
            mService.runOnUiThreadSync(new Runnable() {
                @Override
                public void run()
                {
                    VROverlayError retErrorParams;

                    // Sending happens only while the service's activity status is ON_RESUME; in
                    // any other state the draw proceeds without sending.
                    if (mService.vrActivityStatus == VRActivityStatus.ON_RESUME) {
                        if (null != mOverlayViewRoot) {
                            retErrorParams = VROverlayError.OverlayUnavailable;
                            // The result of sendOverlayView replaces the OverlayUnavailable set
                            // just above; null is only logged, while a result with errors is
                            // handed to mService.onPreDrawError.
                            retErrorParams = sendOverlayView(mOverlayViewRoot);
                            if (retErrorParams == null) {
                                Log.d(TAG, "onPreDraw() error = null, Could not read bitmap blob?");
                            }
                            else if (retErrorParams.hasErrors()) {
                                mService.onPreDrawError(retErrorParams);
                            }
                        }
                    }
                }
            });
            return true;
        }
    };

    /**
     * Each null argument throws NullPointerException before any field is set. The root FrameLayout
     * uses the service as its Context, then it is added to the window and the event callback is
     * registered; a failed registration is only logged. overlayId stays -1 here, so remote setters
     * return OverlayUnavailable until genOverlay or regenOverlay succeeds.
     */
    protected VROverlay(IVROverlayServiceManager serviceManager, VROverlayService service, VROverlayParams params)
    {
        Log.d(TAG, "VROverlay()");

        if (serviceManager == null) {
            Log.d(TAG, "VROverlay() IVROverlayServiceManager is null");
            throw new NullPointerException("IVROverlayServiceManager is null");
        }

        if (service == null) {
            Log.d(TAG, "VROverlay() VROverlayService is null");
            throw new NullPointerException("VROverlayService is null");
        }

        if (params == null) {
            Log.d(TAG, "VROverlay() VROverlayParams is null");
            throw new NullPointerException("VROverlayParams is null");
        }

        mServiceManager = serviceManager;
        mService = service;
        this.params = params;

        mOverlayViewRoot = new FrameLayout(mService);
        addWindowManagerView(mOverlayViewRoot);
        registerEventCallback();
    }

    /**
     * Registers mService.mOverlayEventCallback under mService.mServiceName; returns true on
     * success and false on RemoteException, and the constructor ignores the result.
     */
    private boolean registerEventCallback()
    {
        boolean retValue = false;

        try
        {
            mServiceManager.registerEventCallback(mService.mServiceName, mService.mOverlayEventCallback);
            retValue = true;
        }
        catch (RemoteException e)
        {
            Log.d(TAG, "registerEventCallback e = " + e);
        }
        return retValue;
    }

    /**
     * Performs the removal on the UI thread through the service helper; removeViewImmediate throws
     * when the view is not attached to the window manager, and that exception is caught and
     * logged.
     */
    private void removeWindowManagerView(final View oldView)
    {
        if ((mService != null) && (oldView != null)) {
            mService.runOnUiThreadSync(new Runnable() {
                @Override
                public void run() {
                    WindowManager windowManager = (WindowManager) mService.getSystemService(Context.WINDOW_SERVICE);
                    Log.d(TAG, "removeWindowManagerView() oldView = " + oldView);
                    Log.d(TAG, "removeWindowManagerView() oldView.getWindowToken() = " + oldView.getWindowToken());
                    try {
                        windowManager.removeViewImmediate(oldView);
                    }
                    catch (Exception e) {
                        Log.d(TAG, "removeWindowManagerView() e = " + e);
                    }
                }
            });
        }
    }

    /**
     * Unregisters by service name only, mirroring registerEventCallback; returns false on
     * RemoteException.
     */
    private boolean unregisterEventCallback()
    {
        boolean retValue = false;

        try
        {
            mServiceManager.unRegisterEventCallback(mService.mServiceName);
            retValue = true;
        }
        catch (RemoteException e)
        {
            Log.d(TAG, "unregisterEventCallback e = " + e);
        }
        return retValue;
    }

    /**
     * Removing the listener before adding it keeps repeated calls from registering it twice on the
     * same observer; if the observer is no longer alive nothing is attached.
     */
    void addOverlayView(View overlayView)
    {
        Log.d(TAG, "addOverlayView() mService.mServiceName = " + mService.mServiceName);
        final ViewTreeObserver observer = overlayView.getViewTreeObserver();
        if (observer.isAlive()) {
            observer.removeOnPreDrawListener(mOverlayPreDrawListener);
            observer.addOnPreDrawListener(mOverlayPreDrawListener);
        }
    }

    /**
     * Result of the most recent mRunnable run, read by addWindowManagerView right after the
     * synchronous attempt.
     */
    private boolean mAddViewDone = false;

    /**
     * Builds wrap-content TYPE_TOAST layout params that are neither focusable nor touchable, not
     * limited to the screen, hardware accelerated and transparent, so real touches never reach the
     * window and views only see the events this class dispatches. Whatever view
     * addWindowManagerView receives, this always adds mOverlayViewRoot.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            boolean doneResult = false;

            Log.d(TAG, "addWindowManagerView() mService.mServiceName = " + mService.mServiceName);

            WindowManager windowManager = (WindowManager) mService.getSystemService(Context.WINDOW_SERVICE);
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_TOAST,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                            WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                    PixelFormat.TRANSPARENT);

            params.verticalMargin = -10f;

            params.gravity = Gravity.TOP;

            // The root is added in the GONE state and nothing in this class changes its
            // visibility.
            mOverlayViewRoot.setVisibility(View.GONE);
            try {
                Log.d(TAG, "windowManager.addView()");
                windowManager.addView(mOverlayViewRoot, params);
                doneResult = true;
            } catch (Exception e) {
                doneResult = false;
                Log.d(TAG, "windowManager.addView() e = " + e);
            }

            mAddViewDone = doneResult;
        }
    };

    /**
     * The argument only gates on null; the view actually added is mOverlayViewRoot. After a failed
     * synchronous attempt a single retry is queued with a delay of 3000 through
     * runOnUiThreadAsync, and the outcome of that retry is not checked again.
     */
    void addWindowManagerView(View oldView)
    {
        if ((mService != null) && (oldView != null)) {
            mService.runOnUiThreadSync(mRunnable);

            // retry later if the first attempt to add the view failed
            if (!mAddViewDone) {
                Log.d(TAG, "addWindowManagerView() mAddViewDone = " + mAddViewDone);
                mService.runOnUiThreadAsync(mRunnable, 3000);
            }
        }
    }

    /**
     * Does nothing and returns OverlayUnavailable unless an overlay id exists; otherwise it
     * removes the root window first and then returns the service's result for deleting the id,
     * staying OverlayUnavailable if the remote call throws. overlayId itself is left unchanged.
     */
    protected VROverlayError delOverlay()
    {
        VROverlayError retValue = VROverlayError.OverlayUnavailable;
        if (isOverlayAvailable()) {
            removeWindowManagerView(mOverlayViewRoot);

            try
            {
                retValue = mServiceManager.delOverlay(overlayId);
            }
            catch (RemoteException e)
            {
                Log.d(TAG, "delOverlay() e = " + e);
            }
        }
        return retValue;
    }

    /**
     * Resets overlayId to -1 first, so a RemoteException leaves the overlay unavailable. Returns
     * false when there is no manager or the call throws; true means only that the call completed,
     * and isOverlayAvailable still decides whether the returned id is usable.
     */
    protected boolean genOverlay()
    {
        int overlayType = 0;
        boolean retValue = false;
        overlayId = -1;

        if (mServiceManager != null)
        {
            try
            {
                overlayType = params.getVROverlayType().getType();

                // some overlay types are generated with the type of another overlay
                if (overlayType == 7)
                {
                    overlayType = 2;
                }

                if (overlayType == 8)
                {
                    overlayType = 5;
                }

                if (overlayType == 9)
                {
                    overlayType = 2;
                }

                overlayId = mServiceManager.genOverlayWithName(mService.mServiceName, overlayType);
            }
            catch (RemoteException e)
            {
                Log.d(TAG, "genOverlay() e = " + e);
                return retValue;
            }

            Log.d(TAG, "genOverlay() overlayId =  " + overlayId);
            retValue = true;
        }
        return retValue;
    }

    /**
     * Depth-first flattening: a non-ViewGroup returns a one-element list, and a ViewGroup with no
     * children returns an empty list. For each child the group itself is added before that child's
     * subtree, so a group G with leaf children A and B yields [G, A, G, B]; because callers take
     * the first match, a clickable group wins over its children.
     */
    protected ArrayList<View> getAllChildren(View v)
    {
        ArrayList<View> arrayList;

        if (!(v instanceof ViewGroup)) {
            arrayList = new ArrayList<View>();
            arrayList.add(v);
            return arrayList;
        }

        arrayList = new ArrayList<View>();
        ViewGroup viewGroup = (ViewGroup) v;
        for (int i = 0; i < viewGroup.getChildCount(); i++) {

            View child = viewGroup.getChildAt(i);

            ArrayList<View> tmparrayList = new ArrayList<View>();
            tmparrayList.add(v);
            tmparrayList.addAll(getAllChildren(child));

            arrayList.addAll(tmparrayList);
        }
        return arrayList;
    }

    /**
     * Return the hit view in mOverlayView.
     * @param x
     * @param y
     * @return View
     */
    protected View getHitView(float x, float y)
    {
        View hitView = null;
        View view = null;

        if (mOverlayView == null) {
            return null;
        }

        ArrayList<View> views = getAllChildren(mOverlayView);
        Iterator<View> viewIterator = views.iterator();

        while (viewIterator.hasNext()) {
            view = viewIterator.next();
            if (view.isClickable() && isViewHit(view, x, y)) {
                hitView = view;
                return hitView;
            }
        }
        return hitView;
    }
    /**
     * Returns the first view under rootView that is both hovered and clickable; hover flags are
     * set and cleared by onRayEvent through setHovered.
     */
    protected View getHoverView(ViewGroup rootView)
    {
        View view = null;

        if (rootView == null) {
            return null;
        }

        ArrayList<View> views = getAllChildren(rootView);
        Iterator<View> viewIterator = views.iterator();

        while (viewIterator.hasNext()) {
            view = viewIterator.next();
            if (view.isHovered() && view.isClickable()) {
                return view;
            }
        }
        return null;
    }

    protected int getOverlayId()
    {
        return overlayId;
    }

    protected View getOverlayView()
    {
        return mOverlayView;
    }

    protected VROverlayParams getParams()
    {
        return params;
    }

    /**
     * Sums getLeft up the parent chain and stops when the parent is null or the root view, so the
     * root's own offset is excluded; for example, a view at left 10 inside a layout at left 30
     * under the root gives 40.
     */
    protected int getRelativeLeft(View myView)
    {
        if (myView.getParent() == null || myView.getParent() == myView.getRootView())
            return myView.getLeft();
        else
            return myView.getLeft() + getRelativeLeft ((View) myView.getParent());
    }

    /**
     * Same walk as getRelativeLeft but on getTop, giving a top-down offset; isViewHit and
     * onRayEvent convert it to a bottom-up value.
     */
    protected int getRelativeTop(View myView)
    {
        if (myView.getParent() == null || myView.getParent() == myView.getRootView())
            return myView.getTop();
        else
            return myView.getTop() + getRelativeTop((View) myView.getParent());
    }

    /**
     * True only for overlay type 3, and false when params is null.
     */
    protected boolean isDashboardTab()
    {
        if (params == null)
            return false;

        if (params.getVROverlayType().getType() == 3) {
            return true;
        }

        return false;
    }

    /**
     * An id of -1 means none has been assigned: the initial value, the reset at the start of
     * genOverlay and regenOverlay, a remote failure, or onVROverlayPause.
     */
    protected boolean isOverlayAvailable()
    {
        if ((mServiceManager == null) || (overlayId == -1)) {
            return false;
        }
        return true;
    }

    /**
     * False when no overlay id exists or the remote query throws.
     */
    public boolean isOverlayShow()
    {
        boolean retValue = false;

        if (!isOverlayAvailable()) {
            return false;
        }

        try {
            retValue = mServiceManager.isOverlayShow(overlayId);
        }
        catch (RemoteException e) {
            Log.d(TAG, "isOverlayShow() e = " + e);
        }
        return retValue;
    }

    /**
     * @return true if the given view is hit at the position,
     * false otherwise
     */
    protected boolean isViewHit(View view, float x, float y)
    {
        // x, y is our overlay position.
        boolean retValue = false;
        float maxx = 0f;
        float maxy = 0f;

        if (mOverlayView == null) {
            return false;
        }

        int viewL = getRelativeLeft(view);
        int viewT = mOverlayView.getMeasuredHeight() - getRelativeTop(view) - view.getHeight();

        // For a dashboard tab with a dashboard callback, the bounds shift by the service's overlay
        // offsets, and while either offset is still -1 nothing can be hit.
        if (mService.getDashboardServiceCallback() != null && isDashboardTab()) {
            if ((mService.overlayLeft == -1) || (mService.overlayBottom == -1)) {
                return false;
            }

            viewL = viewL + mService.overlayLeft;
            viewT = viewT + mService.overlayBottom;
        }

        if ((x > viewL && x < (maxx = viewL + view.getWidth())) &&
                (y > viewT && y < (maxy = viewT + view.getHeight()))) {
            if (params != null) {
                // For type 6 the hit point is stored as a fraction of the view's measured size
                // from its bottom-left corner; for example x = viewL + 30 on a view 120 wide gives
                // 0.25.
                if (params.getVROverlayType().getType() == 6) {
                    mKeyboardViewX = (x - viewL) / view.getMeasuredWidth();
                    mKeyboardViewY = (y - viewT) / view.getMeasuredHeight();
                }
            }
            retValue = true;
        }
        return retValue;
    }

    /**
     * Clicks only on ButtonUnpressed and only when inputId's flag is in the effective trigger
     * mask, catching anything the click throws. The target's ray listener then receives onRayClick
     * for every event type, whatever the mask says.
     */
    protected void onButtonEvent(VREventType type, VRInputId inputId)
    {
        /** locate the hovered view by hitView */
        View targetView = mHitView;

        // The user mask, when non-zero, replaces the default mask rather than combining with it.
        int triggerIdFlags = mDefaultTriggerIdFlags;
        if (mUserSetTriggerIdFlags != 0 /*if set by user (not initial value)*/) {
            triggerIdFlags = mUserSetTriggerIdFlags;
        }

        if (targetView != null) {
            try {
                if (VRInputId.containInputIdFlag(triggerIdFlags, inputId))
                {
                    switch (VREventType.values()[type.ordinal()]) {
                        case ButtonUnpressed:
                            targetView.performClick();
                            break;
                        default:
                            break;
                    }
                }
            }
            catch (Exception e) {
                Log.d(TAG, "onButtonEvent() e = " + e);
            }

            Iterator onRayEventIterator = this.overlayOnRayEventListenerMap.entrySet().iterator();
            Map.Entry<View, OnRayEventListener> iterator;

            while (onRayEventIterator.hasNext()) {
                iterator = (Map.Entry<View, OnRayEventListener>) onRayEventIterator.next();

                View view = iterator.getKey();
                if (view == targetView) {
                    OnRayEventListener onRayEventListener = iterator.getValue();
                    if (onRayEventListener != null) {
                        try {
                            onRayEventListener.onRayClick(view, type, inputId);
                        }
                        catch (Exception e) {
                            onRayEventIterator.remove();
                            Log.d(TAG, "onButtonEvent() e = " + e);
                        }
                    }
                }
            }
        }
    }

    /**
     * Same as the two-argument form, except that the target comes from mHitViewMap for this source
     * and that press and release also dispatch touch events at the stored keyboard position.
     */
    protected void onButtonEvent(VREventType type, VRInputId inputId, int multiTouchSourceIndex)
    {
        /** locate the hovered view by hitView */
        View targetView = mHitViewMap.get(multiTouchSourceIndex);

        int triggerIdFlags = mDefaultTriggerIdFlags;
        if (mUserSetTriggerIdFlags != 0 /*if set by user (not initial value)*/) {
            triggerIdFlags = mUserSetTriggerIdFlags;
        }

        if (targetView != null) {
            try {
                if (VRInputId.containInputIdFlag(triggerIdFlags, inputId))
                {
                    switch (VREventType.values()[type.ordinal()]) {
                        case ButtonPressed:
                            if (this.mKeyboardViewX != -1f && this.mKeyboardViewY != -1f) {
                                MotionEvent motionEvent;
                                /** dispatch touch event at the keyboard hit position */
                                long timeMillis = SystemClock.uptimeMillis();
                                // The x coordinate is the fraction times the measured width; y is
                                // flipped because the stored fraction runs bottom-up while
                                // MotionEvent y runs top-down. With a fraction of 0.25 and a
                                // height of 80, y is (1 - 0.25) * 80 = 60.
                                MotionEvent event = MotionEvent.obtain(timeMillis,
                                        timeMillis, MotionEvent.ACTION_DOWN,
                                        this.mKeyboardViewX * targetView.getMeasuredWidth(),
                                        (1f - this.mKeyboardViewY) * targetView.getMeasuredHeight(), 0);
                                event.setSource(InputDevice.SOURCE_MOUSE);
                                motionEvent = event;

                                targetView.dispatchTouchEvent(motionEvent);
                            }
                            break;
                        case ButtonUnpressed:
                            if (this.mKeyboardViewX != -1f && this.mKeyboardViewY != -1f) {
                                MotionEvent motionEvent;
                                /** dispatch touch event at the keyboard hit position */
                                long timeMillis = SystemClock.uptimeMillis();
                                MotionEvent event = MotionEvent.obtain(timeMillis,
                                        timeMillis, MotionEvent.ACTION_UP,
                                        this.mKeyboardViewX * targetView.getMeasuredWidth(),
                                        (1f - this.mKeyboardViewY) * targetView.getMeasuredHeight(), 0);
                                event.setSource(InputDevice.SOURCE_MOUSE);
                                motionEvent = event;

                                targetView.dispatchTouchEvent(motionEvent);
                            }
                            // The click follows the ACTION_UP and happens even when no keyboard
                            // position is stored.
                            targetView.performClick();
                            break;
                        default:
                            break;
                    }
                }
            }
            catch (Exception e) {
                Log.d(TAG, "onButtonEvent() e = " + e);
            }

            Iterator onRayEventIterator = this.overlayOnRayEventListenerMap.entrySet().iterator();
            Map.Entry<View, OnRayEventListener> iterator;

            while (onRayEventIterator.hasNext()) {
                iterator = (Map.Entry<View, OnRayEventListener>) onRayEventIterator.next();

                View view = iterator.getKey();
                if (view == targetView) {
                    OnRayEventListener onRayEventListener = iterator.getValue();
                    if (onRayEventListener != null) {
                        try {
                            onRayEventListener.onRayClick(targetView, type, inputId);
                        }
                        catch (Exception e) {
                            onRayEventIterator.remove();
                            Log.d(TAG, "onButtonEvent() e = " + e);
                        }
                    }
                }
            }
        }
    }

    /**
     * Bits only accumulate here, and they have no effect while a non-zero user mask is set.
     */
    protected void onDefaultTriggerIdChanged(VRInputId inputId)
    {
        Log.d(TAG, "onDefaultTriggerIdChanged inputId = " + inputId);

        mDefaultTriggerIdFlags = mDefaultTriggerIdFlags | VRInputId.getInputIdFlag(inputId);
    }

    /**
     * Unregisters the remote callback and drops the ray listeners; overlayId and the window are
     * left as they are.
     */
    protected void onDestroy()
    {
        unregisterEventCallback();
        overlayOnRayEventListenerMap.clear();
    }

    /**
     * A targetOverlayId of -1 is accepted by every overlay; any other id must match this
     * overlay's. x and y are fractions scaled to pixels, for example (0.5, 0.25) on an 800x400
     * view gives (400, 100); a dashboard tab with known dashboard dimensions scales by those
     * instead.
     */
    protected void onRayEvent(int targetOverlayId, float x, float y, int multiTouchSourceIndex)
    {
        float hitPosX = -1f;
        float hitPosY = -1f;

        if ((targetOverlayId != -1) && (getOverlayId() != targetOverlayId)) {
            // Discard data raised from other overlayId.
            return;
        }

        if (mOverlayView != null) {
            hitPosX = mOverlayView.getMeasuredWidth() * x;
            hitPosY = mOverlayView.getMeasuredHeight() * y;

            if (mService.getDashboardServiceCallback() != null && isDashboardTab()
                    && (mService.dashboardHeight != -1) && (mService.dashboardWidth != -1)) {
                hitPosX = x * mService.dashboardWidth;
                hitPosY = y * mService.dashboardHeight;
            }

            mPreHitView = mHitView;
            mHitView = getHitView(hitPosX, hitPosY);

            // hitPosX and hitPosY stay in overlay pixels, while each dispatched event is made
            // relative to the hit view, with y measured from its bottom edge as in isViewHit.
            if (mHitView != null) {
                /** NOTE MotionEvent的x, y以hit view為原點，而非screen座標。 */

                if (mHitView != mPreHitView)
                {
                    float windowHeight = mOverlayView.getMeasuredHeight();

                    float overlayLeft = (float)getRelativeLeft(mHitView);
                    float overlayTop  = windowHeight - (float)getRelativeTop(mHitView) - (float) mHitView.getHeight();

                    float motionX = hitPosX - overlayLeft ;
                    float motionY = hitPosY - overlayTop ;

                    MotionEvent motionEvent;

                    // If the newly hit view already has its hover flag set, no enter is dispatched
                    // and the previous view is not exited in this call.
                    if (mHitView.isHovered()) {
                        // already hovered, no enter event
                    }
                    else {
                        mHitView.setFocusable(true);
                        mHitView.setFocusableInTouchMode(true);
                        mHitView.requestFocus();
                        mHitView.setHovered(true);

                        /** dispatch hover event */
                        long timeMillis = SystemClock.uptimeMillis();
                        MotionEvent event = MotionEvent.obtain(timeMillis,
                                timeMillis, MotionEvent.ACTION_HOVER_ENTER, motionX, motionY, 0);
                        event.setSource(InputDevice.SOURCE_MOUSE);
                        motionEvent = event;
                        mHitView.dispatchGenericMotionEvent(motionEvent);

                        // The previous view loses focusability and hover and gets HOVER_EXIT at
                        // (-1, -1), dispatched after the new view's enter.
                        if (mPreHitView != null) {
                            mPreHitView.setFocusable(false);
                            mPreHitView.setFocusableInTouchMode(false);
                            mPreHitView.requestFocus();
                            mPreHitView.setHovered(false);

                            /** dispatch hover event */
                            timeMillis = SystemClock.uptimeMillis();
                            MotionEvent eventExit = MotionEvent.obtain(timeMillis,
                                    timeMillis, MotionEvent.ACTION_HOVER_EXIT, -1f, -1f, 0);
                            eventExit.setSource(InputDevice.SOURCE_MOUSE);
                            motionEvent = eventExit;
                            mPreHitView.dispatchGenericMotionEvent(motionEvent);
                        }
                    }
                }
                else {
                    // Relative to the hit view, as the enter event above.
                    float overlayTop = mOverlayView.getMeasuredHeight() - (float) getRelativeTop(mHitView) - (float) mHitView.getHeight();
                    MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                            MotionEvent.ACTION_HOVER_MOVE, hitPosX - (float) getRelativeLeft(mHitView), hitPosY - overlayTop, 0);
                    event.setSource(InputDevice.SOURCE_MOUSE);
                    MotionEvent motionEvent = event;
                    mHitView.dispatchGenericMotionEvent(motionEvent);
                }
            }
            else {
                // Runs once per leave: on the next call mPreHitView takes the null mHitView, so no
                // second exit is dispatched.
                if (mPreHitView != null) {
                    mPreHitView.setFocusable(false);
                    mPreHitView.setFocusableInTouchMode(false);
                    mPreHitView.requestFocus();
                    mPreHitView.setHovered(false);

                    /** dispatch hover event */
                    long timeMillis = SystemClock.uptimeMillis();
                    MotionEvent event = MotionEvent.obtain(timeMillis,
                            timeMillis, MotionEvent.ACTION_HOVER_EXIT, -1f, -1f, 0);
                    event.setSource(InputDevice.SOURCE_MOUSE);
                    MotionEvent motionEvent = event;
                    mPreHitView.dispatchGenericMotionEvent(motionEvent);
                }
            }

            // The hit view's listener gets onRayIn and onRayHover on every call, not only on
            // entry. The else-if means a view hit on consecutive calls never receives onRayOut;
            // onRayOut goes to the previous view on the call where the ray leaves it.
            Iterator onRayEventIterator = this.overlayOnRayEventListenerMap.entrySet().iterator();
            Map.Entry<View, OnRayEventListener> iterator;

            while (onRayEventIterator.hasNext()) {

                iterator = (Map.Entry<View, OnRayEventListener>) onRayEventIterator.next();

                View view = iterator.getKey();
                OnRayEventListener onRayEventListener = iterator.getValue();
                if (onRayEventListener != null) {
                    try {
                        if (view == mHitView) {
                            onRayEventListener.onRayIn(view);
                            onRayEventListener.onRayHover(view, hitPosX, hitPosY);
                        }
                        else if (view == mPreHitView) {
                            onRayEventListener.onRayOut(view);
                        }
                    } catch (Exception e) {
                        onRayEventIterator.remove();
                        Log.d(TAG, "onRayEvent() e = " + e);
                    }
                }
            }
        }
    }

    /**
     * Empty hook that subclasses may override.
     */
    protected void onVROverlayDestroy()
    {
        // Do nothing.
    }

    /**
     * Clearing the id makes every remote setter return OverlayUnavailable until genOverlay or
     * regenOverlay assigns a new id.
     */
    protected void onVROverlayPause()
    {
        Log.d(TAG, "onVROverlayPause set overlayId = -1");
        overlayId = -1;
    }

    /**
     * Empty hook that subclasses may override.
     */
    protected void onVROverlayResume()
    {
        // Do nothing.
    }

    /**
     * Passes the previous id and the raw overlay type, without the 7, 8 and 9 mapping that
     * genOverlay applies; the reset, the return values and the failure handling match genOverlay.
     */
    protected boolean regenOverlay(int preOverlayId)
    {
        boolean retValue = false;
        overlayId = -1;

        if (mServiceManager != null)
        {
            try
            {
                overlayId = mServiceManager.regenOverlay(preOverlayId, params.getVROverlayType().getType());
            }
            catch (RemoteException e)
            {
                Log.d(TAG, "regenOverlay() e = " + e);
                return retValue;
            }

            Log.d(TAG, "regenOverlay() overlayId =  " + overlayId);
            retValue = true;
        }
        return retValue;
    }

    /**
     * Detaches only the pre-draw listener, so this view no longer triggers sendOverlayView; the
     * window itself stays.
     */
    void removeOverlayView(View overlayView)
    {
        Log.d(TAG, "removeOverlayView() mService.mServiceName = " + mService.mServiceName);
        final ViewTreeObserver observer = overlayView.getViewTreeObserver();
        if (observer.isAlive()) {
            observer.removeOnPreDrawListener(mOverlayPreDrawListener);
        }
    }

    /**
     * The base version sends nothing and reports None, so the pre-draw path forwards no error
     * unless a subclass overrides it.
     */
    protected VROverlayError sendOverlayView(View view)
    {
        return VROverlayError.None;
    }

    /**
     * Returns OverlayUnavailable when no id exists; mHeightRatio records the value only when the
     * service answers None.
     */
    public VROverlayError setOverlayHeight(float heightInMeter)
    {
        VROverlayError retValue = VROverlayError.OverlayUnavailable;

        if (isOverlayAvailable()) {
            try {
                retValue = mServiceManager.setOverlayHeight(overlayId, heightInMeter);
            } catch (RemoteException e) {
                Log.d(TAG, "setOverlayHeight() e = " + e);
            }

            if (retValue == VROverlayError.None) {
                mHeightRatio = heightInMeter;
            }
        }
        return retValue;
    }

    public void setOverlayOnKeyboardEventListener(View view, OnKeyboardEventListener onKeyboardEventListener)
    {
        overlayOnKeyboardEventListenerMap.put(view, onKeyboardEventListener);
    }

    /**
     * Package-private; the listener map is keyed by view, so one view holds a single listener at a
     * time.
     */
    void setOverlayOnRayEventListener(View view, OnRayEventListener onRayEventListener)
    {
        overlayOnRayEventListenerMap.put(view, onRayEventListener);
    }

    /**
     * Forwards the value with no local bookkeeping, unlike width and height; the result stays
     * OverlayUnavailable on a remote failure.
     */
    public VROverlayError setOverlaySize(float value)
    {
        VROverlayError retValue = VROverlayError.OverlayUnavailable;

        if (isOverlayAvailable()) {
            try {
                retValue = mServiceManager.setOverlaySize(overlayId, value);
            } catch (RemoteException e) {
                Log.d(TAG, "setShadowAlpha() e = " + e);
            }
        }
        return retValue;
    }

    /**
     * Only stores the reference; attaching the pre-draw listener is a separate step done by
     * addOverlayView.
     */
    protected void setOverlayView(View view)
    {
        mOverlayView = view;
    }

    /**
     * Returns OverlayUnavailable when no id exists; mWidthRatio records the value only when the
     * service answers None.
     */
    public VROverlayError setOverlayWidth(float widthInMeter)
    {
        VROverlayError retValue = VROverlayError.OverlayUnavailable;

        if (isOverlayAvailable()) {
            try {
                retValue = mServiceManager.setOverlayWidth(overlayId, widthInMeter);
            } catch (RemoteException e) {
                Log.d(TAG, "setOverlayWidth() e = " + e);
            }

            if (retValue == VROverlayError.None) {
                mWidthRatio = widthInMeter;
            }
        }
        return retValue;
    }

    /**
     * Accepts null; isDashboardTab and isViewHit tolerate that, while genOverlay and regenOverlay
     * dereference params directly.
     */
    protected void setParams(VROverlayParams value)
    {
        params = value;
    }
}
