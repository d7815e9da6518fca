/*
 * Connects this app to a VR keyboard service in two binder stages and exposes that keyboard's
 * calls. onCreate posts a main-thread retry that binds the manager service; managerConnection then
 * fetches the manager API, registers a callback and asks the manager agent for the current input
 * service, whose API is kept in mIMEService. Most keyboard calls check connectState and a local
 * copy of mIMEService, make the remote call, log any RemoteException and return a default.
 * Submitted text arrives on imeClientCB and reaches the caller's IMECallback as an InputResult.
 * Binder deaths and switch events rebuild the affected stage, and some shared state is guarded by
 * the IMEManager class lock.
 */
package com.htc.vr.ime.client;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.htc.vr.ime.manager.IIMEManagerAPi1;
import com.htc.vr.ime.manager.IIMEManagerAgent;
import com.htc.vr.ime.manager.IIMEManagerCallbackApi1;
import com.htc.vr.ime.manager.IMEServiceItem;
import com.htc.vr.ime.server.IIMESCallbackApi1;
import com.htc.vr.ime.server.IIMEServiceAgent;
import com.htc.vr.ime.server.IIMEServiceApi1;
import com.htc.vr.ime.server.IMEParameter;
import com.htc.vr.ime.server.IMEServiceSetting;

/**
 * State here is touched by the main-thread handler, by binder callbacks and by callers, so most
 * methods re-check the connection fields on each call instead of assuming an earlier check still
 * holds.
 */
public class IMEManager {

    /**
     * getInstance creates this on first use, but the constructor is public, so other instances can
     * exist; mContext is static and therefore shared by all of them.
     */
    private static IMEManager mInstance = null;
    private final static String TAG = "Java_IMEManager";
    private static Context mContext = null;
    /**
     * connectState tracks the input-service stage and managerConnectState the manager stage, each
     * holding one of the three constants below.
     */
    private int connectState = 0;
    private int managerConnectState = 0;
    private final int CONNECT_NOT_START = 0;
    private final int CONNECTING = 1;
    private final int CONNECTED = 2;
    private final int BIND_TYPE_IMEMANAGER = 0;
    private final int BIND_TYPE_IMESERVICE = 1;
    /**
     * Result of the last bindService call; while false, requestIMERunnable stops retrying and
     * onDestroy skips the unbind.
     */
    private boolean isIMEManagerExist = false;
    /**
     * Set when a show is requested and cleared on submit, finish, error, hide or service death;
     * getKeyboardState uses it to hide a state of 1 that this client did not ask for.
     */
    private boolean mShowOnVRScene = false;

    private static IMEServiceItem mIMEServiceItem = null;

    /**
     * mId, mInputContent and mErrorCode are gathered from separate callbacks and combined into one
     * InputResult by requestIMECompleted.
     */
    private String mInputContent = null;
    private int mId = 0;
    private int mErrorCode =0 ;
    /**
     * Only while this is true does onInputSubmit forward a result to mCallback.
     */
    private boolean isInProcess = false;
    private boolean isOnPause = false;
    /**
     * Kept so restoreShowKeyboard can repeat the last showKeyboard request.
     */
    private IMEParameter mParameter = null;
    private IMECallback mCallback = null;

    public static IMEManager getInstance() {
        if (mInstance == null) {
            mInstance = new IMEManager();
        }
        return mInstance;
    }

    public IMEManager() {
        Log.i(TAG, "constructor");
    }

    public void setContext(Context mContext) {
        IMEManager.mContext = mContext;
    }


    private IIMEServiceApi1 mIMEService = null;

    private IIMEManagerAPi1 mIMEManagerApi = null;

    private IIMEManagerAgent mIMEManagerAgent = null;


    /**
     * Binds only when no bind has succeeded yet. If bindService failed, it logs and stops. If the
     * bind succeeded but onServiceConnected has not yet delivered the API, it reposts itself every
     * 500 ms, and later runs skip the rebind because isIMEManagerExist is already true. If the API
     * arrived but no input service was obtained, it logs and stops.
     */
    private Runnable requestIMERunnable = new Runnable() {
        @Override
        public void run() {
            if (!isIMEManagerExist && mIMEManagerApi == null) {
                connectIIMEManager();
            }

            if (!isIMEManagerExist) {
                Log.d(TAG, "IIMEManager is not existed !! stop");
            } else if (mIMEManagerApi != null && mIMEService == null) {
                Log.d(TAG, "IMEService is not existed !! stop");
            } else if (mIMEManagerApi == null) {
                handler.postDelayed(requestIMERunnable, 500);
            }
        }
    };

    /**
     * Bound to the main looper so the retry runs on the main thread whichever thread called
     * onCreate.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * setContext must come first; with a null context the first run binds nothing,
     * isIMEManagerExist stays false and the retry stops.
     */
    public void onCreate() {
        handler.postDelayed(requestIMERunnable, 500);
    }

    /**
     * Drops both API references and resets both states but does not unbind the manager service;
     * onDestroy does that. The callback is removed before mIMEService is cleared because the
     * removal needs the proxy.
     */
    public void release() {
        Log.d(TAG, "IIMEManager release start");
        mIMEManagerApi = null;
        managerConnectState = CONNECT_NOT_START;
        try {
            if (mIMEService != null) {
                mIMEService.delCallback(imeClientCB);
            }
        } catch (RemoteException e) {
            Log.e(TAG, e.toString());
        }
        mIMEService = null;
        connectState = CONNECT_NOT_START;
        Log.d(TAG, "IIMEManager release end");
    }

    /**
     * Unbinds only if the last bindService reported success.
     */
    public void onDestroy() {
        Log.i(TAG, "onDestroy");
        if (isIMEManagerExist) {
            disconnectIMEManager();
        }
    }

    /**
     * Only sets the flag, under the same class lock used by the input callbacks.
     */
    public void onPauseAndReturnFail() {
        Log.i(TAG, "onPause");
        synchronized (IMEManager.class) {
            isOnPause = true;
        }

    }

    public void onResume() {
        synchronized (IMEManager.class) {
            isOnPause = false;
        }

    }

    /**
     * Any exception from unbindService, such as when nothing is bound, is logged. The states are
     * reset only when a context exists; the API references are left as they are.
     */
    private void disconnectIMEManager() {
        Log.i(TAG, "start to unbind IMEManager ");
        if (mContext == null) {
            Log.i(TAG, "mContext is null ");
        } else {
            try {
                mContext.unbindService(managerConnection);
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
            managerConnectState = CONNECT_NOT_START;
            isIMEManagerExist = false;
        }
    }

    /**
     * Resets the manager state before trying. A null Intent from IMEServiceSetting means no
     * manager service was found. A true bindService result moves the state to CONNECTING until
     * onServiceConnected sets CONNECTED.
     */
    private void connectIIMEManager() {
        Log.d(TAG, "start to bind IIMEManager connectIIMEManager()");
        managerConnectState = CONNECT_NOT_START;
        if (mContext == null) {
            Log.i(TAG, "mContext is null ");
        } else {
            Intent intent =
                    IMEServiceSetting.getManagerServiceIntent(mContext);
            if (intent == null) {
                Log.e(TAG, "connectIIMEManager fail, IIMEManager might haven't been " +
                        "installed");
                isIMEManagerExist = false;
            } else {
                try {
                    isIMEManagerExist = mContext.bindService
                            (intent, managerConnection, Context.BIND_AUTO_CREATE);
                } catch (SecurityException e) {
                    isIMEManagerExist = false;
                    managerConnectState = CONNECT_NOT_START;
                    Log.e(TAG, "bind IIMEManager fail due to SecurityException");
                }
                if (isIMEManagerExist) {
                    managerConnectState = CONNECTING;
                } else {
                    Log.e(TAG, "bind IIMEManager fail");
                    // Unbinds even though the bind failed, logging any exception, so no half-made
                    // binding is left on the context.
                    try {
                        mContext.unbindService(managerConnection);
                    } catch (Exception e) {
                        Log.e(TAG, e.toString());
                    }
                }
            }
        }
    }

    private void connectIMEService() {
        Log.d(TAG, "connectIMEService()...");
        try {
            IBinder serviceAgentBinder = mIMEManagerAgent.getCurrentIMEAgent();
            if (serviceAgentBinder != null) {
                // Registered before the proxy is stored, so death of this binder triggers a
                // reconnect through the manager agent. Callers must ensure mIMEManagerAgent is
                // non-null. Any failure, including a null agent, is logged and leaves IMEService
                // unchanged.
                serviceAgentBinder.linkToDeath(new ServerConnDeathRecipient
                        (serviceAgentBinder, BIND_TYPE_IMESERVICE), 0);
                mIMEService =
                        IIMEServiceApi1.Stub.asInterface(IIMEServiceAgent.Stub.asInterface
                                (serviceAgentBinder).getApi
                                ("UnityPlugin_IMEService", 1));
                // A null API leaves connectState unchanged, so keyboard calls stay disabled.
                if (mIMEService != null) {
                    connectState = CONNECTED;
                    Log.d(TAG, "IMEService connected");
                    mIMEService.addCallback(imeClientCB);
                }
            } else {
                Log.d(TAG, "connectIMEService(): Cannot get current IME service ");
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Watches one binder; mType picks which stage is rebuilt when it dies.
     */
    private class ServerConnDeathRecipient implements IBinder.DeathRecipient {
        private IBinder mBinder;
        private int mType;

        public ServerConnDeathRecipient(IBinder binder, int type) {
            this.mBinder = binder;
            this.mType = type;
        }

        @Override
        public void binderDied() {
            Log.d(TAG, "Binder dies , BIND TYPE:" + mType);

            // Unlinks and drops the dead binder so this recipient stops holding it; a repeated
            // call skips this step.
            if (mBinder != null) {
                mBinder.unlinkToDeath(this, 0);
                mBinder = null;

            }
            // Manager death drops the agent, unbinds and rebinds at once through
            // connectIIMEManager rather than through the retry runnable, so no 500 ms retry
            // follows a failed rebind.
            if (mType == BIND_TYPE_IMEMANAGER) {
                Log.d(TAG, "IME Manager died ....");
                mIMEManagerAgent = null;
                disconnectIMEManager();
                connectIIMEManager();
            } else {
                Log.d(TAG, "IME Service died ....");
                // Under the lock that hideKeyboard checks the service with.
                synchronized (IMEManager.class) {
                    mIMEService = null;
                }
                // Reconnects only if the manager agent is still held; otherwise the keyboard stays
                // disconnected until the manager stage is rebuilt.
                mShowOnVRScene = false;
                if (mIMEManagerAgent != null) {
                    connectIMEService();
                }
            }
        }
    }

    /**
     * Builds the result from the last stored id, text and error code, where the error code is
     * either showKeyboard's return value or the latest onServiceError value. Does nothing without
     * a callback.
     */
    public void requestIMECompleted() {
        if (mCallback != null) {
            Log.d(TAG, "requestIMECompleted ()");
            InputResult result = new InputResult(mId, mInputContent, mErrorCode);
            mCallback.onInputCompletedwithObject(result);
        }
    }

    /**
     * Called by the input service over binder, not on the main thread.
     */
    IIMESCallbackApi1 imeClientCB = new IIMESCallbackApi1.Stub() {

        @Override
        public void onInputSubmit(final int id, final String inputContent) {

            // Values are stored first so requestIMECompleted reads them; when no request is in
            // process they are kept but not forwarded.
            synchronized (IMEManager.class)
            {
                mId = id;
                mInputContent = inputContent;
                mShowOnVRScene = false;
                if (isInProcess) {
                    requestIMECompleted();
                }
            }

        }

        @Override
        public void onFinishInput() {
            mShowOnVRScene = false;
            Log.d(TAG, "onFinishInput()");
        }

        // The error is not delivered on its own; it rides along in the InputResult of the next
        // submit.
        @Override
        public void onServiceError(final int error) {
            Log.d(TAG, "onServiceError = " + error);
            synchronized (IMEManager.class)
            {
                mErrorCode = error;
                mShowOnVRScene = false;
            }
        }
    };


    /**
     * mErrorCode takes the remote showKeyboard return value, or 0 when the service is not
     * connected or the call throws.
     */
    public void showKeyboard(IMEParameter param, IMECallback callback) {

        mErrorCode =showKeyboardDefault(param,callback);
        mParameter = param;
        mCallback = callback;
        isInProcess = true;
    }



    /**
     * Returns 0 when not connected or when the remote call throws. mIMEService is copied first so
     * a death that clears the field between check and call cannot cause a NullPointerException.
     * mShowOnVRScene stays true even if the call throws.
     */
    public int showKeyboardDefault(IMEParameter param, IMECallback callback) {

        int ret = 0;
        if (callback == null) {
            Log.w(TAG, "[WARNING] unity callback is null.");
        }
        mCallback = callback;

        IIMEServiceApi1 service = mIMEService;
        if (connectState == CONNECTED && service != null) {
            try {
                mShowOnVRScene = true;
                ret = service.showKeyboard(param);
            } catch (RemoteException e) {
                Log.e(TAG, "remote exception when call showKeyboard1");
            }
        }
        return ret;
    }

    /**
     * mIMEService is checked again under the class lock because binderDied clears it under that
     * lock.
     */
    public void hideKeyboard() {
        if (connectState == CONNECTED && mIMEService != null) {
            synchronized (IMEManager.class) {
                if (mIMEService == null) {
                    Log.e(TAG, "[SKIP] IME Service is not initialized.");
                } else {
                    try {
                        mShowOnVRScene = false;
                        mIMEService.hideKeyboard();
                    } catch (RemoteException e) {
                        Log.e(TAG, "remote exception when call hideKeyboard");
                    }
                }
            }
        }
    }


    /**
     * state is 0 when there is no service or the remote call fails. For example, if the service
     * returns 1 while mShowOnVRScene is false, this returns 0; a return of 2 is passed through as
     * 2 either way.
     */
    public int getKeyboardState() {
        int state = 0;
        int vr = mShowOnVRScene ? 1 : 0;
        IIMEServiceApi1 service = mIMEService;
        if (service != null) {
            try {

                state = service.getState();

            } catch (RemoteException e) {
                Log.e(TAG, e.toString());
            }
        }
        Log.i(TAG, "getKeyboardStatus() state= " + state + " mShowOnVRScene= " + vr);
        if (state == 1 && !mShowOnVRScene) {
            return 0;
        } else {
            return state;
        }

    }


    /**
     * Replays the saved parameter and callback; unlike showKeyboard, it discards the return value,
     * so mErrorCode is left unchanged, and it marks the keyboard as shown even when not connected.
     */
    public void restoreShowKeyboard() {
        Log.d(TAG, "restoreShowKeyboard()");
        showKeyboardDefault(mParameter,mCallback);
        isInProcess = true;
        mShowOnVRScene = true;
    }

    /**
     * Position setters and getters are skipped silently when not connected.
     */
    public void setPosition(double[] position, boolean bHandTracking) {
        IIMEServiceApi1 service = mIMEService;
        if(connectState == CONNECTED && service != null) {
            try {
                service.setPosition(position, bHandTracking);
            } catch (RemoteException e) {
                Log.e(TAG, "remote exception when call setPosition");

            }
        }
    }

    /**
     * Returns null when not connected or when the call fails.
     */
    public double[] getPosition() {
        double[] pos = null;
        IIMEServiceApi1 service = mIMEService;
        if(connectState == CONNECTED && service != null) {
            try {
                pos = service.getPosition();
            } catch (RemoteException e) {
                Log.e(TAG, "remote exception when call getPosition");
            }
        }
        return pos;
    }

    public void setRotation(double[] rot) {
        IIMEServiceApi1 service = mIMEService;
        if(connectState == CONNECTED && service != null) {
            try {
                service.setRotation(rot);
            } catch (RemoteException e) {
                Log.e(TAG, "remote exception when call setRotation");
            }
        }
    }

    public double[] getRotation() {
        double[] rot = null;
        IIMEServiceApi1 service = mIMEService;
        if(connectState == CONNECTED && service != null) {
            try {
                rot = service.getRotation();
            } catch (RemoteException e) {
                Log.e(TAG, "remote exception when call getRotation");
            }
        }
        return rot;
    }

    public void setKeyboardSize(int width, int height) {
        IIMEServiceApi1 service = mIMEService;
        if(connectState == CONNECTED && service != null) {
            try {
                service.setKeyboardSize(width, height);
            } catch (RemoteException e) {
                Log.e(TAG, "remote exception when call setKeyboardSize");
            }
        }
    }

    /**
     * Returns an empty array, not null, when not connected or when the call fails.
     */
    public int[] getKeyboardSize() {
        int[] size = new int[0];
        IIMEServiceApi1 service = mIMEService;
        if(connectState == CONNECTED && service != null) {
            try {
                size = service.getKeyboardSize();
            } catch (RemoteException e) {
                Log.e(TAG, "remote exception when call getKeyboardSize");
            }
        }
        return size;
    }

    public void setBackShadow(int index) {
        IIMEServiceApi1 service = mIMEService;
        if(connectState == CONNECTED && service != null) {
            try {
                service.setBackShadow(index);
            } catch (RemoteException e) {
                Log.e(TAG, "remote exception when call setBackShadow");
            }
        }
    }

    /**
     * Returns -1 when not connected or when the call fails.
     */
    public int getBackShadow() {
        int index = -1;
        IIMEServiceApi1 service = mIMEService;
        if(connectState == CONNECTED && service != null) {
            try {
                index = service.getBackShadow();
            } catch (RemoteException e) {
                Log.e(TAG, "remote exception when call getBackShadow");
            }
        }
        return index;
    }

    /**
     * True once the input-service proxy is held, without checking connectState.
     */
    public boolean isInitialized() {
        return mIMEService != null;
    }

    /**
     * Only onSwitchIME acts; the other events are logged.
     */
    IIMEManagerCallbackApi1 imeManagerClientCB = new IIMEManagerCallbackApi1.Stub() {

        @Override
        public void onReplacedIME(IMEServiceItem[] removedItem, IMEServiceItem[] addedItem)
                throws RemoteException {
            Log.d(TAG, "onReplacedIME()");
        }

        @Override
        public void onRemovedIME(IMEServiceItem[] removedItem) throws RemoteException {
            Log.d(TAG, "onRemovedIME()");
        }

        @Override
        public void onError(int errCode, String message) throws RemoteException {
            Log.d(TAG, "onError(" + errCode + ")" + " : " + message);
        }

        @Override
        public void onDisconnectedIME(IMEServiceItem item) throws RemoteException {
            Log.d(TAG, "onDisconnectedIME()");
        }

        @Override
        public void onConnectedIME(IMEServiceItem item) throws RemoteException {
            Log.d(TAG, "onConnectedIME()");
        }

        @Override
        public void onAddedIME(IMEServiceItem[] addedItem) throws RemoteException {
            Log.d(TAG, "onAddedIME()");
        }

        // Fetches the agent's current input service again and replaces mIMEService with it.
        @Override
        public void onSwitchIME(IMEServiceItem item) throws RemoteException{
            Log.d(TAG, "onSwitchIME()");
            if (mIMEManagerAgent != null) {
                connectIMEService();
            }
        }
    };

    /**
     * Android delivers these connection callbacks on the main thread.
     */
    private ServiceConnection managerConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            mIMEManagerAgent = IIMEManagerAgent.Stub.asInterface(iBinder);
            if (mIMEManagerAgent != null) {
                try {
                    iBinder.linkToDeath(new ServerConnDeathRecipient(iBinder,
                            BIND_TYPE_IMEMANAGER), 0);
                    // ---- get API ----
                    mIMEManagerApi =
                            IIMEManagerAPi1.Stub.asInterface(mIMEManagerAgent
                                    .getApi("UnityPlugin_IMEManger", 1));
                    // The input service is fetched only after the manager API and its callback are
                    // in place. connectIMEService depends on mIMEManagerAgent, which was set just
                    // above.
                    if (mIMEManagerApi != null) {
                        managerConnectState = CONNECTED;
                        // ---- add callback ----
                        mIMEManagerApi.addCallback(imeManagerClientCB);
                        connectIMEService();
                    }
                } catch (RemoteException e) {
                    Log.e(TAG, e.toString());
                }

            }
        }

        // Clears the same state as release but keeps mIMEManagerAgent, so a later onSwitchIME or
        // service death can still call connectIMEService.
        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            mIMEManagerApi = null;
            managerConnectState = CONNECT_NOT_START;
            try {
                if (mIMEService != null) {
                    mIMEService.delCallback(imeClientCB);
                }
            } catch (RemoteException e) {
                Log.e(TAG, e.toString());
            }
            mIMEService = null;
            connectState = CONNECT_NOT_START;
            Log.d(TAG, "IIMEManager onServiceDisconnected");
        }
    };

    /**
     * Manager calls require managerConnectState to be CONNECTED and return null when the call
     * fails.
     */
    public IMEServiceItem getCurrentIMEService() {
        IMEServiceItem item = null;
        if (managerConnectState == CONNECTED && mIMEManagerApi != null) {
            try {
                item = mIMEManagerApi.getCurrentIMEService();
            } catch (RemoteException e) {
                Log.e(TAG, "remote exception when call getCurrentIMEService");
            }
        }
        return item;
    }

    public void setCurrentIMEService(IMEServiceItem item) {
        if (managerConnectState == CONNECTED && mIMEManagerApi != null) {
            try {
                mIMEManagerApi.setCurrentIMEService(item);
            } catch (RemoteException e) {
                Log.e(TAG, "remote exception when call setCurrentIMEService");
            }
        }
    }

    public IMEServiceItem[] getAllIMEService() {
        IMEServiceItem[] items = null;
        if (managerConnectState == CONNECTED && mIMEManagerApi != null) {
            try {
                items = mIMEManagerApi.getAllIMEService();
            } catch (RemoteException e) {
                Log.e(TAG, "remote exception when call getAllIMEService");
            }
        }
        return items;
    }
}
