// Stand-in support, not a real service: the HTTP plumbing shared by the stand-in servers in this folder.
package app.evterix.stubs;

import com.sun.net.httpserver.*;
import java.io.*;
import java.net.*;
import java.nio.charset.*;
import java.security.*;
import java.time.*;
import java.time.format.*;
import java.util.*;
import java.util.concurrent.*;
import java.util.regex.*;

public abstract class StubServer {
    private HttpServer server;
    private ExecutorService pool;

    /** Answers one request; calls are serialized on this server, which guards all its state. */
    abstract Res handle(Req r) throws Exception;

    @SuppressWarnings("unchecked")
    final <T extends StubServer> T listen(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        pool = Executors.newCachedThreadPool();
        server.setExecutor(pool);
        server.createContext("/", this::dispatch);
        server.start();
        return (T) this;
    }

    public String url() { return "http://127.0.0.1:" + server.getAddress().getPort() + "/"; }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    private void dispatch(HttpExchange ex) throws IOException {
        Res res;
        try {
            Req r = new Req(ex);
            synchronized (this) { res = handle(r); }
        } catch (RuntimeException e) { // a malformed request
            res = json(400, row("code", "PGRST100", "message", String.valueOf(e.getMessage())));
        } catch (Exception e) {
            res = json(500, row("message", e.toString()));
        }
        res.headers.forEach(ex.getResponseHeaders()::set);
        boolean empty = res.body == null || res.body.length == 0 || res.status == 204;
        ex.sendResponseHeaders(res.status, empty ? -1 : res.body.length);
        if (!empty) ex.getResponseBody().write(res.body);
        ex.close();
    }

    static final class Req {
        final String method, path;
        final List<String[]> query = new ArrayList<>();
        private final HttpExchange ex;
        final byte[] body;

        Req(HttpExchange ex) throws IOException {
            this.ex = ex;
            method = ex.getRequestMethod();
            path = ex.getRequestURI().getPath().substring(1);
            String raw = ex.getRequestURI().getRawQuery();
            if (raw != null) for (String kv : raw.split("&")) {
                if (kv.isEmpty()) continue;
                int eq = kv.indexOf('=');
                query.add(new String[] {dec(eq < 0 ? kv : kv.substring(0, eq)), eq < 0 ? "" : dec(kv.substring(eq + 1))});
            }
            body = ex.getRequestBody().readAllBytes();
        }

        String q(String name) {
            for (String[] kv : query) if (kv[0].equals(name)) return kv[1];
            return null;
        }

        String header(String name) { return ex.getRequestHeaders().getFirst(name); }

        @SuppressWarnings("unchecked")
        Map<String, Object> json() {
            return body.length == 0 ? new HashMap<>() : (Map<String, Object>) Json.parse(new String(body, StandardCharsets.UTF_8));
        }

        /** The groups of [regex] when this is a [m] request whose whole path matches, else null. */
        String[] route(String m, String regex) {
            Matcher x = Pattern.compile(regex).matcher(path);
            if (!method.equals(m) || !x.matches()) return null;
            String[] g = new String[x.groupCount()];
            for (int k = 0; k < g.length; k++) g[k] = x.group(k + 1);
            return g;
        }

        private static String dec(String s) { return URLDecoder.decode(s, StandardCharsets.UTF_8); }
    }

    static final class Res {
        final int status;
        final byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();

        Res(int status, String type, byte[] body) {
            this.status = status;
            this.body = body;
            if (type != null) headers.put("Content-Type", type);
        }

        Res header(String k, String v) { headers.put(k, v); return this; }
    }

    static Res json(int status, Object o) {
        return new Res(status, "application/json; charset=utf-8", Json.write(o).getBytes(StandardCharsets.UTF_8));
    }

    static Res none() { return new Res(204, null, null); }

    /** An insertion-ordered map from alternating keys and values; values may be null. */
    static Map<String, Object> row(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int k = 0; k < kv.length; k += 2) m.put((String) kv[k], kv[k + 1]);
        return m;
    }

    static long num(Object o) { return ((Number) o).longValue(); }

    static List<Map<String, Object>> copies(Collection<Map<String, Object>> rows) {
        return rows.stream().map(x -> (Map<String, Object>) new LinkedHashMap<>(x)).toList();
    }

    static String md5(byte[] b) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(b));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A path segment, percent-encoded. */
    static String seg(String s) { return URLEncoder.encode(s, StandardCharsets.UTF_8).replace("+", "%20"); }

    /** PostgREST's timestamptz form, e.g. 2024-05-01T12:00:00.123000+00:00. */
    static String timestamp(Instant t) {
        // Always writes six fractional digits. PostgreSQL's own timestamptz output drops trailing
        // zeros of the fraction, and leaves out a zero fraction entirely.
        return DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSSSSxxx").withZone(ZoneOffset.UTC).format(t);
    }
}
