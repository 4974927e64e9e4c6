package valneRen.game;

import java.lang.reflect.Array;

import scriptAPI.api.DataStore;
import scriptAPI.api.ScriptGraphics;
import scriptAPI.api.ScriptSystem;
import valneRen.SceneManager;
import valneRen.data.CityTable;
import valneRen.data.GeneralCache;
import valneRen.data.PageDataStore;
import valneRen.data.Role;
import valneRen.data.ScriptState;
import valneRen.data.TextLoader;
import valneRen.data.UserSession;
import valneRen.game.comUI.ListManager;

public class CityPanel {
	public static long startTime;
	static int pendingCity;
	static short[] cityBounds;
	static short[] managePanelBounds;
	static short[] listBounds;
	static int infoOpen;
	static int[] playerIds;
	static int[] neighborRect;
	static int[] neighborStates;
	static int[] barracksBounds;
	static int[] neighborFlags;
	static int[] cityIds;
	static int[] announceBounds;
	static int lineHeight; // 行高
	static int menuState;
	static int selectedRank;
	static String announceText;
	static int nextState; // 待执行的状态
	static byte repairFlag;
	static byte enterState;
	static long enterCityId;
	static long fiefCost; // 开辟封地的花费
	static byte menuTab;
	static final int STATE_IDLE2 = 1;
	static int cursorPos;
	static final int ROW_LIMIT = 3;
	static final int COL_LIMIT = 5;
	static int eventState;
	static int exitCode;
	static final byte itemListLimit = 24;
	static int footerIndex;
	static String cityName3;
	static String ownerTitle2;
	static String[] memberNames;
	static String[] memberGuilds;
	static byte[] memberFlags;
	static byte[] memberLevels;
	static byte[] memberPos;
	static int joinMode2;
	static int garriMode;
	public static int[] cityIdArray;
	public static long[] cityLongs;
	public static short[][] cityShortGrid;
	public static int[][] cityIntGrid;
	public static long[][] cityLongGrid;
	public static String[][] cityStringGrid;
	public static long[][] cityLongGrid2;
	private static int[] retreatRect;
	private static int[] slotRect6;
	static String[][] rankTitles;
	static short[][] accessItems;
	static byte[][] fiefRanks;
	static short[][] fiefOffices;
	static String[] cityNames2;
	static short[] cityValues;
	static byte[] cityFlags;
	static short[] itemFlags;
	static int cityCount;
	static int battleInfoState;
	static String[] listNames;
	static short[] listValues;
	static byte[] listFlags;
	static short[] listItems;
	static int[] listCounts;
	static long lastTick;
	static String announcement;
	static int menuPhase;
	/**
	 * Margin scales with screen width at 5 per 240 pixels, so a 240-wide screen gives 5 and a
	 * 480-wide screen gives 10. It is computed once, when the class is initialised.
	 */
	static int margin = CityPanel.screenWidth * 5 / 240;
	static int lineHeight2 = ScriptGraphics.getLineHeight();
	static int announceHeight = Painter.getHeight(8);
	static int viewInfo = 0;
	static int stateGarrison = 3;
	static int stateRecall = 4;
	static int stateExpel = 5;
	static int stateStation = 6;
	static int stateRepair = 7;
	static boolean busy = false;
	static int MODE_NONE = 0;
	static int stateJoin = 2;
	static int TAB_BUILD = 8;
	static int TAB_MANAGE = 9;
	static int STATE_JOIN_START = 10;
	static int STATE_JOIN_END = 14;
	static int TAB_ANNOUNCE = 15;
	private static int stateOther = 16;
	/**
	 * There is one flag per rank slot, six in all, matching the six slots allocated in
	 * loadRankData.
	 */
	static boolean[] loadedFlags = {false, false, false, false, false, false};
	static short[][] popupButtonRects = {{2942, 2942}, {2938, 2938}};
	static int focusIndex2 = -1;
	static long[] memberIds = new long[0];
	static int hoverRow = -1;
	static byte hintState = -1;

	/**
	 * Draws the scrollable info list and then the buttons and announcement below it. The labels
	 * and staticValues arrays are parallel, so the "info" list must never hold more items than
	 * their eleven entries.
	 */
	static void drawInfoPanel2() {
		boolean isFocused;
		if (infoOpen == 1) {
			isFocused = true;
		} else {
			isFocused = false;
		}
		// Keep the list drawing, the clip and the row positions on the same "info" list, or the
		// rows and buttons will drift apart while scrolling.
		ListManager.drawList("info", cityIds[0] + 40 + margin * 2 + 5, listBounds[1], ListManager.getStats("info")[3]);
		int[] prevClip = ScriptGraphics.getClip();
		ScriptGraphics.setClip(listBounds[0], listBounds[1], listBounds[2] - 3, ListManager.getStats("info")[3]);
		String[] labels = { // 左边标签
				TextLoader.getText(190, "di_规模", null),
				TextLoader.getText(191, "di_属国", null),
				TextLoader.getText(192, "di_城主", null),
				TextLoader.getText(193, "di_天赋", null),
				TextLoader.getText(194, "di_税率", null),
				TextLoader.getText(1984, "di_标题封地", null) + ":",
				TextLoader.getText(195, "di_驻防", null) + ":",
				TextLoader.getText(130, "di_城墙", null),
				TextLoader.getText(196, "di_修路", null),
				TextLoader.getText(2619, "di_炮塔", null) + ":",
				TextLoader.getText(2612, "di_图腾", null) + ":"};
		String[] staticValues = { // 右侧数值
				CityTable.getLevelName(CityTable.getStage(lastTick)),
				ScriptState.getCountryName(),
				CityTable.getOwner(lastTick),
				CityTable.getOwnerId(CityTable.getWeight(lastTick)) + "+" + CityTable.getGrade(lastTick) + "%",
				CityTable.getSpeed(lastTick) + "%",
				CityTable.getStrength(lastTick) + "/" + CityTable.getMaxValue(lastTick),
				CityTable.getPosX(lastTick) + "/" + CityTable.getPosY(lastTick),
				CityTable.getBounds(lastTick)[0] + "/" + CityTable.getBounds(lastTick)[1], // 城墙
				CityTable.getCenterPoint(lastTick)[0] + "/" + CityTable.getCenterPoint(lastTick)[1], // 修路
				CityTable.getAnchorPoint(lastTick)[0] + "/" + CityTable.getAnchorPoint(lastTick)[1], // 炮塔
				CityTable.getTypeName(lastTick)};
		// Row width is the list width minus the left label column (margin * 2 + 40) and one more
		// margin on the right.
		int right_w = ListManager.getStats("info")[2] - (margin * 2 + 40) - margin;
		int nfontHeight = lineHeight;
		short scrollY = ListManager.getStats("info")[4];
		short rectX = listBounds[0];
		// Rows are laid out from the list top shifted up by the scroll offset, so itemY is
		// relative to unscrolled content.
		int rectY = listBounds[1] - scrollY;
		for (int i = 0; i < ListManager.getItemCount("info"); i++) {
			int itemY = ListManager.itemOffset("info", i);
			// 只绘制在可见区域内的行
			if (itemY - scrollY <= ListManager.getStats("info")[3] && itemY - scrollY + nfontHeight > 0) {
				Painter.drawFrame(5, rectX, rectY + itemY, right_w, nfontHeight);
				Painter.drawString(labels[i], rectX + 5, rectY + itemY
						+ (nfontHeight - ScriptGraphics.getLineHeight()) / 2, 0, Palette.colors[2]);
				Painter.drawString(staticValues[i], rectX + 5 + ScriptGraphics.getTextWidth(labels[i]), rectY + itemY
						+ (nfontHeight - ScriptGraphics.getLineHeight()) / 2, 0, Palette.colors[2]);
				// Only rows 0 to 4 take the focus frame, and row 2 is left out because menuState 2
				// belongs to the button drawn after the loop.
				if (i >= 0 && i < 5 && isFocused && i == menuState && i != 2) {
					Painter.drawFrame(3, rectX - 2, itemY + rectY - 3, right_w + 4, nfontHeight + 6);
				}
			}
		}

		// The buttons inside the list scroll with it, so their y is shifted by scrollY just like
		// the rows.
		Painter.drawButton(playerIds[0], playerIds[1] - scrollY, 8, playerIds[2], 2618, menuState == 2 && isFocused);
		int fontheight2 = Painter.getHeight(8);
		int listBottomY = listBounds[1] + ListManager.getStats("info")[3];
		// A button is only drawn once its bottom edge, at the scrolled y plus the button font
		// height, is above the list bottom.
		if (neighborRect[1] - scrollY + fontheight2 < listBottomY) {
			Painter.drawButton(neighborRect[0], neighborRect[1] - scrollY, 8, neighborRect[2], 2545, menuState == 5 && isFocused);
		}
		if (neighborStates[1] - scrollY + fontheight2 < listBottomY) {
			Painter.drawButton(neighborStates[0], neighborStates[1] - scrollY, 8, neighborStates[2], 2545, menuState == 6 && isFocused);
		}
		if (barracksBounds[1] - scrollY + fontheight2 <= listBottomY) {
			Painter.drawButton(barracksBounds[0], barracksBounds[1] - scrollY, 8, barracksBounds[2], 2619, menuState == 7 && isFocused);
		}
		if (neighborFlags[1] - scrollY + fontheight2 <= listBottomY) {
			Painter.drawButton(neighborFlags[0], neighborFlags[1] - scrollY, 8, barracksBounds[2], 2619, menuState == 8 && isFocused);
		}
		if (slotRect6[1] - scrollY + fontheight2 <= listBottomY) {
			Painter.drawButton(slotRect6[0], slotRect6[1] - scrollY, 8, slotRect6[2], 2619, menuState == 9 && isFocused);
		}
		if (retreatRect[1] - scrollY + fontheight2 <= listBottomY) {
			Painter.drawButton(retreatRect[0], retreatRect[1] - scrollY, 8, retreatRect[2], 2545, menuState == 10 && isFocused);
		}
		// Restore the caller's clip before drawing the announcement button and text, which sit
		// outside the list area.
		ScriptGraphics.setClip(prevClip[0], prevClip[1], prevClip[2], prevClip[3]);

		// 公告
		Painter.drawButton(cityIds[0], cityIds[1], 8, cityIds[2], 2618, menuState == 11 && isFocused);

		// 设置 修改
		if (PageDataStore.getIdsByParent(lastTick).length > 0) {
			Painter.drawButton(announceBounds[0], announceBounds[1], 8, announceBounds[2], 2049, menuState == 12 && isFocused);
		} else {
			Painter.drawButton(announceBounds[0], announceBounds[1], 8, announceBounds[2], 2050, menuState == 12 && isFocused);
		}

		String label = CityTable.getDescription(lastTick);
		// An empty description is replaced by the "no announcement" text, so the line always shows
		// something.
		String text = label.equals("") ? TextLoader.getText(197, "di_没有公告", null) : label;
		Painter.drawWrappedText(TextLoader.getText(1899, "di_标题公告", null) + ":" + text, rectX,
				cityIds[1] + announceHeight - lineHeight2 - 2, right_w, 16383799);
	}

	static void setExitCode(int exitCode2) {
		exitCode = exitCode2;
	}

	/**
	 * Fields must be read in exactly this order, because each read advances the shared response
	 * cursor. A garrison count of zero leaves every garrison array empty.
	 */
	static void loadTerritoryData(String response) {
		long cityId = DataStore.readLong(response);
		StatePanel.countryId = DataStore.readShort(response);
		StatePanel.stateId = DataStore.readShort(response);
		StatePanel.regionId = DataStore.readInt(response);
		StatePanel.ownerPost = DataStore.readByte(response);
		StatePanel.occupyFlag = DataStore.readByte(response);

		byte garriLen = DataStore.readByte(response); // 驻防军数量
		StatePanel.garrisonIds = new long[garriLen];
		StatePanel.garrisonNames = new String[garriLen];
		StatePanel.garrisonLeaders = new int[garriLen];
		StatePanel.garrisonTypes = new byte[garriLen];
		StatePanel.garrisonTakeover = new byte[garriLen];
		StatePanel.garrisonPending = new int[garriLen];
		StatePanel.receiverIds = new long[garriLen];
		StatePanel.receiverNames = new String[garriLen];
		StatePanel.garrisonStates = new byte[garriLen];
		StatePanel.garrisonDescs = new String[garriLen];

		// The country is only written back for a city already present in CityTable, and unknown
		// ids are ignored.
		if (CityTable.indexOf(cityId) >= 0) {
			CityTable.setCountry(cityId, (short) StatePanel.countryId);
		}

		// Each garrison record is read field by field in wire order, and all ten arrays are
		// indexed together.
		for (int i = 0; i < garriLen; i++) {
			StatePanel.garrisonIds[i] = DataStore.readLong(response);
			StatePanel.garrisonLeaders[i] = DataStore.readInt(response);
			StatePanel.garrisonNames[i] = DataStore.readString(response);
			StatePanel.garrisonTypes[i] = DataStore.readByte(response);
			StatePanel.garrisonTakeover[i] = DataStore.readByte(response);
			StatePanel.garrisonPending[i] = DataStore.readInt(response);
			StatePanel.receiverIds[i] = DataStore.readLong(response);
			StatePanel.receiverNames[i] = DataStore.readString(response);
			StatePanel.garrisonStates[i] = DataStore.readByte(response);
			StatePanel.garrisonDescs[i] = DataStore.readString(response);
		}

		// In the info view the garrison list is rebuilt, but rows are added only when addList
		// returns 0 and the duty type is not 5. Otherwise the full-screen item list is rebuilt
		// instead.
		if (menuPhase == viewInfo) {
			ListManager.removeList("garrison");
			if (ListManager.addList("garrison",
					new short[]{
							(short) (StatePanel.garrisonRect[0] + 5),
							(short) (StatePanel.garrisonRect[1]
									+ lineHeight2 * 2 + StatePanel.titleHeight + 10),
							(short) (StatePanel.garrisonWidth - 15),
							(short) StatePanel.garrisonHeight}) == 0
					&& Role.getCountryDutytype() != 5) {
				for (int i = 0; i < StatePanel.garrisonIds.length; i++) {
					ListManager.appendItem("garrison",
							StatePanel.garrisonItemHeight);
				}
			}
		} else {
			Painter.setLoading(false);
			StatePanel.selectedIndex = 0;

			ListManager.removeList("itemlist");
			if (ListManager.addList("itemlist",
					new short[]{(short) (Painter.contentX + 5),
							(short) (Painter.contentY + 5),
							(short) (Painter.contentWidth - 10),
							(short) (Painter.contentHeight - 15 - announceHeight)}) == 0) {
				for (int i = 0; i < StatePanel.garrisonIds.length; i++) {
					ListManager.appendItem("itemlist",
							StatePanel.itemHeight);
				}
			}
		}
	}

	/**
	 * Dispatches on nextState. Returning 0 keeps the panel open for this frame, and any branch
	 * that falls through ends with -1. runStateAction draws for the same states, so keep the two
	 * in step.
	 */
	static int handleState() {
		int result = 0;
		if (nextState == MODE_NONE) {
			result = handleState2();
		} else if (nextState == stateJoin) {
			result = LayoutConsts.updatePanel();
		} else {
			if (nextState == TAB_BUILD) {
				int choice = StatePanel.updateSelection();
				if (choice == 0) {
					return result;
				}
				if (choice == 1) { // 确定
					long[] tomAllNew = PageDataStore.getOwnedIds();
					int index = StatePanel.selectedIndex;
					boolean flag = false;
					// Checks whether the selected target id is one the player already owns. Owned
					// targets open scene 12 directly, and any other target moves to the manage
					// menu.
					for (int i = 0; i < tomAllNew.length; i++) {
						if (tomAllNew[i] == StatePanel.targetIds[index]) {
							flag = true;
						}
					}
					if (flag) {
						SceneManager
								.setLastScene(SceneManager
										.getLastScene());
						StatePanel.close();
						SceneManager.setScene(12);
						// The selection index is reused for the member arrays below, so those
						// arrays must be at least as long as targetIds.
						StatePanel.open(StatePanel
								.targetIds[index]);
					} else {
						nextState = TAB_MANAGE;
						setCityInfo(cityName3, (byte) CityTable.getStage(lastTick),
								(short) CityTable.getArea(lastTick),
								(short) CityTable.getOwnerId(lastTick),
								ownerTitle2, ScriptState.getOwnerFlag(),
								memberNames[index],
								memberGuilds[index],
								(byte) CityTable.getCityType(lastTick),
								memberFlags[index],
								memberIds[index],
								memberLevels[index], memberPos[index]);
					}
				}
			} else {
				if (nextState == TAB_MANAGE) {
					return drawSelectMenuResult();
				}
				if (nextState == STATE_JOIN_START) {
					return runStage();
				}
				if (nextState == STATE_JOIN_END) {
					int choice = handleAnnounce();
					if (choice == 1) {
						if (!CityTable.getOwner(lastTick).equals(Role.getName())) { // 如果不是城主
							Painter.showMessage(TextLoader.getText(198, "di_提示修改公告", null));
							menuPhase = viewInfo;
						} else {
							ScriptSystem.createLabel("announce",
									TextLoader.getText(1788, "di_标题修改公告", null),
									announceText, 0, 0, 15, 0, false);
						}
					} else {
						if (choice == 0) {
							return result;
						}
						if (choice == 2) { // 修改
							// A request is only sent when the text differs from the stored
							// description. An unchanged text just shows a message and no request
							// is made.
							if (!announceText.equals(CityTable.getDescription(lastTick))) {
								requestModifyAnnounce(lastTick, null, announceText);
								Painter.showLoading(TextLoader.getText(1788, "di_标题修改公告", null));
								return result;
							}
							Painter.showMessage(TextLoader.getText(199, "di_提示公告未改", null)); // 未修改
						}
					}
				} else if (nextState == TAB_ANNOUNCE) {
					int choice = StatePanel.updateSelection();
					if (choice == 0) {
						return result;
					}
					if (choice == 1) { // 确定
						SceneManager
								.setLastScene(SceneManager
										.getLastScene());
						SceneManager.setScene(12);
						// Here the target is opened before close is called, which is the reverse
						// of the TAB_BUILD branch.
						StatePanel.open(StatePanel
								.targetIds[StatePanel.selectedIndex]);
						StatePanel.close();
					}
				} else if (nextState == stateOther && stepFlow() == 0) {
					return result;
				}
			}
			result = -1;
		}
		return result;
	}

	static void setFooterIndex(int index) {
		footerIndex = index;
	}

	/**
	 * The two bytes and two ints after the result are read only to advance past them. The coin,
	 * food and offer values are applied whatever the result is.
	 */
	public static void applyTerritoryResult(String response) {
		byte result = DataStore.readByte(response);
		DataStore.readByte(response);
		DataStore.readInt(response);
		DataStore.readInt(response);
		UserSession.setCoin(DataStore.readLong(response));

		Role.setFood(DataStore.readLong(response));
		Role.setOffer(DataStore.readLong(response));

		long tomid = DataStore.readLong(response);
		// A city id of -1 means no coordinates follow. For any other id, all six ints are read
		// even when the city is unknown, which keeps the stream aligned.
		if (tomid != -1L) {
			int index = CityTable.indexOf(tomid);
			int[] xy = new int[]{DataStore.readInt(response), DataStore.readInt(response)};
			int[] rxy = new int[]{DataStore.readInt(response), DataStore.readInt(response)};
			int[] cp = new int[]{DataStore.readInt(response), DataStore.readInt(response)};

			// A known city is updated in place and its state reset to 0. An unknown city goes
			// through refreshFiefAll instead.
			if (index >= 0) {
				CityTable.setWallValues(tomid, xy);
				CityTable.setRoadValues(tomid, rxy);
				CityTable.setTowerValues(tomid, cp);
				CityTable.setState(tomid, 0);
				setLayoutArrays(xy, rxy, cp, 0);
			} else {
				refreshFiefAll(tomid, xy,
						rxy, cp,
						0);
			}
		}

		Painter.setLoading(false);
		if (result != 0) {
			String errMsg;
			// Each negative result maps to its own message, and any other non-zero value shows the
			// generic repair-failed text.
			if (result == -8) {
				// Error -8 also passes the response on to the general cache before the message is
				// shown.
				GeneralCache.applyGeneralMissing(0, response); // 将领不存在
				errMsg = TextLoader.getText(300, "di_提示将领不在", null);
			} else if (result == -4) {
				errMsg = TextLoader.getText(301, "di_提示将领没体", null);
			} else if (result == -5) {
				errMsg = TextLoader.getText(201, "di_提示铜钱不足", null);
			} else if (result == -6) {
				errMsg = TextLoader.getText(302, "di_提示粮食不够", null);
			} else if (result == -9) {
				errMsg = TextLoader.getText(68, "di_提示未开放", null);
			} else { // 其他错误
				errMsg = TextLoader.getText(303, "di_提示修理失败", null);
			}
			Painter.showMessage(errMsg);
		}
	}

	static void runStateAction() {
		if (nextState == MODE_NONE) {
			close(); // 关闭
		} else if (nextState == stateJoin) {
			LayoutConsts.drawPanel();
		} else if (nextState == TAB_BUILD) {
			StatePanel.drawSelection();
		} else if (nextState == TAB_MANAGE) {
			drawSelectMenu();
		} else if (nextState == STATE_JOIN_START) {
			render2();
		} else if (nextState == STATE_JOIN_END) {
			drawAnnounce(2788, null);
		} else if (nextState == TAB_ANNOUNCE) {
			StatePanel.drawSelection();
		} else if (nextState == stateOther) {
			drawState();
		}
	}

	public static void setFocusIndex2(int index) {
		focusIndex2 = index;
	}

	/**
	 * The city id and new state are only present, and only read, when the first byte is not 1.
	 */
	public static void applyCityState(String response) {
		if (DataStore.readByte(response) != 1) {
			CityTable.setState(DataStore.readLong(response), DataStore.readInt(response));
		}
	}

	/**
	 * repairFlag 0 handles entering a territory and repairFlag 1 handles the expel confirmation.
	 * Any other value returns -1.
	 */
	public static int handleState2() {
		if (repairFlag == 0) {
			return handleEnterTerritory();
		} else if (repairFlag == 1) {
			return handleExpel();
		}
		return -1;
	}

	public static void setJoinMode2(int mode) {
		joinMode2 = mode;
	}

	/**
	 * The six rank slots are allocated on first use, with each short pair holding two values per
	 * rank. The rank byte indexes these arrays directly, so it must lie between 0 and 5.
	 */
	public static void loadRankData(String response) {
		if (cityIdArray == null) {
			cityIdArray = new int[6];
			cityIntGrid = new int[6][];
			cityLongs = new long[6];
			int[] dims = {6, 2};
			cityShortGrid = (short[][]) Array.newInstance(short.class, dims);
			cityLongGrid = new long[6][];
			cityStringGrid = new String[6][];
			cityLongGrid2 = new long[6][];
		}
		byte rank = DataStore.readByte(response);
		cityIdArray[rank] = DataStore.readInt(response);
		cityLongs[rank] = DataStore.readLong(response);
		cityShortGrid[rank][1] = DataStore.readShort(response);
		cityShortGrid[rank][0] = DataStore.readShort(response);
		// A count of zero gives empty per-rank arrays, and the loop reads four fields per entry.
		short count = DataStore.readShort(response);
		cityLongGrid[rank] = new long[count];
		cityStringGrid[rank] = new String[count];
		cityLongGrid2[rank] = new long[count];
		cityIntGrid[rank] = new int[count];
		for (int i = 0; i < count; i++) {
			cityIntGrid[rank][i] = DataStore.readInt(response);
			cityLongGrid[rank][i] = DataStore.readLong(response);
			cityStringGrid[rank][i] = DataStore.readString(response);
			cityLongGrid2[rank][i] = DataStore.readLong(response);
		}
		// The view is refreshed only when this is the rank currently shown, and the slot's loaded
		// flag is then cleared.
		if (selectedRank == rank) {
			refreshRankView();
		}
		loadedFlags[rank] = false;
	}

	public static void close() {
		Painter.closeDialog();
	}

	public static void setGarriMode(int mode) {
		garriMode = mode;
	}

	public static void applyAnnounce(String response) {
		byte result = DataStore.readByte(response);
		Painter.setLoading(false);
		// On success the server's text replaces both the local announcement and the stored
		// description.
		if (result == 0) {
			long cityId = DataStore.readLong(response);
			announceText = DataStore.readString(response);
			CityTable.setDescription(cityId, announceText);
		} else {
			Painter.showMessage(TextLoader.getText(304, "di_提示公告失败", null));
		}
	}

	/**
	 * enterState 1 shows the enter prompt and switches to the repair branch. State 2 closes at
	 * once, and state 0 waits for the reply dialog. A negative value means the open-fief confirm
	 * dialog is awaiting an answer.
	 */
	static int handleEnterTerritory() {
		if (enterState >= 0) {
			if (enterState == 1) {
				enterState = -1;
				showEnterPrompt(); // 展示提示框
				repairFlag = 1;
			} else if (enterState == 2) {
				enterState = -1;
				return 0;
			} else if (enterState == 0) {
				Painter.setLoading(false);
				if (Painter.getDialogResult() == 0) {
					enterState = -1;
					return 0;
				}
			}
		} else {
			int result = Painter.getDialogResult();
			if (result == 0) { // 开辟封地
				// Coins are checked locally before sending, so a fief the player cannot afford
				// never reaches the server.
				if (fiefCost > Role.getCoin()) {
					Painter.showMessage(TextLoader.getText(201, "di_提示铜钱不足", null));
					return 0;
				}
				// 发送开辟
				sendApplyFief(0, enterCityId,
						null);
				Painter.showLoading(TextLoader.getText(202, "di_联网开辟封地", null));
				// Setting enterState to 0 makes the next frame wait for the server reply.
				enterState = 0;
				return 0;
			} else if (result == 1) { // 取消
				return 0;
			}
		}
		return -1;
	}

	public static void setHoverRow(int index) {
		hoverRow = index;
	}

	public static void applyExpel(String response) {
		byte result = DataStore.readByte(response);

		// The garrison data follows the result byte, so it is loaded before the outcome is
		// examined.
		loadTerritoryData(response);
		Painter.setLoading(false);
		if (result == 0) { // 驱逐成功
			Painter.showMessage(TextLoader.getText(305, "di_提示驱逐封地", null));
			// 进入驻防军列表
			RoleManager.cityDetailState = 60;
			RoleManager.initGarriManage();
		} else { // 驱逐失败
			String errMsg;
			if (result == -1) {
				errMsg = TextLoader.getText(306, "di_提示没有军队", null);
			} else if (result == -2) {
				errMsg = TextLoader.getText(307, "di_提示没有权限", null);
			} else if (result == -2) {
				errMsg = TextLoader.getText(308, "di_提示驱逐失败", null);
			} else {
				errMsg = "";
			}
			Painter.showMessage(errMsg);
		}
	}

	// 进入封地提示
	public static void showEnterPrompt() {
		// The prompt uses the first id under enterCityId, so at least one such id must exist when
		// this is called.
		String enterArg = TextLoader.getText(203, "re_提示进入封地", new String[][] {
				{ "封地名", PageDataStore
						.getName(PageDataStore.indexOfId(PageDataStore.getIdsByParent(enterCityId)[0])) } });
		Painter.showConfirm(enterArg, 0);
	}

	public static void setHintState(int state) {
		hintState = (byte) state;
	}

	public static void applySummon(String response) {
		byte result = DataStore.readByte(response);

		loadTerritoryData(response);
		Painter.setLoading(false);
		if (result == 0) { // 召回成功
			GeneralCache.applyRecall(0, response);
		} else { // 召回失败
			String errMsg;
			if (result == -1) {
				errMsg = TextLoader.getText(309, "di_提示无此军队", null);
			} else if (result == -2) {
				errMsg = TextLoader.getText(307, "di_提示没有权限", null);
			} else if (result == 2) {
				errMsg = TextLoader.getText(310, "di_提示召回失败", null);
			} else {
				errMsg = "";
			}
			Painter.showMessage(errMsg);
		}
	}

	public static int handleExpel() {
		int result = Painter.getDialogResult();
		if (result == 0) { // 确定
			long[] countryIds = PageDataStore
					.getIdsByParent(enterCityId);
			// A null id list launches with -1 as the target.
			BattleLauncher.launch(-1, countryIds != null ? countryIds[0] : -1L);
		} else if (result == 1) { // 取消
			return 0;
		}
		return -1;
	}

	public static void applyStationing(String response) {
		byte result = DataStore.readByte(response);
		// Garrison data comes right after the result byte. Any general state updates follow it
		// only on success, one record per general.
		loadTerritoryData(response);

		Painter.setLoading(false);
		if (result == 0) {
			byte len = DataStore.readByte(response);
			for (int i = 0; i < len; i++) {
				int index = GeneralCache.indexOf(0, DataStore.readLong(response));
				if (index >= 0) {
					GeneralCache.setState(0, index, DataStore.readByte(response));
				}
			}
		} else { // 失败
			Painter.showMessage(TextLoader.getText(311, "di_提示驻防失败", null));
		}
	}

}
