package unnamed;

import static org.junit.Assert.*;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import standin.MrimServer;

/** Job 8: the contact list of an MRIM account (stand-in server): groups, contacts, hide offline (hotkey 0); job 31:
 *  the traffic of the session counted and reset. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ContactListTest {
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

    static boolean shows(final String text) throws InterruptedException {
        return Phone.waitFor(new Phone.Cond() { public boolean ok() { return Phone.find(text) >= 0; } });
    }

    @Test
    public void a_groupsAndContactsShown() throws Exception {
        assertTrue(Phone.texts().toString(), shows("Friends") && shows("Bobby"));
    }

    @Test
    public void b_hideOffline() throws Exception {
        assertTrue(shows("Bobby"));
        Phone.key('0'); // hotkey 10: hide offline contacts
        assertTrue("offline contact still shown " + Phone.texts(), Phone.waitFor(new Phone.Cond() {
            public boolean ok() { return Phone.find("Bobby") < 0; }
        }));
        Phone.key('0');
        assertTrue(Phone.texts().toString(), shows("Bobby"));
    }

    static long received() {
        String line = (String) Phone.texts().elementAt(Phone.find("Received:"));
        return Long.parseLong(line.replaceAll("[^0-9]", ""));
    }

    @Test
    public void c_trafficCountedAndReset() throws Exception {
        Phone.leftSoft(); // Menu
        Phone.waitKind(5);
        Phone.open("Traffic");
        Phone.waitKind(146);
        Phone.open("Traffic in all");
        Phone.waitKind(34);
        assertTrue(Phone.texts().toString(), received() > 100); // the MRIM login and contact list
        Phone.leftSoft(); // Reset
        Phone.waitKind(34);
        assertTrue(Phone.texts().toString(), received() < 100);
        Phone.toContactList();
    }
}
