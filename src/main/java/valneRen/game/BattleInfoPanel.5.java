package valneRen.game;

import scriptAPI.api.ScriptGraphics;
import scriptAPI.api.ScriptResourceApi;
import scriptAPI.api.ScriptSystem;
import scriptAPI.api.ScriptUtil;
import valneRen.data.ResIdMapping;
import valneRen.data.Role;
import valneRen.data.TextLoader;
import valneRen.game.comUI.CommandBuffer;
import valneRen.game.comUI.ItemGroups;
import valneRen.game.comUI.ListManager;
import valneRen.game.comUI.TabBar;

public class BattleInfoPanel {
	static int activePageIndex;
	static int blockHeight;
	static byte pendingAction;
	static int batchState;
	static int[] hitRects;
	static int listPhase;
	static int lastStatus;
	static int cityRegion;
	static byte pendingAction2;
	static boolean drawPending;
	static int battleState;
	static short[] contentRect;
	static int listIndex;
	static int clickCount;
	static int cardWidth;
	static int[] attackBtnInfo;
	static int[] eventIds;
	static int[] pageBtnRect;
	static int[] returnBtnRect;
	static int dataIndex;
	static boolean pageChanged;
	static short[] listRect;
	static int[] rectBounds;
	static int rewardState;
	static byte pendingSub;
	static long[] cityIds;
	static String[] cityNames;
	static byte[][] cityFlags;
	static long[] cityCosts;
	static byte[] cityStates;
	static long[] cityTimes;
	public static short[][] pageLimits;
	public static String[][] entryNames;
	public static int[][] entryIcons;
	public static int[][] countGrid;
	public static long[][] entryTimes;
	public static String[][] entryTags;
	static int[] colorTable;
	static byte initialPendingAction = 1;
	static int screenWidth = ScriptUtil.getScreenWidth();
	static int screenHeight = ScriptUtil.getScreenHeight();
	static int lineHeight = ScriptGraphics.getLineHeight();
	static int buttonWidth = BattleInfoPanel.buttonMargin * 2 + 40;
	static int buttonHeight = Painter.getButtonHeight(8);
	static int colorIndex = 0;
	static byte kind5 = 5;
	static byte kind7 = 7;
	static byte kind9 = 9;
	static byte kind11 = 11;
	static String todayListKey = "TodayScoreList";
	static String commonListKey = "commonlist";
	static byte defaultAction = 1;
	static byte refreshAction = 5;
	static String emptyText = "";
	static String emptyName = "";
	static String keyListData = "noopenlist";
	static String cityRegionText = "";
	static byte kind1 = 2;
	static byte kind6 = 6;
	static byte kind8 = 8;
	static byte kind10 = 10;
	static String startInfoKey = "startInfo";
	static final short[][] buttonRects = { { 3226, 3229 }, { 3228, 3227 } };

	// Handles input on the ranking list page; returns the chosen button index or -1.
	static int updateState1() {
		int result = 0;
		// When the visit flag for the current city is consumed, a fresh battle-info request is
		// sent and later input this frame still runs against the old data.
		if (consumeVisitFlag(indexOfCourse(cityIds[cardWidth]))) {
			pendingAction2 = refreshAction;
			setDrawPending(false);
			requestBattleInfo(cityIds[cardWidth]);
			Painter.showTip(TextLoader.getText(53, "di_\u8054\u7f51\u6570\u636e\u8bf7\u6c42", (String[][]) null));
		}
		int status = Painter.pollState();
		ListManager.getCursor(keyListData);
		int confirmed;
		// Buttons are only tested while the panel is idle (status 0). Any other status leaves
		// confirmed at 0, so only status 2 can still finish the page below.
		if (status == 0) {
			// Each hit area maps to a fixed focus slot: return 4, attack 1, event 2, page 3. The
			// keypad states 262144 and 131072 act as shortcuts for return and attack.
			if (ScriptSystem.applyFlagsInverted(1, returnBtnRect[0], returnBtnRect[1], returnBtnRect[2],
					returnBtnRect[3]) || ScriptSystem.hasState(262144)) {
				dataIndex = 4;
				Painter.resetPanel();
				ScriptSystem.resetCounters();
				confirmed = 0;
			} else if (ScriptSystem.applyFlagsInverted(1, attackBtnInfo[0], attackBtnInfo[1], attackBtnInfo[2],
					attackBtnInfo[3]) || ScriptSystem.hasState(131072)) {
				dataIndex = 1;
				Painter.resetPanel();
				ScriptSystem.resetCounters();
				confirmed = 0;
			} else if (ScriptSystem.applyFlagsInverted(1, eventIds[0], eventIds[1], eventIds[2], eventIds[3])) {
				dataIndex = 2;
				Painter.resetPanel();
				ScriptSystem.resetCounters();
				confirmed = 0;
			} else if (ScriptSystem.applyFlagsInverted(1, pageBtnRect[0], pageBtnRect[1], pageBtnRect[2],
					pageBtnRect[3])) {
				dataIndex = 3;
				Painter.resetPanel();
				ScriptSystem.resetCounters();
				confirmed = 0;
			} else if (dataIndex != 0) {
				if (ScriptSystem.hasState(1)) {
					dataIndex--;
					ScriptSystem.resetCounters();
					confirmed = 0;
				} else if (ScriptSystem.hasState(2)) {
					dataIndex++;
					ScriptSystem.resetCounters();
					confirmed = 0;
				} else if (ScriptSystem.hasState(65536)) {
					confirmed = 1;
					ScriptSystem.resetCounters();
				} else {
					confirmed = 0;
				}
			} else {
				confirmed = 0;
			}
		} else {
			confirmed = 0;
		}
		// handleInput results use sentinels: a value equal to the item count means focus left the
		// bottom of the list, a value <= -100 means focus went back into the list, and a value >=
		// 10000 means a row was confirmed.
		int curpage = ListManager.handleInput(keyListData, 3);
		if (ListManager.getItemCount(keyListData) != 0) {
			if (curpage == ListManager.getItemCount(keyListData)) {
				// Both sides are the same expression, so this test is always true and leaving the
				// bottom of the list always moves focus to the attack button.
				if (ListManager.getItemCount(keyListData) - 1 == ListManager.getItemCount(keyListData) - 1) {
					dataIndex = 1;
				}
			} else if (curpage <= -100) {
				dataIndex = 0;
			} else if (curpage >= 10000) {
				dataIndex = 0;
				confirmed = 1;
				ScriptSystem.resetCounters();
			}
		}
		// A typed page number is acted on only when it is numeric, differs from the current page
		// (pageLimits[..][0]), lies in 1..max page (pageLimits[..][1]), and no page request is
		// already in flight.
		String compage = ScriptSystem.getLabel("compage");
		if ((!compage.equals("")) && (ScriptUtil.isNumeric(compage)) && (entryNames != null)
				&& (!compage.equals("" + (int) pageLimits[cardWidth][0])) && (pageChanged == false)) {
			int requestPage = ScriptUtil.parseIntSafe(compage);
			if ((requestPage >= 1) && (requestPage <= pageLimits[cardWidth][1])) {
				ListManager.clearItems(keyListData);
				requestCityDetail(cityIds[cardWidth], requestPage);
				// pageChanged blocks a second page request and suppresses returns 1 and 2 until
				// drawRankList clears it on the next draw.
				pageChanged = true;
				ScriptSystem.removeLabel("compage");
			}
		}
		if (pageChanged) {
			Painter.refreshPanel();
		}
		// Returns 0 when a list row is confirmed and 1 to 4 for the focused button. Returns 1 and
		// 2 are held back while a page load is pending, and -1 means nothing was chosen.
		if (confirmed != 0 || status == 2) {
			if (dataIndex == 0) {
				return result;
			}
			if (dataIndex == 1) {
				if (!pageChanged) {
					return 1;
				}
			} else if (dataIndex == 2) {
				if (!pageChanged) {
					return 2;
				}
			} else {
				if (dataIndex == 3) {
					return 3;
				}
				if (dataIndex == 4) {
					return 4;
				}
			}
		}
		return -1;
	}

	static void drawRankList() {
		Palette.setPaletteIndex((short) 2784);

		short x = listRect[0];
		short y = listRect[1];
		short w = listRect[2];
		short h = listRect[3];

		// Header icons cycle through five images by city slot, so slot 7 uses iconRes[2].
		int iconIndex = cardWidth % 5;
		short[] iconRes = { 68, 67, 63, 56, 60 };
		short iconId = ResIdMapping.getMappingId(iconRes[iconIndex]);
		int iconHeight = ScriptResourceApi.getImageHeight(iconId, 0);
		int iconWidth = ScriptResourceApi.getImageWidth(iconId, 0);

		byte styleSmall = 5;
		Painter.drawPanel(styleSmall, x, Painter.panelY + 5, w, blockHeight);
		int headerTextY = Painter.panelY + 5;
		ScriptResourceApi.drawImage(iconId, x + 5, (blockHeight - iconHeight) / 2 + headerTextY, 0);

		emptyName = cityNames[cardWidth] + "\n"
				+ TextLoader.getText(121, "di_\u5f00\u59cb\u65f6\u95f4", (String[][]) null)
				+ Painter.formatDuration(cityTimes[cardWidth] / 1000L) + "\n"
				+ TextLoader.getText(130, "di_\u57ce\u5899", (String[][]) null) + cityCosts[cardWidth];
		Painter.drawShadowText(emptyName, x + 5 + iconWidth + 5,
				Painter.panelY + 5 + (blockHeight - lineHeight * 3) / 2, iconWidth + (x + 5) + 5,
				Painter.panelY + 5 + (blockHeight - lineHeight * 3) / 2, w, blockHeight, 8321219, 0);

		int separatorHeight = ScriptResourceApi.getImageHeight(3488, 0);
		int separatorY = Painter.panelY + 5 + blockHeight;
		// The separator is centred vertically in the gap between the bottom of the header block
		// and the top of the list.
		ScriptResourceApi.drawImage(3488, x,
				(y - (Painter.panelY + 5 + blockHeight) - separatorHeight) / 2 + separatorY, 0);

		Painter.drawCenteredText(pageBtnRect[0], pageBtnRect[1], 8, pageBtnRect[2],
				(int) pageLimits[cardWidth][0] + "/" + (int) pageLimits[cardWidth][1], dataIndex == 3);

		// Drawing a frame ends the pending page change, so updateState1 can accept input again.
		pageChanged = false;

		if ((ListManager.getItemCount(keyListData) > 0) && (entryNames != null)) {
			int winWidth = ScriptUtil.getScreenWidth() - Painter.panelX * 2 - 20;
			Palette.resetPalette();

			ListManager.drawList(keyListData, x + w, y, h);
			// Row height is the list's total height (stats[5]) split evenly across the items, less
			// 3 pixels of spacing. For example, 300 / 5 - 3 gives 57.
			int itemHeight = ListManager.getStats(keyListData)[5] / ListManager.getItemCount(keyListData) - 3;
			short scrollY = ListManager.getStats(keyListData)[4];
			int[] oldClip = ScriptGraphics.getClip();

			ScriptGraphics.setClip(x, y - 3, w, h);
			for (int row = 0; row < ListManager.getItemCount(keyListData); row++) {
				int itemY = ListManager.itemOffset(keyListData, row);
				// Only rows that overlap the visible window after scrolling are drawn. The clip
				// set above trims rows that are partly visible.
				if ((itemY + itemHeight - scrollY > 0) && (itemY - scrollY <= h)) {
					// The highlight shows only while focus is in the list (dataIndex 0), not on a
					// button.
					boolean isSelected = (ListManager.getCursor(keyListData) == row) && (dataIndex == 0);
					indexOfCourse(cityIds[cardWidth]);
					iconId = Painter.getIconId(entryIcons[cardWidth][row], 0);
					iconHeight = ScriptResourceApi.getImageHeight(iconId, 0);
					iconWidth = ScriptResourceApi.getImageWidth(iconId, 0);
					if ((entryNames != null) && (entryNames[cardWidth] != null)) {
						Painter.drawPanel(styleSmall, x, y + itemY - scrollY, w, itemHeight);
						ScriptResourceApi.drawImage(iconId, x + 5,
								(itemHeight - iconHeight) / 2 + y + itemY - scrollY, 0);
						if (entryNames == null) {
							continue;
						}
						String info = row + 1 + ". " + entryNames[cardWidth][row] + countGrid[cardWidth][row];
						Painter.drawTextAt(info, x + 5 + iconWidth + 5,
								(itemHeight - ScriptGraphics.getLineHeight() * 2) / 2 + y + itemY - scrollY, 0,
								8321219);
						Painter.drawTextAt(
								TextLoader.getText(1981, "di_\u6807\u9898\u5175\u529b", (String[][]) null) + ":"
										+ entryTags[cardWidth][row] + entryTimes[cardWidth][row],
								x + 5 + iconWidth + 5,
								(itemHeight - ScriptGraphics.getLineHeight() * 2) / 2 + y + lineHeight + itemY
										- scrollY,
								0, colorTable[colorIndex]);
					}
					if (isSelected) {
						Painter.drawPanel(3, x - 2, itemY + y - 3 - scrollY, w + 4, itemHeight + 6);
					}
				}
			}
			ScriptGraphics.setClip(oldClip[0], oldClip[1], oldClip[2], oldClip[3]);
		} else {
			Painter.drawPanel(styleSmall, x, y, w, h);
			String emptyInfo = TextLoader.getText(5, "di_\u5217\u8868\u4e3a\u7a7a", (String[][]) null);

			Painter.drawTextOutlined(emptyInfo, x + 5, y + 10, 8321219, 0, 0);
		}

		Painter.drawCenteredFrame(returnBtnRect[0], returnBtnRect[1], 8, returnBtnRect[2], 2547, dataIndex == 4);
		Painter.drawCenteredFrame(attackBtnInfo[0], attackBtnInfo[1], 8, attackBtnInfo[2], 2612,
				dataIndex == 1);
		Painter.drawCenteredFrame(eventIds[0], eventIds[1], 8, eventIds[2], 2617, dataIndex == 2);
	}

	static int pollExitInput() {
		int result = 1;
		int value = 0;
		int status = Painter.pollState();
		if (status == 0) {
			if (ScriptSystem.applyFlagsInverted(1, rectBounds[0], rectBounds[1], rectBounds[2], rectBounds[3])
					|| ScriptSystem.hasState(262144)) {
				rewardState = 0;
				Painter.resetPanel();
				ScriptSystem.resetCounters();
				result = 0;
			} else if (ScriptSystem.hasState(1)) {
				rewardState = 0;
				ScriptSystem.resetCounters();
				result = 0;
			} else if (ScriptSystem.hasState(2)) {
				rewardState = 0;
				ScriptSystem.resetCounters();
				result = 0;
			} else if (ScriptSystem.hasState(65536)) {
				ScriptSystem.resetCounters();
			} else {
				result = 0;
			}
		} else {
			result = 0;
		}
		// Returns -1 unless a confirm (65536) was consumed or the panel reported status 2, and
		// only while rewardState is 0. Otherwise it returns 0.
		if (((result == 0) && (status != 2)) || (rewardState != 0)) {
			return -1;
		}
		return value;
	}

	static void drawHeader() {

		short panelPal = 3208;
		Palette.setPaletteIndex((short) panelPal);

		byte panelStyle = 5;
		int panelX = Painter.panelX + 5;
		int panelY = Painter.panelY + 5;
		int panelWidth = Painter.panelWidth - 10;
		// Leaves room for two button rows plus 20 pixels of margin under the text panel.
		int panelHeight = Painter.panelBottom - buttonHeight * 2 - 20;

		Painter.drawPanel(panelStyle, panelX, panelY, panelWidth, panelHeight);
		String regionText = cityRegionText;
		int textPadding = 5;
		Painter.drawShadowText(regionText, panelX + textPadding, panelY + textPadding, panelX + textPadding,
				panelY + textPadding, panelWidth - textPadding, panelHeight, 8321219, 0);

		Painter.drawCenteredFrame(rectBounds[0], rectBounds[1], 8, rectBounds[2], 2547, rewardState == 0);
	}

	static void refreshData() {
		// Only states 2 and 3 change the draw mode. Any other state keeps the previous drawPending
		// value before the request is sent.
		if (cityStates[cardWidth] == 2) {
			setDrawPending(false);
		} else if (cityStates[cardWidth] == 3) {
			setDrawPending(true);
		}
		requestBattleInfo(cityIds[cardWidth]);
		Painter.showTip(battleState == 1
				? TextLoader.getText(102, "di_\u8054\u7f51\u5237\u65b0\u4e2d", (String[][]) null)
				: TextLoader.getText(53, "di_\u8054\u7f51\u6570\u636e\u8bf7\u6c42", (String[][]) null));
	}

	static int updateState2() {
		int result = -1;
		int choice;
		// Choice numbers depend on drawPending. With the extra "check" button, choices are 0
		// check, 1 join, 2 donate, 3 back. Without it they shift down by one.
		if (pendingSub == kind1) {
			choice = pollMenuChoice();
			if (drawPending) {
				if (choice == 0) {
					Painter.showTip(TextLoader.getText(122, "di_\u63d0\u793a\u62a2\u57ce\u593a\u5b9d",
							(String[][]) null));
					setDisplayMode((byte) 1);
					requestPageInfo();
					return result;
				}
				if (choice == 1) {
					// Joining is allowed only when the role level lies within the city's [min,
					// max] bounds in cityFlags.
					if ((cityFlags[cardWidth][0] <= Role.getLevel())
							&& (cityFlags[cardWidth][1] >= Role.getLevel())) {
						pendingSub = kind8;
						ArmyCommands.sendRequest(null, 12, cityIds[cardWidth], cityNames[cardWidth]);
					} else {
						Painter.showNotice(TextLoader.getText(123, "di_\u63d0\u793a\u7b49\u7ea7\u4e0d\u7b26",
								(String[][]) null));
					}
				} else if (choice == 2) {
					// An empty emptyText submits at once. Any other text is first shown in a
					// confirmation popup under substate kind6.
					if (emptyText.equals("")) {
						submitRequest(kind6, false);
					} else {
						pendingSub = kind6;
						showPopup(emptyText);
					}
				} else if (choice == 3) {
					pendingAction2 = defaultAction;
				}
			} else {
				if (choice == 0) {
					if ((cityFlags[cardWidth][0] <= Role.getLevel())
							&& (cityFlags[cardWidth][1] >= Role.getLevel())) {
						pendingSub = kind8;
						ArmyCommands.sendRequest(null, 12, cityIds[cardWidth], cityNames[cardWidth]);
						return result;
					}
					Painter.showNotice(TextLoader.getText(123, "di_\u63d0\u793a\u7b49\u7ea7\u4e0d\u7b26",
							(String[][]) null));
					return result;
				}
				if (choice == 1) {
					if (emptyText.equals("")) {
						submitRequest(kind6, false);
					} else {
						pendingSub = kind6;
						showPopup(emptyText);
					}
				} else if (choice == 2) {
					pendingAction2 = defaultAction;
				}
			}
		} else {
			if (pendingSub == kind6) {
				if (updateCourseSelect() == 0) {
					pendingSub = kind1;
				}
				return result;
			}
			if (pendingSub == kind8) {
				choice = ArmyCommands.pollStatus();
				// Once the army command finishes (0) or is cancelled (-100), 0 is returned to the
				// caller.
				if ((choice == 0) || (choice == -100)) {
					return 0;
				}
			} else if (pendingSub == kind10) {
				choice = Painter.pollResult();
				if (choice == 0) {
					pendingSub = kind1;
					return result;
				}
				// A result of -1 also returns to the menu, but it then falls through and is
				// returned as the choice.
				if (choice == -1) {
					pendingSub = kind1;
				}
			} else {
				choice = -1;
			}
		}
		result = choice;
		return result;
	}

	static void drawState() {
		if (pendingSub == kind1) {
			requestPageInfo2();
		} else if (pendingSub == kind6) {
			drawInfoPanel((short) 3207, null);
		} else if (pendingSub == kind8) {
			ArmyCommands.showPanel();
		} else if (pendingSub == kind10) {
			Painter.showLoading();
		}
	}

	static void initButtons() {
		int btnHeight = ScriptResourceApi.getImageHeight(1876, 0);
		String[] btnIds = { "check", "joinBattle", "drenation", "return" };
		int h1 = screenHeight;
		if (screenWidth - 20 < 240) {
		}
		contentRect = new short[] { (short) (Painter.panelX + 5), (short) (Painter.panelY + btnHeight + 5),
				(short) (Painter.panelWidth - 15),
				(short) (Painter.panelBottom - btnHeight - 10) };

		String[] itemLabels = { "", "" };
		TabBar.removeTab(startInfoKey);
		short[] panelRect = { (short) Painter.panelX, (short) (Painter.panelY + 60), (short) Painter.panelWidth,
				(short) (Painter.panelBottom - 80 + buttonHeight) };
		TabBar.addTab(startInfoKey, panelRect);

		// One tab item is added per entry in itemLabels, and each takes its rect from buttonRects.
		// That array has exactly two entries, so itemLabels must not grow past two.
		for (int row = 0; row < itemLabels.length; row++) {
			TabBar.addItem(startInfoKey, buttonRects[row], null);
		}
		CommandBuffer.clear();
		ItemGroups.removeGroup(startInfoKey, false);
		// The "check" command is only added in drawPending mode. Indexes from getSelectedIndex
		// therefore shift, which pollMenuChoice mirrors.
		if (drawPending) {
			CommandBuffer.addCommandWithText(btnIds[0], 8, 2545, 2545, "", buttonWidth);
		}
		CommandBuffer.addCommandWithText(btnIds[1], 8, 3776, 3776, "", buttonWidth);

		CommandBuffer.addCommandWithText(btnIds[2], 8, 2659, 2659, "", buttonWidth);
		CommandBuffer.addCommandWithText(btnIds[3], 8, 2547, 2547, "", buttonWidth);

		if (ItemGroups.addGroup(startInfoKey) == 0) {
			int left = Painter.panelX + 5;
			int btnY = Painter.panelY + Painter.panelBottom - 5 - buttonHeight;
			// Four buttons are spread evenly across the panel's inner width (panelWidth - 10) with
			// three gaps. The last button is pinned to the right edge so rounding never pushes it
			// out.
			int spacing = (Painter.panelWidth - 10 - buttonWidth * 4) / 3;

			if (drawPending) {
				ItemGroups.addPositionedItem(startInfoKey, btnIds[0], left, btnY);
				ItemGroups.addPositionedItem(startInfoKey, btnIds[1], buttonWidth + left + spacing, btnY);
				ItemGroups.addPositionedItem(startInfoKey, btnIds[2], (spacing + buttonWidth) * 2 + left, btnY);
				ItemGroups.addPositionedItem(startInfoKey, btnIds[3], left + Painter.panelWidth - 10 - buttonWidth,
						btnY);
			} else {
				// With three buttons there are two gaps. The middle button sits one button width
				// plus one gap from the left edge.
				int spacing2 = (Painter.panelWidth - 10 - buttonWidth * 3) / 2;
				ItemGroups.addPositionedItem(startInfoKey, btnIds[1], left, btnY);
				ItemGroups.addPositionedItem(startInfoKey, btnIds[2], spacing2 + buttonWidth + left, btnY);
				ItemGroups.addPositionedItem(startInfoKey, btnIds[3], left + Painter.panelWidth - 10 - buttonWidth,
						btnY);
			}
		}
		listIndex = 0;
	}

	static int pollMenuChoice() {
		if (consumeVisitFlag(indexOfCourse(cityIds[cardWidth]))) {
			// State 2 refreshes the battle info in check mode, while state 3 reopens the panel
			// from its initial action.
			if (cityStates[cardWidth] == 2) {
				pendingAction2 = refreshAction;
				setDrawPending(true);
				requestBattleInfo(cityIds[cardWidth]);
				Painter.showTip(TextLoader.getText(53, "di_\u8054\u7f51\u6570\u636e\u8bf7\u6c42", (String[][]) null));
			} else if (cityStates[cardWidth] == 3) {
				pendingAction = initialPendingAction;
				open();
			}
		}
		clickCount = ItemGroups.getSelectedIndex(startInfoKey);
		TabBar.handleInput(startInfoKey, 3);
		listIndex = TabBar.getSelectedIndex(startInfoKey);
		// A selection string ending in "2" marks a confirmed press. clickCount was read before the
		// move, so it names the pressed button.
		if (ItemGroups.moveSelection(startInfoKey, 3).endsWith("2")) {
			if (drawPending) {
				if (clickCount == 0) {
					ScriptSystem.resetCounters();
					Painter.closePanel();
					return 0;
				} else if (clickCount == 1) {
					ScriptSystem.resetCounters();
					Painter.closePanel();
					return 1;
				} else if (clickCount == 2) {
					ScriptSystem.resetCounters();

					Painter.closePanel();
					return 2;
				} else if (clickCount == 3) {
					ScriptSystem.resetCounters();

					Painter.closePanel();
					return 3;
				}
			} else if (clickCount == 0) {
				ScriptSystem.resetCounters();

				Painter.closePanel();
				return 0;
			} else if (clickCount == 1) {
				ScriptSystem.resetCounters();

				Painter.closePanel();
				return 1;
			} else if (clickCount == 2) {
				ScriptSystem.resetCounters();
				Painter.closePanel();
				return 2;
			}
		}

		else if (drawPending) {
			// The back key maps to the last button's choice: 3 with four buttons, 2 with three.
			if (ScriptSystem.hasState(262144)) {
				ScriptSystem.resetCounters();

				Painter.closePanel();
				return 3;
			}
		} else if (ScriptSystem.hasState(262144)) {
			ScriptSystem.resetCounters();

			Painter.closePanel();
			return 2;
		}
		return -1;
	}

}
