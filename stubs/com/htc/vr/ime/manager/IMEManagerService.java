/*
 * Stand-in for the VR keyboard manager (another app): offers API 1, keeps the manager callbacks and
 * gives the one installed keyboard as the current one.
 */
package com.htc.vr.ime.manager;

import android.os.IBinder;

import com.htc.vr.ime.server.KeyboardService;

import java.util.ArrayList;
import java.util.List;

public class IMEManagerService extends IIMEManagerAgent.Stub {
    public final List<IIMEManagerCallbackApi1> callbacks = new ArrayList<IIMEManagerCallbackApi1>();
    private final KeyboardService mKeyboard;
    private final IMEServiceItem mItem;

    public IMEManagerService(KeyboardService keyboard) {
        mKeyboard = keyboard;
        mItem = new IMEServiceItem("Keyboard", 0, "1", "com.htc.vr.ime", "com.htc.vr.ime.server.KeyboardService", null);
    }

    @Override
    public IBinder getApi(String name, int version) {
        return version == 1 ? mApi1 : null;
    }

    @Override
    public IBinder getCurrentIMEAgent() {
        return mKeyboard;
    }

    @Override
    public int getSupportMaxApi() {
        return 1;
    }

    @Override
    public String getVersion() {
        return "1";
    }

    private final IIMEManagerAPi1.Stub mApi1 = new IIMEManagerAPi1.Stub() {
        @Override
        public void addCallback(IIMEManagerCallbackApi1 callback) {
            callbacks.add(callback);
        }

        @Override
        public void delCallback(IIMEManagerCallbackApi1 callback) {
            callbacks.remove(callback);
        }

        @Override
        public IMEServiceItem[] getAllIMEService() {
            return new IMEServiceItem[] {mItem};
        }

        @Override
        public IMEServiceItem getCurrentIMEService() {
            return mItem;
        }

        @Override
        public boolean setCurrentIMEService(IMEServiceItem item) {
            return mItem.serviceName.equals(item.serviceName);
        }
    };
}
