/*
 * Robolectric tests of the Home screen. Its pager tabs of popular movies and series request
 * discover pages and open the tapped title. Its drawer items move the pager, start other screens
 * or show a toast. An offline start shows a connectivity dialog whose retry loads the page, and a
 * stored login's lists load even when the connection drops just after start. Preferences are
 * committed before Home starts so the app reads them at launch. Helpers fetch a tab's RecyclerView
 * once the pager has built its fragment, check that a poster came through Picasso, and step
 * scrolls by hand, since nothing draws frames here.
 */
package com.selmeza.themoviedatabase.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.selmeza.themoviedatabase.AppTestBase;
import com.selmeza.themoviedatabase.R;
import com.selmeza.themoviedatabase.multikino.views.ViewMultikinoRepertoire;
import com.selmeza.themoviedatabase.views.adapters.AdapterFragment;
import com.selmeza.themoviedatabase.views.config.Config;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ViewHomeTest extends AppTestBase {

    @Test
    public void tabsShowThePagesOfPopularMoviesAndSeriesAndOpenTheTappedOne() throws Exception {
        // With the home item count set to "2", Home is expected to request discover pages 1 and 2,
        // and the movie tab to end up with 8 items.
        prefs().putString(string(R.string.settings_key_homepage_item_count), "2").commit();
        Activity home = startHome();
        RecyclerView movies = page(home, 0);
        waitFor(() -> movies.getAdapter().getItemCount() == 8 && posterLoaded(movies));

        // The expected URL carries the current year from the test's clock, so it matches whatever
        // year the test runs in.
        String discover = "https://api.themoviedb.org/3/discover/movie?api_key=" + string(R.string.TMDB_API_KEY)
                + "&language=en&sort_by=popularity.desc&primary_release_year=" + Calendar.getInstance().get(Calendar.YEAR)
                + "&vote_count.gte=100&page=";
        // Exactly two requests, in page order; a third page or a repeated request fails here.
        assertEquals(Arrays.asList(discover + 1, discover + 2), requestsTo("/3/discover/movie"));
        assertEquals(Arrays.asList("Movies", "Series"), texts(home.findViewById(R.id.tabs)));
        // The first three texts are row one's title and overview, then row two's title.
        assertEquals(Arrays.asList("Iron Meridian", "When the railway that circles the planet's equator is seized, one retired"
                + " guard walks its iron line to take it back.", "Signal Lost"), texts(movies).subList(0, 3));

        // Tapping the first card starts ViewMovie with that movie's id and title.
        movies.findViewHolderForAdapterPosition(0).itemView.performClick();
        Activity movie = startNext(home);
        assertTrue(movie instanceof ViewMovie);
        assertEquals(808, movie.getIntent().getIntExtra(FragmentMovie.LABEL_MOVIE_ID, -1));
        assertEquals("Iron Meridian", movie.getIntent().getStringExtra(Config.LABEL_LOADING_ITEM_TITLE));

        ((TabLayout) home.findViewById(R.id.tabs)).getTabAt(1).select();
        RecyclerView series = page(home, 1);
        ViewPager pager = home.findViewById(R.id.viewpager);
        // texts(series) needing at least three entries makes sure the rows are bound before their
        // texts are compared.
        waitFor(() -> slid(pager) && series.getAdapter().getItemCount() == 3 && posterLoaded(series) && texts(series).size() >= 3);
        assertEquals(2, requestsTo("/3/discover/tv").size());
        // The second series request is page 2 and, unlike the movie requests, carries no year
        // filter.
        assertTrue(requestsTo("/3/discover/tv").get(1).endsWith("/3/discover/tv?api_key=" + string(R.string.TMDB_API_KEY)
                + "&language=en&sort_by=popularity.desc&vote_count.gte=100&page=2"));
        assertEquals(Arrays.asList("The Lighthouse Keepers", "Three keepers share the last manned lighthouse on a stormy island,"
                + " and every season a ship brings someone who should not be there.", "Byte Club"), texts(series).subList(0, 3));

        series.findViewHolderForAdapterPosition(0).itemView.performClick();
        Activity tv = startNext(home);
        assertTrue(tv instanceof ViewTV);
        assertEquals(1100, tv.getIntent().getIntExtra(FragmentTV.LABEL_TV_ID, -1));
        assertEquals("The Lighthouse Keepers", tv.getIntent().getStringExtra(Config.LABEL_LOADING_ITEM_TITLE));
    }

    @Test
    public void drawerOpensFromTheMenuButtonAndEachItemDoesItsJob() throws Exception {
        Activity home = startHome();
        DrawerLayout drawer = home.findViewById(R.id.drawer);
        ViewPager pager = home.findViewById(R.id.viewpager);
        // The drawer is opened through the toolbar's navigation button, not by calling the
        // DrawerLayout directly.
        navigationButton(home).performClick();
        waitFor(() -> slid(drawer) && drawer.isDrawerOpen(GravityCompat.START));

        // The Series item switches the pager to tab 1 and is expected to close the drawer.
        select(home, R.id.nav_series);
        assertEquals(1, pager.getCurrentItem());
        waitFor(() -> slid(drawer) && !drawer.isDrawerVisible(GravityCompat.START));
        select(home, R.id.nav_movies);
        assertEquals(0, pager.getCurrentItem());

        // Each startNext takes the intent just started, so every screen item is checked against
        // its own intent.
        select(home, R.id.nav_favorites);
        assertTrue(startNext(home) instanceof ViewFavorite);
        select(home, R.id.nav_lists);
        assertTrue(startNext(home) instanceof ViewLists);
        select(home, R.id.nav_grades);
        assertTrue(startNext(home) instanceof ViewRated);

        // Without the integration turned on and a cinema chosen, the repertoire item starts
        // nothing and shows the pick-a-cinema toast.
        select(home, R.id.nav_multikino_repertoire);
        assertNull(shadowOf(home).peekNextStartedActivity());
        assertEquals(string(R.string.message_multikino_pick_cinema_first),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.custom_toast_text)).getText().toString());

        home.findViewById(R.id.toolbar_search_icon).performClick();
        assertTrue(startNext(home) instanceof ViewSearch);

        // Settings is the one item here that also finishes Home.
        select(home, R.id.nav_settings);
        assertTrue(startNext(home) instanceof ViewSettings);
        assertTrue(home.isFinishing());
    }

    @Test
    public void drawerOpensTheRepertoireWhenTheIntegrationIsOnAndACinemaIsChosen() throws Exception {
        // Both preferences are set: the integration is on and location "1" is chosen.
        prefs().putBoolean(string(R.string.settings_key_multikino_integration), true)
                .putString(string(R.string.settings_key_multikino_location), "1").commit();
        Activity home = startHome();

        select(home, R.id.nav_multikino_repertoire);
        assertTrue(startNext(home) instanceof ViewMultikinoRepertoire);
        // On the allowed path no toast is shown at all.
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void offlineHomeShowsTheDialogAndTryAgainLoadsItOnceOnline() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so it can be put back before the retry.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // A null active network is what the connectivity manager reports when offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // The flag is committed before the launcher starts.
        prefs().putBoolean(string(R.string.settings_key_firstlaunch), false).commit();
        Activity home = startNext(startLauncher());
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();

        assertTrue(dialog.isShowing());
        assertEquals(string(R.string.network_connectivity_dialog_title), shadowOf(dialog).getTitle().toString());
        assertEquals(string(R.string.network_connectivity_dialog_content), shadowOf(dialog).getMessage().toString());
        assertEquals(string(R.string.action_quit), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // While offline not even the configuration request goes out.
        assertTrue(requestsTo("/3/configuration?").isEmpty());
        View overlay = home.findViewById(R.id.loading_overlay);
        assertEquals(View.VISIBLE, overlay.getVisibility());

        // The network is restored before the retry button is tapped, so the retry finds a
        // connection.
        shadowOf(connectivity).setActiveNetworkInfo(online);
        // The negative button is the retry; the positive one is Quit.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> !dialog.isShowing());
        RecyclerView movies = page(home, 0);
        // Success means eight movies and the loading overlay gone.
        waitFor(() -> movies.getAdapter().getItemCount() == 8 && overlay.getVisibility() == View.GONE);
        assertEquals("Iron Meridian", texts(movies).get(0));
    }

    @Test
    public void aStoredUsersListsLoadWhenTheConnectionDropsJustAfterTheStart() throws Exception {
        // This call stores a session that the later launch starts from.
        logIn(startHome());
        finishRequests();
        forgetMemory();
        // The app's background work waits until it has started and the connection has dropped.
        CountDownLatch started = holdRequests();
        try {
            // The launch happens while requests are held, and the connection drops before they are
            // released.
            startNext(startLauncher());
            ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            shadowOf(connectivity).setActiveNetworkInfo(null);
        } finally {
            // Released in finally, so the held background work never stays blocked after a
            // failure.
            started.countDown();
        }

        // The favourites lists still arrive despite the dropped connection.
        waitFor(() -> Config.USER_MOVIE_FAVORITE.size() == 2 && Config.USER_TV_FAVORITE.size() == 1);
    }

    // ------------------------------------------------------------------ helpers

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static android.content.SharedPreferences.Editor prefs() {
        // A fresh editor is returned on each call; nothing is written until the caller commits.
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
    }

    /** The list of tab page i, once the pager has made its fragment. */
    private static RecyclerView page(Activity home, int i) throws InterruptedException {
        ViewPager pager = home.findViewById(R.id.viewpager);
        // The fragment's view exists only once the pager has created that page, so the wait covers
        // both the adapter and the view.
        waitFor(() -> pager.getAdapter() != null && ((AdapterFragment) pager.getAdapter()).getItem(i).getView() != null);
        return ((AdapterFragment) pager.getAdapter()).getItem(i).getView().findViewById(R.id.my_recycler_view);
    }

    private static boolean posterLoaded(RecyclerView list) {
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);
        // The first row must be bound and its image must be a Picasso drawable, meaning Picasso
        // has delivered the poster. The class is matched by simple name because PicassoDrawable is
        // not public in the library.
        return row != null && ((ImageView) row.itemView.findViewById(R.id.list_item_imageview)).getDrawable() != null
                && ((ImageView) row.itemView.findViewById(R.id.list_item_imageview)).getDrawable().getClass().getSimpleName()
                .equals("PicassoDrawable");
    }

    /** Steps a drawer's or pager's slide: on a device drawing each frame does it; nothing draws under Robolectric. */
    private static boolean slid(View view) {
        // computeScroll advances any running scroller by one step. Returning true lets the call
        // sit inside a waitFor condition so that every poll moves the slide on.
        view.computeScroll();
        return true;
    }

    private static View navigationButton(Activity home) {
        Toolbar toolbar = home.findViewById(R.id.base_toolbar);
        // The first ImageButton child of the toolbar is taken as the navigation button.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                return toolbar.getChildAt(i);
            }
        }
        throw new AssertionError("no navigation button in the toolbar");
    }

    /** Taps a drawer item, as NavigationView reports a tap on one of its rows. */
    private static void select(Activity home, int item) {
        NavigationView navigation = home.findViewById(R.id.nav_view);
        navigation.getMenu().performIdentifierAction(item, 0);
        // Idling the main looper runs work the item handler posted, such as closing the drawer,
        // before the caller checks the result.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
