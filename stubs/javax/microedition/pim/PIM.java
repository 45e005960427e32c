/*
 * Stand-in for the phone's JSR-75 PIM phone book, which no package registry serves. Only the members the program
 * calls. The contacts live in a plain text file: the system property "pim.file", or phonebook.txt in the working
 * folder; one contact a line, its values as tab-separated "field=value" (a string array joined with ';').
 */
package javax.microedition.pim;

import java.io.File;

public final class PIM {

    public static final int CONTACT_LIST = 1;
    public static final int READ_ONLY = 1;
    public static final int WRITE_ONLY = 2;
    public static final int READ_WRITE = 3;

    private static final PIM instance = new PIM();

    public static PIM getInstance() {
        return instance;
    }

    public ContactList openPIMList(int type, int mode) throws java.io.IOException {
        if (type != CONTACT_LIST) {
            throw new IllegalArgumentException("list type " + type);
        }
        return new ContactList(new File(System.getProperty("pim.file", "phonebook.txt")), mode);
    }
}
