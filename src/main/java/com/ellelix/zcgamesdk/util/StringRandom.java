/*
 * Builds random strings by drawing each character uniformly from a fixed alphabet with one shared
 * SecureRandom.
 */
package com.ellelix.zcgamesdk.util;

import java.security.SecureRandom;

/**
 * 随机字符串
 */
public class StringRandom {

    private static final String DIGITS = "0123456789";
    private static final String LETTERS_DIGITS =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    private static final SecureRandom random = new SecureRandom();

    /**
     * length 位随机数字
     */
    public static String getNumberRandom(int length) {
        return random(DIGITS, length);
    }

    /**
     * length 位随机字母和数字
     */
    public static String getStringRandom(int length) {
        return random(LETTERS_DIGITS, length);
    }

    private static String random(String chars, int length) {
        // A length of 0 gives ""; a negative length makes the StringBuilder constructor throw.
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            // For example, 6 digits allow 10^6 values, and 6 letters-or-digits allow 62^6.
            sb.append(chars.charAt(random.nextInt(chars.length())));
        }
        return sb.toString();
    }
}
