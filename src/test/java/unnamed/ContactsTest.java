package unnamed;

import static org.junit.Assert.*;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import standin.MrimServer;

/** Jobs 12 (search), 13 (add a contact), 15 (info), 17 (rename), 18 (move), 20 (new group) and 19 (delete) on the
 *  MRIM stand-in. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ContactsTest {
    static MrimServer server;

    @BeforeClass
    public static void start() throws Exception {
        server = Phone.mrimWithBob("Bob Builder");
        server.addUser("carol@mail.ru", "c", "Carol");
        server.addGroup("me@mail.ru", "Work");
        Phone.startWithMrimAccount();
    }

    @AfterClass
    public static void stop() {
        if (server != null) server.stop();
    }

    @Test
    public void a_addContact() throws Exception {
        Phone.menu("Add contact", 182);
        Phone.type("E-mail or UIN", "carol@mail.ru");
        Phone.leftSoft(); // Add
        assertTrue("not added on the server " + server.getContacts("me@mail.ru"), Phone.waitFor(new Phone.Cond() {
            public boolean ok() { return server.getContacts("me@mail.ru").contains("carol@mail.ru"); }
        }));
        Phone.waitKind(4); // the wait window gives way to the list once the contact is there
    }

    @Test
    public void b0_search() throws Exception {
        Phone.menu("Search", 21);
        Phone.type("UIN or e-mail", "carol@mail.ru");
        Phone.leftSoft();
        Phone.waitKind(73);
        assertTrue(Phone.texts().toString(), Phone.find("Carol") >= 0);
        Phone.open("Carol");
        Phone.waitKind(103);
        assertTrue(Phone.texts().toString(), Phone.find("E-mail: carol@mail.ru") >= 0);
    }

    /** Opens the context menu (right soft key) of the contact shown as name, then its item. */
    static void contactMenu(String name, String item, int kind) throws InterruptedException {
        Phone.toContactList();
        Phone.select(name);
        Phone.rightSoft();
        Phone.waitKind(30);
        Phone.open(item);
        Phone.waitKind(kind);
    }

    @Test
    public void b1_info() throws Exception {
        contactMenu("Bobby", "Info", 96);
        assertTrue(Phone.texts().toString(), Phone.waitFor(new Phone.Cond() {
            public boolean ok() { return Phone.find("Nickname: Bob Builder") >= 0 && Phone.find("bob@mail.ru") >= 0; }
        }));
    }

    @Test
    public void b2_rename() throws Exception {
        contactMenu("Bobby", "Edit", 19);
        Phone.type("Name", "Robert");
        Phone.leftSoft();
        assertTrue(server.describeContact("me@mail.ru", "bob@mail.ru"), Phone.waitFor(new Phone.Cond() {
            public boolean ok() { return server.describeContact("me@mail.ru", "bob@mail.ru").endsWith("/Robert"); }
        }));
        assertTrue(Phone.texts().toString(), Phone.waitFor(new Phone.Cond() {
            public boolean ok() { return Phone.find("Robert") >= 0 && Phone.find("Bobby") < 0; }
        }));
        contactMenu("Robert", "Edit", 19); // back as it was for the other tests
        Phone.type("Name", "Bobby");
        Phone.leftSoft();
        Phone.waitKind(4);
    }

    @Test
    public void b3_moveToGroup() throws Exception {
        contactMenu("Bobby", "Move to group", 86);
        Phone.open("Work");
        assertTrue(server.describeContact("me@mail.ru", "bob@mail.ru"), Phone.waitFor(new Phone.Cond() {
            public boolean ok() { return server.describeContact("me@mail.ru", "bob@mail.ru").startsWith("0/0/1/"); }
        }));
        assertTrue(Phone.texts().toString(), Phone.waitFor(new Phone.Cond() {
            public boolean ok() { return Phone.find("Work (0/1)") >= 0; }
        }));
    }

    @Test
    public void b_newGroup() throws Exception {
        Phone.menu("New group", 69);
        Phone.type("Group name", "Family");
        Phone.leftSoft();
        assertTrue("no group on the server " + server.getGroups("me@mail.ru"), Phone.waitFor(new Phone.Cond() {
            public boolean ok() { return server.getGroups("me@mail.ru").contains("Family"); }
        }));
    }

    @Test
    public void c_deleteContact() throws Exception {
        contactMenu("Bobby", "Delete", 71);
        Phone.fire();
        assertTrue("still on the server", Phone.waitFor(new Phone.Cond() {
            public boolean ok() { return !server.getContacts("me@mail.ru").contains("bob@mail.ru"); }
        }));
        assertTrue(Phone.texts().toString(), Phone.waitFor(new Phone.Cond() {
            public boolean ok() { return Phone.find("Bobby") < 0; }
        }));
    }
}
