package unnamed;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** Job 33: the key lock hotkey (*) opens 137, which ignores keys until the right soft key unlocks. */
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
}
