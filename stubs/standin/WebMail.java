/*
 * A stand-in for Mail.ru's web mail as the program's mail screens use it (base URL text 2230625,
 * http://mx.token.mail.ru/j2me/mail/), for tests and tries; not part of the MIDlet. Served by WebServer for that host.
 * One mailbox per account of the MRIM stand-in; a request names its account by the MRIM mail session key (parameter
 * "session", the key MrimServer gave the account in MPOP_SESSION). Folders Inbox 0, Spam 950, Sent 500000, Drafts
 * 500001, Trash 500002 and a password-locked folder 7 ("Private", kind 1); messages with attachments that really move
 * between folders; a sent letter lands in each recipient's Inbox (MRIM NEW_EMAIL tells them) and in the Sent folder.
 * The MRIM stand-in tells the mailbox's letters and unread ones (counts) at login and with NEW_EMAIL.
 * Replies are JSON arrays read by position, as the client reads them:
 *   folders/view.php?list=all...       [7] unread in the mailbox, [8] folders [id, name, count, unread, kind]
 *   messages?folder=F&page=P&size=N    [6] messages in the folder, [7], [8] as above, [9] the page's messages
 *                                      [id, flags (4 unread, 64 flagged), from, subject, date, [[attId, name, size]]]
 *   folders/view.php?&folder=F&id=M    [6] the text (the message is read then)
 *   POST folders/actions.php...        folder, password, action = delete | move | close | 1 unread | 2 read | 6 flag |
 *                                      7 unflag (none: unlock the folder with its password), target, id...; a wrong
 *                                      password is refused with 204, a status other than 200 (UiActions.isSuccessCall)
 *                                      that the phone's HTTP (MicroEmulator) does not turn into an error as it does 4xx
 *   attachment?msg=M&id=A              the file
 *   POST send                          to, cc, subject, body, attach, draft, captcha, name/file (Base64) pairs ->
 *                                      "sent", "captcha" (an account asked for one) or an error text
 *   captcha/image.php?new=1            a PNG picture of a new code (captchaCode tells it to tests)
 */
package standin;

import com.sun.net.httpserver.*;
import java.awt.*;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.URLDecoder;
import java.util.*;
import java.util.List;
import javax.imageio.ImageIO;

public class WebMail implements HttpHandler {
    static final int INBOX = 0, SPAM = 950, SENT = 500000, DRAFTS = 500001, TRASH = 500002, PRIVATE = 7;
    static final int[] IDS = {INBOX, SPAM, SENT, DRAFTS, TRASH, PRIVATE};
    static final String[] NAMES = {"Inbox", "Spam", "Sent", "Drafts", "Trash", "Private"};
    static final Object REFUSED = new Object(); // the reply to an action the mailbox refuses

    static final class Mail {
        int id, folder, flags = 4;
        String from, to, subject, body;
        long date = System.currentTimeMillis() / 1000;
        final List<String> names = new ArrayList<String>();
        final List<byte[]> files = new ArrayList<byte[]>();
    }

    static final class Box {
        final List<Mail> mails = new ArrayList<Mail>();
        String password = "secret", captcha;
        boolean unlocked, askCaptcha;
    }

    final MrimServer mrim;
    final Map<String, Box> boxes = new HashMap<String, Box>();
    int nextId = 1;

    public WebMail(MrimServer mrim) {
        this.mrim = mrim;
        mrim.webMail = this; // the counts of its login (USER_INFO) and new-mail notices come from here
    }

    // ------------------------------------------------------------------ the test's API

    /** Puts a letter into the user's folder (files: name, content, ...) and tells the user; returns its id. */
    public synchronized int deliver(String login, int folder, String from, String subject, String body, Object... files) {
        Mail m = new Mail();
        m.id = nextId++;
        m.folder = folder;
        m.from = from;
        m.to = login;
        m.subject = subject;
        m.body = body;
        for (int i = 0; i < files.length; i += 2) {
            m.names.add((String) files[i]);
            m.files.add(((String) files[i + 1]).getBytes());
        }
        box(login).mails.add(m);
        mrim.newMail(login, from, subject);
        return m.id;
    }

    /** The user's letters in the folder, as "subject [flags] name(size)...", without flags or files when there are none. */
    public synchronized List<String> list(String login, int folder) {
        List<String> out = new ArrayList<String>();
        for (Mail m : box(login).mails) {
            if (m.folder != folder) continue;
            String s = m.subject + (m.flags != 0 ? " [" + m.flags + "]" : "");
            for (int i = 0; i < m.names.size(); i++) s += " " + m.names.get(i) + "(" + m.files.get(i).length + ")";
            out.add(s);
        }
        return out;
    }

    /** The next send of the user needs the code of a captcha picture. */
    public synchronized void askCaptcha(String login) { box(login).askCaptcha = true; }

    /** The code of the last captcha picture the user got. */
    public synchronized String captchaCode(String login) { return box(login).captcha; }

    Box box(String login) {
        Box b = boxes.get(login);
        if (b == null) boxes.put(login, b = new Box());
        return b;
    }

    /** The letters of the user's mailbox and the unread ones among them (as [7] of the replies counts them), for the
     *  MRIM stand-in. */
    synchronized int[] counts(String login) {
        int unread = 0;
        for (Mail m : box(login).mails) if ((m.flags & 4) != 0) unread++;
        return new int[] {box(login).mails.size(), unread};
    }

    // ------------------------------------------------------------------ requests

    public void handle(HttpExchange x) throws IOException {
        String path = x.getRequestURI().getRawPath(), query = x.getRequestURI().getRawQuery();
        path = path.substring(path.indexOf("/mail/") + 6);
        boolean post = "POST".equals(x.getRequestMethod());
        Map<String, List<String>> p = params(query);
        if (post) p.putAll(params(new String(WebServer.body(x), "ISO-8859-1")));
        String login = mrim.mpopLogin(one(p, "session"));
        if (login == null) {
            WebServer.reply(x, 403, "text/plain", "no session".getBytes("UTF-8"));
            return;
        }
        Object reply;
        synchronized (this) {
            Box box = box(login);
            if (path.equals("captcha/image.php")) {
                box.captcha = Integer.toString(1000 + new Random().nextInt(9000));
                WebServer.reply(x, 200, "image/png", picture(box.captcha));
                return;
            }
            if (path.equals("attachment")) {
                Mail m = find(box, num(p, "msg"));
                int i = num(p, "id");
                if (m == null || i >= m.files.size()) reply = null;
                else {
                    WebServer.reply(x, 200, "application/octet-stream", m.files.get(i));
                    return;
                }
            } else if (path.equals("send")) {
                reply = send(login, box, p);
            } else if (path.equals("folders/actions.php")) {
                reply = action(box, p);
            } else if (!locked(box, num(p, "folder"))) {
                reply = path.equals("messages") ? page(box, num(p, "folder"), num(p, "page"), num(p, "size"))
                    : p.containsKey("id") ? read(box, num(p, "id")) : answer(box, 0, null);
            } else reply = null;
        }
        if (reply == REFUSED) WebServer.reply(x, 204, "text/plain", new byte[0]);
        else if (reply == null) WebServer.reply(x, 404, "text/plain", "not found".getBytes("UTF-8"));
        else WebServer.reply(x, 200, reply instanceof String ? "text/plain" : "application/json", json(reply).getBytes("UTF-8"));
    }

    boolean locked(Box box, int folder) { return folder == PRIVATE && !box.unlocked; }

    /** The common reply: [6] value, [7] unread in the mailbox, [8] the folders, [9] messages. */
    List<Object> answer(Box box, Object value, List<Object> messages) {
        List<Object> folders = new ArrayList<Object>();
        int unread = 0;
        for (int i = 0; i < IDS.length; i++) {
            int count = 0, fresh = 0;
            for (Mail m : box.mails) {
                if (m.folder != IDS[i]) continue;
                count++;
                if ((m.flags & 4) != 0) fresh++;
            }
            unread += fresh;
            folders.add(Arrays.asList(IDS[i], NAMES[i], count, fresh, IDS[i] == PRIVATE ? 1 : 0));
        }
        return Arrays.asList(0, 0, 0, 0, 0, 0, value, unread, folders, messages);
    }

    Object page(Box box, int folder, int page, int size) {
        List<Mail> in = new ArrayList<Mail>();
        for (Mail m : box.mails) if (m.folder == folder) in.add(0, m); // newest first
        List<Object> rows = new ArrayList<Object>();
        for (int i = Math.max(0, (page - 1) * size); i < in.size() && i < page * size; i++) {
            Mail m = in.get(i);
            List<Object> files = new ArrayList<Object>();
            for (int k = 0; k < m.names.size(); k++) files.add(Arrays.asList(k, m.names.get(k), m.files.get(k).length));
            rows.add(Arrays.asList(m.id, m.flags, m.from, m.subject, m.date, files));
        }
        return answer(box, in.size(), rows);
    }

    Object read(Box box, int id) {
        Mail m = find(box, id);
        if (m == null || locked(box, m.folder)) return null;
        m.flags &= ~4;
        return answer(box, m.body, null);
    }

    Object action(Box box, Map<String, List<String>> p) {
        int folder = num(p, "folder");
        String action = one(p, "action");
        if (action == null) { // unlock
            if (folder == PRIVATE && !box.password.equals(one(p, "password"))) return REFUSED;
            box.unlocked = true;
            return answer(box, 0, null);
        }
        if (action.equals("close")) {
            box.unlocked = false;
            return answer(box, 0, null);
        }
        if (locked(box, folder)) return null;
        for (String id : list(p, "id")) {
            Mail m = find(box, Integer.parseInt(id));
            if (m == null) continue;
            if (action.equals("delete")) {
                if (m.folder == TRASH) box.mails.remove(m);
                else m.folder = TRASH;
            } else if (action.equals("move")) {
                m.folder = num(p, "target");
            } else {
                int a = Integer.parseInt(action);
                int flag = a < 6 ? 4 : 64;
                m.flags = a == 1 || a == 6 ? m.flags | flag : m.flags & ~flag;
            }
        }
        return answer(box, 0, null);
    }

    String send(String login, Box box, Map<String, List<String>> p) {
        boolean draft = "1".equals(one(p, "draft"));
        if (!draft && box.askCaptcha) {
            if (box.captcha == null || !box.captcha.equals(one(p, "captcha"))) return "captcha";
            box.askCaptcha = false;
        }
        List<String> to = new ArrayList<String>();
        for (String a : (one(p, "to") + "," + one(p, "cc")).split("[,; ]+")) {
            if (a.length() == 0 || a.equals("null")) continue;
            if (mrim.hasUser(a.toLowerCase())) to.add(a.toLowerCase());
            else if (!draft) return "Unknown recipient: " + a;
        }
        Mail m = new Mail();
        m.from = login;
        m.to = one(p, "to");
        m.subject = one(p, "subject");
        m.body = one(p, "body");
        List<String> names = list(p, "name"), files = list(p, "file");
        for (int i = 0; i < names.size() && i < files.size(); i++) {
            m.names.add(names.get(i));
            m.files.add(Base64.getDecoder().decode(files.get(i)));
        }
        String attach = one(p, "attach");
        if (attach != null) {
            for (String ref : attach.split(",")) { // "message:file" of a letter being forwarded
                int colon = ref.indexOf(':');
                Mail of = colon < 0 ? null : find(box, Integer.parseInt(ref.substring(0, colon)));
                if (of == null) continue;
                int k = Integer.parseInt(ref.substring(colon + 1));
                m.names.add(of.names.get(k));
                m.files.add(of.files.get(k));
            }
        }
        copy(login, m, draft ? DRAFTS : SENT, 0);
        if (!draft) {
            for (String r : to) {
                copy(r, m, INBOX, 4);
                mrim.newMail(r, login, m.subject);
            }
        }
        return "sent";
    }

    void copy(String login, Mail of, int folder, int flags) {
        Mail m = new Mail();
        m.id = nextId++;
        m.folder = folder;
        m.flags = flags;
        m.from = of.from;
        m.to = of.to;
        m.subject = of.subject;
        m.body = of.body;
        m.names.addAll(of.names);
        m.files.addAll(of.files);
        box(login).mails.add(m);
    }

    Mail find(Box box, int id) {
        for (Mail m : box.mails) if (m.id == id) return m;
        return null;
    }

    static byte[] picture(String code) throws IOException {
        BufferedImage image = new BufferedImage(80, 30, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 80, 30);
        g.setColor(Color.BLACK);
        g.setFont(new Font(Font.MONOSPACED, Font.BOLD, 20));
        g.drawString(code, 10, 22);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    // ------------------------------------------------------------------ forms and JSON

    static Map<String, List<String>> params(String text) throws UnsupportedEncodingException {
        Map<String, List<String>> m = new HashMap<String, List<String>>();
        if (text == null) return m;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) continue;
            String key = pair.substring(0, eq);
            if (!m.containsKey(key)) m.put(key, new ArrayList<String>());
            m.get(key).add(URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return m;
    }

    static List<String> list(Map<String, List<String>> p, String key) {
        return p.containsKey(key) ? p.get(key) : new ArrayList<String>();
    }

    static String one(Map<String, List<String>> p, String key) {
        return p.containsKey(key) ? p.get(key).get(0) : null;
    }

    static int num(Map<String, List<String>> p, String key) {
        String v = one(p, key);
        return v == null || v.length() == 0 ? 0 : Integer.parseInt(v);
    }

    static String json(Object o) {
        if (o instanceof String) return (String) o;
        return value(o);
    }

    static String value(Object o) {
        if (o == null) return "null";
        if (o instanceof Number) return o.toString();
        if (o instanceof List) {
            StringBuilder b = new StringBuilder("[");
            for (Object e : (List<?>) o) b.append(b.length() > 1 ? "," : "").append(value(e));
            return b.append(']').toString();
        }
        StringBuilder b = new StringBuilder("\"");
        for (char c : o.toString().toCharArray()) {
            if (c == '"' || c == '\\') b.append('\\').append(c);
            else if (c < ' ') b.append(String.format("\\u%04x", (int) c));
            else b.append(c);
        }
        return b.append('"').toString();
    }
}
