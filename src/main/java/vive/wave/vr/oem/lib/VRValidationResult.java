/*
 * Holds three validation flags (success, external display present, screen dimmed) that are fixed
 * at construction and carried across an Android Parcel as one byte each.
 */
package vive.wave.vr.oem.lib;

import android.os.Parcel;
import android.os.Parcelable;

public class VRValidationResult implements Parcelable {
    private boolean mSuccess;
    private boolean mHasExternalDisplay;
    private boolean mDimScreen;
    /**
     * Reads the flags in the same order writeToParcel writes them; any nonzero byte counts as
     * true.
     */
    private VRValidationResult(Parcel in) {
        mSuccess = in.readByte() != 0;
        mHasExternalDisplay = in.readByte() != 0;
        mDimScreen = in.readByte() != 0;
    }

    public VRValidationResult(boolean isSuccess, boolean hasExternalDisplay, boolean isDimScreen) {
        mSuccess = isSuccess;
        mHasExternalDisplay = hasExternalDisplay;
        mDimScreen = isDimScreen;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each boolean goes out as a single byte, 1 or 0, which the reading constructor turns back
        // by testing for nonzero.
        dest.writeByte((byte) (mSuccess ? 1 : 0));
        dest.writeByte((byte) (mHasExternalDisplay ? 1 : 0));
        dest.writeByte((byte) (mDimScreen ? 1 : 0));
    }

    public static final Creator<VRValidationResult> CREATOR = new Creator<VRValidationResult>() {
        @Override
        public VRValidationResult createFromParcel(Parcel in) {
            return new VRValidationResult(in);
        }

        @Override
        public VRValidationResult[] newArray(int size) {
            return new VRValidationResult[size];
        }
    };

    /**
     * Accessors only: nothing changes the flags after construction.
     */
    public boolean getSuccess() { return mSuccess; }

    public boolean getHasExternalDisplay() { return mHasExternalDisplay; }

    public boolean getDimScreen() { return mDimScreen; }
}
