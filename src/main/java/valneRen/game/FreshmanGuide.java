/*
 * Runs a new-player guide screen as a small state machine: a main menu, a second-level list, a
 * scrolling illustrated text page and an image browser. It is driven by a table that is read once
 * from an asset stream into parallel arrays, in which each record points to a parent through
 * targetIds and carries a group byte that callers branch on. start() loads the table if needed and
 * builds the main menu. After that, update() is called each frame to advance the state, and draw()
 * paints the same state. While the tip dialog is visible, it takes all input. selectGroup sets the
 * shared currentId and currentGroup that every later screen reads.
 */
package valneRen.game;

import scriptAPI.api.DataStore;
import scriptAPI.api.ScriptGraphics;
import scriptAPI.api.ScriptMath;
import scriptAPI.api.ScriptResourceApi;
import scriptAPI.api.ScriptSystem;
import scriptAPI.api.ScriptUtil;
import scriptAPI.extAPI.TextWrapper;
import valneRen.SceneManager;
import valneRen.data.TextLoader;
import valneRen.game.comUI.CommandBuffer;
import valneRen.game.comUI.ItemGroups;
import valneRen.game.comUI.ListManager;
import valneRen.game.comUI.PanelManager;

public class FreshmanGuide {
	/**
	 * Text segments laid out by layoutText, filled by setLines splitting on "%".
	 */
	public static String[] lines;
	/**
	 * Position in currentGroup of the record shown by drawList; handleNavigation wraps it at both
	 * ends.
	 */
	public static int selectedIndex;
	/**
	 * currentId is the parent id from the last selectGroup that found children, and currentGroup
	 * holds those children. secondMenuPhase 0 puts focus on the list and 1 on the return button.
	 */
	public static short currentId, secondMenuPhase;
	public static short[] currentGroup;
	/**
	 * state holds one of the STATE_ values, although update and draw compare it with the literals
	 * 0, 2, 3 and 5. illuPhase 1 puts focus on the return button and 0 on the scrolling panel.
	 */
	static byte state, illuPhase;
	static int menuHeight, margin, menuWidth, itemWidth;
	static final int lineHeight, screenWidth, screenHeight;
	static int buttonHeight;
	static final byte STATE_MAIN = 0, STATE_SECOND_MENU = 2,
			STATE_ILLU = 3, STATE_PLAYING = 5, STATE_DONE = 6;
	/**
	 * ids, flags, targetIds, groups and names are parallel: slot i of each describes the same
	 * record. ids stays null until loadTable runs, and every lookup checks that first.
	 */
	static short[] ids;
	static byte[] flags;
	static short[] targetIds;
	static byte[] groups;
	static String[] names;
	static final short imageId;
	/**
	 * Parent ids looked up by position: main menu choices 1 to 4 use slots 0 to 3, and
	 * drawSecondMenu uses the slot index to pick a title.
	 */
	static final int[] stepIds;
	/**
	 * Name of the first record whose flag is 0, set by selectNewbieResource.
	 */
	static String currentResource;

	/**
	 * Draws the current lines (text and images) inside the given clip area
	 * and returns the height they take.
	 */
	public static int layoutText(int x, int y, int clipX, int clipY, int clipWidth, int clipHeight) {
		// The pen position carries over between segments, so a text segment continues on the row
		// where the previous one ended.
		int curX = x;
		int curY = y;
		for (int i = 0; i < lines.length; i++) {
			ScriptGraphics.setColor(8321219);
			// The clip is narrowed to the given area for the image and restored afterwards, so the
			// caller's clip survives.
			if (lines[i].startsWith("")) {
				int[] clip = ScriptGraphics.getClip();
				ScriptGraphics.setClip(clipX, clipY, clipWidth, clipHeight);
				// An image always starts a fresh row; if the pen is mid-row it drops one row of
				// lineHeight plus 3.
				if (curX != clipX) {
					curY += lineHeight + 3;
					curX = clipX;
				}
				String suffixAfter = lines[i].substring(1);
				// The rest of the segment is read as a resource number. When the image exists, the
				// pen advances by its height plus a 3-pixel gap; otherwise a placeholder text
				// takes one row.
				if (ScriptUtil.isNumeric(suffixAfter)) {
					int imageRes = ScriptUtil.parseIntSafe(suffixAfter);
					if (ScriptResourceApi.hasRes(imageRes)) {
						ScriptResourceApi.drawImage(imageRes, curX, curY, 0);
						curY += ScriptResourceApi.getImageHeight(imageRes, 0)
								+ 3;
					} else {
						ScriptGraphics.drawText(
								TextLoader.getText(1879, "", (String[][]) null),
								curX, curY, 0);
						curY += lineHeight + 3;
					}
				} else {
					ScriptGraphics.drawText(
							TextLoader.getText(1880, "", (String[][]) null), curX,
							curY, 0);
					curY += lineHeight + 3;
				}
				ScriptGraphics.setClip(clip[0], clip[1], clip[2], clip[3]);
				// Text after an image restarts at the left edge of the clip.
				curX = clipX;
			} else {
				String str = lines[i];
				// Characters 1 to 6 are parsed as a hex colour and the rest is drawn in it. For a
				// segment whose marker is followed by "FF0000Hello", "FF0000" sets the colour and
				// "Hello" is drawn. The colour is reset at the top of each pass, so it applies to
				// this segment only.
				if (lines[i].startsWith("")) {
					String colorHex = lines[i].substring(1, 7);
					str = lines[i].substring(7);
					ScriptGraphics.setColor(ScriptUtil.parseHex(colorHex));
				} else if (lines[i].startsWith("")) {
					if (curX == clipX) {
						curX += 20;
					} else {
						curY += lineHeight;
						curX = clipX + 20;
					}
					curY += 3;
					str = lines[i].substring(1);
				}
				int[] textEnd = ScriptGraphics.drawWrappedText(str, curX, curY,
						clipX, clipY, clipWidth, clipHeight, 0);
				// If the text end plus the width of text 2043 would pass x + clipWidth, the next
				// segment starts a new row at the returned Y. Otherwise it continues on the same
				// row, taking one lineHeight back from the returned Y.
				if (textEnd[0]
						+ ScriptGraphics.getTextWidth(
								TextLoader.getText(2043, "", (String[][]) null)) > x
						+ clipWidth) {
					curY = textEnd[1];
					curX = clipX;
				} else {
					curX = textEnd[0];
					curY = textEnd[1] - lineHeight;
				}
			}
		}
		// The height includes the last row: with y = 100, a final curY of 160 and a lineHeight of
		// 16, the result is 76.
		return (curY + lineHeight) - y;
	}

	/**
	 * Counts matches first, then fills an array of exactly that size in table order. It returns
	 * null if the table is not loaded and an empty array when nothing matches.
	 */
	public static short[] idsInGroup(int group) {
		int count = 0;
		short[] result = null;
		if (ids != null) {
			for (int i = 0; i < ids.length; i++) {
				if (groups[i] == group) {
					count++;
				}
			}
			result = new short[count];
			if (count > 0) {
				int next = 0;
				for (int i = 0; i < ids.length; i++) {
					if (groups[i] == group) {
						result[next] = ids[i];
						next++;
					}
				}
			}
		}
		return result;
	}

	/**
	 * Children are the records whose target id equals targetId. With none, it returns -1 and
	 * leaves currentId and currentGroup unchanged. Otherwise it makes them current and returns the
	 * group byte of the first child, which callers branch on.
	 */
	public static int selectGroup(short targetId) {
		short[] members = idsWithTarget(targetId);
		byte group;
		if (members == null || members.length <= 0) {
			group = -1;
		} else {
			int index = indexOf(members[0]);
			currentId = targetId;
			currentGroup = members;
			group = groups[index];
		}
		return group;
	}

	/**
	 * The table is read only on the first start; the state is reset to the main menu after the
	 * menu has been built.
	 */
	public static void start() {
		if (ids == null) {
			loadFreshmanScript();
		}
		selectNewbieResource();
		showMainMenu();
		state = (byte) 0;
		TipDialog.setActive(false);
	}

	public static void setLines(String text) {
		lines = TextWrapper.splitText(text, "%");
	}

	/**
	 * Returns 0 only when the main menu's exit item is confirmed, after the shared UI registries
	 * are cleared; every other frame returns -1.
	 */
	public static int update() {
		if (!TipDialog.isVisible()) {
			if (state == 0) {
				if (handleMainMenu() == 0) {
					clearUi();
					return 0;
				}
			} else if (state == 2) {
				if (updateSecondMenu() == 0) {
					state = (byte) 0;
					showMainMenu();
				}
			} else if (state == 3) {
				// Leaving the illustrated page or the browser returns to the second menu.
				// Re-selecting the parent of currentId makes currentGroup list that page's
				// siblings again.
				if (updateIllu() == 0) {
					state = (byte) 2;
					selectGroup(targetIds[indexOf(currentId)]);
				}
			} else if (state == 5) {
				if (handleNavigation() == 0) {
					state = (byte) 2;
					selectGroup(targetIds[indexOf(currentId)]);
				}
			}
		} else if (TipDialog.processTip() >= 0) {
			TipDialog.setTipVisible(false);
		}
		return -1;
	}

	/**
	 * Record layout: a short count, then per record a short id, a byte flag, a short target id, a
	 * byte group, a UTF name and a trailing short. The trailing short is read only so that the
	 * next record starts at the right offset.
	 */
	public static void loadTable(String stream) {
		short count = DataStore.readShort(stream);
		ids = new short[count];
		flags = new byte[count];
		targetIds = new short[count];
		groups = new byte[count];
		names = new String[count];
		for (int i = 0; i < count; i++) {
			ids[i] = DataStore.readShort(stream);
			flags[i] = DataStore.readByte(stream);
			targetIds[i] = DataStore.readShort(stream);
			groups[i] = DataStore.readByte(stream);
			names[i] = DataStore.readUTF(stream);
			DataStore.readShort(stream);
		}
	}

	/**
	 * Uses the same two-pass count-then-fill as idsInGroup; it returns null when unloaded and an
	 * empty array on no match.
	 */
	public static short[] idsWithTarget(short targetId) {
		int next = 0;
		short[] result = null;
		if (ids != null) {
			int count = 0;
			for (int i = 0; i < ids.length; i++) {
				if (targetIds[i] == targetId) {
					count++;
				}
			}
			result = new short[count];
			if (count > 0) {
				int i = 0;
				while (i < ids.length) {
					if (targetIds[i] == targetId) {
						result[next] = ids[i];
						next++;
					}
					i++;
				}
			}
		}
		return result;
	}

	/**
	 * Linear search returning the first match, or -1 when the id is absent or the table is
	 * unloaded. Callers index the arrays with the result directly.
	 */
	public static int indexOf(short id) {
		if (ids != null) {
			for (int i = 0; i < ids.length; i++) {
				if (ids[i] == id) {
					return i;
				}
			}
		}
		return -1;
	}

	/**
	 * The background is centred on screen under the state's layer. The tip, when visible, is
	 * painted last over a full-screen fill so it covers everything.
	 */
	public static void draw() {
		ScriptResourceApi.drawImage(imageId,
				(screenWidth - ScriptResourceApi.getImageWidth(imageId, 0)) / 2,
				(screenHeight - ScriptResourceApi.getImageHeight(imageId, 0)) / 2, 0);
		if (state == 0) {
			drawMainMenu();
		} else if (state == 2) {
			drawSecondMenu();
		} else if (state == 3) {
			drawIllu();
		} else if (state == 5) {
			drawList();
		}
		if (TipDialog.isVisible()) {
			BattleScreen.fillRect(BattleScreen.paletteColors[2], 50, 0, 0, ScriptUtil.getScreenWidth(),
					ScriptUtil.getScreenHeight());
			TipDialog.paint();
		}
	}

	public static void clearUi() {
		ListManager.clearAll();
		ItemGroups.clearAll();
		CommandBuffer.clear();
	}

	/**
	 * Seven commands are registered and then positioned. The row count in the spacing formula is
	 * the length of the string "maimenu", which is 7. With a menuHeight of 300 and an itemHeight
	 * of 30, spacing is (300 - 60 - 210) / 8 = 3. Rows start 30 + spacing below the panel top, and
	 * each further row is offset by spacing + itemHeight.
	 */
	public static void showMainMenu() {
		menuWidth = TipDialog.panelWidth;
		menuHeight = TipDialog.bottomY;
		int itemHeight = TipDialog.getFrameWidth(22);
		String[] labels = {"", "", "", "", "", "", ""};
		ItemGroups.removeGroup("maimenu", true);
		CommandBuffer.addCommandWithText(labels[0], 22, 3524,
				3524, "", menuWidth / 2);
		CommandBuffer.addCommandWithText(labels[1], 22, 3069,
				3069, "", menuWidth / 2);
		CommandBuffer.addCommandWithText(labels[2], 22, 3067,
				3067, "", menuWidth / 2);
		CommandBuffer.addCommandWithText(labels[3], 22, 3068,
				3068, "", menuWidth / 2);
		CommandBuffer.addCommandWithText(labels[4], 22, 3061,
				3061, "", menuWidth / 2);
		CommandBuffer.addCommandWithText(labels[5], 22, 3066,
				3066, "", menuWidth / 2);
		CommandBuffer.addCommandWithText(labels[6], 8, 2938,
				2938, "", itemWidth);
		int spacing = (menuHeight - 60 - "maimenu".length() * itemHeight)
				/ ("maimenu".length() + 1);
		// Items are positioned only when addGroup returns 0.
		if (ItemGroups.addGroup("maimenu") == 0) {
			int left = (screenWidth - (menuWidth / 2)) / 2;
			int top = ((screenHeight - menuHeight) / 2) + 30 + spacing;
			ItemGroups.addPositionedItem("maimenu", labels[0], left, top);
			ItemGroups.addPositionedItem("maimenu", labels[1], left,
					top + spacing + itemHeight);
			ItemGroups.addPositionedItem("maimenu", labels[2], left,
					((spacing + itemHeight) * 2) + top);
			ItemGroups.addPositionedItem("maimenu", labels[3], left,
					((spacing + itemHeight) * 3) + top);
			ItemGroups.addPositionedItem("maimenu", labels[4], left,
					((spacing + itemHeight) * 4) + top);
			ItemGroups.addPositionedItem("maimenu", labels[5], left,
					((spacing + itemHeight) * 5) + top);
			// The last item uses the narrower button width and sits 10 pixels inside the panel's
			// bottom-right corner.
			ItemGroups.addPositionedItem("maimenu", labels[6],
					((screenWidth + menuWidth) / 2) - 10 - itemWidth,
					((screenHeight + menuHeight) / 2) - 10 - buttonHeight);
		}
	}

	public static int handleMainMenu() {
		// While system state 262144 is set, selection jumps to slot getFreeItemSlot - 1 and the
		// press delay starts.
		if (ScriptSystem.hasState(262144)) {
			TipDialog.startPressDelay();
			ItemGroups.setSelectedIndex("maimenu",
					ItemGroups.getFreeItemSlot("maimenu") - 1);
			ScriptSystem.resetCounters();
		}
		// A moveSelection result ending in "2" is treated as a confirmation of the selected index.
		if (ItemGroups.moveSelection("maimenu", 3).endsWith("2")) {
			byte choice = ItemGroups.getSelectedIndex("maimenu");
			if (choice != 0) {
				if (choice == 1) {
					// The second menu opens only if the first child of that step id has group 1;
					// otherwise the state stays on the main menu.
					if (selectGroup((short) stepIds[0]) == 1) {
						state = STATE_SECOND_MENU;
						showSecondMenu();
					}
				} else if (choice == 2) {
					if (selectGroup((short) stepIds[1]) == 1) {
						state = STATE_SECOND_MENU;
						showSecondMenu();
					}
				} else if (choice == 3) {
					if (selectGroup((short) stepIds[2]) == 1) {
						state = STATE_SECOND_MENU;
						showSecondMenu();
					}
				} else if (choice == 4) {
					if (selectGroup((short) stepIds[3]) == 1) {
						state = STATE_SECOND_MENU;
						showSecondMenu();
					}
				} else if (choice == 5) {
					SceneManager.setScene(4);
					LoginScreen.init();
				} else if (choice == 6) {
					ItemGroups.removeGroup("maimenu", true);
					return 0;
				}
			}
		}
		return -1;
	}

	public static void drawMainMenu() {
		TipDialog.drawPanel(1, (screenWidth - menuWidth) / 2, (screenHeight - menuHeight) / 2, menuWidth, menuHeight);
		ItemGroups.drawGroup("maimenu", true, true);
	}

	/**
	 * Builds a return button at the panel's bottom-right and a list with one 30-pixel row per
	 * child in currentGroup. Focus starts in the list.
	 */
	public static void showSecondMenu() {
		String[] labels = {""};
		menuWidth = TipDialog.panelWidth - 15;
		menuHeight = (TipDialog.bottomY - 15) - buttonHeight;
		ItemGroups.removeGroup("secondmenu", true);
		CommandBuffer.addCommandWithText(labels[0], 8, 2547,
				2547, "", itemWidth);
		if (ItemGroups.addGroup("secondmenu") == 0) {
			ItemGroups.addPositionedItem("secondmenu", labels[0],
					((TipDialog.panelX + TipDialog.panelWidth) - 5) - itemWidth,
					((TipDialog.panelY + TipDialog.panelHeight) - 5) - buttonHeight);
		}
		ListManager.removeList("secondmenu");
		if (ListManager.addList(
				"secondmenu",
				new short[] { (short) (TipDialog.panelX + 5),
						(short) (TipDialog.closeButtonY + 5), (short) menuWidth,
						(short) menuHeight }) == 0
				&& currentGroup != null) {
			for (int i = 0; i < currentGroup.length; i++) {
				ListManager.appendItem("secondmenu", 30);
			}
		}
		secondMenuPhase = 0;
	}

	/**
	 * Press-delay state 0 handles input this frame; state 2 acts like a confirmation. It returns 0
	 * only on a confirmation while focus is on the return button.
	 */
	public static int updateSecondMenu() {
		boolean confirmed = false;
		int painterPhase = TipDialog.getPressDelayState();
		if (painterPhase == 0) {
			// State 1 while the return button is selected moves focus back to the list.
			if (secondMenuPhase == 1
					&& ItemGroups.getSelectedIndex("secondmenu") == 0
					&& ScriptSystem.hasState(1)) {
				secondMenuPhase = 0;
				ScriptSystem.resetCounters();
			}
			if (ScriptSystem.hasState(262144)) {
				secondMenuPhase = 1;
				TipDialog.startPressDelay();
				ScriptSystem.resetCounters();
				return -1;
			}
			String selection = ItemGroups.moveSelection("secondmenu",
					secondMenuPhase == 1 ? 3 : 2);
			if (selection.endsWith("2")) {
				confirmed = true;
				ScriptSystem.resetCounters();
			} else if (selection.endsWith("1")) {
				secondMenuPhase = 1;
				ScriptSystem.resetCounters();
				return -1;
			}
			// An empty list forces focus to the return button.
			if (ListManager.getItemCount("secondmenu") <= 0
					&& secondMenuPhase == 0) {
				secondMenuPhase = 1;
			} else {
				int listResult = ListManager.updateInput("secondmenu",
						secondMenuPhase == 0 ? 3 : 2);
				// A list result equal to the item count moves focus to the button, a result of
				// -100 or less returns it to the list, and one of 10000 or more confirms the row.
				if (listResult == ListManager.getItemCount("secondmenu")
						&& secondMenuPhase == 0) {
					secondMenuPhase = 1;
					ScriptSystem.resetCounters();
				} else if (listResult <= -100) {
					secondMenuPhase = 0;
				} else if (listResult >= 10000) {
					secondMenuPhase = 0;
					confirmed = true;
				}
			}
		}
		if ((painterPhase == 2) || confirmed) {
			if (secondMenuPhase == 0) {
				int cursor = ListManager.getCursor("secondmenu");
				// The chosen child becomes the current parent. For groups 3 and 4 a tip is shown
				// and the previous parent is re-selected so the list still matches its rows.
				int groupType = selectGroup(currentGroup[cursor]);
				if (groupType == 4) {
					TipDialog.showTip(TextLoader.getText(68, "", (String[][]) null));
					selectGroup(targetIds[indexOf(currentId)]);
				} else if (groupType == 1) {
					showMainMenu();
				} else if (groupType == 2) {
					showIllu();
					state = (byte) 3;
				} else if (groupType == 3) {
					TipDialog.setTipVisible(true);
					TipDialog.showTipWithType(TextLoader.getText(2114, "", (String[][]) null), 1);
					selectGroup(targetIds[indexOf(currentId)]);
				}
			} else if (secondMenuPhase == 1) {
				return 0;
			}
		}
		return -1;
	}

	public static void drawSecondMenu() {
		// Ids found in stepIds are titled through titleIds; any other parent shows its own name.
		int stepIndex = ScriptMath.indexOfInt(currentId, stepIds);
		short[] titleIds = {-1, -1, -1, -1, -1}; // one a step id; no pictures (the array was empty), so the title is an empty frame
		if (stepIndex >= 0) {
			BattleScreen.showNoticeById((short) (titleIds[stepIndex]));
		} else {
			BattleScreen.showNotice(names[indexOf(currentId)]);
		}
		ItemGroups.drawGroup("secondmenu", secondMenuPhase == 1, true);
		short listX = ListManager.getStats("secondmenu")[0];
		short listY = ListManager.getStats("secondmenu")[1];
		short listWidth = ListManager.getStats("secondmenu")[2];
		short listHeight = ListManager.getStats("secondmenu")[3];
		if (ListManager.getItemCount("secondmenu") <= 0) {
			TipDialog.drawPanel(5, listX, listY, listWidth, listHeight);
			TipDialog.drawTextOutlined(TextLoader.getText(5, "", (String[][]) null), listX + 5,
					listY + 10, 8321219, 0, 0);
		} else {
			ListManager.drawList("secondmenu", listX + listWidth, listY, listHeight);
			// Row height is list stat 5 divided by the row count, minus 3. For example, 330 / 10 -
			// 3 = 30.
			int itemHeight = (ListManager.getStats("secondmenu")[5] / ListManager.getItemCount("secondmenu")) - 3;
			short scrollY = ListManager.getStats("secondmenu")[4];
			int[] clip = ScriptGraphics.getClip();
			ScriptGraphics.setClip(listX, listY - 3, listWidth, listHeight);
			for (int i = 0; i < ListManager.getItemCount("secondmenu"); i++) {
				int itemOffset = ListManager.itemOffset("secondmenu", i);
				// A row is drawn only if part of it lies in the scrolled viewport: its bottom is
				// below scrollY and its top is at most listHeight past it.
				if (((itemOffset + itemHeight) - scrollY) > 0
						&& (itemOffset - scrollY) <= listHeight) {
					// The highlight frame is drawn only while focus is in the list.
					boolean selected = ListManager.getCursor("secondmenu") == i
							&& secondMenuPhase == 0;
					TipDialog.drawPanel(5, listX, (listY + itemOffset) - scrollY, listWidth, itemHeight);
					TipDialog.drawTruncatedText(names[indexOf(currentGroup[i])], listX + 5,
							(listY - scrollY) + itemOffset + ((30 - lineHeight) / 2),
							listWidth - 10, 8321219);
					if (selected) {
						TipDialog.drawPanel(3, listX - 2, (listY + itemOffset) - 3 - scrollY, listWidth + 4,
								itemHeight + 6);
					}
				}
			}
			ScriptGraphics.setClip(clip[0], clip[1], clip[2], clip[3]);
			TipDialog.drawCenteredText(listX, listY + listHeight, 10, listWidth, "", false);
		}
	}

	/**
	 * The page text is the name of the first child. Its scroll range starts from a measured text
	 * height, and drawIllu replaces that with the real laid-out height.
	 */
	public static void showIllu() {
		menuWidth = TipDialog.panelWidth - 10;
		menuHeight = (TipDialog.bottomY - 15) - buttonHeight;
		int textHeight = TipDialog.getTextHeight(names[indexOf(currentGroup[0])],
				menuWidth - 20) + lineHeight;
		PanelManager.removePanel("illu");
		PanelManager.addPanel("illu",
				new short[] { (short) (TipDialog.panelX + 5),
						(short) (TipDialog.closeButtonY + 5), (short) menuWidth,
						(short) (menuHeight - 10) });
		PanelManager.setRange("illu", menuWidth, textHeight);
		ItemGroups.removeGroup("illu", true);
		CommandBuffer
				.addCommandWithText("", 8, 2547, 2547,
						"", itemWidth);
		if (ItemGroups.addMenuGroup(
				"illu",
				((TipDialog.panelX + menuWidth) - itemWidth),
				((TipDialog.panelY + TipDialog.panelHeight) - 5) - buttonHeight,
				itemWidth, buttonHeight) == 0) {
			ItemGroups.addItem("illu", "illureturn");
		}
		setLines(names[indexOf(currentGroup[0])]);
		// Focus starts on the return button.
		illuPhase = (byte) 1;
	}

	public static int updateIllu() {
		int panelResult = PanelManager.handlePanelInput("illu",
				illuPhase == 0 ? 3 : 2);
		// Focus moves to the button when the panel returns 2, or when panel value 3 is at least
		// value 7, which holds the range height set by setRange.
		if (panelResult == 2
				|| PanelManager.getPanelRect("illu")[3] >= PanelManager
						.getPanelRect("illu")[7]) {
			illuPhase = (byte) 1;
			if (panelResult == 2) {
				ScriptSystem.resetCounters();
			}
		}
		if (ScriptSystem.hasState(1) && illuPhase == 1) {
			illuPhase = (byte) 0;
			ScriptSystem.resetCounters();
		}
		if (ScriptSystem.hasState(262144)) {
			TipDialog.startPressDelay();
			ItemGroups.setSelectedIndex("illu",
					ItemGroups.getFreeItemSlot("illu") - 1);
			ScriptSystem.resetCounters();
		}
		// Returns 0 when the return button is confirmed and -1 otherwise.
		return ItemGroups.moveSelection("illu",
				illuPhase == 1 ? 3 : 2).endsWith("2") ? 0
				: -1;
	}

	public static void drawIllu() {
		BattleScreen.showNotice(names[indexOf(currentId)]);
		ItemGroups.drawGroup("illu", illuPhase == 1, false);
		int left = TipDialog.panelX + 5;
		int top = TipDialog.closeButtonY + 5;
		int scrollY = PanelManager.getPanelRect("illu")[5];
		TipDialog.drawPanel(5, left, top, menuWidth, menuHeight);
		PanelManager.showPanel("illu", (left + menuWidth) - 5, top + 3,
				menuHeight - 6);
		// Text starts 25 pixels inside the panel and is shifted up by the scroll value in panel
		// value 5. layoutText clips it to the panel interior.
		int textHeight = layoutText(left + 25, (top + 5) - scrollY, left + 5,
				top + 5, menuWidth - 15, menuHeight - 10);
		// The scroll range is reset only when the laid-out height differs, so it follows changes
		// such as an image becoming available.
		if (textHeight != PanelManager.getPanelRect("illu")[7]) {
			PanelManager.setRange("illu", menuWidth, textHeight);
		}
	}

	public static void prepareGroup() {
		// The browser lists every group-3 record and starts at the second menu's list cursor.
		currentGroup = idsInGroup(3);
		selectedIndex = ListManager.getCursor("secondmenu");
		for (int i = 0; i < currentGroup.length; i++) {
			int index = indexOf(currentGroup[i]);
			if (ScriptUtil.isNumeric(names[index])) {
				ScriptResourceApi.hasRes(ScriptUtil.parseIntSafe(names[index]));
			}
		}
	}

	/**
	 * Returns 0, leaving the browser, on state 262144 or 65536 or a press in the bottom-right
	 * button area. Otherwise states 4 or 1 step back, and states 2 or 8 or a press anywhere step
	 * forward, both wrapping: with 5 records, stepping back from 0 gives 4.
	 */
	public static int handleNavigation() {
		if (ScriptSystem.hasState(262144)) {
			ScriptSystem.resetCounters();
		} else if (ScriptSystem.hasState(65536)) {
			ScriptSystem.resetCounters();
		} else if (ScriptSystem.applyFlags(1, (screenWidth - 10)
				- itemWidth, (screenHeight - 10) - buttonHeight, itemWidth,
				buttonHeight)) {
			ScriptSystem.resetCounters();
		} else {
			if (ScriptSystem.hasState(4) || ScriptSystem.hasState(1)) {
				if (selectedIndex > 0) {
					selectedIndex--;
				} else if (currentGroup.length > 0) {
					selectedIndex = currentGroup.length - 1;
				}
				ScriptSystem.resetCounters();
				return -1;
			} else if (!ScriptSystem.hasState(2)
					&& !ScriptSystem.hasState(8)
					&& !ScriptSystem.applyFlags(1, 0, 0, screenWidth,
							screenHeight)) {
				return -1;
			} else {
				if (selectedIndex < currentGroup.length - 1) {
					selectedIndex++;
				} else if (currentGroup.length > 0
						&& selectedIndex == currentGroup.length - 1) {
					selectedIndex = 0;
				}
				ScriptSystem.resetCounters();
				return -1;
			}
		}
		return 0;
	}

	public static void drawList() {
		int textY;
		// An empty group shows a centred message instead of a record.
		if (currentGroup.length <= 0) {
			TipDialog.drawTextOutlined(TextLoader.getText(2128, "", (String[][]) null),
					(screenWidth - ScriptGraphics.getTextWidth(TextLoader.getText(2128, "",
							(String[][]) null))) / 2,
					screenHeight / 2, 8321219, 0, 0);
		} else {
			int index = indexOf(currentGroup[selectedIndex]);
			// A numeric name is drawn as a centred image with the caption 5 pixels below it. A
			// non-numeric name or a missing resource shows placeholder text, with the caption one
			// row below.
			if (!ScriptUtil.isNumeric(names[index])) {
				ScriptGraphics.setColor(15204202);
				String text = TextLoader.getText(1880, "", (String[][]) null);
				ScriptGraphics.drawText(text,
						(screenWidth - ScriptGraphics.getTextWidth(text)) / 2,
						screenHeight / 2, 0);
				textY = (screenHeight / 2) + lineHeight;
			} else {
				int imageRes = ScriptUtil.parseIntSafe(names[index]);
				if (ScriptResourceApi.hasRes(imageRes)) {
					int imageHeight = ScriptResourceApi.getImageHeight(imageRes, 0);
					int imageWidth = ScriptResourceApi.getImageWidth(imageRes, 0);
					ScriptResourceApi.drawImage(imageRes,
							(screenWidth - imageWidth) / 2,
							(screenHeight - imageHeight) / 2, 0);
					textY = ((screenHeight + imageHeight) / 2) + 5;
				} else {
					ScriptGraphics.setColor(15204202);
					String text2 = TextLoader.getText(1879, "", (String[][]) null);
					ScriptGraphics.drawText(
							text2,
							(screenWidth - ScriptGraphics.getTextWidth(text2)) / 2,
							screenHeight / 2, 0);
					textY = (screenHeight / 2) + lineHeight;
				}
			}
			// The caption is the name of the shown record's parent.
			short targetId = targetIds[index];
			TipDialog.drawTextOutlined(names[indexOf(targetId)],
					(screenWidth - ScriptGraphics.getTextWidth(names[indexOf(targetId)])) / 2,
					textY, 8321219, 0, 0);
		}
		// The return frame is drawn in every case.
		TipDialog.drawCenteredFrame(screenWidth - 10 - itemWidth, screenHeight
				- 10 - buttonHeight, 8, itemWidth, 2547, true);
	}

	/**
	 * Picks the first record with flag 0 and logs it. Without one it logs and returns false,
	 * leaving currentResource as it was.
	 */
	public static boolean selectNewbieResource() {
		if (ids != null) {
			for (int i = 0; i < ids.length; i++) {
				if (flags[i] == 0) {
					currentResource = names[i];
					ScriptUtil.print("设置新手资源地址：" + currentResource);
					return true;
				}
			}
		}
		ScriptUtil.print("设置新手资源地址失败" + currentResource);
		return false;
	}

	public static void loadFreshmanScript() {
		// Opening, reading and closing use the same stream key.
		DataStore.openAssetStream("/script/scriptFreshman.sc", "scriptFreshman");
		loadTable("scriptFreshman");
		DataStore.closeInput("scriptFreshman");
	}

	static {
		menuHeight = 0;
		menuWidth = 0;
		// Screen metrics are read once at class load. margin scales with width, so a 240-pixel
		// screen gives margin 5 and itemWidth 50, and a 480-pixel screen gives 10 and 60.
		screenWidth = ScriptUtil.getScreenWidth();
		screenHeight = ScriptUtil.getScreenHeight();
		lineHeight = ScriptGraphics.getLineHeight();
		margin = (screenWidth * 5) / 240;
		itemWidth = (margin * 2) + 40;
		buttonHeight = TipDialog.getFrameWidth(8);
		imageId = LoginScreen.backgroundImageId;
		stepIds = new int[] { 1, 30, 50, 70, 81 };
	}
}
