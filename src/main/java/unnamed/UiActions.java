package unnamed;

import java.io.InputStream;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connection;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class UiActions extends Action
{

    public int uin;
    public int groupId;
    private static String savedPath;
    private static int lastMinute;
    public static int statusIndex;
    private static ByteBuffer pendingPacket;

    public UiActions(MemberInfo config, int uin, int groupId, String title)
    {
        super(config);
        this.uin = uin;
        this.groupId = groupId;
        updateTitle(title);
    }

    public UiActions(MemberInfo config, ByteBuffer in)
    {
        super(config);
        groupId = in.readInt();
        updateTitle(in.readUtf16String((String)null));
        uin = in.readInt();
        for(int count = in.readInt(); --count >= 0;)
            appendItem(new FileEntry(config, in));

        checked = in.readBoolean();
    }

    public UiActions()
    {
        super(null);
    }

    public final void save(ByteBuffer out, boolean flag)
    {
        out.writeIntLE(groupId);
        out.writeUtf16String(title);
        out.writeIntLE(uin);
        super.save(out, flag);
    }

    public final int getKind()
    {
        return groupId;
    }

    public final boolean isExpandable()
    {
        return uin != -1;
    }

    public static final void runLoginTask(Object[] context)
    {
        MainController.onStop();
        HttpClient client = null;
        Object result = null;
        try
        {
            CommandDispatcher.acquire(0);
            client = HttpClient.openFollowingRedirects(context[0], null, 3);
            if(client.execute() == 200)
            {
                result = new ByteBuffer(client).toImage();
            } else
            {
                result = CommandDispatcher.integerOf(365);
            }
        }
        catch(Throwable ignored)
        {
            result = CommandDispatcher.integerOf(366);
        }
        finally
        {
            try
            {
                client.close();
            }
            catch(Throwable ignored) { }
            CommandDispatcher.release(0);
            context[2] = result;
        }
    }

    public static final int openUrl(String url, MemberInfo config)
    {
        MainController.onShow();
        MainController.onStop();
        int separator = StringUtil.separatorIndex(url);
        String tail = StringUtil.substringFrom(url, separator + 1);
        ByteBuffer builder;

        if(config instanceof ClientSession)
        {
            builder = new ByteBuffer()
                .writeResource(3998270)
                .writeStringRaw(url);
        } else
        {
            int dot = tail.indexOf(46);
            builder = new ByteBuffer()
                .writeResource(1704484)
                .writeStringRaw(dot < 0 ? StreamSession.toStringLong(6775139L) : StringUtil.substringTo(tail, dot))
                .writeByte(47)
                .writeStringRaw(separator < 0 ? url : StringUtil.substringTo(url, separator))
                .writeResource(367 + GlobalState.getInt(3819));
        }
        new Command2(1, GlobalState.setSlot(1149, TextUtils.objectArray(builder.toText(), config, null)));
        return 0;
    }

    public static final void runLoadTask(Object[] context)
    {
        MainController.onStop();
        HttpClient client = null;
        try
        {
            CommandDispatcher.acquire(0);
            client = HttpClient.openFollowingRedirects(GlobalState.getText(3016797), null, 3);
            if(client.execute() == 200)
            {
                context[0] = new ByteBuffer(client);
            } else
            {
                context[0] = CommandDispatcher.integerOf(603);
            }
        }
        catch(Throwable ignored)
        {
            context[0] = CommandDispatcher.integerOf(603);
        }
        finally
        {
            try
            {
                client.close();
            }
            catch(Throwable ignored) { }
            CommandDispatcher.release(0);
        }
    }

    public static final void countVisible()
    {
        GlobalState.setLong(219, System.currentTimeMillis());
        new Command2(2, GlobalState.setSlot(1149, new Object[1]));
    }

    public static final String countInactive()
    {
        return StringUtil.intern(Long.toString(Runtime.getRuntime().totalMemory()));
    }

    public static final String iconIndex()
    {
        return StringUtil.intern(Long.toString(Runtime.getRuntime().freeMemory()));
    }

    public static final void buildKey()
    {
        GlobalState.setInt(1350, 1);
        GlobalState.setText(1163, countInactive());
        GlobalState.setText(1164, iconIndex());
        String s = GlobalState.getText(1252);
        GlobalState.setBuffer(1167, StreamSession.borrowStringBuffer().append(s).append(GlobalState.getText(416)));
        int i = StringUtil.isAlternateMode() ? 460406 : 591469;
        GlobalState.setText(1166, new ByteBuffer().writeResource(i).writeStringRaw(GlobalState.getText(853600)).toText());
        WindowManager.addWindow(WindowManager.createWindow(1538));
    }

    public static final void tick()
    {
        GlobalState.clearRange(1163, 1167);
    }

    public static final void idle()
    {
        WindowManager.addWindow(addVectorEntries(WindowManager.createWindow(1647), GlobalState.getVector(1130))
            .addBoldItem(-1, 432, 31)
            .addFromResource(-1, 435, -2)
            .addBoldItem(-1, 431, 16)
            .addFromResource(-1, 434, -1)
            .addFromResource(-1, 433, 2));
    }

    public static final int checkResponseCode(int code, Object selection)
    {
        GlobalState.setMemberInfo(selection);
        if(selection != null)
            return 47;
        if(code == -2)
            return CommandDispatcher.handleError(436);
        if(code > 4)
            return code;
        GlobalState.setInt(1315, 0);
        if(code == -1)
        {
            GlobalState.setInt(1315, 1);
            code = 2;
        }
        GlobalState.setInt(1322, code);
        return 76;
    }

    public static final int dispatchMessage()
    {
        if(GlobalState.getVector(1170) != null)
            return 122;
        else
            return 0;
    }

    private static final ScrollMenu addVectorEntries(ScrollMenu menu, Vector vector)
    {
        for(int i = 0; i < TextUtils.sizeOrZero(vector); i++)
            menu.addItem(MemberInfo.getAt(vector, i).detailItem());

        return menu;
    }

    public static final void isHidden()
    {
        GlobalState.clearSlot(1160);
        StreamSession.showWaitScreen(184, 413);
        MemberInfo config = GlobalState.getMemberInfo();
        String address = config.getModifiers() == 0 ? getStoredUin() : TextUtils.nullToEmpty(GlobalState.getText(1186));
        int code = config.checkInsert(address, address, GlobalState.getEmptyText(), config.entries.size() > 0 ? config.getGroup(0) : config.defaultGroup, true);
        if(code != 0)
        {
            ActionRouter.cleanup();
            CommandDispatcher.handleError(code);
            return;
        }
        storeUserName(address);
    }

    public static final int checkSavedLogin()
    {
        String s = GlobalState.getText(1160);
        if(null == s)
            return 0;
        MemberInfo config;
        EntryBase entry;
        if(null == (config = GlobalState.getMemberInfo()) || null == (entry = config.find((Object)s)))
            return 0;
        if(!isUserEntry(entry))
            return 4;
        while(WindowManager.topWindow().kind != 4)
            ActionRouter.cleanup();

        GlobalState.setMemberInfo(null);
        GlobalState.setCurrentSlot(entry);
        openMainMenu();
        StreamSession.showMessage(StringUtil.format(414, entry.getNameText()));
        return 0;
    }

    public static final void storeUserName(String s)
    {
        if(WindowManager.topWindow().kind != 184)
            return;
        if(null == GlobalState.getMemberInfo())
        {
            return;
        } else
        {
            GlobalState.setText(1160, s);
            return;
        }
    }

    private static final boolean isUserEntry(EntryBase entry)
    {
        if((entry instanceof MailContact) && ((MailContact)entry).hasState())
            return true;
        return (entry instanceof FileEntry) &&
            TextUtils.containsIcqUin(((FileEntry)entry).address);
    }

    public static final void finishLogin()
    {
        StringUtil.closeInput();
        MemberInfo config = GlobalState.getMemberInfo();
        if(MainController.countContacts(config) == 0)
        {
            StreamSession.showNotice(614);
            return;
        } else
        {
            ScrollMenu menu = WindowManager.createWindow(2899);
            WindowManager.addWindow(menu);
            return;
        }
    }

    public static final String getStoredUin()
    {
        return TextUtils.nullToEmpty(GlobalState.getText(1175));
    }

    public static final String getStoredPassword()
    {
        return TextUtils.nullToEmpty(GlobalState.getText(1176));
    }

    public static final String getCurrentNick()
    {
        return ((Action)GlobalState.getVector(1204).elementAt(GlobalState.getInt(1352))).title;
    }

    public static final void logout()
    {
        StringUtil.closeInput();
        CommandDispatcher.resetSelection();
        GlobalState.clearSlot(1186);
        int from = WindowManager.topWindow().kind;
        ContactData found = (ContactData)GlobalState.getSlot(1199);
        if(from == 73 || from == 103) // a search result is added: its address (ICQ: the UIN; MRIM: the e-mail shown)
            GlobalState.setText(GlobalState.getMemberInfo().getModifiers() == 0 ? 1175 : 1186,
                found.getStatus() != null ? found.getStatus() : found.getDisplayName());
        ScrollMenu menu;
        if(GlobalState.getMemberInfo().getModifiers() == 0)
            menu = WindowManager.createWindow(3212);
        else
            menu = WindowManager.createWindow(3230);
        WindowManager.addWindow(menu);
    }

    public static final int validateLoginName()
    {
        StreamSession.finishEditing();
        String s;
        if(GlobalState.getMemberInfo().getModifiers() == 0)
        {
            GlobalState.setText(1175,
                s = StringUtil.intern(TextUtils.nullToEmpty(GlobalState.getText(1175)).toLowerCase()));
            if(!TextUtils.isNotEmpty(s))
                return -1;
            if(s.indexOf('@') >= 0)
                return 0;
            try
            {
                Integer.parseInt(s);
                GlobalState.setText(1175,
                    StringUtil.concat(s, "@ICQ.com"));
                return 0;
            }
            catch(Throwable ignored)
            {
                return -1;
            }
        }
        GlobalState.setText(1186,
            s = StringUtil.intern(TextUtils.nullToEmpty(GlobalState.getText(1186)).toLowerCase()));
        if(!TextUtils.isNotEmpty(s))
            return -1;
        return 0;
    }

    public static final void showAddContactMenu()
    {
        ScrollMenu menu = WindowManager.createDialog(17);
        if(GlobalState.getMemberInfo() instanceof ClientSession)
            buildDetailedRows(menu);
        else
            buildShortRows(menu);
        WindowManager.addWindow(menu.setHelp(GlobalState.getText(944),
            GlobalState.getText(946),
            199, 12, 199));
    }

    public static final int keyToAction(int index)
    {
        MemberInfo config = GlobalState.getMemberInfo();
        if(config instanceof ClientSession)
        {
            ((ClientSession)config).minorValue = index;
            if(index == 0)
                return 3;
            else
                return CommandDispatcher.setPosition(index + 268, index + 118, 3);
        } else
        {
            return CommandDispatcher.setPosition(index + 161 - 4, index + 155 - 4, 4);
        }
    }

    private static final void buildDetailedRows(ScrollMenu menu)
    {
        for(int i = 0; i <= 36; i++)
            menu.addFromResource(i + 268, i + 118, i);

    }

    private static final void buildShortRows(ScrollMenu menu)
    {
        for(int i = 0; i <= 49; i++)
        {
            if(i == 21 || i == 27)
                continue;
            menu.addFromResource(i + 156 + 5, i + 150 + 5, i + 4);
        }

    }

    public static final void openMainMenu()
    {
        GlobalState.clearSlot(1194);
        WindowManager.addWindow(GlobalState.getCurrentEntry().resetFields().buildMenu());
    }

    public static final int handleLoginResult(Object obj)
    {
        if(obj != null)
        {
            Object[] parts = (Object[])obj;
            Object message = parts[1];
            MainController.onStop();
            String s = (String)message;
            Object sender = parts[2];
            MainController.onStop();
            String s1 = (String)sender;
            long l = ((Long)parts[3]).longValue();
            return handleFileTransfer(s, s1, l);
        }
        GlobalState.clearSlot(1157);
        EntryBase entry = GlobalState.getCurrentEntry();
        if(!entry.owner.isEnabled())
            return CommandDispatcher.handleError(305);
        if(entry.isEditable())
            return CommandDispatcher.handleError(437);
        if(entry.isFolder())
            return MainController.resetAll();
        else
            return 63;
    }

    public static final int checkBusy()
    {
        if(GlobalState.getCurrentEntry().hasChanges())
            return 40;
        else
            return 0;
    }

    public static final void clearBusy()
    {
        GlobalState.clearSlot(1169);
        GlobalState.clearSlot(1157);
    }

    public static final void prepareLogin()
    {
        GlobalState.setInt(1793, 0);
        String s = GlobalState.getText(640);
        GlobalState.setBuffer(1171,
            StreamSession.borrowStringBuffer().append(s)
                .append(1 + GlobalState.getInt(63) % 1000));
        WindowManager.addWindow(MainController.bindAccount(WindowManager.createWindow(3090), GlobalState.getSession(), null));
    }

    public static final int submitRegistrationField(ScrollMenu menu)
    {
        StreamSession.finishEditing();
        String s = TextUtils.nullToEmpty(GlobalState.getText(1171));
        if(StringUtil.isEmpty(s))
            return CommandDispatcher.handleError(307);
        Vector vector = MainController.selectedItems(menu, 3);
        if(vector.size() == 0)
            return CommandDispatcher.handleError(644);
        int result = GlobalState.getSession().runCommand(s, GlobalState.isSet(1793), vector);
        if(0 != result)
            return CommandDispatcher.handleError(result);
        GlobalState.addInt(63, 1);
        return 0;
    }

    public static final void loadContactList()
    {
        ScrollMenu menu = WindowManager.createWindow(3111);
        FileEntry fileEntry = (FileEntry)GlobalState.getCurrentEntry();
        MemberInfo config = (Session)fileEntry.owner;
        Vector vector;
        fileEntry.setMembers(vector = GlobalState.getVector(1198));
        for(int j = 0; j < vector.size(); j++)
        {
            String s = TextUtils.elementString(vector, j);
            if(!StringUtil.sameText(s, config.name))
            {
                FileEntry member = (FileEntry)config.find((Object)s);
                if(member != null)
                    menu.addItem(member.createLayout());
                else
                    menu.addTextWithTag(s, (Object)s);
            }
        }

        if(TextUtils.sizeOrZero(menu.items) == 0)
        {
            menu.selectable = false;
            menu.addResourceItem(641).fitHeight();
        }
        WindowManager.addWindow(menu);
        GlobalState.clearSlot(1198);
    }

    public static final int handleFileLookup(Object obj)
    {
        if(obj != null)
        {
            if((obj instanceof String))
            {
                GlobalState.setSlot(1199, ContactData.fromMember(GlobalState.getCurrentEntry().owner)
                    .setName((String)obj)
                    .setStatus((String)obj));
                return 66;
            } else
            {
                return CommandDispatcher.handleError(642);
            }
        } else
        {
            return -1;
        }
    }

    public static final int storeCode(Object code)
    {
        GlobalState.setSlot(1215, code);
        if(code != null)
            return 0;
        else
            return -1;
    }

    public static final void queueRequest(MemberInfo item)
    {
        Vector vector = GlobalState.getVector(1170);
        if(vector == null)
        {
            vector = StreamSession.borrowVector();
            GlobalState.setSlot(1170, vector);
        }
        if(!vector.contains(item))
            vector.addElement(item);
    }

    public static final void showSummary()
    {
        StreamSession.showConfirm(122, 438);
    }

    public static final int countDisplayed()
    {
        Vector vector = GlobalState.getVector(1170);
        for(int j = TextUtils.sizeOrZero(vector); --j >= 0;)
            MemberInfo.getAt(vector, j).setLevel(0);

        return 4;
    }

    public static final void clearQueue()
    {
        StreamSession.returnVector(GlobalState.getVector(1170));
        GlobalState.clearSlot(1170);
    }

    public static final void reloadSession()
    {
        clearFields();
        EntryBase entry = GlobalState.getCurrentEntry();
        GlobalState.setText(1181, entry.getNameText());
        Vector vector = TextUtils.splitByChar(entry.getGroups(), ',');
        for(int j = 0; j < 3; j++)
        {
            if(j < vector.size())
                GlobalState.setSlot(j + 1182, vector.elementAt(j));
        }

        StreamSession.returnVector(vector);
        GlobalState.setInt(2488,
            (entry instanceof FileEntry) && !entry.isContainer() ? 4 : 1);
        ScrollMenu menu = WindowManager.createWindow(2479);
        WindowManager.addWindow(menu);
    }

    public static final int sendSelection()
    {
        StreamSession.finishEditing();
        String[] fields = TextUtils.collectDigitStrings();
        Object[] values = new Object[fields.length + 1];
        values[0] = TextUtils.nullToEmpty(GlobalState.getText(1181));
        for(int j = 0; j < fields.length; j++)
            values[j + 1] = fields[j];

        int result = GlobalState.getCurrentEntry().applyArgs(values);
        if(0 != result)
            return CommandDispatcher.handleError(result);
        else
            return 0;
    }

    public static final void clearFields()
    {
        GlobalState.clearRange(1181, 1184);
    }

    public static final void openChatScreen()
    {
        GlobalState.setInt(1322, 1);
        sendMessage();
        WindowManager.topWindow().kind = 105;
        WindowManager.topWindow().setTitles(GlobalState.getText(432), WindowManager.topWindow().subtitle);
        savedPath = WindowManager.topWindow().title;
    }

    public static final int checkReconnect()
    {
        ScrollMenu menu = WindowManager.topWindow();
        if(menu.items.lastElement().equals(menu.getSelectedItem()))
        {
            GlobalState.setTextFromId(1125, 2098962);
            return -1;
        }
        int result = submitRegistration();
        if(0 == result)
            return 4;
        else
            return result;
    }

    public static final int showAboutScreen()
    {
        ScrollMenu menu = WindowManager.topWindow();
        if(menu.items.lastElement().equals(menu.getSelectedItem()))
        {
            menu.setTitles(GlobalState.getText(944), menu.subtitle);
            Action.dirty = true;
        } else
        {
            menu.setTitles(savedPath, menu.subtitle);
            Action.dirty = true;
        }
        return 0;
    }

    public static final void sendMessage()
    {
        MemberInfo config = GlobalState.getMemberInfo();
        if(config != null && config.isStarted())
        {
            CommandDispatcher.showErrorMessage(306);
            return;
        }
        MainController.prepareMessage();
        if(config != null)
        {
            GlobalState.setText(1171, config.name);
            GlobalState.setText(1172, config.password);
        }
        ScrollMenu menu = WindowManager.createWindow(1884);
        if(!ContactRoster.hasAccount())
            menu.addIconText(-1, GlobalState.getText(856), 0, null);
        WindowManager.addWindow(menu);
    }

    public static final int submitRegistration()
    {
        ScrollMenu menu = WindowManager.topWindow();
        if(menu.getSelectedKind() == 14)
            return 198;
        if(menu.getSelectedKind() == 2)
            ((Boolean)menu.getSelectedItem().data).booleanValue();
        String s;
        int result = ContactRoster.registerMember(1, GlobalState.getMemberInfo(), s = MainController.composeMessage(),
            TextUtils.nullToEmpty(GlobalState.getText(1172)));
        if(0 != result)
            return CommandDispatcher.handleError(result);
        queueRequest(ContactRoster.findItem(1, s));
        return 0;
    }

    public static final void restoreStatus()
    {
        GlobalState.setInt(3251, GlobalState.getInt(72));
        int count = ContactRoster.countContacts();
        GlobalState.setInt(2014, count > 0 ? 2 : 12);
        GlobalState.setInt(2015, count > 0 ? 470 : 2);
        ScrollMenu menu = WindowManager.createWindow(1998);
        WindowManager.addWindow(menu);
    }

    public static final int startSession()
    {
        StreamSession.finishEditing();
        TaskButton.releaseAllSaved();
        GlobalState.setInt(3251, GlobalState.getInt(72));
        CommandDispatcher.saveAll();
        WindowManager.closeAll();
        WindowManager.layoutAll();
        TaskButton.initButtons();
        resetClock();
        loadPendingImage();
        return 0;
    }

    public static final void stopSessionTimer()
    {
        GlobalState.setInt(72, GlobalState.getInt(3251));
    }

    public static final void storeObject(Object data)
    {
        TextLayout item = (TextLayout)data;
        Object[] values = (Object[])item.data;
        if(GlobalState.getText(467).equals(item.label))
        {
            Object value = values[0];
            MainController.onStop();
            GlobalState.setInt(72, ((Integer)value).intValue());
        }
    }

    private static int handleFileTransfer(String message, String sender, long size)
    {
        MainController.onShow();
        MainController.onShow();
        tick();
        GlobalState.setInt(1352, 0);
        GlobalState.setText(1166, message);
        GlobalState.setBuffer(1163,
            StreamSession.borrowStringBuffer().append(sender).append(':'));
        GlobalState.setLong(1312, size);
        return 115;
    }

    public static final void reloadContacts()
    {
        ScrollMenu menu = WindowManager.createWindow(1591);
        WindowManager.addWindow(menu);
        tick();
    }

    public static final int submitPassword()
    {
        StreamSession.finishEditing();
        String s = TextUtils.nullToEmpty(GlobalState.getText(1165));
        if(StringUtil.isEmpty(s))
            return CommandDispatcher.handleError(427);
        int result = ((Session)GlobalState.getCurrentEntry().owner).startTimed(s, GlobalState.isSet(1352),
            GlobalState.getLong(1312));
        if(0 != result)
            return CommandDispatcher.handleError(result);
        else
            return 0;
    }

    public static final void confirmLogin()
    {
        String[] code = ContactRoster.getAccountCredentials();
        if(code == null)
        {
            CommandDispatcher.closeDialog();
            return;
        }
        GlobalState.setText(1164, code[0]);
        MainController.resetForm();
        String s = GlobalState.getText(426);
        GlobalState.setBuffer(1163, StreamSession.borrowStringBuffer().append(s).append(code[1]));
        GlobalState.clearSlot(1165);
        if(GlobalState.getText(1168) != null)
        {
            GlobalState.setTextFromId(1165, 1168);
            GlobalState.clearSlot(1168);
        }
        GlobalState.save(true);
        ScrollMenu menu = WindowManager.createWindow(1572);
        WindowManager.addWindow(menu);
    }

    public static final int saveNickname()
    {
        StreamSession.finishEditing();
        String s = TextUtils.nullToEmpty(GlobalState.getText(1165));
        if(StringUtil.isEmpty(s))
            return CommandDispatcher.handleError(427);
        GlobalState.getSession().setProperty(s, GlobalState.isSet(1311) ?
            GlobalState.getText(1164) : null);
        GlobalState.addInt(282, 1);
        return 0;
    }

    public static final void setRememberFlag(TextLayout field)
    {
        if(GlobalState.setFlag(1311, ((Boolean)field.data).booleanValue()))
        {
            StreamSession.finishEditing();
            GlobalState.setTextFromId(1168, 1165);
            CommandDispatcher.closeDialog();
        }
    }

    private static String[] readFields(Object prefs)
    {
        return TextUtils.stringArray(StringUtil.getString(prefs, 526531), StringUtil.getString(prefs, 788683),
            StringUtil.getString(prefs, 526551), StringUtil.getString(prefs, 395487), StringUtil.getString(prefs, 723173),
            StringUtil.getString(prefs, 723184), StringUtil.getString(prefs, 395515));
    }

    public static final String firstNonEmpty(String[] value)
    {
        if(null != value[1])
            return value[1];
        if(null != value[0])
            return value[0];
        return "";
    }

    public static final String[] readStringFields(Object obj)
    {
        return (new String[] {StringUtil.getString(obj, 1640705), StringUtil.getString(obj, 1247514),
            StringUtil.getString(obj, 1313069), StringUtil.getString(obj, 1444161)});
    }

    public static final Object[] readRecordArray(Object val)
    {
        if(val == null)
            return null;
        int index;
        Object[] records = new Object[index = ((Vector)val).size()];
        while(--index >= 0)
            records[index] = readFields(StringUtil.getObject(val, index));

        return records;
    }

    public static final int queueVector(Vector vector)
    {
        int result = queueItems(vector, 3, true);
        if(result == 39)
        {
            vector.insertElementAt(vector, 0);
            return 39;
        } else
        {
            return result;
        }
    }

    public static final int queueItems(Vector vector, int next, boolean flag)
    {
        GlobalState.setFlag(1310, flag);
        GlobalState.clearSlot(1159);
        int size = TextUtils.sizeOrZero(vector);
        if(size == 0)
            return CommandDispatcher.handleError(454);
        if(size == 1)
        {
            GlobalState.setMemberInfo(vector.firstElement());
            return next;
        } else
        {
            GlobalState.setSlot(1162, vector);
            GlobalState.setInt(1309, next);
            return 39;
        }
    }

    public static final void buildSearchList()
    {
        Vector vector = GlobalState.getVector(1162);
        ScrollMenu menu = WindowManager.createWindow(1647);
        menu.kind = 39;
        menu.fixed = true;
        boolean detailed = GlobalState.isSet(1310);
        for(int j = 0; j < TextUtils.sizeOrZero(vector); j++)
        {
            Object obj = vector.elementAt(j);
            if(obj instanceof MemberInfo)
            {
                menu.addItem(detailed ? ((MemberInfo)obj).detailItem() : ((MemberInfo)obj).shortItem());
            } else
            {
                menu.addBoldItem(11, 452, 0);
            }
        }

        MemberInfo current = TaskButton.active;
        if(current != null)
            menu.selectByName(current.selectionKey());
        WindowManager.addWindow(menu);
        StreamSession.returnVector(vector);
    }

    public static final int readQueuedCount(Object item)
    {
        int next = GlobalState.getInt(1309);
        if(item != null)
        {
            GlobalState.setMemberInfo(item);
            return next;
        } else
        {
            return 104;
        }
    }

    public static final void refreshCounters()
    {
        if(GlobalState.isSet(1395))
            GlobalState.setInt(1813, 7);
        int count = ContactRoster.countContacts();
        GlobalState.setFlag(1319, count > 1);
        GlobalState.setFlag(1320, TextUtils.sizeOrZero(GlobalState.getVector(1130)) > 1);
        int command = count > 0 ? 32 : 12;
        GlobalState.setInt(1829, command);
        int label = count > 0 ? 1319 : 4;
        GlobalState.setInt(1830, label);
        GlobalState.setInt(1834, command);
        GlobalState.setInt(1835, label);
        GlobalState.setInt(1848, command);
        GlobalState.setInt(1849, label);
        GlobalState.setInt(1853, command);
        GlobalState.setInt(1854, label);
        ScrollMenu menu = WindowManager.createWindow(1804);
        ContactRoster.hasAccount();
        WindowManager.addWindow(menu);
    }

    public static final int handleSystemCode(int code)
    {
        switch(code)
        {
        case 22:
        case 143:
        case 24:
        case 23:
            return queueItems(ContactRoster.getContacts(), code, false);

        case 21:
        case 69:
        case 124:
        case 182:
            return queueItems(ContactRoster.getAll(), code, false);
        }
        if(code == 198)
        {
            if(ContactRoster.hasAccount())
                return 192;
            GlobalState.setFlag(1279, true);
            GlobalState.setFlag(1318, true);
            return queueItems(ContactRoster.getAll(), code, false);
        } else
        {
            return 0;
        }
    }

    public static final void buildChoiceMenu(ScrollMenu parent, TextLayout field)
    {
        ScrollMenu menu = WindowManager.createWindow(1450);
        Object[] values = (Object[])field.data;
        String[] options = (String[])values[1];
        Object selected = values[0];
        MainController.onStop();
        int index = ((Integer)selected).intValue();
        Object[] context = TextUtils.objectArray(values, field, parent);
        for(int k = 0; k < options.length; k++)
        {
            String s = options[k];
            TextLayout item = TextLayout.createText(s);
            String text = s;
            MainController.onShow();
            menu.addItem(item.addString(text).setData(context));
        }

        menu.selectByName(options[index]);
        WindowManager.addWindow(menu);
    }

    public static final int handleChoiceResult(String s, TextLayout item)
    {
        Object[] values = (Object[])item.data;
        Object[] source = (Object[])values[0];
        TextLayout parentItem = (TextLayout)values[1];
        ScrollMenu menu = (ScrollMenu)values[2];
        String[] options = (String[])source[1];
        int index = 0;
        int k = options.length;
        while(--k >= 0)
        {
            if(s == options[k])
                index = k;
        }
        String text = options[index];
        TextLayout copy = parentItem.clear().addString(TextUtils.addSpace(parentItem.label));
        String caption = text;
        MainController.onShow();
        copy.addWrapped(caption, 1, 7).addValue(247).setData(TextUtils.objectArray(CommandDispatcher.integerOf(index), options));
        menu.rebuildItems();
        StreamSession.refreshItem(parentItem);
        return 0;
    }

    public static final void buildMenuForState()
    {
        ScrollMenu menu = WindowManager.createWindow(1687);
        EntryBase entry = GlobalState.getCurrentEntry();
        if((entry instanceof MailContact) || entry.isContainer())
        {
            for(int j = 0; j < 43; j++)
            {
                if(GlobalState.getText(j + 1037) != null)
                    menu.addText(j + 110, StringUtil.intern(Integer.toString(j)), j);
            }

        } else
        if((entry instanceof ContactItem))
        {
            for(int k = 0; k < 37; k++)
            {
                if(GlobalState.getText(k + 1080) != null)
                    menu.addText(k + 318, StringUtil.intern(Integer.toString(k)), k);
            }

        } else
        {
            for(int l = 10; l < 74; l++)
                menu.addText(l + 36, StringUtil.intern(Integer.toString(l)), l);

            for(int i1 = 0; i1 < 10; i1++)
                menu.addText(i1 + 36, StringUtil.intern(Integer.toString(i1)), i1);

            menu.addText(142, StringUtil.intern(Integer.toString(74)), 74);
            menu.addText(137, StringUtil.intern(Integer.toString(75)), 75);
            menu.addText(210, StringUtil.intern(Integer.toString(76)), 76);
            menu.addText(205, StringUtil.intern(Integer.toString(77)), 77);
        }
        WindowManager.addWindow(menu);
    }

    public static final int appendMenuText(int k)
    {
        EntryBase entry = GlobalState.getCurrentEntry();
        if((entry instanceof MailContact) || entry.isContainer())
            k += 1037;
        else
        if((entry instanceof ContactItem))
            k += 1080;
        else
            k += 1080 - 121;
        GlobalState.setBuffer(1157, StreamSession.inputBuffer().append(GlobalState.getText(k)));
        return 63;
    }

    public static final void storeSearchFlag()
    {
        GlobalState.setFlag(1300, TextUtils.isNotEmpty(GlobalState.getText(1157)));
        ScrollMenu menu = WindowManager.createWindow(2616);
        menu.modal = true;
        WindowManager.addWindow(menu);
    }

    public static final int handleSearchKey(String s)
    {
        String text = TextUtils.nullToEmpty(GlobalState.getText(1157));
        if(StringUtil.equalsConst(956, s))
        {
            String target = GlobalState.getText(1194);
            FileEntry entry = (FileEntry)GlobalState.getSlot(1242);
            int result = ((Session)entry.owner).sendEntry(entry, text, target);
            if(0 != result)
                return CommandDispatcher.handleError(result);
            return 0;
        }
        StringBuffer buffer = StreamSession.inputBuffer();
        if(StringUtil.equalsConst(373, s))
        {
            GlobalState.setBuffer(1157, buffer.append(GlobalState.getText(1158)));
        } else
        if(StringUtil.equalsConst(374, s))
        {
            GlobalState.setText(1158, text);
            GlobalState.setFlag(1304, true);
        }
        return 0;
    }

    public static final void storeVersion()
    {
        int value = GlobalState.getInt(113);
        GlobalState.setBuffer(1165, StreamSession.borrowStringBuffer().append(value / 100).append('.').append(TextUtils.formatTwoDigits(value % 100)));
        WindowManager.addWindow(WindowManager.createWindow(2255));
    }

    public static final int parseVersion()
    {
        StreamSession.finishEditing();
        String s = TextUtils.nullToEmpty(GlobalState.getText(1165));
        int value = 0;
        int k = s.lastIndexOf('.');
        if(k == -1)
            k = s.lastIndexOf(',');
        if(k == -1)
        {
            try
            {
                value = Integer.parseInt(s) * 100;
            }
            catch(Throwable ignored) { }
        } else
        {
            try
            {
                value = TextUtils.max(0, Integer.parseInt(StringUtil.substringTo(s, k)) * 100);
            }
            catch(Throwable ignored) { }
            try
            {
                String fraction = StringUtil.substringFrom(s, k + 1);
                int cents = TextUtils.max(0, Integer.parseInt(fraction));
                value += fraction.length() != 1 ? cents : cents * 10;
            }
            catch(Throwable ignored) { }
        }
        GlobalState.setInt(113, value);
        return 0;
    }

    public static final void showError()
    {
        int code = GlobalState.getInt(1351);
        if(0 != code)
        {
            clearDialogs();
            CommandDispatcher.showErrorMessage(code);
            return;
        }
        Vector vector = GlobalState.getVector(1198);
        if(0 == vector.size())
        {
            clearDialogs();
            CommandDispatcher.showErrorMessage(608);
            return;
        } else
        {
            WindowManager.addWindow(StreamSession.fillMenu(WindowManager.createWindow(2828), vector));
            return;
        }
    }

    public static final int storeResultA(Object result)
    {
        GlobalState.setSlot(1199, result);
        return 103;
    }

    public static final int storeResultB(Object result)
    {
        GlobalState.setSlot(1199, result);
        return 0;
    }

    public static final int storeResultC(Object result)
    {
        GlobalState.setSlot(1199, result);
        return 0;
    }

    public static final void clearDialogs()
    {
        GlobalState.clearRange(1197, 1199);
    }

    public static final void startDialog()
    {
        GlobalState.setInt(1351, 0);
        GlobalState.clearSlot(1198);
        GlobalState.setSlot(1197, StreamSession.borrowVector());
    }

    public static final void endDialog()
    {
        GlobalState.setSlot(1198, GlobalState.getVector(1197));
        GlobalState.clearSlot(1197);
    }

    public static final void loadUinField()
    {
        String s = StreamSession.readClipboard();
        GlobalState.setText(1157, s);
        GlobalState.setFlag(1300, !StringUtil.isEmpty(s));
        ScrollMenu menu = WindowManager.createWindow(1403);
        WindowManager.addWindow(menu);
    }

    public static final int handleSearchAction(String s1, int i)
    {
        String text = TextUtils.nullToEmpty(GlobalState.getText(1157));
        if(StringUtil.equalsConst(956, s1))
        {
            int result = GlobalState.getCurrentEntry().addByName(text);
            if(0 != result)
            {
                ActionRouter.cleanup();
                return CommandDispatcher.handleError(result);
            }
            GlobalState.setInt(1300, 0);
            GlobalState.clearSlot(1157);
        } else
        if(StringUtil.equalsConst(373, s1))
        {
            GlobalState.setBuffer(1157, StreamSession.inputBuffer().append(GlobalState.getText(1158)));
        } else
        if(StringUtil.equalsConst(374, s1))
        {
            GlobalState.setText(1158, text);
            GlobalState.setFlag(1304, true);
        }
        switch(i)
        {
        case 93: // ']'
        case 123:
        case 95:
        case 94:
            break;

        default:
            ActionRouter.cleanup();
            break;
        }
        return 0;
    }

    public static final void updateTrafficCounters()
    {
        int period = GlobalState.getInt(1355);
        MemberInfo config = GlobalState.getMemberInfo();
        int sent;
        int received;
        if(config != null)
        {
            setTrafficSlot(1207, sent = config.getTraffic(period, 0));
            setTrafficSlot(1206, received = config.getTraffic(period, 1));
            GlobalState.setInt(2947, 8);
            GlobalState.setInt(2954, 3);
        } else
        {
            setTrafficSlot(1210, trafficValue(0, period, 0));
            setTrafficSlot(1209, trafficValue(0, period, 1));
            setTrafficSlot(1212, trafficValue(1, period, 0));
            setTrafficSlot(1211, trafficValue(1, period, 1));
            setTrafficSlot(1214, trafficValue(3, period, 0));
            setTrafficSlot(1213, trafficValue(3, period, 1));
            setTrafficSlot(1207, sent = sumTraffic(period, 0));
            setTrafficSlot(1206, received = sumTraffic(period, 1));
            GlobalState.setInt(2947, 5);
            GlobalState.setInt(2954, 13);
        }
        formatTraffic((long)(sent + received));
        GlobalState.setInt(2945, period + 615);
        ScrollMenu menu = WindowManager.createWindow(2945);
        WindowManager.addWindow(menu);
        GlobalState.clearRange(1206, 1214);
    }

    private static final void setTrafficSlot(int i, int j)
    {
        GlobalState.setText(i, TextUtils.formatByteSize(j));
    }

    public static final int resetTraffic()
    {
        int period = GlobalState.getInt(1355);
        MemberInfo config = GlobalState.getMemberInfo();
        if(config != null)
            config.resetTraffic(period);
        else
            resetTrafficCounters(period);
        return 0;
    }

    // Rounds the byte count up to the billing block and stores the resulting cost text.
    private static final void formatTraffic(long total)
    {
        int block;
        long remainder;
        if((block = GlobalState.getInt(114) << 10) > 0 && (remainder = total % block) > 0L)
            total += block - remainder;
        int cost = (int)(total * GlobalState.getInt(113) / 1048576L);
        GlobalState.setBuffer(1208, StreamSession.borrowStringBuffer().append(cost / 100).append('.').append(TextUtils.formatTwoDigits(cost % 100))
            .append(' ').append(GlobalState.getText(117)));
    }

    public static final void parseServerReply()
    {
        if(WindowManager.topWindow().kind == 57)
            ActionRouter.cleanup();
        boolean notify = GlobalState.isSet(1350);
        Object reply = ((Object[])GlobalState.getSlot(1149))[0];
        if(!(reply instanceof Integer))
        {
            try
            {
                StringBuffer version = StreamSession.borrowStringBuffer();
                StringBuffer link = StreamSession.borrowStringBuffer();
                ByteBuffer data = (ByteBuffer)reply;
                int c;
                while(data.size > 0 && 32 < (c = data.readByte()))
                    version.append((char)c);
                while(data.size > 0 && 32 < (c = data.readByte()))
                    link.append((char)c);
                GlobalState.setBuffer(1163, version);
                GlobalState.setBuffer(1164, link);
                if(versionNumber(GlobalState.getText(1252)) >= versionNumber(GlobalState.getText(1163)))
                    throw new Throwable();
                WindowManager.addWindow(WindowManager.createWindow(2810));
                return;
            }
            catch(Throwable throwable)
            {
                if(notify)
                    CommandDispatcher.showErrorMessage(603);
                return;
            }
        }
        if(notify)
        {
            MainController.onStop();
            CommandDispatcher.showErrorMessage(((Integer)reply).intValue());
        }
    }

    public static final int returnStoredText()
    {
        GlobalState.setTextFromId(1125, 1164);
        return 0;
    }

    public static final void clearReplyFields()
    {
        GlobalState.clearSlot(1163);
        GlobalState.clearSlot(1164);
        GlobalState.clearSlot(1149);
    }

    private static final int versionNumber(String s)
    {
        MainController.onShow();
        int i = 0;
        int j = 0;
        for(int k = 0; k < s.length(); k++)
        {
            char c = s.charAt(k);
            if(c == 46)
            {
                i = i * 100 + j;
                j = 0;
                continue;
            }
            if(c >= 48 && c <= 57)
                j = j * 10 + c - 48;
        }

        i = i * 100 + j;
        return i;
    }

    public static final void checkUrlField()
    {
        StreamSession.showWaitScreen(141, 657);
        Object obj = GlobalState.getSlot(1163);
        if(obj instanceof ByteBuffer)
            return;
        int result = ((FileEntry)GlobalState.getCurrentEntry()).open((String)obj);
        if(0 != result)
            CommandDispatcher.showErrorMessage(result);
    }

    public static final int handleSettingsResult(ScrollMenu menu)
    {
        Object result = ContactItem.getSlotValue();
        if(result != null)
        {
            MainController.onStop();
            if(result instanceof Throwable)
            {
                String s = StringUtil.formatError(410, result);
                MainController.onShow();
                StreamSession.showMessage(s);
                return 12;
            }
            EntryBase entry = GlobalState.getCurrentEntry();
            if(entry != null)
            {
                ActionRouter.cleanup(); // the wait window goes and empties 1171: the link is sent once
                entry.addByName((String)result);
                return 40;
            }
            StreamSession.showNotice(0);
            return 4;
        }
        Object progress = ContactItem.getSlotError();
        if(progress != null && ((TextLayout)menu.items.firstElement()).label.indexOf(progress.toString()) < 0)
        {
            menu.setMessage(progress, 657);
            Action.dirty = true;
        }
        return 0;
    }

    public static final void clearEditFields()
    {
        GlobalState.clearSlot(1171);
        GlobalState.clearSlot(1219);
    }

    public static final void resetClock()
    {
        CommandDispatcher.deadlines[4] = 0L;
        lastMinute = -1;
        statusIndex = 0;
        GlobalState.clearSlot(1141);
        updateClock();
    }

    public static final void updateClock()
    {
        if(!CommandDispatcher.throttle(4, 1000L))
            return;
        Calendar calendar = GlobalState.getCalendar();
        int min = calendar.get(12);
        if(min != lastMinute) {
            String hours = TextUtils.formatTwoDigits(calendar.get(11));
            String formatted = StreamSession.releaseString(StreamSession.borrowStringBuffer()
                .append(hours)
                .append(':')
                .append(TextUtils.formatTwoDigits(min)));

            GlobalState.setText(1141, formatted);
            statusIndex = GlobalState.getPanel(1).textWidth(formatted);
            lastMinute = min;
            Action.dirty = true;
        }
    }

    public static final ByteBuffer parseHeader(ByteBuffer packet)
    {
        int flags = packet.peekUnsignedShort(10);
        packet.skip(16);
        if((flags >> 15 & 1) == 1)
        {
            packet.skip(packet.readUnsignedShort());
        }
        return packet.copy();
    }

    public static final ByteBuffer createBuffer(ByteBuffer packet, int length)
    {
        return (new ByteBuffer()).copyFrom(packet, length);
    }

    public static final boolean isTypeFour(ByteBuffer packet)
    {
        return packet.peekUnsignedByte(1) == 4;
    }

    public static final boolean isTypeOne(ByteBuffer packet)
    {
        return packet.peekUnsignedByte(1) == 1;
    }

    public static final boolean isTypeTwo(ByteBuffer packet)
    {
        return packet.peekUnsignedByte(1) == 2;
    }

    // Scans type-length blocks for the given type and returns a copy of its payload.
    public static final byte[] findBlock(ByteBuffer packet, int blockType)
    {
        int size = packet.size;
        int blockLen;
        for(int offset = 0; offset + 4 <= size; offset += blockLen + 4)
        {
            int type = packet.peekUnsignedShort(offset);
            blockLen = packet.peekUnsignedShort(offset + 2);
            if(blockLen < 0 || blockLen > size - offset - 4)
                return null;
            if(type == blockType)
                return packet.copyTo(new byte[blockLen], offset + 4);
        }
        return null;
    }

    public static final int findSizeBlock(ByteBuffer packet)
    {
        int size = packet.size;
        int blockLen;
        for(int offset = 0; offset + 4 <= size; offset += blockLen + 4)
        {
            int type = packet.peekUnsignedShort(offset);
            blockLen = packet.peekUnsignedShort(offset + 2);
            if(blockLen < 0 || blockLen > size - offset - 4)
                return -1;
            if(type == 8 && blockLen == 2)
                return packet.peekUnsignedShort(offset + 4);
        }
        return -1;
    }

    public static final ByteBuffer buildHeaderPacket(ClientSession session, int moduleCode)
    {
        return new ByteBuffer()
            .writeByte(42)
            .writeByte(moduleCode)
            .writeShort(session.nextId())
            .writeShort(0);
    }

    public static final ByteBuffer buildNamePacket(ClientSession session, String name)
    {
        int requestId;
        return session.sendRequest(TextUtils.objectArray(CommandDispatcher.buildPacket(session, 4872, new ByteBuffer()
                .writeLengthPrefixedString(name)
                .writeShort(requestId = session.allocateId())
                .writeShort(0)
                .writeShort(1)
                .writeShort(0)),
            CommandDispatcher.integerOf(4),
            name,
            CommandDispatcher.integerOf(requestId)));
    }

    public static final boolean handleSetCall(ClientSession session, int errorCode, Object[] info)
    {
        if(errorCode == 0)
        {
            Object obj = info[3];
            MainController.onStop();
            int remoteId = ((Integer)obj).intValue();

            Object name = info[2];
            MainController.onStop();

            session.addGroup(new ItemGroup(session, remoteId, (String)name));
            session.send(CommandDispatcher.buildSignature(session));
        }
        else
        {
            StreamSession.onError(info, errorCode);
        }
        return true;
    }

    public static final ByteBuffer buildStatePacket(ClientSession session)
    {
        return buildHeaderPacket(session, 1).writeIntBE(1).finish();
    }

    public static final ByteBuffer buildUserPacket(ClientSession session, String uin)
    {
        int moduleCode = 5894;
        return CommandDispatcher.buildPacket(session, moduleCode,
            new ByteBuffer()
                .writeShort(1)
                .writeLengthPrefixedString(uin));
    }

    public static final ByteBuffer buildBytesPacket(ClientSession session, byte[] data)
    {
        return buildHeaderPacket(session, 1)
            .writeIntBE(1)
            .writeShort(6)
            .writeShort(data.length)
            .writeBytes(data)
            .writeShort(23)
            .writeShort(2)
            .writeShort(0)
            .writeShort(24)
            .writeShort(2)
            .writeShort(0)
            .writeShort(25)
            .writeShort(2)
            .writeShort(0)
            .writeShort(26)
            .writeShort(2)
            .writeShort(0xFA0)
            .writeShort(22)
            .writeShort(2)
            .writeShort(0)
            .writeShort(20)
            .writeShort(4)
            .writeIntBE(0x502c)
            .finish();
    }

    public static final ByteBuffer buildTextPacket(ClientSession s, ByteBuffer data)
    {
        int receiverUin = 5890;
        int textTlvId = 37;

        data.skip(16);
        String nick = s.password;
        if(nick.length() > 8) {
            nick = StringUtil.substringTo(nick, 8);
        }

        int len = data.readUnsignedShort();
        byte[] message = data.readBytesInto(new byte[len], 0, len);

        return CommandDispatcher.buildPacket(s, receiverUin,
            new ByteBuffer()
                .writeShort(1)
                .writeLengthPrefixedString(s.name)
                .writeShort(textTlvId)
                .writeBufferShortLen(new ByteBuffer()
                    .writeBytes(message)
                    .writeStringRaw(nick)
                    .writeResource(1708097)
                    .digest()));
    }

    private static final ByteBuffer buildJobPacket(ClientSession session, MailContact contact, String subject, long messageId)
    {
        int moduleCode = 1030;
        return CommandDispatcher.buildPacket(session, moduleCode,
            new ByteBuffer()
                .writeLong(messageId)
                .writeShort(1)
                .writeString8(contact.email)
                .writeShort(2)
                .writeBufferShortLen(new ByteBuffer()
                    .writeShort(5 * 256 + 1)
                    .writeShort(1)
                    .writeByte(1)
                    .writeShort(256 + 1)
                    .writeBufferShortLen(new ByteBuffer()
                        .writeShort(2)
                        .writeShort(0)
                        .writeStringAsShorts(subject)))
                .writeShort(3)
                .writeShort(0)
                .writeShort(6)
                .writeShort(0));
    }

    public static final ByteBuffer buildMailPacket(ClientSession session, MailContact contact, String subject, long messageId)
    {
        if(contact.getLabel())
        {
            return buildJobPacket(session, contact, subject, messageId);
        }
        boolean isUnicode = contact.highlighted;
        int flag = isUnicode ? 1 : 0;
        ByteBuffer packet = new ByteBuffer()
            .writeLong(messageId)
            .writeShort(1)
            .writeString8(contact.email);

        ByteBuffer body = new ByteBuffer();
        if(flag == 1)
        {
            body.writeShort(2).writeShort(0).writeStringAsShorts(subject);
        }
        else
        {
            body.writeIntLE(0).writeStringRaw(subject);
        }

        int bodySize = body.size;
        packet.writeShort(2).writeShort(flag + 9 + bodySize);
        packet.writeShort(5 * 256 + 1).writeShort(flag + 1);

        if(flag == 1)
        {
            packet.writeShort(256 + 6);
        }
        else
        {
            packet.writeByte(1);
        }
        packet.writeShort(256 + 1).writeBufferShortLen(body);

        packet.writeShort(6).writeShort(0);
        packet.writeShort(45).writeShort(2).writeShort(208);
        packet.writeShort(3).writeShort(0);
        return CommandDispatcher.buildPacket(session, 1030, packet);
    }

    public static final ByteBuffer buildRemovePacket(ClientSession session, MailContact contact)
    {
        return session.sendRequest(TextUtils.objectArray(CommandDispatcher.buildPacket(session, 4874, contact.createRequest(2, contact.fullName, contact.groupId)),
            CommandDispatcher.integerOf(5), contact));
    }

    public static final boolean handleRemoveCall(ClientSession session, int errorCode, Object[] info)
    {
        if(errorCode == 0)
        {
            session.removeItem((MailContact)info[2]);
            session.send(CommandDispatcher.buildAck(session));
        }
        else
        {
            StreamSession.onError(info, errorCode);
        }
        return true;
    }

    public static final ByteBuffer buildItemPacket(ClientSession session, ItemGroup group)
    {
        return session.sendRequest(TextUtils.objectArray(CommandDispatcher.buildPacket(session, 4874, group.encodeSelection(group.title, -1, -1)),
            CommandDispatcher.integerOf(2), group));
    }

    public static final boolean handleDeleteCall(ClientSession session, int errorCode, Object[] info)
    {
        if(errorCode == 0)
        {
            session.removeGroup((ItemGroup)info[2]);
            session.send(CommandDispatcher.buildSignature(session));
        }
        else
        {
            StreamSession.onError(info, errorCode);
        }
        return true;
    }

    public static final ByteBuffer buildNamedPacket(ClientSession s, MailContact contact, String name)
    {
        return s.sendRequest(TextUtils.objectArray(CommandDispatcher.buildPacket(s, 4873, contact.createRequest(3, name, contact.groupId)),
            CommandDispatcher.integerOf(0), contact, name));
    }

    public static final boolean handleRenameCall(int errorCode, Object[] info)
    {
        if(errorCode == 0)
        {
            ((MailContact)info[2]).setName((String)info[3]);
        }
        else
        {
            StreamSession.onError(info, errorCode);
        }
        return true;
    }

    public static final ByteBuffer buildGroupPacket(ClientSession session, ItemGroup group, String name)
    {
        return session.sendRequest(TextUtils.objectArray(CommandDispatcher.buildPacket(session, 4873, group.encodeSelection(name, -1, -1)),
            CommandDispatcher.integerOf(1), group, name));
    }

    public static final boolean handleGroupCall(int errorCode, Object[] info)
    {
        if(errorCode == 0)
        {
            ((ItemGroup)info[2]).updateTitle((String)info[3]);
        }
        else
        {
            StreamSession.onError(info, errorCode);
        }
        return true;
    }

    public static final Object[] buildAuthCall(SyncSession authFlow)
    {
        Object[] result = TextUtils.objectArray(authFlow, new ByteBuffer(), null);
        result[2] = new UploadTask(result);
        new Command2(29, result);
        return result;
    }

    public static final void runUploadLoop(Object[] context)
    {
        while(true)
        {
            ((SyncSession)context[0]).enqueue(((UploadTask)context[2]).next());
        }
    }

    public static final void appendSafely(Object[] context, ByteBuffer data)
    {
        if(data != null)
        {
            ByteBuffer source = (ByteBuffer)context[1];
            synchronized(source)
            {
                source.writeBuffer(data);
                data.reset();
            }
        }
    }

    public static final void clearCallSlots(Object[] context)
    {
        if(context != null)
        {
            context[2] = null;
            context[1] = null;
            context[0] = null;
        }
    }

    // Decodes one UTF-8 character from the shared buffer, waiting until enough bytes arrive.
    public static final int readUtf8Char(Object[] context)
    {
        while(true)
        {
            ByteBuffer source = (ByteBuffer)context[1];
            ByteBuffer buffer = source;
            synchronized(source)
            {
                int remaining = buffer.size;
                if(remaining > 0)
                {
                    int byte0 = buffer.peekUnsignedByte(0);
                    if((byte0 & 0x80) == 0)
                        return buffer.readByte();
                    if(remaining == 1)
                        continue;
                    int byte1 = buffer.peekUnsignedByte(1);
                    if(byte0 < 224)
                    {
                        buffer.skip(2);
                        int value = ((byte0 & 0x1f) << 6) | (byte1 & 0x3f);
                        return value;
                    }
                    if(remaining == 2)
                        continue;
                    buffer.skip(2);
                    return ((byte0 & 0x0f) << 12) | ((byte1 & 0x3f) << 6) | (buffer.readByte() & 0x3f);
                }
            }
            try
            {
                Thread.sleep(255L);
            }
            catch(Throwable e) { }
        }
    }

    public static final void resetCounters()
    {
        GlobalState.setInt(2, 0);
        GlobalState.setInt(3, 0);
        GlobalState.setInt(10, 0);
        GlobalState.setInt(11, 0);
        GlobalState.setInt(18, 0);
        GlobalState.setInt(19, 0);
        GlobalState.setInt(26, 0);
        GlobalState.setInt(27, 0);
    }

    public static final void setModeA(MemberInfo config, int value)
    {
        config.setPeriod(rollTrafficPeriod());
        config.addSent(value);
        GlobalState.addInt(2, value);
        GlobalState.addInt(4, value);
        GlobalState.addInt(6, value);
        GlobalState.addInt(8, value);
        GlobalState.addInt(293, value);
    }

    public static final void setModeB(MemberInfo config, int value)
    {
        config.setPeriod(rollTrafficPeriod());
        config.addReceived(value);
        GlobalState.addInt(3, value);
        GlobalState.addInt(5, value);
        GlobalState.addInt(7, value);
        GlobalState.addInt(9, value);
        GlobalState.addInt(294, value);
    }

    public static final void setModeAFromPacket(MemberInfo config, ByteBuffer packet)
    {
        setModeA(config, packet.size);
    }

    public static final void setModeBFromPacket(MemberInfo config, ByteBuffer packet)
    {
        setModeB(config, packet.size);
    }

    public static final void setPriorityField(int priority)
    {
        rollTrafficPeriod();
        GlobalState.addInt(10, priority);
        GlobalState.addInt(12, priority);
        GlobalState.addInt(14, priority);
        GlobalState.addInt(16, priority);
        GlobalState.addInt(293, priority);
    }

    public static final void setNickField(int value)
    {
        rollTrafficPeriod();
        GlobalState.addInt(11, value);
        GlobalState.addInt(13, value);
        GlobalState.addInt(15, value);
        GlobalState.addInt(17, value);
        GlobalState.addInt(294, value);
    }

    public static final void setSignal1(int value)
    {
        rollTrafficPeriod();
        GlobalState.addInt(26, value);
        GlobalState.addInt(28, value);
        GlobalState.addInt(30, value);
        GlobalState.addInt(32, value);
        GlobalState.addInt(293, value);
    }

    public static final void setSignal2(int value)
    {
        rollTrafficPeriod();
        GlobalState.addInt(27, value);
        GlobalState.addInt(29, value);
        GlobalState.addInt(31, value);
        GlobalState.addInt(33, value);
        GlobalState.addInt(294, value);
    }

    private static int trafficValue(int index1, int index2, int index3)
    {
        int idx = 2 + (index1 << 3) + (index2 << 1) + index3;
        return GlobalState.getInt(idx);
    }

    private static int sumTraffic(int index1, int index2)
    {
        return trafficValue(0, index1, index2) + trafficValue(1, index1, index2) + trafficValue(2, index1, index2)
            + trafficValue(3, index1, index2);
    }

    private static void clearTraffic(int index1, int index2, int index3)
    {
        int idx = 2 + (index1 << 3) + (index2 << 1) + index3;
        GlobalState.setInt(idx, 0);
    }

    private static void resetTrafficCounters(int period)
    {
        int slot = 0;
        while(slot < 4) {
            clearTraffic(slot, period, 0);
            clearTraffic(slot, period, 1);
            slot++;
        }
    }

    // Clears the per-period counters when the stored date stamp no longer matches the current one.
    private static final int rollTrafficPeriod()
    {
        int status = GlobalState.getDateKey();
        int oldStatus = GlobalState.getInt(1);
        if(status != oldStatus)
        {
            int i = 0;
            do
            {
                if(i >= 4)
                    break;
                int base = i << 3;
                GlobalState.setInt(base + 4, 0);
                GlobalState.setInt(base + 5, 0);
                if(status >>> 8 != oldStatus >>> 8)
                {
                    GlobalState.setInt(base + 6, 0);
                    GlobalState.setInt(base + 7, 0);
                }
                i++;
            } while(true);
            GlobalState.setInt(1, status);
        }
        return status;
    }

    public static final Object[] buildEventArgs(int eventCode, Object eventName, int errorCode, ByteBuffer eventBuffer)
    {
        Object source1 = CommandDispatcher.integerOf(eventCode);
        Object source2 = CommandDispatcher.integerOf(errorCode);
        String message = eventName.toString();
        return TextUtils.objectArray(source1, source2, message, eventBuffer);
    }

    private static final Object[] buildErrorArgs(int errorCode, int prefixIndex, Object exception)
    {
        String prefix = GlobalState.getText(prefixIndex);
        return buildEventArgs(errorCode, StreamSession.borrowStringBuffer().append(prefix).append(GlobalState.getText(796)).append(exception), 0, null);
    }

    public static final Object[] buildErrorEvent(Throwable exception)
    {
        int errorCode = 3;
        int prefixIndex = 799;
        return buildErrorArgs(errorCode, prefixIndex, exception);
    }

    public static final Object[] buildWarningEvent(Throwable exception)
    {
        int eventCode = 5;
        int prefixIndex = 801;
        return buildErrorArgs(eventCode, prefixIndex, exception);
    }

    public static final Object[] buildFatalEvent(Throwable exception)
    {
        int eventCode = 6;
        int prefixIndex = 801;
        return buildErrorArgs(eventCode, prefixIndex, exception);
    }

    public static final boolean isSuccessCall(Object[] result)
    {
        Object obj = result[0];
        MainController.onStop();
        int i = ((Integer)obj).intValue();
        boolean flag = false;
        if(i == 0)
        {
            obj = result[1];
            MainController.onStop();
            i = ((Integer)obj).intValue();
            if(i == 200)
                flag = true;
        }
        return flag;
    }

    public static final Object readCallResult(Object[] call)
    {
        try
        {
            return StringUtil.parseJson((ByteBuffer)call[3]);
        }
        catch(Throwable exception)
        {
            return null;
        }
    }

    public static final void clearMedia()
    {
        GlobalState.setSlot(1131, StreamSession.borrowVector());
    }

    public static final void pruneMedia()
    {
        int now = GlobalState.getInt(1385);
        Vector vector = GlobalState.getVector(1131);
        for(int index = vector.size(); --index >= 0;)
        {
            EntryBase entry = (EntryBase)vector.elementAt(index);
            if(TextUtils.abs(now - entry.iconKind) > 10000)
            {
                untrackEntry(entry);
            }
        }
    }

    public static final void trackEntry(EntryBase entry)
    {
        untrackEntry(entry);
        GlobalState.getVector(1131).addElement(entry);
        entry.setFavorite();
    }

    public static final void untrackEntry(EntryBase entry)
    {
        entry.clearFavorite();
        TextUtils.removeIfPresent(GlobalState.getVector(1131), entry);
        Action.dirty = true;
    }

    // Finds the newest pending call registered for the receiver, runs its handler and drops it.
    public static final void dispatchResponse(Session session, ByteBuffer packet, int receiverId)
    {
        int packetId = packet.readInt();
        Vector callbacks = session.pendingList;
        int length = TextUtils.sizeOrZero(callbacks);
        Object[] entry;
        Object slotRaw;
        do
        {
            if(--length < 0)
                return;
            entry = (Object[])callbacks.elementAt(length);
            slotRaw = entry[0];
            MainController.onStop();
        } while(((Integer)slotRaw).intValue() != receiverId);

        Object typeRaw = entry[1];
        MainController.onStop();
        int type = ((Integer)typeRaw).intValue();

        switch(type)
        {
        case 0:
            Session.dispatchD(packetId, entry);
            break;

        case 1:
            Session.dispatchC(packetId, entry);
            break;

        case 2:
            session.dispatchF(packetId, entry);
            break;

        case 3:
            session.dispatchG(packetId, entry);
            break;

        case 4:
            StringUtil.onSearchReply(session, packetId, entry);
            break;

        case 5:
            StringUtil.onDataReply(session, packetId, entry, packet);
            break;

        case 6:
            Session.dispatch(packetId, entry);
            break;

        case 7:
            StreamSession.onOfflineReply(session, packetId, packet);
            break;

        case 8:
            StreamSession.onHistoryReply(session, packetId, packet);
            break;

        case 9:
            StringUtil.onListReply(session, packetId, entry, packet);
            break;

        case 10:
            StreamSession.onNoticeReply(packetId, entry);
            break;

        case 11:
            Session.dispatchE(packetId, entry);
            break;

        case 12:
            session.dispatchNode(packetId, entry);
            break;

        case 13:
            StreamSession.onMetaReply(session, packetId, packet);
            break;

        case 15:
            StringUtil.onPacketReply(session, packetId, entry, packet);
            break;

        case 16:
            StreamSession.onMetaReply(session, packetId, packet);
            break;

        case 17:
            if(packetId == 1)
                session.mailSession = packet.readString();
            break;

        default:
            break;
        }
        callbacks.removeElementAt(length);
    }

    public static final int mapStatusCode(int position, String reason, String url)
    {
        int result = mapStatusIndex(position, reason);
        if(TextUtils.containsIcqUin(url))
        {
            switch(result)
            {
            default:
                break;

            case 154: // '\232'
                return 263;

            case 155: // '\233'
                return 255;

            case 156: // '\234'
                return 256;

            case 157: // '\235'
                return 16318720;

            case 158: // '\236'
                return 16515328;

            case 159: // '\237'
                return 16384256;

            case 160: // ' '
                return 16449792;
            }
        }
        return result;
    }

    private static final int mapStatusIndex(int position, String source)
    {
        try
        {
            switch(position)
            {
            case 0:
                return 155;

            case 1:
                return 156;

            case 2:
                return 157;

            case 3:
                return 154;

            default:
                if(GlobalState.getText(1121).equals(source))
                    return 160;
                if(GlobalState.getText(1120).equals(source))
                    return 159;
                int index = Integer.parseInt(StringUtil.substringFrom(source, 7));
                if(TextUtils.isValidCode(index) && index != 25 && index != 31)
                    return index + 157;
                break;
            }
        }
        catch(Throwable exception) { }
        return (position & 0x80000000) != 0 ? 158 : 156;
    }

    public static final void showDownloadMenu()
    {
        String token = GlobalState.getText(1225);
        Folder record = GlobalState.getSession().findEntryById(GlobalState.getInt(1360)).getItem(token);
        ScrollMenu menu = WindowManager.createWindow(4382);
        for(int i = 0; i < record.entries.length; i++)
        {
            Object[] item = (Object[])record.entries[i];
            menu.addItem(TextLayout.createDefault().addString(ContactItem.decodePercent((String)item[1])));
        }

        if(record.entries.length > 1)
        {
            menu.addItem(TextLayout.createDefault().addString(GlobalState.getText(844)));
        }

        WindowManager.addWindow(menu);
    }

    public static final int storeIndexOf(Object item)
    {
        GlobalState.setInt(1402, WindowManager.topWindow().items.indexOf(item));
        return 0;
    }

    public static final void showAttachMenu()
    {
        MainController.postFolderRequest(58, 408, MainController.folderParams());
    }

    public static final int handleAttachKey()
    {
        Object[] result = HttpCache.poll(MainController.currentRequest());
        if(result != null)
        {
            int code = MainController.checkResult(result);
            if(code != 0)
                return code;
            int sessionIndex = GlobalState.getInt(1360);
            GlobalState.getSession().findEntryById(sessionIndex).kind = 2;
            ActionRouter.cleanup();
            return 41;
        }
        return 0;
    }

    public static final void showAccountMenu()
    {
        PagingController.reset();
        ScrollMenu menu = WindowManager.createWindow(3418);
        Session session = GlobalState.getSession();
        menu.addItem(session.mailboxItem());
        Enumeration enumeration = session.entries2.elements();
        while(enumeration.hasMoreElements())
        {
            ItemRecord record = (ItemRecord)enumeration.nextElement();
            if(record.id != 500003 && record != session.findEntryById(-1))
                menu.addItem(record.menuItem());
        }

        int accountIndex = GlobalState.getInt(1398);
        if(-1 == accountIndex && accountIndex != 0)
        {
            menu.selected = 1;
        } else
        {
            menu.selected = accountIndex;
        }

        WindowManager.addWindow(menu);
        if(consumeAutoSelect())
        {
            GlobalState.setInt(1360, 0);
            CommandDispatcher.openChannel();
        }
    }

    public static final int storeSelectedAccount(Object data)
    {
        if(!(data instanceof ItemRecord))
        {
            return 12;
        }
        ItemRecord record = (ItemRecord)data;
        GlobalState.clearSlot(1224);
        GlobalState.setInt(1360, record.id);
        ItemRecord current = GlobalState.getSession().findEntryById(record.id);
        current.items.removeAllElements();
        if(current.getExistingIds().size() == 0)
        {
            current.loaded = true;
        }
        return 0;
    }

    public static final int showLoggedInMenu()
    {
        GlobalState.getSession().initialized = true;
        GlobalState.setInt(1358, 38);
        return 0;
    }

    public static final int selectAccount()
    {
        ScrollMenu menu = WindowManager.topWindow();
        TextLayout entry = menu.getSelectedItem();
        GlobalState.setInt(1398, menu.items.indexOf(entry));
        return 0;
    }

    public static final void handleAccountMenu()
    {
        StreamSession.showWaitScreen(190, 409);
        buildSendOptions();
    }

    public static final ByteBuffer takePendingPacket()
    {
        ByteBuffer packet = pendingPacket;
        pendingPacket = null;
        return packet;
    }

    public static final int storePendingPacket()
    {
        Object[] data = HttpCache.poll(MainController.currentRequest());
        if(data == null)
        {
            return 0;
        } else
        {
            pendingPacket = (ByteBuffer)data[3];
            return 191;
        }
    }

    private static void buildSendOptions()
    {
        String info = GlobalState.getText(2230625);
        MainController.startRequest(HttpCache.get(StreamSession.borrowStringBuffer().append(info).append(GlobalState.getText(1509972))));
    }

    public static final void handleSendKey()
    {
        GlobalState.clearSlot(1149);
        Session session = GlobalState.getSession();
        if(TextUtils.sizeOrZero(session.entries2) != 0 && !session.initialized)
        {
            showAccountMenu();
            return;
        }
        StreamSession.showWaitScreen(37, 684);
        buildShareOptions();
    }

    public static final int readAccountCount()
    {
        Object[] result = HttpCache.poll(MainController.currentRequest());
        if(result != null)
        {
            int count = GlobalState.getInt(1358);
            int err = MainController.checkResult(result);
            if(err != 0)
            {
                return err;
            }
            GlobalState.getSession().load(MainController.readAccounts());
            return count;
        }
        return 0;
    }

    private static final void buildShareOptions()
    {
        String base = GlobalState.getText(2230625);
        MainController.startRequest(HttpCache.fetch(StreamSession.borrowStringBuffer().append(base)
            .append(GlobalState.getText(1116779))
            .append(GlobalState.getText(527320))
            .append(GlobalState.getText(592955))
            .append(GlobalState.getText(1182186))
            .append(GlobalState.getText(461892))
            .append(GlobalState.getText(65642))));
    }

    private static boolean consumeAutoSelect()
    {
        int index = 1359;
        boolean flag = GlobalState.isSet(index);
        GlobalState.setInt(index, 0);
        return flag;
    }

    public static final void buildAccountList()
    {
        GlobalState.setMemberInfo(null);
        ScrollMenu menu = WindowManager.createWindow(3408);
        Session session = null;
        Vector accounts = ContactRoster.getContacts();
        int size = TextUtils.sizeOrZero(accounts);
        if(size > 0)
        {
            for(int i = 0; i < size; i++)
            {
                session = (Session)MemberInfo.getAt(accounts, i);
                menu.addItem(session.shortItem());
            }
        } else
        {
            menu.selectable = false;
            menu.addResourceItem(454);
        }
        StreamSession.returnVector(accounts);
        WindowManager.replaceStack(menu);
        TaskButton.ensureDefaults();
        TaskButton.selectButton(36, (MemberInfo)null);
        GlobalState.setInt(1359, 1);
        if(size == 1)
        {
            GlobalState.setMemberInfo(session);
            GlobalState.setInt(1358, 38);
            handleSendKey();
        }
    }

    public static final int selectByIndex(Object index)
    {
        if(index == null)
            return -1;
        GlobalState.setInt(1358, 38);
        GlobalState.setMemberInfo(index);
        GlobalState.setInt(1359, 1);
        return 0;
    }

    public static final void handleMenuOpen()
    {
        StreamSession.showWaitScreen(82, GlobalState.isSet(1401) ? 744 : 743);
        buildFinalSteps();
    }

    public static final int handleMenuResult(ScrollMenu data)
    {
        Object result = QueryTask.takeResult();
        if(result != null)
        {
            String dataString = (String)result;
            if(StringUtil.sameText(dataString, GlobalState.getText(464996)))
                return 190;
            if(!StringUtil.equalsConst(268125, dataString))
            {
                GlobalState.setText(1173, dataString);
                CommandDispatcher.showMessage();
                return 0;
            }
            return 83;
        }
        result = QueryTask.takeProgress();
        if(result != null && ((TextLayout)data.items.firstElement()).label.indexOf(result.toString()) < 0)
        {
            data.setMessage(result, GlobalState.isSet(1401) ? 744 : 743);
            Action.dirty = true;
        }
        return 0;
    }

    private static void buildFinalSteps()
    {
        QueryTask.start();
        new Command2(35);
    }

    public static final void handleTimeoutKey()
    {
        GlobalState.clearRange(1237, 1241);
    }

    // Loads the background image and tiles it to the configured size when it does not match.
    public static final void loadPendingImage()
    {
        if(!StringUtil.isSupported())
            return;
        GlobalState.clearSlot(1237);
        if(!GlobalState.isSet(235))
            return;

        FileConnection stream = null;
        InputStream in = null;
        try
        {
            CommandDispatcher.acquire(2);
            ByteBuffer data = new ByteBuffer();
            stream = (FileConnection)MainController.openFetcher(GlobalState.getText(234));
            data.readStream(in = stream.openInputStream(), (int)stream.fileSize());
            Image image = data.toImage();

            int height = GlobalState.getInt(1383);
            int imageHeight = image.getHeight();
            int imageWidth = image.getWidth();
            int width = GlobalState.getInt(1382);
            if(imageWidth == width && imageHeight == height)
            {
                GlobalState.setSlot(1237, image);
            } else
            {
                Image tiled = Image.createImage(width, height);
                Graphics g = tiled.getGraphics();
                for(int x = 0; x < width; x += imageWidth)
                {
                    for(int y = height; y >= 0; y -= imageHeight)
                        g.drawImage(image, x, y - imageHeight, 20);
                }
                GlobalState.setSlot(1237, tiled);
            }
        }
        catch(Throwable ignored) { }
        finally
        {
            try
            {
                in.close();
            }
            catch(Throwable ignored) { }
            MainController.closeFetcher(stream);
            CommandDispatcher.release(2);
        }
    }

    public static final int sortVector(Vector vector)
    {
        MainController.pause();
        int size = vector.size();
        sortRange(vector, 0, size - 1);
        return size;
    }

    // In-place exchange sort of the range, recursing on the left part.
    private static final void sortRange(Vector v, int start, int end)
    {
        while(start < end)
        {
            if(start + 1 != end)
            {
                int low = start;
                int high = end;
                int forward = 1;
                while(low < high)
                {
                    if(((ListEntry)v.elementAt(low)).compareTo(v.elementAt(high)) > 0)
                    {
                        TextUtils.swapElements(v, low, high);
                        forward ^= 1;
                    }
                    if(forward != 0)
                        low++;
                    else
                        high--;
                }
                sortRange(v, start, low - 1);
                start = high + 1;
                continue;
            }
            if(((ListEntry)v.elementAt(start)).compareTo(v.elementAt(end)) > 0)
            {
                TextUtils.swapElements(v, start, end);
                return;
            }
            break;
        }
    }

    public static final void sortVectorStrings(Vector vector)
    {
        MainController.pause();
        int start = 0;
        int j = vector.size();
        int size = j - 1;
        sortRangeStrings(vector, start, size);
    }

    private static final void sortRangeStrings(Vector items, int start, int end)
    {
        while(start < end) {
            if(start + 1 != end) {
                int j = end;
                boolean flag = true;
                int k = start;
                while(k < j) {
                    int compare = compareStrings(items, k, j);
                    if(compare > 0) {
                        TextUtils.swapElements(items, k, j);
                        flag = flag ^ true;
                    }
                    if(flag) {
                        k++;
                    } else {
                        j--;
                    }
                }
                sortRangeStrings(items, start, k - 1);
                start = j + 1;
            } else {
                int compare = compareStrings(items, start, end);
                if(compare > 0) {
                    TextUtils.swapElements(items, start, end);
                }
                return;
            }
        }
    }

    private static final int compareStrings(Vector vector, int i, int j)
    {
        String s1 = TextUtils.elementString(vector, i);
        boolean flag = StringUtil.isDirectoryPath(s1);
        String s2 = TextUtils.elementString(vector, j);
        boolean flag1 = StringUtil.isDirectoryPath(s2);
        if(flag != flag1) {
            int result = flag ? -1 : 1;
            return result;
        }
        return s1.compareTo(s2);
    }

    public static final void startWorkers()
    {
        GlobalState.setSlot(1235, StreamSession.borrowVector());
        GlobalState.setSlot(1236, StreamSession.borrowVector());
        new Command2(3);
    }

    public static final void stopWorkers()
    {
        Vector vector = GlobalState.getVector(1235);
        if(vector == null)
            return;
        synchronized(vector)
        {
            GlobalState.clearSlot(1235);
        }
    }

    public static final void addWorker(DnsResolver worker)
    {
        Vector vector = GlobalState.getVector(1235);
        if(vector == null)
            return;
        synchronized(vector)
        {
            vector.addElement(MainController.prepare(worker));
        }
    }

    public static final void removeWorker(DnsResolver worker)
    {
        Vector vector = GlobalState.getVector(1235);
        if(vector == null)
            return;
        synchronized(vector)
        {
            TextUtils.removeIfPresent(vector, worker);
            MainController.dispose(worker);
        }
    }

    public static final void queueLoad(Object e)
    {
        try
        {
            Thread.sleep(1000L);
        }
        catch(Throwable ignored) { }
        Vector vector = GlobalState.getVector(1236);
        if(vector == null)
            return;
        synchronized(vector)
        {
            vector.addElement(e);
        }
    }

    public static final void joinWorkers()
    {
        Vector vector;
        while((vector = GlobalState.getVector(1235)) != null)
        {
            int i = 0;
            while(true)
            {
                DnsResolver worker;
                synchronized(vector)
                {
                    if(i >= vector.size())
                        break;
                    worker = (DnsResolver)vector.elementAt(i);
                }
                worker.runStep();
                i++;
            }
            Vector closing = GlobalState.getVector(1236);
            if(closing != null)
            {
                synchronized(closing)
                {
                    MainController.closeFetcher((Connection)TextUtils.removeFirstElement(closing));
                }
            }
            try
            {
                Thread.sleep(100L);
            }
            catch(Throwable ignored) { }
        }
    }

    public static final void refreshMenus()
    {
        if(GlobalState.isSet(1318))
        {
            MemberInfo config = GlobalState.getMemberInfo();
            TokenManager.accountId = config.name;
            TokenManager.accountKey = config.password;
            AuthFlow.deviceName = config.name;
        }
        if(GlobalState.isSet(1279))
        {
            GlobalState.setInt(4406, 857);
        }
        ScrollMenu menu = WindowManager.createWindow(4406);
        WindowManager.addWindow(menu);
        if(!GlobalState.isSet(1279))
        {
            menu.addItem(TextLayout.createBlank().addValue(-1).addWrapped(GlobalState.getText(855), 5, 0).setData(new Integer(0)));
            menu.addResourceItem(858);
            menu.addItem(TextLayout.createBlank().addValue(-1).addWrapped(GlobalState.getText(859), 5, 0).setData(new Integer(1)));
            menu.addItem(TextLayout.createBlank().addValue(-1).addWrapped(GlobalState.getText(860), 5, 0).setData(new Integer(2)));
        }
        GlobalState.setFlag(1279, false);
        GlobalState.setInt(4406, 853);
    }

    public static final int checkDialogState(ScrollMenu menu)
    {
        StreamSession.finishEditing();
        if(menu.getSelectedKind() == 14)
            return 76;
        else
            return 0;
    }


    public static final int handleLegalMenu(ScrollMenu s)
    {
        String language = "cz";
        int n = ((Integer)s.getSelectedItem().data).intValue();
        switch (n)
        {
            case 0: // '\0'
                return 76;

            case 1: // '\001'
                GlobalState.setText(1125, "http://www.icq.com/legal/eula/".concat(language));
                return 0;

            case 2: // '\002'
                GlobalState.setText(1125, "http://www.icq.com/legal/privacypolicy/".concat(language));
                return 0;

            default:
                return 0;
        }
    }
}
