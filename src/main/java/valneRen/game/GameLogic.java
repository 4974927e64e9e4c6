/*
 * Static state and handlers for a nation-founding preparation screen: a summary panel, a paged
 * member or applicant list with an agree/reject popup, and a three-tab item list paged by tier.
 * Incoming data sits in the lookup*, apply* and info* fields, and syncMemberList copies one of two
 * sets into memberList, memberLevels, curPage and pageCount, chosen by autoRefreshMode. Both input
 * handlers return -1 to stay on the view and 0 to leave it, and they switch focus between the list
 * (mode 0) and the button row (mode 1). Before a page request they set cityBusy or slotsReady and
 * clear the list. initToolPanel sets CountryScreen.panelBounds, which updateToolList reads.
 */
package valneRen.game;

import scriptAPI.api.ScriptGraphics;
import scriptAPI.api.ScriptResourceApi;
import scriptAPI.api.ScriptSystem;
import scriptAPI.api.ScriptUtil;
import valneRen.data.TextLoader;
import valneRen.game.comUI.CommandBuffer;
import valneRen.game.comUI.ItemGroups;
import valneRen.game.comUI.ListManager;
import valneRen.game.comUI.TabBar;

public class GameLogic {
	/**
	 * Height of the bottom button row. The tool panel layout subtracts it from the list area and
	 * uses it to place the buttons.
	 */
	static int lineHeight = TipDialog.getFrameWidth(8);
	static int buttonWidth = CountryPage.scaleUnit * 2 + 40;
	static int popupWidth = CountryPage.scaleUnit * 2 + 60;
	final static byte PHASE_CANCEL = 7;
	static byte prepareTab;
	static byte prepareFocus;
	public static boolean prepareLoaded;
	static boolean applyLoaded;
	static byte toolFocus;
	static byte toolTab;
	static byte memberFocus;
	/**
	 * Focus for the member view: 0 means the "prepareMem" list has focus, 1 means its button row
	 * does.
	 */
	public static byte cityOption;
	/**
	 * Selects the data set: 0 is the member list (lookup* fields), 1 is the applicant list (apply*
	 * fields).
	 */
	public static byte autoRefreshMode;
	public static String[] memberList;
	public static byte[] memberLevels;
	/**
	 * Pages run from 1 to pageCount, as the paging checks show: previous needs curPage > 1 and
	 * next needs curPage < pageCount.
	 */
	public static short curPage;
	public static short pageCount;
	/**
	 * Set when a member page request is sent. While it is true, drawMemberPanel shows a status
	 * text instead of the list.
	 */
	public static boolean cityBusy;
	/**
	 * True after a tool-tab page request is sent. False when cached names were shown instead.
	 */
	public static boolean slotsReady;
	static String infoSender;
	static String infoBody;
	static short infoStat1;
	static short infoStat2;
	static int infoCount;
	static int applicantCount;
	static String declaration;
	/**
	 * One row per slot type. Index 1 is drawn as the current count and index 0 as the total, so
	 * the text reads "current/total".
	 */
	static short[][] infoSlots;
	/**
	 * Index 0 holds the page count and index 1 the current page, as syncMemberList reads them.
	 * applyPageInfo uses the same layout.
	 */
	static short[] lookupCounts;
	static String[] lookupNames;
	static byte[] lookupTypes;
	static short[] applyPageInfo;
	static String[] applyNameList;
	static byte[] applyLevelList;
	static long lastRequestTime;

	/**
	 * Draws six label/value rows, a 60-pixel block with four slot counters, then the declaration
	 * panel whose height comes from CountryScreen.adjustPanelHeight.
	 */
	public static void drawNationInfo() {
		BattleScreen.showNoticeById((short) 2879);
		ItemGroups.drawGroup("prepare", true, true);
		int ox = TipDialog.panelX + 5;
		int oy = TipDialog.panelY + 5;
		String[] fields = {
				TextLoader.getText(518, "di_国名", null),
				TextLoader.getText(329, "di_国都", null),
				TextLoader.getText(1805, "di_标题剩余时间", null),
				TextLoader.getText(499, "di_建国者", null),
				TextLoader.getText(525, "di_参与人数", null),
				TextLoader.getText(526, "di_申请人数", null) };
		String[] values = { 
				infoSender,
				infoBody + "(" + infoStat1 + "," + infoStat2 + ")",
				TipDialog.formatDuration(AllyPanel.getRemainingTime() / 1000L),
				AllyPanel.leaderName, infoCount + "", applicantCount + "" };
		for (int i = 0; i < fields.length; i++) {
			TipDialog.drawPanel(5, ox, oy, CountryPage.panelWidth, 25);
			// Centres the text in a 25-pixel row. For example, a lineHeight2 of 15 gives an offset
			// of (25-15)/2 = 5.
			TipDialog.drawTextAt(fields[i], ox + 5, oy + (25 - CountryPage.lineHeight2) / 2, 0, 0x5FD6D6);
			// The value starts right where the label's measured width ends, so labels and values
			// share one line.
			TipDialog.drawTextAt(values[i], ox + 5 + ScriptGraphics.getTextWidth(fields[i]), (25 - CountryPage.lineHeight2) / 2 + oy, 0, 0xCCCCCC);
			
			oy += 26;
		}
		TipDialog.drawPanel(5, ox, oy, CountryPage.panelWidth, 60);
		// The 60-pixel block has three 20-pixel rows. Slots 0 and 1 share the first row (left and
		// right half), and slots 2 and 3 take the next two rows on the left.
		TipDialog.drawTextAt(TextLoader.getText(527, "di_玉玺", null) + infoSlots[0][1] + "/" + infoSlots[0][0], ox + 5, oy + (20 - CountryPage.lineHeight2) / 2, 0, 0x5FD6D6);
		TipDialog.drawTextAt(TextLoader.getText(528, "di_虎符", null) + infoSlots[1][1] + "/" + infoSlots[1][0], ox + CountryPage.panelWidth / 2, oy + (20 - CountryPage.lineHeight2) / 2, 0, 0x5FD6D6);
		TipDialog.drawTextAt(TextLoader.getText(529, "di_印绶", null) + infoSlots[2][1] + "/" + infoSlots[2][0], ox + 5, oy + 20 + (20 - CountryPage.lineHeight2) / 2, 0, 0x5FD6D6);
		TipDialog.drawTextAt(TextLoader.getText(530, "di_令牌", null) + infoSlots[3][1] + "/" + infoSlots[3][0], ox + 5, oy + 40 + (20 - CountryPage.lineHeight2) / 2, 0, 0x5FD6D6);
		// 60 for the slot panel plus a 1-pixel gap, the same spacing as the 26-pixel rows above.
		oy += 61;
		// A negative height skips the declaration panel. A height below one text line draws only
		// the empty panel.
		if (CountryScreen.adjustPanelHeight >= 0)
			TipDialog.drawPanel(5, ox, oy, TipDialog.panelWidth - 10, CountryScreen.adjustPanelHeight);

		// one line of declaration is centred, more lines are wrapped
		if (CountryScreen.adjustPanelHeight >= CountryPage.lineHeight2 && CountryScreen.adjustPanelHeight < CountryPage.lineHeight2 * 2)
			TipDialog.drawTruncatedText(
					TextLoader.getText(510, "di_建国宣言", null) + declaration,
					ox + 5, oy + (CountryScreen.adjustPanelHeight - CountryPage.lineHeight2) / 2,
					TipDialog.panelWidth - 20, 0x32C859);
		else if (CountryScreen.adjustPanelHeight >= CountryPage.lineHeight2 * 2) {
			// The wrapped branch sets the colour first, because the wrapped-text call takes no
			// colour argument. The text height is capped 6 pixels inside the panel.
			ScriptGraphics.setColor(0x32C859);
			ScriptGraphics.getWrappedTextHeight(
					TextLoader.getText(510, "di_建国宣言", null) + declaration, ox + 5,
					oy, ox + 5, oy, TipDialog.panelWidth - 20,
					CountryScreen.adjustPanelHeight - 6);
		}
	}

	/**
	 * Builds a centred three-button popup. The button order gives the indexes handleApplyResult
	 * checks: 0 agrees, 1 rejects, 2 returns.
	 */
	public static void setupApplyDialog() {
		String[] cmdIds = { "prepareapply_agree", "prepareapply_rejust",
				"prepareapply_return" };
		String[] cmdTexts = { "同意", "拒绝", "返回" };
		short[] iconNormal = { 3494, 3493, 2938 };
		short[] iconSelected = { 3494, 3493, 2938 };
		ItemGroups.drawSelectedGroup("prepareapply", true);
		for (int i = 0; i < cmdIds.length; i++) {
			CommandBuffer.addCommandWithText(cmdIds[i], 7,
					iconNormal[i], iconSelected[i], cmdTexts[i], buttonWidth);
		}
		// Three button frames plus 10 pixels of padding. The popup is then centred on the screen
		// with popupWidth.
		int menuH = 3 * TipDialog.getFrameWidth(7) + 10;
		int res = ItemGroups.addMenuGroup("prepareapply",
				(ActionDispatcher.screenWidth - popupWidth) / 2,
				(ActionDispatcher.screenHeight - menuH) / 2, popupWidth, menuH);
		// Items are added only when addMenuGroup returns 0. Any other result leaves the group's
		// items untouched here.
		if (res == 0) {
			for (int i = 0; i < cmdIds.length; i++)
				ItemGroups.addItem("prepareapply", cmdIds[i]);
		}
	}

	/**
	 * A selection result ending in "2" counts as a confirm. Agree and reject send decision 0 or 1
	 * for the applicant under the list cursor, with the current page. Every button returns 0 so
	 * the caller can leave the popup. Any other input returns -1.
	 */
	public static int handleApplyResult() {
		String result = ItemGroups.moveSelection("prepareapply", 3);
		if (result.endsWith("2")) {
			byte sel = ItemGroups.getSelectedIndex("prepareapply");
			if (sel == 0) {
				CountryPanel.sendCreateRoleList(0, -1L, memberList[ListManager.getCursor("prepareMem")], curPage);
				TipDialog.showTip(TextLoader.getText(531, "di_联网同意参与", null));
				return 0;
			} else if (sel == 1) {
				CountryPanel.sendCreateRoleList(1, -1L, memberList[ListManager.getCursor("prepareMem")], curPage);
				TipDialog.showTip(TextLoader.getText(532, "di_联网拒绝参与", null));
				return 0;
			} else if (sel == 2) {
				// Return sends nothing and only resets the popup group's selection state.
				ItemGroups.drawSelectedGroup("prepareapply", true);
				return 0;
			}
		}
		return -1;
	}

	public static void drawApplyFrame() {
		// Frames the popup 5 pixels outside its group rectangle on each side, so width and height
		// grow by 10.
		TipDialog.drawPanel(4,
				ItemGroups.getGroupRect("prepareapply")[0] - 5,
				ItemGroups.getGroupRect("prepareapply")[1] - 5,
				ItemGroups.getGroupRect("prepareapply")[2] + 10,
				ItemGroups.getGroupRect("prepareapply")[3] + 10);
		ItemGroups.drawGroup("prepareapply", true, false);
	}

	/**
	 * Assigns array references, not copies, so memberList aliases the chosen source. Null page
	 * info gives 0/0, which blocks both paging buttons (0 > 1 and 0 < 0 are false). A mode other
	 * than 0 or 1 changes nothing.
	 */
	public static void syncMemberList() {
		if (autoRefreshMode == 0) {
			memberList = lookupNames;
			memberLevels = lookupTypes;
			if (lookupCounts != null) {
				curPage = lookupCounts[1];
				pageCount = lookupCounts[0];
			} else {
				curPage = 0;
				pageCount = 0;
			}
		} else if (autoRefreshMode == 1) {
			memberList = applyNameList;
			memberLevels = applyLevelList;
			if (applyPageInfo != null) {
				curPage = applyPageInfo[1];
				pageCount = applyPageInfo[0];
			} else {
				curPage = 0;
				pageCount = 0;
			}
		}
	}

	public static int handleMemberInput() {
		// Input is read only when the press-delay state is 0. State 2 is handled below as a
		// confirm.
		int keyEvent = TipDialog.getPressDelayState();
		if (keyEvent == 0) {
			if (cityOption == 1) {
				byte sel = ItemGroups.getSelectedIndex("prepareMem");
				// With focus on the buttons and the first button selected, state or flag 1 returns
				// focus to the list.
				if ((ScriptSystem.hasState(1) || ScriptSystem.hasFlag(1)) && sel == 0) {
					cityOption = 0;
					ScriptSystem.resetCounters();
				}
			}
			// State 262144 moves focus to the last button and starts a press delay. The frame ends
			// here so the same press is not used again.
			if (ScriptSystem.hasState(262144)) {
				cityOption = 1;
				TipDialog.startPressDelay();
				ItemGroups.setSelectedIndex("prepareMem", ItemGroups.getFreeItemSlot("prepareMem") - 1);
				ScriptSystem.resetCounters();
				return -1;
			}
			// The mode is 3 when the buttons have focus and 2 otherwise. A result ending in "2"
			// confirms, and one ending in "1" moves focus to the buttons.
			String result = ItemGroups.moveSelection("prepareMem",
					(cityOption == 1) ? 3 : 2);
			if (result.endsWith("2"))
				keyEvent = 2;
			else if (result.endsWith("1")) {
				cityOption = 1;
			}
			// A result equal to the item count means the cursor moved past the last row, so focus
			// goes to the buttons. Results of -100 or less, or 10000 or more, bring focus back to
			// the list, and 10000 or more also confirms.
			int action = ListManager.updateInput("prepareMem",
					(cityOption == 0) ? 3 : 2);
			// An empty list can't hold focus, so focus is forced onto the buttons.
			if (ListManager.getItemCount("prepareMem") <= 0
					&& cityOption == 0) {
				cityOption = 1;
			} else if (action == ListManager.getItemCount("prepareMem")
					&& cityOption == 0) {
				cityOption = 1;
				ScriptSystem.resetCounters();
			} else if (action <= -100) {
				cityOption = 0;
			} else if (action >= 10000) {
				cityOption = 0;
				keyEvent = 2;
			}
		}
		if (keyEvent == 2) {
			// Confirm on a list row. Mode 0 asks whether to remove that member and sets stage 2.
			// Mode 1 opens the agree/reject popup and sets stage 4, but only if there are
			// applicants.
			if (cityOption == 0) {
				int idx = ListManager.getCursor("prepareMem");
				if (autoRefreshMode == 0) {
					CountryPage.cityStage = 2;
					TipDialog.showTipWithType(
							TextLoader.getText(533, "re_提示确定剔除",
									new String[][] { {"君主名",	memberList[idx] } }),0);
				} else if (autoRefreshMode == 1) {
					if (memberList != null && memberList.length > 0) {
						setupApplyDialog();
						CountryPage.cityStage = 4;
					}
				}
			} else if (cityOption == 1) {
				byte sel = ItemGroups.getSelectedIndex("prepareMem");
				// Button 0 goes to the previous page, 2 to the next, and 3 closes; button 1 is the
				// page label. For example, curPage 3 requests page 2, and at page 1 nothing is
				// sent. cityBusy blocks a second request while one is pending.
				if (sel == 0) {
					if (curPage > 1 && !cityBusy) {
						cityBusy = true;
						ListManager.clearItems("prepareMem");
						if (autoRefreshMode == 0)
							CountryPage.requestCountryCreateRoleList(lastRequestTime, null, curPage - 1);
						else if (autoRefreshMode == 1)
							CountryPage.sendJoinListRequest(curPage - 1);
					}
				} else if (sel == 2) {
					if (curPage < pageCount && !cityBusy) {
						cityBusy = true;
						ListManager.clearItems("prepareMem");
						if (autoRefreshMode == 0)
							CountryPage.requestCountryCreateRoleList(lastRequestTime, null, curPage + 1);
						else if (autoRefreshMode == 1)
							CountryPage.sendJoinListRequest(curPage + 1);
					}
				} else if (sel == 3) {
					// Closing removes the list, and the method returns 0 to leave the view.
					ItemGroups.drawSelectedGroup("prepareMem", true);
					ListManager.removeList("prepareMem");
					return 0;
				}
			}
		}
		return -1;
	}

	public static void drawMemberPanel() {
		if (autoRefreshMode == 0)
			BattleScreen.showNoticeById((short) 3291);
		else if (autoRefreshMode == 1)
			BattleScreen.showNoticeById((short) 2829);
		// The page button shows "current/count", for example "2/5".
		CommandBuffer.setText("prepareMem_page", curPage + "/" + pageCount);
		// The button row is highlighted only while it has focus.
		ItemGroups.drawGroup("prepareMem", cityOption == 1, false);
		// Stats 0 to 3 are the list's x, y, width and height. Index 4 is the scroll offset and
		// index 5 the content height.
		short listX = ListManager.getStats("prepareMem")[0];
		short listY = ListManager.getStats("prepareMem")[1];
		short listW = ListManager.getStats("prepareMem")[2];
		short listH = ListManager.getStats("prepareMem")[3];
		if (ListManager.getItemCount("prepareMem") > 0 && !cityBusy) {
			ListManager.drawList("prepareMem", listX + listW, listY, listH);
			// Row height is content height divided by item count, less 3. For example, 300 / 10 -
			// 3 = 27.
			int itemH = ListManager.getStats("prepareMem")[5]
					/ ListManager.getItemCount("prepareMem") - 3;
			short yOffset = ListManager.getStats("prepareMem")[4];
			int[] savedClip = ScriptGraphics.getClip();
			ScriptGraphics.setClip(listX, listY - 3, listW, listH);
			for (int i = 0; i < ListManager.getItemCount("prepareMem"); i++) {
				int drawY = ListManager.itemOffset("prepareMem", i);
				// skip rows scrolled out of the visible area
				if (drawY + itemH - yOffset <= 0 || drawY - yOffset > listH)
					continue;
				boolean selected = ListManager.getCursor("prepareMem") == i
						&& cityOption == 0;
				// A highlighted row needs the list cursor and list focus, so a row on the button
				// row's focus is never highlighted.
				int col = selected ? 0xCCCCCC : 0x339999;
				TipDialog.drawPanel(5, listX, listY + drawY - yOffset, listW,
						itemH);
				// Converts the content offset into a screen y for the text and the selection
				// frame.
				drawY = listY - yOffset + drawY;
				TipDialog.drawTextAt(
						(i + 1)
								+ "."
								+ memberList[i]
								+ "("
								+ TextLoader.getText(32, "res_将领等级",
										new String[][] { 
												 {"等级",memberLevels[i] + "" } }) + ")",
						listX + 5, drawY + 3, 0, col);
				if (selected) {
					// The selection frame reaches 3 pixels above and below the row and 2 pixels
					// past each side.
					drawY -= 3;
					TipDialog.drawPanel(3, listX - 2, drawY, listW + 4, itemH + 6);
				}
			}
			// Restores the clip saved before the rows, so later drawing is not cut to the list
			// area.
			ScriptGraphics.setClip(savedClip[0], savedClip[1],
					savedClip[2], savedClip[3]);
			TipDialog.drawCenteredText(listX, listY + listH, 10, listW, "",
					false);
		} else {
			// Shown when the list is empty or a request is pending. The message depends on
			// cityBusy and the data set.
			TipDialog.drawPanel(5, listX, listY, listW, listH);
			if (autoRefreshMode == 0)
				TipDialog.drawTextOutlined(
						cityBusy ? TextLoader.getText(534, "di_建国成员", null)
								: TextLoader.getText(535, "di_没建成员", null),
						listX + 5, listY + 10, 0x7EF8C3, 0, 0);
			else if (autoRefreshMode == 1)
				TipDialog.drawTextOutlined(
						cityBusy ? TextLoader.getText(536, "di_申请列表", null)
								: TextLoader.getText(537, "di_没建申请", null),
						listX + 5, listY + 10, 0x7EF8C3, 0, 0);
		}
	}

	public static void initToolPanel() {
		// The height of image 1876 is a header strip. The list area starts below it.
		int h = ScriptResourceApi.getImageHeight(1876, 0);
		CountryScreen.panelBounds = new short[] { (short) (TipDialog.panelX + 5),
				(short) (TipDialog.panelY + h + 5),
				(short) (TipDialog.panelWidth - 15),
				(short) (TipDialog.bottomY - h - 10) };
		// The list area height minus the button row and a 5-pixel gap.
		CountryScreen.panelHeight = CountryScreen.panelBounds[3] - lineHeight - 5;
		String[] commands = { "preparetool_up", "preparetool_page",
				"preparetool_down", "preparetool_return" };
		// Three tabs, each with a pair of icon ids.
		short[][] tabIcons = { { 3783, 3782 }, { 3784, 3780 }, { 3785, 3781 } };
		String[] tabNames = { "虎符", "印绶", "令牌" };
		// Any earlier tab bar named "preparetool" is removed before the new one is added.
		TabBar.removeTab("preparetool");
		TabBar.addTab("preparetool", new short[] { (short) TipDialog.panelX,
				(short) TipDialog.panelY, (short) TipDialog.panelWidth,
				(short) TipDialog.bottomY });
		for (int i = 0; i < tabIcons.length; i++)
			TabBar.addItem("preparetool", tabIcons[i], null);
		ItemGroups.drawSelectedGroup("preparetool", true);
		// Buttons in order: previous tier, a page label starting at "0/0", next tier, and return.
		// handleToolInput matches selection indexes 0, 2 and 3 to these.
		CommandBuffer.addCommandWithText(commands[0], 8, 2612,
				2612, "上一页", buttonWidth);
		CommandBuffer.addCommandWithText(commands[1], 8, -1,
				-1, "0/0", buttonWidth);
		CommandBuffer.addCommandWithText(commands[2], 8, 2617,
				2617, "下一页", buttonWidth);
		CommandBuffer.addCommandWithText(commands[3], 8, 2547,
				2547, "", buttonWidth);
		int res = ItemGroups.addGroup("preparetool");
		if (res == 0) {
			int groupY = TipDialog.panelY + TipDialog.panelHeight - 5 - lineHeight;
			int groupX = TipDialog.panelX + 5;
			// Four buttons share the panel width less a 10-pixel margin, leaving three equal gaps.
			// For example, a width of 240 with buttons 50 wide gives (240-200-10)/3 = 10.
			int spacing = (TipDialog.panelWidth - buttonWidth * 4 - 10) / 3;
			ItemGroups.addPositionedItem("preparetool", commands[0], groupX, groupY);
			ItemGroups.addPositionedItem("preparetool", commands[1], groupX + spacing + buttonWidth, groupY);
			ItemGroups.addPositionedItem("preparetool", commands[2], groupX + 2 * (spacing + buttonWidth), groupY);
			ItemGroups.addPositionedItem("preparetool", commands[3], groupX + 3 * (spacing + buttonWidth), groupY);
		}
		updateToolList();
		CountryScreen.toolMode = 0;
		// -1 means no tab is shown yet. With it, updateToolList adds no rows until a tab is
		// chosen.
		CountryScreen.currentSlot = -1;
	}
	
	/**
	 * Rebuilds the list below one header line. It adds one row of height lineH for each cached
	 * name in the current tab.
	 */
	public static void updateToolList() {
		ListManager.removeList("preparetool");
		int lineH = CountryPage.lineHeight2 + 3;
		ListManager.addList("preparetool", new short[] {
				(short) (TipDialog.panelX + 5),
				(short) (CountryScreen.panelBounds[1] + lineH),
				(short) (TipDialog.panelWidth - 15),
				(short) (CountryScreen.panelBounds[3] - lineH - 5 - lineHeight) });
		// The list stays empty when no tab is chosen or that tab has no cached names.
		if (CountryScreen.currentSlot >= 0 && CountryScreen.slotNames != null && CountryScreen.slotNames[CountryScreen.currentSlot] != null)
			for (int i = 0; i < CountryScreen.slotNames[CountryScreen.currentSlot].length; i++)
				ListManager.appendItem("preparetool", lineH);
	}

	public static int handleToolInput() {
		int keyEvent = TipDialog.getPressDelayState();
		if (keyEvent == 0) {
			byte prevSlot = CountryScreen.currentSlot;
			// The tab bar handles input first. Comparing the old and new tab tells a tab switch
			// apart from movement inside the current tab.
			TabBar.handleInput("preparetool", 3);
			CountryScreen.currentSlot = (byte) TabBar.getSelectedIndex("preparetool");
			if (prevSlot == CountryScreen.currentSlot) {
				if (CountryScreen.toolMode == 1
						&& ItemGroups.getSelectedIndex("preparetool") == 0
						&& (ScriptSystem.hasState(1) || ScriptSystem.hasFlag(1))) {
					CountryScreen.toolMode = 0;
					ScriptSystem.resetCounters();
				}
				if (ScriptSystem.hasState(262144)) {
					CountryScreen.toolMode = 1;
					TipDialog.startPressDelay();
					ItemGroups.setSelectedIndex("preparetool", ItemGroups.getFreeItemSlot("preparetool") - 1);
					ScriptSystem.resetCounters();
					return -1;
				}
				// A result ending in "2" confirms. One ending in "1" moves focus to the buttons
				// and ends the frame.
				String sel = ItemGroups.moveSelection("preparetool", CountryScreen.toolMode == 1 ? 3 : 2);
				if (sel.endsWith("2")) {
					keyEvent = 2;
					ScriptSystem.resetCounters();
				} else if (sel.endsWith("1")) {
					CountryScreen.toolMode = 1;
					ScriptSystem.resetCounters();
					return -1;
				}
				int lr = ListManager.updateInput("preparetool", CountryScreen.toolMode == 0 ? 3 : 2);
				// List results apply only when the list has rows or the buttons have focus. An
				// empty list with list focus ignores them.
				if (ListManager.getItemCount("preparetool") > 0 || CountryScreen.toolMode != 0) {
					if (lr == ListManager.getItemCount("preparetool") && CountryScreen.toolMode == 0) {
						CountryScreen.toolMode = 1;
						ScriptSystem.resetCounters();
					} else if (lr <= -100)
						CountryScreen.toolMode = 0;
					else if (lr >= 10000) {
						CountryScreen.toolMode = 0;
					}
				}
			} else {
				// tab changed: show cached names or request the tab's current page
				if (CountryScreen.slotNames != null && CountryScreen.slotNames[CountryScreen.currentSlot] != null) {
					updateToolList();
					slotsReady = false;
				} else {
					// Index 1 of a slotIds row is the current tier and index 0 the highest. With
					// no entry, tier 1 is requested.
					int tier = (CountryScreen.slotIds != null && CountryScreen.slotIds[CountryScreen.currentSlot] != null) ? CountryScreen.slotIds[CountryScreen.currentSlot][1] : 1;
					ActionDispatcher.requestOwnItemRoleList(tier, CountryScreen.currentSlot);
					slotsReady = true;
					ListManager.clearItems("preparetool");
				}
			}
		}
		if (keyEvent == 2) {
			if (CountryScreen.toolMode == 1) {
				byte sel = ItemGroups.getSelectedIndex("preparetool");
				// Tier paging stays between 1 and the highest tier. For example, at tier 2 of 3,
				// previous requests tier 1 and next requests tier 3.
				if (sel == 0) {
					if (CountryScreen.slotIds != null && CountryScreen.slotIds[CountryScreen.currentSlot] != null) {
						int tier = CountryScreen.slotIds[CountryScreen.currentSlot][1];
						if (tier > 1) {
							tier--;
							ActionDispatcher.requestOwnItemRoleList(tier, CountryScreen.currentSlot);
							slotsReady = true;
							ListManager.clearItems("preparetool");
						}
					}
				} else if (sel == 2) {
					if (CountryScreen.slotIds != null && CountryScreen.slotIds[CountryScreen.currentSlot] != null) {
						int tier = CountryScreen.slotIds[CountryScreen.currentSlot][1];
						if (tier < CountryScreen.slotIds[CountryScreen.currentSlot][0]) {
							tier++;
							ActionDispatcher.requestOwnItemRoleList(tier, CountryScreen.currentSlot);
							slotsReady = true;
							ListManager.clearItems("preparetool");
						}
					}
				} else if (sel == 3) {
					// Leaving removes the tab bar and list and drops the cached slot data. A later
					// visit then has to request its pages again.
					ItemGroups.drawSelectedGroup("preparetool", true);
					TabBar.removeTab("preparetool");
					ListManager.removeList("preparetool");
					CountryScreen.slotNames = null;
					CountryScreen.slotIds = null;
					return 0;
				}
			}
		}
		return -1;
	}

}
