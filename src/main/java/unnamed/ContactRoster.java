package unnamed;

import java.util.Vector;

public abstract class ContactRoster {

  public static final void loadItems() {
    Vector res=Pool.borrowVector();
    RecordBuffer records = Pool.readRecords(Pool.recordName(6513505L));
    try {
      while (records.size>0) {
        MemberInfo item=null;
        byte flags;
        switch ((flags = records.readByte()) & 7){
        case 0:
          res.addElement(item=new ContactItem(records));
          break;
        case 1:
          res.addElement(item=new GroupItem(records));
          break;
        case 2:
          res.addElement(item=new SyncSession(records));
          break;
        default:
        }
        if (0!=(flags&8)) {
          item.readFrom(records);
        }
      }
    } catch (Throwable ignored) {
    }
    Store.setSlot(1130, res);
  }

  public static final int countContacts() {
    int c=0; int i=Utils.sizeOrZero(Store.getVector(1130));
    while (--i>=0) {
      if (MemberInfo.getAt(Store.getVector(1130), i) instanceof ContactItem) ++c;
    }
    return c;
  }

  public static final int itemCount() {
    return Utils.sizeOrZero(Store.getVector(1130));
  }

  public static final MemberInfo getItem(int n) {
    return MemberInfo.getAt(Store.getVector(1130), n);
  }

  private static final void saveAll() {
    saveItems(false, false);
    Store.save(true);
  }

  public static final void saveItems(boolean saveHidden, boolean unload) {
    try {
      RecordBuffer b = new RecordBuffer();
      Vector v=Store.getVector(1130);
      b.ensureCapacity(unload?20480:3072);
      for (int i=0; i<Utils.sizeOrZero(v); ) {
        MemberInfo.getAt(v, i).write(b, saveHidden, unload).writeTo(b);
        // when unloading, every written item is taken off the list
        if (unload) Utils.removeFirstElement(v);
        else ++i;
      }
      Pool.writeRecords(Pool.recordName(6513505L), b, saveHidden);
    } catch (Throwable ignored) {
    }
  }

  public static final MemberInfo findItem(int t, String name) {
    Vector v;
    int c=Utils.sizeOrZero(v=Store.getVector(1130));
    while (--c>=0) {
      MemberInfo item = MemberInfo.getAt(v, c);
      if (t==item.getModifiers() && name.equals(item.name)) {
        return item;
      }
    }
    return null;
  }

  private static final int nextItemId() {
    int id=0;
    for (;;) {
      boolean p=false;
      Vector v;
      int c=Utils.sizeOrZero(v=Store.getVector(1130));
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

  private static final void addGroupItem(String name, String name2, String name5, String email, int cmdCount) {
    Vector v=Store.getVector(1130);
    int id;
    id=nextItemId();
    GroupItem item;
    (item=new GroupItem(id, name, name)).description=name2;
    item.name3=name5;
    item.depth=email;
    item.count=cmdCount;
    v.addElement(item);
    RosterView.refreshDisplay();
  }

  private static final void addContactItem(int t, String name, String name2) {
    Vector v=Store.getVector(1130);
    int id;
    id=nextItemId();
    if (t==0) v.addElement(new ContactItem(id, name, name2));
    else if (t==1) v.addElement(new GroupItem(id, name, name2));
    else if (t==2) v.addElement(new SyncSession(id, name, name2));
    RosterView.refreshDisplay();
  }

  public static final void addMember(MemberInfo item) {
    Utils.removeIfPresent(Store.getVector(1130), item);
    RosterView.refreshDisplay();
    saveAll();
  }

  public static final int registerMember(int t, MemberInfo item,
                                         String name, String name2) {
    Hooks.onDestroy();
    Hooks.onShow();
    Hooks.onShow();
    if (TextUtil.isBlank(name))
      return 307;
    if (TextUtil.isBlank(name2))
      return 312;
    MemberInfo item2=findItem(t, name);
    if (item!=null) {
      if (item2==null || item2==item) return item.renameItem(name, name2);
      else return 313;
    } else {
      if (item2!=null) return 313;
    }
    addContactItem(t, name, name2);
    saveAll();
    return 0;
  }

  public static final int registerAccount(MemberInfo item, String name,
                                          String name2, String name5,
                                          String protocol, int cmdCount) {
    Hooks.onShow();
    Hooks.onShow();
    MemberInfo item2=findItem(1, name);
    if (item!=null) {
      if (item2==null || item2==item) {
        return item.renameItem(name, name);
      } else return 313;
    } else {
      if (item2!=null) return 313;
    }
    addGroupItem(name, protocol, name2, name5, cmdCount);
    saveAll();
    return 0;
  }

  public static final void refreshAll() {
    Vector v; int c=Utils.sizeOrZero(v=Store.getVector(1130));
    while (--c>=0) MemberInfo.getAt(v, c).startSafely();
  }

  public static final void setStatus(String status) {
    Hooks.onShow();
    Vector v; int c=Utils.sizeOrZero(v=Store.getVector(1130));
    while (--c>=0) MemberInfo.getAt(v, c).clearDirty(status);
  }

  public static final void setSignature(String name) {
    Hooks.onShow();
    Vector v; int c=Utils.sizeOrZero(v=Store.getVector(1130));
    while (--c>=0) MemberInfo.getAt(v, c).markDirty(name);
  }

  public static final MemberInfo findItemByName(int t, String name) {
    Hooks.onShow();
    Vector v;
    int c=Utils.sizeOrZero(v=Store.getVector(1130));
    while (--c>=0) {
      MemberInfo item = MemberInfo.getAt(v, c);
      if (name.equals(item.name) &&
          item.getModifiers()==t) return item;
    }
    return null;
  }

  public static final Vector getContacts() {
    Vector g=Pool.borrowVector();
    Vector v; int i=Utils.sizeOrZero(v=Store.getVector(1130));
    while (--i>=0) {
      Object e;
      if ((e=v.elementAt(i)) instanceof ContactItem)
        g.insertElementAt(e, 0);
    }
    return g;
  }

  private static Vector getGroups() {
    Vector g=Pool.borrowVector();
    Vector v;
    int i=Utils.sizeOrZero(v=Store.getVector(1130));
    while (--i>=0) {
      Object e;
      if ((e = v.elementAt(i)) instanceof GroupItem)
        g.insertElementAt(e, 0);
    }
    return g;
  }

  public static final Vector getAll() {
    Vector g=Pool.borrowVector();
    Vector v; int i=Utils.sizeOrZero(v=Store.getVector(1130));
    while (--i>=0) g.insertElementAt(v.elementAt(i), 0);
    return g;
  }

  public static final void updateVisibility() {
    boolean b=true;
    int i;
    for (i=Utils.sizeOrZero(Store.getVector(1130))-1; i>=0; --i) {
      MemberInfo item;
      if ((item=getItem(i)).isStarted()) {
        b=false;
      }
    }
    for (i=Utils.sizeOrZero(Store.getVector(1130))-1; i>=0; --i) {
      MemberInfo item;
      if ((item=getItem(i)).isStarted()) {
        if (!b) item.checkNotStarted();
      } else if (b) item.initKind(0);
     }
  }

  public static final Vector getChildrenOf(MemberInfo item) {
    if (item==null) return getAllChildren();
    else return item.getAllItems();
  }

  private static Vector getAllChildren() {
    Vector g=Pool.borrowVector();
    Vector v; int i;
    for (i=Utils.sizeOrZero(v=Store.getVector(1130))-1; i>=0; --i) {
      Vector tmp;
      int j=Utils.sizeOrZero(tmp=MemberInfo.getAt(v, i).getAllItems());
      while (--j>=0) g.addElement(tmp.elementAt(j));
      Pool.returnVector(tmp);
    }
    return g;
  }

  public static final void setLevelAll(int level) {
    int i=itemCount();
    while (--i>=0) getItem(i).setLevel(level);
  }

  public static final Vector getVisibleItemsOf(MemberInfo item) {
    if (item==null) return getAllFields();
    Vector r=Pool.borrowVector();
    for (int i=itemCount()-1; i>=0; --i) {
      MemberInfo group2;
      if ((group2=getItem(i))==item) {
        for (int j=group2.entries.size()-1; j>=0; --j) {
          Action g;
          if ((g=group2.getGroup(j))!=group2.defaultGroup &&
              g!=group2.primaryGroup && g!=group2.secondaryGroup &&
              g!=group2.groupX) {
            r.addElement(g);
          }
        }
      }
    }
    return r;
  }

  private static Vector getAllFields() {
    Vector r=Pool.borrowVector();
    for (int i=itemCount()-1; i>=0; --i) {
      MemberInfo item;
      for (int j=(item=getItem(i)).entries.size()-1; j>=0; --j) {
        r.addElement(item.getGroup(j));
      }
    }
    return r;
  }

  public static final ContactItem findSession(ContactItem current) {
    Vector items = getContacts();
    if (current!=null) {
      items.addElement(current); current=null;
    }
    for (int i=Utils.sizeOrZero(items)-1; i>=0; --i) {
      ContactItem w = ContactItem.fromVector(items, i);
      if (w.isReady()) {
        current=w; break;
      }
    }
    Pool.returnVector(items);
    return current;
  }

  public static final void saveAccount(String name, String serverTime,
                                       String version, String serverAddress,
                                       String os) {
    Hooks.onShow();
    Hooks.onShow();
    Hooks.onShow();
    Hooks.onShow();
    Hooks.onShow();
    Store.setText(1129, os);
    Store.setText(1128,
              Utils.appendEncodedParam
              (Utils.appendEncodedParam
                (Utils.appendEncodedParam
                  (Utils.appendEncodedParam
                    (Utils.appendEncodedParam(Pool.borrowStringBuffer(), 262588,
                                          name), 262592, serverTime), 524740,
                    version), 590284, serverAddress), 524757, os));
    Core.setDeadline(13, pollInterval());
  }

  private static final int pollInterval() {
    return Core.isSet()?60000:300000;
  }

  public static final String[] getAccountCredentials() {
    if (!Store.isSet(1311))
      ContactRoster.saveAccount(null, null, null, null, null);
    else
      if (Core.extendIfExpired(13, pollInterval()))
        Store.clearSlot(1128);
    String os; if (null==(os=Store.getText(1128))) return null;
    String c=Store.getText(1129);
    String fallback=Store.getText(314);
    return Utils.stringArray(os, c!=null?c:fallback);
  }

  public static GroupItem findMainAccount() {
    Vector v = getGroups();
    for (int i=0; i<v.size(); ++i) {
      GroupItem s;
      if (Utils.isNotEmpty((s=(GroupItem) v.elementAt(i)).description)) {
        return s;
      }
    }
    return null;
  }

  public static boolean hasAccount() {
    return null!=findMainAccount();
  }
}
