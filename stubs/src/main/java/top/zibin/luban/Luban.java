package top.zibin.luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Luban image compressor: off the main thread, each image the filter accepts is scaled down
 * by halves until its longer side is at most {@link #MAX_SIDE} px and written as a JPEG of quality
 * {@link #QUALITY} into the target folder; an image the filter turns away is handed on as it is.
 * {@code Luban.with(ctx).load(paths).setTargetDir(targetDir).filter(..).setCompressListener(..).launch()}.
 */
public class Luban {
    static final int MAX_SIDE = 1280;
    static final int QUALITY = 60;

    public static Builder with(Context context) {
        return new Builder();
    }

    public static class Builder {
        private final List<String> paths = new ArrayList<>();
        private String targetDir;
        private CompressionPredicate predicate;
        private OnCompressListener listener;
        private final Handler main = new Handler(Looper.getMainLooper());

        public Builder load(List<String> paths) {
            this.paths.addAll(paths);
            return this;
        }

        /** The folder the compressed images are written to. */
        public Builder setTargetDir(String targetDir) {
            this.targetDir = targetDir;
            return this;
        }

        public Builder filter(CompressionPredicate predicate) {
            this.predicate = predicate;
            return this;
        }

        public Builder setCompressListener(OnCompressListener listener) {
            this.listener = listener;
            return this;
        }

        /** Starts compressing. */
        public void launch() {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < paths.size(); i++) {
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onStart();
                            }
                        });
                        final String path = paths.get(i);
                        File result = null;
                        Throwable error = null;
                        try {
                            // With no filter this stub compresses every image, and it never checks
                            // size; Luban also hands on unchanged any image smaller than its
                            // ignore size, 100 KB unless set.
                            result = predicate == null || predicate.apply(path) ? compress(path, i) : new File(path);
                        } catch (IOException e) {
                            error = e;
                        }
                        final File file = result;
                        final Throwable failure = error;
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                if (failure == null) {
                                    listener.onSuccess(file);
                                } else {
                                    listener.onError(failure);
                                }
                            }
                        });
                    }
                }
            }).start();
        }

        private File compress(String path, int index) throws IOException {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            options.inSampleSize = 1;
            while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            Bitmap bitmap = BitmapFactory.decodeFile(path, options);
            if (bitmap == null) {
                throw new IOException("Not an image: " + path);
            }
            // Luban writes into its own cache folder when no target folder is set; this stub has
            // no such fallback, so setTargetDir must be called first.
            File dir = new File(targetDir);
            dir.mkdirs();
            File file = new File(dir, System.currentTimeMillis() + "_" + index + ".jpg");
            try (OutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, out);
            }
            return file;
        }
    }
}
