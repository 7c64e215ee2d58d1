package com.selnevio.recordereditor.activity;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.request.a.l;
import com.bumptech.glide.request.b.f;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import java.io.File;

/**
 * Takes the loaded image as a file and gives its absolute path to the subsampling view as a URI
 * source, so the view reads it from disk.
 */
class ViewImageActivity$1 extends l<File> {
   final ViewImageActivity activity;
   final SubsamplingScaleImageView imageView;

   ViewImageActivity$1(ViewImageActivity activity, SubsamplingScaleImageView imageView) {
      this.activity = activity;
      this.imageView = imageView;
   }

   @Override
   public void a(@NonNull File file, @Nullable f<? super File> transition) {
      this.imageView.setImage(ImageSource.uri(file.getAbsolutePath()));
   }
}
