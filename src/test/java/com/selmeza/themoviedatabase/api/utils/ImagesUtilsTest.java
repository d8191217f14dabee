/*
 * Checks how ImagesUtils picks a size string from a configured size list and how it builds poster,
 * backdrop and profile URLs. The URLs come from a TMDB configuration plus the image quality
 * preference. That preference is read into static default sizes in Config, and ImagesUtils holds a
 * static config field. The class captures the default sizes on construction and restores them,
 * clearing ImagesUtils.config, after each test so later tests start from the same state. In the
 * URL test each backdrop call changes the setting, so the poster and profile checks that follow
 * depend on the order of the assertions.
 */
package com.selmeza.themoviedatabase.api.utils;

import android.content.Context;
import android.preference.PreferenceManager;

import com.selmeza.themoviedatabase.AppTestBase;
import com.selmeza.themoviedatabase.R;
import com.selmeza.themoviedatabase.model.Configuration;
import com.selmeza.themoviedatabase.model.Movie;
import com.selmeza.themoviedatabase.model.PersonCast;
import com.selmeza.themoviedatabase.views.config.Config;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class ImagesUtilsTest extends AppTestBase {

    /**
     * Taken when the instance is built, before any test changes the defaults.
     */
    private final ImagesUtils.Size[] sizes = {Config.STILL_DEFAULT_SIZE, Config.POSTER_DEFAULT_SIZE,
            Config.BACKDROP_DEFAULT_SIZE, Config.LOGO_DEFAULT_SIZE, Config.PROFILE_DEFAULT_SIZE};

    @After
    public void restoreStaticState() {
        ImagesUtils.config = null;
        Config.STILL_DEFAULT_SIZE = sizes[0];
        Config.POSTER_DEFAULT_SIZE = sizes[1];
        Config.BACKDROP_DEFAULT_SIZE = sizes[2];
        Config.LOGO_DEFAULT_SIZE = sizes[3];
        Config.PROFILE_DEFAULT_SIZE = sizes[4];
    }

    @Test
    public void sizesArePositionsInTheListFromSmallestToOriginal() {
        // Seven entries give SMALL the first, MEDIUM the fourth, LARGE the sixth and ORIGINAL the
        // last.
        List<String> seven = Arrays.asList("w92", "w154", "w185", "w342", "w500", "w780", "original");
        assertEquals("w92", ImagesUtils.getSize(ImagesUtils.Size.SMALL, seven));
        assertEquals("w342", ImagesUtils.getSize(ImagesUtils.Size.MEDIUM, seven));
        assertEquals("w780", ImagesUtils.getSize(ImagesUtils.Size.LARGE, seven));
        assertEquals("original", ImagesUtils.getSize(ImagesUtils.Size.ORIGINAL, seven));

        // A two-entry list checks that each size still resolves to an entry of the list without
        // going past its end.
        List<String> two = Arrays.asList("w300", "original");
        assertEquals("w300", ImagesUtils.getSize(ImagesUtils.Size.SMALL, two));
        assertEquals("original", ImagesUtils.getSize(ImagesUtils.Size.MEDIUM, two));
        assertEquals("w300", ImagesUtils.getSize(ImagesUtils.Size.LARGE, two));
    }

    @Test
    public void urlsFollowTheImageQualitySettingForEachKindOfImage() throws Exception {
        // Backdrop, logo, poster, profile and still sizes each have their own list, so one quality
        // setting lands on different widths for each kind of image.
        Config.setTmdbConfiguration(new Configuration("{\"images\":{\"base_url\":\"http://image.tmdb.org/t/p/\","
                + "\"secure_base_url\":\"https://image.tmdb.org/t/p/\",\"backdrop_sizes\":[\"w300\",\"w780\",\"w1280\",\"original\"],"
                + "\"logo_sizes\":[\"w45\",\"original\"],\"poster_sizes\":[\"w92\",\"w154\",\"w185\",\"w342\",\"w500\",\"w780\",\"original\"],"
                + "\"profile_sizes\":[\"w45\",\"w185\",\"h632\",\"original\"],\"still_sizes\":[\"w92\",\"w185\",\"w300\",\"original\"]}}"));
        // Cleared after the new configuration is set so ImagesUtils cannot keep one from an
        // earlier test.
        ImagesUtils.config = null;
        Movie movie = new Movie("{\"adult\":false,\"backdrop_path\":\"/b.jpg\",\"id\":550,\"original_language\":\"en\","
                + "\"original_title\":\"T\",\"overview\":\"O\",\"popularity\":1,\"poster_path\":\"/p.jpg\",\"release_date\":\"\","
                + "\"title\":\"T\",\"video\":false,\"vote_average\":1,\"vote_count\":1}");
        PersonCast actor = new PersonCast("{\"character\":\"C\",\"credit_id\":\"c\",\"id\":1,\"profile_path\":\"/a.jpg\"}");

        // The base URL ends with "/" and the path starts with "/", so the double slash shows the
        // path is appended unchanged.
        assertEquals("https://image.tmdb.org/t/p/w300//b.jpg", backdropAt("low", movie));
        assertEquals("https://image.tmdb.org/t/p/w92//p.jpg", ImagesUtils.getPoster(movie));
        // Medium picks w1280 from the four backdrop sizes but w342 from the seven poster sizes,
        // and h632 for profiles.
        assertEquals("https://image.tmdb.org/t/p/w1280//b.jpg", backdropAt("medium", movie));
        assertEquals("https://image.tmdb.org/t/p/w342//p.jpg", ImagesUtils.getPoster(movie));
        assertEquals("https://image.tmdb.org/t/p/h632//a.jpg", ImagesUtils.getProfile(actor));
        assertEquals("https://image.tmdb.org/t/p/w1280//b.jpg", backdropAt("high", movie));
        assertEquals("https://image.tmdb.org/t/p/w780//p.jpg", ImagesUtils.getPoster(movie));
        // Original always gives the last entry of each list.
        assertEquals("https://image.tmdb.org/t/p/original//b.jpg", backdropAt("original", movie));
        assertEquals("https://image.tmdb.org/t/p/original//a.jpg", ImagesUtils.getProfile(actor));

        // Passing false selects the plain http base URL instead of the secure one.
        assertEquals("http://image.tmdb.org/t/p/w300//b.jpg", ImagesUtils.getBackdrop(movie, ImagesUtils.Size.SMALL, false));
        // The overload taking a bare path builds the same secure URL without a Movie.
        assertEquals("https://image.tmdb.org/t/p/w1280//x.jpg", ImagesUtils.getBackdrop("/x.jpg", ImagesUtils.Size.LARGE));
    }

    /** Chooses the image quality in the settings, as the screens read it, and builds the movie's header backdrop. */
    private static String backdropAt(String quality, Movie movie) {
        // The application context reads the same default preferences the app screens use.
        Context app = RuntimeEnvironment.getApplication();
        // commit finishes the write before the quality config reads the preference back on the
        // next line.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.string.settings_key_image_quality), quality).commit();
        // Rereads the preference and resets the static default sizes, which restoreStaticState
        // later puts back.
        Config.initImageQualityConfig(app, app.getResources());
        return ImagesUtils.getBackdrop(movie);
    }
}
