/*
 * Pages through full-screen backdrop images. Each page inflates an image layout, loads the LARGE
 * backdrop for the path at its position and adds it to the ViewPager. The page view itself is the
 * key object the pager tracks, and taps on the image are passed to the hosting activity when it is
 * a ViewFullScreenImageGallery.
 */
package com.selmeza.themoviedatabase.views.adapters;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.selmeza.themoviedatabase.R;
import com.selmeza.themoviedatabase.api.utils.ImagesUtils;
import com.selmeza.themoviedatabase.views.ViewFullScreenImageGallery;

import java.util.List;

public class AdapterFullscreenGallery extends PagerAdapter implements View.OnClickListener {

    private Activity mActivity;
    private LayoutInflater mLayoutInflater;
    private List<String> mImagePaths;

    public AdapterFullscreenGallery(Activity activity, List<String> paths) {
        this.mActivity = activity;
        this.mImagePaths = paths;
    }

    @Override
    public int getCount() {
        return this.mImagePaths.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // Identity check: instantiateItem returns the inflated view as its key, so a page matches
        // only its own view.
        return (view == ((FrameLayout) object));
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        mLayoutInflater = (LayoutInflater) mActivity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated without attaching and then added to the pager by hand; destroyItem casts the
        // key to FrameLayout, so the layout root must be one.
        View view = mLayoutInflater
                .inflate(R.layout.list_item_fullscreen_image, container, false);
        ImageView imgView = view.findViewById(R.id.fullscreen_imageview);
        String url = ImagesUtils.getBackdrop(mImagePaths.get(position), ImagesUtils.Size.LARGE);
        Picasso.get().load(url).into(imgView);
        ((ViewPager) container).addView(view);

        imgView.setOnClickListener(this);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((FrameLayout) object);
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored when another activity hosts the adapter.
        if(mActivity instanceof ViewFullScreenImageGallery)
            ((ViewFullScreenImageGallery) mActivity).onClick(v);
    }

}
