/*
 * Activity that lists a movie's videos. It reads video paths and titles from the launching intent
 * and passes them to an AdapterMovieGallery bound to a ListView. The toolbar hides its default
 * title and shows a label taken from the intent in its own TextView. Up navigation behaves like
 * back.
 */
package com.selmeza.themoviedatabase.views;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import com.selmeza.themoviedatabase.R;
import com.selmeza.themoviedatabase.views.adapters.AdapterMovieGallery;
import com.selmeza.themoviedatabase.views.config.Config;

/**
 * This view displays a list of trailers for a given movie.
 */
public class ViewVideoGallery extends AppCompatActivity {

    private ListView mListView;
    private TextView mTitleTextView;
    private AdapterMovieGallery mMovieAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        Config.loadTheme(this, getResources());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_gallery);

        // Set toolbar
        Toolbar toolbar = findViewById(R.id.video_gallery_toolbar);
        setSupportActionBar(toolbar);
        // The built-in title is hidden because the custom TextView in the toolbar shows the label.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        mListView = findViewById(R.id.video_gallery_list_view);
        mTitleTextView = findViewById(R.id.video_gallery_toolbar_textview);

        // The label is read under a literal extra key, so the launching code must use the same
        // string.
        mTitleTextView.setText(getIntent().getStringExtra("com.selmeza.themoviedatabase.loading.label"));

        // Paths and titles are read under keys defined in ViewMovie, which the launching intent
        // must use.
        mMovieAdapter = new AdapterMovieGallery(this, getIntent().getStringArrayListExtra(ViewMovie.LABEL_MOVIE_VIDEOS_PATHS),
                getIntent().getStringArrayListExtra(ViewMovie.LABEL_MOVIE_VIDEOS_TITLES));

        mListView.setAdapter(mMovieAdapter);
        // Called right after binding the adapter so the list draws the data it was given.
        mMovieAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        // Items other than up fall back to the default handling.
        return super.onOptionsItemSelected(item);
    }
}
