/*
 * Builds TMDb favorite-list URLs and POST bodies, and parses favorite movie and series responses.
 * The public list URL builders take a locale and wrap private overloads, which assemble the base
 * path, the api key and the session id; the locale is appended last. The POST URL builders add
 * only the api key, and the body maps set whether a movie or TV item is a favorite. The parsers
 * read the 'results' array and build one model object per element.
 */
package com.selmeza.themoviedatabase.api;

import android.util.Log;

import com.selmeza.themoviedatabase.api.utils.GeneralUtils;
import com.selmeza.themoviedatabase.model.Movie;
import com.selmeza.themoviedatabase.model.TV;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FavoriteAPI {
    public static final String LABEL_MEDIA_ID = "media_id";
    public static final String LABEL_MEDIA_TYPE = "media_type";
    public static final String LABEL_FAVORITE = "favorite";
    public static final String LABEL_RESULTS = "results";

    private static final String LOG_TAG = "MovieAPI";


    /**
     * Ends with a slash so callers can append 'tv' or 'movies' directly. For account 42 the movie
     * list path is account/42/favorite/movies.
     */
    private static String getFavoriteBaseURL(int idAccount) {
        return "https://api.themoviedb.org/3/" + "account/" + idAccount + "/favorite/";
    }

    private static String getFavoriteSeriesURL(String sessionId, int idAccount) {
        return GeneralUtils.appendApiKey(getFavoriteBaseURL(idAccount) + "tv") + "&session_id=" + sessionId;
    }

    /**
     * The locale comes after the api key and session id, because appendLocale receives the
     * complete URL from the private overload.
     */
    public static String getFavoriteSeriesURL(String sessionId, String locale, int idAccount) {
        return GeneralUtils.appendLocale(getFavoriteSeriesURL(sessionId, idAccount), locale);
    }

    private static String getFavoriteMoviesURL(String sessionId, int idAccount) {
        return GeneralUtils.appendApiKey(getFavoriteBaseURL(idAccount) + "movies") + "&session_id=" + sessionId;
    }

    public static String getFavoriteMoviesURL(String sessionId, String locale, int idAccount) {
        return GeneralUtils.appendLocale(getFavoriteMoviesURL(sessionId, idAccount), locale);
    }

    public static List<Movie> getFavoriteMovies(String rawJson) {
        List<Movie> favoriteMovies = new ArrayList<>();

        try {
            JSONObject responseJson = new JSONObject(rawJson);
            JSONArray resultsJson = responseJson.getJSONArray(LABEL_RESULTS);
            for (int i = 0; i < resultsJson.length(); ++i) {
                Movie favoriteMovie = new Movie(resultsJson.getJSONObject(i).toString());
                favoriteMovies.add(favoriteMovie);
                // Indexing by i works because the list starts empty and each pass adds exactly one
                // movie, so the i-th entry is the one just added.
                Log.d(LOG_TAG, "Successfully parsed favorite movie " + favoriteMovies.get(i).toString());
            }
        } catch (JSONException e) {
            Log.e(LOG_TAG, "Error while parsing JSON input " + rawJson);
        }

        return favoriteMovies;
    }

    public static List<TV> getFavoriteSeries(String rawJson) {
        List<TV> favoriteSeries = new ArrayList<>();

        try {
            JSONObject responseJson = new JSONObject(rawJson);
            JSONArray resultsJson = responseJson.getJSONArray(LABEL_RESULTS);
            for (int i = 0; i < resultsJson.length(); ++i) {
                TV favoriteTV = new TV(resultsJson.getJSONObject(i).toString());
                favoriteSeries.add(favoriteTV);
                Log.d(LOG_TAG, "Successfully parsed favorite TV series " + favoriteSeries.get(i).toString());
            }
        } catch (JSONException e) {
            Log.e(LOG_TAG, "Error while parsing JSON input " + rawJson);
        }

        return favoriteSeries;
    }

    /**
     * Returns the same URL as getMoviePostFavoriteURL, so movie and TV are told apart only by the
     * body. No session id is added here; AuthenticationAPI.appendSessionId can append one.
     */
    public static String getTVPostFavoriteURL(int idAccount) {
        return GeneralUtils.appendApiKey("https://api.themoviedb.org/3/" + "account/" + idAccount + "/favorite");
    }

    public static String getMoviePostFavoriteURL(int idAccount) {
        return GeneralUtils.appendApiKey("https://api.themoviedb.org/3/" + "account/" + idAccount + "/favorite");
    }

    /**
     * Values are strings: media_type 'tv' goes with the TV id in media_id, and the flag is written
     * as 'true' or 'false'. Each call returns a new map.
     */
    public static Map<String, String> getPostRequestFavoriteBodyMap(TV tv, Boolean isFavorite) {
        Map<String, String> postRequestBody = new HashMap<>();
        postRequestBody.put(LABEL_MEDIA_TYPE, "tv");
        postRequestBody.put(LABEL_MEDIA_ID, tv.getId().toString());
        postRequestBody.put(LABEL_FAVORITE, isFavorite.toString());

        return postRequestBody;
    }

    public static Map<String, String> getPostRequestFavoriteBodyMap(Movie movie, Boolean isFavorite) {
        Map<String, String> postRequestBody = new HashMap<>();
        postRequestBody.put(LABEL_MEDIA_TYPE, "movie");
        Log.d(LOG_TAG, "Post movieId: " + Integer.toString(movie.getId()));
        postRequestBody.put(LABEL_MEDIA_ID, Integer.toString(movie.getId()));
        postRequestBody.put(LABEL_FAVORITE, isFavorite.toString());

        return postRequestBody;
    }
}
