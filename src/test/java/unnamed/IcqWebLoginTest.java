package unnamed;

import static org.junit.Assert.*;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import standin.OscarServer;
import standin.WimServer;

/** Job 5: an ICQ account by e-mail logs in through ICQ's web login (clientLogin over HTTPS, startOSCARSession), goes
 *  offline and connects again. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class IcqWebLoginTest {
    static OscarServer oscar;
    static WimServer wim;

    @BeforeClass
    public static void start() throws Exception {
        oscar = new OscarServer(5190, 0);
        oscar.addUser("10001", "pw", "Me", "me@example.com");
        oscar.addUser("10002", "b", "Bob", "bob@example.com");
        oscar.addBuddy("10001", "Friends", "10002", "Bobby");
        oscar.start();
        wim = new WimServer(oscar, Phone.web(), 5190);
        wim.start();
        Phone.start();
    }

    @AfterClass
    public static void stop() {
        if (wim != null) wim.stop();
        if (oscar != null) oscar.stop();
    }

    static void waitOnline(final boolean online) throws InterruptedException {
        assertTrue("online " + !online, Phone.waitFor(new Phone.Cond() {
            public boolean ok() { return oscar.isOnline("10001") == online; }
        }));
    }

    @Test
    public void emailAccountLogsInGoesOfflineAndBack() throws Exception {
        Phone.waitKind(198);
        Phone.open("Log in");
        Phone.waitKind(76);
        Phone.type("Login", "me@example.com");
        Phone.type("Password", "pw");
        Phone.leftSoft();
        Phone.waitKind(122);
        Phone.fire();
        Phone.waitKind(4);
        waitOnline(true);
        assertTrue(Phone.texts().toString(), Phone.waitFor(new Phone.Cond() {
            public boolean ok() { return Phone.find("Bobby") >= 0; }
        }));
        Phone.status("Offline");
        waitOnline(false);
        Phone.menu("Status and accounts", 8);
        Phone.open("Connect");
        Phone.waitKind(4);
        waitOnline(true);
    }

    /** Job 4: an account by UIN whose web login is not served comes online through the direct OSCAR login. */
    @Test
    public void uinAccountWithoutTheWebLoginLogsInDirectly() throws Exception {
        ((java.util.Map) Phone.get(Phone.web(), "hosts")).remove("api.login.icq.net");
        Phone.addAccount("ICQ", "10002", "b");
        assertTrue(Phone.texts().toString(), Phone.waitFor(new Phone.Cond() { public boolean ok() { return oscar.isOnline("10002"); } }));
    }
}
