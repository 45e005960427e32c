/*
 * Holds one on-screen window: a list of TextLayout items, with scrolling, selection, painting and
 * touch handling. Items are added through the add* helpers, which all end in insertItem.
 * insertItem records each item's x/y in itemPositions and grows contentHeight, and layoutMetrics
 * turns width, height, title bar and status line into the view rectangle. The key handlers
 * (moveUp, moveDown, pageUp, pageDown, goToStart, goToEnd) and the touch handlers (handlePress,
 * handleDrag, handleRelease) only change scrollPos, selected or the dirty focus flags of type-14
 * items. paint later reads that shared state to draw the frame, the visible items, the scrollbar,
 * the status line and the soft-key labels.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

public final class ScrollMenu {

	/**
	 * Window type tag. Kind 4 gets a pending list drawn over its body and right-moves that stay
	 * within one row, and handlePress checks the top window for kinds 41 and 193.
	 */
	public int kind;
	public int width;
	public int height;
	/**
	 * Behaviour switch read across the class: 9 turns on focus tracking of type-14 items, 7 and 8
	 * get a plain border, 1 and 12 paint task buttons, and 0, 1 and 12 ignore presses outside the
	 * body.
	 */
	public int mode;
	private int originX;
	public int originY;
	public int template;
	private TextLayout titleBar;
	/**
	 * 0 stacks items vertically at full view width; any other value flows them left to right in
	 * rows; 2 also makes paint skip the frame, items and scrollbar.
	 */
	private int layout;
	public boolean selectable;
	private boolean scrollable;
	/**
	 * Pixels of content scrolled above the view top; setScrollPos keeps it at 0 or more, and
	 * callers clamp the upper end themselves.
	 */
	public int scrollPos;
	/**
	 * Index into items of the highlighted entry, or -1 when nothing is selected yet.
	 */
	public int selected;

	/**
	 * Bottom edge of the laid-out content in pixels, rebuilt from zero by rebuildItems.
	 */
	private int contentHeight;

	public Vector items;

	/**
	 * Slot 0 is reset together with the list; item i's x sits at slot 2i+1 and its y at slot 2i+2.
	 */
	private int[] itemPositions;
	/**
	 * Mixed Integer icons and String texts shown in the band at the bottom of the screen; null
	 * means no band.
	 */
	public Vector statusLine;
	private int titleBarHeight;
	/**
	 * Body size left for items after borders, title bar, scrollbar and status band are taken off.
	 */
	public int viewWidth;
	public int viewHeight;
	public int leftKeyCode;
	public int rightKeyCode;
	public int fireCode;

	public String leftKeyLabel;
	public String rightKeyLabel;
	/**
	 * When set, selectPrevious closes the top window instead of moving.
	 */
	public boolean busy;
	private int bodyTop;
	/**
	 * Stops moveUp and moveDown from wrapping between the first and the last item.
	 */
	public boolean noWrap;
	/** Closed first by any dispatch (WindowManager.hasModalWindow), like the windows of mode 7 and 8. */
	public boolean modal;
	/** False: the back key does not close this window. */
	public boolean cancelable = true;
	/**
	 * Scrollbar column relative to originX.
	 */
	private int scrollbarX;

	private int innerTop;
	private int innerHeight;
	/**
	 * Height of the proportional scrollbar thumb, at least 10 px, computed by updateThumb.
	 */
	private int thumbHeight;
	/**
	 * Twice the wider soft-key label, used to decide whether the centre text still fits.
	 */
	private int keyLabelsWidth;
	/**
	 * Index of the type-14 item focused last in mode 9, or 1000000 when scrollToEndAndFocus found
	 * none.
	 */
	private int lastFocus;
	/**
	 * 1 after a step up, 2 after a step down; decides whether lastFocus may be refocused.
	 */
	private int lastDirection;
	/**
	 * Last body-local drag point; 0,0 means no anchor has been taken since the press.
	 */
	private int dragX;
	private int dragY;
	private boolean dragging;
	/**
	 * Total and offset given by setScrollInfo for the paged scrollbar, which ignores
	 * contentHeight.
	 */
	private int pagedTotal;
	private int pagedPosition;

	/**
	 * Draws the thumb from pagedTotal and pagedPosition instead of from the pixel scroll position.
	 */
	public boolean pagedScrollbar;

	/**
	 * Builds window 4489 and pushes it onto the window stack.
	 */
	public static final void openNameForm() {
		WindowManager.addWindow(WindowManager.createWindow(4489));
	}

	/**
	 * Commits the field being edited first, so that the three texts read next hold the latest
	 * input.
	 */
	public static final int submitNameForm() {
		StreamSession.finishEditing();
		String nickname = GlobalState.getText(1285);
		String firstName = GlobalState.getText(1286);
		String lastName = GlobalState.getText(1287);
		// Rejects the form only when all three names are empty; any one filled name is enough to
		// store all three.
		if (!TextUtils.isNotEmpty(nickname) && !TextUtils.isNotEmpty(firstName) && !TextUtils.isNotEmpty(lastName)) {
			return CommandDispatcher.handleError(931);
		}
		CommandDispatcher.setOwnNames(GlobalState.getText(1285), GlobalState.getText(1286),
				GlobalState.getText(1287));
		return 208;
	}

	/**
	 * Only paintPagedThumb reads these, and only when pagedScrollbar is set.
	 */
	public final void setScrollInfo(int total, int offset) {
		pagedPosition = offset;
		pagedTotal = total;
	}

	/**
	 * Layout 2 makes paint draw none of the window body; items and itemPositions are not allocated
	 * here.
	 */
	public ScrollMenu() {
		layout = 2;
		kind = 63;
	}

	/**
	 * Hands both borrowed vectors back to the StreamSession pool; the menu must not be used
	 * afterwards.
	 */
	public final void release() {
		StreamSession.returnVector(statusLine);
		StreamSession.returnVector(items);
	}

	/**
	 * Adds the bottom status band only when flag 245 is set, and shrinks the view to make room for
	 * it.
	 */
	public final ScrollMenu withStatusLine() {
		if (GlobalState.isSet(245)) {
			statusLine = StreamSession.borrowVector();
			layoutMetrics();
		}
		return this;
	}

	/**
	 * selected starts at -1, so the first selectable item added becomes the selection in
	 * insertItem.
	 */
	private ScrollMenu(int layout, int kind, int width, int height) {
		items = StreamSession.borrowVector();
		itemPositions = new int[16];
		this.layout = layout;
		this.width = width;
		this.height = height;
		this.kind = kind;
		selected = -1;
		layoutMetrics();
	}

	public ScrollMenu(int layout, int kind, int width, int height, boolean selectable) {
		this(layout, kind, width, height);
		this.selectable = selectable;
	}

	/**
	 * Example: width 100, height 80 and no title give innerHeight 79, bodyTop 1, viewWidth 93 and
	 * viewHeight 78, which the final increment turns into 79.
	 */
	private ScrollMenu layoutMetrics() {
		int reqWidth = width - 4;
		int reqHeight = height - 4;
		titleBarHeight = (titleBar != null) ? titleBar.getPreferredHeight() + 3 : 0;
		scrollbarX = width - 4;
		innerTop = titleBarHeight;
		innerHeight = reqHeight - innerTop + 3;
		bodyTop = innerTop + 1;
		viewWidth = reqWidth - 3;
		viewHeight = innerHeight - 1;
		if (statusLine != null) {
			// The band is at least 16 px plus 3; an 12 px setting still costs 19 px of view, so
			// viewHeight drops from 79 to 60 in the example above.
			int statusLineHeight = TextUtils.max(GlobalState.getInt(1294), 16) + 3;
			innerHeight -= statusLineHeight;
			viewHeight -= statusLineHeight;
		}
		viewHeight++;
		return this;
	}

	/**
	 * Resizes the window to nearly the whole screen so that the text wraps at full width, then
	 * shrinks it to fit and centres it.
	 */
	public final void setMessage(Object message, int titleId) {
		items.removeAllElements();
		width = GlobalState.getInt(1382) - 2;
		height = GlobalState.getWindowAreaHeight() - 2;
		originX = 1;
		originY = 1;
		layoutMetrics();
		TextLayout fullLayout = TextLayout.createEmpty();
		String title = GlobalState.getText(titleId);
		StringBuffer combined = StreamSession.borrowStringBuffer().append(title).append(' ')
				.append(message).append('%');
		addItem(fullLayout
				.addWrapped(StreamSession.releaseString(combined), 1, 44));
		// Lays the item out again against the viewWidth that the resize just produced.
		rebuildItems();
		fitHeight();
		// Centres the shrunk window; a 120 px window on a 176 px screen lands at x 28.
		setOrigin((GlobalState.getInt(1382) - width) >> 1, (GlobalState.getWindowAreaHeight() - height) >> 1);
	}

	/**
	 * Like getSelectedCode and getSelectedKind, this falls back to a default (null, 200 or 0) when
	 * the menu is not selectable, is empty or has no selection.
	 */
	public final String getSelectedText() {
		if (selectable && items.size() > 0 && selected >= 0) {
			return getItem(selected).label;
		}
		return null;
	}

	public final int getSelectedCode() {
		if (selectable && items.size() > 0 && selected >= 0) {
			return getItem(selected).code;
		}
		return 200;
	}

	public final int getSelectedKind() {
		if (selectable && items.size() > 0 && selected >= 0) {
			return getItem(selected).type;
		}
		return 0;
	}

	/**
	 * No selected >= 0 check is needed here, because getItem returns null for index -1.
	 */
	public final TextLayout getSelectedItem() {
		if (selectable && items.size() > 0) {
			return getItem(selected);
		}
		return null;
	}

	/**
	 * Only mode 9 tracks focus; the index is items.size()+1 when no focused item lies fully in
	 * view.
	 */
	public final TextLayout getFocusedItem() {
		if (mode == 9) {
			int idx = findFocusedIndex();
			if (idx < items.size()) {
				return getItem(idx);
			}
			return null;
		}
		return null;
	}

	/**
	 * Rebuilds the title bar and reruns layoutMetrics, because titleBarHeight moves the body down.
	 */
	public final ScrollMenu setTitleBar(int icon, String text) {
		MainController.onShow();
		titleBar = TextLayout.createEmpty().addWrapped(GlobalState.getText(933), 1,
				0).addIconAndText(icon, text, 1, 42);
		layoutMetrics();
		return this;
	}

	/**
	 * Appending is the expected use: the position pair is always appended, so it only lines up
	 * with the item when index equals items.size().
	 */
	public final ScrollMenu insertItem(TextLayout item, int index) {
		if (layout == 0) {
			item.layout(viewWidth);
			items.insertElementAt(item, index);
			// Vertical layout: the item is laid out to viewWidth and stacked at x 0 directly below
			// the previous content.
			itemPositions = CommandDispatcher.appendPair(itemPositions, 0, contentHeight);
			contentHeight += item.getPreferredHeight();
		} else {
			int posX = 0;
			int posY = 0;
			int lastIdx = items.size() - 1;
			if (items.size() > 0) {
				// Flow layout: with viewWidth 93, a last item at x 40 and 30 px wide gives posX
				// 70; a further 30 px item ends at 100, at least 93, so it wraps to x 0 below the
				// last item.
				posX = getItemX(lastIdx) + getItem(lastIdx).getPreferredWidth();
				posY = getItemY(lastIdx);
			}
			if (posX > 0) {
				int nextEnd = posX + item.getPreferredWidth();
				if (nextEnd >= viewWidth) {
					posX = 0;
					posY = getItemY(lastIdx) + getItem(lastIdx).getPreferredHeight();
				}
			}
			items.insertElementAt(item, index);
			itemPositions = CommandDispatcher.appendPair(itemPositions, posX, posY);
			contentHeight = posY + item.getPreferredHeight();
		}
		updateThumb();
		// Selects the first selectable item that is added, as long as nothing is selected.
		if (selectable && selected < 0 && item.isSelectable()) {
			selected = items.size() - 1;
		}
		return this;
	}

	/**
	 * A null array is ignored; each element goes through addItem, so all of them are appended in
	 * order.
	 */
	public final ScrollMenu addItems(TextLayout[] array) {
		if (array != null) {
			int i = 0;
			int len = array.length;
			while (i < len) {
				addItem(array[i]);
				i++;
			}
			return this;
		}
		return this;
	}

	public final ScrollMenu addItem(TextLayout tl) {
		return insertItem(tl, items.size());
	}

	/**
	 * Shrinks the height only when more than 5 px of view would stay empty, and only for vertical
	 * layout; the width is always narrowed by recalcBounds.
	 */
	public final ScrollMenu fitHeight() {
		if (viewHeight - contentHeight > 5 && layout == 0) {
			height = titleBarHeight + contentHeight + 4;
			layoutMetrics();
		}
		recalcBounds();
		return this;
	}

	/**
	 * isTop picks the fill colour and whether soft keys are drawn, so only the top window shows
	 * key labels.
	 */
	public final void paint(Painter painter, boolean isTop, boolean imageBackground) {
		if (layout != 2) {
			boolean bordered = (mode == 2) || (mode == 3) || (mode == 4) || (mode == 10)
					|| (mode == 11);
			if (mode == 7 || mode == 8) {
				painter.drawBorder(originX, originY, width, height);
			} else {
				int fillColor = isTop ? 1 : 2;
				painter.drawFrame(originX, originY, width, height, fillColor, imageBackground, bordered);
			}
			paintTitleBar(painter);
			paintItems(painter, imageBackground, bordered);
			paintScrollbar(painter);
			if (statusLine != null) {
				paintStatusLine(painter);
			}
			if (isTop) {
				paintSoftKeys(painter);
			}
		}
		if (mode == 1 || mode == 12) {
			TaskButton.paintButtons(painter);
		}
		// The clip keeps the pending list inside the window body.
		if (kind == 4) {
			painter.setClip(originX, originY + bodyTop, width, viewHeight);
			MainController.drawPendingList(painter);
		}
	}

	/**
	 * Paints over the full screen width at the bottom of the window area, whatever the window's
	 * own origin.
	 */
	private void paintStatusLine(Painter painter) {
		int minBand = TextUtils.max(GlobalState.getInt(1294), 16);
		int height = GlobalState.getWindowAreaHeight();
		int width;
		painter.setClip(0, height - minBand - 3, width = GlobalState.getInt(1382), minBand + 3)
				.setPaletteColor(15).fillRect(0, height - minBand - 3, width, minBand + 3)
				.setPaletteColor(0).setFont(GlobalState.getPainter(0));
		Vector lineItems = this.statusLine;
		int x = 3;
		int iconY = (height - minBand - 1) + WindowManager.iconOffsetY();
		boolean rightSide = false;
		int i = 0;
		while (i < lineItems.size()) {
			Object item = lineItems.elementAt(i);
			// Icons before the first text use the left side; after a text they are placed right to
			// left from the screen edge in 18 px steps.
			if (item instanceof Integer) {
				if (rightSide) {
					MainController.onStop();
					int icon = ((Integer) item).intValue();
					x -= 18;
					painter.drawIcons(icon, x, iconY);
				} else {
					MainController.onStop();
					painter.drawIcons(((Integer) item).intValue(), 3, iconY);
					x += 18;
				}
			} else {
				// The text starts after the left icons and moves x to the right edge for any icons
				// that follow.
				rightSide = true;
				MainController.onStop();
				painter.drawText((String) item, x, (height - minBand) - 1, 20);
				x = width;
			}
			i++;
		}
	}

	/**
	 * Expects at least one selectable item to exist when the menu is selectable, since the loop
	 * stops only on one.
	 */
	private void selectFirst() {
		setScrollPos(0);
		selected = 0;
		if (selectable) {
			while (!getItem(selected).isSelectable()) {
				selected++;
			}
		}
	}

	/**
	 * Wrap target of moveUp: a selectable menu selects the last item and shows the content bottom;
	 * otherwise the choice depends on whether the content fits and on how tall the last item is.
	 */
	private void scrollToBottom() {
		if (selectable) {
			selected = items.size() - 1;
			setScrollPos(contentHeight - viewHeight);
			if (scrollPos >= 0) {
				return;
			}
			setScrollPos(0);
		} else {
			if (contentHeight < viewHeight) {
				setScrollPos(0);
			} else if (((TextLayout) items.lastElement()).getPreferredHeight() < viewHeight) {
				setScrollPos(contentHeight - viewHeight);
			} else {
				int[] itemPositions = this.itemPositions;
				setScrollPos(itemPositions[itemPositions[0]]);
			}
		}
	}

	/**
	 * Only layout 1 moves here; other layouts ignore the key unless busy.
	 */
	public final void selectPrevious() {
		if (busy) {
			ActionRouter.closeTopWindow();
			return;
		}
		if (layout == 1 && items.size() > 0) {
			// Wraps backwards: with 5 items and selection 0 this gives (0+4)%5 = 4.
			selected = (selected + items.size() - 1) % items.size();
			scrollToSelected();
		}
	}

	/**
	 * True when the next item wraps to index 0 or starts a new row. Items at x 0, 40 and 0 with
	 * selection 1 give next x 0, not greater than 40, so the result is true.
	 */
	public final boolean isAtRowEnd() {
		int size;
		if ((size = items.size()) == 0) {
			return true;
		}
		int index;
		int nextIndex;
		if ((nextIndex = (index = selected) + 1) % size > index && getItemX(nextIndex) > getItemX(
				index))
			return false;
		return true;
	}

	/**
	 * Mirror of isAtRowEnd: false only when the previous index is lower and sits further left on
	 * the same row.
	 */
	public final boolean isAtRowStart() {
		int size;
		if ((size = items.size()) == 0) {
			return true;
		}
		int index;
		int prevIndex;
		if ((prevIndex = ((index = selected) + size - 1) % size) < index && getItemX(prevIndex) < getItemX(
				index))
			return false;
		return true;
	}

	/**
	 * An item flagged opensOnRight (set by addArrowItem) is activated instead of moved past.
	 */
	public final void selectNext() {
		TextLayout item;
		if (null != (item = getSelectedItem()) && item.opensOnRight) {
			Action.activateSelected();
			return;
		}
		if (kind == 4) {
			int size;
			if ((size = items.size()) == 0) {
				return;
			}
			int index;
			int nextIndex;
			// Kind 4 moves only within the current row and never wraps; layout 1 wraps through all
			// items.
			if ((nextIndex = (index = selected) + 1) % size > index && getItemX(nextIndex) > getItemX(
					index)) {
				selected = nextIndex;
				scrollToSelected();
				return;
			}
		} else if (layout == 1 && items.size() > 0) {
			selected = (selected + 1) % items.size();
			scrollToSelected();
			return;
		}
	}

	/**
	 * Moves back by a full view plus 20 px; when selectable, it selects the top visible item among
	 * those up to the old selection.
	 */
	public final int pageUp() {
		if (items.size() == 0) {
			return 0;
		}
		if (!selectable) {
			setScrollPos(scrollPos - viewHeight - 20);
			if (scrollPos < 0) {
				setScrollPos(0);
			}
		} else {
			setScrollPos(scrollPos - viewHeight - 20);
			if (scrollPos < 0) {
				setScrollPos(0);
			}
			// findTopIndex still reads the old selection as its upper bound, so this runs before
			// selected is overwritten.
			selected = findTopIndex();
			int selH = getItem(selected).getPreferredHeight();
			int selY = getItemY(selected);
			if (selH < viewHeight && scrollPos > selY) {
				setScrollPos(selY);
			}
		}
		scrollToSelected();
		return 0;
	}

	/**
	 * Moves forward by a view less 20 px, so 20 px of the old page stay in view; with viewHeight
	 * 79 a scroll of 0 becomes 59.
	 */
	public final int pageDown() {
		int size;
		if ((size = items.size()) == 0) {
			return 0;
		}
		findLastVisible();
		// The non-selectable path clamps to contentHeight-viewHeight; with content 300 the result
		// stays min(221, 59) = 59.
		setScrollPos(scrollPos + viewHeight - 20);
		if (!selectable) {
			setScrollPos(TextUtils.min(contentHeight - viewHeight, scrollPos));
			if (contentHeight < viewHeight) {
				setScrollPos(0);
			}
		} else {
			TextLayout last = getItem(size - 1);
			int lastY = getItemY(size - 1);
			int lastH = last.getPreferredHeight();
			// Stops where the last item's bottom meets the view bottom, so paging never scrolls
			// past the content.
			if (scrollPos > (lastY + lastH) - viewHeight) {
				setScrollPos((lastY + lastH) - viewHeight);
			}
			if (scrollPos < 0) {
				setScrollPos(0);
			}
			selected = findLastVisible();
			int selH = getItem(selected).getPreferredHeight();
			int selY = getItemY(selected);
			if (selH < viewHeight && scrollPos > selY) {
				setScrollPos(selY);
			}
		}
		scrollToSelected();
		return 0;
	}

	/**
	 * Same steps as selectFirst, followed by scrollToSelected.
	 */
	public final int goToStart() {
		setScrollPos(0);
		selected = 0;
		if (selectable) {
			while (!getItem(selected).isSelectable()) {
				selected++;
			}
		}
		scrollToSelected();
		return 0;
	}

	/**
	 * Same choice of scroll position as scrollToBottom, followed by scrollToSelected.
	 */
	public final int goToEnd() {
		if (selectable) {
			selected = items.size() - 1;
			setScrollPos(contentHeight - viewHeight);
			if (scrollPos < 0) {
				setScrollPos(0);
			}
		} else if (contentHeight < viewHeight) {
			setScrollPos(0);
		} else if (((TextLayout) items.lastElement()).getPreferredHeight() < viewHeight) {
			setScrollPos(contentHeight - viewHeight);
		} else {
			int[] itemPositions = this.itemPositions;
			setScrollPos(itemPositions[itemPositions[0]]);
		}
		scrollToSelected();
		return 0;
	}

	/**
	 * True when the selection is 0 or no selectable item lies before it, which is when moveUp
	 * stops stepping and starts scrolling or wrapping.
	 */
	private boolean isFirstSelectable() {
		if (selected == 0) {
			return true;
		}
		int i = selected;
		do {
			if (--i < 0) {
				return true;
			}
		} while (!getItem(i).isSelectable());
		return false;
	}

	/**
	 * Selectable menus move the selection; non-selectable menus hand the key to stepBack, which
	 * scrolls or moves the mode 9 focus.
	 */
	public final void moveUp() {
		if (items.size() == 0) {
			return;
		}
		if (selectable) {
			int curX = getItemX(selected);
			int curY = getItemY(selected);
			// Walks backwards looking for an item at the same x on the row above. Rows 0,1,2 at x
			// 0,40,80 and 3,4 at x 0,40: from 4 it skips 3, notes 2 as the row-above fallback, and
			// stops at 1 (x 40).
			if (layout != 0) {
				int altY = 0;
				int altIdx = -1;
				int idx = selected;
				do {
					if (--idx < 0) {
						selected = items.size() - 1;
						scrollToSelected();
						return;
					}

					int thisY;
					if ((thisY = getItemY(idx)) != curY) {
						if (altIdx == -1) {
							altIdx = idx;
							altY = thisY;
						} else if (thisY < altY) {
							selected = altIdx;
							scrollToSelected();
							return;
						}
					}

					int thisX;
					// Also stops at the start of the row above, so a shorter row above yields its
					// first item; passing a still higher row falls back to altIdx.
					if ((thisX = getItemX(idx)) == curX || thisX == 0 && thisY != curY)
						break;
				} while (true);
				selected = idx;
				scrollToSelected();
				return;
			}
			// A tall item whose top is scrolled away is revealed 20 px at a time before the
			// selection moves.
			if (curY < scrollPos) {
				setScrollPos(scrollPos - 20);
				return;
			}
			// Picks the nearest selectable item above, and scrolls only if its top is above the
			// view.
			if (!isFirstSelectable()) {
				int i2 = selected;
				while (--i2 >= 0) {
					if (getItem(i2).isSelectable()) {
						selected = i2;
						break;
					}
				}
				setScrollPos(TextUtils.min(scrollPos, getItemY(selected)));
				return;
			}
			if (scrollPos != 0) {
				setScrollPos(0);
				return;
			}
			// Only at the very top, with scrollPos already 0, does the key wrap to the bottom.
			if (!noWrap) {
				scrollToBottom();
				return;
			}
		} else {
			stepBack();
		}
	}

	/**
	 * For an item taller than the view both checks fire, and the second wins, so the item's bottom
	 * is aligned with the view bottom.
	 */
	public final void scrollToSelected() {
		if (selectable && TextUtils.sizeOrZero(items) > 0 && selected >= 0) {
			TextLayout item = getItem(selected);
			int itemH = item.getPreferredHeight();
			int itemY = getItemY(selected);
			if (itemY < scrollPos) {
				setScrollPos(itemY);
			}
			// Example: item at y 200, 40 tall, view 79, scroll 100: 240-79 = 161 > 100, so the
			// scroll becomes 161.
			if (scrollPos < (itemY + itemH) - viewHeight) {
				setScrollPos((itemY + itemH) - viewHeight);
			}
			if (scrollPos < 0) {
				setScrollPos(0);
			}
		}
	}

	/**
	 * Scrolls to the content end, but not past the top of the second-to-last item.
	 */
	public final ScrollMenu scrollToEndAndFocus() {
		setScrollPos(TextUtils.max(0, contentHeight - viewHeight));
		int size;
		if ((size = items.size()) > 1) {

			setScrollPos(TextUtils.min(scrollPos, getItemY(size - 2)));
		}

		if (mode == 9) {
			int idx;
			// In mode 9 the last unfocused type-14 item lying fully in view gets the focus, and
			// later steps count as moving down.
			if ((idx = findLastUnfocused()) < items.size()) {
				TextLayout item = (TextLayout) items.elementAt(idx);

				item.dirty = true;
				lastFocus = idx;
			} else
				lastFocus = 1000000;
			lastDirection = 2;
		}
		return this;
	}

	/**
	 * Selectable menus move the selection; non-selectable menus hand the key to stepForward.
	 */
	public final void moveDown() {
		int size;
		if ((size = items.size()) == 0) {
			return;
		}
		if (selectable) {
			// Forward mirror of moveUp's walk: the first item on another row is the fallback, a
			// same-x item wins, and passing the end wraps to 0.
			if (layout != 0) {
				int curX = getItemX(selected);
				int curY = getItemY(selected);
				int altIdx = -1;
				int altY = 0;
				int idx = selected;
				do {
					if (++idx >= size) {
						selected = 0;
						scrollToSelected();
						return;
					}
					int thisY;
					if ((thisY = getItemY(idx)) != curY) {
						if (altIdx == -1) {
							altIdx = idx;
							altY = thisY;
						} else if (thisY > altY) {
							selected = altIdx;
							scrollToSelected();
							return;
						}
					}
					if (getItemX(idx) == curX) {
						selected = idx;
						scrollToSelected();
						return;
					}
				} while (true);
			}
			// Looks for the next selectable item and does nothing when none follows.
			if (selected < size - 1) {
				TextLayout item = null;
				int i = selected;
				do {
					if (++i > size) {
						break;
					}
					if (i == size) {
						return;
					}
					item = getItem(i);
					if (item.isSelectable()) {
						selected = i;
						break;
					}
				} while (true);
				int itemY = getItemY(selected);
				int itemH = item.getPreferredHeight();
				// If the new item's bottom reaches the view bottom, an item that fits is
				// bottom-aligned and a taller one is revealed 20 px at a time.
				if (itemY + itemH >= scrollPos + viewHeight) {
					if (itemH <= viewHeight) {
						setScrollPos((itemY + itemH) - viewHeight);
						return;
					}
					setScrollPos(scrollPos + 20);
					return;
				}
				return;
			}
			// Last item already selected: scroll 20 px but not past the item's bottom. With y 250,
			// height 50 and view 79, scroll 200 goes 220, then 221, then stays at 221, which
			// triggers the wrap.
			int oldPos = scrollPos;
			setScrollPos(scrollPos + 20);
			int itemH = getItem(selected).getPreferredHeight();
			int itemY = getItemY(selected);
			if (scrollPos > (itemY + itemH) - viewHeight) {
				int overflow = scrollPos - ((itemY + itemH) - viewHeight);
				scrollPos -= overflow;
			}
			if (scrollPos < 0) {
				setScrollPos(0);
			}
			// Only a press that moved nothing wraps to the first item.
			if (scrollPos == oldPos && !noWrap) {
				selectFirst();
			} else {
				return;
			}
		} else {
			stepForward();
		}
	}

	/**
	 * Skips the top item when it is only partly in view.
	 */
	private int findFirstVisible() {
		int i = findTopIndex();
		if (!isFullyVisible(i)) {
			i++;
		}
		return i;
	}

	/**
	 * Steps back only for a partly visible, unselectable item; a partly visible selectable item is
	 * kept.
	 */
	private int findLastVisible() {
		int i = findBottomIndex();
		if (!isFullyVisible(i) && !getItem(i).isSelectable()) {
			i--;
		}
		return i;
	}

	/**
	 * The thumb is the view's share of the track: innerHeight 79, view 79 and content 300 give
	 * 75*79/300 = 19 px.
	 */
	private void updateThumb() {
		if (contentHeight > 0 && contentHeight >= viewHeight) {
			thumbHeight = (innerHeight - 4) * viewHeight / contentHeight;
			if (thumbHeight < 10) {
				thumbHeight = 10;
			}
			scrollable = true;
		} else {
			scrollable = false;
		}
	}

	/**
	 * Returns null for a negative index such as selected == -1.
	 */
	private TextLayout getItem(int i) {
		if (i >= 0) {
			return (TextLayout) items.elementAt(i);
		}
		return null;
	}

	/**
	 * Pairs start at slot 1 because slot 0 belongs to the position array's own bookkeeping.
	 */
	private int getItemX(int i) {
		return itemPositions[(i << 1) + 1];
	}

	public final int getItemY(int i) {
		return itemPositions[(i << 1) + 1 + 1];
	}

	/**
	 * True when any row of the item overlaps the view.
	 */
	private boolean isPartlyVisible(int i) {
		int itemY;
		return (itemY = getItemY(i)) < scrollPos + viewHeight && itemY + getItem(
				i).getPreferredHeight() > scrollPos;
	}

	/**
	 * Allows the item's last pixel row to sit at scrollPos+viewHeight.
	 */
	private boolean isFullyVisible(int i) {
		int itemY;
		if ((itemY = getItemY(i)) < scrollPos || itemY + getItem(
				i).getPreferredHeight() - 1 > scrollPos + viewHeight)
			return false;
		return true;
	}

	private void paintTitleBar(Painter painter) {
		if (titleBar != null) {
			painter.fillGradient(originX, originY, width, titleBarHeight, Painter.getPaletteColor(25),
					Painter.getPaletteColor(16), !GlobalState.isSet(299));
			titleBar.draw(painter, originX, originY, 0, false, false);
		}
	}

	/**
	 * Walks the items in order, skipping those above the view and stopping at the first one that
	 * starts more than a view below the scroll position.
	 */
	private void paintItems(Painter painter, boolean imageBackground, boolean bordered) {
		int baseX = originX;
		int baseY = originY + bodyTop;
		// Without a scrollbar the clip widens by 4 px into the scrollbar column.
		int clipW = scrollable ? viewWidth + 3 : viewWidth + 7;
		int cnt = items.size();
		boolean horizontal = layout != 0;
		int offset = scrollPos;
		int idx = 0;
		while (idx < cnt) {
			int itemY;
			if ((itemY = getItemY(idx)) - offset > viewHeight) {
				break;
			}
			TextLayout item;
			int itemH;
			if (itemY + (itemH = (item = getItem(idx)).getPreferredHeight()) < offset) {
				idx++;
			} else {
				int itemX = getItemX(idx);
				int itemW = item.getPreferredWidth();
				painter.setClip(baseX, baseY, clipW, viewHeight);
				int px = baseX + itemX;
				int py = baseY + itemY - offset;
				int pw = (layout == 0) ? clipW : itemW;
				int type = item.type;
				boolean selected = false;
				// Type 11 items never get the selection fill, even when selected.
				if (this.selectable && (idx == this.selected) && (type != 11)) {
					painter.setPaletteColor(12);
					if (bordered) {
						px++;
						pw -= 2;
					}
					painter.fillRect(px, py, pw, itemH);
					Object data;
					if ((data = item.data) != null) {
						// Folder and ItemRecord entries get an extra 1 px line along the bottom of
						// the highlight.
						if (data instanceof Folder || data instanceof ItemRecord) {
							painter.setPaletteColor(24);
							painter.fillRect(px, py + itemH - 1, pw, 1);
						}
					}
					selected = true;
				}
				if (type == 15 && item.hasTitleText()) {
					painter.setPaletteColor(12);
					painter.drawRect(px + 7, py + 2, pw - 10, itemH - 4);
				} else if (type == 14 && item.dirty) {
					painter.setPaletteColor(12);
					painter.fillRect(px, py, pw, itemH);
				}
				// Only flow layouts test the item rectangle against the clip before drawing;
				// vertical items are always drawn.
				if (!(horizontal && !painter.clipTo(px, py, pw, itemH))) {
					item.draw(painter, px, py, clipW, selected, imageBackground);
				}
				idx++;
			}
		}
	}

	/**
	 * The paged thumb is drawn whenever pagedScrollbar is set, even when contentHeight fits the
	 * view.
	 */
	private void paintScrollbar(Painter painter) {
		if (pagedScrollbar) {
			paintPagedThumb(painter);
		} else if (scrollable) {
			// Track offset 2 plus thumbOffset; the bar is drawn 2 px taller than thumbHeight.
			drawThumbBar(thumbOffset() + 2, thumbHeight + 2, painter);
		}
	}

	/**
	 * Drawn only when flag 71 is set; the clip extends 128 px below the window area, because the
	 * labels sit at its bottom edge plus 2.
	 */
	private void paintSoftKeys(Painter painter) {
		if (GlobalState.isSet(71)) {
			int width;
			int height;
			painter.setClip(0, 0, width = GlobalState.getInt(1382), 128 + (height = GlobalState.getWindowAreaHeight()));
			painter.setFont(GlobalState.getPainter(1));
			painter.setPaletteColor(41);
			if (leftKeyLabel != null) {
				painter.drawText(leftKeyLabel, 5, height + 2, 20);
			}
			if (rightKeyLabel != null) {
				painter.drawText(rightKeyLabel, width - 5, height + 2, 24);
			}
			// Centre text appears only if the clock and both label widths leave room: labels 30
			// and 40 px give 80, plus a 20 px clock is 100, which is under 162 on a 176 px screen.
			int px = UiActions.clockWidth + keyLabelsWidth;
			if (px < width - 14) {
				painter.drawText(TextUtils.nullToEmpty(GlobalState.getText(1141)), width >> 1, height
						+ 2, 17);
			}
		}
	}

	/**
	 * Returns early for pagedTotal 0, which would otherwise be a divisor below.
	 */
	private void paintPagedThumb(Painter painter) {
		if (pagedTotal == 0) {
			return;
		}
		Vector items = this.items;
		TextLayout item;
		if (items.size() > 1) {
			item = (TextLayout) items.elementAt(1);
		} else {
			item = (TextLayout) items.elementAt(0);
		}
		// Takes item 1 as the row height when there are at least two items, and item 0 otherwise.
		int itemHeight = item.getPreferredHeight();
		int perView = viewHeight / itemHeight;
		// With view 79 and 16 px rows, 4 rows fit; 79*4/40 total = 7 px, raised to 10.
		int thumbSize = viewHeight * perView / pagedTotal;
		if (thumbSize < 10) {
			thumbSize = 10;
		}
		// Position 20 of 40 gives 2 + 1580/40 = 41; the thumb is pulled up if it would end below
		// innerHeight.
		int thumbY = 2 + (viewHeight * pagedPosition) / pagedTotal;
		if ((thumbY + thumbSize) > innerHeight) {
			thumbY = innerHeight - thumbSize;
		}
		drawThumbBar(thumbY, thumbSize, painter);
	}

	/**
	 * Track is 4 px wide and starts 1 px below innerTop; the 2 px thumb is drawn 1 px in from the
	 * track's left edge.
	 */
	private void drawThumbBar(int thumbY, int thumbSize, Painter painter) {
		int x = originX + scrollbarX;
		int y = originY + innerTop;
		int w = 8;
		int h = innerHeight + 4;
		painter.setClip(x, y, w, h);
		painter.setPaletteColor(30);
		painter.fillRect(x, y + 1, 4, innerHeight - 1);
		painter.setPaletteColor(31);
		x += 1;
		painter.fillRect(x, y + thumbY, 2, thumbSize);
	}

	/**
	 * Does nothing unless handlePress started a drag; the first coordinates are made body-local
	 * and used for scrolling.
	 */
	public final void handleDrag(int startX, int startY, int currentX, int currentY) {
		if (!dragging) {
			return;
		}
		int localX = startX - originX;
		int localY = startY - (originY + bodyTop);
		// The first move after a press only records the anchor, so it yields a delta of 0.
		if (dragX == 0 && dragY == 0) {
			dragX = localX;
			dragY = localY;
		}
		int dy = localY - dragY;
		dragX = localX;
		dragY = localY;
		// Dragging down gives a positive dy and scrollBy subtracts it, so the content follows the
		// finger.
		scrollBy(dy);
		// forceReselect true only moves the selection under the finger and never activates.
		hitTest(currentX - originX, currentY - originY, true);
	}

	/**
	 * Clamps the result to 0..contentHeight-viewHeight and asks for a repaint.
	 */
	private void scrollBy(int amount) {
		setScrollPos(scrollPos - amount);
		if (contentHeight < viewHeight) {
			setScrollPos(0);
		}
		if (scrollPos > contentHeight - viewHeight) {
			setScrollPos(contentHeight - viewHeight);
		}
		if (scrollPos < 0) {
			setScrollPos(0);
		}
		Action.redrawPending = true;
	}

	/**
	 * Returns true when the release is handled here and false only when revert is set.
	 */
	public final boolean handleRelease(int startX, int startY, int currentX, int currentY,
			boolean revert) {
		if (!dragging) {
			return true;
		}
		Action.redrawPending = true;
		dragging = false;
		int startLocalX = startX - originX;
		int startLocalY = startY - originY;
		int currentLocalX = currentX - originX;
		int currentLocalY = currentY - originY;
		// With revert false the search point is always the press point; tapping the already
		// selected item activates it.
		if (selectable && !revert) {
			int searchX = revert ? currentLocalX : startLocalX;
			int searchY = revert ? currentLocalY : startLocalY;
			if (hitTest(searchX, searchY, revert)) {
				return true;
			}
		}
		// A tap that missed every selectable item still acts: mode 9 focuses the type-14 item
		// under it, and modes other than 0 and 1 activate the selection.
		if (!revert) {
			if (mode == 9) {
				selectAt(startLocalX, startLocalY);
				Action.activateSelected();
			} else if (mode != 0 && mode != 1) {
				Action.activateSelected();
			}
			return true;
		}
		return false;
	}

	/**
	 * Searches in content coordinates; only selectable items are hit, and edges are exclusive.
	 */
	private boolean hitTest(int localX, int localY, boolean forceReselect) {
		// Adds scrollPos and removes bodyTop, so a tap at body y 10 with scroll 50 tests content y
		// 60-1 = 59 when bodyTop is 1.
		int py = localY + scrollPos - bodyTop;
		int cnt = items.size();
		// Vertical items are hit across the full row width, which is 2 px wider without a
		// scrollbar; flow items only over their own width.
		int barWidth = 0 + (scrollable ? viewWidth : viewWidth + 2);
		int i = 0;
		while (i < cnt) {
			TextLayout item;
			if ((item = getItem(i)).isSelectable()) {
				int ix;
				int iy;
				if (localX > (ix = getItemX(i)) && py > (iy = getItemY(i)) && localX < ix
						+ ((layout == 0) ? barWidth : item.getPreferredWidth()) && py < iy
								+ item.getPreferredHeight()) {
					if (selected == i && !forceReselect) {
						Action.activateSelected();
					} else {
						selected = i;
					}
					return true;
				}
				i++;
				continue;
			}
			i++;
		}
		return false;
	}

	/**
	 * Clears the current mode 9 focus, then focuses the type-14 item under the point, searching
	 * from the last item back.
	 */
	private void selectAt(int localX, int localY) {
		int py = localY + scrollPos - bodyTop;
		int barWidth = 0 + (scrollable ? viewWidth : viewWidth + 2);
		int idx;
		if ((idx = findFocusedIndex()) < items.size()) {
			TextLayout item = getItem(idx);
			item.dirty = false;
		}
		int i = items.size();
		do {
			if (--i < 0) {
				break;
			}
			TextLayout item;
			if ((item = getItem(i)).type == 14) {
				int ix;
				int iy;
				if (localX > (ix = getItemX(i)) && py > (iy = getItemY(i)) && localX < ix + barWidth
						&& py < iy + item.getPreferredHeight()) {
					item.dirty = true;
					return;
				}
			}
		} while (true);
	}

	/**
	 * Only the lower bound is enforced here; callers cap the upper end against
	 * contentHeight-viewHeight.
	 */
	public final void setScrollPos(int pos) {
		scrollPos = pos;
		if (scrollPos < 0) {
			scrollPos = 0;
		}
	}

	/**
	 * Returns the last type-14 item flagged dirty that lies fully in view, with its top strictly
	 * below scrollPos; items.size()+1 means none.
	 */
	private int findFocusedIndex() {
		int idx = items.size() + 1;
		for (int i = 0; i < items.size(); i++) {
			TextLayout item = (TextLayout) items.elementAt(i);
			if (item.type == 14 && item.dirty
					&& getItemY(i) > scrollPos && getItemY(i) + item.getPreferredHeight()
							- scrollPos <= viewHeight) {
				idx = i;
			}
		}
		return idx;
	}

	/**
	 * Keeps the last match above the given item, which is the nearest one above.
	 */
	private int findUnfocusedAbove(int currentIndex) {
		int result = items.size() + 1;
		for (int i = 0; i < items.size(); i++) {
			TextLayout item = (TextLayout) items.elementAt(i);
			if (item.type == 14 && !item.dirty && getItemY(i) > scrollPos
					&& getItemY(i) + item.getPreferredHeight() - scrollPos <= viewHeight
					&& getItemY(i) < getItemY(currentIndex)) {
				result = i;
			}
		}
		return result;
	}

	/**
	 * The break keeps the first match below, which is the nearest one below.
	 */
	private int findUnfocusedBelow(int currentIndex) {
		int result = items.size() + 1;
		for (int i = 0; i < items.size(); i++) {
			TextLayout item = (TextLayout) items.elementAt(i);
			if (item.type == 14 && !item.dirty && getItemY(i) > scrollPos
					&& getItemY(i) + item.getPreferredHeight() - scrollPos <= viewHeight
					&& getItemY(i) > getItemY(currentIndex)) {
				result = i;
				break;
			}
		}
		return result;
	}

	/**
	 * Same visibility test as findFocusedIndex, but for unfocused items, keeping the last one.
	 */
	private int findLastUnfocused() {
		int result = items.size() + 1;
		for (int i = 0; i < items.size(); i++) {
			TextLayout item = (TextLayout) items.elementAt(i);
			if (item.type == 14 && !item.dirty && getItemY(i) > scrollPos
					&& getItemY(i) + item.getPreferredHeight() - scrollPos <= viewHeight) {
				result = i;
			}
		}
		return result;
	}

	/**
	 * Mode 9 moves the focus to the nearest type-14 item above, and scrolls up 20 px only when no
	 * candidate is in view.
	 */
	private void stepBack() {
		if (!selectable) {
			if (mode == 9) {
				int idx;
				if ((idx = findFocusedIndex()) < items.size()) {
					TextLayout item = getItem(idx);
					item.dirty = false;
					int idx2;
					if ((idx2 = findUnfocusedAbove(idx)) < items.size()) {
						item = getItem(idx2);
						item.dirty = true;
						lastFocus = idx2;
					} else {
						setScrollPos(scrollPos - 20);
						if (scrollPos < 0) {
							setScrollPos(0);
						}
					}
				} else if (lastFocus < items.size()) {
					// Without a visible focus, the remembered item is refocused if it is fully in
					// view and the last step was not up, or if it was up and its top is within 20
					// px of the view top.
					int idx2 = findUnfocusedAbove(lastFocus);
					if (getItemY(lastFocus) > scrollPos && getItemY(
							lastFocus) + ((TextLayout) items.elementAt(lastFocus))
									.getPreferredHeight() - scrollPos <= viewHeight && lastDirection != 1) {
						idx2 = lastFocus;
					}
					if (getItemY(lastFocus) > scrollPos && getItemY(
							lastFocus) + ((TextLayout) items.elementAt(lastFocus))
									.getPreferredHeight() - scrollPos <= viewHeight && lastDirection == 1 && getItemY(
											lastFocus) - scrollPos <= 20) {
						idx2 = lastFocus;
					}
					if (idx2 < items.size()) {
						TextLayout item = getItem(idx2);
						item.dirty = true;
						lastFocus = idx2;
					} else {
						setScrollPos(scrollPos - 20);
						if (scrollPos < 0) {
							setScrollPos(0);
						}
					}
				} else {
					int idx2;
					if ((idx2 = findLastUnfocused()) < items.size()) {
						TextLayout item = getItem(idx2);
						item.dirty = true;
						lastFocus = idx2;
					} else {
						setScrollPos(scrollPos - 20);
						if (scrollPos < 0) {
							setScrollPos(0);
						}
					}
				}
				lastDirection = 1;
			} else {
				setScrollPos(scrollPos - 20);
				if (scrollPos < 0) {
					setScrollPos(0);
				}
			}
		} else if (!isFullyVisible(0)) {
			int lastVisible = findLastVisible();
			int firstVisible = findFirstVisible();
			while (firstVisible > 0) {
				if (!isFullyVisible(lastVisible)) {
					break;
				}
				setScrollPos(getItemY(--firstVisible));
			}
		}
	}

	/**
	 * Downward mirror of stepBack's mode 9 logic; scrolling stops once the view bottom reaches
	 * contentHeight.
	 */
	private void stepForward() {
		if (mode == 9) {
			int idx;
			if ((idx = findFocusedIndex()) < items.size()) {
				TextLayout item = getItem(idx);
				item.dirty = false;
				int idx2;
				if ((idx2 = findUnfocusedBelow(idx)) < items.size()) {
					item = getItem(idx2);
					item.dirty = true;
					lastFocus = idx2;
				} else if (scrollPos + viewHeight < contentHeight) {
					setScrollPos(scrollPos + 20);
				}
			} else if (lastFocus < items.size()) {
				int idx2 = findUnfocusedBelow(lastFocus);
				int lastH = ((TextLayout) items.elementAt(lastFocus)).getPreferredHeight();
				if (getItemY(lastFocus) > scrollPos && getItemY(
						lastFocus) + lastH - scrollPos <= viewHeight && lastDirection != 2) {
					idx2 = lastFocus;
				}
				// After a step down, the remembered item is refocused only if its bottom is within
				// 20 px of the view bottom.
				if (getItemY(lastFocus) > scrollPos && getItemY(
						lastFocus) + lastH - scrollPos <= viewHeight && lastDirection == 2 && viewHeight - (getItemY(
								lastFocus) + lastH - scrollPos) <= 20) {
					idx2 = lastFocus;
				}
				if (idx2 < items.size()) {
					TextLayout item = getItem(idx2);
					item.dirty = true;
					lastFocus = idx2;
				} else if (scrollPos + viewHeight < contentHeight) {
					setScrollPos(scrollPos + 20);
				}
			} else {
				int idx2;
				if ((idx2 = findLastUnfocused()) < items.size()) {
					TextLayout item = getItem(idx2);
					item.dirty = true;
					lastFocus = idx2;
				} else if (scrollPos + viewHeight < contentHeight) {
					setScrollPos(scrollPos + 20);
				}
			}
			lastDirection = 2;
		} else if (scrollPos + viewHeight < contentHeight) {
			setScrollPos(scrollPos + 20);
		}
	}

	/**
	 * Binary search for the first item whose bottom reaches scrollPos; it ends when the midpoint
	 * repeats.
	 */
	private int searchStart(int lo, int hi) {
		int last = -1;
		int mid;
		do {
			if ((mid = (lo + hi) >> 1) == last) {
				break;
			}
			last = mid;
			if (getItemY(mid) + getItem(mid).getPreferredHeight() < scrollPos) {
				lo = mid + 1;
			} else {
				hi = mid;
			}
		} while (true);
		// Corrects the search result by one item: forward if it is off screen, back if the
		// previous item is still partly visible.
		if (!isPartlyVisible(mid)) {
			mid++;
		} else if (mid > 0 && isPartlyVisible(mid - 1)) {
			mid--;
		}
		return mid;
	}

	/**
	 * Binary search for the last item whose top is not below the view bottom, then one step
	 * forward if the next item still overlaps the view.
	 */
	private int searchEnd(int lo, int hi) {
		int last = -1;
		int mid;
		do {
			if ((mid = (lo + hi) >> 1) == last) {
				break;
			}
			last = mid;
			if (getItemY(mid) > scrollPos + viewHeight) {
				hi = mid - 1;
			} else {
				lo = mid;
			}
		} while (true);
		if (mid < items.size() - 1 && isPartlyVisible(mid + 1)) {
			mid++;
		}
		return mid;
	}

	/**
	 * In a selectable menu the search goes no further than the current selection.
	 */
	public final int findTopIndex() {
		return searchStart(0, selectable ? selected : items.size() - 1);
	}

	/**
	 * In a selectable menu the search starts at the current selection.
	 */
	private int findBottomIndex() {
		return searchEnd(selectable ? selected : 0, items.size() - 1);
	}

	/**
	 * Maps the scroll position onto the track and keeps the thumb inside it: scroll 221, content
	 * 300 and track 75 give 55, under the cap 75-19 = 56.
	 */
	private int thumbOffset() {
		if (contentHeight == 0) {
			return 0;
		}
		return TextUtils.min((innerHeight - 4) * scrollPos / contentHeight, innerHeight - 4
				- thumbHeight);
	}

	/**
	 * All the text helpers below build one TextLayout and append it with addItem.
	 */
	public final ScrollMenu addEntry(String label, String text, int action) {
		MainController.onShow();
		MainController.onShow();
		return addEntryInternal(-1, label, text, action, null);
	}

	public final ScrollMenu addText(int icon, String text, int action) {
		MainController.onShow();
		return addEntryInternal(icon, null, text, action, null);
	}

	public final ScrollMenu addTextWithTag(String text, Object tag) {
		MainController.onShow();
		return addEntryInternal(154, null, text, 0, tag);
	}

	public final ScrollMenu addPair(String label, String text) {
		MainController.onShow();
		MainController.onShow();
		// 200 is also the code getSelectedCode returns when nothing is selected.
		return addEntry(label, text, 200);
	}

	public final ScrollMenu addFromResource(int icon, int resId, int action) {
		return addText(icon, GlobalState.getText(resId), action);
	}

	public final ScrollMenu addTextWithSmileys(String text, int color, int smileySet) {
		MainController.onShow();
		return addItem(TextLayout.createEmpty().addWrappedText(text, 0, color, smileySet));
	}

	public final ScrollMenu addIconText(int icon, String text, int color, Object tag) {
		MainController.onShow();
		return addItem(TextLayout.createBlank().addIcon(icon).addWrapped(text, 5,
				color).setData(tag));
	}

	public final ScrollMenu addLine(String text, int color) {
		MainController.onShow();
		return addItem(TextLayout.createEmpty().addWrapped(text, 1, color));
	}

	public final ScrollMenu addArrowItem(int icon, int resId, int action) {
		String text = GlobalState.getText(resId);
		TextLayout tl = TextLayout.createCoded(text, action).addIcon(icon).addString(text).addIcon(
				244);
		// selectNext activates items with this flag instead of moving past them.
		tl.opensOnRight = true;
		return addItem(tl);
	}

	public final ScrollMenu addItemText(String text) {
		MainController.onShow();
		return addText(-1, text, 200);
	}

	public final ScrollMenu addWithValue(String label, String value) {
		MainController.onShow();
		MainController.onShow();
		// The label goes in as the shown text and the value as the item's data.
		return addEntryInternal(-1, null, label, 200, value);
	}

	public final ScrollMenu addIconItem(int icon, String text, int action) {
		MainController.onShow();
		return addItem(TextLayout.createCoded(text, action).addIcon(icon));
	}

	public final ScrollMenu addResourceItem(int resId) {
		return addItem(TextLayout.createEmpty().addString(GlobalState.getText(resId)));
	}

	/**
	 * Stores the key labels (and their width for paintSoftKeys) along with the codes for the left
	 * key, right key and fire.
	 */
	public final ScrollMenu setSoftKeys(String leftKeyLabel, String rightKeyLabel, int leftKeyCode, int rightKeyCode,
			int fireCode) {
		setKeyLabels(leftKeyLabel, rightKeyLabel);
		this.leftKeyCode = leftKeyCode;
		this.rightKeyCode = rightKeyCode;
		this.fireCode = fireCode;
		return this;
	}

	/**
	 * A negative icon means no icon, a null label adds no label part, and a null text adds no text
	 * part.
	 */
	private ScrollMenu addEntryInternal(int icon, String label, String text, int action,
			Object data) {
		MainController.onShow();
		MainController.onShow();
		MainController.onStop();
		TextLayout tl = TextLayout.createCoded(text, action);
		if (icon >= 0) {
			tl.addIcon(icon);
		}
		if (label != null) {
			tl.addWrapped(label, 0, 6);
		}
		if (text != null) {
			int pos;
			// Text after an embedded NUL character is not shown.
			tl.addString((pos = text.indexOf(0)) < 0 ? text : StringUtil.substringTo(text, pos));
		}
		tl.setData(data);
		return addItem(tl);
	}

	/**
	 * Narrows the width to the widest item plus 4 and never widens it.
	 */
	private void recalcBounds() {
		int maxWidth = 0;
		Enumeration en = items.elements();
		for (; en.hasMoreElements();) {
			maxWidth = TextUtils.max(maxWidth, ((TextLayout) en.nextElement()).measureWidth());
		}
		width = TextUtils.min(width, maxWidth + 4);
		layoutMetrics();
	}

	/**
	 * Matches on the item label with equals; a null value or no match gives -1.
	 */
	public final int indexOfItem(String value) {
		MainController.onShow();
		if (value != null) {
			int i = 0;
			Enumeration en = items.elements();
			while (en.hasMoreElements()) {
				TextLayout tl = (TextLayout) en.nextElement();
				if (value.equals(tl.label)) {
					return i;
				}
				i++;
			}
			return -1;
		}
		return -1;
	}

	public final TextLayout findItem(String value) {
		MainController.onShow();
		if (value != null) {
			Enumeration en = items.elements();
			while (en.hasMoreElements()) {
				TextLayout tl = (TextLayout) en.nextElement();
				if (value.equals(tl.label)) {
					return tl;
				}
			}
			return null;
		}
		return null;
	}

	/**
	 * Leaves the selection unchanged when nothing matches.
	 */
	public final ScrollMenu selectByName(String value) {
		MainController.onShow();
		if (value != null) {
			int i = 0;
			Enumeration en = items.elements();
			while (en.hasMoreElements()) {
				TextLayout tl = (TextLayout) en.nextElement();
				if (value.equals(tl.label)) {
					selected = i;
					return this;
				}
				i++;
			}
			return this;
		} else {
			return this;
		}
	}

	/**
	 * Copies the items in reverse and then re-adds them from the copy's end, so the original order
	 * is kept while positions and contentHeight are rebuilt for the current viewWidth.
	 */
	public final void rebuildItems() {
		Vector reversed = StreamSession.borrowVector();
		int i = items.size();
		while (--i >= 0) {
			reversed.addElement(items.elementAt(i));
		}
		items.removeAllElements();
		itemPositions[0] = 0;
		contentHeight = 0;
		i = reversed.size();
		while (--i >= 0) {
			addItem((TextLayout) reversed.elementAt(i));
		}
		StreamSession.returnVector(reversed);
	}

	/**
	 * Both label widths are measured with painter 1, the same font that paintSoftKeys draws them
	 * in.
	 */
	public final void setKeyLabels(String leftLabel, String rightLabel) {
		MainController.onShow();
		MainController.onShow();
		Painter painter = GlobalState.getPainter(1);
		leftKeyLabel = leftLabel;
		int leftWidth = painter.textWidth(leftLabel);
		rightKeyLabel = rightLabel;
		keyLabelsWidth = TextUtils.max(leftWidth, painter.textWidth(rightLabel)) << 1;
	}

	/** Replaces the window's heading line (the first, unselectable item that createWindow adds). */
	public final ScrollMenu setTitle(String text) {
		// Replaces the first item only when it is unselectable, and relays all items afterwards.
		if (items.size() > 0 && !((TextLayout) items.firstElement()).isSelectable()) {
			items.setElementAt(TextLayout.createEmpty().addWrapped(text, 1, 0), 0);
			rebuildItems();
		}
		return this;
	}

	/**
	 * Changes only the labels; the key codes stay as they were.
	 */
	public final ScrollMenu withBackLabel() {
		return setSoftKeys(GlobalState.getText(934), GlobalState.getText(946), leftKeyCode, rightKeyCode, fireCode);
	}

	public final int getRightX() {
		return originX + width;
	}

	/**
	 * Selection 0 or -1 both give the window's top edge.
	 */
	public final int getSelectedOffsetY() {
		int base = 0;
		if (selected > 0) {
			base = getItemY(selected);
		}
		return originY + base;
	}

	public final ScrollMenu setOrigin(int x, int y) {
		originX = x;
		originY = y;
		return this;
	}

	/**
	 * Every press arms dragging and clears the drag anchor, so a later handleDrag or handleRelease
	 * has a state to work from.
	 */
	public final boolean handlePress(int x, int y) {
		dragging = true;
		dragX = 0;
		dragY = 0;
		int localX = x - originX;
		int localY = y - originY;
		boolean inside = localX >= 0 && localX < 0 + viewWidth && localY >= bodyTop && localY < bodyTop
				+ viewHeight;
		// A press outside the body closes the window through the right soft key, except in modes
		// 0, 1 and 12 and when the top window is kind 41 or 193; the press is consumed in both
		// cases.
		if (!inside && mode != 0 && mode != 1 && mode != 12) {
			if (WindowManager.topWindow().kind != 41
					&& WindowManager.topWindow().kind != 193) {
				ActionRouter.handleRightSoftKey();
			}
			Action.redrawPending = true;
			return true;
		}
		return false;
	}

}
