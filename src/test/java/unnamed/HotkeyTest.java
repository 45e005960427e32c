package unnamed;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Job 33: the key lock hotkey (*) opens 137, which ignores keys until the right soft key unlocks; a key's action is set in
 *  Settings > Hotkeys. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class HotkeyTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
        Phone.waitKind(198);
    }

    @Test
    public void keyLockAndUnlock() throws Exception {
        Phone.key('*');
        Phone.waitKind(137);
        Phone.down();
        Phone.fire();
        Phone.key('1');
        assertEquals(137, Phone.kind());
        Phone.rightSoft();
        Phone.waitKind(198);
    }

    /** Settings > Hotkeys (51): FIRE on a key opens its actions (53); the one chosen there is the key's. */
    @Test
    public void setAKeysAction() throws Exception {
        Phone.menu("Settings", 7);
        Phone.open("Hotkeys");
        Phone.waitKind(51);
        Phone.open("#:");
        Phone.waitKind(53);
        Phone.open("Page down");
        Phone.waitKind(51);
        assertTrue(Phone.texts().toString(), Phone.find("#: Page down") >= 0);
    }
}
