/*
 * A stand-in for ICQ's sign-up by phone number (https://www.icq.com/smsreg/*.php, on the WebServer's HTTPS listener),
 * for tests and tries; not part of the MIDlet. It answers the form POSTs of unnamed.AuthFlow and unnamed.TokenManager
 * (their fields: src/main/cfg/protocol.txt) with {"response":{"statusCode","statusText","data"}}:
 * registerDevice.php gives the device a login; requestPhoneValidation.php starts a transaction for the phone number and
 * "sends the SMS" by printing the code it made (codeFor gives it to a test); loginWithPhoneNumber.php checks the code and
 * gives the phone's ICQ account (made on the OscarServer at its first login, with no name yet) a web-login token of the
 * WimServer and a session secret; attachPhoneNumber.php (signed with the token of a clientLogin) gives the phone to that
 * token's account; checkPhoneNumber.php answers 200 for a token it knows. Signatures are not checked.
 */
package standin;

import com.sun.net.httpserver.*;
import java.io.*;
import java.util.*;

public class SmsRegServer implements HttpHandler {
    final OscarServer oscar;
    final WimServer wim;
    final Map<String, String> devices = new HashMap<String, String>();  // device login -> device name
    final Map<String, String[]> pending = new HashMap<String, String[]>(); // trans_id -> {phone, code}
    final Map<String, String> phones = new HashMap<String, String>();   // phone -> UIN
    final Map<String, String> codes = new HashMap<String, String>();    // phone -> last code sent
    final Random random = new Random();
    int nextUin = 200000;

    public SmsRegServer(OscarServer oscar, WimServer wim, WebServer web) {
        this.oscar = oscar;
        this.wim = wim;
        web.serve("www.icq.com", this);
    }

    /** The code of the last SMS sent to the phone, or null. */
    public synchronized String codeFor(String phone) { return codes.get(phone); }

    /** The UIN the phone belongs to, or null. */
    public synchronized String uinOf(String phone) { return phones.get(phone); }

    public void handle(HttpExchange x) throws IOException {
        Map<String, String> f = WebServer.form(new String(WebServer.body(x), "UTF-8"));
        String path = x.getRequestURI().getPath(), reply;
        synchronized (this) {
            reply = path.startsWith("/smsreg/") ? answer(path.substring(8), f) : null;
        }
        if (reply == null) WebServer.reply(x, 404, "text/plain", ("no " + path).getBytes("UTF-8"));
        else WebServer.reply(x, 200, "application/json", reply.getBytes("UTF-8"));
    }

    static String json(int status, String text, String data) {
        return "{\"response\":{\"statusCode\":" + status + ",\"statusText\":\"" + text + "\",\"data\":{" + data + "}}}";
    }

    static String ok(String data) { return json(200, "OK", data); }

    String answer(String page, Map<String, String> f) {
        if (page.equals("registerDevice.php")) {
            String id = f.get("deviceId"), name = f.get("deviceName");
            if (id == null || id.equals("0") || name == null || name.length() == 0) return json(400, "Missing parameter", "");
            String login = "device" + (devices.size() + 1);
            devices.put(login, name);
            return ok("\"login\":\"" + login + "\"");
        }
        if (page.equals("requestPhoneValidation.php")) {
            String phone = f.get("msisdn");
            if (!devices.containsKey(f.get("login"))) return json(401, "Invalid login", "");
            if (phone == null || !phone.matches("\\+?[0-9]{5,15}")) return json(400, "Invalid phone number", "");
            String trans = Long.toHexString(random.nextLong()), code = Integer.toString(100000 + random.nextInt(900000));
            pending.put(trans, new String[] {phone, code});
            codes.put(phone, code);
            System.out.println("SMS to " + phone + ": your ICQ code is " + code);
            return ok("\"login\":\"" + phone + "\",\"trans_id\":\"" + trans + "\"");
        }
        String[] t = pending.get(f.get("trans_id"));
        if (page.equals("loginWithPhoneNumber.php") || page.equals("attachPhoneNumber.php")) {
            if (t == null || !t[0].equals(f.get("login"))) return json(400, "Unknown transaction", "");
            if (!t[1].equals(f.get("sms_code"))) return json(400, "Invalid sms code", "");
        }
        if (page.equals("loginWithPhoneNumber.php")) {
            String uin = phones.get(t[0]);
            if (uin == null) {
                while (oscar.getUser(Integer.toString(nextUin)) != null) nextUin++;
                uin = Integer.toString(nextUin);
                oscar.addUser(uin, Long.toHexString(random.nextLong())).nick = "";
                phones.put(t[0], uin);
            }
            pending.remove(f.get("trans_id"));
            return ok("\"token\":{\"a\":\"" + wim.issueToken(uin) + "\",\"expiresIn\":86400},\"sessionSecret\":\""
                    + Long.toHexString(random.nextLong()) + "\",\"hostTime\":" + System.currentTimeMillis() / 1000
                    + ",\"loginId\":\"" + uin + "\",\"premium\":0");
        }
        String uin = wim.uinOf(f.get("a"));
        if (uin == null && (page.equals("attachPhoneNumber.php") || page.equals("checkPhoneNumber.php"))) {
            return json(401, "Invalid login", "");
        }
        if (page.equals("attachPhoneNumber.php")) {
            phones.put(t[0], uin);
            pending.remove(f.get("trans_id"));
            return ok("");
        }
        return page.equals("checkPhoneNumber.php") ? ok("") : null;
    }
}
