package com.selmeza.themoviedatabase.model;

import android.util.Log;

import com.selmeza.themoviedatabase.model.interfaces.Entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One video of a movie's videos response (a trailer, teaser, clip...). Only videos whose site is
 * "YouTube" can be played, by their key.
 */
@Entity
public class Video extends AbstractMDBEntity {

    private final String LOG_TAG = this.getClass().getName();

    public static final String LABEL_KEY = "key";
    public static final String LABEL_NAME = "name";
    public static final String LABEL_SITE = "site";

    // Unset fields hold the text "null", so the getters never return a null reference.
    private String mKey = "null";
    private String mName = "null";
    private String mSite = "null";

    public Video() {}

    public Video(final String json) {
        this();

        try {
            JSONObject jsonObject = new JSONObject(json);

            // The key and the site are mandatory. Both are read before either is assigned, so a
            // missing one leaves both at "null" and the name unread.
            String key = jsonObject.getString(LABEL_KEY);
            String site = jsonObject.getString(LABEL_SITE);

            mKey = key;
            mSite = site;

            if (jsonObject.has(LABEL_NAME)) {
                mName = jsonObject.getString(LABEL_NAME);
            }

        } catch (JSONException e) {
            Log.e(LOG_TAG, "Error while trying to create object Video with " + json);
            e.printStackTrace();
        }
    }

    // getters

    /**
     * @return the video id on its site, e.g. the YouTube video id
     */
    public String getmKey() {
        return mKey;
    }

    public String getmName() {
        return mName;
    }

    /**
     * @return the hosting site, compared case-sensitively with "YouTube" by the callers
     */
    public String getmSite() {
        return mSite;
    }
}
