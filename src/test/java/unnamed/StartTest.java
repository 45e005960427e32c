package unnamed;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Job 1 (start) and job 2 (the start screen: log in, licence, EULA) on the real MIDlet. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
    }

    @Test
    public void a_firstRunOpensStartScreen() throws Exception {
        Phone.waitKind(198);
        assertTrue(Phone.texts().toString(), Phone.find("Log in") >= 0 && Phone.find("Licence agreement") >= 0);
    }

    @Test
    public void b_logInOpensLoginForm() throws Exception {
        Phone.open("Log in");
        Phone.waitKind(76);
        assertTrue(Phone.texts().toString(), Phone.find("Login") >= 0 && Phone.find("Password") >= 0);
        Phone.open("Log in with your phone number");
        Phone.waitKind(198);
    }

    /** The EULA goes to the phone's browser (platformRequest) and the program ends. Last: the MIDlet is gone after. */
    @Test
    public void z_licenceOpensEulaAndExits() throws Exception {
        Phone.open("Licence agreement");
        assertTrue("no browser request " + Phone.messages, Phone.waitFor(new Phone.Cond() {
            public boolean ok() { return Phone.messages.toString().indexOf("http://www.icq.com/legal/eula/cz") >= 0; }
        }));
        assertTrue("the program did not end", ((Boolean) Phone.get(Action.class, "destroyRequested")).booleanValue());
    }
}
