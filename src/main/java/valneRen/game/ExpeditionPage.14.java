package valneRen.game;

import scriptAPI.api.ScriptResourceApi;
import scriptAPI.api.ScriptSystem;
import valneRen.data.CityTable;
import valneRen.data.GeneralCache;
import valneRen.data.PageData3;
import valneRen.data.PageDataStore;
import valneRen.data.Role;
import valneRen.data.ScriptState;
import valneRen.data.SlotTable;
import valneRen.data.TextLoader;
import valneRen.game.comUI.ListManager;

public class ExpeditionPage {
	static int type;
	static int bottomBarHeight = TipDialog.getFrameWidth(8);

	/**
	 * Rebuilds the "garrsion" list and the active button set for the current type. In data mode 1
	 * the row count comes from dataIds.
	 */
	static void prepareSlots() {
		if (dataIds != null && dataMode == 1) {
			totalCount = dataIds.length;
		}
		int imageHeight = ScriptResourceApi.getImageHeight(2511, 0);
		int frameWidth = TipDialog.getFrameWidth(8);
		// The list sits below the header image and stops above the bottom frame. Its height is the
		// area height minus both.
		short[] listRect = new short[]{ hurdleRect[0], (short)(hurdleRect[1] + imageHeight), hurdleRect[2], (short)(hurdleRect[3] - imageHeight - frameWidth)};
		// Types 0, 3 and 4 get buttons 0 and 4. Type 1 gets the full set. Any other type gets only
		// button 4.
		if (type != 0 && type != 3 && type != 4) {
			if (type == 1) {
				activeRects = buttonRects2;
			} else {
				activeRects = new short[1][];
				activeRects[0] = buttonRects2[4];
				// This branch keeps the full height below the header and takes no frame off the
				// bottom.
				listRect = new short[]{ hurdleRect[0], (short)(hurdleRect[1] + imageHeight), hurdleRect[2], (short)(hurdleRect[3] - imageHeight)};
			}
		} else {
			activeRects = new short[2][];
			activeRects[0] = buttonRects2[0];
			activeRects[1] = buttonRects2[4];
		}

		// The list is dropped before it is added again, so rows from an earlier type never remain.
		// Every row is 60 high.
		ListManager.removeList("garrsion");
		if (ListManager.addList("garrsion", listRect) == 0) {
			for (int i = 0; i < totalCount; ++i) {
				ListManager.appendItem("garrsion", 60);
			}
		}

		// The cursor and selectedFlag are reset only when getResult() is 0. Otherwise the earlier
		// focus stays.
		if (getResult() == 0) {
			ListManager.setCursor("garrsion", 0);
			selectedFlag = (byte) activeRects.length;
			selectedFlag = 0;
		}

	}

	/**
	 * Turns the list input code into a page result: -1 keeps the page open, 0 and 1 are the two
	 * exits. The input mode is 3 while selectedFlag is 0 and 2 otherwise.
	 */
	static int advance() {
		selectedIndex3 = ListManager.updateInput("garrsion", selectedFlag == 0 ? 3 : 2);
		// A code of 10000 or more means a row was picked, and the row is the code minus 10000. For
		// example, 10003 opens row 3.
		if (selectedIndex3 >= 10000) {
			selectedIndex3 -= 10000;
			loadEntry();
			ScriptSystem.resetCounters();
		} else {
			// A code of -100 or less carries the row as -(row + 100) and leaves with result 0. For
			// example, -102 gives row 2.
			if (selectedIndex3 <= -100) {
				selectedIndex3 = -selectedIndex3 - 100;
				ScriptSystem.resetCounters();
				return 0;
			}

			// The index one past the last row exits with 1, but only when the list has rows.
			if (selectedIndex3 == totalCount && totalCount > 0) {
				ScriptSystem.resetCounters();
				return 1;
			}

			// An empty list with selectedFlag 0 also exits with 1, so the page cannot wait on rows
			// that do not exist.
			if (selectedFlag == 0 && totalCount <= 0) {
				ScriptSystem.resetCounters();
				return 1;
			}

			// -1 is clamped to row 0 so selectedIndex3 stays usable as an array index.
			if (selectedIndex3 == -1) {
				selectedIndex3 = 0;
			}
		}

		return -1;
	}

	/**
	 * Loads the detail view for row selectedIndex3 from the source that matches type. Every branch
	 * except the type 4 early return ends by flushing the battle screen and building the garrison
	 * panel.
	 */
	static void loadEntry() {
		int index;
		int i;
		long id;
		int costCount;
		int rewardCount;
		long cityId;
		int entry;
		if (type == 0) {
			id = BattleView.entryIds[selectedIndex3];
			index = PageDataStore.indexOfId(id);
			cityId = PageDataStore.getParentId(index);
			applyRecordInfo(id, PageDataStore.getName(index), (byte) PageDataStore.getGroup(index), CityTable.getKey(cityId), (byte) CityTable.getStage(cityId), ScriptState.getPlayerName(), ScriptState.getLeaderName(), Role.getName(), (short) Role.getLevel(), (short) CityTable.getParentId(cityId), (short) CityTable.getOwnerId(cityId), (byte) Role.getStatus());
		} else if (type == 1) {
			applyRecordInfo(armyCounts[selectedIndex3], cityNames2[selectedIndex3], levels[selectedIndex3], pendingTarget, (byte) 0, ownerName2, TextLoader.getText(185, "di_\u672a\u77e5", (String[][]) null), nobleLeaders[selectedIndex3], (short) ownerKinds[selectedIndex3], rankA, rankB, levelA[selectedIndex3]);
		} else if (type == 2) {
			// Type 2 joins costs and rewards into one set of parallel arrays, costs first. With 2
			// costs and 3 rewards the arrays hold 5 entries, and entry 3 is reward 1.
			id = dataIds[selectedIndex3];
			index = PageData3.indexOfId(id);
			costCount = PageData3.getCostIds(index).length;
			rewardCount = PageData3.getRewardIds(index).length;
			long[] ids = new long[costCount + rewardCount];
			String[] names = new String[costCount + rewardCount];
			byte[] kinds = new byte[costCount + rewardCount];
			byte[] grades = new byte[costCount + rewardCount];
			int[] counts = new int[costCount + rewardCount];
			byte[] flags = new byte[costCount + rewardCount];
			short[] amounts = new short[rewardCount + costCount];

			for (i = 0; i < ids.length; ++i) {
				if (i < costCount) {
					// Cost rows are read from GeneralCache slot 0 through the entry index of each
					// id. Reward rows are read straight from PageData3.
					ids[i] = PageData3.getCostIds(index)[i];
					entry = GeneralCache.indexOfEntry(0, ids[i]);
					names[i] = GeneralCache.getNameQ(0, entry);
					kinds[i] = (byte) GeneralCache.getSlotS(0, entry);
					grades[i] = (byte) GeneralCache.getSlotV(0, entry);
					counts[i] = (int) SlotTable.getExtra(GeneralCache.getKeyR(0, entry));
					flags[i] = (byte) SlotTable.findTagByValue(ids[i]);
					amounts[i] = GeneralCache.getSlotT(0, entry);
				} else {
					ids[i] = PageData3.getRewardIds(index)[i - costCount];
					names[i] = PageData3.getTexts(index)[i - costCount];
					kinds[i] = PageData3.getRewardKinds(index)[i - costCount];
					grades[i] = PageData3.getRewardLevels(index)[i - costCount];
					counts[i] = PageData3.getRewardCounts(index)[i - costCount];
					flags[i] = PageData3.getRewardFlags(index)[i - costCount];
					amounts[i] = PageData3.getRewardAmounts(index)[i - costCount];
				}
			}

			// setTargetMode is set before each applyRosterInfo call: 0 here, 1 for type 5 extras,
			// 2 for type 6 builds.
			setTargetMode(0);
			applyRosterInfo(id, PageData3.getName(PageData3.getFlag(index)), (byte) PageData3.getKind(index), PageData3.getSizes(index)[0], PageData3.getSizes(index)[1], Role.getName(), PageData3.getRank(index), PageData3.getWeight(index), names, kinds, grades, counts, flags, amounts);
		} else if (type == 3) {
			applyExpeditionShort(cachedTimes[selectedIndex3], cityNamesList[selectedIndex3], bytesJ[selectedIndex3], bytesL[selectedIndex3], bytesM[selectedIndex3], cityX[selectedIndex3], cityY[selectedIndex3], intsK[selectedIndex3], intsL[selectedIndex3], stringsK[selectedIndex3], stringsL[selectedIndex3], lordNames[selectedIndex3], (short) bytesN[selectedIndex3], shortsJ[selectedIndex3], shortsI[selectedIndex3], intsI[selectedIndex3], intsG[selectedIndex3]);
		} else if (type == 4) {
			id = cacheIds[selectedIndex3];
			// When the owner state is 1, city data is requested and a message is shown instead.
			// The early return skips the flush and pendingAction3.
			if (CityTable.getOwnerState(id) == 1) {
				CityPanel.requestCityInfo(0, id, null);
				CityPanel.setHoverRow(3);
				TipDialog.showMessage(TextLoader.getText(188, "di_\u8054\u7f51\u57ce\u6c60\u6570\u636e", (String[][]) null));
				return;
			}

			// The result of this lookup is not kept.
			CityTable.findIndexById(id);
			applyExpeditionDetail(id, CityTable.getKey(id), (byte) CityTable.getStage(id), (byte) CityTable.getWeight(id), (byte) CityTable.getGrade(id), (short) CityTable.getParentId(id), (short) CityTable.getOwnerId(id), (short) CityTable.getMaxValue(id), (short) CityTable.getStrength(id), ScriptState.getPlayerName(), ScriptState.getLeaderName(), CityTable.getOwner(id), (short) CityTable.getState(id), CityTable.getPosX(id), CityTable.getPosY(id), CityTable.getBounds(id)[0], CityTable.getCenterPoint(id)[0]);
		} else if (type == 5) {
			// the list shows the field, side and extra entries one section after another
			if (selectedIndex3 < fieldIds.length) {
				applyExpeditionShort(fieldIds[selectedIndex3], fieldNames[selectedIndex3], bytesE[selectedIndex3], bytesG[selectedIndex3], bytesH[selectedIndex3], fieldX[selectedIndex3], fieldY[selectedIndex3], intsE[selectedIndex3], intsF[selectedIndex3], rosterOwners[selectedIndex3], rosterTitles[selectedIndex3], fieldLords[selectedIndex3], (short) bytesI[selectedIndex3], rosterRectC[selectedIndex3], rosterRectB[selectedIndex3], intsC[selectedIndex3], intsA[selectedIndex3]);
			} else if (selectedIndex3 < fieldIds.length + longValsA.length) {
				i = selectedIndex3 - (fieldIds != null ? fieldIds.length : 0);
				applyRecordInfo(longValsA[i], sideNamesB[i], bytesC[i], sideOwnersB[i], (byte) 0, sideTagsB[i], TextLoader.getText(185, "di_\u672a\u77e5", (String[][]) null), sideTitlesB[i], (short) bytesA[i], shortsA[i], shortsB[i], bytesD[i]);
			} else if (selectedIndex3 < fieldIds.length + longValsA.length + extraIds.length) {
				i = selectedIndex3 - (fieldIds != null ? fieldIds.length : 0) - (longValsA != null ? longValsA.length : 0);
				// extraIndex keeps the extra entry that is shown, for use after this call.
				extraIndex = i;
				setTargetMode(1);
				applyRosterInfo(extraIds[i], countryNames[i], extraLevels[i], extraX[i], extraY[i], extraTitles[i], costsB[i], costsA[i], extraTexts[i], extraKinds[i], extraTypes[i], extraSizes[i], extraFlags[i], extraRects[i]);
			}
		} else if (type == 6) {
			// Type 6 is laid out the same way in three sections: commanders, then allied entries,
			// then builds. Each later section is offset by the sizes of the ones before it.
			if (selectedIndex3 < commanderIds.length) {
				applyExpeditionShort(commanderIds[selectedIndex3], commanderNames[selectedIndex3], commanderTypes[selectedIndex3], mailKinds[selectedIndex3], mailLevels[selectedIndex3], commanderX[selectedIndex3], commanderY[selectedIndex3], armyBases[selectedIndex3], armyExtras[selectedIndex3], armyLabels[selectedIndex3], armyStatuses[selectedIndex3], armyNames[selectedIndex3], (short) armyKinds[selectedIndex3], armyIconsB[selectedIndex3], armyIconsA[selectedIndex3], mailTimesRaw[selectedIndex3], capacityListA[selectedIndex3]);
			} else if (selectedIndex3 < commanderIds.length + alliedIds.length) {
				applyRecordInfo(alliedIds[selectedIndex3 - commanderIds.length], alliedNames[selectedIndex3 - commanderIds.length], alliedLevels[selectedIndex3 - commanderIds.length], alliedWalls[selectedIndex3 - commanderIds.length], (byte) 0, baseOwnersB[selectedIndex3 - commanderIds.length], TextLoader.getText(185, "di_\u672a\u77e5", (String[][]) null), alliedTitles[selectedIndex3 - commanderIds.length], (short) alliedTitleLevels[selectedIndex3 - commanderIds.length], baseXB[selectedIndex3 - commanderIds.length], baseYB[selectedIndex3 - commanderIds.length], baseFlagsB[selectedIndex3 - commanderIds.length]);
			} else if (selectedIndex3 < commanderIds.length + alliedIds.length + buildIds2.length) {
				i = selectedIndex3 - commanderIds.length - alliedIds.length;
				setTargetMode(2);
				applyRosterInfo(buildIds2[i], buildNames[i], buildTypes2[i], buildX[i], buildY[i], buildTitles[i], buildCostA[i], buildCostB[i], buildSubNames[i], buildSubLevels[i], buildSubTypes[i], buildSubValues[i], buildSubFlags[i], null);
			}
		}

		// These steps run after any branch that loaded data. pendingAction3 = 2 is set last, after
		// the panel has been built.
		BattleScreen.flushPending = true;
		buildGarrisonPanel();
		pendingAction3 = 2;
	}

	static short[] hurdleRect;
	static long[] extraIds;
	static int listType;
	static byte phase3;
	static String[] buttonNames;
	static byte dataMode;
	static byte selectedFlag;
	static int totalCount;
	static int selectedIndex3;
	static int pendingAction3;
	static int extraIndex;
	static short[][] buttonRects2;
	static short[][] activeRects;
	static long[] dataIds;
	static long[] cacheIds;
	static byte[][] extraFlags;
	static int[][] extraSizes;
	static String[] countryNames;
	static byte[] extraLevels;
	static short[] extraX;
	static short[] extraY;
	static String[] extraTitles;
	static int[] costsA;
	static int[] costsB;
	static String[][] extraTexts;
	static short[][] extraRects;
	static byte[][] extraTypes;
	static byte[][] extraKinds;
	static long[] alliedIds;
	static String[] alliedNames;
	static byte[] alliedLevels;
	static String[] alliedTitles;
	static byte[] alliedTitleLevels;
	static String[] baseOwnersB;
	static byte[] baseFlagsB;
	static String[] alliedWalls;
	static short[] baseXB;
	static short[] baseYB;
	static long[] commanderIds;
	static byte[] commanderTypes;
	static String[] commanderNames;
	static short[] commanderY;
	static short[] commanderX;
	static byte[] mailKinds;
	static byte[] mailLevels;
	static int[] capacityListA;
	static int[] mailTimesRaw;
	static int[] armyBases;
	static int[] armyExtras;
	static short[] armyIconsA;
	static short[] armyIconsB;
	static String[] armyNames;
	static byte[] armyKinds;
	static String[] armyLabels;
	static String[] armyStatuses;
	static long[] buildIds2;
	static String[] buildNames;
	static byte[] buildTypes2;
	static short[] buildX;
	static short[] buildY;
	static String[] buildTitles;
	static int[] buildCostA;
	static int[] buildCostB;
	static String[][] buildSubNames;
	static byte[][] buildSubTypes;
	static byte[][] buildSubLevels;
	static byte[][] buildSubFlags;
	static int[][] buildSubValues;
	static String pendingTarget;
	static short rankA;
	static short rankB;
	static String ownerName2;
	static long[] armyCounts;
	static String[] cityNames2;
	static String[] nobleLeaders;
	static byte[] ownerKinds;
	static byte[] levels;
	static long[] longValsA;
	static String[] sideNamesB;
	static String[] sideTitlesB;
	static byte[] bytesA;
	static byte[] bytesC;
	static byte[] bytesD;
	static String[] sideOwnersB;
	static short[] shortsA;
	static short[] shortsB;
	static String[] sideTagsB;
	static long[] fieldIds;
	static byte[] bytesE;
	static String[] fieldNames;
	static short[] fieldX;
	static short[] fieldY;
	static byte[] bytesG;
	static byte[] bytesH;
	static int[] intsA;
	static int[] intsC;
	static byte[] levelA;
	static short[] shortsJ;
	static String[] lordNames;
	static byte[] bytesN;
	static String[] stringsK;
	static String[] stringsL;
	static int[] intsE;
	static int[] intsF;
	static short[] rosterRectB;
	static short[] rosterRectC;
	static String[] fieldLords;
	static byte[] bytesI;
	static String[] rosterOwners;
	static String[] rosterTitles;
	static long[] cachedTimes;
	static byte[] bytesJ;
	static String[] cityNamesList;
	static short[] cityX;
	static short[] cityY;
	static byte[] bytesL;
	static byte[] bytesM;
	static int[] intsG;
	static int[] intsI;
	static int[] intsK;
	static int[] intsL;
	static short[] shortsI;
	static int screenMode;
	static String expedGeneKey = "expedGene";
	static String panelId = "";
}
