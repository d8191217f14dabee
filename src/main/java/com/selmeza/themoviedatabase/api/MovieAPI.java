/*
 * Builds TMDb movie endpoint URLs, parses the responses into model lists, and builds favourite and
 * watchlist POST bodies for a movie. Each endpoint has an id-only builder that joins the movie
 * base path with a sub-path and appends the api key. It also has a locale overload that wraps that
 * builder and appends the locale. Every parser reads a named array from the top-level object,
 * builds one model per element from its JSON text, and returns what was parsed when a
 * JSONException ends the loop. The credits and images responses are each read by two parsers that
 * pick different arrays.
 */
package com.selmeza.themoviedatabase.api;

import android.util.Log;

import com.selmeza.themoviedatabase.api.utils.GeneralUtils;
import com.selmeza.themoviedatabase.model.ImageBackdrops;
import com.selmeza.themoviedatabase.model.ImagePosters;
import com.selmeza.themoviedatabase.model.Movie;
import com.selmeza.themoviedatabase.model.PersonCast;
import com.selmeza.themoviedatabase.model.PersonCrew;
import com.selmeza.themoviedatabase.model.Review;
import com.selmeza.themoviedatabase.model.Video;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MovieAPI {

    /**
     * Keys of the top-level arrays the parsers read: 'results' for reviews, similar movies and
     * videos; 'cast' and 'crew' for credits; 'backdrops' and 'posters' for images.
     */
    public static final String LABEL_RESULTS = "results";
    public static final String LABEL_BACKDROPS = "backdrops";
    public static final String LABEL_POSTERS = "posters";
    public static final String LABEL_CAST = "cast";
    public static final String LABEL_CREW = "crew";
    /**
     * Field names for the POST body maps; LABEL_FAVOURITE holds the key 'favorite'.
     */
    public static final String LABEL_FAVOURITE = "favorite";
    public static final String LABEL_WATCHLIST = "watchlist";
    public static final String LABEL_MEDIA_TYPE = "media_type";
    public static final String LABEL_MEDIA_ID = "media_id";
    private static final String LOG_TAG = "MovieAPI";

    /**
     * No api key is added here. Callers add the sub-path first so the key query ends up after the
     * full path; for example, movie 550 becomes movie/550/reviews before appendApiKey.
     */
    private static String getMovieBaseURL(int movieId) {
        return "https://api.themoviedb.org/3/" + "movie/" + movieId;
    }

    public static String getMovieDetailsURL(int movieId) {
        return GeneralUtils.appendApiKey(getMovieBaseURL(movieId));
    }

    /**
     * appendLocale gets a URL that already has the api key, so the locale always follows the key.
     * Every other locale overload here uses the same order.
     */
    public static String getMovieDetailsURL(int movieId, String locale) {
        return GeneralUtils.appendLocale(getMovieDetailsURL(movieId), locale);
    }

    public static String getMovieReviewsURL(int movieId) {
        return GeneralUtils.appendApiKey(getMovieBaseURL(movieId) + "/reviews");
    }

    public static String getMovieReviewsURL(int movieId, String locale) {
        return GeneralUtils.appendLocale(getMovieReviewsURL(movieId), locale);
    }

    public static String getMovieSimilarURL(int movieId) {
        return GeneralUtils.appendApiKey(getMovieBaseURL(movieId) + "/similar");
    }

    public static String getMovieSimilarURL(int movieId, String locale) {
        return GeneralUtils.appendLocale(getMovieSimilarURL(movieId), locale);
    }

    public static String getMovieCreditsURL(int movieId) {
        return GeneralUtils.appendApiKey(getMovieBaseURL(movieId) + "/credits");
    }

    public static String getMovieCreditsURL(int movieId, String locale) {
        return GeneralUtils.appendLocale(getMovieCreditsURL(movieId), locale);
    }

    public static String getMovieVideosURL(int movieId) {
        return GeneralUtils.appendApiKey(getMovieBaseURL(movieId) + "/videos");
    }

    public static String getMovieVideosURL(int movieId, String locale) {
        return GeneralUtils.appendLocale(getMovieVideosURL(movieId), locale);
    }

    public static String getMovieImagesURL(int movieId) {
        return GeneralUtils.appendApiKey(getMovieBaseURL(movieId) + "/images");
    }

    public static String getMovieImagesURL(int movieId, String locale) {
        return GeneralUtils.appendLocale(getMovieImagesURL(movieId), locale);
    }


    /**
     * Reads reviews from 'results'. A missing key or a non-object element stops the loop and
     * returns the reviews parsed so far, so the result is never null.
     */
    public static List<Review> getReviews(String rawJson) {
        List<Review> reviews = new ArrayList<>();

        try {
            JSONObject moviesReviewsJson = new JSONObject(rawJson);
            JSONArray reviewsJson = moviesReviewsJson.getJSONArray(LABEL_RESULTS);
            for (int i = 0; i < reviewsJson.length(); ++i) {
                Review parsedReview = new Review(reviewsJson.getJSONObject(i).toString());
                reviews.add(parsedReview);
                // get(i) is the review just added, since the list starts empty and gains one entry
                // per pass.
                Log.d(LOG_TAG, "Succesfully parsed a review " + reviews.get(i).toString());
            }
        } catch (JSONException e) {
            Log.e(LOG_TAG, "Error while parsing JSON input " + rawJson);
        }

        return reviews;
    }

    /**
     * Similar movies come back as Movie objects, built the same way as any other 'results' list.
     */
    public static List<Movie> getSimilar(String rawJson) {
        List<Movie> similar = new ArrayList<>();

        try {
            JSONObject similarJSON = new JSONObject(rawJson);
            JSONArray similarJSONArray = similarJSON.getJSONArray(LABEL_RESULTS);
            for (int i = 0; i < similarJSONArray.length(); ++i) {
                Movie parsedSimilar = new Movie(similarJSONArray.getJSONObject(i).toString());
                similar.add(parsedSimilar);
                Log.d(LOG_TAG, "Succesfully parsed similar " + similar.get(i).toString());
            }
        } catch (JSONException e) {
            Log.e(LOG_TAG, "Error while parsing JSON input " + rawJson);
        }

        return similar;
    }

    /**
     * Reads only the 'crew' array of a credits response. getCastCredits reads the 'cast' array of
     * the same kind of response, so one fetched body can be passed to both.
     */
    public static List<PersonCrew> getCrewCredits(String rawJson) {
        List<PersonCrew> crewCredits = new ArrayList<>();

        try {
            JSONObject crewCreditsJSON = new JSONObject(rawJson);
            JSONArray crewCreditsJSONArray = crewCreditsJSON.getJSONArray(LABEL_CREW);
            for (int i = 0; i < crewCreditsJSONArray.length(); ++i) {
                PersonCrew parsedCrew = new PersonCrew(crewCreditsJSONArray.getJSONObject(i).toString());
                crewCredits.add(parsedCrew);
                Log.d(LOG_TAG, "Succesfully parsed crew member " + crewCredits.get(i).toString());
            }
        } catch (JSONException e) {
            Log.e(LOG_TAG, "Error while parsing JSON input " + rawJson);
        }

        return crewCredits;
    }

    /**
     * If 'cast' is missing, the JSONException is logged and an empty list is returned, even when
     * 'crew' is present.
     */
    public static List<PersonCast> getCastCredits(String rawJson) {
        List<PersonCast> castCredits = new ArrayList<>();

        try {
            JSONObject castCreditsJSON = new JSONObject(rawJson);
            JSONArray castCreditsJSONArray = castCreditsJSON.getJSONArray(LABEL_CAST);
            for (int i = 0; i < castCreditsJSONArray.length(); ++i) {
                PersonCast parsedCast = new PersonCast(castCreditsJSONArray.getJSONObject(i).toString());
                castCredits.add(parsedCast);
                Log.d(LOG_TAG, "Succesfully parsed cast member " + castCredits.get(i).toString());
            }
        } catch (JSONException e) {
            Log.e(LOG_TAG, "Error while parsing JSON input " + rawJson);
        }

        return castCredits;
    }

    /**
     * Logs each video by its name rather than by its full text.
     */
    public static List<Video> getVideos(String rawJson) {
        List<Video> videos = new ArrayList<>();

        try {
            JSONObject videosJSON = new JSONObject(rawJson);
            JSONArray videosJSONArray = videosJSON.getJSONArray(LABEL_RESULTS);
            for (int i = 0; i < videosJSONArray.length(); ++i) {
                Video parsedVideo = new Video(videosJSONArray.getJSONObject(i).toString());
                videos.add(parsedVideo);
                Log.d(LOG_TAG, "Succesfully parsed video " + videos.get(i).getmName());
            }
        } catch (JSONException e) {
            Log.e(LOG_TAG, "Error while parsing JSON input " + rawJson);
        }

        return videos;
    }

    /**
     * Reads 'backdrops' from an images response. getImagesPosters reads 'posters' from the same
     * response, so one fetch serves both.
     */
    public static List<ImageBackdrops> getImagesBackdrops(String rawJson) {
        List<ImageBackdrops> imagesBackdrops = new ArrayList<>();

        try {
            JSONObject backdropsJSON = new JSONObject(rawJson);
            JSONArray backdropsJSONArray = backdropsJSON.getJSONArray(LABEL_BACKDROPS);
            for (int i = 0; i < backdropsJSONArray.length(); ++i) {
                ImageBackdrops parsedBackdrop = new ImageBackdrops(backdropsJSONArray.getJSONObject(i).toString());
                imagesBackdrops.add(parsedBackdrop);
                Log.d(LOG_TAG, "Succesfully parsed backdrop " + imagesBackdrops.get(i).getmFilePath());
            }
        } catch (JSONException e) {
            Log.e(LOG_TAG, "Error while parsing JSON input " + rawJson);
        }

        return imagesBackdrops;
    }

    /**
     * A missing 'posters' array gives an empty list whether or not the backdrops parsed.
     */
    public static List<ImagePosters> getImagesPosters(String rawJson) {
        List<ImagePosters> imagesPosters = new ArrayList<>();

        try {
            JSONObject postersJSON = new JSONObject(rawJson);
            JSONArray postersJSONArray = postersJSON.getJSONArray(LABEL_POSTERS);
            for (int i = 0; i < postersJSONArray.length(); ++i) {
                ImagePosters parsedPoster = new ImagePosters(postersJSONArray.getJSONObject(i).toString());
                imagesPosters.add(parsedPoster);
                Log.d(LOG_TAG, "Succesfully parsed poster " + imagesPosters.get(i).getmFilePath());
            }
        } catch (JSONException e) {
            Log.e(LOG_TAG, "Error while parsing JSON input " + rawJson);
        }

        return imagesPosters;
    }

    /**
     * Values are strings: 'movie', the id in decimal, and 'true' or 'false'. Id 550 with false
     * gives {media_type=movie, media_id=550, favorite=false}. Each call returns a new map.
     */
    public static Map<String, String> getPostRequestFavouriteBodyMap(Movie movie, Boolean isFavourite) {
        Map<String, String> postRequestBody = new HashMap<>();
        postRequestBody.put(LABEL_MEDIA_TYPE, "movie");
        postRequestBody.put(LABEL_MEDIA_ID, movie.getId().toString());
        postRequestBody.put(LABEL_FAVOURITE, isFavourite.toString());

        return postRequestBody;
    }

    /**
     * Same fields as the favourite body, but the flag goes under 'watchlist'. AccountAPI builds an
     * equivalent movie watchlist body.
     */
    public static Map<String, String> getPostRequestWatchlistBodyMap(Movie movie, Boolean isInWatchlist) {
        Map<String, String> postRequestBody = new HashMap<>();
        postRequestBody.put(LABEL_MEDIA_TYPE, "movie");
        postRequestBody.put(LABEL_MEDIA_ID, movie.getId().toString());
        postRequestBody.put(LABEL_WATCHLIST, isInWatchlist.toString());

        return postRequestBody;
    }
}
