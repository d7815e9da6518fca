/*
 * Maps an activity lifecycle state to a fixed int code and back, and lets the state travel in a
 * Parcel as a single int.
 */
package com.htc.vr.sdk.overlay;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

/**
 * Status of the host Activity as seen by an overlay.
 **/

public enum VRActivityStatus implements Parcelable {
	ON_RESUME(0),
	ON_PAUSE(1),
	ON_DESTROYED(2),
	ON_UNKNOWN(3);
	
	private final int statue;
	/**
	 * Reverse lookup filled once by the static block from every constant's code; an int with no
	 * constant gives null from intToEnumType.
	 */
	private static Map<Integer, VRActivityStatus> map = new HashMap<Integer, VRActivityStatus>();
	
	private VRActivityStatus(int _statue){
		this.statue = _statue;
	}
	static{
		for (VRActivityStatus status : VRActivityStatus.values()) {
			map.put(status.statue, status);
		}
	}
	
	public static VRActivityStatus intToEnumType(int _statue){
		return map.get(_statue);
	}
	/**
	 * Returns the value of the activity status
	 */
	public int getValue(){
		return this.statue;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Writes the ordinal, which CREATOR uses as an index into values(); this matches the int
		// code only while the constants stay declared in code order 0 to 3.
		dest.writeInt(this.ordinal());
	}
	
	public static final Parcelable.Creator<VRActivityStatus> CREATOR = new Parcelable.Creator<VRActivityStatus>() {  
		public VRActivityStatus createFromParcel(Parcel in) {
			return VRActivityStatus.values()[in.readInt()];  
		}  
		public VRActivityStatus[] newArray(int size) {  
			return new VRActivityStatus[size];  
		}  
	};
	
}
