/*
 * Lists movies from a discover query and opens a movie's detail screen when one is tapped.
 * onCreateView shows the loading overlay and then builds the adapter, whose constructor sends one
 * request per page for as many pages as the home-page item count preference gives. Each response
 * arrives in notifyDataLoadingComplete, which appends that page's movies and counts the page. Once
 * every page has reported, the overlay fades out and the list is redrawn. The adapter reaches into
 * the fragment's loadingOverlay, so the overlay must be assigned before the adapter is created.
 */
package com.selmeza.themoviedatabase.views;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.selmeza.themoviedatabase.R;
import com.selmeza.themoviedatabase.api.MovieDiscoverAPI;
import com.selmeza.themoviedatabase.api.utils.ImagesUtils;
import com.selmeza.themoviedatabase.api.values.SortBy;
import com.selmeza.themoviedatabase.model.Movie;
import com.selmeza.themoviedatabase.objects.HttpResult;
import com.selmeza.themoviedatabase.utils.DataLoader;
import com.selmeza.themoviedatabase.views.config.Config;
import com.selmeza.themoviedatabase.views.interfaces.DataLoaderListener;
import com.selmeza.themoviedatabase.views.interfaces.RecyclerViewItemListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class FragmentMovie extends Fragment {

    public final String LOG_TAG = getClass().getName();

    public Context mContext;
    /**
     * Public so the adapter can fade it out after the last page reports.
     */
    public View loadingOverlay;

    /**
     * Intent extra key for the movie id. FragmentRatedMovie uses the same key when it opens
     * ViewMovie.
     */
    public static String LABEL_MOVIE_ID = "com.selmeza.themoviedatabase.homefragment.movieid";
    public static String LABEL_PERSON_ID = "com.selmeza.themoviedatabase.personid";


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.recycler_view, container, false);

        // Find and show "loading page" overlay
        RecyclerView recyclerView = rootView.findViewById(R.id.my_recycler_view);
        loadingOverlay = rootView.findViewById(R.id.loading_overlay);
        loadingOverlay.setVisibility(View.VISIBLE);

        // Hides the overlay's title and tooltip, leaving the rest of the overlay visible while
        // pages load.
        loadingOverlay.findViewById(R.id.loading_overlay_textview_title)
                      .setVisibility(View.GONE);
        loadingOverlay.findViewById(R.id.loading_overlay_textview_tooltip)
                      .setVisibility(View.GONE);

        mContext = getContext();
        // Creating the adapter starts the requests, which is why this comes after loadingOverlay
        // is set above.
        ContentAdapter contentAdapter = new ContentAdapter(mContext, this);
        recyclerView.setAdapter(contentAdapter);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));


        return rootView;
    }

    public static class ContentAdapter extends RecyclerView.Adapter<FragmentMovie.ViewHolder> implements DataLoaderListener, RecyclerViewItemListener {

        private static final int LENGTH = 1;
        private static final String LOG_TAG = "ContentAdapter";
        private final Context mContext;
        /**
         * Number of pages to request. gotPages counts the responses, and loading is over when it
         * reaches pageCount.
         */
        private int pageCount;
        private int gotPages = 0;
        private FragmentMovie fragmentMovie;

        /**
         * Points at the adapter itself. Each ViewHolder forwards its taps here together with its
         * position.
         */
        private RecyclerViewItemListener mListener;

        private List<Movie> movieList;

        /**
         * The preference is stored as a string and parsed here, with "1" as the default. A value
         * that is not a number makes parseInt throw.
         */
        public ContentAdapter(Context context, FragmentMovie fragmentMovie) {
            // Load item count from preferences
            pageCount = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString(
                            context.getString(R.string.settings_key_homepage_item_count), "1" ));

            this.fragmentMovie = fragmentMovie;
            mContext = context;
            mListener = this;
            movieList = new ArrayList<>();

            // Sends pages 1 to pageCount, each through its own DataLoader. A count of 3 sends
            // pages 1, 2 and 3, all built with SortBy.POPULARITY_DESCENDING, the current calendar
            // year and voteTotalMoreThan(100).
            for(int i = 0; i < pageCount; i++) {
                DataLoader dataLoader = new DataLoader(this);
                MovieDiscoverAPI.Builder builder = new MovieDiscoverAPI.Builder(Config.loadLocale(context, Config.getAppResources()));
                builder.sortBy(SortBy.POPULARITY_DESCENDING)
                        .primaryReleaseYear(Calendar.getInstance().get(Calendar.YEAR))
                        .voteTotalMoreThan(100)
                        .selectPage(i + 1);
                Log.d (LOG_TAG, builder.build());
                dataLoader.execute(builder.build());
            }
        }

        @Override
        public FragmentMovie.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_home, parent, false);
            return new FragmentMovie.ViewHolder(view, mListener);
        }

        @Override
        public void onBindViewHolder(FragmentMovie.ViewHolder holder, int position) {
            Movie movie = movieList.get(position);

            holder.mTextViewTitle.setText(movie.getTitle());
            holder.mTextViewDescription.setText(movie.getOverview());
            Picasso.get()
                    .load(ImagesUtils.getPoster(movie))
                    .placeholder(R.drawable.image_poster_placeholder)
                    .into(holder.mImageView);

            // The slide-in animation runs on every bind, including rebinds while scrolling.
            Animation animation = AnimationUtils.loadAnimation(mContext, android.R.anim.slide_in_left);
            holder.itemView.startAnimation(animation);
        }

        @Override
        public int getItemCount() {
            return movieList.size();
        }

        // Interface methods and classes
        // Load discovered movies
        @Override
        public void notifyDataLoadingComplete(HttpResult httpResult) {
            // A failed page adds no movies but still counts, so loading ends even when some
            // requests fail. Pages are appended in the order their callbacks arrive.
            if(httpResult.getmStatusCode() == HttpResult.HTTP_OK) {
                movieList.addAll(MovieDiscoverAPI.getMovies(httpResult.getmResult()));
                gotPages++;
            } else {
                gotPages++;
            }

            // The adapter is not notified before the last page reports, so the list is redrawn
            // once with every page together. Example: with pageCount 2 and page 2 failing, the
            // second callback fades the overlay over 1000 ms and shows only page 1's movies.
            if(gotPages >= pageCount) {
                fragmentMovie.loadingOverlay.animate().alpha(0f).setDuration(1000).start();
                notifyDataSetChanged();
            }

        }

        // Recycler View on click
        @Override
        public void onClick(View view, int position) {
            Context context = view.getContext();
            Intent intent = new Intent(context, ViewMovie.class);

            // The title goes under the loading label key alongside the id.
            intent.putExtra(LABEL_MOVIE_ID, movieList.get(position).getId());
            intent.putExtra("com.selmeza.themoviedatabase.loading.label", movieList.get(position).getTitle());

            context.startActivity(intent);
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView mTextViewTitle;
        public TextView mTextViewDescription;
        public ImageView mImageView;
        private RecyclerViewItemListener mListener;

        public ViewHolder(View itemView, RecyclerViewItemListener recyclerViewItemListener) {
            super(itemView);

            mImageView = itemView.findViewById(R.id.list_item_imageview);
            mTextViewTitle = itemView.findViewById(R.id.list_item_textview_title);
            mTextViewDescription = itemView.findViewById(R.id.list_item_textview_description);
            itemView.setOnClickListener(this);

            mListener = recyclerViewItemListener;
        }

        @Override
        public void onClick(View view) {
            // Hands the holder's current adapter position to the adapter's onClick, which uses it
            // as an index into movieList.
            mListener.onClick(view, getAdapterPosition());
        }
    }

}
