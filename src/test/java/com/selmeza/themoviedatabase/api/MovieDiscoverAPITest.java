/*
 * Checks the discover URL builder and the reading of a results page into Movie objects. The key is
 * loaded from an app string resource before each test, and expected URLs splice in Config.API_KEY,
 * so they hold for whatever value the resource has. The package-visible movie helper builds one
 * complete result item and is reused by the search and people tests in this package.
 */
package com.selmeza.themoviedatabase.api;

import com.selmeza.themoviedatabase.AppTestBase;
import com.selmeza.themoviedatabase.R;
import com.selmeza.themoviedatabase.api.values.SortBy;
import com.selmeza.themoviedatabase.model.Movie;
import com.selmeza.themoviedatabase.views.config.Config;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MovieDiscoverAPITest extends AppTestBase {

    @Before
    public void setKey() {
        // No @After puts back the previous value, so this resource key stays in Config for later
        // tests.
        Config.API_KEY = RuntimeEnvironment.getApplication().getString(R.string.TMDB_API_KEY);
    }

    @Test
    public void builderAppendsTheSortValueAsSortByAndEachFilterAsANameValuePair() {
        // Parameters follow the key and the constructor's language in the order the builder
        // methods are called: sort_by, primary_release_year, vote_count.gte, then page.
        assertEquals("https://api.themoviedb.org/3/discover/movie?api_key=" + Config.API_KEY + "&language=pl"
                        + "&sort_by=popularity.desc&primary_release_year=2024&vote_count.gte=100&page=3",
                new MovieDiscoverAPI.Builder("pl").sortBy(SortBy.POPULARITY_DESCENDING).primaryReleaseYear(2024)
                        .voteTotalMoreThan(100).selectPage(3).build());
        // With only a sort chosen, no page parameter is added.
        assertEquals("https://api.themoviedb.org/3/discover/movie?api_key=" + Config.API_KEY + "&language=en&sort_by=vote_average.asc",
                new MovieDiscoverAPI.Builder("en").sortBy(SortBy.VOTE_AVERAGE_ASCENDING).build());
    }

    @Test
    public void getMoviesReadsTheResultsUpToTheFirstBadEntry() throws Exception {
        // The third element is the number 5, not an object, so reading stops there and Gamma after
        // it is lost.
        String page = "{\"page\":1,\"results\":[" + movie(7, "Alpha") + "," + movie(8, "Beta") + ",5," + movie(9, "Gamma") + "]}";
        List<Movie> movies = MovieDiscoverAPI.getMovies(page);
        assertEquals(Arrays.asList("Alpha", "Beta"), movies.stream().map(Movie::getTitle).collect(Collectors.toList()));
        assertEquals(Integer.valueOf(8), movies.get(1).getId());
        // A response without "results" gives an empty list instead of throwing.
        assertTrue(MovieDiscoverAPI.getMovies("{\"status_code\":34}").isEmpty());
    }

    /** A discover/search movie item with every key Movie requires. */
    static String movie(int id, String title) throws Exception {
        // Popularity is id * 1.5, so id 7 gives 10.5; other tests start from this item and
        // overwrite popularity and the vote fields with put.
        return new JSONObject().put("adult", false).put("backdrop_path", "/b.jpg").put("id", id).put("original_language", "en")
                .put("original_title", title).put("overview", "Overview of " + title).put("popularity", id * 1.5)
                .put("poster_path", "/p.jpg").put("release_date", "2024-03-01").put("title", title).put("video", false)
                .put("vote_average", 7.5).put("vote_count", 120).toString();
    }
}
