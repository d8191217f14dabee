/*
 * Lists the movies the user has rated, each with its poster and a score circle, and opens a
 * movie's details on tap. The adapter keeps no copy of the data. It reads Config.USER_MOVIE_RATED
 * on every count, bind and click, so the rows show whatever that shared list holds at that moment.
 * onResume redraws the list to pick up changes made on other screens. The ViewHolder defined here
 * is also used by the adapters in FragmentRatedTV and FragmentRatedTVEpisodes.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.ambiguous1991.circularscoreview.CircularScoreView;
import com.squareup.picasso.Picasso;
import com.selmeza.themoviedatabase.R;
import com.selmeza.themoviedatabase.api.utils.ImagesUtils;
import com.selmeza.themoviedatabase.model.Movie;
import com.selmeza.themoviedatabase.views.config.Config;
import com.selmeza.themoviedatabase.views.interfaces.RecyclerViewItemListener;
import com.selmeza.themoviedatabase.views.utils.ViewUtils;

public class FragmentRatedMovie extends Fragment {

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

        // Emptiness is checked only when the view is created. With no rated movies, the empty
        // overlay is returned and the recycler view built above is not shown, even if ratings are
        // added later while this view exists.
        if(Config.USER_MOVIE_RATED.size() > 0) {
            return rootView;
        } else {
            return inflater.inflate(R.layout.overlay_empty, container, false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The adapter reads the shared list directly, so this refresh is what makes ratings
        // changed elsewhere appear without waiting for rows to be rebound.
        mContentAdapter.notifyDataSetChanged();
    }

    /**
     * Row holder for the list_item_favorite layout, shared by the three rated-item fragments.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView mImageView;
        public TextView mTextView;
        public CircularScoreView mScoreView;

        private RecyclerViewItemListener mListener;

        public ViewHolder(View itemView, RecyclerViewItemListener recyclerViewItemListener) {
            super(itemView);

            mListener = recyclerViewItemListener;

            mImageView = itemView.findViewById(R.id.list_item_imageview);
            mTextView = itemView.findViewById(R.id.list_item_textview_title);
            mScoreView = itemView.findViewById(R.id.list_item_score_view);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Right after onResume's refresh, until the next layout, the position is unknown (-1)
            // and the tap is dropped.
            if (getAdapterPosition() != RecyclerView.NO_POSITION)
                mListener.onClick(view, getAdapterPosition());
        }
    }

    public static class ContentAdapter extends RecyclerView.Adapter<FragmentRatedMovie.ViewHolder> implements RecyclerViewItemListener {

        private final Context mContext;
        private RecyclerViewItemListener mListener;

        /**
         * The adapter acts as its own click listener and passes itself to every holder it creates.
         */
        public ContentAdapter(Context context) {
            this.mContext = context;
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
            Movie movie = Config.USER_MOVIE_RATED.get(position);
            holder.mTextView.setText(movie.getTitle());

            Picasso.get()
                    .load(ImagesUtils.getPoster(movie))
                    .placeholder(R.drawable.image_poster_placeholder)
                    .into(holder.mImageView);

            // The circle's maximum is set to the rating itself before determineColor and start
            // run.
            holder.mScoreView.setMaxValue(movie.getRating().floatValue());
            ViewUtils.determineColor(holder.mScoreView, movie.getRating());
            holder.mScoreView.start();

            Animation animation = AnimationUtils.loadAnimation(mContext, android.R.anim.slide_in_left);
            holder.itemView.startAnimation(animation);
        }

        @Override
        public int getItemCount() {
            return Config.USER_MOVIE_RATED.size();
        }

        // Recycler View on click
        @Override
        public void onClick(View view, int position) {
            Context context = view.getContext();
            Intent intent = new Intent(context, ViewMovie.class);

            // Uses FragmentMovie's id key, so ViewMovie reads the same extra whichever list opened
            // it. The title goes under the loading label key.
            intent.putExtra(FragmentMovie.LABEL_MOVIE_ID, Config.USER_MOVIE_RATED.get(position).getId());
            intent.putExtra("com.selmeza.themoviedatabase.loading.label", Config.USER_MOVIE_RATED.get(position).getTitle());

            context.startActivity(intent);
        }
    }
}
