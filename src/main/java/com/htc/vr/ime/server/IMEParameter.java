/*
 * Carries a single int id across Binder; writeToParcel and CREATOR write and read exactly that one
 * int, so they must change together.
 */
package com.htc.vr.ime.server;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Request handed to the keyboard service; the service echoes the id in onInputSubmit.
 */
public class IMEParameter implements Parcelable {
    public int id;

    public static final Parcelable.Creator<IMEParameter> CREATOR = new Parcelable.Creator<IMEParameter>() {
        @Override
        public IMEParameter createFromParcel(Parcel source) {
            // Reads only the id; the presence flag before it in a showKeyboard call is consumed by
            // onTransact, not here.
            return new IMEParameter(source.readInt());
        }

        @Override
        public IMEParameter[] newArray(int size) {
            return new IMEParameter[size];
        }
    };

    public IMEParameter(int id) {
        this.id = id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
    }
}
