/*
 * Reports the outcome of a payment as a Parcelable. It carries the order's id, app id, time,
 * amount, currency, product name and extra data, plus an integer pay status. writeToParcel
 * flattens the fields and CREATOR rebuilds them through the Parcel constructor, both in one fixed
 * order. Unlike the order object, it has no app key or open id, so the two layouts differ and one
 * cannot be read as the other.
 */
package com.mi.dlabs.vr.appsdkservice.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.mi.dlabs.vr.appsdkservice.constants.CurrencyTypeConstants;

public class MiVRPayResult implements Parcelable {

    public static final Parcelable.Creator<MiVRPayResult> CREATOR = new Creator<MiVRPayResult>() {
        @Override
        public MiVRPayResult createFromParcel(Parcel source) {
            return new MiVRPayResult(source);
        }

        @Override
        public MiVRPayResult[] newArray(int size) {
            return new MiVRPayResult[size];
        }
    };
    
    private int amounts;
    
    private String appId;

    private String cpExtraData;

    private String cpOrderId;

    /**
     * CNY is only the starting value for objects made with the no-argument constructor; a
     * parcel-built result takes whatever currency was written.
     */
    private String currencyType = CurrencyTypeConstants.CNY;
    
    private long localCreatedTime;

    private String productName;

    /**
     * Stored as a plain int; this class puts no range on it.
     */
    private int payStatus;

    /**
     * Creation time in milliseconds since the epoch, taken from the local clock.
     */
    public MiVRPayResult() {
        this.localCreatedTime = System.currentTimeMillis();
    }

    public MiVRPayResult(Parcel src) {
        readFromParcel(src);
    }
    
    @Override
    public int describeContents() {
        return 0;
    }

    public int getAmounts() {
        return amounts;
    }

    public String getAppId() {
        return appId;
    }

    public String getCpExtraData() {
        return cpExtraData;
    }

    public String getCpOrderId() {
        return cpOrderId;
    }

    public String getCurrencyType() {
        return currencyType;
    }
    
    public long getLocalCreatedTime() {
        return localCreatedTime;
    }

    public int getPayStatus() {
        return payStatus;
    }

    public String getProductName() {
        return productName;
    }

    /**
     * Order must match writeToParcel: order id, app id, time, amounts, currency, product name,
     * extra data, then pay status last. Swapping two string reads would silently swap their
     * values.
     */
    public void readFromParcel(Parcel src) {
        this.cpOrderId = src.readString();
        this.appId = src.readString();
        this.localCreatedTime = src.readLong();
        this.amounts = src.readInt();
        this.currencyType = src.readString();
        this.productName = src.readString();
        this.cpExtraData = src.readString();
        this.payStatus = src.readInt();
    }
    
    public void setAmounts(int amounts) {
        this.amounts = amounts;
    }
    
    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setCpExtraData(String cpExtraData) {
        this.cpExtraData = cpExtraData;
    }

    public void setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
    }

    public void setCurrencyType(String currencyType) {
        this.currencyType = currencyType;
    }

    public void setLocalCreatedTime(long localCreatedTime) {
        this.localCreatedTime = localCreatedTime;
    }

    public void setPayStatus(int payStatus) {
        this.payStatus = payStatus;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.cpOrderId);
        dest.writeString(this.appId);
        dest.writeLong(this.localCreatedTime);
        dest.writeInt(this.amounts);
        dest.writeString(this.currencyType);
        dest.writeString(this.productName);
        dest.writeString(this.cpExtraData);
        dest.writeInt(this.payStatus);
    }
}
