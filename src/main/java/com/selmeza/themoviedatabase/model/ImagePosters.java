/*
 * Models one poster image entry parsed from a JSON object string: aspect ratio, file path, height,
 * language code, vote average, vote count and width. The string constructor requires all seven
 * keys and writes each field straight from its getter, one after another. JSONException is logged
 * and not rethrown. Fields set before the failing key keep their parsed values, and the remaining
 * ones keep their defaults. The getters and setters work on the boxed fields with no checks.
 */
package com.selmeza.themoviedatabase.model;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Image posters model
 */
public class ImagePosters extends AbstractMDBEntity {

    /**
     * A public instance field taken from the runtime class name, so a subclass would log under its
     * own name.
     */
    public final String LOG_TAG = this.getClass().getName();

    public static final String LABEL_ASPECT_RATIO = "aspect_ratio";
    public static final String LABEL_FILE_PATH = "file_path";
    public static final String LABEL_HEIGHT = "height";
    public static final String LABEL_ISO_639_1 = "iso_639_1";
    public static final String LABEL_VOTE_AVERAGE = "vote_average";
    public static final String LABEL_VOTE_COUNT = "vote_count";
    public static final String LABEL_WIDTH = "width";

    // fields
    private Double mAspectRatio = -1d;
    private String mFilePath = null;
    private Integer mHeight = -1;
    private String mIso_639_1 = null;
    private Double mVoteAverage = -1d;
    private Integer mVoteCount = -1;
    private Integer mWidth = -1;

    /**
     * Empty constructor
     */
    public ImagePosters() {}

    /**
     * Constructor with json data to create object
     * @param json is the string that will be used to create the object.
     */
    public ImagePosters(String json) {
        this();

        try {
            JSONObject jsonObject = new JSONObject(json);
            // The reads run in this order and each assigns at once. For example, if vote_average
            // is missing, the first four fields are set, while vote average, vote count and width
            // stay at -1.
            mAspectRatio = jsonObject.getDouble(LABEL_ASPECT_RATIO);
            mFilePath = jsonObject.getString(LABEL_FILE_PATH);
            mHeight = jsonObject.getInt(LABEL_HEIGHT);
            mIso_639_1 = jsonObject.getString(LABEL_ISO_639_1);
            mVoteAverage = jsonObject.getDouble(LABEL_VOTE_AVERAGE);
            mVoteCount = jsonObject.getInt(LABEL_VOTE_COUNT);
            mWidth = jsonObject.getInt(LABEL_WIDTH);
        } catch (JSONException e) {
            // Logs only the input json. The constructor then returns the partly filled object.
            Log.e(LOG_TAG, "Error creating object ImagePosters with " + json);
        }
    }

    public Double getmAspectRatio() {
        return mAspectRatio;
    }

    public void setmAspectRatio(Double mAspectRatio) {
        this.mAspectRatio = mAspectRatio;
    }

    public String getmFilePath() {
        return mFilePath;
    }

    public void setmFilePath(String mFilePath) {
        this.mFilePath = mFilePath;
    }

    public Integer getmHeight() {
        return mHeight;
    }

    public void setmHeight(Integer mHeight) {
        this.mHeight = mHeight;
    }

    public String getmIso_639_1() {
        return mIso_639_1;
    }

    public void setmIso_639_1(String mIso_639_1) {
        this.mIso_639_1 = mIso_639_1;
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

    public Integer getmWidth() {
        return mWidth;
    }

    public void setmWidth(Integer mWidth) {
        this.mWidth = mWidth;
    }
}
