/*
 * Builds and draws one menu row as a flat list of elements: styled text runs, icons, boxes, colour
 * rules, and two sentinel objects for line breaks and right alignment. Factory methods pick a row
 * type and fill the list through the add methods, which split text at spaces, newlines and
 * emoticon strings and record each element's size. layout then gives every element an x and y for
 * a given width, wrapping when an element would overflow, and draw paints the elements at those
 * positions. execute acts on a selection according to the row type, while data holds that type's
 * state, such as a toggle's Boolean or a field's settings array.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.TextField;

public final class TextLayout {
	
	/**
	 * Row kind set by the factory; execute, isSelectable, layout and draw branch on it, e.g. 11 is
	 * a picture row and 15 opens a field editor.
	 */
	public final int type;
	public String label;
	/**
	 * Sum of the widths of all elements appended through addRaw, i.e. the unwrapped single-line
	 * width; getPreferredWidth uses it.
	 */
	private int width;
	private int leftMargin;
	private int rightMargin;
	public int code;
	public Object data;
	/**
	 * Tallest element seen by addRaw, until layout recomputes it as the sum of line heights.
	 */
	private int height;
	/**
	 * draw paints a gradient only when both ends are nonzero; setBackground sets both to the same
	 * colour.
	 */
	private int backgroundFrom;
	private int backgroundTo;
	/**
	 * When nonzero, layout never wraps and getPreferredWidth returns this value.
	 */
	private int explicitWidth;
	private Vector elements;
	// element i has its x at (i << 1) + 1 and its y at (i << 1) + 2
	private int[] elementPositions;
	/**
	 * Index of the icon that toggleMark flips, or -1 for none.
	 */
	private int markIndex;
	public boolean dirty;
	public boolean opensOnRight;
	public boolean measured;
	/**
	 * Compared by identity, so only the object made by initRightAlignMark counts as a mark.
	 */
	private static Object rightAlignMark;
	
	public static final void initRightAlignMark() {
		rightAlignMark = new Object();
	}
	
	private static final boolean isRightAlignMark(Object object) {
		return object == rightAlignMark;
	}
	
	/**
	 * Line breaks are the shared object in global slot 1247, also compared by identity.
	 */
	private static final boolean isLineBreak(Object object) {
		return object == GlobalState.getSlot(1247);
	}
	
	private static final boolean isInteger(Object object) {
		return object instanceof Integer;
	}
	
	private static final boolean isSpecial(Object object) {
		return isLineBreak(object) || isRightAlignMark(object);
	}
	
	/**
	 * Adds count references to one Integer colour and, unlike addRaw, no position pair. In layout
	 * each Integer starts a line one pixel tall, so addRepeated(50, 0) adds about 50 pixels of
	 * blank height; draw paints a rule only for nonzero colours.
	 */
	public final TextLayout addRepeated(int count, int color) {
		Integer box = CommandDispatcher.integerOf(color);
		while(--count >= 0)
			elements.addElement(box);
		return this;
	}
	
	/**
	 * Margins start at 5 and code at 200; the 16-int position array is replaced whenever
	 * appendPair returns a new one.
	 */
	private TextLayout(int type, String label) {
		markIndex = -1;
		leftMargin = 5;
		rightMargin = 5;
		MainController.assertReady();
		this.type = type;
		elements = StreamSession.borrowVector();
		elementPositions = new int[16];
		this.label = label;
		code = 200;
	}
	
	private TextLayout(String text, int code) {
		this(1, text);
		MainController.assertReady();
		this.code = code;
	}
	
	/**
	 * Resetting slot 0 restarts the position pairs from element 0.
	 */
	public final TextLayout clear() {
		elements.removeAllElements();
		elementPositions[0] = 0;
		height = 0;
		width = 0;
		return this;
	}
	
	private void setElementAt(int index, Object object) {
		MainController.assertValid();
		elements.setElementAt(object, index);
	}
	
	/**
	 * Only type 0 rows, from createRaw and createEmpty, are not selectable.
	 */
	public final boolean isSelectable() {
		return type != 0;
	}
	
	public static final TextLayout createDefault() {
		return new TextLayout(1, GlobalState.getText(934));
	}

	public static final TextLayout createText(String text) {
		MainController.assertReady();
		return new TextLayout(1, text);
	}
	
	public static final TextLayout createNamed(String name) {
		MainController.assertReady();
		return new TextLayout(13, name);
	}

	public static final TextLayout createCoded(String text, int code) {
		MainController.assertReady();
		return new TextLayout(text, code);
	}

	public static final TextLayout createRaw(String text) {
		MainController.assertReady();
		return new TextLayout(0, text);
	}
	
	public static final TextLayout createEmpty() {
		return new TextLayout(0, GlobalState.getEmptyText());
	}
	
	public static final TextLayout createBlank() {
		return new TextLayout(14, GlobalState.getEmptyText());
	}

	/**
	 * The right-align mark, icon 375 and the line break place the icon at the right edge; layout's
	 * block-width scan stops at that line break, so one must follow the mark. data stays null, so
	 * execute only refreshes.
	 */
	public static final TextLayout createTitle(String title) {
		MainController.assertReady();
		return new TextLayout(2, title)
			.addString(title)
			.addRightAlignMark()
			.addIcon(375)
			.addLineBreak();
	}

	/**
	 * execute negates the Boolean in data and swaps the icon, 25 showing true and 24 false.
	 */
	public static final TextLayout createToggle(String label, boolean state) {
		MainController.assertReady();
		return new TextLayout(2, label)
			.addString(label)
			.addRightAlignMark()
			.addIcon(state ? 25 : 24)
			.addLineBreak()
			.setData(CommandDispatcher.booleanOf(state));
	}

	/**
	 * title must be a String, used as the label, or an Integer icon number.
	 */
	public static final TextLayout createField(Object title, String text, int maxSize, int constraints, String prompt) {
		MainController.assertValid();
		MainController.assertReady();
		MainController.assertReady();
		String name;
		if(title instanceof String) {
			MainController.assertValid();
			name = (String)title;
		} else
			name = GlobalState.getEmptyText();
		return new TextLayout(15, name)
			.addField(title, text, CommandDispatcher.integerOf(maxSize), CommandDispatcher.integerOf(constraints), prompt);
	}

	/**
	 * Rebuilds the field from the array stored by addField, keeping title, maxSize, constraints
	 * and prompt but replacing the text.
	 */
	public final TextLayout withText(String text) {
		MainController.assertReady();
		Object[] data = (Object[])this.data;
		return clear().addField(data[4], text, data[1], data[2], data[3]);
	}
	
	/**
	 * True only when the title in slot 4 is a non-empty String; an icon title gives false.
	 */
	public final boolean hasTitleText() {
		Object data = ((Object[])this.data)[4];
		if(data instanceof String) {
			MainController.assertValid();
			return TextUtils.isNotEmpty((String)data);
		}
		return false;
	}
	
	/**
	 * Null or empty text shows a placeholder box. data becomes {text, maxSize, constraints,
	 * prompt, title}, the order that withText, hasTitleText and updateText read.
	 */
	private final TextLayout addField(Object title, String text, Object maxSize, Object constraints, Object prompt) {
		MainController.assertValid();
		MainController.assertReady();
		MainController.assertValid();
		MainController.assertValid();
		String shown = TextUtils.isNotEmpty(text) ? text : null;
		
		if(title instanceof String) { 
			// For a String title, label already holds it, since createField passed it to the
			// constructor.
			addString(TextUtils.addSpace(label));
		} else {
			MainController.assertValid();
			addIcon(((Integer)title).intValue());
		}
		
		MainController.assertValid();
		int constraintBits = ((Integer)constraints).intValue();
		
		if(null != shown) {
			// Only constraints exactly equal to TextField.PASSWORD are masked; PASSWORD combined
			// with other bits is shown as typed.
			addWrapped(constraintBits != TextField.PASSWORD ? shown : TextUtils.maskString(shown), 1, 0x07);
		} else {
			// Constraint value 4 gets a 0x8C tall box and, below, 50 blank rule lines; other
			// fields get a box of global height 1294.
			addBox(constraintBits == 4 ? 0x8C : GlobalState.getInt(1294));
		}
		
		if(constraintBits == 4)
			addRepeated(50, 0);
		
		return setData(TextUtils.objectArray(text, maxSize, constraints, prompt, title));
	}
	
	/**
	 * Null becomes empty and the text is interned before comparing with slot 0; only a change
	 * rebuilds the row and the menu items.
	 */
	public final void updateText(ScrollMenu menu, String text) {
		text = StringUtil.intern(TextUtils.nullToEmpty(text));
		if(!StringUtil.matchesValue(text, ((Object[])data)[0])) {
			withText(text);
			menu.rebuildItems();
		}
	}
	
	/**
	 * Copies the strings into an array, then returns the Vector to the StreamSession pool, so
	 * callers must not use it afterwards. selected must index that array; data becomes {Integer
	 * selected, items}.
	 */
	public final TextLayout addOptions(Vector options, int selected, String label) {
		MainController.assertValid();
		MainController.assertReady();
		String[] items = new String[options.size()];
		for(int i = items.length; --i >= 0;) {
			Object option = options.elementAt(i);
			MainController.assertValid();
			items[i] = (String)option;
		}
		StreamSession.returnVector(options);
		TextLayout layout = clear().addString(TextUtils.addSpace(label));
		String current = items[selected];
		MainController.assertReady();
		return layout
			.addWrapped(current, 1, 0x07)
			.addIcon(247)
			.setData(TextUtils.objectArray(CommandDispatcher.integerOf(selected), items));
	}

	public static final TextLayout createOptions(Vector options, int selected, String label) {
		MainController.assertValid();
		return new TextLayout(9, label).addOptions(options, selected, label);
	}
	
	/**
	 * data becomes {label, name, value}, which execute passes to openRequest. Without a value the
	 * row shows icon 221 then the name, or the label if the name is empty; with one, the value is
	 * followed by a right-aligned icon 221.
	 */
	public final TextLayout addLabeledValue(String label, String name, String value) {
		MainController.assertReady();
		MainController.assertReady();
		MainController.assertReady();

		clear().setData(TextUtils.stringArray(label, name, value));
		if(!TextUtils.isNotEmpty(value)) {
			return addIcon(221)
				.addWrapped(TextUtils.isNotEmpty(name) ? name : label, 1, 0x07);
		} else {
			return setRightMargin(5)
				.addWrapped(value, 1, 0x00)
				.addRightAlignMark()
				.addIcon(221)
				.addLineBreak();
		}
	}
	
	/**
	 * Appends what wrapText yields for global text 65585; layout's right-align scan relies on it
	 * producing a line-break element.
	 */
	private TextLayout addLineBreak() {
		return addString(GlobalState.getText(65585));
	}

	public static final TextLayout createPair(String label, String name, String value) {
		MainController.assertReady();
		MainController.assertReady();
		MainController.assertReady();
		return new TextLayout(4, null).addLabeledValue(label, name, value);
	}
	
	/**
	 * The display is cut at the first NUL character while data keeps the full string; empty or
	 * null text shows a box after icon 219.
	 */
	private TextLayout addText(String text) {
		MainController.assertReady();
		clear();
		addIcon(219);
		
		if(TextUtils.isNotEmpty(text)) {
			int index = text.indexOf(0);
			addWrapped(index < 0 ? text : StringUtil.substringTo(text, index), 1, 0x07);
		} else
			addBox(GlobalState.getInt(1294));
		return setData(text);
	}

	public static final TextLayout createRichText(String text) {
		MainController.assertReady();
		return new TextLayout(5, null).addText(text);
	}
	
	/**
	 * Size comes from the image plus 5 pixels of height; layout skips type 11 rows and draw paints
	 * only the image.
	 */
	public static final TextLayout createCanvasItem(Painter drawable) {
		TextLayout item = new TextLayout(11, GlobalState.getEmptyText()).setData(drawable);
		item.width = drawable.image.getWidth();
		item.height = drawable.image.getHeight() + 5;
		return item;
	}
	
	public final TextLayout setData(Object data) {
		MainController.assertValid();
		this.data = data;
		return this;
	}
	
	/**
	 * Returns -1 for types with no action, else 0. Type 15 opens a field command, 9 a choice menu,
	 * 4 a request from its {label, name, value} data when StringUtil.isSupported, and 5 only shows
	 * message 335.
	 */
	public final int execute(ScrollMenu menu) {
		if(type == 2) {
			if(null != data) {
				int i = 0;
				int j = TextUtils.sizeOrZero(elements);
				for(; i < j; i++) {
					Object value = elements.elementAt(i);
					if(value instanceof int[] && ((int[])value).length == 3)
						break;
				}
				// The first three-int element is replaced, so its recorded width and position stay
				// unchanged.
				setElementAt(i, encodeIcon(((Boolean)(data = CommandDispatcher.negate((Boolean)data))).booleanValue() ? 25 : 24));
			}
			StreamSession.refreshItem(this);
			return 0;
		} else if(type == 15) {
			new Command2(menu, this);
			return 0;
		} else if(type == 9) {
			UiActions.buildChoiceMenu(menu, this);
			return 0;
		} else if(type == 4) {
			if(StringUtil.isSupported()) {
				String[] data = (String[])this.data;
				StreamSession.openRequest(menu, this, data[0], data[1], null, data[2]);
			} else
				CommandDispatcher.showErrorMessage(TextUtils.nullToEmpty(GlobalState.getText(1256)).length() > 0 ? 333 : 334);
			return 0;
		} else if(type == 5)
			CommandDispatcher.showErrorMessage(335);
		else
			return -1;
		return 0;
	}
	
	/**
	 * A box is {16, height}: 18 pixels wide after widthOf's 2 pixel gap, and drawn from its x to
	 * near the right edge.
	 */
	private final TextLayout addBox(int height) {
		return addRaw(TextUtils.intArray(16, height));
	}
	
	public final TextLayout addIcon(int icon) {
		if(icon >= 0)
			return addRaw(encodeIcon(icon));
		return this;
	}
	
	/**
	 * markIndex is taken before the append, so it is the index the new icon receives.
	 */
	public final TextLayout addMark(int icon, boolean marked) {
		if(marked)
			markIndex = elements.size();
		if(icon >= 0)
			return addRaw(encodeIcon(icon));
		return this;
	}
	
	/**
	 * An icon entry is {rowHeight, 16, icon}; widthOf reads slot 0 plus 2, heightOf reads 16, and
	 * drawEntry recognises the three-int length.
	 */
	private static Object encodeIcon(int icon) {
		return TextUtils.intArray(Painter.getRowHeight(icon), 16, icon);
	}
	
	/**
	 * Links use font 1 and colour 0x2C; addString uses font 0 and colour 0.
	 */
	public final TextLayout addLink(String text) {
		MainController.assertReady();
		return addIconAndText(-1, text, 1, 0x2C);
	}
	
	public final TextLayout addString(String text) {
		MainController.assertReady();
		return addIconAndText(-1, text, 0, 0x00);
	}
	
	public final TextLayout addIconAndText(int icon, String text, int fontSize, int color) {
		MainController.assertReady();
		if(icon >= 0)
			addIcon(icon);
		return addWrapped(text, fontSize, color);
	}
	
	public final TextLayout addWrapped(String text, int font, int color) {
		MainController.assertReady();
		return addWrappedText(text, font, color, -1);
	}
	
	/**
	 * smileySet 0, 1 or 2 picks an emoticon table in wrapText, -1 none. The borrowed Vector goes
	 * back to the pool once its entries are added; null text adds nothing.
	 */
	public final TextLayout addWrappedText(String text, int font, int color, int smileySet) {
		MainController.assertReady();
		if(text != null) {
			Vector entries = wrapText(StreamSession.borrowVector(), text, 0, text.length(), font, color, smileySet);
			int j = TextUtils.sizeOrZero(entries);
			for(int i = 0; i < j; i++)
				addRaw(entries.elementAt(i));
			StreamSession.returnVector(entries);
		}
		return this;
	}
	
	/**
	 * Also resets the left margin to 5.
	 */
	public final TextLayout setRightMargin(int rightMargin) {
		leftMargin = 5;
		this.rightMargin = rightMargin;
		return this;
	}
	
	public final TextLayout addRightAlignMark() {
		elements.addElement(rightAlignMark);
		return this;
	}
	
	/**
	 * Records x as the running unwrapped width and y as 0; layout later rebuilds all positions.
	 */
	private TextLayout addRaw(Object object) {
		elements.addElement(object);
		elementPositions = CommandDispatcher.appendPair(elementPositions, width, 0);
		width += widthOf(object);
		int size = heightOf(object);
		if(height < size)
			height = size;
		return this;
	}
	
	/**
	 * Sentinels take no space; int[] entries add a 2 pixel gap to slot 0; any other element is
	 * read as a text entry {text, int[]} with its width in slot 0.
	 */
	private static int widthOf(Object object) {
		if(isSpecial(object))
			return 0;
		if(object instanceof int[])
			return ((int[])object)[0] + 2;
		return ((int[])((Object[])object)[1])[0];
	}
	
	private static int heightOf(Object object) {
		if(isSpecial(object))
			return 0;
		if(object instanceof int[])
			return ((int[])object)[1];
		return ((int[])((Object[])object)[1])[1];
	}
	
	// splits a run at punctuation, or else in halves, until each piece fits in 4/5 of the screen width
	private final void wrapSegment(Vector entries, String text, Painter drawable, int lineHeight, int start, int length, int fontSize, int color) {
		// Each pass emits the run and returns, splits it at a breakable character and returns, or
		// emits the first half and loops on the rest.
		while(true) {
			int current;
			// With a screen width of 240 the limit is (240 << 2) / 5 = 192, so a run measuring 192
			// or more is split.
			if((current = drawable.substringWidth(text, start, length)) < (GlobalState.getInt(1382) << 2) / 5) {
				// Text entry: {text, {width, lineHeight, start, length, font, color}}.
				entries.addElement(TextUtils.objectArray(text, TextUtils.intArray(current, lineHeight, start, length, fontSize, color)));
				return;
			}
			
			// Indexes stop at length - 2 so the second part is never empty; the breakable
			// character ends the first part, e.g. "foo,barbaz" becomes "foo," and "barbaz".
			for(current = 0; current < length - 1; current++) {
				if(isBreakable(text.charAt(start + current))) {
					wrapSegment(entries, text, drawable, lineHeight, start, current + 1, fontSize, color);
					wrapSegment(entries, text, drawable, lineHeight, start + current + 1, length - current - 1, fontSize, color);
					break;
				}
			}
			
			// current reaches length - 1 only when no breakable character was found, so the run is
			// halved.
			if(current != length - 1)
				return;
			int half = length >> 1;
			wrapSegment(entries, text, drawable, lineHeight, start, half, fontSize, color);
			length -= half;
			start += half;
		}
	}
	
	/**
	 * Space and printable ASCII punctuation, i.e. everything printable in ASCII except digits and
	 * letters.
	 */
	private static final boolean isBreakable(char ch) {
		return
			(ch >= 32 && ch <= 47) || 
			(ch >= 58 && ch <= 64) || 
			(ch >= 91 && ch <= 96) || 
			(ch >= 123 && ch <= 126);
	}
	
	/**
	 * Appends entries for text[start, end) and returns the Vector. An emoticon set finds the
	 * earliest match of any table string from start, wraps the text before it plainly, adds icon
	 * entry {16, 16, icon}, then handles the rest with the same set. indexOf scans past end, so a
	 * match at or beyond end counts as none.
	 */
	private final Vector wrapText(Vector entries, String text, int start, int end, int fontSize, int color, int smileySet) {
		String parsed;
		if(start < end) {
			int textIndex;
			int index;
			
			if(smileySet == 1) {
				textIndex = -1;
				int value = -1;
				// On equal indexes the earlier table string wins, since only a strictly smaller
				// index replaces the best.
				for(int current = 0; current < 43; current++)
					if(null != (parsed = GlobalState.getText(current + 1037)) && (index = text.indexOf(parsed, start)) >= 0 && ((index < textIndex || textIndex == -1))) {
						textIndex = index;
						value = current;
					}
				
				if(textIndex < 0 || textIndex >= end) {
					wrapText(entries, text, start, end, fontSize, color, -1);
					return entries;
				}
				
				wrapText(entries, text, start, textIndex, fontSize, color, -1);
				entries.addElement(TextUtils.intArray(16, 16, value + 110));
				wrapText(entries, text, textIndex + GlobalState.getText(value + 1037).length(), end, fontSize, color, 1);
				return entries;
			}
			
			if(smileySet == 2) {
				int current = -1;
				textIndex = -1;
				for(int idx = 0; idx < 37; idx++) {
					if(null != (parsed = GlobalState.getText(idx + 1080)) && (index = text.indexOf(parsed, start)) >= 0 && (index < current || current == -1)) {
						current = index;
						textIndex = idx;
					}
				}
				if(current < 0 || current >= end) {
					wrapText(entries, text, start, end, fontSize, color, -1);
					return entries;
				}
				
				wrapText(entries, text, start, current, fontSize, color, -1);
				entries.addElement(TextUtils.intArray(16, 16, 318 + textIndex));
				wrapText(entries, text, current + GlobalState.getText(textIndex + 1080).length(), end, fontSize, color, 2);
				return entries;
			}
			
			if(smileySet == 0) {
				int best = -1;
				textIndex = -1;
				for(int current = 0; current < 78; current++) {
					if((index = text.indexOf(GlobalState.getText(959 + current), start)) >= 0 && (index < best || best == -1)) {
						best = index;
						textIndex = current;
					}
				}	
				if(best < 0 || best >= end) {
					wrapText(entries, text, start, end, fontSize, color, -1);
					return entries;
				}
				
				wrapText(entries, text, start, best, fontSize, color, -1);
				int value = 0;
				// Positions below 74 map to icons from 36 upward; the last four map to single
				// icons.
				if(textIndex < 74)
					value = 36 + textIndex;
				else if(textIndex == 74)
					value = 142;
				else if(textIndex == 75)
					value = 137;
				else if(textIndex == 76)
					value = 210;
				else
					value = 205;
				
				entries.addElement(TextUtils.intArray(16, 16, value));
				wrapText(entries, text, best + GlobalState.getText(959 + textIndex).length(), end, fontSize, color, 0);
				return entries;
			}
			
			// Reference comparison: only that exact global string object skips wrapping and
			// becomes one unsplit entry.
			if(text != GlobalState.getText(933)) {
				Painter drawable = GlobalState.getPainter(fontSize);
				int lineHeight = GlobalState.getFontHeight(fontSize);
				int lineStart = start;
				
				// Words keep their trailing space: "ab cd" yields "ab " (start 0, length 3) and,
				// at end, "cd" (start 3, length 2). A lone space gives length 1 and is dropped; CR
				// and LF each add a line break, so CR LF adds two.
				for(int current = start; current <= end; current++) {
					int length;
					if(current == end) {
						if((length = current - lineStart) > 0)
							wrapSegment(entries, text, drawable, lineHeight, lineStart, length, fontSize, color);
						break;
					}
					
					char character;
					if((character = text.charAt(current)) == ' ') {
						if((length = current - lineStart + 1) > 1)
							wrapSegment(entries, text, drawable, lineHeight, lineStart, length, fontSize, color);
						lineStart = current + 1;
					} else if(character == '\r' || character == '\n') {
						if((length = current - lineStart) > 0)
							wrapSegment(entries, text, drawable, lineHeight, lineStart, length, fontSize, color);
						entries.addElement(GlobalState.getSlot(1247));
						lineStart = current + 1;
					}					
				}
				
				return entries;
			}
		
			int textLength = text.length();
			entries.addElement(TextUtils.objectArray(text, TextUtils.intArray(GlobalState.getPainter(fontSize).substringWidth(text, 0, textLength), GlobalState.getFontHeight(fontSize), 0, textLength, fontSize, color)));
		}
		
		return entries;
	}
	
	/**
	 * Only modes above 1 set the width; other modes leave it unchanged.
	 */
	public final TextLayout setFixedWidth(int mode, int width) {
		if(mode > 1)
			explicitWidth = width;
		return this;
	}
	
	public final TextLayout setBackground(int color) {
		this.backgroundFrom = this.backgroundTo = Painter.getPaletteColor(color);
		return this;
	}
	
	public final TextLayout setBackgroundIfNoImage(int color) {
		// The colour is applied unless StringUtil.isSupported, global flag 235 is set and a global
		// image exists.
		if(!StringUtil.isSupported() || !GlobalState.isSet(235) || GlobalState.getImage() == null)
			setBackground(color);
		return this;
	}
	
	/**
	 * Appends one x, y pair per element in order, so indexes line up, and recomputes height as the
	 * sum of line heights. A line wraps when an element would pass width, unless explicitWidth is
	 * set.
	 */
	public final TextLayout layout(int width) {
		if(type == 11)
			return this;
		
		elementPositions[0] = 0;
		Vector elements = this.elements;
		int elementCount = TextUtils.sizeOrZero(elements);
		int left = leftMargin;
		int top = 0;
		int lineHeight = 0;
		this.height = 0;
		for(int i = 0; i < elementCount; i++) {
			Object element = elements.elementAt(i);
			
			// An Integer rule starts a one-pixel line and sets left to width, so the next element
			// wraps onto its own line unless explicitWidth is set.
			if(isInteger(element)) {
				top += lineHeight;
				this.height += lineHeight;
				elementPositions = CommandDispatcher.appendPair(elementPositions, 0, top);
				lineHeight = 1;
				left = width;
				continue;
			}
			
			// Sums widths up to the next line break and moves left so the block ends rightMargin
			// from the edge: width 240, one 18 pixel icon and margin 5 give left = 217.
			if(isRightAlignMark(element)) {
				int blockWidth = 0;
				for(int index = i; !isLineBreak(element = elements.elementAt(index += 1));)
					blockWidth += widthOf(element);
				
				elementPositions = CommandDispatcher.appendPair(elementPositions, 0, 0);
				left = width - blockWidth - rightMargin;
				continue;
			}
			
			if(isLineBreak(element)) {
				left = leftMargin;
				top += lineHeight;
				this.height += lineHeight;
				lineHeight = 0;
				elementPositions = CommandDispatcher.appendPair(elementPositions, 0, 0);
				continue;
			}
			
			int elementWidth = widthOf(element);
			int elementHeight = heightOf(element);
			// An element wider than the whole line still goes at leftMargin on a line of its own.
			if(explicitWidth == 0 && left + elementWidth > width) {
				left = leftMargin;
				top += lineHeight;
				this.height += lineHeight;
				lineHeight = 0;
			}
			
			elementPositions = CommandDispatcher.appendPair(elementPositions, left, top);
			lineHeight = TextUtils.max(lineHeight, elementHeight);
			left += elementWidth;
		}
		
		// The last line has no break after it, so its height is added here.
		this.height += lineHeight;
		return this;
	}
	
	/**
	 * Needs positions from layout; the widest right edge x + width over all elements, plus 4.
	 */
	public final int measureWidth() {
		int widest = 0;
		Vector elements = this.elements;
		for(int i = TextUtils.sizeOrZero(elements); --i >= 0; widest = TextUtils.max(widest, elementPositions[1 + (i << 1)] + widthOf(elements.elementAt(i))))
			;
		return widest + 4;
	}
	
	public final int getPreferredWidth() {
		return explicitWidth != 0 ? explicitWidth : width + 4;
	}
	
	public final int getPreferredHeight() {
		// Once measured is set the layout height is used as is; otherwise it is at least global
		// height 1294, plus 4.
		return measured ? this.height : TextUtils.max(this.height, GlobalState.getInt(1294)) + 4;
	}
	
	/**
	 * Elements are drawn at baseX + 2 + x and baseY + 2 + y from the last layout; rules span
	 * contentWidth at baseY + 4 + y.
	 */
	public final void draw(Painter drawable, int baseX, int baseY, int contentWidth, boolean selected, boolean solid) {
		if(type == 11) {
			drawable.drawImage((Painter)data, baseX, baseY);
			return;
		}
		
		if(!selected && backgroundFrom != 0 && backgroundTo != 0)
			drawable.fillGradient(baseX, baseY, contentWidth, height + 4, backgroundFrom, backgroundTo, solid);
		
		Vector elements = this.elements;
		int elementCount = TextUtils.sizeOrZero(elements);
	
		for(int i = 0; i < elementCount; i++) {
			Object element = elements.elementAt(i);
			int index = 0; 
			
			isLineBreak(element);
			
			if(isInteger(element)) {
				MainController.assertValid();
				// Colour 0 rules only add height and draw nothing.
				if((index = ((Integer)element).intValue()) != 0) {
					drawable.setPaletteColor(index);
					drawable.drawRect(baseX, baseY + 4 + elementPositions[1 + (i << 1) + 1], contentWidth, 0);
				}
			} else if(!isRightAlignMark(element)) {
				drawEntry(drawable, element, baseX + 2, elementPositions[1 + (i << 1)], baseY + 2 + elementPositions[1 + (i << 1) + 1], contentWidth);
			}
		}
	}
	
	/**
	 * offset is the element's x; icon 244 ignores it and sits 16 pixels from the right of
	 * contentWidth.
	 */
	private static void drawEntry(Painter drawable, Object entry, int baseX, int offset, int baseY, int contentWidth) {
		int left = baseX + offset;
		
		if(entry instanceof int[]) {
			int[] values = (int[])entry;
			
			if(values.length == 3) {
				int icon = values[2];
				drawable.drawIcons(icon, icon != 244 ? left : baseX + contentWidth - 16, baseY + WindowManager.iconOffsetY());
			} else if(values.length == 2)
				drawable.setPaletteColor(13).drawRect(left, baseY, contentWidth - left - 3, values[1]);
		} else {
			String text = (String)((Object[])entry)[0];
			int[] segment = (int[])((Object[])entry)[1];
			int fontIndex = segment[4];
			Painter font = GlobalState.getPainter(fontIndex);
			drawable
				.setFont(font)
				.setPaletteColor(segment[5])
				.drawSubstring(text, segment[2], segment[3], left, baseY); 
			
			// Fonts 3 and 5 also get a zero-height rect as wide as the run, at half or at the full
			// global height 1294 below its y.
			if(fontIndex == 3)
				drawable.drawRect(left, baseY + (GlobalState.getInt(1294) >> 1), font.substringWidth(text, segment[2], segment[3]), 0);
			else if(fontIndex == 5)
				drawable.drawRect(left, baseY + GlobalState.getInt(1294), font.substringWidth(text, segment[2], segment[3]), 0);
		}
	}
	
	/**
	 * Flips the marked icon between 24 and 25 in place, keeping its width; nothing happens when no
	 * mark was recorded.
	 */
	public final void toggleMark() {
		if(-1 != markIndex) {
			int[] mark = (int[])elements.elementAt(markIndex);
			mark[2] = mark[2] == 24 ? 25 : 24;
		}
	}
}
