/*
 * Lists the TV episodes the user has rated and opens an episode's details on tap. Like the other
 * rated lists, the adapter reads Config.USER_TV_EPISODE_RATED directly, and onResume redraws it to
 * show changes made on other screens. Rows reuse FragmentRatedMovie's ViewHolder. The detail
 * screen receives three values for an episode, its episode number, season number and show id,
 * rather than a single id.
 */
package com.selmeza.themoviedatabase.views;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.squareup.picasso.Picasso;
import com.selmeza.themoviedatabase.R;
import com.selmeza.themoviedatabase.api.utils.ImagesUtils;
import com.selmeza.themoviedatabase.model.TVEpisode;
import com.selmeza.themoviedatabase.views.config.Config;
import com.selmeza.themoviedatabase.views.interfaces.RecyclerViewItemListener;
import com.selmeza.themoviedatabase.views.utils.ViewUtils;

public class FragmentRatedTVEpisodes extends Fragment {

    private Context mContext;
    private ContentAdapter mContentAdapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.recycler_view, container, false);
        RecyclerView recyclerView = rootView.findViewById(R.id.my_recycler_view);

        mContext = getContext();
        mContentAdapter = new ContentAdapter(mContext);
        recyclerView.setAdapter(mContentAdapter);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Checked once, at view creation. With no rated episodes the empty overlay is returned
        // instead of the recycler view, and it stays that way while this view exists.
        if(Config.USER_TV_EPISODE_RATED.size() > 0) {
            return rootView;
        } else {
            return inflater.inflate(R.layout.overlay_empty, container, false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The adapter holds no copy of the episodes, so this refresh is what shows ratings changed
        // on other screens.
        mContentAdapter.notifyDataSetChanged();
    }

    /**
     * Typed on FragmentRatedMovie.ViewHolder, reusing its title, image and score views for episode
     * rows.
     */
    public static class ContentAdapter extends RecyclerView.Adapter<FragmentRatedMovie.ViewHolder> implements RecyclerViewItemListener {

        private final Context mContext;
        private RecyclerViewItemListener mListener;

        public ContentAdapter(Context mContext) {
            this.mContext = mContext;
            this.mListener = this;
        }

        @NonNull
        @Override
        public FragmentRatedMovie.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_favorite, parent, false);
            return new FragmentRatedMovie.ViewHolder(view, mListener);
        }

        @Override
        public void onBindViewHolder(FragmentRatedMovie.ViewHolder holder, int position) {
            TVEpisode episode = Config.USER_TV_EPISODE_RATED.get(position);
            holder.mTextView.setText(episode.getmName());

            // Episodes load a still image instead of a poster, with the poster placeholder shown
            // while it loads.
            Picasso.get()
                    .load(ImagesUtils.getStill(episode))
                    .placeholder(R.drawable.image_poster_placeholder)
                    .into(holder.mImageView);

            // The score circle's maximum is the episode's own rating, set before determineColor
            // and start.
            holder.mScoreView.setMaxValue(episode.getmRating().floatValue());
            ViewUtils.determineColor(holder.mScoreView, episode.getmRating());
            holder.mScoreView.start();

            Animation animation = AnimationUtils.loadAnimation(mContext, android.R.anim.slide_in_left);
            holder.itemView.startAnimation(animation);
        }

        @Override
        public int getItemCount() {
            return Config.USER_TV_EPISODE_RATED.size();
        }

        // Recycler View on click
        @Override
        public void onClick(View view, int position) {
            Context context = view.getContext();
            Intent intent = new Intent(context, ViewEpisode.class);

            // All three keys come from FragmentTV. The episode name goes under the loading label
            // key for the screen being opened.
            intent.putExtra(FragmentTV.LABEL_TV_EPISODE_NR, Config.USER_TV_EPISODE_RATED.get(position).getmEpisodeNumber());
            intent.putExtra(FragmentTV.LABEL_TV_SEASON_NR, Config.USER_TV_EPISODE_RATED.get(position).getmSeasonNumber());
            intent.putExtra(FragmentTV.LABEL_TV_ID, Config.USER_TV_EPISODE_RATED.get(position).getmShowId());
            intent.putExtra("com.selmeza.themoviedatabase.loading.label",  Config.USER_TV_EPISODE_RATED.get(position).getmName());

            context.startActivity(intent);
        }
    }

}
