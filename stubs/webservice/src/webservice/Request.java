// Part of the web service stand-in: one multipart/form-data request as the app posts it.
package webservice;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Request {

    /** The form's fields in the order sent; PHP-style names such as credit[0][amount] kept whole. */
    public final Map<String, String> fields = new LinkedHashMap<String, String>();
    /** The logged-in member that sent it (0 before login). */
    public long clientID;

    public Request(byte[] body, String contentType) {
        Matcher b = Pattern.compile("boundary=([^;]+)").matcher(contentType == null ? "" : contentType);
        if (!b.find()) {
            return;
        }
        String text = new String(body, StandardCharsets.UTF_8);
        for (String part : text.split("--" + Pattern.quote(b.group(1).trim()))) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0) {
                continue;
            }
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part.substring(0, head));
            if (name.find()) {
                String value = part.substring(head + 4);
                fields.put(name.group(1), value.endsWith("\r\n") ? value.substring(0, value.length() - 2) : value);
            }
        }
    }

    public Request(Map<String, String> fields) {
        this.fields.putAll(fields);
    }

    public String get(String name) {
        return get(name, "");
    }

    public String get(String name, String otherwise) {
        String value = fields.get(name);
        return value == null ? otherwise : value;
    }

    public double number(String name) {
        return amount(get(name));
    }

    /** An amount as the app sends it: thousands separators dropped, "" for 0. */
    public static double amount(String text) {
        String value = text.replace(",", "").trim();
        return value.isEmpty() ? 0 : Double.parseDouble(value);
    }

    /** The values of name[0], name[1] … (or name[]) in index order. */
    public List<String> list(String name) {
        List<String> values = new ArrayList<String>();
        for (Map<String, String> row : rows(name).values()) {
            values.add(row.get(""));
        }
        return values;
    }

    /** The rows of name[i][field]=value (or name[i]=value, kept under ""), by index i. */
    public TreeMap<Integer, Map<String, String>> rows(String name) {
        TreeMap<Integer, Map<String, String>> rows = new TreeMap<Integer, Map<String, String>>();
        Pattern p = Pattern.compile(Pattern.quote(name) + "\\[(\\d*)\\](?:\\[([^\\]]*)\\])?");
        int next = 0;
        for (Map.Entry<String, String> field : fields.entrySet()) {
            Matcher m = p.matcher(field.getKey());
            if (m.matches()) {
                int index = m.group(1).isEmpty() ? next++ : Integer.parseInt(m.group(1));
                if (!rows.containsKey(index)) {
                    rows.put(index, new LinkedHashMap<String, String>());
                }
                rows.get(index).put(m.group(2) == null ? "" : m.group(2), field.getValue());
            }
        }
        return rows;
    }

    /**
     * The Search screen's filters, searchData[i][searchBy|searchValue|startTs|endTs], by searchBy,
     * plus plain fields of the same names where a screen sends them so.
     */
    public Map<String, Map<String, String>> filters() {
        Map<String, Map<String, String>> filters = new LinkedHashMap<String, Map<String, String>>();
        for (Map<String, String> row : rows("searchData").values()) {
            filters.put(row.get("searchBy"), row);
        }
        return filters;
    }

    /** Whether the filter of this name is absent, or the value is its searchValue (case and spaces aside). */
    public boolean matches(String name, String value) {
        Map<String, String> filter = filters().get(name);
        return filter == null || value.equalsIgnoreCase(filter.get("searchValue").trim());
    }

    /** Whether the date filter of this name is absent, or the timestamp falls within its days. */
    public boolean within(String name, String ts) {
        Map<String, String> filter = filters().get(name);
        return filter == null || within(ts, filter.get("startTs"), filter.get("endTs"));
    }

    /** Whether the time falls from the start day's midnight to the end of the end day (either may be empty). */
    public static boolean within(String ts, String startTs, String endTs) {
        long time = Long.parseLong(ts);
        return (startTs == null || startTs.isEmpty() || time >= Long.parseLong(startTs))
                && (endTs == null || endTs.isEmpty() || time < Long.parseLong(endTs) + 86400);
    }
}
