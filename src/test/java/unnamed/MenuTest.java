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

    static void menu(String item, int kind) throws InterruptedException {
        Phone.dispatch(5); // the contact list's left soft key
        Phone.waitKind(5);
        Phone.open(item);
        Phone.waitKind(kind);
    }

    @Test
    public void a_aboutShowsVersionAndMemory() throws Exception {
        menu("About", 9);
        assertTrue(Phone.texts().toString(), Phone.find("ICQ for phones") >= 0);
        String free = (String) Phone.texts().elementAt(Phone.find("Free memory:"));
        assertTrue(free, free.matches(".*\\d.*"));
        Phone.rightSoft();
        Phone.waitKind(5);
        Phone.rightSoft();
    }

    @Test
    public void c_settingIsSaved() throws Exception {
        boolean before = GlobalState.isSet(98);
        menu("Settings", 7);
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
        menu("Exit", 10);
        Phone.fire();
        assertTrue("the program did not end", Phone.waitFor(new Phone.Cond() {
            public boolean ok() { return ((Boolean) Phone.get(Action.class, "destroyRequested")).booleanValue(); }
        }));
    }
}
