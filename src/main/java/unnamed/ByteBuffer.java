package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * Growable byte array with a read cursor: the unread bytes are data[offset .. offset+size),
 * writers append at offset+size and return this, peeks are relative to offset.
 * MRIM and the ICQ meta payloads are little-endian, OSCAR is big-endian.
 */
public final class ByteBuffer {
    public byte[] data;
    public int offset, size;

    public ByteBuffer() {
        data = new byte[32];
    }

    /** The whole response body of the request. */
    public ByteBuffer(HttpClient client) {
        this();
        try {
            ByteBuffer body;
            if ((body = client.readResponseBody()) != null) {
                writeBuffer(body);
                return;
            }
            byte[] chunk = new byte[1024];
            int n;
            while ((n = client.read(chunk)) >= 0)
                writeBytesRange(chunk, 0, n);
        } catch (IOException e) {
            throw new RuntimeException(e.toString());
        }
    }

    /** Exactly len bytes of the jar resource. */
    public ByteBuffer(String resource, int len) {
        data = new byte[len];
        InputStream in = getClass().getResourceAsStream(resource);
        try {
            int n;
            while (size < len && (n = in.read(data, size, len - size)) > 0)
                size += n;
            in.close();
        } catch (IOException e) {
            throw new RuntimeException(e.toString());
        }
        if (size < len)
            throw new RuntimeException(resource);
    }

    // ---------------------------------------------------------------- writers

    public final ByteBuffer ensureCapacity(int n) {
        if (offset + size + n > data.length) {
            byte[] grown = data;
            if (size + n > data.length)
                grown = new byte[size + n + (size >> 1) + 16];
            System.arraycopy(data, offset, grown, 0, size);
            data = grown;
            offset = 0;
        }
        return this;
    }

    public final ByteBuffer writeByte(int v) {
        ensureCapacity(1);
        data[offset + size++] = (byte) v;
        return this;
    }

    public final ByteBuffer writeBoolean(boolean v) {
        return writeByte(v ? 1 : 0);
    }

    public final ByteBuffer writeShort(int v) {
        return writeByte(v >> 8).writeByte(v);
    }

    public final ByteBuffer writeShortLE(int v) {
        return writeByte(v).writeByte(v >> 8);
    }

    public final ByteBuffer writeIntLE(int v) {
        return writeShortLE(v).writeShortLE(v >> 16);
    }

    public final ByteBuffer writeIntBE(int v) {
        return writeShort(v >> 16).writeShort(v);
    }

    public final ByteBuffer writeLong(long v) {
        return writeIntLE((int) v).writeIntLE((int) (v >> 32));
    }

    public final ByteBuffer reserve(int n) {
        ensureCapacity(n);
        for (int i = 0; i < n; i++)
            data[offset + size++] = 0;
        return this;
    }

    public final ByteBuffer writeBytes(byte[] b) {
        return writeBytesRange(b, 0, b.length);
    }

    public final ByteBuffer writeBytesRange(byte[] b, int off, int len) {
        ensureCapacity(len);
        System.arraycopy(b, off, data, offset + size, len);
        size += len;
        return this;
    }

    /** The raw bytes of resource id: a slice of the text blob (id > 4517) or a byte[] / String slot. */
    public final ByteBuffer writeResource(int id) {
        if (id > 4517)
            return writeBytesRange(GlobalState.getBytes(302), id & 0xFFFF, id >> 16);
        Object value;
        if ((value = GlobalState.getSlot(id)) instanceof byte[])
            return writeBytes((byte[]) value);
        return writeStringRaw(GlobalState.getText(id));
    }

    public final ByteBuffer writeEncodedValue(int id) {
        return writeStringRaw(GlobalState.getText(id));
    }

    /** The text k & 0xFFFF followed by the character k >>> 16. */
    public final ByteBuffer appendKey(int k) {
        return writeStringRaw(GlobalState.getText(k & 0xFFFF)).writeByte(k >>> 16);
    }

    /** Characters packed in a number, lowest byte first. */
    public final ByteBuffer writeQuad(long v) {
        for (; v != 0; v >>>= 8)
            writeByte((int) v);
        return this;
    }

    /** One byte per character, Windows-1251. */
    public final ByteBuffer writeStringRaw(String s) {
        if (s != null) {
            int n = s.length();
            ensureCapacity(n);
            for (int i = 0; i < n; i++)
                data[offset + size++] = TextUtils.charToCodepage(s.charAt(i));
        }
        return this;
    }

    public final ByteBuffer writeObject(Object o) {
        return writeStringRaw(String.valueOf(o));
    }

    public final ByteBuffer writeIntAsString(int v) {
        return writeStringRaw(Integer.toString(v));
    }

    public final ByteBuffer appendUtf8(String s) {
        int n = s.length();
        for (int i = 0; i < n; i++) {
            char c = s.charAt(i);
            if (c < 0x80) {
                writeByte(c);
            } else if (c < 0x800) {
                writeByte(0xC0 | c >> 6).writeByte(0x80 | c & 0x3F);
            } else {
                writeByte(0xE0 | c >> 12).writeByte(0x80 | c >> 6 & 0x3F).writeByte(0x80 | c & 0x3F);
            }
        }
        return this;
    }

    /** UTF-16 big-endian, no length. */
    public final ByteBuffer writeStringAsShorts(String s) {
        for (int i = 0; i < s.length(); i++)
            writeShort(s.charAt(i));
        return this;
    }

    /** u8 length + bytes. */
    public final ByteBuffer writeString8(String s) {
        return writeByte(s.length()).writeStringRaw(s);
    }

    /** u16 big-endian length + UTF-8 bytes. */
    public final ByteBuffer writeLengthPrefixedString(String s) {
        return writeBufferShortLen(new ByteBuffer().appendUtf8(s));
    }

    /** MRIM LPS: u32 little-endian length + Windows-1251 bytes. */
    public final ByteBuffer writeString(String s) {
        writeIntLE(s == null ? 0 : s.length());
        return writeStringRaw(s);
    }

    /** MRIM Unicode LPS: u32 little-endian byte count + UTF-16LE. */
    public final ByteBuffer writeUtf16String(String s) {
        if (s == null)
            s = "";
        writeIntLE(s.length() << 1);
        for (int i = 0; i < s.length(); i++)
            writeShortLE(s.charAt(i));
        return this;
    }

    public final ByteBuffer writeEncoded(String s, int unicode) {
        return unicode != 0 ? writeUtf16String(s) : writeString(s);
    }

    /** ICQ meta TLV value: u16 LE length, then the string as LNTS (u16 LE length + 1, bytes, NUL). */
    public final ByteBuffer writeLenString(String s) {
        ByteBuffer text = new ByteBuffer().appendUtf8(s);
        return writeShortLE(text.size + 3).writeShortLE(text.size + 1).writeBuffer(text).writeByte(0);
    }

    /** ICQ meta TLV: the type (already in wire order) and the string value. */
    public final ByteBuffer writeIntString(int type, String s) {
        return writeShort(type).writeLenString(s);
    }

    public final ByteBuffer writeBuffer(ByteBuffer b) {
        return b == null ? this : writeBytesRange(b.data, b.offset, b.size);
    }

    public final ByteBuffer writeBufferShortLen(ByteBuffer b) {
        return writeShort(b.size).writeBuffer(b);
    }

    public final ByteBuffer writeNested(ByteBuffer b) {
        return writeIntLE(b.size).writeBuffer(b);
    }

    /** Appends n bytes read from the stream (fewer at its end). */
    public final ByteBuffer readStream(InputStream in, int n) throws IOException {
        ensureCapacity(n);
        for (int r; n > 0 && (r = in.read(data, offset + size, n)) > 0; n -= r)
            size += r;
        return this;
    }

    /** Moves n bytes from src to the end of this. */
    public final ByteBuffer copyFrom(ByteBuffer src, int n) {
        writeBytesRange(src.data, src.offset, n);
        src.skip(n);
        return this;
    }

    // ---------------------------------------------------------------- readers

    public final byte readByte() {
        if (size <= 0)
            throw new ArrayIndexOutOfBoundsException();
        size--;
        return data[offset++];
    }

    public final int readUnsignedByte() {
        return readByte() & 0xFF;
    }

    public final boolean readBoolean() {
        return readByte() != 0;
    }

    public final int readUnsignedShort() {
        return readUnsignedByte() << 8 | readUnsignedByte();
    }

    public final int readLittleEndianShort() {
        return readUnsignedByte() | readUnsignedByte() << 8;
    }

    /** i32 little-endian. */
    public final int readInt() {
        return readLittleEndianShort() | readLittleEndianShort() << 16;
    }

    public final int readIntBE() {
        return readUnsignedShort() << 16 | readUnsignedShort();
    }

    /** i64 little-endian. */
    public final long readLong() {
        return readInt() & 0xFFFFFFFFL | (long) readInt() << 32;
    }

    public final byte[] readInto(byte[] b) {
        return readBytesInto(b, 0, b.length);
    }

    public final byte[] readBytesInto(byte[] b, int off, int len) {
        skip(len);
        System.arraycopy(data, offset - len, b, off, len);
        return b;
    }

    private String readRaw(int n) {
        skip(n);
        char[] chars = new char[n];
        for (int i = 0; i < n; i++)
            chars[i] = TextUtils.codepageToChar(data[offset - n + i]);
        return new String(chars);
    }

    private String readUtf8(int n) {
        skip(n);
        return StreamSession.decodeString(data, offset - n, n);
    }

    public final String readString8() {
        return readRaw(readUnsignedByte());
    }

    public final String readSizedString() {
        return readUtf8(readUnsignedShort());
    }

    /** MRIM LPS (Windows-1251). */
    public final String readString() {
        return readRaw(readInt());
    }

    public final String readNullableString() {
        return size < 4 ? null : readString();
    }

    /** MRIM Unicode LPS, or def when the buffer is at its end. */
    public final String readUtf16String(String def) {
        if (size < 4)
            return def;
        int n = readInt() >> 1;
        char[] chars = new char[n];
        for (int i = 0; i < n; i++)
            chars[i] = (char) readLittleEndianShort();
        return new String(chars);
    }

    /** n bytes of UTF-16 big-endian. */
    public final String readUtf16Len(int n) {
        char[] chars = new char[n >> 1];
        for (int i = 0; i < chars.length; i++)
            chars[i] = (char) readUnsignedShort();
        return new String(chars);
    }

    /** ICQ LNTS: u16 LE length including the closing NUL, Windows-1251. */
    public final String readOptionalString() {
        int n = readLittleEndianShort();
        if (n == 0)
            return "";
        String s = readRaw(n - 1);
        skip(1);
        return s;
    }

    /** ICQ LNTS in UTF-8, or Windows-1251 when the bytes are no valid UTF-8. */
    public final String readUtfChecked() {
        int n = readLittleEndianShort();
        if (n == 0)
            return "";
        int need = 0;
        for (int p = 0; p < n - 1 && need >= 0; p++) {
            int b = peekUnsignedByte(p);
            if (need > 0)
                need = (b & 0xC0) == 0x80 ? need - 1 : -1;
            else if (b >= 0x80)
                need = b < 0xC2 || b > 0xEF ? -1 : b < 0xE0 ? 1 : 2;
        }
        String s = need == 0 ? readUtf8(n - 1) : readRaw(n - 1);
        skip(1);
        return s;
    }

    /** ICQ date: u16 LE year, u8 month, day, hour, minute. */
    public final long readDateMillis() {
        java.util.Calendar c = java.util.Calendar.getInstance(java.util.TimeZone.getTimeZone("GMT"));
        c.set(java.util.Calendar.YEAR, readLittleEndianShort());
        c.set(java.util.Calendar.MONTH, readUnsignedByte() - 1);
        c.set(java.util.Calendar.DAY_OF_MONTH, readUnsignedByte());
        c.set(java.util.Calendar.HOUR_OF_DAY, readUnsignedByte());
        c.set(java.util.Calendar.MINUTE, readUnsignedByte());
        c.set(java.util.Calendar.SECOND, 0);
        c.set(java.util.Calendar.MILLISECOND, 0);
        return c.getTime().getTime();
    }

    public final String readRemainingAscii() {
        return readRaw(size);
    }

    // ---------------------------------------------------------------- peeks

    public final int peekUnsignedByte(int i) {
        return data[offset + i] & 0xFF;
    }

    public final int peekUnsignedShort(int i) {
        return peekUnsignedByte(i) << 8 | peekUnsignedByte(i + 1);
    }

    public final int peekBigEndianInt() {
        return peekUnsignedShort(0) << 16 | peekUnsignedShort(2);
    }

    public final int peekIntAt12() {
        return peekUnsignedShort(12) << 16 | peekUnsignedShort(14);
    }

    /** i32 little-endian at offset + i. */
    public final int getInt(int i) {
        return peekUnsignedByte(i) | peekUnsignedByte(i + 1) << 8 | peekUnsignedByte(i + 2) << 16 | peekUnsignedByte(i + 3) << 24;
    }

    public final long peekLong(int i) {
        return getInt(i) & 0xFFFFFFFFL | (long) getInt(i + 4) << 32;
    }

    public final void pokeByte(int i, int v) {
        data[offset + i] = (byte) v;
    }

    public final byte[] copyTo(byte[] dst, int i) {
        System.arraycopy(data, offset + i, dst, 0, dst.length);
        return dst;
    }

    // ---------------------------------------------------------------- cursor

    public final ByteBuffer reset() {
        offset = size = 0;
        return this;
    }

    public final ByteBuffer skip(int n) {
        if (n > size)
            throw new ArrayIndexOutOfBoundsException();
        offset += n;
        size -= n;
        return this;
    }

    /** Moves the unread bytes to the start of the array. */
    public final ByteBuffer trim() {
        System.arraycopy(data, offset, data, 0, size);
        offset = 0;
        return this;
    }

    public final ByteBuffer copy() {
        return new ByteBuffer().writeBuffer(this);
    }

    public final void drainTo(ByteBuffer dst) {
        dst.writeBuffer(this);
        reset();
    }

    private ByteBuffer take(int n) {
        ByteBuffer b = new ByteBuffer().writeBytesRange(data, offset, n);
        skip(n);
        return b;
    }

    /** The next complete MRIM packet (44-byte header, body length LE at 16), or null. */
    public final ByteBuffer nextPacket() {
        int n;
        if (size < 44 || size < (n = 44 + getInt(16)))
            return null;
        return take(n);
    }

    /** The next complete FLAP frame (0x2A, channel, seq, BE16 length), or null. */
    public final ByteBuffer parseTiff() {
        if (size < 6)
            return null;
        if (data[offset] != 0x2A)
            throw new IllegalArgumentException();
        int n;
        if (size < (n = 6 + peekUnsignedShort(4)))
            return null;
        return take(n);
    }

    /** Sets the FLAP length field to the payload size. */
    public final ByteBuffer finish() {
        pokeByte(4, size - 6 >> 8);
        pokeByte(5, size - 6);
        return this;
    }

    /** Reads the bytes available on the socket of StreamSession.openStreams ([1] = InputStream). */
    public final void readFrom(Object[] streams) throws IOException {
        InputStream in = (InputStream) streams[1];
        int n;
        if ((n = in.available()) > 0) {
            ensureCapacity(n);
            if ((n = in.read(data, offset + size, n)) > 0)
                size += n;
        }
        if (n < 0)
            throw new java.io.EOFException();
    }

    /** Sends all unread bytes to the socket of StreamSession.openStreams ([2] = OutputStream). */
    public final void writeTo(Object[] streams) throws IOException {
        if (size > 0) {
            OutputStream out = (OutputStream) streams[2];
            out.write(data, offset, size);
            out.flush();
            reset();
        }
    }

    // ---------------------------------------------------------------- conversions

    /** The bytes as Windows-1251 text, not consumed. */
    public final String toText() {
        char[] chars = new char[size];
        for (int i = 0; i < size; i++)
            chars[i] = TextUtils.codepageToChar(data[offset + i]);
        return new String(chars);
    }

    /** The bytes as UTF-16 little-endian text (MRIM offline messages), not consuming. */
    public final String toUtf16Text() {
        char[] chars = new char[size >> 1];
        for (int i = 0; i < chars.length; i++)
            chars[i] = (char) (data[offset + 2 * i] & 0xFF | data[offset + 2 * i + 1] << 8);
        return new String(chars);
    }

    public final String toStringAndClear() {
        String s = toText();
        reset();
        return s;
    }

    public final byte[] toByteArray() {
        byte[] b = new byte[size];
        System.arraycopy(data, offset, b, 0, size);
        return b;
    }

    public final Image toImage() {
        return Image.createImage(data, offset, size);
    }

    private static final String BASE64 = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

    /** Base64 of len bytes from offset + start into dst; returns the number of characters written. */
    public final int base64EncodeInto(int start, byte[] dst, int len) {
        int w = 0;
        for (int i = 0; i < len; i += 3) {
            int n = len - i;
            int v = peekUnsignedByte(start + i) << 16 | (n > 1 ? peekUnsignedByte(start + i + 1) << 8 : 0) | (n > 2 ? peekUnsignedByte(start + i + 2) : 0);
            dst[w++] = (byte) BASE64.charAt(v >> 18 & 63);
            dst[w++] = (byte) BASE64.charAt(v >> 12 & 63);
            dst[w++] = (byte) (n > 1 ? BASE64.charAt(v >> 6 & 63) : '=');
            dst[w++] = (byte) (n > 2 ? BASE64.charAt(v & 63) : '=');
        }
        return w;
    }

    public final String toBase64() {
        byte[] out = new byte[(size + 2) / 3 * 4];
        return new String(out, 0, base64EncodeInto(0, out, size));
    }

    private static final String HEX = "0123456789abcdef";

    public final String toHex() {
        char[] chars = new char[size << 1];
        for (int i = 0; i < size; i++) {
            chars[i << 1] = HEX.charAt(peekUnsignedByte(i) >> 4);
            chars[(i << 1) + 1] = HEX.charAt(peekUnsignedByte(i) & 15);
        }
        return new String(chars);
    }

    private static final int[] MD5_SHIFT = {7, 12, 17, 22, 5, 9, 14, 20, 4, 11, 16, 23, 6, 10, 15, 21};
    private static final int[] MD5_TABLE = {
        0xd76aa478, 0xe8c7b756, 0x242070db, 0xc1bdceee, 0xf57c0faf, 0x4787c62a, 0xa8304613, 0xfd469501,
        0x698098d8, 0x8b44f7af, 0xffff5bb1, 0x895cd7be, 0x6b901122, 0xfd987193, 0xa679438e, 0x49b40821,
        0xf61e2562, 0xc040b340, 0x265e5a51, 0xe9b6c7aa, 0xd62f105d, 0x02441453, 0xd8a1e681, 0xe7d3fbc8,
        0x21e1cde6, 0xc33707d6, 0xf4d50d87, 0x455a14ed, 0xa9e3e905, 0xfcefa3f8, 0x676f02d9, 0x8d2a4c8a,
        0xfffa3942, 0x8771f681, 0x6d9d6122, 0xfde5380c, 0xa4beea44, 0x4bdecfa9, 0xf6bb4b60, 0xbebfbc70,
        0x289b7ec6, 0xeaa127fa, 0xd4ef3085, 0x04881d05, 0xd9d4d039, 0xe6db99e5, 0x1fa27cf8, 0xc4ac5665,
        0xf4292244, 0x432aff97, 0xab9423a7, 0xfc93a039, 0x655b59c3, 0x8f0ccc92, 0xffeff47d, 0x85845dd1,
        0x6fa87e4f, 0xfe2ce6e0, 0xa3014314, 0x4e0811a1, 0xf7537e82, 0xbd3af235, 0x2ad7d2bb, 0xeb86d391,
    };

    /** Replaces the content by its MD5 hash (16 bytes); later writes follow the hash. */
    public final ByteBuffer digest() {
        long bits = (long) size << 3;
        writeByte(0x80);
        while ((size & 63) != 56)
            writeByte(0);
        writeLong(bits);
        int a0 = 0x67452301, b0 = 0xefcdab89, c0 = 0x98badcfe, d0 = 0x10325476;
        int[] m = new int[16];
        for (int block = 0; block < size; block += 64) {
            for (int j = 0; j < 16; j++)
                m[j] = getInt(block + (j << 2));
            int a = a0, b = b0, c = c0, d = d0;
            for (int i = 0; i < 64; i++) {
                int f, g;
                if (i < 16) {
                    f = b & c | ~b & d;
                    g = i;
                } else if (i < 32) {
                    f = d & b | ~d & c;
                    g = 5 * i + 1 & 15;
                } else if (i < 48) {
                    f = b ^ c ^ d;
                    g = 3 * i + 5 & 15;
                } else {
                    f = c ^ (b | ~d);
                    g = 7 * i & 15;
                }
                int s = MD5_SHIFT[(i >> 4 << 2) + (i & 3)];
                f += a + MD5_TABLE[i] + m[g];
                a = d;
                d = c;
                c = b;
                b += f << s | f >>> 32 - s;
            }
            a0 += a;
            b0 += b;
            c0 += c;
            d0 += d;
        }
        return reset().writeIntLE(a0).writeIntLE(b0).writeIntLE(c0).writeIntLE(d0);
    }

    // ---------------------------------------------------------------- XML

    /** Parses the bytes (UTF-8) as an XML document and returns its root element. */
    public final XmlElement parseAdFromString() {
        String s = StreamSession.decodeString(data, offset, size);
        XmlElement root = null, current = null;
        int n = s.length();
        for (int i = 0, lt; i < n; ) {
            if ((lt = s.indexOf('<', i)) < 0)
                lt = n;
            if (current != null && s.substring(i, lt).trim().length() > 0)
                current.appendText(unescape(s.substring(i, lt)));
            if (lt == n)
                break;
            if (s.startsWith("<![CDATA[", lt)) {
                i = s.indexOf("]]>", lt);
                if (current != null)
                    current.appendText(s.substring(lt + 9, i));
                i += 3;
                continue;
            }
            if (s.startsWith("<!--", lt)) {
                if ((i = s.indexOf("-->", lt) + 3) < 3)
                    break;
                continue;
            }
            int gt = s.indexOf('>', lt);
            if (gt < 0)
                break;
            i = gt + 1;
            char c = s.charAt(lt + 1);
            if (c == '?' || c == '!')
                continue;
            if (c == '/') {
                if (current != null)
                    current = current.parent;
                continue;
            }
            boolean empty = s.charAt(gt - 1) == '/';
            String tag = s.substring(lt + 1, empty ? gt - 1 : gt);
            int p = firstSpace(tag);
            Hashtable attributes = new Hashtable();
            for (int eq, q; (eq = tag.indexOf('=', p)) > 0; p = tag.indexOf(tag.charAt(q), q + 1) + 1) {
                for (q = eq + 1; tag.charAt(q) != '"' && tag.charAt(q) != '\''; q++)
                    ;
                attributes.put(tag.substring(p, eq).trim(), unescape(tag.substring(q + 1, tag.indexOf(tag.charAt(q), q + 1))));
            }
            XmlElement element = new XmlElement(tag.substring(0, firstSpace(tag)), current, attributes);
            if (current != null)
                current.appendChild(element);
            else if (root == null)
                root = element;
            if (!empty)
                current = element;
        }
        return root;
    }

    private static int firstSpace(String tag) {
        int p = 0;
        while (p < tag.length() && tag.charAt(p) > ' ')
            p++;
        return p;
    }

    private static String unescape(String s) {
        int amp;
        if ((amp = s.indexOf('&')) < 0)
            return s;
        StringBuffer sb = new StringBuffer(s.substring(0, amp));
        for (int i = amp; i < s.length(); i++) {
            char c = s.charAt(i);
            int semi;
            if (c == '&' && (semi = s.indexOf(';', i)) > 0) {
                String e = s.substring(i + 1, semi);
                if (e.equals("lt"))
                    c = '<';
                else if (e.equals("gt"))
                    c = '>';
                else if (e.equals("amp"))
                    c = '&';
                else if (e.equals("quot"))
                    c = '"';
                else if (e.equals("apos"))
                    c = '\'';
                else if (e.startsWith("#x"))
                    c = (char) Integer.parseInt(e.substring(2), 16);
                else if (e.startsWith("#"))
                    c = (char) Integer.parseInt(e.substring(1));
                else
                    semi = i;
                i = semi;
            }
            sb.append(c);
        }
        return sb.toString();
    }
}
