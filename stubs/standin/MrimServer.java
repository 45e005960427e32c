/*
 * A stand-in for the Mail.ru Agent (MRIM) server, for tests and tries; NOT part of the MIDlet.
 * The real server cannot be had, so this one speaks the part of MRIM 1.22 that unnamed.Session uses:
 * the balancer (a TCP port that answers "host:port\n" of the main server) and the main server
 * (HELLO, LOGIN3 with the MD5 of the password, LOGIN_ACK/REJ, USER_INFO, CONTACT_LIST2, CHANGE_STATUS and
 * USER_STATUS, MESSAGE / MESSAGE_ACK / MESSAGE_STATUS / MESSAGE_RECV, offline messages, ADD_CONTACT, MODIFY_CONTACT,
 * AUTHORIZE, WP_REQUEST / ANKETA_INFO, SMS, MPOP session, micro-blog, conferences, PING).
 * Users and their contact lists live in memory; tests make them with addUser/addGroup/addContact.
 * Plain Java 8, no dependencies. Run beside the emulator:
 *   java standin.MrimServer [balancerPort [mainPort [mainHost]]] login:password ...
 * (defaults 2042, 2041, 127.0.0.1; map mrim.mail.ru to 127.0.0.1 in /etc/hosts or with jdk.net.hosts.file).
 */
package standin;

import java.io.*;
import java.net.*;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.*;

public class MrimServer {
    // packet types (MRIM 1.22)
    static final int HELLO = 0x1001, HELLO_ACK = 0x1002, LOGIN_ACK = 0x1004, LOGIN_REJ = 0x1005, PING = 0x1006,
            MESSAGE = 0x1008, MESSAGE_ACK = 0x1009, MESSAGE_RECV = 0x1011, MESSAGE_STATUS = 0x1012, USER_STATUS = 0x100F,
            LOGOUT = 0x1013, USER_INFO = 0x1015, ADD_CONTACT = 0x1019, ADD_CONTACT_ACK = 0x101A, MODIFY_CONTACT = 0x101B,
            MODIFY_CONTACT_ACK = 0x101C, OFFLINE_MESSAGE_ACK = 0x101D, DELETE_OFFLINE_MESSAGE = 0x101E, AUTHORIZE = 0x1020,
            AUTHORIZE_ACK = 0x1021, CHANGE_STATUS = 0x1022, GET_MPOP_SESSION = 0x1024, MPOP_SESSION = 0x1025,
            WP_REQUEST = 0x1029, ANKETA_INFO = 0x1028, CONTACT_LIST2 = 0x1037, SMS = 0x1039, SMS_ACK = 0x1040,
            LOGOFF = 0x1062, NEW_EMAIL = 0x1048, MICROBLOG_RECV = 0x1063, MICROBLOG_POST = 0x1064, LOGIN3 = 0x1078;
    // message flags
    static final int MF_NORECV = 4, MF_AUTHORIZE = 8, MF_NOTIFY = 0x400, MF_MULTICHAT = 0x400000, MF_CP1251 = 0x200000;
    static final int STATUS_INVISIBLE = 0x80000000;
    static final String CONF_DOMAIN = "@chat.agent";

    /** A user account. Guarded by the server's lock. */
    static final class User {
        String login, password, nick;
        int status, features;
        String xuri = "", title = "", desc = "", agent = "", birthday = ""; // birthday YYYY-MM-DD
        final Vector<String> groups = new Vector<String>();      // index = group id; null = deleted
        final Vector<Contact> contacts = new Vector<Contact>();  // index + 20 = contact id
        final Vector<Object[]> offline = new Vector<Object[]>(); // {Integer uidl, String rfc822}
        final Set<String> granted = new HashSet<String>();       // users this one authorized
        Conn conn;
    }

    /** An entry of a contact list (MRIM contact flags: 1 deleted, 2 group, 4 invisible-for, 8 visible-for, 0x10 ignore, 0x80 conference). */
    static final class Contact {
        int flags, group, serverFlags; // serverFlags 1 = not authorized
        String email, nick, phones = "";
        Contact(int flags, int group, String email, String nick) { this.flags = flags; this.group = group; this.email = email; this.nick = nick; }
    }

    private final Object lock = new Object();
    private final Hashtable<String, User> users = new Hashtable<String, User>();
    private final Hashtable<String, Vector<String>> conferences = new Hashtable<String, Vector<String>>(); // address -> members
    private final Hashtable<String, String> conferenceTitles = new Hashtable<String, String>();
    private final Vector<String> smsLog = new Vector<String>();
    private final Hashtable<Long, String> blogAuthors = new Hashtable<Long, String>(); // micro-blog post id -> its author
    private final Hashtable<String, String> mpop = new Hashtable<String, String>(); // mail session key -> login
    WebMail webMail; // the mailboxes of the users (it names itself here), or none
    private final Vector<Conn> conns = new Vector<Conn>();
    private final int wantBalancerPort, wantMainPort;
    private final String mainHost;
    private ServerSocket balancer, main;
    private int nextMsgId = 1, nextUidl = 1, nextConference = 1;
    private long nextBlogId = 1;
    public int pingPeriod = 30;
    public boolean verbose;

    public MrimServer(int balancerPort, int mainPort) { this(balancerPort, mainPort, "127.0.0.1"); }

    /** mainHost: the address the balancer tells the client to connect to. */
    public MrimServer(int balancerPort, int mainPort, String mainHost) {
        wantBalancerPort = balancerPort;
        wantMainPort = mainPort;
        this.mainHost = mainHost;
    }

    public int getBalancerPort() { return balancer.getLocalPort(); }

    public int getMainPort() { return main.getLocalPort(); }

    public void start() throws IOException {
        main = new ServerSocket();
        main.setReuseAddress(true);
        main.bind(new InetSocketAddress(wantMainPort));
        balancer = new ServerSocket();
        balancer.setReuseAddress(true);
        balancer.bind(new InetSocketAddress(wantBalancerPort));
        daemon("mrim-balancer", new Runnable() { public void run() { balance(); } });
        daemon("mrim-main", new Runnable() { public void run() { acceptMain(); } });
        log("balancer on " + getBalancerPort() + ", main server on " + getMainPort());
    }

    public void stop() {
        closeQuietly(balancer);
        closeQuietly(main);
        Vector<Conn> all;
        synchronized (lock) { all = new Vector<Conn>(conns); }
        for (Conn c : all) c.close();
    }

    // ------------------------------------------------------------------ the test's API

    public void addUser(String login, String password) { addUser(login, password, null); }

    public void addUser(String login, String password, String nick) {
        User u = new User();
        u.login = login.toLowerCase();
        u.password = password;
        u.nick = nick != null ? nick : login.substring(0, Math.max(0, login.indexOf('@')));
        synchronized (lock) { users.put(u.login, u); }
    }

    /** Adds a group to the user's list; returns its id. */
    public int addGroup(String login, String name) {
        synchronized (lock) {
            User u = user(login);
            u.groups.addElement(name);
            return u.groups.size() - 1;
        }
    }

    /** Adds an authorized contact to the owner's list (the group must exist); returns the contact id. */
    public int addContact(String owner, String email, String nick, int group) {
        synchronized (lock) {
            User u = user(owner);
            u.contacts.addElement(new Contact(0, group, email.toLowerCase(), nick));
            return u.contacts.size() + 19;
        }
    }

    /** The emails in the user's list (deleted ones left out), in id order. */
    public List<String> getContacts(String login) {
        synchronized (lock) {
            List<String> out = new ArrayList<String>();
            for (Contact c : user(login).contacts) if ((c.flags & 1) == 0) out.add(c.email);
            return out;
        }
    }

    /** Group names of the user's list (deleted ones left out). */
    public List<String> getGroups(String login) {
        synchronized (lock) {
            List<String> out = new ArrayList<String>();
            for (String g : user(login).groups) if (g != null) out.add(g);
            return out;
        }
    }

    /** Contact flags and nick of owner's entry for email, as "flags/serverFlags/group/nick", or null. */
    public String describeContact(String owner, String email) {
        synchronized (lock) {
            Contact c = find(user(owner), email);
            return c == null ? null : Integer.toHexString(c.flags) + "/" + c.serverFlags + "/" + c.group + "/" + c.nick;
        }
    }

    public boolean isOnline(String login) { synchronized (lock) { return user(login).conn != null; } }

    /** The status the user set (0 offline, 1 online, 2 away, 4 user-defined, 0x80000001 invisible). */
    public int getStatus(String login) { synchronized (lock) { return user(login).status; } }

    public int getOfflineCount(String login) { synchronized (lock) { return user(login).offline.size(); } }

    /** The SMS sent so far, as "phone text". */
    public List<String> getSms() { synchronized (lock) { return new ArrayList<String>(smsLog); } }

    public boolean hasUser(String login) { return users.containsKey(login); }

    /** The user's birthday (YYYY-MM-DD), which the search card shows. */
    public void setBirthday(String login, String date) { synchronized (lock) { user(login).birthday = date; } }

    /** The user a mail session key (MPOP_SESSION) was given to, or null (for the web-mail stand-in). */
    public String mpopLogin(String key) { return key == null ? null : mpop.get(key); }

    /** Tells the user, when online, of a new letter (NEW_EMAIL) with the unread letters of the mailbox. The web mail
     *  calls it holding its own lock, which a login takes under this server's: the notice goes from a thread of its own. */
    public void newMail(final String login, final String from, final String subject) {
        final int unread = webMail.counts(login)[1];
        daemon("mrim-mail", new Runnable() { public void run() {
            synchronized (lock) {
                User u = users.get(login);
                if (u != null && u.conn != null) u.conn.send(NEW_EMAIL, 0, new Buf().u32(unread).lps(from).lps(subject));
            }
        } });
    }

    // ------------------------------------------------------------------ balancer and connections

    private void balance() {
        while (!balancer.isClosed()) {
            try {
                Socket s = balancer.accept();
                try {
                    OutputStream out = s.getOutputStream();
                    out.write((mainHost + ":" + getMainPort() + "\n").getBytes("ISO-8859-1")); // one write: the client reads one chunk
                    out.flush();
                    log("balancer: sent " + mainHost + ":" + getMainPort());
                } finally {
                    s.close();
                }
            } catch (IOException e) {
                if (!balancer.isClosed()) log("balancer: " + e);
            }
        }
    }

    private void acceptMain() {
        while (!main.isClosed()) {
            try {
                final Conn c = new Conn(main.accept());
                synchronized (lock) { conns.addElement(c); }
                daemon("mrim-conn", c);
            } catch (IOException e) {
                if (!main.isClosed()) log("main: " + e);
            }
        }
    }

    /** One client connection: reads packets and answers them. */
    final class Conn implements Runnable {
        final Socket socket;
        final DataInputStream in;
        final OutputStream out;
        User user;

        Conn(Socket s) throws IOException {
            socket = s;
            in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
            out = s.getOutputStream();
        }

        public void run() {
            try {
                byte[] head = new byte[44];
                while (true) {
                    in.readFully(head);
                    Buf h = new Buf(head);
                    if (h.u32() != 0xDEADBEEF) throw new IOException("bad magic");
                    h.u32();
                    int seq = h.u32(), msg = h.u32(), len = h.u32();
                    if (len < 0 || len > 1 << 20) throw new IOException("bad length " + len);
                    byte[] body = new byte[len];
                    in.readFully(body);
                    log((user != null ? user.login : "?") + " -> 0x" + Integer.toHexString(msg) + " seq " + seq + " len " + len);
                    synchronized (lock) { handle(this, msg, seq, new Buf(body)); }
                }
            } catch (IOException e) {
                // the client went away
            } catch (RuntimeException e) {
                log("connection dropped: " + e);
                if (verbose) e.printStackTrace();
            } finally {
                close();
            }
        }

        void send(int msg, int seq, Buf body) {
            byte[] b = body == null ? new byte[0] : body.bytes();
            Buf p = new Buf().u32(0xDEADBEEF).u32(0x10016).u32(seq).u32(msg).u32(b.length).raw(new byte[24]).raw(b);
            try {
                synchronized (this) { out.write(p.bytes()); out.flush(); }
                log((user != null ? user.login : "?") + " <- 0x" + Integer.toHexString(msg) + " seq " + seq + " len " + b.length);
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            try { socket.close(); } catch (IOException e) { }
            synchronized (lock) {
                conns.removeElement(this);
                if (user != null && user.conn == this) {
                    user.conn = null;
                    user.status = 0;
                    broadcastStatus(user);
                }
            }
        }
    }

    // ------------------------------------------------------------------ packet handling (under lock)

    private void handle(Conn c, int msg, int seq, Buf b) {
        if (msg == HELLO) {
            c.send(HELLO_ACK, seq, new Buf().u32(pingPeriod));
            return;
        }
        if (msg == LOGIN3) {
            login(c, seq, b);
            return;
        }
        User u = c.user;
        if (u == null || msg == PING || msg == LOGOFF)
            return;
        switch (msg) {
            case CHANGE_STATUS:
                u.status = b.u32();
                u.xuri = b.lps();
                u.title = b.wlps();
                u.desc = b.wlps();
                u.features = b.left() >= 4 ? b.u32() : 0;
                broadcastStatus(u);
                break;
            case MESSAGE:
                message(u, c, seq, b);
                break;
            case MESSAGE_RECV:
                log(u.login + " read message " + b.lps()); // the read receipt; senders are told at delivery
                break;
            case DELETE_OFFLINE_MESSAGE: {
                int uidl = b.u32();
                for (int i = u.offline.size(); --i >= 0;)
                    if (((Integer) u.offline.elementAt(i)[0]).intValue() == uidl) u.offline.removeElementAt(i);
                break;
            }
            case ADD_CONTACT:
                addContact(u, c, seq, b);
                break;
            case MODIFY_CONTACT:
                c.send(MODIFY_CONTACT_ACK, seq, new Buf().u32(modifyContact(u, b)));
                break;
            case AUTHORIZE:
                authorize(u, b.lps().toLowerCase());
                break;
            case WP_REQUEST:
                c.send(ANKETA_INFO, seq, search(b));
                break;
            case SMS: {
                b.u32();
                String phone = b.lps();
                smsLog.addElement(phone + " " + b.wlps());
                c.send(SMS_ACK, seq, new Buf().u32(1));
                break;
            }
            case GET_MPOP_SESSION: {
                String key = Long.toHexString(new Random().nextLong() & Long.MAX_VALUE);
                mpop.put(key, u.login);
                c.send(MPOP_SESSION, seq, new Buf().u32(1).lps(key));
                break;
            }
            case MICROBLOG_POST: {
                int flags = b.u32();
                String text = b.wlps();
                String author = b.left() >= 8 ? blogAuthors.get((b.u32() & 0xFFFFFFFFL) | (long) b.u32() << 32) : null; // a reply
                long id = nextBlogId++;
                blogAuthors.put(id, u.login);
                for (User o : users.values()) // to those who have the poster in their list, and a reply to its post's author
                    if (o.conn != null && o != u && (find(o, u.login) != null || o.login.equals(author)))
                        o.conn.send(MICROBLOG_RECV, 0, new Buf().u32(flags).lps(u.login).u64(id).u32((int) (System.currentTimeMillis() / 1000)).wlps(text));
                break;
            }
            default:
                log("unhandled 0x" + Integer.toHexString(msg));
        }
    }

    private void login(Conn c, int seq, Buf b) {
        String login = b.lps().toLowerCase();
        byte[] pass = b.lpsBytes();
        int features = b.left() >= 4 ? b.u32() : 0;
        String agent = b.left() >= 4 ? b.lps() : "";
        User u = users.get(login);
        if (u == null || !(Arrays.equals(pass, md5(cp1251(u.password))) || Arrays.equals(pass, cp1251(u.password)))) {
            c.send(LOGIN_REJ, seq, new Buf().lps("Invalid login"));
            return;
        }
        if (u.conn != null && u.conn != c) {
            Conn old = u.conn;
            u.conn = null;
            old.send(LOGOUT, 0, new Buf().u32(0x10)); // logged in from another place
            old.user = null;
            try { old.socket.close(); } catch (IOException e) { }
        }
        c.user = u;
        u.conn = c;
        u.features = features;
        u.agent = agent;
        u.status = 1; // online until the client sets its status
        c.send(LOGIN_ACK, seq, null);
        InetAddress peer = c.socket.getInetAddress();
        int[] mail = webMail == null ? new int[2] : webMail.counts(u.login);
        c.send(USER_INFO, 0, new Buf().lps("MRIM.NICKNAME").wlps(u.nick).lps("MESSAGES.TOTAL").wlps(String.valueOf(mail[0]))
                .lps("MESSAGES.UNREAD").wlps(String.valueOf(mail[1]))
                .lps("client.endpoint").wlps(peer.getHostAddress() + ":" + c.socket.getPort()));
        c.send(CONTACT_LIST2, 0, contactList(u));
        for (Object[] m : u.offline)
            c.send(OFFLINE_MESSAGE_ACK, 0, new Buf().u32(((Integer) m[0]).intValue()).u32(0).lps((String) m[1]));
        broadcastStatus(u);
    }

    private Buf contactList(User u) {
        Buf b = new Buf().u32(0).u32(u.groups.size()).lps("us").lps("uussuussssus");
        for (int i = 0; i < u.groups.size(); i++) {
            String g = u.groups.elementAt(i);
            b.u32(g == null ? 1 : 2 | i << 24).wlps(g == null ? "" : g);
        }
        for (Contact k : u.contacts) {
            User o = users.get(k.email);
            int st = o == null ? 0 : statusFor(o, u);
            b.u32(k.flags).u32(k.group).lps(k.email).wlps(k.nick).u32(k.serverFlags).u32(st).lps(k.phones);
            b.lps(st != 0 ? o.xuri : "").wlps(st != 0 ? o.title : "").wlps(st != 0 ? o.desc : "").u32(st != 0 ? o.features : 0).lps(st != 0 ? o.agent : "");
        }
        return b;
    }

    /** The status of u as the viewer sees it: offline unless the viewer is authorized and u is visible to the viewer. */
    private int statusFor(User u, User viewer) {
        if (u.conn == null || u.status == 0) return 0;
        Contact mine = find(viewer, u.login);
        if (mine != null && (mine.serverFlags & 1) != 0) return 0;
        Contact theirs = find(u, viewer.login);
        if (theirs != null && (theirs.flags & 4) != 0) return 0;
        if ((u.status & STATUS_INVISIBLE) != 0) return theirs != null && (theirs.flags & 8) != 0 ? u.status : 0;
        return u.status;
    }

    private void broadcastStatus(User u) {
        for (User o : users.values()) {
            if (o == u || o.conn == null || find(o, u.login) == null) continue;
            int st = statusFor(u, o);
            o.conn.send(USER_STATUS, 0, new Buf().u32(st).lps(st != 0 ? u.xuri : "").wlps(st != 0 ? u.title : "").wlps(st != 0 ? u.desc : "")
                    .lps(u.login).u32(st != 0 ? u.features : 0).lps(st != 0 ? u.agent : ""));
        }
    }

    private void message(User u, Conn c, int seq, Buf b) {
        int flags = b.u32();
        String to = b.lps().toLowerCase();
        String text = (flags & MF_CP1251) != 0 ? b.lps() : b.wlps();
        String rtf = b.left() >= 4 ? b.lps() : "";
        if ((flags & MF_MULTICHAT) != 0 || conferences.containsKey(to)) { // a plain message to a conference goes to its members
            multichat(u, c, seq, flags, to, text, rtf, b);
            return;
        }
        User t = users.get(to);
        boolean quiet = (flags & (MF_NORECV | MF_NOTIFY)) != 0;
        if (t == null) {
            if (!quiet) c.send(MESSAGE_STATUS, seq, new Buf().u32(0x8001)); // MESSAGE_REJECTED_NOUSER
            return;
        }
        Contact ignore = find(t, u.login);
        if (ignore != null && (ignore.flags & 0x10) != 0) {
            if (!quiet) c.send(MESSAGE_STATUS, seq, new Buf().u32(0));
            return;
        }
        if ((flags & MF_AUTHORIZE) != 0) // the client sends the request text plainly; receivers read it as base64 of (count, nick, text)
            text = new Buf().u32(2).wlps(u.nick).wlps(text).base64();
        if (t.conn != null) {
            Buf m = new Buf().u32(nextMsgId++).u32(flags).lps(u.login);
            if ((flags & (MF_CP1251 | MF_AUTHORIZE)) != 0) m.lps(text); else m.wlps(text);
            t.conn.send(MESSAGE_ACK, 0, m.lps(rtf));
        } else if ((flags & MF_NOTIFY) == 0) {
            t.offline.addElement(new Object[] {Integer.valueOf(nextUidl++), rfc822(u.login, flags, text)});
        }
        if (!quiet) c.send(MESSAGE_STATUS, seq, new Buf().u32(0)); // MESSAGE_DELIVERED
    }

    private String rfc822(String from, int flags, String text) {
        SimpleDateFormat f = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        String body = (flags & (MF_CP1251 | MF_AUTHORIZE)) != 0 ? text : new Buf().utf16(text).base64();
        return "From: " + from + "\r\nDate: " + f.format(new Date()) + "\r\nSubject: \r\nX-MRIM-Flags: "
                + String.format("%08x", flags & ~0x80) + "\r\n\r\n" + body + "\r\n";
    }

    /** Messages to a conference: text to the members, 1 = member list, 3 = add members. */
    private void multichat(User u, Conn c, int seq, int flags, String to, String text, String rtf, Buf b) {
        Vector<String> members = conferences.get(to);
        if (members == null) {
            if ((flags & MF_NORECV) == 0) c.send(MESSAGE_STATUS, seq, new Buf().u32(0x8001));
            return;
        }
        String title = conferenceTitles.get(to);
        Buf block = b.left() >= 4 ? new Buf(b.lpsBytes()) : null;
        int type = block != null && block.left() >= 4 ? block.u32() : 0;
        if (type == 3 && block.left() >= 4) {
            Buf list = new Buf(block.lpsBytes());
            for (int n = list.u32(); --n >= 0;) {
                String m = list.lps().toLowerCase();
                if (!members.contains(m)) members.addElement(m);
            }
        }
        if (type == 1 || type == 3) {
            Buf list = new Buf().u32(members.size());
            for (String m : members) list.lps(m);
            c.send(MESSAGE_ACK, 0, new Buf().u32(nextMsgId++).u32(MF_MULTICHAT | MF_NORECV).lps(to).wlps("").lps("")
                    .lps(new Buf().u32(2).wlps(title).lps(list.bytes()).bytes()));
            return;
        }
        for (String m : members) {
            User t = users.get(m);
            if (t != null && t != u && t.conn != null)
                t.conn.send(MESSAGE_ACK, 0, new Buf().u32(nextMsgId++).u32(MF_MULTICHAT | MF_NORECV).lps(to).wlps(text).lps(rtf)
                        .lps(new Buf().u32(0).wlps(title).lps(u.login).bytes()));
        }
        if ((flags & MF_NORECV) == 0) c.send(MESSAGE_STATUS, seq, new Buf().u32(0));
    }

    private void addContact(User u, Conn c, int seq, Buf b) {
        int flags = b.u32(), group = b.u32();
        if ((flags & 2) != 0) { // a group: the name stands where the e-mail goes, in UTF-16
            String name = b.wlps();
            int id = u.groups.indexOf(null); // the client takes the lowest free id too (Session.findFreeId)
            if (id < 0 && u.groups.size() >= 20) { c.send(ADD_CONTACT_ACK, seq, new Buf().u32(6).u32(0)); return; } // GROUP_LIMIT
            if (id < 0) u.groups.addElement(name); else u.groups.setElementAt(name, id);
            c.send(ADD_CONTACT_ACK, seq, new Buf().u32(0).u32(id < 0 ? u.groups.size() - 1 : id));
            return;
        }
        String email = b.lps().toLowerCase();
        String nick = b.wlps();
        String phones = b.left() >= 4 ? b.lps() : "";
        String authText = b.left() >= 4 ? b.wlps() : "";
        int actions = b.left() >= 4 ? b.u32() : 0;
        if ((flags & 0x80) != 0 && b.left() >= 4) { // a new conference with its members
            Buf block = new Buf(b.lpsBytes());
            block.u32();
            Buf list = new Buf(block.lpsBytes());
            Vector<String> members = new Vector<String>();
            members.addElement(u.login);
            for (int n = list.u32(); --n >= 0;) {
                String m = list.lps().toLowerCase();
                if (!members.contains(m)) members.addElement(m);
            }
            email = (nextConference++) + CONF_DOMAIN;
            conferences.put(email, members);
            conferenceTitles.put(email, nick);
            for (String m : members) {
                User t = users.get(m);
                if (t != null && t != u && find(t, email) == null) t.contacts.addElement(new Contact(0x80, 0, email, nick));
            }
        }
        Contact k = (flags & 0x100000) != 0 ? null : find(u, email); // phone contacts all have the address "phone"
        if (k != null && (flags & 0x80) == 0) {
            c.send(ADD_CONTACT_ACK, seq, new Buf().u32(5).u32(0)); // CONTACT_OPER_USER_EXISTS
            return;
        }
        User t = users.get(email);
        if (t == null && (flags & 0x80) == 0 && email.indexOf('@') > 0) {
            c.send(ADD_CONTACT_ACK, seq, new Buf().u32(3).u32(0)); // CONTACT_OPER_NO_SUCH_USER
            return;
        }
        if (k == null) {
            k = new Contact(flags, group, email, nick);
            u.contacts.addElement(k);
        }
        k.phones = phones;
        k.serverFlags = t == null || t.granted.contains(u.login) ? 0 : 1;
        int id = u.contacts.indexOf(k) + 20;
        Buf ack = new Buf().u32(0).u32(id);
        if ((flags & 0x80) != 0) ack.lps(email);
        c.send(ADD_CONTACT_ACK, seq, ack);
        String request = new Buf().u32(2).wlps(u.nick).wlps(authText).base64();
        if (t != null && (actions & 1) != 0 && k.serverFlags != 0 && t.conn != null)
            t.conn.send(MESSAGE_ACK, 0, new Buf().u32(nextMsgId++).u32(MF_AUTHORIZE | MF_NORECV).lps(u.login).lps(request).lps(""));
        else if (t != null && (actions & 1) != 0 && k.serverFlags != 0) // kept for the login, as offline messages are
            t.offline.addElement(new Object[] {Integer.valueOf(nextUidl++), rfc822(u.login, MF_AUTHORIZE | MF_NORECV, request)});
        if (t != null) broadcastStatus(t);
    }

    /** Returns the MODIFY_CONTACT_ACK status: 0 ok, 1 error. */
    private int modifyContact(User u, Buf b) {
        int id = b.u32(), flags = b.u32(), group = b.u32();
        if (id < 20) { // a group: UL gid, UL flags, UL 0, W name, W name
            if (id >= u.groups.size() || u.groups.elementAt(id) == null) return 1;
            String name = b.wlps();
            u.groups.setElementAt((flags & 1) != 0 ? null : name, id);
            return 0;
        }
        if (id - 20 >= u.contacts.size()) return 1;
        Contact k = u.contacts.elementAt(id - 20);
        if ((k.flags & 1) != 0) return 1;
        b.lps();
        String nick = b.left() >= 4 ? b.wlps() : k.nick;
        String phones = b.left() >= 4 ? b.lps() : k.phones;
        int old = k.flags;
        k.flags = flags;
        k.group = group;
        k.nick = nick;
        k.phones = phones;
        User t = users.get(k.email);
        if (t != null && ((old ^ flags) & (1 | 4 | 8)) != 0 && t.conn != null && find(t, u.login) != null) // visibility for t changed
            broadcastTo(u, t);
        return 0;
    }

    private void broadcastTo(User u, User viewer) {
        int st = statusFor(u, viewer);
        viewer.conn.send(USER_STATUS, 0, new Buf().u32(st).lps(st != 0 ? u.xuri : "").wlps(st != 0 ? u.title : "").wlps(st != 0 ? u.desc : "")
                .lps(u.login).u32(st != 0 ? u.features : 0).lps(st != 0 ? u.agent : ""));
    }

    /** u lets who see its status: who's entry for u becomes authorized. */
    private void authorize(User u, String who) {
        u.granted.add(who);
        User t = users.get(who);
        if (t == null) return;
        Contact k = find(t, u.login);
        if (k != null) k.serverFlags &= ~1;
        if (t.conn != null) {
            t.conn.send(AUTHORIZE_ACK, 0, new Buf().lps(u.login));
            if (k != null) broadcastTo(u, t);
        }
    }

    /** WP_REQUEST: (UL field, value)*; 0 user, 1 domain, 2 nick, 3 first, 4 last (UTF-16), 9 online only. */
    private Buf search(Buf b) {
        String[] want = new String[10];
        while (b.left() >= 8) {
            int field = b.u32();
            if (field < 0 || field > 9) break;
            want[field] = field >= 2 && field <= 4 ? b.wlps() : b.lps();
        }
        Vector<User> found = new Vector<User>();
        for (User o : users.values()) {
            int at = o.login.indexOf('@');
            if (want[0] != null && !o.login.substring(0, at).equalsIgnoreCase(want[0])) continue;
            if (want[1] != null && !o.login.substring(at + 1).equalsIgnoreCase(want[1])) continue;
            if (want[2] != null && o.nick.toLowerCase().indexOf(want[2].toLowerCase()) < 0) continue;
            if (want[3] != null || want[4] != null) continue; // no first/last names are kept
            if (want[9] != null && (o.conn == null || o.status == 0 || (o.status & STATUS_INVISIBLE) != 0)) continue;
            found.addElement(o);
        }
        if (found.isEmpty()) return new Buf().u32(0); // MRIM_ANKETA_INFO_STATUS_NOUSER
        String[] names = {"Username", "Domain", "Nickname", "FirstName", "LastName", "Sex", "Birthday", "Location", "mrim_status", "status_uri", "status_title"};
        Buf r = new Buf().u32(1).u32(names.length).u32(found.size()).u32((int) (System.currentTimeMillis() / 1000));
        for (String n : names) r.lps(n);
        for (User o : found) {
            int at = o.login.indexOf('@');
            int st = o.conn == null || (o.status & STATUS_INVISIBLE) != 0 ? 0 : o.status;
            r.lps(o.login.substring(0, at)).lps(o.login.substring(at + 1)).wlps(o.nick).wlps("").wlps("").lps("").lps(o.birthday).wlps("")
                    .lps(Integer.toHexString(st)).lps(st != 0 ? o.xuri : "").wlps(st != 0 ? o.title : "");
        }
        return r;
    }

    private User user(String login) {
        User u = users.get(login.toLowerCase());
        if (u == null) throw new IllegalArgumentException("no user " + login);
        return u;
    }

    private static Contact find(User u, String email) {
        for (Contact k : u.contacts) if ((k.flags & 1) == 0 && k.email.equalsIgnoreCase(email)) return k;
        return null;
    }

    // ------------------------------------------------------------------ helpers

    private void log(String s) { if (verbose) System.out.println("[mrim] " + s); }

    private static void daemon(String name, Runnable r) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        t.start();
    }

    private static void closeQuietly(ServerSocket s) {
        try { if (s != null) s.close(); } catch (IOException e) { }
    }

    static byte[] cp1251(String s) {
        try { return s.getBytes("windows-1251"); } catch (UnsupportedEncodingException e) { return s.getBytes(); }
    }

    static byte[] md5(byte[] b) {
        try { return MessageDigest.getInstance("MD5").digest(b); } catch (Exception e) { throw new RuntimeException(e); }
    }

    /** Little-endian MRIM buffer: writes append, reads consume from the front (public for the tests' scripted peers). */
    public static final class Buf {
        private final ByteArrayOutputStream o = new ByteArrayOutputStream();
        private byte[] d;
        private int p;

        public Buf() { }
        public Buf(byte[] data) { d = data; }

        public Buf u32(int v) { for (int k = 0; k < 32; k += 8) o.write(v >>> k); return this; }
        public Buf u64(long v) { return u32((int) v).u32((int) (v >>> 32)); }
        public Buf raw(byte[] b) { o.write(b, 0, b.length); return this; }
        public Buf lps(byte[] b) { return u32(b.length).raw(b); }
        public Buf lps(String s) { return lps(cp1251(s == null ? "" : s)); }
        public Buf utf16(String s) { for (int i = 0; i < s.length(); i++) { o.write(s.charAt(i)); o.write(s.charAt(i) >> 8); } return this; }
        public Buf wlps(String s) { if (s == null) s = ""; return u32(s.length() * 2).utf16(s); }
        public byte[] bytes() { return o.toByteArray(); }
        public String base64() { return Base64.getEncoder().encodeToString(bytes()); }

        public int left() { return d.length - p; }
        public int u32() {
            if (left() < 4) throw new IllegalArgumentException("short packet");
            int v = 0;
            for (int k = 0; k < 4; k++) v |= (d[p++] & 0xFF) << (8 * k);
            return v;
        }
        public byte[] lpsBytes() {
            int n = u32();
            if (n < 0 || n > left()) throw new IllegalArgumentException("bad string length " + n);
            byte[] b = Arrays.copyOfRange(d, p, p + n);
            p += n;
            return b;
        }
        public String lps() {
            try { return new String(lpsBytes(), "windows-1251"); } catch (UnsupportedEncodingException e) { throw new RuntimeException(e); }
        }
        public String wlps() {
            byte[] b = lpsBytes();
            char[] c = new char[b.length / 2];
            for (int i = 0; i < c.length; i++) c[i] = (char) ((b[2 * i] & 0xFF) | (b[2 * i + 1] & 0xFF) << 8);
            return new String(c);
        }
    }

    // ------------------------------------------------------------------ command line

    public static void main(String[] args) throws Exception {
        int i = 0, bal = 2042, port = 2041;
        String host = "127.0.0.1";
        if (i < args.length && args[i].matches("\\d+")) bal = Integer.parseInt(args[i++]);
        if (i < args.length && args[i].matches("\\d+")) port = Integer.parseInt(args[i++]);
        if (i < args.length && args[i].indexOf(':') < 0) host = args[i++];
        MrimServer s = new MrimServer(bal, port, host);
        s.verbose = true;
        List<String> logins = new ArrayList<String>();
        for (; i < args.length; i++) {
            int c = args[i].indexOf(':');
            s.addUser(args[i].substring(0, c), args[i].substring(c + 1));
            logins.add(args[i].substring(0, c).toLowerCase());
        }
        if (logins.isEmpty()) {
            s.addUser("user@mail.ru", "pw", "User");
            s.addUser("friend@mail.ru", "pw", "Friend");
            logins.add("user@mail.ru");
            logins.add("friend@mail.ru");
        }
        for (String a : logins) { // every user starts with everyone else in a group "Friends"
            int g = s.addGroup(a, "Friends");
            for (String b : logins) if (!a.equals(b)) s.addContact(a, b, b.substring(0, b.indexOf('@')), g);
        }
        s.start();
        System.out.println("MRIM stand-in: balancer " + host + ":" + s.getBalancerPort() + " -> main " + host + ":" + s.getMainPort() + ", users " + logins);
        Thread.currentThread().join();
    }
}
