/*
 * Stand-in for the VR runtime's dashboard, which is another app: the overlay manager hands it to
 * overlay apps for their dashboard tabs. It keeps a copy of the bitmap that each tab adds, by the
 * tab's number, gives serial numbers, reports no queue and no low memory, and gives the place and
 * size of the image view that shows the last tab (width, height, left, bottom).
 */
package standin;

import android.graphics.Bitmap;

import com.htc.vr.sdk.overlay.IVRDashboardService;
import com.htc.vr.sdk.overlay.VROverlayError;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DashboardService extends IVRDashboardService.Stub {
    public final Map<Integer, Bitmap> tabs = new ConcurrentHashMap<Integer, Bitmap>();
    private int mNextSerialNumber = 1;
    private int[] mImageView = {-1, -1, -1, -1};

    @Override
    public synchronized int[] getDashboardImageViewInfo() {
        return mImageView.clone();
    }

    /** The dashboard draws nothing of its own before its tabs arrive. */
    @Override
    public void onClientReady() {
    }

    @Override
    public synchronized int getNextSerialNumber(int appid) {
        return mNextSerialNumber++;
    }

    @Override
    public synchronized VROverlayError addDashboardOverlayMap(int appSerialNo, Bitmap bmObj) {
        if (bmObj == null) {
            return VROverlayError.InvalidParameter;
        }
        // The sender recycles its bitmap once the call returns.
        tabs.put(appSerialNo, bmObj.copy(bmObj.getConfig(), false));
        mImageView = new int[] {bmObj.getWidth(), bmObj.getHeight(), 0, bmObj.getHeight()};
        return VROverlayError.None;
    }

    @Override
    public int getTaskCountInQueueIVRDashboard() {
        return 0;
    }

    @Override
    public boolean isLowMemory() {
        return false;
    }

    @Override
    public VROverlayError asyncAddDashboardOverlayMap(int appSerialNo, Bitmap bmObj, int overlayID) {
        return addDashboardOverlayMap(appSerialNo, bmObj);
    }
}
