/*
 * Lists the movies held in the shared Config.USER_MOVIE_WATCHLIST. The adapter reads count and
 * rows straight from that list and keeps no copy, so onResume calls notifyDataSetChanged to show
 * changes made elsewhere while the screen was away. If the list is empty when the view is created,
 * an empty-state layout is returned instead of the list. The adapter is still created in that
 * case, so onResume always has one to notify. Tapping a row opens ViewMovie with the movie id and
 * title.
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

public class FragmentWatchlistMovies extends Fragment {
    private Context mContext;
    private ContentAdapter mContentAdapter;

    @Override
    public void onResume() {
        super.onResume();
        // mContentAdapter is set in onCreateView, which runs before onResume in the fragment
        // lifecycle.
        mContentAdapter.notifyDataSetChanged();
    }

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
        
        // Decided only when the view is created. A watchlist that fills up later keeps the empty
        // layout until the view is rebuilt, and one emptied later shows the list with zero rows.
        if (Config.USER_MOVIE_WATCHLIST.size() > 0) {
            return rootView;
        }
        else {
            // In this branch the RecyclerView built above is discarded, but mContentAdapter stays
            // assigned for onResume.
            return inflater.inflate(R.layout.overlay_empty, container, false);
        }
    }
    
    /**
     * An inner class bound to the shared watchlist rather than to its own data; it also serves as
     * the click listener for every row it creates.
     */
    private class ContentAdapter extends RecyclerView.Adapter<ViewHolder> implements RecyclerViewItemListener {
        private final Context mContext;
        private RecyclerViewItemListener mListener;

        public ContentAdapter(Context context) {
            mContext = context;
            mListener = this;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_favorite, parent, false);
            return new ViewHolder(v, mListener);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            // Indexes the shared watchlist directly, so positions stay valid only while the
            // RecyclerView has been notified of every change to that list.
            Movie movie = Config.USER_MOVIE_WATCHLIST.get(position);
            holder.mTextView.setText(movie.getTitle());
            Picasso.get()
                    .load(ImagesUtils.getPoster(movie))
                    .placeholder(R.drawable.image_poster_placeholder)
                    .into(holder.mImageView);

            //animation
            Animation rightToLeft = AnimationUtils.loadAnimation(mContext, 
                    android.R.anim.slide_in_left);
            holder.itemView.startAnimation(rightToLeft);
        }

        @Override
        public int getItemCount() {
            return Config.USER_MOVIE_WATCHLIST.size();
        }

        @Override
        public void onClick(View view, int position) {
            final Context c = view.getContext();
            Intent intent = new Intent(c, ViewMovie.class);
            // Uses FragmentMovie's id key and the shared loading label key, so ViewMovie receives
            // the same extras as from other movie lists.
            intent.putExtra(FragmentMovie.LABEL_MOVIE_ID, Config.USER_MOVIE_WATCHLIST.get(position).getId());
            intent.putExtra("com.selmeza.themoviedatabase.loading.label", Config.USER_MOVIE_WATCHLIST.get(position).getTitle());
            c.startActivity(intent);
        }
    }

    private class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView mImageView;
        public TextView mTextView;
        public CircularScoreView mScoreView;
        private RecyclerViewItemListener mListener;

        public ViewHolder(View view, RecyclerViewItemListener listener) {
            super(view);
            mListener = listener;
            mImageView = view.findViewById(R.id.list_item_imageview);
            mTextView = view.findViewById(R.id.list_item_textview_title);
            mScoreView = view.findViewById(R.id.list_item_score_view);
            // The row layout has a score view, but this list hides it and shows only poster and
            // title.
            mScoreView.setVisibility(View.GONE);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Right after onResume's refresh, until the next layout, the position is unknown (-1)
            // and the tap is dropped.
            if (getAdapterPosition() != RecyclerView.NO_POSITION)
                mListener.onClick(view, getAdapterPosition());
        }
    }

}
