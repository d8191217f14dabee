// Stand-in for the image hosts image.tmdb.org (/t/p/<size>/<path>), www.gravatar.com (/avatar/<hash>)
// and img.youtube.com (/vi/<key>/sddefault.jpg), for tests and the README's start command; not the
// real services. Every image path answers a small solid-colour PNG whose colour comes from the
// image's file name (the last path segment; for YouTube the video key), so different images differ
// and one image looks the same at every size. The Multikino stand-in uses it for its posters too.
package stubs.server;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

final class Images {
    private static final Map<String, byte[]> CACHE = new ConcurrentHashMap<>();

    private Images() { }

    static StubServers.Reply handle(StubServers.Req req) {
        String p = req.path;
        String key;
        int w = 92, h = 138;
        if (req.host.endsWith("youtube.com")) {
            if (!p.startsWith("/vi/")) return notFound();
            String[] parts = p.split("/");
            key = parts.length > 2 ? parts[2] : "";
            w = 128;
            h = 72;
        } else if (req.host.endsWith("gravatar.com")) {
            if (!p.startsWith("/avatar/")) return notFound();
            key = p.substring("/avatar/".length());
            w = h = 80;
        } else {
            if (!p.startsWith("/t/p/")) return notFound();
            key = p.substring(p.lastIndexOf('/') + 1);
        }
        if (key.isEmpty() || key.equals("null")) return notFound(); // a missing path, as the app builds it
        return png(key, w, h);
    }

    static StubServers.Reply png(String key, int w, int h) {
        byte[] bytes = CACHE.computeIfAbsent(key + "@" + w + "x" + h, k -> encode(colour(key), w, h));
        StubServers.Reply r = new StubServers.Reply(200, "image/png", bytes);
        r.headers.put("Cache-Control", "max-age=86400");
        return r;
    }

    private static StubServers.Reply notFound() {
        return StubServers.Reply.text(404, "text/plain; charset=utf-8", "stand-in image host: no such image\n");
    }

    /** A mid-bright, saturated colour picked from the key's hash. */
    static int colour(String key) {
        int hash = key.hashCode() * 0x9E3779B1;
        float hue = ((hash >>> 8) & 0xFFFF) / 65536f;
        float s = 0.55f, v = 0.80f; // HSV to RGB, without loading AWT
        int sector = (int) (hue * 6) % 6;
        float f = hue * 6 - (int) (hue * 6), p = v * (1 - s), q = v * (1 - f * s), t = v * (1 - (1 - f) * s);
        float[][] rgb = {{v, t, p}, {q, v, p}, {p, v, t}, {p, q, v}, {t, p, v}, {v, p, q}};
        float[] c = rgb[sector];
        return (Math.round(c[0] * 255) << 16) | (Math.round(c[1] * 255) << 8) | Math.round(c[2] * 255);
    }

    /** A plain RGB PNG of one colour, written by hand (signature, IHDR, IDAT, IEND). */
    static byte[] encode(int rgb, int w, int h) {
        byte[] raw = new byte[h * (1 + 3 * w)];
        for (int y = 0, o = 0; y < h; y++) {
            raw[o++] = 0; // filter: none
            for (int x = 0; x < w; x++) {
                raw[o++] = (byte) (rgb >> 16);
                raw[o++] = (byte) (rgb >> 8);
                raw[o++] = (byte) rgb;
            }
        }
        Deflater d = new Deflater(9);
        d.setInput(raw);
        d.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!d.finished()) z.write(buf, 0, d.deflate(buf));
        d.end();

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2)
                .put((byte) 0).put((byte) 0).put((byte) 0).array());
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
        out.writeBytes(t);
        out.writeBytes(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
