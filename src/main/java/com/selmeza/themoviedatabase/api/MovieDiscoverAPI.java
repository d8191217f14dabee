package com.selmeza.themoviedatabase.api;

import android.util.Log;

import com.selmeza.themoviedatabase.api.utils.GeneralUtils;
import com.selmeza.themoviedatabase.model.Movie;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Movie Discovery API
 * Provides an interface for creating Movie Discovery API requests
 * These requests can be sent (i.e. API utils) and processed (i.e. parsed)
 */
public final class MovieDiscoverAPI {

    private static final String LOG_TAG = "MovieDiscoverAPI";

    // Labels used in the JSON responses
    public static final String LABEL_RESULTS = "results";

    /**
     * Returns the base movie discovery URL where API Key is appended to the end
     */
    private static String getMovieDiscoveryURL() {
        StringBuilder request = new StringBuilder("https://api.themoviedb.org/3/");
        request.append("discover/movie");
        return GeneralUtils.appendApiKey(request.toString());
    }

    /**
     * The locale is applied to the keyed discovery URL, and Builder starts from the result, so
     * every parameter the builder adds comes after both.
     */
    private static String getMovieDiscoverURL(String locale) {
        return GeneralUtils.appendLocale(getMovieDiscoveryURL(), locale);
    }

    /**
     * Parse a JSON input into a List of Movies
     */
    public static List<Movie> getMovies(String input) {
        // Starts empty so that position i in the list always holds the movie parsed from array
        // index i in the loop below.
        List<Movie> list = new ArrayList<>();
        try {
            // A JSONException ends parsing without being rethrown. Movies parsed before the bad
            // entry are returned, and a missing "results" array gives an empty list.
            JSONObject jsonObject = new JSONObject(input);
            JSONArray results = jsonObject.getJSONArray(LABEL_RESULTS);

            for(int i=0; i<results.length(); i++) {
                JSONObject currMovie = results.getJSONObject(i);
                // Each entry is written back to a JSON string and handed to Movie in that form.
                list.add(new Movie(currMovie.toString()));
                Log.d(LOG_TAG, "Succesfully parsed a movie " + list.get(i).toString());
            }
        } catch (JSONException e) {
            Log.e(LOG_TAG, "Error while parsing JSON input " + input);
        }
        return list;
    }

    /**
     * Fluent builder pattern for generating movie discovery urls
     * Example:
     * Builder
     *   .sortBy(sortParameter)
     *   .includeAdult()
     *   .primaryReleaseYear(1999)
     *   .build();
     *
     * Each new call adds a new constraint to be specified in the url e.g. voteAvgMoreThan(5)
     * A call to build method is necessary to convert the added constraints into a proper url
     */
    public static class Builder {
        /**
         * Calls from API are appended to this string builder
         */
        private StringBuilder query;

        // Labels for parameters and constrains
        public static final String LABEL_PAGE = "page";
        public static final String LABEL_INCLUDE_ADULT = "include_adult";
        public static final String LABEL_PRIMARY_RELEASE_YEAR = "primary_release_year";
        public static final String LABEL_RELEASE_DATE_GTE = "release_date.gte";
        public static final String LABEL_RELEASE_DATE_LTE = "release_date.lte";
        private static final String LABEL_VOTE_COUNT_GREATER_THEN = "vote_count.gte";
        private static final String LABEL_VOTE_COUNT_LESS_THEN = "vote_count.lte";
        private static final String LABEL_VOTE_AVERAGE_MORE_THEN = "vote_average.gte";
        private static final String LABEL_VOTE_AVERAGE_LESS_THEN = "vote_average.lte";

        /**
         * Start a series of calls to specify the url
         */
        public Builder (String locale) {

            // Every method below prefixes its parameter with "&", so this starting URL must
            // already carry a query string.
            query = new StringBuilder(MovieDiscoverAPI.getMovieDiscoverURL(locale));
        }

        /**
         * Sort the movie results by the given sort parameter
         */
        public Builder sortBy(String sortBy) {
            // The argument is a bare SortBy value such as "popularity.desc"; it is appended as
            // the value of "sort_by".
            query.append("&sort_by=").append(sortBy);
            return this;
        }

        /**
         * Calling this method will include the adult movies in the search results.
         */
        public Builder includeAdult() {
            query.append("&").append(LABEL_INCLUDE_ADULT)
                    .append("=true");
            return this;
        }

        /**
         * Selects a page of the resulting lists of movies. For instance, getting a page 2 of any given result.
         */
        public Builder selectPage(int page) {
            // Calls are not deduplicated, so calling this twice leaves two "page" parameters in
            // the URL.
            query.append("&").append(LABEL_PAGE)
                    .append("=" + page);
            return this;
        }

        /**
         * Specifies the primary release year of the movies to be discovered
         */
        public Builder primaryReleaseYear(int year) {
            query.append("&").append(LABEL_PRIMARY_RELEASE_YEAR)
                    .append("=" + year);
            return this;
        }

        /**
         * Return all the movies that have a release date equal or greater than the date specified
         */
        public Builder releasedAfter(String date) {
            // The date is appended verbatim, without URL encoding, so it must already be in the
            // form the service expects.
            query.append("&").append(LABEL_RELEASE_DATE_GTE)
                    .append("=" + date);
            return this;
        }

        /**
         * Return all the movies that have a release date equal or less than the date specified
         */
        public Builder releasedBefore(String date) {
            query.append("&").append(LABEL_RELEASE_DATE_LTE)
                    .append("=" + date);
            return this;
        }

        /**
         * Returns movies that have a total number of votes equal or higher than the specified votes.
         * Also check out voteTotalLessThen.
         */
        public Builder voteTotalMoreThan(int votes) {
            // The lower and upper vote-count bounds are separate parameters and are appended
            // independently of each other.
            query.append("&").append(LABEL_VOTE_COUNT_GREATER_THEN)
                    .append("=" + votes);
            return this;
        }

        /**
         * Returns movies that have a total number of votes equal or lower than the specified votes.
         * Also check out voteTotalMoreThan.
         */
        public Builder voteTotalLessThen(int votes) {
            query.append("&").append(LABEL_VOTE_COUNT_LESS_THEN)
                    .append("=" + votes);
            return this;
        }

        /**
         * Return all the movies whose averageVote is equal or greater than the specified vote.
         */
        public Builder voteAvgMoreThan(double vote) {
            // The double goes through Java's default conversion, so 5 becomes
            // "vote_average.gte=5.0".
            query.append("&").append(LABEL_VOTE_AVERAGE_MORE_THEN)
                    .append("=" + vote);
            return this;
        }

        /**
         * Return all the movies whose averageVote is equal or less than the specified vote.
         */
        public Builder voteAvgLessThan(double vote) {
            query.append("&").append(LABEL_VOTE_AVERAGE_LESS_THEN)
                    .append("=" + vote);
            return this;
        }

        /**
         * Call after calling other constrains and get the final url to be called
         */
        public String build() {
            // Returns the URL as built so far. The builder can keep being extended and built
            // again.
            return query.toString();
        }

    }

}
