package unnamed;

import java.util.Vector;

/**
 * A tab of the tab row; the static part keeps the tab list, its layout and painting.
 */
public final class TaskButton
{
  public static int current;
  private String text;
  private int code;
  private int width;
  private int xPos;
  public int kind;
  private Vector savedStack;
  private Object savedOwner;
  public final MemberInfo menuOwner;
  public String tipText;
  public int tipIndex;
  public static MemberInfo active;

  private TaskButton(
    int code,
    String text,
    int kind,
    MemberInfo msgobj)
  {
    this.code = code;
    this.text = text;
    this.kind = kind;

    Painter panel = GlobalState.getPanel(1);

    this.width = Painter.getRowHeight(code) + panel.textWidth(this.text);

    this.menuOwner = msgobj;
  }

  /**
   * Sets the tip text of the button that belongs to the given owner.
   */
  public static final void setTip(MemberInfo msgobj, String prevActivity)
  {
    if (msgobj == null || prevActivity == null)
    {
      return;
    }
    Vector buttons = GlobalState.getVector(1135);
    for (int i = TextUtils.sizeOrZero(buttons) - 1; i >= 0; --i)
    {
      TaskButton button = (TaskButton) buttons.elementAt(i);
      if (button.menuOwner == msgobj)
      {
        button.tipText = prevActivity;
        button.tipIndex = 0;
        return;
      }
    }
  }

  private TaskButton withWidth(int selected) {
    Painter panel = GlobalState.getPanel(selected);

    int textWidth = panel.textWidth(this.text);
    this.width = 26 + textWidth;

    return this;
  }

  public static final void initButtons() {
    TaskButton.current = 0;
    active = null;

    GlobalState.setSlot(1135, StreamSession.borrowVector());

    final Vector msgObjects = GlobalState.getVector(1130);
    final int itemCount;
    if ((itemCount = msgObjects.size()) == 0 || !GlobalState.isSet(243)) {
      TaskButton.addButton(6, GlobalState.getText(943), 4, null);
    } else {
      for (int setIdx = 0; setIdx < itemCount; ++setIdx) {
        final MemberInfo msgObject = (MemberInfo) msgObjects.elementAt(setIdx);
        TaskButton.addButton(msgObject.getKind(), msgObject.normalizedName, 4, msgObject);
        if (setIdx == 0) {
          active = msgObject;
        }
      }
    }

    if (GlobalState.isSet(67)) {
      if (ContactRoster.countContacts() > 0) {
        TaskButton.addButton(240, GlobalState.getText(940), 36, null);
      }
    }

    TaskButton.relayout();
    Action.redrawPending = true;
  }

  public static final void replaceFirst(int code, String text) {
    Vector slots = GlobalState.getVector(1135);
    TaskButton button = (TaskButton) slots.elementAt(0);
    if (button.code != code || button.text != text) {
      String tip = button.tipText;
      int tipIndex = button.tipIndex;
      slots.setElementAt(new TaskButton(code, text, 4, null), 0);
      TaskButton newButton = (TaskButton) slots.elementAt(0);
      newButton.tipText = tip;
      newButton.tipIndex = tipIndex;
      relayout();
      Action.redrawPending = true;
    }
  }

  private static void addButton(int code, String text, int kind, MemberInfo msgobj) {
    Vector slots = GlobalState.getVector(1135);
    slots.addElement(new TaskButton(code, text, kind, msgobj));
  }

  /**
   * Makes this the current tab: the window stack of a mail tab left behind is kept in that tab,
   * and this tab's kept stack is put back when flag 1268 is set.
   * @return the code to dispatch: this tab's kind, or the kind of the top window put back
   */
  public final int switchTo() {
    Vector slots = GlobalState.getVector(1135);
    int idx = TextUtils.sizeOrZero(slots);
    while (true) {
      if (--idx < 0) {
        return 0;
      }
      TaskButton button = (TaskButton) slots.elementAt(idx);
      if (button == this) {
        break;
      }
    }

    saveStack();
    selectIndex(idx);
    return restoreSaved();
  }

  /**
   * @return next TaskButton or null
   */
  public static final TaskButton next() {
    Vector slots;
    final int nextIdx;
    if ((nextIdx = TaskButton.current + 1) < TextUtils.sizeOrZero(slots = GlobalState.getVector(1135))) {
      return (TaskButton) slots.elementAt(nextIdx);
    }
    return null;
  }

  /**
   * @return previous TaskButton or null
   */
  public final static TaskButton previous() {
    Vector slots;
    final int index;
    if ((index = TaskButton.current - 1) >= 0) {
      slots = GlobalState.getVector(1135);
      return (TaskButton) slots.elementAt(index);
    }
    return null;
  }

  public static final void ensureDefaults() {
    ensureRoot();
    if (selectButton(36, null) == null) {
      addButton(240, GlobalState.getText(940), 36, null);
    }
  }

  public static final void removeMailTab() {
    if (GlobalState.isSet(67)) {
      return;
    }
    Vector slots = GlobalState.getVector(1135);
    int idx = TextUtils.sizeOrZero(slots);
    while (--idx >= 0) {
      TaskButton button = (TaskButton) slots.elementAt(idx);
      if (button.kind == 36) {
        TextUtils.removeIfPresent(slots, button);
        relayout();
        Action.redrawPending = true;
        return;
      }
    }
  }

  private static final void ensureRoot() {
    if (!GlobalState.isSet(243)) {
      replaceFirst(6, GlobalState.getText(943));
    }
  }

  public static final TaskButton getCurrent() {
    final Vector slots;
    TaskButton button = (TaskButton) (slots = GlobalState.getVector(1135)).elementAt(TaskButton.current);
    return button;
  }

  public static final TaskButton selectButton(int kind, MemberInfo msgobj) {
    int idx;
    TaskButton button;
    final Vector slots;
    for (idx = TextUtils.sizeOrZero(slots = GlobalState.getVector(1135)); --idx >= 0;) {
      button = (TaskButton) slots.elementAt(idx);
      if (button.kind == kind && (msgobj == null || button.menuOwner == msgobj)) {
        return selectIndex(idx);
      }
    }
    return null;
  }

  private static final TaskButton selectIndex(int index) {
    if (TaskButton.current != index) {
      TaskButton.current = index;
      relayout();
    }
    Vector slots;
    TaskButton button;
    active = (button = (TaskButton) (slots = GlobalState.getVector(1135)).elementAt(index)).menuOwner;
    return button;
  }

  public static final void relayout()
  {
    final Vector visibleButtons;
    final int count;
    if ((count = TextUtils.sizeOrZero(visibleButtons = GlobalState.getVector(1135))) == 0)
    {
      return;
    }

    StreamSession.returnVector(GlobalState.getVector(1134));

    final Vector newLayout;
    GlobalState.setSlot(1134, newLayout = StreamSession.borrowVector());

    final int selectedIndex = TaskButton.current;
    final TaskButton currentButton = (TaskButton) visibleButtons.elementAt(selectedIndex);

    int widthSum = 0;
    int currentRight = 0;
    int xPos = 20;

    for (int index = 0; index < count; ++index)
    {
      final TaskButton button = (TaskButton) visibleButtons.elementAt(index);
      button.withWidth(selectedIndex == index ? 1 : 0).xPos = xPos;
      newLayout.addElement(button);

      xPos += button.width;
      widthSum += button.width;

      if (index == selectedIndex)
      {
        currentRight = widthSum;
      }
    }

    int layoutWidth = widthSum;
    final int screenRight = GlobalState.getInt(1382) - 20;

    // drop buttons at the left, adding arrow and state icons, while the current one ends too far right
    leftLoop:
    while (currentRight >= screenRight - 32)
    {
      for (int index = 0; ; ++index)
      {
        final Object candidate = visibleButtons.elementAt(index);
        if (newLayout.contains(candidate))
        {
          final TaskButton button = (TaskButton) candidate;
          if (button == currentButton)
          {
            break leftLoop;
          }
          int removedWidth = button.width;
          TextUtils.removeIfPresent(newLayout, button);

          int[] triangles;
          Object first = newLayout.firstElement();
          if (first instanceof int[])
          {
            triangles = (int[]) first;
          }
          else
          {
            newLayout.insertElementAt(triangles = TextUtils.intArray(20, 248), 0);
            removedWidth -= 16;
          }

          if (button.kind == 36 && CommandDispatcher.hasContacts())
          {
            if (triangles[1] == 248)
            {
              newLayout.insertElementAt(TextUtils.intArray(20, 16385), 0);
              triangles[0] += 16;
            }
            else
            {
              newLayout.insertElementAt(TextUtils.intArray(36, 16385), 1);
              ((int[]) newLayout.elementAt(2))[0] += 16;
            }
            removedWidth -= 16;
          }
          MemberInfo msgobj;
          if (button.kind == 4
              && MainController.isQueued(msgobj = button.menuOwner)
              && GlobalState.isSet(67)
              && triangles[1] == 248)
          {
            newLayout.insertElementAt(TextUtils.intArray(20, MainController.selectCursor(msgobj)), 0);
            triangles[0] += 16;
            removedWidth -= 16;
          }

          for (int i = 0; i < count; ++i)
          {
            ((TaskButton) visibleButtons.elementAt(i)).xPos -= removedWidth;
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
        final Object candidate = visibleButtons.elementAt(pos);
        if (newLayout.contains(candidate))
        {
          final TaskButton button = (TaskButton) candidate;
          if (button == currentButton)
          {
            break rightLoop;
          }

          int onScreen = (button == visibleButtons.lastElement()) ? 16 : 0;
          if (button.width > layoutWidth - screenRight + onScreen)
          {
            int cut;
            button.width -= cut = layoutWidth - screenRight + onScreen;
            int n = TextUtils.sizeOrZero(newLayout);
            Object obj;
            while (--n >= 0 && (obj = newLayout.elementAt(n)) instanceof int[])
            {
              ((int[]) obj)[0] -= cut;
            }
            break rightLoop;
          }

          int elemWidth = button.width;
          int xOffset = button.xPos;
          TextUtils.removeIfPresent(newLayout, button);

          int[] triangles;
          Object lastElement = newLayout.lastElement();
          if (lastElement instanceof int[])
          {
            triangles = (int[]) lastElement;
            int n = TextUtils.sizeOrZero(newLayout);
            Object o;
            while (--n >= 0 && (o = newLayout.elementAt(n)) instanceof int[])
            {
              ((int[]) o)[0] -= elemWidth;
            }
          }
          else
          {
            newLayout.addElement(triangles = TextUtils.intArray(xOffset, 246));
            elemWidth -= 16;
          }

          if (button.kind == 36 && CommandDispatcher.hasContacts() && GlobalState.isSet(67))
          {
            newLayout.addElement(TextUtils.intArray(xOffset + 16, 16385));
            elemWidth -= 16;
          }
          MemberInfo msgobj;
          if (button.kind == 4 && MainController.isQueued(msgobj = button.menuOwner))
          {
            if (triangles[1] == 246)
            {
              newLayout.addElement(TextUtils.intArray(xOffset + 16, MainController.selectCursor(msgobj)));
              elemWidth -= 16;
            }
            else
            {
              int index = TextUtils.sizeOrZero(newLayout) - 2;
              int imgIdx = ((int[]) newLayout.elementAt(index))[1];
              if (imgIdx != 16384 && imgIdx != 16386)
              {
                // insert it before the last arrow
                newLayout.insertElementAt(TextUtils.intArray(xOffset + 16, MainController.selectCursor(msgobj)), index + 1);
                triangles[0] += 16;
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
    if ( (lastItem = newLayout.lastElement()) instanceof TaskButton)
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
      int overflow;
      currentButton.width -= overflow = rightEnd - screenRight;
      int n = TextUtils.sizeOrZero(newLayout);
      Object obj;
      for (; --n >= 0 && (obj = newLayout.elementAt(n)) instanceof int[];)
      {
        int[] arr = (int[]) obj;
        arr[0] -= overflow;
      }
    }
  }

  public static final void paintButtons(Painter g)
  {
    // currently selected TaskButton
    final TaskButton current = (TaskButton) GlobalState.getVector(1135)
        .elementAt(TaskButton.current);

    Vector ctx;
    for (int pos = TextUtils.sizeOrZero(ctx = GlobalState.getVector(1134));
         --pos >= 0;)
    {
      final Object obj = ctx.elementAt(pos);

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
        g.applyEffects(arr[1], left, top);
      }
    }
    g.setClip(0, 0, 1000, 1000);
    int lineY = GlobalState.getOffsetInt(1) + 7;
    g.setPaletteColor(26);
    g.drawLine(0, lineY, GlobalState.getInt(1382) - 1, lineY);
  }

  private int iconFor(int kind)
  {
    if ( (kind == 240) && CommandDispatcher.hasContacts() )
    {
      return 16385;
    }
    else if ( (kind != 240) && (kind != 264) && (GlobalState.getVector(1132).size()  > 0) )
    {
      int newKind = MainController.selectCursor(this.menuOwner);
      if ( (newKind != 16384) && (newKind != 16386))
      {
        return 16384;
      }
      return newKind;
    }
    else
    {
      return kind;
    }
  }

  /**
   * Paint an individual button.
   *
   * @param g
   * @param current is current
   */
  private void paintButton(Painter g, boolean current) {
    int x, cx, bottom;
    g.setClip(x = xPos, 2, cx = width, (bottom = GlobalState.getOffsetInt(1) + 7) - 2);

    // rounded top border
    g.setColor(current ? Painter.averageColor1() : Painter.averageColor2());
    g.drawLine(x + 3, 3, x + cx - 4, 3);
    g.drawLine(x + 2, 4, x + cx - 3, 4);

    g.setPaletteColor(current ? 26 : 27);
    g.drawLine(x + 4, 3, x + cx - 5, 3);
    g.drawLine(x + 3, 4, x + cx - 4, 4);

    g.setFont(GlobalState.getPanel(current ? 1 : 0));
    int row = current ? bottom : bottom - 1;
    // fill the button body line by line
    for ( ; --row >= 5; )
    {
      g.drawLine( x + 2, row, x + cx - 3, row );
    }

    g.applyEffects( menuOwner == null ? iconFor(code) : MainController.selectCursor(menuOwner),
        x + 4, 4 + WindowManager.iconOffsetY());

    g.setPaletteColor(current ? 28 : 29);
    g.setClip(x, 2, cx - 3, bottom - 2);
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

  private int restoreSaved()
  {
    if (this.savedStack != null)
    {
      final int nextWhere = ((ScrollMenu) this.savedStack.lastElement()).kind;

      if (GlobalState.isSet(1268))
      {
        GlobalState.setMemberInfo(this.savedOwner);

        // put back the kept windows
        final Vector ctx = GlobalState.getVector(1150);

        synchronized (ctx)
        {
          ctx.removeAllElements();
          TextUtils.addAllTo(this.savedStack, ctx);
        }
      }

      this.savedOwner = null;
      StreamSession.returnVector(this.savedStack);
      this.savedStack = null;

      if (GlobalState.isSet(1268))
      {
        GlobalState.setInt(1268, 0);
        return nextWhere;
      }
    }
    return this.kind;
  }

  public static void releaseAllSaved()
  {
    for (int pos = 0; pos < GlobalState.getVector(1135).size(); pos++)
    {
      ((TaskButton) GlobalState.getVector(1135).elementAt(pos)).releaseSaved();
    }
  }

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
        ActionRouter.cleanup();
      }

      StreamSession.returnVector(this.savedStack);
      this.savedStack = null;
      this.savedOwner = null;

      TextUtils.addAllTo(dest, GlobalState.getVector(1150));
    }
  }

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
    if (isRootKind() && WindowManager.windowCount() > 1)
    {
      final Session oldOwner = GlobalState.getSession();

      final Vector oldStack = StreamSession.borrowVector();
      TextUtils.addAllTo(GlobalState.getVector(1150), oldStack);
      GlobalState.getVector(1150).removeAllElements();

      ActionRouter.dispatch(36);

      final TaskButton top = TaskButton.getCurrent();
      top.savedStack = oldStack;
      top.savedOwner = oldOwner;
    }
  }
}
