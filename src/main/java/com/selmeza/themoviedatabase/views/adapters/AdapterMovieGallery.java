/*
 * Lists videos as rows with a YouTube thumbnail and a title. The paths list holds video ids, and
 * the titles list is read at the same positions, so it must be at least as long. Tapping a row
 * opens ViewFullScreenVideo with that row's id.
 */
package com.selmeza.themoviedatabase.views.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.selmeza.themoviedatabase.R;
import com.selmeza.themoviedatabase.views.ViewFullScreenVideo;

import java.util.ArrayList;
import java.util.List;

public class AdapterMovieGallery extends BaseAdapter{

    private List<String> mPaths;
    private List<String> mTitles;
    private Activity mActivity;
    private static final String YOUTUBE_API_BASE_URL = "http://img.youtube.com/vi/";

    public AdapterMovieGallery(Activity context, ArrayList<String> paths, ArrayList<String> names) {
        this.mPaths = paths;
        this.mTitles = names;
        this.mActivity = context;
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

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context
                    .LAYOUT_INFLATER_SERVICE);
            // Inflated with no parent, so the row layout's own root layout parameters are not
            // applied.
            convertView = inflater.inflate(R.layout.list_item_video_gallery, null);
        }

        ImageView imageView = convertView.findViewById(R.id.list_item_video_imageview);
        TextView textView = convertView.findViewById(R.id.list_item_video_textview);

        String url = mPaths.get(position);
        // Builds the thumbnail URL from the id; for example, id abc gives the base URL followed by
        // abc/sddefault.jpg.
        url = YOUTUBE_API_BASE_URL + url + "/sddefault.jpg";
        Picasso.get().load(url).into(imageView);

        textView.setText(mTitles.get(position));

        // A new listener is set on each bind so that a recycled row opens the video for its
        // current position.
        convertView.setOnClickListener(new OnVideoClickListener(position));
        return convertView;
    }

    /**
     * Intent extra key under which the video id is sent to ViewFullScreenVideo.
     */
    public static final String LABEL_MOVIE_PATH = "com.selmeza.themoviedatabase.views.adaptes.videoid";

    /**
     * An OnVideoClickListener that opens ViewFullScreenVideo to play the video from the clicked
     * position in the list
     *
     */
    class OnVideoClickListener implements View.OnClickListener {
        int mPosition;

        public OnVideoClickListener(int position) {
            this.mPosition = position;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(mActivity, ViewFullScreenVideo.class);
            // Passes the raw id, not the thumbnail URL built in getView.
            intent.putExtra(LABEL_MOVIE_PATH, mPaths.get(mPosition));
            mActivity.startActivity(intent);
        }
    }
}
