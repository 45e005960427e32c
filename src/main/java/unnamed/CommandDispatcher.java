package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

public final class CommandDispatcher
{
    public static boolean pending = false;
    public static boolean active = false;
    public static Connection session;
    private static String hostName;
    private static String userId;
    private static String authToken;
    public static Connection currentForm;
    public static Object lock;
    public static Integer[] smallIntegers;
    public static Boolean booleanTrue;
    public static Boolean booleanFalse;
    public static long[] deadlines;
    private static Connection mainForm;

    public static final void setCredentials(final String host, final String sn, final String password) {
        CommandDispatcher.hostName = host;
        CommandDispatcher.userId = sn;
        CommandDispatcher.authToken = password;
        CommandDispatcher.pending = false;
        CommandDispatcher.active = false;
    }

    public static final void connect() {
        CommandDispatcher.pending = false;
        CommandDispatcher.active = false;
        Protocol.sendLogin(CommandDispatcher.session, CommandDispatcher.session.loginMode, CommandDispatcher.hostName, CommandDispatcher.userId, CommandDispatcher.authToken);
    }

    public static final void sendReport() {
        final Batch screen = BufferPool.fillList(AppContext.createScreen(1790), Config2.getVector(1130));
        final MemberInfo member;
        if (null != (member = IconPainter.selected)) {
            screen.setTitle(member.getLabel());
        }
        AppContext.show(screen);
    }

    public static final int handleItem(final String s, final Object o) {
        if (StringUtil.matches(452, s)) {
            Lists.openFirst();
        }
        else {
            final int code;
            if (0 != (code = ((MemberInfo)o).activate())) {
                return handleError(code);
            }
        }
        return 4;
    }

    public static final void checkSlot() {
        String login = null;
        final boolean isConnection;
        if ((isConnection = Config2.currentMember() instanceof Connection) && null != (login = ((Connection)Config2.currentMember()).login) && 0 == login.length()) {
            login = null;
        }
        Config2.setFlag(1316, false);
        Config2.setFlag(1317, isConnection && null == login);
        if (isConnection && ((Connection)Config2.currentMember()).readOnly) {
            Config2.setFlag(1316, true);
            Config2.setFlag(1317, false);
        }
        AppContext.show(AppContext.createScreen(1758));
    }

    public static final int handleKeyPress(final int n) {
        if (198 == n) {
            Config2.setFlag(1279, true);
        }
        final MemberInfo memberInfo = Config2.currentMember();
        if (198 == n) {
            if (memberInfo.isBusy()) {
                return handleError(306);
            }
            Config2.setFlag(1318, true);
        }
        else {
            Config2.setFlag(1318, false);
        }
        if (Lists.isSingle() && 76 == n && memberInfo == Lists.primaryConnection()) {
            return 204;
        }
        return 0;
    }

    public static final void handleSelect() {
        int type;
        if ((type = Config2.currentMember().getType()) == 0) {
            StringUtil.openPrimary();
        }
        else if (1 == type) {
            showEntryForm();
        }
        else {
            ExifReader.showOther();
        }
    }

    public static final int readCount() {
        BufferPool.commitInput();
        if (Config2.currentMember() instanceof CounterItem) {
            return ((CounterItem)Config2.currentMember()).getCount();
        }
        return 0;
    }

    public static final void handleAction() {
        int type;
        if ((type = Config2.currentMember().getType()) == 0) {
            StringUtil.resetPrimary();
        }
        else if (1 == type) {
            resetSelection();
        }
        else {
            StringUtil.resetPrimary();
        }
    }

    public static final void appendResult(final Batch screen, final Object o) {
        if (Config2.currentMember().getType() == 0) {
            StringUtil.addPrimary(screen, o);
        }
    }

    private static Object collectInput() {
        if (Config2.currentMember().getType() == 0) {
            return StringUtil.collectPrimary();
        }
        return collectEntryFields();
    }

    private static void showEntryForm() {
        Config2.clear(1186);
        AppContext.show(AppContext.createScreen(2547));
    }

    public static final void resetSelection() {
        Config2.clearRange(1187, 1192);
        Config2.setInt(1335, 0);
    }

    private static String[] collectEntryFields() {
        return ArrayUtil2.of(ArrayUtil2.trim(Config2.getString(1186)), Config2.getString(Config2.getFlag(1335) ? 942 : 934), ArrayUtil2.trim(Config2.getString(1187)), ArrayUtil2.trim(Config2.getString(1188)), ArrayUtil2.trim(Config2.getString(1189)), ArrayUtil2.trim(Config2.getString(1190)), ArrayUtil2.trim(Config2.getString(1191)), ArrayUtil2.trim(Config2.getString(1192)));
    }

    public static final void showSplash() {
        AppContext.show(AppContext.createScreen(2513));
    }

    public static final int handleSpecial() {
        BufferPool.commitInput();
        final int code;
        if (0 != (code = Config2.currentProfile().submit(ArrayUtil2.trim(Config2.getString(1181)), ArrayUtil2.defaultValue()))) {
            return handleError(code);
        }
        return 0;
    }

    public static final void openSettings() {
        BufferPool.openDialog(180, 408);
        Config2.clearRange(1128, 1129);
        BufferPool.editProfile(Config2.currentProfile());
    }

    public static final int hasOptional() {
        return (null == Config2.getString(1128)) ? 0 : 147;
    }

    public static final void handleLocate() {
        AppContext.show(AppContext.createScreen(3288));
        if (Config2.getFlag(269)) {
            setBacklight(0);
        }
    }

    public static final void checkFirstSlot() {
        if (!StringUtil.isEnabled() || null == Config2.getString(829) || Config2.getFlag(273) || StringUtil.isRunning()) {
            clearSlots();
            return;
        }
        AppContext.show(AppContext.createScreen(4301));
    }

    public static final void showSearch() {
        AppContext.show(AppContext.createScreen(4301));
    }

    public static final int clearResult() {
        Config2.putInt(1125, 1181220);
        return BufferPool.commitInput();
    }

    public static final void clearSlots() {
        Config2.clearRange(826, 831);
    }

    public static final void showBack() {
        AppContext.show(AppContext.createScreen(3156));
    }

    public static final void resetState() {
        BufferPool.openDialog(57, 602);
        ExifReader.reset();
        StringUtil.reset();
    }

    public static final int hasToken() {
        return (null == ((Object[])Config2.getObject(1149))[0]) ? 0 : 59;
    }

    public static final void sendLogin() {
        Config2.clear(1195);
        BufferPool.openList(145, 599, ((Profile)Config2.currentContact().owner).findByName(selectedName()));
    }

    public static final int requestRefresh() {
        return (null == Config2.getObject(1195)) ? 0 : 96;
    }

    private static String selectedName() {
        Object value;
        if (null == (value = Config2.getObject(1215))) {
            return null;
        }
        if (value instanceof String) {
            return (String)value;
        }
        return ((Buddy)value).name;
    }

    public static final void openProfile() {
        ExifReader.prepareList();
        BufferPool.openList(150, 408, ((Buddy)Config2.currentContact()).details());
    }

    public static final int hasSelection() {
        return (null == Config2.getObject(1198)) ? 0 : 142;
    }

    public static final void handleResponse(final Object[] array) {
        Config2.put(1216, array[0]);
        final Object value = array[1];
        MainController.checkpoint();
        Config2.putString(1217, (String)value);
        AppContext.show(AppContext.createScreen(3200));
    }

    public static final int checkResult() {
        ((MemberInfo)Config2.getObject(1216)).activate();
        return 0;
    }

    public static final void clearResult2() {
        Config2.clearRange(1216, 1217);
    }

    public static final void showOpen() {
        BufferPool.showPrompt(128, StringUtil.format(629, (Object)Config2.currentContact().getName()));
    }

    public static final void showAlert() {
        BufferPool.showPrompt(11, StringUtil.format(637, (Object)Config2.currentContact().getName()));
    }

    public static final int handleStatus() {
        final int code;
        if (0 != (code = Config2.currentContact().runPrimaryAction())) {
            return handleError(code);
        }
        return 4;
    }

    public static final void handleRecord(final Object[] array) {
        Config2.setInt(3387, 108);
        Config2.putString(1223, (String)array[1]);
        final Profile profile = (Profile)array[0];
        profile.flagged = true;
        Config2.put(1161, profile);
        AppContext.show(AppContext.createScreen(3386));
        Config2.clear(1223);
    }

    public static final int handleRetry() {
        IconPainter.refresh();
        final Profile profile = (Profile)Config2.getObject(1161);
        ExifReader.closeEditor();
        Config2.select(profile);
        Config2.setInt(1358, 38);
        return 37;
    }

    public static final int handleLast() {
        IconPainter.refresh();
        final Profile profile;
        if (null != (profile = (Profile)Config2.getObject(1161))) {
            final boolean flagged = profile.flagged;
            Config2.select(profile);
        }
        return 0;
    }

    public static final void clearRecords() {
        clearQueue();
        Config2.clear(1161);
    }

    public static final void showFinal() {
        AppContext.show(AppContext.createScreen(3131));
    }

    public static final int handleCode(final int n) {
        if (54 == n) {
            final Buddy buddy;
            Config2.select((buddy = Config2.currentBuddy()).owner);
            DirectoryListing.open(buddy.name, (String)null, (String)null, (String)null);
            Navigator.back();
            Navigator.back();
        }
        else {
            Navigator.back();
            Navigator.back();
            ExifReader.refreshView();
        }
        return 0;
    }

    public static final void loadContacts() {
        final int count = Lists.count();
        Config2.setInt(2223, (count > 0) ? 2 : 12);
        Config2.setInt(2224, (count > 0) ? 520 : 2);
        Config2.setInt(2226, 12);
        Config2.setInt(2227, 2);
        Config2.setInt(2178, (count > 0) ? 21 : 18);
        Config2.setInt(3251, Config2.getInt(243));
        AppContext.show(AppContext.createScreen(2169));
    }

    public static final int checkPassword() {
        BufferPool.commitInput();
        if (Config2.getInt(3251) != Config2.getInt(243)) {
            IconPainter.reload();
        }
        return 0;
    }

    public static final void showDone() {
        BufferPool.openDialog(55, 630);
    }

    public static final int handleDone() {
        BufferPool.closeAll();
        ExifReader.clearCache();
        ArrayUtil2.reset();
        Config2.increment(292, 1);
        Group.rebuildAll();
        return 0;
    }

    public static final int setPosition(final int n, final int n2, final int n3) {
        Config2.setInt(3251, n);
        Config2.setInt(3259, n);
        Config2.setInt(3263, n2);
        Config2.setInt(3254, n3);
        return 49;
    }

    public static final void showWelcome() {
        AppContext.show(AppContext.createScreen(3248));
    }

    public static final int checkLicense() {
        BufferPool.commitInput();
        final int code;
        if (Config2.getInt(3254) == 4 && 0 != (code = Config2.currentProfile().lookup((Config2.getInt(3251) - 157 << 8) + 4))) {
            return handleError(code);
        }
        return 0;
    }

    public static final void openDetails() {
        final Contact contact = Config2.currentContact();
        final String name;
        BufferPool.openList(102, 600, ((null != (name = selectedName())) ? contact.owner.find((Object)name) : contact.defaultView()));
    }

    public static final int showTip() {
        return (null == ((Object[])Config2.getObject(1149))[2]) ? 0 : 106;
    }

    public static final void showEmpty() {
        Config2.clear(1195);
        BufferPool.openList(85, 599, Config2.currentContact().listView());
    }

    public static final int showList() {
        return (null == Config2.getObject(1195)) ? 0 : 96;
    }

    public static final void saveDetails() {
        final Operation operation;
        BufferPool.openList(107, 600, (operation = (Operation)Config2.getObject(1199)).getOwner().find((Object)operation.getKey()));
    }

    public static final int showOtherList() {
        return (null == ((Object[])Config2.getObject(1149))[2]) ? 0 : 106;
    }

    public static final void showNote() {
        AppContext.show(AppContext.createScreen(2356));
    }

    public static final int getLabel() {
        BufferPool.commitInput();
        final int code;
        if (0 != (code = Config2.currentMember().rename(ArrayUtil2.trim(Config2.getString(1174))))) {
            return handleError(code);
        }
        return 0;
    }

    public static final void showInfo() {
        Config2.put(1185, Config2.currentEntry().text);
        AppContext.show(AppContext.createScreen(2531));
    }

    public static final int handleNavigation() {
        BufferPool.commitInput();
        final int code;
        if (0 != (code = Config2.currentEntry().update(ArrayUtil2.trim(Config2.getString(1185))))) {
            return handleError(code);
        }
        return 0;
    }

    public static final void showThirdList() {
        AppContext.show(AppContext.createScreen(2286));
    }

    public static final void showGroups() {
        AppContext.show(AppContext.createScreen(3786).setTitle(Config2.getString(746 + Config2.currentView().getMode())));
    }

    public static final int handleSystem(final int n) {
        return Config2.currentView().handle(n);
    }

    public static final void showSettingsDialog() {
        Config2.setInt(1322, 1);
        Config2.setInt(3369, 31);
        AppContext.show(AppContext.createScreen(3368));
    }

    public static final int handleTab(final int n) {
        if (n != 165) {
            return 0;
        }
        if (!Lists.isSingle()) {
            return 198;
        }
        Config2.putString(1125, "http://www.icq.com/register");
        return 0;
    }

    public static final void showNotFound() {
        AppContext.show(AppContext.createScreen(4316));
    }

    public static final int handleExtra(final int n) {
        ((ChatContact)Config2.currentContact()).handleCommand(n);
        return 0;
    }

    public static final void showStartup() {
        AppContext.show(AppContext.createScreen(4278));
    }

    public static final long getTimeoutMillis() {
        switch (Config2.getInt(271)) {
            case 1: {
                return 15000L;
            }
            case 2: {
                return 30000L;
            }
            case 3: {
                return 60000L;
            }
            case 4: {
                return 300000L;
            }
            default: {
                return 4294967295L;
            }
        }
    }

    public static final void showContactList() {
        final Vector vector;
        if ((vector = Config2.currentMember().firstList()).size() > 0) {
            AppContext.show(BufferPool.fillList(AppContext.createScreen(3002), vector));
        }
        else {
            showErrorMessage(631);
        }
        BufferPool.releaseVector(vector);
    }

    public static final int handleOtherItem(final Object o) {
        final Contact contact;
        final int code;
        if (null != (contact = (Contact)o) && 0 != (code = contact.runPrimaryAction())) {
            return handleError(code);
        }
        return 0;
    }

    public static final void showDetailsOf() {
        final Vector vector;
        if ((vector = Config2.currentMember().secondList()).size() > 0) {
            AppContext.show(BufferPool.fillList(AppContext.createScreen(3012), vector));
        }
        else {
            showErrorMessage(631);
        }
        BufferPool.releaseVector(vector);
    }

    public static final int handleThirdItem(final Object o) {
        final Contact contact;
        final int code;
        if (null != (contact = (Contact)o) && 0 != (code = contact.toggleSecond())) {
            return handleError(code);
        }
        return 0;
    }

    public static final void showWarning() {
        AppContext.show(AppContext.createScreen(2457));
    }

    public static final void showAddContactMenu() {
        final Vector vector;
        if ((vector = Config2.currentMember().thirdList()).size() > 0) {
            AppContext.show(BufferPool.fillList(AppContext.createScreen(3022), vector));
        }
        else {
            showErrorMessage(631);
        }
        BufferPool.releaseVector(vector);
    }

    public static final int handleContactItem(final Object o) {
        final Contact contact;
        final int code;
        if (null != (contact = (Contact)o) && 0 != (code = contact.toggleFirst())) {
            return handleError(code);
        }
        return 0;
    }

    public static final void showDialog() {
        AppContext.show(AppContext.createScreen(1613));
    }

    public static final int handleInput(final int n) {
        if (n != 147 && n != 133 && n != 89) {
            return 0;
        }
        final Vector vector;
        final int count;
        if (0 == (count = ArrayUtil2.count(vector = Lists.collect()))) {
            return handleError(453);
        }
        if (1 == count) {
            Config2.select(vector.firstElement());
            return n;
        }
        return ExifReader.choose(vector, n, false);
    }

    public static final void showSettings() {
        AppContext.show(AppContext.createScreen(1511));
    }

    public static final int handleSystemKey(final int n) {
        if (n == 4) {
            AppContext.close();
        }
        else if (n == 137) {
            Navigator.back();
            Navigator.back();
        }
        return 0;
    }

    public static final void updateSettings() {
        final int count;
        Config2.setFlag(1307, (count = ArrayUtil2.count(Config2.getVector(1130))) > 0);
        Config2.setFlag(1306, count > 1);
        Config2.setFlag(1308, Lists.count() > 0);
        AppContext.show(AppContext.createScreen(1460));
    }

    public static final int handleTabKey(final int n) {
        final int count = ArrayUtil2.count(Config2.getVector(1130));
        if (n == 15) {
            if (0 == count) {
                return handleError(454);
            }
            if (1 == count) {
                Lists.openFirst();
                return 4;
            }
        }
        else if (n == 3) {
            return ExifReader.openItem(Lists.current());
        }
        if (n == 10) {
            return BufferPool.closeDialog();
        }
        return 0;
    }

    public static final void showPrevious() {
        AppContext.show(Config2.currentContact().buildMenu());
    }

    public static final int appendObject(final Object o) {
        if (null != o) {
            Config2.put(1157, BufferPool.inputBuffer().append(o));
        }
        return 0;
    }

    public static final int handleTextObject(final Object o) {
        return appendObject(o);
    }

    public static final void showHelpDialog() {
        final Batch screen = AppContext.createScreen(2800);
        final Object value;
        if ((value = ((Object[])Config2.getObject(1149))[2]) instanceof Image) {
            screen.add(Canvas2.wrap(new ImageItem((Image)value)));
        }
        else {
            MainController.checkpoint();
            screen.addText(((Integer)value).intValue());
        }
        AppContext.show(screen);
        Config2.clear(1149);
    }

    public static final void handleConfirm() {
        final Operation operation;
        final String error;
        if (null != (error = (operation = (Operation)Config2.getObject(1195)).getError())) {
            handleText(error);
        }
        else {
            Config2.setInt(2794, operation.hasFirst() ? 0 : 407);
            Config2.setInt(2794, operation.hasSecond() ? 0 : 407);
            AppContext.show(operation.buildScreen(2790));
        }
        Config2.setInt(2619, 102);
    }

    public static final int hasModalWindow() {
        if (((Operation)Config2.getObject(1195)).isFinished()) {
            return 130;
        }
        if (((Operation)Config2.getObject(1195)).hasFirst() || ((Operation)Config2.getObject(1195)).hasSecond()) {
            return -1;
        }
        return Config2.getInt(2619);
    }

    public static final void restoreSavedState() {
        Config2.put(1195, Config2.getObject(1196));
        Config2.clear(1196);
    }

    public static final void updateStatusIcons() {
        final Contact contact = Config2.currentContact();
        Config2.setInt(3065, contact.isFirstSet() ? 25 : 24);
        Config2.setInt(3070, contact.isSecondSet() ? 25 : 24);
        AppContext.show(AppContext.createScreen(3052));
    }

    public static final int handleAttempt(final int n) {
        final Contact contact = Config2.currentContact();
        switch (n) {
            case 0: {
                final int code;
                if (0 != (code = contact.toggleFirst())) {
                    return handleError(code);
                }
                return 4;
            }
            case 1: {
                final int code;
                if (0 != (code = contact.toggleSecond())) {
                    return handleError(code);
                }
                return 4;
            }
            default: {
                return 0;
            }
        }
    }

    public static final void hideProgress() {
        Config2.setInt(1322, 0);
        Config2.setInt(3369, 16);
        AppContext.show(AppContext.createScreen(3368));
    }

    public static final void showLoading() {
        AppContext.show(AppContext.createScreen(2242));
    }

    public static final void showLogin() {
        AppContext.show(AppContext.createScreen(2045));
    }

    public static final void handleFile(final Object o) {
        final Object value = ((Object[])((Canvas2)o).data)[0];
        MainController.checkpoint();
        notifyUser(((Integer)value).intValue(), false);
    }

    public static final void updateFilters() {
        final int count = Lists.count();
        Config2.setInt(1741, (count > 0) ? 0 : 12);
        Config2.setInt(1742, (count > 0) ? 56 : 3);
        AppContext.show(AppContext.createScreen(1707));
    }

    public static final void loadFilters() {
        BufferPool.openDialog(165, 409);
        Config2.put(1149, StringUtil.loadForm());
    }

    public static final int handleSpecialTwo() {
        final Object[] array;
        final Object o;
        if (null != (o = (array = (Object[])Config2.getObject(1149))[0])) {
            handleText(StringUtil.formatError(410, o));
            return 0;
        }
        if (null == array[3]) {
            return 0;
        }
        return StringUtil.submit(array);
    }

    public static final void showSecret() {
        BufferPool.openDialog(13, 409);
    }

    public static final int handleBack() {
        final Object[] array;
        final Object o;
        if (null != (o = (array = (Object[])Config2.getObject(1149))[0])) {
            handleText(StringUtil.formatError(410, o));
            return 0;
        }
        final String s;
        if ((null != (s = (String)array[20]) && 0 == ArrayUtil2.sizeOf((Object)s)) || null != array[3]) {
            return StringUtil.submit(array);
        }
        return 0;
    }

    public static final void showSummary() {
        BufferPool.showPrompt(77, StringUtil.format(545, (Object)Config2.currentMember().getId()));
    }

    public static final int showDetailsOfCurrent() {
        if (null != Config2.currentMember() && Config2.currentMember() instanceof Connection && ((Connection)Config2.currentMember()).login.equals(Config2.getString(300))) {
            Config2.putString(300, "");
        }
        final int code;
        if (0 != (code = Config2.currentMember().disconnect())) {
            return handleError(code);
        }
        return 25;
    }

    public static final void showAbout() {
        BufferPool.showPrompt(71, StringUtil.format(545, (Object)nameOf(Config2.values[1242])));
    }

    private static final String nameOf(final Object o) {
        if (o instanceof Group) {
            return ((Group)o).name;
        }
        return ((Contact)o).getName();
    }

    public static final int handleSpecialState() {
        final Object o;
        final int code;
        if (((o = Config2.values[1242]) instanceof Group) && 0 != (code = ((Group)o).delete())) {
            return handleError(code);
        }
        final int contactCode;
        if (o instanceof Contact && 0 != (contactCode = ((Contact)o).delete())) {
            return handleError(contactCode);
        }
        return 4;
    }

    public static final void startSession() {
        if ((CommandDispatcher.currentForm = (Connection)Config2.currentMember()).isBusy()) {
            Protocol.reset();
            showErrorMessage(306);
        }
        else {
            SignupState.step = -1;
            AppContext.show(AppContext.createScreen(4467));
        }
    }

    public static final int openConnect() {
        BufferPool.commitInput();
        SignupState.firstText = Config2.getString(1283);
        SignupState.secondText = Config2.getString(1284);
        SignupState.begin(CommandDispatcher.currentForm.address, CommandDispatcher.currentForm.port);
        return 206;
    }

    public static final void showConversation() {
        ExifReader.prepareList();
        BufferPool.openList(44, 601, Config2.currentMember().openWith(collectInput()));
    }

    public static final int getNextStep() {
        final int code;
        if (0 != (code = Config2.getInt(1351))) {
            return handleError(code);
        }
        return (null == Config2.getObject(1198)) ? 0 : 73;
    }

    public static final void showReport() {
        AppContext.show(AppContext.createScreen(3816));
    }

    public static final int handleCountCode(final int n) {
        Navigator.back();
        Config2.setInt(3819, n);
        return Config2.getInt(2619);
    }

    public static final void loadHistory() {
        final Batch screen = AppContext.createScreen(3190);
        final Contact contact;
        final Vector groups;
        final int size = (groups = (contact = Config2.currentContact()).owner.groups()).size();
        for (int j = 0; j < size; ++j) {
            final Group group;
            screen.add((group = (Group)groups.elementAt(j)).label(-1));
            if (group.contains(contact)) {
                screen.selectedIndex = j;
            }
        }
        AppContext.show(screen);
    }

    public static final int handleGroup(final Object o) {
        final Group group;
        final int code;
        if (null != (group = (Group)o) && 0 != (code = Config2.currentContact().moveTo(group))) {
            return handleError(code);
        }
        return 4;
    }

    public static final void loadFavorites() {
        final Batch screen = AppContext.createScreen(1667);
        for (int i = 0; i < 15; ++i) {
            screen.add(Config2.getString(i + 48));
        }
        AppContext.show(screen);
    }

    public static final int appendString(final String s) {
        Config2.put(1157, BufferPool.inputBuffer().append(s));
        return 0;
    }

    public static final int appendStringAlt(final String s) {
        return appendString(s);
    }

    public static final void loadRecent() {
        final Batch screen = AppContext.createScreen(3042);
        for (int i = 0; i < 15; ++i) {
            screen.add(Config2.getString(i + 48));
        }
        AppContext.show(screen);
    }

    public static final int appendSpacedString(final String s) {
        Config2.putString(1157, new StringBuffer().append((Object)BufferPool.inputBuffer()).append(s).toString());
        return 0;
    }

    public static final int appendSpacedStringAlt(final String s) {
        return appendSpacedString(s);
    }

    public static final void showFailure() {
        final Batch screen = AppContext.createScreen(1677);
        for (int i = 0; i < 15; ++i) {
            screen.add(Config2.getString(i + 48));
        }
        AppContext.show(screen);
    }

    public static final void showError() {
        final Batch screen = AppContext.createScreen(3032);
        for (int i = 0; i < 15; ++i) {
            screen.add(Config2.getString(i + 48));
        }
        AppContext.show(screen);
    }

    public static final int storeString(final String s) {
        BufferPool.store(s, Config2.getString(1157));
        return 0;
    }

    public static final void showLocked() {
        AppContext.show(AppContext.createScreen(2919));
    }

    public static final int handleCount(final int n) {
        Config2.setInt(1355, n);
        return 34;
    }

    public static final int handleError(final int n) {
        if (AppContext.current().kind == 8) {
            Navigator.back();
        }
        Config2.putInt(1173, n);
        return 112;
    }

    public static final void handleText(final String s) {
        MainController.mark();
        Config2.setInt(2345, 112);
        Config2.putString(1173, s);
        showMessage();
    }

    public static final void showErrorMessage(final int n) {
        Config2.setInt(2345, 112);
        Config2.putInt(1173, n);
        showMessage();
    }

    private static void showErrorScreen(final int n, final int n2) {
        Config2.setInt(2345, n);
        Config2.putInt(1173, n2);
        showMessage();
    }

    public static final void showMessage() {
        notifyEvent(5);
        AppContext.show(AppContext.createScreen(2344));
        Config2.clear(1173);
    }

    public static final void showNext() {
        AppContext.show(((Operation)Config2.getObject(1199)).buildScreen(2838));
        Config2.clear(1195);
        Config2.setInt(2619, 107);
    }

    public static final int showPrevious2() {
        if (((Operation)Config2.getObject(1199)).isFinished()) {
            return 130;
        }
        return Config2.getInt(2619);
    }

    public static final void showSubscribe() {
        AppContext.show(AppContext.createScreen(1898));
    }

    public static final void showCloseScreen() {
        BufferPool.confirm(10, 583);
    }

    public static final void resetAll() {
        Config2.setInt(217, 0);
        Config2.setInt(1356, 1);
        AppContext.restart();
    }

    public static final void saveAll() {
        Config2.setFlag(71, Config2.getFlag(218));
        Config2.storage().save();
        Config2.setInt(1356, 0);
        Config2.commit(true);
    }

    public static final Vector splitList(final String s) {
        MainController.mark();
        final Vector vector = BufferPool.obtainVector();
        final StringBuffer buffer = BufferPool.obtainBuffer();
        final int length = s.length();
        for (int i = 0; i <= length; ++i) {
            final char c = (i == length) ? ';' : s.charAt(i);
            if (c == ';' || c == ',' || c == ' ') {
                if (buffer.length() <= 0) {
                    continue;
                }
                vector.addElement(toPair(BufferPool.take(buffer, false)));
            }
            else {
                buffer.append(c);
            }
        }
        BufferPool.drain(buffer);
        return vector;
    }

    public static final void checkQueue() {
        Protocol.reset();
        if (ArrayUtil2.isEmpty(Config2.getString(300))) {
            Navigator.go(201);
        }
        else {
            Navigator.go(198);
        }
    }

    public static final void showRetry() {
        ExifReader.clearForm();
        AppContext.show(AppContext.createScreen(3264));
    }

    public static final int checkItemsEmpty() {
        BufferPool.commitInput();
        if (StringUtil.isInvalid(ArrayUtil2.trim(Config2.getString(1163)))) {
            return handleError(656);
        }
        return 0;
    }

    public static final void showSkip() {
        BufferPool.openDialog(45, 650);
        ChatContact.prepare();
    }

    public static final void disableAlerts() {
        BufferPool.confirm(23, 649);
    }

    public static final void enableAlerts() {
        BufferPool.openDialog(46, 650);
        ChatContact.prepare();
    }

    public static final int handleLookup() {
        return handleNumber(75);
    }

    public static final int handleNumber(final int n) {
        final Object result;
        if (null != (result = ChatContact.takeResult())) {
            if (result instanceof String) {
                handleText((String)result);
            }
            else {
                if (n == 75) {
                    MainController.open(result);
                }
                else if (n == 74) {
                    BufferPool.openObject(result);
                }
                return n;
            }
        }
        return 0;
    }

    public static final void enableAuto() {
        BufferPool.confirm(24, 648);
    }

    public static final void notifyEvent(final int n) {
        int n2 = 0;
        if (n == 1) {
            n2 = 2;
        }
        else if (n == 0) {
            n2 = 4;
        }
        else if (n == 3) {
            n2 = 6;
        }
        else if (n == 4) {
            n2 = 8;
        }
        else if (n == 5) {
            n2 = 10;
        }
        else if (n == 6) {
            n2 = 165;
        }
        notifyUser(Config2.getInt(n2 + 75), Config2.getFlag(n2 + 76));
    }

    private static void notifyUser(final int n, final boolean b) {
        if (Config2.getFlag(1293)) {
            if (b) {
                Config2.vibrate();
            }
            if (0 != n && !Config2.getFlag(89)) {
                if (throttle(8, 1000L)) {
                    MainController.play(n);
                }
            }
        }
    }

    public static final void disableAuto() {
        Config2.setInt(1293, 0);
    }

    public static final void enableAuto2() {
        Config2.setInt(1293, 1);
    }

    public static final int readByteAt(final Packet packet) {
        return packet.byteAt(6) << 24 | packet.byteAt(8) << 16 | packet.byteAt(7) << 8 | packet.byteAt(9);
    }

    public static final Packet buildPacket(final Connection connection, final int n, final Packet body) {
        return buildPacketWithBody(connection, n, body);
    }

    public static final Packet buildPacketWithBody(final Connection connection, final int n, final Packet body) {
        return ExifReader.newPacket(connection, 2).writeByte(n >> 8).writeByte(n & 0xFF).writeByte(0).writeInt(connection.nextSequence()).append(body).finish();
    }

    public static final Packet buildHeader(final Connection connection) {
        return ExifReader.newPacket(connection, 4);
    }

    public static final Packet buildNameRecord(final Connection connection, final long n, final String s) {
        return buildPacketWithBody(connection, 1035, new Packet().writeLong(n).writeByte(2).writeString(s).writeResource(3215327).writeWord(connection.localId()).writeResource(3215376));
    }

    public static final Packet buildEmpty(final Connection connection) {
        return buildPacketWithBody(connection, 4881, null);
    }

    public static final Packet buildAck(final Connection connection) {
        return buildPacketWithBody(connection, 4882, null);
    }

    public static final Packet buildSignature(final Connection connection) {
        return connection.send(ArrayUtil2.tag(buildPacketWithBody(connection, 4873, connection.capabilities()), integerOf(3)));
    }

    public static final Packet buildPrefs(final Connection connection) {
        final int slot;
        final Packet body = new Packet().writeByte(5).writeByte(64 + ((0 == (slot = connection.slot)) ? 0 : 16));
        int n = 4;
        while (--n >= 0) {
            body.writeResource(n + 763);
        }
        if (0 != slot) {
            body.write(Config2.bytes(767), slot - 1 << 4, 16);
        }
        return buildPacketWithBody(connection, 516, body);
    }

    public static final void storeColorBytes(final byte b, final byte b2, final byte b3) {
        final byte[] bytes = Config2.bytes(766);
        bytes[13] = b;
        bytes[14] = b2;
        bytes[15] = b3;
    }

    public static final Packet buildMode(final Connection connection) {
        return buildPacketWithBody(connection, 258, new Packet().writeResource(5246863));
    }

    public static final Packet buildStatus(final Connection connection) {
        return buildPacketWithBody(connection, 1026, new Packet().writeResource(1052763));
    }

    public static final Packet buildContacts(final Connection connection) {
        return connection.send(ArrayUtil2.tag(buildPacketWithBody(connection, 286, new Packet().writeByte(6).writeByte(4).writeInt(0x10000000 | connection.localId()).writeResource(2690918)), integerOf(17)));
    }

    public static final Packet buildContactsShort(final Connection connection) {
        return connection.send(ArrayUtil2.tag(buildPacketWithBody(connection, 286, new Packet().writeByte(6).writeByte(4).writeInt(0x10000000 | connection.localId())), integerOf(17)));
    }

    public static final boolean applyMode(final Connection connection) {
        connection.sequenceLimit = (connection.sequence & 0xFFFF);
        return true;
    }

    public static final void handleIncomingAdd(final Connection connection, final Packet packet) {
        final long time = packet.readLong();
        packet.readShort();
        connection.onEvent(packet.readString(), time, 64);
    }

    public static final void handleIncomingUpdate(final Connection connection, final Packet packet) {
        final long time = packet.readLong();
        packet.readShort();
        connection.onEvent(packet.readString(), time, 128);
    }

    public static final void handleIncomingRemove(final Connection connection, final Packet packet) {
        final Contact contact;
        if (null != (contact = connection.findContact((Object)packet.readString()))) {
            contact.refresh();
        }
    }

    public static final void handleIncomingCode(final Connection connection, final Packet packet) {
        final String sender = packet.readString();
        final byte kind = packet.readByte();
        final String prefix = Config2.getString(380);
        connection.addMessage(sender, 0L, BufferPool.drain(BufferPool.obtainBuffer().append(prefix).append(Config2.getString((kind == 1) ? 381 : 382)).append(packet.readText())));
        if (1 == kind) {
            final Contact contact;
            if (null != (contact = connection.findContact((Object)sender))) {
                contact.refresh();
            }
        }
    }

    public static final void handleRequestWithCode(final Connection connection, final Packet packet) {
        final String sender = packet.readString();
        final Contact contact;
        if (null == (contact = connection.findContact((Object)sender)) || contact.isKnown()) {
            notifyEvent(3);
            connection.addMessage(sender, 0L, packet.readText());
        }
        else {
            connection.reply(BufferPool.describe(connection, sender));
        }
    }

    public static final void dispatchPacket(final Connection connection, final Packet packet) {
        packet.skip(6);
        while (packet.length > 0) {
            final int type = packet.readShort();
            final int size = packet.readShort();
            if (type == 9 && size == 2) {
                final int result;
                if (1 != (result = packet.readShort())) {
                    connection.onFailure(result);
                    return;
                }
                connection.onSuccess();
                return;
            }
            else {
                packet.skip(size);
            }
        }
        connection.onFailure(-1);
    }

    public static final void buildCodeMessage(final Connection connection, final Packet packet, final int n) {
        final String s = Config2.getString(378);
        BufferPool.report(BufferPool.obtainBuffer().append(s).append(1501).append('/').append(packet.readShort()).append(Config2.getString(379)));
        MainController.signal(connection, n);
    }

    public static final void handleKeyAction(final Connection connection) {
        connection.send(buildSessionPacket(connection));
    }

    private static Packet buildSessionPacket(final Connection connection) {
        return buildPacketWithBody(connection, 279, new Packet().writeInt(1245188));
    }

    public static final void dispatchPacketWaiting(final Connection connection, final Packet packet, final int n, final int n2) {
        MainController.dispatch(connection, packet, n, n2);
    }

    public static final void dispatchSimple(final Connection connection, final int n) {
        MainController.signal(connection, n);
    }

    public static final void dispatchPacketAlt(final Connection connection, final Packet packet, final int n, final int n2) {
        if (connection.state == 0) {
            connection.init();
        }
        MainController.dispatch(connection, packet, n, n2);
    }

    public static final void updateRecord(final Connection connection, final Packet packet, final int n) {
        final Vector queue;
        int i = (queue = connection.queue).size();
        while (--i >= 0) {
            final Object[] entry;
            final Object kind = (entry = (Object[])queue.elementAt(i))[1];
            MainController.checkpoint();
            if (((Integer)kind).intValue() == 17) {
                entry[0] = integerOf(n);
            }
        }
        MainController.deliver(connection, packet, n);
    }

    public static final void handleCodeAlt(final Connection connection, final Packet packet, final int n) {
        MainController.deliver(connection, packet, n);
    }

    public static final void readText(final Connection connection, final Packet packet) {
        packet.skip(10);
        final String sender = packet.readString();
        if (packet.readShort() == 0) {
            connection.reply(sender);
        }
        else {
            connection.reject(sender);
        }
    }

    public static final void readPlain(final Connection connection, final Packet packet) {
        connection.receive(packet.readString(), packet, false);
    }

    public static final void readPlainLong(final Connection connection, final Packet packet) {
        connection.receive(packet.readString(), packet, true);
    }

    public static final void readDefault(final Connection connection, final Packet packet) {
        connection.addMessage(packet.readString(), 0L, Config2.getString(377));
    }

    public static final void buildContactRootState() {
        Config2.put(1133, BufferPool.obtainVector());
    }

    public static final boolean hasContacts() {
        return 0 != Config2.getVector(1133).size();
    }

    public static final void enqueue(final Profile profile) {
        lightUp();
        dequeue(profile);
        if (Config2.getFlag(90)) {
            Config2.getVector(1133).addElement(profile);
        }
        IconPainter.update();
    }

    public static final void dequeue(final Profile profile) {
        ArrayUtil2.remove(Config2.getVector(1133), profile);
        IconPainter.update();
    }

    private static void clearQueue() {
        Config2.getVector(1133).removeAllElements();
        IconPainter.update();
    }

    public static final void waitForLoad(final Object[] array) throws InterruptedException {
        MainController.checkpoint();
        int remaining = 15000;
        do {
            if ((remaining -= 500) < 0) {
                BufferPool.complete((Object)array);
                return;
            }
            Thread.sleep(500L);
        } while (!Group.loaded);
    }

    public static final void checkSystemProps() {
        try {
            readHexProperty(816);
            readHexProperty(817);
            Integer.parseInt(StringUtil.clean(System.getProperty(Config2.getString(818))));
            Integer.parseInt(StringUtil.clean(System.getProperty(Config2.getString(819))));
        }
        catch (Throwable t) {
            Config2.clearRange(816, 819);
        }
    }

    public static final boolean isSet() {
        return null != Config2.bytes(816);
    }

    public static final int readHexProperty(final int n) {
        return Integer.parseInt(StringUtil.clean(System.getProperty(Config2.getString(n))), 16);
    }

    public static final Channel currentChannel() {
        return Config2.currentProfile().channel(Config2.getInt(1361));
    }

    public static final int handleString(final String s) {
        Config2.setFlag(1377, StringUtil.matches(718, s));
        return 0;
    }

    public static final void showLastError() {
        showErrorScreen(197, StringUtil.messageId);
    }

    public static final int closeAllScreens() {
        Navigator.back();
        Navigator.back();
        Navigator.back();
        Navigator.back();
        return -1;
    }

    public static final void showChannelForm() {
        ExifReader.clearForm();
        AppContext.show(AppContext.createScreen(4392));
    }

    public static final int submitChannel() {
        BufferPool.commitInput();
        if (StringUtil.isInvalid(ArrayUtil2.trim(Config2.getString(1273)))) {
            return handleError(845);
        }
        final String name = Config2.getString(1225);
        final OptionSet optionSet;
        if ((optionSet = Config2.currentProfile().channel(Config2.getInt(1360)).options(name)).options.length > 1) {
            final int index;
            if ((index = Config2.getInt(1402)) == optionSet.options.length) {
                StringUtil.choose(null, true, optionSet);
            }
            else {
                StringUtil.choose(optionSet.options[index], false, optionSet);
            }
        }
        else {
            StringUtil.choose(optionSet.options[0], false, optionSet);
        }
        return 0;
    }

    public static final void confirmChannel() {
        BufferPool.confirm(79, 722);
    }

    public static final void showImage() {
        final Batch screen = AppContext.createScreen(4350);
        final Packet imageData = ExifReader.imageData();
        screen.add(Canvas2.wrap(new ImageItem(Image.createImage(imageData.data, 0, imageData.length))));
        Config2.put(1271, Config2.timestamp());
        screen.modal = true;
        AppContext.show(screen);
    }

    public static final void openChannel() {
        final int index = Config2.getInt(1360);
        final Channel channel;
        Lists2Helper.select((channel = Config2.currentProfile().channel(index)).entries);
        if (channel.kind == 1) {
            AppContext.show(AppContext.createScreen(4338));
        }
        else {
            BufferPool.openDialog(41, 686);
            if (channel.active) {
                Lists2Helper.start();
            }
            else if (!Lists2Helper.isRunning() || 43 == Lists2Helper.status()) {
                BufferPool.proceed();
            }
        }
    }

    public static final int cancelChannel() {
        Config2.clear(1149);
        Cache.reset();
        Lists2Helper.stop();
        return 0;
    }

    public static final int checkChannelStatus() {
        final int status;
        if (0 != (status = Lists2Helper.status())) {
            Config2.setInt(1361, Config2.getInt(1360));
        }
        return status;
    }

    public static final int handleChannelAction(final int n) {
        final Channel channel;
        MainController.fill((channel = currentChannel()).queue);
        Config2.setInt(1381, 500002);
        switch (n) {
            case 1: {
                Config2.setInt(1378, 2);
                break;
            }
            case 2: {
                Config2.setInt(1378, 1);
                break;
            }
            case 3: {
                Config2.setInt(1378, 6);
                break;
            }
            case 4: {
                Config2.setInt(1378, 7);
                break;
            }
            case 5: {
                channel.queue.removeAllElements();
                return 43;
            }
            default: {
                return 0;
            }
        }
        return 72;
    }

    public static final int finishQueue() {
        BufferPool.commitInput();
        if (Config2.getFlag(90)) {
            clearQueue();
        }
        return 0;
    }

    public static final void confirmClear() {
        BufferPool.confirm(61, 716);
    }

    public static final int handleDirectoryKey(final int n) {
        if (n == 54) {
            Navigator.back();
            DirectoryListing.open((String)null, (String)null, (String)null, (String)null);
        }
        else if (n == 68) {
            Navigator.back();
        }
        else if (n == 37) {
            Config2.currentProfile().flagged = true;
        }
        return 0;
    }

    public static final int handleCloseKey(final int n) {
        if (n == 10) {
            return BufferPool.closeDialog();
        }
        return 0;
    }

    public static final void confirmSecondary() {
        BufferPool.confirm(187, 838);
    }

    public static final int enableDirectory() {
        Navigator.back();
        Config2.setFlag(1401, true);
        DirectoryListing.refresh();
        return 82;
    }

    public static final int disableDirectory() {
        Navigator.back();
        Config2.setFlag(1401, false);
        return 0;
    }

    public static final void showProgress() {
        BufferPool.openDialog(81, 729);
        Lists2Helper.prepare();
    }

    public static final void showChannelList() {
        Config2.clear(1228);
        AppContext.show(AppContext.createScreen(3698));
    }

    public static final void closeCurrentChannel() {
        Config2.currentProfile().channel(-1).close();
    }

    public static final void listChannels() {
        final Batch screen = AppContext.createScreen(3776);
        final Profile profile;
        final Enumeration elements = (profile = Config2.currentProfile()).channels.elements();
        while (elements.hasMoreElements()) {
            final Channel channel;
            if ((channel = (Channel)elements.nextElement()) != profile.channel(-1) && currentChannel() != channel && 500003 != channel.id) {
                screen.add(channel.label());
            }
        }
        AppContext.show(screen);
    }

    public static final int selectChannel(final Object o) {
        Config2.setInt(1381, ((Channel)o).id);
        return 0;
    }

    public static final void notifyChannelState() {
        notifyEvent(4);
        showErrorScreen(83, Config2.getFlag(1401) ? 746 : 745);
    }

    public static final int closeChannelScreen() {
        if (null != currentChannel() && currentChannel().active) {
            return 41;
        }
        if (AppContext.isOpen(43)) {
            return 43;
        }
        Navigator.back();
        Navigator.back();
        return -1;
    }

    // Maps a Base64 alphabet character to its 6-bit value.
    private static final int decodeChar(final int n) {
        if (n >= 65 && n <= 90) {
            return n - 65;
        }
        if (n >= 97 && n <= 122) {
            return n - 71;
        }
        if (n >= 48 && n <= 57) {
            return n + 4;
        }
        if (n == 43) {
            return 62;
        }
        if (n == 47) {
            return 63;
        }
        throw new RuntimeException();
    }

    // Decodes Base64 text, skipping line breaks; stops at the end of input or at the first invalid character.
    public static final Packet decodeBase64(final String s) {
        MainController.mark();
        final Packet packet = new Packet();
        final int length = s.length();
        int i = 0;
        while (i < length) {
            int first = 0;
            int second = 0;
            int third = 0;
            int fourth = 0;
            int count = 0;
            try {
                char char1;
                while ((char1 = s.charAt(i++)) == '\n' || char1 == '\r') {}
                first = decodeChar(char1);
                ++count;
                char char2;
                while ((char2 = s.charAt(i++)) == '\n' || char2 == '\r') {}
                second = decodeChar(char2);
                ++count;
                char char3;
                while ((char3 = s.charAt(i++)) == '\n' || char3 == '\r') {}
                third = decodeChar(char3);
                ++count;
                char char4;
                while ((char4 = s.charAt(i++)) == '\n' || char4 == '\r') {}
                fourth = decodeChar(char4);
                ++count;
            }
            catch (Throwable t) {
                --count;
                i = length;
            }
            if (count > 0) {
                packet.put(first << 2 | second >> 4);
            }
            if (count > 1) {
                packet.put(second << 4 | third >> 2);
            }
            if (count > 2) {
                packet.put(third << 6 | fourth);
            }
        }
        return packet;
    }

    public static final int[] appendPair(final int[] array, final int n, final int n2) {
        return appendValue(appendValue(array, n), n2);
    }

    // Element 0 holds the number of stored values; the array doubles when full.
    private static int[] appendValue(final int[] array, final int value) {
        int[] result = array;
        final int next;
        if ((next = 1 + array[0]) == result.length) {
            ArrayUtil2.copy(array, 0, result = new int[next << 1], 0, next);
        }
        result[next] = value;
        result[0]++;
        return result;
    }

    public static final void lightUp() {
        if (Config2.getFlag(270)) {
            setBacklight(Integer.MAX_VALUE);
            setDeadline(0, getTimeoutMillis());
        }
    }

    public static final void setBacklight(final int backlight) {
        if (Config2.getFlag(268)) {
            try {
                Display.getDisplay(Config2.midlet()).flashBacklight(backlight);
                return;
            }
            catch (Throwable t) {
                return;
            }
        }
    }

    public static final void initConstants() {
        booleanTrue = new Boolean(true);
        booleanFalse = new Boolean(false);
        lock = new Object();
        smallIntegers = new Integer[32];
        int i = 32;
        while (--i >= 0) {
            smallIntegers[i] = new Integer(i);
        }
    }

    public static final Integer integerOf(final int n) {
        if ((n & 0x1F) == n) {
            return smallIntegers[n];
        }
        return new Integer(n);
    }

    public static final Boolean booleanOf(final boolean b) {
        return b ? booleanTrue : booleanFalse;
    }

    public static final Boolean negate(final Boolean b) {
        return booleanOf(!b.booleanValue());
    }

    public static final void initLocks() {
        Config2.put(1127, new Object[3]);
    }

    private static final Object[] locks() {
        return (Object[])Config2.getObject(1127);
    }

    public static final void acquire(final int n) {
        Thread.currentThread();
        final Object[] slots = locks();
        while (true) {
            synchronized (slots) {
                if (null == slots[n]) {
                    slots[n] = Thread.currentThread();
                    return;
                }
            }
            try {
                Thread.sleep(100L);
            }
            catch (Throwable t) {}
        }
    }

    public static final void release(final int n) {
        final Object[] slots = locks();
        synchronized (slots) {
            slots[n] = null;
        }
    }

    public static final boolean isLocked() {
        return null != locks()[2];
    }

    public static final void setDeadline(final int n, final long n2) {
        CommandDispatcher.deadlines[n] = System.currentTimeMillis() + n2;
    }

    public static final boolean isExpired(final int n) {
        return CommandDispatcher.deadlines[n] < System.currentTimeMillis();
    }

    public static final boolean isFirstDeadlinePassed() {
        return hasPassed(CommandDispatcher.deadlines[0]);
    }

    public static final boolean hasPassed(final long n) {
        return 0L != n && n < System.currentTimeMillis();
    }

    public static final boolean consumeDeadline() {
        final long[] deadlines;
        final long n;
        if (0L != (n = (deadlines = CommandDispatcher.deadlines)[6]) && n < System.currentTimeMillis()) {
            deadlines[6] = 0L;
            return true;
        }
        return false;
    }

    public static final boolean throttle(final int n, final long n2) {
        final long[] deadlines;
        final long currentTimeMillis;
        if ((deadlines = CommandDispatcher.deadlines)[n] < (currentTimeMillis = System.currentTimeMillis())) {
            deadlines[n] = currentTimeMillis + n2;
            return true;
        }
        return false;
    }

    public static final void startLogin() {
        BufferPool.openDialog(192, 408);
        startRequest();
    }

    public static final int checkRequestState() {
        if (StringUtil.state == 5) {
            return handleError(913);
        }
        if (StringUtil.state == 4) {
            return handleError(914);
        }
        if (StringUtil.state == 3) {
            if (CommandDispatcher.mainForm.isOnline()) {
                CommandDispatcher.mainForm.send(BufferPool.loginPacket(CommandDispatcher.mainForm));
            }
            return 4;
        }
        return 0;
    }

    private static void startRequest() {
        CommandDispatcher.mainForm = Lists.primaryConnection();
        new Task(41, StringUtil.buildRequest(CommandDispatcher.mainForm.address, CommandDispatcher.mainForm.port));
    }

    public static final void showAccountInfo() {
        final Connection connection = Lists.primaryConnection();
        Config2.put(1282, connection.accountId);
        Config2.putString(1281, connection.login);
        final Batch screen;
        (screen = AppContext.createScreen(4449)).cancelable = false;
        AppContext.show(screen);
    }

    public static final void startLookup() {
        BufferPool.openDialog(203, 409);
        startLookupTask();
    }

    public static final int checkLookupState() {
        if (2 == LookupState.status) {
            Navigator.back();
            Navigator.back();
            return 201;
        }
        if (4 == LookupState.status) {
            LookupState.prepare();
            String s = LookupState.code;
            for (int i = 0; i < LookupState.messages.length; ++i) {
                if (LookupState.messages[i][0].equals(LookupState.code)) {
                    s = LookupState.messages[i][1];
                    break;
                }
            }
            if (0 == s.length()) {
                s = Config2.getString(801);
            }
            handleText(s);
            LookupState.code = "";
            return 0;
        }
        return 0;
    }

    private static void startLookupTask() {
        new Task(40, LookupState.createRequest());
    }

    private static String[] toPair(final String s) {
        MainController.mark();
        return ArrayUtil2.pair(s, s);
    }
}
