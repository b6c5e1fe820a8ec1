import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

/**
 * Build step run by antrun in `initialize`: puts the AARs' classes on the class paths, compiles the app's and
 * the libraries' resources with Debian's aapt (v1), writes the libraries' R classes and Robolectric's test config.
 * Inputs: target/aar/{main,test}-{aars,jars}.txt from dependency:build-classpath. Argument: framework-res.apk.
 */
public class Prep {
  static final Path T = Paths.get("target"), A = T.resolve("aar");

  public static void main(String[] args) throws Exception {
    String sep = File.pathSeparator;
    List<String> mainAars = list("main-aars.txt"), testAars = list("test-aars.txt");
    Path jars = Files.createDirectories(A.resolve("jars")), res = A.resolve("res");
    Map<String, List<String>> jarsOf = new LinkedHashMap<>();
    List<String> packages = new ArrayList<>(), resDirs = new ArrayList<>();
    boolean fresh = !Files.exists(A.resolve("done")) || Files.getLastModifiedTime(A.resolve("done")).toMillis()
        < Files.getLastModifiedTime(Paths.get("pom.xml")).toMillis();
    for (String aar : testAars) {
      String name = Paths.get(aar).getFileName().toString().replaceAll("\\.aar$", "");
      List<String> out = new ArrayList<>();
      try (ZipFile z = new ZipFile(aar)) {
        for (ZipEntry e : Collections.list(z.entries())) {
          String n = e.getName();
          if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
            Path p = jars.resolve(name + (n.equals("classes.jar") ? "" : "-" + n.substring(5, n.length() - 4)) + ".jar");
            if (fresh) copy(z, e, p);
            out.add(p.toAbsolutePath().toString());
          } else if (n.startsWith("res/") && !e.isDirectory()) {
            Path p = res.resolve(name).resolve(n);
            if (fresh) {
              copy(z, e, p);
              if (n.startsWith("res/values") && n.endsWith(".xml")) rewriteValues(p);
            }
          } else if (n.equals("AndroidManifest.xml")) {
            String m = new String(z.getInputStream(e).readAllBytes(), "UTF-8");
            Matcher pm = Pattern.compile("package=\"([^\"]+)\"").matcher(m);
            ZipEntry rt = z.getEntry("R.txt");
            if (pm.find() && rt != null && rt.getSize() != 0 && !packages.contains(pm.group(1))) packages.add(pm.group(1));
          }
        }
      }
      if (Files.isDirectory(res.resolve(name).resolve("res"))) resDirs.add(res.resolve(name).resolve("res").toString());
      jarsOf.put(aar, out);
    }
    Path gen = T.resolve("generated-sources/r");
    {
      deleteTree(gen);
      Files.createDirectories(gen);
      List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
          "-M", "src/main/AndroidManifest.xml", "-I", args[0], "-F", A.resolve("resources.ap_").toString(),
          "-J", gen.toString(), "--output-text-symbols", A.toString(), "-A", "src/main/assets",
          "--extra-packages", String.join(":", packages), "-S", "src/main/res"));
      for (String d : resDirs) { cmd.add("-S"); cmd.add(d); }
      Process p = new ProcessBuilder(cmd).inheritIO().start();
      if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");
      Files.delete(gen.resolve("app/evterix/R.java"));
      try (var s = Files.walk(gen)) {
        for (Path r : s.filter(f -> f.toString().endsWith("R.java")).toList()) putBackLStar(r);
      }
      checkIds();
      if (fresh) Files.writeString(A.resolve("done"), "");
    }
    List<String> mainCp = new ArrayList<>(list("main-jars.txt")), testCp = new ArrayList<>(list("test-jars.txt"));
    List<String> testAarJars = new ArrayList<>();
    for (String aar : mainAars) mainCp.addAll(jarsOf.get(aar));
    for (String aar : testAars) { testCp.addAll(jarsOf.get(aar)); testAarJars.addAll(jarsOf.get(aar)); }
    Properties props = new Properties();
    props.setProperty("main.classpath", String.join(sep, mainCp));
    props.setProperty("test.classpath", String.join(sep, testCp));
    props.setProperty("test.aarjars", String.join(",", testAarJars));
    try (Writer w = Files.newBufferedWriter(A.resolve("classpath.properties"))) { props.store(w, null); }
    Path cfg = Files.createDirectories(T.resolve("test-classes/com/android/tools"));
    Files.writeString(cfg.resolve("test_config.properties"),
        "android_merged_manifest=" + Paths.get("src/main/AndroidManifest.xml").toAbsolutePath() + "\n"
            + "android_resource_apk=" + A.resolve("resources.ap_").toAbsolutePath() + "\n"
            + "android_custom_package=app.evterix\n");
  }

  static List<String> list(String f) throws IOException {
    String s = Files.readString(A.resolve(f)).trim();
    return s.isEmpty() ? List.of() : Arrays.asList(s.split(File.pathSeparator));
  }

  static void copy(ZipFile z, ZipEntry e, Path p) throws IOException {
    Files.createDirectories(p.getParent());
    try (InputStream in = z.getInputStream(e)) { Files.copy(in, p, StandardCopyOption.REPLACE_EXISTING); }
  }

  /** aapt v1 knows neither aapt2's `<id name="x"/>` nor the API 31 attribute android:lStar. */
  static void rewriteValues(Path p) throws IOException {
    String s = Files.readString(p);
    String t = s.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item name=\"$1\" type=\"id\"/>")
        .replaceAll("<attr name=\"android:lStar\"\\s*/>", "");
    if (!t.equals(s)) Files.writeString(p, t);
  }

  /** Puts android:lStar (0x01010647) back into R.styleable.ColorStateListItem, shifting the indexes after it. */
  static void putBackLStar(Path r) throws IOException {
    String s = Files.readString(r);
    Matcher m = Pattern.compile("public static (final )?int\\[\\] ColorStateListItem\\s*=\\s*\\{([^}]*)\\};").matcher(s);
    if (!m.find()) return;
    List<String> ids = new ArrayList<>();
    for (String x : m.group(2).split(",")) if (!x.isBlank()) ids.add(x.trim());
    int at = 0;
    while (at < ids.size() && Long.decode(ids.get(at)) < 0x01010647L) at++;
    ids.add(at, "0x01010647");
    StringBuilder b = new StringBuilder(s.substring(0, m.start(2))).append(String.join(", ", ids)).append(s.substring(m.end(2)));
    s = b.toString();
    Matcher f = Pattern.compile("(public static (final )?int ColorStateListItem_(\\w+)\\s*=\\s*)(\\d+);").matcher(s);
    StringBuilder o = new StringBuilder();
    while (f.find()) {
      int i = Integer.parseInt(f.group(4));
      f.appendReplacement(o, Matcher.quoteReplacement(f.group(1) + (i >= at ? i + 1 : i) + ";"));
    }
    f.appendTail(o);
    s = o.toString().replaceFirst("(public static (final )?int ColorStateListItem_\\w+\\s*=\\s*\\d+;)",
        "public static int ColorStateListItem_android_lStar = " + at + ";\n    $1");
    Files.writeString(r, s);
  }

  /** The checked-in R.java is the app's R: aapt must have given every resource the same number. */
  static void checkIds() throws IOException {
    Map<String, String> want = new HashMap<>();
    String type = null;
    for (String l : Files.readAllLines(Paths.get("src/main/java/app/evterix/R.java"))) {
      Matcher c = Pattern.compile("class (\\w+)").matcher(l), f = Pattern.compile("int (\\w+) = (\\d+);").matcher(l);
      if (c.find() && !c.group(1).equals("R")) type = c.group(1);
      else if (f.find()) want.put(type + "/" + f.group(1), String.format("0x%08x", Long.parseLong(f.group(2))));
    }
    for (String l : Files.readAllLines(A.resolve("R.txt"))) {
      String[] p = l.split(" ");
      String w = want.get(p[1] + "/" + p[2]);
      if (!p[0].equals("int[]") && !p[1].equals("styleable") && w != null && !w.equals(p[3]))
        throw new IllegalStateException("resource " + p[1] + "/" + p[2] + " is " + p[3] + ", R.java says " + w);
    }
  }

  static void deleteTree(Path p) throws IOException {
    if (!Files.exists(p)) return;
    try (var s = Files.walk(p)) {
      for (Path x : s.sorted(Comparator.reverseOrder()).toList()) Files.delete(x);
    }
  }
}
