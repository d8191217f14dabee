/*
 * Robolectric tests of the watchlist screen. Its two tabs list the account's watchlisted movies
 * and series, the latest addition first and without grades, open the tapped item, and show an
 * empty view when nothing is listed. One test first adds a movie to the account's watchlist
 * through a POST to the API, then restarts the app, so the extra movie comes from the server
 * rather than from the app. Helpers switch tabs by finishing the pager's scroll and fetch a tab's
 * page view from the fragment adapter.
 */
package com.selmeza.themoviedatabase.views;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.selmeza.themoviedatabase.AppTestBase;
import com.selmeza.themoviedatabase.R;
import com.selmeza.themoviedatabase.views.adapters.AdapterFragment;
import com.selmeza.themoviedatabase.views.config.Config;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class ViewListsTest extends AppTestBase {

    @Test
    public void theTabsListTheUsersWatchlistsLatestFirstAndOpenTheirItems() throws Exception {
        logIn(startHome());
        // The user also put The Glass Harbor on the watchlist, after Signal Lost (on another device).
        addToWatchlist("movie", 101);
        // The restart makes the app load the watchlists afresh, including the movie added on the
        // server.
        Activity home = restartApp();
        waitFor(() -> Config.USER_MOVIE_WATCHLIST.size() == 2 && Config.USER_TV_WATCHLIST.size() == 1);

        Activity lists = openFromDrawer(home, R.id.nav_lists);
        // The toolbar titles the screen "Watchlist".
        assertEquals("Watchlist", ((TextView) lists.findViewById(R.id.toolbar_text)).getText().toString());
        TabLayout tabs = lists.findViewById(R.id.rated_tabs);
        assertEquals("Movie", tabs.getTabAt(0).getText().toString());
        assertEquals("TV series", tabs.getTabAt(1).getText().toString());

        RecyclerView movies = page(lists, 0).findViewById(R.id.my_recycler_view);
        waitFor(() -> movies.getChildCount() == 2);
        // The order shows the latest addition first.
        assertEquals(Arrays.asList("The Glass Harbor", "Signal Lost"), texts(movies));
        // Watchlist rows show no grade.
        assertEquals(View.GONE, movies.getChildAt(0).findViewById(R.id.list_item_score_view).getVisibility());
        // Tapping the second row opens Signal Lost, id 606, in ViewMovie.
        movies.getChildAt(1).performClick();
        Intent movie = shadowOf(lists).getNextStartedActivity();
        assertEquals(ViewMovie.class.getName(), movie.getComponent().getClassName());
        assertEquals(606, movie.getIntExtra(FragmentMovie.LABEL_MOVIE_ID, -1));
        assertEquals("Signal Lost", movie.getStringExtra(Config.LABEL_LOADING_ITEM_TITLE));

        showTab(lists, 1);
        RecyclerView series = page(lists, 1).findViewById(R.id.my_recycler_view);
        // The series tab is checked only once its single row has been bound.
        waitFor(() -> texts(series).equals(Arrays.asList("Vistula Blue")));
        series.getChildAt(0).performClick();
        Intent tv = shadowOf(lists).getNextStartedActivity();
        assertEquals(ViewTV.class.getName(), tv.getComponent().getClassName());
        assertEquals(1300, tv.getIntExtra(FragmentTV.LABEL_TV_ID, -1));
    }

    @Test
    public void anEmptyWatchlistTabShowsTheEmptyView() throws Exception {
        Activity lists = openFromDrawer(startHome(), R.id.nav_lists);

        // The movie tab's page shows only the empty message.
        assertEquals(Arrays.asList("Nothing here yet"), texts(page(lists, 0)));
        showTab(lists, 1);
        waitFor(() -> texts(page(lists, 1)).equals(Arrays.asList("Nothing here yet")));
    }

    /** Taps the tab; the pager's scroll is completed as the next frames would (nothing draws here). */
    private static void showTab(Activity lists, int index) throws Exception {
        ((TabLayout) lists.findViewById(R.id.rated_tabs)).getTabAt(index).select();
        android.support.v4.view.ViewPager pager = lists.findViewById(R.id.lists_viewpager);
        waitFor(() -> {
            pager.computeScroll();
            // The scroll is done when it sits exactly one page width per index along: for index 1
            // and a width of w pixels that is w, and for index 0 it is 0.
            return pager.getScrollX() == index * pager.getWidth();
        });
    }

    private static View page(Activity lists, int index) {
        android.support.v4.view.ViewPager pager = lists.findViewById(R.id.lists_viewpager);
        return ((AdapterFragment) pager.getAdapter()).getItem(index).getView();
    }

    private static Activity openFromDrawer(Activity home, int item) throws Exception {
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        return startNext(home);
    }

    /** What the user did elsewhere with the same account: one more item on the watchlist. */
    private static void addToWatchlist(String type, int id) throws Exception {
        String key = RuntimeEnvironment.getApplication().getString(R.string.TMDB_API_KEY);
        // The request goes straight to the watchlist API, bypassing the app, as a change made
        // elsewhere would.
        HttpURLConnection connection = (HttpURLConnection) new URL("https://api.themoviedb.org/3/account/7411/watchlist?api_key="
                + key + "&session_id=stub-session-0001").openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json;charset=utf-8");
        try (OutputStream out = connection.getOutputStream()) {
            // For type "movie" and id 101 the body is
            // {"media_type":"movie","media_id":101,"watchlist":true}.
            out.write(("{\"media_type\":\"" + type + "\",\"media_id\":" + id + ",\"watchlist\":true}").getBytes(StandardCharsets.UTF_8));
        }
        // Status 201 means the server accepted the addition; anything else stops the test before
        // the restart.
        assertEquals(201, connection.getResponseCode());
        connection.disconnect();
    }
}
