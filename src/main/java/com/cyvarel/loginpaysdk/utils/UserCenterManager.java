/*
 * Finds the installed user-center app the SDK should talk to and refreshes the login and pay
 * server URLs. getUserCenterInfo first copies URLs from the server-setting provider into NetConfig
 * and PicoPayApi, but only when the package owning that provider passes PackageVerifier. It then
 * takes one candidate from the sdkprovider content provider and one from services answering the
 * sdkidentity action, each tied to a verified package, and returns the one with the higher
 * supportApi. A single instance, bound to the application context, serves all callers.
 */
package com.cyvarel.loginpaysdk.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import com.cyvarel.loginpaysdk.net.NetConfig;
import com.cyvarel.loginpaysdk.pay.PicoPayApi;

public class UserCenterManager {
	private static final String tag = UserCenterManager.class.getName();
	private Context appContext;
	/**
	 * Both modules share one name and differ by key, so login resolves paymentsdk-login and pay
	 * resolves paymentsdk-pay before falling back to login or pay alone.
	 */
	private String loginModule = "paymentsdk";
	private String payModule = "paymentsdk";
	private String loginKey = "login";
	private String payKey = "pay";
	private static UserCenterManager instance;
	
	/**
	 * The context passed on the first call creates the instance; contexts passed later are
	 * ignored.
	 */
	public static synchronized UserCenterManager getInstance(Context context) {
		if (instance == null) {
			instance = new UserCenterManager(context);
		}
		return instance;
	}
	
	/**
	 * Keeping the application context rather than the caller's means the long-lived instance does
	 * not hold on to an activity or service.
	 */
	private UserCenterManager(Context appContext) {
		this.appContext = appContext.getApplicationContext();
	}
	
	// Prefers the source with the higher supportApi; the provider wins a tie.
	private UserCenterInfo pickBestInfo(Context context) {
		UserCenterInfo providerInfo = queryProviderInfo(context);
		UserCenterInfo serviceInfo = queryServiceInfo(context);
		boolean hasProvider = providerInfo != null;
		boolean hasService = serviceInfo != null;
		UserCenterInfo returnInfo = null;
		if (hasProvider && hasService) {
			// Example: provider 10400 and service 10352 returns the provider; when neither source
			// yields a verified package the result is null.
			if (providerInfo.getSupportApi() >= serviceInfo.getSupportApi()) {
				returnInfo = providerInfo;
			} else {
				returnInfo = serviceInfo;
			}
		} else if (!hasProvider) {
			if (hasService) {
				returnInfo = serviceInfo;
			}
		} else {
			returnInfo = providerInfo;
		}
		return returnInfo;
	}
	private boolean isServerSettingProviderVerified() {
		PackageManager pm = appContext.getPackageManager();
		if (pm == null) {
			return false;
		}
		// Resolving the authority finds which package actually serves it, so URLs are read only
		// when that owner is verified; a missing provider, an empty package name or a null package
		// manager gives false.
		ProviderInfo provider = pm.resolveContentProvider("com.picovr.initserver.serverSetting", 0);
		return provider != null && !TextUtils.isEmpty(provider.packageName)
				&& PackageVerifier.isVerified(appContext, provider.packageName);
	}
	private void syncLoginUrl() {
		if (!isServerSettingProviderVerified()) {
			return;
		}
		String urlViaSuffix = ServerUrlResolver.resolveUrl(loginModule,loginKey,appContext.getContentResolver());
		// An empty lookup leaves the current NetConfig.loginUrl untouched.
		if (!TextUtils.isEmpty(urlViaSuffix)) {
			LogUtils.d("PicoAppManager","Login --> GetUrlWithSuffix is success");
			NetConfig.loginUrl = urlViaSuffix;
		}
	}
	private UserCenterInfo queryProviderInfo(Context context) {
		Cursor cursor = null;
		try {
			DebugLog.debug(tag, "查询Provider");
			Uri uri = Uri.parse("content://com.cyvarel.sdkprovider/sdk/query");
			cursor = context.getContentResolver().query(uri, null, null, null,
					null);
			DebugLog.debug(tag, "查询provider cursor:" + cursor);
			// With no rows, packageName stays null and the method returns null; supportApi
			// defaults to 0, which isValid treats as invalid.
			int supportApi = 0;
			String packageName = null;
			if (cursor != null && cursor.getCount() > 0) {
				// The last row wins
				while (cursor.moveToNext()) {
					supportApi = cursor.getInt(cursor
							.getColumnIndex("support_api"));
					packageName = cursor.getString(cursor
							.getColumnIndex("package"));
				}
				DebugLog.debug(tag, "supportApi :" + supportApi);
				DebugLog.debug(tag, "packageName :" + packageName);
			} else {
				DebugLog.debug(tag, "cursor 为空");
			}
			// The rows must come from the package they name, as the server setting's provider does.
			ProviderInfo owner = context.getPackageManager().resolveContentProvider("com.cyvarel.sdkprovider", 0);
			if (!TextUtils.isEmpty(packageName) && owner != null && packageName.equals(owner.packageName)
					&& PackageVerifier.isVerified(context, packageName)) {
				UserCenterInfo usercenter_info = new UserCenterInfo();
				DebugLog.debug(tag, "验证包名通过");
				usercenter_info.setPackageName(packageName);
				usercenter_info.setSupportApi(supportApi);
				return usercenter_info;
			} else {
				return null;
			}

		} catch (Exception e) {
			// Any exception while querying or verifying is printed and falls through to return
			// null; the finally block still closes the cursor.
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	private void syncPayUrl() {
		if (!isServerSettingProviderVerified()) {
			return;
		}
	    String url=ServerUrlResolver.resolveUrl(payModule,payKey,appContext.getContentResolver());
		// As with login, an empty result keeps the existing pay base URL.
		if (!TextUtils.isEmpty(url)) {
			LogUtils.d("PicoPay","Pay --> GetUrlWithSuffix is success");
			PicoPayApi.setBaseUrl(url);
		}
	}

	private UserCenterInfo queryServiceInfo(Context ctx) {
		UserCenterInfo infoResult = null;
		Intent intent = new Intent("com.cyvarel.action.sdkidentity");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		PackageManager pm = ctx.getPackageManager();
		// Each matching service package is read from its own assets, and the highest supportApi
		// wins; on a tie the first one listed is kept. Packages with no readable or verified asset
		// are skipped.
		List<ResolveInfo> list = pm.queryIntentServices(intent, 0);
		if (null != list && !list.isEmpty()) {
			for (ResolveInfo info : list) {
				if (info.serviceInfo != null
						&& info.serviceInfo.applicationInfo != null
						&& !TextUtils
								.isEmpty(info.serviceInfo.applicationInfo.packageName)) {
					UserCenterInfo thisInfo = loadInfoFromAsset(info.serviceInfo.applicationInfo.packageName);
					if (null != thisInfo) {
						if (null == infoResult) {
							infoResult = thisInfo;
						} else if (infoResult.getSupportApi() < thisInfo
								.getSupportApi()) {
							infoResult = thisInfo;
						}
					}
				}
			}
		}
		return infoResult;
	}

	public synchronized UserCenterInfo getUserCenterInfo() {
		// The URL syncs run before the candidate is picked, and the method is synchronized so
		// concurrent callers do not interleave those writes.
		syncLoginUrl();
		syncPayUrl();
		return pickBestInfo(appContext);
	}
	
	/**
	 * Holds one candidate's package name and declared API level; the setters are private, so only
	 * UserCenterManager fills one in.
	 */
	public static class UserCenterInfo {
		private String packageName;
		private int supportApi;

		private void setSupportApi(int supportApi) {
			this.supportApi = supportApi;
		}

		private void setPackageName(String packageName) {
			this.packageName = packageName;
		}

		public String getPackageName() {
			return packageName;
		}

		public int getSupportApi() {
			return supportApi;
		}

		public boolean isValid() {
			// An asset without support_api gives -1 and a provider row defaults to 0, so both
			// count as invalid.
			return !TextUtils.isEmpty(packageName) && supportApi > 0;
		}

		@Override
		public String toString() {
			return "UserCenterInfo: " + "PackageName = " + packageName
					+ ", supportApi = " + supportApi;
		}
	}
	
	// Reads pico_for_sdk.json from the assets of the given package.
	public UserCenterInfo loadInfoFromAsset(String packageName) {
		UserCenterInfo userCenterinfo = null;
		if (!TextUtils.isEmpty(packageName)) {
			InputStream is = null;
			try {
				DebugLog.debug(tag, "parseUserCenterInfoByAsset packageName :" + packageName);
				// CONTEXT_IGNORE_SECURITY allows loading the other package's context so its assets
				// can be opened; the package is checked with PackageVerifier only after the file
				// has been read.
				Context pico_context = appContext.createPackageContext(
						packageName, Context.CONTEXT_IGNORE_SECURITY);
				DebugLog.debug(tag, "parseUserCenterInfoByAsset PicoContext :" + pico_context);
				byte[] buffer = new byte[4096];
				AssetManager as = pico_context.getAssets();
				DebugLog.debug(tag, "assets :" + as);
				is = as.open("pico_for_sdk.json");
				DebugLog.debug(tag, "is :" + is);
				int readbytes = 0;
				StringBuilder result = new StringBuilder();
				// The file is read in 4096-byte chunks, and each chunk is decoded with the
				// platform default charset.
				while ((readbytes = is.read(buffer, 0, 4096)) != -1) {
					result.append(new String(buffer, 0, readbytes));
				}
				// Empty content or an unverified package returns null; a missing package, an
				// unreadable file or bad JSON is logged and also returns null.
				if (!TextUtils.isEmpty(result.toString()) && PackageVerifier.isVerified(appContext, packageName)) {
					DebugLog.debug(tag, "parseUserCenterInfoByAsset sbContent :" + result.toString());
					JSONObject json = new JSONObject(result.toString());
					int supportApi = json.optInt("support_api", -1);
					DebugLog.debug(tag, "parseUserCenterInfoByAsset supportApi :" + supportApi);
					userCenterinfo = new UserCenterInfo();
					userCenterinfo.setPackageName(packageName);
					userCenterinfo.setSupportApi(supportApi);
				} else {
					userCenterinfo = null;
				}
			} catch (PackageManager.NameNotFoundException nameNotFoundE) {
				DebugLog.error(tag, nameNotFoundE.getMessage());
			} catch (IOException ioE) {
				DebugLog.error(tag, ioE.getMessage());
			} catch (JSONException jsonE) {
				DebugLog.error(tag, jsonE.getMessage());
			} catch (Exception otherE) {
				DebugLog.error(tag, otherE.getMessage());
			} finally {
				if (null != is) {
					try {
						is.close();
					} catch (IOException e) {
						DebugLog.error(tag, e.getMessage());
					}
				}
			}
		}
		return userCenterinfo;
	}

}
