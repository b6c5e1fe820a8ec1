// Stand-in support, not a real service: the part of PostgREST's query language the Supabase stand-in
// serves (filters, or groups, order with embedded columns and nulls, select with embeds).
package app.evterix.stubs;

import java.util.*;
import java.util.regex.*;

/**
 * Filters, orders and projects in-memory rows the way PostgREST reads its query string, but covers
 * only the operators listed in test. Unlike PostgREST, a top-level and= group or an and()/or()
 * nested inside or= is not understood. An unknown operator throws. Lists given to in are split at
 * commas without honouring double-quoted values.
 */
final class Rest {
    private Rest() {}

    private static final Set<String> RESERVED = Set.of("select", "order", "limit", "offset");
    /** Keys of a row that hold embedded resources, not columns. */
    private static final Set<String> EMBEDS = Set.of("platforms", "games", "game_stats", "profiles");

    private record Sel(String name, List<Sel> sub) {}

    /** The rows matching every filter parameter of [r]. */
    static List<Map<String, Object>> filter(List<Map<String, Object>> rows, StubServer.Req r) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> row : rows) {
            boolean ok = true;
            for (String[] kv : r.query) {
                if (RESERVED.contains(kv[0])) continue;
                ok &= kv[0].equals("or") ? any(row, kv[1]) : test(row.get(kv[0]), kv[1]);
            }
            if (ok) out.add(row);
        }
        return out;
    }

    /** or=(col.op.value,...): true when any condition holds. */
    private static boolean any(Map<String, Object> row, String spec) {
        for (String cond : split(spec.substring(1, spec.length() - 1))) {
            int dot = cond.indexOf('.');
            if (test(row.get(cond.substring(0, dot)), cond.substring(dot + 1))) return true;
        }
        return false;
    }

    /** Splits at commas outside parentheses. */
    private static List<String> split(String s) {
        List<String> out = new ArrayList<>();
        int depth = 0, start = 0;
        for (int k = 0; k < s.length(); k++) {
            char c = s.charAt(k);
            if (c == '(') depth++;
            else if (c == ')') depth--;
            else if (c == ',' && depth == 0) { out.add(s.substring(start, k)); start = k + 1; }
        }
        out.add(s.substring(start));
        return out;
    }

    static boolean test(Object v, String expr) {
        boolean not = expr.startsWith("not.");
        if (not) expr = expr.substring(4);
        int dot = expr.indexOf('.');
        if (dot < 0) throw new IllegalArgumentException("bad filter " + expr);
        String op = expr.substring(0, dot), arg = expr.substring(dot + 1);
        if (op.equals("is")) return not != (arg.equals("null") ? v == null : String.valueOf(v).equals(arg));
        if (v == null) return false; // SQL: a comparison with null is never true
        boolean ok = switch (op) {
            case "eq" -> cmp(v, arg) == 0;
            case "neq" -> cmp(v, arg) != 0;
            case "gt" -> cmp(v, arg) > 0;
            case "gte" -> cmp(v, arg) >= 0;
            case "lt" -> cmp(v, arg) < 0;
            case "lte" -> cmp(v, arg) <= 0;
            case "like", "ilike" -> Pattern.compile(glob(arg), op.equals("ilike") ? Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE : 0)
                .matcher(v.toString()).matches();
            case "in" -> split(arg.substring(1, arg.length() - 1)).stream().anyMatch(a -> cmp(v, a) == 0);
            default -> throw new IllegalArgumentException("unknown operator " + op);
        };
        return not != ok;
    }

    private static String glob(String p) {
        StringBuilder b = new StringBuilder();
        for (char c : p.toCharArray()) {
            if (c == '*' || c == '%') b.append(".*");
            else if (c == '_') b.append('.');
            else b.append(Pattern.quote(String.valueOf(c)));
        }
        return b.toString();
    }

    private static int cmp(Object v, String arg) {
        return v instanceof Number n ? Double.compare(n.doubleValue(), Double.parseDouble(arg)) : v.toString().compareTo(arg);
    }

    /** PostgREST's order: "col.desc.nullslast,other"; col may name an embedded column as "embed(col)". */
    static Comparator<Map<String, Object>> order(String spec) {
        Comparator<Map<String, Object>> c = (a, b) -> 0;
        for (String term : spec.split(",")) {
            String[] p = term.split("\\.");
            String col = p[0];
            boolean desc = p.length > 1 && p[1].equals("desc");
            boolean nullsFirst = term.endsWith(".nullsfirst") || desc && !term.endsWith(".nullslast");
            c = c.thenComparing((a, b) -> {
                Object x = column(a, col), y = column(b, col);
                if (x == null || y == null) return x == y ? 0 : (x == null) == nullsFirst ? -1 : 1;
                int r = x instanceof Number n && y instanceof Number m ? Double.compare(n.doubleValue(), m.doubleValue())
                    : String.CASE_INSENSITIVE_ORDER.thenComparing(Comparator.naturalOrder()).compare(x.toString(), y.toString());
                return desc ? -r : r;
            });
        }
        return c;
    }

    @SuppressWarnings("unchecked")
    private static Object column(Map<String, Object> row, String col) {
        int open = col.indexOf('(');
        if (open < 0) return row.get(col);
        Map<String, Object> embedded = (Map<String, Object>) row.get(col.substring(0, open));
        return embedded == null ? null : embedded.get(col.substring(open + 1, col.length() - 1));
    }

    /** The rows cut to a select list such as "id,platforms(slug,name),games(count)" (null = "*"). */
    static List<Map<String, Object>> project(List<Map<String, Object>> rows, String select) {
        // Unlike PostgREST, aliases such as alias:col and casts such as col::text are not parsed
        // here. Such a name is looked up whole as a column, so it fails with "column … does not
        // exist".
        List<Sel> sel = parse(select == null || select.isBlank() ? "*" : select.replace(" ", ""), new int[1]);
        return rows.stream().map(x -> project(x, sel)).toList();
    }

    private static List<Sel> parse(String s, int[] at) {
        List<Sel> out = new ArrayList<>();
        while (at[0] < s.length()) {
            int start = at[0];
            while (at[0] < s.length() && ",()".indexOf(s.charAt(at[0])) < 0) at[0]++;
            String name = s.substring(start, at[0]);
            List<Sel> sub = null;
            if (at[0] < s.length() && s.charAt(at[0]) == '(') {
                at[0]++;
                sub = parse(s, at);
                at[0]++;
            }
            out.add(new Sel(name, sub));
            if (at[0] >= s.length() || s.charAt(at[0]) == ')') break;
            at[0]++;
        }
        return out;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> project(Map<String, Object> row, List<Sel> sels) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (Sel s : sels) {
            if (s.name.equals("*")) {
                row.forEach((k, v) -> { if (!EMBEDS.contains(k)) out.put(k, v); });
                continue;
            }
            if (!row.containsKey(s.name)) throw new IllegalArgumentException("column " + s.name + " does not exist");
            Object v = row.get(s.name);
            if (s.sub == null || v == null) out.put(s.name, v);
            else if (v instanceof List<?> l) out.put(s.name, s.sub.size() == 1 && s.sub.get(0).name.equals("count")
                ? List.of(Map.of("count", l.size()))
                : l.stream().map(e -> project((Map<String, Object>) e, s.sub)).toList());
            else out.put(s.name, project((Map<String, Object>) v, s.sub));
        }
        return out;
    }
}
