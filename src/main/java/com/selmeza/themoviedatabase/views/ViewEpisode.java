/*
 * Activity that shows one TV episode: it reads the series id, season, episode number and series
 * name from the launching intent and starts two DataLoader requests for the same episode in the
 * primary and the secondary language. Every reply, including the reply to a rating POST, comes
 * back through notifyDataLoadingComplete, which tells them apart only by comparing the request URL
 * strings kept in fields. The primary reply fills the title, still picture, overview, cast and
 * crew previews and score views, and wires their click handlers. The secondary reply only supplies
 * a fallback overview and title. Ratings go from a score-view tap to DialogRatings, then to
 * onDialogPostRatingClick, which posts the rating and updates the shared
 * Config.USER_TV_EPISODE_RATED list.
 */
package com.selmeza.themoviedatabase.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ambiguous1991.circularscoreview.CircularScoreView;
import com.pierfrancescosoffritti.youtubeplayer.player.YouTubePlayerView;
import com.squareup.picasso.Picasso;
import com.selmeza.themoviedatabase.R;
import com.selmeza.themoviedatabase.api.AuthenticationAPI;
import com.selmeza.themoviedatabase.api.RatingAPI;
import com.selmeza.themoviedatabase.api.TVApi;
import com.selmeza.themoviedatabase.api.utils.ImagesUtils;
import com.selmeza.themoviedatabase.model.PersonCast;
import com.selmeza.themoviedatabase.model.PersonCrew;
import com.selmeza.themoviedatabase.model.TVEpisode;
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
 * Klasa {@link ViewEpisode} umożliwia wyświetlić informacje o odcinku
 * <p>
 * 1) wyświetla okładkę: {@link #placePicture}, tytuł: {@link #collapsingToolbar}, informację o odcinku: {@link #objectOriginalName}, {@link #objectDetails}, {@link #mCastListLabel}, {@link #generalScoreView} i {@link #myScoreView}.
 * 2) umożliwia podanie oceny oraz obsługuje do tego dialog {@link DialogRatings}.
 * 3) możliwa do zmiany cześć ekranu: {@link #loadingOverlay} o nazwie tytułu
 */

public class ViewEpisode extends AppCompatActivity implements DataLoaderListener, DialogRatings.RatingsDialogListener, View.OnClickListener {
    /**
     * Extra key under which ViewPerson receives the person id when a cast or crew row is tapped.
     */
    private static final String LABEL_PERSON_ID = "com.selmeza.themoviedatabase.personid";

    //view
    private CoordinatorLayout mCoordinatorLayout;
    private AppBarLayout mAppBarLayout;
    private CollapsingToolbarLayout collapsingToolbar;
    private ImageView placePicture;
    private TextView mTitleTextView;
    private View loadingOverlay;
    private TextView mOriginalNameLabel;
    private TextView mCastListLabel;
    private TextView objectOriginalName;
    private TextView objectDetails;

    //youtube
    private YouTubePlayerView youTubePlayerView;

    //rating view
    private CircularScoreView generalScoreView;
    private CircularScoreView myScoreView;

    //data
    private int mSeasonNr, mEpisodeNumber, mTVId;
    /**
     * May be null when the intent carries no series name; the titles built in
     * notifyDataLoadingComplete then leave out the "series: " prefix.
     */
    private String mTVName;
    /**
     * Set from the primary episode; the row click listeners read this list at tap time, indexing
     * it by the row position captured in finalI.
     */
    private List<PersonCast> cast;
    private List<PersonCrew> crew;
    /**
     * Both stay null until their OK reply arrives; the secondary one is used only by the fallback
     * block at the end of notifyDataLoadingComplete.
     */
    private TVEpisode mEpisodeLanguagePrimary, mEpisodeLanguageSecondary;
    /**
     * Kept so notifyDataLoadingComplete can tell which reply it got; matching works only while
     * HttpResult reports exactly the same URL string that was executed.
     */
    private String mTVEpisodeRequestLanguagePrimary, mTVEpisodeRequestLanguageSecondary;

    //floating
    private FloatingActionMenu mFloatingActionMenu;

    //rating
    private String mPostTVEpisodeRatingRequest;
    /**
     * Stored before the rating POST starts, so that the handler for the POST reply can show the
     * value that was sent.
     */
    private double myRating;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Applied before super.onCreate and setContentView so that the views inflated below pick
        // up the chosen theme.
        Config.loadTheme(this, getResources());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movie_tv_episode_view);
        setSupportActionBar(findViewById(R.id.gallery_toolbar));

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        //inicjalizacja zmiennych
        Intent intent = getIntent();
        // Missing extras default to -1, and that value goes unchanged into the request URLs built
        // below.
        mTVId = intent.getIntExtra(FragmentTV.LABEL_TV_ID, -1);
        mSeasonNr = intent.getIntExtra(FragmentTV.LABEL_TV_SEASON_NR, -1);
        mEpisodeNumber = intent.getIntExtra(FragmentTV.LABEL_TV_EPISODE_NR, -1);
        mTVName = intent.getStringExtra(FragmentTV.LABEL_TV_SERIES_NAME);

        loadingOverlay = findViewById(R.id.loading_overlay);
        // The overlay stays visible until the primary-language episode arrives;
        // notifyDataLoadingComplete then fades it out.
        loadingOverlay.setVisibility(View.VISIBLE);
        TextView titleLoading = loadingOverlay.findViewById(R.id.loading_overlay_textview_title);
        titleLoading.setText(intent.getStringExtra("com.selmeza.themoviedatabase.loading.label"));

        //initialize view
        mCoordinatorLayout = findViewById(R.id.coordinator_layout);

        collapsingToolbar = findViewById(R.id.collapsing_toolbar);
        objectOriginalName = findViewById(R.id.place_originalName);
        objectDetails = findViewById(R.id.place_detail);
        placePicture = findViewById(R.id.image);
        mTitleTextView = findViewById(R.id.gallery_toolbar_textview);
        mAppBarLayout = findViewById(R.id.appbar);
        mOriginalNameLabel = findViewById(R.id.place_originalName_label);
        mCastListLabel = findViewById(R.id.cast_list_label);
        youTubePlayerView = findViewById(R.id.youtube_player_view);
        generalScoreView = findViewById(R.id.activity_movie_tv_view_main_circularscoreview);
        myScoreView = findViewById(R.id.activity_movie_tv_view_my_circularscoreview);
        mFloatingActionMenu = findViewById(R.id.floating_action_menu);
        // A tap on the menu button itself is routed to onClick at the end of the class, which
        // opens or closes the items.
        mFloatingActionMenu.setOnClickListener(this);

        initFloatingMenu();


        // Episodes show no video here: the player is hidden and the still image is shown in its
        // place.
        youTubePlayerView.setVisibility(View.GONE);
        placePicture.setVisibility(View.VISIBLE);

        //pobierz dane o odcinku
        DataLoader dataLoader = new DataLoader(this);
        // The two requests run independently and their replies can arrive in either order. This is
        // why the secondary-language fallback at the end of notifyDataLoadingComplete is checked
        // after every reply.
        this.mTVEpisodeRequestLanguagePrimary = TVApi.getTVEpisodeURL(mTVId, mSeasonNr, mEpisodeNumber, Config.LANGUAGE_PRIMARY);
        dataLoader.execute(mTVEpisodeRequestLanguagePrimary);

        DataLoader secondaryDataLoader = new DataLoader(this);
        this.mTVEpisodeRequestLanguageSecondary = TVApi.getTVEpisodeURL(mTVId, mSeasonNr, mEpisodeNumber, Config.LANGUAGE_SECONDARY);
        secondaryDataLoader.execute(mTVEpisodeRequestLanguageSecondary);

        // The offset i is 0 when the app bar is fully expanded and grows more negative as it
        // collapses. The toolbar title appears only past -800: at -500 it stays hidden, at -900 it
        // is shown.
        mAppBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
                if (i > -800) {
                    mTitleTextView.setVisibility(View.GONE);
                } else {
                    mTitleTextView.setVisibility(View.VISIBLE);
                    mTitleTextView.setSelected(true);
                }
            }
        });

    }

    /**
     * Looks the episode up in the shared Config.USER_TV_EPISODE_RATED list with contains and
     * indexOf, so TVEpisode equality decides the match. If the episode is found, the general score
     * is moved aside and the user's stored rating is shown; if not, nothing changes.
     */
    private void checkIsTVEpisodeRated(TVEpisode object) {
        if (Config.USER_TV_EPISODE_RATED.contains(object)) {
            int index = Config.USER_TV_EPISODE_RATED.indexOf(object);

            // Over one second the general score view moves 30dp left and 30dp down and shrinks to
            // half size, making room for myScoreView.
            generalScoreView.animate()
                    .translationX(ViewUtils.applyDimensionDP(-30, getResources()))
                    .translationY(ViewUtils.applyDimensionDP(30, getResources()))
                    .scaleX(0.5f)
                    .scaleY(0.5f)
                    .setDuration(1000)
                    .start();


            // The colour and the target value both come from the stored entry's rating. start()
            // then runs the circular view with that value.
            ViewUtils.determineColor(myScoreView, Config.USER_TV_EPISODE_RATED.get(index).getmRating());
            myScoreView.setMaxValue(Config.USER_TV_EPISODE_RATED.get(index).getmRating().floatValue());
            // myScoreView is faded in to full opacity over one second.
            myScoreView.animate().alpha(1).setDuration(1000).start();
            myScoreView.start();
        }

    }

    private void initFloatingMenu() {

        // Items are cleared first so that calling this again does not add a second share entry.
        mFloatingActionMenu.clearMenuItems();

        mFloatingActionMenu.addMenuItem("Udostępnij!", R.drawable.ic_share, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sharing uses only the ids taken from the intent, so it works even before any
                // episode reply has arrived.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // The shared text is the concatenation base + tvId + "/" + seasonBase + season +
                // "/" + episodeBase + episodeNumber. All three come from the intent, so sharing
                // works before the episode has loaded.
                sendIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share_base_tv) + mTVId +
                        "/" + getResources().getString(R.string.share_base_tv_season) + mSeasonNr +
                        "/" + getResources().getString(R.string.share_base_tv_episode) + mEpisodeNumber);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.share_share_with)));

                // Toggles the menu again after the chooser starts, passing -1 where onClick passes
                // the item layout.
                mFloatingActionMenu.toggleButtons(mCoordinatorLayout, -1);
            }
        });


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_toolbar, menu);
        // The watchlist action from the shared toolbar menu is hidden on this screen.
        menu.findItem(R.id.menu_action_watchlist).setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // The toolbar's home arrow behaves like the Back key.
                onBackPressed();
                return true;
            case R.id.menu_action_homepage:
                ViewUtils.goToTop(this);
                return true;
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public void notifyDataLoadingComplete(HttpResult httpResult) {

        // Responses are told apart only by comparing their request URL strings. Any successful
        // response to the primary-language request is treated as the primary episode data. If both
        // language URLs come out identical, every response goes down this branch and
        // mEpisodeLanguageSecondary stays null.
        if (httpResult.getmStatusCode() == HttpResult.HTTP_OK && !httpResult.getmRequest().equals(mPostTVEpisodeRatingRequest) && httpResult.getmRequest().equals(mTVEpisodeRequestLanguagePrimary)) {
            // Builds the episode from the raw reply body; this runs again if another OK primary
            // reply comes in.
            this.mEpisodeLanguagePrimary = new TVEpisode(httpResult.getmResult());
            Picasso.get().load(ImagesUtils.getStill(mEpisodeLanguagePrimary)).into(placePicture);


            // The title is "series: name". When the episode name is empty, the episode label and
            // number are used instead. Example: series "Show", empty name, episode 5 gives "Show:
            // " + series_episode + " 5".
            if (mTVName!=null) {
                String titleName= "" + mTVName + ": ";
                if(mEpisodeLanguagePrimary.getmName().length()==0)
                    titleName += getString(R.string.series_episode) + " " + mEpisodeNumber;
                else
                    titleName += mEpisodeLanguagePrimary.getmName();

                collapsingToolbar.setTitle(titleName);
                mCastListLabel.setText(getResources().getString(R.string.tv_episode_guest_stars));
                mTitleTextView.setText(titleName);
            } else {
                String titleName="";
                if(mEpisodeLanguagePrimary.getmName().length()==0)
                    titleName += getString(R.string.series_episode) + " " + mEpisodeNumber;
                else
                    titleName += mEpisodeLanguagePrimary.getmName();

                collapsingToolbar.setTitle(titleName);
                mCastListLabel.setText(getResources().getString(R.string.tv_episode_guest_stars));
                mTitleTextView.setText(titleName);
            }

            objectDetails.setText(mEpisodeLanguagePrimary.getmOverview());
            mOriginalNameLabel.setText(getResources().getString(R.string.tv_episode_full_name));
            // The format is series name, colon, newline, series label, season number, comma and
            // episode name. Example: "Show", season 2, "Pilot" gives "Show:\n" + series_series +
            // "2, Pilot".
            objectOriginalName.setText(String.format("%s:\n%s%s, %s",mTVName,getResources().getString(R.string.series_series),mSeasonNr,mEpisodeLanguagePrimary.getmName()));

            //Cast List & Crew List
            LinearLayout castList = findViewById(R.id.cast_list);
            LinearLayout crewList = findViewById(R.id.crew_list);
            // Existing rows are removed first so that a repeated primary reply does not duplicate
            // the cast and crew previews.
            castList.removeAllViews();
            crewList.removeAllViews();
            this.cast = mEpisodeLanguagePrimary.getmGuestStars();
            this.crew = mEpisodeLanguagePrimary.getmCrew();

            LayoutInflater inflater = getLayoutInflater();
            int viewsToCreate;

            // The preview shows at most three guest stars. Five guests give three rows plus the
            // "all cast" label below; two guests give two rows and no label.
            if (cast.size() >= 3)
                viewsToCreate = 3;
            else viewsToCreate = cast.size();

            for (int i = 0; i < viewsToCreate; i++) {
                // A final copy of i is needed because the anonymous listener can only capture
                // effectively final locals.
                final int finalI = i;

                View view = ViewInflateUtils.inflateViewWith(inflater, this.cast.get(i));
                view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Context context = v.getContext();
                        Intent intent = new Intent(context, ViewPerson.class);
                        intent.putExtra(LABEL_PERSON_ID, cast.get(finalI).getmId());
                        intent.putExtra("com.selmeza.themoviedatabase.loading.label", cast.get(finalI).getmName());
                        context.startActivity(intent);
                    }
                });

                castList.addView(view);
            }

            // The label appears only above three entries, so exactly three guests show three rows
            // and no label.
            if (cast.size() > 3) {
                View childLayout = ViewInflateUtils.inflateLabelWith(inflater, getResources().getString(R.string.person_items_all_cast));

                castList.addView(childLayout);

                childLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Context context = v.getContext();
                        Intent intent = new Intent(context, ViewCastCrew.class);

                        // ViewCastCrew gets the full list as four parallel lists, where index i in
                        // each describes the same person. The role is the character for cast and
                        // the job for crew.
                        intent.putExtra("media.type.id", mEpisodeLanguagePrimary.getmId());
                        intent.putExtra("com.selmeza.themoviedatabase.loading.label", mEpisodeLanguagePrimary.getmName());
                        intent.putExtra("media.type", "episode");
                        intent.putExtra("person.category", "person.cast");

                        ArrayList<Integer> personId = new ArrayList<>();
                        ArrayList<String> personName = new ArrayList<>();
                        ArrayList<String> personRole = new ArrayList<>();
                        ArrayList<String> profilePath = new ArrayList<>();

                        for (int i = 0; i < cast.size(); i++) {
                            personId.add(cast.get(i).getmId());
                            personName.add(cast.get(i).getmName());
                            personRole.add(cast.get(i).getmCharacter());
                            profilePath.add(cast.get(i).getmProfilePath());
                        }
                        intent.putIntegerArrayListExtra("person.id", personId);
                        intent.putStringArrayListExtra("person.name", personName);
                        intent.putStringArrayListExtra("person.role", personRole);
                        intent.putStringArrayListExtra("profile.path", profilePath);
                        context.startActivity(intent);
                    }
                });
            }


            // Crew follows the same rule of at most three preview rows, with an "all crew" label
            // only when there are more than three.
            if (crew.size() >= 3)
                viewsToCreate = 3;
            else viewsToCreate = crew.size();

            for (int i = 0; i < viewsToCreate; i++) {
                final int finalI = i;

                View view = ViewInflateUtils.inflateViewWith(inflater, this.crew.get(i));
                view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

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

                crewList.addView(view);

            }

            if (crew.size() > 3) {

                View childLayout = ViewInflateUtils.inflateLabelWith(inflater, getResources().getString(R.string.person_items_all_crew));

                crewList.addView(childLayout);

                childLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Context context = v.getContext();
                        Intent intent = new Intent(context, ViewCastCrew.class);

                        intent.putExtra("media.type.id", mEpisodeLanguagePrimary.getmId());
                        intent.putExtra("com.selmeza.themoviedatabase.loading.label", mEpisodeLanguagePrimary.getmName());
                        intent.putExtra("media.type", "episode");
                        intent.putExtra("person.category", "person.crew");

                        ArrayList<Integer> personId = new ArrayList<>();
                        ArrayList<String> personName = new ArrayList<>();
                        ArrayList<String> personRole = new ArrayList<>();
                        ArrayList<String> profilePath = new ArrayList<>();

                        for (int i = 0; i < crew.size(); i++) {
                            personId.add(crew.get(i).getmId());
                            personName.add(crew.get(i).getmName());
                            personRole.add(crew.get(i).getmJob());
                            profilePath.add(crew.get(i).getmProfilePath());
                        }
                        intent.putIntegerArrayListExtra("person.id", personId);
                        intent.putStringArrayListExtra("person.name", personName);
                        intent.putStringArrayListExtra("person.role", personRole);
                        intent.putStringArrayListExtra("profile.path", profilePath);
                        context.startActivity(intent);
                    }
                });
            }
            //zamknij overlay
            loadingOverlay.animate().alpha(0.0f).setDuration(1000).setListener(new FadeAnimationListener(loadingOverlay));
            // The overlay fade was started on the line above; the general score is coloured from
            // the episode's vote average.
            ViewUtils.determineColor(generalScoreView, mEpisodeLanguagePrimary.getmVoteAverage());

            //general Rating
            generalScoreView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Runs one second later, matching the overlay fade. It reads
                    // mEpisodeLanguagePrimary when it runs rather than when it is posted.
                    generalScoreView.setMaxValue(mEpisodeLanguagePrimary.getmVoteAverage().floatValue());
                    generalScoreView.start();
                }
            }, 1000);

            // Kept so the toast inside the listener can get the activity, since this there refers
            // to the listener.
            final Activity activity = this;

            // Both score views open the same dialog, and only when a session is open. The chosen
            // rating comes back through onDialogPostRatingClick.
            generalScoreView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //otwórz dialog tylko wtedy, jeśli użytkownik zalogowany
                    if (Config.checkIsSessionOpened()) {
                        DialogRatings dialogRatings = new DialogRatings();

                        dialogRatings.setObject(mEpisodeLanguagePrimary);

                        dialogRatings.show(getSupportFragmentManager(), DialogRatings.class.getSimpleName());
                    } else {
                        String message = getResources().getString(R.string.message_log_in_first_rating);
                        Toast toast = ViewInflateUtils.getCustomToast(getLayoutInflater(), activity, message);
                        toast.show();
                    }

                }
            });

            myScoreView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //otwórz dialog tylko wtedy, jeśli użytkownik zalogowany
                    if (Config.checkIsSessionOpened()) {
                        DialogRatings dialogRatings = new DialogRatings();

                        dialogRatings.setObject(mEpisodeLanguagePrimary);

                        dialogRatings.show(getSupportFragmentManager(), DialogRatings.class.getSimpleName());
                    } else {
                        String message = getResources().getString(R.string.message_log_in_first_rating);
                        Toast toast = ViewInflateUtils.getCustomToast(getLayoutInflater(), activity, message);
                        toast.show();
                    }

                }
            });

            // check if is rated
            checkIsTVEpisodeRated(mEpisodeLanguagePrimary);

        } else if (httpResult.getmRequest().equals(mTVEpisodeRequestLanguageSecondary) && httpResult.getmStatusCode() == HttpResult.HTTP_OK) {
            // The secondary episode is only stored here; the fallback block below decides whether
            // its text is used.
            this.mEpisodeLanguageSecondary = new TVEpisode(httpResult.getmResult());

        } else if (httpResult.getmRequest().equals(mPostTVEpisodeRatingRequest)
                && (httpResult.getmStatusCode() == HttpResult.HTTP_OK || httpResult.getmStatusCode() == HttpResult.HTTP_CREATED)) {

            // Reply to the rating POST, accepted with 200 or 201. The message names the primary
            // episode, which must have loaded for a rating to be posted.
            String message = "Dodano ocenę dla " + mEpisodeLanguagePrimary.getmName();
            Toast toast = ViewInflateUtils.getCustomToast(getLayoutInflater(), this, message);
            toast.show();
            //animation

            generalScoreView.animate()
                    .translationX(ViewUtils.applyDimensionDP(-30, getResources()))
                    .translationY(ViewUtils.applyDimensionDP(30, getResources()))
                    .scaleX(0.5f)
                    .scaleY(0.5f)
                    .setDuration(1000)
                    .start();
            // Shows the value saved by onDialogPostRatingClick, with the same shrink animation
            // used by checkIsTVEpisodeRated.
            myScoreView.setMaxValue((float)myRating);
            ViewUtils.determineColor(myScoreView, myRating);
            myScoreView.animate().alpha(1).setDuration(1000).start();
            myScoreView.start();
        }

        // This runs after every reply, so it takes effect whichever language arrives last. If the
        // primary overview equals the default description string, the secondary overview replaces
        // it. The title is replaced only when the primary name contains a digit: "Episode 3"
        // matches, "Pilot" does not.
        if (mEpisodeLanguagePrimary != null && mEpisodeLanguageSecondary != null) {
            if (mEpisodeLanguagePrimary.getmOverview().equals(getString(R.string.tv_episode_description_default))) {
                objectDetails.setText(mEpisodeLanguageSecondary.getmOverview());
                if(mEpisodeLanguagePrimary.getmName().matches(".*\\d+.*")){
                    // The series part is left out when no series name was passed, as above.
                    String titleName= mTVName != null ? mTVName + ": " : "";
                    if(mEpisodeLanguageSecondary.getmName().length()==0)
                        titleName += getString(R.string.series_episode) + " " + mEpisodeNumber;
                    else
                        titleName += mEpisodeLanguageSecondary.getmName();

                    collapsingToolbar.setTitle(titleName);
                    mCastListLabel.setText(getResources().getString(R.string.tv_episode_guest_stars));
                    mTitleTextView.setText(titleName);
                }
            }
        }

    }

    @Override
    public void onDialogPostRatingClick(double rating) {
        // Saved so the POST reply handler in notifyDataLoadingComplete can animate myScoreView to
        // this value.
        this.myRating=rating;
        // The rate URL is built from the primary episode and the series id, and the session id is
        // then appended. With no stored session, the literal string "null" is appended.
        mPostTVEpisodeRatingRequest = RatingAPI.getRateURL(mEpisodeLanguagePrimary, mTVId);

        String label = getResources().getString(R.string.settings_user_session_id);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        String userSessionID = preferences.getString(label, "null");

        mPostTVEpisodeRatingRequest = AuthenticationAPI.appendSessionId(mPostTVEpisodeRatingRequest, userSessionID);

        // The reply returns to notifyDataLoadingComplete, which recognises it because its request
        // equals mPostTVEpisodeRatingRequest.
        PostDataLoader postDataLoader = new PostDataLoader(this, RatingAPI.getPostBodyMap(rating));

        postDataLoader.execute(mPostTVEpisodeRatingRequest);

        // The shared list is updated as soon as the POST starts, without waiting for its reply. A
        // new episode is added with the rating set; an existing entry just has its rating
        // overwritten.
        if (!Config.USER_TV_EPISODE_RATED.contains(mEpisodeLanguagePrimary)) {
            mEpisodeLanguagePrimary.setmRating(rating);
            Config.USER_TV_EPISODE_RATED.add(mEpisodeLanguagePrimary);
        } else {
            int index = Config.USER_TV_EPISODE_RATED.indexOf(mEpisodeLanguagePrimary);
            Config.USER_TV_EPISODE_RATED.get(index).setmRating(rating);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the menu button itself is handled here; the share item has its own listener set in
        // initFloatingMenu.
        if (v.equals(mFloatingActionMenu)) {
            mFloatingActionMenu.toggleButtons(mCoordinatorLayout, R.layout.floating_action_menu_item);
        }
    }

}
