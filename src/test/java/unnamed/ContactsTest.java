package unnamed;

import static org.junit.Assert.*;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import standin.MrimServer;
import standin.OscarServer;

/** Jobs 12 (search, adding from the results), 13 (add a contact), 15 (info), 17 (rename), 18 (move), 20 (new group)
 *  and 19 (delete) on the MRIM stand-in; the search on ICQ (OSCAR stand-in) and XMPP (prosody). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ContactsTest {
    static MrimServer server;
    static OscarServer icq;

    @BeforeClass
    public static void start() throws Exception {
        server = Phone.mrimWithBob("Bob Builder");
        server.addUser("carol@mail.ru", "c", "Carol");
        server.addUser("dave@mail.ru", "d", "Dave");
        server.setBirthday("dave@mail.ru", "1990-05-07");
        server.addGroup("me@mail.ru", "Work");
        Phone.startWithMrimAccount();
    }

    @AfterClass
    public static void stop() {
        if (server != null) server.stop();
        if (icq != null) icq.stop();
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

    /** A found person's card (left key of the results), and from it (FIRE) the add form with the address. */
    @Test
    public void b0_searchAndAddFromTheCard() throws Exception {
        Phone.menu("Search", 21);
        Phone.type("UIN or e-mail", "dave@mail.ru");
        Phone.leftSoft();
        Phone.waitKind(73);
        Phone.select("Dave");
        Phone.leftSoft(); // Info
        Phone.waitKind(103);
        assertTrue(Phone.texts().toString(), Phone.find("E-mail: dave@mail.ru") >= 0 && Phone.find("07/05/1990") >= 0);
        addFound(1175, "dave@mail.ru", new Phone.Cond() {
            public boolean ok() { return server.getContacts("me@mail.ru").contains("dave@mail.ru"); }
        });
    }

    /** FIRE on a found person: the add form 182 with its address in the form's slot; Add, and the server has it. */
    static void addFound(int slot, String address, Phone.Cond added) throws InterruptedException {
        Phone.fire();
        Phone.waitKind(182);
        assertEquals(address, GlobalState.getText(slot));
        Phone.leftSoft(); // Add
        assertTrue("not added on the server", Phone.waitFor(added));
    }

    /** ICQ: the search goes to the OSCAR server (meta 15,02 0x55F by UIN); FIRE on a result adds it (form 182). */
    @Test
    public void d_icqSearchAndAddFromTheResults() throws Exception {
        icq = Phone.icqWithAnn();
        Phone.addAccount("ICQ", "10001", "pw");
        assertTrue("not connected", Phone.waitFor(new Phone.Cond() {
            public boolean ok() { return ContactRoster.getAccount(1).isEnabled(); }
        }));
        Phone.menu("Search", 39);
        Phone.open("10001");
        Phone.waitKind(21);
        Phone.type("UIN or e-mail", "10002");
        Phone.leftSoft();
        Phone.waitKind(73);
        Phone.select("Ann");
        addFound(1186, "10002", new Phone.Cond() {
            public boolean ok() { return icq.getBuddies("10001").contains("10002"); }
        });
    }

    /** XMPP has no directory: its Search is the add form, by JID. */
    @Test
    public void e_xmppSearchIsTheAddForm() throws Exception {
        XmppSessionTest.Dns dns = XmppSessionTest.aliceOnThePhone();
        try {
            Phone.menu("Search", 39);
            Phone.open(XmppSessionTest.ALICE);
            Phone.waitKind(182);
            assertTrue(Phone.texts().toString(), Phone.find("UIN or JID") >= 0);
        } finally {
            dns.socket.close();
        }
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
