/* Stand-in for a JSR-75 PIM contact: see PIM.java. Values are kept in the order they were added. */
package javax.microedition.pim;

import java.io.IOException;
import java.util.Vector;

public final class Contact {

    public static final int FORMATTED_NAME = 105;
    public static final int NAME = 106;
    public static final int NICKNAME = 107;
    public static final int TEL = 115;

    private final ContactList list;
    /** Object[] {Integer field, Integer attributes, String or String[] value} */
    private final Vector values = new Vector();

    Contact(ContactList list) {
        this.list = list;
    }

    static Contact parse(ContactList list, String line) {
        Contact contact = new Contact(list);
        int start = 0;
        while (start <= line.length()) {
            int end = line.indexOf('\t', start);
            if (end < 0) {
                end = line.length();
            }
            String entry = line.substring(start, end);
            int eq = entry.indexOf('=');
            if (eq > 0) {
                int field = Integer.parseInt(entry.substring(0, eq));
                String value = entry.substring(eq + 1);
                if (field == NAME) {
                    contact.addStringArray(field, 0, split(value));
                } else {
                    contact.addString(field, 0, value);
                }
            }
            start = end + 1;
        }
        return contact;
    }

    String format() {
        StringBuffer line = new StringBuffer();
        for (int i = 0; i < values.size(); i++) {
            Object[] value = (Object[]) values.elementAt(i);
            if (line.length() > 0) {
                line.append('\t');
            }
            line.append(value[0]).append('=');
            if (value[2] instanceof String[]) {
                String[] parts = (String[]) value[2];
                for (int j = 0; j < parts.length; j++) {
                    line.append(j > 0 ? ";" : "").append(parts[j] == null ? "" : parts[j]);
                }
            } else {
                line.append(value[2]);
            }
        }
        return line.toString();
    }

    private static String[] split(String value) {
        String[] parts = new String[5];
        int start = 0;
        for (int i = 0; i < parts.length && start <= value.length(); i++) {
            int end = value.indexOf(';', start);
            if (end < 0) {
                end = value.length();
            }
            parts[i] = end > start ? value.substring(start, end) : null;
            start = end + 1;
        }
        return parts;
    }

    private Object[] value(int field, int index) {
        int n = 0;
        for (int i = 0; i < values.size(); i++) {
            Object[] value = (Object[]) values.elementAt(i);
            if (((Integer) value[0]).intValue() == field && n++ == index) {
                return value;
            }
        }
        throw new IndexOutOfBoundsException("field " + field + " index " + index);
    }

    public int countValues(int field) {
        int n = 0;
        for (int i = 0; i < values.size(); i++) {
            if (((Integer) ((Object[]) values.elementAt(i))[0]).intValue() == field) {
                n++;
            }
        }
        return n;
    }

    public String getString(int field, int index) {
        return (String) value(field, index)[2];
    }

    public String[] getStringArray(int field, int index) {
        return (String[]) value(field, index)[2];
    }

    public void addString(int field, int attributes, String value) {
        values.addElement(new Object[] {new Integer(field), new Integer(attributes), value});
    }

    public void addStringArray(int field, int attributes, String[] value) {
        values.addElement(new Object[] {new Integer(field), new Integer(attributes), value});
    }

    public void commit() throws IOException {
        list.commit(this);
    }
}
