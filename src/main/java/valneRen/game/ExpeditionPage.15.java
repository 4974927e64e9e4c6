package valneRen.game;

import scriptAPI.api.ScriptGraphics;
import scriptAPI.api.ScriptResourceApi;
import valneRen.data.CityTable;
import valneRen.data.PageData3;
import valneRen.data.PageDataStore;
import valneRen.data.TextLoader;
import valneRen.game.comUI.ListManager;

public class ExpeditionPage {
	static short[] hurdleRect;
	static int savedState;
	static long[] collectFieldIds;
	static short[] buttonsRect;
	static byte dataMode;
	static byte focusArea;
	static int totalCount;
	static int tacticIndex;
	static int cityCount;
	static int listType;
	static long[] fieldIds;
	static long[] cityIds;
	static int dataFlag;
	static long dataId;
	static int recallFieldIndex;
	static int recallUnitIndex;
	static String[] collectFieldNames;
	static byte[] collectFieldTypes;
	static int[] collectFieldOutputs;
	static String[][] collectFieldGarrisons;
	static long[] tacticGeneralIds;
	static String[] tacticGeneralNames;
	static byte[] tacticGeneralLevels;
	static String[] tacticLordNames;
	static byte[] tacticLordLevels;
	static String[] tacticGeneralCities;
	static long[] tacticCityIds;
	static byte[] tacticCityCountries;
	static String[] tacticCityNames;
	static short[] tacticCityYs;
	static short[] tacticCityXs;
	static int pendingType;
	static String[] tacticCityLords;
	static byte[] tacticCityLordLevels;
	static long[] tacticFieldIds;
	static String[] tacticFieldNames;
	static int[] tacticFieldOutputs;
	static String[][] tacticFieldGarrisons;
	static String[] bornGeneralNames;
	static String[] bornLordNames;
	static byte[] bornLordLevels;
	static byte[] bornGeneralLevels;
	static long[] collectGeneralIds;
	static String[] collectGeneralNames;
	static String[] collectLordNames;
	static byte[] collectLordLevels;
	static byte[] collectGeneralLevels;
	static String[] collectGeneralCities;
	static long[] collectCityIds;
	static byte[] collectCityCountries;
	static String[] collectCityNames;
	static short[] collectCityXs;
	static short[] collectCityYs;
	static short[] foreignGarrisonCounts;
	static String[] foreignLordNames;
	static byte[] foreignLordLevels;
	static String[] foreignCitySuffixes;
	static byte loadAction;
	static short[] collectCityGarrisonMax;
	static short[] collectCityGarrisons;
	static String[] collectCityLords;
	static byte[] collectCityLordLevels;
	static byte[] foreignCountries;
	static String[] foreignCityNames;
	static short[] foreignCityXs;
	static short[] foreignCityYs;
	static short[] foreignGarrisonMax;
	static int refreshCount;
	static int fontHeight = ScriptGraphics.getFontHeight();
	static String expedGeneKey = "expedGene";
	static String panelName = "saohuang";
	static int panelRight = TipDialog.screenWidth - 15;
	static int panelBottom = TipDialog.screenHeight - TipDialog.getFrameWidth(9) + 25;
	static String line1 = "";
	static String inputValue = "";
	static String minuteText = "";

	static void drawGarrison2() {
		// When the city table size has changed since the city list was built, the list is rebuilt
		// with cityCount set to -1, which marks it as still loading, so the empty-list branch
		// below shows the initial-list tip instead of the empty tip.
		if (dataMode == 2 && listType == 4 && totalCount != CityTable.getActiveIds().length) {
			cityCount = -1;
			setListType(4, 1);
			prepareSlots();
		}
		int h = ScriptResourceApi.getImageHeight(2511, 0);
		TipDialog.getFrameWidth(8);
		short x = hurdleRect[0];
		int y = hurdleRect[1] + h;
		int w = hurdleRect[2] - 10;
		short h1 = ListManager.getStats("garrsion")[3];
		// background image depends on the list type
		int i = 2511;
		if (listType == 0)
			i = 2518;
		else if (listType == 1)
			i = 2516;
		else if (listType == 2)
			i = 2517;
		else if (listType == 3)
			i = 2515;
		else if (listType == 4)
			i = 2509;
		else if (listType == 5)
			i = 2521;
		else if (listType == 6)
			i = 2510;

		ScriptResourceApi.drawImage(i, x, hurdleRect[1], 0);

		if (totalCount <= 0) {
			String tip = TextLoader.getText(5, "di_列表为空", null);
			if (cityCount == -1) {
				tip = TextLoader.getText(650, "di_初始列表", null);
			}
			TipDialog.drawPanel(5, x, y, hurdleRect[2], h1);
			y += 5;
			TipDialog.drawTextAt(tip, x + 5, y, 0, 0x339999);
		} else {
			// Row height is the list's total height split evenly across its items, minus 3 pixels
			// of spacing. For example, a total of 300 over 5 items gives 57.
			int itemHeight = ListManager.getStats("garrsion")[5] / ListManager.getItemCount("garrsion") - 3;
			ListManager.drawList("garrsion", x + w + 3, y, h1);

			// The clip is saved so it can be restored after the loop. Rows are clipped to the
			// visible list area so a partly scrolled row cannot draw outside the panel.
			int clip[] = ScriptGraphics.getClip();
			ScriptGraphics.setClip(x, y - 3, w, h1);
			// Index 4 of the list stats is the scroll offset. Every row is drawn at its own offset
			// minus this value, relative to the list top.
			int y1 = y - ListManager.getStats("garrsion")[4];
			for (int i1 = 0; i1 < ListManager.getItemCount("garrsion"); i1++) {
				int ty = ListManager.itemOffset("garrsion", i1);
				// Rows lying wholly above or below the visible area are skipped. A row is drawn
				// when any part of it falls inside the range 0 to h1 after scrolling.
				if (ty - ListManager.getStats("garrsion")[4] > h1
						|| ty - ListManager.getStats("garrsion")[4] + itemHeight <= 0) {
					continue;
				}

				TipDialog.drawPanel(5, x, y1 + ty, w, itemHeight);
				// The default icon is used only for measuring. Every list type that draws content
				// replaces iconId, but the icon size always comes from image 134, so every row's
				// text starts at the same x.
				int iconId = 134;
				int collectTip = ScriptResourceApi.getImageWidth(iconId, 0);
				int collectTip2 = ScriptResourceApi.getImageHeight(iconId, 0);
				if (listType == 0) {
					// For list type 0 the row index is used directly as an index into
					// BattleView.generalIds, so that array must have at least as many entries as
					// the list has items.
					int general = PageDataStore.indexOfGeneral(BattleView.generalIds[i1]);
					long cityId = PageDataStore.getGeneralCityId(general);
					iconId = PageDataStore.getMappedResId(0, PageDataStore.getGeneralLevel(general));
					String country = CityTable.getCountryName(CityTable.getCountryId(cityId)).substring(0, 1);
					TipDialog.drawTextAt(PageDataStore.getGeneralName(general) + "(" + TextLoader.getText(2267, "re_等级", new String[][] { { "等级", "" + PageDataStore.getGeneralLevel(general) } }) + ")", x + collectTip + 10,
							y1 + ty, 0, 0x7EF8C3);
					TipDialog.drawTextAt(TextLoader.getText(246, "di_所在", null) + ":" + CityTable.getCNName(cityId) + "(" + country + " " + CityTable.getX(cityId) + "," + CityTable.getY(cityId) + ")", x + collectTip + 10,
							y1 + ty + itemHeight / 3, 0, 0x32C859);
					TipDialog.drawTextAt(TextLoader.getText(195, "di_驻防", null) + ":" + PageDataStore.getGarrisonCount(general) + "/" + PageDataStore.getGarrisonMax(general), collectTip + x + 10,
							y1 + ty + itemHeight * 2 / 3, 0, 0x32C859);
				} else if (listType == 1) {
					iconId = PageDataStore.getMappedResId(0, bornGeneralLevels[i1]);
					TipDialog.drawTextAt(bornGeneralNames[i1] + "(" + TextLoader.getText(2267, "re_等级", new String[][] { { "等级", "" + (int) bornGeneralLevels[i1] } }) + ")", x + collectTip + 10,
							y1 + ty, 0, 0x7EF8C3);
					TipDialog.drawTextAt(TextLoader.getText(1969, "di_标题君主", null) + ":" + bornLordNames[i1] + "(" + TextLoader.getText(2267, "re_等级", new String[][] { { "等级", "" + (int) bornLordLevels[i1] } }) + ")", x + collectTip + 10,
							y1 + ty + itemHeight / 3, 0, 0x32C859);
					TipDialog.drawTextAt(TextLoader.getText(195, "di_驻防", null) + TextLoader.getText(185, "di_未知", null), collectTip + x + 10,
							y1 + ty + itemHeight / 3 + 16, 0, 0x32C859);
				} else if (listType == 2) {
					long fieldId = fieldIds[i1];
					int field = PageData3.indexOfField(fieldId);
					// Fields missing from PageData3 leave the row as an empty panel showing the
					// default icon.
					if (field != -1) {
						iconId = PageData3.getFieldIcon(PageData3.getFieldType(field));
						TipDialog.drawTextAt(PageData3.getFieldName(field) + PageData3.getFieldLevelText(field), x + collectTip + 10, y1 + ty, 0, 0x7EF8C3);
						TipDialog.drawTextAt(TextLoader.getText(1787, "di_标题储量", null) + PageData3.getStorage(field), x + collectTip + 10,
								y1 + ty + itemHeight / 3, 0, 0x32C859);
						// The displayed garrison count is the sum of the cost-id and extra-id
						// arrays of the field.
						int length = PageData3.getCostIds(field).length;
						int total = PageData3.getExtraIds(field).length + length;
						TipDialog.drawTextAt(TextLoader.getText(195, "di_驻防", null) + ":" + total + "/" + PageData3.getGarrisonMax(fieldId), collectTip + x + 10,
								y1 + ty + itemHeight / 3 + 16, 0, 0x32C859);
					}
				} else if (listType == 3) {
					short flag = TipDialog.getFlagIcon(CityTable.getCountryFlag(foreignCountries[i1]), 0);
					String country = CityTable.getCountryName(foreignCountries[i1]).substring(0, 1);
					TipDialog.drawTextAt(foreignCityNames[i1] + "(" + country + " " + foreignCityXs[i1] + "," + foreignCityYs[i1] + ")" + foreignCitySuffixes[i1], x + collectTip + 10,
							y1 + ty + 2, 0, 0x7EF8C3);
					TipDialog.drawTextAt(TextLoader.getText(192, "di_城主", null) + foreignLordNames[i1] + "(" + TextLoader.getText(2267, "re_等级", new String[][] { { "等级", "" + (int) foreignLordLevels[i1] } }) + ")", x + collectTip + 10,
							y1 + ty + itemHeight / 3, 0, 0x32C859);
					TipDialog.drawTextAt(TextLoader.getText(195, "di_驻防", null) + ":" + foreignGarrisonCounts[i1] + "/" + foreignGarrisonMax[i1], collectTip + x + 10,
							y1 + ty + itemHeight / 3 + 16, 0, 0x32C859);
					iconId = flag;
				} else if (listType == 4) {
					long cityId = cityIds[i1];
					CityTable.loadCity(cityId);
					short flag = TipDialog.getFlagIcon(CityTable.getCountryFlag(CityTable.getCountryId(cityId)), 0);
					// A city whose lord name is null gets one line; a city with a lord gets three.
					if (CityTable.getLordName(cityId) == null) {
						// no lord: a single line, centred vertically
						TipDialog.drawTextAt(CityTable.getCNName(cityId) + "(" + CityTable.getCountryName(CityTable.getCountryId(cityId)) + " " + CityTable.getX(cityId) + "," + CityTable.getY(cityId) + ")", collectTip + x + 10,
								y1 + ty + (itemHeight - fontHeight) / 2, 0, 0x7EF8C3);
					} else {
						TipDialog.drawTextAt(CityTable.getCNName(cityId) + "(" + CityTable.getCountryName(CityTable.getCountryId(cityId)) + " " + CityTable.getX(cityId) + "," + CityTable.getY(cityId) + ")", x + collectTip + 10,
								y1 + ty, 0, 0x7EF8C3);
						TipDialog.drawTextAt(TextLoader.getText(192, "di_城主", null) + CityTable.getLordName(cityId) + "(" + TextLoader.getText(2267, "re_等级", new String[][] { { "等级", "" + CityTable.getLordLevel(cityId) } }) + ")", x + collectTip + 10,
								y1 + ty + itemHeight / 3, 0, 0x32C859);
						TipDialog.drawTextAt(TextLoader.getText(195, "di_驻防", null) + ":" + CityTable.getGarrisonCount(cityId) + "/" + CityTable.getGarrisonMax(cityId), collectTip + x + 10,
								y1 + ty + itemHeight / 3 + 16, 0, 0x32C859);
					}
					iconId = flag;
				} else if (listType == 5) {
					// cities first, then generals, then resource fields
					if (i1 < collectCityIds.length) {
						short flag = TipDialog.getFlagIcon(CityTable.getCountryFlag(collectCityCountries[i1]), 0);
						TipDialog.drawTextAt(collectCityNames[i1] + "(" + (int) collectCityXs[i1] + "," + (int) collectCityYs[i1] + ")", x + collectTip + 10, y1 + ty, 0, 0x7EF8C3);
						TipDialog.drawTextAt(TextLoader.getText(192, "di_城主", null) + collectCityLords[i1] + "(" + TextLoader.getText(2267, "re_等级", new String[][] { { "等级", "" + (int) collectCityLordLevels[i1] } }) + ")", x + collectTip + 10,
								y1 + ty + itemHeight / 3, 0, 0xF9FF37);
						TipDialog.drawTextAt(TextLoader.getText(195, "di_驻防", null) + collectCityGarrisons[i1] + "/" + collectCityGarrisonMax[i1], collectTip + x + 10,
								y1 + ty + itemHeight * 2 / 3, 0, 0xE7FF6A);
						iconId = flag;
					} else if (i1 < collectCityIds.length + collectGeneralIds.length) {
						int idx = i1 - collectCityIds.length;
						// The general icon here is looked up with the local index in
						// PageDataStore, not with collectGeneralLevels, unlike the text drawn on
						// the next line.
						iconId = PageDataStore.getMappedResId(0, PageDataStore.getGeneralLevel(idx));
						TipDialog.drawTextAt(collectGeneralNames[idx] + "(" + TextLoader.getText(2267, "re_等级", new String[][] { { "等级", "" + (int) collectGeneralLevels[idx] } }) + ")", x + collectTip + 10,
								y1 + ty, 0, 0x7EF8C3);
						TipDialog.drawTextAt(TextLoader.getText(1969, "di_标题君主", null) + ":" + collectLordNames[idx] + "(" + TextLoader.getText(2267, "re_等级", new String[][] { { "等级", "" + (int) collectLordLevels[idx] } }) + ")", x + collectTip + 10,
								y1 + ty + itemHeight / 3, 0, 0xF9FF37);
						TipDialog.drawTextAt(TextLoader.getText(148, "di_城池", null) + ":" + collectGeneralCities[idx], collectTip + x + 10,
								y1 + ty + itemHeight * 2 / 3, 0, 0xE7FF6A);
					} else if (i1 < collectCityIds.length + collectGeneralIds.length + collectFieldIds.length) {
						int idx = i1 - collectCityIds.length - collectGeneralIds.length;
						iconId = PageData3.getFieldIcon(collectFieldTypes[idx]);
						TipDialog.drawTextAt(collectFieldNames[idx], x + collectTip + 10, y1 + ty, 0, 0x7EF8C3);
						TipDialog.drawTextAt(TextLoader.getText(195, "di_驻防", null) + ":" + collectFieldGarrisons[idx].length + "/15", x + collectTip + 10,
								y1 + ty + itemHeight / 3, 0, 0xF9FF37);
						TipDialog.drawTextAt(TextLoader.getText(613, "di_产量", null) + collectFieldOutputs[idx] + "/" + TextLoader.getText(614, "di_小时", null), collectTip + x + 10,
								y1 + ty + itemHeight * 2 / 3, 0, 0xE7FF6A);
					}
				} else if (listType == 6) {
					// cities first, then generals, then resource fields
					if (i1 < tacticCityIds.length) {
						short flag = TipDialog.getFlagIcon(CityTable.getCountryFlag(tacticCityCountries[i1]), 0);
						TipDialog.drawTextAt(tacticCityNames[i1] + "(" + (int) tacticCityXs[i1] + "," + (int) tacticCityYs[i1] + ")", x + collectTip + 10, y1 + ty, 0, 0x7EF8C3);
						// An empty lord name counts as having no lord. The level suffix is left
						// out in that case.
						TipDialog.drawTextAt(TextLoader.getText(192, "di_城主", null)
								+ (tacticCityLords[i1].equals("") ? TextLoader.getText(2043, "di_标题无", null) : tacticCityLords[i1])
								+ (tacticCityLords[i1].equals("") ? "" : "(" + tacticCityLordLevels[i1] + TextLoader.getText(1586, "di_级", null) + ")"), x + collectTip + 10,
								y1 + ty + itemHeight / 3, 0, 0xF9FF37);
						TipDialog.drawTextAt(TextLoader.getText(195, "di_驻防", null) + ":" + "1 / 15", collectTip + x + 10,
								y1 + ty + itemHeight * 2 / 3, 0, 0xE7FF6A);
						iconId = flag;
					} else if (i1 < tacticCityIds.length + tacticGeneralIds.length) {
						int idx = i1 - tacticCityIds.length;
						iconId = PageDataStore.getMappedResId(0, tacticGeneralLevels[idx]);
						TipDialog.drawTextAt(tacticGeneralNames[idx] + "(" + TextLoader.getText(2267, "re_等级", new String[][] { { "等级", "" + (int) tacticGeneralLevels[idx] } }) + ")", x + collectTip + 10,
								y1 + ty, 0, 0x7EF8C3);
						TipDialog.drawTextAt(TextLoader.getText(1969, "di_标题君主", null) + ":" + tacticLordNames[idx] + "(" + TextLoader.getText(2267, "re_等级", new String[][] { { "等级", "" + (int) tacticLordLevels[idx] } }) + ")", x + collectTip + 10,
								y1 + ty + itemHeight / 3, 0, 0xF9FF37);
						TipDialog.drawTextAt(TextLoader.getText(148, "di_城池", null) + ":" + tacticGeneralCities[idx], collectTip + x + 10,
								y1 + ty + itemHeight * 2 / 3, 0, 0xE7FF6A);
					} else if (i1 < tacticCityIds.length + tacticGeneralIds.length + tacticFieldIds.length) {
						iconId = PageData3.getFieldIcon(0);
						int idx = i1 - tacticCityIds.length - tacticGeneralIds.length;
						TipDialog.drawTextAt(tacticFieldNames[idx], x + collectTip + 10, y1 + ty, 0, 0x7EF8C3);
						TipDialog.drawTextAt(TextLoader.getText(246, "di_所在", null) + ":" + tacticFieldGarrisons.length + "/ 15", x + collectTip + 10,
								y1 + ty + itemHeight / 3, 0, 0xF9FF37);
						TipDialog.drawTextAt(TextLoader.getText(613, "di_产量", null) + tacticFieldOutputs[idx], collectTip + x + 10,
								y1 + ty + itemHeight * 2 / 3, 0, 0xE7FF6A);
					}
				}
				ScriptResourceApi.drawImage(iconId, x + 5, y1 + ty + (itemHeight - collectTip2) / 2, 0);
				// The highlight frame is drawn only while the list itself has focus.
				if (tacticIndex == i1 && focusArea == 0) {
					TipDialog.drawPanel(3, x - 2, ty + y1 - 3, w + 4, itemHeight + 6);
				}

			}
			ScriptGraphics.setClip(clip[0], clip[1], clip[2], clip[3]);
			TipDialog.drawCenteredText(x - 2, hurdleRect[1] + h1 - 1 + h, 10, w + 13, "", false);
		}
	}

	/**
	 * This sets the page back to the info panel and sends the collect request. The flags set after
	 * the call make the next update reload and flush pending battle data.
	 */
	public static void resetState2() {
		dataFlag = 0;
		initInfoPanel();
		sendCollect();
		loadAction = 1;
		BattleScreen.flushPending = true;
	}

	/**
	 * dataFlag selects the sub-state: 0 is the info panel, 1 is selection, 2 is idle, 3 confirms
	 * giving up a resource, 4 runs the state machine, 5 recalls all units, and 6 recalls a single
	 * unit. While a tip dialog is visible it takes all input, and no sub-state advances. The
	 * method returns -1 to stay on this page; other values come from the info panel or from the
	 * state machine's -100 exit.
	 */
	public static int update2() {
		if (TipDialog.visible) {
			// A poll result of 0 means the tip was dismissed.
			if (TipDialog.pollTipAndClose() == 0) {
				TipDialog.visible = false;
			}
		} else {
			if (dataFlag == 0) {
				return runInfoPanel();
			}
			if (dataFlag == 1) {
				if (handleSelect() == 0) {
					dataFlag = 0;
					initInfoPanel();
				}
			} else if (dataFlag != 2) {
				if (dataFlag == 3) {
					int r = TipDialog.pollTipAndClose();
					// A result of 0 confirms and 1 cancels back to selection; any other value
					// keeps waiting on the dialog.
					if (r == 0) {
						requestGiveUpResource(dataId);
						TipDialog.showTipText(TextLoader.getText(651, "di_提示放弃资源", null));
						dataFlag = 0;
					} else if (r == 1) {
						dataFlag = 1;
					}
				} else if (dataFlag == 4) {
					int tt = runStateMachine();
					if (tt == 0) {
						dataFlag = 0;
						initInfoPanel();
					} else if (tt == -100) {
						return 0;
					}
				} else if (dataFlag == 5) {
					int tt = TipDialog.pollTipAndClose();
					if (tt == 0) {
						// pendingType records which recall is in flight, 4 for all units and 5 for
						// one, so the response can be told apart. dataFlag is left unchanged here.
						pendingType = 4;
						sendRecallUnits(0, PageData3.getCostIds(recallFieldIndex));
						TipDialog.showTipText(TextLoader.getText(34, "di_联网提示召回", null));
					} else if (tt == 1) {
						dataFlag = 1;
					}
				} else if (dataFlag == 6) {
					int tt = TipDialog.pollTipAndClose();
					if (tt == 0) {
						pendingType = 5;
						// recallUnitIndex must be a valid index into the cost ids of the chosen
						// field, or this throws ArrayIndexOutOfBoundsException.
						sendRecallUnits(0, new long[] { PageData3.getCostIds(recallFieldIndex)[recallUnitIndex] });
						TipDialog.showTipText(TextLoader.getText(19, "di_单兵召回", null));
					} else if (tt == 1) {
						dataFlag = 1;
					}
				}
			}
		}
		return -1;
	}
}
