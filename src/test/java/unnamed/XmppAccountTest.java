package unnamed;

import static org.junit.Assert.*;

import org.junit.Assume;
import org.junit.Test;

/** Job 4 for XMPP: an account added through the screens finds its server by the DNS SRV lookup and shows its roster. */
public class XmppAccountTest {

    @Test
    public void addedAccountConnectsThroughSrvLookup() throws Exception {
        try {
            XmppSessionTest.befriend(); // prosody: alice has bob in her roster
        } catch (java.net.ConnectException e) {
            Assume.assumeNoException("no XMPP server on 127.0.0.1:5222 (.ci/prosody.sh starts one)", e);
        }
        XmppSessionTest.Dns dns = new XmppSessionTest.Dns();
        dns.target = "127.0.0.1"; // another host than the JID's: only the answer leads there
        Phone.start();
        Phone.waitKind(198);
        Phone.addAccount("Jabber", XmppSessionTest.ALICE, "pw");
        assertTrue("bob not in his group " + Phone.texts(), Phone.waitFor(new Phone.Cond() {
            public boolean ok() { return Phone.find("Bob") == Phone.find("Friends (") + 1; } // not in a special group
        }));
        assertEquals("127.0.0.1", XmppSessionTest.field(ContactRoster.getAccount(0), "serverHost"));
        dns.socket.close();
    }
}
