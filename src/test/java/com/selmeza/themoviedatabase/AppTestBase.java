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

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.CookieHandler;
import java.net.URI;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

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
        Config.setTmdbConfiguration(null);
        forgetMemory();
        get("https://api.themoviedb.org/__reset");
    }

    /** Every URL the app's HttpURLConnection requests in a test, in order (read through the cookie hook). */
    protected final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void recordRequests() {
        CookieHandler.setDefault(new CookieHandler() {
            @Override
            public Map<String, List<String>> get(URI uri, Map<String, List<String>> headers) {
                requests.add(uri.toString());
                return Collections.emptyMap();
            }

            @Override
            public void put(URI uri, Map<String, List<String>> headers) {
            }
        });
    }

    /** Lets a screen left loading deliver its last responses before the next test starts. */
    @After
    public void endProcess() throws Exception {
        finishRequests();
        CookieHandler.setDefault(null);
    }

    /** The requests made so far whose URL contains the text. */
    protected List<String> requestsTo(String path) {
        synchronized (requests) {
            return requests.stream().filter(url -> url.contains(path)).collect(Collectors.toList());
        }
    }

    /** Drops what the app's process held in memory; what it stored stays. */
    protected static void forgetMemory() throws Exception {
        Config.APP_USER = null;
        Config.MULTIKINO_INTEGRATION_ENABLED = false;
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
     * Opens a movie from Home's Movies tab as a user would: scrolls the list to the row with that title and
     * taps it. Returns the movie page that the tap started.
     */
    protected static Activity openMovie(Activity home, String title) throws Exception {
        android.support.v7.widget.RecyclerView list = null;
        for (android.support.v4.app.Fragment fragment
                : ((android.support.v4.app.FragmentActivity) home).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof com.selmeza.themoviedatabase.views.FragmentMovie) {
                list = fragment.getView().findViewById(R.id.my_recycler_view);
            }
        }
        final android.support.v7.widget.RecyclerView movies = list;
        waitFor(() -> movies.getChildCount() > 0);
        View row = null;
        for (int i = 0; i < 50 && row == null; i++) {
            for (int c = 0; c < movies.getChildCount() && row == null; c++) {
                if (title.equals(((TextView) movies.getChildAt(c).findViewById(R.id.list_item_textview_title)).getText().toString())) {
                    row = movies.getChildAt(c);
                }
            }
            if (row == null) {
                movies.scrollBy(0, movies.getHeight() / 2);
                shadowOf(android.os.Looper.getMainLooper()).idle();
            }
        }
        assertTrue("no movie row " + title, row != null);
        row.performClick();
        return startNext(home);
    }

    private static boolean androidUrlHandlers;

    /**
     * The host's part, as on a device: http and https URLs open through Android's own HttpURLConnection
     * (com.android.okhttp, in android-all) rather than the JVM's, which refuses a POST body unless
     * setDoOutput(true) was called (Android's accepts it, and the app's PostDataLoader relies on that).
     * The JVM takes one URL handler factory per process, so it is installed once (a second Robolectric
     * sandbox finds it in place).
     */
    @Before
    public void useAndroidUrlHandlers() {
        if (!androidUrlHandlers) {
            androidUrlHandlers = true;
            try {
                URL.setURLStreamHandlerFactory(protocol -> "https".equals(protocol) ? new com.android.okhttp.HttpsHandler()
                        : "http".equals(protocol) ? new com.android.okhttp.HttpHandler() : null);
            } catch (Error alreadyInstalled) {
                // installed by an earlier sandbox of this JVM
            }
        }
    }

    /**
     * Ends the app's process and launches it again as on a later launch: what the app stored (its
     * preferences, among them the signed-in user) stays, what it held in memory is gone. The screens
     * of the first launch still exist here and may still draw, so the TMDB configuration (the same
     * on every launch) is kept for them. Returns Home.
     */
    protected static Activity restartApp() throws Exception {
        finishRequests();
        forgetMemory();
        return startHome();
    }

    /**
     * Lets the requests still under way (AsyncTasks run one after another) finish and deliver their
     * results, so that a screen left loading reaches no later test.
     */
    protected static void finishRequests() throws Exception {
        for (int round = 0; round < 3; round++) {
            java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
            android.os.AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
            waitFor(() -> done.getCount() == 0);
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
    }

    /**
     * Holds the app's requests (AsyncTasks run one after another) behind a task that waits for the returned
     * latch, as on a slow network; count it down to let them go.
     */
    protected static java.util.concurrent.CountDownLatch holdRequests() {
        java.util.concurrent.CountDownLatch release = new java.util.concurrent.CountDownLatch(1);
        android.os.AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                release.await();
            } catch (InterruptedException ignored) {
            }
        });
        return release;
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
