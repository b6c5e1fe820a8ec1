// Stand-in for the real evterix gateway (cover and logo images, download tickets and their files,
// firmware), for tests and local runs only. It serves the Supabase stand-in's seed and asks it who a
// bearer token belongs to.
package app.evterix.stubs;

import java.awt.Color;
import java.awt.image.*;
import java.io.*;
import java.util.*;
import javax.imageio.*;

public final class GatewayStub extends StubServer {
    private final SupabaseStub supabase;
    private final long ticketSeconds;
    private final Map<String, Map<String, Object>> tickets = new LinkedHashMap<>(); // by download_id
    private final Map<String, byte[]> images = new HashMap<>();

    private GatewayStub(SupabaseStub supabase, long ticketSeconds) {
        this.supabase = supabase;
        this.ticketSeconds = ticketSeconds;
    }

    /** Starts on [port] (0 = any free one), checking tokens with [supabase]; a ticket's link lives [ticketSeconds]. */
    public static GatewayStub start(int port, SupabaseStub supabase, long ticketSeconds) throws IOException {
        return new GatewayStub(supabase, ticketSeconds).listen(port);
    }

    /** Copies of the downloads issued: download_id, game_id, user_id, status (pending/complete/failed), bytes, reason, expires_at. */
    public synchronized List<Map<String, Object>> downloads() { return copies(tickets.values()); }

    /** Makes every ticket link issued so far answer 410. */
    public synchronized void expireTickets() { tickets.values().forEach(t -> t.put("expires_at", 0L)); }

    @Override
    Res handle(Req r) throws IOException {
        Seed seed = supabase.seed;
        String[] g;
        if ((g = r.route("GET", "v1/media/games/(\\d+)/cover")) != null) {
            long id = Long.parseLong(g[0]);
            if (seed.game(id) == null) return error(404, "not_found", "No such game");
            boolean small = "s".equals(r.q("size"));
            return png("g" + id + small, small ? 96 : 300, small ? 128 : 400, Color.HSBtoRGB((id * 0.618034f) % 1f, 0.55f, 0.8f));
        }
        if ((g = r.route("GET", "v1/media/platforms/([^/]+)/logo")) != null) {
            for (Map<String, Object> p : seed.platforms) {
                if (!p.get("slug").equals(g[0])) continue;
                Object c = p.get("color");
                return png("p" + g[0], 160, 64, c == null ? 0x455A64 : Integer.parseInt(c.toString().substring(1), 16));
            }
            return error(404, "not_found", "No such platform");
        }
        if ((g = r.route("GET", "files/([^/]+)/[^/]+")) != null) return serveTicket(g[0], r.header("Range"));

        String auth = r.header("Authorization");
        String uid = auth != null && auth.startsWith("Bearer ") ? supabase.userOf(auth.substring(7)) : null;
        if (uid == null) return error(401, "unauthorized", "Missing or expired token");
        if ((g = r.route("POST", "v1/games/(\\d+)/downloads")) != null) {
            long id = Long.parseLong(g[0]);
            if (seed.game(id) == null) return error(404, "not_found", "No such game");
            Seed.Blob rom = seed.roms.get(id);
            if (rom == null) return error(404, "not_available", "This game's file is not available");
            String dl = UUID.randomUUID().toString();
            tickets.put(dl, row("download_id", dl, "game_id", id, "user_id", uid, "status", "pending", "bytes", null, "reason", null,
                "expires_at", System.currentTimeMillis() + ticketSeconds * 1000));
            return json(201, row("download_id", dl, "url", url() + "files/" + dl + "/" + seg(rom.name()), "file_name", rom.name(),
                "size", rom.bytes().length, "md5", rom.md5(), "zipped", rom.zipped()));
        }
        if ((g = r.route("POST", "v1/downloads/([^/]+)/(complete|fail)")) != null) {
            Map<String, Object> t = tickets.get(g[0]);
            if (t == null || !uid.equals(t.get("user_id"))) return error(404, "not_found", "No such download");
            boolean done = g[1].equals("complete");
            if (done && !"complete".equals(t.get("status"))) supabase.countDownload(num(t.get("game_id")));
            t.put("status", done ? "complete" : "failed");
            t.put(done ? "bytes" : "reason", r.json().get(done ? "bytes" : "reason"));
            return none();
        }
        if ((g = r.route("GET", "v1/platforms/(\\d+)/firmware")) != null) {
            long id = Long.parseLong(g[0]);
            if (seed.platform(id) == null) return error(404, "not_found", "No such platform");
            List<Map<String, Object>> out = new ArrayList<>();
            for (Seed.Blob f : seed.firmware.getOrDefault(id, List.of())) {
                out.add(row("id", f.id(), "file_name", f.name(), "size", f.bytes().length, "md5", f.md5(), "verified", true,
                    "url", url() + "v1/firmware/" + f.id() + "/" + seg(f.name())));
            }
            return json(200, out);
        }
        if ((g = r.route("GET", "v1/firmware/(\\d+)/[^/]+")) != null) {
            long id = Long.parseLong(g[0]);
            return seed.firmware.values().stream().flatMap(List::stream).filter(f -> f.id() == id).findFirst()
                .map(f -> new Res(200, "application/octet-stream", f.bytes())).orElse(error(404, "not_found", "No such firmware"));
        }
        return error(404, "not_found", "No route " + r.method + " " + r.path);
    }

    /** A ticket's file, whole or the byte range "bytes=from-[to]" asked for; 410 once the ticket expired. */
    private Res serveTicket(String id, String range) {
        Map<String, Object> t = tickets.get(id);
        if (t == null) return error(404, "not_found", "No such download");
        if (num(t.get("expires_at")) < System.currentTimeMillis()) return error(410, "expired", "Download link expired");
        byte[] b = supabase.seed.roms.get(num(t.get("game_id"))).bytes();
        if (range == null || !range.startsWith("bytes=")) return new Res(200, "application/octet-stream", b).header("Accept-Ranges", "bytes");
        String[] p = range.substring(6).split("-", 2);
        long from = Long.parseLong(p[0]), to = p[1].isEmpty() ? b.length - 1 : Math.min(Long.parseLong(p[1]), b.length - 1);
        if (from >= b.length || from > to) return new Res(416, null, null).header("Content-Range", "bytes */" + b.length);
        return new Res(206, "application/octet-stream", Arrays.copyOfRange(b, (int) from, (int) to + 1))
            .header("Content-Range", "bytes " + from + "-" + to + "/" + b.length).header("Accept-Ranges", "bytes");
    }

    /** A solid-colour placeholder PNG, made once per key. */
    private Res png(String key, int w, int h, int rgb) throws IOException {
        if (!images.containsKey(key)) {
            BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            int[] px = new int[w * h];
            Arrays.fill(px, rgb);
            img.setRGB(0, 0, w, h, px, 0, w);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            images.put(key, out.toByteArray());
        }
        return new Res(200, "image/png", images.get(key)).header("Cache-Control", "public, max-age=86400");
    }

    private static Res error(int status, String code, String message) {
        return json(status, row("error", row("code", code, "message", message)));
    }
}
