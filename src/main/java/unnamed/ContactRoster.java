/*
 * Keeps every account in a Vector held in GlobalState slot 1130, mixing Session, ClientSession and
 * SyncSession objects. loadAccounts builds that list from a stored record, and saveAccounts writes
 * it back under the same record name. The add and register methods call addElement on the list
 * directly, so it must be loaded first; the readers go through TextUtils.sizeOrZero. The query
 * methods return vectors borrowed from StreamSession, which callers hand back with returnVector,
 * as findSession does. Separately, saveAccount and getAccountCredentials keep an encoded parameter
 * string in slot 1128 and refresh it on a poll interval.
 */
package unnamed;

import java.util.Vector;

public abstract class ContactRoster {

  public static final void loadAccounts() {
    Vector res=StreamSession.borrowVector();
    ByteBuffer records = StreamSession.loadRecord(StreamSession.toStringLong(6513505L));
    try {
      while (records.size>0) {
        MemberInfo item=null;
        byte flags;
        // The low three bits of each flag byte pick the type: 0 is Session, 1 is ClientSession and
        // 2 is SyncSession. For example, 0x09 reads a ClientSession and then its extra data.
        switch ((flags = records.readByte()) & 7){
        case 0:
          res.addElement(item=new Session(records));
          break;
        case 1:
          res.addElement(item=new ClientSession(records));
          break;
        case 2:
          res.addElement(item=new SyncSession(records));
          break;
        default:
        }
        // Bit 8 means more data follows for readFrom. With an unknown type, item is still null
        // here; the exception ends loading, but the accounts already read are kept.
        if (0!=(flags&8)) {
          item.readFrom(records);
        }
      }
    } catch (Throwable ignored) {
    }
    // Stores the list even when reading stopped partway.
    GlobalState.setSlot(1130, res);
  }

  public static final int countMrimAccounts() {
    // Counts only Session accounts.
    int c=0; int i=TextUtils.sizeOrZero(GlobalState.getVector(1130));
    while (--i>=0) {
      if (MemberInfo.getAt(GlobalState.getVector(1130), i) instanceof Session) ++c;
    }
    return c;
  }

  public static final int accountCount() {
    return TextUtils.sizeOrZero(GlobalState.getVector(1130));
  }

  public static final MemberInfo getAccount(int n) {
    return MemberInfo.getAt(GlobalState.getVector(1130), n);
  }

  public static final void saveAll() {
    saveAccounts(false, false);
    GlobalState.save(true);
  }

  public static final void saveAccounts(boolean saveHidden, boolean unload) {
    try {
      ByteBuffer b = new ByteBuffer();
      Vector v=GlobalState.getVector(1130);
      // Unloading starts with a larger buffer. Each written account is removed from the head, so i
      // stays 0 and the list ends empty.
      b.ensureCapacity(unload?20480:3072);
      for (int i=0; i<TextUtils.sizeOrZero(v); ) {
        MemberInfo.getAt(v, i).write(b, saveHidden, unload).writeTo(b);
        // when unloading, every written item is taken off the list
        if (unload) TextUtils.removeFirstElement(v);
        else ++i;
      }
      // Any exception skips this save. After an unload it also leaves the list partly emptied.
      StreamSession.saveRecord(StreamSession.toStringLong(6513505L), b, saveHidden);
    } catch (Throwable ignored) {
    }
  }

  public static final MemberInfo findAccount(int t, String name) {
    Vector v;
    int c=TextUtils.sizeOrZero(v=GlobalState.getVector(1130));
    while (--c>=0) {
      MemberInfo item = MemberInfo.getAt(v, c);
      // Matches on both type and exact name, searching from the end. A null name throws
      // NullPointerException.
      if (t==item.getModifiers() && name.equals(item.name)) {
        return item;
      }
    }
    return null;
  }

  private static final int nextAccountId() {
    // Returns the smallest non-negative id that no account uses as accessFlags. For example, with
    // ids 0, 1 and 3 in use, it returns 2.
    int id=0;
    for (;;) {
      boolean p=false;
      Vector v;
      int c=TextUtils.sizeOrZero(v=GlobalState.getVector(1130));
      while (--c>=0) {
        if (MemberInfo.getAt(v, c).accessFlags==id) {
          p=true;
          break;
        }
      }
      if (!p) break;
      ++id;
    }
    return id;
  }

  private static final void addIcqAccount(String name, String name2, String name5, String email, int cmdCount) {
    Vector v=GlobalState.getVector(1130);
    int id;
    id=nextAccountId();
    ClientSession item;
    (item=new ClientSession(id, name, name)).phoneLogin=name2;
    item.webToken=name5;
    item.sessionSecret=email;
    item.serverTimeOffset=cmdCount;
    v.addElement(item);
    TaskButton.initButtons();
  }

  /**
   * A type other than 0, 1 or 2 adds nothing, but the buttons are still rebuilt.
   */
  private static final void addAccount(int t, String name, String name2) {
    Vector v=GlobalState.getVector(1130);
    int id;
    id=nextAccountId();
    if (t==0) v.addElement(new Session(id, name, name2));
    else if (t==1) v.addElement(new ClientSession(id, name, name2));
    else if (t==2) v.addElement(new SyncSession(id, name, name2));
    TaskButton.initButtons();
  }

  public static final void removeAccount(MemberInfo item) {
    TextUtils.removeIfPresent(GlobalState.getVector(1130), item);
    TaskButton.initButtons();
    saveAll();
  }

  /**
   * Returns 307 for an empty name, 312 for an empty name2, and 313 when another account of the
   * same type already has the name. When renaming, it returns renameItem's result without saving;
   * a new account is added and saved, and 0 is returned.
   */
  public static final int registerMember(int t, MemberInfo item,
                                         String name, String name2) {
    MainController.onDestroy();
    MainController.onShow();
    MainController.onShow();
    if (StringUtil.isEmpty(name))
      return 307;
    if (StringUtil.isEmpty(name2))
      return 312;
    MemberInfo item2=findAccount(t, name);
    if (item!=null) {
      if (item2==null || item2==item) return item.renameItem(name, name2);
      else return 313;
    } else {
      if (item2!=null) return 313;
    }
    addAccount(t, name, name2);
    saveAll();
    return 0;
  }

  /**
   * Always works with type 1 and does no empty checks. A rename passes name as both arguments.
   */
  public static final int registerAccount(MemberInfo item, String name,
                                          String name2, String name5,
                                          String protocol, int cmdCount) {
    MainController.onShow();
    MainController.onShow();
    MemberInfo item2=findAccount(1, name);
    if (item!=null) {
      if (item2==null || item2==item) {
        return item.renameItem(name, name);
      } else return 313;
    } else {
      if (item2!=null) return 313;
    }
    addIcqAccount(name, protocol, name2, name5, cmdCount);
    saveAll();
    return 0;
  }

  public static final void activateAll() {
    int i=accountCount();
    while (--i>=0) getAccount(i).activate();
  }

  public static final void startAll() {
    Vector v; int c=TextUtils.sizeOrZero(v=GlobalState.getVector(1130));
    while (--c>=0) MemberInfo.getAt(v, c).startSafely();
  }

  public static final void uncheckGroups(String title) {
    MainController.onShow();
    Vector v; int c=TextUtils.sizeOrZero(v=GlobalState.getVector(1130));
    while (--c>=0) MemberInfo.getAt(v, c).clearDirty(title);
  }

  public static final void checkGroups(String title) {
    MainController.onShow();
    Vector v; int c=TextUtils.sizeOrZero(v=GlobalState.getVector(1130));
    while (--c>=0) MemberInfo.getAt(v, c).markDirty(title);
  }

  public static final MemberInfo findItemByName(int t, String name) {
    MainController.onShow();
    Vector v;
    int c=TextUtils.sizeOrZero(v=GlobalState.getVector(1130));
    while (--c>=0) {
      MemberInfo item = MemberInfo.getAt(v, c);
      if (name.equals(item.name) &&
          item.getModifiers()==t) return item;
    }
    return null;
  }

  public static final Vector getMrimAccounts() {
    // Walking backwards while inserting at 0 keeps the list's original order.
    Vector g=StreamSession.borrowVector();
    Vector v; int i=TextUtils.sizeOrZero(v=GlobalState.getVector(1130));
    while (--i>=0) {
      Object e;
      if ((e=v.elementAt(i)) instanceof Session)
        g.insertElementAt(e, 0);
    }
    return g;
  }

  private static Vector getIcqAccounts() {
    Vector g=StreamSession.borrowVector();
    Vector v;
    int i=TextUtils.sizeOrZero(v=GlobalState.getVector(1130));
    while (--i>=0) {
      Object e;
      if ((e = v.elementAt(i)) instanceof ClientSession)
        g.insertElementAt(e, 0);
    }
    return g;
  }

  public static final Vector getAccounts() {
    Vector g=StreamSession.borrowVector();
    Vector v; int i=TextUtils.sizeOrZero(v=GlobalState.getVector(1130));
    while (--i>=0) g.insertElementAt(v.elementAt(i), 0);
    return g;
  }

  /**
   * The first pass finds whether any account is started. If one is, each started account gets
   * checkNotStarted. If none is, each account gets initKind(0).
   */
  public static final void updateVisibility() {
    boolean b=true;
    int i;
    for (i=TextUtils.sizeOrZero(GlobalState.getVector(1130))-1; i>=0; --i) {
      MemberInfo item;
      if ((item=getAccount(i)).isStarted()) {
        b=false;
      }
    }
    for (i=TextUtils.sizeOrZero(GlobalState.getVector(1130))-1; i>=0; --i) {
      MemberInfo item;
      if ((item=getAccount(i)).isStarted()) {
        if (!b) item.checkNotStarted();
      } else if (b) item.initKind(0);
     }
  }

  public static final Vector getChildrenOf(MemberInfo item) {
    // Without an item, the result collects every account's items, accounts taken from last to
    // first and each account's items reversed.
    if (item==null) return getAllChildren();
    else return item.getAllItems();
  }

  private static Vector getAllChildren() {
    Vector g=StreamSession.borrowVector();
    Vector v; int i;
    for (i=TextUtils.sizeOrZero(v=GlobalState.getVector(1130))-1; i>=0; --i) {
      Vector tmp;
      int j=TextUtils.sizeOrZero(tmp=MemberInfo.getAt(v, i).getAllItems());
      while (--j>=0) g.addElement(tmp.elementAt(j));
      StreamSession.returnVector(tmp);
    }
    return g;
  }

  public static final void setLevelAll(int level) {
    int i=accountCount();
    while (--i>=0) getAccount(i).setLevel(level);
  }

  public static final Vector getGroupsOf(MemberInfo item) {
    if (item==null) return getAllGroups();
    Vector r=StreamSession.borrowVector();
    for (int i=accountCount()-1; i>=0; --i) {
      MemberInfo group2;
      if ((group2=getAccount(i))==item) {
        // Only the matching account's groups are listed, leaving out its default, primary,
        // secondary and tertiary groups. An item not in the list gives an empty vector.
        for (int j=group2.entries.size()-1; j>=0; --j) {
          Action g;
          if ((g=group2.getGroup(j))!=group2.defaultGroup &&
              g!=group2.primaryGroup && g!=group2.secondaryGroup &&
              g!=group2.tertiaryGroup) {
            r.addElement(g);
          }
        }
      }
    }
    return r;
  }

  private static Vector getAllGroups() {
    Vector r=StreamSession.borrowVector();
    for (int i=accountCount()-1; i>=0; --i) {
      MemberInfo item;
      for (int j=(item=getAccount(i)).entries.size()-1; j>=0; --j) {
        r.addElement(item.getGroup(j));
      }
    }
    return r;
  }

  public static final Session findSession(Session current) {
    Vector items = getMrimAccounts();
    if (current!=null) {
      // The current session is added last, and the scan runs from the end, so it wins whenever it
      // is enabled. Otherwise the last enabled Session is chosen. current is reset so that null
      // comes back when none is enabled.
      items.addElement(current); current=null;
    }
    for (int i=TextUtils.sizeOrZero(items)-1; i>=0; --i) {
      Session w = (Session) MemberInfo.getAt(items, i);
      if (w.isEnabled()) {
        current=w; break;
      }
    }
    StreamSession.returnVector(items);
    return current;
  }

  public static final void saveAccount(String name, String serverTime,
                                       String version, String serverAddress,
                                       String os) {
    MainController.onShow();
    MainController.onShow();
    MainController.onShow();
    MainController.onShow();
    MainController.onShow();
    // Saves the os text in slot 1129 and five encoded parameters in slot 1128. It then sets
    // deadline 13 to the poll interval.
    GlobalState.setText(1129, os);
    GlobalState.setBuffer(1128,
              TextUtils.appendEncodedParam
              (TextUtils.appendEncodedParam
                (TextUtils.appendEncodedParam
                  (TextUtils.appendEncodedParam
                    (TextUtils.appendEncodedParam(StreamSession.borrowStringBuffer(), 262588,
                                          name), 262592, serverTime), 524740,
                    version), 590284, serverAddress), 524757, os));
    CommandDispatcher.setDeadline(13, pollInterval());
  }

  private static final int pollInterval() {
    // The interval is 60000 with a cell location and 300000 without.
    return CommandDispatcher.hasCellLocation()?60000:300000;
  }

  public static final String[] getAccountCredentials() {
    // When 1311 is unset, the parameters are rebuilt with all nulls. Otherwise, when throttle on
    // deadline 13 returns true, slot 1128 is cleared.
    if (!GlobalState.isSet(1311))
      ContactRoster.saveAccount(null, null, null, null, null);
    else
      if (CommandDispatcher.throttle(13, pollInterval()))
        GlobalState.clearSlot(1128);
    // Returns null without slot 1128. Otherwise it returns that text together with slot 1129, or
    // text 314 when 1129 is empty.
    String os; if (null==(os=GlobalState.getText(1128))) return null;
    String c=GlobalState.getText(1129);
    String fallback=GlobalState.getText(314);
    return TextUtils.stringArray(os, c!=null?c:fallback);
  }

  public static ClientSession findMainAccount() {
    // Picks the first ClientSession, in list order, whose phoneLogin is non-empty.
    Vector v = getIcqAccounts();
    for (int i=0; i<v.size(); ++i) {
      ClientSession s;
      if (TextUtils.isNotEmpty((s=(ClientSession) v.elementAt(i)).phoneLogin)) {
        return s;
      }
    }
    return null;
  }

  public static boolean hasAccount() {
    return null!=findMainAccount();
  }
}
