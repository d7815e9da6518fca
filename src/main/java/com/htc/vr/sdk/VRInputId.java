/*
 * Names controller inputs by numeric id and converts between ids and a bitmask in which each input
 * except System has its own bit. getInputIdFlag gives an input's bit, containInputIdFlag tests it,
 * and getInputIdsFromFlags expands a mask into a list in fixed order. Parcels carry the ordinal
 * rather than the id.
 */
package com.htc.vr.sdk;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public enum VRInputId implements Parcelable {
    System(0),Menu(1), Grip(2), VRInputId_Volume_Up(7),VRInputId_Volume_Down(8),
        Digital_Trigger(9),Touchpad(16), Trigger(17);

    private static final String TAG = "VRInputId";

    private final int id;
    /**
     * Maps id to constant; filled in the static block.
     */
    private static Map<Integer, VRInputId> map = new HashMap<Integer, VRInputId>(); ;

    /**
     * 127, covering the seven bits from MenuFlag through DigitalTriggerFlag.
     */
    public static final int MaxFlag = (1 << 7) - 1;
    /**
     * Bit values are not the ids: Trigger has id 17 but flag 32, and Digital_Trigger has id 9 but
     * flag 64.
     */
    public static final int MenuFlag = 1;
    public static final int GripFlag = 2;
    public static final int VRInputId_Volume_UpFlag = 4;
    public static final int VRInputId_Volume_DownFlag = 8;
    public static final int TouchpadFlag = 16;
    public static final int TriggerFlag = 32;
    public static final int DigitalTriggerFlag = 64;
    /**
     * 16 | 32 | 64 = 112; this is also the flag System gets.
     */
    public static final int DefaultFlag = TouchpadFlag | TriggerFlag | DigitalTriggerFlag;

static {
    for (VRInputId p : VRInputId.values()) {
        map.put(p.id, p);
    }
}
    private VRInputId(int id){
        this.id = id;
    }

    public int getValue() {
        return id;
    }

    public static VRInputId intToEnum(int n) {
        return map.get(n);
    }

    public static boolean contains(int n) {
        return map.containsKey(n);
    }

    /**
     * Example: containInputIdFlag(3, Grip) tests 3 & 2 = 2 and returns true. For System the test
     * uses DefaultFlag, so it is true if any of those three bits is set.
     */
    public static boolean containInputIdFlag(int InputIdFlag, VRInputId id){
        int flag = getInputIdFlag(id);
        return (InputIdFlag & flag) != 0;
    }

    /**
     * A null id throws NullPointerException, since a switch on an enum dereferences it.
     */
    public static int getInputIdFlag(VRInputId id){
        switch(id)
        {
            case Menu:
                return MenuFlag;
            case Grip:
                return GripFlag;
            case VRInputId_Volume_Up:
                return VRInputId_Volume_UpFlag;
            case VRInputId_Volume_Down:
                return VRInputId_Volume_DownFlag;
            case Touchpad:
                return TouchpadFlag;
            case Trigger:
                return TriggerFlag;
            case Digital_Trigger:
                return DigitalTriggerFlag;

            default:
                return DefaultFlag;
        }
    }

    /**
     * Never adds System, and bits above 64 are ignored. Example: 49 (32 + 16 + 1) gives [Menu,
     * Touchpad, Trigger].
     */
    public static List<VRInputId> getInputIdsFromFlags(int InputIdFlag){
        List<VRInputId> inputIdLst = new ArrayList<VRInputId>();

        if(containInputIdFlag(InputIdFlag, Menu))
            inputIdLst.add(Menu);
        if(containInputIdFlag(InputIdFlag, Grip))
            inputIdLst.add(Grip);
        if(containInputIdFlag(InputIdFlag, VRInputId_Volume_Up))
            inputIdLst.add(VRInputId_Volume_Up);
        if(containInputIdFlag(InputIdFlag, VRInputId_Volume_Down))
            inputIdLst.add(VRInputId_Volume_Down);
        if(containInputIdFlag(InputIdFlag, Touchpad))
            inputIdLst.add(Touchpad);
        if(containInputIdFlag(InputIdFlag, Trigger))
            inputIdLst.add(Trigger);
        if(containInputIdFlag(InputIdFlag, Digital_Trigger))
            inputIdLst.add(Digital_Trigger);

        return inputIdLst;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.ordinal());
    }

    public static final Creator<VRInputId> CREATOR = new Creator<VRInputId>() {
        public VRInputId createFromParcel(Parcel source) {
            // Reads an ordinal; one outside values() throws.
            return VRInputId.values()[source.readInt()];
        }

        public VRInputId[] newArray(int size) {
            return new VRInputId[size];
        }
    };
}
