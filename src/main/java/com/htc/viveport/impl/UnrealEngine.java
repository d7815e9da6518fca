/*
 * Adapts the Api callback interfaces for native code. Each inner class keeps one or two long
 * values given at construction. When one of its Java callback methods runs, it passes the matching
 * stored value plus the callback's arguments to a native method. These are non-static inner
 * classes, so creating one needs an enclosing UnrealEngine instance.
 */
package com.htc.viveport.impl;

import com.htc.viveport.Api;

public class UnrealEngine {

    public class UE4StatusCallback implements Api.StatusCallback {

        public UE4StatusCallback(long callbackPtr) {
            mCppCallbackPtr = callbackPtr;
        }

        /**
         * onResult passes this value back unchanged as the first argument of the native call; the
         * Java side does nothing else with it.
         */
        protected long mCppCallbackPtr;

        public native void NativeResultCallback(long callbackPtr, int resultCode, String content);

        public void onResult(int statusCode, String content) {
            NativeResultCallback(mCppCallbackPtr, statusCode, content);
        }
    }

    public class UE4LicenseChecker implements Api.LicenseChecker {

        public UE4LicenseChecker(long successCallbackPtr, long failureCallbackPtr) {
            // Success and failure each get their own stored value, so onSuccess and onFailure can
            // reach different native handlers.
            mCppCallbackPtrSuccess = successCallbackPtr;
            mCppCallbackPtrFailure = failureCallbackPtr;
        }

        protected long mCppCallbackPtrSuccess;
        protected long mCppCallbackPtrFailure;

        public native void NativeSuccessCallback(long callbackPtrSuccess, long issueTime, long expirationTime, int latest_version, boolean update_required);
        public native void NativeFailureCallback(long callbackPtrFailure, int result, String errorMsg);

        @Override
        public void onSuccess(long issueTime, long expirationTime, int latest_version, boolean update_required) {
            NativeSuccessCallback(mCppCallbackPtrSuccess, issueTime, expirationTime, latest_version, update_required);
        }

        @Override
        public void onFailure(int result, String errorMsg) {
            NativeFailureCallback(mCppCallbackPtrFailure, result, errorMsg);
        }
    }

    public class UE4GetLicenseCallback implements Api.GetLicenseCallback {

        public UE4GetLicenseCallback(long callbackPtr) {
            mCppCallbackPtr = callbackPtr;
        }

        protected long mCppCallbackPtr;

        public native void NativeGetLicenseCallback(long callbackPtr, String message, String signature);

        /**
         * The second argument arrives on the native side as its signature parameter;
         * LicenseManager passes the parsed signature field here.
         */
        public void onGetLicense(String message, String data) {
            NativeGetLicenseCallback(mCppCallbackPtr, message, data);
        }
    }

}
