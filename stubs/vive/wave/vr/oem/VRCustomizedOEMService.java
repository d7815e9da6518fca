/*
 * Stand-in for the OEM app's customized service (another app), which the VR server hands to the
 * client: it keeps the client that registers, through which the OEM asks for screenshots, and the
 * screenshot bitmap that the client sends back.
 */
package vive.wave.vr.oem;

import android.graphics.Bitmap;

import vive.wave.vr.oem.lib.IVRCustomizedOEMClient_api1;
import vive.wave.vr.oem.lib.IVRCustomizedOEMService_api1;

public class VRCustomizedOEMService extends IVRCustomizedOEMService_api1.Stub {
    public IVRCustomizedOEMClient_api1 client;
    public Bitmap screenshot;

    @Override
    public void registerClient(IVRCustomizedOEMClient_api1 client) {
        this.client = client;
    }

    @Override
    public void unregisterClient() {
        client = null;
    }

    @Override
    public void setScreenshotBitmap(Bitmap bitmap) {
        screenshot = bitmap;
    }
}
