/*
 * Holds the six fields of one notification and flattens them into a Parcel so the item can cross
 * Binder. CREATOR rebuilds an item by reading the same fields in the same order that writeToParcel
 * wrote them.
 */
package vive.wave.vr.oem.notification.server;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One notice posted to the VR notification service.
 */
public class NotificationItem implements Parcelable {
    public String key;
    public String title;
    public String content;
    public int priority;
    public String packageName;
    public int flags;

    public static final Parcelable.Creator<NotificationItem> CREATOR = new Parcelable.Creator<NotificationItem>() {
        @Override
        public NotificationItem createFromParcel(Parcel source) {
            // Java evaluates arguments left to right, so the reads follow the constructor's order:
            // three strings, an int, a string, then an int.
            return new NotificationItem(source.readString(), source.readString(), source.readString(),
                    source.readInt(), source.readString(), source.readInt());
        }

        @Override
        public NotificationItem[] newArray(int size) {
            return new NotificationItem[size];
        }
    };

    public NotificationItem(String key, String title, String content, int priority, String packageName, int flags) {
        this.key = key;
        this.title = title;
        this.content = content;
        this.priority = priority;
        this.packageName = packageName;
        this.flags = flags;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(key);
        dest.writeString(title);
        dest.writeString(content);
        dest.writeInt(priority);
        dest.writeString(packageName);
        // this.flags names the field, because a plain flags here would be the method's own
        // parcel-flags argument.
        dest.writeInt(this.flags);
    }
}
