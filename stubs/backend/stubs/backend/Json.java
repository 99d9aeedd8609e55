/*
 * Part of the stand-in backend (see Backend): reads its JSON data files and writes its answers.
 * Objects are LinkedHashMaps, arrays Lists, numbers Long or Double.
 */
package stubs.backend;

import java.util.*;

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
        char c = next();
        if (c == '{' || c == '[') {
            Map<String, Object> map = new LinkedHashMap<>();
            List<Object> list = new ArrayList<>();
            i++;
            if (next() != (c == '{' ? '}' : ']')) {
                do {
                    if (c == '[') list.add(value());
                    else {
                        String key = string();
                        next();
                        i++; // ':'
                        map.put(key, value());
                    }
                } while (next() == ',' && ++i > 0);
            }
            i++;
            return c == '{' ? map : list;
        }
        if (c == '"') return string();
        int start = i;
        while (i < s.length() && ",}] \t\r\n".indexOf(s.charAt(i)) < 0) i++;
        String word = s.substring(start, i);
        if (word.matches("null|true|false")) return word.equals("null") ? null : Boolean.valueOf(word);
        return word.matches("-?\\d+") ? (Object) Long.valueOf(word) : (Object) Double.valueOf(word);
    }

    private char next() {
        while (Character.isWhitespace(s.charAt(i))) i++;
        return s.charAt(i);
    }

    private String string() {
        StringBuilder b = new StringBuilder();
        next();
        i++;
        for (char c; (c = s.charAt(i++)) != '"'; b.append(c)) {
            if (c != '\\') continue;
            c = s.charAt(i++);
            if (c == 'u') c = (char) Integer.parseInt(s.substring(i, i += 4), 16);
            else if ("bfnrt".indexOf(c) >= 0) c = "\b\f\n\r\t".charAt("bfnrt".indexOf(c));
        }
        return b.toString();
    }

    static String write(Object v) {
        if (v instanceof String) {
            StringBuilder b = new StringBuilder("\"");
            for (char c : ((String) v).toCharArray()) {
                b.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
            }
            return b.append('"').toString();
        }
        StringJoiner j;
        if (v instanceof Map) {
            j = new StringJoiner(",", "{", "}");
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) j.add(write(e.getKey().toString()) + ":" + write(e.getValue()));
        } else if (v instanceof List) {
            j = new StringJoiner(",", "[", "]");
            for (Object o : (List<?>) v) j.add(write(o));
        } else {
            return String.valueOf(v); // numbers, booleans, null
        }
        return j.toString();
    }
}
