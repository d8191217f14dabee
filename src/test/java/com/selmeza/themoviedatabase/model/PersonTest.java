/*
 * Checks that Person reads a person's details and known-for credits from JSON. Present keys fill
 * the getters, and missing optional keys leave defaults taken from the app's string resources. A
 * missing id halts the read. Known-for entries are split by media_type into a movie list and a
 * series list.
 */
package com.selmeza.themoviedatabase.model;

import com.selmeza.themoviedatabase.AppTestBase;
import com.selmeza.themoviedatabase.R;
import com.selmeza.themoviedatabase.views.config.Config;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

public class PersonTest extends AppTestBase {

    /**
     * Runs before each test, because the defaults asserted below are resource strings that Person
     * looks up through Config.
     */
    @Before
    public void appResources() {
        Config.setAppResources(RuntimeEnvironment.getApplication().getResources());
    }

    @Test
    public void detailsKeepDefaultsForMissingKeysAndStopAtAMissingRequiredOne() {
        Person full = new Person("{\"biography\":\"Actor.\",\"birthday\":\"1979-11-02\",\"gender\":2,\"id\":2002,"
                + "\"name\":\"Tomasz Wierzbicki\",\"profile_path\":\"/w-1.jpg\"}");
        assertEquals("Actor.", full.getmBiography());
        assertEquals("1979-11-02", full.getmBirthdate());
        // Numeric details come back as Integer, so the expected values are boxed for assertEquals
        // to compare like with like.
        assertEquals(Integer.valueOf(2), full.getmGender());
        assertEquals(Integer.valueOf(2002), full.getmId());
        assertEquals("Tomasz Wierzbicki", full.getmName());
        assertEquals("/w-1.jpg", full.getmProfilePath());

        // An empty biography becomes the default text (which ViewPerson replaces with the other language's);
        // a missing birthday and gender keep their defaults.
        Person sparse = new Person("{\"biography\":\"\",\"id\":2003,\"name\":\"Elena Duarte\",\"profile_path\":null}");
        assertEquals(string(R.string.person_biography_default), sparse.getmBiography());
        assertEquals(string(R.string.pesron_birthday_default), sparse.getmBirthdate());
        // -1 is the default for a missing gender, and the same value marks a missing id below.
        assertEquals(Integer.valueOf(-1), sparse.getmGender());
        assertEquals("Elena Duarte", sparse.getmName());

        // id is required: without it nothing after it is read.
        Person noId = new Person("{\"birthday\":\"1990-03-17\",\"name\":\"Jonah Pritchard\",\"profile_path\":\"/p.jpg\"}");
        // birthday is read before id, so it is kept, while name after id keeps the "null" default
        // string.
        assertEquals("1990-03-17", noId.getmBirthdate());
        assertEquals(Integer.valueOf(-1), noId.getmId());
        assertEquals("null", noId.getmName());
    }

    @Test
    public void knownForSplitsMoviesFromSeriesAndStopsAtAnEntryWithoutMediaType() {
        Person person = new Person("{\"id\":2001,\"name\":\"Mara Lindqvist\",\"profile_path\":\"/l.jpg\",\"known_for\":["
                + "{\"media_type\":\"movie\",\"id\":101,\"title\":\"The Glass Harbor\"},"
                + "{\"media_type\":\"tv\",\"id\":1100,\"name\":\"The Lighthouse Keepers\"},"
                + "{\"id\":606,\"title\":\"Signal Lost\"},"
                + "{\"media_type\":\"movie\",\"id\":404,\"title\":\"Paper Kingdoms\"}]}");

        // Of the four entries, the movie and the tv one are read. The third has no media_type,
        // which ends the loop, so the last movie is never added and each list holds one item.
        assertEquals(1, person.getmCastInMovie().size());
        assertEquals(1, person.getmCastInTV().size());
    }

    /**
     * Resolves a string resource through the Robolectric application, giving the text a parsed
     * default should equal.
     */
    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
