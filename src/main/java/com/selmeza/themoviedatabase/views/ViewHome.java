/*
 * Runs the home screen. On creation it applies locale and theme, shows a loading overlay and
 * starts network loads through DataLoader; each result comes back to notifyDataLoadingComplete,
 * which compares its request string with the stored URL fields to decide where the data goes. The
 * configuration load must finish before setUpComponents builds the two-tab pager and the
 * navigation drawer, unless a configuration is already in Config. A stored user or session id
 * starts the account detail, favorites, ratings and watchlist loads, and their results are saved
 * into static Config fields. Each network step first checks connectivity; when offline it shows
 * one shared dialog that cannot be dismissed, whose retry action is whatever the last step before
 * it was built bound to the builder.
 */
package com.selmeza.themoviedatabase.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.selmeza.themoviedatabase.R;
import com.selmeza.themoviedatabase.api.AccountAPI;
import com.selmeza.themoviedatabase.api.ConfigurationAPI;
import com.selmeza.themoviedatabase.api.FavoriteAPI;
import com.selmeza.themoviedatabase.model.Movie;
import com.selmeza.themoviedatabase.model.TV;
import com.selmeza.themoviedatabase.model.TVEpisode;
import com.selmeza.themoviedatabase.model.User;
import com.selmeza.themoviedatabase.multikino.api.MultikinoConfig;
import com.selmeza.themoviedatabase.multikino.views.ViewMultikinoRepertoire;
import com.selmeza.themoviedatabase.objects.HttpResult;
import com.selmeza.themoviedatabase.utils.DataLoader;
import com.selmeza.themoviedatabase.utils.ViewInflateUtils;
import com.selmeza.themoviedatabase.views.adapters.AdapterFragment;
import com.selmeza.themoviedatabase.views.config.Config;
import com.selmeza.themoviedatabase.views.interfaces.DataLoaderListener;

import java.net.HttpURLConnection;
import java.util.Collections;
import java.util.Locale;

import org.jetbrains.annotations.Nullable;

/**
 * Main Application Activity. Implements DataLoaderListener.
 * Initiates SharedPreferences, API Configuration call, populates fragment and sets up navigation drawer.
 */

public class ViewHome extends AppCompatActivity implements View.OnClickListener, DataLoaderListener {
    private static final String LOG_TAG = "ViewHome";
    /**
     * Set in onCreate; the navigation listener passes it to the toast helper as the activity.
     */
    private Activity mActivity;

    //UI Elements
    private View mSearchButton;
    private ViewPager viewPager;
    private TabLayout mTabs;
    private DrawerLayout mDrawerLayout;
    private Button mDrawerLoginButton, mDebugButton;
    private NavigationView mNavigationView;
    private TextView mUserNameTextView, mUserUserNameTextView;
    private ImageView mUserImageView;
    private View mLoadingOverlay;

    //Internet Requests URLs
    private String mConfigRequest, mSessionRequest, mFavoriteMoviesRequest, mFavoriteTVRequest, mRatedMoviesRequest, mRatedTVRequest, mRatedTVEpisodesRequest, mWatchlistMoviesRequest, mWatchlistTVRequest;
    /**
     * Queried before every request or drawer update to decide between loading and showing the
     * offline dialog.
     */
    private ConnectivityManager cm;
    /**
     * Shared by every offline path. Several methods replace its negative button with a retry that
     * reruns that same method, and alert is rebuilt from it only when not already showing, so a
     * dialog retries whatever step last bound the button before it was created.
     */
    private AlertDialog.Builder builder;
    /**
     * Created once in onCreate so isShowing can be asked before any dialog has appeared.
     */
    private AlertDialog alert;
    /**
     * Overwritten by each connectivity check; runInitialInternetTasks reads it after its own
     * nested calls, which may have refreshed it.
     */
    private boolean isConnected;

    //DEBUG
    private static final boolean debugMode = false;

    /**
     * Locale and theme are applied before super.onCreate so the activity is built with them, and
     * the API key is put into Config before any request URL is built.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        mActivity = this;
        Config.initLocale(getApplicationContext(), getResources());
        Config.loadTheme(this, getResources());
        super.onCreate(savedInstanceState);
        Config.setAppResources(getResources());
        Config.API_KEY = getResources().getString(R.string.TMDB_API_KEY); // setup TMDB API Key
        setContentView(R.layout.activity_home);
        mLoadingOverlay = findViewById(R.id.loading_overlay);
        // The overlay stays up until configuration exists: it is hidden at once if Config already
        // holds one, or faded out when the configuration response arrives.
        mLoadingOverlay.setVisibility(View.VISIBLE);
        Toolbar toolbar = findViewById(R.id.base_toolbar);
        if(toolbar != null){
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        mSearchButton = findViewById(R.id.toolbar_search_icon);
        mSearchButton.setOnClickListener(this);
        viewPager = findViewById(R.id.viewpager);
        mTabs = findViewById(R.id.tabs);
        mDebugButton = findViewById(R.id.debug_button);
        mDebugButton.setOnClickListener(this);
        mNavigationView = findViewById(R.id.nav_view);
        mDrawerLayout = findViewById(R.id.drawer);

        // Header view 0 is the drawer header; the login button and the user name, username and
        // avatar views all live in it.
        mDrawerLoginButton = mNavigationView.getHeaderView(0).findViewById(R.id.drawer_button_login);
        mDrawerLoginButton.setOnClickListener(this);

        mUserNameTextView = mNavigationView.getHeaderView(0).findViewById(R.id.drawer_user_name);
        mUserUserNameTextView = mNavigationView.getHeaderView(0).findViewById(R.id.drawer_user_username);
        mUserImageView = mNavigationView.getHeaderView(0).findViewById(R.id.drawer_user_icon);

        cm = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Quit finishes the activity and exits the process; Try again starts bound to
        // runInitialInternetTasks, but later methods rebind it.
        builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.network_connectivity_dialog_title));
        // setCancelable(false) forces the user to pick one of the two buttons.
        builder.setMessage(getResources().getString(R.string.network_connectivity_dialog_content))
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.action_quit), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        ViewHome.this.finish();
                        System.exit(0);
                    }
                })
                .setNegativeButton(getResources().getString(R.string.network_connectivity_dialog_tryagain), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        runInitialInternetTasks();
                    }
                });
        alert = builder.create();
        // First pass of the startup sequence; the dialog's retry reruns it.
        runInitialInternetTasks();
    }

    /**
     * Starts a DataLoader for the URL only when a network is connected or connecting, with this
     * activity as listener so the response reaches notifyDataLoadingComplete. Offline, the dialog
     * is shown only if not already visible, so several offline calls in a row produce a single
     * dialog.
     */
    private void runLoaderSafely(String apiURL){
        NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
        isConnected = activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
        if(isConnected){
            new DataLoader(this).execute(apiURL);
        }
        else{
            if(!alert.isShowing()){
                // Rebuilding picks up the retry button the builder holds now.
                alert = builder.create();
                alert.show();
            }
        }
    }

    /**
     * Binds the retry to itself, loads or reuses the configuration, restores the session, then
     * reads the cinema settings while online. For example, on a first launch
     * getTmdbConfiguration() is null, so the configuration URL is requested and the overlay stays
     * until its response.
     */
    private void runInitialInternetTasks(){
        NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
        isConnected = activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();

        builder.setNegativeButton(getResources().getString(R.string.network_connectivity_dialog_tryagain), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                runInitialInternetTasks();
            }
        });

        if(Config.getTmdbConfiguration() == null){ //Initial configuration hasn't been initiated
            mConfigRequest = ConfigurationAPI.getConfigurationBaseURL();
            runLoaderSafely(mConfigRequest);
        }
        else{ // Configuration is initiated, setup components
            mLoadingOverlay.setVisibility(View.GONE);
            setUpComponents();
        }
        // Runs whether or not configuration exists; its getters rebind the retry button, so a
        // later offline dialog reruns those instead of this method.
        checkIsSessionOpened();

        if(isConnected) {
            // The location is stored as a string; the default "-1" parses to -1, the no-cinema
            // value the drawer checks. A stored value that is not an integer throws
            // NumberFormatException here.
            MultikinoConfig.getInstance().setmSelectedCinema(Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(this).getString(getResources().getString(R.string.settings_key_multikino_location), "-1")));
            // Only turns the flag on; a false preference leaves the flag's current value
            // unchanged.
            if(PreferenceManager.getDefaultSharedPreferences(this).getBoolean(getResources().getString(R.string.settings_key_multikino_integration), false)){
                Config.MULTIKINO_INTEGRATION_ENABLED = true;
            }
            MultikinoConfig.updateMultikinoSettings();
        }
        else {
            if(!alert.isShowing()){
                alert = builder.create();
                alert.show();
            }
        }
    }

    /**
     * Three cases: a user already in Config only fills the drawer; a serialized user in
     * preferences is rebuilt, its account lists are requested and the drawer is filled; a bare
     * session id requests account details, handled in notifyDataLoadingComplete. With neither key
     * nothing runs and the login button stays visible.
     */
    private void checkIsSessionOpened(){
        if(Config.APP_USER == null) {
            final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
            final String sessionIdKey = getResources().getString(R.string.settings_user_session_id);
            String userSerializedKey = getResources().getString(R.string.settings_user_serialized_json);

            if(preferences.contains(userSerializedKey)){
                // The "null" default is not reached, since contains was checked just above.
                Config.APP_USER = new User(preferences.getString(userSerializedKey, "null"));
                // Each getter replaces the builder's retry button. getWatchlists runs last, so its
                // retry wins if the dialog is built after all three have run. They run here, on the
                // UI thread, which alone may build and show the offline dialog.
                getFavorites(preferences, sessionIdKey, Config.APP_USER.getmId());
                getRated(preferences, sessionIdKey, Config.APP_USER.getmId());
                getWatchlists(preferences, sessionIdKey, Config.APP_USER.getmId());
                initUser(Config.APP_USER);
            }
            else if(preferences.contains(sessionIdKey)){
                Log.d(LOG_TAG, "Session started");
                // Kept in a field so notifyDataLoadingComplete can recognise the response by
                // string equality.
                mSessionRequest = AccountAPI.getAccountDetailsURL(preferences.getString(sessionIdKey, "null"));
                new DataLoader(this).execute(mSessionRequest);
            }
        }
        else {
            initUser(Config.APP_USER);
        }
    }

    /**
     * Builds the favorite movie and TV URLs from the stored session id, the primary language and
     * the account id, stores them for response matching, and binds the retry to itself with the
     * same arguments.
     */
    private void getFavorites(final SharedPreferences preferences, final String sessionIdKey, final int accountID){
        mFavoriteMoviesRequest = FavoriteAPI.getFavoriteMoviesURL(preferences.getString(sessionIdKey, "null"), Config.LANGUAGE_PRIMARY, accountID);
        mFavoriteTVRequest = FavoriteAPI.getFavoriteSeriesURL(preferences.getString(sessionIdKey, "null"), Config.LANGUAGE_PRIMARY, accountID);

        builder.setNegativeButton(getResources().getString(R.string.network_connectivity_dialog_tryagain), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                getFavorites(preferences, sessionIdKey, accountID);
            }
        });
        // Each call checks connectivity on its own, so the second call can still show the dialog
        // if the network drops between them.
        runLoaderSafely(mFavoriteMoviesRequest);
        runLoaderSafely(mFavoriteTVRequest);
    }

    /**
     * Same pattern as getFavorites for three rating lists; the account id is passed to these URL
     * builders as a string.
     */
    private void getRated(final SharedPreferences preferences, final String sessionIdKey, final int accountID){
        String sessionId = preferences.getString(sessionIdKey, "null");
        mRatedMoviesRequest = AccountAPI.getAccountRatedMoviesURL(Integer.toString(accountID), sessionId);
        mRatedTVRequest = AccountAPI.getAccountRatedTVURL(Integer.toString(accountID), sessionId);
        mRatedTVEpisodesRequest = AccountAPI.getAccountRatedTVEpisodesURL(Integer.toString(accountID), sessionId);

        builder.setNegativeButton(getResources().getString(R.string.network_connectivity_dialog_tryagain), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                getRated(preferences, sessionIdKey, accountID);
            }
        });
        runLoaderSafely(mRatedMoviesRequest);
        runLoaderSafely(mRatedTVRequest);
        runLoaderSafely(mRatedTVEpisodesRequest);
    }
    /**
     * Here the retry is bound before the URLs are built; order does not matter, as neither step
     * reads the other.
     */
    private void getWatchlists(final SharedPreferences preferences, final String sessionIdKey, final int accountID){
        String sessionId = preferences.getString(sessionIdKey, "null");
        builder.setNegativeButton(getResources().getString(R.string.network_connectivity_dialog_tryagain), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                getWatchlists(preferences, sessionIdKey, accountID);
            }
        });


        mWatchlistMoviesRequest = AccountAPI.getAccountMovieWatchlistURL(Integer.toString(accountID), sessionId);
        mWatchlistTVRequest = AccountAPI.getAccountTVWatchlistURL(Integer.toString(accountID), sessionId);

        runLoaderSafely(mWatchlistMoviesRequest);
        runLoaderSafely(mWatchlistTVRequest);
    }

        /**
         * Reads Application Language from Shared Preferences
         * and sets View Context to new language - immediately
         */
    private void initLocale() {
        // Loads the saved locale into Config, then applies the language preference to this
        // activity's resources.
        Config.loadLocale(getApplicationContext(), getResources());
        updateLanguage(this);
    }

    public void updateLanguage(Context newBase) {
        // The language preference falls back to "pl-PL" when unset.
        updateLanguage(newBase, PreferenceManager.getDefaultSharedPreferences(newBase).getString(getResources().getString(R.string.settings_key_language_applanguage), "pl-PL"));
    }

    public void updateLanguage(Context ctx, String lang) {
        Configuration cfg = new Configuration();
        // A null or empty code falls back to the device's default locale.
        if (!TextUtils.isEmpty(lang))
            cfg.locale = new Locale(lang);
        else
            cfg.locale = Locale.getDefault();

        // Changes the resources at once; views already inflated keep their old text until they are
        // inflated again.
        ctx.getResources().updateConfiguration(cfg, null);
    }

    /**
     * Runs only once configuration exists. It links tabs to the pager, fills the pager, sets the
     * menu icon as the up indicator (which onOptionsItemSelected turns into opening the drawer)
     * and installs the drawer handler.
     */
    private void setUpComponents(){

        mTabs.setupWithViewPager(viewPager);
        setupViewPager(viewPager);
        ActionBar actionBar = getSupportActionBar();

        if(actionBar != null){
            actionBar.setHomeAsUpIndicator(R.drawable.ic_action_menu);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        mNavigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            private Intent intent;
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    case R.id.nav_movies:
                        // Indexes 0 and 1 follow the order setupViewPager adds the movie and
                        // series fragments.
                        viewPager.setCurrentItem(0);
                        break;
                    case R.id.nav_series:
                        viewPager.setCurrentItem(1);
                        break;
                    case R.id.nav_favorites:
                        intent = new Intent(getApplicationContext(), ViewFavorite.class);
                        startActivity(intent);
                        break;
                    case R.id.nav_lists:
                        intent = new Intent(getApplicationContext(), ViewLists.class);
                        startActivity(intent);
                        break;
                    case R.id.nav_grades:
                        intent = new Intent(getApplicationContext(), ViewRated.class);
                        startActivity(intent);
                        break;
                    case R.id.nav_settings:
                        intent = new Intent(getApplicationContext(), ViewSettings.class);
                        startActivity(intent);
                        // Home is finished when settings opens, so it is not left on the back
                        // stack behind settings.
                        finish();
                        break;
                    case R.id.nav_quit:
                        finish();
                        System.exit(0);
                        break;
                    case R.id.nav_multikino_repertoire:
                        // Needs both the integration flag and a chosen cinema (anything but -1);
                        // otherwise a toast asks the user to pick a cinema first.
                        if(Config.MULTIKINO_INTEGRATION_ENABLED && MultikinoConfig.getInstance().getSelectedCinema() != -1){
                            intent = new Intent(getApplicationContext(), ViewMultikinoRepertoire.class);
                            startActivity(intent);
                        }
                        else{
                            ViewInflateUtils.getCustomToast(getLayoutInflater(), mActivity, getResources().getString(R.string.message_multikino_pick_cinema_first)).show();
                        }
                        break;
                    default:
                        break;

                }
                // The drawer closes for every item, including unknown ids, and returning true
                // marks the item as handled.
                mDrawerLayout.closeDrawers();
                return true;
            }
        });
        // debugMode is a false constant, so the debug button is hidden.
        setupDebugMode(debugMode);
    }

    /**
     * Shows the debug button when enableDebug is true, hides it otherwise.
     * The button starts ViewTest activity.
     */
    private void setupDebugMode(boolean enableDebug){
        if(enableDebug){
            mDebugButton.setVisibility(View.VISIBLE);
        }
        else{
            mDebugButton.setVisibility(View.GONE);
        }

    }

    /**
     * Setups viewPager inflating it with movie and series fragments.
     */
    private void setupViewPager(ViewPager viewPager){
        // The order of addFragment calls sets the tab indexes the drawer handler uses.
        AdapterFragment adapter = new AdapterFragment(getSupportFragmentManager());
        adapter.addFragment(new FragmentMovie(), getString(R.string.action_movies));
        adapter.addFragment(new FragmentTV(), getString(R.string.action_series));
        viewPager.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        // Dispatch is by identity of the clicked view against the three stored views.
        if(v.equals(mDebugButton)){
            Intent intent = new Intent(this, ViewTest.class);
            startActivity(intent);
        }
        else if(v.equals(mDrawerLoginButton)){
            Intent intent = new Intent(this, ViewLogin.class);
            startActivityForResult(intent, 1);
            // This activity is finished right after starting login, so it leaves the back stack.
            finish();
        }
        else if(v.equals(mSearchButton)){
            Intent intent = new Intent(this, ViewSearch.class);
            // The search icon is animated into the search screen as a shared element under a
            // transition name taken from string resources.
            ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(this, mSearchButton, getString(R.string.transition_search_button));
            startActivity(intent, options.toBundle());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button shows the menu icon set in setUpComponents and opens the drawer from the
        // start edge; the item is still passed to super.
        if(item.getItemId() == android.R.id.home){
            mDrawerLayout.openDrawer(GravityCompat.START);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Only HTTP 200 results are handled; other statuses are ignored silently. The branch is chosen
     * by comparing the result's request string with each URL field, so a field reassigned by a
     * later call no longer matches a response sent with the older URL.
     */
    @Override
    public void notifyDataLoadingComplete(HttpResult result) {

        if(result.getmStatusCode() == HttpURLConnection.HTTP_OK){
            if(result.getmRequest().equals(mSessionRequest)){
                // The user is persisted so the next start takes the restore path in
                // checkIsSessionOpened. Favorites, ratings and watchlists are fetched as there.
                Config.APP_USER = new User(result.getmResult());
                initUser(Config.APP_USER);
                Config.persistUser(this);

                ViewInflateUtils.getCustomToast(getLayoutInflater(), this, getResources().getString(R.string.message_login_ok)).show();

                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
                String sessionIdKey = getResources().getString(R.string.settings_user_session_id);
                getFavorites(preferences, sessionIdKey, Config.APP_USER.getmId());
                getRated(preferences, sessionIdKey, Config.APP_USER.getmId());
                getWatchlists(preferences, sessionIdKey, Config.APP_USER.getmId());
            }
            else if(result.getmRequest().equals(mConfigRequest)){
                // Fully qualified because Configuration here already names the Android resources
                // class.
                Config.setTmdbConfiguration(new com.selmeza.themoviedatabase.model.Configuration(result.getmResult()));
                // Image quality settings are set up only after the configuration they depend on is
                // stored.
                Config.initImageQualityConfig(this, getResources());
                setUpComponents();
                // The 1000 ms fade and the 1000 ms delayed hide are matched, so the overlay is set
                // to GONE once it is fully transparent and stops covering the tabs.
                mLoadingOverlay.animate().alpha(0f).setDuration(1000).start();
                mLoadingOverlay.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mLoadingOverlay.setVisibility(View.GONE);
                    }
                }, 1000);

            }
            else if(result.getmRequest().equals(mFavoriteMoviesRequest)) Config.USER_MOVIE_FAVORITE = FavoriteAPI.getFavoriteMovies(result.getmResult());
            else if(result.getmRequest().equals(mFavoriteTVRequest)) Config.USER_TV_FAVORITE = FavoriteAPI.getFavoriteSeries(result.getmResult());
            else if(result.getmRequest().equals(mRatedTVEpisodesRequest)) {
                Config.USER_TV_EPISODE_RATED = AccountAPI.getRatedTVEpisodes(result.getmResult());
            }
            else if(result.getmRequest().equals(mRatedMoviesRequest)) {
                Config.USER_MOVIE_RATED = AccountAPI.getRatedMovies(result.getmResult());
                // Logs each rated title for debugging only; the list itself is already stored.
                for(Movie m : Config.USER_MOVIE_RATED){
                    Log.d(LOG_TAG, "Rated " + m.getTitle());
                }
            }
            else if(result.getmRequest().equals(mRatedTVRequest)) {
                Config.USER_TV_RATED = AccountAPI.getRatedTV(result.getmResult());
                for(TV t : Config.USER_TV_RATED){
                    Log.d(LOG_TAG, "Rated " + t.getmName());
                }
            }
            else if(result.getmRequest().equals(mRatedMoviesRequest)) {
                Config.USER_TV_EPISODE_RATED = AccountAPI.getRatedTVEpisodes(result.getmResult());
                for(TVEpisode tve : Config.USER_TV_EPISODE_RATED){
                    Log.d(LOG_TAG, "Rated " + tve.getmName());
                }
            }
            else if(result.getmRequest().equals(mWatchlistMoviesRequest)){
                Config.USER_MOVIE_WATCHLIST = AccountAPI.getAccountMovieWatchlist(result.getmResult());
                // Reversed in place, so the stored watchlist holds the response items in reverse
                // order.
                Collections.reverse(Config.USER_MOVIE_WATCHLIST);
            }
            else if(result.getmRequest().equals(mWatchlistTVRequest)){
                Config.USER_TV_WATCHLIST = AccountAPI.getAccountTVWatchlist(result.getmResult());
                Collections.reverse(Config.USER_TV_WATCHLIST);
            }
        }
    }

    /**
     * Binds the retry to itself with the same user. Online, it fills the drawer header with the
     * name, "@" plus the username and the avatar, and hides the login button; offline, it shows
     * the dialog and the header keeps its logged-out state.
     */
    private void initUser(final User user){
        builder.setNegativeButton(getResources().getString(R.string.network_connectivity_dialog_tryagain), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                initUser(user);
            }
        });
        NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
        isConnected = activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
        if(isConnected){
            mUserNameTextView.setText(user.getmName());
            mUserUserNameTextView.setText("@" + user.getmUsername());
            // Picasso loads the avatar asynchronously, at size 500, from a URL built on the user's
            // avatar hash.
            Picasso.get()
                    .load("https://www.gravatar.com/avatar/" + user.getmAvatar() + "?size=500")
                    .into(mUserImageView);
            mDrawerLoginButton.setVisibility(View.GONE);
            mUserUserNameTextView.setVisibility(View.VISIBLE);

        }
        else{
            if(!alert.isShowing()){
                alert = builder.create();
                alert.show();
            }
        }
    }
}
