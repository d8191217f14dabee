package com.selmeza.themoviedatabase.views;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selmeza.themoviedatabase.R;
import com.selmeza.themoviedatabase.views.config.Config;

import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What a user does on the series screens, shared by ViewTVTest, ViewSeriesTest and ViewEpisodeTest. */
final class SeriesSteps {

    interface Waiter {
        void waitFor(BooleanSupplier condition) throws InterruptedException;
    }

    private SeriesSteps() {
    }

    /** Taps Home's Series tab, then the row with the series name; returns the intent the row started. */
    static Intent tapSeriesRow(Activity home, String name, Waiter waiter) throws Exception {
        TabLayout tabs = home.findViewById(R.id.tabs);
        ((View) tabs.getTabAt(1).view).performClick();
        waiter.waitFor(() -> row(home, name) != null);
        row(home, name).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertTrue("the row started nothing", next != null);
        return next;
    }

    private static View row(Activity home, String name) {
        List<View> rows = new ArrayList<>();
        collect(home.getWindow().getDecorView(), RecyclerView.class, rows);
        for (View list : rows) {
            RecyclerView recycler = (RecyclerView) list;
            if (!(recycler.getAdapter() instanceof FragmentTV.ContentAdapter)) {
                continue;
            }
            for (int i = 0; i < recycler.getChildCount(); i++) {
                TextView title = recycler.getChildAt(i).findViewById(R.id.list_item_textview_title);
                if (title != null && name.contentEquals(title.getText())) {
                    return recycler.getChildAt(i);
                }
            }
        }
        return null;
    }

    private static void collect(View view, Class<?> type, List<View> into) {
        if (type.isInstance(view)) {
            into.add(view);
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                collect(((android.view.ViewGroup) view).getChildAt(i), type, into);
            }
        }
    }

    /** Waits until the detail screen's loading overlay has faded away. */
    static void waitForDetails(Activity screen, Waiter waiter) throws InterruptedException {
        View overlay = screen.findViewById(R.id.loading_overlay);
        waiter.waitFor(() -> overlay.getVisibility() == View.GONE);
    }

    /** The rows of a detail screen's cast or crew list, each as "name|role" or the link text. */
    static List<String> rows(Activity screen, int listId) {
        LinearLayout list = screen.findViewById(listId);
        List<String> result = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView name = row.findViewById(R.id.item_person_listview_name);
            if (name != null) {
                result.add(name.getText() + "|" + ((TextView) row.findViewById(R.id.item_person_listview_role)).getText());
            } else {
                result.add(((TextView) row.findViewById(R.id.item_label_universal_textview)).getText().toString());
            }
        }
        return result;
    }

    /**
     * Opens the floating menu once the items of an earlier opening are gone, and returns its items,
     * first added first (favourite, watchlist, share on a series).
     */
    static List<View> openMenu(Activity screen, Waiter waiter) throws InterruptedException {
        View menu = screen.findViewById(R.id.floating_action_menu);
        waiter.waitFor(() -> menuItems(screen).isEmpty());
        menu.performClick();
        return menuItems(screen);
    }

    private static List<View> menuItems(Activity screen) {
        View menu = screen.findViewById(R.id.floating_action_menu);
        CoordinatorLayout root = screen.findViewById(R.id.coordinator_layout);
        List<View> items = new ArrayList<>();
        // Items are inserted at the menu's index one after another, so the first added sits next to it.
        for (int i = root.indexOfChild(menu) - 1; i >= 0
                && root.getChildAt(i) instanceof android.support.design.widget.FloatingActionButton; i--) {
            items.add(root.getChildAt(i));
        }
        return items;
    }

    /** The resource id an item's icon was loaded from. */
    static int icon(View item) {
        return shadowOf(((android.widget.ImageView) item).getDrawable()).getCreatedFromResId();
    }

    /** Whether the image view shows a loaded picture, not nothing and not the placeholder. */
    static boolean showsPicture(android.widget.ImageView view) {
        return view.getDrawable() != null
                && shadowOf(view.getDrawable()).getCreatedFromResId() != R.drawable.image_poster_placeholder;
    }

    /** The text of the app's custom toast shown last. */
    static String lastToast() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.custom_toast_text)).getText().toString();
    }

    /** Reads one of the account's lists from the API stand-in with the session the app holds. */
    static String accountList(Activity screen, String list) throws Exception {
        String session = PreferenceManager.getDefaultSharedPreferences(screen)
                .getString(screen.getString(R.string.settings_user_session_id), null);
        URL url = new URL("https://api.themoviedb.org/3/account/" + Config.APP_USER.getmId() + "/" + list
                + "?api_key=" + Config.API_KEY + "&session_id=" + session);
        try (InputStream in = url.openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The text a started share chooser carries. */
    static String sharedText(Intent chooser) {
        assertTrue(Intent.ACTION_CHOOSER.equals(chooser.getAction()));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(Intent.ACTION_SEND.equals(send.getAction()));
        return send.getStringExtra(Intent.EXTRA_TEXT);
    }
}
