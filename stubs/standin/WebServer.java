/*
 * A stand-in for the program's HTTP servers (ICQ's and Mail.ru's web services), for tests and tries; not part of the
 * MIDlet. One server on port 80 answers every web host of the hosts file: the Host header picks the service that a
 * stand-in registered for it with serve(host, handler). A request for a host that no service serves gets 404.
 * Plain Java 8 (com.sun.net.httpserver), no dependencies.
 */
package standin;

import com.sun.net.httpserver.*;
import java.io.*;
import java.net.*;
import java.util.*;
import javax.net.ssl.SSLContext;

public class WebServer {
    final HttpServer http;
    HttpsServer https;
    final HttpHandler router = new HttpHandler() {
        public void handle(HttpExchange x) throws IOException { route(x); }
    };
    final Hashtable<String, HttpHandler> hosts = new Hashtable<String, HttpHandler>();

    /** port 0 = any free port. */
    public WebServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(port), 16);
        http.createContext("/", router);
    }

    /** Serves the requests for host (a name without the port) with h. */
    public void serve(String host, HttpHandler h) { hosts.put(host, h); }

    /** Serves the same hosts over HTTPS on port too; call before start(). */
    public void https(int port) throws Exception {
        https = HttpsServer.create(new InetSocketAddress(port), 16);
        https.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        https.createContext("/", router);
    }

    public int getPort() { return http.getAddress().getPort(); }
    public void start() { http.start(); if (https != null) https.start(); }
    public void stop() { http.stop(0); if (https != null) https.stop(0); }

    void route(HttpExchange x) throws IOException {
        String host = x.getRequestHeaders().getFirst("Host");
        if (host != null && host.indexOf(':') >= 0) host = host.substring(0, host.indexOf(':'));
        HttpHandler h = host == null ? null : hosts.get(host);
        try {
            if (h != null) h.handle(x);
            else reply(x, 404, "text/plain", ("no service for " + host).getBytes("UTF-8"));
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply(x, 500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
        }
    }

    /** The request body. */
    static byte[] body(HttpExchange x) throws IOException {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        InputStream in = x.getRequestBody();
        for (int n; (n = in.read(b)) > 0;) o.write(b, 0, n);
        return o.toByteArray();
    }

    /** Form or query text to a map (URL-decoded). */
    static Map<String, String> form(String text) throws UnsupportedEncodingException {
        Map<String, String> m = new HashMap<String, String>();
        if (text == null) return m;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) m.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return m;
    }

    static void reply(HttpExchange x, int status, String contentType, byte[] data) throws IOException {
        x.getResponseHeaders().set("Content-Type", contentType);
        x.getResponseHeaders().set("Connection", "close");
        x.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        if (data.length > 0) x.getResponseBody().write(data);
        x.close();
    }
}
