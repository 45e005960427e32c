package unnamed;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.MrimServer;
import standin.UploadService;

/** Job 28: a file chosen in the browser goes to the upload stand-in and its link into the chat with the Mail.ru contact. */
public class FileSendTest {
    static MrimServer server;
    static UploadService upload;
    static final byte[] note = "a note for bob".getBytes();

    @BeforeClass
    public static void start() throws Exception {
        File home = Files.createTempDirectory("home").toFile(); // MicroEmulator's file system: ~/.microemulator/filesystem
        System.setProperty("user.home", home.getPath());
        File root = new File(home, ".microemulator/filesystem/c");
        root.mkdirs();
        Files.write(new File(root, "note.txt").toPath(), note);
        Files.write(new File(root, "big.bin").toPath(), new byte[8 << 20]); // more than the sockets hold
        upload = new UploadService(Phone.web());
        server = Phone.mrimWithBob(null);
        Phone.startWithMrimAccount();
    }

    @AfterClass
    public static void stop() {
        if (server != null) server.stop();
    }

    /** Contact menu, "Send a file", the file chosen in the browser, Send. */
    static void send(String file) throws InterruptedException {
        ContactsTest.contactMenu("Bobby", "Send a file", 135);
        Phone.open("File");
        Phone.waitKind(136);
        Phone.open("c/");
        Phone.open(file);
        Phone.waitKind(135);
        Phone.leftSoft(); // Send
    }

    /** An upload cancelled (Back while the service is held) stops: the service then has only the file sent after it. */
    @Test
    public void fileIsSentAsLink() throws Exception {
        synchronized (upload) {
            send("big.bin");
            Phone.waitKind(141); // "Sending the file..."
            Phone.rightSoft();
            Phone.waitKind(135);
        }
        send("note.txt");
        Phone.waitKind(40);
        assertEquals("the cancelled upload went on", 1, upload.files.size());
        final String link = upload.files.keySet().iterator().next();
        Object[] file = upload.files.get(link);
        assertEquals("me@mail.ru/note.txt", file[0] + "/" + file[1]);
        assertArrayEquals(note, (byte[]) file[2]);
        assertTrue(Phone.texts().toString(), Phone.find(link) >= 0);
        assertTrue("bob (offline) got no link", Phone.waitFor(new Phone.Cond() {
            public boolean ok() { return server.getOfflineCount("bob@mail.ru") == 1; }
        }));
        Phone.rightSoft(); // the form again, and the link is not sent twice
        Phone.waitKind(135);
        assertEquals(1, server.getOfflineCount("bob@mail.ru"));
    }
}
