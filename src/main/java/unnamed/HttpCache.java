package unnamed;

import java.io.OutputStream;
import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

/**
 * UiActions' requests to the web service (base URL text 2230625). A request is an Object[] handle
 * {url, form body of a POST or null, result, follow redirects} that the worker thread (Command2 kind 44) runs;
 * poll() returns the result once it is there: UiActions.buildEventArgs(0, "", status, body), or
 * UiActions.buildErrorEvent(cause) (read them with UiActions.isSuccessCall / readCallResult).
 * A fifth element, the file URL, makes run() save the body into that file (attachments of a mail message).
 */
public final class HttpCache {

    public static final Object[] post(String url, ByteBuffer body) {
        return start(url, body, null);
    }

    public static final Object[] get(StringBuffer url) {
        return start(StreamSession.releaseString(url), null, null);
    }

    // A GET that follows redirects.
    public static final Object[] fetch(StringBuffer url) {
        return start(StreamSession.releaseString(url), null, Boolean.TRUE);
    }

    private static Object[] start(String url, ByteBuffer body, Object redirects) {
        Object[] request = TextUtils.objectArray(address(url), body, null, redirects);
        new Command2(44, request);
        return request;
    }

    // The address of a request: one to the web mail carries the MRIM mail session of the account (Session.mailSession,
    // MPOP) that tells the service whose mailbox it is.
    public static final String address(String url) {
        if (!url.startsWith(GlobalState.getText(2230625)))
            return url;
        return StreamSession.releaseString(StreamSession.borrowStringBuffer().append(url).append(url.indexOf('?') < 0 ? '?' : '&')
            .append("session=").append(GlobalState.getSession().mailSession));
    }

    // Saves one attachment of the message (all of them when all is set) into the directory of slot 1273.
    public static final void save(Object attachment, boolean all, Folder message) {
        String directory = GlobalState.getText(1273);
        if (!directory.endsWith("/"))
            directory = directory.concat("/");
        for (int i = 0; i < message.entries.length; i++) {
            Object[] file = (Object[])message.entries[i];
            if (all || file == attachment) {
                new Command2(44, TextUtils.objectArray(address(StreamSession.releaseString(StreamSession.borrowStringBuffer()
                    .append(GlobalState.getText(2230625)).append("attachment?msg=").append(message.id).append("&id=").append(file[0]))),
                    null, null, Boolean.TRUE, directory.concat(MainController.urlEncode((String)file[1]))));
            }
        }
    }

    public static final Object[] poll(Object request) {
        Object[] handle;
        if ((handle = (Object[])request) == null)
            return null;
        synchronized (handle) {
            return (Object[])handle[2];
        }
    }

    // Body of Command2 kind 44.
    public static final void run(Object[] request) {
        HttpClient http = null;
        Object[] result;
        try {
            CommandDispatcher.acquire(0);
            ByteBuffer form;
            if ((form = (ByteBuffer)request[1]) != null) {
                http = HttpClient.create(request[0], null, 3);
                http.setMethod(StreamSession.toStringLong(1414745936L));
                http.setHeader(GlobalState.getText(790262), GlobalState.getText(2166485));
                http.write(form.toByteArray(), form.size);
            } else if (request[3] != null) {
                http = HttpClient.openFollowingRedirects(request[0], null, 3);
            } else {
                http = HttpClient.create(request[0], null, 3);
            }
            int status = http.execute();
            result = UiActions.buildEventArgs(0, GlobalState.getEmptyText(), status, new ByteBuffer(http));
            if (request.length > 4 && UiActions.isSuccessCall(result))
                writeFile((String)request[4], (ByteBuffer)result[3]);
        } catch (Throwable error) {
            result = UiActions.buildErrorEvent(error);
        } finally {
            try {
                http.close();
            } catch (Throwable ignored) {}
            CommandDispatcher.release(0);
        }
        synchronized (request) {
            request[2] = result;
        }
    }

    private static void writeFile(String url, ByteBuffer body) throws Throwable {
        FileConnection file = null;
        OutputStream out = null;
        try {
            file = (FileConnection)Connector.open(url, Connector.READ_WRITE);
            if (!file.exists())
                file.create();
            else
                file.truncate(0);
            out = file.openOutputStream();
            out.write(body.data, body.offset, body.size);
        } finally {
            try {
                out.close();
            } catch (Throwable ignored) {}
            MainController.closeFetcher(file);
        }
    }
}
