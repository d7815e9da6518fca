/*
 * Stand-in for a device plug-in app's service (<package>/com.htc.vr.sdk.pluginkit.WVRPluginkitService):
 * each connection it makes is one end of a new pipe, the other end staying with the plug-in.
 */
package com.htc.vr.sdk.pluginkit;

import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class WVRPluginkitService extends IVRDeviceConnector.Stub {
    public final List<ParcelFileDescriptor> pluginEnds = new ArrayList<ParcelFileDescriptor>();

    @Override
    public synchronized ParcelFileDescriptor makeSocketConnection() throws RemoteException {
        try {
            ParcelFileDescriptor[] pipe = ParcelFileDescriptor.createPipe();
            pluginEnds.add(pipe[1]);
            return pipe[0];
        } catch (IOException e) {
            throw new RemoteException(e.getMessage());
        }
    }
}
