package com.selmeza.themoviedatabase.multikino.api;

import com.selmeza.themoviedatabase.AppTestBase;
import com.selmeza.themoviedatabase.objects.HttpResult;
import com.selmeza.themoviedatabase.views.config.Config;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;
import java.time.ZonedDateTime;

import static com.selmeza.themoviedatabase.multikino.api.MultikinoConfigTest.repertoire;
import static com.selmeza.themoviedatabase.multikino.api.MultikinoConfigTest.show;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class MultikinoAPITest extends AppTestBase {

    private MultikinoConfig config;

    @Before
    public void offline() {
        Config.setAppResources(RuntimeEnvironment.getApplication().getResources());
        config = MultikinoConfig.getInstance();
    }

    @Test
    public void theRepertoireIsAskedForTheChosenCinemaFromTodayToAWeekAhead() {
        assertEquals("https://apibeta.multikino.pl/xml/repertoire?cinema_id=-1&date_from=" + LocalDate.now() + "&date_to=2031-01-02",
                MultikinoAPI.getRepertoire("2031-01-02"));
        config.setmSelectedCinema(3);
        assertEquals("https://apibeta.multikino.pl/xml/repertoire?cinema_id=3&date_from=" + LocalDate.now()
                + "&date_to=" + LocalDate.now().plusDays(7), MultikinoAPI.getRepertoire());
        assertEquals("https://apibeta.multikino.pl/xml/filmsxml", MultikinoAPI.getMedia());
    }

    /** The feeds' XML as XmlToJson turns it into JSON and MultikinoConfig reads that JSON. */
    @Test
    public void repeatedElementsAreListsASingleOneIsNotAndTextIsKeptAsWritten() {
        ZonedDateTime tomorrow = ZonedDateTime.now().plusDays(1);
        // One show only: it is an object, not a list, so the repertoire reads no shows.
        reply(MultikinoAPI.getRepertoire(), repertoire(show("Iron Meridian", 5001, tomorrow)));
        assertTrue(config.getUniqueShows().isEmpty());

        // Two shows (indented, with an attribute on the list, Polish text and an escaped &) are read.
        reply(MultikinoAPI.getRepertoire(), repertoire(show("Papierowe królestwa", 5004, tomorrow), show("Iron Meridian", 5001, tomorrow))
                .replace("<showing>\n  <showing>", "<showing>\n  <showing count=\"2\">"));
        assertEquals("Papierowe królestwa", config.getShowsForId(5004).get(0).getmFilmTitle());
        assertEquals("https://apibeta.multikino.pl/buy?show=5001&cinema_id=2", config.getShowsForId(5001).get(0).getmDirectLink());
        assertEquals(2, config.getShowsForId(5001).get(0).getmIgCinemaId());

        // One film in the media list is an object too, and gives no media; two films with nested lists are read.
        String movie = "<movie><id>5001</id><title>Iron Meridian</title><type>movie</type>"
                + "<poster-url>https://apibeta.multikino.pl/posters/5001.jpg</poster-url><abstract>Strażnik.</abstract>"
                + "<description>D</description><images><image>a.jpg</image><image>b.jpg</image></images></movie>";
        reply(MultikinoAPI.getMedia(), "<movies>" + movie + "</movies>");
        assertNull(config.getMediaForId(5001));
        reply(MultikinoAPI.getMedia(), "<movies>\n  " + movie + "\n  " + movie.replace("5001", "5004") + "\n</movies>");
        assertEquals("https://apibeta.multikino.pl/posters/5001.jpg", config.getMediaForId(5001).getmPosterUrl());
        assertEquals("Strażnik.", config.getMediaForId(5004).getmAbstract());
    }

    private void reply(String request, String body) {
        config.notifyDataLoadingComplete(new HttpResult(200, body, request));
    }
}
