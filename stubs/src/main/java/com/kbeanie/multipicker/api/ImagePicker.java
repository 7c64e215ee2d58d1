package com.kbeanie.multipicker.api;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.kbeanie.multipicker.api.callbacks.ImagePickerCallback;
import com.kbeanie.multipicker.api.entity.ChosenImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the image picker library's gallery picker: {@link #pickImage()} opens the device's image chooser for
 * result {@link #REQUEST_CODE}; {@link #submit} copies each chosen image into the app's cache folder, off the
 * main thread, and hands the copies to the callback on the main thread.
 */
public class ImagePicker {
    public static final int REQUEST_CODE = 3111;

    private final Activity activity;
    private ImagePickerCallback callback;
    private boolean allowMultiple;

    public ImagePicker(Activity activity) {
        this.activity = activity;
    }

    public void setImagePickerCallback(ImagePickerCallback callback) {
        this.callback = callback;
    }

    /** The quality asked of compressed copies; the stand-in copies the chosen files as they are. */
    public void setQuality(int quality) {
    }

    /** Lets the chooser return several images. */
    public void allowMultiple() {
        allowMultiple = true;
    }

    /** Whether thumbnails of the chosen images are made; the stand-in makes none. */
    public void shouldGenerateThumbnails(boolean enabled) {
    }

    /** Whether the chosen images' metadata is read; the stand-in reads none. */
    public void shouldGenerateMetadata(boolean enabled) {
    }

    /** Opens the chooser. */
    public void pickImage() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, allowMultiple);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    /** The chooser's result: its Uri, or its ClipData for several images. */
    public void submit(Intent data) {
        final List<Uri> uris = new ArrayList<>();
        if (data != null && data.getClipData() != null) {
            ClipData clip = data.getClipData();
            for (int i = 0; i < clip.getItemCount(); i++) {
                uris.add(clip.getItemAt(i).getUri());
            }
        } else if (data != null && data.getData() != null) {
            uris.add(data.getData());
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<ChosenImage> images = new ArrayList<>();
                String error = uris.isEmpty() ? "No image chosen" : null;
                try {
                    for (Uri uri : uris) {
                        images.add(new ChosenImage(copy(uri)));
                    }
                } catch (IOException e) {
                    error = e.toString();
                }
                report(callback, images, error);
            }
        }).start();
    }

    private String copy(Uri uri) throws IOException {
        File dir = new File(activity.getCacheDir(), "multipicker");
        dir.mkdirs();
        String name = uri.getLastPathSegment() == null ? "image" : new File(uri.getLastPathSegment()).getName();
        File file = new File(dir, System.currentTimeMillis() + "_" + name);
        try (InputStream in = activity.getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
        return file.getPath();
    }

    static void report(final ImagePickerCallback callback, final List<ChosenImage> images, final String error) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (error != null) {
                    callback.onError(error);
                } else {
                    callback.onImagesChosen(images);
                }
            }
        });
    }
}
