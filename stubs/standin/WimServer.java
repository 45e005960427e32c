/*
 * A stand-in for ICQ's web login (WIM), for tests and tries; not part of the MIDlet. It answers the two requests
 * unnamed.DirectoryListing.connect sends: POST /auth/clientLogin at
 * https://api.login.icq.net, served through the WebServer's HTTPS listener (form s = UIN or e-mail, pwd, devId -> XML
 * with the numeric UIN as loginId, token, hostTime, sessionSecret; 330 on a wrong password), and GET or POST
 * /aim/startOSCARSession on api.icq.net:5190, plain HTTP that the client writes by hand over a socket (a = token -> XML
 * with the BOS host, port and a base64 cookie that the OscarServer's BOS accepts). The sig_sha256 signature is not
 * checked. The tokens are kept per UIN; the SMS sign-up (SmsRegServer) issues them too.
 */
package standin;

import com.sun.net.httpserver.*;
import java.io.*;
import java.net.*;
import java.util.*;

public class WimServer {
    final OscarServer oscar;
    final HttpServer session;
    final Map<String, String> tokens = new HashMap<String, String>(); // token -> uin
    final Random random = new Random();

    /** Serves clientLogin through web (host api.login.icq.net) and startOSCARSession on api.icq.net:sessionPort. */
    public WimServer(OscarServer oscar, WebServer web, int sessionPort) throws IOException {
        this.oscar = oscar;
        web.serve("api.login.icq.net", new HttpHandler() {
            public void handle(HttpExchange x) throws IOException { clientLogin(x); }
        });
        session = HttpServer.create(new InetSocketAddress(InetAddress.getByName("api.icq.net"), sessionPort), 16);
        session.createContext("/aim/startOSCARSession", new HttpHandler() {
            public void handle(HttpExchange x) throws IOException { startSession(x); }
        });
    }

    public void start() { session.start(); }
    public void stop() { session.stop(0); }

    static void reply(HttpExchange x, int statusCode, String data) throws IOException {
        WebServer.reply(x, 200, "text/xml; charset=utf-8", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><response><statusCode>"
                + statusCode + "</statusCode><statusText>" + (statusCode == 200 ? "OK" : "Error") + "</statusText><data>" + data
                + "</data></response>").getBytes("UTF-8"));
    }

    /** A new token for the user, good for startOSCARSession. */
    public String issueToken(String uin) {
        String token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        synchronized (tokens) { tokens.put(token, uin); }
        return token;
    }

    /** The UIN of a token, or null. */
    public String uinOf(String token) {
        synchronized (tokens) { return token == null ? null : tokens.get(token); }
    }

    void clientLogin(HttpExchange x) throws IOException {
        Map<String, String> f = WebServer.form(new String(WebServer.body(x), "UTF-8"));
        OscarServer.User u = f.get("s") == null ? null : oscar.findUser(f.get("s"));
        long now = System.currentTimeMillis() / 1000;
        if (!x.getRequestURI().getPath().equals("/auth/clientLogin") || u == null || !u.password.equals(f.get("pwd"))) {
            reply(x, 330, "<hostTime>" + now + "</hostTime>");
            return;
        }
        reply(x, 200, "<loginId>" + u.uin + "</loginId><token><a>" + issueToken(u.uin) + "</a><expiresIn>86400</expiresIn></token><hostTime>"
                + now + "</hostTime><sessionSecret>" + Long.toHexString(random.nextLong()) + "</sessionSecret>");
    }

    void startSession(HttpExchange x) throws IOException {
        String q = "POST".equals(x.getRequestMethod()) ? new String(WebServer.body(x), "UTF-8") : x.getRequestURI().getRawQuery();
        String uin = uinOf(WebServer.form(q).get("a"));
        if (uin == null) {
            reply(x, 401, "");
            return;
        }
        String bos = oscar.getBosAddress();
        int colon = bos.lastIndexOf(':');
        reply(x, 200, "<host>" + bos.substring(0, colon) + "</host><port>" + bos.substring(colon + 1) + "</port><cookie>"
                + Base64.getEncoder().encodeToString(oscar.issueCookie(uin)) + "</cookie>");
    }
}
