// Part of the web service stand-in: its data, tables of rows held in memory and seeded from a plain
// text file (one row a line: the table's name, then tab-separated field=value pairs).
package webservice;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Db {

    private final Map<String, List<Map<String, String>>> tables = new LinkedHashMap<String, List<Map<String, String>>>();

    public static Db load(File seed) throws IOException {
        Db db = new Db();
        for (String line : Files.readAllLines(seed.toPath(), StandardCharsets.UTF_8)) {
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] cells = line.split("\t");
            Map<String, String> row = new LinkedHashMap<String, String>();
            for (int i = 1; i < cells.length; i++) {
                int eq = cells[i].indexOf('=');
                row.put(cells[i].substring(0, eq), cells[i].substring(eq + 1));
            }
            db.insert(cells[0].trim(), row);
        }
        return db;
    }

    public List<Map<String, String>> rows(String table) {
        if (!tables.containsKey(table)) {
            tables.put(table, new ArrayList<Map<String, String>>());
        }
        return tables.get(table);
    }

    /** The rows whose field equals the value. */
    public List<Map<String, String>> where(String table, String field, Object value) {
        List<Map<String, String>> found = new ArrayList<Map<String, String>>();
        for (Map<String, String> row : rows(table)) {
            if (String.valueOf(value).equals(row.get(field))) {
                found.add(row);
            }
        }
        return found;
    }

    /** The first row whose field equals the value, or null. */
    public Map<String, String> find(String table, String field, Object value) {
        List<Map<String, String>> found = where(table, field, value);
        return found.isEmpty() ? null : found.get(0);
    }

    /** Adds the row, giving it the next ID when it has none, and returns it. */
    public Map<String, String> insert(String table, Map<String, String> row) {
        if (!row.containsKey("ID")) {
            long max = 0;
            for (Map<String, String> other : rows(table)) {
                max = Math.max(max, Long.parseLong(other.get("ID")));
            }
            Map<String, String> withId = new LinkedHashMap<String, String>();
            withId.put("ID", String.valueOf(max + 1));
            withId.putAll(row);
            row = withId;
        }
        rows(table).add(row);
        return row;
    }

    /** A row built from field, value pairs. */
    public static Map<String, String> row(Object... pairs) {
        Map<String, String> row = new LinkedHashMap<String, String>();
        for (int i = 0; i < pairs.length; i += 2) {
            row.put(String.valueOf(pairs[i]), String.valueOf(pairs[i + 1]));
        }
        return row;
    }

    /** The rows, newest (by createdOn, then ID) first. */
    public static List<Map<String, String>> newestFirst(List<Map<String, String>> rows) {
        List<Map<String, String>> sorted = new ArrayList<Map<String, String>>(rows);
        sorted.sort((a, b) -> {
            int byDate = Long.compare(Long.parseLong(b.get("createdOn")), Long.parseLong(a.get("createdOn")));
            return byDate != 0 ? byDate : Long.compare(Long.parseLong(b.get("ID")), Long.parseLong(a.get("ID")));
        });
        return sorted;
    }

    /** The sum of the field over the rows. */
    public static double sum(List<Map<String, String>> rows, String field) {
        double sum = 0;
        for (Map<String, String> row : rows) {
            sum += Double.parseDouble(row.get(field));
        }
        return sum;
    }

    /** The page (from 1) of 50 rows, the app's page size. */
    public static <T> List<T> page(List<T> rows, String pageNumber) {
        int page = pageNumber.isEmpty() ? 1 : Integer.parseInt(pageNumber);
        int from = Math.min(rows.size(), (page - 1) * 50);
        return new ArrayList<T>(rows.subList(from, Math.min(rows.size(), from + 50)));
    }
}
