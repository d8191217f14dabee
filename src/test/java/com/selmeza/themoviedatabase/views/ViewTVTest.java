/*
 * Robolectric tests for the series details screen, ViewTV, driven as a user would: Home is
 * started, a row on its Series tab is tapped through SeriesSteps, the screen the tap asks for is
 * started, and the tests wait for its details. Each test then checks views, the intents that
 * clicks record, toasts, and the account lists the API returns. State carries across steps inside
 * a test through Config's static user fields and the default SharedPreferences. List actions
 * therefore need logIn first, and each test waits for the user's lists to load before opening a
 * series.
 */
package com.selmeza.themoviedatabase.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.GridView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.selmeza.themoviedatabase.AppTestBase;
import com.selmeza.themoviedatabase.R;
import com.selmeza.themoviedatabase.views.config.Config;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import static com.selmeza.themoviedatabase.views.SeriesSteps.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ViewTVTest extends AppTestBase {

    /**
     * Adapts AppTestBase.waitFor to the SeriesSteps.Waiter interface, so the step helpers poll the
     * same way the tests do.
     */
    private static final SeriesSteps.Waiter WAIT = AppTestBase::waitFor;

    /** Opens a series from Home's Series tab as a user does, and waits for its details. */
    private static Activity openSeries(Activity home, String name) throws Exception {
        // The row tap only yields an Intent, and start launches the screen it names.
        Activity series = start(SeriesSteps.tapSeriesRow(home, name, WAIT));
        // Fails at once if the row led to some other screen, before any wait on views that would
        // never appear.
        assertTrue(series instanceof ViewTV);
        SeriesSteps.waitForDetails(series, WAIT);
        return series;
    }

    @Test
    public void seriesDetailsShowTheSeriesItsPeopleAndGallery() throws Exception {
        // Content in German first, English second: this series has no German overview.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(RuntimeEnvironment.getApplication().getString(R.string.settings_key_language_primary), "de")
                .putString(RuntimeEnvironment.getApplication().getString(R.string.settings_key_language_secondary), "en")
                .commit();
        Activity series = openSeries(startHome(), "The Lighthouse Keepers");

        assertEquals("The Lighthouse Keepers", ((CollapsingToolbarLayout) series.findViewById(R.id.collapsing_toolbar)).getTitle());
        assertEquals("The Lighthouse Keepers", ((TextView) series.findViewById(R.id.place_originalName)).getText().toString());
        assertEquals("Three keepers share the last manned lighthouse on a stormy island, and every season a ship brings someone who should not be there.",
                ((TextView) series.findViewById(R.id.place_detail)).getText().toString());
        // The picture loads asynchronously, so it is waited for rather than asserted at once.
        waitFor(() -> SeriesSteps.showsPicture(series.findViewById(R.id.image)));
        // The main ring exposes its score as its content description, with one decimal.
        waitFor(() -> "8.1".equals(series.findViewById(R.id.activity_movie_tv_view_main_circularscoreview).getContentDescription()));
        // rows gives one "name|role" entry per child view; the last child is the "All cast" link,
        // so three people are shown here.
        assertEquals(Arrays.asList("Mara Lindqvist|as Agnes Moor", "Jonah Pritchard|as Callum Reid", "Lucas Ferreira|as Old Fisherman", "All cast"),
                rows(series, R.id.cast_list));
        // A person with two jobs gets one row per job; rows are not merged by person.
        assertEquals(Arrays.asList("Greta Hollander|Executive Producer", "Aiko Tanabe|Original Music Composer", "Greta Hollander|Director", "All crew"),
                rows(series, R.id.crew_list));

        // A row opens the person; "All cast" and "All crew" open the full lists.
        ((android.view.ViewGroup) series.findViewById(R.id.cast_list)).getChildAt(1).performClick();
        // getNextStartedActivity removes the recorded intent, so each click's intent is read once
        // and in click order.
        Intent person = shadowOf(series).getNextStartedActivity();
        assertEquals(ViewPerson.class.getName(), person.getComponent().getClassName());
        // The default of -1 makes a missing extra fail rather than pass by chance.
        assertEquals(2006, person.getIntExtra("com.selmeza.themoviedatabase.personid", -1));
        ((android.view.ViewGroup) series.findViewById(R.id.cast_list)).getChildAt(3).performClick();
        Intent allCast = shadowOf(series).getNextStartedActivity();
        assertEquals(ViewCastCrew.class.getName(), allCast.getComponent().getClassName());
        assertEquals("tv", allCast.getStringExtra("media.type"));
        // The full list carries four ids, one more than the rows show, in the same order: 2006 is
        // second, matching the second row clicked above.
        assertEquals(Arrays.asList(2001, 2006, 2008, 2003), allCast.getIntegerArrayListExtra("person.id"));
        ((android.view.ViewGroup) series.findViewById(R.id.crew_list)).getChildAt(3).performClick();
        Intent allCrew = shadowOf(series).getNextStartedActivity();
        // The roles include "Writer", which has no row on screen, so the full crew is passed and
        // not just the shown rows.
        assertEquals(Arrays.asList("Executive Producer", "Original Music Composer", "Director", "Writer"),
                allCrew.getStringArrayListExtra("person.role"));

        // The gallery link shows the number of backdrops and opens them.
        TextView gallery = series.findViewById(R.id.navigate_next_gallery_textview);
        // The gallery link stays hidden until the backdrops are known.
        waitFor(() -> gallery.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, series.findViewById(R.id.navigate_next_gallery_imageview).getVisibility());
        // The number in brackets is the backdrop count, and the opened grid holds the same 2
        // items.
        assertEquals("Gallery (2)", gallery.getText().toString());
        gallery.performClick();
        Activity images = startNext(series);
        assertTrue(images instanceof ViewImageGallery);
        assertEquals(2, ((GridView) images.findViewById(R.id.gallery_gridview)).getAdapter().getCount());
    }

    @Test
    public void aSeriesTheUserRatedShowsThePersonalRing() throws Exception {
        logIn(startHome());
        // A later launch of the app: the stored user is restored and the lists are read again.
        Config.APP_USER = null;
        Activity home = startHome();
        // The rated list arrives asynchronously; opening the series before it loads would show no
        // personal rating.
        waitFor(() -> !Config.USER_TV_RATED.isEmpty());
        Activity series = openSeries(home, "The Lighthouse Keepers");

        View ring = series.findViewById(R.id.activity_movie_tv_view_my_circularscoreview);
        // The personal ring counts as shown once its alpha reaches 1.
        waitFor(() -> ring.getAlpha() == 1f);
        assertEquals("9.0", ring.getContentDescription());
        // While the personal ring shows, the main ring is drawn at half scale; a delta of 0 asks
        // for an exact value.
        assertEquals(0.5f, series.findViewById(R.id.activity_movie_tv_view_main_circularscoreview).getScaleX(), 0f);
    }

    @Test
    public void floatingMenuMarksTheSeriesForTheUserAndShares() throws Exception {
        Activity home = logIn(startHome());
        // The menu icons depend on the favourites list, so it must have loaded first.
        waitFor(() -> !Config.USER_TV_FAVORITE.isEmpty());
        Activity series = openSeries(home, "Byte Club");

        List<View> items = SeriesSteps.openMenu(series, WAIT);
        // There are three items, in this order: favourite, watchlist, share.
        assertEquals(3, items.size());
        assertEquals(R.drawable.ic_favorite_border, SeriesSteps.icon(items.get(0)));
        assertEquals(R.drawable.ic_playlist_add, SeriesSteps.icon(items.get(1)));
        assertEquals(R.drawable.ic_share, SeriesSteps.icon(items.get(2)));

        items.get(0).performClick();
        // The toast marks the end of the request; only then is the account list read back.
        waitFor(() -> "Added to favourites: Byte Club".equals(SeriesSteps.lastToast()));
        // accountList reads the user's list from the API as JSON text, and the check is a
        // substring match.
        assertTrue(SeriesSteps.accountList(series, "favorite/tv").contains("\"name\":\"Byte Club\""));
        // The menu is opened again so the icons are read after the change.
        items = SeriesSteps.openMenu(series, WAIT);
        assertEquals(R.drawable.ic_favorite, SeriesSteps.icon(items.get(0)));

        items.get(1).performClick();
        waitFor(() -> "Byte Club was added to your watchlist".equals(SeriesSteps.lastToast()));
        assertTrue(SeriesSteps.accountList(series, "watchlist/tv").contains("\"name\":\"Byte Club\""));

        // Tapping the favourite again takes the series off the list.
        items = SeriesSteps.openMenu(series, WAIT);
        // The series is now on the watchlist, so that item offers removal.
        assertEquals(R.drawable.ic_playlist_remove, SeriesSteps.icon(items.get(1)));
        items.get(0).performClick();
        waitFor(() -> "Removed from favourites: Byte Club".equals(SeriesSteps.lastToast()));
        assertFalse(SeriesSteps.accountList(series, "favorite/tv").contains("Byte Club"));
        // 1200 is this series' id, as the shared link below shows; the local favourites list drops
        // it too.
        assertFalse(Config.USER_TV_FAVORITE.stream().anyMatch(tv -> tv.getmId() == 1200));

        SeriesSteps.openMenu(series, WAIT).get(2).performClick();
        // The shared text is the series' public page, built from its id.
        assertEquals("https://www.themoviedb.org/tv/1200", SeriesSteps.sharedText(shadowOf(series).getNextStartedActivity()));
    }

    @Test
    public void aFavouriteRefusedForAnExpiredSessionChangesNothing() throws Exception {
        Activity home = logIn(startHome());
        waitFor(() -> !Config.USER_TV_FAVORITE.isEmpty());
        Activity series = openSeries(home, "Byte Club");
        get("https://api.themoviedb.org/__reset"); // the session expires on the server
        // Clears earlier toasts, so the null check below sees only what the refused request
        // produced.
        ShadowToast.reset();

        SeriesSteps.openMenu(series, WAIT).get(0).performClick();
        // Waits for exactly one favourite request; finishRequests then lets its answer be handled
        // before the checks.
        waitFor(() -> requestsTo("/favorite?").size() == 1);
        finishRequests();

        // A refusal changes nothing: no local entry, no toast, and the icon still shows the empty
        // heart.
        assertFalse(Config.USER_TV_FAVORITE.stream().anyMatch(tv -> tv.getmId() == 1200));
        assertNull(SeriesSteps.lastToast());
        assertEquals(R.drawable.ic_favorite_border, SeriesSteps.icon(SeriesSteps.openMenu(series, WAIT).get(0)));
    }

    @Test
    public void loggedOutTheMenuAndTheScoreAskTheUserToLogIn() throws Exception {
        Activity series = openSeries(startHome(), "Vistula Blue");

        List<View> items = SeriesSteps.openMenu(series, WAIT);
        assertEquals(R.drawable.ic_playlist_add, SeriesSteps.icon(items.get(1)));
        items.get(0).performClick();
        // The toast is shown at once, with no request, so no wait is needed.
        assertEquals("Log in first to use your lists", SeriesSteps.lastToast());
        // Reset, because the next click shows the same text and would otherwise pass on the old
        // toast.
        ShadowToast.reset();
        SeriesSteps.openMenu(series, WAIT).get(1).performClick();
        assertEquals("Log in first to use your lists", SeriesSteps.lastToast());

        series.findViewById(R.id.activity_movie_tv_view_main_circularscoreview).performClick();
        assertEquals("Log in first to rate", SeriesSteps.lastToast());
        // No fragment under the tag means the rating dialog was never opened.
        assertNull(((AppCompatActivity) series).getSupportFragmentManager().findFragmentByTag("DialogRatings"));
    }

    @Test
    public void ratingTheSeriesPostsItAndShowsThePersonalRing() throws Exception {
        Activity series = openSeries(logIn(startHome()), "Byte Club");

        series.findViewById(R.id.activity_movie_tv_view_main_circularscoreview).performClick();
        // The dialog fragment is added asynchronously; dialog returns null until it exists.
        waitFor(() -> dialog(series) != null && dialog(series).isShowing());
        AlertDialog dialog = dialog(series);
        // The title puts the series name after a line break.
        assertEquals("Oceniasz: \nByte Club", ((TextView) dialog.findViewById(R.id.dialog_title_textview)).getText().toString());
        ((RatingBar) dialog.findViewById(R.id.dialog_rating_bar)).setRating(3.5f);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        View ring = series.findViewById(R.id.activity_movie_tv_view_my_circularscoreview);
        waitFor(() -> ring.getAlpha() == 1f);
        assertEquals("7.0", ring.getContentDescription());
        assertEquals("Dodano ocenę dla Byte Club", SeriesSteps.lastToast());
        assertTrue(SeriesSteps.accountList(series, "rated/tv").contains("\"name\":\"Byte Club\",\"origin_country\""));
        // The stored entry keeps the series' vote count next to the posted rating.
        assertTrue(SeriesSteps.accountList(series, "rated/tv").contains("\"vote_count\":640,\"rating\":7.0}"));
    }

    private static AlertDialog dialog(Activity screen) {
        // Looks the dialog up by the tag the screen uses; both null checks in the tests rely on
        // this lookup returning null before the fragment is added.
        DialogFragment fragment = (DialogFragment) ((AppCompatActivity) screen).getSupportFragmentManager().findFragmentByTag("DialogRatings");
        return fragment == null ? null : (AlertDialog) fragment.getDialog();
    }
}
