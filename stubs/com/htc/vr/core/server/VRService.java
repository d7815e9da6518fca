/*
 * Stand-in for the VR runtime's server (com.htc.vr.core.server/.VRService), which is another app:
 * it offers its API range, keeps the client that registers, answers startServer with the client's
 * serverReady once the runtime is up (100 ms later, on the main looper, telling whether the headset
 * is linked as an external display and whether to dim the screen) and a stop with the client's
 * finishActivity, serves config data from the JSON it is given,
 * gives one end of a pipe as the native connection and a small zip of its own as a controller
 * model. Each call it receives is kept in order, as "name argument".
 */
package com.htc.vr.core.server;

import android.content.res.AssetFileDescriptor;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

import com.htc.vr.core.IVRClient_api1;
import com.htc.vr.core.IVRService;
import com.htc.vr.core.IVRServiceExtension_api1;
import com.htc.vr.core.IVRService_api1;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;

public class VRService extends IVRService.Stub {
    public final List<String> received = Collections.synchronizedList(new ArrayList<String>());
    private final int mMinApi;
    private final int mMaxApi;
    private final JSONObject mConfig;
    private final boolean mHasExternalDisplay;
    private final boolean mDimScreen;
    private IVRClient_api1 mClient;

    public VRService(int minApi, int maxApi, JSONObject config, boolean hasExternalDisplay, boolean dimScreen) {
        mMinApi = minApi;
        mMaxApi = maxApi;
        mConfig = config;
        mHasExternalDisplay = hasExternalDisplay;
        mDimScreen = dimScreen;
    }

    public IVRClient_api1 getClient() {
        return mClient;
    }

    @Override
    public int getMinApiVersion() {
        return mMinApi;
    }

    @Override
    public int getMaxApiVersion() {
        return mMaxApi;
    }

    @Override
    public IBinder getApi(int version) {
        return version == 1 ? mApi1 : null;
    }

    private final IVRService_api1.Stub mApi1 = new IVRService_api1.Stub() {
        @Override
        public String getApiVersion() {
            return "2.1.8";
        }

        @Override
        public void registerClient(IVRClient_api1 client, Bundle bundle) {
            mClient = client;
            received.add("registerClient " + bundle.getString("buildVersion"));
        }

        @Override
        public void unregisterClient(IVRClient_api1 client) {
            received.add("unregisterClient");
            mClient = null;
        }

        @Override
        public void startServer(final IVRClient_api1 client, boolean validate) {
            received.add("startServer " + validate);
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        client.serverReady(mHasExternalDisplay, mDimScreen);
                    } catch (RemoteException e) {
                        received.add("serverReady failed");
                    }
                }
            }, 100);
        }

        @Override
        public void stopServer(IVRClient_api1 client) throws RemoteException {
            received.add("stopServer");
            client.finishActivity();
        }

        @Override
        public void resumeServer(IVRClient_api1 client) {
            received.add("resumeServer");
        }

        @Override
        public void suspendServer(IVRClient_api1 client) {
            received.add("suspendServer");
        }

        @Override
        public void notifyClientFocusd(IVRClient_api1 client, boolean focused) {
            received.add("notifyClientFocusd " + focused);
        }

        @Override
        public ParcelFileDescriptor makeConnection() throws RemoteException {
            received.add("makeConnection");
            try {
                return ParcelFileDescriptor.createPipe()[0];
            } catch (IOException e) {
                throw new RemoteException(e.getMessage());
            }
        }

        @Override
        public String getConfigData(String key) {
            received.add("getConfigData " + key);
            return mConfig.has(key) ? mConfig.optString(key) : null;
        }

        @Override
        public IVRServiceExtension_api1 getExtension_2() {
            return mExtension;
        }
    };

    private final IVRServiceExtension_api1.Stub mExtension = new IVRServiceExtension_api1.Stub() {
        /** A zip with a Readme.txt and the model of the device type. */
        @Override
        public AssetFileDescriptor getControllerModelFileDescriptor(int type) throws RemoteException {
            received.add("getControllerModelFileDescriptor " + type);
            try {
                File zip = File.createTempFile("controller" + type, ".zip");
                ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
                out.putNextEntry(new ZipEntry("Readme.txt"));
                out.write(("controller model of device type " + type).getBytes("UTF-8"));
                out.putNextEntry(new ZipEntry("controller" + type + ".obj"));
                out.write("v 0 0 0\nv 1 0 0\nv 0 1 0\nf 1 2 3\n".getBytes("UTF-8"));
                out.close();
                return new AssetFileDescriptor(ParcelFileDescriptor.open(zip, ParcelFileDescriptor.MODE_READ_ONLY), 0, zip.length());
            } catch (IOException e) {
                throw new RemoteException(e.getMessage());
            }
        }
    };
}
