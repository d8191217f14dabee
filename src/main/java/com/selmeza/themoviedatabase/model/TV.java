/*
 * Builds a TV show model from the text of a JSON object and feeds it to list screens through the
 * DisplayableOnList methods. The string constructor always reads a core set of keys and reads the
 * rest only when they are present. It hands each array to a private extract helper that appends to
 * a list field, and it re-serializes nested objects for the Season, Company, Network, Genre and
 * Person string constructors. A JSONException stops parsing where it happens and is only logged,
 * so every field not yet read keeps its default. equals compares by mId alone, while compareTo
 * orders by mName.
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

/**
 * Fields default to -1 or to the literal text "null", so a field that was never filled reads as
 * that sentinel rather than as a null reference.
 */
@Entity
public class TV extends AbstractMDBEntity implements Comparable<TV>, DisplayableOnList {

    /**
     * JSON keys read by the string constructor, each feeding the field with the matching name
     * below.
     */
    public static final String LABEL_BACKDROP_PATH = "backdrop_path";
    public static final String LABEL_CREATED_BY = "created_by";
    public static final String LABEL_EPISODE_RUN_TIME = "episode_run_time";
    public static final String LABEL_FIRST_AIR_DATE = "first_air_date";
    public static final String LABEL_GENRES = "genres";
    public static final String LABEL_GENRE_IDS = "genre_ids";
    public static final String LABEL_HOMEPAGE = "homepage";
    public static final String LABEL_ID = "id";
    public static final String LABEL_IN_PRODUCTION = "in_production";
    public static final String LABEL_LANGUAGES = "languages";
    public static final String LABEL_LAST_AIR_DATE = "last_air_date";
    public static final String LABEL_NAME = "name";
    public static final String LABEL_NETWORKS = "networks";
    public static final String LABEL_NUMBER_OF_EPISODES = "number_of_episodes";
    public static final String LABEL_NUMBER_OF_SEASONS = "number_of_seasons";
    public static final String LABEL_ORIGINAL_LANGUAGE = "original_language";
    public static final String LABEL_ORIGINAL_NAME = "original_name";
    public static final String LABEL_ORIGIN_COUNTRY = "origin_country";
    public static final String LABEL_OVERVIEW = "overview";
    public static final String LABEL_POPULARITY = "popularity";
    public static final String LABEL_POSTER_PATH = "poster_path";
    public static final String LABEL_PRODUCTION_COMPANIES = "production_companies";
    public static final String LABEL_RATING = "rating";
    public static final String LABEL_SEASONS = "seasons";
    public static final String LABEL_STATUS = "status";
    public static final String LABEL_TYPE = "type";
    public static final String LABEL_VOTE_AVERAGE = "vote_average";
    public static final String LABEL_VOTE_COUNT = "vote_count";
    /**
     * Built from the runtime class, so a subclass logs under its own name.
     */
    private final String LOG_TAG = getClass().getName();
    /**
     * Unread string fields hold the four-letter text "null", so code testing for a missing value
     * must compare against that text, not against null.
     */
    private String mBackdropPath = "null";
    /**
     * List fields start empty and are only appended to by the extract helpers, so an absent array
     * key leaves an empty list.
     */
    private List<Person> mCreatedBy = new ArrayList<>();
    private List<Integer> mEpisodeRunTime = new ArrayList<>();
    private String mFirstAirDate = "null";
    private List<Integer> mGenresIds = new ArrayList<>();
    private List<Genre> mGenres = new ArrayList<>();
    private String mHomepage = "null";
    /**
     * -1 marks an id, count or score that was never read.
     */
    private int mId = -1;
    private boolean mInProduction = false;
    private List<String> mLanguages = new ArrayList<>();
    private String mLastAirDate = "null";
    private String mName = "null";
    private List<Network> mNetworks = new ArrayList<>();
    private int mNumberOfEpisodes = -1;
    private int mNumberOfSeasons = -1;
    private List<String> mOriginCountries = new ArrayList<>();
    private String mOriginalLanguage = "null";
    private String mOriginalName = "null";
    private String mOverview = "null";
    private double mPopularity = -1;
    private String mPosterPath = "null";
    private List<Company> mProductionCompanies = new ArrayList<>();
    /**
     * Boxed so the getter can return a Double; it starts at -1.0, not null.
     */
    private Double mRating = (double) -1;
    private List<Season> mSeasons = new ArrayList<>();
    private String mStatus = "null";
    private String mType = "null";
    private Double mVoteAverage = (double) -1;
    private int mVoteCount = -1;


    public TV() {
    }

    /**
     * Parses input in the order below; there is no all-or-nothing step, so whatever was assigned
     * before an error stays.
     */
    public TV(String input) {
        this();
        try {

            // Text that is not a JSON object throws here, and the catch then leaves every default
            // untouched.
            JSONObject jsonObject = new JSONObject(input);

            // The keys from here through original_name are read without a has() check, so the
            // first missing one aborts the rest. For example, JSON without vote_count still fills
            // poster, popularity, id, backdrop, vote average, overview, first air date, countries,
            // genre ids and original language, but mName stays "null".
            mPosterPath = jsonObject.getString(LABEL_POSTER_PATH);
            mPopularity = jsonObject.getDouble(LABEL_POPULARITY);
            mId = jsonObject.getInt(LABEL_ID);
            mBackdropPath = jsonObject.getString(LABEL_BACKDROP_PATH);
            mVoteAverage = jsonObject.getDouble(LABEL_VOTE_AVERAGE);
            mOverview = jsonObject.getString(LABEL_OVERVIEW);
            // An empty overview is swapped for the default text from the app resources, so text
            // parsed here never leaves getLabelDescription empty; this step needs Config to supply
            // resources during parsing.
            if (mOverview.length() == 0)
                mOverview = Config.getAppResources().getString(R.string.tv_description_default);
            mFirstAirDate = jsonObject.getString(LABEL_FIRST_AIR_DATE);

            // origin_country is required and must be an array, or getJSONArray throws before the
            // helper runs.
            extractOriginCountries(jsonObject.getJSONArray(LABEL_ORIGIN_COUNTRY));
            // Both genre_ids (plain integers) and genres (objects) are accepted, and each fills
            // its own list.
            if (jsonObject.has(LABEL_GENRE_IDS))
                extractGenresIds(jsonObject.getJSONArray(LABEL_GENRE_IDS));

            mOriginalLanguage = jsonObject.getString(LABEL_ORIGINAL_LANGUAGE);
            mVoteCount = jsonObject.getInt(LABEL_VOTE_COUNT);
            mName = jsonObject.getString(LABEL_NAME);
            mOriginalName = jsonObject.getString(LABEL_ORIGINAL_NAME);

            // Every key from here on is optional: an absent key keeps the default, but a present
            // key of the wrong type still throws and skips all later reads.
            if (jsonObject.has(LABEL_CREATED_BY))
                extractCreatedBy(jsonObject.getJSONArray(LABEL_CREATED_BY));
            if (jsonObject.has(LABEL_EPISODE_RUN_TIME))
                extractEpisodeRunTime(jsonObject.getJSONArray(LABEL_EPISODE_RUN_TIME));

            if (jsonObject.has(LABEL_FIRST_AIR_DATE))
                mFirstAirDate = jsonObject.getString(LABEL_FIRST_AIR_DATE);

            if (jsonObject.has(LABEL_GENRES))
                extractGenres(jsonObject.getJSONArray(LABEL_GENRES));

            if (jsonObject.has(LABEL_HOMEPAGE))
                mHomepage = jsonObject.getString(LABEL_HOMEPAGE);

            if (jsonObject.has(LABEL_IN_PRODUCTION))
                mInProduction = jsonObject.getBoolean(LABEL_IN_PRODUCTION);

            if (jsonObject.has(LABEL_LANGUAGES))
                extractLanguages(jsonObject.getJSONArray(LABEL_LANGUAGES));

            if (jsonObject.has(LABEL_LAST_AIR_DATE))
                mLastAirDate = jsonObject.getString(LABEL_LAST_AIR_DATE);

            if (jsonObject.has(LABEL_NETWORKS))
                extractNetworks(jsonObject.getJSONArray(LABEL_NETWORKS));

            if (jsonObject.has(LABEL_NUMBER_OF_EPISODES))
                mNumberOfEpisodes = jsonObject.getInt(LABEL_NUMBER_OF_EPISODES);

            if (jsonObject.has(LABEL_NUMBER_OF_SEASONS))
                mNumberOfSeasons = jsonObject.getInt(LABEL_NUMBER_OF_SEASONS);

            if (jsonObject.has(LABEL_PRODUCTION_COMPANIES))
                extractProductionCompanies(jsonObject.getJSONArray(LABEL_PRODUCTION_COMPANIES));

            if (jsonObject.has(LABEL_SEASONS))
                extractSeasons(jsonObject.getJSONArray(LABEL_SEASONS));

            if (jsonObject.has(LABEL_STATUS))
                mStatus = jsonObject.getString(LABEL_STATUS);

            if (jsonObject.has(LABEL_RATING))
                mRating = jsonObject.getDouble(LABEL_RATING);

            if (jsonObject.has(LABEL_TYPE))
                mType = jsonObject.getString(LABEL_TYPE);

        } catch (JSONException e) {
            // The constructor still returns normally, so callers get a partly filled object. A
            // failure before the id key leaves getmId() at -1.
            Log.e(LOG_TAG, "Error while trying to create object " + TV.class.getSimpleName() + " with " + input);
            e.printStackTrace();
        }
    }

    /**
     * Each season object is turned back into text and parsed by Season's own constructor. Entries
     * are appended, so a second call would duplicate them, and a non-object entry throws, keeping
     * the seasons added so far.
     */
    private void extractSeasons(JSONArray jsonArray) throws JSONException {
        for (int i = 0; i < jsonArray.length(); i++) {
            mSeasons.add(new Season(jsonArray.getJSONObject(i).toString()));
        }
    }

    /**
     * Same append pattern as extractSeasons, building Company objects.
     */
    private void extractProductionCompanies(JSONArray jsonArray) throws JSONException {
        for (int i = 0; i < jsonArray.length(); i++) {
            mProductionCompanies.add(new Company(jsonArray.getJSONObject(i).toString()));
        }
    }

    /**
     * Same append pattern, building Network objects.
     */
    private void extractNetworks(JSONArray jsonArray) throws JSONException {
        for (int i = 0; i < jsonArray.length(); i++) {
            mNetworks.add(new Network(jsonArray.getJSONObject(i).toString()));
        }
    }

    /**
     * Copies string entries as they are, in array order.
     */
    private void extractLanguages(JSONArray jsonArray) throws JSONException {
        for (int i = 0; i < jsonArray.length(); i++) {
            mLanguages.add(jsonArray.getString(i));
        }
    }

    /**
     * Builds full Genre objects, separate from the integer ids in mGenresIds.
     */
    private void extractGenres(JSONArray jsonArray) throws JSONException {
        for (int i = 0; i < jsonArray.length(); i++) {
            mGenres.add(new Genre(jsonArray.getJSONObject(i).toString()));
        }
    }

    /**
     * getInt throws for an entry it cannot read as an int, which halts the rest of the
     * constructor.
     */
    private void extractEpisodeRunTime(JSONArray jsonArray) throws JSONException {
        for (int i = 0; i < jsonArray.length(); i++) {
            mEpisodeRunTime.add(jsonArray.getInt(i));
        }
    }

    /**
     * Each creator object becomes a Person through its string constructor.
     */
    private void extractCreatedBy(JSONArray jsonArray) throws JSONException {
        for (int i = 0; i < jsonArray.length(); i++) {
            mCreatedBy.add(new Person(jsonArray.getJSONObject(i).toString()));
        }
    }

    /**
     * Country entries are kept as plain strings in array order.
     */
    private void extractOriginCountries(JSONArray jsonArray) throws JSONException {
        for (int i = 0; i < jsonArray.length(); i++) {
            mOriginCountries.add(jsonArray.getString(i));
        }
    }


    /**
     * Used only when the genre_ids key is present.
     */
    private void extractGenresIds(JSONArray jsonArray) throws JSONException {
        for (int i = 0; i < jsonArray.length(); i++) {
            mGenresIds.add(jsonArray.getInt(i));
        }
    }

    @Override
    public String toString() {
        // Uses the original name and not mName, so this text can differ from getLabelTitle.
        return "TV title: " + getmOriginalName() + ", id: " + getmId();
    }

    public String getmBackdropPath() {
        return mBackdropPath;
    }

    public void setmBackdropPath(String mBackdropPath) {
        this.mBackdropPath = mBackdropPath;
    }

    /**
     * List getters return the stored list itself, so a caller's changes alter this object; the
     * list setters likewise keep the caller's list.
     */
    public List<Person> getmCreatedBy() {
        return mCreatedBy;
    }

    public void setmCreatedBy(List<Person> mCreatedBy) {
        this.mCreatedBy = mCreatedBy;
    }

    public List<Integer> getmEpisodeRunTime() {
        return mEpisodeRunTime;
    }

    public void setmEpisodeRunTime(List<Integer> mEpisodeRunTime) {
        this.mEpisodeRunTime = mEpisodeRunTime;
    }

    public String getmFirstAirDate() {
        return mFirstAirDate;
    }

    public void setmFirstAirDate(String mFirstAirDate) {
        this.mFirstAirDate = mFirstAirDate;
    }

    public List<Genre> getmGenres() {
        return mGenres;
    }

    public void setmGenres(List<Genre> mGenres) {
        this.mGenres = mGenres;
    }

    public String getmHomepage() {
        return mHomepage;
    }

    public void setmHomepage(String mHomepage) {
        this.mHomepage = mHomepage;
    }

    public int getmId() {
        return mId;
    }

    public void setmId(int mId) {
        this.mId = mId;
    }

    public boolean ismInProduction() {
        return mInProduction;
    }

    public void setmInProduction(boolean mInProduction) {
        this.mInProduction = mInProduction;
    }

    public List<String> getmLanguages() {
        return mLanguages;
    }

    public void setmLanguages(List<String> mLanguages) {
        this.mLanguages = mLanguages;
    }

    public String getmLastAirDate() {
        return mLastAirDate;
    }

    public void setmLastAirDate(String mLastAirDate) {
        this.mLastAirDate = mLastAirDate;
    }

    public String getmName() {
        return mName;
    }

    public void setmName(String mName) {
        this.mName = mName;
    }

    public List<Network> getmNetworks() {
        return mNetworks;
    }

    public void setmNetworks(List<Network> mNetworks) {
        this.mNetworks = mNetworks;
    }

    public int getmNumberOfEpisodes() {
        return mNumberOfEpisodes;
    }

    public void setmNumberOfEpisodes(int mNumberOfEpisodes) {
        this.mNumberOfEpisodes = mNumberOfEpisodes;
    }

    public int getmNumberOfSeasons() {
        return mNumberOfSeasons;
    }

    public void setmNumberOfSeasons(int mNumberOfSeasons) {
        this.mNumberOfSeasons = mNumberOfSeasons;
    }

    public List<String> getmOriginCountries() {
        return mOriginCountries;
    }

    public void setmOriginCountries(List<String> mOriginCountries) {
        this.mOriginCountries = mOriginCountries;
    }

    public String getmOriginalLanguage() {
        return mOriginalLanguage;
    }

    public void setmOriginalLanguage(String mOriginalLanguage) {
        this.mOriginalLanguage = mOriginalLanguage;
    }

    public String getmOriginalName() {
        return mOriginalName;
    }

    public void setmOriginalName(String mOriginalName) {
        this.mOriginalName = mOriginalName;
    }

    public String getmOverview() {
        return mOverview;
    }

    public void setmOverview(String mOverview) {
        this.mOverview = mOverview;
    }

    public double getmPopularity() {
        return mPopularity;
    }

    public void setmPopularity(double mPopularity) {
        this.mPopularity = mPopularity;
    }

    public String getmPosterPath() {
        return mPosterPath;
    }

    public void setmPosterPath(String mPosterPath) {
        this.mPosterPath = mPosterPath;
    }

    public List<Company> getmProductionCompanies() {
        return mProductionCompanies;
    }

    public void setmProductionCompanies(List<Company> mProductionCompanies) {
        this.mProductionCompanies = mProductionCompanies;
    }

    public List<Season> getmSeasons() {
        return mSeasons;
    }

    public void setmSeasons(List<Season> mSeasons) {
        this.mSeasons = mSeasons;
    }

    public String getmStatus() {
        return mStatus;
    }

    public void setmStatus(String mStatus) {
        this.mStatus = mStatus;
    }

    public String getmType() {
        return mType;
    }

    public void setmType(String mType) {
        this.mType = mType;
    }

    public Double getmVoteAverage() {
        return mVoteAverage;
    }

    public void setmVoteAverage(Double mVoteAverage) {
        this.mVoteAverage = mVoteAverage;
    }

    public int getmVoteCount() {
        return mVoteCount;
    }

    public void setmVoteCount(int mVoteCount) {
        this.mVoteCount = mVoteCount;
    }

    public Double getmRating() {
        return mRating;
    }

    public void setmRating(Double mRating) {
        this.mRating = mRating;
    }

    @Override
    public int compareTo(@NonNull TV another) {
        return getmName().compareTo(another.getmName());
    }

    @Override
    public Integer getId() {
        return getmId();
    }

    @Override
    public String getLabelTitle() {
        return getmName();
    }

    @Override
    public String getLabelDescription() {
        return getmOverview();
    }

    @Override
    public Pair<String, String> getImageThumbnailURLAndSize() {
        return new Pair<>(getmPosterPath(), "w500");
    }

    @Override
    public Drawable getTypeIcon() {
        return Config.getAppResources().getDrawable(R.drawable.ic_tv, null);
    }

    @Override
    public String getObjectType() {
        return Config.getAppResources().getString(R.string.tv_tv);
    }

    @Override
    public Double getPopularity() {
        return getmPopularity();
    }

    @Override
    public boolean equals(Object other) {
        if (other instanceof TV)
            return mId == ((TV) other).mId;
        return super.equals(other);
    }

}
