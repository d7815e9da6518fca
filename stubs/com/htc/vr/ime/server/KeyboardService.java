/*
 * Stand-in for a VR keyboard (another app): keeps its state, position, rotation, size and back
 * shadow, and when shown submits what the user types (given at construction) to its callbacks,
 * later on the main looper as a keyboard does, with the id of the request.
 */
package com.htc.vr.ime.server;

import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

public class KeyboardService extends IIMEServiceAgent.Stub {
    private final String mTyped;
    private final List<IIMESCallbackApi1> mCallbacks = new ArrayList<IIMESCallbackApi1>();
    private int mState;
    private double[] mPosition = {0, 0, -1};
    private double[] mRotation = {0, 0, 0};
    private int[] mSize = {1024, 512};
    private int mBackShadow;

    public KeyboardService(String typed) {
        mTyped = typed;
    }

    @Override
    public String getVersion() {
        return "1";
    }

    @Override
    public int getSupportMaxApi() {
        return 1;
    }

    @Override
    public IBinder getApi(String name, int apiVersion) {
        return apiVersion == 1 ? mApi1 : null;
    }

    private final IIMEServiceApi1.Stub mApi1 = new IIMEServiceApi1.Stub() {
        @Override
        public int showKeyboard(final IMEParameter parameter) {
            mState = 1;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    mState = 0;
                    for (IIMESCallbackApi1 callback : new ArrayList<IIMESCallbackApi1>(mCallbacks)) {
                        try {
                            callback.onInputSubmit(parameter.id, mTyped);
                            callback.onFinishInput();
                        } catch (RemoteException e) {
                            mCallbacks.remove(callback);
                        }
                    }
                }
            });
            return 0;
        }

        @Override
        public void hideKeyboard() {
            mState = 0;
        }

        @Override
        public int getState() {
            return mState;
        }

        @Override
        public void setPosition(double[] position, boolean bHandTracking) {
            mPosition = position;
        }

        @Override
        public double[] getPosition() {
            return mPosition;
        }

        @Override
        public void setRotation(double[] rotation) {
            mRotation = rotation;
        }

        @Override
        public double[] getRotation() {
            return mRotation;
        }

        @Override
        public void setKeyboardSize(int width, int height) {
            mSize = new int[] {width, height};
        }

        @Override
        public int[] getKeyboardSize() {
            return mSize;
        }

        @Override
        public void setBackShadow(int index) {
            mBackShadow = index;
        }

        @Override
        public int getBackShadow() {
            return mBackShadow;
        }

        @Override
        public void addCallback(IIMESCallbackApi1 callback) {
            mCallbacks.add(callback);
        }

        @Override
        public void delCallback(IIMESCallbackApi1 callback) {
            mCallbacks.remove(callback);
        }
    };
}
