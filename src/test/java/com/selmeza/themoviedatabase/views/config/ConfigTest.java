/*
 * Tests Config's static setup read from the default SharedPreferences. Image quality sets one
 * default size for five kinds of image. The theme is applied to a screen and to the application,
 * and the app locale and content languages are set. Each step writes a preference, calls the
 * Config init method, then reads Config's static fields, the resolved theme attribute or a string
 * resource.
 */
package com.selmeza.themoviedatabase.views.config;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.TypedValue;

import com.selmeza.themoviedatabase.AppTestBase;
import com.selmeza.themoviedatabase.R;
import com.selmeza.themoviedatabase.api.utils.ImagesUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class ConfigTest extends AppTestBase {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);

    @Test
    public void imageQualityPicksOneSizeForEveryKindOfImage() {
        // Poster sizes as the API's configuration lists them; getSize maps a quality level onto
        // this list.
        List<String> posterSizes = Arrays.asList("w92", "w154", "w185", "w342", "w500", "w780", "original");
        // Each case gives the stored value, the level expected for every image kind, and the
        // poster size that level picks.
        String[][] cases = {{"low", "SMALL", "w92"}, {"medium", "MEDIUM", "w342"}, {"high", "LARGE", "w780"},
                {"original", "ORIGINAL", "original"}};
        for (String[] c : cases) {
            preferences.edit().putString(app.getString(R.string.settings_key_image_quality), c[0]).commit();
            Config.initImageQualityConfig(app, app.getResources());
            assertEquals(c[0], Arrays.asList(c[1], c[1], c[1], c[1], c[1]), sizes());
            // SMALL picks w92, MEDIUM w342, LARGE w780 and ORIGINAL original.
            assertEquals(c[2], ImagesUtils.getSize(Config.POSTER_DEFAULT_SIZE, posterSizes));
        }

        // An unknown value falls back to ORIGINAL, while no stored value at all gives MEDIUM.
        preferences.edit().putString(app.getString(R.string.settings_key_image_quality), "ultra").commit();
        Config.initImageQualityConfig(app, app.getResources());
        assertEquals(Arrays.asList("ORIGINAL", "ORIGINAL", "ORIGINAL", "ORIGINAL", "ORIGINAL"), sizes());
        preferences.edit().clear().commit();
        Config.initImageQualityConfig(app, app.getResources());
        assertEquals(Arrays.asList("MEDIUM", "MEDIUM", "MEDIUM", "MEDIUM", "MEDIUM"), sizes());
    }

    @Test
    public void themeFollowsTheStoredValueForTheScreenAndTheApplication() {
        Activity screen = Robolectric.buildActivity(Activity.class).get();
        Config.loadTheme(screen, app.getResources());
        // With no stored theme the primary colour is green.
        assertEquals(app.getColor(R.color.colorPrimaryGreen), primaryColor(screen));

        preferences.edit().putString(app.getString(R.string.settings_key_theme), "purple").commit();
        Config.loadTheme(screen, app.getResources());
        assertEquals(app.getColor(R.color.colorPrimaryPurple), primaryColor(screen));
        // The stored theme is applied to the application's theme as well as to the screen's.
        assertEquals(app.getColor(R.color.colorPrimaryPurple), primaryColor(app));

        // An unknown theme name leaves the screen in the purple set just before.
        preferences.edit().putString(app.getString(R.string.settings_key_theme), "pink").commit();
        Config.loadTheme(screen, app.getResources());
        assertEquals(app.getColor(R.color.colorPrimaryPurple), primaryColor(screen));
    }

    @Test
    public void appLanguageDefaultsToPolishOnAPolishSystemOtherwiseEnglishAndAStoredChoiceWins() {
        String key = app.getString(R.string.settings_key_language_applanguage);
        // On the default locale, initLocale returns and stores "en" and sets both content
        // languages to it.
        assertEquals("en", Config.initLocale(app, app.getResources()));
        assertEquals(Arrays.asList("en", "en", "en"), Arrays.asList(preferences.getString(key, null),
                Config.LANGUAGE_PRIMARY, Config.LANGUAGE_SECONDARY));

        preferences.edit().clear().commit();
        // With Polish qualifiers the default becomes "pl", and the app's strings switch to their
        // Polish text.
        RuntimeEnvironment.setQualifiers("pl-rPL");
        assertEquals("pl", Config.initLocale(app, app.getResources()));
        assertEquals("pl", preferences.getString(key, null));
        assertEquals("Filmy", app.getResources().getString(R.string.action_movies));

        preferences.edit().putString(key, "en")
                .putString(app.getString(R.string.settings_key_language_primary), "de")
                .putString(app.getString(R.string.settings_key_language_secondary), "fr").commit();
        // A stored choice wins over the system locale, and stored content languages are kept, not
        // overwritten.
        assertEquals("en", Config.initLocale(app, app.getResources()));
        assertEquals("Movies", app.getResources().getString(R.string.action_movies));
        assertEquals(Arrays.asList("de", "fr"), Arrays.asList(Config.LANGUAGE_PRIMARY, Config.LANGUAGE_SECONDARY));
    }

    /**
     * The list order is still, poster, backdrop, logo, profile.
     */
    private static List<String> sizes() {
        return Arrays.asList(String.valueOf(Config.STILL_DEFAULT_SIZE), String.valueOf(Config.POSTER_DEFAULT_SIZE),
                String.valueOf(Config.BACKDROP_DEFAULT_SIZE), String.valueOf(Config.LOGO_DEFAULT_SIZE),
                String.valueOf(Config.PROFILE_DEFAULT_SIZE));
    }

    private static int primaryColor(android.content.Context context) {
        TypedValue value = new TypedValue();
        // Resolves colorPrimary through the context's theme; data then holds the colour as an int.
        context.getTheme().resolveAttribute(R.attr.colorPrimary, value, true);
        return value.data;
    }
}
