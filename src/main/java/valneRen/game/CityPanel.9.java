package valneRen.game;

import scriptAPI.core.Font;
import scriptAPI.core.Images;
import scriptAPI.core.Input;
import scriptAPI.core.Messages;
import valneRen.GameMain;
import valneRen.data.Fiefs;
import valneRen.data.Offices;
import valneRen.data.Strings;
import valneRen.data.WorldData;
import valneRen.game.comUI.Buttons;
import valneRen.game.comUI.Lists;
import valneRen.game.comUI.Menus;
import valneRen.game.comUI.Panels;
import valneRen.game.comUI.ScrollPanels;
import valneRen.net.Sender;

/**
 * City panel: the city info and state screens, their drawing, the input they take
 * and the requests whose replies fill them.
 */
public class CityPanel {

	static boolean autoRepair;
	static int listOffset;
	static int menuFocus;
	static int[] listValues;
	static int listCount;
	public static short[] awardIds;
	public static short[] awardIcons;
	public static byte awardType;
	public static byte awardFlag;
	public static byte awardLevel;
	static short[] itemIds;
	static short[] itemIcons;

	/** Text shown in the announcement panel. */
	static String announceText;
	static byte announceStep;
	static byte announceY;

	static byte listMode;
	static final byte MODE_LIST = 2;
	static int[] possData;
	static final byte CITY_CMD = 73;
	static final int FIRST_PAGE = 1;

	static String cityKey;
	static byte cityLevel;
	static short cityX2;
	static short cityY3;
	static String ownerName;
	static String ownerTitle;
	static String cityTitle;
	static String cityLeader;
	static int leaderLevel;
	static byte buttonStateB;
	static byte cityGrade;
	/**
	 * Protection state shown on the info panel.
	 * <p>0: normal; 1: truce; 2: newcomer protection
	 */
	static byte buttonStateC;
	static int[] scrollData;
	static int panelWidth;
	static long cityId2;
	static byte cityIndex;
	static String cityName;
	static String cityName2;
	static String targetName;
	static int enterTimer;

	static final int ROW_LIMIT = 3;
	static final int COL_LIMIT = 5;

	static int pageState;
	static int panelHeight;
	static int[] popupRect;
	static int rowHeight;
	static int joinScroll;
	static int comperCount;
	static int joinFlag;
	static int lastJoinIndex;
	static int itemIndex;
	static boolean compactMode;
	static int joinFocus;
	static int deployChoice;
	static byte hqType;
	private static short cityTotem;
	private static long pendingTime;

	static byte[] dataType;
	static String[] dataNames;
	static short[] dataIds;
	static byte[] dataFlags;
	static short[] dataCodes;
	static String[][] cityLists;
	static short[][] accessItems;
	static byte[][] fiefRanks;
	static short[][] fiefOffices;

	static String[] cityNames2;
	static short[] expelSlots;
	static byte[] itemLevels;
	static short[] itemRanks;

	static long lastTick;
	static int menuPhase;

	// City info panel layout.
	static int sideGap = CityPanel.screenWidth * 5 / 240;
	static int lineHeight = Font.getLineHeight();
	static int panelInset = GameScreen.scale(8);

	static int PAGE_NONE = 0;
	static int PAGE_ONE = 1;
	static int PAGE_TWO = 2;
	static int PAGE_THREE = 3;
	static int PAGE_FOUR = 4;
	static int PAGE_FIVE = 5;
	static int PAGE_SIX = 6;
	static int PAGE_SEVEN = 7;

	public static boolean busy3 = false;

	static int MODE_NONE = 0;
	static int STATE_JOIN_START = 10;
	static int STATE_JOIN_END = 14;

	static String repairWallKey = "repairwall";
	/**
	 * Row pitch is one text line plus 10 pixels of spacing.
	 */
	static int rowPitch = Font.getLineHeight() + 10;

	static String[] popupButtons = { "popup_pro", "popup_in" };
	static short[][] popupButtonRects = { { 2942, 2942 }, { 2938, 2938 } };

	/**
	 * Draw the second-page info panel.
	 */
	static void drawCityInfo2() {

		UiHelper.showNoticeById((short) 2787);

		int x = GameScreen.panelX + 5;
		int y = GameScreen.closeButtonY + 5;
		GameScreen.drawPanel(5, x, y, panelWidth, panelHeight);
		x += 5;
		y += 5;
		Buttons.drawGroup("comfief", true, false);

		// Only the first character of the area name is shown next to the coordinates.
		final String lvStr = WorldData.areaName((int) cityLevel).substring(0, 1);
		final String level = Strings.get(223, "di_等级", (String[][]) null);

		String status = Strings.get(243, "di_正常", (String[][]) null);
		if (buttonStateC == 1) {
			status = Strings.get(244, "di_免战", (String[][]) null);
		} else if (buttonStateC == 2) {
			status = Strings.get(245, "di_新手保护", (String[][]) null);
		}
		// The left and right arrays must stay the same length. Index 0 of the left array is empty
		// because row 0 draws the city title alone, in its own colour.
		String[] leftColItem = { "", level + ":", Strings.get(1978, "di_标题状态", (String[][]) null) + ":",
				Strings.get(2093, "di_国家", (String[][]) null) + ":", Strings.get(246, "di_所在", (String[][]) null) + ":",
				Strings.get(1969, "di_标题君主", (String[][]) null) + ":" };

		String[] rightColItem = { cityTitle, Strings.get(2267, "re_等级", new String[][] { { "等级", "" + (int) cityGrade } }),
				status,
				ownerName + (ownerTitle.equals("未知") ? "" : ("(" + ownerTitle + ")")),
				cityKey + "(" + lvStr + " " + cityX2 + "," + cityY3 + ")",
				cityLeader + "(" + Strings.get(2267, "re_等级", new String[][] { { "等级", "" + leaderLevel } }) + ")" };

		GameScreen.drawTextAt(rightColItem[0], x, y, 0, 0xE7FF6A);
		for (int i = 1; i < leftColItem.length; i++) {
			GameScreen.drawTextAt(leftColItem[i], x, (lineHeight) * i + y, 0, 0x5FD6D6);
			// Each value starts right after its label's measured width, so labels of any length
			// line up with their value.
			GameScreen.drawTextAt(rightColItem[i], Font.stringWidth(leftColItem[i]) + x, (lineHeight) * i + y, 0, 0xF9FF37);
		}
	}

	static int getPageStateValue() {

		return pageState;
	}

	static void resetState() {

		resetScroll();
	}

	/**
	 * Dispatches on enterTimer, which acts as the sub-screen state, not a timer. -1 keeps the
	 * panel open; other values come from the sub-screen handlers or from 0 to close. Sub-screens
	 * that finish return to state 0 and rebuild the info page with buildCityInfo.
	 */
	static int updateCityMenu() {

		if (busy3) {
			GameScreen.tick();
		}

		// An open dialog takes every frame until it is dismissed. The enterTimer states below only
		// run once no dialog is showing.
		if (GameScreen.visible) {
			if (GameScreen.pollDialog() == 0) {
				GameScreen.visible = false;
			}
		} else if (enterTimer == 2) {
			int code = BattleReport.runStateMachine();

			if (code == 0 || code == -100) {
				resetState();
			}
		} else {
			if (enterTimer == 0) {

				return handleCityInfoAction();
			} else if (enterTimer == 16) {

				int choice = BattleReport.handleAttackInput();

				// State 16 closes the whole panel on -100. State 19 below only drops back to the
				// info page.
				if (choice == -100) {
					return 0;
				} else if (choice == 0) {
					//战报
					BattleReport.requestBattleReport(null, 0, cityId2, cityName, cityName2);
					// State 2 then runs the battle report until it reports 0 or -100.
					enterTimer = 2;
				} else if (choice == 1) {
					//情报
					enterTimer = 3;
					GameScreen.showTipMessage(Strings.get(247, "di_联网侦查信息", (String[][]) null));
					BattleReport.requestScoutInfo(BattleReport.NO_TIME, 0, cityId2, cityName);
				} else if (choice == 2) {
					//收藏
					if (compactMode) {
						MapView.openMap(cityId2, 3);
					} else {
						BattleReport.setCityStorage(1, cityId2, 0);
						GameScreen.showTipMessage(Strings.get(2168, "di_收藏城池", (String[][]) null));

					}
				}

			} else if (enterTimer == 3) {
				int tip = GameScreen.pollDialog();

				if (tip == 0) {
					GameScreen.showTipMessage(Strings.get(239, "di_联网请求侦查", (String[][]) null));

					BattleReport.requestScout(BattleReport.NO_TIME, 0, cityId2);
					resetState();
				} else if (tip == 1) {
					resetState();
				}
			} else if (enterTimer == 5) {
				if (FiefPanel.getPendingState() == 0) {
					enterTimer = 0;
					buildCityInfo();
				}
			} else if (enterTimer == 6) {
				if (getPlayerSlotState() == 0) {

					enterTimer = 0;
					buildCityInfo();
				}
			} else if (enterTimer == 7) {
				int battleStatus = BattleMenu.pollBattleState();

				if (battleStatus == 0) {
					enterTimer = 0;
					buildCityInfo();
				} else if (battleStatus == 1) {

					enterTimer = 8;

					int sel = BattleMenu.selectedIndex;

					updateCityData(BattleReport.troopMode, cityIndex, BattleReport.troopFrom, BattleReport.troopTo,
							BattleReport.troopKind, targetName, BattleReport.troopIds[sel], BattleReport.troopCounts[sel],
							BattleReport.troopLevels[sel], BattleReport.troopTimes[sel], BattleReport.troopOwners[sel],
							BattleReport.troopTypes[sel], BattleReport.troopStates[sel]);

				}
			} else if (enterTimer == 8) {
				if (runSelectMenu() == 0) {
					enterTimer = 0;
					buildCityInfo();
				}
			} else if (enterTimer == 9) {
				return runCityDetailScreen();

			} else if (enterTimer == 10) {
				return processCityInput();

			} else if (enterTimer == 11) {
				return pollCollectInput();
			} else if (enterTimer == 12) {
				return runScreenState();
			} else if (enterTimer == 13) {
				return pollRepairPanel();

			} else if (enterTimer == 14) {
				if (runStage() == 0) {
					enterTimer = 0;
					buildCityInfo();
				}
			} else if (enterTimer == 17) {

				int dispatch = Dispatch.pollDispatch();

				if (dispatch == 0) {
					enterTimer = 0;
					buildCityInfo();
				} else if (dispatch == 1) {
					return 0;
				}
			} else if (enterTimer == 19) {
				int choice = BattleReport.handleAttackInput();

				if (choice == -100) {
					enterTimer = 0;
				} else if (choice == 0) {
					//战报
					BattleReport.requestBattleReport(null, 0, cityId2, cityName, cityName2);
					enterTimer = 2;
				} else if (choice == 1) {
					//情报
					enterTimer = 3;
					GameScreen.showTipMessage(Strings.get(247, "di_联网侦查信息", (String[][]) null));
					BattleReport.requestScoutInfo(BattleReport.NO_TIME, 0, cityId2, cityName);
				} else if (choice == 2) {
					//收藏

					if (compactMode) {
						MapView.openMap(cityId2, 3);
					} else {

						// Only the state-19 path marks a pending collect before storing the city.
						setPendingCy(1);
						BattleReport.setCityStorage(1, cityId2, 0);
						GameScreen.showTipMessage(Strings.get(2168, "di_收藏城池", (String[][]) null));
					}
				}

			} else if (enterTimer == 20) {
				int cancel = RoleManager.handleSelectorTouch();
				if (cancel == 1) {
					BattleReport.setCityStorage(1, cityId2, 1);
					GameScreen.showTipMessage(Strings.get(248, "di_联网取消收藏1", (String[][]) null));
				} else if (cancel == 0) {
					enterTimer = 0;
				}
			} else if (enterTimer == 21) {
				int input = UiHelper.pollSelection();
				if (input == 0) {
					enterTimer = 0;
				} else if (input == 1) {
					GameScreen.showTip("0");
				} else if (input == 2) {
					GameScreen.showTip("1");
				}
			} else if (enterTimer == 22) {
				int tip = GameScreen.pollDialog();
				if (tip == 0) {
					RecordPanel.chooseAction(-1, Fiefs.lookup(cityId2)[0]);
				} else if (tip == 1) {
					return 0;
				}
			} else if (enterTimer == 23) {
				if (stepFlow() == 0) {
					enterTimer = 0;
				}
			} else if (enterTimer == 24) {
				if (JumpPanel.poll() == 0) {
					enterTimer = 0;
				}
			}
		}

		return -1;
	}

	/**
	 * Draws the same enterTimer state that updateCityMenu polls. A new state needs a branch in
	 * both methods.
	 */
	static void handleCurrentState() {

		if (GameScreen.visible) {
			GameScreen.drawDialog();
		} else if (enterTimer == 2) {
			BattleReport.finishPending();
		} else if (enterTimer == 0) {
			drawCityInfo();
		} else if (enterTimer == 16) {
			BattleReport.drawCityInfoPanel();
		} else if (enterTimer == 3) {
			GameScreen.drawDialog();
		} else if (enterTimer == 5) {
			FiefPanel.updateDisplay();
		} else if (enterTimer == 6) {
			closePanel();
		} else if (enterTimer == 7) {
			BattleMenu.resetBattleState();
		} else if (enterTimer == 8) {
			drawSelectMenu();
		} else if (enterTimer == 9) {
			drawCityDetailScreen();
		} else if (enterTimer == 10) {
			drawStatusPanel();
		} else if (enterTimer == 11) {
			drawRequestPanel();
		} else if (enterTimer == 12) {
			renderState();
		} else if (enterTimer == 13) {
			drawRepairPanel();
		} else if (enterTimer == 14) {
			render2();
		} else if (enterTimer == 17) {
			Dispatch.resetDispatch();
		} else if (enterTimer == 19) {
			BattleReport.drawCityInfoPanel();
		} else if (enterTimer == 20) {
			RoleManager.drawInfoPanel();
		} else if (enterTimer == 21) {
			// State 21 draws the menu frame over the normal info page, so the info page must still
			// be valid.
			drawCityInfo();
			UiHelper.drawStateMenuFrame();
		} else if (enterTimer == 22) {
			GameScreen.drawDialog();
		} else if (enterTimer == 23) {
			drawState();
		} else if (enterTimer == 24) {
			JumpPanel.draw();
		}
	}

	/**
	 * Poll the currently open city panel state.
	 */
	public static void updateCityPool() {

		if (GameScreen.visible) {
			if (GameScreen.pollDialog() == 0) {
				GameScreen.visible = false;
			}
		} else {

			// The city is under attack: show the notice once.
			if (WorldData.isReady() && WorldData.compareTime(lastTick) < 0) {
				if (!autoRepair) {
					// PAGE_SEVEN leaves the page as soon as that dialog returns any choice.
					menuPhase = PAGE_SEVEN;

					GameScreen.showDialog(Strings.get(187, "di_提示城池被攻", (String[][]) null), 1);
					return;
				}
				autoRepair = false;
			}

			if (menuPhase == PAGE_SEVEN) {

				if (GameScreen.pollDialog() >= 0) {
					GameMain.exitPage();
				}
			} else if (menuPhase == PAGE_NONE) {
				reloadPanel();
			} else if (menuPhase == PAGE_ONE) {
				if (openCityMenuPending() == 0) {
					menuPhase = PAGE_NONE;
				}
			} else if (menuPhase == PAGE_TWO) {
				if (BattleMenu.runListPanel() == 0) {
					setView(PAGE_NONE);
				}

			} else if (menuPhase == PAGE_THREE) {
				if (getPlayerSlotStateLegacy() == 0) {
					menuPhase = PAGE_NONE;
				}

			} else if (menuPhase == PAGE_FOUR) {
				if (getNeighborSlotState() == 0) {
					menuPhase = PAGE_NONE;
				}

			} else if (menuPhase == PAGE_FIVE) {
				if (getNeighborSlotStateLegacy() == 0) {
					menuPhase = PAGE_NONE;

				}

			} else if (menuPhase == PAGE_SIX) {
				int battleStatus = BattleMenu.pollBattleState();

				if (battleStatus == 0) {
					menuPhase = PAGE_NONE;
				} else if (battleStatus == 1) {
					// A result of 1 means the city data is not yet local, so it is requested; 0
					// means it can be shown at once.
					int loaded = WorldData.checkCity(BattleMenu.entryNames[BattleMenu.selectedIndex]);
					if (loaded == 1) {
						GameScreen.showTipMessage(Strings.get(188, "di_联网城池数据", (String[][]) null));

						requestCityInfo(0, BattleMenu.entryNames[BattleMenu.selectedIndex], null);
						setHoverRow(0);
					} else if (loaded == 0) {
						reloadPanel2();
						drawLeaseDialog(BattleMenu.entryNames[BattleMenu.selectedIndex]);
					}
				}
			} else if (menuPhase == 77) {
				// Input, buttons and panels are cleared before leaving so that nothing carries
				// into the next page.
				if (GameScreen.pollDialog() == 0) {
					Input.resetCounters();
					Buttons.clearAll();
					Panels.clear();
					GameMain.exitPage();
				}
			}
		}
	}

	static void setHqType(byte hqType) {

		CityPanel.hqType = hqType;
	}

	public static void openCityMenu(int phase) {

		menuFocus = -1;
		Menus.setSelectedIndex("citymenu", phase);
	}

	static void drawOfficerRow(int rowIndex, int startX, int startY, int unused1, int openH) {

		int isF = 0;
		// The row is highlighted only when it is the list selection and itemIndex is 0.
		if (joinFlag == rowIndex && itemIndex == 0) {
			isF = 1;
		}

		//显示图标
		short code = GameScreen.resolveIcon(expelSlots[rowIndex], 0);
		int items = Images.getHeight(code, 0);
		int i1 = Images.getWidth(code, 0);
		// The icon is centred vertically in openH. Height 20 in openH 40 draws it at startY + 10.
		Images.drawImage(code, startX, (openH - items) / 2 + startY, 0);

		int vx = sideGap + 5;
		//显示名字
		startX += vx;
		GameScreen.drawTextAt(cityNames2[rowIndex]
				+ "("
				+ Strings.get(32, "res_将领等级", new String[][] { { "等级", "" + (int) itemLevels[rowIndex] } })
				+ ")", startX + i1, startY + (rowHeight - lineHeight * 2) / 2, 0,
				isF != 0 ? 0x7EF8C3 : UiHelper.paletteColors[2]);

		GameScreen.drawTextAt(Strings.get(224, "di_官职", (String[][]) null) + Offices.getName((int) itemRanks[rowIndex]),
				startX + i1, startY + lineHeight + (rowHeight - lineHeight * 2) / 2, 0,
				isF != 0 ? 0x339999 : UiHelper.paletteColors[2]);

	}

	public static void sendCityRoleListReq(int cmdID, long cityId, String cityName) {

		Messages.begin("reqCityRoleList");

		// A non-null name always wins. The flag byte 1 is followed by the name; otherwise 0 is
		// followed by the id. The same flag-then-key layout is used by every request builder
		// below.
		if (cityName != null) {
			Messages.writeByte("reqCityRoleList", (byte) 1);
			Messages.writeString("reqCityRoleList", cityName);
		} else {
			Messages.writeByte("reqCityRoleList", (byte) 0);
			Messages.writeLong("reqCityRoleList", cityId);
		}
		Messages.writeByte("reqCityRoleList", (byte) cmdID);

		byte[] bytes = Messages.toBytes("reqCityRoleList");
		Messages.release("reqCityRoleList");
		Sender.send((short) 4877, bytes);
	}

	/** Reads one city data block from the reply; index 0 also records its type in deployChoice. */
	private static void loadCityData(int index, String cityName) {

		// All nine arrays are allocated together, once, with two slots each. Index must therefore
		// be 0 or 1, or the store throws.
		if (dataType == null || accessItems == null) {
			dataType = new byte[2];

			dataNames = new String[2];
			dataIds = new short[2];
			dataFlags = new byte[2];
			dataCodes = new short[2];

			cityLists = new String[2][];
			accessItems = new short[2][];
			fiefRanks = new byte[2][];
			fiefOffices = new short[2][];
		}

		// The read order here must match the reply layout byte for byte. A mismatch shifts every
		// later field in the message.
		dataType[index] = Messages.readByte(cityName);

		if (index == 0) {
			deployChoice = dataType[index];
		}

		// Type 1 carries a single entry. Type 2 carries a short count followed by that many
		// entries. Any other type reads nothing more, so the older slot contents stay in place.
		if (dataType[index] == 1) {
			dataNames[index] = Messages.readString(cityName);
			dataIds[index] = Messages.readShort(cityName);
			dataFlags[index] = Messages.readByte(cityName);
			dataCodes[index] = Messages.readShort(cityName);
		} else if (dataType[index] == 2) {
			short siz = Messages.readShort(cityName);

			// comperCount is overwritten by whichever type-2 block is read last, so it follows
			// index 1 when both blocks are lists.
			comperCount = siz;
			cityLists[index] = new String[siz];
			accessItems[index] = new short[siz];

			fiefRanks[index] = new byte[siz];
			fiefOffices[index] = new short[siz];

			// A count of 0 leaves empty arrays rather than null.
			for (int i = 0; i < siz; i++) {
				cityLists[index][i] = Messages.readString(cityName);
				accessItems[index][i] = Messages.readShort(cityName);
				fiefRanks[index][i] = Messages.readByte(cityName);
				fiefOffices[index][i] = Messages.readShort(cityName);
			}
		}
	}

	static void sendAttDefAddInfoReq(long roleId, String roleName) {

		Messages.begin("reqCityAttDefAddInfo");
		if (roleName != null) {
			Messages.writeByte("reqCityAttDefAddInfo", (byte) 1);
			Messages.writeString("reqCityAttDefAddInfo", roleName);
		} else {
			Messages.writeByte("reqCityAttDefAddInfo", (byte) 0);
			Messages.writeLong("reqCityAttDefAddInfo", roleId);
		}
		byte[] bytes = Messages.toBytes("reqCityAttDefAddInfo");
		Messages.release("reqCityAttDefAddInfo");
		Sender.send((short) 4869, bytes);
	}

	static void sendGarrisonListReq(long roleId, String roleName, int cmdID) {

		Messages.begin("reqCityGarrisonList");
		if (roleName != null) {
			Messages.writeByte("reqCityGarrisonList", (byte) 1);
			Messages.writeString("reqCityGarrisonList", roleName);
		} else {
			Messages.writeByte("reqCityGarrisonList", (byte) 0);
			Messages.writeLong("reqCityGarrisonList", roleId);
		}
		Messages.writeByte("reqCityGarrisonList", (byte) cmdID);
		byte[] bytes = Messages.toBytes("reqCityGarrisonList");
		Messages.release("reqCityGarrisonList");
		Sender.send((short) 4866, bytes);
	}

	public static void sendForceRecallReq(long roleId, String roleName, long cityId) {

		Messages.begin("reqCityForceRecall");
		if (roleName != null) {
			Messages.writeByte("reqCityForceRecall", (byte) 1);
			Messages.writeString("reqCityForceRecall", roleName);
		} else {
			Messages.writeByte("reqCityForceRecall", (byte) 0);
			Messages.writeLong("reqCityForceRecall", roleId);
		}

		Messages.writeLong("reqCityForceRecall", cityId);

		byte[] bytes = Messages.toBytes("reqCityForceRecall");
		Messages.release("reqCityForceRecall");
		Sender.send((short) 4884, bytes);
	}

	static void sendOwnerCampaignInfoReq(long roleId, String roleName, long roleId2, String roleName2) {

		Messages.begin("reqCityOwnerRoleCampaignInfo");
		if (roleName != null) {
			Messages.writeByte("reqCityOwnerRoleCampaignInfo", (byte) 1);
			Messages.writeString("reqCityOwnerRoleCampaignInfo", roleName);
		} else {
			Messages.writeByte("reqCityOwnerRoleCampaignInfo", (byte) 0);
			Messages.writeLong("reqCityOwnerRoleCampaignInfo", roleId);
		}

		if (roleName2 != null) {
			Messages.writeByte("reqCityOwnerRoleCampaignInfo", (byte) 1);
			Messages.writeString("reqCityOwnerRoleCampaignInfo", roleName2);
		} else {
			Messages.writeByte("reqCityOwnerRoleCampaignInfo", (byte) 0);
			Messages.writeLong("reqCityOwnerRoleCampaignInfo", roleId2);
		}
		byte[] bytes = Messages.toBytes("reqCityOwnerRoleCampaignInfo");
		Messages.release("reqCityOwnerRoleCampaignInfo");
		Sender.send((short) 4930, bytes);
	}

	public static void notifyCityUpdate(long cityId, short arg, long cityName) {

		// Every listener receives the same arguments, in this order, on each city update.
		setLastAction(arg, cityName);
		setCityKey(arg, cityName);
		updateFiefState(cityId, arg, cityName);
		FiefPanel.updateCityData(cityId, arg, cityName);
		RecordPanel.setRecord(cityId, arg, cityName);
	}

	/**
	 * Show the scrollable text message.
	 */
	static void showAnnouncement(String s) {

		// The panel keeps a 5-pixel margin on each side. Text wraps at 10 less than the panel
		// width, so an areaWidth of 240 gives a panel of 230 and a wrap width of 220.
		panelWidth = GameScreen.areaWidth - 10;
		panelHeight = GameScreen.areaHeight - 15 - panelInset;

		showAnnounceButtons(0);
		// The old panel is removed before it is added again, so repeated calls do not stack
		// copies.
		ScrollPanels.removePanel("announce");
		ScrollPanels.addPanel("announce",
				new short[] { (short) (GameScreen.panelX + 5), (short) (GameScreen.closeButtonY + 5), (short) panelWidth,
						(short) panelHeight });

		announceText = s;

		int rows = GameScreen.measureTextLines(announceText, panelWidth - 10);
		ScrollPanels.setRange("announce", panelWidth, rows);
		Input.removeLabel("announce");

		// The scroll position restarts at the top for every new text.
		announceStep = 0;
		announceY = 0;
	}

	/**
	 * Set the saved city information.
	 */
	public static void setCityKey(short totemID, long cityid) {

		cityTotem = totemID;
		pendingTime = cityid;
	}

	static boolean isCityOwned(long cityId) {

		long[] ids = Fiefs.getIds();
		boolean found = false;

		// Returns on the first fief whose owner id equals the argument. It returns false when
		// there are no fiefs.
		for (int i = 0; i < ids.length; i++) {
			long p = Fiefs.getOwnerId(Fiefs.get(ids[i]));
			if (p == cityId) {
				found = true;
				break;
			}
		}
		return found;
	}

	/**
	 * Handles input on the join-battle list.
	 * Returns 0 or 1 once a choice is confirmed, -1 otherwise.
	 */
	static int pollJoinBattleList() {

		// Reading the selection first keeps joinFlag and lastJoinIndex in step with the list
		// before any key is handled this frame.
		joinFlag = Lists.getSelected("JoinBallteList");
		lastJoinIndex = joinFlag;
		// A pointer tap inside popupRect or key 262144 moves focus to the popup button. The
		// counters are cleared so the same press is not read again below.
		if (Input.isPointerIn(1, popupRect[0], popupRect[1], popupRect[2], popupRect[3]) || Input.isKeyPressed(262144)) {
			joinFocus = 1;
			GameScreen.playClick();
			Input.resetCounters();
		}
		int confirmed;
		if (joinFocus != 0) {
			// Keys 1 and 2 only drop focus from 1 back to 0. Neither of them confirms.
			if (Input.isKeyPressed(1)) {
				if (joinFocus == 1) {
					joinFocus = 0;
				}
				Input.resetCounters();
				confirmed = 0;
			} else if (Input.isKeyPressed(65536)) {
				GameScreen.playClick();
				Input.resetCounters();
				confirmed = 1;
			} else if (Input.isKeyPressed(2)) {
				if (joinFocus == 1) {
					joinFocus = 0;
				}
				confirmed = 0;
				Input.resetCounters();
			} else {
				confirmed = 0;
			}
		} else {
			confirmed = 0;
		}
		// Lists.update folds several outcomes into one int. A value of 10000 or more is a
		// confirmed pick, with the index added to 10000, so 10003 means row 3 confirmed. A value
		// equal to the count is clamped back to the last row. A value of -1 jumps to row 1. A
		// value of -100 or less encodes a row as -(row + 100), so -105 becomes row 5. Any other
		// value is a plain row index.
		joinScroll = Lists.update("JoinBallteList", 3);
		// An empty list skips the decoding; focus is only reset when the update also returned 0.
		if (Lists.getCount("JoinBallteList") != 0) {
			if (joinScroll >= 10000) {
				joinScroll -= 10000;
				joinFocus = 0;
				confirmed = 1;
			} else if (joinScroll == Lists.getCount("JoinBallteList")) {
				joinScroll = Lists.getCount("JoinBallteList") - 1;
				if (joinScroll == Lists.getCount("JoinBallteList") - 1) {
					joinFocus = 1;
				}
			} else if (joinScroll == -1) {
				joinScroll = 1;
				joinFocus = 1;
			} else if (joinScroll <= -100) {
				joinScroll = -joinScroll - 100;
				joinFocus = 0;
			}
		} else if (joinScroll == 0) {
			joinFocus = 0;
		}
		// Both focus values give a result only after a confirm. Without a confirm the caller
		// always gets -1 and the panel stays open.
		if (confirmed != 0) {
			if (joinFocus == 0) {
				return 0;
			}
			if (joinFocus == 1) {
				return 1;
			}
		}
		return -1;
	}
}
