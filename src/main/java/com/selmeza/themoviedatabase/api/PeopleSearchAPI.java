/*
 * Builds TMDB person search URLs and parses person search results. Builder starts from
 * getPeopleSearchBaseURL(locale), which runs the "search/person" URL through
 * GeneralUtils.appendApiKey and then GeneralUtils.appendLocale. Each builder call then appends one
 * "&name=value" pair, in call order, until build returns the text. getPeople turns a response's
 * "results" array into Person objects, and sortByPopularity reorders such a list in place.
 */
package com.selmeza.themoviedatabase.api;

import android.util.Log;

import com.selmeza.themoviedatabase.api.utils.GeneralUtils;
import com.selmeza.themoviedatabase.model.Person;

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
 * API Utils for performing People Search Queries
 */
public class PeopleSearchAPI {

    private static final String LOG_TAG = "PeopleSearchAPI";

    private static final String ENC_CODE = "UTF-8";

    public static final String LABEL_RESULTS = "results";

    private static String getPeopleSearchBaseURL() {
        StringBuilder sb = new StringBuilder("https://api.themoviedb.org/3/")
                .append("search/person");
        return GeneralUtils.appendApiKey(sb.toString());
    }

    private static String getPeopleSearchBaseURL(String locale) {
        return GeneralUtils.appendLocale(getPeopleSearchBaseURL(), locale);
    }

    /**
     * Reads the "results" array. On a JSONException it logs the whole input and returns what was
     * parsed before the failure, which is an empty list when the input is not JSON or has no
     * "results".
     */
    public static List<Person> getPeople(String input) {
        List<Person> list = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(input);
            JSONArray results = jsonObject.getJSONArray(LABEL_RESULTS);

            for(int i=0; i<results.length(); i++) {
                JSONObject currPerson = results.getJSONObject(i);
                list.add(new Person(currPerson.toString()));
                Log.d(LOG_TAG, "Succesfully parsed Person " + list.get(i).toString());
            }
        } catch (JSONException e) {
            Log.e(LOG_TAG, "Error while parsing JSON input " + input);
        }
        return list;
    }

    /**
     * Sorts the given list itself by ascending popularity, lowest first, and returns that same
     * list rather than a copy; Collections.sort is stable, so people with equal popularity keep
     * their relative order.
     */
    public static List<Person> sortByPopularity(List<Person> input) {
        Collections.sort(input, new Comparator<Person>() {
            @Override
            public int compare(Person lhs, Person rhs) {
                if (lhs.getmPopularity() < rhs.getmPopularity()) {
                    return -1;
                }
                else if (lhs.getmPopularity() == rhs.getmPopularity()) {
                    return 0;
                } else {
                    return 1;
                }
            }
        });
        return input;
    }

    /**
     * Fluent builder pattern for person search queries
     * Example:
     * Builder
     *   .appendQuery(name)
     *   .includeAdult()
     *   .build();
     *
     * Each new call adds a new constraint to be specified in the url
     * A call to build method is necessary to convert the added constraints into a proper url
     */
    public static final class Builder {

        /**
         * Holds the URL built so far. Nothing is ever removed, so calling a method twice leaves
         * both parameters in the URL, e.g. getPage(1).getPage(2) gives "&page=1&page=2".
         */
        private StringBuilder query;

        private static final String LABEL_INCLUDE_ADULT = "include_adult";

        private static final String LABEL_PAGE = "page";

        private static final String LABEL_REGION = "region";

        public Builder(String locale) {
            query = new StringBuilder(PeopleSearchAPI.getPeopleSearchBaseURL(locale));
        }

        /**
         * The text is URL-encoded as UTF-8, so "Tom Hanks" becomes "&query=Tom+Hanks". If encoding
         * fails, "&query=" has already been appended and stays with no value, and the failure is
         * only logged.
         */
        public Builder appendQuery(String input) {
            query.append("&query=");
            try {
                query.append(URLEncoder.encode(input, PeopleSearchAPI.ENC_CODE));
            } catch (UnsupportedEncodingException e) {
                Log.e(LOG_TAG, "Error encoding string " + input);
            }
            return this;
        }

        public Builder includeAdult() {
            query.append("&").append(LABEL_INCLUDE_ADULT)
                    .append("=true");
            return this;
        }

        public Builder getPage(int page) {
            query.append("&").append(LABEL_PAGE)
                    .append("=").append(page);
            return this;
        }

        /**
         * Unlike appendQuery, this appends the region without encoding, so the value must already
         * be URL-safe, e.g. "US" gives "&region=US".
         */
        public Builder getRegion(String region) {
            query.append("&").append(LABEL_REGION)
                    .append("=").append(region);
            return this;
        }

        public String build() {
            return query.toString();
        }

    }

}
