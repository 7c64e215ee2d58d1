/*
 * Signs text with HMAC-SHA1 under a key given in hex and returns keyId, signature and text joined
 * by colons.
 */
package com.selnevio.utils;

import android.text.TextUtils;

import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class HmacSigner {

    public final String keyId;
    private final SecretKeySpec secretKey;

    private HmacSigner(String keyId, SecretKeySpec secretKey) {
        this.keyId = keyId;
        this.secretKey = secretKey;
    }

    public static HmacSigner create(String keyId, String hexKey) {
        if (TextUtils.isEmpty(keyId) || TextUtils.isEmpty(hexKey))
            throw new IllegalArgumentException("empty key");

        byte[] keyBytes = HexCodec.decode(hexKey);
        SecretKeySpec secretKey = new SecretKeySpec(keyBytes, "HmacSHA1");
        return new HmacSigner(keyId, secretKey);
    }

    public String sign(String text) throws Exception {
        text = TextEncoder.encode(text);
        // The encoded text, not the raw input, is both signed and placed in the third part, so a
        // verifier must compute the MAC over that encoded form.
        String signature = TextEncoder.encodeBytes(createMac().doFinal(text.getBytes()));
        return keyId + ":" + signature + ":" + text;
    }

    private Mac createMac() {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(secretKey);
            return mac;
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
            // Algorithm or key failures surface as an unchecked IllegalArgumentException.
            throw new IllegalArgumentException(e);
        }
    }
}
