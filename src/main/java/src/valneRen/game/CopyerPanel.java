package valneRen.game;

import scriptAPI.api.DataStore;
import scriptAPI.core.Platform2;
import scriptAPI.api.ScriptGraphics;
import scriptAPI.api.ScriptResourceApi;
import scriptAPI.api.ScriptUtil;
import valneRen.SceneManager;
import valneRen.data.BuildingTable;
import valneRen.data.PageData;
import valneRen.data.TextTable;
import valneRen.game.comUI.CommandBuffer;
import valneRen.game.comUI.ItemGroups;
import valneRen.game.comUI.ListManager;

public class CopyerPanel {
	static final byte ROW_LIMIT = 12;
	static byte lastState;

	static final byte HEADER_HEIGHT = 19;
	static int lineHeight = ScriptGraphics.getLineHeight();

	public static byte boxMode;

	public static boolean active;
	static byte dialogMode;
	static boolean needsRefresh;
	public static byte currentMode;
	static int mainTimer;
	static int stepCounter;

	static int contentY;
	static int innerHeight;
	static int panelX;
	static int panelY;
	static int headerY;
	static int footerGap;
	static int cellGap;
	static int buttonSize;
	static int headerHeight2;
	static int detailGroup;
	public static long[] copyerTimes;
	public static long[] copyerAccountIds;
	static long itemId2;
	static byte itemType;
	static short itemCode;

	static int itemCount;
	public static String[][] detailRows;
	public static int[] memberCounts;
	public static long[] keys;
	public static String[] copyerNames3;
	public static String[] copyerSuffixes;
	static final short BUTTON_ID = 1644;
	static boolean kicked;
	static boolean active3;


	static int bottomLimit;
	static int contentWidth = GameUi.panelWidth - 15;
	static byte subState = 0;
	static String groupBakImageKey = "copyergroupbakimage";
	static String unitListKey = "copyunitelist";
	static String copyerInfoKey ="copyerinfopanel";
	static String createGroupCmd = "creategroupcom";
	static String createGroupList= "creategrouplist";
	static boolean autoRefreshPending = false;
	static String groupInfoListKey = "itemlistgrounpinfo";
	static String detailListKey = "generaldetaillist";
	public static byte phase2;
	static byte groupType;
	static int columnCount;
	static int rowHeight4;
	static int selectMode;
	static int buttonFocus;
	static int listHandle;

	static long lastActionTime;
	static short[] buttonBoundsA;
	static short[] buttonBoundsB;
	static short[] buttonBoundsC;

	static int buttonWidth = buttonInset * 2 + 40;
	static int bottomMargin = GameUi.getSpacing(8);

	public static short noSelection = -1;


	public static void update() {
		UiCanvas.beginFrame();
		if (active == false && UiCanvas.getOverlayCount() == 0
				&& ScriptManager.getDisplayMode() == 1) {
			UiCanvas.drawImageRegion(UiCanvas.imageRegions[2][0], UiCanvas.imageRegions[2][1], 0, 0, UiCanvas.regionWidth,
					UiCanvas.regionHeight);
		}

		if (kicked) {
			if (lastState == 1) {
				if (UiCanvas.getSupportType() != 1)
					ScriptGraphics.renderImage(groupBakImageKey);

				if (Platform2.getPlatformMode() == 3
						|| Platform2.getPlatformMode() == 3) {
					if (SceneManager.getViewMode() == 6)
						MapScene.drawForeground();
					else
						MainScene.drawForeground();
				} else {
					if (UiCanvas.getSupportType() != 1) {
						if (SceneManager.getViewMode() == 6) {
							MapScene.drawBackground();
							MapScene.drawForeground();
						} else {
							MainScene.drawBackground();
							MainScene.drawForeground();
						}
					}
				}

				drawPanel();
				if (UiCanvas.getSupportType() != 1) {
					ScriptGraphics.renderOverlay();
					ScriptGraphics.drawImage(groupBakImageKey, 0, 0, 0, 0);
				}
			}
			ScriptGraphics.setColorAlphaClip(0, 20, 0, 0, ScriptUtil
					.getScreenWidth(), ScriptUtil.getScreenHeight());
			kicked = false;
			active3 = false;
		}
		if (lastState == 0) {

			renderState();

		} else if (lastState == 4) {
			tickBoxState();

		} else if (lastState == 1) {
			if (kicked || active3) {

				if (UiCanvas.getSupportType() != 1)
					ScriptGraphics.renderImage(groupBakImageKey);

				if (Platform2.getPlatformMode() == 3
						|| Platform2.getPlatformMode() == 3) {
					if (SceneManager.getViewMode() == 6)
						MapScene.drawForeground();
					else
						MainScene.drawForeground();
				} else {
					if (UiCanvas.getSupportType() != 1) {
						if (SceneManager.getViewMode() == 6) {
							MapScene.drawBackground();
							MapScene.drawForeground();
						} else {
							MainScene.drawBackground();
							MainScene.drawForeground();
						}
					}
				}

				if (UiCanvas.getSupportType() != 1) {
					ScriptGraphics.renderOverlay();
					ScriptGraphics.drawImage(groupBakImageKey, 0, 0, 0, 0);
					ScriptGraphics.setColorAlphaClip(1714690, 20<<2, 0, 0, ScriptUtil
							.getScreenWidth(), ScriptUtil.getScreenHeight());
				}
				kicked = false;
				active3 = false;
			}
			drawByState();
		} else if (lastState == 5) {
			if (subState == 2 || subState == 1) {
				GameUi.drawMessage();
			}else{
				CartonScene.draw();
			}
		}
		if (GameUi.showingMessage) {
			GameUi.drawMessage();
		}

    }


	static void buildGroupBar(byte search) {
		groupType = search;

		rowHeight4 = 30;

		String[] menuItems = new String[] { "", "", "", "",
				"", "" };

		int[] iconIndices = new int[] {};

		contentWidth = GameUi.panelWidth - 15;
		bottomLimit = GameUi.contentHeight - 15
				- bottomMargin;

		int BUTTON_W = buttonWidth;
		ItemGroups.removeGroup(createGroupCmd,true);
		if (groupType == 0) {
			CommandBuffer.addCommandWithText(menuItems[2], 8,
					iconIndices[2], iconIndices[2], "", BUTTON_W);
			CommandBuffer.addCommandWithText(menuItems[1], 8,
					iconIndices[1], iconIndices[1], "", BUTTON_W);
			CommandBuffer.addCommandWithText(menuItems[4], 8,
					iconIndices[4], iconIndices[4], "", BUTTON_W);
			if (ItemGroups.addGroup(createGroupCmd) == 0) {
				ItemGroups.addPositionedItem(createGroupCmd,menuItems[2], GameUi.panelLeft
						+ 5, GameUi.panelTop + GameUi.panelHeight - 5
						- bottomMargin);
				ItemGroups.addPositionedItem(createGroupCmd,menuItems[1], GameUi.panelLeft
						+ (GameUi.panelWidth - BUTTON_W) / 2, GameUi.panelTop
						+ GameUi.panelHeight - 5 - bottomMargin);
				ItemGroups.addPositionedItem(createGroupCmd,menuItems[4], GameUi.panelLeft
						+ GameUi.panelWidth - 5 - BUTTON_W, GameUi.panelTop
						+ GameUi.panelHeight - 5 - bottomMargin);
			}
		} else if (groupType == 1
				|| groupType == 2) {
			CommandBuffer.addCommandWithText(menuItems[3], 8,
					iconIndices[3], iconIndices[3], "", BUTTON_W);
			CommandBuffer.addCommandWithText(menuItems[2], 8,
					iconIndices[2], iconIndices[2], "", BUTTON_W);
			CommandBuffer.addCommandWithText(menuItems[1], 8,
					iconIndices[1], iconIndices[1], "", BUTTON_W);
			CommandBuffer.addCommandWithText(menuItems[4], 8,
					iconIndices[4], iconIndices[4], "", BUTTON_W);
			if (ItemGroups.addGroup(createGroupCmd) == 0) {
				ItemGroups.addPositionedItem(createGroupCmd,menuItems[3], GameUi.panelLeft
						+ 5, GameUi.panelTop + GameUi.panelHeight - 5
						- bottomMargin);
				ItemGroups.addPositionedItem(createGroupCmd,
						menuItems[2],
						GameUi.panelLeft + 5 + BUTTON_W
								+ (GameUi.panelWidth - 10 - BUTTON_W * 4)
								/ 3, GameUi.panelTop + GameUi.panelHeight - 5
								- bottomMargin);
				ItemGroups.addPositionedItem(createGroupCmd,
						menuItems[1],
						GameUi.panelLeft + 5
								+ (BUTTON_W + (GameUi.panelWidth - 10 - BUTTON_W * 4)
										/ 3) * 2, GameUi.panelTop + GameUi.panelHeight
								- 5 - bottomMargin);
				ItemGroups.addPositionedItem(createGroupCmd,menuItems[4], GameUi.panelLeft + GameUi.panelWidth - 5
						- BUTTON_W, GameUi.panelTop + GameUi.panelHeight
						- 5 - bottomMargin);
			}
		} else if (groupType == 3) {
			CommandBuffer.addCommandWithText(menuItems[0], 8,
					iconIndices[0], iconIndices[0], "", BUTTON_W);
			CommandBuffer.addCommandWithText(menuItems[2], 8,
					iconIndices[2], iconIndices[2], "", BUTTON_W);
			CommandBuffer.addCommandWithText(menuItems[5], 8,
					3712, 3712,
					"", BUTTON_W);
			CommandBuffer.addCommandWithText(menuItems[4], 8,
					iconIndices[4], iconIndices[4], "", BUTTON_W);
			if (ItemGroups.addGroup(createGroupCmd) == 0) {
				ItemGroups.addPositionedItem(createGroupCmd,menuItems[0], GameUi.panelLeft
						+ 5, GameUi.panelTop + GameUi.panelHeight - 5
						- bottomMargin);
				ItemGroups
						.addPositionedItem(
								createGroupCmd,
								menuItems[2],
								GameUi.panelLeft + 5 + BUTTON_W
										+ (GameUi.panelWidth - 10 - BUTTON_W * 4)
										/ 3,
								GameUi.panelTop + GameUi.panelHeight - 5 - bottomMargin);
				ItemGroups.addPositionedItem(createGroupCmd,
						menuItems[5],
						GameUi.panelLeft + 5 + (BUTTON_W
										+ (GameUi.panelWidth - 10 - BUTTON_W * 4) / 3)
										* 2, GameUi.panelTop + GameUi.panelHeight - 5
								- bottomMargin);
				ItemGroups.addPositionedItem(createGroupCmd,
						menuItems[4],
						GameUi.panelLeft + GameUi.panelWidth - 5 - BUTTON_W,
						GameUi.panelTop + GameUi.panelHeight - 5 - bottomMargin);
			}
		} else if (groupType == 4) {
			CommandBuffer.addCommandWithText(menuItems[2], 8,
					iconIndices[2], iconIndices[2], "", BUTTON_W);
			CommandBuffer.addCommandWithText(menuItems[5], 8,
					3712, 3712, "", BUTTON_W);
			CommandBuffer.addCommandWithText(menuItems[4], 8,
					iconIndices[4], iconIndices[4], "", BUTTON_W);
			if (ItemGroups.addGroup(createGroupCmd) == 0) {
				ItemGroups.addPositionedItem(createGroupCmd,menuItems[2], GameUi.panelLeft
						+ 5, GameUi.panelTop + GameUi.panelHeight - 5
						- bottomMargin);
				ItemGroups.addPositionedItem(createGroupCmd,menuItems[5], GameUi.panelLeft
						+ 5 + (GameUi.panelWidth - BUTTON_W)
						/ 2, GameUi.panelTop + GameUi.panelHeight - 5 - bottomMargin);
				ItemGroups.addPositionedItem(createGroupCmd,menuItems[4], GameUi.panelLeft
						+ GameUi.panelWidth - 5 - BUTTON_W, GameUi.panelTop
						+ GameUi.panelHeight - 5 - bottomMargin);
			}
		}
		ListManager.removeList(createGroupList);
		int ITEM_H = lineHeight*4;
        if(ITEM_H<80) ITEM_H = 90;

		short[] grounpbarlabbg = null;
		int itemCount = (copyerNames2!=null)?copyerNames2.length:0;
		if (groupType == 0) {
			grounpbarlabbg = new short[] { (short) (GameUi.panelLeft + 5),
					(short) (GameUi.contentTop + rowHeight4
							+ 5 + 5),
					(short) (contentWidth - 5),
					(short) (bottomLimit - rowHeight4
                            - 5 - 5) };
		} else {
			grounpbarlabbg = new short[] { (short) (GameUi.panelLeft + 5),
					(short) (GameUi.contentTop + rowHeight4
							+ 5 + 5),
					(short) (contentWidth - 5),
					(short) (bottomLimit - rowHeight4*2
                            - 5 - 5 -3) };
		}

		if (ListManager.addList(createGroupList,
				grounpbarlabbg) == 0) {
			for (int i = 0; i < itemCount; ++i) {
				ListManager.appendItem(
						createGroupList, ITEM_H);
			}
		}

		lastActionTime = SceneManager.currentTimeMillis()/1000;
		autoRefreshPending = true;
		if(selectMode==1){
			ItemGroups.setSelectedIndex(createGroupCmd, buttonFocus);
		}else if(selectMode ==0){
			ListManager.setCursor(createGroupList, listHandle);
		}
	}


	static void buildDetailList(int group) {
		int top = GameUi.panelTop + 10
				+ ScriptResourceApi.getImageHeight(2933,0)
				+ headerHeight2 + 10;
		int width = ScriptUtil.getScreenWidth() - 10 - GameUi.panelLeft*2;
		int height = GameUi.panelTop+GameUi.panelHeight-4-bottomMargin-5 - top;
		int ITEM_H = 3*lineHeight;
        if(ITEM_H<60) ITEM_H = 60;

		ListManager.removeList(detailListKey);
		if (ListManager.addList(detailListKey, new short[] { (short) (GameUi.panelLeft + 5), (short) ((top+5)), (short) (width-5),
				(short) (height-8) }) == 0) {

			for (int i = 0; i < detailRows[detailGroup].length; ++i) {
				ListManager.appendItem(detailListKey,ITEM_H);
			}
		}

	}


	public static void handleLookup(String params) {
		byte mode = DataStore.readByte2(params);
		String p2 = DataStore.readUTF2(params);
		if(mode==0){
			sendStartCopy();
		}else{
			GameUi.showMessage(p2);
		}
	}

	static void reset() {

	}


	static void layoutCopyPanel(byte mode) {
		cellGap = 1;
		groupType = mode;

		rowHeight4 = 30;

		// 获得面板宽高
		if (isSmallScreen()) {
			columnCount = 240;
		} else {
			columnCount = 320;
		}
		contentY = 221;
		innerHeight = (columnCount < 320 ? columnCount
				- 5 : 302);

		panelX = (240 - contentY) / 2
				+ ScriptUtil
						.getScreenWidth() > 240 ? (ScriptUtil
				.getScreenWidth() - contentY) / 2 : 0; // 判断X坐标
		panelY =(320-innerHeight) / 2+ScriptUtil
		.getScreenHeight() > 320 ? (ScriptUtil
				.getScreenHeight() - innerHeight) / 2 : 0;

		headerY = panelY + GameUi.getSpacing(9);
		footerGap = panelY + innerHeight - headerY;

		int baseX = panelX + 5;
		int CELL_W = 0;
		int labelH = headerY + rowHeight4 * 2 + 10 + 1;
		if (isSmallScreen()) {
			CELL_W = (contentY - 10 - 10
					- cellGap * 2) / 3;
		} else {
			CELL_W = (contentY - 10 - cellGap * 2) / 3;
		}

		int labelH2 = innerHeight - rowHeight4*11/2 + 5;
		buttonBoundsA = new short[] { (short) baseX,
				(short) (labelH), (short) CELL_W, (short)(labelH2) };
		buttonBoundsB = new short[] { (short) (baseX + CELL_W + cellGap),
				(short) (labelH), (short) CELL_W, (short)(labelH2) };
		buttonBoundsC = new short[] {
				(short) (baseX + CELL_W * 2 + cellGap * 2),
				(short) (labelH), (short) CELL_W, (short)( labelH2)};

		String[] menuItems = new String[] { "", "", "", "",
				"", "", "" };

		int[] iconIndices = new int[] {};


		contentWidth = contentY - 15;
		bottomLimit = footerGap - 15
				- bottomMargin;

		buttonSize = 50;

		ItemGroups.removeGroup(createGroupCmd,true);
		if (groupType == 2) {
			CommandBuffer.addCommandWithText(menuItems[3], 8,
					iconIndices[3], iconIndices[3], "", buttonSize);
			CommandBuffer.addCommandWithText(menuItems[2], 8,
					iconIndices[2], iconIndices[2], "", buttonSize);
			CommandBuffer.addCommandWithText(menuItems[1], 8,
					iconIndices[1], iconIndices[1], "", buttonSize);
			CommandBuffer.addCommandWithText(menuItems[4], 8,
					iconIndices[4], iconIndices[4], "", buttonSize);
			if (ItemGroups.addGroup(createGroupCmd) == 0) {
				ItemGroups.addPositionedItem(createGroupCmd,menuItems[3], panelX
						+ 10, panelY + innerHeight - 7
						- bottomMargin);
				ItemGroups.addPositionedItem(createGroupCmd,
						menuItems[2],
						panelX + 10 + buttonSize
								+ (contentY - 20 - buttonSize * 4)
								/ 3, panelY + innerHeight - 7
								- bottomMargin);
				ItemGroups.addPositionedItem(createGroupCmd,
						menuItems[1], panelX + 10
								+ (buttonSize + (contentY - 20 - buttonSize * 4)
										/ 3) * 2, panelY + innerHeight
								- 7 - bottomMargin);
				ItemGroups.addPositionedItem(createGroupCmd,menuItems[4], panelX + contentY - 10
						- buttonSize, panelY
						+ innerHeight - 7 - bottomMargin);
			}
		} else if (groupType == 3) {
			CommandBuffer.addCommandWithText(menuItems[0], 8,
					iconIndices[0], iconIndices[0], "", buttonSize);
			CommandBuffer.addCommandWithText(menuItems[2], 8,
					iconIndices[2], iconIndices[2], "", buttonSize);
			CommandBuffer.addCommandWithText(menuItems[5], 8,
					3712, 3712,
					"", buttonSize);
			CommandBuffer.addCommandWithText(menuItems[4], 8,
					iconIndices[4], iconIndices[4], "", buttonSize);
			if (ItemGroups.addGroup(createGroupCmd) == 0) {
				ItemGroups.addPositionedItem(createGroupCmd,menuItems[0], panelX
						+ 5 + (CELL_W - buttonSize) / 2,
						buttonBoundsA[1] + buttonBoundsA[3] - bottomMargin - 20);
				ItemGroups.addPositionedItem(createGroupCmd,menuItems[2], panelX
						+ 10, panelY + innerHeight - 7
						- bottomMargin);
				ItemGroups
						.addPositionedItem(
								createGroupCmd,
								menuItems[5],
								panelX + 10 + buttonSize
										+ (contentY - 20 - buttonSize * 3)
										/ 2,
								panelY + innerHeight - 7 - bottomMargin);
				ItemGroups.addPositionedItem(createGroupCmd,
						menuItems[4],
						panelX + contentY - 10 - buttonSize, panelY
								+ innerHeight - 7 - bottomMargin);
			}

		} else if (groupType == 4) {
			CommandBuffer.addCommandWithText(menuItems[2], 8,
					iconIndices[2], iconIndices[2], "", buttonSize);
			CommandBuffer.addCommandWithText(menuItems[5], 8,
					3712, 3712, "", buttonSize);
			CommandBuffer.addCommandWithText(menuItems[4], 8,
					iconIndices[4], iconIndices[4], "", buttonSize);
			if (ItemGroups.addGroup(createGroupCmd) == 0) {
				ItemGroups.addPositionedItem(createGroupCmd,menuItems[2], panelX
						+ 10, panelY + innerHeight - 7
						- bottomMargin);
				ItemGroups.addPositionedItem(createGroupCmd,menuItems[5], panelX
						+ 10 + (contentY - buttonSize - 20)
						/ 2, panelY + innerHeight - 7 - bottomMargin);
				ItemGroups.addPositionedItem(createGroupCmd,
						menuItems[4],
						panelX + contentY - 10 - buttonSize, panelY
								+ innerHeight - 7 - bottomMargin);
			}
		} else if (groupType == 5) {
			CommandBuffer.addCommandWithText(menuItems[6], 8,
					iconIndices[6], iconIndices[6], "", buttonSize);
			CommandBuffer.addCommandWithText(menuItems[2], 8,
					iconIndices[2], iconIndices[2], "", buttonSize);
			CommandBuffer.addCommandWithText(menuItems[4], 8,
					iconIndices[4], iconIndices[4], "", buttonSize);
			if (ItemGroups.addGroup(createGroupCmd) == 0) {
				ItemGroups.addPositionedItem(createGroupCmd,menuItems[6], panelX
						+ 10, panelY + innerHeight - 7
						- bottomMargin);
				ItemGroups.addPositionedItem(createGroupCmd,menuItems[2], panelX
						+ (contentY - buttonSize) / 2,
						panelY + innerHeight - 7 - bottomMargin);
				ItemGroups.addPositionedItem(createGroupCmd,
						menuItems[4],
						panelX + contentY - 10 - buttonSize, panelY
								+ innerHeight - 7 - bottomMargin);
			}
		} else if (groupType == 0
				|| groupType == 1) {
			CommandBuffer.addCommandWithText(menuItems[2], 8,
					iconIndices[2], iconIndices[2], "", buttonSize);
			CommandBuffer.addCommandWithText(menuItems[1], 8,
					iconIndices[1], iconIndices[1], "", buttonSize);
			CommandBuffer.addCommandWithText(menuItems[4], 8,
					iconIndices[4], iconIndices[4], "", buttonSize);
			if (ItemGroups.addGroup(createGroupCmd) == 0) {
				ItemGroups.addPositionedItem(createGroupCmd,menuItems[2], panelX
						+ 10, panelY + innerHeight - 7
						- bottomMargin);
				ItemGroups.addPositionedItem(createGroupCmd,menuItems[1], panelX
						+ (contentY - buttonSize) / 2,
						panelY + innerHeight - 7 - bottomMargin);
				ItemGroups.addPositionedItem(createGroupCmd,
						menuItems[4],
						panelX + contentY - 10 - buttonSize, panelY
								+ innerHeight - 7 - bottomMargin);
			}
		}

		if(groupType==5){
			ItemGroups.setSelectedIndex(createGroupCmd,0);
		}else if(selectMode==3)
			ItemGroups.setSelectedIndex(createGroupCmd,buttonFocus);
		else if(selectMode==1||selectMode==2){

		}else
			ItemGroups.setSelectedIndex(createGroupCmd,0);

		lastActionTime = SceneManager.currentTimeMillis()/1000;
		autoRefreshPending = true;


		if (isSmallScreen()) {
			int p2 = ScriptResourceApi.getImageHeight(BuildingTable.getImageId(0),0);
			int maxIndex = GameUi.indexOfMax(memberCounts);
			ListManager.removeList(groupInfoListKey);
			ListManager.addList(groupInfoListKey,
					new short[] { (short) (buttonBoundsA[0] + 5),
							(short) (buttonBoundsA[1] + UiCanvas.titleHeight),
							(short) (CELL_W * 3 + 6),
							(short) (buttonBoundsA[3] - UiCanvas.titleHeight) });
			for (int i = 0; i < memberCounts[maxIndex]+1; ++i) {
				ListManager.appendItem(groupInfoListKey,
						p2);
			}
		}
	}


	public static void setSelectedSlot(int param) {
		selectedSlot = (short) param;
	}



	public static short selectedSlot;


	public static void loadTable(String scrollFlag) {
		short itemCount = DataStore.readShort2(scrollFlag);
		if (itemCount >= 0) {
			final byte ITEM_COUNT = DataStore.readByte2(scrollFlag);
			keys = new long[ITEM_COUNT];
			copyerNames3 = new String[ITEM_COUNT];
			copyerSuffixes = new String[ITEM_COUNT];
			copyerTimes = new long[ITEM_COUNT];
			copyerAccountIds = new long[ITEM_COUNT];
			for (int i = 0; i < ITEM_COUNT; ++i) {
				keys[i] = DataStore.readLong2(scrollFlag);
				copyerNames3[i] = DataStore.readUTF2(scrollFlag);
				copyerSuffixes[i] = DataStore.readUTF2(scrollFlag);

				copyerTimes[i] = DataStore.readLong2(scrollFlag);
				copyerAccountIds[i] = DataStore.readLong2(scrollFlag);
			}
		} else if (itemCount == -1) {
			needsRefresh = false;
		}
	}

	static void release() {
	}

	public static void setMode2(byte i) {
		boxMode = i;
	}


	public static void setSelectedId(int param) {
		noSelection = (short) param;
	}


	public static void selectItem(String data) {
		GameUi.setBusy(false);
		boxMode = DataStore.readByte2(data);
		if (boxMode == 1 || boxMode == 2) {
			itemId2 = DataStore.readLong2(data);
			itemType = DataStore.readByte2(data);
			itemCode = DataStore.readShort2(data);
			itemCount = DataStore.readInt2(data);
			BattleField.setSupportLevel(itemType);
			syncModeChanged();
			if (SceneManager.getSceneId() == 69 || isFinished()) {
				if (currentMode != -1) {
					ScriptManager.loadMapTable();
					boolean b = false;
					int foundIndex = 0;
					for (int i = 0; i < ScriptManager.mapTableSize; ++i) {
						if (ScriptManager.mapTable[i][0] == itemCode) {
							b = true;
							foundIndex = i;
							break;
						}
					}
					// Play the loading animation unless the map is already marked or the config rules it out
					if (!GameConfig.getTypeNum().equals("003")
							&& (!b || ScriptManager.mapTable[foundIndex][2] != 1)
							&& !GameConfig.getMotherId().equals("")
							&& !GameConfig.getMotherId().equals("")) {
						SceneManager.switchScene(69);
						lastState = 5;subState = 0;
						StartScreen.setActive(true);
						CartonScene.startCarton(PageData.getSecondaryName(itemCode));
						active = true;
						CartonScene.setExitMode(-1);
						ScriptManager.saveMapTable(itemCode,
								ScriptManager.mapTable, 2,
								ScriptManager.mapTableSize);
					} else {
						MilitaryScreen.submitOrder(itemId2, 2);
						setSyncFlag(true);
					}
				} else {
					SceneManager.pushScene(69);
					MilitaryScreen.submitOrder(itemId2, 2);
					setSyncFlag(true);
				}
			}
		} else {
			if (SceneManager.getSceneId() == 69 || isFinished()) {
				GameUi.showMessage(TextTable.getText(1187, "", (String[][]) null));
			}
		}
		setPendingAction(false);
	}


	public static void setPhase2(byte mode) {
		phase2 = mode;
	}

    public static void setActiveTab(int tabIndex) {
        activeTab = (byte) tabIndex;

    }
	public static byte activeTab;

	public static String[] copyerNames2;

	static void handleNextAction() {
		if (dialogMode == 1) {
			setMode((byte) 0);
			kicked = true;
		} else if (dialogMode == 2) {
			initChooseScreen();
		}
	}

}
