/*
 * Checks whether the app that will handle an intent, or the app that started a transaction, is the
 * expected one. verifyResolvedActivity finds the package the intent resolves to and passes that
 * package's signing certificates to matchSignatures. matchSignatures hex-encodes each certificate
 * and compares it with the expected and alternate values. checkTransactionSource instead reads a
 * package name from the intent extras and defers to PackageVerifier, depending on the API level
 * the user center reports.
 */
package com.cyvarel.loginpaysdk.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;

public class SecurityHelper {
	protected static final String Tag = "SecurityHelper";
    protected static String expectedSignature = "8ddb342f2da5408402d7568af21e29f9"; //中心签名
    protected static String altSignature = "a4cd8e7704c52a590dc4c6a0979d2841";   //备用中心签名
    public static boolean verifyResolvedActivity(Context ctx, Intent intent) {
        PackageManager pkgMgr = ctx.getPackageManager();
        if (null == pkgMgr) {
            DebugLog.verbose(Tag, "pkgMgr is null");
            return false;
        }
        
        // With flags 0 this returns the activity the system would pick for the intent; null means
        // nothing handles it, and the check fails.
        ResolveInfo info = pkgMgr.resolveActivity(intent,
                0);
        if (null == info) {
            DebugLog.verbose(Tag, "resolveInfo is null");
            return false;
        }

        String packageName =  info.activityInfo.packageName;
        try {
            PackageInfo packageInfo = pkgMgr.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            if (matchSignatures(packageInfo.signatures, expectedSignature)) {
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
    // Only user centers above API 10352 require a verified calling package.
    public static boolean checkTransactionSource(Context context, UserCenterManager.UserCenterInfo info, Intent intent) {
        // A null info also passes, through the last branch; only a non-null info above that API
        // level reaches the extras check.
        if (info != null && info.getSupportApi() <= 10352) {
            return true;
        } else if (info != null) {
            String packageName = null;
            if (intent != null) {
                packageName = intent.getStringExtra("pico_appPackage");
            }
            // The pico_transaction extra only has to be present; its value is not inspected.
            if (packageName != null
                    && intent.getStringExtra("pico_transaction") != null
                    && PackageVerifier.isVerified(context, packageName)) {
                return true;
            } else {
                return false;
            }
        } else {
            return true;
        }
    }
    
    public static boolean matchSignatures(Signature[] signatures, String expectedSignature) {
        if (null == signatures || null == expectedSignature) {
            return false;
        }

        for (Signature signature : signatures) {
        	// The whole hex string of each certificate is compared, and one match among several
        	// certificates is enough.
        	String signatureString = HexEncoder.encode(signature.toByteArray());
        	DebugLog.verbose(Tag, signatureString);
            // The alternate value is accepted whatever expectedSignature was passed in.
            if (expectedSignature.equals(signatureString) || altSignature.equals(signatureString)) {
            	DebugLog.verbose(Tag, "check pass");
                return true;
            }
        }

        return false;
    }
}
