/*
 * Wraps the platform VR and performance calls for one Activity: VR mode with a listener service,
 * sustained performance mode, VR thread registration and exclusive cores. The constructor runs a
 * native init and reads two config entries from the decorator. One is a JSON entry with two dialog
 * flags, the other a text split on "&&" into dialog title, message and alternate message. When
 * setVrModeEnable's platform call throws NameNotFoundException and the server package is
 * installed, it may show a non-cancellable dialog. There OK can open the VR listener settings and
 * Cancel finishes the activity.
 */
package com.htc.vr.sdk;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.PowerManager;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Window;
import android.widget.TextView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class VRVrModeService{

	private final String TAG = "VRVrModeService";

	private Context mContext = null;
	private Activity mActivity = null;

	private boolean mShowEnableNofity = false;
	private boolean mNavigateToVRhelper = false;
	private boolean mAndroidVRModeEnabled = false;

	private String enableWaveVRServiceTextHintTitle = "";
	private String enableWaveVRServiceTextHintContent = "";
	private String navigate_to_vrhelper_context = "";

	private native boolean nativeInitVRPerformanceManager();

	public VRVrModeService(Context context, VRActivityDecorator decorator){
		this.mContext = context;
		// The context is cast to Activity, so a non-Activity context throws ClassCastException
		// here.
		this.mActivity = (Activity) mContext;

		// The native init result is not checked.
		nativeInitVRPerformanceManager();

		if(decorator != null)
		{
			Log.i(TAG, "setVrModeServiceAttribute");
			setVrModeServiceAttribute(decorator);
		}
		else
		{
			Log.e(TAG, "decorator in NULL");
		}

	}

	/**
	 * Any failure is logged and leaves the flags false and the texts empty, or as far as
	 * assignment got.
	 */
	private void setVrModeServiceAttribute(VRActivityDecorator decorator){
		try
		{
			// JSON with the keys show_enable_notify and navigate_to_VR_helper
			String wavevr_service_config = decorator.getConfigData("wavevr_service");
			Log.d(TAG, "wavevr_service_config = " + wavevr_service_config);

			if( wavevr_service_config != null && !wavevr_service_config.isEmpty())
			{
				try
				{
					JSONObject wavevr_service_json = new JSONObject(wavevr_service_config);
					// getBoolean throws on a missing key; if show_enable_notify is missing,
					// navigate_to_VR_helper is not read and both flags stay false.
					mShowEnableNofity = wavevr_service_json.getBoolean("show_enable_notify");
					Log.d(TAG, "wavevr_service_config : show_enable_notify = " + mShowEnableNofity);

					mNavigateToVRhelper = wavevr_service_json.getBoolean("navigate_to_VR_helper");
					Log.d(TAG, "wavevr_service_config : navigate_to_VR_helper = " + mNavigateToVRhelper);

				}
				catch ( JSONException e)
				{
					Log.e(TAG, "Parsing wavevr_service_config error : " + e);
				}
				catch ( Exception e)
				{
					Log.e(TAG, "Parsing wavevr_service_config error :" + e);
				}

			}
			else
			{
				Log.e(TAG, "wavevr_service_config is empty.");
			}

			// Setting config data of enableWaveVRService text
			String ewvrsveStr = decorator.getConfigData("enableWaveVRServiceTextHint");
			// Example: "Title&&Body&&Hint" yields three parts in order; with fewer parts the index
			// error is caught by the outer catch, keeping assignments already made.
			if (!ewvrsveStr.isEmpty()) {
				enableWaveVRServiceTextHintTitle = ewvrsveStr.split("&&")[0];
				enableWaveVRServiceTextHintContent = ewvrsveStr.split("&&")[1];
				navigate_to_vrhelper_context = ewvrsveStr.split("&&")[2];
			}else{
				Log.e(TAG, "Can't find enableWaveVRServiceTextHint");
			}

		}
		catch(Exception e)
		{
			Log.e(TAG, "SetVrModeServiceAttribute fail : " + e);
		}
	}

	public int[] getExclusiveCores()
	{
		// Only logs the platform's exclusive core ids; the array is returned as is.
		int[] excl_cores = android.os.Process.getExclusiveCores();

		if (excl_cores.length > 0)
		{
			Log.v(TAG, "HasExclusiveCores:" + excl_cores.length);
		}

		for(int i = 0; i < excl_cores.length; i++)
		{
			Log.v(TAG, "excl_cores : " + excl_cores[i]);
		}

		return excl_cores;
	}

	public boolean isVrModeEnabled()
	{
		return mAndroidVRModeEnabled;
	}

	/**
	 * Returns true only on API 24 or higher when the device supports the mode and the activity has
	 * a window.
	 */
	public boolean setSustainedPerformanceMode(boolean enable){

		int sdk_version = Build.VERSION.SDK_INT;

		if (sdk_version >= 24)
		{
			boolean supported = false;
			PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
			supported = pm.isSustainedPerformanceModeSupported();

			if(!supported)
			{
				Log.d( TAG, "Sustained performance mode is not supported on this device.");
			}
			else
			{
				Window window = mActivity.getWindow();
				if (window == null) {
					Log.e(TAG, "Activity does not have a window");
				}
				else
				{
					window.setSustainedPerformanceMode(enable);
					Log.d(TAG, "SetSustainedPerformanceMode success:" + enable);
					return true;
				}
			}
		}
		else
		{
			Log.d(TAG, "setSustainedPerformanceMode are not support Android SDK API level < 24 : " + sdk_version);
		}

		return false;
	}

	/**
	 * Returns true only when the platform call does not throw; mAndroidVRModeEnabled then records
	 * the requested state.
	 */
	public boolean setVrModeEnable(boolean enable){
		int sdk_version = Build.VERSION.SDK_INT;

		if (sdk_version >= 24)
		{
			boolean supported = false;

			PackageManager pm = mContext.getPackageManager();
			supported = pm.hasSystemFeature(PackageManager.FEATURE_VR_MODE);

			if(!supported)
			{
				Log.w(TAG, "Failed to set VR mode: This platform don't support android vr");
				return false;
			}
			else
			{
				// The relative class name is expanded against the server package to name the
				// listener service.
				ComponentName wavevrsrv = ComponentName.createRelative("com.htc.vr.core.server", ".VRListenerService");
				try
				{
					mActivity.setVrModeEnabled(enable, wavevrsrv);

					if(enable)
					{
						mAndroidVRModeEnabled = true;
					}
					else
					{
						mAndroidVRModeEnabled = false;
					}
					Log.d(TAG, "SetVrModeEnabled success :" + enable);
					return true;
				}
				catch (PackageManager.NameNotFoundException e)
				{
					// Reached when the platform rejects the listener component; scanning installed
					// apps tells a missing server package from one that is present.
					List<ApplicationInfo> packages;
					PackageManager pm1 = mContext.getPackageManager();
					packages = pm1.getInstalledApplications(0);
					boolean hasWVR = false;

					for (ApplicationInfo packageInfo : packages) {
						if(packageInfo.packageName.equals("com.htc.vr.core.server"))
						{
							hasWVR = true;
							break;
						}
					}

					if (hasWVR) {
						if( mShowEnableNofity ) {

							// Dialog texts come from the "&&" config. The dialog cannot be
							// dismissed by back or outside touches, so the user must choose OK or
							// Cancel.
							final AlertDialog alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(mContext, android.R.style.Theme_DeviceDefault_Light_Dialog))
									.setTitle(enableWaveVRServiceTextHintTitle)
									.setMessage(enableWaveVRServiceTextHintContent)
									.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											if(mNavigateToVRhelper)
											{
												Log.d(TAG, "Navigate to VR helper services");
												mActivity.startActivity(new Intent("android.settings.VR_LISTENER_SETTINGS") );
											}
										}
									})
									.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											Log.d(TAG, "Canceled, force close activity from VRVrModeService.");
											mActivity.finish();
										}
									})
									.create();
							alertDialog.setCanceledOnTouchOutside(false);
							alertDialog.setCancelable(false);
							// When navigation is off, the message is replaced by the third config
							// part.
							if (!mNavigateToVRhelper)
								alertDialog.setMessage(navigate_to_vrhelper_context);
							alertDialog.show();
							((TextView) alertDialog.findViewById(android.R.id.message)).setTextSize(16.0f);
						}

						Log.d(TAG, "VrModeEnable failed. To have a better VR experience, suggest to enable WaveVR service in VR helper services");
						// false even after the dialog is shown; mAndroidVRModeEnabled is left
						// unchanged.
						return false;
					}
					else
					{
						// With the package absent, control falls through to the final return
						// false.
						Log.e(TAG, "Can't find any VRListenerService");
					}
				}
				catch (UnsupportedOperationException e)
				{
					// This case also falls through to return false.
					Log.e(TAG, "Failed to set VR mode: " + e);
				}
				catch(Exception e)
				{
					Log.e(TAG, "Failed to set VR mode:" + e.getMessage());
					return false;
				}
			}
		}
		else
		{
			Log.e(TAG, "Failed to set VR mode: setVrModeEnabled are not support Android SDK API level < 24 : " + sdk_version);
		}

		return false;
	}

	/**
	 * Returns true also below API 25, where nothing is done; false comes only when the platform
	 * call throws.
	 */
	public boolean setVrThread(int thread_id)
	{
		int sdk_version = Build.VERSION.SDK_INT;

		if (sdk_version >= 25)
		{
			ActivityManager am = (ActivityManager) mContext.getSystemService(mContext.ACTIVITY_SERVICE);
			try {
				am.setVrThread(thread_id);
				Log.d(TAG, "Set Android VR thread : " + thread_id);

			} catch  (Exception e) {
				Log.d(TAG, "Set Android VR thread failed");
				Log.e(TAG, "Error: " + e.getMessage());
				return false;
			}
		}

		else
		{
			Log.e(TAG, "SetVrThread is not support under SDK version 25");
		}

		return true;
	}

}
