/*
 * Holds two static helpers for the request exchange: a time stamp in the device's time zone, and a
 * sign check that rebuilds the signed text from a JSON answer and compares digests.
 */
package com.cyvarel.loginpaysdk.utils;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class Utility {

    /**
     * The request time stamp, yyyyMMddHHmmss.
     */
    public static String getDate() {
        // A new formatter on each call, since SimpleDateFormat is not thread-safe; Locale.US keeps
        // the digits ASCII whatever the device locale.
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
    }

    /**
     * True when the answer's "sign" is the digest (HexEncoder) of its other fields, sorted by name
     * and joined as name=value pairs with '&'.
     */
    public static boolean validateSign(Context context, JSONObject json) {
        // optString gives "" for a missing key, so a missing sign and an empty sign both fail
        // here.
        String sign = json.optString("sign");
        if (sign.isEmpty()) {
            return false;
        }
        List<String> names = new ArrayList<String>();
        for (Iterator<String> it = json.keys(); it.hasNext(); ) {
            String name = it.next();
            if (!"sign".equals(name)) {
                names.add(name);
            }
        }
        // Sorting makes the signed text independent of the order in which keys appear in the
        // answer.
        Collections.sort(names);
        StringBuilder content = new StringBuilder();
        for (String name : names) {
            if (content.length() > 0) {
                content.append('&');
            }
            // optString writes numbers and booleans as text; e.g. {"b":2,"a":"x","sign":…} becomes
            // "a=x&b=2".
            content.append(name).append('=').append(json.optString(name));
        }
        try {
            // Case is ignored, so an upper-case hex sign still matches the lower-case digest.
            return sign.equalsIgnoreCase(HexEncoder.encode(content.toString().getBytes("UTF-8")));
        } catch (java.io.UnsupportedEncodingException e) {
            return false;
        }
    }
}
