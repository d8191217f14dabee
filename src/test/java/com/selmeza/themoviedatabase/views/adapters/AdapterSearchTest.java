/*
 * Tests AdapterSearch.addAll sorting a mix of movies, series and people. The second argument picks
 * the key: 0 sorts by popularity, 1 by title. The boolean picks the direction. Only title and
 * popularity differ between the items; each kind shares one id, so nothing else tells them apart.
 */
package com.selmeza.themoviedatabase.views.adapters;

import com.selmeza.themoviedatabase.AppTestBase;
import com.selmeza.themoviedatabase.R;
import com.selmeza.themoviedatabase.model.Movie;
import com.selmeza.themoviedatabase.model.Person;
import com.selmeza.themoviedatabase.model.TV;
import com.selmeza.themoviedatabase.model.interfaces.DisplayableOnList;
import com.selmeza.themoviedatabase.views.config.Config;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class AdapterSearchTest extends AppTestBase {

    @Test
    public void popularityShowsTheMostPopularFirstWhenAscendingAndNamesSortByCaseSensitiveTitle() throws Exception {
        Config.setAppResources(RuntimeEnvironment.getApplication().getResources());
        List<DisplayableOnList> results = Arrays.asList(movie("Zeta", 10.5), tv("alpha", 30.25), person("Mara", 20.0), movie("Beta", 40.75));
        AdapterSearch adapter = new AdapterSearch(RuntimeEnvironment.getApplication(), R.layout.list_item_search);

        // Sort by popularity with true puts the highest first: 40.75, 30.25, 20.0, 10.5.
        adapter.addAll(results, 0, true);
        assertEquals(Arrays.asList("Beta", "alpha", "Mara", "Zeta"), titles(adapter));
        // False reverses that order, lowest popularity first.
        adapter.addAll(results, 0, false);
        assertEquals(Arrays.asList("Zeta", "Mara", "alpha", "Beta"), titles(adapter));
        // The title sort is case-sensitive: capitals come before lowercase, so "alpha" follows
        // "Zeta".
        adapter.addAll(results, 1, true);
        assertEquals(Arrays.asList("Beta", "Mara", "Zeta", "alpha"), titles(adapter));
        // False reverses the title order as well.
        adapter.addAll(results, 1, false);
        assertEquals(Arrays.asList("alpha", "Zeta", "Mara", "Beta"), titles(adapter));
    }

    /**
     * Reads the title through getLabelTitle, which every DisplayableOnList item provides, whatever
     * its kind.
     */
    private static List<String> titles(AdapterSearch adapter) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            titles.add(adapter.getItem(i).getLabelTitle());
        }
        return titles;
    }

    /**
     * Each factory builds the model from a JSON string shaped like an API result.
     */
    private static Movie movie(String title, double popularity) throws Exception {
        return new Movie(new JSONObject().put("adult", false).put("backdrop_path", "/b.jpg").put("id", 1).put("original_language", "en")
                .put("original_title", title).put("overview", "o").put("popularity", popularity).put("poster_path", "/p.jpg")
                .put("release_date", "2024-03-01").put("title", title).put("video", false).put("vote_average", 7.5)
                .put("vote_count", 120).toString());
    }

    private static TV tv(String name, double popularity) throws Exception {
        return new TV(new JSONObject().put("poster_path", "/p.jpg").put("popularity", popularity).put("id", 2).put("backdrop_path", "/b.jpg")
                .put("vote_average", 7.5).put("overview", "o").put("first_air_date", "2024-03-01")
                .put("origin_country", new JSONArray().put("PL")).put("original_language", "pl").put("vote_count", 120)
                .put("name", name).put("original_name", name).toString());
    }

    private static Person person(String name, double popularity) throws Exception {
        return new Person(new JSONObject().put("id", 3).put("name", name).put("popularity", popularity).put("profile_path", "/3.jpg").toString());
    }
}
