/*
 * Robolectric tests of the person page opened from a movie's cast or crew list: details, the short
 * cast and crew credit lists with their All roles or All jobs links, biography language fallback
 * and sharing. The static helpers openPerson, row, rowTexts, loaded and text are shared with
 * ViewPersonRolesJobsTest. Rows are matched through their name, role and label text views, so one
 * helper reads person rows, credit rows and link rows alike. openPerson waits for the row, checks
 * the loading title and waits for the overlay to hide, so tests read the page only after it has
 * loaded.
 */
package com.selmeza.themoviedatabase.views;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selmeza.themoviedatabase.AppTestBase;
import com.selmeza.themoviedatabase.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import alnevia.com.floatingactionmenu.FloatingActionMenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ViewPersonTest extends AppTestBase {

    @Test
    public void personFromAMoviesCastShowsDetailsAndUpToThreeCreditsEach() throws Exception {
        Activity person = openPerson(openMovie(startHome(), "The Glass Harbor"), R.id.cast_list, "Tomasz Wierzbicki");

        assertEquals("Tomasz Wierzbicki", ((CollapsingToolbarLayout) person.findViewById(R.id.person_collapsing_toolbar)).getTitle().toString());
        // The age field is expected to show the birth date as given, and the gender text is
        // expected in Polish.
        assertEquals("1979-11-02", text(person, R.id.activity_person_age));
        assertEquals("mężczyzna", text(person, R.id.activity_person_gender));
        assertTrue(text(person, R.id.activity_person_biography).startsWith("Tomasz Wierzbicki is a Polish actor"));
        waitFor(() -> loaded(person.findViewById(R.id.image)));
        // Nine roles: the first three in the order of the answer, then the link to all of them; no jobs.
        ViewGroup cast = person.findViewById(R.id.activity_person_movies_cast_list);
        // Three credit rows, then the All roles link row as child 3.
        assertEquals(List.of("The Glass Harbor", "as Piotr Halny", "Northern Lights Express", "as Stationmaster Olek",
                "Midnight Orchard", "as The Owner", "All roles"), rowTexts(cast));
        // With no crew credits the crew list has no children at all, not even a link row.
        assertEquals(0, ((ViewGroup) person.findViewById(R.id.activity_person_movies_crew_list)).getChildCount());

        // Child 2 is the third credit row; a movie credit opens ViewMovie with its id and title as
        // the loading label.
        cast.getChildAt(2).performClick();
        Intent movie = shadowOf(person).getNextStartedActivity();
        assertEquals(ViewMovie.class.getName(), movie.getComponent().getClassName());
        assertEquals(303, movie.getIntExtra(FragmentMovie.LABEL_MOVIE_ID, -1));
        assertEquals("Midnight Orchard", movie.getStringExtra("com.selmeza.themoviedatabase.loading.label"));
    }

    @Test
    public void aTvCreditShowsTheSeriesNameAndOpensTheSeries() throws Exception {
        // Opens a crew member of the movie whose only cast credit is a series.
        Activity person = openPerson(openMovie(startHome(), "The Glass Harbor"), R.id.crew_list, "Aiko Tanabe");

        ViewGroup cast = person.findViewById(R.id.activity_person_movies_cast_list);
        // One role gives a single row and no All roles link.
        assertEquals(List.of("Byte Club", "as Herself"), rowTexts(cast));
        cast.getChildAt(0).performClick();
        Intent series = shadowOf(person).getNextStartedActivity();
        assertEquals(ViewTV.class.getName(), series.getComponent().getClassName());
        assertEquals(1200, series.getIntExtra(FragmentTV.LABEL_TV_ID, -1));
        assertEquals("Byte Club", series.getStringExtra("com.selmeza.themoviedatabase.loading.label"));
        // Starting the series intent shows the series name in the new screen's loading overlay.
        assertEquals("Byte Club", text(start(series), R.id.loading_overlay_textview_title));

        // Seven jobs, movies first: a movie credit still opens the movie.
        ViewGroup crew = person.findViewById(R.id.activity_person_movies_crew_list);
        // Three of the jobs are shown, followed by the All jobs link.
        assertEquals(List.of("The Glass Harbor", "Original Music Composer", "Northern Lights Express",
                "Original Music Composer", "Paper Kingdoms", "Original Music Composer", "All jobs"), rowTexts(crew));
        // Child 2 is the third job row, a movie, so the intent targets ViewMovie with id 404.
        crew.getChildAt(2).performClick();
        Intent movie = shadowOf(person).getNextStartedActivity();
        assertEquals(ViewMovie.class.getName(), movie.getComponent().getClassName());
        assertEquals(404, movie.getIntExtra(FragmentMovie.LABEL_MOVIE_ID, -1));
    }

    @Test
    public void anEmptyBiographyFallsBackToTheSecondLanguage() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(RuntimeEnvironment.getApplication().getString(R.string.settings_key_language_primary), "pl")
                .putString(RuntimeEnvironment.getApplication().getString(R.string.settings_key_language_secondary), "en")
                .commit();
        // Both people are opened from the same movie screen.
        Activity movie = openMovie(startHome(), "Midnight Orchard");

        Activity elena = openPerson(movie, R.id.cast_list, "Elena Duarte");
        // This person's biography is expected in English, the secondary language, and is polled
        // until it appears.
        waitFor(() -> text(elena, R.id.activity_person_biography).startsWith("Elena Duarte is a Portuguese actress"));
        Activity tomasz = openPerson(movie, R.id.cast_list, "Tomasz Wierzbicki");
        // This person has a Polish biography, so the primary language is shown.
        assertTrue(text(tomasz, R.id.activity_person_biography).startsWith("Tomasz Wierzbicki to aktor z Krakowa"));
    }

    @Test
    public void shareSendsThePersonsLink() throws Exception {
        Activity person = openPerson(openMovie(startHome(), "The Glass Harbor"), R.id.cast_list, "Mara Lindqvist");

        // Opening the menu adds the share button to the coordinator layout.
        person.findViewById(R.id.floating_action_menu).performClick();
        ViewGroup coordinator = person.findViewById(R.id.coordinator_layout);
        assertNotNull(shareButton(coordinator));
        shareButton(coordinator).performClick();

        Intent chooser = shadowOf(person).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        // The text is the public page of person 2001, the first cast row.
        assertEquals("https://www.themoviedb.org/person/2001", send.getStringExtra(Intent.EXTRA_TEXT));
        // After sharing, the share button leaves the coordinator layout again.
        waitFor(() -> shareButton(coordinator) == null);
    }

    /** The menu's one item (the menu adds it beside itself while open, and no label in this layout). */
    private static View shareButton(ViewGroup coordinator) {
        // Returns the first FloatingActionButton child that is not the menu itself, or null when
        // none is present, as when the menu is closed.
        for (int i = 0; i < coordinator.getChildCount(); i++) {
            View child = coordinator.getChildAt(i);
            if (child instanceof FloatingActionButton && !(child instanceof FloatingActionMenu)) {
                return child;
            }
        }
        return null;
    }

    /** Taps the row of that person in the movie's cast or crew list and waits until the person's page has loaded. */
    static Activity openPerson(Activity movie, int listId, String name) throws Exception {
        ViewGroup list = movie.findViewById(listId);
        // The list fills asynchronously, so the test waits for the row before clicking it.
        waitFor(() -> row(list, name) != null);
        row(list, name).performClick();
        Activity person = startNext(movie);
        // Before loading finishes, the overlay title shows the name passed in the intent's loading
        // label.
        assertEquals(name, text(person, R.id.loading_overlay_textview_title));
        waitFor(() -> person.findViewById(R.id.loading_overlay).getVisibility() == View.GONE);
        return person;
    }

    static View row(ViewGroup list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView label = list.getChildAt(i).findViewById(R.id.item_person_listview_name);
            // Falls back to the label view, so link rows such as All roles are found by their
            // text.
            if (label == null) {
                label = list.getChildAt(i).findViewById(R.id.item_label_universal_textview);
            }
            // contentEquals compares the characters of the shown text with the name.
            if (label != null && name.contentEquals(label.getText())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** The texts of each row in order: title and role of a credit, or the text of a label. */
    static List<String> rowTexts(ViewGroup list) {
        List<String> result = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Each row adds up to three texts in this fixed order, and any of these views a row
            // lacks is skipped.
            for (int id : new int[]{R.id.item_person_listview_name, R.id.item_person_listview_role, R.id.item_label_universal_textview}) {
                TextView view = list.getChildAt(i).findViewById(id);
                if (view != null) {
                    result.add(view.getText().toString());
                }
            }
        }
        return result;
    }

    /** Whether Picasso has put the image it loaded (not a placeholder) into the view. */
    static boolean loaded(ImageView view) {
        // A null drawable gives false; otherwise the drawable's class is matched by its simple
        // name.
        return view.getDrawable() != null && view.getDrawable().getClass().getSimpleName().equals("PicassoDrawable");
    }

    static String text(Activity activity, int id) {
        TextView view = activity.findViewById(id);
        // A missing view fails as an assertion rather than as a NullPointerException.
        assertNotNull(view);
        return view.getText().toString();
    }
}
