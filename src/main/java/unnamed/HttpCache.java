package unnamed;

/**
 * UiActions' requests to the web service (base URL text 2230625). A request is an Object[] handle
 * {url, form body of a POST or null, result, follow redirects} that the worker thread (Command2 kind 44) runs;
 * poll() returns the result once it is there: UiActions.buildEventArgs(0, "", status, body), or
 * UiActions.buildErrorEvent(cause) (read them with UiActions.isSuccessCall / readCallResult).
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
        Object[] request = TextUtils.objectArray(url, body, null, redirects);
        new Command2(44, request);
        return request;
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
            result = UiActions.buildEventArgs(0, GlobalState.getAppName(), status, new ByteBuffer(http));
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
}
