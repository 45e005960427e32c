package unnamed;

import static org.junit.Assert.*;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import standin.MrimServer;
import standin.OscarServer;
import standin.WebFiles;
import standin.WimServer;

/** Jobs 4 (add, keep and delete accounts) and 5 (connect one) against the MRIM stand-in, and the ICQ ones for a wrong password. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AccountsTest {
    static MrimServer server;
    static OscarServer oscar;
    static WimServer wim;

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
        if (wim != null) wim.stop();
        if (oscar != null) oscar.stop();
    }

    /** Job 5: a wrong ICQ password (the web login's 330) is told by the alert 181 while the weekly update check, which
     *  the first contact list starts, finds a newer version; the account then goes. Runs first, for the weekly check. */
    @Test
    public void a0_wrongIcqPasswordIsToldWhileTheUpdateIsChecked() throws Exception {
        oscar = new OscarServer(5190, 0);
        oscar.addUser("10001", "pw", "Me", "me@example.com");
        oscar.start();
        wim = new WimServer(oscar, Phone.web(), 5190);
        wim.start();
        new WebFiles("1.0.1").serveOn(Phone.web());
        Phone.open("Log in");
        Phone.logIn("10001", "wrong");
        Phone.waitKind(181);
        assertTrue(Phone.texts().toString(), Phone.find("Check the password.") >= 0);
        Phone.accounts();
        Phone.open("10001");
        Phone.waitKind(47);
        Phone.open("Delete account");
        Phone.waitKind(77);
        Phone.fire();
        Phone.waitKind(25);
    }

    @Test
    public void a_addMrimAccountConnectsAndListsIt() throws Exception {
        Phone.addAccount("Mail.ru Agent", "Me@Mail.ru ", "pw");
        assertTrue("not logged in on the server", Phone.waitFor(new Phone.Cond() {
            public boolean ok() { return server.isOnline("me@mail.ru"); }
        }));
        Phone.accounts();
        assertTrue(Phone.texts().toString(), Phone.find("me@mail.ru") >= 0);
    }

    @Test
    public void b_accountsOfTheThreeProtocolsAreSavedAndLoadedBack() throws Exception {
        String before;
        synchronized (Phone.get(Action.class, "lock")) {
            Session mrim = (Session) ContactRoster.getAccount(0);
            UiActions friends = new UiActions(mrim, 0x01000000, 3, "Friends");
            mrim.addGroup(friends);
            friends.appendItem(new FileEntry(mrim, 7, 8, 0, "bob@mail.ru", "Bob", 3, 1, "79001234567", "hi", "agent"));
            ClientSession icq = new ClientSession(1, "123456", "pw2");
            ItemGroup buddies = new ItemGroup(icq, 12, "Buddies");
            icq.addGroup(buddies);
            buddies.appendItem(new MailContact(icq, 44, 12, "654321", "Alice", false));
            SyncSession xmpp = new SyncSession(2, "me@jabber.org", "pw3");
            JabberGroup work = new JabberGroup(xmpp, 1, "Work");
            xmpp.addGroup(work);
            work.appendItem(new ContactItem(xmpp, "carol@jabber.org", "Carol", null));
            GlobalState.getVector(1130).addElement(icq);
            GlobalState.getVector(1130).addElement(xmpp);
            before = dump();
            ContactRoster.saveAccounts(false, false);
            ContactRoster.loadAccounts();
        }
        assertEquals(before, dump());
        assertTrue(before, before.indexOf("carol@jabber.org") > 0 && before.indexOf("654321") > 0 && before.indexOf("bob@mail.ru") > 0);
    }

    /** Each account's class, login, password, and its groups with their contacts. */
    private static String dump() {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < ContactRoster.accountCount(); i++) {
            MemberInfo m = ContactRoster.getAccount(i);
            sb.append(m.getClass().getName()).append(' ').append(m.name).append(' ').append(m.password).append('\n');
            for (int j = 0; j < m.entries.size(); j++) {
                Action g = m.getGroup(j);
                sb.append("  ").append(g.title).append(':');
                for (int k = 0; k < g.items.size(); k++) sb.append(' ').append(g.itemAt(k).getKey());
                sb.append('\n');
            }
        }
        return sb.toString();
    }

    @Test
    public void c_deleteAccount() throws Exception {
        Phone.accounts();
        Phone.open("me@mail.ru");
        Phone.waitKind(47);
        Phone.open("Delete account");
        Phone.waitKind(77);
        Phone.fire();
        Phone.waitKind(25);
        assertEquals(Phone.texts().toString(), -1, Phone.find("me@mail.ru"));
        assertEquals(2, ContactRoster.accountCount());
    }
}
