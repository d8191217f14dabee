/*
 * Checks TV parsing from JSON, using a shared HEAD of leading fields. It covers details with
 * seasons, production companies and rating, the default text for an empty overview, and the stop
 * at a missing required key. It also checks equality by id alone, so a series parsed from any
 * response finds its entry in a user's list. Config gets the app resources before each test
 * because the defaults come from there.
 */
package com.selmeza.themoviedatabase.model;

import com.selmeza.themoviedatabase.AppTestBase;
import com.selmeza.themoviedatabase.views.config.Config;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class TVTest extends AppTestBase {

    /**
     * Leading fields shared by every test series; the lookup test swaps its id 1100 to build a
     * different series.
     */
    private static final String HEAD = "\"poster_path\":\"/p.jpg\",\"popularity\":5.5,\"id\":1100,\"backdrop_path\":\"/b.jpg\","
            + "\"vote_average\":8.1,";

    @Before
    public void appResources() {
        Config.setAppResources(RuntimeEnvironment.getApplication().getResources());
    }

    @Test
    public void detailsParseTheirSeasonsAndAnEmptyOverviewBecomesTheDefault() {
        TV tv = new TV("{" + HEAD + "\"overview\":\"\",\"first_air_date\":\"2024-03-14\",\"origin_country\":[\"GB\"],"
                + "\"original_language\":\"en\",\"vote_count\":2210,\"name\":\"Latarnicy\",\"original_name\":\"The Lighthouse Keepers\","
                + "\"seasons\":[{\"air_date\":\"2024-01-01\",\"id\":12000,\"poster_path\":\"/s0.jpg\",\"season_number\":0},"
                + "{\"air_date\":\"2024-03-14\",\"id\":11001,\"poster_path\":\"/s1.jpg\",\"season_number\":1}],\"rating\":9.0,"
                + "\"production_companies\":[{\"id\":7,\"logo_path\":null,\"name\":\"Harbour Films\",\"origin_country\":\"GB\","
                + "\"parent_company\":null,\"headquarters\":\"Bristol\"}]}");

        assertEquals("Latarnicy", tv.getmName());
        assertEquals("The Lighthouse Keepers", tv.getmOriginalName());
        // The empty overview became this default resource text.
        assertEquals("No description available for this series.", tv.getmOverview());
        assertEquals(8.1, tv.getmVoteAverage(), 0);
        // Seasons keep their array order, so season 0 comes before season 1.
        assertEquals(Arrays.asList(0, 1), Arrays.asList(tv.getmSeasons().get(0).getSeasonNumber(), tv.getmSeasons().get(1).getSeasonNumber()));
        // A rating in a details response is read as well.
        assertEquals(9.0, tv.getmRating(), 0);
        // A company without a parent (a JSON null) still reads what follows it.
        assertEquals("Bristol", tv.getmProductionCompanies().get(0).getmHeadquarter());
    }

    @Test
    public void aMissingRequiredKeyStopsTheParseThere() {
        // No origin_country: what comes after it keeps the "not parsed" markers.
        TV tv = new TV("{" + HEAD + "\"overview\":\"Keepers.\",\"first_air_date\":\"2024-03-14\","
                + "\"original_language\":\"en\",\"vote_count\":2210,\"name\":\"The Lighthouse Keepers\",\"original_name\":\"x\","
                + "\"seasons\":[{\"air_date\":\"2024-03-14\",\"poster_path\":\"/s1.jpg\",\"season_number\":1}]}");

        // The HEAD fields and overview come before origin_country, so they are read; this id
        // getter returns an int.
        assertEquals(1100, tv.getmId());
        assertEquals("Keepers.", tv.getmOverview());
        assertEquals("null", tv.getmName());
        // seasons come after the missing key, so the list is empty rather than null.
        assertTrue(tv.getmSeasons().isEmpty());
    }

    @Test
    public void theUsersListsFindASeriesByItsIdAlone() {
        // A rated-list entry (few fields, its rating) stands for the series the details screen parsed.
        TV rated = new TV("{" + HEAD + "\"overview\":\"\",\"first_air_date\":\"\",\"origin_country\":[],"
                + "\"original_language\":\"en\",\"vote_count\":1,\"name\":\"Latarnicy\",\"original_name\":\"x\",\"rating\":9.0}");
        // Only HEAD with id 1200 and an overview, which makes a series other than 1100.
        TV other = new TV("{" + HEAD.replace("1100", "1200") + "\"overview\":\"x\"}");
        List<TV> list = new ArrayList<>(Arrays.asList(other, rated));
        // A series with the same id 1100 as the rated entry, but with another overview and no
        // rating.
        TV details = new TV("{" + HEAD + "\"overview\":\"Keepers.\"}");

        // equals compares ids only, so these details find the rated entry at index 1, and its
        // rating 9.0 can be read there.
        assertEquals(1, list.indexOf(details));
        assertEquals(9.0, list.get(list.indexOf(details)).getmRating(), 0);
        // A TV built with no input matches neither entry.
        assertEquals(-1, list.indexOf(new TV()));
    }
}
