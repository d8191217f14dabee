package com.selmeza.themoviedatabase.api;

import android.util.Log;

import com.selmeza.themoviedatabase.api.utils.GeneralUtils;
import com.selmeza.themoviedatabase.model.Movie;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Movie Search API
 * Provides an interface for creating the movie search API requests
 */
public class MovieSearchAPI {

    public static final String LOG_TAG = "MovieSearchAPI";

    private static final String ENC_CODE = "UTF-8";

    // Labels used in the JSON responses
    public static final String LABEL_RESULTS = "results";

    /**
     * Returns the base movie search URL where API Key is appended to the end
     */
    private static String getMovieSearchBaseURL() {
        StringBuilder request = new StringBuilder("https://api.themoviedb.org/3/");
        request.append("search/movie");
        return GeneralUtils.appendApiKey(request.toString());
    }

    /**
     * Same locale step as the keyed search URL. Builder starts from this result.
     */
    private static String getMovieSearchBaseURL(String locale) {
        return GeneralUtils.appendLocale(getMovieSearchBaseURL(), locale);
    }

    /**
     * Parse a JSON input into a list of Movie model
     */
    public static List<Movie> getMovies(String input) {
        List<Movie> list = new ArrayList<>();
        try {
            // A parse failure stops at the bad entry. Earlier movies are returned, later ones are
            // dropped, and nothing is thrown.
            JSONObject jsonObject = new JSONObject(input);
            JSONArray results = jsonObject.getJSONArray(LABEL_RESULTS);

            // i indexes both the JSON array and the list. They stay in step because the list
            // starts empty and gains one movie per pass.
            for(int i=0; i<results.length(); i++) {
                JSONObject currMovie = results.getJSONObject(i);
                list.add(new Movie(currMovie.toString()));
                Log.d(LOG_TAG, "Succesfully parsed Movie " + list.get(i).toString());
            }
        } catch (JSONException e) {
            Log.e(LOG_TAG, "Error while parsing JSON input " + input);
        }
        return list;
    }

    /**
     * Sorts the given list in place, smallest vote count first, and returns that same list.
     * Collections.sort is stable, so equal counts keep their incoming order.
     */
    public static List<Movie> sortByVoteCount(List<Movie> input) {
        Collections.sort(input, new Comparator<Movie>() {
            @Override
            public int compare(Movie lhs, Movie rhs) {
                if (lhs.getVoteCount() < rhs.getVoteCount()) {
                    return -1;
                }
                else if (lhs.getVoteCount().intValue() == rhs.getVoteCount().intValue()) {
                        return 0;
                } else {
                    return 1;
                }
            }
        });
        return input;
    }

    /**
     * Sorts ascending by average vote, in place. For example, averages 7.1, 6.4 and 8.0 come back
     * as 6.4, 7.1, 8.0.
     */
    public static List<Movie> sortByAverageVote(List<Movie> input) {
        Collections.sort(input, new Comparator<Movie>() {
            @Override
            public int compare(Movie lhs, Movie rhs) {
                if (lhs.getVoteAverage() < rhs.getVoteAverage()) {
                    return -1;
                }
                else if (lhs.getVoteAverage() == rhs.getVoteAverage()) {
                    return 0;
                } else {
                    return 1;
                }
            }
        });
        return input;
    }

    /**
     * Sorts ascending by popularity, in place, so the most popular movie ends up last.
     */
    public static List<Movie> sortByPopularity(List<Movie> input) {
        Collections.sort(input, new Comparator<Movie>() {
            @Override
            public int compare(Movie lhs, Movie rhs) {
                if (lhs.getPopularity() < rhs.getPopularity()) {
                    return -1;
                }
                else if (lhs.getPopularity() == rhs.getPopularity()) {
                    return 0;
                } else {
                    return 1;
                }
            }
        });
        return input;
    }

    /**
     * Fluent builder pattern for generating movie search urls
     * Example:
     * Builder
     *   .appendQuery("Kung Fu Panda")
     *   .getPage(1)
     *   .build();
     *
     * Each new call adds a new constraint to be specified in the url
     * A call to build method is necessary to convert the added constraints into a proper url
     */
    public static final class Builder {
        /**
         * Calls from API are appended to this string builder
         */
        private StringBuilder query;

        // Labels for parameters and constrains
        private static final String LABEL_PAGE = "page";
        private static final String LABEL_INCLUDE_ADULT = "include_adult";
        private static final String LABEL_PRIMARY_RELEASE_YEAR = "primary_release_year";

        /**
         * Starts the construction of the movie search url
         * Calls to the built are appended to the query string
         */
        public Builder (String locale) {
            query = new StringBuilder(MovieSearchAPI.getMovieSearchBaseURL(locale));
        }

        /**
         * Set the text query to be used when searching a movie
          */
        public Builder appendQuery(String input) {
            // The label is written before encoding, so if encoding fails the URL still ends with
            // an empty "query=" value.
            query.append("&query=");
            try {
                // Form encoding turns spaces into "+", so "Kung Fu Panda" becomes "Kung+Fu+Panda".
                query.append(URLEncoder.encode(input, ENC_CODE));
            } catch (UnsupportedEncodingException e) {
                Log.e(LOG_TAG, "Error encoding string " + input);
            }
            return this;
        }

        /**
         * Include Adult movies in the search results
         */
        public Builder includeAdult() {
            query.append("&").append(LABEL_INCLUDE_ADULT)
                    .append("=true");
            return this;
        }

        /**
         * Select which page to be displayed.
         */
        public Builder getPage(int page) {
            // Page 2 gives "&page=2".
            query.append("&").append(LABEL_PAGE)
                    .append("=").append(page);
            return this;
        }

        /**
         * Specify the primary release year of the movies
         * the user wants to search
         * @param year Desired release year
         */
        public Builder releasedIn(int year) {
            // 1999 gives "&primary_release_year=1999".
            query.append("&").append(LABEL_PRIMARY_RELEASE_YEAR)
                    .append("=").append(year);
            return this;
        }

        /**
         * Call after calling other constrains and get the final url to be called
         */
        public String build() {
            return query.toString();
        }
    }

}
