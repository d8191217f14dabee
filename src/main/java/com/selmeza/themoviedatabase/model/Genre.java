/*
 * Models a genre as an id and a name, parsed from a JSON object string in which id is required and
 * name is optional. JSONException is logged and not rethrown.
 */
package com.selmeza.themoviedatabase.model;

import android.util.Log;

import com.selmeza.themoviedatabase.model.interfaces.Entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Movie or TV Show Genre
 */
@Entity
public class Genre extends AbstractMDBEntity {

    private final String LOG_TAG = this.getClass().getName();

    public static final String LABEL_ID = "id";
    public static final String LABEL_NAME = "name";

    // id is mandatory
    private Integer mId = -1;
    private String mName = "null";

    public Genre() {}

    public Genre(final String json) {
        this();

        try {
            JSONObject jsonObject = new JSONObject(json);

            // If id is missing or not an int, the exception also skips the name read. The genre
            // then keeps -1 and "null" even when the JSON has a name.
            int id = jsonObject.getInt(LABEL_ID);

            mId = id;

            if (jsonObject.has(LABEL_NAME)) {
                mName = jsonObject.getString(LABEL_NAME);
            }

        } catch (JSONException e) {
            Log.e(LOG_TAG, "Error while trying to create object Genre with " + json);

            e.printStackTrace();
        }
    }

    // getters and setters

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
