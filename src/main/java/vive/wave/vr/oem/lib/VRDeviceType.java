/*
 * Names VR device kinds by integer codes that are not contiguous. It maps a code back to its
 * constant and passes a constant through a Parcel.
 */
package vive.wave.vr.oem.lib;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

public enum VRDeviceType implements Parcelable {
    VRDeviceType_Invalid(0),
    VRDeviceType_HMD(1),

     // controller
    VRDeviceType_Controller(2),

    VRDeviceType_ExternalTracker(4),

    VRDeviceType_Other(1024);

    private final int id;
    VRDeviceType(int id) {
        this.id = id;
    }

    public int getValue() {
        return this.id;
    }

    /**
     * Filled once from every constant. For a code with no constant, such as 3, contains returns
     * false and intToEnum returns null.
     */
    private static Map<Integer, VRDeviceType> map = new HashMap<>();
    static {
        for (VRDeviceType deviceType : VRDeviceType.values()) {
            map.put(deviceType.id, deviceType);
        }
    }

    public static boolean contains(int id) {
        return map.containsKey(id);
    }

    public static VRDeviceType intToEnum(int id)
    {
        return map.get(id);
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        // Writes the ordinal, not the code, so VRDeviceType_Other goes out as 4 rather than 1024.
        // createFromParcel maps 4 back to it through values().
        out.writeInt(this.ordinal());
    }

    public static final Creator<VRDeviceType> CREATOR = new Creator<VRDeviceType>()
    {
        public VRDeviceType createFromParcel(Parcel in)
        {
            return VRDeviceType.values()[in.readInt()];
        }

        public VRDeviceType[] newArray(int size)
        {
            return new VRDeviceType[size];
        }
    };
}
