package unnamed;

import static org.junit.Assert.*;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.MrimServer;

/** Jobs 9 (write a message, add a smiley from the text menu, send it), 10 (receive, offline too; reading clears the
 *  mark), 11 (quote an old message) and 6 (set the status) with an MRIM account on the stand-in server. */
public class ChatTest {
    static MrimServer server;
    static MrimSessionTest.Peer ann;

    @BeforeClass
    public static void start() throws Exception {
        server = Phone.mrimWithBob(null);
        server.addUser("ann@mail.ru", "a");
        server.addContact("me@mail.ru", "ann@mail.ru", "Ann", 0);
        MrimSessionTest.server = server;
        ann = new MrimSessionTest.Peer("ann@mail.ru", "a");
        ann.send(0x1008, new MrimServer.Buf().u32(0).lps("me@mail.ru").wlps("while you were out").lps(""));
        ann.expect(0x1012); // kept offline for me
        Phone.startWithMrimAccount();
    }

    @AfterClass
    public static void stop() {
        if (server != null) server.stop();
    }

    @Test
    public void sendMessage() throws Exception {
        Phone.toContactList();
        assertTrue(Phone.waitFor(new Phone.Cond() { public boolean ok() { return Phone.find("Bobby") >= 0; } }));
        Phone.open("Bobby");
        Phone.waitKind(63);
        Phone.type("Send", "hello bob");
        Phone.open("Menu"); // the text menu 84
        Phone.waitKind(84);
        Phone.open("Smileys");
        Phone.waitKind(93);
        Phone.fire(); // the first smiley
        Phone.waitKind(63);
        assertEquals("hello bob:smile:", GlobalState.getText(1157));
        Phone.leftSoft(); // Send
        Phone.waitKind(40);
        assertTrue(Phone.texts().toString(), Phone.find("hello bob") >= 0);
        assertTrue("bob (offline) got no message", Phone.waitFor(new Phone.Cond() {
            public boolean ok() { return server.getOfflineCount("bob@mail.ru") == 1; }
        }));
        Phone.toContactList();
    }

    @Test
    public void receiveAndQuote() throws Exception {
        Phone.toContactList();
        ann.send(0x1008, new MrimServer.Buf().u32(0).lps("me@mail.ru").wlps("are you there?").lps(""));
        final EntryBase entry = ((Session) ContactRoster.getAccount(0)).findEntry("ann@mail.ru");
        Phone.openMarked(entry, "Ann");
        assertTrue(Phone.texts().toString(), Phone.find("while you were out") >= 0 && Phone.find("are you there?") >= 0);
        assertEquals("the offline message was not deleted on the server", 0, server.getOfflineCount("me@mail.ru"));
        assertEquals("read: the mark goes", 0, entry.unreadKind);
        assertEquals("read: no event waits", 0, MainController.countQueued());
        Phone.leftSoft(); // the chat menu
        Phone.waitKind(92);
        Phone.open("Quote");
        Phone.waitKind(123);
        Phone.open("while you were out");
        Phone.waitKind(63);
        assertTrue(GlobalState.getText(1157), GlobalState.getText(1157).endsWith("while you were out"));
        Phone.toContactList();
    }

    @Test
    public void setStatusAway() throws Exception {
        Phone.status("Away");
        assertTrue("status " + server.getStatus("me@mail.ru"), Phone.waitFor(new Phone.Cond() {
            public boolean ok() { return server.getStatus("me@mail.ru") == 2; } // MRIM STATUS_AWAY
        }));
        Phone.toContactList();
    }
}
