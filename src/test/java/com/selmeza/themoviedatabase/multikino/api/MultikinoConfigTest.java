/*
 * Checks MultikinoConfig, which takes repertoire and media replies through
 * notifyDataLoadingComplete, turns their XML into shows and media, and answers lookups by title or
 * film id. The repertoire keeps only future shows in time order, and the unique list holds one
 * show per film in title order. Media is kept only after shows have arrived and only for films
 * among them. Choosing a cinema drops the shows already loaded. The static repertoire and show
 * builders write the feed XML that other tests reuse.
 */
package com.selmeza.themoviedatabase.multikino.api;

import com.selmeza.themoviedatabase.AppTestBase;
import com.selmeza.themoviedatabase.multikino.model.Show;
import com.selmeza.themoviedatabase.objects.HttpResult;
import com.selmeza.themoviedatabase.views.config.Config;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class MultikinoConfigTest extends AppTestBase {

    private MultikinoConfig config;

    @Before
    public void offline() {
        // With the integration off (AppTestBase) nothing is requested: the replies below are the only ones.
        Config.setAppResources(RuntimeEnvironment.getApplication().getResources());
        // The config under test; replies are fed straight into it and are not requested over the
        // network.
        config = MultikinoConfig.getInstance();
    }

    @Test
    public void theRepertoireKeepsFutureShowsInTimeOrderAndOffersEachFilmOnceByTitle() {
        ZonedDateTime now = ZonedDateTime.now();
        // Six shows: two are in the past (yesterday and five minutes ago), and the 18:00 show
        // comes before the 12:00 one in the feed.
        reply(MultikinoAPI.getRepertoire(), repertoire(
                show("Signal Lost", 5002, now.minusDays(1)),
                show("Iron Meridian", 5001, now.plusDays(1).withHour(18)),
                show("Signal Lost", 5002, now.plusDays(2)),
                show("Iron Meridian", 5001, now.plusDays(1).withHour(12)),
                show("Wesele w Zakopanem", 5005, now.minusMinutes(5)),
                show("Midnight Orchard", 5003, now.plusDays(3))));

        List<String> titles = new ArrayList<>();
        for (Show show : config.getUniqueShows()) {
            titles.add(show.getmFilmTitle());
        }
        // Titles come out alphabetically, not by first show time, which would put Signal Lost
        // before Midnight Orchard. The film with only a past show is absent.
        assertEquals(List.of("Iron Meridian", "Midnight Orchard", "Signal Lost"), titles);
        List<Show> iron = config.getShowsForId(5001);
        // Both future showings of 5001 are kept, and the 12:00 one comes first although the feed
        // listed it second.
        assertEquals(2, iron.size());
        assertTrue(iron.get(0).getmOriginalDate().before(iron.get(1).getmOriginalDate()));
        // Signal Lost's past showing was dropped, leaving only the one two days ahead.
        assertEquals(1, config.getShowsForId(5002).size());

        // Titles match ignoring case, either one inside the other; a film with only past shows is not offered.
        assertTrue(config.hasSeansesFor("IRON MERIDIAN"));
        // The query contains the stored title here; on the next line the stored title contains the
        // query.
        assertTrue(config.hasSeansesFor("Signal Lost: Director's Cut"));
        assertTrue(config.hasSeansesFor("Orchard"));
        assertFalse(config.hasSeansesFor("The Glass Harbor"));
        // Its only show was five minutes ago, so it was filtered out.
        assertFalse(config.hasSeansesFor("Wesele w Zakopanem"));
        // The id lookup also ignores case, and -1 means no matching film.
        assertEquals(5001, config.getMovieIdFor("iron meridian"));
        assertEquals(-1, config.getMovieIdFor("The Glass Harbor"));
    }

    @Test
    public void mediaIsReadOnlyOnceTheShowsHaveArrivedAndIsFoundByFilmId() {
        String media = "<movies><movie><id>5001</id><title>Iron Meridian</title><type>movie</type>"
                + "<poster-url>//apibeta.multikino.pl/posters/5001.jpg</poster-url><abstract>Strażnik.</abstract><description>D</description></movie>"
                + "<movie><id>5006</id><title>Nocny maraton grozy</title><type>event</type>"
                + "<poster-url>https://apibeta.multikino.pl/posters/5006.jpg</poster-url><abstract>Maraton.</abstract><description>D</description></movie></movies>";
        // Media that arrives before any repertoire is not kept.
        reply(MultikinoAPI.getMedia(), media);
        assertNull(config.getMediaForId(5001));

        ZonedDateTime tomorrow = ZonedDateTime.now().plusDays(1);
        reply(MultikinoAPI.getRepertoire(), repertoire(show("Iron Meridian", 5001, tomorrow), show("Nocny maraton grozy", 5006, tomorrow)));
        // This second repertoire reply does not add its film: Signal Lost is still not offered,
        // although both its shows are tomorrow.
        reply(MultikinoAPI.getRepertoire(), repertoire(show("Signal Lost", 5002, tomorrow), show("Signal Lost", 5002, tomorrow.plusHours(2))));
        assertFalse(config.hasSeansesFor("Signal Lost"));
        reply(MultikinoAPI.getMedia(), media);

        assertEquals("Strażnik.", config.getMediaForId(5001).getmAbstract());
        // A poster-url starting with // is given an https: prefix.
        assertEquals("https://apibeta.multikino.pl/posters/5001.jpg", config.getMediaForId(5001).getmPosterUrl());
        // Entries of type event are kept as well as movies.
        assertEquals("Nocny maraton grozy", config.getMediaForId(5006).getmTitle());
        // The media feed has no entry for 5002, so the lookup gives null.
        assertNull(config.getMediaForId(5002));
    }

    @Test
    public void theChosenCinemaIsNamedFromTheBundledListAndChangingItDropsTheShows() {
        // Cinema 4 is named from the cinema list bundled with the app.
        config.setmSelectedCinema(4);
        assertEquals("Multikino Poznań Stary Browar", config.getCurrentCinema().getmName());

        ZonedDateTime tomorrow = ZonedDateTime.now().plusDays(1);
        reply(MultikinoAPI.getRepertoire(), repertoire(show("Iron Meridian", 5001, tomorrow), show("Signal Lost", 5002, tomorrow)));
        assertTrue(config.hasSeansesFor("Iron Meridian"));
        // Choosing another cinema clears the loaded shows. 9 has no entry in the bundled list, so
        // the current cinema is null.
        config.setmSelectedCinema(9);
        assertNull(config.getCurrentCinema());
        assertFalse(config.hasSeansesFor("Iron Meridian"));
        assertTrue(config.getShowsForId(5001).isEmpty());
    }

    /**
     * Delivers a body as a reply with status 200 to the given request URL.
     */
    private void reply(String request, String body) {
        config.notifyDataLoadingComplete(new HttpResult(200, body, request));
    }

    /**
     * Wraps the shows in the two nested showing elements of the repertoire feed; the inner one
     * holds the repeated entries.
     */
    static String repertoire(String... shows) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<showing>\n  <showing>\n" + String.join("", shows) + "  </showing>\n</showing>\n";
    }

    /**
     * Builds one showing element. event_time carries an offset such as +0100, and the & in
     * direct_link is escaped as &amp; so the XML stays valid.
     */
    static String show(String title, long movieId, ZonedDateTime at) {
        return "    <showing>\n      <cinema_name>Multikino Kraków</cinema_name>\n      <location_name>Kraków</location_name>\n"
                + "      <film_title>" + title + "</film_title>\n      <movie_id>" + movieId + "</movie_id>\n"
                + "      <event_time>" + at.format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssxx")) + "</event_time>\n"
                + "      <version_name>2D napisy</version_name>\n"
                + "      <direct_link>https://apibeta.multikino.pl/buy?show=" + movieId + "&amp;cinema_id=2</direct_link>\n"
                + "      <ig_cinema_id>2</ig_cinema_id>\n    </showing>\n";
    }
}
