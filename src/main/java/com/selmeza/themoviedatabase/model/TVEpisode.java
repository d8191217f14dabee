/*
 * Builds one TV episode from the text of a JSON object in which every key is optional. Each value
 * is copied into its field only when its key is present, and the crew and guest star arrays are
 * split into objects for the PersonCrew and PersonCast string constructors. Fields with absent
 * keys stay null, so callers must null-check the boxed getters. A JSONException is only logged,
 * and any keys after the failing one go unread. equals compares by the integer id alone.
 */
package com.selmeza.themoviedatabase.model;

import android.util.Log;

import com.selmeza.themoviedatabase.R;
import com.selmeza.themoviedatabase.model.interfaces.Entity;
import com.selmeza.themoviedatabase.views.config.Config;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Entity
public class TVEpisode extends AbstractMDBEntity {

    /**
     * JSON keys; _id is read as text into m_id, separately from the integer id key.
     */
    private static final String LABEL__ID = "_id";
    private static final String LABEL_AIR_DATE = "air_date";
    private static final String LABEL_CREW = "crew";
    private static final String LABEL_EPISODE_NUMBER = "episode_number";
    private static final String LABEL_GUEST_STARS = "guest_stars";
    private static final String LABEL_NAME = "name";
    private static final String LABEL_OVERVIEW = "overview";
    private static final String LABEL_ID = "id";
    private static final String LABEL_PRODUCTION_CODE = "production_code";
    private static final String LABEL_SEASON_NUMBER = "season_number";
    private static final String LABEL_STILL_PATH = "still_path";
    private static final String LABEL_VOTE_AVERAGE = "vote_average";
    private static final String LABEL_VOTE_COUNT = "vote_count";
    private static final String LABEL_RATING = "rating";
    private static final String LABEL_SHOW_ID = "show_id";

    /**
     * Built from the runtime class, so a subclass logs under its own name.
     */
    public final String LOG_TAG = getClass().getName();

    /**
     * Scalar fields start null and stay null when their key is missing.
     */
    private String m_id;
    private String mAirDate;
    /**
     * Lists start empty and are only appended to, so an absent array key leaves them empty rather
     * than null.
     */
    private List<PersonCrew> mCrew = new ArrayList<>();
    private Integer mEpisodeNumber;
    private List<PersonCast> mGuestStars = new ArrayList<>();
    private String mName;
    private String mOverview;
    private Integer mId;
    private String mProductionCode;
    private Integer mSeasonNumber;
    private String mStillPath;
    private Double mVoteAverage;
    private Integer mVoteCount;
    private Double mRating;
    private Integer mShowId;

    public TVEpisode() {}

    public TVEpisode(String input) {
        this();
        try {
            JSONObject jsonObject = new JSONObject(input);

            // Every read is guarded by has(), so only a value of the wrong type or a non-object
            // input raises JSONException, and that skips every read after it.
            if (jsonObject.has(LABEL__ID))
                m_id = jsonObject.getString(LABEL__ID);
            if (jsonObject.has(LABEL_AIR_DATE))
                mAirDate = jsonObject.getString(LABEL_AIR_DATE);
            if (jsonObject.has(LABEL_CREW))
                extractCrew(jsonObject.getJSONArray(LABEL_CREW));
            if (jsonObject.has(LABEL_EPISODE_NUMBER))
                mEpisodeNumber = jsonObject.getInt(LABEL_EPISODE_NUMBER);
            if (jsonObject.has(LABEL_GUEST_STARS))
                extractGuestStars(jsonObject.getJSONArray(LABEL_GUEST_STARS));
            if (jsonObject.has(LABEL_NAME))
                mName = jsonObject.getString(LABEL_NAME);
            // The default text replaces the overview only when the key is present and empty; a
            // missing key leaves mOverview null.
            if (jsonObject.has(LABEL_OVERVIEW)) {
                mOverview = jsonObject.getString(LABEL_OVERVIEW);
                if (mOverview.length() == 0)
                    mOverview = Config.getAppResources().getString(R.string.tv_episode_description_default);
            }
            // This id is the only value equals compares.
            if (jsonObject.has(LABEL_ID))
                mId = jsonObject.getInt(LABEL_ID);
            if (jsonObject.has(LABEL_PRODUCTION_CODE))
                mProductionCode = jsonObject.getString(LABEL_PRODUCTION_CODE);
            if (jsonObject.has(LABEL_RATING))
                mRating = jsonObject.getDouble(LABEL_RATING);
            if (jsonObject.has(LABEL_SEASON_NUMBER))
                mSeasonNumber = jsonObject.getInt(LABEL_SEASON_NUMBER);
            if (jsonObject.has(LABEL_SHOW_ID))
                mShowId = jsonObject.getInt(LABEL_SHOW_ID);
            if (jsonObject.has(LABEL_STILL_PATH))
                mStillPath = jsonObject.getString(LABEL_STILL_PATH);
            if (jsonObject.has(LABEL_VOTE_AVERAGE))
                mVoteAverage = jsonObject.getDouble(LABEL_VOTE_AVERAGE);
            if (jsonObject.has(LABEL_VOTE_COUNT))
                mVoteCount = jsonObject.getInt(LABEL_VOTE_COUNT);


        } catch (JSONException e) {
            // The object keeps whatever fields were set before the error.
            Log.e(LOG_TAG, "Error while trying to create object " + TVEpisode.class.getSimpleName() + " with " + input);
            e.printStackTrace();
        }
    }

    /**
     * Each crew object is re-serialized and parsed by PersonCrew. Entries are appended in array
     * order, and a non-object entry throws, ending the constructor's remaining reads.
     */
    private void extractCrew(JSONArray jsonArray) throws JSONException {
        for (int i = 0; i < jsonArray.length() ; i++) {
            mCrew.add(new PersonCrew(jsonArray.getJSONObject(i).toString()));
        }
    }

    /**
     * Same pattern as extractCrew, building PersonCast entries.
     */
    private void extractGuestStars(JSONArray jsonArray) throws JSONException {
        for (int i = 0; i < jsonArray.length() ; i++) {
            mGuestStars.add(new PersonCast(jsonArray.getJSONObject(i).toString()));
        }
    }


    public String getmAirDate() {
        return mAirDate;
    }

    public void setmAirDate(String mAirDate) {
        this.mAirDate = mAirDate;
    }

    /**
     * Returns the stored list, not a copy, so edits by the caller change this episode.
     */
    public List<PersonCrew> getmCrew() {
        return mCrew;
    }

    public void setmCrew(List<PersonCrew> mCrew) {
        this.mCrew = mCrew;
    }

    public Integer getmEpisodeNumber() {
        return mEpisodeNumber;
    }

    public void setmEpisodeNumber(Integer mEpisodeNumber) {
        this.mEpisodeNumber = mEpisodeNumber;
    }

    public List<PersonCast> getmGuestStars() {
        return mGuestStars;
    }

    public void setmGuestStars(List<PersonCast> mGuestStars) {
        this.mGuestStars = mGuestStars;
    }

    public String getmName() {
        return mName;
    }

    public void setmName(String mName) {
        this.mName = mName;
    }

    public String getmOverview() {
        return mOverview;
    }

    public void setmOverview(String mOverview) {
        this.mOverview = mOverview;
    }

    public Integer getmId() {
        return mId;
    }

    public void setmId(Integer mId) {
        this.mId = mId;
    }

    public String getmProductionCode() {
        return mProductionCode;
    }

    public void setmProductionCode(String mProductionCode) {
        this.mProductionCode = mProductionCode;
    }

    public Integer getmSeasonNumber() {
        return mSeasonNumber;
    }

    public void setmSeasonNumber(Integer mSeasonNumber) {
        this.mSeasonNumber = mSeasonNumber;
    }

    public String getmStillPath() {
        return mStillPath;
    }

    public void setmStillPath(String mStillPath) {
        this.mStillPath = mStillPath;
    }

    public Double getmVoteAverage() {
        return mVoteAverage;
    }

    public void setmVoteAverage(Double mVoteAverage) {
        this.mVoteAverage = mVoteAverage;
    }

    public Integer getmVoteCount() {
        return mVoteCount;
    }

    public void setmVoteCount(Integer mVoteCount) {
        this.mVoteCount = mVoteCount;
    }

    public Double getmRating() {
        return mRating;
    }

    public void setmRating(Double mRating) {
        this.mRating = mRating;
    }

    public Integer getmShowId() {
        return mShowId;
    }

    public void setmShowId(Integer mShowId) {
        this.mShowId = mShowId;
    }

    @Override
    public boolean equals(Object other) {
        if (other instanceof TVEpisode)
            return mId != null && mId.equals(((TVEpisode) other).mId);
        return super.equals(other);
    }

}
