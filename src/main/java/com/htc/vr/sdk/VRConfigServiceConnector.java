/*
 * Reads VR device settings from two sources, the activity decorator's config strings and a bound
 * IVRConfigService remote service, turns their JSON, hex colors and number lists into attribute
 * objects, and sends them to native code through VRPlatform. onCreate binds the service and starts
 * a handler thread. serviceConn stores the binder, sends the watchdog settings and posts the
 * virtual-wall task. onVrEnvironmentVerifyCompleted applies controller and overlay settings from
 * the decorator, falls back to the service if that fails, and then applies performance settings.
 * triggerClientReady applies the stencil mesh and neck model settings and requests the virtual
 * wall. mServiceConnected and mService gate every service read, and onDestroy unbinds the service
 * and stops the handler thread.
 */
package com.htc.vr.sdk;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;

import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vive.wave.vr.oem.lib.IVRConfigService;

/**
 * Each apply step catches and logs its own exceptions. A bad or missing config entry therefore
 * skips only that step and does not stop the steps that follow.
 */
public class VRConfigServiceConnector extends VRBaseServiceConnector {
    private static final String TAG = VRConfigServiceConnector.class.getSimpleName();
    /**
     * Supplies app-side config strings through getConfigData and may be null. Most decorator reads
     * check for null first. The virtual-wall task does not check; it hits an exception instead and
     * falls back to the service.
     */
    protected VRActivityDecorator mDecorator = null;
    /**
     * Used as the context for both bindService and unbindService, so onDestroy relies on it being
     * the same activity that did the binding.
     */
    protected Activity mOwner;

    public VRConfigServiceConnector(VRActivityDecorator decorator) {
        mDecorator = decorator;
    }

    @Override
    public void onCreate(Activity owner, Bundle savedInstanceState) {
        Log.d(TAG, "VRConfigServiceConnector onCreate");
        mOwner = owner;

        // Skips binding while a connection is already live, for example on a repeated onCreate
        // after the service has connected.
        if (!mServiceConnected) {
            // An explicit intent that names the service component by package and class, so no
            // intent resolution takes place.
            Intent viveIntent = new Intent()
                    .setClassName("vive.wave.vr.oem",
                            "vive.wave.vr.oem.data.config.VRConfigService");
            final String SERVICE_VER = "2.1.8";
            // The client version is sent as a string extra. isCurrentVersionLE parses the same
            // literal value.
            viveIntent.putExtra("VERSION", SERVICE_VER);
            mOwner.bindService(viveIntent, serviceConn, Context.BIND_AUTO_CREATE);
            // Set right after the call, whatever bindService returned. onDestroy decides whether
            // to unbind from this flag alone.
            mBound = true;
            Log.d(TAG, "VRConfigServiceConnector bind oem-service : bindService");
        }

        // Tasks posted through mHandler, including mUpdateVirtualWall, run on this background
        // looper and not on the caller's thread. The handler must exist before onServiceConnected
        // or triggerClientReady posts to it.
        HandlerThread handlerThread = new HandlerThread(VRConfigServiceConnector.class.getSimpleName() + " Thread");
        handlerThread.start();
        mHandler = new Handler(handlerThread.getLooper());
    }

    @Override
    public void onDestroy() {
        // Unbinds whenever onCreate bound, also after onServiceDisconnected or a null binder.
        if (mBound) {
            // Cleared before unbinding so that a second onDestroy does not unbind again.
            mBound = false;
            mOwner.unbindService(serviceConn);
            Log.d(TAG, "unBind service.");
        }

        if (mHandler != null) {
            // quitSafely lets messages that are already due, such as a pending virtual-wall
            // update, run before the thread ends, and drops messages scheduled for later.
            mHandler.getLooper().quitSafely();
        }
        Log.d(TAG, "onDestroy");
    }

    /**
     * This overload, and the ray, gaze, trigger, interaction-mode and overlay callbacks below, are
     * overridden but do nothing in this connector.
     */
    @Override
    public void onButtonEvent(int buttonId, int status) {

    }

    @Override
    public void onButtonEvent(int buttonId, int status, int type) {

    }

    @Override
    public void onRayEvent(int action, float x, float y, int type) {

    }

    @Override
    public void onGazeTriggerChange(int type) {

    }

    @Override
    public void onDefaultTriggerIdChanged (int triggerId) {
    }

    @Override
    public void onInteractionModeChange(int mode) {

    }

    @Override
    public void onVrEnvironmentVerifyCompleted(boolean isCompleted) {
        // The decorator path runs first. A false result, which also covers a null decorator or a
        // failed controller step, triggers the service path. The isCompleted value is never read.
        if (!setOverlayAttributeFromServer())
        {
            Log.d(TAG, "onVrEnvironmentVerifyCompleted() get attribute from server failed!");
            // Reads the same controller and overlay keys through the bound service. It does
            // nothing if the service is not connected yet.
            setOverlayAttributeFromOem();
        }

        // read and set performance atribute.
        setPerformanceAttribute();
    }

    @Override
    public void triggerClientReady() {
        Log.d(TAG, "triggerClientReady");

        // Both steps read their config when the client is ready. The stencil mesh comes only from
        // the service and the neck model only from the decorator.
        setStencilMeshAttribute();
        setSetNeckModelOffset();

        // The flag must be set before posting, because mUpdateVirtualWall returns at once while
        // the flag is false. It stays true until one attempt succeeds, so the later post from
        // onServiceConnected retries an attempt that failed.
        virtualWallNeedUpdate = true;
        mHandler.post(mUpdateVirtualWall);
    }

    @Override
    public void onVRActivityPause() {
        // Pause and resume only write a log line; no state is saved or restored.
        Log.d(TAG, "onVROverlayPause");
    }

    @Override
    public void onVRActivityResume() {
        Log.d(TAG, "onVROverlayResume");
    }

    @Override
    public void onOverlayShow(int overlayId) {

    }

    @Override
    public void onOverlayDismiss(int overlayId) {

    }

    /**
     * interface IVRConfigService
     */
    private boolean mServiceConnected = false;
    // The binding lasts until onDestroy, also through a disconnect or a null binder.
    private boolean mBound = false;
    /**
     * The raw binder from onServiceConnected. Each user wraps it with
     * IVRConfigService.Stub.asInterface and also checks mServiceConnected. Both are cleared on
     * disconnect.
     */
    private IBinder mService = null;

    /**
     * VR App Overlay properties
     */
    public class OverlayAttribute
    {
        /**
         * Enable flags are copied from the JSON "enable" integers. They stay 0 when their node is
         * an empty string.
         */
        public int mEnableGaze = 0;
        public int mEnableLoading = 0;
        public int mEnableBlockBG = 0;
        /**
         * Color components lie in 0..1 and come from a #RRGGBB hex string. They stay 0 when the
         * color fails isColorFormat.
         */
        public float mBlockBGColorR = 0.0f;
        public float mBlockBGColorG = 0.0f;
        public float mBlockBGColorB = 0.0f;
    }

    /**
     * Filled only by the decorator overload of setOverlayAttribute and returned by
     * getOverlayAttribute. It is null until that overload runs.
     */
    private OverlayAttribute mOverlayAttribute = null;

    /**
     * VR App Overlay Controller properties
     */
    public class ControllerBeamAttribute
    {
        /**
         * Widths and length are passed through as read. Colors are 0..1 components, and alpha is 1
         * for a six-digit color.
         */
        public float mStartWidth = 0.0f;
        public float mEndWidth = 0.0f;
        public float mLength = 0.0f;
        public float mStartColorR = 0.0f;
        public float mStartColorG = 0.0f;
        public float mStartColorB = 0.0f;
        public float mStartColorA = 0.0f;
        public float mEndColorR = 0.0f;
        public float mEndColorG = 0.0f;
        public float mEndColorB = 0.0f;
        public float mEndColorA = 0.0f;
    }

    public class ControllerPointAttribute
    {
        /**
         * Diameter and distance are copied straight from the JSON. The color follows the same
         * rules as the beam colors.
         */
        public float mPointDiameter = 0.0f;
        public float mPointDistance = 0.0f;
        public float mPointColorR = 0.0f;
        public float mPointColorG = 0.0f;
        public float mPointColorB = 0.0f;
        public float mPointColorA = 0.0f;
    }

    public class ControllerArmModelAttribute
    {
        /**
         * Each X/Y/Z triple comes from one JSON array, using indices 0, 1 and 2 in that order.
         */
        public float mHeadToElbowOffsetX = 0.0f;
        public float mHeadToElbowOffsetY = 0.0f;
        public float mHeadToElbowOffsetZ = 0.0f;
        public float mElbowToWristOffsetX = 0.0f;
        public float mElbowToWristOffsetY = 0.0f;
        public float mElbowToWristOffsetZ = 0.0f;
        public float mWristToControllerOffsetX = 0.0f;
        public float mWristToControllerOffsetY = 0.0f;
        public float mWristToControllerOffsetZ = 0.0f;
        public float mElbowPitchAngleOffsetX = 0.0f;
        public float mElbowPitchAngleOffsetY = 0.0f;
        public float mElbowPitchAngleOffsetZ = 0.0f;
        /**
         * Scalars are read with getJsonFloat, so each of these keys must be present.
         */
        public float mElbowPitchAngleMin = 0.0f;
        public float mElbowPitchAngleMax = 0.0f;
        public float mElbowYAxisRaiseHeight = 0.0f;
        public float mElbowZAxisRaiseDepth = 0.0f;
    }

    public class WatchDogConfig
    {
        /**
         * Millisecond values copied from watchdog_config. All six keys must be present, otherwise
         * none are sent.
         */
        public int mDefaultTimeoutMs = 0;
        public int mDefaultWarningMs = 0;
        public int mUnityTimeoutMs = 0;
        public int mUnityWarningMs = 0;
        public int mSubmitTimeoutMs = 0;
        public int mSubmitWarningMs = 0;
    }

    /**
     * Created in onCreate and null before that, so posting before onCreate has run is not
     * possible.
     */
    Handler mHandler = null;

    /**
     * Public and held in a field so that the same instance reaches both bindService and
     * unbindService; Android requires the same connection object for both calls.
     */
    public ServiceConnection serviceConn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            Log.d(TAG, "VRConfigServiceConnector bind oem-service : ServiceConnected");
            // A null binder leaves mServiceConnected false, so every service read is skipped.
            // mBound stays true so that onDestroy still unbinds.
            if (service == null) {
                Log.e(TAG, "onServiceConnected bind oem-service : [Error] IBinder service is null");
            } else {
                mService = service;
                mServiceConnected = true;

                try {
                    // This wrapped interface is used only for the watchdog step; the other helpers
                    // wrap mService themselves. The virtual-wall task posted after it does work
                    // only if triggerClientReady already set virtualWallNeedUpdate and no earlier
                    // attempt succeeded.
                    IVRConfigService configService = IVRConfigService.Stub.asInterface(mService);

                    // With the fixed current version 2.1.8 against 2.0.27, the parts compare as
                    // 2<=2 (true) and then 1<=0 (false), so the result is false. The service
                    // overlay settings are therefore not applied here; they arrive only through
                    // the fallback in onVrEnvironmentVerifyCompleted.
                    boolean bNewOem = isCurrentVersionLE(2, 0, 27);
                    if (bNewOem)
                    {
                        setOverlayAttributeFromOem();
                    }

                    /// watchdog configuration
                    setWatchDogConfig(configService);

                    /// virtualWall
                    mHandler.post(mUpdateVirtualWall);

                } catch (Exception e) {
                    Log.e(TAG, "Exception:\n" + e);
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            Log.d(TAG, "VRConfigServiceConnector bind oem-service : ServiceDisconnected");
            // Clearing both fields stops later reads from using a dead binder. The binding itself
            // stays until onDestroy.
            mService = null;
            mServiceConnected = false;
        }
    };

    /**
     * Service counterpart of the decorator overload below. It builds a fresh OverlayAttribute and
     * sends it to native code without storing it, so getOverlayAttribute never sees these values.
     */
    private void setOverlayAttribute(IVRConfigService configSvc) {
        try {
            // A null or empty value skips the whole step and writes a log line.
            String overlayPropertyNodedJson = configSvc.getConfigValue("overlay_property");
            if ((overlayPropertyNodedJson != null) && overlayPropertyNodedJson.isEmpty() == false) {
                JSONObject overlayPropertyNode = new JSONObject(overlayPropertyNodedJson);
                OverlayAttribute attribute = new OverlayAttribute();

                // getString throws when the key is absent, which ends the method in the outer
                // catch before anything is sent. An empty string skips only this node. The text is
                // parsed again as its own JSON object.
                String gazeNodeJson = overlayPropertyNode.getString("gaze");
                if (gazeNodeJson.isEmpty() == false) {
                    JSONObject gazeNode = new JSONObject(gazeNodeJson);
                    // getJsonInt throws if "enable" is missing, which also ends the method without
                    // a native call.
                    attribute.mEnableGaze = getJsonInt(gazeNode, "enable");
                }
                else
                {
                    Log.i(TAG, "setOverlayAttribute() cannot find gaze node");
                }

                // The same rules as the gaze node: the key is required and an empty value is
                // tolerated.
                String loadingNodeJson = overlayPropertyNode.getString("loading");
                if (loadingNodeJson.isEmpty() == false) {
                    JSONObject loadingNode = new JSONObject(loadingNodeJson);
                    attribute.mEnableLoading = getJsonInt(loadingNode, "enable");
                }
                else
                {
                    Log.i(TAG, "setOverlayAttribute() cannot find loading node");
                }

                String blockBBNodeJson = overlayPropertyNode.getString("block_bg");
                if (blockBBNodeJson.isEmpty() == false) {
                    JSONObject blockBBNode = new JSONObject(blockBBNodeJson);
                    attribute.mEnableBlockBG = getJsonInt(blockBBNode, "enable");

                    String blockBbColor = getJsonString(blockBBNode, "color");
                    Log.i(TAG, "setOverlayAttribute() blockBbColor = " + blockBbColor);
                    // isColorFormat accepts both #RRGGBB and #RRGGBBAA, but only the first six
                    // digits are used here, so any alpha is ignored. For example, #FF8000 gives R
                    // 255/255 = 1.0, G 128/255 ≈ 0.502 and B 0.
                    if ((blockBbColor.isEmpty() == false) && isColorFormat(blockBbColor)) {
                        // hex color string to normalized components
                        attribute.mBlockBGColorR = Integer.parseInt(blockBbColor.substring(1, 3), 16) / 255.0f;
                        attribute.mBlockBGColorG = Integer.parseInt(blockBbColor.substring(3, 5), 16) / 255.0f;
                        attribute.mBlockBGColorB = Integer.parseInt(blockBbColor.substring(5, 7), 16) / 255.0f;
                    }
                }
                else
                {
                    Log.i(TAG, "setOverlayAttribute() cannot find block_bg node");
                }

                Log.i(TAG, "setOverlayAttribute() mEnableGaze = " + attribute.mEnableGaze + " mEnableLoading = " + attribute.mEnableLoading +
                    " mEnableBlockBG = " + attribute.mEnableBlockBG + " mBlockBGColorR = " + attribute.mBlockBGColorR +
                    " mBlockBGColorG = " + attribute.mBlockBGColorG + " mBlockBGColorB = " + attribute.mBlockBGColorB);
                // Reached only when all three node keys were read without an exception.
                VRPlatform.nativeSetOverlayAttributeClass(attribute);
            }
            else
            {
                Log.i(TAG, "setOverlayAttribute() cannot find overlay_property node");
            }
        } catch (Exception e) {
            Log.e(TAG, "setOverlayAttribute() overlay_property e = " + e);
        }
    }

    /**
     * Same parsing as the service overload, but it reads through decorator.getConfigData, keeps
     * the result in mOverlayAttribute and returns true only after the native call. It catches
     * every exception itself, yet callers still need a try because of the declared throws clause.
     */
    private boolean setOverlayAttribute(VRActivityDecorator decorator) throws Exception {
        boolean bSuccess = false;

        try {
            String overlayPropertyNodedJson = decorator.getConfigData("overlay_property");
            if ((overlayPropertyNodedJson != null) && overlayPropertyNodedJson.isEmpty() == false) {
                JSONObject overlayPropertyNode = new JSONObject(overlayPropertyNodedJson);
                // The field is replaced before parsing. If a later read throws,
                // getOverlayAttribute returns this partly filled object while the method returns
                // false.
                mOverlayAttribute = new OverlayAttribute();

                String gazeNodeJson = overlayPropertyNode.getString("gaze");
                if (gazeNodeJson.isEmpty() == false) {
                    JSONObject gazeNode = new JSONObject(gazeNodeJson);
                    mOverlayAttribute.mEnableGaze = getJsonInt(gazeNode, "enable");
                }
                else
                {
                    Log.i(TAG, "setOverlayAttribute() cannot find gaze node");
                }

                String loadingNodeJson = overlayPropertyNode.getString("loading");
                if (loadingNodeJson.isEmpty() == false) {
                    JSONObject loadingNode = new JSONObject(loadingNodeJson);
                    mOverlayAttribute.mEnableLoading = getJsonInt(loadingNode, "enable");
                }
                else
                {
                    Log.i(TAG, "setOverlayAttribute() cannot find loading node");
                }

                String blockBBNodeJson = overlayPropertyNode.getString("block_bg");
                if (blockBBNodeJson.isEmpty() == false) {
                    JSONObject blockBBNode = new JSONObject(blockBBNodeJson);
                    mOverlayAttribute.mEnableBlockBG = getJsonInt(blockBBNode, "enable");

                    String blockBbColor = getJsonString(blockBBNode, "color");
                    Log.i(TAG, "setOverlayAttribute() blockBbColor = " + blockBbColor);
                    // Same color handling as the service overload: six hex digits are used and any
                    // alpha digits are ignored.
                    if ((blockBbColor.isEmpty() == false) && isColorFormat(blockBbColor)) {
                        // hex color string to normalized components
                        mOverlayAttribute.mBlockBGColorR = Integer.parseInt(blockBbColor.substring(1, 3), 16) / 255.0f;
                        mOverlayAttribute.mBlockBGColorG = Integer.parseInt(blockBbColor.substring(3, 5), 16) / 255.0f;
                        mOverlayAttribute.mBlockBGColorB = Integer.parseInt(blockBbColor.substring(5, 7), 16) / 255.0f;
                    }
                }
                else
                {
                    Log.i(TAG, "setOverlayAttribute() cannot find block_bg node");
                }

                Log.i(TAG, "setOverlayAttribute() mEnableGaze = " + mOverlayAttribute.mEnableGaze + " mEnableLoading = " + mOverlayAttribute.mEnableLoading +
                        " mEnableBlockBG = " + mOverlayAttribute.mEnableBlockBG + " mBlockBGColorR = " + mOverlayAttribute.mBlockBGColorR +
                        " mBlockBGColorG = " + mOverlayAttribute.mBlockBGColorG + " mBlockBGColorB = " + mOverlayAttribute.mBlockBGColorB);
                VRPlatform.nativeSetOverlayAttributeClass(mOverlayAttribute);
                bSuccess = true;
            }
            else
            {
                Log.i(TAG, "setOverlayAttribute() cannot find overlay_property node");
            }
        } catch (Exception e) {
            Log.e(TAG, "setOverlayAttribute() overlay_property e = " + e);
        }

        return bSuccess;
    }

    /**
     * Applies two independent settings in separate try blocks. A bad position string does not stop
     * the beam, pointer and arm settings, and a bad controller_property does not undo a position
     * that was already sent.
     */
    private void setOverlayControllerAttribute(IVRConfigService configSvc) {
        try {
            /// \Overlay Position
            String position = configSvc.getConfigValue("overlayControllerPosition");
            Log.i(TAG, "setOverlayControllerAttribute() position = " + position);
            if ((position != null) && position.isEmpty() == false)
            {
                // Expects three comma-separated decimals with no spaces and a digit on each side
                // of the point. For example, "0.2,-0.5,-0.3" gives x 0.2, y -0.5 and z -0.3, while
                // "1,2,3" or "0.2, -0.5, -0.3" does not match and nothing is sent. Because find()
                // is used, other text may surround the match.
                Pattern pattern = Pattern.compile("(-?[0-9]\\d*\\.\\d+),(-?[0-9]\\d*\\.\\d+),(-?[0-9]\\d*\\.\\d+)");
                final Matcher matcher = pattern.matcher(position);
                if (matcher.find())
                {
                    try {
                        final MatchResult matchResult = matcher.toMatchResult();
                        float x = Float.parseFloat(matchResult.group(1));
                        float y = Float.parseFloat(matchResult.group(2));
                        float z = Float.parseFloat(matchResult.group(3));
                        Log.i(TAG, "setOverlayControllerAttribute() x = " + x + " y = " + y + " z = " + z);
                        VRPlatform.nativeSetControllerTranslation(x, y, z);
                    } catch (Exception e) {
                        Log.i(TAG, "setOverlayControllerAttribute() e = " + e);
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "setOverlayControllerAttribute() overlayControllerPosition e = " + e);
        }

        try {
            // If one of the three node keys is missing, getString throws and the nodes after it
            // are skipped. Sub-setters called earlier have already sent their values; for example,
            // a missing pointer key leaves the beam applied and the arm skipped.
            String controllerPropertyNodedJson = configSvc.getConfigValue("controller_property");
            if ((controllerPropertyNodedJson != null) && controllerPropertyNodedJson.isEmpty() == false) {
                JSONObject controllerPropertyNode = new JSONObject(controllerPropertyNodedJson);

                /// \Beam
                String beamNodeJson = controllerPropertyNode.getString("beam");
                if (beamNodeJson.isEmpty() == false) {
                    // setBeamAttribute catches its own JSON errors, so a bad beam node does not
                    // stop the pointer and arm nodes.
                    setBeamAttribute(new JSONObject(beamNodeJson));
                }
                else
                {
                    Log.i(TAG, "setOverlayControllerAttribute() cannot find beam node");
                }

                /// \Pointer
                String pointerNodeJson = controllerPropertyNode.getString("pointer");
                if (pointerNodeJson.isEmpty() == false) {
                    setPointAttribute(new JSONObject(pointerNodeJson));
                }
                else
                {
                    Log.i(TAG, "setOverlayControllerAttribute() cannot find pointer node");
                }

                /// \Arm
                String armNodeJson = controllerPropertyNode.getString("arm");
                if (armNodeJson.isEmpty() == false) {
                    // An arm value that is not a JSON array fails with ClassCastException.
                    // setCtrllerArmModelAttribute does not catch that, so it lands in the outer
                    // catch here.
                    setCtrllerArmModelAttribute(new JSONObject(armNodeJson));
                }
                else
                {
                    Log.i(TAG, "setOverlayControllerAttribute() cannot find arm node");
                }
            }
            else
            {
                Log.i(TAG, "setOverlayControllerAttribute() cannot find controller_property node");
            }
        } catch (Exception e) {
            Log.e(TAG, "setOverlayControllerAttribute() controller_property e = " + e);
        }
    }

    /**
     * Returns true if the position was sent or all three controller_property node keys were read.
     * Failures that the beam, pointer and arm setters catch themselves do not change the result.
     * For example, a valid position with no controller_property gives true, and neither gives
     * false.
     */
    private boolean setOverlayControllerAttribute(VRActivityDecorator decorator) {
        boolean bSuccess = false;
        try {
            /// \Overlay Position
            String position = decorator.getConfigData("overlayControllerPosition");
            Log.i(TAG, "setOverlayControllerAttribute() position = " + position);
            if ((position != null) && position.isEmpty() == false)
            {
                Pattern pattern = Pattern.compile("(-?[0-9]\\d*\\.\\d+),(-?[0-9]\\d*\\.\\d+),(-?[0-9]\\d*\\.\\d+)");
                final Matcher matcher = pattern.matcher(position);
                if (matcher.find())
                {
                    try {
                        final MatchResult matchResult = matcher.toMatchResult();
                        float x = Float.parseFloat(matchResult.group(1));
                        float y = Float.parseFloat(matchResult.group(2));
                        float z = Float.parseFloat(matchResult.group(3));
                        Log.i(TAG, "setOverlayControllerAttribute() x = " + x + " y = " + y + " z = " + z);
                        VRPlatform.nativeSetControllerTranslation(x, y, z);
                        bSuccess = true;
                    } catch (Exception e) {
                        Log.i(TAG, "setOverlayControllerAttribute() e = " + e);
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "setOverlayControllerAttribute() overlayControllerPosition e = " + e);
        }

        try {
            String controllerPropertyNodedJson = decorator.getConfigData("controller_property");
            if ((controllerPropertyNodedJson != null) && controllerPropertyNodedJson.isEmpty() == false) {
                JSONObject controllerPropertyNode = new JSONObject(controllerPropertyNodedJson);

                /// \Beam
                String beamNodeJson = controllerPropertyNode.getString("beam");
                if (beamNodeJson.isEmpty() == false) {
                    setBeamAttribute(new JSONObject(beamNodeJson));
                }
                else
                {
                    Log.i(TAG, "setOverlayControllerAttribute() cannot find beam node");
                }

                /// \Pointer
                String pointerNodeJson = controllerPropertyNode.getString("pointer");
                if (pointerNodeJson.isEmpty() == false) {
                    setPointAttribute(new JSONObject(pointerNodeJson));
                }
                else
                {
                    Log.i(TAG, "setOverlayControllerAttribute() cannot find pointer node");
                }

                /// \Arm
                String armNodeJson = controllerPropertyNode.getString("arm");
                if (armNodeJson.isEmpty() == false) {
                    setCtrllerArmModelAttribute(new JSONObject(armNodeJson));
                }
                else
                {
                    Log.i(TAG, "setOverlayControllerAttribute() cannot find arm node");
                }
                // Set only after the arm call returns, so a ClassCastException from the arm node
                // leaves the result decided by the position step alone.
                bSuccess = true;
            }
            else
            {
                Log.i(TAG, "setOverlayControllerAttribute() cannot find controller_property node");
            }
        } catch (Exception e) {
            Log.e(TAG, "setOverlayControllerAttribute() controller_property e = " + e);
        }

        return bSuccess;
    }

    /**
     * Every key is required. A missing width, length or color throws JSONException, which is
     * logged and leaves the native beam settings unchanged. A color that is present but not in #
     * hex form leaves its four components at 0, alpha included.
     */
    private void setBeamAttribute(JSONObject jsonObject) {
        ControllerBeamAttribute attribute = new ControllerBeamAttribute();

        try {
            attribute.mStartWidth = getJsonFloat(jsonObject, "start_width");
            attribute.mEndWidth = getJsonFloat(jsonObject, "end_width");
            attribute.mLength = getJsonFloat(jsonObject, "length");

            String start_color = getJsonString(jsonObject, "start_color");
            Log.i(TAG, "setBeamAttribute() start_color = " + start_color);
            if ((start_color.isEmpty() == false) && isColorFormat(start_color)) {
                // Each pair of hex digits after '#' becomes a 0..1 component. For example,
                // #FF000080 gives R 1.0, G 0, B 0 and A 128/255 ≈ 0.502.
                attribute.mStartColorR = Integer.parseInt(start_color.substring(1, 3), 16) / 255.0f;
                attribute.mStartColorG = Integer.parseInt(start_color.substring(3, 5), 16) / 255.0f;
                attribute.mStartColorB = Integer.parseInt(start_color.substring(5, 7), 16) / 255.0f;
                attribute.mStartColorA = start_color.length() < 9 ? 1.0f // #RRGGBB is opaque
                        : Integer.parseInt(start_color.substring(7, 9), 16) / 255.0f;
            }

            String end_color = getJsonString(jsonObject, "end_color");
            Log.i(TAG, "setBeamAttribute() end_color = " + end_color);
            if ((end_color.isEmpty() == false) && isColorFormat(end_color)) {
                attribute.mEndColorR = Integer.parseInt(end_color.substring(1, 3), 16) / 255.0f;
                attribute.mEndColorG = Integer.parseInt(end_color.substring(3, 5), 16) / 255.0f;
                attribute.mEndColorB = Integer.parseInt(end_color.substring(5, 7), 16) / 255.0f;
                attribute.mEndColorA = end_color.length() < 9 ? 1.0f // #RRGGBB is opaque
                        : Integer.parseInt(end_color.substring(7, 9), 16) / 255.0f;
            }
            Log.i(TAG, "setBeamAttribute() start_width = " + attribute.mStartWidth + " end_width = " + attribute.mEndWidth +
                    " length = " + attribute.mLength + " start_color_r = " + attribute.mStartColorR + " start_color_g = " + attribute.mStartColorG +
                    " start_color_b = " + attribute.mStartColorB + " start_color_a = " + attribute.mStartColorA + " end_color_r = " + attribute.mEndColorR +
                    " end_color_g = " + attribute.mEndColorG + " end_color_b = " + attribute.mEndColorB + " end_color_a = " + attribute.mEndColorA);
            VRPlatform.nativeSetControllerBeamAttributeClass(attribute);
        } catch (JSONException e) {
            Log.e(TAG, "setBeamAttribute() e = " + e);
        }
    }

    /**
     * Same rules as setBeamAttribute: diameter, distance and color are all required, and the color
     * is read as #RRGGBBAA (#RRGGBB is opaque).
     */
    private void setPointAttribute(JSONObject jsonObject) {
        ControllerPointAttribute attribute = new ControllerPointAttribute();

        try {
            // A missing diameter or distance throws before the color is read, and nothing is sent.
            attribute.mPointDiameter = getJsonFloat(jsonObject, "diameter");
            attribute.mPointDistance = getJsonFloat(jsonObject, "distance");

            String color = getJsonString(jsonObject, "color");
            Log.i(TAG, "setPointAttribute() color = " + color);
            if ((color.isEmpty() == false) && isColorFormat(color)) {
                attribute.mPointColorR = Integer.parseInt(color.substring(1, 3), 16) / 255.0f;
                attribute.mPointColorG = Integer.parseInt(color.substring(3, 5), 16) / 255.0f;
                attribute.mPointColorB = Integer.parseInt(color.substring(5, 7), 16) / 255.0f;
                attribute.mPointColorA = color.length() < 9 ? 1.0f // #RRGGBB is opaque
                        : Integer.parseInt(color.substring(7, 9), 16) / 255.0f;
            }
            Log.i(TAG, "setPointAttribute() diameter = " + attribute.mPointDiameter + " distance = " + attribute.mPointDistance +
                    " color_r = " + attribute.mPointColorR + " color_g = " + attribute.mPointColorG +
                    " color_b = " + attribute.mPointColorB + " color_a = " + attribute.mPointColorA);
            VRPlatform.nativeSetControllerPointAttributeClass(attribute);
        } catch (JSONException e) {
            Log.e(TAG, "setPointAttribute() e = " + e);
        }
    }

    /**
     * Reads four three-element arrays and four scalars, and every key is required. A missing key
     * or an array that is too short throws JSONException and nothing is sent. A value that is not
     * an array throws ClassCastException out of this method to the caller.
     */
    private void setCtrllerArmModelAttribute(JSONObject jsonObject) {
        ControllerArmModelAttribute attribute = new ControllerArmModelAttribute();

        try {
            attribute.mHeadToElbowOffsetX = getJsonFloatArray(jsonObject, "head_to_elbow_offset", 0);
            attribute.mHeadToElbowOffsetY = getJsonFloatArray(jsonObject, "head_to_elbow_offset", 1);
            attribute.mHeadToElbowOffsetZ = getJsonFloatArray(jsonObject, "head_to_elbow_offset", 2);

            attribute.mElbowToWristOffsetX = getJsonFloatArray(jsonObject, "elbow_to_wrist_offset", 0);
            attribute.mElbowToWristOffsetY = getJsonFloatArray(jsonObject, "elbow_to_wrist_offset", 1);
            attribute.mElbowToWristOffsetZ = getJsonFloatArray(jsonObject, "elbow_to_wrist_offset", 2);

            attribute.mWristToControllerOffsetX = getJsonFloatArray(jsonObject, "wrist_to_controller_offset", 0);
            attribute.mWristToControllerOffsetY = getJsonFloatArray(jsonObject, "wrist_to_controller_offset", 1);
            attribute.mWristToControllerOffsetZ = getJsonFloatArray(jsonObject, "wrist_to_controller_offset", 2);

            attribute.mElbowPitchAngleOffsetX = getJsonFloatArray(jsonObject, "elbow_pitch_angle_offset", 0);
            attribute.mElbowPitchAngleOffsetY = getJsonFloatArray(jsonObject, "elbow_pitch_angle_offset", 1);
            attribute.mElbowPitchAngleOffsetZ = getJsonFloatArray(jsonObject, "elbow_pitch_angle_offset", 2);

            // Min and max are copied as read; nothing checks that min is not above max.
            attribute.mElbowPitchAngleMin = getJsonFloat(jsonObject, "elbow_pitch_angle_min");
            attribute.mElbowPitchAngleMax = getJsonFloat(jsonObject, "elbow_pitch_angle_max");

            attribute.mElbowYAxisRaiseHeight = getJsonFloat(jsonObject, "elbow_yaxis_raise_height");
            attribute.mElbowZAxisRaiseDepth = getJsonFloat(jsonObject, "elbow_zaxis_raise_depth");

            Log.i(TAG, "setCtrllerArmModelAttribute() head_to_elbow_offset.x       = " + attribute.mHeadToElbowOffsetX +
                    " head_to_elbow_offset.y       = " + attribute.mHeadToElbowOffsetY +
                    " head_to_elbow_offset.z       = " + attribute.mHeadToElbowOffsetZ +
                    " elbow_to_wrist_offset.x      = " + attribute.mElbowToWristOffsetX +
                    " elbow_to_wrist_offset.y      = " + attribute.mElbowToWristOffsetY +
                    " elbow_to_wrist_offset.z      = " + attribute.mElbowToWristOffsetZ +
                    " wrist_to_controller_offset.x = " + attribute.mWristToControllerOffsetX +
                    " wrist_to_controller_offset.y = " + attribute.mWristToControllerOffsetY +
                    " wrist_to_controller_offset.z = " + attribute.mWristToControllerOffsetZ +
                    " elbow_pitch_angle_offset.x   = " + attribute.mElbowPitchAngleOffsetX +
                    " elbow_pitch_angle_offset.y   = " + attribute.mElbowPitchAngleOffsetY +
                    " elbow_pitch_angle_offset.z   = " + attribute.mElbowPitchAngleOffsetZ +
                    " elbow_pitch_angle_min        = " + attribute.mElbowPitchAngleMin +
                    " elbow_pitch_angle_max        = " + attribute.mElbowPitchAngleMax +
                    " elbow_yaxis_raise_height     = " + attribute.mElbowYAxisRaiseHeight +
                    " elbow_zaxis_raise_depth      = " + attribute.mElbowZAxisRaiseDepth);
            VRPlatform.nativeSetControllerArmModeAttributeClass(attribute);
        } catch (JSONException e) {
            Log.e(TAG, "setCtrllerArmModelAttribute() e = " + e);
        }
    }

    // check color format
    private boolean isColorFormat(String colorStr)
    {
        // Passes only '#' followed by six or eight hex digits, such as #1a2B3c or #1A2B3C4D. #FFF,
        // #GG0000 and an empty string fail. Letter case does not matter because Character.digit
        // accepts both cases.
        if (colorStr.isEmpty() || colorStr.charAt(0) != '#')
        {
            return false;
        }
        else
        {
            int length = colorStr.length();
            Log.i(TAG, "isColorFormat() colorFormat = " + colorStr + " length = " + length);
            if (length == 9 || length == 7)
            {
                // Starts at index 1 to skip the '#'.
                for (int i = 1; i < length; i++)
                {
                    if (Character.digit(colorStr.charAt(i), 16) == -1)
                    {
                        return false;
                    }
                }
                return true;
            }
            Log.i(TAG, "isColorFormat() invalid colorformat = " + colorStr);
        }
        return false;
    }

    private String getJsonString(JSONObject jsonObject, String searchKey )
            throws JSONException
    {
        // Returns "" only for a null object or an empty key. A missing key still throws from
        // getString, so the callers' isEmpty checks catch an explicitly empty value, not an absent
        // one.
        String searchString = "";
        if ((jsonObject != null) && searchKey.isEmpty() == false)
        {
            searchString = jsonObject.getString(searchKey);
        }

        return searchString;
    }

    private float getJsonFloat(JSONObject jsonObject, String searchKey )
            throws JSONException
    {
        // -1 comes back only for a null object or an empty key, or when the JSON itself holds -1.
        // A missing or non-numeric value throws from getDouble.
        float result = -1;
        if ((jsonObject != null) && searchKey.isEmpty() == false)
        {
            double dResult = jsonObject.getDouble(searchKey);
            result = (float)dResult;
        }

        return result;
    }

    private int getJsonInt( JSONObject jsonObject , String searchKey ) throws JSONException
    {
        // Same contract as getJsonFloat: -1 only for a null object or an empty key; otherwise
        // getInt throws when the key is absent or not numeric.
        int intNumber = -1;
        if ((jsonObject != null) && searchKey.isEmpty() == false)
        {
            intNumber = jsonObject.getInt(searchKey);
        }

        return intNumber;
    }

    private float getJsonFloatArray(JSONObject jsonObject, String key, int index) throws JSONException {
        float val = -1;
        // A negative index returns -1 without touching the JSON, the same value as a null object
        // or an empty key.
        if ((jsonObject != null) && !key.isEmpty() && (index >= 0)) {
            // The stored value must already be a JSONArray. A string holding array text fails the
            // cast with ClassCastException, not JSONException.
            JSONArray jsonArray = (JSONArray) jsonObject.get(key);
            // An index past the end of the array throws JSONException.
            double dResult = jsonArray.getDouble(index);
            val = (float) dResult;
        }

        return val;
    }

    /// \Version
    private  boolean isCurrentVersionLE(int targetMajor, int targetMed, int targetMinor) {
        // Each part must be less than or equal on its own; the parts are not compared in order of
        // precedence. For example, 2.0.9 against 2.1.0 gives 2<=2, 0<=1 and then 9<=0, so the
        // result is false.
        boolean bNewOem = true;
        String regex = "(\\d+).(\\d+).(\\d+)";
        // The version compared is this constant. It matches the VERSION extra sent in onCreate.
        final String versionName = "2.1.8";
        final Matcher matcher = Pattern.compile(regex).matcher(versionName);
        if (matcher.find())
        {
            try {
                final MatchResult matchResult = matcher.toMatchResult();
                int currentMajor = Integer.parseInt(matchResult.group(1));
                int currentMed = Integer.parseInt(matchResult.group(2));
                int currentMinor = Integer.parseInt(matchResult.group(3));
                Log.d(TAG, "isCurrentVersionLE() BuildConfig.VERSION_NAME = " + versionName +
                        " currentMajor = " + currentMajor + " currentMed = " + currentMed + " currentMinor = " + currentMinor +
                        " targetMajor = " + targetMajor + " targetMed = " + targetMed + " targetMinor = " + targetMinor);
                if (currentMajor <= targetMajor && currentMed <= targetMed && currentMinor <= targetMinor) {
                    bNewOem = true;
                } else {
                    bNewOem = false;
                }
            }
            catch (Exception e)
            {
                Log.i(TAG, "isCurrentVersionLE e = " + e);
                // A part that does not parse as an integer makes the result false.
                bNewOem = false;
            }
        }
        else
        {
            bNewOem = false;
        }
        return bNewOem;
    }

    /// \setting from server
    private boolean setOverlayAttributeFromServer()
    {
        // The result reflects only the controller and overlay steps, because the loading-animation
        // outcome is overwritten by the next assignment. The overlay step runs only when the
        // controller step returned true.
        boolean bSuccess = false;
        if (mDecorator != null) {
            try {
                /// \loading animation
                if (mLoadingAnimation.size() == 0) {
                    Log.d(TAG, "setOverlayAttributeFromServer() get loading animation from server.");
                    // Frames are fetched only while none are held, and they come from the bound
                    // service, not from mDecorator.
                    bSuccess = loadLoadingAnimationFromOem();
                    Log.d(TAG, "setOverlayAttributeFromServer() mLoadingAnimation.length() = " + mLoadingAnimation.size());
                    Log.d(TAG, "setOverlayAttributeFromServer() get loading animation from server " + (bSuccess ? "done" : "not done"));
                }

                /// \Controller
                Log.d(TAG, "setOverlayAttributeFromServer() setOverlayControllerAttribute from server.");
                // Overwrites the animation result, so a missing animation alone never causes the
                // fallback in onVrEnvironmentVerifyCompleted.
                bSuccess = setOverlayControllerAttribute(mDecorator);
                Log.d(TAG, "setOverlayAttributeFromServer() setOverlayControllerAttribute " + (bSuccess ? "done" : "not done"));

                /// \Overlay
                if (bSuccess)
                {
                    Log.d(TAG, "setOverlayAttributeFromServer() setOverlayAttribute from server.");
                    // The decorator overload declares throws Exception, which is why this block
                    // sits in a try.
                    bSuccess = setOverlayAttribute(mDecorator);
                    Log.d(TAG, "setOverlayAttributeFromServer() setOverlayAttribute " + (bSuccess ? "done" : "not done"));
                }
            } catch (Exception e) {
                Log.e(TAG, "setOverlayAttributeFromServer() Set overlay perproty error : " + e);
            }
        }
        else
        {
            bSuccess = false;
        }

        return bSuccess;
    }

    /// \loading animation from OEM: a JSON array of Base64 encoded images under "loading_animation"
    private boolean loadLoadingAnimationFromOem()
    {
        try
        {
            // Without a connected service nothing is fetched, and the result only reflects frames
            // already held.
            if (mServiceConnected && mService != null) {
                IVRConfigService configSvc = IVRConfigService.Stub.asInterface(mService);
                String framesJson = configSvc.getConfigValue("loading_animation");
                if (framesJson != null && !framesJson.isEmpty()) {
                    JSONArray frames = new JSONArray(framesJson);
                    for (int i = 0; i < frames.length(); i++) {
                        // Entries that cannot be decoded give null and are skipped, so the list
                        // can hold fewer frames than the array. A JSON error partway through keeps
                        // the frames added before it.
                        Bitmap frame = StringToBitMap(frames.getString(i));
                        if (frame != null) {
                            mLoadingAnimation.add(frame);
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            Log.e(TAG, "loadLoadingAnimationFromOem() Exception: " + e);
        }
        return mLoadingAnimation.size() > 0;
    }

    /// \setting from OEM
    private boolean setOverlayAttributeFromOem()
    {
        boolean bSuccess = false;
        try
        {
            // Both setters catch their own exceptions, so once the service is connected this
            // returns true even if every key was missing. It returns false when the service is not
            // connected.
            if (mServiceConnected && mService != null) {
                IVRConfigService configService = IVRConfigService.Stub.asInterface(mService);

                /// \Controller
                Log.d(TAG, "setOverlayAttributeFromOem() setOverlayControllerAttribute from oem_service.");
                // Controller settings are sent before overlay settings, the same order as the
                // decorator path.
                setOverlayControllerAttribute(configService);
                Log.d(TAG, "setOverlayAttributeFromOem() done.");

                /// \Overlay
                Log.d(TAG, "setOverlayAttributeFromOem() setOverlayAttribute from oem_service.");
                setOverlayAttribute(configService);
                Log.d(TAG, "setOverlayAttributeFromOem() done.");
                bSuccess = true;
            }
        }
        catch(Exception e)
        {
            bSuccess = false;
            Log.e(TAG, "setOverlayAttributeFromOem() Exception: " + e);
        }

        return bSuccess;
    }

    /**
     * Returns the shared mOverlayAttribute object itself. It is null until the decorator overlay
     * step has run, and values applied from the service never appear here.
     */
    public OverlayAttribute getOverlayAttribute() {
        return mOverlayAttribute;
    }

    /// ---------------------------------------------------
    // Stencil Mesh Attribute
    /// ---------------------------------------------------
    private void setStencilMeshAttribute() {
        try {
            String stencilmeshNodeJson = "";
            // Only the bound service supplies stencilmesh_property. Without a connection the JSON
            // stays empty and the step is skipped with a log line.
            if (mServiceConnected && mService != null) {
                Log.d(TAG, "[VRStencilMeshJAVA] Read stencil mesh attribute from OEM-Service.");
                IVRConfigService configService = IVRConfigService.Stub.asInterface(mService);
                stencilmeshNodeJson = configService.getConfigValue("stencilmesh_property");
            } else {
                Log.d(TAG, "[VRStencilMeshJAVA] Read stencil mesh attribute from OEM-Service failed.");
            }

            Log.d(TAG, "[VRStencilMeshJAVA] Read stencil mesh attribute: " + stencilmeshNodeJson);

            if ((stencilmeshNodeJson != null) && stencilmeshNodeJson.isEmpty() == false) {
                StencilMeshConfigAttribute attribute = new StencilMeshConfigAttribute();
                JSONObject jsonObject = new JSONObject(stencilmeshNodeJson);

                /// realtime
                boolean realtime = jsonObject.getBoolean("realtime");
                Log.d(TAG, "[VRStencilMeshJAVA] stencilmesh_property: realtime = " + realtime);
                attribute.realtime = realtime;

                /// center
                float center[] = {-1, -1};
                center[0] = getJsonFloatArray(jsonObject, "center", 0);
                center[1] = getJsonFloatArray(jsonObject, "center", 1);
                // The default center is kept when the first element reads as -1, the same value
                // getJsonFloatArray uses for a null object, an empty key or a negative index. Only
                // the first element is checked.
                if (center[0] != -1) {
                    Log.d(TAG, "[VRStencilMeshJAVA] stencilmesh_property: center = [" + center[0] + ", " + center[1] + "]");
                    attribute.center = center;
                }

                /// radius
                float radius[] = {-1, -1};
                radius[0] = getJsonFloatArray(jsonObject, "radius", 0);
                radius[1] = getJsonFloatArray(jsonObject, "radius", 1);
                // Same rule as the center: a first element of -1 keeps the default radius.
                if (radius[0] != -1) {
                    Log.d(TAG, "[VRStencilMeshJAVA] stencilmesh_property: radius = [" + radius[0] + ", " + radius[1] + "]");
                    attribute.radius = radius;
                }

                VRPlatform.nativeSetStencilMeshAttribute(attribute);
            } else {
                Log.d(TAG, "[VRStencilMeshJAVA] setStencilMeshAttribute() cannot find stencilmesh_property node.");
            }
        } catch (Exception e) {
            Log.e(TAG, "[VRStencilMeshJAVA] setStencilMeshAttribute() fail: " + e);
        }
    }

    /**
     * Holds the defaults sent when the first center or radius element is -1: center {0, 0} and
     * radius {1, 1}. realtime is always overwritten by the required key.
     */
    public class StencilMeshConfigAttribute {
        public boolean realtime = false;
        public float center[] = {0.0f, 0.0f};
        public float radius[] = {1.0f, 1.0f};
    }
    /// ---------------------------------------------------
    // Stencil Mesh Attribute END
    /// ---------------------------------------------------

    /// ---------------------------------------------------
    // VirtualWall Attribute
    /// ---------------------------------------------------

    private boolean virtualWallNeedUpdate = false;
    /**
     * Runs on the handler thread. The decorator is tried first. Any exception there, such as a
     * null mDecorator or a null or non-numeric scale value reaching Float.valueOf, falls back to
     * the service getters. The flag is cleared only after one source succeeds, so a failed run
     * leaves it set for the next post.
     */
    private Runnable mUpdateVirtualWall = new Runnable() {
        public void run() {
            if (virtualWallNeedUpdate == false)
            {
                Log.d(TAG, "Don't need to set virtual wall property.");
                return;
            }
            boolean isSet = false;
            try {
                // StringToBitMap returns null instead of throwing for bad image data, so a bad
                // image alone does not trigger the fallback.
                VRPlatform.nativeCustomizeChaperone(StringToBitMap(mDecorator.getConfigData("virtualWallTileImage")),
                        StringToBitMap(mDecorator.getConfigData("virtualWallCameraImage")),
                        Float.valueOf(mDecorator.getConfigData("scaledTile")),
                        Float.valueOf(mDecorator.getConfigData("scaledCamera")),
                        Float.valueOf(mDecorator.getConfigData("extendHeight")));
                isSet = true;
                Log.d(TAG, "Set virtualWall property done.");
            } catch (Exception e) {
                Log.e(TAG, "Set virtualWall property error : " + e);
                isSet = false;
            }

            // Skipped when the decorator call succeeded or no service is connected; in the second
            // case the flag stays set.
            if (mServiceConnected && mService != null && isSet == false) {
                try {
                    IVRConfigService configService = IVRConfigService.Stub.asInterface(mService);
                    VRPlatform.nativeCustomizeChaperone(configService.getVirtualWallTileImage(),
                            configService.getVirtualWallCameraImage(),
                            configService.getVirtualWallScaledTile(),
                            configService.getVirtualWallScaledCamera(),
                            configService.getVirtualWallExtendHeight());
                    isSet = true;
                    Log.d(TAG, "Set virtualWall property done.");
                } catch (RemoteException e) {
                    Log.e(TAG, "Set virtualWall property error : " + e);
                    isSet = false;
                } catch (Exception e) {
                    Log.e(TAG, "Set virtualWall property error : " + e);
                    isSet = false;
                }
            }

            if (isSet == true) {
                virtualWallNeedUpdate = false;
            }
        }
    };

    /**
     * Decodes Base64 text into a Bitmap. Bad Base64 returns null through the catch, and
     * BitmapFactory itself gives null for bytes it cannot decode as an image.
     */
    private static Bitmap StringToBitMap(String encodedString) {
        try {
            byte[] encodeByte = Base64.decode(encodedString, Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.length);
            return bitmap;
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            return null;
        }
    }
    /// ---------------------------------------------------
    // VirtualWall Attribute END
    /// ---------------------------------------------------

    /// ---------------------------------------------------
    // setNeckModelOffset
    /// ---------------------------------------------------
    private native static void nativeSetNeckModelOffset(float verticalOffset, float horizontalOffset);

    /**
     * Reads neckmodel_property only from the decorator. The platform type picks which pair of keys
     * is read: "SVR" reads the svr_ pair, "WVR" reads the wvr_ pair, and any other type sends 0
     * and 0. A missing key for the chosen platform throws and nothing is sent.
     */
    private void setSetNeckModelOffset() {
        try {
            String neckmodelNodeJson = "";
            if (mDecorator != null) {
                neckmodelNodeJson = mDecorator.getConfigData("neckmodel_property");
            }

            if ((neckmodelNodeJson != null) && !neckmodelNodeJson.isEmpty()) {
                JSONObject neckmodelNode = new JSONObject(neckmodelNodeJson);
                // These zeros are what reach native code when the platform type is neither "SVR"
                // nor "WVR".
                float verticalOffset = 0, horizontalOffset = 0;
                /// svr_vertical/horizontal_offset
                if (VRPlatform.getPlatformType().equals("SVR")) {
                    verticalOffset = (float) neckmodelNode.getDouble("svr_vertical_offset");
                    horizontalOffset = (float) neckmodelNode.getDouble("svr_horizontal_offset");
                }
                /// wvr_vertical/horizontal_offset
                else if (VRPlatform.getPlatformType().equals("WVR")) {
                    verticalOffset = (float) neckmodelNode.getDouble("wvr_vertical_offset");
                    horizontalOffset = (float) neckmodelNode.getDouble("wvr_horizontal_offset");
                }
                nativeSetNeckModelOffset(verticalOffset, horizontalOffset);
            } else {
                Log.e(TAG, "[SetNeckModelOffsetJAVA] No neckmodel_property node found.");
            }
        } catch (Exception e) {
            Log.e(TAG, "[SetNeckModelOffsetJAVA] Exception fail: " + e + ", Suggest updating your OEM-Service to the latest version.");
        }
    }
    /// ---------------------------------------------------
    // setNeckModelOffset END
    /// ---------------------------------------------------

    /// ---------------------------------------------------
    // WatchDog
    /// ---------------------------------------------------
    private void setWatchDogConfig(IVRConfigService configSvc) {
        // Called on each connection from onServiceConnected with the already wrapped service. All
        // six millisecond keys are required, and one missing key means nothing is sent.
        try {
            String watchdogNodeJson = configSvc.getConfigValue("watchdog_config");
            Log.e(TAG, "setWatchdogConfig(): jsonStr = " + watchdogNodeJson);
            if ((watchdogNodeJson != null) && !watchdogNodeJson.isEmpty()) {
                JSONObject watchdogNode = new JSONObject(watchdogNodeJson);
                WatchDogConfig config = new WatchDogConfig();
                config.mDefaultTimeoutMs = watchdogNode.getInt("default_timeout_ms");
                config.mDefaultWarningMs = watchdogNode.getInt("default_warning_ms");
                config.mSubmitTimeoutMs = watchdogNode.getInt("submit_timeout_ms");
                config.mSubmitWarningMs = watchdogNode.getInt("submit_warning_ms");
                config.mUnityTimeoutMs = watchdogNode.getInt("unity_timeout_ms");
                config.mUnityWarningMs = watchdogNode.getInt("unity_warning_ms");
                VRPlatform.nativeSetWatchDogConfig(config);
            } else {
                Log.i(TAG, "setWatchdogConfig(): watchdog_config not found");
            }
        } catch (Exception e) {
            Log.e(TAG, "setWatchdogConfig(): " + e);
        }
    }
    /// ---------------------------------------------------
    // WatchDog END
    /// ---------------------------------------------------

    /// ---------------------------------------------------
    // Performance Attribute
    /// ---------------------------------------------------
    public class PerformanceConfigAttribute {
        /**
         * Defaults used when the JSON sets policy to -1 or a mask to an empty string. The masks
         * are kept as the strings given and passed on as text.
         */
        public int policy = 1;
        public String render_cpu_affinity_mask = "f0";
        public String warp_cpu_affinity_mask = "c0";

        PerformanceConfigAttribute() {}
    }

    /**
     * Source order is decorator first, then service. When the JSON is missing or any of the three
     * keys fails to read, the native call is skipped entirely and the defaults are not sent
     * either.
     */
    private void setPerformanceAttribute() {
        boolean isSet = false;
        PerformanceConfigAttribute attribute = new PerformanceConfigAttribute();
        try {
            String performanceNodeJson = "";
            if (mDecorator != null) {
                performanceNodeJson = mDecorator.getConfigData("performance_property");
            }

            // Goes to the service only when the decorator gave no or an empty string. A non-empty
            // decorator value is never merged with service data.
            if (performanceNodeJson == null || performanceNodeJson.isEmpty()) {
                if (mServiceConnected && mService != null) {
                    Log.d(TAG, "[VRPerformanceJAVA] Read performance attribute from OEM-Service.");
                    IVRConfigService configSvc = IVRConfigService.Stub.asInterface(mService);
                    performanceNodeJson = configSvc.getConfigValue("performance_property");
                } else {
                    Log.d(TAG, "[VRPerformanceJAVA] Read performance attribute from OEM-Service failed.");
                }
            }

            if (performanceNodeJson != null && !performanceNodeJson.isEmpty()) {
                // Set before parsing. The catch below resets it if any read throws, for example
                // when the policy key is missing.
                isSet = true;
                JSONObject performanceNode = new JSONObject(performanceNodeJson);

                /// policy
                int policy = performanceNode.getInt("policy");
                // For example,
                // {"policy":-1,"render_cpu_affinity_mask":"","warp_cpu_affinity_mask":"30"} sends
                // policy 1, render mask "f0" and warp mask "30".
                if (policy != -1) {
                    attribute.policy = policy;
                }

                /// render_cpu_affinity_mask
                String render_mask = performanceNode.getString("render_cpu_affinity_mask");
                if (!render_mask.isEmpty()) {
                    attribute.render_cpu_affinity_mask = render_mask;
                }

                /// warp_cpu_affinity_mask
                String warp_mask = performanceNode.getString("warp_cpu_affinity_mask");
                if (!warp_mask.isEmpty()) {
                    attribute.warp_cpu_affinity_mask = warp_mask;
                }
            } else {
                Log.e(TAG, "[VRPerformanceJAVA] setPerformanceAttribute() cannot find performance_property node.");
            }
        } catch (Exception e) {
           Log.e(TAG, "[VRPerformanceJAVA] setPerformanceAttribute() fail: " + e);
           isSet = false;
        }

        if (isSet == false) {
            Log.e(TAG, "[VRPerformanceJAVA] Read performance settings from OEM-Service fail, use default performance setting.");
        } else {
            // Reached only after all three keys were read, with each default replaced wherever the
            // JSON gave a usable value.
            VRPlatform.nativeSetPerformanceAttribute(attribute);
            Log.d(TAG, "[VRPerformanceJAVA] Set performance_property: policy=" + attribute.policy + ", render_mask=" + attribute.render_cpu_affinity_mask + ", warp_mask=" + attribute.warp_cpu_affinity_mask);
        }
    }
    /// ---------------------------------------------------
    // Performance Attribute END
    /// ---------------------------------------------------
}
