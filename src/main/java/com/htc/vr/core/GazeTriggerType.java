/*
 * Lists three gaze trigger modes, each with a value from 1 to 3 that contains and intToEnum look
 * up through a static map, and sends them across Binder as a Parcelable.
 */
package com.htc.vr.core;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

public enum GazeTriggerType implements Parcelable {
    GazeTriggerType_Timeout(1),
    GazeTriggerType_Button(2),
    GazeTriggerType_TimeoutButton(3);

    private final int type;

    private static Map<Integer, GazeTriggerType> map = new HashMap<Integer, GazeTriggerType>();
    static {
        for (GazeTriggerType type : values()) {
            map.put(type.type, type);
        }
    }
    public static boolean contains (int i) { return map.containsKey(i); }
    /**
     * Returns null for any value outside 1 to 3.
     */
    public static GazeTriggerType intToEnum (int i) { return map.get(i); }

    private GazeTriggerType(int t) {
        type = t;
    }

    public int getValue() {
        return type;
    }

    public static final Creator<GazeTriggerType> CREATOR = new Creator<GazeTriggerType>() {
        public GazeTriggerType createFromParcel(Parcel in) {
            return values()[in.readInt()];
        }

        public GazeTriggerType[] newArray(int size) {
            return new GazeTriggerType[size];
        }
    };

    public int describeContents() {
        return 0;
    }

    /**
     * The parcel carries the ordinal (0 to 2), not getValue: Button is written as 1 and read back
     * through values()[1]. An int outside 0 to 2 makes createFromParcel throw
     * ArrayIndexOutOfBoundsException.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(ordinal());
    }
}
