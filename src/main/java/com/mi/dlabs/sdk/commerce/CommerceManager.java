/*
 * Wraps the AppSdkClient singleton to log in and create pay orders, passing the SDK's results on
 * to one IPaymentCallback. registerPayService must run first. It stores the context, app id and
 * key, initializes the client, and installs a listener that re-initializes the client if its
 * service dies. login and createPaymentBill pass this object as the SDK listener, so their results
 * arrive in loginProcessFinished and onCreatePayOrderInfoCallback.
 */
package com.mi.dlabs.sdk.commerce;

import android.content.Context;
import android.util.Log;

import com.mi.dlabs.vr.appsdk.callback.AppSdkServiceDiedListener;
import com.mi.dlabs.vr.appsdk.callback.MiLoginProcessListener;
import com.mi.dlabs.vr.appsdk.callback.VRPayProcessListener;
import com.mi.dlabs.vr.appsdk.client.AppSdkClient;
import com.mi.dlabs.vr.appsdkservice.data.IPCOrderInfo;
import com.mi.dlabs.vr.appsdkservice.data.MiVRAccountInfo;

public class CommerceManager implements MiLoginProcessListener, VRPayProcessListener{
	private Context context = null;
	private String appId = null;
	private String appKey = null;
	/**
	 * Stays null until registerPayService runs; the result handlers check it and drop results
	 * while it is unset.
	 */
	private IPaymentCallback paymentCallback = null; 
	public void registerPayService(Context context, String appId, String appKey, IPaymentCallback callback){		
		this.context = context;
		this.appId = appId;
		this.appKey = appKey;
		this.paymentCallback = callback;
		Log.d("CommerceManager", "registerPayService with appid " + appId);
		AppSdkClient.getInstance().init(this.context, this.appId, this.appKey);
		// Re-initialize the SDK client with the current settings when its service dies
		AppSdkClient.getInstance().setAppSdkServiceDiedListener(new AppSdkServiceDiedListener() {
			@Override
			public void onAppSdkServiceDied() {
				// Reads the fields when the service dies, so values from a later
				// registerPayService call are the ones used.
				AppSdkClient.getInstance().init(CommerceManager.this.context, CommerceManager.this.appId, CommerceManager.this.appKey);
			}
		});
		
	}

	public void login(){
		AppSdkClient.getInstance().login(this);
		
	}
	@Override
	public void onCreatePayOrderInfoCallback(int recode, IPCOrderInfo orderInfo) {
		if(paymentCallback != null)
			paymentCallback.OnCreateBillFinished(recode, orderInfo);
	}

	@Override
	public void onPayOrder3DUIStart(IPCOrderInfo orderInfo) {
	}
	
    public void createPaymentBill(final String paymentCode, final String name,
        			final String openId, final int totalprice){
    	Log.d("CommerceManager", "createPaymentBill, orderId:" + paymentCode + " name: " + name + " openId: " + openId + ", totalprice: " + totalprice);
    	IPCOrderInfo orderInfo = new IPCOrderInfo();
    	// appId and appKey are still null here if registerPayService has not been called.
    	orderInfo.setAppId(appId);
    	orderInfo.setAppKey(appKey);
    	// totalprice is passed on as the amount without conversion.
    	orderInfo.setAmounts(totalprice);
    	orderInfo.setProductName(name);
    	orderInfo.setCpOrderId(paymentCode);
    	orderInfo.setOpenId(openId);

        // Because this object is the listener, the result is delivered to
        // onCreatePayOrderInfoCallback.
        AppSdkClient.getInstance().createPayOrderInfo(orderInfo, this);
    }
    @Override
    public void loginProcessFinished(int errCode, MiVRAccountInfo accountInfo)
    {
    	Log.d("CommerceManager", "loginProcessFinished with code " + errCode);
    	if(paymentCallback != null){
    		paymentCallback.OnLoginFinished(errCode, accountInfo);
    	}    
    }

	
}
