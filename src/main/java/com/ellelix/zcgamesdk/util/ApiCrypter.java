/*
 * encryptPwd and decryptPwd are exact inverses over the same key and byte layout, so values stored
 * by one are read back by the other. The random IV means the same password encrypts to a different
 * string each time, so compare decrypted text, never stored strings.
 */
package com.ellelix.zcgamesdk.util;

import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.Charset;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 本地保存密码的加解密：AES/CBC，随机 IV 放在密文前，整体 Base64(NO_WRAP)
 */
public class ApiCrypter {

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    /** 16 字节 AES-128 密钥 */
    private static final byte[] KEY = "zcSdkPwdStoreKey".getBytes(Charset.forName("UTF-8"));
    private static final int IV_LENGTH = 16;

    public static String encryptPwd(String pwd) {
        if (TextUtils.isEmpty(pwd)) {
            return "";
        }
        try {
            byte[] iv = new byte[IV_LENGTH];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(pwd.getBytes(Charset.forName("UTF-8")));
            // For example, a 5-byte password pads to one 16-byte block, so out is 32 bytes and the
            // Base64 text is 44 characters.
            byte[] out = new byte[IV_LENGTH + encrypted.length];
            System.arraycopy(iv, 0, out, 0, IV_LENGTH);
            System.arraycopy(encrypted, 0, out, IV_LENGTH, encrypted.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            // AES/CBC/PKCS5Padding 是平台必备算法
            throw new IllegalStateException(e);
        }
    }

    /**
     * 空值或无法解密时返回 ""
     */
    public static String decryptPwd(String encrypted) {
        if (TextUtils.isEmpty(encrypted)) {
            return "";
        }
        try {
            byte[] data = Base64.decode(encrypted, Base64.NO_WRAP);
            // At least one cipher block must follow the IV; 16 bytes or fewer cannot hold any
            // ciphertext.
            if (data.length <= IV_LENGTH) {
                return "";
            }
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"),
                    new IvParameterSpec(data, 0, IV_LENGTH));
            byte[] plain = cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
            return new String(plain, Charset.forName("UTF-8"));
        } catch (Exception e) {
            // Callers cannot tell a corrupted value from an absent one.
            return "";
        }
    }
}
