package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

public final class CommandDispatcher
{
    public static boolean namesSaved = false;
    public static boolean namesFailed = false;
    public static ClientSession namesAccount;
    private static String nickname;
    private static String firstName;
    private static String lastName;
    public static ClientSession webLoginAccount;
    public static Object lock;
    public static Integer[] smallIntegers;
    public static Boolean booleanTrue;
    public static Boolean booleanFalse;
    public static long[] deadlines;
    private static ClientSession signUpAccount;

    public static final void setOwnNames(final String nickname, final String firstName, final String lastName) {
        CommandDispatcher.nickname = nickname;
        CommandDispatcher.firstName = firstName;
        CommandDispatcher.lastName = lastName;
        CommandDispatcher.namesSaved = false;
        CommandDispatcher.namesFailed = false;
    }

    public static final void sendOwnNames() {
        CommandDispatcher.namesSaved = false;
        CommandDispatcher.namesFailed = false;
        Protocol.sendNameUpdate(CommandDispatcher.namesAccount, CommandDispatcher.namesAccount.uin, CommandDispatcher.nickname, CommandDispatcher.firstName, CommandDispatcher.lastName);
    }

    public static final void showConnectMenu() {
        final ScrollMenu screen = StreamSession.fillMenu(WindowManager.createWindow(1790), GlobalState.getVector(1130));
        final MemberInfo member;
        if (null != (member = TaskButton.active)) {
            screen.setTitle(member.getLabel());
        }
        WindowManager.addWindow(screen);
    }

    public static final int connectChosen(final String s, final Object o) {
        if (StringUtil.equalsConst(452, s)) {
            ContactRoster.activateAll();
        }
        else {
            final int code;
            if (0 != (code = ((MemberInfo)o).activate())) {
                return handleError(code);
            }
        }
        return 4;
    }

    public static final void openAccountMenu() {
        String login = null;
        final boolean isConnection;
        if ((isConnection = GlobalState.getMemberInfo() instanceof ClientSession) && null != (login = ((ClientSession)GlobalState.getMemberInfo()).name) && 0 == login.length()) {
            login = null;
        }
        GlobalState.setFlag(1316, false);
        GlobalState.setFlag(1317, isConnection && null == login);
        if (isConnection && ((ClientSession)GlobalState.getMemberInfo()).phoneSignUp) {
            GlobalState.setFlag(1316, true);
            GlobalState.setFlag(1317, false);
        }
        GlobalState.setFlag(1308, GlobalState.getMemberInfo() instanceof Session);
        WindowManager.addWindow(WindowManager.createWindow(1758));
    }

    public static final int handleAccountMenuItem(final int n) {
        if (198 == n) {
            GlobalState.setFlag(1279, true);
        }
        final MemberInfo memberInfo = GlobalState.getMemberInfo();
        if (198 == n) {
            if (memberInfo.isStarted()) {
                return handleError(306);
            }
            GlobalState.setFlag(1318, true);
        }
        else {
            GlobalState.setFlag(1318, false);
        }
        if (ContactRoster.hasAccount() && 76 == n && memberInfo == ContactRoster.findMainAccount()) {
            return 204;
        }
        if (115 == n) { // a new post (UiActions.sendBlogPost sends it by the account of the entry 1242: a contact of it)
            final Enumeration contacts = memberInfo.lookup.elements();
            if (!contacts.hasMoreElements()) {
                return handleError(614);
            }
            GlobalState.setCurrentSlot(contacts.nextElement());
            GlobalState.setFlag(1352, true);
            GlobalState.clearSlot(1163);
            GlobalState.clearSlot(1166);
            GlobalState.setLong(1312, 0L);
        }
        return 0;
    }

    public static final void showSearchForm() {
        int type;
        if ((type = GlobalState.getMemberInfo().getModifiers()) == 0) {
            StringUtil.openPrimary();
        }
        else if (1 == type) {
            showEntryForm();
        }
        else {
            UiActions.openAddContactForm();
        }
    }

    public static final int commitSearchForm() {
        StreamSession.finishEditing();
        // an XMPP account adds the JID typed in the form as a contact
        final MemberInfo member;
        if ((member = GlobalState.getMemberInfo()) instanceof SyncSession) {
            final String address = TextUtils.nullToEmpty(GlobalState.getText(1186));
            return member.checkInsert(address, address, GlobalState.getEmptyText(), member.defaultGroup, true);
        }
        return 0;
    }

    public static final void clearSearchForm() {
        int type;
        if ((type = GlobalState.getMemberInfo().getModifiers()) == 0) {
            StringUtil.resetPrimary();
        }
        else if (1 == type) {
            clearEntryFields();
        }
        else {
            StringUtil.resetPrimary();
        }
    }

    public static final void appendResult(final ScrollMenu screen, final Object o) {
        if (GlobalState.getMemberInfo().getModifiers() == 0) {
            StringUtil.addPrimary(screen, o);
        }
    }

    private static Object collectSearchFields() {
        if (GlobalState.getMemberInfo().getModifiers() == 0) {
            return StringUtil.collectPrimary();
        }
        return collectEntryFields();
    }

    private static void showEntryForm() {
        GlobalState.clearSlot(1186);
        WindowManager.addWindow(WindowManager.createWindow(2547));
    }

    public static final void clearEntryFields() {
        GlobalState.clearRange(1187, 1192);
        GlobalState.setInt(1335, 0);
    }

    private static String[] collectEntryFields() {
        return TextUtils.stringArray(TextUtils.nullToEmpty(GlobalState.getText(1186)), GlobalState.getText(GlobalState.isSet(1335) ? 942 : 934), TextUtils.nullToEmpty(GlobalState.getText(1187)), TextUtils.nullToEmpty(GlobalState.getText(1188)), TextUtils.nullToEmpty(GlobalState.getText(1189)), TextUtils.nullToEmpty(GlobalState.getText(1190)), TextUtils.nullToEmpty(GlobalState.getText(1191)), TextUtils.nullToEmpty(GlobalState.getText(1192)));
    }

    public static final void showPhoneContactForm() {
        WindowManager.addWindow(WindowManager.createWindow(2513));
    }

    public static final int addPhoneContact() {
        StreamSession.finishEditing();
        final int code;
        if (0 != (code = GlobalState.getSession().addPhoneContact(TextUtils.nullToEmpty(GlobalState.getText(1181)), TextUtils.collectDigitStrings()))) {
            return handleError(code);
        }
        return 0;
    }

    public static final void openSettings() {
        StreamSession.showWaitScreen(180, 408);
        GlobalState.clearRange(1128, 1129);
        StreamSession.editProfile(GlobalState.getSession());
    }

    public static final int hasOptional() {
        return (null == GlobalState.getText(1128)) ? 0 : 147;
    }

    public static final void showBacklightSettings() {
        WindowManager.addWindow(WindowManager.createWindow(3288));
        if (GlobalState.isSet(269)) {
            setBacklight(0);
        }
    }

    public static final void showPromotionIfAny() {
        if (!StringUtil.isEnabled() || null == GlobalState.getText(829) || GlobalState.isSet(273) || StringUtil.isRunning()) {
            clearPromotion();
            return;
        }
        WindowManager.addWindow(WindowManager.createWindow(4301));
    }

    public static final void showPromotion() {
        WindowManager.addWindow(WindowManager.createWindow(4301));
    }

    public static final int openPromotionLink() {
        GlobalState.setTextFromId(1125, 1181220);
        return StreamSession.finishEditing();
    }

    public static final void clearPromotion() {
        GlobalState.clearRange(826, 831);
    }

    public static final void showConnectionSettings() {
        WindowManager.addWindow(WindowManager.createWindow(3156));
    }

    public static final void startUpdateCheck() {
        StreamSession.showWaitScreen(57, 602);
        UiActions.startUpdateCheck();
        StringUtil.reset();
    }

    public static final int pollUpdateCheck() {
        return (null == ((Object[])GlobalState.getSlot(1149))[0]) ? 0 : 59;
    }

    public static final void requestMemberInfo() {
        GlobalState.clearSlot(1195);
        StreamSession.openList(145, 599, ((Session)GlobalState.getCurrentEntry().owner).requestContactInfo(chosenMemberAddress()));
    }

    public static final int pollMemberInfo() {
        return (null == GlobalState.getSlot(1195)) ? 0 : 96;
    }

    private static String chosenMemberAddress() {
        Object value;
        if (null == (value = GlobalState.getSlot(1215))) {
            return null;
        }
        if (value instanceof String) {
            return (String)value;
        }
        return ((FileEntry)value).address;
    }

    public static final void requestConferenceMembers() {
        UiActions.startSearchResults();
        StreamSession.openList(150, 408, ((Session)GlobalState.getCurrentFileEntry().owner).requestMembers(GlobalState.getCurrentFileEntry()));
    }

    public static final int pollConferenceMembers() {
        return (null == GlobalState.getSlot(1198)) ? 0 : 142;
    }

    public static final void showAccountAlert(final Object[] array) {
        GlobalState.setSlot(1216, array[0]);
        final Object value = array[1];
        MainController.checkpoint();
        GlobalState.setText(1217, (String)value);
        WindowManager.addWindow(WindowManager.createWindow(3200));
    }

    public static final int reconnectAlertAccount() {
        ((MemberInfo)GlobalState.getSlot(1216)).activate();
        return 0;
    }

    public static final void clearAccountAlert() {
        GlobalState.clearRange(1216, 1217);
    }

    public static final void showAuthorizationRequest() {
        StreamSession.showPrompt(128, StringUtil.format(629, GlobalState.getCurrentEntry().getNameText()));
    }

    public static final void confirmIgnore() {
        StreamSession.showPrompt(11, StringUtil.format(637, GlobalState.getCurrentEntry().getNameText()));
    }

    // 128: the authorization the current contact asked for is granted (yes) or refused (no) -> the contact list
    public static final int answerRequest(final boolean grant) {
        final EntryBase contact = GlobalState.getCurrentEntry();
        final MemberInfo owner = contact.owner;
        final String key = contact.getKey();
        contact.asking = false;
        contact.updateFlags();
        final int type;
        if ((type = owner.getModifiers()) == 1) {
            ((ClientSession)owner).grantAuthorization(key, grant ? 1 : 0);
        }
        else if (2 == type) {
            ((SyncSession)owner).sendSubscription(key, grant ? 1 : 2);
        }
        else if (grant) {
            ((Session)owner).authorize(key);
        }
        return 4;
    }

    public static final int toggleIgnore() {
        final int code;
        if (0 != (code = GlobalState.getCurrentEntry().toggleIgnore())) {
            return handleError(code);
        }
        return 4;
    }

    public static final void showNewMail(final Object[] array) {
        GlobalState.setInt(3387, 108);
        GlobalState.setText(1223, (String)array[1]);
        final Session account = (Session)array[0];
        account.dirty = true;
        GlobalState.setSlot(1161, account);
        WindowManager.addWindow(WindowManager.createWindow(3386));
        GlobalState.clearSlot(1223);
    }

    public static final int openNewMailMailbox() {
        TaskButton.ensureDefaults();
        final Session account = (Session)GlobalState.getSlot(1161);
        StringUtil.closeInput();
        GlobalState.setMemberInfo(account);
        GlobalState.setInt(1358, 38);
        return 37;
    }

    public static final int dismissNewMail() {
        TaskButton.ensureDefaults();
        final Session account;
        if (null != (account = (Session)GlobalState.getSlot(1161))) {
            GlobalState.setMemberInfo(account);
        }
        return 0;
    }

    public static final void clearNewMail() {
        clearNewMailMarks();
        GlobalState.clearSlot(1161);
    }

    public static final void showEmailMenu() {
        WindowManager.addWindow(WindowManager.createWindow(3131));
    }

    public static final int handleEmailMenuItem(final int n) {
        if (54 == n) {
            final FileEntry buddy;
            GlobalState.setMemberInfo((buddy = GlobalState.getCurrentFileEntry()).owner);
            DirectoryListing.fillLetter(buddy.address, null, null, null);
            ActionRouter.closeTopWindow();
            ActionRouter.closeTopWindow();
        }
        else {
            ActionRouter.closeTopWindow();
            ActionRouter.closeTopWindow();
            UiActions.showContactsWindow();
        }
        return 0;
    }

    public static final void showContactListSettings() {
        final int count = ContactRoster.countMrimAccounts();
        GlobalState.setInt(2223, (count > 0) ? 2 : 12);
        GlobalState.setInt(2224, (count > 0) ? 520 : 2);
        GlobalState.setInt(2226, 12);
        GlobalState.setInt(2227, 2);
        GlobalState.setInt(2178, (count > 0) ? 21 : 18);
        GlobalState.setInt(3251, GlobalState.getInt(243));
        WindowManager.addWindow(WindowManager.createWindow(2169));
    }

    public static final int saveContactListSettings() {
        StreamSession.finishEditing();
        if (GlobalState.getInt(3251) != GlobalState.getInt(243)) {
            TaskButton.initButtons();
        }
        return 0;
    }

    public static final void showDone() {
        StreamSession.showWaitScreen(55, 630);
    }

    public static final int handleDone() {
        ContactRoster.saveAll();
        UiActions.clearBackgroundImage();
        TextUtils.gcAndPause();
        GlobalState.addInt(292, 1);
        Action.requestExit();
        return 0;
    }

    public static final int prepareStatusTitle(final int n, final int n2, final int n3) {
        GlobalState.setInt(3251, n);
        GlobalState.setInt(3259, n);
        GlobalState.setInt(3263, n2);
        GlobalState.setInt(3254, n3);
        return 49;
    }

    public static final void showStatusTitleForm() {
        WindowManager.addWindow(WindowManager.createWindow(3248));
    }

    public static final int saveStatusTitle() {
        StreamSession.finishEditing();
        final int code;
        if (GlobalState.getInt(3254) == 4 && 0 != (code = GlobalState.getSession().setMode((GlobalState.getInt(3251) - 157 << 8) + 4))) {
            return handleError(code);
        }
        return 0;
    }

    public static final void loadPhoto() {
        final EntryBase contact = GlobalState.getCurrentEntry();
        final String name;
        StreamSession.openList(102, 600, ((null != (name = chosenMemberAddress())) ? contact.owner.find(name) : contact).requestPhoto());
    }

    public static final int pollPhoto() {
        return (null == ((Object[])GlobalState.getSlot(1149))[2]) ? 0 : 106;
    }

    public static final void requestContactInfo() {
        GlobalState.clearSlot(1195);
        StreamSession.openList(85, 599, GlobalState.getCurrentEntry().requestInfo());
    }

    public static final int pollContactInfo() {
        return (null == GlobalState.getSlot(1195)) ? 0 : 96;
    }

    public static final void saveDetails() {
        final ContactData card;
        StreamSession.openList(107, 600, (card = (ContactData)GlobalState.getSlot(1199)).getItem().find(card.getContactId()).requestInfo());
    }

    public static final int showOtherList() {
        return (null == ((Object[])GlobalState.getSlot(1149))[2]) ? 0 : 106;
    }

    public static final void showNewGroupForm() {
        WindowManager.addWindow(WindowManager.createWindow(2356));
    }

    public static final int createGroup() {
        StreamSession.finishEditing();
        final int code;
        if (0 != (code = GlobalState.getMemberInfo().checkName(TextUtils.nullToEmpty(GlobalState.getText(1174))))) {
            return handleError(code);
        }
        return 0;
    }

    public static final void showRenameGroupForm() {
        GlobalState.setSlot(1185, GlobalState.getCurrentAction().title);
        WindowManager.addWindow(WindowManager.createWindow(2531));
    }

    public static final int renameGroup() {
        StreamSession.finishEditing();
        final int code;
        if (0 != (code = GlobalState.getCurrentAction().checkTitle(TextUtils.nullToEmpty(GlobalState.getText(1185))))) {
            return handleError(code);
        }
        return 0;
    }

    public static final void showPhraseSettings() {
        WindowManager.addWindow(WindowManager.createWindow(2286));
    }

    public static final void showMailViewMenu() {
        WindowManager.addWindow(WindowManager.createWindow(3786).setTitle(GlobalState.getText(746 + GlobalState.getCurrentView().getMode())));
    }

    public static final int setMailView(final int n) {
        return GlobalState.getCurrentView().handle(n);
    }

    public static final void showNewIcqAccountMenu() {
        GlobalState.setInt(1322, 1);
        GlobalState.setInt(3369, 31);
        WindowManager.addWindow(WindowManager.createWindow(3368));
    }

    public static final int handleNewAccountItem(final int n) {
        if (n != 165) {
            return 0;
        }
        if (!ContactRoster.hasAccount()) {
            return 198;
        }
        GlobalState.setText(1125, "http://www.icq.com/register");
        return 0;
    }

    public static final void showUnlistedContactMenu() {
        WindowManager.addWindow(WindowManager.createWindow(4316));
    }

    public static final int addUnlistedContact(final int n) {
        ((ContactItem)GlobalState.getCurrentEntry()).renewSubscription(n);
        return 0;
    }

    public static final void showAccountTools() {
        WindowManager.addWindow(WindowManager.createWindow(4278));
    }

    public static final long backlightTimeoutMillis() {
        switch (GlobalState.getInt(271)) {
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

    public static final void showIgnoreList() {
        final Vector vector;
        if ((vector = GlobalState.getMemberInfo().getPersistentItems()).size() > 0) {
            WindowManager.addWindow(StreamSession.fillMenu(WindowManager.createWindow(3002), vector));
        }
        else {
            showErrorMessage(631);
        }
        StreamSession.returnVector(vector);
    }

    public static final int removeFromIgnoreList(final Object o) {
        final EntryBase contact;
        final int code;
        if (null != (contact = (EntryBase)o) && 0 != (code = contact.toggleIgnore())) {
            return handleError(code);
        }
        return 0;
    }

    public static final void showInvisibleList() {
        final Vector vector;
        if ((vector = GlobalState.getMemberInfo().getInvisibleItems()).size() > 0) {
            WindowManager.addWindow(StreamSession.fillMenu(WindowManager.createWindow(3012), vector));
        }
        else {
            showErrorMessage(631);
        }
        StreamSession.returnVector(vector);
    }

    public static final int removeFromInvisibleList(final Object o) {
        final EntryBase contact;
        final int code;
        if (null != (contact = (EntryBase)o) && 0 != (code = contact.toggleInvisible())) {
            return handleError(code);
        }
        return 0;
    }

    public static final void showKeyLock() {
        WindowManager.addWindow(WindowManager.createWindow(2457));
    }

    public static final void showVisibleList() {
        final Vector vector;
        if ((vector = GlobalState.getMemberInfo().getVisibleItems()).size() > 0) {
            WindowManager.addWindow(StreamSession.fillMenu(WindowManager.createWindow(3022), vector));
        }
        else {
            showErrorMessage(631);
        }
        StreamSession.returnVector(vector);
    }

    public static final int removeFromVisibleList(final Object o) {
        final EntryBase contact;
        final int code;
        if (null != (contact = (EntryBase)o) && 0 != (code = contact.toggleVisible())) {
            return handleError(code);
        }
        return 0;
    }

    public static final void showMailRuServices() {
        WindowManager.addWindow(WindowManager.createWindow(1613));
    }

    public static final int chooseMailRuAccountFor(final int n) {
        if (n != 147 && n != 133 && n != 89) {
            return 0;
        }
        final Vector vector;
        final int count;
        if (0 == (count = TextUtils.sizeOrZero(vector = ContactRoster.getMrimAccounts()))) {
            return handleError(453);
        }
        if (1 == count) {
            GlobalState.setMemberInfo(vector.firstElement());
            return n;
        }
        return UiActions.chooseAccount(vector, n, false);
    }

    public static final void showStatusMenu() {
        WindowManager.addWindow(WindowManager.createWindow(1511));
    }

    public static final void showStatusMenuForAll() {
        GlobalState.setInt(1512, 104);
        WindowManager.addWindow(WindowManager.createWindow(1511));
        GlobalState.setInt(1512, 109);
    }

    public static final int handleSystemKey(final int n) {
        if (n == 4) {
            WindowManager.closeAll();
        }
        else if (n == 137) {
            ActionRouter.closeTopWindow();
            ActionRouter.closeTopWindow();
        }
        return 0;
    }

    public static final void showStatusAndAccounts() {
        final int count;
        GlobalState.setFlag(1307, (count = TextUtils.sizeOrZero(GlobalState.getVector(1130))) > 0);
        GlobalState.setFlag(1306, count > 1);
        GlobalState.setFlag(1308, ContactRoster.countMrimAccounts() > 0);
        WindowManager.addWindow(WindowManager.createWindow(1460));
    }

    public static final int handleStatusAndAccountsItem(final int n) {
        final int count = TextUtils.sizeOrZero(GlobalState.getVector(1130));
        if (n == 15) {
            if (0 == count) {
                return handleError(454);
            }
            if (1 == count) {
                ContactRoster.activateAll();
                return 4;
            }
        }
        else if (n == 3) {
            return UiActions.chooseAccountOrAll(ContactRoster.getAccounts());
        }
        if (n == 10) {
            return StreamSession.closeDialog();
        }
        return 0;
    }

    public static final void showQuoteList() {
        WindowManager.addWindow(GlobalState.getCurrentEntry().buildSummary());
    }

    public static final int appendObject(final Object o) {
        if (null != o) {
            GlobalState.setBuffer(1157, StreamSession.inputBuffer().append(o));
        }
        return 0;
    }

    public static final int handleTextObject(final Object o) {
        return appendObject(o);
    }

    public static final void showPhoto() {
        final ScrollMenu screen = WindowManager.createWindow(2800);
        final Object value;
        if ((value = ((Object[])GlobalState.getSlot(1149))[2]) instanceof Image) {
            screen.addItem(TextLayout.createCanvasItem(new Painter((Image)value)));
        }
        else {
            MainController.checkpoint();
            screen.addResourceItem(((Integer)value).intValue());
        }
        WindowManager.addWindow(screen);
        GlobalState.clearSlot(1149);
    }

    public static final void showContactCard() {
        final ContactData card;
        final String error;
        if (null != (error = (card = (ContactData)GlobalState.getSlot(1195)).getError())) {
            showErrorText(error);
        }
        else {
            GlobalState.setInt(2794, card.isXmpp() ? 0 : 407);
            WindowManager.addWindow(card.buildForm(2790));
        }
        GlobalState.setInt(2619, 102);
    }

    public static final int nextFromContactCard() {
        if (((ContactData)GlobalState.getSlot(1195)).isMrim()) {
            return 130;
        }
        if (((ContactData)GlobalState.getSlot(1195)).isXmpp() || ((ContactData)GlobalState.getSlot(1195)).hasNote()) {
            return -1;
        }
        return GlobalState.getInt(2619);
    }

    public static final void restoreSavedState() {
        GlobalState.setSlot(1195, GlobalState.getSlot(1196));
        GlobalState.clearSlot(1196);
    }

    public static final void showContactLists() {
        final EntryBase contact = GlobalState.getCurrentEntry();
        GlobalState.setInt(3065, contact.isInVisibleList() ? 25 : 24);
        GlobalState.setInt(3070, contact.isInInvisibleList() ? 25 : 24);
        WindowManager.addWindow(WindowManager.createWindow(3052));
    }

    public static final int toggleContactList(final int n) {
        final EntryBase contact = GlobalState.getCurrentEntry();
        switch (n) {
            case 0: {
                final int code;
                if (0 != (code = contact.toggleVisible())) {
                    return handleError(code);
                }
                return 4;
            }
            case 1: {
                final int code;
                if (0 != (code = contact.toggleInvisible())) {
                    return handleError(code);
                }
                return 4;
            }
            default: {
                return 0;
            }
        }
    }

    public static final void showNewMailRuAccountMenu() {
        GlobalState.setInt(1322, 0);
        GlobalState.setInt(3369, 16);
        WindowManager.addWindow(WindowManager.createWindow(3368));
    }

    public static final void showTimeZoneSettings() {
        WindowManager.addWindow(WindowManager.createWindow(2242));
    }

    public static final void showSoundSettings() {
        WindowManager.addWindow(WindowManager.createWindow(2045));
    }

    public static final void playChosenSound(final Object o) {
        final Object value = ((Object[])((TextLayout)o).data)[0];
        MainController.checkpoint();
        notifyUser(((Integer)value).intValue(), false);
    }

    public static final void showSettingsMenu() {
        final int count = ContactRoster.countMrimAccounts();
        GlobalState.setInt(1741, (count > 0) ? 0 : 12);
        GlobalState.setInt(1742, (count > 0) ? 56 : 3);
        WindowManager.addWindow(WindowManager.createWindow(1707));
    }

    public static final void confirmDeleteAccount() {
        StreamSession.showPrompt(77, StringUtil.format(545, GlobalState.getMemberInfo().getLabel()));
    }

    public static final int deleteAccount() {
        if (null != GlobalState.getMemberInfo() && GlobalState.getMemberInfo() instanceof ClientSession && StringUtil.sameText(((ClientSession)GlobalState.getMemberInfo()).name, GlobalState.getText(300))) {
            GlobalState.setText(300, "");
        }
        final int code;
        if (0 != (code = GlobalState.getMemberInfo().disconnect())) {
            return handleError(code);
        }
        return 25;
    }

    public static final void confirmDeleteEntry() {
        StreamSession.showPrompt(71, StringUtil.format(545, nameOf(GlobalState.slots[1242])));
    }

    private static final String nameOf(final Object o) {
        if (o instanceof Action) {
            return ((Action)o).title;
        }
        return ((EntryBase)o).getNameText();
    }

    public static final int deleteEntry() {
        final Object o;
        final int code;
        if (((o = GlobalState.slots[1242]) instanceof Action) && 0 != (code = ((Action)o).checkRemoval())) {
            return handleError(code);
        }
        final int contactCode;
        if (o instanceof EntryBase && 0 != (contactCode = ((EntryBase)o).removeContact())) {
            return handleError(contactCode);
        }
        return 4;
    }

    public static final void startSession() {
        if ((CommandDispatcher.webLoginAccount = (ClientSession)GlobalState.getMemberInfo()).isStarted()) {
            Protocol.openContactList();
            showErrorMessage(306);
        }
        else {
            TokenManager.resultCode = -1;
            WindowManager.addWindow(WindowManager.createWindow(4467));
        }
    }

    public static final int openConnect() {
        StreamSession.finishEditing();
        TokenManager.login = GlobalState.getText(1283);
        TokenManager.password = GlobalState.getText(1284);
        TokenManager.init(CommandDispatcher.webLoginAccount.webToken, CommandDispatcher.webLoginAccount.sessionSecret);
        return 206;
    }

    public static final void startSearch() {
        UiActions.startSearchResults();
        StreamSession.openList(44, 601, GlobalState.getMemberInfo().resolveKey(collectSearchFields()));
    }

    public static final int pollSearch() {
        final int code;
        if (0 != (code = GlobalState.getInt(1351))) {
            return handleError(code);
        }
        return (null == GlobalState.getSlot(1198)) ? 0 : 73;
    }

    public static final void showPhotoSizeMenu() {
        WindowManager.addWindow(WindowManager.createWindow(3816));
    }

    public static final int setPhotoSize(final int n) {
        ActionRouter.closeTopWindow();
        GlobalState.setInt(3819, n);
        return GlobalState.getInt(2619);
    }

    public static final void showMoveToGroupMenu() {
        final ScrollMenu screen = WindowManager.createWindow(3190);
        final EntryBase contact;
        final Vector groups;
        final int size = (groups = (contact = GlobalState.getCurrentEntry()).owner.getGroups()).size();
        for (int j = 0; j < size; ++j) {
            final Action group;
            screen.addItem((group = (Action)groups.elementAt(j)).createView(-1));
            if (group.containsItem(contact)) {
                screen.selected = j;
            }
        }
        WindowManager.addWindow(screen);
    }

    public static final int moveToGroup(final Object o) {
        final Action group;
        final int code;
        if (null != (group = (Action)o) && 0 != (code = GlobalState.getCurrentEntry().moveTo(group))) {
            return handleError(code);
        }
        return 4;
    }

    public static final void showInsertPhraseList() {
        final ScrollMenu screen = WindowManager.createWindow(1667);
        for (int i = 0; i < 15; ++i) {
            screen.addItemText(GlobalState.getText(i + 48));
        }
        WindowManager.addWindow(screen);
    }

    public static final int appendString(final String s) {
        GlobalState.setBuffer(1157, StreamSession.inputBuffer().append(s));
        return 0;
    }

    public static final int appendStringAlt(final String s) {
        return appendString(s);
    }

    public static final void showInsertPhraseMenu() {
        final ScrollMenu screen = WindowManager.createWindow(3042);
        for (int i = 0; i < 15; ++i) {
            screen.addItemText(GlobalState.getText(i + 48));
        }
        WindowManager.addWindow(screen);
    }

    public static final int appendAsText(final String s) {
        GlobalState.setText(1157, new StringBuffer().append((Object)StreamSession.inputBuffer()).append(s).toString());
        return 0;
    }

    public static final int appendAsTextAlt(final String s) {
        return appendAsText(s);
    }

    public static final void showSavePhraseList() {
        final ScrollMenu screen = WindowManager.createWindow(1677);
        for (int i = 0; i < 15; ++i) {
            screen.addItemText(GlobalState.getText(i + 48));
        }
        WindowManager.addWindow(screen);
    }

    public static final void showSavePhraseMenu() {
        final ScrollMenu screen = WindowManager.createWindow(3032);
        for (int i = 0; i < 15; ++i) {
            screen.addItemText(GlobalState.getText(i + 48));
        }
        WindowManager.addWindow(screen);
    }

    public static final int savePhrase(final String s) {
        StreamSession.store(s, GlobalState.getText(1157));
        return 0;
    }

    public static final void showTrafficPeriodMenu() {
        WindowManager.addWindow(WindowManager.createWindow(2919));
    }

    public static final int chooseTrafficPeriod(final int n) {
        GlobalState.setInt(1355, n);
        return 34;
    }

    public static final int handleError(final int n) {
        if (WindowManager.topWindow().kind == 8) {
            ActionRouter.closeTopWindow();
        }
        GlobalState.setTextFromId(1173, n);
        return 112;
    }

    public static final void showErrorText(final String s) {
        MainController.mark();
        GlobalState.setInt(2345, 112);
        GlobalState.setText(1173, s);
        showMessage();
    }

    public static final void showErrorMessage(final int n) {
        GlobalState.setInt(2345, 112);
        GlobalState.setTextFromId(1173, n);
        showMessage();
    }

    private static void showErrorScreen(final int n, final int n2) {
        GlobalState.setInt(2345, n);
        GlobalState.setTextFromId(1173, n2);
        showMessage();
        GlobalState.setInt(2345, 112);
    }

    public static final void showMessage() {
        if (GlobalState.getInt(2345) == 112) {
            StringUtil.logError(GlobalState.getText(1173));
        }
        notifyEvent(5);
        WindowManager.addWindow(WindowManager.createWindow(2344));
        GlobalState.clearSlot(1173);
    }

    public static final void showResultCard() {
        WindowManager.addWindow(((ContactData)GlobalState.getSlot(1199)).buildForm(2838));
        GlobalState.clearSlot(1195);
        GlobalState.setInt(2619, 107);
    }

    public static final int nextFromResultCard() {
        if (((ContactData)GlobalState.getSlot(1199)).isMrim()) {
            return 130;
        }
        return GlobalState.getInt(2619);
    }

    public static final void showFirstStart() {
        WindowManager.addWindow(WindowManager.createWindow(1898));
    }

    public static final void confirmExit() {
        StreamSession.showConfirm(10, 583);
    }

    public static final void finishFirstStart() {
        GlobalState.setInt(217, 0);
        GlobalState.setInt(1356, 1);
        WindowManager.layoutAll();
    }

    public static final void saveAll() {
        GlobalState.setFlag(71, GlobalState.isSet(218));
        ContactRoster.saveAccounts(false, false);
        GlobalState.setInt(1356, 0);
        GlobalState.save(true);
    }

    public static final Vector splitList(final String s) {
        MainController.mark();
        final Vector vector = StreamSession.borrowVector();
        final StringBuffer buffer = StreamSession.borrowStringBuffer();
        final int length = s.length();
        for (int i = 0; i <= length; ++i) {
            final char c = (i == length) ? ';' : s.charAt(i);
            if (c == ';' || c == ',' || c == ' ') {
                if (buffer.length() <= 0) {
                    continue;
                }
                vector.addElement(toPair(StreamSession.takeString(buffer, false)));
            }
            else {
                buffer.append(c);
            }
        }
        StreamSession.releaseString(buffer);
        return vector;
    }

    public static final void resumeSignUp() {
        Protocol.openContactList();
        if (TextUtils.isNotEmpty(GlobalState.getText(300))) {
            ActionRouter.dispatch(201);
        }
        else {
            ActionRouter.dispatch(198);
        }
    }

    public static final void showSendFileForm() {
        UiActions.clearWindowTexts();
        WindowManager.addWindow(WindowManager.createWindow(3264));
    }

    public static final int checkFileChosen() {
        StreamSession.finishEditing();
        if (StringUtil.isEmpty(TextUtils.nullToEmpty(GlobalState.getText(1163)))) {
            return handleError(656);
        }
        return 0;
    }

    public static final void readPhoneBookForImport() {
        StreamSession.showWaitScreen(45, 650);
        ContactItem.readPhoneBook();
    }

    public static final void confirmPhoneBookImport() {
        StreamSession.showConfirm(23, 649);
    }

    public static final void readPhoneBookForExport() {
        StreamSession.showWaitScreen(46, 650);
        ContactItem.readPhoneBook();
    }

    public static final int pollPhoneBookForExport() {
        return pollPhoneBook(75);
    }

    public static final int pollPhoneBook(final int n) {
        final Object result;
        if (null != (result = ContactItem.takeResult())) {
            ActionRouter.closeTopWindow(); // the wait window 45/46 goes with its request (slot 1218): the result is taken once
            if (result instanceof String) {
                showErrorText((String)result);
            }
            else {
                if (n == 75) {
                    MainController.open(result);
                }
                else if (n == 74) {
                    StreamSession.openObject(result);
                }
                return n;
            }
        }
        return 0;
    }

    public static final void confirmPhoneBookExport() {
        StreamSession.showConfirm(24, 648);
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
        notifyUser(GlobalState.getInt(n2 + 75), GlobalState.isSet(n2 + 76));
    }

    private static void notifyUser(final int n, final boolean b) {
        if (GlobalState.isSet(1293)) {
            if (b) {
                GlobalState.vibrate2();
            }
            if (0 != n && !GlobalState.isSet(89)) {
                if (throttle(8, 1000L)) {
                    MainController.play(n);
                }
            }
        }
    }

    public static final void muteAlerts() {
        GlobalState.setInt(1293, 0);
    }

    public static final void unmuteAlerts() {
        GlobalState.setInt(1293, 1);
    }

    public static final int snacCode(final ByteBuffer packet) {
        return packet.peekUnsignedByte(6) << 24 | packet.peekUnsignedByte(8) << 16 | packet.peekUnsignedByte(7) << 8 | packet.peekUnsignedByte(9);
    }

    public static final ByteBuffer buildPacket(final ClientSession connection, final int n, final ByteBuffer body) {
        return buildPacketWithBody(connection, n, body);
    }

    public static final ByteBuffer buildPacketWithBody(final ClientSession connection, final int n, final ByteBuffer body) {
        return UiActions.buildFlapHeader(connection, 2).writeShort(n >> 8).writeShort(n & 0xFF).writeShort(0).writeIntBE(connection.nextRequestId()).writeBuffer(body).finish();
    }

    public static final ByteBuffer buildSignOff(final ClientSession connection) {
        return UiActions.buildFlapHeader(connection, 4);
    }

    public static final ByteBuffer buildMessageAck(final ClientSession connection, final long n, final String s) {
        return buildPacketWithBody(connection, 1035, new ByteBuffer().writeLong(n).writeShort(2).writeString8(s).writeResource(3215327).writeShortLE(connection.wireStatus()).writeResource(3215376));
    }

    public static final ByteBuffer buildEditStart(final ClientSession connection) {
        return buildPacketWithBody(connection, 4881, null);
    }

    public static final ByteBuffer buildEditEnd(final ClientSession connection) {
        return buildPacketWithBody(connection, 4882, null);
    }

    public static final ByteBuffer buildRootGroupUpdate(final ClientSession connection) {
        return connection.trackRequest(TextUtils.objectArray(buildPacketWithBody(connection, 4873, connection.buildMasterGroup()), integerOf(3)));
    }

    public static final ByteBuffer buildCapabilities(final ClientSession connection) {
        final int slot;
        final ByteBuffer body = new ByteBuffer().writeShort(5).writeShort(64 + ((0 == (slot = connection.minorValue)) ? 0 : 16));
        int n = 4;
        while (--n >= 0) {
            body.writeResource(n + 763);
        }
        if (0 != slot) {
            body.writeBytesRange(GlobalState.getBytes(767), slot - 1 << 4, 16);
        }
        return buildPacketWithBody(connection, 516, body);
    }

    public static final void storeVersionBytes(final byte b, final byte b2, final byte b3) {
        final byte[] bytes = GlobalState.getBytes(766);
        bytes[13] = b;
        bytes[14] = b2;
        bytes[15] = b3;
    }

    public static final ByteBuffer buildClientReady(final ClientSession connection) {
        return buildPacketWithBody(connection, 258, new ByteBuffer().writeResource(5246863));
    }

    public static final ByteBuffer buildIcbmParams(final ClientSession connection) {
        return buildPacketWithBody(connection, 1026, new ByteBuffer().writeResource(1052763));
    }

    public static final ByteBuffer buildStatusUpdate(final ClientSession connection) {
        return connection.trackRequest(TextUtils.objectArray(buildPacketWithBody(connection, 286, new ByteBuffer().writeShort(6).writeShort(4).writeIntBE(0x10000000 | connection.wireStatus()).writeResource(2690918)), integerOf(17)));
    }

    public static final ByteBuffer buildStatusUpdateShort(final ClientSession connection) {
        return connection.trackRequest(TextUtils.objectArray(buildPacketWithBody(connection, 286, new ByteBuffer().writeShort(6).writeShort(4).writeIntBE(0x10000000 | connection.wireStatus())), integerOf(17)));
    }

    public static final boolean applyMode(final ClientSession connection) {
        connection.sequenceLimit = (connection.mode & 0xFFFF);
        return true;
    }

    public static final void onClientMessageAck(final ClientSession connection, final ByteBuffer packet) {
        final long time = packet.readLong();
        packet.readUnsignedShort();
        connection.applyMask(packet.readString8(), time, 64);
    }

    public static final void onServerMessageAck(final ClientSession connection, final ByteBuffer packet) {
        final long time = packet.readLong();
        packet.readUnsignedShort();
        connection.applyMask(packet.readString8(), time, 128);
    }

    public static final void onFutureAuthGranted(final ClientSession connection, final ByteBuffer packet) {
        final EntryBase contact;
        if (null != (contact = connection.find(packet.readString8()))) {
            contact.setAuthorized();
        }
    }

    public static final void onAuthReply(final ClientSession connection, final ByteBuffer packet) {
        final String sender = packet.readString8();
        final byte kind = packet.readByte();
        final String prefix = GlobalState.getText(380);
        connection.receiveMessage(sender, 0L, StreamSession.releaseString(StreamSession.borrowStringBuffer().append(prefix).append(GlobalState.getText((kind == 1) ? 381 : 382)).append(packet.readSizedString())));
        if (1 == kind) {
            final EntryBase contact;
            if (null != (contact = connection.find(sender))) {
                contact.setAuthorized();
            }
        }
    }

    public static final void onAuthRequest(final ClientSession connection, final ByteBuffer packet) {
        final String sender = packet.readString8();
        final EntryBase contact;
        if (null == (contact = connection.find(sender)) || contact.isNotInList()) {
            connection.receiveRequest(sender, 0L, packet.readSizedString());
        }
        else {
            connection.grantAuthorization(StreamSession.describe(connection, sender), 1);
        }
    }

    public static final void onCloseConnection(final ClientSession connection, final ByteBuffer packet) {
        packet.skip(6);
        while (packet.size > 0) {
            final int type = packet.readUnsignedShort();
            final int size = packet.readUnsignedShort();
            if (type == 9 && size == 2) {
                final int result;
                if (1 != (result = packet.readUnsignedShort())) {
                    connection.onDisconnect(result);
                    return;
                }
                connection.onDisconnect(1);
                return;
            }
            else {
                packet.skip(size);
            }
        }
        connection.onDisconnect(-1);
    }

    public static final void onMetaError(final ClientSession connection, final ByteBuffer packet, final int n) {
        final String s = GlobalState.getText(378);
        StreamSession.report(StreamSession.borrowStringBuffer().append(s).append(1501).append('/').append(packet.readUnsignedShort()).append(GlobalState.getText(379)));
        MainController.signal(connection, n);
    }

    public static final void onServerFamilies(final ClientSession connection) {
        connection.send(buildFamilyVersions(connection));
    }

    private static ByteBuffer buildFamilyVersions(final ClientSession connection) {
        return buildPacketWithBody(connection, 279, new ByteBuffer().writeIntBE(1245188));
    }

    public static final void onRoster(final ClientSession connection, final ByteBuffer packet, final int n, final int n2) {
        MainController.dispatch(connection, packet, n, n2);
    }

    public static final void onMessageError(final ClientSession connection, final int n) {
        MainController.signal(connection, n);
    }

    public static final void onMetaReply(final ClientSession connection, final ByteBuffer packet, final int n, final int n2) {
        if (connection.status == 0) {
            connection.resetState();
        }
        MainController.dispatch(connection, packet, n, n2);
    }

    public static final void onSelfInfo(final ClientSession connection, final ByteBuffer packet, final int n) {
        final Vector queue;
        int i = (queue = connection.pendingList).size();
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

    public static final void onEditAck(final ClientSession connection, final ByteBuffer packet, final int n) {
        MainController.deliver(connection, packet, n);
    }

    public static final void onTyping(final ClientSession connection, final ByteBuffer packet) {
        packet.skip(10);
        final String sender = packet.readString8();
        if (packet.readUnsignedShort() == 0) {
            connection.setTyping(sender, false);
        }
        else {
            connection.setTyping(sender, true);
        }
    }

    public static final void onBuddyOffline(final ClientSession connection, final ByteBuffer packet) {
        connection.updatePresence(packet.readString8(), packet, false);
    }

    public static final void onBuddyOnline(final ClientSession connection, final ByteBuffer packet) {
        connection.updatePresence(packet.readString8(), packet, true);
    }

    public static final void onAddedYou(final ClientSession connection, final ByteBuffer packet) {
        connection.receiveMessage(packet.readString8(), 0L, GlobalState.getText(377));
    }

    public static final void initNewMailMarks() {
        GlobalState.setSlot(1133, StreamSession.borrowVector());
    }

    public static final boolean hasNewMail() {
        return 0 != GlobalState.getVector(1133).size();
    }

    public static final void markNewMail(final Session account) {
        lightUp();
        unmarkNewMail(account);
        if (GlobalState.isSet(90)) {
            GlobalState.getVector(1133).addElement(account);
        }
        TaskButton.relayout();
    }

    public static final void unmarkNewMail(final Session account) {
        TextUtils.removeIfPresent(GlobalState.getVector(1133), account);
        TaskButton.relayout();
    }

    private static void clearNewMailMarks() {
        GlobalState.getVector(1133).removeAllElements();
        TaskButton.relayout();
    }

    public static final void waitForLoad(final Object[] array) throws InterruptedException {
        MainController.checkpoint();
        int remaining = 15000;
        do {
            if ((remaining -= 500) < 0) {
                StreamSession.complete(array);
                return;
            }
            Thread.sleep(500L);
        } while (!Action.stopped);
    }

    public static final void checkSystemProps() {
        try {
            readHexProperty(816);
            readHexProperty(817);
            Integer.parseInt(StringUtil.intern(System.getProperty(GlobalState.getText(818))));
            Integer.parseInt(StringUtil.intern(System.getProperty(GlobalState.getText(819))));
        }
        catch (Throwable t) {
            GlobalState.clearRange(816, 819);
        }
    }

    public static final boolean hasCellLocation() {
        return null != GlobalState.getBytes(816);
    }

    public static final int readHexProperty(final int n) {
        return Integer.parseInt(StringUtil.intern(System.getProperty(GlobalState.getText(n))), 16);
    }

    public static final ItemRecord currentFolder() {
        return GlobalState.getSession().findFolder(GlobalState.getInt(1361));
    }

    public static final int chooseFolderKind(final String s) {
        GlobalState.setFlag(1377, StringUtil.equalsConst(718, s));
        return 0;
    }

    public static final void showLastError() {
        showErrorScreen(197, StringUtil.messageId);
    }

    public static final int closeAllScreens() {
        ActionRouter.closeTopWindow();
        ActionRouter.closeTopWindow();
        ActionRouter.closeTopWindow();
        ActionRouter.closeTopWindow();
        return -1;
    }

    public static final void showSaveAttachmentForm() {
        UiActions.clearWindowTexts();
        WindowManager.addWindow(WindowManager.createWindow(4392));
    }

    public static final int saveAttachment() {
        StreamSession.finishEditing();
        if (StringUtil.isEmpty(TextUtils.nullToEmpty(GlobalState.getText(1273)))) {
            return handleError(845);
        }
        final String name = GlobalState.getText(1225);
        final Folder letter;
        if ((letter = GlobalState.getSession().findFolder(GlobalState.getInt(1360)).getItem(name)).entries.length > 1) {
            final int index;
            if ((index = GlobalState.getInt(1402)) == letter.entries.length) {
                HttpCache.save(null, true, letter);
            }
            else {
                HttpCache.save(letter.entries[index], false, letter);
            }
        }
        else {
            HttpCache.save(letter.entries[0], false, letter);
        }
        return 0;
    }

    public static final void confirmLeaveMailbox() {
        StreamSession.showConfirm(79, 722);
    }

    public static final void showCaptcha() {
        final ScrollMenu screen = WindowManager.createWindow(4350);
        final ByteBuffer imageData = UiActions.takeCaptchaImage();
        screen.addItem(TextLayout.createCanvasItem(new Painter(Image.createImage(imageData.data, imageData.offset, imageData.size))));
        GlobalState.setSlot(1271, GlobalState.getEmptyText());
        screen.modal = true;
        WindowManager.addWindow(screen);
    }

    public static final void openFolder() {
        final int index = GlobalState.getInt(1360);
        final ItemRecord folder;
        PagingController.select((folder = GlobalState.getSession().findFolder(index)).items);
        if (folder.kind == 1) {
            WindowManager.addWindow(WindowManager.createWindow(4338));
        }
        else {
            StreamSession.showWaitScreen(41, 686);
            if (folder.loaded) {
                PagingController.startLoading();
            }
            else if (!PagingController.isLoading() || 43 == PagingController.takeErrorCode()) {
                PagingController.reset();
            }
        }
    }

    public static final int cancelFolderLoad() {
        GlobalState.clearSlot(1149);
        MainController.clearCache();
        PagingController.cancelTask();
        return 0;
    }

    public static final int pollFolderLoad() {
        final int status;
        if (0 != (status = PagingController.takeErrorCode())) {
            GlobalState.setInt(1361, GlobalState.getInt(1360));
        }
        return status;
    }

    public static final int handleMarkedLettersAction(final int n) {
        final ItemRecord folder;
        MainController.fill((folder = currentFolder()).enabledIds);
        GlobalState.setInt(1381, 500002);
        switch (n) {
            case 1: {
                GlobalState.setInt(1378, 2);
                break;
            }
            case 2: {
                GlobalState.setInt(1378, 1);
                break;
            }
            case 3: {
                GlobalState.setInt(1378, 6);
                break;
            }
            case 4: {
                GlobalState.setInt(1378, 7);
                break;
            }
            case 5: {
                folder.enabledIds.removeAllElements();
                return 43;
            }
            default: {
                return 0;
            }
        }
        return 72;
    }

    public static final int commitMailSettings() {
        StreamSession.finishEditing();
        if (GlobalState.isSet(90)) {
            clearNewMailMarks();
        }
        return 0;
    }

    public static final void confirmDeleteMarked() {
        StreamSession.showConfirm(61, 716);
    }

    public static final int handleMailboxMenuItem(final int n) {
        if (n == 54) {
            ActionRouter.closeTopWindow();
            DirectoryListing.fillLetter(null, null, null, null);
        }
        else if (n == 68) {
            ActionRouter.closeTopWindow();
        }
        else if (n == 37) {
            GlobalState.getSession().dirty = true;
        }
        return 0;
    }

    public static final int handleCloseKey(final int n) {
        if (n == 10) {
            return StreamSession.closeDialog();
        }
        return 0;
    }

    public static final void redispatchTopWindow() {
        final ScrollMenu screen;
        if (null != (screen = WindowManager.topWindow())) {
            ActionRouter.dispatch(screen.kind);
        }
    }

    public static final void confirmSaveDraft() {
        StreamSession.showConfirm(187, 838);
    }

    public static final int saveDraft() {
        ActionRouter.closeTopWindow();
        GlobalState.setFlag(1401, true);
        DirectoryListing.validateEntries();
        return 82;
    }

    public static final int discardDraft() {
        ActionRouter.closeTopWindow();
        GlobalState.setFlag(1401, false);
        return 0;
    }

    public static final void showProgress() {
        StreamSession.showWaitScreen(81, 729);
        PagingController.restart();
    }

    public static final void showFolderNameForm() {
        GlobalState.clearSlot(1228);
        WindowManager.addWindow(WindowManager.createWindow(3698));
    }

    public static final void closeDraftFolder() {
        GlobalState.getSession().findFolder(-1).close();
    }

    public static final void showMoveToFolderMenu() {
        final ScrollMenu screen = WindowManager.createWindow(3776);
        final Session account;
        final Enumeration elements = (account = GlobalState.getSession()).folders.elements();
        while (elements.hasMoreElements()) {
            final ItemRecord folder;
            if ((folder = (ItemRecord)elements.nextElement()) != account.findFolder(-1) && currentFolder() != folder && 500003 != folder.id) {
                screen.addItem(folder.menuItem());
            }
        }
        WindowManager.addWindow(screen);
    }

    public static final int chooseTargetFolder(final Object o) {
        GlobalState.setInt(1381, ((ItemRecord)o).id);
        return 0;
    }

    public static final void showLetterResult() {
        notifyEvent(4);
        showErrorScreen(83, GlobalState.isSet(1401) ? 746 : 745);
    }

    public static final int closeLetterResult() {
        if (null != currentFolder() && currentFolder().loaded) {
            return 41;
        }
        if (WindowManager.hasWindow(43)) {
            return 43;
        }
        ActionRouter.closeTopWindow();
        ActionRouter.closeTopWindow();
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
    public static final ByteBuffer decodeBase64(final String s) {
        MainController.mark();
        final ByteBuffer packet = new ByteBuffer();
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
                packet.writeByte(first << 2 | second >> 4);
            }
            if (count > 1) {
                packet.writeByte(second << 4 | third >> 2);
            }
            if (count > 2) {
                packet.writeByte(third << 6 | fourth);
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
            TextUtils.copyArray(array, 0, result = new int[next << 1], 0, next);
        }
        result[next] = value;
        result[0]++;
        return result;
    }

    public static final void lightUp() {
        if (GlobalState.isSet(270)) {
            setBacklight(Integer.MAX_VALUE);
            setDeadline(0, backlightTimeoutMillis());
        }
    }

    public static final void setBacklight(final int backlight) {
        if (GlobalState.isSet(268)) {
            try {
                Display.getDisplay(GlobalState.getMidlet()).flashBacklight(backlight);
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
        GlobalState.setSlot(1127, new Object[3]);
    }

    private static final Object[] locks() {
        return (Object[])GlobalState.getSlot(1127);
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

    public static final void startCodeCheck() {
        StreamSession.showWaitScreen(192, 408);
        startCodeCheckTask();
    }

    // AuthFlow.stepCode of the Command2 41 task: 2 code check, 5 attach running, 3 code checked, 6 attached, 4 failed
    public static final int pollCodeCheck() {
        if (AuthFlow.stepCode == 4) {
            return pollSmsRequest();
        }
        final int code;
        if (AuthFlow.stepCode == 3 && 0 != (code = saveSignUp())) {
            return handleError(code);
        }
        if (AuthFlow.stepCode == 3 || AuthFlow.stepCode == 6) {
            if (CommandDispatcher.signUpAccount.isEnabled()) {
                CommandDispatcher.signUpAccount.send(StreamSession.loginPacket(CommandDispatcher.signUpAccount));
            }
            return 4;
        }
        return 0;
    }

    // the checked phone's ICQ account: made (or given its new web-login token) and saved; the contact list asks to connect it
    private static int saveSignUp() {
        final int offset = (int)(System.currentTimeMillis() / 1000L) - AuthFlow.hostTime;
        final int code;
        if (0 != (code = ContactRoster.registerAccount(CommandDispatcher.signUpAccount, AuthFlow.loginId, AuthFlow.token, AuthFlow.sessionKey, GlobalState.getText(300), offset))) {
            return code;
        }
        final ClientSession account = CommandDispatcher.signUpAccount = ContactRoster.findMainAccount();
        account.webToken = AuthFlow.token;
        account.sessionSecret = AuthFlow.sessionKey;
        account.serverTimeOffset = offset;
        account.phoneSignUp = true;
        GlobalState.clearSlot(300);
        ContactRoster.saveAll();
        UiActions.queueForConnect(account);
        return 0;
    }

    private static void startCodeCheckTask() {
        final ClientSession account = CommandDispatcher.signUpAccount = ContactRoster.findMainAccount();
        new Command2(41, StringUtil.buildRequest(null == account ? null : account.webToken, null == account ? null : account.sessionSecret));
    }

    public static final void showAccountInfo() {
        final ClientSession connection = ContactRoster.findMainAccount();
        GlobalState.setSlot(1282, connection.phoneLogin);
        GlobalState.setText(1281, connection.name);
        final ScrollMenu screen;
        (screen = WindowManager.createWindow(4449)).cancelable = false;
        WindowManager.addWindow(screen);
    }

    public static final void requestSmsCode() {
        StreamSession.showWaitScreen(203, 409);
        startSmsRequestTask();
    }

    public static final int pollSmsRequest() {
        if (2 == AuthFlow.stepCode) {
            ActionRouter.closeTopWindow();
            ActionRouter.closeTopWindow();
            return 201;
        }
        if (4 == AuthFlow.stepCode) {
            AuthFlow.initStringTable();
            String s = AuthFlow.statusMessage;
            for (int i = 0; i < AuthFlow.stringTable.length; ++i) {
                if (AuthFlow.stringTable[i][0].equals(AuthFlow.statusMessage)) {
                    s = AuthFlow.stringTable[i][1];
                    break;
                }
            }
            if (0 == s.length()) {
                s = GlobalState.getText(801);
            }
            showErrorText(s);
            AuthFlow.statusMessage = "";
            return 0;
        }
        return 0;
    }

    public static final void showCodeForm() {
        GlobalState.clearSlot(1280);
        WindowManager.addWindow(WindowManager.createWindow(2642));
    }

    public static final int submitCode() {
        StreamSession.finishEditing();
        if (StringUtil.isEmpty(GlobalState.getText(1280))) {
            return handleError(427);
        }
        return 192;
    }

    public static final int cancelCode() {
        GlobalState.clearSlot(300);
        GlobalState.save(true);
        return 198;
    }

    public static final void clearCodeForm() {
        GlobalState.clearSlot(1280);
    }

    private static void startSmsRequestTask() {
        new Command2(40, AuthFlow.createTaskState());
    }

    private static String[] toPair(final String s) {
        MainController.mark();
        return TextUtils.stringArray(s, s);
    }
}
