// Starts the stand-in servers for the app's remote hosts, for tests and the README's start command;
// none of them is the real service. HTTPS on 127.0.0.1:443 answers api.themoviedb.org,
// www.themoviedb.org, image.tmdb.org, www.gravatar.com and apibeta.multikino.pl (chosen by the Host
// header); HTTP on port 80 answers img.youtube.com (and the same hosts). Any host answers
// GET /__reset by putting the account state back to the initial data.
// Surefire names this class as a listener: testRunStarted starts the servers in a process of their own.
// System properties: stubs.keystore (PKCS12, password "changeit", default target/stubs/stubs.p12),
// stubs.data (the data folder, default stubs/server/data) and stubs.address (default 127.0.0.1).
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;
import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StubServers extends RunListener {

    private static TmdbApi api;
    private static Multikino multikino;

    @Override
    public void testRunStarted(Description description) throws Exception {
        startProcess();
    }

    /**
     * Starts the stand-ins in a process of their own, once per test JVM, and waits until they answer. In the
     * test JVM itself their TLS handshakes stall once Robolectric installs its security provider.
     */
    public static void startProcess() throws Exception {
        File log = new File(System.getProperty("stubs.keystore", "target/stubs/stubs.p12")).getParentFile();
        ProcessBuilder builder = new ProcessBuilder(
                new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("java.class.path"),
                "-Dfile.encoding=UTF-8",
                "-Dstubs.keystore=" + System.getProperty("stubs.keystore", "target/stubs/stubs.p12"),
                "-Dstubs.data=" + System.getProperty("stubs.data", "stubs/server/data"),
                "-Dstubs.address=" + System.getProperty("stubs.address", "127.0.0.1"),
                StubServers.class.getName());
        builder.redirectErrorStream(true).redirectOutput(new File(log, "server.log"));
        Process process = builder.start();
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        InetSocketAddress address = new InetSocketAddress(System.getProperty("stubs.address", "127.0.0.1"), 443);
        for (int i = 0; i < 200 && process.isAlive(); i++) {
            try (java.net.Socket socket = new java.net.Socket()) {
                socket.connect(address, 100);
                return;
            } catch (IOException notYet) {
                Thread.sleep(100);
            }
        }
        throw new IllegalStateException("stand-in servers did not start; see " + new File(log, "server.log"));
    }

    /** Starts the stand-ins and blocks: the process that startProcess starts, or a manual run. */
    public static void main(String[] args) throws InterruptedException {
        startAll();
        System.err.println("[stubs] running; Ctrl-C to stop");
        Thread.currentThread().join();
    }

    private static void startAll() {
        File data = new File(System.getProperty("stubs.data", "stubs/server/data"));
        try {
            api = new TmdbApi(data);
            multikino = new Multikino(data);
        } catch (Exception e) {
            System.err.println("[stubs] cannot load data from " + data.getAbsolutePath() + ": " + e);
            return;
        }
        ExecutorService pool = Executors.newCachedThreadPool(r -> {
            Thread th = new Thread(r, "stubs-http");
            th.setDaemon(true);
            return th;
        });
        InetAddress lo;
        try {
            lo = InetAddress.getByName(System.getProperty("stubs.address", "127.0.0.1"));
        } catch (IOException e) {
            lo = InetAddress.getLoopbackAddress();
        }
        try {
            HttpsServer https = HttpsServer.create(new InetSocketAddress(lo, 443), 50);
            https.setHttpsConfigurator(new HttpsConfigurator(sslContext()) {
                @Override
                public void configure(HttpsParameters params) {
                    // TLS 1.2: the JDK server's TLS 1.3 handshake stalls with the app's Conscrypt client.
                    javax.net.ssl.SSLParameters ssl = getSSLContext().getDefaultSSLParameters();
                    ssl.setProtocols(new String[]{"TLSv1.2"});
                    params.setSSLParameters(ssl);
                }
            });
            https.createContext("/", StubServers::handle);
            https.setExecutor(pool);
            https.start();
            System.err.println("[stubs] https on " + lo.getHostAddress() + ":443");
        } catch (Exception e) {
            System.err.println("[stubs] https stand-ins NOT started (" + e + ")");
        }
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress(lo, 80), 50);
            http.createContext("/", StubServers::handle);
            http.setExecutor(pool);
            http.start();
            System.err.println("[stubs] http on " + lo.getHostAddress() + ":80");
        } catch (Exception e) {
            System.err.println("[stubs] http stand-in NOT started (" + e + ")");
        }
    }

    private static SSLContext sslContext() throws Exception {
        String path = System.getProperty("stubs.keystore", "target/stubs/stubs.p12");
        char[] pass = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(path)) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf;
        SSLContext ctx;
        try { // the JDK's own provider, whatever another provider (e.g. Conscrypt) is installed later
            kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
            ctx = SSLContext.getInstance("TLS", "SunJSSE");
        } catch (Exception e) {
            kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            ctx = SSLContext.getInstance("TLS");
        }
        kmf.init(ks, pass);
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    /** One request as the routers see it. */
    static final class Req {
        final String method, host, path, query;
        final Map<String, String> params;
        final String body;

        Req(String method, String host, String path, String query, Map<String, String> params, String body) {
            this.method = method;
            this.host = host;
            this.path = path;
            this.query = query;
            this.params = params;
            this.body = body;
        }

        String param(String name) { return params.get(name); }
    }

    /** One answer. */
    static final class Reply {
        final int status;
        final String type;
        final byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Reply json(int status, Object value) {
            return new Reply(status, "application/json; charset=utf-8", Json.write(value).getBytes(StandardCharsets.UTF_8));
        }

        static Reply text(int status, String type, String text) {
            return new Reply(status, type, text.getBytes(StandardCharsets.UTF_8));
        }

        static Reply html(int status, String title, String bodyHtml) {
            return text(status, "text/html; charset=utf-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>"
                    + title + "</title></head><body><h1>" + title + "</h1>" + bodyHtml + "</body></html>\n");
        }
    }

    private static void handle(HttpExchange ex) throws IOException {
        Reply r;
        try {
            String host = ex.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.toLowerCase(Locale.ROOT).replaceFirst(":\\d+$", "");
            String path = ex.getRequestURI().getPath();
            String query = ex.getRequestURI().getRawQuery();
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Req req = new Req(ex.getRequestMethod().toUpperCase(Locale.ROOT), host, path, query, params(query), body);
            r = route(req);
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception becomes this TMDB-style JSON 500 with status_code 11, even on the XML
            // and image hosts.
            r = Reply.json(500, Json.obj("success", false, "status_code", 11L, "status_message", "Internal error: " + e));
        }
        ex.getResponseHeaders().set("Content-Type", r.type);
        r.headers.forEach((k, v) -> ex.getResponseHeaders().set(k, v));
        boolean head = "HEAD".equalsIgnoreCase(ex.getRequestMethod());
        ex.sendResponseHeaders(r.status, head ? -1 : r.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            if (!head) out.write(r.body);
        }
        ex.close();
    }

    private static Reply route(Req req) {
        // /__reset is matched on the path alone, before the Host switch, so it works for any
        // method, not only GET, on either port.
        if (req.path.equals("/__reset")) {
            api.reset();
            return Reply.json(200, Json.obj("success", true));
        }
        switch (req.host) {
            case "api.themoviedb.org":
                return api.handle(req);
            case "www.themoviedb.org":
            case "themoviedb.org":
                return TmdbWeb.handle(req, api);
            case "image.tmdb.org":
            case "www.gravatar.com":
            case "gravatar.com":
            case "img.youtube.com":
                return Images.handle(req);
            case "apibeta.multikino.pl":
                return multikino.handle(req);
            default:
                return Reply.text(404, "text/plain; charset=utf-8", "stand-in servers: unknown host '" + req.host
                        + "'; known: api.themoviedb.org, www.themoviedb.org, image.tmdb.org, www.gravatar.com,"
                        + " img.youtube.com, apibeta.multikino.pl\n");
        }
    }

    /**
     * Query parameters, URL-decoded (UTF-8, '+' as space); the first of repeated names wins. A bare
     * token without '=' (the app's "&popularity.desc") is kept with an empty value.
     */
    static Map<String, String> params(String rawQuery) {
        Map<String, String> m = new LinkedHashMap<>();
        if (rawQuery == null || rawQuery.isEmpty()) return m;
        for (String pair : rawQuery.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                k = URLDecoder.decode(k, StandardCharsets.UTF_8);
                v = URLDecoder.decode(v, StandardCharsets.UTF_8);
            } catch (IllegalArgumentException e) {
                // keep the raw text of a malformed escape
            }
            m.putIfAbsent(k, v);
        }
        return m;
    }
}
