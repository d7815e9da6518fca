/*
 * Stand-in for the VR notification service (another app, action
 * com.htc.vr.singleton.notification.service): gives API 1 to each client and keeps the packages
 * allowed to notify and the notices posted.
 */
package vive.wave.vr.oem.notification.server;

import android.os.IBinder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class VRNotificationService extends IVRNServiceAgent.Stub {
    public final List<String> allowed = Collections.synchronizedList(new ArrayList<String>());
    public final List<NotificationItem> posted = Collections.synchronizedList(new ArrayList<NotificationItem>());

    @Override
    public IBinder getApi(String name, int apiVersion) {
        return apiVersion == 1 ? mApi1 : null;
    }

    private final IVRNServiceApi1.Stub mApi1 = new IVRNServiceApi1.Stub() {
        @Override
        public void setWhiteName(String packageName, boolean isAllowed) {
            if (isAllowed) {
                allowed.add(packageName);
            } else {
                allowed.remove(packageName);
            }
        }

        @Override
        public void postNotification(NotificationItem item) {
            posted.add(item);
        }
    };
}
