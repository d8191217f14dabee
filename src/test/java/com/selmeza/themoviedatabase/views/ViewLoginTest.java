/*
 * Robolectric tests of the login flow started from Home's drawer. The login screen opens the
 * sign-up page or the approval page in a browser, and the redirect back to the app with a request
 * token either signs the user in and returns to Home, or shows a failure and stores nothing. The
 * successful test follows the approval page to get the redirect address, then starts an activity
 * with that address as a VIEW intent, as the browser would. Helpers open the login screen, capture
 * the approval address, and fetch the avatar's colour from the image host for comparison with the
 * drawer icon.
 */
package com.selmeza.themoviedatabase.views;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selmeza.themoviedatabase.AppTestBase;
import com.selmeza.themoviedatabase.R;
import com.selmeza.themoviedatabase.views.config.Config;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ViewLoginTest extends AppTestBase {

    @Test
    public void loginFromTheDrawerShowsTheUserInHomesDrawer() throws Exception {
        Activity login = openLogin(startHome());
        // The register button hands the sign-up page to the browser as an intent's data.
        login.findViewById(R.id.activity_login_button_register).performClick();
        assertEquals("https://www.themoviedb.org/account/signup", shadowOf(login).getNextStartedActivity().getDataString());

        String approval = approvalPage(login);
        // The approval address carries a word-character token and asks to be redirected to the
        // app's own scheme.
        assertTrue(approval, approval.matches("https://www\\.themoviedb\\.org/authenticate/\\w+\\?redirect_to=tmdb-app://approved/"));
        // The address the approval page leads to is opened as a VIEW intent, which is expected to
        // resolve to ViewLogin.
        Activity redirected = start(new Intent(Intent.ACTION_VIEW, Uri.parse(get(approval))));
        assertTrue(redirected instanceof ViewLogin);
        // The login screen finishes once the session is created, then starts Home.
        waitFor(redirected::isFinishing);
        Activity home = startNext(redirected);
        assertTrue(home instanceof ViewHome);

        // The user is set in Config in the background, after Home has started.
        waitFor(() -> Config.APP_USER != null);
        assertEquals(home.getString(R.string.message_login_ok),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.custom_toast_text)).getText().toString());
        // The home menu item is the drawer toggle.
        shadowOf(home).clickMenuItem(android.R.id.home);
        DrawerLayout drawer = home.findViewById(R.id.drawer);
        waitForDrawn(drawer, () -> drawer.isDrawerOpen(Gravity.START));
        View header = ((NavigationView) home.findViewById(R.id.nav_view)).getHeaderView(0);
        // The header shows the user's name and handle.
        assertTrue(texts(header).containsAll(java.util.Arrays.asList("Jan Kowalski", "@kinoman")));
        // The login button is hidden once a user is signed in.
        assertEquals(View.GONE, header.findViewById(R.id.drawer_button_login).getVisibility());
        int avatar = avatarColour();
        ImageView icon = header.findViewById(R.id.drawer_user_icon);
        // The icon matches once the downloaded avatar has replaced any placeholder.
        waitFor(() -> icon.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) icon.getDrawable()).getBitmap().getPixel(0, 0) == avatar);
    }

    @Test
    public void aNeverApprovedTokenShowsTheFailureAndStoresNoSession() throws Exception {
        Activity login = openLogin(startHome());
        Uri approval = Uri.parse(approvalPage(login));

        // The redirect is built by hand from the approval page's token, without visiting the page,
        // so the token was never approved.
        Activity redirected = start(new Intent(Intent.ACTION_VIEW, Uri.parse(approval.getQueryParameter("redirect_to")
                + "?request_token=" + approval.getLastPathSegment())));

        waitFor(() -> ShadowToast.showedToast("Failed to create a session!"));
        // On failure the login screen stays open.
        assertFalse(redirected.isFinishing());
        // A token the service no longer knows is refused with an error status: the same failure shows.
        ShadowToast.reset();
        start(new Intent(Intent.ACTION_VIEW, Uri.parse(approval.getQueryParameter("redirect_to") + "?request_token=expired")));
        waitFor(() -> ShadowToast.showedToast("Failed to create a session!"));
        // Neither attempt leaves a session id in preferences.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .contains(redirected.getString(R.string.settings_user_session_id)));
        assertNull(Config.APP_USER);
    }

    /** Taps the login button in Home's drawer header; Home hands over to the login screen. */
    private static Activity openLogin(Activity home) throws Exception {
        ((NavigationView) home.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.drawer_button_login).performClick();
        // Home finishes as it hands over to the login screen.
        assertTrue(home.isFinishing());
        Activity login = startNext(home);
        assertTrue(login instanceof ViewLogin);
        return login;
    }

    /** Taps Login and returns the address of the approval page the app opens in the browser. */
    private static String approvalPage(Activity login) throws Exception {
        login.findViewById(R.id.activity_login_button_login).performClick();
        // The browser intent is started only after the token request returns, hence the wait.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent approval = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, approval.getAction());
        return approval.getDataString();
    }

    /** The colour of the user's avatar as the image host serves it. */
    private static int avatarColour() throws Exception {
        // The avatar is fetched from the host the app loads it from, and its top-left pixel is the
        // colour the drawer icon must show.
        try (InputStream in = new URL("https://www.gravatar.com/avatar/0cc33c0f5c0a9ffb37dedef8334e0ca3?size=500").openStream()) {
            return BitmapFactory.decodeStream(in).getPixel(0, 0);
        }
    }
}
