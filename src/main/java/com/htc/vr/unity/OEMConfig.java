/*
 * Reads a controller configuration JSON string from a bound config service once. connectOEM binds
 * using the static context set by setContext; when the connection arrives, the value stored under
 * "controller_property" is read and the service is unbound at once. getJsonRawData returns the
 * cached string while OEMExist is true and "" otherwise.
 */
package com.htc.vr.unity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import vive.wave.vr.oem.lib.IVRConfigService;

public class OEMConfig {
	private static final String TAG = "OEMConfig";
	private static OEMConfig mInstance = null;
	private static Context mContext = null;
	private boolean OEMExist = false;
	private String controllerJson = "";

	public OEMConfig() {
		Log.i(TAG, "constructor");
	}

	public static OEMConfig getInstance() {
		if (mInstance != null) {
			return mInstance;
		} else {
			mInstance = new OEMConfig();
			return mInstance;
		}
	}

	public ServiceConnection serviceConn = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder binder) {
			Log.d(TAG, "onServiceConnected");
			// A RemoteException is logged and leaves controllerJson at its previous value,
			// initially "".
			readControllerConfig(IVRConfigService.Stub.asInterface(binder));
			OEMExist = true;
			// Unbinding right after the read makes each connection single-use; calling connectOEM
			// again binds anew.
			mContext.unbindService(serviceConn);
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			Log.d(TAG, "onServiceDisconnected");
		}
	};

	private void readControllerConfig(IVRConfigService service) {
		try {
			controllerJson = service.getConfigValue("controller_property");
		} catch (RemoteException e) {
			Log.e(TAG, e.toString());
		}
	}

	public void connectOEM() {
		final Intent intent = new Intent().setClassName("vive.wave.vr.oem",
				"vive.wave.vr.oem.data.config.VRConfigService");
		// True here only means the bind request succeeded; until onServiceConnected runs,
		// getJsonRawData still returns "".
		OEMExist = mContext.bindService(intent, serviceConn, Context.BIND_AUTO_CREATE);
	}

	public String getJsonRawData() {
		return OEMExist ? controllerJson : "";
	}

	public void setContext(Context context) {
		mContext = context;
	}
}
