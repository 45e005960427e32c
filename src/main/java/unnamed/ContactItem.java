package unnamed;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.file.FileConnection;
import javax.microedition.pim.Contact;
import javax.microedition.pim.ContactList;
import javax.microedition.pim.PIM;

public final class ContactItem
extends EntryBase
{
    public String name2;
    private String contentType;
    private String label2;
    private int kind;
    public boolean selected;
    private int mode;

    public ContactItem(SyncSession paramManager, String paramString1, String paramString2, String paramString3) {
        super (paramManager);
        name2 = paramString1;
        contentType = paramString3;
        mode = 0;
        setName (TextUtils.ifBlankUse (paramString2, paramString1));
        defaultIcon = SyncSession.colorForState (kind);
        baseLabel = paramManager.headerBuffer ().writeStringRaw (paramString1).toStringAndClear ();
        paramManager.register (this);
        updateFlags ();
        displayText = paramString1;
    }

    public final void restoreState() {
        kind = 0; defaultIcon = 381;
        contentType = null; label2 = null;
        mode = 0; super.restoreState ();
    }

    public final String getKey() { return name2; }

    public final TextLayout createLayout() {
        return TextLayout.createText (baseLabel).addValue (getIconType ()).addWrapped (getNameText (), 0, mode).setData (this);
    }

    public ContactItem(MemberInfo paramFolder, ByteBuffer paramB) {
        super (paramFolder);
        name2 = paramB.readString ();
        setName (paramB.readUtf16String (null));
        baseLabel = paramFolder.headerBuffer ().writeStringRaw (name2).toStringAndClear ();
        kind = 0;
        defaultIcon = SyncSession.colorForState (0);
        paramFolder.register (this);
        updateFlags ();
        displayText = name2;
    }

    public final void writeTo(ByteBuffer paramB) { paramB.writeString (name2).writeUtf16String (fullName); }

    public final void onClose() { GlobalState.clearSlot (1196); }

    public final ContactData hasState() {
        return new ContactData (this).setSecondStatusInt (getIconType ()); }

    public final void refresh() {  }

    public final boolean isReadOnly() { return selected; }

    public final int getIconType() {
        int resType;
        if ((resType = super.getIconType ()) == 16384) return resType;
        if (StringUtil.equalsConst (267830, contentType) || StringUtil.equalsConst (267826, contentType) || StringUtil.equalsConst (202302, contentType)) resType = 384;
        if (StringUtil.equalsConst (131635, contentType)) resType = (resType & 65535) | 20578304;
        return resType;
    }

    public final void applyLabel(String paramString, XmlElement paramNode) { label2 = paramString;
    kind = 0;
    if (StringUtil.equalsConst (594897, paramString)) kind = kindFromNode (paramNode);
    copyFrom(this);
}

    public final void copyFrom(ContactItem paramContact) {
        kind = paramContact != null ? paramContact.kind : 0;
        label2 = paramContact != null ? paramContact.label2 : null;
        locked = kind != 0; defaultIcon = SyncSession.colorForState (kind);
        mode = kind == 0 ? 0 : 3; modified = true;
        updateFlags ();
    }

    public final boolean isEditable() { return false; }
    public final boolean isAvailable() { if (StringUtil.equalsConst (267826, contentType) || StringUtil.equalsConst (267830, contentType)) return true; return false; }
    public final boolean isRecord() { return false; }
    public final boolean isGroupItem() { return false; }

    public static final void getLabel() {
        new Command2 (28, newRequest (0)); }

    public final int updateIndex(int paramInt) {
        int inner;
        if ((inner = ((SyncSession) owner).sendChange (this, paramInt)) != paramInt) return inner;
        storeIndex (1);
        storeIndex (0); return paramInt;
    }

    public final void storeIndex(int paramInt) { ((SyncSession) owner).sendError (name2, paramInt); }

    private static final Object[] newRequest(int paramInt) {
        Object[] result;
        (result = new Object[4])[0] = CommandDispatcher.integerOf (paramInt);
        GlobalState.setSlot (1218, result); return result;
    }

    public static final Object takeResult() { return ((Object[]) GlobalState.getSlot (1218))[1]; }

    private static final int kindFromNode(XmlElement paramNode) {
        XmlElement kindNode;
        if ((kindNode = paramNode.findChildByCode (267822)) == null) return 1;
        String lower;
        if (StringUtil.isEmpty (lower = StringUtil.bufferText (kindNode.text))) return 1;
        if (StringUtil.equalsConst (262813, lower)) return 4;
        if (StringUtil.equalsConst (267737, lower)) return 2;
        if (StringUtil.equalsConst (136669, lower)) return 6;
        if (StringUtil.equalsConst (202207, lower)) return 5;
        if (StringUtil.equalsConst (202210, lower)) return 3; return 1;
    }

    public static final void sendPair(String paramString1, String paramString2) {
        MainController.onShow ();
        Object[] key; MainController.onShow ();
        (key = newRequest (1))[2] = paramString1;
        key[3] = paramString2;
        new Command2 (28, key);
    }

    // Mode 0 reads the phone book into a list, any other mode adds one contact with the given numbers.
    public static final void runContactJob(Object[] paramArgs) {
        MainController.onResume ();
        ContactList list = null;
        try {
            try {
                CommandDispatcher.acquire (0);
                MainController.onStop (); if (((Integer) paramArgs[0]).intValue () != 0) {
                    String name = (String) paramArgs[2]; Vector phones = TextUtils.splitByChar ((String) paramArgs[3], ',');
                    MainController.onShow ();
                    MainController.onInit ();
                    list = (ContactList) PIM.getInstance ().openPIMList (1, 2);
                    Contact contact = list.createContact ();
                    writeContactValue (contact, list, name);
                    int[] fields = TextUtils.intArray (16, 512, 8);
                    for (int i = 0; i < phones.size (); i++) {
                        StringBuffer buffer = StreamSession.borrowStringBuffer ();
                        String num;
                        if (((num = (String) phones.elementAt (i)).length () >= 11
                                && TextUtils.startsWithNumber (num, 7)) || TextUtils
                                .startsWithNumber (num, 380) || TextUtils.startsWithNumber (num, 99897))
                        {
                            buffer.append ('+');
                        }
                        contact.addString (115, fields[i], StreamSession.releaseString (buffer.append (num)));
                    }
                    contact.commit (); paramArgs[1] = CommandDispatcher.booleanTrue;
                } else {
                    if (hasContactFields (list = (ContactList) PIM.getInstance ().openPIMList (1, 1))) {
                        Vector results = StreamSession.borrowVector ();
                        Enumeration items = list.items ();
                        while (items.hasMoreElements ()) {
                            Contact contact;
                            if ((contact = (Contact) items.nextElement ()).countValues (115) > 0) {
                                String name = readContactName (contact, list); String[] phones = readPhones (contact);
                                MainController.onShow (); MainController.onResume ();
                                if (!StringUtil.isEmpty (name) && phones[0] != null) results
                                .addElement (TextUtils.objectArray (name, phones));
                            }
                        }
                        paramArgs[1] = results; return;
                    }
                    paramArgs[1] = GlobalState.getText (653);
                }
            } catch (Throwable error) {
                paramArgs[1] = StringUtil.formatError (654, error);
            }
        } finally
        {
            try {
                list.close ();
            } catch (Throwable ignored) {}
            CommandDispatcher.release (0);
        }
    }

    private static final boolean hasContactFields(ContactList list) {
        if (list.isSupportedField (115) && (list.isSupportedField (106) || list
                .isSupportedField (107) || list.isSupportedField (105))) return true; return false;
    }

    private static final String readContactName(Contact paramContact, ContactList list) {
        String defaultName = GlobalState.getEmptyText ();
        String result = defaultName;
        try {
            if (list.isSupportedField (105))
                result = StringUtil.intern (paramContact.getString (105, 0));
        } catch (Throwable ignored) { result = defaultName; }
        try {
            if (StringUtil.isEmpty (result) && list.isSupportedField (107))
                result = StringUtil.intern (paramContact.getString (107, 0));
        } catch (Throwable ignored) { result = defaultName; }
        if (StringUtil.isEmpty (result) && list.isSupportedField (106)) {
            StringBuffer buffer = StreamSession.borrowStringBuffer ();
            String[] names = StringUtil.trimAll (paramContact.getStringArray (106, 0));
            for (int i = 0; i < names.length; i++)
                if (TextUtils.isNotEmpty (names[i])) buffer
                .append (buffer.length () > 0 ? GlobalState.getText (942) : defaultName)
                .append (names[i]);
            result = StreamSession.releaseString (buffer);
        }
        if (!StringUtil.isEmpty (result) && isNulPrefixed (result)) {
            result = decodeOddChars (result);
        }
        return result;
    }

    private static final String[] readPhones(Contact paramContact) {
        String[] result; int count = 0;
        result = new String[3];
        for (int j = 0; j < paramContact.countValues (115) && count < 3; j++) {
            String digits;
            if (TextUtils.isNotEmpty (digits = digitsOnly (paramContact.getString (115, j))))
                result[count++] = digits;
        }
        MainController.onResume ();
        return result;
    }

    private static final String digitsOnly(String paramString) {
        StringBuffer buffer = StreamSession.borrowStringBuffer ();
        for (int i = 0; i < paramString.length (); i++) {
            char ch;
            if ((ch = paramString.charAt (i)) >= '0' && ch <= '9' || buffer
                    .length () == 0 && ch == '+') buffer.append (ch);
        }
        return StreamSession.releaseString (buffer);
    }

    private static final boolean isNulPrefixed(String paramString) {
        if (paramString.charAt (0) == 0) return true; return false;
    }

    // Keeps every second character, skipping NULs.
    private static final String decodeOddChars(String paramString) {
        StringBuffer buffer = StreamSession.borrowStringBuffer ();
        for (int i = 1; i < paramString.length (); i += 2) {
            char ch;
            if ((ch = paramString.charAt (i)) != 0) buffer.append (ch);
        }
        return StreamSession.releaseString (buffer);
    }

    private static final void writeContactValue(Contact paramContact, ContactList paramContacts, String paramString) {
        if (paramContacts.isSupportedField (106)) {
            String[] values = new String[paramContacts.stringArraySize (106)];
            if (paramContacts.isSupportedArrayElement (106, 1)) values[1] = paramString;
            else if (paramContacts.isSupportedArrayElement (106, 0)) values[0] = paramString;
            else if (paramContacts.isSupportedArrayElement (106, 2)) values[2] = paramString;
            paramContact.addStringArray (106, 0, values); return;
        } if (paramContacts.isSupportedField (107)) {
            paramContact.addString (107, 0, paramString); return;
        } if (paramContacts.isSupportedField (105))
            paramContact.addString (105, 0, paramString);
    }

    public static final void sendContactRequest(String paramString1, String paramString2, String paramString3, String paramString4) {
        MainController.onShow ();
        MainController.onShow ();
        MainController.onShow ();
        MainController.onShow ();
        new Command2 (17, new ByteBuffer ().writeResource (1967511).writeResource (1050087)
                .writeQuad (4022591).writeStringRaw (paramString1).writeQuad (4022822).writeStringRaw (paramString2)
                .writeResource (460313).writeResource (460306).writeStringRaw (MainController.urlEncode (paramString3))
                .writeStringRaw (paramString4).toText ());
    }

    public static final void sendSimpleRequest(String paramString1, String paramString2, String paramString3) {
        MainController.onShow (); MainController.onShow (); MainController.onShow (); ensureSlot ();
        new Command2 (17, TextUtils.objectArray (paramString1, paramString2, paramString3));
    }

    private static final void ensureSlot() { GlobalState.setSlot (1171, new Object[] { null,
    CommandDispatcher.smallIntegers[0] }); }

    private static final void setSlotValue(Object paramObject) { MainController.onStop (); Object[] slot = (Object[]) GlobalState.getSlot (1171); if (slot != null) slot[0] = paramObject; }

    public static final Object getSlotValue() { Object[] slot; if ((slot = (Object[]) GlobalState.getSlot (1171)) == null) return null; return slot[0]; }

    public static final Object getSlotError() { Object[] slot; if ((slot = (Object[]) GlobalState.getSlot (1171)) == null) return null; return slot[1]; }

    private static final void setSlotProgress(int paramInt1, int paramInt2) { Object[] slot = (Object[]) GlobalState.getSlot (1171); if (slot != null) slot[1] = CommandDispatcher.integerOf ((paramInt1 * 100) / (paramInt2 + 1)); }

    private static final boolean isSlotEmpty() { if (GlobalState.getSlot (1171) == null) return true; return false; }

    public static final void runRequest(Object paramObject)
    {
        MainController.onStop ();
        if ((paramObject instanceof String))
        {
            HttpClient http = null;
            try {
                CommandDispatcher.acquire (0);
                if ((http = HttpClient.openFollowingRedirects (paramObject, null, 3)).execute () != 200) throw new Throwable ();
                handleResponse (new ByteBuffer (http));
            } catch (Throwable error) { logError (error); }
            finally
            {
                try
                {
                    http.close ();
                } catch (Throwable ignored) {}
                CommandDispatcher.release (0);
            }
            return;
        }

        Object[] args;
        if ((args = (Object[]) paramObject).length == 3) {
            MainController.onStop ();
            MainController.onStop (); String action = (String) args[0];
            MainController.onStop (); String filename = (String) args[1];
            MainController.onStop (); String path = (String) args[2]; uploadFile (action, filename, path);
        }
    }

    // Sends the file in chunks and reports progress through slot 1171; an emptied slot cancels the upload.
    private static final void uploadFile(String paramString1, String paramString2, String paramString3) {
        MainController.onShow ();
        MainController.onShow ();
        MainController.onShow ();
        byte[] bytes = StreamSession.borrowBytes (3000);
        HttpClient http = null;
        FileConnection stream = null; InputStream in = null;
        try {
            CommandDispatcher.acquire (0);
            String action = MainController.urlEncodeFlag (paramString1, true);
            String filename = MainController.urlEncode (StringUtil
                    .substringFrom (paramString3, 1 + paramString3
                    .lastIndexOf ('/')));
            String user = MainController.urlEncodeFlag (paramString2, true);
            int header = 28 + action.length () + filename
                    .length () + user.length ();
            MainController.onShow (); MainController.onShow ();
            MainController.onShow ();
            int bodyLength = header + fileLength (paramString3);
            int total;
            setSlotProgress (0, total = bodyLength + header);
            (http = HttpClient.createRaw (new ByteBuffer ()
                    .writeResource (1836469).writeResource (1050087).toText (), 3)).sendBody (bodyLength).writeBuffer (new ByteBuffer ()
                    .writeQuad (15713).writeStringRaw (action).writeQuad (4022822).writeStringRaw (user)
                    .writeQuad (4023334)
                    .writeQuad (4023590)
                    .writeResource (460313).writeResource (460299)
                    .writeStringRaw (filename)
                    .writeQuad (4023846));
            setSlotProgress (header, total);
            int sent = (int) (stream = (FileConnection) MainController.openFetcher (paramString3)).fileSize (); in = stream.openInputStream (); ByteBuffer out = new ByteBuffer ();
            int pos = 0;
            while (pos < sent
                    && !isSlotEmpty ()) { out
                    .reset (); int i;
                out.readStream (in, i = TextUtils.min (sent - pos, 600));
                pos += i;
                http.write (bytes, out.base64EncodeInto (0, bytes, i));
                setSlotProgress (pos, sent); }
            if (!isSlotEmpty ()) {
                if (http.execute () != 200) throw new Throwable ();
                setSlotValue (findValue (http.readChunked ().parseAdFromString ()));
            }
        } catch (Throwable error) { if (!isSlotEmpty ()) setSlotValue (error); } finally {
            try { in.close (); } catch (Throwable ignored) {} MainController.closeFetcher (stream);
            try { http.close (); } catch (Throwable ignored) {}
            CommandDispatcher.release (0);
            StreamSession.releaseBytes (bytes);
        }
    }

    // Length of the file's content once encoded for sending.
    private static final int fileLength(String paramString) throws IOException {
        MainController.onShow ();
        byte[] bytes = StreamSession.borrowBytes (3000);
        FileConnection stream = null; InputStream in = null;
        int encoded;
        try {
            int length;
            if ((length = (int) (stream = (FileConnection) MainController.openFetcher (paramString)).fileSize ()) <= 0) throw new EOFException (StringUtil.intern (Integer.toString (length)));
            in = stream.openInputStream (); ByteBuffer out = new ByteBuffer ();
            encoded = 0;
            int i;
            for (; length > 0; length -= i) {
                out.reset ();
                out.readStream (in, i = TextUtils.min (length, 600));
                encoded += out.base64EncodeInto (0, bytes, i);
            }
        } finally { try { in.close (); } catch (Throwable ignored) {} MainController
        .closeFetcher (stream);
            StreamSession.releaseBytes (bytes);
        } return encoded;
    }

    private static final void handleResponse(ByteBuffer paramB) {
        XmlElement response = paramB.parseAdFromString (); findValue (response); StreamSession.showNotice (399);
    }

    private static final String findValue(XmlElement paramNode) {
        String status = null; boolean found = false; Vector children;
        int i = (children = paramNode.children).size ();
        XmlElement child;
        do {
            if (--i < 0) throw new RuntimeException ();
            String tag = (child = (XmlElement) children.elementAt (i)).tagName; String value = StringUtil
                    .bufferText (child.text);
            MainController.onShow ();
            MainController.onShow ();
            if (StringUtil.equalsConst (395343, tag) && StringUtil
                    .equalsConst (198152, value)) found = true; else if (StringUtil
                    .equalsConst (263712, tag)) status = value; } while (!found
                    || status == null);
        StreamSession.returnVector (children); return status;
    }

    private static final void logError(Throwable paramThrowable) {
        String desc = StringUtil.formatError (398, paramThrowable);
        MainController.onShow ();
        StreamSession.showMessage (desc);
    }

    public static final Vector splitWords(String paramString) {
        MainController.onShow ();
        Vector words = StreamSession.borrowVector ();
        if (!isSpecialString (paramString)) words.addElement (paramString); else try {
            int start = 0; int sep; int last = sep = 0;
            while ((sep = paramString.indexOf (GlobalState.getText (1249966), start)) >= 0) {
                last = sep;
                if (start != sep) words.addElement (StringUtil.substring (paramString, start, sep));
                start = paramString.indexOf (' ', sep);
                if (start < 0) { words.addElement (StringUtil.substringFrom (paramString, sep)); break; }
                words.addElement (StringUtil.substring (paramString, sep, start));
            }
            if ((sep = paramString.indexOf (32, last)) >= 0) words.addElement (StringUtil.substringFrom (paramString, sep));
        } catch (Throwable ignored) {
        } MainController.onInit (); return words;
    }

    private static boolean isFormatA(String paramString) {
        MainController.onShow ();
        if (containsWord (paramString) && hasChar (paramString, 4028451) && hasChar (paramString, 4028710) && hasChar (paramString, 4028966) && hasChar (paramString, 1031302438) && hasChar (paramString, 1031367974) && hasChar (paramString, 1031040294)) return true; return false;
    }

    public static final String extractValue(String paramString)
    {
        String result;
        MainController.onShow ();

        try { if (isFormatA (paramString)) {
            int col1 = indexOfChar (paramString, 1031040294); int col2;
            String value = ((col2 = indexOfSeq (paramString, indexOfChar (paramString, 1031302438) + 4)) < 0 ? StringUtil
                    .substringFrom (paramString, col1 + 4) : StringUtil
                    .substring (paramString, col1 + 4, col2));
            result = decodeField (value);
            return result;
        } if (isFormatB (paramString))
            return GlobalState.getText (815);
        } catch (Throwable ignored)
        {
        }
        return null;
    }

    private static int indexOfChar(String paramString, int paramInt) {
        MainController.onShow (); return GlobalState.indexOfId (paramString, paramInt);
    }

    private static int indexOfSeq(String paramString, int paramInt) {
        MainController.onShow ();
        return paramString.indexOf (StreamSession
                .toStringLong (1031302438L), paramInt);
    }

    public static final int findIndex(String paramString, int paramInt)
    {
        MainController.onShow ();

        return GlobalState.indexOfText (paramString, paramInt);
    }

    private static final boolean containsWord(String paramString) { if (findIndex (paramString, 1249966) >= 0) return true; return false; }

    public static final boolean containsChar(String paramString, int paramInt) { if (GlobalState.indexOfText (paramString, paramInt) >= 0) return true; return false; }

    private static final boolean hasChar(String paramString, int paramInt) { if (indexOfChar (paramString, paramInt) >= 0) return true; return false; }

    public static final boolean isSpecialString(String paramString) { if (containsWord (paramString))
        {
            if (hasChar (paramString, 4028451) && hasChar (paramString, 4028710) && hasChar (paramString, 4028966)) return true;
            if (hasChar (paramString, 1031302438) && hasChar (paramString, 1031367974) && hasChar (paramString, 1031040294))
                return true;
        }
        return false;
    }

    private static boolean isFormatB(String paramString) {
        MainController.onShow ();
        if (containsWord (paramString)
                && hasChar (paramString, 4028451) && hasChar (paramString, 4028710) && hasChar (paramString, 4028966)
                && !hasChar (paramString, 1031302438)
                && !hasChar (paramString, 1031367974)
                && !hasChar (paramString, 1031040294))
            return true;
        return false;
    }

    private static String replaceToken(String paramString1, int paramInt1, int paramInt2) {
        String needle;
        MainController.onShow (); if (paramString1.indexOf (
                needle = GlobalState.getText (paramInt1)) < 0) return paramString1;
        String repl = GlobalState.getText (paramInt2); StringBuffer buffer = StreamSession.borrowStringBuffer ();
        int pos = 0;
        int found;
        while (
                (found = paramString1.indexOf (needle, pos)) >= 0) {
            buffer
                    .append (StringUtil.substring (paramString1, pos, found)); buffer.append (repl);
            pos = found + needle.length (); }
        buffer.append (StringUtil.substringFrom (paramString1, pos)); return StreamSession.releaseString (buffer);
    }

    public static final ByteBuffer encodeString(String paramString) { return new ByteBuffer ()
                .writeBufferShortLen (encodeUtf8 (paramString)); }

    public static final ByteBuffer encodeUtf8(String paramString)
    {
        MainController.onShow ();
        ByteBuffer buffer = new ByteBuffer ();
        int i = paramString.length (); for (int j = 0; j < i; j++) {
            int cp;
            if ((cp = paramString.charAt (j) & 0xFFFF) < 128) buffer
                    .writeByte (cp);
            else if (cp < 2048) buffer
                    .writeByte (192 + (cp >> 6))
                    .writeByte (128 + (cp & 0x3F));
            else buffer
                        .writeByte (224 + (cp >> 12))
                        .writeByte (128 + (cp >> 6 & 0x3F))
                        .writeByte (128 + (cp & 0x3F));
        } return buffer;
    }

    private static String decodeField(String paramString) {
        MainController.onShow ();
        if (StringUtil.matchesLong (paramString, 1094795585L)) { return GlobalState.getEmptyText(); }
        return decodeUtf8 (CommandDispatcher.decodeBase64 (
                replaceToken (
                replaceToken (
                replaceToken (paramString, 201409, 65752),
                201412, 65547), 201415, 65552)));
    }

    private static String decodeUtf8(ByteBuffer paramB) { StringBuffer buffer = StreamSession
                .borrowStringBuffer ();
        while (paramB.size > 0) {
            int b0;
            int b1 = (b0 = paramB.readUnsignedByte ()) > 127 ? paramB
                    .readUnsignedByte () : 0;
            int b2 = b0 > 223 ? paramB.readUnsignedByte () : 0;
            int b3 = b0 > 239 ? paramB.readUnsignedByte () : 0;
            char localCharacter = b0 < 128 ? (char) b0 : b0 < 224 ? (char) ((b0 - 192 << 6) + (b1 - 128)) : b0 < 240 ? (char) ((b0 - 224 << 12) + (b1 - 128 << 6) + (b2 - 128)) : (char) ((b0 - 240 << 18) + (b1 - 128 << 12) + (b2 - 128 << 6) + (b3 - 128));

            buffer.append (localCharacter); }
        return StreamSession.releaseString (buffer);
    }

    private static int utf8SequenceLength(ByteBuffer paramB, int paramInt) {
        int maxAhead;
        if ((paramInt & 0xF0) == 240) { maxAhead = 3; } else if ((paramInt & 0xE0) == 224) { maxAhead = 2; } else { if ((paramInt & 0xC0) != 192) { if (paramInt < 127) return 0; return -1;
            }
            maxAhead = 1; }

        if (paramB.size < maxAhead) return -1; for (int i = 0; i < maxAhead; i++) if ((paramB
                .peekUnsignedByte (i) & 0xC0) != 128)
                return -1;
        return maxAhead + 1;
    }

    public static final char readUtf8Char(ByteBuffer paramB) {
        int b0;
        int res = utf8SequenceLength (paramB, b0 = paramB.readUnsignedByte ());
        if (res == -1) return TextUtils.codepageToChar (b0);
        if (res == 0) { return (char) b0; }
        if (res == 2)
            return (char) ((b0 - 192 << 6) + (paramB.readUnsignedByte () - 128));
        for (int i = 0; i < res - 1; i++) paramB.readUnsignedByte ();
        return '?';
    }

    public static final String unescapeUnicode(String paramString) {
        StringBuffer buffer = StreamSession.borrowStringBuffer ();
        if ((paramString == null) || (paramString.length () == 0)) return 
            GlobalState.getEmptyText();
        boolean flag = false;
        for (int i = 1; i < paramString.length (); i++)
            if (((paramString.charAt (i - 1) == '%') || (paramString
                    .charAt (i - 1) == '\\')) && (paramString
                    .charAt (i) == 'u')) {
                int j = Math.min (i + 5, paramString.length ());
                char c;
                try { c = (char) Integer.parseInt (paramString
                        .substring (i + 1, j), 16);
                } catch (NumberFormatException e) { buffer.append (paramString.charAt (i - 1)); flag = false; continue; }
                buffer.append (c);
                flag = j == paramString.length ();
                i = j;
            } else if ((paramString.charAt (i - 1) == '%') && (paramString
                    .charAt (i) == '%')) {
                i++;
                buffer.append (paramString.charAt (i - 1));
            } else {
                buffer.append (paramString.charAt (i - 1));
                flag = false;
            }
        if (!flag) {
            buffer.append (paramString.charAt (paramString.length () - 1));
        }
        return StreamSession.releaseString (buffer);
    }

    public static final String decodePercent(String paramString) {
        if (!TextUtils.isNotEmpty (paramString)) return paramString;
        String hex = GlobalState.getText (1447910); StringBuffer out = StreamSession.borrowStringBuffer (); ByteBuffer pending = new ByteBuffer ();
        for (int i = 0; i < paramString.length (); i++) { char ch;
            if ((ch = paramString.charAt (i)) == '%') {
                int j = i + 1;
                int remaining = 2;
                boolean valid = true;
                StringBuffer part = StreamSession.borrowStringBuffer ();
                for (; j < paramString.length (); j++) {
                    char next;
                    if ((next = paramString.charAt (j)) == 'u') { valid = false; break; }
                    if (hex.indexOf (next) == -1) { valid = false; break; }
                    part.append (next);
                    if (--remaining == 0) break;
                }
                if (valid && part.length () > 0) { pending.writeByte (Integer.parseInt (part.toString (), 16)); i = j; }
                else out.append (pending.size > 0 ? decodeUtf8Chunk (pending) : "").append (ch);
            } else
            { if (pending.size > 0) out.append (decodeUtf8Chunk (pending));
                out.append (ch); }
        }

        if (pending.size > 0) out.append (decodeUtf8Chunk (pending)); return StreamSession.releaseString (out);
    }

    private static String decodeUtf8Chunk(ByteBuffer paramB) {
        String result = GlobalState.getEmptyText();
        try {
            result = new String (paramB.data,
                    0, paramB.size, "UTF-8");
            paramB.reset(); } catch (UnsupportedEncodingException e) { }
        return result;
    }
}
