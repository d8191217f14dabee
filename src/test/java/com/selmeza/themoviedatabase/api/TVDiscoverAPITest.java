/*
 * Checks the TV discover URL builder and the reading of a results page into TV objects. The key is
 * loaded from an app string resource before each test, and expected URLs splice in Config.API_KEY.
 * The package-visible tv helper builds one complete series item and is reused by the search and
 * people tests.
 */
package com.selmeza.themoviedatabase.api;

import com.selmeza.themoviedatabase.AppTestBase;
import com.selmeza.themoviedatabase.R;
import com.selmeza.themoviedatabase.api.values.SortBy;
import com.selmeza.themoviedatabase.model.TV;
import com.selmeza.themoviedatabase.views.config.Config;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class TVDiscoverAPITest extends AppTestBase {

    @Before
    public void setKey() {
        // Nothing puts back the previous key, so this value stays in Config for later tests.
        Config.API_KEY = RuntimeEnvironment.getApplication().getString(R.string.TMDB_API_KEY);
    }

    @Test
    public void builderAppendsTheSortValueAsSortByAndEachFilterAsANameValuePair() {
        // Parameters follow the language in call order: sort_by, vote_count.gte, then page; no
        // year filter is set for series here.
        assertEquals("https://api.themoviedb.org/3/discover/tv?api_key=" + Config.API_KEY + "&language=en"
                        + "&sort_by=popularity.desc&vote_count.gte=100&page=2",
                new TVDiscoverAPI.Builder("en").sortBy(SortBy.POPULARITY_DESCENDING).voteTotalMoreThan(100).selectPage(2).build());
    }

    @Test
    public void getTVReadsTheResultsUpToTheFirstBadEntry() throws Exception {
        // The second element is an empty array, not an object, so reading stops there and Beta is
        // dropped.
        String page = "{\"results\":[" + tv(11, "Alpha") + ",[]," + tv(12, "Beta") + "]}";
        assertEquals(Arrays.asList("Alpha"), TVDiscoverAPI.getTV(page).stream().map(TV::getmName).collect(Collectors.toList()));
        // An error-shaped response without "results" gives an empty list.
        assertTrue(TVDiscoverAPI.getTV("{\"status_code\":34}").isEmpty());
    }

    /** A discover/search TV item with every key TV requires. */
    static String tv(int id, String name) throws Exception {
        // Popularity is id * 1.5, so id 11 gives 16.5; origin_country is an array with one code,
        // and the name and original name are the same.
        return new JSONObject().put("poster_path", "/p.jpg").put("popularity", id * 1.5).put("id", id).put("backdrop_path", "/b.jpg")
                .put("vote_average", 7.5).put("overview", "Overview of " + name).put("first_air_date", "2024-03-01")
                .put("origin_country", new org.json.JSONArray().put("PL")).put("original_language", "pl").put("vote_count", 120)
                .put("name", name).put("original_name", name).toString();
    }
}
