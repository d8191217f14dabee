/*
 * Checks that a movie rating URL, once a session id is appended, points at that movie's rating
 * endpoint, and that the request body holds the score as a decimal string. The configured key is
 * captured and restored around each test.
 */
package com.selmeza.themoviedatabase.api;

import com.selmeza.themoviedatabase.AppTestBase;
import com.selmeza.themoviedatabase.model.Movie;
import com.selmeza.themoviedatabase.utils.PostDataLoader;
import com.selmeza.themoviedatabase.views.config.Config;

import org.junit.After;
import org.junit.Test;

import java.util.Collections;

import static org.junit.Assert.assertEquals;

public class RatingAPITest extends AppTestBase {

    /**
     * Captured before the test changes it; restoreKey writes it back so other tests keep the
     * original key.
     */
    private final String apiKey = Config.API_KEY;

    @After
    public void restoreKey() {
        Config.API_KEY = apiKey;
    }

    @Test
    public void theMovieRatingGoesToTheMoviesRatingWithTheValueAsADecimal() {
        Config.API_KEY = "K";
        Movie movie = new Movie();
        movie.setId(808);
        // The session id is added after the key with "&".
        assertEquals("https://api.themoviedb.org/3/movie/808/rating?api_key=K&session_id=S",
                AuthenticationAPI.appendSessionId(RatingAPI.getRateURL(movie), "S"));
        // The score is written as a decimal even when it is whole, so 7.0 stays "7.0" rather than
        // "7".
        assertEquals(Collections.singletonMap("value", "7.0"), RatingAPI.getPostBodyMap(7.0));
        assertEquals(Collections.singletonMap("value", "0.5"), RatingAPI.getPostBodyMap(0.5));
        // A value of digits around another sign, such as a time, is sent as text.
        new PostDataLoader(null, Collections.singletonMap("value", "12:30"));
    }
}
