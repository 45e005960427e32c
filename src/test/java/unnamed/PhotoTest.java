package unnamed;

import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import standin.MrimServer;
import standin.OscarServer;
import standin.WebFiles;

/** Job 16: a contact's photo from its info card: MRIM and ICQ over HTTP from the stand-in standin.WebFiles, XMPP
 *  from the vCard (prosody). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PhotoTest {
    static MrimServer mrim;
    static OscarServer icq;

    @BeforeClass
    public static void start() throws Exception {
        mrim = Phone.mrimWithBob("Bob Builder");
        mrim.addUser("carol@mail.ru", "c", "Carol");
        mrim.addContact("me@mail.ru", "carol@mail.ru", "Carol", 0);
        WebFiles files = new WebFiles("1.0.0");
        files.serveOn(Phone.web());
        files.addPhoto("bob@mail.ru", null);
        files.addPhoto("10002", null);
        Phone.startWithMrimAccount();
    }

    @AfterClass
    public static void stop() {
        if (mrim != null) mrim.stop();
        if (icq != null) icq.stop();
    }

    /** The contact's info card, once the contact is in the list; with photo, its left soft key (Photo) too. */
    static void info(final String name, boolean photo) throws InterruptedException {
        Phone.toContactList();
        assertTrue(Phone.texts().toString(), Phone.waitFor(new Phone.Cond() {
            public boolean ok() { return Phone.texts().contains(name); }
        }));
        ContactsTest.contactMenu(name, "Info", 96);
        assertTrue(Phone.texts().toString(), Phone.waitFor(new Phone.Cond() {
            public boolean ok() { return Phone.top().items.size() > 2; }
        }));
        if (photo) Phone.leftSoft();
    }

    /** The picture of the top window (a photo 106 or a card): its width. */
    static int pictureWidth() {
        for (Object item : Phone.top().items) {
            if (((TextLayout) item).data instanceof Painter) return ((Painter) ((TextLayout) item).data).image.getWidth();
        }
        fail("no picture in " + Phone.kind() + " " + Phone.texts());
        return 0;
    }

    /** An MRIM photo comes in the size chosen (130): the small one is 45 pixels wide. */
    @Test
    public void a_mrimPhotoInTheChosenSize() throws Exception {
        info("Bobby", true);
        Phone.waitKind(130);
        Phone.open("Small photo");
        Phone.waitKind(106);
        assertEquals(45, pictureWidth());
    }

    @Test
    public void b_missingPhoto() throws Exception {
        info("Carol", true);
        Phone.waitKind(130);
        Phone.open("Normal photo");
        Phone.waitKind(106);
        assertTrue(Phone.texts().toString(), Phone.find("No picture.") >= 0);
    }

    /** An ICQ photo comes as the server has it (64 pixels), with no size to choose. */
    @Test
    public void c_icqPhoto() throws Exception {
        icq = Phone.icqWithAnn();
        icq.addBuddy("10001", "Friends", "10002", "Ann");
        Phone.addAccount("ICQ", "10001", "pw");
        info("Ann", true);
        Phone.waitKind(106);
        assertEquals(64, pictureWidth());
    }

    /** An XMPP photo is in the vCard: the card shows it, and has no Photo key; the other fields a row each, labelled. */
    @Test
    public void d_xmppPhotoOnTheCard() throws Exception {
        XmppSessionTest.Dns dns = XmppSessionTest.aliceOnThePhone();
        try {
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(new BufferedImage(48, 40, BufferedImage.TYPE_INT_RGB), "png", png);
            XmppSessionTest.Peer bob = new XmppSessionTest.Peer("bob");
            bob.send("<iq type='set' id='v1'><vCard xmlns='vcard-temp'><FN>Bob Builder</FN><NICKNAME>bobby</NICKNAME><PHOTO><TYPE>image/png</TYPE><BINVAL>"
                    + java.util.Base64.getEncoder().encodeToString(png.toByteArray()) + "</BINVAL></PHOTO></vCard></iq>");
            bob.expect("id='v1'");
            bob.close();
            info("Bob", false);
            assertEquals(48, pictureWidth());
            assertEquals(0, GlobalState.getInt(2794)); // the left soft key's text
            assertTrue(Phone.texts().toString(), Phone.find("Full name: Bob Builder") >= 0);
            assertTrue(Phone.texts().toString(), Phone.find("Nickname: bobby") >= 0);
        } finally {
            dns.socket.close();
        }
    }
}
