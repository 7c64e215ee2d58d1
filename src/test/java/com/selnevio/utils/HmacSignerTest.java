/*
 * Builds the expected token with the JDK alone and checks that HmacSigner produces it and refuses
 * either argument when it is empty. The token is HMAC-SHA1, keyed by the bytes of hex 0aff10, over
 * the URL-safe Base64 of the UTF-8 text, joined with the key name and encoded text by colons.
 */
package com.selnevio.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class HmacSignerTest {
    @Test
    public void signsEncodedTextAndRefusesAnEmptyKey() throws Exception {
        String text = "{\"scope\":\"notes>?\",\"deadline\":1700000000}";
        String encoded = Base64.getUrlEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(new byte[]{0x0a, (byte) 0xff, 0x10}, "HmacSHA1"));
        String signature = Base64.getUrlEncoder().encodeToString(mac.doFinal(encoded.getBytes()));

        assertEquals("key1:" + signature + ":" + encoded, HmacSigner.create("key1", "0aff10").sign(text));
        assertThrows(IllegalArgumentException.class, () -> HmacSigner.create("key1", ""));
        assertThrows(IllegalArgumentException.class, () -> HmacSigner.create("", "0aff10"));
    }
}
