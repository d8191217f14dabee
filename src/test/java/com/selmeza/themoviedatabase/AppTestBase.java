package com.selmeza.themoviedatabase;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selmeza.themoviedatabase.multikino.api.MultikinoConfig;
import com.selmeza.themoviedatabase.views.config.Config;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the host does before the app runs, and what a user does with it: the stand-in servers of stubs/
 * answer for the remote hosts (started by the surefire listener), Picasso's provider is created, and the
 * app's process-wide state starts empty, as in a new process.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    @Before
    public void startProcess() throws Exception {
        Robolectric.setupContentProvider(PicassoProvider.class, "com.selmeza.themoviedatabase.com.squareup.picasso");
        Config.APP_USER = null;
        Config.setTmdbConfiguration(null);
        Config.TMDB_LANGUAGES.clear();
        Config.USER_MOVIE_FAVORITE.clear();
        Config.USER_TV_FAVORITE.clear();
        Config.USER_MOVIE_RATED.clear();
        Config.USER_TV_RATED.clear();
        Config.USER_TV_EPISODE_RATED.clear();
        Config.USER_MOVIE_WATCHLIST.clear();
        Config.USER_TV_WATCHLIST.clear();
        Field instance = MultikinoConfig.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        instance.set(null, null);
        get("https://api.themoviedb.org/__reset");
    }

    /** GETs a URL of a stand-in server, without following redirects; returns the Location header, if any. */
    protected static String get(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setInstanceFollowRedirects(false);
        connection.setReadTimeout(20000);
        try (InputStream ignored = connection.getInputStream()) {
            return connection.getHeaderField("Location");
        } finally {
            connection.disconnect();
        }
    }

    /** Starts the app as the launcher does: the activity that answers MAIN/LAUNCHER for this package. */
    protected static Activity startLauncher() throws Exception {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return start(intent);
    }

    /** Starts the activity that the intent resolves to in this app, as the system would. */
    @SuppressWarnings("unchecked")
    protected static Activity start(Intent intent) throws Exception {
        String name = intent.getComponent() != null ? intent.getComponent().getClassName() : null;
        if (name == null) {
            ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
            name = info.activityInfo.name;
        }
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(name);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Starts the app as on a launch after the first: the welcome pages hand over to Home at once. */
    protected static Activity startHome() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean(RuntimeEnvironment.getApplication().getString(R.string.settings_key_firstlaunch), false)
                .commit();
        Activity home = startNext(startLauncher());
        waitFor(() -> home.findViewById(R.id.loading_overlay).getVisibility() != View.VISIBLE
                || home.findViewById(R.id.loading_overlay).getAlpha() == 0f);
        return home;
    }

    /**
     * Logs in from Home's drawer as a user and a browser would: Login, the approval page of the sign-in
     * stand-in, and the redirect URI it answers started into the app. Returns the Home shown afterwards.
     */
    protected static Activity logIn(Activity home) throws Exception {
        NavigationView drawer = home.findViewById(R.id.nav_view);
        drawer.getHeaderView(0).findViewById(R.id.drawer_button_login).performClick();
        Activity login = startNext(home);
        login.findViewById(R.id.activity_login_button_login).performClick();
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent approval = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, approval.getAction());
        Activity redirected = start(new Intent(Intent.ACTION_VIEW, Uri.parse(get(approval.getDataString()))));
        waitFor(redirected::isFinishing);
        Activity loggedIn = startNext(redirected);
        waitFor(() -> Config.APP_USER != null);
        return loggedIn;
    }

    /** Starts the activity that the given one asked for last. */
    protected static Activity startNext(Activity from) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertTrue("no activity was started", next != null);
        return start(next);
    }

    /** Runs the main looper until the condition holds, as responses and images arrive. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertTrue("condition not reached", condition.getAsBoolean());
    }

    /** Every text under the view that is on the screen, in layout order. */
    protected static List<String> texts(View view) {
        List<String> result = new ArrayList<>();
        collectTexts(view, result);
        return result;
    }

    private static void collectTexts(View view, List<String> result) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0
                && view.getGlobalVisibleRect(new android.graphics.Rect())) {
            result.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), result);
            }
        }
    }

    /**
     * Runs the main looper until the condition holds, drawing the screen at each step as a device does:
     * what moves on only when drawn (a pager or drawer settling, a picker scrolling) then moves on too.
     */
    protected static void waitForDrawn(View onScreen, BooleanSupplier condition) throws InterruptedException {
        View screen = onScreen.getRootView();
        android.graphics.Canvas canvas = new android.graphics.Canvas();
        waitFor(() -> {
            if (screen.getWidth() > 0) {
                canvas.setBitmap(android.graphics.Bitmap.createBitmap(screen.getWidth(), screen.getHeight(),
                        android.graphics.Bitmap.Config.ARGB_8888));
                screen.draw(canvas);
            }
            return condition.getAsBoolean();
        });
    }
}
