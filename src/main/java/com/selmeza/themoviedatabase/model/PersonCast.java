/*
 * Turns one JSON object describing a single acting credit into a PersonCast. The no-argument
 * constructor fills every field with a sentinel default. The string constructor calls it first and
 * then overwrites fields key by key, so any key the JSON lacks keeps its default instead of being
 * null. A parse failure is logged, and the half-filled object is still returned. The interface
 * methods choose between movie and TV fields by the parsed media type, so callers read a film role
 * and a series role through the same getters.
 */
package com.selmeza.themoviedatabase.model;

import android.support.annotation.NonNull;
import android.util.Log;

import com.selmeza.themoviedatabase.R;
import com.selmeza.themoviedatabase.model.interfaces.AdapterPersonRecyclerView;
import com.selmeza.themoviedatabase.model.interfaces.Entity;
import com.selmeza.themoviedatabase.views.config.Config;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class to represent the cast of a movie or TV-series, in case the JSON object is from call Person casts
 * (not cast for a specific movie or TV-series)
 */
@Entity
public class PersonCast extends AbstractMDBEntity implements Comparable<PersonCast>, AdapterPersonRecyclerView {

    public static final String LABEL_CAST_ID = "cast_id";
    public static final String LABEL_CHARACTER = "character";
    public static final String LABEL_CREDIT_ID = "credit_id";
    public static final String LABEL_GENDER = "gender";
    public static final String LABEL_ID = "id";
    public static final String LABEL_NAME = "name";
    public static final String LABEL_ORDER = "order";
    public static final String LABEL_PROFILE_PATH = "profile_path";
    public static final String LABEL_POSTER_PATH = "poster_path";
    public static final String LABEL_BACKDROP_PATH = "backdrop_path";
    public static final String LABEL_TITLE = "title";
    public static final String LABEL_MEDIA_TYPE = "media_type";
    public static final String LABEL_FIRST_AIR_DATE = "first_air_date";
    public static final String LABEL_RELEASE_DATE = "release_date";


    /**
     * Built from getClass(), so a subclass instance logs under its own class name.
     */
    private final String LOG_TAG = getClass().getName();

    private Integer mCastId;

    private String mCharacter;
    private String mCreditId;
    private Integer mGender;
    private Integer mId;
    private String mName;
    private Integer mOrder;
    private String mProfilePath;
    private String mPosterPath;
    private String mBackdropPath;
    private String mTitle;
    private String mMediaType;
    private String mFirstAirDate;
    private String mReleaseDate;

    /**
     * Text fields default to the literal string "null" and numbers to -1, not Java null, so the
     * equals calls in getName and getFirstAirDate still work on a credit whose JSON had no
     * media_type.
     */
    public PersonCast() {
        mCastId = -1;
        // The character text comes from app resources, so Config must already hold its resources
        // before any PersonCast is created.
        mCharacter = Config.getAppResources().getString(R.string.person_character_default);
        mCreditId = "null";
        mGender = -1;
        mId = -1;
        mName = "null";
        mOrder = -1;
        mProfilePath = "null";
        mPosterPath = "null";
        mBackdropPath = "null";
        mTitle = "null";
        mMediaType = "null";
        // The placeholder date compares as text after any real yyyy-MM-dd date, e.g. "9999-99-99"
        // is greater than "2015-06-12".
        mFirstAirDate = "9999-99-99";
        mReleaseDate = "9999-99-99";
    }

    /**
     * Constructor
     * @param json JSONObject of TMDB about one PersonCast
     */
    public PersonCast(String json) {
        // Runs first so that every optional key skipped below leaves its default in place.
        this();
        try {
            JSONObject object = new JSONObject(json);
            if (object.has(LABEL_CAST_ID)) {
                mCastId = object.getInt(LABEL_CAST_ID);
            }
            // character and credit_id are read without a has() check. If either is missing,
            // getString throws and the catch below runs. cast_id and anything parsed before it
            // stay set, and every later field, including the id, keeps its default.
            mCharacter = object.getString(LABEL_CHARACTER);
            mCreditId = object.getString(LABEL_CREDIT_ID);
            if (object.has(LABEL_GENDER)) {
                mGender = object.getInt(LABEL_GENDER);
            }

            // A missing id also throws. The credit then keeps cast_id, character, credit id and
            // gender as parsed, while mId stays -1 and all later fields stay at their defaults.
            mId = object.getInt(LABEL_ID);

            if (object.has(LABEL_NAME)) {
                mName = object.getString(LABEL_NAME);
            }

            if (object.has(LABEL_ORDER)) {
                mOrder = object.getInt(LABEL_ORDER);
            }

            if (object.has(LABEL_PROFILE_PATH))
                mProfilePath = object.getString(LABEL_PROFILE_PATH);

            if (object.has(LABEL_POSTER_PATH))
                mPosterPath = object.getString(LABEL_POSTER_PATH);

            if (object.has(LABEL_BACKDROP_PATH))
                mBackdropPath = object.getString(LABEL_BACKDROP_PATH);

            if (object.has(LABEL_TITLE))
                mTitle = object.getString(LABEL_TITLE);

            if (object.has(LABEL_MEDIA_TYPE))
                mMediaType = object.getString(LABEL_MEDIA_TYPE);

            if (object.has(LABEL_FIRST_AIR_DATE))
                mFirstAirDate = object.getString(LABEL_FIRST_AIR_DATE);

            if (object.has(LABEL_RELEASE_DATE))
                mReleaseDate = object.getString(LABEL_RELEASE_DATE);

        } catch (JSONException jsonExc) {
            // The exception stops here, so callers get an object rather than an error and can only
            // spot a failed parse from sentinel values such as an id of -1.
            Log.e(LOG_TAG, "Error while trying to create object PersonCast with " + json);
            jsonExc.printStackTrace();
        }
    }

    public Integer getmCastId() {
        return mCastId;
    }

    public void setmCastId(Integer mCastId) {
        this.mCastId = mCastId;
    }

    public String getmCharacter() {
        return mCharacter;
    }

    public void setmCharacter(String mCharacter) {
        this.mCharacter = mCharacter;
    }

    public String getmCreditId() {
        return mCreditId;
    }

    public void setmCreditId(String mCreditId) {
        this.mCreditId = mCreditId;
    }

    public Integer getmGender() {
        return mGender;
    }

    public void setmGender(Integer mGender) {
        this.mGender = mGender;
    }

    public Integer getmId() {
        return mId;
    }

    public void setmId(Integer mId) {
        this.mId = mId;
    }

    public String getmName() {
        return mName;
    }

    public void setmName(String mName) {
        this.mName = mName;
    }

    public Integer getmOrder() {
        return mOrder;
    }

    public void setmOrder(Integer mOrder) {
        this.mOrder = mOrder;
    }

    public String getmProfilePath() {
        return mProfilePath;
    }

    public void setmProfilePath(String mProfilePath) {
        this.mProfilePath = mProfilePath;
    }

    public String getmPosterPath() {
        return mPosterPath;
    }

    public void setmPosterPath(String mPosterPath) {
        this.mPosterPath = mPosterPath;
    }

    public String getmBackdropPath() {
        return mBackdropPath;
    }

    public void setmBackdropPath(String backdropPath) {
        mBackdropPath = backdropPath;
    }

    public String getmTitle() {
        return mTitle;
    }

    public void setmTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    public String getmFirstAirDate() {
        return mFirstAirDate;
    }

    public void setmFirstAirDate(String mFirstAirDate) {
        this.mFirstAirDate = mFirstAirDate;
    }

    /**
     * Orders by mName, not by getName(), so credits whose JSON has no name key all share the key
     * "null" and sort together.
     */
    @Override
    public int compareTo(@NonNull PersonCast other) {
        // Comparison by name
        return this.getmName().compareTo(other.getmName());
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder();
        text.append(mId).append(", name: ").append(mName)
                .append(", character: ").append(mCharacter)
                .append(", profile: ").append(mProfilePath);
        return text.toString();
    }

    @Override
    public int getId() {
        return mId;
    }

    /**
     * A movie credit returns its title. A "tv" credit, or one with no media_type, falls back to
     * mName. For example, media_type "movie" with title "Night Walk" returns "Night Walk".
     */
    @Override
    public String getName() {
        if (mMediaType.equals("movie")) {
            return mTitle;
        }
        return mName;
    }

    @Override
    public String getPosterPath() {
        return mPosterPath;
    }

    @Override
    public String getRoleOrJob() {
        // Character
        return mCharacter;
    }

    @Override
    public String getMediaType() {
        return mMediaType;
    }

    @Override
    public String getMediaTitle() {
        return mTitle;
    }

    /**
     * Uses the same media-type switch as getName: "movie" yields release_date and anything else
     * yields first_air_date. A missing key yields "9999-99-99". For example, a "tv" credit with
     * first_air_date "2011-04-17" returns that string.
     */
    @Override
    public String getFirstAirDate() {
        if (mMediaType.equals("movie")) {
            return mReleaseDate;
        }
        return mFirstAirDate;
    }

}
