package com.cyvarel.loginpaysdk.exception;

/**
 * A pay request that got no answer from the server.
 */
public class PicoException extends Exception {

    public PicoException(String message) {
        super(message);
    }
}
