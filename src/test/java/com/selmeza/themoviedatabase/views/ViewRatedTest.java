/*
 * Robolectric test of the ratings screen opened from Home's drawer after a login. It checks the
 * toolbar title and the three tab labels. For each tab it then selects the tab, reads every row's
 * title and score-ring value, taps a row and checks which screen the started intent names and
 * which extras it carries. The rows helper moves the ViewPager to the chosen page before reading
 * that page's RecyclerView, and title and score each read one row. The shared Config rating lists
 * must be filled before the drawer item is tapped, so their sizes are checked first.
 */
package com.selmeza.themoviedatabase.views;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.selmeza.themoviedatabase.AppTestBase;
import com.selmeza.themoviedatabase.R;
import com.selmeza.themoviedatabase.views.adapters.AdapterFragment;
import com.selmeza.themoviedatabase.views.config.Config;

import org.junit.Test;

import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class ViewRatedTest extends AppTestBase {

    @Test
    public void theTabsShowTheUsersGradesAndOpenWhatWasRated() throws Exception {
        // Right after the drawer login, with no restart, Home has loaded the ratings too.
        Activity home = logIn(startHome());
        // The row counts checked later (two movies, one series, one episode) come from these
        // lists, so the drawer is used only after all three sizes match.
        waitFor(() -> Config.USER_MOVIE_RATED.size() == 2 && Config.USER_TV_RATED.size() == 1
                && Config.USER_TV_EPISODE_RATED.size() == 1);

        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_grades, 0);
        // The drawer action starts the ratings screen from Home, and startNext returns that
        // started activity.
        Activity rated = startNext(home);
        assertEquals("Ratings", ((TextView) rated.findViewById(R.id.toolbar_text)).getText().toString());
        TabLayout tabs = rated.findViewById(R.id.rated_tabs);
        assertEquals(Arrays.asList("Movies", "Series", "Episodes"), Arrays.asList(tabs.getTabAt(0).getText().toString(),
                tabs.getTabAt(1).getText().toString(), tabs.getTabAt(2).getText().toString()));

        RecyclerView movies = rows(rated, 0, 2);
        // A TreeMap keeps entries sorted by title, so the comparison does not depend on the order
        // in which the adapter lays out the two rows.
        Map<String, String> grades = new TreeMap<>();
        for (int i = 0; i < 2; i++) {
            grades.put(title(movies.getChildAt(i)), score(movies.getChildAt(i)));
        }
        assertEquals("{Copper Sky=6.0, Iron Meridian=8.5}", grades.toString());
        // Row order is not fixed, so the index of Copper Sky is looked up: 0 if the first row
        // holds it, otherwise 1.
        int copperSky = title(movies.getChildAt(0)).equals("Copper Sky") ? 0 : 1;
        movies.getChildAt(copperSky).performClick();
        Intent movie = shadowOf(rated).getNextStartedActivity();
        assertEquals(ViewMovie.class.getName(), movie.getComponent().getClassName());
        // getIntExtra defaults to -1, so a missing extra fails the check and cannot match a real
        // id.
        assertEquals(1512, movie.getIntExtra(FragmentMovie.LABEL_MOVIE_ID, -1));

        RecyclerView series = rows(rated, 1, 1);
        assertEquals("The Lighthouse Keepers 9.0", title(series.getChildAt(0)) + " " + score(series.getChildAt(0)));
        series.getChildAt(0).performClick();
        Intent tv = shadowOf(rated).getNextStartedActivity();
        assertEquals(ViewTV.class.getName(), tv.getComponent().getClassName());
        assertEquals(1100, tv.getIntExtra(FragmentTV.LABEL_TV_ID, -1));

        RecyclerView episodes = rows(rated, 2, 1);
        assertEquals("Salt 7.5", title(episodes.getChildAt(0)) + " " + score(episodes.getChildAt(0)));
        episodes.getChildAt(0).performClick();
        Intent episode = shadowOf(rated).getNextStartedActivity();
        assertEquals(ViewEpisode.class.getName(), episode.getComponent().getClassName());
        // An episode intent carries the series id, the season and episode numbers, and the title
        // for the loading screen; all four are compared in one list.
        assertEquals(Arrays.asList(1100, 1, 2, "Salt"), Arrays.asList(episode.getIntExtra(FragmentTV.LABEL_TV_ID, -1),
                episode.getIntExtra(FragmentTV.LABEL_TV_SEASON_NR, -1), episode.getIntExtra(FragmentTV.LABEL_TV_EPISODE_NR, -1),
                episode.getStringExtra(Config.LABEL_LOADING_ITEM_TITLE)));
    }

    /** Taps the tab and waits for its page to show the given number of rows (the pager's scroll is completed as the next frames would). */
    private static RecyclerView rows(Activity rated, int tab, int count) throws Exception {
        ((TabLayout) rated.findViewById(R.id.rated_tabs)).getTabAt(tab).select();
        ViewPager pager = rated.findViewById(R.id.rated_viewpager);
        // Tab.select only starts the pager's scroll; computeScroll advances it on each check. The
        // page is in place when scrollX equals tab times the pager's width, e.g. tab 2 on a
        // 480-pixel pager needs scrollX 960.
        waitFor(() -> {
            pager.computeScroll();
            return pager.getScrollX() == tab * pager.getWidth();
        });
        // The page's fragment is taken from the pager's adapter by tab index, and its view is read
        // only after the scroll has settled.
        RecyclerView rows = ((AdapterFragment) pager.getAdapter()).getItem(tab).getView().findViewById(R.id.my_recycler_view);
        // The count is checked against both the laid-out children and texts(rows) before the list
        // is returned.
        waitFor(() -> rows.getChildCount() == count && texts(rows).size() == count);
        return rows;
    }

    private static String title(View row) {
        return ((TextView) row.findViewById(R.id.list_item_textview_title)).getText().toString();
    }

    /** The value the score ring shows. */
    private static String score(View row) {
        View ring = row.findViewById(R.id.list_item_score_view);
        // A ring that is not visible yields the word hidden, so a row without a shown score fails
        // a comparison with a grade.
        return ring.getVisibility() == View.VISIBLE ? String.valueOf(ring.getContentDescription()) : "hidden";
    }
}
