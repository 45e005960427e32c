package unnamed;

import static org.junit.Assert.*;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import standin.MrimServer;

/** Jobs 24 (SMS to a contact's phone), 26 (conference: create, members, invite, write) and 27 (reply to a micro-blog
 *  post, a post of one's own) on the MRIM stand-in, with bob and carol online as scripted peers. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MrimServicesTest {
    static MrimServer server;
    static MrimSessionTest.Peer bob, carol;

    @BeforeClass
    public static void start() throws Exception {
        server = Phone.mrimWithBob(null);
        server.addUser("carol@mail.ru", "c", "Carol");
        server.addContact("me@mail.ru", "carol@mail.ru", "Carol", 0);
        MrimSessionTest.server = server;
        bob = new MrimSessionTest.Peer("bob@mail.ru", "b");
        carol = new MrimSessionTest.Peer("carol@mail.ru", "c");
        Phone.startWithMrimAccount();
    }

    @AfterClass
    public static void stop() {
        if (server != null) server.stop();
    }

    /** The text of the next message (MESSAGE_ACK) the peer gets. */
    static String message(MrimSessionTest.Peer peer) throws Exception {
        MrimServer.Buf m = peer.expect(0x1009);
        m.u32();
        m.u32();
        m.lps();
        return m.wlps();
    }

    @Test
    public void a_smsToThePhoneOfAContact() throws Exception {
        ContactsTest.contactMenu("Bobby", "Edit", 19);
        Phone.type("Phone", "89001234567");
        Phone.leftSoft();
        assertTrue(Phone.waitFor(new Phone.Cond() {
            public boolean ok() { return server.describeContact("me@mail.ru", "bob@mail.ru") != null && Phone.kind() == 4; }
        }));
        ContactsTest.contactMenu("Bobby", "SMS 89001234567", 63);
        Phone.type("Send", "call me");
        Phone.open("Menu");
        Phone.waitKind(87);
        Phone.open("Send");
        Phone.waitKind(40);
        assertTrue(server.getSms().toString(), Phone.waitFor(new Phone.Cond() {
            public boolean ok() { return server.getSms().contains("+79001234567 call me"); }
        }));
        assertTrue(Phone.texts().toString(), Phone.find("call me") >= 0);
    }

    @Test
    public void b_conference() throws Exception {
        Phone.toContactList();
        Phone.leftSoft();
        Phone.waitKind(5);
        Phone.open("New conference");
        Phone.waitKind(143);
        Phone.open("Bobby");
        Phone.leftSoft(); // Create
        Phone.waitKind(4);
        ContactsTest.contactMenu("Conference 1", "Members", 142);
        assertTrue(Phone.texts().toString(), Phone.find("Bobby") >= 0 && Phone.find("Carol") < 0);
        Phone.open("Bobby");
        Phone.waitKind(96); // his info
        ContactsTest.contactMenu("Conference 1", "Invite", 151);
        Phone.open("Carol");
        Phone.leftSoft(); // Invite
        Phone.waitKind(142);
        assertTrue(Phone.texts().toString(), Phone.find("Bobby") >= 0 && Phone.find("Carol") >= 0);
        ContactsTest.contactMenu("Conference 1", "Write", 63);
        Phone.type("Send", "hello all");
        Phone.leftSoft();
        Phone.waitKind(40);
        assertEquals("hello all", message(bob));
        assertEquals("hello all", message(carol));
    }

    @Test
    public void c_replyToAPost() throws Exception {
        Phone.toContactList();
        bob.send(0x1064, new MrimServer.Buf().u32(0).wlps("my new post"));
        Phone.open("Bobby");
        Phone.waitKind(40);
        assertTrue(Phone.waitFor(new Phone.Cond() { public boolean ok() { return Phone.find("Reply") >= 0; } }));
        Phone.down(); // focuses the post's "Reply"
        Phone.fire();
        Phone.waitKind(115);
        Phone.type("Text", "nice one");
        Phone.leftSoft(); // Send
        MrimServer.Buf post = bob.expect(0x1063);
        post.u32();
        assertEquals("me@mail.ru", post.lps());
        post.u32();
        post.u32();
        post.u32();
        assertEquals("nice one", post.wlps());
    }

    /** A post of one's own (type 5) from the account's menu reaches the contacts that read it. */
    @Test
    public void d_newPost() throws Exception {
        server.addContact("carol@mail.ru", "me@mail.ru", "Me", server.addGroup("carol@mail.ru", "Friends"));
        Phone.accounts();
        Phone.open("me@mail.ru");
        Phone.waitKind(47);
        Phone.open("New post");
        Phone.waitKind(115);
        Phone.type("Text", "my own post");
        Phone.leftSoft(); // Send
        MrimServer.Buf post = carol.expect(0x1063);
        assertEquals(5, post.u32());
        assertEquals("me@mail.ru", post.lps());
        post.u32();
        post.u32();
        post.u32();
        assertEquals("my own post", post.wlps());
    }
}
