/*
 * Names controller inputs by codes that are not contiguous, starting at -1. It maps a code back to
 * its constant and passes a constant through a Parcel.
 */
package vive.wave.vr.oem.lib;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

public enum VRInputId implements Parcelable {
    VRInputId_Invalid(-1),
    VRInputId_System(0),

    VRInputId_Menu(1),
    VRInputId_Grip(2),

    VRInputId_Volume_Up(7),
    VRInputId_Volume_Down(8),

    VRInputId_Touchpad(16),
    VRInputId_Trigger(17);

    private final int id;
    VRInputId(int id) {
        this.id = id;
    }

    public int getValue() {
        return this.id;
    }

    /**
     * Filled once from every constant. For a code between listed ones, such as 3, contains returns
     * false and intToEnum returns null.
     */
    private static Map<Integer, VRInputId> map = new HashMap<>();
    static {
        for (VRInputId inputId : VRInputId.values()) {
            map.put(inputId.id, inputId);
        }
    }

    public static boolean contains(int id) {
        return map.containsKey(id);
    }

    public static VRInputId intToEnum(int id)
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
        // Writes the ordinal, not the code, so VRInputId_Trigger goes out as 7 rather than 17.
        // createFromParcel maps 7 back through values().
        out.writeInt(this.ordinal());
    }

    public static final Creator<VRInputId> CREATOR = new Creator<VRInputId>()
    {
        public VRInputId createFromParcel(Parcel in)
        {
            return VRInputId.values()[in.readInt()];
        }

        public VRInputId[] newArray(int size)
        {
            return new VRInputId[size];
        }
    };
}
