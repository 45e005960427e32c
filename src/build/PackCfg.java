import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

/**
 * Packs the plain source of the resource /cfg (the *.txt files of src/main/cfg) into the bytes GlobalState.loadSlots
 * reads: values 0..1287, then ints 1288..4516, padded to the length GlobalState.initialize asks for.
 * Run: java src/build/PackCfg.java SOURCE_FOLDER OUTPUT
 *
 * Source lines ('#' starts a comment outside quotes):
 *   ID = int N            Integer (N decimal or 0x..; negative allowed)
 *   ID = str "text"       String (ids 302..931: raw bytes); escapes \n \t \0 \\ \" \xHH, and backslash-u HHHH
 *   ID = hex HH HH ..     raw bytes
 *   ID = null             null (not for ids 302..931)
 *   ID = ints N N ..      ints at ID, ID+1, ... (ids 1288..4516)
 *   blob OFFSET "text"    text at OFFSET in the text blob of slot 302 (gaps are filled with '.')
 * An id not given is int 0 (ids 0..301 and 1288..), "" (302..931) or null (932..1287).
 */
public final class PackCfg {

    static final int VALUES = 1288, LAST = 4516, LENGTH = 38599, BLOB = 302;

    public static void main(String[] args) throws Exception {
        Object[] values = new Object[LAST + 1];
        byte[] blob = new byte[8191];
        boolean[] written = new boolean[blob.length];
        int blobLength = 0;
        java.io.File[] sources = new java.io.File(args[0]).listFiles((dir, name) -> name.endsWith(".txt"));
        java.util.Arrays.sort(sources);
        for (java.io.File source : sources) {
        List<String> lines = Files.readAllLines(source.toPath(), StandardCharsets.UTF_8);
        for (int n = 0; n < lines.size(); n++) {
            String line = stripComment(lines.get(n)).trim();
            if (line.isEmpty()) {
                continue;
            }
            try {
                if (line.startsWith("blob ")) {
                    String rest = line.substring(5).trim();
                    int space = rest.indexOf(' ');
                    int offset = Integer.parseInt(rest.substring(0, space));
                    byte[] text = unquote(rest.substring(space + 1).trim());
                    for (int i = 0; i < text.length; i++) {
                        if (written[offset + i] && blob[offset + i] != text[i]) {
                            throw new IllegalArgumentException("blob text disagrees at " + (offset + i));
                        }
                        blob[offset + i] = text[i];
                        written[offset + i] = true;
                    }
                    blobLength = Math.max(blobLength, offset + text.length);
                    continue;
                }
                int eq = line.indexOf('=');
                int id = Integer.parseInt(line.substring(0, eq).trim());
                String rest = line.substring(eq + 1).trim();
                int space = rest.indexOf(' ');
                String kind = space < 0 ? rest : rest.substring(0, space);
                String arg = space < 0 ? "" : rest.substring(space + 1).trim();
                if (kind.equals("ints")) {
                    for (String number : arg.split("\\s+")) {
                        put(values, id++, Integer.valueOf(number(number)), true);
                    }
                } else if (kind.equals("int")) {
                    put(values, id, Integer.valueOf(number(arg)), true);
                } else if (kind.equals("str")) {
                    put(values, id, unquote(arg), false);
                } else if (kind.equals("hex")) {
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    for (String hex : arg.split("\\s+")) {
                        bytes.write(Integer.parseInt(hex, 16));
                    }
                    put(values, id, bytes.toByteArray(), false);
                } else if (kind.equals("null")) {
                    if (id >= 302 && id < 932) {
                        throw new IllegalArgumentException("ids 302..931 cannot be null");
                    }
                    put(values, id, "null".getBytes(StandardCharsets.US_ASCII), false);
                } else {
                    throw new IllegalArgumentException("unknown kind " + kind);
                }
            } catch (RuntimeException e) {
                throw new IllegalArgumentException(source + ":" + (n + 1) + ": " + e.getMessage(), e);
            }
        }
        }
        if (blobLength > 0) {
            for (int i = 0; i < blobLength; i++) {
                if (!written[i]) {
                    blob[i] = '.';
                }
            }
            put(values, BLOB, java.util.Arrays.copyOf(blob, blobLength), false);
        }
        if (values[0] instanceof Integer && (Integer) values[0] == 3097) {
            throw new IllegalArgumentException("slot 0 must not hold the saved-settings marker 3097");
        }
        if (values[1125] != null) {
            throw new IllegalArgumentException("slot 1125 must be empty");
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int id = 0; id < VALUES; id++) {
            Object value = values[id];
            if (value == null) {
                value = id < 302 ? (Object) 0 : id < 932 ? new byte[0] : "null".getBytes(StandardCharsets.US_ASCII);
            }
            if (value instanceof Integer) {
                writeInt(out, (Integer) value);
            } else {
                byte[] bytes = (byte[]) value;
                if (bytes.length < 64) {
                    out.write(0xC0 | bytes.length);
                } else if (bytes.length < 8192) {
                    out.write(0x80 | bytes.length >> 8);
                    out.write(bytes.length);
                } else {
                    throw new IllegalArgumentException("value " + id + " longer than 8191 bytes");
                }
                out.write(bytes);
            }
        }
        for (int id = VALUES; id <= LAST; id++) {
            writeInt(out, values[id] == null ? 0 : (Integer) values[id]);
        }
        if (out.size() > LENGTH) {
            throw new IllegalArgumentException("/cfg is " + out.size() + " bytes, more than " + LENGTH);
        }
        byte[] bytes = java.util.Arrays.copyOf(out.toByteArray(), LENGTH);
        Files.createDirectories(Paths.get(args[1]).toAbsolutePath().getParent());
        try (FileOutputStream file = new FileOutputStream(args[1])) {
            file.write(bytes);
        }
    }

    private static void put(Object[] values, int id, Object value, boolean isInt) {
        if (id < 0 || id > LAST) {
            throw new IllegalArgumentException("id " + id + " out of range");
        }
        if (id >= VALUES && !isInt) {
            throw new IllegalArgumentException("ids from " + VALUES + " hold ints only");
        }
        if (values[id] != null) {
            throw new IllegalArgumentException("id " + id + " given twice");
        }
        values[id] = value;
    }

    private static void writeInt(ByteArrayOutputStream out, int v) {
        if (v >= 0 && v < 64) {
            out.write(0x40 | v);
        } else if (v >= 0 && v < 8192) {
            out.write(0x20 | v >> 8);
            out.write(v);
        } else {
            int n = v < 0 ? 4 : v < 0x10000 ? 2 : v < 0x1000000 ? 3 : 4;
            out.write(0x08 | n);
            for (int i = n - 1; i >= 0; i--) {
                out.write(v >> (8 * i));
            }
        }
    }

    private static String number(String s) {
        s = s.trim();
        if (s.startsWith("0x") || s.startsWith("-0x")) {
            long v = Long.parseLong(s.replace("0x", ""), 16);
            return String.valueOf((int) v);
        }
        return s;
    }

    private static String stripComment(String line) {
        boolean quoted = false;
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            if (c == '\\' && quoted) {
                i++;
            } else if (c == '"') {
                quoted = !quoted;
            } else if (c == '#' && !quoted) {
                return line.substring(0, i);
            }
        }
        return line;
    }

    /** Text between quotes, with escapes, as UTF-8. */
    private static byte[] unquote(String s) {
        if (s.length() < 2 || s.charAt(0) != '"' || s.charAt(s.length() - 1) != '"') {
            throw new IllegalArgumentException("expected a quoted text: " + s);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 1; i < s.length() - 1; i++) {
            char c = s.charAt(i);
            if (c == '\\') {
                char e = s.charAt(++i);
                if (e == 'x') {
                    out.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
                    i += 2;
                    continue;
                }
                c = e == 'n' ? '\n' : e == 't' ? '\t' : e == 'r' ? '\r' : e == '0' ? '\0'
                        : e == 'u' ? (char) Integer.parseInt(s.substring(i + 1, i + 5), 16) : e;
                if (e == 'u') {
                    i += 4;
                }
            }
            if (c < 0x80) {
                out.write(c);
            } else if (c < 0x800) {
                out.write(0xC0 | c >> 6);
                out.write(0x80 | c & 0x3F);
            } else {
                out.write(0xE0 | c >> 12);
                out.write(0x80 | c >> 6 & 0x3F);
                out.write(0x80 | c & 0x3F);
            }
        }
        return out.toByteArray();
    }
}
