/*
 * Keeps the application's shared state in numbered slots: an object array for ids 0 to 1287, a
 * parallel override array for ids below 302, and an int array for ids 1288 and up. initialize must
 * run first, since every array starts null; it fills slots and ints from a packed byte stream,
 * then lays saved overrides over them from a record. Setters go through store, which keeps an
 * override only where it differs from the loaded value, and save writes those overrides back in
 * the same packed format. Further helpers reach the midlet, display, date, calendar and current
 * screen through fixed slots.
 */
package unnamed;

import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import main.Midlet;

// Static slot storage and helpers shared by the application.
public abstract class GlobalState {

	public static byte[] bytes;
	/**
	 * Base values by id, 0 to 1287; loadSlots fills them, and setSlot and store (for ids 302 and
	 * up) write them directly.
	 */
	public static Object[] slots;
	/**
	 * Overrides for ids 0 to 301; lookup prefers a non-null entry here over slots, and save
	 * persists only these entries.
	 */
	private static Object[] pending;
	/**
	 * Ints for ids 1288 and up, indexed by id minus 1288, so ids up to 4516 fit.
	 */
	private static int[] ints;
	private static Object pendingScreen;
	private static String emptyText;
	/**
	 * A string value equal to this marker is read back by readValue as null.
	 */
	private static String nullMarker;
	private static Hashtable table;

	/**
	 * The table is created on first call even when object is null; a null key is skipped because
	 * Hashtable rejects it, while a null value still throws from put.
	 */
	public static final void setEntry(Object object, Object value)
	{
		if (GlobalState.table == null)
			GlobalState.table = new Hashtable();
		if (object != null)
			GlobalState.table.put(object, value);
	}

	/**
	 * Returns the empty text when setEntry was never called; otherwise the buffer starts with text
	 * 65730 and gets at most two lines.
	 */
	public static final String describeEntries(String suffix)
	{
		if (GlobalState.table != null) {
			Enumeration e = GlobalState.table.keys();
			StringBuffer stringbuffer = StreamSession.borrowStringBuffer();
			stringbuffer.append(GlobalState.getText(65730));
			boolean flag = false;
			boolean flag1 = false;
			while (e.hasMoreElements()) {
				// Keys must be Strings or this cast throws.
				String entry = (String) e.nextElement();
				// Keys not ending in suffix are skipped; once both labels are used, every
				// remaining key is skipped too.
				if (suffix != null && !entry.endsWith(suffix) || flag
						&& flag1)
					continue;
				String label1 = GlobalState.getText(596049);
				String label2 = GlobalState.getText(661594);
				// The first key starting with label1 gets label1; any other key, including a
				// second label1 key, takes label2 once, and later ones are skipped.
				if (entry.startsWith(label1) && !flag) {
					flag = true;
				} else {
					if (flag1)
						continue;
					label1 = label2;
					flag1 = true;
				}
				// Writes the chosen label, not the key itself, then separator text 65547, the
				// stored value and text 65730.
				stringbuffer.append(label1).append(GlobalState.getText(65547)).append(GlobalState.table.get(entry)).append(GlobalState.getText(65730));
			}
			return StreamSession.releaseString(stringbuffer);
		} else {
			return GlobalState.getEmptyText();
		}
	}

	/**
	 * Order matters: arrays are allocated before loadSlots, the base slots are loaded before
	 * resetStorage lays overrides on them, and the midlet is stored before the display lookup at
	 * the end.
	 */
	public static final void initialize(Object midlet)
	{
		CommandDispatcher.initConstants();
		StreamSession.createBuffers();
		MainController.openResources = StreamSession.borrowVector();
		GlobalState.nullMarker = StreamSession.toStringLong(1819047278L);
		GlobalState.bytes = new byte[0];
		GlobalState.pending = new Object[302];
		GlobalState.slots = new Object[1288];
		GlobalState.ints = new int[3229];
		// loadSlots consumes exactly 1288 values and then 3229 ints from this buffer.
		GlobalState.loadSlots(new ByteBuffer(StreamSession.toStringLong(1734763311L),
				38599));
		// Read straight from slots, and id 934 is above the override range, so the base value is
		// kept.
		Object object = GlobalState.getSlot(934);
		MainController.onStop();
		GlobalState.emptyText = (String) object;
		GlobalState.resetStorage(
				StreamSession.loadRecord(StreamSession.toStringLong(1164404323L)));
		GlobalState.setText(1246, GlobalState.nullMarker);
		GlobalState.setSlot(1243, midlet);
		GlobalState.setSlot(1247, new int[0]);
		Date date;
		GlobalState.setSlot(1245, date = new Date());
		GlobalState.setSlot(1244, Calendar.getInstance());
		// Stores the gap between the new Date's time and the clock read just after, as a long
		// across ids 1386 and 1387; currentDate subtracts it.
		GlobalState.setLong(1386, date.getTime() - System.currentTimeMillis());
		GlobalState.recordTime();
		TextUtils.seedRandom();
		MainController.initBuffers();
		StreamSession.initPreferences();
		StringUtil.init();
		CommandDispatcher.deadlines = new long[14];
		CommandDispatcher.initLocks();
		// Written directly into slots[112], so an override for id 112 would still win in lookup.
		GlobalState.storeBoolean(
				!StringUtil.isBlocked() && !StringUtil.isSuppressed());
		// Any failure of the display query is ignored and leaves flag 1389 as loaded.
		try {
			GlobalState.setFlag(1389, Display.getDisplay(
					GlobalState.getMidlet()).numAlphaLevels() > 2);
		} catch (Throwable _ex) {}
	}

	/**
	 * Flag 1388 is true during the first 1000 ms of each 2000 ms window; for a time ending in
	 * 3500, 3500 % 2000 = 1500, so false. Masking keeps the int remainder non-negative.
	 */
	public static final void recordTime()
	{
		long systemTime;
		GlobalState.setLong(1384, systemTime = System.currentTimeMillis());
		GlobalState.setFlag(1388, ((int) systemTime & 0x7fffffff)
				% 2000 < 1000);
	}

	/**
	 * Reads slots directly, with no override check; ClassCastException if the slot holds no byte
	 * array.
	 */
	public static final byte[] getBytes(int id)
	{
		return (byte[]) GlobalState.slots[id];
	}

	public static final Screen getScreen()
	{
		return (Screen) GlobalState.getSlot(1248);
	}

	public static final void setScreen(Screen s)
	{
		GlobalState.setSlot(1248, s);
	}

	/**
	 * clearSlot drops only the override for ids below 302, so a later read falls back to the base
	 * value.
	 */
	public static final String takeText(int id)
	{
		String decoded = TextUtils.nullToEmpty(GlobalState.getText(id));
		GlobalState.clearSlot(id);
		return decoded;
	}

	/**
	 * For ids below 302 a non-null override wins over the base slot.
	 */
	private static final Object lookup(int id)
	{
		Object val;
		if (id < 302 && (val = GlobalState.pending[id]) != null)
			return val;
		return GlobalState.slots[id];
	}

	// return entry as a String
	public static final String getText(int id)
	{
		// Higher ids pack a length in the high bits and an offset in the low 16 bits into the
		// bytes of slot 302; for id (5 << 16) | 10 that is 5 bytes from offset 10, decoded with
		// the platform default charset.
		if (id > 4517)
			return StringUtil.intern(new String(GlobalState.getBytes(302),
					id & 0xFFFF, id >> 16));
		Object value;
		if ((value = GlobalState.lookup(id)) == null)
			return null;
		// Byte arrays, as loaded for ids 302 to 931, are decoded again on every call.
		if (value instanceof byte[])
			return StreamSession.decodeString((byte[]) value, 0, ((byte[]) value).length);
		return (String) value;
	}

	/**
	 * The int at id is either returned boxed, when it lies in 161..210 or 268..304, or used as a
	 * text id; 170 gives Integer 170, 500 gives getText(500).
	 */
	public static final Object getValue(int id)
	{
		int intValue;
		if ((intValue = GlobalState.getInt(id)) >= 268 && intValue <= 304)
			return CommandDispatcher
					.integerOf(intValue);
		if (intValue >= 161 && intValue <= 210)
			return CommandDispatcher
					.integerOf(intValue);
		return GlobalState.getText(intValue);
	}

	/**
	 * Storing 0 through store clears the override when the base value is also 0.
	 */
	public static final int takeInt(int id)
	{
		int intValue = GlobalState.getInt(id);
		GlobalState.setInt(id, 0);
		return intValue;
	}

	/**
	 * Ids below 1288 must hold an Integer; null or another type throws.
	 */
	public static final int getInt(int id)
	{
		Object object;
		if (id < 1288) {
			object = GlobalState.lookup(id);
			MainController.onStop();
			return ((Integer) object).intValue();
		} else {
			return GlobalState.ints[id - 1288];
		}
	}

	public static final boolean isSet(int id)
	{
		return GlobalState.getInt(id) != 0;
	}

	public static final void setText(int id, String text)
	{
		MainController.onShow();
		GlobalState.store(id, text);
	}

	public static final void setBuffer(int id, StringBuffer buffer)
	{
		GlobalState.store(id, StreamSession.releaseString(buffer));
	}

	/**
	 * Id 1259 lies above the override range, so the string is stored as a base value.
	 */
	public static final void saveState(ByteBuffer buf)
	{
		GlobalState.store(1259, buf.toStringAndClear());
	}

	public static final void setTextFromId(int id, int srcId)
	{
		GlobalState.setText(id, GlobalState.getText(srcId));
	}

	/**
	 * Both ends are inclusive.
	 */
	public static final void clearRange(int start, int end)
	{
		while (start <= end)
			GlobalState.clearSlot(start++);
	}

	public static final void clearSlot(int id)
	{
		if (id >= 302)
			GlobalState.slots[id] = null;
		else
			GlobalState.pending[id] = null;
	}

	public static final void setTextOrEmpty(int id, String text)
	{
		MainController.onShow();
		GlobalState
				.setText(id, TextUtils.nullToEmpty(text));
	}

	/**
	 * The target id is read from the int at indexId.
	 */
	public static final void setStringAt(int indexId, String text)
	{
		MainController.onShow();
		GlobalState.setText(GlobalState.getInt(indexId), text);
	}

	/**
	 * Ids below 1288 are boxed and passed through store, so override rules apply; higher ids write
	 * the int array directly.
	 */
	public static final void setInt(int id, int value)
	{
		if (id < 1288) {
			GlobalState.store(id, CommandDispatcher.integerOf(value));
			return;
		} else {
			GlobalState.ints[id - 1288] = value;
			return;
		}
	}

	public static final void addInt(int id, int delta)
	{
		GlobalState.setInt(id, GlobalState.getInt(id) + delta);
	}

	public static final void setIntAt(int indirectId, int value)
	{
		GlobalState.setInt(GlobalState.getInt(indirectId), value);
	}

	/**
	 * High word at id, low word at id + 1; 0x100000002 stores 1 and 2.
	 */
	public static final void setLong(int id, long value)
	{
		GlobalState.setInt(id, (int) (value >>> 32));
		GlobalState.setInt(id + 1, (int) value);
	}

	public static final long getLong(int id)
	{
		// The low word is masked so its sign does not fill the high bits; a low word of -1 would
		// otherwise make the whole long -1.
		return (long) GlobalState.getInt(id) << 32
				| (long) GlobalState.getInt(id + 1) & 0xffffffffL;
	}

	public static final boolean setFlag(int id, boolean value)
	{
		GlobalState.setInt(id, value ? 1 : 0);
		return value;
	}

	/**
	 * Any nonzero value counts as set; the stored result is always 0 or 1.
	 */
	public static final boolean toggleFlag(int id)
	{
		boolean neg;
		GlobalState.setFlag(id, neg = !GlobalState.isSet(id));
		return neg;
	}

	public static final void setFlagAt(int indirectId, boolean value)
	{
		GlobalState.setFlag(GlobalState.getInt(indirectId), value);
	}

	private static final void storeBoolean(boolean value)
	{
		GlobalState.slots[112] = CommandDispatcher
				.integerOf(value ? 1 : 0);
	}

	/**
	 * Ids below 302 keep an override only when it differs from the base: base 5 with value 7
	 * stores 7, base 5 with value 5 clears it. A null value, or a null base with a null value,
	 * also clears it, so lookup shows the base again.
	 */
	private static Object store(int id, Object value)
	{
		MainController.onStop();
		if (id >= GlobalState.pending.length) {
			GlobalState.slots[id] = value;
		} else {
			Object current;
			if ((current = GlobalState.slots[id]) == null && value !=
					null) {
				GlobalState.pending[id] = value;
			} else {
				if (current != null && !current.equals(value))
					GlobalState.pending[id] = value;
				else
					GlobalState.pending[id] = null;
			}
		}
		return value;
	}

	public static final Midlet getMidlet()
	{
		return (Midlet) GlobalState.slots[1243];
	}

	/**
	 * The property name is the text at id2.
	 */
	public static final String getAppProperty2(int id2)
	{
		return StringUtil.intern(
				GlobalState.getMidlet().getAppProperty(
						GlobalState.getText(id2)));
	}

	/**
	 * Only records the screen; showPendingScreen shows it, and deadline 0 restarts at the
	 * backlight timeout.
	 */
	public static final void setPendingScreen(Object screen)
	{
		MainController.onStop();
		GlobalState.pendingScreen = screen;
		CommandDispatcher.setDeadline(0, CommandDispatcher
				.backlightTimeoutMillis());
	}

	/**
	 * Returns false when nothing is pending. If the pending screen is the current Screen it is
	 * prepared before being made current; a non-Displayable passes null to setCurrent.
	 */
	public static final boolean showPendingScreen()
	{
		Object screen;
		if (null != (screen = GlobalState.pendingScreen)) {
			if (screen == GlobalState.getScreen())
				GlobalState.getScreen().prepareShow();
			Display.getDisplay(GlobalState.getMidlet()).setCurrent(
					screen instanceof Displayable ? (Displayable)
							screen : null);
			CommandDispatcher.setDeadline(0, CommandDispatcher
					.backlightTimeoutMillis());
			GlobalState.pendingScreen = null;
			return true;
		}
		return false;
	}

	/**
	 * Vibrates for 250 ms.
	 */
	public static final void vibrate2()
	{
		Display.getDisplay(GlobalState.getMidlet()).vibrate(250);
	}

	// Always ends by rethrowing a Throwable to the caller, unchecked.
	public static final void platformRequest2(String text)
	{
		try {
			MainController.onShow();
			GlobalState.getMidlet().platformRequest(text);
			throw new Throwable();
		} catch (Throwable thrown) {
			// sneakyThrow lets a checked Throwable from platformRequest leave without a throws
			// clause.
			throw GlobalState.sneakyThrow(thrown);
		}
	}

	// Canvas height less the drawn soft-key bar (bold font height + 4) when flag 71 is set.
	public static final int getWindowAreaHeight()
	{
		return GlobalState.getInt(1383) - (GlobalState.isSet(71) ? GlobalState
				.getInt(1295) + 4 : 0);
	}

	/**
	 * These ids are what getWindowAreaHeight reads for the height.
	 */
	public static final void setScreenSize(int width, int height)
	{
		GlobalState.setInt(1382, width);
		GlobalState.setInt(1383, height);
	}

	// Text 934, the empty string, kept since start-up.
	public static final String getEmptyText()
	{
		String localString = GlobalState.emptyText;
		MainController.onShow();
		return localString;
	}

	/**
	 * Painters sit from slot 1151 on; getFont uses index 0.
	 */
	public static final Painter getPainter(int index)
	{
		return (Painter) GlobalState.slots[index + 1151];
	}

	/**
	 * Reads the base slot only, ignoring any override.
	 */
	public static final Object getSlot(int id)
	{
		MainController.onStop();
		return GlobalState.slots[id];
	}

	public static final Object setSlot(int id, Object value)
	{
		MainController.onStop();
		GlobalState.slots[id] = value;
		return value;
	}

	/**
	 * Slot 1242 is cast to whatever type the caller asks for here and in the next two getters; a
	 * wrong type throws.
	 */
	public static final Action getCurrentAction()
	{
		MainController.onStop();
		return (Action) GlobalState.slots[1242];
	}

	public static final EntryBase getCurrentEntry()
	{
		return (EntryBase) GlobalState.slots[1242];
	}

	/** the mail list that is open (folder id 1360 of the account in 1159) */
	public static final ItemRecord getCurrentView()
	{
		return GlobalState.getSession().findFolder(GlobalState.getInt(1360));
	}

	public static final FileEntry getCurrentFileEntry()
	{
		return (FileEntry) GlobalState.slots[1242];
	}

	public static final void setCurrentSlot(Object value)
	{
		GlobalState.slots[1242] = value;
	}

	public static final Vector getVector(int id)
	{
		MainController.onStop();
		return (Vector) GlobalState.slots[id];
	}

	public static final Image getImage()
	{
		return (Image) GlobalState.slots[1237];
	}

	public static final MemberInfo getMemberInfo()
	{
		MainController.onStop();
		return (MemberInfo) GlobalState.slots[1159];
	}

	/**
	 * Session and client session are both casts of the one object in slot 1159.
	 */
	public static final Session getSession()
	{
		MainController.onStop();
		return (Session) GlobalState.getMemberInfo();
	}

	public static final ClientSession getClientSession()
	{
		MainController.onStop();
		return (ClientSession) GlobalState.getMemberInfo();
	}

	public static final void setMemberInfo(Object value)
	{
		MainController.onStop();
		GlobalState.slots[1159] = value;
	}

	/**
	 * The id lets readValue keep ids 302 to 931 as raw bytes; strings are read in the non-compact
	 * form.
	 */
	private static final void loadSlots(ByteBuffer bb)
	{
		for (int i = 0; i < 1288; i++)
			GlobalState.slots[i] = GlobalState.readValue(bb, i, false);
		for (int i = 0; i < 3229; i++)
			GlobalState.ints[i] = GlobalState.readInt(bb);
	}

	// Reads the saved overrides; if they lack the expected marker, they are
	// dropped and all record stores are deleted.
	private static final void resetStorage(ByteBuffer bb)
	{
		// Set once key 0 is read with value 3096; later string values are then read one byte per
		// character through the codepage table.
		boolean compact = false;
		try {
			// Reading ends when the buffer is empty or on any exception, such as a non-Integer
			// key; overrides read so far are kept.
			while (bb.size > 0) {
				Object key = GlobalState.readValue(bb, 0, false);
				MainController.onStop();
				int id = ((Integer) key).intValue();
				GlobalState.pending[id] = GlobalState.readValue(bb, 0, compact);
				if (id == 0) {
					MainController.onStop();
					if (((Integer) GlobalState.pending[id])
							.intValue() == 3096) {
						GlobalState.setInt(0, 3097);
						compact = true;
					}
				}
			}
		} catch (Throwable _ex) {}
		// The override for id 0 must be Integer 3097; null or any other value drops every override
		// and deletes the filtered record stores, each deletion failing alone.
		try {
			MainController.onStop();
			if (((Integer) GlobalState.pending[0]).intValue() !=
					3097)
				throw new Throwable();
		} catch (Throwable invalid) {
			GlobalState.pending = new Object[302];
			try {
				String names[];
				if (null != (names = StringUtil
						.filterStoreNames(RecordStore.listRecordStores()))) {
					for (int i = names.length; --i >= 0;)
						try {
							RecordStore.deleteRecordStore(names[i]);
						} catch (Throwable _ex2) {}
				}
			} catch (Throwable _ex) {}
		} finally {
			// Runs on both paths, so id 0 holds 3097 afterwards.
			GlobalState.setInt(0, 3097);
		}
	}

	/**
	 * Header 0x40 holds a 6-bit value, 0x20 a 13-bit value with the next byte, else the low 3 bits
	 * count following big-endian bytes; 0x2A then 0x10 gives (10 << 8) + 16 = 2576.
	 */
	private static final int readInt(ByteBuffer bb)
	{
		byte header;
		if (((header = bb.readByte()) & 0x40) != 0)
			return header & 0x3f;
		if ((header & 0x20) != 0)
			return ((header & 0x1f) << 8) + bb.readUnsignedByte();
		int result = 0;
		int shift;
		for (shift = (header & 7); --shift >= 0;)
			result = (result << 8) + bb.readUnsignedByte();
		return result;
	}

	/**
	 * A set 0x80 bit marks a byte block whose length is 6 bits in the header (0x40 set) or 13 bits
	 * with the next byte; 0xC5 means 5 bytes. Otherwise an int follows, read as in readInt.
	 */
	private static final Object readValue(ByteBuffer bb, int id, boolean compact)
	{
		byte header;
		if (((header = bb.readByte()) & 0x80) != 0) {
			int byteCount;
			if ((header & 0x40) != 0)
				byteCount = header & 0x3f;
			else
				byteCount = ((header & 0x1f) << 8) + bb.readUnsignedByte();
			if (id >= 302 && id < 932) {
				byte[] raw;
				bb.readInto(raw = new byte[byteCount]);
				return raw;
			}
			String decoded;
			if (compact) {
				StringBuffer stringBuffer = StreamSession.borrowStringBuffer();
				for (int i = 0; i < byteCount; i++)
					stringBuffer
							.append(TextUtils.codepageToChar(bb
									.readUnsignedByte()));

				decoded = StreamSession.releaseString(stringBuffer);
			} else {
				byte[] encoded;
				// The length goes in front as two big-endian bytes at offset 0, ahead of the data
				// at offset 2.
				bb.readBytesInto(encoded = StreamSession.borrowBytes(byteCount + 2),
						2, byteCount);
				encoded[0] = (byte) (byteCount >> 8);
				encoded[1] = (byte) byteCount;
				decoded = StreamSession.decodeUtf(encoded, 0);
				StreamSession.releaseBytes(encoded);
			}
			if (GlobalState.nullMarker.equals(decoded))
				return null;
			else
				return decoded;
		}
		if ((header & 0x40) != 0)
			return CommandDispatcher
					.integerOf(header & 0x3f);
		if ((header & 0x20) != 0)
			return CommandDispatcher.integerOf(((header & 0x1f) << 8) + bb
					.readUnsignedByte());
		int result;
		int shift;
		for (shift = (header & 7), result = 0;
				--shift >= 0;)
			result = (result << 8) + bb.readUnsignedByte();
		return CommandDispatcher.integerOf(result);
	}

	/**
	 * Writes each non-null override as its id followed by its value; any failure, such as a value
	 * that is neither String nor Integer, abandons the save silently.
	 */
	public static void save(boolean write)
	{
		try {
			ByteBuffer bb = new ByteBuffer();
			for (int i = 0; i < 302; i++) {
				Object value;
				if ((value = GlobalState.pending[i]) != null) {
					GlobalState.writeInt(bb, i);
					if (value instanceof String) {
						MainController.onStop();
						GlobalState.writeString(bb, (String) value);
					} else {
						MainController.onStop();
						GlobalState.writeInt(bb,
								((Integer) value).intValue());
					}
				}
			}
			StreamSession.saveRecord(StreamSession.toStringLong(1164404323L),
					bb, write);
		} catch (Throwable _ex) {}
	}

	/**
	 * Lengths 1 to 63 use one header 0xC0 | length (3 bytes gives 0xC3); 0 or longer use two bytes
	 * 0x8000 | length (100 gives 0x80 0x64), which readValue reads as a 13-bit length.
	 */
	private static final void writeString(ByteBuffer bb, String value)
	{
		MainController.onShow();
		byte[] bytes;
		int byteCount;
		if ((byteCount = (bytes = TextUtils
				.toUtf8Bytes(value)).length) > 0 && byteCount < 64)
			bb.writeByte(0xc0 | byteCount);
		else
			bb.writeShort(byteCount | 0x8000);
		bb.writeBytes(bytes);
	}

	/**
	 * 0 to 63 fit in one byte 0x40 | value; others get header 8 | byteCount, then the bytes: 300
	 * gives 0x0A 0x01 0x2C, and -1 gives 0x0C followed by four 0xFF.
	 */
	private static final void writeInt(ByteBuffer bb, int value)
	{
		if (value >= 0 && value <= 63) {
			bb.writeByte(0x40 | value);
		} else {
			byte[] packed;
			bb.writeByte(8 | (packed = GlobalState.encodeInt(value)).length);
			bb.writeBytes(packed);
		}
	}

	/**
	 * Big-endian bytes with leading zero bytes dropped; zero still yields a single 0 byte because
	 * firstSet falls back to 3.
	 */
	private static final byte[] encodeInt(int value)
	{
		ByteBuffer bb = new ByteBuffer();
		int[] shifted = new int[8];
		int shift = 24;
		int firstSet = -1;
		for (int i = 0; i < 4; i++) {
			shifted[i] = value >> shift & 0xff;
			shift -= 8;
			if (firstSet == -1 && shifted[i] != 0)
				firstSet = i;
		}
		if (firstSet < 0)
			firstSet = 3;
		for (int i = firstSet; i < 4; i++)
			bb.writeByte(shifted[i]);
		return bb.toByteArray();
	}

	/**
	 * Mutates the shared Date in slot 1245: the recorded time minus the offset, plus (int 246 -
	 * 13) hours, so 15 adds two hours.
	 */
	private static final Date currentDate()
	{
		Date date;
		(date = (Date) GlobalState.slots[1245]).setTime(GlobalState
				.getLong(1384) - GlobalState.getLong(1386) + (GlobalState
				.getInt(246) - 13) * 3600000);
		return date;
	}

	/**
	 * Returns the one shared Calendar instance, reset on each call.
	 */
	public static final Calendar getCalendar()
	{
		Calendar calendar;
		(calendar = (Calendar) GlobalState.slots[1244])
				.setTime(GlobalState.currentDate());
		return calendar;
	}

	public static final int getFontHeight(int id)
	{
		return GlobalState.getInt(id + 1294);
	}

	/**
	 * Fields 1, 2 and 5 are year, zero-based month and day of month, packed as year << 16 + month
	 * << 8 + day; month 3, day 9 adds 0x309, so keys sort by date.
	 */
	public static final int getDateKey()
	{
		Calendar calendar = GlobalState.getCalendar();
		return (calendar.get(1) << 16) + (calendar.get(2) << 8) +
				calendar.get(5);
	}

	public static final Font getFont()
	{
		return ((Painter) GlobalState.slots[1151])
				.font;
	}

	/**
	 * The needle is the toStringLong form of the number, not a text looked up by id.
	 */
	public static final int indexOfId(String haystack, int needleId)
	{
		MainController.onShow();
		return haystack.indexOf(StreamSession.toStringLong(needleId));
	}

	public static final int indexOfLong(String haystack, long needle)
	{
		MainController.onShow();
		return haystack.indexOf(StreamSession.toStringLong(needle));
	}

	/**
	 * A missing text makes indexOf throw on null.
	 */
	public static final int indexOfText(String haystack, int needleId)
	{
		MainController.onShow();
		return haystack.indexOf(GlobalState.getText(needleId));
	}

	/**
	 * The cast to T is erased, so any Throwable escapes unchecked; the return type lets callers
	 * write throw.
	 */
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		throw (T) thrown;
	}

}
