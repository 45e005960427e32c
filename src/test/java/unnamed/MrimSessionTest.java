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

/** Drives the MRIM client (Session) against the stand-in server (stubs/standin/MrimServer) on the blob host mrim.mail.ru:2042;
 *  its Peer, a second MRIM client, serves the screen tests. */
public class MrimSessionTest {
    static MrimServer server;

    @BeforeClass
    public static void setUp() throws Exception {
        initGlobals();
        server = new MrimServer(2042, 0);
        server.start();
        Thread workers = new Thread() { public void run() { UiActions.runWorkers(); } };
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
        set("emptyText", "");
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
    public void wrongPasswordIsRejected() throws Exception {
        server.addUser("alice@mail.ru", "secret");
        Session s = login("alice@mail.ru", "wrong");
        assertTrue(s.status < 100);
        assertFalse(server.isOnline("alice@mail.ru"));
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
