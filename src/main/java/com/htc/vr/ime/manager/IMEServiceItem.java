/*
 * A Parcelable value holding one input-method service entry so it can cross Binder calls: a name,
 * an icon int, a version and package, service and setting names. writeToParcel, readFromParcel and
 * CREATOR must all use the same order of one String, one int, then four Strings; otherwise every
 * later field is misread.
 */
package com.htc.vr.ime.manager;

import android.os.Parcel;
import android.os.Parcelable;

public class IMEServiceItem implements Parcelable {
    public String name = null;
    public int icon = 0;
    public String version = null;
    public String packageName = null;
    public String serviceName = null;
    public String settingName = null;
    /**
     * Rebuilds a new item by reading the fields in writeToParcel's order; the callback Stub uses
     * it for single items and for typed arrays.
     */
    public static final Parcelable.Creator<IMEServiceItem> CREATOR = new Parcelable.Creator<IMEServiceItem>() {
        @Override
        public IMEServiceItem createFromParcel(Parcel source) {
            final String name = source.readString();
            final int icon = source.readInt();
            final String version = source.readString();
            final String packageName = source.readString();
            final String serviceName = source.readString();
            final String settingName = source.readString();

            return new IMEServiceItem(name, icon, version, packageName, serviceName, settingName);
        }

        @Override
        public IMEServiceItem[] newArray(int size) {
            return new IMEServiceItem[size];
        }
    };

    public IMEServiceItem() {

    }

    public IMEServiceItem(String name, int icon, String version, String packageName, String serviceName, String settingName) {
        this.name = name;
        this.icon = icon;
        this.version = version;
        this.packageName = packageName;
        this.serviceName = serviceName;
        this.settingName = settingName;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so 0 is returned.
        return 0;
    }

    /**
     * Overwrites this object's fields in place rather than creating a new item, reading in the
     * same order as CREATOR.
     */
    public void readFromParcel(Parcel in) {
        name = in.readString();
        icon = in.readInt();
        version = in.readString();
        packageName = in.readString();
        serviceName = in.readString();
        settingName = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeInt(icon);
        dest.writeString(version);
        dest.writeString(packageName);
        dest.writeString(serviceName);
        dest.writeString(settingName);
    }
}
