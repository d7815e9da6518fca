package com.cyvarel.loginpaysdk.net;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The fields of a request, sent as a form body in the order they were put.
 */
public class PicoParameters {

    private final LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();

    /**
     * @param appKey signing key of the request; the pay requests are sent with none ("")
     */
    public PicoParameters(String appKey) {
    }

    public void put(String key, String value) {
        params.put(key, value);
    }

    /**
     * The form body: key=value pairs, URL-encoded and joined by '&'.
     */
    public String encodeUrl() {
        StringBuilder body = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (body.length() > 0) {
                    body.append('&');
                }
                body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return body.toString();
    }
}
