/*
 * A stand-in for ICQ's file-upload service that the program's "Send a file" posts to, for tests and tries; not part of
 * the MIDlet. Served by WebServer for the host wap.upload.icq.com: POST /mobile/send.php with the form fields a (the
 * account's login), b (its password), d, e, v, fname (the file name) and last f, the file in base64 (the client writes
 * the request by hand over a socket). It keeps the file and answers, chunked as the client reads it, with
 * <r><status>200</status><link>...</link></r>; a GET of the link gives the file back.
 */
package standin;

import com.sun.net.httpserver.*;
import java.io.*;
import java.net.URLEncoder;
import java.util.*;

public class UploadService implements HttpHandler {
    static final String HOST = "wap.upload.icq.com";

    /** The files received, by their link, oldest first: {login, file name, bytes}. */
    public final Map<String, Object[]> files = Collections.synchronizedMap(new LinkedHashMap<String, Object[]>());

    /** Registers the service on the HTTP stand-in. */
    public UploadService(WebServer web) { web.serve(HOST, this); }

    public synchronized void handle(HttpExchange x) throws IOException {
        String path = x.getRequestURI().getPath();
        Object[] file = files.get("http://" + HOST + path);
        if ("GET".equals(x.getRequestMethod()) && file != null) {
            WebServer.reply(x, 200, "application/octet-stream", (byte[]) file[2]);
            return;
        }
        if (!"POST".equals(x.getRequestMethod()) || !path.equals("/mobile/send.php")) {
            WebServer.reply(x, 404, "text/plain", new byte[0]);
            return;
        }
        String body = new String(WebServer.body(x), "ISO-8859-1");
        int f = body.indexOf("&f=");
        Map<String, String> form = WebServer.form(f < 0 ? body : body.substring(0, f));
        String name = form.get("fname");
        if (f < 0 || name == null || form.get("a") == null || form.get("a").length() == 0) {
            WebServer.reply(x, 400, "text/plain", "no file or login".getBytes("UTF-8"));
            return;
        }
        String link = "http://" + HOST + "/files/" + (files.size() + 1) + "/" + URLEncoder.encode(name, "UTF-8");
        files.put(link, new Object[] {form.get("a"), name, Base64.getDecoder().decode(body.substring(f + 3))});
        byte[] reply = ("<r><status>200</status><link>" + link + "</link></r>").getBytes("UTF-8");
        x.getResponseHeaders().set("Content-Type", "text/xml");
        x.getResponseHeaders().set("Connection", "close");
        x.sendResponseHeaders(200, 0); // chunked
        x.getResponseBody().write(reply);
        x.close();
    }
}
