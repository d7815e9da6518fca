package com.htc.vr.ime.server;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.List;

/**
 * Where the keyboard manager service is found.
 */
public class IMEServiceSetting {
    public static final String ACTION_IME_MANAGER = "com.htc.vr.ime.manager.IIMEManagerAgent";

    /**
     * The explicit intent of the installed keyboard manager, or null when none is installed.
     */
    public static Intent getManagerServiceIntent(Context context) {
        Intent intent = new Intent(ACTION_IME_MANAGER);
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(intent, 0);
        if (services == null || services.isEmpty()) {
            return null;
        }
        ResolveInfo info = services.get(0);
        return intent.setComponent(new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name));
    }
}
