package valneRen.game;

import scriptAPI.api.DataStore;
import scriptAPI.api.ScriptGraphics;
import scriptAPI.api.ScriptMath;
import scriptAPI.api.ScriptResourceApi;
import scriptAPI.core.ScriptScreen;
import scriptAPI.api.ScriptSystem;
import valneRen.SceneManager;
import valneRen.data.PageData;
import valneRen.data.PageData2;
import valneRen.data.PageDataStore;
import valneRen.data.Role;
import valneRen.data.TextLoader;
import valneRen.game.comUI.ButtonGroup;
import valneRen.game.comUI.Buttons;
import valneRen.game.comUI.ScrollList;
import valneRen.net.PacketBuffer;

public class CopyerPanel {
	static byte nextState;
	static boolean shown;
	public static boolean active;
	static byte dialogMode;
	static final byte CMD_CONFIRM = 2;
	static final byte CMD_CANCEL = 3;
	static final byte CMD_BACK = 4;
	static final byte CMD_REFRESH = 5;
	static final byte MODE_6 = 6;
	static final byte MODE_7 = 7;
	static final byte MODE_8 = 8;
	static final byte MODE_9 = 9;
	static final byte MODE_10 = 10;
	static int cursorX;
	static int cursorY;
	static int scrollOffset;
	static final byte HEADER_HEIGHT = 19;
	static byte hasPending;
	static short itemId;
	static byte listKind;
	static int listIndex;
	static int rowHeight2;
	static int chapterIndex;
	static int columnCount;
	static boolean isBusy;
	static int selIndex;
	static int itemIndex;
	static int listHeight;
	static int areaRight;
	static short[] buttonRectA;
	static short[] bottomTouchRect;
	static int copyIndex;
	static int entryIndex;
	public static byte chestMode;
	// 章节id列表
	public static short[] copyerIds;
	public static String[] groupNames;
	// 章节是否已开放
	public static boolean[] chapterOpened;
	// 章节内关卡列表
	public static short[][] chapterItems;
	public static boolean[][] boolGrid;
	public static short[] copyIds;
	public static int[][] copyData;
	static int costA;
	static int costB;
	static long costTime;
	static byte costType;
	static boolean hasExtra;
	static byte[] boxOrder;
	static String[] extraNames;
	static short targetId;
	static int bottomLimit;
	static int tick;
	static final short BUTTON_ID = 1644;
	static int[] colorTable;
	static boolean refreshing;
	static int screenWidth = ScriptScreen.getWidth();
	static int lineHeight = ScriptGraphics.getLineHeight();
	static int contentWidth = TipDialog.panelWidth - 15;
	static int returnButtonWidth = CopyerPanel.buttonPadding * 2 + 40;
	static int enterButtonWidth = CopyerPanel.buttonPadding * 2 + 60;
	static int bottomMargin = TipDialog.getButtonHeight(8);
	static int colorIndex = 0;
	static byte pageState = 0;
	static String groupBakImageKey = "copyergroupbakimage";
	static boolean listDirty = false;
	static boolean active2 = false;
	static String unitListKey = "copyunitelist";
	static String chooseComKey = "copyerchoosecom";
	static String chooseSelKey = "copyerchoosesel";
	static int rowHeight3 = 30;
	static byte boxStep = 0;
	static String headerText = "";
	static String footerText = "";

	/**
	 * Reads a reply in strict field order, so every read must stay in step with the sender. A
	 * nonzero leading byte means the request failed: the guide panel and a retry message are shown
	 * and nothing else is read.
	 */
	public static void loadCopyData(String prefix) {
		TipDialog.setVisible(false);
		boxStep = 2;
		TipDialog.disableGlass();
		// Only this leading status byte decides success; the fields below are read only when it is
		// zero.
		if (DataStore.readByte2(prefix) != 0) {
			showGongluePanel();
			TipDialog
					.showMessage(TextLoader.getText(1188, "di_提示重新刷副", (String[][]) null));
			return;
		}
		targetId = DataStore.readShort2(prefix);
		costA = DataStore.readInt2(prefix);
		costB = DataStore.readInt2(prefix);
		costTime = DataStore.readLong2(prefix);
		costType = DataStore.readByte2(prefix);
		headerText = DataStore.readUTF2(prefix);
		hasExtra = DataStore.readBoolean2(prefix);
		// The footer string is present in the stream only when hasExtra is set; reading it without
		// that flag would shift every later field.
		if (hasExtra) {
			footerText = DataStore.readUTF2(prefix);
		}
		// The optional box block is a byte count followed by that many bytes, then a second count
		// followed by that many strings. When the flag is false, boxOrder and extraNames keep
		// their previous values.
		if (DataStore.readBoolean2(prefix)) {
			byte len = DataStore.readByte2(prefix);
			boxOrder = new byte[len];
			for (int i = 0; i < len; i++) {
				boxOrder[i] = DataStore.readByte2(prefix);
			}
			byte len2 = DataStore.readByte2(prefix);
			extraNames = new String[len2];
			for (int i = 0; i < len2; i++) {
				extraNames[i] = DataStore.readUTF2(prefix);
			}
		}
		// Only chest mode 3 switches scene here; other modes just store the data.
		if (chestMode == 3) {
			SceneManager.setScene(69);
			setPhase((byte) 4);
			advanceStep((byte) 0);
		}
	}

	// 副本界面: dialogMode selects the active sub-screen
	static int advanceState() {
		int result = 0;
		if (dialogMode == 1) {
			result = handleInput2();
			if (result == 0)
				return result;
		} else if (dialogMode == CMD_CONFIRM) {
			if (handleInput3() == 0) {
				dialogMode = 1;
				setMode((byte) 0);
			}
		} else if (dialogMode == CMD_CANCEL) {
			result = handleInput();
			if (result != 0) {
				return result;
			}
			dialogMode = CMD_CONFIRM;
			initChooseScreen();
			advanceCursor(itemIndex);
		} else if (dialogMode == CMD_BACK) {
			result = handleCopyerInput();
			if (result != 0) {
				return result;
			}
			dialogMode = CMD_CANCEL;
			buildInfoPanel();
		} else if (dialogMode == CMD_REFRESH) {
			result = handleInput2();
			if (result != 0) {
				return result;
			}
			dialogMode = CMD_BACK;
			layoutCopyerPanel();
		} else if (dialogMode == MODE_6) {
			result = handleGroupSetInput();
			if (result != 0) {
				return result;
			}
			dialogMode = CMD_REFRESH;
			setMode((byte) 1);
		} else if (dialogMode == MODE_7) {
			int ret = CaptureDialog.pollResult();
			if (ret == 0) {
				dialogMode = CMD_CANCEL;
				buildInfoPanel();
			} else if (ret == -100) {
				return result;
			}
		} else if (dialogMode == MODE_8) {
			if (HelpTextPanel.pollHelp() == 0) {
				dialogMode = 1;
				setMode((byte) 0);
			}
		} else if (dialogMode == 16) {
			if (HelpTextPanel.pollHelp() == 0) {
				dialogMode = CMD_BACK;
				layoutCopyerPanel();
			}
		} else if (dialogMode == MODE_9) {
			if (handleStatePopup() == 0) {
				dialogMode = CMD_CANCEL;
				buildInfoPanel();
			}
		} else if (dialogMode == MODE_10) {
			result = handlePopupFrame();
			if (result != 0) {
				return result;
			}
			dialogMode = MODE_9;
		} else if (dialogMode == 11) {
			StoryPlayer.update();
			if (StoryPlayer.isFinished()) {
				// After the story finishes, the enter mode depends on whether the stage can be
				// played. The info panel is rebuilt before returning to mode 3.
				if (PageData.isPlayable(chapterItems[chapterIndex][itemIndex])) {
					setEnterMode((byte) 0);
				} else {
					setEnterMode((byte) 1);
				}
				buildInfoPanel();
				dialogMode = CMD_CANCEL;
			}
		} else if (dialogMode == 12) {
			int ret = PlotRecord.pollResult();
			if (ret == 0 || ret == 1 || ret == 2 || ret == 3) {
				PlotRecord.loadRecords();
				int nSize = 0;
				boolean bexist = false;
				// Looks for this stage in the plot records. When it is found, nSize is the
				// matching row; otherwise nSize equals recordCount and is not used, because bexist
				// is false.
				for (nSize = 0; nSize < PlotRecord.recordCount; nSize++) {
					if (PlotRecord.records[nSize][0] == chapterItems[chapterIndex][itemIndex]) {
						bexist = true;
						break;
					}
				}

				// The story is skipped, and the info panel opened directly, for channel "003", for
				// the YueNan and FanTi regions, or when the record's second column is 1, meaning
				// it was already played.
				if (ClientInfo.getChannelId().equals("003")
						|| (bexist && PlotRecord.records[nSize][1] == 1)
						|| (ClientInfo.getRegion().equals("YueNan") || ClientInfo
								.getRegion().equals("FanTi"))) {
					if (PageData.isPlayable(chapterItems[chapterIndex][itemIndex])) {
						setEnterMode((byte) 0);
					} else {
						setEnterMode((byte) 1);
					}
					buildInfoPanel();
					dialogMode = CMD_CANCEL;
					return -1;
				} else {
					// 动态剧情
					dialogMode = 11;
					PlotState.setActive(true);
					StoryPlayer.load(PageData
							.getPrimaryName(chapterItems[chapterIndex][itemIndex]));
					active = true;
					StoryPlayer.start(-1);
					// The stage is recorded with flag 1, so the next visit takes the skip branch
					// above.
					PlotRecord.addRecord(chapterItems[chapterIndex][itemIndex],
							PlotRecord.records, 1, PlotRecord.recordCount);

					return -1;
				}
			} else if (ret == 3) {
				dialogMode = CMD_CONFIRM;
			}
		} else if (dialogMode == 13) {
			int ret = CaptureDialog.pollResult();
			if (ret == 0 || ret == -100) {
				dialogMode = CMD_REFRESH;
				setMode((byte) 1);
			} else if (ret == -100) {
				return result;
			}
		} else if (dialogMode == 14) {
			int ret = TipDialog.pollTipAndClose();
			if (ret == 0) {
				dialogMode = CMD_BACK;
				TipDialog.showMessage(TextLoader.getText(1132, "di_联网副本加入", (String[][]) null));
				// The join request uses the currently selected copy and entry, so copyIndex and
				// entryIndex must still point at the row the player confirmed.
				sendJoinTeamRequest(copyIds[copyIndex], copyData[copyIndex][entryIndex]);
			} else if (ret == 1) {
				dialogMode = CMD_BACK;
				buildInfoPanel();
			}
		} else if (dialogMode == 15) {
			int ret = ReplyDialog.poll();
			if (ret == 0) {
				dialogMode = MODE_9;
				initStatePopup();
			} else if (ret == -1) {
				ReplyDialog.refresh();
			} else if (ret == 1 && ReplyDialog.getStatus() == 0) {
				dialogMode = MODE_9;
				initStatePopup();
			}
		} else if (dialogMode == 17) {
			int ret = TipDialog.pollTipAndClose();
			if (ret == 0) {
				// The shop opens on the item found for the selected copy, and mode 18 waits for
				// the shop to close.
				ShopPanel.setItemId(findPendingId(copyIds[copyIndex]));
				ShopPanel.open(1);
				dialogMode = 18;
			} else if (ret == 1) {
				dialogMode = CMD_BACK;
			}
		} else if (dialogMode == 18) {
			result = ShopPanel.poll();
			// Shop results 0 and 1 both return to the copyer panel; any other value is passed up.
			if (result != 0 && result != 1) {
				return result;
			}
			dialogMode = CMD_BACK;
			buildInfoPanel();
		} else if (dialogMode == 19) {
			result = checkItemCost();
			if (result != 0) {
				return result;
			}
			dialogMode = CMD_CANCEL;
			buildInfoPanel();
		}
		return -1;
	}

	/**
	 * Sends a single-byte body under packet id 6462. The output buffer is closed before the packet
	 * is queued.
	 */
	public static void requestFbResult(int resultType) {
		DataStore.openOutput("reqFBResultInfo");
		DataStore.writeByte2("reqFBResultInfo", (byte) resultType);
		byte[] buffer = DataStore.getOutputBytes("reqFBResultInfo");
		DataStore.closeOutput("reqFBResultInfo");
		PacketBuffer.addPacket((short) 6462, buffer);

	}

	// Strips a trailing ＜...＞ tag and compares the rest with the own role name
	public static boolean isOwnRoleTag(String roleName) {
		boolean flag = false;
		if (roleName.endsWith("＞")) {
			String tmp = "";
			for (int i = roleName.length() - 1; i >= 0; i--) {
				tmp += roleName.substring(i, i + 1);
			}
			int BIndex = roleName.length() - tmp.indexOf("＜");
			String roleNameNoTag = "";
			for (int i = 0; i < roleName.length() - 1; i++) {
				if (i == BIndex - 1) {
					break;
				}
				roleNameNoTag += roleName.substring(i, i + 1);
			}
			if (roleNameNoTag.equals(Role.getName())) {
				flag = true;
			}
		}
		return flag;
	}

	/**
	 * Draw dispatch. It must cover the same modes as advanceState, so each mode draws what its
	 * update polls.
	 */
	static void renderState() {
		if (dialogMode == 1) {
			drawSelectList();
		} else if (dialogMode == CMD_CONFIRM) {
			drawPanel2();
		} else if (dialogMode == CMD_CANCEL) {
			drawInfoPanel();
		} else if (dialogMode == CMD_BACK) {
			drawCopyerPanel2();
		} else if (dialogMode == CMD_REFRESH) {
			drawSelectList();
		} else if (dialogMode == MODE_6) {
			drawCopyerList();
		} else if (dialogMode == MODE_7) {
			CaptureDialog.drawDialog();
		} else if (dialogMode == MODE_8) {
			HelpTextPanel.drawHelp();
		} else if (dialogMode == 16) {
			HelpTextPanel.drawHelp();
		} else if (dialogMode == MODE_9) {
			drawCopyerPanel();
		} else if (dialogMode == MODE_10) {
			drawCopyerPanel();
			drawStatePopupFrame();
		} else if (dialogMode == 11) {
			StoryPlayer.draw();
		} else if (dialogMode == 12) {
			PlotRecord.draw();
		} else if (dialogMode == 13) {
			CaptureDialog.drawDialog();
		} else if (dialogMode == 14) {
			TipDialog.drawTipDialog();
		} else if (dialogMode == 15) {
			ReplyDialog.draw();
		} else if (dialogMode == 17) {
			TipDialog.drawTipDialog();
		} else if (dialogMode == 18) {
			ShopPanel.draw();
		} else if (dialogMode == 19) {
			renderSubState();
		}
	}

	static boolean isReady2() {
		return active2;
	}

	static int checkItemCost() {
		int result = 0;
		// hasPending 1 waits on the shortage or confirm tip, and 2 waits on the capture dialog
		// started below.
		if (hasPending == 1) {
			int tipResult = TipDialog.pollTipAndClose();
			if (tipResult == 0) {
				short itemIndex2 = findPendingId(itemId);
				// A non-negative id from findPendingId means an item is short. The player gets the
				// shortage tip and nothing is sent.
				if (itemIndex2 >= 0) {
					dialogMode = CMD_CANCEL;
					buildInfoPanel();
					TipDialog
							.showTip(TextLoader
									.getText(
											1151,
											"re_提示道具不足",
											new String[][] { {
													"道具名",
													PageData2.getName(itemIndex2) } }));
				} else {
					SessionData.dataId = PageDataStore.getId(0);
					// Switching to 2 before resuming the capture makes the next poll go to the
					// capture dialog instead of the tip.
					hasPending = 2;
					setPendingRefresh(true);
					CaptureDialog.resumeCapture(null,
							14,
							packValues(itemId, 4, 0, -1L), TextLoader.getText(
									947, "di_副本", (String[][]) null)
									+ "《" + PageData.getName(itemId) + "》");
				}
			} else if (tipResult == 1) {
				return result;
			}
		} else if (hasPending == 2) {
			int ret = CaptureDialog.pollResult();
			if (ret == 0 || ret == -100 || ret == -100) {
				return result;
			}
		}

		return -1;
	}

	// draw tips
	static void renderSubState() {
		if (hasPending == 1) {
			drawInfoPanel();
			TipDialog.drawTipDialog();
		} else if (hasPending == 2) {
			CaptureDialog.drawDialog();
		}
	}

	static void layoutList() {
		int i;
		// Rows are three lines tall, but never shorter than 60 pixels.
		int itemH = lineHeight * 3;
		if (itemH < 60) {
			itemH = 60;
		}
		short[] rect = {
				(short) (TipDialog.panelX + 5),
				(short) (TipDialog.closeButtonY + rowHeight2 + 5),
				(short) (listKind == 0 ? contentWidth + 5
						: contentWidth),
						(short) (bottomLimit - rowHeight2 - 5) };
		// Rows are added only when the list is newly created, so a list that already exists keeps
		// its rows; the selection is always reset to 0.
		if (ScrollList.create(unitListKey, rect) == 0) {
			for (i = 0; i < (listKind == 0 ? copyerIds.length
					: getTeamMembers(chapterItems[chapterIndex][itemIndex]).length); i++) {
				ScrollList.addItem(unitListKey, itemH);
			}
		}
		ScrollList.setSelected(unitListKey, 0);
	}

	static int handleInput2() {
		int keyResult;
		int cursor = 0;
		// Once the group names arrive while busy, the list is laid out again so its row count
		// matches copyerIds.
		if (listKind == 0 && groupNames != null && isBusy) {
			isBusy = false;
			layoutList();
		}
		String name = unitListKey;
		keyResult = TipDialog.getTipState();
		// listIndex 0 means focus is on the scroll list, and 1 means focus is on the button row.
		if (listKind == 0) {
			chapterIndex = ScrollList.getSelected(name);
		} else if (listKind == 1) {
			columnCount = ScrollList.getSelected(name);
		}
		byte focus = ButtonGroup.getFocus(name);
		boolean matched = false;
		if (keyResult == 0) {
			if (listIndex == 1 && ButtonGroup.getFocus(name) == 0
					&& ScriptSystem.hasState(1)) {
				listIndex = 0;
				ScriptSystem.resetCounters();
			}
			if (ScriptSystem.hasState(262144)) {
				listIndex = 1;
				TipDialog.resetTimer();
				ButtonGroup.setFocus(name, ButtonGroup.getItemCount(name) - 1);
				ScriptSystem.resetCounters();
				return -1;
			} else if (ScriptSystem.hasState(131072)) {
				listIndex = 1;
				TipDialog.resetTimer();
				ButtonGroup.setFocus(name, 0);
				ScriptSystem.resetCounters();
				return -1;
			}
			String bResult = ButtonGroup.update(name,
					listIndex == 1 ? 3 : 2);
			if (bResult.endsWith("2")) {
				matched = true;
				ScriptSystem.resetCounters();

			} else if (bResult.endsWith("1")) {
				listIndex = 1;
				ScriptSystem.resetCounters();
				return -1;
			}

			if (ScrollList.getCount(name) <= 0 && listIndex == 0) {
				listIndex = 1;
			} else {
				int gridResult = ScrollList.update(name,
						listIndex == 0 ? 3 : 2);
				// Moving past the last row hands focus to the buttons. A result of -100 or less
				// returns focus to the list, and 10000 or more counts as a confirm.
				if (gridResult == ScrollList.getCount(name) && listIndex == 0) {
					listIndex = 1;
					ScriptSystem.resetCounters();
				} else if (gridResult <= -100) {
					listIndex = 0;
				} else if (gridResult >= 10000) {
					listIndex = 0;
					matched = true;
					ScriptSystem.resetCounters();
				}
			}
		}
		if (isBusy) {
			TipDialog.enableGlass();
		}
		if (keyResult == 2 || matched) {
			if (listKind == 0) {
				if (listIndex == 0) {
					if (chapterOpened[chapterIndex]) {
						boolean foundLocked = false;
						int indexValue = 0;
						// Finds the first locked stage in the chapter. If none is locked,
						// indexValue ends up equal to the length.
						for (indexValue = 0; indexValue < boolGrid[chapterIndex].length; indexValue++) {
							if (boolGrid[chapterIndex][indexValue] == false) {
								foundLocked = true;
								break;
							}
						}
						// This check must come before itemIndex is set; an empty chapter would
						// otherwise open a chooser with no slots.
						if (boolGrid[chapterIndex].length <= 0) {
							TipDialog.showTip(TextLoader.getText(1134,
									"di_提示该章无关", (String[][]) null));
							return -1;
						}
						setPhase((byte) 0);
						// Opens on the stage just before the first locked one, or on the last
						// stage when all are open. Example: {true, true, false} gives index 1.
						itemIndex = foundLocked ? (indexValue > 0 ? indexValue - 1 : 0)
								: (boolGrid[chapterIndex].length > 0 ? boolGrid[chapterIndex].length - 1
										: 0);
						initChooseScreen();
						if (foundLocked) {
							if (indexValue > 0) {
								cursor = indexValue - 1;
							}
						} else if (boolGrid[chapterIndex].length > 0) {
							cursor = boolGrid[chapterIndex].length - 1;
						}
						advanceCursor(cursor);
						dialogMode = CMD_CONFIRM;
						return -1;
					} else {
						TipDialog.showTip(TextLoader.getText(1133, "di_提示该章未解",
								(String[][]) null));
					}
				} else if (listIndex == 1) {
					if (focus == 0) {
						if (HelpTextPanel.helpTexts != null
								&& HelpTextPanel.helpTexts[10] != null) {
							dialogMode = MODE_8;
							HelpTextPanel.openHelp(
									HelpTextPanel.helpTexts[10],
									(short) 3706, null, 0);
						} else {
							TipDialog.showMessage(TextLoader.getText(
									53, "di_联网数据请求", (String[][]) null));
							HelpTextPanel.requestHelp((byte) 10);
						}
					} else if (focus == 1) {
						// Focus 1 is the return button, and the cursor value is passed up to the
						// caller.
						return cursor;
					}
				}
			} else if (listKind == 1) {
				if (listIndex == 0) {
					prepareGroupList();
					dialogMode = MODE_6;
					layoutInfoPanel();
				} else if (listIndex == 1) {
					if (focus == 0) {
						if (HelpTextPanel.helpTexts != null
								&& HelpTextPanel.helpTexts[11] != null) {
							dialogMode = 16;
							HelpTextPanel.openHelp(
									HelpTextPanel.helpTexts[11],
									(short) 3706, null, 0);
						} else {
							TipDialog.showMessage(TextLoader.getText(
									53, "di_联网数据请求", (String[][]) null));
							HelpTextPanel.requestHelp((byte) 11);
						}
					} else if (focus == 1) {
						return cursor;
					}
				}
			}
		}
		return -1;
	}

	static void drawSelectList() {
		boolean loading = false;
		if (groupNames == null) {
			loading = true;
		}
		if (listKind == 0) {
			HelpTextPanel.drawTitle((short) 3735);
		} else {
			HelpTextPanel.drawTitle((short) 3714);
		}
		ButtonGroup.draw(unitListKey, listIndex == 1, false);
		short[] area = {
				(short) (TipDialog.panelX + 5),
				(short) (TipDialog.closeButtonY + rowHeight2 + 5),
				(short) (listKind == 0 ? contentWidth + 5
						: contentWidth),
						(short) (bottomLimit - rowHeight2 - 5) };
		int areaLeft = area[0];
		int areaTop = area[1];
		int innerW = area[2] - 5;
		int innerH = area[3];
		int textX;
		int textY;
		if (listKind == 1) {
			TipDialog.drawPanel(5,
					areaLeft, areaTop
					- rowHeight2 - 3, innerW + 5,
					rowHeight2);
			String title = TextLoader.getText(1135,
					"di_创建组队", (String[][]) null);
			textX = (innerW + 10 - ScriptGraphics.getTextWidth(title))
					/ 2 + areaLeft;
			textY = areaTop - rowHeight2 - 3
					+ ((rowHeight2 - lineHeight) / 2);

			TipDialog.drawTextAt(title, textX, textY, 0, colorTable[colorIndex]);

		}
		if (ScrollList.getCount(unitListKey) <= 0) {
			TipDialog.drawPanel(5,
					areaLeft, areaTop, innerW,
					innerH);

			TipDialog.drawTextOutlined(loading ? TextLoader.getText(53, "di_联网数据请求",
					(String[][]) null) : TextLoader.getText(5,
							"di_列表为空", (String[][]) null), areaLeft + 5, areaTop + 10, 8321219, 0, 0);
		} else {
			int listWidth = ScriptScreen.getWidth()
					- TipDialog.panelX * 2 - 20;
			HelpTextPanel.drawListBackground();
			ScrollList.drawScrollBar(unitListKey,
					areaLeft + innerW, areaTop,
					innerH);
			// Row height is the total content height divided evenly by the row count, less a
			// 3-pixel gap. getCount is positive in this branch, so the division is safe.
			int itemH1 = ScrollList.getBounds(unitListKey)[5]
					/ ScrollList.getCount(unitListKey) - 3;
			short nOffset = ScrollList.getBounds(unitListKey)[4];
			int[] oldClip = ScriptGraphics.getClip();
			ScriptGraphics.setClip(areaLeft, areaTop - 3,
					innerW, innerH);
			boolean itemFlag;
			for (int i = 0; i < ScrollList.getCount(unitListKey); i++) {
				int padding = ScrollList.getItemY(unitListKey,
						i);
				// Only rows that overlap the clip window after scrolling are drawn.
				if (padding + itemH1 - nOffset > 0
						&& padding - nOffset <= innerH) {
					itemFlag = ScrollList.getSelected(unitListKey) == i
							&& listIndex == 0;
					TipDialog.drawPanel(5, areaLeft,
							areaTop + padding
							- nOffset, innerW - 10,
							itemH1);
					if (listKind == 0) {
						drawCopyerSlot(i, 
								areaLeft + 5, areaTop
								+ padding - nOffset,
								innerW, itemH1);
					} else if (listKind == 1) {
						drawItemCell(i,
								areaLeft - 2, areaTop
								+ padding - nOffset,
								innerW, itemH1);
					}
					if (itemFlag) {
						TipDialog.drawPanel(3,
								areaLeft - 2, areaTop
								+ padding - 3 - nOffset,
								innerW - 10 + 4, itemH1 + 6);
					}
				}
			}
			// Restores the caller's clip region, which was narrowed to the list area.
			ScriptGraphics.setClip(oldClip[0], oldClip[1],
					oldClip[2], oldClip[3]);
		}
	}

	static void initChooseScreen() {
		int i;
		scrollOffset = 0;
		ButtonGroup.init(chooseComKey, true);
		Buttons.createButton("chooseenter", 8, 3736,
				3736, "进入关卡", enterButtonWidth);
		Buttons.createButton("choosereturn", 8, 2547,
				2547, "", returnButtonWidth);
		// Buttons are added only to an empty group, so repeated calls do not duplicate them.
		if (ButtonGroup.getLayoutCount(chooseComKey) == 0) {
			ButtonGroup.addButton(chooseComKey, "chooseenter",
					TipDialog.panelX + 5,
					TipDialog.panelY
					+ TipDialog.panelHeight - 5 - bottomMargin);
			ButtonGroup.addButton(chooseComKey, "choosereturn",
					TipDialog.panelX + TipDialog.panelWidth
					- 5 - returnButtonWidth, TipDialog.panelY
					+ TipDialog.panelHeight - 5 - bottomMargin);
		}
		String[] textRes = new String[chapterItems[chapterIndex].length];
		for (i = 0; i < chapterItems[chapterIndex].length; i++) {
			textRes[i] = "sel" + i;
		}
		ButtonGroup.init(chooseSelKey, true);
		int btnStartX = TipDialog.panelX + 5;
		int bottomRectY = TipDialog.panelY
				+ 10 + ScriptResourceApi.getImageHeight(2933, 0) + rowHeight3
				+ 10;

		areaRight = ScriptScreen.getWidth() - 10
				- TipDialog.panelX * 2;

		short pressable = TipDialog
				.getArrowIcon(
						PageData.getCategory(chapterItems[chapterIndex][0]),
						0);
		int pressH = ScriptResourceApi.getImageHeight(pressable,
				0);
		int pressW = ScriptResourceApi.getImageWidth(pressable,
				0);
		int recW = ScriptResourceApi.getImageWidth(BUTTON_ID,
				2);
		int recH = ScriptResourceApi.getImageHeight(BUTTON_ID,
				2);
		// listHeight is the strip width between the two arrow buttons. nums is how many slots,
		// each pressW + 6 wide, fit in that strip, and the leftover space is split evenly on both
		// sides. Example: a width of 100 with pressW 20 gives a step of 26, nums 3, leftover 22,
		// and a left offset of 11.
		listHeight = ((areaRight + btnStartX - 5) - recW)
				- (btnStartX + 5 + recW);
		int nums = listHeight / (pressW + 6);
		cursorX = btnStartX
				+ 5
				+ recW
				+ 3
				+ itemIndex
				* (pressW + 6)
				+ ((listHeight - (pressW + 6) * nums) / 2)
				- 3;
		// The selection cursor sits 3 pixels above and to the left of the slot at itemIndex.
		cursorY = ScriptMath.abs((rowHeight3 * 2 - pressH) / 2)
				+ bottomRectY - 3;
		buttonRectA = new short[4];

		buttonRectA[0] = (short) (btnStartX + 5);
		buttonRectA[1] = (short) (ScriptMath.abs(rowHeight3 - recH)
				/ 2 + bottomRectY + 3);
		buttonRectA[2] = (short) recW;
		buttonRectA[3] = (short) recH;
		bottomTouchRect = new short[4];
		bottomTouchRect[0] = (short) ((areaRight + btnStartX) - 5 - recW);
		bottomTouchRect[1] = (short) (ScriptMath.abs(rowHeight3
				- recH)
				/ 2 + bottomRectY + 3);
		bottomTouchRect[2] = (short) recW;
		bottomTouchRect[3] = (short) recH;
		// slots outside the visible strip are placed one screen width to the right
		for (i = 0; i < textRes.length; i++) {
			Buttons.createArea(textRes[i], pressW, pressH);
			if (ButtonGroup.getLayoutCount(chooseSelKey) == 0) {
				ButtonGroup.addButton(
						chooseSelKey,
						textRes[i],
						btnStartX
						+ 5
						+ recW
						+ 3
						+ (pressW + 6) * i
						+ ((listHeight - (pressW + 6) * nums) / 2),
						ScriptMath.abs((rowHeight3 * 2 - pressH) / 2)
						+ bottomRectY);
			} else {
				// A slot is kept on screen only when its scrolled position fits between the two
				// arrows.
				if (btnStartX
						+ 5
						+ recW
						+ 3
						+ (pressW + 6) * i
						+ ((listHeight - (pressW + 6) * nums) / 2)
						+ scrollOffset >= (btnStartX + recW + 5)
						&& btnStartX
						+ 5
						+ recW
						+ 3
						+ (pressW + 6) * i
						+ ((listHeight - (pressW + 6) * nums) / 2)
						+ scrollOffset + (pressW + 3) <= (areaRight
								+ btnStartX - 5 - recW)) {
					ButtonGroup.addButton(
							chooseSelKey,
							textRes[i],
							btnStartX
							+ 5
							+ recW
							+ 3
							+ (pressW + 6) * i
							+ ((listHeight - (pressW + 6) * nums) / 2),
							ScriptMath.abs((rowHeight3 * 2 - pressH) / 2)
							+ bottomRectY);
				} else {
					ButtonGroup.addButton(
							chooseSelKey,
							textRes[i],
							btnStartX
							+ 5
							+ recW
							+ 3
							+ (pressW + 6) * i
							+ ((listHeight - (pressW + 6) * nums) / 2)
							+ screenWidth,
							ScriptMath.abs((rowHeight3 * 2 - pressH) / 2)
							+ bottomRectY);
				}
			}
		}
		// Focus and selIndex always restart at the first slot, whatever itemIndex is.
		ButtonGroup.setFocus(chooseSelKey, 0);
		selIndex = 0;
		layoutChooseList();
	}

}
