/*
 * Binds an activity to a remote VR service and keeps the service informed of the activity's
 * lifecycle. onCreate starts the bind. When the connection arrives, the service's API range is
 * checked and the client token is registered with a bundle describing the app. The server is then
 * started, and resumed or suspended and told about focus, according to the mActive and mFocused
 * flags the lifecycle methods have recorded so far. Later lifecycle calls reach the service only
 * while mService is non-null, and a disconnect clears it. Service callbacks are posted to the UI
 * thread before they reach the Listener, and an OEM binder handed over by the service receives
 * client registration and screenshots.
 */
package com.htc.vr.sdk;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.htc.vr.R;
import com.htc.vr.core.IVRClient_api1;
import com.htc.vr.core.IVRService;
import com.htc.vr.core.IVRServiceExtension_api1;
import com.htc.vr.core.IVRService_api1;
import vive.wave.vr.oem.lib.VRInteractionMode;
import com.htc.vr.sdk.frontend.ClientEnvironmentChecker;

import vive.wave.vr.oem.lib.IVRCustomizedOEMClient_api1;
import vive.wave.vr.oem.lib.IVRCustomizedOEMService_api1;

/**
 * Decorates an Activity and connects it to the VR service.
 */
public class VRActivityDecorator {
    private static final String SERVICE_CLASS_NAME = "com.htc.vr.core.server.VRService";
    private static final String SERVICE_PACKAGE_NAME = "com.htc.vr.core.server";
    private static final String TAG = "VRCORE Decorator";
    /**
     * The only service API level this client speaks. The connection is accepted only if it lies
     * within the server's min..max range: min=1, max=3 accepts, while min=2 rejects.
     */
    private static final int USE_SERVICE_API = 1;

    /**
     * Null until onServiceConnected sets it and again after onServiceDisconnected, so each method
     * outside the handshake checks it before use.
     */
    private IVRService_api1 mService;

    protected final Activity mOwner;
    protected final boolean mEnableUserValidation;
    protected final ClientEnvironmentChecker mEnvironmentChecker;

    /**
     * Starts as a no-op Listener so callbacks never dereference null, and setListener refuses null
     * to keep it that way.
     */
    private Listener mListener = new Listener();

    /**
     * Set only by the service through updateOEMInternalBinder. While it is null, OEM registration,
     * unregistration and screenshots only log a warning.
     */
    IVRCustomizedOEMService_api1 mOEMInternalBinder = null;

    /**
     * Token passed on every service call and called back by the service on binder threads, so each
     * callback that touches the activity or listener hops to the UI thread first.
     */
    private IVRClient_api1 mToken = new IVRClient_api1.Stub() {

        @Override
        public void serverReady(final boolean hasExternalDisplay_,
                final boolean dimScreen_) {
            Log.d(TAG, "IVRClient_api1::serverReady");
            // Both steps run together on the UI thread: the dim-screen state is set before the
            // listener hears that the server is ready.
            mOwner.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mEnvironmentChecker.setDimScreen(dimScreen_);
                    mListener.onServerReady(hasExternalDisplay_);
                }
            });
        }

        @Override
        public void finishActivity() throws RemoteException {
            Log.d(TAG, "IVRClient_api1::finishActivity");
            mOwner.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mListener.onFinishActivity();
                    // With user validation on, the listener alone decides what happens. Otherwise
                    // the activity is finished right after the listener is notified.
                    if (!mEnableUserValidation) {
                        Log.i(TAG, "finish non VR Activity");
                        mOwner.finish();
                    }
                }
            });
        }

        @Override
        public VRInteractionMode getInteractionMode() throws RemoteException {
            Log.d(TAG, "IVRClient_api1::getInteractionMode");
            // Runs on the calling binder thread rather than the UI thread; the native int is
            // mapped to the enum by intToEnum.
            return VRInteractionMode.intToEnum(VRJniBridge.nativeGetInteractionMode());
        }

        @Override
        public String getSDKVersion() throws RemoteException {
            Log.d(TAG, "IVRClient_api1::getSDKVersion = 2.1.8");
            return "2.1.8";
        }

        @Override
        public void updateOEMInternalBinder(IBinder oemBinder) throws RemoteException {
            Log.d(TAG, "IVRClient_api1::updateOEMInternalBinder: oemBinder " + oemBinder);
            // Wraps the raw binder and registers the OEM client at once. onResume registers again
            // and onPause unregisters, so the registration follows focus.
            mOEMInternalBinder = IVRCustomizedOEMService_api1.Stub.asInterface(oemBinder);
            registerToOEM();
        }

    };

    private boolean mActive = false;
    private boolean mFocused = false;

    private ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.i(TAG, "onServiceConnected: " + mOwner.getApplicationContext().getPackageName());
            IVRService iface = IVRService.Stub.asInterface(service);
            try {
                int min = iface.getMinApiVersion();
                int max = iface.getMaxApiVersion();
                // Only USE_SERVICE_API is tried. If the server's range excludes it, the error
                // screen is shown and the activity finishes five seconds later.
                if (VRActivityDecorator.USE_SERVICE_API >= min
                        && VRActivityDecorator.USE_SERVICE_API <= max) {

                    IBinder api = iface.getApi(USE_SERVICE_API);

                    mService = IVRService_api1.Stub.asInterface(api);
                    Log.d(TAG, "VRActivityDecorator::onServiceConnected, call IVRService_api1 getApiVersion");
                    String ferv = mService.getApiVersion();
                    // A different server build string is only logged as a warning, and the
                    // handshake continues.
                    if (!"2.1.8".equals(ferv)) {
                        String errMsg = mOwner.getPackageName() + " version is not compatible. client:2.1.8"
                                + " server: " + ferv;
                        Log.w(TAG, "RuntimeException: " + errMsg);
                    }
                    // Tells the server about this client: the native API level, the build string,
                    // whether user validation is on, and the application and activity info.
                    Bundle bundle = new Bundle();
                    bundle.putInt("APILevel", VRJniBridge.nativeGetWaveSDKVersion());
                    bundle.putString("buildVersion", "2.1.8");
                    bundle.putBoolean("validate", mEnableUserValidation);
                    bundle.putParcelable("applicationInfo", mOwner.getApplicationContext().getApplicationInfo());
                    try {
                        ActivityInfo act = mOwner.getApplicationContext().getPackageManager().getActivityInfo(mOwner.getComponentName(), 0);
                        bundle.putParcelable("activityInfo", act);
                    } catch (PackageManager.NameNotFoundException e) {
                        Log.e(TAG, e.toString());
                    }
                    Log.d(TAG, "VRActivityDecorator::onServiceConnected, call IVRService_api1 registerClient");
                    // The token is registered before startServer, and the same token is used for
                    // the lifecycle replay below.
                    mService.registerClient(mToken, bundle);
                    Log.d(TAG, "VRActivityDecorator::onServiceConnected, call IVRService_api1 startServer");
                    mService.startServer(mToken, mEnableUserValidation);
                    // Lifecycle calls made before the connection existed only updated mActive and
                    // mFocused, so they are replayed here. For example, a bind that completes
                    // after onStart and onResume sends resumeServer and then focus true.
                    if (mActive) {
                        Log.d(TAG, "VRActivityDecorator::onServiceConnected, call IVRService_api1 resumeServer");
                        mService.resumeServer(mToken);
                    } else {
                        Log.d(TAG, "VRActivityDecorator::onServiceConnected, call IVRService_api1 suspendServer");
                        mService.suspendServer(mToken);
                    }
                    Log.d(TAG, "VRActivityDecorator::onServiceConnected, call IVRService_api1 notifyClientFocusd");
                    mService.notifyClientFocusd(mToken, mFocused);
                    // Lets the core bridge open a connection through the service. It reads
                    // mService at call time, so after a disconnect it returns null rather than
                    // calling a dropped handle.
                    VRCoreBridge.setActions(new VRCoreBridge.Actions() {

                        @Override
                        public ParcelFileDescriptor makeConnection() {
                            try {
                                Log.d(TAG, "VRActivityDecorator::setActions, callIVRService_api1 makeConnection");
                                return mService == null ? null : mService.makeConnection();
                            } catch (RemoteException e) {
                                Log.e(TAG, e.toString());
                                return null;
                            }
                        }
                    });
                } else {
                    String msg = String.format(
                            "Api%d is not supported by the server: min=%d max=%d",
                            VRActivityDecorator.USE_SERVICE_API, min, max);
                    showMessageAndFinish(msg);
                }
            } catch (RemoteException e) {
                // Any remote failure during the handshake is only logged; no error screen is
                // shown.
                Log.e(TAG, e.toString());
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.w(TAG, mOwner.getApplicationContext().getPackageName() + "is disconnected with vr server");
            // Clearing mService makes later lifecycle and query methods skip the service. The
            // listener is told as if a finish were requested, but the activity itself is not
            // finished here.
            mService = null;
            Log.d(TAG, "VRActivityDecorator::onServiceDisconnected"); 

            mListener.onFinishActivity();
        }

    };

    /**
     * Screenshot requests from the OEM side arrive on a binder thread and are passed to the
     * listener on the UI thread; sendScreenshot carries a bitmap back.
     */
    private IVRCustomizedOEMClient_api1 mCustomizedOEMClient = new IVRCustomizedOEMClient_api1.Stub() {

        @Override
        public void screenshot(final int type) {
            Log.d(TAG, "IVRCustomizedOEMClient_api1::screenshot");
            mOwner.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mListener.onRequestScreenshot(type);
                }
            });
        }
    };

    /**
     * Create a VRActivityDecorator without user validation.
     *
     * @param activity The target activity to decorate.
     */
    public VRActivityDecorator(Activity activity) {
        this(activity, false);
    }

    /**
     * @param activity The target activity to decorate.
     * @param userValidation Whether user validation is enabled; if it is, the activity is not finished on a finish request from the server.
     */
    public VRActivityDecorator(Activity activity, boolean userValidation) {
        mOwner = activity;
        mEnableUserValidation = userValidation;
        mEnvironmentChecker = new ClientEnvironmentChecker(activity);
    }

    /**
     * Read the "maxWaveServerVersion" meta-data of a package.
     *
     * @param context A context used to reach the package manager.
     * @param pkgName Package name of the target package.
     * @return the meta-data value, or 0 if it can't be read.
     */
    private int getRuntimeVersion(Context context, String pkgName) {
        try {
            ApplicationInfo app = context.getPackageManager().getApplicationInfo(
                        pkgName, PackageManager.GET_META_DATA);
            final Bundle metaData = app.metaData;
            if(metaData != null){
                for (String key : metaData.keySet()) {
                    // Each meta-data entry is logged through getInt, so entries that are not ints
                    // print as 0.
                    Log.d(TAG, "" + key + ": " + metaData.getInt(key));
                }
                // An absent key also yields 0, the same value every failure path below returns.
                return metaData.getInt("maxWaveServerVersion");
            } else {
                Log.w(TAG, "Can't get application info from " + pkgName);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e){
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Reached from both updateOEMInternalBinder and onResume; with no OEM binder yet it only logs.
     */
    private void registerToOEM() {
        if (mOEMInternalBinder == null) {
            Log.w(TAG, "Invalid OEM binder");
        } else {
            try {
                mOEMInternalBinder.registerClient(mCustomizedOEMClient);
                Log.d(TAG, "Register to oem success");
            } catch (RemoteException e) {
                Log.e(TAG, e.toString());
            }
        }
    }
    
    /**
     * Puts msg into both the left and right text views of the error layout (either may be
     * missing), makes that the activity's content, and finishes the activity five seconds later on
     * the main looper.
     */
    private void showMessageAndFinish(String msg) {
        Log.e(TAG, msg);
        LayoutInflater inflater = LayoutInflater.from(mOwner);
        View layout = inflater.inflate(R.layout.error_layout, null);
        TextView left = (TextView) layout.findViewById(R.id.left);
        if (left != null) left.setText(msg);
        TextView right = (TextView) layout.findViewById(R.id.right);
        if (right != null) right.setText(msg);
        mOwner.setContentView(layout);
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                mOwner.finish();
            }
        }, 5 * 1000);
    }
    
    /**
     * @param key Key of the configuration item.
     * @return Value of the configuration item.
     */
    public String getConfigData(String key) {
        // Returns null when no service is connected or the remote call fails.
        String value = null;
        if (mService != null) {
            Log.d(TAG, "VRActivityDecorator::getConfigData, call IVRService_api1 getConfigData");
            try {
                value = mService.getConfigData(key);
            } catch (RemoteException e) {
                Log.e(TAG, e.toString());
            }
        } else {
            Log.w(TAG, "There is no runtime server.");
        }
        return value;
    }

    /**
     * @param type Type of controller device
     * @return AssetFileDescriptor of controller model.
     */
    public AssetFileDescriptor getControllerModelFileDescriptor(int type) {
        // Stays null when there is no service, no extension, or a remote failure.
        AssetFileDescriptor afd = null;
        try {

            Log.d(TAG, "VRActivityDecorator::getControllerModelFileDescriptor call IVRService_api1 getExtension");
            // No server is connected yet, or it has gone.
            IVRServiceExtension_api1 ext = mService == null ? null : mService.getExtension_2();
            if (ext == null) {
                Log.w(TAG, mOwner.getPackageName() + " can't get extension api to check server vrsion.");
            }else{
                Log.d(TAG, "VRActivityDecorator::getControllerModelFileDescriptor call IVRServiceExtension_api1 getControllerModelFileDescriptor");
                afd = ext.getControllerModelFileDescriptor(type);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return afd;
    }

    /**
     * Decorator method of Activity.onCreate().
     *
     * @param savedInstanceState ibid.
     */
    public void onCreate(Bundle savedInstanceState) {
        Log.i("VR_VERSION", "(client) " + mOwner.getApplicationContext().getPackageName() + " reversion is 2.1.8");
        // An explicit component intent for the service package. BIND_AUTO_CREATE creates the
        // service if it isn't running, and a false return leads to the error screen and finish.
        Intent serviceIntent = new Intent().setClassName(SERVICE_PACKAGE_NAME,
            SERVICE_CLASS_NAME);
        Log.d(TAG, "VRActivityDecorator::Bind " + SERVICE_CLASS_NAME);
        if (!mOwner.bindService(serviceIntent, mConnection, Context.BIND_AUTO_CREATE)) {
            showMessageAndFinish("Could not bind VRService");
        }
        try {
            // If the native method can't be linked, the error is logged and the runtime version is
            // simply not set.
            WvrBridge.nativeSetRuntimeVerion(getRuntimeVersion(mOwner, SERVICE_PACKAGE_NAME));
        }
        catch (java.lang.UnsatisfiedLinkError e) {
            Log.w(TAG, e.getMessage());
        }
        VRCoreBridge.notifyActivityCreate(mOwner);
    }

    /**
     * Decorator method of Activity.onDestroy().
     */
    public void onDestroy() {
        try {
            // The server is stopped before the token is unregistered. Unbinding follows whether or
            // not a service was connected or the calls failed.
            if (mService != null) {
                Log.d(TAG, "VRActivityDecorator::onDestroy, call IVRService_api1 stopServer");
                mService.stopServer(mToken);
                Log.d(TAG, "VRActivityDecorator::onDestroy, call IVRService_api1 unregisterClient");
                mService.unregisterClient(mToken);
            }
        } catch (RemoteException e) {
            Log.e(TAG, e.toString());
        }
        Log.d(TAG, "VRActivityDecorator::UNBIND " + SERVICE_CLASS_NAME);
        mOwner.unbindService(mConnection);
    }

    /**
     * Decorator method of Activity.onPause().
     */
    public void onPause() {
        VRCoreBridge.notifyActivityPause();
        // mFocused is updated even with no service, so a later onServiceConnected replays focus
        // false.
        mFocused = false;
        if (mService != null) {
            try {
                Log.d(TAG, "VRActivityDecorator::onPause, call IVRService_api1 notifyClientFocusd");
                mService.notifyClientFocusd(mToken, false);
            } catch (RemoteException e) {
                Log.e(TAG, e.toString());
            }

            // The OEM client is unregistered only while the service is connected, mirroring the
            // re-registration in onResume.
            if (mOEMInternalBinder == null) {
                Log.w(TAG, "Invalid OEM binder");
            } else {
                try {
                    mOEMInternalBinder.unregisterClient();
                    Log.d(TAG, "unregister from oem success");
                } catch (RemoteException e) {
                    Log.e(TAG, e.toString());
                }
            }
        }
    }

    /**
     * Decorator method of Activity.onResume().
     */
    public void onResume() {
        VRCoreBridge.notifyActivityResume();
        // Recorded before the service check so that a connection arriving later replays focus
        // true.
        mFocused = true;
        if (mService != null) {
            try {
                Log.d(TAG, "VRActivityDecorator::onResume, call IVRService_api1 notifyClientFocusd");
                mService.notifyClientFocusd(mToken, true);
            } catch (RemoteException e) {
                Log.e(TAG, e.toString());
            }
            registerToOEM();
        }
    }

    /**
     * Decorator method of Activity.onStart().
     */
    public void onStart() {
        // Lets onServiceConnected choose resumeServer over suspendServer if the connection arrives
        // after this call.
        mActive = true;
        try {
            if (mService != null) {
                Log.d(TAG, "VRActivityDecorator::onStart, call IVRService_api1 resumeServer");
                mService.resumeServer(mToken);
            }
        } catch (RemoteException e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * Decorator method of Activity.onStop().
     */
    public void onStop() {
        // Recorded first so that a connection arriving later replays suspendServer.
        mActive = false;
        try {
            if (mService != null) {
                mService.suspendServer(mToken);
                Log.d(TAG, "VRActivityDecorator::onStop, call IVRService_api1 suspendServer");
            }
        } catch (RemoteException e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * Passes a bitmap to the OEM binder; without an OEM binder it only logs.
     */
    public void sendScreenshot(Bitmap screenshot) {
        if (mOEMInternalBinder == null) {
            Log.w(TAG, "Invalid OEM binder");
        } else {
            try {
                mOEMInternalBinder.setScreenshotBitmap(screenshot);
                Log.d(TAG, "Send screenshot success");
            } catch (RemoteException e) {
                Log.e(TAG, e.toString());
            }
        }
    }

    /**
     * @param listener The listener to receive callbacks.
     * @throws NullPointerException if the argument is null.
     */
    public void setListener(Listener listener) {
        // Refused so the UI-thread callbacks always have a listener to call.
        if (listener == null)
            throw new NullPointerException();
        mListener = listener;
    }

    /**
     * A listener for callbacks.
     */
    public static class Listener {
        /**
         * Invoked when a server is ready.
         *
         * @param hasExternalDisplay A headset is connected as an external display.
         */
        public void onServerReady(boolean hasExternalDisplay) {
        }

        /**
         * Invoked when the server asks to finish the activity or the service disconnects.
         */
        public void onFinishActivity() {
        }

        /**
         * Invoked when a screenshot is requested.
         *
         * @param type type of request
         */
        public void onRequestScreenshot(int type) {
        }
    }


}
