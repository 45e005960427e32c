package unnamed;

import static org.junit.Assert.*;

import java.io.*;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Vector;

import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.device.Device;
import org.microemu.device.DeviceFactory;
import org.microemu.device.ui.TextBoxUI;
import org.microemu.device.ui.UIFactory;

import unnamed.MrimSessionTest.Cond;

/**
 * Drives the XMPP client (SyncSession) against the prosody that .ci/prosody.sh starts on 127.0.0.1:5222 (VirtualHost
 * "localhost", users alice/pw and bob/pw); a raw-socket XMPP client in the test plays bob. Skipped when no server runs.
 */
public class XmppSessionTest {
    static final String ALICE = "alice@localhost", BOB = "bob@localhost";
    static Dns dns;

    @AfterClass
    public static void tearDown() {
        if (dns != null) dns.socket.close();
    }

    @BeforeClass
    public static void setUp() throws Exception {
        Socket probe = new Socket();
        try {
            probe.connect(new InetSocketAddress("127.0.0.1", 5222), 1000);
        } catch (IOException e) {
            Assume.assumeNoException("no XMPP server on 127.0.0.1:5222 (.ci/prosody.sh starts one)", e);
        } finally {
            probe.close();
        }
        initGlobals();
        dns = new Dns();
        if (!IcqSessionTest.workersRunning()) { // one thread runs the socket workers (another test class may have started it)
            Thread workers = new Thread() { public void run() { UiActions.runWorkers(); } };
            workers.setDaemon(true);
            workers.start();
        }
        befriend();
    }

    /** The globals of the MRIM test, with the texts of the real /cfg: the XML names and the DNS address come from it. */
    static void initGlobals() throws Exception {
        MrimSessionTest.initGlobals();
        Object[] slots = GlobalState.slots;
        Field ints = GlobalState.class.getDeclaredField("ints");
        ints.setAccessible(true);
        Object keptInts = ints.get(null);
        GlobalState.slots = new Object[1288];
        MrimSessionTest.set("nullMarker", "null"); // a cfg value "null" stands for null
        ints.set(null, new int[3229]);
        Method load = GlobalState.class.getDeclaredMethod("loadSlots", ByteBuffer.class);
        load.setAccessible(true);
        load.invoke(null, new ByteBuffer("/cfg", 38599));
        System.arraycopy(GlobalState.slots, 302, slots, 302, 1125 - 302);
        GlobalState.slots = slots;
        ints.set(null, keptInts);
        CommandDispatcher.initLocks(); // the DNS lookup takes lock 0
        if (DeviceFactory.getDevice() == null) DeviceFactory.setDevice((Device) headless(Device.class));
    }

    /**
     * The worker threads are Command2, a TextBox: MicroEmulator builds its UI through the device, which a unit test
     * doesn't have. A stand-in device whose UI factory makes do-nothing peers (methods give null, 0 or false).
     */
    static Object headless(final Class type) {
        return Proxy.newProxyInstance(type.getClassLoader(), new Class[] {type}, new InvocationHandler() {
            public Object invoke(Object proxy, Method m, Object[] args) {
                if (m == null) return null; // a call while the proxy class itself is initialized (Alert's Commands)
                Class r = m.getReturnType();
                if (r == UIFactory.class || r == TextBoxUI.class) return headless(r);
                if (r == boolean.class) return Boolean.FALSE;
                if (r == int.class) return new Integer(0);
                if (m.getName().equals("hashCode")) return new Integer(System.identityHashCode(proxy));
                if (m.getName().equals("equals")) return Boolean.valueOf(proxy == args[0]);
                return null;
            }
        });
    }

    /** alice and bob have each other in the roster ("Friends") with subscription both. */
    static void befriend() throws Exception {
        Peer a = new Peer("alice"), b = new Peer("bob");
        a.send("<iq type='set' id='r1'><query xmlns='jabber:iq:roster'><item jid='" + BOB + "' name='Bob'><group>Friends</group></item></query></iq>");
        a.expect("id='r1'");
        if (rosterItem(a, BOB).indexOf("subscription='both'") < 0) {
            a.send("<presence to='" + BOB + "' type='subscribe'/>");
            b.poll("type='subscribe'", 2000);
            b.send("<presence to='" + ALICE + "' type='subscribed'/>");
            b.send("<presence to='" + ALICE + "' type='subscribe'/>");
            a.poll("type='subscribe'", 2000);
            a.send("<presence to='" + BOB + "' type='subscribed'/>");
            assertTrue(rosterItem(a, BOB).indexOf("subscription='both'") >= 0);
        }
        a.close();
        b.close();
    }

    /** Through the screens: alice's account added, befriended with bob, a DNS that gives no SRV answer (the JID's
     *  domain then); skips the test when there is no XMPP server. The caller closes the DNS socket. */
    static Dns aliceOnThePhone() throws Exception {
        try {
            befriend();
        } catch (java.net.ConnectException none) {
            Assume.assumeNoException("no XMPP server on 127.0.0.1:5222 (.ci/prosody.sh starts one)", none);
        }
        Dns dns = new Dns();
        Phone.addAccount("Jabber", ALICE, "pw");
        return dns;
    }

    /** The roster item of jid as the server has it for the peer's user ("" when there is none). */
    static String rosterItem(Peer p, String jid) throws Exception {
        String id = "g" + (++p.ids);
        p.send("<iq type='get' id='" + id + "'><query xmlns='jabber:iq:roster'/></iq>");
        p.expect("id='" + id + "'");
        String roster = p.expect("</iq>");
        int at = roster.indexOf("jid='" + jid + "'");
        if (at < 0) return "";
        int next = roster.indexOf("<item", at);
        return roster.substring(roster.lastIndexOf("<item", at), next < 0 ? roster.length() : next);
    }

    /** Runs the session's step function until c holds (10 s at most). */
    static boolean pump(MemberInfo s, Cond c) throws InterruptedException {
        for (int t = 0; t < 500; t++) {
            if (c.ok()) return true;
            s.doStart();
            Thread.sleep(20);
        }
        return c.ok();
    }

    /** Logs in as from the account list: no server cached, so the SRV lookup runs first. */
    static SyncSession login(String jid, String password) throws Exception {
        final SyncSession s = new SyncSession(0, jid, password);
        ((Vector) GlobalState.slots[1130]).addElement(s);
        s.setLevel(0);
        pump(s, new Cond() { public boolean ok() { return s.status == 100 || s.status == 0; } });
        return s;
    }

    static void logout(SyncSession s) {
        s.checkNotStarted();
        ((Vector) GlobalState.slots[1130]).removeElement(s);
    }

    @Test
    public void wrongPasswordIsRejected() throws Exception {
        SyncSession s = login(ALICE, "wrong");
        assertEquals(0, s.status);
        logout(s);
    }

    @Test
    public void contactIsAddedAndAsked() throws Exception {
        final String carol = "carol@localhost";
        Peer a = new Peer("alice");
        a.send("<iq type='set' id='d1'><query xmlns='jabber:iq:roster'><item jid='" + carol + "' subscription='remove'/></query></iq>");
        a.expect("id='d1'");
        final SyncSession s = login(ALICE, "pw");
        assertEquals(0, s.checkInsert(carol, "Carol", "", s.getGroup(0), true));
        assertTrue(pump(s, new Cond() { public boolean ok() { return s.find(carol) != null; } })); // the roster push
        assertEquals("Carol", s.find(carol).getNameText());
        String item = rosterItem(a, carol);
        for (int t = 0; t < 50 && item.indexOf("ask=") < 0; t++) { // the presence after the roster set may still be on its way
            Thread.sleep(20);
            item = rosterItem(a, carol);
        }
        assertTrue(item, item.indexOf("name='Carol'") >= 0);
        assertTrue(item, item.indexOf("ask='subscribe'") >= 0); // the subscription request went out
        logout(s);
        a.close();
    }

    static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /**
     * The DNS server of /cfg (datagram://127.0.0.1:0000053): answers the SRV query with target:5222, or with no
     * answer at all when target is null (the client then takes the JID's domain and 5222).
     */
    static final class Dns extends Thread {
        final DatagramSocket socket;
        volatile String target;

        Dns() throws IOException {
            try {
                socket = new DatagramSocket(new InetSocketAddress("127.0.0.1", 53));
            } catch (IOException e) {
                Assume.assumeNoException("cannot answer DNS on 127.0.0.1:53 (needs root; or another run holds it)", e);
                throw e;
            }
            setDaemon(true);
            start();
        }

        public void run() {
            try {
                while (true) {
                    DatagramPacket p = new DatagramPacket(new byte[512], 512);
                    socket.receive(p);
                    ByteArrayOutputStream r = new ByteArrayOutputStream();
                    String t = target;
                    r.write(p.getData(), 0, 2); // id
                    r.write(new byte[] {(byte) 0x81, (byte) 0x80, 0, 1, 0, (byte) (t == null ? 0 : 1), 0, 0, 0, 0});
                    r.write(p.getData(), 12, p.getLength() - 12); // the question
                    if (t != null) {
                        ByteArrayOutputStream name = new ByteArrayOutputStream();
                        for (String label : t.split("\\.")) {
                            name.write(label.length());
                            name.write(label.getBytes("US-ASCII"));
                        }
                        name.write(0);
                        r.write(new byte[] {(byte) 0xC0, 12, 0, 33, 0, 1, 0, 0, 0, 60, 0, (byte) (6 + name.size()), 0, 0, 0, 0, 5222 >> 8, (byte) 5222});
                        name.writeTo(r);
                    }
                    socket.send(new DatagramPacket(r.toByteArray(), r.size(), p.getSocketAddress()));
                }
            } catch (IOException e) {
                // closed
            }
        }
    }

    /** A raw XMPP client (PLAIN, bind, session, presence) that looks for pieces of text in what the server sends. */
    static final class Peer {
        final Socket socket;
        final Writer out;
        final StringBuffer text = new StringBuffer();
        int seen, ids;

        Peer(String user) throws Exception {
            socket = new Socket("127.0.0.1", 5222);
            out = new OutputStreamWriter(socket.getOutputStream(), "UTF-8");
            Thread t = new Thread() { public void run() { read(); } };
            t.setDaemon(true);
            t.start();
            String header = "<?xml version='1.0'?><stream:stream xmlns='jabber:client' xmlns:stream='http://etherx.jabber.org/streams' version='1.0' to='localhost'>";
            send(header);
            expect("</stream:features>");
            String plain = java.util.Base64.getEncoder().encodeToString(("\0" + user + "\0pw").getBytes("UTF-8"));
            send("<auth xmlns='urn:ietf:params:xml:ns:xmpp-sasl' mechanism='PLAIN'>" + plain + "</auth>");
            expect("<success");
            send(header);
            expect("</stream:features>");
            send("<iq type='set' id='b1'><bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'><resource>peer</resource></bind></iq>");
            expect("id='b1'");
            send("<iq type='set' id='s1'><session xmlns='urn:ietf:params:xml:ns:xmpp-session'/></iq>");
            expect("id='s1'");
            send("<presence/>");
        }

        void read() {
            try {
                Reader in = new InputStreamReader(socket.getInputStream(), "UTF-8");
                char[] b = new char[4096];
                for (int n; (n = in.read(b)) > 0; )
                    synchronized (text) {
                        text.append(b, 0, n);
                        text.notifyAll();
                    }
            } catch (IOException e) {
                // closed
            }
        }

        void send(String xml) throws IOException {
            out.write(xml);
            out.flush();
        }

        /** Waits up to ms for part after what was matched before; returns the text up to the end of the match. */
        String poll(String part, long ms) throws InterruptedException {
            long end = System.currentTimeMillis() + ms;
            synchronized (text) {
                int at;
                while ((at = text.toString().indexOf(part, seen)) < 0 && System.currentTimeMillis() < end)
                    text.wait(50);
                if (at < 0) return null;
                String got = text.substring(seen, at + part.length());
                seen = at + part.length();
                return got;
            }
        }

        String expect(String part) throws InterruptedException {
            String got = poll(part, 5000);
            assertNotNull("no " + part + " in " + text.substring(seen), got);
            return got;
        }

        void close() throws IOException {
            send("</stream:stream>");
            socket.close();
        }
    }
}
