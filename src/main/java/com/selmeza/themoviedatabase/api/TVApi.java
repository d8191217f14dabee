/*
 * Builds TMDB URLs for a TV series and its similar series, credits, images, seasons and episodes.
 * It also parses the matching JSON responses into model lists and builds the body maps for
 * favourite and watchlist requests. Every URL grows from getTVBaseURL, which carries no key: path
 * suffixes are added first, then GeneralUtils.appendApiKey, then GeneralUtils.appendLocale in the
 * locale variants. Each parser reads a single top-level array and wraps every element in a model
 * built from its JSON text. On a JSONException a parser logs the input and returns what it has
 * parsed so far.
 */
package com.selmeza.themoviedatabase.api;

import android.util.Log;

import com.selmeza.themoviedatabase.api.utils.GeneralUtils;
import com.selmeza.themoviedatabase.model.ImageBackdrops;
import com.selmeza.themoviedatabase.model.ImagePosters;
import com.selmeza.themoviedatabase.model.PersonCast;
import com.selmeza.themoviedatabase.model.PersonCrew;
import com.selmeza.themoviedatabase.model.TV;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * TV Series API
 * Provides an interface for creating TV series specific API requests
 */
public class TVApi {

    public static final String LOG_TAG = "TVApi";

    // Labels used in the JSON responses
    public static final String LABEL_RESULTS = "results";
    public static final String LABEL_CREW = "crew";
    public static final String LABEL_CAST = "cast";
    public static final String LABEL_POSTERS = "posters";
    public static final String LABEL_BACKDROPS = "backdrops";

    /**
     * These are the keys of the favourite and watchlist request bodies built at the end of this
     * class; the favourite flag is sent under "favorite".
     */
    public static final String LABEL_MEDIA_TYPE = "media_type";
    public static final String LABEL_MEDIA_ID = "media_id";
    public static final String LABEL_FAVOURITE= "favorite";
    public static final String LABEL_WATCHLIST = "watchlist";

    private static String getTVBaseURL(int id) {
        StringBuilder sb = new StringBuilder()
                .append("https://api.themoviedb.org/3/")
                .append("tv")
                .append("/").append(id);
        return sb.toString();
    }

    public static String getTVDetailsURL(int id) {
        return GeneralUtils.appendApiKey(getTVBaseURL(id));
    }

    public static String getTVDetailsURL(int id, String locale) {
        return GeneralUtils.appendLocale(getTVDetailsURL(id), locale);
    }

    public static String getTVSimilarURL(int id) {
        StringBuilder sb = new StringBuilder().
                append(getTVBaseURL(id)).append("/similar");
        return GeneralUtils.appendApiKey(sb.toString());
    }

    public static String getTVSimilarURL(int id, String locale) {
        return GeneralUtils.appendLocale(getTVSimilarURL(id), locale);
    }

    public static String getTVCreditsURL(int id) {
        StringBuilder sb = new StringBuilder()
                .append(getTVBaseURL(id)).append("/credits");
        return GeneralUtils.appendApiKey(sb.toString());
    }

    public static String getTVCreditsURL(int id, String locale) {
        return GeneralUtils.appendLocale(getTVCreditsURL(id), locale);
    }

    /**
     * Exists only in a locale form: the "/season/{n}" path is keyed and then localised in one
     * expression. For example, series 1399, season 2 gives ".../tv/1399/season/2" before those two
     * steps.
     */
    public static String getTVSeasonEpisodesURL(int seriesId, int seasonNumber, String locale) {
        StringBuilder sb = new StringBuilder()
                .append(getTVBaseURL(seriesId)).append("/season/").append(seasonNumber);
        return GeneralUtils.appendLocale(GeneralUtils.appendApiKey(sb.toString()), locale);
    }

    /**
     * Uses the same key-then-locale order as the season URL, with "/episode/{n}" added; series
     * 1399, season 2, episode 5 gives ".../tv/1399/season/2/episode/5" before the key and locale.
     */
    public static String getTVEpisodeURL(int seriesId, int seasonNumber, int episodeNumber, String locale) {
        StringBuilder sb = new StringBuilder()
                .append(getTVBaseURL(seriesId)).append("/season/").append(seasonNumber)
                .append("/episode/").append(episodeNumber);
        return GeneralUtils.appendLocale(GeneralUtils.appendApiKey(sb.toString()), locale);
    }

    public static String getTVImagesURL(int id) {
        StringBuilder sb = new StringBuilder()
                .append(getTVBaseURL(id)).append("/images");
        return GeneralUtils.appendApiKey(sb.toString());
    }

    public static String getTVImagesURL(int id, String locale) {
        return GeneralUtils.appendLocale(getTVImagesURL(id), locale);
    }

    /**
     * Reads the "results" array of a similar-series response. An input that is not JSON or has no
     * "results" yields an empty list, and a failure part way through keeps the series parsed
     * before it.
     */
    public static List<TV> getSimilar(String input) {
        List<TV> list = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(input);
            JSONArray results = jsonObject.getJSONArray(LABEL_RESULTS);

            for(int i=0; i<results.length(); i++) {
                JSONObject currTV = results.getJSONObject(i);
                list.add(new TV(currTV.toString()));
                Log.d(LOG_TAG, "Succesfully parsed TV series " + list.get(i).toString());
            }
        } catch (JSONException e) {
            Log.e(LOG_TAG, "Error while parsing JSON input " + input);
        }
        return list;
    }

    /**
     * Reads only "crew", so one credits response can be passed both here and to getCastCredits,
     * each method taking its own array.
     */
    public static List<PersonCrew> getCrewCredits(String input) {
        List<PersonCrew> list = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(input);
            JSONArray results = jsonObject.getJSONArray(LABEL_CREW);

            for(int i=0; i<results.length(); i++) {
                JSONObject curr = results.getJSONObject(i);
                list.add(new PersonCrew(curr.toString()));
                Log.d(LOG_TAG, "Succesfully parsed crew member " + list.get(i).toString());
            }
        } catch (JSONException e) {
            Log.e(LOG_TAG, "Error while parsing JSON input " + input);
        }
        return list;
    }

    public static List<PersonCast> getCastCredits(String input) {
        List<PersonCast> list = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(input);
            JSONArray results = jsonObject.getJSONArray(LABEL_CAST);

            for(int i=0; i<results.length(); i++) {
                JSONObject curr = results.getJSONObject(i);
                list.add(new PersonCast(curr.toString()));
                Log.d(LOG_TAG, "Succesfully parsed cast member " + list.get(i).toString());
            }
        } catch (JSONException e) {
            Log.e(LOG_TAG, "Error while parsing JSON input " + input);
        }
        return list;
    }

    /**
     * Reads "backdrops", while getImagesPosters reads "posters" from the same kind of images
     * response, so one response string serves both.
     */
    public static List<ImageBackdrops> getImagesBackdrops(String input) {
        List<ImageBackdrops> list = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(input);
            JSONArray results = jsonObject.getJSONArray(LABEL_BACKDROPS);

            for(int i=0; i<results.length(); i++) {
                JSONObject currBackdrop = results.getJSONObject(i);
                list.add(new ImageBackdrops(currBackdrop.toString()));
                Log.d(LOG_TAG, "Succesfully parsed backdrop " + list.get(i).getmFilePath());
            }
        } catch (JSONException e) {
            Log.e(LOG_TAG, "Error while parsing JSON input " + input);
        }
        return list;
    }

    public static List<ImagePosters> getImagesPosters(String input) {
        List<ImagePosters> list = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(input);
            JSONArray results = jsonObject.getJSONArray(LABEL_POSTERS);

            for(int i=0; i<results.length(); i++) {
                JSONObject currPoster = results.getJSONObject(i);
                list.add(new ImagePosters(currPoster.toString()));
                Log.d(LOG_TAG, "Succesfully parsed poster " + list.get(i).getmFilePath());
            }
        } catch (JSONException e) {
            Log.e(LOG_TAG, "Error while parsing JSON input " + input);
        }
        return list;
    }

    /**
     * Builds a body with media_type "tv", the series id as text and "favorite" set to "true" or
     * "false"; a null isFavourite throws a NullPointerException at toString.
     */
    public static Map<String, String> getPostRequestFavouriteBodyMap(TV tvSeries, Boolean isFavourite) {
        Map<String, String> map = new HashMap<>();
        map.put(LABEL_MEDIA_TYPE, "tv");
        map.put(LABEL_MEDIA_ID, tvSeries.getId().toString());
        map.put(LABEL_FAVOURITE, isFavourite.toString());
        return map;
    }

    /**
     * Has the same shape as the favourite body but puts the flag under "watchlist", so the two
     * requests differ only in that key.
     */
    public static Map<String, String> getPostRequestWatchlistBodyMap(TV tvSeries, Boolean isInWatchlist) {
        Map<String, String> map = new HashMap<>();
        map.put(LABEL_MEDIA_TYPE, "tv");
        map.put(LABEL_MEDIA_ID, tvSeries.getId().toString());
        map.put(LABEL_WATCHLIST, isInWatchlist.toString());
        return map;
    }
}
