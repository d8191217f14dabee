/*
 * Checks the favorite POST's URL and body for a movie, changing the shared API key only for the
 * test.
 */
package com.selmeza.themoviedatabase.api;

import com.selmeza.themoviedatabase.AppTestBase;
import com.selmeza.themoviedatabase.model.Movie;
import com.selmeza.themoviedatabase.views.config.Config;

import org.junit.After;
import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;

public class FavoriteAPITest extends AppTestBase {

    /**
     * Read when the test instance is made, before the test sets "K", so restoreKey puts back
     * whatever key the shared Config held.
     */
    private final String apiKey = Config.API_KEY;

    @After
    public void restoreKey() {
        Config.API_KEY = apiKey;
    }

    @Test
    public void theMoviePostGoesToTheAccountsFavoriteWithTheFlagUnderFavorite() {
        Config.API_KEY = "K";
        // Unlike the watchlist URL, the expected favorite URL has the api_key but no session_id.
        assertEquals("https://api.themoviedb.org/3/account/7411/favorite?api_key=K", FavoriteAPI.getMoviePostFavoriteURL(7411));

        Movie movie = new Movie();
        movie.setId(101);
        Map<String, String> body = new HashMap<>();
        body.put("media_type", "movie");
        body.put("media_id", "101");
        body.put("favorite", "false");
        assertEquals(body, FavoriteAPI.getPostRequestFavoriteBodyMap(movie, false));
        // The same map is reused with only the flag overwritten, so the two calls differ only in
        // it.
        body.put("favorite", "true");
        assertEquals(body, FavoriteAPI.getPostRequestFavoriteBodyMap(movie, true));
    }
}
