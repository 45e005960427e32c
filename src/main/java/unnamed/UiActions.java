/*
 * Gathers the handlers behind the app's screens and the small protocol, traffic and worker helpers
 * they call. Screen flows share state through numbered GlobalState slots: a show method fills
 * slots and pushes a window built from a resource id, and the matching submit, poll or store
 * method reads those slots back and returns an int code for the dispatcher. Background jobs are
 * started with Command2 and a context array or slot. They hand their results back through that
 * array or slot, and a poll method running on the UI side picks them up. The traffic counters, the
 * stream reader and the worker list each rely on a fixed slot layout or a shared lock, described
 * where they are used.
 */
package unnamed;

import java.io.InputStream;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connection;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Group-like list node whose extra state is a kind number, a flags word and the FileEntry children
 * it reads from a stream. The static members are the screen and protocol handlers described above.
 */
public final class UiActions extends Action
{

    /**
     * A value of -1 marks the node as not expandable, as isExpandable shows. Any other value is
     * written out unchanged by save.
     */
    public int flags;
    /**
     * Returned by getKind as the node's kind. It is written first by save and read first by the
     * stream constructor.
     */
    public int groupId;
    /**
     * Left soft-key label of the login form, captured in showIcqLoginForm. updateIcqLoginTitle
     * puts it back when the selection leaves the last row.
     */
    private static String loginFormTitle;
    /**
     * Minute of the clock text last built by updateClock. The value -1 never matches a real minute
     * (0 to 59), so it forces the next rebuild.
     */
    private static int lastMinute;
    /**
     * Pixel width of the current clock text measured with painter 1. It is reset to 0 together
     * with the clock text.
     */
    public static int clockWidth;
    /**
     * Captcha image handed from pollCaptchaImage to takeCaptchaImage. It holds an image only
     * between those two calls.
     */
    private static ByteBuffer captchaImage;

    public UiActions(MemberInfo config, int flags, int groupId, String title)
    {
        super(config);
        this.flags = flags;
        this.groupId = groupId;
        updateTitle(title);
    }

    /**
     * Reads the fields in this order: group id, UTF-16 title, flags, then a count followed by that
     * many FileEntry records, then the checked flag. A count of 0 or less adds no children,
     * because the loop predecrements and stops at -1.
     */
    public UiActions(MemberInfo config, ByteBuffer in)
    {
        super(config);
        groupId = in.readInt();
        updateTitle(in.readUtf16String(null));
        flags = in.readInt();
        for(int count = in.readInt(); --count >= 0;)
            appendItem(new FileEntry(config, in));

        checked = in.readBoolean();
    }

    /**
     * Builds a node with no config, for callers that only need an instance.
     */
    public UiActions()
    {
        super(null);
    }

    /**
     * Writes group id, title and flags before the superclass data, which is the same order the
     * stream constructor reads them.
     */
    public final void save(ByteBuffer out, boolean flag)
    {
        out.writeIntLE(groupId);
        out.writeUtf16String(title);
        out.writeIntLE(flags);
        super.save(out, flag);
    }

    public final int getKind()
    {
        return groupId;
    }

    public final boolean isExpandable()
    {
        return flags != -1;
    }

    /**
     * Runs a photo download on a background command. context[0] holds the address. context[2]
     * receives an Image on HTTP 200, Integer 365 on any other status, or Integer 366 if anything
     * throws. The result is stored in finally, so the caller can poll context[2] and will see a
     * value once the run ends.
     */
    public static final void runPhotoDownload(Object[] context)
    {
        MainController.onStop();
        HttpClient client = null;
        Object result = null;
        try
        {
            // Lock 0 is held for the whole request and is released in finally on every path.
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
                // client is still null if opening failed. The resulting exception is swallowed so
                // that the release and the result store below still run.
                client.close();
            }
            catch(Throwable ignored) { }
            CommandDispatcher.release(0);
            context[2] = result;
        }
    }

    /**
     * Builds the photo URL for an account address and starts runPhotoDownload with a context of
     * [url, config, null], kept in slot 1149. The third element is where the download result
     * appears. It always returns 0.
     */
    public static final int startPhotoDownload(String address, MemberInfo config)
    {
        MainController.onShow();
        MainController.onStop();
        // Splits the address at the index returned by separatorIndex. domain is the text after
        // that index and is used only by the non-ClientSession branch.
        int separator = StringUtil.separatorIndex(address);
        String domain = StringUtil.substringFrom(address, separator + 1);
        ByteBuffer url;

        if(config instanceof ClientSession)
        {
            url = new ByteBuffer()
                .writeResource(3998270)
                .writeStringRaw(address);
        } else
        {
            // 46 is '.'. Only the part of domain before its first dot goes into the URL. A domain
            // with no dot uses a fixed text from toStringLong instead.
            int dot = domain.indexOf(46);
            url = new ByteBuffer()
                .writeResource(1704484)
                .writeStringRaw(dot < 0 ? StreamSession.toStringLong(6775139L) : StringUtil.substringTo(domain, dot))
                .writeByte(47)
                .writeStringRaw(separator < 0 ? address : StringUtil.substringTo(address, separator))
                .writeResource(367 + GlobalState.getInt(3819));
        }
        new Command2(1, GlobalState.setSlot(1149, TextUtils.objectArray(url.toText(), config, null)));
        return 0;
    }

    /**
     * Fetches the text at slot 3016797 over HTTP in the background. context[0] receives the
     * response as a ByteBuffer on status 200, or Integer 603 on any other status or exception.
     * showUpdateCheckResult reads it later from slot 1149.
     */
    public static final void runUpdateCheck(Object[] context)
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

    /**
     * Records the check time in slot 219 and starts the check with a one-element context array
     * stored in slot 1149, which runUpdateCheck fills.
     */
    public static final void startUpdateCheck()
    {
        GlobalState.setLong(219, System.currentTimeMillis());
        new Command2(2, GlobalState.setSlot(1149, new Object[1]));
    }

    /**
     * Both memory texts are decimal byte counts from the Java runtime, interned through
     * StringUtil.
     */
    public static final String totalMemoryText()
    {
        return StringUtil.intern(Long.toString(Runtime.getRuntime().totalMemory()));
    }

    public static final String freeMemoryText()
    {
        return StringUtil.intern(Long.toString(Runtime.getRuntime().freeMemory()));
    }

    /**
     * Sets flag 1350, so showUpdateCheckResult also reports failures. It fills slots 1163 to 1167
     * with memory, version and edition texts for about window 1538. clearWindowTexts empties that
     * range again.
     */
    public static final void showAboutBox()
    {
        GlobalState.setInt(1350, 1);
        GlobalState.setText(1163, totalMemoryText());
        GlobalState.setText(1164, freeMemoryText());
        String version = GlobalState.getText(1252);
        GlobalState.setBuffer(1167, StreamSession.borrowStringBuffer().append(version).append(GlobalState.getText(416)));
        // The edition resource depends on StringUtil.isAlternateMode(). Its text is followed by
        // the text at slot 853600.
        int editionText = StringUtil.isAlternateMode() ? 460406 : 591469;
        GlobalState.setText(1166, new ByteBuffer().writeResource(editionText).writeStringRaw(GlobalState.getText(853600)).toText());
        WindowManager.addWindow(WindowManager.createWindow(1538));
    }

    public static final void clearWindowTexts()
    {
        GlobalState.clearRange(1163, 1167);
    }

    public static final void showAccounts()
    {
        // Lists the accounts from slot 1130 first, then five fixed rows. Their tags (-2, -1, 2 and
        // the arrow items) come back as codes to openAccountsItem.
        WindowManager.addWindow(addAccountItems(WindowManager.createWindow(1647), GlobalState.getVector(1130))
            .addArrowItem(-1, 432, 31)
            .addFromResource(-1, 435, -2)
            .addArrowItem(-1, 431, 16)
            .addFromResource(-1, 434, -1)
            .addFromResource(-1, 433, 2));
    }

    /**
     * Handles a row of the accounts window. Choosing an account row stores it and returns 47. Tag
     * -2 shows error 436. Codes above 4 pass through unchanged. Otherwise slot 1322 gets the code
     * and 76 is returned; tag -1 becomes code 2 with flag 1315 set.
     */
    public static final int openAccountsItem(int code, Object selection)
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

    /**
     * Returns 122 while a connect queue exists in slot 1170, which leads to askConnectQueued, and
     * 0 when there is none.
     */
    public static final int pollConnectQueue()
    {
        if(GlobalState.getVector(1170) != null)
            return 122;
        else
            return 0;
    }

    private static final ScrollMenu addAccountItems(ScrollMenu menu, Vector vector)
    {
        // sizeOrZero lets a null vector produce no rows.
        for(int i = 0; i < TextUtils.sizeOrZero(vector); i++)
            menu.addItem(MemberInfo.getAt(vector, i).detailItem());

        return menu;
    }

    /**
     * Starts adding the typed contact to the current account while a wait screen (kind 184) is
     * shown. Accounts with modifiers 0 take the address from slot 1175, the others from slot 1186.
     * The contact goes into the account's first group, or into its default group when it has no
     * entries.
     */
    public static final void addEnteredContact()
    {
        GlobalState.clearSlot(1160);
        StreamSession.showWaitScreen(184, 413);
        MemberInfo config = GlobalState.getMemberInfo();
        String address = config.getModifiers() == 0 ? getEnteredEmailOrUin() : TextUtils.nullToEmpty(GlobalState.getText(1186));
        int code = config.checkInsert(address, address, GlobalState.getEmptyText(), config.entries.size() > 0 ? config.getGroup(0) : config.defaultGroup, true);
        // Any non-zero code from checkInsert is an error. The wait window is closed before the
        // error is shown so that the error is not left underneath it.
        if(code != 0)
        {
            ActionRouter.closeTopWindow();
            CommandDispatcher.handleError(code);
            return;
        }
        rememberAddedAddress(address);
    }

    /**
     * Polled while the add is pending. It returns 0 until the account holds an entry for the
     * address saved in slot 1160. Once found, an entry without a usable messenger address returns
     * 4. Otherwise windows are closed down to the kind-4 window, the chat history is opened and
     * message 414 names the contact.
     */
    public static final int pollAddedContact()
    {
        String address = GlobalState.getText(1160);
        if(null == address)
            return 0;
        MemberInfo config;
        EntryBase entry;
        if(null == (config = GlobalState.getMemberInfo()) || null == (entry = config.find(address)))
            return 0;
        if(!hasMessengerAddress(entry))
            return 4;
        // Pops windows until the kind-4 window is on top. This assumes such a window is somewhere
        // in the stack.
        while(WindowManager.topWindow().kind != 4)
            ActionRouter.closeTopWindow();

        GlobalState.setMemberInfo(null);
        GlobalState.setCurrentSlot(entry);
        openChatHistory();
        StreamSession.showMessage(StringUtil.format(414, entry.getNameText()));
        return 0;
    }

    /**
     * Stores the address for pollAddedContact only while the add wait screen (kind 184) is still
     * on top and an account is selected. Otherwise the add was already closed and nothing is
     * remembered.
     */
    public static final void rememberAddedAddress(String address)
    {
        if(WindowManager.topWindow().kind != 184)
            return;
        if(null == GlobalState.getMemberInfo())
        {
            return;
        } else
        {
            GlobalState.setText(1160, address);
            return;
        }
    }

    /**
     * True for a MailContact whose address passes isMailRuAddress, or for a FileEntry whose
     * address contains a UIN as judged by containsIcqUin. Every other entry type is false.
     */
    private static final boolean hasMessengerAddress(EntryBase entry)
    {
        if((entry instanceof MailContact) && ((MailContact)entry).isMailRuAddress())
            return true;
        return (entry instanceof FileEntry) &&
            TextUtils.containsIcqUin(((FileEntry)entry).address);
    }

    /**
     * Shows notice 614 instead of window 2899 when the selected account has no contacts.
     */
    public static final void showContactsWindow()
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

    /**
     * Both getters return an empty string instead of null, so callers can use the text directly.
     */
    public static final String getEnteredEmailOrUin()
    {
        return TextUtils.nullToEmpty(GlobalState.getText(1175));
    }

    public static final String getStoredPassword()
    {
        return TextUtils.nullToEmpty(GlobalState.getText(1176));
    }

    /**
     * Looks up the Action at index slot 1352 in the vector at slot 1204 and returns its title.
     * Both slots must be filled, or the lookup fails.
     */
    public static final String getCurrentNick()
    {
        return ((Action)GlobalState.getVector(1204).elementAt(GlobalState.getInt(1352))).title;
    }

    /**
     * Clears earlier input, then opens the add form that matches the account's modifiers: window
     * 3212 for 0, window 3230 otherwise.
     */
    public static final void openAddContactForm()
    {
        StringUtil.closeInput();
        CommandDispatcher.clearEntryFields();
        GlobalState.clearSlot(1186);
        int from = WindowManager.topWindow().kind;
        // Only read when coming from window kind 73 or 103, where slot 1199 holds the chosen
        // search result.
        ContactData found = (ContactData)GlobalState.getSlot(1199);
        if(from == 73 || from == 103) // a search result is added: its address (ICQ: the UIN; MRIM: the e-mail shown)
            GlobalState.setText(GlobalState.getMemberInfo().getModifiers() == 0 ? 1175 : 1186,
                found.getContactId() != null ? found.getContactId() : found.getDisplayName());
        ScrollMenu menu;
        if(GlobalState.getMemberInfo().getModifiers() == 0)
            menu = WindowManager.createWindow(3212);
        else
            menu = WindowManager.createWindow(3230);
        WindowManager.addWindow(menu);
    }

    /**
     * Lowercases and stores back the typed address, then checks it. It returns -1 when the address
     * is empty. For modifiers 0, text with '@' is accepted as is, and a whole number gets a fixed
     * domain suffix appended. Example: "12345" gets the suffix and returns 0, "abc" returns -1.
     * Numbers outside the int range also fail the parse and return -1.
     */
    public static final int normalizeContactAddress()
    {
        StreamSession.finishEditing();
        String address;
        if(GlobalState.getMemberInfo().getModifiers() == 0)
        {
            GlobalState.setText(1175,
                address = StringUtil.intern(TextUtils.nullToEmpty(GlobalState.getText(1175)).toLowerCase()));
            if(!TextUtils.isNotEmpty(address))
                return -1;
            if(address.indexOf('@') >= 0)
                return 0;
            try
            {
                Integer.parseInt(address);
                GlobalState.setText(1175,
                    StringUtil.concat(address, "@ICQ.com"));
                return 0;
            }
            catch(Throwable ignored)
            {
                return -1;
            }
        }
        // Other accounts only require a non-empty address.
        GlobalState.setText(1186,
            address = StringUtil.intern(TextUtils.nullToEmpty(GlobalState.getText(1186)).toLowerCase()));
        if(!TextUtils.isNotEmpty(address))
            return -1;
        return 0;
    }

    /**
     * Builds the status dialog from the row table for the account type and adds soft keys with
     * texts 944 and 946.
     */
    public static final void showExtendedStatusMenu()
    {
        ScrollMenu menu = WindowManager.createDialog(17);
        if(GlobalState.getMemberInfo() instanceof ClientSession)
            addIcqStatusRows(menu);
        else
            addMrimStatusRows(menu);
        WindowManager.addWindow(menu.setSoftKeys(GlobalState.getText(944),
            GlobalState.getText(946),
            199, 12, 199));
    }

    /**
     * Maps a row tag back to the same resource pair the row was built from. For ClientSession, tag
     * i uses i+268 and i+118 and is also stored as minorValue; tag 0 returns 3 at once. For other
     * accounts, tag t = i+4 gives t+157 and t+151, that is i+161 and i+155. Example: the first
     * other-account row has i 0, tag 4, and resources 161 and 155.
     */
    public static final int setExtendedStatus(int index)
    {
        MemberInfo config = GlobalState.getMemberInfo();
        if(config instanceof ClientSession)
        {
            ((ClientSession)config).minorValue = index;
            if(index == 0)
                return 3;
            else
                return CommandDispatcher.prepareStatusTitle(index + 268, index + 118, 3);
        } else
        {
            return CommandDispatcher.prepareStatusTitle(index + 161 - 4, index + 155 - 4, 4);
        }
    }

    /**
     * Adds 37 rows, i from 0 to 36, each tagged with i itself.
     */
    private static final void addIcqStatusRows(ScrollMenu menu)
    {
        for(int i = 0; i <= 36; i++)
            menu.addFromResource(i + 268, i + 118, i);

    }

    /**
     * Adds rows for i from 0 to 49 except 21 and 27, so 48 rows, each tagged i+4, which
     * setExtendedStatus subtracts again.
     */
    private static final void addMrimStatusRows(ScrollMenu menu)
    {
        for(int i = 0; i <= 49; i++)
        {
            if(i == 21 || i == 27)
                continue;
            menu.addFromResource(i + 156 + 5, i + 150 + 5, i + 4);
        }

    }

    /**
     * Clears slot 1194 and marks the current entry as read before its history menu is built.
     */
    public static final void openChatHistory()
    {
        GlobalState.clearSlot(1194);
        WindowManager.addWindow(GlobalState.getCurrentEntry().clearUnread().buildMenu());
    }

    /**
     * With a link, it expects an array of [?, text, sender, Long time] and prepares a reply
     * through prepareBlogReply, returning 115. Without one, it clears the draft in slot 1157 and
     * checks the current entry. A disabled account gives error 305 and an ignored entry gives
     * error 437. An entry that is still asking goes through resetAll; any other entry returns 63.
     */
    public static final int openReplyOrComposer(Object link)
    {
        if(link != null)
        {
            Object[] parts = (Object[])link;
            Object rawText = parts[1];
            MainController.onStop();
            String text = (String)rawText;
            Object rawSender = parts[2];
            MainController.onStop();
            String sender = (String)rawSender;
            long postTime = ((Long)parts[3]).longValue();
            return prepareBlogReply(text, sender, postTime);
        }
        GlobalState.clearSlot(1157);
        EntryBase entry = GlobalState.getCurrentEntry();
        if(!entry.owner.isEnabled())
            return CommandDispatcher.handleError(305);
        if(entry.isIgnored())
            return CommandDispatcher.handleError(437);
        if(entry.isAsking())
            return MainController.resetAll();
        else
            return 63;
    }

    /**
     * Returns 40 to rebuild the chat view only when the current entry reports changes, and 0
     * otherwise.
     */
    public static final int refreshChangedHistory()
    {
        if(GlobalState.getCurrentEntry().hasChanges())
            return 40;
        else
            return 0;
    }

    public static final void clearChatSlots()
    {
        GlobalState.clearSlot(1169);
        GlobalState.clearSlot(1157);
    }

    /**
     * Clears flag 1793 and pre-fills the name with text 640 followed by 1 + (counter 63 mod 1000).
     * Example: counter 1005 gives suffix 6. submitNewConference raises the counter after each
     * success, so the next default name differs.
     */
    public static final void showNewConference()
    {
        GlobalState.setInt(1793, 0);
        String baseName = GlobalState.getText(640);
        GlobalState.setBuffer(1171,
            StreamSession.borrowStringBuffer().append(baseName)
                .append(1 + GlobalState.getInt(63) % 1000));
        WindowManager.addWindow(MainController.bindAccount(WindowManager.createWindow(3090), GlobalState.getSession(), null));
    }

    /**
     * Rejects an empty name (error 307) and an empty member selection (error 644) before asking
     * the session to create the conference. Flag 1793 is passed along with the name and the
     * selected members.
     */
    public static final int submitNewConference(ScrollMenu menu)
    {
        StreamSession.finishEditing();
        String name = TextUtils.nullToEmpty(GlobalState.getText(1171));
        if(StringUtil.isEmpty(name))
            return CommandDispatcher.handleError(307);
        Vector members = MainController.selectedItems(menu, 3);
        if(members.size() == 0)
            return CommandDispatcher.handleError(644);
        int result = GlobalState.getSession().createConference(name, GlobalState.isSet(1793), members);
        if(0 != result)
            return CommandDispatcher.handleError(result);
        GlobalState.addInt(63, 1);
        return 0;
    }

    /**
     * Lists the conference members held in slot 1198, which also become the entry's member list.
     * The account's own name is skipped. Known contacts get their full layout, and any other
     * address is shown as plain text tagged with itself. An empty list gives a single
     * non-selectable row 641. Slot 1198 is cleared after the window is added.
     */
    public static final void showConferenceMembers()
    {
        ScrollMenu menu = WindowManager.createWindow(3111);
        FileEntry conference = (FileEntry)GlobalState.getCurrentEntry();
        MemberInfo config = (Session)conference.owner;
        Vector members;
        conference.setMembers(members = GlobalState.getVector(1198));
        for(int j = 0; j < members.size(); j++)
        {
            String address = TextUtils.elementString(members, j);
            if(!StringUtil.sameText(address, config.name))
            {
                FileEntry member = (FileEntry)config.find(address);
                if(member != null)
                    menu.addItem(member.createLayout());
                else
                    menu.addTextWithTag(address, address);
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

    /**
     * A member given as a plain address string becomes a ContactData card in slot 1199, with that
     * address as both its name and its id, and 66 is returned. A contact object gives error 642,
     * and null returns -1.
     */
    public static final int openMemberCard(Object member)
    {
        if(member != null)
        {
            if(member instanceof String)
            {
                GlobalState.setSlot(1199, ContactData.fromMember(GlobalState.getCurrentEntry().owner)
                    .setName((String)member)
                    .setContactId((String)member));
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

    public static final int storeChosenMember(Object member)
    {
        GlobalState.setSlot(1215, member);
        if(member != null)
            return 0;
        else
            return -1;
    }

    /**
     * Creates the queue in slot 1170 on first use and skips accounts that are already queued, so
     * each account appears at most once.
     */
    public static final void queueForConnect(MemberInfo item)
    {
        Vector queue = GlobalState.getVector(1170);
        if(queue == null)
        {
            queue = StreamSession.borrowVector();
            GlobalState.setSlot(1170, queue);
        }
        if(!queue.contains(item))
            queue.addElement(item);
    }

    public static final void askConnectQueued()
    {
        StreamSession.showConfirm(122, 438);
    }

    /**
     * Sets level 0 on every queued account, walking from the end, and then returns 4. The queue
     * itself is left for clearConnectQueue.
     */
    public static final int connectQueued()
    {
        Vector queue = GlobalState.getVector(1170);
        for(int j = TextUtils.sizeOrZero(queue); --j >= 0;)
            MemberInfo.getAt(queue, j).setLevel(0);

        return 4;
    }

    /**
     * Gives the vector back to the StreamSession pool before the slot is cleared, so the slot no
     * longer holds a vector that may be reused elsewhere.
     */
    public static final void clearConnectQueue()
    {
        StreamSession.returnVector(GlobalState.getVector(1170));
        GlobalState.clearSlot(1170);
    }

    /**
     * Fills slot 1181 with the name and slots 1182 to 1184 with up to three comma-separated
     * phones. Further phones are dropped. Slot 2488 is 4 for a FileEntry that is not a conference
     * and 1 otherwise.
     */
    public static final void showEditContact()
    {
        clearContactFields();
        EntryBase entry = GlobalState.getCurrentEntry();
        GlobalState.setText(1181, entry.getNameText());
        Vector phones = TextUtils.splitByChar(entry.getPhones(), ',');
        for(int j = 0; j < 3; j++)
        {
            if(j < phones.size())
                GlobalState.setSlot(j + 1182, phones.elementAt(j));
        }

        StreamSession.returnVector(phones);
        GlobalState.setInt(2488,
            (entry instanceof FileEntry) && !entry.isConference() ? 4 : 1);
        ScrollMenu menu = WindowManager.createWindow(2479);
        WindowManager.addWindow(menu);
    }

    /**
     * Passes [name, digit strings...] to renameContact. The name is first, and the strings from
     * collectDigitStrings follow in their order.
     */
    public static final int saveContactEdit()
    {
        StreamSession.finishEditing();
        String[] fields = TextUtils.collectDigitStrings();
        Object[] values = new Object[fields.length + 1];
        values[0] = TextUtils.nullToEmpty(GlobalState.getText(1181));
        for(int j = 0; j < fields.length; j++)
            values[j + 1] = fields[j];

        int result = GlobalState.getCurrentEntry().renameContact(values);
        if(0 != result)
            return CommandDispatcher.handleError(result);
        else
            return 0;
    }

    public static final void clearContactFields()
    {
        GlobalState.clearRange(1181, 1184);
    }

    /**
     * Shows the normal login form with slot 1322 set to 1, then changes its window kind to 105 and
     * its left key to text 432. That new label is kept in loginFormTitle for updateIcqLoginTitle.
     */
    public static final void showIcqLoginForm()
    {
        GlobalState.setInt(1322, 1);
        showLoginForm();
        WindowManager.topWindow().kind = 105;
        WindowManager.topWindow().setKeyLabels(GlobalState.getText(432), WindowManager.topWindow().rightKeyLabel);
        loginFormTitle = WindowManager.topWindow().leftKeyLabel;
    }

    /**
     * The last row of the form sets slot 1125 from text id 2098962 and returns -1 without
     * registering. Otherwise a successful registration returns 4, and a failure returns the code
     * from registerIcqAccount.
     */
    public static final int submitIcqLogin()
    {
        ScrollMenu menu = WindowManager.topWindow();
        if(menu.items.lastElement().equals(menu.getSelectedItem()))
        {
            GlobalState.setTextFromId(1125, 2098962);
            return -1;
        }
        int result = registerIcqAccount();
        if(0 == result)
            return 4;
        else
            return result;
    }

    /**
     * Switches the left key to text 944 while the last row is selected and back to the saved label
     * otherwise. Each switch sets Action.dirty so that the key bar repaints.
     */
    public static final int updateIcqLoginTitle()
    {
        ScrollMenu menu = WindowManager.topWindow();
        if(menu.items.lastElement().equals(menu.getSelectedItem()))
        {
            menu.setKeyLabels(GlobalState.getText(944), menu.rightKeyLabel);
            Action.dirty = true;
        } else
        {
            menu.setKeyLabels(loginFormTitle, menu.rightKeyLabel);
            Action.dirty = true;
        }
        return 0;
    }

    /**
     * Shows error 306 when the selected account has already started. Otherwise it prefills slots
     * 1171 and 1172 from the account, if one is selected, and opens window 1884. An extra row with
     * text 856 is added when no account exists yet.
     */
    public static final void showLoginForm()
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

    /**
     * Row kind 14 returns 198 without registering. On success, the new account is found by
     * protocol 1 and login and is queued for connect, so that pollConnectQueue offers to connect
     * it.
     */
    public static final int registerIcqAccount()
    {
        ScrollMenu menu = WindowManager.topWindow();
        if(menu.getSelectedKind() == 14)
            return 198;
        if(menu.getSelectedKind() == 2)
            ((Boolean)menu.getSelectedItem().data).booleanValue();
        String login;
        int result = ContactRoster.registerMember(1, GlobalState.getMemberInfo(), login = MainController.composeMessage(),
            TextUtils.nullToEmpty(GlobalState.getText(1172)));
        if(0 != result)
            return CommandDispatcher.handleError(result);
        queueForConnect(ContactRoster.findAccount(1, login));
        return 0;
    }

    /**
     * Saves the current theme (slot 72) into slot 3251 so that restoreTheme can undo previews.
     * Slots 2014 and 2015 depend on whether any accounts from countMrimAccounts exist.
     */
    public static final void showAppearance()
    {
        GlobalState.setInt(3251, GlobalState.getInt(72));
        int count = ContactRoster.countMrimAccounts();
        GlobalState.setInt(2014, count > 0 ? 2 : 12);
        GlobalState.setInt(2015, count > 0 ? 470 : 2);
        ScrollMenu menu = WindowManager.createWindow(1998);
        WindowManager.addWindow(menu);
    }

    /**
     * Commits the theme by copying slot 72 into slot 3251 and saving, then rebuilds windows,
     * buttons, the clock and the background so they use the new settings.
     */
    public static final int saveAppearance()
    {
        StreamSession.finishEditing();
        TaskButton.releaseAllSaved();
        GlobalState.setInt(3251, GlobalState.getInt(72));
        CommandDispatcher.saveAll();
        WindowManager.closeAll();
        WindowManager.layoutAll();
        TaskButton.initButtons();
        resetClock();
        loadBackgroundImage();
        return 0;
    }

    public static final void restoreTheme()
    {
        GlobalState.setInt(72, GlobalState.getInt(3251));
    }

    /**
     * Only the row whose label equals text 467 is previewed. Its data is the [Integer index,
     * options] pair set by handleChoiceResult, and the index becomes the live theme in slot 72.
     */
    public static final void previewTheme(Object data)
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

    /**
     * Prepares the reply form: slot 1166 holds the quoted text, slot 1163 holds "sender:", and
     * slot 1312 holds the post time that sendBlogPost sends back. Slot 1352 is reset to 0 and 115
     * is returned.
     */
    private static int prepareBlogReply(String text, String sender, long postTime)
    {
        MainController.onShow();
        MainController.onShow();
        clearWindowTexts();
        GlobalState.setInt(1352, 0);
        GlobalState.setText(1166, text);
        GlobalState.setBuffer(1163,
            StreamSession.borrowStringBuffer().append(sender).append(':'));
        GlobalState.setLong(1312, postTime);
        return 115;
    }

    public static final void showBlogPost()
    {
        ScrollMenu menu = WindowManager.createWindow(1591);
        WindowManager.addWindow(menu);
        clearWindowTexts();
    }

    /**
     * Empty text gives error 427. Otherwise the current entry's Session posts the text from slot
     * 1165 with flag 1352 and the time in slot 1312.
     */
    public static final int sendBlogPost()
    {
        StreamSession.finishEditing();
        String text = TextUtils.nullToEmpty(GlobalState.getText(1165));
        if(StringUtil.isEmpty(text))
            return CommandDispatcher.handleError(427);
        int result = ((Session)GlobalState.getCurrentEntry().owner).postMicroblog(text, GlobalState.isSet(1352),
            GlobalState.getLong(1312));
        if(0 != result)
            return CommandDispatcher.handleError(result);
        else
            return 0;
    }

    /**
     * Re-dispatches the top window when there are no stored credentials. Otherwise it fills slot
     * 1164 from element 0 and the prompt in slot 1163 from text 426 plus element 1. An answer
     * parked in slot 1168 by setForAllAccounts is moved back into slot 1165, so typed text
     * survives the rebuild of the form.
     */
    public static final void showMailRuCodeForm()
    {
        String[] code = ContactRoster.getAccountCredentials();
        if(code == null)
        {
            CommandDispatcher.redispatchTopWindow();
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

    /**
     * Empty answers give error 427. Flag 1311 decides whether the value in slot 1164 goes along
     * with the answer or null is passed. Counter 282 is raised after each submit.
     */
    public static final int submitMailRuCode()
    {
        StreamSession.finishEditing();
        String answer = TextUtils.nullToEmpty(GlobalState.getText(1165));
        if(StringUtil.isEmpty(answer))
            return CommandDispatcher.handleError(427);
        GlobalState.getSession().setProperty(answer, GlobalState.isSet(1311) ?
            GlobalState.getText(1164) : null);
        GlobalState.addInt(282, 1);
        return 0;
    }

    /**
     * When setFlag reports true, the typed answer is saved from slot 1165 into slot 1168 and the
     * form is re-dispatched, so showMailRuCodeForm can restore it.
     */
    public static final void setForAllAccounts(TextLayout field)
    {
        if(GlobalState.setFlag(1311, ((Boolean)field.data).booleanValue()))
        {
            StreamSession.finishEditing();
            GlobalState.setTextFromId(1168, 1165);
            CommandDispatcher.redispatchTopWindow();
        }
    }

    /**
     * Reads seven string fields of the record, in the key order given here, into one array.
     */
    private static String[] readFields(Object record)
    {
        return TextUtils.stringArray(StringUtil.getString(record, 526531), StringUtil.getString(record, 788683),
            StringUtil.getString(record, 526551), StringUtil.getString(record, 395487), StringUtil.getString(record, 723173),
            StringUtil.getString(record, 723184), StringUtil.getString(record, 395515));
    }

    /**
     * Prefers element 1, then element 0, and gives "" only when both are null. An empty string in
     * element 1 is still returned.
     */
    public static final String firstNonEmpty(String[] value)
    {
        if(null != value[1])
            return value[1];
        if(null != value[0])
            return value[0];
        return "";
    }

    public static final String[] readStringFields(Object record)
    {
        return (new String[] {StringUtil.getString(record, 1640705), StringUtil.getString(record, 1247514),
            StringUtil.getString(record, 1313069), StringUtil.getString(record, 1444161)});
    }

    /**
     * Returns null for a null list. Otherwise each element is converted with readFields into an
     * array of the same length, filled from the last index down.
     */
    public static final Object[] readRecordArray(Object list)
    {
        if(list == null)
            return null;
        int index;
        Object[] records = new Object[index = ((Vector)list).size()];
        while(--index >= 0)
            records[index] = readFields(StringUtil.getObject(list, index));

        return records;
    }

    public static final int chooseAccountOrAll(Vector vector)
    {
        int result = chooseAccount(vector, 3, true);
        if(result == 39)
        {
            vector.insertElementAt(vector, 0);
            return 39;
        } else
        {
            return result;
        }
    }

    /**
     * Sets flag 1310 for detailed rows and clears slot 1159. An empty or null list gives error
     * 454. One account is chosen at once and next is returned. Two or more are stored in slot 1162
     * with next in slot 1309, and 39 is returned so the chooser window opens.
     */
    public static final int chooseAccount(Vector vector, int next, boolean detailed)
    {
        GlobalState.setFlag(1310, detailed);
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

    /**
     * Builds the chooser from slot 1162: account objects become detailed or short rows depending
     * on flag 1310, and any other element becomes an arrow row. The active account is preselected.
     * The vector is returned to the pool afterwards.
     */
    public static final void showAccountChooser()
    {
        Vector accounts = GlobalState.getVector(1162);
        ScrollMenu menu = WindowManager.createWindow(1647);
        menu.kind = 39;
        menu.noWrap = true;
        boolean detailed = GlobalState.isSet(1310);
        for(int j = 0; j < TextUtils.sizeOrZero(accounts); j++)
        {
            Object obj = accounts.elementAt(j);
            if(obj instanceof MemberInfo)
            {
                menu.addItem(detailed ? ((MemberInfo)obj).detailItem() : ((MemberInfo)obj).shortItem());
            } else
            {
                menu.addArrowItem(11, 452, 0);
            }
        }

        MemberInfo current = TaskButton.active;
        if(current != null)
            menu.selectByName(current.selectionKey());
        WindowManager.addWindow(menu);
        StreamSession.returnVector(accounts);
    }

    /**
     * A chosen account is stored and the saved next code from slot 1309 is returned. Null returns
     * 104.
     */
    public static final int useChosenAccount(Object account)
    {
        int next = GlobalState.getInt(1309);
        if(account != null)
        {
            GlobalState.setMemberInfo(account);
            return next;
        } else
        {
            return 104;
        }
    }

    /**
     * Sets flag 1813 to 7 when flag 1395 is set. Flags 1319 and 1320 record whether there is more
     * than one account of each kind. The four slot pairs from 1829 to 1854 all get the same kind
     * and flag-or-count values, depending on whether accounts from countMrimAccounts exist.
     */
    public static final void showMainMenu()
    {
        if(GlobalState.isSet(1395))
            GlobalState.setInt(1813, 7);
        int count = ContactRoster.countMrimAccounts();
        GlobalState.setFlag(1319, count > 1);
        GlobalState.setFlag(1320, TextUtils.sizeOrZero(GlobalState.getVector(1130)) > 1);
        int elementKind = count > 0 ? 32 : 12;
        GlobalState.setInt(1829, elementKind);
        int flagOrSkipCount = count > 0 ? 1319 : 4;
        GlobalState.setInt(1830, flagOrSkipCount);
        GlobalState.setInt(1834, elementKind);
        GlobalState.setInt(1835, flagOrSkipCount);
        GlobalState.setInt(1848, elementKind);
        GlobalState.setInt(1849, flagOrSkipCount);
        GlobalState.setInt(1853, elementKind);
        GlobalState.setInt(1854, flagOrSkipCount);
        ScrollMenu menu = WindowManager.createWindow(1804);
        ContactRoster.hasAccount();
        WindowManager.addWindow(menu);
    }

    /**
     * Codes 22, 23, 24 and 143 pick from the accounts of getMrimAccounts, and codes 21, 69, 124
     * and 182 pick from all accounts, both with short rows. Code 198 returns 192 when an account
     * already exists; otherwise it sets flags 1279 and 1318 and chooses from all accounts. Any
     * other code returns 0.
     */
    public static final int openMainMenuItem(int code)
    {
        switch(code)
        {
        case 22:
        case 143:
        case 24:
        case 23:
            return chooseAccount(ContactRoster.getMrimAccounts(), code, false);

        case 21:
        case 69:
        case 124:
        case 182:
            return chooseAccount(ContactRoster.getAccounts(), code, false);
        }
        if(code == 198)
        {
            if(ContactRoster.hasAccount())
                return 192;
            GlobalState.setFlag(1279, true);
            GlobalState.setFlag(1318, true);
            return chooseAccount(ContactRoster.getAccounts(), code, false);
        } else
        {
            return 0;
        }
    }

    /**
     * Opens a pick list for a choice field whose data is [Integer selected, String[] options].
     * Each row carries [values, field, parent] so that handleChoiceResult can update the field,
     * and the current option is preselected.
     */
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
            String text = options[k];
            TextLayout item = TextLayout.createText(text);
            MainController.onShow();
            menu.addItem(item.addString(text).setData(context));
        }

        menu.selectByName(options[index]);
        WindowManager.addWindow(menu);
    }

    /**
     * Finds the chosen option's index, defaulting to 0, and rebuilds the parent row as its label
     * plus the option text and icon 247. The row's data becomes [Integer index, options], the same
     * layout buildChoiceMenu reads. The parent menu is then rebuilt and refreshed.
     */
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
        MainController.onShow();
        copy.addWrapped(text, 1, 7).addIcon(247).setData(TextUtils.objectArray(CommandDispatcher.integerOf(index), options));
        menu.rebuildItems();
        StreamSession.refreshItem(parentItem);
        return 0;
    }

    /**
     * The smiley table depends on the entry type. MailContact and conference entries list indexes
     * 0 to 42 whose text slot 1037+j is filled. ContactItem entries list indexes 0 to 36 whose
     * slot 1080+k is filled. All other entries list 10 to 73, then 0 to 9, then 74 to 77 with
     * their own icons.
     */
    public static final void showSmileys()
    {
        ScrollMenu menu = WindowManager.createWindow(1687);
        EntryBase entry = GlobalState.getCurrentEntry();
        if((entry instanceof MailContact) || entry.isConference())
        {
            for(int j = 0; j < 43; j++)
            {
                if(GlobalState.getText(j + 1037) != null)
                    menu.addText(j + 110, StringUtil.intern(Integer.toString(j)), j);
            }

        } else
        if(entry instanceof ContactItem)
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

    /**
     * Turns a smiley index into its text slot using the same table choice as showSmileys:
     * index+1037, index+1080, or index+959 for the last case. Example: index 12 in the last case
     * reads slot 971. The text is appended to the input, stored in slot 1157, and 63 is returned.
     */
    public static final int insertSmiley(int index)
    {
        EntryBase entry = GlobalState.getCurrentEntry();
        if((entry instanceof MailContact) || entry.isConference())
            index += 1037;
        else
        if(entry instanceof ContactItem)
            index += 1080;
        else
            index += 1080 - 121;
        GlobalState.setBuffer(1157, StreamSession.inputBuffer().append(GlobalState.getText(index)));
        return 63;
    }

    /**
     * Flag 1300 records whether there is text in slot 1157. The menu is modal.
     */
    public static final void showSmsTextMenu()
    {
        GlobalState.setFlag(1300, TextUtils.isNotEmpty(GlobalState.getText(1157)));
        ScrollMenu menu = WindowManager.createWindow(2616);
        menu.modal = true;
        WindowManager.addWindow(menu);
    }

    /**
     * Label 956 sends the text as an SMS to the target in slot 1194 through the entry in slot 1242
     * and shows any error. Label 373 appends the text from slot 1158 to the input. Label 374
     * copies the text into slot 1158 and sets flag 1304.
     */
    public static final int handleSmsTextMenu(String label)
    {
        String text = TextUtils.nullToEmpty(GlobalState.getText(1157));
        if(StringUtil.equalsConst(956, label))
        {
            String target = GlobalState.getText(1194);
            FileEntry entry = (FileEntry)GlobalState.getSlot(1242);
            int result = ((Session)entry.owner).sendSms(entry, text, target);
            if(0 != result)
                return CommandDispatcher.handleError(result);
            return 0;
        }
        StringBuffer buffer = StreamSession.inputBuffer();
        if(StringUtil.equalsConst(373, label))
        {
            GlobalState.setBuffer(1157, buffer.append(GlobalState.getText(1158)));
        } else
        if(StringUtil.equalsConst(374, label))
        {
            GlobalState.setText(1158, text);
            GlobalState.setFlag(1304, true);
        }
        return 0;
    }

    /**
     * Shows the price held in hundredths in slot 113 as units.cents. Example: 1250 becomes
     * "12.50".
     */
    public static final void showTrafficPrice()
    {
        int value = GlobalState.getInt(113);
        GlobalState.setBuffer(1165, StreamSession.borrowStringBuffer().append(value / 100).append('.').append(TextUtils.formatTwoDigits(value % 100)));
        WindowManager.addWindow(WindowManager.createWindow(2255));
    }

    /**
     * Parses the price with '.' or, failing that, ',' as the separator and stores it in
     * hundredths. Example: "12" gives 1200, "12.5" gives 1250 (one fraction digit counts as tens),
     * "12.05" gives 1205. A part that fails to parse adds nothing, so "abc" stores 0. Negative
     * parts are raised to 0.
     */
    public static final int saveTrafficPrice()
    {
        StreamSession.finishEditing();
        String text = TextUtils.nullToEmpty(GlobalState.getText(1165));
        int price = 0;
        int separator = text.lastIndexOf('.');
        if(separator == -1)
            separator = text.lastIndexOf(',');
        if(separator == -1)
        {
            try
            {
                price = Integer.parseInt(text) * 100;
            }
            catch(Throwable ignored) { }
        } else
        {
            try
            {
                price = TextUtils.max(0, Integer.parseInt(StringUtil.substringTo(text, separator)) * 100);
            }
            catch(Throwable ignored) { }
            try
            {
                String fraction = StringUtil.substringFrom(text, separator + 1);
                int cents = TextUtils.max(0, Integer.parseInt(fraction));
                price += fraction.length() != 1 ? cents : cents * 10;
            }
            catch(Throwable ignored) { }
        }
        GlobalState.setInt(113, price);
        return 0;
    }

    /**
     * A non-zero status in slot 1351 or an empty result list clears the search slots and shows
     * that error or error 608. Otherwise it lists the results from slot 1198.
     */
    public static final void showSearchResults()
    {
        int code = GlobalState.getInt(1351);
        if(0 != code)
        {
            clearSearchResults();
            CommandDispatcher.showErrorMessage(code);
            return;
        }
        Vector results = GlobalState.getVector(1198);
        if(0 == results.size())
        {
            clearSearchResults();
            CommandDispatcher.showErrorMessage(608);
            return;
        } else
        {
            WindowManager.addWindow(StreamSession.fillMenu(WindowManager.createWindow(2828), results));
            return;
        }
    }

    /**
     * The three store methods all keep the chosen result in slot 1199 and differ only in the code
     * they return.
     */
    public static final int storeResultForCard(Object result)
    {
        GlobalState.setSlot(1199, result);
        return 103;
    }

    public static final int storeResultToAdd(Object result)
    {
        GlobalState.setSlot(1199, result);
        return 0;
    }

    public static final int storeSearchResult(Object result)
    {
        GlobalState.setSlot(1199, result);
        return 0;
    }

    /**
     * Together with startSearchResults and finishSearchResults this forms the search life cycle.
     * Results collect in slot 1197 while the search runs and are moved to slot 1198 when it ends.
     */
    public static final void clearSearchResults()
    {
        GlobalState.clearRange(1197, 1199);
    }

    public static final void startSearchResults()
    {
        GlobalState.setInt(1351, 0);
        GlobalState.clearSlot(1198);
        GlobalState.setSlot(1197, StreamSession.borrowVector());
    }

    public static final void finishSearchResults()
    {
        GlobalState.setSlot(1198, GlobalState.getVector(1197));
        GlobalState.clearSlot(1197);
    }

    /**
     * Prefills slot 1157 from the clipboard, and flag 1300 records whether there was any text.
     */
    public static final void showChatTextMenu()
    {
        String text = StreamSession.readClipboard();
        GlobalState.setText(1157, text);
        GlobalState.setFlag(1300, !StringUtil.isEmpty(text));
        ScrollMenu menu = WindowManager.createWindow(1403);
        WindowManager.addWindow(menu);
    }

    /**
     * Label 956 sends the text; on failure the menu closes and the error is shown, and on success
     * the draft is cleared. Labels 373 and 374 paste from and copy to slot 1158. Codes 93, 94, 95
     * and 123 leave the menu open, and every other code closes it.
     */
    public static final int handleChatTextMenu(String label, int code)
    {
        String text = TextUtils.nullToEmpty(GlobalState.getText(1157));
        if(StringUtil.equalsConst(956, label))
        {
            int result = GlobalState.getCurrentEntry().sendText(text);
            if(0 != result)
            {
                ActionRouter.closeTopWindow();
                return CommandDispatcher.handleError(result);
            }
            GlobalState.setInt(1300, 0);
            GlobalState.clearSlot(1157);
        } else
        if(StringUtil.equalsConst(373, label))
        {
            GlobalState.setBuffer(1157, StreamSession.inputBuffer().append(GlobalState.getText(1158)));
        } else
        if(StringUtil.equalsConst(374, label))
        {
            GlobalState.setText(1158, text);
            GlobalState.setFlag(1304, true);
        }
        switch(code)
        {
        case 93:
        case 123:
        case 95:
        case 94:
            break;

        default:
            ActionRouter.closeTopWindow();
            break;
        }
        return 0;
    }

    /**
     * For a selected account it shows that account's received and sent totals for the period in
     * slot 1355. Without one it shows channels 0, 1 and 3 separately and the sum of all four. The
     * cost is computed from received plus sent. The text slots are cleared after the window is
     * created.
     */
    public static final void showTraffic()
    {
        int period = GlobalState.getInt(1355);
        MemberInfo config = GlobalState.getMemberInfo();
        int receivedBytes;
        int sentBytes;
        if(config != null)
        {
            setByteSizeText(1207, receivedBytes = config.getTraffic(period, 0));
            setByteSizeText(1206, sentBytes = config.getTraffic(period, 1));
            GlobalState.setInt(2947, 8);
            GlobalState.setInt(2954, 3);
        } else
        {
            setByteSizeText(1210, trafficValue(0, period, 0));
            setByteSizeText(1209, trafficValue(0, period, 1));
            setByteSizeText(1212, trafficValue(1, period, 0));
            setByteSizeText(1211, trafficValue(1, period, 1));
            setByteSizeText(1214, trafficValue(3, period, 0));
            setByteSizeText(1213, trafficValue(3, period, 1));
            setByteSizeText(1207, receivedBytes = sumTraffic(period, 0));
            setByteSizeText(1206, sentBytes = sumTraffic(period, 1));
            GlobalState.setInt(2947, 5);
            GlobalState.setInt(2954, 13);
        }
        formatTrafficCost(receivedBytes + sentBytes);
        GlobalState.setInt(2945, period + 615);
        ScrollMenu menu = WindowManager.createWindow(2945);
        WindowManager.addWindow(menu);
        GlobalState.clearRange(1206, 1214);
    }

    private static final void setByteSizeText(int slot, int bytes)
    {
        GlobalState.setText(slot, TextUtils.formatByteSize(bytes));
    }

    /**
     * Resets only the selected period, for the account or for all four global channels.
     */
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
    private static final void formatTrafficCost(long total)
    {
        // block is the setting in slot 114 times 1024. A positive block rounds total up to a
        // multiple of it. The cost is total times the price in slot 113 divided by 1048576.
        // Example: 3 MiB with price 150 gives 450, shown as "4.50" plus the unit text in slot 117.
        int block;
        long remainder;
        if((block = GlobalState.getInt(114) << 10) > 0 && (remainder = total % block) > 0L)
            total += block - remainder;
        int cost = (int)(total * GlobalState.getInt(113) / 1048576L);
        GlobalState.setBuffer(1208, StreamSession.borrowStringBuffer().append(cost / 100).append('.').append(TextUtils.formatTwoDigits(cost % 100))
            .append(' ').append(GlobalState.getText(117)));
    }

    /**
     * Closes a kind-57 window first. An Integer result is the error code from runUpdateCheck. A
     * buffer holds a version token and a link token, each ended by a byte of 32 or below. When the
     * fetched version is not newer than the one in slot 1252, the throw takes the same path as a
     * parse failure. Errors are shown only when flag 1350 is set.
     */
    public static final void showUpdateCheckResult()
    {
        if(WindowManager.topWindow().kind == 57)
            ActionRouter.closeTopWindow();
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
                // The first loop consumes the byte that ended the version, so this loop starts at
                // the link.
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

    /**
     * Copies the link from slot 1164 into slot 1125.
     */
    public static final int openUpdateLink()
    {
        GlobalState.setTextFromId(1125, 1164);
        return 0;
    }

    public static final void clearUpdateFields()
    {
        GlobalState.clearSlot(1163);
        GlobalState.clearSlot(1164);
        GlobalState.clearSlot(1149);
    }

    /**
     * Packs dotted parts into base 100, ignoring non-digits. Example: "1.2.3" gives
     * ((1*100)+2)*100+3 = 10203. A part above 99 carries into the next place.
     */
    private static final int versionNumber(String version)
    {
        MainController.onShow();
        int number = 0;
        int part = 0;
        for(int k = 0; k < version.length(); k++)
        {
            char c = version.charAt(k);
            if(c == 46)
            {
                number = number * 100 + part;
                part = 0;
                continue;
            }
            if(c >= 48 && c <= 57)
                part = part * 10 + c - 48;
        }

        number = number * 100 + part;
        return number;
    }

    /**
     * A ByteBuffer in slot 1163 makes this return before opening anything. Otherwise the string
     * there is opened on the current FileEntry and a failure code is shown.
     */
    public static final void sendChosenFile()
    {
        StreamSession.showWaitScreen(141, 657);
        Object url = GlobalState.getSlot(1163);
        if(url instanceof ByteBuffer)
            return;
        int result = ((FileEntry)GlobalState.getCurrentEntry()).open((String)url);
        if(0 != result)
            CommandDispatcher.showErrorMessage(result);
    }

    /**
     * A Throwable result shows message 410 and returns 12. A string result is sent as text to the
     * current entry and returns 40, or without an entry shows notice 0 and returns 4. While
     * nothing is done, progress is written into the wait window only when its first row does not
     * already contain it, which avoids a repaint each poll.
     */
    public static final int pollFileSent(ScrollMenu menu)
    {
        Object result = ContactItem.getSlotValue();
        if(result != null)
        {
            MainController.onStop();
            if(result instanceof Throwable)
            {
                String message = StringUtil.formatError(410, result);
                MainController.onShow();
                StreamSession.showMessage(message);
                return 12;
            }
            EntryBase entry = GlobalState.getCurrentEntry();
            if(entry != null)
            {
                ActionRouter.closeTopWindow(); // the wait window goes and empties 1171: the link is sent once
                entry.sendText((String)result);
                return 40;
            }
            StreamSession.showNotice(0);
            return 4;
        }
        Object progress = ContactItem.getSlotProgress();
        if(progress != null && ((TextLayout)menu.items.firstElement()).label.indexOf(progress.toString()) < 0)
        {
            menu.setMessage(progress, 657);
            Action.dirty = true;
        }
        return 0;
    }

    public static final void clearFileSendSlots()
    {
        GlobalState.clearSlot(1171);
        GlobalState.clearSlot(1219);
    }

    /**
     * Clears deadline 4, the one updateClock throttles on, and the cached minute and width, then
     * rebuilds the clock text at once.
     */
    public static final void resetClock()
    {
        CommandDispatcher.deadlines[4] = 0L;
        lastMinute = -1;
        clockWidth = 0;
        GlobalState.clearSlot(1141);
        updateClock();
    }

    /**
     * Runs at most as often as throttle(4, 1000) allows. The text is rebuilt and measured only
     * when the minute differs from lastMinute, so most calls do nothing.
     */
    public static final void updateClock()
    {
        if(!CommandDispatcher.throttle(4, 1000L))
            return;
        Calendar calendar = GlobalState.getCalendar();
        int min = calendar.get(Calendar.MINUTE);
        if(min != lastMinute) {
            String hours = TextUtils.formatTwoDigits(calendar.get(Calendar.HOUR_OF_DAY));
            String formatted = StreamSession.releaseString(StreamSession.borrowStringBuffer()
                .append(hours)
                .append(':')
                .append(TextUtils.formatTwoDigits(min)));

            GlobalState.setText(1141, formatted);
            clockWidth = GlobalState.getPainter(1).textWidth(formatted);
            lastMinute = min;
            Action.dirty = true;
        }
    }

    /**
     * Reads the 16-bit flags at offset 10, then skips the 16 header bytes. When bit 15 is set, a
     * block whose length is the next 16-bit value is skipped too. The rest is returned as a copy.
     */
    public static final ByteBuffer stripSnacHeader(ByteBuffer packet)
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

    /**
     * All three checks read the byte at offset 1 of the frame: 4, 1 and 2 respectively.
     */
    public static final boolean isSignOffFrame(ByteBuffer packet)
    {
        return packet.peekUnsignedByte(1) == 4;
    }

    public static final boolean isSignOnFrame(ByteBuffer packet)
    {
        return packet.peekUnsignedByte(1) == 1;
    }

    public static final boolean isSnacFrame(ByteBuffer packet)
    {
        return packet.peekUnsignedByte(1) == 2;
    }

    // Scans type-length blocks for the given type and returns a copy of its payload.
    public static final byte[] findTlv(ByteBuffer packet, int blockType)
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

    /**
     * Scans blocks of [type:2][length:2][payload] like findTlv and returns the payload of the
     * first type-8 block with a length of exactly 2, or -1. Example: 00 08 00 02 00 05 gives 5.
     */
    public static final int findErrorCode(ByteBuffer packet)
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

    /**
     * Starts a frame with byte 42, the channel byte, the session's next sequence number and a zero
     * length field.
     */
    public static final ByteBuffer buildFlapHeader(ClientSession session, int channel)
    {
        return new ByteBuffer()
            .writeByte(42)
            .writeByte(channel)
            .writeShort(session.nextFlapSequence())
            .writeShort(0);
    }

    /**
     * Sends the group name and a freshly allocated id and registers [packet, 4, name, Integer id]
     * with the session. onGroupAdded reads the name and the id from positions 2 and 3 of that
     * array.
     */
    public static final ByteBuffer buildAddGroup(ClientSession session, String name)
    {
        int requestId;
        return session.trackRequest(TextUtils.objectArray(CommandDispatcher.buildPacket(session, 4872, new ByteBuffer()
                .writeLengthPrefixedString(name)
                .writeShort(requestId = session.allocateId())
                .writeShort(0)
                .writeShort(1)
                .writeShort(0)),
            CommandDispatcher.integerOf(4),
            name,
            CommandDispatcher.integerOf(requestId)));
    }

    /**
     * On success it adds the group under the id the request allocated and sends the root group
     * update. Otherwise it reports the error. It always returns true.
     */
    public static final boolean onGroupAdded(ClientSession session, int errorCode, Object[] info)
    {
        if(errorCode == 0)
        {
            Object obj = info[3];
            MainController.onStop();
            int remoteId = ((Integer)obj).intValue();

            Object name = info[2];
            MainController.onStop();

            session.addGroup(new ItemGroup(session, remoteId, (String)name));
            session.send(CommandDispatcher.buildRootGroupUpdate(session));
        }
        else
        {
            StreamSession.onError(info, errorCode);
        }
        return true;
    }

    public static final ByteBuffer buildSignOnFrame(ClientSession session)
    {
        return buildFlapHeader(session, 1).writeIntBE(1).finish();
    }

    /**
     * Carries the UIN in a type-1 block.
     */
    public static final ByteBuffer buildAuthKeyRequest(ClientSession session, String uin)
    {
        int authKeySnac = 5894;
        return CommandDispatcher.buildPacket(session, authKeySnac,
            new ByteBuffer()
                .writeShort(1)
                .writeLengthPrefixedString(uin));
    }

    /**
     * After version 1, every block is type, length and value: type 6 holds the cookie, types 23,
     * 24, 25, 26 and 22 each hold a two-byte value, and type 20 holds a four-byte value.
     */
    public static final ByteBuffer buildCookieSignOn(ClientSession session, byte[] cookie)
    {
        return buildFlapHeader(session, 1)
            .writeIntBE(1)
            .writeShort(6)
            .writeShort(cookie.length)
            .writeBytes(cookie)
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

    /**
     * Skips 16 bytes, reads the length-prefixed key, and sends the name plus a type-37 block
     * holding the digest of key + password + resource 1708097. Only the first 8 characters of the
     * password are used.
     */
    public static final ByteBuffer buildMd5Login(ClientSession s, ByteBuffer data)
    {
        int md5LoginSnac = 5890;
        int passwordHashTlv = 37;

        data.skip(16);
        String password = s.password;
        if(password.length() > 8) {
            password = StringUtil.substringTo(password, 8);
        }

        int len = data.readUnsignedShort();
        byte[] authKey = data.readBytesInto(new byte[len], 0, len);

        return CommandDispatcher.buildPacket(s, md5LoginSnac,
            new ByteBuffer()
                .writeShort(1)
                .writeLengthPrefixedString(s.name)
                .writeShort(passwordHashTlv)
                .writeBufferShortLen(new ByteBuffer()
                    .writeBytes(authKey)
                    .writeStringRaw(password)
                    .writeResource(1708097)
                    .digest()));
    }

    /**
     * Always sends the text as 16-bit characters with its lengths written by writeBufferShortLen.
     */
    private static final ByteBuffer buildUcs2MessagePacket(ClientSession session, MailContact contact, String text, long messageId)
    {
        int sendMessageSnac = 1030;
        return CommandDispatcher.buildPacket(session, sendMessageSnac,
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
                        .writeStringAsShorts(text)))
                .writeShort(3)
                .writeShort(0)
                .writeShort(6)
                .writeShort(0));
    }

    /**
     * The block-2 length is flag + 9 + body size. That covers the 2-byte marker, the 2-byte count,
     * flag + 1 bytes of capability (a 2-byte value or one byte), the 2-byte 0x0101 marker, the
     * 2-byte body length and the body. Example: plain "hi" has a 6-byte body, so the length is 15.
     */
    public static final ByteBuffer buildMessagePacket(ClientSession session, MailContact contact, String text, long messageId)
    {
        if(contact.isFacebook())
        {
            return buildUcs2MessagePacket(session, contact, text, messageId);
        }
        boolean isUnicode = contact.utf8Messages;
        int flag = isUnicode ? 1 : 0;
        ByteBuffer packet = new ByteBuffer()
            .writeLong(messageId)
            .writeShort(1)
            .writeString8(contact.email);

        ByteBuffer body = new ByteBuffer();
        if(flag == 1)
        {
            body.writeShort(2).writeShort(0).writeStringAsShorts(text);
        }
        else
        {
            body.writeIntLE(0).writeStringRaw(text);
        }

        packet.writeShort(2).writeShort(flag + 9 + body.size);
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

    /**
     * Both deletes are registered with the session with the target object at position 2, which
     * onContactDeleted and onGroupDeleted read back.
     */
    public static final ByteBuffer buildDeleteContact(ClientSession session, MailContact contact)
    {
        return session.trackRequest(TextUtils.objectArray(CommandDispatcher.buildPacket(session, 4874, contact.encodeBuddyItem(2, contact.fullName, contact.groupId)),
            CommandDispatcher.integerOf(5), contact));
    }

    public static final boolean onContactDeleted(ClientSession session, int errorCode, Object[] info)
    {
        if(errorCode == 0)
        {
            session.removeItem((MailContact)info[2]);
            session.send(CommandDispatcher.buildEditEnd(session));
        }
        else
        {
            StreamSession.onError(info, errorCode);
        }
        return true;
    }

    public static final ByteBuffer buildDeleteGroup(ClientSession session, ItemGroup group)
    {
        return session.trackRequest(TextUtils.objectArray(CommandDispatcher.buildPacket(session, 4874, group.encodeGroupItem(group.title, -1, -1)),
            CommandDispatcher.integerOf(2), group));
    }

    public static final boolean onGroupDeleted(ClientSession session, int errorCode, Object[] info)
    {
        if(errorCode == 0)
        {
            session.removeGroup((ItemGroup)info[2]);
            session.send(CommandDispatcher.buildRootGroupUpdate(session));
        }
        else
        {
            StreamSession.onError(info, errorCode);
        }
        return true;
    }

    /**
     * Both renames register [packet, type, target, new name]. The new name is applied only after
     * the reply in onContactRenamed or onGroupRenamed.
     */
    public static final ByteBuffer buildRenameContact(ClientSession s, MailContact contact, String name)
    {
        return s.trackRequest(TextUtils.objectArray(CommandDispatcher.buildPacket(s, 4873, contact.encodeBuddyItem(3, name, contact.groupId)),
            CommandDispatcher.integerOf(0), contact, name));
    }

    public static final boolean onContactRenamed(int errorCode, Object[] info)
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

    public static final ByteBuffer buildRenameGroup(ClientSession session, ItemGroup group, String name)
    {
        return session.trackRequest(TextUtils.objectArray(CommandDispatcher.buildPacket(session, 4873, group.encodeGroupItem(name, -1, -1)),
            CommandDispatcher.integerOf(1), group, name));
    }

    public static final boolean onGroupRenamed(int errorCode, Object[] info)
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

    /**
     * Creates the shared context [session, input buffer, UploadTask] and starts a background
     * command with it. appendStreamInput feeds the buffer and clearStreamReader drops all three
     * references.
     */
    public static final Object[] startStreamReader(SyncSession session)
    {
        Object[] result = TextUtils.objectArray(session, new ByteBuffer(), null);
        result[2] = new UploadTask(result);
        new Command2(29, result);
        return result;
    }

    /**
     * Has no exit condition. It stops only when a call throws, for example after clearStreamReader
     * has set the context entries to null.
     */
    public static final void runStreamReader(Object[] context)
    {
        while(true)
        {
            ((SyncSession)context[0]).enqueue(((UploadTask)context[2]).next());
        }
    }

    /**
     * Appends under the buffer's own lock, the same lock readUtf8Char takes, and empties the
     * caller's buffer once it has been copied.
     */
    public static final void appendStreamInput(Object[] context, ByteBuffer data)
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

    public static final void clearStreamReader(Object[] context)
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
        // Lead bytes below 0x80 are one byte, below 0xE0 two, otherwise three. Example: C3 A9
        // gives (0x03 << 6) | 0x29 = 0xE9. When too few bytes are there yet, it retries without
        // consuming anything.
        while(true)
        {
            ByteBuffer source = (ByteBuffer)context[1];
            synchronized(source)
            {
                int remaining = source.size;
                if(remaining > 0)
                {
                    int byte0 = source.peekUnsignedByte(0);
                    if((byte0 & 0x80) == 0)
                        return source.readByte();
                    if(remaining == 1)
                        continue;
                    int byte1 = source.peekUnsignedByte(1);
                    if(byte0 < 224)
                    {
                        source.skip(2);
                        return ((byte0 & 0x1f) << 6) | (byte1 & 0x3f);
                    }
                    if(remaining == 2)
                        continue;
                    source.skip(2);
                    return ((byte0 & 0x0f) << 12) | ((byte1 & 0x3f) << 6) | (source.readByte() & 0x3f);
                }
            }
            // Waits 255 ms when the buffer is empty, then looks again.
            try
            {
                Thread.sleep(255L);
            }
            catch(Throwable e) { }
        }
    }

    /**
     * Zeroes period 0 (slot 2 + channel*8 plus direction 0 or 1) for all four channels.
     */
    public static final void clearTrafficSinceReset()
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

    /**
     * Each traffic counter lives in slot 2 + channel*8 + period*2 + direction. This adds to
     * channel 0, direction 0, for all four periods (slots 2, 4, 6, 8), plus the running total in
     * slot 293, after the period has been rolled.
     */
    public static final void countReceived(MemberInfo config, int value)
    {
        config.setPeriod(rollTrafficPeriod());
        config.addSent(value);
        GlobalState.addInt(2, value);
        GlobalState.addInt(4, value);
        GlobalState.addInt(6, value);
        GlobalState.addInt(8, value);
        GlobalState.addInt(293, value);
    }

    /**
     * Channel 0, direction 1: slots 3, 5, 7 and 9, plus total slot 294.
     */
    public static final void countSent(MemberInfo config, int value)
    {
        config.setPeriod(rollTrafficPeriod());
        config.addReceived(value);
        GlobalState.addInt(3, value);
        GlobalState.addInt(5, value);
        GlobalState.addInt(7, value);
        GlobalState.addInt(9, value);
        GlobalState.addInt(294, value);
    }

    public static final void countReceivedPacket(MemberInfo config, ByteBuffer packet)
    {
        countReceived(config, packet.size);
    }

    public static final void countSentPacket(MemberInfo config, ByteBuffer packet)
    {
        countSent(config, packet.size);
    }

    /**
     * Channel 1 uses slots 10 to 17. Received takes the even ones and sent the odd ones.
     */
    public static final void countMailReceived(int value)
    {
        rollTrafficPeriod();
        GlobalState.addInt(10, value);
        GlobalState.addInt(12, value);
        GlobalState.addInt(14, value);
        GlobalState.addInt(16, value);
        GlobalState.addInt(293, value);
    }

    public static final void countMailSent(int value)
    {
        rollTrafficPeriod();
        GlobalState.addInt(11, value);
        GlobalState.addInt(13, value);
        GlobalState.addInt(15, value);
        GlobalState.addInt(17, value);
        GlobalState.addInt(294, value);
    }

    /**
     * Channel 3 uses slots 26 to 33 in the same way. Channel 2, slots 18 to 25, is not increased
     * here.
     */
    public static final void countOtherReceived(int value)
    {
        rollTrafficPeriod();
        GlobalState.addInt(26, value);
        GlobalState.addInt(28, value);
        GlobalState.addInt(30, value);
        GlobalState.addInt(32, value);
        GlobalState.addInt(293, value);
    }

    public static final void countOtherSent(int value)
    {
        rollTrafficPeriod();
        GlobalState.addInt(27, value);
        GlobalState.addInt(29, value);
        GlobalState.addInt(31, value);
        GlobalState.addInt(33, value);
        GlobalState.addInt(294, value);
    }

    /**
     * Example: channel 1, period 2, direction 1 gives 2 + 8 + 4 + 1 = 15, the slot countMailSent
     * raises.
     */
    private static int trafficValue(int channel, int period, int direction)
    {
        int slot = 2 + (channel << 3) + (period << 1) + direction;
        return GlobalState.getInt(slot);
    }

    private static int sumTraffic(int period, int direction)
    {
        return trafficValue(0, period, direction) + trafficValue(1, period, direction) + trafficValue(2, period, direction)
            + trafficValue(3, period, direction);
    }

    private static void clearTraffic(int channel, int period, int direction)
    {
        int slot = 2 + (channel << 3) + (period << 1) + direction;
        GlobalState.setInt(slot, 0);
    }

    /**
     * Clears both directions of one period on every channel, 0 to 3.
     */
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
        // Slot 1 keeps the last date key. A change clears period 1 on every channel. A change in
        // the key's upper bits (key >>> 8) also clears period 2. Periods 0 and 3 are left alone.
        int status = GlobalState.getDateKey();
        int oldStatus = GlobalState.getInt(1);
        if(status != oldStatus)
        {
            int channel = 0;
            do
            {
                if(channel >= 4)
                    break;
                int base = channel << 3;
                GlobalState.setInt(base + 4, 0);
                GlobalState.setInt(base + 5, 0);
                if(status >>> 8 != oldStatus >>> 8)
                {
                    GlobalState.setInt(base + 6, 0);
                    GlobalState.setInt(base + 7, 0);
                }
                channel++;
            } while(true);
            GlobalState.setInt(1, status);
        }
        return status;
    }

    /**
     * Builds [Integer result, Integer status, text, body], the layout isSuccessCall and
     * readCallResult read.
     */
    public static final Object[] buildEventArgs(int resultCode, Object text, int status, ByteBuffer body)
    {
        return TextUtils.objectArray(CommandDispatcher.integerOf(resultCode), CommandDispatcher.integerOf(status), text.toString(), body);
    }

    /**
     * The text is the prefix at slot prefixIndex, then text 796, then the exception. Status is 0
     * and body is null.
     */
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

    /**
     * True only when the result code is 0 and the status is 200.
     */
    public static final boolean isSuccessCall(Object[] result)
    {
        Object obj = result[0];
        MainController.onStop();
        int i = ((Integer)obj).intValue();
        boolean success = false;
        if(i == 0)
        {
            obj = result[1];
            MainController.onStop();
            i = ((Integer)obj).intValue();
            if(i == 200)
                success = true;
        }
        return success;
    }

    /**
     * Parses the body at position 3 as JSON and returns null if that fails.
     */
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

    public static final void resetTypingList()
    {
        GlobalState.setSlot(1131, StreamSession.borrowVector());
    }

    /**
     * Ends every typing notice whose time is more than 10000 from the clock value in slot 1385.
     * The loop runs backwards because endTypingNotice removes the entry from the same vector.
     */
    public static final void expireTypingNotices()
    {
        int now = GlobalState.getInt(1385);
        Vector typing = GlobalState.getVector(1131);
        for(int index = typing.size(); --index >= 0;)
        {
            EntryBase entry = (EntryBase)typing.elementAt(index);
            if(TextUtils.abs(now - entry.typingTime) > 10000)
            {
                endTypingNotice(entry);
            }
        }
    }

    /**
     * Ends any earlier notice first, so an entry is listed once.
     */
    public static final void startTypingNotice(EntryBase entry)
    {
        endTypingNotice(entry);
        GlobalState.getVector(1131).addElement(entry);
        entry.markTyping();
    }

    public static final void endTypingNotice(EntryBase entry)
    {
        entry.clearTyping();
        TextUtils.removeIfPresent(GlobalState.getVector(1131), entry);
        Action.dirty = true;
    }

    // Finds the newest pending call registered for the receiver, runs its handler and drops it.
    public static final void dispatchResponse(Session session, ByteBuffer packet, int receiverId)
    {
        // Reads the reply's 4-byte id first, then searches the pending list from its newest end
        // for an entry whose element 0 equals receiverId. When nothing matches it returns without
        // touching the list. Element 1 picks the handler, and the matched entry is removed after
        // the handler runs.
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
            Session.onPhoneContactSet(packetId, entry);
            break;

        case 1:
            Session.onGroupRenamed(packetId, entry);
            break;

        case 2:
            session.onContactRemoved(packetId, entry);
            break;

        case 3:
            session.onGroupRemoved(packetId, entry);
            break;

        case 4:
            StringUtil.onSearchReply(session, packetId, entry);
            break;

        case 5:
            StringUtil.onDataReply(session, packetId, entry, packet);
            break;

        case 6:
            Session.onSmsSent(packetId, entry);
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
            Session.onFlagsSet(packetId, entry);
            break;

        case 12:
            session.onContactMoved(packetId, entry);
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

        // Type 17 stores a string as the mail session only when the reply id is 1.
        case 17:
            if(packetId == 1)
                session.mailSession = packet.readString();
            break;

        default:
            break;
        }
        callbacks.removeElementAt(length);
    }

    /**
     * Remaps codes 154 to 160 to other values when the address contains a UIN; other codes pass
     * through.
     */
    public static final int mapStatusCode(int position, String reason, String url)
    {
        int result = mapStatusIndex(position, reason);
        if(TextUtils.containsIcqUin(url))
        {
            switch(result)
            {
            default:
                break;

            case 154:
                return 263;

            case 155:
                return 255;

            case 156:
                return 256;

            case 157:
                return 16318720;

            case 158:
                return 16515328;

            case 159:
                return 16384256;

            case 160:
                return 16449792;
            }
        }
        return result;
    }

    /**
     * Positions 0 to 3 map directly. Otherwise source is compared with texts 1121 and 1120, and
     * then a number is parsed from the text after index 7. Valid codes other than 25 and 31 give
     * that number + 157. A failed parse or a rejected number gives 158 for a negative position and
     * 156 otherwise.
     */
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

    /**
     * Lists the attachments of the message in the folder from slot 1360 with key text 1225, with
     * percent-decoded names. A row for text 844 follows only when there is more than one
     * attachment.
     */
    public static final void showAttachments()
    {
        String token = GlobalState.getText(1225);
        Folder record = GlobalState.getSession().findFolder(GlobalState.getInt(1360)).getItem(token);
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

    /**
     * Stores the row index, so the extra row after the attachments has the index equal to their
     * count.
     */
    public static final int storeChosenAttachment(Object item)
    {
        GlobalState.setInt(1402, WindowManager.topWindow().items.indexOf(item));
        return 0;
    }

    public static final void openProtectedFolder()
    {
        MainController.postFolderRequest(58, 408, MainController.folderParams());
    }

    /**
     * Once the request answers without error, marks the folder from slot 1360 as kind 2, closes
     * the wait window and returns 41.
     */
    public static final int pollFolderUnlock()
    {
        Object[] result = HttpCache.poll(MainController.currentRequest());
        if(result != null)
        {
            int code = MainController.checkResult(result);
            if(code != 0)
                return code;
            int sessionIndex = GlobalState.getInt(1360);
            GlobalState.getSession().findFolder(sessionIndex).kind = 2;
            ActionRouter.closeTopWindow();
            return 41;
        }
        return 0;
    }

    /**
     * Lists the mailbox row first, then the session's folders except id 500003 and the folder
     * returned by findFolder(-1). The remembered row index comes from slot 1398. A pending
     * auto-select opens folder 0 once.
     */
    public static final void showFolders()
    {
        PagingController.reset();
        ScrollMenu menu = WindowManager.createWindow(3418);
        Session session = GlobalState.getSession();
        menu.addItem(session.mailboxItem());
        Enumeration enumeration = session.folders.elements();
        while(enumeration.hasMoreElements())
        {
            ItemRecord record = (ItemRecord)enumeration.nextElement();
            if(record.id != 500003 && record != session.findFolder(-1))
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
            CommandDispatcher.openFolder();
        }
    }

    /**
     * Anything but an ItemRecord returns 12. A folder becomes current and its items are emptied.
     * It is marked loaded at once when it has no existing ids, so nothing is fetched for it.
     */
    public static final int chooseFolder(Object data)
    {
        if(!(data instanceof ItemRecord))
        {
            return 12;
        }
        ItemRecord record = (ItemRecord)data;
        GlobalState.clearSlot(1224);
        GlobalState.setInt(1360, record.id);
        ItemRecord current = GlobalState.getSession().findFolder(record.id);
        current.items.removeAllElements();
        if(current.getExistingIds().size() == 0)
        {
            current.loaded = true;
        }
        return 0;
    }

    /**
     * Marks the session so loadFolders fetches the list again, and sets slot 1358 to 38 as the
     * code pollFolderList returns.
     */
    public static final int reloadFolders()
    {
        GlobalState.getSession().initialized = true;
        GlobalState.setInt(1358, 38);
        return 0;
    }

    public static final int rememberFolderIndex()
    {
        ScrollMenu menu = WindowManager.topWindow();
        TextLayout entry = menu.getSelectedItem();
        GlobalState.setInt(1398, menu.items.indexOf(entry));
        return 0;
    }

    /**
     * The image comes back through pollCaptchaImage and is handed out once by takeCaptchaImage.
     */
    public static final void loadCaptcha()
    {
        StreamSession.showWaitScreen(190, 409);
        requestCaptchaImage();
    }

    public static final ByteBuffer takeCaptchaImage()
    {
        ByteBuffer image = captchaImage;
        captchaImage = null;
        return image;
    }

    public static final int pollCaptchaImage()
    {
        Object[] data = HttpCache.poll(MainController.currentRequest());
        if(data == null)
        {
            return 0;
        } else
        {
            captchaImage = (ByteBuffer)data[3];
            return 191;
        }
    }

    private static void requestCaptchaImage()
    {
        String info = GlobalState.getText(2230625);
        MainController.startRequest(HttpCache.get(StreamSession.borrowStringBuffer().append(info).append(GlobalState.getText(1509972))));
    }

    /**
     * Uses the cached folder list when there is one and no reload was asked for. Otherwise a wait
     * screen is shown and the list is fetched.
     */
    public static final void loadFolders()
    {
        GlobalState.clearSlot(1149);
        Session session = GlobalState.getSession();
        if(TextUtils.sizeOrZero(session.folders) != 0 && !session.initialized)
        {
            showFolders();
            return;
        }
        StreamSession.showWaitScreen(37, 684);
        requestFolderList();
    }

    /**
     * Returns 0 until the request answers. Then an error code is returned as is, or the session
     * loads the accounts read from the answer and the code in slot 1358 is returned.
     */
    public static final int pollFolderList()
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

    private static final void requestFolderList()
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

    /**
     * Reads and clears flag 1359 in one step, so each request to open a folder automatically is
     * acted on once.
     */
    private static boolean consumeAutoSelect()
    {
        int index = 1359;
        boolean flag = GlobalState.isSet(index);
        GlobalState.setInt(index, 0);
        return flag;
    }

    /**
     * Replaces the window stack with one row per account from getMrimAccounts, or a placeholder
     * row 454 when there are none. With exactly one account, it is selected and its folders are
     * loaded right away.
     */
    public static final void showMailboxes()
    {
        GlobalState.setMemberInfo(null);
        ScrollMenu menu = WindowManager.createWindow(3408);
        Session session = null;
        Vector accounts = ContactRoster.getMrimAccounts();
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
        TaskButton.selectButton(36, null);
        GlobalState.setInt(1359, 1);
        if(size == 1)
        {
            GlobalState.setMemberInfo(session);
            GlobalState.setInt(1358, 38);
            loadFolders();
        }
    }

    /**
     * A null account returns -1. Otherwise it asks for code 38 after the folder load and for the
     * automatic folder open.
     */
    public static final int chooseMailbox(Object account)
    {
        if(account == null)
            return -1;
        GlobalState.setInt(1358, 38);
        GlobalState.setMemberInfo(account);
        GlobalState.setInt(1359, 1);
        return 0;
    }

    public static final void sendLetter()
    {
        StreamSession.showWaitScreen(82, GlobalState.isSet(1401) ? 744 : 743);
        startLetterSend();
    }

    /**
     * A result equal to text 464996 returns 190. A result that is not the constant 268125 is shown
     * as a message. That constant itself returns 83. Progress is updated the same way as in
     * pollFileSent.
     */
    public static final int pollLetterSent(ScrollMenu menu)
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
        if(result != null && ((TextLayout)menu.items.firstElement()).label.indexOf(result.toString()) < 0)
        {
            menu.setMessage(result, GlobalState.isSet(1401) ? 744 : 743);
            Action.dirty = true;
        }
        return 0;
    }

    private static void startLetterSend()
    {
        QueryTask.start();
        new Command2(35);
    }

    public static final void clearBackgroundImage()
    {
        GlobalState.clearRange(1237, 1241);
    }

    // Loads the background image and tiles it to the configured size when it does not match.
    public static final void loadBackgroundImage()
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
                        g.drawImage(image, x, y - imageHeight, Graphics.TOP | Graphics.LEFT);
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

    /**
     * Sorts the whole vector in place with compareTo of ListEntry and returns its size.
     */
    public static final int sortEntries(Vector vector)
    {
        MainController.pause();
        int size = vector.size();
        sortRange(vector, 0, size - 1);
        return size;
    }

    // In-place exchange sort of the range, recursing on the left part.
    private static final void sortRange(Vector v, int start, int end)
    {
        // The element at low is compared with the one at high. Each swap flips which end moves, so
        // the first element ends at its sorted place where low meets high. The left part is sorted
        // by recursion and the right part by the loop. Example: [3, 1, 2] swaps to [2, 1, 3], then
        // to [1, 2, 3].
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

    public static final void sortPaths(Vector vector)
    {
        MainController.pause();
        sortPathRange(vector, 0, vector.size() - 1);
    }

    /**
     * Same scheme as sortRange, with comparePaths as the order.
     */
    private static final void sortPathRange(Vector items, int start, int end)
    {
        while(start < end) {
            if(start + 1 != end) {
                int high = end;
                boolean forward = true;
                int low = start;
                while(low < high) {
                    if(comparePaths(items, low, high) > 0) {
                        TextUtils.swapElements(items, low, high);
                        forward = forward ^ true;
                    }
                    if(forward) {
                        low++;
                    } else {
                        high--;
                    }
                }
                sortPathRange(items, start, low - 1);
                start = high + 1;
            } else {
                if(comparePaths(items, start, end) > 0) {
                    TextUtils.swapElements(items, start, end);
                }
                return;
            }
        }
    }

    /**
     * Directories sort before files, and otherwise String.compareTo decides, which is
     * case-sensitive.
     */
    private static final int comparePaths(Vector vector, int i, int j)
    {
        String path1 = TextUtils.elementString(vector, i);
        boolean isDirectory1 = StringUtil.isDirectoryPath(path1);
        String path2 = TextUtils.elementString(vector, j);
        boolean isDirectory2 = StringUtil.isDirectoryPath(path2);
        if(isDirectory1 != isDirectory2) {
            return isDirectory1 ? -1 : 1;
        }
        return path1.compareTo(path2);
    }

    /**
     * Slot 1235 holds the workers and slot 1236 the connections waiting to be closed. runWorkers
     * keeps looping while slot 1235 is set.
     */
    public static final void startWorkers()
    {
        GlobalState.setSlot(1235, StreamSession.borrowVector());
        GlobalState.setSlot(1236, StreamSession.borrowVector());
        new Command2(3);
    }

    /**
     * Clears the slot under the list's lock. runWorkers stops after its current pass once it sees
     * the slot empty.
     */
    public static final void stopWorkers()
    {
        Vector workers = GlobalState.getVector(1235);
        if(workers == null)
            return;
        synchronized(workers)
        {
            GlobalState.clearSlot(1235);
        }
    }

    public static final void addWorker(DnsResolver worker)
    {
        Vector workers = GlobalState.getVector(1235);
        if(workers == null)
            return;
        synchronized(workers)
        {
            workers.addElement(MainController.prepare(worker));
        }
    }

    public static final void removeWorker(DnsResolver worker)
    {
        Vector workers = GlobalState.getVector(1235);
        if(workers == null)
            return;
        synchronized(workers)
        {
            TextUtils.removeIfPresent(workers, worker);
            MainController.dispose(worker);
        }
    }

    /**
     * Waits one second before queueing the connection for runWorkers to close.
     */
    public static final void queueClose(Object connection)
    {
        try
        {
            Thread.sleep(1000L);
        }
        catch(Throwable ignored) { }
        Vector closing = GlobalState.getVector(1236);
        if(closing == null)
            return;
        synchronized(closing)
        {
            closing.addElement(connection);
        }
    }

    /**
     * Each element is read under the lock, but its step runs outside it, so other threads can add
     * or remove workers in between. Each pass closes at most one queued connection and then sleeps
     * 100 ms.
     */
    public static final void runWorkers()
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

    /**
     * Flag 1318 copies the selected account's name and password into TokenManager and AuthFlow.
     * Flag 1279 builds the window with slot 4406 set to 857 and skips the extra rows. Slot 4406 is
     * then set to 853 and flag 1279 is cleared for the next time.
     */
    public static final void showStartScreen()
    {
        if(GlobalState.isSet(1318))
        {
            MemberInfo config = GlobalState.getMemberInfo();
            TokenManager.login = config.name;
            TokenManager.password = config.password;
            AuthFlow.loginId = config.name;
        }
        if(GlobalState.isSet(1279))
        {
            GlobalState.setInt(4406, 857);
        }
        ScrollMenu menu = WindowManager.createWindow(4406);
        WindowManager.addWindow(menu);
        if(!GlobalState.isSet(1279))
        {
            // The data values 0, 1 and 2 are the cases handleLegalMenu switches on.
            menu.addItem(TextLayout.createBlank().addIcon(-1).addWrapped(GlobalState.getText(855), 5, 0).setData(new Integer(0)));
            menu.addResourceItem(858);
            menu.addItem(TextLayout.createBlank().addIcon(-1).addWrapped(GlobalState.getText(859), 5, 0).setData(new Integer(1)));
            menu.addItem(TextLayout.createBlank().addIcon(-1).addWrapped(GlobalState.getText(860), 5, 0).setData(new Integer(2)));
        }
        GlobalState.setFlag(1279, false);
        GlobalState.setInt(4406, 853);
    }

    /**
     * Row kind 14 returns 76, any other row 0.
     */
    public static final int submitPhoneNumber(ScrollMenu menu)
    {
        StreamSession.finishEditing();
        if(menu.getSelectedKind() == 14)
            return 76;
        else
            return 0;
    }


    /**
     * Item 0 returns 76. Items 1 and 2 put a fixed page link with the language suffix into slot
     * 1125 and return 0.
     */
    public static final int handleLegalMenu(ScrollMenu menu)
    {
        String language = "cz";
        int item = ((Integer)menu.getSelectedItem().data).intValue();
        switch (item)
        {
            case 0:
                return 76;

            case 1:
                GlobalState.setText(1125, "http://www.icq.com/legal/eula/".concat(language));
                return 0;

            case 2:
                GlobalState.setText(1125, "http://www.icq.com/legal/privacypolicy/".concat(language));
                return 0;

            default:
                return 0;
        }
    }
}
