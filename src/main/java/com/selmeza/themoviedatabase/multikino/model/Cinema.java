/*
 * Parses one cinema's JSON object into an integer id and a name, which are then read and changed
 * through plain getters and setters.
 */
package com.selmeza.themoviedatabase.multikino.model;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wraps a Multikino cinema information.
 *
 */
public class Cinema {

    // Labels used to determine response from Multikino API
    private static final String LABEL_ID = "id";
    private static final String LABEL_NAME = "name";

    private int mId;
    private String mName;

    private final String LOG_TAG = getClass().getName();

    /**
     * A malformed string or a missing or mistyped key is only logged, and the object is still
     * built from whatever was read. If the id fails, mId stays 0 and mName stays null.
     */
    public Cinema(String cinemaRaw) {
        try {
            JSONObject jsonObject = new JSONObject(cinemaRaw);
            mId = jsonObject.getInt(LABEL_ID);
            mName = jsonObject.getString(LABEL_NAME);

        } catch (JSONException e) {
            Log.e(LOG_TAG, "Error while trying to create object Cinema with " + cinemaRaw);
            e.printStackTrace();
        }
    }

    public int getmId() {
        return mId;
    }

    public void setmId(int mId) {
        this.mId = mId;
    }

    public String getmName() {
        return mName;
    }

    public void setmName(String mName) {
        this.mName = mName;
    }
}
