/*
 * Shows one person's profile: photo, name, birth date, gender, biography, and up to three cast and
 * three crew credits, each linking to a movie or TV screen. onCreate reads the person id from the
 * intent, shows a loading overlay and sends three requests: details in the primary language,
 * details in the secondary language, and combined credits. notifyDataLoadingComplete matches each
 * result to its request by URL and fills the matching views. It fades the overlay out once both
 * the primary details and the credits have arrived. After every result it also swaps in the
 * secondary-language biography when the primary one equals the default biography string.
 */
package com.selmeza.themoviedatabase.views;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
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

import com.squareup.picasso.Picasso;
import com.selmeza.themoviedatabase.R;
import com.selmeza.themoviedatabase.api.PeopleAPI;
import com.selmeza.themoviedatabase.api.utils.ImagesUtils;
import com.selmeza.themoviedatabase.model.Person;
import com.selmeza.themoviedatabase.model.PersonCast;
import com.selmeza.themoviedatabase.model.PersonCrew;
import com.selmeza.themoviedatabase.objects.HttpResult;
import com.selmeza.themoviedatabase.utils.DataLoader;
import com.selmeza.themoviedatabase.utils.ViewInflateUtils;
import com.selmeza.themoviedatabase.views.config.Config;
import com.selmeza.themoviedatabase.views.interfaces.DataLoaderListener;
import com.selmeza.themoviedatabase.views.listeners.FadeAnimationListener;
import com.selmeza.themoviedatabase.views.utils.ViewTypeEnum;
import com.selmeza.themoviedatabase.views.utils.ViewUtils;

import java.util.List;

import alnevia.com.floatingactionmenu.FloatingActionMenu;

public class ViewPerson extends AppCompatActivity implements DataLoaderListener, View.OnClickListener {

    /**
     * Filled only by the primary-language details result and null until then. The share action and
     * the see-all labels read it.
     */
    private Person personLanguagePrimary;
    /**
     * Used only as the biography fallback.
     */
    private Person personLanguageSecondary;
    /**
     * Set to -1 when the intent carries no id, and that value is still used to build all three
     * request URLs.
     */
    private int currentPersonId;
    /**
     * Intent extra keys read by the screens this activity opens.
     */
    public static String LABEL_PERSON_ID = "com.selmeza.themoviedatabase.personid";
    public static String LABEL_MOVIE_ID = "com.selmeza.themoviedatabase.homefragment.movieid";
    public static String LABEL_ITEM_TYPE = "com.selmeza.themoviedatabase.itemtype";
    public static String LABEL_OBJECT_TYPE = "com.selmeza.themoviedatabase.objecttype";
    /**
     * getClass().getName() gives the fully qualified class name, so log lines include the package.
     */
    private final String LOG_TAG = getClass().getName();
    /**
     * The request URLs double as identifiers. Results are routed by equality against them, so each
     * is assigned before its loader runs.
     */
    private String mPersonDetailsRequestPrimaryLanguage;
    private String mPersonDetailsRequestSecondaryLanguage;
    private String mPersonCreditsRequest;
    /**
     * The overlay fade waits on these two flags. The secondary-language result sets neither of
     * them.
     */
    private boolean mGotPersonDetails;
    private boolean mGotPersonStarred;
    private View loadingOverlay;
    private CollapsingToolbarLayout collapsingToolbar;
    private TextView pTitleTextView;
    private TextView personAge;
    private TextView personGender;
    private TextView personBiography;
    private ImageView toolbarImage;
    /**
     * The whole credit lists are kept because the row click handlers index into them after the
     * callback returns.
     */
    private List<PersonCast> cast;
    private List<PersonCrew> crew;
    private AppBarLayout mAppBarLayout;
    private FloatingActionMenu mFloatingActionMenu;
    private CoordinatorLayout mCoordinatorLayout;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The theme is loaded before super.onCreate so the inflated layout uses it.
        Config.loadTheme(this, getResources());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person);
        setSupportActionBar(findViewById(R.id.gallery_toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The id is read under FragmentMovie's key rather than this class's own LABEL_PERSON_ID,
        // with -1 as the default.
        currentPersonId = getIntent().getIntExtra(FragmentMovie.LABEL_PERSON_ID, -1);
        loadingOverlay = findViewById(R.id.loading_overlay);
        // The overlay starts visible with the label passed by the caller, and only the fade below
        // removes it.
        loadingOverlay.setVisibility(View.VISIBLE);
        TextView loadingOverlayTextview = loadingOverlay.findViewById(R.id.loading_overlay_textview_title);
        loadingOverlayTextview.setText(getIntent().getStringExtra("com.selmeza.themoviedatabase.loading.label"));
        mCoordinatorLayout = findViewById(R.id.coordinator_layout);
        collapsingToolbar = findViewById(R.id.person_collapsing_toolbar);
        personAge = findViewById(R.id.activity_person_age);
        personGender = findViewById(R.id.activity_person_gender);
        toolbarImage = findViewById(R.id.image);
        personBiography = findViewById(R.id.activity_person_biography);
        pTitleTextView = findViewById(R.id.activity_person_title_textview);
        mAppBarLayout = findViewById(R.id.activity_person_appbar);
        mFloatingActionMenu = findViewById(R.id.floating_action_menu);
        mFloatingActionMenu.setOnClickListener(this);
        initFloatingMenu();

        // Each request gets its own loader, and the callback does not depend on which result comes
        // back first.
        DataLoader dataLoaderPrimary = new DataLoader(this);
        mPersonDetailsRequestPrimaryLanguage = PeopleAPI.getPersonDetailsURL(currentPersonId, Config.LANGUAGE_PRIMARY);
        dataLoaderPrimary.execute(mPersonDetailsRequestPrimaryLanguage);
        DataLoader dataLoaderSecondary = new DataLoader(this);
        mPersonDetailsRequestSecondaryLanguage = PeopleAPI.getPersonDetailsURL(currentPersonId, Config.LANGUAGE_SECONDARY);
        dataLoaderSecondary.execute(mPersonDetailsRequestSecondaryLanguage);
        DataLoader dataLoaderCredits = new DataLoader(this);
        // Credits are requested in the locale loaded from config rather than in either fixed
        // language.
        mPersonCreditsRequest = PeopleAPI.getPersonCombinedCredits(currentPersonId, Config.loadLocale(getApplicationContext(), getResources()));
        dataLoaderCredits.execute(mPersonCreditsRequest);

        mAppBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
                // The offset is 0 when the bar is fully expanded and grows more negative as it
                // collapses. Above -800 (e.g. -200) the small title is hidden; at -800 or below
                // (e.g. -900) it is shown.
                if (i > -800) {
                    /** AppBar is expanded */
                    pTitleTextView.setVisibility(View.GONE);
                } else {
                    /** AppBar is collapsed */
                    pTitleTextView.setVisibility(View.VISIBLE);
                    // A TextView has to be selected for marquee ellipsizing to scroll.
                    pTitleTextView.setSelected(true);
                }

            }
        });

    }

    private void initFloatingMenu() {
        // Clearing first keeps a repeated call from adding a second share item.
        mFloatingActionMenu.clearMenuItems();
        mFloatingActionMenu.addMenuItem(
                "Udostępnij!", R.drawable.ic_share, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent sendIntent = new Intent(Intent.ACTION_SEND);
                        sendIntent.setType("text/plain");
                        // The shared text is the base share string followed by the person's id,
                        // e.g. id 287 appends "287".
                        sendIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share_base_person) + personLanguagePrimary.getmId());
                        startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.share_share_with)));
                        // After sharing, the menu is toggled with -1 instead of the item layout
                        // used in onClick.
                        mFloatingActionMenu.toggleButtons(mCoordinatorLayout, -1);
                    }
                });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_toolbar, menu);
        // Return true to display menu
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            // The homepage item hands navigation to ViewUtils.goToTop.
            case R.id.menu_action_homepage:
                ViewUtils.goToTop(this);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void notifyDataLoadingComplete(HttpResult result) {

        // Only 200 responses are parsed. Any other status is logged and leaves its flag unset, so
        // if details or credits fail the overlay stays up.
        if (result.getmStatusCode() == HttpResult.HTTP_OK) {
            if (result.getmRequest().equals(mPersonDetailsRequestPrimaryLanguage)) {

                personLanguagePrimary = new Person(result.getmResult());
                // Picasso loads the profile image asynchronously into the collapsing toolbar's
                // image view.
                Picasso.get().load(ImagesUtils.getProfile(personLanguagePrimary)).into(toolbarImage);
                collapsingToolbar.setTitle(personLanguagePrimary.getmName());
                personAge.setText(personLanguagePrimary.getmBirthdate());
                String gender = "";
                // Gender codes 1 and 2 each map to a fixed label. Any other value, such as 0, gets
                // the third label.
                switch (personLanguagePrimary.getmGender()) {
                    case 1:
                        gender = "kobieta";
                        break;
                    case 2:
                        gender = "mężczyzna";
                        break;
                    default:
                        gender = "nieznana";
                        break;
                }

                personGender.setText(gender);
                personBiography.setText(personLanguagePrimary.getmBiography());
                // The same name also feeds the collapsed-state title that the offset listener
                // shows.
                pTitleTextView.setText(personLanguagePrimary.getmName());
                Log.d(LOG_TAG, "Succesfully parsed personLanguagePrimary: " + personLanguagePrimary.getmName());
                mGotPersonDetails = true;

            } else if (result.getmRequest().equals(mPersonDetailsRequestSecondaryLanguage)) {
                // This is only stored here. The biography check at the end of the callback decides
                // whether it is shown.
                personLanguageSecondary = new Person(result.getmResult());

            } else if (result.getmRequest().equals(mPersonCreditsRequest)) {
                // Both lists are parsed from the same combined-credits body.
                cast = PeopleAPI.getPersonCastCredits(result.getmResult());
                crew = PeopleAPI.getPersonCrewCredits(result.getmResult());

                LayoutInflater inflater = getLayoutInflater();

                final LinearLayout castLayout = findViewById(R.id.activity_person_movies_cast_list);
                final LinearLayout crewLayout = findViewById(R.id.activity_person_movies_crew_list);

                // The number of rows shown is min(3, size): 5 credits give 3 rows, 2 give 2, and
                // an empty list gives none.
                int maxItems = 3;
                if (cast.size() < maxItems) {
                    maxItems = cast.size();
                }

                for (int i = 0; i < maxItems; i++) {
                    View roleEntry = ViewInflateUtils.inflatePersonRoleWith(inflater, cast.get(i));
                    // The loop index is copied into a final local so the anonymous listener can
                    // capture it.
                    final int finalIndex = i;
                    roleEntry.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                    roleEntry.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Context context = v.getContext();
                            // A media type of exactly "movie" opens ViewMovie with the movie-id
                            // key and the media title. Anything else, including null, opens ViewTV
                            // with the TV-id key and the name.
                            boolean movie = "movie".equals(cast.get(finalIndex).getMediaType());
                            Intent intent = new Intent(context, movie ? ViewMovie.class : ViewTV.class);
                            intent.putExtra(movie ? LABEL_MOVIE_ID : FragmentTV.LABEL_TV_ID, cast.get(finalIndex).getmId());
                            intent.putExtra("com.selmeza.themoviedatabase.loading.label", movie ? cast.get(finalIndex).getMediaTitle() : cast.get(finalIndex).getName());
                            context.startActivity(intent);
                        }
                    });
                    castLayout.addView(roleEntry);
                }

                // The see-all label is added only when credits were cut off, e.g. 5 credits with 3
                // shown. With 3 or fewer it is skipped.
                if (cast.size() > maxItems) {
                    View inflateLabel = ViewInflateUtils.inflateLabelWith(inflater, getResources().getString(R.string.person_items_all_cast_in));
                    inflateLabel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Context context = v.getContext();
                            Intent intent = new Intent(context, ViewPersonRolesJobs.class);
                            intent.putExtra(LABEL_PERSON_ID, currentPersonId);
                            intent.putExtra("com.selmeza.themoviedatabase.loading.label", personLanguagePrimary.getmName());
                            // false marks the cast view, while the crew label below passes true.
                            intent.putExtra(LABEL_ITEM_TYPE, false);
                            intent.putExtra(LABEL_OBJECT_TYPE, ViewTypeEnum.PERSON);
                            context.startActivity(intent);
                        }
                    });
                    castLayout.addView(inflateLabel);
                }

                // Reset before the crew pass, since the cast pass may have lowered it.
                maxItems = 3;
                if (crew.size() < maxItems) {
                    maxItems = crew.size();
                }

                for (int i = 0; i < maxItems; i++) {
                    View roleEntry = ViewInflateUtils.inflatePersonJobWith(inflater, crew.get(i));
                    roleEntry.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                    final int finalIndex = i;
                    roleEntry.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Context context = v.getContext();
                            boolean movie = "movie".equals(crew.get(finalIndex).getMediaType());
                            Intent intent = new Intent(context, movie ? ViewMovie.class : ViewTV.class);
                            intent.putExtra(movie ? LABEL_MOVIE_ID : FragmentTV.LABEL_TV_ID, crew.get(finalIndex).getmId());
                            intent.putExtra("com.selmeza.themoviedatabase.loading.label", movie ? crew.get(finalIndex).getMediaTitle() : crew.get(finalIndex).getName());
                            context.startActivity(intent);
                        }
                    });
                    crewLayout.addView(roleEntry);
                }

                if (crew.size() > maxItems) {
                    View inflateLabel = ViewInflateUtils.inflateLabelWith(inflater, getResources().getString(R.string.person_items_all_crewed_in));
                    // The label is added before its listener is set, which does not change how
                    // clicks are handled.
                    crewLayout.addView(inflateLabel);
                    inflateLabel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Context context = v.getContext();
                            Intent intent = new Intent(context, ViewPersonRolesJobs.class);
                            intent.putExtra(LABEL_PERSON_ID, currentPersonId);
                            intent.putExtra("com.selmeza.themoviedatabase.loading.label", personLanguagePrimary.getmName());
                            intent.putExtra(LABEL_ITEM_TYPE, true);
                            intent.putExtra(LABEL_OBJECT_TYPE, ViewTypeEnum.PERSON);
                            context.startActivity(intent);
                        }
                    });
                }

                Log.d(LOG_TAG, "Succesfully parsed cast: " + cast.size() +
                        " and crew: " + crew.size());
                // Set even when both lists are empty, so a person with no credits still lets the
                // overlay fade.
                mGotPersonStarred = true;

            }

            // Checked after every successful result, so whichever of the two needed results
            // arrives second starts the one-second fade. FadeAnimationListener is given the
            // overlay view.
            if (mGotPersonDetails && mGotPersonStarred) {
                loadingOverlay.animate()
                        .alpha(0f)
                        .setDuration(1000)
                        .setListener(new FadeAnimationListener(loadingOverlay));
            }

        } else {
            Log.e(LOG_TAG, "Error loading data for " + result.getmRequest());
        }

        // Runs after every result, success or not, so the fallback applies whichever details
        // response arrives last. It fires only when the primary biography equals the default
        // biography string resource.
        if (personLanguagePrimary != null &&
                personLanguageSecondary != null &&
                personLanguagePrimary.getmBiography().equals(getString(R.string.person_biography_default))) {
            personBiography.setText(personLanguageSecondary.getmBiography());
        }
    }

    @Override
    public void onClick(View v) {
        if (v.equals(mFloatingActionMenu)) {
            // Clicking the menu button toggles its items, passing the coordinator layout and the
            // item layout resource.
            mFloatingActionMenu.toggleButtons(mCoordinatorLayout, R.layout.floating_action_menu_item);
        }

    }
}
