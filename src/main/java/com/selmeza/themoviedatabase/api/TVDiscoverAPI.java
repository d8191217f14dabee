/*
 * Builds request URLs for the discover/tv endpoint of The Movie Database API and turns its JSON
 * responses into TV objects. A Builder starts from the base URL with the API key and language
 * already attached, and each filter method appends one "&name=value" pair to its StringBuilder, so
 * filters chain in any order before build(). getTV works apart from the Builder, reading the
 * "results" array of a response body fetched elsewhere.
 */
package com.selmeza.themoviedatabase.api;

import android.util.Log;

import com.selmeza.themoviedatabase.api.utils.GeneralUtils;
import com.selmeza.themoviedatabase.model.TV;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class TVDiscoverAPI {
    private static final String LOG_TAG = "TVDiscoverAPI";
    public static final String LABEL_RESULTS = "results";

    /**
     * Yields the endpoint followed by "?api_key=" and the key; that "?" is what lets every later
     * parameter begin with "&".
     */
    private static String getTVDiscoveryURL() {
        String apiURL = "https://api.themoviedb.org/3/"
                + "discover/tv";
        return GeneralUtils.appendApiKey(apiURL);
    }

    /**
     * The key has to come first, since appendLocale only adds "&language=" plus the code and never
     * a "?".
     */
    private static String getTVDiscoveryURL(String langIso) {
        return GeneralUtils.appendLocale(getTVDiscoveryURL(), langIso);
    }

    /**
     * Each result object is re-serialised and handed to the TV constructor. A JSONException is
     * logged and ends parsing, and the series added so far are returned, so a malformed body gives
     * an empty or partial list rather than an exception.
     */
    public static List<TV> getTV(String jsonString) {
        List<TV> tvList = new ArrayList<>();
        try {
            JSONArray json = new JSONObject(jsonString).getJSONArray(LABEL_RESULTS);
            for(int i = 0; i < json.length(); i++) {
                JSONObject obj = json.getJSONObject(i);
                tvList.add(new TV(obj.toString()));
                Log.d(LOG_TAG, "Succesfully parsed TV series " + tvList.get(i).toString());
            }
        } catch (JSONException jex) {
            Log.e(LOG_TAG, "Error while parsing JSON input " + jsonString);
        }
        return tvList;
    }

    public static class Builder {
        private static final String LABEL_PAGE = "page";
        private static final String LABEL_PRIMARY_RELEASE_YEAR = "first_air_date_year";
        private static final String LABEL_AIR_DATE_LTE = "air_date.lte";
        private static final String LABEL_AIR_DATE_GTE = "air_date.gte";
        private static final String LABEL_VOTE_COUNT_GREATER_THEN = "vote_count.gte";
        private static final String LABEL_VOTE_AVERAGE_MORE_THEN = "vote_average.gte";

        /**
         * Only grows and is never reset, so calling a method twice sends that parameter twice.
         */
        private StringBuilder query;

        public Builder(String languageCode) {
            query = new StringBuilder(TVDiscoverAPI.getTVDiscoveryURL(languageCode));
        }

        /**
         * The argument is a bare SortBy value, e.g. "popularity.desc"; it is appended as the value
         * of "sort_by".
         */
        public Builder sortBy(String sortBy) {
            // The value is appended verbatim, without URL encoding.
            query.append("&sort_by=");
            query.append(sortBy);
            return this;
        }

        public Builder primaryReleaseYear(int year) {
            query.append("&");
            query.append(LABEL_PRIMARY_RELEASE_YEAR);
            query.append("=" + year);
            return this;
        }

        /**
         * Filter and only include TV episodes with an air date greater
         * than or equal to the value
         * @param gte The value
         */
        public Builder airedAfter(String gte) {
            // The date text is passed through as given, with no format check.
            query.append("&");
            query.append(LABEL_AIR_DATE_GTE);
            query.append("=" + gte);
            return this;
        }

        /**
         * Filter and only include TV episodes with an air date
         * less than or equal to the value
         *
         * @param lte The value
         */
        public Builder airedBefore(String lte) {
            query.append("&");
            query.append(LABEL_AIR_DATE_LTE);
            query.append("=" + lte);
            return this;
        }

        public Builder selectPage(int page) {
            query.append("&");
            query.append(LABEL_PAGE);
            query.append("=" + page);
            return this;
        }

        public Builder voteTotalMoreThan(int greaterThan) {
            query.append("&");
            query.append(LABEL_VOTE_COUNT_GREATER_THEN);
            query.append("=" + greaterThan);
            return this;
        }

        public Builder voteAvgMoreThan(double moreThan) {
            query.append("&");
            query.append(LABEL_VOTE_AVERAGE_MORE_THEN);
            // String concatenation renders the double, so 7 is sent as "7.0" and 7.5 as "7.5".
            query.append("=" + moreThan);
            return this;
        }

        /**
         * Returns the URL built so far; the builder stays usable and later calls keep appending to
         * it.
         */
        public String build() {
            return query.toString();
        }
    }
}
