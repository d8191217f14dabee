// Stand-in for api.themoviedb.org/3, for tests and the README's start command; not the real service.
// It answers the requests the app builds (a doubled slash in the path included) from the small
// data set in data/ (config, movies, tv, people, account .json): search and discover filter, sort and
// page; similar goes by shared genre; a person's combined_credits are gathered from the credits;
// request tokens, sessions, favourites, watchlists and ratings are kept in memory and shown by the
// account lists; the language parameter picks an item's translation where the data has one.
package stubs.server;

import java.io.File;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.server.StubServers.Reply;
import stubs.server.StubServers.Req;

final class TmdbApi {
    private static final int PAGE_SIZE = 20;
    private static final SecureRandom RANDOM = new SecureRandom();

    private final LocalDate today = LocalDate.now();
    private final Map<String, Object> configuration;
    private final List<Object> languages;
    private final Map<Long, Map<String, Object>> genres = new HashMap<>(), companies = new HashMap<>(), networks = new HashMap<>();
    private final Map<String, Object> countries;
    private final Map<Long, Map<String, Object>> movies = new LinkedHashMap<>(), series = new LinkedHashMap<>(), people = new LinkedHashMap<>();
    private final Map<String, Object> account;

    // account state, back to account.json on reset()
    private final Map<String, Object[]> tokens = new HashMap<>(); // token -> {expires Instant, approved Boolean, used Boolean}
    private final Set<String> sessions = new HashSet<>();
    private final Map<String, Set<Long>> lists = new HashMap<>(); // "favorite/movies" ... -> ids in order added
    private final Map<String, Map<String, Double>> ratings = new HashMap<>(); // "movies"|"tv"|"episodes" -> key -> value

    TmdbApi(File dir) throws Exception {
        Map<String, Object> cfg = load(dir, "config.json");
        configuration = Json.map(cfg.get("configuration"));
        languages = Json.list(cfg.get("languages"));
        index(cfg.get("genres"), genres);
        index(cfg.get("companies"), companies);
        index(cfg.get("networks"), networks);
        countries = Json.map(cfg.get("countries"));
        index(load(dir, "movies.json").get("movies"), movies);
        index(load(dir, "tv.json").get("series"), series);
        index(load(dir, "people.json").get("people"), people);
        account = load(dir, "account.json");
        for (Map<String, Object> t : series.values()) prepareSeries(t);
        reset();
    }

    private Map<String, Object> load(File dir, String name) throws Exception {
        return Json.map(resolveDates(Json.parse(Files.readString(new File(dir, name).toPath()))));
    }

    private static void index(Object list, Map<Long, Map<String, Object>> into) {
        for (Object o : Json.list(list)) into.put(Json.lng(Json.map(o).get("id"), -1), Json.map(o));
    }

    private static final Pattern YEARS_BACK = Pattern.compile("@y(-?\\d+)-(\\d\\d)-(\\d\\d)");

    /** Replaces the data's relative dates ("@t-N", "@d-N", "@y-K-MM-DD") by yyyy-MM-dd dates. */
    private Object resolveDates(Object o) {
        if (o instanceof Map) {
            Json.map(o).replaceAll((k, v) -> resolveDates(v));
        } else if (o instanceof List) {
            Json.list(o).replaceAll(this::resolveDates);
        } else if (o instanceof String && ((String) o).startsWith("@")) {
            String s = (String) o;
            Matcher m = YEARS_BACK.matcher(s);
            if (m.matches()) {
                return LocalDate.of(today.getYear() + Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)),
                        Integer.parseInt(m.group(3))).toString();
            }
            LocalDate d = today.plusDays(Long.parseLong(s.substring(2)));
            if (s.startsWith("@t")) { // kept inside this year
                if (d.getYear() < today.getYear()) d = today.withDayOfYear(1);
                if (d.getYear() > today.getYear()) d = LocalDate.of(today.getYear(), 12, 31);
            }
            return d.toString();
        }
        return o;
    }

    /** Fills in the episode and season fields the data leaves implicit. */
    private void prepareSeries(Map<String, Object> t) {
        long id = Json.lng(t.get("id"), 0);
        String img = (String) t.get("img");
        int count = 0;
        String last = null;
        for (Object so : Json.list(t.get("seasons"))) {
            Map<String, Object> s = Json.map(so);
            long sn = Json.lng(s.get("season_number"), 0);
            s.put("id", id * 10 + sn);
            s.put("poster_path", "/" + img + "-season" + sn + ".jpg");
            LocalDate air = LocalDate.parse((String) s.get("air_date"));
            List<Object> eps = Json.list(s.get("episodes"));
            for (int k = 0; k < eps.size(); k++) {
                Map<String, Object> e = Json.map(eps.get(k));
                if (e.get("air_date") != null) air = LocalDate.parse((String) e.get("air_date"));
                else if (k > 0) air = air.plusDays(7);
                e.put("air_date", air.toString());
                e.putIfAbsent("episode_number", (long) (k + 1));
                long en = Json.lng(e.get("episode_number"), k + 1);
                e.put("id", id * 100 + sn * 10 + en);
                e.put("season_number", sn);
                e.put("still_path", "/" + img + "-s" + sn + "e" + en + ".jpg");
                e.putIfAbsent("crew", t.get("ep_crew"));
                if (!air.isAfter(today) && (last == null || air.toString().compareTo(last) > 0)) last = air.toString();
                count++;
            }
        }
        t.put("number_of_episodes", (long) count);
        t.put("first_air_date", Json.map(Json.list(t.get("seasons")).get(0)).get("air_date"));
        t.put("last_air_date", last == null ? t.get("first_air_date") : last);
    }

    // ------------------------------------------------------------------ state

    synchronized void reset() {
        tokens.clear();
        sessions.clear();
        for (Object s : Json.list(account.get("sessions"))) sessions.add((String) s);
        lists.clear();
        for (String group : new String[]{"favorite", "watchlist"}) {
            for (String kind : new String[]{"movies", "tv"}) {
                Set<Long> ids = new LinkedHashSet<>();
                for (Object o : Json.list(Json.map(account.get(group)).get(kind))) ids.add(Json.lng(o, -1));
                lists.put(group + "/" + kind, ids);
            }
        }
        ratings.clear();
        for (String kind : new String[]{"movies", "tv", "episodes"}) {
            Map<String, Double> r = new LinkedHashMap<>();
            Json.map(Json.map(account.get("rated")).get(kind)).forEach((k, v) -> r.put(k, Json.dbl(v, 0)));
            ratings.put(kind, r);
        }
    }

    /** The sign-in stand-in approves a live, unused request token. */
    synchronized boolean approveToken(String token) {
        Object[] t = tokens.get(token);
        if (t == null || Instant.now().isAfter((Instant) t[0]) || (Boolean) t[2]) return false;
        t[1] = Boolean.TRUE;
        return true;
    }

    private static String randomHex() {
        StringBuilder b = new StringBuilder();
        for (int k = 0; k < 20; k++) b.append(String.format("%02x", RANDOM.nextInt(256)));
        return b.toString();
    }

    // ------------------------------------------------------------------ replies

    private static Reply status(int http, long code, String message) {
        return Reply.json(http, Json.obj("success", http < 300, "status_code", code, "status_message", message));
    }

    private static Reply notFound() {
        return status(404, 34, "The resource you requested could not be found.");
    }

    private static Reply denied() {
        return status(401, 3, "Authentication failed: You do not have permissions to access the service.");
    }

    private static Reply badParams() {
        return status(400, 5, "Invalid parameters: Your request parameters are incorrect.");
    }

    private static Reply ok(Object body) {
        return Reply.json(200, body);
    }

    synchronized Reply handle(Req req) {
        String path = req.path.replaceAll("/{2,}", "/").replaceAll("/$", "");
        if (!path.startsWith("/3/") && !path.equals("/3")) return notFound();
        String key = req.param("api_key");
        // Any non-empty key other than the literal "null" is accepted. TMDB answers a key it does
        // not know with 401 and status 7.
        if (key == null || key.isEmpty() || key.equals("null")) {
            return status(401, 7, "Invalid API key: You must be granted a valid key.");
        }
        String[] p = path.substring(3).split("/");
        String lang = lang(req);
        boolean get = req.method.equals("GET") || req.method.equals("HEAD");
        try {
            switch (p[0]) {
                case "configuration":
                    if (p.length == 1 && get) return ok(configuration);
                    if (p.length == 2 && p[1].equals("languages") && get) return ok(languages);
                    return notFound();
                case "authentication":
                    return authentication(req, p);
                case "account":
                    return account(req, p, lang);
                case "movie":
                    return p.length >= 2 ? movie(req, p, lang) : notFound();
                case "tv":
                    return p.length >= 2 ? tv(req, p, lang) : notFound();
                case "person":
                    return p.length >= 2 && get ? person(req, p, lang) : notFound();
                case "search":
                    return p.length == 2 && get ? search(req, p[1], lang) : notFound();
                case "discover":
                    if (p.length == 2 && get && p[1].equals("movie")) return discoverMovies(req, lang);
                    if (p.length == 2 && get && p[1].equals("tv")) return discoverTv(req, lang);
                    return notFound();
                default:
                    return notFound();
            }
        } catch (NumberFormatException e) {
            return notFound(); // a non-numeric id such as /tv/1/season/null
        }
    }

    private static String lang(Req req) {
        String l = req.param("language");
        if (l == null || l.isEmpty() || l.equals("null")) return "en";
        // Only the part before '-' is kept, so "pt-BR" and "pt-PT" both pick the "pt" translation.
        // TMDB keeps region-specific translations apart.
        return l.split("-")[0].toLowerCase(Locale.ROOT);
    }

    /** A field in the requested language where the item has that translation. */
    private static String tr(Map<String, Object> item, String lang, String field) {
        Map<String, Object> t = Json.map(Json.map(item.get("tr")).get(lang));
        Object v = t.containsKey(field) ? t.get(field) : item.get(field);
        return Json.str(v, "");
    }

    private Reply paged(List<?> all, Req req) {
        int page;
        try {
            page = req.param("page") == null ? 1 : Integer.parseInt(req.param("page"));
        } catch (NumberFormatException e) {
            page = 0;
        }
        if (page < 1 || page > 500) {
            return status(400, 22, "Invalid page: Pages start at 1 and max at 500. They are expected to be an integer.");
        }
        return ok(page(all, page));
    }

    private static Map<String, Object> page(List<?> all, int page) {
        int from = Math.min(all.size(), (page - 1) * PAGE_SIZE), to = Math.min(all.size(), from + PAGE_SIZE);
        return Json.obj("page", (long) page, "results", new ArrayList<>(all.subList(from, to)),
                "total_pages", (long) Math.max(1, (all.size() + PAGE_SIZE - 1) / PAGE_SIZE), "total_results", (long) all.size());
    }

    // ------------------------------------------------------------------ shapes

    private List<Object> genreIds(Map<String, Object> item) {
        return new ArrayList<>(Json.list(item.get("genres")));
    }

    private List<Object> genreObjects(Map<String, Object> item, String lang) {
        List<Object> out = new ArrayList<>();
        for (Object g : Json.list(item.get("genres"))) {
            Map<String, Object> genre = genres.get(Json.lng(g, -1));
            if (genre != null) out.add(Json.obj("id", genre.get("id"), "name", Json.str(genre.getOrDefault(lang, genre.get("en")), "")));
        }
        return out;
    }

    private static List<Object> refs(Map<String, Object> item, String field, Map<Long, Map<String, Object>> table) {
        List<Object> out = new ArrayList<>();
        for (Object id : Json.list(item.get(field))) {
            Map<String, Object> c = table.get(Json.lng(id, -1));
            if (c != null) out.add(Json.obj("id", c.get("id"), "logo_path", c.get("logo_path"), "name", c.get("name"), "origin_country", c.get("origin_country")));
        }
        return out;
    }

    private Map<String, Object> movieItem(Map<String, Object> m, String lang) {
        String img = (String) m.get("img");
        return Json.obj("adult", false, "backdrop_path", "/" + img + "-b1.jpg", "genre_ids", genreIds(m),
                "id", m.get("id"), "original_language", m.get("original_language"), "original_title", m.get("original_title"),
                "overview", tr(m, lang, "overview"), "popularity", m.get("popularity"), "poster_path", "/" + img + "-p1.jpg",
                "release_date", m.get("release_date"), "title", tr(m, lang, "title"), "video", false,
                "vote_average", m.get("vote_average"), "vote_count", m.get("vote_count"));
    }

    private Map<String, Object> movieDetails(Map<String, Object> m, String lang) {
        Map<String, Object> d = movieItem(m, lang);
        d.remove("genre_ids");
        d.put("budget", m.get("budget"));
        d.put("genres", genreObjects(m, lang));
        // Always empty here, where TMDB gives the title's own homepage when it has one.
        d.put("homepage", "");
        d.put("imdb_id", m.get("imdb_id"));
        d.put("production_companies", refs(m, "companies", companies));
        List<Object> cs = new ArrayList<>();
        for (Object c : Json.list(m.get("countries"))) cs.add(Json.obj("iso_3166_1", c, "name", Json.str(countries.get((String) c), "")));
        d.put("production_countries", cs);
        d.put("revenue", m.get("revenue"));
        d.put("runtime", m.get("runtime"));
        d.put("spoken_languages", spoken(Json.list(m.get("spoken"))));
        // TMDB stores a status for each movie, with values such as Rumored, Planned, In Production
        // and Canceled. Here the status comes only from the release date: a date after today gives
        // "Post Production", and any other date gives "Released".
        d.put("status", ((String) m.get("release_date")).compareTo(today.toString()) <= 0 ? "Released" : "Post Production");
        d.put("tagline", tr(m, lang, "tagline"));
        return d;
    }

    private List<Object> spoken(List<Object> codes) {
        List<Object> out = new ArrayList<>();
        for (Object c : codes) {
            for (Object l : languages) {
                Map<String, Object> lm = Json.map(l);
                if (c.equals(lm.get("iso_639_1"))) out.add(Json.obj("english_name", lm.get("english_name"), "iso_639_1", c, "name", lm.get("name")));
            }
        }
        return out;
    }

    private Map<String, Object> tvItem(Map<String, Object> t, String lang) {
        String img = (String) t.get("img");
        return Json.obj("backdrop_path", "/" + img + "-b1.jpg", "first_air_date", t.get("first_air_date"), "genre_ids", genreIds(t),
                "id", t.get("id"), "name", tr(t, lang, "name"), "origin_country", t.get("origin_country"),
                "original_language", t.get("original_language"), "original_name", t.get("original_name"),
                "overview", tr(t, lang, "overview"), "popularity", t.get("popularity"), "poster_path", "/" + img + "-p1.jpg",
                "vote_average", t.get("vote_average"), "vote_count", t.get("vote_count"));
    }

    private Map<String, Object> tvDetails(Map<String, Object> t, String lang) {
        Map<String, Object> d = tvItem(t, lang);
        d.remove("genre_ids");
        long id = Json.lng(t.get("id"), 0);
        List<Object> creators = new ArrayList<>();
        for (Object pid : Json.list(t.get("created_by"))) {
            Map<String, Object> p = people.get(Json.lng(pid, -1));
            if (p != null) creators.add(Json.obj("id", p.get("id"), "credit_id", creditId(0x30000000L + id, Json.lng(pid, 0), 0),
                    "name", p.get("name"), "gender", p.get("gender"), "profile_path", profilePath(p)));
        }
        d.put("created_by", creators);
        d.put("episode_run_time", t.get("episode_run_time"));
        d.put("genres", genreObjects(t, lang));
        d.put("homepage", "");
        d.put("in_production", t.get("in_production"));
        d.put("languages", List.of(t.get("original_language")));
        d.put("last_air_date", t.get("last_air_date"));
        d.put("networks", refs(t, "networks", networks));
        d.put("number_of_episodes", t.get("number_of_episodes"));
        d.put("number_of_seasons", (long) Json.list(t.get("seasons")).size());
        d.put("production_companies", refs(t, "companies", companies));
        List<Object> seasons = new ArrayList<>();
        for (Object so : Json.list(t.get("seasons"))) {
            Map<String, Object> s = Json.map(so);
            seasons.add(Json.obj("air_date", s.get("air_date"), "episode_count", (long) Json.list(s.get("episodes")).size(),
                    "id", s.get("id"), "name", seasonName(s, lang), "overview", tr(s, lang, "overview"),
                    "poster_path", s.get("poster_path"), "season_number", s.get("season_number")));
        }
        d.put("seasons", seasons);
        d.put("status", t.get("status"));
        // Always empty for series, where TMDB gives the series' tagline.
        d.put("tagline", "");
        d.put("type", t.get("type"));
        return d;
    }

    private static String seasonName(Map<String, Object> s, String lang) {
        String n = tr(s, lang, "name");
        return n.isEmpty() ? "Season " + s.get("season_number") : n;
    }

    private Map<String, Object> season(Map<String, Object> t, Map<String, Object> s, String lang) {
        List<Object> eps = new ArrayList<>();
        for (Object e : Json.list(s.get("episodes"))) eps.add(episode(t, Json.map(e), lang, true));
        return Json.obj("air_date", s.get("air_date"), "episodes", eps, "name", seasonName(s, lang),
                "overview", tr(s, lang, "overview"), "id", s.get("id"), "poster_path", s.get("poster_path"),
                "season_number", s.get("season_number"));
    }

    private Map<String, Object> episode(Map<String, Object> t, Map<String, Object> e, String lang, boolean people) {
        long eid = Json.lng(e.get("id"), 0);
        Map<String, Object> d = Json.obj("air_date", e.get("air_date"));
        if (people) d.put("crew", crew(Json.list(e.get("crew")), 0x20000000L + eid));
        d.put("episode_number", e.get("episode_number"));
        if (people) d.put("guest_stars", cast(Json.list(e.get("guest_stars")), 0x20000000L + eid));
        d.put("name", tr(e, lang, "name"));
        d.put("overview", tr(e, lang, "overview"));
        d.put("id", eid);
        // Always empty here, unlike TMDB, which gives the episode's production code when it has
        // one.
        d.put("production_code", "");
        // Every episode gets the series' first episode_run_time value. TMDB gives each episode its
        // own runtime.
        d.put("runtime", Json.list(t.get("episode_run_time")).get(0));
        d.put("season_number", e.get("season_number"));
        d.put("show_id", t.get("id"));
        d.put("still_path", e.get("still_path"));
        d.put("vote_average", e.get("vote_average"));
        d.put("vote_count", e.get("vote_count"));
        return d;
    }

    private static String creditId(long media, long person, int index) {
        return String.format("%08x%08x%08x", media, person, index);
    }

    private static String profilePath(Map<String, Object> p) {
        return "/" + p.get("img") + "-1.jpg";
    }

    private Map<String, Object> personBrief(long pid) {
        Map<String, Object> p = people.get(pid);
        if (p == null) return Json.obj("adult", false, "id", pid, "name", "", "original_name", "", "profile_path", "/none.jpg");
        return Json.obj("adult", false, "gender", p.get("gender"), "id", p.get("id"), "known_for_department", p.get("known_for_department"),
                "name", p.get("name"), "original_name", p.get("name"), "popularity", p.get("popularity"), "profile_path", profilePath(p));
    }

    private List<Object> cast(List<Object> entries, long media) {
        List<Object> out = new ArrayList<>();
        for (int k = 0; k < entries.size(); k++) {
            Map<String, Object> c = Json.map(entries.get(k));
            Map<String, Object> item = personBrief(Json.lng(c.get("person"), -1));
            item.put("cast_id", (long) k + 1);
            item.put("character", Json.str(c.get("character"), ""));
            item.put("credit_id", creditId(media, Json.lng(c.get("person"), -1), k));
            item.put("order", (long) k);
            out.add(item);
        }
        return out;
    }

    private List<Object> crew(List<Object> entries, long media) {
        List<Object> out = new ArrayList<>();
        for (int k = 0; k < entries.size(); k++) {
            Map<String, Object> c = Json.map(entries.get(k));
            Map<String, Object> item = personBrief(Json.lng(c.get("person"), -1));
            item.put("credit_id", creditId(media, Json.lng(c.get("person"), -1), 0x100 + k));
            item.put("department", Json.str(c.get("department"), ""));
            item.put("job", Json.str(c.get("job"), ""));
            out.add(item);
        }
        return out;
    }

    private Map<String, Object> credits(Map<String, Object> item, long media) {
        return Json.obj("id", item.get("id"), "cast", cast(Json.list(item.get("cast")), media),
                "crew", crew(Json.list(item.get("crew")), media));
    }

    private static Map<String, Object> images(Map<String, Object> item) {
        String img = (String) item.get("img");
        List<Object> backdrops = new ArrayList<>(), posters = new ArrayList<>();
        for (int k = 1; k <= Json.lng(item.get("backdrops"), 1); k++) backdrops.add(image("/" + img + "-b" + k + ".jpg", 1920, 1080, k));
        for (int k = 1; k <= Json.lng(item.get("posters"), 1); k++) posters.add(image("/" + img + "-p" + k + ".jpg", 2000, 3000, k));
        // logos is always an empty list here, even for titles that have logos on TMDB.
        return Json.obj("id", item.get("id"), "backdrops", backdrops, "logos", new ArrayList<>(), "posters", posters);
    }

    private static Map<String, Object> image(String path, int w, int h, int k) {
        // The metadata is made up. iso_639_1 is always "en", and the votes fall with the index: k
        // = 1 gives 5.4 and 9 votes, k = 2 gives 5.3 and 8. TMDB reports each image's own language
        // and votes.
        return Json.obj("aspect_ratio", Math.round(1000.0 * w / h) / 1000.0, "file_path", path, "height", (long) h,
                "iso_639_1", "en", "vote_average", 5.5 - k * 0.1, "vote_count", (long) (10 - k), "width", (long) w);
    }

    private static Map<String, Object> videos(Map<String, Object> item) {
        List<Object> out = new ArrayList<>();
        for (Object o : Json.list(item.get("videos"))) {
            Map<String, Object> v = Json.map(o);
            // Fixed fields stand in for real ones: iso codes en/US, size 1080, official true, and
            // published_at at 16:00 UTC on the release or first air date. TMDB reports these for
            // each video.
            out.add(Json.obj("iso_639_1", "en", "iso_3166_1", "US", "name", v.get("name"), "key", v.get("key"),
                    "site", Json.str(v.get("site"), "YouTube"), "size", 1080L, "type", v.get("type"), "official", true,
                    "published_at", item.getOrDefault("release_date", item.get("first_air_date")) + "T16:00:00.000Z",
                    "id", creditId(0x40000000L + Json.lng(item.get("id"), 0), out.size(), 0)));
        }
        return Json.obj("id", item.get("id"), "results", out);
    }

    private Map<String, Object> reviews(Map<String, Object> m) {
        List<Object> out = new ArrayList<>();
        for (Object o : Json.list(m.get("reviews"))) {
            Map<String, Object> r = Json.map(o);
            String id = creditId(0x50000000L + Json.lng(m.get("id"), 0), out.size(), 0);
            String at = m.get("release_date") + "T12:00:00.000Z";
            out.add(Json.obj("author", r.get("author"), "author_details", Json.obj("name", "", "username", r.get("author")),
                    "content", r.get("content"), "created_at", at, "id", id, "updated_at", at,
                    "url", "https://www.themoviedb.org/review/" + id));
        }
        // The page parameter is ignored. The reply is always page 1, so only the first 20 reviews
        // are returned, whereas TMDB pages reviews by the request's page. Each review's created_at
        // and updated_at is the release date at noon UTC.
        Map<String, Object> d = page(out, 1);
        d.put("id", m.get("id"));
        return d;
    }

    /** Others sharing a genre with the item, most shared genres first, then by popularity. */
    private List<Object> similar(Map<String, Object> item, Map<Long, Map<String, Object>> table, String lang, boolean movie) {
        // TMDB describes its similar lists as drawing on keywords as well as genres. Here genres
        // alone decide, so an item that shares no genre never appears.
        Set<Object> mine = new HashSet<>(Json.list(item.get("genres")));
        List<Map<String, Object>> found = new ArrayList<>();
        Map<Object, Integer> shared = new HashMap<>();
        for (Map<String, Object> o : table.values()) {
            if (o == item) continue;
            int n = 0;
            for (Object g : Json.list(o.get("genres"))) if (mine.contains(g)) n++;
            if (n > 0) { found.add(o); shared.put(o.get("id"), n); }
        }
        found.sort(Comparator.comparing((Map<String, Object> o) -> -shared.get(o.get("id")))
                .thenComparing(o -> -Json.dbl(o.get("popularity"), 0)));
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> o : found) out.add(movie ? movieItem(o, lang) : tvItem(o, lang));
        return out;
    }

    /** Adds the sub-resources named in append_to_response. */
    private Map<String, Object> append(Map<String, Object> d, Req req, Function<String, Object> part) {
        String a = req.param("append_to_response");
        if (a != null) {
            for (String name : a.split(",")) {
                Object v = part.apply(name.trim());
                if (v != null) d.put(name.trim(), v);
            }
        }
        return d;
    }

    // ------------------------------------------------------------------ routes

    private Reply authentication(Req req, String[] p) {
        String what = String.join("/", p);
        if (what.equals("authentication/token/new")) {
            String token = randomHex();
            Instant expires = Instant.now().plusSeconds(3600);
            tokens.put(token, new Object[]{expires, Boolean.FALSE, Boolean.FALSE});
            String at = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss 'UTC'").withZone(ZoneOffset.UTC).format(expires);
            return ok(Json.obj("success", true, "expires_at", at, "request_token", token));
        }
        if (what.equals("authentication/session/new")) {
            String token = req.param("request_token");
            if (token == null && req.method.equals("POST")) {
                try {
                    token = Json.str(Json.map(Json.parse(req.body)).get("request_token"), null);
                } catch (IllegalArgumentException e) {
                    return badParams();
                }
            }
            Object[] t = token == null ? null : tokens.get(token);
            // TMDB itself answers an unapproved token with HTTP 401 and status 17, the form the
            // next check gives every other refused token.
            if (t != null && !(Boolean) t[1] && !(Boolean) t[2] && Instant.now().isBefore((Instant) t[0])) {
                // A live token the user never approved: refused as a 200 with success false, the
                // form the app's session handlers read.
                return ok(Json.obj("success", false, "status_code", 17L, "status_message", "Session denied."));
            }
            if (t == null || !(Boolean) t[1] || (Boolean) t[2] || Instant.now().isAfter((Instant) t[0])) {
                return status(401, 17, "Session denied.");
            }
            t[2] = Boolean.TRUE;
            String session = randomHex();
            sessions.add(session);
            return ok(Json.obj("success", true, "session_id", session));
        }
        return notFound();
    }

    private boolean hasSession(Req req) {
        String s = req.param("session_id");
        return s != null && sessions.contains(s);
    }

    private Reply account(Req req, String[] p, String lang) {
        if (!hasSession(req)) return denied();
        String rest = String.join("/", java.util.Arrays.copyOfRange(p, Math.min(p.length, 2), p.length));
        if (p.length <= 2) {
            if (!req.method.equals("GET")) return notFound();
            Map<String, Object> u = Json.map(account.get("user"));
            return ok(Json.obj("avatar", Json.obj("gravatar", Json.obj("hash", u.get("gravatar_hash")),
                            "tmdb", Json.obj("avatar_path", "/" + u.get("username") + "-avatar.jpg")),
                    "id", u.get("id"), "iso_639_1", u.get("iso_639_1"), "iso_3166_1", u.get("iso_3166_1"),
                    "name", u.get("name"), "include_adult", u.get("include_adult"), "username", u.get("username")));
        }
        if (req.method.equals("POST") && (rest.equals("favorite") || rest.equals("watchlist"))) {
            return mark(req, rest);
        }
        if (!req.method.equals("GET")) return notFound();
        List<Object> out = new ArrayList<>();
        switch (rest) {
            case "favorite/movies": case "watchlist/movies":
                for (Long id : lists.get(rest)) if (movies.containsKey(id)) out.add(movieItem(movies.get(id), lang));
                break;
            case "favorite/tv": case "watchlist/tv":
                for (Long id : lists.get(rest)) if (series.containsKey(id)) out.add(tvItem(series.get(id), lang));
                break;
            case "rated/movies":
                ratings.get("movies").forEach((id, v) -> {
                    Map<String, Object> m = movies.get(Long.valueOf(id));
                    if (m != null) { Map<String, Object> i = movieItem(m, lang); i.put("rating", v); out.add(i); }
                });
                break;
            case "rated/tv":
                ratings.get("tv").forEach((id, v) -> {
                    Map<String, Object> t = series.get(Long.valueOf(id));
                    if (t != null) { Map<String, Object> i = tvItem(t, lang); i.put("rating", v); out.add(i); }
                });
                break;
            case "rated/tv/episodes":
                ratings.get("episodes").forEach((k, v) -> {
                    String[] x = k.split("/");
                    Map<String, Object> t = series.get(Long.valueOf(x[0]));
                    Map<String, Object> e = t == null ? null : findEpisode(t, Long.parseLong(x[1]), Long.parseLong(x[2]));
                    if (e != null) { Map<String, Object> i = episode(t, e, lang, false); i.put("rating", v); out.add(i); }
                });
                break;
            default:
                return notFound();
        }
        if ("created_at.desc".equals(req.param("sort_by"))) Collections.reverse(out);
        return paged(out, req);
    }

    /** POST account/{id}/favorite or /watchlist: {"media_type","media_id","favorite"|"watchlist"}. */
    private Reply mark(Req req, String group) {
        Map<String, Object> body;
        try {
            body = Json.map(Json.parse(req.body));
        } catch (IllegalArgumentException e) {
            return badParams();
        }
        Object type = body.get("media_type"), id = body.get("media_id"), flag = body.get(group);
        if (!(id instanceof Number) || !(flag instanceof Boolean) || !("movie".equals(type) || "tv".equals(type))) return badParams();
        long mediaId = ((Number) id).longValue();
        if (!("movie".equals(type) ? movies : series).containsKey(mediaId)) return notFound();
        Set<Long> set = lists.get(group + "/" + ("movie".equals(type) ? "movies" : "tv"));
        if ((Boolean) flag) {
            return set.add(mediaId) ? status(201, 1, "Success.") : status(201, 12, "The item/record was updated successfully.");
        }
        set.remove(mediaId);
        return status(200, 13, "The item/record was deleted successfully.");
    }

    /** POST (body {"value": 0.5..10}) or DELETE a rating. */
    private Reply rate(Req req, String kind, String key) {
        if (!hasSession(req)) return denied();
        Map<String, Double> r = ratings.get(kind);
        if (req.method.equals("DELETE")) {
            return r.remove(key) != null ? status(200, 13, "The item/record was deleted successfully.") : notFound();
        }
        if (!req.method.equals("POST")) return notFound();
        Object v;
        try {
            v = Json.map(Json.parse(req.body)).get("value");
        } catch (IllegalArgumentException e) {
            return badParams();
        }
        if (!(v instanceof Number)) return badParams();
        double value = ((Number) v).doubleValue();
        if (value < 0.5) return status(400, 18, "Value too low: Value must be greater than 0.");
        if (value > 10) return status(400, 19, "Value too high: Value must be less than, or equal to 10.0.");
        if (value * 2 != Math.rint(value * 2)) return status(400, 18, "Value invalid: Values must be a multiple of 0.50.");
        return r.put(key, value) == null ? status(201, 1, "Success.") : status(201, 12, "The item/record was updated successfully.");
    }

    private Reply movie(Req req, String[] p, String lang) {
        long id = Long.parseLong(p[1]);
        Map<String, Object> m = movies.get(id);
        if (m == null) return notFound();
        String sub = p.length > 2 ? String.join("/", java.util.Arrays.copyOfRange(p, 2, p.length)) : "";
        if (sub.equals("rating")) return rate(req, "movies", String.valueOf(id));
        if (!req.method.equals("GET")) return notFound();
        if (sub.equals("similar")) return paged(similar(m, movies, lang, true), req);
        Object part = moviePart(m, sub, lang);
        if (part == null) return notFound();
        if (sub.isEmpty()) append(Json.map(part), req, name -> name.isEmpty() ? null : moviePart(m, name, lang));
        return ok(part);
    }

    private Object moviePart(Map<String, Object> m, String sub, String lang) {
        switch (sub) {
            case "": return movieDetails(m, lang);
            case "credits": return credits(m, Json.lng(m.get("id"), 0));
            case "videos": return videos(m);
            case "images": return images(m);
            case "reviews": return reviews(m);
            case "similar": return page(similar(m, movies, lang, true), 1);
            // Any other sub-resource, such as keywords, external_ids or recommendations, gets a
            // 404 here although TMDB serves it. Inside append_to_response, such names are dropped
            // without an error.
            default: return null;
        }
    }

    private Map<String, Object> findEpisode(Map<String, Object> t, long season, long number) {
        Map<String, Object> s = findSeason(t, season);
        if (s != null) {
            for (Object e : Json.list(s.get("episodes"))) {
                if (Json.lng(Json.map(e).get("episode_number"), -1) == number) return Json.map(e);
            }
        }
        return null;
    }

    private static Map<String, Object> findSeason(Map<String, Object> t, long season) {
        for (Object s : Json.list(t.get("seasons"))) {
            if (Json.lng(Json.map(s).get("season_number"), -1) == season) return Json.map(s);
        }
        return null;
    }

    private Reply tv(Req req, String[] p, String lang) {
        long id = Long.parseLong(p[1]);
        Map<String, Object> t = series.get(id);
        if (t == null) return notFound();
        String sub = p.length > 2 ? p[2] : "";
        if (sub.equals("rating") && p.length == 3) return rate(req, "tv", String.valueOf(id));
        if (sub.equals("season") && p.length >= 4) {
            long sn = Long.parseLong(p[3]);
            Map<String, Object> s = findSeason(t, sn);
            if (s == null) return notFound();
            if (p.length == 4) return req.method.equals("GET") ? ok(season(t, s, lang)) : notFound();
            if (p.length >= 6 && p[4].equals("episode")) {
                Map<String, Object> e = findEpisode(t, sn, Long.parseLong(p[5]));
                if (e == null) return notFound();
                if (p.length == 7 && p[6].equals("rating")) return rate(req, "episodes", id + "/" + sn + "/" + p[5]);
                if (p.length == 6 && req.method.equals("GET")) return ok(episode(t, e, lang, true));
            }
            return notFound();
        }
        if (!req.method.equals("GET") || p.length > 3) return notFound();
        if (sub.equals("similar")) return paged(similar(t, series, lang, false), req);
        Object part = tvPart(t, sub, lang);
        if (part == null) return notFound();
        if (sub.isEmpty()) append(Json.map(part), req, name -> name.isEmpty() ? null : tvPart(t, name, lang));
        return ok(part);
    }

    private Object tvPart(Map<String, Object> t, String sub, String lang) {
        switch (sub) {
            case "": return tvDetails(t, lang);
            case "credits": return credits(t, 0x10000000L + Json.lng(t.get("id"), 0));
            case "images": return images(t);
            case "videos": return videos(t);
            case "similar": return page(similar(t, series, lang, false), 1);
            default: return null;
        }
    }

    private Reply person(Req req, String[] p, String lang) {
        Map<String, Object> person = people.get(Long.parseLong(p[1]));
        if (person == null || p.length > 3) return notFound();
        Object part = personPart(person, p.length == 3 ? p[2] : "", lang);
        if (part == null) return notFound();
        if (p.length == 2) append(Json.map(part), req, name -> name.isEmpty() ? null : personPart(person, name, lang));
        return ok(part);
    }

    private Object personPart(Map<String, Object> person, String sub, String lang) {
        switch (sub) {
            case "":
                return Json.obj("adult", false, "also_known_as", person.get("also_known_as"), "biography", tr(person, lang, "biography"),
                        "birthday", person.get("birthday"), "gender", person.get("gender"), "homepage", "", "id", person.get("id"),
                        "imdb_id", person.get("imdb_id"), "known_for_department", person.get("known_for_department"),
                        "name", person.get("name"), "place_of_birth", person.get("place_of_birth"),
                        "popularity", person.get("popularity"), "profile_path", profilePath(person));
            case "combined_credits":
                return combinedCredits(Json.lng(person.get("id"), 0), lang);
            case "images": {
                List<Object> profiles = new ArrayList<>();
                for (int k = 1; k <= Json.lng(person.get("profiles"), 1); k++) {
                    profiles.add(image("/" + person.get("img") + "-" + k + ".jpg", 1000, 1500, k));
                }
                return Json.obj("id", person.get("id"), "profiles", profiles);
            }
            default:
                return null;
        }
    }

    /** The person's cast and crew credits over all movies, series and episodes. */
    private Map<String, Object> combinedCredits(long pid, String lang) {
        List<Object> cast = new ArrayList<>(), crew = new ArrayList<>();
        for (Map<String, Object> m : movies.values()) {
            long mid = Json.lng(m.get("id"), 0);
            List<Object> c = cast(Json.list(m.get("cast")), mid), w = crew(Json.list(m.get("crew")), mid);
            for (Object o : c) if (Json.lng(Json.map(o).get("id"), -1) == pid) cast.add(credit(movieItem(m, lang), Json.map(o), "movie", null));
            for (Object o : w) if (Json.lng(Json.map(o).get("id"), -1) == pid) crew.add(credit(movieItem(m, lang), Json.map(o), "movie", null));
        }
        for (Map<String, Object> t : series.values()) {
            long media = 0x10000000L + Json.lng(t.get("id"), 0);
            long episodes = Json.lng(t.get("number_of_episodes"), 0);
            Set<String> seen = new HashSet<>();
            for (Object o : cast(Json.list(t.get("cast")), media)) {
                if (Json.lng(Json.map(o).get("id"), -1) != pid) continue;
                cast.add(credit(tvItem(t, lang), Json.map(o), "tv", episodes));
                seen.add("cast");
            }
            for (Object o : crew(Json.list(t.get("crew")), media)) {
                if (Json.lng(Json.map(o).get("id"), -1) != pid) continue;
                crew.add(credit(tvItem(t, lang), Json.map(o), "tv", episodes));
                seen.add(Json.map(o).get("job").toString());
            }
            // guest appearances and episode crew, one credit per role with its episode count
            Map<String, Map<String, Object>> roles = new LinkedHashMap<>();
            Map<String, Long> counts = new HashMap<>();
            for (Object so : Json.list(t.get("seasons"))) {
                for (Object eo : Json.list(Json.map(so).get("episodes"))) {
                    Map<String, Object> e = Json.map(eo);
                    long em = 0x20000000L + Json.lng(e.get("id"), 0);
                    for (Object o : cast(Json.list(e.get("guest_stars")), em)) {
                        if (Json.lng(Json.map(o).get("id"), -1) == pid && !seen.contains("cast")) {
                            String k = "cast:" + Json.map(o).get("character");
                            roles.putIfAbsent(k, Json.map(o));
                            counts.merge(k, 1L, Long::sum);
                        }
                    }
                    for (Object o : crew(Json.list(e.get("crew")), em)) {
                        if (Json.lng(Json.map(o).get("id"), -1) == pid && !seen.contains(Json.map(o).get("job").toString())) {
                            String k = "crew:" + Json.map(o).get("job");
                            roles.putIfAbsent(k, Json.map(o));
                            counts.merge(k, 1L, Long::sum);
                        }
                    }
                }
            }
            roles.forEach((k, o) -> (k.startsWith("cast:") ? cast : crew).add(credit(tvItem(t, lang), o, "tv", counts.get(k))));
        }
        return Json.obj("id", pid, "cast", cast, "crew", crew);
    }

    private static Map<String, Object> credit(Map<String, Object> item, Map<String, Object> role, String type, Long episodes) {
        for (String k : new String[]{"character", "credit_id", "order", "department", "job"}) {
            if (role.containsKey(k)) item.put(k, role.get(k));
        }
        if (episodes != null) item.put("episode_count", episodes);
        item.put("media_type", type);
        return item;
    }

    private Reply search(Req req, String what, String lang) {
        String q = req.param("query");
        if (q == null) return Reply.json(422, Json.obj("errors", List.of("query must be provided")));
        q = q.trim().toLowerCase(Locale.ROOT);
        String year = req.param("primary_release_year") != null ? req.param("primary_release_year")
                : req.param("first_air_date_year") != null ? req.param("first_air_date_year") : req.param("year");
        List<Map<String, Object>> found = new ArrayList<>();
        boolean all = what.equals("multi");
        if (!all && !what.equals("movie") && !what.equals("tv") && !what.equals("person")) return notFound();
        if (!q.isEmpty()) {
            if (all || what.equals("movie")) {
                for (Map<String, Object> m : movies.values()) {
                    if (matches(m, q, "title", "original_title") && yearIs(m.get("release_date"), year)) {
                        Map<String, Object> i = movieItem(m, lang);
                        if (all) i.put("media_type", "movie");
                        found.add(i);
                    }
                }
            }
            if (all || what.equals("tv")) {
                for (Map<String, Object> t : series.values()) {
                    if (matches(t, q, "name", "original_name") && yearIs(t.get("first_air_date"), year)) {
                        Map<String, Object> i = tvItem(t, lang);
                        if (all) i.put("media_type", "tv");
                        found.add(i);
                    }
                }
            }
            if (all || what.equals("person")) {
                for (Map<String, Object> p : people.values()) {
                    if (matches(p, q, "name", "also_known_as")) {
                        Map<String, Object> i = personBrief(Json.lng(p.get("id"), 0));
                        if (all) i.put("media_type", "person");
                        i.put("known_for", knownFor(Json.lng(p.get("id"), 0), lang));
                        found.add(i);
                    }
                }
            }
        }
        found.sort(Comparator.comparing(i -> -Json.dbl(i.get("popularity"), 0)));
        return paged(found, req);
    }

    private static boolean yearIs(Object date, String year) {
        return year == null || year.isEmpty() || String.valueOf(date).startsWith(year + "-");
    }

    /** Case-insensitive substring of the given fields (strings or lists) or of any translated title/name. */
    private static boolean matches(Map<String, Object> item, String q, String... fields) {
        List<Object> texts = new ArrayList<>();
        for (String f : fields) {
            Object v = item.get(f);
            if (v instanceof List) texts.addAll((List<?>) v); else texts.add(v);
            for (Object t : Json.map(item.get("tr")).values()) texts.add(Json.map(t).get(f));
        }
        for (Object t : texts) {
            if (t != null && t.toString().toLowerCase(Locale.ROOT).contains(q)) return true;
        }
        return false;
    }

    private List<Object> knownFor(long pid, String lang) {
        Map<String, Object> cc = combinedCredits(pid, lang);
        List<Map<String, Object>> all = new ArrayList<>();
        for (Object o : Json.list(cc.get("cast"))) all.add(Json.map(o));
        for (Object o : Json.list(cc.get("crew"))) all.add(Json.map(o));
        all.sort(Comparator.comparing(i -> -Json.dbl(i.get("popularity"), 0)));
        List<Object> out = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        for (Map<String, Object> c : all) {
            if (out.size() == 3 || !seen.add(c.get("media_type") + "/" + c.get("id"))) continue;
            Map<String, Object> i = "movie".equals(c.get("media_type")) ? movieItem(movies.get(Json.lng(c.get("id"), 0)), lang)
                    : tvItem(series.get(Json.lng(c.get("id"), 0)), lang);
            i.put("media_type", c.get("media_type"));
            out.add(i);
        }
        return out;
    }

    // ------------------------------------------------------------------ discover

    /** The sort from sort_by, popularity.desc by default. */
    private static String sortBy(Req req) {
        String s = req.param("sort_by");
        if (s != null && !s.isEmpty()) return s;
        return "popularity.desc";
    }

    private static boolean numberOk(Req req, String name, Object value) {
        String gte = req.param(name + ".gte"), lte = req.param(name + ".lte");
        double v = Json.dbl(value, 0);
        return (gte == null || v >= Json.dbl(gte, Double.NEGATIVE_INFINITY)) && (lte == null || v <= Json.dbl(lte, Double.POSITIVE_INFINITY));
    }

    private static boolean dateOk(Req req, String name, Object value) {
        String gte = req.param(name + ".gte"), lte = req.param(name + ".lte"), v = String.valueOf(value);
        return (gte == null || v.compareTo(gte) >= 0) && (lte == null || v.compareTo(lte) <= 0);
    }

    /** with_genres: "," means all of, "|" any of. */
    private static boolean genresOk(Req req, Map<String, Object> item) {
        String w = req.param("with_genres");
        if (w == null || w.isEmpty()) return true;
        Set<String> have = new HashSet<>();
        for (Object g : Json.list(item.get("genres"))) have.add(String.valueOf(g));
        if (w.contains("|")) {
            for (String g : w.split("\\|")) if (have.contains(g.trim())) return true;
            return false;
        }
        for (String g : w.split(",")) if (!have.contains(g.trim())) return false;
        return true;
    }

    private static void sort(List<Map<String, Object>> items, String sortBy, String dateField, String titleField) {
        String[] s = sortBy.split("\\.");
        String field = s[0];
        if (field.equals("release_date") || field.equals("primary_release_date") || field.equals("first_air_date")) field = dateField;
        if (field.equals("title") || field.equals("name")) field = titleField;
        if (field.equals("original_title") || field.equals("original_name")) field = dateField.equals("release_date") ? "original_title" : "original_name";
        final String f = field;
        Comparator<Map<String, Object>> c;
        if (List.of("popularity", "vote_average", "vote_count", "revenue").contains(f)) {
            c = Comparator.comparingDouble(i -> Json.dbl(i.get(f), 0));
        } else if (List.of(dateField, "original_title", "original_name", titleField).contains(f)) {
            c = Comparator.comparing(i -> Json.str(i.get(f), "").toLowerCase(Locale.ROOT));
        } else {
            c = Comparator.comparingDouble(i -> Json.dbl(i.get("popularity"), 0));
        }
        if (s.length < 2 || !s[1].equals("asc")) c = c.reversed();
        items.sort(c.thenComparing(i -> Json.lng(i.get("id"), 0)));
    }

    private Reply discoverMovies(Req req, String lang) {
        String year = req.param("primary_release_year") != null ? req.param("primary_release_year") : req.param("year");
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> m : movies.values()) {
            Object date = m.get("release_date");
            if (yearIs(date, year) && dateOk(req, "primary_release_date", date) && dateOk(req, "release_date", date)
                    && numberOk(req, "vote_count", m.get("vote_count")) && numberOk(req, "vote_average", m.get("vote_average"))
                    && genresOk(req, m) && langOk(req, m)) {
                found.add(m);
            }
        }
        sort(found, sortBy(req), "release_date", "title");
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> m : found) out.add(movieItem(m, lang));
        return paged(out, req);
    }

    private Reply discoverTv(Req req, String lang) {
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> t : series.values()) {
            Object first = t.get("first_air_date");
            if (yearIs(first, req.param("first_air_date_year")) && dateOk(req, "first_air_date", first) && airedIn(req, t)
                    && numberOk(req, "vote_count", t.get("vote_count")) && numberOk(req, "vote_average", t.get("vote_average"))
                    && genresOk(req, t) && langOk(req, t)) {
                found.add(t);
            }
        }
        sort(found, sortBy(req), "first_air_date", "name");
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> t : found) out.add(tvItem(t, lang));
        return paged(out, req);
    }

    private static boolean langOk(Req req, Map<String, Object> item) {
        String l = req.param("with_original_language");
        return l == null || l.isEmpty() || l.equals(item.get("original_language"));
    }

    /** air_date.gte/.lte: some episode aired in the range. */
    private static boolean airedIn(Req req, Map<String, Object> t) {
        if (req.param("air_date.gte") == null && req.param("air_date.lte") == null) return true;
        for (Object so : Json.list(t.get("seasons"))) {
            for (Object e : Json.list(Json.map(so).get("episodes"))) {
                if (dateOk(req, "air_date", Json.map(e).get("air_date"))) return true;
            }
        }
        return false;
    }
}
