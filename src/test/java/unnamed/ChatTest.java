package unnamed;

import static org.junit.Assert.*;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.MrimServer;

/** Jobs 9 (write and send a message) and 6 (set the status) with an MRIM account on the stand-in server. */
public class ChatTest {
    static MrimServer server;

    @BeforeClass
    public static void start() throws Exception {
        server = Phone.mrimWithBob(null);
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
        Phone.leftSoft(); // Send
        Phone.waitKind(40);
        assertTrue(Phone.texts().toString(), Phone.find("hello bob") >= 0);
        assertTrue("bob (offline) got no message", Phone.waitFor(new Phone.Cond() {
            public boolean ok() { return server.getOfflineCount("bob@mail.ru") == 1; }
        }));
        Phone.toContactList();
    }

    @Test
    public void setStatusAway() throws Exception {
        Phone.toContactList();
        Phone.leftSoft(); // Menu
        Phone.waitKind(5);
        Phone.open("Status and accounts");
        Phone.waitKind(8);
        Phone.open("Status");
        Phone.waitKind(3);
        Phone.open("Away");
        assertTrue("status " + server.getStatus("me@mail.ru"), Phone.waitFor(new Phone.Cond() {
            public boolean ok() { return server.getStatus("me@mail.ru") == 2; } // MRIM STATUS_AWAY
        }));
        Phone.toContactList();
    }
}
