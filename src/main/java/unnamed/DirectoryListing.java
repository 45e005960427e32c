/*
 * Serves three separate UI jobs through shared static state and GlobalState slots. An instance
 * holds one path for a file browser, and listEntries lists either the file system roots or that
 * directory's contents. The static login methods run a two-step web handshake: startWebLogin
 * queues a Command2 with an Object[] whose slot 1 selects the step, and connect posts a login
 * request or a signed session request, then hands the parsed XML reply to a response handler. That
 * handler may queue the next step, store connection parameters on the ClientSession, or restart
 * the login after correcting the clock offset. The letter methods fill the compose slots
 * (recipient, copy, subject, body, attachment lists), and readLetterForm copies the top window's
 * fields back into those slots and raises the dirty flag when any differ.
 */
package unnamed;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;

public final class DirectoryListing
{
        public String path;

        public DirectoryListing()
        {
        }

        /**
         * Does nothing more when StringUtil.isSupported() is false, leaving path null. A file path
         * is cut back to its directory. An empty path falls back to the same root value that
         * listEntries tests for.
         */
        public DirectoryListing(String path)
        {
                MainController.onShow();

                if (StringUtil.isSupported())
                {
                        // The search for '/' starts at length-2, so a trailing slash is skipped;
                        // the cut is at one past the last '/' found, so the directory keeps its
                        // closing slash.
                        this.path = TextUtils.isNotEmpty(path) ? (StringUtil.isDirectoryPath(path) ? path : StringUtil.substringTo(path, 1 + path.lastIndexOf('/', path.length()-2))) : StreamSession.toStringLong(47L);
                }
        }

        /**
         * Returns a borrowed Vector of entry names; failures do not throw but appear as an extra
         * first entry built from the Throwable.
         */
        public final Vector listEntries()
        {
                Vector result = StreamSession.borrowVector();

                // The root value means there is no directory to open, so the registered file
                // system roots are listed instead, unsorted and without the header entry.
                if (StringUtil.sameText(this.path, StreamSession.toStringLong(47L)))
                {
                        try
                        {
                                for (Enumeration e = FileSystemRegistry.listRoots(); e.hasMoreElements(); )
                                {
                                        result.addElement(StringUtil.intern((String)e.nextElement()));
                                }
                        }
                        catch (Throwable x)
                        {
                                DirectoryListing.addErrorEntry(result, x);
                        }
                }
                else
                {
                        FileConnection conn = null;

                        try
                        {
                                // The connection is assigned inside the loop header so that
                                // finally can still close it if list() throws.
                                for (Enumeration e = (conn = (FileConnection)MainController.openFetcher(StringUtil.prefixText(1053327, this.path))).list(); e.hasMoreElements(); )
                                {
                                        result.addElement(StringUtil.intern((String)e.nextElement()));
                                }

                                // Sorting runs only when the whole listing succeeded; on failure
                                // the names read before the error stay in read order.
                                UiActions.sortPaths(result);
                        }
                        catch (Throwable x)
                        {
                                DirectoryListing.addErrorEntry(result, x);
                        }
                        finally
                        {
                                // Inserting at index 0 after the catch puts this text ahead of any
                                // error entry, so a failed directory listing starts with the
                                // header and then the error.
                                MainController.closeFetcher(conn);

                                result.insertElementAt(GlobalState.getText(201356), 0);
                        }
                }

                MainController.onInit();

                return result;
        }

        /**
         * Inserts at the front so the caller sees the error before any names already gathered.
         */
        private static void addErrorEntry(Vector list, Throwable error)
        {
                list.insertElementAt(StringUtil.describe(error), 0);
        }

        /**
         * Set by updateSelection to record which button of the letter form was chosen: the one at
         * item 0 for this flag, the one at item 2 for the next.
         */
        private static boolean toButtonChosen;
        private static boolean copyButtonChosen;
        /**
         * Raised by readLetterForm when a form value differs from its stored slot; cleared only by
         * showLetter.
         */
        private static boolean dirty;

        /**
         * Attachment records for the next showLetter; each element is a String[] whose slots 6, 0
         * and 2 give the id, name and size.
         */
        private static Object[] attachments;

        /**
         * Last recipient and copy texts seen by refreshSelection, kept to detect when the form
         * fields change.
         */
        private static String lastTo;
        private static String lastCopy;

        /**
         * Queues step 0 of the handshake with slots [client, 0, name, password], which connect
         * reads as input[0] to input[3].
         */
        public static final void startWebLogin(ClientSession client)
        {
                new Command2(31, TextUtils.objectArray(client, CommandDispatcher.integerOf(0), client.name, client.getPassword()));
        }

        // Sends the login request, or the signed session start request when a session key is already known.
        public static final void connect(Object[] input)
        {
                // Slot 1 selects the step: 0 posts the login, any other value sends the session
                // request. With a stored secret, slot 1 is forced to 1, so the login post is
                // skipped and failures are handled the non-auth way.
                ClientSession client = (ClientSession)input[0];
                boolean expectAuth = true;

                if ((client.sessionSecret != null) && (client.sessionSecret.length() > 0))
                {
                        expectAuth = false;

                        input[1] = new Integer(1);
                }

                HttpClient conn = null;

                try
                {
                        // Slot 0 of CommandDispatcher is held for the whole exchange; finally
                        // releases it on every path, returns included.
                        CommandDispatcher.acquire(0);

                        String devKey = GlobalState.getText(1052927);

                        Object mode = input[1];
                        MainController.tick();

                        int status;

                        if (((Integer)mode).intValue() == 0)
                        {
                                // The phase values 30, 40, 50 and 60 mark progress through the
                                // handshake; each change sets redrawPending so the screen shows
                                // it.
                                client.phase = 30;

                                Action.redrawPending = true;

                                conn = HttpClient.create(GlobalState.getText(2756773), client, 0);
                                conn.setMethod(StreamSession.toStringLong(1414745936L));

                                ByteBuffer body;

                                (body = (new ByteBuffer()).writeResource(397558)).writeStringRaw(devKey);

                                body.writeResource(2560207);

                                // The form body carries input[2] and input[3], the name and
                                // password placed by startWebLogin.
                                body.writeObject(input[2]).writeResource(332277).writeObject(input[3]);

                                conn.setHeaderByKey(790262, 2166485);

                                conn.write(body.data, body.size);

                                // Any status other than 200 falls through to the Throwable thrown
                                // below, carrying the status number as its message.
                                if ((status = conn.execute()) == 200)
                                {
                                        client.phase = 40;

                                        Action.redrawPending = true;

                                        // handleLoginResponse may queue step 1, end the session,
                                        // or throw; a throw lands in the catch below and is
                                        // reported as a failure.
                                        handleLoginResponse(input, (new ByteBuffer(conn)).parseAdFromString());

                                        return;
                                }
                        }
                        else
                        {
                                client.phase = 50;

                                Action.redrawPending = true;

                                // A known session secret means the request is signed with it and
                                // needs no password.
                                if (!expectAuth)
                                {
                                        // Seconds since the epoch, moved by the server clock
                                        // offset that handleSessionResponse stores on a 400 reply;
                                        // with offset 10 and a local clock of 1000, the timestamp
                                        // is 990.
                                        String timestamp = StringUtil.intern(String.valueOf((System.currentTimeMillis() / 1000L) - client.serverTimeOffset));

                                        // The signature base joins the URL-encoded target URL with
                                        // the URL-encoded query string, and that query holds the
                                        // web token and timestamp.
                                        String signatureBase = (new ByteBuffer()).writeEncodedValue(332286).writeStringRaw(MainController.urlEncodeFlag(GlobalState.getText(2953487), false)).writeEncodedValue(65730).writeStringRaw(MainController.urlEncodeFlag((new ByteBuffer()).writeEncodedValue(132614).writeStringRaw(MainController.urlEncodeFlag(client.webToken, false)).writeEncodedValue(2036144).writeEncodedValue(266656).writeStringRaw(timestamp).toStringAndClear(), false)).toStringAndClear();

                                        // The POST body repeats that same query and appends the
                                        // Base64 HMAC-SHA256 of the signature base, keyed with the
                                        // session secret and URL-encoded.
                                        byte[] body = (new ByteBuffer()).writeEncodedValue(132614).writeStringRaw(MainController.urlEncodeFlag(client.webToken, false)).writeEncodedValue(2036144).writeEncodedValue(266656).writeStringRaw(timestamp).writeEncodedValue(790948).writeStringRaw(MainController.urlEncodeFlag((new ByteBuffer()).writeBytes(StreamSession.hmacSha256(client.sessionSecret.getBytes(), client.sessionSecret.length(), signatureBase.getBytes(), signatureBase.length())).toBase64(), false)).toByteArray();

                                        // The body length is passed before writing so the request
                                        // can declare it.
                                        conn = HttpClient.createRaw(GlobalState.getText(2953487), 0).sendPreparedRequest(body.length, 1414745936, 328338).write(body, body.length);
                                }
                                else
                                {
                                        String query;

                                        // Builds the request URL (target, '?', query) and keeps
                                        // the query separately for signing. The query takes values
                                        // from input[3] and input[4], which handleLoginResponse
                                        // placed, together with the developer key, and the URL
                                        // ends with the signature parameter name.
                                        ByteBuffer request = (new ByteBuffer()).writeResource(2953487).writeByte(63).writeStringRaw(query = (new ByteBuffer()).writeResource(132614).writeObject(input[3]).writeResource(856380).writeStringRaw(StringUtil.intern(String.valueOf(4000))).writeResource(790857).writeStringRaw(MainController.urlEncodeFlag("ICQ J2ME Client", true)).writeResource(987477).writeStringRaw(StringUtil.intern(String.valueOf(0))).writeResource(528740).writeStringRaw(StringUtil.intern(String.valueOf(20500))).writeResource(397519).writeResource(200956).writeStringRaw(devKey).writeResource(921964).writeStringRaw(StringUtil.intern(String.valueOf(0))).writeResource(921978).writeStringRaw(StringUtil.intern(String.valueOf(0))).writeResource(921992).writeStringRaw(StringUtil.intern(String.valueOf(0))).writeResource(659862).writeResource(266656).writeObject(input[4]).readRemainingAscii()).writeResource(790948);

                                        // The signed text is the fixed prefix, the encoded URL,
                                        // '&' and the encoded query, so both parts must match what
                                        // is sent.
                                        String signatureBase = (new ByteBuffer()).writeResource(266746).writeStringRaw(MainController.urlEncodeFlag(GlobalState.getText(2953487), false)).writeByte(38).writeStringRaw(MainController.urlEncodeFlag(query, false)).readRemainingAscii();

                                        Object secret = input[5];
                                        MainController.tick();
                                        String sessionSecret = (String)secret;

                                        Object password = input[6];
                                        MainController.tick();

                                        // The signing key is itself an HMAC: input[5] hashed with
                                        // input[6] as key, the password carried over from step 0.
                                        // That key then signs the base, and the result is appended
                                        // to the URL. The request has no body, so its length is 0.
                                        conn = HttpClient.createRaw(request.writeStringRaw(hmacBase64(signatureBase, hmacBase64(sessionSecret, (String)password))).readRemainingAscii(), 0).sendPreparedRequest(0, 5522759, 328338);
                                }

                                if ((status = conn.execute()) == 200)
                                {
                                        client.phase = 60;

                                        Action.redrawPending = true;

                                        // The body is read in full before parsing;
                                        // handleSessionResponse may store parameters, restart the
                                        // login or throw.
                                        handleSessionResponse(input, (conn.readFixedBody()).parseAdFromString());

                                        return;
                                }
                        }

                        throw new Throwable(StringUtil.intern(Integer.toString(status)));
                }
                catch (Throwable x)
                {
                        // Failures during the login step, and I/O failures at any step, go to the
                        // client. Any other failure of the signed request instead stores a
                        // GlobalState value and dispatches an action.
                        if (expectAuth || (x instanceof IOException))
                        {
                                reportFailure(input, x);
                        }
                        else
                        {
                                GlobalState.setInt(4406, 854);

                                ActionRouter.dispatch(0xc6);
                        }
                }
                finally
                {
                        try
                        {
                                // conn is still null if the failure came before a connection was
                                // made; the resulting exception is swallowed so the release below
                                // always runs.
                                conn.close();
                        }
                        catch (Throwable ignored)
                        {
                        }

                        CommandDispatcher.release(0);
                }
        }

        /**
         * Returns the Base64 HMAC-SHA256 of message using key; connect nests two calls to derive a
         * signing key from the password.
         */
        private static final String hmacBase64(String message, String key)
        {
                MainController.onShow();
                MainController.onShow();

                return (new ByteBuffer()).writeBytes(StreamSession.hmacSha256(key.getBytes(), key.length(), message.getBytes(), message.length())).toBase64();
        }

        /**
         * Reads the status from the reply. On 200 it queues step 1 with the reply's values, and on
         * 330 it ends the session and reports failed auth. Any other status throws, and connect
         * reports that as a login failure.
         */
        private static final void handleLoginResponse(Object[] input, XmlElement element)
        {
                int status;

                if ((status = Integer.parseInt(StringUtil.bufferText(element.findChildByCode(659919).text))) == 200)
                {
                        // The remaining values are read from this child element; the second value
                        // comes from one level deeper.
                        element = element.findChildByCode(262156);

                        // Slots 2 to 5 take the four reply values and slot 6 takes the password
                        // from input[3]; connect later reads 3 and 4 into the query and 5 and 6
                        // for the signing key.
                        new Command2(31, TextUtils.objectArray(input[0], CommandDispatcher.integerOf(1), StringUtil.bufferText(element.findChildByCode(463321).text), StringUtil.bufferText(element.findChildByCode(330091).findChildByCode(65538).text), StringUtil.bufferText(element.findChildByCode(528864).text), StringUtil.bufferText(element.findChildByCode(856552).text), input[3]));

                        return;
                }
                else if (status == 330)
                {
                        ((ClientSession)input[0]).stopSession();

                        ((ClientSession)input[0]).onAuthFailed();

                        // Clearing slot 0 drops the client reference from the command's array once
                        // the session is ended.
                        input[0] = null;

                        return;
                }

                throw new RuntimeException(StringUtil.intern(Integer.toString(status)));
        }

        /**
         * The child element is looked up before the status is read, since both the 200 and 400
         * branches read values from it.
         */
        private static final void handleSessionResponse(Object[] input, XmlElement element)
        {
                XmlElement extra = element.findChildByCode(262156);

                int status;

                if ((status = Integer.parseInt(StringUtil.bufferText(element.findChildByCode(659919).text))) == 200)
                {
                        String port;

                        // A reported port of 443 is replaced by 5190 before the host string is
                        // built, e.g. "host" with 443 becomes "host:5190".
                        if ((port = StringUtil.bufferText(extra.findChildByCode(266647).text)).equals("443"))
                        {
                                port = "5190";
                        }

                        ClientSession client = (ClientSession)input[0];

                        Object login = input[2];
                        MainController.tick();
                        String user = (String)login;

                        String server = StringUtil.bufferText(extra.findChildByCode(266720).text);

                        // pendingParams becomes three strings: the user from input[2],
                        // "server:port", and a third reply value.
                        client.pendingParams = TextUtils.stringArray(user, StreamSession.releaseString(StreamSession.borrowStringBuffer().append(server).append(':').append(port)), StringUtil.bufferText(extra.findChildByCode(397141).text));

                        return;
                }
                else if (status == 400)
                {
                        // A 400 reply carries the server's time in seconds. The offset is local
                        // seconds minus that, e.g. 1000 - 990 = 10, and connect subtracts it from
                        // later timestamps.
                        long serverTime = Long.parseLong(StringUtil.bufferText(extra.findChildByCode(133459).text));

                        ((ClientSession)input[0]).serverTimeOffset = ((int)((System.currentTimeMillis() / 1000L) - serverTime));

                        // Restarts from step 0. connect forces step 1 again whenever the session
                        // secret is still set, so the signed request is retried with the corrected
                        // time.
                        DirectoryListing.startWebLogin((ClientSession)input[0]);

                        return;
                }

                // Other statuses throw, and connect catches the throw.
                throw new RuntimeException(StringUtil.intern(Integer.toString(status)));
        }

        private static final void reportFailure(Object[] input, Throwable error)
        {
                ((ClientSession)input[0]).onWebLoginFailed(error);
        }

        /**
         * fillLetter clears the attachment list, so the files are stored only after it returns;
         * the next showLetter then lists them.
         */
        public static final int startLetter(String to, String subject, String text, Object[] files)
        {
                fillLetter(to, null, subject, text);

                attachments = files;

                return 54;
        }

        /**
         * Stores the recipient, copy and subject in slots 1229, 1232 and 1230, and the composed
         * body in 1231. A null subject or text becomes empty, and both address counters are reset
         * to 0. Returns 54, as startLetter does.
         */
        public static final int fillLetter(String to, String copy, String subject, String text)
        {
                DirectoryListing.attachments = null;

                MainController.onShow();
                MainController.onShow();

                // These counters pair with slots 1229 and 1232 in storeCountedValue.
                GlobalState.setInt(1380, 0);
                GlobalState.setInt(1379, 0);
                GlobalState.setText(1229, to);
                GlobalState.setText(1232, copy);
                GlobalState.setText(1230, TextUtils.nullToEmpty(subject));

                // Despite the name, this is the empty text, used when an optional header line is
                // switched off.
                String appName = GlobalState.getEmptyText();

                // Each optional line comes from its own text slot, switched on by its own flag,
                // and ends with a newline, so the body starts with zero, one or two such lines
                // before the caller's text.
                String firstLine = GlobalState.isSet(92) ? StreamSession.releaseString(StreamSession.borrowStringBuffer().append(GlobalState.getText(93)).append('\n')) : appName;
                String secondLine = GlobalState.isSet(94) ? StreamSession.releaseString(StreamSession.borrowStringBuffer().append(GlobalState.getText(95)).append('\n')) : appName;

                StringBuffer result = StreamSession.borrowStringBuffer().append(firstLine).append(secondLine).append(TextUtils.nullToEmpty(text));

                // The trailing text from slot 731 is added unless slot 1360 holds 500001.
                if (GlobalState.getInt(1360) != 500001)
                {
                        result.append(GlobalState.getText(731));
                }

                GlobalState.setBuffer(1231, result);

                return 54;
        }

        /**
         * Rebuilds the letter window and clears dirty, so later edits are measured against a fresh
         * start. Each stored attachment becomes a toggle item.
         */
        public static final void showLetter()
        {
                DirectoryListing.dirty = false;

                GlobalState.setFlag(1401, false);

                ScrollMenu list = WindowManager.createWindow(3714);

                if (DirectoryListing.attachments != null)
                {
                        for (int i = 0; i < DirectoryListing.attachments.length; i++)
                        {
                                String[] file = (String[])DirectoryListing.attachments[i];

                                DirectoryListing.addAttachment(list, file[6], file[0], file[2]);
                        }
                }

                // Items are added before the window is shown, so it opens with all attachments
                // present.
                WindowManager.addWindow(list);
        }

        /**
         * Returns 0xc1 only when the selected item has code 193; it first records which button it
         * is and saves the form. Otherwise returns 0.
         */
        public static final int updateSelection()
        {
                TextLayout current = WindowManager.topSelectedItem();

                if (193 == current.code)
                {
                        Vector items = WindowManager.topWindow().items;

                        // The form layout is fixed: items 0 and 2 are the recipient and copy
                        // buttons, and items 1 and 3 hold their values.
                        DirectoryListing.toButtonChosen = (current == items.elementAt(0));

                        DirectoryListing.copyButtonChosen = (current == items.elementAt(2));

                        DirectoryListing.readLetterForm();

                        return 0xc1;
                }

                return 0;
        }

        /**
         * Returns 12 when the form matches the stored slots and 0 when something changed, after
         * saving the current values.
         */
        public static final int checkDirty()
        {
                DirectoryListing.readLetterForm();

                if (!DirectoryListing.dirty)
                {
                        return 12;
                }

                return 0;
        }

        /**
         * Runs when returning to the letter form. It stores any changed recipient or copy value
         * and rebuilds the window if either changed. If slot 1271 holds a value, it consumes that
         * value, checks the recipients and returns 0x52; otherwise it returns 0.
         */
        public static final int refreshSelection()
        {
                boolean changed = false;

                Vector entries = WindowManager.topWindow().items;

                // Each value item's data is an Object[] whose first element is the field text.
                String first = (String)((Object[])((TextLayout)entries.elementAt(1)).data)[0];

                String second = (String)((Object[])((TextLayout)entries.elementAt(3)).data)[0];

                if (!StringUtil.sameText(first, DirectoryListing.lastTo))
                {
                        DirectoryListing.lastTo = first;

                        DirectoryListing.storeCountedValue(1379, 1229, first);

                        changed = true;
                }

                if (!StringUtil.sameText(second, DirectoryListing.lastCopy))
                {
                        DirectoryListing.lastCopy = second;

                        DirectoryListing.storeCountedValue(1380, 1232, second);

                        changed = true;
                }

                // Rebuilding the window also clears dirty and re-adds the stored attachments.
                if (changed)
                {
                        DirectoryListing.showLetter();
                }

                // Slot 1271 is emptied before use, so its value is handled once.
                if (TextUtils.isNotEmpty(first = GlobalState.getText(1271)))
                {
                        GlobalState.setText(1271, GlobalState.getEmptyText());

                        QueryTask.pendingToken = first;

                        // The result is ignored here; if there are no recipients, the error
                        // handling inside still runs.
                        DirectoryListing.validateEntries();

                        return 0x52;
                }

                return 0;
        }

        /**
         * Saves the form, then splits the recipient text on ';', ',' and ' ', keeping non-empty
         * tokens. With none, it returns CommandDispatcher.handleError(730); otherwise 0.
         */
        public static final int validateEntries()
        {
                DirectoryListing.readLetterForm();

                Vector list = StreamSession.borrowVector();

                StringBuffer input = StreamSession.borrowStringBuffer();

                String value = TextUtils.nullToEmpty(GlobalState.getText(1229));

                // Running to i == len adds a ';' sentinel, so the text after the last separator,
                // e.g. "c" in "a,c", is still taken as a token.
                for (int i = 0, len = value.length(); i <= len; i++)
                {
                        char ch = (i == len) ? ';' : value.charAt(i);

                        if ((ch == ';') || (ch == ',') || (ch == ' '))
                        {
                                String token;

                                // Adjacent separators, as in "a, b", give empty pieces, and these
                                // are skipped.
                                if (!StringUtil.isEmpty(token = StreamSession.takeString(input, false)))
                                {
                                        list.addElement(token);
                                }
                        }
                        else
                        {
                                input.append(ch);
                        }
                }

                if (TextUtils.sizeOrZero(list) == 0)
                {
                        return CommandDispatcher.handleError(730);
                }

                return 0;
        }

        /**
         * The chosen entry's id is data[1]. If an enabled toggle already has that label,
         * containsEntry ticks it again; otherwise a new toggle is added with the full id as its
         * label base and an empty size.
         */
        public static void addChosenFile(ScrollMenu menu, Object entry)
        {
                TextLayout current = (TextLayout)entry;

                String id = (String)((Object[])current.data)[1];

                Vector entries = enabledEntries(menu);

                if (!DirectoryListing.containsEntry(entries, id))
                {
                        addAttachment(menu, id, null, GlobalState.getEmptyText());
                }
        }

        /**
         * Keeps only entries whose data is Boolean true, in the input order.
         */
        private static Vector selectedEntries(Vector list)
        {
                Vector result = new Vector(list.size());

                for (Enumeration e = list.elements(); e.hasMoreElements(); )
                {
                        TextLayout entry;
                        Object temp;

                        if (((temp = (entry = (TextLayout)e.nextElement()).data) instanceof Boolean) && ((Boolean)temp).booleanValue())
                        {
                                result.addElement(entry);
                        }
                }

                return result;
        }

        /**
         * Collects items of type 2 with non-null data. The walk runs from the end, so the result
         * is in reverse menu order.
         */
        private static Vector enabledEntries(ScrollMenu menu)
        {
                Vector result = StreamSession.borrowVector();
                Vector items = menu.items;

                int i = items.size();

                while (--i >= 0)
                {
                        TextLayout item;

                        if (((item = (TextLayout)items.elementAt(i)).data != null) && (2 == item.type))
                        {
                                result.addElement(item);
                        }
                }

                return result;
        }

        /**
         * Matches by label, which holds the attachment id. A match also sets its data to true, so
         * a found entry ends up selected.
         */
        private static boolean containsEntry(Vector items, String id)
        {
                for (Enumeration e = items.elements(); e.hasMoreElements(); )
                {
                        TextLayout entry;

                        if (StringUtil.sameText((entry = (TextLayout)e.nextElement()).label, id))
                        {
                                entry.setData(new Boolean(true));

                                return true;
                        }
                }

                return false;
        }

        /**
         * Builds a toggle item showing the name (or the id from its last '/') followed by a space
         * and the size. It then sets the item's label to the full id, which containsEntry and
         * readLetterForm rely on.
         */
        private static void addAttachment(ScrollMenu menu, String id, String name, Object size)
        {
                TextLayout entry;

                // A given name is shown whole. Without one, the id is shown from its last '/',
                // e.g. offset 2 for "/x/a.txt", or from 0 when it has no '/'.
                int offset = (name != null) ? 0 : id.lastIndexOf('/');

                if (-1 == offset)
                {
                        offset = 0;
                }

                String label = (name != null) ? name : StringUtil.substringFrom(id, offset);

                (entry = TextLayout.createToggle(StreamSession.releaseString(StreamSession.borrowStringBuffer().append(label).append(' ').append((size != null) ? size.toString() : GlobalState.getEmptyText())), true)).label = id;

                menu.addItem(entry);
        }

        /**
         * Copies the top window into the letter slots and sets dirty if any slot changes. Type-15
         * items fill recipient, copy, subject and body in that order. Selected attachment ids
         * starting with '/' are URL-encoded and joined by spaces; the others are joined by commas.
         */
        private static void readLetterForm()
        {
                String[] values = new String[4];
                int index = 0;
                ScrollMenu parent = WindowManager.topWindow();

                for (Enumeration e = parent.items.elements(); e.hasMoreElements(); )
                {
                        TextLayout entry;

                        if ((entry = (TextLayout)e.nextElement()).type == 15)
                        {
                                Object[] data = (Object[])entry.data;

                                if (null != data[0])
                                {
                                        values[index] = StringUtil.intern((String)data[0]);
                                }

                                // The index moves past null fields too, so each value keeps its
                                // position, e.g. a null copy field leaves values[1] null and the
                                // subject still goes to values[2].
                                index++;
                        }
                }

                StringBuffer paths = StreamSession.borrowStringBuffer();

                StringBuffer directories = StreamSession.borrowStringBuffer();

                for (Enumeration e = selectedEntries(enabledEntries(parent)).elements(); e.hasMoreElements(); )
                {
                        String resource;

                        // Ids with a leading '/' are file paths and each gets a trailing space,
                        // e.g. "/a /b "; other ids form a list like "x,y".
                        if ((resource = ((TextLayout)e.nextElement()).label).startsWith("/"))
                        {
                                paths.append(MainController.urlEncode(resource)).append(' ');
                        }
                        else
                        {
                                if (directories.length() != 0)
                                {
                                        directories.append(',');
                                }

                                directories.append(resource);
                        }
                }

                // The comparison must run before the slots are overwritten below, or every value
                // would match itself.
                if (!DirectoryListing.isSlotUnchanged(1229, values[0]) || !DirectoryListing.isSlotUnchanged(1232, values[1]) || !DirectoryListing.isSlotUnchanged(1230, values[2]) || !DirectoryListing.isSlotUnchanged(1231, values[3]) || !DirectoryListing.isSlotUnchanged(1263, StringUtil.intern(directories.toString())) || !DirectoryListing.isSlotUnchanged(1262, StringUtil.intern(paths.toString())))
                {
                        DirectoryListing.dirty = true;
                }

                // Every slot is rewritten, even when nothing changed; null fields are stored as
                // null.
                GlobalState.setText(1229, values[0]);
                GlobalState.setText(1232, values[1]);
                GlobalState.setText(1230, values[2]);
                GlobalState.setText(1231, values[3]);
                GlobalState.setText(1263, StreamSession.releaseString(directories));
                GlobalState.setText(1262, StreamSession.releaseString(paths));
        }

        /**
         * Null and empty count as the same, so clearing an already empty field does not mark the
         * form dirty.
         */
        private static final boolean isSlotUnchanged(int key, String value)
        {
                String current = GlobalState.getText(key);

                if (!TextUtils.isNotEmpty(value) && !TextUtils.isNotEmpty(current))
                {
                        return true;
                }

                return (StringUtil.sameText(current, value));
        }

        /**
         * Stores the text and a count derived from its commas.
         */
        private static void storeCountedValue(int countKey, int valueKey, String value)
        {
                int commas = TextUtils.countOccurrences(value, ",");
                // A count of zero commas stays 0; otherwise the count is commas + 1, e.g. "a,b,c"
                // has 2 commas and stores 3, while "a" stores 0.
                GlobalState.setInt(countKey, (commas == 0) ? commas : (commas + 1));
                GlobalState.setText(valueKey, value);
        }
}
