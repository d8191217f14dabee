/*
 * Tests the first-launch welcome pager and the screens it hands over to. The pager has five pages:
 * intro, login, language, theme and done. Next and Skip lead to Home, and the choices made on the
 * pages are read back from preferences and from Home. Login goes out through a browser approval
 * intent and comes back through a redirect intent, with the user stored afterwards. Frames follow
 * the clock, so the helpers wait for the pager to lay out and scroll before views are read. The
 * login page's static LOADING_STATE is reset after each test.
 */
package com.selmeza.themoviedatabase.views.welcome;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.selmeza.themoviedatabase.AppTestBase;
import com.selmeza.themoviedatabase.R;
import com.selmeza.themoviedatabase.model.Movie;
import com.selmeza.themoviedatabase.views.ViewHome;
import com.selmeza.themoviedatabase.views.config.Config;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ViewWelcomeTest extends AppTestBase {

    /**
     * Frames follow the clock as on a device. Otherwise Robolectric runs every frame that is asked for
     * at once, and the done page's 100 s poster animation would run to its end on the first idle.
     */
    @Before
    public void framesFollowTheClock() {
        ShadowChoreographer.setPaused(true);
    }

    /** The login page keeps its state in a static field, which outlives the test otherwise. */
    @After
    public void clearLoginPageState() throws Exception {
        // The field is private and static, so reflection is needed to reset it to 0.
        Field state = FragmentWelcomeLogin.class.getDeclaredField("LOADING_STATE");
        state.setAccessible(true);
        state.set(null, 0);
    }

    @Test
    public void firstLaunchShowsTheWelcomePagersFirstPage() throws Exception {
        Activity activity = startWelcome();

        assertTrue(activity instanceof ViewWelcome);
        ViewPager pager = activity.findViewById(R.id.view_pager);
        assertEquals(0, pager.getCurrentItem());
        AdapterWelcome pages = (AdapterWelcome) pager.getAdapter();
        assertTrue(pages.getItem(0) instanceof FragmentWelcomeHome);
        // Only the first page is resumed at the start.
        assertTrue(pages.getItem(0).isResumed());
        assertEquals(5, pages.getCount());
        assertTrue(pages.getItem(1) instanceof FragmentWelcomeLogin);
        assertTrue(pages.getItem(2) instanceof FragmentWelcomeLanguage);
        assertTrue(pages.getItem(3) instanceof FragmentWelcomeTheme);
        assertTrue(pages.getItem(4) instanceof FragmentWelcomeDone);
        LinearLayout dots = activity.findViewById(R.id.layout_dots);
        assertEquals(5, dots.getChildCount());
        // The current page's dot is light and the others are dark.
        assertEquals(activity.getResources().getColor(R.color.colorDotsLight), ((TextView) dots.getChildAt(0)).getCurrentTextColor());

        Button nextButton = activity.findViewById(R.id.button_next);
        nextButton.performClick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(activity.getResources().getColor(R.color.colorDotsLight), ((TextView) dots.getChildAt(1)).getCurrentTextColor());
        assertEquals(activity.getResources().getColor(R.color.colorDotsDark), ((TextView) dots.getChildAt(0)).getCurrentTextColor());
        // Three more Nexts from page 1 reach page 4, the last one.
        next(activity, 3);
        assertEquals(4, pager.getCurrentItem());
        // On the last page the Next button gets its closing label and Skip is hidden.
        assertEquals("Zaczynamy!", nextButton.getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.button_skip).getVisibility());

        nextButton.performClick();
        assertTrue(activity.isFinishing());
        assertTrue(startNext(activity) instanceof ViewHome);
        // The first-launch flag is now false, which is why the later launch goes straight to Home.
        assertFalse(preferences().getBoolean(activity.getString(R.string.settings_key_firstlaunch), true));

        Activity later = startLauncher();
        assertTrue(later.isFinishing());
        assertTrue(startNext(later) instanceof ViewHome);
    }

    @Test
    public void languageChoiceIsStoredAndLaterRequestsCarryIt() throws Exception {
        Activity activity = startWelcome();
        // The language list loads asynchronously and fills both pickers.
        waitFor(() -> !Config.TMDB_LANGUAGES.isEmpty());
        next(activity, 2);
        NumberPicker primary = activity.findViewById(R.id.language_primary_picker);
        NumberPicker secondary = activity.findViewById(R.id.language_secondary_picker);
        // Eleven languages, the same in both pickers, with English at index 0.
        assertEquals(Arrays.asList("English", "Polski", "Deutsch", "Français", "Español", "Italiano", "svenska",
                "Norsk", "Português", "Český", "日本語"), Arrays.asList(primary.getDisplayedValues()));
        assertEquals(Arrays.asList(primary.getDisplayedValues()), Arrays.asList(secondary.getDisplayedValues()));
        assertEquals(0, primary.getValue());

        // One tap moves primary to index 1 (stored "pl"); two taps move secondary to index 2
        // (stored "de").
        tapNextValue(primary);
        tapNextValue(secondary);
        tapNextValue(secondary);

        assertEquals("pl", preferences().getString(activity.getString(R.string.settings_key_language_primary), null));
        assertEquals("de", preferences().getString(activity.getString(R.string.settings_key_language_secondary), null));
        activity.findViewById(R.id.button_skip).performClick();
        Activity home = startNext(activity);
        assertFalse(preferences().getBoolean(activity.getString(R.string.settings_key_firstlaunch), true));
        // Home then shows a movie's Polish title, so its requests carry the stored primary
        // language.
        waitFor(() -> texts(home.findViewById(R.id.viewpager)).contains("Szklana przystań"));
    }

    @Test
    public void themeChoiceIsStoredAndHomeOpensInIt() throws Exception {
        Activity activity = startWelcome();
        next(activity, 3);
        NumberPicker picker = activity.findViewById(R.id.number_picker);
        assertEquals(Arrays.asList("Green", "Blue", "Magenta", "Purple", "Black"), Arrays.asList(picker.getDisplayedValues()));
        assertEquals(0, picker.getValue());

        // One tap moves the picker from Green to Blue.
        tapNextValue(picker);

        int blue = activity.getResources().getColor(R.color.colorPrimaryBlue);
        assertEquals("blue", preferences().getString(activity.getString(R.string.settings_key_theme), null));
        View page = (View) picker.getParent();
        // The page's background changes to the chosen colour asynchronously.
        waitFor(() -> ((ColorDrawable) page.getBackground()).getColor() == blue);
        activity.findViewById(R.id.button_skip).performClick();
        Activity home = startNext(activity);
        // Home opens with its toolbar in the stored theme's colour.
        assertEquals(blue, ((ColorDrawable) home.findViewById(R.id.base_toolbar).getBackground()).getColor());
    }

    @Test
    public void donePageShowsTheTiltedWallOfThisYearsPopularPosters() throws Exception {
        Activity activity = startWelcome();
        next(activity, 4);
        GridView wall = activity.findViewById(R.id.root_view);

        // Waits until the grid has an adapter and its first poster is drawn.
        waitFor(() -> wall.getAdapter() != null && wall.getChildCount() > 0
                && ((ImageView) wall.getChildAt(0)).getDrawable() != null);

        // The wall is tilted by 25 degrees and scaled by 1.75.
        assertEquals(25f, wall.getRotation(), 0f);
        assertEquals(1.75f, wall.getScaleX(), 0f);
        assertEquals("Iron Meridian", ((Movie) wall.getAdapter().getItem(0)).getTitle());
        assertEquals("Signal Lost", ((Movie) wall.getAdapter().getItem(1)).getTitle());
        int top = wall.getChildAt(0).getTop();
        // The first poster's top moves up as the animation runs, which takes clock time since
        // frames are paused.
        waitFor(() -> wall.getChildAt(0).getTop() < top);

        // Back on the first page the pager drops this page's view; coming back makes a new grid, which fills again.
        ViewPager pager = activity.findViewById(R.id.view_pager);
        pager.setCurrentItem(0);
        // Waits until the done page's grid is gone from the view tree.
        waitForDrawn(pager, () -> activity.findViewById(R.id.root_view) == null);
        pager.setCurrentItem(4);
        showPage(activity);
        GridView again = activity.findViewById(R.id.root_view);
        // A different grid instance shows that the page's view was rebuilt.
        assertNotSame(wall, again);
        waitFor(() -> again.getAdapter() != null && again.getChildCount() > 0);
        assertEquals("Iron Meridian", ((Movie) again.getAdapter().getItem(0)).getTitle());
    }

    @Test
    public void loginOnTheWelcomePageShowsTheUserAndHomeKeepsIt() throws Exception {
        Activity first = startWelcome();
        next(first, 1);
        // Sign-up opens the sign-up page in the browser through ACTION_VIEW.
        first.findViewById(R.id.register_button).performClick();
        Intent signUp = shadowOf(first).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, signUp.getAction());
        assertEquals("https://www.themoviedb.org/account/signup", signUp.getDataString());

        first.findViewById(R.id.login_button).performClick();
        waitFor(() -> shadowOf(first).peekNextStartedActivity() != null);
        Intent approval = shadowOf(first).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, approval.getAction());
        // The approval URL holds a token path segment and a redirect back into the app.
        assertTrue(approval.getDataString(), approval.getDataString()
                .matches("https://www\\.themoviedb\\.org/authenticate/\\w+\\?redirect_to=tmdb-app://welcome-approved/"));
        // The approval page's answer is the redirect the browser would follow, started here as a
        // VIEW intent.
        Activity welcome = start(new Intent(Intent.ACTION_VIEW, Uri.parse(get(approval.getDataString()))));

        assertTrue(welcome instanceof ViewWelcome);
        // The redirect opens a new welcome screen; the wait runs until its login page view exists.
        waitForDrawn(welcome.getWindow().getDecorView(), () -> welcome.findViewById(R.id.title) != null);
        // The redirect lands on the login page, index 1.
        assertEquals(1, ((ViewPager) welcome.findViewById(R.id.view_pager)).getCurrentItem());
        TextView title = welcome.findViewById(R.id.title);
        // The loading text shows first, then the user's name and avatar replace it.
        assertEquals(welcome.getString(R.string.welcome_login_loading), title.getText().toString());
        ImageView avatar = welcome.findViewById(R.id.icon);
        // Compares the first pixel of the served avatar with the first pixel shown in the
        // ImageView.
        int expected = avatarColour();
        waitFor(() -> "Welcome, Jan Kowalski!".equals(title.getText().toString()) && colourOf(avatar) == expected);
        assertEquals(View.GONE, welcome.findViewById(R.id.login_button).getVisibility());
        // After login, the session id and the user's serialized JSON are both stored.
        assertNotNull(preferences().getString(welcome.getString(R.string.settings_user_session_id), null));
        assertTrue(preferences().getString(welcome.getString(R.string.settings_user_serialized_json), "").contains("kinoman"));

        welcome.findViewById(R.id.button_skip).performClick();
        Activity home = startNext(welcome);
        // Home's drawer header shows the name and the @username, and hides its login button.
        View header = ((NavigationView) home.findViewById(R.id.nav_view)).getHeaderView(0);
        assertEquals("Jan Kowalski", ((TextView) header.findViewById(R.id.drawer_user_name)).getText().toString());
        assertEquals("@kinoman", ((TextView) header.findViewById(R.id.drawer_user_username)).getText().toString());
        assertEquals(View.GONE, header.findViewById(R.id.drawer_button_login).getVisibility());
    }

    @Test
    public void closingTheWelcomeScreenJustAfterTheLoginLoadsIsSafe() throws Exception {
        // The redirect is started through a controller, so the test can drive the screen's
        // lifecycle itself.
        Intent redirect = new Intent(Intent.ACTION_VIEW, Uri.parse(get(approvalPage().toString())));
        ActivityController<ViewWelcome> welcome = Robolectric.buildActivity(ViewWelcome.class, redirect).setup();
        // A set user means the login has loaded.
        waitForDrawn(welcome.get().getWindow().getDecorView(), () -> Config.APP_USER != null);

        // Closed within the second in which the login page waits to show the user.
        welcome.pause().stop().destroy();
        // Idling two seconds runs the delayed work posted before destroy; the test fails only if
        // that work throws.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void aNeverApprovedTokenOnTheWelcomePageCreatesNoSession() throws Exception {
        Uri approval = approvalPage();

        // A token refused as never approved, then one the service no longer knows: each failure shows,
        // and the login page goes back to its buttons.
        for (String token : new String[]{approval.getLastPathSegment(), "expired"}) {
            ShadowToast.reset();
            // The redirect is built from redirect_to plus a request_token query, as the browser
            // would send it.
            Activity welcome = start(new Intent(Intent.ACTION_VIEW, Uri.parse(approval.getQueryParameter("redirect_to")
                    + "?request_token=" + token)));

            waitFor(() -> ShadowToast.showedToast("Failed to create a session!"));
            waitForDrawn(welcome.getWindow().getDecorView(), () -> welcome.findViewById(R.id.login_button) != null
                    && welcome.findViewById(R.id.login_button).getVisibility() == View.VISIBLE);
            assertEquals(welcome.getString(R.string.login_title), ((TextView) welcome.findViewById(R.id.title)).getText().toString());
        }
        // After both failures no session id is stored and no user is set.
        assertFalse(preferences().contains(RuntimeEnvironment.getApplication().getString(R.string.settings_user_session_id)));
        assertNull(Config.APP_USER);
    }

    /** On a first launch, Login on the welcome pager's login page: the approval page the app opens in the browser. */
    private static Uri approvalPage() throws Exception {
        Activity first = startWelcome();
        next(first, 1);
        first.findViewById(R.id.login_button).performClick();
        waitFor(() -> shadowOf(first).peekNextStartedActivity() != null);
        // Returns the approval URI recorded when Login was clicked on the login page.
        return Uri.parse(shadowOf(first).getNextStartedActivity().getDataString());
    }

    private static SharedPreferences preferences() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** Starts the app on a first launch and waits until the welcome pager is shown. */
    private static Activity startWelcome() throws Exception {
        Activity activity = startLauncher();
        showPage(activity);
        return activity;
    }

    /** Clicks Next the given number of times, then lets the pager scroll to the page. */
    private static void next(Activity activity, int times) throws InterruptedException {
        for (int i = 0; i < times; i++) {
            activity.findViewById(R.id.button_next).performClick();
        }
        // The clicks come first, so the pager is awaited once, at its final page.
        showPage(activity);
    }

    /** Waits until the pager is laid out and has scrolled to its current page. */
    private static void showPage(Activity activity) throws InterruptedException {
        ViewPager pager = activity.findViewById(R.id.view_pager);
        // The page is in place when scrollX equals current page × width; for example page 4 at
        // 1080 px wide needs 4320.
        waitForDrawn(pager, () -> pager.getWidth() > 0 && pager.getChildCount() > 0
                && pager.getScrollX() == pager.getCurrentItem() * pager.getWidth());
    }

    /** A tap on the lower part of a picker, where the next value shows, as a finger would. */
    private static void tapNextValue(NumberPicker picker) throws InterruptedException {
        // The value before the tap is kept so the wait ends after exactly one step.
        int before = picker.getValue();
        long time = SystemClock.uptimeMillis();
        float x = picker.getWidth() / 2f;
        // 5 px above the bottom edge lands on the lower part, where the next value shows.
        float y = picker.getHeight() - 5;
        // Down and up events 10 ms apart at the same point make a tap rather than a drag.
        picker.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_UP, x, y, 0));
        // waitForDrawn lets frames run, which the picker needs in order to settle on the new
        // value.
        waitForDrawn(picker, () -> picker.getValue() == before + 1);
    }

    /** The colour of the user's avatar as the image host serves it. */
    private static int avatarColour() throws Exception {
        try (InputStream in = new URL("https://www.gravatar.com/avatar/0cc33c0f5c0a9ffb37dedef8334e0ca3?size=500").openStream()) {
            // Reads the first pixel of the served avatar image.
            return BitmapFactory.decodeStream(in).getPixel(0, 0);
        }
    }

    private static int colourOf(ImageView view) {
        // Returns 0 until the drawable is a bitmap, so the wait keeps polling.
        return view.getDrawable() instanceof BitmapDrawable
                ? ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(0, 0) : 0;
    }
}
