/*
 * Shows watchlist content as two swipeable tabs, titled from the movie and TV string resources,
 * under a toolbar whose up arrow acts as the back key. onCreate applies locale and theme before
 * inflating the layout, fills a fragment adapter with one fragment per tab, attaches it to the
 * pager and then binds the tab strip to that pager.
 */
package com.selmeza.themoviedatabase.views;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selmeza.themoviedatabase.R;
import com.selmeza.themoviedatabase.views.adapters.AdapterFragment;
import com.selmeza.themoviedatabase.views.config.Config;

/**
 * View for displaying user watchlists.
 */

public class ViewLists extends AppCompatActivity {

    private ViewPager mViewPager;
    private AdapterFragment mAdapter;
    private TabLayout mTabLayout;
    private ImageView mSearchButton;
    private TextView mToolbarTextView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        // Locale and theme are applied before super.onCreate and setContentView so that the layout
        // inflated below is built with them.
        Config.initLocale(getApplicationContext(), getResources());
        Config.loadTheme(this, getResources());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_watchlist);
        mViewPager = findViewById(R.id.lists_viewpager);
        Toolbar toolbar = findViewById(R.id.base_toolbar);
        // The up arrow is enabled only when the toolbar is found in the layout.
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // The shared toolbar layout carries a search icon, and this screen hides it.
        mSearchButton = findViewById(R.id.toolbar_search_icon);
        mSearchButton.setVisibility(View.GONE);

        mToolbarTextView = findViewById(R.id.toolbar_text);
        mToolbarTextView.setText(getString(R.string.menu_action_watchlist));

        // Tabs appear in the order fragments are added: the movie-titled fragment first, then the
        // TV one.
        mAdapter = new AdapterFragment(getSupportFragmentManager());
        mAdapter.addFragment(new FragmentWatchlistMovies(), getString(R.string.movie_movie));
        mAdapter.addFragment(new FragmentWatchlistTV(), getString(R.string.tv_tv));
        mViewPager.setAdapter(mAdapter);
        // setupWithViewPager builds its tabs from the pager's adapter, so the adapter has to be
        // set before this call.
        mTabLayout = findViewById(R.id.rated_tabs);
        mTabLayout.setupWithViewPager(mViewPager);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Up behaves like the back key instead of starting a parent activity.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

}
