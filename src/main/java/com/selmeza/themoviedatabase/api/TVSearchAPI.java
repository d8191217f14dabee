/*
 * Builds request URLs for the search/tv endpoint, parses its "results" array into TV objects and
 * sorts such lists. The Builder starts from the base URL with API key and language, and
 * appendQuery, getPage and getFirstAirDateYear each append one parameter before build() returns
 * the string. The three sort helpers share one pattern: an ascending comparator on a single
 * numeric field, applied with Collections.sort to the caller's list.
 */
package com.selmeza.themoviedatabase.api;

import android.util.Log;

import com.selmeza.themoviedatabase.api.utils.GeneralUtils;
import com.selmeza.themoviedatabase.model.TV;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TVSearchAPI {
    private static final String LOG_TAG = "TVSearchAPI";
    private static final String ENC_CODE = "UTF-8";
    public static final String LABEL_RESULTS = "results";

    /**
     * Endpoint plus "?api_key=" and the key; the language and Builder parameters that follow all
     * start with "&".
     */
    private static String getTVSearchBaseURL() {
        String apiURL = "https://api.themoviedb.org/3/" + "search/tv";
        return GeneralUtils.appendApiKey(apiURL);
    }

    private static String getTVSearchBaseURL(String langIso) {
        return GeneralUtils.appendLocale(getTVSearchBaseURL(), langIso);
    }

    /**
     * Parsing matches the discover endpoint: each result is re-serialised for the TV constructor,
     * and a JSONException is logged and returns the entries added before it.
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

    /**
     * Sorts the given list itself and returns that same instance, smallest vote count first;
     * Collections.sort is stable, so ties keep their parsed order. An unmodifiable list makes the
     * sort throw.
     */
    public static List<TV> sortByVoteCount(List<TV> array) {
        Collections.sort(array, new Comparator<TV>() {
            @Override
            public int compare(TV lhs, TV rhs) {
                if(lhs.getmVoteCount() < rhs.getmVoteCount()) {
                    return -1;
                } else if(lhs.getmVoteCount() == rhs.getmVoteCount()) {
                    return 0;
                } else {
                    return 1;
                }
            }
        });
        return array;
    }

    /**
     * Ascending by average vote: averages 8.1, 6.4 and 7.0 come out as 6.4, 7.0, 8.1.
     */
    public static List<TV> sortByAverageVote(List<TV> array) {
        Collections.sort(array, new Comparator<TV>() {
            @Override
            public int compare(TV lhs, TV rhs) {
                if(lhs.getmVoteAverage() < rhs.getmVoteAverage()) {
                    return -1;
                } else if(lhs.getmVoteAverage() == rhs.getmVoteAverage()) {
                    return 0;
                } else {
                    return 1;
                }
            }
        });
        return array;
    }

    /**
     * Ascending by popularity, so the most popular series ends up last.
     */
    public static List<TV> sortByPopularity(List<TV> array) {
        Collections.sort(array, new Comparator<TV>() {
            @Override
            public int compare(TV lhs, TV rhs) {
                if(lhs.getmPopularity() < rhs.getmPopularity()) {
                    return -1;
                } else if(lhs.getmPopularity() == rhs.getmPopularity()) {
                    return 0;
                } else {
                    return 1;
                }
            }
        });
        return array;
    }

    public static final class Builder {
        private static final String LABEL_PAGE = "page";
        private static final String LABEL_FIRST_AIR_DATE_YEAR = "first_air_date_year";

        private StringBuilder query;

        public Builder(String languageCode) {
            query = new StringBuilder(TVSearchAPI.getTVSearchBaseURL(languageCode));
        }

        /**
         * URLEncoder applies form encoding, so "breaking bad" is sent as "breaking+bad". If
         * encoding throws, "&query=" is already in place and stays without a value.
         */
        public Builder appendQuery(String queryString) {
            query.append("&query=");
            try {
                query.append(URLEncoder.encode(queryString, ENC_CODE));
            } catch (UnsupportedEncodingException uex) {
                Log.e(LOG_TAG, "Error encoding string " + queryString);
            }
            return this;
        }

        /**
         * Adds the page parameter and returns the builder; nothing is fetched here.
         */
        public Builder getPage(int page) {
            query.append("&");
            query.append(LABEL_PAGE);
            query.append("=");
            query.append(page);
            return this;
        }

        public Builder getFirstAirDateYear(int year) {
            query.append("&");
            query.append(LABEL_FIRST_AIR_DATE_YEAR);
            query.append("=");
            query.append(year);
            return this;
        }

        public String build() {
            return query.toString();
        }
    }
}
