/*
 * A stand-in for the error-report service that the program's error log (About -> Error log -> Send) posts to, for
 * tests and tries; not part of the MIDlet. Served by WebServer for the host report.icq.com: POST /j2me/errors with the
 * form fields version and errors (one error a line). It keeps every report it was sent, with its errors one by one.
 */
package standin;

import com.sun.net.httpserver.*;
import java.io.*;
import java.util.*;

public class ErrorLogService implements HttpHandler {
    /** The reports received, oldest first: {version, error, error, ...}. */
    public final List<String[]> reports = Collections.synchronizedList(new ArrayList<String[]>());

    /** Registers the service on the HTTP stand-in. */
    public ErrorLogService(WebServer web) { web.serve("report.icq.com", this); }

    public void handle(HttpExchange x) throws IOException {
        if (!"POST".equals(x.getRequestMethod()) || !x.getRequestURI().getPath().equals("/j2me/errors")) {
            WebServer.reply(x, 404, "text/plain", new byte[0]);
            return;
        }
        Map<String, String> form = WebServer.form(new String(WebServer.body(x), "UTF-8"));
        String errors = form.get("errors");
        if (errors == null || errors.trim().length() == 0) {
            WebServer.reply(x, 400, "text/plain", "no errors".getBytes("UTF-8"));
            return;
        }
        List<String> report = new ArrayList<String>();
        report.add(String.valueOf(form.get("version")));
        for (String line : errors.split("\n")) if (line.length() > 0) report.add(line);
        reports.add(report.toArray(new String[0]));
        WebServer.reply(x, 200, "text/plain", ("received " + (report.size() - 1)).getBytes("UTF-8"));
    }
}
