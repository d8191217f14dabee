/*
 * Shows a list of popular TV series fetched from a discover query, with a loading overlay that
 * stays until every requested page has answered. onCreateView shows the overlay and builds the
 * adapter, whose constructor reads a page count from the default shared preferences and starts one
 * DataLoader per page. Each finished request calls notifyDataLoadingComplete, which appends the
 * page's series on HTTP OK and counts the page either way. When every page has been counted, the
 * overlay fades out and the list refreshes. A tap goes from ViewHolder to the adapter's onClick,
 * which opens ViewTV with the series id and name.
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
import com.selmeza.themoviedatabase.api.TVDiscoverAPI;
import com.selmeza.themoviedatabase.api.utils.ImagesUtils;
import com.selmeza.themoviedatabase.api.values.SortBy;
import com.selmeza.themoviedatabase.model.TV;
import com.selmeza.themoviedatabase.objects.HttpResult;
import com.selmeza.themoviedatabase.utils.DataLoader;
import com.selmeza.themoviedatabase.views.config.Config;
import com.selmeza.themoviedatabase.views.interfaces.DataLoaderListener;
import com.selmeza.themoviedatabase.views.interfaces.RecyclerViewItemListener;

import java.util.ArrayList;
import java.util.List;

public class FragmentTV extends Fragment {
    /**
     * Intent extra keys; LABEL_TV_ID carries the series id to ViewTV here and also from the TV
     * watchlist screen.
     */
    public static String LABEL_TV_ID =                           "com.selmeza.themoviedatabase.tvfragment.tvid";
    public static String LABEL_TV_SERIES_NAME = "com.selmeza.themoviedatabase.tvfragment.tv.name";
    public static String LABEL_TV_SEASON_NR =     "com.selmeza.themoviedatabase.tvfragment.tv.season";
    public static String LABEL_TV_EPISODE_NR =    "com.selmeza.themoviedatabase.tvfragment.tv.episode";

    /**
     * Public so the adapter can fade it through its fragment reference when loading ends.
     */
    public View loadingOverlay;
    public Context mContext;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.recycler_view, container, false);

        RecyclerView recyclerView = rootView.findViewById(R.id.my_recycler_view);
        // Found before the adapter is built, because the adapter's completion callback reaches
        // this overlay through the fragment.
        loadingOverlay = rootView.findViewById(R.id.loading_overlay);
        loadingOverlay.setVisibility(View.VISIBLE);
        // Only the title and tooltip text of the overlay are hidden; the rest of the overlay stays
        // visible while pages load.
        loadingOverlay.findViewById(R.id.loading_overlay_textview_title).setVisibility(View.GONE);
        loadingOverlay.findViewById(R.id.loading_overlay_textview_tooltip).setVisibility(View.GONE);

        mContext = getContext();
        ContentAdapter contentAdapter = new ContentAdapter(getContext(), this);
        recyclerView.setAdapter(contentAdapter);
        // Tells the RecyclerView that changes to the adapter's contents do not change the
        // RecyclerView's own size.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        return rootView;
    }

    /**
     * Static, so it gets the fragment through its constructor; it also acts as its own row click
     * listener and as the DataLoader callback for every page.
     */
    public static class ContentAdapter extends RecyclerView.Adapter<ViewHolder> implements DataLoaderListener, RecyclerViewItemListener {
        private static final String LOG_TAG = "ContentAdapter";
        private static final int LENGTH = 1;
        private final Context mContext;
        /**
         * Counts answered requests, successful or not; compared with pageCount to decide when
         * loading is over.
         */
        private int gotPages = 0;
        private int pageCount;
        private List<TV> TVList;
        private RecyclerViewItemListener mListener;
        private FragmentTV fragmentTV;

        public ContentAdapter(Context context, FragmentTV fragmentTV) {
            // The setting is stored as a string with "1" as the default, and parseInt throws
            // NumberFormatException on a non-numeric value. With 0, no request starts, so
            // notifyDataLoadingComplete never runs.
            pageCount = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString(context.getString(R.string.settings_key_homepage_item_count), "1"));
            this.fragmentTV = fragmentTV;
            mContext = context;
            mListener = this;

            TVList = new ArrayList<>();

            // Page numbers are 1-based, so a pageCount of 3 requests pages 1, 2 and 3. Results are
            // appended in the order replies arrive, which may differ from page order.
            for (int i=0; i<pageCount; i++) {
                DataLoader dataLoader = new DataLoader(this);
                TVDiscoverAPI.Builder builder = new TVDiscoverAPI.Builder(Config.loadLocale(mContext, Config.getAppResources()));
                builder.sortBy(SortBy.POPULARITY_DESCENDING)
                        .voteTotalMoreThan(100)
                        .selectPage(i+1);
                // Logs the same request string that is passed to the loader on the next line.
                Log.d(LOG_TAG, builder.build());
                dataLoader.execute(builder.build());
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_home, parent, false);
            return new ViewHolder(v, mListener);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Positions index TVList directly, which is filled only by notifyDataLoadingComplete.
            TV tv = TVList.get(position);
            holder.mTextViewTitle.setText(tv.getmName());
            holder.mTextViewDescription.setText(tv.getmOverview());
            Picasso.get()
                    .load(ImagesUtils.getPoster(tv))
                    .placeholder(R.drawable.image_poster_placeholder)
                    .into(holder.mImageView);

            //animation
            Animation rightToLeft = AnimationUtils.loadAnimation(mContext, android.R.anim.slide_in_left);
            // Runs on every bind, so rows slide in again each time they are rebound while
            // scrolling.
            holder.itemView.startAnimation(rightToLeft);
        }

        @Override
        public int getItemCount() {
            return TVList.size();
        }

        @Override
        public void notifyDataLoadingComplete(HttpResult result) {
            // A failed page still counts toward gotPages, so one bad reply does not keep the
            // overlay up forever; it just adds no series.
            if (result.getmStatusCode() != HttpResult.HTTP_OK) {
                gotPages++;
            }
            else {
                TVList.addAll(TVDiscoverAPI.getTV(result.getmResult()));
                gotPages++;
            }
            // The adapter is notified only once all pages are in, so partial results stay hidden.
            // Example: with pageCount 2, a failed first reply makes gotPages 1 and nothing
            // happens; an OK second reply makes it 2, and the list shows that page alone.
            if(gotPages >= pageCount) {
                // Fades the overlay to transparent over 1000 ms; its visibility is not changed.
                fragmentTV.loadingOverlay.animate().alpha(0f).setDuration(1000).start();
                notifyDataSetChanged();
            }
        }

        @Override
        public void onClick(View view, int position) {
            final Context c = view.getContext();
            // Two extras are sent: the series id under LABEL_TV_ID, and the name under the shared
            // loading label key.
            Intent intent = new Intent(c, ViewTV.class);
            // "com.selmeza.themoviedatabase.loading.label" is a literal repeated across these
            // screens. The receiving activity must read the same string.
            intent.putExtra(LABEL_TV_ID, TVList.get(position).getmId());
            intent.putExtra("com.selmeza.themoviedatabase.loading.label", TVList.get(position).getmName());
            c.startActivity(intent);
        }
    }

    /**
     * Caches the row's image and two text views, and forwards taps to the adapter with the row's
     * adapter position.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView mImageView;
        public TextView mTextViewTitle;
        public TextView mTextViewDescription;
        private RecyclerViewItemListener mListener;

        public ViewHolder(View view, RecyclerViewItemListener listener) {
            super(view);
            mImageView = view.findViewById(R.id.list_item_imageview);
            mTextViewTitle = view.findViewById(R.id.list_item_textview_title);
            mTextViewDescription = view.findViewById(R.id.list_item_textview_description);

            view.setOnClickListener(this);
            mListener = listener;
        }

        @Override
        public void onClick(View view) {
            mListener.onClick(view, getAdapterPosition());
        }
    }

}
