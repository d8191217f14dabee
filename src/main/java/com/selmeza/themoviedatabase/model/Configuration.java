/*
 * Parses the API configuration JSON, whose image settings sit in a nested images object, into two
 * base URLs and five lists of size strings. The string constructor reads all seven values into
 * locals first. It then sets the URLs and calls one extract method per list to copy each JSON
 * array into its LinkedList. JSONException is logged and not rethrown, which leaves the defaults:
 * the text "null" for the URLs and empty lists. The getters hand out the live lists, so changes
 * made through them alter this object.
 */
package com.selmeza.themoviedatabase.model;

import android.util.Log;

import com.selmeza.themoviedatabase.model.interfaces.Entity;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * API configuration
 */
@Entity
public class Configuration extends AbstractMDBEntity {

    /**
     * A public instance field built from the runtime class name, so a subclass would log under its
     * own name.
     */
    public final String LOG_TAG = this.getClass().getName();

    public static final String LABEL_BASE_URL = "base_url";
    public static final String LABEL_SECURE_BASE_URL = "secure_base_url";
    public static final String LABEL_BACKDROP_SIZES = "backdrop_sizes";
    public static final String LABEL_LOGO_SIZES = "logo_sizes";
    public static final String LABEL_POSTER_SIZES = "poster_sizes";
    public static final String LABEL_PROFILE_SIZES = "profile_sizes";
    public static final String LABEL_STILL_SIZES = "still_sizes";
    public static final String LABEL_IMAGES = "images";

    private String imageBaseURL = "null";

    private String imageSecureBaseURL = "null";

    /**
     * The lists are created when the field is initialised, so they are empty rather than null when
     * parsing fails.
     */
    private List<String> backdropSizes = new LinkedList<>();
    private List<String> logoSizes = new LinkedList<>();
    private List<String> posterSizes = new LinkedList<>();
    private List<String> profileSizes = new LinkedList<>();
    private List<String> stillSizes = new LinkedList<>();

    /**
     * Default constructor
     */
    public Configuration() {}

    /**
     * Constructor that uses a json string to create the configuration object.
     * @param json is the string that will be used to create the object.
     */
    public Configuration(String json) {
        this();

        try {
            JSONObject jsonObjectRoot = new JSONObject(json);
            // If images is missing or is not an object, this throws and nothing is filled.
            JSONObject jsonObject = jsonObjectRoot.getJSONObject(LABEL_IMAGES);
            // Every key is read before any field is set, so one absent key leaves the URLs at
            // "null" and all the lists empty.
            String baseURL = jsonObject.getString(LABEL_BASE_URL);
            String secureBaseURL = jsonObject.getString(LABEL_SECURE_BASE_URL);
            JSONArray backdropSizes = jsonObject.getJSONArray(LABEL_BACKDROP_SIZES);
            JSONArray logoSizes = jsonObject.getJSONArray(LABEL_LOGO_SIZES);
            JSONArray posterSizes = jsonObject.getJSONArray(LABEL_POSTER_SIZES);
            JSONArray profileSize = jsonObject.getJSONArray(LABEL_PROFILE_SIZES);
            JSONArray stillSize = jsonObject.getJSONArray(LABEL_STILL_SIZES);

            // fill the object
            imageBaseURL = baseURL;
            imageSecureBaseURL = secureBaseURL;
            // The extract calls run in this order. A JSONException inside one leaves the URLs set,
            // earlier lists filled and later lists empty.
            extractBackdropSizes(backdropSizes);
            extractLogoSizes(logoSizes);
            extractPosterSizes(posterSizes);
            extractProfileSizes(profileSize);
            extractStillSizes(stillSize);

        } catch (JSONException e) {
            Log.e(LOG_TAG, "Error while trying to read configuration from " + json);
            e.printStackTrace();
        }
    }

    /**
     * Appends each element in array order, so ["w300","original"] yields [w300, original]. It adds
     * to whatever the list already holds, which is empty at construction.
     */
    private void extractBackdropSizes(JSONArray backdropSizes) throws JSONException{

        for (int i = 0; i < backdropSizes.length(); i++){
            this.backdropSizes.add(backdropSizes.getString(i));
        }
    }

    /**
     * Same copy loop as for backdrops, filling logoSizes.
     */
    private void extractLogoSizes(JSONArray logoSizes) throws JSONException{

        for (int i = 0; i < logoSizes.length(); i++){
            this.logoSizes.add(logoSizes.getString(i));
        }
    }

    private void extractPosterSizes(JSONArray posterSizes) throws JSONException{

        for (int i = 0; i < posterSizes.length(); i++){
            this.posterSizes.add(posterSizes.getString(i));
        }
    }

    private void extractProfileSizes(JSONArray profileSizes) throws JSONException{

        for (int i = 0; i < profileSizes.length(); i++){
            this.profileSizes.add(profileSizes.getString(i));
        }
    }

    private void extractStillSizes(JSONArray stillSizes) throws JSONException {

        for (int i = 0; i < stillSizes.length(); i++){
            this.stillSizes.add(stillSizes.getString(i));
        }
    }

    public String getImageBaseURL() {
        return imageBaseURL;
    }

    public String getImageSecureBaseURL() {
        return imageSecureBaseURL;
    }

    /**
     * Returns the field's own list, not a copy.
     */
    public List<String> getBackdropSizes() {
        return backdropSizes;
    }

    public List<String> getLogoSizes() {
        return logoSizes;
    }

    public List<String> getPosterSizes() {
        return posterSizes;
    }

    public List<String> getProfileSizes() {
        return profileSizes;
    }

    public List<String> getStillSizes() {
        return stillSizes;
    }
}
