// Stand-in for the real save server (the RomM save routes RommApi declares: sync negotiate/complete,
// saves and states), for tests and local runs only. Files and their hashes are kept in memory.
// negotiate decides each save of the device: one the server lacks, or holds with other content and an
// older time, goes up; a server copy with other content and a newer time, or one of a listed rom_id the
// device did not report, comes down (operations: action upload|download, file_name, save_id).
package app.evterix.stubs;

import java.io.*;
import java.nio.charset.*;
import java.time.*;
import java.util.*;
import java.util.regex.*;

public final class SaveServerStub extends StubServer {
    private final Map<Long, Map<String, Object>> saves = new LinkedHashMap<>(), states = new LinkedHashMap<>(),
        sessions = new LinkedHashMap<>();
    private final Map<Long, byte[]> files = new HashMap<>(); // save and state ids share one sequence
    private long nextId = 1;

    /** Starts on [port] (0 = any free one). */
    public static SaveServerStub start(int port) throws IOException { return new SaveServerStub().listen(port); }

    /** Copies of the saves held (no bytes): id, rom_id, file_name, file_size_bytes, content_hash, md5, slot, emulator, device_id, updated_at. */
    public synchronized List<Map<String, Object>> saves() { return copies(saves.values()); }

    /** Copies of the sync sessions: id, device_id, operations, completed, then what complete posted. */
    public synchronized List<Map<String, Object>> sessions() { return copies(sessions.values()); }

    @Override
    Res handle(Req r) {
        String[] g;
        if (r.route("POST", "api/sync/negotiate") != null) return negotiate(r.json());
        if ((g = r.route("POST", "api/sync/sessions/(\\d+)/complete")) != null) {
            Map<String, Object> s = sessions.get(Long.parseLong(g[0]));
            if (s == null) return error(404, "Sync session not found");
            s.putAll(r.json());
            s.put("completed", true);
            return none();
        }
        if (r.route("POST", "api/saves") != null) {
            long rom = Long.parseLong(r.q("rom_id"));
            Map<String, Object> s = find(rom, r.q("slot"), r.q("emulator"));
            return json(200, store(saves, s, r, row("rom_id", rom, "slot", r.q("slot"), "emulator", r.q("emulator"), "device_id", r.q("device_id"))));
        }
        if (r.route("GET", "api/states") != null) {
            long rom = Long.parseLong(r.q("rom_id"));
            return json(200, states.values().stream().filter(x -> num(x.get("rom_id")) == rom).toList());
        }
        if (r.route("POST", "api/states") != null) {
            long rom = Long.parseLong(r.q("rom_id"));
            String name = (String) filePart(r)[0];
            Map<String, Object> s = states.values().stream()
                .filter(x -> num(x.get("rom_id")) == rom && x.get("file_name").equals(name)).findFirst().orElse(null);
            return json(200, store(states, s, r, row("rom_id", rom, "emulator", r.q("emulator"))));
        }
        if ((g = r.route("GET", "api/(saves|states)/(\\d+)/content")) != null) {
            long id = Long.parseLong(g[1]);
            if (!(g[0].equals("saves") ? saves : states).containsKey(id)) return error(404, "Not found");
            return new Res(200, "application/octet-stream", files.get(id));
        }
        return error(404, "Not found: " + r.method + " " + r.path);
    }

    /** Writes the uploaded file over [existing], or as a new row of [table] with [fields]. */
    private Map<String, Object> store(Map<Long, Map<String, Object>> table, Map<String, Object> existing, Req r, Map<String, Object> fields) {
        Object[] part = filePart(r);
        byte[] bytes = (byte[]) part[1];
        Map<String, Object> s = existing;
        if (s == null) table.put(nextId, s = row("id", nextId++));
        s.putAll(fields);
        String hash = r.q("content_hash");
        s.put("file_name", part[0]);
        s.put("file_size_bytes", (long) bytes.length);
        if (table == saves) s.put("content_hash", hash == null ? md5(bytes) : hash);
        s.put("md5", md5(bytes));
        s.put("updated_at", timestamp(Instant.now()));
        files.put(num(s.get("id")), bytes);
        return s;
    }

    private Map<String, Object> find(long rom, Object slot, Object emulator) {
        for (Map<String, Object> s : saves.values()) {
            if (num(s.get("rom_id")) == rom && Objects.equals(s.get("slot"), slot) && Objects.equals(s.get("emulator"), emulator)) return s;
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private Res negotiate(Map<String, Object> b) {
        List<Map<String, Object>> ops = new ArrayList<>();
        Set<Object> seen = new HashSet<>();
        for (Object o : (List<Object>) b.getOrDefault("saves", List.of())) {
            Map<String, Object> c = (Map<String, Object>) o;
            long rom = num(c.get("rom_id"));
            Map<String, Object> s = find(rom, c.get("slot"), c.get("emulator"));
            if (s != null) seen.add(s.get("id"));
            if (s != null && Objects.equals(s.get("content_hash"), c.get("content_hash"))) continue;
            boolean serverNewer = s != null && time(s.get("updated_at")).isAfter(time(c.get("updated_at")));
            ops.add(serverNewer ? op("download", s, "server copy is newer")
                : op("upload", row("file_name", c.get("file_name"), "id", null, "rom_id", rom, "slot", c.get("slot"), "emulator", c.get("emulator")),
                    s == null ? "not on server" : "device copy is newer"));
        }
        List<Object> romIds = (List<Object>) b.get("rom_ids");
        for (Map<String, Object> s : saves.values()) {
            if (seen.contains(s.get("id"))) continue;
            if (romIds == null ? Boolean.TRUE.equals(b.get("restore_unlisted")) : romIds.contains(s.get("rom_id"))) {
                ops.add(op("download", s, "not on device"));
            }
        }
        long id = nextId++;
        sessions.put(id, row("id", id, "device_id", b.get("device_id"), "operations", ops, "completed", false));
        return json(200, row("session_id", id, "operations", ops));
    }

    private static Map<String, Object> op(String action, Map<String, Object> s, String reason) {
        return row("action", action, "file_name", s.get("file_name"), "save_id", action.equals("download") ? s.get("id") : null,
            "rom_id", s.get("rom_id"), "slot", s.get("slot"), "emulator", s.get("emulator"), "reason", reason);
    }

    private static Instant time(Object iso) {
        String s = String.valueOf(iso);
        try {
            return OffsetDateTime.parse(s).toInstant();
        } catch (RuntimeException e) {
            return LocalDateTime.parse(s).toInstant(ZoneOffset.UTC);
        }
    }

    /** The first file part of a multipart/form-data body, as {file name, bytes}. */
    private static Object[] filePart(Req r) {
        String body = new String(r.body, StandardCharsets.ISO_8859_1);
        Matcher m = Pattern.compile("filename=\"([^\"]*)\"[^\n]*\n(?:[^\r\n]+\r\n)*\r\n").matcher(body);
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(String.valueOf(r.header("Content-Type")));
        if (!m.find() || !b.find()) throw new IllegalArgumentException("no file part");
        int end = body.indexOf("\r\n--" + b.group(1), m.end());
        String name = new String(m.group(1).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
        return new Object[] {name, Arrays.copyOfRange(r.body, m.end(), end)};
    }

    private static Res error(int status, String detail) { return json(status, row("detail", detail, "message", detail)); }
}
