/*
 * Checks the TV search URL builder and the three static sorts of TVSearchAPI. The test series
 * start from the discover helper's item with popularity, vote average and vote count overwritten.
 * The sort test expects ascending order and checks that ties keep their input order under two
 * different keys.
 */
package com.selmeza.themoviedatabase.api;

import com.selmeza.themoviedatabase.AppTestBase;
import com.selmeza.themoviedatabase.R;
import com.selmeza.themoviedatabase.model.TV;
import com.selmeza.themoviedatabase.views.config.Config;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;

public class TVSearchAPITest extends AppTestBase {

    @Test
    public void builderEncodesTheQueryAsUtf8FormText() {
        Config.API_KEY = RuntimeEnvironment.getApplication().getString(R.string.TMDB_API_KEY);
        // Form encoding makes the literal plus "%2B" and the question mark "%3F", while the space
        // becomes "+", so neither changes the query's meaning.
        assertEquals("https://api.themoviedb.org/3/search/tv?api_key=" + Config.API_KEY + "&language=en&query=Wis%C5%82a+%2B+%3F",
                new TVSearchAPI.Builder("en").appendQuery("Wisła + ?").build());
    }

    @Test
    public void sortsPutTheLowestFirstAndKeepTiesInTheirOrder() throws Exception {
        // A and B share a vote average of 7.1, making a tie for the average sort.
        TV a = tv("A", 50.5, 7.1, 300), b = tv("B", 12.0, 7.1, 100), c = tv("C", 98.2, 8.0, 300), d = tv("D", 30.1, 5.2, 40);
        assertEquals(Arrays.asList("B", "D", "A", "C"), names(TVSearchAPI.sortByPopularity(new ArrayList<>(Arrays.asList(a, b, c, d)))));
        // The input order is a, c, b, d; sorted it is D 5.2, then A and B tied at 7.1 in input
        // order, then C 8.0.
        assertEquals(Arrays.asList("D", "A", "B", "C"), names(TVSearchAPI.sortByAverageVote(new ArrayList<>(Arrays.asList(a, c, b, d)))));
        // Counts are D 40, B 100, then C and A tied at 300, which keep their input order c before
        // a.
        assertEquals(Arrays.asList("D", "B", "C", "A"), names(TVSearchAPI.sortByVoteCount(new ArrayList<>(Arrays.asList(c, d, b, a)))));
    }

    private static TV tv(String name, double popularity, double voteAverage, int voteCount) throws Exception {
        // Each series gets id 1, so only the overwritten keys differ.
        return new TV(new JSONObject(TVDiscoverAPITest.tv(1, name)).put("popularity", popularity)
                .put("vote_average", voteAverage).put("vote_count", voteCount).toString());
    }

    private static List<String> names(List<TV> series) {
        return series.stream().map(TV::getmName).collect(Collectors.toList());
    }
}
