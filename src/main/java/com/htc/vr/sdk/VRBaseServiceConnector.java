/*
 * Gives every VRServiceConnector callback an empty body, so a subclass overrides only the
 * lifecycle, input, tracking and overlay events it needs. None of these defaults does anything or
 * keeps state.
 */
package com.htc.vr.sdk;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

abstract public class VRBaseServiceConnector implements VRServiceConnector
{
  public void onCreate(Activity act, Bundle bundle) { };

  public void onDestroy() { };

  public void triggerClientReady() { };

  public void onVRActivityPause() { };

  public void onVRActivityResume() { };

  public void onVROverlayResume() { };

  public void onGazeTriggerChange(int type) { };

  public void onInteractionModeChange(int type) { };

  /**
   * The two onButtonEvent overloads differ only by the repeat count, and both do nothing here.
   */
  public void onButtonEvent(int buttonId, int event, int repeat) { };

  public void onButtonEvent(int buttonId, int event) { };

  public void onRayEvent(int remoteId, float x, float y, int event) { };

  public void onHMDLostTracking(boolean bLostTracking) { };

  public void onDefaultTriggerIdChanged(int id) { };

  public void onVrEnvironmentVerifyCompleted(boolean isSupport) { };

  /**
   * Static, so one list is shared by all instances and subclasses; this class neither fills nor
   * reads it.
   */
  protected static List<Bitmap> mLoadingAnimation = new ArrayList<Bitmap>();

  public void onOverlayShow(int overlayType) { };
  public void onOverlayDismiss(int overlayType) { };
}
