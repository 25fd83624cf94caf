/*
 * Checks under Robolectric that ApiCrypter's stored password differs from the plain text, decrypts
 * back to it unchanged, and gives an empty string when the stored value is unreadable or null.
 */
package com.ellelix.zcgamesdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApiCrypterTest {

    @Test
    public void storedPasswordRoundTripsAndIsNotPlain() {
        String stored = ApiCrypter.encryptPwd("secret123");
        assertNotEquals("secret123", stored);
        assertEquals("secret123", ApiCrypter.decryptPwd(stored));
    }

    @Test
    public void unreadableStoredPasswordGivesEmpty() {
        assertEquals("", ApiCrypter.decryptPwd("not-a-cipher-text"));
        assertEquals("", ApiCrypter.decryptPwd(null));
    }
}
