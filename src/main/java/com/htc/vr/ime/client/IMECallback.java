package com.htc.vr.ime.client;

/**
 * Receives the text that the VR keyboard submitted.
 */
public interface IMECallback {
    void onInputCompletedwithObject(InputResult result);
}
