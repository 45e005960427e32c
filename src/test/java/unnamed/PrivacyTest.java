package unnamed;

import static org.junit.Assert.*;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import standin.MrimServer;

/** Jobs 14 (authorization requests answered) and 21 (the invisible list) on the MRIM stand-in. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PrivacyTest {
    static final String ME = "me@mail.ru", CAROL = "carol@mail.ru", DAVE = "dave@mail.ru";
    static MrimServer server;

    @BeforeClass
    public static void start() throws Exception {
        server = Phone.mrimWithBob("Bob");
        MrimSessionTest.server = server; // its scripted peers
        ask(CAROL, "Carol");
        ask(DAVE, "Dave");
        Phone.startWithMrimAccount();
    }

    /** The user adds me with an authorization request while I am offline: the server keeps it for my login. */
    static void ask(String login, String nick) throws Exception {
        server.addUser(login, "pw", nick);
        server.addGroup(login, "Friends");
        MrimSessionTest.Peer peer = new MrimSessionTest.Peer(login, "pw");
        peer.send(0x1019, new MrimServer.Buf().u32(0).u32(0).lps(ME).wlps("Me").lps("").wlps("let me add you").u32(1));
        peer.expect(0x101A);
        peer.close();
    }

    @AfterClass
    public static void stop() {
        if (server != null) server.stop();
    }

    /** Opens the contact's chat history with the request and presses "Write": the request is asked first. */
    static void openRequest(String name) throws InterruptedException {
        Phone.toContactList();
        Phone.open(name);
        Phone.waitKind(40);
        assertTrue(Phone.texts().toString(), Phone.find("let me add you") >= 0);
        Phone.fire();
        Phone.waitKind(128);
    }

    @Test
    public void a_requestIsGrantedOrRefused() throws Exception {
        assertTrue(server.describeContact(CAROL, ME).startsWith("0/1/")); // not authorized yet
        openRequest("Carol");
        Phone.fire(); // OK: allowed
        assertTrue(server.describeContact(CAROL, ME), Phone.waitFor(new Phone.Cond() {
            public boolean ok() { return server.describeContact(CAROL, ME).startsWith("0/0/"); }
        }));
        Phone.waitKind(4);
        openRequest("Dave");
        Phone.rightSoft(); // Back: refused
        Phone.waitKind(4);
        Phone.open("Dave");
        Phone.waitKind(40);
        Phone.fire();
        Phone.waitKind(63); // answered: writing goes straight to the composer
        assertTrue(server.describeContact(DAVE, ME).startsWith("0/1/"));
    }

    /** A contact of the list asks for authorization: it is listed under the group of the askers. */
    @Test
    public void a1_askingContactUnderRequests() throws Exception {
        MrimSessionTest.Peer bob = new MrimSessionTest.Peer("bob@mail.ru", "b");
        bob.send(0x1019, new MrimServer.Buf().u32(0).u32(0).lps(ME).wlps("Me").lps("").wlps("let me add you").u32(1));
        bob.expect(0x101A);
        bob.close();
        Phone.toContactList();
        boolean listed = Phone.waitFor(new Phone.Cond() {
            public boolean ok() {
                int g = Phone.find("Requests and phone contacts");
                return g >= 0 && Phone.texts().indexOf("Bobby", g) > g;
            }
        });
        assertTrue(Phone.texts().toString(), listed);
    }

    @Test
    public void b_invisibleList() throws Exception {
        server.addContact("bob@mail.ru", ME, "Me", server.addGroup("bob@mail.ru", "Friends"));
        MrimSessionTest.Peer bob = new MrimSessionTest.Peer("bob@mail.ru", "b");
        ContactsTest.contactMenu("Bobby", "Lists", 64);
        Phone.open("Invisible list");
        Phone.waitKind(4);
        MrimServer.Buf status = bob.expect(0x100F); // Bob sees me go offline
        assertEquals(0, status.u32());
        status.lps();
        status.wlps();
        status.wlps();
        assertEquals(ME, status.lps());
        bob.close();
        Phone.accounts();
        Phone.open(ME);
        Phone.waitKind(47);
        Phone.open("Invisible list");
        Phone.waitKind(127);
        assertTrue(Phone.texts().toString(), Phone.find("Bobby") >= 0);
    }
}
