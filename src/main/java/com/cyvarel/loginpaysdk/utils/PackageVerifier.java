package com.cyvarel.loginpaysdk.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Trusts a package only when it is signed with the user centre's certificate.
 */
public class PackageVerifier {

    public static boolean isVerified(Context context, String packageName) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            return SecurityHelper.matchSignatures(info.signatures, SecurityHelper.expectedSignature);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
