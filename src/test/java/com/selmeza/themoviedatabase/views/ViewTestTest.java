/*
 * Tests for the debug screen ViewTest. Each button issues one API request: a movie or a person
 * with a random id under 1000, or a discover query. A found movie or a discover answer opens a
 * second activity that shows the result as text, and a person opens ViewPerson. The shared
 * requests log is cleared before a click, so requestsTo sees only that click's calls. The map of
 * known ids decides which outcome a random movie id must produce.
 */
package com.selmeza.themoviedatabase.views;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.selmeza.themoviedatabase.AppTestBase;
import com.selmeza.themoviedatabase.R;
import com.selmeza.themoviedatabase.utils.DataLoader;
import com.selmeza.themoviedatabase.views.config.Config;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ViewTestTest extends AppTestBase {

    /** The stand-in's movies with ids under 1000 (stubs/server/data/movies.json); every other id there is a 404. */
    private static final Map<Integer, String> MOVIES_UNDER_1000 = new HashMap<>();

    static {
        // A random id found here must open the debug screen with this title; any other id must end
        // in the error toast.
        MOVIES_UNDER_1000.put(101, "The Glass Harbor");
        MOVIES_UNDER_1000.put(202, "Northern Lights Express");
        MOVIES_UNDER_1000.put(303, "Midnight Orchard");
        MOVIES_UNDER_1000.put(333, "Low Tide");
        MOVIES_UNDER_1000.put(404, "Paper Kingdoms");
        MOVIES_UNDER_1000.put(505, "The Last Cartographer");
        MOVIES_UNDER_1000.put(606, "Signal Lost");
        MOVIES_UNDER_1000.put(707, "Sugar & Smoke");
        MOVIES_UNDER_1000.put(808, "Iron Meridian");
    }

    @Test
    public void findAMovieRequestsARandomIdAndViewDebugShowsAFoundMovieWithItsDetails() throws Exception {
        Activity test = startViewTest();
        // Drops requests made while starting up, so only the click's request is counted.
        requests.clear();
        test.findViewById(R.id.debug_movie_find).performClick();
        // Waits for either outcome, since the random id decides whether a toast or a new screen
        // follows.
        waitFor(() -> ShadowToast.getLatestToast() != null || shadowOf(test).peekNextStartedActivity() != null);

        List<String> asked = requestsTo("/3/movie/");
        assertEquals(1, asked.size());
        Matcher url = Pattern.compile("https://api\\.themoviedb\\.org/3/movie/(\\d+)\\?api_key=" + Config.API_KEY).matcher(asked.get(0));
        assertTrue(asked.get(0), url.matches());
        int id = Integer.parseInt(url.group(1));
        // Ids are drawn below 1000, which is why the map above covers that range.
        assertTrue(id < 1000);
        if (MOVIES_UNDER_1000.containsKey(id)) {
            Activity debug = startNext(test);
            // The first line of the debug text is "Film id: <id>, <title>".
            assertEquals("Film id: " + id + ", " + MOVIES_UNDER_1000.get(id), text(debug).split("\n")[0]);
        } else {
            assertEquals("Wyst\u0105pi\u0142 b\u0142\u0105d: 404", ShadowToast.getTextOfLatestToast());
        }

        // The answer for a known id, handed to the screen by the app's own loader as the click's request would be.
        new DataLoader((ViewTest) test).execute("https://api.themoviedb.org/3/movie/101?api_key=" + Config.API_KEY);
        // The loader's answer starts the debug screen, so the recorded intent is awaited.
        waitFor(() -> shadowOf(test).peekNextStartedActivity() != null);
        Intent shown = shadowOf(test).getNextStartedActivity();
        // The view type travels as an extra; 0 is what a single movie sends, and -1 makes a
        // missing extra fail.
        assertEquals(0, shown.getIntExtra(ViewTest.EXTRA_MESSAGE_VIEW_TYPE, -1));
        Activity debug = start(shown);
        // Reviews, cast and similar movies come from separate requests, each with its own toast,
        // so all three headers are awaited.
        waitFor(() -> text(debug).contains("Recenzje:") && text(debug).contains("Obsada:") && text(debug).contains("Similar:"));

        String shownText = text(debug);
        assertTrue(shownText, shownText.startsWith("Film id: 101, The Glass Harbor\n\n"));
        assertTrue(shownText, shownText.contains("Postać: Ines Vaar aktor: Mara Lindqvist\n"));
        assertTrue(shownText, shownText.contains("Załoga:\n\nRola: Director osoba: Greta Hollander\n"));
        assertTrue(shownText, shownText.contains("Autor: ania_k\nSlow, cold and beautiful. The last twenty minutes are worth the wait.\n"));
        assertTrue(ShadowToast.showedToast("Pobrano podobne filmy!"));
        assertTrue(ShadowToast.showedToast("Pobrano obsadę i załogę!"));
        assertTrue(ShadowToast.showedToast("Pobrano recenzje!"));
        // The offset of 10 skips "Similar:" (8 characters) plus two newlines; the block runs up to
        // the next blank line.
        String similar = shownText.substring(shownText.indexOf("Similar:\n\n") + 10).split("\n\n")[0];
        // Non-empty and free of "null" means each similar movie was filled in.
        assertTrue(similar, similar.length() > 0 && !similar.contains("null"));
    }

    @Test
    public void discoverShowsTheDiscoverResponseAsText() throws Exception {
        Activity test = startViewTest();
        requests.clear();
        test.findViewById(R.id.debug_movie_discover).performClick();
        waitFor(() -> shadowOf(test).peekNextStartedActivity() != null);
        Activity debug = startNext(test);

        // Exactly one discover request is made, in English and sorted by popularity, descending.
        assertEquals(Collections.singletonList("https://api.themoviedb.org/3/discover/movie?api_key=" + Config.API_KEY
                + "&language=en&sort_by=popularity.desc"), requestsTo("/3/discover/movie"));
        // The debug text is the raw JSON answer, so it is parsed back to check its results.
        JSONArray results = new JSONObject(text(debug)).getJSONArray("results");
        assertEquals(12, results.length());
        assertEquals("Iron Meridian", results.getJSONObject(0).getString("title"));
    }

    @Test
    public void findAPersonOpensViewPersonForARandomId() throws Exception {
        Activity test = startViewTest();
        test.findViewById(R.id.debug_person_find).performClick();
        Activity person = startNext(test);

        assertTrue(person instanceof ViewPerson);
        // The person id travels under FragmentMovie's extra key.
        int id = person.getIntent().getIntExtra(FragmentMovie.LABEL_PERSON_ID, -1);
        assertTrue(String.valueOf(id), id >= 0 && id < 1000);
        // ViewPerson then requests that same id.
        waitFor(() -> !requestsTo("/3/person/" + id + "?").isEmpty());
    }

    // ------------------------------------------------------------------ helpers

    /** ViewTest, started directly once Home has set the app's state (API key, resources, configuration). */
    private static Activity startViewTest() throws Exception {
        Activity home = startHome();
        return start(new Intent(home, ViewTest.class));
    }

    private static String text(Activity debug) {
        // Returns the debug screen's whole text, which the tests search by line and section.
        return ((TextView) debug.findViewById(R.id.debug_text_view)).getText().toString();
    }
}
