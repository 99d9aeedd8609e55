/*
 * Part of the stand-in backend (see Backend): the JSON reading and writing that its data files
 * and answers need. Objects are LinkedHashMaps, arrays Lists, numbers Long or Double.
 */
package stubs.backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Json {
    private final String s;
    private int i;

    private Json(String s) {
        this.s = s;
    }

    static Object parse(String text) {
        return new Json(text).value();
    }

    private Object value() {
        skipSpace();
        char c = s.charAt(i);
        if (c == '{') {
            Map<String, Object> map = new LinkedHashMap<>();
            if (close('}')) return map;
            do {
                skipSpace();
                String key = string();
                skipSpace();
                i++; // ':'
                map.put(key, value());
                skipSpace();
            } while (s.charAt(i++) == ',');
            return map;
        }
        if (c == '[') {
            List<Object> list = new ArrayList<>();
            if (close(']')) return list;
            do {
                list.add(value());
                skipSpace();
            } while (s.charAt(i++) == ',');
            return list;
        }
        if (c == '"') return string();
        int start = i;
        while (i < s.length() && ",}] \t\r\n".indexOf(s.charAt(i)) < 0) i++;
        String word = s.substring(start, i);
        switch (word) {
            case "null": return null;
            case "true": return true;
            case "false": return false;
            default: return word.matches("-?\\d+") ? (Object) Long.parseLong(word) : (Object) Double.parseDouble(word);
        }
    }

    /** Steps over the opening bracket; true (and steps over the closing one) when the container is empty. */
    private boolean close(char end) {
        i++;
        skipSpace();
        if (s.charAt(i) != end) return false;
        i++;
        return true;
    }

    private String string() {
        StringBuilder b = new StringBuilder();
        i++;
        for (char c; (c = s.charAt(i++)) != '"'; b.append(c)) {
            if (c != '\\') continue;
            c = s.charAt(i++);
            if (c == 'u') {
                c = (char) Integer.parseInt(s.substring(i, i + 4), 16);
                i += 4;
            } else {
                int k = "bfnrt".indexOf(c);
                if (k >= 0) c = "\b\f\n\r\t".charAt(k);
            }
        }
        return b.toString();
    }

    private void skipSpace() {
        while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
    }

    static String write(Object v) {
        StringBuilder b = new StringBuilder();
        write(b, v);
        return b.toString();
    }

    private static void write(StringBuilder b, Object v) {
        if (v instanceof Map) {
            String sep = "{";
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                b.append(sep);
                quote(b, e.getKey().toString());
                b.append(':');
                write(b, e.getValue());
                sep = ",";
            }
            b.append(sep.equals("{") ? "{}" : "}");
        } else if (v instanceof List) {
            String sep = "[";
            for (Object o : (List<?>) v) {
                b.append(sep);
                write(b, o);
                sep = ",";
            }
            b.append(sep.equals("[") ? "[]" : "]");
        } else if (v instanceof String) {
            quote(b, (String) v);
        } else {
            b.append(v); // numbers, booleans, null
        }
    }

    private static void quote(StringBuilder b, String s) {
        b.append('"');
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') b.append('\\').append(c);
            else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
            else b.append(c);
        }
        b.append('"');
    }
}
