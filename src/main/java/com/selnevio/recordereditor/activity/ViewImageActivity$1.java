/*
 * Glide target that receives a downloaded image as a file and gives its absolute path to a
 * subsampling image view, so the view loads the image from disk rather than from a bitmap.
 */
package com.selnevio.recordereditor.activity;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import java.io.File;

class ViewImageActivity$1 extends SimpleTarget<File> {
   final ViewImageActivity activity;
   final SubsamplingScaleImageView imageView;

   ViewImageActivity$1(ViewImageActivity activity, SubsamplingScaleImageView imageView) {
      this.activity = activity;
      this.imageView = imageView;
   }

   @Override
   public void onResourceReady(@NonNull File file, @Nullable Transition<? super File> transition) {
      // The view gets a path-based source and reads the file itself. The transition argument is
      // not used.
      this.imageView.setImage(ImageSource.uri(file.getAbsolutePath()));
   }
}
