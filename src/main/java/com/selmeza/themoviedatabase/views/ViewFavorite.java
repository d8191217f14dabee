/*
 * Lists the user's favorite movies and series from the shared Config.USER_MOVIE_FAVORITE and
 * Config.USER_TV_FAVORITE collections, and opens the matching detail screen when one is tapped.
 * determineIfShowEmptyView rebuilds the adapter from those collections on creation and on every
 * resume, so favorites changed on other screens show up when the user returns. When both
 * collections are empty, an overlay is shown instead of the list. The toolbar's up arrow acts like
 * back.
 */
package com.selmeza.themoviedatabase.views;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.selmeza.themoviedatabase.R;
import com.selmeza.themoviedatabase.model.Movie;
import com.selmeza.themoviedatabase.model.TV;
import com.selmeza.themoviedatabase.model.interfaces.DisplayableOnList;
import com.selmeza.themoviedatabase.views.adapters.AdapterFavorites;
import com.selmeza.themoviedatabase.views.config.Config;

public class ViewFavorite extends AppCompatActivity implements AdapterView.OnItemClickListener {
    private static final String LOG_TAG = ViewFavorite.class.getSimpleName();

    private ListView mFavoriteListView;
    private AdapterFavorites mAdapterFavorites;
    private View mEmptyOverlay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate and setContentView, so whatever it applies to this activity
        // is in place before the layout is inflated.
        Config.loadTheme(this, getResources());

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_favorite);

        // Prepare toolbar
        Toolbar toolbar = findViewById(R.id.favorite_toolbar);
        setSupportActionBar(toolbar);
        //noinspection ConstantConditions
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        //noinspection ConstantConditions
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Prepare listview with an empty overlay
        mFavoriteListView = findViewById(R.id.favorite_listview);
        mEmptyOverlay = findViewById(R.id.favorite_empty_overlay);

        // Prepare adapter
        mAdapterFavorites = new AdapterFavorites(getApplicationContext(), R.layout.list_item_favorite);

        // Set adapter and show data
        mFavoriteListView.setAdapter(mAdapterFavorites);
        mFavoriteListView.setOnItemClickListener(this);

        determineIfShowEmptyView();
    }

    /**
     * Always starts from an empty adapter, because onCreate and onResume both call it on first
     * launch; without the clear() every favorite would appear twice. Movies are added before
     * series, so with 2 movies and 3 series the adapter holds 5 items: positions 0–1 are movies
     * and 2–4 are series.
     */
    public void determineIfShowEmptyView() {
        mAdapterFavorites.clear();

        if (Config.USER_TV_FAVORITE.size() == 0 && Config.USER_MOVIE_FAVORITE.size() == 0) {
            mEmptyOverlay.setVisibility(View.VISIBLE);
        } else {
            // A list filled since the last visit hides the overlay again.
            mEmptyOverlay.setVisibility(View.GONE);
            mAdapterFavorites.addAll(Config.USER_MOVIE_FAVORITE);
            mAdapterFavorites.addAll(Config.USER_TV_FAVORITE);

            Log.d(LOG_TAG, "Number of shown favorite movies: " + Config.USER_MOVIE_FAVORITE.size()
                    + ", series: " + Config.USER_TV_FAVORITE.size()
                    + ", overall: " + mAdapterFavorites.getCount());
        }

        mAdapterFavorites.notifyDataSetChanged();
    }

    @Override
    protected void onResume() {
        // Rebuilds the list before the base resume, so favorites added or removed on a detail
        // screen are reflected on return.
        determineIfShowEmptyView();

        super.onResume();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow enabled in onCreate is handled as back; returning true marks the event
            // as consumed.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Items are dispatched by their runtime type; an item that is neither a Movie nor a TV
        // opens nothing.
        DisplayableOnList model = (DisplayableOnList) parent.getItemAtPosition(position);

        if (model instanceof Movie) {
            Intent intent = new Intent(getApplicationContext(), ViewMovie.class);

            intent.putExtra(FragmentMovie.LABEL_MOVIE_ID, model.getId());
            // The title is sent under a separate extra alongside the id, using the same key in
            // both branches.
            intent.putExtra("com.selmeza.themoviedatabase.loading.label", model.getLabelTitle());

            startActivity(intent);
        } else if (model instanceof TV) {
            Intent intent = new Intent(getApplicationContext(), ViewTV.class);

            intent.putExtra(FragmentTV.LABEL_TV_ID, model.getId());
            intent.putExtra("com.selmeza.themoviedatabase.loading.label", model.getLabelTitle());

            startActivity(intent);
        }
    }
}
