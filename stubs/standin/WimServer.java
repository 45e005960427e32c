/*
 * A stand-in for ICQ's web login (WIM), for tests and tries; not part of the MIDlet. It answers the two requests
 * unnamed.DirectoryListing.connect sends (see /work/shared/design/protocols.md §3a): POST /auth/clientLogin (form s,
 * pwd, devId -> XML with token, hostTime, sessionSecret; 330 on a wrong password) and GET or POST
 * /aim/startOSCARSession (a = token -> XML with the BOS host, port and a base64 cookie that the OscarServer's BOS
 * accepts). The sig_sha256 signature is not checked. clientLogin is served over HTTPS when an SSLContext is given
 * (the client asks https://api.login.icq.net), over plain HTTP otherwise; startOSCARSession is plain HTTP (the client
 * writes it by hand over a socket to api.icq.net:5190).
 */
package standin;

import com.sun.net.httpserver.*;
import java.io.*;
import java.net.*;
import java.util.*;
import javax.net.ssl.SSLContext;

public class WimServer {
    final OscarServer oscar;
    final HttpServer login, session;
    final Map<String, String> tokens = new HashMap<String, String>(); // token -> uin
    final Random random = new Random();

    /** Ports 0 = any free port; ssl null = clientLogin over plain HTTP. */
    public WimServer(OscarServer oscar, int loginPort, int sessionPort, SSLContext ssl) throws IOException {
        this.oscar = oscar;
        if (ssl != null) {
            HttpsServer s = HttpsServer.create(new InetSocketAddress(loginPort), 16);
            s.setHttpsConfigurator(new HttpsConfigurator(ssl));
            login = s;
        } else {
            login = HttpServer.create(new InetSocketAddress(loginPort), 16);
        }
        session = HttpServer.create(new InetSocketAddress(sessionPort), 16);
        login.createContext("/auth/clientLogin", new HttpHandler() {
            public void handle(HttpExchange x) throws IOException { clientLogin(x); }
        });
        session.createContext("/aim/startOSCARSession", new HttpHandler() {
            public void handle(HttpExchange x) throws IOException { startSession(x); }
        });
    }

    public int getLoginPort() { return login.getAddress().getPort(); }
    public int getSessionPort() { return session.getAddress().getPort(); }
    public void start() { login.start(); session.start(); }
    public void stop() { login.stop(0); session.stop(0); }

    /** Form or query text to a map (URL-decoded). */
    static Map<String, String> form(String text) throws UnsupportedEncodingException {
        Map<String, String> m = new HashMap<String, String>();
        if (text == null) return m;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) m.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1).replace("+", "%2B"), "UTF-8"));
        }
        return m;
    }

    static String body(HttpExchange x) throws IOException {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        InputStream in = x.getRequestBody();
        for (int n; (n = in.read(b)) > 0;) o.write(b, 0, n);
        return new String(o.toByteArray(), "UTF-8");
    }

    static void reply(HttpExchange x, int statusCode, String data) throws IOException {
        byte[] b = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><response><statusCode>" + statusCode
                + "</statusCode><statusText>" + (statusCode == 200 ? "OK" : "Error") + "</statusText><data>" + data
                + "</data></response>").getBytes("UTF-8");
        x.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        x.getResponseHeaders().set("Connection", "close");
        x.sendResponseHeaders(200, b.length);
        x.getResponseBody().write(b);
        x.close();
    }

    void clientLogin(HttpExchange x) throws IOException {
        Map<String, String> f = form(body(x));
        String uin = f.get("s");
        OscarServer.User u = uin == null ? null : oscar.getUser(uin);
        long now = System.currentTimeMillis() / 1000;
        if (u == null || !u.password.equals(f.get("pwd"))) {
            reply(x, 330, "<hostTime>" + now + "</hostTime>");
            return;
        }
        String token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        synchronized (tokens) { tokens.put(token, uin); }
        reply(x, 200, "<loginId>" + uin + "</loginId><token><a>" + token + "</a><expiresIn>86400</expiresIn></token><hostTime>"
                + now + "</hostTime><sessionSecret>" + Long.toHexString(random.nextLong()) + "</sessionSecret>");
    }

    void startSession(HttpExchange x) throws IOException {
        String q = "POST".equals(x.getRequestMethod()) ? body(x) : x.getRequestURI().getRawQuery();
        String token = form(q).get("a");
        String uin;
        synchronized (tokens) { uin = token == null ? null : tokens.get(token); }
        if (uin == null) {
            reply(x, 401, "");
            return;
        }
        String bos = oscar.getBosAddress();
        int colon = bos.lastIndexOf(':');
        reply(x, 200, "<host>" + bos.substring(0, colon) + "</host><port>" + bos.substring(colon + 1) + "</port><cookie>"
                + Base64.getEncoder().encodeToString(oscar.issueCookie(uin)) + "</cookie>");
    }

    /** Runs the login and BOS stand-ins with the web login: java standin.WimServer [uin:password ...] */
    public static void main(String[] args) throws Exception {
        OscarServer o = new OscarServer(0, 5191);
        for (String a : args) o.addUser(a.substring(0, a.indexOf(':')), a.substring(a.indexOf(':') + 1));
        WimServer w = new WimServer(o, 0, 5190, null);
        o.start();
        w.start();
        System.out.println("WIM stand-in: clientLogin (http) on " + w.getLoginPort() + ", startOSCARSession on "
                + w.getSessionPort() + ", BOS on " + o.getBosPort());
        Thread.currentThread().join();
    }
}
