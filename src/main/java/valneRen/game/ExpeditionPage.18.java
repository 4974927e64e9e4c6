package valneRen.game;

import java.lang.reflect.Array;
import scriptAPI.api.DataStore;
import scriptAPI.api.ScriptGraphics;
import scriptAPI.api.ScriptResourceApi;
import scriptAPI.api.ScriptSystem;
import scriptAPI.api.ScriptUtil;
import valneRen.SceneManager;
import valneRen.data.CityTable;
import valneRen.data.GeneralCache;
import valneRen.data.PageDataStore;
import valneRen.data.TextLoader;
import valneRen.game.comUI.ItemGroups;
import valneRen.game.comUI.ListManager;

public class ExpeditionPage {
	static byte adjustFocus;
	static byte[] generalStatus;
	static short[] frameRect;
	static short[] contentRect;
	static short[] innerRect;
	static short[] topButtonRect;
	static short[] leftButtonRect;
	static short[] rightButtonRect;
	static short[][] rowRects;
	static short[] middleButtonRect;
	static int focusIndex;
	static final int BORDER_WIDTH = 9;
	static long pendingTime;
	static short[] cursorRect;
	public static byte hurdleState;
	static int flowState;
	static int panelWidth;
	static byte listMode;
	static int dialogAction;
	static int panelHeight;
	static int cityCount;
	static int lineHeight;
	static String[] entryNames;
	static String[] entryLabels;
	static int pendingAction4;
	static int subState;
	public static byte collectOk;
	static int collectResult;
	static short[] pageDimensions;
	static long[] recordIds;
	static byte[] recordTypes;
	static String[] recordNames;
	static short[] recordPosX;
	static short[] recordPosY;
	static byte[] recordLevels;
	static byte[] recordStates;
	static byte[] recordCamps;
	static int[] recordAttack;
	static int[] recordDefense;
	static int[] recordTroops;
	static int[] recordMaxTroops;
	static int[] recordMaxPower;
	static int[] recordPower;
	static short[] recordRange;
	static short[] recordSpeed;
	static String[] recordOwnerNames;
	static byte[] recordOwnerTypes;
	static String[] recordAllianceNames;
	static String[] recordDescriptions;
	static long[] recordStartTimes;
	static long[] recordEndTimes;
	static byte[] recordIconFlags;
	static long[][] secondLinks;
	static short[][] recordSizes;
	static long[][] recordLinks;
	static long[] secondIds;
	static byte[] secondTypes;
	static String[] secondNames;
	static short[] secondPosX;
	static short[] secondPosY;
	static byte[] secondLevels;
	static byte[] secondStates;
	static byte[] secondCamps;
	static int[] secondAttack;
	static int[] secondDefense;
	static int[] secondTroops;
	static int[] secondMaxTroops;
	static int[] secondMaxPower;
	static int[] secondPower;
	static short[] secondRange;
	static short[] secondSpeed;
	static String[] secondOwnerNames;
	static byte[] secondOwnerTypes;
	static String[] secondAllianceNames;
	static String[] secondDescriptions;
	static long[] secondStartTimes;
	static long[] secondEndTimes;
	static byte[] secondIconFlags;
	static short[][] secondSizes;
	private static int[] recordExtraA;
	private static int[] recordExtraB;
	private static int[] secondExtraA;
	private static int[] secondExtraB;
	static int lastArg;
	static int screenMode;
	static int screenWidth = ScriptUtil.getScreenWidth();
	static int screenHeight = ScriptUtil.getScreenHeight();
	static int barUnit = screenWidth * 5 / 240;
	static int buttonHeight = TipDialog.getFrameWidth(8);
	static int buttonWidth = barUnit * 2 + 40;
	static int wideButtonWidth = barUnit * 2 + 60;
	static long expedId = -1L;
	static int selectedIndex4 = -1;
	static int maxIndex = 0;

	public static void drawSelectList() {
		BattleScreen.showNoticeById((short) 2753);
		int panelLeft = TipDialog.panelX + 5;
		int panelTop = TipDialog.closeButtonY + lineHeight + 10;
		TipDialog.drawCenteredText(panelLeft - 2, panelTop - 5, 10, panelWidth + 4, "", false);
		TipDialog.drawPanel(5, panelLeft, panelTop, panelWidth, panelHeight);
		ScriptGraphics.setColor(16383799);
		ScriptGraphics.getWrappedTextHeight(TextLoader.getText(596, "di_提示注部分", (String[][]) null), panelLeft + 5,
				panelTop + 2, panelLeft, panelTop, panelWidth - 10, panelHeight);
		ItemGroups.drawGroup("adjust", adjustFocus == 1, false);
		short listTop = ListManager.getStats("adjust")[1];
		short listWidth = ListManager.getStats("adjust")[2];
		short listHeight = ListManager.getStats("adjust")[3];
		// An empty list draws a placeholder panel with the empty-list text instead of rows, so the
		// row-height division below never divides by zero.
		if (ListManager.getItemCount("adjust") <= 0) {
			TipDialog.drawPanel(5, panelLeft, listTop, listWidth, listHeight);
			TipDialog.drawTextOutlined(TextLoader.getText(5, "di_列表为空", (String[][]) null), panelLeft + 5, listTop + 10, 8321219, 0, 0);
		} else {
			ListManager.drawList("adjust", panelLeft + listWidth, listTop, listHeight);
			// Row height assumes every row has the same height: the total content height is split
			// evenly, then 3 pixels are taken off as a gap. For example, 300 split over 5 items
			// gives 300/5-3 = 57.
			int rowHeight = ListManager.getStats("adjust")[5] / ListManager.getItemCount("adjust") - 3;
			short scrollOffset = ListManager.getStats("adjust")[4];
			// The clip is saved here and restored after the loop, so rows scrolled partly out of
			// view are cut off without affecting what is drawn later.
			int[] savedClip = ScriptGraphics.getClip();
			ScriptGraphics.setClip(panelLeft, listTop - 3, listWidth, listHeight);
			for (int row = 0; row < ListManager.getItemCount("adjust"); row = row + 1) {
				int rowOffset = ListManager.itemOffset("adjust", row);
				// Only rows that overlap the visible window, once the scroll offset is applied,
				// are drawn. A row is skipped once its bottom is above the top or its top is below
				// the bottom.
				if (rowOffset + rowHeight - scrollOffset > 0 && rowOffset - scrollOffset <= listHeight) {
					int selected = ListManager.getCursor("adjust") == row && adjustFocus == 0 ? 1 : 0;
					TipDialog.drawPanel(5, panelLeft, listTop + rowOffset - scrollOffset, listWidth, rowHeight);
					long entryId = PageDataStore.getValidIds()[row];
					int entryIndex = PageDataStore.indexOfId(entryId);
					short icon = TipDialog.getArrowIcon(
							PageDataStore.getMappedResId(0, PageDataStore.getGroup(entryIndex)), 0);
					int iconWidth = ScriptResourceApi.getImageWidth(icon, 0);
					int iconHeight = ScriptResourceApi.getImageHeight(icon, 0);
					long[] generalIds = GeneralCache.findIdsByKey(entryId, 0);
					ScriptResourceApi.drawImage(icon, panelLeft + 5, (rowHeight - iconHeight) / 2 + (listTop + rowOffset - scrollOffset), 0);
					int rowTop = listTop + rowOffset - scrollOffset;
					if (rowTop < listTop) {
						rowTop = listTop;
					}

					if (rowTop + rowHeight > listTop + listHeight) {
						int visibleHeight = listTop + listHeight - rowTop;
					}

					// generalStatus, getValidIds() and the "adjust" list are all indexed by the
					// same row, so they must hold the same number of entries.
					if (generalStatus[row] > 0) {
						TipDialog.drawTextAt(PageDataStore.getName(entryIndex), panelLeft + 10 + iconWidth, listTop + rowOffset - scrollOffset + 3,
								0, 13421772);
						TipDialog.drawTextAt(
								TextLoader.getText(597, "di_可出征将领", (String[][]) null)
										+ (int) generalStatus[row]
										+ "/" + generalIds.length,
								panelLeft + 10 + iconWidth, listTop + rowOffset - scrollOffset + 3 + rowHeight / 2, 0, 3328089);
					} else {
						// a non-positive status selects the reason no general can march
						String[] reasons = new String[] { TextLoader.getText(598, "di_无将领", (String[][]) null),
								TextLoader.getText(599, "di_将领无体", (String[][]) null),
								TextLoader.getText(600, "di_将领忙", (String[][]) null),
								TextLoader.getText(601, "di_将领无兵", (String[][]) null) };
						TipDialog.drawTextAt(PageDataStore.getName(entryIndex), panelLeft + 10 + iconWidth, listTop + rowOffset - scrollOffset + 3,
								0, BattleScreen.paletteColors[2]);
						// A status of 0 to -3 picks one of the four reasons by its negated value;
						// any status below -3 would index past the array and throw.
						TipDialog.drawTextAt(reasons[-generalStatus[row]], panelLeft + 10 + iconWidth,
								listTop + rowOffset - scrollOffset + rowHeight / 2, 0, 16711680);
					}

					if (selected != 0) {
						TipDialog.drawPanel(3, panelLeft - 2, rowOffset + listTop - 3 - scrollOffset, listWidth + 4, rowHeight + 6);
					}
				}
			}

			ScriptGraphics.setClip(savedClip[0], savedClip[1], savedClip[2], savedClip[3]);
		}
	}

	public static void setPendingAction(int action) {
		pendingAction4 = action;
	}

	/**
	 * The first byte of the stream is a status. 0 means success and the rest is parsed. -1 means
	 * the item is already collected. Any other value shows a generic failure tip.
	 */
	public static void collectItem(String data) {
		byte status = DataStore.readByte2(data);
		TipDialog.setVisible(false);
		if (status == 0) {
			ExpeditionPage.parseGameData(data);
			// collectOk is set by parseGameData, so it must be tested after that call. 0 means the
			// item was added; any other value means it was removed.
			if (collectOk == 0) {
				TipDialog.showTip(TextLoader.getText(2167, "di_收藏成功", (String[][]) null));
			} else {
				TipDialog.showTip(TextLoader.getText(1100, "di_提示删除成功", (String[][]) null));
				// After a removal, pendingCy selects which caller's state is moved on. A value
				// outside 0-4 changes nothing beyond the tip.
				if (CityPanel.pendingCy == 0) {
					CityPanel.enterTimer = 0;
					TipDialog.setVisible(false);
				} else if (CityPanel.pendingCy == 1) {
					CityPanel.enterTimer = 19;
				} else if (CityPanel.pendingCy == 2) {
					flowState = 2;
				} else if (CityPanel.pendingCy == 3) {
					dialogAction = 2;
				} else if (CityPanel.pendingCy == 4) {
					CityPanel.listCount = 0;
				}
			}
		} else if (status == -1) {
			// For an already-collected reply, each pendingCy value puts its caller into a
			// different follow-up state from the one used after a removal.
			if (CityPanel.pendingCy == 0 || CityPanel.pendingCy == 1) {
				CityPanel.enterTimer = 20;
			} else if (CityPanel.pendingCy == 2) {
				flowState = 10;
			} else if (CityPanel.pendingCy == 3) {
				dialogAction = 10;
			} else if (CityPanel.pendingCy == 4) {
				CityPanel.listCount = 4;
			}

			if (collectResult == 2) {
				RoleManager.setupItemPanel(TextLoader.getText(700, "di_提示您已收藏", (String[][]) null),
						(short) 3300, null, null, (short) 3300, true);
			} else {
				RoleManager.setupItemPanel(TextLoader.getText(700, "di_提示您已收藏", (String[][]) null),
						(short) 3300, null, null, (short) 3300, true);
			}
		} else {
			TipDialog.showTip(TextLoader.getText(558, "di_提示操作失败", (String[][]) null));
		}
	}

	/**
	 * Builds a bit set from the label text: 2 resource, 4 equipment, 8 treasure, 0x10 chest. A
	 * label can set several bits, and 0 means no match or an out-of-range index.
	 */
	static final int getTypeFlags(int index) {
		int flags = 0;
		// The bound is taken from entryNames but the lookup reads entryLabels, so both arrays must
		// be at least as long as the largest index used.
		if (ExpeditionPage.entryNames != null && index < ExpeditionPage.entryNames.length) {
			if (entryLabels[index].indexOf(TextLoader.getText(659, "di_资源", (String[][]) null)) >= 0) {
				// Plain assignment works like OR here because this is the first bit that can be
				// set.
				flags = 2;
			}

			if (entryLabels[index].indexOf(TextLoader.getText(1651, "di_宝物", (String[][]) null)) >= 0) {
				flags |= 8;
			}

			if (entryLabels[index].indexOf(TextLoader.getText(660, "di_宝箱", (String[][]) null)) >= 0) {
				flags |= 0x10;
			}

			if (entryLabels[index].indexOf(TextLoader.getText(661, "di_装备", (String[][]) null)) >= 0) {
				flags |= 4;
			}
		}

		return flags;
	}

	/**
	 * Builds every rectangle from the current screen size. It must run before handleAction, which
	 * reads rowRects and the button rectangles.
	 */
	static void initLayout() {
		short[] screenSize = BattleScreen.computeScreenSize();
		short frameWidth = screenSize[0];
		short frameHeight = screenSize[1];
		int titleHeight = ScriptResourceApi.getImageHeight(1876, 0);
		ExpeditionPage.frameRect = new short[] { (short) ((ExpeditionPage.screenWidth - frameWidth) / 2),
				(short) ((ExpeditionPage.screenHeight - frameHeight) / 2), (short) frameWidth, (short) frameHeight };
		// The content area is inset 10 pixels on each side and starts 35 pixels below the frame
		// top. Its height loses 70 pixels, which leaves room for the title above and the button
		// row below.
		ExpeditionPage.contentRect = new short[] { (short) (ExpeditionPage.frameRect[0] + 10), (short) (ExpeditionPage.frameRect[1] + 35), (short) (ExpeditionPage.frameRect[2] - 20), (short) (ExpeditionPage.frameRect[3] - 70) };
		// The inner area starts below the title image, so its height shrinks by that image's
		// height plus 10.
		ExpeditionPage.innerRect = new short[] { (short) (ExpeditionPage.contentRect[0] + 5), (short) (ExpeditionPage.contentRect[1] + titleHeight + 5), (short) (ExpeditionPage.contentRect[2] - 10), (short) (ExpeditionPage.contentRect[3] - titleHeight - 10) };
		int buttonRowHeight = TipDialog.getFrameWidth(8);
		ExpeditionPage.topButtonRect = new short[] { (short) (ExpeditionPage.contentRect[0] + ExpeditionPage.contentRect[2] - (ExpeditionPage.barUnit * 2 + 40) - 5), (short) (ExpeditionPage.frameRect[1] + 6 + (ExpeditionPage.contentRect[1] - ExpeditionPage.frameRect[1] - 3 - buttonRowHeight) / 2), (short) (ExpeditionPage.barUnit * 2 + 40), (short) buttonRowHeight };
		ExpeditionPage.leftButtonRect = new short[] { ExpeditionPage.contentRect[0], (short) (ExpeditionPage.contentRect[1] + ExpeditionPage.contentRect[3] + 3), (short) ExpeditionPage.wideButtonWidth, (short) buttonRowHeight };
		ExpeditionPage.rightButtonRect = new short[] { (short) (ExpeditionPage.contentRect[0] + ExpeditionPage.contentRect[2] - (ExpeditionPage.barUnit * 2 + 40) - 2), (short) (ExpeditionPage.contentRect[1] + ExpeditionPage.contentRect[3] + 3), (short) (ExpeditionPage.barUnit * 2 + 40), (short) buttonRowHeight };
		ExpeditionPage.middleButtonRect = new short[] { (short) (ExpeditionPage.contentRect[0] + ExpeditionPage.contentRect[2] / 2 - ExpeditionPage.wideButtonWidth / 2 + 5), (short) (ExpeditionPage.contentRect[1] + ExpeditionPage.contentRect[3] + 3), (short) ExpeditionPage.wideButtonWidth, (short) buttonRowHeight };
		int rowHeight = TipDialog.getFrameWidth(22);
		// Seven rows share the content height, and the space left over is split into 9 gaps. The
		// first row starts two gaps down. For example, a content height of 250 with 30-pixel rows
		// gives (250-210)/9 = 4.
		int rowGap = (ExpeditionPage.contentRect[3] - 7 * rowHeight) / 9;
		int rowWidth = ExpeditionPage.innerRect[2] / 2;
		int[] dimensions = new int[] { 7, 4 };
		ExpeditionPage.rowRects = (short[][]) Array
				.newInstance(Short.TYPE, dimensions);
		int row = 0;
		while (row < 7) {
			// Rows are centred on the whole screen width, not on the content rectangle, and each
			// row is half the inner width.
			ExpeditionPage.rowRects[row][0] = (short) ((ExpeditionPage.screenWidth - rowWidth) / 2);
			ExpeditionPage.rowRects[row][1] = (short) (ExpeditionPage.contentRect[1] + rowGap * 2 + (rowHeight + rowGap) * row);
			ExpeditionPage.rowRects[row][2] = (short) rowWidth;
			ExpeditionPage.rowRects[row][3] = (short) rowHeight;
			++row;
		}

		// Focus starts on the first row, not on the top button, which is at index 0.
		ExpeditionPage.focusIndex = 1;
		BattleScreen.computeIllustrationRect();
	}

	public static void loadRecords(String data) {
		// A leading status byte of 1 hands the whole stream to PageDataStore. Any other value
		// means the page dimensions and the records follow inline.
		if (DataStore.readByte2(data) == 1) {
			PageDataStore.loadAll(data);
			if (ExpeditionPage.listMode == 0) {
				ExpeditionPage.cityCount = 0;
			}
		} else {
			ExpeditionPage.pageDimensions = new short[] { DataStore.readShort2(data), DataStore.readShort2(data) };
			// The count is read as a signed byte, so at most 127 records fit. A negative count
			// makes the array allocations below throw.
			byte count = DataStore.readByte2(data);
			ExpeditionPage.recordIds = new long[count];
			ExpeditionPage.recordTypes = new byte[count];
			ExpeditionPage.recordNames = new String[count];
			ExpeditionPage.recordPosX = new short[count];
			ExpeditionPage.recordPosY = new short[count];
			ExpeditionPage.recordLevels = new byte[count];
			ExpeditionPage.recordStates = new byte[count];
			ExpeditionPage.recordCamps = new byte[count];
			ExpeditionPage.recordAttack = new int[count];
			ExpeditionPage.recordDefense = new int[count];
			ExpeditionPage.recordTroops = new int[count];
			ExpeditionPage.recordMaxTroops = new int[count];
			ExpeditionPage.recordPower = new int[count];
			ExpeditionPage.recordMaxPower = new int[count];
			ExpeditionPage.recordSpeed = new short[count];
			ExpeditionPage.recordRange = new short[count];
			ExpeditionPage.recordOwnerNames = new String[count];
			ExpeditionPage.recordOwnerTypes = new byte[count];
			ExpeditionPage.recordAllianceNames = new String[count];
			ExpeditionPage.recordDescriptions = new String[count];
			ExpeditionPage.recordStartTimes = new long[count];
			ExpeditionPage.recordEndTimes = new long[count];
			ExpeditionPage.recordIconFlags = new byte[count];
			ExpeditionPage.recordSizes = new short[count][];
			ExpeditionPage.recordLinks = new long[count][];
			ExpeditionPage.recordExtraA = new int[count];
			ExpeditionPage.recordExtraB = new int[count];
			int index = 0;
			// Fields are read strictly in stream order. Moving, adding or removing a read shifts
			// every field after it, in this record and in all the records that follow.
			while (index < count) {
				ExpeditionPage.recordIds[index] = DataStore.readLong2(data);
				ExpeditionPage.recordTypes[index] = DataStore.readByte2(data);
				ExpeditionPage.recordNames[index] = DataStore.readUTF2(data);
				ExpeditionPage.recordPosX[index] = DataStore.readShort2(data);
				ExpeditionPage.recordPosY[index] = DataStore.readShort2(data);
				ExpeditionPage.recordLevels[index] = DataStore.readByte2(data);
				ExpeditionPage.recordStates[index] = DataStore.readByte2(data);
				ExpeditionPage.recordCamps[index] = DataStore.readByte2(data);
				ExpeditionPage.recordAttack[index] = DataStore.readInt2(data);
				ExpeditionPage.recordDefense[index] = DataStore.readInt2(data);
				ExpeditionPage.recordTroops[index] = DataStore.readInt2(data);
				ExpeditionPage.recordMaxTroops[index] = DataStore.readInt2(data);
				ExpeditionPage.recordExtraA[index] = DataStore.readInt2(data);
				ExpeditionPage.recordExtraB[index] = DataStore.readInt2(data);
				ExpeditionPage.recordPower[index] = DataStore.readInt2(data);
				ExpeditionPage.recordMaxPower[index] = DataStore.readInt2(data);
				ExpeditionPage.recordSpeed[index] = DataStore.readShort2(data);
				ExpeditionPage.recordRange[index] = DataStore.readShort2(data);
				ExpeditionPage.recordOwnerNames[index] = DataStore.readUTF2(data);
				ExpeditionPage.recordOwnerTypes[index] = DataStore.readByte2(data);
				ExpeditionPage.recordAllianceNames[index] = DataStore.readUTF2(data);
				ExpeditionPage.recordDescriptions[index] = DataStore.readUTF2(data);
				// values present in the stream but not kept
				DataStore.readShort2(data);
				DataStore.readLong2(data);
				ExpeditionPage.recordIconFlags[index] = DataStore.readByte2(data);
				ExpeditionPage.recordSizes[index] = new short[] { (short) DataStore.readByte2(data),
						(short) DataStore.readByte2(data) };
				ExpeditionPage.recordLinks[index] = new long[] { DataStore.readLong2(data), DataStore.readLong2(data),
						DataStore.readLong2(data) };
				ExpeditionPage.recordStartTimes[index] = DataStore.readLong2(data);
				ExpeditionPage.recordEndTimes[index] = DataStore.readLong2(data);
				++index;
			}

			// The record count becomes the city count only in list mode 0. In other modes the
			// arrays are filled but the count is left alone.
			if (ExpeditionPage.listMode == 0) {
				ExpeditionPage.cityCount = ExpeditionPage.recordIds.length;
				refreshAttackList();
			}
		}
	}

	static int handleAction() {
		int result = 0;
		int rowCount = ExpeditionPage.rowRects.length;
		// Target layout is: index 0 the top button, 1..rowCount the rows, then the left, middle
		// and right buttons. With 7 rows that gives indices 0, 1-7, 8, 9, 10 and an array length
		// of 11.
		short[][] targets = new short[rowCount + 4][];
		targets[0] = ExpeditionPage.topButtonRect;
		int leftIndex = rowCount + 1;
		targets[leftIndex] = ExpeditionPage.leftButtonRect;
		int middleIndex = rowCount + 2;
		targets[middleIndex] = ExpeditionPage.middleButtonRect;
		int rightIndex = rowCount + 3;
		targets[rightIndex] = ExpeditionPage.rightButtonRect;
		int row = 0;
		while (row < rowCount) {
			targets[row + 1] = ExpeditionPage.rowRects[row];
			++row;
		}

		// These key states jump focus to the left or right button before the hit test runs. The
		// hit test can then activate that button in the same call.
		if (ScriptSystem.hasState(131072) || ScriptSystem.hasState(32)) {
			ExpeditionPage.focusIndex = leftIndex;
			TipDialog.resetTimer();
			ScriptSystem.resetCounters();
		} else if (ScriptSystem.hasState(262144) || BattleScreen.pollRectTouch() == 1) {
			ExpeditionPage.focusIndex = rightIndex;
			TipDialog.resetTimer();
			ScriptSystem.resetCounters();
		}

		// The hit code has three ranges. 100 or more means the target at hit-100 was activated. 0
		// up to the target count means focus only moves there. -100 or less means focus moves to
		// -hit-100 without activating it.
		int hit = ExpeditionPage.findRowIndex(ExpeditionPage.focusIndex, targets);
		if (hit >= 100) {
			hit -= 100;
			ExpeditionPage.focusIndex = hit;
			if (ExpeditionPage.focusIndex == 0) {
				ExpeditionPage.buildAdjustPanel(1);
				ExpeditionPage.screenMode = 15;
				BattleScreen.flushPending = true;
			} else if (ExpeditionPage.focusIndex == 6) {
				lastArg = 1;
				resetBattleState();
			} else if (ExpeditionPage.focusIndex == leftIndex) {
				BattleView.setStartTime(expedId);
				BattleView.refresh();
				BattleView.setMode(2);
				SceneManager.setScene(12);
			} else if (ExpeditionPage.focusIndex == middleIndex) {
				BattleScreen.flushPending = true;
				if (BattleScreen.itemNames != null && BattleScreen.itemNames[4] != null) {
					ExpeditionPage.screenMode = 16;
					BattleScreen.showIlluPanel(BattleScreen.itemNames[4], (short) 3503, null, 0);
				} else {
					TipDialog.showWarning(TextLoader.getText(53, "di_联网数据请求", (String[][]) null));
					BattleScreen.requestUseItem((byte) 4);
				}
			} else {
				// Activating the right button returns 0. Every other path falls through to return
				// -1.
				if (ExpeditionPage.focusIndex == rightIndex) {
					ScriptSystem.resetCounters();
					return result;
				}

				lastArg = 0;
				if (computeChecksum(expedId, ExpeditionPage.lastArg) > 0) {
				}

				if (ExpeditionPage.focusIndex == 1) {
					setSlot(1,
							CityTable.getIconId(PageDataStore.getParentId(ExpeditionPage.selectedIndex4)),
							CityTable.getCategoryName(PageDataStore.getParentId(ExpeditionPage.selectedIndex4)));
				} else if (ExpeditionPage.focusIndex == 2) {
					setSlot(0,
							CityTable.getIconId(PageDataStore.getParentId(ExpeditionPage.selectedIndex4)),
							CityTable.getCategoryName(PageDataStore.getParentId(ExpeditionPage.selectedIndex4)));
				} else if (ExpeditionPage.focusIndex == 3) {
					TreasurePage.startTreasureSearch(0);
					ExpeditionPage.screenMode = 6;
				} else if (ExpeditionPage.focusIndex == 4) {
					resetState();
				} else if (ExpeditionPage.focusIndex == 5) {
					ExpeditionPage.reset();
				} else if (ExpeditionPage.focusIndex == 6) {
					ExpeditionPage.resetBattleState();
				} else if (ExpeditionPage.focusIndex == 7) {
					ExpeditionPage.reset2();
				}
			}
		} else if (hit >= 0 && hit < targets.length) {
			ExpeditionPage.focusIndex = hit;
		} else if (hit <= -100) {
			ExpeditionPage.focusIndex = -hit - 100;
		}

		return -1;
	}

	/**
	 * Turns the bits from getTypeFlags back into text in a fixed order: resource, equipment,
	 * treasure, chest. A separator goes only between names. For example, 0x12 gives the resource
	 * name, a separator, then the chest name. Flags 0 give an empty string.
	 */
	static final String describeTypeFlags(int flags) {
		String text = "";
		if ((flags & 2) > 0) {
			text = "" + TextLoader.getText(659, "di_资源", (String[][]) null);
		}

		if ((flags & 4) > 0) {
			if (!text.equals("")) {
				text = text + "、";
			}

			text = text + TextLoader.getText(661, "di_装备", (String[][]) null);
		}

		if ((flags & 8) > 0) {
			if (!text.equals("")) {
				text = text + "、";
			}

			text = text + TextLoader.getText(1651, "di_宝物", (String[][]) null);
		}

		if ((flags & 0x10) > 0) {
			if (!text.equals("")) {
				text = text + "、";
			}

			text = text + TextLoader.getText(660, "di_宝箱", (String[][]) null);
		}

		return text;
	}

	/**
	 * Reads the same per-record layout as the inline branch of loadRecords, but with no leading
	 * status byte and no page dimensions. The count becomes the city count only in list mode 1.
	 */
	public static void loadSecondaryRecords(String data) {
		// Signed byte count, so the same 127 limit and the same negative-count failure as
		// loadRecords apply.
		byte count = DataStore.readByte2(data);
		ExpeditionPage.secondIds = new long[count];
		ExpeditionPage.secondTypes = new byte[count];
		ExpeditionPage.secondNames = new String[count];
		ExpeditionPage.secondPosX = new short[count];
		ExpeditionPage.secondPosY = new short[count];
		ExpeditionPage.secondLevels = new byte[count];
		ExpeditionPage.secondStates = new byte[count];
		ExpeditionPage.secondCamps = new byte[count];
		ExpeditionPage.secondAttack = new int[count];
		ExpeditionPage.secondDefense = new int[count];
		ExpeditionPage.secondTroops = new int[count];
		ExpeditionPage.secondMaxTroops = new int[count];
		ExpeditionPage.secondMaxPower = new int[count];
		ExpeditionPage.secondPower = new int[count];
		ExpeditionPage.secondRange = new short[count];
		ExpeditionPage.secondSpeed = new short[count];
		ExpeditionPage.secondOwnerNames = new String[count];
		ExpeditionPage.secondOwnerTypes = new byte[count];
		ExpeditionPage.secondAllianceNames = new String[count];
		ExpeditionPage.secondDescriptions = new String[count];
		ExpeditionPage.secondStartTimes = new long[count];
		ExpeditionPage.secondEndTimes = new long[count];
		ExpeditionPage.secondIconFlags = new byte[count];
		ExpeditionPage.secondSizes = new short[count][];
		ExpeditionPage.secondLinks = new long[count][];
		ExpeditionPage.secondExtraA = new int[count];
		ExpeditionPage.secondExtraB = new int[count];
		int index = 0;
		while (index < count) {
			ExpeditionPage.secondIds[index] = DataStore.readLong2(data);
			ExpeditionPage.secondTypes[index] = DataStore.readByte2(data);
			ExpeditionPage.secondNames[index] = DataStore.readUTF2(data);
			ExpeditionPage.secondPosX[index] = DataStore.readShort2(data);
			ExpeditionPage.secondPosY[index] = DataStore.readShort2(data);
			ExpeditionPage.secondLevels[index] = DataStore.readByte2(data);
			ExpeditionPage.secondStates[index] = DataStore.readByte2(data);
			ExpeditionPage.secondCamps[index] = DataStore.readByte2(data);
			ExpeditionPage.secondAttack[index] = DataStore.readInt2(data);
			ExpeditionPage.secondDefense[index] = DataStore.readInt2(data);
			ExpeditionPage.secondTroops[index] = DataStore.readInt2(data);
			ExpeditionPage.secondMaxTroops[index] = DataStore.readInt2(data);
			ExpeditionPage.secondExtraA[index] = DataStore.readInt2(data);
			ExpeditionPage.secondExtraB[index] = DataStore.readInt2(data);
			ExpeditionPage.secondPower[index] = DataStore.readInt2(data);
			ExpeditionPage.secondMaxPower[index] = DataStore.readInt2(data);
			ExpeditionPage.secondSpeed[index] = DataStore.readShort2(data);
			ExpeditionPage.secondRange[index] = DataStore.readShort2(data);
			ExpeditionPage.secondOwnerNames[index] = DataStore.readUTF2(data);
			ExpeditionPage.secondOwnerTypes[index] = DataStore.readByte2(data);
			ExpeditionPage.secondAllianceNames[index] = DataStore.readUTF2(data);
			ExpeditionPage.secondDescriptions[index] = DataStore.readUTF2(data);
			// values present in the stream but not kept
			DataStore.readShort2(data);
			DataStore.readLong2(data);
			ExpeditionPage.secondIconFlags[index] = DataStore.readByte2(data);
			ExpeditionPage.secondSizes[index] = new short[] { (short) DataStore.readByte2(data),
					(short) DataStore.readByte2(data) };
			ExpeditionPage.secondLinks[index] = new long[] { DataStore.readLong2(data), DataStore.readLong2(data),
					DataStore.readLong2(data) };
			ExpeditionPage.secondStartTimes[index] = DataStore.readLong2(data);
			ExpeditionPage.secondEndTimes[index] = DataStore.readLong2(data);
			++index;
		}

		if (ExpeditionPage.listMode == 1) {
			ExpeditionPage.cityCount = ExpeditionPage.secondIds.length;
			refreshAttackList();
		}
	}
}
