package valneRen.game;

import scriptAPI.engine.Input;
import scriptAPI.api.ScriptGraphics;
import valneRen.data.GroupInfo;
import valneRen.data.Role;
import valneRen.data.TextLoader;
import valneRen.game.comUI.ButtonList;
import valneRen.game.comUI.ItemGroups;
import valneRen.game.comUI.ListManager;
import valneRen.game.comUI.RollField;
import valneRen.game.comUI.TabGroups;

public class ArmyPanel {
	static short[] leaderButtonRect;
	static int focusArea;				// 1 while the list or its buttons hold the focus
	public static byte armyGroup;
	static byte stanceFlag;
	static short[] armyBoxRect;
	static short[] armyTitleRect;
	static short[] armyDescRect;
	static int[] armyIds;
	static byte mapPhase;
	static byte pendingAction;
	static byte panelState;
	static final byte PHASE_IDLE = 0;
	static final byte PHASE_RECRUIT = 2;
	static final byte PHASE_MOVE = 3;
	static final byte PHASE_ATTACK = 4;
	static final byte PHASE_REPORT = 5;
	static byte memberIndex;
	static byte menuIndex;
	static short[] infoRect;
	static short[] orderButtonRect;
	static short[] extraButtonRect;
	static byte subPage;
	static short[] leftButtonRect;
	static short[] rightButtonRect;
	static short[] middleButtonRect;
	static int rowHeight;
	public static boolean armyOpen;
	static byte activeCountry;			// selected tab: 0, 1, 2 or -1 before the first update
	static byte subCursor;				// 0 = list, 1..5 = the buttons below it
	static short[] countryRectA;		// tab rects
	static short[] countryRect;
	static short[] countryRectC;
	static short[] firstActionRect;
	static short[] secondActionRect;
	static int adjustPanelHeight;		// top enemy panel height
	static byte rankType;
	static int panelHeight;
	public static String enemyTitle;
	public static String enemyName;
	public static int posX;
	public static int posY;
	public static long goldAmount;
	public static long foodAmount2;
	public static long memberTroop;
	static int listCount;
	static long[] listIds;
	static int screenState;
	static short[] footerRect;
	static short[] panelRect;			// [0]left [1]top [2]w [3]h
	static int panelWidth = TipDialog.panelWidth - 10;
	static int scaleUnit = ArmyPanel.screenWidth * 5 / 240;
	static int padY = ArmyPanel.screenHeight * 5 / 320;
	static int lineHeight = ScriptGraphics.getLineHeight();
	static byte pressCount = 0;
	public static String battleEffectNote = TextLoader.getText(448, "", (String[][]) null);
	public static String memberNote = "";

	public static void drawEnemyPanel() {
		BattleScreen.showNoticeById((short) 2618);
		int x = TipDialog.panelX + 5;
		int y = TipDialog.closeButtonY + 5;
		TipDialog.drawPanel(5, x, y, panelWidth, adjustPanelHeight);
		TipDialog.drawTextAt(enemyTitle, x + 5, y + 5, 0, 8321219);
		TipDialog.drawTextAt(TextLoader.getText(461, "", (String[][]) null) + enemyName + "(" + memberNote.substring(0, 1) + " " + posX
				+ "," + posY + ")", x + 5, y + 5 + lineHeight, 0, 8321219);
		y += adjustPanelHeight + 5;
		TipDialog.drawTextAt(TextLoader.getText(463, "", (String[][]) null), x + 5, y + 5, 0, 16383799);
		y += lineHeight + 2;
		TipDialog.drawPanel(5, x, y, panelWidth, panelHeight);
		if (armyOpen) {
			TipDialog.drawTextAt(TextLoader.getText(102, "", (String[][]) null), x + 5, y + 5, 0,
					838860);
		} else {
			TipDialog.drawTextAt(TextLoader.getText(127, "", (String[][]) null) + goldAmount, x + 5, y + 5, 0,
					838860);
			TipDialog.drawTextAt(TextLoader.getText(125, "", (String[][]) null) + foodAmount2, x + 5, y + 5 + lineHeight,
					0, 13421772);
			TipDialog.drawTextAt(TextLoader.getText(126, "", (String[][]) null) + memberTroop, x + 5,
					y + 5 + lineHeight * 2, 0, 13421772);
		}
		ItemGroups.drawGroup("trendsEnemy", true, true);
	}

	public static void initArmyTabs() {
		int buttonWidth = scaleUnit * 2 + 50;
		int buttonHeight = TipDialog.getFrameWidth(8);
		int gap = (panelRect[2] - buttonWidth * 4) / 3;
		rowHeight = (short) (buttonHeight + 6);
		ListManager.removeList("tabarmy");
		ListManager.createList("tabarmy",
				new short[]{panelRect[0], (short) (panelRect[1] + TipDialog.getFrameWidth(12)), (short) (panelRect[2] - 10),
				(short) (panelRect[3] - TipDialog.getFrameWidth(12) - (padY + buttonHeight) * 2)});
		countryRectA = new short[]{(short) (panelRect[0] + 5), panelRect[1], (short) buttonWidth, (short) buttonHeight};
		countryRect = new short[]{(short) (panelRect[0] + 5 + buttonWidth + 5), panelRect[1], (short) buttonWidth, (short) buttonHeight};
		countryRectC = new short[]{(short) (panelRect[0] + 5 + (buttonWidth + 5) * 2), panelRect[1], (short) buttonWidth, (short) buttonHeight};
		short footerY = (short) (footerRect[1] + footerRect[3] + 3);
		leftButtonRect = new short[]{footerRect[0], footerY, (short) buttonWidth, (short) buttonHeight};
		middleButtonRect = new short[]{(short) (footerRect[0] + gap + buttonWidth), footerY, (short) buttonWidth, (short) buttonHeight};
		rightButtonRect = new short[]{(short) ((gap + buttonWidth) * 2 + footerRect[0]), footerY, (short) buttonWidth, (short) buttonHeight};
		ButtonList.clear();
		String[] labels = {"", "", "", "", ""};
		for (int i = 0; i < labels.length; i++) {
			ButtonList.addButton(labels[i], 8, 2545, 2545, "", buttonWidth);
		}
		firstActionRect = new short[]{(short) (panelRect[0] + panelRect[2] - 10 - buttonWidth), (short) (panelRect[1] + panelRect[3] - buttonHeight * 2 - scaleUnit), (short) buttonWidth, (short) buttonHeight};
		secondActionRect = new short[]{(short) (panelRect[0] + panelRect[2] - 10 - buttonWidth), (short) (panelRect[1] + panelRect[3] - buttonHeight), (short) buttonWidth, (short) buttonHeight};
		leaderButtonRect = new short[]{footerRect[0], (short) (footerRect[1] + footerRect[3] + 3), (short) buttonWidth, (short) buttonHeight};
		orderButtonRect = new short[]{(short) (footerRect[0] + buttonWidth + 30), (short) (footerRect[1] + footerRect[3] + 3), (short) buttonWidth, (short) buttonHeight};
		extraButtonRect = new short[]{(short) (footerRect[0] + (buttonWidth + 30) * 2), (short) (footerRect[1] + footerRect[3] + 3), (short) buttonWidth, (short) buttonHeight};
		activeCountry = -1;
	}

	public static int handleTabInput() {
		int result = -1;
		byte lastTab = activeCountry;
		if (Input.isPointerPressedIn(1, countryRectA[0], countryRectA[1], countryRectA[2], countryRectA[3])) {
			activeCountry = 0;
			Input.consumeInput();
		} else if (Input.isPointerPressedIn(1, countryRect[0], countryRect[1], countryRect[2], countryRect[3])) {
			activeCountry = 1;
			Input.consumeInput();
		} else if (Input.isPointerPressedIn(1, countryRectC[0], countryRectC[1], countryRectC[2], countryRectC[3])) {
			activeCountry = 2;
			Input.consumeInput();
		} else if (Input.isKeyPressed(8)) {
			if (activeCountry == 2) {
				TabGroups.passFocus("country", 4);
			} else {
				activeCountry++;
			}
			Input.consumeInput();
		} else if (Input.isKeyPressed(4)) {
			if (activeCountry == 0) {
				TabGroups.passFocus("country", 2);
			} else {
				activeCountry--;
			}
			Input.consumeInput();
		}
		if (lastTab == activeCountry && activeCountry != -1) {
			if (activeCountry == 0) {
				result = handleInfoTab();
			} else if (activeCountry == 1) {
				result = handleMemberTab();
			} else if (activeCountry == 2) {
				result = handleManageTab();
			}
		} else if (activeCountry != 0 && activeCountry != -1) {
			if (activeCountry == 1) {
				initMemberTab();
			} else if (activeCountry == 2) {
				initManageTab();
			}
		} else {
			activeCountry = 0;
			initSubTabs();
			if (listIds == null && GroupInfo.getGroupId() > 0L) {
				requestArmyList(GroupInfo.getGroupId());
			}
		}
		return result;
	}

	public static void runTabAction() {
		if (activeCountry == 0) {
			applyAction();
		} else if (activeCountry == 1) {
			applyMemberAction();
		} else if (activeCountry == 2) {
			applyManageAction();
		}
	}

	public static void drawTabs() {
		if (activeCountry == 0) {
			drawTabAction();
		} else if (activeCountry == 1) {
			drawMemberTab();
		} else if (activeCountry == 2) {
			drawManageTab();
		}
		TipDialog.drawButton(countryRectA[0], countryRectA[1], 12, countryRectA[2], activeCountry == 0 ? 2401 : 2395, activeCountry == 0);
		TipDialog.drawButton(countryRect[0], countryRect[1], 12, countryRect[2], activeCountry == 1 ? 2402 : 2396, activeCountry == 1);
		TipDialog.drawButton(countryRectC[0], countryRectC[1], 12, countryRectC[2], activeCountry == 2 ? 2403 : 2397, activeCountry == 2);
	}

	static void initSubTabs() {
		rowHeight = TipDialog.getFrameWidth(8) + 6;
		ListManager.clearItems("tabarmy");
		ListManager.getStats("tabarmy")[3] = (short) (panelRect[3] - TipDialog.getFrameWidth(12) - TipDialog.getFrameWidth(8) * 2 - padY * 2);
		for (int i = 0; i < 7; i++) {
			ListManager.insertItem("tabarmy", rowHeight);
		}
		ListManager.setCursor("tabarmy", 0);
		subCursor = 0;
		int buttonWidth = scaleUnit * 2 + 50;
		int headerHeight = TipDialog.getFrameWidth(12);
		String[] itemKeys = {"", "", "", "", ""};
		ItemGroups.removeGroup("amryinfo", false);
		ItemGroups.addGroup("amryinfo");
		ItemGroups.addButtonCommand("amryinfo", itemKeys[0], panelRect[0] + panelRect[2] - 10 - buttonWidth,
				ListManager.itemOffset("tabarmy", 1) + panelRect[1] + headerHeight);
		ItemGroups.addButtonCommand("amryinfo", itemKeys[1], panelRect[0] + panelRect[2] - 10 - buttonWidth,
				ListManager.itemOffset("tabarmy", 2) + panelRect[1] + headerHeight);
		ItemGroups.addButtonCommand("amryinfo", itemKeys[2], panelRect[0] + panelRect[2] - 10 - buttonWidth,
				ListManager.itemOffset("tabarmy", 3) + panelRect[1] + headerHeight);
		ItemGroups.addButtonCommand("amryinfo", itemKeys[3], panelRect[0] + panelRect[2] - 10 - buttonWidth,
				ListManager.itemOffset("tabarmy", 5) + panelRect[1] + headerHeight);
		ItemGroups.addButtonCommand("amryinfo", itemKeys[4], panelRect[0] + panelRect[2] - 10 - buttonWidth,
				ListManager.itemOffset("tabarmy", 6) + panelRect[1] + headerHeight);
	}

	static int handleInfoTab() {
		int result = 2;
		if (Input.isPointerPressedIn(1, firstActionRect[0], firstActionRect[1], firstActionRect[2], firstActionRect[3])) {
			subCursor = 1;
			TipDialog.clearTip();
			Input.consumeInput();
			result = 1;
		} else if (Input.isPointerPressedIn(1, secondActionRect[0], secondActionRect[1], secondActionRect[2], secondActionRect[3])) {
			subCursor = 2;
			TipDialog.clearTip();
			Input.consumeInput();
			result = 1;
		} else if (Input.isPointerPressedIn(1, leaderButtonRect[0], leaderButtonRect[1], leaderButtonRect[2], leaderButtonRect[3])) {
			subCursor = 3;
			TipDialog.clearTip();
			Input.consumeInput();
			result = 1;
		} else if (Input.isPointerPressedIn(1, orderButtonRect[0], orderButtonRect[1], orderButtonRect[2], orderButtonRect[3])) {
			subCursor = 4;
			TipDialog.clearTip();
			Input.consumeInput();
			result = 1;
		} else if (Input.isPointerPressedIn(1, extraButtonRect[0], extraButtonRect[1], extraButtonRect[2], extraButtonRect[3])) {
			subCursor = 5;
			TipDialog.clearTip();
			Input.consumeInput();
			result = 1;
		} else if (Input.isKeyPressed(131072)) {
			subCursor = 3;
			TipDialog.clearTip();
			Input.consumeInput();
			result = 1;
		} else {
			int selected = ListManager.handleInput("tabarmy", focusArea == 1 && subCursor == 0 ? 3 : 2);
			if (ListManager.getItemCount("tabarmy") == 0 && subCursor == 0) {
				subCursor = 1;
			} else if (selected >= 10000) {
				focusArea = 1;
				subCursor = 0;
				applyAction();
			} else if (selected <= -100) {
				focusArea = 1;
				subCursor = 0;
				int itemIndex = -selected - 100;
			} else if (selected == ListManager.getItemCount("tabarmy") && focusArea == 1
					&& ListManager.getItemCount("tabarmy") != 0) {
				subCursor = 1;
			} else if (selected == -1) {
				return 0;
			}
			if (subCursor != 0) {
				if (Input.isKeyPressed(1)) {
					subCursor--;
					if (subCursor == 0 && ListManager.getItemCount("tabarmy") == 0) {
						return 0;
					}
					Input.clearKeys();
				} else if (Input.isKeyPressed(2)) {
					if (subCursor >= 3) {
						return result;
					}
					subCursor++;
				} else if (Input.isKeyPressed(65536)) {
					Input.consumeInput();
					applyAction();
				}
			}
			// keep the row buttons aligned with the scrolled list
			short scrollY = ListManager.getStats("tabarmy")[4];
			int cursor = ListManager.getCursor("tabarmy");
			int headerHeight = TipDialog.getFrameWidth(12);
			String[] itemKeys = {"", "", "", "", ""};
			int itemX = ItemGroups.getItemX("amryinfo", itemKeys[0]);
			ItemGroups.setItemPosition("amryinfo", itemKeys[0], itemX, ListManager.itemOffset("tabarmy", 1) - scrollY + panelRect[1] + headerHeight);
			ItemGroups.setItemPosition("amryinfo", itemKeys[1], itemX, ListManager.itemOffset("tabarmy", 2) - scrollY + panelRect[1] + headerHeight);
			ItemGroups.setItemPosition("amryinfo", itemKeys[2], itemX, ListManager.itemOffset("tabarmy", 3) - scrollY + panelRect[1] + headerHeight);
			ItemGroups.setItemPosition("amryinfo", itemKeys[3], itemX, ListManager.itemOffset("tabarmy", 5) - scrollY + panelRect[1] + headerHeight);
			ItemGroups.setItemPosition("amryinfo", itemKeys[4], itemX, ListManager.itemOffset("tabarmy", 6) - scrollY + panelRect[1] + headerHeight);
			if (cursor == 1) {
				ItemGroups.setFocus("amryinfo", 0);
			} else if (cursor == 2) {
				ItemGroups.setFocus("amryinfo", 1);
			} else if (cursor == 3) {
				ItemGroups.setFocus("amryinfo", 2);
			} else if (cursor == 5) {
				ItemGroups.setFocus("amryinfo", 3);
			} else if (cursor == 6) {
				ItemGroups.setFocus("amryinfo", 4);
			} else {
				ItemGroups.setFocus("amryinfo", -1);
			}
			result = -1;
		}
		return result;
	}

	static void applyAction() {
		if (subCursor == 0) {
			int cursor = ListManager.getCursor("tabarmy");
			if (cursor == 1) {
				screenState = 4;
				subPage = 4;
				openSubPage();
			} else if (cursor == 2) {
				screenState = 4;
				subPage = 14;
				prepareListPage();
				BattleScreen.pageChanged = true;
			} else if (cursor == 3) {
				screenState = 4;
				subPage = 2;
				openSubPage();
			} else if (cursor != 4) {
				if (cursor == 5) {
					screenState = 4;
					subPage = 13;
					GroupListPanel.setListType(0);
					openSubPage();
					BattleScreen.pageChanged = true;
				} else if (cursor == 6) {
					screenState = 4;
					subPage = 13;
					GroupListPanel.setListType(1);
					openSubPage();
					BattleScreen.pageChanged = true;
				}
			}
		} else if (subCursor == 1) {
			subPage = 10;
			screenState = 4;
			rankType = 0;
			openSubPage();
			BattleScreen.pageChanged = true;
		} else if (subCursor == 2) {
			subPage = 10;
			screenState = 4;
			rankType = 1;
			openSubPage();
			BattleScreen.pageChanged = true;
		} else if (subCursor == 3) {
			BattleScreen.pageChanged = true;
			subPage = 12;
			screenState = 4;
			openSubPage();
			if (GroupInfo.getLeaderName().equals(Role.getName())) {
				TipDialog.showTip(TextLoader.getText(466, "", (String[][]) null), 0);
			} else {
				TipDialog.showTip(TextLoader.getText(467, "", (String[][]) null), 0);
			}
		} else if (subCursor == 4) {
			BattleScreen.pageChanged = true;
			subPage = 16;
			screenState = 4;
			GroupOrderPanel.init();
		} else if (subCursor == 5) {
			BattleScreen.pageChanged = true;
			subPage = 17;
			screenState = 4;
			GroupExtraPanel.init();
		}
	}

	static void drawTabAction() {
		ListManager.drawScrollBar("tabarmy", panelRect[0] + panelRect[2] - 5, ListManager.getStats("tabarmy")[1],
				ListManager.getStats("tabarmy")[3]);
		int[] oldClip = ScriptGraphics.getClip();
		ScriptGraphics.setClip(panelRect[0], panelRect[1] + TipDialog.getFrameWidth(12), panelRect[2], ListManager.getStats("tabarmy")[3]);
		short listX = ListManager.getStats("tabarmy")[0];
		short listY = ListManager.getStats("tabarmy")[1];
		int itemHeight = rowHeight;
		int rowWidth = ListManager.getStats("tabarmy")[2] - (scaleUnit * 2 + 50) - 10;
		short scrollY = ListManager.getStats("tabarmy")[4];
		String[] titles = {TextLoader.getText(468, "", (String[][]) null),
				TextLoader.getText(469, "", (String[][]) null),
				TextLoader.getText(1894, "", (String[][]) null) + "",
				TextLoader.getText(1895, "", (String[][]) null) + "",
				TextLoader.getText(1896, "", (String[][]) null) + "",
				TextLoader.getText(470, "", (String[][]) null) + "",
				TextLoader.getText(2095, "", (String[][]) null)};
		String[] values = {GroupInfo.getGroupName(), GroupInfo.getLeaderName(),
				new StringBuilder().append(" ").append(listIds == null ? 0 : listIds.length).append("/").append(listCount).toString(),
				" " + GroupInfo.getMemberCount() + "/" + GroupInfo.getMemberMax(), " " + GroupInfo.getHonor(),
				" " + GroupInfo.getWealth(), "" + GroupInfo.getAnnouncement()};
		for (int i = 0; i < ListManager.getItemCount("tabarmy"); i++) {
			int offset = ListManager.itemOffset("tabarmy", i);
			if (offset - scrollY <= ListManager.getStats("tabarmy")[3] && offset - scrollY + itemHeight > 0) {
				TipDialog.drawPanel(5, listX, listY + offset - scrollY, rowWidth, itemHeight);
				boolean focused = focusArea == 1 && subCursor == 0 && ListManager.getCursor("tabarmy") == i;
				TipDialog.drawTextAt(titles[i], listX + 5, (itemHeight - lineHeight) / 2 + (listY + offset - scrollY), 0, focused ? 16383799 : 8321219);
				RollField.draw("armygroupvalue" + i, values[i], listX + 5 + ScriptGraphics.getTextWidth(titles[i]),
						listY + offset - scrollY + (itemHeight - lineHeight) / 2, rowWidth - ScriptGraphics.getTextWidth(titles[i]) - 5,
						focused && ScriptGraphics.getTextWidth(values[i]) > rowWidth - ScriptGraphics.getTextWidth(titles[i]) - 5,
						focused ? 16383799 : 8321219);
				if (i == 0) {
					// level text followed by the experience bar
					String levelText = "" + GroupInfo.getLevel();
					int levelX = listX + 2 + ScriptGraphics.getTextWidth(titles[i] + values[i]);
					int levelY = listY + offset - scrollY + (itemHeight - lineHeight) / 2;
					TipDialog.drawTextAt(levelText, levelX, levelY, 0, 13421772);
					int exp = GroupInfo.getExp();
					int expMax = GroupInfo.getExpMax();
					int barX = ScriptGraphics.getTextWidth(levelText) + levelX + 5;
					int barY = ScriptGraphics.getLineHeight() + levelY - 3;
					int barWidth;
					if (barX + 180 > listX + rowWidth) {
						barWidth = listX + rowWidth - barX;
					} else {
						barWidth = 180;
					}
					int percent = 0;
					if (expMax > 0) {
						percent = exp * 100 / expMax;
						if (percent > 100) {
							percent = 100;
						}
					}
					TipDialog.drawProgressBar(barX, barY, barWidth, percent, 3);
					String expText = exp + "/" + expMax;
					TipDialog.drawTextAt(expText, barWidth + barX - ScriptGraphics.getTextWidth(expText) - 2, barY - ScriptGraphics.getLineHeight(), 0, 13421772);
				}
			}
		}
		ItemGroups.drawGroup("amryinfo", focusArea == 1 && subCursor == 0, false);
		ScriptGraphics.setClip(oldClip[0], oldClip[1], oldClip[2], oldClip[3]);
		TipDialog.drawTextInWidth(TextLoader.getText(1899, "", (String[][]) null) + ":"
				+ GroupInfo.getPrimaryValue(), panelRect[0], firstActionRect[1], rowWidth, 16383799);
		TipDialog.drawButton(firstActionRect[0], firstActionRect[1], 8, firstActionRect[2], 2618, focusArea == 1 && subCursor == 1);
		TipDialog.drawTextButton(panelRect[0], firstActionRect[1] + TipDialog.getFrameWidth(8) + 3, 10, panelRect[2], "", false);
		TipDialog.drawTextInWidth(TextLoader.getText(1900, "", (String[][]) null) + ":"
				+ GroupInfo.getSecondaryValue(), panelRect[0], secondActionRect[1], rowWidth, 16383799);
		TipDialog.drawButton(secondActionRect[0], secondActionRect[1], 8, secondActionRect[2], 2618, focusArea == 1 && subCursor == 2);
		if (GroupInfo.getLeaderName().equals(Role.getName())) {
			TipDialog.drawButton(leaderButtonRect[0], leaderButtonRect[1], 8, leaderButtonRect[2], 2825, focusArea == 1 && subCursor == 3);
		} else {
			TipDialog.drawButton(leaderButtonRect[0], leaderButtonRect[1], 8, leaderButtonRect[2], 3122, focusArea == 1 && subCursor == 3);
		}
		TipDialog.drawButton(orderButtonRect[0], orderButtonRect[1], 8, orderButtonRect[2], 12077, focusArea == 1 && subCursor == 4);
		TipDialog.drawButton(extraButtonRect[0], extraButtonRect[1], 8, extraButtonRect[2], 12080, focusArea == 1 && subCursor == 5);
	}

	static void initMemberTab() {
		rowHeight = (lineHeight + 4) * 2;
		if (rowHeight < 50) {
			rowHeight = 50;
		}
		ListManager.clearItems("tabarmy");
		ListManager.getStats("tabarmy")[3] = (short) (panelRect[3] - TipDialog.getFrameWidth(12));
		ListManager.setCursor("tabarmy", 0);
		subCursor = 0;
	}

	static int handleMemberTab() {
		int mode = 2;
		if (ListManager.getItemCount("tabarmy") == 0 && subCursor == 0 && focusArea == 1) {
			if (Input.isKeyPressed(1)) {
				return 0;
			}
			if (Input.isKeyPressed(2)) {
				return mode;
			}
		} else {
			if (focusArea == 1 && subCursor == 0) {
				mode = 3;
			}
			int selected = ListManager.handleInput("tabarmy", mode);
			if (selected >= 10000) {
				focusArea = 1;
				subCursor = 0;
				applyMemberAction();
			} else if (selected <= -100) {
				focusArea = 1;
				subCursor = 0;
				int itemIndex = -selected - 100;
			} else if (selected == ListManager.getItemCount("tabarmy") && focusArea == 1
					&& ListManager.getItemCount("tabarmy") != 0) {
				subCursor = 1;
			} else if (selected == -1) {
				return 0;
			}
		}
		return -1;
	}

	static void applyMemberAction() {}
}
