/*
 * Builds the contact list window and handles the request and reply packets for offline messages,
 * user info, name updates, searches and nick lookups. For the list, buildContactList makes a
 * window and fills it through addContacts or addGroups. openContactList and rebuildContactList
 * then put that window on the stack and restore the scroll offset and selected text that
 * saveListPosition stored on the current TaskButton. The selection handlers save that position and
 * set GlobalState's current slot before they return a code. The packet builders hand
 * session.trackRequest an array of the packet, an Integer kind and sometimes a name or number
 * third. The reply handlers compare records against args[2], the slot where that third value sits.
 */
package unnamed;

import java.util.Vector;

public abstract class Protocol {
	/**
	 * Slots 1159 and 1242 are cleared before the tab is selected, so the rebuilt list starts with
	 * neither set.
	 */
	public static final void openContactList() {
		GlobalState.clearSlot(1159);
		GlobalState.clearSlot(1242);
		TaskButton.selectButton(4, TaskButton.active);
		TaskButton button = TaskButton.getCurrent();
		// selectByName uses the text saved by an earlier saveListPosition, so reopening the list
		// lands on the same contact.
		ScrollMenu sm = buildContactList().selectByName(button.selectedText);
		WindowManager.replaceStack(sm);
		// The saved scroll offset is restored before scrollToSelected, so the selected row is
		// brought into view starting from the old position.
		sm.setScrollPos(button.scrollPos);
		sm.scrollToSelected();
	}

	public static final void selectListTab(TaskButton tb) {
		TaskButton.selectButton(4, tb.owner);
	}

	/**
	 * Saves the list position first, then stores the selected row's data in the current slot, or
	 * null when no row is selected, and returns whatever Action.getFocusedAction reports.
	 */
	public static final int selectedItemAction() {
		saveListPosition();
		TextLayout lsel = WindowManager.topSelectedItem();
		GlobalState.setCurrentSlot(lsel == null?null:lsel.data);
		return Action.getFocusedAction();
	}

	public static final void saveListPosition() {
		// Assumes a current button exists and the top window is a ScrollMenu. Both values are read
		// back by openContactList and rebuildContactList.
		TaskButton button = TaskButton.getCurrent();
		ScrollMenu top = WindowManager.topWindow();
		button.scrollPos = top.scrollPos;
		button.selectedText = top.getSelectedText();
	}

	public static final void clearSelection() {
		GlobalState.clearSlot(1159);
		GlobalState.clearSlot(1242);
		saveListPosition();
	}

	/**
	 * Differs from openContactList in that clearSelection saves the position before the list is
	 * rebuilt, so the fresh window keeps the user's place. It also selects the tab last and sets
	 * redrawPending.
	 */
	public static final void rebuildContactList() {
		clearSelection();
		TaskButton button = TaskButton.getCurrent();
		ScrollMenu sm = buildContactList().selectByName(button.selectedText);
		WindowManager.replaceStack(sm);
		sm.setScrollPos(button.scrollPos);
		sm.scrollToSelected();
		TaskButton.selectButton(4, TaskButton.active);
		Action.redrawPending = true;
	}

	/**
	 * A null title returns -1 before any state changes. An Action cursor returns its toggle()
	 * result, an EntryBase returns its menu kind, and a null or other cursor returns 0.
	 */
	public static final int onItemSelected(final String title, Object cursor) {
		if (title == null)
			return -1;

		saveListPosition();
		GlobalState.setCurrentSlot(cursor);

		if (cursor != null) {
			// Action.dirty is set before toggle(), so the change is flagged whatever toggle
			// returns.
			if (cursor instanceof Action) {
				Action.dirty = true;
				return ((Action)cursor).toggle();
			}

			if (cursor instanceof EntryBase) {
				// Chat history opens only for entries that are not asking; asking entries just
				// report their menu kind.
				GlobalState.clearSlot(1157);
				if (!((EntryBase)cursor).isAsking())
					UiActions.openChatHistory();

				return ((EntryBase)cursor).getMenuKind();
			}
		}

		return 0;
	}

	/**
	 * Saves the position and sets the slot in every case, but reports 0x1e only when there is an
	 * object to act on, and -1 otherwise.
	 */
	public static final int selectForMenu(Object cursor) {
		saveListPosition();
		GlobalState.setCurrentSlot(cursor);

		if (cursor != null)
			return 0x1e;

		return -1;
	}

	/**
	 * Keeps sm.statusLine in step with the cursor. For an entry the expected content is the
	 * optional privacy icon Integer, then the display name. For a group it is the empty-text
	 * string. In both cases the owner's max depth follows when it is 0 or more. The vector is
	 * rebuilt and a redraw requested only when the current content differs.
	 */
	private static final void updateHeader(ScrollMenu sm, Object cursor) {
		Vector v = sm.statusLine;
		Action group = null;
		EntryBase entry = null;
		MemberInfo owner;
		if (cursor != null) {
			if (cursor instanceof Action) {
				group = (Action)cursor;
				owner = group.owner;
			} else {
				owner = (entry = (EntryBase)cursor).owner;
			}

			int statusIcon = owner.getKind();
			String title = owner.normalizedName;

			// When slot 0xf3 is set, the task button title is left as it is and only the status
			// line is updated.
			if (!GlobalState.isSet(0xf3))
				TaskButton.replaceFirst(statusIcon, title);

			if (v != null) {
				boolean modified = false;
				String appName = GlobalState.getEmptyText();
				int i;
				// Any mismatch leaves this labelled block with modified set. A thrown exception
				// counts as a mismatch too. Example: an entry with icon 3 named "Ann" expects [3,
				// "Ann"]; if v holds ["Ann"], casting "Ann" to Integer throws and the vector is
				// rebuilt.
				compare: {
					try {
						i = 0;

						if (entry != null) {
							int kind = entry.getPrivacyIcon();
							if (kind >= 0) {
								Object first = v.elementAt(i++);
								MainController.check();
								if (((Integer)first).intValue() != kind) {
									modified = true;
									break compare;
								}
							}

							if (!v.elementAt(i++).equals(entry.getDisplayName())) {
								modified = true;
								break compare;
							}
						}

						if (group != null) {
							++i;
							if (!v.elementAt(0).equals(appName)) {
								modified = true;
								break compare;
							}
						}

						int maxDepth = owner.getMaxDepth();
						if (maxDepth >= 0) {
							Object depth = v.elementAt(i++);
							MainController.check();
							if (((Integer)depth).intValue() != maxDepth) {
								modified = true;
								break compare;
							}
						}

						// Extra trailing elements also count as a change, so a vector left over
						// from a longer header is rebuilt.
						if (i != v.size())
							modified = true;

					} catch (Throwable ex) {
						modified = true;
					}
				}

				// The rebuild adds elements in the same order the comparison reads them, so an
				// unchanged cursor compares equal on the next call and triggers no redraw.
				if (modified) {
					v.removeAllElements();
					if (entry != null) {
						int kind = entry.getPrivacyIcon();
						if (kind >= 0)
							v.addElement(CommandDispatcher.integerOf(kind));

						v.addElement(entry.getDisplayName());
					}

					if (group != null)
						v.addElement(appName);

					int maxDepth = owner.getMaxDepth();
					if (maxDepth >= 0)
						v.addElement(CommandDispatcher.integerOf(maxDepth));

					Action.redrawPending = true;
				}
			}
		} else if (sm.statusLine != null && sm.statusLine.size() > 0)    {
			sm.statusLine.removeAllElements();
			Action.redrawPending = true;
		}
	}

	/**
	 * Returns 0x7a while vector slot 1170 exists. Otherwise the age check runs once, because slot
	 * 1314 is set to 1 at once. If the time in long slot 0xdb is more than 604800000 ms (seven
	 * days) old, slot 1350 is zeroed and 0x39 is returned without saving the position. The normal
	 * path returns 0.
	 */
	public static final int checkCache(ScrollMenu sm, Object cursor) {
		if (GlobalState.getVector(1170) != null) {
			return 0x7a;
		}
		else
		{
			if (!GlobalState.isSet(1314)) {
				GlobalState.setInt(1314, 1);
				if (System.currentTimeMillis() - GlobalState.getLong(0xdb) > 604800000L) {
					GlobalState.setInt(1350, 0);
					return 0x39;
				}
			}

			saveListPosition();
			updateHeader(sm, cursor);
			return 0;
		}
    }

    private static final ScrollMenu buildContactList() {
    	// Slot 242 holds extra columns, so 0 gives one column. Slot 1639 is then 1 for one column
    	// and 12 for more.
    	int colCount = 1 + GlobalState.getInt(242);
    	GlobalState.setInt(1639, (colCount == 1?1:12));
    	ScrollMenu sm = WindowManager.createWindow(1637);
    	int width = sm.viewWidth - 1;

    	// Slot 0x63 picks the grouped layout; without it contacts are listed flat.
    	if (GlobalState.isSet(0x63)) {
    		addGroups(sm, colCount, width);
    	}
    	else
    	{
    		addContacts(sm, colCount, width);
    	}

    	TaskButton.relayout();
    	// The menu returned by withStatusLine, not the one filled above, is what callers get.
    	sm = sm.withStatusLine();

    	return sm;
    }

    // Whether a contact of a group is shown in the list.
    private static final boolean isListed(boolean flag, EntryBase eb) {
    	// A contact passes if it has a timestamp, flag is true or it is online. It must also be
    	// none of hidden, not-in-list, awaiting auth, asking or ignored. So an asking contact is
    	// never listed inside a group, even when flag is true.
    	return (eb.hasTimestamp() || flag || eb.online) && !eb.isHiddenEntry() && !eb.isNotInList() && !eb.isAwaitingAuth() && !eb.isAsking() && !eb.isIgnored();
    }

    // The list without groups: the contacts of the active account (or of all).
    private static final ScrollMenu addContacts(ScrollMenu sm, int colCount, int width) {
    	// flag is true while slot 0x62 is clear, and then every non-hidden contact passes below.
    	boolean flag = !GlobalState.isSet(0x62);
    	Vector v = ContactRoster.getChildrenOf(TaskButton.active);
    	int n = UiActions.sortEntries(v);
    	EntryBase eb;
    	boolean state;
    	for (int pos = 0; pos < n; pos++) {
    		eb = (EntryBase)v.elementAt(pos);
    		// A non-hidden entry is shown if it has a timestamp, awaits auth, or flag is true. It
    		// is also shown if its owner is enabled and it is online, or its owner is disabled and
    		// it is asking. Example: an offline contact of an enabled owner, with no timestamp and
    		// flag false, is skipped.
    		if (!eb.isHiddenEntry() && (eb.hasTimestamp() || eb.isAwaitingAuth() || (!eb.isHiddenEntry() && (flag || ((state = eb.owner.isEnabled()) && eb.online || !state && eb.isAsking())))))
    			sm.addItem(eb.createLayout().setFixedWidth(colCount, width / colCount));
    	}

    	StreamSession.returnVector(v);
    	return sm;
    }

    private static final ScrollMenu addGroups(ScrollMenu sm, int colCount, int width) {
    	// Slot 0x64 picks title-merged groups over per-account groups.
    	if (GlobalState.isSet(0x64))
    		return addMergedGroups(sm, colCount, width);
    	else	
    		return addAccountGroups(sm, colCount, width);
    }

    // Groups of the same title merged across the accounts, then the special groups.
    private static final ScrollMenu addMergedGroups(ScrollMenu sm, int colCount, int width) {
    	// Headers span the full width while contacts use the column width colw. Groups from every
    	// account are first folded by title into WrappedItems in v, walking the roster list from
    	// its end.
    	int colw = width / colCount;
    	boolean showLocked = GlobalState.isSet(0x65);
    	boolean flag = !GlobalState.isSet(0x62);
    	Vector v = StreamSession.borrowVector();
    	Vector items = ContactRoster.getGroupsOf(TaskButton.active);
    	EntryBase entry;
    	int i = items.size();
    	while (--i >= 0)
    		findAndMerge(v, (Action)items.elementAt(i));

    	StreamSession.returnVector(items);
    	int n = UiActions.sortEntries(v);

    	for (int pos = 0; pos < n; ++pos) {
    		Action grp = (Action)v.elementAt(pos);
    		boolean shown = false;
    		// A header is added at once when showLocked is set or the group is not unchecked.
    		// Unchecked groups otherwise get their header only when their first listed contact is
    		// found, so an unchecked group with no listed contacts vanishes.
    		if (showLocked || !grp.isUnchecked()) {
    			sm.addItem(grp.createView(-1).setFixedWidth(colCount, width));
    			shown = true;
    		}

    		if (grp.isUnchecked()) {
    			Vector itemList = grp.items;
    			int m = UiActions.sortEntries(itemList);
    			for (int idx = 0; idx < m; ++idx) {
    				entry = (EntryBase)itemList.elementAt(idx);
    				if (isListed(flag, entry)) {
    					if (!shown) {
    						sm.addItem(grp.createView(-1).setFixedWidth(colCount, width));
    						shown = true;
    					}

    					sm.addItem(entry.createLayout().setFixedWidth(colCount, colw));
    				}
    			}
    		}
    	}

    	StreamSession.returnVector(v);
    	int j = 0;
    	int k;

    	Action notInListGroup = null;
    	Action unauthorizedGroup = null;
    	Action ignoredGroup = null;
    	Action extraGroup = null;

    	// Walks the accounts in vector slot 1130 from last to first. When an active account is
    	// set, every other account is skipped; a null active account means all of them.
    	i = TextUtils.sizeOrZero(GlobalState.getVector(1130));
    	while (--i >= 0) {
    		MemberInfo owner = MemberInfo.getAt(GlobalState.getVector(1130), i);
    		if (TaskButton.active != null && TaskButton.active != owner)
    			continue;

    		items = owner.getExtraItems();
    		int x;
    		if ((x = items.size()) > 0) {
    			if (extraGroup ==
    					null) {
    				// Each special group is created once, from the first account met, with a
    				// negative index from -1 to -4. Later accounts only append items to it, so all
    				// accounts share one header per kind.
    				extraGroup = new WrappedItem(owner.quaternaryGroup, -4);
    			}

    			while (--x >= 0)
    				extraGroup.appendItem(items.elementAt(x));
    		}

    		StreamSession.returnVector(items);
    		items = owner.getDirtyItems();
    		if ((x = items.size()) > 0) {
    			if (notInListGroup ==
    					null) {
    				notInListGroup = new WrappedItem(owner.primaryGroup, -1);
    			}

    			while (--x >= 0)
    				notInListGroup.appendItem(items.elementAt(x));
    		}

    		StreamSession.returnVector(items);
    		items = owner.getRequestItems();
    		if ((x = items.size()) > 0) {
    			if (unauthorizedGroup ==
    					null) {
    				unauthorizedGroup = new WrappedItem(owner.tertiaryGroup, -2);
    			}

    			while (--x >= 0)
    				unauthorizedGroup.appendItem(items.elementAt(x));
    		}

    		StreamSession.returnVector(items);
    		items = owner.getPersistentItems();
    		if ((x = items.size()) > 0) {
    			if (ignoredGroup ==
    					null) {
    				ignoredGroup = new WrappedItem(owner.secondaryGroup, -3);
    			}

    			while (--x >= 0)
    				ignoredGroup.appendItem(items.elementAt(x));
    		}

    		StreamSession.returnVector(items);
    	}

    	// Special headers get their item count passed to createView, while ordinary groups pass
    	// -1. The order here is extra, not-in-list, ignored, then unauthorized.
    	if (extraGroup != null) {
    		j = UiActions.sortEntries(extraGroup.items);
    		sm.addItem(extraGroup.createView(j).setFixedWidth(colCount, width));
    		if (extraGroup.isUnchecked()) {
    			for (i = 0; i < j; ++i) {
    				entry = (EntryBase)extraGroup.items.elementAt(i);
    				sm.addItem(entry.createLayout().setFixedWidth(colCount, colw));
    			}

    			StreamSession.returnVector(extraGroup.items);
    		}
    	}

    	if (notInListGroup != null) {
    		j = UiActions.sortEntries(notInListGroup.items);
    		sm.addItem(notInListGroup.createView(j).setFixedWidth(colCount, width));
    		if (notInListGroup.isUnchecked()) {
    			for (i = 0; i < j; ++i) {
    				entry = (EntryBase)notInListGroup.items.elementAt(i);
    				sm.addItem(entry.createLayout().setFixedWidth(colCount, colw));
    			}

    			StreamSession.returnVector(notInListGroup.items);
    		}
    	}

    	j = 0;

    	if (ignoredGroup != null) {
    		k = UiActions.sortEntries(ignoredGroup.items);
    		sm.addItem(ignoredGroup.createView(k).setFixedWidth(colCount, width));
    		if (ignoredGroup.isUnchecked()) {
    			for (i = 0; i < k; ++i) {
    				entry = (EntryBase)ignoredGroup.items.elementAt(i);
    				sm.addItem(entry.createLayout().setFixedWidth(colCount, colw));
    			}

    			StreamSession.returnVector(ignoredGroup.items);
    		}
    	}

    	if (unauthorizedGroup != null) {
    		j = UiActions.sortEntries(unauthorizedGroup.items);
    		sm.addItem(unauthorizedGroup.createView(j).setFixedWidth(colCount, width));
    		if (unauthorizedGroup.isUnchecked()) {
    			for (i = 0; i < j; ++i) {
    				entry = (EntryBase)unauthorizedGroup.items.elementAt(i);
    				sm.addItem(entry.createLayout().setFixedWidth(colCount, colw));
    			}

    			StreamSession.returnVector(unauthorizedGroup.items);
    		}
    	}

    	return sm;
    }

    // The groups of each account, then the special groups of each account.
    private static final ScrollMenu addAccountGroups(ScrollMenu sm, int colCount, int width) {
    	// Ordinary groups follow the same header and contact rules as addMergedGroups, but each
    	// account's groups stay separate and are not merged by title.
    	int colw = width / colCount;
    	int x, i;

    	// Standard items
    	Vector v = ContactRoster.getGroupsOf(TaskButton.active);
    	int cnt = UiActions.sortEntries(v);
    	boolean showLocked = GlobalState.isSet(0x65);
    	boolean usePendingFlag = !GlobalState.isSet(0x62);
    	Action grp;
    	EntryBase entry;
    	for (i = 0; i < cnt; ++i) {
    		grp = (Action)v.elementAt(i);
    		boolean shown = false;
    		if (showLocked || !grp.isUnchecked()) {
    			sm.addItem(grp.createView(-1).setFixedWidth(colCount, width));
    			shown = true;
    		}

    		if (grp.isUnchecked()) {
    			Vector itemList = grp.items;
    			int m = UiActions.sortEntries(itemList);
    			for (int idx = 0; idx < m; ++idx) {
    				entry = (EntryBase)itemList.elementAt(idx);
    				if (isListed(usePendingFlag, entry)) {
    					if (!shown) {
    						sm.addItem(grp.createView(-1).setFixedWidth(colCount, width));
    						shown = true;
    					}

    					sm.addItem(entry.createLayout().setFixedWidth(colCount, colw));
    				}
    			}
    		}
    	}

    	StreamSession.returnVector(v);

    	// Extra items group
    	i = TextUtils.sizeOrZero(GlobalState.getVector(1130));
    	// j keeps the account count so each of the four passes below can restart from the end of
    	// the list.
    	int j = i;
    	while (--i >= 0) {
    		MemberInfo owner = MemberInfo.getAt(GlobalState.getVector(1130), i);
    		if (TaskButton.active != null && TaskButton.active != owner)
    			continue;

    		// One pass per kind puts all accounts' extra groups together, then dirty, then
    		// request, then persistent. This order differs from the merged layout, where
    		// persistent comes before request.
    		grp = owner.quaternaryGroup;
    		v = owner.getExtraItems();
    		if ((x = v.size()) > 0) {
    			// The header shows x, the item count taken before sorting.
    			sm.addItem(grp.createView(x).setFixedWidth(colCount, width));
    			if (grp.isUnchecked()) {
    				cnt = UiActions.sortEntries(v);
    				for (int idx = 0; idx < x; ++idx) {
    					entry = (EntryBase)v.elementAt(idx);
    					sm.addItem(entry.createLayout().setFixedWidth(colCount, colw));
    				}
    			}
    		}

    		StreamSession.returnVector(v);
    	}

    	// Dirty items group
    	i = j;
    	while (--i >= 0) {
    		MemberInfo owner = MemberInfo.getAt(GlobalState.getVector(1130), i);
    		if (TaskButton.active != null && TaskButton.active != owner)
    			continue;

    		grp = owner.primaryGroup;
    		v = owner.getDirtyItems();
    		if ((x = v.size()) > 0) {
    			sm.addItem(grp.createView(x).setFixedWidth(colCount, width));
    			if (grp.isUnchecked()) {
    				cnt = UiActions.sortEntries(v);
    				for (int idx = 0; idx < x; ++idx) {
    					entry = (EntryBase)v.elementAt(idx);
    					sm.addItem(entry.createLayout().setFixedWidth(colCount, colw));
    				}
    			}
    		}

    		StreamSession.returnVector(v);
    	}

    	// Request items group
    	i = j;
    	while (--i >= 0) {
    		MemberInfo owner = MemberInfo.getAt(GlobalState.getVector(1130), i);
    		if (TaskButton.active != null && TaskButton.active != owner)
    			continue;

    		grp = owner.tertiaryGroup;
    		v = owner.getRequestItems();
    		if ((x = v.size()) > 0) {
    			sm.addItem(grp.createView(x).setFixedWidth(colCount, width));
    			if (grp.isUnchecked()) {
    				cnt = UiActions.sortEntries(v);
    				for (int idx = 0; idx < x; ++idx) {
    					entry = (EntryBase)v.elementAt(idx);
    					sm.addItem(entry.createLayout().setFixedWidth(colCount, colw));
    				}
    			}
    		}

    		StreamSession.returnVector(v);
    	}

    	// Persistent items group
    	i = j;
    	while (--i >= 0) {
    		MemberInfo owner = MemberInfo.getAt(GlobalState.getVector(1130), i);
    		if (TaskButton.active != null && TaskButton.active != owner)
    			continue;

    		grp = owner.secondaryGroup;
    		v = owner.getPersistentItems();
    		if ((x = v.size()) > 0) {
    			sm.addItem(grp.createView(x).setFixedWidth(colCount, width));
    			if (grp.isUnchecked()) {
    				cnt = UiActions.sortEntries(v);
    				for (int idx = 0; idx < x; ++idx) {
    					entry = (EntryBase)v.elementAt(idx);
    					sm.addItem(entry.createLayout().setFixedWidth(colCount, colw));
    				}
    			}
    		}

    		StreamSession.returnVector(v);
    	}

    	return sm;
    }

    /**
     * Searches from the end by exact, case-sensitive title and returns null when nothing matches.
     */
    private static final WrappedItem findByName(Vector v, String name) {
    	int i = v.size();
    	while (--i >= 0) {
    		WrappedItem item = (WrappedItem)v.elementAt(i);
    		if (item.title.equals(name))
    			return item;
    	}

    	return null;
    }

    private static final void findAndMerge(Vector v, Action grp) {
    	// A new title gets a WrappedItem whose index is its position in v. A repeated title reuses
    	// the existing item. Example: "Friends" in two accounts yields one item holding both
    	// accounts' contacts, each account's appended last-first.
    	WrappedItem item = findByName(v, grp.title);
    	if (item == null) {
    		item = new WrappedItem(grp, v.size());
    		v.addElement(item);
    	}

    	Vector itemList = grp.items;
    	int x = itemList.size();
    	while (--x >= 0)
    		item.appendItem(itemList.elementAt(x));
    }

    public static ByteBuffer buildOfflineRequest(ClientSession session) {
    	// Same framing as sendNameUpdate: 8 inner bytes (4-byte number, 2-byte code 0x3c, 2 zero
    	// bytes), so the length written before them is 0xa = 8 + 2. It is tracked as kind 8.
    	ByteBuffer mb = CommandDispatcher.buildPacket(session, 0x1502, new ByteBuffer().writeShort(1).writeShort(0xa).writeShortLE(8).writeIntLE(session.uin).writeShortLE(0x3c).writeShort(0));
    	return session.trackRequest(TextUtils.objectArray(mb, CommandDispatcher.integerOf(8)));
    }

    public static boolean handleOfflineReply(ClientSession session, ByteBuffer mb) {
    	// The first reply sees pending at 0 and leaves alerts alone. Every later one mutes them
    	// until buildOfflineAck unmutes.
    	if (0 != session.pending++) {
    	    CommandDispatcher.muteAlerts();
    	}

    	// Skips the 10 header bytes, reads the code and skips the little-endian short after it.
    	mb.skip(0xa);
    	int opcode = mb.readLittleEndianShort();
    	mb.readLittleEndianShort();
    	switch (opcode) {
    		case 0x41:
    			int from = mb.readInt();
    			long stamp = mb.readDateMillis();
    			mb.readUnsignedShort();

    			// Messages from sender 0x3ec are read past but not delivered. This case returns
    			// false, and only code 0x42 returns true.
    			if (from != 0x3ec)
    			    session.receiveOfflineMessage(from, stamp, mb.readUtfChecked());

    			return false;

    		case 0x42:
    			// The acknowledgement is built, and alerts unmuted, before it is sent.
    			session.send(buildOfflineAck(session));
    			return true;

    		default: return false;
    	}
    }

    private static ByteBuffer buildOfflineAck(ClientSession session) {
        CommandDispatcher.unmuteAlerts();
    	// Same layout as the offline request with code 0x3e. It is sent directly, not tracked.
    	return CommandDispatcher.buildPacket(session, 0x1502, new ByteBuffer().writeShort(1).writeShort(0xa).writeShortLE(8).writeIntLE(session.uin).writeShortLE(0x3e).writeShort(0));
    }

    private static ByteBuffer buildDirectoryInfoRequest(ClientSession session, String uname) {
    	ByteBuffer mb = CommandDispatcher.buildPacket(session, 0x2502, new ByteBuffer().writeResource(0x2f9).writeLengthPrefixedString(uname).writeResource(0x2fa));
    	// Tracked as kind 0x16 with the name third, which is what handleDirectoryInfoReply matches
    	// records against.
    	return session.trackRequest(TextUtils.objectArray(mb, CommandDispatcher.integerOf(0x16), uname));
    }

    public static boolean handleDirectoryInfoReply(ClientSession session, ByteBuffer mb, Object[] args) {
    	// Fills the ContactData already in slot 0x4ac when present, else one made from the
    	// session.
    	ContactData data = (ContactData)GlobalState.getSlot(0x4ac);
    	if (data == null)
    		data = ContactData.fromMember(session);

    	mb.readInt();
    	mb.skip(mb.readUnsignedShort());
    	mb.readIntBE();
    	mb.readIntBE();
    	// After an int, a length-prefixed block and two big-endian ints comes the record count.
    	// Each record is a name, 8 skipped bytes, a field count, the fields and a closing int.
    	int recordCount = mb.readIntBE();
    	String nick;
    	int fieldCount;

    	while (--recordCount >= 0) {
    		nick = mb.readSizedString();
    		mb.skip(8);
    		fieldCount = mb.readUnsignedShort();
    		while (--fieldCount >= 0) {
    			int tag = mb.readUnsignedShort();
    			// Only fields of the record whose name matches args[2] are kept. continue bypasses
    			// the length skip below, since the value was just read.
    			if (StringUtil.matchesValue(nick, args[2])) {
    				switch (tag) {
    					case 0x66:
    						data.setFirstName(mb.readSizedString());
    						continue;

    					case 0x67:
    						data.setLastName(mb.readSizedString());
    						continue;

    					case 0x80b:
    						data.setNickname(mb.readSizedString());
    						continue;
    				}
    			}

    			// Unmatched records and unknown fields are skipped
    			mb.skip(mb.readUnsignedShort());
    		}

    		mb.readInt();
    	}

    	// The result is published in slot 0x4ab before the saved state is restored.
    	GlobalState.setSlot(0x4ab, data);
    	CommandDispatcher.restoreSavedState();
    	return true;
    }

    public static ByteBuffer buildInfoRequest(ClientSession session, String uname) {
        int kind;
        // A non-zero number gets a binary request carrying that number, tracked as kind 7 with the
        // number third. Non-numeric text or "0" goes to the directory request. The inner length
        // 0x0e is 4 + 2 + 2 + 2 + 4 bytes, and 0x10 adds 2.
        if ((kind = TextUtils.parseIntOrZero(uname)) != 0) {
        	ByteBuffer mb = CommandDispatcher.buildPacket(session, 0x1502, new ByteBuffer()
        			.writeShort(0x01).writeShort(0x10).writeShortLE(0x0e).writeIntLE(session.uin)
        			.writeShortLE(0x07d0).writeShort(0).writeShortLE(0x4b2).writeIntLE(kind));
        	return session.trackRequest(TextUtils.objectArray(mb, CommandDispatcher.integerOf(0x7), CommandDispatcher.integerOf(kind)));

        } else {
        	return buildDirectoryInfoRequest(session, uname);
        }
    }

    public static boolean handleInfoReply(ClientSession session, ByteBuffer mb, int flags, Object[] args) {
    	mb.skip(0xa);
    	// Only code 0x7da is parsed; any other code returns true straight away.
    	switch (mb.readLittleEndianShort()) {
    		case 0x7da:
    			mb.readLittleEndianShort();
    			int subtype = mb.readLittleEndianShort();
    			mb.readByte();
    			String nick;
    			String lastName;
    			String email;

    			ContactData data = (ContactData)GlobalState.getSlot(0x4ac);
    			if (data == null)
    			    data = ContactData.fromMember(session);

    			switch (subtype) {
    				case 0xc8:
    					// The chained setters consume the fields in order. The local lastName
    					// receives the first-name string and email the last-name string, so the
    					// test below checks nickname, first and last name.
    					ContactData info = data.setNickname(nick = mb.readOptionalString())
    					    .setFirstName(lastName = mb.readOptionalString())
    					    .setLastName(email = mb.readOptionalString())
    					    .setEmail(mb.readOptionalString())
    					    .setCity(mb.readOptionalString());
    					mb.readOptionalString();
    					info.identity().setPhone(mb.readOptionalString())
    					    .setFax(mb.readOptionalString())
    					    .setAddress(mb.readOptionalString())
    					    .setCellPhone(mb.readOptionalString());

    					int uin = session.uin;
    					Object expected = args[2];
    					MainController.check();
    					// Only a reply about the session's own number updates its server info. If
    					// all three names are empty and a phone login exists, the session is
    					// stored in namesAccount and action 0xcf is dispatched.
    					if (uin == ((Integer)expected).intValue()) {
    						session.setServerInfo(nick);
    						if (nick.length() == 0 && lastName.length() == 0 && email.length() == 0 && TextUtils.isNotEmpty(session.phoneLogin)) {
    							CommandDispatcher.namesAccount = session;
    							ActionRouter.dispatch(0xcf);
    						};
    					}
    					break;

    				case 0xdc:
    					// Java evaluates arguments left to right, so the birthday's short and two
    					// bytes are read in stream order after the home page.
    					data.setAge(mb.readLittleEndianShort())
    					    .setSexFlag(mb.readByte())
    					    .setHomePage(mb.readOptionalString())
    					    .setBirthday(mb.readLittleEndianShort(), mb.readByte(), mb.readByte());
    					break;

    				case 0xe6:
    					data.setAbout(mb.readOptionalString());
    					break;
    			}

    			boolean result;
    			// With flags bit 0 clear the result is true, slot 0x4ab gets slot 0x4ac's value
    			// and the saved state is restored. With bit 0 set it returns false and leaves both
    			// alone.
    			if (result = (flags & 1) == 0) {
    				GlobalState.setSlot(0x4ab, GlobalState.getSlot(0x4ac));
    				CommandDispatcher.restoreSavedState();
    			}

    			return result;

    		default:
    			return true;
    	}
    }

    public static void sendNameUpdate(ClientSession session, final int uin, final String nick, final String firstName,
    		                                final String lastName) {
    	ByteBuffer body = new ByteBuffer();

    	// Inner body: number, 0x7d0, 3, 0xc3a, then three tagged length strings for nickname
    	// (0x154), first name (0x140) and last name (0x14a). Null names are written as empty
    	// strings.
    	body.writeIntLE(uin).writeShortLE(0x7d0).writeShort(3).writeShortLE(0xc3a).writeShortLE(0x154)
    	    .writeLenString(TextUtils.nullToEmpty(nick)).writeShortLE(0x140).writeLenString(TextUtils.nullToEmpty(firstName))
    	    .writeShortLE(0x14a).writeLenString(TextUtils.nullToEmpty(lastName));

    	// Wraps the body with its size plus 2, then its size. Example: a 30-byte body writes 32,
    	// then 30 little-endian.
    	body = CommandDispatcher.buildPacketWithBody(session, 0x1502, new ByteBuffer().writeShort(0x1)
    			.writeShort(body.size + 0x2).writeShortLE(body.size).writeBuffer(body));

    	// Tracked as kind 0x17 with the number, and sent through sendRaw rather than send.
    	session.sendRaw(session.trackRequest(TextUtils.objectArray(body, CommandDispatcher.integerOf(0x17), CommandDispatcher.integerOf(uin))));
    }

    public static boolean onNameUpdateResult(int result) {
    	// 0xa alone counts as saved; any other code marks failure. The two flags always end
    	// opposite, and the method always returns true.
    	if (result == 0xa) {
    		CommandDispatcher.namesFailed = false;
    		CommandDispatcher.namesSaved = true;
    	} else {
    		CommandDispatcher.namesFailed = true;
    		CommandDispatcher.namesSaved = false;
    	}

    	return true;
    }

    private static ByteBuffer buildDirectorySearch(ClientSession session, String name) {
    	ByteBuffer mb = CommandDispatcher.buildPacket(session, 0x2502, new ByteBuffer().writeResource(0x2f9).writeLengthPrefixedString(name).writeResource(0x2fa));
    	// Same packet as the directory info request, but tracked as kind 9 with the name third.
    	// That gives a three-element array, which is how handleSearchReply tells these replies
    	// apart.
    	return session.trackRequest(TextUtils.objectArray(mb, CommandDispatcher.integerOf(9), name));
    }

    public static ByteBuffer buildSearch(ClientSession session, String data[]) {
    	String s;
    	// Non-empty text that is not a non-zero number goes to the directory. "0" also goes there,
    	// since it parses to zero.
    	if ((s = data[0]).length() > 0 && TextUtils.parseIntOrZero(s) == 0) {
    		return buildDirectorySearch(session, s);
    	}

    	ByteBuffer body = new ByteBuffer().writeIntLE(session.uin).writeShortLE(0x7d0).writeShort(0).writeShortLE(0x55f);
    	// A number searches by that number alone; empty data[0] searches by the fields data[1] to
    	// data[7].
    	if (s.length() > 0) {
    		body.writeShort(0x3601).writeShortLE(4).writeIntLE(TextUtils.parseIntOrZero(s));
    	} else {
    		body.writeShort(0x3002).writeShortLE(1).writeByte(data[1].length()).writeIntString(0x5401, data[2]).writeIntString(0x4001, data[3])
    		    .writeIntString(0x4a01, data[4]).writeIntString(0x5e01, data[5]).writeIntString(0x9001, data[6]).writeIntString(0x260a, data[7]);
    	}

    	int length;
    	body = CommandDispatcher.buildPacket(session, 0x1502, new ByteBuffer().writeShort(0x1)
    			.writeShort((length = body.size) + 0x2).writeShortLE(length).writeBuffer(body));
    	// Binary searches track only two elements, so their replies take the binary path in
    	// handleSearchReply.
    	return session.trackRequest(TextUtils.objectArray(body, CommandDispatcher.integerOf(9)));
    }

    private static boolean handleDirectorySearchReply(ClientSession session, ByteBuffer mb, Object[] args) {
    	Vector v = GlobalState.getVector(0x4ad);
    	ContactData cd = ContactData.fromMember(session);
    	mb.readInt();
    	// Same record layout as handleDirectoryInfoReply, except each record skips 6 bytes and the
    	// field count is a big-endian int.
    	mb.skip(mb.readUnsignedShort());

    	mb.readIntBE();
    	mb.readIntBE();
    	int count = mb.readIntBE();
    	boolean recordFound = false;
    	String uin;
    	int numFields;
    	int tag;
    	while (--count >= 0) {
    		uin = mb.readSizedString();
    		mb.skip(6);

    		numFields = mb.readIntBE();
    		while (--numFields >= 0) {
    			tag = mb.readUnsignedShort();
    			// Any field of the matching record, known tag or not, marks it found. A match with
    			// zero fields adds nothing.
    			if (StringUtil.matchesValue(uin, args[2])) {
    				recordFound = true;
    				cd.setContactId(uin);
    				switch (tag) {
    					case 0x66:
    						cd.setFirstName(mb.readSizedString());
    						continue;

    					case 0x67:
    						cd.setLastName(mb.readSizedString());
    						continue;

    					case 0x80b:
    						cd.setNickname(mb.readSizedString());
    						continue;

    					default:
    						break;
    				}
    			}

    			mb.skip(mb.readUnsignedShort());
    		}

    		mb.readInt();
    	}

    	// At most one ContactData is appended to vector slot 0x4ad per reply, then the results are
    	// finished.
    	if (recordFound)
    		v.addElement(cd);

    	UiActions.finishSearchResults();
    	return true;
    }

    public static boolean handleSearchReply(ClientSession session, ByteBuffer mb, Object[] params) {
    	if (params.length == 3)
    		return handleDirectorySearchReply(session, mb, params);

    	Vector v = GlobalState.getVector(0x4ad);
    	mb.skip(0xa);
    	if (mb.readLittleEndianShort() == 0x7da) {
    		mb.readLittleEndianShort();
    		int subtype;
    		// Subtypes 0x1a4 and 0x1ae carry a result only when the next byte is 0xa.
    		// Short-circuiting means that byte is read only for those two subtypes.
    		if ((0x1a4 == (subtype = mb.readLittleEndianShort()) || 0x1ae == subtype) && mb.readByte() == 0xa) {
    			mb.readUnsignedShort();
    			ContactData cd = ContactData.fromMember(session).setUin(mb.readInt())
    					        .setNickname(mb.readOptionalString()).setFirstName(mb.readOptionalString())
    							.setLastName(mb.readOptionalString()).setEmail(mb.readOptionalString());
    			mb.readByte();
    			v.addElement(cd.identity4().setOnlineState(mb.readLittleEndianShort()).setSexFlag(mb.readByte())
    					          .setAge(mb.readLittleEndianShort()));
    		}

    		// 0x1ae closes the search and returns true; other subtypes return false to await more
    		// replies.
    		if (subtype == 0x1ae) {
    			UiActions.finishSearchResults();
    			return true;

    		} else {
    			return false;
    		}
    	} else {
    		return true;
    	}
    }

    private static ByteBuffer buildDirectoryNickLookup(ClientSession session, String name) {
    	ByteBuffer mb = CommandDispatcher.buildPacket(session, 0x2502, new ByteBuffer().writeResource(0x2f9).writeLengthPrefixedString(name).writeResource(0x2fa));
    	return session.trackRequest(TextUtils.objectArray(mb, CommandDispatcher.integerOf(0x15), name));
    }

    public static ByteBuffer buildNickLookup(ClientSession session, String uin) {
    	// Uses the same test as handleNickLookupReply, so a request and its reply pick the same
    	// path. A non-zero number reuses buildSearch's number query, tracked as kind 0x15.
    	if (TextUtils.parseIntOrZero(uin) == 0) {
    		return buildDirectoryNickLookup(session, uin);

    	} else {
    		ByteBuffer body = new ByteBuffer().writeIntLE(session.uin).writeShortLE(0x7d0).writeShort(0)
    				              .writeShortLE(0x55f).writeShort(0x3601).writeShortLE(4).writeIntLE(TextUtils.parseIntOrZero(uin));
    		int length;
    		body = CommandDispatcher.buildPacket(session, 0x1502, new ByteBuffer().writeShort(0x1)
    				.writeShort((length = body.size) + 0x2).writeShortLE(length).writeBuffer(body));

    		return session.trackRequest(TextUtils.objectArray(body, CommandDispatcher.integerOf(0x15), uin));
    	}
    }

    private static boolean handleDirectoryNickReply(ClientSession session, ByteBuffer mb, Object[] args) {
    	// Any exception while parsing is swallowed and true is still returned, but applyNick then
    	// does not run.
    	try {
    		ContactData data = ContactData.fromMember(session);
    		mb.readInt();
    		mb.skip(mb.readUnsignedShort());

    		mb.readIntBE();
    		mb.readIntBE();
    		int count = mb.readIntBE();
    		String sn;
    		int fieldCount, tag;
    		while (--count >= 0) {
    			sn = mb.readSizedString();
    			mb.skip(6);

    			fieldCount = mb.readIntBE();
    			while (--fieldCount >= 0) {
    				tag = mb.readUnsignedShort();
    				if (StringUtil.matchesValue(sn, args[2])) {
    					data.setContactId(sn);
    					switch (tag) {
    						case 0x66:
    							data.setFirstName(mb.readSizedString());
    							continue;

    						case 0x67:
    							data.setLastName(mb.readSizedString());
    							continue;

    						case 0x80b:
    							data.setNickname(mb.readSizedString());
    							continue;

    						default:
    							break;
    					}
    				}

    				mb.skip(mb.readUnsignedShort());
    			}

    			mb.readInt();
    		}

    		// applyNick runs even when no record matched args[2], with data then carrying only
    		// what fromMember supplied.
    		session.applyNick(data);
    		return true;

    	} catch (Throwable ex) {
    	}

    	return true;
    }

    public static boolean handleNickLookupReply(ClientSession session, ByteBuffer mb, Object[] params) {
    	// params[2] holds the text passed to buildNickLookup, so parsing it again picks the same
    	// directory or binary path.
    	if (TextUtils.parseIntOrZero(params[2]) == 0) {
    		return handleDirectoryNickReply(session, mb, params);

    	} else {
    		mb.skip(0xa);
    		if (mb.readLittleEndianShort() == 0x7da) {
    			mb.readLittleEndianShort();
    			int subtype;
    			if ((0x1a4 == (subtype = mb.readLittleEndianShort()) || 0x1ae == subtype) && mb.readByte() == 0xa) {
    				mb.readUnsignedShort();
    				ContactData cd = ContactData.fromMember(session).setUin(mb.readInt())
    				        .setNickname(mb.readOptionalString()).setFirstName(mb.readOptionalString())
    						.setLastName(mb.readOptionalString()).setEmail(mb.readOptionalString());
    				mb.readByte();
    				// The parsed result goes to applyNick instead of the search results. As in
    				// handleSearchReply, only 0x1ae returns true.
    				session.applyNick(cd.identity4().setOnlineState(mb.readLittleEndianShort()).setSexFlag(mb.readByte())
    						           .setAge(mb.readLittleEndianShort()));
    			}

    			if (subtype == 0x1ae) {
    				return true;

    			} else {
    				return false;
    			}
    		} else {
    			return true;
    		}
    	}
    }
}
