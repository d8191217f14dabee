/*
 * Checks the score bands of ViewUtils.determineColor: up to 3.5 is low, up to 7.0 is medium, above
 * is high. A CircularScoreView subclass records which colour setter ran, and a second setter call
 * turns the record into "twice", so each score must trigger exactly one.
 */
package com.selmeza.themoviedatabase.views.utils;

import com.ambiguous1991.circularscoreview.CircularScoreView;
import com.selmeza.themoviedatabase.AppTestBase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

public class ViewUtilsTest extends AppTestBase {

    @Test
    public void scoresUpTo3_5AreLowUpTo7MediumAndAboveHigh() {
        assertEquals("low", bandOf(0));
        assertEquals("low", bandOf(3.5));
        assertEquals("medium", bandOf(3.6));
        assertEquals("medium", bandOf(7.0));
        assertEquals("high", bandOf(7.1));
        assertEquals("high", bandOf(10));
    }

    private static String bandOf(double score) {
        // A one-element array lets the anonymous class write the result the method returns.
        String[] band = new String[1];
        CircularScoreView view = new CircularScoreView(RuntimeEnvironment.getApplication()) {
            @Override
            public void setColorLow() {
                // A setter that runs after another records "twice", so a band check fails if two
                // setters fire.
                band[0] = band[0] == null ? "low" : "twice";
            }

            @Override
            public void setColorMedium() {
                band[0] = band[0] == null ? "medium" : "twice";
            }

            @Override
            public void setColorHigh() {
                band[0] = band[0] == null ? "high" : "twice";
            }
        };
        ViewUtils.determineColor(view, score);
        return band[0];
    }
}
