package valneRen.game;

import scriptAPI.api.ScriptGraphics;
import scriptAPI.api.ScriptResourceApi;
import scriptAPI.api.ScriptSystem;
import scriptAPI.api.ScriptUtil;
import valneRen.data.Role;
import valneRen.data.TextLoader;
import valneRen.game.comUI.ListManager;

/**
 * Static controller for the battle info panel. nextState selects the sub-screen, and both
 * processState and drawState dispatch on it. The kind* values are the state keys, so any new state
 * needs a branch in both methods.
 */
public class BattleInfoPanel {
	static int dataIndex;
	static boolean autoBattleOn;
	static int animFrame;
	static byte panelState;
	static int[] bestScores;
	static int[] choiceRectA;
	static int[] choiceRectC;
	static String battleName;
	static int selectedIndex;
	static int cursorMode;
	static int[] confirmButtonRect;
	static int levelTotal;
	static int blockHeight;
	static int maxLines;
	static byte pendingAction;
	static int battleIndex;
	static int[] poBtnRect;
	static int[] backButtonRect;
	static int activeTab;
	static byte nextState;
	static int[] centerButtonRect;
	static int clickY;
	static int entryCount;
	static int currentCity;
	static int lastStatus;
	static boolean isLoaded;
	static int[] costList;
	static int[] rightButtonRect;
	static int cursorPos;
	static int choiceCount;
	static int pageIndex;
	static int maxLevel;
	static short[] levelScores;
	static int cursorDelay;
	static boolean hasPendingAction;
	static int currentLevel2;
	public static byte battleType;
	public static byte battleSide;
	public static int levelCost;
	public static byte[] hurdleFlags;
	public static String[] hurdleNames;
	public static String[][] entryLabels;
	public static String gateText;
	public static String[] levelNames2;
	public static int[] levelIconIds;
	public static String[] menuLabels;
	public static int[] levelRanks;
	public static int[] menuLocks;
	public static long[][] armyIds;
	static int listBottom;
	static boolean isMenuOpen;
	static int[] colorTable;
	static byte defaultAction = 1;
	static int lineHeight = ScriptGraphics.getLineHeight();
	static int contentWidth = TipDialog.panelWidth - 15;
	static int itemWidth = BattleInfoPanel.screenWidth * 5 / 320;
	static int buttonWidth = BattleInfoPanel.fontWidth * 2 + 40;
	static int panelWidth = BattleInfoPanel.fontWidth * 2 + 60;
	static int buttonHeight = TipDialog.getScaledSize(8);
	static int colorIndex = 0;
	static byte MODE_MARCH = 3;
	/** 各状态ID */
	static byte STATE_MAIN = 2, STATE_LIST = 4, STATE_DETAIL = 6, STATE_ENTRY = 8;
	static String battleResultKey = "Infopanel_BattleResult";
	static String challengeListKey = "challgestart";
	static String infoPanelId = "Infopanel_ProintDrenation";
	static String confirmText = TextLoader.getText(101,
			"di_\u8BF4\u660E\u95EF\u5173\u89C4\u5219", null);
	static byte ACTION_SKIP = 3;
	static byte ACTION_CLOSE = 4;
	static byte actionReward = 6;
	static String killListKey = "killlist";
	static byte kindOneB = 1;
	static byte kindThreeB = 3;
	static byte kindFiveB = 5;
	static byte kindSevenB = 7;
	static byte kindNineB = 9;
	static byte kindElevenB = 11;
	static byte kindThirteen = 13;
	static byte kindFifteen = 15;
	static byte kindSeventeen = 17;
	static byte kindNineteen = 19;
	static byte kindTwentyOne = 21;
	static byte kindTwentyThree = 23;
	static byte kindTwentyFive = 25;
	static byte kindTwentySeven = 27;
	static String chooseLevelKey = "chooselevlelist";
	public static long cooldownMs = -1L;
	public static short cardNone = -1;
	public static byte autoBattle = 0;

	static void drawBattlePanel2() {
		BattleScreen.showNoticeById((short) 3220);
		short boxX = ListManager.getStats(killListKey)[0];
		short boxY = ListManager.getStats(killListKey)[1];
		short boxW = ListManager.getStats(killListKey)[2];
		short boxH = ListManager.getStats(killListKey)[3];
		// A null gateText means the data has not arrived yet. The empty-list box then shows the
		// network-request text instead of the empty-list text.
		boolean emptyGate = gateText == null;
		TipDialog.drawPanel(5, boxX, TipDialog.closeButtonY + 5, boxW + 5,
				blockHeight);
		// pageIndex and currentLevel2 must both be valid indexes into entryLabels, and pageIndex
		// into hurdleNames, or this throws before anything is drawn.
		String valueText = hurdleNames[pageIndex]
				+ entryLabels[pageIndex][currentLevel2];
		TipDialog
				.drawShadowText(valueText, boxX + 5,
						TipDialog.closeButtonY + 5 + (blockHeight - lineHeight)
								/ 2, boxX + 5, TipDialog.closeButtonY + 5
								+ (blockHeight - lineHeight) / 2, boxW
								- buttonWidth - 5, blockHeight,
						colorTable[colorIndex], 0);
		short arrow = 3488;
		int drawArrowH = ScriptResourceApi.getImageHeight(arrow, 0);
		int baseY = TipDialog.closeButtonY + 5 + blockHeight;
		// Centres the arrow vertically between the bottom of the header block and the top of the
		// list box.
		ScriptResourceApi.drawImage(arrow, boxX, (boxY - baseY - drawArrowH)
				/ 2 + baseY, 0);
		int listCount = ListManager.getItemCount(killListKey);
		if (listCount <= 0) {
			TipDialog.drawPanel(5, boxX, boxY, boxW, boxH);
			TipDialog.drawTextOutlined(
					emptyGate ? TextLoader.getText(53,
							"di_\u8054\u7F51\u6570\u636E\u8BF7\u6C42", null)
							: TextLoader.getText(5, "di_\u5217\u8868\u4E3A\u7A7A",
									null), boxX + 5, boxY + 10,
					8321219, 0, 0);
		} else {
			int screenWidth = ScriptUtil.getScreenWidth();
			int cardSize = screenWidth - TipDialog.panelX * 2 - 20;
			BattleScreen.drawTipBar();
			ListManager.drawList(killListKey, boxX + boxW, boxY, boxH);
			short listItemHeight = ListManager.getStats(killListKey)[5];
			// Row height is the list's total height split evenly across the rows, minus a 3 pixel
			// gap. For example, a total of 300 with 5 rows gives 300 / 5 - 3 = 57. listCount is
			// above 0 here, so the division is safe.
			int itemHeight = (int) (listItemHeight / listCount) - 3;
			short x = ListManager.getStats(killListKey)[4];
			// The caller's clip is saved so it can be restored after the list is drawn. Without
			// that, later drawing would stay clipped to the list box.
			int[] clip = ScriptGraphics.getClip();
			ScriptGraphics.setClip(boxX, boxY - 3, boxW, boxH);
			for (int i = 0; i < listCount; ++i) {
				int itemY = ListManager.itemOffset(killListKey, i);
				// Stat 4 is used as the scroll offset. A row is drawn only if some part of it
				// falls between the top of the box and boxH.
				if (itemY + itemHeight - x > 0 && itemY - x <= boxH) {
					boolean flag = ListManager.getCursor(killListKey) == i
							&& activeTab == 2;
					TipDialog.drawPanel(5, boxX, boxY + itemY - x, boxW,
							itemHeight);
					// levelIconIds, levelNames2, levelRanks, menuLabels and menuLocks must each
					// hold at least listCount entries.
					short drawArrow = TipDialog.getArrowIcon(levelIconIds[i], 0);
					int drawArrowH1 = ScriptResourceApi.getImageHeight(
							drawArrow, 0);
					int drawArrowW = ScriptResourceApi.getImageWidth(
							drawArrow, 0);
					ScriptResourceApi.drawImage(drawArrow, boxX + 5,
							(itemHeight - drawArrowH1) / 2 + boxY + itemY - x, 0);
					String drawText = i
							+ 1
							+ ". "
							+ levelNames2[i]
							+ "("
							+ TextLoader.getText(
									2267,
									"re_\u7B49\u7EA7",
									new String[][]{{"\u7B49\u7EA7",
											levelRanks[i] + ""}}) + " )";
					TipDialog.drawTextAt(drawText, boxX + 5 + drawArrowW + 5, (
							itemHeight - lineHeight * 2) / 2 + boxY + itemY - x,
							0, 8321219);
					String drawText3 = TextLoader.getText(1981,
							"di_\u6807\u9898\u5175\u529B",
							null)
							+ ":" + menuLabels[i] + menuLocks[i];
					TipDialog.drawTextAt(drawText3, boxX + 5 + drawArrowW + 5, (
							itemHeight - lineHeight * 2) / 2 + boxY + itemY - x
							+ lineHeight, 0, colorTable[colorIndex]);
					// The highlight frame is drawn last so it sits on top of the row. It is 2
					// pixels wider on each side and 3 taller above and below.
					if (flag) {
						TipDialog.drawPanel(3, boxX - 2, itemY + boxY - 3 - x,
								boxW + 4, itemHeight + 6);
					}
				}
			}
			ScriptGraphics.setClip(clip[0], clip[1], clip[2], clip[3]);
		}
		// activeTab 0 and 1 highlight these two buttons. activeTab 2 highlights the focused list
		// row instead.
		TipDialog.drawCenteredFrame(backButtonRect[0], backButtonRect[1], 8,
				backButtonRect[2], 2547, activeTab == 0);
		TipDialog.drawCenteredFrame(poBtnRect[0], poBtnRect[1], 8,
				poBtnRect[2], 3204, activeTab == 1);
	}
	/**
	 * clickY picks the entry mode. Mode 0 and mode 1 each build their own layout. Mode 2 only
	 * sends a request and shows the waiting prompt, leaving nextState unchanged.
	 */
	static void handleNetworkMode() {
		if (clickY == 0) {
			nextState = kindOneB;
			initLayout2();
		} else if (clickY == 1) {
			nextState = kindThreeB;
			initDialogLayout();
		} else if (clickY == 2) {
			sendRequest6404();
			TipDialog.showTipPrompt(TextLoader.getText(53,
					"di_\u8054\u7F51\u6570\u636E\u8BF7\u6C42", null));
		}
	}
	/**
	 * Runs one input step for the current sub-screen. Many branches return -1 directly after a
	 * transition. Otherwise the sub-screen's own poll result is returned, and unknown states
	 * return -1.
	 */
	static int processState() {
		int result = -1;
		int state;
		if (nextState == kindOneB) {
			state = pollInput();
			if (state == 0) {
				TipDialog.showTipPrompt(TextLoader.getText(106,
						"di_\u8054\u7F51\u9009\u62E9\u5173\u5361", null));
				sendHurdleRequest(hurdleFlags[pageIndex]);
				isLoaded = true;
				return result;
			} else if (state == 1) {
				nextState = kindSevenB;
				BattleInfoPanel.showPopup(confirmText);
			} else if (state == 2) {
				// Three-button mode applies when clickY is 1 or battleSide is above 0, and only
				// then does button 2 request the battle list. In two-button mode it opens the
				// panel with defaultAction.
				if (clickY != 1 && battleSide <= 0) {
					pendingAction = BattleInfoPanel.defaultAction;
					BattleInfoPanel.open();
				} else {
					setSubSelection(1);
					requestBattleList();
					TipDialog.showTipPrompt(TextLoader.getText(53,
							"di_\u8054\u7F51\u6570\u636E\u8BF7\u6C42", null));
				}
			} else if (state == 3) {
				pendingAction = BattleInfoPanel.defaultAction;
				BattleInfoPanel.open();
			}
		} else if (nextState == kindThreeB) {
			state = updateDialogSelection();
			if (state == 1) {
				nextState = kindSevenB;
				BattleInfoPanel.showPopup(confirmText);
			} else if (state == 2) {
				setSubSelection(0);
				requestBattleList();
				TipDialog.showTipPrompt(TextLoader.getText(53,
						"di_\u8054\u7F51\u6570\u636E\u8BF7\u6C42", null));
			} else if (state == 3) {
				String costText = TextLoader.getText(107,
						"re_\u95EF\u5173\u82B1\u8D39",
						new String[][]{{"\u6570\u91CF",
								levelCost + ""}});
				nextState = kindFifteen;
				TipDialog.showTipWithType(costText, 0);
			} else if (state == 0) {
				pendingAction = BattleInfoPanel.defaultAction;
				BattleInfoPanel.open();
				return result;
			}
		} else if (nextState == BattleInfoPanel.kindFiveB) {
			state = pollKindFive();
			if (state == 2) {
				if (clickY == 2) {
					pendingAction = BattleInfoPanel.defaultAction;
					BattleInfoPanel.open();
				} else if (clickY == 0) {
					nextState = kindOneB;
					initLayout2();
				} else if (clickY == 1) {
					nextState = BattleInfoPanel.kindSeventeen;
				}
			} else if (state == 0) {
				// The level from findIndex2D(cardNone) is compared with currentLevel2. If they are
				// equal, the score is requested unless autoBattle is 1. A lower currentLevel2
				// shows a tip. A higher one does nothing.
				int[] index2D = BattleInfoPanel
						.findIndex2D(BattleInfoPanel.cardNone);
				if (currentLevel2 == index2D[1]) {
					if (autoBattle == 1) {
						TipDialog.showTip(TextLoader.getText(2607,
								"di_\u5DF2\u5F00\u542F\u81EA\u52A8\u95EF\u5173", null));
						return result;
					}
					requestTodayScore();
					TipDialog.showTipPrompt(TextLoader.getText(53,
							"di_\u8054\u7F51\u6570\u636E\u8BF7\u6C42", null));
					return result;
				} else if (currentLevel2 < index2D[1]) {
					TipDialog.showTip(TextLoader.getText(103,
							"di_\u63D0\u793A\u5B88\u536B\u6D88\u706D", null));
					return result;
				} else {
					return result;
				}
			} else if (state == 1) {
				// dataIndex 0 changes how clickY 2 is handled. It goes back to the level list
				// instead of opening the panel, and clickY 0 switches state without rebuilding the
				// layout.
				if (BattleInfoPanel.dataIndex == 0) {
					if (clickY == 2) {
						nextState = BattleInfoPanel.kindOneB;
						BattleInfoPanel.initLayout2();
					} else if (clickY == 0) {
						nextState = kindOneB;
					} else if (clickY == 1) {
						nextState = BattleInfoPanel.kindSeventeen;
					}
				} else if (clickY == 2) {
					pendingAction = BattleInfoPanel.defaultAction;
					BattleInfoPanel.open();
				} else if (clickY == 0) {
					nextState = kindOneB;
					initLayout2();
				} else if (clickY == 1) {
					nextState = kindSeventeen;
				}
			}
		} else if (nextState == kindSevenB) {
			state = updateCourseSelect();
			if (state == 0) {
				if (clickY == 1) {
					nextState = BattleInfoPanel.kindThreeB;
					return result;
				} else if (clickY == 0) {
					nextState = BattleInfoPanel.kindOneB;
					return result;
				} else if (clickY == 2) {
					nextState = BattleInfoPanel.kindOneB;
				}
				return result;
			}
		} else if (nextState == kindElevenB) {
			state = handleKillTouch();
			if (state == 0) {
				if (autoBattleOn) {
					panelState = BattleInfoPanel.STATE_MAIN;
					panelState = BattleInfoPanel.STATE_LIST;
					setBattleState();
					return result;
				}
				nextState = kindFiveB;
				initBattleLayout();
				return result;
			} else if (state == 1) {
				nextState = kindNineteen;
				ExpeditionPage.sendCityRequest(null, 11, Role.getId(),
						entryLabels[pageIndex][currentLevel2]);
			}
		} else if (nextState == BattleInfoPanel.kindNineB) {
			state = pollListInput();
			if (state == 0) {
				nextState = BattleInfoPanel.kindThirteen;
				openList(1);
				return result;
			} else if (state == 1) {
				// A refresh needs battleSide above 0 and a cooldown that has run out. cooldownMs
				// defaults to -1, which counts as run out. lastStatus 0 sends the refresh,
				// lastStatus 1 returns to the level list, and anything else stays here.
				if (battleSide > 0 && cooldownMs <= 0L) {
					if (lastStatus == 0) {
						setBattleIndex(2);
						sendRequest6400();
						TipDialog.showTipPrompt(TextLoader.getText(102,
								"di_\u8054\u7F51\u5237\u65B0\u4E2D", null));
					} else if (lastStatus == 1) {
						nextState = kindOneB;
					}
				} else {
					nextState = kindThreeB;
				}
			}
		} else if (nextState == BattleInfoPanel.kindThirteen) {
			state = pollListInput();
			if (state == 0) {
				nextState = BattleInfoPanel.kindTwentyOne;
				drawBattleMenu();
				return result;
			} else if (state == 1) {
				nextState = kindNineB;
				openList(0);
			}
		} else if (nextState == BattleInfoPanel.kindFifteen) {
			state = TipDialog.pollTipAndClose();
			if (state == 1) {
				nextState = kindThreeB;
			} else if (state == 0) {
				sendBuyRequest();
				TipDialog.showTipPrompt(TextLoader.getText(53,
						"di_\u8054\u7F51\u6570\u636E\u8BF7\u6C42", null));
				return result;
			}
		} else if (nextState == kindSeventeen) {
			state = pollInput();
			if (state == 0) {
				nextState = BattleInfoPanel.kindFiveB;
				BattleInfoPanel.initBattleLayout();
				return result;
			}
			if (state == 1) {
				nextState = BattleInfoPanel.kindSevenB;
				BattleInfoPanel.showPopup(confirmText);
			} else if (state == 2) {
			} else if (state == 3) {
				pendingAction = BattleInfoPanel.defaultAction;
				BattleInfoPanel.open();
			}
		} else if (nextState == BattleInfoPanel.kindNineteen) {
			state = ExpeditionPage.runStateMachine();
			// -100 is treated like 0 as an exit from the expedition sub-machine, and the panel
			// returns 0 to its caller.
			if (state == 0 || state == -100) {
				return 0;
			}
		} else if (nextState == BattleInfoPanel.kindTwentyOne) {
			state = updateInfoPanelInput();
			if (state == 0) {
				nextState = BattleInfoPanel.kindTwentyThree;
				MailPanel.setPendingValue(1);
				// armyIds is indexed by currentCity and then entryCount, so both must be in range
				// before this state is entered.
				BattleInfoPanel.sendCourseRequest(
						BattleInfoPanel.armyIds[BattleInfoPanel.currentCity][BattleInfoPanel.entryCount],
						1);
				return result;
			} else if (state == 1) {
				nextState = BattleInfoPanel.kindThirteen;
				return result;
			}
		} else if (nextState == BattleInfoPanel.kindTwentyThree) {
			state = MailPanel.handlePaging();
			if (state == 0) {
				nextState = BattleInfoPanel.kindTwentyOne;
				return result;
			}
		} else if (nextState == BattleInfoPanel.kindTwentyFive) {
			// Both tip outcomes send the same request. Only outcome 0 returns -1 at once; outcome
			// 1 falls through and returns the tip state.
			state = TipDialog.pollTipAndClose();
			if (state == 1) {
				setBattleIndex(1);
				sendRequest6400();
				TipDialog.showTipPrompt(TextLoader.getText(53,
						"di_\u8054\u7F51\u6570\u636E\u8BF7\u6C42", null));
			} else if (state == 0) {
				setBattleIndex(1);
				sendRequest6400();
				TipDialog.showTipPrompt(TextLoader.getText(53,
						"di_\u8054\u7F51\u6570\u636E\u8BF7\u6C42", null));
				return result;
			}
		} else if (nextState == BattleInfoPanel.kindTwentySeven) {
			state = TipDialog.pollTipAndClose();
			if (state == 1) {
				nextState = BattleInfoPanel.kindThreeB;
			} else if (state == 0) {
				nextState = BattleInfoPanel.kindThreeB;
				return result;
			}
		} else {
			state = -1;
		}
		result = state;
		return result;
	}
	/**
	 * Mirrors processState: each state key draws its own screen. The tip-only states 15, 25 and 27
	 * share drawTip, and states 1 and 17 share drawPanel.
	 */
	static void drawState() {
		if (nextState == kindOneB) {
			drawPanel();
		} else if (nextState == kindThreeB) {
			drawDialog();
		} else if (nextState == kindFiveB) {
			drawBattleInfo();
		} else if (nextState == kindSevenB) {
			drawRulePage((short) 3192, null);
		} else if (nextState == kindElevenB) {
			drawBattlePanel2();
		} else if (nextState == kindNineB) {
			drawScrollList();
		} else if (nextState == kindThirteen) {
			drawScrollList();
		} else if (nextState == kindFifteen) {
			TipDialog.drawTip();
		} else if (nextState == kindSeventeen) {
			drawPanel();
		} else if (nextState == kindNineteen) {
			ExpeditionPage.drawPage();
		} else if (nextState == kindTwentyOne) {
			drawMenuPanel();
		} else if (nextState == kindTwentyThree) {
			MailPanel.drawPaging();
		} else if (nextState == kindTwentyFive) {
			TipDialog.drawTip();
		} else if (nextState == kindTwentySeven) {
			TipDialog.drawTip();
		}
	}
	/**
	 * Precomputes the rectangles for the level-selection screen. The list is removed here so that
	 * the next pollInput rebuilds it with the current choiceCount.
	 */
	static void initLayout2() {
		if (hurdleNames == null) {
			maxLevel = 0;
		}
		// The header block is one line plus 5 pixels tall. The list starts below the header, a 5
		// pixel gap and one more line.
		cursorDelay = lineHeight + 5;
		// Layout is x, y, width, height. For example, with lineHeight 20, cursorDelay is 25, the
		// list top is closeButtonY + 55, and the height is listBottom - 55.
		levelScores = (new short[]{
				(short) (TipDialog.panelX + 5),
				(short) (TipDialog.closeButtonY + 5 + cursorDelay + 5 + lineHeight),
				(short) contentWidth,
				(short) (listBottom - (cursorDelay + 5 + lineHeight + 5))});
		// The cost button is right-aligned, 5 pixels in from the panel edge, and 2 pixels above
		// the panel bottom.
		costList = (new int[]{
				TipDialog.panelX + TipDialog.panelWidth - buttonWidth - 5,
				TipDialog.panelY + TipDialog.panelHeight - 2 - buttonHeight,
				buttonWidth, buttonHeight});
		// The x value centres a 1.5 × buttonWidth button between the left button's right edge and
		// the cost button's left edge. For example, with buttonWidth 40 the width is 60.
		centerButtonRect = (new int[]{
				(TipDialog.panelX + buttonWidth * 3 / 2 + TipDialog.panelX
						+ TipDialog.panelWidth - buttonWidth - buttonWidth * 3
						/ 2)
						/ 2,
				TipDialog.panelY + TipDialog.panelHeight - 2 - buttonHeight,
				buttonWidth * 3 / 2, buttonHeight});
		rightButtonRect = (new int[]{
				TipDialog.panelX + 5,
				TipDialog.panelY + TipDialog.panelHeight - 2 - buttonHeight,
				buttonWidth * 3 / 2, buttonHeight});
		ListManager.removeList(chooseLevelKey);
		cursorPos = 0;
		ListManager.setCursor(chooseLevelKey, 0);
	}
	/**
	 * Rows are at least 50 pixels tall, or two text lines if that is taller. Items are appended
	 * only when addList returns 0, so repeated calls do not duplicate the rows.
	 */
	static void updateListLayout() {
		int minHeight = 50;
		cursorDelay = lineHeight + 5;
		int baseHeight = lineHeight * 2;
		if (baseHeight >= minHeight) {
			minHeight = baseHeight;
		}
		short[] bounds = new short[]{
				(short) (TipDialog.panelX + 5),
				(short) (TipDialog.closeButtonY + 5 + cursorDelay + 5 + lineHeight),
				(short) contentWidth,
				(short) (listBottom - (cursorDelay + 5 + lineHeight + 5))};
		int rc = ListManager.addList(chooseLevelKey, bounds);
		if (rc == 0) {
			for (int i = 0; i < choiceCount; i++) {
				ListManager.appendItem(chooseLevelKey, minHeight);
			}
		}
	}
	// Returns the focused element (0 = level list, 1..3 = buttons) once confirmed, otherwise -1.
	static int pollInput() {
		int result = 0;
		// While no names are loaded and maxLevel is still 0, every poll sends the request again.
		// Once data exists, maxLevel tracks choiceCount.
		if (hurdleNames == null && maxLevel == 0) {
			sendRequest6404();
		} else {
			maxLevel = choiceCount;
			updateListLayout();
		}
		int tipState = TipDialog.getTipState();
		pageIndex = ListManager.getCursor(chooseLevelKey);
		int pressed;
		// Input is read only while no tip is showing (state 0). Tip state 2 confirms the current
		// focus without a press.
		if (tipState == 0) {
			if (!ScriptSystem.applyFlagsInverted(1, costList[0], costList[1],
					costList[2], costList[3])
					&& !ScriptSystem.hasState(262144)) {
				if (ScriptSystem.applyFlagsInverted(1, centerButtonRect[0],
						centerButtonRect[1], centerButtonRect[2],
						centerButtonRect[3])) {
					// Pressing the centre area sets focus 2 only in three-button mode. Two-button
					// mode leaves the focus as it is.
					if (clickY != 1 && battleSide <= 0) {
						if (clickY != 0 && clickY == 2) {
						}
					} else {
						cursorPos = 2;
						TipDialog.resetTimer();
					}
					ScriptSystem.resetCounters();
					pressed = 0;
				} else if (!ScriptSystem.applyFlagsInverted(1,
						rightButtonRect[0], rightButtonRect[1],
						rightButtonRect[2], rightButtonRect[3])
						&& !ScriptSystem.hasState(131072)) {
					if (cursorPos != 0) {
						if (ScriptSystem.hasState(1)) {
							if (cursorPos == 1) {
								cursorPos = 0;
							} else {
								--cursorPos;
							}
							ScriptSystem.resetCounters();
							pressed = 0;
						} else if (ScriptSystem.hasState(2)) {
							// Moving right stops at 2 in two-button mode and at 3 in three-button
							// mode. Moving left from 1 returns focus to the list.
							if (clickY != 1 && battleSide <= 0) {
								if ((clickY == 0 || clickY == 2) && cursorPos != 2) {
									++cursorPos;
								}
							} else if (cursorPos != 3) {
								++cursorPos;
							}
							ScriptSystem.resetCounters();
							pressed = 0;
						} else if (ScriptSystem.hasState(65536)) {
							pressed = 1;
							ScriptSystem.resetCounters();
						} else {
							pressed = 0;
						}
					} else {
						pressed = 0;
					}
				} else {
					cursorPos = 1;
					TipDialog.resetTimer();
					ScriptSystem.resetCounters();
					pressed = 0;
				}
			} else {
				// The cost button is the last focus slot: 2 in two-button mode, 3 in three-button
				// mode. This matches the indexes drawPanel highlights.
				if (clickY != 1 && battleSide <= 0) {
					if (clickY == 0 || clickY == 2) {
						cursorPos = 2;
					}
				} else {
					cursorPos = 3;
				}
				TipDialog.resetTimer();
				ScriptSystem.resetCounters();
				pressed = 0;
			}
			// A list result equal to the item count moves focus to the first button. A result of
			// -100 or below returns focus to the list. A result of 10000 or above is a confirmed
			// row, so it is treated as a press on the list.
			int listEvent = ListManager.updateInput(chooseLevelKey, 3);
			if (ListManager.getItemCount(chooseLevelKey) != 0) {
				if (listEvent == ListManager.getItemCount(chooseLevelKey)) {
					if (ListManager.getItemCount(chooseLevelKey) - 1 == ListManager
							.getItemCount(chooseLevelKey) - 1) {
						cursorPos = 1;
					}
				} else if (listEvent <= -100) {
					cursorPos = 0;
				} else if (listEvent >= 10000) {
					cursorPos = 0;
					pressed = 1;
					ScriptSystem.resetCounters();
				}
			}
		} else {
			pressed = 0;
		}
		if (hasPendingAction) {
			TipDialog.enableGlass();
		}
		// A confirm returns the focus slot, with the list as 0. Without a confirm, or for an
		// out-of-range focus, the result is -1.
		if (pressed != 0 || tipState == 2) {
			if (cursorPos == 0) {
				return result;
			}
			if (cursorPos == 1) {
				return 1;
			}
			if (cursorPos == 2) {
				return 2;
			}
			if (cursorPos == 3) {
				return 3;
			}
		}
		return -1;
	}
	static void drawPanel() {
		BattleScreen.showNoticeById((short) 3194);
		boolean var9;
		// The names are still loading while hurdleNames is null. That flag also turns on the glass
		// overlay in pollInput.
		if (hurdleNames == null) {
			var9 = true;
		} else {
			var9 = false;
		}
		hasPendingAction = var9;
		short overlayX = levelScores[0];
		short overlayY = levelScores[1];
		short overlayW = levelScores[2];
		short overlayH = levelScores[3];
		short bg = 3198;
		TipDialog.drawPanel(5, overlayX, TipDialog.closeButtonY + 5, overlayW + 5, cursorDelay + 5);
		// The header and the button set switch on the same condition as pollInput, so focus
		// indexes and highlights stay consistent.
		if (clickY == 1 || battleSide > 0) {
			String dropdownTitle = TextLoader.getText(108,
					"di_\u5269\u4F59\u6B21\u6570", null) + (int) battleType;
			TipDialog.drawTextAt(dropdownTitle, overlayX + 5, TipDialog.closeButtonY + 5 + (cursorDelay - lineHeight)/ 2, 0, colorTable[colorIndex]);
		} else if (clickY == 0 || clickY == 2) {
			TipDialog.drawTextAt(TextLoader.getText(109, "di_\u672a\u95ef\u5173", null), overlayX + 5, TipDialog.closeButtonY + 5 + (cursorDelay - lineHeight)/ 2, 0, colorTable[colorIndex]);
		}
		int arrowH = ScriptResourceApi.getImageHeight(bg, 0);
		int baseY = TipDialog.closeButtonY + 5 + cursorDelay;
		ScriptResourceApi.drawImage(bg, overlayX, (overlayY - baseY - arrowH) / 2 + baseY, 0);
		int listCount = ListManager.getItemCount(chooseLevelKey);
		if (listCount > 0 && !var9) {
			int screenWidth = ScriptUtil.getScreenWidth();
			int cardSize = screenWidth - TipDialog.panelX * 2 - 20;
			BattleScreen.drawTipBar();
			ListManager.drawList(chooseLevelKey, overlayX + overlayW,
					overlayY, overlayH);
			short listItemHeight = ListManager.getStats(chooseLevelKey)[5];
			int itemHeight = (int) (listItemHeight / listCount) - 3;
			short x = ListManager.getStats(chooseLevelKey)[4];
			int[] clip = ScriptGraphics.getClip();
			ScriptGraphics
					.setClip(overlayX, overlayY - 3, overlayW, overlayH);
			for (int i = 0; i < ListManager.getItemCount(chooseLevelKey); i++) {
				int itemY = ListManager.itemOffset(chooseLevelKey, i);
				if (itemY + itemHeight - x > 0 && itemY - x <= overlayH) {
					boolean flag = ListManager.getCursor(chooseLevelKey) == i
							&& cursorPos == 0;
					TipDialog.drawPanel(5, overlayX, overlayY + itemY - x,
							overlayW, itemHeight);
					// Row icons cycle through ten images, so row 10 reuses the icon of row 0.
					short[] levelIcons = new short[]{3188, 3189, 3190, 3191,
							3177, 3178, 3179, 3180, 3181, 3182};
					int drawArrowH1 = ScriptResourceApi.getImageHeight(
							levelIcons[i % 10], 0);
					int drawArrowW = ScriptResourceApi.getImageWidth(
							levelIcons[i % 10], 0);
					ScriptResourceApi.drawImage(levelIcons[i % 10],
							overlayX + 5, (itemHeight - drawArrowH1) / 2
									+ overlayY + itemY - x, 0);
					TipDialog.drawTextAt(
							hurdleNames[i],
							overlayX + 5 + drawArrowW + 5,
							(itemHeight - ScriptGraphics.getLineHeight())
									/ 2 + overlayY + itemY - x, 0,
							8321219);
					if (flag) {
						TipDialog.drawPanel(3, overlayX - 2, itemY + overlayY
								- 3 - x, overlayW + 4, itemHeight + 6);
					}
				}
			}
			// Restores the clip saved before the list was drawn.
			ScriptGraphics.setClip(clip[0], clip[1], clip[2], clip[3]);
		} else {
			TipDialog.drawPanel(5, overlayX, overlayY, overlayW, overlayH);
			String text = "";
			if (var9) {
				text = TextLoader.getText(53,
						"di_\u8054\u7F51\u6570\u636E\u8BF7\u6C42", null);
			} else {
				text = TextLoader.getText(5, "di_\u5217\u8868\u4E3A\u7A7A", null);
			}
			TipDialog.drawTextOutlined(text, overlayX + 5,
					overlayY + 10, 8321219, 0, 0);
		}
		if (clickY == 1 || battleSide > 0) {
			TipDialog.drawCenteredFrame(costList[0], costList[1], 8,
					costList[2], 2547, cursorPos == 3);
			TipDialog.drawCenteredFrame(centerButtonRect[0], centerButtonRect[1],
					8, centerButtonRect[2], 3214, cursorPos == 2);
			TipDialog.drawCenteredFrame(rightButtonRect[0], rightButtonRect[1],
					8, rightButtonRect[2], 3192, cursorPos == 1);
		} else if (clickY == 0 || clickY == 2){
			TipDialog.drawCenteredFrame(costList[0], costList[1], 8,
					costList[2], 2547, cursorPos == 2);
			TipDialog.drawCenteredFrame(rightButtonRect[0], rightButtonRect[1],
					8, rightButtonRect[2], 3192, cursorPos == 1);
		}
	}
}
