/*
 * Searches movies, TV series and people as the user types, merges the three result lists and shows
 * them in one list, with a bottom sheet of filters and sort options. Each edit that leaves three
 * or more characters starts one asynchronous DataLoader request per enabled category and records
 * its URL. notifyDataLoadingComplete matches each response to its category by that URL, stores the
 * parsed list and sets a done flag. updateSearch rebuilds the list only once all three flags are
 * set, so one category's results are never shown while another is still pending. Filter and sort
 * choices live in static Config fields, and changing them reruns updateSearch on the lists already
 * loaded without a new request.
 */
package com.selmeza.themoviedatabase.views;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.selmeza.themoviedatabase.R;
import com.selmeza.themoviedatabase.api.MovieSearchAPI;
import com.selmeza.themoviedatabase.api.PeopleSearchAPI;
import com.selmeza.themoviedatabase.api.TVSearchAPI;
import com.selmeza.themoviedatabase.model.Movie;
import com.selmeza.themoviedatabase.model.Person;
import com.selmeza.themoviedatabase.model.TV;
import com.selmeza.themoviedatabase.model.interfaces.DisplayableOnList;
import com.selmeza.themoviedatabase.objects.HttpResult;
import com.selmeza.themoviedatabase.utils.DataLoader;
import com.selmeza.themoviedatabase.views.adapters.AdapterSearch;
import com.selmeza.themoviedatabase.views.config.Config;
import com.selmeza.themoviedatabase.views.interfaces.DataLoaderListener;

import java.util.ArrayList;
import java.util.List;

public class ViewSearch extends AppCompatActivity implements TextWatcher, DataLoaderListener, AdapterView.OnItemClickListener, View.OnClickListener {
    private final String LOG_TAG = getClass().getName();

    private EditText mSearchEditText;
    private ListView mSearchListView;

    private View mSearchEmptyOverlay;
    private AdapterSearch mAdapterSearch;

    /**
     * Parsed results per category. A list is null when its category was disabled at the last
     * search or nothing has loaded yet, and updateSearch skips a null list.
     */
    private List<TV> series;
    private List<Movie> movies;
    private List<Person> people;

    /**
     * URL of the latest request per category, kept so a response can be matched to its category; a
     * response to earlier text no longer matches any of them.
     */
    private String mTVSeriesSearchRequest;
    private String mMovieSearchRequest;
    private String mPersonSearchRequest;

    /**
     * Done flags per category. All start false, so updateSearch does nothing until a first search
     * has finished.
     */
    private boolean mGotTV, mGotMovies, mGotPeople;

    private RadioGroup rMode, rOrder;
    private CheckBox cMovies, cPeople, cSeries;

    private View bottomSheet;
    private BottomSheetBehavior bottomSheetBehavior;
    private BottomSheetDialogFragment bottomSheetFragment;

    /**
     * Reused buffer for the merged results, cleared on each rebuild.
     */
    private List<DisplayableOnList> masterList;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The theme is applied before super.onCreate so the views inflated afterwards use it.
        Config.loadTheme(this, getResources());
        super.onCreate(savedInstanceState);

        // A filter default that was never set counts as enabled, and on each creation of the
        // screen the current filters start again from the defaults.
        if (Config.DEFAULT_FILTER_MOVIES==null)
            Config.DEFAULT_FILTER_MOVIES=true;
        if (Config.DEFAULT_FILTER_SERIES==null)
            Config.DEFAULT_FILTER_SERIES=true;
        if (Config.DEFAULT_FILTER_PEOPLE==null)
            Config.DEFAULT_FILTER_PEOPLE=true;

        Config.CURRENT_FILTER_MOVIES=Config.DEFAULT_FILTER_MOVIES;
        Config.CURRENT_FILTER_SERIES=Config.DEFAULT_FILTER_SERIES;
        Config.CURRENT_FILTER_PEOPLE=Config.DEFAULT_FILTER_PEOPLE;

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Any stored value other than the descending label gives ascending order, including a
        // missing setting, which is read as an empty string.
        String newOrder = sharedPref.getString(getResources().getString(R.string.settings_key_filtering_order),
                "");
        if (getResources().getString(R.string.search_filter_descending).equals(newOrder))
            Config.CURRENT_SORTING_ORDER_ASCENDING=false;
        else
            Config.CURRENT_SORTING_ORDER_ASCENDING=true;

        // Same rule for the mode: only the stored name label selects name sorting, and anything
        // else falls back to popularity.
        newOrder = sharedPref.getString(getResources().getString(R.string.settings_key_filtering_mode),
                "");
        // 1 = sort by name, 0 = sort by popularity
        if (getResources().getString(R.string.search_filter_name).equals(newOrder))
            Config.CURRENT_SORTING_ORDER_MODE=1;
        else
            Config.CURRENT_SORTING_ORDER_MODE=0;

        setContentView(R.layout.activity_search);
        setSupportActionBar(findViewById(R.id.search_toolbar));
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        masterList=new ArrayList<>();
        /**
         * Initialising fields
         */
        mSearchEditText=findViewById(R.id.toolbar_search_editext);
        mSearchListView=findViewById(R.id.search_listview);
        mSearchEmptyOverlay=findViewById(R.id.search_empty_overlay);
        // The empty-results overlay starts fully transparent; onTextChanged and updateSearch fade
        // it in and out by animating its alpha.
        mSearchEmptyOverlay.setAlpha(0f);
        /**
         * ListView and it's adapter creation
         */
        mAdapterSearch=new AdapterSearch(getApplicationContext(),
                R.layout.list_item_search);
        mSearchListView.setAdapter(mAdapterSearch);
        mSearchListView.setOnItemClickListener(ViewSearch.this);
        mSearchEditText.addTextChangedListener(this);

        /**
         * Bottom Sheet
         */
        bottomSheetFragment=new BottomSheetDialogFragment();
        bottomSheet = findViewById(R.id.bottom_sheet);
        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
        // A peek height of 45 dp is converted to pixels for the screen density, e.g. 90 px at a
        // density of 2.0.
        bottomSheetBehavior.setPeekHeight((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,45,getResources().getDisplayMetrics()));

        /**
         * Listeners for filters
         */
        cMovies=findViewById(R.id.search_filter_movies);
        cSeries=findViewById(R.id.search_filter_series);
        cPeople=findViewById(R.id.search_filter_people);
        // The boxes and radio buttons are set before their listeners are attached, so restoring
        // the saved state here does not trigger updateSearch.
        cMovies.setChecked(Config.CURRENT_FILTER_MOVIES);
        cSeries.setChecked(Config.CURRENT_FILTER_SERIES);
        cPeople.setChecked(Config.CURRENT_FILTER_PEOPLE);


        rOrder=findViewById(R.id.search_filter_order);
        rMode=findViewById(R.id.search_filter_mode);
        switch (Config.CURRENT_SORTING_ORDER_MODE){
            case 0:
                rMode.check(R.id.search_filter_popularity);
                break;
            case 1:
                rMode.check(R.id.search_filter_name);
                break;
        }
        if (Config.CURRENT_SORTING_ORDER_ASCENDING)
            rOrder.check(R.id.search_filter_radio_ascending);
        else
            rOrder.check(R.id.search_filter_radio_descending);



        // Each filter or sort change writes the static Config value and reruns updateSearch, which
        // re-merges the lists already loaded. No new request is sent until the text changes again.
        rMode.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                switch (i){
                    case R.id.search_filter_name:
                        Config.CURRENT_SORTING_ORDER_MODE=1;
                        break;
                    case R.id.search_filter_popularity:
                        Config.CURRENT_SORTING_ORDER_MODE=0;
                        break;
                }
                updateSearch();
            }
        });
        rOrder.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                switch (i){
                    case R.id.search_filter_radio_ascending:
                        Config.CURRENT_SORTING_ORDER_ASCENDING=true;
                        break;
                    case R.id.search_filter_radio_descending:
                        Config.CURRENT_SORTING_ORDER_ASCENDING=false;
                        break;
                }
                updateSearch();
            }
        });
        // Unchecking a category hides its loaded results at once. Checking a category that was
        // disabled at search time shows nothing for it until the next edit, because its list is
        // null.
        cMovies.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                Config.CURRENT_FILTER_MOVIES=b;
                updateSearch();
            }
        });

        cSeries.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                Config.CURRENT_FILTER_SERIES=b;
                updateSearch();
            }
        });

        cPeople.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                Config.CURRENT_FILTER_PEOPLE=b;
                updateSearch();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                // The Up arrow acts as back, and the call still falls through to the superclass
                // result below.
                super.onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row's object type string is compared with the resource labels to pick the detail
        // screen, which gets the item id and its title as a loading label. A type that matches
        // none of the three opens nothing.
        DisplayableOnList d = (DisplayableOnList)parent.getItemAtPosition(position);
        if (d.getObjectType().equals(Config.getAppResources().getString(R.string.movie_movie))){
            Intent movie = new Intent(getApplicationContext(),ViewMovie.class);
            movie.putExtra(FragmentMovie.LABEL_MOVIE_ID,d.getId());
            movie.putExtra("com.selmeza.themoviedatabase.loading.label",d.getLabelTitle());
            this.startActivity(movie);
        }else if (d.getObjectType().equals(Config.getAppResources().getString(R.string.person_person))){
            Intent person = new Intent(getApplicationContext(), ViewPerson.class);
            // The person id is sent under the key constant declared on FragmentMovie.
            person.putExtra(FragmentMovie.LABEL_PERSON_ID,d.getId());
            person.putExtra("com.selmeza.themoviedatabase.loading.label",d.getLabelTitle());
            this.startActivity(person);
        }else if (d.getObjectType().equals(Config.getAppResources().getString(R.string.tv_tv))){
            Intent tv = new Intent(getApplicationContext(),ViewTV.class);
            tv.putExtra(FragmentTV.LABEL_TV_ID,d.getId());
            tv.putExtra("com.selmeza.themoviedatabase.loading.label",d.getLabelTitle());
            this.startActivity(tv);
        }
    }

    /**
     * Required by TextWatcher; only onTextChanged acts on input.
     */
    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // Searching starts at three characters. Shorter text, such as two letters, only clears the
        // list and leaves the overlay as it is.
        if (charSequence.length()>2){

             // The overlay is faded out only when it is fully shown.
             if (mSearchEmptyOverlay.getAlpha()==1)
                 mSearchEmptyOverlay.animate().alpha(0f).setDuration(1000).start();
            // All flags are reset before the requests go out, so updateSearch waits for every
            // enabled category; a disabled category is marked done at once because no response
            // will come for it, and its results of an earlier text are dropped.
            mGotTV = false;
            mGotMovies=false;
            mGotPeople=false;
            if (Config.CURRENT_FILTER_MOVIES) {
                // The URL is built with the app locale and the whole current text. It is stored
                // before the request runs so that notifyDataLoadingComplete can match the
                // response.
                MovieSearchAPI.Builder builder = new MovieSearchAPI.Builder(Config.loadLocale(getApplicationContext(), this.getResources()));
                builder.appendQuery(charSequence.toString());
                DataLoader moviesLoader = new DataLoader(ViewSearch.this);
                mMovieSearchRequest = builder.build();
                moviesLoader.execute(mMovieSearchRequest);
            }else{
                mGotMovies=true;
                movies=null;
            }
            if (Config.CURRENT_FILTER_SERIES) {
                TVSearchAPI.Builder builder = new TVSearchAPI.Builder(Config.loadLocale(getApplicationContext(), this.getResources()));
                builder.appendQuery(charSequence.toString());
                DataLoader seriesLoader = new DataLoader(ViewSearch.this);
                mTVSeriesSearchRequest = builder.build();
                seriesLoader.execute(mTVSeriesSearchRequest);
            }else{
                mGotTV=true;
                series=null;
            }

            if (Config.CURRENT_FILTER_PEOPLE) {
                PeopleSearchAPI.Builder builder = new PeopleSearchAPI.Builder(Config.loadLocale(getApplicationContext(), this.getResources()));
                builder.appendQuery(charSequence.toString());
                DataLoader peopleLoader = new DataLoader(ViewSearch.this);
                mPersonSearchRequest = builder.build();
                peopleLoader.execute(mPersonSearchRequest);
            }else{
                mGotPeople=true;
                people=null;
            }
            // With every category disabled all flags are already true, but updateSearch is not
            // called here, so the list is cleared directly.
            if (!(Config.CURRENT_FILTER_MOVIES || Config.CURRENT_FILTER_PEOPLE || Config.CURRENT_FILTER_SERIES))
                mAdapterSearch.clear();
        }
        else{
            mAdapterSearch.clear();
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {}

    @Override
    public void notifyDataLoadingComplete(HttpResult result) {
        // A failed response counts as an empty result for its category, so the results of the
        // other categories are still shown.
        boolean ok = result.getmStatusCode()==HttpResult.HTTP_OK;
        // Responses are routed by comparing their request URL with the three stored ones. A
        // response to earlier text matches none of them, so it is only logged and leaves the flags
        // unchanged.
        if (result.getmRequest().equals(mTVSeriesSearchRequest)){
            series= new ArrayList<TV>();
            if (ok) series.addAll(TVSearchAPI.getTV(result.getmResult()));
            mGotTV=true;
        }else if (result.getmRequest().equals(mMovieSearchRequest)){
            movies=new ArrayList<Movie>();
            if (ok) movies.addAll(MovieSearchAPI.getMovies(result.getmResult()));
            mGotMovies=true;
        }else if (result.getmRequest().equals(mPersonSearchRequest)){
            people=new ArrayList<Person>();
            if (ok) people.addAll(PeopleSearchAPI.getPeople(result.getmResult()));
            mGotPeople=true;
        }else{
            Log.e(LOG_TAG,"Error loading data, error code: "+result.getmStatusCode());
        }
        // This runs after every response but only acts once the last outstanding category has
        // arrived.
        updateSearch();
    }

    public void updateSearch(){
        // For example, with movies and people enabled and series disabled, mGotTV is already true,
        // so the list is built when the second of the two responses arrives.
        if (mGotMovies && mGotTV && mGotPeople){
            masterList.clear();
            // A category enabled after the last search has no results loaded yet
            if (Config.CURRENT_FILTER_SERIES && series != null)
                masterList.addAll(series);
            if (Config.CURRENT_FILTER_MOVIES && movies != null)
                masterList.addAll(movies);
            if (Config.CURRENT_FILTER_PEOPLE && people != null)
                masterList.addAll(people);
            // Merge order is series, movies, people, and the adapter receives the current sort
            // mode and direction along with the merged list.
            if (masterList.size()>0){
                mSearchEmptyOverlay.animate().alpha(0f).setDuration(500).start();
                mAdapterSearch.clear();
                mAdapterSearch.addAll(masterList,Config.CURRENT_SORTING_ORDER_MODE,Config.CURRENT_SORTING_ORDER_ASCENDING);
            }else{
                // With nothing to show, the adapter is emptied and the overlay fades in over one
                // second.
                mAdapterSearch.clear();
                mAdapterSearch.notifyDataSetChanged();
                mSearchEmptyOverlay.animate().alpha(1f).setDuration(1000).start();
            }

        }
    }

    @Override
    public void onClick(View view) {

    }

}
