/*
 * Robolectric tests that drive the cinema repertoire feature through the UI: Home's drawer, the
 * Settings screen where the integration is switched on and a cinema picked, the repertoire list,
 * and one film's showings dialog. chooseCinema is the shared setup for the later tests. It walks
 * Settings, returns to Home and blocks until the MultikinoConfig singleton holds shows and media,
 * which the tests then read directly. Expected showings are rebuilt separately by fetching the
 * same repertoire XML the app requests and grouping its future events by local day. They are then
 * compared with the dialog's rows and time buttons.
 */
package com.selmeza.themoviedatabase.multikino.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.preference.Preference;
import android.support.design.widget.NavigationView;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selmeza.themoviedatabase.AppTestBase;
import com.selmeza.themoviedatabase.R;
import com.selmeza.themoviedatabase.multikino.api.MultikinoAPI;
import com.selmeza.themoviedatabase.multikino.api.MultikinoConfig;
import com.selmeza.themoviedatabase.multikino.model.Show;
import com.selmeza.themoviedatabase.views.ViewHome;
import com.selmeza.themoviedatabase.views.ViewSettings;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ViewMultikinoRepertoireTest extends AppTestBase {

    /**
     * Must equal both a label in the Settings cinema choice dialog and each loaded show's cinema
     * name, since it is used to choose and to assert.
     */
    static final String KRAKOW = "Multikino Kraków";

    @Test
    public void withNoCinemaChosenTheDrawerItemShowsTheToast() throws Exception {
        // Home is started without the integration or a cinema set, so the drawer item must refuse
        // to open the repertoire.
        Activity home = startHome();

        drawerItem(home, R.id.nav_multikino_repertoire);

        assertNull(shadowOf(home).getNextStartedActivity());
        // The app's toast carries a custom view, so its message is read from that view's text
        // child and not from the toast itself.
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.custom_toast_text);
        assertEquals("Turn on the Multikino integration and pick a cinema in Settings first", toast.getText().toString());
    }

    @Test
    public void settingsTurnTheIntegrationOnAndLoadTheChosenCinemasNextSevenDays() throws Exception {
        // chooseCinema has already waited for the singleton to fill, so its shows can be read
        // straight away.
        Activity home = chooseCinema(KRAKOW);

        assertTrue(home instanceof ViewHome);
        // Gathers every show of every distinct film; each film must also have its media loaded,
        // and the assert message names the film that lacks it.
        List<Show> shows = new ArrayList<>();
        for (Show film : MultikinoConfig.getInstance().getUniqueShows()) {
            shows.addAll(MultikinoConfig.getInstance().getShowsForId(film.getmMovieId()));
            assertNotNull(film.getmFilmTitle(), MultikinoConfig.getInstance().getMediaForId(film.getmMovieId()));
        }
        assertFalse(shows.isEmpty());
        // Captured after loading, so a show that has already started by now fails the future-time
        // check below.
        long now = System.currentTimeMillis();
        // Starts at today, so with no later day found the final check fails rather than passing.
        LocalDate last = LocalDate.now();
        for (Show show : shows) {
            assertEquals(KRAKOW, show.getmCinemaName());
            assertTrue(show.getmOriginalDate().getTime() > now);
            LocalDate day = show.getmOriginalDate().toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
            // Keeps the latest local day seen; e.g. a run on day 10 needs a show on day 17 to end
            // with last equal to today plus seven.
            last = day.isAfter(last) ? day : last;
        }
        assertEquals(LocalDate.now().plusDays(7), last);
    }

    @Test
    public void theRepertoireListsTheChosenCinemasFilmsByTitle() throws Exception {
        // The repertoire is opened from the Home activity that chooseCinema returned.
        Activity repertoire = openRepertoire(chooseCinema(KRAKOW));

        assertEquals("Repertoire: Multikino Kraków", ((TextView) repertoire.findViewById(R.id.multikino_repertoire_toolbar_title)).getText().toString());
        ListView list = repertoire.findViewById(R.id.multikino_repertoire_listview);
        List<String> titles = new ArrayList<>();
        // Titles come from adapter.getView with no view to recycle, so every item is counted, not
        // only rows laid out on screen; the expected list is alphabetical.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(text(list.getAdapter().getView(i, null, list), R.id.multikino_repertoire_list_item_title));
        }
        assertEquals(List.of("Iron Meridian", "Midnight Orchard", "Nocny maraton grozy", "Papierowe królestwa",
                "Signal Lost", "Wesele w Zakopanem"), titles);
        // The first laid-out child is the row for the first title, and its description is checked
        // from it.
        View first = list.getChildAt(0);
        assertEquals("Emerytowany strażnik rusza wzdłuż kolei okrążającej równik, by odbić ją z rąk porywaczy.",
                text(first, R.id.multikino_repertoire_list_item_description));
        // The poster arrives asynchronously, so the test polls until the row's image is the loaded
        // one rather than a placeholder.
        waitFor(() -> loaded(list.getChildAt(0).findViewById(R.id.multikino_repertoire_list_item_poster)));
    }

    @Test
    public void aFilmsShowingsAreOneRowPerDayWithItsTimesInOrderAndATimeOpensItsReservation() throws Exception {
        Activity repertoire = openRepertoire(chooseCinema(KRAKOW));
        // Built before the click from the same XML; the test relies on the first list row being
        // the film with this id.
        Map<String, List<String[]>> expected = showsByDay(5001);

        ListView list = repertoire.findViewById(R.id.multikino_repertoire_listview);
        // Clicking the first row is what opens the showings dialog fragment.
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        Dialog dialog = showingsDialog(repertoire);
        assertEquals("Obejrzyj Iron Meridian w najbliższym Multikinie", text(dialog, R.id.dialog_title_textview));
        assertEquals("Showings at Multikino Kraków", text(dialog, R.id.dialog_multikino_textview));
        // This dialog leaves its grade label empty.
        assertEquals("", text(dialog, R.id.dialog_grade_textview));
        waitFor(() -> loaded(dialog.findViewById(R.id.dialog_backdrop_imageview)));
        // Keys keep the order in which days first appear in the XML, and the dialog must list the
        // same day labels in the same order.
        assertEquals(new ArrayList<>(expected.keySet()), dayLabels(dialog));
        List<String> times = new ArrayList<>();
        // The first day's time strings, in XML order, must match the first row's buttons one for
        // one.
        for (String[] show : expected.values().iterator().next()) {
            times.add(show[0]);
        }
        assertEquals(times, buttonTexts(dialog, 0));

        // A time button opens its show's reservation page.
        List<String[]> lastDay = new ArrayList<>(expected.values()).get(expected.size() - 1);
        // The last button of the last row is the latest show, and its reservation link is the
        // second element of that show's array.
        timeButtons(dialog, expected.size() - 1).get(lastDay.size() - 1).performClick();
        Intent reservation = shadowOf(repertoire).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, reservation.getAction());
        // The link must arrive with the XML's escaped ampersands already turned back into plain
        // ones.
        assertEquals(lastDay.get(lastDay.size() - 1)[1], reservation.getDataString());
    }

    /**
     * Starts the app, turns the integration on and chooses the cinema in Settings as a user would, goes back,
     * and returns Home once the repertoire and media of that cinema have arrived.
     */
    static Activity chooseCinema(String cinema) throws Exception {
        Activity home = startHome();
        drawerItem(home, R.id.nav_settings);
        Activity settings = startNext(home);
        assertTrue(settings instanceof ViewSettings);
        // Lets the preference fragment finish creating its list before preferences are looked up
        // by title.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ListView preferences = settings.getFragmentManager().findFragmentById(R.id.settings_fragment_container)
                .getView().findViewById(android.R.id.list);

        // The cinema preference stays disabled until the integration switch is turned on.
        assertFalse(preference(preferences, "Cinema").isEnabled());
        clickPreference(preferences, "Multikino integration");
        assertTrue(preference(preferences, "Cinema").isEnabled());
        clickPreference(preferences, "Cinema");
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Clicks each item whose label equals the cinema; with no match nothing is clicked and the
        // summary check below fails.
        for (int i = 0; i < choices.getAdapter().getCount(); i++) {
            if (cinema.equals(choices.getAdapter().getItem(i).toString())) {
                choices.performItemClick(choices.getAdapter().getView(i, null, choices), i, i);
            }
        }
        // Runs the posted click work so the choice is saved, the dialog closes and the summary
        // updates.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(cinema, preference(preferences, "Cinema").getSummary().toString());

        // Going back from Settings starts an intermediate activity, which in turn starts the one
        // returned, so two hops are followed.
        settings.onBackPressed();
        Activity launcher = startNext(settings);
        Activity next = startNext(launcher);
        // Polls until there is at least one distinct film and the first one has its media, the
        // state the tests depend on.
        waitFor(() -> !MultikinoConfig.getInstance().getUniqueShows().isEmpty()
                && MultikinoConfig.getInstance().getMediaForId(MultikinoConfig.getInstance().getUniqueShows().get(0).getmMovieId()) != null);
        return next;
    }

    static Activity openRepertoire(Activity home) throws Exception {
        drawerItem(home, R.id.nav_multikino_repertoire);
        Activity repertoire = startNext(home);
        assertTrue(repertoire instanceof ViewMultikinoRepertoire);
        return repertoire;
    }

    static void drawerItem(Activity home, int id) {
        NavigationView drawer = home.findViewById(R.id.nav_view);
        // Triggers the menu item's action directly without opening the drawer.
        drawer.getMenu().performIdentifierAction(id, 0);
    }

    static Dialog showingsDialog(Activity host) {
        // Runs pending main-thread work so the dialog fragment's transaction has committed before
        // it is looked up by tag.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        DialogFragment fragment = (DialogFragment) ((FragmentActivity) host).getSupportFragmentManager()
                .findFragmentByTag(DialogMultikinoShowings.class.getSimpleName());
        assertNotNull(fragment);
        assertTrue(fragment.getDialog().isShowing());
        return fragment.getDialog();
    }

    /** The date label of each row of the dialog. */
    static List<String> dayLabels(Dialog dialog) {
        // Each row is built afresh through the adapter, so labels are read even for rows that are
        // not on screen.
        ListView list = dialog.findViewById(R.id.dialog_multikino_listview);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            labels.add(text(list.getAdapter().getView(i, null, list), R.id.list_item_multikino_date_textview));
        }
        return labels;
    }

    static List<String> buttonTexts(Dialog dialog, int row) {
        List<String> texts = new ArrayList<>();
        for (Button button : timeButtons(dialog, row)) {
            texts.add(button.getText().toString());
        }
        return texts;
    }

    static List<Button> timeButtons(Dialog dialog, int row) {
        ListView list = dialog.findViewById(R.id.dialog_multikino_listview);
        // A fresh row view from the adapter; every child of its button layout is cast to Button,
        // so any other child type would throw.
        ViewGroup buttons = list.getAdapter().getView(row, null, list).findViewById(R.id.dialog_multikino_listview_item_layout);
        List<Button> result = new ArrayList<>();
        for (int i = 0; i < buttons.getChildCount(); i++) {
            result.add((Button) buttons.getChildAt(i));
        }
        return result;
    }

    /**
     * The stand-in's future shows of that film for the cinema's week that the app asked for, as the user
     * should see them: per day label ("17 grudnia"), the time and reservation link of each show in time order.
     */
    static Map<String, List<String[]>> showsByDay(long movieId) throws Exception {
        String xml;
        // Fetches the URL returned by MultikinoAPI.getRepertoire(), the address the app requests.
        try (InputStream in = new URL(MultikinoAPI.getRepertoire()).openStream()) {
            xml = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // Matches a movie_id element followed, after only whitespace, by event_time, then lazily
        // up to the next direct_link. Group 1 is the time and group 2 the link.
        Matcher show = Pattern.compile("<movie_id>" + movieId + "</movie_id>\\s*<event_time>([^<]+)</event_time>"
                + "[\\s\\S]*?<direct_link>([^<]+)</direct_link>").matcher(xml);
        Map<String, List<String[]>> days = new LinkedHashMap<>();
        // Taken once, so all events are judged against the same instant.
        ZonedDateTime now = ZonedDateTime.now();
        while (show.find()) {
            // The pattern's xx reads an offset without a colon, as in T18:30:00+0100. The result
            // is moved to the system zone so days are grouped as the device's local days.
            ZonedDateTime at = ZonedDateTime.parse(show.group(1), DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssxx"))
                    .withZoneSameInstant(ZoneId.systemDefault());
            // Past events are dropped, as the app shows only future ones.
            if (at.isAfter(now)) {
                // Labels are day of month and full Polish month name; computeIfAbsent keeps each
                // day's first-seen position, and each entry stores the HH:mm time and the link
                // with &amp; turned back into &.
                days.computeIfAbsent(at.format(DateTimeFormatter.ofPattern("d MMMM", Locale.forLanguageTag("pl"))), d -> new ArrayList<>())
                        .add(new String[]{at.format(DateTimeFormatter.ofPattern("HH:mm")), show.group(2).replace("&amp;", "&")});
            }
        }
        // Demands at least six distinct days, so a week's data must be present for the test to be
        // meaningful.
        assertTrue(days.size() >= 6);
        return days;
    }

    /** Whether Picasso has put the image it loaded (not a placeholder or its error image) into the view. */
    static boolean loaded(ImageView view) {
        // The drawable is recognised by its simple class name string.
        return view.getDrawable() != null && view.getDrawable().getClass().getSimpleName().equals("PicassoDrawable");
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Overload for dialogs, whose findViewById is not the View one.
     */
    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static Preference preference(ListView preferences, String title) {
        ListAdapter adapter = preferences.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // String.valueOf turns a null title into the text null, so untitled entries are
            // skipped rather than throwing.
            if (adapter.getItem(i) instanceof Preference && title.equals(String.valueOf(((Preference) adapter.getItem(i)).getTitle()))) {
                return (Preference) adapter.getItem(i);
            }
        }
        // Fails the test with the missing title named, instead of returning null.
        throw new AssertionError("no preference " + title);
    }

    private static void clickPreference(ListView preferences, String title) {
        ListAdapter adapter = preferences.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Identity comparison against the preference found by title; the lookup repeats on
            // each pass.
            if (adapter.getItem(i) == preference(preferences, title)) {
                preferences.performItemClick(adapter.getView(i, null, preferences), i, adapter.getItemId(i));
            }
        }
        // Runs the click's effects, such as enabling dependent preferences or showing the choice
        // dialog, before the caller checks them.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
