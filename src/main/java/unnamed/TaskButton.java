/*
 * Keeps the row of tabs. The tab objects sit in the vector in GlobalState slot 1135, the static
 * current index points at the selected tab, and active holds that tab's owner. relayout rebuilds
 * the vector in slot 1134 from the tabs plus int[] pairs of x position and icon code, trimming
 * tabs at either side so that the selected one stays on screen. paintButtons and hitTestAt read
 * only that layout. switchTo moves the open window stack in slot 1150 into the tab being left and
 * can put the new tab's kept stack back.
 */
package unnamed;

import java.util.Vector;

/**
 * A tab of the tab row; the static part keeps the tab list, its layout and painting.
 */
public final class TaskButton
{
  /**
   * Index into the tab vector of slot 1135; getCurrent and paintButtons read it without a bounds
   * check.
   */
  public static int current;
  private String text;
  private int code;
  /**
   * Set in the constructor and recomputed by withWidth during relayout, which may then shrink it
   * to fit.
   */
  private int width;
  /**
   * Left edge in pixels, starting at 20 for the first tab and shifted left as tabs are dropped.
   */
  private int xPos;
  /**
   * Returned by switchTo when nothing is restored. The searches in this class treat 4 as an
   * account tab and 36 as the mail tab.
   */
  public int kind;
  /**
   * Windows taken from slot 1150 by saveStack when this tab was left; null when nothing is kept.
   */
  private Vector savedStack;
  /**
   * Session captured together with savedStack and handed back to GlobalState.setMemberInfo.
   */
  private Object savedOwner;
  public final MemberInfo owner;
  public String selectedText;
  public int scrollPos;
  /**
   * Owner of the selected tab, or null for tabs that have none.
   */
  public static MemberInfo active;

  private TaskButton(
    int code,
    String text,
    int kind,
    MemberInfo owner)
  {
    this.code = code;
    this.text = text;
    this.kind = kind;

    Painter panel = GlobalState.getPainter(1);

    // Initial width only; relayout replaces it with 26 plus the text width.
    this.width = Painter.getRowHeight(code) + panel.textWidth(this.text);

    this.owner = owner;
  }

  /**
   * Sets the text of the item to select in the tab that belongs to the given owner, scrolled to the start.
   */
  public static final void setSelectedText(MemberInfo owner, String text)
  {
    if (owner == null || text == null)
    {
      return;
    }
    // Searches from the end, so the last tab with this owner is updated. An owner with no tab
    // changes nothing.
    Vector buttons = GlobalState.getVector(1135);
    for (int i = TextUtils.sizeOrZero(buttons) - 1; i >= 0; --i)
    {
      TaskButton button = (TaskButton) buttons.elementAt(i);
      if (button.owner == owner)
      {
        button.selectedText = text;
        button.scrollPos = 0;
        return;
      }
    }
  }

  /**
   * The selected tab measures its text with painter 1 and the others with painter 0, each plus a
   * fixed 26 pixels.
   */
  private TaskButton withWidth(int painterIndex) {
    Painter panel = GlobalState.getPainter(painterIndex);

    int textWidth = panel.textWidth(this.text);
    this.width = 26 + textWidth;

    return this;
  }

  /**
   * Rebuilds the tab list. There is a single kind-4 tab with code 6 when there are no accounts or
   * flag 243 is off; otherwise there is one kind-4 tab per account, with the first account active.
   * A kind-36 tab with code 240 follows when flag 67 is set and ContactRoster.countMrimAccounts()
   * is positive.
   */
  public static final void initButtons() {
    TaskButton.current = 0;
    active = null;

    GlobalState.setSlot(1135, StreamSession.borrowVector());

    final Vector accounts = GlobalState.getVector(1130);
    final int accountCount;
    if ((accountCount = accounts.size()) == 0 || !GlobalState.isSet(243)) {
      TaskButton.addButton(6, GlobalState.getText(943), 4, null);
    } else {
      for (int i = 0; i < accountCount; ++i) {
        final MemberInfo account = (MemberInfo) accounts.elementAt(i);
        TaskButton.addButton(account.getKind(), account.normalizedName, 4, account);
        if (i == 0) {
          active = account;
        }
      }
    }

    if (GlobalState.isSet(67)) {
      if (ContactRoster.countMrimAccounts() > 0) {
        TaskButton.addButton(240, GlobalState.getText(940), 36, null);
      }
    }

    TaskButton.relayout();
    Action.redrawPending = true;
  }

  /**
   * Replaces tab 0 only if its code differs or its text is a different object, carrying over
   * selectedText and scrollPos. The new tab is kind 4 with no owner, and at least one tab must
   * exist.
   */
  public static final void replaceFirst(int code, String text) {
    Vector buttons = GlobalState.getVector(1135);
    TaskButton button = (TaskButton) buttons.elementAt(0);
    if (button.code != code || button.text != text) {
      String selectedText = button.selectedText;
      int scrollPos = button.scrollPos;
      buttons.setElementAt(new TaskButton(code, text, 4, null), 0);
      TaskButton newButton = (TaskButton) buttons.elementAt(0);
      newButton.selectedText = selectedText;
      newButton.scrollPos = scrollPos;
      relayout();
      Action.redrawPending = true;
    }
  }

  private static void addButton(int code, String text, int kind, MemberInfo owner) {
    Vector buttons = GlobalState.getVector(1135);
    buttons.addElement(new TaskButton(code, text, kind, owner));
  }

  /**
   * Makes this the current tab: the window stack of a mail tab left behind is kept in that tab,
   * and this tab's kept stack is put back when flag 1268 is set.
   * @return the code to dispatch: this tab's kind, or the kind of the top window put back
   */
  public final int switchTo() {
    // Returns 0 without switching when this tab is no longer in the list.
    Vector buttons = GlobalState.getVector(1135);
    int idx = TextUtils.sizeOrZero(buttons);
    while (true) {
      if (--idx < 0) {
        return 0;
      }
      TaskButton button = (TaskButton) buttons.elementAt(idx);
      if (button == this) {
        break;
      }
    }

    // saveStack must run before selectIndex, because it stores the windows into getCurrent(),
    // which is still the tab being left.
    saveStack();
    selectIndex(idx);
    return restoreSaved();
  }

  /**
   * @return next TaskButton or null
   */
  public static final TaskButton next() {
    Vector buttons;
    final int nextIdx;
    // Returns null when current is the last tab.
    if ((nextIdx = TaskButton.current + 1) < TextUtils.sizeOrZero(buttons = GlobalState.getVector(1135))) {
      return (TaskButton) buttons.elementAt(nextIdx);
    }
    return null;
  }

  /**
   * @return previous TaskButton or null
   */
  public final static TaskButton previous() {
    Vector buttons;
    final int index;
    if ((index = TaskButton.current - 1) >= 0) {
      buttons = GlobalState.getVector(1135);
      return (TaskButton) buttons.elementAt(index);
    }
    return null;
  }

  public static final void ensureDefaults() {
    ensureRoot();
    // selectButton also makes an existing kind-36 tab current. Only when none exists is one added,
    // and that path skips relayout.
    if (selectButton(36, null) == null) {
      addButton(240, GlobalState.getText(940), 36, null);
    }
  }

  public static final void removeMailTab() {
    // Nothing is removed while flag 67 is set. Otherwise the last kind-36 tab found from the end
    // is dropped and the row is laid out again.
    if (GlobalState.isSet(67)) {
      return;
    }
    Vector buttons = GlobalState.getVector(1135);
    int idx = TextUtils.sizeOrZero(buttons);
    while (--idx >= 0) {
      TaskButton button = (TaskButton) buttons.elementAt(idx);
      if (button.kind == 36) {
        TextUtils.removeIfPresent(buttons, button);
        relayout();
        Action.redrawPending = true;
        return;
      }
    }
  }

  private static final void ensureRoot() {
    // With flag 243 off, tab 0 is turned back into the root tab.
    if (!GlobalState.isSet(243)) {
      replaceFirst(6, GlobalState.getText(943));
    }
  }

  public static final TaskButton getCurrent() {
    final Vector buttons;
    TaskButton button = (TaskButton) (buttons = GlobalState.getVector(1135)).elementAt(TaskButton.current);
    return button;
  }

  public static final TaskButton selectButton(int kind, MemberInfo owner) {
    int idx;
    TaskButton button;
    final Vector buttons;
    // Searches from the end, and a null owner matches any tab of that kind. Returns the selected
    // tab or null.
    for (idx = TextUtils.sizeOrZero(buttons = GlobalState.getVector(1135)); --idx >= 0;) {
      button = (TaskButton) buttons.elementAt(idx);
      if (button.kind == kind && (owner == null || button.owner == owner)) {
        return selectIndex(idx);
      }
    }
    return null;
  }

  /**
   * relayout runs only when the index changes, but active is refreshed on every call.
   */
  private static final TaskButton selectIndex(int index) {
    if (TaskButton.current != index) {
      TaskButton.current = index;
      relayout();
    }
    Vector buttons;
    TaskButton button;
    active = (button = (TaskButton) (buttons = GlobalState.getVector(1135)).elementAt(index)).owner;
    return button;
  }

  /**
   * Returns the old layout vector to the pool and gives each tab its width and x. Tabs are then
   * dropped from the left until the current one ends at least 32 pixels before screenRight. Next,
   * tabs are dropped from the right, or one is shortened, until the row fits. Finally the current
   * tab is shortened if the row still ends past screenRight. Dropped tabs leave arrow entries (248
   * left, 246 right) plus badges for new mail (16385) or a queued owner.
   */
  public static final void relayout()
  {
    final Vector buttons;
    final int count;
    if ((count = TextUtils.sizeOrZero(buttons = GlobalState.getVector(1135))) == 0)
    {
      return;
    }

    StreamSession.returnVector(GlobalState.getVector(1134));

    final Vector layout;
    GlobalState.setSlot(1134, layout = StreamSession.borrowVector());

    final int selectedIndex = TaskButton.current;
    final TaskButton currentButton = (TaskButton) buttons.elementAt(selectedIndex);

    // widthSum and currentRight are measured from 0 while xPos starts at 20; currentRight is the
    // right end of the current tab in the 0-based measure.
    int widthSum = 0;
    int currentRight = 0;
    int xPos = 20;

    for (int index = 0; index < count; ++index)
    {
      final TaskButton button = (TaskButton) buttons.elementAt(index);
      button.withWidth(selectedIndex == index ? 1 : 0).xPos = xPos;
      layout.addElement(button);

      xPos += button.width;
      widthSum += button.width;

      if (index == selectedIndex)
      {
        currentRight = widthSum;
      }
    }

    int layoutWidth = widthSum;
    // For example, with GlobalState int 1382 at 240, screenRight is 220 and the left loop runs
    // while currentRight >= 188. Tabs 80, 90 and 70 wide with the third current give currentRight
    // 240. Dropping the first tab inserts the arrow at x 20 and shifts everything by 64, leaving
    // currentRight 176 and the second tab at x 36.
    final int screenRight = GlobalState.getInt(1382) - 20;

    // drop buttons at the left, adding arrow and state icons, while the current one ends too far right
    leftLoop:
    while (currentRight >= screenRight - 32)
    {
      for (int index = 0; ; ++index)
      {
        final Object candidate = buttons.elementAt(index);
        if (layout.contains(candidate))
        {
          final TaskButton button = (TaskButton) candidate;
          // Reaching the current tab ends the dropping, so the current tab stays in the layout.
          if (button == currentButton)
          {
            break leftLoop;
          }
          int removedWidth = button.width;
          TextUtils.removeIfPresent(layout, button);

          int[] arrow;
          Object first = layout.firstElement();
          if (first instanceof int[])
          {
            arrow = (int[]) first;
          }
          else
          {
            // The first drop adds the left arrow at x 20, so only the width minus 16 is reclaimed;
            // later drops reuse that arrow.
            layout.insertElementAt(arrow = TextUtils.intArray(20, 248), 0);
            removedWidth -= 16;
          }

          // A dropped mail tab with new mail leaves a 16-pixel badge. It goes before the arrow
          // while the arrow is still at the front (moving the arrow right), or at position 1 with
          // the next icon moved right.
          if (button.kind == 36 && CommandDispatcher.hasNewMail())
          {
            if (arrow[1] == 248)
            {
              layout.insertElementAt(TextUtils.intArray(20, 16385), 0);
              arrow[0] += 16;
            }
            else
            {
              layout.insertElementAt(TextUtils.intArray(36, 16385), 1);
              ((int[]) layout.elementAt(2))[0] += 16;
            }
            removedWidth -= 16;
          }
          MemberInfo owner;
          // A queued account tab adds its owner's cursor icon at the front only while flag 67 is
          // set and the first icon is still the arrow itself.
          if (button.kind == 4
              && MainController.isQueued(owner = button.owner)
              && GlobalState.isSet(67)
              && arrow[1] == 248)
          {
            layout.insertElementAt(TextUtils.intArray(20, MainController.selectCursor(owner)), 0);
            arrow[0] += 16;
            removedWidth -= 16;
          }

          // Every tab is shifted, including those already dropped.
          for (int i = 0; i < count; ++i)
          {
            ((TaskButton) buttons.elementAt(i)).xPos -= removedWidth;
          }
          currentRight -= removedWidth;
          layoutWidth -= removedWidth;
          continue leftLoop;
        }
      }
    }

    // drop or shorten buttons at the right while the layout is wider than the screen
    rightLoop:
    while (layoutWidth >= screenRight)
    {
      for (int pos = count - 1; ; --pos)
      {
        final Object candidate = buttons.elementAt(pos);
        if (layout.contains(candidate))
        {
          final TaskButton button = (TaskButton) candidate;
          if (button == currentButton)
          {
            break rightLoop;
          }

          int onScreen = (button == buttons.lastElement()) ? 16 : 0;
          if (button.width > layoutWidth - screenRight + onScreen)
          {
            int cut;
            button.width -= cut = layoutWidth - screenRight + onScreen;
            int n = TextUtils.sizeOrZero(layout);
            Object obj;
            // Icon entries trailing the layout move left by the same cut.
            while (--n >= 0 && (obj = layout.elementAt(n)) instanceof int[])
            {
              ((int[]) obj)[0] -= cut;
            }
            break rightLoop;
          }

          int elemWidth = button.width;
          int xOffset = button.xPos;
          TextUtils.removeIfPresent(layout, button);

          int[] arrow;
          Object lastElement = layout.lastElement();
          if (lastElement instanceof int[])
          {
            arrow = (int[]) lastElement;
            int n = TextUtils.sizeOrZero(layout);
            Object o;
            while (--n >= 0 && (o = layout.elementAt(n)) instanceof int[])
            {
              ((int[]) o)[0] -= elemWidth;
            }
          }
          else
          {
            // The first right drop adds the right arrow at the dropped tab's x and reclaims 16
            // less; later drops instead move the trailing icons left by the full width.
            layout.addElement(arrow = TextUtils.intArray(xOffset, 246));
            elemWidth -= 16;
          }

          if (button.kind == 36 && CommandDispatcher.hasNewMail() && GlobalState.isSet(67))
          {
            layout.addElement(TextUtils.intArray(xOffset + 16, 16385));
            elemWidth -= 16;
          }
          MemberInfo owner;
          if (button.kind == 4 && MainController.isQueued(owner = button.owner))
          {
            if (arrow[1] == 246)
            {
              layout.addElement(TextUtils.intArray(xOffset + 16, MainController.selectCursor(owner)));
              elemWidth -= 16;
            }
            else
            {
              // With the arrow already present, the cursor icon is inserted just before the last
              // element only when the element two from the end is not 16384 or 16386.
              int index = TextUtils.sizeOrZero(layout) - 2;
              int imgIdx = ((int[]) layout.elementAt(index))[1];
              if (imgIdx != 16384 && imgIdx != 16386)
              {
                // insert it before the last arrow
                layout.insertElementAt(TextUtils.intArray(xOffset + 16, MainController.selectCursor(owner)), index + 1);
                arrow[0] += 16;
                elemWidth -= 16;
              }
            }
          }
          layoutWidth -= elemWidth;
          continue rightLoop;
        }
      }
    }

    int rightEnd;
    final Object lastItem;
    // rightEnd converts back to the 0-based measure: a tab's xPos + width - 20, or an icon's x -
    // 4.
    if ( (lastItem = layout.lastElement()) instanceof TaskButton)
    {
      final TaskButton button = (TaskButton)lastItem;
      rightEnd = button.xPos + button.width - 20;
    }
    else
    {
      rightEnd = ((int[])lastItem)[0] - 4;
    }

    // does layout end to right of screenright
    if ( rightEnd > screenRight )
    {
      // The current tab absorbs any remaining overflow, and trailing icons move left by the same
      // amount.
      int overflow;
      currentButton.width -= overflow = rightEnd - screenRight;
      int n = TextUtils.sizeOrZero(layout);
      Object obj;
      for (; --n >= 0 && (obj = layout.elementAt(n)) instanceof int[];)
      {
        int[] arr = (int[]) obj;
        arr[0] -= overflow;
      }
    }
  }

  /**
   * Draws the layout from its last element to its first, so earlier elements paint over later ones
   * where they overlap; icons are clipped to 16x16. It then resets the clip and draws the
   * separator line at font height + 7 across the width given by GlobalState int 1382.
   */
  public static final void paintButtons(Painter g)
  {
    // currently selected TaskButton
    final TaskButton current = (TaskButton) GlobalState.getVector(1135)
        .elementAt(TaskButton.current);

    Vector layout;
    for (int pos = TextUtils.sizeOrZero(layout = GlobalState.getVector(1134));
         --pos >= 0;)
    {
      final Object obj = layout.elementAt(pos);

      if (obj instanceof TaskButton)
      {
        ((TaskButton)obj).paintButton(g, obj == current);
      }
      else
      {
        final int[] arr = (int[]) obj;
        int left;
        int top;
        g.setClip(left = arr[0], top = 4 + WindowManager.iconOffsetY(), 16, 16);
        g.drawIcons(arr[1], left, top);
      }
    }
    g.setClip(0, 0, 1000, 1000);
    int lineY = GlobalState.getFontHeight(1) + 7;
    g.setPaletteColor(26);
    g.drawLine(0, lineY, GlobalState.getInt(1382) - 1, lineY);
  }

  /**
   * Used only for tabs without an owner. Code 240 with new mail gives 16385. For codes other than
   * 240 and 264 while vector 1132 is non-empty, it gives the selectCursor result if that is 16384
   * or 16386, else 16384. Otherwise it returns the code itself.
   */
  private int iconFor(int code)
  {
    if ( (code == 240) && CommandDispatcher.hasNewMail() )
    {
      return 16385;
    }
    else if ( (code != 240) && (code != 264) && (GlobalState.getVector(1132).size()  > 0) )
    {
      int icon = MainController.selectCursor(this.owner);
      if ( (icon != 16384) && (icon != 16386))
      {
        return 16384;
      }
      return icon;
    }
    else
    {
      return code;
    }
  }

  /**
   * Paint an individual button.
   *
   * @param g
   * @param current is current
   */
  private void paintButton(Painter g, boolean current) {
    int x, w, bottom;
    g.setClip(x = xPos, 2, w = width, (bottom = GlobalState.getFontHeight(1) + 7) - 2);

    // rounded top border
    g.setColor(current ? Painter.currentTabEdgeColor() : Painter.otherTabEdgeColor());
    g.drawLine(x + 3, 3, x + w - 4, 3);
    g.drawLine(x + 2, 4, x + w - 3, 4);

    // The palette lines are one pixel shorter at each end than the edge lines, so the edge color
    // shows only at the corners.
    g.setPaletteColor(current ? 26 : 27);
    g.drawLine(x + 4, 3, x + w - 5, 3);
    g.drawLine(x + 3, 4, x + w - 4, 4);

    g.setFont(GlobalState.getPainter(current ? 1 : 0));
    // The current tab's body is filled one row further down than the others.
    int row = current ? bottom : bottom - 1;
    // fill the button body line by line
    for ( ; --row >= 5; )
    {
      g.drawLine( x + 2, row, x + w - 3, row );
    }

    g.drawIcons( owner == null ? iconFor(code) : MainController.selectCursor(owner),
        x + 4, 4 + WindowManager.iconOffsetY());

    g.setPaletteColor(current ? 28 : 29);
    // The text clip is 3 pixels narrower than the tab. The text starts 22 pixels in, after the
    // 16-pixel icon drawn at x + 4.
    g.setClip(x, 2, w - 3, bottom - 2);
    g.drawText(text, x + 6 + 16, 4, 20);
  }

  /**
   * What TaskButton (or arrow icon) is at the specified location.
   * @param x
   * @param y
   * @return null or a TaskButton or an int[] for an icon
   */
  public final static Object hitTestAt(int x, int y)
  {
    final Vector list;
    // Scans from the end. Icons hit within 16 pixels of their x and tabs up to and including their
    // right edge, both only for y from 0 to 22.
    int index = (list = GlobalState.getVector(1134)).size();
    while (--index >= 0)
    {
      final Object o;
      if ( (o = list.elementAt(index)) instanceof int[])
      {
        final int[] arr = (int[]) o;
        if (x >= arr[0] && x < arr[0] + 16 && y >= 0 && y <= 22)
        {
          return arr;
        }
      }
      else
      {
        final TaskButton button = (TaskButton) o;
        if (x >= button.xPos && y >= 0 &&
            x <= button.xPos + button.width && y <= 22)
        {
          return button;
        }
      }
    }
    return null;
  }

  /**
   * If flag 1268 is set, the kept session and windows replace the live stack in slot 1150 under
   * its lock, the flag is cleared, and the kept top window's kind is returned. Either way the kept
   * vector goes back to the pool; otherwise this tab's kind is returned.
   */
  private int restoreSaved()
  {
    if (this.savedStack != null)
    {
      // Read before the kept vector is returned to the pool.
      final int topKind = ((ScrollMenu) this.savedStack.lastElement()).kind;

      if (GlobalState.isSet(1268))
      {
        GlobalState.setMemberInfo(this.savedOwner);

        // put back the kept windows
        final Vector stack = GlobalState.getVector(1150);

        synchronized (stack)
        {
          stack.removeAllElements();
          TextUtils.addAllTo(this.savedStack, stack);
        }
      }

      this.savedOwner = null;
      StreamSession.returnVector(this.savedStack);
      this.savedStack = null;

      if (GlobalState.isSet(1268))
      {
        GlobalState.setInt(1268, 0);
        return topKind;
      }
    }
    return this.kind;
  }

  public static void releaseAllSaved()
  {
    // Closes the kept windows of every tab in turn.
    for (int pos = 0; pos < GlobalState.getVector(1135).size(); pos++)
    {
      ((TaskButton) GlobalState.getVector(1135).elementAt(pos)).releaseSaved();
    }
  }

  /**
   * Temporarily swaps this tab's kept windows into slot 1150 and closes them one by one with
   * ActionRouter.closeTopWindow. It then puts the previous live windows back from dest. The loop
   * ends only when closing has emptied the live stack.
   */
  private void releaseSaved()
  {
    if (this.savedStack != null)
    {
      final Vector dest = StreamSession.borrowVector();

      TextUtils.addAllTo(GlobalState.getVector(1150), dest);

      GlobalState.getVector(1150).removeAllElements();
      TextUtils.addAllTo(this.savedStack, GlobalState.getVector(1150));

      while (GlobalState.getVector(1150).size() > 0)
      {
        ActionRouter.closeTopWindow();
      }

      StreamSession.returnVector(this.savedStack);
      this.savedStack = null;
      this.savedOwner = null;

      TextUtils.addAllTo(dest, GlobalState.getVector(1150));
    }
  }

  /**
   * saveStack keeps the window stack only when the top window has one of these kinds.
   */
  private final static boolean isRootKind()
  {
    final int kind;
    if ((kind = WindowManager.topWindow().kind) == 36 ||
        kind == 38 ||
        kind == 43 ||
        kind == 52 )
    {
      return true;
    }
    return false;
  }

  private final static void saveStack()
  {
    // Needs a matching top window and more than one window open. The live windows move into a
    // pooled vector and the live stack is emptied before 36 is dispatched. The vector and session
    // are then kept in the current tab.
    if (isRootKind() && WindowManager.windowCount() > 1)
    {
      final Session oldOwner = GlobalState.getSession();

      final Vector oldStack = StreamSession.borrowVector();
      TextUtils.addAllTo(GlobalState.getVector(1150), oldStack);
      GlobalState.getVector(1150).removeAllElements();

      ActionRouter.dispatch(36);

      final TaskButton button = TaskButton.getCurrent();
      button.savedStack = oldStack;
      button.savedOwner = oldOwner;
    }
  }
}
