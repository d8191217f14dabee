/*
 * Shows DialogRatings three times from a minimal host activity that records each rating handed to
 * its listener callback. The first dialog is posted untouched, the second after a drag to
 * mid-track and the third after a press at the left edge. The recorded list, checked at the end,
 * shows an untouched bar posting 0.5 and the others posting twice the stars.
 */
package com.selmeza.themoviedatabase.views;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.widget.RatingBar;
import android.widget.TextView;

import com.selmeza.themoviedatabase.AppTestBase;
import com.selmeza.themoviedatabase.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class DialogRatingsTest extends AppTestBase {

    /** A screen that rates something, as ViewMovie, ViewTV and ViewEpisode do. */
    public static class Host extends FragmentActivity implements DialogRatings.RatingsDialogListener {
        /**
         * One entry per positive-button click, in order; its size also makes each shown dialog's
         * fragment tag distinct.
         */
        final List<Double> posted = new ArrayList<>();

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // The theme is set before super.onCreate so the dialog inflates with the app's theme
            // attributes.
            setTheme(R.style.AppTheme_Green);
            super.onCreate(savedInstanceState);
        }

        @Override
        public void onDialogPostRatingClick(double rating) {
            posted.add(rating);
        }
    }

    @Test
    public void theGradeIsTwiceTheStarsTheLabelFollowsADragAndAnUntouchedBarPostsHalfAPoint() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();

        AlertDialog dialog = show(host);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        dialog = show(host);
        RatingBar bar = dialog.findViewById(R.id.dialog_rating_bar);
        TextView grade = dialog.findViewById(R.id.dialog_grade_textview);
        // The middle of the track, between the left and right padding.
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * 0.5f;
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 1, 0));
        // Read after the press alone; the label must still be empty until the finger moves.
        String beforeDrag = grade.getText().toString();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, 1, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, 1, 0));
        float stars = bar.getRating();
        // The label is the integer part of stars times two, e.g. 2.5 stars gives 5.
        assertEquals(String.valueOf((int) (stars * 2)), grade.getText().toString());
        assertEquals("", beforeDrag);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        dialog = show(host);
        bar = dialog.findViewById(R.id.dialog_rating_bar);
        grade = dialog.findViewById(R.id.dialog_grade_textview);
        // A touch at x 0 lies left of the track, and the bar settles on its half-star minimum,
        // which the label shows as 1.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 1, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 0, 1, 0));
        assertEquals(0.5f, bar.getRating(), 0f);
        assertEquals("1", grade.getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the last click's callback run before the list is checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        // E.g. with 2.5 stars from the drag the expected list is 0.5, 5.0, 1.0.
        assertEquals(Arrays.asList(0.5, stars * 2.0, 1.0), host.posted);
    }

    private static AlertDialog show(Host host) {
        DialogRatings ratings = new DialogRatings();
        // The tag includes the count, so each new dialog is added under a name not used before.
        ratings.show(host.getSupportFragmentManager(), DialogRatings.class.getSimpleName() + host.posted.size());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return (AlertDialog) ratings.getDialog();
    }
}
