/*
 * Encodes text as UTF-8 bytes, then as URL-safe Base64 on one line.
 */
package com.selnevio.utils;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * URL 安全的 Base64 编码（不换行），用于签名串。
 */
public class TextEncoder {

    public static String encode(String text) {
        // The fixed UTF-8 charset keeps the bytes independent of the device's default charset.
        return encodeBytes(text.getBytes(Charset.forName("UTF-8")));
    }

    public static String encodeBytes(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_WRAP);
    }
}
