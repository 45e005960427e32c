package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * One account: the base of Session (MRIM), ClientSession (ICQ) and SyncSession (XMPP).
 * Holds the login, the connect state machine that the subclass steps in doStart(), the groups and contacts,
 * the outstanding requests and the traffic counters, and writes/reads the account record of ContactRoster.
 */
public abstract class MemberInfo
{
    public int accessFlags;
    public String name;
    public String password;

    // connect state: 0 off, 1 start requested, 2.. connecting, 100 online; phase = progress 0..100 for the UI
    public int status;
    public int phase;
    // current status code (offline value per protocol) and the requested one (persisted)
    public int pendingCount;
    public int sizeHint;
    // packet sequence counter
    public int mode;

    public DnsResolver session;
    public ByteBuffer buffer;
    public long deadline;
    public long timeoutMillis;
    // outstanding requests: Object[]{Integer id, Integer kind, args...}
    public Vector pendingList;

    public Vector entries;
    public Hashtable lookup;
    public Action defaultGroup;
    public Action primaryGroup;
    public Action secondaryGroup;
    public Action tertiaryGroup;
    public Action quaternaryGroup;

    // persisted counters: sent messages, protocol value (ICQ x-status), received messages
    public int revisionCount;
    public int minorValue;
    public int tertiaryValue;
    // count of offline messages of the current login (the second one starts a batch)
    public int pending;

    public String displayName;
    public String normalizedName;
    public String statusText;

    // traffic per period (0 all, 1 day, 2 month, 3 since reset) and direction: traffic[period * 2 + dir]
    private int[] traffic;
    private int trafficDate;

    public MemberInfo(int id, String login, String password)
    {
        this.accessFlags = id;
        this.traffic = new int[8];
        setLogin(login, password);
        init();
    }

    public MemberInfo(ByteBuffer in)
    {
        this.accessFlags = in.readInt();
        String login = in.readUtf16String(GlobalState.getEmptyText());
        setLogin(login, in.readUtf16String(GlobalState.getEmptyText()));
        this.sizeHint = in.readInt();
        this.trafficDate = in.readInt();
        this.traffic = new int[8];
        for (int i = 0; i < 8; i++)
            this.traffic[i] = in.readInt();
        init();
    }

    private void init()
    {
        this.entries = StreamSession.borrowVector();
        this.lookup = new Hashtable();
        this.pendingList = StreamSession.borrowVector();
        this.buffer = new ByteBuffer();
        this.statusText = GlobalState.getEmptyText();
        this.primaryGroup = createPrimaryGroup();
        this.secondaryGroup = createSecondaryGroup();
        this.tertiaryGroup = createTertiaryGroup();
        this.quaternaryGroup = createQuaternaryGroup();
    }

    private void setLogin(String login, String password)
    {
        this.name = login;
        this.password = password;
        int at = login.indexOf('@');
        this.normalizedName = at < 0 ? login : login.substring(0, at);
        this.displayName = login;
    }

    public static final MemberInfo getAt(Vector v, int i)
    {
        return (MemberInfo)v.elementAt(i);
    }

    // the record that ContactRoster.loadAccounts reads back: type byte (bit 8: writeTo block follows), base fields, groups
    public MemberInfo write(ByteBuffer out, boolean paused, boolean unload)
    {
        out.writeByte(getModifiers() | 8).writeIntLE(this.accessFlags).writeUtf16String(this.name)
            .writeUtf16String(this.password).writeIntLE(this.sizeHint).writeIntLE(this.trafficDate);
        for (int i = 0; i < 8; i++)
            out.writeIntLE(this.traffic[i]);
        int n = this.entries.size();
        out.writeIntLE(n);
        for (int i = 0; i < n; i++)
            getGroup(i).save(out, unload);
        this.defaultGroup.save(out, unload);
        return this;
    }

    public void writeTo(ByteBuffer out)
    {
        out.writeIntLE(12).writeIntLE(this.revisionCount).writeIntLE(this.minorValue).writeIntLE(this.tertiaryValue).writeIntLE(0);
    }

    public void readFrom(ByteBuffer in)
    {
        if (in.readInt() == 12)
        {
            this.revisionCount = in.readInt();
            this.minorValue = in.readInt();
            this.tertiaryValue = in.readInt();
            in.readInt();
        }
    }

    public abstract int getModifiers();

    public abstract Action createPrimaryGroup();

    public abstract Action createSecondaryGroup();

    public abstract Action createTertiaryGroup();

    public abstract Action createQuaternaryGroup();

    // one step of the connect state machine and of the packet handling
    public abstract void doStart();

    // hard disconnect; returns the offline status code
    public abstract int computeDelay();

    public abstract void setLevel(int level);

    public abstract int setMode(int code);

    public abstract int getKind();

    public abstract int validateRemove(EntryBase e);

    public abstract int onItemCreate(EntryBase e);

    public abstract int onItemUpdate(EntryBase e);

    public abstract int onItemDelete(EntryBase e);

    public abstract int resolveKey(Object fields);

    public abstract EntryBase createItem(String key);

    // ContactRoster.startAll: each tick; an exception ends the connection
    public final void startSafely()
    {
        try
        {
            doStart();
        }
        catch (Throwable t)
        {
            DnsResolver socket = this.session;
            String text = socket != null && socket.isIoError() ? socket.getErrorMessage() : t.toString();
            this.pendingCount = computeDelay();
            this.status = 0;
            StreamSession.reportMessage(this, text);
        }
    }

    public int initKind(int phase)
    {
        if (this.status != 0)
            return 393;
        this.status = 1;
        this.phase = phase;
        Action.redrawPending = true;
        return 0;
    }

    // connect from the account list (or the alert's reconnect) with the requested status
    public final int activate()
    {
        if (isStarted())
            return 0;
        return setMode(this.sizeHint);
    }

    // user logout; the subclass sends its logout packet and disconnects
    public int checkNotStarted()
    {
        return 0;
    }

    // delete the account
    public final int disconnect()
    {
        if (isStarted())
            checkNotStarted();
        ContactRoster.removeAccount(this);
        return 0;
    }

    public void stopSession()
    {
        this.status = 0;
        DnsResolver socket = this.session;
        if (socket != null)
        {
            socket.state = 3;
            this.session = null;
        }
        this.buffer.reset();
    }

    // every contact offline
    public void resetState()
    {
        for (Enumeration en = this.lookup.elements(); en.hasMoreElements();)
            ((EntryBase)en.nextElement()).setOffline();
        this.pending = 0;
        Action.dirty = true;
    }

    public final boolean isEnabled()
    {
        return this.status >= 100;
    }

    public final boolean isStarted()
    {
        return this.status != 0;
    }

    public int getMaxDepth()
    {
        return -1;
    }

    // credentials accepted: the offline messages of this login are counted anew
    public final void onAuthenticated()
    {
        this.pending = 0;
    }

    // logged in: online with the requested status
    public final void onLoggedIn()
    {
        onAuthenticated();
        this.status = 100;
        this.phase = 100;
        Action.redrawPending = true;
        setMode(this.sizeHint);
    }

    // after an error was reported: disconnect
    public final void onFailure()
    {
        this.pendingCount = computeDelay();
        this.status = 0;
    }

    // the server ended the session
    public final void onLogout()
    {
        StreamSession.reportStatus(this, 363);
        onFailure();
    }

    // wrong login or password
    public final void onAuthFailed()
    {
        StreamSession.reportStatus(this, 312);
        onFailure();
    }

    public final void setErrorCode(int textId)
    {
        if (textId != 0)
            StreamSession.reportStatus(this, textId);
        onFailure();
    }

    public final void setServerInfo(String nick)
    {
        if (TextUtils.isNotEmpty(nick))
            this.displayName = nick;
    }

    public final String getPassword()
    {
        return this.password;
    }

    // a packet on the wire as it is (also while logging in)
    public final int sendRaw(ByteBuffer p)
    {
        DnsResolver socket = this.session;
        if (p == null || socket == null)
            return 305;
        UiActions.countSent(this, p.size);
        socket.write(p);
        // the keep-alive is due only after a silence
        if (this.timeoutMillis > 0L)
            this.deadline = System.currentTimeMillis() + this.timeoutMillis;
        return 0;
    }

    // a request of the user: only when online
    public final int send(ByteBuffer p)
    {
        if (!isEnabled())
            return 305;
        return sendRaw(p);
    }

    public final void receiveMessage(String from, long time, String text)
    {
        EntryBase e = find(from);
        if (e == null)
            e = createItem(from);
        if (e != null)
        {
            this.tertiaryValue++;
            e.addRecord(time, text, 1);
        }
    }

    // an authorization request: a chat line, and the contact asks (EntryBase.isAsking) until it is answered
    public final void receiveRequest(String from, long time, String text)
    {
        CommandDispatcher.notifyEvent(3);
        receiveMessage(from, time, text);
        EntryBase e = find(from);
        if (e != null)
        {
            e.asking = true;
            e.updateFlags();
        }
    }

    public final EntryBase find(Object key)
    {
        if (key == null)
            return null;
        return (EntryBase)this.lookup.get(key);
    }

    public final void register(EntryBase e)
    {
        this.lookup.put(e.getKey(), e);
    }

    // an incoming message ends the contact's typing notice
    public final void discardItem(String key)
    {
        EntryBase e = find(key);
        if (e != null)
            UiActions.endTypingNotice(e);
    }

    public final Action findGroupFor(EntryBase e)
    {
        for (int i = this.entries.size(); --i >= 0;)
        {
            Action g = getGroup(i);
            if (g.containsItem(e))
                return g;
        }
        if (this.defaultGroup != null && this.defaultGroup.containsItem(e))
            return this.defaultGroup;
        return null;
    }

    public final Action getGroup(int i)
    {
        return (Action)this.entries.elementAt(i);
    }

    public final void addGroup(Action g)
    {
        this.entries.addElement(g);
        Action.dirty = true;
    }

    public final void removeGroup(Action g)
    {
        this.entries.removeElement(g);
        Action.dirty = true;
    }

    // drop a contact from its group and from the lookup
    public final int removeItem(EntryBase e)
    {
        if (e == null)
            return 0;
        for (int i = this.entries.size(); --i >= 0;)
            getGroup(i).items.removeElement(e);
        this.defaultGroup.items.removeElement(e);
        Object key = e.getKey();
        if (key != null && this.lookup.get(key) == e)
            this.lookup.remove(key);
        Action.dirty = true;
        return 0;
    }

    // the groups a contact can be moved to
    public Vector getGroups()
    {
        Vector v = StreamSession.borrowVector();
        for (int i = 0; i < this.entries.size(); i++)
            v.addElement(this.entries.elementAt(i));
        return v;
    }

    public final Vector getAllItems()
    {
        return collect(0);
    }

    // contacts that are not in the server list (temporary)
    public final Vector getDirtyItems()
    {
        return collect(1);
    }

    // contacts whose authorization we wait for
    public final Vector getRequestItems()
    {
        return collect(2);
    }

    // the ignore list
    public final Vector getPersistentItems()
    {
        return collect(3);
    }

    // contacts that wait for our authorization
    public Vector getExtraItems()
    {
        return collect(4);
    }

    public final Vector getVisibleItems()
    {
        return collect(5);
    }

    public final Vector getInvisibleItems()
    {
        return collect(6);
    }

    private Vector collect(int which)
    {
        Vector v = StreamSession.borrowVector();
        for (Enumeration en = this.lookup.elements(); en.hasMoreElements();)
        {
            EntryBase e = (EntryBase)en.nextElement();
            boolean take;
            switch (which)
            {
            case 1:
                take = e.isNotInList();
                break;
            // each contact in one special group only: not in list, ignored, awaiting authorization, asking for it
            case 2:
                take = e.isAwaitingAuth() && !e.isNotInList() && !e.isIgnored();
                break;
            case 3:
                take = e.isIgnored() && !e.isNotInList();
                break;
            case 4:
                take = e.isAsking() && !e.isNotInList() && !e.isIgnored() && !e.isAwaitingAuth();
                break;
            case 5:
                take = e.isInVisibleList();
                break;
            case 6:
                take = e.isInInvisibleList();
                break;
            default:
                take = true;
                break;
            }
            if (take)
                v.addElement(e);
        }
        return v;
    }

    // a special group header was collapsed / expanded: the same on every group of that title
    public final void clearDirty(String title)
    {
        setChecked(title, false);
    }

    public final void markDirty(String title)
    {
        setChecked(title, true);
    }

    private void setChecked(String title, boolean checked)
    {
        for (int i = this.entries.size(); --i >= 0;)
            setChecked(getGroup(i), title, checked);
        setChecked(this.defaultGroup, title, checked);
        setChecked(this.primaryGroup, title, checked);
        setChecked(this.secondaryGroup, title, checked);
        setChecked(this.tertiaryGroup, title, checked);
        setChecked(this.quaternaryGroup, title, checked);
    }

    private static void setChecked(Action g, String title, boolean checked)
    {
        if (g != null && title != null && title.equals(g.title))
            g.checked = checked;
    }

    public int validateChange(EntryBase e, String text, long time)
    {
        if (!isEnabled())
            return 305;
        return 0;
    }

    public int checkCommand(EntryBase e, Object[] args)
    {
        if (!isEnabled())
            return 305;
        if (!TextUtils.isNotEmpty((String)args[0]))
            return 315;
        return 0;
    }

    public int checkGroupName(Action g, String title)
    {
        if (!isEnabled())
            return 305;
        if (!TextUtils.isNotEmpty(title))
            return 315;
        return 0;
    }

    public int checkName(String title)
    {
        if (!isEnabled())
            return 305;
        if (!TextUtils.isNotEmpty(title))
            return 315;
        return 0;
    }

    public int checkGroupRemoval(Action g)
    {
        if (!isEnabled())
            return 305;
        return 0;
    }

    // a temporary contact can be removed while offline
    public int checkItemRemoval(EntryBase e)
    {
        if (!e.isNotInList() && !isEnabled())
            return 305;
        return 0;
    }

    public int checkItemSet(EntryBase e)
    {
        return 0;
    }

    public int checkMove(EntryBase e, Action from, Action to)
    {
        if (!isEnabled())
            return 305;
        return 0;
    }

    public int checkInsert(String address, String nick, String text, Action group, boolean flag)
    {
        if (!isEnabled())
            return 305;
        if (!TextUtils.isNotEmpty(address))
            return 315;
        return 0;
    }

    // load the contact's photo (window 102)
    public int requestPhoto(EntryBase e)
    {
        return UiActions.startPhotoDownload(e.getKey(), this);
    }

    // edit the account's login and password (not while connected)
    public int renameItem(String login, String password)
    {
        if (isStarted())
            return 306;
        setLogin(login, password);
        return 0;
    }

    public void resetCounts()
    {
        this.revisionCount = 0;
        this.tertiaryValue = 0;
    }

    // traffic: the day (and month) counters start anew when the date key changes
    public final void setPeriod(int date)
    {
        if (date != this.trafficDate)
        {
            this.traffic[2] = this.traffic[3] = 0;
            if (date >>> 8 != this.trafficDate >>> 8)
                this.traffic[4] = this.traffic[5] = 0;
            this.trafficDate = date;
        }
    }

    public final void addSent(int n)
    {
        for (int i = 0; i < 8; i += 2)
            this.traffic[i] += n;
    }

    public final void addReceived(int n)
    {
        for (int i = 1; i < 8; i += 2)
            this.traffic[i] += n;
    }

    public final int getTraffic(int period, int dir)
    {
        return this.traffic[(period << 1) + dir];
    }

    public final void resetTraffic(int period)
    {
        this.traffic[period << 1] = this.traffic[(period << 1) + 1] = 0;
    }

    // text id of the protocol's name, 0 if the account title needs none
    public int getProtocolName()
    {
        return 0;
    }

    public String getLabel()
    {
        int protocol = getProtocolName();
        if (protocol == 0)
            return this.name;
        return StreamSession.releaseString(StreamSession.borrowStringBuffer().append(this.name).append(' ').append('(')
            .append(GlobalState.getText(protocol)).append(')'));
    }

    // "#id#": the key prefix of this account's rows and contacts
    public final ByteBuffer headerBuffer()
    {
        return new ByteBuffer().writeByte(35).writeIntAsString(this.accessFlags).writeByte(35);
    }

    public final String selectionKey()
    {
        return headerBuffer().toStringAndClear();
    }

    public TextLayout shortItem()
    {
        return TextLayout.createText(selectionKey()).addIcon(getKind()).addString(getLabel()).setData(this);
    }

    public TextLayout detailItem()
    {
        return shortItem();
    }

    // statistics block that the MRIM login carries for each other account
    public ByteBuffer buildHeader()
    {
        return new ByteBuffer().writeIntLE(513).writeIntLE(this.revisionCount);
    }
}
