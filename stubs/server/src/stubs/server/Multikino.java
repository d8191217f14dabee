// Stand-in for apibeta.multikino.pl (the cinema chain's XML feed), for tests and the README's start
// command; not the real service. /xml/repertoire?cinema_id=&date_from=&date_to= lists that cinema's
// future shows in the date range, made from the weekly pattern in data/multikino.json;
// /xml/filmsxml lists the films' media. Posters (/posters/<id>.jpg) are solid-colour PNGs and
// /buy is a plain booking page.
package stubs.server;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class Multikino {
    private static final String BASE = "https://apibeta.multikino.pl";
    private static final DateTimeFormatter EVENT_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssxx");
    private final List<Object> cinemas;
    private final List<Object> films;

    Multikino(File dataDir) throws Exception {
        Map<String, Object> d = Json.map(Json.parse(Files.readString(new File(dataDir, "multikino.json").toPath())));
        cinemas = Json.list(d.get("cinemas"));
        films = Json.list(d.get("films"));
    }

    StubServers.Reply handle(StubServers.Req req) {
        switch (req.path) {
            case "/xml/repertoire":
                return repertoire(req);
            case "/xml/filmsxml":
                return xml(200, media());
            case "/buy":
                return StubServers.Reply.html(200, "Rezerwacja (stand-in)",
                        "<p>Stand-in booking page for show " + esc(String.valueOf(req.param("show"))) + ".</p>");
            default:
                if (req.path.startsWith("/posters/")) {
                    return Images.png(req.path.substring("/posters/".length()), 92, 138);
                }
                return xml(404, "<error>not found</error>");
        }
    }

    private StubServers.Reply repertoire(StubServers.Req req) {
        Map<String, Object> cinema = null;
        for (Object c : cinemas) {
            if (String.valueOf(Json.lng(Json.map(c).get("id"), -1)).equals(req.param("cinema_id"))) cinema = Json.map(c);
        }
        if (cinema == null) return xml(404, "<error>unknown cinema_id</error>");
        ZoneId zone = ZoneId.systemDefault();
        ZonedDateTime now = ZonedDateTime.now(zone);
        LocalDate from, to;
        try {
            from = req.param("date_from") == null ? now.toLocalDate() : LocalDate.parse(req.param("date_from"));
            to = req.param("date_to") == null ? from.plusDays(7) : LocalDate.parse(req.param("date_to"));
        } catch (DateTimeParseException e) {
            return xml(400, "<error>dates must be yyyy-MM-dd</error>");
        }
        if (to.isAfter(from.plusDays(31))) to = from.plusDays(31);
        long cinemaId = Json.lng(cinema.get("id"), 0);
        List<Map.Entry<ZonedDateTime, String>> shows = new ArrayList<>();
        for (LocalDate day = from; !day.isAfter(to); day = day.plusDays(1)) {
            for (int f = 0; f < films.size(); f++) {
                Map<String, Object> film = Json.map(films.get(f));
                // Show times here are invented. Each film keeps its weekly times, shifted ten
                // minutes for each cinema id above 1, and a film is dropped on days where (day of
                // year + cinema id + film index) % 5 is 4. For example, day 100, cinema 2 and film
                // 2 give 104 % 5 = 4, so that film has no shows that day. The real feed lists
                // actual screenings.
                if ((day.getDayOfYear() + cinemaId + f) % 5 == 4) continue; // not every film every day
                for (Object t : Json.list(film.get("times"))) {
                    LocalTime time = LocalTime.parse((String) t).plusMinutes(10 * (cinemaId - 1));
                    ZonedDateTime at = day.atTime(time).atZone(zone);
                    if (!at.isAfter(now)) continue;
                    String show = cinemaId + "-" + film.get("id") + "-" + at.format(DateTimeFormatter.ofPattern("yyyyMMddHHmm"));
                    shows.add(Map.entry(at, "    <showing>\n"
                            + el("cinema_name", cinema.get("name"))
                            + el("location_name", cinema.get("city"))
                            + el("film_title", film.get("title"))
                            + el("movie_id", film.get("id"))
                            + el("event_time", at.format(EVENT_TIME))
                            + el("version_name", film.get("version"))
                            + el("direct_link", BASE + "/buy?show=" + show + "&cinema_id=" + cinemaId)
                            + el("ig_cinema_id", cinemaId)
                            + "    </showing>\n"));
                }
            }
        }
        shows.sort(Map.Entry.comparingByKey());
        StringBuilder b = new StringBuilder("<showing>\n  <showing>\n");
        for (Map.Entry<ZonedDateTime, String> e : shows) b.append(e.getValue());
        b.append("  </showing>\n</showing>\n");
        return xml(200, b.toString());
    }

    private String media() {
        StringBuilder b = new StringBuilder("<movies>\n");
        for (Object o : films) {
            Map<String, Object> film = Json.map(o);
            b.append("  <movie>\n")
                    .append(el("id", film.get("id")))
                    .append(el("title", film.get("title")))
                    .append(el("type", film.get("type")))
                    .append(el("poster-url", BASE + "/posters/" + film.get("id") + ".jpg"))
                    .append(el("abstract", film.get("abstract")))
                    .append(el("description", film.get("description")))
                    .append("      <images><image>").append(esc(BASE + "/posters/" + film.get("id") + "-still.jpg")).append("</image></images>\n")
                    .append("  </movie>\n");
        }
        return b.append("</movies>\n").toString();
    }

    private static String el(String name, Object value) {
        return "      <" + name + ">" + esc(String.valueOf(value)) + "</" + name + ">\n";
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static StubServers.Reply xml(int status, String body) {
        return StubServers.Reply.text(status, "application/xml; charset=utf-8",
                "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + body);
    }
}
