/*
 * Holds the profile details of one contact in a Hashtable keyed by boxed integers from
 * CommandDispatcher.integerOf. Non-negative keys hold text fields, and key 25 holds an Image. Key
 * -1 holds a name, -2 the owning MemberInfo and -3 an error text. Setters go through putField and
 * return this, so they can be chained. The MemberInfo under -2 decides which layout createLayout
 * renders and which form buildForm fills in. A table made with the no-argument constructor and no
 * item therefore gets the generic layout and an empty form.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class ContactData extends Hashtable {

  /**
   * Stores the entry's owner under -2 and its name text under 0. The rest depends on the entry's
   * subclass. A FileEntry gives its address under 3. A MailContact gives its email under 60, and
   * its note under 63 only when it has one. A ContactItem gives its jid under 26. A null owner
   * makes Hashtable.put throw NullPointerException.
   */
  public ContactData(EntryBase entry) {
    put(CommandDispatcher.integerOf(-2), entry.owner);
    putField(0, entry.getNameText());
    if (entry instanceof FileEntry) putField(3, ((FileEntry) entry).address);
    else if (entry instanceof MailContact) {
      if (((MailContact) entry).hasNote())
        putField(63, ((MailContact) entry).note);
      putField(60, ((MailContact) entry).email);
    } else if (entry instanceof ContactItem) setJid(((ContactItem) entry).jid);
  }

  public ContactData() {
  }

  /**
   * The note and email come from GlobalState's current entry, not from the argument, which is only
   * stored as the -2 item. Hashtable rejects a null item.
   */
  private ContactData(MemberInfo item) {
    EntryBase g;
    if ((g=GlobalState.getCurrentEntry()) instanceof MailContact) {
      if (((MailContact) g).hasNote())
        putField(63, ((MailContact) g).note);
      putField(60, ((MailContact) g).email);
    }
    put(CommandDispatcher.integerOf(-2), item);
  }

  /**
   * Builds the same table as fromMemberAlt.
   */
  public static final ContactData fromMember(MemberInfo item) {
    return new ContactData(item);
  }

  public final boolean isXmpp() {
    // A stored jid alone is enough, even when the item is not a SyncSession.
    return null!=getField(26) || (getItem()!=null && getItem() instanceof SyncSession);
  }

  public final boolean hasNote() {
    return null!=getField(63);
  }

  public final boolean isMrim() {
    // True only when there is no contact id under 60 and no jid under 26, and the item is neither
    // a ClientSession nor a SyncSession. A table with no item passes the item checks.
    return getField(60)==null && (getItem()==null || !(getItem() instanceof ClientSession)) &&
            getField(26)==null && (getItem()==null || !(getItem() instanceof SyncSession));
  }

  public static final ContactData fromMemberAlt(MemberInfo item) {
    return new ContactData(item);
  }

  public final String getName() {
    return (String) get(CommandDispatcher.integerOf(-1));
  }

  public final MemberInfo getItem() {
    return (MemberInfo) get(CommandDispatcher.integerOf(-2));
  }

  /**
   * Casts to String, so it is only used with text keys; key 25 holds an Image.
   */
  private String getField(int field) {
    return (String) get(CommandDispatcher.integerOf(field));
  }

  public final ContactData setName(String name) {
    MainController.onShow();
    return putField(-1, name);
  }

  /**
   * Null and empty values are dropped. A setter therefore never clears an existing field and never
   * hands Hashtable a null, which it would reject.
   */
  private final ContactData putField(int n, String name) {
    if (TextUtils.isNotEmpty(name)) put(CommandDispatcher.integerOf(n), name);
    return this;
  }

  public final ContactData setNickname(String name) {
    return putField(0, name);
  }

  public final ContactData setFirstName(String name) {
    return putField(1, name);
  }

  public final ContactData setLastName(String name) {
    return putField(2, name);
  }

  public final ContactData setEmail(String name) {
    // Key 3 is also where FileEntry addresses go. getDisplayName, createLayout and buildForm read
    // it, and buildForm uses it to find the matching FileEntry.
    return putField(3, name);
  }

  public final ContactData setBirthdayText(String name) {
    return putField(6, name);
  }

  public final ContactData setPhone(String name) {
    return putField(9, name);
  }

  public final ContactData setMrimStatus(String name) {
    return putField(10, name);
  }

  public final ContactData setCity(String name) {
    return putField(32, name);
  }

  public final ContactData setFax(String name) {
    return putField(33, name);
  }

  public final ContactData setAddress(String name) {
    return putField(34, name);
  }

  public final ContactData setCellPhone(String name) {
    return putField(35, name);
  }

  public final ContactData setAbout(String name) {
    return putField(36, name);
  }

  public final ContactData setHomePage(String name) {
    return putField(37, name);
  }

  public final ContactData identity() {
    return this;
  }

  public final ContactData setWebSite(String name) {
    return putField(8, name);
  }

  /**
   * The number picks a text suffix. Ages up to 0 and from 100 get text 329 alone, with no number.
   * Ages 5 to 20, and ages whose last digit is 0 or 5 to 9, use 326; a last digit of 1 uses 327; 2
   * to 4 use 328. For example, 11 gives 326, 21 gives 327, 3 and 23 give 328, and 47 gives 326.
   */
  public final ContactData setAge(int age) {
    String ageText;
    int x=age%10;
    if (age<=0 || age>=100) ageText=GlobalState.getText(329);
    else
      if (age>=5 && age<=20
        ||(x!=1 && (x<2 || x>4))) ageText=formatAge(age, 326);
      else if (x==1) ageText=formatAge(age, 327);
      else ageText=formatAge(age, 328);
    return putField(5, ageText);
  }

  private static final String formatAge(int age,int c) {
    // The number and the text are joined with no separator. The borrowed buffer goes back to
    // StreamSession through releaseString.
    return StreamSession.releaseString
            (StreamSession.borrowStringBuffer().append(age)
              .append(GlobalState.getText(c)));
  }

  /**
   * Builds year, '/', month, '/', day. buildForm later slices key 6 at positions 0-4, 5-7 and
   * 8-10, so it expects exactly this layout. A negative year leaves the field unchanged.
   */
  public final ContactData setBirthday(int year, int month, int day) {
    if (year>=0) {
      return putField
              (6, StreamSession.releaseString
                      (StreamSession.borrowStringBuffer().append(year).append('/')
                              .append(TextUtils.formatTwoDigits(month)).append('/')
                              .append(TextUtils.formatTwoDigits(day))));
    } else return this;
  }

  public final ContactData setSexFlag(int k) {
    // 1 gives female, 2 gives male, and any other value gives the not-given text.
    if (k==1) return setFemale();
    else if (k==2) return setMale();
    else return setGenderNotGiven();
  }

  private ContactData setMale() {
    return putField(4, GlobalState.getText(324));
  }

  private ContactData setFemale() {
    return putField(4, GlobalState.getText(325));
  }

  private ContactData setGenderNotGiven() {
    return putField(4, GlobalState.getText(197085));
  }

  public final ContactData setZodiac(String value) {
    int x;
    // A value outside 1 to 12 parses to 0, and nothing is stored. x is used directly as the index
    // into the split list, so element 0 is never chosen. The split vector is handed back to the
    // pool.
    if (0!=(x=TextUtils.parseIntInRange(value, 1, 12, 0))) {
      Vector r=TextUtils.splitByChar(GlobalState.getText(558), (char) 0);
      putField(7, (String) r.elementAt(x));
      StreamSession.returnVector(r);
    }
      return this;
  }

  public final ContactData setGenderText(String gender) {
    int x;
    // Here 1 maps to setMale and 2 to setFemale, unlike setSexFlag. Any other value stores
    // nothing.
    if (1==(x=TextUtils.parseIntInRange(gender, 1, 2, 0))) setMale();
    else if (2==x) setFemale();
    return this;
  }

  public final ContactData setInterest(String name) {
    return putField(50, name);
  }

  public final ContactData setBackground(String name) {
    return putField(51, name);
  }

  public final ContactData setPastInterests(String name) {
    return putField(52, name);
  }

  public final ContactData identity2() {
    return this;
  }

  public final ContactData identity3() {
    return this;
  }

  public final ContactData setLanguage(String name) {
    return putField(53, name);
  }

  public final String getInterest() {
    return getField(50);
  }

  public final String getBackground() {
    return getField(51);
  }

  public final ContactData setUin(int uin) {
    // Writes key 60, the same key as setContactId, so the later call wins.
    return putField(60, StringUtil.intern(Integer.toString(uin)));
  }

  public final ContactData setContactId(String name) {
    return putField(60, name);
  }

  public final ContactData identity4() {
    return this;
  }

  public final ContactData setOnlineState(int status) {
    // createLayout reads this back: 0 and 1 pick their own icons, and anything else shares a third
    // icon.
    return putField(61, StringUtil.intern(Integer.toString(status)));
  }

  private final String getDisplay(int field) {
    // Never null, so callers can test length or concatenate directly.
    return TextUtils.nullToEmpty(getField(field));
  }

  public final String getError() {
    return getField(-3);
  }

  public final ContactData setError(String text) {
    return putField(-3, text);
  }

  public final String getContactId() {
    return getField(60);
  }

  public final String getDisplayName() {
    // Falls back to the contact id, or to "" when neither is set.
    String dn; if ((dn = getField(3))!=null) return dn;
    return getDisplay(60);
  }

  public final String getShortName() {
    String firstName;
    // Uses the trimmed nickname, or the contact id when the nickname is blank. The result can be
    // null.
    return (StringUtil.isEmpty(firstName=TextUtils.trimSpaces(getDisplay(0))))
            ?getField(60):firstName;
  }

  public final String getFullName() {
    // Joins first and last name through addSpace and then trims. When both are empty, it falls
    // back to the nickname (key 0) and then to getDisplayName.
    String fullName=TextUtils.trimSpaces(StringUtil.concat
            (TextUtils.addSpace(getDisplay(1)), TextUtils.trimSpaces(getDisplay(2))));
    if (StringUtil.isEmpty(fullName)) {
      if (null!=(fullName=getField(0)))
          return fullName;
      else
          return getDisplayName();
    }
    return fullName;
  }

  public final TextLayout createLayout() {
    // Session items show a status icon built from field 10 (clamped to 0-4), field 12 and field 3.
    // The nickname and its comma appear only when the nickname is non-empty, followed by field 3
    // passed through stripIcqUin. setData attaches this table to the layout.
    if (getItem() instanceof Session){
        String sn=getField(3);
        if (getDisplay(0).length()>0) return TextLayout.createDefault()
                .addIcon(UiActions.mapStatusCode
                        (TextUtils.parseIntInRange(getField(10), 0, 4, 0),
                                getField(12), sn))
                .addWrapped(TextUtils.addComma(getDisplay(0)), 1, 0)
                .addString(TextUtils.stripIcqUin(sn))
                .setData(this);
        else return TextLayout.createDefault()
                .addIcon(UiActions.mapStatusCode
                        (TextUtils.parseIntInRange(getField(10), 0, 4, 0),
                                getField(12), sn))
                .addString(TextUtils.stripIcqUin(sn))
                .setData(this);
    }
    // Other items show an icon chosen by online state, then the contact id, the nickname and the
    // first and last names.
    int st = TextUtils.parseIntOrZero(getField(61));
    return TextLayout.createDefault().addIcon
            (st==0?255:st==1?256:263).addString
            (TextUtils.addSpace(getField(60)))
            .addWrapped(TextUtils.addComma(getDisplay(0)), 1, 0)
            .addString(StringUtil.concat(TextUtils.addSpace
                    (getDisplay(1)), getDisplay(2))).setData(this);
  }

  public final ScrollMenu buildForm(int cursor) {
    MemberInfo item=getItem(); FileEntry fileEntry=null;
    ScrollMenu r;
    r=WindowManager.createWindow(cursor);
    Vector v;
    // Row titles come from text 318 split on the NUL character. For Session items, title i labels
    // field i.
    int end=(v=TextUtils.splitByChar(GlobalState.getText(318), (char) 0)).size();
    if (item instanceof Session) {
      // fileEntry is looked up by field 3. When it is null, status icons come from mapStatusCode
      // instead of the FileEntry.
      fileEntry=(FileEntry) item.find(getField(3));
      for (int i=0; i<end; ++i) {
        try {
          String entry=(String) v.elementAt(i);
          String title=StreamSession.releaseString(TextUtils.appendColon
                  (StreamSession.borrowStringBuffer().append(entry)));
          String contact;
          if (null!=(contact=getField(i))) {
            if (i==6) {// DATE
              // Turns the stored year/MM/DD into DD/MM/YYYY. For example, "1990/03/07" is shown as
              // "07/03/1990".
              String p=StringUtil.substring(contact,8,10);
              r.addPair(title, StreamSession.releaseString
                      (StreamSession.borrowStringBuffer().append(p).append('/').append
                              (StringUtil.substring(contact,5,7)).append('/').append
                              (StringUtil.substring(contact, 0, 4))));
            } else {
              // Field 10 is shown as an icon row followed by the status title under key 13. The
              // break ends the loop, so titles after index 10 are never shown when field 10 is
              // set.
              if (i==10) {
                  String n=TextUtils.nullToEmpty(getField(13));
                  r.addItem(TextLayout.createEmpty().addWrapped
                          (title,0,6).addIcon(fileEntry==null?UiActions.mapStatusCode
                          (TextUtils.parseIntInRange(contact, 0, 4, 0),
                          TextUtils.nullToEmpty(getField(12)),
                          getField(3)):fileEntry.getIconType())
                          .addString(n));
                  break;
              } else {
                // When field 3 carries a UIN, the row gets a fixed title and the stripped value
                // instead of the generic label.
                if (i==3 && TextUtils.containsIcqUin(getField(3))) {
                  // UIN
                  r.addPair("ICQ UIN: ", TextUtils.stripIcqUin(getField(3)));
                } else {
                  // The phone field keeps only its digits before being formatted.
                  if (i==9) contact=TextUtils.formatPhoneNumber(TextUtils.digitsOnly(contact));
                  r.addPair(title, contact);
                }
              }
            }
          }
        } catch (Throwable ignored) {
        }
      }
      // Extra rows come from the matched FileEntry: status text, last response and error. Each is
      // added only when non-empty.
      if (fileEntry!=null) {
          String lineSignature; if (TextUtils.isNotEmpty
                  (lineSignature=fileEntry.getStatusText())) {
              r.addItem(TextLayout.createEmpty().addWrapped(GlobalState.getText(323),
                      0,6).addIcon(fileEntry.getStatusCode())
                      .addString(lineSignature));
          }
          String incomingInterface; if (TextUtils.isNotEmpty
                  (incomingInterface=fileEntry.lastResponse)) {
              r.addItem(TextLayout.createEmpty().addWrapped
                      (GlobalState.getText(330),0,6)
                      .addIcon(242).addString(incomingInterface));
          }
          String error; if (TextUtils.isNotEmpty(error=fileEntry.errorText))
              r.addItem(TextLayout.createEmpty().addWrapped
                      (GlobalState.getText(331),0,6)
                      .addIcon(2).addString(error));
      }
    } else if (item instanceof ClientSession) {
      String tmp;
      // Shows the contact id first, then labels 0 to 4 against fields 0 to 4. Age, city, home page
      // and about follow under their own titles. A missing label throws, and the catch skips just
      // that row.
      if (null!=(tmp=getField(60)))
        r.addPair(TextUtils.addSpace(GlobalState.getText(263921)), tmp);
      for (int i=0; i<5; ++i) {
        try {
          if (null!=(tmp=getField(i)))
                    r.addPair
                            (StreamSession.releaseString(TextUtils.appendColon
                                            (StreamSession.borrowStringBuffer().append
                                                    (v.elementAt(i)))), tmp);
        } catch (Throwable ignored) {
        }
      }
      if (null!=(tmp=getField(5)))
          r.addPair(GlobalState.getText(321), tmp);
      if (null!=(tmp=getField(32)))
          r.addPair(GlobalState.getText(319), tmp);
      if (null!=(tmp=getField(37)))
          r.addPair(GlobalState.getText(320), tmp);
      if (null!=(tmp=getField(36)))
          r.addPair(GlobalState.getText(322), tmp);
    } else if (item instanceof SyncSession) {
      Image i;
      // An Image under key 25 is drawn as a canvas item above the status line. That line uses the
      // icon number from field 24.
      if (null!=(i=(Image) get(CommandDispatcher.integerOf(25))))
          r.addItem(TextLayout.createCanvasItem(new Painter(i)));
      int v2 = TextUtils.parseIntOrZero(getField(24));
      int v1 = 0;
      r.addText(v2, getDisplay(0), v1);
      r.addEntry(GlobalState.getText(263946), getField(26), v1);
      String tmp;
      if (null!=(tmp=getField(11))) {
          Vector rows = TextUtils.splitByChar(tmp, '\n'); // the vCard: a row per field, "label: value"
          for (int k = 0, c; k < rows.size(); k++) {
              String row = (String) rows.elementAt(k);
              // c is the index just past ": ", so c greater than 1 means the separator was found.
              // Rows without it give c equal to 1 and are added as plain text.
              if ((c = row.indexOf(": ") + 2) > 1) r.addPair(StringUtil.substringTo(row, c), StringUtil.substringFrom(row, c));
              else r.addItemText(row);
          }
          StreamSession.returnVector(rows);
      }
    }
    // Hands the label vector back to the StreamSession pool.
    StreamSession.returnVector(v);
    return r;
  }

  public final void setXStatus(String name) {
    // Field 12 feeds mapStatusCode in createLayout and buildForm.
    putField(12, name);
  }

  public final void setStatusTitle(String name) {
    putField(13, name);
  }

  public final ContactData setDescription(String name) {
    // Shares key 11 with setNote. Only the SyncSession form reads key 11, splitting it into rows;
    // hasNote checks key 63.
    return putField(11, name);
  }

  private void setJid(String name) {
    putField(26, name);
  }

  public final ContactData setNote(String name) {
    return putField(11, name);
  }

  public final ContactData setPhoto(Image image) {
    // A null image is ignored, because Hashtable rejects null values.
    if (image!=null) put(CommandDispatcher.integerOf(25), image);
    return this;
  }

  public final ContactData setStatusIcon(int icon) {
    return putField(24, StringUtil.intern(Integer.toString(icon)));
  }
}
