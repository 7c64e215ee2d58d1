/*
 * Loads, decodes and saves bitmaps for the drawing board. A picked image is resolved from its
 * content URI to a file path and decoded in two passes: the first reads only the bounds, and the
 * second decodes with a power-of-two sample size computed from a requested bound. Base64 strings
 * are decoded straight to a bitmap. Saving writes a full-quality JPEG to external storage when it
 * is mounted, or to the app cache directory otherwise.
 */
package com.selnevio.core.views.drawingBoard;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;

import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

@NBSInstrumented
public class BitmapFileUtils {
    /**
     * 将bitmap保存到本地路径
     * @param bitmap
     * @param fileName
     */
    public static void saveBitmap(Bitmap bitmap, String fileName, Context context) {//bitmap传入要保存的图片，filename是保存图片的名字

        //图片保存的磁盘路径，放在主目录根下
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd_HHmmss");//设置日期格式
        String timestamp = df.format(new Date());
        // The name is fileName, an underscore and the yyyyMMdd_HHmmss time, so two saves with the
        // same fileName within one second write the same path.
        String filePath = getStorageDirectory(context)
                        + File.separator
                        + fileName
                        + "_"
                        + timestamp
                        + ".jpg";
        try {
            FileOutputStream out = new FileOutputStream(filePath);
            // Quality 100 is the highest JPEG setting, and JPEG keeps no alpha channel, so
            // transparent pixels are not preserved.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
        } catch (IOException e) {
            // Failure is only printed, and the method returns void, so the caller cannot tell
            // whether the file was written.
            e.printStackTrace();
        }
    }

    public static boolean isExternalStorageMounted() {
        // Only MEDIA_MOUNTED counts, which means readable and writable; read-only media count as
        // not mounted here.
        if (android.os.Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return true;
        } else {

            return false;
        }
    }
    /* Checks if external storage is available to at least read */
    public static boolean isExternalStorageReadable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state) ||
                Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            return true;
        }
        return false;
    }
    public static File getStorageDirectory(Context context) {
        // Falls back to the app's cache directory whenever external storage is not mounted
        // writable.
        return isExternalStorageMounted() ? Environment.getExternalStorageDirectory() : context.getCacheDir();
    }

    /**
     * 根据Intent中的图片Uri读取图片
     *
     * @param data
     */
    public static Bitmap getBitmapFromUri(Intent data, Context context) {
        Uri selectedImage = data.getData();
        String[] filePathColumn = {MediaStore.Images.Media.DATA};
        // The path is read from the MediaStore DATA column of the first result row, and the image
        // is then decoded with 720 px as the target bound on each side.
        Cursor cursor = context.getContentResolver().query(selectedImage, filePathColumn, null, null, null);
        cursor.moveToFirst();
        String picturePath = cursor.getString(cursor.getColumnIndex(filePathColumn[0]));
        cursor.close();
        return decodeSampledBitmap(picturePath, 720, 720);
    }

    /**
     * 根据路径取得并预处理图片
     *
     * @param pathName
     * @param reqWidth
     * @param reqHeight
     * @return
     */
    public static Bitmap decodeSampledBitmap(String pathName, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        NBSBitmapFactoryInstrumentation.decodeFile(pathName, options);
        // The bounds-only pass fills outWidth and outHeight, which calculateInSampleSize reads;
        // the second pass then decodes the pixels at that sample size.
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return NBSBitmapFactoryInstrumentation.decodeFile(pathName, options);
    }

    /**
     * 计算图片采样率
     *
     * @param options
     * @param reqWidth
     * @param reqHeight
     * @return
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth,
                                      int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        // Doubling stops once either half side divided by the sample would no longer exceed its
        // target, so the result stays at or above the request. For example, a 4000×3000 image with
        // a 720×720 target has halves of 2000×1500: the sample goes 1 to 2 to 4, then 500 is not
        // above 720, so the result is 4 and the image decodes to 1000×750.
        if (height > reqHeight || width > reqWidth) {
            int halfHeight = height / 2;
            int halfWidth = width / 2;
            while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    public static Bitmap decodeBase64Bitmap(String base64Str) {
        byte[] buffer = Base64.decode(base64Str, Base64.DEFAULT);
        // decodeByteArray yields null when the decoded bytes are not a supported image.
        return NBSBitmapFactoryInstrumentation.decodeByteArray(buffer, 0, buffer.length);
    }
}
