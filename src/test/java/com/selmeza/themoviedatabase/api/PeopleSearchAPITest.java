/*
 * Checks that getPeople turns search results into Person objects and builds each description from
 * the person's known_for items. The description is a fixed resource prefix followed by titles,
 * each ending in a newline. The test items reuse the movie and TV discover helpers with a
 * media_type added, so each parses as a full item of its kind.
 */
package com.selmeza.themoviedatabase.api;

import com.selmeza.themoviedatabase.AppTestBase;
import com.selmeza.themoviedatabase.model.Person;
import com.selmeza.themoviedatabase.views.config.Config;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;

public class PeopleSearchAPITest extends AppTestBase {

    @Test
    public void getPeopleReadsKnownForIntoTheRowDescriptionMoviesBeforeSeries() throws Exception {
        // The description prefix is a resource string, so resources must be set before parsing.
        Config.setAppResources(RuntimeEnvironment.getApplication().getResources());
        // A series comes first and two movies follow; only the movie titles appear, in array
        // order, with the series left out.
        JSONObject both = person(2001, "Mara Lindqvist").put("known_for", new JSONArray()
                .put(new JSONObject(TVDiscoverAPITest.tv(1100, "The Lighthouse Keepers")).put("media_type", "tv"))
                .put(new JSONObject(MovieDiscoverAPITest.movie(101, "The Glass Harbor")).put("media_type", "movie"))
                .put(new JSONObject(MovieDiscoverAPITest.movie(303, "Midnight Orchard")).put("media_type", "movie")));
        JSONObject series = person(2002, "Tomasz Wierzbicki").put("known_for", new JSONArray()
                .put(new JSONObject(TVDiscoverAPITest.tv(1200, "Byte Club")).put("media_type", "tv")));

        List<Person> people = PeopleSearchAPI.getPeople(new JSONObject().put("results", new JSONArray()
                .put(both).put(series).put(person(2004, "Samuel Okafor"))).toString());

        assertEquals(3, people.size());
        assertEquals("Znany z: The Glass Harbor\nMidnight Orchard\n", people.get(0).getLabelDescription());
        // A person known only for a series gets the series name in the description.
        assertEquals("Znany z: Byte Club\n", people.get(1).getLabelDescription());
        // No known_for key leaves just the prefix, with no newline.
        assertEquals("Znany z: ", people.get(2).getLabelDescription());
        assertEquals(Double.valueOf(3.5), people.get(2).getPopularity());
    }

    private static JSONObject person(int id, String name) throws Exception {
        return new JSONObject().put("id", id).put("name", name).put("popularity", 3.5).put("profile_path", "/" + id + ".jpg");
    }
}
