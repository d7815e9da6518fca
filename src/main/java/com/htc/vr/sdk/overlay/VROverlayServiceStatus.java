/*
 * Describes one overlay service by package name, class name and a start, stop or unknown status,
 * and can be passed across processes as a Parcelable. writeToParcel and the Parcel constructor
 * must keep the same field order: two strings, then one int.
 */
package com.htc.vr.sdk.overlay;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

public class VROverlayServiceStatus implements Parcelable
{
    public enum Status
    {
        VROverlayServiceStart(0),
        VROverlayServiceStop(1),
        VROverlayServiceUnknown(2);

        private final int status;
        private static Map<Integer, Status> map = new HashMap<>();

        Status(int status)
        {
            this.status = status;
        }


        /**
         * Looks up a constant by its status number and returns null for a number with no constant,
         * such as 7.
         */
        public static Status intToEnumType(int statusInt)
        {
            return map.get(statusInt);
        }

        /**
         * Enum static initializers run only after every constant is built, so values() is complete
         * when the map is filled.
         */
        static
        {
            for (Status status : Status.values())
            {
                map.put(status.status, status);
            }
        }

        public int getStatus()
        {
            return status;
        }
    }

    private String packageName;

    private String className;

    private Status serviceStatus = Status.VROverlayServiceUnknown;

    public VROverlayServiceStatus(String packageName, String className, Status status)
    {
        this.packageName = packageName;
        this.className = className;
        serviceStatus = status;
    }

    public String getClassName()
    {
        return className;
    }

    public String getPackageName()
    {
        return packageName;
    }

    public Status getServiceStatus()
    {
        return serviceStatus;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(packageName);
        dest.writeString(className);
        // The ordinal is written, but the reader maps it back through intToEnumType by status
        // number; the two agree only while each constant's number equals its declaration position
        // (0, 1, 2).
        dest.writeInt(serviceStatus.ordinal());
    }

    public static final Creator<VROverlayServiceStatus> CREATOR = new Creator<VROverlayServiceStatus>()
    {
        @Override
        public VROverlayServiceStatus createFromParcel(Parcel in)
        {
            return new VROverlayServiceStatus(in);
        }

        @Override
        public VROverlayServiceStatus[] newArray(int size)
        {
            return new VROverlayServiceStatus[size];
        }
    };

    protected VROverlayServiceStatus(Parcel in)
    {
        packageName = in.readString();
        className = in.readString();
        // An int with no matching status leaves serviceStatus null rather than
        // VROverlayServiceUnknown.
        serviceStatus = Status.intToEnumType(in.readInt());
    }
}
