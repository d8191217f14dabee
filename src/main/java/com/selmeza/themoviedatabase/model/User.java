/*
 * Holds a user's id, name, username and avatar hash parsed from JSON, and writes them back as
 * JSON. The string constructor keeps the raw text in input, and serializeAsJSON parses that text
 * again and overlays the current field values. Serialization stores the raw text under the input
 * key, and the constructor prefers that key when it is present. That keeps input fixed to the
 * first text across a parse, serialize and parse cycle, instead of nesting it one level deeper
 * each time.
 */
package com.selmeza.themoviedatabase.model;

import android.util.Log;

import com.selmeza.themoviedatabase.model.interfaces.Entity;
import com.selmeza.themoviedatabase.model.interfaces.JSONSerializable;

import org.json.JSONException;
import org.json.JSONObject;

@Entity
public class User extends AbstractMDBEntity implements JSONSerializable<User> {

    public final String LOG_TAG = getClass().getName();

    public static final String LABEL_AVATAR = "avatar";
    public static final String LABEL_INPUT = "input";
    public static final String LABEL_GRAVATAR = "gravatar";
    public static final String LABEL_HASH = "hash";
    public static final String LABEL_ID = "id";
    public static final String LABEL_NAME = "name";
    public static final String LABEL_USERNAME = "username";

    private Integer mId = -1;
    private String mName = "null";
    private String mUsername = "null";
    private String mAvatar = "null";
    private String input;

    public User() {
    }

    public User(String input) {
        this();
        // Stored before parsing, so input is kept even when the reads below fail.
        this.input = input;
        try {
            JSONObject jsonObject = new JSONObject(input);
            Log.d(LOG_TAG, input);
            mId = jsonObject.getInt(LABEL_ID);
            mName = jsonObject.getString(LABEL_NAME);
            mUsername = jsonObject.getString(LABEL_USERNAME);
            // The hash sits two objects deep, at avatar.gravatar.hash. If either level is missing,
            // parsing stops with mAvatar still "null" and the input key check below is skipped.
            mAvatar = jsonObject.getJSONObject(LABEL_AVATAR).getJSONObject(LABEL_GRAVATAR).getString(LABEL_HASH);
            // Text written by serializeAsJSON carries the first raw text under this key, so
            // restoring it here keeps that text from growing with each round trip.
            if (jsonObject.has(LABEL_INPUT))
                this.input = jsonObject.getString(LABEL_INPUT);

        } catch (JSONException e) {
            Log.e(LOG_TAG, "Error while trying to create object " + User.class.getSimpleName() + " with " + input);
            e.printStackTrace();
        }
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

    public String getmUsername() {
        return mUsername;
    }

    public void setmUsername(String mUsername) {
        this.mUsername = mUsername;
    }

    public String getmAvatar() {
        return mAvatar;
    }

    public void setmAvatar(String mAvatar) {
        this.mAvatar = mAvatar;
    }

    /**
     * Returns the original input plus that same text under "input", with the current id, name,
     * username and avatar hash written over it, so setter changes are kept. A user without input
     * gives only those fields. If input is not valid JSON, "{}" is returned.
     */
    @Override
    public String serializeAsJSON() {
        JSONObject jsonObject = new JSONObject();
        try {
            if (input != null) {
                jsonObject = new JSONObject(input);
                jsonObject.put(LABEL_INPUT, input);
            }
            // put replaces existing keys. The whole avatar object is rebuilt, so any other keys it
            // held in the input are dropped.
            jsonObject.put(LABEL_ID, mId).put(LABEL_NAME, mName).put(LABEL_USERNAME, mUsername).put(LABEL_AVATAR,
                    new JSONObject().put(LABEL_GRAVATAR, new JSONObject().put(LABEL_HASH, mAvatar)));

        } catch (JSONException e) {
            Log.e(LOG_TAG, "Error while trying to convert to serial string object user: " + input);
        }
        return jsonObject.toString();
    }
}
