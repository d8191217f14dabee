/*
 * Builds a Season from one JSON object, including any episodes nested under "episodes", each of
 * which is handed to TVEpisode as its own JSON text. The no-argument constructor sets sentinel
 * values and an empty episode list. The string constructor starts from those, so absent optional
 * keys keep their defaults. A JSONException stops parsing and is logged, and the fields and
 * episodes read so far stay in place.
 */
package com.selmeza.themoviedatabase.model;

import android.util.Log;

import com.selmeza.themoviedatabase.model.interfaces.Entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Entity
public class Season extends AbstractMDBEntity {

    public static final String LABEL_AIR_DATE = "air_date";
    public static final String LABEL_EPISODE_COUNT = "episode_count";
    public static final String LABEL_ID = "id";
    public static final String LABEL_ID_2 = "_id";
    public static final String LABEL_POSTER_PATH = "poster_path";
    public static final String LABEL_SEASON_NUMBER = "season_number";
    public static final String LABEL_EPISODES = "episodes";

    private final String LOG_TAG = getClass().getName();

    private String mAirDate;
    private Integer mEpisodeCount;
    private Integer mId;
    private String mPosterPath;
    private Integer mSeasonNumber;
    private List<TVEpisode> mEpisodes;

    /**
     * The list is created here so that extractEpisodes can append to it, and so getmEpisodes
     * returns an empty list rather than null when the JSON has no episodes.
     */
    public Season() {
        mAirDate = "null";
        mEpisodeCount = -1;
        mId = -1;
        mPosterPath = "null";
        mSeasonNumber = -1;
        mEpisodes = new ArrayList<>();
    }

    public Season(String json) {
        this();
        try {
            JSONObject object = new JSONObject(json);

            // air_date, poster_path and season_number are required. air_date is read first, so if
            // it is missing nothing else is parsed.
            mAirDate = object.getString(LABEL_AIR_DATE);

            if (object.has(LABEL_EPISODE_COUNT))
                mEpisodeCount = object.getInt(LABEL_EPISODE_COUNT);

            // Accepts the id under either "id" or "_id", preferring "id" when both exist. For
            // example, {"_id": 7} sets mId to 7, and neither key leaves it at -1.
            if (object.has(LABEL_ID))
                mId = object.getInt(LABEL_ID);
            else if (object.has(LABEL_ID_2))
                mId = object.getInt(LABEL_ID_2);

            mPosterPath = object.getString(LABEL_POSTER_PATH);
            mSeasonNumber = object.getInt(LABEL_SEASON_NUMBER);

            if (object.has(LABEL_EPISODES)){
                JSONArray array = object.getJSONArray(LABEL_EPISODES);

                extractEpisodes(array);
            }


        }catch(JSONException jsonExc){
            Log.e(LOG_TAG, "Error while trying to create object Season with " + json);
            jsonExc.printStackTrace();
        }
    }

    /**
     * Re-serialises each array element and parses it again in TVEpisode. A non-object element
     * throws, and the episodes added before it are kept.
     */
    private void extractEpisodes(JSONArray array) throws JSONException {
        JSONObject object;
        for (int i = 0; i < array.length();i++) {
            object = array.getJSONObject(i);
            mEpisodes.add(new TVEpisode(object.toString()));
        }
    }


    public String getAirDate() {
        return mAirDate;
    }

    public void setAirDate(String mAirDate) {
        this.mAirDate = mAirDate;
    }

    public Integer getEpisodeCount() {
        return mEpisodeCount;
    }

    public void setEpisodeCount(Integer mEpisodeCount) {
        this.mEpisodeCount = mEpisodeCount;
    }

    public Integer getId() {
        return mId;
    }

    public void setId(Integer mId) {
        this.mId = mId;
    }

    public String getPosterPath() {
        return mPosterPath;
    }

    public void setPosterPath(String mPosterPath) {
        this.mPosterPath = mPosterPath;
    }

    public Integer getSeasonNumber() {
        return mSeasonNumber;
    }

    public void setSeasonNumber(Integer mSeasonNumber) {
        this.mSeasonNumber = mSeasonNumber;
    }

    /**
     * Returns the stored list itself, so changes made by the caller alter this season.
     */
    public List<TVEpisode> getmEpisodes() {
        return mEpisodes;
    }

    public void setmEpisodes(List<TVEpisode> mEpisodes) {
        this.mEpisodes = mEpisodes;
    }

}
