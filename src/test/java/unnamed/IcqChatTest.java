package unnamed;

import static org.junit.Assert.*;

import org.junit.AfterClass;
import org.junit.Test;

import standin.OscarServer;

/** Jobs 9 and 10 with an ICQ account on the OSCAR stand-in, through the screens: send and receive. */
public class IcqChatTest {
    static OscarServer server;

    @AfterClass
    public static void stop() {
        if (server != null) server.stop();
    }

    @Test
    public void sendAndReceive() throws Exception {
        server = new OscarServer(5190, 0);
        server.addUser("10001", "pw", "Me", "me@icq.com");
        server.addUser("10002", "pw", "Bob", "bob@icq.com");
        server.addBuddy("10001", "Friends", "10002", "Bob");
        server.start();
        IcqSessionTest.server = server;
        Phone.start();
        Phone.waitKind(198);
        Phone.addAccount("ICQ", "10001", "pw");
        Phone.open("Bob");
        Phone.waitKind(63);
        Phone.type("Send", "hello bob");
        Phone.leftSoft(); // Send
        Phone.waitKind(40);
        assertTrue("bob (offline) got no message", Phone.waitFor(new Phone.Cond() {
            public boolean ok() { return server.getOfflineCount("10002") == 1; }
        }));
        IcqSessionTest.Peer bob = new IcqSessionTest.Peer("10002", "pw");
        Phone.toContactList(); // a message that comes while its chat is open is read at once
        bob.message("10001", "hi me");
        Phone.openMarked(ContactRoster.getAccount(0).find("10002"), "Bob");
        assertTrue(Phone.texts().toString(), Phone.find("hi me") >= 0);
        assertTrue(Phone.texts().toString(), Phone.find("hello bob") >= 0);
        bob.close();
    }
}
