/*
 * Parses a network's JSON text into its required id and name; malformed text or a missing key is
 * logged and swallowed, and any value not yet read keeps its default.
 */
package com.selmeza.themoviedatabase.model;

import android.util.Log;

import com.selmeza.themoviedatabase.model.interfaces.Entity;

import org.json.JSONException;
import org.json.JSONObject;

@Entity
public class Network extends AbstractMDBEntity {

    //~> Debugging values
    private final String LOG_TAG = this.getClass().getName();

    //~> Static label values
    public static final String LABEL_ID = "id";
    public static final String LABEL_NAME = "name";


    /**
     * Sentinel defaults mark an unparsed network: id -1 and the text "null", not a null reference.
     */
    private Integer mId = -1;
    private String mName = "null";

    public Network(){}

    public Network(String networkJSONDetailsStr){
        this();

        try{
            JSONObject networkDetails = new JSONObject(networkJSONDetailsStr);

            mId = networkDetails.getInt(LABEL_ID);
            mName = networkDetails.getString(LABEL_NAME);

        }   catch (JSONException e) {
            Log.e(LOG_TAG,"Error while trying to create object Network with " +
                    networkJSONDetailsStr);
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

}
