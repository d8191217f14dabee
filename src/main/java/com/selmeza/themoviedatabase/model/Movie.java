/*
 * Parses one movie's JSON text into a mutable model and serves it for sorting, equality and list
 * display. The string constructor first reads thirteen keys with throwing getters. It then reads
 * each optional key only when present, filling the list fields through the private extract
 * helpers, which append to lists created at field initialization. A JSONException at any step is
 * logged and swallowed, so the object keeps whatever was read before the failure and defaults for
 * the rest. Sorting uses the title and equality uses the id; the list-display methods supply the
 * title, overview, poster path and resource-backed icon and type label.
 */
package com.selmeza.themoviedatabase.model;

import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.util.Log;
import android.util.Pair;

import com.selmeza.themoviedatabase.R;
import com.selmeza.themoviedatabase.model.interfaces.DisplayableOnList;
import com.selmeza.themoviedatabase.model.interfaces.Entity;
import com.selmeza.themoviedatabase.views.config.Config;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Entity

public class Movie extends AbstractMDBEntity implements Comparable<Movie>,DisplayableOnList {

    /**
     * The tag is the runtime class name, so a subclass instance logs under its own name; it is an
     * instance field, computed for each object.
     */
    private  String LOG_TAG = this.getClass().getName();


    /**
     *  Static fields passed by the API, used to download certain values
     *
     *
     */

    public static final String LABEL_ADULT = "adult";
    /**
     * Each label is the exact JSON key the string constructor looks up; if a required key stops
     * matching the incoming JSON, every parse fails at that step.
     */
    public static final String LABEL_BACKDROP_PATH = "backdrop_path";
    public static final String LABEL_BELONGS_TO_COLLECTION = "belongs_to_collection";
    public static final String LABEL_BUDGET = "budget";
    /**
     * genre_ids holds bare numeric ids while genres holds full objects; the constructor reads each
     * into its own list, so one JSON text may fill both.
     */
    public static final String LABEL_GENRES_IDS = "genre_ids";
    public static final String LABEL_GENRES = "genres";
    public static final String LABEL_HOMEPAGE = "homepage";
    public static final String LABEL_ID = "id";
    public static final String LABEL_IMDB_ID = "imdb_id";
    public static final String LABEL_ORIGINAL_LANGUAGE = "original_language";
    public static final String LABEL_ORIGINAL_TITLE = "original_title";
    public static final String LABEL_OVERVIEW = "overview";
    public static final String LABEL_POPULARITY = "popularity";
    public static final String LABEL_POSTER_PATH = "poster_path";
    public static final String LABEL_PRODUCTION_COMPANIES = "production_companies";
    public static final String LABEL_PRODUCTION_COUNTRIES = "production_countries";
    public static final String LABEL_RATING = "rating";
    public static final String LABEL_RELEASE_DATE = "release_date";
    public static final String LABEL_VIDEO = "video";
    public static final String LABEL_REVENUE = "revenue";
    public static final String LABEL_RUNTIME = "runtime";
    public static final String LABEL_STATUS = "status";
    public static final String LABEL_TAGLINE = "tagline";
    public static final String LABEL_TITLE = "title";
    public static final String LABEL_VOTE_AVERAGE = "vote_average";
    public static final String LABEL_VOTE_COUNT = "vote_count";
    public static final String LABEL_SPOKEN_LANGUAGES = "spoken_languages";

    private Boolean mAdult;
    /**
     * This is the literal text "null", not a null reference; it stays when parsing fails before
     * backdrop_path or when the object is built empty, and getBackdropPath then returns that text.
     */
    private String mBackdropPath = "null";
    /**
     * Holds whatever getString returned for belongs_to_collection, typed as Object.
     */
    private Object mBelongsToCollection;
    private Integer mBudget;
    private List<Genre> mGenres = new ArrayList<>();
    private String mHomepage;
    private Integer mId;
    private String mImdbId;
    private String mOriginalLanguage;
    private String mOriginalTitle;
    private String mOverview;
    private Double mPopularity;
    private String mPosterPath = "null";
    /**
     * Each pair is (company id, company name), filled by extractCompanies.
     */
    private List<Pair<Integer,String>> mProductionCompanies = new ArrayList<>();
    /**
     * Each pair is (iso_3166_1 code, country name), filled by extractProductionCountries.
     */
    private List<Pair<String,String>> mProductionCountries = new ArrayList<>();
    private String mReleaseDate;
    /**
     * Long because revenue is read with getLong, unlike budget, which is read with getInt.
     */
    private Long mRevenue;
    private Integer mRuntime;
    private List<Language> mSpokenLanguages = new ArrayList<>();
    private String mStatus;
    private String mTagline;
    /**
     * Defaults to the text "null" so compareTo has a non-null title even for empty or half-parsed
     * movies.
     */
    private String mTitle = "null";
    private Boolean mVideo;
    private Double mVoteAverage;
    private Integer mVoteCount;
    /**
     * Set only when the JSON has a rating key; null otherwise.
     */
    private Double mRating;
    private List<Integer> mGenresIds = new ArrayList<>();

    /**
     * Leaves every scalar field null except the three "null" text defaults, with all five lists
     * empty; equals treats such a movie as equal to no Movie.
     */
    public Movie(){
    }

    /**
     *
     * @param movieJSONDetailsStr
     *
     * Constructor {@link Movie Movie} class from JSON object
     *
     */

    public Movie(String movieJSONDetailsStr){
        this();
        // Required keys come first and in a fixed order, and the first missing one throws, so
        // every field after it keeps its default. For example, JSON lacking video still sets title
        // but leaves vote_average, vote_count and all optional fields unset.
        try {

            // Text that is not a JSON object throws here, before any field is assigned.
            JSONObject jsonObject = new JSONObject(movieJSONDetailsStr);

            // Get "adult" tag
            mAdult = jsonObject.getBoolean(LABEL_ADULT);
            // Get "backdrop_path" tag
            mBackdropPath = jsonObject.getString(LABEL_BACKDROP_PATH);
            // Get "id" tag
            mId = jsonObject.getInt(LABEL_ID);
            // Get "original_language" tag
            mOriginalLanguage = jsonObject.getString(LABEL_ORIGINAL_LANGUAGE);
            // Get "original_title" tag
            mOriginalTitle = jsonObject.getString(LABEL_ORIGINAL_TITLE);
            // Get "overview" tag
            mOverview = jsonObject.getString(LABEL_OVERVIEW);
            // Only an exactly empty overview is replaced, and whitespace stays as given. The
            // default text comes from app resources through Config, so those must be reachable
            // while parsing.
            if(mOverview.length()==0)
                mOverview = Config.getAppResources().
                        getString(R.string.movie_description_default);
            // Get "popularity" tag
            mPopularity = jsonObject.getDouble(LABEL_POPULARITY);
            // Get "poster_path" tag
            mPosterPath = jsonObject.getString(LABEL_POSTER_PATH);
            // Get "release_date" tag
            mReleaseDate = jsonObject.getString(LABEL_RELEASE_DATE);
            // Get "title" tag
            mTitle = jsonObject.getString(LABEL_TITLE);
            // Get "video" tag
            mVideo = jsonObject.getBoolean(LABEL_VIDEO);
            // Get "vote_average" tag
            mVoteAverage = jsonObject.getDouble(LABEL_VOTE_AVERAGE);
            // Get "vote_count" tag
            mVoteCount = jsonObject.getInt(LABEL_VOTE_COUNT);

            // Get (optional) array of JSON objects with detailed information about available
            // spoken languages and creates available spoken language list in object
            if(jsonObject.has(LABEL_SPOKEN_LANGUAGES)){
               // Entries are appended to the list created at field initialization, and each is
               // handed as JSON text to the Language constructor.
               JSONArray languageJSONArray = jsonObject.getJSONArray(LABEL_SPOKEN_LANGUAGES);
                extractSpokenLanguages(languageJSONArray);
            }

            // Get (optional) information about belonging to a collection and stores it
            // as a string
            if(jsonObject.has(LABEL_BELONGS_TO_COLLECTION)){
                mBelongsToCollection = jsonObject.getString(LABEL_BELONGS_TO_COLLECTION);
            }

            // Get (optional) "budget" tag
            if(jsonObject.has(LABEL_BUDGET))
                mBudget = jsonObject.getInt(LABEL_BUDGET);

            // Get (optional) array of JSON objects with detailed information about available
            // genres and creates available genres list in object
            if(jsonObject.has(LABEL_GENRES)) {
                JSONArray genresJSONArray = jsonObject.getJSONArray(LABEL_GENRES);
                extractGenres(genresJSONArray);
            }

            // Bare numeric genre ids, kept apart from the genre objects above; both lists are
            // filled when both keys are present.
            if(jsonObject.has(LABEL_GENRES_IDS)){
                JSONArray genresIdsJSONArray = jsonObject.getJSONArray(LABEL_GENRES_IDS);
                extractGenresIds(genresIdsJSONArray);
            }

            // Get (optional) "homepage" tag
            if(jsonObject.has(LABEL_HOMEPAGE))
                mHomepage = jsonObject.getString(LABEL_HOMEPAGE);

            // Get (optional) "imdb_id" tag
            if(jsonObject.has(LABEL_IMDB_ID))
                mImdbId = jsonObject.getString(LABEL_IMDB_ID);

            // Get (optional) array of JSON objects with detailed information about the company
            // that produced movie creates list for these companies
            if(jsonObject.has(LABEL_PRODUCTION_COMPANIES)){
                JSONArray companies = jsonObject.getJSONArray(LABEL_PRODUCTION_COMPANIES);
                extractCompanies(companies);
            }

            // Get (optional) array of JSON objects with detailed information about the countries
            // that produced movie creates list for these countries
            if(jsonObject.has(LABEL_PRODUCTION_COUNTRIES)){
                JSONArray countries = jsonObject.getJSONArray(LABEL_PRODUCTION_COUNTRIES);
                extractProductionCountries(countries);
            }

            // Get (optional) "rating" tag
            if(jsonObject.has(LABEL_RATING))
                mRating = jsonObject.getDouble(LABEL_RATING);

           // Get (optional) "revenue" tag
            if(jsonObject.has(LABEL_REVENUE))
                mRevenue = jsonObject.getLong(LABEL_REVENUE);

            // Get (optional) "runtime" tag
            if(jsonObject.has(LABEL_RUNTIME))
                mRuntime = jsonObject.getInt(LABEL_RUNTIME);

            // Get (optional) "status" tag
            if(jsonObject.has(LABEL_STATUS))
                mStatus = jsonObject.getString(LABEL_STATUS);

            // Get (optional) "tagline" tag
            if(jsonObject.has(LABEL_TAGLINE))
                mTagline = jsonObject.getString(LABEL_TAGLINE);

            Log.d(LOG_TAG,"Succesfully created object " + mTitle + ", id: " + mId);
        }
        catch(JSONException e){
            // The whole input text is logged; the constructor still completes, leaving a partly
            // built object with no failure flag.
            Log.e(LOG_TAG,"Error while trying to create object Movie with " + movieJSONDetailsStr);
            e.printStackTrace();
        }

    }

    /**
     *
     * @param jsonGenres
     *
     * Extracts genres list from given JSON array
     */

    private void extractGenres(JSONArray jsonGenres) throws JSONException{
        // Each element must be a JSON object; a non-object throws out of this loop and ends the
        // whole constructor, keeping the genres already added.
        for(int index = 0; index < jsonGenres.length(); ++index){
            JSONObject genre = jsonGenres.getJSONObject(index);
            // Genre is given the entry's JSON text rather than the parsed object.
            mGenres.add(new Genre(genre.toString()));
        }
    }

    private void extractGenresIds(JSONArray genres) throws JSONException{
        for(int index = 0; index < genres.length(); ++index){
            // An element getInt cannot convert throws and abandons the rest of the constructor.
            mGenresIds.add(genres.getInt(index));
        }
    }

    /**
     *
     * @param companies
     *
     * Extracts companies list from given JSON array
     *
     */

    private void extractCompanies(JSONArray companies) throws JSONException{
        for(int count = 0; count<companies.length();++count){
            JSONObject company = companies.getJSONObject(count);
            // Both id and name must exist in every company entry; one missing key stops the loop
            // and the rest of the constructor, leaving earlier companies in the list.
            Integer id = company.getInt("id");
            String name = company.getString("name");
            mProductionCompanies.add(new Pair<>(id, name));
        }
    }

    /**
     *
     * @param languages
     *
     * Extracts spoken language list from given JSON array
     *
     */

    private void extractSpokenLanguages(JSONArray languages) throws JSONException{
        for(int index = 0; index < languages.length(); ++index){
            JSONObject language = languages.getJSONObject(index);
            mSpokenLanguages.add(new Language(language.toString()));
        }
    }

    /**
     *
     * @param countries
     *
     * Extracts production country list from given JSON array
     *
     */

    private void extractProductionCountries(JSONArray countries) throws JSONException{
        for(int count = 0; count < countries.length(); ++count){
            JSONObject country = countries.getJSONObject(count);
            // Country entries are read by the fixed keys iso_3166_1 and name rather than by label
            // constants.
            String isoExt = country.getString("iso_3166_1");
            String name = country.getString("name");
            mProductionCountries.add(new Pair<>(isoExt,name));
        }
    }

    public String toString(){
        // Uses the original title, not the display title; an unset title or id shows as "null" in
        // the concatenated text.
        return "Movie title: " + getOriginalTitle()
                + ", id: " + getId();
    }

    //~> Property methods
    public Boolean isAdult() {
        // Boxed and null until parsed, so unboxing the result for a movie built empty throws
        // NullPointerException.
        return mAdult;
    }

    public void setAdult(Boolean mAdult) {
        this.mAdult = mAdult;
    }

    public String getBackdropPath() {
        return mBackdropPath;
    }

    public void setBackdropPath(String mBackdropPath) {
        this.mBackdropPath = mBackdropPath;
    }

    public Object getBelongsToCollection() {
        return mBelongsToCollection;
    }

    public void setBelongsToCollection(Object mBelongsToCollection) {
        this.mBelongsToCollection = mBelongsToCollection;
    }

    public Integer getBudget() {
        return mBudget;
    }

    public void setBudget(Integer mBudget) {
        this.mBudget = mBudget;
    }

    public List<Genre> getGenres() {
        // Returns the live list, not a copy, so callers that add or remove genres change this
        // movie.
        return mGenres;
    }

    public void setGenres(List<Genre> mGenres) {
        // Stores the caller's list reference, so later changes to that list show up here.
        this.mGenres = mGenres;
    }

    public String getHomepage() {
        return mHomepage;
    }

    public void setHomepage(String mHomepage) {
        this.mHomepage = mHomepage;
    }

    public Integer getId() {
        return mId;
    }

    public void setId(Integer mId) {
        this.mId = mId;
    }

    public String getImdbId() {
        return mImdbId;
    }

    public void setImdbId(String mImdbId) {
        this.mImdbId = mImdbId;
    }

    public String getOriginalLanguage() {
        return mOriginalLanguage;
    }

    public void setOriginalLanguage(String mOriginalLanguage) {
        this.mOriginalLanguage = mOriginalLanguage;
    }

    public String getOriginalTitle() {
        return mOriginalTitle;
    }

    public void setOriginalTitle(String mOriginalTitle) {
        this.mOriginalTitle = mOriginalTitle;
    }

    public String getOverview() {
        return mOverview;
    }

    public void setOverview(String mOverview) {
        this.mOverview = mOverview;
    }

    public Double getPopularity() {
        return mPopularity;
    }

    public void setPopularity(Double mPopularity) {
        this.mPopularity = mPopularity;
    }

    public String getPosterPath() {
        return mPosterPath;
    }

    public void setPosterPath(String mPosterPath) {
        this.mPosterPath = mPosterPath;
    }

    public List<Pair<Integer, String>> getProductionCompanies() {
        return mProductionCompanies;
    }

    public void setProductionCompanies(List<Pair<Integer, String>> mProductionCompanies) {
        this.mProductionCompanies = mProductionCompanies;
    }

    public List<Pair<String, String>> getProductionCountries() {
        return mProductionCountries;
    }

    public void setProductionCountries(List<Pair<String, String>> mProductionCountries) {
        this.mProductionCountries = mProductionCountries;
    }

    public String getReleaseDate() {
        return mReleaseDate;
    }

    public void setReleaseDate(String mReleaseDate) {
        this.mReleaseDate = mReleaseDate;
    }

    public Long getRevenue() {
        return mRevenue;
    }

    public void setRevenue(Long mRevenue) {
        this.mRevenue = mRevenue;
    }

    public Integer getRuntime() {
        return mRuntime;
    }

    public void setRuntime(Integer mRuntime) {
        this.mRuntime = mRuntime;
    }

    public List<Language> getSpokenLanguages() {
        return mSpokenLanguages;
    }

    public void setSpokenLanguages(List<Language> mSpokenLanguages) {
        this.mSpokenLanguages = mSpokenLanguages;
    }

    public String getStatus() {
        return mStatus;
    }

    public void setStatus(String mStatus) {
        this.mStatus = mStatus;
    }

    public String getTagline() {
        return mTagline;
    }

    public void setTagline(String mTagline) {
        this.mTagline = mTagline;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    public Boolean isVideo() {
        return mVideo;
    }

    public void setVideo(Boolean mVideo) {
        this.mVideo = mVideo;
    }

    public Double getVoteAverage() {
        return mVoteAverage;
    }

    public void setVoteAverage(Double mVoteAverage) {
        this.mVoteAverage = mVoteAverage;
    }

    public Integer getVoteCount() {
        return mVoteCount;
    }

    public void setVoteCount(Integer mVoteCount) {
        this.mVoteCount = mVoteCount;
    }

    public int compareTo(@NonNull Movie movie){
        // Orders by String.compareTo on titles, which is case-sensitive: "Zorro" sorts before
        // "alien" because 'Z' (90) is below 'a' (97). A title set to null through setTitle makes
        // this throw.
        return getTitle().compareTo(movie.getTitle());
    }

    public String getLabelTitle(){
        return getTitle();
    }

    @Override
    public String getLabelDescription() {
        // Returns the resource default text only when the parsed overview was empty; a movie built
        // empty returns null.
        return getOverview();
    }

    @Override
    public Pair<String, String> getImageThumbnailURLAndSize() {
        // The first element is the poster path, possibly the text "null"; the second is the fixed
        // size label w500 paired with it.
        return new Pair<>(getPosterPath(),"w500");
    }

    @Override
    public Drawable getTypeIcon() {
        // Loads the drawable with a null theme.
        return Config.getAppResources().getDrawable(R.drawable.ic_movie,null);
    }

    public String getObjectType() {
        // Localized type label read from string resources on each call.
        return Config.getAppResources().getString(R.string.movie_movie);
    }

    @Override
    public boolean equals(Object object){
        // Two movies are equal when their ids match. A movie without an id, built with the
        // no-argument constructor or whose parse failed before "id", equals none.
        if(object instanceof Movie) {
            return this.mId != null && this.mId.equals(((Movie)object).mId);
        }

        else return super.equals(object);
    }

    public Double getRating() {
        // Stays null unless the parsed JSON carried a rating key.
        return mRating;
    }

    public void setRating(Double mRating) {
        this.mRating = mRating;
    }
}
