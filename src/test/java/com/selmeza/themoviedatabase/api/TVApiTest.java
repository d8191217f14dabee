/*
 * Checks the TVApi URL builders for a series, its credits, images, seasons and episodes, and the
 * reading of credits and backdrops. URLs use a one-letter key so expected strings are literals;
 * the order expected is path, then key, then language. Credit parsing reads resources for
 * defaults, so they are set first.
 */
package com.selmeza.themoviedatabase.api;

import com.selmeza.themoviedatabase.AppTestBase;
import com.selmeza.themoviedatabase.model.PersonCast;
import com.selmeza.themoviedatabase.views.config.Config;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class TVApiTest extends AppTestBase {

    @Test
    public void urlsPutTheSubPathBeforeTheKeyAndTheLanguageLast() {
        Config.API_KEY = "K";
        assertEquals("https://api.themoviedb.org/3/tv/1399?api_key=K&language=pl", TVApi.getTVDetailsURL(1399, "pl"));
        assertEquals("https://api.themoviedb.org/3/tv/1399/credits?api_key=K&language=en", TVApi.getTVCreditsURL(1399, "en"));
        // The images URL carries no language.
        assertEquals("https://api.themoviedb.org/3/tv/1399/images?api_key=K", TVApi.getTVImagesURL(1399));
        // Season 0 goes into the path like any other season number.
        assertEquals("https://api.themoviedb.org/3/tv/1399/season/0?api_key=K&language=pl", TVApi.getTVSeasonEpisodesURL(1399, 0, "pl"));
        // Episode paths nest the episode under the season before the key and language.
        assertEquals("https://api.themoviedb.org/3/tv/1399/season/2/episode/5?api_key=K&language=en",
                TVApi.getTVEpisodeURL(1399, 2, 5, "en"));
    }

    @Test
    public void creditsAndImagesKeepWhatParsedBeforeABadEntry() {
        Config.setAppResources(RuntimeEnvironment.getApplication().getResources());
        // The cast array ends with the number 7; the two objects before it are kept.
        String credits = "{\"cast\":[{\"character\":\"Agnes Moor\",\"credit_id\":\"a\",\"id\":2001,\"name\":\"Mara Lindqvist\"},"
                + "{\"character\":\"Callum Reid\",\"credit_id\":\"b\",\"id\":2006,\"name\":\"Jonah Pritchard\"},7]}";
        List<PersonCast> cast = TVApi.getCastCredits(credits);
        assertEquals(2, cast.size());
        // The Integer from getmId is cast to int so the numeric assertEquals overload is used.
        assertEquals(2006, (int) cast.get(1).getmId());
        // With no crew array the crew list is empty.
        assertTrue(TVApi.getCrewCredits(credits).isEmpty());

        // Backdrop entries here carry only aspect_ratio and file_path, so the other image keys are
        // not needed to parse one.
        assertEquals("/l-b2.jpg", TVApi.getImagesBackdrops("{\"backdrops\":[{\"aspect_ratio\":1.778,\"file_path\":\"/l-b1.jpg\"},"
                + "{\"aspect_ratio\":1.778,\"file_path\":\"/l-b2.jpg\"}],\"posters\":[]}").get(1).getmFilePath());
        // Without a backdrops key the list is empty.
        assertTrue(TVApi.getImagesBackdrops("{\"posters\":[]}").isEmpty());
    }
}
