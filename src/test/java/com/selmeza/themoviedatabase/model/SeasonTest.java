/*
 * Checks that Season reads its number, id and episodes from JSON, that a numeric _id fills a
 * missing id, and that a missing air_date leaves the season unread.
 */
package com.selmeza.themoviedatabase.model;

import com.selmeza.themoviedatabase.AppTestBase;
import com.selmeza.themoviedatabase.views.config.Config;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

public class SeasonTest extends AppTestBase {

    @Test
    public void aSeasonReadsItsNumberIdAndEpisodesOrMarksWhatIsMissing() {
        // Episodes replace an empty overview with a resource text, so Config needs the app
        // resources before parsing.
        Config.setAppResources(RuntimeEnvironment.getApplication().getResources());
        Season season = new Season("{\"air_date\":\"2025-03-20\",\"_id\":\"5f1\",\"id\":11002,\"poster_path\":\"/s2.jpg\",\"season_number\":2,"
                + "\"episodes\":[{\"episode_number\":1,\"name\":\"Relief\",\"overview\":\"\"},{\"episode_number\":2,\"name\":\"Fog Signal\"}]}");
        assertEquals(Integer.valueOf(2), season.getSeasonNumber());
        assertEquals(Integer.valueOf(11002), season.getId());
        // The two episode objects become two entries in array order, so index 1 is the second one.
        assertEquals(2, season.getmEpisodes().size());
        assertEquals("Fog Signal", season.getmEpisodes().get(1).getmName());
        // The first episode's overview is empty, so it holds the default resource text.
        assertEquals("No description available for this episode.", season.getmEpisodes().get(0).getmOverview());

        // A numeric "_id" stands in for a missing "id".
        assertEquals(Integer.valueOf(11001), new Season("{\"air_date\":\"\",\"_id\":11001,\"poster_path\":\"\",\"season_number\":1}").getId());

        // Without air_date nothing is read: the season shows as number -1.
        Season broken = new Season("{\"id\":11001,\"poster_path\":\"/s1.jpg\",\"season_number\":1,\"episodes\":[{\"name\":\"x\"}]}");
        // -1 and an empty list are what a Season keeps when the read ends before season_number and
        // episodes.
        assertEquals(Integer.valueOf(-1), broken.getSeasonNumber());
        assertEquals(0, broken.getmEpisodes().size());
    }
}
