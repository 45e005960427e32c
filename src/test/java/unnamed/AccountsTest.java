package unnamed;

import static org.junit.Assert.*;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import standin.MrimServer;

/** Jobs 4 (add and delete an account) and 5 (connect it) against the MRIM stand-in. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AccountsTest {
    static MrimServer server;

    @BeforeClass
    public static void start() throws Exception {
        server = Phone.mrim();
        server.addUser("me@mail.ru", "pw");
        Phone.start();
        Phone.waitKind(198);
    }

    @AfterClass
    public static void stop() {
        if (server != null) server.stop();
    }

    @Test
    public void a_addMrimAccountConnectsAndListsIt() throws Exception {
        Phone.addMrimAccount("Me@Mail.ru ", "pw");
        assertTrue("not logged in on the server", Phone.waitFor(new Phone.Cond() {
            public boolean ok() { return server.isOnline("me@mail.ru"); }
        }));
        Phone.dispatch(25);
        Phone.waitKind(25);
        assertTrue(Phone.texts().toString(), Phone.find("me@mail.ru") >= 0);
    }

    @Test
    public void b_accountIsSavedAndLoadedBack() throws Exception {
        synchronized (Phone.get(Action.class, "lock")) {
            ContactRoster.saveItems(false, false);
            ContactRoster.loadItems();
        }
        assertEquals(1, ContactRoster.itemCount());
        assertTrue(ContactRoster.getItem(0) instanceof Session);
        assertEquals("me@mail.ru", ContactRoster.getItem(0).name);
        assertEquals("pw", ContactRoster.getItem(0).password);
    }

    @Test
    public void c_deleteAccount() throws Exception {
        Phone.dispatch(25);
        Phone.waitKind(25);
        Phone.open("me@mail.ru");
        Phone.waitKind(47);
        Phone.open("Delete account");
        Phone.waitKind(77);
        Phone.fire();
        Phone.waitKind(25);
        assertEquals(Phone.texts().toString(), -1, Phone.find("me@mail.ru"));
        assertEquals(0, ContactRoster.itemCount());
    }
}
