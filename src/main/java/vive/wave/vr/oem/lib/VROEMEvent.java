/*
 * Carries one VR device event across an Android Parcel as a flat record: event type, device id,
 * device and tracker types, error status, input id, tick count, tracking mode and arena
 * visibility. Callers build it through one of three public constructors and read it back only
 * through getters, since nothing changes it after construction. Each constructor sets the fields
 * it does not take to an Invalid or None constant. writeToParcel and the Parcel constructor move
 * the fields in the same fixed order, turning each enum into an int through getValue and back
 * through the nested intToEnum map lookups.
 */
package vive.wave.vr.oem.lib;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

public class VROEMEvent implements Parcelable {
    /**
     * Rebuilds events on the receiving side by delegating to the Parcel constructor, which must
     * consume exactly what writeToParcel wrote.
     */
    public static final Creator<VROEMEvent> CREATOR = new Creator<VROEMEvent>() {
        @Override
        public VROEMEvent createFromParcel(Parcel in) {
            return new VROEMEvent(in);
        }

        @Override
        public VROEMEvent[] newArray(int size) {
            return new VROEMEvent[size];
        }
    };
    /**
     * Every constructor assigns all nine fields, so these initial values are always overwritten;
     * they only show what an unset value looks like.
     */
    private VREventType eventType = VREventType.VREventType_None;
    private int deviceId = -1;
    private VRDeviceType deviceType = VRDeviceType.VRDeviceType_Invalid;
    private VRExternalTrackerType externalTrackerType = VRExternalTrackerType.VRExternalTrackerType_Invalid;
    private VRDeviceErrorStatus errorStatus = VRDeviceErrorStatus.VRDeviceErrorStatus_None;
    private VRTrackingMode trackingMode = VRTrackingMode.VRTrackingMode_Invalid;
    private VRInputId inputId = VRInputId.VRInputId_Invalid;
    /**
     * Tick count supplied by the caller and stored unchecked; it is the only field parcelled as a
     * long.
     */
    private long ticks = 0;
    private VRArenaVisible arenaVisibleSetting = VRArenaVisible.VRArenaVisible_Invalid;

    /**
     * Reads fields in exactly the order writeToParcel writes them, with ticks between inputId and
     * trackingMode; swapping any two reads would shift every later value. An int with no matching
     * constant makes intToEnum return null, so that field is left null.
     */
    protected VROEMEvent(Parcel in) {
        eventType = VREventType.intToEnum(in.readInt());
        deviceId = in.readInt();
        deviceType = VRDeviceType.intToEnum(in.readInt());
        externalTrackerType = VRExternalTrackerType.intToEnum(in.readInt());
        errorStatus = VRDeviceErrorStatus.intToEnum(in.readInt());
        inputId = VRInputId.intToEnum(in.readInt());
        ticks = in.readLong();
        trackingMode = VRTrackingMode.intToEnum(in.readInt());
        arenaVisibleSetting = VRArenaVisible.intToEnum(in.readInt());
    }

    /**
     * Device event form: the caller supplies the input id and error status, while tracking mode
     * and arena visibility are fixed to Invalid.
     */
    public VROEMEvent(VREventType eventType, int deviceId, VRDeviceType deviceType,
                      VRExternalTrackerType externalTrackerType, VRInputId inputId, VRDeviceErrorStatus status, long ticks) {
        this.eventType = eventType;
        this.deviceId = deviceId;
        this.deviceType = deviceType;
        this.externalTrackerType = externalTrackerType;
        this.inputId = inputId;
        errorStatus = status;
        trackingMode = VRTrackingMode.VRTrackingMode_Invalid;
        arenaVisibleSetting = VRArenaVisible.VRArenaVisible_Invalid;
        this.ticks = ticks;
    }

    /**
     * Input event form: only type, device id, input id and ticks are given; device and tracker
     * types become Invalid and the error status None.
     */
    public VROEMEvent(VREventType eventType, int deviceId,
                      VRInputId inputId, long ticks) {
        this.eventType = eventType;
        this.deviceId = deviceId;
        deviceType = VRDeviceType.VRDeviceType_Invalid;
        externalTrackerType = VRExternalTrackerType.VRExternalTrackerType_Invalid;
        errorStatus = VRDeviceErrorStatus.VRDeviceErrorStatus_None;
        this.inputId = inputId;
        trackingMode = VRTrackingMode.VRTrackingMode_Invalid;
        arenaVisibleSetting = VRArenaVisible.VRArenaVisible_Invalid;
        this.ticks = ticks;
    }

    /**
     * Form carrying tracking mode and arena visibility, with the input id fixed to Invalid. No
     * constructor checks its arguments for null.
     */
    public VROEMEvent(VREventType eventType, int deviceId, VRDeviceType deviceType,
                      VRExternalTrackerType externalTrackerType, VRDeviceErrorStatus status,
                      VRTrackingMode trMode, VRArenaVisible arenaVisible, long ticks) {
        this.eventType = eventType;
        this.deviceId = deviceId;
        this.deviceType = deviceType;
        this.externalTrackerType = externalTrackerType;
        errorStatus = status;
        inputId = VRInputId.VRInputId_Invalid;
        trackingMode = trMode;
        arenaVisibleSetting = arenaVisible;
        this.ticks = ticks;
    }

    /**
     * No file descriptors are written, so no content flags are reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public VRArenaVisible getArenaVisibleSetting() {
        return arenaVisibleSetting;
    }

    public VRDeviceErrorStatus getDeviceErrorStatus() {
        return errorStatus;
    }

    public int getDeviceId() {
        return deviceId;
    }

    public VRDeviceType getDeviceType() {
        return deviceType;
    }

    public VREventType getEventType() {
        return eventType;
    }

    public VRExternalTrackerType getExternalTrackerType() {
        return externalTrackerType;
    }

    public VRInputId getInputId() {
        return inputId;
    }

    /**
     * Returns the ticks field exactly as the constructor or Parcel stored it.
     */
    public long getTick() {
        return ticks;
    }

    public VRTrackingMode getTrackingMode() {
        return trackingMode;
    }


    /**
     * Writes eight ints and one long. Every enum field must be non-null here because getValue is
     * called on each of them.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(eventType.getValue());
        dest.writeInt(deviceId);
        dest.writeInt(deviceType.getValue());
        dest.writeInt(externalTrackerType.getValue());
        dest.writeInt(errorStatus.getValue());
        dest.writeInt(inputId.getValue());
        dest.writeLong(ticks);
        dest.writeInt(trackingMode.getValue());
        dest.writeInt(arenaVisibleSetting.getValue());
    }

    /**
     * Error codes are single bits, with each Restore bit directly above its failure bit; for
     * example BatteryOverheat is 0x1 and BatteryOverheatRestore is 0x2. The map holds only these
     * exact values, so a combined mask is not found: for 0x3, contains returns false and intToEnum
     * returns null.
     */
    public enum VRDeviceErrorStatus {
        VRDeviceErrorStatus_None(0),
        VRDeviceErrorStatus_BatteryOverheat(0x00000001),
        VRDeviceErrorStatus_BatteryOverheatRestore(0x00000002),
        VRDeviceErrorStatus_BatteryOvervoltage(0x00000004),
        VRDeviceErrorStatus_BatteryOvervoltageRestore(0x00000008),
        VRDeviceErrorStatus_DeviceConnectFail(0x00000010),
        VRDeviceErrorStatus_DeviceConnectRestore(0x00000020),
        VRDeviceErrorStatus_DeviceLostTracking(0x00000040),
        VRDeviceErrorStatus_DeviceTrackingRestore(0x00000080),
        VRDeviceErrorStatus_ChargeFail(0x00000100),
        VRDeviceErrorStatus_ChargeRestore(0x00000200);


        /**
         * Filled once by the static block below, which runs after all constants exist, mapping
         * each raw code to its constant.
         */
        private static Map<Integer, VRDeviceErrorStatus> map = new HashMap<>();

        static {
            for (VRDeviceErrorStatus statusEnum : VRDeviceErrorStatus.values()) {
                map.put(statusEnum.errorStatus, statusEnum);
            }
        }

        private final int errorStatus;

        VRDeviceErrorStatus(int status) {
            errorStatus = status;
        }

        public static boolean contains(int type) {
            return map.containsKey(type);
        }

        /**
         * Plain map lookup with no fallback: an unknown code gives null rather than None.
         */
        public static VRDeviceErrorStatus intToEnum(int errorStatus) {
            return map.get(errorStatus);
        }

        public int getValue() {
            return errorStatus;
        }
    }

    /**
     * Invalid uses -99, outside the 0 and 1 of the real modes, so it cannot collide with a valid
     * raw value.
     */
    public enum VRTrackingMode {
        VRTrackingMode_Invalid(-99),
        VRTrackingMode_3DoF(0),
        VRTrackingMode_6DoF(1);


        private static Map<Integer, VRTrackingMode> map = new HashMap<>();

        static {
            for (VRTrackingMode statusEnum : VRTrackingMode.values()) {
                map.put(statusEnum.trMode, statusEnum);
            }
        }

        private final int trMode;

        VRTrackingMode(int mode) {
            trMode = mode;
        }

        public static boolean contains(int type) {
            return map.containsKey(type);
        }

        /**
         * Returns null for any int other than -99, 0 or 1.
         */
        public static VRTrackingMode intToEnum(int trMode) {
            return map.get(trMode);
        }

        public int getValue() {
            return trMode;
        }
    }

    /**
     * Uses the same -99 Invalid marker as VRTrackingMode; raw values 0 to 2 select Auto, ForceOn
     * and ForceOff.
     */
    public enum VRArenaVisible {
        VRArenaVisible_Invalid(-99),
        VRArenaVisible_Auto(0),
        VRArenaVisible_ForceOn(1),
        VRArenaVisible_ForceOff(2);

        private static Map<Integer, VRArenaVisible> map = new HashMap<>();

        static {
            for (VRArenaVisible statusEnum : VRArenaVisible.values()) {
                map.put(statusEnum.arenaVisible, statusEnum);
            }
        }

        private final int arenaVisible;

        VRArenaVisible(int state) {
            arenaVisible = state;
        }

        public static boolean contains(int type) {
            return map.containsKey(type);
        }

        /**
         * Returns null for raw values other than -99 and 0 to 2.
         */
        public static VRArenaVisible intToEnum(int arenaVisible) {
            return map.get(arenaVisible);
        }

        public int getValue() {
            return arenaVisible;
        }
    }

    /**
     * Raw codes are sparse and not in numeric order (InteractionModeChanged is 1001 after the
     * 30000 range), so ordinal() cannot stand in for getValue; every conversion goes through the
     * map.
     */
    public enum VREventType {
        VREventType_None(0),
        VREventType_Quit(99),

        // Device
        VREventType_DeviceConnected(100),
        VREventType_DeviceDisconnected(101),
        VREventType_DeviceStatusUpdate(102),
        VREventType_DeviceSuspend(106),
        VREventType_DeviceResume(107),

        // Button
        VREventType_ButtonPressed(200),
        VREventType_ButtonUnpressed(201),
        VREventType_TouchTapped(202),
        VREventType_TouchUntapped(203),
        VREventType_BatteryStatus_Update(30004),
        VREventType_ChargeStatus_Update(30005),
        VREventType_DeviceErrorStatus_Update(30006),
        VREventType_BatteryTemperatureStatus_Update(30007),

        // Recenter
        VREventType_RecenterSuccess(30010),
        VREventType_RecenterFail(30011),
        VREventType_RecenterSuccess_3DoF(30012),
        VREventType_RecenterFail_3DoF(30013),

        VREventType_Settings_Arena(30021),
        VREventType_OutOfWall(30100),
        VREventType_BackWithinWall(30101),
        VREventType_DeviceLoading(30102),
        VREventType_DeviceLoadingDone(30103),
        VREventType_DevicePoseReady(30104),
        VREventType_ClientNativeReady(30105),
        VREventType_TrackingModeChanged(30106),
        VREventType_ArenaVisibleChanged(30107),
        VREventType_InteractionModeChanged(1001);

        /**
         * Each code appears only once among the constants, so no entry is overwritten while the
         * static block fills this map.
         */
        private static Map<Integer, VREventType> map = new HashMap<>();

        static {
            for (VREventType eventType : VREventType.values()) {
                map.put(eventType.eventType, eventType);
            }
        }

        private final int eventType;

        VREventType(int eventType) {
            this.eventType = eventType;
        }

        public static boolean contains(int type) {
            return map.containsKey(type);
        }

        /**
         * Returns null for any code not declared above, for example 103.
         */
        public static VREventType intToEnum(int eventType) {
            return map.get(eventType);
        }

        public int getValue() {
            return eventType;
        }
    }

}
