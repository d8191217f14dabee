/*
 * Checks the static helpers of MovieAPI that build request URLs and favourite-request bodies, and
 * that turn credits, videos and images JSON into model lists. Config.API_KEY is static and shared
 * by every test class, so this class captures it when JUnit creates the instance and writes it
 * back after each test. That lets the URL test use a one-letter key and compare whole URLs as
 * literals. The parsing tests feed hand-written responses and check size, order and field values,
 * including responses where an expected array is missing.
 */
package com.selmeza.themoviedatabase.api;

import com.selmeza.themoviedatabase.AppTestBase;
import com.selmeza.themoviedatabase.model.ImageBackdrops;
import com.selmeza.themoviedatabase.model.Movie;
import com.selmeza.themoviedatabase.model.PersonCast;
import com.selmeza.themoviedatabase.model.PersonCrew;
import com.selmeza.themoviedatabase.model.TV;
import com.selmeza.themoviedatabase.model.Video;
import com.selmeza.themoviedatabase.views.config.Config;

import org.junit.After;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MovieAPITest extends AppTestBase {

    /**
     * Read when JUnit builds a new instance for each test method, before the test body changes the
     * key.
     */
    private final String apiKey = Config.API_KEY;

    @After
    public void restoreKey() {
        // Without this the key "K" would stay in Config and leak into later tests that build URLs
        // from the configured key.
        Config.API_KEY = apiKey;
    }

    @Test
    public void urlsCarryTheKeyAndOnlyDetailsAndCreditsALanguage() {
        // A short literal key makes each expected URL a plain string; the key always follows "?"
        // directly.
        Config.API_KEY = "K";
        // Details and credits add "&language=" after the key, while the videos and images URLs
        // below carry only the key.
        assertEquals("https://api.themoviedb.org/3/movie/550?api_key=K&language=pl", MovieAPI.getMovieDetailsURL(550, "pl"));
        assertEquals("https://api.themoviedb.org/3/movie/550/credits?api_key=K&language=en", MovieAPI.getMovieCreditsURL(550, "en"));
        assertEquals("https://api.themoviedb.org/3/movie/550/videos?api_key=K", MovieAPI.getMovieVideosURL(550));
        assertEquals("https://api.themoviedb.org/3/movie/550/images?api_key=K", MovieAPI.getMovieImagesURL(550));
    }

    @Test
    public void favouriteBodiesPutTheFlagUnderTheServicesFavoriteKey() {
        Movie movie = new Movie();
        movie.setId(550);
        TV series = new TV();
        // Both ids are set, but only the "favorite" entry is checked for either kind of item.
        series.setmId(1399);
        // The flag is stored as the string "true" or "false", not a Boolean, under the key spelled
        // "favorite".
        assertEquals("true", MovieAPI.getPostRequestFavouriteBodyMap(movie, true).get("favorite"));
        assertEquals("false", TVApi.getPostRequestFavouriteBodyMap(series, false).get("favorite"));
    }

    @Test
    public void castAndCrewAreReadFromTheirOwnArrays() {
        // One response holds both arrays; the second cast entry has no profile_path, so that key
        // must be optional for cast parsing.
        String credits = "{\"id\":550,\"cast\":["
                + "{\"cast_id\":4,\"character\":\"The Narrator\",\"credit_id\":\"c1\",\"id\":819,\"name\":\"Edward Norton\",\"order\":0,\"profile_path\":\"/n.jpg\"},"
                + "{\"cast_id\":5,\"character\":\"Tyler Durden\",\"credit_id\":\"c2\",\"id\":287,\"name\":\"Brad Pitt\",\"order\":1}],"
                + "\"crew\":[{\"credit_id\":\"w1\",\"department\":\"Directing\",\"id\":7467,\"job\":\"Director\",\"name\":\"David Fincher\"}]}";
        List<PersonCast> cast = MovieAPI.getCastCredits(credits);
        List<PersonCrew> crew = MovieAPI.getCrewCredits(credits);
        assertEquals(2, cast.size());
        assertEquals("Brad Pitt", cast.get(1).getmName());
        assertEquals("Tyler Durden", cast.get(1).getmCharacter());
        // Wrapping in Integer makes assertEquals compare objects, matching the Integer that getmId
        // returns.
        assertEquals(Integer.valueOf(287), cast.get(1).getmId());
        assertEquals(1, crew.size());
        assertEquals("Director", crew.get(0).getmJob());
        assertEquals(Integer.valueOf(7467), crew.get(0).getmId());

        // A response with no "crew" key still yields its cast, and crew comes back as an empty
        // list rather than an error.
        String castOnly = "{\"id\":550,\"cast\":[{\"character\":\"Marla\",\"credit_id\":\"c3\",\"id\":1283,\"name\":\"Helena Bonham Carter\"}]}";
        assertEquals(1, MovieAPI.getCastCredits(castOnly).size());
        assertTrue(MovieAPI.getCrewCredits(castOnly).isEmpty());
    }

    @Test
    public void videosKeepEverySiteAndBackdropsKeepTheirPathsInOrder() {
        // The second result comes from a different site and has no type, and the third has no key;
        // none of them is filtered out.
        List<Video> videos = MovieAPI.getVideos("{\"id\":550,\"results\":["
                + "{\"key\":\"SUXWAEX2jlg\",\"name\":\"Trailer 1\",\"site\":\"YouTube\",\"type\":\"Trailer\"},"
                + "{\"key\":\"12345\",\"name\":\"Clip\",\"site\":\"Vimeo\"},"
                + "{\"name\":\"Broken\",\"site\":\"YouTube\"}]}");
        assertEquals(3, videos.size());
        assertEquals("SUXWAEX2jlg", videos.get(0).getmKey());
        assertEquals("Trailer 1", videos.get(0).getmName());
        assertEquals("Vimeo", videos.get(1).getmSite());
        // A missing site reads as the four-letter string "null", not as Java null.
        assertEquals("null", videos.get(2).getmSite());
        // No "results" key gives an empty list.
        assertTrue(MovieAPI.getVideos("{\"id\":550}").isEmpty());

        String images = "{\"id\":550,\"backdrops\":["
                + "{\"aspect_ratio\":1.778,\"file_path\":\"/a.jpg\",\"height\":1080,\"iso_639_1\":\"xx\",\"vote_average\":5.4,\"vote_count\":3,\"width\":1920},"
                + "{\"aspect_ratio\":1.778,\"file_path\":\"/b.jpg\",\"height\":720,\"iso_639_1\":\"en\",\"vote_average\":5.2,\"vote_count\":2,\"width\":1280}],"
                + "\"posters\":[{\"aspect_ratio\":0.667,\"file_path\":\"/p.jpg\",\"height\":3000,\"iso_639_1\":\"en\",\"vote_average\":5.6,\"vote_count\":1,\"width\":2000}]}";
        List<String> paths = new ArrayList<>();
        for (ImageBackdrops backdrop : MovieAPI.getImagesBackdrops(images)) {
            paths.add(backdrop.getmFilePath());
        }
        // Backdrops come back in the order of the array.
        assertEquals(Arrays.asList("/a.jpg", "/b.jpg"), paths);
        // A delta of 0 demands exact equality; 5.4 from backdrops against 5.6 from posters shows
        // each getter reads only its own array.
        assertEquals(5.4, MovieAPI.getImagesBackdrops(images).get(0).getmVoteAverage(), 0);
        assertEquals(5.6, MovieAPI.getImagesPosters(images).get(0).getmVoteAverage(), 0);
        // A posters array alone gives no backdrops.
        assertTrue(MovieAPI.getImagesBackdrops("{\"id\":550,\"posters\":[]}").isEmpty());
    }
}
