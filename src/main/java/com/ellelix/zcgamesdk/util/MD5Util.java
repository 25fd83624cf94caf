/*
 * Returns the MD5 digest of a string's UTF-8 bytes as hex text; null input gives an empty string.
 */
package com.ellelix.zcgamesdk.util;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 摘要，32位小写十六进制
 */
public class MD5Util {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    public static String MD5(String str) {
        if (str == null) {
            return "";
        }
        MessageDigest md;
        try {
            md = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            // 每个 Java 平台都提供 MD5
            throw new IllegalStateException(e);
        }
        byte[] digest = md.digest(str.getBytes(Charset.forName("UTF-8")));
        // Two hex characters per byte, so the 16-byte digest becomes 32 characters.
        char[] out = new char[digest.length * 2];
        for (int i = 0; i < digest.length; i++) {
            // The mask undoes sign extension: byte 0xAB is -85, shifting it right gives -6, and &
            // 0x0f yields 10, which is 'a'.
            out[i * 2] = HEX[(digest[i] >> 4) & 0x0f];
            out[i * 2 + 1] = HEX[digest[i] & 0x0f];
        }
        return new String(out);
    }
}
