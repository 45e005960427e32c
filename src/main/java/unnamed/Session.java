/*
 * Implements one messaging account: a step-by-step connection state machine, packet dispatch,
 * contact-list edits and mail-folder bookkeeping. `doStart` is polled repeatedly. While `status`
 * is below 5, each call advances at most one stage: two resolver lookups, then a hello. After that
 * it drains whole packets from `buffer` and routes them by type to the `on...` handlers. Outgoing
 * messages are framed by `encodeHeader`. Those that expect a reply go through `enqueue`, which
 * parks an argument array in `pendingList` under the frame's sequence number; the matching
 * callback later reads its extra slots (contact, group, new value). `load` fills `folders` and
 * `unreadMail`, and `notifyMail` reports new mail using two settings.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Fields this class uses without declaring them (`status`, `phase`, `mode`, `session`, `buffer`,
 * `pendingCount`, `sizeHint`, `entries`, `lookup`, `defaultGroup`, `pendingList` and others) are
 * inherited from `MemberInfo` or above.
 */
public final class Session extends MemberInfo
{

    /**
     * Creates a fresh account. `pendingCount` starts at 0, so the icon comes from `statusIcon(0)`
     * until a status is applied, and the requested status code `sizeHint` starts at 1.
     */
    public Session(int i, String s, String s1)
    {

        super(i, s, s1);


        pendingCount = 0;
        sizeHint = 1;

        // The default group is built with id -1 and kind 102, marked checked, and kept in
        // `defaultGroup`. `createNamedEntry` and `createNode` drop new contacts into it.
        UiActions group = new UiActions(this, -1, 102, GlobalState.getText(935));
        group.checked = true;
        defaultGroup = group;

    }

    /**
     * Casts element `i` of the vector. It fails with an index or cast exception if the slot is
     * missing or holds something other than a `Session`.
     */
    public static final Session fromVector(Vector vector, int i)
    {
        return (Session)vector.elementAt(i);
    }

    public final int getModifiers()
    {
        return 0;
    }

    /**
     * Frames a message as five little-endian ints: a fixed marker, a constant, the sequence number
     * from `nextSequence`, the message type `i`, and the body length (0 when there is no body). 24
     * reserved bytes follow, then the body. The header is therefore 5×4 + 24 = 44 bytes, which is
     * exactly what `doStart` skips. The type sits at offset 12 and the sequence at offset 8, the
     * offsets `doStart` and `enqueue` read back.
     */
    public final ByteBuffer encodeHeader(int i, ByteBuffer bytebuffer)
    {
        return (new ByteBuffer()).writeIntLE(-559038737).writeIntLE(65558).writeIntLE(nextSequence()).writeIntLE(i).writeIntLE(bytebuffer == null ? 0 : bytebuffer.size).reserve(24).writeBuffer(bytebuffer);
    }


    /**
     * Restores an account from a stream. After the superclass has read its part, an int count
     * gives the number of groups to read into `entries`; a count of zero or less reads none. Then
     * one more group is read as the default group.
     */
    public Session(ByteBuffer bytebuffer)
    {
        super(bytebuffer);
        

        int i = bytebuffer.readInt();
        while(--i >= 0) 
            entries.addElement(new UiActions(this, bytebuffer));

        UiActions group = new UiActions(this, bytebuffer);
        group.checked = true;
        defaultGroup = group;

        // Discards one trailing int; `write` also ends its output with a zero int.
        bytebuffer.readInt();
        
    }

    public final MemberInfo write(ByteBuffer bytebuffer, boolean flag, boolean flag1)
    {
        super.write(bytebuffer, flag, flag1);
        bytebuffer.writeIntLE(0);
        return this;
    }


    /**
     * Writes the tag 12, the three counters and a zero. `readFrom` accepts the record only when it
     * starts with that tag.
     */
    public final void writeTo(ByteBuffer bytebuffer)
    {
        bytebuffer.writeIntLE(12).writeIntLE(revisionCount).writeIntLE(minorValue).writeIntLE(tertiaryValue).writeIntLE(0);
    }


    /**
     * If the leading int is not 12, the counters keep their old values and nothing past the tag is
     * consumed.
     */
    public final void readFrom(ByteBuffer bytebuffer)
    {
        if(bytebuffer.readInt() == 12)
        {
            revisionCount = bytebuffer.readInt();
            minorValue = bytebuffer.readInt();
            tertiaryValue = bytebuffer.readInt();
            bytebuffer.readInt();
        }
    }

    /**
     * Builds the compact list row: selection key, the current status icon, the label from
     * `getLabel`, and this account attached as data.
     */
    public final TextLayout shortItem()
    {
        return TextLayout.createText(selectionKey()).addIcon(currentStatusIcon()).addString(getLabel()).setData(this);
    }

    /**
     * Casts whatever `find` returns to `FileEntry`. A null result passes through as null.
     */
    public final FileEntry findEntry(String s)
    {
        MainController.onShow();
        return (FileEntry)find(s);
    }

    public final String getName3()
    {
        MainController.onShow();
        return name3;
    }

    public final void setName3(String s)
    {
        MainController.onShow();
        name3 = s;
    }

    public final String getEndpointHost()
    {
        MainController.onShow();
        return endpointHost;
    }

    private final void setEndpointHost(String s)
    {
        MainController.onShow();
        endpointHost = s;
    }

    /**
     * The four group factories differ only in kind (101, 103, 104, 105) and caption text (936 to
     * 939). None of them adds the group to `entries`.
     */
    public final Action createPrimaryGroup()
    {
        return new UiActions(this, -1, 101, GlobalState.getText(936));
    }

    public final Action createTertiaryGroup()
    {
        return new UiActions(this, -1, 104, GlobalState.getText(938));
    }

    public final Action createSecondaryGroup()
    {
        return new UiActions(this, -1, 103, GlobalState.getText(937));
    }

    public final Action createQuaternaryGroup()
    {
        return new UiActions(this, -1, 105, GlobalState.getText(939));
    }

    /**
     * Throws if `entries` is empty. `createNamedEntry` checks the size before calling it.
     */
    public final UiActions getFirstGroup()
    {
        return (UiActions)entries.elementAt(0);
    }

    /**
     * While `status` lies in 1..99 (every connection stage set by `doStart` and `scheduleTimeout`,
     * which use 1 to 6), the icon is fixed at 153. Otherwise it follows `pendingCount`, the last
     * status applied while enabled.
     */
    private int currentStatusIcon()
    {
        if(status > 0 && status < 100)
            return 153;
        return statusIcon(pendingCount);
    }

    // the icon of an MRIM status code, the account's own and its contacts'
    static final int statusIcon(int code)
    {
        // Codes 0, 1, 2, 3, 260 and 516 map to icons 155 through 160 in that order. Any other code
        // takes 157 plus its high byte; for example 1284 (0x504) gives 157 + 5 = 162.
        switch(code)
        {
        case 0:
            return 155;

        case 1:
            return 156;

        case 2:
            return 157;

        case 3:
            return 158;

        case 260: 
            return 159;

        case 516: 
            return 160;
        }
        return 157 + (code >> 8);
    }

    /**
     * Tears the connection down. Zeroing `timeoutMillis` disables the keep-alive check in
     * `doStart`, and clearing `pendingList` drops every request still waiting for a reply. Callers
     * assign the 0 it returns to `pendingCount`, so the icon falls back to `statusIcon(0)`.
     */
    public final int computeDelay()
    {
        stopSession();
        deadline = 0L;
        timeoutMillis = 0L;
        resetState();
        pendingList.removeAllElements();
        return 0;
    }


    public final int getKind()
    {
        return currentStatusIcon();
    }

    /**
     * Post-increment: it returns the current `mode` and then advances it. `doStart` resets `mode`
     * to 0 in stage 1, so the hello sent in stage 4 carries sequence 0.
     */
    private int nextSequence()
    {
        return mode++;
    }

    /**
     * A polled step function. Stage 0 clears the buffer and waits. Stage 1 starts the first
     * lookup. Stage 2 waits until that resolver reports state 2. Stage 3 reads the address text it
     * returns and starts a second resolver on it. Stage 4 waits for that one and sends the hello.
     * `phase` records how far the connection got, and `Action.redrawPending` is raised on each
     * stage change.
     */
    public final void doStart()
    {

        switch(status)
        {
        case 0:
            buffer.reset();
            phase = 0;
            break;

        case 1:
            phase = 20;
            mode = 0;
            // The first resolver is created from a fixed numeric argument. Its reply in stage 3
            // supplies the address for the second resolver.
            session = new DnsResolver(1114812);
            status = 2;
            Action.redrawPending = true;
            break;

        case 2:
            phase = 30;
            if(session.getState() == 2)
            {
                phase = 40;
                status = 3;
                Action.redrawPending = true;
            }
            break;

        case 3:
            readIncoming();
            // `i` is a snapshot of the byte count, so the loop below consumes exactly that many
            // bytes even though characters failing `TextUtils.isAddressChar` are dropped. For
            // example, 15 received bytes with two rejected characters leave a 13-character
            // address.
            int i = buffer.size;
            if(i > 0)
            {
                UiActions.countReceived(this, i);
                phase = 60;
                StringBuffer stringbuffer = StreamSession.borrowStringBuffer();
                do
                {
                    if(i-- <= 0)
                        break;
                    char c = (char)buffer.readUnsignedByte();

                    if(TextUtils.isAddressChar(c))
                        stringbuffer.append(c);
                } while(true);

                // The first resolver's `state` is set to 3 before it is replaced. After this line
                // `session` refers to the second resolver, whose `getState` stage 4 polls and
                // whose `read` feeds `buffer` from then on.
                session.state = 3;
                session = new DnsResolver(StreamSession.releaseString(stringbuffer));
                status = 4;
                Action.redrawPending = true;
            }
            break;

        case 4:
            if(session.getState() == 2)
            {
                phase = 80;
                // `sendRaw` is used here and in `sendLogin` instead of `send`, so neither the
                // hello nor the login is parked in `pendingList`.
                sendRaw(buildHelloMsg());
                status = 5;
                Action.redrawPending = true;
            }
            break;

        default:
            break;
        }
        // The check comes after the switch. When stage 4 has just moved `status` to 5, packet
        // reading starts in the same call.
        if(status < 5)
        {
            return;
        } else
        {
            readIncoming();
            ByteBuffer bytebuffer;
            // `nextPacket` returns null once no complete packet is left, so every call drains all
            // packets that have fully arrived.
            while((bytebuffer = buffer.nextPacket()) != null)
            {
                UiActions.countReceivedPacket(this, bytebuffer);
                // Reads the type (offset 12) and sequence (offset 8) that `encodeHeader` wrote,
                // then skips the 44-byte header so each handler starts at the body.
                int j = bytebuffer.getInt(12);
                int k = bytebuffer.getInt(8);
                bytebuffer.skip(44);
                switch(j)
                {
                default:
                    break;

                case 4098:
                    onHelloAck(bytebuffer);
                    break;

                case 4100:
                    onLoginAck();
                    break;

                case 4101:
                    onLoginRejected(bytebuffer);
                    break;

                case 4105:
                    StringUtil.handleMessage(this, bytebuffer, 0L);
                    break;

                case 4111:
                    onUserStatus(bytebuffer);
                    break;

                case 4114:
                    // Replies to requests made through `enqueue` go to
                    // `UiActions.dispatchResponse` together with sequence `k`, the same number
                    // `enqueue` stored in slot 0 of the parked array.
                    UiActions.dispatchResponse(this, bytebuffer, k);
                    break;

                case 4115:
                    onLogout();
                    break;

                case 4117:
                    onUserInfo(bytebuffer);
                    break;

                case 4122:
                    UiActions.dispatchResponse(this, bytebuffer, k);
                    break;

                case 4124:
                    UiActions.dispatchResponse(this, bytebuffer, k);
                    break;

                case 4125:
                    onOfflineMessage(bytebuffer);
                    break;

                case 4129:
                    onAuthorizeAck(bytebuffer);
                    break;

                case 4133:
                    UiActions.dispatchResponse(this, bytebuffer, k);
                    break;

                case 4136:
                    UiActions.dispatchResponse(this, bytebuffer, k);
                    break;

                case 4151:
                    MainController.onPacket(this, bytebuffer);
                    break;

                case 4160:
                    UiActions.dispatchResponse(this, bytebuffer, k);
                    break;

                case 4168:
                    onNewMail(bytebuffer);
                    break;

                case 4195:
                    onMicroblogPost(bytebuffer);
                    break;
                }

                // Each packet buffer is reset once handled, and `Action.dirty` is raised after
                // every packet whether or not its type was recognised.
                bytebuffer.reset();
                Action.dirty = true;
            }
            // Once a status has been applied (`pendingCount` non-zero) and the connection reports
            // state 0, the session is torn down and `pendingCount` drops to 0 through
            // `computeDelay`.
            if(bytebuffer == null && pendingCount != 0 && session != null && session.getState() == 0)
            {
                stopSession();
                pendingCount = computeDelay();
            }
            // Keep-alive: a ping is sent only when the server gave a positive interval in the
            // hello reply and `deadline` has passed.
            if(timeoutMillis > 0L && CommandDispatcher.hasPassed(deadline))
                send(buildPingMsg());
            return;
        }
    }

    private final void readIncoming()
    {
        session.read(buffer);
    }

    /**
     * `obj` must be an `Object[]` whose slot 0 holds a framed message. When the account is
     * enabled, slot 0 is replaced by the frame's sequence number (read at offset 8), the array is
     * appended to `pendingList`, and the frame is returned for the caller to pass to `send`. When
     * disabled, nothing is queued and null is returned. The later slots (reply kind, contact,
     * group, value) are what the `on...` callbacks read as `aobj[1]` onward.
     */
    public final ByteBuffer enqueue(Object obj)
    {
        if(isEnabled())
        {
            ByteBuffer bytebuffer = (ByteBuffer)((Object [])obj)[0];
            ((Object [])obj)[0] = CommandDispatcher.integerOf(bytebuffer.getInt(8));
            pendingList.addElement(obj);
            return bytebuffer;
        } else
        {
            return null;
        }
    }

    public final FileEntry lookupEntry(String s)
    {
        MainController.onShow();
        return searchEntry(s);
    }

    /**
     * Scans every value in `lookup` and returns the first contact whose `matches` accepts `s`, or
     * null when none does.
     */
    public final FileEntry searchEntry(String s)
    {
        FileEntry contact;
        MainController.onShow();
        for(Enumeration enumeration = lookup.elements(); enumeration.hasMoreElements();)
            if((contact = (FileEntry)enumeration.nextElement()).matches(s) && contact != null)
                return contact;

        return null;
    }


    /**
     * Caps the server's keep-alive interval at 25 or 45 seconds, depending on
     * `StringUtil.useShortKeepAlive`. For example, 60 with the long setting gives 45, so
     * `timeoutMillis` is 45000 and `deadline` is now + 45000. A value of 0 or below leaves the
     * ping disabled. The login is sent only after the interval is known, and the account moves to
     * stage 6.
     */
    private void scheduleTimeout(int seconds)
    {
        seconds = TextUtils.min(seconds, StringUtil.useShortKeepAlive() ? 25 : 45);
        timeoutMillis = seconds * 1000;
        deadline = System.currentTimeMillis() + timeoutMillis;
        sendLogin();
        status = 6;
    }

    /**
     * The cases fall through on purpose, adjusting the text id step by step from 1121. Code 1
     * gives 1121−1+1−3−1 = 1117, 2 gives 1118, 3 gives 1117, 260 gives 1120 and 516 gives 1121.
     * Any other code returns text 1122 formatted with the code's high byte.
     */
    private final String statusId()
    {
        short word0 = 1121;
        switch(sizeHint)
        {
        case 1:
            word0--;

        case 2:
            word0++;

        case 3:
            word0 -= 3;

        case 260: 
            word0--;

        case 516: 
            break;

        default:
            return StringUtil.format(GlobalState.getText(1122), CommandDispatcher.integerOf(sizeHint >> 8));
        }
        return GlobalState.getText(word0);
    }

    /**
     * Codes 1 and 3 share text 529, 2 maps to 531, 260 to 530 and 516 to 532. Any other code uses
     * text 151 plus its high byte; for example 0x504 gives text 156.
     */
    private final String statusTitle()
    {
        switch(sizeHint)
        {
        case 1:
            return GlobalState.getText(529);

        case 2:
            return GlobalState.getText(531);

        case 3:
            return GlobalState.getText(529);

        case 260: 
            return GlobalState.getText(530);

        case 516: 
            return GlobalState.getText(532);
        }
        return GlobalState.getText(151 + (sizeHint >> 8));
    }


    /**
     * Extends the superclass list with every contact in `lookup` that is pending and not hidden.
     */
    public final Vector getExtraItems()
    {
        FileEntry contact;
        Vector vector = super.getExtraItems();
        for(Enumeration enumeration = lookup.elements(); enumeration.hasMoreElements();)
            if((contact = (FileEntry)enumeration.nextElement()).isPending() && !contact.isHidden())
                vector.addElement(contact);

        return vector;
    }


    /**
     * Always records the requested code in `sizeHint`. When enabled, it also sets `pendingCount`
     * and sends only the low three bits as the numeric status; for example both 260 and 516 send
     * 4. When not enabled, it returns 393 if already started, and otherwise goes through
     * `initKind(0)`.
     */
    public final int setMode(int statusCode)
    {
        sizeHint = statusCode;
        if(isEnabled())
        {
            pendingCount = statusCode;
            return send(buildStatusMsg(sizeHint & 7, statusId(), statusTitle()));
        }
        if(isStarted())
        {
            return 393;
        } else
        {
            return initKind(0);
        }
    }




    /**
     * `revisionCount` is counted only after the superclass check passes, so rejected messages do
     * not advance it.
     */
    public final int validateChange(EntryBase entry, String s, long l)
    {
        int i;
        if(0 != (i = super.validateChange(entry, s, l)))
        {
            return i;
        } else
        {
            revisionCount++;
            return send(StreamSession.sendMessage(this, (FileEntry)entry, s, l));
        }
    }


    /**
     * Sends the contact request with this account's own `name` and `password`. A null second
     * argument is passed on through `nullToEmpty`.
     */
    public final void setProperty(String s, String s1)
    {
        MainController.onShow();
        MainController.onShow();
        ContactItem.sendContactRequest(name, password, s, TextUtils.nullToEmpty(s1));
    }


    public final int createConference(String title, boolean invite, Vector members)
    {
        return send(StringUtil.sendBatch(this, title, invite, members));
    }


    public final int addConferenceMembers(FileEntry contact, Vector addresses)
    {
        return send(StreamSession.sendFiles(this, contact, addresses));
    }


    public final int requestMembers(FileEntry contact)
    {
        return send(StreamSession.sendSingle(this, contact));
    }






    /**
     * Returns 305 while disabled, the same code `sendSms` and `addPhoneContact` use. `flag`
     * selects kind 5, otherwise 20.
     */
    public final int postMicroblog(String text, boolean flag, long l)
    {
        if(!isEnabled())
            return 305;
        else
        {
            StreamSession.showNotice(399);
            return send(buildMicroblogMsg(flag ? 5 : 20, text, l));
        }
    }


    public final int sendWakeUp(FileEntry contact)
    {
        MainController.verify();
        return send(buildWakeUpMsg(contact));
    }


    public final int checkGroupName(Action action, String s)
    {
        int i;
        MainController.onShow();
        MainController.verify();
        if(0 != (i = super.checkGroupName(action, s)))
            return i;
        else
            return send(buildRenameGroupMsg((UiActions)action, s));
    }


    public final int checkName(String s)
    {
        int i;
        MainController.onShow();
        if(0 != (i = super.checkName(s)))
            return i;
        else
            return send(StringUtil.requestName(this, s));
    }


    public final int checkGroupRemoval(Action action)
    {
        int i;
        MainController.verify();
        if(0 != (i = super.checkGroupRemoval(action)))
            return i;
        else
            return send(buildRemoveGroupMsg((UiActions)action));
    }



    /**
     * Entries that are not in the server list are removed locally without any message. Listed ones
     * get a remove request, and local removal waits for `onContactRemoved`.
     */
    public final int checkItemRemoval(EntryBase entry)
    {
        int i;
        MainController.verify();
        if(0 != (i = super.checkItemRemoval(entry)))
            return i;
        if(entry.isNotInList())
            return removeItem(entry);
        else
            return send(buildRemoveMsg((FileEntry)entry));
    }


    /**
     * Despite its name, it only requests the entry's profile by address.
     */
    public final int validateRemove(EntryBase entry)
    {
        return requestContactInfo(((FileEntry)entry).address);
    }


    public final int requestContactInfo(String address)
    {
        MainController.onShow();
        // Profile requests carry reply kind 7 here; `createNode` uses 13 or 16 instead.
        return send(buildProfileRequest(address, 7));
    }


    /**
     * The outgoing text is recorded in the contact's history before sending, and is recorded even
     * if the send then fails. The record is prefixed with text 263950 and the formatted phone
     * number.
     */
    public final int sendSms(FileEntry contact, String text, String phone)
    {
        MainController.onShow();
        MainController.onShow();
        if(!isEnabled())
            return 305;
        String s2 = GlobalState.getText(263950);
        contact.appendRecord(1, StreamSession.releaseString(TextUtils.appendColon(StreamSession.borrowStringBuffer().append(s2).append(TextUtils.formatPhoneNumber(phone))).append(text)), 0L, 0L);
        return send(buildSmsMsg(contact, text, phone));
    }


    public final int resolveKey(Object obj)
    {
        MainController.verify();
        return send(buildSearchMsg((String [])obj));
    }


    /**
     * Rejects a disabled account (305), an empty name (579) or no phone numbers (580). It returns
     * 392 as soon as any existing contact matches any of the numbers. Only when no contact matches
     * is the new phone contact created in the first group.
     */
    public final int addPhoneContact(String contactName, String phones[])
    {
        if(!isEnabled())
            return 305;
        if(!TextUtils.isNotEmpty(contactName))
            return 579;
        int i;
        if(phones != null && (i = phones.length) != 0)
        {
            Enumeration enumeration = lookup.elements();
            label0: do
            {
                if(!enumeration.hasMoreElements())
                    return send(StringUtil.createConference(this, contactName, phones, getFirstGroup()));
                FileEntry contact = (FileEntry)enumeration.nextElement();
                int j = i;
                // Counts `j` down over the numbers. Reaching below 0 means no number matched this
                // contact, so the scan moves on to the next contact.
                do
                {
                    if(--j < 0)
                    {
                        continue label0;
                    }
                } while(!contact.matches(phones[j]));
                return 392;
            } while(true);
        }
        return 580;
    }


    /**
     * `aobj[0]` is the new name and the rest are phone numbers reduced to digits; `i` is reused as
     * their count. A conference with no numbers gives 580. A clash with any contact other than
     * `entry` gives 392. Otherwise the numbers are sent joined by commas.
     */
    public final int checkCommand(EntryBase entry, Object aobj[])
    {
        int i;
        if(0 != (i = super.checkCommand(entry, aobj)))
            return i;
        String s = (String)aobj[0];
        String as[] = new String[i = aobj.length - 1];
        for(int j = 0; j < i; j++)
            as[j] = TextUtils.digitsOnly((String)aobj[j + 1]);

        FileEntry contact;
        if((contact = (FileEntry)entry).isConference() && i == 0)
            return 580;
        Enumeration enumeration = lookup.elements();
		 for(;enumeration.hasMoreElements();)
		   {
		 	FileEntry other = (FileEntry)enumeration.nextElement();
            boolean flag = false;
		    int k = i;
			for(;--k >= 0;)
			{	
			if(other != entry && other.matches(as[k]))
			                {
						flag = true;
						break;
					}
				  } 
			if(!flag) 
			continue;
				return 392;
				  }

 
        return send(buildPhoneContactMsg(contact, s, TextUtils.joinWithComma(as)));
    }


    private final void onAuthorizeAck(ByteBuffer bytebuffer)
    {
        markAuthorized(bytebuffer.readString());
    }

    /**
     * `& -2` clears only bit 0 of the contact's `state`. Unknown addresses are ignored.
     */
    private final void markAuthorized(String s)
    {
        FileEntry contact;
        if(null != (contact = findEntry(s)))
            contact.state &= -2;
    }



    public final void confirmReceipt(String from, int messageId)
    {
        send(buildMessageRecvMsg(from, messageId));
    }


    public final void authorize(String address)
    {
        send(buildAuthorizeMsg(address));
    }


    /**
     * Returns the smallest group id in 0..19 that no group in `entries` uses. For example, ids {0,
     * 1, 3} give 2. Reaching `k == i` means the inner scan found no group with id `j`. If all
     * twenty ids are taken, it returns 0.
     */
    public final int findFreeId()
    {
        Vector vector = entries;
        int i = (vector).size();
        int j = 0;
        do
        {
            if(j >= 20)
                break;
            for(int k = 0; k <= i; k++)
            {
                if(k == i)
                    return j;
                if(((UiActions)vector.elementAt(k)).groupId == j)
                    break;
            }

            j++;
        } while(true);
        return 0;
    }


    /**
     * A contact already in the list is moved to `action`'s group and then updated, with the extra
     * flag 524300 instead of 12 when `flag` is set. An unknown or unlisted address is first
     * authorised and then added.
     */
    public final int checkInsert(String s, String s1, String s2, Action action, boolean flag)
    {
        int i;
        if(0 != (i = super.checkInsert(s, s1, s2, action, flag)))
            return i;
        FileEntry contact;
        if((contact = findEntry(s)) != null && !contact.isNotInList())
        {
            send(buildMoveMsg(contact, (UiActions)action));
            return send(StreamSession.sendMove(this, s, s2, flag ? 524300 : 12));
        } else
        {
            send(buildAuthorizeMsg(s));
            return send(StringUtil.sendAdd(this, 0, s, s1, s2, (UiActions)action, flag));
        }
    }


    /**
     * An unlisted entry is added to the first group with flag 48. For a listed one, bit 0x10 is
     * toggled: if set, both 0x10 and 0x20 are cleared (`& -49`); otherwise both are set. For
     * example, 0x10 becomes 0x00 and 0x00 becomes 0x30. The stored flags change only when
     * `onFlagsSet` confirms.
     */
    public final int onItemCreate(EntryBase entry)
    {
        FileEntry contact;
        if((contact = (FileEntry)entry).isNotInList())
        {
            return send(StringUtil.sendAdd(this, 48, contact.address, contact.nickname, GlobalState.getEmptyText(), getFirstGroup(), false));
        } else
        {
            int i;
            return send(buildFlagsMsg(contact, ((i = contact.flags) & 0x10) != 0 ? i & -49 : i | 0x10 | 0x20));
        }
    }


    /**
     * Toggles bit 8 and, when it ends up set, clears bit 4, so the two bits are never both sent.
     * For example, 4 becomes 4^8 = 12, then 8. `onItemDelete` does the mirror image.
     */
    public final int onItemUpdate(EntryBase entry)
    {
        FileEntry contact;
        int i = (contact = (FileEntry)entry).flags ^ 8;
        if((i & 8) != 0)
            i &= -5;
        return send(buildFlagsMsg(contact, i));
    }


    public final int onItemDelete(EntryBase entry)
    {
        FileEntry contact;
        int i = (contact = (FileEntry)entry).flags ^ 4;
        if((i & 4) != 0)
            i &= -9;
        return send(buildFlagsMsg(contact, i));
    }


    public final int checkItemSet(EntryBase entry)
    {
        int i;
        if(0 != (i = super.checkItemSet(entry)))
            return i;
        else
            return send(buildTypingMsg((FileEntry)entry));
    }


    public final int checkMove(EntryBase entry, Action action, Action action1)
    {
        int i;
        if(0 != (i = super.checkMove(entry, action, action1)))
            return i;
        else
            return send(buildMoveMsg((FileEntry)entry, (UiActions)action1));
    }


    /**
     * Sends the logoff before stopping the session so the frame goes out on the still-open
     * connection, then resets through `computeDelay`.
     */
    public final int checkNotStarted()
    {
        int i;
        if(0 != (i = super.checkNotStarted()))
        {
            return i;
        } else
        {
            send(buildLogoffMsg());
            stopSession();
            pendingCount = computeDelay();
            return 0;
        }
    }


    /**
     * Falls back to the raw address when no entry knows it.
     */
    private final String getDisplayName(String s)
    {
        EntryBase entry;
        MainController.onShow();
        if((entry = findEntry(s)) != null)
            return entry.getDisplayName();
        else
            return s;
    }


    /**
     * Returns a borrowed buffer that starts with the sender's display name and a separator,
     * followed by a newline. The caller appends the text and hands the buffer to
     * `addRecordFromBuffer`.
     */
    private final StringBuffer beginLine(String s)
    {
        String s1;
        MainController.onShow();
        s1 = getDisplayName(s);
        return TextUtils.appendSeparator(StreamSession.borrowStringBuffer().append(s1), true).append('\n');
    }



    /**
     * An unknown sender gets a new entry, which also sends an add request when any group exists.
     * Every appended line increments `tertiaryValue`.
     */
    public final void appendLine(String s, String s1, String s2, String s3, long l)
    {
        MainController.onShow();
        MainController.onShow();
        MainController.onShow();
        MainController.onShow();
        EntryBase contact;
        if(null == (contact = findEntry(s)))
            contact = createNamedEntry(s, s2);
        tertiaryValue++;
        contact.addRecordFromBuffer(l, beginLine(s3).append(s1));
    }


    /**
     * Unknown senders are ignored here. After one skipped int, a count gives the number of
     * addresses that follow. Each address is appended by display name, with a separator after
     * every one but the last; with 3 addresses there are separators after the first two.
     */
    public final void appendValues(String s, String s1, String s2, ByteBuffer bytebuffer, long l)
    {
        MainController.onShow();
        MainController.onShow();
        MainController.onShow();
        MainController.onShow();
        EntryBase contact;
        if(null == (contact = findEntry(s)))
            return;
        tertiaryValue++;
        StringBuffer stringbuffer = beginLine(s2).append(s1);
        bytebuffer.readInt();
        int i = bytebuffer.readInt();
        while(--i >= 0) 
            TextUtils.appendSeparator(stringbuffer.append(getDisplayName(bytebuffer.readString())), i != 0);
        contact.addRecordFromBuffer(l, stringbuffer);
    }


    /**
     * The new entry goes into the default group with flags 65664. If the account has any groups,
     * an add request with flag 128 names the first group.
     */
    private final FileEntry createNamedEntry(String s, String s1)
    {
        MainController.onShow();
        MainController.onShow();
        String s2 = GlobalState.getEmptyText();
        FileEntry contact;
        defaultGroup.appendItem(contact = new FileEntry(this, 0, 65664, 3, s, s1, 0, 0, s2, s2, s2));
        if(entries.size() > 0)
            send(StringUtil.sendAdd(this, 128, s, s1, s2, getFirstGroup(), false));
        return contact;
    }


    /**
     * Skips this account's own name and any address already known. Otherwise it creates an entry
     * with profile reply kind 16.
     */
    public final void ensureEntry(String s)
    {
        MainController.onShow();
        if(!StringUtil.sameText(s, name) && findEntry(s) == null)
            createNode(s, 16);
    }


    public final EntryBase createItem(String s)
    {
        return createNode(s, 13);
    }


    /**
     * The entry is created locally first with flags 65536, then its profile is requested with
     * reply kind `i`.
     */
    private final EntryBase createNode(String s, int i)
    {
        MainController.onShow();
        String s1 = GlobalState.getEmptyText();
        FileEntry contact;
        defaultGroup.appendItem(contact = new FileEntry(this, 0, 65536, 3, s, s, 0, 0, s1, s1, s1));
        send(buildProfileRequest(s, i));
        return contact;
    }


    public final void applyRead(ContactData card)
    {
        MainController.verify();
        EntryBase contact;
        if(null != (contact = (FileEntry)lookup.get(card.getContactId())))
            contact.setName(card.getShortName());
    }


    /**
     * Renames a known contact and then re-adds it to the first group with group text 612 and the
     * extra flag.
     */
    public final void applyWrite(ContactData card)
    {
        String s;
        MainController.verify();
        EntryBase contact;
        if(null != (contact = (FileEntry)lookup.get(s = card.getContactId())))
        {
            String s1;
            contact.setName(s1 = card.getShortName());
            checkInsert(s, s1, GlobalState.getText(612), getFirstGroup(), true);
        }
    }


    /**
     * Maps menu levels 0..4 to status codes 1, 260, 2, 516 and 3. Any other level logs off through
     * `checkNotStarted` instead.
     */
    public final void setLevel(int i)
    {
        int j;
        switch(i)
        {
        default:
            checkNotStarted();
            return;

        case 0:
            j = 1;
            break;

        case 1:
            j = 260;
            break;

        case 2:
            j = 2;
            break;

        case 3:
            j = 516;
            break;

        case 4:
            j = 3;
            break;
        }
        setMode(j);
    }


    /** The head of the mailbox window (3418): the address and the unread count. */
    public final TextLayout mailboxItem()
    {
        return TextLayout.createEmpty().setData(this).setRightMargin(5).addRepeated(5, 0).addWrapped(name, 1, 36).addRepeated(1, 0).addWrapped(TextUtils.intToString(unreadMail), 1, 36).addRepeated(5, 0).addRepeated(1, 34).setBackgroundIfNoImage(32);
    }


     

    /**
     * On first load `folders` is null: a new vector is borrowed, and after merging an extra
     * default `ItemRecord` is appended. Later loads only merge. Slot 8 holds the folder list, slot
     * 7 the unread count; slot 2 is read and discarded. `initialized` is cleared each time.
     */
    public final void load(Object obj)
    {
        initialized = false;
        boolean flag = true;
        if(folders == null)
        {
            flag = false;
            folders = StreamSession.borrowVector();
        }
        loadFolders(StringUtil.getObject(obj, 8));
        unreadMail = StringUtil.getInt(obj, 7);
        StringUtil.getObject(obj, 2);
        addDefault(flag);
    }


    /**
     * Merges by folder id, taken from slot 0 of each record. Known ids are updated in place and
     * new ids are appended, so repeated loads never duplicate a folder.
     */
    private final void loadFolders(Object obj)
    {
        for(int i = 0; i < ((Vector)obj).size(); i++)
        {
            ItemRecord folder;
            Object obj1 = StringUtil.getObject(obj, i);
            if((folder = findFolder(StringUtil.getInt(obj1, 0))) == null)
                folders.addElement(new ItemRecord(obj1));
            else
                folder.update(obj1);
        }

    }


    private void addDefault(boolean flag)
    {
        if(!flag)
            folders.addElement(new ItemRecord());
    }


    /**
     * Returns null both when no folder has the id and when nothing has been loaded yet.
     */
    public final ItemRecord findFolder(int i)
    {
        ItemRecord folder;
        if(folders != null)
        {
            for(Enumeration enumeration = folders.elements(); enumeration.hasMoreElements();)
                if((folder = (ItemRecord)enumeration.nextElement()).id == i)
                    return folder;

        }
        return null;
    }


    /**
     * Requires `load` to have created `folders`. It returns true if any folder contains `s`.
     */
    public final boolean matchesAny(String s)
    {
        MainController.onShow();
        for(Enumeration enumeration = folders.elements(); enumeration.hasMoreElements();)
            if(((ItemRecord)enumeration.nextElement()).contains(s))
                return true;

        return false;
    }


    public final int checkEntry(String s, ItemRecord folder)
    {
        MainController.onShow();
        MainController.verify();
        if(folder == findFolder(-1))
            return 3;
        if(folder.matches(s))
        {
            return 3;
        } else
        {
            return 3;
        }
    }


    /**
     * Also requires `folders`. It returns the first folder that matches `s`, or null.
     */
    public final ItemRecord findMatch(String s)
    {
        MainController.onShow();
        for(Enumeration enumeration = folders.elements(); enumeration.hasMoreElements();)

        {
            ItemRecord folder;
            if((folder = (ItemRecord)enumeration.nextElement()).matches(s))
                return folder;
        }

        return null;
    }


    /**
     * Swaps in `folder` at the index of the first folder with the same id. It does nothing if none
     * has that id.
     */
    public final void replaceFolder(ItemRecord folder)
    {
        int i = 0;
        for(Enumeration enumeration = folders.elements(); enumeration.hasMoreElements();)
        {

            if(((ItemRecord)enumeration.nextElement()).id == folder.id)
            {
                folders.setElementAt(folder, i);
                break;
            }
        i++;
        }

    }

    private final void sendLogin()
    {
        sendRaw(buildLoginMsg(true));
    }

    /**
     * The first int of the hello reply is the keep-alive interval in seconds.
     */
    private final void onHelloAck(ByteBuffer bytebuffer)
    {
        scheduleTimeout(bytebuffer.readInt());
    }

 
    /**
     * Marks the account logged in. Because `enqueue` returns null while disabled, the follow-up
     * request is queued only if the account counts as enabled after `onLoggedIn`.
     */
    private final void onLoginAck()
    {
        phase = 85;
        onLoggedIn();
        // the mail session key (MPOP) that names the account to the web mail (reply kind 17, mailSession)
        send(enqueue(TextUtils.objectArray(encodeHeader(4132, null), CommandDispatcher.integerOf(17))));
    }

    /**
     * The nudge carries reply kind 14. The contact address and two fixed texts make up the body.
     */
    private final ByteBuffer buildWakeUpMsg(FileEntry contact)
    {
        return enqueue(TextUtils.objectArray(encodeHeader(4104, (new ByteBuffer()).writeIntLE(16512).writeString(contact.address).writeUtf16String(GlobalState.getText(394)).writeString(GlobalState.getText(33817346))), CommandDispatcher.integerOf(14)));
    }

    /**
     * The typing notice is sent without `enqueue`, so no reply is tracked for it.
     */
    private final ByteBuffer buildTypingMsg(FileEntry contact)
    {
        return encodeHeader(4104, (new ByteBuffer()).writeIntLE(1024).writeString(contact.address).writeIntLE(0).writeIntLE(0));
    }


    /**
     * Throws on an empty phone string because `charAt(0)` is read first. The contact, text and
     * phone ride in the queued array for the reply, with reply kind 6.
     */
    private final ByteBuffer buildSmsMsg(FileEntry contact, String text, String phone)
    {
        MainController.onShow();
        MainController.onShow();
        StringBuffer stringbuffer = StreamSession.borrowStringBuffer().append('+');
        // a leading '8' is rewritten to the "+7" prefix
        if(phone.charAt(0) == '8')
            stringbuffer.append('7').append(StringUtil.substringFrom(phone, 1));
        else
            stringbuffer.append(phone);
        return enqueue(TextUtils.objectArray(encodeHeader(4153, (new ByteBuffer()).writeIntLE(0).writeString(StreamSession.releaseString(stringbuffer)).writeUtf16String(text)), CommandDispatcher.integerOf(6), contact, text, phone));
    }

    /**
     * Result 1 counts as success and needs no action. Any other result goes to
     * `StreamSession.onError`.
     */
    public static void onSmsSent(int i, Object aobj[])
    {
        MainController.verify();
        switch(i)
        {
        default:
            StreamSession.onError(aobj, i);
            break;

        case 1:
            break;
        }
    }


    private final ByteBuffer buildPingMsg()
    {
        return encodeHeader(4102, null);
    }


    private final ByteBuffer buildMicroblogMsg(int i, String text, long l)
    {
        return encodeHeader(4196, (new ByteBuffer()).writeIntLE(i).writeUtf16String(text).writeLong(l));
    }


    public final ByteBuffer buildHelloMsg()
    {
        return encodeHeader(4097, (new ByteBuffer()).writeIntLE(120));
    }

    /**
     * Status 3 is sent as 0x80000001. The last int is -1 when setting 105 is on and 22 otherwise,
     * the same choice `buildLoginMsg` makes.
     */
    private final ByteBuffer buildStatusMsg(int statusCode, String id, String title)
    {
        return encodeHeader(4130, (new ByteBuffer()).writeIntLE(statusCode != 3 ? statusCode : 0x80000001).writeString(id).writeUtf16String(title).writeIntLE(0).writeIntLE(GlobalState.isSet(105) ? -1 : 22));
    }


    private final ByteBuffer buildMessageRecvMsg(String from, int messageId)
    {
        return encodeHeader(4113, (new ByteBuffer()).writeString(from).writeIntLE(messageId));
    }


    private final ByteBuffer buildLogoffMsg()
    {
        return encodeHeader(4194, null);
    }


    private final ByteBuffer buildAuthorizeMsg(String address)
    {
        MainController.onShow();
        return encodeHeader(4128, (new ByteBuffer()).writeString(address));
    }


    private final ByteBuffer buildProfileRequest(String address, int replyKind)
    {
        MainController.onShow();
        return enqueue(TextUtils.objectArray(buildAddressQuery(address), CommandDispatcher.integerOf(replyKind)));
    }


    /**
     * Needs at least ten fields because `as[9]` is read unconditionally. Each non-empty field
     * except 9 is written as its index plus its encoded value. The encoding flag `1 << i & 28` is
     * non-zero only for indices 2, 3 and 4; for example, i = 3 gives 8 and i = 5 gives 0. Field 9
     * is written last as a plain string.
     */
    private final ByteBuffer buildSearchMsg(String as[])
    {
        MainController.verifyArray();
        ByteBuffer bytebuffer = new ByteBuffer();
        for(int i = 0; i < as.length; i++)
        {
            String s;
            if(i != 9 && TextUtils.isNotEmpty(s = as[i]))
                bytebuffer.writeIntLE(i).writeEncoded(s, 1 << i & (1 << 2 | 1 << 3 | 1 << 4));
        }

        if(TextUtils.isNotEmpty(as[9]))
            bytebuffer.writeIntLE(9).writeString(as[9]);
        return enqueue(TextUtils.objectArray(encodeHeader(4137, bytebuffer), CommandDispatcher.integerOf(8)));
    }


    /**
     * Splits the address at `StringUtil.separatorIndex` into two search fields: field 0 is the
     * part before the separator and field 1 the part after it.
     */
    private final ByteBuffer buildAddressQuery(String address)
    {
        MainController.onShow();
        int i;
        return encodeHeader(4137, (new ByteBuffer()).writeIntLE(0).writeString(StringUtil.substringTo(address, i = StringUtil.separatorIndex(address))).writeIntLE(1).writeString(StringUtil.substringFrom(address, i + 1)));
    }

    /**
     * Queued with reply kind 12. Slots 2 and 3 carry the contact and target group that
     * `onContactMoved` applies.
     */
    private final ByteBuffer buildMoveMsg(FileEntry contact, UiActions group)
    {
        return enqueue(TextUtils.objectArray(encodeHeader(4123, (new ByteBuffer()).writeIntLE(contact.id).writeIntLE(contact.flags).writeIntLE(group.groupId).writeString(contact.address).writeUtf16String(contact.getDisplayName()).writeString(contact.note)), CommandDispatcher.integerOf(12), contact, group));
    }


    /**
     * On success, the contact is removed from every group and appended to the target, so a stale
     * copy cannot remain in its old group. Failures go to the error handler and leave the list
     * unchanged.
     */
    public final void onContactMoved(int i, Object aobj[])
    {
        if(i == 0)
        {
            FileEntry contact = (FileEntry)aobj[2];
            UiActions group = (UiActions)aobj[3];
            Action target = group;
            contact.groupId = group.groupId;
            int j = entries.size();
            while(--j >= 0) 
                getGroup(j).removeItem(contact);
            target.appendItem(contact);
            return;
        }
        StreamSession.onError(aobj, i);
    }

    /**
     * Field order: status code, status id, two skipped texts, then the sender address, which is
     * lowercased and normalised. Only contacts present in the list are updated. An event is raised
     * when `receive` returns 0 for a non-zero status.
     */
    private final void onUserStatus(ByteBuffer bytebuffer)
    {
        int statusCode = bytebuffer.readInt();
        String statusId = bytebuffer.readString();
        bytebuffer.readUtf16String(null);
        bytebuffer.readUtf16String(null);
        FileEntry contact;
        if((contact = findEntry(StringUtil.normalizeAddress(bytebuffer.readString().toLowerCase()))) != null && !contact.isNotInList())
        {
            bytebuffer.readInt();
            if(contact.receive(statusCode, statusId, bytebuffer.readString()) == 0 && statusCode != 0)
                CommandDispatcher.notifyEvent(1);
        }
    }


    /**
     * Reads key/value pairs until the body is used up. Keys other than the four compared ones
     * still consume their value, so parsing stays aligned. The endpoint host keeps only the text
     * before the first ':'.
     */
    private final void onUserInfo(ByteBuffer bytebuffer)
    {
        String s;
        for(; bytebuffer.size > 0;)
            if(StringUtil.equalsConst(852685, s = bytebuffer.readString()))
                setServerInfo(bytebuffer.readUtf16String(null));
            else
            if(StringUtil.equalsConst(983770, s))
                notifyMail(TextUtils.toInt(bytebuffer.readUtf16String(null)), null, null);
            else
            if(StringUtil.equalsConst(983785, s))
            {
                String s1;
                setEndpointHost(StringUtil.substringTo(s1 = bytebuffer.readUtf16String(null), s1.indexOf(':')));
            } else
            if(StringUtil.equalsConst(656120, s))
            {
                bytebuffer.readString();
                dirty = true;
            } else
            {
                bytebuffer.readString();
            }

    }


    /**
     * One int is skipped. The low byte of the next int is a letter code: 'A', 'B' and 'D' report
     * texts 389 to 391 and fail the login, 'I' goes to `onAuthFailed`, and anything else clears
     * the error and resets the connection.
     */
    private final void onLoginRejected(ByteBuffer bytebuffer)
    {
        bytebuffer.readInt();
        switch(bytebuffer.readInt() & 0xff)
        {
        case 65: // 'A'
            failLogin(389);
            break;

        case 66: // 'B'
            failLogin(390);
            break;

        case 68: // 'D'
            failLogin(391);
            break;

        case 73: // 'I'
            onAuthFailed();
            break;

        default:
            setErrorCode(0);
            StringUtil.resetConnection();
            break;
        }
    }


    private final void failLogin(int textId)
    {
        StreamSession.reportError(this, textId);
        onFailure();
    }

    /**
     * Field order: kind, address, a long, an int, then the text. Posts are applied only to
     * contacts present in the list.
     */
    private final void onMicroblogPost(ByteBuffer bytebuffer)
    {
        int i = bytebuffer.readInt();
        String address = StringUtil.normalizeAddress(bytebuffer.readString().toLowerCase());
        long l = bytebuffer.readLong();
        int j = bytebuffer.readInt();
        String text = bytebuffer.readUtf16String(null);
        FileEntry contact;
        if((contact = findEntry(address)) != null && !contact.isNotInList())
            contact.setStatus(i, j, text, l);
    }


    /**
     * `flag` selects whether the password is sent as a digest or raw; `sendLogin` always passes
     * true. With setting 105 on, the client code is -1 and the user-agent string is null.
     */
    public final ByteBuffer buildLoginMsg(boolean flag)
    {
        MainController.verifyState();
        ByteBuffer bytebuffer;
        bytebuffer = (new ByteBuffer()).writeStringRaw(getPassword());
        boolean flag1;
        return encodeHeader(4216, (new ByteBuffer()).writeString(name).writeNested(flag ? bytebuffer.digest() : bytebuffer).writeIntLE((flag1 = GlobalState.isSet(105)) ? -1 : 22).writeString(flag1 ? null : userAgent()).writeResource(918190).writeString(getFooterString()).writeBuffer(buildHeader()));
    }


    private static String userAgent()
    {
        return (new ByteBuffer()).writeResource(2032995).appendKey(2229476).toText();

    }


    private static String getFooterString()
    {
        return (new ByteBuffer()).writeResource(853386).appendKey(2098404).appendKey(2097374).writeQuad(4423776686951391594L).appendKey(2098403).writeQuad(1030516845).appendKey(2098405).writeQuad(1030712676).appendKey(2098406).writeQuad(1953653104).writeQuad(31073708036811069L).toText();
    }


    /**
     * Packs three version parts into one int, one byte each. For example, 1, 2, 3 gives 65536 +
     * 512 + 3 = 66051.
     */
    private static int versionNumber()
    {
        return (StringUtil.versionPart(0) << 16) + (StringUtil.versionPart(1) << 8) + StringUtil.versionPart(2);
    }


    /**
     * Writes a run of int tags, each followed by its value. Tag 652 with value 1 is added only
     * when the stored version (setting 298) differs from `versionNumber`; the new version is then
     * stored, so the marker goes out once per change. Every other account that is not a `Session`
     * contributes its own header under tag 816, and the settings are saved before returning.
     */
    public final ByteBuffer buildHeader()
    {
        ByteBuffer bytebuffer = (new ByteBuffer()).writeIntLE(515);

        ByteBuffer bytebuffer1 = bytebuffer.writeIntLE(TextUtils.toInt(TextUtils.nullToEmpty(GlobalState.getText(222)))).writeIntLE(300);
        ByteBuffer bytebuffer2 = bytebuffer1.writeString(TextUtils.nullToEmpty(GlobalState.getText(223))).writeIntLE(513);
        ByteBuffer bytebuffer3 = bytebuffer2.writeIntLE(revisionCount).writeIntLE(335).writeString(StreamSession.releaseString(StreamSession.borrowStringBuffer().append(GlobalState.getInt(1382)).append('x').append(GlobalState.getInt(1383)))).writeIntLE(323);
        ByteBuffer bytebuffer4 = bytebuffer3.writeUtf16String(TextUtils.nullToEmpty(GlobalState.getText(1253))).writeIntLE(324).writeUtf16String(TextUtils.nullToEmpty(GlobalState.getText(1254))).writeIntLE(325).writeUtf16String(TextUtils.nullToEmpty(GlobalState.getText(1258))).writeIntLE(402).writeString(StringUtil.platformName()).writeIntLE(387).writeString(StreamSession.toStringLong(134567221617513L)).writeIntLE(389).writeString(TextUtils.nullToEmpty(GlobalState.getText(295))).writeIntLE(592);
        ByteBuffer bytebuffer5 = bytebuffer4.writeIntLE(GlobalState.getInt(251)).writeIntLE(573).writeIntLE(GlobalState.getInt(250)).writeIntLE(636).writeIntLE(GlobalState.getInt(290)).writeIntLE(514).writeIntLE(GlobalState.getInt(291)).writeIntLE(638).writeIntLE(GlobalState.getInt(292)).writeIntLE(639).writeIntLE(GlobalState.getInt(294)).writeIntLE(640).writeIntLE(GlobalState.getInt(293));
        int i;
        if(GlobalState.getInt(298) != (i = versionNumber()))
        {
            bytebuffer5.writeIntLE(652).writeIntLE(1);
            GlobalState.setInt(298, i);
        }
        for(int j = ContactRoster.accountCount(); --j >= 0;)
        {
            MemberInfo memberinfo;
            if(!((memberinfo = ContactRoster.getAccount(j)) instanceof Session))
                bytebuffer5.writeIntLE(816).writeNested(memberinfo.buildHeader());
        }

        GlobalState.save(true);
        return bytebuffer5;

    }


    /**
     * The delete request for the stored message goes out first, so the message is removed from the
     * server even when parsing below fails.
     */
    private final void onOfflineMessage(ByteBuffer bytebuffer)
    {
        send(buildDeleteOfflineMsg(bytebuffer.readInt(), bytebuffer.readInt()));
    
            try
            {
                // Alerts are muted when `pending` was already non-zero before this message. The
                // `finally` block unmutes after each message.
                if(0 != pending++)
                    CommandDispatcher.muteAlerts();
                Hashtable headers = new Hashtable();
                String headerName = null;
                String raw;
                int rawLength = (raw = TextUtils.removeCarriageReturns(bytebuffer.readString())).length();
                StringBuffer stringbuffer = StreamSession.borrowStringBuffer();
                boolean inValue = false;
                int pos;
                // "key: value" header lines end at the first empty line, the body follows
                for(pos = 0; pos < rawLength; pos++)
                {
                    char c = raw.charAt(pos);
                    if(!inValue)
                    {
                        // An empty line ends the header block and leaves `pos` on that line's
                        // newline. For "A: b\n\nbody", header A is "b" and `pos` stops at 5, where
                        // the body part starts.
                        if(c == '\n' && stringbuffer.length() == 0)
                            break;
                        if(c == ':')
                        {
                            headerName = StreamSession.takeString(stringbuffer, false);
                            inValue = true;
                            // The extra `pos++` skips the character right after the colon, so
                            // "Key: value" stores "value". A line-break ends the value.
                            pos++;
                        } else
                        {
                            stringbuffer.append(c);
                        }
                    } else
                    if(c == '\n')
                    {
                        headers.put(headerName, StreamSession.takeString(stringbuffer, false));
                        inValue = false;
                    } else
                    {
                        stringbuffer.append(c);
                    }
                }

                StreamSession.releaseString(stringbuffer);
                String chatTypeText = (String)headers.get(GlobalState.getText(1377554));
                // A missing chat-type header means -1, and the subject is decoded only for types 0
                // and above. The flags header is parsed as hex. If it is missing, `parseInt`
                // throws and the message is dropped by the catch.
                int chatType = chatTypeText != null ? Integer.parseInt(chatTypeText) : -1;
                String subject = chatType >= 0 ? CommandDispatcher.decodeBase64(StringUtil.asString(headers.get(GlobalState.getText(461958)), 13)).toUtf16Text() : null;
                String sender = (String)headers.get(GlobalState.getText(394508));
                int flags = Integer.parseInt((String)headers.get(GlobalState.getText(787751)), 16);
                long time = TextUtils.parseTimestamp((String)headers.get(GlobalState.getText(263432)));
                int encoding = 1;
                String messageText;
                // Without bit 0x80, the body is base64-decoded unless bit 0x200000 or 0x8 is set,
                // in which case it is kept as is with encoding 0. With 0x80, the text is taken
                // between a fixed marker and a fixed terminator.
                if((flags & 0x80) == 0)
                {
                    String rest = StringUtil.substringFrom(raw, pos);
                    if((flags & 0x200008) == 0)
                    {
                        messageText = CommandDispatcher.decodeBase64(rest).toUtf16Text();
                    } else
                    {
                        messageText = rest;
                        encoding = 0;
                    }
                } else
                {
                    int start = GlobalState.indexOfLong(raw, 57408234938722L);
                    messageText = CommandDispatcher.decodeBase64(StringUtil.substring(raw, start + 6, raw.indexOf(GlobalState.getText(132358), start))).toUtf16Text();
                }
                // Messages with no chat type are kept, as are types 0, 2, 4 and 5. Other types are
                // dropped.
                if(chatType != -1 && (chatType < 0 || chatType > 5 || chatType == 1 || chatType == 3))
                    return;
                // Rebuilds the body in the layout that `handleMessage` reads for live messages,
                // with bits 0x84 added to the flags, and passes the header time instead of 0.
                StringUtil.handleMessage(this, (new ByteBuffer()).writeIntLE(0).writeIntLE(flags | 0x84).writeString((String)headers.get(GlobalState.getText(265844))).writeEncoded(messageText, encoding).writeIntLE(0).writeIntLE(0).writeIntLE(chatType).writeUtf16String(subject).writeString(sender), time);
            }
            catch(Throwable throwable)
            {
                // malformed messages are dropped
            }
            finally
            {
                CommandDispatcher.unmuteAlerts();
            }
        
    }

    private final ByteBuffer buildDeleteOfflineMsg(int i, int j)
    {
        return encodeHeader(4126, (new ByteBuffer()).writeIntLE(i).writeIntLE(j));
    }

    /**
     * A rename uses the same edit message as contact updates (4123), with the group id and flags
     * in front. Reply kind 1 and slots 2 and 3 carry the group and its new name.
     */
    private final ByteBuffer buildRenameGroupMsg(UiActions group, String s)
    {
        return enqueue(TextUtils.objectArray(encodeHeader(4123, (new ByteBuffer()).writeIntLE(group.groupId).writeIntLE(group.flags).writeIntLE(0).writeUtf16String(s).writeUtf16String(s).writeIntLE(0)), CommandDispatcher.integerOf(1), group, s));
    }

    /**
     * Only a confirmed rename changes the local title.
     */
    public static void onGroupRenamed(int i, Object aobj[])
    {
        if(i == 0)
        {
            Action group = (UiActions)aobj[2];
            Object obj = aobj[3];
            MainController.verify();
            group.updateTitle((String)obj);
            return;
        }
        StreamSession.onError(aobj, i);
    }

    /**
     * Reply kind 0. The queued contact, new name and comma-joined numbers are applied by
     * `onPhoneContactSet`.
     */
    private final ByteBuffer buildPhoneContactMsg(FileEntry contact, String s, String s1)
    {
        return enqueue(TextUtils.objectArray(encodeHeader(4123, (new ByteBuffer()).writeIntLE(contact.id).writeIntLE(contact.flags).writeIntLE(contact.groupId).writeString(contact.address).writeUtf16String(s).writeString(s1)), CommandDispatcher.integerOf(0), contact, s, s1));
    }

    public static void onPhoneContactSet(int i, Object aobj[])
    {
        if(i == 0)
        {
            FileEntry contact = (FileEntry)aobj[2];
            Object obj = aobj[3];
            MainController.verify();
            String s = (String)obj;
            Object obj1 = aobj[4];
            MainController.verify();
            contact.setNames(s, (String)obj1);
            return;
        }
        StreamSession.onError(aobj, i);
    }

    /**
     * Sends the proposed flags `i` instead of the contact's current ones and queues them (reply
     * kind 11). The local value changes only in `onFlagsSet`.
     */
    private final ByteBuffer buildFlagsMsg(FileEntry contact, int i)
    {
        return enqueue(TextUtils.objectArray(encodeHeader(4123, (new ByteBuffer()).writeIntLE(contact.id).writeIntLE(i).writeIntLE(contact.groupId).writeString(contact.address).writeUtf16String(contact.getDisplayName()).writeString(contact.note)), CommandDispatcher.integerOf(11), contact, CommandDispatcher.integerOf(i)));
    }

    public final static void onFlagsSet(int i, Object aobj[])
    {
        if(i == 0)
        {
            FileEntry contact = (FileEntry)aobj[2];
            Object obj = aobj[3];
            MainController.verify();
            contact.flags = ((Integer)obj).intValue();
            return;
        }
        StreamSession.onError(aobj, i);
    }

    /**
     * Removal is the edit message with bit 1 added to the contact's flags, using reply kind 2.
     */
    private final ByteBuffer buildRemoveMsg(FileEntry contact)
    {
        return enqueue(TextUtils.objectArray(encodeHeader(4123, (new ByteBuffer()).writeIntLE(contact.id).writeIntLE(contact.flags | 1).writeIntLE(contact.groupId).writeString(contact.address).writeUtf16String(contact.getDisplayName()).writeString(contact.note)), CommandDispatcher.integerOf(2), contact));
    }


    public final void onContactRemoved(int i, Object aobj[])
    {
        if(i == 0)
        {
            removeItem((FileEntry)aobj[2]);
            return;
        }
        StreamSession.onError(aobj, i);
    }


    /**
     * Group removal likewise adds bit 1 to the group's flags, using reply kind 3.
     */
    private final ByteBuffer buildRemoveGroupMsg(UiActions group)
    {
        String s;
        return enqueue(TextUtils.objectArray(encodeHeader(4123, (new ByteBuffer()).writeIntLE(group.groupId).writeIntLE(group.flags | 1).writeIntLE(0).writeUtf16String(s = group.title).writeUtf16String(s).writeIntLE(0)), CommandDispatcher.integerOf(3), group));
    }

    /**
     * The top byte of a group's flags holds its position. Every group placed after the removed one
     * loses one unit (0x1000000); for example, removing position 2 turns positions 3 and 4 into 2
     * and 3. After that, the group itself is removed.
     */
    public final void onGroupRemoved(int i, Object aobj[])
    {
        if(i == 0)
        {
            UiActions group = (UiActions)aobj[2];
            int j = group.flags >> 24;
            int i1 = entries.size();
            // groups ordered after the removed one move up by one position
            while(--i1 >= 0) 
            {
                UiActions other;
                if((other = (UiActions)getGroup(i1)).flags >> 24 > j)
                    other.flags -= 0x1000000;
            }
            removeGroup(group);
            return;
        }
        StreamSession.onError(aobj, i);
    }

    private final void onNewMail(ByteBuffer bytebuffer)
    {
        notifyMail(bytebuffer.readInt(), bytebuffer.readNullableString(), bytebuffer.readNullableString());
    }

    /**
     * Setting 91 enables the text notice and setting 90 the new-mail mark; with both off nothing
     * happens. A sender longer than 30 characters that contains '<' after index 1 is shortened
     * with `substringTo` at one position before the '<'.
     */
    private final void notifyMail(int i, String s, String s1)
    {
        boolean flag1 = GlobalState.isSet(91);
        boolean flag2b = GlobalState.isSet(90);
        MainController.onShow();
        MainController.onShow();
        if(flag2b || flag1)
        {
            if(s != null)
            {
                int k = s.lastIndexOf(60);
                if(s.length() > 30 && k > 1)
                    s = StringUtil.substringTo(s, k - 1);
                CommandDispatcher.notifyEvent(0);
            }
            if(flag1)
            {
                StringBuffer stringbuffer = StreamSession.borrowStringBuffer();
                // With both sender and subject known, the notice names them and, for a positive
                // count, adds the count using text 386 plus the plural form index. Without them, a
                // notice appears only when the count is positive.
                if(s1 != null && s != null)
                    StreamSession.showNotice(this, StreamSession.releaseString(stringbuffer.append(GlobalState.getText(384)).append(s).append(' ').append('"').append(s1).append('"').append('.').append('\n').append(new StringBuffer().append(i <= 0 ? GlobalState.getEmptyText() : new StringBuffer().append(GlobalState.getText(385)).append(i).append(GlobalState.getText((386) + TextUtils.pluralForm(i))).append('\n').toString()).append(GlobalState.getText(383)).toString())));
                else
                if(i > 0)
                    StreamSession.showNotice(this, StreamSession.releaseString(stringbuffer.append(GlobalState.getText(385)).append(i).append(GlobalState.getText((386) + TextUtils.pluralForm(i))).append('\n').append(GlobalState.getText(383))));
            }
            // The mark needs either a positive count or both sender and subject.
            if(flag2b && (i > 0 || s1 != null && s != null))
                CommandDispatcher.markNewMail(this);
        }
    }

    public final String getLabel()
    {

        return (new ByteBuffer()).writeStringRaw(name).writeBuffer(new ByteBuffer().writeResource(591194)).toText();
    }


    public final String describe(ByteBuffer bytebuffer)
    {

        return (new ByteBuffer()).writeStringRaw(password).writeBuffer(bytebuffer).toText();

    }


    /**
     * Adds or removes exactly one unread message. There is no lower bound.
     */
    public final void adjustUnreadMail(boolean flag)
    {
        unreadMail += 1 * (flag ? 1 : -1);
    }


    /**
     * Only a successful rename clears `name3`, marks the account initialised and stores 1 under
     * setting 1268.
     */
    public final int renameItem(String s, String s1)
    {
        int i;
        if((i = super.renameItem(s, s1)) == 0)
        {
            setName3(null);
            initialized = true;
            GlobalState.setInt(1268, 1);
        }
        return i;
    }






    private String name3;
    private String endpointHost;
    public boolean dirty;
    /**
     * Stays null until the first `load`. `findFolder` tolerates that, but `matchesAny` and
     * `findMatch` need it set.
     */
    public Vector folders;
    public boolean initialized;
    public String mailSession;
    /**
     * Set from slot 7 by `load`, changed one at a time by `adjustUnreadMail`, and shown by
     * `mailboxItem`.
     */
    private int unreadMail;
}
