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
            Thread workers = new Thread() { public void run() { UiActions.runWorkers(); } };
            workers.setDaemon(true);
            workers.start();
        }
    }

    static boolean workersRunning() {
        for (StackTraceElement[] st : Thread.getAllStackTraces().values())
            for (StackTraceElement e : st) if (e.getMethodName().equals("runWorkers")) return true;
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
        s.onWebLoginFailed(new IOException("api.login.icq.net closed"));
        pump(s, new Cond() { public boolean ok() { return s.status >= 8 || s.status == 0 && s.phase > 0; } });
        return s;
    }

    static void logout(ClientSession s) {
        s.checkNotStarted();
        ((Vector) GlobalState.slots[1130]).removeElement(s);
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
