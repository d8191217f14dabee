/*
 * Robolectric tests of the favourites screen: after a login, and again after a restart, it lists
 * the account's favourite movies and series with posters and grades, and opens the tapped item in
 * the movie or series screen. Other tests cover a movie unfavourited from its detail screen
 * dropping off the list on return, and the empty overlay being shown and hidden. The app fills the
 * shared lists in Config in the background, so each assertion comes after a wait on those lists or
 * on the ListView's child count. Helpers read a row's poster colour, a row's grade, or a server
 * response body.
 */
package com.selmeza.themoviedatabase.views;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selmeza.themoviedatabase.AppTestBase;
import com.selmeza.themoviedatabase.R;
import com.selmeza.themoviedatabase.views.config.Config;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.io.InputStream;
import java.net.CookieHandler;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ViewFavoriteTest extends AppTestBase {

    @Test
    public void aRestartedAppShowsTheStoredUsersFavouritesWithTheirGradesAndOpensThem() throws Exception {
        // Logging in is expected to bring two favourite movies and one favourite series into
        // Config.
        logIn(startHome());
        waitFor(() -> Config.USER_MOVIE_FAVORITE.size() == 2 && Config.USER_TV_FAVORITE.size() == 1);
        // After the restart the same lists must be filled again, this time from the stored
        // session.
        Activity home = restartApp();
        // The rated-series list is waited for as well: the series row is expected to show a 9.0
        // grade, while both movie rows hide theirs.
        waitFor(() -> Config.USER_MOVIE_FAVORITE.size() == 2 && Config.USER_TV_FAVORITE.size() == 1
                && Config.USER_TV_RATED.size() == 1);

        Activity favorites = openFromDrawer(home, R.id.nav_favorites);
        ListView list = favorites.findViewById(R.id.favorite_listview);
        // Three rows means two movies plus one series, with the movies listed first.
        waitFor(() -> list.getChildCount() == 3);
        assertEquals(Arrays.asList("The Glass Harbor", "The Quiet Valley", "The Lighthouse Keepers"), texts(list));
        assertEquals(Arrays.asList("hidden", "hidden", "9.0"), Arrays.asList(score(list, 0), score(list, 1), score(list, 2)));
        assertEquals(View.GONE, favorites.findViewById(R.id.favorite_empty_overlay).getVisibility());
        // The placeholder's pixel at (5, 5) gives the colour a row shows before its poster
        // arrives.
        int placeholder = BitmapFactory.decodeResource(favorites.getResources(), R.drawable.image_poster_placeholder).getPixel(5, 5);
        // The set reaches size 4 only when the three posters differ from the placeholder and from
        // each other. An unloaded row gives the placeholder colour, or 0 from poster, so it
        // collides with another entry and keeps the size below 4.
        waitFor(() -> new HashSet<>(Arrays.asList(placeholder, poster(list, 0), poster(list, 1), poster(list, 2))).size() == 4);

        // Row 0 is a movie, so the tap starts ViewMovie with the movie id and its title as the
        // loading title.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent movie = shadowOf(favorites).getNextStartedActivity();
        assertEquals(ViewMovie.class.getName(), movie.getComponent().getClassName());
        assertEquals(101, movie.getIntExtra(FragmentMovie.LABEL_MOVIE_ID, -1));
        assertEquals("The Glass Harbor", movie.getStringExtra(Config.LABEL_LOADING_ITEM_TITLE));
        // Row 2 is the series, so the tap starts ViewTV with id 1100 instead.
        list.performItemClick(list.getChildAt(2), 2, 0);
        Intent tv = shadowOf(favorites).getNextStartedActivity();
        assertEquals(ViewTV.class.getName(), tv.getComponent().getClassName());
        assertEquals(1100, tv.getIntExtra(FragmentTV.LABEL_TV_ID, -1));
    }

    @Test
    public void theFavouriteToggleOnAMovieTakesItOffTheList() throws Exception {
        Activity home = logIn(startHome());
        waitFor(() -> Config.USER_MOVIE_FAVORITE.size() == 2 && Config.USER_TV_FAVORITE.size() == 1);
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_favorites, 0);
        ActivityController<ViewFavorite> favorites = Robolectric.buildActivity(ViewFavorite.class,
                shadowOf(home).getNextStartedActivity()).setup();
        ListView list = favorites.get().findViewById(R.id.favorite_listview);
        waitFor(() -> list.getChildCount() == 3);

        list.performItemClick(list.getChildAt(0), 0, 0);
        // Stopping the list screen before the movie screen starts mirrors the lifecycle of a real
        // hand-over.
        favorites.pause().stop();
        Activity movie = startNext(favorites.get());
        // The movie screen is ready once its toolbar shows the tapped title.
        waitFor(() -> "The Glass Harbor".equals(((TextView) movie.findViewById(R.id.gallery_toolbar_textview)).getText().toString()));
        View menu = movie.findViewById(R.id.floating_action_menu);
        menu.performClick();
        // The menu's first item, the heart, is put just before the menu button.
        ViewGroup parent = (ViewGroup) menu.getParent();
        parent.getChildAt(parent.indexOfChild(menu) - 1).performClick();
        // Unfavouriting takes the movie list in Config from two entries to one.
        waitFor(() -> Config.USER_MOVIE_FAVORITE.size() == 1);
        movie.finish();
        // Restarting the stopped screen is the return the list must react to; the same ListView
        // instance is then expected to drop to two rows.
        favorites.restart().start().resume();

        waitFor(() -> list.getChildCount() == 2);
        assertEquals(Arrays.asList("The Quiet Valley", "The Lighthouse Keepers"), texts(list));
        // The server's own favourite-movies list is read back, showing that the removal reached
        // the account and not only the screen.
        String stored = body("https://api.themoviedb.org/3/account/7411/favorite/movies?api_key="
                + RuntimeEnvironment.getApplication().getString(R.string.TMDB_API_KEY) + "&session_id=stub-session-0001");
        // The body is passed as the assertion message, so a failure prints what the server
        // returned.
        assertFalse(stored, stored.contains("\"id\":101"));
        assertTrue(stored, stored.contains("\"id\":1204"));
    }

    @Test
    public void favouritesArrivingWhileTheScreenShowsEmptyHideTheOverlayOnReturn() throws Exception {
        // One count: a single countDown releases every held request at once.
        CountDownLatch favouritesHeld = new CountDownLatch(1);
        // The favourites lists answer only once the screen is open, as on a slow network.
        CookieHandler.setDefault(new CookieHandler() {
            @Override
            public Map<String, List<String>> get(URI uri, Map<String, List<String>> headers) throws IOException {
                try {
                    if (uri.getPath().contains("/favorite/")) {
                        favouritesHeld.await();
                    }
                } catch (InterruptedException e) {
                    // An interrupt becomes an IOException, so the request fails rather than going
                    // out unheld.
                    throw new IOException(e);
                }
                // No cookies are added, so the requests are unchanged apart from the delay.
                return Collections.emptyMap();
            }

            @Override
            public void put(URI uri, Map<String, List<String>> headers) {
            }
        });
        ActivityController<ViewFavorite> favorites;
        View overlay;
        try {
            Activity home = logIn(startHome());
            ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_favorites, 0);
            favorites = Robolectric.buildActivity(ViewFavorite.class, shadowOf(home).getNextStartedActivity()).setup();
            overlay = favorites.get().findViewById(R.id.favorite_empty_overlay);
            // While the favourites requests are held the lists are empty, so the overlay is shown.
            assertEquals(View.VISIBLE, overlay.getVisibility());
        } finally {
            favouritesHeld.countDown();
        }
        waitFor(() -> Config.USER_MOVIE_FAVORITE.size() == 2 && Config.USER_TV_FAVORITE.size() == 1);
        // The lists arrived while the screen was open; leaving and returning must then hide the
        // overlay and fill the list.
        favorites.pause().stop().restart().start().resume();

        ListView list = favorites.get().findViewById(R.id.favorite_listview);
        waitFor(() -> list.getChildCount() == 3);
        // The overlay reference was taken before the restart; the same view is expected to be
        // hidden now.
        assertEquals(View.GONE, overlay.getVisibility());
    }

    @Test
    public void withNoFavouritesTheEmptyOverlayShows() throws Exception {
        // No login happens here, so there are no favourites to show.
        Activity favorites = openFromDrawer(startHome(), R.id.nav_favorites);

        assertEquals(View.VISIBLE, favorites.findViewById(R.id.favorite_empty_overlay).getVisibility());
        // The overlay's only text is the empty message.
        assertEquals(Arrays.asList("No favorites yet"), texts(favorites.findViewById(R.id.favorite_empty_overlay)));
        assertEquals(0, ((ListView) favorites.findViewById(R.id.favorite_listview)).getCount());
    }

    private static Activity openFromDrawer(Activity home, int item) throws Exception {
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        return startNext(home);
    }

    /** The colour in the row's poster: each image of the stand-in has a colour of its own. */
    private static int poster(ListView list, int row) {
        Drawable drawable = ((ImageView) list.getChildAt(row).findViewById(R.id.list_item_imageview)).getDrawable();
        // A drawable that is not a bitmap, such as none yet, counts as colour 0.
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap().getPixel(5, 5) : 0;
    }

    /** The value the row's score ring shows, or "hidden". */
    private static String score(ListView list, int row) {
        View ring = list.getChildAt(row).findViewById(R.id.list_item_score_view);
        // Any ring not shown yields "hidden". A shown ring yields its content description, and a
        // null description becomes "null" through String.valueOf.
        return ring.getVisibility() == View.VISIBLE ? String.valueOf(ring.getContentDescription()) : "hidden";
    }

    private static String body(String url) throws Exception {
        // The whole response is read and decoded as UTF-8; try-with-resources closes the stream on
        // every path.
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
