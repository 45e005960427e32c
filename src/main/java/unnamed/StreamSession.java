package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.microedition.rms.RecordStore;

/**
 * Static helpers shared by every part of the program: the object pools (StringBuffer, Vector, byte[]), the packed-long
 * texts, the record stores, HMAC-SHA256, the UI event queue that the Screen posts into, the dialogs and form commits,
 * the file browser, the socket streams of DnsResolver, and a few protocol builders and reply handlers.
 */
public final class StreamSession {

	private static Vector stringBuffers = new Vector();
	private static Vector vectors = new Vector();
	private static Vector byteArrays = new Vector();
	private static Vector events = new Vector();

	/** Phone-book entries (Object[]{name, String[] phones}) read by Command2 28, shown in window kind 74. */
	private static Vector phoneBook;

	private StreamSession() {
	}

	// ---------------------------------------------------------------- pools

	public static final void createBuffers() {
		stringBuffers = new Vector();
		vectors = new Vector();
		byteArrays = new Vector();
	}

	public static final StringBuffer borrowStringBuffer() {
		synchronized (stringBuffers) {
			int n = stringBuffers.size();
			if (n > 0) {
				StringBuffer sb = (StringBuffer) stringBuffers.elementAt(n - 1);
				stringBuffers.removeElementAt(n - 1);
				return sb;
			}
		}
		return new StringBuffer();
	}

	public static final String releaseString(StringBuffer sb) {
		return takeString(sb, true);
	}

	public static final String takeString(StringBuffer sb, boolean release) {
		String s = sb.toString();
		sb.setLength(0);
		if (release) {
			synchronized (stringBuffers) {
				if (stringBuffers.size() < 16) {
					stringBuffers.addElement(sb);
				}
			}
		}
		return s;
	}

	/** A pooled buffer holding the current text of the edit slot 1157; callers append to it and store it back. */
	public static final StringBuffer inputBuffer() {
		return borrowStringBuffer().append(TextUtils.nullToEmpty(GlobalState.getText(1157)));
	}

	public static final Vector borrowVector() {
		synchronized (vectors) {
			int n = vectors.size();
			if (n > 0) {
				Vector v = (Vector) vectors.elementAt(n - 1);
				vectors.removeElementAt(n - 1);
				return v;
			}
		}
		return new Vector();
	}

	public static final void returnVector(Vector v) {
		if (v == null) {
			return;
		}
		v.removeAllElements();
		synchronized (vectors) {
			if (vectors.size() < 32 && !vectors.contains(v)) {
				vectors.addElement(v);
			}
		}
	}

	public static final byte[] borrowBytes(int n) {
		synchronized (byteArrays) {
			int i = byteArrays.size();
			while (--i >= 0) {
				byte[] b = (byte[]) byteArrays.elementAt(i);
				if (b.length >= n) {
					byteArrays.removeElementAt(i);
					return b;
				}
			}
		}
		return new byte[n];
	}

	public static final void releaseBytes(byte[] b) {
		if (b == null) {
			return;
		}
		synchronized (byteArrays) {
			if (byteArrays.size() < 8) {
				byteArrays.addElement(b);
			}
		}
	}

	// ---------------------------------------------------------------- texts

	/** The long holds up to 8 ASCII characters, lowest byte first (1819047278 = "null"). */
	public static final String toStringLong(long value) {
		StringBuffer sb = borrowStringBuffer();
		while (value != 0L) {
			sb.append((char) (value & 0xFF));
			value >>>= 8;
		}
		return releaseString(sb);
	}

	/** UTF-8 bytes to a String. */
	public static final String decodeString(byte[] b, int off, int len) {
		StringBuffer sb = borrowStringBuffer();
		int end = off + len;
		while (off < end) {
			int c = b[off++] & 0xFF;
			if (c >= 0xF0 && off + 2 < end) {
				c = (((c & 0x07) << 18) | ((b[off] & 0x3F) << 12) | ((b[off + 1] & 0x3F) << 6) | (b[off + 2] & 0x3F)) - 0x10000;
				off += 3;
				sb.append((char) (0xD800 | (c >> 10)));
				c = 0xDC00 | (c & 0x3FF);
			} else if (c >= 0xE0 && off + 1 < end) {
				c = ((c & 0x0F) << 12) | ((b[off] & 0x3F) << 6) | (b[off + 1] & 0x3F);
				off += 2;
			} else if (c >= 0xC0 && off < end) {
				c = ((c & 0x1F) << 6) | (b[off++] & 0x3F);
			}
			sb.append((char) c);
		}
		return releaseString(sb);
	}

	/** A string stored as a 2-byte big-endian length and modified UTF-8 (the DataInput.readUTF layout). */
	public static final String decodeUtf(byte[] b, int off) {
		try {
			int len = ((b[off] & 0xFF) << 8) | (b[off + 1] & 0xFF);
			return new DataInputStream(new ByteArrayInputStream(b, off, len + 2)).readUTF();
		} catch (Throwable t) {
			return null;
		}
	}

	// ---------------------------------------------------------------- record stores

	/** All records of the store, in record order, in one buffer; an empty buffer when the store is missing. */
	public static final ByteBuffer loadRecord(String name) {
		ByteBuffer buffer = new ByteBuffer();
		RecordStore store = null;
		try {
			store = RecordStore.openRecordStore(name, false);
			int next = store.getNextRecordID();
			for (int id = 1; id < next; id++) {
				try {
					byte[] record = store.getRecord(id);
					if (record != null) {
						buffer.writeBytes(record);
					}
				} catch (Throwable deleted) {
				}
			}
		} catch (Throwable missing) {
		} finally {
			closeStore(store);
		}
		return buffer;
	}

	/**
	 * Replaces the content of the store with the unread bytes of the buffer, in records of at most 4 KB.
	 * When {@code always} is false and the stored bytes are already the same, nothing is written.
	 */
	public static final void saveRecord(String name, ByteBuffer buffer, boolean always) {
		if (!always && sameBytes(loadRecord(name), buffer)) {
			return;
		}
		try {
			RecordStore.deleteRecordStore(name);
		} catch (Throwable missing) {
		}
		if (buffer.size <= 0) {
			return;
		}
		RecordStore store = null;
		try {
			store = RecordStore.openRecordStore(name, true);
			int off = buffer.offset;
			int end = off + buffer.size;
			while (off < end) {
				int len = TextUtils.min(end - off, 4096);
				store.addRecord(buffer.data, off, len);
				off += len;
			}
		} catch (Throwable t) {
		} finally {
			closeStore(store);
		}
	}

	private static final boolean sameBytes(ByteBuffer a, ByteBuffer b) {
		if (a.size != b.size) {
			return false;
		}
		for (int i = a.size; --i >= 0;) {
			if (a.data[a.offset + i] != b.data[b.offset + i]) {
				return false;
			}
		}
		return true;
	}

	private static final void closeStore(RecordStore store) {
		try {
			store.closeRecordStore();
		} catch (Throwable t) {
		}
	}

	// ---------------------------------------------------------------- HMAC-SHA256

	private static final int[] K = {
		0x428a2f98, 0x71374491, 0xb5c0fbcf, 0xe9b5dba5, 0x3956c25b, 0x59f111f1, 0x923f82a4, 0xab1c5ed5,
		0xd807aa98, 0x12835b01, 0x243185be, 0x550c7dc3, 0x72be5d74, 0x80deb1fe, 0x9bdc06a7, 0xc19bf174,
		0xe49b69c1, 0xefbe4786, 0x0fc19dc6, 0x240ca1cc, 0x2de92c6f, 0x4a7484aa, 0x5cb0a9dc, 0x76f988da,
		0x983e5152, 0xa831c66d, 0xb00327c8, 0xbf597fc7, 0xc6e00bf3, 0xd5a79147, 0x06ca6351, 0x14292967,
		0x27b70a85, 0x2e1b2138, 0x4d2c6dfc, 0x53380d13, 0x650a7354, 0x766a0abb, 0x81c2c92e, 0x92722c85,
		0xa2bfe8a1, 0xa81a664b, 0xc24b8b70, 0xc76c51a3, 0xd192e819, 0xd6990624, 0xf40e3585, 0x106aa070,
		0x19a4c116, 0x1e376c08, 0x2748774c, 0x34b0bcb5, 0x391c0cb3, 0x4ed8aa4a, 0x5b9cca4f, 0x682e6ff3,
		0x748f82ee, 0x78a5636f, 0x84c87814, 0x8cc70208, 0x90befffa, 0xa4506ceb, 0xbef9a3f7, 0xc67178f2
	};

	/** SHA-256 of the concatenation a[0..aLen) + b[0..bLen). */
	private static final byte[] sha256(byte[] a, int aLen, byte[] b, int bLen) {
		int total = aLen + bLen;
		int padded = ((total + 8) / 64 + 1) * 64;
		byte[] msg = new byte[padded];
		System.arraycopy(a, 0, msg, 0, aLen);
		if (b != null) {
			System.arraycopy(b, 0, msg, aLen, bLen);
		}
		msg[total] = (byte) 0x80;
		long bits = (long) total << 3;
		for (int i = 0; i < 8; i++) {
			msg[padded - 1 - i] = (byte) (bits >>> (8 * i));
		}
		int[] h = { 0x6a09e667, 0xbb67ae85, 0x3c6ef372, 0xa54ff53a, 0x510e527f, 0x9b05688c, 0x1f83d9ab, 0x5be0cd19 };
		int[] w = new int[64];
		for (int block = 0; block < padded; block += 64) {
			for (int t = 0; t < 16; t++) {
				int p = block + 4 * t;
				w[t] = (msg[p] << 24) | ((msg[p + 1] & 0xFF) << 16) | ((msg[p + 2] & 0xFF) << 8) | (msg[p + 3] & 0xFF);
			}
			for (int t = 16; t < 64; t++) {
				int x = w[t - 15];
				int y = w[t - 2];
				int s0 = ((x >>> 7) | (x << 25)) ^ ((x >>> 18) | (x << 14)) ^ (x >>> 3);
				int s1 = ((y >>> 17) | (y << 15)) ^ ((y >>> 19) | (y << 13)) ^ (y >>> 10);
				w[t] = w[t - 16] + s0 + w[t - 7] + s1;
			}
			int va = h[0], vb = h[1], vc = h[2], vd = h[3], ve = h[4], vf = h[5], vg = h[6], vh = h[7];
			for (int t = 0; t < 64; t++) {
				int s1 = ((ve >>> 6) | (ve << 26)) ^ ((ve >>> 11) | (ve << 21)) ^ ((ve >>> 25) | (ve << 7));
				int ch = (ve & vf) ^ (~ve & vg);
				int t1 = vh + s1 + ch + K[t] + w[t];
				int s0 = ((va >>> 2) | (va << 30)) ^ ((va >>> 13) | (va << 19)) ^ ((va >>> 22) | (va << 10));
				int maj = (va & vb) ^ (va & vc) ^ (vb & vc);
				int t2 = s0 + maj;
				vh = vg;
				vg = vf;
				vf = ve;
				ve = vd + t1;
				vd = vc;
				vc = vb;
				vb = va;
				va = t1 + t2;
			}
			h[0] += va;
			h[1] += vb;
			h[2] += vc;
			h[3] += vd;
			h[4] += ve;
			h[5] += vf;
			h[6] += vg;
			h[7] += vh;
		}
		byte[] out = new byte[32];
		for (int i = 0; i < 32; i++) {
			out[i] = (byte) (h[i >> 2] >>> (24 - 8 * (i & 3)));
		}
		return out;
	}

	/** HMAC-SHA256 (RFC 2104) of data[0..dataLen) with key[0..keyLen). */
	public static final byte[] hmacSha256(byte[] key, int keyLen, byte[] data, int dataLen) {
		if (keyLen > 64) {
			key = sha256(key, keyLen, null, 0);
			keyLen = 32;
		}
		byte[] inner = new byte[64];
		byte[] outer = new byte[64];
		for (int i = 0; i < 64; i++) {
			int k = i < keyLen ? key[i] : 0;
			inner[i] = (byte) (k ^ 0x36);
			outer[i] = (byte) (k ^ 0x5c);
		}
		byte[] innerHash = sha256(inner, 64, data, dataLen);
		return sha256(outer, 64, innerHash, 32);
	}

	// ---------------------------------------------------------------- UI event queue

	/** Queues an event for Action.dispatchMessage: int[] key/pointer messages from the Screen, a String to show, Object[] notices. */
	public static final void postEvent(Object event) {
		synchronized (events) {
			events.addElement(event);
		}
	}

	/** The oldest queued event, or null. */
	public static final Object pollPending() {
		synchronized (events) {
			if (events.isEmpty()) {
				return null;
			}
			Object event = events.elementAt(0);
			events.removeElementAt(0);
			return event;
		}
	}

	/** Start-up (GlobalState.initialize): the queue starts empty. */
	public static final void initPreferences() {
		clearHistory();
	}

	/** Action.start: drop whatever was queued before the program started. */
	public static final void clearHistory() {
		synchronized (events) {
			events.removeAllElements();
		}
	}

	/** Action.start, once the Screen exists: key and pointer messages queued while starting up are dropped. */
	public static final void refreshCache() {
		synchronized (events) {
			for (int i = events.size(); --i >= 0;) {
				if (events.elementAt(i) instanceof int[]) {
					events.removeElementAt(i);
				}
			}
		}
	}

	/** Action.stop: nothing queued is shown any more; the pools are let go. */
	public static final void replayHistory() {
		clearHistory();
		createBuffers();
	}

	// ---------------------------------------------------------------- notices (through the queue: any thread may call them)

	private static final void postText(String text) {
		if (!StringUtil.isEmpty(text)) {
			postEvent(text);
		}
	}

	/** A text in the message window (through the queue). */
	public static final void showNotice(int textId) {
		postText(GlobalState.getText(textId));
	}

	public static final void showMessage(String text) {
		postText(text);
	}

	/** The text built in the buffer (server error and the like) in the message window. */
	public static final void report(StringBuffer sb) {
		postText(releaseString(sb));
	}

	/** A notice about an account (new mail): the alert window kind 108 (CommandDispatcher.showNewMail). */
	public static final void showNotice(MemberInfo member, String text) {
		postEvent(new Object[] { member, text, null });
	}

	/** An account's state (busy, blocked, closed...): the account alert window 3200 (CommandDispatcher.showAccountAlert). */
	public static final void reportStatus(MemberInfo member, int textId) {
		reportMessage(member, GlobalState.getText(textId));
	}

	public static final void reportMessage(MemberInfo member, String text) {
		postEvent(new Object[] { member, text });
	}

	/** An error code of the server for the account: "server error <code>" (texts 378/379). */
	public static final void reportError(MemberInfo member, int code) {
		reportMessage(member, errorText(code));
	}

	private static final String errorText(int code) {
		return releaseString(borrowStringBuffer().append(GlobalState.getText(378)).append(code)
				.append(GlobalState.getText(379)));
	}

	// ---------------------------------------------------------------- request error callback

	/**
	 * A tracked request (MRIM {seq, kind, item, ...} or ICQ {reqid, kind, item, ...}) was refused by the server:
	 * "server error <code>" and the contact or group it was about.
	 */
	public static final void onError(Object[] request, int code) {
		StringBuffer sb = borrowStringBuffer().append(errorText(code));
		if (request.length > 2 && request[2] != null) {
			sb.append(' ').append(request[2]);
		}
		report(sb);
	}

	// ---------------------------------------------------------------- dialogs

	/** A busy popup of window kind {@code kind} with the text; the right key (cancel) closes it unless its handler says otherwise. */
	public static final void showWaitScreen(int kind, int textId) {
		ScrollMenu menu = WindowManager.createDialog(kind);
		menu.mode = 7; // transient: the window that the wait ends in takes its place (WindowManager.addWindow)
		menu.addLine(GlobalState.getText(textId), 0);
		WindowManager.addWindow(menu.setSoftKeys(GlobalState.getEmptyText(), GlobalState.getText(946), 200, 12, 200));
	}

	/** A question in the message window (template 2344) given the kind {@code kind}, so that kind's handlers answer it. */
	public static final void showConfirm(int kind, int textId) {
		GlobalState.setInt(2345, kind);
		GlobalState.setTextFromId(1173, textId);
		CommandDispatcher.showMessage();
		GlobalState.setInt(2345, 112);
	}

	/** The message window given the kind {@code kind}, with a text. */
	public static final void showPrompt(int kind, String text) {
		GlobalState.setInt(2345, kind);
		GlobalState.setText(1173, text);
		CommandDispatcher.showMessage();
		GlobalState.setInt(2345, 112);
	}

	/** Closes the top dialog: the code 12 (back) makes ActionRouter run its cleanup and pop it. */
	public static final int closeDialog() {
		return 12;
	}

	/** A wait screen for a request just started; {@code code} is the request's result (0 = started, else an error text id). */
	public static final void openList(int kind, int textId, int code) {
		if (code != 0) {
			CommandDispatcher.showErrorMessage(code);
			return;
		}
		showWaitScreen(kind, textId);
	}

	/** One item per element: accounts, contacts, groups, search results, or plain texts. */
	public static final ScrollMenu fillMenu(ScrollMenu menu, Vector vector) {
		for (int i = 0; i < TextUtils.sizeOrZero(vector); i++) {
			Object o = vector.elementAt(i);
			if (o instanceof MemberInfo) {
				menu.addItem(((MemberInfo) o).detailItem());
			} else if (o instanceof EntryBase) {
				menu.addItem(((EntryBase) o).createLayout());
			} else if (o instanceof Action) {
				menu.addItem(((Action) o).createView(-1));
			} else if (o instanceof ContactData) {
				menu.addItem(((ContactData) o).createLayout());
			} else {
				menu.addItem(TextLayout.createText(String.valueOf(o)).addString(String.valueOf(o)).setData(o));
			}
		}
		return menu;
	}

	/** The text being written (slot 1157), which the text menu 84 works on; its copy (373/374) is slot 1158. */
	public static final String readClipboard() {
		return GlobalState.getText(1157);
	}

	/**
	 * A check box was toggled or an option chosen: redraw the item and hand the change to the window's handler
	 * (ActionRouter.handleItemChange); its value is written to its slot by finishEditing.
	 */
	public static final void refreshItem(TextLayout item) {
		item.dirty = true;
		Action.redrawPending = true;
		postEvent(item);
	}

	/**
	 * Writes the values of the top window's check boxes (kind 2), option choosers (3), edit fields (5) and
	 * file rows (9) back into the slots that its template names. Returns 0 (the window's own next code applies).
	 */
	public static final int finishEditing() {
		ScrollMenu menu = WindowManager.topWindow();
		int pos;
		if (menu == null || (pos = menu.template) <= 0) {
			return 0;
		}
		int mode = GlobalState.getInt(pos + 2) & 15;
		int count = GlobalState.getInt(pos + 9);
		int[] at = new int[] { (mode != 2 && mode != 3 && mode != 4 && mode != 8 && mode != 10 && mode != 11) ? 1 : 0 };
		Vector writes = borrowVector();
		pos += 10;
		for (int i = 0; i < count && pos > 0; i++) {
			pos = commitElement(menu, pos, at, writes);
		}
		for (int i = 0; i < writes.size(); i += 2) {
			int slot = ((Integer) writes.elementAt(i)).intValue();
			Object value = writes.elementAt(i + 1);
			if (value instanceof Boolean) {
				GlobalState.setFlag(slot, ((Boolean) value).booleanValue());
			} else if (value instanceof Integer) {
				GlobalState.setInt(slot, ((Integer) value).intValue());
			} else {
				GlobalState.setText(slot, (String) value);
			}
		}
		returnVector(writes);
		return 0;
	}

	private static final TextLayout itemAt(ScrollMenu menu, int[] at) {
		int i = at[0]++;
		return i < menu.items.size() ? (TextLayout) menu.items.elementAt(i) : null;
	}

	/** Mirrors WindowManager.readElement: walks one template element, collecting (slot, value) pairs of the edited items. */
	private static final int commitElement(ScrollMenu menu, int pos, int[] at, Vector writes) {
		int mode = GlobalState.getInt(pos++);
		TextLayout item;
		switch (mode & 31) {
			case 0:
				at[0]++;
				return pos + ((mode & 32) != 0 ? 4 : 3);
			case 1:
				at[0]++;
				return pos + 2;
			case 2:
				if ((item = itemAt(menu, at)) != null && item.data instanceof Boolean) {
					writes.addElement(CommandDispatcher.integerOf(GlobalState.getInt(pos + 1)));
					writes.addElement(item.data);
				}
				return pos + 2;
			case 3:
				if ((item = itemAt(menu, at)) != null && item.data instanceof Object[]) {
					writes.addElement(CommandDispatcher.integerOf(GlobalState.getInt(pos + 2)));
					writes.addElement(((Object[]) item.data)[0]);
				}
				return pos + 3;
			case 5: {
				int fieldKind = GlobalState.getInt(pos + 3);
				pos += 4;
				int slot;
				if (fieldKind == 2) {
					pos += 3;
				}
				slot = GlobalState.getInt(pos++);
				if ((item = itemAt(menu, at)) != null && item.data instanceof Object[]) {
					String text = TextUtils.nullToEmpty((String) ((Object[]) item.data)[0]);
					writes.addElement(CommandDispatcher.integerOf(slot));
					writes.addElement(fieldKind == 2 ? (Object) CommandDispatcher.integerOf(TextUtils.parseIntOrZero(text)) : text);
				}
				return pos;
			}
			case 7:
			case 8:
				if (GlobalState.isSet(GlobalState.getInt(pos)) == ((mode & 31) == 7)) {
					at[0]++;
				}
				return pos + 4;
			case 9: {
				int slot = GlobalState.getInt(pos + 2);
				if ((item = itemAt(menu, at)) != null && item.data instanceof String[] && (slot < 302 || (slot >= 1125 && slot < 1288))) {
					writes.addElement(CommandDispatcher.integerOf(slot));
					writes.addElement(((String[]) item.data)[2]);
				}
				return pos + 3;
			}
			case 4:
			case 6:
			case 10:
			case 11:
				at[0]++;
				return pos + 1;
			case 12:
				return pos + GlobalState.getInt(pos);
			case 15:
				return 0;
			default:
				commitElement(menu, GlobalState.getInt(pos), at, writes);
				return pos + 1;
		}
	}

	// ---------------------------------------------------------------- file browser (window kind 136)

	/**
	 * Opens the file browser for a file row of a form (TextLayout type 4: data = {label, name, value}), in the folder of
	 * the row's file. Choosing a file writes its URL ("file://localhost/..." so that Connector.open takes it) into the row.
	 */
	public static final void openRequest(ScrollMenu form, TextLayout row, String label, String name, Object unused, String path) {
		ScrollMenu menu = WindowManager.createDialog(136);
		menu.busy = false;
		String prefix = GlobalState.getText(1053327);
		if (path != null && path.startsWith(prefix)) {
			path = StringUtil.substringFrom(path, prefix.length());
		}
		fillBrowser(menu, new DirectoryListing(path), new Object[] { form, row, label, name });
		WindowManager.addWindow(menu.setSoftKeys(GlobalState.getText(944), GlobalState.getText(946), 0, 12, 200));
	}

	private static final void fillBrowser(ScrollMenu menu, DirectoryListing dir, Object[] target) {
		menu.items.removeAllElements();
		Vector names = dir.listEntries();
		for (int i = 0; i < names.size(); i++) {
			String entry = (String) names.elementAt(i);
			menu.addItem(TextLayout.createText(entry).addString(entry).setData(new Object[] { dir, target }));
		}
		returnVector(names);
		menu.rebuildItems();
	}

	/** Select in the browser: ".." goes up, a folder is opened, a file is chosen. */
	public static final int matchesSuffix(String text, Object data) {
		if (text == null || !(data instanceof Object[])) {
			return -1;
		}
		DirectoryListing dir = (DirectoryListing) ((Object[]) data)[0];
		Object[] target = (Object[]) ((Object[]) data)[1];
		String root = toStringLong(47L);
		String path;
		if (StringUtil.sameText(text, GlobalState.getText(201356))) {
			int cut = dir.path.lastIndexOf('/', dir.path.length() - 2);
			path = cut <= 0 ? root : StringUtil.substringTo(dir.path, cut + 1);
		} else if (StringUtil.isDirectoryPath(text)) {
			path = dir.path + text;
		} else {
			return choose(target, dir.path + text);
		}
		fillBrowser(WindowManager.topWindow(), new DirectoryListing(path), target);
		return -1;
	}

	/** Left key in the browser: the entry is taken as it is, a folder too (where to save); ".." takes the folder shown. */
	public static final int checkOk(String text, Object data) {
		if (text == null || !(data instanceof Object[])) {
			return -1;
		}
		DirectoryListing dir = (DirectoryListing) ((Object[]) data)[0];
		return choose((Object[]) ((Object[]) data)[1], StringUtil.sameText(text, GlobalState.getText(201356)) ? dir.path : dir.path + text);
	}

	/**
	 * The chosen file or folder goes into the form's row (its name: the path; its value: the URL), and the row to the
	 * form's own handler (ActionRouter.handleItemChange).
	 */
	private static final int choose(Object[] target, String path) {
		TextLayout row = (TextLayout) target[1];
		row.addLabeledValue((String) target[2], path, StringUtil.prefixText(1053327, path));
		((ScrollMenu) target[0]).rebuildItems();
		postEvent(row);
		return 12;
	}

	// ---------------------------------------------------------------- phone book list (window kind 74)

	/** Dispatch 74: one check box per phone-book entry. */
	public static final void resetQueue() {
		ScrollMenu menu = WindowManager.createDialog(74);
		menu.busy = false;
		for (int i = 0; i < TextUtils.sizeOrZero(phoneBook); i++) {
			Object[] entry = (Object[]) phoneBook.elementAt(i);
			String[] phones = (String[]) entry[1];
			menu.addItem(TextLayout.createToggle(releaseString(borrowStringBuffer().append(entry[0]).append(' ')
					.append(phones[0])), false));
		}
		WindowManager.addWindow(menu.setSoftKeys(GlobalState.getEmptyText(), GlobalState.getText(303), 200, 4, 200));
	}

	/** Poll of window 74: it stays while the list is there, and goes back when the list is gone. */
	public static final int checkPending() {
		return phoneBook == null ? 12 : 0;
	}

	/** Cleanup of window 74 (its OK goes back to the contact list): the checked entries become phone contacts of the
	 *  Mail.ru account (Session.addPhoneContact, as the "add phone contact" form does), then the list is let go. */
	public static final void closeStreams() {
		Vector items = WindowManager.topWindow().items;
		for (int i = 0; i < TextUtils.sizeOrZero(phoneBook); i++) {
			if (((Boolean) ((TextLayout) items.elementAt(i)).data).booleanValue()) {
				Object[] entry = (Object[]) phoneBook.elementAt(i);
				String[] numbers = (String[]) entry[1];
				Vector phones = borrowVector();
				for (int j = 0; j < numbers.length; j++) {
					if (numbers[j] != null) {
						phones.addElement(TextUtils.digitsOnly(numbers[j]));
					}
				}
				GlobalState.getSession().addPhoneContact((String) entry[0], TextUtils.vectorToArray(phones));
				returnVector(phones);
			}
		}
		phoneBook = null;
	}

	// ---------------------------------------------------------------- sign-up with another UIN (window kind 206)

	/** Dispatch 206: wait while TokenManager gets the token of the other UIN (Command2 42). */
	public static final void openSession() {
		TokenManager.resultCode = -1;
		showWaitScreen(206, 408);
		new Command2(42);
	}

	/** Poll of window 206: -1 = still running; 0 = failed; else the JSON status code (200 = done). */
	public static final int checkSession() {
		int code = TokenManager.resultCode;
		if (code == -1) {
			return 0;
		}
		if (code == 200) {
			return 12;
		}
		return CommandDispatcher.handleError(799);
	}

	// ---------------------------------------------------------------- CommandDispatcher helpers

	/** The phone book read by Command2 28 (Vector of {name, String[] phones}); dispatch 74 shows it (resetQueue). */
	public static final void openObject(Object result) {
		phoneBook = (Vector) result;
	}

	/** Quick phrases 48..62: the phrase {@code phrase} is replaced by {@code text} (the edited text of slot 1157). */
	public static final void store(String phrase, String text) {
		for (int id = 48; id <= 62; id++) {
			if (StringUtil.sameText(GlobalState.getText(id), phrase)) {
				GlobalState.setText(id, TextUtils.nullToEmpty(text));
				return;
			}
		}
	}

	/** The screen name that an automatic authorization reply goes to. */
	public static final String describe(ClientSession session, String sender) {
		return StringUtil.intern(sender.trim().toLowerCase());
	}

	/** After the sign-up on the main ICQ account: ask the server for the account's own online info again (SNAC 01,0E). */
	public static final ByteBuffer loginPacket(ClientSession session) {
		return CommandDispatcher.buildPacketWithBody(session, 0x010E, null);
	}

	/** Fills the statistics query of the account (slots 1128/1129) that the 180 wait screen waits for. */
	public static final void editProfile(Session session) {
		ContactRoster.saveAccount(session.name, Long.toString(GlobalState.getLong(1384) / 1000L), GlobalState.getText(1252),
				session.displayName, StringUtil.platformName());
	}

	/** A task that waited too long: its result is the failure code 603. */
	public static final void complete(Object task) {
		((Object[]) task)[0] = CommandDispatcher.integerOf(603);
	}

	// ---------------------------------------------------------------- ICQ (ClientSession) requests

	/** SNAC 13,09: the PD-info item {@code itemId} with the visibility mode (TLV 0xCA) the account asks for. */
	public static final ByteBuffer buildFrame(ClientSession session, int itemId) {
		return CommandDispatcher.buildPacketWithBody(session, 0x1309, new ByteBuffer().writeShort(0).writeShort(0)
				.writeShort(itemId).writeShort(4).writeShort(5).writeShort(0xCA).writeShort(1)
				.writeByte(session.commitVisibility()));
	}

	/** SNAC 13,05: the roster request after the server is ready, tracked as kind 18 (the 13,06 chunks carry its id). */
	public static final ByteBuffer buildReply(ClientSession session) {
		return session.trackRequest(TextUtils.objectArray(CommandDispatcher.buildPacketWithBody(session, 0x1305,
				new ByteBuffer().writeIntBE(0).writeShort(0)), CommandDispatcher.integerOf(18)));
	}

	/** SNAC 13,14: grant the uin the right to add this account without asking (before adding it). */
	public static final ByteBuffer buildRemoveRequest(ClientSession session, String uin) {
		return CommandDispatcher.buildPacketWithBody(session, 0x1314, new ByteBuffer().writeString8(uin).writeShort(0)
				.writeShort(0));
	}

	/** SNAC 13,08: add the uin to the group under the nick (TLV 0x131; TLV 0x66 = awaiting authorization), tracked as kind 6. */
	public static final ByteBuffer buildInsertRequest(ClientSession session, String uin, String nick, String phones,
			ItemGroup group, boolean auth) {
		ByteBuffer tlvs = new ByteBuffer().writeShort(0x131).writeLengthPrefixedString(nick);
		if (auth) {
			tlvs.writeShort(0x66).writeShort(0);
		}
		int itemId = session.allocateId();
		ByteBuffer item = new ByteBuffer().writeLengthPrefixedString(uin).writeShort(group.groupId).writeShort(itemId)
				.writeShort(0).writeBufferShortLen(tlvs);
		return session.trackRequest(TextUtils.objectArray(CommandDispatcher.buildPacketWithBody(session, 0x1308, item),
				CommandDispatcher.integerOf(6), uin, nick, group, CommandDispatcher.integerOf(itemId)));
	}

	// ---------------------------------------------------------------- MRIM (Session) requests

	private static final ByteBuffer message(Session session, int flags, String to, String text) {
		return session.encodeHeader(0x1008, new ByteBuffer().writeIntLE(flags).writeString(to).writeUtf16String(text)
				.writeString(toStringLong(32L)));
	}

	/** MESSAGE 0x1008 to the contact, tracked as kind 10 so that its MESSAGE_STATUS marks the history record {@code time}. */
	public static final ByteBuffer sendMessage(Session session, FileEntry entry, String text, long time) {
		return session.enqueue(TextUtils.objectArray(message(session, 0, entry.address, text), CommandDispatcher.integerOf(10),
				entry, new Long(time)));
	}

	/** MESSAGE 0x1008 with the given flags (12 / 0x8000C: authorization request with its text). */
	public static final ByteBuffer sendMove(Session session, String to, String text, int flags) {
		return message(session, flags, to, text);
	}

	/** Multichat (flag 0x400000) command to the conference: {@code data} is the multichat block. */
	private static final ByteBuffer multichat(Session session, FileEntry conference, ByteBuffer data) {
		return session.encodeHeader(0x1008, new ByteBuffer().writeIntLE(0x400004).writeString(conference.address)
				.writeUtf16String(GlobalState.getEmptyText()).writeString(GlobalState.getEmptyText()).writeNested(data));
	}

	/** Asks for the member list of the conference (MULTICHAT_GET_MEMBERS). */
	public static final ByteBuffer sendSingle(Session session, FileEntry conference) {
		return multichat(session, conference, new ByteBuffer().writeIntLE(1));
	}

	/** Adds the addresses to the conference (MULTICHAT_ADD_MEMBERS with the list of e-mails). */
	public static final ByteBuffer sendFiles(Session session, FileEntry conference, Vector addresses) {
		ByteBuffer list = new ByteBuffer().writeIntLE(TextUtils.sizeOrZero(addresses));
		for (int i = 0; i < TextUtils.sizeOrZero(addresses); i++) {
			list.writeString((String) addresses.elementAt(i));
		}
		return multichat(session, conference, new ByteBuffer().writeIntLE(3).writeNested(list));
	}

	// ---------------------------------------------------------------- MRIM replies (UiActions.dispatchResponse)

	/** Kind 10: MESSAGE_STATUS of a sent message (0 = delivered). */
	public static final void onNoticeReply(int status, Object[] request) {
		EntryBase entry = (EntryBase) request[2];
		long time = ((Long) request[3]).longValue();
		if (status == 0) {
			entry.applyMask(time, 0x40);
		} else {
			entry.applyMask(time, 2);
			report(borrowStringBuffer().append(errorText(status)).append(' ').append(entry.getNameText()));
		}
	}

	/** ANKETA_INFO rows (after the status): the user records as ContactData. */
	private static final Vector readAnketa(Session session, ByteBuffer packet) {
		Vector rows = borrowVector();
		int fields = packet.readInt();
		packet.readInt();
		packet.readInt();
		String[] names = new String[fields];
		for (int i = 0; i < fields; i++) {
			names[i] = packet.readString();
		}
		while (packet.size >= 4 * fields && fields > 0) {
			ContactData data = ContactData.fromMember(session);
			String user = null;
			String domain = null;
			for (int i = 0; i < fields; i++) {
				String name = names[i];
				boolean wide = name.equals("Nickname") || name.equals("FirstName") || name.equals("LastName")
						|| name.equals("Location") || name.equals("status_title") || name.equals("status_desc");
				String value = wide ? packet.readUtf16String(null) : packet.readString();
				if (name.equals("Username")) {
					user = value;
				} else if (name.equals("Domain")) {
					domain = value;
				} else if (name.equals("Nickname")) {
					data.setNickname(value);
				} else if (name.equals("FirstName")) {
					data.setFirstName(value);
				} else if (name.equals("LastName")) {
					data.setLastName(value);
				} else if (name.equals("Sex")) {
					data.setGenderText(value);
				} else if (name.equals("Birthday")) {
					data.setBirthdayText(value);
					if (value != null && value.length() >= 4) {
						data.setAge(((Calendar) GlobalState.getSlot(1244)).get(Calendar.YEAR)
								- TextUtils.parseIntOrZero(StringUtil.substringTo(value, 4)));
					}
				} else if (name.equals("Zodiac")) {
					data.setZodiac(value);
				} else if (name.equals("Location")) {
					data.setWebSite(value);
				} else if (name.equals("Phone")) {
					data.setPhone(value);
				} else if (name.equals("mrim_status")) {
					data.setMrimStatus(value);
				} else if (name.equals("status_uri")) {
					data.setXStatus(value);
				} else if (name.equals("status_title")) {
					data.setStatusTitle(value);
				}
			}
			if (user != null && domain != null) {
				data.setEmail(releaseString(borrowStringBuffer().append(user).append('@').append(domain)));
			}
			rows.addElement(data);
		}
		return rows;
	}

	/** Kind 7: the info of one contact, into slot 1195 for the info window (96). */
	public static final void onOfflineReply(Session session, int status, ByteBuffer packet) {
		Vector rows = status == 1 ? readAnketa(session, packet) : null;
		ContactData data;
		if (TextUtils.sizeOrZero(rows) > 0) {
			data = (ContactData) rows.elementAt(0);
		} else {
			data = ContactData.fromMember(session).setError(status == 0 || status == 1 ? GlobalState.getText(608) : errorText(status));
		}
		returnVector(rows);
		GlobalState.setSlot(1195, data);
	}

	/** Kind 8: the rows of a directory search, into the result list (1197 -> 1198, error code 1351). */
	public static final void onHistoryReply(Session session, int status, ByteBuffer packet) {
		if (status == 1) {
			Vector rows = readAnketa(session, packet);
			Vector results = GlobalState.getVector(1197);
			for (int i = 0; results != null && i < rows.size(); i++) {
				results.addElement(rows.elementAt(i));
			}
			returnVector(rows);
		} else if (status != 0) {
			GlobalState.setInt(1351, 358);
		}
		UiActions.finishSearchResults();
	}

	/** Kinds 13 and 16: the info of a temporary contact (made by createItem / for an incoming message): its nick. */
	public static final void onMetaReply(Session session, int status, ByteBuffer packet) {
		if (status != 1) {
			return;
		}
		Vector rows = readAnketa(session, packet);
		for (int i = 0; i < rows.size(); i++) {
			ContactData data = (ContactData) rows.elementAt(i);
			FileEntry entry = session.findEntry(data.getDisplayName());
			String nick = data.getShortName();
			if (entry != null && !StringUtil.isEmpty(nick)) {
				entry.setNames(nick, entry.note);
			}
		}
		returnVector(rows);
	}

	// ---------------------------------------------------------------- sockets (DnsResolver)

	/**
	 * Opens the socket and its streams: {StreamConnection, InputStream, OutputStream}. {@code granted} (slot 112) tells
	 * whether the phone allows sockets without asking; when it does not, it asks the user itself inside Connector.open.
	 */
	public static final Object[] openStreams(String url, boolean granted) throws java.io.IOException {
		Object[] streams = new Object[3];
		StreamConnection connection = (StreamConnection) Connector.open(url, Connector.READ_WRITE);
		streams[0] = connection;
		streams[1] = connection.openInputStream();
		streams[2] = connection.openOutputStream();
		return streams;
	}

	/** Closes what openStreams opened, quietly; {@code keep} keeps the connection itself open. */
	public static final void closeStreams(Object[] streams, boolean keep) {
		if (streams == null) {
			return;
		}
		try {
			((OutputStream) streams[2]).close();
		} catch (Throwable t) {
		}
		try {
			((InputStream) streams[1]).close();
		} catch (Throwable t) {
		}
		if (!keep) {
			try {
				((StreamConnection) streams[0]).close();
			} catch (Throwable t) {
			}
		}
	}
}
