/*
 * Requests a license through Message and checks the reply. buildContent records the app id and key
 * in static fields. MyStatusCallback splits the reply into message and signature, and
 * verifyMessage checks the signature with the stored key before reading the license fields.
 * Because verification reads those statics, a later call with a different non-empty id or key, or
 * a shutdown, changes what a still-pending reply is checked against.
 */
package com.htc.viveport.internal;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.htc.viveport.Api;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

public class LicenseManager {
	private static final String LOG_TAG = LicenseManager.class.getSimpleName();
	private static final int MSG_GET_LICENSE = 143;
	private static final int MSG_GET_IS_INSTALL = 500001;

	private static String sAppId = "";
	private static String sAppKey = "";

	/**
	 * Empty arguments leave the statics untouched, but the JSON still carries the arguments as
	 * given. For example, isInstall sends app_key "" while sAppKey keeps the earlier secret.
	 */
	private static String buildContent(String appId, String secret) {
		if(!TextUtils.isEmpty(appId)) {
			sAppId = appId;
		}
		if(!TextUtils.isEmpty(secret)) {
			sAppKey = secret;
		}
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("app_id", appId)
					.put("app_key", secret);
		} catch (JSONException e) {
			Log.e(LOG_TAG, "Can not build content with app_id and app_key", e);
		}
		return jsonObject.toString();
	}

	public static void getLicense(Context context,
								  Api.GetLicenseCallback callback, String appId, String secret) {
		Message.create()
				.setId(MSG_GET_LICENSE)
				.setContent(buildContent(appId, secret))
				.setStatusCallback(new MyStatusCallback(callback))
				.enqueue(context);
	}

	public static void getLicense(Context context,
								  Api.LicenseChecker callback, String appId, String secret) {
		Message.create()
				.setId(MSG_GET_LICENSE)
				.setContent(buildContent(appId, secret))
				.setStatusCallback(new MyStatusCallback(callback))
				.enqueue(context);
	}

	/**
	 * Forgets the id and key that responses are verified against.
	 */
	public static void shutdown() {
		sAppId = "";
		sAppKey = "";
	}

	/**
	 * Check if the Licensing Service is installed or not.
	 *
	 * @param context
	 * @param callback
	 * @param appId
	 */
	public static void isInstall(Context context, Api.StatusCallback callback, String appId) {
		Message.create()
				.setId(MSG_GET_IS_INSTALL)
				.setContent(buildContent(appId, ""))
				.setStatusCallback(callback)
				.enqueue(context);
	}


	private static class MyStatusCallback implements Api.StatusCallback {

		/**
		 * Only one of these is set, by whichever constructor ran; verifyMessage returns at once
		 * when the checker is null.
		 */
		Api.GetLicenseCallback mCallback = null;
		Api.LicenseChecker mLicenseChecker = null;

		private MyStatusCallback(Api.GetLicenseCallback callback) {
			if(callback != null)
				mCallback = callback;
		}

		private MyStatusCallback(Api.LicenseChecker licenseChecker) {
			if (licenseChecker != null) {
				mLicenseChecker = licenseChecker;
			}
		}

		@Override
		public void onResult(int resultCode, String raw) {
			String message = "";
			String data = "";

			// A missing, empty or unparsable reply leaves both strings empty, and optString also
			// returns "" for absent keys.
			if(!TextUtils.isEmpty(raw)) {
				try
				{
					JSONObject json = new JSONObject(raw);
					message = json.optString("message", "");
					data = json.optString("signature", "");
				}
				catch (JSONException e)
				{
					Log.e(LOG_TAG, "Can not parse message or signature for result: "+raw, e);
				}
			}

			if(mCallback != null)
				this.mCallback.onGetLicense(message, data);
			verifyMessage(mLicenseChecker, message, data);
		}
	}

	/**
	 * Picks exactly one outcome. An empty message fails with 90003. A message without a signature
	 * fails with the code and text read from its JSON, or 99999 if those are absent. A failed
	 * check fails with 90001. Otherwise onSuccess receives the license fields.
	 */
	private static void verifyMessage(Api.LicenseChecker licenseChecker, String message, String data) {
		if(licenseChecker == null) {
			return;
		}
		int result = 99999;
		String errorMsg = "";
		boolean validMsg = !TextUtils.isEmpty(message);
		if(!validMsg) {
			licenseChecker.onFailure(90003, "License message is empty");
			return;
		}
		// without a signature the message carries the result code and its message
		boolean validData = !TextUtils.isEmpty(data);
		if(!validData) {
			try
			{
				JSONObject json = new JSONObject(message);
				result = json.optInt("code", 99999);
				errorMsg = json.optString("message", "");
			}
			catch (JSONException e)
			{
				Log.e(LOG_TAG, "Can not parse code or message", e);
			}
			licenseChecker.onFailure(result, errorMsg);
			return;
		}

		// message verification
		boolean verifyRet = doVerifyMessage(sAppId, sAppKey, message, data);
		if(!verifyRet) {
			licenseChecker.onFailure(90001, "License verification failed");
			return;
		}
		// parse issue time, expired time etc.
		long issueTime = -1;
		long expiredTime = -1;
		int latestVer = -1;
		boolean updateRequired = false;

		// Only the text after the first newline is decoded: "x\nQUJD" keeps "QUJD". With no
		// newline, indexOf gives -1 and the whole message is decoded.
		String messageBodyBase64 = message.substring(message.indexOf("\n") + 1);
		byte[] messageBodyByte = Base64.decode(messageBodyBase64, Base64.DEFAULT);
		String messageBody = new String(messageBodyByte);
		try
		{
			JSONObject json = new JSONObject(messageBody);
			// Absent fields default to -1 or false, and a body that is not JSON still reaches
			// onSuccess with those defaults.
			issueTime = json.optLong("issueTime", -1);
			expiredTime = json.optLong("expirationTime", -1);
			latestVer = json.optInt("latestVersion", -1);
			updateRequired = json.optBoolean("updateRequired", false);
		}
		catch (JSONException e)
		{
			Log.e(LOG_TAG, "Can not parse data in license", e);
		}
		licenseChecker.onSuccess(issueTime, expiredTime, latestVer, updateRequired);
	}

	/**
	 * Any failure, such as bad Base64, a key that is not an X.509 RSA public key, or a signature
	 * mismatch, ends as false and is only logged.
	 */
	private static boolean doVerifyMessage(String appId, String secret, String message, String data) {
		boolean result = false;
		try {
			byte[] publicKeyByte = Base64.decode(secret, Base64.DEFAULT);
			KeyFactory kf = KeyFactory.getInstance("RSA");
			X509EncodedKeySpec keySpecPublic = new X509EncodedKeySpec(publicKeyByte);
			PublicKey rsaPublicKey = kf.generatePublic(keySpecPublic);
			// The signed bytes are the app id, a newline, then the message: id "A" and message "m"
			// give "A\nm".
			String dataToVerify = appId + "\n" + message;
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(rsaPublicKey);
			sig.update(dataToVerify.getBytes());
			byte[] signature = Base64.decode(data, Base64.DEFAULT);
			result = sig.verify(signature);
		} catch(Exception e) {
			Log.e(LOG_TAG, "Can not verify message", e);
		}
		return result;
	}
}
