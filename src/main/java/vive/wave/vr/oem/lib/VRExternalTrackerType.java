/*
 * Names external tracker roles by the codes 0 to 3. It maps a code back to its constant and passes
 * a constant through a Parcel.
 */
package vive.wave.vr.oem.lib;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

public enum VRExternalTrackerType implements Parcelable {
    VRExternalTrackerType_Invalid(0),
    VRExternalTrackerType_Observer(1),

    VRExternalTrackerType_HMD(2),

    VRExternalTrackerType_Controller(3);

    private final int id;

    VRExternalTrackerType(int id) {
        this.id = id;
    }

    public int getValue() {
        return this.id;
    }

    /**
     * Filled once from every constant by the static block. For a code outside 0 to 3, contains
     * returns false and intToEnum returns null.
     */
    private static Map<Integer, VRExternalTrackerType> map = new HashMap<>();
    static {
        for (VRExternalTrackerType trackerType : VRExternalTrackerType.values()) {
            map.put(trackerType.id, trackerType);
        }
    }

    public static boolean contains(int id) {
        return map.containsKey(id);
    }

    public static VRExternalTrackerType intToEnum(int id)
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
        // Writes the ordinal, which matches the code only because the constants are declared in
        // code order. createFromParcel reads it back as an index into values().
        out.writeInt(this.ordinal());
    }

    public static final Creator<VRExternalTrackerType> CREATOR = new Creator<VRExternalTrackerType>()
    {
        public VRExternalTrackerType createFromParcel(Parcel in)
        {
            return VRExternalTrackerType.values()[in.readInt()];
        }

        public VRExternalTrackerType[] newArray(int size)
        {
            return new VRExternalTrackerType[size];
        }
    };
}
