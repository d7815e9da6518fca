/*
 * Names interaction modes by the codes 1 to 3. It maps a code back to its constant and passes a
 * constant through a Parcel.
 */
package vive.wave.vr.oem.lib;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

public enum VRInteractionMode implements Parcelable {
    VRInteractionMode_SystemDefault(1),
    VRInteractionMode_Gaze(2),
    VRInteractionMode_Controller(3)
    ;

    private final int mode;
    VRInteractionMode(int mode) {
        this.mode = mode;
    }

    public int getValue() {
        return this.mode;
    }

    /**
     * Filled once from every constant. For code 0 or 4, contains returns false and intToEnum
     * returns null.
     */
    private static Map<Integer, VRInteractionMode> map = new HashMap<>();
    static {
        for (VRInteractionMode mode : VRInteractionMode.values()) {
            map.put(mode.mode, mode);
        }
    }

    public static boolean contains(int mode) {
        return map.containsKey(mode);
    }

    public static VRInteractionMode intToEnum(int mode)
    {
        return map.get(mode);
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        // Writes the ordinal, which is one less than the code: VRInteractionMode_Controller goes
        // out as 2, not 3. createFromParcel reads 2 back as an index into values().
        out.writeInt(this.ordinal());
    }

    public static final Creator<VRInteractionMode> CREATOR = new Creator<VRInteractionMode>()
    {
        public VRInteractionMode createFromParcel(Parcel in)
        {
            return VRInteractionMode.values()[in.readInt()];
        }

        public VRInteractionMode[] newArray(int size)
        {
            return new VRInteractionMode[size];
        }
    };
}
