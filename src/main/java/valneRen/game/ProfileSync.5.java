package valneRen.game;

import scriptAPI.api.DataStore;
import scriptAPI.api.ScriptGraphics;
import scriptAPI.api.ScriptResourceApi;
import scriptAPI.api.ScriptUtil;
import valneRen.data.BuildingTable;
import valneRen.data.GeneralCache;
import valneRen.data.SlotTable;
import valneRen.data.TextLoader;
import valneRen.data.UnitStats;
import valneRen.game.comUI.CommandBuffer;
import valneRen.game.comUI.ItemGroups;
import valneRen.game.comUI.ListManager;
import valneRen.game.comUI.PanelManager;
import valneRen.net.PacketBuffer;

// Drives the general-officer screens: the training panel, info and tooltip popups,
// and the packets sent for general actions.
public class ProfileSync {

	// --- static fields & constants ---
	static byte pendingAction;
	static final byte CODE_4 = 0x4;
	static final byte CODE_5 = 0x5;
	static final byte CODE_6 = 0x6;
	static final byte KIND_TRAIN = 0xa;
	static final byte ACTION_CONFIRM = 0xb;
	static short[] activeRect;
	static short[] footerRect;
	static byte generalTab;
	static int selectedIndex2;
	static int mode;
	static int busyState;
	static short infoY;
	public static boolean trainingActive;
	public static short configShort;
	public static byte activeState;
	static int listCount;
	static int[] rectA;
	static int[] rectB;
	static byte cyIndex;
	static long[] cityTimes;
	public static long checkSkillCost;
	public static boolean checkRunning;
	static byte flagByteL;
	static byte cityKind;
	public static long[] generalIds;
	static String[] generalNames3;
	static short[] costs;
	static String[] generalTitles;
	static int[] generalLevels;
	static final int screenWidth = ScriptUtil.getScreenWidth();
	static final int screenHeight = ScriptUtil.getScreenHeight();
	static final int lineHeight = ScriptGraphics.getLineHeight();
	static int unitSize = screenWidth * 3 / 240;
	static int rowGap = (screenHeight * 3 / 320);
	static int panelWidth2 = 0;
	static int panelHeight2 = 0;
	static int buttonHeight = TipDialog.getFrameWidth(8);
	static int buttonWidth = (unitSize * 2) + 40;
	static short generalIconId = 0x84e;
	public static boolean dirty = false;
	static String responseKey = "responsing";
	static String tabKey = "generalTabName";
	static short[] outerBounds = new short[4];
	static short[] panelRect = new short[4];
	static byte listMode2 = 0;
	static String selectedId = "0";
	static final int[] columnOrder = {};

	private static final int[] tierColors = {};

	private static int[] itemColors = {};

	public static void drawTraining() {

		if (trainingActive) {
			TipDialog.drawTipDialog();

		} else {

			BattleScreen.showNoticeById((short) 2904);
			int panelX = TipDialog.panelX + 5;
			int panelY = TipDialog.closeButtonY + 5;

			int id1 = GeneralCache.indexOfEntry(0, generalIds[selectedIndex2]);

			TipDialog.drawPanel(5, panelX, panelY, panelWidth2, panelHeight2);

			TipDialog.drawTextAt(generalNames3[selectedIndex2] + "(" + TextLoader.getText(2267, "", new String[][] { { "", "" + generalLevels[selectedIndex2] } })
					+ ")", panelX + 5, panelY + 5, 0, 16383799);

			panelY += lineHeight;
			String str = TextLoader.getText(1805, "", null) + "";

			TipDialog.drawTextAt(str, panelX + 5, panelY + 5, 0, 3328089);
			TipDialog.drawTextAt(TipDialog.formatDuration(GeneralCache.getRemainingZ(0, id1) / 1000L), panelX + 5 + ScriptGraphics.getTextWidth(str), panelY + 5, 0, 8321219);
			panelY += lineHeight;

			ItemGroups.drawGroup("trainning", true, false);

		}

	}

	static void showTrainPanel() {
		String[] btns = new String[] { "", "", "", };

		ItemGroups.removeGroup("train", true);
		int groupY = TipDialog.panelY + TipDialog.panelHeight - 5 - buttonHeight;

		CommandBuffer.addCommandWithText(btns[0], 8, 2570, 2570, "", buttonWidth);
		CommandBuffer.addCommandWithText(btns[1], 8, 2547, 2547, "", buttonWidth);

		if (ItemGroups.addGroup("train") == 0) {
			ItemGroups.addPositionedItem("train", btns[0], TipDialog.panelX + 5, groupY);

			ItemGroups.addPositionedItem("train", btns[1], TipDialog.panelX + TipDialog.panelWidth - 5 - buttonWidth, groupY);
		}

		panelWidth2 = TipDialog.panelWidth - 10;
		panelHeight2 = TipDialog.bottomY - 15 - buttonHeight;

		PanelManager.removePanel("infopanel_train");
		PanelManager.addPanel("infopanel_train", new short[] {});
		String str = TextLoader.getText(1293, "", new String[][] { { "", "" }, { "", "" }, { "", "" }, });
		String base = TextLoader.getText(1292, "", null);
		int subHeight = TipDialog.measureTextHeight(str, panelWidth2 - 10) + (lineHeight * 5);

		PanelManager.setRange("infopanel_train", panelWidth2 - 10, subHeight);
		listMode2 = 1;
		listCount = 5;
		selectedId = "5";
		rectA = new int[] {};

		rectB = new int[] { TipDialog.panelX + 10 + (ScriptGraphics.getTextWidth(base) * 2) + (unitSize * 2),
				TipDialog.closeButtonY + 10 + (ScriptGraphics.getLineHeight() * 3) + (3) - (ScriptResourceApi.getImageHeight(1879, 0) / 2),
				ScriptResourceApi.getImageWidth(1879, 0) * 3, ScriptResourceApi.getImageHeight(1879, 0) * 2 };

		CommandBuffer.addCommand(btns[2], rectB[0] - (rectA[0] + rectB[2]), rectB[3]);
		ItemGroups.addPositionedItem("train", btns[2], rectA[0] + rectA[2], rectA[1]);

	}

	// Returns the index of the group that holds the flattened position target, or -1.
	static int findFlatIndex(int target, short[][][] tables) {
		int count = 0;
		int result = -1;

		for (int i = 0; i < tables.length; i++) {
			for (int j = 0; j < tables[i].length; j++) {
				result = ((count == target) ? i : result);
				++count;
			}

			if (result >= 0) {
				break;
			}
		}

		return result;
	}

	public static int getTierColor(long itemId) {
		int tier = UnitStats.getLevel(itemId);

		if (tier < 0) {
			tier = 0;
		}

		tier = tier >= UnitStats.rankNames.length ? UnitStats.rankNames.length - 1 : tier;

		return tierColors[tier];
	}

	static String parseTabName(String itemName) {
		responseKey = "";

		String tabId = ItemGroups.moveSelection(itemName, 3);

		if (tabId.endsWith("2")) {
			tabId = tabId.substring(0, tabId.length() - 1);
		} else if (tabId.endsWith("1")) {
			responseKey = tabId;
		} else {
			tabId = "";
		}

		return tabId;
	}

	static void refreshGeneral() {
		int id1 = GeneralCache.indexOfEntry(cityKind, generalIds[selectedIndex2]);

		if (GeneralCache.getSlotAh(cityKind, id1) == 3) {
			BattleScreen.flushPending = true;
			onGeneralLoaded(generalIds[selectedIndex2], 0);
			pendingAction = 26;
		} else {
			TipDialog.openMenu(menuLabels, menuBounds, unitSize);
			pendingAction = 0;

			openPageDialog(0);
		}

		dirty = false;

		BattleScreen.setBgmEnabled(false);
	}

	static void initLayout(byte type) {
		loadPageData(type);

		rowGap = (screenHeight * 3 / 240);

		selectedIndex2 = 0;
		mode = 0;

		if (BattleView.panelRect == null) {
			int panelH = screenHeight;
			int panelW = screenWidth - 20;

			panelW = panelW < 240 ? 240 : panelW;
			BattleView.panelBounds = new short[] { (short) ((screenWidth - panelW) / 2), (short) ((screenHeight - panelH) / 2), (short) panelW, (short) panelH };
			BattleView.frameBounds = new short[] { (short) (BattleView.panelBounds[0] + 10), (short) (BattleView.panelBounds[1] + 35), (short) (BattleView.panelBounds[2] - 20),
					(short) (BattleView.panelBounds[3] - 70) };

			BattleView.panelRect = new short[] { (short) (BattleView.frameBounds[0] + 5), (short) (BattleView.frameBounds[1] + BattleView.defaultTipFlag + 5),
					(short) (BattleView.frameBounds[2] - 10), (short) (BattleView.frameBounds[3] - BattleView.defaultTipFlag - 10) };

		}

		activeRect = BattleView.panelRect;

		ListManager.removeList(tabKey);

		if (ListManager.addList(tabKey, activeRect) == 0) {
			for (int i = 0; i < generalIds.length; ++i) {
				ListManager.appendItem(tabKey, 60);
			}
		}

		ListManager.getStats(tabKey)[3] -= TipDialog.getFrameWidth(8);
		short btnW = 80;
		short btnH = (short) TipDialog.getFrameWidth(8);

		footerRect = new short[] { (short) (BattleView.frameBounds[0] + BattleView.frameBounds[2] - btnW - 2),
				(short) (BattleView.frameBounds[1] + BattleView.frameBounds[3] - (rowGap) - btnH), btnW, btnH };

	}

	public static void showGeneralInfo(int panelType) {
		String[] btns = new String[] { "", "", };

		panelWidth2 = TipDialog.panelWidth - 10;
		panelHeight2 = TipDialog.bottomY - 15 - buttonHeight;

		ItemGroups.removeGroup("comGeneral", true);

		CommandBuffer.addCommandWithText(btns[0], 8, 0xa1d, 0xa1d, "", buttonWidth);

		CommandBuffer.addCommandWithText(btns[1], 8, 2547, 2547, "", buttonWidth);

		if (ItemGroups.addGroup("comGeneral") == 0) {
			int groupY = TipDialog.panelY + TipDialog.panelHeight - 5 - buttonHeight;

			if (panelType == 1) {
				ItemGroups.addPositionedItem("comGeneral", btns[0], TipDialog.panelX + 5, groupY);
			}

			ItemGroups.addPositionedItem("comGeneral", btns[1], TipDialog.panelX + TipDialog.panelWidth - 5 - buttonWidth, groupY);
		}

		PanelManager.removePanel("comGeneral");
		PanelManager.addPanel("comGeneral", new short[] { (short) (TipDialog.panelX + 5), (short) (TipDialog.closeButtonY + 5),
				(short) panelWidth2, (short) panelHeight2 });

		int imgH = ScriptResourceApi.getImageHeight(configShort, 0);

		String generalInfo = TextLoader.getText(1218, "", null);
		int subHeight = TipDialog.measureTextHeight(generalInfo, panelWidth2 - 20) + (imgH + 5 + (lineHeight * 7));

		PanelManager.setRange("comGeneral", panelWidth2, subHeight);
		generalTab = 1;

	}

	public static void showInfoPanel(int msgId, int selectedIndex) {
		String[] labels = new String[] { "", "", "", "", "", "", };

		ItemGroups.removeGroup("Infopanel_State", false);

		int groupX = panelRect[0] + panelRect[2] - ((unitSize * 2) + 40) - 5;
		if ((busyState == 1 || busyState == 2) || busyState == 7) {
			infoY = (short) (panelRect[1] + 5 - msgId);

			if (ItemGroups.addGroup("Infopanel_State") == 0) {
				ItemGroups.addPositionedItem("Infopanel_State", labels[3], groupX, infoY);

				ItemGroups.addPositionedItem("Infopanel_State", labels[0], groupX, infoY + (BattleScreen.lineSpacing * 2));

				ItemGroups.addPositionedItem("Infopanel_State", labels[1], groupX, infoY + (BattleScreen.lineSpacing * 3));

				ItemGroups.addPositionedItem("Infopanel_State", labels[2], groupX, infoY + (BattleScreen.lineSpacing * 4));

				if (GeneralCache.getRemainingTime(GeneralCache.indexOfEntry(cityKind, generalIds[selectedIndex2])) > 0) {
					ItemGroups.addPositionedItem("Infopanel_State", labels[5], groupX, infoY + (BattleScreen.lineSpacing * 5));
				} else {
					ItemGroups.addPositionedItem("Infopanel_State", labels[4], groupX, infoY + (BattleScreen.lineSpacing * 5));
				}

			}

		} else {
			infoY = (short) (panelRect[1] + 5 + (BattleScreen.lineSpacing * 2) - msgId);

			if (BattleScreen.screenHeight <= 240) {
				infoY -= 5;
			}

			if (ItemGroups.addGroup("Infopanel_State") == 0) {
				ItemGroups.addPositionedItem("Infopanel_State", labels[0], groupX, infoY);

				ItemGroups.addPositionedItem("Infopanel_State", labels[1], groupX, infoY + (BattleScreen.lineSpacing * 1));

				ItemGroups.addPositionedItem("Infopanel_State", labels[2], groupX, infoY + (BattleScreen.lineSpacing * 2));

				if (GeneralCache.getRemainingTime(GeneralCache.indexOfEntry(cityKind, generalIds[selectedIndex2])) > 0) {
					ItemGroups.addPositionedItem("Infopanel_State", labels[5], groupX, infoY + (BattleScreen.lineSpacing * 3));
				} else {
					ItemGroups.addPositionedItem("Infopanel_State", labels[4], groupX, infoY + (BattleScreen.lineSpacing * 3));
				}

			}

		}

		ItemGroups.setSelectedIndex("Infopanel_State", selectedIndex);
	}

	static void drawGeneralItem(int index, int x, int y, int width, int height) {
		TipDialog.drawPanel(5, x, y, width, height);
		boolean selected = (index == selectedIndex2) && (mode == 0) && (BattleView.activeState == 1);
		int textX = x + unitSize;
		int iconY = (height - ScriptResourceApi.getImageHeight(generalIconId, 0)) / 2 + y;

		int textY = y;
		ScriptResourceApi.drawImage(TipDialog.getArrowIcon(costs[index], 0), textX, iconY, 0);

		textX = ScriptResourceApi.getImageWidth(generalIconId, 0) + x + unitSize * 2;
		int id1 = GeneralCache.indexOfEntry(cityKind, generalIds[index]);

		if (id1 != -1) {
			ScriptGraphics.setColor(itemColors[GeneralCache.getSlotAe(cityKind, id1)]);
		}

		ScriptGraphics.drawText(generalNames3[index], textX, textY, 0);
		ScriptGraphics.setColor(selected ? 13421772 : BattleScreen.paletteColors[2]);

		if (id1 == -1) {
			initLayout((byte) 0);
		} else {
			String title = "(" + generalTitles[index] + " " + TextLoader.getText(2267, "", new String[][] { { "", "" + generalLevels[index] } }) + ")";

			if (GeneralCache.getSlotAh(0, id1) == 3) {
				ScriptGraphics.drawText(title, textX + ScriptGraphics.getTextWidth(generalNames3[index]) + unitSize, textY, 0);
				ScriptGraphics.drawText(TextLoader.getText(1208, "", new String[][] { { "", GeneralCache.getNameByKey(generalIds[index]) } }),
						textX, textY + (height / 2), 0);

			} else {

				if (GeneralCache.getSlotAh(0, id1) == 9) {
					ScriptGraphics.drawText(title, textX + ScriptGraphics.getTextWidth(generalNames3[index]) + unitSize, textY, 0);

					ScriptGraphics.setColor(0xff0000);
					String state = stateLabels[GeneralCache.getSlotAh(0, id1)];
					int stateX = textX + ScriptGraphics.getTextWidth(generalNames3[index]);

					ScriptGraphics.drawText(state, stateX + ScriptGraphics.getTextWidth(title) + unitSize, textY, 0);

				} else {
					ScriptGraphics.drawText(title + stateLabels[GeneralCache.getSlotAh(0, id1)],
							textX + ScriptGraphics.getTextWidth(generalNames3[index]) + unitSize, textY, 0);
				}

				textY += 20;

				ScriptGraphics.setColor(selected ? 3328089 : BattleScreen.paletteColors[2]);

				SlotTable.getExtra(GeneralCache.getKeyR(cityKind, id1));

				int buildIdx = SlotTable.findTagByValue(generalIds[index]);
				String cityState = buildIdx < 0 ? TextLoader.getText(30, "", null)
						: SlotTable.getExtra(GeneralCache.getKeyR(cityKind, id1)) + "/" + GeneralCache.getSlotH(cityKind, id1) + "("
								+ BuildingTable.getName(buildIdx) + ")";

				ScriptResourceApi.drawImage(2008, textX, textY + (lineHeight - ScriptResourceApi.getImageHeight(2008, 0)) / 2, 0);

				ScriptGraphics.drawText(cityState, textX + (ScriptResourceApi.getImageWidth(2008, 0)) + unitSize, textY, 0);

				textY += 16;

				ScriptResourceApi.drawImage(2007, textX, textY + (lineHeight - ScriptResourceApi.getImageHeight(2007, 0)) / 2, 0);

				ScriptGraphics.drawText(GeneralCache.getSlotD(cityKind, id1) + "/" + GeneralCache.getSlotE(cityKind, id1),
						textX + (ScriptResourceApi.getImageWidth(2013, 0)) + unitSize, textY, 0);

				if (buildIdx >= 0) {
					short icon = TipDialog.getArrowIcon(BuildingTable.getImageId(buildIdx), 1);

					ScriptResourceApi.drawImage(icon, x + width - 5 - (ScriptResourceApi.getImageWidth(icon, 0)),
							y + height - 5 - ScriptResourceApi.getImageHeight(icon, 0), 0);
				} else {
					ScriptResourceApi.drawImage(2125, x + width - 5 - (ScriptResourceApi.getImageWidth(2125, 0)),
							y + height - 5 - ScriptResourceApi.getImageHeight(2125, 0), 0);
				}

			}

			if (selected) {
				TipDialog.drawPanel(3, x - 1, y - 3, width + 2, height + 6);
			}

		}

	}

	static void drawTooltip(int x, int y, int width, int height, String text) {
		int textHeight = TipDialog.measureTextHeight(text, width - 10);

		height = textHeight > height - 10 ? textHeight + 10 : height;

		if (x + width > screenWidth) {
			x -= width;
			x = x < 0 ? (screenWidth - width) / 2 : x;
		}

		if (y + height > screenHeight) {
			y -= height;
			y = y < 0 ? (screenHeight - height) / 2 : y;
			x -= width;
			x = x < 0 ? (screenWidth - width) / 2 : x;
		}

		if (advanceBar(x, y, width, height, width / 5, height / 5, 30)) {

			int labelX = x + 5;
			int labelY = y + 5;

			TipDialog.drawShadowText(text, labelX, labelY, labelX, labelY, width - 10, height - 10, 8321219, 0);

		}

	}

	static void drawSkillPopup(int x, int y, String skillName, int skillId, String text, int level, String buildingData, int targetIndex) {
		int width = ScriptGraphics.getTextWidth(TextLoader.getText(1813, "", null) + "" + TextLoader.getText(1217, "", null) + ")") + 50;
		int textHeight = text != null ? TipDialog.measureTextHeight(text, width - 10) : 0;
		short panelX = panelRect[0];
		int panelY = panelRect[1];
		short panelW = panelRect[2];
		short panelH = panelRect[3];

		int height = (lineHeight * 2) + 10 + textHeight;

		if (x + width > panelX + panelW) {
			x = panelX + panelW - width;
			x = x < panelX ? panelX : x;
		}

		if (y + height > panelY + panelH) {
			y = panelY + panelH - height;
			y = y < panelY ? panelY : y;
		}

		if (advanceBar(x, y, width, height, width / 5, height / 5, 30)) {

			int labelX = x + 5;
			int labelY = y + 5;

			if (skillName == null) {
				TipDialog.drawTextAt(TextLoader.getText(1351, "", null), labelX, labelY, 0, 8321219);

			} else if (skillName.equals("")) {
				TipDialog.drawTextAt(TextLoader.getText(1303, "", null), labelX, labelY, 0, 8321219);

			} else {
				int type = UnitStats.getLevel(cityTimes[columnOrder[cyIndex]]);

				type = type < 0 ? 0 : type;
				type = type >= UnitStats.rankNames.length ? UnitStats.rankNames.length - 1 : type;

				int[] colors = {};

				TipDialog.drawTextAt(skillName + "+" + skillId + "(" + TextLoader.getText(2267, "", new String[][] { { "", "" + level } }) + ")",
						labelX, labelY, 0, colors[type % 4]);

				String tag = "";

				if (targetIndex > 0) {
					for (int i = 0; i < targetIndex; ++i) {
						tag += "";
					}
				}

				TipDialog.drawTextAt(TextLoader.getText(1813, "", null) + ":" + tag + "(" + buildingData + ")", labelX, labelY + lineHeight, 0,
						colors[type % 4]);

				ScriptGraphics.getWrappedTextHeight(text, labelX, labelY + (lineHeight * 2), labelX, labelY, width - 5, height);
			}

		}

	}

	public static void selectGeneral(int tabNum, long pendingKey) {
		checkRunning = false;
		checkSkillCost = pendingKey;
		setGeneralId(tabNum);
	}

	public static void sendSkillCtrl(int index, long value, int flag) {
		DataStore.openOutput("reqGeneralSkillCtrl");
		DataStore.writeByte2("reqGeneralSkillCtrl", (byte) index);
		DataStore.writeLong2("reqGeneralSkillCtrl", value);
		DataStore.writeShort2("reqGeneralSkillCtrl", (short) flag);
		byte[] outData = DataStore.getOutputBytes("reqGeneralSkillCtrl");
		DataStore.closeOutput("reqGeneralSkillCtrl");
		PacketBuffer.addPacket((short) 4706, outData);
	}

	static void sendItemUse(int cmd, long value, int index, int qty) {
		DataStore.openOutput("generalItemUse");
		DataStore.writeLong2("generalItemUse", value);
		DataStore.writeShort2("generalItemUse", (short) index);
		DataStore.writeShort2("generalItemUse", (short) qty);
		byte[] outData = DataStore.getOutputBytes("generalItemUse");
		DataStore.closeOutput("generalItemUse");
		PacketBuffer.addPacket((short) cmd, outData);
	}

	public static void onGeneralLoaded(long generalKey, int index) {
		setSelectedGeneral(generalKey, index);
		initPrisonPage();
		activeState = 0;
		BattleScreen.flushPending = true;
	}

	static void sendAddPoint(long value, int index, int type) {
		DataStore.openOutput("generalAddPoint");
		DataStore.writeLong2("generalAddPoint", value);
		DataStore.writeShort2("generalAddPoint", (short) index);
		DataStore.writeByte2("generalAddPoint", (byte) type);
		byte[] outData = DataStore.getOutputBytes("generalAddPoint");
		DataStore.closeOutput("generalAddPoint");
		PacketBuffer.addPacket((short) 4642, outData);
	}

} // end of ProfileSync class
