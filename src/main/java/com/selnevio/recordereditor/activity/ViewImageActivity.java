/*
 * Pages through a list of images in a ViewPager and creates one zoomable image view per page as
 * the pager asks for it. instantiateItem adds the view to the container and passes it, with its
 * path, to showImage. showImage sets a local file directly and otherwise starts a Glide download
 * of the resolved address into a ViewImageActivity$1 given that page. The view itself is the
 * pager's key object, which is why isViewFromObject compares identity and destroyItem removes it
 * from the container. A page the pager has destroyed is built anew if it is shown again.
 */
package com.selnevio.recordereditor.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.elnoren.library.network.ServerSetting;
import com.selnevio.recordereditor.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows the images of extra "images" (local paths or URLs) one page each, from extra "current". A path that is
 * no file on this device is downloaded (Glide) and shown from the downloaded file.
 */
public class ViewImageActivity extends Activity {
    ViewPager pager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_image);
        findViewById(R.id.view_image_close).setOnClickListener(new ViewImageActivity$2(this));
        ArrayList<String> images = getIntent().getStringArrayListExtra("images");
        pager = findViewById(R.id.view_image_pager);
        // A missing "images" extra gives an empty pager instead of a null list in the adapter.
        pager.setAdapter(new ImagePagerAdapter(images != null ? images : new ArrayList<String>()));
        pager.setCurrentItem(getIntent().getIntExtra("current", 0));
    }

    void showImage(SubsamplingScaleImageView page, String image) {
        // A null path skips the file check and takes the download branch.
        if (image != null && new File(image).exists()) {
            page.setImage(ImageSource.uri(image));
        } else {
            Glide.with(this).download(ServerSetting.resolve(image)).into(new ViewImageActivity$1(this, page));
        }
    }

    class ImagePagerAdapter extends PagerAdapter {
        private final List<String> images;

        ImagePagerAdapter(List<String> images) {
            this.images = images;
        }

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            SubsamplingScaleImageView page = new SubsamplingScaleImageView(ViewImageActivity.this);
            container.addView(page);
            showImage(page, images.get(position));
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
