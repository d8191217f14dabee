/*
 * Robolectric tests of the Search screen, opened from Home's toolbar icon. Typing into the toolbar
 * field sends one search request per checked category and fills a single ListView. The tests check
 * that list, the order and filter buttons that re-sort and re-filter it, the stored preferences
 * that preselect the order and mode radio groups, and the screens started by tapping movie, series
 * or person rows. The helpers open Search as a user would, read one view from every row by having
 * the adapter build each row, and tap a row before returning the activity it started.
 */
package com.selmeza.themoviedatabase.views;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.selmeza.themoviedatabase.AppTestBase;
import com.selmeza.themoviedatabase.R;
import com.selmeza.themoviedatabase.views.config.Config;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ViewSearchTest extends AppTestBase {

    @Test
    public void typingSearchesTheCheckedCategoriesIntoOneListThatTheFiltersReSortAndReFilter() throws Exception {
        Activity search = openSearch();
        EditText text = search.findViewById(R.id.toolbar_search_editext);
        ListView list = search.findViewById(R.id.search_listview);

        // Three requests follow from one text, one each for movies, series and people, all with
        // the same query parameters.
        text.setText("lig");
        waitFor(() -> list.getCount() == 3);
        // The key is read from the string resource at run time, so the expected URLs match
        // whatever key the build holds.
        String key = "?api_key=" + RuntimeEnvironment.getApplication().getString(R.string.TMDB_API_KEY) + "&language=en&query=lig";
        assertEquals(Arrays.asList("https://api.themoviedb.org/3/search/movie" + key, "https://api.themoviedb.org/3/search/tv" + key,
                "https://api.themoviedb.org/3/search/person" + key), requestsTo("/3/search/"));
        assertEquals(Arrays.asList("Northern Lights Express", "The Lighthouse Keepers", "Harbor Lights"), rows(list, R.id.list_item_textview_title));
        assertEquals(Arrays.asList("Movie", "TV series", "Movie"), rows(list, R.id.list_item_textview_label));

        // The name button re-sorts the three loaded rows alphabetically with no wait, so sorting
        // works on the list already shown.
        search.findViewById(R.id.search_filter_name).performClick();
        assertEquals(Arrays.asList("Harbor Lights", "Northern Lights Express", "The Lighthouse Keepers"), rows(list, R.id.list_item_textview_title));
        // Tapping the movies button removes both movie rows and leaves the series, so the button
        // switches its category off.
        search.findViewById(R.id.search_filter_movies).performClick();
        assertEquals(Arrays.asList("The Lighthouse Keepers"), rows(list, R.id.list_item_textview_title));

        text.setText("li");
        waitFor(() -> list.getCount() == 0);

        // Series is switched off as well before the requests are cleared, so "Hollander" sends
        // only the person search: one request, one row.
        search.findViewById(R.id.search_filter_series).performClick();
        requests.clear();
        text.setText("Hollander");
        waitFor(() -> list.getCount() == 1);
        assertEquals(Arrays.asList("Greta Hollander"), rows(list, R.id.list_item_textview_title));
        assertEquals(1, requestsTo("/3/search/").size());
        // An alpha of 0 on the empty overlay means it is not showing while a result is listed.
        assertEquals(0f, search.findViewById(R.id.search_empty_overlay).getAlpha(), 0f);
        // Series ticked again brings back no series found for the earlier text "lig".
        search.findViewById(R.id.search_filter_series).performClick();
        // Re-enabling series does not add rows, and the person row stays.
        assertEquals(Arrays.asList("Greta Hollander"), rows(list, R.id.list_item_textview_title));

        text.setText("Hollandia");
        // A text with no match fades the empty overlay in to alpha 1, with the list at zero rows.
        waitFor(() -> search.findViewById(R.id.search_empty_overlay).getAlpha() == 1f);
        assertEquals(0, list.getCount());
    }

    @Test
    public void storedDefaultsSetTheOrderAndModeTheResultsOpenWith() throws Exception {
        // commit writes before returning, so the stored order and mode are in place before Search
        // starts and reads them.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(string(R.string.settings_key_filtering_order), string(R.string.search_filter_descending))
                .putString(string(R.string.settings_key_filtering_mode), string(R.string.search_filter_name)).commit();
        Activity search = openSearch();
        ListView list = search.findViewById(R.id.search_listview);
        assertEquals(R.id.search_filter_radio_descending, ((RadioGroup) search.findViewById(R.id.search_filter_order)).getCheckedRadioButtonId());
        assertEquals(R.id.search_filter_name, ((RadioGroup) search.findViewById(R.id.search_filter_mode)).getCheckedRadioButtonId());

        ((EditText) search.findViewById(R.id.toolbar_search_editext)).setText("lig");
        waitFor(() -> list.getCount() == 3);
        // Descending by name puts The Lighthouse Keepers first and Harbor Lights last, the reverse
        // of the ascending name order in the first test.
        assertEquals(Arrays.asList("The Lighthouse Keepers", "Northern Lights Express", "Harbor Lights"), rows(list, R.id.list_item_textview_title));

        search.findViewById(R.id.search_filter_popularity).performClick();
        // Switching the mode to popularity keeps the descending order taken from the preferences.
        assertEquals(Arrays.asList("Harbor Lights", "The Lighthouse Keepers", "Northern Lights Express"), rows(list, R.id.list_item_textview_title));
    }

    @Test
    public void tappingAMovieSeriesOrPersonRowOpensItsScreen() throws Exception {
        Activity search = openSearch();
        EditText text = search.findViewById(R.id.toolbar_search_editext);
        ListView list = search.findViewById(R.id.search_listview);

        text.setText("har");
        waitFor(() -> list.getCount() == 4);
        assertEquals(Arrays.asList("The Glass Harbor", "Midnight Orchard", "Jonah Pritchard", "Harbor Lights"), rows(list, R.id.list_item_textview_title));
        // Row 2 is the person, so tapping it must open ViewPerson with that person's id and name.
        Activity person = tap(search, list, 2);
        assertTrue(person instanceof ViewPerson);
        // The person id extra uses a key declared on FragmentMovie.
        assertEquals(2006, person.getIntent().getIntExtra(FragmentMovie.LABEL_PERSON_ID, -1));
        assertEquals("Jonah Pritchard", person.getIntent().getStringExtra(Config.LABEL_LOADING_ITEM_TITLE));
        Activity movie = tap(search, list, 0);
        assertTrue(movie instanceof ViewMovie);
        assertEquals(101, movie.getIntent().getIntExtra(FragmentMovie.LABEL_MOVIE_ID, -1));
        assertEquals("The Glass Harbor", movie.getIntent().getStringExtra(Config.LABEL_LOADING_ITEM_TITLE));

        text.setText("club");
        waitFor(() -> list.getCount() == 1);
        // "club" leaves only the series row, so position 0 must open ViewTV.
        Activity tv = tap(search, list, 0);
        assertTrue(tv instanceof ViewTV);
        assertEquals(1200, tv.getIntent().getIntExtra(FragmentTV.LABEL_TV_ID, -1));
        assertEquals("Byte Club", tv.getIntent().getStringExtra(Config.LABEL_LOADING_ITEM_TITLE));
    }

    // ------------------------------------------------------------------ helpers

    /** Home's search icon, as a user opens Search. */
    private static Activity openSearch() throws Exception {
        Activity home = startHome();
        home.findViewById(R.id.toolbar_search_icon).performClick();
        return startNext(home);
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** The text of one view of every row, as the list's adapter makes the rows. */
    private static List<String> rows(ListView list, int id) {
        // Calling getView with a null convertView builds each row anew, so every position is read,
        // not only the rows laid out on screen.
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            texts.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString());
        }
        return texts;
    }

    private static Activity tap(Activity search, ListView list, int position) throws Exception {
        // performItemClick needs a row view, so the adapter builds one for that position; the row
        // id comes from the list.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
        return startNext(search);
    }
}
