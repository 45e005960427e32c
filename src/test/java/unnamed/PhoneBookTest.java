package unnamed;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import standin.MrimServer;

/** Job 25: the phone book (the PIM stand-in's file) read into and written from the Mail.ru account. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PhoneBookTest {
    static MrimServer server;
    static File book;

    @BeforeClass
    public static void start() throws Exception {
        book = File.createTempFile("phonebook", ".txt");
        System.setProperty("pim.file", book.getPath());
        write("105=Anna Petrova\t115=+7 916 123-45-67", "105=Boris\t115=8 903 555-00-00");
        server = Phone.mrimWithBob(null);
        Phone.startWithMrimAccount();
    }

    @AfterClass
    public static void stop() {
        if (server != null) server.stop();
        book.delete();
    }

    static void write(String... lines) throws Exception {
        Files.write(book.toPath(), java.util.Arrays.asList(lines), java.nio.charset.StandardCharsets.UTF_8);
    }

    static int count(String text) throws Exception {
        int n = 0;
        for (String line : Files.readAllLines(book.toPath())) if (line.indexOf(text) >= 0) n++;
        return n;
    }

    /** Main menu item, the "read/copy?" question answered yes. */
    static void menu(String item, int kind) throws InterruptedException {
        Phone.menu(item, kind);
        Phone.fire(); // yes
    }

    @Test
    public void a_importAddsTheCheckedContact() throws Exception {
        menu("Read contacts from the phone", 23);
        Phone.waitKind(74);
        Phone.open("Anna Petrova"); // check it
        Phone.rightSoft(); // OK
        Phone.waitKind(4);
        assertTrue("not added " + server.describeContact("me@mail.ru", "phone"), Phone.waitFor(new Phone.Cond() {
            public boolean ok() { return "100000/0/103/Anna Petrova".equals(server.describeContact("me@mail.ru", "phone")); }
        }));
        assertEquals("[bob@mail.ru, phone]", server.getContacts("me@mail.ru").toString()); // Boris was not checked
        assertTrue(Phone.texts().toString(), Phone.waitFor(new Phone.Cond() {
            public boolean ok() { return Phone.find("Anna Petrova") >= 0; }
        }));
    }

    /** The phone book has Anna with another number: her account number is written once, and not again. */
    @Test
    public void b_exportWritesAContactOnce() throws Exception {
        write("105=Anna Petrova\t115=+79990000000");
        for (int i = 0; i < 2; i++) {
            menu("Copy contacts to the phone", 24);
            assertTrue("still writing", Phone.waitFor(new Phone.Cond() {
                public boolean ok() { return Phone.kind() != 24 && !WindowManager.hasWindow(46) && !WindowManager.hasWindow(75); }
            }));
            Phone.toContactList();
            assertEquals(Files.readAllLines(book.toPath()).toString(), 1, count("115=+79161234567"));
        }
        assertEquals(2, count("Anna Petrova"));
    }
}
