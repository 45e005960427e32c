package unnamed;

/**
 * Reader of the XMPP stream that UiActions.startStreamReader sets up: context [0] the session, [1] the ByteBuffer that the
 * socket feeds, [2] this reader. next() blocks until the next element is complete: first the stream:stream opener
 * (without children), then each stanza, parsed by ByteBuffer.parseAdFromString.
 */
public final class UploadTask {
    private final Object[] context;

    public UploadTask(Object[] context) {
        this.context = context;
    }

    public final XmlElement next() {
        StringBuffer raw = StreamSession.borrowStringBuffer();
        int depth = 0;
        while (true) {
            int c = UiActions.readUtf8Char(context);
            if (c != '<') {
                if (depth > 0)
                    raw.append((char)c);
                continue;
            }
            int start = raw.length();
            raw.append('<');
            int first = 0;
            int last = 0;
            int quote = 0;
            while (true) {
                raw.append((char)(c = UiActions.readUtf8Char(context)));
                if (quote != 0) {
                    if (c == quote)
                        quote = 0;
                } else if (c == '"' || c == '\'') {
                    quote = c;
                } else if (c == '>') {
                    break;
                }
                if (first == 0)
                    first = c;
                last = c;
            }
            if (first == '?' || first == '!') {
                raw.setLength(start);
                continue;
            }
            if (first == '/') {
                if (depth == 0) {
                    raw.setLength(start);
                    continue;
                }
                if (--depth == 0)
                    return parse(raw);
                continue;
            }
            if (last == '/') {
                if (depth == 0)
                    return parse(raw);
                continue;
            }
            if (depth == 0 && StringUtil.equalsConst(857214, tagName(raw, start))) {
                raw.insert(raw.length() - 1, '/');
                return parse(raw);
            }
            depth++;
        }
    }

    private static String tagName(StringBuffer raw, int start) {
        int end = ++start;
        while (end < raw.length() && raw.charAt(end) > ' ' && raw.charAt(end) != '>' && raw.charAt(end) != '/')
            end++;
        return raw.toString().substring(start, end);
    }

    private static XmlElement parse(StringBuffer raw) {
        return new ByteBuffer().appendUtf8(StreamSession.releaseString(raw)).parseAdFromString();
    }
}
