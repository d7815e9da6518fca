/*
 * Names recenter targets by the fixed codes 0 to 2. It maps a code back to its constant and lets a
 * constant be written to and read from a Parcel.
 */
package vive.wave.vr.oem.lib;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

public enum RecenterType implements Parcelable {
    RecenterType_All(0),
    RecenterType_HMD(1),
    RecenterType_Controller(2);

    private final int type;
    RecenterType(int type) {
        this.type = type;
    }

    public int getValue() {
        return this.type;
    }

    /**
     * Filled once from every constant by the static block. For a code with no constant, such as 3,
     * contains returns false and intToEnum returns null.
     */
    private static Map<Integer, RecenterType> map = new HashMap<>();
    static {
        for (RecenterType recenterType : RecenterType.values()) {
            map.put(recenterType.type, recenterType);
        }
    }

    public static boolean contains(int type) {
        return map.containsKey(type);
    }

    public static RecenterType intToEnum(int type)
    {
        return map.get(type);
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        // Writes the ordinal, not getValue, and createFromParcel indexes values() with it.
        // Reordering the constants therefore changes what an existing Parcel decodes to.
        out.writeInt(this.ordinal());
    }

    public static final Creator<RecenterType> CREATOR = new Creator<RecenterType>()
    {
        public RecenterType createFromParcel(Parcel in)
        {
            return RecenterType.values()[in.readInt()];
        }

        public RecenterType[] newArray(int size)
        {
            return new RecenterType[size];
        }
    };
}
