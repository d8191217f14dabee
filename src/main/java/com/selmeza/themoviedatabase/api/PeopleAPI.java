package com.selmeza.themoviedatabase.api;

import android.util.Log;

import com.selmeza.themoviedatabase.api.utils.GeneralUtils;
import com.selmeza.themoviedatabase.model.ImageProfiles;
import com.selmeza.themoviedatabase.model.PersonCast;
import com.selmeza.themoviedatabase.model.PersonCrew;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * API Utilities for obtaining individual person details
 */
public class PeopleAPI {

    private static final String LOG_TAG = "PeopleAPI";

    public static final String LABEL_RESULTS = "results";

    public static final String LABEL_CAST = "cast";

    public static final String LABEL_CREW = "crew";

    public static final String LABEL_PROFILES = "profiles";

    private static String getPeopleBaseURL(int id) {
        StringBuilder sb = new StringBuilder()
                .append("https://api.themoviedb.org/3/")
                .append("person/").append(id);
        return sb.toString();
    }

    public static String getPersonDetailsURL(int id) {
        return GeneralUtils.appendApiKey(getPeopleBaseURL(id));
    }

    public static String getPersonDetailsURL(int id, String locale) {
        return GeneralUtils.appendLocale(getPersonDetailsURL(id), locale);
    }

    /**
     * Produces the base person path plus "/combined_credits", e.g.
     * ".../person/287/combined_credits", and adds the key last.
     */
    public static String getPersonCombinedCredits(int id) {
        StringBuilder sb = new StringBuilder()
                .append(getPeopleBaseURL(id))
                .append("/combined_credits");
        return GeneralUtils.appendApiKey(sb.toString());
    }

    public static String getPersonCombinedCredits(int id, String locale) {
        return GeneralUtils.appendLocale(getPersonCombinedCredits(id), locale);
    }

    public static String getPersonImages(int id) {
        StringBuilder sb = new StringBuilder()
                .append(getPeopleBaseURL(id))
                .append("/images");
        return GeneralUtils.appendApiKey(sb.toString());
    }

    public static String getPersonImages(int id, String locale) {
        return GeneralUtils.appendLocale(getPersonImages(id), locale);
    }

    /**
     * Reads only the "cast" array, so a response that also carries "crew" can be passed both here
     * and to getPersonCrewCredits. On a JSONException the error is logged and the list built so
     * far is returned. That list is empty if the input is not JSON or lacks "cast", and partial if
     * a later element is not an object.
     */
    public static List<PersonCast> getPersonCastCredits(String input) {
        List<PersonCast> list = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(input);
            JSONArray results = jsonObject.getJSONArray(LABEL_CAST);

            for(int i=0; i<results.length(); i++) {
                JSONObject currPerson = results.getJSONObject(i);
                list.add(new PersonCast(currPerson.toString()));
            }
        } catch (JSONException e) {
            Log.e(LOG_TAG, "Error parsing cast credits for input: " + input);
        }
        return list;
    }

    /**
     * Works like getPersonCastCredits but reads the "crew" array, and a failure likewise returns
     * whatever was parsed before it instead of throwing.
     */
    public static List<PersonCrew> getPersonCrewCredits(String input) {
        List<PersonCrew> list = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(input);
            JSONArray results = jsonObject.getJSONArray(LABEL_CREW);

            for(int i=0; i<results.length(); i++) {
                JSONObject currPerson = results.getJSONObject(i);
                list.add(new PersonCrew(currPerson.toString()));
            }
        } catch (JSONException e) {
            Log.e(LOG_TAG, "Error parsing crew credits for input: " + input);
        }
        return list;
    }

    public static List<ImageProfiles> getImagesProfiles(String input) {
        List<ImageProfiles> list = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(input);
            JSONArray results = jsonObject.getJSONArray(LABEL_PROFILES);

            for(int i=0; i<results.length(); i++) {
                JSONObject currProfile = results.getJSONObject(i);
                list.add(new ImageProfiles(currProfile.toString()));
                // list.get(i) is the element just added, because each pass of the loop adds
                // exactly one entry.
                Log.d(LOG_TAG, "Succesfully parsed poster " + list.get(i).getmFilePath());
            }
        } catch (JSONException e) {
            Log.e(LOG_TAG, "Error while parsing JSON input " + input);
        }
        return list;
    }

}
