/*
 * Checks how PersonCrew reads one crew credit of a person from a JSON string. Movie and series
 * credits fill the role, title, name and date getters. A missing department stops the read, so the
 * later fields keep their defaults.
 */
package com.selmeza.themoviedatabase.model;

import com.selmeza.themoviedatabase.AppTestBase;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class PersonCrewTest extends AppTestBase {

    @Test
    public void jobsReadTheirMediaFieldsAndStopAtAMissingRequiredKey() {
        // A movie credit: its release_date comes back through the same date getter that a series'
        // first_air_date fills.
        PersonCrew movie = new PersonCrew("{\"id\":101,\"credit_id\":\"c1\",\"department\":\"Directing\",\"job\":\"Director\","
                + "\"title\":\"The Glass Harbor\",\"media_type\":\"movie\",\"release_date\":\"2026-10-03\"}");
        assertEquals("Director", movie.getRoleOrJob());
        assertEquals("The Glass Harbor", movie.getMediaTitle());
        assertEquals("2026-10-03", movie.getFirstAirDate());

        // A series credit has name and first_air_date where a movie credit has title and
        // release_date.
        PersonCrew series = new PersonCrew("{\"id\":1300,\"credit_id\":\"c2\",\"name\":\"Vistula Blue\",\"department\":\"Production\","
                + "\"job\":\"Producer\",\"media_type\":\"tv\",\"first_air_date\":\"2025-02-10\"}");
        assertEquals("Vistula Blue", series.getName());
        assertEquals("2025-02-10", series.getFirstAirDate());

        // department is required: job and everything after it keep their defaults.
        PersonCrew noDepartment = new PersonCrew("{\"id\":1300,\"credit_id\":\"c3\",\"job\":\"Writer\",\"media_type\":\"tv\"}");
        // id comes before department in the read, so it is still taken; job and media_type come
        // back as the string "null".
        assertEquals(1300, noDepartment.getId());
        assertEquals("null", noDepartment.getRoleOrJob());
        assertEquals("null", noDepartment.getMediaType());
        assertEquals("9999-99-99", noDepartment.getFirstAirDate());
    }
}
