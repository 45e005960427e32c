/*
 * Represents one roster contact, keyed by its jid, and turns subscription and presence data into
 * an icon, a name colour and a layout for display. The same jid and name are written to and read
 * back from a ByteBuffer in a fixed order. Static helpers run phone-book jobs, which pass their
 * request and result through an array in GlobalState slot 1218. A file upload shares a
 * value-and-progress array in slot 1171 with its callers. The remaining helpers recognise and
 * decode marked-up text, and convert between strings and UTF-8 or percent-escaped bytes.
 */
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
    /**
     * Returned by getKey, and also used as the base label and the initial display text, so it must
     * be set before register is called.
     */
    public String jid;
    private String subscription;
    private String presenceType;
    /**
     * Holds 0 while offline, otherwise 1 to 6 as mapped by showFromNode; statusIcon and the online
     * flag are both derived from it.
     */
    private int presenceShow;
    public boolean notInList;
    /**
     * Holds 0 while offline and 3 while online; copyPresence sets it and createLayout passes it
     * through for the wrapped name.
     */
    private int nameColor;

    /**
     * Falls back to the jid when the given name is blank. The header label is built before
     * register and updateFlags run, so both of those calls see a fully set-up item.
     */
    public ContactItem(SyncSession session, String aJid, String aName, String aSubscription) {
        super (session);
        jid = aJid;
        subscription = aSubscription;
        nameColor = 0;
        setName (TextUtils.ifBlankUse (aName, aJid));
        defaultIcon = SyncSession.statusIcon (presenceShow);
        baseLabel = session.headerBuffer ().writeStringRaw (aJid).toStringAndClear ();
        session.register (this);
        updateFlags ();
        displayText = aJid;
    }

    /**
     * Clears the subscription as well as the presence, so getIconType afterwards falls back to
     * whatever the base class reports.
     */
    public final void setOffline() {
        presenceShow = 0; defaultIcon = 381;
        subscription = null; presenceType = null;
        nameColor = 0; super.setOffline ();
    }

    public final String getKey() { return jid; }

    /**
     * Combines the jid label, the current icon and the name wrapped in nameColor, and attaches
     * this item as the layout's data.
     */
    public final TextLayout createLayout() {
        return TextLayout.createText (baseLabel).addIcon (getIconType ()).addWrapped (getNameText (), 0, nameColor).setData (this);
    }

    /**
     * Reads the jid and then the UTF-16 name, in the same order that writeTo writes them, so the
     * two methods must change together. Presence always starts at 0.
     */
    public ContactItem(MemberInfo account, ByteBuffer in) {
        super (account);
        jid = in.readString ();
        setName (in.readUtf16String (null));
        baseLabel = account.headerBuffer ().writeStringRaw (jid).toStringAndClear ();
        presenceShow = 0;
        defaultIcon = SyncSession.statusIcon (0);
        account.register (this);
        updateFlags ();
        displayText = jid;
    }

    public final void writeTo(ByteBuffer out) { out.writeString (jid).writeUtf16String (fullName); }

    public final void onClose() { GlobalState.clearSlot (1196); }

    public final ContactData createCard() {
        return new ContactData (this).setStatusIcon (getIconType ()); }

    public final void setAuthorized() {  }

    public final boolean isNotInList() { return notInList; }

    /**
     * A base result of 16384 is returned untouched. Otherwise three subscription values force 384,
     * and 131635 keeps the low 16 bits and ORs in 20578304. For example, a base of 385 becomes
     * 20578689, because the low 16 bits of 20578304 are zero.
     */
    public final int getIconType() {
        int resType;
        if ((resType = super.getIconType ()) == 16384) return resType;
        if (StringUtil.equalsConst (267830, subscription) || StringUtil.equalsConst (267826, subscription) || StringUtil.equalsConst (202302, subscription)) resType = 384;
        if (StringUtil.equalsConst (131635, subscription)) resType = (resType & 65535) | 20578304;
        return resType;
    }

    /**
     * Only the type 594897 reads a show value from the stanza; any other type leaves presenceShow
     * at 0, which means offline. The call to copyPresence with this item then recomputes the icon,
     * the colour and the flags from those fields.
     */
    public final void applyPresence(String type, XmlElement presence) { presenceType = type;
    presenceShow = 0;
    if (StringUtil.equalsConst (594897, type)) presenceShow = showFromNode (presence);
    copyPresence(this);
}

    /**
     * Passing null resets the item to offline presence. In every case the item is marked modified
     * and its flags are recomputed.
     */
    public final void copyPresence(ContactItem other) {
        presenceShow = other != null ? other.presenceShow : 0;
        presenceType = other != null ? other.presenceType : null;
        online = presenceShow != 0; defaultIcon = SyncSession.statusIcon (presenceShow);
        nameColor = presenceShow == 0 ? 0 : 3; modified = true;
        updateFlags ();
    }

    public final boolean isIgnored() { return false; }
    /**
     * Matches two of the three subscription values that getIconType maps to icon 384.
     */
    public final boolean isAwaitingAuth() { if (StringUtil.equalsConst (267826, subscription) || StringUtil.equalsConst (267830, subscription)) return true; return false; }
    public final boolean isInVisibleList() { return false; }
    public final boolean isInInvisibleList() { return false; }

    public static final void readPhoneBook() {
        new Command2 (28, newRequest (0)); }

    /**
     * When saveRosterItem returns something other than the given status, that value is returned
     * and no subscription packets are sent. Otherwise kind 1 is sent and then kind 0.
     */
    public final int renewSubscription(int status) {
        int inner;
        if ((inner = ((SyncSession) owner).saveRosterItem (this, status)) != status) return inner;
        sendSubscription (1);
        sendSubscription (0); return status;
    }

    public final void sendSubscription(int kind) { ((SyncSession) owner).sendSubscription (jid, kind); }

    /**
     * Builds a four-element array holding the mode as an Integer, then the result, the name and
     * the phones at indexes 1 to 3, and publishes it in slot 1218 so that takeResult can read
     * index 1 later.
     */
    private static final Object[] newRequest(int mode) {
        Object[] result;
        (result = new Object[4])[0] = CommandDispatcher.integerOf (mode);
        GlobalState.setSlot (1218, result); return result;
    }

    /**
     * Reads the result written by runContactJob into the published request array. This fails if no
     * request has been made yet, because the slot is then empty.
     */
    public static final Object takeResult() { return ((Object[]) GlobalState.getSlot (1218))[1]; }

    /**
     * Looks for child 267822 and matches its text against five constants, giving 4, 2, 6, 5 or 3.
     * A missing child, empty text or any other value gives 1, so a contact that is present is
     * never reported as offline.
     */
    private static final int showFromNode(XmlElement presence) {
        XmlElement kindNode;
        if ((kindNode = presence.findChildByCode (267822)) == null) return 1;
        String lower;
        if (StringUtil.isEmpty (lower = StringUtil.bufferText (kindNode.text))) return 1;
        if (StringUtil.equalsConst (262813, lower)) return 4;
        if (StringUtil.equalsConst (267737, lower)) return 2;
        if (StringUtil.equalsConst (136669, lower)) return 6;
        if (StringUtil.equalsConst (202207, lower)) return 5;
        if (StringUtil.equalsConst (202210, lower)) return 3; return 1;
    }

    /**
     * The phone numbers are passed as one comma-separated string; runContactJob splits them.
     */
    public static final void addToPhoneBook(String name, String phones) {
        MainController.onShow ();
        Object[] key; MainController.onShow ();
        (key = newRequest (1))[2] = name;
        key[3] = phones;
        new Command2 (28, key);
    }

    // Mode 0 reads the phone book into a list, any other mode adds one contact with the given numbers.
    public static final void runContactJob(Object[] args) {
        MainController.onResume ();
        ContactList list = null;
        try {
            try {
                // Every path through the finally block releases lock 0 again, whether the job
                // succeeds, returns early or throws.
                CommandDispatcher.acquire (0);
                MainController.onStop (); if (((Integer) args[0]).intValue () != 0) {
                    // Splits the numbers on commas, so "123,456" becomes two numbers, each stored
                    // under its own attribute from the fields array.
                    String name = (String) args[2]; Vector phones = TextUtils.splitByChar ((String) args[3], ',');
                    MainController.onShow ();
                    MainController.onInit ();
                    list = (ContactList) PIM.getInstance ().openPIMList (1, 2);
                    Contact contact = list.createContact ();
                    writeContactValue (contact, list, name);
                    // Only three attribute values exist. A fourth number therefore raises an index
                    // error, which the catch block turns into the error result, and the contact is
                    // not committed.
                    int[] fields = TextUtils.intArray (16, 512, 8);
                    for (int i = 0; i < phones.size (); i++) {
                        StringBuffer buffer = StreamSession.borrowStringBuffer ();
                        String num;
                        // A number gets a leading plus when startsWithNumber accepts it for 7 and
                        // it is at least 11 characters long, or when startsWithNumber accepts it
                        // for 380 or 99897.
                        if (((num = (String) phones.elementAt (i)).length () >= 11
                                && TextUtils.startsWithNumber (num, 7)) || TextUtils
                                .startsWithNumber (num, 380) || TextUtils.startsWithNumber (num, 99897))
                        {
                            buffer.append ('+');
                        }
                        contact.addString (115, fields[i], StreamSession.releaseString (buffer.append (num)));
                    }
                    contact.commit (); args[1] = CommandDispatcher.booleanTrue;
                } else {
                    // In read mode the list must support field 115 and at least one of the three
                    // name fields; otherwise the result is text 653 instead of a list.
                    if (hasContactFields (list = (ContactList) PIM.getInstance ().openPIMList (1, 1))) {
                        Vector results = StreamSession.borrowVector ();
                        Enumeration items = list.items ();
                        while (items.hasMoreElements ()) {
                            Contact contact;
                            if ((contact = (Contact) items.nextElement ()).countValues (115) > 0) {
                                String name = readContactName (contact, list); String[] phones = readPhones (contact);
                                MainController.onShow (); MainController.onResume ();
                                // An entry is kept only if it has a non-empty name and at least
                                // one usable number. Each kept entry is an array of the name and
                                // the phones array.
                                if (!StringUtil.isEmpty (name) && phones[0] != null) results
                                .addElement (TextUtils.objectArray (name, phones));
                            }
                        }
                        args[1] = results; return;
                    }
                    args[1] = GlobalState.getText (653);
                }
            } catch (Throwable error) {
                // Any failure, including one from opening the PIM list, replaces the result with
                // the formatted error text 654.
                args[1] = StringUtil.formatError (654, error);
            }
        } finally
        {
            try {
                // The close call is wrapped so that a list that was never opened, or a failing
                // close, cannot skip the release of lock 0.
                list.close ();
            } catch (Throwable ignored) {}
            CommandDispatcher.release (0);
        }
    }

    private static final boolean hasContactFields(ContactList list) {
        if (list.isSupportedField (115) && (list.isSupportedField (106) || list
                .isSupportedField (107) || list.isSupportedField (105))) return true; return false;
    }

    /**
     * Tries field 105 first, then 107, then joins the parts of array field 106. Each later source
     * is consulted only while the result is still empty, and a throwing read resets the result to
     * the empty text.
     */
    private static final String readContactName(Contact contact, ContactList list) {
        String defaultName = GlobalState.getEmptyText ();
        String result = defaultName;
        try {
            if (list.isSupportedField (105))
                result = StringUtil.intern (contact.getString (105, 0));
        } catch (Throwable ignored) { result = defaultName; }
        try {
            if (StringUtil.isEmpty (result) && list.isSupportedField (107))
                result = StringUtil.intern (contact.getString (107, 0));
        } catch (Throwable ignored) { result = defaultName; }
        if (StringUtil.isEmpty (result) && list.isSupportedField (106)) {
            StringBuffer buffer = StreamSession.borrowStringBuffer ();
            // The first non-empty part is appended after the empty text and each later part after
            // separator text 942, so no separator comes first.
            String[] names = StringUtil.trimAll (contact.getStringArray (106, 0));
            for (int i = 0; i < names.length; i++)
                if (TextUtils.isNotEmpty (names[i])) buffer
                .append (buffer.length () > 0 ? GlobalState.getText (942) : defaultName)
                .append (names[i]);
            result = StreamSession.releaseString (buffer);
        }
        // A name that starts with a NUL character is treated as two bytes per character and passed
        // through decodeOddChars.
        if (!StringUtil.isEmpty (result) && isNulPrefixed (result)) {
            result = decodeOddChars (result);
        }
        return result;
    }

    /**
     * Returns a three-element array filled in order with non-empty digit strings; unused slots
     * stay null, and any values beyond the third are ignored.
     */
    private static final String[] readPhones(Contact contact) {
        String[] result; int count = 0;
        result = new String[3];
        for (int j = 0; j < contact.countValues (115) && count < 3; j++) {
            String digits;
            if (TextUtils.isNotEmpty (digits = digitsOnly (contact.getString (115, j))))
                result[count++] = digits;
        }
        MainController.onResume ();
        return result;
    }

    /**
     * Keeps the digits and a plus sign only when nothing has been kept yet. For example, "+7 (12)
     * 3-4" becomes "+71234", and "1+2" becomes "12".
     */
    private static final String digitsOnly(String text) {
        StringBuffer buffer = StreamSession.borrowStringBuffer ();
        for (int i = 0; i < text.length (); i++) {
            char ch;
            if ((ch = text.charAt (i)) >= '0' && ch <= '9' || buffer
                    .length () == 0 && ch == '+') buffer.append (ch);
        }
        return StreamSession.releaseString (buffer);
    }

    private static final boolean isNulPrefixed(String text) {
        if (text.charAt (0) == 0) return true; return false;
    }

    // Keeps every second character, skipping NULs.
    private static final String decodeOddChars(String text) {
        // For example, "\0A\0B" becomes "AB": the characters at indexes 1 and 3 are kept, and
        // those at 0 and 2 are skipped.
        StringBuffer buffer = StreamSession.borrowStringBuffer ();
        for (int i = 1; i < text.length (); i += 2) {
            char ch;
            if ((ch = text.charAt (i)) != 0) buffer.append (ch);
        }
        return StreamSession.releaseString (buffer);
    }

    /**
     * Writes the name into the first supported field only. For array field 106 it uses element 1,
     * else element 0, else element 2, and leaves the other elements null.
     */
    private static final void writeContactValue(Contact contact, ContactList list, String name) {
        if (list.isSupportedField (106)) {
            String[] values = new String[list.stringArraySize (106)];
            if (list.isSupportedArrayElement (106, 1)) values[1] = name;
            else if (list.isSupportedArrayElement (106, 0)) values[0] = name;
            else if (list.isSupportedArrayElement (106, 2)) values[2] = name;
            contact.addStringArray (106, 0, values); return;
        } if (list.isSupportedField (107)) {
            contact.addString (107, 0, name); return;
        } if (list.isSupportedField (105))
            contact.addString (105, 0, name);
    }

    /**
     * Only the third parameter is URL-encoded; the others are appended raw between fixed resource
     * pieces. The resulting text goes to Command2 with code 17.
     */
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

    /**
     * ensureSlot must run before Command2 is created. Without slot 1171, isSlotEmpty reports true,
     * so uploadFile would skip sending and store no result.
     */
    public static final void startUpload(String login, String password, String path) {
        MainController.onShow (); MainController.onShow (); MainController.onShow (); ensureSlot ();
        new Command2 (17, TextUtils.objectArray (login, password, path));
    }

    /**
     * Slot layout: index 0 holds the final value (a String, a Throwable or null while pending),
     * and index 1 holds the progress percentage as an Integer.
     */
    private static final void ensureSlot() { GlobalState.setSlot (1171, new Object[] { null,
    CommandDispatcher.smallIntegers[0] }); }

    private static final void setSlotValue(Object value) { MainController.onStop (); Object[] slot = (Object[]) GlobalState.getSlot (1171); if (slot != null) slot[0] = value; }

    public static final Object getSlotValue() { Object[] slot; if ((slot = (Object[]) GlobalState.getSlot (1171)) == null) return null; return slot[0]; }

    public static final Object getSlotProgress() { Object[] slot; if ((slot = (Object[]) GlobalState.getSlot (1171)) == null) return null; return slot[1]; }

    /**
     * Divides by total plus one so that a zero total cannot divide by zero. For example, 1200 of
     * 3000 gives 120000 / 3001, which is 39.
     */
    private static final void setSlotProgress(int done, int total) { Object[] slot = (Object[]) GlobalState.getSlot (1171); if (slot != null) slot[1] = CommandDispatcher.integerOf ((done * 100) / (total + 1)); }

    /**
     * Also serves as the cancel signal for uploadFile: clearing slot 1171 stops the chunk loop and
     * suppresses the result.
     */
    private static final boolean isSlotEmpty() { if (GlobalState.getSlot (1171) == null) return true; return false; }

    public static final void runRequest(Object request)
    {
        MainController.onStop ();
        // A text request is fetched as a URL. Its response is checked by handleResponse, and any
        // failure is reported through logError.
        if ((request instanceof String))
        {
            HttpClient http = null;
            try {
                CommandDispatcher.acquire (0);
                // Any status other than 200 is turned into an exception, so the catch block
                // reports it like a network error.
                if ((http = HttpClient.openFollowingRedirects (request, null, 3)).execute () != 200) throw new Throwable ();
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
        // Only a three-element array of login, password and path is treated as an upload; arrays
        // of any other length are ignored.
        if ((args = (Object[]) request).length == 3) {
            MainController.onStop ();
            MainController.onStop (); String login = (String) args[0];
            MainController.onStop (); String password = (String) args[1];
            MainController.onStop (); String path = (String) args[2]; uploadFile (login, password, path);
        }
    }

    // Sends the file in chunks and reports progress through slot 1171; an emptied slot cancels the upload.
    private static final void uploadFile(String login, String password, String path) {
        MainController.onShow ();
        MainController.onShow ();
        MainController.onShow ();
        byte[] bytes = StreamSession.borrowBytes (3000);
        HttpClient http = null;
        FileConnection stream = null; InputStream in = null;
        try {
            CommandDispatcher.acquire (0);
            String encodedLogin = MainController.urlEncodeFlag (login, true);
            String filename = MainController.urlEncode (StringUtil
                    .substringFrom (path, 1 + path
                    .lastIndexOf ('/')));
            String encodedPassword = MainController.urlEncodeFlag (password, true);
            // Adds 28 to the three encoded lengths. The same header value is counted into both the
            // declared body length and the progress total.
            int header = 28 + encodedLogin.length () + filename
                    .length () + encodedPassword.length ();
            MainController.onShow (); MainController.onShow ();
            MainController.onShow ();
            // Uses the encoded file length rather than the raw size, because the file is written
            // encoded.
            int bodyLength = header + fileLength (path);
            int total;
            setSlotProgress (0, total = bodyLength + header);
            (http = HttpClient.createRaw (new ByteBuffer ()
                    .writeResource (1836469).writeResource (1050087).toText (), 3)).sendPostHeader (bodyLength).writeBuffer (new ByteBuffer ()
                    .writeQuad (15713).writeStringRaw (encodedLogin).writeQuad (4022822).writeStringRaw (encodedPassword)
                    .writeQuad (4023334)
                    .writeQuad (4023590)
                    .writeResource (460313).writeResource (460299)
                    .writeStringRaw (filename)
                    .writeQuad (4023846));
            setSlotProgress (header, total);
            // In this method, sent holds the raw file size. Progress inside the loop is measured
            // against it, not against total.
            int sent = (int) (stream = (FileConnection) MainController.openFetcher (path)).fileSize (); in = stream.openInputStream (); ByteBuffer out = new ByteBuffer ();
            int pos = 0;
            // The file is read in 600-byte chunks, matching fileLength, so the sum of the
            // per-chunk encoded sizes equals the body length already declared.
            while (pos < sent
                    && !isSlotEmpty ()) { out
                    .reset (); int i;
                out.readStream (in, i = TextUtils.min (sent - pos, 600));
                pos += i;
                // The borrowed 3000-byte array holds one encoded chunk at a time; only the count
                // returned by base64EncodeInto is written.
                http.write (bytes, out.base64EncodeInto (0, bytes, i));
                setSlotProgress (pos, sent); }
            // After a cancel, no request is executed and nothing is stored. A failure is likewise
            // stored in the slot only while the slot still exists.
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
    private static final int fileLength(String path) throws IOException {
        MainController.onShow ();
        byte[] bytes = StreamSession.borrowBytes (3000);
        FileConnection stream = null; InputStream in = null;
        int encoded;
        try {
            int length;
            // An empty or unreadable file is refused with an EOFException whose message is the
            // reported size.
            if ((length = (int) (stream = (FileConnection) MainController.openFetcher (path)).fileSize ()) <= 0) throw new EOFException (StringUtil.intern (Integer.toString (length)));
            in = stream.openInputStream (); ByteBuffer out = new ByteBuffer ();
            encoded = 0;
            int i;
            // Must keep the same 600-byte chunking as uploadFile; a different chunk size could
            // change the summed encoded length.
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

    /**
     * The value found is discarded. findValue throws when the expected children are missing, so
     * the notice appears only after a successful check.
     */
    private static final void handleResponse(ByteBuffer data) {
        XmlElement response = data.parseAdFromString (); findValue (response); StreamSession.showNotice (399);
    }

    /**
     * Walks the children from last to first until it has seen tag 395343 with value 198152 and
     * also some tag 263712, whose value is returned. It throws RuntimeException if the children
     * run out first.
     */
    private static final String findValue(XmlElement response) {
        String status = null; boolean found = false; Vector children;
        int i = (children = response.children).size ();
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
        // Hands the children vector back to the StreamSession pool, so the parsed response should
        // not be read again afterwards.
        StreamSession.returnVector (children); return status;
    }

    private static final void logError(Throwable error) {
        String desc = StringUtil.formatError (398, error);
        MainController.onShow ();
        StreamSession.showMessage (desc);
    }

    /**
     * Text that isSpecialString rejects is returned as a single word. Otherwise the text is cut at
     * each occurrence of text 1249966: the piece before it, and then the run from that occurrence
     * up to the next space, each become separate entries.
     */
    public static final Vector splitWords(String text) {
        MainController.onShow ();
        Vector words = StreamSession.borrowVector ();
        if (!isSpecialString (text)) words.addElement (text); else try {
            int start = 0; int sep; int last = sep = 0;
            while ((sep = text.indexOf (GlobalState.getText (1249966), start)) >= 0) {
                last = sep;
                if (start != sep) words.addElement (StringUtil.substring (text, start, sep));
                start = text.indexOf (' ', sep);
                // With no space after a separator, the rest of the text becomes the last entry and
                // the loop ends.
                if (start < 0) { words.addElement (StringUtil.substringFrom (text, sep)); break; }
                words.addElement (StringUtil.substring (text, sep, start));
            }
            // Appends the tail from the first space after the last separator. Any failure simply
            // returns the words collected so far.
            if ((sep = text.indexOf (32, last)) >= 0) words.addElement (StringUtil.substringFrom (text, sep));
        } catch (Throwable ignored) {
        } MainController.onInit (); return words;
    }

    /**
     * Requires the word from text 1249966 together with all six markers. isFormatB instead rejects
     * the last three markers, so the two formats never match the same text.
     */
    private static boolean isFormatA(String text) {
        MainController.onShow ();
        if (containsWord (text) && hasChar (text, 4028451) && hasChar (text, 4028710) && hasChar (text, 4028966) && hasChar (text, 1031302438) && hasChar (text, 1031367974) && hasChar (text, 1031040294)) return true; return false;
    }

    public static final String extractValue(String text)
    {
        String result;
        MainController.onShow ();

        try { if (isFormatA (text)) {
            int col1 = indexOfChar (text, 1031040294); int col2;
            // The value starts four characters after marker 1031040294 and ends at the next
            // sequence search result, or at the end of the text when there is none.
            String value = ((col2 = indexOfSeq (text, indexOfChar (text, 1031302438) + 4)) < 0 ? StringUtil
                    .substringFrom (text, col1 + 4) : StringUtil
                    .substring (text, col1 + 4, col2));
            result = decodeField (value);
            return result;
        } if (isFormatB (text))
            return GlobalState.getText (815);
        } catch (Throwable ignored)
        {
        }
        // Returned when the text matches neither format, or when anything in the parsing throws.
        return null;
    }

    private static int indexOfChar(String text, int textId) {
        MainController.onShow (); return GlobalState.indexOfId (text, textId);
    }

    /**
     * Searches for the string built from 1031302438 by toStringLong, starting at the given index,
     * and returns -1 when it is not found.
     */
    private static int indexOfSeq(String text, int from) {
        MainController.onShow ();
        return text.indexOf (StreamSession
                .toStringLong (1031302438L), from);
    }

    public static final int findIndex(String text, int textId)
    {
        MainController.onShow ();

        return GlobalState.indexOfText (text, textId);
    }

    private static final boolean containsWord(String text) { if (findIndex (text, 1249966) >= 0) return true; return false; }

    public static final boolean containsChar(String text, int textId) { if (GlobalState.indexOfText (text, textId) >= 0) return true; return false; }

    private static final boolean hasChar(String text, int textId) { if (indexOfChar (text, textId) >= 0) return true; return false; }

    /**
     * Accepts text containing the word from 1249966 plus either of the two marker trios, so it
     * matches both isFormatA and isFormatB text.
     */
    public static final boolean isSpecialString(String text) { if (containsWord (text))
        {
            if (hasChar (text, 4028451) && hasChar (text, 4028710) && hasChar (text, 4028966)) return true;
            if (hasChar (text, 1031302438) && hasChar (text, 1031367974) && hasChar (text, 1031040294))
                return true;
        }
        return false;
    }

    private static boolean isFormatB(String text) {
        MainController.onShow ();
        if (containsWord (text)
                && hasChar (text, 4028451) && hasChar (text, 4028710) && hasChar (text, 4028966)
                && !hasChar (text, 1031302438)
                && !hasChar (text, 1031367974)
                && !hasChar (text, 1031040294))
            return true;
        return false;
    }

    /**
     * Returns the original string when the needle is absent. Otherwise every non-overlapping
     * occurrence is replaced, scanning left to right from just past each match.
     */
    private static String replaceToken(String text, int needleId, int replacementId) {
        String needle;
        MainController.onShow (); if (text.indexOf (
                needle = GlobalState.getText (needleId)) < 0) return text;
        String repl = GlobalState.getText (replacementId); StringBuffer buffer = StreamSession.borrowStringBuffer ();
        int pos = 0;
        int found;
        while (
                (found = text.indexOf (needle, pos)) >= 0) {
            buffer
                    .append (StringUtil.substring (text, pos, found)); buffer.append (repl);
            pos = found + needle.length (); }
        buffer.append (StringUtil.substringFrom (text, pos)); return StreamSession.releaseString (buffer);
    }

    /**
     * Encodes the text as UTF-8 and writes it through writeBufferShortLen into a new buffer.
     */
    public static final ByteBuffer encodeString(String text) { return new ByteBuffer ()
                .writeBufferShortLen (encodeUtf8 (text)); }

    /**
     * Never emits four-byte forms, since each UTF-16 unit is encoded on its own. For example, 'é'
     * (233) becomes 195 and then 169, because 233 >> 6 is 3 and 233 & 63 is 41.
     */
    public static final ByteBuffer encodeUtf8(String text)
    {
        MainController.onShow ();
        ByteBuffer buffer = new ByteBuffer ();
        int i = text.length (); for (int j = 0; j < i; j++) {
            int cp;
            if ((cp = text.charAt (j) & 0xFFFF) < 128) buffer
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

    /**
     * Text matching 1094795585 decodes to the empty text. Otherwise the three token replacements
     * run in order, then Base64 decoding, then UTF-8 decoding.
     */
    private static String decodeField(String text) {
        MainController.onShow ();
        if (StringUtil.matchesLong (text, 1094795585L)) { return GlobalState.getEmptyText(); }
        return decodeUtf8 (CommandDispatcher.decodeBase64 (
                replaceToken (
                replaceToken (
                replaceToken (text, 201409, 65752),
                201412, 65547), 201415, 65552)));
    }

    /**
     * Decides the sequence length from the lead byte alone, reading one to three more bytes. For
     * example, 195 and then 169 gives (3 << 6) + 41, which is 233, 'é'.
     */
    private static String decodeUtf8(ByteBuffer data) { StringBuffer buffer = StreamSession
                .borrowStringBuffer ();
        while (data.size > 0) {
            int b0;
            int b1 = (b0 = data.readUnsignedByte ()) > 127 ? data
                    .readUnsignedByte () : 0;
            int b2 = b0 > 223 ? data.readUnsignedByte () : 0;
            int b3 = b0 > 239 ? data.readUnsignedByte () : 0;
            char localCharacter = b0 < 128 ? (char) b0 : b0 < 224 ? (char) ((b0 - 192 << 6) + (b1 - 128)) : b0 < 240 ? (char) ((b0 - 224 << 12) + (b1 - 128 << 6) + (b2 - 128)) : (char) ((b0 - 240 << 18) + (b1 - 128 << 12) + (b2 - 128 << 6) + (b3 - 128));

            buffer.append (localCharacter); }
        return StreamSession.releaseString (buffer);
    }

    /**
     * Returns the total sequence length, 2 to 4, when the lead byte and the peeked continuation
     * bytes are well formed. It returns 0 for lead bytes below 127 and -1 otherwise, including
     * when too few bytes remain.
     */
    private static int utf8SequenceLength(ByteBuffer data, int first) {
        int maxAhead;
        if ((first & 0xF0) == 240) { maxAhead = 3; } else if ((first & 0xE0) == 224) { maxAhead = 2; } else { if ((first & 0xC0) != 192) { if (first < 127) return 0; return -1;
            }
            maxAhead = 1; }

        if (data.size < maxAhead) return -1; for (int i = 0; i < maxAhead; i++) if ((data
                .peekUnsignedByte (i) & 0xC0) != 128)
                return -1;
        return maxAhead + 1;
    }

    /**
     * Malformed input is mapped through codepageToChar; three- and four-byte sequences are skipped
     * and read as '?'. For example, 208 and then 159 gives (16 << 6) + 31, which is 1055.
     */
    public static final char readUtf8Char(ByteBuffer data) {
        int b0;
        int res = utf8SequenceLength (data, b0 = data.readUnsignedByte ());
        if (res == -1) return TextUtils.codepageToChar (b0);
        if (res == 0) { return (char) b0; }
        if (res == 2)
            return (char) ((b0 - 192 << 6) + (data.readUnsignedByte () - 128));
        for (int i = 0; i < res - 1; i++) data.readUnsignedByte ();
        return '?';
    }

    public static final String unescapeUnicode(String text) {
        StringBuffer buffer = StreamSession.borrowStringBuffer ();
        if ((text == null) || (text.length () == 0)) return 
            GlobalState.getEmptyText();
        boolean flag = false;
        for (int i = 1; i < text.length (); i++)
            if (((text.charAt (i - 1) == '%') || (text
                    .charAt (i - 1) == '\\')) && (text
                    .charAt (i) == 'u')) {
                int j = Math.min (i + 5, text.length ());
                char c;
                try { c = (char) Integer.parseInt (text
                        .substring (i + 1, j), 16);
                } catch (NumberFormatException e) { buffer.append (text.charAt (i - 1)); flag = false; continue; }
                buffer.append (c);
                flag = j == text.length ();
                i = j;
            } else if ((text.charAt (i - 1) == '%') && (text
                    .charAt (i) == '%')) {
                // A doubled percent sign is consumed as a pair, emitting one percent sign.
                i++;
                buffer.append (text.charAt (i - 1));
            } else {
                buffer.append (text.charAt (i - 1));
                flag = false;
            }
        if (!flag) {
            buffer.append (text.charAt (text.length () - 1));
        }
        return StreamSession.releaseString (buffer);
    }

    /**
     * Percent escapes are collected as bytes in pending and decoded as UTF-8 together, so "%C3%A9"
     * gives 'é'. Each escape takes up to two characters found in text 1447910.
     */
    public static final String decodePercent(String text) {
        if (!TextUtils.isNotEmpty (text)) return text;
        String hex = GlobalState.getText (1447910); StringBuffer out = StreamSession.borrowStringBuffer (); ByteBuffer pending = new ByteBuffer ();
        for (int i = 0; i < text.length (); i++) { char ch;
            if ((ch = text.charAt (i)) == '%') {
                int j = i + 1;
                int remaining = 2;
                boolean valid = true;
                StringBuffer part = StreamSession.borrowStringBuffer ();
                for (; j < text.length (); j++) {
                    char next;
                    // An escape followed by 'u', or by a character outside that set within its two
                    // digits, is invalid. The percent sign is then emitted as is, and the
                    // following characters are handled normally.
                    if ((next = text.charAt (j)) == 'u') { valid = false; break; }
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

    /**
     * Decodes and resets the pending bytes. If the UTF-8 charset is unavailable, it returns the
     * empty text and leaves the bytes in place.
     */
    private static String decodeUtf8Chunk(ByteBuffer data) {
        String result = GlobalState.getEmptyText();
        try {
            result = new String (data.data,
                    0, data.size, "UTF-8");
            data.reset(); } catch (UnsupportedEncodingException e) { }
        return result;
    }
}
