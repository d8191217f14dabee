/*
 * Drives the episode detail screen. openEpisode goes from Home to the series' seasons screen,
 * picks a season in its spinner, taps the episode row and waits for the loading overlay to go. The
 * tests check the titles, overview, guest star and crew rows with their link extras, and the share
 * link. They also cover rating when logged out and in, and language fallback. One test holds
 * network requests behind a latch to show that sharing needs only the launch extras.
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
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.selmeza.themoviedatabase.AppTestBase;
import com.selmeza.themoviedatabase.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

import static com.selmeza.themoviedatabase.views.SeriesSteps.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ViewEpisodeTest extends AppTestBase {

    /**
     * Adapts AppTestBase.waitFor to the SeriesSteps.Waiter interface the shared steps take.
     */
    private static final SeriesSteps.Waiter WAIT = AppTestBase::waitFor;

    /** From Home to the episode: the series, its seasons, the season in the spinner, the episode's row. */
    private static Activity openEpisode(Activity home, String series, int season, String episode) throws Exception {
        Activity seasons = ViewSeriesTest.openSeasons(home, series, WAIT);
        Spinner spinner = seasons.findViewById(R.id.series_view_spinner);
        ListView list = seasons.findViewById(R.id.series_listview);
        // Waits until the spinner has an item at this zero-based position, so setSelection stays
        // in range; position 1 is Season 2.
        waitFor(() -> spinner.getCount() > season);
        // Robolectric's spinner reports every setSelection, even of the season already chosen, and
        // that report empties the list before it is drawn again; a device reports only a change.
        if (spinner.getSelectedItemPosition() != season) {
            spinner.setSelection(season);
        }
        // Rows arrive asynchronously after the season is chosen.
        waitFor(() -> row(list, episode) >= 0);
        int position = row(list, episode);
        // The child index also serves as the adapter position, which holds while the list shows
        // its first row at the top.
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
        Activity screen = startNext(seasons);
        assertTrue(screen instanceof ViewEpisode);
        SeriesSteps.waitForDetails(screen, WAIT);
        return screen;
    }

    private static int row(ListView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (title.contentEquals(((TextView) list.getChildAt(i).findViewById(R.id.list_item_textview_title)).getText())) {
                return i;
            }
        }
        // Returned when no laid-out row carries the title.
        return -1;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void episodeShowsItsDetailsGuestStarsAndCrewOnceAndShares() throws Exception {
        // Spinner position 1 is the second season, as the subtitle and share link below confirm.
        Activity episode = openEpisode(startHome(), "The Lighthouse Keepers", 1, "Fog Signal");

        assertEquals("The Lighthouse Keepers: Fog Signal", ((CollapsingToolbarLayout) episode.findViewById(R.id.collapsing_toolbar)).getTitle());
        assertEquals("The fog horn sounds by itself.", text(episode, R.id.place_detail));
        assertEquals("The Lighthouse Keepers:\nSeason 2, Fog Signal", text(episode, R.id.place_originalName));
        assertEquals("Guest stars", text(episode, R.id.cast_list_label));
        waitFor(() -> SeriesSteps.showsPicture(episode.findViewById(R.id.image)));
        // The score view exposes its value through its content description, so the test polls it.
        waitFor(() -> "8.0".equals(episode.findViewById(R.id.activity_movie_tv_view_main_circularscoreview).getContentDescription()));
        // Both language responses are in by now; each row is there once.
        assertEquals(Arrays.asList("Zofia Nowakowska|as Keeper Hale", "Tomasz Wierzbicki|as Inspector Wrenn", "Lucas Ferreira|as Old Fisherman", "All cast"),
                rows(episode, R.id.cast_list));
        assertEquals(Arrays.asList("Greta Hollander|Director", "Henrik Sundby|Writer", "Greta Hollander|Executive Producer", "All crew"),
                rows(episode, R.id.crew_list));

        ViewGroup cast = episode.findViewById(R.id.cast_list);
        // The third guest star row opens that person's screen with the id extra.
        cast.getChildAt(2).performClick();
        Intent person = shadowOf(episode).getNextStartedActivity();
        assertEquals(ViewPerson.class.getName(), person.getComponent().getClassName());
        assertEquals(2008, person.getIntExtra("com.selmeza.themoviedatabase.personid", -1));
        // The fourth child is the link row; its extras carry every id, four of them, where only
        // three rows are shown.
        cast.getChildAt(3).performClick();
        Intent allCast = shadowOf(episode).getNextStartedActivity();
        assertEquals(ViewCastCrew.class.getName(), allCast.getComponent().getClassName());
        assertEquals("episode", allCast.getStringExtra("media.type"));
        assertEquals(Arrays.asList(2009, 2002, 2008, 2003), allCast.getIntegerArrayListExtra("person.id"));
        ((ViewGroup) episode.findViewById(R.id.crew_list)).getChildAt(3).performClick();
        // The crew link passes all four roles, one more than the rows shown.
        assertEquals(Arrays.asList("Director", "Writer", "Executive Producer", "Original Music Composer"),
                shadowOf(episode).getNextStartedActivity().getStringArrayListExtra("person.role"));

        // On the episode screen the first menu item is share.
        SeriesSteps.openMenu(episode, WAIT).get(0).performClick();
        assertEquals("https://www.themoviedb.org/tv/1100/season/2/episode/2",
                SeriesSteps.sharedText(shadowOf(episode).getNextStartedActivity()));

        episode.findViewById(R.id.activity_movie_tv_view_main_circularscoreview).performClick();
        // Without a session, tapping the score shows a toast instead of the rating dialog.
        assertEquals("Log in first to rate", SeriesSteps.lastToast());
    }

    @Test
    public void shareWorksBeforeTheEpisodeHasLoaded() throws Exception {
        // Home is started before requests are held, so only the episode screen's calls wait.
        startHome();
        CountDownLatch network = holdRequests();
        try {
            // Only the id, season, episode number and series name are given, so the share link
            // must be built from these before any data arrives.
            Activity episode = start(new Intent(RuntimeEnvironment.getApplication(), ViewEpisode.class)
                    .putExtra(FragmentTV.LABEL_TV_ID, 1100).putExtra(FragmentTV.LABEL_TV_SEASON_NR, 2)
                    .putExtra(FragmentTV.LABEL_TV_EPISODE_NR, 2).putExtra(FragmentTV.LABEL_TV_SERIES_NAME, "The Lighthouse Keepers"));
            SeriesSteps.openMenu(episode, WAIT).get(0).performClick();
            assertEquals("https://www.themoviedb.org/tv/1100/season/2/episode/2",
                    SeriesSteps.sharedText(shadowOf(episode).getNextStartedActivity()));
        } finally {
            // Runs even when an assert fails, so the held requests are let go.
            network.countDown();
        }
    }

    @Test
    public void ratingTheEpisodePostsItAndShowsThePersonalRing() throws Exception {
        // logIn gives the app a session, so the score opens the rating dialog.
        Activity episode = openEpisode(logIn(startHome()), "The Lighthouse Keepers", 1, "Fog Signal");

        episode.findViewById(R.id.activity_movie_tv_view_main_circularscoreview).performClick();
        // The dialog fragment is added asynchronously, so the test waits until it exists and is
        // showing.
        waitFor(() -> dialog(episode) != null && dialog(episode).isShowing());
        AlertDialog dialog = dialog(episode);
        assertEquals("Oceniasz: \nFog Signal", ((TextView) dialog.findViewById(R.id.dialog_title_textview)).getText().toString());
        ((RatingBar) dialog.findViewById(R.id.dialog_rating_bar)).setRating(4f);
        // Four stars post as 8.0, twice the stars, which the personal ring then shows.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        View ring = episode.findViewById(R.id.activity_movie_tv_view_my_circularscoreview);
        // The ring fades in, and full opacity marks that the post has finished.
        waitFor(() -> ring.getAlpha() == 1f);
        assertEquals("8.0", ring.getContentDescription());
        assertEquals("Dodano ocenę dla Fog Signal", SeriesSteps.lastToast());
        // Reads the account's rated episodes with the session the app stored, to prove the rating
        // reached the server.
        String rated = SeriesSteps.accountList(episode, "rated/tv/episodes");
        assertTrue(rated, rated.contains("\"name\":\"Fog Signal\""));
        assertTrue(rated, rated.contains("\"vote_count\":150,\"rating\":8.0}"));
    }

    @Test
    public void emptyPrimaryOverviewAndNameFallBack() throws Exception {
        // commit writes synchronously, so the language settings are in place before Home starts
        // and reads them.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(RuntimeEnvironment.getApplication().getString(R.string.settings_key_language_primary), "pl")
                .putString(RuntimeEnvironment.getApplication().getString(R.string.settings_key_language_secondary), "en")
                .commit();
        Activity home = startHome();

        // No Polish overview: the English one is shown, under the Polish title.
        Activity salt = openEpisode(home, "Latarnicy", 0, "Sól");
        // Waits for the overview, which comes from the secondary-language response.
        waitFor(() -> "The rescued sailor knows the keepers' names.".equals(text(salt, R.id.place_detail)));
        assertEquals("Latarnicy: Sól", text(salt, R.id.gallery_toolbar_textview));

        // No name at all: the title says which episode it is.
        Activity special = openEpisode(home, "Klub Bajtów", 0, "Episode1");
        // With no name at all, the title falls back to the episode number.
        assertEquals("Klub Bajtów: Episode 1", text(special, R.id.gallery_toolbar_textview));
        assertEquals("The pilot the network turned down.", text(special, R.id.place_detail));
    }

    private static AlertDialog dialog(Activity screen) {
        // Null until the fragment has been added under this tag.
        DialogFragment fragment = (DialogFragment) ((AppCompatActivity) screen).getSupportFragmentManager().findFragmentByTag("DialogRatings");
        return fragment == null ? null : (AlertDialog) fragment.getDialog();
    }
}
