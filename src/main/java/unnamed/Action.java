/*
 * Instances are named, checkable groups that hold a Vector of roster entries, which they can save
 * to a ByteBuffer, count and render as a list row. The static part runs the application: start
 * creates the shared lock and initialises the subsystems, runLoop alternates tick and idle until
 * stopped, paintWindows draws under the same lock, and stop persists state. Each tick takes at
 * most one pending message through dispatchMessage and routes it by its runtime type to key,
 * pointer, alert or item handlers. The dirty and redrawPending flags link group edits, event
 * handling and painting.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

public abstract class Action
  implements ListEntry
{
  /**
   * Created by start; tick, paintWindows and stop synchronize on it, so lifecycle steps, event
   * handling and painting never overlap. It is null until start runs, and stop skips all work in
   * that case.
   */
  private static Object lock;
  public static boolean stopped;
  /**
   * Set when a group title changes or when hotkey 10 toggles flag 98; dispatchMessage clears it
   * once it rebuilds the contact list.
   */
  public static boolean dirty;
  /**
   * Set by event handlers and by idle; paintWindows clears it after every paint attempt.
   */
  public static boolean redrawPending;
  /**
   * Once true, the next tick destroys the midlet and ends runLoop.
   */
  private static boolean destroyRequested;
  /**
   * Set only by requestExit; stop passes it to both save calls.
   */
  private static boolean userExit;
  public final MemberInfo owner;
  public final Vector items;
  public String title;
  public boolean checked;
  /**
   * Lower-cased, interned title that compareTo uses; it stays null until setTitle runs, so both
   * sides of a comparison need a title first.
   */
  private String sortKey;
  
  public Action(final MemberInfo owner) {
    this.owner = owner;
    // The list comes from StreamSession's pool instead of a new Vector.
    this.items = StreamSession.borrowVector();
  }
  
  /**
   * True as soon as any item is a MailContact whose isFacebook is true; an empty group gives
   * false.
   */
  public final boolean hasActiveItem() {
    int index = this.items.size();
    while (--index >= 0) {
      final EntryBase entryBase;
      if (!((entryBase = this.itemAt(index)) instanceof MailContact) || !((MailContact)entryBase).isFacebook()) {
        continue;
      }
      return true;
    }
    return false;
  }
  
  /**
   * Removes a present copy through removeIfPresent before appending, so an entry already in the
   * group moves to the end instead of being added twice.
   */
  public final void addItem(final EntryBase entryBase) {
    TextUtils.removeIfPresent(this.items, entryBase);
    this.items.addElement(entryBase);
  }
  
  public final EntryBase itemAt(final int index) {
    return (EntryBase)this.items.elementAt(index);
  }
  
  /**
   * Record layout is the item count as a little-endian int, each item's own writeTo record, then
   * the checked flag. When unload is true, the items are dropped only after they are written.
   */
  public void save(final ByteBuffer byteBuffer, final boolean unload) {
    final int size;
    byteBuffer.writeIntLE(size = this.items.size());
    for (int i = 0; i < size; ++i) {
      this.itemAt(i).writeTo(byteBuffer);
    }
    byteBuffer.writeBoolean(this.checked);

    if (unload) {
      this.items.removeAllElements();
    }
    TextUtils.trimIfEmpty(this.items);
  }
  
  /**
   * Counts items that are online and in none of the awaiting-auth, asking, ignored or not-in-list
   * states. Example: five items, three online, one of them ignored, gives 2.
   */
  private int countVisible() {
    int n = 0;
    int index = this.items.size();
    while (--index >= 0) {
      final EntryBase entryBase;
      if ((entryBase = this.itemAt(index)).online && !entryBase.isAwaitingAuth() && !entryBase.isAsking() && !entryBase.isIgnored() && !entryBase.isNotInList()) {
        ++n;
      }
    }
    return n;
  }
  
  /**
   * Starts from the total and subtracts each item in any of those four states, whether or not it
   * is online. Example: five items, one ignored, gives 4.
   */
  private int countInactive() {
    int size;
    int index = size = this.items.size();
    while (--index >= 0) {
      final EntryBase entryBase;
      if ((entryBase = this.itemAt(index)).isIgnored() || entryBase.isAwaitingAuth() || entryBase.isAsking() || entryBase.isNotInList()) {
        --size;
      }
    }
    return size;
  }
  
  /**
   * Row key from buildKey, icon from the checked state, and this group as data. Expandable groups
   * show visible/total, e.g. "Friends (2/4)". Other groups show "Friends (7)" for a count of 7, or
   * only the title when count is negative.
   */
  public final TextLayout createView(final int count) {
    final TextLayout layout = TextLayout.createText(this.buildKey()).addIcon(this.iconIndex()).setData(this);

    if (this.isExpandable()) {
      final String title = this.title;
      // The visible count is added as a separate piece with its own argument 14, so it can be
      // styled apart from the surrounding brackets.
      layout.addWrapped(StreamSession.releaseString(StreamSession.borrowStringBuffer().append(title).append(' ').append('(')), 1, 0).addWrapped(StringUtil.intern(Integer.toString(this.countVisible())), 1, 14).addWrapped(StreamSession.releaseString(StreamSession.borrowStringBuffer().append('/').append(this.countInactive()).append(')')), 1, 0);
    }
    else if (count >= 0) {
      final String title = this.title;
      layout.addWrapped(StreamSession.releaseString(StreamSession.borrowStringBuffer().append(title).append(' ').append('(').append(count).append(')')), 1, 0);
    }
    else {
      layout.addWrapped(this.title, 1, 0);
    }
    return layout;
  }
  
  /**
   * The owner decides whether the group may be removed.
   */
  public int checkRemoval() {
    return this.owner.checkGroupRemoval(this);
  }
  
  /**
   * Always returns 4, whatever the new state is.
   */
  public int toggle() {
    this.checked = !this.checked;
    return 4;
  }
  
  public final boolean isUnchecked() {
    if (!this.checked) {
      return true;
    }
    return false;
  }
  
  /**
   * Icon 30 for checked, 31 for unchecked.
   */
  private int iconIndex() {
    return this.checked ? 30 : 31;
  }
  
  public int checkTitle(final String s) {
    return this.owner.checkGroupName(this, s);
  }
  
  public final boolean containsItem(final EntryBase entryBase) {
    return this.items.contains(entryBase);
  }
  
  public abstract boolean isExpandable();
  
  public final int compareTo(final Object o) {
    return this.sortKey.compareTo(((Action)o).sortKey);
  }
  
  /**
   * Unlike addItem, this does no duplicate check.
   */
  public final void appendItem(final Object o) {
    this.items.addElement(o);
  }
  
  public final void removeItem(final Object o) {
    TextUtils.removeIfPresent(this.items, o);
  }
  
  /**
   * Only a real change, as judged by sameText, updates the title and sets dirty, which makes a
   * later tick rebuild the contact list.
   */
  public final void updateTitle(final String s) {
    MainController.onShow();
    if (!StringUtil.sameText(s, this.title)) {
      this.setTitle(s);
      Action.dirty = true;
    }
  }
  
  /**
   * Also recomputes sortKey, so a null title throws on toLowerCase.
   */
  public final void setTitle(final String title) {
    MainController.onShow();
    this.title = title;
    this.sortKey = StringUtil.intern(title.toLowerCase());
  }
  
  /**
   * Joins the owner's accessFlags and getKind as text, each preceded by separator byte 35, so
   * groups with the same flags and kind share a key.
   */
  private String buildKey() {
    return new ByteBuffer().writeByte(35).writeIntAsString(this.owner.accessFlags).writeByte(35).writeIntAsString(this.getKind()).readRemainingAscii();
  }
  
  public abstract int getKind();
  
  public final String toString() {
    return this.title;
  }
  
  /**
   * The lock is replaced on every call. GlobalState gets the midlet before the other subsystems
   * start, and slot 291 is incremented and saved. Unless slot 217 is set, stored accounts are
   * queued for connection and the contact list opens. With no accounts, action 201 runs if text
   * slot 300 is non-empty, otherwise 198.
   */
  public static final void start(final Object midlet, final int width, final int height) {
    synchronized (Action.lock = new Object()) {
      MainController.onIdle();
      GlobalState.initialize(midlet);
      StreamSession.clearHistory();
      WindowManager.resetWindows();
      MainController.queueLoad();
      CommandDispatcher.initNewMailMarks();
      UiActions.startWorkers();
      ContactRoster.loadAccounts();
      MainController.queueRefresh();
      UiActions.resetTypingList();
      UiActions.resetClock();
      UiActions.clearTrafficSinceReset();
      GlobalState.setScreen(new Screen(width, height));
      TaskButton.initButtons();
      UiActions.loadBackgroundImage();
      StreamSession.refreshCache();
      CommandDispatcher.checkSystemProps();
      CommandDispatcher.setDeadline(0, CommandDispatcher.backlightTimeoutMillis());
      TextLayout.initRightAlignMark();
      GlobalState.addInt(291, 1);
      GlobalState.save(true);
      if (!GlobalState.isSet(217)) {
        final int itemCount;
        if ((itemCount = ContactRoster.accountCount()) != 0) {
          int i = itemCount;
          // Accounts are queued from the last index down to 0.
          while (--i >= 0) {
            UiActions.queueForConnect(ContactRoster.getAccount(i));
          }
          Protocol.openContactList();
        }
        else if (TextUtils.isNotEmpty(GlobalState.getText(300))) {
          ActionRouter.dispatch(201);
        }
        else {
          ActionRouter.dispatch(198);
        }
        CommandDispatcher.showPromotionIfAny();
      }
      else {
        CommandDispatcher.showFirstStart();
      }
      new Command2(13);
      new Command2(0);
    }
  }
  
  /**
   * Setting stopped first makes tick and paintWindows skip their work and ends runLoop. The lock
   * makes this wait for any tick or paint in progress.
   */
  public static final void stop() {
    if (Action.lock != null) {
      synchronized (Action.lock) {
        Action.stopped = true;
        UiActions.clearBackgroundImage();
        UiActions.stopWorkers();
        StreamSession.replayHistory();
        ContactRoster.saveAccounts(Action.userExit, true);
        GlobalState.save(Action.userExit);
      }
    }
  }
  
  /**
   * Every Throwable is swallowed, so a failing step does not end the loop. Only stopped ends it,
   * including after tick's deliberate RuntimeException.
   */
  public static final void runLoop() {
    while (!Action.stopped) {
      try {
        tick();
        idle();
      }
      catch (Throwable t) {}
    }
  }
  
  /**
   * The per-frame work runs under the lock; the platform request and the destroy step run after
   * the lock is released.
   */
  private static final void tick() {
    synchronized (Action.lock) {
      if (!Action.stopped) {
        GlobalState.recordTime();
        UiActions.updateClock();
        Screen.refreshDisplay();
        ContactRoster.startAll();
        UiActions.expireTypingNotices();
        dispatchMessage();
        WindowManager.showTopSoftKeys();
        MainController.checkSoundEnabled();
        // Once deadline 0 has passed, and unless flag 272 is set with a kind 6 top window: the
        // backlight is set to 0 if the screen is shown, otherwise the timeout is restarted.
        if (CommandDispatcher.isFirstDeadlinePassed() && (!GlobalState.isSet(272) || WindowManager.topWindow().kind != 6)) {
          if (GlobalState.getScreen().isShown()) {
            CommandDispatcher.setBacklight(0);
          }
          else {
            CommandDispatcher.setDeadline(0, CommandDispatcher.backlightTimeoutMillis());
          }
        }
      }
    }
    final String text;
    if ((text = GlobalState.getText(1125)) != null) {
      try {
        // The flag is set before the request, so the midlet is destroyed whether the request
        // succeeds or throws; a throw also clears slot 1125.
        Action.destroyRequested = true;
        GlobalState.platformRequest2(text);
      }
      catch (Throwable t) {
        GlobalState.clearSlot(1125);
      }
    }
    if (Action.destroyRequested) {
      GlobalState.getMidlet().destroyApp(true);
      Action.stopped = true;
      // Escapes to runLoop's catch, which skips idle; stopped is already true, so the loop ends.
      throw new RuntimeException();
    }
  }
  
  /**
   * Queued work or new mail forces a redraw at most once per second through deadline 5. A hidden
   * screen adds a 200 ms pause, and every pass then sleeps for Screen.frameDelay.
   */
  private static final void idle() {
    if ((MainController.countQueued() != 0 || CommandDispatcher.hasNewMail()) && CommandDispatcher.isExpired(5)) {
      Action.redrawPending = true;
    }
    final Screen screen = GlobalState.getScreen();
    if (!Action.stopped && Action.redrawPending && !GlobalState.showPendingScreen()) {
      if (screen.isShown()) {
        screen.repaint();
        CommandDispatcher.setDeadline(5, 1000L);
      }
      else {
        try {
          Thread.sleep(200L);
        }
        catch (Throwable t2) {}
      }
    }
    final int frameDelay = Screen.frameDelay();
    try {
      Thread.sleep(frameDelay);
    }
    catch (Throwable t) {}
  }
  
  /**
   * Buffers are locked for the paint and trimmed after it.
   */
  public static final void paintWindows(final Painter painter) {
    try {
      synchronized (Action.lock) {
        if (!Action.stopped) {
          MainController.lockBuffers();
          WindowManager.paintAll(painter);
          MainController.drawOverlay(painter);
          MainController.trimBuffers();
        }
      }
    }
    catch (Throwable t) {}
    // Outside the try, so a paint that throws still clears the request and does not loop on
    // redraws.
    Action.redrawPending = false;
  }
  
  private static final void dispatchMessage() {
    // Rebuilds at most once per second through deadline 1, and only while the kind 4 window is on
    // top; otherwise dirty stays set for a later tick.
    if (Action.dirty && WindowManager.topWindow().kind == 4 && CommandDispatcher.isExpired(1)) {
      Action.dirty = false;
      GlobalState.getText(1126);
      Protocol.rebuildContactList();
      GlobalState.clearSlot(1126);
      CommandDispatcher.setDeadline(1, 1000L);
    }
    final Object pollPending;
    // With nothing pending, the top window is polled instead.
    if ((pollPending = StreamSession.pollPending()) == null) {
      ActionRouter.pollTopWindow();
      return;
    }
    // int[] messages carry the event type in slot 0 and its arguments after it
    if (pollPending instanceof int[]) {
      final int[] message;
      // Layouts: key is [0, keyCode, gameAction], press is [5, x, y], drag is [6, x, y, pressX,
      // pressY], release is [7, pressX, pressY, x, y, moved]. Types 4 and 8 and unknown types are
      // dropped.
      switch ((message = (int[])pollPending)[0]) {
        case 0: {
          handleKeyEvent(message);
          return;
        }
        case 1: {
          ActionRouter.handleLeftSoftKey();
          return;
        }
        case 2: {
          ActionRouter.handleRightSoftKey();
          return;
        }
        case 3: {
          Action.redrawPending = true;
          activateSelected();
          return;
        }
        case 4: {
          return;
        }
        case 5: {
          handlePress(message[1], message[2]);
          return;
        }
        case 6: {
          handleDrag(message[1], message[2], message[3], message[4]);
          return;
        }
        case 7: {
          handleRelease(message[1], message[2], message[3], message[4], message[5]);
          return;
        }
        case 8: {
          return;
        }
        default: {
          return;
        }
      }
    }
    if (pollPending instanceof String) {
      CommandDispatcher.showErrorText((String)pollPending);
      Action.redrawPending = true;
      return;
    }
    if (pollPending instanceof Object[]) {
      final Object[] array;
      // A MemberInfo-led array of length 2 is an account alert; any other length is a new-mail
      // notice.
      if ((array = (Object[])pollPending)[0] instanceof MemberInfo) {
        if (array.length == 2) {
          CommandDispatcher.showAccountAlert(array);
        }
        else {
          CommandDispatcher.showNewMail(array);
        }
        Action.redrawPending = true;
        return;
      }
      // Otherwise the array is [entry name, Session].
      final Session session = (Session)array[1];
      final Object entry = array[0];
      MainController.onStop();
      session.ensureEntry((String)entry);
      return;
    }
    // Every other object type is treated as an item change.
    ActionRouter.handleItemChange(pollPending);
  }
  
  /**
   * Checked in order: soft key bar, then lock window kind 137 (which ignores the press), then the
   * overlay, then the window itself, then task buttons in modes 1 and 12 only.
   */
  private static final void handlePress(final int x, final int y) {
    if (WindowManager.pressSoftKeyBar(x, y)) {
      return;
    }
    final int kind;
    if ((kind = WindowManager.topWindow().kind) == 137) {
      return;
    }
    final int overlayAction;
    if ((overlayAction = MainController.hitTestOverlay(x, y)) > 0) {
      // An overlay hit that matches the current window kind does nothing.
      if (kind != overlayAction) {
        if (kind == 4) {
          Protocol.clearSelection();
        }
        ActionRouter.dispatch(overlayAction);
      }
      return;
    }
    final ScrollMenu topWindow;
    if ((topWindow = WindowManager.topWindow()) != null && topWindow.handlePress(x, y)) {
      return;
    }
    final int mode;
    if ((mode = topWindow.mode) == 1 || mode == 12) {
      final Object finding;
      if ((finding = TaskButton.hitTestAt(x, y)) != null) {
        if (finding instanceof int[]) {
          // Element 1 of an int[] hit selects direction: 246 goes to the next tab, 248 to the
          // previous one.
          switch (((int[])finding)[1]) {
            case 246: {
              ActionRouter.dispatch(TaskButton.next().switchTo());
              return;
            }
            case 248: {
              ActionRouter.dispatch(TaskButton.previous().switchTo());
              return;
            }
            default: {
              return;
            }
          }
        }
        else {
          final int buttonKind = ((TaskButton)finding).kind;
          final MemberInfo menuOwner = ((TaskButton)finding).owner;
          if (kind == 4) {
            Protocol.clearSelection();
          }
          // Kinds 6 and 36 and buttons without an owner only switch, and only when not already
          // showing that kind; other buttons select their list tab first.
          if (buttonKind == 6 || buttonKind == 36 || menuOwner == null) {
            if (kind != buttonKind) {
              ActionRouter.dispatch(((TaskButton)finding).switchTo());
            }
          }
          else {
            Protocol.selectListTab((TaskButton)finding);
            ActionRouter.dispatch(((TaskButton)finding).switchTo());
          }
        }
      }
    }
  }
  
  private static final void handleDrag(final int x, final int y, final int pressX, final int pressY) {
    final ScrollMenu topWindow;
    if ((topWindow = WindowManager.topWindow()) != null) {
      topWindow.handleDrag(x, y, pressX, pressY);
    }
  }
  
  private static final void handleRelease(final int pressX, final int pressY, final int x, final int y, final int moved) {
    final ScrollMenu topWindow;
    if ((topWindow = WindowManager.topWindow()) != null) {
      // A nonzero moved becomes true.
      topWindow.handleRelease(pressX, pressY, x, y, moved != 0);
    }
  }
  
  /**
   * Falls back to handleFire when nothing is selected or execute returns -1.
   */
  public static final void activateSelected() {
    final TextLayout selected;
    if ((selected = WindowManager.topSelectedItem()) == null || selected.execute(WindowManager.topWindow()) == -1) {
      ActionRouter.handleFire();
    }
  }
  
  private static final void handleKeyEvent(final int[] array) {
    final ScrollMenu topWindow;
    if ((topWindow = WindowManager.topWindow()) != null) {
      // Every key on a non-kind-6 window requests a redraw.
      if (topWindow.kind != 6) {
        Action.redrawPending = true;
      }
      final int keyCode = array[1];
      final int gameAction = array[2];
      // Tab switching takes precedence, then hotkeys, then game actions.
      if (switchTabByKey(topWindow, gameAction)) {
        return;
      }
      final int action;
      if ((action = keyToAction(keyCode)) != 0) {
        ActionRouter.dispatch(action);
      }
      else if (gameAction == Canvas.FIRE) {
        activateSelected();
      }
      else if (gameAction == Canvas.UP) {
        topWindow.moveUp();
      }
      else if (gameAction == Canvas.DOWN) {
        topWindow.moveDown();
      }
      else if (gameAction == Canvas.LEFT) {
        topWindow.selectPrevious();
      }
      else if (gameAction == Canvas.RIGHT) {
        topWindow.selectNext();
      }
      if (topWindow.kind == 43) {
        ActionRouter.pollTopWindow();
      }
    }
  }
  
  /**
   * Tab count is the size of vector slot 1135. Example: 3 tabs with TaskButton.current 2 means the
   * last tab. Returning true means the key was consumed.
   */
  private static final boolean switchTabByKey(final ScrollMenu scrollMenu, final int gameAction) {
    final int kind = WindowManager.topWindow().kind;
    final int tabCount;
    final int onLastTab = (TaskButton.current == (tabCount = TextUtils.sizeOrZero(GlobalState.getVector(1135))) - 1) ? 1 : 0;
    if (kind == 4) {
      Protocol.clearSelection();
      // With two or more tabs, LEFT or RIGHT at a row edge is consumed even when no neighbour
      // exists. With one tab, kind 4 falls through and returns false.
      if (tabCount > 1) {
        if (gameAction == Canvas.LEFT) {
          if (scrollMenu.isAtRowStart()) {
            final TaskButton previous;
            if ((previous = TaskButton.previous()) != null) {
              ActionRouter.dispatch(previous.switchTo());
            }
            return true;
          }
          return false;
        }
        else if (gameAction == Canvas.RIGHT) {
          if (scrollMenu.isAtRowEnd()) {
            final TaskButton next;
            if ((next = TaskButton.next()) != null) {
              ActionRouter.dispatch(next.switchTo());
            }
            return true;
          }
          return false;
        }
      }
    }
    // These kinds always consume LEFT and RIGHT, but RIGHT does nothing on the last tab.
    if (kind == 36 || kind == 38 || kind == 43 || kind == 52) {
      if (gameAction == Canvas.LEFT) {
        ActionRouter.dispatch(TaskButton.previous().switchTo());
        return true;
      }
      if (gameAction == Canvas.RIGHT) {
        if (onLastTab == 0) {
          ActionRouter.dispatch(TaskButton.next().switchTo());
        }
        return true;
      }
    }
    if (kind == 6 && gameAction == Canvas.LEFT) {
      ActionRouter.dispatch(TaskButton.previous().switchTo());
      return true;
    }
    return false;
  }
  
  /**
   * Hotkey bindings live in int slots: 205 for star, 206 for pound, and keyCode + 159 for digits.
   * Digit 5, code 53, reads slot 212.
   */
  private static final int keyToAction(final int keyCode) {
    if (keyCode == Canvas.KEY_STAR) {
      return actionFor(GlobalState.getInt(205));
    }
    if (keyCode == Canvas.KEY_POUND) {
      return actionFor(GlobalState.getInt(206));
    }
    if (keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9) {
      return actionFor(GlobalState.getInt(keyCode + 159));
    }
    return 0;
  }
  
  /**
   * Returns 0 while the lock window is on top, so hotkeys do nothing there except through other
   * handlers.
   */
  private static final int actionFor(final int hotkey) {
    if (isKeyLocked()) {
      return 0;
    }
    final ScrollMenu topWindow = WindowManager.topWindow();
    final int kind = WindowManager.topWindow().kind;
    switch (hotkey) {
      case 0: {
        return 0;
      }
      case 1: {
        return 4;
      }
      case 2: {
        return 36;
      }
      case 3: {
        // Toggles flag 89 and reports message 492 or 493 according to its new state.
        return CommandDispatcher.handleError(GlobalState.toggleFlag(89) ? 492 : 493);
      }
      case 6: {
        return topWindow.goToStart();
      }
      case 7: {
        return topWindow.goToEnd();
      }
      case 4: {
        return topWindow.pageUp();
      }
      case 5: {
        return topWindow.pageDown();
      }
      case 8: {
        // Opens the lock window kind that isKeyLocked checks.
        return 137;
      }
      case 9: {
        return WindowManager.minimize();
      }
      case 10: {
        // Sets dirty so the contact list is rebuilt with the toggled flag.
        GlobalState.toggleFlag(98);
        Action.dirty = true;
        return 0;
      }
      case 11: {
        if (kind == 73) {
          return UiActions.storeResultForCard(topWindow.getSelectedItem().data);
        }
        if (kind == 4) {
          return Protocol.selectedItemAction();
        }
        // For other window kinds the switch breaks and the hotkey gives 0.
        if (kind != 30 && kind != 92 && kind != 40) {
          break;
        }
        return getFocusedAction();
      }
      case 100: {
        return 6;
      }
    }
    return 0;
  }
  
  /**
   * Reads the focused entry from slot 1242. A disabled owner reports error 305. Facebook mail
   * contacts give 0, and action 85 is returned only for entries that are in the list and not
   * ignored.
   */
  public static final int getFocusedAction() {
    final Object o;
    if ((o = GlobalState.slots[1242]) != null && o instanceof EntryBase) {
      final EntryBase entryBase;
      if (!(entryBase = (EntryBase)o).owner.isEnabled()) {
        return CommandDispatcher.handleError(305);
      }
      GlobalState.clearSlot(1159);
      if (o instanceof MailContact && ((MailContact)o).isFacebook()) {
        return 0;
      }
      if (!entryBase.isNotInList() && !entryBase.isIgnored()) {
        return 85;
      }
    }
    return 0;
  }
  
  private static final boolean isKeyLocked() {
    return WindowManager.topWindow().kind == 137;
  }
  
  /**
   * The next tick destroys the midlet; with userExit set, stop saves accounts and state with true.
   */
  public static final void requestExit() {
    Action.userExit = true;
    Action.destroyRequested = true;
  }
}
