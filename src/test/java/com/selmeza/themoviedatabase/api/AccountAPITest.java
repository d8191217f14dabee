package com.selmeza.themoviedatabase.api;

import com.selmeza.themoviedatabase.AppTestBase;
import com.selmeza.themoviedatabase.model.Movie;
import com.selmeza.themoviedatabase.views.config.Config;

import org.junit.After;
import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;

public class AccountAPITest extends AppTestBase {

    private final String apiKey = Config.API_KEY;

    @After
    public void restoreKey() {
        Config.API_KEY = apiKey;
    }

    @Test
    public void theWatchlistPostCarriesTheSessionAndTheFlagUnderWatchlist() {
        Config.API_KEY = "K";
        assertEquals("https://api.themoviedb.org/3/account/7411/watchlist?api_key=K&session_id=S",
                AccountAPI.getPostWatchlistURL("7411", "S"));

        Movie movie = new Movie();
        movie.setId(606);
        Map<String, String> body = new HashMap<>();
        body.put("media_type", "movie");
        body.put("media_id", "606");
        body.put("watchlist", "true");
        assertEquals(body, AccountAPI.getPostRequestMovieWatchlistBodyMap(movie, true));
    }
}
