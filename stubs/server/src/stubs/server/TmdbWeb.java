// Stand-in for the website www.themoviedb.org (the sign-in service), for tests and the README's start
// command; not the real site. /authenticate/<token>?redirect_to=R approves the request token at once
// (as if the user signed in and allowed the app) and answers 302 to R?request_token=<token>&approved=true;
// /account/signup is a plain page.
package stubs.server;

final class TmdbWeb {
    private TmdbWeb() { }

    static StubServers.Reply handle(StubServers.Req req, TmdbApi api) {
        String p = req.path;
        if (p.startsWith("/authenticate/")) {
            String token = p.substring("/authenticate/".length()).replaceAll("/+$", "");
            if (!api.approveToken(token)) {
                return StubServers.Reply.html(404, "Invalid request token",
                        "<p>The request token is unknown, expired or already used. (stand-in sign-in service)</p>");
            }
            String to = req.param("redirect_to");
            if (to == null || to.isEmpty()) {
                return StubServers.Reply.html(200, "Approved",
                        "<p>Request token " + token + " approved. (stand-in sign-in service)</p>");
            }
            String location = to + (to.contains("?") ? "&" : "?") + "request_token=" + token + "&approved=true";
            StubServers.Reply r = StubServers.Reply.html(302, "Approved",
                    "<p>Redirecting to <a href=\"" + location.replace("&", "&amp;") + "\">"
                            + location.replace("&", "&amp;").replace("<", "&lt;") + "</a></p>");
            r.headers.put("Location", location);
            return r;
        }
        if (p.equals("/account/signup") || p.equals("/signup")) {
            return StubServers.Reply.html(200, "Sign up",
                    "<p>Stand-in sign-up page: accounts are part of the stand-in's data set.</p>");
        }
        if (p.equals("/") || p.isEmpty()) {
            return StubServers.Reply.html(200, "Stand-in site", "<p>Stand-in for www.themoviedb.org.</p>");
        }
        return StubServers.Reply.html(404, "Not found", "<p>No such page on the stand-in site.</p>");
    }
}
