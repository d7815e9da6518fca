package com.cyvarel.loginpaysdk.net;

import com.cyvarel.loginpaysdk.exception.PicoException;

/**
 * Receives the answer of an asynchronous request, on the request's thread.
 */
public interface RequestListener {

    void onComplete(String result);

    void onException(PicoException e);
}
