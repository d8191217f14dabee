/*
 * Robolectric tests of the movie detail screen. Each test starts at home and opens a movie from
 * its Movies tab through openLoadedMovie, which also waits until the loading overlay is gone. The
 * tests then read texts, images and content descriptions, click rows, menu items and links, and
 * check the intents or activities that follow, polling with waitFor wherever data arrives
 * asynchronously. Floating menu items are found by their position just before the menu in the
 * coordinator layout, toasts through the custom toast text view, and account lists by requesting
 * them over HTTP with the session id the app saved in default preferences. Tests that use
 * favourites, the watchlist or rating log in on home before opening the movie.
 */
package com.selmeza.themoviedatabase.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.selmeza.themoviedatabase.AppTestBase;
import com.selmeza.themoviedatabase.R;
import com.selmeza.themoviedatabase.views.config.Config;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The movie screen, reached from a row of Home's Movies tab: details, cast and crew, galleries, the floating
 * menu and rating. The Multikino link is not part of these jobs.
 */
public class ViewMovieTest extends AppTestBase {

    /**
     * Offsets counted back from the floating menu in the coordinator layout; menuItem returns the
     * child at indexOfChild(menu) - 1 - item, so with the menu at index 5, favourite is at 4,
     * watchlist at 3 and share at 2.
     */
    private static final int FAVOURITE = 0, WATCHLIST = 1, SHARE = 2;

    /**
     * Uses Polish as the primary language and English as the secondary. Checks the translated
     * title in the toolbar, the original title beside it, the score, the trailer and the gallery
     * and video links, then opens a second movie whose overview is expected in English.
     */
    @Test
    public void detailsShowTheMovieInThePrimaryLanguageWithItsScoreTrailerAndLinks() throws Exception {
        // commit() writes synchronously, so both language choices are stored before home and the
        // movie screen start.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(RuntimeEnvironment.getApplication().getString(R.string.settings_key_language_primary), "pl")
                .putString(RuntimeEnvironment.getApplication().getString(R.string.settings_key_language_secondary), "en")
                .commit();
        Activity home = startHome();
        // The row is found by its Polish title, since Polish is set as the primary language.
        Activity movie = openLoadedMovie(home, "Szklana przystań");

        // The toolbar shows the translated title, while place_originalName holds the untranslated
        // one.
        assertEquals("Szklana przystań", ((CollapsingToolbarLayout) movie.findViewById(R.id.collapsing_toolbar)).getTitle());
        assertEquals("The Glass Harbor", text(movie, R.id.place_originalName));
        assertTrue(text(movie, R.id.place_detail).startsWith("Gdy na spokojnej wodzie znika prom"));
        // The poster, score and links fill in asynchronously, so they are polled instead of
        // asserted once; the score is read from its content description, here 7.6.
        waitFor(() -> ((ImageView) movie.findViewById(R.id.image)).getDrawable() != null);
        waitFor(() -> "7.6".equals(movie.findViewById(R.id.activity_movie_tv_view_main_circularscoreview).getContentDescription()));
        // On the movie page the trailer is only cued, unlike the full-screen player in the videos
        // test, which reports playing.
        assertEquals(Arrays.asList("YouTube: gH4rb0rTr01 (cued)"), textsOf(movie.findViewById(R.id.youtube_player_view)));
        waitFor(() -> movie.findViewById(R.id.navigate_next_gallery_textview).getVisibility() == View.VISIBLE);
        // The links carry counts: three gallery images and two videos for this movie.
        assertShown(movie, R.id.navigate_next_gallery_textview, "Gallery (3)");
        assertShown(movie, R.id.navigate_next_movies_textview, "Videos (2)");
        // openLoadedMovie already waited for this, so the assertion only confirms that the overlay
        // stayed hidden after the rest loaded.
        assertEquals(View.GONE, movie.findViewById(R.id.loading_overlay).getVisibility());

        // The second movie is opened from the same home activity after the first movie screen is
        // finished.
        movie.finish();
        Activity untranslated = openLoadedMovie(home, "Cukier i dym");
        // The expected overview is English text, the secondary language, for a movie whose title
        // is listed in Polish.
        assertEquals("A pastry chef and a pitmaster share a kitchen for one summer festival and cannot agree on anything.",
                text(untranslated, R.id.place_detail));
    }

    /**
     * No languages are set here, so titles, characters and jobs are read in English.
     */
    @Test
    public void castAndCrewRowsOpenThePersonAndAllOpensTheFullList() throws Exception {
        Activity movie = openLoadedMovie(startHome(), "The Glass Harbor");
        LinearLayout cast = movie.findViewById(R.id.cast_list);
        LinearLayout crew = movie.findViewById(R.id.crew_list);

        // textsOf flattens each row's name and character in order: three cast rows (children 0 to
        // 2), then the All cast link row (child 3). The crew list has the same shape, with the job
        // in place of the character.
        assertEquals(Arrays.asList("Mara Lindqvist", "as Ines Vaar", "Tomasz Wierzbicki", "as Piotr Halny",
                "Lucas Ferreira", "as Harbourmaster Rui", "All cast"), textsOf(cast));
        assertEquals(Arrays.asList("Greta Hollander", "Director", "Henrik Sundby", "Screenplay",
                "Aiko Tanabe", "Original Music Composer", "All crew"), textsOf(crew));

        // Child 1 is the second cast row. Its click records a ViewPerson intent carrying the
        // person id and a loading label with the name, which the person screen shows in its
        // loading overlay.
        cast.getChildAt(1).performClick();
        Intent person = shadowOf(movie).getNextStartedActivity();
        assertEquals(ViewPerson.class.getName(), person.getComponent().getClassName());
        assertEquals(2002, person.getIntExtra(ViewMovie.LABEL_PERSON_ID, -1));
        assertEquals("Tomasz Wierzbicki", person.getStringExtra("com.selmeza.themoviedatabase.loading.label"));
        // Child 2 is the third crew row, so crew clicks open people the same way cast clicks do.
        crew.getChildAt(2).performClick();
        assertEquals(2007, shadowOf(movie).getNextStartedActivity().getIntExtra(ViewMovie.LABEL_PERSON_ID, -1));

        // Child 3 is the All cast link; startNext gives the activity that this click started from
        // the movie screen.
        cast.getChildAt(3).performClick();
        Activity allCast = startNext(movie);
        assertTrue(allCast instanceof ViewCastCrew);
        // The full list loads asynchronously and holds people and characters that are not among
        // the three rows on the movie page.
        waitFor(() -> textsOf(allCast.findViewById(R.id.view_cast_crew_list_view)).contains("Elena Duarte"));
        assertTrue(textsOf(allCast.findViewById(R.id.view_cast_crew_list_view)).contains("as Ferry Captain Sol"));
        // The All crew link sits at the same index, 3, in the crew list.
        crew.getChildAt(3).performClick();
        Activity allCrew = startNext(movie);
        waitFor(() -> textsOf(allCrew.findViewById(R.id.view_cast_crew_list_view)).contains("Producer"));
    }

    /**
     * Opens the gallery from the movie's link, then full screen from its third tile, and checks
     * that tapping the image hides and then restores the status and navigation bars.
     */
    @Test
    public void galleryShowsTheBackdropsAndFullScreenTogglesTheSystemBars() throws Exception {
        Activity movie = openLoadedMovie(startHome(), "The Glass Harbor");
        // The link becomes visible only once the backdrops are known, so the test waits for it
        // before clicking.
        waitFor(() -> movie.findViewById(R.id.navigate_next_gallery_textview).getVisibility() == View.VISIBLE);
        movie.findViewById(R.id.navigate_next_gallery_textview).performClick();
        Activity gallery = startNext(movie);
        assertTrue(gallery instanceof ViewImageGallery);
        assertEquals("The Glass Harbor", text(gallery, R.id.gallery_toolbar_textview));
        GridView grid = gallery.findViewById(R.id.gallery_gridview);
        // Waits for all three tiles and for the last one's image, so the grid is fully loaded
        // before another gallery is started.
        waitFor(() -> grid.getChildCount() == 3 && ((ImageView) grid.getChildAt(2)).getDrawable() != null);
        // Another gallery made while this one lives leaves this one its own images.
        start(new Intent(RuntimeEnvironment.getApplication(), ViewImageGallery.class)
                .putStringArrayListExtra(ViewMovie.LABEL_MOVIE_BACKDROP_PATHS, new ArrayList<>(List.of("/other-b1.jpg"))));
        // Still 3, not the one path given to the second gallery.
        assertEquals(3, grid.getAdapter().getCount());

        // Tapping tile index 2 opens full screen, and the pager starts at that same index.
        grid.getChildAt(2).performClick();
        Activity fullScreen = startNext(gallery);
        ViewPager pager = fullScreen.findViewById(R.id.gallery_viewpager);
        assertEquals(2, pager.getCurrentItem());
        View decor = fullScreen.getWindow().getDecorView();
        // The bars are visible on entry: the full-screen bit is clear.
        assertEquals(0, decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN);
        // The tap target is the image view of the pager's last child page.
        View image = pager.getChildAt(pager.getChildCount() - 1).findViewById(R.id.fullscreen_imageview);
        image.performClick();
        // The mask keeps only the two flags under test, so other visibility bits do not affect the
        // comparison; the first tap sets both.
        assertEquals(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION,
                decor.getSystemUiVisibility() & (View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION));
        image.performClick();
        // A second tap brings the status bar back; only the full-screen bit is checked.
        assertEquals(0, decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    /**
     * Uses a movie labelled with three videos to check the video gallery list and that picking a
     * row plays that video in full screen.
     */
    @Test
    public void videosListTheYouTubeVideosAndThePlayerPlaysTheChosenOne() throws Exception {
        Activity movie = openLoadedMovie(startHome(), "Signal Lost");
        // The label counts three videos, while the gallery list below is expected to show two
        // rows.
        assertShown(movie, R.id.navigate_next_movies_textview, "Videos (3)");

        // The image beside the videos label opens the gallery too, not only the text link.
        movie.findViewById(R.id.navigate_next_movies_imageview).performClick();
        Activity videos = startNext(movie);
        assertTrue(videos instanceof ViewVideoGallery);
        ListView list = videos.findViewById(R.id.video_gallery_list_view);
        // Waits for exactly two rows before reading their titles.
        waitFor(() -> list.getChildCount() == 2);
        assertEquals(Arrays.asList("Official Trailer", "Final Trailer"), textsOf(list));

        // Row 1 is the second trailer. The full-screen player reports that video's key as playing,
        // where the movie page reports its trailer as cued.
        list.getChildAt(1).performClick();
        Activity player = startNext(videos);
        assertTrue(player instanceof ViewFullScreenVideo);
        waitFor(() -> textsOf(player.getWindow().getDecorView()).contains("YouTube: s1gnLstTr02 (playing)"));
    }

    /**
     * Without logIn, the list and rating actions only show a toast asking the user to log in,
     * while share and the homepage menu item still work.
     */
    @Test
    public void loggedOutTheMenuAndTheScoreAskToLogInWhileShareAndHomeWork() throws Exception {
        Activity movie = openLoadedMovie(startHome(), "The Glass Harbor");

        menuItem(movie, FAVOURITE).performClick();
        assertEquals("Log in first to use your lists", toast());
        menuItem(movie, WATCHLIST).performClick();
        assertEquals("Log in first to use your lists", toast());
        // The main score view also acts as the rating button; logged out, it only shows a toast.
        movie.findViewById(R.id.activity_movie_tv_view_main_circularscoreview).performClick();
        assertEquals("Log in first to rate", toast());

        // Share wraps an ACTION_SEND intent in a chooser titled Share with; the text is the public
        // page of movie id 101.
        menuItem(movie, SHARE).performClick();
        Intent chooser = shadowOf(movie).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share with", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals("https://www.themoviedb.org/movie/101", share.getStringExtra(Intent.EXTRA_TEXT));

        // The homepage action starts home with FLAG_ACTIVITY_CLEAR_TOP and finishes the movie
        // screen.
        shadowOf(movie).clickMenuItem(R.id.menu_action_homepage);
        Intent home = shadowOf(movie).getNextStartedActivity();
        assertEquals(ViewHome.class.getName(), home.getComponent().getClassName());
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(movie.isFinishing());
    }

    /**
     * Logged in, favourite and watchlist clicks post to the account, show the result in a toast,
     * change the account lists and swap the menu icons.
     */
    @Test
    public void loggedInFavouriteAndWatchlistPostFlipTheIconsAndTheUsersLists() throws Exception {
        Activity home = logIn(startHome());
        // Waits until the user's favourites have loaded into Config before the movie opens,
        // because the favourite icon checked next shows whether the movie is in that list.
        waitFor(() -> !Config.USER_MOVIE_FAVORITE.isEmpty());
        Activity movie = openLoadedMovie(home, "The Glass Harbor");
        // This movie starts as a favourite (filled heart) and not on the watchlist (add icon).
        assertEquals(R.drawable.ic_favorite, iconOf(menuItem(movie, FAVOURITE)));
        // menuItem opens the menu by clicking it, so the menu is closed again before the next
        // menuItem call.
        closeMenu(movie);
        assertEquals(R.drawable.ic_playlist_add, iconOf(menuItem(movie, WATCHLIST)));
        closeMenu(movie);

        // Clicking favourite on a movie already in favourites removes it.
        menuItem(movie, FAVOURITE).performClick();
        waitFor(() -> "Removed from favourites: The Glass Harbor".equals(toast()));
        // After removal the favourites list holds only id 1204, and the icon turns to the outline.
        assertEquals(Arrays.asList(1204L), accountIds(movie, "favorite/movies"));
        assertEquals(R.drawable.ic_favorite_border, iconOf(menuItem(movie, FAVOURITE)));
        closeMenu(movie);

        menuItem(movie, WATCHLIST).performClick();
        waitFor(() -> "The Glass Harbor was added to your watchlist".equals(toast()));
        // Adding appends movie 101 after 606, which was already on the watchlist, and the icon
        // turns to the remove icon.
        assertEquals(Arrays.asList(606L, 101L), accountIds(movie, "watchlist/movies"));
        assertEquals(R.drawable.ic_playlist_remove, iconOf(menuItem(movie, WATCHLIST)));
    }

    /**
     * Rates the movie through the dialog opened from the main score, then checks the personal
     * score, the account's rated list and home's rated screen.
     */
    @Test
    public void ratingPostsTheGradeShowsItInThePersonalScoreAndListsTheMovieInRated() throws Exception {
        Activity home = logIn(startHome());
        Activity movie = openLoadedMovie(home, "The Glass Harbor");
        movie.findViewById(R.id.activity_movie_tv_view_main_circularscoreview).performClick();
        // Running the main looper lets the dialog fragment transaction finish before the fragment
        // is looked up by its tag.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        DialogFragment fragment = (DialogFragment) ((AppCompatActivity) movie).getSupportFragmentManager()
                .findFragmentByTag("DialogRatings");
        AlertDialog dialog = (AlertDialog) fragment.getDialog();
        assertTrue(dialog.isShowing());
        // The dialog title is expected in Polish, with the movie title on a new line.
        assertEquals("Oceniasz: \nThe Glass Harbor", ((TextView) dialog.findViewById(R.id.dialog_title_textview)).getText().toString());

        RatingBar bar = dialog.findViewById(R.id.dialog_rating_bar);
        // A drag to 70 percent of the bar's width is expected to give 4.0 stars, shown as grade 8,
        // the value the account later records as 8.0.
        drag(bar, 0.7f);
        assertEquals(4.0f, bar.getRating(), 0f);
        assertEquals("8", ((TextView) dialog.findViewById(R.id.dialog_grade_textview)).getText().toString());
        // The positive button posts the rating; the confirmation toast is expected in Polish.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        waitFor(() -> "Dodano ocenę dla The Glass Harbor".equals(toast()));
        View mine = movie.findViewById(R.id.activity_movie_tv_view_my_circularscoreview);
        // The personal score view turns fully opaque once it has a value, here 8.0 in its content
        // description.
        waitFor(() -> mine.getAlpha() == 1f);
        assertEquals("8.0", mine.getContentDescription());
        // The account's rated list must contain movie 101 with rating 8.0; accountItem fails the
        // test if the movie is missing.
        JSONObject rated = accountItem(movie, "rated/movies", 101);
        assertEquals(8.0, rated.getDouble("rating"), 0);

        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_grades, 0);
        // The grades item in home's navigation drawer opens the rated screen, whose first pager
        // page must list the movie.
        Activity ratedScreen = startNext(home);
        waitFor(() -> textsOf(((ViewPager) ratedScreen.findViewById(R.id.rated_viewpager)).getChildAt(0)).contains("The Glass Harbor"));
    }

    /** Drags across the bar to the given fraction of its width, as a finger would. */
    private static void drag(View bar, float fraction) {
        // x is the fraction measured across the content area between the paddings: a width of 200
        // with padding 10 on each side and 0.7 gives 10 + 180 * 0.7 = 136. y is the vertical
        // middle.
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * fraction;
        float y = bar.getHeight() / 2f;
        // Down, move and up share one down time, are spaced 50 ms apart and sit at the same point,
        // so the bar sees one complete gesture ending at x.
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Opens the floating menu and returns one of its items (they sit before the menu: share, watchlist, favourite). */
    private static View menuItem(Activity movie, int item) throws Exception {
        ViewGroup coordinator = movie.findViewById(R.id.coordinator_layout);
        View menu = movie.findViewById(R.id.floating_action_menu);
        // Waits until the menu is the second-to-last child, because the items are then read by
        // counting back from the menu's index.
        waitFor(() -> coordinator.indexOfChild(menu) == coordinator.getChildCount() - 2);
        menu.performClick();
        // After the click the items sit just before the menu: index - 1 is favourite, - 2
        // watchlist and - 3 share, matching the constants.
        return coordinator.getChildAt(coordinator.indexOfChild(menu) - 1 - item);
    }

    private static void closeMenu(Activity movie) {
        movie.findViewById(R.id.floating_action_menu).performClick();
    }

    private static int iconOf(View item) {
        // Robolectric's drawable shadow records the resource id the drawable was created from,
        // which is then compared with R.drawable ids.
        return shadowOf(((FloatingActionButton) item).getDrawable()).getCreatedFromResId();
    }

    private static String toast() {
        // Returns null when no toast has been shown yet; otherwise it reads the text view of the
        // custom toast layout rather than a plain toast message.
        return ShadowToast.getLatestToast() == null ? null
                : ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.custom_toast_text)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void assertShown(Activity activity, int id, String text) {
        assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        assertEquals(text, text(activity, id));
    }

    /** Every text under the view, laid out or not. */
    private static List<String> textsOf(View view) {
        List<String> out = new ArrayList<>();
        // Empty texts are skipped, so blank views add no entries.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        // Children are visited depth first in child order, ignoring visibility, so hidden or GONE
        // views still add their texts.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(textsOf(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    /** Taps the row of Home's Movies tab that shows the title, and waits until the movie screen it opens is loaded. */
    private static Activity openLoadedMovie(Activity home, String title) throws Exception {
        Activity movie = openMovie(home, title);
        assertTrue(movie instanceof ViewMovie);
        // A screen that is not a ViewMovie fails before the wait; the wait then blocks until the
        // loading overlay is GONE.
        waitFor(() -> movie.findViewById(R.id.loading_overlay).getVisibility() == View.GONE);
        return movie;
    }

    /** The ids in one of the user's account lists on the stand-in, with the session the app stored. */
    private static List<Long> accountIds(Activity activity, String list) throws Exception {
        // Keeps the ids in the order of the results array, so the watchlist check also checks
        // their order.
        JSONArray results = new JSONObject(body(activity, list)).getJSONArray("results");
        List<Long> ids = new ArrayList<>();
        for (int i = 0; i < results.length(); i++) {
            ids.add(results.getJSONObject(i).getLong("id"));
        }
        return ids;
    }

    private static JSONObject accountItem(Activity activity, String list, long id) throws Exception {
        JSONArray results = new JSONObject(body(activity, list)).getJSONArray("results");
        for (int i = 0; i < results.length(); i++) {
            if (results.getJSONObject(i).getLong("id") == id) {
                return results.getJSONObject(i);
            }
        }
        // A missing item fails the test with the id and list name instead of returning null.
        throw new AssertionError(id + " not in " + list);
    }

    private static String body(Activity activity, String list) throws Exception {
        // Reads the session id the app saved at login; without one, the query carries the text
        // null.
        String session = PreferenceManager.getDefaultSharedPreferences(activity)
                .getString(activity.getString(R.string.settings_user_session_id), null);
        // The list name forms the last path segment, for example favorite/movies or
        // watchlist/movies.
        HttpURLConnection connection = (HttpURLConnection) new URL("https://api.themoviedb.org/3/account/7411/" + list
                + "?api_key=k&session_id=" + session).openConnection();
        // getInputStream throws on an HTTP error status, which fails the calling test; disconnect
        // runs in finally either way.
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            // The whole body is buffered and decoded as UTF-8.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            connection.disconnect();
        }
    }
}
