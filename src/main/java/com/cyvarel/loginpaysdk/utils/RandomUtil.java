/*
 * Builds a string of the given length from 62 letters and digits, each drawn with SecureRandom;
 * length 0 gives "", and a negative length throws.
 */
package com.cyvarel.loginpaysdk.utils;

import java.security.SecureRandom;

public class RandomUtil {

    private static final String CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    public static String generateString(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
        }
        return sb.toString();
    }
}
