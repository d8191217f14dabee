/*
 * Checks TVEpisode parsing from JSON, including its nested crew and guest-star lists, and the
 * equality used to find an episode in a rated list. Parsing stops at the first value of the wrong
 * type, and the fields after it stay null. Equality rests on the id alone.
 */
package com.selmeza.themoviedatabase.model;

import com.selmeza.themoviedatabase.AppTestBase;
import com.selmeza.themoviedatabase.views.config.Config;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class TVEpisodeTest extends AppTestBase {

    @Test
    public void anEpisodeReadsWhatIsThereAndStopsAtAMistypedValue() {
        // The empty overview below is replaced by a resource text, which needs Config's resources
        // set first.
        Config.setAppResources(RuntimeEnvironment.getApplication().getResources());
        TVEpisode episode = new TVEpisode("{\"air_date\":\"2025-03-27\",\"crew\":[{\"id\":2005,\"credit_id\":\"c1\",\"name\":\"Greta Hollander\","
                + "\"department\":\"Directing\",\"job\":\"Director\"}],\"episode_number\":2,\"guest_stars\":[{\"character\":\"Keeper Hale\","
                + "\"credit_id\":\"c2\",\"id\":2009,\"name\":\"Zofia Nowakowska\"}],\"name\":\"Fog Signal\",\"overview\":\"\",\"id\":110022,"
                + "\"season_number\":2,\"show_id\":1100,\"still_path\":\"/l-s2e2.jpg\",\"vote_average\":8.0,\"vote_count\":150}");
        assertEquals("Fog Signal", episode.getmName());
        assertEquals("No description available for this episode.", episode.getmOverview());
        // Season number, episode number and show id are compared together as one list of boxed
        // Integers.
        assertEquals(Arrays.asList(2, 2, 1100), Arrays.asList(episode.getmSeasonNumber(), episode.getmEpisodeNumber(), episode.getmShowId()));
        assertEquals("Director", episode.getmCrew().get(0).getmJob());
        assertEquals("Keeper Hale", episode.getmGuestStars().get(0).getmCharacter());
        // A delta of 0 demands an exact match of the double.
        assertEquals(8.0, episode.getmVoteAverage(), 0);

        // An absent overview stays null; a mistyped id stops the parse before the numbers that follow.
        TVEpisode mistyped = new TVEpisode("{\"name\":\"Salt\",\"id\":\"x\",\"season_number\":1,\"vote_average\":8.2}");
        assertEquals("Salt", mistyped.getmName());
        assertNull(mistyped.getmOverview());
        // These getters give null, not a numeric default, when the read never reaches their keys.
        assertNull(mistyped.getmSeasonNumber());
        assertNull(mistyped.getmVoteAverage());
    }

    @Test
    public void theRatedEpisodesListFindsAnEpisodeByItsId() {
        TVEpisode rated = new TVEpisode("{\"id\":110012,\"name\":\"Salt\",\"rating\":7.5}");
        List<TVEpisode> list = Arrays.asList(new TVEpisode("{\"id\":110011}"), rated);
        // indexOf uses equals. A probe with the same id but another name is found at index 1, so
        // the name plays no part.
        assertEquals(1, list.indexOf(new TVEpisode("{\"id\":110012,\"name\":\"Sól\"}")));
        // The rating is read from the list entry, since the probe used for the lookup has none.
        assertEquals(7.5, list.get(1).getmRating(), 0);
        // An id that is not in the list gives -1.
        assertEquals(-1, list.indexOf(new TVEpisode("{\"id\":120012}")));
        // An episode whose response lacked an id matches none.
        assertEquals(-1, list.indexOf(new TVEpisode("{\"name\":\"Salt\"}")));
    }
}
