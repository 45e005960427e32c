package unnamed;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.OscarServer;

/** Job 7 on ICQ: the extended status set in the program is what a contact on the OSCAR stand-in sees. */
public class IcqStatusTest {
    static OscarServer server;

    @BeforeClass
    public static void start() throws Exception {
        server = new OscarServer(5190, 0);
        server.start();
        IcqSessionTest.server = server; // its scripted peer
        server.addUser("10001", "pw", "Me", "me@example.com");
        server.addUser("10002", "pw2", "Bob", "bob@example.com");
        server.addBuddy("10001", "Friends", "10002", "Bob");
        server.addBuddy("10002", "Friends", "10001", "Me");
        Phone.start();
        Phone.waitKind(198);
        Phone.addAccount("ICQ", "10001", "pw");
    }

    @AfterClass
    public static void stop() {
        if (server != null) server.stop();
    }

    @Test
    public void contactSeesTheExtendedStatus() throws Exception {
        IcqSessionTest.Peer bob = new IcqSessionTest.Peer("10002", "pw2");
        Phone.accounts();
        Phone.open("10001");
        Phone.waitKind(47);
        Phone.open("Extended status");
        Phone.waitKind(17);
        Phone.open("Thinking"); // x-status 6
        Phone.waitKind(49);
        Phone.leftSoft();
        Phone.waitKind(3);
        Phone.fire(); // online
        byte[] guid = Arrays.copyOfRange(GlobalState.getBytes(767), 5 * 16, 6 * 16);
        boolean seen = false;
        while (!seen) { // Bob's 03,0B for me: the capabilities (TLV 0x0D) hold the x-status GUID
            OscarServer.In p = bob.expect(3, 0xB);
            if (!p.bstr().equals("10001")) continue;
            p.u16();
            p.u16();
            byte[] caps = p.tlvs().get(0xD);
            for (int i = 0; caps != null && i + 16 <= caps.length; i += 16) {
                seen |= Arrays.equals(guid, Arrays.copyOfRange(caps, i, i + 16));
            }
        }
        bob.snac(2, 4, new OscarServer.Out().tlv(5, guid).toBytes()); // and Bob's x-status shows in my list
        final MailContact entry = (MailContact) MemberInfo.getAt(GlobalState.getVector(1130), 0).find("10002");
        assertTrue(Phone.waitFor(new Phone.Cond() { public boolean ok() { return (entry.defaultIcon & 0xFFFF) == 269 + 5; } }));
        bob.close();
    }
}
