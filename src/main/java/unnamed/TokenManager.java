package unnamed;

public final class TokenManager {
    private static String endpoint = StringUtil.intern(new StringBuffer().append(GlobalState.getText(863)).append(GlobalState.getText(917)).toString());
    private static String appKey;
    private static String signKey;
    public static String token;
    public static String responseBody;
    private static String timestamp;
    private static String routeCode = "65";
    public static String accountId = "";
    public static String accountKey = "";
    public static int resultCode = -1;

    public static void init(String _public_key, String _private_key) {
        appKey = _public_key;
        signKey = _private_key;
        token = null;
        responseBody = null;
        timestamp = currentTimeOffset();
    }

    public static void fetchToken() {
        try {
            HttpClient _http = HttpClient.create(GlobalState.getText(2756773), null, 0);
            _http.setMethod(StreamSession.toStringLong(1414745936L));
            ByteBuffer _payload;
            (_payload = new ByteBuffer().writeResource(873)).writeResource(2560207);
            _payload.writeObject(accountId).writeResource(332277).writeObject(accountKey);
            _http.setHeaderByKey(790262, 2166485);
            _http.write(_payload.data, _payload.size);
            if (_http.execute() == 200) {
                XmlElement _resp = new ByteBuffer(_http).parseAdFromString().findChildByCode(262156);
                token = StringUtil.bufferText(_resp.findChildByCode(330091).findChildByCode(65538).text);
                decryptResponse(StringUtil.bufferText(_resp.findChildByCode(856552).text));
                return;
            }
            throw new Throwable();
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    private static String decryptResponse(String s) {
        return responseBody = new ByteBuffer().writeBytes(StreamSession.hmacSha256(accountKey.getBytes(), accountKey.length(), s.getBytes(), s.length())).toBase64();
    }

    private static String buildQueryString() {
        String s = new String();
        String _query = new StringBuffer(s).append("a=").toString();
        _query = new StringBuffer().append(_query).append(token).toString();
        _query = new StringBuffer().append(_query).append("&f=json").toString();
        _query = new StringBuffer().append(_query).append("&fromUinSignedUrl=").toString();
        _query = new StringBuffer().append(_query).append(buildSignedParams()).toString();
        _query = new StringBuffer().append(_query).append("&").toString();
        _query = new StringBuffer().append(_query).append(GlobalState.getText(872)).toString();
        _query = new StringBuffer().append(_query).append("&r=").toString();
        _query = new StringBuffer().append(_query).append(routeCode).toString();
        _query = new StringBuffer().append(_query).append("&ts=").toString();
        _query = new StringBuffer().append(_query).append(timestamp).toString();
        return signRequest("POST", endpoint, _query.toString(), responseBody);
    }

    private static String currentTimeOffset() {
        return String.valueOf((System.currentTimeMillis() / 1000) - ((long) (ContactRoster.findMainAccount() != null ? ContactRoster.findMainAccount().serverTimeOffset : 0)));
    }

    private static String buildSignedParams() {
        return MainController.urlEncodeFlag(new StringBuffer().append(GlobalState.getText(915)).append("?").append(signRequest("POST", GlobalState.getText(915), new StringBuffer().append("a=").append(appKey).append("&").append(GlobalState.getText(872)).append("&ts=").append(timestamp).toString(), signKey)).toString(), false);
    }

    public static String signRequest(String method, String url, String rawParams, String keyBytes) {
        String _compose_target = new StringBuffer().append(method).append("&").append(MainController.urlEncodeFlag(url, false)).append("&").append(MainController.urlEncodeFlag(rawParams, false)).toString();
        return new StringBuffer().append(rawParams).append("&sig_sha256=").append(MainController.urlEncodeFlag(new ByteBuffer().writeBytes(StreamSession.hmacSha256(keyBytes.getBytes(), keyBytes.length(), _compose_target.getBytes(), _compose_target.length())).toBase64(), false)).toString();
    }

    private static void queryResultCode() {
        String _req_json = buildQueryString();
        HttpClient _post = HttpClient.create(endpoint, null, 0);
        _post.setMethod(StreamSession.toStringLong(1414745936L));
        _post.setHeader(GlobalState.getText(790262), GlobalState.getText(2166485));
        byte[] _req_bytes = _req_json.getBytes();
        _post.write(_req_bytes, _req_bytes.length);
        if (_post.execute() == 200) {
            resultCode = StringUtil.getInt(StringUtil.getObject(StringUtil.parseJson(new ByteBuffer(_post)), 876), 875);
        }
    }

    public static final void refresh() {
        try {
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
