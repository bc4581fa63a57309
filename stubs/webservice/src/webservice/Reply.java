// Part of the web service stand-in: the reply XML the app parses, written compact (no whitespace
// between tags), or a raw body for the language table and the base64 downloads.
package webservice;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Reply {

    /** An element of the reply: text or child elements. */
    public static class Node {
        final String name;
        final String text;
        final List<Node> children = new ArrayList<Node>();

        Node(String name, String text) {
            this.name = name;
            this.text = text;
        }

        /** Adds a text element and returns this node. */
        public Node add(String name, Object value) {
            children.add(new Node(name, value == null ? "" : String.valueOf(value)));
            return this;
        }

        /** Adds one text element per field of the row and returns this node. */
        public Node addAll(Map<String, String> row) {
            for (Map.Entry<String, String> field : row.entrySet()) {
                add(field.getKey(), field.getValue());
            }
            return this;
        }

        /** Adds an element that holds others, and returns it. */
        public Node child(String name) {
            Node child = new Node(name, null);
            children.add(child);
            return child;
        }

        /** Adds an element holding one item element per row, each with the row's fields. */
        public Node rows(String name, List<Map<String, String>> rows) {
            Node list = child(name);
            for (Map<String, String> row : rows) {
                list.child("item").addAll(row);
            }
            return this;
        }

        void write(StringBuilder out, boolean encode) {
            out.append('<').append(name).append('>');
            if (text != null) {
                out.append(escape(encode ? encode(text) : text));
            }
            for (Node child : children) {
                child.write(out, encode);
            }
            out.append("</").append(name).append('>');
        }
    }

    private final String status;
    private final String code;
    private final String message;
    private final String raw;
    /** The data the app reads. */
    public final Node data = new Node("data", null);
    private boolean flat;

    private Reply(String status, String code, String message, String raw) {
        this.status = status;
        this.code = code;
        this.message = message;
        this.raw = raw;
    }

    public static Reply ok() {
        return new Reply("ok", "0", "OK", null);
    }

    public static Reply ok(String message) {
        return new Reply("ok", "0", message, null);
    }

    public static Reply error(String code, String message) {
        return new Reply("error", code, message, null);
    }

    /** A reply refused with a message for the member (code 1). */
    public static Reply refuse(String message) {
        return error("1", message);
    }

    public static Reply raw(String body) {
        return new Reply(null, null, null, body);
    }

    /** For commands the app parses flat: their data values are URL-decoded, so they go URL-encoded. */
    public Reply flat() {
        flat = true;
        return this;
    }

    @Override
    public String toString() {
        if (raw != null) {
            return raw;
        }
        StringBuilder out = new StringBuilder("<response>");
        out.append("<status>").append(status).append("</status>");
        out.append("<code>").append(code).append("</code>");
        out.append("<statusMsg>").append(escape(encode(message))).append("</statusMsg>");
        data.write(out, flat);
        return out.append("</response>").toString();
    }

    static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
