/*
 * Names gaze trigger styles by the codes 1 to 3. It maps a code back to its constant and passes a
 * constant through a Parcel.
 */
package vive.wave.vr.oem.lib;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

public enum VRGazeTriggerType implements Parcelable {
    VRGazeTriggerType_Timeout(1),
    VRGazeTriggerType_Button(2),
    VRGazeTriggerType_TimeoutButton(3)
    ;

    private final int type;
    VRGazeTriggerType(int type) {
        this.type = type;
    }

    public int getValue() {
        return this.type;
    }

    /**
     * Filled once from every constant. For code 0, contains returns false and intToEnum returns
     * null, because the codes start at 1.
     */
    private static Map<Integer, VRGazeTriggerType> map = new HashMap<>();
    static {
        for (VRGazeTriggerType gazeTriggerType : VRGazeTriggerType.values()) {
            map.put(gazeTriggerType.type, gazeTriggerType);
        }
    }

    public static boolean contains(int type) {
        return map.containsKey(type);
    }

    public static VRGazeTriggerType intToEnum(int type)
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
        // Writes the ordinal, which is one less than the code: VRGazeTriggerType_Button goes out
        // as 1, not 2, and createFromParcel indexes values() with that 1.
        out.writeInt(this.ordinal());
    }

    public static final Creator<VRGazeTriggerType> CREATOR = new Creator<VRGazeTriggerType>()
    {
        public VRGazeTriggerType createFromParcel(Parcel in)
        {
            return VRGazeTriggerType.values()[in.readInt()];
        }

        public VRGazeTriggerType[] newArray(int size)
        {
            return new VRGazeTriggerType[size];
        }
    };
}
