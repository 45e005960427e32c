package unnamed;

import static org.junit.Assert.*;

import java.io.*;
import java.net.Socket;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.OscarServer;
import standin.OscarServer.In;
import standin.OscarServer.Out;

/**
 * Drives the ICQ client (ClientSession, classic BUCP login at the blob host login.icq.com:5190) against the stand-in
 * OSCAR server (stubs/standin/OscarServer); a scripted second OSCAR client plays the other user.
 */
public class IcqSessionTest {
    static OscarServer server;
    static int users = 100000;

    @BeforeClass
    public static void setUp() throws Exception {
        MrimSessionTest.initGlobals();
        GlobalState.slots[1195] = null; // ContactData of the info screen (meta replies fill it)
        GlobalState.slots[1196] = null;
        GlobalState.slots[1242] = null; // the contact chosen in the list
        byte[] blob = (byte[]) GlobalState.slots[302];
        System.arraycopy("login.icq.com:5190".getBytes(), 0, blob, 1180293 & 0xFFFF, 1180293 >> 16);
        System.arraycopy(OscarServer.MD5_SALT.getBytes(), 0, blob, 1708097 & 0xFFFF, 1708097 >> 16);
        server = new OscarServer(5190, 0);
        server.start();
        if (!workersRunning()) { // one thread runs the socket workers (another test class may have started it)
            Thread workers = new Thread() { public void run() { UiActions.joinWorkers(); } };
            workers.setDaemon(true);
            workers.start();
        }
    }

    static boolean workersRunning() {
        for (StackTraceElement[] st : Thread.getAllStackTraces().values())
            for (StackTraceElement e : st) if (e.getMethodName().equals("joinWorkers")) return true;
        return false;
    }

    @AfterClass
    public static void tearDown() {
        server.stop();
    }

    interface Cond { boolean ok(); }

    /**
     * Runs the session's step function until c holds (5 s at most). The popups the client opens on the way (the
     * offline-message notices of meta 0x41/0x42) need the screens, which a unit test doesn't have: their failures are
     * passed over, any other is thrown.
     */
    static boolean pump(ClientSession s, Cond c) throws InterruptedException {
        for (int t = 0; t < 250; t++) {
            if (c.ok()) return true;
            try {
                s.doStart();
            } catch (RuntimeException e) {
                StringWriter w = new StringWriter();
                e.printStackTrace(new PrintWriter(w));
                if (w.toString().indexOf("unnamed.WindowManager") < 0 && w.toString().indexOf("unnamed.ScrollMenu") < 0) throw e;
            }
            Thread.sleep(20);
        }
        return c.ok();
    }

    /** Two fresh users who have each other in a group "Friends". */
    static String[] pair() {
        String a = Integer.toString(++users), b = Integer.toString(++users);
        server.addUser(a, "secret", "Alice", "alice@example.com");
        server.addUser(b, "pw2", "Bob", "bob@example.com");
        server.addBuddy(a, "Friends", b, "Bob");
        server.addBuddy(b, "Friends", a, "Alice");
        return new String[] {a, b};
    }

    /** Logs in as from the account list; the web login is taken as failed, so the client falls back to BUCP. */
    static ClientSession login(String uin, String password) throws Exception {
        final ClientSession s = new ClientSession(0, uin, password);
        ((Vector) GlobalState.slots[1130]).addElement(s);
        s.setLevel(0);
        s.parseResult(new IOException("api.login.icq.net closed"));
        pump(s, new Cond() { public boolean ok() { return s.status >= 8 || s.status == 0 && s.phase > 0; } });
        return s;
    }

    static void logout(ClientSession s) {
        s.checkNotStarted();
        ((Vector) GlobalState.slots[1130]).removeElement(s);
    }

    @Test
    public void loginBringsTheRoster() throws Exception {
        String[] u = pair();
        final ClientSession s = login(u[0], "secret");
        assertEquals(8, s.status);
        assertTrue(pump(s, new Cond() { public boolean ok() { return s.entries.size() > 0; } }));
        MailContact contact = (MailContact) s.find(u[1]);
        assertNotNull(contact);
        assertEquals("Bob", contact.fullName);
        assertEquals("Friends", ((ItemGroup) s.entries.elementAt(0)).title);
        assertTrue(pump(s, new Cond() { public boolean ok() { return server.isOnline(s.name); } })); // 01,02 client ready
        logout(s);
    }

    @Test
    public void wrongPasswordIsRejected() throws Exception {
        String[] u = pair();
        ClientSession s = login(u[0], "wrong");
        assertTrue(s.status < 8);
        assertFalse(server.isOnline(u[0]));
        logout(s);
    }

    @Test
    public void messageToAnotherUser() throws Exception {
        String[] u = pair();
        final ClientSession s = login(u[0], "secret");
        Peer bob = new Peer(u[1], "pw2");
        assertTrue(pump(s, new Cond() { public boolean ok() { return s.entries.size() > 0; } }));
        assertEquals(0, ((MailContact) s.find(u[1])).addByName("hello bob"));
        In m = bob.expect(4, 7);
        m.bytes(8);
        assertEquals(1, m.u16());
        assertEquals(u[0], m.bstr());
        m.u16();
        for (int n = m.u16(); --n >= 0;) { m.u16(); m.bytes(m.u16()); }
        Map<Integer, byte[]> t = m.tlvs();
        assertEquals("hello bob", OscarServer.icbmText(t.get(2)));
        bob.close();
        logout(s);
    }

    @Test
    public void messageFromAnotherUser() throws Exception {
        String[] u = pair();
        final ClientSession s = login(u[0], "secret");
        Peer bob = new Peer(u[1], "pw2");
        assertTrue(pump(s, new Cond() { public boolean ok() { return s.entries.size() > 0; } }));
        final int before = s.tertiaryValue;
        bob.message(u[0], "hi alice");
        bob.expect(4, 0xC); // the server's ack
        assertTrue(pump(s, new Cond() { public boolean ok() { return s.tertiaryValue > before; } }));
        assertTrue(MrimSessionTest.history(s.find(u[1])).indexOf("hi alice") >= 0);
        bob.close();
        logout(s);
    }

    @Test
    public void offlineMessageIsDeliveredAtLogin() throws Exception {
        final String[] u = pair();
        Peer bob = new Peer(u[1], "pw2");
        bob.message(u[0], "while you were out");
        bob.expect(4, 0xC);
        assertEquals(1, server.getOfflineCount(u[0]));
        final ClientSession s = login(u[0], "secret");
        // meta 0x41 records, then 0x42: the client deletes them (0x3E), and the phone book is left alone
        assertTrue(pump(s, new Cond() { public boolean ok() { return s.find(u[1]) != null && s.tertiaryValue > 0; } }));
        assertTrue(MrimSessionTest.history(s.find(u[1])).indexOf("while you were out") >= 0);
        assertTrue("not deleted on the server", pump(s, new Cond() { public boolean ok() { return server.getOfflineCount(u[0]) == 0; } }));
        assertNotEquals(23, GlobalState.getInt(2345)); // no "read the phone book?" question
        bob.close();
        logout(s);
    }

    @Test
    public void statusGoesBothWays() throws Exception {
        final String[] u = pair();
        final ClientSession s = login(u[0], "secret");
        assertTrue(pump(s, new Cond() { public boolean ok() { return server.isOnline(u[0]); } }));
        Peer bob = new Peer(u[1], "pw2");
        final MailContact entry = (MailContact) s.find(u[1]);
        assertTrue(pump(s, new Cond() { public boolean ok() { return entry.locked; } })); // 03,0B: Bob is online
        s.setLevel(2); // away
        assertTrue(pump(s, new Cond() { public boolean ok() { return server.getStatus(u[0]) == 1; } }));
        int seen;
        do { // Bob sees Alice: online from her login, then away (TLV 6, low word 1)
            In p = bob.expect(3, 0xB);
            assertEquals(u[0], p.bstr());
            p.u16();
            p.u16();
            seen = new In(p.tlvs().get(6)).u32() & 0xFFFF;
        } while (seen != 1);
        bob.close();
        assertTrue(pump(s, new Cond() { public boolean ok() { return !entry.locked; } })); // 03,0C: Bob went off
        logout(s);
    }

    /** A stranger's request (13,19) asks until answered: 13,1A refuses it, then grants the next one. */
    @Test
    public void authorizationRequestIsRefusedOrGranted() throws Exception {
        String[] u = pair();
        final String carol = Integer.toString(++users);
        server.addUser(carol, "pw3");
        final ClientSession s = login(u[0], "secret");
        assertTrue(pump(s, new Cond() { public boolean ok() { return server.isOnline(u[0]); } }));
        Peer peer = new Peer(carol, "pw3");
        for (int flag = 0; flag < 2; flag++) {
            peer.snac(0x13, 0x18, new Out().bstr(u[0]).u16(0).toBytes());
            assertTrue(pump(s, new Cond() { public boolean ok() { return s.find(carol) != null && s.find(carol).isFolder(); } }));
            GlobalState.slots[1242] = s.find(carol);
            assertEquals(4, CommandDispatcher.answerRequest(flag == 1));
            In r = peer.expect(0x13, 0x1B);
            assertEquals(u[0], r.bstr());
            assertEquals(flag, r.u8());
        }
        peer.close();
        logout(s);
    }

    /** The invisible list (SSI deny item) hides me from that contact. */
    @Test
    public void invisibleListHidesMe() throws Exception {
        final String[] u = pair();
        final ClientSession s = login(u[0], "secret");
        TextUtils.seedRandom(); // SSI item ids
        assertTrue(pump(s, new Cond() { public boolean ok() { return s.find(u[1]) != null && server.isOnline(u[0]); } }));
        Peer bob = new Peer(u[1], "pw2");
        assertEquals(0, s.find(u[1]).getNextIndex());
        In p;
        do p = bob.expect(3, 0xC); while (!p.bstr().equals(u[0])); // Bob sees me gone
        bob.close();
        logout(s);
    }

    @Test
    public void ownNickIsReadFromTheServer() throws Exception {
        String[] u = pair();
        server.getUser(u[0]).nick = "Alicia";
        final ClientSession s = login(u[0], "secret");
        assertTrue(pump(s, new Cond() { public boolean ok() { return "Alicia".equals(s.displayName); } })); // meta 07DA/00C8
        logout(s);
    }

    /** A scripted second OSCAR client: BUCP login, BOS cookie, client ready, then SNACs queued by a reader thread. */
    static final class Peer {
        Socket socket;
        DataInputStream in;
        OutputStream out;
        final LinkedBlockingQueue<byte[]> snacs = new LinkedBlockingQueue<byte[]>();
        int seq;

        Peer(String uin, String password) throws Exception {
            connect("127.0.0.1", server.getLoginPort());
            read();
            flap(1, new Out().u32(1).toBytes());
            snac(0x17, 6, new Out().tlv(1, uin.getBytes()).toBytes());
            In k = snacBody(read());
            byte[] key = k.bytes(k.u16());
            snac(0x17, 2, new Out().tlv(1, uin.getBytes()).tlv(0x25, OscarServer.md5(key, password.getBytes(),
                    OscarServer.MD5_SALT.getBytes())).toBytes());
            Map<Integer, byte[]> r = snacBody(read()).tlvs();
            socket.close();
            String bos = new String(r.get(5));
            connect(bos.substring(0, bos.indexOf(':')), Integer.parseInt(bos.substring(bos.indexOf(':') + 1)));
            read();
            flap(1, new Out().u32(1).tlv(6, r.get(6)).toBytes());
            snacBody(read()); // 01,03
            snac(1, 2, new byte[0]);
            Thread t = new Thread() { public void run() { try { while (true) snacs.put(read()); } catch (Exception e) { } } };
            t.setDaemon(true);
            t.start();
        }

        void connect(String host, int port) throws IOException {
            socket = new Socket(host, port);
            in = new DataInputStream(socket.getInputStream());
            out = socket.getOutputStream();
        }

        byte[] read() throws IOException {
            in.readUnsignedByte();
            in.readUnsignedByte();
            in.readUnsignedShort();
            byte[] d = new byte[in.readUnsignedShort()];
            in.readFully(d);
            return d;
        }

        static In snacBody(byte[] d) { return new In(d, 10, d.length); }

        void flap(int ch, byte[] d) throws IOException {
            out.write(new Out().u8(0x2A).u8(ch).u16(seq++).u16(d.length).bytes(d).toBytes());
            out.flush();
        }

        void snac(int family, int sub, byte[] body) throws IOException {
            flap(2, new Out().u16(family).u16(sub).u16(0).u32(seq).bytes(body).toBytes());
        }

        /** ICBM channel 1, UTF-8 text, asking for the server's ack (TLV 3). */
        void message(String to, String text) throws IOException {
            byte[] t = text.getBytes("UTF-8");
            byte[] frags = new Out().u16(0x0501).u16(1).u8(1).u16(0x0101).u16(t.length + 4).u16(0).u16(0).bytes(t).toBytes();
            snac(4, 6, new Out().bytes(new byte[8]).u16(1).bstr(to).tlv(2, frags).tlv(3, new byte[0]).toBytes());
        }

        /** The body of the next SNAC family/sub (others are skipped); fails after 5 s. */
        In expect(int family, int sub) throws InterruptedException {
            while (true) {
                byte[] d = snacs.poll(5, TimeUnit.SECONDS);
                assertNotNull("no SNAC " + family + "," + sub, d);
                In s = new In(d);
                if (s.u16() == family && s.u16() == sub) return snacBody(d);
            }
        }

        void close() throws IOException { socket.close(); }
    }
}
