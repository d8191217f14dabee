/*
 * Shows one movie's detail screen. On creation it starts five parallel GET loads: details in two
 * languages, credits, videos and image backdrops. As each result arrives it fills the header,
 * scores, cast, crew, trailer and gallery links. Every load and every POST (favourite, watchlist,
 * rating) reports back through notifyDataLoadingComplete, which picks a branch by comparing the
 * result's request string with the URL fields saved when the request started. Three flags track
 * the details, video and credits loads; once all are set the loading overlay fades and a Multikino
 * link is offered if showings exist. The floating menu is rebuilt from the shared favourite and
 * watchlist lists in Config after each toggle.
 */
package com.selmeza.themoviedatabase.views;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ambiguous1991.circularscoreview.CircularScoreView;
import com.pierfrancescosoffritti.youtubeplayer.player.AbstractYouTubePlayerListener;
import com.pierfrancescosoffritti.youtubeplayer.player.YouTubePlayer;
import com.pierfrancescosoffritti.youtubeplayer.player.YouTubePlayerInitListener;
import com.pierfrancescosoffritti.youtubeplayer.player.YouTubePlayerView;
import com.squareup.picasso.Picasso;
import com.selmeza.themoviedatabase.R;
import com.selmeza.themoviedatabase.api.AccountAPI;
import com.selmeza.themoviedatabase.api.AuthenticationAPI;
import com.selmeza.themoviedatabase.api.FavoriteAPI;
import com.selmeza.themoviedatabase.api.MovieAPI;
import com.selmeza.themoviedatabase.api.RatingAPI;
import com.selmeza.themoviedatabase.api.utils.ImagesUtils;
import com.selmeza.themoviedatabase.model.ImageBackdrops;
import com.selmeza.themoviedatabase.model.Movie;
import com.selmeza.themoviedatabase.model.PersonCast;
import com.selmeza.themoviedatabase.model.PersonCrew;
import com.selmeza.themoviedatabase.model.Video;
import com.selmeza.themoviedatabase.multikino.api.MultikinoConfig;
import com.selmeza.themoviedatabase.multikino.views.DialogMultikinoShowings;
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
 * Serves as the loader callback for every request it starts, as the rating dialog's listener and
 * as the click handler for the gallery, video, Multikino and floating-menu views, so onClick tells
 * these apart by comparing the clicked view with the stored fields.
 */
public class ViewMovie extends AppCompatActivity
        implements DataLoaderListener, DialogRatings.RatingsDialogListener, View.OnClickListener {

    /**
     * Tag for the Multikino check message and failed favourite posts written to the log.
     */
    private static final String LOG_TAG = "ViewMovie";
    /**
     * Intent extra key carrying a cast or crew member's id when ViewPerson is started from a
     * credits row.
     */
    public static String LABEL_PERSON_ID = "com.selmeza.themoviedatabase.personid";
    /**
     * Extra key for the YouTube keys passed to ViewVideoGallery; that list lines up index by index
     * with the titles list under the next key.
     */
    public static String LABEL_MOVIE_VIDEOS_PATHS = "com.selmeza.themoviedatabase.videos.paths";
    public static String LABEL_MOVIE_VIDEOS_TITLES = "com.selmeza.themoviedatabase.videos.titles";
    /**
     * Extra key for the backdrop file paths passed to ViewImageGallery.
     */
    public static String LABEL_MOVIE_BACKDROP_PATHS = "com.selmeza.themoviedatabase.backdrop.paths";

    /**
     * Covers the screen from onCreate until the details, video and credits loads have all been
     * handled, then fades out.
     */
    private View loadingOverlay;

    /**
     * Text and arrow pairs that open the image and video galleries; both views of a pair share one
     * branch in onClick, and each pair is made visible only when its result holds items.
     */
    private TextView mImageGalleryTextView;
    private TextView mVideoGalleryTextView;
    private ImageView mImageGalleryImageView;
    private ImageView mVideoGalleryImageView;

    /**
     * Holds the favourite, watchlist and share actions; initFloatingMenu clears and refills it.
     */
    private FloatingActionMenu mFloatingActionMenu;

    /**
     * Made visible and clickable only after the Multikino lookup finds showings for the primary
     * title.
     */
    private TextView mMultikinoTextView;
    private ImageView mMultikinoImageView;

    private MenuItem mFavoriteMenuItem;
    private MenuItem mWatchlistMenuItem;

    /**
     * Request strings saved when each load or post starts. notifyDataLoadingComplete compares a
     * result's request against them to choose a branch, so each must stay the exact string passed
     * to execute. A field that is still null matches no request string.
     */
    private String moviePostRatingRequest;
    private String moviePostFavoriteURL;
    private String movieDetailsRequestPrimaryLanguage;
    private String movieDetailsRequestSecondaryLanguage;
    private String movieVideoRequest;
    private String movieCreditsRequest;
    private String movieImageGalleryRequest;
    private String moviePostWatchlistRequest;

    private TextView objectOriginalName;
    private TextView objectDetails;
    private TextView mTitleTextView;
    /**
     * The general score shows the vote average; the user's own score is faded in to full opacity
     * only when a rating for this movie is known.
     */
    private CircularScoreView generalScoreView;
    private CircularScoreView myScoreView;
    private ImageView toolbarImage;

    private AppBarLayout mAppBarLayout;
    private CollapsingToolbarLayout collapsingToolbar;
    private CoordinatorLayout mCoordinatorLayout;

    /**
     * Rating picked in the dialog, kept until the rating post returns HTTP_CREATED so the user's
     * score can be drawn with it.
     */
    private double myRating;

    /**
     * Details in the primary and secondary languages; the secondary one only supplies the overview
     * when the primary overview equals the default description text.
     */
    private Movie mMovieLanguagePrimary, mMovieLanguageSecondary;

    /**
     * Kept after parsing so the gallery links and the "all cast" and "all crew" labels can build
     * their intent extras when clicked.
     */
    private List<Video> movieVideos;
    private List<ImageBackdrops> movieBackdrops;
    private List<PersonCast> cast;
    private List<PersonCrew> crew;

    /**
     * Set once the player view finishes initialising, so the app bar listener can pause it when
     * the header collapses. It stays null when no YouTube video is found or debug mode is on.
     */
    private YouTubePlayer youTubePlayer;
    private YouTubePlayerView youTubePlayerView;

    /* FLAGS */
    private boolean mGotMovieDetails;
    /**
     * Set when the details, video and credits results have been handled. The overlay fade and
     * Multikino check wait for all three because the five loads finish in any order.
     */
    private boolean mGotMovieVideo;
    private boolean mGotCast;

    /**
     * Locale and theme are applied before super.onCreate and setContentView, since a theme set
     * after the layout is inflated does not affect it. The movie id comes from the
     * FragmentMovie.LABEL_MOVIE_ID extra, defaults to -1 when absent, and goes into all five
     * request URLs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        Config.initLocale(getApplicationContext(), getResources());
        Config.loadTheme(this, getResources());

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_movie_tv_episode_view);
        Toolbar toolbar = findViewById(R.id.gallery_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        int movieid = getIntent().getIntExtra(FragmentMovie.LABEL_MOVIE_ID, -1);
        Intent intent = getIntent();

        loadingOverlay = findViewById(R.id.loading_overlay);
        // The overlay title is the label the caller passed under the loading.label extra, the same
        // key this screen sets when it starts other screens.
        loadingOverlay.setVisibility(View.VISIBLE);
        ((TextView) loadingOverlay.findViewById(R.id.loading_overlay_textview_title)).setText(intent.getStringExtra("com.selmeza.themoviedatabase.loading.label"));

        mCoordinatorLayout = findViewById(R.id.coordinator_layout);
        collapsingToolbar = findViewById(R.id.collapsing_toolbar);
        objectOriginalName = findViewById(R.id.place_originalName);
        objectDetails = findViewById(R.id.place_detail);
        toolbarImage = findViewById(R.id.image);
        mTitleTextView = findViewById(R.id.gallery_toolbar_textview);
        mAppBarLayout = findViewById(R.id.appbar);
        youTubePlayerView = findViewById(R.id.youtube_player_view);
        generalScoreView = findViewById(R.id.activity_movie_tv_view_main_circularscoreview);
        myScoreView = findViewById(R.id.activity_movie_tv_view_my_circularscoreview);
        mMultikinoTextView = findViewById(R.id.activity_movie_tv_view_multikino_textview);
        mMultikinoImageView = findViewById(R.id.activity_movie_tv_view_multikino_imageview);
        mImageGalleryTextView = findViewById(R.id.navigate_next_gallery_textview);
        mImageGalleryImageView = findViewById(R.id.navigate_next_gallery_imageview);
        mVideoGalleryImageView = findViewById(R.id.navigate_next_movies_imageview);
        mVideoGalleryTextView = findViewById(R.id.navigate_next_movies_textview);
        mFloatingActionMenu = findViewById(R.id.floating_action_menu);

        mFloatingActionMenu.setOnClickListener(this);

        // The trailer acts as a cued header clip, with the seek bar, time, duration, fullscreen
        // and YouTube buttons all hidden.
        youTubePlayerView.getPlayerUIController().showSeekBar(false);
        youTubePlayerView.getPlayerUIController().showYouTubeButton(false);
        youTubePlayerView.getPlayerUIController().showCurrentTime(false);
        youTubePlayerView.getPlayerUIController().showDuration(false);
        youTubePlayerView.getPlayerUIController().showFullscreenButton(false);
        // Registering the player view as a lifecycle observer lets it follow the activity's
        // lifecycle events.
        getLifecycle().addObserver(youTubePlayerView);

        // Both views of each gallery pair route to this activity's onClick.
        mImageGalleryTextView.setOnClickListener(this);
        mImageGalleryImageView.setOnClickListener(this);
        mVideoGalleryTextView.setOnClickListener(this);
        mVideoGalleryImageView.setOnClickListener(this);

        // Five independent loaders run in parallel with this activity as listener. Each URL is
        // stored in its field before execute so the result can be matched back in
        // notifyDataLoadingComplete.
        DataLoader loaderDetails = new DataLoader(this);
        movieDetailsRequestPrimaryLanguage = MovieAPI.getMovieDetailsURL(movieid, Config.LANGUAGE_PRIMARY);
        loaderDetails.execute(movieDetailsRequestPrimaryLanguage);


        // The secondary-language details are only a fallback source for the overview.
        DataLoader loaderDetailsSecondary = new DataLoader(this);
        movieDetailsRequestSecondaryLanguage = MovieAPI.getMovieDetailsURL(movieid, Config.LANGUAGE_SECONDARY);
        loaderDetailsSecondary.execute(movieDetailsRequestSecondaryLanguage);

        DataLoader loaderCredits = new DataLoader(this);
        // Credits are requested in the locale loaded from Config rather than in the fixed primary
        // language.
        movieCreditsRequest = MovieAPI.getMovieCreditsURL(movieid, Config.loadLocale(getApplicationContext(), getResources()));
        loaderCredits.execute(movieCreditsRequest);

        DataLoader loaderVideo = new DataLoader(this);
        // The video and image requests take no language argument.
        movieVideoRequest = MovieAPI.getMovieVideosURL(movieid);
        loaderVideo.execute(movieVideoRequest);

        DataLoader loaderImageGallery = new DataLoader(this);
        movieImageGalleryRequest = MovieAPI.getMovieImagesURL(movieid);
        loaderImageGallery.execute(movieImageGalleryRequest);

        // AppBarLayout offsets run from 0 when fully expanded to increasingly negative values as
        // it collapses.
        mAppBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
                // While the header has scrolled less than 800 pixels the toolbar title stays
                // hidden. For example, offset -300 hides it, while -900 shows it, selects it so a
                // marquee ellipsize can scroll, and pauses the trailer so it does not keep playing
                // off screen.
                if (offset > -800) {
                    mTitleTextView.setVisibility(View.GONE);
                } else {
                    mTitleTextView.setVisibility(View.VISIBLE);
                    mTitleTextView.setSelected(true);
                    if (youTubePlayer != null)
                        youTubePlayer.pause();
                }
            }
        });
    }

    /**
     * Rebuilds the floating menu from scratch. Clearing first keeps repeated calls from stacking
     * duplicate items; favourite, watchlist and share are then added in that order. It reads
     * mMovieLanguagePrimary, so it runs only after the primary details load, and again after each
     * favourite or watchlist response so the icons match the updated Config lists.
     */
    private void initFloatingMenu() {
        mFloatingActionMenu.clearMenuItems();
        checkIsMovieFavorite(mMovieLanguagePrimary);
        checkIsMovieOnWatchlist(mMovieLanguagePrimary);
        mFloatingActionMenu.addMenuItem("Udostępnij!", R.drawable.ic_share,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The shared text is the share_base_movie string followed directly by the
                        // numeric movie id.
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("text/plain");
                        shareIntent.putExtra(Intent.EXTRA_TEXT,
                                getResources().getString(R.string.share_base_movie) + mMovieLanguagePrimary.getId());
                        startActivity(Intent.createChooser(shareIntent, (getResources().getString(R.string.share_share_with))));
                        // Toggles the menu after the action, passing -1 rather than the item
                        // layout that onClick passes when the menu button itself is tapped.
                        mFloatingActionMenu.toggleButtons(mCoordinatorLayout, -1);
                    }
                });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu layout
        getMenuInflater().inflate(R.menu.menu_toolbar, menu);
        // Keeps references to the favourite and watchlist toolbar items from the inflated menu.
        mFavoriteMenuItem = menu.findItem(R.id.menu_action_favourite);
        mWatchlistMenuItem = menu.findItem(R.id.menu_action_watchlist);
        return true;
    }

    /**
     * Adds the favourite item with a filled or outlined heart, depending on whether
     * Config.USER_MOVIE_FAVORITE holds the movie when the menu is built. contains relies on Movie
     * equality. The click handlers decide add or remove again at click time, so the request
     * follows the list state even if the icon is stale.
     */
    private void checkIsMovieFavorite(Movie movie) {
        if (Config.USER_MOVIE_FAVORITE.contains(movie)) {
            mFloatingActionMenu.addMenuItem("Lubię to!", R.drawable.ic_favorite, new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Only a stored session id counts as logged in; without one a toast asks the
                    // user to log in and nothing is posted.
                    String preferenceID = getResources().getString(R.string.settings_user_session_id);
                    if (PreferenceManager.getDefaultSharedPreferences(ViewMovie.this).contains(preferenceID)) {
                        String value = PreferenceManager.getDefaultSharedPreferences(ViewMovie.this).getString(preferenceID, "null");
                        // The favourite URL is built from the account id in Config.APP_USER plus
                        // the session id. It is kept in moviePostFavoriteURL, which is how its
                        // response is recognised later.
                        moviePostFavoriteURL = FavoriteAPI.getMoviePostFavoriteURL(Config.APP_USER.getmId());
                        moviePostFavoriteURL = AuthenticationAPI.appendSessionId(moviePostFavoriteURL, value);
                        // The body map's second argument is the new favourite state: false removes
                        // a movie already in the list, true adds one that is not. Config itself
                        // changes only when the response arrives.
                        if (Config.USER_MOVIE_FAVORITE.contains(mMovieLanguagePrimary)) {
                            PostDataLoader postDataLoader = new PostDataLoader(ViewMovie.this,
                                    FavoriteAPI.getPostRequestFavoriteBodyMap(mMovieLanguagePrimary, false));
                            postDataLoader.execute(moviePostFavoriteURL);
                        } else {
                            PostDataLoader postDataLoader = new PostDataLoader(ViewMovie.this,
                                    FavoriteAPI.getPostRequestFavoriteBodyMap(mMovieLanguagePrimary, true));
                            postDataLoader.execute(moviePostFavoriteURL);
                        }
                    } else {
                        ViewInflateUtils.getCustomToast(getLayoutInflater(), ViewMovie.this, getResources().getString(R.string.message_log_in_first)).show();
                    }
                    // The menu is toggled whether or not a request was sent.
                    mFloatingActionMenu.toggleButtons(mCoordinatorLayout, -1);
                }
            });
        } else {
            // Outlined-heart variant; its click handler follows the same steps as the filled one.
            mFloatingActionMenu.addMenuItem("Lubię to!", R.drawable.ic_favorite_border, new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    String preferenceID = getResources().getString(R.string.settings_user_session_id);
                    if (PreferenceManager.getDefaultSharedPreferences(ViewMovie.this).contains(preferenceID)) {
                        String value = PreferenceManager.getDefaultSharedPreferences(ViewMovie.this).getString(preferenceID, "null");
                        moviePostFavoriteURL = FavoriteAPI.getMoviePostFavoriteURL(Config.APP_USER.getmId());
                        moviePostFavoriteURL = AuthenticationAPI.appendSessionId(moviePostFavoriteURL, value);
                        if (Config.USER_MOVIE_FAVORITE.contains(mMovieLanguagePrimary)) {
                            PostDataLoader postDataLoader = new PostDataLoader(ViewMovie.this,
                                    FavoriteAPI.getPostRequestFavoriteBodyMap(mMovieLanguagePrimary, false));
                            postDataLoader.execute(moviePostFavoriteURL);
                        } else {
                            PostDataLoader postDataLoader = new PostDataLoader(ViewMovie.this,
                                    FavoriteAPI.getPostRequestFavoriteBodyMap(mMovieLanguagePrimary, true));
                            postDataLoader.execute(moviePostFavoriteURL);
                        }
                    } else {
                        ViewInflateUtils.getCustomToast(getLayoutInflater(), ViewMovie.this, getResources().getString(R.string.message_log_in_first)).show();
                    }

                    mFloatingActionMenu.toggleButtons(mCoordinatorLayout, -1);
                }
            });
        }
    }

    /**
     * If the user has rated this movie, shrinks the general score to half size and shifts it 30dp
     * left and 30dp down over one second, then fades in the personal score. indexOf uses the same
     * Movie equality as contains, so the stored entry, not the freshly parsed movie, supplies the
     * rating.
     */
    private void checkIsMovieRated(Movie movie) {

        if (Config.USER_MOVIE_RATED.contains(movie)) {
            int index = Config.USER_MOVIE_RATED.indexOf(movie);
            generalScoreView.animate().translationX(ViewUtils.applyDimensionDP(-30, getResources()))
                    .translationY(ViewUtils.applyDimensionDP(30, getResources()))
                    .scaleX(0.5f)
                    .scaleY(0.5f)
                    .setDuration(1000)
                    .start();
            // The stored entry's rating drives both the colour and the value the circle animates
            // to.
            ViewUtils.determineColor(myScoreView, Config.USER_MOVIE_RATED.get(index).getRating());
            myScoreView.setMaxValue(Config.USER_MOVIE_RATED.get(index).getRating().floatValue());
            myScoreView.animate()
                    .alpha(1f)
                    .setDuration(1000)
                    .start();
            myScoreView.start();
        }
    }

    /**
     * Same pattern as the favourite item: the playlist-remove icon when
     * Config.USER_MOVIE_WATCHLIST already holds the movie, and playlist-add otherwise.
     */
    private void checkIsMovieOnWatchlist(Movie movie) {

        if (Config.USER_MOVIE_WATCHLIST.contains(movie)) {
            mFloatingActionMenu.addMenuItem("Do obejrzenia!", R.drawable.ic_playlist_remove, new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    String preferenceID = getResources().getString(R.string.settings_user_session_id);
                    if (PreferenceManager.getDefaultSharedPreferences(ViewMovie.this).contains(preferenceID)) {
                        String value = PreferenceManager.getDefaultSharedPreferences(ViewMovie.this).getString(preferenceID, "null");
                        // The watchlist URL takes the account id as text and the session id in one
                        // call. It is remembered in moviePostWatchlistRequest so the separate
                        // watchlist check in notifyDataLoadingComplete can recognise the response.
                        moviePostWatchlistRequest = AccountAPI.getPostWatchlistURL(Integer.toString(Config.APP_USER.getmId()), value);
                        // false removes a movie already listed, true adds it; the local list
                        // changes only after a 200 or 201 response.
                        if (Config.USER_MOVIE_WATCHLIST.contains(mMovieLanguagePrimary)) {
                            PostDataLoader postDataLoader = new PostDataLoader(ViewMovie.this,
                                    AccountAPI.getPostRequestMovieWatchlistBodyMap(mMovieLanguagePrimary, false));
                            postDataLoader.execute(moviePostWatchlistRequest);
                        } else {
                            PostDataLoader postDataLoader = new PostDataLoader(ViewMovie.this,
                                    AccountAPI.getPostRequestMovieWatchlistBodyMap(mMovieLanguagePrimary, true));
                            postDataLoader.execute(moviePostWatchlistRequest);
                        }
                    } else {
                        ViewInflateUtils.getCustomToast(getLayoutInflater(), ViewMovie.this, getResources().getString(R.string.message_log_in_first)).show();
                    }
                    mFloatingActionMenu.toggleButtons(mCoordinatorLayout, -1);
                }
            });
        } else {
            // Add-to-watchlist variant with the same click handler.
            mFloatingActionMenu.addMenuItem("Do obejrzenia!", R.drawable.ic_playlist_add, new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    String preferenceID = getResources().getString(R.string.settings_user_session_id);
                    if (PreferenceManager.getDefaultSharedPreferences(ViewMovie.this).contains(preferenceID)) {
                        String value = PreferenceManager.getDefaultSharedPreferences(ViewMovie.this).getString(preferenceID, "null");
                        moviePostWatchlistRequest = AccountAPI.getPostWatchlistURL(Integer.toString(Config.APP_USER.getmId()), value);
                        if (Config.USER_MOVIE_WATCHLIST.contains(mMovieLanguagePrimary)) {
                            PostDataLoader postDataLoader = new PostDataLoader(ViewMovie.this,
                                    AccountAPI.getPostRequestMovieWatchlistBodyMap(mMovieLanguagePrimary, false));
                            postDataLoader.execute(moviePostWatchlistRequest);
                        } else {
                            PostDataLoader postDataLoader = new PostDataLoader(ViewMovie.this,
                                    AccountAPI.getPostRequestMovieWatchlistBodyMap(mMovieLanguagePrimary, true));
                            postDataLoader.execute(moviePostWatchlistRequest);
                        }
                    } else {
                        ViewInflateUtils.getCustomToast(getLayoutInflater(), ViewMovie.this, getResources().getString(R.string.message_log_in_first)).show();
                    }
                    mFloatingActionMenu.toggleButtons(mCoordinatorLayout, -1);
                }
            });
        }
    }


    /**
     * Up navigation behaves like Back, the homepage item delegates to ViewUtils.goToTop, and any
     * other item goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.menu_action_homepage:
                ViewUtils.goToTop(this);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    /**
     * Single callback for every loader and poster started here. A 200 that is not the favourite
     * post goes to the load branches; failing that, a favourite response of any status, then a
     * rating response. Watchlist responses are checked separately afterwards, and the overview
     * fallback runs last on every call.
     */
    @Override
    public void notifyDataLoadingComplete(HttpResult result) {
        // A 200 favourite response is excluded here so it reaches its own branch below rather than
        // being treated as a load result.
        if (result.getmStatusCode() == HttpResult.HTTP_OK && !result.getmRequest().equals(moviePostFavoriteURL)) {
            if (result.getmRequest().equals(movieDetailsRequestPrimaryLanguage)) {
                // Primary details drive the header: the backdrop goes into the toolbar image, and
                // the title goes into both the collapsing toolbar and the marquee title, followed
                // by the overview and original title.
                mMovieLanguagePrimary = new Movie(result.getmResult());
                Picasso.get().load(ImagesUtils.getBackdrop(mMovieLanguagePrimary)).into(toolbarImage);
                collapsingToolbar.setTitle(mMovieLanguagePrimary.getTitle());
                mTitleTextView.setText(mMovieLanguagePrimary.getTitle());
                objectDetails.setText(mMovieLanguagePrimary.getOverview());
                objectOriginalName.setText(mMovieLanguagePrimary.getOriginalTitle());
                mGotMovieDetails = true;

                ViewUtils.determineColor(generalScoreView, mMovieLanguagePrimary.getVoteAverage());
                // The score animation starts one second later; until then only the colour from
                // determineColor has been applied.
                generalScoreView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        generalScoreView.setMaxValue(mMovieLanguagePrimary.getVoteAverage().floatValue());
                        generalScoreView.start();
                    }
                }, 1000);

                // The floating menu and the rating check both need the parsed movie, so they wait
                // for this result.
                initFloatingMenu();
                // Captures the activity for the toasts shown by the click handlers below.
                final ViewMovie activity = this;
                generalScoreView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Both score views open the same rating dialog when a session is open; the
                        // chosen value comes back through onDialogPostRatingClick.
                        if (Config.checkIsSessionOpened()) {
                            // Create an instance of the dialog fragment and show it
                            DialogRatings dialog = new DialogRatings();
                            dialog.setObject(mMovieLanguagePrimary);
                            dialog.show(getSupportFragmentManager(), DialogRatings.class.getSimpleName());
                        } else {
                            String message = ViewMovie.this.getResources().getString(R.string.message_log_in_first_rating);
                            ViewInflateUtils.getCustomToast(getLayoutInflater(), activity, message).show();
                        }
                    }
                });

                myScoreView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (Config.checkIsSessionOpened()) {
                            // Create an instance of the dialog fragment and show it
                            DialogRatings dialog = new DialogRatings();
                            dialog.setObject(mMovieLanguagePrimary);
                            dialog.show(getSupportFragmentManager(), DialogRatings.class.getSimpleName());
                        } else {
                            String message = ViewMovie.this.getResources().getString(R.string.message_log_in_first_rating);
                            ViewInflateUtils.getCustomToast(getLayoutInflater(), activity, message).show();
                        }
                    }
                });
                checkIsMovieRated(mMovieLanguagePrimary);
            } else if (result.getmRequest().equals(movieDetailsRequestSecondaryLanguage)) {
                // Only parsed and stored here; the overview fallback at the end of this method
                // reads it.
                mMovieLanguageSecondary = new Movie(result.getmResult());
            } else if (result.getmRequest().equals(movieCreditsRequest)) {
                // Cast and crew are both parsed from the same credits body.
                cast = MovieAPI.getCastCredits(result.getmResult());
                crew = MovieAPI.getCrewCredits(result.getmResult());
                LayoutInflater inflater = getLayoutInflater();
                LinearLayout mCastListLayout = findViewById(R.id.cast_list);
                LinearLayout mCrewListLayout = findViewById(R.id.crew_list);
                View view;

                int max_members;

                // Shows at most three rows: 5 cast members give rows 0 to 2, 2 give rows 0 and 1,
                // and an empty list adds none.
                if (cast.size() >= 3) {
                    max_members = 3;
                } else {
                    max_members = cast.size();
                }

                for (int i = 0; i < max_members; i++) {
                    view = ViewInflateUtils.inflateViewWith(inflater, cast.get(i));
                    view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                    // The loop index is copied to a final local so the click listener can read it.
                    final int finalI = i;
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Context context = v.getContext();
                            // Tapping a row opens ViewPerson with the member's id, and their name
                            // as the loading label.
                            Intent intent = new Intent(context, ViewPerson.class);
                            intent.putExtra(LABEL_PERSON_ID, cast.get(finalI).getmId());
                            intent.putExtra("com.selmeza.themoviedatabase.loading.label", cast.get(finalI).getmName());
                            context.startActivity(intent);
                        }

                    });
                    mCastListLayout.addView(view);
                }

                // An "all cast" label is added only when more than three members exist; with
                // exactly 3, every member is already shown.
                if (cast.size() > 3) {
                    view = ViewInflateUtils.inflateLabelWith(inflater, getResources().getString(R.string.person_items_all_cast));
                    mCastListLayout.addView(view);
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Context context = v.getContext();
                            Intent intent = new Intent(context, ViewCastCrew.class);
                            // ViewCastCrew receives the media id, title, type and category, plus
                            // four parallel lists built from the full cast, one entry per member
                            // in the same order.
                            intent.putExtra("media.type.id", mMovieLanguagePrimary.getId());
                            intent.putExtra("com.selmeza.themoviedatabase.loading.label", mMovieLanguagePrimary.getTitle());
                            intent.putExtra("media.type", "movie");
                            intent.putExtra("person.category", "person.cast");

                            ArrayList<Integer> actorsIds = new ArrayList<>();
                            ArrayList<String> actorsName = new ArrayList<>();
                            ArrayList<String> actorsRoles = new ArrayList<>();
                            ArrayList<String> actorsProfilePaths = new ArrayList<>();

                            for (int i = 0; i < cast.size(); i++) {
                                actorsIds.add(cast.get(i).getmId());
                                actorsName.add(cast.get(i).getmName());
                                actorsRoles.add(cast.get(i).getmCharacter());
                                actorsProfilePaths.add(cast.get(i).getmProfilePath());
                            }

                            intent.putIntegerArrayListExtra("person.id", actorsIds);
                            intent.putStringArrayListExtra("person.name", actorsName);
                            intent.putStringArrayListExtra("person.role", actorsRoles);
                            intent.putStringArrayListExtra("profile.path", actorsProfilePaths);
                            context.startActivity(intent);
                        }
                    });
                }

                // Crew follows the same three-row rule as cast.
                if (crew.size() >= 3) {
                    max_members = 3;
                } else {
                    max_members = crew.size();
                }

                for (int i = 0; i < max_members; i++) {
                    view = ViewInflateUtils.inflateViewWith(inflater, crew.get(i));
                    view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                    final int finalI = i;
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Context context = v.getContext();
                            Intent intent = new Intent(context, ViewPerson.class);
                            intent.putExtra(LABEL_PERSON_ID, crew.get(finalI).getmId());
                            intent.putExtra("com.selmeza.themoviedatabase.loading.label", crew.get(finalI).getmName());
                            context.startActivity(intent);
                        }

                    });
                    mCrewListLayout.addView(view);
                }

                // Same "show all" rule as cast: the label appears only for four or more crew
                // members.
                if (crew.size() > 3) {
                    view = ViewInflateUtils.inflateLabelWith(inflater, getResources().getString(R.string.person_items_all_crew));
                    mCrewListLayout.addView(view);
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Context context = v.getContext();
                            Intent intent = new Intent(context, ViewCastCrew.class);
                            intent.putExtra("media.type.id", mMovieLanguagePrimary.getId());
                            intent.putExtra("com.selmeza.themoviedatabase.loading.label", mMovieLanguagePrimary.getTitle());
                            intent.putExtra("media.type", "movie");
                            intent.putExtra("person.category", "person.crew");

                            ArrayList<Integer> crewIds = new ArrayList<>();
                            ArrayList<String> crewNames = new ArrayList<>();
                            ArrayList<String> crewJobs = new ArrayList<>();
                            ArrayList<String> crewProfilePaths = new ArrayList<>();

                            for (int i = 0; i < crew.size(); i++) {
                                crewIds.add(crew.get(i).getmId());
                                crewNames.add(crew.get(i).getmName());
                                crewJobs.add(crew.get(i).getmJob());
                                crewProfilePaths.add(crew.get(i).getmProfilePath());
                            }

                            intent.putIntegerArrayListExtra("person.id", crewIds);
                            intent.putStringArrayListExtra("person.name", crewNames);
                            // Crew jobs go under the same person.role key that the cast list uses
                            // for characters.
                            intent.putStringArrayListExtra("person.role", crewJobs);
                            intent.putStringArrayListExtra("profile.path", crewProfilePaths);
                            context.startActivity(intent);
                        }
                    });
                }
                // Set even when both lists are empty.
                mGotCast = true;
            } else if (result.getmRequest().equals(movieVideoRequest)) {
                // With no videos, or in debug mode, the player is hidden and the backdrop image
                // shown instead. Otherwise the video link appears with the count; for example, 4
                // videos are formatted into object_movies.
                movieVideos = MovieAPI.getVideos(result.getmResult());
                if (movieVideos.size() == 0 || Config.FLAG_DEBUG_MODE) {
                    youTubePlayerView.setVisibility(View.GONE);
                    toolbarImage.setVisibility(View.VISIBLE);
                } else {
                    mVideoGalleryTextView.setVisibility(View.VISIBLE);
                    mVideoGalleryImageView.setVisibility(View.VISIBLE);
                    mVideoGalleryTextView.setText(String.format(getResources().getString(R.string.object_movies), movieVideos.size()));
                }

                // Only the first YouTube entry is loaded. Once it is found the player is
                // initialised, the video is cued at second 0 when the player reports ready, and
                // the loop breaks. Entries from other sites are skipped, and debug mode skips them
                // all.
                for (final Video video : movieVideos) {
                    if (video.getmSite().equals("YouTube") && !Config.FLAG_DEBUG_MODE) {
                        youTubePlayerView.initialize(new YouTubePlayerInitListener() {
                            @Override
                            public void onInitSuccess(final YouTubePlayer initializedYouTubePlayer) {
                                initializedYouTubePlayer.addListener(new AbstractYouTubePlayerListener() {
                                    @Override
                                    public void onReady() {
                                        String videoId = video.getmKey();
                                        initializedYouTubePlayer.cueVideo(videoId, 0);
                                    }
                                });
                                // Stored so the app bar listener can pause it.
                                youTubePlayer = initializedYouTubePlayer;
                            }
                        }, true);
                        break;
                    }
                }
                // Marked done even if no YouTube video was found.
                mGotMovieVideo = true;
            } else if (result.getmRequest().equals(movieImageGalleryRequest)) {
                // The gallery link appears only for a non-empty list, though its count text is set
                // in both cases.
                movieBackdrops = MovieAPI.getImagesBackdrops(result.getmResult());
                if (movieBackdrops.size() > 0) {
                    mImageGalleryTextView.setVisibility(View.VISIBLE);
                    mImageGalleryImageView.setVisibility(View.VISIBLE);
                }
                mImageGalleryTextView.setText(String.format(getResources().getString(R.string.object_gallery), movieBackdrops.size()));
            }

            // The overlay fades and Multikino is checked once details, video and credits are all
            // in, whichever arrives last. The flags are only ever set to true here, so any later
            // 200 result reaching this point, such as a watchlist response, passes the check
            // again.
            if (mGotCast && mGotMovieVideo && mGotMovieDetails) {
                Log.d(LOG_TAG, "Checking if movie " + mMovieLanguagePrimary.getTitle() + " is currently played at Multikino");
                // The Multikino lookup matches by primary title, and onClick later uses the same
                // title to fetch the Multikino movie id.
                if (MultikinoConfig.getInstance().hasSeansesFor(mMovieLanguagePrimary.getTitle())) {
                    mMultikinoTextView.setVisibility(View.VISIBLE);
                    mMultikinoImageView.setVisibility(View.VISIBLE);
                    mMultikinoTextView.setOnClickListener(this);
                    mMultikinoImageView.setOnClickListener(this);
                }
                // The one-second fade hands the overlay to FadeAnimationListener.
                loadingOverlay.animate().alpha(0f).setDuration(1000).setListener(new FadeAnimationListener(loadingOverlay));
            }
        } else if (result.getmRequest().equals(moviePostFavoriteURL)) {
            // Both 200 and 201 count as success. The local list is flipped to the opposite of its
            // current state, a toast names the movie, and the menu is rebuilt so the heart icon
            // updates.
            if (result.getmStatusCode() == HttpResult.HTTP_CREATED || result.getmStatusCode() == HttpResult.HTTP_OK) {
                if (Config.USER_MOVIE_FAVORITE.contains(mMovieLanguagePrimary)) {
                    Config.USER_MOVIE_FAVORITE.remove(mMovieLanguagePrimary);
                    String message = getResources().getString(R.string.message_removed_from_favorites);
                    ViewInflateUtils.getCustomToast(getLayoutInflater(), this, message + mMovieLanguagePrimary.getTitle()).show();
                    initFloatingMenu();
                } else {
                    Config.USER_MOVIE_FAVORITE.add(mMovieLanguagePrimary);
                    String message = getResources().getString(R.string.message_added_to_favorites);
                    ViewInflateUtils.getCustomToast(getLayoutInflater(), this, message + mMovieLanguagePrimary.getTitle()).show();
                    initFloatingMenu();
                }
            } else {
                // Failed favourite posts are only logged; the list and menu stay unchanged.
                Log.e(LOG_TAG, "Error posting " + result.getmRequest() + ", status code: " + result.getmStatusCode() + ", message: " + result.getmResult());
            }
        } else if (result.getmRequest().equals(moviePostRatingRequest)) {
            // Only 201 is treated as a stored rating; other statuses leave the views as they are.
            // The animation matches checkIsMovieRated but uses the value kept from the dialog.
            if (result.getmStatusCode() == HttpResult.HTTP_CREATED) {
                ViewInflateUtils.getCustomToast(getLayoutInflater(), this, "Dodano ocenę dla " + mMovieLanguagePrimary.getTitle()).show();
                generalScoreView.animate().translationX(ViewUtils.applyDimensionDP(-30, getResources()))
                        .translationY(ViewUtils.applyDimensionDP(30, getResources()))
                        .scaleX(0.5f)
                        .scaleY(0.5f)
                        .setDuration(1000)
                        .start();
                myScoreView.setMaxValue((float) myRating);
                ViewUtils.determineColor(myScoreView, myRating);
                myScoreView.animate()
                        .alpha(1f)
                        .setDuration(1000)
                        .start();
                myScoreView.start();
            }
        }

        // Checked outside the chain above, so a 200 watchlist response has already passed through
        // the first branch without matching any load request. Success toggles
        // Config.USER_MOVIE_WATCHLIST and formats the title into the message.
        if (result.getmRequest().equals(moviePostWatchlistRequest) && (result.getmStatusCode() == HttpResult.HTTP_OK || result.getmStatusCode() == HttpResult.HTTP_CREATED)) {
            if (Config.USER_MOVIE_WATCHLIST.contains(mMovieLanguagePrimary)) {
                Config.USER_MOVIE_WATCHLIST.remove(mMovieLanguagePrimary);
                String message = getResources().getString(R.string.message_removed_from_watchlist);
                ViewInflateUtils.getCustomToast(getLayoutInflater(), this, String.format(message, mMovieLanguagePrimary.getTitle())).show();
                initFloatingMenu();
            } else {
                Config.USER_MOVIE_WATCHLIST.add(mMovieLanguagePrimary);
                String message = getResources().getString(R.string.message_added_do_watchlist);
                ViewInflateUtils.getCustomToast(getLayoutInflater(), this, String.format(message, mMovieLanguagePrimary.getTitle())).show();
                initFloatingMenu();
            }
        }

        // Runs after every result once both detail languages are loaded. When the primary overview
        // equals the default description string, the secondary overview replaces it, whichever of
        // the two arrived last.
        if (mMovieLanguagePrimary != null && mMovieLanguageSecondary != null) {
            if (mMovieLanguagePrimary.getOverview().equals(getString(R.string.movie_description_default))) {
                objectDetails.setText(mMovieLanguageSecondary.getOverview());
            }
        }
    }

    /**
     * Called by DialogRatings with the chosen value. The rating URL carries the session id read
     * from preferences, or the literal text null when none is stored. The local rated list is
     * updated as soon as the post starts, without waiting for its response: a new movie is added
     * with its rating, and an existing entry found by equality gets the new value.
     */
    @Override
    public void onDialogPostRatingClick(double myRating) {
        this.myRating = myRating;
        moviePostRatingRequest = RatingAPI.getRateURL(mMovieLanguagePrimary);
        String preferenceID = getResources().getString(R.string.settings_user_session_id);
        String value = PreferenceManager.getDefaultSharedPreferences(this).getString(preferenceID, "null");
        moviePostRatingRequest = AuthenticationAPI.appendSessionId(moviePostRatingRequest, value);

        PostDataLoader postDataLoader = new PostDataLoader(ViewMovie.this, RatingAPI.getPostBodyMap(myRating));
        postDataLoader.execute(moviePostRatingRequest);

        if (!Config.USER_MOVIE_RATED.contains(mMovieLanguagePrimary)) {
            mMovieLanguagePrimary.setRating(myRating);
            Config.USER_MOVIE_RATED.add(mMovieLanguagePrimary);
        } else {
            int index = Config.USER_MOVIE_RATED.indexOf(mMovieLanguagePrimary);
            Config.USER_MOVIE_RATED.get(index).setRating(myRating);
        }
    }

    /**
     * Each pair of text and arrow views shares a branch.
     */
    @Override
    public void onClick(View v) {
        if (v.equals(mMultikinoImageView) || v.equals(mMultikinoTextView)) {
            DialogMultikinoShowings multikinoShowingsDialog = new DialogMultikinoShowings();
            multikinoShowingsDialog.setMovie(mMovieLanguagePrimary);
            // The Multikino movie id is looked up by title from the shared MultikinoConfig
            // instance.
            multikinoShowingsDialog.setMultikinoMovieId(MultikinoConfig.getInstance().getMovieIdFor(mMovieLanguagePrimary.getTitle()));
            multikinoShowingsDialog.show(getSupportFragmentManager(), DialogMultikinoShowings.class.getSimpleName());
        } else if (v.equals(mImageGalleryImageView) || v.equals(mImageGalleryTextView)) {
            Intent intent = new Intent(ViewMovie.this, ViewImageGallery.class);
            ArrayList<String> filepaths = new ArrayList<>();
            // Every backdrop's file path goes into the extras, in list order.
            for (ImageBackdrops imagebackdrop : movieBackdrops) {
                filepaths.add(imagebackdrop.getmFilePath());
            }
            intent.putStringArrayListExtra(LABEL_MOVIE_BACKDROP_PATHS, filepaths);
            intent.putExtra("com.selmeza.themoviedatabase.loading.label", mMovieLanguagePrimary.getTitle());
            ViewMovie.this.startActivity(intent);
        } else if (v.equals(mVideoGalleryImageView) || v.equals(mVideoGalleryTextView)) {
            Intent intent = new Intent(this, ViewVideoGallery.class);
            ArrayList<String> videoPaths = new ArrayList<>();
            ArrayList<String> videoTitles = new ArrayList<>();
            // Only YouTube videos are passed, adding key and name together so both lists keep the
            // same order and length; three YouTube videos and one from another site give two lists
            // of three.
            for (Video video : movieVideos) {
                if (video.getmSite().equals("YouTube")) {
                    videoPaths.add(video.getmKey());
                    videoTitles.add(video.getmName());
                }
            }
            intent.putStringArrayListExtra(LABEL_MOVIE_VIDEOS_PATHS, videoPaths);
            intent.putStringArrayListExtra(LABEL_MOVIE_VIDEOS_TITLES, videoTitles);
            intent.putExtra("com.selmeza.themoviedatabase.loading.label", mMovieLanguagePrimary.getTitle());
            startActivity(intent);
        } else if (v.equals(mFloatingActionMenu)) {
            // Tapping the menu button toggles it with the item layout, while the actions toggle it
            // with -1 instead.
            mFloatingActionMenu.toggleButtons(mCoordinatorLayout, R.layout.floating_action_menu_item);
        }
    }
}
