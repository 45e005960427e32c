package unnamed;

import java.io.InputStream;
import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

/**
 * Sending the e-mail of the composer (window 54) to the web service (base URL text 2230625): To 1229, Cc 1232,
 * Subject 1230, Body 1231, attached server ids 1263, local files 1262 (sent as Base64), folder 1360, draft flag 1401,
 * and the captcha answer of a resend. Run by Command2 kind 35 after start(); the sending window (82) polls
 * takeProgress() and takeResult(): the server's reply text, or the error text.
 */
public final class QueryTask {
    public static String pendingToken;
    private static Object result;
    private static Object progress;

    public static final synchronized void start() {
        result = null;
        progress = null;
    }

    public static final synchronized Object takeResult() {
        Object value = result;
        result = null;
        return value;
    }

    public static final synchronized Object takeProgress() {
        Object value = progress;
        progress = null;
        return value;
    }

    private static synchronized void finish(Object value) {
        result = value;
    }

    private static synchronized void report(int done, int total) {
        progress = CommandDispatcher.integerOf(done * 100 / (total + 1));
    }

    // Body of Command2 kind 35.
    public static final void run() {
        HttpClient http = null;
        String reply;
        try {
            CommandDispatcher.acquire(0);
            ByteBuffer form = new ByteBuffer();
            addField(form, "to", GlobalState.getText(1229));
            addField(form, "cc", GlobalState.getText(1232));
            addField(form, "subject", GlobalState.getText(1230));
            addField(form, "body", GlobalState.getText(1231));
            addField(form, "attach", GlobalState.getText(1263));
            addField(form, "folder", Integer.toString(GlobalState.getInt(1360)));
            addField(form, "draft", GlobalState.isSet(1401) ? "1" : "0");
            String token;
            synchronized (QueryTask.class) {
                token = pendingToken;
                pendingToken = null;
            }
            addField(form, "captcha", token);
            addFiles(form, GlobalState.getText(1262));
            http = HttpClient.create(HttpCache.address(StreamSession.releaseString(StreamSession.borrowStringBuffer()
                .append(GlobalState.getText(2230625)).append("send"))), null, 3);
            http.setMethod(StreamSession.toStringLong(1414745936L));
            http.setHeader(GlobalState.getText(790262), GlobalState.getText(2166485));
            byte[] bytes = form.toByteArray();
            int total = bytes.length;
            for (int sent = 0, n; sent < total; sent += n) {
                n = TextUtils.min(total - sent, 600);
                http.write(slice(bytes, sent, n), n);
                report(sent + n, total);
            }
            int status = http.execute();
            reply = new ByteBuffer(http).toText().trim();
            if (status != 200 && reply.length() == 0)
                reply = StringUtil.formatError(410, Integer.toString(status));
        } catch (Throwable error) {
            reply = StringUtil.formatError(410, error);
        } finally {
            try {
                http.close();
            } catch (Throwable ignored) {}
            CommandDispatcher.release(0);
        }
        finish(reply);
    }

    private static byte[] slice(byte[] bytes, int from, int n) {
        byte[] part = new byte[n];
        System.arraycopy(bytes, from, part, 0, n);
        return part;
    }

    private static void addField(ByteBuffer form, String name, String value) {
        if (value == null)
            return;
        if (form.size > 0)
            form.writeByte('&');
        form.writeStringRaw(name).writeByte('=').writeStringRaw(MainController.urlEncodeFlag(value, true));
    }

    // The space-separated, %-encoded paths of slot 1262: each file as a "file" field holding its Base64 content.
    private static void addFiles(ByteBuffer form, String paths) throws Throwable {
        if (paths == null)
            return;
        for (int from = 0, to; from < paths.length(); from = to + 1) {
            if ((to = paths.indexOf(' ', from)) < 0)
                to = paths.length();
            if (to == from)
                continue;
            String path = ContactItem.decodePercent(paths.substring(from, to));
            FileConnection file = null;
            InputStream in = null;
            try {
                file = (FileConnection)Connector.open(StringUtil.prefixText(1053327, path), Connector.READ);
                in = file.openInputStream();
                ByteBuffer content = new ByteBuffer();
                byte[] chunk = new byte[1024];
                for (int n; (n = in.read(chunk)) > 0; )
                    content.writeBytesRange(chunk, 0, n);
                addField(form, "name", StringUtil.substringFrom(path, path.lastIndexOf('/') + 1));
                form.writeStringRaw("&file=").writeStringRaw(MainController.urlEncodeFlag(content.toBase64(), true));
            } finally {
                try {
                    in.close();
                } catch (Throwable ignored) {}
                MainController.closeFetcher(file);
            }
        }
    }
}
