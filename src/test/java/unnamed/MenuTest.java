package unnamed;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Jobs 30 (settings), 32 (about) and 34 (exit) from the main menu (5). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
        Phone.waitKind(198);
    }

    @Test
    public void a_aboutShowsVersionAndMemory() throws Exception {
        Phone.menu("About", 9);
        assertTrue(Phone.texts().toString(), Phone.find("ICQ for phones") >= 0);
        String free = (String) Phone.texts().elementAt(Phone.find("Free memory:"));
        assertTrue(free, free.matches(".*\\d.*"));
        Phone.rightSoft();
        Phone.waitKind(5);
        Phone.rightSoft();
    }

    /** The errors shown (a login form without a login, the update check finding no server) are in the error log (About,
     *  FIRE); Send posts them but the one set Off. */
    @Test
    public void b_errorLogIsSent() throws Exception {
        standin.ErrorLogService service = new standin.ErrorLogService(Phone.web());
        Phone.accounts();
        Phone.open("Mail.ru Agent");
        Phone.open("I have an account");
        Phone.waitKind(76);
        Phone.leftSoft(); // OK
        Phone.waitKind(112);
        Phone.menu("About", 9);
        Phone.leftSoft(); // Updates: download.icq.com is served by nobody
        Phone.waitKind(112);
        String error = (String) Phone.texts().lastElement();
        Phone.rightSoft();
        Phone.waitKind(9);
        Phone.fire();
        Phone.waitKind(164);
        assertTrue(Phone.texts().toString(), Phone.find(error.trim()) >= 0);
        Phone.open("Enter a login.");
        Phone.waitKind(32);
        Phone.open("Off");
        Phone.waitKind(164);
        Phone.leftSoft(); // Send
        Phone.waitKind(9);
        assertEquals(1, service.reports.size());
        assertEquals(java.util.Arrays.asList("1.0.0", error.trim()), java.util.Arrays.asList(service.reports.get(0)));
        Phone.fire();
        Phone.waitKind(164);
        assertEquals("the log is emptied once sent", 1, Phone.top().items.size());
        Phone.rightSoft();
        Phone.rightSoft();
        Phone.rightSoft();
    }

    /** Soft keys on the screen (Appearance, setting 218) turn on the bar (71) at once, kept in the settings store. */
    @Test
    public void b_softKeysOnTheScreen() throws Exception {
        Phone.menu("Settings", 7);
        Phone.open("Appearance");
        Phone.waitKind(26);
        Phone.open("Soft keys on the screen");
        Phone.leftSoft(); // Save
        Phone.waitKind(4);
        assertTrue(GlobalState.isSet(71));
        GlobalState.setFlag(71, false);
        java.lang.reflect.Method restart = GlobalState.class.getDeclaredMethod("resetStorage", ByteBuffer.class);
        restart.setAccessible(true);
        restart.invoke(null, StreamSession.loadRecord("cfgE")); // the settings as the next start reads them
        assertTrue(GlobalState.isSet(71));
    }

    @Test
    public void c_settingIsSaved() throws Exception {
        boolean before = GlobalState.isSet(98);
        Phone.menu("Settings", 7);
        Phone.open("Contact list");
        Phone.waitKind(29);
        Phone.open("Hide offline contacts");
        Phone.leftSoft(); // Save
        Phone.waitKind(7);
        assertEquals(!before, GlobalState.isSet(98));
        Phone.rightSoft();
        Phone.rightSoft();
    }

    /** Last: the MIDlet is gone after it. */
    @Test
    public void z_exit() throws Exception {
        Phone.menu("Exit", 10);
        Phone.fire();
        assertTrue("the program did not end", Phone.waitFor(new Phone.Cond() {
            public boolean ok() { return ((Boolean) Phone.get(Action.class, "destroyRequested")).booleanValue(); }
        }));
    }
}
