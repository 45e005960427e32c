package unnamed;

import static org.junit.Assert.*;

import java.io.*;
import java.lang.reflect.Field;
import java.net.Socket;
import java.util.Vector;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.MrimServer;

/** Drives the MRIM client (Session) against the stand-in server (stubs/standin/MrimServer) on the blob host mrim.mail.ru:2042. */
public class MrimSessionTest {
    static MrimServer server;
    static int users;

    @BeforeClass
    public static void setUp() throws Exception {
        initGlobals();
        server = new MrimServer(2042, 0);
        server.start();
        Thread workers = new Thread() { public void run() { UiActions.joinWorkers(); } };
        workers.setDaemon(true);
        workers.start();
    }

    @AfterClass
    public static void tearDown() {
        server.stop();
    }

    /** The globals Session needs without the MIDlet: slots, a text pool with the balancer address and "socket://", buffers. */
    static void initGlobals() throws Exception {
        set("pending", new Object[302]);
        Object[] slots = new Object[6000];
        GlobalState.slots = slots;
        byte[] blob = new byte[70000];
        for (int i = 0; i < blob.length; i++) blob[i] = (byte) ('a' + i % 26);
        slots[302] = blob;
        for (int i = 303; i < 932; i++) slots[i] = ("t" + i).getBytes();
        for (int i = 932; i < 1288; i++) slots[i] = "T" + i;
        for (int i = 0; i < 302; i++) slots[i] = new Integer(0);
        slots[222] = ""; slots[223] = ""; slots[295] = "";
        slots[1244] = java.util.Calendar.getInstance();
        slots[1245] = new java.util.Date();
        for (int q = 1384; q < 1388; q++) slots[q] = new Long(System.currentTimeMillis());
        set("ints", new int[4000]);
        set("appId", "");
        StreamSession.createBuffers();
        CommandDispatcher.initConstants();
        int[] vectors = {1130, 1131, 1132, 1133, 1134, 1135, 1137, 1150, 1162, 1170, 1197, 1198, 1204, 1235, 1236}; // GlobalState.getVector slots
        for (int i = 0; i < vectors.length; i++) slots[vectors[i]] = new Vector();
        GlobalState.setInt(102, 50); // history records kept per contact
        System.arraycopy("mrim.mail.ru:2042".getBytes(), 0, blob, 1114812 & 0xFFFF, 1114812 >> 16);
        System.arraycopy("socket://".getBytes(), 0, blob, 594509 & 0xFFFF, 594509 >> 16);
    }

    static void set(String f, Object v) throws Exception {
        Field x = GlobalState.class.getDeclaredField(f);
        x.setAccessible(true);
        x.set(null, v);
    }

    interface Cond { boolean ok(); }

    /** Runs the session's step function until c holds (5 s at most). */
    static boolean pump(Session s, Cond c) throws InterruptedException {
        for (int t = 0; t < 250; t++) {
            if (c.ok()) return true;
            s.doStart();
            Thread.sleep(20);
        }
        return c.ok();
    }

    /** Two fresh users who have each other in a group "Friends". */
    static String[] pair() {
        int n = ++users;
        String a = "alice" + n + "@mail.ru", b = "bob" + n + "@mail.ru";
        server.addUser(a, "secret", "Alice");
        server.addUser(b, "pw2", "Bob");
        server.addContact(a, b, "Bob", server.addGroup(a, "Friends"));
        server.addContact(b, a, "Alice", server.addGroup(b, "Friends"));
        return new String[] {a, b};
    }

    static Session login(String login, String password) throws Exception {
        final Session s = new Session(0, login, password);
        ((Vector) GlobalState.slots[1130]).addElement(s);
        s.setLevel(0);
        pump(s, new Cond() { public boolean ok() { return s.status >= 100 || s.status == 0 && s.phase > 40; } });
        return s;
    }

    static void logout(Session s) {
        s.checkNotStarted();
        ((Vector) GlobalState.slots[1130]).removeElement(s);
    }

    @Test
    public void loginBringsTheContactList() throws Exception {
        String[] u = pair();
        final Session s = login(u[0], "secret");
        assertEquals(100, s.status);
        assertTrue(pump(s, new Cond() { public boolean ok() { return s.entries.size() > 0; } }));
        assertTrue(server.isOnline(u[0]));
        FileEntry bob = s.findEntry(u[1]);
        assertNotNull(bob);
        assertEquals("Bob", bob.nickname);
        assertEquals("Friends", ((UiActions) s.entries.elementAt(0)).title);
        logout(s);
    }

    @Test
    public void wrongPasswordIsRejected() throws Exception {
        String[] u = pair();
        Session s = login(u[0], "wrong");
        assertTrue(s.status < 100);
        assertFalse(server.isOnline(u[0]));
        logout(s);
    }

    @Test
    public void statusGoesBothWays() throws Exception {
        final String[] u = pair();
        final Session s = login(u[0], "secret");
        Peer bob = new Peer(u[1], "pw2");
        s.setLevel(2); // away
        assertTrue(pump(s, new Cond() { public boolean ok() { return server.getStatus(u[0]) == 2; } }));
        while (bob.expect(0x100F).u32() != 2) { } // USER_STATUS: first "online" from the login, then "away"
        bob.send(0x1022, new MrimServer.Buf().u32(1).lps("").wlps("").wlps("").u32(0));
        final FileEntry entry = s.findEntry(u[1]);
        assertTrue(pump(s, new Cond() { public boolean ok() { return entry.status == 1; } }));
        bob.close();
        assertTrue(pump(s, new Cond() { public boolean ok() { return entry.status == 0; } }));
        logout(s);
    }

    @Test
    public void messagesBothWays() throws Exception {
        String[] u = pair();
        final Session s = login(u[0], "secret");
        Peer bob = new Peer(u[1], "pw2");
        final FileEntry entry = s.findEntry(u[1]);
        assertEquals(0, entry.addByName("hello bob"));
        MrimServer.Buf m = bob.expect(0x1009);
        m.u32();
        m.u32();
        assertEquals(u[0], m.lps());
        assertEquals("hello bob", m.wlps());
        assertTrue(pump(s, new Cond() { public boolean ok() { return s.pendingList.isEmpty(); } })); // MESSAGE_STATUS came back
        final int before = s.tertiaryValue;
        bob.send(0x1008, new MrimServer.Buf().u32(0).lps(u[0]).wlps("hi alice").lps(""));
        assertEquals(0, bob.expect(0x1012).u32()); // delivered
        assertTrue(pump(s, new Cond() { public boolean ok() { return s.tertiaryValue > before; } }));
        assertTrue(history(entry).indexOf("hi alice") >= 0);
        bob.close();
        logout(s);
    }

    @Test
    public void offlineMessageIsKeptUntilLogin() throws Exception {
        final String[] u = pair();
        Peer bob = new Peer(u[1], "pw2");
        bob.send(0x1008, new MrimServer.Buf().u32(0).lps(u[0]).wlps("while you were out").lps(""));
        assertEquals(0, bob.expect(0x1012).u32());
        assertEquals(1, server.getOfflineCount(u[0]));
        final Session s = login(u[0], "secret");
        assertTrue(pump(s, new Cond() { public boolean ok() { return server.getOfflineCount(u[0]) == 0; } })); // the client deleted it
        bob.close();
        logout(s);
    }

    @Test
    public void addContactReachesTheServer() throws Exception {
        final String[] u = pair();
        server.addUser("carol" + users + "@mail.ru", "pw3", "Carol");
        final String carol = "carol" + users + "@mail.ru";
        final Session s = login(u[0], "secret");
        assertTrue(pump(s, new Cond() { public boolean ok() { return s.entries.size() > 0; } }));
        assertEquals(0, s.checkInsert(carol, "Carol", "please", s.getFirstPage(), true));
        assertTrue(pump(s, new Cond() { public boolean ok() { return s.findEntry(carol) != null && s.findEntry(carol).id >= 20; } }));
        assertTrue(server.getContacts(u[0]).contains(carol));
        logout(s);
    }

    @Test
    public void authorizationIsAskedAndGranted() throws Exception {
        String[] u = pair();
        final String carol = "carol" + users + "@mail.ru";
        server.addUser(carol, "pw3", "Carol");
        final Session s = login(u[0], "secret");
        Peer peer = new Peer(carol, "pw3");
        assertTrue(pump(s, new Cond() { public boolean ok() { return s.entries.size() > 0; } }));
        assertEquals(0, s.checkInsert(carol, "Carol", "let me in", s.getFirstPage(), true));
        MrimServer.Buf m = peer.expect(0x1009);
        m.u32();
        assertEquals(8, m.u32() & 8); // an authorization request
        assertEquals(u[0], m.lps());
        assertTrue(pump(s, new Cond() { public boolean ok() { return s.findEntry(carol) != null; } })); // made on ADD_CONTACT_ACK
        final FileEntry entry = s.findEntry(carol);
        assertTrue(server.describeContact(u[0], carol).startsWith("0/1/")); // not authorized yet
        peer.send(0x1020, new MrimServer.Buf().lps(u[0]));
        assertTrue(pump(s, new Cond() { public boolean ok() { return server.describeContact(u[0], carol).startsWith("0/0/") && (entry.state & 1) == 0 && entry.status == 1; } }));
        peer.close();
        logout(s);
    }

    @Test
    public void groupIsAdded() throws Exception {
        final String[] u = pair();
        final Session s = login(u[0], "secret");
        assertTrue(pump(s, new Cond() { public boolean ok() { return s.entries.size() > 0; } }));
        assertEquals(0, s.checkName("Work"));
        assertTrue(pump(s, new Cond() { public boolean ok() { return s.entries.size() == 2; } }));
        assertEquals("[Friends, Work]", server.getGroups(u[0]).toString());
        logout(s);
    }

    @Test
    public void smsIsSent() throws Exception {
        String[] u = pair();
        final Session s = login(u[0], "secret");
        final int sms = server.getSms().size();
        assertEquals(0, s.sendEntry(s.findEntry(u[1]), "call me", "89001234567"));
        assertTrue(pump(s, new Cond() { public boolean ok() { return server.getSms().size() > sms && s.pendingList.isEmpty(); } }));
        assertTrue(server.getSms().contains("+79001234567 call me"));
        logout(s);
    }

    @Test
    public void userInfoIsLookedUp() throws Exception {
        final String[] u = pair();
        final Session s = login(u[0], "secret");
        GlobalState.slots[1195] = null;
        GlobalState.slots[1242] = s.findEntry(u[1]); // the contact chosen in the list
        assertEquals(0, s.deleteNamed(u[1]));
        assertTrue(pump(s, new Cond() { public boolean ok() { return GlobalState.slots[1195] != null; } }));
        assertEquals(u[1], ((ContactData) GlobalState.slots[1195]).getDisplayName());
        logout(s);
    }

    /** The history of the entry as text (records hold UTF-16BE text). */
    static String history(EntryBase e) throws Exception {
        Field f = EntryBase.class.getDeclaredField("dataBuffer");
        f.setAccessible(true);
        byte[] b = ((ByteBuffer) f.get(e)).toByteArray();
        return new String(b, "UTF-16BE") + "|" + new String(b, 1, b.length - 1, "UTF-16BE"); // either alignment
    }

    /** A scripted second MRIM client talking to the main server directly. */
    static final class Peer {
        final Socket socket;
        final DataInputStream in;
        final OutputStream out;
        final LinkedBlockingQueue<Object[]> packets = new LinkedBlockingQueue<Object[]>();
        int seq;

        Peer(String login, String password) throws Exception {
            socket = new Socket("127.0.0.1", server.getMainPort());
            in = new DataInputStream(socket.getInputStream());
            out = socket.getOutputStream();
            Thread t = new Thread() { public void run() { read(); } };
            t.setDaemon(true);
            t.start();
            send(0x1001, new MrimServer.Buf().u32(120));
            expect(0x1002);
            send(0x1078, new MrimServer.Buf().lps(login).lps(java.security.MessageDigest.getInstance("MD5").digest(password.getBytes())).u32(22).lps("peer"));
            expect(0x1004);
            expect(0x1037);
        }

        void read() {
            try {
                while (true) {
                    byte[] head = new byte[44];
                    in.readFully(head);
                    MrimServer.Buf h = new MrimServer.Buf(head);
                    h.u32(); h.u32(); h.u32();
                    int msg = h.u32();
                    byte[] body = new byte[h.u32()];
                    in.readFully(body);
                    packets.put(new Object[] {new Integer(msg), body});
                }
            } catch (Exception e) {
                // closed
            }
        }

        void send(int msg, MrimServer.Buf body) throws IOException {
            byte[] b = body.bytes();
            out.write(new MrimServer.Buf().u32(0xDEADBEEF).u32(0x10016).u32(seq++).u32(msg).u32(b.length).raw(new byte[24]).raw(b).bytes());
            out.flush();
        }

        /** The body of the next packet of type msg (others are skipped); fails after 5 s. */
        MrimServer.Buf expect(int msg) throws InterruptedException {
            while (true) {
                Object[] p = packets.poll(5, TimeUnit.SECONDS);
                assertNotNull("no packet 0x" + Integer.toHexString(msg), p);
                if (((Integer) p[0]).intValue() == msg) return new MrimServer.Buf((byte[]) p[1]);
            }
        }

        void close() throws IOException { socket.close(); }
    }
}
