/*
 * Builds TMDb account endpoint URLs and watchlist request bodies, and turns account list responses
 * into model objects. Each URL builder starts from the account base path, passes it through
 * GeneralUtils.appendApiKey, then joins the session id with '&session_id='. The two body builders
 * produce string maps with media_type, media_id and watchlist keys. The five parsers share one
 * pattern: read the top-level 'results' array, build a Movie, TV or TVEpisode from each element's
 * JSON text, and return whatever was collected when parsing stops.
 */
package com.selmeza.themoviedatabase.api;

import android.util.Log;

import com.selmeza.themoviedatabase.api.utils.GeneralUtils;
import com.selmeza.themoviedatabase.model.Movie;
import com.selmeza.themoviedatabase.model.TV;
import com.selmeza.themoviedatabase.model.TVEpisode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static members and no state, so each method depends solely on its arguments.
 */
public class AccountAPI {
    public static final String LOG_TAG = "AccountAPI";
    private static final String LABEL_MEDIA_ID = "media_id";
    private static final String LABEL_MEDIA_TYPE = "media_type";
    private static final String LABEL_WATCHLIST = "watchlist";
    private static final String LABEL_RESULTS = "results";

    /**
     * Unlike the other builders it has no account id in the path, so the session id alone picks
     * the account; for session 'abc' the URL ends with '&session_id=abc'.
     */
    public static String getAccountDetailsURL(String sessionId) {
        return GeneralUtils.appendApiKey("https://api.themoviedb.org/3/" + "account") + "&session_id=" + sessionId;
    }

    /**
     * Shared prefix for every account-scoped path. No api key or session is added here, so callers
     * append the sub-path first and only then call appendApiKey, which keeps the key after the
     * full path.
     */
    private static String getAccountBaseURL(String idAccount) {
        return "https://api.themoviedb.org/3/" + "account/" + idAccount;
    }

    public static String getAccountRatedMoviesURL(String idAccount, String sessionId) {
        return GeneralUtils.appendApiKey(getAccountBaseURL(idAccount) + "/rated/movies") + "&session_id=" + sessionId;
    }

    public static String getAccountRatedTVURL(String idAccount, String sessionId) {
        return GeneralUtils.appendApiKey(getAccountBaseURL(idAccount) + "/rated/tv") + "&session_id=" + sessionId;
    }

    /**
     * A watchlist is a list of movies or TV series that a user has added
     *
     * @param idAccount the ID of the user
     * @return the URL
     */
    public static String getPostWatchlistURL(String idAccount, String sessionId) {
        // The body maps below carry the media_type, media_id and watchlist fields for a request to
        // this path.
        return GeneralUtils.appendApiKey(getAccountBaseURL(idAccount) + "/watchlist") + "&session_id=" + sessionId;
    }

    public static String getAccountRatedTVEpisodesURL(String idAccount, String sessionId) {
        return GeneralUtils.appendApiKey(getAccountBaseURL(idAccount) + "/rated/tv/episodes") + "&session_id=" + sessionId;
    }

    public static String getAccountMovieWatchlistURL(String idAccount, String sessionId) {
        return GeneralUtils.appendApiKey(getAccountBaseURL(idAccount) + "/watchlist/movies") + "&session_id=" + sessionId;
    }

    public static String getAccountTVWatchlistURL(String idAccount, String sessionId) {
        return GeneralUtils.appendApiKey(getAccountBaseURL(idAccount) + "/watchlist/tv") + "&session_id=" + sessionId;
    }

    /**
     * Every value is a string: media_type is fixed to 'movie', the id is written in decimal and
     * the flag as 'true' or 'false'. Movie id 550 with true gives {media_type=movie, media_id=550,
     * watchlist=true}. A new HashMap is built on each call, so the caller owns it.
     */
    public static Map<String, String> getPostRequestMovieWatchlistBodyMap(Movie movie, Boolean isInWatchlist) {
        Map<String, String> postRequestBody = new HashMap<>();
        postRequestBody.put(LABEL_MEDIA_TYPE, "movie");
        Log.d(LOG_TAG, "Post movieId: " + Integer.toString(movie.getId()));
        postRequestBody.put(LABEL_MEDIA_ID, Integer.toString(movie.getId()));
        postRequestBody.put(LABEL_WATCHLIST, isInWatchlist.toString());

        return postRequestBody;
    }

    /**
     * Same shape as the movie body, but media_type is 'tv' and the id comes from the TV.
     */
    public static Map<String, String> getPostRequestTVWatchlistBodyMap(TV tv, Boolean isInWatchlist) {
        Map<String, String> postRequestBody = new HashMap<>();
        postRequestBody.put(LABEL_MEDIA_TYPE, "tv");
        Log.d(LOG_TAG, "Post tvId: " + Integer.toString(tv.getId()));
        postRequestBody.put(LABEL_MEDIA_ID, Integer.toString(tv.getId()));
        postRequestBody.put(LABEL_WATCHLIST, isInWatchlist.toString());

        return postRequestBody;
    }


    /**
     * Expects an object with a 'results' array, and each element is turned back into text and
     * passed to the TV constructor. If the root isn't an object, 'results' is missing, or an
     * element isn't an object, the JSONException is logged. The list parsed up to that point is
     * then returned, so bad input yields a short or empty list, not null.
     */
    public static List<TV> getAccountTVWatchlist(String rawJson) {
        List<TV> tvWatchlist = new ArrayList<>();

        try {
            JSONObject responseJson = new JSONObject(rawJson);
            JSONArray resultsJson = responseJson.getJSONArray(LABEL_RESULTS);
            for (int i = 0; i < resultsJson.length(); ++i) {
                TV tv = new TV(resultsJson.getJSONObject(i).toString());
                tvWatchlist.add(tv);
                Log.d(LOG_TAG, "Succesfully parsed TV " + rawJson);
            }
        } catch (JSONException e) {
            Log.e(LOG_TAG, "Error while parsing JSON input " + rawJson);
        }

        return tvWatchlist;
    }

    /**
     * Same flow as getAccountTVWatchlist but builds Movie objects, in the order of the 'results'
     * array.
     */
    public static List<Movie> getAccountMovieWatchlist(String rawJson) {
        List<Movie> movies = new ArrayList<>();

        try {
            JSONObject responseJson = new JSONObject(rawJson);
            JSONArray resultsJson = responseJson.getJSONArray(LABEL_RESULTS);
            for (int i = 0; i < resultsJson.length(); ++i) {
                Movie movie = new Movie(resultsJson.getJSONObject(i).toString());
                movies.add(movie);
                Log.d(LOG_TAG, "Succesfully parsed Movie watchlist " + rawJson);
            }
        } catch (JSONException e) {
            Log.e(LOG_TAG, "Error while parsing JSON input " + rawJson);
        }

        return movies;
    }


    /**
     * Parses the rated-movies response exactly like the movie watchlist, and reads no rating field
     * itself.
     */
    public static List<Movie> getRatedMovies(String rawJson) {
        List<Movie> movies = new ArrayList<>();

        try {
            JSONObject responseJson = new JSONObject(rawJson);
            JSONArray resultsJson = responseJson.getJSONArray(LABEL_RESULTS);
            for (int i = 0; i < resultsJson.length(); ++i) {
                Movie movie = new Movie(resultsJson.getJSONObject(i).toString());
                movies.add(movie);
                Log.d(LOG_TAG, "Succesfully parsed Movie ratings " + rawJson);
            }
        } catch (JSONException e) {
            Log.e(LOG_TAG, "Error while parsing JSON input " + rawJson);
        }

        return movies;
    }

    /**
     * Same flow for rated series, one TV per 'results' element.
     */
    public static List<TV> getRatedTV(String rawJson) {
        List<TV> ratedTV = new ArrayList<>();

        try {
            JSONObject responseJson = new JSONObject(rawJson);
            JSONArray resultsJson = responseJson.getJSONArray(LABEL_RESULTS);
            for (int i = 0; i < resultsJson.length(); ++i) {
                TV tv = new TV(resultsJson.getJSONObject(i).toString());
                ratedTV.add(tv);
                Log.d(LOG_TAG, "Succesfully parsed TV ratings " + rawJson);
            }
        } catch (JSONException e) {
            Log.e(LOG_TAG, "Error while parsing JSON input " + rawJson);
        }

        return ratedTV;
    }

    /**
     * Builds one TVEpisode per 'results' element. On a parse error it returns the episodes
     * collected so far.
     */
    public static List<TVEpisode> getRatedTVEpisodes(String rawJson) {
        List<TVEpisode> ratedEpisodes = new ArrayList<>();

        try {
            JSONObject responseJson = new JSONObject(rawJson);
            JSONArray resultsJson = responseJson.getJSONArray(LABEL_RESULTS);
            for (int i = 0; i < resultsJson.length(); ++i) {
                TVEpisode episode = new TVEpisode(resultsJson.getJSONObject(i).toString());
                ratedEpisodes.add(episode);
                Log.d(LOG_TAG, "Succesfully parsed TV ratings " + rawJson);
            }
        } catch (JSONException e) {
            Log.e(LOG_TAG, "Error while parsing JSON input " + rawJson);
        }

        return ratedEpisodes;
    }
}
