/*
 * Lists the episodes of a TV season as rows of still image, title and overview. Items come from
 * the list given to the constructor and from addAll, which appends each collection both to the
 * adapter and to mTVEpisodes. Episodes with an empty name get a numbered fallback title, and each
 * row slides in from the left when bound.
 */
package com.selmeza.themoviedatabase.views.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.selmeza.themoviedatabase.R;
import com.selmeza.themoviedatabase.api.utils.ImagesUtils;
import com.selmeza.themoviedatabase.model.TVEpisode;
import com.selmeza.themoviedatabase.views.config.Config;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class AdapterTVEpisodes extends ArrayAdapter<TVEpisode> {

    private List<TVEpisode> mTVEpisodes = new ArrayList<>();
    private Context mContext;

    public AdapterTVEpisodes(@NonNull Context context, int resource, List<TVEpisode> objects) {
        super(context, resource, objects);
        this.mContext = context;
    }

    @Override
    public void addAll(@NonNull Collection<? extends TVEpisode> collection) {
        super.addAll(collection);
        // Runs after the adapter's own addAll, with the same collection.
        mTVEpisodes.addAll(collection);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        TVEpisode episode = getItem(position);

        LayoutInflater layoutInflater =
                (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Recycled rows are reused, so every view in the row is set on each call.
        if (convertView == null)
            convertView = layoutInflater.inflate(R.layout.list_item_episode, parent, false);

        ImageView imageView = convertView.findViewById(R.id.list_item_imageview);
        TextView titleTextView = convertView.findViewById(R.id.list_item_textview_title);
        TextView descriptionTextView = convertView.findViewById(R.id.list_item_textview_description);

        Picasso.get().load(ImagesUtils.getStill(episode))
                .placeholder(R.drawable.image_poster_placeholder).into(imageView);

        // An empty name falls back to the series_episode string followed by position + 1; for
        // example, the row at position 2 shows that text with 3 appended. The number is the row
        // position, not a field of the episode, and the name must not be null.
        if (episode.getmName().length() != 0) titleTextView.setText(episode.getmName());
        else titleTextView.setText(Config.getAppResources().getString(R.string.series_episode) + (position + 1));
        descriptionTextView.setText(episode.getmOverview());

        convertView.startAnimation(
                AnimationUtils.loadAnimation(mContext, android.R.anim.slide_in_left));
        return convertView;
    }

    @Override
    public void clear () {
        super.clear();
    }
}
