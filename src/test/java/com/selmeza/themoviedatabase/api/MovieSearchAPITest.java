/*
 * Checks the movie and multi search URL builders and the three static sorts of MovieSearchAPI.
 * Each test movie starts from the discover helper's complete item, with popularity, vote average
 * and vote count overwritten, so only those fields tell the movies apart. The sort tests expect
 * ascending order and check that equal keys keep their input order.
 */
package com.selmeza.themoviedatabase.api;

import com.selmeza.themoviedatabase.AppTestBase;
import com.selmeza.themoviedatabase.R;
import com.selmeza.themoviedatabase.model.Movie;
import com.selmeza.themoviedatabase.views.config.Config;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;

public class MovieSearchAPITest extends AppTestBase {

    @Test
    public void builderEncodesTheQueryAsUtf8FormText() {
        Config.API_KEY = RuntimeEnvironment.getApplication().getString(R.string.TMDB_API_KEY);
        // Form encoding turns the space into "+", the "&" into "%26" so it cannot split the query
        // into another parameter, and non-ASCII letters into percent-escaped UTF-8 bytes.
        assertEquals("https://api.themoviedb.org/3/search/movie?api_key=" + Config.API_KEY + "&language=pl&query=%C5%81%C3%B3d%C5%BA+%26+Co",
                new MovieSearchAPI.Builder("pl").appendQuery("Łódź & Co").build());
        // Multi search uses the /search/multi path with the same parameter layout.
        assertEquals("https://api.themoviedb.org/3/search/multi?api_key=" + Config.API_KEY + "&language=pl&query=Dune",
                new MultiSearchAPI.Builder("pl").appendQuery("Dune").build());
    }

    @Test
    public void sortsPutTheLowestFirstAndKeepEqualVoteCountsInTheirOrder() throws Exception {
        // Popularity ascending is B 12.0, D 30.1, A 50.5, C 98.2; average vote ascending is D 5.2,
        // B 6.4, A 7.1, C 8.0.
        Movie a = movie("A", 50.5, 7.1, 300), b = movie("B", 12.0, 6.4, 100), c = movie("C", 98.2, 8.0, 300), d = movie("D", 30.1, 5.2, 40);
        // Each sort gets its own mutable copy, so one call's ordering cannot affect the next.
        assertEquals(Arrays.asList("B", "D", "A", "C"), titles(MovieSearchAPI.sortByPopularity(new ArrayList<>(Arrays.asList(a, b, c, d)))));
        assertEquals(Arrays.asList("D", "B", "A", "C"), titles(MovieSearchAPI.sortByAverageVote(new ArrayList<>(Arrays.asList(a, b, c, d)))));
        // Counts are D 40, B 100, then C and A tied at 300; C was before A in the input and must
        // stay before it, so the sort must be stable.
        assertEquals(Arrays.asList("D", "B", "C", "A"), titles(MovieSearchAPI.sortByVoteCount(new ArrayList<>(Arrays.asList(c, d, b, a)))));
    }

    private static Movie movie(String title, double popularity, double voteAverage, int voteCount) throws Exception {
        // Every movie gets id 1, so the overwritten keys are the only differences.
        return new Movie(new JSONObject(MovieDiscoverAPITest.movie(1, title)).put("popularity", popularity)
                .put("vote_average", voteAverage).put("vote_count", voteCount).toString());
    }

    private static List<String> titles(List<Movie> movies) {
        return movies.stream().map(Movie::getTitle).collect(Collectors.toList());
    }
}
