package top.zibin.luban;

import java.io.File;

/** Stand-in for the compressor's listener, called on the main thread for each image. */
public interface OnCompressListener {
    void onStart();

    void onSuccess(File file);

    void onError(Throwable e);
}
