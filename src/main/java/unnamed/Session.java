package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class Session extends MemberInfo
{

    public Session(int i, String s, String s1)
    {

        super(i, s, s1);


        pendingCount = 0;
        sizeHint = 1;

        UiActions uiactions = new UiActions(this, -1, 102, GlobalState.getText(935));
        uiactions.checked = true;
        defaultGroup = uiactions;

    }

    public static final Session fromVector(Vector vector, int i)
    {
        return (Session)vector.elementAt(i);
    }

    public final int getModifiers()
    {
        return 0;
    }

    public final ByteBuffer encodeHeader(int i, ByteBuffer bytebuffer)
    {
        return (new ByteBuffer()).writeIntLE(-559038737).writeIntLE(65558).writeIntLE(nextSequence()).writeIntLE(i).writeIntLE(bytebuffer == null ? 0 : bytebuffer.size).reserve(24).writeBuffer(bytebuffer);
    }


    public Session(ByteBuffer bytebuffer)
    {
        super(bytebuffer);
        

        int i = bytebuffer.readInt();
        while(--i >= 0) 
            entries.addElement(new UiActions(this, bytebuffer));

        UiActions uiactions = new UiActions(this, bytebuffer);
        uiactions.checked = true;
        defaultGroup = uiactions;

        bytebuffer.readInt();
        
    }

    public final MemberInfo write(ByteBuffer bytebuffer, boolean flag, boolean flag1)
    {
        super.write(bytebuffer, flag, flag1);
        bytebuffer.writeIntLE(0);
        return this;
    }


    public final void writeTo(ByteBuffer bytebuffer)
    {
        bytebuffer.writeIntLE(12).writeIntLE(revisionCount).writeIntLE(minorValue).writeIntLE(tertiaryValue).writeIntLE(0);
    }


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

    public final TextLayout shortItem()
    {
        return TextLayout.createText(selectionKey()).addValue(computeStatus()).addString(getLabel()).setData(this);
    }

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

    public final void setLevelAll(String s)
    {
        MainController.onShow();
        name3 = s;
    }

    public final String getDescription()
    {
        MainController.onShow();
        return description;
    }

    private final void setDescription(String s)
    {
        MainController.onShow();
        description = s;
    }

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

    public final UiActions getFirstPage()
    {
        return (UiActions)entries.elementAt(0);
    }

    private int computeStatus()
    {
        if(status > 0 && status < 100)
            return 153;
        return statusIcon(pendingCount);
    }

    // the icon of an MRIM status code, the account's own and its contacts'
    static final int statusIcon(int code)
    {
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
        return computeStatus();
    }

    private int nextSequence()
    {
        return mode++;
    }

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
            flushPending();
            int i = buffer.size;
            if(i > 0)
            {
                UiActions.setModeA(this, i);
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
                sendRaw(buildPingMsg());
                status = 5;
                Action.redrawPending = true;
            }
            break;

        default:
            break;
        }
        if(status < 5)
        {
            return;
        } else
        {
            flushPending();
            ByteBuffer bytebuffer;
            while((bytebuffer = buffer.nextPacket()) != null)
            {
                UiActions.setModeAFromPacket(this, bytebuffer);
                int j = bytebuffer.getInt(12);
                int k = bytebuffer.getInt(8);
                bytebuffer.skip(44);
                switch(j)
                {
                default:
                    break;

                case 4098:
                    onKeyBlock(bytebuffer);
                    break;

                case 4100:
                    onEnd();
                    break;

                case 4101:
                    onType(bytebuffer);
                    break;

                case 4105:
                    StringUtil.handleMessage(this, bytebuffer, 0L);
                    break;

                case 4111:
                    onRename(bytebuffer);
                    break;

                case 4114:
                    UiActions.dispatchResponse(this, bytebuffer, k);
                    break;

                case 4115:
                    onLogout();
                    break;

                case 4117:
                    onFlags(bytebuffer);
                    break;

                case 4122:
                    UiActions.dispatchResponse(this, bytebuffer, k);
                    break;

                case 4124:
                    UiActions.dispatchResponse(this, bytebuffer, k);
                    break;

                case 4125:
                    onLoad(bytebuffer);
                    break;

                case 4129:
                    clearVisibility(bytebuffer);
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
                    onAddEntry(bytebuffer);
                    break;

                case 4195:
                    onSetValue(bytebuffer);
                    break;
                }

                bytebuffer.reset();
                Action.dirty = true;
            }
            if(bytebuffer == null && pendingCount != 0 && session != null && session.getState() == 0)
            {
                stopSession();
                pendingCount = computeDelay();
            }
            if(timeoutMillis > 0L && CommandDispatcher.hasPassed(deadline))
                send(buildAckMsg());
            return;
        }
    }

    private final void flushPending()
    {
        session.readOutput(buffer);
    }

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

    public final FileEntry searchEntry(String s)
    {
        FileEntry filemgrentry1;
        MainController.onShow();
        for(Enumeration enumeration = lookup.elements(); enumeration.hasMoreElements();)
            if((filemgrentry1 = (FileEntry)enumeration.nextElement()).matches(s) && filemgrentry1 != null)
                return filemgrentry1;

        return null;
    }


    private void scheduleTimeout(int i)
    {
        i = TextUtils.min(i, StringUtil.useShortKeepAlive() ? 25 : 45);
        timeoutMillis = i * 1000;
        deadline = System.currentTimeMillis() + timeoutMillis;
        refresh();
        status = 6;
    }

    private final String computeErrorCode()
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

    private final String computeErrorText()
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


    public final Vector getExtraItems()
    {
        FileEntry filemgrentry;
        Vector vector = super.getExtraItems();
        for(Enumeration enumeration = lookup.elements(); enumeration.hasMoreElements();)
            if((filemgrentry = (FileEntry)enumeration.nextElement()).isPending() && !filemgrentry.isHidden())
                vector.addElement(filemgrentry);

        return vector;
    }


    public final int setMode(int i)
    {
        sizeHint = i;
        if(isEnabled())
        {
            pendingCount = i;
            return send(buildNameMsg(sizeHint & 7, computeErrorCode(), computeErrorText()));
        }
        if(isStarted())
        {
            return 393;
        } else
        {
            return initKind(0);
        }
    }




    public final int validateChange(EntryBase q1, String s, long l)
    {
        int i;
        if(0 != (i = super.validateChange(q1, s, l)))
        {
            return i;
        } else
        {
            revisionCount++;
            return send(StreamSession.sendMessage(this, (FileEntry)q1, s, l));
        }
    }


    public final void setProperty(String s, String s1)
    {
        MainController.onShow();
        MainController.onShow();
        ContactItem.sendContactRequest(name, password, s, TextUtils.nullToEmpty(s1));
    }


    public final int runCommand(String s, boolean flag, Vector vector)
    {
        return send(StringUtil.sendBatch(this, s, flag, vector));
    }


    public final int applyEntry(FileEntry filemgrentry, Vector vector)
    {
        return send(StreamSession.sendFiles(this, filemgrentry, vector));
    }


    public final int applyEntryOnly(FileEntry filemgrentry)
    {
        return send(StreamSession.sendSingle(this, filemgrentry));
    }






    public final int startTimed(String s, boolean flag, long l)
    {
        if(!isEnabled())
            return 305;
        else
        {
            StreamSession.showNotice(399);
            return send(buildLongMsg(flag ? 5 : 20, s, l));
        }
    }


    public final int removeEntry(FileEntry filemgrentry)
    {
        MainController.verify();
        return send(buildRemoveMsg(filemgrentry));
    }


    public final int checkGroupName(Action action, String s)
    {
        int i;
        MainController.onShow();
        MainController.verify();
        if(0 != (i = super.checkGroupName(action, s)))
            return i;
        else
            return send(buildEmpty((UiActions)action, s));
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
            return send(buildEditMsg((UiActions)action));
    }



    public final int checkItemRemoval(EntryBase q1)
    {
        int i;
        MainController.verify();
        if(0 != (i = super.checkItemRemoval(q1)))
            return i;
        if(q1.isReadOnly())
            return removeItem(q1);
        else
            return send(buildLockMsg((FileEntry)q1));
    }


    public final int validateRemove(EntryBase q1)
    {
        return deleteNamed(((FileEntry)q1).address);
    }


    public final int deleteNamed(String s)
    {
        MainController.onShow();
        return send(buildPutMsg(s, 7));
    }


    public final int sendEntry(FileEntry filemgrentry, String s, String s1)
    {
        MainController.onShow();
        MainController.onShow();
        if(!isEnabled())
            return 305;
        String s2 = GlobalState.getText(263950);
        filemgrentry.appendRecord(1, StreamSession.releaseString(TextUtils.appendColon(StreamSession.borrowStringBuffer().append(s2).append(TextUtils.formatPhoneNumber(s1))).append(s)), 0L, 0L);
        return send(buildInsertMsg(filemgrentry, s, s1));
    }


    public final int resolveKey(Object obj)
    {
        MainController.verify();
        return send(buildArrayMsg((String [])obj));
    }


    public final int sendFilter(String s, String as[])
    {
        if(!isEnabled())
            return 305;
        if(!TextUtils.isNotEmpty(s))
            return 579;
        int i;
        if(as != null && (i = as.length) != 0)
        {
            Enumeration enumeration = lookup.elements();
            label0: do
            {
                if(!enumeration.hasMoreElements())
                    return send(StringUtil.createConference(this, s, as, getFirstPage()));
                FileEntry filemgrentry = (FileEntry)enumeration.nextElement();
                int j = i;
                do
                {
                    if(--j < 0)
                    {
                        continue label0;
                    }
                } while(!filemgrentry.matches(as[j]));
                return 392;
            } while(true);
        }
        return 580;
    }


    public final int checkCommand(EntryBase q1, Object aobj[])
    {
        int i;
        if(0 != (i = super.checkCommand(q1, aobj)))
            return i;
        String s = (String)aobj[0];
        String as[] = new String[i = aobj.length - 1];
        for(int j = 0; j < i; j++)
            as[j] = TextUtils.digitsOnly((String)aobj[j + 1]);

        FileEntry filemgrentry;
        if((filemgrentry = (FileEntry)q1).isContainer() && i == 0)
            return 580;
        Enumeration enumeration = lookup.elements();
		 for(;enumeration.hasMoreElements();)
		   {
		 	FileEntry filemgrentry1 = (FileEntry)enumeration.nextElement();
            boolean flag = false;
		    int k = i;
			for(;--k >= 0;)
			{	
			if(filemgrentry1 != q1 && filemgrentry1.matches(as[k]))
			                {
						flag = true;
						break;
					}
				  } 
			if(!flag) 
			continue;
				return 392;
				  }

 
        return send(buildSetMsg(filemgrentry, s, TextUtils.joinWithComma(as)));
    }


    private final void clearVisibility(ByteBuffer bytebuffer)
    {
        clearFlagFor(bytebuffer.readString());
    }

    private final void clearFlagFor(String s)
    {
        FileEntry filemgrentry;
        if(null != (filemgrentry = findEntry(s)))
            filemgrentry.state &= -2;
    }



    public final void addAttribute(String s, int i)
    {
        send(buildAttrMsg(s, i));
    }


    public final void removeAttribute(String s)
    {
        send(buildGetMsg(s));
    }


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


    public final int checkInsert(String s, String s1, String s2, Action action, boolean flag)
    {
        int i;
        if(0 != (i = super.checkInsert(s, s1, s2, action, flag)))
            return i;
        FileEntry filemgrentry;
        if((filemgrentry = findEntry(s)) != null && !filemgrentry.isReadOnly())
        {
            send(buildAddMsg(filemgrentry, (UiActions)action));
            return send(StreamSession.sendMove(this, s, s2, flag ? 524300 : 12));
        } else
        {
            send(buildGetMsg(s));
            return send(StringUtil.sendAdd(this, 0, s, s1, s2, (UiActions)action, flag));
        }
    }


    public final int onItemCreate(EntryBase q1)
    {
        FileEntry filemgrentry;
        if((filemgrentry = (FileEntry)q1).isReadOnly())
        {
            return send(StringUtil.sendAdd(this, 48, filemgrentry.address, filemgrentry.nickname, GlobalState.getEmptyText(), getFirstPage(), false));
        } else
        {
            int i;
            return send(buildSetInt(filemgrentry, ((i = filemgrentry.flags) & 0x10) != 0 ? i & -49 : i | 0x10 | 0x20));
        }
    }


    public final int onItemUpdate(EntryBase q1)
    {
        FileEntry filemgrentry;
        int i = (filemgrentry = (FileEntry)q1).flags ^ 8;
        if((i & 8) != 0)
            i &= -5;
        return send(buildSetInt(filemgrentry, i));
    }


    public final int onItemDelete(EntryBase q1)
    {
        FileEntry filemgrentry;
        int i = (filemgrentry = (FileEntry)q1).flags ^ 4;
        if((i & 4) != 0)
            i &= -9;
        return send(buildSetInt(filemgrentry, i));
    }


    public final int checkItemSet(EntryBase q1)
    {
        int i;
        if(0 != (i = super.checkItemSet(q1)))
            return i;
        else
            return send(buildDeleteMsg((FileEntry)q1));
    }


    public final int checkMove(EntryBase q1, Action action, Action action1)
    {
        int i;
        if(0 != (i = super.checkMove(q1, action, action1)))
            return i;
        else
            return send(buildAddMsg((FileEntry)q1, (UiActions)action1));
    }


    public final int checkNotStarted()
    {
        int i;
        if(0 != (i = super.checkNotStarted()))
        {
            return i;
        } else
        {
            send(buildFinishMsg());
            stopSession();
            pendingCount = computeDelay();
            return 0;
        }
    }


    private final String getDisplayName(String s)
    {
        EntryBase q1;
        MainController.onShow();
        if((q1 = findEntry(s)) != null)
            return q1.getDisplayName();
        else
            return s;
    }


    private final StringBuffer beginLine(String s)
    {
        String s1;
        MainController.onShow();
        s1 = getDisplayName(s);
        return TextUtils.appendSeparator(StreamSession.borrowStringBuffer().append(s1), true).append('\n');
    }



    public final void appendLine(String s, String s1, String s2, String s3, long l)
    {
        MainController.onShow();
        MainController.onShow();
        MainController.onShow();
        MainController.onShow();
        EntryBase filemgrentry;
        if(null == (filemgrentry = findEntry(s)))
            filemgrentry = createNamedEntry(s, s2);
        tertiaryValue++;
        filemgrentry.addRecordFromBuffer(l, beginLine(s3).append(s1));
    }


    public final void appendValues(String s, String s1, String s2, ByteBuffer bytebuffer, long l)
    {
        MainController.onShow();
        MainController.onShow();
        MainController.onShow();
        MainController.onShow();
        EntryBase filemgrentry;
        if(null == (filemgrentry = findEntry(s)))
            return;
        tertiaryValue++;
        StringBuffer stringbuffer = beginLine(s2).append(s1);
        bytebuffer.readInt();
        int i = bytebuffer.readInt();
        while(--i >= 0) 
            TextUtils.appendSeparator(stringbuffer.append(getDisplayName(bytebuffer.readString())), i != 0);
        filemgrentry.addRecordFromBuffer(l, stringbuffer);
    }


    private final FileEntry createNamedEntry(String s, String s1)
    {
        MainController.onShow();
        MainController.onShow();
        String s2 = GlobalState.getEmptyText();
        FileEntry filemgrentry;
        defaultGroup.appendItem(filemgrentry = new FileEntry(this, 0, 65664, 3, s, s1, 0, 0, s2, s2, s2));
        if(entries.size() > 0)
            send(StringUtil.sendAdd(this, 128, s, s1, s2, getFirstPage(), false));
        return filemgrentry;
    }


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


    private final EntryBase createNode(String s, int i)
    {
        MainController.onShow();
        String s1 = GlobalState.getEmptyText();
        FileEntry filemgrentry;
        defaultGroup.appendItem(filemgrentry = new FileEntry(this, 0, 65536, 3, s, s, 0, 0, s1, s1, s1));
        send(buildPutMsg(s, i));
        return filemgrentry;
    }


    public final void applyRead(ContactData messagebuilder)
    {
        MainController.verify();
        EntryBase filemgrentry;
        if(null != (filemgrentry = (FileEntry)lookup.get(messagebuilder.getStatus())))
            filemgrentry.setName(messagebuilder.getShortName());
    }


    public final void applyWrite(ContactData messagebuilder)
    {
        String s;
        MainController.verify();
        EntryBase filemgrentry;
        if(null != (filemgrentry = (FileEntry)lookup.get(s = messagebuilder.getStatus())))
        {
            String s1;
            filemgrentry.setName(s1 = messagebuilder.getShortName());
            checkInsert(s, s1, GlobalState.getText(612), getFirstPage(), true);
        }
    }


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
        return TextLayout.createEmpty().setData(this).setIndent(5).addRepeated(5, 0).addWrapped(name, 1, 36).addRepeated(1, 0).addWrapped(TextUtils.intToString(depth), 1, 36).addRepeated(5, 0).addRepeated(1, 34).setColor(32);
    }


     

    public final void load(Object obj)
    {
        initialized = false;
        boolean flag = true;
        if(entries2 == null)
        {
            flag = false;
            entries2 = StreamSession.borrowVector();
        }
        loadEntries(StringUtil.getObject(obj, 8));
        depth = StringUtil.getInt(obj, 7);
        StringUtil.getObject(obj, 2);
        addDefault(flag);
    }


    private final void loadEntries(Object obj)
    {
        for(int i = 0; i < ((Vector)obj).size(); i++)
        {
            ItemRecord enmgritem;
            Object obj1 = StringUtil.getObject(obj, i);
            if((enmgritem = findEntryById(StringUtil.getInt(obj1, 0))) == null)
                entries2.addElement(new ItemRecord(obj1));
            else
                enmgritem.update(obj1);
        }

    }


    private void addDefault(boolean flag)
    {
        if(!flag)
            entries2.addElement(new ItemRecord());
    }


    public final ItemRecord findEntryById(int i)
    {
        ItemRecord enmgritem1;
        if(entries2 != null)
        {
            for(Enumeration enumeration = entries2.elements(); enumeration.hasMoreElements();)
                if((enmgritem1 = (ItemRecord)enumeration.nextElement()).id == i)
                    return enmgritem1;

        }
        return null;
    }


    public final boolean matchesAny(String s)
    {
        MainController.onShow();
        for(Enumeration enumeration = entries2.elements(); enumeration.hasMoreElements();)
            if(((ItemRecord)enumeration.nextElement()).contains(s))
                return true;

        return false;
    }


    public final int checkEntry(String s, ItemRecord enmgritem)
    {
        MainController.onShow();
        MainController.verify();
        if(enmgritem == findEntryById(-1))
            return 3;
        if(enmgritem.matches(s))
        {
            return 3;
        } else
        {
            return 3;
        }
    }


    public final ItemRecord findMatch(String s)
    {
        MainController.onShow();
        for(Enumeration enumeration = entries2.elements(); enumeration.hasMoreElements();)

        {
            ItemRecord enmgritem;
            if((enmgritem = (ItemRecord)enumeration.nextElement()).matches(s))
                return enmgritem;
        }

        return null;
    }


    public final void replaceEntry(ItemRecord enmgritem)
    {
        int i = 0;
        for(Enumeration enumeration = entries2.elements(); enumeration.hasMoreElements();)
        {

            if(((ItemRecord)enumeration.nextElement()).id == enmgritem.id)
            {
                entries2.setElementAt(enmgritem, i);
                break;
            }
        i++;
        }

    }

    private final void refresh()
    {
        sendRaw(buildUpdate(true));
    }

    private final void onKeyBlock(ByteBuffer bytebuffer)
    {
        scheduleTimeout(bytebuffer.readInt());
    }

 
    private final void onEnd()
    {
        phase = 85;
        onLoggedIn();
        // the mail session key (MPOP) that names the account to the web mail (reply kind 17, mailSession)
        send(enqueue(TextUtils.objectArray(encodeHeader(4132, null), CommandDispatcher.integerOf(17))));
    }

    private final ByteBuffer buildRemoveMsg(FileEntry filemgrentry)
    {
        return enqueue(TextUtils.objectArray(encodeHeader(4104, (new ByteBuffer()).writeIntLE(16512).writeString(filemgrentry.address).writeUtf16String(GlobalState.getText(394)).writeString(GlobalState.getText(33817346))), CommandDispatcher.integerOf(14)));
    }

    private final ByteBuffer buildDeleteMsg(FileEntry filemgrentry)
    {
        return encodeHeader(4104, (new ByteBuffer()).writeIntLE(1024).writeString(filemgrentry.address).writeIntLE(0).writeIntLE(0));
    }


    private final ByteBuffer buildInsertMsg(FileEntry filemgrentry, String s, String s1)
    {
        MainController.onShow();
        MainController.onShow();
        StringBuffer stringbuffer = StreamSession.borrowStringBuffer().append('+');
        // a leading '8' is rewritten to the "+7" prefix
        if(s1.charAt(0) == '8')
            stringbuffer.append('7').append(StringUtil.substringFrom(s1, 1));
        else
            stringbuffer.append(s1);
        return enqueue(TextUtils.objectArray(encodeHeader(4153, (new ByteBuffer()).writeIntLE(0).writeString(StreamSession.releaseString(stringbuffer)).writeUtf16String(s)), CommandDispatcher.integerOf(6), filemgrentry, s, s1));
    }

    public static void dispatch(int i, Object aobj[])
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


    private final ByteBuffer buildAckMsg()
    {
        return encodeHeader(4102, ((ByteBuffer) (null)));
    }


    private final ByteBuffer buildLongMsg(int i, String s, long l)
    {
        return encodeHeader(4196, (new ByteBuffer()).writeIntLE(i).writeUtf16String(s).writeLong(l));
    }


    public final ByteBuffer buildPingMsg()
    {
        return encodeHeader(4097, (new ByteBuffer()).writeIntLE(120));
    }

    private final ByteBuffer buildNameMsg(int i, String s, String s1)
    {
        return encodeHeader(4130, (new ByteBuffer()).writeIntLE(i != 3 ? i : 0x80000001).writeString(s).writeUtf16String(s1).writeIntLE(0).writeIntLE(GlobalState.isSet(105) ? -1 : 22));
    }


    private final ByteBuffer buildAttrMsg(String s, int i)
    {
        return encodeHeader(4113, (new ByteBuffer()).writeString(s).writeIntLE(i));
    }


    private final ByteBuffer buildFinishMsg()
    {
        return encodeHeader(4194, ((ByteBuffer) (null)));
    }


    private final ByteBuffer buildGetMsg(String s)
    {
        MainController.onShow();
        return encodeHeader(4128, (new ByteBuffer()).writeString(s));
    }


    private final ByteBuffer buildPutMsg(String s, int i)
    {
        MainController.onShow();
        return enqueue(TextUtils.objectArray(buildSplitMsg(s), CommandDispatcher.integerOf(i)));
    }


    private final ByteBuffer buildArrayMsg(String as[])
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


    private final ByteBuffer buildSplitMsg(String s)
    {
        MainController.onShow();
        int i;
        return encodeHeader(4137, (new ByteBuffer()).writeIntLE(0).writeString(StringUtil.substringTo(s, i = StringUtil.separatorIndex(s))).writeIntLE(1).writeString(StringUtil.substringFrom(s, i + 1)));
    }

    private final ByteBuffer buildAddMsg(FileEntry filemgrentry, UiActions uiactions)
    {
        return enqueue(TextUtils.objectArray(encodeHeader(4123, (new ByteBuffer()).writeIntLE(filemgrentry.id).writeIntLE(filemgrentry.flags).writeIntLE(uiactions.groupId).writeString(filemgrentry.address).writeUtf16String(filemgrentry.getDisplayName()).writeString(filemgrentry.note)), CommandDispatcher.integerOf(12), filemgrentry, uiactions));
    }


    public final void dispatchNode(int i, Object aobj[])
    {
        if(i == 0)
        {
            FileEntry filemgrentry = (FileEntry)aobj[2];
            UiActions uiactions = (UiActions)aobj[3];
            Action aj2 = uiactions;
            filemgrentry.groupId = uiactions.groupId;
            int j = entries.size();
            while(--j >= 0) 
                getGroup(j).removeItem(filemgrentry);
            aj2.appendItem(filemgrentry);
            return;
        }
        StreamSession.onError(aobj, i);
    }

    private final void onRename(ByteBuffer bytebuffer)
    {
        int i = bytebuffer.readInt();
        String s = bytebuffer.readString();
        bytebuffer.readUtf16String(null);
        bytebuffer.readUtf16String(null);
        FileEntry filemgrentry;
        if((filemgrentry = findEntry(StringUtil.normalizeAddress(bytebuffer.readString().toLowerCase()))) != null && !filemgrentry.isReadOnly())
        {
            bytebuffer.readInt();
            if(filemgrentry.receive(i, s, bytebuffer.readString()) == 0 && i != 0)
                CommandDispatcher.notifyEvent(1);
        }
    }


    private final void onFlags(ByteBuffer bytebuffer)
    {
        String s;
        for(; bytebuffer.size > 0;)
            if(StringUtil.equalsConst(852685, s = bytebuffer.readString()))
                setServerInfo(bytebuffer.readUtf16String(null));
            else
            if(StringUtil.equalsConst(983770, s))
                logMessage(TextUtils.toInt(bytebuffer.readUtf16String(null)), null, null);
            else
            if(StringUtil.equalsConst(983785, s))
            {
                String s1;
                setDescription(StringUtil.substringTo(s1 = bytebuffer.readUtf16String(null), s1.indexOf(':')));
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


    private final void onType(ByteBuffer bytebuffer)
    {
        bytebuffer.readInt();
        switch(bytebuffer.readInt() & 0xff)
        {
        case 65: // 'A'
            sendCode(389);
            break;

        case 66: // 'B'
            sendCode(390);
            break;

        case 68: // 'D'
            sendCode(391);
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


    private final void sendCode(int i)
    {
        StreamSession.reportError(this, i);
        onFailure();
    }

    private final void onSetValue(ByteBuffer bytebuffer)
    {
        int i = bytebuffer.readInt();
        String s = StringUtil.normalizeAddress(bytebuffer.readString().toLowerCase());
        long l = bytebuffer.readLong();
        int j = bytebuffer.readInt();
        String s1 = bytebuffer.readUtf16String(null);
        FileEntry filemgrentry;
        if((filemgrentry = findEntry(s)) != null && !filemgrentry.isReadOnly())
            filemgrentry.setStatus(i, j, s1, l);
    }


    public final ByteBuffer buildUpdate(boolean flag)
    {
        MainController.verifyState();
        ByteBuffer bytebuffer;
        bytebuffer = (new ByteBuffer()).writeStringRaw(getPassword());
        boolean flag1;
        return encodeHeader(4216, (new ByteBuffer()).writeString(name).writeNested(flag ? bytebuffer.digest() : bytebuffer).writeIntLE((flag1 = GlobalState.isSet(105)) ? -1 : 22).writeString(flag1 ? ((String) (null)) : getHeaderString()).writeResource(918190).writeString(getFooterString()).writeBuffer(buildHeader()));
    }


    private static String getHeaderString()
    {
        return (new ByteBuffer()).writeResource(2032995).appendKey(2229476).toText();

    }


    private static String getFooterString()
    {
        return (new ByteBuffer()).writeResource(853386).appendKey(2098404).appendKey(2097374).writeQuad(4423776686951391594L).appendKey(2098403).writeQuad(1030516845).appendKey(2098405).writeQuad(1030712676).appendKey(2098406).writeQuad(1953653104).writeQuad(31073708036811069L).toText();
    }


    private static int computeChecksum()
    {
        return (StringUtil.versionPart(0) << 16) + (StringUtil.versionPart(1) << 8) + StringUtil.versionPart(2);
    }


    public final ByteBuffer buildHeader()
    {
        ByteBuffer bytebuffer = (new ByteBuffer()).writeIntLE(515);

        ByteBuffer bytebuffer1 = bytebuffer.writeIntLE(TextUtils.toInt(TextUtils.nullToEmpty(GlobalState.getText(222)))).writeIntLE(300);
        ByteBuffer bytebuffer2 = bytebuffer1.writeString(TextUtils.nullToEmpty(GlobalState.getText(223))).writeIntLE(513);
        ByteBuffer bytebuffer3 = bytebuffer2.writeIntLE(revisionCount).writeIntLE(335).writeString(StreamSession.releaseString(StreamSession.borrowStringBuffer().append(GlobalState.getInt(1382)).append('x').append(GlobalState.getInt(1383)))).writeIntLE(323);
        ByteBuffer bytebuffer4 = bytebuffer3.writeUtf16String(TextUtils.nullToEmpty(GlobalState.getText(1253))).writeIntLE(324).writeUtf16String(TextUtils.nullToEmpty(GlobalState.getText(1254))).writeIntLE(325).writeUtf16String(TextUtils.nullToEmpty(GlobalState.getText(1258))).writeIntLE(402).writeString(StringUtil.platformName()).writeIntLE(387).writeString(StreamSession.toStringLong(134567221617513L)).writeIntLE(389).writeString(TextUtils.nullToEmpty(GlobalState.getText(295))).writeIntLE(592);
        ByteBuffer bytebuffer5 = bytebuffer4.writeIntLE(GlobalState.getInt(251)).writeIntLE(573).writeIntLE(GlobalState.getInt(250)).writeIntLE(636).writeIntLE(GlobalState.getInt(290)).writeIntLE(514).writeIntLE(GlobalState.getInt(291)).writeIntLE(638).writeIntLE(GlobalState.getInt(292)).writeIntLE(639).writeIntLE(GlobalState.getInt(294)).writeIntLE(640).writeIntLE(GlobalState.getInt(293));
        int i;
        if(GlobalState.getInt(298) != (i = computeChecksum()))
        {
            bytebuffer5.writeIntLE(652).writeIntLE(1);
            GlobalState.setInt(298, i);
        }
        for(int j = ContactRoster.itemCount(); --j >= 0;)
        {
            MemberInfo memberinfo;
            if(!((memberinfo = ContactRoster.getItem(j)) instanceof Session))
                bytebuffer5.writeIntLE(816).writeNested(memberinfo.buildHeader());
        }

        GlobalState.save(true);
        return bytebuffer5;

    }


    private final void onLoad(ByteBuffer bytebuffer)
    {
        send(buildGetCall(bytebuffer.readInt(), bytebuffer.readInt()));
    
            try
            {
                if(0 != pending++)
                    CommandDispatcher.disableAuto();
                Hashtable hashtable = new Hashtable();
                String s1 = null;
                String s;
                int i = (s = TextUtils.removeCarriageReturns(bytebuffer.readString())).length();
                StringBuffer stringbuffer = StreamSession.borrowStringBuffer();
                boolean flag = false;
                int i1;
                // "key: value" header lines end at the first empty line, the body follows
                for(i1 = 0; i1 < i; i1++)
                {
                    char c = s.charAt(i1);
                    if(!flag)
                    {
                        if(c == '\n' && stringbuffer.length() == 0)
                            break;
                        if(c == ':')
                        {
                            s1 = StreamSession.takeString(stringbuffer, false);
                            flag = true;
                            i1++;
                        } else
                        {
                            stringbuffer.append(c);
                        }
                    } else
                    if(c == '\n')
                    {
                        hashtable.put(s1, StreamSession.takeString(stringbuffer, false));
                        flag = false;
                    } else
                    {
                        stringbuffer.append(c);
                    }
                }

                StreamSession.releaseString(stringbuffer);
                String s2 = (String)hashtable.get(GlobalState.getText(1377554));
                int k = s2 != null ? Integer.parseInt(s2) : -1;
                String s3 = k >= 0 ? CommandDispatcher.decodeBase64(StringUtil.asString(hashtable.get(GlobalState.getText(461958)), 13)).toUtf16Text() : null;
                String s4 = (String)hashtable.get(GlobalState.getText(394508));
                int j = Integer.parseInt((String)hashtable.get(GlobalState.getText(787751)), 16);
                long l = TextUtils.parseTimestamp((String)hashtable.get(GlobalState.getText(263432)));
                int j1 = 1;
                String s5;
                if((j & 0x80) == 0)
                {
                    String s6 = StringUtil.substringFrom(s, i1);
                    if((j & 0x200008) == 0)
                    {
                        s5 = CommandDispatcher.decodeBase64(s6).toUtf16Text();
                    } else
                    {
                        s5 = s6;
                        j1 = 0;
                    }
                } else
                {
                    int k1 = GlobalState.indexOfLong(s, 57408234938722L);
                    s5 = CommandDispatcher.decodeBase64(StringUtil.substring(s, k1 + 6, s.indexOf(GlobalState.getText(132358), k1))).toUtf16Text();
                }
                if(k != -1 && (k < 0 || k > 5 || k == 1 || k == 3))
                    return;
                StringUtil.handleMessage(this, (new ByteBuffer()).writeIntLE(0).writeIntLE(j | 0x84).writeString((String)hashtable.get(GlobalState.getText(265844))).writeEncoded(s5, j1).writeIntLE(0).writeIntLE(0).writeIntLE(k).writeUtf16String(s3).writeString(s4), l);
            }
            catch(Throwable throwable)
            {
                // malformed messages are dropped
            }
            finally
            {
                CommandDispatcher.enableAuto2();
            }
        
    }

    private final ByteBuffer buildGetCall(int i, int j)
    {
        return encodeHeader(4126, (new ByteBuffer()).writeIntLE(i).writeIntLE(j));
    }

    private final ByteBuffer buildEmpty(UiActions uiactions, String s)
    {
        return enqueue(TextUtils.objectArray(encodeHeader(4123, (new ByteBuffer()).writeIntLE(uiactions.groupId).writeIntLE(uiactions.uin).writeIntLE(0).writeUtf16String(s).writeUtf16String(s).writeIntLE(0)), CommandDispatcher.integerOf(1), uiactions, s));
    }

    public static void dispatchC(int i, Object aobj[])
    {
        if(i == 0)
        {
            Action aj1 = (Action)(UiActions)aobj[2];
            Object obj = aobj[3];
            MainController.verify();
            aj1.updateTitle((String)obj);
            return;
        }
        StreamSession.onError(aobj, i);
    }

    private final ByteBuffer buildSetMsg(FileEntry filemgrentry, String s, String s1)
    {
        return enqueue(TextUtils.objectArray(encodeHeader(4123, (new ByteBuffer()).writeIntLE(filemgrentry.id).writeIntLE(filemgrentry.flags).writeIntLE(filemgrentry.groupId).writeString(filemgrentry.address).writeUtf16String(s).writeString(s1)), CommandDispatcher.integerOf(0), filemgrentry, s, s1));
    }

    public static void dispatchD(int i, Object aobj[])
    {
        if(i == 0)
        {
            FileEntry filemgrentry = (FileEntry)aobj[2];
            Object obj = aobj[3];
            MainController.verify();
            String s = (String)obj;
            Object obj1 = aobj[4];
            MainController.verify();
            filemgrentry.setNames(s, (String)obj1);
            return;
        }
        StreamSession.onError(aobj, i);
    }

    private final ByteBuffer buildSetInt(FileEntry filemgrentry, int i)
    {
        return enqueue(TextUtils.objectArray(encodeHeader(4123, (new ByteBuffer()).writeIntLE(filemgrentry.id).writeIntLE(i).writeIntLE(filemgrentry.groupId).writeString(filemgrentry.address).writeUtf16String(filemgrentry.getDisplayName()).writeString(filemgrentry.note)), CommandDispatcher.integerOf(11), filemgrentry, CommandDispatcher.integerOf(i)));
    }

    public final static void dispatchE(int i, Object aobj[])
    {
        if(i == 0)
        {
            FileEntry filemgrentry = (FileEntry)aobj[2];
            Object obj = aobj[3];
            MainController.verify();
            filemgrentry.flags = ((Integer)obj).intValue();
            return;
        }
        StreamSession.onError(aobj, i);
    }

    private final ByteBuffer buildLockMsg(FileEntry filemgrentry)
    {
        return enqueue(TextUtils.objectArray(encodeHeader(4123, (new ByteBuffer()).writeIntLE(filemgrentry.id).writeIntLE(filemgrentry.flags | 1).writeIntLE(filemgrentry.groupId).writeString(filemgrentry.address).writeUtf16String(filemgrentry.getDisplayName()).writeString(filemgrentry.note)), CommandDispatcher.integerOf(2), filemgrentry));
    }


    public final void dispatchF(int i, Object aobj[])
    {
        if(i == 0)
        {
            removeItem((EntryBase)((FileEntry)aobj[2]));
            return;
        }
        StreamSession.onError(aobj, i);
    }


    private final ByteBuffer buildEditMsg(UiActions uiactions)
    {
        String s;
        return enqueue(TextUtils.objectArray(encodeHeader(4123, (new ByteBuffer()).writeIntLE(uiactions.groupId).writeIntLE(uiactions.uin | 1).writeIntLE(0).writeUtf16String(s = uiactions.title).writeUtf16String(s).writeIntLE(0)), CommandDispatcher.integerOf(3), uiactions));
    }

    public final void dispatchG(int i, Object aobj[])
    {
        if(i == 0)
        {
            UiActions uiactions = (UiActions)aobj[2];
            int j = uiactions.uin >> 24;
            int i1 = entries.size();
            // groups ordered after the removed one move up by one position
            while(--i1 >= 0) 
            {
                UiActions uiactions1;
                if((uiactions1 = (UiActions)getGroup(i1)).uin >> 24 > j)
                    uiactions1.uin -= 0x1000000;
            }
            removeGroup(uiactions);
            return;
        }
        StreamSession.onError(aobj, i);
    }

    private final void onAddEntry(ByteBuffer bytebuffer)
    {
        logMessage(bytebuffer.readInt(), bytebuffer.readNullableString(), bytebuffer.readNullableString());
    }

    private final void logMessage(int i, String s, String s1)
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
                if(s1 != null && s != null)
                    StreamSession.showNotice(this, StreamSession.releaseString(stringbuffer.append(GlobalState.getText(384)).append(s).append(' ').append('"').append(s1).append('"').append('.').append('\n').append(new StringBuffer().append(i <= 0 ? GlobalState.getEmptyText() : new StringBuffer().append(GlobalState.getText(385)).append(i).append(GlobalState.getText((386) + TextUtils.pluralForm(i))).append('\n').toString()).append(GlobalState.getText(383)).toString())));
                else
                if(i > 0)
                    StreamSession.showNotice(this, StreamSession.releaseString(stringbuffer.append(GlobalState.getText(385)).append(i).append(GlobalState.getText((386) + TextUtils.pluralForm(i))).append('\n').append(GlobalState.getText(383))));
            }
            if(flag2b && (i > 0 || s1 != null && s != null))
                CommandDispatcher.enqueue(this);
        }
    }

    public final String getLabel()
    {

        String name = this.name;
        return (new ByteBuffer()).writeStringRaw(name).writeBuffer(new ByteBuffer().writeResource(591194)).toText();
    }


    public final String describe(ByteBuffer bytebuffer)
    {

        String password = this.password;
        return (new ByteBuffer()).writeStringRaw(password).writeBuffer(bytebuffer).toText();

    }


    public final void adjustDepth(boolean flag)
    {
        depth += 1 * (flag ? 1 : -1);
    }


    public final int renameItem(String s, String s1)
    {
        int i;
        if((i = super.renameItem(s, s1)) == 0)
        {
            setLevelAll(((String) (null)));
            initialized = true;
            GlobalState.setInt(1268, 1);
        }
        return i;
    }






    private String name3;
    private String description;
    public boolean dirty;
    public Vector entries2;
    public boolean initialized;
    public String mailSession;
    private int depth;
}
