/*
 * Parses a media item's JSON object, holding id, title, kind, poster URL, abstract and
 * description. The poster URL is normalised to carry a scheme. JSON errors are only logged,
 * leaving unread fields null. A Media compares against a bare Long id rather than another Media,
 * so it can be matched directly to an id.
 */
package com.selmeza.themoviedatabase.multikino.model.media;

import android.support.annotation.NonNull;
import android.util.Log;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wraps Multikino Media object information.
 */
public class Media implements Comparable<Long> {

    /**
     * Constant names must match the JSON "type" value exactly, including case.
     */
    public enum Type {
        movie,
        event
    }

    private static final String LABEL_ID = "id";
    private static final String LABEL_TITLE = "title";
    private static final String LABEL_TYPE = "type";
    private static final String LABEL_POSTER_URL = "poster-url";
    private static final String LABEL_IMAGES = "images";
    private static final String LABEL_TRAILERS = "trailers";
    private static final String LABEL_ABSTRACT = "abstract";
    private static final String LABEL_DESCRIPTION = "description";

    /**
     * Boxed Long, so it stays null if the id was not read.
     */
    private Long mId;
    private String mTitle;
    private Type mType;
    private String mPosterUrl;
    private List<String> mImages;
    private List<String> mTrailers;
    private String mAbstract;
    private String mDescription;

    private final String LOG_TAG = getClass().getName();

    public Media(String source) {
        try {
            JSONObject jsonObject = new JSONObject(source);
            mId = jsonObject.getLong(LABEL_ID);
            mTitle = jsonObject.getString(LABEL_TITLE);
            // Any other type string throws IllegalArgumentException from valueOf, and the
            // JSONException handler does not catch it.
            mType = Type.valueOf(jsonObject.getString(LABEL_TYPE));
            mPosterUrl = jsonObject.getString(LABEL_POSTER_URL);
            // Protocol-relative URLs get an explicit scheme
            if (mPosterUrl.startsWith("//")) {
                // A value starting with "//" gets "https:" put in front. Any other value is kept
                // as it is.
                mPosterUrl = "https:" + mPosterUrl;
            }
            mAbstract = jsonObject.getString(LABEL_ABSTRACT);
            mDescription = jsonObject.getString(LABEL_DESCRIPTION);

        } catch (JSONException e) {
            Log.e(LOG_TAG, "Error while trying to create object Cinema with " + source);
            e.printStackTrace();
        }
    }

    @Override
    public int compareTo(@NonNull Long id2) {
        // Returns negative, zero or positive as this id is below, equal to or above id2. For
        // example, id 5 against 7 gives a negative result.
        return Long.compare(mId, id2);
    }

    public Long getmId() {
        return mId;
    }

    public void setmId(Long mId) {
        this.mId = mId;
    }

    public String getmTitle() {
        return mTitle;
    }

    public void setmTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    public Type getmType() {
        return mType;
    }

    public void setmType(Type mType) {
        this.mType = mType;
    }

    public String getmPosterUrl() {
        return mPosterUrl;
    }

    public void setmPosterUrl(String mPosterUrl) {
        this.mPosterUrl = mPosterUrl;
    }

    public String getmAbstract() {
        return mAbstract;
    }

    public void setmAbstract(String mAbstract) {
        this.mAbstract = mAbstract;
    }

}
