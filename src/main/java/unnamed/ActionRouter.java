package unnamed;

import java.util.Vector;

public abstract class ActionRouter {

    private static final boolean isTabOnTop(int code) {
        Vector vector;
        if ((vector = GlobalState.getVector(1150)).size() > 1 && ((ScrollMenu)vector.lastElement()).kind == code && (code == 36 || code == 38 || code == 43 || code == 52))
        {
            return true;
        }
        return false;
    }

    public static final void dispatch(int code) {
        if (isTabOnTop(code)) return;
        CommandDispatcher.lightUp();
        Action.redrawPending = true;
        while (true) {
            if (WindowManager.hasWindow(code) || WindowManager.hasModalWindow()) {
                closeTopWindow();
                continue;
            }
            switch (code) {
                case 0: {
                    return;
                }
                case 1: {
                    CommandDispatcher.showMailRuServices();
                    return;
                }
                case 2: {
                    CommandDispatcher.showFirstStart();
                    return;
                }
                case 3: {
                    MainController.fillMenu();
                    return;
                }
                case 4: {
                    Protocol.openContactList();
                    return;
                }
                case 5: {
                    UiActions.showMainMenu();
                    return;
                }
                case 6: {
                    return;
                }
                case 7: {
                    CommandDispatcher.showSettingsMenu();
                    return;
                }
                case 8: {
                    CommandDispatcher.showStatusAndAccounts();
                    return;
                }
                case 9: {
                    UiActions.showAboutBox();
                    return;
                }
                case 10: {
                    CommandDispatcher.confirmExit();
                    return;
                }
                case 11: {
                    CommandDispatcher.confirmIgnore();
                    return;
                }
                case 12: {
                    return;
                }
                case 13: {
                    return;
                }
                case 14: {
                    UiActions.showTrafficPrice();
                    return;
                }
                case 15: {
                    CommandDispatcher.showConnectMenu();
                    return;
                }
                case 16: {
                    CommandDispatcher.showNewMailRuAccountMenu();
                    return;
                }
                case 17: {
                    UiActions.showExtendedStatusMenu();
                    return;
                }
                case 18: {
                    return;
                }
                case 19: {
                    UiActions.showEditContact();
                    return;
                }
                case 20: {
                    return;
                }
                case 21: {
                    CommandDispatcher.showSearchForm();
                    return;
                }
                case 22: {
                    CommandDispatcher.showPhoneContactForm();
                    return;
                }
                case 23: {
                    CommandDispatcher.confirmPhoneBookImport();
                    return;
                }
                case 24: {
                    CommandDispatcher.confirmPhoneBookExport();
                    return;
                }
                case 25: {
                    UiActions.showAccounts();
                    return;
                }
                case 26: {
                    UiActions.showAppearance();
                    return;
                }
                case 27: {
                    CommandDispatcher.showBacklightSettings();
                    return;
                }
                case 28: {
                    CommandDispatcher.showSoundSettings();
                    return;
                }
                case 29: {
                    CommandDispatcher.showContactListSettings();
                    return;
                }
                case 30: {
                    MainController.updateComposeStateAlt();
                    return;
                }
                case 31: {
                    CommandDispatcher.showNewIcqAccountMenu();
                    return;
                }
                case 32: {
                    return;
                }
                case 33: {
                    CommandDispatcher.showConnectionSettings();
                    return;
                }
                case 34: {
                    UiActions.showTraffic();
                    return;
                }
                case 35: {
                    CommandDispatcher.showUnlistedContactMenu();
                    return;
                }
                case 36: {
                    UiActions.showMailboxes();
                    return;
                }
                case 37: {
                    UiActions.loadFolders();
                    return;
                }
                case 38: {
                    UiActions.showFolders();
                    return;
                }
                case 39: {
                    UiActions.showAccountChooser();
                    return;
                }
                case 40: {
                    UiActions.openChatHistory();
                    return;
                }
                case 41: {
                    CommandDispatcher.openFolder();
                    return;
                }
                case 42: {
                    MainController.openInbox();
                    return;
                }
                case 43: {
                    MainController.showFolder();
                    return;
                }
                case 44: {
                    CommandDispatcher.startSearch();
                    return;
                }
                case 45: {
                    CommandDispatcher.readPhoneBookForImport();
                    return;
                }
                case 46: {
                    CommandDispatcher.readPhoneBookForExport();
                    return;
                }
                case 47: {
                    CommandDispatcher.openAccountMenu();
                    return;
                }
                case 48: {
                    MainController.moveMails();
                    return;
                }
                case 49: {
                    CommandDispatcher.showStatusTitleForm();
                    return;
                }
                case 50: {
                    CommandDispatcher.showTimeZoneSettings();
                    return;
                }
                case 51: {
                    MainController.openMenuKeys();
                    return;
                }
                case 52: {
                    MainController.showMail();
                    return;
                }
                case 53: {
                    MainController.resetFlagsAlt();
                    return;
                }
                case 54: {
                    DirectoryListing.showLetter();
                    return;
                }
                case 55: {
                    CommandDispatcher.showDone();
                    return;
                }
                case 56: {
                    WindowManager.addWindow(WindowManager.createWindow(2119));
                    return;
                }
                case 57: {
                    CommandDispatcher.startUpdateCheck();
                    return;
                }
                case 58: {
                    UiActions.openProtectedFolder();
                    return;
                }
                case 59: {
                    UiActions.showUpdateCheckResult();
                    return;
                }
                case 60: {
                    WindowManager.addWindow(WindowManager.createWindow(3656));
                    return;
                }
                case 61: {
                    CommandDispatcher.confirmDeleteMarked();
                    return;
                }
                case 62: {
                    MainController.updateFlagState();
                    return;
                }
                case 63: {
                    MainController.openComposer();
                    return;
                }
                case 64: {
                    CommandDispatcher.showContactLists();
                    return;
                }
                case 65: {
                    MainController.openTextBox();
                    return;
                }
                case 66: {
                    MainController.openRecipients();
                    return;
                }
                case 67: {
                    WindowManager.addWindow(WindowManager.createWindow(3548));
                    return;
                }
                case 68: {
                    CommandDispatcher.showFolderNameForm();
                    return;
                }
                case 69: {
                    CommandDispatcher.showNewGroupForm();
                    return;
                }
                case 70: {
                    CommandDispatcher.showRenameGroupForm();
                    return;
                }
                case 71: {
                    CommandDispatcher.confirmDeleteEntry();
                    return;
                }
                case 72: {
                    MainController.openFolder();
                    return;
                }
                case 73: {
                    UiActions.showSearchResults();
                    return;
                }
                case 74: {
                    StreamSession.resetQueue();
                    return;
                }
                case 75: {
                    MainController.checkPermission();
                    return;
                }
                case 76: {
                    UiActions.showLoginForm();
                    return;
                }
                case 77: {
                    CommandDispatcher.confirmDeleteAccount();
                    return;
                }
                case 78: {
                    MainController.openMessage();
                    return;
                }
                case 79: {
                    CommandDispatcher.confirmLeaveMailbox();
                    return;
                }
                case 80: {
                    WindowManager.addWindow(WindowManager.createWindow(3674));
                    return;
                }
                case 81: {
                    CommandDispatcher.showProgress();
                    return;
                }
                case 82: {
                    UiActions.sendLetter();
                    return;
                }
                case 83: {
                    CommandDispatcher.showLetterResult();
                    return;
                }
                case 84: {
                    UiActions.showChatTextMenu();
                    return;
                }
                case 85: {
                    CommandDispatcher.requestContactInfo();
                    return;
                }
                case 86: {
                    CommandDispatcher.showMoveToGroupMenu();
                    return;
                }
                case 87: {
                    UiActions.showSmsTextMenu();
                    return;
                }
                case 88: {
                    WindowManager.addWindow(WindowManager.createWindow(3760));
                    return;
                }
                case 89: {
                    return;
                }
                case 90: {
                    CommandDispatcher.showMoveToFolderMenu();
                    return;
                }
                case 91: {
                    return;
                }
                case 92: {
                    MainController.updateComposeState();
                    return;
                }
                case 93: {
                    UiActions.showSmileys();
                    return;
                }
                case 94: {
                    CommandDispatcher.showSavePhraseList();
                    return;
                }
                case 95: {
                    CommandDispatcher.showInsertPhraseList();
                    return;
                }
                case 96: {
                    CommandDispatcher.showContactCard();
                    return;
                }
                case 97: {
                    return;
                }
                case 98: {
                    CommandDispatcher.showSavePhraseMenu();
                    return;
                }
                case 99: {
                    CommandDispatcher.showInsertPhraseMenu();
                    return;
                }
                case 100: {
                    return;
                }
                case 101: {
                    return;
                }
                case 102: {
                    CommandDispatcher.loadPhoto();
                    return;
                }
                case 103: {
                    CommandDispatcher.showResultCard();
                    return;
                }
                case 104: {
                    CommandDispatcher.showStatusMenuForAll();
                    return;
                }
                case 105: {
                    UiActions.showIcqLoginForm();
                    return;
                }
                case 106: {
                    CommandDispatcher.showPhoto();
                    return;
                }
                case 107: {
                    CommandDispatcher.saveDetails();
                    return;
                }
                case 108: {
                    return;
                }
                case 109: {
                    CommandDispatcher.showStatusMenu();
                    return;
                }
                case 110: {
                    return;
                }
                case 111: {
                    return;
                }
                case 112: {
                    CommandDispatcher.showMessage();
                    return;
                }
                case 113: {
                    return;
                }
                case 114: {
                    return;
                }
                case 115: {
                    UiActions.showBlogPost();
                    return;
                }
                case 116: {
                    return;
                }
                case 117: {
                    return;
                }
                case 118: {
                    return;
                }
                case 119: {
                    return;
                }
                case 120: {
                    return;
                }
                case 121: {
                    return;
                }
                case 122: {
                    UiActions.askConnectQueued();
                    return;
                }
                case 123: {
                    CommandDispatcher.showQuoteList();
                    return;
                }
                case 124: {
                    CommandDispatcher.showAccountTools();
                    return;
                }
                case 125: {
                    CommandDispatcher.showVisibleList();
                    return;
                }
                case 126: {
                    CommandDispatcher.showIgnoreList();
                    return;
                }
                case 127: {
                    CommandDispatcher.showInvisibleList();
                    return;
                }
                case 128: {
                    CommandDispatcher.showAuthorizationRequest();
                    return;
                }
                case 129: {
                    return;
                }
                case 130: {
                    CommandDispatcher.showPhotoSizeMenu();
                    return;
                }
                case 131: {
                    return;
                }
                case 132: {
                    CommandDispatcher.showMailViewMenu();
                    return;
                }
                case 133: {
                    return;
                }
                case 134: {
                    return;
                }
                case 135: {
                    CommandDispatcher.showSendFileForm();
                    return;
                }
                case 136: {
                    return;
                }
                case 137: {
                    CommandDispatcher.showKeyLock();
                    return;
                }
                case 138: {
                    CommandDispatcher.showSaveAttachmentForm();
                    return;
                }
                case 139: {
                    return;
                }
                case 140: {
                    CommandDispatcher.showPhraseSettings();
                    return;
                }
                case 141: {
                    UiActions.sendChosenFile();
                    return;
                }
                case 142: {
                    UiActions.showConferenceMembers();
                    return;
                }
                case 143: {
                    UiActions.showNewConference();
                    return;
                }
                case 144: {
                    MainController.showDialog();
                    return;
                }
                case 145: {
                    CommandDispatcher.requestMemberInfo();
                    return;
                }
                case 146: {
                    CommandDispatcher.showTrafficPeriodMenu();
                    return;
                }
                case 147: {
                    UiActions.showMailRuCodeForm();
                    return;
                }
                case 148: {
                    return;
                }
                case 149: {
                    return;
                }
                case 150: {
                    CommandDispatcher.requestConferenceMembers();
                    return;
                }
                case 151: {
                    MainController.openInvite();
                    return;
                }
                case 152: {
                    return;
                }
                case 153: {
                    return;
                }
                case 154: {
                    return;
                }
                case 155: {
                    return;
                }
                case 156: {
                    return;
                }
                case 157: {
                    CommandDispatcher.resumeSignUp();
                    return;
                }
                case 158: {
                    return;
                }
                case 159: {
                    return;
                }
                case 160: {
                    return;
                }
                case 161: {
                    return;
                }
                case 162: {
                    return;
                }
                case 163: {
                    return;
                }
                case 164: {
                    StringUtil.resetLog();
                    return;
                }
                case 165: {
                    return;
                }
                case 166: {
                    CommandDispatcher.showEmailMenu();
                    return;
                }
                case 167: {
                    return;
                }
                case 168: {
                    return;
                }
                case 169: {
                    return;
                }
                case 170: {
                    return;
                }
                case 171: {
                    return;
                }
                case 172: {
                    return;
                }
                case 173: {
                    return;
                }
                case 174: {
                    return;
                }
                case 175: {
                    return;
                }
                case 176: {
                    return;
                }
                case 177: {
                    return;
                }
                case 178: {
                    return;
                }
                case 179: {
                    return;
                }
                case 180: {
                    CommandDispatcher.openSettings();
                    return;
                }
                case 181: {
                    return;
                }
                case 182: {
                    UiActions.openAddContactForm();
                    return;
                }
                case 184: {
                    UiActions.addEnteredContact();
                    return;
                }
                case 186: {
                    MainController.closeFolder();
                    return;
                }
                case 187: {
                    CommandDispatcher.confirmSaveDraft();
                    return;
                }
                case 188: {
                    WindowManager.addWindow(WindowManager.createWindow(4338));
                    return;
                }
                case 189: {
                    return;
                }
                case 190: {
                    UiActions.loadCaptcha();
                    return;
                }
                case 191: {
                    CommandDispatcher.showCaptcha();
                    return;
                }
                case 192: {
                    CommandDispatcher.startCodeCheck();
                    return;
                }
                case 193: {
                    return;
                }
                case 194: {
                    UiActions.showAttachments();
                    return;
                }
                case 195: {
                    CommandDispatcher.showPromotion();
                    return;
                }
                case 196: {
                    StringUtil.flushLog();
                    return;
                }
                case 197: {
                    CommandDispatcher.showLastError();
                    return;
                }
                case 198: {
                    UiActions.showStartScreen();
                    return;
                }
                case 201: {
                    CommandDispatcher.showCodeForm();
                    return;
                }
                case 202: {
                    MainController.openSettings();
                    return;
                }
                case 203: {
                    CommandDispatcher.requestSmsCode();
                    return;
                }
                case 204: {
                    CommandDispatcher.showAccountInfo();
                    return;
                }
                case 205: {
                    CommandDispatcher.startSession();
                    return;
                }
                case 206: {
                    StreamSession.openSession();
                    return;
                }
                case 207: {
                    ScrollMenu.openNameForm();
                    return;
                }
                case 208: {
                    HttpClient.saveOwnNames();
                    break;
                }
                default: {
                    break;
                }
            }
            break;
        }
    }

    public static final void pollTopWindow() {
        ScrollMenu menu = WindowManager.topWindow();
        TextLayout entry;
        Object data = (entry = WindowManager.topSelectedItem()) == null ? null : entry.data;
        String text = entry == null ? null : entry.label;
        int result = 0;
        switch (WindowManager.topWindow().kind) {
            case 1: {
                result = 0;
                break;
            }
            case 2: {
                result = 0;
                break;
            }
            case 3: {
                result = 0;
                break;
            }
            case 4: {
                result = Protocol.checkCache(menu, data);
                break;
            }
            case 5: {
                result = 0;
                break;
            }
            case 6: {
                result = 0;
                break;
            }
            case 7: {
                result = 0;
                break;
            }
            case 8: {
                result = 0;
                break;
            }
            case 9: {
                result = 0;
                break;
            }
            case 10: {
                result = 0;
                break;
            }
            case 11: {
                result = 0;
                break;
            }
            case 13: {
                result = 0;
                break;
            }
            case 14: {
                result = 0;
                break;
            }
            case 15: {
                result = 0;
                break;
            }
            case 16: {
                result = 0;
                break;
            }
            case 17: {
                result = 0;
                break;
            }
            case 18: {
                result = 0;
                break;
            }
            case 19: {
                result = 0;
                break;
            }
            case 20: {
                result = 0;
                break;
            }
            case 21: {
                result = 0;
                break;
            }
            case 22: {
                result = 0;
                break;
            }
            case 23: {
                result = 0;
                break;
            }
            case 24: {
                result = 0;
                break;
            }
            case 25: {
                result = UiActions.pollConnectQueue();
                break;
            }
            case 26: {
                result = 0;
                break;
            }
            case 27: {
                result = 0;
                break;
            }
            case 28: {
                result = 0;
                break;
            }
            case 29: {
                result = 0;
                break;
            }
            case 30: {
                result = 0;
                break;
            }
            case 31: {
                result = 0;
                break;
            }
            case 32: {
                result = 0;
                break;
            }
            case 33: {
                result = 0;
                break;
            }
            case 34: {
                result = 0;
                break;
            }
            case 35: {
                result = 0;
                break;
            }
            case 36: {
                result = 0;
                break;
            }
            case 37: {
                result = UiActions.pollFolderList();
                break;
            }
            case 38: {
                result = UiActions.rememberFolderIndex();
                break;
            }
            case 39: {
                result = 0;
                break;
            }
            case 40: {
                result = UiActions.refreshChangedHistory();
                break;
            }
            case 41: {
                result = CommandDispatcher.pollFolderLoad();
                break;
            }
            case 42: {
                result = MainController.checkInbox();
                break;
            }
            case 43: {
                result = PagingController.selectItem(text);
                break;
            }
            case 44: {
                result = CommandDispatcher.pollSearch();
                break;
            }
            case 45: {
                result = CommandDispatcher.pollPhoneBook(74);
                break;
            }
            case 46: {
                result = CommandDispatcher.pollPhoneBookForExport();
                break;
            }
            case 47: {
                result = 0;
                break;
            }
            case 48: {
                result = MainController.checkInbox();
                break;
            }
            case 49: {
                result = 0;
                break;
            }
            case 50: {
                result = 0;
                break;
            }
            case 51: {
                result = 0;
                break;
            }
            case 52: {
                result = 0;
                break;
            }
            case 53: {
                result = 0;
                break;
            }
            case 54: {
                result = DirectoryListing.refreshSelection();
                break;
            }
            case 55: {
                result = CommandDispatcher.handleDone();
                break;
            }
            case 56: {
                result = 0;
                break;
            }
            case 57: {
                result = CommandDispatcher.pollUpdateCheck();
                break;
            }
            case 58: {
                result = UiActions.pollFolderUnlock();
                break;
            }
            case 59: {
                result = 0;
                break;
            }
            case 60: {
                result = 0;
                break;
            }
            case 61: {
                result = 0;
                break;
            }
            case 62: {
                result = 0;
                break;
            }
            case 63: {
                result = MainController.checkComposer();
                break;
            }
            case 64: {
                result = 0;
                break;
            }
            case 65: {
                result = MainController.trimTextBox();
                break;
            }
            case 66: {
                result = 0;
                break;
            }
            case 67: {
                result = 0;
                break;
            }
            case 68: {
                result = 0;
                break;
            }
            case 69: {
                result = 0;
                break;
            }
            case 70: {
                result = 0;
                break;
            }
            case 71: {
                result = 0;
                break;
            }
            case 72: {
                result = MainController.checkInbox();
                break;
            }
            case 73: {
                result = 0;
                break;
            }
            case 74: {
                result = StreamSession.checkPending();
                break;
            }
            case 75: {
                result = MainController.checkFolderOpen();
                break;
            }
            case 76: {
                result = 0;
                break;
            }
            case 77: {
                result = 0;
                break;
            }
            case 78: {
                result = MainController.openFolderStatus();
                break;
            }
            case 79: {
                result = 0;
                break;
            }
            case 80: {
                result = 0;
                break;
            }
            case 81: {
                result = PagingController.takeErrorCode();
                break;
            }
            case 82: {
                result = UiActions.pollLetterSent(menu);
                break;
            }
            case 83: {
                result = 0;
                break;
            }
            case 84: {
                result = 0;
                break;
            }
            case 85: {
                result = CommandDispatcher.pollContactInfo();
                break;
            }
            case 86: {
                result = 0;
                break;
            }
            case 87: {
                result = 0;
                break;
            }
            case 88: {
                result = 0;
                break;
            }
            case 89: {
                result = 0;
                break;
            }
            case 90: {
                result = 0;
                break;
            }
            case 91: {
                result = 0;
                break;
            }
            case 92: {
                result = 0;
                break;
            }
            case 93: {
                result = 0;
                break;
            }
            case 94: {
                result = 0;
                break;
            }
            case 95: {
                result = 0;
                break;
            }
            case 96: {
                result = 0;
                break;
            }
            case 97: {
                result = 0;
                break;
            }
            case 98: {
                result = 0;
                break;
            }
            case 99: {
                result = 0;
                break;
            }
            case 100: {
                result = 0;
                break;
            }
            case 101: {
                result = 0;
                break;
            }
            case 102: {
                result = CommandDispatcher.pollPhoto();
                break;
            }
            case 103: {
                result = 0;
                break;
            }
            case 104: {
                result = 0;
                break;
            }
            case 105: {
                result = UiActions.updateIcqLoginTitle();
                break;
            }
            case 106: {
                result = 0;
                break;
            }
            case 107: {
                result = CommandDispatcher.showOtherList();
                break;
            }
            case 108: {
                result = 0;
                break;
            }
            case 109: {
                result = 0;
                break;
            }
            case 110: {
                result = 0;
                break;
            }
            case 111: {
                result = 0;
                break;
            }
            case 112: {
                result = 0;
                break;
            }
            case 113: {
                result = 0;
                break;
            }
            case 114: {
                result = 0;
                break;
            }
            case 115: {
                result = 0;
                break;
            }
            case 116: {
                result = 0;
                break;
            }
            case 117: {
                result = 0;
                break;
            }
            case 118: {
                result = 0;
                break;
            }
            case 119: {
                result = 0;
                break;
            }
            case 120: {
                result = 0;
                break;
            }
            case 121: {
                result = 0;
                break;
            }
            case 122: {
                result = 0;
                break;
            }
            case 123: {
                result = 0;
                break;
            }
            case 124: {
                result = 0;
                break;
            }
            case 125: {
                result = 0;
                break;
            }
            case 126: {
                result = 0;
                break;
            }
            case 127: {
                result = 0;
                break;
            }
            case 128: {
                result = 0;
                break;
            }
            case 129: {
                result = 0;
                break;
            }
            case 130: {
                result = 0;
                break;
            }
            case 131: {
                result = 0;
                break;
            }
            case 132: {
                result = 0;
                break;
            }
            case 133: {
                result = 0;
                break;
            }
            case 134: {
                result = 0;
                break;
            }
            case 135: {
                result = 0;
                break;
            }
            case 136: {
                result = 0;
                break;
            }
            case 137: {
                result = 0;
                break;
            }
            case 138: {
                result = 0;
                break;
            }
            case 139: {
                result = 0;
                break;
            }
            case 140: {
                result = 0;
                break;
            }
            case 141: {
                result = UiActions.pollFileSent(menu);
                break;
            }
            case 142: {
                result = 0;
                break;
            }
            case 143: {
                result = 0;
                break;
            }
            case 144: {
                result = 0;
                break;
            }
            case 145: {
                result = CommandDispatcher.pollMemberInfo();
                break;
            }
            case 146: {
                result = 0;
                break;
            }
            case 147: {
                result = 0;
                break;
            }
            case 148: {
                result = 0;
                break;
            }
            case 149: {
                result = 0;
                break;
            }
            case 150: {
                result = CommandDispatcher.pollConferenceMembers();
                break;
            }
            case 151: {
                result = 0;
                break;
            }
            case 152: {
                result = 0;
                break;
            }
            case 153: {
                result = 0;
                break;
            }
            case 154: {
                result = 0;
                break;
            }
            case 155: {
                result = 0;
                break;
            }
            case 156: {
                result = 0;
                break;
            }
            case 157: {
                result = 0;
                break;
            }
            case 158: {
                result = 0;
                break;
            }
            case 159: {
                result = 0;
                break;
            }
            case 160: {
                result = 0;
                break;
            }
            case 161: {
                result = 0;
                break;
            }
            case 162: {
                result = 0;
                break;
            }
            case 163: {
                result = 0;
                break;
            }
            case 164: {
                result = 0;
                break;
            }
            case 165: {
                result = 0;
                break;
            }
            case 166: {
                result = 0;
                break;
            }
            case 167: {
                result = 0;
                break;
            }
            case 168: {
                result = 0;
                break;
            }
            case 169: {
                result = 0;
                break;
            }
            case 170: {
                result = 0;
                break;
            }
            case 171: {
                result = 0;
                break;
            }
            case 172: {
                result = 0;
                break;
            }
            case 173: {
                result = 0;
                break;
            }
            case 174: {
                result = 0;
                break;
            }
            case 175: {
                result = 0;
                break;
            }
            case 176: {
                result = 0;
                break;
            }
            case 177: {
                result = 0;
                break;
            }
            case 178: {
                result = 0;
                break;
            }
            case 179: {
                result = 0;
                break;
            }
            case 180: {
                result = CommandDispatcher.hasOptional();
                break;
            }
            case 181: {
                result = 0;
                break;
            }
            case 182: {
                result = 0;
                break;
            }
            case 184: {
                result = UiActions.pollAddedContact();
                break;
            }
            case 186: {
                result = MainController.checkFolderMode();
                break;
            }
            case 187: {
                result = 0;
                break;
            }
            case 188: {
                result = 0;
                break;
            }
            case 189: {
                result = 0;
                break;
            }
            case 190: {
                result = UiActions.pollCaptchaImage();
                break;
            }
            case 191: {
                result = 0;
                break;
            }
            case 192: {
                result = CommandDispatcher.pollCodeCheck();
                break;
            }
            case 193: {
                result = 0;
                break;
            }
            case 194: {
                result = 0;
                break;
            }
            case 195: {
                result = 0;
                break;
            }
            case 196: {
                result = StringUtil.logCount();
                break;
            }
            case 197: {
                result = 0;
                break;
            }
            case 198: {
                result = 0;
                break;
            }
            case 201: {
                result = 0;
                break;
            }
            case 202: {
                result = MainController.checkSettings();
                break;
            }
            case 203: {
                result = CommandDispatcher.pollSmsRequest();
                break;
            }
            case 204: {
                result = 0;
                break;
            }
            case 205: {
                result = 0;
                break;
            }
            case 206: {
                result = StreamSession.checkSession();
                break;
            }
            case 207: {
                result = 0;
                break;
            }
            case 208: {
                result = HttpClient.checkNamesSaved();
                break;
            }
            default: {
                break;
            }
        }
        if (result == 12) {
            closeTopWindow();
        } else if (result != 0) {
            dispatch(result);
        }
    }

    public static final void handleFire() {
        ScrollMenu menu = WindowManager.topWindow();
        String text = WindowManager.topSelectedText();
        int value = WindowManager.topSelectedCode();
        TextLayout entry = WindowManager.topSelectedItem();
        TextLayout focusedItem = WindowManager.topFocusedItem();
        Object data = entry == null ? null : entry.data;
        Object focusedData = focusedItem == null ? null : focusedItem.data;
        int result = 0;
        switch (WindowManager.topWindow().kind) {
            case 1: {
                result = CommandDispatcher.chooseMailRuAccountFor(value);
                break;
            }
            case 2: {
                result = 0;
                break;
            }
            case 3: {
                result = MainController.collectChecked(value);
                break;
            }
            case 4: {
                result = Protocol.onItemSelected(text, data);
                break;
            }
            case 5: {
                result = UiActions.openMainMenuItem(value);
                break;
            }
            case 6: {
                result = 0;
                break;
            }
            case 7: {
                result = 0;
                break;
            }
            case 8: {
                result = CommandDispatcher.handleStatusAndAccountsItem(value);
                break;
            }
            case 9: {
                result = 0;
                break;
            }
            case 10: {
                result = 55;
                break;
            }
            case 11: {
                result = CommandDispatcher.toggleIgnore();
                break;
            }
            case 13: {
                result = -1;
                break;
            }
            case 14: {
                result = 0;
                break;
            }
            case 15: {
                result = CommandDispatcher.connectChosen(text, data);
                break;
            }
            case 16: {
                result = 0;
                break;
            }
            case 17: {
                result = UiActions.setExtendedStatus(value);
                break;
            }
            case 18: {
                result = 0;
                break;
            }
            case 19: {
                result = 0;
                break;
            }
            case 20: 
            case 91: 
            case 97: 
            case 101: 
            case 113: 
            case 117: 
            case 118: 
            case 120: 
            case 121: 
            case 131: 
            case 152: 
            case 153: 
            case 157: 
            case 158: 
            case 159: 
            case 167: 
            case 177: 
            case 178: 
            case 208: {
                result = 0;
                break;
            }
            case 21: {
                result = 0;
                break;
            }
            case 22: {
                result = 0;
                break;
            }
            case 23: {
                result = 45;
                break;
            }
            case 24: {
                result = 46;
                break;
            }
            case 25: {
                result = UiActions.openAccountsItem(value, data);
                break;
            }
            case 26: {
                result = 0;
                break;
            }
            case 27: {
                result = 0;
                break;
            }
            case 28: {
                result = 0;
                break;
            }
            case 29: {
                result = 0;
                break;
            }
            case 30: {
                result = MainController.findEntry(text, value);
                break;
            }
            case 31: {
                result = CommandDispatcher.handleNewAccountItem(value);
                break;
            }
            case 32: {
                result = UiActions.handleChoiceResult(text, entry);
                break;
            }
            case 33: {
                result = 0;
                break;
            }
            case 34: {
                result = 0;
                break;
            }
            case 35: {
                result = CommandDispatcher.addUnlistedContact(value);
                break;
            }
            case 36: {
                result = UiActions.chooseMailbox(data);
                break;
            }
            case 37: {
                result = -1;
                break;
            }
            case 38: {
                result = UiActions.chooseFolder(data);
                break;
            }
            case 39: {
                result = UiActions.useChosenAccount(data);
                break;
            }
            case 40: {
                result = UiActions.openReplyOrComposer(focusedData);
                break;
            }
            case 41: {
                result = -1;
                break;
            }
            case 42: {
                result = -1;
                break;
            }
            case 43: {
                result = MainController.openMail(menu, text, data);
                break;
            }
            case 44: {
                result = -1;
                break;
            }
            case 45: {
                result = -1;
                break;
            }
            case 46: {
                result = -1;
                break;
            }
            case 47: {
                result = CommandDispatcher.handleAccountMenuItem(value);
                break;
            }
            case 48: {
                result = -1;
                break;
            }
            case 49: {
                result = 0;
                break;
            }
            case 50: {
                result = 0;
                break;
            }
            case 51: {
                result = MainController.handleMenuKey(value);
                break;
            }
            case 52: {
                result = MainController.answerMail(data);
                break;
            }
            case 53: {
                result = MainController.checkFlagsText(text);
                break;
            }
            case 54: {
                result = DirectoryListing.updateSelection();
                break;
            }
            case 55: {
                result = -1;
                break;
            }
            case 56: {
                result = 0;
                break;
            }
            case 57: {
                result = -1;
                break;
            }
            case 58: {
                result = -1;
                break;
            }
            case 59: {
                result = UiActions.openUpdateLink();
                break;
            }
            case 60: {
                result = CommandDispatcher.chooseFolderKind(text);
                break;
            }
            case 61: {
                result = 42;
                break;
            }
            case 62: {
                result = MainController.handleSelectKey(text, value);
                break;
            }
            case 63: {
                result = 0;
                break;
            }
            case 64: {
                result = CommandDispatcher.toggleContactList(value);
                break;
            }
            case 65: {
                result = 0;
                break;
            }
            case 66: {
                result = 0;
                break;
            }
            case 67: {
                result = CommandDispatcher.handleMarkedLettersAction(value);
                break;
            }
            case 68: {
                result = 0;
                break;
            }
            case 69: {
                result = 0;
                break;
            }
            case 70: {
                result = 0;
                break;
            }
            case 71: {
                result = CommandDispatcher.deleteEntry();
                break;
            }
            case 72: {
                result = -1;
                break;
            }
            case 73: {
                result = UiActions.storeResultToAdd(data);
                break;
            }
            case 74: {
                result = -1;
                break;
            }
            case 75: {
                result = -1;
                break;
            }
            case 76: {
                result = MainController.sendMessage();
                break;
            }
            case 77: {
                result = CommandDispatcher.deleteAccount();
                break;
            }
            case 78: {
                result = -1;
                break;
            }
            case 79: {
                closeTopWindow();
                closeTopWindow();
                result = 0;
                break;
            }
            case 80: {
                result = CommandDispatcher.handleMailboxMenuItem(value);
                break;
            }
            case 81: {
                result = -1;
                break;
            }
            case 82: {
                result = -1;
                break;
            }
            case 83: {
                result = CommandDispatcher.closeLetterResult();
                break;
            }
            case 84: {
                result = UiActions.handleChatTextMenu(text, value);
                break;
            }
            case 85: {
                result = -1;
                break;
            }
            case 86: {
                result = CommandDispatcher.moveToGroup(data);
                break;
            }
            case 87: {
                result = UiActions.handleSmsTextMenu(text);
                break;
            }
            case 88: {
                result = CommandDispatcher.handleCloseKey(value);
                break;
            }
            case 89: {
                result = 0;
                break;
            }
            case 90: {
                result = CommandDispatcher.chooseTargetFolder(data);
                break;
            }
            case 92: {
                result = MainController.checkEntryText(text, value);
                break;
            }
            case 93: {
                result = UiActions.insertSmiley(value);
                break;
            }
            case 94: {
                result = CommandDispatcher.savePhrase(text);
                break;
            }
            case 95: {
                result = CommandDispatcher.appendStringAlt(text);
                break;
            }
            case 96: {
                result = 0;
                break;
            }
            case 98: {
                result = CommandDispatcher.savePhrase(text);
                break;
            }
            case 99: {
                result = CommandDispatcher.appendAsTextAlt(text);
                break;
            }
            case 100: {
                result = 0;
                break;
            }
            case 102: {
                result = -1;
                break;
            }
            case 103: {
                result = 0;
                break;
            }
            case 104: {
                ContactRoster.setLevelAll(value);
                result = 0;
                break;
            }
            case 105: {
                result = UiActions.submitIcqLogin();
                break;
            }
            case 106: {
                result = 0;
                break;
            }
            case 107: {
                result = -1;
                break;
            }
            case 108: {
                result = CommandDispatcher.openNewMailMailbox();
                break;
            }
            case 109: {
                result = CommandDispatcher.handleSystemKey(value);
                break;
            }
            case 110: {
                result = 0;
                break;
            }
            case 111: {
                result = 0;
                break;
            }
            case 112: {
                result = 0;
                break;
            }
            case 114: {
                result = 0;
                break;
            }
            case 115: {
                result = 0;
                break;
            }
            case 116: {
                result = 0;
                break;
            }
            case 119: {
                result = 0;
                break;
            }
            case 122: {
                result = UiActions.connectQueued();
                break;
            }
            case 123: {
                result = CommandDispatcher.handleTextObject(data);
                break;
            }
            case 124: {
                result = 0;
                break;
            }
            case 125: {
                result = -1;
                break;
            }
            case 126: {
                result = -1;
                break;
            }
            case 127: {
                result = -1;
                break;
            }
            case 128: {
                result = CommandDispatcher.answerRequest(true);
                break;
            }
            case 129: {
                result = 0;
                break;
            }
            case 130: {
                result = CommandDispatcher.setPhotoSize(value);
                break;
            }
            case 132: {
                result = CommandDispatcher.setMailView(value);
                break;
            }
            case 133: {
                result = 0;
                break;
            }
            case 134: {
                result = 0;
                break;
            }
            case 135: {
                result = 0;
                break;
            }
            case 136: {
                result = StreamSession.matchesSuffix(text, data);
                break;
            }
            case 137: {
                result = -1;
                break;
            }
            case 138: {
                result = -1;
                break;
            }
            case 139: {
                result = 0;
                break;
            }
            case 140: {
                result = 0;
                break;
            }
            case 141: {
                result = -1;
                break;
            }
            case 142: {
                result = UiActions.storeChosenMember(data);
                break;
            }
            case 143: {
                result = 0;
                break;
            }
            case 144: {
                result = 0;
                break;
            }
            case 145: {
                result = -1;
                break;
            }
            case 146: {
                result = CommandDispatcher.chooseTrafficPeriod(value);
                break;
            }
            case 147: {
                result = 0;
                break;
            }
            case 148: {
                result = 0;
                break;
            }
            case 149: {
                result = 0;
                break;
            }
            case 150: {
                result = -1;
                break;
            }
            case 151: {
                result = 0;
                break;
            }
            case 154: {
                result = 0;
                break;
            }
            case 155: {
                result = 0;
                break;
            }
            case 156: {
                result = 0;
                break;
            }
            case 160: {
                result = 0;
                break;
            }
            case 161: {
                result = -1;
                break;
            }
            case 162: {
                result = 0;
                break;
            }
            case 163: {
                result = 0;
                break;
            }
            case 164: {
                result = 0;
                break;
            }
            case 165: {
                result = -1;
                break;
            }
            case 166: {
                result = CommandDispatcher.handleEmailMenuItem(value);
                break;
            }
            case 168: {
                result = 0;
                break;
            }
            case 169: {
                result = 0;
                break;
            }
            case 170: {
                result = 0;
                break;
            }
            case 171: {
                result = 0;
                break;
            }
            case 172: {
                result = 0;
                break;
            }
            case 173: {
                result = 0;
                break;
            }
            case 174: {
                result = 0;
                break;
            }
            case 175: {
                result = 0;
                break;
            }
            case 176: {
                result = 0;
                break;
            }
            case 179: {
                result = 0;
                break;
            }
            case 180: {
                result = -1;
                break;
            }
            case 181: {
                result = CommandDispatcher.reconnectAlertAccount();
                break;
            }
            case 182: {
                result = 0;
                break;
            }
            case 184: {
                result = -1;
                break;
            }
            case 186: {
                result = -1;
                break;
            }
            case 187: {
                result = CommandDispatcher.saveDraft();
                break;
            }
            case 188: {
                result = 0;
                break;
            }
            case 189: {
                result = 0;
                break;
            }
            case 190: {
                result = 0;
                break;
            }
            case 191: {
                result = 0;
                break;
            }
            case 192: {
                result = 4;
                break;
            }
            case 193: {
                result = 0;
                break;
            }
            case 194: {
                result = UiActions.storeChosenAttachment(entry);
                break;
            }
            case 195: {
                result = 0;
                break;
            }
            case 196: {
                result = 0;
                break;
            }
            case 197: {
                result = CommandDispatcher.closeAllScreens();
                break;
            }
            case 198: {
                result = UiActions.handleLegalMenu(menu);
                break;
            }
            case 201: {
                result = CommandDispatcher.submitCode();
                break;
            }
            case 204: {
                result = 0;
                break;
            }
            case 205: {
                result = 0;
                break;
            }
            case 206: {
                result = 0;
                break;
            }
            case 207: {
                result = 0;
                break;
            }
            default: {
                break;
            }
        }
        if (result == -1) {
            return;
        }
        if (result == 12) {
            closeTopWindow();
        } else if (result != 0) {
            dispatch(result);
        } else {
            // 200 means no follow-up action; 199 means the selected item's code is the action
            int fireAction = menu.fireCode;
            if (fireAction != 200) {
                int next = fireAction == 199 ? value : fireAction;
                if (next == 12) {
                    closeTopWindow();
                } else if (next != 0) {
                    dispatch(next);
                }
            }
        }
    }

    public static final void handleLeftSoftKey() {
        Action.redrawPending = true;
        Action.dirty = true;
        ScrollMenu menu = WindowManager.topWindow();
        String text = WindowManager.topSelectedText();
        int value = WindowManager.topSelectedCode();
        TextLayout entry;
        Object data = (entry = WindowManager.topSelectedItem()) == null ? null : entry.data;
        int result = 0;
        switch (WindowManager.topWindow().kind) {
            case 1: {
                result = CommandDispatcher.chooseMailRuAccountFor(value);
                break;
            }
            case 2: {
                result = 0;
                break;
            }
            case 3: {
                result = MainController.collectChecked(value);
                break;
            }
            case 4: {
                Protocol.clearSelection();
                result = 0;
                break;
            }
            case 5: {
                result = UiActions.openMainMenuItem(value);
                break;
            }
            case 6: {
                result = 0;
                break;
            }
            case 7: {
                result = 0;
                break;
            }
            case 8: {
                result = CommandDispatcher.handleStatusAndAccountsItem(value);
                break;
            }
            case 9: {
                result = 0;
                break;
            }
            case 10: {
                result = 55;
                break;
            }
            case 11: {
                result = CommandDispatcher.toggleIgnore();
                break;
            }
            case 13: {
                result = -1;
                break;
            }
            case 14: {
                result = UiActions.saveTrafficPrice();
                break;
            }
            case 15: {
                result = CommandDispatcher.connectChosen(text, data);
                break;
            }
            case 16: {
                result = 0;
                break;
            }
            case 17: {
                result = UiActions.setExtendedStatus(value);
                break;
            }
            case 18: {
                result = 0;
                break;
            }
            case 19: {
                result = UiActions.saveContactEdit();
                break;
            }
            case 20: {
                result = 0;
                break;
            }
            case 21: {
                result = CommandDispatcher.commitSearchForm();
                break;
            }
            case 22: {
                result = CommandDispatcher.addPhoneContact();
                break;
            }
            case 23: {
                result = 45;
                break;
            }
            case 24: {
                result = 46;
                break;
            }
            case 25: {
                result = UiActions.openAccountsItem(value, data);
                break;
            }
            case 26: {
                result = UiActions.saveAppearance();
                break;
            }
            case 27: {
                result = StreamSession.finishEditing();
                break;
            }
            case 28: {
                result = StreamSession.finishEditing();
                break;
            }
            case 29: {
                result = CommandDispatcher.saveContactListSettings();
                break;
            }
            case 30: {
                result = MainController.findEntry(text, value);
                break;
            }
            case 31: {
                result = CommandDispatcher.handleNewAccountItem(value);
                break;
            }
            case 32: {
                result = UiActions.handleChoiceResult(text, entry);
                break;
            }
            case 33: {
                result = StreamSession.finishEditing();
                break;
            }
            case 34: {
                result = UiActions.resetTraffic();
                break;
            }
            case 35: {
                result = CommandDispatcher.addUnlistedContact(value);
                break;
            }
            case 36: {
                result = 0;
                break;
            }
            case 37: {
                result = -1;
                break;
            }
            case 38: {
                result = 0;
                break;
            }
            case 39: {
                result = UiActions.useChosenAccount(data);
                break;
            }
            case 40: {
                result = 0;
                break;
            }
            case 41: {
                result = -1;
                break;
            }
            case 42: {
                result = -1;
                break;
            }
            case 43: {
                result = MainController.markMail(menu, text, data);
                break;
            }
            case 44: {
                result = -1;
                break;
            }
            case 45: {
                result = -1;
                break;
            }
            case 46: {
                result = -1;
                break;
            }
            case 47: {
                result = CommandDispatcher.handleAccountMenuItem(value);
                break;
            }
            case 48: {
                result = -1;
                break;
            }
            case 49: {
                result = CommandDispatcher.saveStatusTitle();
                break;
            }
            case 50: {
                StreamSession.finishEditing();
                result = 0;
                break;
            }
            case 51: {
                result = MainController.handleMenuKey(value);
                break;
            }
            case 52: {
                result = 0;
                break;
            }
            case 53: {
                result = MainController.checkFlagsText(text);
                break;
            }
            case 54: {
                result = DirectoryListing.validateEntries();
                break;
            }
            case 55: {
                result = -1;
                break;
            }
            case 56: {
                result = CommandDispatcher.commitMailSettings();
                break;
            }
            case 57: {
                result = -1;
                break;
            }
            case 58: {
                result = -1;
                break;
            }
            case 59: {
                result = UiActions.openUpdateLink();
                break;
            }
            case 60: {
                result = CommandDispatcher.chooseFolderKind(text);
                break;
            }
            case 61: {
                result = 42;
                break;
            }
            case 62: {
                result = MainController.handleSelectKey(text, value);
                break;
            }
            case 63: {
                result = MainController.checkPermission2();
                break;
            }
            case 64: {
                result = CommandDispatcher.toggleContactList(value);
                break;
            }
            case 65: {
                result = MainController.trimTextBox2();
                break;
            }
            case 66: {
                result = MainController.clearRecipients();
                break;
            }
            case 67: {
                result = CommandDispatcher.handleMarkedLettersAction(value);
                break;
            }
            case 68: {
                CommandDispatcher.closeDraftFolder();
                result = StreamSession.finishEditing();
                break;
            }
            case 69: {
                result = CommandDispatcher.createGroup();
                break;
            }
            case 70: {
                result = CommandDispatcher.renameGroup();
                break;
            }
            case 71: {
                result = CommandDispatcher.deleteEntry();
                break;
            }
            case 72: {
                result = -1;
                break;
            }
            case 73: {
                result = UiActions.storeResultForCard(data);
                break;
            }
            case 74: {
                result = -1;
                break;
            }
            case 75: {
                result = -1;
                break;
            }
            case 76: {
                result = MainController.sendMessage();
                break;
            }
            case 77: {
                result = CommandDispatcher.deleteAccount();
                break;
            }
            case 78: {
                result = -1;
                break;
            }
            case 79: {
                closeTopWindow();
                closeTopWindow();
                result = 0;
                break;
            }
            case 80: {
                result = CommandDispatcher.handleMailboxMenuItem(value);
                break;
            }
            case 81: {
                result = -1;
                break;
            }
            case 82: {
                result = -1;
                break;
            }
            case 83: {
                result = CommandDispatcher.closeLetterResult();
                break;
            }
            case 84: {
                result = UiActions.handleChatTextMenu(text, value);
                break;
            }
            case 85: {
                result = -1;
                break;
            }
            case 86: {
                result = CommandDispatcher.moveToGroup(data);
                break;
            }
            case 87: {
                result = UiActions.handleSmsTextMenu(text);
                break;
            }
            case 88: {
                result = CommandDispatcher.handleCloseKey(value);
                break;
            }
            case 89: {
                result = -1;
                break;
            }
            case 90: {
                result = CommandDispatcher.chooseTargetFolder(data);
                break;
            }
            case 91: {
                result = 0;
                break;
            }
            case 92: {
                result = MainController.checkEntryText(text, value);
                break;
            }
            case 93: {
                result = UiActions.insertSmiley(value);
                break;
            }
            case 94: {
                result = CommandDispatcher.savePhrase(text);
                break;
            }
            case 95: {
                result = CommandDispatcher.appendString(text);
                break;
            }
            case 96: {
                result = CommandDispatcher.nextFromContactCard();
                break;
            }
            case 97: {
                result = 0;
                break;
            }
            case 98: {
                result = CommandDispatcher.savePhrase(text);
                break;
            }
            case 99: {
                result = CommandDispatcher.appendAsText(text);
                break;
            }
            case 100: {
                result = 0;
                break;
            }
            case 101: {
                result = 0;
                break;
            }
            case 102: {
                result = -1;
                break;
            }
            case 103: {
                result = CommandDispatcher.nextFromResultCard();
                break;
            }
            case 104: {
                ContactRoster.setLevelAll(value);
                result = 0;
                break;
            }
            case 105: {
                result = UiActions.submitIcqLogin();
                break;
            }
            case 106: {
                result = 0;
                break;
            }
            case 107: {
                result = -1;
                break;
            }
            case 108: {
                result = CommandDispatcher.openNewMailMailbox();
                break;
            }
            case 109: {
                result = GlobalState.getMemberInfo().setMode(value);
                break;
            }
            case 110: {
                result = 0;
                break;
            }
            case 111: {
                result = 0;
                break;
            }
            case 112: {
                result = -1;
                break;
            }
            case 113: {
                result = 0;
                break;
            }
            case 114: {
                result = 0;
                break;
            }
            case 115: {
                result = UiActions.sendBlogPost();
                break;
            }
            case 116: {
                result = 0;
                break;
            }
            case 117: {
                result = 0;
                break;
            }
            case 118: {
                result = 0;
                break;
            }
            case 119: {
                result = 0;
                break;
            }
            case 120: {
                result = 0;
                break;
            }
            case 121: {
                result = 0;
                break;
            }
            case 122: {
                result = UiActions.connectQueued();
                break;
            }
            case 123: {
                result = CommandDispatcher.appendObject(data);
                break;
            }
            case 124: {
                result = 0;
                break;
            }
            case 125: {
                result = CommandDispatcher.removeFromVisibleList(data);
                break;
            }
            case 126: {
                result = CommandDispatcher.removeFromIgnoreList(data);
                break;
            }
            case 127: {
                result = CommandDispatcher.removeFromInvisibleList(data);
                break;
            }
            case 128: {
                result = CommandDispatcher.answerRequest(true);
                break;
            }
            case 129: {
                result = 0;
                break;
            }
            case 130: {
                result = CommandDispatcher.setPhotoSize(value);
                break;
            }
            case 131: {
                result = 0;
                break;
            }
            case 132: {
                result = CommandDispatcher.setMailView(value);
                break;
            }
            case 133: {
                result = 0;
                break;
            }
            case 134: {
                result = 0;
                break;
            }
            case 135: {
                result = CommandDispatcher.checkFileChosen();
                break;
            }
            case 136: {
                result = StreamSession.checkOk(text, data);
                break;
            }
            case 137: {
                result = -1;
                break;
            }
            case 138: {
                result = StreamSession.finishEditing();
                break;
            }
            case 139: {
                result = 0;
                break;
            }
            case 140: {
                result = StreamSession.finishEditing();
                break;
            }
            case 141: {
                result = -1;
                break;
            }
            case 142: {
                result = UiActions.openMemberCard(data);
                break;
            }
            case 143: {
                result = UiActions.submitNewConference(menu);
                break;
            }
            case 144: {
                result = MainController.handleSettingResult2(menu);
                break;
            }
            case 145: {
                result = -1;
                break;
            }
            case 146: {
                result = CommandDispatcher.chooseTrafficPeriod(value);
                break;
            }
            case 147: {
                result = UiActions.submitMailRuCode();
                break;
            }
            case 148: {
                result = 0;
                break;
            }
            case 149: {
                result = 0;
                break;
            }
            case 150: {
                result = -1;
                break;
            }
            case 151: {
                result = MainController.invite(menu);
                break;
            }
            case 152: {
                result = 0;
                break;
            }
            case 153: {
                result = 0;
                break;
            }
            case 154: {
                result = 0;
                break;
            }
            case 155: {
                result = 0;
                break;
            }
            case 156: {
                result = 0;
                break;
            }
            case 157: {
                result = 0;
                break;
            }
            case 158: {
                result = 0;
                break;
            }
            case 159: {
                result = 0;
                break;
            }
            case 160: {
                result = 0;
                break;
            }
            case 161: {
                result = -1;
                break;
            }
            case 162: {
                result = 0;
                break;
            }
            case 163: {
                result = 0;
                break;
            }
            case 164: {
                result = StringUtil.recordTime();
                break;
            }
            case 165: {
                result = -1;
                break;
            }
            case 166: {
                result = CommandDispatcher.handleEmailMenuItem(value);
                break;
            }
            case 167: {
                result = 0;
                break;
            }
            case 168: {
                result = 0;
                break;
            }
            case 169: {
                result = 0;
                break;
            }
            case 170: {
                result = 0;
                break;
            }
            case 171: {
                result = 0;
                break;
            }
            case 172: {
                result = 0;
                break;
            }
            case 173: {
                result = 0;
                break;
            }
            case 174: {
                result = 0;
                break;
            }
            case 175: {
                result = 0;
                break;
            }
            case 176: {
                result = 0;
                break;
            }
            case 177: {
                result = 0;
                break;
            }
            case 178: {
                result = 0;
                break;
            }
            case 179: {
                result = -1;
                break;
            }
            case 180: {
                result = -1;
                break;
            }
            case 181: {
                result = CommandDispatcher.reconnectAlertAccount();
                break;
            }
            case 182: {
                result = UiActions.normalizeContactAddress();
                break;
            }
            case 184: {
                result = -1;
                break;
            }
            case 186: {
                result = MainController.checkFolderMode2();
                break;
            }
            case 187: {
                result = CommandDispatcher.saveDraft();
                break;
            }
            case 188: {
                result = StreamSession.finishEditing();
                break;
            }
            case 189: {
                result = 0;
                break;
            }
            case 190: {
                result = -1;
                break;
            }
            case 191: {
                StreamSession.finishEditing();
                result = 0;
                break;
            }
            case 192: {
                result = 4;
                break;
            }
            case 193: {
                result = 0;
                break;
            }
            case 194: {
                result = UiActions.storeChosenAttachment(entry);
                break;
            }
            case 195: {
                result = CommandDispatcher.openPromotionLink();
                break;
            }
            case 196: {
                result = 0;
                break;
            }
            case 197: {
                result = CommandDispatcher.closeAllScreens();
                break;
            }
            case 198: {
                result = UiActions.submitPhoneNumber(menu);
                break;
            }
            case 201: {
                result = CommandDispatcher.submitCode();
                break;
            }
            case 204: {
                result = 0;
                break;
            }
            case 205: {
                result = CommandDispatcher.openConnect();
                break;
            }
            case 206: {
                result = 0;
                break;
            }
            case 207: {
                result = ScrollMenu.submitNameForm();
                break;
            }
            case 208: {
                result = 0;
                break;
            }
            default: {
                break;
            }
        }
        if (result == -1) {
            return;
        }
        if (result == 12) {
            closeTopWindow();
        } else if (result != 0) {
            dispatch(result);
        } else {
            int leftAction = menu.leftKeyCode;
            if (leftAction != 200) {
                int next = leftAction == 199 ? value : leftAction;
                if (next == 12) {
                    closeTopWindow();
                } else if (next != 0) {
                    dispatch(next);
                }
            }
        }
    }

    public static final void handleRightSoftKey() {
        Action.redrawPending = true;
        Action.dirty = true;
        ScrollMenu menu = WindowManager.topWindow();
        if (!menu.cancelable) {
            return;
        }
        int kind = WindowManager.topWindow().kind;
        WindowManager.topSelectedText();
        TextLayout entry;
        Object data = (entry = WindowManager.topSelectedItem()) == null ? null : entry.data;
        int result = 0;
        switch (kind) {
            case 1: {
                result = 0;
                break;
            }
            case 2: {
                result = 0;
                break;
            }
            case 3: {
                result = 0;
                break;
            }
            case 4: {
                result = Protocol.selectForMenu(data);
                break;
            }
            case 5: {
                result = 0;
                break;
            }
            case 6: {
                result = 0;
                break;
            }
            case 7: {
                result = 0;
                break;
            }
            case 8: {
                result = 0;
                break;
            }
            case 9: {
                result = 0;
                break;
            }
            case 10: {
                result = 0;
                break;
            }
            case 11: {
                result = 0;
                break;
            }
            case 13: {
                result = 0;
                break;
            }
            case 14: {
                result = 0;
                break;
            }
            case 15: {
                result = 0;
                break;
            }
            case 16: {
                result = 0;
                break;
            }
            case 17: {
                result = 0;
                break;
            }
            case 18: {
                result = 0;
                break;
            }
            case 19: {
                result = 0;
                break;
            }
            case 20: {
                result = 0;
                break;
            }
            case 21: {
                result = 0;
                break;
            }
            case 22: {
                result = 0;
                break;
            }
            case 23: {
                result = 0;
                break;
            }
            case 24: {
                result = 0;
                break;
            }
            case 25: {
                result = 0;
                break;
            }
            case 26: {
                Action.dirty = true;
                result = 0;
                break;
            }
            case 27: {
                result = 0;
                break;
            }
            case 28: {
                result = 0;
                break;
            }
            case 29: {
                result = 0;
                break;
            }
            case 30: {
                result = 0;
                break;
            }
            case 31: {
                result = 0;
                break;
            }
            case 32: {
                result = 0;
                break;
            }
            case 33: {
                result = 0;
                break;
            }
            case 34: {
                result = 0;
                break;
            }
            case 35: {
                result = 0;
                break;
            }
            case 36: {
                result = UiActions.chooseMailbox(data);
                break;
            }
            case 37: {
                MainController.clearCache();
                result = 0;
                break;
            }
            case 38: {
                result = UiActions.reloadFolders();
                break;
            }
            case 39: {
                result = 0;
                break;
            }
            case 40: {
                result = 0;
                break;
            }
            case 41: {
                result = CommandDispatcher.cancelFolderLoad();
                break;
            }
            case 42: {
                result = 0;
                break;
            }
            case 43: {
                result = MainController.leaveFolder();
                break;
            }
            case 44: {
                result = 0;
                break;
            }
            case 45: {
                result = 0;
                break;
            }
            case 46: {
                result = 0;
                break;
            }
            case 47: {
                result = 0;
                break;
            }
            case 48: {
                GlobalState.clearSlot(1149);
                MainController.clearCache();
                result = 0;
                break;
            }
            case 49: {
                result = 0;
                break;
            }
            case 50: {
                result = 0;
                break;
            }
            case 51: {
                result = 0;
                break;
            }
            case 52: {
                result = 0;
                break;
            }
            case 53: {
                result = 0;
                break;
            }
            case 54: {
                result = DirectoryListing.checkDirty();
                break;
            }
            case 55: {
                result = -1;
                break;
            }
            case 56: {
                result = 0;
                break;
            }
            case 57: {
                result = 0;
                break;
            }
            case 58: {
                result = 0;
                break;
            }
            case 59: {
                result = 0;
                break;
            }
            case 60: {
                result = 0;
                break;
            }
            case 61: {
                result = 12;
                break;
            }
            case 62: {
                result = 0;
                break;
            }
            case 63: {
                result = MainController.confirmComposer();
                break;
            }
            case 64: {
                result = 0;
                break;
            }
            case 65: {
                result = 0;
                break;
            }
            case 66: {
                result = 0;
                break;
            }
            case 67: {
                result = 0;
                break;
            }
            case 68: {
                CommandDispatcher.closeDraftFolder();
                result = 0;
                break;
            }
            case 69: {
                result = 0;
                break;
            }
            case 70: {
                result = 0;
                break;
            }
            case 71: {
                result = 0;
                break;
            }
            case 72: {
                result = 0;
                break;
            }
            case 73: {
                result = 0;
                break;
            }
            case 74: {
                result = 0;
                break;
            }
            case 75: {
                result = 0;
                break;
            }
            case 76: {
                result = 0;
                break;
            }
            case 77: {
                result = 0;
                break;
            }
            case 78: {
                result = 0;
                break;
            }
            case 79: {
                result = 0;
                break;
            }
            case 80: {
                result = 0;
                break;
            }
            case 81: {
                result = 0;
                break;
            }
            case 82: {
                result = 0;
                break;
            }
            case 83: {
                result = CommandDispatcher.closeLetterResult();
                break;
            }
            case 84: {
                closeTopWindow();
                result = 0;
                break;
            }
            case 85: {
                result = 0;
                break;
            }
            case 86: {
                result = 0;
                break;
            }
            case 87: {
                result = 0;
                break;
            }
            case 88: {
                result = 0;
                break;
            }
            case 89: {
                result = 0;
                break;
            }
            case 90: {
                result = 0;
                break;
            }
            case 91: {
                result = 0;
                break;
            }
            case 92: {
                result = 0;
                break;
            }
            case 93: {
                result = 0;
                break;
            }
            case 94: {
                result = 0;
                break;
            }
            case 95: {
                result = 0;
                break;
            }
            case 96: {
                result = 0;
                break;
            }
            case 97: {
                result = 0;
                break;
            }
            case 98: {
                result = 0;
                break;
            }
            case 99: {
                result = 0;
                break;
            }
            case 100: {
                result = 0;
                break;
            }
            case 101: {
                result = 0;
                break;
            }
            case 102: {
                GlobalState.clearSlot(1149);
                result = 0;
                break;
            }
            case 103: {
                result = 0;
                break;
            }
            case 104: {
                result = 0;
                break;
            }
            case 105: {
                result = 4;
                break;
            }
            case 106: {
                result = 0;
                break;
            }
            case 107: {
                GlobalState.clearSlot(1149);
                result = 0;
                break;
            }
            case 108: {
                result = CommandDispatcher.dismissNewMail();
                break;
            }
            case 109: {
                result = 0;
                break;
            }
            case 110: {
                result = 0;
                break;
            }
            case 111: {
                result = 0;
                break;
            }
            case 112: {
                result = 0;
                break;
            }
            case 113: {
                result = 0;
                break;
            }
            case 114: {
                result = 0;
                break;
            }
            case 115: {
                result = 0;
                break;
            }
            case 116: {
                result = 0;
                break;
            }
            case 117: {
                result = 0;
                break;
            }
            case 118: {
                result = 0;
                break;
            }
            case 119: {
                result = 0;
                break;
            }
            case 120: {
                result = 0;
                break;
            }
            case 121: {
                result = 0;
                break;
            }
            case 122: {
                result = 0;
                break;
            }
            case 123: {
                result = 0;
                break;
            }
            case 124: {
                result = 0;
                break;
            }
            case 125: {
                result = 0;
                break;
            }
            case 126: {
                result = 0;
                break;
            }
            case 127: {
                result = 0;
                break;
            }
            case 128: {
                result = CommandDispatcher.answerRequest(false);
                break;
            }
            case 129: {
                result = 0;
                break;
            }
            case 130: {
                result = 0;
                break;
            }
            case 131: {
                result = 0;
                break;
            }
            case 132: {
                result = 0;
                break;
            }
            case 133: {
                result = 0;
                break;
            }
            case 134: {
                result = 0;
                break;
            }
            case 135: {
                result = 0;
                break;
            }
            case 136: {
                result = 0;
                break;
            }
            case 137: {
                result = 12;
                break;
            }
            case 138: {
                result = CommandDispatcher.saveAttachment();
                break;
            }
            case 139: {
                result = 0;
                break;
            }
            case 140: {
                result = 0;
                break;
            }
            case 141: {
                result = 0;
                break;
            }
            case 142: {
                result = 0;
                break;
            }
            case 143: {
                result = 0;
                break;
            }
            case 144: {
                result = 0;
                break;
            }
            case 145: {
                result = 0;
                break;
            }
            case 146: {
                result = 0;
                break;
            }
            case 147: {
                result = 0;
                break;
            }
            case 148: {
                result = 0;
                break;
            }
            case 149: {
                result = 0;
                break;
            }
            case 150: {
                result = 12;
                break;
            }
            case 151: {
                result = 0;
                break;
            }
            case 152: {
                result = 0;
                break;
            }
            case 153: {
                result = 0;
                break;
            }
            case 154: {
                result = 0;
                break;
            }
            case 155: {
                result = 0;
                break;
            }
            case 156: {
                result = 0;
                break;
            }
            case 157: {
                result = 0;
                break;
            }
            case 158: {
                result = 0;
                break;
            }
            case 159: {
                result = 0;
                break;
            }
            case 160: {
                result = 0;
                break;
            }
            case 161: {
                result = 4;
                break;
            }
            case 162: {
                result = 0;
                break;
            }
            case 163: {
                result = 0;
                break;
            }
            case 164: {
                result = 0;
                break;
            }
            case 165: {
                result = 0;
                break;
            }
            case 166: {
                result = 0;
                break;
            }
            case 167: {
                result = 0;
                break;
            }
            case 168: {
                result = 0;
                break;
            }
            case 169: {
                result = 0;
                break;
            }
            case 170: {
                result = 0;
                break;
            }
            case 171: {
                result = 0;
                break;
            }
            case 172: {
                result = 0;
                break;
            }
            case 173: {
                result = 0;
                break;
            }
            case 174: {
                result = 0;
                break;
            }
            case 175: {
                result = 0;
                break;
            }
            case 176: {
                result = 12;
                break;
            }
            case 177: {
                result = 0;
                break;
            }
            case 178: {
                result = 0;
                break;
            }
            case 179: {
                result = 0;
                break;
            }
            case 180: {
                result = 0;
                break;
            }
            case 181: {
                result = 0;
                break;
            }
            case 182: {
                result = 0;
                break;
            }
            case 184: {
                result = 4;
                break;
            }
            case 186: {
                GlobalState.clearSlot(1149);
                result = 0;
                break;
            }
            case 187: {
                result = CommandDispatcher.discardDraft();
                break;
            }
            case 188: {
                result = 0;
                break;
            }
            case 189: {
                result = 0;
                break;
            }
            case 190: {
                result = 0;
                break;
            }
            case 191: {
                result = 0;
                break;
            }
            case 192: {
                result = 4;
                break;
            }
            case 193: {
                result = 0;
                break;
            }
            case 194: {
                result = 0;
                break;
            }
            case 195: {
                result = 0;
                break;
            }
            case 196: {
                result = 0;
                break;
            }
            case 197: {
                result = CommandDispatcher.closeAllScreens();
                break;
            }
            case 198: {
                result = 0;
                break;
            }
            case 201: {
                result = CommandDispatcher.cancelCode();
                break;
            }
            case 204: {
                result = 0;
                break;
            }
            case 205: {
                result = 4;
                break;
            }
            case 206: {
                result = 0;
                break;
            }
            case 207: {
                result = 4;
                break;
            }
            case 208: {
                result = 0;
                break;
            }
            default: {
                break;
            }
        }
        if (result == -1) {
            return;
        }
        if (result == 12) {
            closeTopWindow();
        } else if (result != 0) {
            dispatch(result);
        } else {
            int rightAction;
            if ((rightAction = menu.rightKeyCode) != 200) {
                if (rightAction == 12) {
                    closeTopWindow();
                } else if (rightAction != 0) {
                    dispatch(rightAction);
                }
            }
        }
    }

    public static final void closeTopWindow() {
        Action.redrawPending = true;
        switch (WindowManager.topWindow().kind) {
            case 2 : {
                CommandDispatcher.finishFirstStart();
                break;
            }
            case 9 : {
                UiActions.clearWindowTexts();
                break;
            }
            case 14 : {
                GlobalState.clearSlot(1165);
                break;
            }
            case 19 : {
                UiActions.clearContactFields();
                break;
            }
            case 21 : {
                CommandDispatcher.clearSearchForm();
                break;
            }
            case 22 : {
                UiActions.clearContactFields();
                break;
            }
            case 25 : {
                GlobalState.clearSlot(1159);
                break;
            }
            case 26 : {
                UiActions.restoreTheme();
                break;
            }
            case 36 : {
                TaskButton.removeMailTab();
                break;
            }
            case 37 : {
                GlobalState.clearSlot(1149);
                break;
            }
            case 39 : {
                GlobalState.clearSlot(1162);
                break;
            }
            case 40 : {
                UiActions.clearChatSlots();
                break;
            }
            case 42 : {
                GlobalState.clearSlot(1149);
                break;
            }
            case 45 : {
                GlobalState.clearSlot(1218);
                break;
            }
            case 46 : {
                GlobalState.clearSlot(1218);
                break;
            }
            case 48 : {
                GlobalState.clearSlot(1149);
                break;
            }
            case 51 : {
                GlobalState.clearSlot(1226);
                break;
            }
            case 59 : {
                UiActions.clearUpdateFields();
                break;
            }
            case 66 : {
                MainController.onDestroy();
                break;
            }
            case 67 : {
                MainController.setLastResult(null);
                break;
            }
            case 68 : {
                GlobalState.clearSlot(1228);
                break;
            }
            case 69 : {
                GlobalState.clearSlot(1174);
                break;
            }
            case 70 : {
                GlobalState.clearSlot(1185);
                break;
            }
            case 72 : {
                GlobalState.clearSlot(1149);
                break;
            }
            case 73 : {
                UiActions.clearSearchResults();
                break;
            }
            case 74 : {
                StreamSession.closeStreams();
                break;
            }
            case 75 : {
                GlobalState.clearSlot(1165);
                break;
            }
            case 76 : {
                MainController.resetFlags();
                break;
            }
            case 78 : {
                GlobalState.clearSlot(1149);
                break;
            }
            case 81 : {
                GlobalState.clearSlot(1149);
                break;
            }
            case 82 : {
                GlobalState.clearSlot(1149);
                break;
            }
            case 85 : {
                GlobalState.getCurrentEntry().onClose();
                break;
            }
            case 96 : {
                GlobalState.clearSlot(1195);
                break;
            }
            case 105 : {
                MainController.resetFlags();
                break;
            }
            case 108 : {
                CommandDispatcher.clearNewMail();
                break;
            }
            case 122 : {
                UiActions.clearConnectQueue();
                break;
            }
            case 138 : {
                UiActions.clearWindowTexts();
                break;
            }
            case 141 : {
                UiActions.clearFileSendSlots();
                break;
            }
            case 142 : {
                GlobalState.clearSlot(1215);
                break;
            }
            case 143 : {
                GlobalState.clearSlot(1171);
                break;
            }
            case 147 : {
                UiActions.clearWindowTexts();
                break;
            }
            case 164 : {
                StringUtil.closeLog();
                break;
            }
            case 180 : {
                GlobalState.clearSlot(1149);
                break;
            }
            case 181 : {
                CommandDispatcher.clearAccountAlert();
                break;
            }
            case 182 : {
                StringUtil.releaseLog();
                CommandDispatcher.clearEntryFields();
                break;
            }
            case 186 : {
                GlobalState.clearSlot(1149);
                break;
            }
            case 201 : {
                CommandDispatcher.clearCodeForm();
                break;
            }
            default : {
                break;
            }
        }
        WindowManager.popWindow();
    }

    public static final int handleItemChange(Object data) {
        Action.redrawPending = true;
        Action.dirty = true;
        ScrollMenu menu = WindowManager.topWindow();
        int kind = WindowManager.topWindow().kind;
        TextLayout item;
        if (data != null && data instanceof TextLayout && (item = (TextLayout)data).type == 2) {
            if (kind == 147) {
                UiActions.setForAllAccounts(item);
            }
            return 0;
        }
        if (kind == 21) {
            CommandDispatcher.appendResult(menu, data);
            return 0;
        }
        if (kind == 164) {
            StringUtil.recordChange(menu, data);
            return 0;
        }
        if (kind == 26) {
            UiActions.previewTheme(data);
            return 0;
        }
        if (kind == 28) {
            CommandDispatcher.playChosenSound(data);
            return 0;
        }
        if (kind == 84) {
            return 84;
        }
        if (kind == 54) {
            DirectoryListing.addChosenFile(menu, data);
        }
        if (kind == 40) {
            return 40;
        }
        return 0;
    }
}
