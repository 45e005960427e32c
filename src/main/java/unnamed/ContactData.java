package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class ContactData extends Hashtable {

  public ContactData(EntryBase entry) {
    put(Core.boxInteger(-2), entry.owner);
    putField(0, entry.getNameText());
    if (entry instanceof FileEntry) putField(3, ((FileEntry) entry).name4);
    else if (entry instanceof MailContact) {
      if (((MailContact) entry).hasNote())
        putField(63, ((MailContact) entry).note);
      putField(60, ((MailContact) entry).email);
    } else if (entry instanceof WebEntry) setLocation(((WebEntry) entry).name2);
  }

  public ContactData() {
  }

  private ContactData(MemberInfo item) {
    EntryBase g;
    if ((g=Store.getCurrentQ()) instanceof MailContact) {
      if (((MailContact) g).hasNote())
        putField(63, ((MailContact) g).note);
      putField(60, ((MailContact) g).email);
    }
    put(Core.boxInteger(-2), item);
  }

  public static final ContactData fromMember(MemberInfo item) {
    return new ContactData(item);
  }

  public final boolean isWebAccount() {
    return null!=getField(26) || (getItem()!=null && getItem() instanceof SyncSession);
  }

  public final boolean hasIcon() {
    return null!=getField(63);
  }

  public final boolean isPlain() {
    return getField(60)==null && (getItem()==null || !(getItem() instanceof GroupItem)) &&
            getField(26)==null && (getItem()==null || !(getItem() instanceof SyncSession));
  }

  public static final ContactData fromMemberAlt(MemberInfo item) {
    return new ContactData(item);
  }

  public final String getName() {
    return (String) get(Core.boxInteger(-1));
  }

  public final MemberInfo getItem() {
    return (MemberInfo) get(Core.boxInteger(-2));
  }

  private String getField(int field) {
    return (String) get(Core.boxInteger(field));
  }

  public final ContactData setName(String name) {
    Hooks.onShow();
    return putField(-1, name);
  }

  private final ContactData putField(int n, String name) {
    if (Utils.isNotEmpty(name)) put(Core.boxInteger(n), name);
    return this;
  }

  public final ContactData setFirstName(String name) {
    return putField(0, name);
  }

  public final ContactData setLastName(String name) {
    return putField(1, name);
  }

  public final ContactData setEmail(String name) {
    return putField(2, name);
  }

  public final ContactData setCity(String name) {
    return putField(3, name);
  }

  public final ContactData setNotes(String name) {
    return putField(6, name);
  }

  public final ContactData setPhone(String name) {
    return putField(9, name);
  }

  public final ContactData setMobile(String name) {
    return putField(10, name);
  }

  public final ContactData setFax(String name) {
    return putField(32, name);
  }

  public final ContactData setCompany(String name) {
    return putField(33, name);
  }

  public final ContactData setTitle(String name) {
    return putField(34, name);
  }

  public final ContactData setDepartment(String name) {
    return putField(35, name);
  }

  public final ContactData setPosition(String name) {
    return putField(36, name);
  }

  public final ContactData setCountry(String name) {
    return putField(37, name);
  }

  public final ContactData identity() {
    return this;
  }

  public final ContactData setWebSite(String name) {
    return putField(8, name);
  }

  public final ContactData setAge(int age) {
    String ageText;
    int x=age%10;
    if (age<=0 || age>=100) ageText=Store.getText(329);
    else
      if (age>=5 && age<=20
        ||(x!=1 && (x<2 || x>4))) ageText=formatAge(age, 326);
      else if (x==1) ageText=formatAge(age, 327);
      else ageText=formatAge(age, 328);
    return putField(5, ageText);
  }

  private static final String formatAge(int age,int c) {
    return Pool.toStringAndRelease
            (Pool.borrowStringBuffer().append(age)
              .append(Store.getText(c)));
  }

  public final ContactData setBirthday(int day, int month, int year) {
    if (year>=0) {
      String yr=Utils.formatTwoDigits(year+1);
      return putField
              (6, Pool.toStringAndRelease
                      (Pool.borrowStringBuffer().append(yr).append('/')
                              .append(Utils.formatTwoDigits(month)).append('/')
                              .append(day)));
    } else return this;
  }

  public final ContactData setSexFlag(int k) {
    if (k==1) return setDefaultB();
    else if (k==2) return setDefaultA();
    else return setDefaultC();
  }

  private ContactData setDefaultA() {
    return putField(4, Store.getText(324));
  }

  private ContactData setDefaultB() {
    return putField(4, Store.getText(325));
  }

  private ContactData setDefaultC() {
    return putField(4, Store.getText(197085));
  }

  public final ContactData setRegion(String value) {
    int x;
    if (0!=(x=Utils.parseIntInRange(value, 1, 12, 0))) {
      Vector r=Utils.splitByChar(Store.getText(558), (char) 0);
      putField(7, (String) r.elementAt(x));
      Pool.returnVector(r);
    }
      return this;
  }

  public final ContactData setGenderText(String gender) {
    int x;
    if (1==(x=Utils.parseIntInRange(gender, 1, 2, 0))) setDefaultA();
    else if (2==x) setDefaultB();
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

  public final ContactData setOnlineStatus(int status) {
    return putField(60, TextUtil.encodeText(Integer.toString(status)));
  }

  public final ContactData setStatus(String name) {
    return putField(60, name);
  }

  public final ContactData identity4() {
    return this;
  }

  public final ContactData setSecondStatus(int status) {
    return putField(61, TextUtil.encodeText(Integer.toString(status)));
  }

  private final String getDisplay(int field) {
    return Utils.nullToEmpty(getField(field));
  }

  public final String getStatus() {
    return getField(60);
  }

  public final String getDisplayName() {
    String dn; if ((dn = getField(3))!=null) return dn;
    return getDisplay(60);
  }

  public final String getShortName() {
    String firstName;
    return (TextUtil.isBlank(firstName=Utils.trimSpaces(getDisplay(0))))
            ?getField(60):firstName;
  }

  public final String getFullName() {
    String fullName=Utils.trimSpaces(TextUtil.joinValues
            (Utils.appendSpace(getDisplay(1)), Utils.trimSpaces(getDisplay(2))));
    if (TextUtil.isBlank(fullName)) {
      if (null!=(fullName=getField(0)))
          return fullName;
      else
          return getDisplayName();
    }
    return fullName;
  }

  public final ListItem buildPacket() {
    if (getItem() instanceof ContactItem){
        String sn=getField(3);
        if (getDisplay(0).length()>0) return ListItem.createDefault()
                .addValue(ContactIcons.makeContactKey
                        (Utils.parseIntInRange(getField(10), 0, 4, 0),
                                getField(12), sn))
                .addSpaced(Utils.finishParams(getDisplay(0)), 1, 0)
                .addString(Utils.stripIcqUin(sn))
                .setData(this);
        else return ListItem.createDefault()
                .addValue(ContactIcons.makeContactKey
                        (Utils.parseIntInRange(getField(10), 0, 4, 0),
                                getField(12), sn))
                .addString(Utils.stripIcqUin(sn))
                .setData(this);
    }
    int st = Utils.parseIntOrZero(getField(61));
    return ListItem.createDefault().addValue
            (st==0?255:st==1?256:263).addString
            (Utils.appendSpace(getField(60)))
            .addSpaced(Utils.finishParams(getDisplay(0)), 1, 0)
            .addString(TextUtil.joinValues(Utils.appendSpace
                    (getDisplay(1)), getDisplay(2))).setData(this);
  }

  public final ScrollMenu buildForm(int cursor) {
    MemberInfo item=getItem(); FileEntry fileEntry=null;
    ScrollMenu r;
    r=Windows.createWindow(cursor);
    Vector v;
    int end=(v=Utils.splitByChar(Store.getText(318), (char) 0)).size();
    if (item instanceof ContactItem) {
      fileEntry=(FileEntry) item.find(getField(3));
      for (int i=0; i<end; ++i) {
        try {
          String entry=(String) v.elementAt(i);
          String title=Pool.toStringAndRelease(Utils.appendColon
                  (Pool.borrowStringBuffer().append(entry)));
          String contact;
          if (null!=(contact=getField(i))) {
            if (i==6) {// DATE
              String p=TextUtil.substring(contact,8,10);
              r.addPair(title, Pool.toStringAndRelease
                      (Pool.borrowStringBuffer().append(p).append('/').append
                              (TextUtil.substring(contact,5,7)).append('/').append
                              (TextUtil.tailFrom(contact, 4))));
            } else {
              if (i==10) {
                  String n=Utils.nullToEmpty(getField(13));
                  r.addItem(ListItem.createEmpty().addWrapped
                          (title,0,6).addValue(fileEntry==null?ContactIcons.makeContactKey
                          (Utils.parseIntInRange(contact, 0, 4, 0),
                          Utils.nullToEmpty(getField(12)),
                          getField(3)):fileEntry.getName())
                          .addString(n));
                  break;
              } else {
                if (i==3 && Utils.containsIcqUin(getField(3))) {
                  // UIN
                  r.addPair("ICQ UIN: ", Utils.stripIcqUin(getField(3)));
                } else {
                  if (i==9) contact=Utils.formatPhoneNumber(Utils.digitsOnly(contact));
                  r.addPair(title, contact);
                }
              }
            }
          }
        } catch (Throwable ignored) {
        }
      }
      if (fileEntry!=null) {
          String lineSignature; if (Utils.isNotEmpty
                  (lineSignature=fileEntry.getLabel2())) {
              r.addItem(ListItem.createEmpty().addWrapped(Store.getText(323),
                      0,6).addValue(fileEntry.getStatusCode())
                      .addString(lineSignature));
          }
          String incomingInterface; if (Utils.isNotEmpty
                  (incomingInterface=fileEntry.lastResponse)) {
              r.addItem(ListItem.createEmpty().addWrapped
                      (Store.getText(330),0,6)
                      .addValue(242).addString(incomingInterface));
          }
          String error; if (Utils.isNotEmpty(error=fileEntry.errorText))
              r.addItem(ListItem.createEmpty().addWrapped
                      (Store.getText(331),0,6)
                      .addValue(2).addString(error));
      }
    } else if (item instanceof GroupItem) {
      String tmp;
      if (null!=(tmp=getField(60)))
        r.addPair(Utils.appendSpace(Store.getText(263921)), tmp);
      for (int i=0; i<5; ++i) {
        try {
          if (null!=(tmp=getField(i)))
                    r.addPair
                            (Pool.toStringAndRelease(Utils.appendColon
                                            (Pool.borrowStringBuffer().append
                                                    (v.elementAt(i)))), tmp);
        } catch (Throwable ignored) {
        }
      }
      if (null!=(tmp=getField(5)))
          r.addPair(Store.getText(321), tmp);
      if (null!=(tmp=getField(32)))
          r.addPair(Store.getText(319), tmp);
      if (null!=(tmp=getField(37)))
          r.addPair(Store.getText(320), tmp);
      if (null!=(tmp=getField(36)))
          r.addPair(Store.getText(322), tmp);
    } else if (item instanceof SyncSession) {
      Image i;
      if (null!=(i=(Image) get(Core.boxInteger(25))))
          r.addItem(ListItem.createCanvasItem(new Painter(i)));
      int v2 = Utils.parseIntOrZero(getField(24));
      int v1 = 0;
      r.addText(v2, getDisplay(0), v1);
      r.addEntry(Store.getText(263946), getField(26), v1);
      String tmp;
      if (null!=(tmp=getField(11)))
          r.addItemText(tmp);
    }
    Pool.returnVector(v);
    return r;
  }

  public final void setFirstNameRaw(String name) {
    putField(12, name);
  }

  public final void setLastNameRaw(String name) {
    putField(13, name);
  }

  public final ContactData setDescription(String name) {
    return putField(11, name);
  }

  private void setLocation(String name) {
    putField(26, name);
  }

  public final ContactData setNote(String name) {
    return putField(11, name);
  }

  public final ContactData setPhoto(Image image) {
    if (image!=null) put(Core.boxInteger(25), image);
    return this;
  }

  public final ContactData setSecondStatusInt(int status) {
    return putField(24, TextUtil.encodeText(Integer.toString(status)));
  }
}
