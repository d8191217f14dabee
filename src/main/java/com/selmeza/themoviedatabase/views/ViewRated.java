package com.selmeza.themoviedatabase.views;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.selmeza.themoviedatabase.R;
import com.selmeza.themoviedatabase.views.adapters.AdapterFragment;
import com.selmeza.themoviedatabase.views.config.Config;

/**
 * Shows the rated movies, TV series and TV episodes
 */
public class ViewRated
        extends AppCompatActivity {

    /**
     * DESIGN COMPONENTS
     */

    // TabLayout to navigate between movies, TV series and TV episodes
    private TabLayout mTabLayout;
    private ViewPager mViewPager;

    // Associated adapter
    private AdapterFragment mFragmentAdapter;

    private View mSearchButton;
    private TextView mToolbarTextView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        // Load Language and Theme
        Config.loadLocale(getApplicationContext(), getResources());
        // Locale and theme are loaded before super.onCreate so the layout inflated below uses
        // them.
        Config.loadTheme(this, getResources());

        super.onCreate(savedInstanceState);

        // Set UI
        setContentView(R.layout.activity_rated);

        // Set Toolbar
        Toolbar toolbar = findViewById(R.id.base_toolbar);
        // The action bar and up button are only set when the layout has this toolbar.
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        mSearchButton = findViewById(R.id.toolbar_search_icon);
        // The shared toolbar's search icon is hidden on this screen, and its text shows the grades
        // title.
        mSearchButton.setVisibility(View.GONE);
        mToolbarTextView = findViewById(R.id.toolbar_text);
        mToolbarTextView.setText(getString(R.string.action_grades));

        // Initialize UI Components
        mViewPager = findViewById(R.id.rated_viewpager);
        mTabLayout = findViewById(R.id.rated_tabs);

        // Setup the components
        setupComponents();

    }

    // Handles the Click on the Return Button
    @Override
    public boolean onOptionsItemSelected (MenuItem menuItem) {

        if (menuItem.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(menuItem);
    }

    /*
     *  UTILITY METHODS
     */

    // Setups the Tabs and the View Pager
    private void setupComponents() {
        setUpViewPager();
        // Runs after the adapter is set on the pager so the tabs take their titles from the
        // adapter.
        mTabLayout.setupWithViewPager(mViewPager);
    }

    // Prepare Fragments
    private void setUpViewPager() {

        // Prepare the fragments
        mFragmentAdapter = new AdapterFragment(getSupportFragmentManager());
        // The order of addFragment calls sets the tab order: movies, then series, then episodes.
        mFragmentAdapter.addFragment(new FragmentRatedMovie(), getString(R.string.action_movies));
        mFragmentAdapter.addFragment(new FragmentRatedTV(), getString(R.string.action_series));
        mFragmentAdapter.addFragment(new FragmentRatedTVEpisodes(), getString(R.string.action_series_episode));

        mViewPager.setAdapter(mFragmentAdapter);
    }
}
