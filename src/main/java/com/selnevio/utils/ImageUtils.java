/*
 * Image file helpers built on the app's image directory: they save a Bitmap as a JPEG, have the
 * media scanner index a file, and turn a picked image's Uri into a local path, copying the content
 * when needed.
 */
package com.selnevio.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;

import com.selnevio.common.AppPaths;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 图片文件：保存 Bitmap、复制到相册、由 Uri 得到文件路径。
 */
public class ImageUtils {

    /**
     * 把图片以给定质量存为 JPEG，放在图片目录下，文件名为当前毫秒数；失败返回 null。
     */
    public static String saveBitmapToFile(Bitmap bitmap, int quality) {
        File file = new File(AppPaths.getImageDir() + System.currentTimeMillis() + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            // quality is passed straight to Bitmap.compress, which expects 0 to 100.
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            return file.getPath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 让系统媒体库收录这张图片，它就出现在相册里。
     */
    public static void saveToGallery(Context context, String path) {
        // Null MIME types let the scanner infer the type from the file extension, and no
        // completion callback is used.
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }

    /**
     * file Uri 直接给出路径；其它 Uri（相册的 content Uri）的内容复制到图片目录，返回副本的路径；读不到返回 null。
     */
    public static String getPathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        // A file Uri already names a path on disk, so nothing is copied.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        File copy = new File(AppPaths.getImageDir() + System.currentTimeMillis() + ".jpg");
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(copy)) {
            if (in == null) {
                return null;
            }
            byte[] buffer = new byte[8192];
            // Copies in 8 KB chunks until read returns -1 at the end of the stream.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return copy.getPath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
