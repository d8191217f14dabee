/*
 * Checks that Show reads event_time with its UTC offset as an instant and formats the date and
 * time in the device's default zone. A malformed time makes the constructor throw. A missing field
 * before event_time leaves the date unread. The test sets the default zone and puts the old one
 * back afterwards.
 */
package com.selmeza.themoviedatabase.multikino.model;

import com.selmeza.themoviedatabase.AppTestBase;

import org.junit.After;
import org.junit.Test;

import java.time.Instant;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

public class ShowTest extends AppTestBase {

    /**
     * The default zone captured when the test object is built, so restoreZone can put it back for
     * the tests that follow.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void theEventTimeIsReadWithItsOffsetAndShownInTheDevicesZone() {
        // Warsaw is UTC+1 in January and UTC+2 in July, which gives the local times expected
        // below.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Warsaw"));

        Show late = new Show(show("2031-01-15T23:30:00+0000"));
        assertEquals(Instant.parse("2031-01-15T23:30:00Z").toEpochMilli(), late.getmOriginalDate().getTime());
        // 23:30 UTC plus one hour is 00:30 on the next day, so both the date and the time roll
        // over.
        assertEquals("2031-01-16 00:30", late.getEventDateAndTime());
        assertEquals("2031-01-16", late.getEventDate());
        assertEquals("00:30", late.getEventTime());

        // The day a show is grouped under is the local one: an hour earlier is still the 15th.
        assertEquals("2031-01-15", new Show(show("2031-01-15T22:30:00+0000")).getEventDate());

        Show summer = new Show(show("2031-07-15T18:30:00+0200"));
        assertEquals("2031-07-15", summer.getEventDate());
        // +0200 equals Warsaw's July offset, so the local time matches the one written.
        assertEquals("18:30", summer.getEventTime());
    }

    @Test
    public void aMalformedEventTimeIsRejectedAndAMissingFieldLeavesTheTimeUnread() {
        try {
            new Show(show("2031-01-15 18:30"));
            fail("a malformed event_time was accepted");
        } catch (IllegalArgumentException expected) {
            // Show says so by throwing.
        }

        Show noTitle = new Show("{\"cinema_name\":\"Multikino Kraków\",\"location_name\":\"Kraków\",\"movie_id\":\"5001\","
                + "\"event_time\":\"2031-01-15T18:30:00+0000\"}");
        // film_title is missing, which halts the read before event_time, so no date is set.
        assertNull(noTitle.getmOriginalDate());
    }

    private static String show(String eventTime) {
        return "{\"cinema_name\":\"Multikino Kraków\",\"location_name\":\"Kraków\",\"film_title\":\"Iron Meridian\","
                + "\"movie_id\":\"5001\",\"event_time\":\"" + eventTime + "\",\"version_name\":\"2D napisy\","
                + "\"direct_link\":\"https://apibeta.multikino.pl/buy?show=1&cinema_id=2\",\"ig_cinema_id\":\"2\"}";
    }
}
