/*
 * Turns one JSON object describing a single crew credit into a PersonCrew, following the same
 * pattern as PersonCast. The no-argument constructor sets "null" text, -1 ids and "9999-99-99"
 * dates. The string constructor starts from those defaults and overwrites them key by key. On a
 * JSONException it logs the error and keeps whatever was parsed before the failing key. Through
 * the shared interface it reports the job as the role, along with the credit's media title, type
 * and date.
 */
package com.selmeza.themoviedatabase.model;

import android.support.annotation.NonNull;
import android.util.Log;

import com.selmeza.themoviedatabase.model.interfaces.AdapterPersonRecyclerView;
import com.selmeza.themoviedatabase.model.interfaces.Entity;

import org.json.JSONException;
import org.json.JSONObject;

@Entity
public class PersonCrew extends AbstractMDBEntity implements Comparable<PersonCrew>, AdapterPersonRecyclerView {

    public static final String LABEL_ID = "id";
    public static final String LABEL_CREDIT_ID = "credit_id";
    public static final String LABEL_NAME = "name";
    public static final String LABEL_DEPARTMENT = "department";
    public static final String LABEL_JOB = "job";
    public static final String LABEL_PROFILE_PATH = "profile_path";
    public static final String LABEL_TITLE = "title";
    public static final String LABEL_MEDIA_TYPE = "media_type";
    public static final String LABEL_POSTER_PATH = "poster_path";
    public static final String LABEL_FIRST_AIR_DATE = "first_air_date";
    public static final String LABEL_RELEASE_DATE = "release_date";


    private final String LOG_TAG = getClass().getName();

    private Integer mId;
    private String mCreditId;
    private String mName;
    private String mDepartment;
    private String mJob;
    private String mProfilePath;
    private String mPosterPath;
    private String mTitle;
    private String mMediaType;
    private String mFirstAirDate;
    private String mReleaseDate;

    /**
     * Uses the literal text "null", not Java null, so getFirstAirDate can call equals on
     * mMediaType even when media_type was absent.
     */
    public PersonCrew(){
        mId = -1;
        mCreditId = "null";
        mName = "null";
        mDepartment = "null";
        mJob = "null";
        mProfilePath = "null";
        mPosterPath = "null";
        mTitle = "null";
        mMediaType = "null";
        mFirstAirDate = "9999-99-99";
        mReleaseDate = "9999-99-99";
    }

    public PersonCrew(String json){
        // Gives every optional key below a default to fall back on.
        this();
        try {
            JSONObject object = new JSONObject(json);
            // id, credit_id, department and job have no has() check, and the first one missing
            // throws. That field and every later field then stay at their defaults. For example,
            // JSON without "department" keeps the id, the credit id and the name (if present), but
            // the job, paths, title, type and dates stay at their defaults.
            mId = object.getInt(LABEL_ID);
            mCreditId = object.getString(LABEL_CREDIT_ID);
            if (object.has(LABEL_NAME)) {
                mName = object.getString(LABEL_NAME);
            }
            mDepartment = object.getString(LABEL_DEPARTMENT);
            mJob = object.getString(LABEL_JOB);

            if(object.has(LABEL_PROFILE_PATH)){
                mProfilePath = object.getString(LABEL_PROFILE_PATH);
            }

            if (object.has(LABEL_POSTER_PATH)) {
                mPosterPath = object.getString(LABEL_POSTER_PATH);
            }

            if (object.has(LABEL_TITLE)) {
                mTitle = object.getString(LABEL_TITLE);
            }

            if (object.has(LABEL_MEDIA_TYPE)) {
                mMediaType = object.getString(LABEL_MEDIA_TYPE);
            }

            if (object.has(LABEL_FIRST_AIR_DATE)) {
                mFirstAirDate = object.getString(LABEL_FIRST_AIR_DATE);
            }

            if (object.has(LABEL_RELEASE_DATE)) {
                mReleaseDate = object.getString(LABEL_RELEASE_DATE);
            }

        }catch(JSONException jsonExc){
            // The object is still returned after this, and the leftover sentinel values are the
            // only trace of a failed parse.
            Log.e(LOG_TAG, "Error while trying to create object PersonCrew with " + json);
            jsonExc.printStackTrace();
        }
    }

    public Integer getmId() {
        return mId;
    }

    public void setmId(Integer mId) {
        this.mId = mId;
    }

    public String getmCreditId() {
        return mCreditId;
    }

    public void setmCreditId(String mCreditId) {
        this.mCreditId = mCreditId;
    }

    public String getmName() {
        return mName;
    }

    public void setmName(String mName) {
        this.mName = mName;
    }

    public String getmDepartment() {
        return mDepartment;
    }

    public void setmDepartment(String mDepartment) {
        this.mDepartment = mDepartment;
    }

    public String getmJob() {
        return mJob;
    }

    public void setmJob(String mJob) {
        this.mJob = mJob;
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

    public String getmTitle() {
        return mTitle;
    }

    public void setmTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    /**
     * Sorts by mName, so entries parsed without a name key all compare as the text "null".
     */
    @Override
    public int compareTo(@NonNull PersonCrew other) {
        // Comparison by name
        return this.getmName().compareTo(other.getmName());
    }

    @Override
    public String toString(){
        StringBuilder text = new StringBuilder();
        text.append(mId).append(", name: ").append(mName)
                .append(", job: ").append(mJob)
                .append(", profile: ").append(mProfilePath);
        return text.toString();
    }

    @Override
    public int getId() {
        return mId;
    }

    /**
     * Returns mName for every media type and never mTitle, whereas PersonCast.getName returns the
     * title for movies.
     */
    @Override
    public String getName() {
        return mName;
    }

    @Override
    public String getPosterPath() {
        return mPosterPath;
    }

    /**
     * The job text fills the same role slot that PersonCast fills with the character.
     */
    @Override
    public String getRoleOrJob() {
        return mJob;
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
     * "movie" credits report release_date and all others report first_air_date, with "9999-99-99"
     * when the chosen key was absent.
     */
    @Override
    public String getFirstAirDate() {
        if (mMediaType.equals("movie")) {
            return mReleaseDate;
        }
        return mFirstAirDate;
    }
}
