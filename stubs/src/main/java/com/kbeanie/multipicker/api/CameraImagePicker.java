package com.kbeanie.multipicker.api;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;

import com.kbeanie.multipicker.api.callbacks.ImagePickerCallback;
import com.kbeanie.multipicker.api.entity.ChosenImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the image picker library's camera picker: {@link #pickImage()} opens the camera for result
 * {@link #REQUEST_CODE}; {@link #submit} saves the photo the camera returns (its "data" bitmap) as a JPEG
 * in the app's cache folder and hands it to the callback on the main thread.
 */
public class CameraImagePicker {
    public static final int REQUEST_CODE = 4222;

    private final Activity activity;
    private ImagePickerCallback callback;
    private int quality = 100;

    public CameraImagePicker(Activity activity) {
        this.activity = activity;
    }

    public void setImagePickerCallback(ImagePickerCallback callback) {
        this.callback = callback;
    }

    /** JPEG quality of the saved photo. */
    public void setQuality(int quality) {
        this.quality = quality;
    }

    /** Whether a thumbnail of the photo is made; the stand-in makes none. */
    public void shouldGenerateThumbnails(boolean enabled) {
    }

    /** Whether the photo's metadata is read; the stand-in reads none. */
    public void shouldGenerateMetadata(boolean enabled) {
    }

    /** Opens the camera. */
    public void pickImage() {
        activity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CODE);
    }

    public void submit(Intent data) {
        final Bitmap photo = data == null || data.getExtras() == null ? null : (Bitmap) data.getExtras().get("data");
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<ChosenImage> images = new ArrayList<>();
                String error = photo == null ? "No photo taken" : null;
                if (photo != null) {
                    File dir = new File(activity.getCacheDir(), "multipicker");
                    dir.mkdirs();
                    File file = new File(dir, System.currentTimeMillis() + ".jpg");
                    try (OutputStream out = new FileOutputStream(file)) {
                        photo.compress(Bitmap.CompressFormat.JPEG, quality, out);
                        images.add(new ChosenImage(file.getPath()));
                    } catch (IOException e) {
                        error = e.toString();
                    }
                }
                ImagePicker.report(callback, images, error);
            }
        }).start();
    }
}
