/*
 * Checks how PersonCast reads a credit for a movie and for a series, and which defaults are left
 * when keys are missing. A movie credit takes its name and date from title and release_date, and a
 * series credit from name and first_air_date. App resources are handed to Config before each test
 * because a missing character falls back to a resource string.
 */
package com.selmeza.themoviedatabase.model;

import com.selmeza.themoviedatabase.AppTestBase;
import com.selmeza.themoviedatabase.R;
import com.selmeza.themoviedatabase.views.config.Config;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

public class PersonCastTest extends AppTestBase {

    @Before
    public void appResources() {
        Config.setAppResources(RuntimeEnvironment.getApplication().getResources());
    }

    @Test
    public void aMovieCreditShowsItsTitleAndReleaseDateAndASeriesCreditItsNameAndFirstAirDate() {
        PersonCast movie = new PersonCast("{\"character\":\"Rook\",\"credit_id\":\"c1\",\"id\":808,\"title\":\"Iron Meridian\","
                + "\"media_type\":\"movie\",\"release_date\":\"2026-10-23\",\"poster_path\":\"/im.jpg\"}");
        // For a movie credit, getName returns the title and getFirstAirDate returns the release
        // date.
        assertEquals("Iron Meridian", movie.getName());
        assertEquals("2026-10-23", movie.getFirstAirDate());
        // For a cast credit the role is the character.
        assertEquals("Rook", movie.getRoleOrJob());
        assertEquals(808, movie.getId());

        PersonCast series = new PersonCast("{\"character\":\"Kasia\",\"credit_id\":\"c2\",\"id\":1200,\"name\":\"Byte Club\","
                + "\"media_type\":\"tv\",\"first_air_date\":\"2025-09-05\"}");
        assertEquals("Byte Club", series.getName());
        // A series credit has no title key, so the media title stays the string "null".
        assertEquals("null", series.getMediaTitle());
        assertEquals("2025-09-05", series.getFirstAirDate());

        // Without a date the credit sorts as the newest one.
        PersonCast undated = new PersonCast("{\"character\":\"Ola\",\"credit_id\":\"c3\",\"id\":333,\"title\":\"Low Tide\",\"media_type\":\"movie\"}");
        assertEquals("9999-99-99", undated.getFirstAirDate());
    }

    @Test
    public void aMissingRequiredKeyLeavesTheRestAtItsDefaults() {
        // A missing character stops parsing before the id, so the id stays -1 and title and media
        // type stay "null".
        PersonCast noCharacter = new PersonCast("{\"credit_id\":\"c1\",\"id\":808,\"title\":\"Iron Meridian\",\"media_type\":\"movie\"}");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.person_character_default), noCharacter.getmCharacter());
        assertEquals(-1, noCharacter.getId());
        assertEquals("null", noCharacter.getmTitle());
        assertEquals("null", noCharacter.getMediaType());

        // Only the required keys are present; poster path and name are optional and read as "null"
        // when absent.
        PersonCast noOptionals = new PersonCast("{\"character\":\"Lena\",\"credit_id\":\"c2\",\"id\":202}");
        assertEquals(202, noOptionals.getId());
        assertEquals("null", noOptionals.getPosterPath());
        assertEquals("null", noOptionals.getName());
    }
}
