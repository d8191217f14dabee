/*
 * Checks the showings dialog reached from a movie page. A page for a movie with no showings hides
 * the link. A page for a movie with showings shows it, and a click opens a dialog with the movie's
 * title, grade, cinema and showings grouped by day. A time button starts a view intent for the
 * reservation link, and recreating the activity rebuilds the same dialog. Helpers from
 * ViewMultikinoRepertoireTest choose the cinema, find the dialog and read its views.
 */
package com.selmeza.themoviedatabase.multikino.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.selmeza.themoviedatabase.AppTestBase;
import com.selmeza.themoviedatabase.R;
import com.selmeza.themoviedatabase.views.ViewMovie;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static com.selmeza.themoviedatabase.multikino.views.ViewMultikinoRepertoireTest.KRAKOW;
import static com.selmeza.themoviedatabase.multikino.views.ViewMultikinoRepertoireTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class DialogMultikinoShowingsTest extends AppTestBase {

    @Test
    public void aMoviePageWhoseTitleIsShownOffersTheShowingsWithTheMoviesTitleAndGrade() throws Exception {
        // Loads the repertoire for the chosen cinema first, so the movie pages below have shows to
        // check their titles against.
        Activity home = ViewMultikinoRepertoireTest.chooseCinema(KRAKOW);

        Activity other = openMovie(home, "The Glass Harbor");
        // The link check is made only after the page has finished loading.
        waitFor(() -> other.findViewById(R.id.loading_overlay).getVisibility() == View.GONE);
        assertEquals(View.GONE, other.findViewById(R.id.activity_movie_tv_view_multikino_textview).getVisibility());

        // Opened through a controller of the test's own, so that the screen can be turned below.
        ActivityController<ViewMovie> page = Robolectric.buildActivity(ViewMovie.class, openMovie(home, "Iron Meridian").getIntent()).setup();
        Activity movie = page.get();
        View link = movie.findViewById(R.id.activity_movie_tv_view_multikino_textview);
        // The link becomes visible after the page loads, hence the wait.
        waitFor(() -> link.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, movie.findViewById(R.id.activity_movie_tv_view_multikino_imageview).getVisibility());
        link.performClick();

        Dialog dialog = ViewMultikinoRepertoireTest.showingsDialog(movie);
        assertEquals("Obejrzyj Iron Meridian w najbliższym Multikinie", text(dialog, R.id.dialog_title_textview));
        assertEquals("7.0", text(dialog, R.id.dialog_grade_textview));
        assertEquals("Showings at " + KRAKOW, text(dialog, R.id.dialog_multikino_textview));
        // Waits for the backdrop image to load before comparing the day rows.
        waitFor(() -> ViewMultikinoRepertoireTest.loaded(dialog.findViewById(R.id.dialog_backdrop_imageview)));
        // The expected showings of film 5001, grouped by day in the order the dialog should list
        // them; element 1 of each entry is its reservation link.
        Map<String, List<String[]>> expected = ViewMultikinoRepertoireTest.showsByDay(5001);
        assertEquals(new ArrayList<>(expected.keySet()), ViewMultikinoRepertoireTest.dayLabels(dialog));

        ViewMultikinoRepertoireTest.timeButtons(dialog, 0).get(0).performClick();
        Intent reservation = shadowOf(movie).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, reservation.getAction());
        // The first time on the first day opens that show's direct link.
        assertEquals(expected.values().iterator().next().get(0)[1], reservation.getDataString());

        // Turning the device rebuilds the dialog with the same movie and showings.
        page.recreate();
        Dialog turned = ViewMultikinoRepertoireTest.showingsDialog(page.get());
        assertEquals("Obejrzyj Iron Meridian w najbliższym Multikinie", text(turned, R.id.dialog_title_textview));
        assertEquals("7.0", text(turned, R.id.dialog_grade_textview));
        assertEquals(new ArrayList<>(expected.keySet()), ViewMultikinoRepertoireTest.dayLabels(turned));
    }
}
