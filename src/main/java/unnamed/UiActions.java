package unnamed;

import java.util.Calendar;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connection;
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

    public UiActions(Config config, int uin, int groupId, String title)
    {
        super(config);
        this.uin = uin;
        this.groupId = groupId;
        updateTitle(title);
    }

    public UiActions(Config config, ByteBuffer in)
    {
        super(config);
        groupId = in.readInt();
        updateTitle(in.readUtf16String((String)null));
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
            client = HttpClient.open(context[0], null, 3);
            if(client.getStatus() == 200)
            {
                result = new ByteBuffer(client).toImage();
            } else
            {
                result = CommandDispatcher.boxInteger(365);
            }
        }
        catch(Throwable ignored)
        {
            result = CommandDispatcher.boxInteger(366);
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

    public static final int openUrl(String url, Config config)
    {
        MainController.onShow();
        MainController.onStop();
        int separator = StringUtil.lastSeparator(url);
        String tail = StringUtil.substringFrom(url, separator + 1);
        ByteBuffer builder;

        if(config instanceof ClientSession)
        {
            builder = new ByteBuffer()
                .appendText(3998270)
                .append(url);
        } else
        {
            int dot = tail.indexOf(46);
            builder = new ByteBuffer()
                .appendText(1704484)
                .append(dot < 0 ? StreamSession.decode(6775139L) : StringUtil.substringTo(tail, dot))
                .writeByte(47)
                .append(separator < 0 ? url : StringUtil.substringTo(url, separator))
                .appendText(367 + GlobalState.getInt(3819));
        }
        new Command2(1, GlobalState.put(1149, TextUtils.array(builder.build(), config, null)));
        return 0;
    }

    public static final void runLoadTask(Object[] context)
    {
        MainController.onStop();
        HttpClient client = null;
        try
        {
            CommandDispatcher.acquire(0);
            client = HttpClient.open(GlobalState.getString(3016797), null, 3);
            if(client.getStatus() == 200)
            {
                context[0] = new ByteBuffer(client);
            } else
            {
                context[0] = CommandDispatcher.boxInteger(603);
            }
        }
        catch(Throwable ignored)
        {
            context[0] = CommandDispatcher.boxInteger(603);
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
        GlobalState.putLong(219, System.currentTimeMillis());
        new Command2(2, GlobalState.put(1149, new Object[1]));
    }

    public static final String countInactive()
    {
        return StringUtil.trim(Long.toString(Runtime.getRuntime().totalMemory()));
    }

    public static final String iconIndex()
    {
        return StringUtil.trim(Long.toString(Runtime.getRuntime().freeMemory()));
    }

    public static final void buildKey()
    {
        GlobalState.putInt(1350, 1);
        GlobalState.put(1163, countInactive());
        GlobalState.put(1164, iconIndex());
        String s = GlobalState.getString(1252);
        GlobalState.put(1167, StreamSession.newBuffer().append(s).append(GlobalState.getString(416)));
        int i = StringUtil.isAlternateMode() ? 460406 : 591469;
        GlobalState.put(1166, new ByteBuffer().appendText(i).append(GlobalState.getText(853600)).build());
        WindowManager.show(WindowManager.createMenu(1538));
    }

    public static final void tick()
    {
        GlobalState.clearRange(1163, 1167);
    }

    public static final void idle()
    {
        WindowManager.show(addVectorEntries(WindowManager.createMenu(1647), GlobalState.getVector(1130))
            .addCommand(-1, 432, 31)
            .addOption(-1, 435, -2)
            .addCommand(-1, 431, 16)
            .addOption(-1, 434, -1)
            .addOption(-1, 433, 2));
    }

    public static final int checkResponseCode(int code, Object selection)
    {
        GlobalState.setSelection(selection);
        if(selection != null)
            return 47;
        if(code == -2)
            return CommandDispatcher.reportError(436);
        if(code > 4)
            return code;
        GlobalState.putInt(1315, 0);
        if(code == -1)
        {
            GlobalState.putInt(1315, 1);
            code = 2;
        }
        GlobalState.putInt(1322, code);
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
        for(int i = 0; i < TextUtils.sizeOf(vector); i++)
            menu.add(Config.at(vector, i).detailItem());

        return menu;
    }

    public static final void isHidden()
    {
        GlobalState.remove(1160);
        StreamSession.showWaitScreen(184, 413);
    }

    public static final int checkSavedLogin()
    {
        String s = GlobalState.getString(1160);
        if(null == s)
            return 0;
        Config config;
        EntryBase entry;
        if(null == (config = GlobalState.getActiveConfig()) || null == (entry = config.find((Object)s)))
            return 0;
        if(!isUserEntry(entry))
            return 4;
        while(WindowManager.current().kind != 4)
            ActionRouter.back();

        GlobalState.setSelection(null);
        GlobalState.setActiveEntry(entry);
        openMainMenu();
        StreamSession.showStatus(StringUtil.format(414, entry.getName()));
        return 0;
    }

    public static final void storeUserName(String s)
    {
        if(WindowManager.current().kind != 184)
            return;
        if(null == GlobalState.getActiveConfig())
        {
            return;
        } else
        {
            GlobalState.put(1160, s);
            return;
        }
    }

    private static final boolean isUserEntry(EntryBase entry)
    {
        if((entry instanceof MailContact) && ((MailContact)entry).isAuthorized())
            return true;
        return (entry instanceof FileEntry) &&
            TextUtils.isExternal(((FileEntry)entry).address);
    }

    public static final void finishLogin()
    {
        StringUtil.closeInput();
        Config config = GlobalState.getActiveConfig();
        if(MainController.countContacts(config) == 0)
        {
            StreamSession.showNotice(614);
            return;
        } else
        {
            ScrollMenu menu = WindowManager.createMenu(2899);
            WindowManager.show(menu);
            return;
        }
    }

    public static final String getStoredUin()
    {
        return TextUtils.nonNull(GlobalState.getString(1175));
    }

    public static final String getStoredPassword()
    {
        return TextUtils.nonNull(GlobalState.getString(1176));
    }

    public static final String getCurrentNick()
    {
        return ((Action)GlobalState.getVector(1204).elementAt(GlobalState.getInt(1352))).title;
    }

    public static final void logout()
    {
        StringUtil.closeInput();
        CommandDispatcher.reset();
        GlobalState.remove(1186);
        ScrollMenu menu;
        if(GlobalState.getActiveConfig().getProtocol() == 0)
            menu = WindowManager.createMenu(3212);
        else
            menu = WindowManager.createMenu(3230);
        WindowManager.show(menu);
    }

    public static final int validateLoginName()
    {
        StreamSession.finishEditing();
        String s;
        if(GlobalState.getActiveConfig().getProtocol() == 0)
        {
            GlobalState.put(1175,
                s = StringUtil.trim(TextUtils.nonNull(GlobalState.getString(1175)).toLowerCase()));
            if(!TextUtils.isValid(s))
                return -1;
            if(s.indexOf('@') >= 0)
                return 0;
            try
            {
                Integer.parseInt(s);
                GlobalState.put(1175,
                    StringUtil.concat(s, "@ICQ.com"));
                return 0;
            }
            catch(Throwable ignored)
            {
                return -1;
            }
        }
        GlobalState.put(1186,
            s = StringUtil.trim(TextUtils.nonNull(GlobalState.getString(1186)).toLowerCase()));
        if(!TextUtils.isValid(s))
            return -1;
        return 0;
    }

    public static final void showAddContactMenu()
    {
        ScrollMenu menu = WindowManager.createList(17);
        if(GlobalState.getActiveConfig() instanceof ClientSession)
            buildDetailedRows(menu);
        else
            buildShortRows(menu);
        WindowManager.show(menu.withCommands(GlobalState.getString(944),
            GlobalState.getString(946),
            199, 12, 199));
    }

    public static final int keyToAction(int index)
    {
        Config config = GlobalState.getActiveConfig();
        if(config instanceof ClientSession)
        {
            ((ClientSession)config).languageIndex = index;
            if(index == 0)
                return 3;
            else
                return CommandDispatcher.select(index + 268, index + 118, 3);
        } else
        {
            return CommandDispatcher.select(index + 161 - 4, index + 155 - 4, 4);
        }
    }

    private static final void buildDetailedRows(ScrollMenu menu)
    {
        for(int i = 0; i <= 36; i++)
            menu.addOption(i + 268, i + 118, i);

    }

    private static final void buildShortRows(ScrollMenu menu)
    {
        for(int i = 0; i <= 49; i++)
        {
            if(i == 21 || i == 27)
                continue;
            menu.addOption(i + 156 + 5, i + 150 + 5, i + 4);
        }

    }

    public static final void openMainMenu()
    {
        WindowManager.show(GlobalState.getCurrentEntry().getView().getActivePage().getMenu());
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
        GlobalState.remove(1157);
        EntryBase entry = GlobalState.getCurrentEntry();
        if(!entry.config.isOnline())
            return CommandDispatcher.reportError(305);
        if(entry.isIgnored())
            return CommandDispatcher.reportError(437);
        if(entry.needsAuth())
            return MainController.authorize();
        else
            return 63;
    }

    public static final int checkBusy()
    {
        if(GlobalState.getCurrentEntry().hasHistory())
            return 40;
        else
            return 0;
    }

    public static final void clearBusy()
    {
        GlobalState.remove(1169);
        GlobalState.remove(1157);
    }

    public static final void prepareLogin()
    {
        GlobalState.putInt(1793, 0);
        String s = GlobalState.getString(640);
        GlobalState.put(1171,
            StreamSession.newBuffer().append(s)
                .append(1 + GlobalState.getInt(63) % 1000));
        WindowManager.show(MainController.bindAccount(WindowManager.createMenu(3090), GlobalState.getSession(), null));
    }

    public static final int submitRegistrationField(ScrollMenu menu)
    {
        StreamSession.finishEditing();
        String s = TextUtils.nonNull(GlobalState.getString(1171));
        if(StringUtil.isEmpty(s))
            return CommandDispatcher.reportError(307);
        Vector vector = MainController.selectedItems(menu, 3);
        if(vector.size() == 0)
            return CommandDispatcher.reportError(644);
        int result = GlobalState.getSession().register(s, GlobalState.getFlag(1793), vector);
        if(0 != result)
            return CommandDispatcher.reportError(result);
        GlobalState.addInt(63, 1);
        return 0;
    }

    public static final void loadContactList()
    {
        ScrollMenu menu = WindowManager.createMenu(3111);
        FileEntry fileEntry = (FileEntry)GlobalState.getCurrentEntry();
        Config config = (Session)fileEntry.config;
        Vector vector;
        fileEntry.setMembers(vector = GlobalState.getVector(1198));
        for(int j = 0; j < vector.size(); j++)
        {
            String s = TextUtils.stringAt(vector, j);
            if(!StringUtil.sameText(s, config.login))
            {
                FileEntry member = (FileEntry)config.find((Object)s);
                if(member != null)
                    menu.add(member.menuItem());
                else
                    menu.addEntry(s, (Object)s);
            }
        }

        if(TextUtils.sizeOf(menu.items) == 0)
        {
            menu.selectable = false;
            menu.addText(641).center();
        }
        WindowManager.show(menu);
        GlobalState.remove(1198);
    }

    public static final int handleFileLookup(Object obj)
    {
        if(obj != null)
        {
            if((obj instanceof String))
            {
                GlobalState.put(1199, RowBuilder.create(GlobalState.getCurrentEntry().config)
                    .setName((String)obj)
                    .setId((String)obj));
                return 66;
            } else
            {
                return CommandDispatcher.reportError(642);
            }
        } else
        {
            return -1;
        }
    }

    public static final int storeCode(Object code)
    {
        GlobalState.put(1215, code);
        if(code != null)
            return 0;
        else
            return -1;
    }

    public static final void queueRequest(Config item)
    {
        Vector vector = GlobalState.getVector(1170);
        if(vector == null)
        {
            vector = StreamSession.newVector();
            GlobalState.put(1170, vector);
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
        for(int j = TextUtils.sizeOf(vector); --j >= 0;)
            Config.at(vector, j).setState(0);

        return 4;
    }

    public static final void clearQueue()
    {
        StreamSession.recycle(GlobalState.getVector(1170));
        GlobalState.remove(1170);
    }

    public static final void reloadSession()
    {
        clearFields();
        EntryBase entry = GlobalState.getCurrentEntry();
        GlobalState.put(1181, entry.getName());
        Vector vector = TextUtils.split(entry.getGroups(), ',');
        for(int j = 0; j < 3; j++)
        {
            if(j < vector.size())
                GlobalState.put(j + 1182, vector.elementAt(j));
        }

        StreamSession.recycle(vector);
        GlobalState.putInt(2488,
            (entry instanceof FileEntry) && !entry.isInList() ? 4 : 1);
        ScrollMenu menu = WindowManager.createMenu(2479);
        WindowManager.show(menu);
    }

    public static final int sendSelection()
    {
        StreamSession.finishEditing();
        String[] fields = TextUtils.collectFields();
        Object[] values = new Object[fields.length + 1];
        values[0] = TextUtils.nonNull(GlobalState.getString(1181));
        for(int j = 0; j < fields.length; j++)
            values[j + 1] = fields[j];

        int result = GlobalState.getCurrentEntry().updateInfo(values);
        if(0 != result)
            return CommandDispatcher.reportError(result);
        else
            return 0;
    }

    public static final void clearFields()
    {
        GlobalState.clearRange(1181, 1184);
    }

    public static final void openChatScreen()
    {
        GlobalState.putInt(1322, 1);
        MainController.openChat();
        WindowManager.current().kind = 105;
        WindowManager.current().setTitle(GlobalState.getString(432));
        savedPath = WindowManager.current().title;
    }

    public static final int checkReconnect()
    {
        ScrollMenu menu = WindowManager.current();
        if(menu.items.lastElement().equals(menu.getSelected()))
        {
            GlobalState.copy(1125, 2098962);
            return -1;
        }
        int result = MainController.sendChat();
        if(0 == result)
            return 4;
        else
            return result;
    }

    public static final int showAboutScreen()
    {
        ScrollMenu menu = WindowManager.current();
        if(menu.items.lastElement().equals(menu.getSelected()))
        {
            menu.setText(GlobalState.getString(944), menu.style);
            Action.dirty = true;
        } else
        {
            menu.setText(savedPath, menu.style);
            Action.dirty = true;
        }
        return 0;
    }

    public static final void sendMessage()
    {
        Config config = GlobalState.getActiveConfig();
        if(config != null && config.isBusy())
        {
            CommandDispatcher.alert(306);
            return;
        }
        MainController.prepareMessage();
        if(config != null)
        {
            GlobalState.put(1171, config.login);
            GlobalState.put(1172, config.password);
        }
        ScrollMenu menu = WindowManager.createMenu(1884);
        if(!ContactRoster.isOffline())
            menu.addField(-1, GlobalState.getString(856), 0, null);
        WindowManager.show(menu);
    }

    public static final int submitRegistration()
    {
        ScrollMenu menu = WindowManager.current();
        if(menu.getCommand() == 14)
            return 198;
        if(menu.getCommand() == 2)
            ((Boolean)menu.getSelected().data).booleanValue();
        String s;
        int result = ContactRoster.send(1, GlobalState.getActiveConfig(), s = MainController.composeMessage(),
            TextUtils.nonNull(GlobalState.getString(1172)));
        if(0 != result)
            return CommandDispatcher.reportError(result);
        queueRequest(ContactRoster.create(1, s));
        return 0;
    }

    public static final void restoreStatus()
    {
        GlobalState.putInt(3251, GlobalState.getInt(72));
        int count = ContactRoster.accountCount();
        GlobalState.putInt(2014, count > 0 ? 2 : 12);
        GlobalState.putInt(2015, count > 0 ? 470 : 2);
        ScrollMenu menu = WindowManager.createMenu(1998);
        WindowManager.show(menu);
    }

    public static final int startSession()
    {
        StreamSession.finishEditing();
        IconPainter.stop();
        GlobalState.putInt(3251, GlobalState.getInt(72));
        WindowManager.closeAll();
        GlobalState.getScheduler().restart();
        IconPainter.start();
        resetClock();
        loadPendingImage();
        return 0;
    }

    public static final void stopSessionTimer()
    {
        GlobalState.putInt(72, GlobalState.getInt(3251));
    }

    public static final void storeObject(Object data)
    {
        ContactItem item = (ContactItem)data;
        Object[] values = (Object[])item.data;
        if(GlobalState.getString(467).equals(item.label))
        {
            Object value = values[0];
            MainController.onStop();
            GlobalState.putInt(72, ((Integer)value).intValue());
        }
    }

    private static int handleFileTransfer(String message, String sender, long size)
    {
        MainController.onShow();
        MainController.onShow();
        tick();
        GlobalState.putInt(1352, 0);
        GlobalState.put(1166, message);
        GlobalState.put(1163,
            StreamSession.newBuffer().append(sender).append(':'));
        GlobalState.putLong(1312, size);
        return 115;
    }

    public static final void reloadContacts()
    {
        ScrollMenu menu = WindowManager.createMenu(1591);
        WindowManager.show(menu);
        tick();
    }

    public static final int submitPassword()
    {
        StreamSession.finishEditing();
        String s = TextUtils.nonNull(GlobalState.getString(1165));
        if(StringUtil.isEmpty(s))
            return CommandDispatcher.reportError(427);
        int result = ((Session)GlobalState.getCurrentEntry().config).confirm(s, GlobalState.getFlag(1352),
            GlobalState.getLong(1312));
        if(0 != result)
            return CommandDispatcher.reportError(result);
        else
            return 0;
    }

    public static final void confirmLogin()
    {
        String[] code = ContactRoster.pendingCode();
        if(code == null)
        {
            CommandDispatcher.closeDialog();
            return;
        }
        GlobalState.put(1164, code[0]);
        MainController.resetForm();
        String s = GlobalState.getString(426);
        GlobalState.put(1163, StreamSession.newBuffer().append(s).append(code[1]));
        GlobalState.remove(1165);
        if(GlobalState.getString(1168) != null)
        {
            GlobalState.copy(1165, 1168);
            GlobalState.remove(1168);
        }
        GlobalState.setModified(true);
        ScrollMenu menu = WindowManager.createMenu(1572);
        WindowManager.show(menu);
    }

    public static final int saveNickname()
    {
        StreamSession.finishEditing();
        String s = TextUtils.nonNull(GlobalState.getString(1165));
        if(StringUtil.isEmpty(s))
            return CommandDispatcher.reportError(427);
        GlobalState.getSession().submitCode(s, GlobalState.getFlag(1311) ?
            GlobalState.getString(1164) : null);
        GlobalState.addInt(282, 1);
        return 0;
    }

    public static final void setRememberFlag(ContactItem field)
    {
        if(GlobalState.putFlag(1311, ((Boolean)field.data).booleanValue()))
        {
            StreamSession.finishEditing();
            GlobalState.copy(1168, 1165);
            CommandDispatcher.closeDialog();
        }
    }

    private static String[] readFields(Object prefs)
    {
        return TextUtils.strings(StringUtil.getField(prefs, 526531), StringUtil.getField(prefs, 788683),
            StringUtil.getField(prefs, 526551), StringUtil.getField(prefs, 395487), StringUtil.getField(prefs, 723173),
            StringUtil.getField(prefs, 723184), StringUtil.getField(prefs, 395515));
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
        return (new String[] {StringUtil.getField(obj, 1640705), StringUtil.getField(obj, 1247514),
            StringUtil.getField(obj, 1313069), StringUtil.getField(obj, 1444161)});
    }

    public static final Object[] readRecordArray(Object val)
    {
        if(val == null)
            return null;
        int index;
        Object[] records = new Object[index = ((Vector)val).size()];
        while(--index >= 0)
            records[index] = readFields(StringUtil.elementAt(val, index));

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
        GlobalState.putFlag(1310, flag);
        GlobalState.remove(1159);
        int size = TextUtils.sizeOf(vector);
        if(size == 0)
            return CommandDispatcher.reportError(454);
        if(size == 1)
        {
            GlobalState.setSelection(vector.firstElement());
            return next;
        } else
        {
            GlobalState.put(1162, vector);
            GlobalState.putInt(1309, next);
            return 39;
        }
    }

    public static final void buildSearchList()
    {
        Vector vector = GlobalState.getVector(1162);
        ScrollMenu menu = WindowManager.createMenu(1647);
        menu.kind = 39;
        menu.searchable = true;
        boolean detailed = GlobalState.getFlag(1310);
        for(int j = 0; j < TextUtils.sizeOf(vector); j++)
        {
            Object obj = vector.elementAt(j);
            if(obj instanceof Config)
            {
                menu.add(detailed ? ((Config)obj).detailItem() : ((Config)obj).shortItem());
            } else
            {
                menu.addCommand(11, 452, 0);
            }
        }

        Config current = IconPainter.current;
        if(current != null)
            menu.select(current.selectionKey());
        WindowManager.show(menu);
        StreamSession.recycle(vector);
    }

    public static final int readQueuedCount(Object item)
    {
        int next = GlobalState.getInt(1309);
        if(item != null)
        {
            GlobalState.setSelection(item);
            return next;
        } else
        {
            return 104;
        }
    }

    public static final void refreshCounters()
    {
        if(GlobalState.getFlag(1395))
            GlobalState.putInt(1813, 7);
        int count = ContactRoster.accountCount();
        GlobalState.putFlag(1319, count > 1);
        GlobalState.putFlag(1320, TextUtils.sizeOf(GlobalState.getVector(1130)) > 1);
        int command = count > 0 ? 32 : 12;
        GlobalState.putInt(1829, command);
        int label = count > 0 ? 1319 : 4;
        GlobalState.putInt(1830, label);
        GlobalState.putInt(1834, command);
        GlobalState.putInt(1835, label);
        if(GlobalState.getFlag(1395))
        {
            GlobalState.putInt(1848, command);
            GlobalState.putInt(1849, label);
            GlobalState.putInt(1853, command);
            GlobalState.putInt(1854, label);
        }
        ScrollMenu menu = WindowManager.createMenu(1804);
        ContactRoster.isOffline();
        WindowManager.show(menu);
    }

    public static final int handleSystemCode(int code)
    {
        switch(code)
        {
        case 22:
        case 143:
        case 24:
        case 23:
            return queueItems(ContactRoster.sessions(), code, false);

        case 21:
        case 69:
        case 124:
        case 182:
            return queueItems(ContactRoster.configs(), code, false);
        }
        if(code == 198)
        {
            if(ContactRoster.isOffline())
                return 192;
            GlobalState.putFlag(1279, true);
            GlobalState.putFlag(1318, true);
            return queueItems(ContactRoster.configs(), code, false);
        } else
        {
            return 0;
        }
    }

    public static final void buildChoiceMenu(ScrollMenu parent, ContactItem field)
    {
        ScrollMenu menu = WindowManager.createMenu(1450);
        Object[] values = (Object[])field.data;
        String[] options = (String[])values[1];
        Object selected = values[0];
        MainController.onStop();
        int index = ((Integer)selected).intValue();
        Object[] context = TextUtils.array(values, field, parent);
        for(int k = 0; k < options.length; k++)
        {
            String s = options[k];
            ContactItem item = ContactItem.create(s);
            String text = s;
            MainController.onShow();
            menu.add(item.setText(text).setData(context));
        }

        menu.select(options[index]);
        WindowManager.show(menu);
    }

    public static final int handleChoiceResult(String s, ContactItem item)
    {
        Object[] values = (Object[])item.data;
        Object[] source = (Object[])values[0];
        ContactItem parentItem = (ContactItem)values[1];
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
        ContactItem copy = parentItem.copy().setText(TextUtils.stripLabel(parentItem.label));
        String caption = text;
        MainController.onShow();
        copy.setCaption(caption, 1, 7).setIcon(247).setData(TextUtils.array(CommandDispatcher.boxInteger(index), options));
        menu.close();
        StreamSession.refreshItem(parentItem);
        return 0;
    }

    public static final void buildMenuForState()
    {
        ScrollMenu menu = WindowManager.createMenu(1687);
        EntryBase entry = GlobalState.getCurrentEntry();
        if((entry instanceof MailContact) || entry.isConference())
        {
            for(int j = 0; j < 43; j++)
            {
                if(GlobalState.getString(j + 1037) != null)
                    menu.addLabeledOption(j + 110, StringUtil.trim(Integer.toString(j)), j);
            }

        } else
        if((entry instanceof ContactData))
        {
            for(int k = 0; k < 37; k++)
            {
                if(GlobalState.getString(k + 1080) != null)
                    menu.addLabeledOption(k + 318, StringUtil.trim(Integer.toString(k)), k);
            }

        } else
        {
            for(int l = 10; l < 74; l++)
                menu.addLabeledOption(l + 36, StringUtil.trim(Integer.toString(l)), l);

            for(int i1 = 0; i1 < 10; i1++)
                menu.addLabeledOption(i1 + 36, StringUtil.trim(Integer.toString(i1)), i1);

            menu.addLabeledOption(142, StringUtil.trim(Integer.toString(74)), 74);
            menu.addLabeledOption(137, StringUtil.trim(Integer.toString(75)), 75);
            menu.addLabeledOption(210, StringUtil.trim(Integer.toString(76)), 76);
            menu.addLabeledOption(205, StringUtil.trim(Integer.toString(77)), 77);
        }
        WindowManager.show(menu);
    }

    public static final int appendMenuText(int k)
    {
        EntryBase entry = GlobalState.getCurrentEntry();
        if((entry instanceof MailContact) || entry.isConference())
            k += 1037;
        else
        if((entry instanceof ContactData))
            k += 1080;
        else
            k += 1080 - 121;
        GlobalState.put(1157, StreamSession.resetBuffer().append(GlobalState.getString(k)));
        return 63;
    }

    public static final void storeSearchFlag()
    {
        GlobalState.putFlag(1300, TextUtils.isValid(GlobalState.getString(1157)));
        ScrollMenu menu = WindowManager.createMenu(2616);
        WindowManager.show(menu);
    }

    public static final int handleSearchKey(String s)
    {
        String text = TextUtils.nonNull(GlobalState.getString(1157));
        if(StringUtil.isLabel(956, s))
        {
            String target = GlobalState.getString(1194);
            int result = ((FileEntry)GlobalState.get(1242)).invite(text, target);
            if(0 != result)
                return CommandDispatcher.reportError(result);
            return 0;
        }
        StringBuffer buffer = StreamSession.resetBuffer();
        if(StringUtil.isLabel(373, s))
        {
            GlobalState.put(1157, buffer.append(GlobalState.getString(1158)));
        } else
        if(StringUtil.isLabel(374, s))
        {
            GlobalState.put(1158, text);
            GlobalState.putFlag(1304, true);
        }
        return 0;
    }

    public static final void storeVersion()
    {
        int value = GlobalState.getInt(113);
        GlobalState.put(1165, StreamSession.newBuffer().append(value / 100).append('.').append(TextUtils.twoDigits(value % 100)));
        WindowManager.show(WindowManager.createMenu(2255));
    }

    public static final int parseVersion()
    {
        StreamSession.finishEditing();
        String s = TextUtils.nonNull(GlobalState.getString(1165));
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
        GlobalState.putInt(113, value);
        return 0;
    }

    public static final void showError()
    {
        int code = GlobalState.getInt(1351);
        if(0 != code)
        {
            clearDialogs();
            CommandDispatcher.alert(code);
            return;
        }
        Vector vector = GlobalState.getVector(1198);
        if(0 == vector.size())
        {
            clearDialogs();
            CommandDispatcher.alert(608);
            return;
        } else
        {
            WindowManager.show(StreamSession.fillMenu(WindowManager.createMenu(2828), vector));
            return;
        }
    }

    public static final int storeResultA(Object result)
    {
        GlobalState.put(1199, result);
        return 103;
    }

    public static final int storeResultB(Object result)
    {
        GlobalState.put(1199, result);
        return 0;
    }

    public static final int storeResultC(Object result)
    {
        GlobalState.put(1199, result);
        return 0;
    }

    public static final void clearDialogs()
    {
        GlobalState.clearRange(1197, 1199);
    }

    public static final void startDialog()
    {
        GlobalState.putInt(1351, 0);
        GlobalState.remove(1198);
        GlobalState.put(1197, StreamSession.newVector());
    }

    public static final void endDialog()
    {
        GlobalState.put(1198, GlobalState.getVector(1197));
        GlobalState.remove(1197);
    }

    public static final void loadUinField()
    {
        String s = StreamSession.readClipboard();
        GlobalState.put(1157, s);
        GlobalState.putFlag(1300, !StringUtil.isEmpty(s));
        ScrollMenu menu = WindowManager.createMenu(1403);
        WindowManager.show(menu);
    }

    public static final int handleSearchAction(String s1, int i)
    {
        String text = TextUtils.nonNull(GlobalState.getString(1157));
        if(StringUtil.isLabel(956, s1))
        {
            int result = GlobalState.getCurrentEntry().sendText(text);
            if(0 != result)
            {
                ActionRouter.back();
                return CommandDispatcher.reportError(result);
            }
            GlobalState.putInt(1300, 0);
            GlobalState.remove(1157);
        } else
        if(StringUtil.isLabel(373, s1))
        {
            GlobalState.put(1157, StreamSession.resetBuffer().append(GlobalState.getString(1158)));
        } else
        if(StringUtil.isLabel(374, s1))
        {
            GlobalState.put(1158, text);
            GlobalState.putFlag(1304, true);
        }
        switch(i)
        {
        case 93: // ']'
        case 123:
        case 95:
        case 94:
            break;

        default:
            ActionRouter.back();
            break;
        }
        return 0;
    }

    public static final void updateTrafficCounters()
    {
        int period = GlobalState.getInt(1355);
        Config config = GlobalState.getActiveConfig();
        int sent;
        int received;
        if(config != null)
        {
            setTrafficSlot(1207, sent = config.getTraffic(period, 0));
            setTrafficSlot(1206, received = config.getTraffic(period, 1));
            GlobalState.putInt(2947, 8);
            GlobalState.putInt(2954, 3);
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
            GlobalState.putInt(2947, 5);
            GlobalState.putInt(2954, 13);
        }
        formatTraffic((long)(sent + received));
        GlobalState.putInt(2945, period + 615);
        ScrollMenu menu = WindowManager.createMenu(2945);
        WindowManager.show(menu);
        GlobalState.clearRange(1206, 1214);
    }

    private static final void setTrafficSlot(int i, int j)
    {
        GlobalState.put(i, TextUtils.formatSize(j));
    }

    public static final int resetTraffic()
    {
        int period = GlobalState.getInt(1355);
        Config config = GlobalState.getActiveConfig();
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
        GlobalState.put(1208, StreamSession.newBuffer().append(cost / 100).append('.').append(TextUtils.twoDigits(cost % 100))
            .append(' ').append(GlobalState.getString(117)));
    }

    public static final void parseServerReply()
    {
        boolean notify = GlobalState.getFlag(1350);
        Object reply = ((Object[])GlobalState.get(1149))[0];
        if(!(reply instanceof Integer))
        {
            try
            {
                StringBuffer version = StreamSession.newBuffer();
                StringBuffer link = StreamSession.newBuffer();
                ByteBuffer data = (ByteBuffer)reply;
                int c;
                while(data.length > 0 && 32 != (c = data.readByte()))
                    version.append((char)c);
                while(data.length > 0 && 32 != (c = data.readByte()))
                    link.append((char)c);
                GlobalState.put(1163, version);
                GlobalState.put(1164, link);
                if(versionNumber(GlobalState.getString(1252)) >= versionNumber(GlobalState.getString(1163)))
                    throw new Throwable();
                WindowManager.show(WindowManager.createMenu(2810));
                return;
            }
            catch(Throwable throwable)
            {
                if(notify)
                    CommandDispatcher.alert(603);
                return;
            }
        }
        if(notify)
        {
            MainController.onStop();
            CommandDispatcher.alert(((Integer)reply).intValue());
        }
    }

    public static final int returnStoredText()
    {
        GlobalState.copy(1125, 1164);
        return 0;
    }

    public static final void clearReplyFields()
    {
        GlobalState.remove(1163);
        GlobalState.remove(1164);
        GlobalState.remove(1149);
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
        Object obj = GlobalState.get(1163);
        if(obj instanceof ByteBuffer)
            return;
        int result = ((FileEntry)GlobalState.getCurrentEntry()).open((String)obj);
        if(0 != result)
            CommandDispatcher.alert(result);
    }

    public static final int handleSettingsResult(ScrollMenu menu)
    {
        Object result = ContactData.takeResult();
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
            EntryBase entry = GlobalState.getReplyEntry();
            if(entry != null)
            {
                entry.sendText((String)result);
                return 40;
            }
            StreamSession.showNotice(0);
            return 4;
        }
        Object progress = ContactData.takeProgress();
        if(progress != null && ((ContactItem)menu.items.firstElement()).label.indexOf(progress.toString()) < 0)
        {
            menu.setStatus(progress, 657);
            Action.dirty = true;
        }
        return 0;
    }

    public static final void clearEditFields()
    {
        GlobalState.remove(1171);
        GlobalState.remove(1219);
    }

    public static final void resetClock()
    {
        CommandDispatcher.timers[4] = 0L;
        lastMinute = -1;
        statusIndex = 0;
        GlobalState.remove(1141);
        updateClock();
    }

    public static final void updateClock()
    {
        if(!CommandDispatcher.elapsed(4, 1000L))
            return;
        Calendar calendar = GlobalState.getCalendar();
        int min = calendar.get(12);
        if(min != lastMinute) {
            String hours = TextUtils.twoDigits(calendar.get(11));
            String formatted = StreamSession.toText(StreamSession.newBuffer()
                .append(hours)
                .append(':')
                .append(TextUtils.twoDigits(min)));

            GlobalState.put(1141, formatted);
            statusIndex = GlobalState.getFont(1).measure(formatted);
            lastMinute = min;
            Action.dirty = true;
        }
    }

    public static final ByteBuffer parseHeader(ByteBuffer packet)
    {
        int flags = packet.peekShort(10);
        packet.skip(16);
        if((flags >> 15 & 1) == 1)
        {
            packet.skip(packet.readShort());
        }
        return packet.slice();
    }

    public static final ByteBuffer createBuffer(ByteBuffer packet, int length)
    {
        return (new ByteBuffer()).copyFrom(packet, length);
    }

    public static final boolean isTypeFour(ByteBuffer packet)
    {
        return packet.readAt(1) == 4;
    }

    public static final boolean isTypeOne(ByteBuffer packet)
    {
        return packet.readAt(1) == 1;
    }

    public static final boolean isTypeTwo(ByteBuffer packet)
    {
        return packet.readAt(1) == 2;
    }

    // Scans type-length blocks for the given type and returns a copy of its payload.
    public static final byte[] findBlock(ByteBuffer packet, int blockType)
    {
        int size = packet.length;
        int blockLen;
        for(int offset = 0; offset + 4 <= size; offset += blockLen + 4)
        {
            int type = packet.peekShort(offset);
            blockLen = packet.peekShort(offset + 2);
            if(blockLen < 0 || blockLen > size - offset - 4)
                return null;
            if(type == blockType)
                return packet.copyTo(new byte[blockLen], offset + 4);
        }
        return null;
    }

    public static final int findSizeBlock(ByteBuffer packet)
    {
        int size = packet.length;
        int blockLen;
        for(int offset = 0; offset + 4 <= size; offset += blockLen + 4)
        {
            int type = packet.peekShort(offset);
            blockLen = packet.peekShort(offset + 2);
            if(blockLen < 0 || blockLen > size - offset - 4)
                return -1;
            if(type == 8 && blockLen == 2)
                return packet.peekShort(offset + 4);
        }
        return -1;
    }

    public static final ByteBuffer buildHeaderPacket(ClientSession session, int moduleCode)
    {
        return new ByteBuffer()
            .writeByte(42)
            .writeByte(moduleCode)
            .writeShort(session.sequence())
            .writeShort(0);
    }

    public static final ByteBuffer buildNamePacket(ClientSession session, String name)
    {
        int requestId;
        return session.track(TextUtils.array(CommandDispatcher.request(session, 4872, new ByteBuffer()
                .writeLString(name)
                .writeShort(requestId = session.nextRequestId())
                .writeShort(0)
                .writeShort(1)
                .writeShort(0)),
            CommandDispatcher.boxInteger(4),
            name,
            CommandDispatcher.boxInteger(requestId)));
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
            session.send(CommandDispatcher.groupListPacket(session));
        }
        else
        {
            StreamSession.onAddGroupFailed(info, errorCode);
        }
        return true;
    }

    public static final ByteBuffer buildStatePacket(ClientSession session)
    {
        return buildHeaderPacket(session, 1).writeInt(1).finish();
    }

    public static final ByteBuffer buildUserPacket(ClientSession session, String uin)
    {
        int moduleCode = 5894;
        return CommandDispatcher.request(session, moduleCode,
            new ByteBuffer()
                .writeShort(1)
                .writeUin(uin));
    }

    public static final ByteBuffer buildBytesPacket(ClientSession session, byte[] data)
    {
        return buildHeaderPacket(session, 1)
            .writeInt(1)
            .writeShort(6)
            .writeShort(data.length)
            .write(data)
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
            .writeInt(0x502c)
            .finish();
    }

    public static final ByteBuffer buildTextPacket(ClientSession s, ByteBuffer data)
    {
        int receiverUin = 5890;
        int textTlvId = 37;

        data.skip(16);
        String nick = s.getNick();
        if(nick.length() > 8) {
            nick = StringUtil.substringTo(nick, 8);
        }

        int len = data.readShort();
        byte[] message = data.read(new byte[len], 0, len);

        return CommandDispatcher.request(s, receiverUin,
            new ByteBuffer()
                .writeShort(1)
                .writeUin(s.login)
                .writeShort(textTlvId)
                .appendBlock(new ByteBuffer()
                    .write(message)
                    .append(nick)
                    .appendText(1708097)
                    .pack()));
    }

    private static final ByteBuffer buildJobPacket(ClientSession session, MailContact contact, String subject, long messageId)
    {
        int moduleCode = 1030;
        return CommandDispatcher.request(session, moduleCode,
            new ByteBuffer()
                .writeLong(messageId)
                .writeShort(1)
                .writeString8(contact.uin)
                .writeShort(2)
                .appendBlock(new ByteBuffer()
                    .writeShort(5 * 256 + 1)
                    .writeShort(1)
                    .writeByte(1)
                    .writeShort(256 + 1)
                    .appendBlock(new ByteBuffer()
                        .writeShort(2)
                        .writeShort(0)
                        .writeText(subject)))
                .writeShort(3)
                .writeShort(0)
                .writeShort(6)
                .writeShort(0));
    }

    public static final ByteBuffer buildMailPacket(ClientSession session, MailContact contact, String subject, long messageId)
    {
        if(contact.usesNewFormat())
        {
            return buildJobPacket(session, contact, subject, messageId);
        }
        boolean isUnicode = contact.unicode;
        int flag = isUnicode ? 1 : 0;
        ByteBuffer packet = new ByteBuffer()
            .writeLong(messageId)
            .writeShort(1)
            .writeString8(contact.uin);

        ByteBuffer body = new ByteBuffer();
        if(flag == 1)
        {
            body.writeShort(2).writeShort(0).writeText(subject);
        }
        else
        {
            body.writeIntLE(0).writeAscii(subject);
        }

        int bodySize = body.length;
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
        packet.writeShort(256 + 1).appendBlock(body);

        packet.writeShort(6).writeShort(0);
        packet.writeShort(45).writeShort(2).writeShort(208);
        packet.writeShort(3).writeShort(0);
        return CommandDispatcher.request(session, 1030, packet);
    }

    public static final ByteBuffer buildRemovePacket(ClientSession session, MailContact contact)
    {
        return session.track(TextUtils.array(CommandDispatcher.request(session, 4874, contact.encode(2, contact.name, contact.groupId)),
            CommandDispatcher.boxInteger(5), contact));
    }

    public static final boolean handleRemoveCall(ClientSession session, int errorCode, Object[] info)
    {
        if(errorCode == 0)
        {
            session.removeContact((MailContact)info[2]);
            session.send(CommandDispatcher.contactListPacket(session));
        }
        else
        {
            StreamSession.onRemoveFailed(info, errorCode);
        }
        return true;
    }

    public static final ByteBuffer buildItemPacket(ClientSession session, ItemGroup group)
    {
        return session.track(TextUtils.array(CommandDispatcher.request(session, 4874, group.encode(group.name, -1, -1)),
            CommandDispatcher.boxInteger(2), group));
    }

    public static final boolean handleDeleteCall(ClientSession session, int errorCode, Object[] info)
    {
        if(errorCode == 0)
        {
            session.removeGroup((ItemGroup)info[2]);
            session.send(CommandDispatcher.groupListPacket(session));
        }
        else
        {
            StreamSession.onRemoveFailed(info, errorCode);
        }
        return true;
    }

    public static final ByteBuffer buildNamedPacket(ClientSession s, MailContact contact, String name)
    {
        return s.track(TextUtils.array(CommandDispatcher.request(s, 4873, contact.encode(3, name, contact.groupId)),
            CommandDispatcher.boxInteger(0), contact, name));
    }

    public static final boolean handleRenameCall(int errorCode, Object[] info)
    {
        if(errorCode == 0)
        {
            ((MailContact)info[2]).setName((String)info[3]);
        }
        else
        {
            StreamSession.onRenameFailed(info, errorCode);
        }
        return true;
    }

    public static final ByteBuffer buildGroupPacket(ClientSession session, ItemGroup group, String name)
    {
        return session.track(TextUtils.array(CommandDispatcher.request(session, 4873, group.encode(name, -1, -1)),
            CommandDispatcher.boxInteger(1), group, name));
    }

    public static final boolean handleGroupCall(int errorCode, Object[] info)
    {
        if(errorCode == 0)
        {
            ((ItemGroup)info[2]).setName((String)info[3]);
        }
        else
        {
            StreamSession.onRenameFailed(info, errorCode);
        }
        return true;
    }

    public static final Object[] buildAuthCall(AuthFlow authFlow)
    {
        Object[] result = TextUtils.array(authFlow, new ByteBuffer(), null);
        result[2] = new UploadTask(result);
        new Command2(29, result);
        return result;
    }

    public static final void runUploadLoop(Object[] context)
    {
        while(true)
        {
            ((AuthFlow)context[0]).handle(((UploadTask)context[2]).next());
        }
    }

    public static final void appendSafely(Object[] context, ByteBuffer data)
    {
        if(data != null)
        {
            ByteBuffer source = (ByteBuffer)context[1];
            synchronized(source)
            {
                source.appendBuffer(data);
                data.clear();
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
                int remaining = buffer.length;
                if(remaining > 0)
                {
                    int byte0 = buffer.peekUnsigned(0);
                    if((byte0 & 0x80) == 0)
                        return buffer.readByte();
                    if(remaining == 1)
                        continue;
                    int byte1 = buffer.peekUnsigned(1);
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
        GlobalState.putInt(2, 0);
        GlobalState.putInt(3, 0);
        GlobalState.putInt(10, 0);
        GlobalState.putInt(11, 0);
        GlobalState.putInt(18, 0);
        GlobalState.putInt(19, 0);
        GlobalState.putInt(26, 0);
        GlobalState.putInt(27, 0);
    }

    public static final void setModeA(Config config, int value)
    {
        config.setPeriod(rollTrafficPeriod());
        config.addSent(value);
        GlobalState.addInt(2, value);
        GlobalState.addInt(4, value);
        GlobalState.addInt(6, value);
        GlobalState.addInt(8, value);
        GlobalState.addInt(293, value);
    }

    public static final void setModeB(Config config, int value)
    {
        config.setPeriod(rollTrafficPeriod());
        config.addReceived(value);
        GlobalState.addInt(3, value);
        GlobalState.addInt(5, value);
        GlobalState.addInt(7, value);
        GlobalState.addInt(9, value);
        GlobalState.addInt(294, value);
    }

    public static final void setModeAFromPacket(Config config, ByteBuffer packet)
    {
        setModeA(config, packet.length);
    }

    public static final void setModeBFromPacket(Config config, ByteBuffer packet)
    {
        setModeB(config, packet.length);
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
        GlobalState.putInt(idx, 0);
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
        int status = GlobalState.getPeriod();
        int oldStatus = GlobalState.getInt(1);
        if(status != oldStatus)
        {
            int i = 0;
            do
            {
                if(i >= 4)
                    break;
                int base = i << 3;
                GlobalState.putInt(base + 4, 0);
                GlobalState.putInt(base + 5, 0);
                if(status >>> 8 != oldStatus >>> 8)
                {
                    GlobalState.putInt(base + 6, 0);
                    GlobalState.putInt(base + 7, 0);
                }
                i++;
            } while(true);
            GlobalState.putInt(1, status);
        }
        return status;
    }

    public static final Object[] buildEventArgs(int eventCode, Object eventName, int errorCode, ByteBuffer eventBuffer)
    {
        Object source1 = CommandDispatcher.boxInteger(eventCode);
        Object source2 = CommandDispatcher.boxInteger(errorCode);
        String message = eventName.toString();
        return TextUtils.array(source1, source2, message, eventBuffer);
    }

    private static final Object[] buildErrorArgs(int errorCode, int prefixIndex, Object exception)
    {
        String prefix = GlobalState.getString(prefixIndex);
        return buildEventArgs(errorCode, StreamSession.newBuffer().append(prefix).append(GlobalState.getString(796)).append(exception), 0, null);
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
            return StringUtil.decode((ByteBuffer)call[3]);
        }
        catch(Throwable exception)
        {
            return null;
        }
    }

    public static final void clearMedia()
    {
        GlobalState.put(1131, StreamSession.newVector());
    }

    public static final void pruneMedia()
    {
        int now = GlobalState.getInt(1385);
        Vector vector = GlobalState.getVector(1131);
        for(int index = vector.size(); --index >= 0;)
        {
            EntryBase entry = (EntryBase)vector.elementAt(index);
            if(TextUtils.abs(now - entry.lastSeen) > 10000)
            {
                untrackEntry(entry);
            }
        }
    }

    public static final void trackEntry(EntryBase entry)
    {
        untrackEntry(entry);
        GlobalState.getVector(1131).addElement(entry);
        entry.startTimer();
    }

    public static final void untrackEntry(EntryBase entry)
    {
        entry.stopTimer();
        TextUtils.removeElement(GlobalState.getVector(1131), entry);
        Action.listDirty = true;
    }

    // Finds the newest pending call registered for the receiver, runs its handler and drops it.
    public static final void dispatchResponse(Session session, ByteBuffer packet, int receiverId)
    {
        int packetId = packet.readInt();
        Vector callbacks = session.pendingCalls;
        int length = TextUtils.sizeOf(callbacks);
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
            Session.onProfileReply(packetId, entry);
            break;

        case 1:
            Session.onStatusReply(packetId, entry);
            break;

        case 2:
            session.onInfoReply(packetId, entry);
            break;

        case 3:
            session.onDetailsReply(packetId, entry);
            break;

        case 4:
            StringUtil.onSearchReply(session, packetId, entry);
            break;

        case 5:
            StringUtil.onDataReply(session, packetId, entry, packet);
            break;

        case 6:
            Session.onAckReply(packetId, entry);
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
            Session.onErrorReply(packetId, entry);
            break;

        case 12:
            session.onPermitReply(packetId, entry);
            break;

        case 13:
            StreamSession.onSettingsReply(session, packetId, packet);
            break;

        case 15:
            StringUtil.onPacketReply(session, packetId, entry, packet);
            break;

        case 16:
            StreamSession.onMetaReply(session, packetId, packet);
            break;

        default:
            break;
        }
        callbacks.removeElementAt(length);
    }

    public static final int mapStatusCode(int position, String reason, String url)
    {
        int result = mapStatusIndex(position, reason);
        if(TextUtils.isExternal(url))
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
                if(GlobalState.getString(1121).equals(source))
                    return 160;
                if(GlobalState.getString(1120).equals(source))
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
        String token = GlobalState.getString(1225);
        RecordList record = GlobalState.getSession().getRecord(GlobalState.getInt(1360)).find(token);
        ScrollMenu menu = WindowManager.createMenu(4382);
        for(int i = 0; i < record.entries.length; i++)
        {
            Object[] item = (Object[])record.entries[i];
            menu.add(ContactItem.create().setText(ContactData.format((String)item[1])));
        }

        if(record.entries.length > 1)
        {
            menu.add(ContactItem.create().setText(GlobalState.getString(844)));
        }

        WindowManager.show(menu);
    }

    public static final int storeIndexOf(Object item)
    {
        GlobalState.putInt(1402, WindowManager.current().items.indexOf(item));
        return 0;
    }

    public static final void showAttachMenu()
    {
        StreamSession.showWaitScreen(58, 408);
        buildPendingConfig();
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
            GlobalState.getSession().getRecord(sessionIndex).state = 2;
            ActionRouter.back();
            return 41;
        }
        return 0;
    }

    private static final void buildPendingConfig()
    {
        ByteBuffer params = new ByteBuffer().appendText(527697).appendNumber(GlobalState.getInt(1360)).appendText(658833)
            .append(GlobalState.getString(1172));
        MainController.startRequest(HttpCache.post(new ByteBuffer().appendText(2230625).appendText(1313508).appendText(461792)
            .appendText(1182186).build(), params));
    }

    public static final void showAccountMenu()
    {
        PagingController.reset();
        ScrollMenu menu = WindowManager.createMenu(3418);
        Session session = GlobalState.getSession();
        menu.add(session.rootItem());
        Enumeration enumeration = session.records.elements();
        while(enumeration.hasMoreElements())
        {
            ItemRecord record = (ItemRecord)enumeration.nextElement();
            if(record.id != 500003 && record != session.getRecord(-1))
                menu.add(record.menuItem());
        }

        int accountIndex = GlobalState.getInt(1398);
        if(-1 == accountIndex && accountIndex != 0)
        {
            menu.selectedIndex = 1;
        } else
        {
            menu.selectedIndex = accountIndex;
        }

        WindowManager.show(menu);
        if(consumeAutoSelect())
        {
            GlobalState.putInt(1360, 0);
            CommandDispatcher.reloadAccounts();
        }
    }

    public static final int storeSelectedAccount(Object data)
    {
        if(!(data instanceof ItemRecord))
        {
            return 12;
        }
        ItemRecord record = (ItemRecord)data;
        GlobalState.remove(1224);
        GlobalState.putInt(1360, record.id);
        ItemRecord current = GlobalState.getSession().getRecord(record.id);
        current.items.removeAllElements();
        if(current.children().size() == 0)
        {
            current.loaded = true;
        }
        return 0;
    }

    public static final int showLoggedInMenu()
    {
        GlobalState.getSession().accountsShown = true;
        GlobalState.putInt(1358, 38);
        return 0;
    }

    public static final int selectAccount()
    {
        ScrollMenu menu = WindowManager.current();
        ContactItem entry = menu.getSelected();
        GlobalState.putInt(1398, menu.items.indexOf(entry));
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
        String info = GlobalState.getString(2230625);
        MainController.startRequest(HttpCache.get(StreamSession.newBuffer().append(info).append(GlobalState.getString(1509972))));
    }

    public static final void handleSendKey()
    {
        GlobalState.remove(1149);
        Session session = GlobalState.getSession();
        if(TextUtils.sizeOf(session.records) != 0 && !session.accountsShown)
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
            GlobalState.getSession().setAccounts(MainController.readAccounts());
            return count;
        }
        return 0;
    }

    private static final void buildShareOptions()
    {
        String base = GlobalState.getString(2230625);
        MainController.startRequest(HttpCache.fetch(StreamSession.newBuffer().append(base)
            .append(GlobalState.getString(1116779))
            .append(GlobalState.getString(527320))
            .append(GlobalState.getString(592955))
            .append(GlobalState.getString(1182186))
            .append(GlobalState.getString(461892))
            .append(GlobalState.getString(65642))));
    }

    private static boolean consumeAutoSelect()
    {
        int index = 1359;
        boolean flag = GlobalState.getFlag(index);
        GlobalState.putInt(index, 0);
        return flag;
    }

    public static final void buildAccountList()
    {
        GlobalState.setSelection(null);
        ScrollMenu menu = WindowManager.createMenu(3408);
        Session session = null;
        Vector accounts = ContactRoster.sessions();
        int size = TextUtils.sizeOf(accounts);
        if(size > 0)
        {
            for(int i = 0; i < size; i++)
            {
                session = Session.sessionAt(accounts, i);
                menu.add(session.menuItem());
            }
        } else
        {
            menu.selectable = false;
            menu.addText(454);
        }
        StreamSession.recycle(accounts);
        WindowManager.showRoot(menu);
        IconPainter.clear();
        IconPainter.set(36, (Config)null);
        GlobalState.putInt(1359, 1);
        if(size == 1)
        {
            GlobalState.setSelection(session);
            GlobalState.putInt(1358, 38);
            handleSendKey();
        }
    }

    public static final int selectByIndex(Object index)
    {
        if(index == null)
            return -1;
        GlobalState.putInt(1358, 38);
        GlobalState.setSelection(index);
        GlobalState.putInt(1359, 1);
        return 0;
    }

    public static final void handleMenuOpen()
    {
        StreamSession.showWaitScreen(82, GlobalState.getFlag(1401) ? 744 : 743);
        buildFinalSteps();
    }

    public static final int handleMenuResult(ScrollMenu data)
    {
        Object result = QueryTask.takeResult();
        if(result != null)
        {
            String dataString = (String)result;
            if(StringUtil.sameText(dataString, GlobalState.getString(464996)))
                return 190;
            if(!StringUtil.isLabel(268125, dataString))
            {
                GlobalState.put(1173, dataString);
                CommandDispatcher.showResult();
                return 0;
            }
            return 83;
        }
        result = QueryTask.takeProgress();
        if(result != null && ((ContactItem)data.items.firstElement()).label.indexOf(result.toString()) < 0)
        {
            data.setStatus(result, GlobalState.getFlag(1401) ? 744 : 743);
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
        if(!StringUtil.imagesEnabled())
            return;
        GlobalState.remove(1237);
        if(!GlobalState.getFlag(235))
            return;

        StreamSession stream = null;
        try
        {
            CommandDispatcher.acquire(2);
            ByteBuffer data = new ByteBuffer();
            stream = MainController.openStream(GlobalState.getString(234));
            stream.readInto(data, (int)stream.getLength());
            Image image = data.toImage();

            int height = GlobalState.getInt(1383);
            int imageHeight = image.getHeight();
            int imageWidth = image.getWidth();
            int width = GlobalState.getInt(1382);
            if(imageWidth == width && imageHeight == height)
            {
                GlobalState.put(1237, image);
            } else
            {
                Image tiled = Image.createImage(width, height);
                Graphics g = tiled.getGraphics();
                for(int x = 0; x < width; x += imageWidth)
                {
                    for(int y = height; y >= 0; y -= imageHeight)
                        g.drawImage(image, x, y - imageHeight, 20);
                }
                GlobalState.put(1237, tiled);
            }
        }
        catch(Throwable ignored) { }
        finally
        {
            MainController.close(stream);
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
                    if(((Group)v.elementAt(low)).compareTo(v.elementAt(high)) > 0)
                    {
                        TextUtils.swap(v, low, high);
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
            if(((Group)v.elementAt(start)).compareTo(v.elementAt(end)) > 0)
            {
                TextUtils.swap(v, start, end);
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
                        TextUtils.swap(items, k, j);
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
                    TextUtils.swap(items, start, end);
                }
                return;
            }
        }
    }

    private static final int compareStrings(Vector vector, int i, int j)
    {
        String s1 = TextUtils.stringAt(vector, i);
        boolean flag = StringUtil.isMarked(s1);
        String s2 = TextUtils.stringAt(vector, j);
        boolean flag1 = StringUtil.isMarked(s2);
        if(flag != flag1) {
            int result = flag ? -1 : 1;
            return result;
        }
        return s1.compareTo(s2);
    }

    public static final void startWorkers()
    {
        GlobalState.put(1235, StreamSession.newVector());
        GlobalState.put(1236, StreamSession.newVector());
        new Command2(3);
    }

    public static final void stopWorkers()
    {
        Vector vector = GlobalState.getVector(1235);
        if(vector == null)
            return;
        synchronized(vector)
        {
            GlobalState.remove(1235);
        }
    }

    public static final void addWorker(Worker worker)
    {
        Vector vector = GlobalState.getVector(1235);
        if(vector == null)
            return;
        synchronized(vector)
        {
            vector.addElement(MainController.prepare(worker));
        }
    }

    public static final void removeWorker(Worker worker)
    {
        Vector vector = GlobalState.getVector(1235);
        if(vector == null)
            return;
        synchronized(vector)
        {
            TextUtils.removeElement(vector, worker);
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
                Worker worker;
                synchronized(vector)
                {
                    if(i >= vector.size())
                        break;
                    worker = (Worker)vector.elementAt(i);
                }
                worker.poll();
                i++;
            }
            Vector closing = GlobalState.getVector(1236);
            if(closing != null)
            {
                synchronized(closing)
                {
                    MainController.close((Connection)TextUtils.pop(closing));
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
        if(GlobalState.getFlag(1318))
        {
            Config config = GlobalState.getActiveConfig();
            LoginFields.login = config.login;
            LoginFields.password = config.password;
            AccountDefaults.login = config.login;
        }
        if(GlobalState.getFlag(1279))
        {
            GlobalState.putInt(4406, 857);
        }
        ScrollMenu menu = WindowManager.createMenu(4406);
        WindowManager.show(menu);
        if(!GlobalState.getFlag(1279))
        {
            menu.add(ContactItem.createChoice().setIcon(-1).setCaption(GlobalState.getString(855), 5, 0).setData(new Integer(0)));
            menu.addText(858);
            menu.add(ContactItem.createChoice().setIcon(-1).setCaption(GlobalState.getString(859), 5, 0).setData(new Integer(1)));
            menu.add(ContactItem.createChoice().setIcon(-1).setCaption(GlobalState.getString(860), 5, 0).setData(new Integer(2)));
        }
        GlobalState.putFlag(1279, false);
        GlobalState.putInt(4406, 853);
    }

    public static final int checkDialogState(ScrollMenu menu)
    {
        StreamSession.finishEditing();
        if(menu.getCommand() == 14)
            return 76;
        else
            return 0;
    }


    public static final int handleLegalMenu(ScrollMenu s)
    {
        String language = "cz";
        int n = ((Integer)s.getSelected().data).intValue();
        switch (n)
        {
            case 0: // '\0'
                return 76;

            case 1: // '\001'
                GlobalState.put(1125, "http://www.icq.com/legal/eula/".concat(language));
                return 0;

            case 2: // '\002'
                GlobalState.put(1125, "http://www.icq.com/legal/privacypolicy/".concat(language));
                return 0;

            default:
                return 0;
        }
    }
}
