/*
 * openActivity packs an image list, a selection, a single flag and a start position into the
 * intent. onCreate reads back the images and the position and fills a ViewPager with one zoomable
 * PhotoView per image, loaded by Glide. The title is refreshed on every page change. The left
 * arrow finishes the screen and the right icon is hidden.
 */
package com.aliyun.iot.ilop.eyrizon.utils.imageselector;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.aliyun.iot.ilop.R;
import com.aliyun.iot.ilop.eyrizon.BaseActivity;
import com.bumptech.glide.Glide;
import com.donkingliang.imageselector.entry.Image;
import com.github.chrisbanes.photoview.PhotoView;

import java.util.ArrayList;

/**
 * Full-screen preview of the images it is given, one page each, with "position / count" as title.
 * The callers hand an empty selection and read no result, so the screen only shows and pages.
 */
public class PreviewActivity extends BaseActivity {
    /**
     * Intent extra keys that openActivity writes and onCreate reads.
     */
    private static final String KEY_IMAGES = "images";
    private static final String KEY_SELECTED = "selected";
    private static final String KEY_SINGLE = "isSingle";
    private static final String KEY_POSITION = "position";

    private ArrayList<Image> images;
    private TextView titleText;

    public static void openActivity(Activity activity, ArrayList<Image> images, ArrayList<Image> selected,
                                    boolean isSingle, int position) {
        // Image travels as a Parcelable list extra, so both lists must hold Parcelable Image
        // objects.
        Intent intent = new Intent(activity, PreviewActivity.class)
                .putParcelableArrayListExtra(KEY_IMAGES, images)
                .putParcelableArrayListExtra(KEY_SELECTED, selected)
                .putExtra(KEY_SINGLE, isSingle)
                .putExtra(KEY_POSITION, position);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_preview);
        images = getIntent().getParcelableArrayListExtra(KEY_IMAGES);
        // A missing extra becomes an empty list, so the adapter reports zero pages and the title
        // stays blank instead of the list being null.
        if (images == null) {
            images = new ArrayList<>();
        }
        titleText = findViewById(R.id.titleText);
        findViewById(R.id.rightImgview).setVisibility(View.GONE);
        findViewById(R.id.leftImgview).setOnClickListener(v -> finish());
        ViewPager viewPager = findViewById(R.id.vp_image);
        viewPager.setAdapter(new ImagePagerAdapter());
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndex(position);
            }
        });
        // ViewPager keeps the item inside 0..count-1, so a position past a shorter list shows its last image.
        viewPager.setCurrentItem(getIntent().getIntExtra(KEY_POSITION, 0), false);
        // The title is set directly because the starting page need not fire onPageSelected, for
        // example when it stays at 0.
        showIndex(viewPager.getCurrentItem());
    }

    private void showIndex(int position) {
        // Page 0 of 5 reads "1/5", and an empty list shows "".
        titleText.setText(images.isEmpty() ? "" : (position + 1) + "/" + images.size());
    }

    private class ImagePagerAdapter extends PagerAdapter {
        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // Each page gets a new PhotoView, which destroyItem removes, so only the pages the
            // ViewPager keeps alive hold views.
            PhotoView photoView = new PhotoView(PreviewActivity.this);
            container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // Glide loads the path asynchronously, with the load tied to this activity's
            // lifecycle.
            Glide.with(PreviewActivity.this).load(images.get(position).getPath()).into(photoView);
            return photoView;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // instantiateItem returns the view itself as the page key, so an identity comparison
            // is enough.
            return view == object;
        }
    }
}
