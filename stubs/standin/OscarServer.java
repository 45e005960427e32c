/*
 * A stand-in for the ICQ OSCAR login (BUCP/MD5) and BOS servers, for tests and tries on a machine without an ICQ
 * server. Not part of the MIDlet. It speaks FLAP/SNAC as the client (unnamed.ClientSession and its packet builders)
 * sends and parses it: login with the MD5 hash over key + password (8 chars) + "AOL Instant Messenger (SM)", BOS
 * cookie, rates/ready, the SSI roster kept per user, ICBM messages between connected users (offline ones queued
 * and handed out through the ICQ meta offline-message request), presence with the capabilities (x-status) and mood,
 * the permit/deny/ignore lists applied, authorization, ICQ meta info/search/set nick, keep-alives. Users live in
 * memory and are made through addUser(...).
 */
package standin;

import java.io.*;
import java.net.*;
import java.security.MessageDigest;
import java.util.*;

public class OscarServer {
    /** One account: credentials, public info, SSI items, offline messages, and the BOS connection when online. */
    public static final class User {
        public final String uin;
        public String password, nick, first = "", last = "", email = "", about = "";
        public int status;                 // ICQ status word (0 online, 1 away, 2 DND, 0x20 FFC, 0x100 invisible)
        byte[] caps, mood;                 // 02,04 TLV 5 (with the x-status GUID) and 01,1E TLV 0x1D: shown in 03,0B
        final List<Item> items = new ArrayList<Item>();
        final List<Object[]> offline = new ArrayList<Object[]>(); // {from uin, Long time, String text}
        volatile Conn conn;
        User(String uin, String password) { this.uin = uin; this.password = password; this.nick = uin; }
        public boolean isOnline() { return conn != null && conn.ready; }
        public synchronized List<String> buddies() {
            List<String> r = new ArrayList<String>();
            for (Item i : items) if (i.type == 0) r.add(i.name);
            return r;
        }
        synchronized boolean lists(int type, String uin) {
            for (Item i : items) if (i.type == type && i.name.equals(uin)) return true;
            return false;
        }
        /** Invisible (0x100): only the permit list (type 2) sees it; else all but the deny list (type 3). */
        boolean seenBy(String uin) { return (status & 0x100) != 0 ? lists(2, uin) : !lists(3, uin); }
    }

    /** An SSI item: name, group id, item id, type (0 buddy, 1 group, 2 permit, 3 deny, 4 PD info, 14 ignore), TLVs. */
    static final class Item {
        String name; int gid, iid, type; byte[] tlvs;
        Item(String name, int gid, int iid, int type, byte[] tlvs) { this.name = name; this.gid = gid; this.iid = iid; this.type = type; this.tlvs = tlvs; }
        boolean sameKey(Item o) { return type == o.type && gid == o.gid && iid == o.iid; }
    }

    public static final String MD5_SALT = "AOL Instant Messenger (SM)";
    final Map<String, User> users = new HashMap<String, User>();
    final Map<String, String> cookies = new HashMap<String, String>(); // hex of a BOS cookie -> uin
    final ServerSocket login, bos;
    final String bosHost;
    final Random random = new Random();
    volatile boolean running;

    /** Ports 0 = any free port. bosHost is the host name the login server hands out with the BOS port. */
    public OscarServer(int loginPort, int bosPort, String bosHost) throws IOException {
        this.login = new ServerSocket(loginPort, 50, InetAddress.getLoopbackAddress()); // login.icq.com; api.icq.net:5190 is the WIM's
        this.bos = new ServerSocket(bosPort);
        this.bosHost = bosHost;
    }

    public OscarServer(int loginPort, int bosPort) throws IOException { this(loginPort, bosPort, "127.0.0.1"); }

    public int getLoginPort() { return login.getLocalPort(); }
    public int getBosPort() { return bos.getLocalPort(); }
    public String getBosAddress() { return bosHost + ":" + getBosPort(); }

    /** A one-time BOS cookie for the user (the login server's, or the web login's startOSCARSession). */
    public byte[] issueCookie(String uin) {
        byte[] cookie = new byte[256];
        random.nextBytes(cookie);
        synchronized (this) { cookies.put(hex(cookie), uin); }
        return cookie;
    }

    public synchronized User addUser(String uin, String password) {
        User u = new User(uin, password);
        users.put(uin, u);
        return u;
    }

    public synchronized User getUser(String uin) { return users.get(uin); }

    /** The user of a UIN or of an e-mail (the web login takes either). */
    public synchronized User findUser(String login) {
        for (User u : users.values()) if (u.email.equalsIgnoreCase(login)) return u;
        return users.get(login);
    }

    public synchronized User addUser(String uin, String password, String nick, String email) {
        User u = addUser(uin, password);
        u.nick = nick; u.email = email;
        return u;
    }

    /** Puts a buddy into the owner's roster under the group (made when missing), as the SSI add would. */
    public synchronized void addBuddy(String owner, String group, String uin, String nick) {
        User u = users.get(owner);
        synchronized (u) {
            Item g = null;
            for (Item i : u.items) if (i.type == 1 && i.gid != 0 && i.name.equals(group)) g = i;
            if (g == null) u.items.add(g = new Item(group, freeId(u, true), 0, 1, new byte[0]));
            Item b = new Item(uin, g.gid, freeId(u, false), 0, tlv(0x131, utf8(nick)));
            u.items.add(b);
            g.tlvs = groupTlvs(u, g.gid);
        }
    }

    public boolean isOnline(String uin) { User u = getUser(uin); return u != null && u.isOnline(); }
    public int getStatus(String uin) { return getUser(uin).status; }
    public List<String> getBuddies(String uin) { return getUser(uin).buddies(); }
    public int getOfflineCount(String uin) { User u = getUser(uin); synchronized (u) { return u.offline.size(); } }

    public void start() {
        running = true;
        acceptLoop(login, true);
        acceptLoop(bos, false);
    }

    public void stop() {
        running = false;
        try { login.close(); } catch (IOException e) { }
        try { bos.close(); } catch (IOException e) { }
        List<User> all;
        synchronized (this) { all = new ArrayList<User>(users.values()); }
        for (User u : all) { Conn c = u.conn; if (c != null) c.close(); }
    }

    private void acceptLoop(final ServerSocket ss, final boolean isLogin) {
        Thread t = new Thread("oscar-" + (isLogin ? "login" : "bos")) {
            public void run() {
                while (running) {
                    try {
                        final Socket s = ss.accept();
                        new Thread("oscar-conn") { public void run() { new Conn(s, isLogin).run(); } }.start();
                    } catch (IOException e) { if (!running) return; }
                }
            }
        };
        t.setDaemon(true);
        t.start();
    }

    // ------------------------------------------------------------------ helpers

    static byte[] utf8(String s) { try { return s.getBytes("UTF-8"); } catch (UnsupportedEncodingException e) { throw new RuntimeException(e); } }
    public static byte[] latin(String s) { try { return s.getBytes("ISO-8859-1"); } catch (UnsupportedEncodingException e) { throw new RuntimeException(e); } }

    static byte[] tlv(int type, byte[] v) { return new Out().u16(type).u16(v.length).bytes(v).toBytes(); }

    /** Big-endian writer with the little-endian extras of the ICQ meta block. */
    public static final class Out extends ByteArrayOutputStream {
        public Out u8(int v) { write(v); return this; }
        public Out u16(int v) { write(v >> 8); write(v); return this; }
        public Out u32(int v) { return u16(v >>> 16).u16(v); }
        public Out le16(int v) { write(v); write(v >> 8); return this; }
        public Out le32(int v) { return le16(v).le16(v >>> 16); }
        public Out bytes(byte[] b) { write(b, 0, b.length); return this; }
        public Out bstr(String s) { byte[] b = latin(s); return u8(b.length).bytes(b); }
        public Out lnts(String s) { byte[] b = utf8(s); return le16(b.length + 1).bytes(b).u8(0); }
        public Out tlv(int t, byte[] v) { return u16(t).u16(v.length).bytes(v); }
        public byte[] toBytes() { return toByteArray(); }
    }

    /** Big-endian reader over a byte range. */
    public static final class In {
        final byte[] b; int p; final int end;
        public In(byte[] b, int p, int end) { this.b = b; this.p = p; this.end = end; }
        public In(byte[] b) { this(b, 0, b.length); }
        public int left() { return end - p; }
        public int u8() { return b[p++] & 0xFF; }
        public int u16() { return u8() << 8 | u8(); }
        public int u32() { return u16() << 16 | u16(); }
        public int le16() { return u8() | u8() << 8; }
        public int le32() { return le16() | le16() << 16; }
        public byte[] bytes(int n) { byte[] r = Arrays.copyOfRange(b, p, p + n); p += n; return r; }
        public String bstr() { return new String(bytes(u8()), java.nio.charset.StandardCharsets.ISO_8859_1); }
        public String str16() { return new String(bytes(u16()), java.nio.charset.StandardCharsets.UTF_8); }
        public String lnts() { int n = le16(); if (n == 0) return ""; String s = new String(bytes(n - 1), java.nio.charset.StandardCharsets.UTF_8); p++; return s; }
        /** TLV list up to the end: type -> value. */
        public Map<Integer, byte[]> tlvs() {
            Map<Integer, byte[]> m = new LinkedHashMap<Integer, byte[]>();
            while (left() >= 4) { int t = u16(), n = u16(); if (n > left()) break; m.put(t, bytes(n)); }
            return m;
        }
    }

    public static byte[] md5(byte[]... parts) {
        try {
            MessageDigest d = MessageDigest.getInstance("MD5");
            for (byte[] p : parts) d.update(p);
            return d.digest();
        } catch (Exception e) { throw new RuntimeException(e); }
    }

    static String hex(byte[] b) { StringBuilder s = new StringBuilder(); for (byte x : b) s.append(String.format("%02x", x & 0xFF)); return s.toString(); }

    int freeId(User u, boolean group) {
        while (true) {
            int id = 1 + random.nextInt(0x7FFE);
            boolean taken = false;
            for (Item i : u.items) if ((group ? i.gid : i.iid) == id) taken = true;
            if (!taken) return id;
        }
    }

    /** TLV 0xC8 of a group item: ids of its buddies (or, for the root group 0, of all groups). */
    static byte[] groupTlvs(User u, int gid) {
        Out ids = new Out();
        for (Item i : u.items) {
            if (gid == 0 ? (i.type == 1 && i.gid != 0) : (i.type == 0 && i.gid == gid)) ids.u16(gid == 0 ? i.gid : i.iid);
        }
        return tlv(0xC8, ids.toBytes());
    }

    /** Text of an ICBM channel-1 TLV 2 block (fragment 0x0101: charset 2 = UTF-16BE, else UTF-8 or Latin-1). */
    public static String icbmText(byte[] tlv2) {
        In in = new In(tlv2);
        while (in.left() >= 4) {
            int id = in.u16(), n = in.u16();
            if (id != 0x0101) { in.p += n; continue; }
            int charset = in.u16(); in.u16();
            byte[] t = in.bytes(n - 4);
            try {
                if (charset == 2) return new String(t, "UTF-16BE");
                String s = new String(t, "UTF-8");
                return s.indexOf('\uFFFD') >= 0 ? new String(t, "ISO-8859-1") : s;
            } catch (UnsupportedEncodingException e) { throw new RuntimeException(e); }
        }
        return null;
    }

    // ------------------------------------------------------------------ a connection (login or BOS)

    final class Conn {
        final Socket socket; final boolean isLogin;
        DataInputStream in; OutputStream out;
        int seq = random.nextInt(0x7FFF);
        User user; boolean ready; byte[] key;

        Conn(Socket s, boolean isLogin) { this.socket = s; this.isLogin = isLogin; }

        void run() {
            try {
                in = new DataInputStream(socket.getInputStream());
                out = socket.getOutputStream();
                flap(1, new Out().u32(1).toBytes());
                while (true) {
                    if (in.readUnsignedByte() != 0x2A) throw new IOException("not FLAP");
                    int ch = in.readUnsignedByte();
                    in.readUnsignedShort();
                    byte[] data = new byte[in.readUnsignedShort()];
                    in.readFully(data);
                    if (ch == 4) break;
                    if (ch == 1) onHello(data);
                    else if (ch == 2 && data.length >= 10) onSnac(data);
                    // ch 5 keep-alive: nothing to do
                }
            } catch (IOException e) {
            } finally {
                close();
            }
        }

        synchronized void flap(int ch, byte[] data) throws IOException {
            Out o = new Out().u8(0x2A).u8(ch).u16(seq++ & 0xFFFF).u16(data.length).bytes(data);
            out.write(o.toBytes());
            out.flush();
        }

        void snac(int family, int sub, int flags, int reqid, byte[] body) throws IOException {
            flap(2, new Out().u16(family).u16(sub).u16(flags).u32(reqid).bytes(body).toBytes());
        }

        /** Sends to another user's BOS connection, ignoring a connection that has just gone. */
        void sendTo(User u, int family, int sub, byte[] body) {
            Conn c = u.conn;
            if (c != null && c.ready) {
                try { c.snac(family, sub, 0, 0, body); } catch (IOException e) { c.close(); }
            }
        }

        void close() {
            try { socket.close(); } catch (IOException e) { }
            User u = user;
            if (u != null && u.conn == this) {
                boolean was = ready;
                u.conn = null;
                ready = false;
                if (was) broadcastPresence(u, false);
            }
        }

        void onHello(byte[] data) throws IOException {
            if (isLogin) return; // login: the 17,06 that follows carries the uin
            Map<Integer, byte[]> t = new In(data, 4, data.length).tlvs();
            String uin = null;
            if (t.containsKey(6)) synchronized (OscarServer.this) { uin = cookies.remove(hex(t.get(6))); }
            User u = uin == null ? null : getUser(uin);
            if (u == null) { flap(4, new Out().tlv(9, new Out().u16(2).toBytes()).toBytes()); socket.close(); return; }
            Conn old = u.conn;
            if (old != null && old != this) { // the account signs on again: the old session is told and dropped
                try { old.flap(4, new Out().tlv(9, new Out().u16(1).toBytes()).toBytes()); } catch (IOException e) { }
                old.user = null;
                old.close();
            }
            user = u;
            u.conn = this;
            snac(1, 3, 0, 0, new Out().u16(1).u16(2).u16(3).u16(4).u16(9).u16(0x13).u16(0x15).toBytes());
        }

        void onSnac(byte[] d) throws IOException {
            int family = (d[0] & 0xFF) << 8 | d[1] & 0xFF, sub = (d[2] & 0xFF) << 8 | d[3] & 0xFF;
            int flags = (d[4] & 0xFF) << 8 | d[5] & 0xFF;
            int reqid = (d[6] & 0xFF) << 24 | (d[7] & 0xFF) << 16 | (d[8] & 0xFF) << 8 | d[9] & 0xFF;
            In in = new In(d, 10, d.length);
            if ((flags & 0x8000) != 0) in.p += in.u16();
            if (isLogin) { onLoginSnac(family, sub, reqid, in); return; }
            if (user == null) return;
            switch (family << 16 | sub) {
                case 0x10002: ready = true; sendBuddyPresence(); broadcastPresence(user, true); break;   // client ready
                case 0x10006: snac(1, 7, 0, reqid, new Out().u16(1).u16(1).bytes(new byte[30]).u16(1).u16(0).toBytes()); break;
                case 0x10008: break;                                                                    // rate ack
                case 0x1000E: snac(1, 0xF, 0, reqid, selfInfo()); break;
                case 0x10017: snac(1, 0x18, 0, reqid, new Out().u16(1).u16(4).u16(0x13).u16(4).toBytes()); break;
                case 0x1001E: setStatus(in.tlvs()); snac(1, 0xF, 0, reqid, selfInfo()); break;
                case 0x20004: user.caps = in.tlvs().get(5); if (ready) broadcastPresence(user, true); break;
                case 0x40006: onMessage(in, reqid); break;
                case 0x40014: onTyping(in); break;
                case 0x130002: snac(0x13, 3, 0, reqid, new Out().tlv(4, new Out().u16(1000).toBytes()).toBytes()); break;
                case 0x130004: case 0x130005: snac(0x13, 6, 0, reqid, roster()); break;
                case 0x130008: case 0x130009: case 0x13000A: onSsiEdit(sub, in, reqid); break;
                case 0x130014: onAuthSnac(in, 0x15, false); break;   // future authorization granted
                case 0x130018: onAuthSnac(in, 0x19, false); break;   // authorization request
                case 0x13001A: onAuthSnac(in, 0x1B, true); break;    // authorization reply
                case 0x150002: onMeta(in, reqid); break;
                default: break; // 04,02 ICBM params, 03,02, 13,07 activate, 13,11/12 edit begin/end
            }
        }

        // ---- login server (BUCP)

        void onLoginSnac(int family, int sub, int reqid, In in) throws IOException {
            if (family != 0x17) return;
            Map<Integer, byte[]> t = in.tlvs();
            String uin = t.containsKey(1) ? new String(t.get(1), "ISO-8859-1") : "";
            if (sub == 6) {
                key = latin(Integer.toString(1000000000 + random.nextInt(999999999)));
                snac(0x17, 7, 0, reqid, new Out().u16(key.length).bytes(key).toBytes());
            } else if (sub == 2) {
                User u = getUser(uin);
                Out r = new Out().tlv(1, latin(uin));
                if (u == null || key == null) {
                    r.tlv(8, new Out().u16(4).toBytes());
                } else {
                    String pw = u.password.length() > 8 ? u.password.substring(0, 8) : u.password;
                    byte[] want = md5(key, latin(pw), latin(MD5_SALT));
                    if (!Arrays.equals(want, t.get(0x25))) {
                        r.tlv(8, new Out().u16(5).toBytes());
                    } else {
                        r.tlv(5, latin(getBosAddress())).tlv(6, issueCookie(uin));
                    }
                }
                snac(0x17, 3, 0, reqid, r.toBytes());
                flap(4, new byte[0]);
                socket.close();
            }
        }

        // ---- status and presence

        byte[] selfInfo() {
            return new Out().bstr(user.uin).u16(0).u16(1).tlv(6, new Out().u32(0x10000000 | user.status).toBytes()).toBytes();
        }

        void setStatus(Map<Integer, byte[]> t) {
            if (t.containsKey(0x1D)) user.mood = t.get(0x1D);
            byte[] v = t.get(6);
            if (v == null || v.length < 4) return;
            user.status = (v[2] & 0xFF) << 8 | v[3] & 0xFF;
            if (ready) broadcastPresence(user, true);
        }

        /** The online state of the user to everyone who has it in the roster (03,0B online, 03,0C gone). */
        void broadcastPresence(User u, boolean online) {
            List<User> all;
            synchronized (OscarServer.this) { all = new ArrayList<User>(users.values()); }
            for (User w : all) {
                if (w != u && w.buddies().contains(u.uin)) presenceTo(w, u, online);
            }
        }

        /** 03,0B (u online and seen by w) or 03,0C to w. */
        void presenceTo(User w, User u, boolean online) {
            boolean shown = online && u.seenBy(w.uin);
            sendTo(w, 3, shown ? 0xB : 0xC, shown ? presence(u) : new Out().bstr(u.uin).u16(0).u16(0).toBytes());
        }

        byte[] presence(User u) {
            Out tlvs = new Out().tlv(6, new Out().u32(0x10000000 | u.status).toBytes());
            int n = 1;
            if (u.caps != null) { tlvs.tlv(0xD, u.caps); n++; }
            if (u.mood != null) { tlvs.tlv(0x1D, u.mood); n++; }
            return new Out().bstr(u.uin).u16(0).u16(n).bytes(tlvs.toBytes()).toBytes();
        }

        /** 03,0B for each buddy of this user that is online and visible. */
        void sendBuddyPresence() throws IOException {
            for (String b : user.buddies()) {
                User u = getUser(b);
                if (u != null && u.isOnline() && u.seenBy(user.uin)) snac(3, 0xB, 0, 0, presence(u));
            }
        }

        // ---- SSI

        byte[] roster() {
            Out o = new Out().u8(0);
            synchronized (user) {
                List<Item> sorted = new ArrayList<Item>();
                for (Item i : user.items) if (i.type == 1) sorted.add(i);   // groups first: buddies name their group
                for (Item i : user.items) if (i.type != 1) sorted.add(i);
                o.u16(sorted.size());
                for (Item i : sorted) {
                    byte[] n = utf8(i.name);
                    o.u16(n.length).bytes(n).u16(i.gid).u16(i.iid).u16(i.type).u16(i.tlvs.length).bytes(i.tlvs);
                }
            }
            return o.u32((int) (System.currentTimeMillis() / 1000)).toBytes();
        }

        void onSsiEdit(int sub, In in, int reqid) throws IOException {
            Out ack = new Out();
            while (in.left() >= 10) {
                Item it = new Item(in.str16(), in.u16(), in.u16(), in.u16(), null);
                it.tlvs = in.bytes(in.u16());
                int code = 0;
                User added = null;
                synchronized (user) {
                    Item old = null;
                    for (Item i : user.items) if (i.sameKey(it)) old = i;
                    if (sub == 8) {
                        if (old != null) code = 3;
                        else {
                            user.items.add(it);
                            if (it.type == 0) added = getUser(it.name);
                        }
                    } else if (sub == 9) {
                        if (old == null) user.items.add(it); else { old.name = it.name; old.tlvs = it.tlvs; }
                    } else {
                        if (old == null) code = 2; else user.items.remove(old);
                    }
                }
                ack.u16(code);
                if (added != null) {                 // "you were added" to the new buddy, its presence to the adder
                    sendTo(added, 0x13, 0x1C, new Out().bstr(user.uin).toBytes());
                    if (added.isOnline() && added.seenBy(user.uin)) snac(3, 0xB, 0, 0, presence(added));
                }
                User viewer = it.type == 2 || it.type == 3 ? getUser(it.name) : null; // a permit/deny change: what it sees now
                if (viewer != null && ready && viewer.buddies().contains(user.uin)) presenceTo(viewer, user, true);
            }
            snac(0x13, 0xE, 0, reqid, ack.toBytes());
        }

        /** 13,14 / 13,18 / 13,1A: the request names the peer; it gets the same block with this user's uin instead. */
        void onAuthSnac(In in, int replySub, boolean withFlag) {
            User peer = getUser(in.bstr());
            if (peer == null) return;
            Out o = new Out().bstr(user.uin);
            if (withFlag) o.u8(in.left() > 0 ? in.u8() : 1);
            o.bytes(in.bytes(in.left()));
            sendTo(peer, 0x13, replySub, o.toBytes());
        }

        // ---- ICBM

        void onMessage(In in, int reqid) throws IOException {
            byte[] cookie = in.bytes(8);
            int channel = in.u16();
            String to = in.bstr();
            Map<Integer, byte[]> t = in.tlvs();
            User peer = getUser(to);
            if (peer == null) {
                snac(4, 1, 0, reqid, new Out().u16(4).toBytes());  // recipient not logged in / unknown
                return;
            }
            if (peer.lists(14, user.uin)) return;                     // the recipient ignores this user
            if (peer.isOnline()) {
                Out o = new Out().bytes(cookie).u16(channel).bstr(user.uin).u16(0).u16(1)
                        .tlv(6, new Out().u32(0x10000000 | user.status).toBytes());
                if (t.containsKey(2)) o.tlv(2, t.get(2));
                if (t.containsKey(5)) o.tlv(5, t.get(5));
                sendTo(peer, 4, 7, o.toBytes());
            } else {
                String text = channel == 1 && t.containsKey(2) ? icbmText(t.get(2)) : null;
                if (text == null) { snac(4, 1, 0, reqid, new Out().u16(4).toBytes()); return; }
                synchronized (peer) { peer.offline.add(new Object[] {user.uin, System.currentTimeMillis(), text}); }
            }
            if (t.containsKey(3)) snac(4, 0xC, 0, reqid, new Out().bytes(cookie).u16(channel).bstr(to).toBytes());
        }

        void onTyping(In in) {
            byte[] cookie = in.bytes(8);
            int channel = in.u16();
            User peer = getUser(in.bstr());
            if (peer == null || in.left() < 2) return;
            sendTo(peer, 4, 0x14, new Out().bytes(cookie).u16(channel).bstr(user.uin).u16(in.u16()).toBytes());
        }

        // ---- ICQ meta (15,02 TLV 1, little-endian inside)

        void meta(int reqid, int cmd, int seq, boolean more, byte[] data) throws IOException {
            Out body = new Out().le32(Integer.parseInt(user.uin)).le16(cmd).le16(seq).bytes(data);
            byte[] b = body.toBytes();
            snac(0x15, 3, more ? 1 : 0, reqid, new Out().tlv(1, new Out().le16(b.length).bytes(b).toBytes()).toBytes());
        }

        void onMeta(In snac, int reqid) throws IOException {
            byte[] v = snac.tlvs().get(1);
            if (v == null) return;
            In in = new In(v);
            in.le16();
            if (in.le32() != Integer.parseInt(user.uin)) return; // the owner of a meta request is the sender
            int cmd = in.le16(), seq = in.le16();
            if (cmd == 0x3C) {                       // offline messages, then the end marker
                List<Object[]> msgs;
                synchronized (user) { msgs = new ArrayList<Object[]>(user.offline); }
                Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
                for (Object[] m : msgs) {
                    c.setTimeInMillis((Long) m[1]);
                    meta(reqid, 0x41, seq, true, new Out().le32(Integer.parseInt((String) m[0])).le16(c.get(Calendar.YEAR))
                            .u8(c.get(Calendar.MONTH) + 1).u8(c.get(Calendar.DAY_OF_MONTH)).u8(c.get(Calendar.HOUR_OF_DAY))
                            .u8(c.get(Calendar.MINUTE)).u8(1).u8(0).lnts((String) m[2]).toBytes());
                }
                meta(reqid, 0x42, seq, false, new byte[] {0});
            } else if (cmd == 0x3E) {                // delete the offline messages handed out
                synchronized (user) { user.offline.clear(); }
            } else if (cmd == 0x7D0) {
                int subcmd = in.le16();
                if (subcmd == 0x4B2 || subcmd == 0x4D0) fullInfo(reqid, seq, Integer.toString(in.le32()));
                else if (subcmd == 0x55F || subcmd == 0x569 || subcmd == 0x573) search(reqid, seq, metaTlvs(in));
                else if (subcmd == 0xC3A) setInfo(reqid, seq, metaTlvs(in));
                else meta(reqid, 0x7DA, seq, false, new Out().le16(subcmd + 10).u8(0x32).toBytes());
            }
        }

        Map<Integer, byte[]> metaTlvs(In in) {
            Map<Integer, byte[]> m = new HashMap<Integer, byte[]>();
            while (in.left() >= 4) { int t = in.le16(), n = in.le16(); if (n > in.left()) break; m.put(t, in.bytes(n)); }
            return m;
        }

        String metaString(byte[] v) { return v == null ? null : new In(v).lnts(); }

        void fullInfo(int reqid, int seq, String uin) throws IOException {
            User u = getUser(uin);
            if (u == null) { meta(reqid, 0x7DA, seq, false, new Out().le16(0xC8).u8(0x32).toBytes()); return; }
            Out basic = new Out().le16(0xC8).u8(0x0A).lnts(u.nick).lnts(u.first).lnts(u.last).lnts(u.email);
            for (int i = 0; i < 7; i++) basic.lnts("");                // city, state, phone, fax, street, cell, zip
            basic.le16(0).u8(0).u8(0).u8(0).u8(0).u8(0);              // country, gmt, auth, webaware, dc, publish
            meta(reqid, 0x7DA, seq, true, basic.toBytes());
            meta(reqid, 0x7DA, seq, true, new Out().le16(0xDC).u8(0x0A).le16(0).u8(0).lnts("").le16(0).u8(0).u8(0).toBytes());
            meta(reqid, 0x7DA, seq, false, new Out().le16(0xE6).u8(0x0A).lnts(u.about).toBytes());
        }

        void search(int reqid, int seq, Map<Integer, byte[]> t) throws IOException {
            List<User> hits = new ArrayList<User>();
            String mail = metaString(t.get(0x15E)), nick = metaString(t.get(0x154));
            String first = metaString(t.get(0x140)), last = metaString(t.get(0x14A));
            synchronized (OscarServer.this) {
                for (User u : users.values()) {
                    boolean ok;
                    if (t.containsKey(0x136)) ok = u.uin.equals(Integer.toString(new In(t.get(0x136)).le32()));
                    else ok = (mail != null || nick != null || first != null || last != null)
                            && matches(u.email, mail) && matches(u.nick, nick) && matches(u.first, first) && matches(u.last, last);
                    if (ok) hits.add(u);
                }
            }
            if (hits.isEmpty()) { meta(reqid, 0x7DA, seq, false, new Out().le16(0x1AE).u8(0x32).toBytes()); return; }
            for (int i = 0; i < hits.size(); i++) {
                User u = hits.get(i);
                boolean lastHit = i == hits.size() - 1;
                Out rec = new Out().le32(Integer.parseInt(u.uin)).lnts(u.nick).lnts(u.first).lnts(u.last).lnts(u.email)
                        .u8(0).le16(u.isOnline() && (u.status & 0x100) == 0 ? 1 : 0).u8(0).le16(0);
                byte[] r = rec.toBytes();
                Out o = new Out().le16(lastHit ? 0x1AE : 0x1A4).u8(0x0A).le16(r.length).bytes(r);
                if (lastHit) o.le32(0);
                meta(reqid, 0x7DA, seq, !lastHit, o.toBytes());
            }
        }

        boolean matches(String have, String want) { return want == null || want.length() == 0 || have.equalsIgnoreCase(want); }

        void setInfo(int reqid, int seq, Map<Integer, byte[]> t) throws IOException {
            synchronized (user) {
                if (t.containsKey(0x154)) user.nick = metaString(t.get(0x154));
                if (t.containsKey(0x140)) user.first = metaString(t.get(0x140));
                if (t.containsKey(0x14A)) user.last = metaString(t.get(0x14A));
                if (t.containsKey(0x15E)) user.email = metaString(t.get(0x15E));
            }
            meta(reqid, 0x7DA, seq, false, new Out().le16(0xC3F).u8(0x0A).toBytes());
        }
    }

    /** Runs the stand-in: java standin.OscarServer [loginPort [bosPort [uin:password ...]]] */
    public static void main(String[] args) throws Exception {
        OscarServer s = new OscarServer(args.length > 0 ? Integer.parseInt(args[0]) : 5190, args.length > 1 ? Integer.parseInt(args[1]) : 5191);
        for (int i = 2; i < args.length; i++) {
            int c = args[i].indexOf(':');
            s.addUser(args[i].substring(0, c), args[i].substring(c + 1));
        }
        s.start();
        System.out.println("OSCAR stand-in: login on " + s.getLoginPort() + ", BOS on " + s.getBosPort());
        Thread.currentThread().join();
    }
}
