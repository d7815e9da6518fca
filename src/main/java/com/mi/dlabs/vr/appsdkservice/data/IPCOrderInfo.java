/*
 * Describes an order to be created, as a Parcelable that can cross process boundaries. A client
 * fills it through the setters, writeToParcel flattens it, and CREATOR rebuilds it on the other
 * side through the Parcel constructor. Both directions use one fixed field order, and that order
 * is the only thing tying the bytes to the fields.
 */
package com.mi.dlabs.vr.appsdkservice.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.mi.dlabs.vr.appsdkservice.constants.CurrencyTypeConstants;

public class IPCOrderInfo implements Parcelable {

	public static final Parcelable.Creator<IPCOrderInfo> CREATOR = new Creator<IPCOrderInfo>() {

		@Override
		public IPCOrderInfo createFromParcel(Parcel source) {
			return new IPCOrderInfo(source);
		}

		@Override
		public IPCOrderInfo[] newArray(int size) {
			return new IPCOrderInfo[size];
		}

	};

	private int amounts;

	private String appId;

	private String appKey;

	private String cpExtraData;

	private String cpOrderId;

	private String openId;

	/**
	 * CNY is only the starting value for objects made with the no-argument constructor; the Parcel
	 * constructor replaces it with whatever was written, which may be null.
	 */
	private String currencyType = CurrencyTypeConstants.CNY;

	private long localCreatedTime;

	private String productName;

	/**
	 * Stamps the creation time, in milliseconds since the epoch, from the local clock.
	 */
	public IPCOrderInfo() {
		this.localCreatedTime = System.currentTimeMillis();
	}

	/**
	 * Here the time comes from the parcel, not the clock, so a rebuilt order keeps the sender's
	 * timestamp.
	 */
	public IPCOrderInfo(Parcel src) {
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

	public String getAppKey() {
		return appKey;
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

	public String getOpenId() {
		return openId;
	}

	public String getProductName() {
		return productName;
	}

	/**
	 * Reads must follow writeToParcel exactly: order id, app id, app key, open id, time, amounts,
	 * currency, product name, then extra data. Swapping two string reads would not fail, but it
	 * would silently swap their values.
	 */
	public void readFromParcel(Parcel src) {
		this.cpOrderId = src.readString();
		this.appId = src.readString();
		this.appKey = src.readString();
		this.openId = src.readString();
		this.localCreatedTime = src.readLong();
		this.amounts = src.readInt();
		this.currencyType = src.readString();
		this.productName = src.readString();
		this.cpExtraData = src.readString();
	}

	public void setAmounts(int amounts) {
		this.amounts = amounts;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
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

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.cpOrderId);
		dest.writeString(this.appId);
		dest.writeString(this.appKey);
		dest.writeString(this.openId);
		dest.writeLong(this.localCreatedTime);
		dest.writeInt(this.amounts);
		dest.writeString(this.currencyType);
		dest.writeString(this.productName);
		dest.writeString(this.cpExtraData);
	}

}
