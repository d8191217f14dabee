/*
 * Robolectric tests of the screen listing all of a person's roles or jobs, reached through the All
 * roles or All jobs row on a person page opened from a movie. Expected rows are built from the
 * person's combined_credits answer, fetched directly by credits. They are compared with rows built
 * by binding every adapter position into a new view holder, so rows outside the visible area are
 * compared too. Roles are expected newest first by date, jobs in the order of the answer. Clicking
 * a row scrolls it into view and returns the intent it started, which targets either the movie or
 * the series screen.
 */
package com.selmeza.themoviedatabase.views;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selmeza.themoviedatabase.AppTestBase;
import com.selmeza.themoviedatabase.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ViewPersonRolesJobsTest extends AppTestBase {

    @Test
    public void allRolesListsEveryRoleNewestFirstAndOpensMoviesAndSeries() throws Exception {
        // The person is reached from the movie's cast list, and openAll then taps the All roles
        // row on the person's cast list.
        Activity person = ViewPersonTest.openPerson(openMovie(startHome(), "The Glass Harbor"), R.id.cast_list, "Tomasz Wierzbicki");
        Activity roles = openAll(person, R.id.activity_person_movies_cast_list, "All roles");

        assertEquals("Tomasz Wierzbicki - Roles", ((CollapsingToolbarLayout) roles.findViewById(R.id.roles_jobs_collapsing_toolbar)).getTitle().toString());
        // Newest first by release date (movies) or first air date (series), as the stand-in dates them today.
        List<JSONObject> credits = credits(2002, "cast");
        // The sort key is release_date, or first_air_date when that is missing; optString returns
        // an empty string if both are missing, and such a credit sorts last after reversal. Dates
        // compare as strings, so newest first holds for year-month-day text.
        credits.sort(Comparator.comparing((JSONObject c) -> c.optString("release_date", c.optString("first_air_date"))).reversed());
        List<String> expected = new ArrayList<>();
        for (JSONObject c : credits) {
            boolean movie = c.getString("media_type").equals("movie");
            // Each expected row joins the title for movies or the name for series, the character
            // after as, and the Movie or TV series label, the same format rows produces.
            expected.add((movie ? c.getString("title") : c.getString("name")) + " | as " + c.getString("character") + " | " + (movie ? "Movie" : "TV series"));
        }
        RecyclerView list = roles.findViewById(R.id.roles_jobs_list_view);
        // Nine credits are expected, so an empty answer cannot make the list comparison pass.
        assertEquals(9, expected.size());
        assertEquals(expected, rows(list));
        // The first row's poster must also finish loading.
        waitFor(() -> ViewPersonTest.loaded(list.getChildAt(0).findViewById(R.id.list_item_imageview)));

        // Since expected equals the adapter's rows, an index in expected is also the adapter
        // position; a missing row gives -1, which click rejects.
        Intent movie = click(roles, list, expected.indexOf("Low Tide | as Marek | Movie"));
        assertEquals(ViewMovie.class.getName(), movie.getComponent().getClassName());
        assertEquals(333, movie.getIntExtra(FragmentMovie.LABEL_MOVIE_ID, -1));
        assertEquals("Low Tide", movie.getStringExtra("com.selmeza.themoviedatabase.loading.label"));
        // A series credit opens ViewTV with its TV id and the series name as the loading label.
        Intent series = click(roles, list, expected.indexOf("Vistula Blue | as Komisarz Adam Wrona | TV series"));
        assertEquals(ViewTV.class.getName(), series.getComponent().getClassName());
        assertEquals(1300, series.getIntExtra(FragmentTV.LABEL_TV_ID, -1));
        assertEquals("Vistula Blue", series.getStringExtra("com.selmeza.themoviedatabase.loading.label"));
    }

    @Test
    public void allJobsListsEveryJobInTheOrderOfTheAnswer() throws Exception {
        Activity person = ViewPersonTest.openPerson(openMovie(startHome(), "The Glass Harbor"), R.id.crew_list, "Greta Hollander");
        Activity jobs = openAll(person, R.id.activity_person_movies_crew_list, "All jobs");

        // The jobs screen titles itself with the person's name and Jobs.
        assertEquals("Greta Hollander - Jobs", ((CollapsingToolbarLayout) jobs.findViewById(R.id.roles_jobs_collapsing_toolbar)).getTitle().toString());
        List<String> expected = new ArrayList<>();
        // No sort here: crew rows are expected in the answer's order.
        for (JSONObject c : credits(2005, "crew")) {
            boolean movie = c.getString("media_type").equals("movie");
            expected.add((movie ? c.getString("title") : c.getString("name")) + " | " + c.getString("job") + " | " + (movie ? "Movie" : "TV series"));
        }
        // Ensures the answer includes a series job, so both the Movie and TV series labels are
        // exercised.
        assertTrue(expected.contains("Vistula Blue | Producer | TV series"));
        RecyclerView list = jobs.findViewById(R.id.roles_jobs_list_view);
        assertEquals(expected, rows(list));

        Intent series = click(jobs, list, expected.indexOf("The Lighthouse Keepers | Director | TV series"));
        assertEquals(ViewTV.class.getName(), series.getComponent().getClassName());
        assertEquals(1100, series.getIntExtra(FragmentTV.LABEL_TV_ID, -1));
    }

    @Test
    public void aPersonTheServiceNoLongerHasStillUncoversTheScreen() throws Exception {
        // Home is started before the screen is launched directly with an unknown person id.
        startHome();
        // Both requests answer 404, as for a person removed from the service.
        Activity jobs = start(new Intent(RuntimeEnvironment.getApplication(), ViewPersonRolesJobs.class)
                .putExtra(ViewPerson.LABEL_PERSON_ID, 9999).putExtra(ViewPerson.LABEL_ITEM_TYPE, true));

        // Passes once the overlay hides, even though loading failed.
        waitFor(() -> jobs.findViewById(R.id.loading_overlay).getVisibility() == View.GONE);
    }

    private static Activity openAll(Activity person, int listId, String label) throws Exception {
        ViewPersonTest.row(person.findViewById(listId), label).performClick();
        Activity all = startNext(person);
        // The defaults differ (-1 and -2), so a missing extra on either side fails instead of
        // matching.
        assertEquals(person.getIntent().getIntExtra(ViewPerson.LABEL_PERSON_ID, -1), all.getIntent().getIntExtra(ViewPerson.LABEL_PERSON_ID, -2));
        // Waits both for the overlay to hide and for at least one row to be laid out.
        waitFor(() -> all.findViewById(R.id.loading_overlay).getVisibility() == View.GONE
                && ((RecyclerView) all.findViewById(R.id.roles_jobs_list_view)).getChildCount() > 0);
        return all;
    }

    /** Each row of the list as "title | description | label", bound by the screen's own adapter. */
    private static List<String> rows(RecyclerView list) {
        RecyclerView.Adapter adapter = list.getAdapter();
        List<String> result = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Creating and binding a fresh holder for each position reads every row, not only
            // those on screen; each row must show a description and an icon.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            View row = holder.itemView;
            TextView description = row.findViewById(R.id.list_item_textview_description);
            assertEquals(View.VISIBLE, description.getVisibility());
            assertNotNull(((ImageView) row.findViewById(R.id.list_item_imageview_icon)).getDrawable());
            result.add(((TextView) row.findViewById(R.id.list_item_textview_title)).getText() + " | " + description.getText()
                    + " | " + ((TextView) row.findViewById(R.id.list_item_textview_label)).getText());
        }
        return result;
    }

    /** Scrolls the row into view, taps it and returns the intent it started. */
    private static Intent click(Activity activity, RecyclerView list, int position) {
        assertTrue(position >= 0);
        // scrollToPosition takes effect on the next layout, so the looper is idled before the
        // holder is looked up; without that, findViewHolderForAdapterPosition can return null.
        list.scrollToPosition(position);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The person's cast or crew credits as the stand-in answers them. */
    private static List<JSONObject> credits(int personId, String kind) throws Exception {
        // Requests the combined credits endpoint with the app's own API key resource.
        URL url = new URL("https://api.themoviedb.org/3/person/" + personId + "/combined_credits?api_key="
                + org.robolectric.RuntimeEnvironment.getApplication().getString(R.string.TMDB_API_KEY));
        String body;
        try (InputStream in = url.openStream()) {
            body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // kind selects the cast or crew array, and the items keep the answer's order.
        JSONArray array = new JSONObject(body).getJSONArray(kind);
        List<JSONObject> result = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            result.add(array.getJSONObject(i));
        }
        return result;
    }
}
