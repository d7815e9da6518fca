/*
 * Pairs a device action kind with the protocol it came over, using two nested enums with integer
 * codes, and carries the pair through a Parcel. writeToParcel writes the action code and then the
 * protocol code, and the Parcel constructor reads them back in that same order. Each nested enum
 * keeps a code-to-constant map for this decoding.
 */
package vive.wave.vr.oem.lib;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

public class VROEMDeviceAction implements Parcelable {

    public enum ActionType {
        NotFound(0),
        Scan(1),
        Pairing(2),
        Recenter(3),
        Connected(4),
        ControllerLowBattery(5)
        ;

        private final int actionType;
        ActionType(int actionType) {
            this.actionType = actionType;
        }

        public int getValue() {
            return this.actionType;
        }

        /**
         * Filled once from every ActionType. For a code with no constant, such as 6, intToEnum
         * returns null.
         */
        private static Map<Integer, ActionType> map = new HashMap<>();
        static {
            for (ActionType actionType : ActionType.values()) {
                map.put(actionType.actionType, actionType);
            }
        }

        public static boolean contains(int id) {
            return map.containsKey(id);
        }

        public static ActionType intToEnum(int id)
        {
            return map.get(id);
        }
    }

    public enum DeviceProtocol {
        NONE(0),
        BLE(1),
        USB(2),
        BTC(3),
        WIFI(4)
        ;

        private final int protocol;
        DeviceProtocol(int devtype) {
            this.protocol = devtype;
        }

        public int getValue() {
            return this.protocol;
        }

        /**
         * Filled once from every DeviceProtocol. For a code with no constant, such as 5, intToEnum
         * returns null.
         */
        private static Map<Integer, DeviceProtocol> map = new HashMap<>();
        static {
            for (DeviceProtocol deviceProtocol : DeviceProtocol.values()) {
                map.put(deviceProtocol.protocol, deviceProtocol);
            }
        }

        public static boolean contains(int id) {
            return map.containsKey(id);
        }

        public static DeviceProtocol intToEnum(int id)
        {
            return map.get(id);
        }
    }

    /**
     * Both constructors overwrite these defaults, possibly with null, either from a null argument
     * or from intToEnum on an unknown code.
     */
    private VROEMDeviceAction.ActionType actionType = ActionType.NotFound;
    private VROEMDeviceAction.DeviceProtocol deviceProtocol = DeviceProtocol.NONE;

    public VROEMDeviceAction(ActionType type, DeviceProtocol protocol)
    {
        this.actionType = type;
        this.deviceProtocol = protocol;
    }

    protected VROEMDeviceAction(Parcel in) {
        // Reads in the order writeToParcel writes: action code first, then protocol code. Swapping
        // the two reads would decode each code with the wrong enum.
        this.actionType = VROEMDeviceAction.ActionType.intToEnum(in.readInt());
        this.deviceProtocol = DeviceProtocol.intToEnum(in.readInt());
    }

    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        // Writes the getValue codes, unlike the ordinals used by the top-level enums here. Both
        // fields must be non-null, or the getValue call throws NullPointerException.
        out.writeInt(this.actionType.getValue());
        out.writeInt(this.deviceProtocol.getValue());
    }

    public static final Creator<VROEMDeviceAction> CREATOR = new Creator<VROEMDeviceAction>()
    {
        public VROEMDeviceAction createFromParcel(Parcel in)
        {
            // Decodes through the Parcel constructor, so unknown codes become null fields rather
            // than exceptions.
            return new VROEMDeviceAction(in);
        }

        public VROEMDeviceAction[] newArray(int size)
        {
            return new VROEMDeviceAction[size];
        }
    };

    public VROEMDeviceAction.ActionType getActionType()
    {
        return this.actionType;
    }

    public VROEMDeviceAction.DeviceProtocol getDeviceProtocol()
    {
        return this.deviceProtocol;
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
