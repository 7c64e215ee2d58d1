/*
 * Decodes a hex string into bytes, two characters per byte.
 */
package com.selnevio.utils;

/**
 * 十六进制串与字节的转换。
 */
public class HexCodec {

    /**
     * 每两个十六进制字符为一个字节，例如 "0aff" 为 {0x0a, (byte) 0xff}；非十六进制字符抛出 NumberFormatException。
     */
    public static byte[] decode(String hex) {
        // An odd length drops the last character, e.g. "abc" gives the single byte 0xab.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
