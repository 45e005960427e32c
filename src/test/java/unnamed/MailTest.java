package unnamed;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import standin.MrimServer;
import standin.WebMail;

/** Jobs 22 (the Mail.ru mailbox) and 23 (writing letters) on the MRIM and web-mail stand-ins. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MailTest {
    static MrimServer server;
    static WebMail mail;
    static File home, files; // a home of this test's own, the phone's file system root "mail/" in it

    @BeforeClass
    public static void start() throws Exception {
        home = Files.createTempDirectory("mailtest").toFile(); // MicroEmulator keeps the phone's files under user.home
        System.setProperty("user.home", home.getPath());
        files = new File(home, ".microemulator/filesystem/mail");
        files.mkdirs();
        server = Phone.mrimWithBob("Bob");
        mail = new WebMail(server);
        Phone.web().serve("mx.token.mail.ru", mail);
        mail.deliver("me@mail.ru", 0, "bob@mail.ru", "Hello", "How are you?", "notes.txt", "some notes", "pic.dat", "1234");
        mail.deliver("me@mail.ru", 0, "bob@mail.ru", "Second", "Text two");
        mail.deliver("me@mail.ru", 0, "carol@mail.ru", "Third", "Text three");
        Phone.startWithMrimAccount();
        assertTrue("no mail session", Phone.waitFor(new Phone.Cond() { // MPOP_SESSION names the mailbox to the web mail
            public boolean ok() { return ((Session) GlobalState.getVector(1130).elementAt(0)).mailSession != null; }
        }));
    }

    @AfterClass
    public static void stop() throws Exception {
        if (server != null) server.stop();
        if (home != null) Runtime.getRuntime().exec(new String[] {"rm", "-rf", home.getPath()}).waitFor();
    }

    static void inbox(final String... letters) throws InterruptedException {
        final String want = java.util.Arrays.asList(letters).toString();
        assertTrue(mail.list("me@mail.ru", 0) + " is not " + want, Phone.waitFor(new Phone.Cond() {
            public boolean ok() { return mail.list("me@mail.ru", 0).toString().equals(want); }
        }));
    }

    /** Marks the letter (left key) and runs an item of the actions on the marked letters (Back with marks). */
    static void act(String letter, String action) throws InterruptedException {
        Phone.select(letter);
        Phone.leftSoft();
        Phone.rightSoft();
        Phone.waitKind(67);
        Phone.open(action);
    }

    /** The MRIM server counts the mailbox's unread letters: 3 at login, 4 with the notice of a new one. */
    @Test
    public void a0_mailCounts() throws Exception {
        Phone.waitKind(108);
        assertTrue(Phone.texts().toString(), Phone.find("Unread: 3 letters") >= 0);
        Phone.rightSoft();
        mail.deliver("me@mail.ru", 7, "carol@mail.ru", "Secret", "Text four"); // into the locked folder
        Phone.waitKind(108);
        assertTrue(Phone.texts().toString(), Phone.find("Unread: 4 letters") >= 0);
        Phone.rightSoft();
        Phone.waitKind(4);
    }

    @Test
    public void a_mailbox() throws Exception {
        Phone.key('2'); // the mail hotkey: the only account's folders, the Inbox opens
        Phone.waitKind(43);
        Phone.open("Hello");
        Phone.waitKind(52);
        assertTrue(Phone.texts().toString(), Phone.find("How are you?") >= 0);
        inbox("Hello notes.txt(10) pic.dat(4)", "Second [4]", "Third [4]"); // read on the server

        Phone.open("notes.txt"); // the attachment: where to save it
        Phone.waitKind(194);
        Phone.open("notes.txt");
        Phone.waitKind(138);
        Phone.open("Save to");
        Phone.waitKind(136);
        Phone.select("mail/");
        Phone.leftSoft(); // this folder
        Phone.waitKind(138);
        Phone.rightSoft(); // Save
        final File saved = new File(files, "notes.txt");
        assertTrue("not saved", Phone.waitFor(new Phone.Cond() { public boolean ok() { return saved.length() == 10; } }));
        assertEquals("some notes", new String(Files.readAllBytes(saved.toPath())));
        Phone.rightSoft();
        Phone.rightSoft();
        Phone.waitKind(43);

        act("Second", "Mark as read");
        inbox("Hello notes.txt(10) pic.dat(4)", "Second", "Third [4]");
        Phone.waitKind(43);
        act("Third", "Move to folder");
        Phone.waitKind(90);
        Phone.open("Spam");
        inbox("Hello notes.txt(10) pic.dat(4)", "Second");
        assertEquals("[Third [4]]", mail.list("me@mail.ru", 950).toString());
        Phone.waitKind(43);
        act("Second", "Delete");
        Phone.waitKind(61);
        Phone.fire(); // yes
        inbox("Hello notes.txt(10) pic.dat(4)");
        assertEquals("[Second]", mail.list("me@mail.ru", 500002).toString());
        Phone.waitKind(43);
        Phone.rightSoft(); // Back leaves the list
        Phone.waitKind(38);
    }

    /** Job 23: no recipient is error 730; a new letter with a file of the phone arrives in bob's mailbox; a reply needs a
     *  captcha; Back with changes saves a draft. */
    @Test
    public void b_write() throws Exception {
        Files.write(new File(files, "report.txt").toPath(), "the report".getBytes());
        Phone.key('2');
        Phone.waitKind(43);
        Phone.rightSoft();
        Phone.waitKind(38);
        Phone.leftSoft(); // Menu
        Phone.open("Write a letter");
        Phone.waitKind(54);
        Phone.leftSoft(); // Send
        Phone.waitKind(112);
        assertEquals("[Enter a recipient.]", Phone.texts().toString());
        Phone.fire();
        Phone.waitKind(54);
        Phone.type("To", "bob@mail.ru");
        Phone.type("Subject", "Report");
        Phone.open("File");
        Phone.waitKind(136);
        Phone.open("mail/");
        Phone.open("report.txt");
        Phone.waitKind(54);
        Phone.leftSoft();
        Phone.waitKind(83);
        assertEquals("[Report [4] report.txt(10)]", mail.list("bob@mail.ru", 0).toString());
        assertEquals("[Report report.txt(10)]", mail.list("me@mail.ru", 500000).toString());
        Phone.fire();
        Phone.waitKind(38);

        Phone.open("Inbox");
        Phone.waitKind(43);
        Phone.open("Hello");
        Phone.waitKind(52);
        mail.askCaptcha("me@mail.ru");
        Phone.open("Reply");
        Phone.waitKind(54);
        Phone.leftSoft();
        Phone.waitKind(191);
        Phone.type("Code from the picture", mail.captchaCode("me@mail.ru"));
        Phone.leftSoft(); // OK: sent again with the code
        Phone.waitKind(83);
        assertEquals("[Report [4] report.txt(10), Re: Hello [4]]", mail.list("bob@mail.ru", 0).toString());
        Phone.fire();
        Phone.waitKind(43);

        Phone.rightSoft();
        Phone.waitKind(38);
        Phone.leftSoft();
        Phone.open("Write a letter");
        Phone.waitKind(54);
        Phone.type("Subject", "Later");
        Phone.rightSoft(); // Back
        Phone.waitKind(187);
        Phone.fire(); // save the draft
        Phone.waitKind(83);
        assertEquals("[Later]", mail.list("me@mail.ru", 500001).toString());
    }

    /** A locked folder opens with its password; a wrong one is refused with the program's text. */
    @Test
    public void c_lockedFolder() throws Exception {
        Phone.key('2');
        Phone.waitKind(43);
        Phone.rightSoft();
        Phone.waitKind(38);
        Phone.open("Private");
        Phone.waitKind(188);
        Phone.type("Password", "wrong");
        Phone.leftSoft(); // OK
        Phone.waitKind(112);
        assertEquals("[Connection interrupted.]", Phone.texts().toString());
        Phone.fire();
        Phone.waitKind(188);
        Phone.type("Password", "secret");
        Phone.leftSoft();
        Phone.waitKind(43);
        assertTrue(Phone.texts().toString(), Phone.find("Secret") >= 0);
    }
}
