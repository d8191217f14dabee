/*
 * Shows the details screen for one TV show and lets a signed-in user favorite it, add it to the
 * watchlist, rate it and share it. onCreate starts four GET loaders: details in the primary and
 * secondary language, credits, and images. Every loader and every later POST reports to
 * notifyDataLoadingComplete, which tells responses apart by comparing the returned request string
 * with the URL fields stored when each request was made. Primary-language details fill the header,
 * the score views and the floating menu. Successful favorite and watchlist POSTs update the shared
 * lists in Config and rebuild the menu, and the loading overlay fades once details and credits
 * have both arrived.
 */
package com.selmeza.themoviedatabase.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ambiguous1991.circularscoreview.CircularScoreView;
import com.pierfrancescosoffritti.youtubeplayer.player.YouTubePlayerView;
import com.squareup.picasso.Picasso;
import com.selmeza.themoviedatabase.R;
import com.selmeza.themoviedatabase.api.AccountAPI;
import com.selmeza.themoviedatabase.api.AuthenticationAPI;
import com.selmeza.themoviedatabase.api.FavoriteAPI;
import com.selmeza.themoviedatabase.api.RatingAPI;
import com.selmeza.themoviedatabase.api.TVApi;
import com.selmeza.themoviedatabase.api.utils.ImagesUtils;
import com.selmeza.themoviedatabase.model.ImageBackdrops;
import com.selmeza.themoviedatabase.model.PersonCast;
import com.selmeza.themoviedatabase.model.PersonCrew;
import com.selmeza.themoviedatabase.model.TV;
import com.selmeza.themoviedatabase.objects.HttpResult;
import com.selmeza.themoviedatabase.utils.DataLoader;
import com.selmeza.themoviedatabase.utils.PostDataLoader;
import com.selmeza.themoviedatabase.utils.ViewInflateUtils;
import com.selmeza.themoviedatabase.views.config.Config;
import com.selmeza.themoviedatabase.views.interfaces.DataLoaderListener;
import com.selmeza.themoviedatabase.views.listeners.FadeAnimationListener;
import com.selmeza.themoviedatabase.views.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import alnevia.com.floatingactionmenu.FloatingActionMenu;

/**
 * The activity plays three roles at once: it is the callback for every DataLoader and
 * PostDataLoader, the click listener for the gallery link and the floating menu button, and the
 * listener the rating dialog reports the chosen rating to.
 */
public class ViewTV extends AppCompatActivity implements DataLoaderListener, View.OnClickListener, DialogRatings.RatingsDialogListener {

    public static String LABEL_MOVIE_ID = "com.selmeza.themoviedatabase.homefragment.movieid";
    public static String LABEL_ITEM_TYPE = "com.selmeza.themoviedatabase.itemtype";
    public static String LABEL_OBJECT_TYPE = "com.selmeza.themoviedatabase.objecttype";
    public static String LABEL_TV_SERIES_ID = "com.selmeza.themoviedatabase.homefragment.tvid";
    /**
     * Intent extra key under which onClick passes the list of backdrop file paths to
     * ViewImageGallery.
     */
    public static String LABEL_TV_BACKDROP_PATHS = "com.selmeza.themoviedatabase.backdrop.paths";

    private CollapsingToolbarLayout collapsingToolbar;
    private TextView objectOriginalName;
    private TextView objectDetails;
    private ImageView placePicture;
    private TextView mTitleTextView;
    private AppBarLayout mAppBarLayout;
    private CircularScoreView generalScoreView;
    private CircularScoreView myScoreView;
    private TextView mImageGalleryTextView;
    private View loadingOverlay;
    private ImageView mImageGalleryImageView;
    private FloatingActionMenu mFloatingActionMenu;
    private CoordinatorLayout mCoordinatorLayout;
    private YouTubePlayerView youTubePlayerView;
    private LinearLayout mLinearLayout;
    private MenuItem mFavoriteMenuItem;
    private MenuItem mWatchlistMenuItem;

    /**
     * Null until the primary-language details response is handled. The menu items, share text,
     * rating dialog and gallery title all read it, which is why the floating menu and the score
     * click listeners are set up in that response and not in onCreate.
     */
    private TV mTVLanguagePrimary;
    /**
     * Read only at the end of notifyDataLoadingComplete, to supply the overview when the primary
     * one equals the default placeholder text.
     */
    private TV mTVLanguageSecondary;

    /**
     * Set only when the images response is handled; onClick turns it into the path list for the
     * gallery.
     */
    private List<ImageBackdrops> tvBackdrops;

    /**
     * Kept as fields because the "all cast" and "all crew" label handlers read the full lists when
     * tapped, long after the response that filled them.
     */
    private List<PersonCast> cast;
    private List<PersonCrew> crew;

    /**
     * mGotTVDetails and mGotTVCast together decide when the loading overlay fades; the order in
     * which the two responses arrive does not matter.
     */
    private boolean mGotTVDetails;
    private boolean mGotTVCast;
    private boolean mGotTVVideo;

    /**
     * Each field holds the exact URL a loader was started with. Responses are routed only by
     * comparing the returned request string with these with equals, and a field that is still null
     * matches nothing.
     */
    private String tvDetailsRequestLanguagePrimary;
    private String tvDetailsRequestLanguageSecondary;
    private String tvCreditsRequest;
    private String tvImageGalleryRequest;
    /**
     * Unlike the GET URLs, these three are rebuilt each time the user triggers the action, so a
     * response is matched against the most recent request of its kind.
     */
    private String tvPostFavoriteURL;
    private String tvPostWatchlistRequest;
    private String tvPostRatingRequest;
    /**
     * The rating the user just submitted, held until the rating POST returns 201 so the personal
     * score view can show it.
     */
    private double myRating;

    /**
     * Guards the "series" label so a second primary-details response does not add a duplicate
     * label to the layout.
     */
    private boolean mSeriesLabelAdded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The theme has to be applied before super.onCreate and setContentView so the inflated
        // views pick it up.
        Config.loadTheme(this, getResources());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movie_tv_episode_view);

        Toolbar toolbar = findViewById(R.id.gallery_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Intent intent = getIntent();

        // Falls back to -1 when the extra is missing, and that value is still used to build all
        // four request URLs below.
        int tvID = intent.getIntExtra(FragmentTV.LABEL_TV_ID, -1);

        loadingOverlay = findViewById(R.id.loading_overlay);
        loadingOverlay.setVisibility(View.VISIBLE);

        TextView overlayTextView = loadingOverlay.findViewById(R.id.loading_overlay_textview_title);
        // The overlay title comes from the same loading-label extra key that this activity itself
        // sets when it opens person, cast/crew and gallery screens.
        overlayTextView.setText(intent.getStringExtra("com.selmeza.themoviedatabase.loading.label"));

        mCoordinatorLayout = findViewById(R.id.coordinator_layout);
        collapsingToolbar = findViewById(R.id.collapsing_toolbar);
        objectOriginalName = findViewById(R.id.place_originalName);
        objectDetails = findViewById(R.id.place_detail);
        placePicture = findViewById(R.id.image);
        mTitleTextView = findViewById(R.id.gallery_toolbar_textview);
        mAppBarLayout = findViewById(R.id.appbar);
        mLinearLayout = findViewById(R.id.activity_movie_tv_layout_linearlayout);
        youTubePlayerView = findViewById(R.id.youtube_player_view);
        generalScoreView = findViewById(R.id.activity_movie_tv_view_main_circularscoreview);
        myScoreView = findViewById(R.id.activity_movie_tv_view_my_circularscoreview);
        mImageGalleryTextView = findViewById(R.id.navigate_next_gallery_textview);
        mImageGalleryImageView = findViewById(R.id.navigate_next_gallery_imageview);
        mFloatingActionMenu = findViewById(R.id.floating_action_menu);

        // This activity is the listener for all three views; onClick tells them apart by view
        // identity.
        mFloatingActionMenu.setOnClickListener(this);
        mImageGalleryImageView.setOnClickListener(this);
        mImageGalleryTextView.setOnClickListener(this);

        placePicture.setVisibility(View.VISIBLE);
        // The header shows the backdrop image loaded later by Picasso, so the video player is kept
        // out of the layout.
        youTubePlayerView.setVisibility(View.GONE);

        // The four loaders run independently and their responses can come back in any order, so
        // nothing here may assume which one arrives first.
        DataLoader tv_detailsDataLoaderLanguagePrimary = new DataLoader(this);
        tvDetailsRequestLanguagePrimary = TVApi.getTVDetailsURL(tvID, Config.LANGUAGE_PRIMARY);
        tv_detailsDataLoaderLanguagePrimary.execute(tvDetailsRequestLanguagePrimary);

        DataLoader tv_detailsDataLoaderLanguageSecondary = new DataLoader(this);
        tvDetailsRequestLanguageSecondary = TVApi.getTVDetailsURL(tvID, Config.LANGUAGE_SECONDARY);
        tv_detailsDataLoaderLanguageSecondary.execute(tvDetailsRequestLanguageSecondary);

        DataLoader tv_creditsDataLoader = new DataLoader(this);
        // Credits are requested with the locale from Config.loadLocale, and the image request
        // carries no language at all.
        tvCreditsRequest = TVApi.getTVCreditsURL(tvID, Config.loadLocale(getApplicationContext(), getResources()));
        tv_creditsDataLoader.execute(tvCreditsRequest);

        DataLoader tv_imageGalleryDataLoader = new DataLoader(this);
        tvImageGalleryRequest = TVApi.getTVImagesURL(tvID);
        tv_imageGalleryDataLoader.execute(tvImageGalleryRequest);

        mAppBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {

                // verticalOffset is 0 when the app bar is fully expanded and grows more negative
                // as it collapses. For example, -500 hides the toolbar title and -900 shows it, so
                // the title appears only after more than 800 px of collapse.
                if (verticalOffset > -800) {
                    mTitleTextView.setVisibility(View.GONE);
                } else {
                    mTitleTextView.setVisibility(View.VISIBLE);
                    mTitleTextView.setSelected(true);
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater = getMenuInflater();
        // The two stored menu items are found by id in menu_toolbar, which must contain both.
        inflater.inflate(R.menu.menu_toolbar, menu);

        mFavoriteMenuItem = menu.findItem(R.id.menu_action_favourite);
        mWatchlistMenuItem = menu.findItem(R.id.menu_action_watchlist);

        return true;
    }

    /**
     * Rebuilds the floating menu from scratch. Callers must have set mTVLanguagePrimary first,
     * because the favorite and watchlist checks and the share text read it.
     */
    private void initFloatingMenu() {

        // Clearing first lets this method run again after every favorite or watchlist change
        // without the menu gaining duplicate items. Items are then added in a fixed order:
        // favorite, watchlist, share.
        mFloatingActionMenu.clearMenuItems();

        checkIsTVFavorite(mTVLanguagePrimary);
        checkIsTVOnWatchlist(mTVLanguagePrimary);

        mFloatingActionMenu.addMenuItem("Udostępnij!", R.drawable.ic_share, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                // The shared text is the share_base_tv string followed directly by the show's id,
                // with no separator added here.
                shareIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share_base_tv) + mTVLanguagePrimary.getmId());
                startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share_share_with)));

                // Every menu action ends with the same toggle call using -1, while onClick passes
                // the item layout when the menu button itself is tapped.
                mFloatingActionMenu.toggleButtons(mCoordinatorLayout, -1);
            }
        });
    }

    /**
     * Adds the favorite item with a filled icon when the show is already in
     * Config.USER_TV_FAVORITE and an outlined icon otherwise. Membership uses the list's contains,
     * so it follows how TV compares for equality.
     */
    private void checkIsTVFavorite(TV tv) {

        final ViewTV viewTV = this;

        // The icon reflects membership at the time the menu is built. Both click handlers below
        // look at membership again when tapped, so they behave the same way.
        if (Config.USER_TV_FAVORITE.contains(tv)) {
            mFloatingActionMenu.addMenuItem("Lubię to!", R.drawable.ic_favorite, new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    String settingsString = getResources().getString(R.string.settings_user_session_id);

                    // A session id in the default SharedPreferences is treated as being logged in.
                    // Without it, no request is sent and only a toast asks the user to log in.
                    if (PreferenceManager.getDefaultSharedPreferences(viewTV).contains(settingsString)) {

                        String sessionId = PreferenceManager.getDefaultSharedPreferences(viewTV).getString(settingsString, "null");

                        // The URL is built from the app user's id and then has the session id
                        // appended. It is stored in the field so notifyDataLoadingComplete can
                        // recognise the reply.
                        tvPostFavoriteURL = FavoriteAPI.getTVPostFavoriteURL(Config.APP_USER.getmId());
                        tvPostFavoriteURL = AuthenticationAPI.appendSessionId(tvPostFavoriteURL, sessionId);

                        // The body flag is false to remove a show that is already a favorite and
                        // true to add one. The local list changes only when the response succeeds.
                        if (Config.USER_TV_FAVORITE.contains(mTVLanguagePrimary)) {
                            PostDataLoader postDataLoader = new PostDataLoader(viewTV, FavoriteAPI.getPostRequestFavoriteBodyMap(mTVLanguagePrimary, false));
                            postDataLoader.execute(tvPostFavoriteURL);
                        } else {
                            PostDataLoader postDataLoader = new PostDataLoader(viewTV, FavoriteAPI.getPostRequestFavoriteBodyMap(mTVLanguagePrimary, true));
                            postDataLoader.execute(tvPostFavoriteURL);
                        }
                    } else {
                        String messageLogIn = getResources().getString(R.string.message_log_in_first);
                        ViewInflateUtils.getCustomToast(getLayoutInflater(), viewTV, messageLogIn).show();
                    }

                    // The menu is toggled after both the logged-in and the logged-out path.
                    mFloatingActionMenu.toggleButtons(mCoordinatorLayout, -1);
                }
            });
        } else {
            mFloatingActionMenu.addMenuItem("Lubię to!", R.drawable.ic_favorite_border, new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    String settingsString = getResources().getString(R.string.settings_user_session_id);

                    if (PreferenceManager.getDefaultSharedPreferences(viewTV).contains(settingsString)) {

                        String sessionId = PreferenceManager.getDefaultSharedPreferences(viewTV).getString(settingsString, "null");

                        tvPostFavoriteURL = FavoriteAPI.getTVPostFavoriteURL(Config.APP_USER.getmId());
                        tvPostFavoriteURL = AuthenticationAPI.appendSessionId(tvPostFavoriteURL, sessionId);

                        if (Config.USER_TV_FAVORITE.contains(mTVLanguagePrimary)) {
                            PostDataLoader postDataLoader = new PostDataLoader(viewTV, FavoriteAPI.getPostRequestFavoriteBodyMap(mTVLanguagePrimary, false));
                            postDataLoader.execute(tvPostFavoriteURL);
                        } else {
                            PostDataLoader postDataLoader = new PostDataLoader(viewTV, FavoriteAPI.getPostRequestFavoriteBodyMap(mTVLanguagePrimary, true));
                            postDataLoader.execute(tvPostFavoriteURL);
                        }
                    } else {
                        String messageLogIn = getResources().getString(R.string.message_log_in_first);
                        ViewInflateUtils.getCustomToast(getLayoutInflater(), viewTV, messageLogIn).show();
                    }

                    mFloatingActionMenu.toggleButtons(mCoordinatorLayout, -1);
                }
            });
        }
    }

    /**
     * Same pattern as checkIsTVFavorite for the watchlist. The icon is chosen when the menu is
     * built, and the add or remove direction is chosen again on each tap.
     */
    private void checkIsTVOnWatchlist(TV tv) {

        final ViewTV viewTV = this;

        if (Config.USER_TV_WATCHLIST.contains(tv)) {
            mFloatingActionMenu.addMenuItem("Do obejrzenia!", R.drawable.ic_playlist_remove, new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    String settingsString = getResources().getString(R.string.settings_user_session_id);

                    if (PreferenceManager.getDefaultSharedPreferences(viewTV).contains(settingsString)) {

                        String sessionID = PreferenceManager.getDefaultSharedPreferences(viewTV).getString(settingsString, "null");

                        // Here the user id is turned into a string and the session id goes into
                        // the URL builder directly, instead of being appended by
                        // AuthenticationAPI.
                        tvPostWatchlistRequest = AccountAPI.getPostWatchlistURL(Integer.toString(Config.APP_USER.getmId()), sessionID);

                        // A body flag of false removes the show from the watchlist and true adds
                        // it. Config.USER_TV_WATCHLIST is flipped only after a 200 or 201 reply.
                        if (Config.USER_TV_WATCHLIST.contains(mTVLanguagePrimary)) {

                            PostDataLoader postDataLoader = new PostDataLoader(viewTV, AccountAPI.getPostRequestTVWatchlistBodyMap(mTVLanguagePrimary, false));
                            postDataLoader.execute(tvPostWatchlistRequest);
                        } else {
                            PostDataLoader postDataLoader = new PostDataLoader(viewTV, AccountAPI.getPostRequestTVWatchlistBodyMap(mTVLanguagePrimary, true));
                            postDataLoader.execute(tvPostWatchlistRequest);
                        }
                    } else {
                        String messageLogIn = getResources().getString(R.string.message_log_in_first);
                        ViewInflateUtils.getCustomToast(getLayoutInflater(), viewTV, messageLogIn).show();
                    }
                    mFloatingActionMenu.toggleButtons(mCoordinatorLayout, -1);
                }
            });
        } else {
            mFloatingActionMenu.addMenuItem("Do obejrzenia!", R.drawable.ic_playlist_add, new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    String settingsString = getResources().getString(R.string.settings_user_session_id);

                    if (PreferenceManager.getDefaultSharedPreferences(viewTV).contains(settingsString)) {

                        String sessionID = PreferenceManager.getDefaultSharedPreferences(viewTV).getString(settingsString, "null");

                        tvPostWatchlistRequest = AccountAPI.getPostWatchlistURL(Integer.toString(Config.APP_USER.getmId()), sessionID);

                        if (Config.USER_TV_WATCHLIST.contains(mTVLanguagePrimary)) {

                            PostDataLoader postDataLoader = new PostDataLoader(viewTV, AccountAPI.getPostRequestTVWatchlistBodyMap(mTVLanguagePrimary, false));
                            postDataLoader.execute(tvPostWatchlistRequest);
                        } else {
                            PostDataLoader postDataLoader = new PostDataLoader(viewTV, AccountAPI.getPostRequestTVWatchlistBodyMap(mTVLanguagePrimary, true));
                            postDataLoader.execute(tvPostWatchlistRequest);
                        }
                    } else {

                        String messageLogIn = getResources().getString(R.string.message_log_in_first);
                        ViewInflateUtils.getCustomToast(getLayoutInflater(), viewTV, messageLogIn).show();
                    }
                    mFloatingActionMenu.toggleButtons(mCoordinatorLayout, -1);
                }
            });
        }
    }

    /**
     * When the show is already in Config.USER_TV_RATED, the stored rating is shown without any
     * request. The entry is taken from the list by indexOf, so its rating may be held on a
     * different TV object that compares equal.
     */
    private void checkIsTVRated(TV tv) {

        if (Config.USER_TV_RATED.contains(tv)) {

            int index = Config.USER_TV_RATED.indexOf(tv);

            // Moves the general score 30 dp left and 30 dp down and halves its size over one
            // second, making room for the personal score view.
            generalScoreView.animate().translationX(ViewUtils.applyDimensionDP(-30, getResources())).translationY(ViewUtils.applyDimensionDP(30, getResources())).scaleX(0.5f).scaleY(0.5f).setDuration(1000).start();
            ViewUtils.determineColor(myScoreView, Config.USER_TV_RATED.get(index).getmRating());
            // The personal score view animates up to the stored rating, and its colour is taken
            // from the same value.
            myScoreView.setMaxValue(Config.USER_TV_RATED.get(index).getmRating().floatValue());

            myScoreView.animate().alpha(1.0f).setDuration(1000).start();
            myScoreView.start();
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Any item not handled here is passed on to the superclass, which returns its own result.
        int id = item.getItemId();

        switch (id) {

            case R.id.menu_action_homepage:
                ViewUtils.goToTop(this);
                return true;

            case android.R.id.home:
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public void notifyDataLoadingComplete(final HttpResult result) {

        // GET responses with status OK land here, and so does a watchlist or rating POST that
        // returns OK. Such a POST matches none of the four GET URLs below, so it falls through to
        // the overlay check. A favorite response always goes to the else branch, whatever its
        // status.
        if (result.getmStatusCode() == HttpResult.HTTP_OK && !result.getmRequest().equals(tvPostFavoriteURL)) {
            if (result.getmRequest().equals(tvDetailsRequestLanguagePrimary)) {

                // Parses the body and fills the header. Picasso loads the backdrop asynchronously
                // into the header image.
                mTVLanguagePrimary = new TV(result.getmResult());
                Picasso.get().load(ImagesUtils.getBackdrop(mTVLanguagePrimary)).into(placePicture);
                collapsingToolbar.setTitle(mTVLanguagePrimary.getmName());
                mTitleTextView.setText(mTVLanguagePrimary.getmName());
                objectDetails.setText(mTVLanguagePrimary.getmOverview());
                objectOriginalName.setText(mTVLanguagePrimary.getmOriginalName());

                // Opens ViewSeries with the same show id when the label is tapped.
                if (!mSeriesLabelAdded) {

                    View view = ViewInflateUtils.inflateLabelWith(getLayoutInflater(), getResources().getString(R.string.tv_series_link), getDrawable(R.drawable.ic_tv));
                    mLinearLayout.addView(view);

                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            Intent intent = new Intent(getApplicationContext(), ViewSeries.class);
                            intent.putExtra(FragmentTV.LABEL_TV_ID, mTVLanguagePrimary.getmId());
                            startActivity(intent);
                        }
                    });

                    mSeriesLabelAdded = true;
                }

                mGotTVDetails = true;

                // The colour is applied at once, but the score animation starts one second later
                // with the vote average as its maximum value.
                ViewUtils.determineColor(generalScoreView, mTVLanguagePrimary.getmVoteAverage());
                generalScoreView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        generalScoreView.setMaxValue(mTVLanguagePrimary.getmVoteAverage().floatValue());
                        generalScoreView.start();
                    }
                }, 1000);

                // Built here because the menu depends on mTVLanguagePrimary, which has only just
                // been set.
                initFloatingMenu();

                final Activity activity = this;

                // Both score views open the same rating dialog for this show when a session is
                // open, and show a log-in toast otherwise. The chosen rating comes back through
                // onDialogPostRatingClick.
                generalScoreView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (Config.checkIsSessionOpened()) {
                            DialogRatings dialogRatings = new DialogRatings();
                            dialogRatings.setObject(mTVLanguagePrimary);
                            dialogRatings.show(getSupportFragmentManager(), DialogRatings.class.getSimpleName());
                        } else {
                            String messageLogIn = getResources().getString(R.string.message_log_in_first_rating);
                            ViewInflateUtils.getCustomToast(getLayoutInflater(), activity, messageLogIn).show();
                        }
                    }
                });

                myScoreView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (Config.checkIsSessionOpened()) {
                            DialogRatings dialogRatings = new DialogRatings();
                            dialogRatings.setObject(mTVLanguagePrimary);
                            dialogRatings.show(getSupportFragmentManager(), DialogRatings.class.getSimpleName());
                        } else {
                            String messageLogIn = getResources().getString(R.string.message_log_in_first_rating);
                            ViewInflateUtils.getCustomToast(getLayoutInflater(), activity, messageLogIn).show();
                        }
                    }
                });

                // Runs last, so the general score's shrink animation can start while its delayed
                // fill is still pending.
                checkIsTVRated(mTVLanguagePrimary);
            } else if (result.getmRequest().equals(tvDetailsRequestLanguageSecondary)) {
                // Only stored here. The overview fallback at the end of this method uses it once
                // both language versions are present.
                mTVLanguageSecondary = new TV(result.getmResult());
            } else if (result.getmRequest().equals(tvCreditsRequest)) {                          // Cast, Crew

                // Cast and crew are both parsed from the same credits body.
                cast = TVApi.getCastCredits(result.getmResult());
                crew = TVApi.getCrewCredits(result.getmResult());

                LayoutInflater layoutInflater = getLayoutInflater();
                LinearLayout castPersonsListLinearLayout = findViewById(R.id.cast_list);
                LinearLayout crewPersonsListLinearLayout = findViewById(R.id.crew_list);

                final int NUMBER_OF_FIRST_PERSONS = 3;

                int size;

                // The cast list shows at most NUMBER_OF_FIRST_PERSONS (3) rows. For example,
                // 10 people give 3 rows plus the "all cast" label, 3 people give 3 rows and no
                // label, and 0 people add nothing.
                if (cast.size() >= NUMBER_OF_FIRST_PERSONS) {
                    size = NUMBER_OF_FIRST_PERSONS;
                } else {
                    size = cast.size();
                }
                for (int i = 0; i < size; i++) {

                    View view = ViewInflateUtils.inflateViewWith(layoutInflater, cast.get(i));
                    final PersonCast castPerson = cast.get(i);
                    // Each row is a person view that opens ViewPerson with that person's id and
                    // name as the loading label.
                    view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                    castPersonsListLinearLayout.addView(view);

                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            Intent intent = new Intent(getApplicationContext(), ViewPerson.class);
                            intent.putExtra(FragmentMovie.LABEL_PERSON_ID, castPerson.getmId());
                            intent.putExtra("com.selmeza.themoviedatabase.loading.label", castPerson.getmName());
                            startActivity(intent);
                        }
                    });
                }
                // The label is added only when there are more people than rows shown, so exactly 3
                // people add no label.
                if (cast.size() > NUMBER_OF_FIRST_PERSONS) {
                    View view = ViewInflateUtils.inflateLabelWith(layoutInflater, getResources().getString(R.string.person_items_all_cast));
                    castPersonsListLinearLayout.addView(view);
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Context context = v.getContext();
                            Intent intent = new Intent(context, ViewCastCrew.class);
                            intent.putExtra("media.type.id", mTVLanguagePrimary.getId());
                            intent.putExtra("com.selmeza.themoviedatabase.loading.label", mTVLanguagePrimary.getmName());
                            intent.putExtra("media.type", "tv");
                            intent.putExtra("person.category", "person.cast");
                            // The four lists are filled in the same index order, so entry i in
                            // each one describes the same person. For cast, the role is the
                            // character name.
                            ArrayList<Integer> person_id = new ArrayList<>();
                            ArrayList<String> person_name = new ArrayList<>();
                            ArrayList<String> person_role = new ArrayList<>();
                            ArrayList<String> profilePath = new ArrayList<>();
                            for (int i = 0; i < cast.size(); i++) {
                                person_id.add(cast.get(i).getmId());
                                person_name.add(cast.get(i).getmName());
                                person_role.add(cast.get(i).getmCharacter());
                                profilePath.add(cast.get(i).getmProfilePath());
                            }
                            intent.putIntegerArrayListExtra("person.id", person_id);
                            intent.putStringArrayListExtra("person.name", person_name);
                            intent.putStringArrayListExtra("person.role", person_role);
                            intent.putStringArrayListExtra("profile.path", profilePath);
                            context.startActivity(intent);
                        }
                    });
                }

                // Crew follows the same rule as cast: at most 3 rows, and an "all crew" label only
                // when there are more than 3 people.
                if (crew.size() >= NUMBER_OF_FIRST_PERSONS) {
                    size = NUMBER_OF_FIRST_PERSONS;
                } else {
                    size = crew.size();
                }
                for (int i = 0; i < size; i++) {

                    View view = ViewInflateUtils.inflateViewWith(layoutInflater, crew.get(i));
                    final PersonCrew crewPerson = crew.get(i);
                    view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                    crewPersonsListLinearLayout.addView(view);

                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            Intent intent = new Intent(getApplicationContext(), ViewPerson.class);
                            intent.putExtra(FragmentMovie.LABEL_PERSON_ID, crewPerson.getmId());
                            intent.putExtra("com.selmeza.themoviedatabase.loading.label", crewPerson.getmName());
                            startActivity(intent);
                        }
                    });
                }
                if (crew.size() > NUMBER_OF_FIRST_PERSONS) {
                    View view = ViewInflateUtils.inflateLabelWith(layoutInflater, getResources().getString(R.string.person_items_all_crew));
                    crewPersonsListLinearLayout.addView(view);
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Context context = v.getContext();
                            final Intent intent = new Intent(context, ViewCastCrew.class);
                            intent.putExtra("media.type.id", mTVLanguagePrimary.getId());
                            intent.putExtra("com.selmeza.themoviedatabase.loading.label", mTVLanguagePrimary.getmName());
                            intent.putExtra("media.type", "tv");
                            intent.putExtra("person.category", "person.crew");
                            ArrayList<Integer> person_id = new ArrayList<>();
                            ArrayList<String> person_name = new ArrayList<>();
                            ArrayList<String> person_role = new ArrayList<>();
                            ArrayList<String> profilePath = new ArrayList<>();
                            for (int i = 0; i < crew.size(); i++) {
                                person_id.add(crew.get(i).getmId());
                                person_name.add(crew.get(i).getmName());
                                // For crew, the role list carries the job instead of a character
                                // name.
                                person_role.add(crew.get(i).getmJob());
                                profilePath.add(crew.get(i).getmProfilePath());
                            }
                            intent.putIntegerArrayListExtra("person.id", person_id);
                            intent.putStringArrayListExtra("person.name", person_name);
                            intent.putStringArrayListExtra("person.role", person_role);
                            intent.putStringArrayListExtra("profile.path", profilePath);
                            context.startActivity(intent);
                        }
                    });
                }

                // Set only after both lists are drawn, so the overlay never fades before the
                // credits rows exist.
                mGotTVCast = true;
            } else if (result.getmRequest().equals(tvImageGalleryRequest)) {

                tvBackdrops = TVApi.getImagesBackdrops(result.getmResult());
                // The gallery controls are made visible only when at least one backdrop exists.
                // Nothing here hides them again.
                if (tvBackdrops.size() > 0) {
                    mImageGalleryTextView.setVisibility(View.VISIBLE);
                    mImageGalleryImageView.setVisibility(View.VISIBLE);
                }
                // The label is formatted with the backdrop count even when that count is 0.
                mImageGalleryTextView.setText(String.format(getResources().getString(R.string.object_gallery), tvBackdrops.size()));
            }
            // Checked after every OK response, so once both flags are set the fade is started
            // again by later responses such as a watchlist POST. Images and secondary details do
            // not delay it.
            if (mGotTVDetails && mGotTVCast) {
                loadingOverlay.animate().alpha(0.0f).setDuration(1000).setListener(new FadeAnimationListener(loadingOverlay));
            }

        } else {

            // The local favorites list changes only after a 200 or 201 response. It is flipped
            // from its current membership, and the menu is rebuilt so the icon matches the new
            // state. A failed request changes nothing.
            if (result.getmRequest().equals(tvPostFavoriteURL) && (result.getmStatusCode() == HttpResult.HTTP_OK || result.getmStatusCode() == HttpResult.HTTP_CREATED)) {

                if (Config.USER_TV_FAVORITE.contains(mTVLanguagePrimary)) {
                    Config.USER_TV_FAVORITE.remove(mTVLanguagePrimary);

                    String result_message = getResources().getString(R.string.message_removed_from_favorites);
                    ViewInflateUtils.getCustomToast(getLayoutInflater(), this, result_message + mTVLanguagePrimary.getmName()).show();

                    initFloatingMenu();
                } else {
                    Config.USER_TV_FAVORITE.add(mTVLanguagePrimary);

                    String result_message = getResources().getString(R.string.message_added_to_favorites);
                    ViewInflateUtils.getCustomToast(getLayoutInflater(), this, result_message + mTVLanguagePrimary.getmName()).show();

                    initFloatingMenu();
                }
            } else if (result.getmRequest().equals(tvPostRatingRequest)) {

                // Only a 201 reply updates the score views; any other status leaves them
                // unchanged.
                if (result.getmStatusCode() == HttpResult.HTTP_CREATED) {

                    ViewInflateUtils.getCustomToast(getLayoutInflater(), this, "Dodano ocenę dla " + mTVLanguagePrimary.getmName()).show();

                    generalScoreView.animate().translationX(ViewUtils.applyDimensionDP(-30, getResources())).translationY(ViewUtils.applyDimensionDP(30, getResources())).scaleX(0.5f).scaleY(0.5f).setDuration(1000).start();
                    // The submitted rating sets both the maximum value and the colour of the
                    // personal score.
                    myScoreView.setMaxValue((float) myRating);
                    ViewUtils.determineColor(myScoreView, myRating);
                    myScoreView.animate().alpha(1.0f).setDuration(1000).start();
                    myScoreView.start();
                }
            }
        }

        // Sits outside the if/else so a successful watchlist POST is handled whether it returned
        // 200 and went through the first branch or returned 201 and went through the else.
        // Membership is flipped, a toast is shown and the menu is rebuilt.
        if (result.getmRequest().equals(tvPostWatchlistRequest) && (result.getmStatusCode() == HttpResult.HTTP_OK || result.getmStatusCode() == HttpResult.HTTP_CREATED)) {

            if (Config.USER_TV_WATCHLIST.contains(mTVLanguagePrimary)) {
                Config.USER_TV_WATCHLIST.remove(mTVLanguagePrimary);

                String result_message = getResources().getString(R.string.message_removed_from_watchlist);
                // The watchlist messages are format strings that receive the show name, while the
                // favorite messages have the name appended to them.
                ViewInflateUtils.getCustomToast(getLayoutInflater(), this, String.format(result_message, mTVLanguagePrimary.getmName())).show();

                initFloatingMenu();
            } else {
                Config.USER_TV_WATCHLIST.add(mTVLanguagePrimary);

                String result_message = getResources().getString(R.string.message_added_do_watchlist);
                ViewInflateUtils.getCustomToast(getLayoutInflater(), this, String.format(result_message, mTVLanguagePrimary.getmName())).show();

                initFloatingMenu();
            }
        }

        // Fall back to the secondary language overview when the primary one is the default placeholder
        if (mTVLanguagePrimary != null && mTVLanguageSecondary != null) {
            if (mTVLanguagePrimary.getmOverview().equals(getString(R.string.tv_description_default))) {
                objectDetails.setText(mTVLanguageSecondary.getmOverview());
            }
        }
    }

    /**
     * Called by the rating dialog. It stores the rating for the response handler, builds the rate
     * URL with the session id appended, and posts the rating.
     */
    @Override
    public void onDialogPostRatingClick(double rating) {

        myRating = rating;

        tvPostRatingRequest = RatingAPI.getRateURL(mTVLanguagePrimary);

        String settingsString = getResources().getString(R.string.settings_user_session_id);
        // Falls back to the text "null" when no session id is stored. The dialog is opened only
        // when Config.checkIsSessionOpened returns true.
        String sessionID = PreferenceManager.getDefaultSharedPreferences(this).getString(settingsString, "null");

        tvPostRatingRequest = AuthenticationAPI.appendSessionId(tvPostRatingRequest, sessionID);

        PostDataLoader postDataLoader = new PostDataLoader(this, RatingAPI.getPostBodyMap(rating));
        postDataLoader.execute(tvPostRatingRequest);

        // The local rated list is updated right after the request starts, before any reply and
        // whatever its status. A new entry is the primary TV object with its rating set; an
        // existing entry found by indexOf has its rating replaced.
        if (!Config.USER_TV_RATED.contains(mTVLanguagePrimary)) {
            mTVLanguagePrimary.setmRating(rating);
            Config.USER_TV_RATED.add(mTVLanguagePrimary);
        } else {
            int index = Config.USER_TV_RATED.indexOf(mTVLanguagePrimary);
            Config.USER_TV_RATED.get(index).setmRating(rating);
        }
    }

    @Override
    public void onClick(View view) {

        // Tapping either gallery control opens ViewImageGallery with every backdrop path, in the
        // order the images response listed them, and the show name as the loading label.
        if (view.equals(mImageGalleryImageView) || view.equals(mImageGalleryTextView)) {

            Intent intent = new Intent(this, ViewImageGallery.class);

            ArrayList<String> backdropPaths = new ArrayList<>();
            // Reads tvBackdrops, which is set only when the images response is handled.
            for (ImageBackdrops backdrop : tvBackdrops) {
                backdropPaths.add(backdrop.getmFilePath());
            }

            intent.putStringArrayListExtra(LABEL_TV_BACKDROP_PATHS, backdropPaths);
            intent.putExtra("com.selmeza.themoviedatabase.loading.label", mTVLanguagePrimary.getmName());
            startActivity(intent);
        } else if (view.equals(mFloatingActionMenu)) {
            // Tapping the menu button toggles it and passes the item layout, unlike the -1 used
            // after a menu action.
            mFloatingActionMenu.toggleButtons(mCoordinatorLayout, R.layout.floating_action_menu_item);
        }
    }
}
