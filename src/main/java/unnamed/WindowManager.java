package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Static helpers for the window stack kept in global slot 1150: building
 * windows from resource templates, pushing and closing them, positioning
 * and painting.
 */
public abstract class WindowManager {

	/**
	 * Replaces the window stack with a fresh vector, then
	 * {@link #layoutAll() re-derives the painters}.
	 */
	public static final void resetWindows() {
		GlobalState.setSlot(1150, StreamSession.borrowVector());
		layoutAll();
	}

	/**
	 * Creates the painters for the current setting in slot 73, stores them
	 * and their font heights in global slots, and rebuilds every stacked
	 * window.
	 */
	public static final void layoutAll() {
		int sizeSetting = GlobalState.getInt(73);
		// Setting 0 selects small, 1 medium, and any other value large.
		int fontSize = sizeSetting == 0 ? Font.SIZE_SMALL : (sizeSetting == 1 ? Font.SIZE_MEDIUM : Font.SIZE_LARGE);
		Painter plainPainter;
		GlobalState.setSlot(1151, plainPainter = new Painter(Font.STYLE_PLAIN, fontSize));
		Painter boldPainter;
		GlobalState.setSlot(1152, boldPainter = new Painter(Font.STYLE_BOLD, fontSize));

		// Italic painter only when flag 70 is set; otherwise the plain one is reused.
		Painter italicPainter = GlobalState.isSet(70) ? new Painter(Font.STYLE_ITALIC, fontSize) : plainPainter;

		GlobalState.setSlot(1153, italicPainter);
		GlobalState.setSlot(1154, plainPainter);
		GlobalState.setSlot(1155, plainPainter);

		GlobalState.setSlot(1156, boldPainter);

		int plainHeight = plainPainter.font.getHeight();
		GlobalState.setInt(1294, plainHeight);
		GlobalState.setInt(1297, plainHeight);
		GlobalState.setInt(1298, plainHeight);
		int boldHeight = boldPainter.font.getHeight();
		GlobalState.setInt(1299, boldHeight);
		GlobalState.setInt(1295, boldHeight);
		int italicHeight = italicPainter.font.getHeight();
		GlobalState.setInt(1296, italicHeight);

		Vector stack;
		// Windows are rebuilt top-down, only after every painter and height slot above is stored.
		int index = TextUtils.sizeOrZero(stack = GlobalState.getVector(1150));
		while (--index >= 0) {
			((ScrollMenu) stack.elementAt(index)).rebuildItems();
		}
	}

	/**
	 * The top-most window on the stack, or {@code null} if empty.
	 */
	public static final ScrollMenu topWindow() {
		Vector v;
		if ((v = GlobalState.getVector(1150)).isEmpty()) {
			return null;
		}
		return (ScrollMenu) v.lastElement();
	}

	/**
	 * Selected text of the top window, or {@code null} when the stack is empty.
	 */
	public static final String topSelectedText() {
		if (GlobalState.getVector(1150).size() > 0) {
			return topWindow().getSelectedText();
		}
		return null;
	}

	/**
	 * Selected code of the top window, or {@code 200} when empty.
	 */
	public static final int topSelectedCode() {
		if (GlobalState.getVector(1150).size() > 0) {
			return topWindow().getSelectedCode();
		}
		// 200 is returned in place of a code when no window is open.
		return 200;
	}

	/**
	 * Selected item of the top window, or {@code null} when the stack is empty.
	 */
	public static final TextLayout topSelectedItem() {
		if (GlobalState.getVector(1150).size() > 0) {
			return topWindow().getSelectedItem();
		}
		return null;
	}

	/**
	 * The top window's focused item ({@link ScrollMenu#getFocusedItem()}), or {@code null} when the stack is empty.
	 */
	public static final TextLayout topFocusedItem() {
		if (GlobalState.getVector(1150).size() > 0) {
			return topWindow().getFocusedItem();
		}
		return null;
	}

	/**
	 * Number of windows currently on the stack.
	 */
	public static final int windowCount() {
		return GlobalState.getVector(1150).size();
	}

	/**
	 * Passes the top window's soft-key labels to the
	 * screen's commands unless flag 71 is set.
	 */
	public static final void showTopSoftKeys() {
		ScrollMenu top;
		// With flag 71 set, labels are not passed on; taps below the window area go through
		// pressSoftKeyBar instead.
		if (!GlobalState.isSet(71) && null != (top = topWindow())) {
			GlobalState.getScreen().setScreen(top.leftKeyLabel, top.rightKeyLabel);
		}
	}

	/**
	 * Paints the stack from the top-most window with {@code originY == 0}
	 * (else from the bottom one) upward; the backdrop is drawn just before the top window.
	 */
	public static final void paintAll(Painter painter) {
		Vector stack;
		int n;
		if ((n = TextUtils.sizeOrZero(stack = GlobalState.getVector(1150))) > 0) {
			int i = n;
			// The scan stops at index 0 even when that window is offset, so painting then starts
			// from the bottom window. With nothing stacked, nothing is painted, not even the
			// background.
			while (--i > 0 && ((ScrollMenu) stack.elementAt(i)).originY != 0) {
				// find the top-most window with originY == 0
			}

			int screenW = GlobalState.getInt(1382);
			int screenH = GlobalState.getInt(1383);
			painter.setClip(0, 0, screenW, screenH);

			boolean drewBackground = drawBackground(painter);
			if (!drewBackground) {
				painter.setPaletteColor(48); // background colour
				painter.fillRect(0, 0, screenW, screenH);
			}

			for (; i < n; ++i) {
				boolean isTop = i == n - 1;
				if (isTop) {
					fillBackdrop(painter);
				}
				((ScrollMenu) stack.elementAt(i)).paint(painter, isTop, drewBackground);
				// The clip is reset after each window so the next one starts with the full canvas
				// clip.
				painter.setClip(0, 0, screenW, screenH);
			}
			return;
		}
	}

	/**
	 * Draws the cached background image when enabled. Returns true when the
	 * image was painted; false when disabled, absent or drawing failed.
	 */
	private static final boolean drawBackground(Painter painter) {
		if (!StringUtil.hasBackgroundImage()) {
			return false;
		}
		try {
			Image bg = GlobalState.getImage();
			if (bg == null) {
				return false;
			}
			painter.graphics.drawImage(bg, 0, 0, Graphics.TOP | Graphics.LEFT);
			return true;
		} catch (Throwable t) {
			return false;
		}
	}

	/**
	 * Pop the top window — i.e. call its cleanup hook and remove it
	 * from the stack.
	 */
	public static final void popWindow() {
		Vector stack;
		// Precondition: the stack is not empty. On an empty stack top is -1 and elementAt throws.
		int top = TextUtils.sizeOrZero(stack = GlobalState.getVector(1150)) - 1;
		((ScrollMenu) stack.elementAt(top)).release();
		stack.removeElementAt(top);
		TextUtils.trimIfEmpty(stack);
	}

	/**
	 * Replace the entire stack with a single new top window, closing every
	 * window on it first.
	 */
	public static final void replaceStack(ScrollMenu win) {
		Vector stack = GlobalState.getVector(1150);
		// This loop ends only if each closeTopWindow call shrinks this same vector.
		while (stack.size() > 0) {
			ActionRouter.closeTopWindow();
		}
		stack.addElement(win);
	}

	/**
	 * Pushes a window: closes conflicting windows, positions the new one by
	 * its mode and keeps a kind 137 / 63 top window above it.
	 */
	public static final void addWindow(ScrollMenu win) {
		ScrollMenu oldTop;
		ScrollMenu keptOnTop = null;
		Vector stack;
		int last;
		if ((last = TextUtils.sizeOrZero(stack = GlobalState.getVector(1150)) - 1) >= 0) {
			oldTop = (ScrollMenu) stack.elementAt(last);
		} else {
			oldTop = null;
		}

		// A top window of kind 137 or 63 is taken off and put back above the new one.
		if ((oldTop != null && oldTop.kind == 137) || (oldTop != null && oldTop.kind == 63)) {
			keptOnTop = oldTop;
			// The kept window is taken off before any closing runs, so it escapes the closes below
			// and is pushed back last, above the new window.
			TextUtils.removeIfPresent(stack, keptOnTop);
		}

		// Unless kind 112, close everything from the first window of the
		// same kind upward.
		int kind;
		if ((kind = win.kind) != 112) {
			int cut = stack.size();
			// The loop bound drops to the match index, so this finds the first window of that
			// kind. Every window from there upward is closed.
			for (int i = 0; i < cut; ++i) {
				if (((ScrollMenu) stack.elementAt(i)).kind == kind) {
					cut = i;
				}
			}
			while (stack.size() > cut) {
				ActionRouter.closeTopWindow();
			}
		}

		// Position based on mode.
		int mode;
		// Mask 0xd9c has bits 2, 3, 4, 7, 8, 10 and 11 set. These are the same modes createWindow
		// sizes at nine tenths of the screen.
		if ((1 << (mode = win.mode) & 0xd9c) != 0) {
			win.fitHeight();
		}

		int width = win.width;
		int height = win.height;
		int spareX = GlobalState.getInt(1382) - width;
		int spareY = GlobalState.getWindowAreaHeight() - height;
		switch (mode) {
			case 10:
				ScrollMenu top;
				// Mode 10 anchors at the current top window's right edge and selected row, clamped
				// to fit. It reads the stack before the mode-7 closes below run.
				if ((top = topWindow()) != null) {
					int tx = top.getRightX();
					int ty = top.getSelectedOffsetY();
					if (tx + win.width > GlobalState.getInt(1382)) {
						tx = GlobalState.getInt(1382) - win.width;
					}
					if (ty + win.height > GlobalState.getWindowAreaHeight()) {
						ty = GlobalState.getWindowAreaHeight() - win.height;
					}
					win.setOrigin(tx, ty);
					break;
				}
				// without a top window, centre it
			case 2:
			case 7:
			case 8:
				// An arithmetic shift halves the spare space; e.g. width 240 and window 216 give x
				// = 12. It stays negative when the window is larger than the area.
				win.setOrigin(spareX >> 1, spareY >> 1);
				break;
			case 3:
				win.setOrigin(0, spareY);
				break;
			case 4:
				win.setOrigin(spareX, spareY);
				break;
			default:
				break;
		}

		// Close everything from the first mode-7 window upward.
		int cut = stack.size();
		for (int i = 0; i < cut; ++i) {
			if (((ScrollMenu) stack.elementAt(i)).mode == 7) {
				cut = i;
			}
		}
		while (stack.size() > cut) {
			ActionRouter.closeTopWindow();
		}

		// Scrolled only after positioning and after the closes, just before the push.
		win.scrollToSelected();
		stack.addElement(win);
		if (keptOnTop != null) {
			stack.addElement(keptOnTop);
		}
	}

	/**
	 * Replaces the stack with the window built from template 2990.
	 */
	public static final void closeAll() {
		replaceStack(createWindow(2990));
	}

	/**
	 * Linear scan of the stack for a window of the given kind.
	 */
	public static final boolean hasWindow(int kind) {
		Vector stack;
		int i = TextUtils.sizeOrZero(stack = GlobalState.getVector(1150));
		while (--i >= 0) {
			if (((ScrollMenu) stack.elementAt(i)).kind == kind) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Whether the stack holds a window of mode 7 or 8, or one marked modal.
	 */
	public static final boolean hasModalWindow() {
		Vector stack;
		int i = TextUtils.sizeOrZero(stack = GlobalState.getVector(1150));
		while (--i >= 0) {
			int mode;
			// Windows of mode 7 or 8 count as modal even without the modal field set.
			if ((mode = ((ScrollMenu) stack.elementAt(i)).mode) == 8 || mode == 7 || ((ScrollMenu) stack.elementAt(i)).modal) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Half of the amount by which the font height in slot 1294 exceeds 16,
	 * never negative: the y offset that centres a 16-pixel icon on a line.
	 */
	public static final int iconOffsetY() {
		// Subtraction binds before the shift. Height 20 gives 2; height 12 gives -2, clamped to 0.
		return TextUtils.max(0, GlobalState.getInt(1294) - 16 >> 1);
	}

	/**
	 * When flags 66 and 1389 are set, covers the canvas with a translucent
	 * white overlay before the top window is drawn.
	 */
	private static final void fillBackdrop(Painter painter) {
		if (!GlobalState.isSet(66)) {
			return;
		}
		if (!GlobalState.isSet(1389)) {
			return;
		}
		int w = GlobalState.getInt(1382);
		int[] row = new int[w];
		// The row is filled once and reused for every line; drawRGB blends it because processAlpha
		// is true.
		int tint = 0x78FFFFFF; // white, alpha 0x78
		for (int x = w - 1; x >= 0; --x) {
			row[x] = tint;
		}
		// One drawRGB per row keeps the buffer a single row long.
		Graphics gfx = painter.graphics;
		int h = GlobalState.getWindowAreaHeight();
		for (int y = h - 1; y >= 0; --y) {
			gfx.drawRGB(row, 0, w, 0, y, w, 1, true);
		}
	}

	/**
	 * When flag 1396 is set, makes a plain object the next display (shown as
	 * none, which sends the program to the background) and returns 0;
	 * otherwise returns {@link CommandDispatcher#handleError(int)} for 370.
	 */
	public static final int minimize() {
		if (GlobalState.isSet(1396)) {
			GlobalState.setPendingScreen(new Object());
			return 0;
		}
		return CommandDispatcher.handleError(370);
	}

	/**
	 * Builds a window from the template starting at global index
	 * {@code template}: header values, an optional title item, then
	 * {@code count} element records.
	 */
	public static final ScrollMenu createWindow(int template) {
		// Header of ten words, all read in order: title text id, kind, flags (bit 4 busy, low 4
		// bits mode), title icon style, left and right label ids, left, right and fire codes, and
		// element count. For template 2990 the first element is at 3000.
		int cur = template;
		String title = TextUtils.nullToEmpty(GlobalState.getText(GlobalState.getInt(cur++)));
		int kind = GlobalState.getInt(cur++);
		int flags = GlobalState.getInt(cur++);
		boolean busy = (flags & 16) != 0;
		int mode = flags & 15;
		int titleStyle = GlobalState.getInt(cur++);
		int leftLabel = GlobalState.getInt(cur++);
		int rightLabel = GlobalState.getInt(cur++);
		int leftCode = GlobalState.getInt(cur++);
		int rightCode = GlobalState.getInt(cur++);
		int fireCode = GlobalState.getInt(cur++);
		int count = GlobalState.getInt(cur++);
		int screenW = GlobalState.getInt(1382);
		// Nine tenths of the area, rounded down by integer division; e.g. 240 wide gives 216.
		int vw = screenW * 9 / 10;
		int screenH = GlobalState.getWindowAreaHeight();
		int vh = screenH * 9 / 10;
		ScrollMenu menu = null;
		switch (mode) {
			case 0:
			case 1:
				menu = new ScrollMenu(0, kind, screenW, screenH, true);
				break;
			case 2:
			case 3:
			case 4:
			case 10:
			case 11:
				menu = new ScrollMenu(0, kind, vw, vh, true);
				break;
			case 5:
			case 9:
				menu = new ScrollMenu(0, kind, screenW, screenH, false);
				break;
			case 6:
			case 12:
				menu = new ScrollMenu(1, kind, screenW, screenH, true);
				break;
			case 7:
			case 8:
				menu = new ScrollMenu(0, kind, vw, vh, false);
				break;
		}
		if (menu != null) {
			menu.mode = mode;
		}
		// Modes 2, 3, 4, 8, 10 and 11 get no title row. Mode 7 shows the title as a link.
		if (mode != 3 && mode != 4 && mode != 2 && mode != 11 && mode != 10 && mode != 8) {
			if (mode != 7) {
				menu.addItem(TextLayout.createEmpty().addIcon(titleStyle).addWrapped(title, 1, 0));
			} else {
				menu.addItem(TextLayout.createRaw(title).addLink(title));
			}
		}
		menu.busy = busy;
		menu.template = template;

		for (int i = 0; i < count; ++i) {
			cur = readElement(menu, cur, kind);
		}
		// A label id of 0 or less means no label.
		return menu.setSoftKeys(leftLabel > 0 ? GlobalState.getText(leftLabel) : null, rightLabel > 0 ? GlobalState.getText(rightLabel) : null, leftCode, rightCode, fireCode);
	}

	/**
	 * When flag 71 is set and the press is below the canvas height, fires
	 * {@link ActionRouter#handleLeftSoftKey} on a left-half tap and
	 * {@link ActionRouter#handleRightSoftKey} on a right-half tap.
	 *
	 * @return {@code true} when the press was consumed; {@code false} when
	 *         the caller should keep processing the event.
	 */
	public static final boolean pressSoftKeyBar(int x, int y) {
		if (!GlobalState.isSet(71)) {
			return false;
		}
		// Only presses strictly below the window area count. The split is at half the screen
		// width.
		if (y <= GlobalState.getWindowAreaHeight()) {
			return false;
		}
		if (x < (GlobalState.getInt(1382) >> 1)) {
			ActionRouter.handleLeftSoftKey();
		} else {
			ActionRouter.handleRightSoftKey();
		}
		return true;
	}

	/**
	 * Sized like the mode 2 template windows (nine tenths of the area), set to mode 2 and marked
	 * busy.
	 */
	public static final ScrollMenu createDialog(int kind) {
		ScrollMenu menu = new ScrollMenu(0, kind, GlobalState.getInt(1382) * 9 / 10, GlobalState.getWindowAreaHeight() * 9 / 10, true);
		menu.mode = 2;
		menu.busy = true;
		return menu;
	}

	/**
	 * True when any window above the bottom one has a mode other than 1 and originY 0. Index 0 is
	 * never checked, so a single window gives false.
	 */
	public static final boolean isTopVisible() {
		Vector stack;
		int index = (stack = GlobalState.getVector(1150)).size();
		while (--index > 0) {
			ScrollMenu top = (ScrollMenu) stack.elementAt(index);
			if (top.mode == 1) {
				continue;
			}
			if (top.originY != 0) {
				continue;
			}
			return true;
		}
		return false;
	}

	private static final int readItem(ScrollMenu menu, int pos, boolean bold, boolean boldFromFlag) {
		boolean useBold;
		if (boldFromFlag) {
			int flag = GlobalState.getInt(pos++);
			useBold = GlobalState.isSet(flag);
		} else {
			useBold = bold;
		}
		int action = GlobalState.getInt(pos++);
		int icon = GlobalState.getInt(pos++);
		int textId = GlobalState.getInt(pos++);
		if (useBold) {
			menu.addArrowItem(icon, textId, action);
		} else {
			menu.addFromResource(icon, textId, action);
		}
		return pos;
	}

	private static final int readLabel(ScrollMenu menu, int pos) {
		TextLayout buffer = TextLayout.createEmpty();
		int labelId = GlobalState.getInt(pos++);
		String label = TextUtils.nullToEmpty(GlobalState.getText(labelId));
		// A space is appended to the label before the value.
		TextLayout render = buffer.addWrapped(StreamSession.releaseString(StreamSession.borrowStringBuffer().append(label).append(' ')), 0, 0);
		int valueId = GlobalState.getInt(pos++);
		String value = TextUtils.nullToEmpty(GlobalState.getText(valueId));
		// The value row, in style 6, is added only when the value is non-empty.
		if (!StringUtil.isEmpty(value)) {
			render.addWrapped(value, 0, 6);
		}
		menu.addItem(render);
		return pos;
	}

	private static final int readCheckbox(ScrollMenu menu, int pos) {
		int textId = GlobalState.getInt(pos++);
		String text = TextUtils.nullToEmpty(GlobalState.getText(textId));
		int flagSlot = GlobalState.getInt(pos++);
		boolean checked = GlobalState.isSet(flagSlot);
		TextLayout checkbox = TextLayout.createToggle(text, checked);
		menu.addItem(checkbox);
		return pos;
	}

	private static final int readChooser(ScrollMenu menu, int pos) {
		int titleId = GlobalState.getInt(pos++);
		String title = TextUtils.nullToEmpty(GlobalState.getText(titleId));
		int optionsId = GlobalState.getInt(pos++);
		String options = TextUtils.nullToEmpty(GlobalState.getText(optionsId));
		// Options are stored as one text separated by NUL characters.
		Vector items = TextUtils.splitByChar(options, '\0');
		int selectedSlot = GlobalState.getInt(pos++);
		int selected = GlobalState.getInt(selectedSlot);
		TextLayout line = TextLayout.createOptions(items, selected, title);
		menu.addItem(line);
		return pos;
	}

	private static final int readTextLine(ScrollMenu menu, int pos) {
		TextLayout line = TextLayout.createEmpty();
		int textId = GlobalState.getInt(pos++);
		String text = TextUtils.nullToEmpty(GlobalState.getText(textId));
		TextLayout render = line;
		if (menu.mode != 2 && menu.mode != 3 && menu.mode != 4 && menu.mode != 10 && menu.mode != 11 && menu.mode != 8 && menu.mode != 7) {
			render = render.addWrapped(text, 1, 0);
		} else {
			render = render.setRightMargin(0).addLink(text);
		}
		menu.addItem(render);
		return pos;
	}

	private static final int readField(ScrollMenu menu, int pos, int kind) {
		Object label;
		// For kind 49 the label is the raw slot value, not a text lookup.
		if (kind == 49) {
			label = GlobalState.getValue(pos++);
		} else {
			int labelId = GlobalState.getInt(pos++);
			label = TextUtils.nullToEmpty(GlobalState.getText(labelId));
		}
		int maxSize = GlobalState.getInt(pos++);
		int promptId = GlobalState.getInt(pos++);
		String prompt = TextUtils.nullToEmpty(GlobalState.getText(promptId));
		int constraints = GlobalState.getInt(pos++);
		String value;
		// Numeric fields (constraints 2) skip three words, then read the value from an int slot.
		// Other fields read it from a text slot.
		if (constraints == 2) {
			pos += 3;
			int intSlot = GlobalState.getInt(pos++);
			value = TextUtils.intToString(GlobalState.getInt(intSlot));
		} else {
			int textSlot = GlobalState.getInt(pos++);
			value = TextUtils.nullToEmpty(GlobalState.getText(textSlot));
		}
		TextLayout item = TextLayout.createField(label, value, maxSize, constraints, prompt);
		menu.addItem(item);
		return pos;
	}

	private static final int readPlainLine(ScrollMenu menu, int pos) {
		int textId = GlobalState.getInt(pos++);
		String text = TextUtils.nullToEmpty(GlobalState.getText(textId));
		TextLayout line = TextLayout.createEmpty();
		if (menu.mode != 8 && menu.mode != 7) {
			line = line.addString(text);
		} else {
			line = line.addLink(text);
		}
		menu.addItem(line);
		return pos;
	}

	private static final int readItemIfSet(ScrollMenu menu, int pos, boolean bold) {
		int flagSlot = GlobalState.getInt(pos++);
		boolean set = GlobalState.isSet(flagSlot);
		return readItemIf(set, menu, pos, bold);
	}

	private static final int readItemUnlessSet(ScrollMenu menu, int pos, boolean bold) {
		int flagSlot = GlobalState.getInt(pos++);
		boolean set = GlobalState.isSet(flagSlot);
		return readItemIf(!set, menu, pos, bold);
	}

	private static final int readItemIf(boolean shown, ScrollMenu menu, int pos, boolean bold) {
		// All three words are read even when the item is hidden, so the cursor stays aligned with
		// the next record.
		int action = GlobalState.getInt(pos++);
		int icon = GlobalState.getInt(pos++);
		int textId = GlobalState.getInt(pos++);
		if (shown) {
			if (bold) {
				menu.addArrowItem(icon, textId, action);
			} else {
				menu.addFromResource(icon, textId, action);
			}
		}
		return pos;
	}

	private static final int readFileRow(ScrollMenu menu, int pos) {
		int labelId = GlobalState.getInt(pos++);
		String label = TextUtils.nullToEmpty(GlobalState.getText(labelId));
		int nameId = GlobalState.getInt(pos++);
		String name = TextUtils.nullToEmpty(GlobalState.getText(nameId));
		int valueId = GlobalState.getInt(pos++);
		String value = TextUtils.nullToEmpty(GlobalState.getText(valueId));
		TextLayout item = TextLayout.createPair(label, name, value);
		menu.addItem(item);
		return pos;
	}

	private static final int readRichText(ScrollMenu menu, int pos) {
		int textId = GlobalState.getInt(pos);
		String text = TextUtils.nullToEmpty(GlobalState.getText(textId));
		TextLayout item = TextLayout.createRichText(text);
		menu.addItem(item);
		// The position is read without advancing, so the single word is consumed here.
		return pos + 1;
	}

	private static final int readIcon(ScrollMenu menu, int pos) {
		int imageSlot = GlobalState.getInt(pos);
		menu.addItem(TextLayout.createCanvasItem(new Painter((Image) GlobalState.getSlot(imageSlot))));
		return pos + 1;
	}

	private static final int readInclude(ScrollMenu menu, int pos, int kind) {
		int address = GlobalState.getInt(pos);
		readElement(menu, address, kind);
		return pos + 1;
	}

	private static final int readElement(ScrollMenu menu, int pos, int kind) {
		// Type word: bit 6 is bold, bit 5 takes bold from a flag (item records only), and the low
		// 5 bits select the record.
		int type = GlobalState.getInt(pos++);
		boolean bold = (type & 64) != 0;
		boolean boldFromFlag = (type & 32) != 0;
		switch (type & 31) {
			case 0:
				return readItem(menu, pos, bold, boldFromFlag);
			case 1:
				return readLabel(menu, pos);
			case 2:
				return readCheckbox(menu, pos);
			case 3:
				return readChooser(menu, pos);
			case 4:
				return readTextLine(menu, pos);
			case 5:
				return readField(menu, pos, kind);
			case 6:
				return readPlainLine(menu, pos);
			case 7:
				return readItemIfSet(menu, pos, bold);
			case 8:
				return readItemUnlessSet(menu, pos, bold);
			case 9:
				return readFileRow(menu, pos);
			case 10:
				return readRichText(menu, pos);
			case 11:
				return readIcon(menu, pos);
			case 12:
				// Skip record: the count is relative to the word after the type. A type at 100
				// with 5 at 101 resumes at 106.
				return pos + GlobalState.getInt(pos);
			case 15:
				return 0;
			default:
				// Unlisted types include one record at the stored address. That record's end
				// position is ignored and reading continues after the address word.
				return readInclude(menu, pos, kind);
		}
	}

}
