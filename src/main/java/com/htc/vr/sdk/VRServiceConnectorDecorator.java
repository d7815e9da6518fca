/*
 * Wraps another VRBaseServiceConnector and passes each overridden callback on to it unchanged, so
 * a subclass overrides only what it changes and inherits forwarding for the rest. With the
 * no-argument constructor the wrapped connector is null and every forwarding method does nothing.
 * Callbacks not overridden here, such as interaction mode, gaze trigger and environment
 * verification, keep the base class behavior and never reach the wrapped connector.
 */
package com.htc.vr.sdk;

import android.app.Activity;
import android.content.ServiceConnection;
import android.os.Bundle;

public abstract class VRServiceConnectorDecorator extends VRBaseServiceConnector{
	protected VRBaseServiceConnector mServiceConnector;
	
    /**
     * SERVICE_CLASS_NAME is computed once from SERVICE_PACKAGE_NAME during construction. Changing
     * the package name later leaves the class name unchanged, so both must be set to change it.
     */
    protected String SERVICE_PACKAGE_NAME = "com.htc.vr.core.server";
    protected String SERVICE_CLASS_NAME = SERVICE_PACKAGE_NAME
            + ".VROverlayServiceManager";
    
    private final static String TAG = "VRSCD";
    
    protected Activity mOwner;
    protected ServiceConnection mConnection;
	
	public VRServiceConnectorDecorator(){
	}
	
	public VRServiceConnectorDecorator(VRBaseServiceConnector connector){
		mServiceConnector = connector;
	}
	
	@Override
	public void onButtonEvent(int type, int data){
		if (mServiceConnector != null){
			mServiceConnector.onButtonEvent(type, data);
		}
	}
	@Override
	public void onButtonEvent(int type, int data, int timestamp){
		if (mServiceConnector != null){
			mServiceConnector.onButtonEvent(type, data, timestamp);
		}
	}

	@Override
	public void onCreate(Activity owner, Bundle savedInstanceState) {
        if (mServiceConnector != null){
            mServiceConnector.onCreate(owner, savedInstanceState);
        }
	}

    @Override
    public void onDefaultTriggerIdChanged(int triggerId) {
        if (mServiceConnector != null){
            mServiceConnector.onDefaultTriggerIdChanged(triggerId);
        }
    }

	@Override
	public void onDestroy() {
        if (mServiceConnector != null){
            mServiceConnector.onDestroy();
        }
	}
	
	@Override
	public void onHMDLostTracking(boolean is_lost){
		if (mServiceConnector != null){
			mServiceConnector.onHMDLostTracking(is_lost);
		}
	}
	
	@Override
	public void onOverlayDismiss(int overlay_id){
		if (mServiceConnector != null){
			mServiceConnector.onOverlayDismiss(overlay_id);
		}
	}
	
	@Override
	public void onOverlayShow(int overlay_id){
		if (mServiceConnector != null){
			mServiceConnector.onOverlayShow(overlay_id);
		}
	}
	
	@Override
	public void onRayEvent(int hit, float x, float y, int ray_id){
		if (mServiceConnector != null){
			mServiceConnector.onRayEvent(hit, x, y, ray_id);
		}
	}
	
	@Override
	public void onVRActivityPause(){
		if (mServiceConnector != null){
			mServiceConnector.onVRActivityPause();
		}
	}
	
	@Override
	public void onVRActivityResume(){
		if (mServiceConnector != null){
			mServiceConnector.onVRActivityResume();
		}
	}
	
	@Override
	public void triggerClientReady(){
		if (mServiceConnector != null){
			mServiceConnector.triggerClientReady();
		}
	}
	
	@Override
	public void onVROverlayResume(){
		if (mServiceConnector != null){
			mServiceConnector.onVROverlayResume();
		}
	}
}
