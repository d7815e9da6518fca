/*
 * Lists the callbacks a VR service connector implements: activity create, pause, resume and
 * destroy, overlay show and dismiss, button, ray, gaze and interaction-mode input, tracking loss,
 * default trigger changes and the result of environment verification.
 */
package com.htc.vr.sdk;

import android.app.Activity;
import android.os.Bundle;

/**
 * Callbacks that the VR platform hands to its service connectors.
 */
public interface VRServiceConnector {
    void onCreate(Activity act, Bundle bundle);

    void onDestroy();

    void triggerClientReady();

    void onVRActivityPause();

    void onVRActivityResume();

    void onVROverlayResume();

    void onGazeTriggerChange(int type);

    void onInteractionModeChange(int type);

    /**
     * Two button overloads exist; this one also carries a repeat count with the event.
     */
    void onButtonEvent(int buttonId, int event, int repeat);

    void onButtonEvent(int buttonId, int event);

    void onRayEvent(int remoteId, float x, float y, int event);

    void onHMDLostTracking(boolean bLostTracking);

    void onDefaultTriggerIdChanged(int id);

    void onVrEnvironmentVerifyCompleted(boolean isSupport);

    void onOverlayShow(int overlayType);

    void onOverlayDismiss(int overlayType);
}
