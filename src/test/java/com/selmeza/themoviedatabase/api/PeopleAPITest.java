/*
 * Checks the PeopleAPI URL builders, each with and without a language, and the reading of cast and
 * crew from a combined credits response. App resources are handed to Config before each test,
 * because person credit parsing falls back to resource strings for missing keys. The parsing test
 * expects results read up to the first bad array entry to be kept.
 */
package com.selmeza.themoviedatabase.api;

import com.selmeza.themoviedatabase.AppTestBase;
import com.selmeza.themoviedatabase.model.PersonCast;
import com.selmeza.themoviedatabase.model.PersonCrew;
import com.selmeza.themoviedatabase.views.config.Config;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;

public class PeopleAPITest extends AppTestBase {

    @Before
    public void appResources() {
        Config.setAppResources(RuntimeEnvironment.getApplication().getResources());
    }

    @Test
    public void urlsPutTheKeyBeforeTheLanguageAndTheSubPathBeforeTheKey() {
        // The key is whatever Config.API_KEY holds at this point, so the expected URLs hold
        // without setting it here.
        String key = "?api_key=" + Config.API_KEY;
        assertEquals("https://api.themoviedb.org/3/person/2002" + key + "&language=pl", PeopleAPI.getPersonDetailsURL(2002, "pl"));
        // The overload without a language leaves the language parameter out entirely.
        assertEquals("https://api.themoviedb.org/3/person/2002" + key, PeopleAPI.getPersonDetailsURL(2002));
        assertEquals("https://api.themoviedb.org/3/person/2002/combined_credits" + key + "&language=en",
                PeopleAPI.getPersonCombinedCredits(2002, "en"));
        assertEquals("https://api.themoviedb.org/3/person/2002/combined_credits" + key, PeopleAPI.getPersonCombinedCredits(2002));
    }

    @Test
    public void creditListsReadTheirOwnArrayAndKeepWhatWasParsedBeforeABadEntry() {
        // The third cast element is the number 7, so reading stops there and the id 202 entry
        // after it is dropped.
        String credits = "{\"cast\":[{\"character\":\"Rook\",\"credit_id\":\"a\",\"id\":808},"
                + "{\"character\":\"Ada\",\"credit_id\":\"b\",\"id\":404},7,{\"character\":\"Lena\",\"credit_id\":\"c\",\"id\":202}]}";

        List<PersonCast> cast = PeopleAPI.getPersonCastCredits(credits);
        assertEquals(2, cast.size());
        assertEquals(808, cast.get(0).getId());
        assertEquals(404, cast.get(1).getId());
        // The response has only a cast array, so crew credits come back empty.
        assertEquals(0, PeopleAPI.getPersonCrewCredits(credits).size());

        List<PersonCrew> crew = PeopleAPI.getPersonCrewCredits(
                "{\"crew\":[{\"id\":101,\"credit_id\":\"d\",\"department\":\"Sound\",\"job\":\"Composer\"}]}");
        assertEquals(1, crew.size());
        // For a crew credit the role shown is the job.
        assertEquals("Composer", crew.get(0).getRoleOrJob());
        // Text that is not JSON gives an empty list instead of an exception.
        assertEquals(0, PeopleAPI.getPersonCastCredits("not json").size());
    }
}
