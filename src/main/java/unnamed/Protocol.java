package unnamed;

import java.util.Vector;

public abstract class Protocol {
	public static final void commit() {
		GlobalState.clearSlot(1159);
		GlobalState.clearSlot(1242);
		TaskButton.selectButton(4, TaskButton.active);
		TaskButton cb = TaskButton.getCurrent();
		ScrollMenu sm = createBatch().selectByName(cb.selectedText);
		WindowManager.replaceStack(sm);
		sm.setScrollPos(cb.scrollPos);
		sm.clampScroll();
	}

	public static final void applyState(TaskButton tb) {
		TaskButton.selectButton(4, tb.owner);
	}

	public static final int getCount() {
		syncState();
		TextLayout lsel = WindowManager.topSelectedItem();
		GlobalState.setCurrentSlot(lsel == null?null:lsel.data);
		return Action.getFocusedAction();
	}

	public static final void syncState() {
		TaskButton cb = TaskButton.getCurrent();
		ScrollMenu top = WindowManager.topWindow();
		cb.scrollPos = top.scrollPos;
		cb.selectedText = top.getSelectedText();
		return;
	}

	public static final void prepare() {
		GlobalState.clearSlot(1159);
		GlobalState.clearSlot(1242);
		syncState();
		return;
	}

	public static final void refresh() {
		prepare();
		TaskButton cb = TaskButton.getCurrent();
		ScrollMenu sm = createBatch().selectByName(cb.selectedText);
		WindowManager.replaceStack(sm);
		sm.setScrollPos(cb.scrollPos);
		sm.clampScroll();
		TaskButton.selectButton(4, TaskButton.active);
		Action.redrawPending = true;
	}

	public static final int checkEntry(final String title, Object cursor) {
		if (title == null)
			return -1;

		syncState();
		GlobalState.setCurrentSlot(cursor);

		if (cursor != null) {
			if (cursor instanceof Action) {
				Action.dirty = true;
				return ((Action)cursor).toggle();
			}

			if (cursor instanceof EntryBase) {
				GlobalState.clearSlot(1157);
				if (!((EntryBase)cursor).isFolder())
					UiActions.openMainMenu();

				return ((EntryBase)cursor).getMenuKind();
			}
		}

		return 0;
	}

	public static final int validate(Object cursor) {
		syncState();
		GlobalState.setCurrentSlot(cursor);

		if (cursor != null)
			return 0x1e;

		return -1;
	}

	private static final void updateCache(ScrollMenu sm, Object cursor) {
		Vector v = sm.header;
		Action grp = null;
		EntryBase obj = null;
		MemberInfo owner;
		if (cursor != null) {
			if (cursor instanceof Action) {
				grp = (Action)cursor;
				owner = grp.owner;
			} else {
				owner = (obj = (EntryBase)cursor).owner;
			}

			int mode = owner.getKind();
			String title = owner.normalizedName;

			if (!GlobalState.isSet(0xf3))
				TaskButton.replaceFirst(mode, title);

			if (v != null) {
				boolean modified = false;
				String appName = GlobalState.getEmptyText();
				int i;
				compare: {
					try {
						i = 0;

						if (obj != null) {
							int kind = obj.getStatusIndicator();
							if (kind >= 0) {
								Object first = v.elementAt(i++);
								MainController.check();
								if (((Integer)first).intValue() != kind) {
									modified = true;
									break compare;
								}
							}

							if (!v.elementAt(i++).equals(obj.getDisplayName())) {
								modified = true;
								break compare;
							}
						}

						if (grp != null) {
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

						if (i != v.size())
							modified = true;

					} catch (Throwable ex) {
						modified = true;
					}
				}

				if (modified) {
					v.removeAllElements();
					if (obj != null) {
						int kind = obj.getStatusIndicator();
						if (kind >= 0)
							v.addElement(CommandDispatcher.integerOf(kind));

						v.addElement(obj.getDisplayName());
					}

					if (grp != null)
						v.addElement(appName);

					int maxDepth = owner.getMaxDepth();
					if (maxDepth >= 0)
						v.addElement(CommandDispatcher.integerOf(maxDepth));

					Action.redrawPending = true;
				}
			}
		} else if (sm.header != null && sm.header.size() > 0)    {
			sm.header.removeAllElements();
			Action.redrawPending = true;
		}
	}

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

			syncState();
			updateCache(sm, cursor);
			return 0;
		}
    }

    private static final ScrollMenu createBatch() {
    	int count = 1 + GlobalState.getInt(242);
    	GlobalState.setInt(1639, (count == 1?1:12));
    	ScrollMenu sm = WindowManager.createWindow(1637);
    	int width = sm.viewWidth - 1;

    	if (GlobalState.isSet(0x63)) {
    		collectBatch(sm, count, width);
    	}
    	else
    	{
    		collectSimple(sm, count, width);
    	}

    	TaskButton.relayout();
    	sm = sm.withHeader();

    	return sm;
    }

    // Helper method for items eligible for list inclusion.
    private static final boolean isExcluded(boolean flag, EntryBase eb) {
    	return (eb.hasTimestamp() || flag || eb.locked) && !eb.isHiddenEntry() && !eb.isReadOnly() && !eb.isAvailable() && !eb.isFolder() && !eb.isEditable();
    }

    // Helper method for items eligible for list inclusion.
    private static final ScrollMenu collectSimple(ScrollMenu sm, int count, int width) {
    	boolean flag = !GlobalState.isSet(0x62);
    	Vector v = ContactRoster.getChildrenOf(TaskButton.active);
    	int n = UiActions.sortVector(v);
    	EntryBase eb;
    	boolean state;
    	for (int pos = 0; pos < n; pos++) {
    		eb = (EntryBase)v.elementAt(pos);
    		if (!eb.isHiddenEntry() && (eb.hasTimestamp() || eb.isAvailable() || (!eb.isHiddenEntry() && (flag || ((state = eb.owner.isEnabled()) && eb.locked || !state && eb.isFolder())))))
    			sm.addItem(eb.createLayout().setFixedWidth(count, width / count));
    	}

    	StreamSession.returnVector(v);
    	return sm;
    }

    private static final ScrollMenu collectBatch(ScrollMenu sm, int colCount, int width) {
    	if (GlobalState.isSet(0x64))
    		return collectFull(sm, colCount, width);
    	else	
    		return collectAllGroups(sm, colCount, width);
    }

    // Helper method for full batch collection.
    private static final ScrollMenu collectFull(ScrollMenu sm, int colCount, int width) {
    	int colw = width / colCount;
    	boolean showLocked = GlobalState.isSet(0x65);
    	boolean flag = !GlobalState.isSet(0x62);
    	Vector v = StreamSession.borrowVector();
    	Vector vTmp = ContactRoster.getVisibleItemsOf(TaskButton.active);
    	EntryBase entry;
    	int i = vTmp.size();
    	while (--i >= 0)
    		findAndMerge(v, (Action)vTmp.elementAt(i));

    	StreamSession.returnVector(vTmp);
    	int n = UiActions.sortVector(v);

    	for (int pos = 0; pos < n; ++pos) {
    		Action grp = (Action)v.elementAt(pos);
    		boolean shown = false;
    		if (showLocked || !grp.isUnchecked()) {
    			sm.addItem(grp.createView(-1).setFixedWidth(colCount, width));
    			shown = true;
    		}

    		if (grp.isUnchecked()) {
    			Vector itemList = grp.items;
    			int m = UiActions.sortVector(itemList);
    			for (int idx = 0; idx < m; ++idx) {
    				entry = (EntryBase)itemList.elementAt(idx);
    				if (isExcluded(flag, entry)) {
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

    	Action tempItemGroupB = null;
    	Action tempItemGroupC = null;
    	Action tempItemGroupD = null;
    	Action tempItemGroupE = null;

    	i = TextUtils.sizeOrZero(GlobalState.getVector(1130));
    	while (--i >= 0) {
    		MemberInfo owner = MemberInfo.getAt(GlobalState.getVector(1130), i);
    		if (TaskButton.active != null && TaskButton.active != owner)
    			continue;

    		vTmp = owner.getExtraItems();
    		int x;
    		if ((x = vTmp.size()) > 0) {
    			if (tempItemGroupE ==
    					null) {
    				tempItemGroupE = new WrappedItem(owner.quaternaryGroup, -4);
    			}

    			while (--x >= 0)
    				tempItemGroupE.appendItem(vTmp.elementAt(x));
    		}

    		StreamSession.returnVector(vTmp);
    		vTmp = owner.getDirtyItems();
    		if ((x = vTmp.size()) > 0) {
    			if (tempItemGroupB ==
    					null) {
    				tempItemGroupB = new WrappedItem(owner.primaryGroup, -1);
    			}

    			while (--x >= 0)
    				tempItemGroupB.appendItem(vTmp.elementAt(x));
    		}

    		StreamSession.returnVector(vTmp);
    		vTmp = owner.getRequestItems();
    		if ((x = vTmp.size()) > 0) {
    			if (tempItemGroupC ==
    					null) {
    				tempItemGroupC = new WrappedItem(owner.tertiaryGroup, -2);
    			}

    			while (--x >= 0)
    				tempItemGroupC.appendItem(vTmp.elementAt(x));
    		}

    		StreamSession.returnVector(vTmp);
    		vTmp = owner.getPersistentItems();
    		if ((x = vTmp.size()) > 0) {
    			if (tempItemGroupD ==
    					null) {
    				tempItemGroupD = new WrappedItem(owner.secondaryGroup, -3);
    			}

    			while (--x >= 0)
    				tempItemGroupD.appendItem(vTmp.elementAt(x));
    		}

    		StreamSession.returnVector(vTmp);
    	}

    	if (tempItemGroupE != null) {
    		j = UiActions.sortVector(tempItemGroupE.items);
    		sm.addItem(tempItemGroupE.createView(j).setFixedWidth(colCount, width));
    		if (tempItemGroupE.isUnchecked()) {
    			for (i = 0; i < j; ++i) {
    				entry = (EntryBase)tempItemGroupE.items.elementAt(i);
    				sm.addItem(entry.createLayout().setFixedWidth(colCount, colw));
    			}

    			StreamSession.returnVector(tempItemGroupE.items);
    		}
    	}

    	if (tempItemGroupB != null) {
    		j = UiActions.sortVector(tempItemGroupB.items);
    		sm.addItem(tempItemGroupB.createView(j).setFixedWidth(colCount, width));
    		if (tempItemGroupB.isUnchecked()) {
    			for (i = 0; i < j; ++i) {
    				entry = (EntryBase)tempItemGroupB.items.elementAt(i);
    				sm.addItem(entry.createLayout().setFixedWidth(colCount, colw));
    			}

    			StreamSession.returnVector(tempItemGroupB.items);
    		}
    	}

    	j = 0;

    	if (tempItemGroupD != null) {
    		k = UiActions.sortVector(tempItemGroupD.items);
    		sm.addItem(tempItemGroupD.createView(k).setFixedWidth(colCount, width));
    		if (tempItemGroupD.isUnchecked()) {
    			for (i = 0; i < k; ++i) {
    				entry = (EntryBase)tempItemGroupD.items.elementAt(i);
    				sm.addItem(entry.createLayout().setFixedWidth(colCount, colw));
    			}

    			StreamSession.returnVector(tempItemGroupD.items);
    		}
    	}

    	if (tempItemGroupC != null) {
    		j = UiActions.sortVector(tempItemGroupC.items);
    		sm.addItem(tempItemGroupC.createView(j).setFixedWidth(colCount, width));
    		if (tempItemGroupC.isUnchecked()) {
    			for (i = 0; i < j; ++i) {
    				entry = (EntryBase)tempItemGroupC.items.elementAt(i);
    				sm.addItem(entry.createLayout().setFixedWidth(colCount, colw));
    			}

    			StreamSession.returnVector(tempItemGroupC.items);
    		}
    	}

    	return sm;
    }

    // Helper method for per-owner batch collection.
    private static final ScrollMenu collectAllGroups(ScrollMenu sm, int colCount, int width) {
    	int colw = width / colCount;
    	int x, i;

    	// Standard items
    	Vector v = ContactRoster.getVisibleItemsOf(TaskButton.active);
    	int cnt = UiActions.sortVector(v);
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
    			int m = UiActions.sortVector(itemList);
    			for (int idx = 0; idx < m; ++idx) {
    				entry = (EntryBase)itemList.elementAt(idx);
    				if (isExcluded(usePendingFlag, entry)) {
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
    	int j = i;
    	while (--i >= 0) {
    		MemberInfo owner = MemberInfo.getAt(GlobalState.getVector(1130), i);
    		if (TaskButton.active != null && TaskButton.active != owner)
    			continue;

    		grp = owner.quaternaryGroup;
    		v = owner.getExtraItems();
    		if ((x = v.size()) > 0) {
    			sm.addItem(grp.createView(x).setFixedWidth(colCount, width));
    			if (grp.isUnchecked()) {
    				cnt = UiActions.sortVector(v);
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
    				cnt = UiActions.sortVector(v);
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
    				cnt = UiActions.sortVector(v);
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
    				cnt = UiActions.sortVector(v);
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

    public static ByteBuffer buildStartupMessage(ClientSession session) {
    	ByteBuffer mb = CommandDispatcher.buildPacket(session, 0x1502, new ByteBuffer().writeShort(1).writeShort(0xa).writeShortLE(8).writeIntLE(session.pageIndex).writeShortLE(0x3c).writeShort(0));
    	return session.sendRequest(TextUtils.objectArray(mb, CommandDispatcher.integerOf(8)));
    }

    public static boolean handleMessage(ClientSession session, ByteBuffer mb) {
    	if (0 != session.pending++) {
    	    CommandDispatcher.disableAuto();
    	}

    	mb.skip(0xa);
    	int opcode = mb.readLittleEndianShort();
    	mb.readLittleEndianShort();
    	switch (opcode) {
    		case 0x41:
    			int x = mb.readInt();
    			long stamp = mb.readDateMillis();
    			mb.readUnsignedShort();

    			if (x != 0x3ec)
    			    session.setEntry(x, stamp, mb.readUtfChecked());

    			return false;

    		case 0x42:
    			session.send(buildSyncMessage(session));
    			return true;

    		default: return false;
    	}
    }

    private static ByteBuffer buildSyncMessage(ClientSession session) {
        CommandDispatcher.enableAuto2();
    	return CommandDispatcher.buildPacket(session, 0x1502, new ByteBuffer().writeShort(1).writeShort(0xa).writeShortLE(8).writeIntLE(session.pageIndex).writeShortLE(0x3e).writeShort(0));
    }

    private static ByteBuffer buildQueryByName(ClientSession session, String uname) {
    	ByteBuffer mb = CommandDispatcher.buildPacket(session, 0x2502, new ByteBuffer().writeResource(0x2f9).writeLengthPrefixedString(uname).writeResource(0x2fa));
    	return session.sendRequest(TextUtils.objectArray(mb, CommandDispatcher.integerOf(0x16), uname));
    }

    public static boolean parseRowFields(ClientSession session, ByteBuffer mb, Object[] args) {
    	ContactData data = (ContactData)GlobalState.getSlot(0x4ac);
    	if (data == null)
    		data = ContactData.fromMember(session);

    	mb.readInt();
    	mb.skip(mb.readUnsignedShort());
    	mb.readIntBE();
    	mb.readIntBE();
    	int recordCount = mb.readIntBE();
    	String nick;
    	int x;

    	while (--recordCount >= 0) {
    		nick = mb.readSizedString();
    		mb.skip(8);
    		x = mb.readUnsignedShort();
    		while (--x >= 0) {
    			int knd = mb.readUnsignedShort();
    			if (StringUtil.matchesValue(nick, args[2])) {
    				switch (knd) {
    					case 0x66:
    						data.setLastName(mb.readSizedString());
    						continue;

    					case 0x67:
    						data.setEmail(mb.readSizedString());
    						continue;

    					case 0x80b:
    						data.setFirstName(mb.readSizedString());
    						continue;
    				}
    			}

    			// Unmatched records and unknown fields are skipped
    			mb.skip(mb.readUnsignedShort());
    		}

    		mb.readInt();
    	}

    	GlobalState.setSlot(0x4ab, data);
    	CommandDispatcher.restoreSavedState();
    	return true;
    }

    public static ByteBuffer buildQuery(ClientSession session, String uname) {
        int kind;
        if ((kind = TextUtils.parseIntOrZero((Object)uname)) != 0) {
        	ByteBuffer mb = CommandDispatcher.buildPacket(session, 0x1502, new ByteBuffer()
        			.writeShort(0x01).writeShort(0x10).writeShortLE(0x0e).writeIntLE(session.pageIndex)
        			.writeShortLE(0x07d0).writeShort(0).writeShortLE(0x4b2).writeIntLE(kind));
        	return session.sendRequest(TextUtils.objectArray(mb, CommandDispatcher.integerOf(0x7), CommandDispatcher.integerOf(kind)));

        } else {
        	return buildQueryByName(session, uname);
        }
    }

    public static boolean handleResponse(ClientSession session, ByteBuffer mb, int flags, Object[] args) {
    	mb.skip(0xa);
    	switch (mb.readLittleEndianShort()) {
    		case 0x7da:
    			mb.readLittleEndianShort();
    			int x = mb.readLittleEndianShort();
    			mb.readByte();
    			String nick;
    			String lastName;
    			String email;

    			ContactData data = (ContactData)GlobalState.getSlot(0x4ac);
    			if (data == null)
    			    data = ContactData.fromMember(session);

    			switch (x) {
    				case 0xc8:
    					ContactData info = data.setFirstName(nick = mb.readOptionalString())
    					    .setLastName(lastName = mb.readOptionalString())
    					    .setEmail(email = mb.readOptionalString())
    					    .setCity(mb.readOptionalString())
    					    .setFax(mb.readOptionalString());
    					mb.readOptionalString();
    					info.identity().setPhone(mb.readOptionalString())
    					    .setCompany(mb.readOptionalString())
    					    .setTitle(mb.readOptionalString())
    					    .setDepartment(mb.readOptionalString());

    					int page = session.pageIndex;
    					Object expected = args[2];
    					MainController.check();
    					if (page == ((Integer)expected).intValue()) {
    						session.setServerInfo(nick);
    						if (nick.length() == 0 && lastName.length() == 0 && email.length() == 0 && TextUtils.isNotEmpty(session.header)) {
    							CommandDispatcher.session = session;
    							ActionRouter.dispatch(0xcf);
    						};
    					}
    					break;

    				case 0xdc:
    					data.setAge(mb.readLittleEndianShort())
    					    .setSexFlag(mb.readByte())
    					    .setCountry(mb.readOptionalString())
    					    .setBirthday(mb.readLittleEndianShort(), mb.readByte(), mb.readByte());
    					break;

    				case 0xe6:
    					data.setPosition(mb.readOptionalString());
    					break;
    			}

    			boolean result;
    			if (result = (flags & 1) == 0) {
    				GlobalState.setSlot(0x4ab, GlobalState.getSlot(0x4ac));
    				CommandDispatcher.restoreSavedState();
    			}

    			return result;

    		default:
    			return true;
    	}
    }

    public static void sendParameterMessage(ClientSession session, final int ref, final String name, final String value,
    		                                final String value2) {
    	ByteBuffer body = new ByteBuffer();

    	body.writeIntLE(ref).writeShortLE(0x7d0).writeShort(3).writeShortLE(0xc3a).writeShortLE(0x154)
    	    .writeLenString(TextUtils.nullToEmpty(name)).writeShortLE(0x140).writeLenString(TextUtils.nullToEmpty(value))
    	    .writeShortLE(0x14a).writeLenString(TextUtils.nullToEmpty(value2));

    	body = CommandDispatcher.buildPacketWithBody(session, 0x1502, new ByteBuffer().writeShort(0x1)
    			.writeShort(body.size + 0x2).writeShortLE(body.size).writeBuffer(body));

    	session.sendRaw(session.sendRequest(TextUtils.objectArray(body, CommandDispatcher.integerOf(0x17), CommandDispatcher.integerOf(ref))));
    }

    public static boolean setFlag(int flag) {
    	if (flag == 0xa) {
    		CommandDispatcher.active = false;
    		CommandDispatcher.pending = true;
    	} else {
    		CommandDispatcher.active = true;
    		CommandDispatcher.pending = false;
    	}

    	return true;
    }

    private static ByteBuffer parseRowsWithFieldsSetup(ClientSession session, String uin) {
    	ByteBuffer mb = CommandDispatcher.buildPacket(session, 0x2502, new ByteBuffer().writeResource(0x2f9).writeLengthPrefixedString(uin).writeResource(0x2fa));
    	return session.sendRequest(TextUtils.objectArray(mb, CommandDispatcher.integerOf(9), uin));
    }

    public static ByteBuffer buildInsert(ClientSession session, String data[]) {
    	String s;
    	if ((s = data[0]).length() > 0 && TextUtils.parseIntOrZero((Object)s) == 0) {
    		return parseRowsWithFieldsSetup(session, s);
    	}

    	ByteBuffer body = new ByteBuffer().writeIntLE(session.pageIndex).writeShortLE(0x7d0).writeShort(0).writeShortLE(0x55f);
    	if (s.length() > 0) {
    		body.writeShort(0x3601).writeShortLE(4).writeIntLE(TextUtils.parseIntOrZero((Object)s));
    	} else {
    		body.writeShort(0x3002).writeShortLE(1).writeByte(data[1].length()).writeIntString(0x5401, data[2]).writeIntString(0x4001, data[3])
    		    .writeIntString(0x4a01, data[4]).writeIntString(0x5e01, data[5]).writeIntString(0x9001, data[6]).writeIntString(0x260a, data[7]);
    	}

    	int x;
    	body = CommandDispatcher.buildPacket(session, 0x1502, new ByteBuffer().writeShort(0x1)
    			.writeShort((x = body.size) + 0x2).writeShortLE(x).writeBuffer(body));
    	return session.sendRequest(TextUtils.objectArray(body, CommandDispatcher.integerOf(9)));
    }

    private static boolean parseRowsWithFields(ClientSession session, ByteBuffer mb, Object[] args) {
    	Vector v = GlobalState.getVector(0x4ad);
    	ContactData cd = ContactData.fromMember(session);
    	mb.readInt();
    	mb.skip(mb.readUnsignedShort());

    	mb.readIntBE();
    	mb.readIntBE();
    	int count = mb.readIntBE();
    	boolean recordFound = false;
    	String uin;
    	int numFields;
    	int knd;
    	while (--count >= 0) {
    		uin = mb.readSizedString();
    		mb.skip(6);

    		numFields = mb.readIntBE();
    		while (--numFields >= 0) {
    			knd = mb.readUnsignedShort();
    			if (StringUtil.matchesValue(uin, args[2])) {
    				recordFound = true;
    				cd.setStatus(uin);
    				switch (knd) {
    					case 0x66:
    						cd.setLastName(mb.readSizedString());
    						continue;

    					case 0x67:
    						cd.setEmail(mb.readSizedString());
    						continue;

    					case 0x80b:
    						cd.setFirstName(mb.readSizedString());
    						continue;

    					default:
    						break;
    				}
    			}

    			mb.skip(mb.readUnsignedShort());
    		}

    		mb.readInt();
    	}

    	if (recordFound)
    		v.addElement(cd);

    	UiActions.endDialog();
    	return true;
    }

    public static boolean handleFieldMessage(ClientSession session, ByteBuffer mb, Object[] params) {
    	if (params.length == 3)
    		return parseRowsWithFields(session, mb, params);

    	Vector v = GlobalState.getVector(0x4ad);
    	mb.skip(0xa);
    	if (mb.readLittleEndianShort() == 0x7da) {
    		mb.readLittleEndianShort();
    		int x;
    		if ((0x1a4 == (x = mb.readLittleEndianShort()) || 0x1ae == x) && mb.readByte() == 0xa) {
    			mb.readUnsignedShort();
    			ContactData cd = ContactData.fromMember(session).setOnlineStatus(mb.readInt())
    					        .setFirstName(mb.readOptionalString()).setLastName(mb.readOptionalString())
    							.setEmail(mb.readOptionalString()).setCity(mb.readOptionalString());
    			mb.readByte();
    			v.addElement(cd.identity4().setSecondStatus(mb.readLittleEndianShort()).setSexFlag(mb.readByte())
    					          .setAge(mb.readLittleEndianShort()));
    		}

    		if (x == 0x1ae) {
    			UiActions.endDialog();
    			return true;

    		} else {
    			return false;
    		}
    	} else {
    		return true;
    	}
    }

    private static ByteBuffer buildLookupById(ClientSession session, String uin) {
    	ByteBuffer mb = CommandDispatcher.buildPacket(session, 0x2502, new ByteBuffer().writeResource(0x2f9).writeLengthPrefixedString(uin).writeResource(0x2fa));
    	return session.sendRequest(TextUtils.objectArray(mb, CommandDispatcher.integerOf(0x15), uin));
    }

    public static ByteBuffer buildLookup(ClientSession session, String uin) {
    	if (TextUtils.parseIntOrZero((Object)uin) == 0) {
    		return buildLookupById(session, uin);

    	} else {
    		ByteBuffer body = new ByteBuffer().writeIntLE(session.pageIndex).writeShortLE(0x7d0).writeShort(0)
    				              .writeShortLE(0x55f).writeShort(0x3601).writeShortLE(4).writeIntLE(TextUtils.parseIntOrZero((Object)uin));
    		int x;
    		body = CommandDispatcher.buildPacket(session, 0x1502, new ByteBuffer().writeShort(0x1)
    				.writeShort((x = body.size) + 0x2).writeShortLE(x).writeBuffer(body));

    		return session.sendRequest(TextUtils.objectArray(body, CommandDispatcher.integerOf(0x15), uin));
    	}
    }

    private static boolean parseRowsSafe(ClientSession session, ByteBuffer mb, Object[] args) {
    	try {
    		ContactData data = ContactData.fromMember(session);
    		mb.readInt();
    		mb.skip(mb.readUnsignedShort());

    		mb.readIntBE();
    		mb.readIntBE();
    		int i = mb.readIntBE();
    		String s;
    		int x, knd;
    		while (--i >= 0) {
    			s = mb.readSizedString();
    			mb.skip(6);

    			x = mb.readIntBE();
    			while (--x >= 0) {
    				knd = mb.readUnsignedShort();
    				if (StringUtil.matchesValue(s, args[2])) {
    					data.setStatus(s);
    					switch (knd) {
    						case 0x66:
    							data.setLastName(mb.readSizedString());
    							continue;

    						case 0x67:
    							data.setEmail(mb.readSizedString());
    							continue;

    						case 0x80b:
    							data.setFirstName(mb.readSizedString());
    							continue;

    						default:
    							break;
    					}
    				}

    				mb.skip(mb.readUnsignedShort());
    			}

    			mb.readInt();
    		}

    		session.handleMessage(data);
    		return true;

    	} catch (Throwable ex) {
    	}

    	return true;
    }

    public static boolean handleDescribe(ClientSession session, ByteBuffer mb, Object[] params) {
    	if (TextUtils.parseIntOrZero(params[2]) == 0) {
    		return parseRowsSafe(session, mb, params);

    	} else {
    		mb.skip(0xa);
    		if (mb.readLittleEndianShort() == 0x7da) {
    			mb.readLittleEndianShort();
    			int x;
    			if ((0x1a4 == (x = mb.readLittleEndianShort()) || 0x1ae == x) && mb.readByte() == 0xa) {
    				mb.readUnsignedShort();
    				ContactData cd = ContactData.fromMember(session).setOnlineStatus(mb.readInt())
    				        .setFirstName(mb.readOptionalString()).setLastName(mb.readOptionalString())
    						.setEmail(mb.readOptionalString()).setCity(mb.readOptionalString());
    				mb.readByte();
    				session.handleMessage(cd.identity4().setSecondStatus(mb.readLittleEndianShort()).setSexFlag(mb.readByte())
    						           .setAge(mb.readLittleEndianShort()));
    			}

    			if (x == 0x1ae) {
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
