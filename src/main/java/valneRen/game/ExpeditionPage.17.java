package valneRen.game;

import scriptAPI.api.DataStore;
import scriptAPI.api.Platform2;
import scriptAPI.api.ScriptGraphics;
import scriptAPI.api.ScriptSystem;
import scriptAPI.api.ScriptUtil;
import valneRen.data.GeneralCache;
import valneRen.data.PageDataStore;
import valneRen.data.RoleTable;
import valneRen.data.ScriptData;
import valneRen.data.TextLoader;
import valneRen.game.comUI.CommandBuffer;
import valneRen.game.comUI.ItemGroups;
import valneRen.game.comUI.ListManager;
import valneRen.net.PacketBuffer;

public class ExpeditionPage {

	static byte adjustState;

	static byte activeFlags[];

	static short panelRect[];

	static final int SCREEN_EXPED = 10;

	static final int SCREEN_EXPED_INFO = 12;

	static int expedStep;

	static final int MAX_ROWS = 3;

	static int expedType;

	static long expedId;

	static int listIndex;

	static long recallKey;

	static int adjustPanelWidth;

	static int selectedIndex2;

	static byte attackSlot;

	static int captureStep2;

	static int actionParam;

	static int adjustPanelHeight;

	static int pendingCount3;

	static int fiefTier;

	static byte dataMode;

	static int totalCount;

	static int cityCount;

	static long lastValue;

	static long alliedIds[];
	static String alliedNames[];
	static byte alliedLevels[];

	static String alliedTitles[];

	static byte alliedTitleLevels[];

	static byte expedLocked[];

	static String baseOwnersB[];

	static byte baseFlagsB[];

	static String alliedWalls[];

	static short baseXB[];

	static short baseYB[];

	static long commanderIds[];

	static byte commanderTypes[];

	static String commanderNames[];

	static short commanderY[];

	static short commanderX[];

	static byte mailReadFlags[];

	static byte mailKinds[];

	static byte mailLevels[];

	static int capacityListA[];

	static int mailRewards[];

	static int mailTimesRaw[];

	static int mailCounts[];

	static int armyBases[];

	static int armyCost;

	static long arriveTime;

	static long baseMillis;

	static int mainStatus;

	static short mainX;

	static short mainY;

	static int commandFlag;

	static int armyExtras[];

	static short armyIconsA[];

	static short armyIconsB[];

	static String armyNames[];

	static byte armyKinds[];

	static String armyLabels[];

	static String armyStatuses[];

	static byte armyFlags[];

	static short armyTable[][];

	static long armyTimes[][];

	static long buildIds2[];
	static String buildNames[];
	static byte buildTypes2[];

	static short buildX[];

	static short buildY[];

	static String buildTitles[];
	static String buildDescs[];

	static int buildCostA[];

	static int buildCostB[];

	static byte buildSubA[][];

	static byte buildSubB[][];
	static String buildSubNames[][];

	static byte buildSubTypes[][];

	static byte buildSubLevels[][];

	static byte buildSubFlags[][];

	static int buildSubValues[][];

	static byte loadAction;

	private static int armyTotals[];

	private static int armyReserves[];

	static int screenMode;

	static int screenWidth = ScriptUtil.getScreenWidth();

	static int panelHeight = Painter.getIconSize(8);

	static int buttonWidth = barUnit * 2 + 40;

	static int btnWide = barUnit * 2 + 60;

	static long NO_TIME = -1L;

	static int selectedIndex4 = -1;

	static String expedGeneKey = "expedGene";

	static String expedInfoAlias = "expedinfo";

	static String minuteText = "";

	static byte initState = -1;

	public static void loadData(String alias) {
		armyCost = DataStore.readInt2(alias);
		arriveTime = DataStore.readLong2(alias);
		baseMillis = DataStore.readLong2(alias);
		mainStatus = DataStore.readByte2(alias);
		mainX = DataStore.readShort2(alias);
		mainY = DataStore.readShort2(alias);
		Painter.setDirty(false);
		expedStep = 0;
		openExpedPanel();
		buildExpedInfo();
	}

	public static void reset3() {
		ListManager.clearAll();
		CommandBuffer.clear();
		ItemGroups.clearAll();
		clearFiefData();
		NO_TIME = -1L;
		selectedIndex4 = -1;
	}

	static void drawCapture(int selectedIndex) {
		String btnString[] = {"", "", ""};
		ItemGroups.removeGroup("capturefief", true);
		CommandBuffer.addCommandWithText(btnString[0], 8, 2612, 2612, "", buttonWidth);
		CommandBuffer.addCommandWithText(btnString[1], 8, 2617, 2617, "", buttonWidth);
		CommandBuffer.addCommandWithText(btnString[2], 8, 2547, 2547, "", buttonWidth);
		if (ItemGroups.addGroup("capturefief") == 0) {
			short x = panelRect[0];
			int y = panelRect[1] + panelRect[3] + 3;
			int gap = (panelRect[2] - buttonWidth * 3 - 30 - 10) / 2;
			if (captureStep2 == 0) {
				ItemGroups.addPositionedItem("capturefief", btnString[0], x, y);
				ItemGroups.addPositionedItem("capturefief", btnString[1], buttonWidth + x, y);
			}
			ItemGroups.addPositionedItem("capturefief", btnString[2], x + (gap * 2 + 30 + buttonWidth * 2), y);
		}
		ItemGroups.setSelectedIndex("capturefief", selectedIndex);
	}

	public static void requestResourceList(int min, int max) {
		DataStore.openOutput("reqResourceList");
		DataStore.writeShort2("reqResourceList", (short) min);
		DataStore.writeShort2("reqResourceList", (short) max);
		byte data[] = DataStore.getOutputBytes("reqResourceList");
		DataStore.closeOutput("reqResourceList");
		PacketBuffer.addPacket((short) 5442, data);
	}

	static void showCityInfo(long id) {
		recallKey = id;
		int index = GeneralCache.indexOfEntry(0, recallKey);
		String TEXT = TextLoader.getText(638, "", new String[][]{{"", GeneralCache.getNameQ(0, index)}});
		Painter.showText(TEXT, 0);
	}

	public static void handleResult2(String alias) {
		byte value = DataStore.readByte2(alias);
		ScriptData.load(alias);
		RoleTable.loadRoles(alias);
		Painter.setDirty(false);
		if (value == -2) {
			Painter.showText(TextLoader.getText(698, "", (String[][]) null));
		} else if (value == -1) {
			Painter.showText(TextLoader.getText(699, "", (String[][]) null));
		} else if (value == -3) {
			Painter.showText("自动VIP无法使用行军加速");
		}
	}

	public static void drawAdjustButtons() {
		adjustPanelWidth = Painter.viewWidth - 10;
		adjustPanelHeight = Painter.viewHeight / 2;
		int lineHeight = Painter.getIconSize(22);
		String[] buttons = {"", "", ""};
		ItemGroups.removeGroup("adjust", true);
		CommandBuffer.addCommandWithText(buttons[0], 22, 2700, 2700, "", adjustPanelWidth / 2);
		CommandBuffer.addCommandWithText(buttons[1], 22, 2680, 2680, "", adjustPanelWidth / 2);
		CommandBuffer.addCommandWithText(buttons[2], 8, 2547, 2547, "", buttonWidth);
		if (ItemGroups.addGroup("adjust") == 0) {
			int x = (screenWidth - adjustPanelWidth / 2) / 2;
			int y = Painter.contentY + adjustPanelHeight + 5;
			int spacing = (Painter.viewHeight / 2 - 10 - panelHeight - lineHeight * 2) / 3;
			ItemGroups.addPositionedItem("adjust", buttons[0], x, y + spacing);
			ItemGroups.addPositionedItem("adjust", buttons[1], x, y + spacing * 2 + lineHeight);
			ItemGroups.addPositionedItem("adjust", buttons[2], Painter.panelLeft + Painter.viewWidth - 5 - buttonWidth, Painter.panelTop + Painter.panelHeight - 5 - panelHeight);
		}
	}

	static void setFlag(int value) {
		selectedIndex2 = value;
	}

	public static void handleResult(String alias) {
		byte value = DataStore.readByte2(alias);
		if (value == 0) {
			lastValue = DataStore.readLong2(alias);
			ScriptData.load(alias);
			Painter.setDirty(false);
		}
		Painter.setDirty(false);
		if (value == 0) {
			if (commandFlag == 1) {
				screenMode = 10;
				initLayout();
			} else if (commandFlag == 0) {
				if (ScriptData.findIndexByKey(expedId) >= 0) {
					expedStep = 11;
					setupAdjustPanel();
				} else {
					screenMode = 10;
					initLayout();
				}
			} else if (commandFlag == 2) {
				Painter.setDirty(false);
				MilitaryScreen.initScreen();
			} else if (commandFlag == 3) {
				Painter.setDirty(false);
				MilitaryScreen.initScreen();
			} else if (commandFlag == 4) {
				loadAction = 3;
				sendCollect();
			} else if (commandFlag == 5) {
				loadAction = 3;
				sendCollect();
			} else if (commandFlag == 6) {
				StatePanel.setState(6);
			}
		} else {
			setTextField(value, "");
		}
	}

	static boolean containsId(long key) {
		boolean index = false;
		for (int i = 0; i < PageDataStore.getIds().length; i++) {
			if (key == PageDataStore.getIds()[i]) {
				index = true;
				break;
			}
		}
		return index;
	}

	public static int getCount() {
		int doExit = 1;
		String lastId = ItemGroups.moveSelection("adjust", 3);
		if (ScriptSystem.hasState(262144)) {
			Painter.clearInput();
			ItemGroups.setSelectedIndex("adjust", ItemGroups.getFreeItemSlot("adjust") - 1);
			ScriptSystem.resetCounters();
		} else if (ScriptSystem.hasState(32)) {
			Painter.clearInput();
			ItemGroups.setSelectedIndex("adjust", 1);
			ScriptSystem.resetCounters();
		}
		if (lastId.endsWith("2")) {
			byte command = ItemGroups.getSelectedIndex("adjust");
			if (command == 0) {
				return 0;
			} else if (command == 1) { // cancel
				return doExit;
			} else if (command == 2) { // back
				if (expedType != 100 && expedType != 101) {
					ItemGroups.removeGroup("adjust", true);
					return -100;
				}
				ChoiceMenu.close();
				return -100;
			}
			ScriptSystem.resetCounters();
		}
		return -1;
	}

	static void drawAttack(int selectedIndex) {
		String btnString[] = {"", "", ""};
		ItemGroups.removeGroup("attack", true);
		CommandBuffer.addCommandWithText(btnString[0], 8, 2612, 2612, "", buttonWidth);
		CommandBuffer.addCommandWithText(btnString[1], 8, 2617, 2617, "", buttonWidth);
		CommandBuffer.addCommandWithText(btnString[2], 8, 2547, 2547, "", buttonWidth);
		if (ItemGroups.addGroup("attack") == 0) {
			short x = panelRect[0];
			int y = panelRect[1] + panelRect[3] + 3;
			int gap = (panelRect[2] - buttonWidth * 3 - 30 - 10) / 2;
			if (attackSlot == 0) {
				ItemGroups.addPositionedItem("attack", btnString[0], x, y);
				ItemGroups.addPositionedItem("attack", btnString[1], buttonWidth + x, y);
			}
			ItemGroups.addPositionedItem("attack", btnString[2], x + (gap * 2 + 30 + buttonWidth * 2), y);
		}
		ItemGroups.setSelectedIndex("attack", selectedIndex);
	}

	public static void requestGiveUpResource(long key) {
		DataStore.openOutput("reqGiveUpResource");
		DataStore.writeLong2("reqGiveUpResource", key);
		byte data[] = DataStore.getOutputBytes("reqGiveUpResource");
		DataStore.closeOutput("reqGiveUpResource");
		PacketBuffer.addPacket((short) 5494, data);
	}

	public static void applyResult(String alias) {
		DataStore.readByte2(alias);
		ScriptData.load(alias);
		Painter.setDirty(false);
	}

	public static void drawAdjustDialog() {
		Palette.select((short) 2819);
		int PANEL_Y = Painter.panelLeft + 5;
		int yOffset = Painter.contentY + 5;
		Painter.drawFrame(5, PANEL_Y, yOffset, adjustPanelWidth, Painter.viewHeight - panelHeight - 15);
		ScriptGraphics.setColor(13421772);
		String TEXT = TextLoader.getText(595, "", (String[][]) null);
		ScriptGraphics.getWrappedTextHeight(TEXT, PANEL_Y + 5, yOffset + 5, PANEL_Y, yOffset, adjustPanelWidth - 10, adjustPanelHeight);
		ItemGroups.drawGroup("adjust", true, false);
		if (Platform2.getPlatformState() == 0 && ClientMode.getStatusCode() == 0) {
			Painter.drawImage(9, 1, -1, ItemGroups.getItemX("adjust", "adjustgene"), ItemGroups.getItemY("adjust", "adjustgene") + Painter.getIconSize(22) - Painter.getIconHeight(9), true);
		}
	}

	public static void setPendingCount(int count) {
		pendingCount3 = count;
	}

	public static void requestCityAttReward(long id) {
		DataStore.openOutput("reqCityAttAword");
		DataStore.writeLong2("reqCityAttAword", id);
		byte data[] = DataStore.getOutputBytes("reqCityAttAword");
		DataStore.closeOutput("reqCityAttAword");
		PacketBuffer.addPacket((short) 4892, data);
	}

	public static void parseData(String data) {
		parseGameData(data);
	}

	/**
	 * Returns the chosen general's id, the id offset as -(id + 100) when that general
	 * is not available, -10 when the dialog was left, or -1 while nothing is chosen.
	 */
	public static long pollSelection() {
		long KEY = -1;
		boolean key;
		int INDEX;
		int inputState = Painter.getInputState();
		if (inputState == 0) {
			INDEX = ListManager.updateInput("adjust", adjustState == 0 ? 3 : 2);
			if (ListManager.getItemCount("adjust") == 0 && adjustState == 0) {
				adjustState = 1;
				key = false;
			} else if (INDEX == ListManager.getItemCount("adjust") && adjustState == 0) {
				adjustState = 1;
				ScriptSystem.resetCounters();
				key = false;
			} else if (INDEX <= -100) {
				adjustState = 0;
				key = false;
			} else if (INDEX >= 10000) {
				adjustState = 0;
				key = true;
			} else {
				key = false;
			}
			inputState = Painter.getInputState();
			if (inputState == 0) {
				if (ItemGroups.getSelectedIndex("adjust") == 0 && (ScriptSystem.hasState(1) || ScriptSystem.hasFlag(1))) {
					adjustState = 0;
					ScriptSystem.resetCounters();
				}
				if (ScriptSystem.hasState(262144)) {
					adjustState = 1;
					Painter.clearInput();
					ItemGroups.setSelectedIndex("adjust", ItemGroups.getFreeItemSlot("adjust") - 1);
					ScriptSystem.resetCounters();
				}
				String id = ItemGroups.moveSelection("adjust", adjustState == 1 ? 3 : 2);
				if (id.endsWith("2")) {
					key = true;
				} else if (id.endsWith("1")) {
					adjustState = 1;
				}
			}
		} else {
			key = false;
		}
		if (inputState == 2 || key) {
			if (adjustState == 0) {
				INDEX = ListManager.getCursor("adjust");
				KEY = activeFlags[INDEX] <= 0 ? -(PageDataStore.getValidIds()[INDEX] + 100L) : PageDataStore.getValidIds()[INDEX];
			} else if (adjustState == 1) {
				ItemGroups.removeGroup("adjust", true);
				KEY = -10L;
			}
		}
		return KEY;
	}

	public static void setTargetMode(int value) {
		fiefTier = value;
	}

	public static void parseGameData(String alias) {
		int i;
		byte value;
		value = DataStore.readByte2(alias);
		commanderIds = new long[value];
		commanderTypes = new byte[value];
		commanderNames = new String[value];
		commanderY = new short[value];
		commanderX = new short[value];
		mailReadFlags = new byte[value];
		mailKinds = new byte[value];
		mailLevels = new byte[value];
		capacityListA = new int[value];
		mailRewards = new int[value];
		mailTimesRaw = new int[value];
		mailCounts = new int[value];
		armyTotals = new int[value];
		armyReserves = new int[value];
		armyBases = new int[value];
		armyExtras = new int[value];
		armyIconsA = new short[value];
		armyIconsB = new short[value];
		armyNames = new String[value];
		armyKinds = new byte[value];
		armyLabels = new String[value];
		armyStatuses = new String[value];
		armyFlags = new byte[value];
		armyTable = new short[value][];
		armyTimes = new long[value][];
		for (i = 0; i < value; i++) {
			commanderIds[i] = DataStore.readLong2(alias);
			commanderTypes[i] = DataStore.readByte2(alias);
			commanderNames[i] = DataStore.readUTF2(alias);
			commanderX[i] = DataStore.readShort2(alias);
			commanderY[i] = DataStore.readShort2(alias);
			mailReadFlags[i] = DataStore.readByte2(alias);
			mailKinds[i] = DataStore.readByte2(alias);
			mailLevels[i] = DataStore.readByte2(alias);
			capacityListA[i] = DataStore.readInt2(alias);
			mailRewards[i] = DataStore.readInt2(alias);
			mailTimesRaw[i] = DataStore.readInt2(alias);
			mailCounts[i] = DataStore.readInt2(alias);
			armyTotals[i] = DataStore.readInt2(alias);
			armyReserves[i] = DataStore.readInt2(alias);
			armyExtras[i] = DataStore.readInt2(alias);
			armyBases[i] = DataStore.readInt2(alias);
			armyIconsB[i] = DataStore.readShort2(alias);
			armyIconsA[i] = DataStore.readShort2(alias);
			armyNames[i] = DataStore.readUTF2(alias);
			armyKinds[i] = DataStore.readByte2(alias);
			armyLabels[i] = DataStore.readUTF2(alias);
			armyStatuses[i] = DataStore.readUTF2(alias);
			DataStore.readShort2(alias);
			DataStore.readLong2(alias);
			armyFlags[i] = DataStore.readByte2(alias);
			armyTable[i] = new short[2];
			armyTable[i][0] = DataStore.readByte2(alias);
			armyTable[i][1] = DataStore.readByte2(alias);
			armyTimes[i] = new long[3];
			armyTimes[i][0] = DataStore.readLong2(alias);
			armyTimes[i][1] = DataStore.readLong2(alias);
			armyTimes[i][2] = DataStore.readLong2(alias);
		}
		value = DataStore.readByte2(alias);
		alliedIds = new long[value];
		alliedNames = new String[value];
		alliedTitles = new String[value];
		baseOwnersB = new String[value];
		alliedLevels = new byte[value];
		alliedTitleLevels = new byte[value];
		expedLocked = new byte[value];
		baseFlagsB = new byte[value];
		alliedWalls = new String[value];
		baseXB = new short[value];
		baseYB = new short[value];
		for (i = 0; i < value; i++) {
			alliedIds[i] = DataStore.readLong2(alias);
			alliedNames[i] = DataStore.readUTF2(alias);
			alliedTitles[i] = DataStore.readUTF2(alias);
			alliedTitleLevels[i] = DataStore.readByte2(alias);
			baseOwnersB[i] = DataStore.readUTF2(alias);
			alliedLevels[i] = DataStore.readByte2(alias);
			baseFlagsB[i] = DataStore.readByte2(alias);
			// a flag of 100 or more also marks the entry as locked
			if (baseFlagsB[i] >= 100) {
				baseFlagsB[i] = (byte) (baseFlagsB[i] - 100);
				expedLocked[i] = 1;
			}
			alliedWalls[i] = DataStore.readUTF2(alias);
			baseXB[i] = DataStore.readShort2(alias);
			baseYB[i] = DataStore.readShort2(alias);
		}
		value = DataStore.readByte2(alias);
		buildIds2 = new long[value];
		buildNames = new String[value];
		buildTypes2 = new byte[value];
		buildX = new short[value];
		buildY = new short[value];
		buildTitles = new String[value];
		buildDescs = new String[value];
		buildCostA = new int[value];
		buildCostB = new int[value];
		buildSubA = new byte[value][];
		buildSubB = new byte[value][];
		buildSubNames = new String[value][];
		buildSubTypes = new byte[value][];
		buildSubLevels = new byte[value][];
		buildSubFlags = new byte[value][];
		buildSubValues = new int[value][];
		for (i = 0; i < value; i++) {
			buildIds2[i] = DataStore.readLong2(alias);
			buildNames[i] = DataStore.readUTF2(alias);
			buildTypes2[i] = DataStore.readByte2(alias);
			buildX[i] = DataStore.readShort2(alias);
			buildY[i] = DataStore.readShort2(alias);
			if (DataStore.readByte2(alias) == 0) {
				buildTitles[i] = DataStore.readUTF2(alias);
				buildDescs[i] = DataStore.readUTF2(alias);
			}
			buildCostA[i] = DataStore.readInt2(alias);
			buildCostB[i] = DataStore.readInt2(alias);
			byte length = DataStore.readByte2(alias);
			buildSubA[i] = new byte[length];
			buildSubB[i] = new byte[length];
			int j = 0;
			for (; j < length; j++) {
				buildSubA[i][j] = DataStore.readByte2(alias);
				buildSubB[i][j] = DataStore.readByte2(alias);
			}
			byte SIZE = DataStore.readByte2(alias);
			buildSubNames[i] = new String[SIZE];
			buildSubTypes[i] = new byte[SIZE];
			buildSubLevels[i] = new byte[SIZE];
			buildSubFlags[i] = new byte[SIZE];
			buildSubValues[i] = new int[SIZE];
			j = 0;
			for (; j < SIZE; j++) {
				buildSubNames[i][j] = DataStore.readUTF2(alias);
				buildSubTypes[i][j] = DataStore.readByte2(alias);
				buildSubLevels[i][j] = DataStore.readByte2(alias);
				buildSubFlags[i][j] = DataStore.readByte2(alias);
				buildSubValues[i][j] = DataStore.readInt2(alias);
			}
		}
		if (initState == 0) {
			if (captureStep2 == 3) {
				actionParam = alliedNames.length;
				updateCountryList();
			}
		} else if (initState == 1) {
			if (attackSlot == 2) {
				cityCount = commanderIds.length;
				refreshAttackList();
			}
		} else if (initState == 2) {
			if (dataMode == 4) {
				totalCount = alliedNames.length + commanderIds.length + buildIds2.length;
				prepareSlots();
			}
		} else if (initState == 3) {
			if (dataMode == 4) {
				totalCount = alliedNames.length + commanderIds.length;
				prepareSlots();
			}
		} else if (initState == 4) {
			BattleLauncher.launch(commanderIds, commanderNames, commanderX, commanderY);
			BattleLauncher.start();
		}
	}
}
