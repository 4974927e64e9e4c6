package valneRen.game;

import scriptAPI.api.DataStore;
import scriptAPI.api.ScriptGraphics;
import scriptAPI.api.ScriptResourceApi;
import scriptAPI.api.ScriptSystem;
import valneRen.SceneManager;
import valneRen.data.CityTable;
import valneRen.data.GeneralCache;
import valneRen.data.PageDataStore;
import valneRen.data.Role;
import valneRen.data.RoleTable;
import valneRen.data.SlotTable;
import valneRen.data.TextLoader;
import valneRen.game.channel.ShareChannel;
import valneRen.game.comUI.ItemGroups;
import valneRen.game.comUI.PanelManager;

public class ProfileSync {
   static byte[] flags;
   static long fiefId;
   static byte currentPage;

   static final int lineHeight = ScriptGraphics.getLineHeight();
   public static long generalKey;
   static int cityId;

   static long reinforceMax;
   public static byte mode2;
   public static byte activeState;
   static byte listMode;

   static int selectedGeneral;

   static long channelTime;

   public static short panelX;
   public static short panelY;
   public static short panelWidth;
   public static short panelHeight;
   public static String panelTitle;

   public static long[] generalIds;
   static String[] generalNames2;
   static short[] costList;
   static byte[] entryKinds;
   static long[] entryTimes;
   static int entryCount;
   static byte flagByte;

   static byte pendingAction;
   static int busyState;
   static long[] idList;
   static int selectedIndex;
   static int soldierKind;
   static byte generalSide;
   public static boolean pageRefresh;
   static long[] cityTimes;

   static short[] labelIds;
   static short[] skillIds;
   public static final byte TAB_COUNT = 4;
   static final byte MENU_COUNT = 6;
   static String[] tipTexts;
   static boolean awaitingReply;

   static short[] recordHeader;
   static String[] recordNames;
   static short[] recordValues;
   static byte[] recordTypes;
   static short[] recordLevels;
   static short[] recordForce;
   static short[] recordIntellect;
   static short[] recordCommand;
   static short[] recordLoyalty;
   static short[] recordExtra;
   static int recordCount;
   static int visibleRecordCount;

   static int prisonWidth = 0;
   static int prisonHeight = 0;
   static int bottomMargin = TipDialog.scale(8);
   static short generalIconId = 2126;
   static String[] popupGroups = {"general_commmandlist_popup", "General_SURE_CANCEL", "General_AdvanceOneLoyal"};
   static short[] buttonIds = new short[4];

	/**
	 * Handles one frame of prisoner detail input. It returns 0 once the group is removed and -1
	 * while the page stays. While the tip is visible, input goes only to the tip.
	 */
	static int handlePrisonRescue() {
		if (TipDialog.visible) {
			if (TipDialog.pollTipAndClose() == 0) {
				TipDialog.setVisible(false);
			}

			return -1;
		} else {
			int mode = PanelManager.handlePanelInput("GeneralPrison", listMode == 0 ? 3 : 2);
			// List mode becomes 1 when the panel returns 2, or when rect entry 3 reaches entry 7.
			if (mode == 2 || PanelManager.getPanelRect("GeneralPrison")[3] >= PanelManager.getPanelRect("GeneralPrison")[7]) {
				listMode = 1;
				if (mode == 2) {
					ScriptSystem.updateCounters();
				}
			}

			// State 131072 jumps to the first item and 262144 to the last used slot. Counters are
			// reset so the jump is not repeated.
			if (ScriptSystem.hasState(131072)) {
				TipDialog.resetTimer();
				ItemGroups.setSelectedIndex("GeneralPrison", 0);
				ScriptSystem.resetCounters();
			} else if (ScriptSystem.hasState(262144)) {
				TipDialog.resetTimer();
				ItemGroups.setSelectedIndex("GeneralPrison", ItemGroups.getFreeItemSlot("GeneralPrison") - 1);
				ScriptSystem.resetCounters();
			}

			// Going up from the first item in mode 1 returns to list mode 0.
			if (listMode == 1 && ItemGroups.getSelectedIndex("GeneralPrison") == 0 && ScriptSystem.hasState(1)) {
				listMode = 0;
				ScriptSystem.resetCounters();
			}

			String key = ItemGroups.moveSelection("GeneralPrison", listMode == 1 ? 3 : 2);
			// A key ending in "2" is a confirmed item. The suffix is stripped before comparing
			// with the action keys.
			if (key.endsWith("2")) {
				String[] actionKeys = new String[]{"GeneralPrison_rescue", "GeneralPrison_giveup", "GeneralPrison_return", "GeneralPrison_purchase", "GeneralPrison_rescue_relieve"};
				String action = key.substring(0, key.length() - 1);
				int slot = GeneralCache.indexOfEntry(mode2, generalKey);
				if (action.equals(actionKeys[0])) {
					if (GeneralCache.getRemainingAp(slot) > 0) {
						// The remaining time is in milliseconds, so dividing by 1000 gives
						// seconds. For example, 90000 shows as 90 seconds.
						TipDialog.showTipWithType(TextLoader.getText(1230, "di_再次营救", (String[][]) null) + TipDialog.formatDuration((long)(GeneralCache.getRemainingAp(slot) / 1000)), 1);
						TipDialog.setVisible(true);
					} else {
						BattleView.sendPrisonerCtrl(1, generalKey);
						TipDialog.showStatusTip(TextLoader.getText(1231, "di_联网营救消耗", (String[][]) null));
					}
				} else {
					if (action.equals(actionKeys[1])) {
						// This confirmation tip is type 0 and is not made visible here, unlike the
						// type 1 notices.
						TipDialog.showTipWithType(TextLoader.getText(1232, "di_放弃被俘", (String[][]) null) + GeneralCache.getNameQ(mode2, slot), 0);
						activeState = 3;
					} else if (action.equals(actionKeys[2])) {
						ItemGroups.removeGroup("GeneralPrison", true);
						return 0;
					} else if (action.equals(actionKeys[3])) {
						// Persuading is refused when the fief's general count equals the role
						// maximum. Only after that is the cooldown checked.
						if (GeneralCache.findIdsByKey(fiefId, 0).length == Role.getRoleNumMax()) {
							TipDialog.showTipWithType(TextLoader.getText(1233, "di_提示将领上限", (String[][]) null), 1);
							TipDialog.setVisible(true);
						} else if (GeneralCache.getRemainingAo(slot) > 0) {
							TipDialog.showTipWithType(TextLoader.getText(1234, "di_再次劝降", (String[][]) null) + TipDialog.formatDuration((long)(GeneralCache.getRemainingAo(slot) / 1000)), 1);
							TipDialog.setVisible(true);
						} else {
							BattleView.sendPrisonerCtrl(0, generalKey);
							TipDialog.showStatusTip(TextLoader.getText(1235, "di_联网劝降消耗", (String[][]) null));
						}
					} else if (action.equals(actionKeys[4])) {
						TipDialog.showTipWithType(TextLoader.getText(2163, "re_放弃俘虏", new String[][]{{"将领名", "" + GeneralCache.getNameQ(mode2, slot)}}), 0);
						activeState = 5;
					}
				}
			}

			return -1;
		}
	}

	/**
	 * The reads must follow the stream layout: a flag, a message, a mode byte, the mode's own
	 * data, then roles. For a mode other than 0 or 1, nothing is read before the roles.
	 */
	public static void loadEvent(String key) {
		boolean flagSet = DataStore.readBoolean2(key);
		String message = DataStore.readUTF2(key);
		byte mode = DataStore.readByte2(key);
		if (mode == 0) {
			GeneralCache.loadSubEntries(key);
			GeneralCache.updateEntry(0, key);
		} else if (mode == 1) {
			GeneralCache.loadSlot(0, key);
		}

		RoleTable.loadRoles(key);
		cityTimes = GeneralCache.getSubEntries(channelTime);
		TipDialog.showTipWithType(message, 1);
		// The share dialog opens only when the flag is set and the text occurs after the first
		// character. A message that starts with it does not count.
		if (flagSet && message.indexOf("强化等级→20") > 0) {
			ShareChannel.openShareDialog(ShareChannel.extraTextD);
		}
	}

	static void drawPrisonInfo() {
		if (mode2 == 0) {
			ScreenState.setTitle((short) 3296);
		} else {
			ScreenState.setTitle((short) 3289);
		}

		TipDialog.drawFrame(5, TipDialog.contentX + 5, TipDialog.contentY + 5, prisonWidth, prisonHeight);
		ItemGroups.drawGroup("GeneralPrison", true, false);
		int x = TipDialog.contentX + 10;
		int y = TipDialog.contentY + 10;
		PanelManager.drawScrollBar("GeneralPrison", prisonWidth + x - 10, y, prisonHeight - 6);
		int[] clip = ScriptGraphics.getClip();
		// The previous clip is saved above and restored at the end. Every drawing step in between
		// is limited to the panel's inner area.
		ScriptGraphics.setClip(x, y - 3, prisonWidth, prisonHeight - 10);
		// scrolled top of the content
		int top = y - PanelManager.getPanelRect("GeneralPrison")[5];
		int slot = GeneralCache.indexOfEntry(mode2, generalKey);
		short icon = TipDialog.getIconImage(GeneralCache.getIconId(mode2, slot), 0);
		int iconHeight = ScriptResourceApi.getImageHeight(icon, 0);
		int iconWidth = ScriptResourceApi.getImageWidth(icon, 0);
		// Centres the icon in a three-line band. For example, lineHeight 20 and iconHeight 40 put
		// it 10 pixels below the scrolled top.
		ScriptResourceApi.drawImage(icon, x, (lineHeight * 3 - iconHeight) / 2 + top, 0);
		String fiefLabel = TextLoader.getText(1984, "di_\u6807\u9898\u5c01\u5730", (String[][]) null) + ":";
		String cityLabel = TextLoader.getText(2171, "di_\u6240\u5728\u57ce", (String[][]) null) + ":";
		String expLabel = TextLoader.getText(1236, "di_\u7ecf\u9a8c", (String[][]) null);
		String loyaltyLabel = TextLoader.getText(1237, "di_\u5fe0\u8bda\u5ea6", (String[][]) null);
		String growthLabel = TextLoader.getText(1238, "di_\u6210\u957f\u503c", (String[][]) null);
		String forceLabel = TextLoader.getText(1221, "di_\u6b66\u529b", (String[][]) null) + ":";
		String intellectLabel = TextLoader.getText(1222, "di_\u667a\u529b", (String[][]) null) + ":";
		String commandLabel = TextLoader.getText(1223, "di_\u7edf\u5e05", (String[][]) null) + ":";
		String persuadedLabel = TextLoader.getText(1239, "di_\u88ab\u529d\u6b21\u6570", (String[][]) null);
		String rescueLabel = TextLoader.getText(1240, "di_\u8425\u6551\u6b21\u6570", (String[][]) null);
		String rescueLeftLabel = TextLoader.getText(1241, "di_\u8425\u6551\u5269\u4f59", (String[][]) null);
		String persuadeLabel = TextLoader.getText(1244, "di_\u529d\u964d\u6b21\u6570", (String[][]) null);
		String lordLabel = TextLoader.getText(1242, "di_\u5c06\u9886\u541b\u4e3b", (String[][]) null);
		String persuadeLeftLabel = TextLoader.getText(1243, "di_\u529d\u964d\u5269\u4f59", (String[][]) null);
		String rescuedLabel = TextLoader.getText(1245, "di_\u88ab\u6551\u6b21\u6570", (String[][]) null);
		TipDialog.drawText(GeneralCache.getNameQ(mode2, slot) + "(" + TextLoader.getText(2267, "re_\u7b49\u7ea7",
				new String[][]{{"\u7b49\u7ea7", "" + GeneralCache.getLevel(mode2, slot)}}) + GeneralCache.getStatusText(mode2, slot)
				+ ")", x + iconWidth + 5, top, 0, 8321219);
		int fiefY = lineHeight + top;
		int cityLevel = PageDataStore.getCityLevel(cityId);
		if (mode2 == 0) {
			TipDialog.drawText(fiefLabel + GeneralCache.getFiefName(generalKey), x + iconWidth + 5, fiefY, 0, 6280918);
		} else {
			TipDialog.drawText(fiefLabel + PageDataStore.getCityName(cityId) + "("
					+ TextLoader.getText(2267, "re_\u7b49\u7ea7", new String[][]{{"\u7b49\u7ea7", "" + cityLevel}}) + ")",
					x + iconWidth + 5, fiefY, 0, 6280918);
		}

		long cityPosition = PageDataStore.getCityPosition(cityId);
		String regionName = CityTable.getName(cityPosition);
		// The substring needs a non-empty parent name, or it throws.
		String parentInitial = CityTable.getName(CityTable.getParent(cityPosition)).substring(0, 1);
		int cityY = fiefY + lineHeight;
		if (mode2 == 0) {
			TipDialog.drawText(cityLabel + GeneralCache.getCityName(generalKey) + "(" + parentInitial + "," + (int) GeneralCache.getPosition(generalKey)[0] + ","
					+ (int) GeneralCache.getPosition(generalKey)[1] + ")", x + iconWidth + 5, cityY, 0, 6280918);
		} else {
			TipDialog.drawText(cityLabel + regionName + "(" + parentInitial + " " + CityTable.getX(cityPosition) + ","
					+ CityTable.getY(cityPosition) + ")", x + iconWidth + 5, cityY, 0, 6280918);
		}

		int dividerY = cityY + lineHeight;
		ScriptResourceApi.drawImage(2524, x, dividerY, 0);
		int listY = dividerY + ScriptResourceApi.getImageHeight(2524, 0);
		if (mode2 == 0) {
			long cooldown = GeneralCache.getRemainingAp(slot) / 1000;
			String[] labels = {expLabel, loyaltyLabel, growthLabel, forceLabel, intellectLabel, commandLabel, persuadedLabel, rescueLabel, rescueLeftLabel, ""};
			String[] values = {GeneralCache.getExp(0, slot) + "/" + GeneralCache.getExpMax(0, slot),
					GeneralCache.getLoyalty(0, slot) + "/" + GeneralCache.getLoyaltyMax(0, slot), "" + GeneralCache.getGrowth(0, slot),
					"" + GeneralCache.getForce(0, slot), "" + GeneralCache.getIntellect(0, slot),
					"" + GeneralCache.getCommand(0, slot), "" + GeneralCache.getPersuadeCount(0, slot),
					"" + GeneralCache.getRescueCount(0, slot), "", TipDialog.formatDuration(cooldown)};
			// the last two rows show the remaining cooldown only while it runs
			for (int i = 0; i < labels.length - (cooldown > 0L ? 0 : 2); i++) {
				TipDialog.drawText(labels[i], x, ScriptGraphics.getLineHeight() * i + listY, 0, 3381657);
				TipDialog.drawText(values[i], ScriptGraphics.stringWidth(labels[i]) + x, ScriptGraphics.getLineHeight() * i + listY, 0, 8321219);
			}
		} else {
			long cooldown = GeneralCache.getRemainingAo(slot) / 1000;
			String lordName = GeneralCache.getLordName(slot);
			// An empty lord name shows the "none" text instead.
			String lordText = lordName.equals("") ? TextLoader.getText(2043, "di_\u6807\u9898\u65e0", (String[][]) null) : lordName;
			String[] labels = {lordLabel, expLabel, loyaltyLabel, growthLabel, forceLabel, intellectLabel, commandLabel, persuadeLabel, rescuedLabel, persuadeLeftLabel, ""};
			String[] values = {lordText, GeneralCache.getExp(1, slot) + "/" + GeneralCache.getExpMax(1, slot),
					GeneralCache.getLoyalty(1, slot) + "/" + GeneralCache.getLoyaltyMax(1, slot), "" + GeneralCache.getGrowth(1, slot),
					"" + GeneralCache.getForce(1, slot), "" + GeneralCache.getIntellect(1, slot),
					"" + GeneralCache.getCommand(1, slot), "" + GeneralCache.getPersuadeCount(1, slot),
					"" + GeneralCache.getRescueCount(1, slot), "", TipDialog.formatDuration(cooldown)};
			for (int i = 0; i < labels.length - (cooldown > 0L ? 0 : 2); i++) {
				TipDialog.drawText(labels[i], x, ScriptGraphics.getLineHeight() * i + listY, 0, 3381657);
				TipDialog.drawText(values[i], ScriptGraphics.stringWidth(labels[i]) + x, ScriptGraphics.getLineHeight() * i + listY, 0, 8321219);
			}
		}

		ScriptGraphics.setClip(clip[0], clip[1], clip[2], clip[3]);
	}

    /**
     * Mode byte 1 loads the slot, and any other value removes the memory file. The labels are laid
     * out again afterwards.
     */
    public static void applyEvent(String key) {
        if (DataStore.readByte2(key) == 1) {
            GeneralCache.loadSlot(0, key);
        } else {
            GeneralCache.removeMemoryFile(key);
        }

        layoutLabels();
        pageRefresh = false;
    }

    /**
     * Returns 1 for the first item, 2 for the second, and 0 after removing the group for the
     * third. It returns -1 while nothing is confirmed.
     */
    public static int handleResumeMenu() {
		int result = 1;
		String key = ItemGroups.moveSelection("resumutype", 3);
		if (ScriptSystem.hasState(262144)) {
			TipDialog.resetTimer();
			ItemGroups.setSelectedIndex("resumutype", ItemGroups.getFreeItemSlot("resumutype") - 1);
			ScriptSystem.resetCounters();
		}

		if (key.endsWith("2")) {
			byte selected = ItemGroups.getSelectedIndex("resumutype");
			if (selected == 0) {
				return result;
			}

			if (selected == 1) {
				return 2;
			}

			if (selected == 2) {
				ItemGroups.removeGroup("resumutype", true);
				return 0;
			}
		}

		return -1;
	}

	/**
	 * The read order is a byte, a message, a mode byte, the slot data, then roles. The first byte
	 * is consumed only to keep the stream aligned.
	 */
	public static void finishEvent(String key) {
		// leading byte is read and not used
		DataStore.readByte2(key);
		String message = DataStore.readUTF2(key);
		if (DataStore.readByte2(key) == 1) {
			GeneralCache.loadSlot(0, key);
		} else {
			GeneralCache.updateEntry(0, key);
			GeneralCache.removeMemoryFile(key);
		}

		RoleTable.loadRoles(key);
		TipDialog.showTipWithType(message, 1);
		layoutLabels();
		refreshSkillList();
	}

	public static void drawResumePanel() {
		TipDialog.drawFrame(4, panelX, panelY, panelWidth, panelHeight);
		// The inner frame leaves bottomMargin plus 15 pixels below. The text area inside it leaves
		// bottomMargin plus 25.
		TipDialog.drawFrame(5, panelX + 5, panelY + 5, panelWidth - 10, panelHeight - 15 - bottomMargin);
		ItemGroups.drawGroup("resumutype", true, true);
		int x = panelX + 10;
		int y = panelY + 10;
		ScriptGraphics.setColor(8321219);
		ScriptGraphics.drawWrappedText(panelTitle, x, y, x, y, panelWidth - 20, panelHeight - 25 - bottomMargin);
	}

    /**
     * Reads a count as a short, then per entry a name, a cost short, a kind byte and a long time,
     * in that order. The order must match the stream. A negative count throws when the arrays are
     * created.
     */
    static void loadGeneralList2(String key) {
		long timeBase = SceneManager.getTimeMillis();
		short count = DataStore.readShort2(key);
		generalNames2 = new String[count];
		costList = new short[count];
		entryKinds = new byte[count];
		entryTimes = new long[count];
		entryCount = count;
		for (int i = 0; i < count; i++) {
			generalNames2[i] = DataStore.readUTF2(key);
			costList[i] = DataStore.readShort2(key);
			entryKinds[i] = DataStore.readByte2(key);
			// Each stored time is relative and is made absolute against the time taken before
			// reading. For example, a base of 1000000 plus a read 30000 gives 1030000.
			entryTimes[i] = DataStore.readLong2(key) + timeBase;
		}
	}

	/**
	 * Handles the general popup. It returns 0 when the popup should close and -1 to keep it open.
	 */
	static int handleGeneralMenu() {
		String key = ItemGroups.moveSelection(popupGroups[0], 3);
		if (ScriptSystem.hasState(262144)) {
			TipDialog.resetTimer();
			ItemGroups.setSelectedIndex(popupGroups[0], ItemGroups.getFreeItemSlot(popupGroups[0]) - 1);
			ScriptSystem.resetCounters();
		}

		if (key.endsWith("2")) {
			String action = key.substring(0, key.length() - 1);
			if (action.equals(actionNames[0])) {
				ScreenState.fullyLoaded = true;
				pendingAction = 2;
				setListSort((byte) 0);
				refreshLayout();
			} else if (action.equals(actionNames[1])) {
				// While busyState is 9, no other request is sent.
				if (busyState == 9) {
					TipDialog.showTip(TextLoader.getText(2297, "di_提示等待解雇", (String[][]) null));
					return 0;
				}

				int slot = GeneralCache.indexOfEntry(generalSide, generalIds[selectedGeneral]);
				// Refused when value D has reached value E for this general's slot.
				if (GeneralCache.getSlotD(generalSide, slot) >= GeneralCache.getSlotE(generalSide, slot)) {
					TipDialog.showTip(TextLoader.getText(1268, "di_提示体力已满", (String[][]) null));
					return 0;
				}

				ScreenState.fullyLoaded = true;
				pendingAction = 12;
				BattleView.openPage(5, 4632);
				ScreenState.fullyLoaded = true;
			} else if (action.equals(actionNames[2])) {
				pendingAction = 2;
				setListSort((byte) 0);
				refreshLayout();
				ScreenState.fullyLoaded = true;
				selectLabel(2);
			} else {
				if (action.equals(actionNames[3])) {
					int slot = GeneralCache.indexOfEntry(generalSide, generalIds[selectedGeneral]);
					soldierKind = SlotTable.getTag(GeneralCache.getSlotB(generalSide, slot));
					reinforceMax = SlotTable.getExtra(GeneralCache.getSlotB(generalSide, slot));
					int spare = GeneralCache.getSlotS(generalSide, slot);
					int capacityLeft = PageDataStore.findEffectValue(cityId, soldierKind);
					// Caps the spare soldiers at the general's extra plus the city's remaining
					// capacity. For example, spare 500, reinforceMax 200 and capacityLeft 100 send
					// 300. The cap is computed before the checks below refuse the order.
					if (spare > reinforceMax + capacityLeft) {
						spare = (int) (reinforceMax + capacityLeft);
					}

					if (soldierKind < 0) {
						TipDialog.showTip(TextLoader.getText(1297, "di_提示先配兵", (String[][]) null));
					} else if (capacityLeft <= 0) {
						TipDialog.showTip(TextLoader.getText(1246, "di_提示无可调兵", (String[][]) null));
					} else {
						sendGeneralWithSoldier(generalIds[selectedGeneral], 0, soldierKind, spare);
						TipDialog.showStatusTip(TextLoader.getText(1247, "di_联网补满兵力", (String[][]) null));
					}

					return 0;
				}

				if (action.equals(actionNames[4])) {
					return 0;
				}

				// After sending a recruit, the menu stays open because this branch falls through
				// to -1. The recall branch returns 0.
				if (action.equals(actionNames[20])) {
					TipDialog.showStatusTip(TextLoader.getText(1194, "di_联网招募将领", (String[][]) null));
                    sendRecruit(fiefId, idList[selectedIndex]);
				} else if (action.equals(actionNames[22])) {
					TipDialog.showStatusTip(TextLoader.getText(1204, "di_联网召回将领", (String[][]) null));
                    ExpeditionPage.sendRecallUnits(0, new long[]{generalIds[selectedGeneral]});
					return 0;
				}
			}
		}

		return -1;
	}

	/**
	 * The list is loaded before the page is switched, so the bottom panel is built from the new
	 * entries.
	 */
	public static void startGeneral(String key) {
		loadGeneralList2(key);
		currentPage = 42;
		initBottomPanel();
	}

	static void drawGeneralMenu() {
		TipDialog.drawFrame(4, ItemGroups.getGroupRect(popupGroups[0])[0] - 5, ItemGroups.getGroupRect(popupGroups[0])[1] - 5,
				ItemGroups.getGroupRect(popupGroups[0])[2] + 10, ItemGroups.getGroupRect(popupGroups[0])[3] + 10);
		ItemGroups.drawPopup(popupGroups[0], true);
	}

	/**
	 * The count is a signed byte, so a negative value throws. Nine arrays share that length and
	 * are filled field by field in stream order.
	 */
	public static void loadRecords(String key) {
		TipDialog.visible = false;
		recordHeader = new short[]{DataStore.readShort2(key), DataStore.readShort2(key)};
		byte count = DataStore.readByte2(key);
		recordNames = new String[count];
		recordValues = new short[count];
		recordTypes = new byte[count];
		recordLevels = new short[count];
		recordForce = new short[count];
		recordIntellect = new short[count];
		recordCommand = new short[count];
		recordLoyalty = new short[count];
		recordExtra = new short[count];
		recordCount = count;
		for (int i = 0; i < count; i++) {
			recordNames[i] = DataStore.readUTF2(key);
			recordValues[i] = DataStore.readShort2(key);
			recordTypes[i] = DataStore.readByte2(key);
			recordLevels[i] = DataStore.readShort2(key);
			recordForce[i] = DataStore.readShort2(key);
			recordIntellect[i] = DataStore.readShort2(key);
			recordCommand[i] = DataStore.readShort2(key);
			recordLoyalty[i] = DataStore.readShort2(key);
			recordExtra[i] = DataStore.readShort2(key);
		}

		// The visible count is reset to the full list before the list is rebuilt. The reply flag
		// is cleared only after the rebuild.
		visibleRecordCount = recordCount;
		refreshRecordList();
		awaitingReply = false;
	}

}
