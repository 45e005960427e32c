package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.Vector;

/**
 * The real MIDlet (main.Midlet) in MicroEmulator's headless device, in this JVM: MicroEmulator loads the MIDlet through
 * the system class loader (--usesystemclassloader), so the tests see the same unnamed.* statics as the running program.
 * Input goes in as the int[] messages Screen posts (see Screen's header); the state is read from the window stack.
 */
final class Phone {

    static final int UP = 1, LEFT = 2, RIGHT = 5, DOWN = 6, FIRE = 8; // Canvas game actions

    private static boolean started;
    /** The messages MicroEmulator showed, e.g. "MIDlet requests that the device handle the following URL: ..". */
    static final Vector messages = new Vector();

    /** Starts the MIDlet once per JVM (surefire forks one per test class) and waits for its first window. */
    static void start() throws Exception {
        if (!started) {
            started = true;
            org.microemu.app.ui.Message.addListener(new org.microemu.app.ui.MessageListener() {
                public void showMessage(int level, String title, String text, Throwable thrown) {
                    messages.addElement(text);
                }
            });
            org.microemu.app.Headless.main(new String[] {"--usesystemclassloader", "--impl",
                    "org.microemu.cldc.file.FileSystem", "main.Midlet"});
        }
        assertTrue("the MIDlet shows no window", waitFor(new Cond() {
            public boolean ok() { return top() != null; }
        }));
        assertSame("MIDlet classes come from another class loader", Phone.class.getClassLoader(),
                Class.forName("main.Midlet").getClassLoader());
    }

    interface Cond { boolean ok(); }

    /** Polls c for up to 10 s. */
    static boolean waitFor(Cond c) throws InterruptedException {
        for (int t = 0; t < 500; t++) {
            try {
                if (c.ok()) return true;
            } catch (RuntimeException racing) {
                // the program's thread changes the window stack meanwhile: read again
            }
            Thread.sleep(20);
        }
        return c.ok();
    }

    static ScrollMenu top() {
        return GlobalState.slots == null || GlobalState.getSlot(1150) == null ? null : WindowManager.topWindow();
    }

    static int kind() {
        ScrollMenu top = top();
        return top == null ? -1 : top.kind;
    }

    /** Waits until the top window has kind k; fails with the kind and texts seen. */
    static void waitKind(final int k) throws InterruptedException {
        if (!waitFor(new Cond() { public boolean ok() { return kind() == k; } })) {
            fail("expected window " + k + ", top is " + kind() + " " + texts());
        }
    }

    /** Posts a message and waits until the program's loop has taken it from the queue. */
    static void post(int[] message) throws InterruptedException {
        StreamSession.postEvent(message);
        final Vector events = (Vector) get(StreamSession.class, "events");
        waitFor(new Cond() { public boolean ok() { return events.isEmpty(); } });
        Thread.sleep(150);
    }

    static void key(int keyCode, int gameAction) throws InterruptedException { post(new int[] {0, keyCode, gameAction}); }
    static void key(char digit) throws InterruptedException { key(digit, 0); }
    static void fire() throws InterruptedException { key(-5, FIRE); }
    static void down() throws InterruptedException { key(-2, DOWN); }
    static void leftSoft() throws InterruptedException { post(new int[] {1}); }
    static void rightSoft() throws InterruptedException { post(new int[] {2}); }

    /** The MRIM stand-in on the balancer port of /cfg (mrim.mail.ru:2042); skips the test when the port is taken. */
    static standin.MrimServer mrim() throws Exception {
        standin.MrimServer server = new standin.MrimServer(2042, 0);
        try {
            server.start();
        } catch (java.net.BindException busy) {
            org.junit.Assume.assumeNoException("port 2042 is taken", busy);
        }
        return server;
    }

    private static standin.WebServer web;

    /** The HTTP stand-in on port 80 and 443 (every web host of the hosts file), started once per JVM; services register on it. */
    static standin.WebServer web() throws Exception {
        if (web == null) {
            web = new standin.WebServer(80);
            web.https(443);
            web.start();
        }
        return web;
    }

    /** The MRIM stand-in with me@mail.ru (pw) and bob@mail.ru (b, called name) in my group Friends as "Bobby". */
    static standin.MrimServer mrimWithBob(String name) throws Exception {
        standin.MrimServer server = mrim();
        server.addUser("me@mail.ru", "pw");
        server.addUser("bob@mail.ru", "b", name);
        server.addContact("me@mail.ru", "bob@mail.ru", "Bobby", server.addGroup("me@mail.ru", "Friends"));
        return server;
    }

    /** The OSCAR stand-in on the login port of /cfg (login.icq.com:5190): 10001 (pw, "Me") and 10002 (pw2, "Ann"). */
    static standin.OscarServer icqWithAnn() throws Exception {
        standin.OscarServer server = new standin.OscarServer(5190, 0);
        server.start();
        server.addUser("10001", "pw", "Me", "me@example.com");
        server.addUser("10002", "pw2", "Ann", "ann@example.com");
        return server;
    }

    /** Starts the program and adds the account me@mail.ru through its screens. */
    static void startWithMrimAccount() throws Exception {
        start();
        waitKind(198);
        addAccount("Mail.ru Agent", "me@mail.ru", "pw");
    }

    /** Backs out (right soft key) to the contact list; from the start screen, whose right soft key exits, hotkey 1. */
    static void toContactList() throws InterruptedException {
        if (kind() == 198) key('1');
        for (int i = 0; i < 8 && kind() != 4; i++) rightSoft();
        waitKind(4);
    }

    /** The contact list's Menu (left soft key), then its item, which opens the window kind. */
    static void menu(String item, int kind) throws InterruptedException {
        toContactList();
        leftSoft();
        waitKind(5);
        open(item);
        waitKind(kind);
    }

    /** Menu > Status and accounts > Status (3), then the level. */
    static void status(String level) throws InterruptedException {
        menu("Status and accounts", 8);
        open("Status");
        waitKind(3);
        open(level);
    }

    /** Menu > Status and accounts > Accounts. */
    static void accounts() throws InterruptedException {
        menu("Status and accounts", 8);
        open("Accounts");
        waitKind(25);
    }

    /** Waits until a message marks the contact's entry in the list, then opens its chat (40) as the user does. */
    static void openMarked(final EntryBase entry, String name) throws InterruptedException {
        assertTrue(name + " is not marked", waitFor(new Cond() { public boolean ok() { return entry.unreadKind != 0; } }));
        open(name);
        waitKind(40);
    }

    /** Adds an account the way the user does (Accounts, the network: "Mail.ru Agent", "ICQ" or "Jabber", "I have an
     *  account" where it asks, the login form 76, OK, "connect?" yes) and waits for the contact list. */
    static void addAccount(String network, String login, String password) throws InterruptedException {
        accounts();
        open(network);
        waitFor(new Cond() { public boolean ok() { return kind() != 25; } });
        if (kind() != 76) open("I have an account");
        logIn(login, password);
        waitKind(4);
    }

    /** On the login form 76: the login and password, OK, and "connect?" yes. */
    static void logIn(String login, String password) throws InterruptedException {
        waitKind(76);
        type("Login", login);
        type("Password", password);
        leftSoft();
        waitKind(122);
        fire();
    }

    /** The texts of the top window's items, one per item. */
    static Vector texts() {
        for (int attempt = 0; ; attempt++) {
            try {
                Vector out = new Vector();
                ScrollMenu top = top();
                if (top != null) {
                    for (int i = 0; i < top.items.size(); i++) out.addElement(text((TextLayout) top.items.elementAt(i)));
                }
                return out;
            } catch (RuntimeException racing) {
                if (attempt == 20) throw racing; // the program's thread rebuilt the window meanwhile: read again
            }
        }
    }

    static String text(TextLayout item) {
        StringBuffer b = new StringBuffer();
        Vector elements = (Vector) get(item, "elements");
        for (int i = 0; i < elements.size(); i++) {
            Object e = elements.elementAt(i);
            if (e instanceof Object[] && ((Object[]) e)[0] instanceof String) {
                int[] seg = (int[]) ((Object[]) e)[1];
                b.append(((String) ((Object[]) e)[0]).substring(seg[2], seg[2] + seg[3]));
            }
        }
        return b.toString();
    }

    /** Index of the item of the top window whose text is s, else of the first one that contains s, or -1. */
    static int find(String s) {
        Vector t = texts();
        for (int i = 0; i < t.size(); i++) if (((String) t.elementAt(i)).trim().equals(s)) return i;
        for (int i = 0; i < t.size(); i++) if (((String) t.elementAt(i)).indexOf(s) >= 0) return i;
        return -1;
    }

    /** Moves the selection down to the item whose text contains s (as the phone's DOWN key does). */
    static TextLayout select(final String s) throws InterruptedException {
        assertTrue("no item '" + s + "' in window " + kind() + " " + texts(), waitFor(new Cond() {
            public boolean ok() { return find(s) >= 0; }
        }));
        for (int n = 0; n < 40; n++) {
            int i = find(s);
            ScrollMenu top = top();
            if (top.selected == i) return (TextLayout) top.items.elementAt(i);
            key(top.selected < i ? -2 : -1, top.selected < i ? DOWN : UP);
        }
        fail("can't select '" + s + "' in " + texts());
        return null;
    }

    /** Selects the item and presses FIRE. */
    static void open(String s) throws InterruptedException {
        select(s);
        fire();
    }

    /** Types a value into the field whose text contains label as the phone does: FIRE opens the text box
     *  (Command2), the user writes and presses OK. */
    static void type(String label, String value) throws InterruptedException {
        open(label);
        final javax.microedition.lcdui.Display display =
                javax.microedition.lcdui.Display.getDisplay((javax.microedition.midlet.MIDlet) GlobalState.getMidlet());
        assertTrue("no text box for '" + label + "' in " + kind() + " " + texts(), waitFor(new Cond() {
            public boolean ok() { return display.getCurrent() instanceof Command2; }
        }));
        final Command2 box = (Command2) display.getCurrent();
        waitFor(new Cond() { public boolean ok() { return box.isShown(); } });
        Thread.sleep(200); // the program's loop sees the box shown (MainController.trimTextBox)
        box.setString(value);
        box.commandAction(new javax.microedition.lcdui.Command("OK", javax.microedition.lcdui.Command.OK, 1), box);
        waitFor(new Cond() { public boolean ok() { return !(display.getCurrent() instanceof Command2); } });
        Thread.sleep(150);
    }

    /** A private field of o, or a private static of the class o. */
    static Object get(Object o, String name) {
        try {
            Class c = o instanceof Class ? (Class) o : o.getClass();
            Field f = c.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o instanceof Class ? null : o);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
