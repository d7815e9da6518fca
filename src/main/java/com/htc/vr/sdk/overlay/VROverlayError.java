/*
 * Result codes for overlay calls, each constant carrying a numeric code. hasErrors is true for
 * every constant except None (code 0). intToEnumType maps a code back to its constant through a
 * map filled by the static block. The Parcelable form writes the constant's ordinal, not its code.
 */
package com.htc.vr.sdk.overlay;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

public enum VROverlayError implements Parcelable {
    /**
     * None
     */
    None(0),

    /**
     * Unknown VROverlay
     */
    UnknownOverlay(10),

    /**
     * VROverlay unavailable
     */
    OverlayUnavailable(11),

    /**
     * Invalid parameter
     */
    InvalidParameter(20),

    /**
     * Request Failed
     */
    RequestFailed(23),

    /**
     * Low memory on the VRActivity.
     */
    OnLowMemory(28),
    ServerBusy(29),
    DeadObjectException(30),
    RemoteException(31),
    InvalidView(32);

    private final int error;
    private VROverlayError(int error) {
        this.error = error;
    }

    private static Map<Integer, VROverlayError> map = new HashMap<Integer, VROverlayError>();

    /**
     * Returns null for a code with no constant, for example 12.
     */
    public static VROverlayError intToEnumType(int value) {
        return map.get(value);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getValue() {
        return this.error;
    }

    public boolean hasErrors() {
        return (this.error != VROverlayError.None.getValue());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the ordinal, so ServerBusy is sent as 6, not 29. createFromParcel indexes
        // values() with it, so both sides must declare the constants in the same order.
        dest.writeInt(ordinal());
    }
    static final Parcelable.Creator<VROverlayError> CREATOR = new Parcelable.Creator<VROverlayError>() {
        @Override
        public VROverlayError createFromParcel(Parcel in) {
            return VROverlayError.values()[in.readInt()];
        }

        @Override
        public VROverlayError[] newArray(int size) {
            return new VROverlayError[size];
        }
    };

    static {
        // Runs after the map field is initialized because it comes later in the class; codes must
        // be unique or a later constant replaces an earlier one.
        for (VROverlayError error : VROverlayError.values()) {
            map.put(error.error, error);
        }
    }
}
