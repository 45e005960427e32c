package unnamed;

import static org.junit.Assert.*;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import standin.OscarServer;
import standin.SmsRegServer;
import standin.WimServer;

/** Job 3: sign-up by phone number with the code of the SMS (a wrong code shows the server's error); job 29: the new
 *  account, which has no name yet, asks for one and saves it; its account menu has the name form and the info. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class IcqSignUpTest {
    static final String PHONE = "79001234567";
    static OscarServer oscar;
    static WimServer wim;
    static SmsRegServer sms;

    @BeforeClass
    public static void start() throws Exception {
        oscar = new OscarServer(5190, 0);
        oscar.start();
        wim = new WimServer(oscar, Phone.web(), 5190);
        wim.start();
        sms = new SmsRegServer(oscar, wim, Phone.web());
        Phone.start();
    }

    @AfterClass
    public static void stop() {
        if (wim != null) wim.stop();
        if (oscar != null) oscar.stop();
    }

    @Test
    public void a_phoneSignsUpWithTheSmsCode() throws Exception {
        Phone.waitKind(198);
        Phone.type("Phone number", PHONE);
        Phone.leftSoft(); // Next
        Phone.waitKind(201);
        String code = sms.codeFor(PHONE);
        Phone.type("Code", code + "0");
        Phone.leftSoft();
        Phone.waitKind(112);
        assertTrue(Phone.texts().toString(), Phone.find("Wrong code.") >= 0);
        Phone.fire();
        Phone.waitKind(201);
        Phone.type("Code", code);
        Phone.leftSoft();
        Phone.waitKind(122); // connect the new account?
        Phone.fire();
        assertTrue("not online", Phone.waitFor(new Phone.Cond() {
            public boolean ok() { return sms.uinOf(PHONE) != null && oscar.isOnline(sms.uinOf(PHONE)); }
        }));
    }

    @Test
    public void b_newAccountSavesItsName() throws Exception {
        Phone.waitKind(207);
        Phone.type("Nickname", "neo");
        Phone.type("First name", "Thomas");
        Phone.type("Last name", "Anderson");
        Phone.leftSoft();
        final OscarServer.User me = oscar.getUser(sms.uinOf(PHONE));
        assertTrue("name not saved", Phone.waitFor(new Phone.Cond() {
            public boolean ok() { return "neo".equals(me.nick) && "Anderson".equals(me.last); }
        }));
        Phone.waitKind(4);
        Phone.accounts(); // the menu of the phone account has its name and info
        Phone.open(me.uin);
        Phone.waitKind(47);
        assertTrue(Phone.texts().toString(), Phone.find("Account info") >= 0);
        Phone.open("Your name");
        Phone.waitKind(207);
    }

    /** The account connects by its web-login token; when the web login no longer knows it (its server restarted), the
     *  connect ends on the start screen, titled 'Login failed'. */
    @Test
    public void c_unknownTokenFailsTheLogin() throws Exception {
        Phone.status("Offline");
        assertTrue("online", Phone.waitFor(new Phone.Cond() { public boolean ok() { return !oscar.isOnline(sms.uinOf(PHONE)); } }));
        wim.stop();
        wim = new WimServer(oscar, Phone.web(), 5190);
        wim.start();
        Phone.menu("Status and accounts", 8);
        Phone.open("Connect");
        Phone.waitKind(198);
        assertTrue(Phone.texts().toString(), Phone.find("Login failed") >= 0);
    }
}
