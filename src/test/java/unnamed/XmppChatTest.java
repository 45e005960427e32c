package unnamed;

import static org.junit.Assert.*;

import org.junit.Assume;
import org.junit.Test;

/** Jobs 9 and 10 with an XMPP account on prosody (alice, bob), through the screens: send and receive. */
public class XmppChatTest {

    @Test
    public void sendAndReceive() throws Exception {
        try {
            XmppSessionTest.befriend();
        } catch (java.net.ConnectException e) {
            Assume.assumeNoException("no XMPP server on 127.0.0.1:5222 (.ci/prosody.sh starts one)", e);
        }
        XmppSessionTest.Peer bob = new XmppSessionTest.Peer("bob");
        new XmppSessionTest.Dns(); // no SRV answer: the client takes the JID's domain
        Phone.start();
        Phone.waitKind(198);
        Phone.addAccount("Jabber", XmppSessionTest.ALICE, "pw");
        Phone.open("Bob");
        Phone.waitKind(63);
        Phone.type("Send", "hello bob");
        Phone.leftSoft(); // Send
        Phone.waitKind(40);
        bob.expect("hello bob");
        Phone.toContactList(); // a message that comes while its chat is open is read at once
        bob.send("<message to='alice@localhost' type='chat'><body>hi alice</body></message>");
        Phone.openMarked(ContactRoster.getAccount(0).find(XmppSessionTest.BOB), "Bob");
        assertTrue(Phone.texts().toString(), Phone.find("hi alice") >= 0);
        assertTrue(Phone.texts().toString(), Phone.find("hello bob") >= 0);
        bob.close();
    }
}
