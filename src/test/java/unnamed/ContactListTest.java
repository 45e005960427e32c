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

    /** A finger pressed on an item of the contact's menu (a window off the screen's corner) and moved selects it. */
    @Test
    public void b1_dragInTheContactMenu() throws Exception {
        Phone.toContactList();
        Phone.select("Bobby");
        Phone.rightSoft();
        Phone.waitKind(30);
        ScrollMenu menu = Phone.top();
        int item = menu.items.size() - 1;
        int x = at(menu, "originX") + ((int[]) Phone.get(menu, "itemPositions"))[(item << 1) + 1] + 3;
        int y = at(menu, "originY") + menu.getItemY(item) - at(menu, "scrollPos") + at(menu, "bodyTop") + 3;
        Phone.post(new int[] {5, x, y});
        Phone.post(new int[] {6, x, y - 1, x, y});
        assertEquals(item, Phone.top().selected);
        Phone.rightSoft();
        Phone.waitKind(4);
    }

    static int at(ScrollMenu menu, String field) {
        return ((Integer) Phone.get(menu, field)).intValue();
    }

    /** The byte count of the first row with the label ("1003 B", "2 KB"). */
    static long bytes(String label) {
        String line = (String) Phone.texts().elementAt(Phone.find(label));
        return Long.parseLong(line.replaceAll("[^0-9]", "")) * (line.indexOf("KB") >= 0 ? 1024 : 1);
    }

    static void openTraffic() throws InterruptedException {
        Phone.menu("Traffic", 146);
        Phone.open("Traffic in all");
        Phone.waitKind(34);
    }

    @Test
    public void c_trafficCountedAndReset() throws Exception {
        openTraffic();
        assertTrue(Phone.texts().toString(), bytes("Received:") > 100); // the MRIM login and contact list
        Phone.leftSoft(); // Reset
        Phone.waitKind(34);
        long received = bytes("Received:"), sent = bytes("Sent:");
        assertTrue(Phone.texts().toString(), received < 100);
        Phone.toContactList();
        StringBuffer text = new StringBuffer();
        while (text.length() < 1500) text.append("a long line ");
        Phone.open("Bobby");
        Phone.waitKind(63);
        Phone.type("Send", text.toString());
        Phone.leftSoft(); // Send
        Phone.waitKind(40);
        assertTrue("bob (offline) got no message", Phone.waitFor(new Phone.Cond() {
            public boolean ok() { return server.getOfflineCount("bob@mail.ru") == 1; }
        }));
        openTraffic();
        assertTrue(Phone.texts().toString(), bytes("Sent:") - sent >= text.length()
                && bytes("Received:") - received < text.length());
        Phone.toContactList();
    }
}
