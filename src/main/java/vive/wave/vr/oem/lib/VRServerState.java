/*
 * Server lifecycle state that can cross an Android Parcel and convert to and from an int code.
 * Parcelling writes and reads the constant's ordinal, while intToEnum and getValue use the
 * declared code. The two agree only while the constants keep their current order of 0, 1, 2.
 */
package vive.wave.vr.oem.lib;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

/**
 * VR server states 
 *
 */
public enum VRServerState implements Parcelable {
    /* Server stopped */
    VRServerState_STOP(0),
    /**
     * Server started but not ready for use.
     */
    VRServerState_CHECKING(1),
    /**
     * Server ready*/
    VRServerState_RUNNING(2);

    private static Map<Integer, VRServerState> map = new HashMap<>();

    static {
        for (VRServerState statusEnum : VRServerState.values()) {
            map.put(statusEnum.state, statusEnum);
        }
    }
    public static final Creator<VRServerState> CREATOR = new Creator<VRServerState>() {
        @Override
        public VRServerState createFromParcel(Parcel in) {
            // Indexes values() by the parcelled ordinal, so an int outside 0 to 2 throws
            // ArrayIndexOutOfBoundsException instead of returning null.
            return values()[in.readInt()];
        }

        @Override
        public VRServerState[] newArray(int size) {
            return new VRServerState[size];
        }
    };
    private final int state;
  
    VRServerState(int state) {
        this.state = state;
    }

    public static boolean contains(int type) {
        return map.containsKey(type);
    }

    /**
     * Looks up by declared code and returns null when no constant matches.
     */
    public static VRServerState intToEnum(int state) {
        return map.get(state);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getValue() {
        return state;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(ordinal());
    }
}
