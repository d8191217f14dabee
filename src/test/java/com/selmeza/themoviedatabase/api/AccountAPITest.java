/*
 * Checks AccountAPI's parts that need no network: the URL builders, the parsers that turn a paged
 * results response into movies, series or episodes, and the map sent as a watchlist POST body. The
 * helpers build each response as JSON text, so each test feeds a parser a string and compares a
 * one-line description of what came back.
 */
package com.selmeza.themoviedatabase.api;

import com.selmeza.themoviedatabase.AppTestBase;
import com.selmeza.themoviedatabase.model.Movie;
import com.selmeza.themoviedatabase.model.TV;
import com.selmeza.themoviedatabase.model.TVEpisode;
import com.selmeza.themoviedatabase.views.config.Config;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class AccountAPITest extends AppTestBase {

    /**
     * Runs after the base class's setup; the fixed key "K" makes each expected URL a literal
     * string, and the resources are set before any AccountAPI call.
     */
    @Before
    public void appResources() {
        Config.setAppResources(RuntimeEnvironment.getApplication().getResources());
        Config.API_KEY = "K";
    }

    /**
     * Every builder puts the account id (where it takes one) in the path and the session in the
     * query after the key; none of the expected strings carries a language parameter.
     */
    @Test
    public void accountListUrlsNameTheAccountAndTheSessionAndNoLanguage() {
        String base = "https://api.themoviedb.org/3/account";
        assertEquals(base + "?api_key=K&session_id=S", AccountAPI.getAccountDetailsURL("S"));
        assertEquals(base + "/7411/rated/movies?api_key=K&session_id=S", AccountAPI.getAccountRatedMoviesURL("7411", "S"));
        assertEquals(base + "/7411/rated/tv?api_key=K&session_id=S", AccountAPI.getAccountRatedTVURL("7411", "S"));
        assertEquals(base + "/7411/rated/tv/episodes?api_key=K&session_id=S", AccountAPI.getAccountRatedTVEpisodesURL("7411", "S"));
        assertEquals(base + "/7411/watchlist/movies?api_key=K&session_id=S", AccountAPI.getAccountMovieWatchlistURL("7411", "S"));
        assertEquals(base + "/7411/watchlist/tv?api_key=K&session_id=S", AccountAPI.getAccountTVWatchlistURL("7411", "S"));
    }

    /**
     * The extra text appended to each item adds a rating field, which the descriptions show as the
     * user's grade, e.g. 8.5 for movie 808; an episode also keeps its show, season and episode
     * numbers.
     */
    @Test
    public void ratedListsCarryTheUsersGradesAndWhereAnEpisodeBelongs() {
        List<Movie> movies = AccountAPI.getRatedMovies(results(movie(808, "Iron Meridian", ",\"rating\":8.5"),
                movie(1512, "Copper Sky", ",\"rating\":6.0")));
        assertEquals("[Iron Meridian 808 8.5, Copper Sky 1512 6.0]",
                describe(movies, m -> m.getTitle() + " " + m.getId() + " " + m.getRating()));

        List<TV> series = AccountAPI.getRatedTV(results(tv(1100, "The Lighthouse Keepers", ",\"rating\":9.0")));
        assertEquals("[The Lighthouse Keepers 1100 9.0]", describe(series, t -> t.getmName() + " " + t.getId() + " " + t.getmRating()));

        List<TVEpisode> episodes = AccountAPI.getRatedTVEpisodes(results(
                "{\"episode_number\":2,\"name\":\"Salt\",\"season_number\":1,\"show_id\":1100,\"rating\":7.5,\"still_path\":\"/s.jpg\"}"));
        assertEquals("[Salt 1100 1 2 7.5]", describe(episodes, e -> e.getmName() + " " + e.getmShowId() + " "
                + e.getmSeasonNumber() + " " + e.getmEpisodeNumber() + " " + e.getmRating()));
    }

    /**
     * A list item that is not an object, such as 7 or null, ends the parse with only the items
     * before it, so "[606]" is expected; an error object, or text that is not JSON, gives an empty
     * list rather than an exception.
     */
    @Test
    public void watchlistsKeepTheResponseOrderAndABrokenResponseGivesWhatCameBeforeTheBreak() {
        assertEquals("[606, 101]", describe(AccountAPI.getAccountMovieWatchlist(results(movie(606, "Signal Lost", ""),
                movie(101, "The Glass Harbor", ""))), Movie::getId));
        assertEquals("[1300, 1100]", describe(AccountAPI.getAccountTVWatchlist(results(tv(1300, "Vistula Blue", ""),
                tv(1100, "The Lighthouse Keepers", ""))), TV::getId));

        assertEquals("[606]", describe(AccountAPI.getAccountMovieWatchlist(results(movie(606, "Signal Lost", ""), "7")), Movie::getId));
        assertEquals("[1300]", describe(AccountAPI.getRatedTV(results(tv(1300, "Vistula Blue", ""), "null")), TV::getId));
        assertTrue(AccountAPI.getRatedMovies("{\"status_code\":3,\"status_message\":\"Authentication failed\"}").isEmpty());
        assertTrue(AccountAPI.getRatedTVEpisodes("<html>").isEmpty());
    }

    /**
     * Wraps the items in a one-page envelope like a results response; items are joined by commas,
     * so each must already be JSON text.
     */
    private static String results(String... items) {
        return "{\"page\":1,\"results\":[" + String.join(",", items) + "],\"total_pages\":1}";
    }

    /**
     * The more text is pasted just before the closing brace, so it must be empty or start with a
     * comma.
     */
    private static String movie(int id, String title, String more) {
        return "{\"adult\":false,\"backdrop_path\":\"/b.jpg\",\"id\":" + id + ",\"original_language\":\"en\",\"original_title\":\""
                + title + "\",\"overview\":\"o\",\"popularity\":1.5,\"poster_path\":\"/p.jpg\",\"release_date\":\"2020-01-01\",\"title\":\""
                + title + "\",\"video\":false,\"vote_average\":7.0,\"vote_count\":100" + more + "}";
    }

    private static String tv(int id, String name, String more) {
        return "{\"poster_path\":\"/p.jpg\",\"popularity\":1.5,\"id\":" + id + ",\"backdrop_path\":\"/b.jpg\",\"vote_average\":7.0,"
                + "\"overview\":\"o\",\"first_air_date\":\"2020-01-01\",\"origin_country\":[\"PL\"],\"original_language\":\"pl\","
                + "\"vote_count\":100,\"name\":\"" + name + "\",\"original_name\":\"" + name + "\"" + more + "}";
    }

    /**
     * Maps each item with how and relies on List.toString, so two ids give text such as "[606,
     * 101]".
     */
    private static <T> String describe(List<T> items, java.util.function.Function<T, Object> how) {
        List<Object> out = new ArrayList<>();
        for (T item : items) {
            out.add(how.apply(item));
        }
        return out.toString();
    }

    /**
     * The body map holds strings only, so the id 606 and the flag are compared as "606" and
     * "true".
     */
    @Test
    public void theWatchlistPostCarriesTheSessionAndTheFlagUnderWatchlist() {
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
