/*
 * Shows one person's film and TV credits as either acting roles (cast) or jobs (crew), chosen by a
 * boolean intent extra. onCreate reads the person id, name and that flag from the intent, builds
 * two request strings, covers the screen with a loading overlay and hands each request to its own
 * DataLoader. Every result comes back through notifyDataLoadingComplete, which tells the two apart
 * only by comparing the returned request with mCreditsRequest. The credits response builds the
 * list adapter, and the other response fills the header image and title and fades the overlay. The
 * nested adapter binds each credit to a row, and its ViewHolder passes clicks back through
 * IClickListener to open a movie or TV screen.
 */
package com.selmeza.themoviedatabase.views;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.selmeza.themoviedatabase.R;
import com.selmeza.themoviedatabase.api.PeopleAPI;
import com.selmeza.themoviedatabase.api.utils.ImagesUtils;
import com.selmeza.themoviedatabase.model.Person;
import com.selmeza.themoviedatabase.model.PersonCast;
import com.selmeza.themoviedatabase.model.PersonCrew;
import com.selmeza.themoviedatabase.model.interfaces.AdapterPersonRecyclerView;
import com.selmeza.themoviedatabase.objects.HttpResult;
import com.selmeza.themoviedatabase.utils.DataLoader;
import com.selmeza.themoviedatabase.views.config.Config;
import com.selmeza.themoviedatabase.views.interfaces.DataLoaderListener;
import com.selmeza.themoviedatabase.views.listeners.FadeAnimationListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Lists the roles or jobs of a person in the selected category
 */
public class ViewPersonRolesJobs
        extends AppCompatActivity
        implements DataLoaderListener {

    /**
     * CONSTANTS
     */

    // Kinds of view
    public static final int VIEW_KIND_ROLES               = 0;
    public static final int VIEW_KIND_JOBS                = 1;
    public static final String LABEL_VIEW_KIND            = "view.kind";

    /**
     * DESIGN COMPONENTS
     */

    // Overlay with loading data
    private View mLoadingOverlay;
    // Textview of the overlay
    private TextView mLoadingOverlayTextview;

    /**
     * Compact title that appears only when the app bar is scrolled far enough to collapse, see the
     * offset listener in onCreate.
     */
    private TextView mToolbarTextView;
    private ImageView mToolbarImageView;
    private CollapsingToolbarLayout mCollapsingToolbar;

    // Appbar that contains the image
    private AppBarLayout mAppBarLayout;

    // Recycler view to display the results
    private RecyclerView mRecyclerView;

    /**
     * VARIABLES
     */

    // Adapter for the recycler view
    private RolesJobsAdapter mRecyclerViewAdapter;

    // Person Details
    private Person mCurrentPerson;
    /**
     * Stays -1 when the intent lacks the extra; both request strings are then still built from -1.
     */
    private int mPersonId;
    private String mPersonName;
    /**
     * False means acting roles (cast credits), true means jobs (crew credits); it picks both the
     * list shown and the title suffix.
     */
    private boolean mRoleOrJob;

    // Formatted Request, sent to TMDb to get the info
    private String mCreditsRequest;
    /**
     * Kept only so the request can be built; responses are matched against mCreditsRequest, and
     * any other successful response is treated as person details.
     */
    private String mPersonRequest;

    // Called when the Activity is created
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        // Load the locale and the theme
        Config.loadLocale(this, getResources());
        // Both run before super.onCreate and setContentView, so they are in place before the
        // layout is inflated.
        Config.loadTheme(this, getResources());

        super.onCreate(savedInstanceState);

        // Set UI
        setContentView(R.layout.activity_roles_jobes);

        // Set Design Components
        Toolbar mToolbar = findViewById(R.id.roles_jobs_toolbar);
        setSupportActionBar(mToolbar);
        // Not null here because setSupportActionBar was just given the toolbar; enables the up
        // arrow handled in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mRecyclerView = findViewById(R.id.roles_jobs_list_view);
        // The list's own size does not depend on how many credits the adapter holds, so
        // RecyclerView can skip relayout of itself on data changes.
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        mToolbarImageView = findViewById(R.id.app_bar_image);
        mAppBarLayout = findViewById(R.id.roles_jobs_appbar);
        mToolbarTextView = findViewById(R.id.roles_jobs_toolbar_textview);
        mCollapsingToolbar = findViewById(R.id.roles_jobs_collapsing_toolbar);

        mLoadingOverlay = findViewById(R.id.loading_overlay);
        mLoadingOverlayTextview = findViewById(R.id.loading_overlay_textview_title);

        // Get the person passed in the intent
        mPersonId = getIntent().getIntExtra(ViewPerson.LABEL_PERSON_ID, -1);
        // Passed name shown on the overlay until details arrive; the same key is written by the
        // adapter's onClick when it opens movie or TV screens.
        mPersonName = getIntent().getStringExtra("com.selmeza.themoviedatabase.loading.label");
        // Defaults to false, so a missing extra shows acting roles.
        mRoleOrJob = getIntent().getBooleanExtra(ViewPerson.LABEL_ITEM_TYPE, false);

        // Get all details
        mCreditsRequest = PeopleAPI.getPersonCombinedCredits(mPersonId);
        mPersonRequest = PeopleAPI.getPersonDetailsURL(mPersonId);

        // Display the overlay while loading data
        mLoadingOverlay.setVisibility(View.VISIBLE);
        mLoadingOverlayTextview.setText(mPersonName);

        // Change the TextView to visible or invisible according to the scroll
        mAppBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {

                // verticalOffset is 0 with the bar fully expanded and grows more negative as it
                // collapses; an offset of -500 hides the text, while -900 shows it.
                if (verticalOffset > -800) {
                    mToolbarTextView.setVisibility(View.GONE);
                } else {
                    // Selecting the TextView is what lets a marquee-ellipsized text start
                    // scrolling.
                    mToolbarTextView.setVisibility(View.VISIBLE);

                    // Marquee effect
                    mToolbarTextView.setSelected(true);
                }
            }
        });

        // Fetch the person's credits and details from TMDb
        new DataLoader(this).execute(mCreditsRequest);
        // Two separate loads whose completion order is not fixed; each result is routed by its
        // request string, so either may arrive first.
        new DataLoader(this).execute(mPersonRequest);

    }

    // Handles the Click on the Back Button
    @Override
    public boolean onOptionsItemSelected (MenuItem menuItem) {

        if (menuItem.getItemId() == android.R.id.home) {
            onBackPressed();
            // Returning true marks the up-arrow event as consumed so the superclass does not
            // handle it too.
            return true;
        }

        return super.onOptionsItemSelected(menuItem);
    }

    // Called when data loading is completed
    @Override
    public void notifyDataLoadingComplete(HttpResult result) {

        // A non-200 response adds nothing, but fades the overlay so the screen is not left
        // covered; otherwise the overlay is faded out by the person-details response.
        if (result.getmStatusCode() != HttpResult.HTTP_OK) {
            mLoadingOverlay.animate().alpha(0.0f).setDuration(1000).setListener(new FadeAnimationListener(mLoadingOverlay));
            return;
        }

        // Add data to the list
        if (result.getmRequest().equals(mCreditsRequest)) {
            // Cast and crew lists are both parsed from the same response body.
            List<PersonCast> mCastCredits = PeopleAPI.getPersonCastCredits(result.getmResult());
            List<PersonCrew> mCrewCredits = PeopleAPI.getPersonCrewCredits(result.getmResult());

            List<AdapterPersonRecyclerView> mSortedCast = new ArrayList<>();
            mSortedCast.addAll(mCastCredits);
            // Negating compareTo sorts cast credits in descending order of getFirstAirDate, so the
            // most recent date comes first.
            Collections.sort(mSortedCast, new Comparator<AdapterPersonRecyclerView>() {
                @Override
                public int compare(AdapterPersonRecyclerView casts1, AdapterPersonRecyclerView casts2) {
                    return -casts1.getFirstAirDate().compareTo(casts2.getFirstAirDate());
                }
            });

            // Crew credits are copied without sorting and keep the order PeopleAPI returned.
            List<AdapterPersonRecyclerView> mSortedCrew = new ArrayList<>();
            mSortedCrew.addAll(mCrewCredits);

            if (!mRoleOrJob){
                mRecyclerViewAdapter = new RolesJobsAdapter(mSortedCast);
            } else {
                mRecyclerViewAdapter = new RolesJobsAdapter(mSortedCrew);
            }
            // A new adapter replaces any previous one each time a credits response arrives.
            mRecyclerView.setAdapter(mRecyclerViewAdapter);
            mRecyclerViewAdapter.notifyDataSetChanged();

        } else {
            // Any successful response whose request differs from mCreditsRequest ends up here and
            // is parsed as a Person.
            mCurrentPerson = new Person(result.getmResult());
            Picasso.get().load(ImagesUtils.getProfile(mCurrentPerson)).into(mToolbarImageView);
            if (!mRoleOrJob) {
                // Title reads as the person's name, a dash, then the roles or jobs string, e.g.
                // "Name - Roles"; the collapsing title and the compact TextView get the same text.
                mCollapsingToolbar.setTitle(String.format("%s - %s",
                        mCurrentPerson.getmName(), getString(R.string.person_roles)));
                mToolbarTextView.setText(String.format("%s - %s",
                        mCurrentPerson.getmName(), getString(R.string.person_roles)));

            } else {
                mCollapsingToolbar.setTitle(String.format("%s - %s",
                        mCurrentPerson.getmName(), getString(R.string.person_jobs)));
                mToolbarTextView.setText(String.format("%s - %s",
                        mCurrentPerson.getmName(), getString(R.string.person_jobs)));
            }


            // The overlay fade starts only on the details response, so a successful credits
            // response alone leaves the overlay showing until details arrive.
            mLoadingOverlay.animate()
                    .alpha(0.0f)
                    .setDuration(1000)
                    .setListener(new FadeAnimationListener(mLoadingOverlay));
        }
    }

    /**
     * Inner, non-static adapter so it can use the activity's getApplicationContext, getDrawable
     * and startActivity; it also acts as the click target for its rows.
     */
    class RolesJobsAdapter
            extends RecyclerView.Adapter<RolesJobsAdapter.ViewHolder>
            implements IClickListener {

        /**
         * Holds the list it was given as is; getItemCount, binding and clicks all index into this
         * same list.
         */
        private List<AdapterPersonRecyclerView> data;

        // Constructor to assign the values in the init
        public RolesJobsAdapter(List<AdapterPersonRecyclerView> data) {
            this.data = data;
        }

        // Returns the ListItem from the row {@link list_item_roles_jobs.xml}
        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_roles_jobs, parent, false);
            // The adapter passes itself as the listener, so row clicks reach onClick below with
            // the row position.
            return new ViewHolder(view, this);
        }

        // Setting up the view with Data from the credits list
        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

            AdapterPersonRecyclerView credit = data.get(position);

            // Cast rows prefix the role with the starred-as string, while crew rows show the job
            // text alone; in both, an empty role or job hides the description.
            if (credit instanceof PersonCast) {
                holder.mDescriptionTextView.setText(String.format("%s%s",
                        Config.getAppResources().getString(R.string.person_starred_as),
                        credit.getRoleOrJob()));
                // Visibility is set in both branches because recycled rows keep whatever state the
                // previous credit left.
                if (credit.getRoleOrJob().equals(""))
                    holder.mDescriptionTextView.setVisibility(View.GONE);
                else
                    holder.mDescriptionTextView.setVisibility(View.VISIBLE);
            } else {
                holder.mDescriptionTextView.setText(credit.getRoleOrJob());
                if (credit.getRoleOrJob().equals(""))
                    holder.mDescriptionTextView.setVisibility(View.GONE);
                else
                    holder.mDescriptionTextView.setVisibility(View.VISIBLE);
            }

            // Only a media type of "movie" counts as a movie; every other value is treated as TV,
            // which uses getName instead of getMediaTitle for the title.
            if (credit.getMediaType().equals("movie")) {
                holder.mTitleTextView.setText(credit.getMediaTitle());
                holder.mIconImageView.setImageDrawable(Config.getAppResources()
                        .getDrawable(R.drawable.ic_movie));
                // MULTIPLY tints the icon with the magenta colour used for movies; TV rows get
                // blue below.
                holder.mIconImageView.setColorFilter(
                        ContextCompat.getColor(getApplicationContext(), R.color.colorPrimaryMagenta),
                        PorterDuff.Mode.MULTIPLY);
                holder.mLabelTextView.setText(Config.getAppResources().getString(R.string.movie_movie));
                holder.mLabelTextView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimaryMagenta));
            } else {
                holder.mTitleTextView.setText(credit.getName());
                holder.mIconImageView.setImageDrawable(Config.getAppResources()
                        .getDrawable(R.drawable.ic_tv));
                holder.mIconImageView.setColorFilter(
                        ContextCompat.getColor(getApplicationContext(), R.color.colorPrimaryBlue),
                        PorterDuff.Mode.MULTIPLY);
                holder.mLabelTextView.setText(Config.getAppResources().getString(R.string.tv_tv));
                holder.mLabelTextView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimaryBlue));
            }

            // Placeholder shows while Picasso loads the poster into this recycled row's image
            // view.
            Picasso .get()
                    .load(ImagesUtils.getPoster(credit))
                    .placeholder(getDrawable(R.drawable.image_poster_placeholder))
                    .into(holder.mPosterImageView);
        }

        // returns the number of items in the list
        @Override
        public int getItemCount() {
            // Size of the list chosen in notifyDataLoadingComplete; the list is empty until a
            // credits response arrives.
            return data.size();
        }

        /**
         * Opens ViewMovie or ViewTV for the clicked credit, passing its id and the title to show
         * on that screen's loading overlay, under the same label key onCreate reads.
         */
        @Override
        public void onClick(View view, int position) {
            AdapterPersonRecyclerView credit = data.get(position);

            if (credit.getMediaType().equals("movie")) {
                Intent startMovieActivityIntent = new Intent(getApplicationContext(), ViewMovie.class);
                startMovieActivityIntent.putExtra(FragmentMovie.LABEL_MOVIE_ID, credit.getId());
                startMovieActivityIntent.putExtra("com.selmeza.themoviedatabase.loading.label", credit.getMediaTitle());
                startActivity(startMovieActivityIntent);
            } else {
                Intent startTVActivityIntent = new Intent(getApplicationContext(), ViewTV.class);
                startTVActivityIntent.putExtra(FragmentTV.LABEL_TV_ID, credit.getId());
                startTVActivityIntent.putExtra("com.selmeza.themoviedatabase.loading.label", credit.getName());
                startActivity(startTVActivityIntent);
            }
        }

        /**
         * Caches the row's views once at creation so binding does not look them up again.
         */
        public class ViewHolder extends RecyclerView.ViewHolder
                implements View.OnClickListener{

            // The view with the movie's/tv's poster
            private ImageView mPosterImageView;

            // The view showing the Title
            private TextView mTitleTextView;

            // The view showing the role or job
            private TextView mDescriptionTextView;

            private ImageView mIconImageView;

            private TextView mLabelTextView;

            // The Listener to detect the Click
            private IClickListener mListener;

            // Constructor
            public ViewHolder(View view, IClickListener listener) {
                // The whole row view is made clickable, not only the poster or title.
                super(view);

                // Set the UI components
                mTitleTextView = view.findViewById(R.id.list_item_textview_title);
                mDescriptionTextView = view.findViewById(R.id.list_item_textview_description);
                mLabelTextView = view.findViewById(R.id.list_item_textview_label);
                mPosterImageView = view.findViewById(R.id.list_item_imageview);
                mIconImageView = view.findViewById(R.id.list_item_imageview_icon);

                // Set the Listener
                this.mListener = listener;
                view.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // Forwards the click with the holder's current adapter position so the adapter can
                // look up the credit.
                mListener.onClick(v, getAdapterPosition());
            }
        }
    }

    /**
     * Interface to pass clicks on list items to the adapter
     */
    interface IClickListener {
        /**
         * Lets a ViewHolder report which row was clicked without holding the adapter's data
         * itself.
         */
        void onClick(View view, int position);
    }
}
