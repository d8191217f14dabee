/*
 * Robolectric test of a series' seasons screen. openSeasons goes from Home through the Series tab
 * and the series' detail screen to its last detail link. The test then checks the season spinner,
 * the episode rows of the chosen season, and the extras of the episode screen that a row opens.
 * openSeasons takes its waiter as a parameter and is visible to the package, so other tests can
 * follow the same route. The episodes helper reads titles and descriptions only after
 * SeriesSteps.showsPicture accepts every row's image view.
 */
package com.selmeza.themoviedatabase.views;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.selmeza.themoviedatabase.AppTestBase;
import com.selmeza.themoviedatabase.R;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ViewSeriesTest extends AppTestBase {

    /**
     * A method reference to the base class's waitFor, handed to SeriesSteps so the route uses the
     * same waiting as the test.
     */
    private static final SeriesSteps.Waiter WAIT = AppTestBase::waitFor;

    /** Home, the Series tab, the series, and its "Seasons and episodes" link, as a user goes there. */
    static Activity openSeasons(Activity home, String name, SeriesSteps.Waiter waiter) throws Exception {
        Activity series = start(SeriesSteps.tapSeriesRow(home, name, waiter));
        SeriesSteps.waitForDetails(series, waiter);
        LinearLayout details = series.findViewById(R.id.activity_movie_tv_layout_linearlayout);
        // The link is taken as the last child of the details layout; the label check fails if
        // another item ends up in that place.
        View link = details.getChildAt(details.getChildCount() - 1);
        assertEquals("Seasons and episodes", ((TextView) link.findViewById(R.id.item_label_universal_textview)).getText().toString());
        link.performClick();
        Activity seasons = startNext(series);
        assertTrue(seasons instanceof ViewSeries);
        return seasons;
    }

    /** Each row of the episode list as "title|description", once every row shows its still. */
    private static List<String> episodes(ListView list) throws InterruptedException {
        // Only the rows currently laid out (getChildCount of them) are checked and read; rows off
        // screen are not included.
        waitFor(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                if (!SeriesSteps.showsPicture(list.getChildAt(i).findViewById(R.id.list_item_imageview))) {
                    return false;
                }
            }
            return true;
        });
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.list_item_textview_title)).getText() + "|"
                    + ((TextView) row.findViewById(R.id.list_item_textview_description)).getText());
        }
        return rows;
    }

    @Test
    public void seasonsListTheirEpisodesAndAnEpisodeOpens() throws Exception {
        Activity seasons = openSeasons(startHome(), "Byte Club", WAIT);
        Spinner spinner = seasons.findViewById(R.id.series_view_spinner);
        ListView list = seasons.findViewById(R.id.series_listview);

        // One row means the first season's episodes are bound.
        waitFor(() -> list.getChildCount() == 1);
        assertEquals("Byte Club: Seasons", ((TextView) seasons.findViewById(R.id.series_view_toolbar_textview)).getText().toString());
        assertEquals(Arrays.asList("Specials", "Season 1", "Season 2"),
                Arrays.asList(spinner.getItemAtPosition(0), spinner.getItemAtPosition(1), spinner.getItemAtPosition(2)));
        // The first season is chosen by itself: the special has no name, so its row is labelled by position.
        assertEquals(Arrays.asList("Episode1|The pilot the network turned down."), episodes(list));

        // Position 2 is Season 2. The wait also checks the first title, so the previous season's
        // rows cannot satisfy it.
        spinner.setSelection(2);
        waitFor(() -> list.getChildCount() == 3 && "Series A".contentEquals(
                ((TextView) list.getChildAt(0).findViewById(R.id.list_item_textview_title)).getText()));
        assertEquals(Arrays.asList("Series A|Everybody wants a title.", "Burn Rate|The coffee budget is bigger than the payroll.",
                "Exit|An offer nobody should accept."), episodes(list));

        // Row 1 is Burn Rate, the second episode of season 2, which is why season and episode are
        // both 2 in the extras.
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        Intent episode = shadowOf(seasons).getNextStartedActivity();
        assertEquals(ViewEpisode.class.getName(), episode.getComponent().getClassName());
        assertEquals(1200, episode.getIntExtra(FragmentTV.LABEL_TV_ID, -1));
        assertEquals(2, episode.getIntExtra(FragmentTV.LABEL_TV_SEASON_NR, -1));
        assertEquals(2, episode.getIntExtra(FragmentTV.LABEL_TV_EPISODE_NR, -1));
        assertEquals("Byte Club", episode.getStringExtra(FragmentTV.LABEL_TV_SERIES_NAME));
        // The loading label joins the series name and the episode title with a colon and a space.
        assertEquals("Byte Club: Burn Rate", episode.getStringExtra("com.selmeza.themoviedatabase.loading.label"));
    }
}
