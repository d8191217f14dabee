/*
 * Lists TV episodes as rows of still image, name and overview, reusing the search row layout
 * list_item_search. Items come from the constructor list and from addAll, which appends each
 * collection both to the adapter and to mEpisodes.
 */
package com.selmeza.themoviedatabase.views.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.selmeza.themoviedatabase.R;
import com.selmeza.themoviedatabase.api.utils.ImagesUtils;
import com.selmeza.themoviedatabase.model.TVEpisode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class AdapterTVSeries extends ArrayAdapter<TVEpisode> {

    private List<TVEpisode> mEpisodes = new ArrayList<>();
    private Context mContext;

    public AdapterTVSeries(@NonNull Context context, int resource, List<TVEpisode> objects) {
        super(context, resource, objects);
        this.mContext = context;
    }

    @Override
    public void addAll(@NonNull Collection<? extends TVEpisode> collection) {
        super.addAll(collection);
        mEpisodes.addAll(collection);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        TVEpisode episode = getItem(position);

        LayoutInflater inf =
                (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // list_item_search must contain the image, title and description ids read below; its other
        // views are left untouched.
        if (convertView == null)
            convertView = inf.inflate(R.layout.list_item_search, parent, false);

        ImageView imageView = convertView.findViewById(R.id.list_item_imageview);
        TextView titleTextView = convertView.findViewById(R.id.list_item_textview_title);
        TextView descriptionTextView = convertView.findViewById(R.id.list_item_textview_description);

        Picasso.get().load(ImagesUtils.getStill(episode))
                .placeholder(R.drawable.image_poster_placeholder).into(imageView);

        // Unlike the season list, an empty name is shown as it is, with no numbered fallback.
        titleTextView.setText(episode.getmName());
        descriptionTextView.setText(episode.getmOverview());
        return convertView;
    }

}
