/*
 * Opens a movie from Home and follows its cast and crew link rows to the full list screen. There
 * it checks the toolbar title, the rows in order, the person id and label sent when a row is
 * tapped, and that Up finishes the screen. It reuses ViewPersonTest's row lookup and image check.
 * openAll clicks a link row and takes the activity it started.
 */
package com.selmeza.themoviedatabase.views;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.selmeza.themoviedatabase.AppTestBase;
import com.selmeza.themoviedatabase.R;
import com.selmeza.themoviedatabase.views.adapters.AdapterPeople;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ViewCastCrewTest extends AppTestBase {

    @Test
    public void aMoviesFullCastAndCrewListEveryoneOpenThePersonAndGoBackWithUp() throws Exception {
        Activity movie = openMovie(startHome(), "Northern Lights Express");
        // The crew link row is drawn last, so waiting for it means both lists are filled.
        waitFor(() -> ViewPersonTest.row(movie.findViewById(R.id.crew_list), "All crew") != null);

        Activity cast = openAll(movie, R.id.cast_list, "All cast");
        assertEquals("Northern Lights Express - cast", ((TextView) cast.findViewById(R.id.cast_crew_toolbar_textview)).getText().toString());
        ListView list = cast.findViewById(R.id.view_cast_crew_list_view);
        // Only rows the ListView has laid out are read, so the expected list assumes all four fit
        // on screen.
        assertEquals(List.of("Jonah Pritchard | as Conductor Abe", "Zofia Nowakowska | as Lena", "Samuel Okafor | as Mr. Ayo",
                "Tomasz Wierzbicki | as Stationmaster Olek"), rows(list));
        // Waits for the fourth row's photo to finish loading.
        waitFor(() -> ViewPersonTest.loaded(list.getChildAt(3).findViewById(R.id.item_person_listview_picture)));

        list.performItemClick(list.getChildAt(3), 3, list.getItemIdAtPosition(3));
        Intent person = shadowOf(cast).getNextStartedActivity();
        assertEquals(ViewPerson.class.getName(), person.getComponent().getClassName());
        assertEquals(2002, person.getIntExtra(ViewPerson.LABEL_PERSON_ID, -1));
        // The tapped person's name is passed as the label of the loading screen.
        assertEquals("Tomasz Wierzbicki", person.getStringExtra("com.selmeza.themoviedatabase.loading.label"));

        // Up arrives as the android.R.id.home menu item.
        shadowOf(cast).clickMenuItem(android.R.id.home);
        assertTrue(cast.isFinishing());
        // The adapter takes no list at all, as its nullable parameter allows, as an empty one.
        assertEquals(0, new AdapterPeople(cast, "person.cast", null).getCount());

        // The crew list is opened from the same movie activity, which is still running.
        Activity crew = openAll(movie, R.id.crew_list, "All crew");
        assertEquals("Northern Lights Express - crew", ((TextView) crew.findViewById(R.id.cast_crew_toolbar_textview)).getText().toString());
        ListView crewList = crew.findViewById(R.id.view_cast_crew_list_view);
        // One person can appear more than once, with a row for each job.
        assertEquals(List.of("Henrik Sundby | Director", "Aiko Tanabe | Original Music Composer", "Greta Hollander | Producer",
                "Henrik Sundby | Screenplay"), rows(crewList));
        crewList.performItemClick(crewList.getChildAt(2), 2, crewList.getItemIdAtPosition(2));
        // The third crew row opens that person's id.
        assertEquals(2005, shadowOf(crew).getNextStartedActivity().getIntExtra(ViewPerson.LABEL_PERSON_ID, -1));
    }

    private static Activity openAll(Activity movie, int listId, String label) throws Exception {
        ViewPersonTest.row(movie.findViewById(listId), label).performClick();
        Activity all = startNext(movie);
        // Runs pending work so the list is laid out before its children are read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return all;
    }

    /** Each row on the screen as "name | role". */
    private static List<String> rows(ListView list) {
        List<String> result = new ArrayList<>();
        // Iterates laid-out children, not adapter items.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            result.add(((TextView) row.findViewById(R.id.item_person_listview_name)).getText() + " | "
                    + ((TextView) row.findViewById(R.id.item_person_listview_role)).getText());
        }
        return result;
    }
}
