/*
 * Receives the result codes and data that CommerceManager passes on after login and pay-order
 * creation.
 */
package com.mi.dlabs.sdk.commerce;

import com.mi.dlabs.vr.appsdkservice.data.IPCOrderInfo;
import com.mi.dlabs.vr.appsdkservice.data.MiVRAccountInfo;

public interface IPaymentCallback {
	void OnLoginFinished(int loginrecode, MiVRAccountInfo accountInfo);
	void OnCreateBillFinished(int createBillcode,
			IPCOrderInfo orderInfo);
}
