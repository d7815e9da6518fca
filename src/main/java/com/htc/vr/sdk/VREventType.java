/*
 * Lists device, button, touch and status event codes and maps between them. map resolves a legacy
 * code to its constant, and getNewEventType turns a newer code (in the 2000s and 3000s) into the
 * legacy value, passing unknown codes through unchanged. Parcels carry the ordinal, not the code,
 * so both ends need the same constant order.
 */
package com.htc.vr.sdk;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

public enum VREventType implements Parcelable {

	None(0),
	DeviceConnected(100),
	DeviceDisconnected(101),
	DeviceStatusUpdate(102),
	IpdUpdate(105),
	DeviceSuspend(106),
	DeviceResume(107),
	ButtonPressed(200),
	ButtonUnpressed(201),
	TouchTapped(202),
	TouchUntapped(203),
	BatteryStatus_Update(30004),
	ChargeStatus_Update(30005),
	DeviceErrorStatus_Update(30006),
	BatteryTemperatureStatus_Update(30007),
	TouchpadSwipe_LeftToRight(30014),
	TouchpadSwipe_RightToLeft(30015),
	TouchpadSwipe_DownToUp(30016),
	TouchpadSwipe_UpToDown(30017);

	private final int type;
	/**
	 * Built in the static block from each constant's code; the codes are distinct, so no entry is
	 * overwritten.
	 */
	private static Map<Integer, VREventType> map = new HashMap<Integer, VREventType>();
	private static Map<Integer, VREventType> mNewEventType;

	static {
	    for (VREventType legEnum : VREventType.values()) {
		map.put(legEnum.type, legEnum);
	    }
	
	    mNewEventType = new HashMap<Integer, VREventType>();
	

	    // Keys are newer codes and values the constants whose legacy codes they stand for; the
	    // order differs, e.g. 2003 maps to DeviceSuspend (106) and 2005 to IpdUpdate (105).
	    mNewEventType.put(2000, DeviceConnected);
	    mNewEventType.put(2001, DeviceDisconnected);
	    mNewEventType.put(2002, DeviceStatusUpdate);
	    mNewEventType.put(2005, IpdUpdate);
	    mNewEventType.put(2003, DeviceSuspend);
	    mNewEventType.put(2004, DeviceResume);

	    mNewEventType.put(3000, ButtonPressed);
	    mNewEventType.put(3001, ButtonUnpressed);
	    mNewEventType.put(3002, TouchTapped);
	    mNewEventType.put(3003, TouchUntapped);

	    mNewEventType.put(2007, BatteryStatus_Update);
	    mNewEventType.put(2008, ChargeStatus_Update);
	    mNewEventType.put(2009, DeviceErrorStatus_Update);
	    mNewEventType.put(2010, BatteryTemperatureStatus_Update);

	    mNewEventType.put(3004, TouchpadSwipe_LeftToRight);
	    mNewEventType.put(3005, TouchpadSwipe_RightToLeft);
	    mNewEventType.put(3006, TouchpadSwipe_DownToUp);
	    mNewEventType.put(3007, TouchpadSwipe_UpToDown);
	    
	    }
	private VREventType(int type){
	        this.type = type;
	}
	
	public int getValue() {
	        return type;
	}

	/**
	 * Returns null for a code with no constant.
	 */
	public static VREventType intToEnum(int n) {
	        return map.get(n);
	}

	public static boolean contains(int eventid) {
	        return map.containsKey(eventid);
	}

	/**
	 * Example: 3004 returns 30014; 200 is not a key and is returned as 200.
	 */
	public static int getNewEventType(int type) {
	        if (VREventType.mNewEventType.containsKey(type)) {
	            return VREventType.mNewEventType.get(type).getValue();
	        }
	
	        return type;
	    }

	@Override
	public int describeContents() {
	        return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
	        // Writes the ordinal, so reordering or inserting constants changes what a parcel
	        // decodes to.
	        dest.writeInt(this.ordinal());
	}
	
	public static final Creator<VREventType> CREATOR = new Creator<VREventType>() {
	        public VREventType createFromParcel(Parcel source) {
	            // An ordinal outside values() throws ArrayIndexOutOfBoundsException.
	            return VREventType.values()[source.readInt()];
	        }
	
	        public VREventType[] newArray(int size) {
	            return new VREventType[size];
	        }
	    };
	
}
