/*
 * Keeps one list entry's state and its history of records, and turns that history into menus. The
 * records live in a ByteBuffer that is loaded lazily under the store name baseLabel and saved
 * after every change; each record is a 2-byte length, a type byte, two 8-byte values and UTF-16
 * text. appendRecord, applyMask and clearRecords change the buffer and save it, while
 * getLastTimestamp, buildMenu and buildSummary walk a copy of it. markUnread, clearUnread,
 * setOffline, appendRecord, addRecord and sendText end in updateFlags. The itemFlags bit mask that
 * updateFlags builds, followed by timestamp and sortKey, orders entries in compareTo.
 */
package unnamed;

import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

/**
 * Base for list entries that keep a stored history of records.
 */
public abstract class EntryBase implements ListEntry {
  public final MemberInfo owner;
  /**
   * Null until first needed; ensureBuffer, appendRecord and applyMask load it from the store named
   * by baseLabel.
   */
  private ByteBuffer dataBuffer;
  public boolean online;
  /**
   * Set by record, typing and unread changes and by applyMask; buildMenu clears it, and hasChanges
   * reports it together with the unread state.
   */
  public boolean modified;
  /**
   * Bit set of the kinds passed to markUnread; bit 1 selects icon 16384 and any other bit selects
   * 16386 in getIconType.
   */
  public byte unreadKind;
  /**
   * Nonzero while typing is marked, taken from GlobalState int 1385; addRecord and clearTyping
   * reset it to 0.
   */
  public int typingTime;
  public int defaultIcon;
  /**
   * Sort mask built by updateFlags; higher values sort first in compareTo.
   */
  private int itemFlags;
  public String fullName;
  /**
   * Lowercased, interned copy of fullName set by setName; it is the last tie-breaker in compareTo.
   */
  public String sortKey;
  /**
   * Zero means no stamp. It is set on unread, send and append, and cleared only by setOffline for
   * entries that are not in the list.
   */
  private long timestamp;
  /**
   * Also the store name under which the records are loaded and saved.
   */
  public String baseLabel;
  public String displayText;
  // the contact asked for our authorization (MemberInfo.receiveRequest) and waits for the answer (prompt 128)
  public boolean asking;

  public EntryBase(MemberInfo owner) {
    this.owner = owner;
  }

  public abstract void writeTo(ByteBuffer data);

  public String getDisplayName() {
    return this.displayText;
  }

  /**
   * Unread state wins over typing, and typing wins over the default icon. For example, unreadKind
   * 3 has bit 1 set and gives 16384, while unreadKind 2 gives 16386.
   */
  public int getIconType() {
    if (this.unreadKind != 0) {
      return ((this.unreadKind & 1) != 0) ? 16384 : 16386;
    } else if (this.typingTime != 0) {
      return 26;
    } else {
      return this.defaultIcon;
    }
  }

  /**
   * Kinds accumulate by OR until clearUnread resets them to 0. The entry is also queued with
   * MainController and given a fresh timestamp, so it gains the timestamp bit.
   */
  public final void markUnread(int kind) {
    this.unreadKind |= kind;
    MainController.enqueueNode(this);

    this.modified = true;
    this.timestamp = GlobalState.getLong(1384);
    this.updateFlags();
  }

  /**
   * Returns this so that calls can be chained.
   */
  public final EntryBase clearUnread() {
    MainController.dequeueNode(this);

    this.unreadKind = 0;
    this.modified = true;
    this.updateFlags();
    return this;
  }

  public String getDefaultName() {
    return GlobalState.getEmptyText();
  }

  /**
   * Bits from high to low: 0x40000000 unread, 0x20000000 online, 0x10000000 has timestamp,
   * 0x8000000 in list, 0x4000000 not ignored, 0x2000000 not asking. Action.dirty is raised only
   * when the mask actually changes.
   */
  public final void updateFlags() {
    int mask = this.unreadKind != 0 ? 0x40000000 : 0;
    if (this.timestamp != 0) {
      mask |= 0x10000000;
    }
    if (this.online) {
      mask |= 0x20000000;
    }
    if (!this.isIgnored()) {
      mask |= 0x4000000;
    }
    if (!this.isAsking()) {
      mask |= 0x2000000;
    } else {
      // 0x8dffffff clears the unread, online, timestamp and not-asking bits, so an asking entry is
      // ranked only by its list and ignore bits.
      mask &= 0x8dffffff;
    }
    if (!this.isNotInList()) {
      mask |= 0x8000000;
    } else {
      // 0xf9ffffff clears the not-ignored and not-asking bits. Because this runs after the asking
      // step, an entry outside the list keeps only its unread, online and timestamp bits.
      mask &= 0xf9ffffff;
    }
    if (mask != this.itemFlags) {
      this.itemFlags = mask;
      Action.dirty = true;
    }
  }

  private boolean hasUnread() {
    if (this.unreadKind != 0) {
      return true;
    }
    return false;
  }

  /**
   * baseLabel doubles as the record store name for loadRecord and saveRecord.
   */
  private String getStoreName() {
    MainController.onShow();
    return this.baseLabel;
  }

  public final void clearRecords() {
    // Replaces the buffer with an empty one and saves it, overwriting the stored history.
    this.dataBuffer = new ByteBuffer();
    this.saveRecords();
  }

  public void setOffline() {
    // Only entries outside the list lose their timestamp, which drops bit 0x10000000 and sorts
    // them lower; listed entries keep theirs.
    if (this.isNotInList()) {
      this.timestamp = 0L;
    }
    this.online = false;
    this.updateFlags();
  }

  public abstract boolean isNotInList();

  public abstract boolean isIgnored();

  public boolean isConference() {
    return false;
  }

  public final void markTyping() {
    // getIconType shows icon 26 while this is nonzero and no unread kind is set.
    this.typingTime = GlobalState.getInt(1385);
    this.modified = true;
  }

  public final void clearTyping() {
    this.typingTime = 0;
    this.modified = true;
  }

  public final void addRecordFromBuffer(long date, StringBuffer stringBuffer) {
    // The buffer is released back to StreamSession, so the caller must not reuse it. Kind 4 makes
    // the stored record type 8.
    this.addRecord(date, StreamSession.releaseString(stringBuffer), 4);
  }

  /**
   * Marks the entry unread with kind, discards the owner's pending item for this key, clears
   * typing and stores the text. It then toggles the entry's group if that group is checked.
   */
  public final void addRecord(long aDate, String aText, int kind) {
    MainController.onShow();
    GlobalState.setText(1126, this.getStoreName());
    CommandDispatcher.notifyEvent(2);
    this.markUnread(kind);
    this.owner.discardItem(this.getKey());

    this.clearTyping();
    // Kind 4 is stored as record type 8, whose first line buildMenu shows as the header; every
    // other kind is stored as type 0, which is shown under the entry's name. The message id is 0.
    this.appendRecord(kind != 4 ? 0 : 8, aText, aDate, 0L);

    Action group;
    // Only a checked group is toggled; an unchecked group, or no group at all, is left alone.
    if ((group = this.owner.findGroupFor(this)) != null && group.checked) {
      group.toggle();
    }

    this.updateFlags();
    TaskButton.setSelectedText(this.owner, this.baseLabel);
  }

  /**
   * Returns 315 for empty text, returns the owner's validation code when it is nonzero, or returns
   * 0 once the text is stored as record type 1.
   */
  public final int sendText(String aText) {
    MainController.onShow();
    CommandDispatcher.notifyEvent(4);
    if (StringUtil.isEmpty(aText)) {
      return 315;
    }

    long time = GlobalState.getLong(1384);
    int validate = this.owner.validateChange(this, aText, time);
    if (0 != validate) {
      return validate;
    }

    // The date and the message id are the same time value, so applyMask can later find this record
    // by that value.
    this.appendRecord(1, aText, time, time);

    this.timestamp = GlobalState.getLong(1384);
    this.updateFlags();
    return 0;
  }

  public final int toggleIgnore()
  {
    return this.owner.onItemCreate(this);
  }

  public final int toggleVisible()
  {
    if (this.isNotInList())
    {
      return 316;
    }
    return this.owner.onItemUpdate(this);
  }

  public final int toggleInvisible()
  {
    if (this.isNotInList())
    {
      return 316;
    }
    return this.owner.onItemDelete(this);
  }

  /**
   * Entries outside the list are renamed locally from argList[0]. Listed entries are handed to the
   * owner's checkCommand, and its code is returned.
   */
  public final int renameContact(Object[] argList)
  {
    if (this.isNotInList())
    {
      String newName = (String) argList[0];
      this.setName(newName);
      Action.dirty = true;
      return 0;
    }
    else
    {
      return this.owner.checkCommand(this, argList);
    }
  }

  public final int getMoveIndex()
  {
    // Only listed entries that are neither ignored nor asking consult the owner; all others give
    // 0.
    if (!this.isNotInList() && !this.isIgnored() && !this.isAsking())
    {
      return this.owner.checkItemSet(this);
    }
    return 0;

  }

  public final int moveTo( Action action )
  {
    if (this.isNotInList())
    {
      return 316;
    }
    else
    {
      return this.owner.checkMove(this, this.owner.findGroupFor(this), action);
    }
  }

  public final int requestInfo()
  {
    return this.owner.validateRemove(this);
  }

  public final int requestPhoto()
  {
    return this.owner.requestPhoto(this);
  }

  /**
   * Orders by itemFlags descending, then timestamp descending, then sortKey ascending. For
   * example, an unread entry (0x40000000) comes before a read one whatever their names. A
   * non-EntryBase argument throws ClassCastException.
   */
  public final int compareTo(Object other) {
    EntryBase entry = (EntryBase) other;
    int diff;
    if ((diff = entry.itemFlags - this.itemFlags) != 0) {
      return diff;
    }
    long timeDiff;
    if ((timeDiff = entry.timestamp - this.timestamp) != 0L) {
      if (timeDiff < 0L) {
        return -1;
      }
      return 1;
    }
    return this.sortKey.compareTo(entry.sortKey);
  }

  public final boolean hasTimestamp() {
    return this.timestamp != 0;
  }

  /**
   * Walks a copy of the buffer so that reading does not consume the stored records. Returns the
   * second 8-byte value of the last type-16 record, or 0 when there is none.
   */
  public final long getLastTimestamp() {
    long lastTime = 0;

    ByteBuffer data = this.ensureBuffer().copy();

    while (data.size > 0) {
      int recordLen = data.readUnsignedShort();
      byte recordType = data.readByte();
      data.readLong();
      long dateStamp = data.readLong();

      // recordLen counts the type byte and both longs (17 bytes) plus the text bytes. For example,
      // a 2-character text gives recordLen 21, and with its prefix the record takes 23 bytes.
      data.skip(recordLen - 17);

      if (recordType == 16) {
        lastTime = dateStamp;
      }
    }
    data.reset();

    return lastTime;
  }

  /**
   * Builds the history window: each record becomes a header line plus its text. Clearing modified
   * first means hasChanges afterwards reflects only the unread state.
   */
  public final ScrollMenu buildMenu() {
    this.modified = false;

    String label = this.getNameText();
    GlobalState.setText(1169, label);
    GlobalState.setInt(1660, this.getIconType());
    ScrollMenu menu = WindowManager.createWindow(1657);

    ByteBuffer data = this.ensureBuffer().copy();

    int currentDateKey = GlobalState.getDateKey();

    while (data.size > 0) {
      int recordLen = data.readUnsignedShort();
      byte recordType = data.readByte();

      long dateStamp = data.readLong() - GlobalState.getLong(1386);

      long dataTimestamp = data.readLong();
      int iconIndex = 0;

      String message = TextUtils.collapseSpaces(data.readUtf16Len(recordLen - 17));

      // Types 0, 8 and 16 get icon 0 and type 1 gets 10. Other types get 11 unless bit 0x40 is
      // set; for example, a type-1 record after applyMask with 0x40 becomes 0x41 and shows icon 0.
      if (recordType != 0 && recordType != 16 && recordType != 8) {
        if (recordType == 1) {
          iconIndex = 10;
        } else if ((recordType & 0x40) == 0) {
          iconIndex = 11;
        }
      }

      if (recordType == 16) {
        String msgName = this.getNameText();
        StringBuffer buffer = StreamSession.borrowStringBuffer().append(msgName);
        buffer.append(GlobalState.getText(317)).append(formatTimestamp(dateStamp, currentDateKey));
        String timestampStr = StreamSession.releaseString(buffer);
        menu.addLine(timestampStr, 8);
        menu.addText(2, message, 0);

        // The extra entry carries code 1, the text, the label and the record's second 8-byte
        // value, and it appears only while the owner is enabled.
        if (this.owner.isEnabled()) {
          menu.addIconText(-1, GlobalState.getText(691), iconIndex,
                           TextUtils.objectArray(CommandDispatcher.integerOf(1), message, label, new Long(dataTimestamp)));
        }
      } else if (recordType == 8) {
        // The header is made from the first line and the formatted time; only the text after the
        // first newline is split into entries.
        int lfPos = message.indexOf('\n');
        String firstLine = StringUtil.substringTo(message, lfPos);
        String rest = StringUtil.substringFrom(message, lfPos + 1);
        String header = StringUtil.withPrefix(firstLine, formatTimestamp(dateStamp, currentDateKey));
        menu.addLine(header, 8);
        this.addMenuEntries(menu, rest, iconIndex);
      } else {
      	// Type 0 records are attributed to the entry's name with header style 8; any other type is
      	// attributed to the owner's displayName with style 9.
      	String sender = recordType == 0 ? this.getNameText() : this.owner.displayName;
      	StringBuffer line = StreamSession.borrowStringBuffer().append(sender).append(',').append(' ').append(formatTimestamp(dateStamp, currentDateKey));
        menu.addLine(StreamSession.releaseString(line), recordType == 0 ? 8 : 9);
        this.addMenuEntries(menu, message, iconIndex);
      }
    }
    data.reset();
    return menu;
  }

  /**
   * Special words become icon entries carrying code 0 and their extracted value. Other words are
   * added with the owner's modifiers, raised from 0 to 1 for actionable entries. The word vector
   * goes back to the pool at the end.
   */
  private void addMenuEntries(ScrollMenu menu, String aText, int iconIndex) {
    MainController.onShow();
    Vector vector = ContactItem.splitWords(aText);
    int count = vector.size();

    for (int index = 0; index < count; ++index) {
      String word = (String) vector.elementAt(index);

      if (ContactItem.isSpecialString(word)) {
        menu.addIconText(264, ContactItem.extractValue(word), iconIndex,
                         TextUtils.objectArray(CommandDispatcher.integerOf(0), word));
      } else {
        int modifiers = this.owner.getModifiers();
        if (modifiers == 0 && this.isActionable()) {
          modifiers = 1;
        }
        menu.addTextWithSmileys(word, iconIndex, modifiers);
      }
    }
    StreamSession.returnVector(vector);
  }

  /**
   * Loads the stored records on first use; later calls return the same buffer.
   */
  private ByteBuffer ensureBuffer() {
    if (this.dataBuffer == null) {
      this.dataBuffer = StreamSession.loadRecord(this.getStoreName());
    }
    return this.dataBuffer;
  }

  private void saveRecords() {
    // Saves a copy of the whole buffer under the store name.
    StreamSession.saveRecord(this.getStoreName(), this.ensureBuffer().copy(), true);
  }

  /**
   * Lists every record's text cut to 50 characters plus an ellipsis, while the full text stays as
   * the item's value. For example, an 80-character text shows its first 50 characters and '…'.
   */
  public final ScrollMenu buildSummary() {
    ScrollMenu menu = WindowManager.createWindow(1697);
    ByteBuffer data = this.ensureBuffer().copy();

    while (data.size > 0) {
      int length = data.readUnsignedShort();
      data.readByte();
      data.readLong();
      data.readLong();
      String fullText = data.readUtf16Len(length - 17);
      String shownText;
      if (fullText.length() > 50) {
        String head = StringUtil.substringTo(fullText, 50);
        StringBuffer buffer = StreamSession.borrowStringBuffer().append(head).append('\u2026');
        shownText = StreamSession.releaseString(buffer);
      } else {
        shownText = fullText;
      }
      menu.addWithValue(shownText, fullText);
    }

    data.reset();
    return menu;
  }

  public final boolean hasChanges() {
    return hasUnread() || this.modified;
  }

  /**
   * Returns 85 for a mail contact with a note. For an empty history on an enabled owner, when the
   * entry is not hidden, it returns MainController.resetAll()'s result if the entry is asking,
   * else 63. Otherwise it returns 40.
   */
  public final int getMenuKind() {
    if (this instanceof MailContact && ((MailContact) this).hasNote()) {
      return 85;
    } else if (this.ensureBuffer().size <= 0 && this.owner.isEnabled() && !this.isHiddenEntry()) {
      return this.isAsking() ? MainController.resetAll() : 63;
    } else {
      return 40;
    }
  }

  /**
   * True only for an offline MailContact that also passes the second MailContact check;
   * getMenuKind then skips its empty-history result.
   */
  public final boolean isHiddenEntry() {
    if (this instanceof MailContact && ((MailContact) this).isFacebook()) {
      if (!this.online) {
        return true;
      }
    }
    return false;
  }

  public abstract TextLayout createLayout();

  public abstract boolean isInVisibleList();

  public abstract boolean isInInvisibleList();

  public abstract boolean isAwaitingAuth();

  /**
   * The date key packs year << 16 | zero-based month << 8 | day, and a dd/MM prefix is added only
   * when it differs from referenceDateKey. For example, 5 March at 14:07 gives "05/03 14:07" on
   * another day and "14:07" on the same day.
   */
  private static String formatTimestamp(long aTimestamp, int referenceDateKey) {
    Calendar calendar = GlobalState.getCalendar();
    calendar.setTime(new Date(aTimestamp));

    StringBuffer buffer = StreamSession.borrowStringBuffer();

    int year = calendar.get(Calendar.YEAR);
    int month = calendar.get(Calendar.MONTH);
    int day = calendar.get(Calendar.DAY_OF_MONTH);

    int timestampDateKey = year << 16 | month << 8 | day;
    if (timestampDateKey != referenceDateKey) {
      buffer.append(TextUtils.formatTwoDigits(day)).append('/').append(TextUtils.formatTwoDigits(month + 1)).append(' ');
    }

    int hours = calendar.get(Calendar.HOUR_OF_DAY);
    int minutes = calendar.get(Calendar.MINUTE);

    buffer.append(TextUtils.formatTwoDigits(hours)).append(':').append(TextUtils.formatTwoDigits(minutes));

    return StreamSession.releaseString(buffer);
  }

  public final int removeContact() {
    return owner.checkItemRemoval(this);
  }

  public abstract String getKey();

  public boolean isAsking() {
    return this.asking;
  }

  public abstract void setAuthorized();

  /**
   * Only a real change updates fullName, rebuilds sortKey and raises Action.dirty.
   */
  public final void setName(String aName) {
    MainController.onShow();
    if (!StringUtil.sameText(aName, this.fullName)) {
      this.fullName = aName;
      this.sortKey = StringUtil.intern(aName.toLowerCase());
      Action.dirty = true;
    }
  }

  public final String getNameText() {
    MainController.onShow();
    return this.fullName;
  }

  public final String toString() {
    return this.getNameText();
  }

  public void onClose() {
  }

  // the phone numbers, comma-separated (MRIM contacts have them)
  public String getPhones() {
    return GlobalState.getEmptyText();
  }

  public boolean isActionable() {
    return false;
  }

  /**
   * The visible list wins when both lists hold the entry; -1 means no privacy icon.
   */
  public final int getPrivacyIcon()
  {
    if (this.isInVisibleList())
    {
      return 267;
    }
    else if (this.isInInvisibleList())
    {
      return 266;
    }
    else
    {
      return -1;
    }
  }

  /**
   * Precondition: dataBuffer is loaded. It first counts records by peeking at lengths without
   * moving the read position, then reads and skips whole records from the front, so the oldest go
   * first. For example, with 5 records and maxRecords 3, the two oldest are consumed.
   */
  private final void trimTo(int maxRecords) {
    int count = 0;
    int offset = 0;
    int remaining = this.dataBuffer.size;

    // Walk the record list
    while (remaining > 0) {
      int recordLen = this.dataBuffer.peekUnsignedShort(offset);
      // Each record takes its length plus the 2-byte length prefix.
      offset += recordLen + 2;
      remaining -= recordLen + 2; // skip to next
      ++count;
    }

    // Remove records from the front until we are under the limit
    while (count > maxRecords) {
      int recordLen = this.dataBuffer.readUnsignedShort();
      this.dataBuffer.skip(recordLen);
      --count;
    }
  }

  /**
   * ORs mask into the type byte of every record whose second 8-byte value equals messageId, in
   * place, then saves. Records written by sendText carry their time value there.
   */
  public final void applyMask(long messageId, int mask) {
    this.modified = true;

    if (this.dataBuffer == null) {
      this.dataBuffer = StreamSession.loadRecord(this.getStoreName());
    }

    ByteBuffer data = this.dataBuffer;
    int offset = 0;
    int totalSize = data.size;

    while (offset < totalSize) {
      int recordLen = data.peekUnsignedShort(offset);
      int recordType = data.peekUnsignedByte(offset + 2);
      data.peekLong(offset + 3);
      long recordId = data.peekLong(offset + 3 + 8);

      if (messageId == recordId) {
        // Bits only accumulate; a mask never clears a bit set earlier.
        int maskedType = recordType | mask;
        data.pokeByte(offset + 2, maskedType);
      }

      offset += recordLen + 2;
    }

    this.saveRecords();
  }

  /**
   * Loads the history if needed and drops the oldest records so that the count, with the new
   * record, stays within GlobalState int 102. It then appends, saves, and refreshes the timestamp
   * and flags.
   */
  public final void appendRecord(int recordKind, String content, long date, long messageId) {
    MainController.onShow();
    this.modified = true;

    if (this.dataBuffer == null) {
      this.dataBuffer = StreamSession.loadRecord(this.getStoreName());
    }

    // Trimming to one less than the limit leaves room for the record about to be appended.
    this.trimTo(GlobalState.getInt(102) - 1);

    // A zero date is replaced by the system clock. The value then moves by whole hours: a setting
    // of 13 leaves it unchanged, and 15 adds 7,200,000 ms.
    long ts = (date != 0) ? date : System.currentTimeMillis();
    int tzCode = GlobalState.getInt(246);
    ts += (tzCode - 13) * 3600000;

    // content length is in UTF-16 characters => byte length is twice that
    this.dataBuffer.writeShort(17 + (content.length() << 1))
        .writeByte(recordKind)
        .writeLong(ts)
        .writeLong(messageId)
        .writeStringAsShorts(content)
        .trim();
    this.saveRecords();

    // The timestamp is refreshed after saving, which sets bit 0x10000000 in updateFlags.
    this.timestamp = GlobalState.getLong(1384);
    this.updateFlags();
  }
}
