/* Stand-in for the JSR-75 PIM contact list: see PIM.java. */
package javax.microedition.pim;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Enumeration;
import java.util.Vector;

public final class ContactList {

    private final File file;
    private final int mode;
    private final Vector contacts = new Vector();

    ContactList(File file, int mode) throws IOException {
        this.file = file;
        this.mode = mode;
        if (file.exists()) {
            BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
            try {
                String line;
                while ((line = in.readLine()) != null) {
                    if (line.trim().length() > 0) {
                        contacts.addElement(Contact.parse(this, line));
                    }
                }
            } finally {
                in.close();
            }
        }
    }

    /** Fields the phone book keeps: formatted name, name parts, nickname, phone numbers. */
    public boolean isSupportedField(int field) {
        return field == Contact.FORMATTED_NAME || field == Contact.NAME || field == Contact.NICKNAME || field == Contact.TEL;
    }

    public int stringArraySize(int field) {
        if (field != Contact.NAME) {
            throw new IllegalArgumentException("field " + field);
        }
        return 5;
    }

    public boolean isSupportedArrayElement(int field, int element) {
        return field == Contact.NAME && element >= 0 && element < 5;
    }

    public Contact createContact() {
        return new Contact(this);
    }

    public Enumeration items() {
        if (mode == PIM.WRITE_ONLY) {
            throw new SecurityException("write-only list");
        }
        return contacts.elements();
    }

    public void close() {}

    void commit(Contact contact) throws IOException {
        if (mode == PIM.READ_ONLY) {
            throw new SecurityException("read-only list");
        }
        if (!contacts.contains(contact)) {
            contacts.addElement(contact);
        }
        Writer out = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
        try {
            for (int i = 0; i < contacts.size(); i++) {
                out.write(((Contact) contacts.elementAt(i)).format());
                out.write('\n');
            }
        } finally {
            out.close();
        }
    }
}
