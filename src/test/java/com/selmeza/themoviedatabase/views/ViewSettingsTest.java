/*
 * Robolectric tests of the Settings screen opened from Home's drawer, covering app language,
 * content languages, theme, image quality, Home's page count and the Multikino cinema integration.
 * The choose helper taps a preference in the PreferenceFragment's list, picks an entry in a list
 * preference's dialog and follows the restart that a language or theme change causes. The back
 * helper follows Settings through the welcome launcher to a new Home. Before each test the Picasso
 * singleton is replaced through reflection with one whose request transformer records every image
 * URL. After each test the app's instance is put back and the recording one is shut down.
 */
package com.selmeza.themoviedatabase.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.selmeza.themoviedatabase.AppTestBase;
import com.selmeza.themoviedatabase.R;
import com.selmeza.themoviedatabase.multikino.api.MultikinoConfig;
import com.selmeza.themoviedatabase.multikino.views.ViewMultikinoRepertoire;
import com.selmeza.themoviedatabase.views.config.Config;
import com.selmeza.themoviedatabase.views.welcome.ViewWelcome;
import com.squareup.picasso.Picasso;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ViewSettingsTest extends AppTestBase {

    /** Every image URL the app gave Picasso, in order. */
    private final List<String> images = Collections.synchronizedList(new ArrayList<>());
    /**
     * The app's own Picasso, kept so that stopRecording can restore it.
     */
    private Picasso appPicasso;

    @Before
    public void recordImages() throws Exception {
        appPicasso = Picasso.get();
        // The static field is set directly, so Picasso.get returns the recording instance for the
        // rest of the test; the transformer returns each request unchanged.
        picassoSingleton().set(null, new Picasso.Builder(RuntimeEnvironment.getApplication())
                .requestTransformer(request -> {
                    images.add(request.uri.toString());
                    return request;
                }).build());
    }

    @After
    public void stopRecording() throws Exception {
        finishRequests();
        Picasso recording = (Picasso) picassoSingleton().get(null);
        // The app's instance is restored before the recording one is shut down, so Picasso.get
        // never hands out a stopped instance.
        picassoSingleton().set(null, appPicasso);
        recording.shutdown();
    }

    @Test
    public void appLanguageSwitchesTheScreensTextsAndBackGoesThroughTheLauncherToHome() throws Exception {
        Activity settings = openSettings(startHome());
        assertTrue(texts(root(settings)).containsAll(Arrays.asList("App language", "English", "Theme")));

        // choose returns the restarted screen, which already shows the Polish strings.
        Activity polish = choose(settings, R.string.settings_key_language_applanguage, "pl");
        assertTrue(texts(root(polish)).containsAll(Arrays.asList("Język aplikacji", "Polski", "Motyw")));
        Activity home = back(polish);
        assertTrue(texts(root(home)).containsAll(Arrays.asList("Filmy", "Seriale")));

        Activity english = choose(openSettings(home), R.string.settings_key_language_applanguage, "en");
        assertTrue(texts(root(english)).contains("App language"));
        assertTrue(texts(root(back(english))).containsAll(Arrays.asList("Movies", "Series")));
    }

    @Test
    public void contentLanguagesAreTheLoadedOnesAndLaterRequestsCarryThem() throws Exception {
        Activity home = startHome();
        // The test expects the eleven loaded content languages before opening Settings; the
        // primary and secondary lists are then checked against them.
        waitFor(() -> Config.TMDB_LANGUAGES.size() == 11);
        Activity settings = openSettings(home);
        ListPreference primary = (ListPreference) preference(settings, R.string.settings_key_language_primary);
        ListPreference secondary = (ListPreference) preference(settings, R.string.settings_key_language_secondary);
        assertTrue(primary.isEnabled() && secondary.isEnabled());
        assertEquals(Arrays.asList("English", "Polski", "Deutsch"), Arrays.asList(primary.getEntries()).subList(0, 3));
        assertEquals(Arrays.asList("en", "pl", "de"), Arrays.asList(secondary.getEntryValues()).subList(0, 3));

        choose(settings, R.string.settings_key_language_primary, "pl");
        choose(settings, R.string.settings_key_language_secondary, "de");
        assertEquals("Polski", primary.getSummary().toString());
        home = back(settings);
        Activity shown = home;
        // The Home list shows the Polish title once the primary language is pl. The activity is
        // copied into shown because the lambda needs an effectively final variable.
        waitFor(() -> texts(root(shown)).contains("Szklana przystań"));

        RecyclerView movies = home.findViewById(R.id.my_recycler_view);
        movies.getChildAt(0).performClick();
        startNext(home);
        // Opening a movie requests its details in both languages: the test waits for the de
        // request, then checks that a pl request was made too.
        waitFor(() -> requests.stream().anyMatch(url -> url.contains("/3/movie/808?") && url.endsWith("language=de")));
        assertTrue(requests.stream().anyMatch(url -> url.contains("/3/movie/808?") && url.endsWith("language=pl")));
    }

    @Test
    public void themeOpensTheScreensInItOnceAfterALanguageChange() throws Exception {
        Activity settings = choose(openSettings(startHome()), R.string.settings_key_language_applanguage, "pl");
        assertEquals(color(R.color.colorPrimaryGreen), toolbarColor(settings));

        Activity blue = choose(settings, R.string.settings_key_theme, "blue");
        // choose started the one new Settings; the earlier, finished one starts none
        Intent another = shadowOf(blue).getNextStartedActivity();
        // Either nothing else was started, or what was started is not another Settings screen.
        assertTrue(another == null || !ViewSettings.class.getName().equals(another.getComponent().getClassName()));
        assertEquals(color(R.color.colorPrimaryBlue), toolbarColor(blue));
        assertEquals(color(R.color.colorPrimaryBlue), toolbarColor(back(blue)));
    }

    @Test
    public void imageQualitySetsItsSummaryAndTheImageSizes() throws Exception {
        Activity home = startHome();
        // The default Medium quality loads w342 images, and waiting for one makes sure Home has
        // started loading before the setting changes.
        waitFor(() -> images.stream().anyMatch(url -> url.contains("/t/p/w342/")));
        Activity settings = openSettings(home);
        Preference quality = preference(settings, R.string.settings_key_image_quality);
        assertEquals("Medium", quality.getSummary().toString());

        choose(settings, R.string.settings_key_image_quality, "low");
        assertEquals("Low", quality.getSummary().toString());
        // The list is cleared after choosing, so only the new Home's loads are checked for the w92
        // size.
        images.clear();
        back(settings);
        waitFor(() -> !images.isEmpty());
        assertTrue(images.toString(), images.stream().allMatch(url -> url.contains("/t/p/w92/")));
    }

    @Test
    public void homePageCountIsTheNumberOfPagesHomeLoads() throws Exception {
        Activity settings = openSettings(startHome());
        choose(settings, R.string.settings_key_homepage_item_count, "3");
        requests.clear();
        back(settings);

        // With the count set to 3, the new Home requests pages 1 to 3 of both discover lists. The
        // wait is on tv, and then both sets are compared.
        waitFor(() -> pages("/3/discover/tv?").size() == 3);
        assertEquals("[1, 2, 3]", pages("/3/discover/movie?").toString());
        assertEquals("[1, 2, 3]", pages("/3/discover/tv?").toString());
    }

    @Test
    public void multikinoIntegrationEnablesTheCinemaChoiceAndTheRepertoire() throws Exception {
        Activity home = startHome();
        // With no cinema picked, the repertoire item only shows a toast.
        assertEquals(message(R.string.message_multikino_pick_cinema_first), openRepertoire(home));
        Activity settings = openSettings(home);
        Preference cinema = preference(settings, R.string.settings_key_multikino_location);
        assertFalse(cinema.isEnabled());

        // A null value is enough for the switch, because choose opens a dialog only for a
        // ListPreference.
        choose(settings, R.string.settings_key_multikino_integration, null);
        assertTrue(cinema.isEnabled());
        choose(settings, R.string.settings_key_multikino_location, "2");
        assertEquals(2, MultikinoConfig.getInstance().getSelectedCinema());
        // Picking cinema 2 starts a repertoire request carrying cinema_id=2 right away.
        waitFor(() -> requests.stream().anyMatch(url -> url.startsWith("https://apibeta.multikino.pl/xml/repertoire?cinema_id=2&")));
        home = back(settings);
        // A null toast means the item started the repertoire screen instead, as the next line
        // checks.
        assertNull(openRepertoire(home));
        assertEquals(ViewMultikinoRepertoire.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        settings = openSettings(home);
        cinema = preference(settings, R.string.settings_key_multikino_location);
        assertTrue(cinema.isEnabled());
        choose(settings, R.string.settings_key_multikino_integration, null);
        assertFalse(cinema.isEnabled());
        assertEquals(message(R.string.message_multikino_pick_cinema_first), openRepertoire(back(settings)));
    }

    private static Activity openSettings(Activity home) throws Exception {
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_settings, 0);
        // Opening Settings finishes Home, which is why the tests return through back to a new Home
        // and not to the old one.
        assertTrue(home.isFinishing());
        return startNext(home);
    }

    /** Taps the drawer's repertoire item; returns the toast's text, or null when none was shown. */
    private static String openRepertoire(Activity home) {
        // Resetting drops any earlier toast, so the absence of a new one reads as null.
        ShadowToast.reset();
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_multikino_repertoire, 0);
        return ShadowToast.getLatestToast() == null ? null
                : ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.custom_toast_text)).getText().toString();
    }

    private static Preference preference(Activity settings, int key) {
        return fragment(settings).findPreference(settings.getString(key));
    }

    private static PreferenceFragment fragment(Activity settings) {
        return (PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.settings_fragment_container);
    }

    /**
     * Taps the preference in the settings list and, for a list, the entry with the given value in its
     * dialog. Returns the settings screen shown afterwards: a language or theme change restarts it.
     */
    private static Activity choose(Activity settings, int key, String value) throws Exception {
        Preference preference = preference(settings, key);
        ListView list = fragment(settings).getView().findViewById(android.R.id.list);
        int position = -1;
        // The adapter's items are the Preference objects themselves; the identity comparison finds
        // the preference's row, and position stays -1 if none matches.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == preference) {
                position = i;
            }
        }
        // performItemClick with a null view runs the list's click handling at that position, which
        // opens the preference or toggles a switch.
        list.performItemClick(null, position, 0);
        if (preference instanceof ListPreference) {
            AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
            shadowOf(dialog).clickOnItem(((ListPreference) preference).findIndexOfValue(value));
            // The preference closes its dialog through a message to the dialog's window, which nothing
            // draws here; close it as that message would.
            dialog.dismiss();
        }
        // Running the main looper until idle executes the work queued by the click and the
        // dismissal, including any restart of the screen.
        shadowOf(Looper.getMainLooper()).idle();
        // If the screen is not finishing, no restart happened and the same Settings stays current;
        // otherwise the newly started one is returned.
        if (!settings.isFinishing()) {
            return settings;
        }
        Activity next = startNext(settings);
        // The system stops the finished screen once the next one shows.
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(settings);
        return next;
    }

    /** Back: Settings starts the launcher, which hands over to Home. */
    private static Activity back(Activity settings) throws Exception {
        settings.onBackPressed();
        assertTrue(settings.isFinishing());
        // peek leaves the intent queued so that startNext can still start it.
        Intent launch = shadowOf(settings).peekNextStartedActivity();
        // The launcher intent must carry FLAG_ACTIVITY_CLEAR_TOP.
        assertTrue((launch.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        Activity launcher = startNext(settings);
        assertTrue(launcher instanceof ViewWelcome);
        Activity home = startNext(launcher);
        assertTrue(home instanceof ViewHome);
        // Home counts as loaded once its loading overlay is hidden or has faded to alpha 0.
        waitFor(() -> home.findViewById(R.id.loading_overlay).getVisibility() != View.VISIBLE
                || home.findViewById(R.id.loading_overlay).getAlpha() == 0f);
        return home;
    }

    private TreeSet<Integer> pages(String prefix) {
        TreeSet<Integer> pages = new TreeSet<>();
        // The shared request list is iterated while holding its lock.
        synchronized (requests) {
            for (String url : requests) {
                if (url.contains(prefix)) {
                    // The regular expression keeps only the page number, e.g. a URL with &page=2&
                    // becomes 2. The TreeSet removes repeats and sorts, giving [1, 2, 3].
                    pages.add(Integer.parseInt(url.replaceAll(".*[?&]page=(\\d+).*", "$1")));
                }
            }
        }
        return pages;
    }

    private static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    private static int toolbarColor(Activity activity) {
        // The toolbar background is cast to a ColorDrawable, and its color is compared with a
        // theme's primary color resource.
        return ((ColorDrawable) activity.findViewById(R.id.base_toolbar).getBackground()).getColor();
    }

    private static int color(int id) {
        return RuntimeEnvironment.getApplication().getColor(id);
    }

    private static String message(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static Field picassoSingleton() throws Exception {
        // Picasso keeps its instance in a private static field named singleton; setAccessible lets
        // the tests read and replace it.
        Field singleton = Picasso.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        return singleton;
    }
}
