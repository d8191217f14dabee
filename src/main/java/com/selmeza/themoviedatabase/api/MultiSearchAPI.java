package com.selmeza.themoviedatabase.api;

import android.util.Log;

import com.selmeza.themoviedatabase.api.utils.GeneralUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Multi Search API
 * Provides an interface for creating the multi search API request
 * Multi search API searches across the TMDBs database and returns the results in one list
 */
public class MultiSearchAPI {

    private static final String LOG_TAG = "MultiSearchAPI";

    // Labels used in the JSON responses
    public static final String LABEL_RESULTS = "results";

    private static final String ENC_CODE = "UTF-8";

    private static String getMultiSearchBaseURL() {
        StringBuilder request = new StringBuilder("https://api.themoviedb.org/3/");
        request.append("search/multi");
        return GeneralUtils.appendApiKey(request.toString());
    }

    /**
     * The key is added first, then the locale. The builder appends its own parameters after both,
     * each with "&".
     */
    private static String getMultiSearchBaseURL(String locale) {
        return GeneralUtils.appendLocale(getMultiSearchBaseURL(), locale);
    }

    /**
     * Fluent builder pattern for generating multi search urls
     * Example:
     * Builder
     *   .appendQuery("Kung Fu Panda")
     *   .includeAdult()
     *   .getPage(2)
     *   .build();
     *
     * Each new call adds a new constraint to be specified in the url
     * A call to build method is necessary to convert the added constraints into a proper url
     */
    public static final class  Builder {

        /**
         * Calls from API are appended to this string builder
         */
        private StringBuilder query;

        private static final String LABEL_PAGE = "page";
        private static final String LABEL_INCLUDE_ADULT = "include_adult";
        private static final String LABEL_REGION = "region";

        public Builder (String locale) {

            query = new StringBuilder(MultiSearchAPI.getMultiSearchBaseURL(locale));
        }

        /**
         * Passes a query to search by
         * @param input String to search for
         * @return this for fluent building
         */
        public Builder appendQuery(String input) {
            // Written before encoding, so an encoding failure leaves an empty query value rather
            // than dropping the parameter.
            query.append("&query=");
            try {
                // Spaces become "+" and characters such as "&" and "=" are percent-escaped, so
                // search text cannot split the URL into extra parameters.
                query.append(URLEncoder.encode(input, MultiSearchAPI.ENC_CODE));
            } catch (UnsupportedEncodingException e) {
                Log.e(LOG_TAG, "Error encoding string " + input);
            }

            return this;
        }

        /**
         * If a multi search should include adult content, e.g. adult movies
         * @return this for fluent building
         */
        public Builder includeAdult() {
            query.append("&").append(LABEL_INCLUDE_ADULT)
                    .append("=true");
            return this;
        }

        /**
         * Select which page of the results the user wants to get
         * @param page Integer representing the page
         * @return this for fluent building
         */
        public Builder getPage(int page) {
            query.append("&").append(LABEL_PAGE)
                    .append("=").append(page);
            return this;
        }

        /**
         * If the search should be limited only to result of particular country e.g. US
         * @param region String value of the country code
         * @return this for fluent building
         */
        public Builder getRegion(String region) {
            // The region code is appended verbatim, without encoding. "US" gives "&region=US".
            query.append("&").append(LABEL_REGION)
                    .append("=").append(region);
            return this;
        }

        /**
         * Call after calling other constrains and get the final url to be called
         */
        public String build() {
            // Repeated calls to a method add repeated parameters. build returns whatever has been
            // appended so far.
            return query.toString();
        }

    }

}
