/*
 * Runs one form-encoded HTTP request per call on a new thread and reports the outcome to a
 * RequestListener. request opens the connection, writes the PicoParameters body, accepts only
 * status 200 and reads the whole answer as UTF-8 text. Any exception thrown on the way reaches the
 * listener as onException; otherwise onComplete gets the body.
 */
package com.cyvarel.loginpaysdk.net;

import android.content.Context;

import com.cyvarel.loginpaysdk.exception.PicoException;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends a request on a background thread and hands the answer's body to the listener.
 */
public class AsyncPicoRunner {

    /**
     * Used for both the connect and the read timeout, so a stalled server fails after 15 seconds
     * at either stage.
     */
    private static final int TIMEOUT_MS = 15000;

    public AsyncPicoRunner(Context context) {
    }

    public void requestAsync(final String url, final PicoParameters parameters, final String method,
                             final RequestListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result;
                try {
                    result = request(url, parameters, method);
                } catch (Exception e) {
                    // String.valueOf turns a null exception message into the text "null", so the
                    // PicoException always carries some message.
                    listener.onException(new PicoException(String.valueOf(e.getMessage())));
                    return;
                }
                // Called outside the try, so an exception thrown by the listener itself is not
                // reported back through onException.
                listener.onComplete(result);
            }
        }).start();
    }

    private static String request(String url, PicoParameters parameters, String method) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod(method);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            out.write(parameters.encodeUrl().getBytes("UTF-8"));
            out.close();
            // Any other status, such as 404, ends as the message "HTTP 404" passed to onException.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new PicoException("HTTP " + connection.getResponseCode());
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                body.write(buffer, 0, read);
            }
            in.close();
            return body.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
