// Stand-in for the real Supabase service (GoTrue e-mail sign-in, the PostgREST tables and RPCs, the
// delete-account function), for tests and local runs only. All state is kept in memory over stubs/seed.
package app.evterix.stubs;

import java.io.*;
import java.security.*;
import java.time.*;
import java.util.*;
import java.util.regex.*;

/**
 * Serves an in-memory imitation of e-mail sign-in, table reads and writes, RPCs and account
 * deletion, with every call checked against the fixed apikey first. Auth paths are answered before
 * any bearer token is resolved. Other paths map the token to a user id through the access map,
 * rejecting unknown or expired tokens. Sessions, profiles, ratings, events and devices live in
 * maps shared across calls, which the public methods let tests read, expire or revoke.
 */
public final class SupabaseStub extends StubServer {
    static final int REQUIRED_S = 600;
    private static final Pattern EMAIL = Pattern.compile("^[^\\s@]+@[^\\s@]+\\.[^\\s@]+$");

    private record Code(String code, long until) {}
    private record Tok(String uid, long until) {}

    final Seed seed;
    private final String apiKey;
    private final long tokenSeconds;
    private final SecureRandom rnd = new SecureRandom();
    private final Map<String, String> users = new HashMap<>(); // email -> user id
    private final Map<String, Code> codes = new HashMap<>();
    private final Map<String, Tok> access = new HashMap<>();
    private final Map<String, String> refresh = new HashMap<>(); // refresh token -> user id
    private final Map<String, Map<String, Object>> profiles = new LinkedHashMap<>();
    private final List<Map<String, Object>> ratings;
    private final Map<String, Map<String, Object>> events = new LinkedHashMap<>(); // by event_id
    private final Map<String, String> devices = new HashMap<>(); // "uid|client id" -> device id
    private final Map<Long, Long> downloads = new HashMap<>();

    private SupabaseStub(Seed seed, String apiKey, long tokenSeconds) {
        this.seed = seed;
        this.apiKey = apiKey;
        this.tokenSeconds = tokenSeconds;
        for (Map<String, Object> p : seed.profiles) profiles.put((String) p.get("id"), new LinkedHashMap<>(p));
        ratings = seed.ratings;
    }

    /** Starts on [port] (0 = any free one); requests must carry apikey [apiKey]; access tokens live [tokenSeconds]. */
    public static SupabaseStub start(int port, String apiKey, long tokenSeconds) throws IOException {
        return new SupabaseStub(Seed.load(), apiKey, tokenSeconds).listen(port);
    }

    /** The sign-in code last sent to [email], or null. */
    public synchronized String lastCode(String email) {
        Code c = codes.get(email.trim().toLowerCase());
        return c == null ? null : c.code;
    }

    /** The user id of [email], or null when there is no such user. */
    public synchronized String userId(String email) { return users.get(email.trim().toLowerCase()); }

    /** Copies of the usage events received, each with the sender's user_id and device_id. */
    public synchronized List<Map<String, Object>> events() { return copies(events.values()); }

    /** Makes every access token issued so far expired; refresh tokens keep working. */
    public synchronized void expireTokens() { access.replaceAll((k, t) -> new Tok(t.uid, 0)); }

    /** Revokes every access and refresh token, so the next refresh is refused. */
    public synchronized void revokeSessions() {
        access.clear();
        refresh.clear();
    }

    /** The user an unexpired access token belongs to, or null. */
    synchronized String userOf(String token) {
        Tok t = access.get(token);
        return t != null && t.until > System.currentTimeMillis() ? t.uid : null;
    }

    synchronized void countDownload(long gameId) { downloads.merge(gameId, 1L, Long::sum); }

    @Override
    Res handle(Req r) {
        if (!apiKey.equals(r.header("apikey"))) return json(401, row("message", "Invalid API key"));
        String auth = r.header("Authorization");
        String tok = auth != null && auth.startsWith("Bearer ") && !auth.endsWith(" " + apiKey) ? auth.substring(7) : null;
        if (r.path.startsWith("auth/v1/")) return auth(r);
        String uid = tok == null ? null : userOf(tok);
        boolean fn = r.path.startsWith("functions/v1/");
        if (tok != null && uid == null) {
            return fn ? apiError(401, "unauthorized", "登录已过期，请重新登录") : pgError(401, "PGRST301", "JWT expired", null);
        }
        if (r.route("POST", "functions/v1/delete-account") != null) return deleteAccount(uid, r);
        String route = r.method + " " + r.path.replaceFirst("^rest/v1/", "");
        switch (route) {
            case "GET platforms": return query(platformRows(), r);
            case "GET games": return query(gameRows(), r);
            case "GET game_stats": return query(seed.games.stream().map(g -> stats(num(g.get("id")))).filter(Objects::nonNull).toList(), r);
            case "GET ratings": return query(ratingRows(), r);
            case "GET profiles": return query(ownProfiles(uid), r);
            case "PATCH profiles": return patchProfile(uid, r);
            case "POST rpc/random_game": return randomGame(r);
            default:
        }
        if (!route.startsWith("POST rpc/")) return pgError(404, "PGRST205", "Could not find " + r.path, null);
        if (uid == null) return pgError(401, "42501", "not_authenticated", null);
        Map<String, Object> b = r.json();
        switch (route) {
            case "POST rpc/register_device":
                return json(200, devices.computeIfAbsent(uid + "|" + b.get("p_client_device_id"), k -> UUID.randomUUID().toString()));
            case "POST rpc/ingest_events": return json(200, ingest(uid, b));
            case "POST rpc/rate_game": return rate(uid, b);
            case "POST rpc/delete_rating":
                ratings.removeIf(x -> uid.equals(x.get("user_id")) && x.get("game_id").equals(b.get("p_game")));
                return none();
            default: return pgError(404, "PGRST202", "Could not find the function " + r.path, null);
        }
    }

    private Res auth(Req r) {
        Map<String, Object> b = r.json();
        String email = String.valueOf(b.get("email")).trim().toLowerCase();
        if (r.route("POST", "auth/v1/otp") != null) {
            if (!EMAIL.matcher(email).matches()) return authError(400, "email_address_invalid", "Email address is invalid");
            String code = String.format("%06d", rnd.nextInt(1_000_000));
            codes.put(email, new Code(code, System.currentTimeMillis() + 3_600_000));
            // Unlike Supabase, which e-mails the sign-in code, this stub sends nothing. It only
            // prints the code to standard output and keeps it for lastCode.
            System.out.println("code for " + email + ": " + code);
            return json(200, row());
        }
        if (r.route("POST", "auth/v1/verify") != null) {
            Code c = codes.get(email);
            if (c == null || c.until < System.currentTimeMillis() || !c.code.equals(b.get("token"))) {
                return authError(403, "otp_expired", "Token has expired or is invalid");
            }
            codes.remove(email);
            String uid = users.computeIfAbsent(email, e -> {
                String id = UUID.randomUUID().toString();
                profiles.put(id, row("id", id, "display_name", e.substring(0, e.indexOf('@')), "avatar_url", null));
                return id;
            });
            return json(200, session(uid, email));
        }
        if (r.route("POST", "auth/v1/token") != null && "refresh_token".equals(r.q("grant_type"))) {
            String uid = refresh.remove(String.valueOf(b.get("refresh_token")));
            if (uid == null) return authError(400, "refresh_token_not_found", "Invalid Refresh Token: Refresh Token Not Found");
            return json(200, session(uid, users.entrySet().stream().filter(e -> e.getValue().equals(uid)).findFirst().orElseThrow().getKey()));
        }
        return authError(404, "not_found", "No route " + r.path);
    }

    private Map<String, Object> session(String uid, String email) {
        // Access tokens here are random base-36 strings looked up in the access map. They are not
        // the signed JWTs Supabase issues, so a client cannot decode claims or expiry from them.
        String at = "at." + token(), rt = token();
        long now = System.currentTimeMillis();
        access.put(at, new Tok(uid, now + tokenSeconds * 1000));
        refresh.put(rt, uid);
        return row("access_token", at, "token_type", "bearer", "expires_in", tokenSeconds, "expires_at", now / 1000 + tokenSeconds,
            "refresh_token", rt, "user", row("id", uid, "email", email));
    }

    private String token() { return new java.math.BigInteger(160, rnd).toString(36); }

    /** PostgREST's GET: filters, order, Prefer count, limit/offset paging (Content-Range), select. */
    private Res query(List<Map<String, Object>> rows, Req r) {
        List<Map<String, Object>> hits = Rest.filter(rows, r);
        if (r.q("order") != null) hits.sort(Rest.order(r.q("order")));
        int total = hits.size();
        int off = r.q("offset") == null ? 0 : Integer.parseInt(r.q("offset"));
        // Only the limit and offset query parameters page the rows. A Range request header, which
        // PostgREST also accepts for paging, is ignored by this stub.
        int lim = r.q("limit") == null ? Integer.MAX_VALUE : Integer.parseInt(r.q("limit"));
        List<Map<String, Object>> page = hits.subList(Math.min(off, total), (int) Math.min(total, (long) off + lim));
        String prefer = r.header("Prefer");
        boolean exact = prefer != null && prefer.contains("count=exact");
        return json(200, Rest.project(page, r.q("select")))
            .header("Content-Range", (page.isEmpty() ? "*" : off + "-" + (off + page.size() - 1)) + "/" + (exact ? total : "*"));
    }

    private List<Map<String, Object>> platformRows() {
        return seed.platforms.stream().map(p -> {
            Map<String, Object> row = new LinkedHashMap<>(p);
            row.put("games", seed.games.stream().filter(g -> g.get("platform_id").equals(p.get("id"))).toList());
            return row;
        }).toList();
    }

    private List<Map<String, Object>> gameRows() {
        return seed.games.stream().map(g -> {
            Map<String, Object> row = new LinkedHashMap<>(g);
            row.put("platforms", seed.platform(num(g.get("platform_id"))));
            row.put("game_stats", stats(num(g.get("id"))));
            return row;
        }).toList();
    }

    /** A game's stats row: ratings' average and count, downloads completed, plays started; null when it has none. */
    private Map<String, Object> stats(long game) {
        DoubleSummaryStatistics s = ratings.stream().filter(x -> num(x.get("game_id")) == game)
            .mapToDouble(x -> ((Number) x.get("score")).doubleValue()).summaryStatistics();
        long[] base = seed.baseStats.getOrDefault(game, new long[2]);
        long dl = base[0] + downloads.getOrDefault(game, 0L);
        long plays = base[1] + events.values().stream().filter(e -> "play_start".equals(e.get("name")) && gameOf(e) == game).count();
        if (s.getCount() == 0 && dl == 0 && plays == 0) return null;
        return row("game_id", game, "rating_avg", s.getCount() == 0 ? null : Math.round(s.getAverage() * 100) / 100.0,
            "rating_count", s.getCount(), "downloads_total", dl, "plays_total", plays);
    }

    private static long gameOf(Map<String, Object> event) {
        return event.get("game_id") instanceof Number n ? n.longValue() : -1;
    }

    private List<Map<String, Object>> ratingRows() {
        return ratings.stream().map(x -> {
            Map<String, Object> row = new LinkedHashMap<>(x);
            row.put("profiles", profiles.get(x.get("user_id")));
            return row;
        }).toList();
    }

    /** Row-level security: a user sees only their own profile row. */
    private List<Map<String, Object>> ownProfiles(String uid) {
        Map<String, Object> p = uid == null ? null : profiles.get(uid);
        return p == null ? List.of() : List.of(p);
    }

    private Res patchProfile(String uid, Req r) {
        Map<String, Object> b = r.json();
        b.remove("id");
        List<Map<String, Object>> hits = Rest.filter(ownProfiles(uid), r);
        hits.forEach(p -> p.putAll(b));
        String prefer = r.header("Prefer");
        return prefer != null && prefer.contains("return=representation") ? json(200, Rest.project(hits, r.q("select"))) : none();
    }

    private Res randomGame(Req r) {
        Object p = r.json().get("p_platform");
        List<Map<String, Object>> pool = gameRows().stream().filter(g -> p == null || g.get("platform_id").equals(p)).toList();
        return json(200, Rest.project(pool.isEmpty() ? pool : List.of(pool.get(rnd.nextInt(pool.size()))), r.q("select")));
    }

    /** Keeps each event once (by event_id) with its sender; answers how many were new. */
    @SuppressWarnings("unchecked")
    private int ingest(String uid, Map<String, Object> b) {
        int n = 0;
        for (Object o : (List<Object>) b.getOrDefault("p_events", List.of())) {
            Map<String, Object> e = new LinkedHashMap<>((Map<String, Object>) o);
            String id = String.valueOf(e.get("event_id"));
            if (events.containsKey(id)) continue;
            e.put("user_id", uid);
            e.put("device_id", b.get("p_device"));
            events.put(id, e);
            n++;
        }
        return n;
    }

    private Res rate(String uid, Map<String, Object> b) {
        long game = num(b.get("p_game"));
        if (seed.game(game) == null) return pgError(400, "P0001", "game_not_found", null);
        double s = b.get("p_score") instanceof Number n ? n.doubleValue() : -1;
        if (s < 0.5 || s > 5 || s * 2 != Math.rint(s * 2)) return pgError(400, "P0001", "invalid_score", null);
        long played = events.values().stream()
            .filter(e -> "play_end".equals(e.get("name")) && uid.equals(e.get("user_id")) && gameOf(e) == game)
            .mapToLong(e -> e.get("props") instanceof Map<?, ?> p && p.get("duration_s") instanceof Number d ? d.longValue() : 0).sum();
        if (played < REQUIRED_S) {
            return pgError(400, "P0001", "rating_not_eligible", Json.write(row("played_s", played, "required_s", REQUIRED_S)));
        }
        String now = timestamp(Instant.now());
        Map<String, Object> mine = ratings.stream()
            .filter(x -> uid.equals(x.get("user_id")) && num(x.get("game_id")) == game).findFirst().orElse(null);
        if (mine == null) ratings.add(mine = row("game_id", game, "user_id", uid, "created_at", now));
        mine.putAll(row("score", s, "review", b.get("p_review"), "updated_at", now));
        return none();
    }

    private Res deleteAccount(String uid, Req r) {
        if (uid == null) return apiError(401, "unauthorized", "请先登录");
        if (!"DELETE".equals(r.json().get("confirm"))) return apiError(400, "confirmation_required", "请输入 DELETE 以确认注销账号");
        users.values().remove(uid);
        access.values().removeIf(t -> t.uid.equals(uid));
        refresh.values().removeIf(uid::equals);
        profiles.remove(uid);
        ratings.removeIf(x -> uid.equals(x.get("user_id")));
        events.values().removeIf(e -> uid.equals(e.get("user_id")));
        devices.keySet().removeIf(k -> k.startsWith(uid + "|"));
        return json(200, row("deleted", true));
    }

    private static Res pgError(int status, String code, String message, String details) {
        return json(status, row("code", code, "message", message, "details", details, "hint", null));
    }

    private static Res authError(int status, String errorCode, String msg) {
        return json(status, row("code", status, "error_code", errorCode, "msg", msg));
    }

    /** The functions' error body, as AuthRepository reads it: {"error":{"code","message"}}. */
    private static Res apiError(int status, String code, String message) {
        return json(status, row("error", row("code", code, "message", message)));
    }
}
