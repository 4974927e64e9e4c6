package valneRen.game;

import scriptAPI.api.ScriptGraphics;
import scriptAPI.api.ScriptResourceApi;
import scriptAPI.api.ScriptUtil;
import valneRen.data.Role;
import valneRen.data.TextLoader;

public class CityPanel {
	static final int SLOT_NONE = 0;

	static final String citymenu = "citymenu";
	static int garrisonCount;

	public static short[] cityRect;
	static short[] cityY;
	static short[] cityWidth;
	static short[] cityHeight;
	static short[] cityLevels;
	static int cityCount;

	static int focusLevel;
	static byte joinState;
	static byte announceY;
	static int listCount;

	static final int MODE_ALLY = 2;
	static short[][] iconTable;

	static long timeoutMillis;

	static String cityTitle;
	static String cityLeader;
	static int leaderLevel;

	static byte areaIndex;
	static byte buttonStateB;
	static byte buttonStateC;
	static byte buttonStateD;

	static int[] dialogRect;
	static int[] listRect;
	static int[] joinIds;
	static int playerCursor;
	static boolean emptyList;
	static int hoverIndex;
	static final int SLOT_EMPTY = 0;

	static final String neighborTag = "neighbor";
	static int neighborCursor;
	static int neighborSlotState;

	static int lastAction;
	static final int ACTION_NONE = 0;

	static final String MANAGE_TAG = "manage";

	static final byte ICON_CODE_99 = (byte) 99;
	static final byte ICON_CODE_98 = (byte) 98;
	static final byte ICON_CODE_95 = (byte) 95;

	static long cityId2;
	static String cityName;
	static byte cityStatus;
	static boolean dualColumn;
	static boolean joinRequested;
	static int[] popupRect;
	static int battleInfoCount;
	/** 竞选列表行高 */
	static int rowHeight;
	/** 竞选列表选中项索引 */
	static int selectedIndex;
	static int comperCount;
	static int hoverIndex2;
	static int listCountPrev;
	static int itemIndex;
	static int joinFlag;
	static int[] listBounds2;
	static int[] rightBounds;
	static int[] supportSlotRectC;
	/** 下面各个按钮坐标 */
	static int[] bottomBounds;
	static boolean isEmptyTime;
	static int myMemberIndex;
	static byte nextState2;
	static int scrollIndex;
	static int comperCursor;
	static int garriIndex;
	public static byte confirmMode;
	public static byte joinMode;
	static int pendingState;
	static int footerIndex;
	static byte previousState;
	static short eventParam;
	static byte[] dataType;
	static String[] dataNames;
	static String[][] cityLists;
	static String[] cityNames2;
	static String[] listNames;
	static long savedValue;

	static int margin = 5 * screenWidth / 240;
	static int lineHeight3 = Painter.scale(8);
	static int labelH = margin * 2 + 60;
	static int PAGE_FOUR = 4;
	public static boolean busy3 = false;
	static int TAB_ANNOUNCE = 15;
	static final short[] iconIds = new short[] { 12041, 6759, 6760, 6761,
			6762, 6763, 6764, 6765 };
	static String introText = TextLoader.getText(267, "di_说明城主竞选",
			(String[][]) null);
	static String PROPOSAL_POPUP = "proPopup";
	static boolean inputLocked = false;
	static boolean inCityList = false;
	static int focusIndex2 = -1;
	static int eventType = -1;

	static void hideProposalPopup() {
		Painter.drawFrame(4, valneRen.game.comUI.ItemGroups.getGroupRect(
				PROPOSAL_POPUP)[0] - 5, valneRen.game.comUI.ItemGroups.getGroupRect(PROPOSAL_POPUP)[1] - 5, valneRen.game.comUI.ItemGroups.getGroupRect(
				PROPOSAL_POPUP)[2] + 10, valneRen.game.comUI.ItemGroups.getGroupRect(PROPOSAL_POPUP)[3] + 10);
		valneRen.game.comUI.ItemGroups.drawSelectedGroup(PROPOSAL_POPUP, true);
	}

	static byte getMenuState() {
		return previousState;
	}

	/**
	 * Polled once per frame; dispatches on nextState2, and every branch returns 0 or the deploy
	 * result early except the fall-through, which returns -1 after the glass check.
	 */
	public static int updateCityMenu2() {
		int altIndex = 1;
		int result = 0;
		// State 0 is the contest panel; both results 0 and 1 re-request the campaign roles for the
		// same city.
		if (nextState2 == 0) {
			int contestState = pollContestInput();
			if (contestState == 0) {
				requestCampaignRoles(cityId2, cityName);
			} else if (contestState == 1) {
				requestCampaignRoles(cityId2, cityName);
			} else if (contestState == 2) {
				// Remembers comperCount before moving to state 2, so the menu opened by
				// initMenuLayout starts from that count.
				pendingState = comperCount;
				nextState2 = 2;
				initMenuLayout();
			} else if (contestState == 4) {
				return result;
			} else if (contestState == 5) {
				// inCityList stays true until state 67 reports 0 and returns to state 0.
				inCityList = true;
				nextState2 = 67;
				openListPanel(introText);
			}
		} else if (nextState2 == 6) {
			int pickResult = pickSupport();
			if (pickResult == 2) {
				setGarriIndex(0);
				Painter
						.showMessage(TextLoader.getText(53, "di_联网数据请求",
								(String[][]) null));
				// myMemberIndex is 0 only when the role name both starts with the hovered name and
				// ends with ">"; in every other case it is 1. The index later selects the row of
				// cityLists.
				if (Role.getName().startsWith(cityNames2[hoverIndex2])) {
					if (Role.getName().endsWith(">")) {
						myMemberIndex = 0;
					} else {
						myMemberIndex = 1;
					}
				} else {
					myMemberIndex = 1;
				}
				// The exit code is cleared before the info request, so the reply is read against a
				// fresh value.
				setExitCode(0);
				sendOwnerCampaignInfoReq(0L, cityName, 0L,
						cityNames2[hoverIndex2]);
			} else if (pickResult == 1) {
				nextState2 = 8;
				initPopupLayout(battleInfoCount);
			} else if (pickResult == 3) {

			} else if (pickResult == 4) {
				nextState2 = 0;

			} else if (pickResult == 0) {
				// Index 2 marks a request made for dataNames[0]; state 52 reads garriIndex to
				// choose the same name again.
				setGarriIndex(2);
				if (Role.getName().startsWith(dataNames[0])) {
					if (Role.getName().endsWith(">")) {
						myMemberIndex = 0;
					} else {
						myMemberIndex = 1;
					}
				} else {
					myMemberIndex = 1;
				}
				setExitCode(0);
				sendOwnerCampaignInfoReq(0L, cityName, 0L, dataNames[0]);
			}
		} else if (nextState2 == 4) {
			int reportResult = updateReportInput();
			if (reportResult == 0) {
				nextState2 = 0;
			} else if (reportResult == 1) {
				// joinRequested and joinMode 0 are set before the info request, so the reply can
				// be handled as a join.
				joinRequested = true;
				joinMode = (byte) 0;
				setGarriIndex(0);
				if (Role.getName().startsWith(cityNames2[hoverIndex2])) {
					if (Role.getName().endsWith(">")) {
						myMemberIndex = 0;
					} else {
						myMemberIndex = 1;
					}
				} else {
					myMemberIndex = 1;
				}
				setExitCode(0);
				sendOwnerCampaignInfoReq(0L, cityName, 0L,
						cityNames2[hoverIndex2]);
			} else if (reportResult == 2) {
				Painter.showMessage(TextLoader.getText(290, "di_联网报名中",
						(String[][]) null));
				// A null name and mode 0 sign up the role itself; state 52 sends mode 1 with the
				// hovered name.
				sendOwnerCampaign(cityId2, cityName, 0L, (String) null, 0);
			}
		} else if (nextState2 == 2) {
			pollMenu();
		} else if (nextState2 == 12) {
			updatePanel();
		} else if (nextState2 == 14) {
			int accessResult = handleAccessInput();
			if (accessResult == 0) {
				nextState2 = 12;
			} else if (accessResult == 1) {
				// The role's own name is never opened as a record; a tip is shown and the state is
				// kept.
				if (cityLists[0][hoverIndex2].equals(Role.getName())) {
					Painter.showTip(TextLoader.getText(291, "di_提示不能查询",
							(String[][]) null));
				} else {
					// footerIndex records where the record view was opened from, so state 65 can
					// return there: 0 goes to 14, 1 to 18, 2 to 52, 3 to 68 and 4 to 2.
					setFooterIndex(0);
					LayoutConsts.setTarget(0);
					LayoutConsts.openRecord(-1L, cityLists[0][hoverIndex2]);
					Painter.showMessage(TextLoader.getText(1902,
							"di_提示查看君主信息", (String[][]) null));
					nextState2 = 65;
				}
			}
		} else if (nextState2 == 18) {
			int deployResult = getPanelResult();
			if (deployResult == 4) {
				nextState2 = 12;
				initLayout2();
			} else if (deployResult == 3) {

			} else if (deployResult == 2) {
				// When eventType is 0 the row comes from myMemberIndex, otherwise from row 1;
				// altIndex is 1, so the lookup and the record call read the same row.
				if (cityLists[eventType == 0 ? myMemberIndex : 1][comperCursor]
						.equals(Role.getName())) {
					Painter.showTip(TextLoader.getText(291, "di_提示不能查询",
							(String[][]) null));
				} else {
					setFooterIndex(1);
					LayoutConsts.setTarget(0);
					LayoutConsts.openRecord(-1L,
							cityLists[eventType == 0 ? myMemberIndex
									: altIndex][comperCursor]);
					Painter.showMessage(TextLoader.getText(1902,
							"di_提示查看君主信息", (String[][]) null));
					nextState2 = 65;
				}
			} else if (deployResult == 1) {
				initSupportList();
				nextState2 = 68;
				// setTab stores 18 as the state to go back to; state 68 compares getMenuState
				// against 52 to choose where it returns.
				setTab((byte) 18);
			} else if (deployResult == 0) {
				if (listNames[hoverIndex2].equals(Role.getName())) {
					Painter.showTip(TextLoader.getText(291, "di_提示不能查询",
							(String[][]) null));
				} else {
					setFooterIndex(1);
					LayoutConsts.setTarget(0);
					LayoutConsts.openRecord(-1L, listNames[hoverIndex2]);
					Painter.showMessage(TextLoader.getText(1902,
							"di_提示查看君主信息", (String[][]) null));
					nextState2 = 65;
				}
			}
		} else if (nextState2 == 64) {
			// A poll result of 0 or -100 ends the frame at once, so the glass overlay is not
			// enabled for this frame.
			int waitResult = ArmyCommands.pollState();
			if (waitResult == 0) {
				return result;
			} else if (waitResult == -100) {
				return result;
			}
		} else if (nextState2 == 65) {
			int fileResult = LayoutConsts.pollResult();
			if (fileResult == 0) {
				// 0 means no result yet. For -1 the result is cleared and the state stays 65. For
				// 1 the panel returns only when getStatus is 0; with an unknown footerIndex it
				// stays in 65.
				return result;
			} else if (fileResult == -1) {
				LayoutConsts.clearResult();
			} else if (fileResult == 1) {
				if (LayoutConsts.getStatus() == 0) {
					if (footerIndex == 0) {
						nextState2 = 14;
					} else if (footerIndex == 1) {
						nextState2 = 18;
					} else if (footerIndex == 2) {
						nextState2 = 52;
					} else if (footerIndex == 3) {
						nextState2 = 68;
					} else if (footerIndex == 4) {
						nextState2 = 2;
					} else {
						return result;
					}
				}
			}
		} else if (nextState2 == 22) {
			handleTabInput();
		} else if (nextState2 == 52) {
			int deployResult = getPanelResult();
			if (deployResult == 0) {
				String playerName = cityNames2[hoverIndex2];
				String targetName;
				// The name is chosen by how the request was made: 2 uses dataNames[0], 0 uses
				// listCountPrev, 1 uses listNames, and any other value uses the hovered city name.
				if (garriIndex == 2) {
					targetName = dataNames[0];
				} else if (garriIndex == 0) {
					targetName = cityNames2[listCountPrev];
				} else if (garriIndex == 1) {
					targetName = listNames[hoverIndex2];
				} else {
					targetName = cityNames2[hoverIndex2];
				}
				if (targetName.equals(Role.getName())) {
					Painter.showTip(TextLoader.getText(291, "di_提示不能查询",
							(String[][]) null));
				} else {
					setFooterIndex(2);
					LayoutConsts.setTarget(0);
					LayoutConsts.openRecord(-1L, targetName);
					Painter.showMessage(TextLoader.getText(1902,
							"di_提示查看君主信息", (String[][]) null));
					nextState2 = 65;
				}
			} else if (deployResult == 1) {
				nextState2 = 68;
				initSupportList();
				setTab((byte) 52);
			} else if (deployResult == 2) {
				if (cityLists[eventType == 0 ? myMemberIndex : 1][comperCursor]
						.equals(Role.getName())) {
					Painter.showTip(TextLoader.getText(291, "di_提示不能查询",
							(String[][]) null));
				} else {
					setFooterIndex(2);
					LayoutConsts.setTarget(0);
					LayoutConsts.openRecord(-1L,
							cityLists[eventType == 0 ? myMemberIndex
									: altIndex][comperCursor]);
					Painter.showMessage(TextLoader.getText(1902,
							"di_提示查看君主信息", (String[][]) null));
					nextState2 = 65;
				}
			} else if (deployResult == 3) {
				sendOwnerCampaign(cityId2, cityName, 0L,
						cityNames2[hoverIndex2], 1);
				Painter.showMessage(TextLoader.getText(53, "di_联网数据请求",
						(String[][]) null));
			} else if (deployResult == 4) {
				// The back step goes to state 4 when two columns are shown or focus is 0, to state
				// 6 when focus is 1, and otherwise to state 0 or to the menu, depending on
				// dataType[0].
				if (dualColumn || getFocusIndex() == 0) {
					nextState2 = 4;
				} else if (getFocusIndex() == 1) {
					nextState2 = 6;
				} else if (dataType[0] == 1) {
					nextState2 = 0;
				} else {
					nextState2 = 2;
					initMenuLayout();
				}
			}
		} else if (nextState2 == 54) {
			// While input is not locked, the deploy result is returned to the caller at once and
			// the state is kept. Only a locked result of 0 reopens the city menu.
			result = handleDeployInput();
			if (!inputLocked) {
				return result;
			}
			if (result == 0) {
				nextState2 = 0;
				openCityMenu(cityName);
			}
		} else if (nextState2 == 66) {
			handlePopupResult();
		} else if (nextState2 == 67) {
			if (pollRepairPanel() == 0) {
				nextState2 = 0;
				inCityList = false;
			}
		} else if (nextState2 == 68) {
			int menuResult = handleSupportInput();
			if (menuResult == 1) {
				// With confirmMode 0 and focus 1, or when coming back from state 52 with focus 2,
				// the list is reset to its first row. confirmMode 1 keeps the chosen itemIndex and
				// returns to state 18.
				if (((confirmMode == 0 && getFocusIndex() == 1) || (getMenuState() == 52 && getFocusIndex() == 2))) {
					hoverIndex2 = 0;
					nextState2 = 52;
				} else if (confirmMode == 1) {
					hoverIndex2 = itemIndex;
					nextState2 = 18;
				} else {
					nextState2 = 52;
				}
			} else if (menuResult == 0) {
				// All three focus columns open the record in the same way. LayoutConsts.setTarget
				// is called after openRecord here, while the other states call it before.
				if (focusIndex2 == 2) {
					if (cityLists[eventType == 0 ? myMemberIndex : 1][hoverIndex2]
							.equals(Role.getName())) {
						Painter.showTip(TextLoader.getText(291,
								"di_提示不能查询", (String[][]) null));
					} else {
						LayoutConsts.openRecord(-1L,
								cityLists[eventType == 0 ? myMemberIndex
										: altIndex][hoverIndex2]);
						setFooterIndex(3);
						Painter.showMessage(TextLoader.getText(1902,
								"di_提示查看君主信息", (String[][]) null));
						nextState2 = 65;
						LayoutConsts.setTarget(0);
					}
				} else if (focusIndex2 == 1) {
					if (cityLists[eventType == 0 ? myMemberIndex : 1][hoverIndex2]
							.equals(Role.getName())) {
						Painter.showTip(TextLoader.getText(291,
								"di_提示不能查询", (String[][]) null));
					} else {
						LayoutConsts.openRecord(-1L,
								cityLists[eventType == 0 ? myMemberIndex
										: altIndex][hoverIndex2]);
						setFooterIndex(3);
						Painter.showMessage(TextLoader.getText(1902,
								"di_提示查看君主信息", (String[][]) null));
						nextState2 = 65;
						LayoutConsts.setTarget(0);
					}
				} else if (focusIndex2 == 0) {
					if (cityLists[eventType == 0 ? myMemberIndex : 1][hoverIndex2]
							.equals(Role.getName())) {
						Painter.showTip(TextLoader.getText(291,
								"di_提示不能查询", (String[][]) null));
					} else {
						LayoutConsts.openRecord(-1L,
								cityLists[eventType == 0 ? myMemberIndex
										: altIndex][hoverIndex2]);
						setFooterIndex(3);
						Painter.showMessage(TextLoader.getText(1902,
								"di_提示查看君主信息", (String[][]) null));
						nextState2 = 65;
						LayoutConsts.setTarget(0);
					}
				}
			}
		} else if (nextState2 == 8) {
			int choiceState = getFocusIndex2Result();
			if (choiceState == 1) {
				nextState2 = 6;
			} else if (choiceState == 0) {
				setGarriIndex(0);
				if (Role.getName().startsWith(cityNames2[hoverIndex2])) {
					if (Role.getName().endsWith(">")) {
						myMemberIndex = 0;
					} else {
						myMemberIndex = 1;
					}
				} else {
					myMemberIndex = 1;
				}
				setExitCode(0);
				sendOwnerCampaignInfoReq(0L, cityName, 0L,
						cityNames2[hoverIndex2]);
			}
		}
		// Only a frame that falls through the dispatch can enable the glass overlay.
		if (busy3) {
			Painter.enableGlass();
		}
		return -1;
	}

	/**
	 * Draws the panel that matches the current nextState2. States 18 and 52 share the troop panel,
	 * and any unknown state draws nothing.
	 */
	public static void renderState() {
		if (nextState2 == 0) {
			drawContestPanel();
			return;
		}
		if (nextState2 == 6) {
			drawSupportPanel();
			return;
		}
		if (nextState2 == 4) {
			drawReportList();
			return;
		}
		if (nextState2 == 2) {
			drawMenu();
			return;
		}
		if (nextState2 == 12) {
			drawPanel2();
			return;
		}
		if (nextState2 == 14) {
			drawAccessList();
			return;
		}
		if (nextState2 == 18) {
			updateRowPanel();
			return;
		}
		if (nextState2 == 22) {
			drawPanel();
			return;
		}
		if (nextState2 == 52) {
			updateRowPanel();
			return;
		}
		if (nextState2 == 54) {
			drawDeployHeader();
			return;
		}
		if (nextState2 == 64) {
			ArmyCommands.runPending();
			return;
		}
		if (nextState2 == 65) {
			LayoutConsts.drawPanel();
			return;
		}
		if (nextState2 == 66) {
			hideProposalPopup();
			return;
		}
		if (nextState2 == 67) {
			drawRepairPanel();
			return;
		}
		if (nextState2 == 68) {
			drawSupportList();
			return;
		}
		if (nextState2 == 8) {
			drawRivalListTop();
		}
	}

	public static void refreshCityMenu() {
		initComperList();
	}

	public static int getPanelResult() {
		return updateComperInput();
	}

	public static void updateRowPanel() {
		drawTroopPanel();
	}

	/**
	 * Draws the rival list in the popup. Rows are offset from contentY and the list's scroll stat,
	 * and drawing is clipped to the list area; an empty list, or isEmptyTime, shows the empty
	 * frame instead.
	 */
	static void drawRivalList() {
		int scaledPad = Painter.scale(8);
		int listY = Painter.contentY + 10 + 25
				- valneRen.game.comUI.ListManager.getStats("OtherCompList")[4];
		Painter.drawFlaggedFrame(popupRect[0], popupRect[1], 8, popupRect[2],
				2547, joinFlag == 1);
		int listX = Painter.panelX + 10;
		if (valneRen.game.comUI.ListManager.getItemCount("OtherCompList") != 0
				&& !isEmptyTime) {
			short cellSize = valneRen.game.comUI.ListManager.getStats("OtherCompList")[2];
			int rowH = rowHeight;
			Palette.resetPalette();
			valneRen.game.comUI.ListManager.drawList("OtherCompList", Painter.panelX
					+ Painter.panelWidth - 10, valneRen.game.comUI.ListManager.getStats("OtherCompList")[1], valneRen.game.comUI.ListManager.getStats(
					"OtherCompList")[3]);
			int rowBase = Painter.contentY + 10 + 25
					- valneRen.game.comUI.ListManager.getStats("OtherCompList")[4];
			int[] savedClip = ScriptGraphics.getClip();
			ScriptGraphics.setClip(listX - 5,
					valneRen.game.comUI.ListManager.getStats("OtherCompList")[1] - 3,
					cellSize, valneRen.game.comUI.ListManager.getStats("OtherCompList")[3]);
			for (int rowIndex = 0; rowIndex < valneRen.game.comUI.ListManager.getItemCount("OtherCompList"); rowIndex++) {
				int rowY = valneRen.game.comUI.ListManager.itemOffset("OtherCompList", rowIndex);
				// A row is drawn only if part of it lies inside the visible height. The average
				// row height, total height divided by item count, is used for the lower edge. This
				// cannot divide by zero because the empty case returns earlier.
				if (rowY - valneRen.game.comUI.ListManager.getStats("OtherCompList")[4] < valneRen.game.comUI.ListManager
						.getStats("OtherCompList")[3] + 5
						&& rowY
								- valneRen.game.comUI.ListManager.getStats("OtherCompList")[4]
								+ valneRen.game.comUI.ListManager.getStats("OtherCompList")[5]
								/ valneRen.game.comUI.ListManager.getItemCount("OtherCompList") - 3 > 0) {
					Painter.drawFrame(5, listX - 5, rowBase - 5 + rowY,
							cellSize, rowH);
					// The highlight frame is drawn only while the popup is not flagged for joining
					// (joinFlag 0).
					if (selectedIndex == rowIndex && joinFlag == 0) {
						Painter.drawFrame(3, listX - 7, rowBase - 8 + rowY,
								cellSize + 4, rowH + 6);
					}
					drawOfficerRow(rowIndex, listX, rowY + (rowBase - 3),
							cellSize, rowH);
				}
			}
			// The caller's clip is restored so the labels drawn later are not cut off.
			ScriptGraphics.setClip(savedClip[0], savedClip[1], savedClip[2],
					savedClip[3]);
			Painter.drawLabel(
					TextLoader.getText(272, "di_竞选总数", (String[][]) null)
							+ (int) eventParam, Painter.panelX + 5, Painter.panelY
							+ Painter.panelHeight - 2 - scaledPad, 0, 10092339);
		} else {
			Painter.drawFrame(5, listX - 5, Painter.contentY + 20 + 25 + 5,
					ScriptUtil.getScreenWidth() - Painter.panelX * 2 - 15,
					Painter.panelHeight - listY + Painter.panelY - scaledPad
							- 20);
			Painter.drawLabelAligned(TextLoader.getText(5, "di_列表为空",
					(String[][]) null), listX,
					Painter.contentY + 20 + 25 + 10, 13421772, 0, 0);
		}
	}

	/**
	 * Same as drawRivalList, but the rows are placed 20 above the list's top stat rather than from
	 * contentY, and the palette is set first.
	 */
	static void drawRivalListTop() {
		Palette.setPaletteIndex((short) 6273);
		int scaledPad = Painter.scale(8);
		int listY = Painter.contentY + 10 + 25
				- valneRen.game.comUI.ListManager.getStats("OtherCompList")[4];
		Painter.drawFlaggedFrame(popupRect[0], popupRect[1], 8, popupRect[2],
				2547, joinFlag == 1);
		int listX = Painter.panelX + 10;
		if (valneRen.game.comUI.ListManager.getItemCount("OtherCompList") != 0
				&& !isEmptyTime) {
			short cellSize = valneRen.game.comUI.ListManager.getStats("OtherCompList")[2];
			int rowH = rowHeight;
			Palette.resetPalette();
			valneRen.game.comUI.ListManager.drawList("OtherCompList", Painter.panelX
					+ Painter.panelWidth - 10, valneRen.game.comUI.ListManager.getStats("OtherCompList")[1], valneRen.game.comUI.ListManager.getStats(
					"OtherCompList")[3]);
			int rowBase = valneRen.game.comUI.ListManager.getStats("OtherCompList")[1] - 20;
			int[] savedClip = ScriptGraphics.getClip();
			ScriptGraphics.setClip(listX - 5, rowBase - 5, cellSize,
					valneRen.game.comUI.ListManager.getStats("OtherCompList")[3]);
			for (int rowIndex = 0; rowIndex < valneRen.game.comUI.ListManager.getItemCount("OtherCompList"); rowIndex++) {
				int rowY = valneRen.game.comUI.ListManager.itemOffset("OtherCompList", rowIndex);
				if (rowY - valneRen.game.comUI.ListManager.getStats("OtherCompList")[4] < valneRen.game.comUI.ListManager
						.getStats("OtherCompList")[3] + 5
						&& rowY
								- valneRen.game.comUI.ListManager.getStats("OtherCompList")[4]
								+ valneRen.game.comUI.ListManager.getStats("OtherCompList")[5]
								/ valneRen.game.comUI.ListManager.getItemCount("OtherCompList") - 3 > 0) {
					Painter.drawFrame(5, listX - 5, rowBase - 5 + rowY,
							cellSize, rowH);
					if (selectedIndex == rowIndex && joinFlag == 0) {
						Painter.drawFrame(3, listX - 7, rowBase - 8 + rowY,
								cellSize + 4, rowH + 6);
					}
					drawOfficerRow(rowIndex, listX, rowY + (rowBase - 5),
							cellSize, rowH);
				}
			}
			ScriptGraphics.setClip(savedClip[0], savedClip[1], savedClip[2],
					savedClip[3]);
			Painter.drawLabel(
					TextLoader.getText(272, "di_竞选总数", (String[][]) null)
							+ (int) eventParam, Painter.panelX + 5, Painter.panelY
							+ Painter.panelHeight - 2 - scaledPad, 0, 10092339);
		} else {
			Painter.drawFrame(5, listX - 5, Painter.contentY + 20 + 25 + 5,
					ScriptUtil.getScreenWidth() - Painter.panelX * 2 - 15,
					Painter.panelHeight - listY + Painter.panelY - scaledPad
							- 20);
			Painter.drawLabelAligned(TextLoader.getText(5, "di_列表为空",
					(String[][]) null), listX,
					Painter.contentY + 20 + 25 + 10, 13421772, 0, 0);
		}
	}

	/**
	 * Builds the button and list rectangles from the panel geometry and rebuilds the "SupportSB"
	 * list. With margin 5, the buttons are 50 wide and the bottom list is 70 wide.
	 */
	static void layoutCityMenu() {
		int buttonW = margin * 2 + 40;
		int listW = margin * 2 + 60;
		int titleH = ScriptResourceApi.getImageHeight(2468, 0);
		int btnH = Painter.scale(8);
		// rowHeight is three text lines at first. rightBounds is computed from listBounds2, which
		// uses this unclamped value, before the height is raised to at least 60.
		rowHeight = ScriptGraphics.getLineHeight() * 3;
		supportSlotRectC = new int[] { Painter.panelX + Painter.panelWidth
				- buttonW - 5, Painter.panelY + Painter.panelHeight - 2 - btnH
				- 5, buttonW, btnH };
		bottomBounds = new int[] { Painter.panelX + 5,
				Painter.panelY + Painter.panelHeight - 2 - btnH - 5, listW,
				btnH };
		listBounds2 = new int[] { Painter.panelX + 5, Painter.contentY + titleH
				+ 10, Painter.panelWidth - 15, rowHeight };
		int cursorY = Painter.contentY + 25 + titleH * 2 + listBounds2[3];
		rightBounds = new int[] {
				ScriptUtil.getScreenWidth() - Painter.panelX - 10 - buttonW,
				(cursorY + (listBounds2[1] + listBounds2[3]) - 5 - Painter
						.scale(8)) / 2, buttonW, btnH };
		if (rowHeight < 60) {
			rowHeight = 60;
		}
		// Values are cast to short; the list rectangle needs values within the short range.
		short[] supportRect = new short[] { (short) (Painter.panelX + 5),
				(short) (Painter.contentY + titleH * 2 + 20 + rowHeight),
				(short) (ScriptUtil.getScreenWidth() - Painter.panelX * 2 - 5),
				(short) (Painter.screenHeight - rowHeight - titleH * 2 - btnH
						- 20 - 15) };
		// At most 5 rows are added; for example, 8 battle entries give 5 rows.
		int visibleCount = battleInfoCount <= 5 ? battleInfoCount : 5;
		// The old list is removed before it is added again, so rebuilding never doubles the rows.
		valneRen.game.comUI.ListManager.removeList("SupportSB");
		valneRen.game.comUI.ListManager.addList("SupportSB", supportRect);
		for (int n = 0; n < visibleCount; n++) {
			valneRen.game.comUI.ListManager.appendItem("SupportSB", rowHeight);
		}
		valneRen.game.comUI.ListManager.setCursor("SupportSB", 0);
		// The cursor, the selection and the scroll are all reset to the top together.
		selectedIndex = 0;
		scrollIndex = 0;
	}
}
