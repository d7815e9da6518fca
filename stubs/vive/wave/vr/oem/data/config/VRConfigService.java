/*
 * Stand-in for the OEM app's config service (vive.wave.vr.oem/.data.config.VRConfigService), which
 * is another app: config values by key from the JSON it is given, and the virtual wall's images and
 * figures. Each key asked for is kept in order.
 */
package vive.wave.vr.oem.data.config;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

import vive.wave.vr.oem.lib.IVRConfigService;

public class VRConfigService extends IVRConfigService.Stub {
    public final List<String> asked = Collections.synchronizedList(new ArrayList<String>());
    private final JSONObject mConfig;
    private final Bitmap mTile = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
    private final Bitmap mCamera = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);

    public VRConfigService(JSONObject config) {
        mConfig = config;
    }

    @Override
    public String getConfigValue(String key) {
        asked.add(key);
        return mConfig.has(key) ? mConfig.optString(key) : null;
    }

    @Override
    public Bitmap getVirtualWallTileImage() {
        return mTile;
    }

    @Override
    public Bitmap getVirtualWallCameraImage() {
        return mCamera;
    }

    @Override
    public float getVirtualWallScaledTile() {
        return (float) mConfig.optDouble("scaledTile", 1.0);
    }

    @Override
    public float getVirtualWallScaledCamera() {
        return (float) mConfig.optDouble("scaledCamera", 1.0);
    }

    @Override
    public float getVirtualWallExtendHeight() {
        return (float) mConfig.optDouble("extendHeight", 0.0);
    }
}
