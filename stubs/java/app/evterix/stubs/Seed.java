// Stand-in support, not real data: the seed catalogue (stubs/seed) the stand-in servers start from.
// catalog.json gives platforms, hand-written games, profiles and ratings plus a "series" rule that
// generates one platform's many games; roms/ holds the files of downloadable games (a folder is a
// multi-file game, served zipped); firmware/<platform slug>/ holds that platform's firmware files.
package app.evterix.stubs;

import java.io.*;
import java.nio.file.*;
import java.time.*;
import java.util.*;
import java.util.stream.*;
import java.util.zip.*;

final class Seed {
    record Blob(long id, String name, byte[] bytes, String md5, boolean zipped) {}

    final List<Map<String, Object>> platforms = new ArrayList<>(), games = new ArrayList<>(), profiles = new ArrayList<>(),
        ratings = new ArrayList<>();
    /** game id -> {downloads, plays} counted before the stand-in started. */
    final Map<Long, long[]> baseStats = new HashMap<>();
    final Map<Long, Blob> roms = new HashMap<>();
    final Map<Long, List<Blob>> firmware = new HashMap<>();

    /** Reads the folder named by the system property evterix.stubs.seed, else stubs/seed. */
    @SuppressWarnings("unchecked")
    static Seed load() throws IOException {
        Path dir = Path.of(System.getProperty("evterix.stubs.seed", "stubs/seed"));
        Map<String, Object> c = (Map<String, Object>) Json.parse(Files.readString(dir.resolve("catalog.json")));
        Seed s = new Seed();
        s.platforms.addAll((List<Map<String, Object>>) c.get("platforms"));
        s.profiles.addAll((List<Map<String, Object>>) c.get("profiles"));
        s.ratings.addAll((List<Map<String, Object>>) c.get("ratings"));
        ((List<Map<String, Object>>) c.get("games")).forEach(s::add);
        s.series((Map<String, Object>) c.get("series"));
        for (Map<String, Object> g : s.games) {
            Path f = dir.resolve("roms").resolve((String) g.get("fs_name"));
            if (!Files.exists(f)) continue;
            boolean zip = Files.isDirectory(f);
            byte[] b = zip ? zip(f) : Files.readAllBytes(f);
            long id = num(g.get("id"));
            s.roms.put(id, new Blob(id, f.getFileName() + (zip ? ".zip" : ""), b, StubServer.md5(b), zip));
            g.put("size_bytes", (long) b.length);
            g.put("has_multiple_files", zip);
        }
        long fid = 1;
        for (Map<String, Object> p : s.platforms) {
            Path d = dir.resolve("firmware").resolve((String) p.get("slug"));
            if (!Files.isDirectory(d)) continue;
            List<Blob> list = new ArrayList<>();
            try (Stream<Path> files = Files.list(d).sorted()) {
                for (Path f : (Iterable<Path>) files::iterator) {
                    byte[] b = Files.readAllBytes(f);
                    list.add(new Blob(fid++, f.getFileName().toString(), b, StubServer.md5(b), false));
                }
            }
            s.firmware.put(num(p.get("id")), list);
        }
        return s;
    }

    /** Adds a game row; its "downloads" and "plays" become base stats, not columns. */
    private void add(Map<String, Object> g) {
        long downloads = num(g.getOrDefault("downloads", 0L)), plays = num(g.getOrDefault("plays", 0L));
        g.keySet().removeAll(List.of("downloads", "plays"));
        g.putIfAbsent("size_bytes", 0L);
        g.put("has_multiple_files", false);
        if (downloads + plays > 0) baseStats.put(num(g.get("id")), new long[] {downloads, plays});
        games.add(g);
    }

    /** Generates count games on one platform from word lists; a quarter have no Chinese title. */
    @SuppressWarnings("unchecked")
    private void series(Map<String, Object> r) {
        List<Object> adj = (List<Object>) r.get("adjectives"), noun = (List<Object>) r.get("nouns"),
            adjZh = (List<Object>) r.get("adjectives_zh"), nounZh = (List<Object>) r.get("nouns_zh"),
            regions = (List<Object>) r.get("regions");
        long first = num(r.get("first_id"));
        int count = (int) num(r.get("count"));
        for (int i = 0; i < count; i++) {
            int a = i % adj.size(), n = (i / adj.size()) % noun.size();
            String title = adj.get(a) + " " + noun.get(n);
            String zh = i % 4 == 3 ? null : adjZh.get(a) + "" + nounZh.get(n);
            List<Object> reg = (List<Object>) regions.get(i % regions.size());
            boolean stats = i % 5 != 4;
            add(StubServer.row("id", first + i, "platform_id", r.get("platform_id"), "title", title, "title_zh", zh,
                "summary", "《" + (zh == null ? title : zh) + "》：种子数据生成的示例游戏。", "regions", reg,
                "size_bytes", 131072L * (1 + (i * 7) % 16), "fs_name", title + " (" + String.join(", ", (List<String>) (List<?>) reg) + ")." + r.get("ext"),
                "downloads", stats ? (i * 37L) % 500 : 0L, "plays", stats ? (i * 53L) % 900 : 0L));
            for (int k = 0; stats && k < profiles.size(); k++) {
                if ((i + k) % 4 != 0) continue;
                ratings.add(StubServer.row("game_id", first + i, "user_id", profiles.get(k).get("id"),
                    "score", 1 + ((i * 3 + k) % 9) / 2.0, "review", i % 3 == 0 ? "很好玩：" + (zh == null ? title : zh) : null,
                    "created_at", stamp(i, k), "updated_at", stamp(i, k)));
            }
        }
    }

    private static String stamp(int day, int hour) {
        return StubServer.timestamp(Instant.parse("2024-01-01T00:00:00Z").plusSeconds(day * 86400L + hour * 3600L));
    }

    /** A folder as a zip with its files at the root, entries sorted and undated so the bytes are stable. */
    private static byte[] zip(Path dir) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(out); Stream<Path> files = Files.list(dir).sorted()) {
            for (Path f : (Iterable<Path>) files::iterator) {
                ZipEntry e = new ZipEntry(f.getFileName().toString());
                e.setTime(0);
                z.putNextEntry(e);
                z.write(Files.readAllBytes(f));
                z.closeEntry();
            }
        }
        return out.toByteArray();
    }

    Map<String, Object> game(long id) {
        for (Map<String, Object> g : games) if (num(g.get("id")) == id) return g;
        return null;
    }

    Map<String, Object> platform(long id) {
        for (Map<String, Object> p : platforms) if (num(p.get("id")) == id) return p;
        return null;
    }

    private static long num(Object o) { return StubServer.num(o); }
}
