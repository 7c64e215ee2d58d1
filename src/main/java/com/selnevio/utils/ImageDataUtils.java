package com.selnevio.utils;

/**
 * 文字编辑器图片数据（Base64 串）的存取转换。
 */
public class ImageDataUtils {

    /**
     * 还原保存的图片数据：保存的就是图片的 Base64 串，原样返回。
     */
    public static String decodeImageData(String imageData) {
        return imageData;
    }

    /**
     * 上传前的图片数据：decodeImageData 的逆操作，Base64 串原样保存。
     */
    public static String encodeForUpload(String imageData) {
        return imageData;
    }
}
