package valneRen.game;

import scriptAPI.api.ScriptGraphics;
import scriptAPI.api.ScriptResourceApi;
import scriptAPI.api.ScriptSystem;
import valneRen.SceneManager;
import valneRen.data.BuildingTable;
import valneRen.data.GeneralCache;
import valneRen.data.PageDataStore;
import valneRen.data.PageData3;
import valneRen.data.ScriptData;
import valneRen.data.TextLoader;
import valneRen.game.comUI.CommandBuffer;
import valneRen.game.comUI.ItemGroups;
import valneRen.game.comUI.ListManager;
import valneRen.game.comUI.TabBar;

public class ExpeditionPage {
	static byte[] recordTypes;
	static short[] recordIcons;
	static short[] recordXs;
	static short[] recordYs;
	static short[] recordLevels;
	static short[] recordCounts;
	static short[] recordStates;
	static short[][] recordTables;
	static short[] recordExtras;
	static int recordCount;
	static int pageMode;
	static int gachaLevel;
	static int screenMode;
	static final int FLAG_TWO = 2;
	static final int FLAG_FOUR = 4;
	static final int TAB_THREE = 6;
	static final int TAB_FOUR = 8;
	static int armyResult;
	static int expedStep;
	static long[] selectedIds;
	static int expedType;
	static long expedKey;
	static long expedId;
	static long[] extraIds;
	static long[] entryIds64;
	static int selectedIndex;
	static byte pendingFlag;
	static int pendingValue;
	public static byte viewMode;
	static final String detailKey = "detail";
	static int detailIndex;
	static int buttonFocus;
	static int[] buttonRectA;
	static int[] buttonRectB;
	static short[] detailBox;
	static byte actionState;
	static int pendingCount2;
	static byte expedState;
	static long[] slotIds;
	static long[] candidateUnits;
	static byte selectedCount;
	static long[] cityCosts;
	static byte phase3;
	static int panelWidth;
	static String[] entryLabels;
	static short[] entryIcons;
	static short[] entryLevels;
	static short[] entryFlags;
	static String[] entryDesc;
	static String[][] subNames;
	static short[][] subCodes;
	static byte[][] subLevels;
	static byte[][] subStates;
	static byte[][] extraFlags;
	static int[][] extraSizes;
	static byte[][] subExtras;
	static int[][] subCounts;
	static String[] countryNames;
	static byte[] fiefTypes;
	static byte[] extraLevels;
	static short[] extraX;
	static short[] extraY;
	static int[] costsA;
	static int[] costsB;
	static String[] fiefDesc;
	static String[][] extraTexts;
	static short[][] troopIds;
	static byte[][] extraTypes;
	static byte[][] extraKinds;
	static int listPage;
	static int scrollOffset;
	static int barUnit = ExpeditionPage.screenWidth * 5 / 240;
	static int bottomBarHeight = Painter.getBarHeight(8);
	static int buttonWidth = ExpeditionPage.barUnit * 2 + 40;
	static int btnWide = ExpeditionPage.barUnit * 2 + 60;
	static int lineHeight = ScriptGraphics.getFontHeight();
	static long noTime = -1L;
	static int selectedIndex4 = -1;
	static short[] EMPTY_SHORTS = {};
	public static String hurdleText = "";

	static int updateSelection() {
		int touchState = Painter.getTouchState();
		int tabResult = 0;

		if (touchState == 0) {
			if (ScriptSystem.applyFlagsInverted(1, buttonRectA[0], buttonRectA[1], buttonRectA[2], buttonRectA[3])) {
				buttonFocus = 1;
				Painter.clearTouch();
				ScriptSystem.resetCounters();
			} else if (ScriptSystem.applyFlagsInverted(1, buttonRectB[0], buttonRectB[1], buttonRectB[2], buttonRectB[3])) {
				buttonFocus = 2;
				Painter.clearTouch();
				ScriptSystem.resetCounters();
			} else if (ScriptSystem.hasState(131072)) {
				buttonFocus = 1;
				Painter.clearTouch();
				ScriptSystem.resetCounters();
			} else if (ScriptSystem.hasState(262144)) {
				buttonFocus = 2;
				Painter.clearTouch();
				ScriptSystem.resetCounters();
			}
			if (buttonFocus != 0) {
				if (ScriptSystem.hasState(2)) {
					if (buttonFocus < 2) {
						buttonFocus++;
					}
					ScriptSystem.updateCounters();
				} else if (ScriptSystem.hasState(1)) {
					buttonFocus--;
					ScriptSystem.updateCounters();
				} else if (ScriptSystem.hasState(65536)) {
					tabResult = 1;
					ScriptSystem.updateCounters();
				}
			}

			TabBar.handleInput(detailKey, 3);
			int tabIndex = TabBar.getSelectedIndex(detailKey);
			if (detailIndex == tabIndex) {
				int listResult = 0;
				if (detailIndex == 0) {
					listResult = isChoiceFirst();
				} else if (detailIndex == 1) {
					listResult = readArmyChoice();
				}
				if (listResult == 1) {
					buttonFocus = 1;
				} else if (listResult == 2) {
					buttonFocus = 0;
				}
			} else {
				detailIndex = tabIndex;
				if (detailIndex == 0) {
					onOpenDetail();
				} else if (detailIndex == 1) {
					prepareArmyList();
				}
			}
		}

		if (touchState == 2 || tabResult != 0) {
			if (buttonFocus == 1) {
				int showType = gachaLevel == 0 ? 2 : 3;
				long showId = (gachaLevel == 0) ? extraIds[selectedIndex] : entryIds64[selectedIndex];
				String name = (gachaLevel == 0) ? countryNames[selectedIndex] : entryLabels[selectedIndex];
				showEntryDetail(null, showType, showId, name);
				pageMode = 4;
				ScriptSystem.resetCounters();
			} else if (buttonFocus == 2) {
				pageMode = 0;
				ScriptSystem.resetCounters();
			}
		}
		return -1;
	}

	static void drawDetailPanel() {
		Palette.setColor(gachaLevel == 0 ? (short) 0xafa : (short) 0xaf2);
		int height = lineHeight * 3;
		if (height < 60) {
			height = 60;
		}

		int boxX = Painter.originX + 5;
		int boxY = Painter.contentTop + 5;
		int boxW = Painter.canvasWidth - 10;
		int boxH = height;
		Painter.drawPanel(5, boxX, Painter.contentTop + 5, boxW, boxH);

		short iconId = -1;
		String title = "";
		String line1 = "";
		String line2 = "";
		short cost0 = 0;
		short cost1 = 0;

		if (gachaLevel == 0) {
			iconId = Painter.getIconFrame(PageData3.getValue(fiefTypes[selectedIndex]), 0);
			title = TextLoader.getText(32, "", new String[][]{{"", extraLevels[selectedIndex] + ""}}) + countryNames[selectedIndex];
			line1 = TextLoader.getText(613, "", (String[][]) null) + costsB[selectedIndex] + "/" + TextLoader.getText(614, "", (String[][]) null);
			line2 = TextLoader.getText(1787, "", (String[][]) null) + ":" + costsA[selectedIndex];
			cost0 = extraX[selectedIndex];
			cost1 = extraY[selectedIndex];
		} else if (gachaLevel == 1) {
			iconId = Painter.getIconFrame(entryIcons[selectedIndex], 0);
			title = entryLabels[selectedIndex];
			int total = 0;
			for (int i = 0; i < subCounts[selectedIndex].length; i++) {
				total += subCounts[selectedIndex][i];
			}
			line1 = TextLoader.getText(1981, "", (String[][]) null) + ":" + total;
			line2 = describeTypeFlags(getTypeFlags(selectedIndex));
			cost0 = entryLevels[selectedIndex];
			cost1 = entryFlags[selectedIndex];
		}

		int anchorY = boxY + (height - ScriptResourceApi.alignSprite(iconId, 0)) / 2;
		ScriptResourceApi.loadSprite(iconId, boxX + 5, anchorY, 0);
		int iconWidth = ScriptResourceApi.setSpriteResource(iconId, 0);

		Painter.drawTextAt(title + "(" + cost0 + "," + cost1 + ")", boxX + 5 + iconWidth + barUnit, boxY, 0, 16383799);
		Painter.drawTextAt(line1, boxX + 5 + iconWidth + barUnit, boxY + height / 3, 0, 3381657);
		Painter.drawTextAt(line2, boxX + 5 + iconWidth + barUnit, boxY + height * 2 / 3, 0, 3381657);

		TabBar.render(detailKey);
		if (detailIndex == 0) {
			drawHeader();
		} else if (detailIndex == 1) {
			drawArmyList();
		}

		Painter.drawTabButton(buttonRectA[0], buttonRectA[1], 8, buttonRectA[2], gachaLevel == 0 ? 0xa48 : 0xa42, buttonFocus == 1);
		Painter.drawTabButton(buttonRectB[0], buttonRectB[1], 8, buttonRectB[2], 0x9f3, buttonFocus == 2);
		Palette.flush();
	}

	static void onOpenDetail() {
	}

	static int isChoiceFirst() {
		return buttonFocus == 0 ? 1 : 0;
	}

	static void drawHeader() {
		Painter.drawPanel(5, detailBox[0], detailBox[1], detailBox[2], detailBox[3]);
		if (gachaLevel == 0) {
			Painter.drawWrappedText(fiefDesc[selectedIndex], detailBox[0] + 5, detailBox[1], detailBox[0] + 5, detailBox[1], detailBox[2] - 10, detailBox[3],
					8321219, 0);
		} else {
			Painter.drawWrappedText(entryDesc[selectedIndex], detailBox[0] + 5, detailBox[1], detailBox[0] + 5, detailBox[1], detailBox[2] - 10, detailBox[3],
					8321219, 0);
		}
	}

	static void prepareArmyList() {
		int itemCount = 0;
		int itemHeight = 55;
		if (gachaLevel == 0) {
			itemCount = extraTexts[selectedIndex].length;
		} else if (gachaLevel == 1) {
			itemCount = subNames[selectedIndex].length;
		}

		itemHeight = lineHeight * 2;
		if (itemHeight < 55) {
			itemHeight = 55;
		}

		ListManager.removeList("army");
		if (ListManager.addList("army", detailBox) == 0) {
			for (int i = 0; i < itemCount; i++) {
				ListManager.appendItem("army", itemHeight);
			}
		}
	}

	static int readArmyChoice() {
		int result = 1;
		if (ListManager.getItemCount("army") != 0 || buttonFocus != 0) {
			armyResult = ListManager.updateInput("army", 3);
			if (armyResult >= 10000) {
				armyResult -= 10000;
				result = 2;
			} else if (armyResult <= -100) {
				armyResult = -armyResult - 100;
				result = 2;
			} else if (armyResult != ListManager.getItemCount("army") || buttonFocus != 0) {
				if (armyResult == -1) {
					armyResult = 0;
				}
				result = 0;
			}
		}
		return result;
	}

	static void drawArmyList() {
		if (ListManager.getItemCount("army") == 0) {
			Painter.drawPanel(5, detailBox[0], detailBox[1], detailBox[2], ListManager.getStats("army")[3]);
		} else {
			boolean focused = buttonFocus == 0;
			short baseX = detailBox[0];
			int baseY = detailBox[1] - ListManager.getStats("army")[4];
			int width = detailBox[2] - 10;
			int itemHeight = ListManager.getStats("army")[5] / ListManager.getItemCount("army") - 3;

			ListManager.drawList("army", detailBox[0] + detailBox[2] - 5, detailBox[1], detailBox[3]);
			int[] clip = ScriptGraphics.getClip();
			ScriptGraphics.setClip(detailBox[0], detailBox[1] - 3, detailBox[2], detailBox[3]);
			for (int i = 0; i < ListManager.getItemCount("army"); i++) {
				int offset = ListManager.itemOffset("army", i);
				// only rows inside the visible area are drawn
				if (offset - ListManager.getStats("army")[4] <= detailBox[3] && offset - ListManager.getStats("army")[4] + itemHeight > 0) {
					Painter.drawPanel(5, baseX, baseY + offset, width, itemHeight);
					short iconId = -1;
					String name = "";
					byte levelMin = -1;
					String general = "";
					String building = "";
					int count = -1;

					if (gachaLevel == 0) {
						iconId = Painter.getIconFrame(troopIds[selectedIndex][i], 0);
						name = extraTexts[selectedIndex][i];
						levelMin = extraTypes[selectedIndex][i];
						general = GeneralCache.getName(extraKinds[selectedIndex][i]);
						building = BuildingTable.getName(extraFlags[selectedIndex][i]);
						count = extraSizes[selectedIndex][i];
					} else if (gachaLevel == 1) {
						iconId = Painter.getIconFrame(subCodes[selectedIndex][i], 0);
						name = subNames[selectedIndex][i];
						levelMin = subLevels[selectedIndex][i];
						general = GeneralCache.getName(subStates[selectedIndex][i]);
						building = BuildingTable.getName(subExtras[selectedIndex][i]);
						count = subCounts[selectedIndex][i];
					}

					int anchorX = baseX + 5;
					ScriptResourceApi.loadSprite(iconId, anchorX, baseY + offset + (itemHeight - ScriptResourceApi.alignSprite(iconId, 0)) / 2, 0);
					int iconWidth = ScriptResourceApi.setSpriteResource(iconId, 0);
					Painter.drawTextAt(name, baseX + 5 + iconWidth + barUnit, baseY + offset, 0, 0xcccccc);
					Painter.drawTextAt("(" + TextLoader.getText(32, "", new String[][]{{"", levelMin + ""}}) + general + ")", baseX + 5 + iconWidth + barUnit + ScriptGraphics.getTextWidth(name), baseY + offset, 0, 0xcccccc);
					Painter.drawTextAt(building + ":" + count, baseX + 5 + iconWidth + barUnit, baseY + offset + itemHeight / 2, 0, 3328089);

					if (armyResult == i && focused) {
						Painter.drawPanel(3, baseX - 2, baseY + offset - 3, width + 4, itemHeight + 6);
					}
				}
			}
			ScriptGraphics.setClip(clip[0], clip[1], clip[2], clip[3]);
		}
	}

	public static void resetSelection() {
		selectedIndex4 = -1;
		noTime = -1L;
	}

	static int runStateMachine() {
		int response = 0;

		if (expedStep == 0) {
			response = resolveStep();
		} else {
			if (expedStep == 1) {
				updateExpedPanel();
			} else if (expedStep == 9) {
				long selected = pollSelection();
				if (selected == -10L) {
					if (pendingCount2 == 0) {
						return response;
					}
					if (pendingCount2 == 1) {
						expedStep = 8;
						if (expedType != 100 && expedType != 101) {
							startExpedition();
						} else {
							openSweepPanel();
						}
					}
				} else if (selected >= 0L) {
					setExpedId(selected);
					expedStep = 8;
					if (expedType != 100 && expedType != 101) {
						startExpedition();
					} else {
						openSweepPanel();
					}
				} else if (selected <= -100L) {
					StatePanel.reset();
					StatePanel.setTarget(-selected - 100L);
					SceneManager.setScene(12);
					StatePanel.setState(2);
				}
			} else if (expedStep == 10) {
				int result = getCount();
				if (result == 0) {
					expedStep = 9;
					openSelectList(listPage);
				} else if (result == 1) {
					if (PageDataStore.getId(selectedIndex4) < 0L) {
						selectedIndex4 = 0;
						noTime = PageDataStore.entryIdAt(selectedIndex4);
					}
					if (BuildingBinder.pendingTarget == 0L) {
						BuildingBinder.pendingTarget = noTime;
					}
					StatePanel.reset();
					StatePanel.setTarget(noTime);
					SceneManager.setScene(12);
					StatePanel.setState(2);
				} else if (result == -100) {
					return response;
				}
			} else if (expedStep == 8) {
				int action;
				if (expedType != 100 && expedType != 101) {
					action = handleInput();
				} else {
					action = handleExpedInput();
				}
				if (action == 0) {
					return response;
				}
				if (action == 1) {
					if (selectedCount == 0) {
						Painter.showPrompt(TextLoader.getText(616, "", (String[][]) null));
						return -1;
					}
					if (expedType == 102) {
						return -101;
					}
					selectedIds = new long[selectedCount];
					selectedCount = 0;
					for (int i = 0; i < slotIds.length; i++) {
						if (slotIds[i] >= 0L) {
							selectedIds[selectedCount] = slotIds[i];
							selectedCount++;
						}
					}
					sendPreTipInfo(expedType, selectedIds, expedKey);
					Painter.showToast(TextLoader.getText(615, "", (String[][]) null));
				} else if (action == 2) {
					pendingCount2 = 1;
					expedStep = 9;
					openSelectList(listPage);
				} else if (action == 3) {
					if (selectedCount == 0) {
						Painter.showPrompt(TextLoader.getText(617, "", (String[][]) null));
						return -1;
					}
					cityCosts = new long[selectedCount];
					phase3 = 0;
					for (int i = 0; i < slotIds.length; i++) {
						if (slotIds[i] >= 0L) {
							cityCosts[phase3] = slotIds[i];
							phase3++;
						}
					}
					sendBathAddArmy(cityCosts);
					Painter.showToast(TextLoader.getText(618, "", (String[][]) null));
				} else if (action == 4) {
					ChoiceMenu.setChoice(0);
				} else if (action == 5) {
					ChoiceMenu.setChoice(1);
				}
			} else if (expedStep == 16) {
				int dialogResult = Painter.pollResult();
				if (dialogResult == 0) {
					expedStep = 0;
					sendExpedition(expedType, selectedIds, expedKey, (byte) 0, (byte) 0, (byte) 0, -1L);
					Painter.showToast(TextLoader.getText(621, "", (String[][]) null));
				} else if (dialogResult == 1) {
					expedStep = 0;
				}
			} else {
				if (GameConfig2.enabled != 0) {
					if (ScriptData.findIndexByKey(expedId) < 0) {
						Painter.showPrompt(expedType == 13 ? TextLoader.getText(619, "", (String[][]) null) : TextLoader.getText(620, "", (String[][]) null));
						return -100;
					}
					actionState = (byte) ScriptData.getStatus(ScriptData.findIndexByKey(expedId));
				}

				if (expedStep == 3) {
					if (StatePanel.getPhase() == 0) {
						Palette.dirty = true;
						expedStep = 11;
						openTimePanel();
					}
				} else if (expedStep == 5) {
					confirmSend();
				} else if (expedStep == 7) {
					confirmRecall();
				} else if (expedStep == 11) {
					if (updateTimePanel() == 0) {
						return -100;
					}
				} else if (expedStep == 12) {
					handleArmyPopClick();
				} else if (expedStep == 14 && ActionDispatcher.isBusy() == 0) {
					expedStep = 11;
				}
			}
			response = -1;
		}

		return response;
	}

	static void finishPending() {
		if (expedStep == 0) {
			handleTimeInput();
		} else if (expedStep == 1) {
			drawExpedPanel();
		} else if (expedStep == 3) {
			StatePanel.draw();
		} else if (expedStep == 5) {
			closeWindow();
		} else if (expedStep == 7) {
			cancelAction();
		} else if (expedStep == 8) {
			if (expedType != 100 && expedType != 101) {
				drawExpedition();
			} else {
				drawSweepPanel();
			}
		} else if (expedStep == 9) {
			drawSelectList();
		} else if (expedStep == 10) {
			drawAdjustDialog();
		} else if (expedStep == 11) {
			drawTimePanel();
		} else if (expedStep == 12) {
			drawArmyPopWindow();
		} else if (expedStep == 14) {
			ActionDispatcher.dispatch(null, (short) 0xA63);
		} else if (expedStep == 16) {
			handleTimeInput();
			Painter.endFrame();
		}
	}

	public static void startExpedition() {

		String[] labels = new String[] { "", "", "", "" };
		ItemGroups.removeGroup("expedGene", true);
		CommandBuffer.addCommandWithText(labels[0], 8, 2548, 2548, "", buttonWidth);
		CommandBuffer.addCommandWithText(labels[1], 8, 2546, 2546, "", buttonWidth);
		CommandBuffer.addCommandWithText(labels[2], 8, 3710, 3710, "", btnWide);
		CommandBuffer.addCommandWithText(labels[3], 8, 2547, 2547, "", buttonWidth);

		if (ItemGroups.addGroup("expedGene") == 0) {
			int btnX = Painter.originX + 5;
			int btnY = Painter.originY + Painter.canvasHeight - bottomBarHeight - 5;
			panelWidth = Painter.canvasWidth - 10;
			ItemGroups.addPositionedItem("expedGene", labels[0], panelWidth + btnX - buttonWidth, Painter.contentTop + 5);
			ItemGroups.addPositionedItem("expedGene", labels[1], btnX, btnY);
			ItemGroups.addPositionedItem("expedGene", labels[2], (panelWidth - btnWide) / 2 + btnX, btnY);
			ItemGroups.addPositionedItem("expedGene", labels[3], btnX + panelWidth - buttonWidth, btnY);
		}

		splitCandidates();

		slotIds = new long[candidateUnits.length];
		for (int i = 0; i < slotIds.length; i++) {
			slotIds[i] = -1L;
		}

		ListManager.removeList("expedGene");
		if (ListManager.addList("expedGene", new short[]{}) == 0) {
			for (int i = 0; i < candidateUnits.length; i++) {
				ListManager.appendItem("expedGene", 60);
			}
		}
		expedState = 0;
		selectedCount = 0;
	}

}
