/*
 * Checks how Movie reads a details response. Required keys are read in a fixed order, and the
 * first missing one stops parsing, so every field after it keeps its default. Later tests cover
 * the default text for an empty overview and equality of movies by id alone. The details helper
 * returns a fresh JSONObject each call, so each case edits its own copy.
 */
package com.selmeza.themoviedatabase.model;

import com.selmeza.themoviedatabase.AppTestBase;
import com.selmeza.themoviedatabase.R;
import com.selmeza.themoviedatabase.views.config.Config;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class MovieTest extends AppTestBase {

    /** A movie details response as the API sends it. */
    private static JSONObject details() throws Exception {
        // The title differs from original_title so the two can be told apart. Revenue is above the
        // int maximum of 2147483647, so it must be read as a long.
        return new JSONObject("{\"adult\":false,\"backdrop_path\":\"/b.jpg\",\"id\":550,\"original_language\":\"en\","
                + "\"original_title\":\"Fight Club\",\"overview\":\"A ticking-time-bomb insomniac...\",\"popularity\":61.4,"
                + "\"poster_path\":\"/p.jpg\",\"release_date\":\"1999-10-15\",\"title\":\"Podziemny krąg\",\"video\":false,"
                + "\"vote_average\":8.4,\"vote_count\":26280,"
                + "\"spoken_languages\":[{\"english_name\":\"English\",\"iso_639_1\":\"en\",\"name\":\"English\"}],"
                + "\"budget\":63000000,\"genres\":[{\"id\":18,\"name\":\"Drama\"}],\"homepage\":\"\",\"imdb_id\":\"tt0137523\","
                + "\"production_companies\":[{\"id\":508,\"logo_path\":null,\"name\":\"Regency\",\"origin_country\":\"US\"}],"
                + "\"production_countries\":[{\"iso_3166_1\":\"US\",\"name\":\"United States of America\"}],"
                + "\"revenue\":2923706026,\"runtime\":139,\"status\":\"Released\",\"tagline\":\"Mischief. Mayhem. Soap.\"}");
    }

    @Test
    public void requiredKeysAreReadInOrderAndTheFirstMissingOneLeavesTheRestUnread() throws Exception {
        Movie movie = new Movie(details().toString());
        assertEquals(Integer.valueOf(550), movie.getId());
        assertEquals("Podziemny krąg", movie.getTitle());
        assertEquals("Fight Club", movie.getOriginalTitle());
        assertEquals("/b.jpg", movie.getBackdropPath());
        assertEquals(8.4, movie.getVoteAverage(), 0);
        assertEquals(1, movie.getGenres().size());
        assertEquals("US", movie.getProductionCountries().get(0).first);
        assertEquals(Integer.valueOf(139), movie.getRuntime());
        // Compared as Long because 2923706026 does not fit in an int.
        assertEquals(Long.valueOf(2923706026L), movie.getRevenue());
        assertEquals("Mischief. Mayhem. Soap.", movie.getTagline());

        JSONObject noPopularity = details();
        // With popularity gone the parse stops at that key.
        noPopularity.remove("popularity");
        Movie partial = new Movie(noPopularity.toString());
        // The overview is still read, so it comes before popularity in read order; title and vote
        // average are not read, so they come after it.
        assertEquals("A ticking-time-bomb insomniac...", partial.getOverview());
        // An unread title keeps the string "null", while an unread vote average stays Java null.
        assertEquals("null", partial.getTitle());
        assertNull(partial.getVoteAverage());

        JSONObject companyWithoutId = details();
        // A company object missing its id stops the whole parse even though the key is nested
        // inside an array.
        companyWithoutId.getJSONArray("production_companies").getJSONObject(0).remove("id");
        Movie stopped = new Movie(companyWithoutId.toString());
        // The vote average is read, but countries and runtime are not, so companies are read after
        // vote average and before those two.
        assertEquals(8.4, stopped.getVoteAverage(), 0);
        assertTrue(stopped.getProductionCountries().isEmpty());
        assertNull(stopped.getRuntime());
    }

    @Test
    public void anEmptyOverviewBecomesTheDefaultTextAndMoviesAreEqualById() throws Exception {
        // The default overview text comes from resources.
        Config.setAppResources(RuntimeEnvironment.getApplication().getResources());
        JSONObject json = details().put("overview", "");
        Movie untranslated = new Movie(json.toString());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.movie_description_default), untranslated.getOverview());

        // Same id 550 as the untranslated movie but a different title and a rating.
        Movie rated = new Movie(details().put("title", "Fight Club").toString());
        rated.setRating(7.0);
        List<Movie> list = new ArrayList<>(Arrays.asList(new Movie(details().put("id", 551).toString()), rated));
        // Equal despite the different title and rating, so equality depends on the id alone.
        assertEquals(rated, untranslated);
        // indexOf uses equals, so it finds the rated movie at index 1 and skips the id 551 one.
        assertEquals(1, list.indexOf(untranslated));
        // A freshly parsed movie finds the stored copy this way, and with it that copy's rating.
        assertEquals(7.0, list.get(list.indexOf(untranslated)).getRating(), 0);
        // A movie with no id set matches none of the parsed movies.
        assertEquals(-1, list.indexOf(new Movie()));
    }
}
