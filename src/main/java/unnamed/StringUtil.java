package unnamed;

import java.util.Hashtable;
import java.util.Vector;


/** Static string helpers, the JSON reader of the web requests, feature tests and some protocol and UI pieces */
public final class StringUtil
{
	/** text id of the last error message */
	public static int messageId;
	/** platform tests read once by init() */
	private static boolean fileApi;
	private static boolean wlan;
	/** the error log: the texts of the error messages shown (window 112), oldest first; skipped = unticked in 164 */
	private static final Vector errorLog = new Vector();
	private static final Vector skipped = new Vector();

	private StringUtil()
	{
	}

	// ---------------------------------------------------------------- strings

	/** the shared copy of a text (null stays null) */
	public static final String intern(String s)
	{
		return s == null ? null : s.intern();
	}

	/** the text of an XML node (null when the node has no text) */
	public static final String bufferText(StringBuffer text)
	{
		return text == null ? null : text.toString();
	}

	public static final String substringFrom(String s, int from)
	{
		return s.substring(from);
	}

	public static final String substringTo(String s, int to)
	{
		return s.substring(0, to);
	}

	public static final String substring(String s, int from, int to)
	{
		return s.substring(from, to);
	}

	/** the text of a header value from index from, without the "?=" end of a MIME encoded word */
	public static final String asString(Object value, int from)
	{
		String s = String.valueOf(value);
		int end = s.length();
		if (s.endsWith("?="))
			end -= 2;
		return s.substring(from, end);
	}

	public static final String concat(String a, String b)
	{
		return TextUtils.nullToEmpty(a).concat(TextUtils.nullToEmpty(b));
	}

	public static final boolean sameText(String a, String b)
	{
		return a == null ? b == null : a.equals(b);
	}

	public static final boolean matchesValue(String s, Object value)
	{
		return value == null ? s == null : s != null && s.equals(value.toString());
	}

	/** the text of textId equals s (case ignored) */
	public static final boolean equalsConst(int textId, String s)
	{
		String text = GlobalState.getText(textId);
		return text == null ? s == null : s != null && text.equalsIgnoreCase(s);
	}

	public static final boolean matchesLong(String s, long packed)
	{
		return s != null && s.equals(StreamSession.toStringLong(packed));
	}

	public static final boolean isEmpty(String s)
	{
		return s == null || s.length() == 0;
	}

	/** a directory name of the file browser ends with '/' */
	public static final boolean isDirectoryPath(String path)
	{
		return path != null && path.endsWith("/");
	}

	/** position of the value part ("\t" or ": ") in an option label, -1 if none */
	public static final int cutIndex(String label)
	{
		int i = label.indexOf('\t');
		return i >= 0 ? i : label.indexOf(": ");
	}

	/** position of the '@' of a JID or e-mail address, -1 if none */
	public static final int separatorIndex(String address)
	{
		return address.indexOf('@');
	}

	/** the server of a JID: after '@', before '/' */
	public static final String domainOf(String jid)
	{
		String domain = jid.substring(separatorIndex(jid) + 1);
		int slash = domain.indexOf('/');
		return slash >= 0 ? domain.substring(0, slash) : domain;
	}

	/** an e-mail address as the contact key: trimmed, lower case */
	public static final String normalizeAddress(String address)
	{
		return address == null ? null : intern(address.trim().toLowerCase());
	}

	/** the text of textId followed by s */
	public static final String prefixText(int textId, String s)
	{
		return TextUtils.nullToEmpty(GlobalState.getText(textId)).concat(TextUtils.nullToEmpty(s));
	}

	/** the header line of a conference record: sender, time */
	public static final String withPrefix(String sender, String time)
	{
		return StreamSession.releaseString(StreamSession.borrowStringBuffer().append(sender).append(',').append(' ').append(time));
	}

	public static final String[] trimAll(String[] items)
	{
		if (items != null)
			for (int i = items.length; --i >= 0;)
				if (items[i] != null)
					items[i] = items[i].trim();
		return items;
	}

	/** the record store names that can be deleted (null when there are none) */
	public static final String[] filterStoreNames(String[] names)
	{
		if (names == null)
			return null;
		Vector kept = StreamSession.borrowVector();
		for (int i = 0; i < names.length; i++)
			if (!isEmpty(names[i]))
				kept.addElement(names[i]);
		String[] result = kept.size() == 0 ? null : TextUtils.vectorToArray(kept);
		StreamSession.returnVector(kept);
		return result;
	}

	/** the text of textId with its '%' replaced by the argument */
	public static final String format(int textId, Object arg)
	{
		return format(GlobalState.getText(textId), arg);
	}

	/** pattern with its first '%' replaced by the argument (appended when there is no '%') */
	public static final String format(String pattern, Object arg)
	{
		pattern = TextUtils.nullToEmpty(pattern);
		String value = String.valueOf(arg);
		int i = pattern.indexOf('%');
		if (i < 0)
			return pattern.concat(value);
		return StreamSession.releaseString(StreamSession.borrowStringBuffer().append(pattern.substring(0, i)).append(value).append(pattern.substring(i + 1)));
	}

	public static final String formatError(int textId, Object cause)
	{
		return format(textId, cause instanceof Throwable ? describe((Throwable) cause) : cause);
	}

	public static final String formatError(int textId, Throwable cause)
	{
		return format(textId, describe(cause));
	}

	/** one line for an error: its message, or its class name */
	public static final String describe(Throwable error)
	{
		if (error == null)
			return GlobalState.getEmptyText();
		String message = error.getMessage();
		return isEmpty(message) ? error.getClass().getName() : message;
	}

	// ---------------------------------------------------------------- JSON

	/**
	 * Parses the unread bytes (UTF-8 JSON) into a tree: object = Hashtable, array = Vector, string = String,
	 * number = Integer (Long when it does not fit, String when it has a fraction), true/false = Boolean, null = null.
	 */
	public static final Object parseJson(ByteBuffer in)
	{
		String text;
		try
		{
			text = new String(in.data, in.offset, in.size, "UTF-8");
		}
		catch (Throwable unsupported)
		{
			text = new String(in.data, in.offset, in.size);
		}
		int[] pos = new int[1];
		return readValue(text, pos);
	}

	private static int skipSpaces(String s, int[] pos)
	{
		int n = s.length();
		int i = pos[0];
		while (i < n && s.charAt(i) <= ' ')
			i++;
		pos[0] = i;
		return i < n ? s.charAt(i) : -1;
	}

	private static Object readValue(String s, int[] pos)
	{
		int c = skipSpaces(s, pos);
		if (c == '{')
		{
			Hashtable object = new Hashtable();
			pos[0]++;
			if (skipSpaces(s, pos) == '}')
			{
				pos[0]++;
				return object;
			}
			while (true)
			{
				skipSpaces(s, pos);
				String key = readString(s, pos);
				if (skipSpaces(s, pos) != ':')
					throw new IllegalArgumentException();
				pos[0]++;
				Object value = readValue(s, pos);
				if (value != null)
					object.put(key, value);
				c = skipSpaces(s, pos);
				pos[0]++;
				if (c == '}')
					return object;
				if (c != ',')
					throw new IllegalArgumentException();
			}
		}
		if (c == '[')
		{
			Vector array = new Vector();
			pos[0]++;
			if (skipSpaces(s, pos) == ']')
			{
				pos[0]++;
				return array;
			}
			while (true)
			{
				array.addElement(readValue(s, pos));
				c = skipSpaces(s, pos);
				pos[0]++;
				if (c == ']')
					return array;
				if (c != ',')
					throw new IllegalArgumentException();
			}
		}
		if (c == '"')
			return readString(s, pos);
		int start = pos[0];
		int n = s.length();
		int i = start;
		while (i < n && "{}[],: \t\r\n".indexOf(s.charAt(i)) < 0)
			i++;
		if (i == start)
			throw new IllegalArgumentException();
		pos[0] = i;
		String word = s.substring(start, i);
		if (word.equals("null"))
			return null;
		if (word.equals("true"))
			return new Boolean(true);
		if (word.equals("false"))
			return new Boolean(false);
		try
		{
			long value = Long.parseLong(word);
			if (value >= Integer.MIN_VALUE && value <= Integer.MAX_VALUE)
				return new Integer((int) value);
			return new Long(value);
		}
		catch (NumberFormatException fraction)
		{
			return word;
		}
	}

	private static String readString(String s, int[] pos)
	{
		int i = pos[0];
		if (s.charAt(i) != '"')
			throw new IllegalArgumentException();
		StringBuffer out = StreamSession.borrowStringBuffer();
		while (true)
		{
			char c = s.charAt(++i);
			if (c == '"')
				break;
			if (c == '\\')
			{
				c = s.charAt(++i);
				switch (c)
				{
				case 'b': c = '\b'; break;
				case 'f': c = '\f'; break;
				case 'n': c = '\n'; break;
				case 'r': c = '\r'; break;
				case 't': c = '\t'; break;
				case 'u':
					c = (char) Integer.parseInt(s.substring(i + 1, i + 5), 16);
					i += 4;
					break;
				default:
					break;
				}
			}
			out.append(c);
		}
		pos[0] = i + 1;
		return StreamSession.releaseString(out);
	}

	/** member key (text id) of an object, or element key (index) of an array; null when absent */
	public static final Object getObject(Object tree, int key)
	{
		if (tree instanceof Hashtable)
			return ((Hashtable) tree).get(GlobalState.getText(key));
		if (tree instanceof Vector)
		{
			Vector array = (Vector) tree;
			return key >= 0 && key < array.size() ? array.elementAt(key) : null;
		}
		return null;
	}

	public static final String getString(Object tree, int key)
	{
		Object value = getObject(tree, key);
		return value == null ? null : value.toString();
	}

	public static final int getInt(Object tree, int key)
	{
		return toInt(getObject(tree, key));
	}

	private static int toInt(Object value)
	{
		if (value instanceof Integer)
			return ((Integer) value).intValue();
		if (value instanceof Long)
			return (int) ((Long) value).longValue();
		if (value instanceof Boolean)
			return ((Boolean) value).booleanValue() ? 1 : 0;
		if (value instanceof String)
			return TextUtils.parseIntOrZero(value);
		return 0;
	}

	/** the flag member (text id 890) of a login reply */
	public static final boolean readFlag(Object tree)
	{
		return getInt(tree, 890) != 0;
	}

	// ---------------------------------------------------------------- platform and settings

	/** start-up: reads the platform properties the feature tests use */
	public static final void init()
	{
		fileApi = System.getProperty("microedition.io.file.FileConnection.version") != null;
		wlan = "wlan".equals(System.getProperty("com.nokia.network.access"));
		reset();
	}

	/** forgets the last error */
	public static final void reset()
	{
		messageId = 0;
	}

	/** a login was refused for a reason the client does not know: the last-error screen (197) tells "connection interrupted" */
	public static final void resetConnection()
	{
		messageId = 930;
	}

	/** the JSR-75 file API is there (file browser, file links, background image from a file) */
	public static final boolean isSupported()
	{
		return fileApi;
	}

	/** the background image is drawn: file API present and setting 235 on */
	public static final boolean hasBackgroundImage()
	{
		return fileApi && GlobalState.isSet(235);
	}

	/** a fast link (WLAN): keep-alive every 25 s instead of 45/60 s */
	public static final boolean useShortKeepAlive()
	{
		return wlan;
	}

	/** socket connections are denied to this MIDlet */
	public static final boolean isBlocked()
	{
		return GlobalState.getMidlet().checkPermission("javax.microedition.io.Connector.socket") == 0;
	}

	/** socket connections need the user's answer each time */
	public static final boolean isSuppressed()
	{
		return GlobalState.getMidlet().checkPermission("javax.microedition.io.Connector.socket") < 0;
	}

	/** the screen takes pointer input (touch phones get the other build text in the about box) */
	public static final boolean isAlternateMode()
	{
		Screen screen = GlobalState.getScreen();
		return screen != null && screen.hasPointerEvents();
	}

	/** part i (0 major, 1 minor, 2 build) of the version text 1252 "x.y.z" */
	public static final int versionPart(int i)
	{
		Vector parts = TextUtils.splitByDot(TextUtils.nullToEmpty(GlobalState.getText(1252)));
		int value = i < parts.size() ? TextUtils.parseIntOrZero(parts.elementAt(i)) : 0;
		StreamSession.returnVector(parts);
		return value;
	}

	/** the phone's platform name (microedition.platform) */
	public static final String platformName()
	{
		return TextUtils.nullToEmpty(System.getProperty("microedition.platform"));
	}

	/** leaves the phone's own text editor, if it is shown, for the main screen */
	public static final void closeInput()
	{
		GlobalState.setPendingScreen(GlobalState.getScreen());
	}

	// ---------------------------------------------------------------- CommandDispatcher: requests and the MRIM search form

	/** accounts can go online: socket connections allowed without asking (slot 112) */
	public static final boolean isEnabled()
	{
		return GlobalState.isSet(112);
	}

	/** some account is connecting or online */
	public static final boolean isRunning()
	{
		Vector accounts = ContactRoster.getAccounts();
		boolean running = false;
		for (int i = accounts.size(); --i >= 0;)
			if (((MemberInfo) accounts.elementAt(i)).isStarted())
				running = true;
		StreamSession.returnVector(accounts);
		return running;
	}

	/** the Command2 41 task (AuthFlow.runTask) for the ICQ account with WIM token a and session key */
	public static final Object buildRequest(String token, String key)
	{
		TokenManager.init(token, key);
		return AuthFlow.createTask(token);
	}

	/** the MRIM search form: the same window and fields as the ICQ one (2547: 1186..1192, option 1335) */
	public static final void openPrimary()
	{
		resetPrimary();
		WindowManager.addWindow(WindowManager.createWindow(2547));
	}

	public static final void resetPrimary()
	{
		GlobalState.clearRange(1186, 1192);
		GlobalState.setInt(1335, 0);
	}

	/** a chooser row of the search form (data Object[]{Integer choice, String[] options}) sets option 1335 */
	public static final void addPrimary(ScrollMenu menu, Object row)
	{
		Object data;
		if (row instanceof TextLayout && (data = ((TextLayout) row).data) instanceof Object[] && ((Object[]) data)[0] instanceof Integer)
			GlobalState.setInt(1335, ((Integer) ((Object[]) data)[0]).intValue());
	}

	/**
	 * MRIM WP_REQUEST fields for Session.resolveKey: 0 user and 1 domain of the e-mail 1186, 2 nickname 1187, 3 first name 1188,
	 * 4 last name 1189, 5 sex 1190, 7/8 age from/to 1191/1192, 9 online only (option 1335)
	 */
	public static final Object collectPrimary()
	{
		String[] fields = new String[10];
		String address = TextUtils.nullToEmpty(GlobalState.getText(1186)).trim().toLowerCase();
		int at = separatorIndex(address);
		if (at > 0)
		{
			fields[0] = substringTo(address, at);
			fields[1] = substringFrom(address, at + 1);
		}
		fields[2] = GlobalState.getText(1187);
		fields[3] = GlobalState.getText(1188);
		fields[4] = GlobalState.getText(1189);
		fields[5] = GlobalState.getText(1190);
		fields[7] = GlobalState.getText(1191);
		fields[8] = GlobalState.getText(1192);
		if (GlobalState.getInt(1335) != 0)
			fields[9] = "1";
		return fields;
	}

	/** ActionRouter cleanup of the add-contact form (182): its address fields */
	public static final void releaseLog()
	{
		GlobalState.clearSlot(1175);
		GlobalState.clearSlot(1186);
	}

	// ---------------------------------------------------------------- the error log (windows 164 and 196)

	/** CommandDispatcher.showMessage: an error shown is kept in the log */
	public static final void logError(String text)
	{
		if (!isEmpty(text))
			errorLog.addElement(text);
	}

	/** 164: the log window, one chooser Off/On (text 445) per error, On (FIRE, Off: the error is not sent and is dropped) */
	public static final void resetLog()
	{
		ScrollMenu menu = WindowManager.createWindow(4439);
		for (int i = 0; i < errorLog.size(); i++)
			menu.addItem(TextLayout.createOptions(TextUtils.splitByChar(GlobalState.getText(445), '\0'), 1, (String) errorLog.elementAt(i)));
		WindowManager.addWindow(menu);
	}

	/** 164, a chooser changed (data {Integer choice, String[] options}): it is kept as skipped while Off */
	public static final void recordChange(ScrollMenu menu, Object data)
	{
		TextLayout item = (TextLayout) data;
		if (((Integer) ((Object[]) item.data)[0]).intValue() != 0)
			skipped.removeElement(item.label);
		else
			skipped.addElement(item.label);
	}

	/** 164, left key "Send": 196 sends the ticked errors; nothing to send closes the window */
	public static final int recordTime()
	{
		return errorLog.size() > skipped.size() ? 196 : 12;
	}

	/** cleanup of 164: the unticked errors leave the log */
	public static final void closeLog()
	{
		for (int i = 0; i < skipped.size(); i++)
			errorLog.removeElement(skipped.elementAt(i));
		skipped.removeAllElements();
	}

	/** 196: posts the version and the ticked errors, one a line, to the error service (text 926) */
	public static final void flushLog()
	{
		StreamSession.showWaitScreen(196, 928);
		StringBuffer lines = StreamSession.borrowStringBuffer();
		for (int i = 0; i < errorLog.size(); i++)
			if (!skipped.contains(errorLog.elementAt(i)))
				lines.append(errorLog.elementAt(i)).append('\n');
		ByteBuffer form = new ByteBuffer().writeStringRaw("version=").writeStringRaw(MainController.urlEncode(GlobalState.getText(1252)))
				.writeStringRaw("&errors=").writeStringRaw(MainController.urlEncode(StreamSession.releaseString(lines)));
		MainController.startRequest(HttpCache.post(GlobalState.getText(926), form));
	}

	/** poll of 196: 0 while sending; sent: the log is emptied and both windows close; else the error message */
	public static final int logCount()
	{
		Object[] result = HttpCache.poll(MainController.currentRequest());
		if (result == null)
			return 0;
		int code = MainController.checkResult(result);
		if (code != 0)
			return code;
		errorLog.removeAllElements();
		ActionRouter.closeTopWindow();
		return 12;
	}

	// ---------------------------------------------------------------- MRIM (Session)

	/** ADD_CONTACT (0x1019) of a contact: flags 0 = new contact, 48 = ignore a temporary one, 128 = keep a conference; reply type 5 */
	public static final ByteBuffer sendAdd(Session session, int flags, String address, String nick, String text, UiActions group, boolean auth)
	{
		ByteBuffer body = new ByteBuffer().writeIntLE(flags).writeIntLE(group.groupId).writeString(address).writeUtf16String(nick)
				.writeString(GlobalState.getEmptyText()).writeUtf16String(auth ? text : GlobalState.getEmptyText()).writeIntLE(auth ? 1 : 0);
		return session.enqueue(TextUtils.objectArray(session.encodeHeader(4121, body), CommandDispatcher.integerOf(5), address, nick, group,
				CommandDispatcher.integerOf(flags), new Boolean(auth)));
	}

	/** ADD_CONTACT of a group (flag 2, its position in the high byte); reply type 4 */
	public static final ByteBuffer requestName(Session session, String title)
	{
		int flags = 2 | (session.entries.size() << 24);
		ByteBuffer body = new ByteBuffer().writeIntLE(flags).writeIntLE(0).writeUtf16String(title).writeUtf16String(title)
				.writeIntLE(0).writeIntLE(0).writeIntLE(0);
		return session.enqueue(TextUtils.objectArray(session.encodeHeader(4121, body), CommandDispatcher.integerOf(4), title,
				CommandDispatcher.integerOf(session.findFreeId()), CommandDispatcher.integerOf(flags)));
	}

	/** ADD_CONTACT of a phone contact (Session.addPhoneContact): flag 0x100000, the phone group 103, address "phone", the name and
	 *  its numbers joined with commas; reply type 9 */
	public static final ByteBuffer createConference(Session session, String name, String[] phones, UiActions group)
	{
		String numbers = TextUtils.joinWithComma(phones);
		ByteBuffer body = new ByteBuffer().writeIntLE(0x100000).writeIntLE(103).writeString(StreamSession.toStringLong(435644491888L))
				.writeUtf16String(name).writeString(numbers).writeUtf16String(GlobalState.getEmptyText()).writeIntLE(0);
		return session.enqueue(TextUtils.objectArray(session.encodeHeader(4121, body), CommandDispatcher.integerOf(9), name, numbers, group));
	}

	/** a conference of the chosen contacts (FileEntry or address elements); invite = also send the invitations; reply type 15 */
	public static final ByteBuffer sendBatch(Session session, String title, boolean invite, Vector items)
	{
		String[] members = new String[items.size()];
		for (int i = members.length; --i >= 0;)
		{
			Object item = items.elementAt(i);
			members[i] = item instanceof FileEntry ? ((FileEntry) item).address : String.valueOf(item);
		}
		UiActions group = session.getFirstGroup();
		return session.enqueue(TextUtils.objectArray(buildConference(session, title, members, group, invite), CommandDispatcher.integerOf(15),
				title, members, group));
	}

	private static ByteBuffer buildConference(Session session, String title, String[] members, UiActions group, boolean invite)
	{
		ByteBuffer list = new ByteBuffer().writeIntLE(members.length);
		for (int i = 0; i < members.length; i++)
			list.writeString(members[i]);
		ByteBuffer body = new ByteBuffer().writeIntLE(128).writeIntLE(group.groupId).writeString(GlobalState.getEmptyText()).writeUtf16String(title)
				.writeString(GlobalState.getEmptyText()).writeUtf16String(GlobalState.getEmptyText()).writeIntLE(invite ? 1 : 0)
				.writeNested(new ByteBuffer().writeIntLE(2).writeNested(list));
		return session.encodeHeader(4121, body);
	}

	/** reply 4: the group was added */
	public static final void onSearchReply(Session session, int status, Object[] request)
	{
		if (status != 0)
		{
			StreamSession.onError(request, status);
			return;
		}
		session.addGroup(new UiActions(session, ((Integer) request[4]).intValue(), ((Integer) request[3]).intValue(), (String) request[2]));
		Action.dirty = true;
	}

	/** reply 5: the contact was added (UL contact id follows) */
	public static final void onDataReply(Session session, int status, Object[] request, ByteBuffer packet)
	{
		if (status != 0)
		{
			StreamSession.onError(request, status);
			return;
		}
		int id = packet.readInt();
		String address = (String) request[2];
		UiActions group = (UiActions) request[4];
		int flags = ((Integer) request[5]).intValue();
		FileEntry entry = session.findEntry(address);
		if (entry == null)
		{
			String none = GlobalState.getEmptyText();
			entry = new FileEntry(session, id, flags, ((Boolean) request[6]).booleanValue() ? 1 : 0, address, (String) request[3],
					group.groupId, 0, none, none, none);
			group.appendItem(entry);
		}
		else
		{
			entry.id = id;
			entry.flags = flags | (entry.flags & 128);
			entry.groupId = group.groupId;
			entry.updateFlags();
		}
		Action.dirty = true;
	}

	/** reply 9: the phone contact was added (UL its id); it shows in the account's phone group */
	public static final void onListReply(Session session, int status, Object[] request, ByteBuffer packet)
	{
		if (status != 0)
		{
			StreamSession.onError(request, status);
			return;
		}
		String numbers = (String) request[3];
		session.defaultGroup.appendItem(new FileEntry(session, packet.readInt(), 0x100000, 0, StreamSession.toStringLong(435644491888L),
				(String) request[2], 103, 0, numbers, GlobalState.getEmptyText(), GlobalState.getEmptyText()));
		Action.dirty = true;
	}

	/** reply 15: the conference of chosen contacts was made (UL id, LPS its address) */
	public static final void onPacketReply(Session session, int status, Object[] request, ByteBuffer packet)
	{
		if (status != 0)
		{
			StreamSession.onError(request, status);
			return;
		}
		int id = packet.readInt();
		String address = packet.size >= 4 ? packet.readString() : null;
		if (isEmpty(address))
			address = Integer.toString(id);
		String title = (String) request[2];
		String[] members = (String[]) request[3];
		UiActions group = (UiActions) request[4];
		FileEntry entry = session.findEntry(address);
		if (entry == null)
		{
			String none = GlobalState.getEmptyText();
			entry = new FileEntry(session, id, 128, 0, address, title, group.groupId, 0, none, none, none);
			group.appendItem(entry);
		}
		else
		{
			entry.id = id;
			entry.flags = 128;
			entry.updateFlags();
		}
		Vector addresses = new Vector();
		for (int i = 0; i < members.length; i++)
			addresses.addElement(members[i]);
		entry.setMembers(addresses);
		Action.dirty = true;
	}

	/**
	 * MESSAGE_ACK (0x1009), also the offline messages rebuilt in the same layout: UL id, UL flags, LPS from, text (CP1251 when
	 * flags&0x200008, else UTF-16), LPS rtf, then optionally UL length, UL conference type, W conference name, LPS sender / members.
	 */
	public static final void handleMessage(Session session, ByteBuffer packet, long time)
	{
		int id = packet.readInt();
		int flags = packet.readInt();
		String from = normalizeAddress(packet.readString().toLowerCase());
		String text = (flags & 0x200008) != 0 ? packet.readString() : packet.readUtf16String(GlobalState.getEmptyText());
		if ((flags & 4) == 0)
			session.confirmReceipt(from, id);
		if (packet.size >= 4)
			packet.readString();
		if ((flags & 0x400) != 0)
		{
			FileEntry typing = session.findEntry(from);
			if (typing != null)
				typing.markTyping();
			return;
		}
		if (packet.size >= 8)
		{
			packet.readInt();
			int type = packet.readInt();
			if (type >= 0)
			{
				String title = packet.readUtf16String(from);
				Vector members = GlobalState.getVector(1197);
				if (type == 2 && members != null)
				{
					// the member list that 150 waits for
					packet.readInt();
					for (int n = packet.readInt(); --n >= 0;)
						members.addElement(packet.readString().toLowerCase());
					UiActions.finishSearchResults();
					return;
				}
				if (type == 2)
				{
					session.appendValues(from, text, from, packet, time);
					return;
				}
				String sender = packet.size >= 4 ? packet.readString() : from;
				session.appendLine(from, text, title, sender, time);
				return;
			}
		}
		if ((flags & 8) != 0)
		{
			// authorization request: base64 of UL count, W nick, W text
			try
			{
				ByteBuffer request = CommandDispatcher.decodeBase64(text);
				request.readInt();
				request.readUtf16String(null);
				text = request.readUtf16String(GlobalState.getEmptyText());
			}
			catch (Throwable plain)
			{
			}
			session.receiveRequest(from, time, text);
			return;
		}
		session.receiveMessage(from, time, text);
	}
}
