package valneRen.game;

import scriptAPI.api.ScriptGraphics;
import scriptAPI.api.ScriptMath;
import scriptAPI.api.ScriptResourceApi;
import scriptAPI.api.ScriptSystem;
import scriptAPI.api.ScriptUtil;
import valneRen.data.Role;
import valneRen.data.ScriptState;
import valneRen.data.TextLoader;
import valneRen.game.channel.ShareChannel;
import valneRen.game.comUI.CommandBuffer;
import valneRen.game.comUI.ItemGroups;
import valneRen.game.comUI.ListManager;
import valneRen.game.comUI.PanelManager;
import valneRen.game.comUI.TabBar;

public class CountryPage {
	static final byte ACTION_MERIT = 4;
	static String allocDialogText;
	static byte flowState;
	static final byte FIRST_STATE = 0;
	static final byte SECOND_STATE = 2;
	static final byte STATE_FOURTH = 4;
	static final byte STATE_TEN = 10;
	static final byte STATE_TWELVE = 12;
	static final byte STATE_HEADER = 17;
	static byte pageFlag;
	static byte subState;
	static short[] allyRect;
	static short[] allyOuterRect;
	public static String battleEffectNote = TextLoader.getText(448, "di_说明战功作用", (String[][])null);
	public static String battleGainNote = TextLoader.getText(450, "di_说明战功获取", (String[][])null);
	public static String battleDecayNote = TextLoader.getText(449, "di_说明战功衰减", (String[][])null);
	public static short[] panelBounds;
	static int exitFlag;
	static int phase;
	static byte armyStage2;
	static String infoPanelStyle = "Infopanel_Common ";
	static int menuIndex;
	public static byte actionCode2;
	static final byte BUTTON_H = 8;
	static short[] buttonRects;
	static byte dutyFlag;
	// per tab: [0] = page count, [1] = current page
	static short[][] pageInfo;
	static String[][] memberNames;
	static int[] armyIds;
	static byte memberIndex;
	static byte stanceFlag;
	static int scaleUnit = CountryPage.screenWidth * 5 / 240;
	static int lineHeight = TipDialog.getFrameWidth(8);
	static int buttonWidth = CountryPage.scaleUnit * 2 + 40;
	static int popupWidth = CountryPage.scaleUnit * 2 + 60;
	static int fontHeight = ScriptGraphics.getFontHeight();
	static short[] panelRect;
	static short[] panelRect2;
	static short[] battleRect;
	static short[] cityShorts;
	static short[] commonerRect;
	static long[] cityLongs;
	static short[] attackRect;
	static long[] cityLongs2;
	static long[] cityLongs3;
	static String helpTextThird = TextLoader.getText(451, "di_说明贡献作用", (String[][])null);
	static String helpTextFourth = TextLoader.getText(452, "di_说明贡献获取", (String[][])null);
	static String infoLossTitle = TextLoader.getText(453, "di_说明贡献衰减", (String[][])null);
	public static void openPage() {
		String[] menuCmds = new String[]{"up", "page", "down", "return"};
		int cmdH = ScriptResourceApi.getImageHeight(1876, 0);
		// The panel bounds leave room for the command image height above and below, so the list
		// does not overlap the top frame or the bottom buttons.
		panelBounds = new short[]{(short)(TipDialog.panelX + 5), (short)(TipDialog.closeButtonY + cmdH + 5), (short)(TipDialog.panelWidth - 15), (short)(TipDialog.bottomY - cmdH - 10)};
		short[][] btnImgs = new short[][]{{2349, 2348}, {2369, 2368}, {2345, 2344}, {2387, 2386}};
		TabBar.removeTab("memberrank");
		TabBar.addTab("memberrank", new short[]{(short)TipDialog.panelX, (short)TipDialog.closeButtonY, (short)TipDialog.panelWidth, (short)TipDialog.bottomY});
		// Each tab uses two image ids, one per look of the tab.
		for(int i = 0; i < btnImgs.length; ++i) {
			TabBar.addItem("memberrank", btnImgs[i], "");
		}

		// Opens on tab 1 while memberIndex is -1, so the first handleInput call sees a tab change
		// and asks for its data.
		TabBar.setSelectedIndex("memberrank", 1);
		ItemGroups.removeGroup("memberrank", false);
		for(int i = 0; i < menuCmds.length; ++i) {
			CommandBuffer.remove(menuCmds[i]);
		}

		CommandBuffer.addCommandWithText(menuCmds[0], 8, 2612, 2612, "", buttonWidth);
		CommandBuffer.addCommandWithText(menuCmds[1], 8, -1, -1, "0/0", buttonWidth);
		CommandBuffer.addCommandWithText(menuCmds[2], 8, 2617, 2617, "", buttonWidth);
		CommandBuffer.addCommandWithText(menuCmds[3], 8, 2547, 2547, "", buttonWidth);
		// Buttons are placed only when the group is newly added; zero from addGroup is taken as
		// that case.
		if (ItemGroups.addGroup("memberrank") == 0) {
			int startX = TipDialog.panelX + 5;
			int startY = TipDialog.closeButtonY + TipDialog.bottomY - 5 - lineHeight;
			// Four buttons fill the panel width with three equal gaps; leftover pixels from the
			// division stay at the right.
			int gap = (TipDialog.panelWidth - 10 - buttonWidth * 4) / 3;
			ItemGroups.addPositionedItem("memberrank", menuCmds[0], startX, startY);
			ItemGroups.addPositionedItem("memberrank", menuCmds[1], startX + buttonWidth + gap, startY);
			ItemGroups.addPositionedItem("memberrank", menuCmds[2], startX + (buttonWidth + gap) * 2, startY);
			ItemGroups.addPositionedItem("memberrank", menuCmds[3], startX + (buttonWidth + gap) * 3, startY);
		}

		ListManager.removeList("memberrank");
		// The list ends one button row plus 5 pixels above the bottom of the panel, leaving space
		// for the command row.
		ListManager.addList("memberrank", new short[]{panelBounds[0], panelBounds[1], panelBounds[2], (short)(panelBounds[3] - 5 - lineHeight)});
		CountryPage.memberIndex = -1;
		CountryPage.stanceFlag = 1;
		resetFlag();
		ScriptSystem.removeLabel("compage");
	}

	public static int handleInput() {
		int closeCode = 1;
		boolean result;
		int state = TipDialog.getTipState();
		TabBar.handleInput("memberrank", 3);
		int idx = TabBar.getSelectedIndex("memberrank");
		if (state == 0) {
			if (memberIndex == idx) {
				// stanceFlag 0 means focus is on the list and 1 means on the button row; the list
				// gets a different input mode in each.
				int sel = ListManager.updateInput("memberrank", stanceFlag == 0 ? 3 : 2);
				// An empty list cannot keep focus, so focus goes back to the buttons.
				if (ListManager.getItemCount("memberrank") == 0 && stanceFlag == 0) {
					CountryPage.stanceFlag = 1;
					result = false;
				} else if (sel == ListManager.getItemCount("memberrank") && stanceFlag == 0) {
					CountryPage.stanceFlag = 1;
					result = false;
				} else if (sel <= -100) {
					CountryPage.stanceFlag = 0;
					result = false;
				} else if (sel >= 10000) {
					CountryPage.stanceFlag = 0;
					result = true;
				} else {
					result = false;
				}

				state = TipDialog.getTipState();
				if (state == 0) {
					// Pressing up or the matching flag while the first button is selected moves
					// focus back up into the list.
					if ((ScriptSystem.hasState(1) || ScriptSystem.hasFlag(1)) && ItemGroups.getSelectedIndex("memberrank") == 0) {
						CountryPage.stanceFlag = 0;
						ScriptSystem.resetCounters();
					}

					if (ScriptSystem.hasState(262144)) {
						CountryPage.stanceFlag = 1;
						TipDialog.resetTimer();
						// This state selects the last button slot, which is "return".
						ItemGroups.setSelectedIndex("memberrank", ItemGroups.getFreeItemSlot("memberrank") - 1);
						ScriptSystem.resetCounters();
					}

					String tmp = ItemGroups.moveSelection("memberrank", stanceFlag == 1 ? 3 : 2);
					// A result ending in "2" is a confirm on the button row; one ending in "1"
					// only keeps focus on the buttons.
					if (tmp.endsWith("2")) {
						CountryPage.stanceFlag = 1;
						ScriptSystem.resetCounters();
						result = true;
					} else if (tmp.endsWith("1")) {
						CountryPage.stanceFlag = 1;
						ScriptSystem.resetCounters();
					}
				}
			} else {
				if (memberIndex != idx) {
					CountryPage.memberIndex = (byte)idx;
					dutyFlag = 1;
					// each tab has its own bit for a pending request
					if ((pageInfo == null || pageInfo[idx] == null || memberNames != null) 
						&& !hasFlag((byte)(int)ScriptMath.power(2, idx))) {
						ListManager.clearItems("memberrank");
						addFlag((byte)(int)ScriptMath.power(2, idx));
						// Asks again for the page the tab was last showing, or for page 1 the
						// first time the tab is opened.
						sendRoleRequest(idx, pageInfo != null && pageInfo[idx] != null && pageInfo[idx][1] > 0 ? (int)pageInfo[idx][1] : 1);
					}
				}

				result = false;
			}
		} else {
			result = false;
		}

		String newDays = ScriptSystem.getLabel("compage");
		// The page-number label counts only when it holds a number that differs from the current
		// page, so entering the page already shown sends no request.
		if (!newDays.equals("") && ScriptUtil.isNumeric(newDays) && pageInfo != null && pageInfo[memberIndex] != null && !newDays.equals("" + pageInfo[memberIndex][1])) {
			if (!hasFlag((byte)(int)ScriptMath.power(2, idx))) {
				int newDays1 = ScriptUtil.parseIntSafe(newDays);
				// Pages outside 1..page count are ignored and the label is kept, so a bad entry
				// stays in the box without sending anything.
				if (newDays1 >= 1 && newDays1 <= (int)pageInfo[memberIndex][0]) {
					sendRoleRequest(memberIndex, newDays1);
					addFlag((byte)(int)ScriptMath.power(2, idx));
					dutyFlag = 1;
					ScriptSystem.removeLabel("compage");
				}
			}
		}

		// Page buttons act only when the button row has focus; with focus on the list a confirm
		// returns 1.
		if (state == 2 || result) {
			if (stanceFlag == 0) {
				return closeCode;
			}

			if (stanceFlag == 1) {
				byte selectedIndex = ItemGroups.getSelectedIndex("memberrank");
				if (selectedIndex == 0) {
					// Previous page: only above page 1 and with no request pending for this tab.
					if (pageInfo != null && pageInfo[memberIndex][1] > 1 && !hasFlag((byte)(int)ScriptMath.power(2, memberIndex))) {
						dutyFlag = 1;
						sendRoleRequest(memberIndex, (int)pageInfo[memberIndex][1] - 1);
						addFlag((byte)(int)ScriptMath.power(2, idx));
						ScriptSystem.removeLabel("compage");
					}
				} else if (selectedIndex == 1) {
					ScriptSystem.createLabel("compage", 
						TextLoader.getText(115, "di_标题输入页码", (String[][])null), 
						"" + pageInfo[memberIndex][1], 0, 1, 5, 1, false);
				} else if (selectedIndex == 2) {
					// Next page: only below the page count held in pageInfo[tab][0].
					if (pageInfo != null && pageInfo[memberIndex][1] < pageInfo[memberIndex][0] 
						&& !hasFlag((byte)(int)ScriptMath.power(2, memberIndex))) {
						dutyFlag = 1;
						sendRoleRequest(memberIndex, (int)pageInfo[memberIndex][1] + 1);
						addFlag((byte)(int)ScriptMath.power(2, idx));
						ScriptSystem.removeLabel("compage");
					}
				} else if (selectedIndex == 3) {
					// Dropping both tables makes the next openPage start from empty and request
					// fresh data for each tab.
					CountryPage.memberNames = (String[][])null;
					CountryPage.pageInfo = (short[][])null;
					return 0;
				}
			}
		}

		return -1;
	}

	public static void drawPage() {
		TipDialog.drawPanel(6, TipDialog.panelX + 1, TipDialog.panelY, TipDialog.panelWidth - 2, 50);
		TipDialog.drawCenteredFrame(TipDialog.panelX, TipDialog.panelY, 9, TipDialog.panelWidth, 2683, false);
		TabBar.render("memberrank");
		if (pageInfo != null && memberIndex != -1) {
			CommandBuffer.setText("page", pageInfo[memberIndex][1] + "/" + pageInfo[memberIndex][0]);
		}

		ItemGroups.drawGroup("memberrank", stanceFlag == 1, false);
		short panelX = ListManager.getStats("memberrank")[0];
		short panelY = ListManager.getStats("memberrank")[1];
		short panelW = ListManager.getStats("memberrank")[2];
		short panelH = ListManager.getStats("memberrank")[3];
		if (ListManager.getItemCount("memberrank") > 0 && !hasFlag((byte)(int)ScriptMath.power(2, memberIndex))) {
			ListManager.drawList("memberrank", panelX + panelW, panelY, panelH);
			// Row height is the list's total height (stat 5) split evenly over its rows, less a
			// 3-pixel gap; for example 300 over 10 rows gives 27.
			int itemH = ListManager.getStats("memberrank")[5] / ListManager.getItemCount("memberrank") - 3;
			short scroll = ListManager.getStats("memberrank")[4];
			int[] oriClip = ScriptGraphics.getClip();
			ScriptGraphics.setClip(panelX, panelY - 3, panelW, panelH);

			for(int i = 0; i < ListManager.getItemCount("memberrank"); ++i) {
				int itemY = ListManager.itemOffset("memberrank", i);
				// Draws only rows that overlap the visible window after scrolling; rows wholly
				// above or below it are skipped.
				if (itemY + itemH - scroll > 0 && itemY - scroll <= panelH) {
					boolean bSelect = ListManager.getCursor("memberrank") == i && stanceFlag == 0;
					TipDialog.drawPanel(5, panelX, panelY + itemY - scroll, panelW - 5, itemH);
					String playerName = memberNames[memberIndex][i];
					if (memberIndex == 0) {
						// On the first tab each row starts with the text looked up from
						// cityShorts, and the player name follows after that text's width.
						TipDialog.drawTextAt(ScriptState.lookupText((int)cityShorts[i]), panelX + 5, panelY + 3 + itemY - scroll, 0, 15204202);
						TipDialog.drawTextAt(playerName.equals("") ? 
							TextLoader.getText(2043, "di_标题无", (String[][])null) 
							: " " + playerName, panelX + 5 + ScriptGraphics.getTextWidth(ScriptState.lookupText((int)cityShorts[i])), 
							panelY + 3 + itemY - scroll, 0, 6280918);
					} else {
						TipDialog.drawTextAt(playerName, panelX + 5, panelY + itemY - scroll, 0, 6280918);
						if (memberIndex == 1) {
							// Tabs 1 to 3 add a value in brackets after the name, taken from
							// cityLongs, cityLongs2 or cityLongs3 in that order.
							TipDialog.drawTextAt("(" + cityLongs[i] + ")", ScriptGraphics.getTextWidth(playerName) + panelX + 10, panelY + itemY - scroll, 0, 15204202);
						} else if (memberIndex == 2) {
							TipDialog.drawTextAt("(" + cityLongs2[i] + ")", ScriptGraphics.getTextWidth(playerName) + panelX + 10, panelY + itemY - scroll, 0, 15204202);
						} else if (memberIndex == 3) {
							TipDialog.drawTextAt("(" + cityLongs3[i] + ")", ScriptGraphics.getTextWidth(playerName) + panelX + 10, panelY + itemY - scroll, 0, 15204202);
						}
					}

					if (bSelect) {
						TipDialog.drawPanel(3, panelX - 2, panelY + itemY - 3 - scroll, panelW - 5 + 4, itemH + 6);
					}
				}
			}

			// Puts back the clip saved before the list was drawn, so later drawing is not cut to
			// the list area.
			ScriptGraphics.setClip(oriClip[0], oriClip[1], oriClip[2], oriClip[3]);
		} else {
			TipDialog.drawPanel(5, panelX, panelY, panelW, panelH);
			// While this tab's request bit is set the empty panel shows the loading text instead
			// of the empty-list text.
			TipDialog.drawTextOutlined(hasFlag((byte)(int)ScriptMath.power(2, memberIndex)) ? 
				TextLoader.getText(53, "di_联网数据请求", (String[][])null) 
				: TextLoader.getText(5, "di_列表为空", (String[][])null), 
				panelX + 5, panelY + 10, 8321219, 0, 0);
		}
	}

	public static void initButtons() {
		int buttonH = TipDialog.getFrameWidth(8);
		int buttonW = scaleUnit * 2 + 40;
		int nSpace = TipDialog.getFrameWidth(8) + 5;
		// Side buttons sit right-aligned in the second panel, each one nSpace below the last:
		// battle at row 0, buttonRects at row 1, commoner at row 2 and attack at row 4.
		commonerRect = new short[]{(short)(panelRect2[0] + panelRect2[2] - 5 - buttonW), (short)(panelRect2[1] + 5 + nSpace * 2), (short)buttonW, (short)buttonH};
		// The ally button goes 3 pixels below the first panel and is 10 pixels wider than the side
		// buttons.
		allyRect = new short[]{panelRect[0], (short)(panelRect[1] + panelRect[3] + 3), (short)(buttonW + 10), (short)buttonH};
		battleRect = new short[]{(short)(panelRect2[0] + panelRect2[2] - 5 - buttonW), (short)(panelRect2[1] + 5), (short)buttonW, (short)buttonH};
		buttonRects = new short[]{(short)(panelRect2[0] + panelRect2[2] - 5 - buttonW), (short)(panelRect2[1] + 5 + nSpace), (short)buttonW, (short)buttonH};
		attackRect = new short[]{(short)(panelRect2[0] + panelRect2[2] - 5 - buttonWidth), (short)(nSpace * 4 + (panelRect2[1] + 5)), (short)buttonWidth, (short)buttonH};
		armyStage2 = 1;
		phase = 1;
		// Duty types 4 and 5 get no pending share key.
		if (Role.getCountryDutytype() != 5 && Role.getCountryDutytype() != 4) {
			ShareChannel.setPendingKey(ShareChannel.extraTextB);
		}
	}

	public static int handleButtonInput() {
		int result = 2;
		if (ScriptSystem.applyFlagsInverted(1, commonerRect[0], commonerRect[1], commonerRect[2], commonerRect[3])) {
			phase = 1;
			CountryPage.armyStage2 = 0;
			TipDialog.resetTimer();
			ScriptSystem.resetCounters();
		} else if (ScriptSystem.applyFlagsInverted(1, allyRect[0], allyRect[1], allyRect[2], allyRect[3])) {
			phase = 1;
			CountryPage.armyStage2 = 1;
			TipDialog.resetTimer();
			ScriptSystem.resetCounters();
		} else if (ScriptSystem.hasState(131072)) {
			phase = 1;
			CountryPage.armyStage2 = 1;
			TipDialog.resetTimer();
			ScriptSystem.resetCounters();
		} else if (ScriptSystem.applyFlagsInverted(1, battleRect[0], battleRect[1], battleRect[2], battleRect[3])) {
			phase = 1;
			CountryPage.armyStage2 = 2;
			TipDialog.resetTimer();
			ScriptSystem.resetCounters();
		} else if (ScriptSystem.applyFlagsInverted(1, buttonRects[0], buttonRects[1], buttonRects[2], buttonRects[3])) {
			phase = 1;
			CountryPage.armyStage2 = 3;
			TipDialog.resetTimer();
			ScriptSystem.resetCounters();
		} else if (ScriptSystem.applyFlagsInverted(1, attackRect[0], attackRect[1], attackRect[2], attackRect[3])) {
			phase = 1;
			CountryPage.armyStage2 = 4;
			TipDialog.resetTimer();
			ScriptSystem.resetCounters();
		} else if (phase == 1) {
			if (ScriptSystem.hasState(2)) {
				ScriptSystem.resetCounters();
				if (CountryPage.armyStage2 == 1) {
					return result;
				}

				if (CountryPage.armyStage2 == 0) {
					CountryPage.armyStage2 = 4;
				} else if (CountryPage.armyStage2 == 2) {
					CountryPage.armyStage2 = 3;
				} else if (CountryPage.armyStage2 == 3) {
					CountryPage.armyStage2 = 0;
				} else if (CountryPage.armyStage2 == 4) {
					CountryPage.armyStage2 = 1;
				}
			} else if (ScriptSystem.hasState(1)) {
				ScriptSystem.resetCounters();
				if (CountryPage.armyStage2 == 0) {
					CountryPage.armyStage2 = 3;
				} else if (CountryPage.armyStage2 == 3) {
					CountryPage.armyStage2 = 2;
				} else {
					if (CountryPage.armyStage2 == 2) {
						return 0;
					}

					if (CountryPage.armyStage2 == 1) {
						CountryPage.armyStage2 = 4;
					} else if (CountryPage.armyStage2 == 4) {
						CountryPage.armyStage2 = 0;
					}
				}
			} else if (ScriptSystem.hasState(65536)) {
				ScriptSystem.resetCounters();
				applyAction();
			}
		}

		return -1;
	}

	public static void applyAction() {
		if (CountryPage.armyStage2 == 0) {
			CountryPage.menuIndex = 2;
			CountryPage.actionCode2 = 0;
			requestRefresh();
			// Button 0 opens the member ranking list at its first tab.
			selectMemberRank(0);
		} else {
			String lastData;
			if (CountryPage.armyStage2 == 1) {
				lastData = ScriptState.lookupText(Role.getCountryDuty());
				// Only officials may take pay; the king gets a confirmation prompt instead, which
				// depends on whether a handover timer is running.
				if (!lastData.equals(TextLoader.getText(434, "di_游民", (String[][])null)) && !lastData.equals(TextLoader.getText(435, "di_国民", (String[][])null))) {
					if (lastData.equals(TextLoader.getText(330, "di_国王", (String[][])null))) {
						BattleScreen.flushPending = true;
						CountryPage.menuIndex = 2;
						CountryPage.actionCode2 = 13;
						if (ScriptState.getGoldCost() > 0L) {
							showConfirmPrompt(1);
						} else {
							showConfirmPrompt(0);
						}
					} else {
						requestSubsidy(1);
						TipDialog.showMessage(TextLoader.getText(437, "di_领取俸禄", (String[][])null));
					}
				} else {
					TipDialog.showTip(TextLoader.getText(436, "di_提示官员领取", (String[][])null));
				}
			} else if (CountryPage.armyStage2 == 2) {
				CountryPage.menuIndex = 2;
				CountryPage.actionCode2 = 3;
				setPendingPage(1);
				showInfoPanel(TextLoader.getText(438, "di_战功作用", (String[][])null) + "\n" + battleEffectNote + TextLoader.getText(439, "di_战功获取", (String[][])null) + battleGainNote + TextLoader.getText(440, "di_战功衰减", (String[][])null) + battleDecayNote);
			} else if (CountryPage.armyStage2 == 3) {
				CountryPage.menuIndex = 2;
				CountryPage.actionCode2 = 5;
				setPendingPage(2);
				showInfoPanel(TextLoader.getText(441, "di_贡献作用", (String[][])null) + "\n" + helpTextThird + TextLoader.getText(442, "di_贡献获取", (String[][])null) + helpTextFourth + TextLoader.getText(443, "di_贡献衰减", (String[][])null) + infoLossTitle);
			} else if (CountryPage.armyStage2 == 4) {
				BattleScreen.flushPending = true;
				// Item data slot 5 is loaded on first use; until then a loading message is shown
				// and the request is sent.
				if (BattleScreen.itemNames == null || BattleScreen.itemNames[5] == null) {
					TipDialog.showMessage(TextLoader.getText(53, "di_联网数据请求", (String[][])null));
					BattleScreen.requestUseItem((byte)5);
				} else {
					CountryPage.menuIndex = 2;
					CountryPage.actionCode2 = 19;
					BattleScreen.showIlluPanel(BattleScreen.itemNames[5], (short)2822, null, 0);
				}
			}

		}
	}

	public static void drawInfoPanel() {
		TipDialog.drawPanel(5, panelRect2[0], panelRect2[1], panelRect2[2], panelRect2[3]);
		TipDialog.drawCenteredFrame(commonerRect[0], commonerRect[1], 8, commonerRect[2], 2545, CountryPage.armyStage2 == 0 && phase == 1);
		int nThis = panelRect2[0] + 5;
		int nY = panelRect2[1] + 5;
		int nSpace = TipDialog.getFrameWidth(8) + 5;
		TipDialog.drawTextOutlined(TextLoader.getText(1896, "di_标题战功", (String[][])null) + ": " + Role.getFigCredit(), nThis, nY, 8321219, 0, 0);
		nY += nSpace;
		TipDialog.drawTextOutlined(TextLoader.getText(444, "di_贡献", (String[][])null) + ": " + Role.getOffer(), nThis, nY, 8321219, 0, 0);
		nY += nSpace;
		TipDialog.drawTextOutlined(TextLoader.getText(224, "di_官职", (String[][])null) + ScriptState.lookupText(Role.getCountryDuty()), nThis, nY, 8321219, 0, 0);
		nY += nSpace;
		TipDialog.drawTextOutlined(TextLoader.getText(445, "di_轮选时间", (String[][])null), nThis, nY, 8321219, 0, 0);
		nY += nSpace;
		TipDialog.drawTextOutlined(TipDialog.formatDuration(ScriptState.getRemainingSeconds()), nThis, nY, 6280918, 0, 0);
		// When a positive gold cost is set, two more lines show the handover title and the time
		// left; the cost is in milliseconds and is divided by 1000 for display.
		if (ScriptState.getGoldCost() > 0L) {
			nY += nSpace;
			TipDialog.drawTextOutlined(TextLoader.getText(446, "di_国王让位", (String[][])null) + ScriptState.getTitleText(), nThis, nY, 8321219, 0, 0);
			nY += nSpace;
			TipDialog.drawTextOutlined(TextLoader.getText(447, "di_还剩余", (String[][])null) + TipDialog.formatDuration(ScriptState.getGoldCost() / 1000L), nThis, nY, 6280918, 0, 0);
		}

		// The ally button picture depends on duty: king with a running handover, king without one,
		// or any other duty.
		if (ScriptState.lookupText(Role.getCountryDuty()).equals(TextLoader.getText(330, "di_国王", (String[][])null))) {
			if (ScriptState.getGoldCost() > 0L) {
				TipDialog.drawCenteredFrame(allyRect[0], allyRect[1], 8, allyRect[2], 3268, CountryPage.armyStage2 == 1 && phase == 1);
			} else {
				TipDialog.drawCenteredFrame(allyRect[0], allyRect[1], 8, allyRect[2], 2862, CountryPage.armyStage2 == 1 && phase == 1);
			}
		} else {
			TipDialog.drawCenteredFrame(allyRect[0], allyRect[1], 8, allyRect[2], 2828, CountryPage.armyStage2 == 1 && phase == 1);
		}

		TipDialog.drawCenteredFrame(battleRect[0], battleRect[1], 8, battleRect[2], 2659, CountryPage.armyStage2 == 2 && phase == 1);
		TipDialog.drawCenteredFrame(buttonRects[0], buttonRects[1], 8, buttonRects[2], 2659, CountryPage.armyStage2 == 3 && phase == 1);
		TipDialog.drawCenteredFrame(attackRect[0], attackRect[1], 8, attackRect[2], 2659, CountryPage.armyStage2 == 4 && phase == 1);
		ShareChannel.submitShareResult(panelRect2[0] + (panelRect2[2] - ScriptResourceApi.getImageWidth(10800, 0)) / 2, panelRect2[1] + panelRect2[3] + 7);
	}

	static int handleCloseInput() {
		boolean result = true;
		int state = TipDialog.getTipState();
		if (state == 0) {
			if (ScriptSystem.applyFlagsInverted(1, armyIds[0], armyIds[1], armyIds[2], armyIds[3]) 
				|| ScriptSystem.hasState(262144)) {
				exitFlag = 0;
				TipDialog.resetTimer();
				ScriptSystem.resetCounters();
			}

			if (ScriptSystem.hasState(65536)) {
				ScriptSystem.resetCounters();
			} else {
				result = false;
			}

			PanelManager.handlePanelInput(infoPanelStyle, 3);
		} else {
			result = false;
		}

		// Returns 0 on confirm or on a closed tip unless exitFlag is set; otherwise -1 keeps the
		// panel open.
		return !result && state != 2 || exitFlag != 0 ? -1 : 0;
	}
}
