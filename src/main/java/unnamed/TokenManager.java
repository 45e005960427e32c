/*
 * Obtains a token and session key by POSTing login and password and reading an XML reply. It then
 * sends one signed request and records that reply's JSON status in resultCode. init must run
 * first: it stores the token and key passed in and fixes the timestamp shared by both signed
 * parameter strings. refresh resets resultCode, calls fetchToken and then queryResultCode, and
 * turns any failure into 0. signRequest is also used by AuthFlow to sign its own bodies.
 */
package unnamed;

public final class TokenManager {
    private static String endpoint = StringUtil.intern(new StringBuffer().append(GlobalState.getText(863)).append(GlobalState.getText(917)).toString());
    private static String fromToken;
    private static String fromSessionKey;
    public static String token;
    public static String sessionKey;
    private static String timestamp;
    /**
     * Sent unchanged as the r parameter of every query.
     */
    private static String requestId = "65";
    public static String login = "";
    public static String password = "";
    /**
     * The value is -1 without a 200 reply, 0 after any failure in refresh, and otherwise the
     * status read from the reply.
     */
    public static int resultCode = -1;

    public static void init(String signedInToken, String signedInSessionKey) {
        fromToken = signedInToken;
        fromSessionKey = signedInSessionKey;
        token = null;
        sessionKey = null;
        // The timestamp is fixed here and reused by buildSignedParams and buildQueryString, so
        // both signatures cover the same ts.
        timestamp = currentHostTime();
    }

    public static void fetchToken() {
        try {
            HttpClient http = HttpClient.create(GlobalState.getText(2756773), null, 0);
            http.setMethod(StreamSession.toStringLong(1414745936L));
            ByteBuffer payload;
            (payload = new ByteBuffer().writeResource(873)).writeResource(2560207);
            payload.writeObject(login).writeResource(332277).writeObject(password);
            http.setHeaderByKey(790262, 2166485);
            http.write(payload.data, payload.size);
            // A non-200 reply throws, and the catch rethrows it unchecked. A missing element in
            // the reply makes the chained lookups throw the same way.
            if (http.execute() == 200) {
                XmlElement data = new ByteBuffer(http).parseAdFromString().findChildByCode(262156);
                token = StringUtil.bufferText(data.findChildByCode(330091).findChildByCode(65538).text);
                // Only the derived key is kept; the secret text from element 856552 itself is not
                // stored.
                deriveSessionKey(StringUtil.bufferText(data.findChildByCode(856552).text));
                return;
            }
            throw new Throwable();
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    /**
     * Computes sessionKey as the Base64 HMAC-SHA256 of the secret keyed by the password, then
     * stores and returns it.
     */
    private static String deriveSessionKey(String sessionSecret) {
        return sessionKey = new ByteBuffer().writeBytes(StreamSession.hmacSha256(password.getBytes(), password.length(), sessionSecret.getBytes(), sessionSecret.length())).toBase64();
    }

    private static String buildQueryString() {
        String s = new String();
        String query = new StringBuffer(s).append("a=").toString();
        query = new StringBuffer().append(query).append(token).toString();
        query = new StringBuffer().append(query).append("&f=json").toString();
        query = new StringBuffer().append(query).append("&fromUinSignedUrl=").toString();
        query = new StringBuffer().append(query).append(buildSignedParams()).toString();
        query = new StringBuffer().append(query).append("&").toString();
        query = new StringBuffer().append(query).append(GlobalState.getText(872)).toString();
        query = new StringBuffer().append(query).append("&r=").toString();
        query = new StringBuffer().append(query).append(requestId).toString();
        query = new StringBuffer().append(query).append("&ts=").toString();
        query = new StringBuffer().append(query).append(timestamp).toString();
        // The finished query is signed against endpoint with the fetched sessionKey, and the
        // signature is appended as the last parameter.
        return signRequest("POST", endpoint, query.toString(), sessionKey);
    }

    private static String currentHostTime() {
        // Host time is in whole seconds: the local clock minus the main account's
        // serverTimeOffset, or the plain clock with no main account. For example, 1000000 ms with
        // offset 10 gives "990".
        return String.valueOf((System.currentTimeMillis() / 1000) - (ContactRoster.findMainAccount() != null ? ContactRoster.findMainAccount().serverTimeOffset : 0));
    }

    private static String buildSignedParams() {
        // Signs "a=<fromToken>&<text 872>&ts=<timestamp>" with fromSessionKey against the URL in
        // text 915, then prefixes that URL and '?'. The whole string is URL-encoded so it fits as
        // one parameter value.
        return MainController.urlEncodeFlag(new StringBuffer().append(GlobalState.getText(915)).append("?").append(signRequest("POST", GlobalState.getText(915), new StringBuffer().append("a=").append(fromToken).append("&").append(GlobalState.getText(872)).append("&ts=").append(timestamp).toString(), fromSessionKey)).toString(), false);
    }

    /**
     * The signature base is the method, encoded URL and encoded parameters joined by '&'. Its
     * HMAC-SHA256 under key is Base64- and URL-encoded and appended, so "a=1" becomes
     * "a=1&sig_sha256=" followed by that value.
     */
    public static String signRequest(String method, String url, String rawParams, String key) {
        String signatureBase = new StringBuffer().append(method).append("&").append(MainController.urlEncodeFlag(url, false)).append("&").append(MainController.urlEncodeFlag(rawParams, false)).toString();
        return new StringBuffer().append(rawParams).append("&sig_sha256=").append(MainController.urlEncodeFlag(new ByteBuffer().writeBytes(StreamSession.hmacSha256(key.getBytes(), key.length(), signatureBase.getBytes(), signatureBase.length())).toBase64(), false)).toString();
    }

    private static void queryResultCode() {
        String body = buildQueryString();
        HttpClient post = HttpClient.create(endpoint, null, 0);
        post.setMethod(StreamSession.toStringLong(1414745936L));
        post.setHeader(GlobalState.getText(790262), GlobalState.getText(2166485));
        byte[] bodyBytes = body.getBytes();
        post.write(bodyBytes, bodyBytes.length);
        if (post.execute() == 200) {
            // Only a 200 reply updates resultCode, reading key 875 inside object 876.
            resultCode = StringUtil.getInt(StringUtil.getObject(StringUtil.parseJson(new ByteBuffer(post)), 876), 875);
        }
    }

    public static final void refresh() {
        try {
            // A non-200 reply from queryResultCode leaves this -1, while any throw, including from
            // fetchToken, ends with 0.
            resultCode = -1;
            fetchToken();
            queryResultCode();
        } catch (Throwable th) {
            resultCode = 0;
        }
    }

    // rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
