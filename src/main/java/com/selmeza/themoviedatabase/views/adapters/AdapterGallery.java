package com.selmeza.themoviedatabase.views.adapters;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.selmeza.themoviedatabase.R;
import com.selmeza.themoviedatabase.api.utils.ImagesUtils;
import com.selmeza.themoviedatabase.views.ViewFullScreenImageGallery;

import java.util.ArrayList;

/**
 * Grid of square image thumbnails built from relative backdrop paths.
 */
public class AdapterGallery extends BaseAdapter {

    // Must be inputted only images from TMDB API!
    public static ArrayList<String> PATHS;

    private ArrayList<String> mPaths;
    private Activity mActivity;
    private int mImageWidth;
    private ImagesUtils.Size mLoadingSize;

    public AdapterGallery(Activity activity, ArrayList<String> paths, int imageWidth, ImagesUtils.Size loadingSize) {
        this.mActivity = activity;
        // Each adapter keeps its own list. PATHS is static and shared with the full-screen
        // gallery, so it is set to this list on each click; the intent carries only a position.
        mPaths = paths;
        this.mImageWidth = imageWidth;
        this.mLoadingSize = loadingSize;
    }

    public int getCount() {
        return mPaths.size();
    }

    public Object getItem(int position) {
        return mPaths.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A fresh ImageView is created on every call and convertView is never reused. Each cell is
        // mImageWidth by mImageWidth pixels, cropped to fill.
        ImageView imageView = new ImageView(mActivity);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setLayoutParams(new AbsListView.LayoutParams(mImageWidth, mImageWidth));
        Picasso.get().load(ImagesUtils.getBackdrop(mPaths.get(position), mLoadingSize))
                .placeholder(R.drawable.image_poster_placeholder).into(imageView);

        imageView.setOnClickListener(new OnImageClickListener(position));
        return imageView;
    }

    public static final String LABEL_ITEM_POSITION = "com.selmeza.themoviedatabase.views.adapters.AdapterGallery.position";
    /**
     * An OnImageClickListener that runs a new Intent to open ViewFullScreenImageGallery on the
     * clicked position from the Gridview.
     *
     */

    class OnImageClickListener implements View.OnClickListener {

        int position;

        // constructor
        public OnImageClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // on selecting grid view image
            // launch full screen activity
            Intent i = new Intent(mActivity, ViewFullScreenImageGallery.class);
            // Only the index is sent, under LABEL_ITEM_POSITION, not the path itself.
            PATHS = mPaths;
            i.putExtra(LABEL_ITEM_POSITION, position);
            mActivity.startActivity(i);
        }
    }

}
