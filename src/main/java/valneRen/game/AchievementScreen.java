package valneRen.game;

import scriptAPI.core.DataBuffer;
import scriptAPI.core.Graphics;
import scriptAPI.core.Input;
import scriptAPI.core.Screen;
import scriptAPI.core.Sprite;
import valneRen.data.TextTable;
import valneRen.game.comUI.ButtonFactory;
import valneRen.game.comUI.CommandGroup;
import valneRen.game.comUI.RollField;
import valneRen.game.comUI.ScrollList;
import valneRen.game.comUI.ScrollPanel;
import valneRen.game.comUI.TabLabel;
import valneRen.net.NetSender;
import valneRen.SceneManager;

public class AchievementScreen {
	public static int mode;
	static int nextPage;
	static byte BufferReadOnly;

	static int eState;

	static final int KIND_ZERO = 0;
	static final int KIND_ONE = 1;
	public static final int KIND_TWO = 2;
	static int selectedIndex;
	static int extraInt;
	static int pendingCode;

	static short[] closeRect;
	static short[] reliveRect;
	static int selectedGroup;

	static int actionMode;
	static int focusRow;

	static int rowOffset;
	static int selectedItem;

	static int spareU;
	static int spareV;
	static int spareW;
	static int spareX;
	static int spareY;
	static int spareZ;

	static int levelCode;
	static int callCount;
	static int callState;
	static int callMode;

	static long[] callEndTimes;
	public static boolean pendingFlash;

	static boolean hasMixedRank;
	static int popupState;
	static int popupButton;
	static int rowHeight;

	static short[] listRect;
	static int listValue;
	static int spareAQ;
	static boolean spareAR;

	static byte[] rankLevels;
	static String[] rankNames;
	static short[] innerRect;

	static boolean forceFlag;
	static int detailFocus;

	static int nameRowHeight;
	static int receiveSel;
	static int rewardType;

	static int callStatus;

	static int panelRight;
	static int panelBottom;

	static int titleFocus;
	static int selectedEntry;

	static boolean loading;
	static int listKind;

	public static byte[][] otherFlags;
	public static long[][] otherCur;
	public static long[][] otherMax;
	public static String[][] otherTitles;
	public static String[][] otherSubtitles;
	public static String[][] otherDetails;
	public static String[][] otherNotes;
	public static boolean hasRollGroups;
	static boolean goldPending;
	static boolean ratePending;

	public static short groupTotal;
	public static long groupKey;
	public static String groupKeyName;
	public static long[] groupIds;
	public static byte[] groupLevels;
	public static String[] groupNames;
	public static String[] groupSubs;
	public static String[] groupTexts;
	public static String[] groupNotes;
	public static boolean[] groupDone;
	public static long[] groupEndTimes;

	public static short otherGroupTotal;
	public static long otherGroupKey;
	public static String otherGroupKeyName;

	static final String TIP_NAME = "achievetip1";
	static final int TIP_SPRITE = 3574;
	public static boolean sendPending;
	public static long[] pendingIds;
	public static byte[] pendingLevels;
	public static String[] pendingNames;
	public static int pendingCount;
	public static boolean pendingDetail;
	public static short rollTotal;
	public static short rollDone;

	public static final byte RANK_COUNT = 4;
	public static long[][] rollIds;
	public static String[][] rollNames;
	public static byte[][] rollFlags;
	public static long[][] rollCur;
	public static long[][] rollMax;
	public static String[][] rollTitles;
	public static String[][] rollSubtitles;
	public static String[][] rollDetails;
	public static String[][] rollNotes;
	public static short otherTotal;
	public static short otherDone;
	public static long[][] otherIds;
	public static String[][] otherNames;

	public static long[] otherGroupIds;
	public static byte[] otherGroupLevels;
	public static String[] otherGroupNames;
	public static String[] otherGroupSubs;
	public static String[] otherGroupTexts;
	public static String[] otherGroupNotes;
	public static boolean[] otherGroupDone;

	public static boolean hasGroupList;
	public static final int CODE_CALL_LIST = -2;
	public static long callTotalCost;
	public static long[] callCosts;
	public static String[] callNames;
	public static long[] callIds;
	static short[] panelRect;
	static short[] spareRectJ;
	static short[] spareRectK;
	static short[] spareRectL;

	static boolean redrawPending;
	static int screenState;
	static final int CODE_ZERO = 0;
	public static final int STATE_1 = 1;
	public static final int STATE_2 = 2;
	public static final int STATE_3 = 3;
	public static final int STATE_4 = 4;
	public static final int STATE_5 = 5;
	public static final int STATE_6 = 6;
	public static final int STATE_7 = 7;
	public static final int STATE_8 = 8;
	public static final int STATE_9 = 9;
	public static final int STATE_10 = 10;
	public static final int STATE_11 = 11;
	static final int SCREEN_W = Screen.getWidth();

	static int screenH = Screen.getHeight();
	static int FONT_H = Graphics.getFontHeight();
	static final int BTN_H = UiHelper.getFrameHeight(8);
	static int UNIT = SCREEN_W * 5 / 240;
	static int spareF2 = 0;
	static int BUTTON_W = UNIT * 2 + 40;
	static int BUTTON_W_WIDE = UNIT * 2 + 60;
	public static boolean waitingDetail = false;
	static String lableTitle = "lableachieve";
	static String listComName = "achievelist";
	static boolean openedFlags[] = { false, false, false, false };
	static String panelName = "achievepanel";
	static String detailText = "";
	static String receiveCom = "receivecom";
	static String receiveReturn = "receivereturn1";
	static boolean spareAk = true;
	static String detailTitle = "";
	static int detailType = 2;
	static String mineTitleList = "minetitlelist";
	static String cancelReliveCom = "canclerelive";
	static boolean reliveShown = false;

	static int[] rankColors = new int[] {};
	static String callCoolCom = "comcallcool";
	static String callCoolReturnCom = "comcallcoolreturn";
	static String itemCallCoolList = "itemlistcallcool";

	static String popupListName = "achievepoplist";
	static String popupCom = "achievepopcom";
	static int PANEL_W = 240;
	static int PANEL_H = 160;
	static int PANEL_X = (SCREEN_W - PANEL_W) / 2;
	static int PANEL_Y = screenH * 3 / 5 - PANEL_H / 2;
	static boolean canAct = true;
	static boolean spareAZ = false;
	static boolean detailShown = false;
	public static String spriteImage = "achievespriteimage";
	public static short rollMask = 0;
	public static long keyEndTime = -1L;
	public static int otherMask = 0;

	public static int updatePopup() {
		int defaultTab = 3;
		int result = 0;
		int actType = UiHelper.getAction();

		popupButton = CommandGroup.getSelected(popupCom);
		boolean scrollChanged;
		if (actType == 0) {
			if (Input.isPressed(131072)) {
				popupState = 1;
				UiHelper.playClick();
				CommandGroup.setSelected(popupCom, 0);
				Input.clear();
			}
			if (Input.isPressed(262144)) {
				popupState = 1;
				UiHelper.playClick();
				CommandGroup.setSelected(popupCom, CommandGroup.getCount(popupCom) - 1);
				Input.clear();
			}
			String comValue = CommandGroup.update(popupCom, popupState == 1 ? 3 : 2);
			if (comValue.endsWith("2")) {
				actType = 2;
			} else if (comValue.endsWith("1")) {
				popupState = 1;
				return -1;
			}
			listValue = ScrollList.update(popupListName, popupState == 0 ? 3 : 2);

			if (ScrollList.getCount(popupListName) != 0) {
				if (listValue >= 10000) {
					listValue -= 10000;
					popupState = 0;
					scrollChanged = true;
				} else if (listValue == ScrollList.getCount(popupListName)) {
					listValue = ScrollList.getCount(popupListName) - 1;
					if (listValue == ScrollList.getCount(popupListName) - 1) {
						popupState = 1;
						scrollChanged = false;
					} else {
						scrollChanged = false;
					}
				} else if (listValue == -1) {
					listValue = 0;
					scrollChanged = false;
				} else {
					if (listValue <= -100) {
						canAct = false;
					}
					scrollChanged = false;
				}
			} else {
				scrollChanged = false;
			}
		} else {
			scrollChanged = false;
		}

		if (actType == 2 || scrollChanged) {
			if (canAct) {
				if (popupState == 1) {
					if (popupButton == 0) {
						SceneManager.setScene(66);

						setListKind(2);
						setMode(0);
						for (int i = 0; i < pendingCount; i++) {
							if (rankLevels[0] != rankLevels[i]) {
								hasMixedRank = true;
								break;
							}
							if (rankLevels[0] > rankLevels[i]) {
								rankLevels[0] = rankLevels[i];
							}
						}
						TabLabel.setSelected(lableTitle,
								rankLevels[0] > 0 && rankLevels[0] <= 4 ? rankLevels[0] - 1 : defaultTab);
						return -1;
					}
					if (popupButton == 1)
						return result;

					if (popupButton == 2) {
					}
				} else if (popupState == 0) {
					popupState = 1;
				}
			} else {
				canAct = true;
			}
		}
		return -1;
	}

	public static void drawPopup() {
		final int titleHeight = Sprite.getFrameHeight(2933, 0);
		drawPanelFrame((short) 3501);

		CommandGroup.draw(popupCom, popupState == 1, false);
		final int listY = PANEL_Y + titleHeight + 10;
		final int listH = PANEL_Y + PANEL_H - BTN_H - 4 - listY - 10;
		if (listRect == null) {
			listRect = new short[] {
					(short) (PANEL_X + 5),
					(short) listY,
					(short) (Screen.getWidth() - 10 - PANEL_X * 2),
					(short) listH };
		}

		if (ScrollList.getCount(popupListName) <= 0) {
			UiHelper.drawFrame(5, PANEL_X + 5, listY, listRect[2], listH + 5);
			String noDataText = TextTable.get(2060, "", (String[][]) null);
			UiHelper.drawText(noDataText, PANEL_X + 5, listY + 10, 8321219, 0, 0);
		} else {
			UiHelper.drawFrame(5, PANEL_X + 5, listY, listRect[2], listH + 5);
			final short w = listRect[2];
			final short y = listRect[1];
			final short x = listRect[0];
			ScrollList.drawScrollBar(popupListName, listRect[0] + w - 10, listRect[1], listRect[3]);
			int[] clip = Graphics.getClip();
			Graphics.setClip(listRect[0], y, w, listRect[1] + listRect[3] - y);
			final short scrollY = ScrollList.getMetrics(popupListName)[4];

			for (int i = 0; i < ScrollList.getCount(popupListName); ++i) {
				final int iY = ScrollList.getItemY(popupListName, i);

				if (rowHeight + iY - scrollY > 0
						&& iY - scrollY <= listRect[1] + listRect[3] - y - 10) {
					drawRankRow(i, x, y + iY - scrollY, w - 10, rowHeight);
					UiHelper.drawTextBar(x, iY + y - scrollY + FONT_H + 10, 10, w, "", false);
				}
			}

			Graphics.setClip(clip[0], clip[1], clip[2], clip[3]);
		}
	}

	public static boolean isDetailShown() {
		return detailShown;
	}

	public static void showTip() {
		clearSendPending();
		Sprite.create(TIP_NAME, TIP_SPRITE, 0, 0);
		detailShown = true;
		Sprite.setAction(TIP_NAME, 0, 0);
		rankLevels = pendingLevels;
		rankNames = pendingNames;
	}

	public static void closeTip() {
		if (Sprite.getState(TIP_NAME) == 1 && detailShown) {
			detailShown = false;
			SceneManager.setScene(66);
			setStateCode(10);
			showPanel();
		}
		Sprite.draw(TIP_NAME);
	}

	public static void moveTip() {
		Sprite.setPosition(TIP_NAME, SCREEN_W / 2, screenH / 3);
		Sprite.setFrame(TIP_NAME, 0);

		closeTip();
	}

	static void clearSendPending() {
		sendPending = false;
	}

	public static void clearLists() {
		rollIds = null;
		rollNames = null;
		rollFlags = null;
		rollCur = null;
		rollMax = null;
		rollTitles = null;
		rollSubtitles = null;
		rollDetails = null;
		rollNotes = null;
		otherIds = null;
		otherNames = null;
		otherFlags = null;
		otherCur = null;
		otherMax = null;
		otherTitles = null;
		otherSubtitles = null;
		otherDetails = null;
		otherNotes = null;
		groupTotal = 0;
		groupKey = 0L;
		groupKeyName = null;
		groupIds = null;
		groupNames = null;
		groupLevels = null;
		groupSubs = null;
		groupNotes = null;
		groupTexts = null;
		otherGroupTotal = 0;
		otherGroupKey = 0L;
		otherGroupKeyName = null;
		otherGroupIds = null;
		otherGroupNames = null;
		otherGroupLevels = null;
		otherGroupSubs = null;
		otherGroupNotes = null;
		otherGroupTexts = null;
	}

	public static void sendListRequest() {
		NetSender.send((short) 4482, new byte[0]);
	}

	public static boolean checkLeavePopup() {
		boolean left = true;
		if (sendPending
				&& SceneManager.getScene() != 66
				&& !detailShown
				&& SceneManager.getScene() != 50
				&& SceneManager.getScene() != 14
				&& SceneManager.getScene() != 58) {
			sendAchievementList((byte) 1, -100L, null);
			sendPending = false;
		} else {
			left = false;
		}
		return left;
	}

	public static short getRollTotal() {
		return rollTotal;
	}

	public static short getRollDone() {
		if (rollIds == null && (rollMask | 0) == 0 && goldPending) {
			sendAchievementList((byte) 1, -100L, null);
			sendNicknameList(-100L, null);
			goldPending = false;
		}
		return rollDone;
	}

	public static void checkOtherClear() {
		if (groupNames == null && (otherMask | 0) == 0 && ratePending) {
			ratePending = false;
			sendNicknameList(-100L, null);
		}
	}

	public static void sendActivationRequest() {
		NetSender.send((short) 4491, new byte[0]);
	}

	public static int getNextPage() {
		return nextPage;
	}

	public static long getRankFor(long searchKey) {
		int key = -1;
		int i;
		if (getListKind() == 1) {
			if (otherGroupIds != null) {
				for (i = 0; i < otherGroupIds.length; i++) {
					if (searchKey == otherGroupIds[i]) {
						key = i;
						break;
					}
				}
				if (key != -1)
					return otherGroupLevels[key];
			}
		} else if (groupIds != null) {
			for (i = 0; i < groupIds.length; i++) {
				if (searchKey == groupIds[i]) {
					key = i;
					break;
				}
			}
			if (key != -1) {
				return groupLevels[key];
			}
		}
		return -1L;
	}

	public static void sendAchievementList(byte sort, long groupId, String index) {
		DataBuffer.create("reqAchievementList");
		DataBuffer.writeByte("reqAchievementList", sort);
		if (index == null) {
			DataBuffer.writeByte("reqAchievementList", (byte) 0);
			DataBuffer.writeLong("reqAchievementList", groupId);
			DataBuffer.writeString("reqAchievementList", "");
		} else {
			DataBuffer.writeByte("reqAchievementList", (byte) 1);
			DataBuffer.writeLong("reqAchievementList", groupId);
			DataBuffer.writeString("reqAchievementList", index);
		}
		byte[] bytes = DataBuffer.toByteArray("reqAchievementList");
		DataBuffer.release("reqAchievementList");

		NetSender.send((short) 4480, bytes);
	}

	public static void sendAchievementCont(byte sort, long groupId, short index) {
		DataBuffer.create("reqAchievementCont");
		DataBuffer.writeByte("reqAchievementCont", sort);
		DataBuffer.writeLong("reqAchievementCont", groupId);
		DataBuffer.writeShort("reqAchievementCont", index);

		byte[] bytes = DataBuffer.toByteArray("reqAchievementCont");
		DataBuffer.release("reqAchievementCont");
		NetSender.send((short) 4484, bytes);
	}

	public static void setNextPage(int value) {
		nextPage = value;
	}

	static void drawRankRow(int rankIndex, int x, int y, int width, int rowHeight) {
		String suffix = TextTable.get(2044, "", (String[][]) null);
		int temp = rankIndex + 1;
		UiHelper.drawString(temp + "." + suffix, x + 5,
				(rowHeight - Graphics.getFontHeight()) / 2 + y, 0, UiBase.colors[0]);

		UiHelper.drawString(rankNames[rankIndex],
				Graphics.stringWidth(temp + "." + suffix) + (x + 5),
				y + (rowHeight - Graphics.getFontHeight()) / 2, 0,
				rankColors[rankLevels[rankIndex] > 0
						&& rankLevels[rankIndex] - 1 < 4 ? rankLevels[rankIndex] - 1
						: UiBase.colors[0]]);
		UiHelper.drawString(TextTable.get(2030, "", (String[][]) null),
				x + 5 + Graphics.stringWidth(temp + "." + suffix + rankNames[rankIndex]),
				(rowHeight - Graphics.getFontHeight()) / 2 + y, 0, UiBase.colors[0]);
	}

	static void drawRowDetail(int rowIndex, int x, int y, int width, int rowHeight,
			boolean selected) {
		int rowWidth = innerRect[2] - 10;
		int[] groupColors = { 1950463, 45136, 16760832, 10486015, UiBase.colors[2] };

		if (listKind == 1) {
			int flag = otherFlags[selectedGroup][rowIndex] != 0 ? 1 : 0;
			String str = otherNames[selectedGroup][rowIndex];
			String str2 = (otherCur[selectedGroup][rowIndex] > otherMax[selectedGroup][rowIndex] ? otherMax[selectedGroup][rowIndex]
					: otherCur[selectedGroup][rowIndex])
					+ "/" + otherMax[selectedGroup][rowIndex];
			if (Graphics.stringWidth(str) + Graphics.stringWidth(str2) > width && selected) {
				RollField.draw("otherAchieve" + rowIndex, str + str2, x + 5,
						(rowHeight - Graphics.getFontHeight()) / 2 + y, width - 5, true,
						flag != 0 ? groupColors[selectedGroup] : groupColors[4]);
			} else {
				UiHelper.drawString(otherNames[selectedGroup][rowIndex], x + 5,
						y + (rowHeight - Graphics.getFontHeight()) / 2, 0,
						flag != 0 ? groupColors[selectedGroup] : groupColors[4]);
				UiHelper.drawString(
						(otherCur[selectedGroup][rowIndex] > otherMax[selectedGroup][rowIndex] ? otherMax[selectedGroup][rowIndex]
								: otherCur[selectedGroup][rowIndex])
								+ "/" + otherMax[selectedGroup][rowIndex],
						x + rowWidth - 10 - 5
								- Graphics.stringWidth((otherCur[selectedGroup][rowIndex] > otherMax[selectedGroup][rowIndex] ? otherMax[selectedGroup][rowIndex]
										: otherCur[selectedGroup][rowIndex])
										+ "/" + otherMax[selectedGroup][rowIndex]),
						y + (rowHeight - Graphics.getFontHeight()) / 2, 0,
						flag != 0 ? groupColors[selectedGroup] : groupColors[4]);
			}
		} else {
			int flag = rollFlags[selectedGroup][rowIndex] != 0 ? 1 : 0;
			String str = rollNames[selectedGroup][rowIndex];
			String str2 = (rollCur[selectedGroup][rowIndex] > rollMax[selectedGroup][rowIndex] ? rollMax[selectedGroup][rowIndex]
					: rollCur[selectedGroup][rowIndex])
					+ "/" + rollMax[selectedGroup][rowIndex];
			if (Graphics.stringWidth(str) + Graphics.stringWidth(str2) > width && selected) {
				RollField.draw("rollAchieve" + rowIndex, str + str2, x + 5,
						(rowHeight - Graphics.getFontHeight()) / 2 + y, width - 5, true,
						flag != 0 ? groupColors[selectedGroup] : groupColors[4]);
			} else {
				UiHelper.drawString(rollNames[selectedGroup][rowIndex], x + 5,
						y + (rowHeight - Graphics.getFontHeight()) / 2, 0,
						flag != 0 ? groupColors[selectedGroup] : groupColors[4]);
				UiHelper.drawString(
						(rollCur[selectedGroup][rowIndex] > rollMax[selectedGroup][rowIndex] ? rollMax[selectedGroup][rowIndex]
								: rollCur[selectedGroup][rowIndex])
								+ "/" + rollMax[selectedGroup][rowIndex],
						x + rowWidth - 10 - 5
								- Graphics.stringWidth((rollCur[selectedGroup][rowIndex] > rollMax[selectedGroup][rowIndex] ? rollMax[selectedGroup][rowIndex]
										: rollCur[selectedGroup][rowIndex])
										+ "/" + rollMax[selectedGroup][rowIndex]),
						y + (rowHeight - Graphics.getFontHeight()) / 2, 0,
						flag != 0 ? groupColors[selectedGroup] : groupColors[4]);
			}
		}
	}

	public static void sendNicknameList(long infoId, String selectExt) {
		DataBuffer.create("reqNicknameList");
		if (selectExt == null) {
			DataBuffer.writeByte("reqNicknameList", (byte) 0);
			DataBuffer.writeLong("reqNicknameList", infoId);
			DataBuffer.writeString("reqNicknameList", "");
		} else {
			DataBuffer.writeByte("reqNicknameList", (byte) 1);
			DataBuffer.writeLong("reqNicknameList", infoId);
			DataBuffer.writeString("reqNicknameList", selectExt);
		}
		byte[] bytes = DataBuffer.toByteArray("reqNicknameList");
		DataBuffer.release("reqNicknameList");
		NetSender.send((short) 4486, bytes);
	}

	static void setDetailTitle(String title) {
		detailTitle = title;
	}

	static void showDetail(String detail, int flag) {
		rewardType = flag;
		nameRowHeight = FONT_H + 5;
		String[] receive = { "", "", "", "" };
		String[] receiveExt = { "", "", "", "" };
		short[] receiveAreaId = {};
		CommandGroup.reset(receiveReturn, true);
		CommandGroup.reset(receiveCom, true);
		ScrollPanel.reset(panelName);
		if (detailType == 1) {
			ButtonFactory.create(receive[0], 8, receiveAreaId[0], receiveAreaId[0], receiveExt[0], BUTTON_W);
			ButtonFactory.create(receive[1], 8, receiveAreaId[1], receiveAreaId[1], receiveExt[1], BUTTON_W_WIDE);
		} else if (detailType == 2) {
			ButtonFactory.create(receive[3], 8, receiveAreaId[3], receiveAreaId[3], receiveExt[3], BUTTON_W_WIDE);
		} else if (detailType == 3) {
			ButtonFactory.create(receive[0], 8, receiveAreaId[0], receiveAreaId[0], receiveExt[0], BUTTON_W);
		}
		ButtonFactory.create(receive[2], 8, receiveAreaId[2], receiveAreaId[2], receiveExt[2], BUTTON_W);
		if (CommandGroup.getStatus(receiveCom) == 0) {
			int y = UiHelper.panelY + 10 + Sprite.getFrameHeight(2933, 0) + nameRowHeight + 10;
			int w = SCREEN_W - 10 - UiHelper.panelX * 2;
			if (detailType == 1) {
				int titleh = UiHelper.getTextHeight(rollTitles[selectedGroup][selectedItem], w - 15);
				if (w - Graphics.stringWidth("\n(" + rollSubtitles[selectedGroup][selectedItem] + ")") <= 0) {
					String str = "(" + rollSubtitles[selectedGroup][selectedItem] + ")";
					titleh = titleh + UiHelper.getTextHeight(str, w - 15) - FONT_H;
				}
				if (rollDetails[selectedGroup][selectedItem].equals("")) {
					rollDetails[selectedGroup][selectedItem] = "";
				}
				if (!rollNotes[selectedGroup][selectedItem].equals("")) {
					CommandGroup.addButton(receiveCom, receive[0],
							(short) (UiHelper.panelX + UiHelper.panelW - BUTTON_W - 5 - 12),
							(short) (y + 5 + FONT_H * 2 + titleh + (FONT_H - BTN_H) / 2));
				}
				if (!rollDetails[selectedGroup][selectedItem].equals("") && flag == 2) {
					CommandGroup.addButton(receiveCom, receive[1],
							(short) (UiHelper.panelX + UiHelper.panelW - BUTTON_W_WIDE - 5 - BUTTON_W_WIDE / 2),
							(short) (titleh + (y + 5 + FONT_H * 4) + (FONT_H - BTN_H) / 2));
				}
			}
		}
		if (CommandGroup.getStatus(receiveReturn) == 0) {
			if (detailType == 2) {
				CommandGroup.addButton(receiveReturn, receive[3],
						(short) (UiHelper.panelX + 5),
						(short) (UiHelper.panelY + UiHelper.panelH - 4 - BTN_H));
			}
			CommandGroup.addButton(receiveReturn, receive[2],
					(short) (UiHelper.panelX + UiHelper.panelW - BUTTON_W - 5),
					(short) (UiHelper.panelY + UiHelper.panelH - 4 - BTN_H));
		}
		int y = UiHelper.panelY + 10 + Sprite.getFrameHeight(2933, 0) + nameRowHeight;
		int h = UiHelper.panelY + UiHelper.panelH - 2 - BTN_H - 20 - y;
		detailText = detail;

		short[] dis = { (short) (UiHelper.panelX + 5), (short) (y + 5),
				(short) (Screen.getWidth() - 10 - UiHelper.panelX * 2), (short) h };
		ScrollPanel.setRect(panelName, dis);
		int detailTextH = UiHelper.getTextHeight(detail, dis[2] - 10);
		ScrollPanel.setContentSize(panelName, dis[2], detailTextH);
		if (detailType == 1) {
			detailFocus = 1;
			if (rollNotes[selectedGroup][selectedItem].equals("")
					&& (rollDetails[selectedGroup][selectedItem].equals("") || rewardType != 2)) {
				detailFocus = 2;
			} else {
				CommandGroup.setSelected(receiveCom, CommandGroup.getCount(receiveCom) - 1);
			}
		} else if (detailType == 2) {
			CommandGroup.setSelected(receiveReturn, 0);
			detailFocus = 2;
		} else {
			CommandGroup.setSelected(receiveReturn, CommandGroup.getCount(receiveReturn) - 1);
			detailFocus = 2;
		}
		redrawPending = true;
	}

	static void drawPanelFrame(short titleSprite) {
		UiHelper.drawSpriteBar(PANEL_X, PANEL_Y, 9, PANEL_W, titleSprite, false);
		UiHelper.drawFrame(4, PANEL_X, PANEL_Y + UiHelper.getFrameHeight(9), PANEL_W,
				PANEL_H - UiHelper.getFrameHeight(9));
	}

	static void setWaitingDetail(boolean flag) {
		waitingDetail = flag;
	}

	public static void sendActivationGold(long[] groupIds) {
		DataBuffer.create("reqActivationUseGold");
		DataBuffer.writeByte("reqActivationUseGold", (byte) groupIds.length);
		for (int i = 0; i < groupIds.length; i++) {
			DataBuffer.writeLong("reqActivationUseGold", groupIds[i]);
		}
		byte[] bytes = DataBuffer.toByteArray("reqActivationUseGold");
		DataBuffer.release("reqActivationUseGold");
		NetSender.send((short) 4490, bytes);
	}

	public static void setScreenState(int value) {
		screenState = value;
	}

	public static void sendActivationNickname(long groupId) {
		DataBuffer.create("activationNickname");
		DataBuffer.writeLong("activationNickname", groupId);
		byte[] bytes = DataBuffer.toByteArray("activationNickname");
		DataBuffer.release("activationNickname");
		NetSender.send((short) 4488, bytes);
	}

	static void drawTitle(String title) {
		UiHelper.drawTextBar(UiHelper.panelX,
				UiHelper.panelY + (UiHelper.panelH / 4 + UiHelper.getFrameHeight(9)) / 2,
				9, UiHelper.panelW, title, false);
		UiHelper.drawFrame(4, UiHelper.panelX,
				UiHelper.panelY + UiHelper.getFrameHeight(9)
						+ (UiHelper.panelH / 4 + UiHelper.getFrameHeight(9)) / 2,
				UiHelper.panelW, UiHelper.panelH * 3 / 4 - UiHelper.getFrameHeight(9));
	}

	public static void setForceFlag(boolean flag) {
		forceFlag = flag;
	}

	static boolean isWaitingDetail() {
		return waitingDetail;
	}

	public static int update() {
		if (UiHelper.dialogShowing) {
			if (UiHelper.getDialogResult() >= 0) {
				UiHelper.dialogShowing = false;
				if (isWaitingDetail()) {
					setWaitingDetail(false);
					UiHelper.showWaiting(TextTable.get(2053, "", (String[][]) null));
					sendAchievementCont((byte) selectedGroup, rollIds[selectedGroup][selectedItem],
							(short) selectedItem);
				}
			}
		} else if (screenState == STATE_1) {
			if (updateList() == 0) {
				if (getListKind() == 0) {
					RoleManager.init();
					SceneManager.setScene(42);
				} else {
					if (getListKind() == 1) {
						return 0;
					}
					if (getListKind() == 2) {
						MainMenu.reset();
						SceneManager.setScene(6);
					}
				}
			}
		} else if (screenState == CODE_ZERO) {
			if (updateTitleList() == 0) {
				if (getListKind() == 0) {
					SceneManager.setScene(42);
				} else {
					if (getListKind() == 1) {
						return 0;
					}
					if (getListKind() == 2) {
						MainMenu.reset();
						SceneManager.setScene(6);
					} else if (getListKind() == 3) {
						MainMenu.reset();
						SceneManager.setScene(6);
					}
				}
			}
		} else if (screenState == STATE_2) {
			if (updateDetail() == 0) {
				if (detailType != 2) {
					screenState = STATE_1;
				} else {
					screenState = CODE_ZERO;
				}
			}
		} else if (screenState == STATE_3) {
			if (updateCallCool() == 0) {
				screenState = STATE_2;
			}
		} else if (screenState == STATE_4) {
			final int choice = UiHelper.getDialogResult();
			if (choice == 0) {
				if (callMode == 1) {
					UiHelper.showWaiting(TextTable.get(2054, "", (String[][]) null));
					sendActivationGold(callIds);
				} else if (callMode == 0) {
					UiHelper.showWaiting(TextTable.get(2047, "",
							new String[][] { { "", callNames[CommandGroup.getSelected(callCoolCom)] } }));
					sendActivationGold(new long[] { callIds[CommandGroup.getSelected(callCoolCom)] });
				}
			} else if (choice == 1) {
				screenState = STATE_3;
			}
		} else if (screenState == STATE_6) {
			final int choice = UiHelper.getDialogResult();
			if (choice == 0) {
				screenState = STATE_2;
			} else if (choice == 1) {
				UiHelper.showWaiting(TextTable.get(2034, "", (String[][]) null));
				setCallStatus(2);
				sendActivationNickname(groupIds[selectedEntry]);
			}
		} else {
			int result;
			if (screenState == STATE_7) {
				result = updateDialog();
				if (result != 0) {
					return result;
				}
				screenState = STATE_2;
			} else if (screenState == STATE_8) {
				result = InputDialog.update();
				if (result != 0) {
					return result;
				}
				screenState = CODE_ZERO;
			} else if (screenState == STATE_10) {
				result = updatePopup();
				if (result != 0) {
					return result;
				}
				if (SceneManager.getLastScene() == 4) {
					MainMenu.reset();
					SceneManager.setScene(6);
				} else if (SceneManager.getLastScene() == 71) {
					MainMenu.reset();
					SceneManager.setScene(6);
				} else if (SceneManager.getLastScene() == 9) {
					GrowthPage.open(GrowthPage.getType());
					SceneManager.setScene(9);
				} else if (SceneManager.getLastScene() == 13) {
					StatusPage.open();
					SceneManager.setScene(13);
				} else {
					SceneManager.setScene(SceneManager.getLastScene());
				}
				SceneManager.setLastScene(getNextPage());
			} else if (screenState == STATE_11) {
				final int choice = UiHelper.getDialogResult();
				if (choice == 0) {
					screenState = STATE_1;
					UiHelper.showWaiting(TextTable.get(2055, "", (String[][]) null));
					sendActivationRequest();
				} else if (choice == 1) {
					screenState = STATE_1;
				}
			}
		}
		return -1;
	}

	public static void setMode(int value) {
		mode = value;
		screenH = Screen.getHeight();

		if (value == 0) {
			screenState = STATE_1;
			initList();
		} else if (value == 1) {
			screenState = CODE_ZERO;
			openTitleList();
		}
		UiBase.setMenuVisible(false);
	}

	public static void loadPending(String name) {
		byte count = DataBuffer.readByte(name);
		pendingCount = count;
		if (count > 0) {
			sendPending = true;
			pendingIds = new long[count];
			pendingLevels = new byte[count];
			pendingNames = new String[count];
			for (int i = 0; i < count; ++i) {
				pendingIds[i] = DataBuffer.readLong(name);
				pendingLevels[i] = DataBuffer.readByte(name);
				pendingNames[i] = DataBuffer.readString(name);
			}
		}
	}

	public static void draw() {
		UiBase.drawBackground();
		if (getListKind() == 0) {
			if (mode == 0) {
				if (screenState != STATE_1 && screenState != STATE_10) {
					drawList();
				}
			} else if (mode == 1 && screenState != STATE_10) {
				RoleManager.drawMainMenu();
			}
		} else if (mode == 0) {
			if (screenState != STATE_1 && screenState != STATE_10) {
				drawList();
			}
		} else if (mode == 1) {
		}
		if (redrawPending) {
			if (screenState == STATE_1 || screenState == CODE_ZERO && mode == 0) {
				redrawPending = false;
			}
			UiBase.fillAlphaRect(UiBase.themeColors[UiBase.getTheme()][0],
					UiBase.themeColors[UiBase.getTheme()][1], 0, 0,
					Screen.getWidth(), Screen.getHeight());
		}
		if (isDetailShown()) {
			Graphics.drawImage(spriteImage, 0, 0, 0, 0);
			moveTip();
		}

		if (screenState == STATE_1) {
			drawList();
		} else if (screenState == CODE_ZERO) {
			drawTitleList();
		} else if (screenState == STATE_2) {
			drawDetail();
		} else if (screenState == STATE_3) {
			drawCallCool();
		} else if (screenState == STATE_4) {
			UiHelper.drawDialog();
		} else if (screenState == STATE_6) {
			UiHelper.drawDialog();
		} else if (screenState == STATE_7) {
			drawCountdownDialog();
		} else if (screenState == STATE_8) {
			InputDialog.draw((short) 3671, null);
		} else if (screenState == STATE_10) {
			if (pendingFlash) {
				pendingFlash = false;
				UiBase.fillAlphaRect(1714690, 80, 0, 0, Screen.getWidth(), Screen.getHeight());
			}
			drawPopup();
		} else if (screenState == STATE_11) {
			UiHelper.drawDialog();
		}

		if (UiHelper.dialogShowing) {
			UiHelper.drawDialog();
		}
	}

	public static void setStateCode(int value) {
		screenState = value;
	}

	public static void loadRollGroups(String name) {
		boolean isRollGroup = DataBuffer.readBoolean(name);
		boolean flagB = DataBuffer.readBoolean(name);
		if (isRollGroup) {
			pendingDetail = flagB;
			setForceFlag(pendingDetail);
		}
		short total = DataBuffer.readShort(name);
		short done = DataBuffer.readShort(name);
		int rank = DataBuffer.readByte(name) - 1;
		short size = DataBuffer.readShort(name);
		long[] ids = new long[size];
		byte[] flags = new byte[size];
		String[] names = new String[size];
		long[] curs = new long[size];
		long[] maxs = new long[size];
		for (int i = 0; i < size; ++i) {
			ids[i] = DataBuffer.readLong(name);
			flags[i] = DataBuffer.readByte(name);
			names[i] = DataBuffer.readString(name);
			curs[i] = DataBuffer.readLong(name);
			maxs[i] = DataBuffer.readLong(name);
		}
		hasRollGroups = isRollGroup;
		boolean newTable;
		if (isRollGroup) {
			if (rollIds == null) {
				rollIds = new long[RANK_COUNT][];
				rollNames = new String[RANK_COUNT][];
				rollFlags = new byte[RANK_COUNT][];
				rollCur = new long[RANK_COUNT][];
				rollMax = new long[RANK_COUNT][];
				rollTitles = new String[RANK_COUNT][];
				rollSubtitles = new String[RANK_COUNT][];
				rollDetails = new String[RANK_COUNT][];
				rollNotes = new String[RANK_COUNT][];
			}
			rollTotal = total;
			rollDone = done;
			newTable = false;
			if (rollIds[rank] == null || size != rollIds[rank].length) {
				rollIds[rank] = new long[size];
				rollNames[rank] = new String[size];
				rollFlags[rank] = new byte[size];
				rollCur[rank] = new long[size];
				rollMax[rank] = new long[size];
				rollTitles[rank] = new String[size];
				rollSubtitles[rank] = new String[size];
				rollDetails[rank] = new String[size];
				rollNotes[rank] = new String[size];
				newTable = true;
			}
			for (int i = 0; i < size; ++i) {
				if (!newTable) {
					for (int j = 0; j < rollIds[rank].length; ++j) {
						if (ids[i] == rollIds[rank][j]) {
							rollNames[rank][j] = names[i];
							rollFlags[rank][j] = flags[i];
							rollCur[rank][j] = curs[i];
							rollMax[rank][j] = maxs[i];
							break;
						}
					}
				} else {
					rollIds[rank][i] = ids[i];
					rollFlags[rank][i] = flags[i];
					rollNames[rank][i] = names[i];
					rollCur[rank][i] = curs[i];
					rollMax[rank][i] = maxs[i];
				}
			}
		} else {
			if (otherIds == null) {
				otherIds = new long[RANK_COUNT][];
				otherNames = new String[RANK_COUNT][];
				otherFlags = new byte[RANK_COUNT][];
				otherCur = new long[RANK_COUNT][];
				otherMax = new long[RANK_COUNT][];
				otherTitles = new String[RANK_COUNT][];
				otherSubtitles = new String[RANK_COUNT][];
				otherDetails = new String[RANK_COUNT][];
				otherNotes = new String[RANK_COUNT][];
			}
			otherTotal = total;
			otherDone = done;
			newTable = false;
			if (otherIds[rank] == null || size != otherIds[rank].length) {
				otherIds[rank] = new long[size];
				otherNames[rank] = new String[size];
				otherFlags[rank] = new byte[size];
				otherCur[rank] = new long[size];
				otherMax[rank] = new long[size];
				otherTitles[rank] = new String[size];
				otherSubtitles[rank] = new String[size];
				otherDetails[rank] = new String[size];
				otherNotes[rank] = new String[size];
				newTable = true;
			}
			for (int i = 0; i < size; ++i) {
				if (!newTable) {
					for (int j = 0; j < otherIds[rank].length; ++j) {
						if (ids[i] == otherIds[rank][j]) {
							otherNames[rank][j] = names[i];
							otherFlags[rank][j] = flags[i];
							otherCur[rank][j] = curs[i];
							otherMax[rank][j] = maxs[i];
							break;
						}
					}
				} else {
					otherIds[rank][i] = ids[i];
					otherFlags[rank][i] = flags[i];
					otherNames[rank][i] = names[i];
					otherCur[rank][i] = curs[i];
					otherMax[rank][i] = maxs[i];
				}
			}
		}
		if (rank == 0) {
			rollMask &= 0x111;
		} else if (rank == 1) {
			rollMask &= 0x1011;
		} else if (rank == 2) {
			rollMask &= 0x1101;
		} else if (rank == 3) {
			rollMask &= 0x1110;
		}
		refreshList();
	}

	public static void setEState(int value) {
		eState = value;
	}

	public static void handleAchieveCont(String name) {
		byte resultCode = DataBuffer.readByte(name);
		long achieveId = DataBuffer.readLong(name);
		byte sort = (byte) (DataBuffer.readByte(name) - 1);
		if (resultCode == 0) {
			byte flag = DataBuffer.readByte(name);
			long current = DataBuffer.readLong(name);
			long max = DataBuffer.readLong(name);
			String titleStr = DataBuffer.readString(name);
			String content = DataBuffer.readString(name);
			DataBuffer.readLong(name);
			String noteName = DataBuffer.readString(name);
			String rewardName = DataBuffer.readString(name);
			for (int i = 0; i < rollIds[sort].length; i++) {
				if (rollIds[sort][i] >= 0L && rollIds[sort][i] == achieveId) {
					rollFlags[sort][i] = flag;
					rollCur[sort][i] = current;
					rollMax[sort][i] = max;
					rollTitles[sort][i] = titleStr;
					rollSubtitles[sort][i] = content;
					rollDetails[sort][i] = rewardName;
					rollNotes[sort][i] = noteName;
				}
			}
			UiHelper.setWaiting(false);
			screenState = STATE_2;
			UiBase.fillAlphaRect(1714690, 80, 0, 0, Screen.getWidth(), Screen.getHeight());

			if (rollFlags[sort][selectedItem] == 0) {
				String focusedText = rollTitles[sort][selectedItem] + "\n("
						+ rollSubtitles[sort][selectedItem] + ")\n(" + rollCur[sort][selectedItem] + "/"
						+ rollMax[sort][selectedItem] + ")";
				setDetailType(0);
				showDetail(focusedText, rollFlags[selectedGroup][selectedItem]);
			} else if (rollFlags[sort][selectedItem] == 2) {
				setDetailType(1);
				showDetail(rollTitles[sort][selectedItem] + "\n("
						+ rollSubtitles[sort][selectedItem] + ")\n(" + rollCur[sort][selectedItem] + "/"
						+ rollMax[sort][selectedItem] + ")"
						+ TextTable.get(1780, "", (String[][]) null) + ":"
						+ rollNotes[sort][selectedItem]
						+ "\n" + TextTable.get(2035, "", (String[][]) null)
						+ rollDetails[sort][selectedItem], rollFlags[selectedGroup][selectedItem]);
			} else if (rollFlags[sort][selectedItem] == 3) {
				setDetailType(1);
				showDetail(rollTitles[sort][selectedItem] + "\n("
						+ rollSubtitles[sort][selectedItem] + ")\n(" + rollCur[sort][selectedItem] + "/"
						+ rollMax[sort][selectedItem] + ")"
						+ TextTable.get(1780, "", (String[][]) null) + ":"
						+ rollNotes[sort][selectedItem], rollFlags[selectedGroup][selectedItem]);
			}
		} else {
			UiHelper.showMessage(TextTable.get(1406, "", (String[][]) null));
		}
	}

	public static boolean isForceFlag() {
		return forceFlag;
	}

	static void initList() {
		int defaultTab = 0;
		if (listKind == 1) {
			otherNames = null;
			otherIds = null;
		} else {
			rollNames = null;
			rollIds = null;
		}
		short[][] areas = {};
		final short[] sizes = UiBase.getPanelSize();
		final short comW = sizes[0];
		final short comH = sizes[1];
		panelRect = new short[] {
				(short) ((SCREEN_W - comW) / 2),
				(short) ((screenH - comH) / 2), comW, comH };

		innerRect = new short[] { (short) (panelRect[0] + 10),
				(short) (panelRect[1] + FONT_H + 5 + 10),
				(short) (panelRect[2] - 20),
				(short) (panelRect[3] - FONT_H - 5 - 10 - 35) };

		TabLabel.reset(lableTitle);
		TabLabel.setRect(lableTitle, innerRect);
		for (int i = 0; i < areas.length; ++i) {
			TabLabel.addTab(lableTitle, areas[i], null);
		}
		closeRect = new short[] {
				(short) (innerRect[0] + innerRect[2] - BUTTON_W - 2),
				(short) (innerRect[1] + innerRect[3] + 3),
				(short) BUTTON_W, (short) BTN_H };
		reliveRect = new short[] {
				(short) (innerRect[0] + 5),
				(short) (innerRect[1] + innerRect[3] + 3),
				(short) BUTTON_W_WIDE, (short) BTN_H };
		int listY = innerRect[1] + UiHelper.getFrameHeight(4) + 5;
		short[] rect = {};
		ScrollList.init(listComName, rect);
		selectedGroup = -1;
		actionMode = 0;

		if (listKind == KIND_ZERO) {
			if (rankLevels != null) {
				for (int i = 0; i < pendingCount; i++) {
					if (rankLevels[0] != rankLevels[i]) {
						hasMixedRank = true;
						break;
					}
					hasMixedRank = false;
					if (rankLevels[0] > rankLevels[i]) {
						rankLevels[0] = rankLevels[i];
					}
				}
				TabLabel.setSelected(lableTitle,
						rankLevels[0] > 0 && rankLevels[0] <= 4 ? rankLevels[0] - 1 : defaultTab);
			} else {
				TabLabel.setSelected(lableTitle, 0);
			}
		} else {
			TabLabel.setSelected(lableTitle, 0);
		}

		UiBase.onPanelInit();
	}

	public static void setSelectedIndex(int value) {
		selectedIndex = value;
	}

	public static void loadOtherGroups(String name) {
		boolean isOwnList = DataBuffer.readBoolean(name);
		short total = DataBuffer.readShort(name);
		long keyId = DataBuffer.readLong(name);
		String keyNameStr = DataBuffer.readString(name);
		short count = DataBuffer.readShort(name);
		long[] ids = new long[count];
		String[] names = new String[count];
		byte[] levels = new byte[count];
		String[] subs = new String[count];
		String[] notes = new String[count];
		String[] texts = new String[count];
		long[] endTimes = new long[count];
		boolean[] done = new boolean[count];

		for (int i = 0; i < count; ++i) {
			ids[i] = DataBuffer.readLong(name);
			levels[i] = DataBuffer.readByte(name);
			names[i] = DataBuffer.readString(name);
			subs[i] = DataBuffer.readString(name);
			notes[i] = DataBuffer.readString(name);
			texts[i] = DataBuffer.readString(name);
			done[i] = DataBuffer.readBoolean(name);
			endTimes[i] = DataBuffer.readLong(name);
			if (keyId == ids[i]) {
				keyEndTime = endTimes[i];
			}
		}
		hasGroupList = isOwnList;
		if (isOwnList) {
			groupTotal = total;
			groupKey = keyId;
			groupKeyName = keyNameStr;
			groupIds = ids;
			groupNames = names;
			groupLevels = levels;
			groupSubs = subs;
			groupNotes = notes;
			groupTexts = texts;
			groupDone = done;
			groupEndTimes = endTimes;
		} else {
			otherGroupTotal = total;
			otherGroupKey = keyId;
			otherGroupKeyName = keyNameStr;
			otherGroupIds = ids;
			otherGroupNames = names;
			otherGroupLevels = levels;
			otherGroupSubs = subs;
			otherGroupNotes = notes;
			otherGroupTexts = texts;
			otherGroupDone = done;
		}
		otherMask &= 0x111;
		initListRows();
	}

	static int updateList() {
		boolean clicked;
		final int actType = UiHelper.getAction();

		if (actType == 0) {
			final int oldTab = selectedGroup;

			TabLabel.update(lableTitle, 3);
			selectedGroup = TabLabel.getSelected(lableTitle);

			if (Input.isTouched(1, closeRect[0], closeRect[1], closeRect[2], closeRect[3])) {
				actionMode = 5;
				Input.clear();
				UiHelper.playClick();
			} else if (listKind == 0
					&& Input.isTouched(1, reliveRect[0], reliveRect[1], reliveRect[2], reliveRect[3])) {
				actionMode = 4;
				Input.clear();
				UiHelper.playClick();
			}

			if (!Input.isPressed(262144) && UiBase.getBackState() != 1) {
				if (listKind == 0 && Input.isPressed(131072)) {
					actionMode = 4;
					UiHelper.playClick();
					Input.clear();
					clicked = false;
				} else {
					if (actionMode != 0) {
						if (Input.isPressed(1)) {
							if (actionMode == 4 && ScrollList.getCount(listComName) != 0) {
								actionMode = 0;
							} else if (actionMode == 5) {
								if (listKind == 0) {
									actionMode = 4;
								} else {
									actionMode = 0;
								}
							}
							Input.clear();
							clicked = false;
						} else if (Input.isPressed(2)) {
							if (listKind == 0 && actionMode == 4) {
								actionMode++;
							}
							Input.clear();
							clicked = false;
						} else if (Input.isPressed(65536)) {
							clicked = true;
							Input.clear();
						} else {
							clicked = false;
						}
					} else {
						clicked = false;
					}

					if (oldTab != selectedGroup) {
						if (selectedGroup == -1) {
							selectedGroup = 0;
						}
						if (listKind == 1 ? otherNames != null && otherNames[selectedGroup] != null
								: rollNames != null && rollNames[selectedGroup] != null) {
							refreshList();
						} else {
							ScrollList.clear(listComName);
							openedFlags[selectedGroup] = true;
							if (listKind == 1) {
								sendAchievementList((byte) (selectedGroup + 1), PlayerInfo.viewedId,
										PlayerInfo.viewedName);
							} else {
								sendAchievementList((byte) (selectedGroup + 1), -100L, null);
							}
						}
					}
					focusRow = ScrollList.update(listComName, 3);
					selectedItem = ScrollList.getSelected(listComName);

					if (ScrollList.getCount(listComName) != 0) {
						if (focusRow >= 10000) {
							focusRow -= 10000;
							actionMode = 0;
							clicked = true;
						} else if (focusRow == ScrollList.getCount(listComName)) {
							focusRow = ScrollList.getCount(listComName) - 1;
							if (listKind == 0) {
								actionMode = 4;
							} else {
								actionMode = 5;
							}
						} else if (focusRow != -1 && focusRow <= -100) {
							focusRow = -focusRow - 100;
							actionMode = 0;
						}
					}
				}
			} else {
				actionMode = 5;
				UiHelper.playClick();
				Input.clear();
				clicked = false;
			}
		} else {
			clicked = false;
		}
		if (selectedGroup == -1) {
			selectedGroup = 0;
		}
		if (openedFlags[selectedGroup]) {
			UiHelper.showLoading();
		}
		return actType != 2 && !clicked ? -1 : listKind == 1 ? resultStateOther() : resultState();
	}

	public static void setPendingCode(int value) {
		pendingCode = value;
	}

	public static void loadCallCool(String name) {
		callTotalCost = 0L;
		UiHelper.setWaiting(false);
		byte code = DataBuffer.readByte(name);
		String message = DataBuffer.readString(name);
		if (code == CODE_CALL_LIST) {
			long now = SceneManager.getTimeMillis();
			byte size = DataBuffer.readByte(name);
			long[] ids = new long[size];
			long[] endTimes = new long[size];
			callEndTimes = new long[size];
			String[] names = new String[size];
			callCosts = new long[size];
			callIds = new long[size];
			for (int i = 0; i < size; i++) {
				ids[i] = DataBuffer.readLong(name);
				names[i] = DataBuffer.readString(name);
				endTimes[i] = DataBuffer.readLong(name);
				// the server sends a duration, kept as an absolute end time
				endTimes[i] += now;
				callCosts[i] = DataBuffer.readLong(name);
				callTotalCost += callCosts[i];
			}

			callEndTimes = endTimes;
			callNames = names;
			callIds = ids;
			callCount = size;
			screenState = STATE_3;
			startCallCool();
		} else if (code == 0) {
			if (callStatus == 0) {
				UiHelper.showMessage(TextTable.get(2064, "", (String[][]) null));
				screenState = CODE_ZERO;
			} else if (callStatus == 1) {
				UiHelper.showMessage(TextTable.get(2065, "", (String[][]) null));
			}
		} else {
			UiHelper.showMessage(message);
			if (code == -3) {
				screenState = CODE_ZERO;
			}
		}
	}

	static int resultState() {
		if (actionMode == 0) {
			UiHelper.showWaiting(TextTable.get(2056, "", (String[][]) null));
			sendAchievementCont((byte) selectedGroup, rollIds[selectedGroup][selectedItem],
					(short) selectedItem);
		} else if (actionMode == 4) {
			String str = isForceFlag()
					? TextTable.get(2057, "", (String[][]) null)
					: TextTable.get(2058, "", (String[][]) null);
			screenState = STATE_11;
			UiHelper.showConfirm(str, 0);
			CommandGroup.setSelected(UiHelper.dialogCommand, 1);
			redrawPending = true;
		} else if (actionMode == 5) {
			return 0;
		}
		return -1;
	}

	static void setDetailType(int type) {
		detailType = type;
	}

	public static void handleCallReturn(String name) {
		UiHelper.setWaiting(false);
		byte resultCode = DataBuffer.readByte(name);
		UiHelper.showMessage(DataBuffer.readString(name));

		if (resultCode == 0) {
			if (callMode == 1) {
				screenState = CODE_ZERO;
				openTitleList();
			} else if (callMode == 0) {
				UiHelper.showWaiting(TextTable.get(2052, "",
						new String[][] { { "", callNames[CommandGroup.getSelected(callCoolCom)] } }));
				sendActivationNickname(callIds[CommandGroup.getSelected(callCoolCom)]);
			}
		} else {
			screenState = STATE_3;
		}
	}

	static int resultStateOther() {
		return actionMode == 0 || actionMode != 5 ? -1 : 0;
	}

	static void setCallStatus(int value) {
		callStatus = value;
	}

	public static void handleUseReply(String name) {
		UiHelper.setWaiting(false);

		byte result = DataBuffer.readByte(name);
		String resultStr = DataBuffer.readString(name);
		boolean flag = DataBuffer.readBoolean(name);
		if (result == 1) {
			setForceFlag(flag);
		} else {
			UiHelper.showMessage(resultStr);
		}
	}

	static void drawList() {
		if (selectedGroup >= 0) {
			if (listKind == KIND_ONE) {
				if (otherNames != null && otherNames[selectedGroup] != null) {
					openedFlags[selectedGroup] = false;
				} else {
					openedFlags[selectedGroup] = true;
				}
			} else if (rollNames != null && rollNames[selectedGroup] != null) {
				openedFlags[selectedGroup] = false;
			} else {
				openedFlags[selectedGroup] = true;
			}
		}
		final int titleH = Sprite.getFrameHeight(1876, 0);

		UiBase.beginPanel();
		UiHelper.drawFrame(1, panelRect[0], panelRect[1], panelRect[2], panelRect[3]);
		UiHelper.drawFrame(6, innerRect[0], panelRect[1] + 6, innerRect[2],
				innerRect[1] - panelRect[1] + titleH - 3);
		UiHelper.drawFrame(6, innerRect[0], innerRect[1] + innerRect[3] - 3, innerRect[2], BTN_H + 9);
		UiBase.endPanel();

		TabLabel.draw(lableTitle);
		if (selectedGroup >= 0) {
			if (listKind == KIND_ONE) {
				if (otherTotal == 0) {
					UiHelper.drawString(TextTable.get(2029, "", (String[][]) null)
							+ TextTable.get(53, "", (String[][]) null),
							panelRect[0] + 6 + (innerRect[1] - panelRect[1] + titleH - FONT_H) / 2,
							panelRect[1] + (innerRect[1] - panelRect[1] - FONT_H) / 2, 0, UiBase.colors[0]);
				} else {
					UiHelper.drawString(TextTable.get(2029, "", (String[][]) null)
							+ otherDone + "/" + otherTotal,
							panelRect[0] + 6 + (innerRect[1] - panelRect[1] + titleH - FONT_H) / 2,
							panelRect[1] + (innerRect[1] - panelRect[1] - FONT_H) / 2, 0, UiBase.colors[0]);
				}
			} else if (rollTotal == 0) {
				UiHelper.drawString(TextTable.get(2029, "", (String[][]) null)
						+ TextTable.get(53, "", (String[][]) null),
						panelRect[0] + 6 + (innerRect[1] - panelRect[1] + titleH - FONT_H) / 2,
						panelRect[1] + (innerRect[1] - panelRect[1] - FONT_H) / 2, 0, UiBase.colors[0]);
			} else {
				UiHelper.drawString(TextTable.get(2029, "", (String[][]) null)
						+ rollDone + "/" + rollTotal,
						panelRect[0] + 6 + (innerRect[1] - panelRect[1] + titleH - FONT_H) / 2,
						panelRect[1] + 6 + (innerRect[1] - panelRect[1] - UiBase.lineHeight) / 2, 0,
						UiBase.colors[0]);
			}
		}
		final int listY = innerRect[1] + UiHelper.getFrameHeight(4) + 5;
		final int listW = innerRect[2] - 10;
		final int listX = innerRect[0] + 5;
		if (selectedGroup != -1) {
			if (ScrollList.getCount(listComName) <= 0) {
				UiHelper.drawFrame(5, innerRect[0] + 5,
						innerRect[1] - Graphics.getFontHeight() + Graphics.getFontHeight() * 2 + 5,
						innerRect[2] - 10, innerRect[3] - titleH - 10);

				if (selectedGroup >= 0) {
					UiHelper.drawText(openedFlags[selectedGroup]
							? TextTable.get(2059, "", (String[][]) null)
							: TextTable.get(2060, "", (String[][]) null),
							innerRect[0] + 5,
							innerRect[1] - Graphics.getFontHeight() + Graphics.getFontHeight() * 2 + 5 + 5,
							UiBase.colors[0], 0, 0);
				} else {
					UiHelper.drawText(TextTable.get(2060, "", (String[][]) null),
							innerRect[0] + 5,
							innerRect[1] - Graphics.getFontHeight() + Graphics.getFontHeight() * 2 + 5 + 5,
							UiBase.colors[0], 0, 0);
				}
			} else {
				ScrollList.drawScrollBar(listComName, innerRect[0] + listW, listY, innerRect[3] - titleH - 10);
				int[] clip = Graphics.getClip();

				Graphics.setClip(innerRect[0] + 5, listY - 3, listW, innerRect[1] + innerRect[3] - listY - 8);
				final short scrollY = ScrollList.getMetrics(listComName)[4];

				for (int i = 0; i < ScrollList.getCount(listComName); ++i) {
					boolean focus = actionMode == 0 && ScrollList.getSelected(listComName) == i;
					if (selectedGroup == -1) {
						selectedGroup = 0;
					}
					int iY = ScrollList.getItemY(listComName, i);
					if (rowOffset + iY - scrollY > 0
							&& iY - scrollY <= innerRect[1] + innerRect[3] - listY - 10) {
						UiHelper.drawFrame(5, listX, listY + iY - scrollY, listW - 10, rowOffset);
						if (listKind != 0 || rollNames != null && rollFlags != null
								&& rollCur != null && rollCur[selectedGroup] != null
								&& rollNames[selectedGroup] != null && rollFlags[selectedGroup] != null) {
							drawRowDetail(i, listX, listY + iY - scrollY, listW - 10, rowOffset, focus);
						}
						if (focusRow == i && actionMode == 0) {
							UiHelper.drawFrame(3, listX - 2, listY + iY - 3 - scrollY, listW - 6, rowOffset + 6);
						}
					}
				}
				Graphics.setClip(clip[0], clip[1], clip[2], clip[3]);
			}

			if (listKind == KIND_ZERO) {
				UiHelper.drawSpriteBar(reliveRect[0], reliveRect[1], 8, reliveRect[2],
						isForceFlag() ? 3778 : 3779, actionMode == 4);
			}
			UiHelper.drawSpriteBar(closeRect[0], closeRect[1], 8, closeRect[2], 2547, actionMode == 5);
		}
	}

	public static void setListKind(int value) {
		listKind = value;
	}

	static void refreshList() {
		rowOffset = 40;
		ScrollList.clear(listComName);

		int size;

		if (listKind == KIND_ONE) {
			if (otherIds != null && otherIds[selectedGroup] != null) {
				size = otherIds[selectedGroup].length;
			} else {
				size = 0;
			}
		} else if (rollIds != null && rollIds[selectedGroup] != null) {
			size = rollIds[selectedGroup].length;
		} else {
			size = 0;
		}
		for (int i = 0; i < size; ++i) {
			ScrollList.addItem(listComName, rowOffset);
		}

		if (size > 0) {
			actionMode = 0;
			ScrollList.setSelected(listComName, 0);
		} else if (listKind == KIND_ONE) {
			actionMode = 5;
		} else {
			actionMode = 4;
		}
	}

	static void setLevelCode(int value) {
		levelCode = value;
	}

	static int updateDetail() {
		int result = 0;
		int actType = UiHelper.getAction();

		int y = UiHelper.panelY + 10 + Sprite.getFrameHeight(2933, 0) + nameRowHeight + 10;
		int w = SCREEN_W - 10 - UiHelper.panelX * 2;
		int textH = UiHelper.getTextHeight(detailText, w - 15);
		int visibleH = UiHelper.panelY + UiHelper.panelH - 2 - BTN_H - 10 - y;
		receiveSel = CommandGroup.getSelected(receiveCom);
		if (actType == 0) {
			if (detailFocus == 1 && detailType == 1 && Input.isPressed(2)
					&& receiveSel == CommandGroup.getCount(receiveCom) - 1) {
				Input.clear();
				if (textH < visibleH) {
					detailFocus = 2;
				} else {
					detailFocus = 0;
				}
			} else if (detailFocus == 1 && detailType == 1 && Input.isPressed(1) && receiveSel == 0) {
				Input.clear();
			} else if (detailFocus == 2 && detailType == 2 && Input.isPressed(1)
					&& CommandGroup.getSelected(receiveReturn) == 0) {
				Input.clear();
				if (textH < visibleH) {
					detailFocus = 2;
				} else {
					detailFocus = 0;
				}
			} else if (detailFocus == 2 && Input.isPressed(1)) {
				Input.clear();
				if (CommandGroup.hasSelection(receiveCom)) {
					if (textH < visibleH) {
						detailFocus = 1;
					} else {
						detailFocus = 0;
					}
				}
			}
			if (Input.isPressed(262144)) {
				detailFocus = 2;
				UiHelper.playClick();
				CommandGroup.setSelected(receiveReturn, CommandGroup.getCount(receiveReturn) - 1);
				Input.clear();
			} else if (detailType == 2 && Input.isPressed(131072)) {
				detailFocus = 2;
				UiHelper.playClick();
				CommandGroup.setSelected(receiveReturn, 0);
				Input.clear();
			}
			String returnResult = CommandGroup.update(receiveReturn, detailFocus == 2 ? 3 : 2);
			if (returnResult.endsWith("2")) {
				actType = 2;
			} else if (returnResult.endsWith("1")) {
				detailFocus = 2;
				return -1;
			}
			String receiveResult = CommandGroup.update(receiveCom, detailFocus == 1 ? 3 : 2);
			if (receiveResult.endsWith("2")) {
				actType = 2;
			} else if (receiveResult.endsWith("1")) {
				detailFocus = 1;
				return -1;
			}
			int headerH;
			if (detailType == 0) {
				headerH = UiHelper.getTextHeight(rollTitles[selectedGroup][selectedItem], w - 15);
			} else if (detailType == 1) {
				headerH = UiHelper.getTextHeight(rollTitles[selectedGroup][selectedItem], w - 15);
				if (w - Graphics.stringWidth("\n(" + rollSubtitles[selectedGroup][selectedItem] + ")") <= 0) {
					headerH = headerH
							+ UiHelper.getTextHeight("(" + rollSubtitles[selectedGroup][selectedItem] + ")", w - 15)
							- FONT_H;
				}
			} else if (detailType == 2) {
				headerH = UiHelper.getTextHeight(groupNotes[selectedEntry], w - 15);
			} else {
				headerH = 0;
			}
			int panelResult = ScrollPanel.update(panelName, detailFocus == 0 ? 3 : 2);
			if (textH >= visibleH) {
				if (detailFocus == 0 && detailType == 1
						&& (panelResult == 1 || ScrollPanel.getMetrics(panelName)[7] == headerH
								+ (FONT_H * 4 + y) + 7 + (FONT_H - BTN_H) / 2)) {
					detailFocus = 1;
					if (panelResult == 1) {
						Input.clear();
					}
				} else if (detailFocus == 0
						&& (panelResult == 2
								|| ScrollPanel.getMetrics(panelName)[3] >= ScrollPanel.getMetrics(panelName)[7])) {
					detailFocus = 2;
					if (panelResult == 2) {
						Input.clear();
					}
				}
			}
		}
		if (detailType == 1) {
			int titleh = UiHelper.getTextHeight(rollTitles[selectedGroup][selectedItem], w - 15);
			if (w - Graphics.stringWidth("\n(" + rollSubtitles[selectedGroup][selectedItem] + ")") <= 0) {
				String str = "(" + rollSubtitles[selectedGroup][selectedItem] + ")";
				titleh = titleh + UiHelper.getTextHeight(str, w - 15) - FONT_H;
			}
			String[] receive = { "", "", "" };
			short scrollY = ScrollPanel.getMetrics(panelName)[5];
			if (!rollNotes[selectedGroup][selectedItem].equals("")) {
				CommandGroup.setButtonPosition(receiveCom, receive[0],
						UiHelper.panelX + UiHelper.panelW - BUTTON_W - 5 - 12,
						FONT_H * 2 + y + titleh + 7 + (FONT_H - BTN_H) / 2 - scrollY);
			}
			if (!rollDetails[selectedGroup][selectedItem].equals("") && rewardType == 2) {
				CommandGroup.setButtonPosition(receiveCom, receive[1],
						UiHelper.panelX + UiHelper.panelW - BUTTON_W - 5 - BUTTON_W_WIDE / 2,
						titleh + (y + FONT_H * 4) + 7 + (FONT_H - BTN_H) / 2 - scrollY);
			}
		}
		if (actType == 2) {
			if (detailType == 1 || detailType == 0) {
				if (!rollNotes[selectedGroup][selectedItem].equals("")
						&& !rollDetails[selectedGroup][selectedItem].equals("")) {
					if (detailFocus == 1) {
						if (CommandGroup.getSelected(receiveCom) == 0) {
							screenState = CODE_ZERO;
							openTitleList();
						} else if (CommandGroup.getSelected(receiveCom) == 1) {
							UiHelper.showWaiting(TextTable.get(1929, "", (String[][]) null));
							RewardRequest.send(rollIds[selectedGroup][selectedItem], null);
							RewardRequest.setSource(1);
						}
					} else if (detailFocus == 2) {
						return result;
					}
					redrawPending = true;
				} else if (rollNotes[selectedGroup][selectedItem].equals("")
						&& !rollDetails[selectedGroup][selectedItem].equals("")) {
					if (detailFocus == 1) {
						if (CommandGroup.getSelected(receiveCom) == 0) {
							UiHelper.showWaiting(TextTable.get(1929, "", (String[][]) null));
							RewardRequest.send(rollIds[selectedGroup][selectedItem], null);
							RewardRequest.setSource(1);
						}
					} else if (detailFocus == 2) {
						return result;
					}
					redrawPending = true;
				} else if (!rollNotes[selectedGroup][selectedItem].equals("")
						&& rollDetails[selectedGroup][selectedItem].equals("")) {
					if (detailFocus == 1) {
						if (CommandGroup.getSelected(receiveCom) == 0) {
							screenState = CODE_ZERO;
							openTitleList();
						}
					} else if (detailFocus == 2) {
						return result;
					}
				}
			}
			if (detailFocus == 2) {
				if (detailType != 2) {
					if (CommandGroup.getSelected(receiveReturn) == 0 && detailType == 1) {
						Graphics.setClip(0, 0, SCREEN_W, screenH);
					}
					return result;
				}
				if (CommandGroup.getSelected(receiveReturn) == 1) {
					return result;
				}
				if (CommandGroup.getSelected(receiveReturn) == 0) {
					UiHelper.showWaiting(TextTable.get(2034, "", (String[][]) null));
					setCallStatus(0);
					sendActivationNickname(groupIds[selectedEntry]);
				}
			}
		}
		return -1;
	}

	static void setCallMode(int value) {
		callMode = value;
	}

	static long remainSeconds(int entryIndex) {
		long diff = (callEndTimes[entryIndex] - SceneManager.getTimeMillis()) / 1000L;
		return diff >= 0L ? diff : 0L;
	}

	static void drawDetail() {
		UiBase.drawTitle((short) 2545);

		final int x = UiHelper.panelX + 5;
		final int y = UiHelper.panelY + 10 + Sprite.getFrameHeight(2933, 0) + nameRowHeight + 10;
		final int w = Screen.getWidth() - 10 - UiHelper.panelX * 2;
		final int h = UiHelper.panelY + UiHelper.panelH - 4 - BTN_H - 5 - y;
		UiHelper.drawFrame(5, x, y - nameRowHeight - 6, w, nameRowHeight);
		UiHelper.drawTextBar(x, y - 3, 10, w, "", false);
		if (detailType != 1 && detailType != 0) {
			if (detailType == 2) {
				UiHelper.drawString(groupNames[selectedEntry],
						(w - Graphics.stringWidth(groupNames[selectedEntry])) / 2 + x,
						y - nameRowHeight - 6 + (nameRowHeight - FONT_H) / 2, 0,
						rankColors[groupLevels[selectedEntry] - 1]);
			}
		} else {
			UiHelper.drawString(rollNames[selectedGroup][selectedItem], x + 5,
					y - nameRowHeight - 6 + (nameRowHeight - FONT_H) / 2, 0, rankColors[selectedGroup]);
		}

		short scrollY = ScrollPanel.getMetrics(panelName)[5];
		UiHelper.drawFrame(5, x, y, Screen.getWidth() - 10 - UiHelper.panelX * 2, h);

		int iconH = Sprite.getFrameHeight(3551, 0);
		int iconW = Sprite.getFrameWidth(3551, 0);

		int clip[] = Graphics.getClip();
		Graphics.setClip(x, y, Screen.getWidth() - 10 - UiHelper.panelX * 2, h);

		if (detailType == 0) {
			String title = rollTitles[selectedGroup][selectedItem];
			int titleHeight = UiHelper.getTextHeight(title, w - 15);
			int g1Height = UiHelper.getTextHeight("(" + rollSubtitles[selectedGroup][selectedItem] + ")", w - 15);
			if (w - Graphics.stringWidth(title) > 0) {
				UiHelper.drawString(title, w / 2 + x - Graphics.stringWidth(title) / 2, y + 5 - scrollY, 0,
						UiBase.colors[0]);
			} else {
				UiHelper.drawClippedString(title, x + 5, y + 5 - scrollY, x + 5, y + 5, w - 15, h - 15,
						UiBase.colors[0], 0);
			}
			if (w - Graphics.stringWidth("(" + rollSubtitles[selectedGroup][selectedItem] + ")") > 0) {
				UiHelper.drawString("(" + rollSubtitles[selectedGroup][selectedItem] + ")",
						(w - Graphics.stringWidth("\n(" + rollSubtitles[selectedGroup][selectedItem] + ")")) / 2 + x,
						y + 5 - scrollY + titleHeight, 0, UiBase.colors[0]);
			} else {
				UiHelper.drawClippedString(rollSubtitles[selectedGroup][selectedItem], x + 5,
						y + 5 - scrollY + titleHeight, x + 5, y + 5 + titleHeight, w - 15, h - 15,
						UiBase.colors[0], 0);
			}
			UiHelper.drawString("(" + rollCur[selectedGroup][selectedItem] + "/"
					+ rollMax[selectedGroup][selectedItem] + ")",
					(w - Graphics.stringWidth("\n(" + rollCur[selectedGroup][selectedItem] + "/"
							+ rollMax[selectedGroup][selectedItem] + ")")) / 2 + x,
					y + 5 - scrollY + FONT_H + g1Height + titleHeight, 0, UiBase.colors[0]);
			Sprite.drawFrame(3551, (w - iconW) / 2 + x,
					titleHeight + (g1Height + y) + 5 - scrollY + (FONT_H - iconH) / 2, 0);
		} else if (detailType == 1) {
			String title = rollTitles[selectedGroup][selectedItem];
			String g1 = "(" + rollSubtitles[selectedGroup][selectedItem] + ")";
			int titleHeight = UiHelper.getTextHeight(title, w - 15);

			if (w - Graphics.stringWidth(title) > 0) {
				UiHelper.drawString(title, w / 2 + x - Graphics.stringWidth(title) / 2, y + 5 - scrollY, 0,
						UiBase.colors[0]);
			} else {
				UiHelper.drawClippedString(title, x + 5, y + 5 - scrollY, x + 5, y + 5, w - 15, h - 15,
						UiBase.colors[0], 0);
			}
			if (w - Graphics.stringWidth(g1) > 0) {
				UiHelper.drawString(g1,
						(w - Graphics.stringWidth("\n(" + rollSubtitles[selectedGroup][selectedItem] + ")")) / 2 + x,
						y + 5 - scrollY + titleHeight, 0, UiBase.colors[0]);
			} else {
				UiHelper.drawClippedString(g1, x + 5, y + 5 - scrollY + titleHeight, x + 5, y + 5, w - 15,
						h - 15, UiBase.colors[0], 0);
				titleHeight = titleHeight + UiHelper.getTextHeight(g1, w - 15) - FONT_H;
			}

			String noTitle = TextTable.get(2043, "", (String[][]) null);
			String titleLabel = TextTable.get(2032, "", (String[][]) null);

			String shownTitle;
			if (rollNotes[selectedGroup][selectedItem].equals("")) {
				shownTitle = noTitle;
			} else {
				shownTitle = rollNotes[selectedGroup][selectedItem];
			}
			UiHelper.drawString(titleLabel,
					(w - BUTTON_W - Graphics.stringWidth(titleLabel + rollNotes[selectedGroup][selectedItem])) / 2 + x,
					y + 5 - scrollY + FONT_H * 2 + titleHeight, 0, UiBase.colors[0]);

			String decorated = shownTitle.equals(noTitle) ? shownTitle : "<" + shownTitle + ">";
			int labelX = (w - BUTTON_W - Graphics.stringWidth(titleLabel + rollNotes[selectedGroup][selectedItem])) / 2 + x;
			UiHelper.drawString(decorated, Graphics.stringWidth(titleLabel) + labelX,
					y + 5 - scrollY + FONT_H * 2 + titleHeight, 0,
					rankColors[shownTitle.equals("") ? 0 : selectedGroup]);

			if (!rollDetails[selectedGroup][selectedItem].equals("")) {
				noTitle = rollDetails[selectedGroup][selectedItem];
			}
			Graphics.setColor(UiBase.colors[0]);
			if (!rollDetails[selectedGroup][selectedItem].equals("") && rewardType == 2) {
				Graphics.drawWrappedString(TextTable.get(2035, "", (String[][]) null) + noTitle,
						x + 5, y + 5 - scrollY + FONT_H * 4 + titleHeight,
						x + 5, y + 5, w - BUTTON_W_WIDE - 5, h - 10);
			}

			Sprite.drawFrame(3552, (w - iconW) / 2 + x,
					titleHeight + (FONT_H + y) + 5 - scrollY + (FONT_H - iconH) / 2, 0);
		} else if (detailType == 2) {
			String note = groupNotes[selectedEntry];
			int titleHeight = UiHelper.getTextHeight(note, w - 15);
			if (w - Graphics.stringWidth(note) > 0) {
				UiHelper.drawString(note, w / 2 + x - Graphics.stringWidth(note) / 2, y + 5 - scrollY, 0,
						UiBase.colors[0]);
			} else {
				UiHelper.drawClippedString(note, x + 5, y + 5 - scrollY, x + 5, y + 5, w - 15, h - 15,
						UiBase.colors[0], 0);
			}

			String label = TextTable.get(2027, "", (String[][]) null);
			UiHelper.drawString(label, (w - Graphics.stringWidth(label)) / 2 + x,
					y + 5 - scrollY + titleHeight + FONT_H, 0, UiBase.colors[0]);

			String text = groupTexts[selectedEntry];
			if (w - Graphics.stringWidth(text) > 0) {
				UiHelper.drawString(text, (w - Graphics.stringWidth(text)) / 2 + x,
						y + 5 - scrollY + FONT_H * 2 + titleHeight, 0, UiBase.colors[0]);
			} else {
				UiHelper.drawClippedString(text, x + 5, y + 5 - scrollY + FONT_H * 2 + titleHeight,
						x + 5, y + 5 + FONT_H * 2 + titleHeight, w - 15, h - 15, UiBase.colors[0], 0);
			}

			if (groupEndTimes[selectedEntry] != Long.MAX_VALUE && groupEndTimes[selectedEntry] > 0L
					&& groupEndTimes[selectedEntry] > SceneManager.getTimeMillis()) {
				String countdownStr = UiHelper.formatTime(
						(groupEndTimes[selectedEntry] - SceneManager.getTimeMillis()) / 1000L);
				String prefixStr = TextTable.get(12, "", (String[][]) null) + countdownStr;
				UiHelper.drawString(prefixStr, (w - Graphics.stringWidth(prefixStr)) / 2 + x,
						titleHeight + (y + 5 + UiBase.lineHeight * 4), 0, UiBase.colors[0]);
			}
		}

		ScrollPanel.drawScrollBar(panelName,
				x + Screen.getWidth() - 10 - UiHelper.panelX * 2 - 8, y + 2, h - 4);
		CommandGroup.draw(receiveCom, detailFocus == 1, false);
		Graphics.setClip(clip[0], clip[1], clip[2], clip[3]);
		CommandGroup.draw(receiveReturn, detailFocus == 2, false);
	}

	public static int getListKind() {
		return listKind;
	}

	static void initListRows() {
		ScrollList.remove(mineTitleList);
		int itemH = FONT_H * 2;
		int rowH = itemH < 40 ? 40 : itemH;
		int numItems;
		if (listKind == 1) {
			if (otherGroupNames != null) {
				loading = false;
				numItems = otherGroupNames.length;
			} else {
				numItems = 0;
			}
		} else if (groupNames != null) {
			loading = false;
			CommandGroup.reset(cancelReliveCom, true);
			if (groupKey != -1L) {
				reliveShown = true;
				ButtonFactory.create("", 8, 3558, 3558, "", BUTTON_W_WIDE);
				if (CommandGroup.getStatus(cancelReliveCom) == 0) {
					CommandGroup.addButtonAt(cancelReliveCom, "cancle_relive",
							UiHelper.panelX + UiHelper.panelW - 5 - BUTTON_W_WIDE - 5,
							UiHelper.contentTop + FONT_H * 2 + 8 + 5 + 5 - 5 - 2 - BTN_H);
				}
			}
			numItems = groupNames.length;
		} else {
			numItems = 0;
		}

		short[] dif = {};
		if (ScrollList.init(mineTitleList, dif) == 0) {
			for (int i = 0; i < numItems; ++i) {
				ScrollList.addItem(mineTitleList, rowH);
			}
		}
		titleFocus = 0;
		ScrollList.setSelected(mineTitleList, 0);
	}

	public static void openTitleList() {
		reliveShown = false;
		String[] texts = { "", "", "" };
		panelRight = UiHelper.panelW - 15;
		panelBottom = UiHelper.contentHeight - 15 - BTN_H;
		CommandGroup.reset(mineTitleList, true);
		CommandGroup.reset(cancelReliveCom, true);
		if (reliveShown) {
			CommandGroup.reset(cancelReliveCom, true);
			ButtonFactory.create(texts[1], 8, 3558, 3558, "", BUTTON_W_WIDE);
		}
		ButtonFactory.create(texts[2], 8, 3670, 3670, "", BUTTON_W_WIDE);
		ButtonFactory.create(texts[0], 8, 2547, 2547, "", BUTTON_W);
		if (CommandGroup.getStatus(mineTitleList) == 0) {
			CommandGroup.addButtonAt(mineTitleList, texts[2], UiHelper.panelX + 5,
					UiHelper.panelY + UiHelper.panelH - 5 - BTN_H);
			CommandGroup.addButtonAt(mineTitleList, texts[0], UiHelper.panelX + UiHelper.panelW - 5 - BUTTON_W,
					UiHelper.panelY + UiHelper.panelH - 5 - BTN_H);
		}
		if (CommandGroup.getStatus(cancelReliveCom) == 0 && reliveShown) {
			CommandGroup.addButtonAt(cancelReliveCom, texts[1],
					UiHelper.panelX + UiHelper.panelW - 5 - BUTTON_W_WIDE - 5,
					UiHelper.contentTop + FONT_H * 2 + 8 + 5 + 5 - 5 - 2 - BTN_H);
		}
		if (listKind == 1) {
			otherGroupNames = null;
			otherGroupSubs = null;
			sendNicknameList(PlayerInfo.viewedId, PlayerInfo.viewedName);
		} else {
			groupNames = null;
			groupSubs = null;
			sendNicknameList(-100L, null);
			redrawPending = true;
		}
		loading = true;
	}

	public static int updateTitleList() {
		int defaultMode = 3;
		int code = 0;
		if ((listKind == 1 ? otherGroupNames != null : groupNames != null) && loading) {
			initListRows();
		}

		String listName = mineTitleList;
		final int actType = UiHelper.getAction();
		ScrollList.getSelected(listName);
		CommandGroup.getSelected(listName);
		boolean confirmed;
		if (actType == 0) {
			if (titleFocus == 1) {
				if (Input.isPressed(1) && CommandGroup.getSelected(listName) == 0) {
					titleFocus = 0;
					Input.clear();
				} else if (CommandGroup.getSelected(listName) == 1 && Input.isPressed(2)) {
					Input.clear();
				}
			} else if (titleFocus == 2 && reliveShown && Input.isPressed(2)) {
				titleFocus = 0;
				Input.clear();
			}

			if (Input.isPressed(262144)) {
				titleFocus = 1;
				UiHelper.playClick();
				CommandGroup.setSelected(listName, CommandGroup.getCount(listName) - 1);
				Input.clear();
				return -1;
			}
			if (Input.isPressed(131072)) {
				titleFocus = 1;
				UiHelper.playClick();
				CommandGroup.setSelected(listName, CommandGroup.getCount(listName) - 2);
				Input.clear();
				return -1;
			}

			if (reliveShown) {
				String content = CommandGroup.update(cancelReliveCom, titleFocus == 2 ? 3 : 2);
				if (content.endsWith("2")) {
					Input.clear();
					confirmed = true;
				} else {
					if (content.endsWith("1")) {
						titleFocus = 2;
						Input.clear();
						return -1;
					}
					confirmed = false;
				}
			} else {
				confirmed = false;
			}
			String content = CommandGroup.update(listName, titleFocus == 1 ? 3 : 2);
			if (content.endsWith("2")) {
				Input.clear();
				confirmed = true;
			} else if (content.endsWith("1")) {
				titleFocus = 1;
				Input.clear();
				return -1;
			}

			if (ScrollList.getCount(listName) <= 0 && titleFocus == 0) {
				titleFocus = 1;
			} else {
				int listResult = ScrollList.update(listName, titleFocus != 0 ? 2 : defaultMode);
				selectedEntry = ScrollList.getSelected(listName);

				if (listResult == ScrollList.getCount(listName) && titleFocus == 0) {
					titleFocus = 1;
					Input.clear();
				} else if (listResult <= -100) {
					titleFocus = 0;
				} else if (listResult >= 10000) {
					titleFocus = 0;
					Input.clear();
					confirmed = true;
				} else if (listResult == -1) {
					if (reliveShown) {
						titleFocus = 2;
					}
					Input.clear();
				}
			}
		} else {
			confirmed = false;
		}
		if (actType == 2 || confirmed) {
			if (titleFocus == 0) {
				if (listKind != 1) {
					screenState = STATE_2;
					setDetailType(2);
					showDetail(groupNotes[selectedEntry] + "\n \n " + groupTexts[selectedEntry], 0);
				}
			} else if (titleFocus == 1) {
				if (CommandGroup.getSelected(mineTitleList) == 0) {
					screenState = STATE_8;
					InputDialog.open(TextTable.get(2061, "", (String[][]) null) + "\n");
				} else if (CommandGroup.getSelected(mineTitleList) == 1) {
					ScrollList.remove(mineTitleList);
					return code;
				}
			} else if (titleFocus == 2 && listKind != 1) {
				UiHelper.showWaiting(TextTable.get(2062, "", (String[][]) null));
				setCallStatus(1);
				sendActivationNickname(-1L);
			}
		}
		return -1;
	}

	public static void drawTitleList() {
		if (listKind == 1) {
			UiBase.drawTitle((short) 3690);
		} else {
			UiBase.drawTitle((short) 2610);
		}

		CommandGroup.draw(mineTitleList, titleFocus == 1, false);

		int leftX = UiHelper.panelX + 5;
		int y = UiHelper.contentTop + FONT_H * 2 + 8 + 5 + 5;
		int listW = panelRight;
		int listH = panelBottom - 5 - 5 - FONT_H * 2 - 8;

		UiHelper.drawFrame(5, leftX, y - FONT_H * 2 - 8 - 5, listW + 5, FONT_H * 2 + 8);

		int localH = FONT_H * 2 + 8;
		if (groupKey == -1L) {
			groupKey = 0L;
		}
		if (otherGroupKey == -1L) {
			otherGroupKey = 0L;
		}

		String noTitle = TextTable.get(2043, "", (String[][]) null);
		String groupCounts = TextTable.get(2045, "", (String[][]) null);
		String loadingStr = TextTable.get(219, "", (String[][]) null);
		String titleLabel = TextTable.get(2031, "", (String[][]) null);

		if (!loading && (listKind == 1 ? otherGroupKeyName.equals("") : groupKeyName.equals(""))) {
			if (listKind == 1) {
				otherGroupKeyName = noTitle;
			} else {
				groupKeyName = noTitle;
			}
		}

		UiHelper.drawString(loading ? groupCounts + loadingStr
				: groupCounts + (listKind == 1 ? otherGroupIds.length : groupIds.length) + "/"
						+ (listKind == 1 ? otherGroupTotal : groupTotal),
				leftX + 5, y - localH - 5 + (localH - FONT_H * 2) / 2, 0, UiBase.colors[0]);

		UiHelper.drawString(loading ? titleLabel + loadingStr : titleLabel, leftX + 5,
				y - localH - 5 + (localH - FONT_H * 2) / 2 + FONT_H, 0, UiBase.colors[0]);

		if (!loading) {
			UiHelper.drawString(listKind == 1 ? "<" + otherGroupKeyName + ">" : "<" + groupKeyName + ">",
					leftX + 5 + Graphics.stringWidth(titleLabel),
					y - localH - 5 + (localH - FONT_H * 2) / 2 + FONT_H, 0,
					listKind == 1
							? otherGroupKeyName.equals(noTitle) ? UiBase.colors[0]
									: rankColors[(int) getRankFor(otherGroupKey) == -1 ? 0
											: (int) getRankFor(otherGroupKey) - 1]
							: groupKeyName.equals(noTitle) ? UiBase.colors[0]
									: rankColors[(int) getRankFor(groupKey) == -1 ? 0
											: (int) getRankFor(groupKey) - 1]);

			if (listKind != 1 && keyEndTime != Long.MAX_VALUE && keyEndTime > 0L
					&& keyEndTime > SceneManager.getTimeMillis()) {
				UiHelper.drawString(" " + UiHelper.formatTime((keyEndTime - SceneManager.getTimeMillis()) / 1000L),
						Graphics.stringWidth(titleLabel + "<" + groupKeyName + ">") + (leftX + 5),
						y - localH - 5 + (localH - FONT_H * 2) / 2 + FONT_H, 0, UiBase.colors[0]);
			}
		}

		CommandGroup.draw(cancelReliveCom, titleFocus == 2, false);

		if (ScrollList.getCount(mineTitleList) <= 0) {
			UiHelper.drawFrame(5, leftX, y, listW, listH);
			UiHelper.drawText(loading ? TextTable.get(53, "", (String[][]) null)
					: TextTable.get(5, "", (String[][]) null), leftX + 5, y + 10, UiBase.colors[0], 0, 0);
		} else {
			int leftW = Screen.getWidth() - UiHelper.panelX * 2 - 20;
			UiBase.drawListBackground();
			ScrollList.drawScrollBar(mineTitleList, leftX + listW, y, listH);
			int listRowH = ScrollList.getMetrics(mineTitleList)[5] / ScrollList.getCount(mineTitleList) - 3;
			short scrollY = ScrollList.getMetrics(mineTitleList)[4];
			int[] listClip = Graphics.getClip();
			Graphics.setClip(leftX, y - 3, listW, listH);

			for (int j = 0; j < ScrollList.getCount(mineTitleList); j++) {
				int itemY = ScrollList.getItemY(mineTitleList, j);
				if (itemY + listRowH - scrollY > 0 && itemY - scrollY <= listH) {
					boolean focused = ScrollList.getSelected(mineTitleList) == j && titleFocus == 0;

					UiHelper.drawFrame(5, leftX, y + itemY - scrollY, listW, listRowH);
					if (listKind == 1 ? otherGroupNames != null && otherGroupNames[j] != null
							: groupNames != null && groupNames[j] != null) {
						UiHelper.drawString(listKind == 1 ? otherGroupNames[j] : groupNames[j], leftX + 5,
								y + itemY + (listRowH - FONT_H) / 2 - scrollY, 0,
								(listKind == 1 ? !otherGroupDone[j] : !groupDone[j]) ? 6579300
										: rankColors[listKind == 1 ? otherGroupLevels[j] - 1 : groupLevels[j] - 1]);
					}
					if (listKind == 1 ? otherGroupSubs != null && otherGroupSubs[j] != null
							: groupSubs != null && groupSubs[j] != null) {
						String groupSub = listKind == 1 ? otherGroupSubs[j] : groupSubs[j];
						int stringX = leftX + listW
								- Graphics.stringWidth(listKind == 1 ? otherGroupSubs[j] : groupSubs[j]) - 5;
						int stringY = y + itemY + (listRowH - FONT_H) / 2 - scrollY;
						int level = listKind == 1 ? otherGroupLevels[j] : groupLevels[j];
						int tempColor;
						if (--level < 4) {
							if (listKind == 1 ? !otherGroupDone[j] : !groupDone[j]) {
								tempColor = 6579300;
							} else {
								int colorIndex;
								if (listKind == 1) {
									colorIndex = otherGroupLevels[j];
								} else {
									colorIndex = groupLevels[j];
								}
								colorIndex--;
								tempColor = rankColors[colorIndex];
							}
						} else {
							tempColor = UiBase.colors[0];
						}
						UiHelper.drawString(groupSub, stringX, stringY, 0, tempColor);
					}
					if (focused) {
						UiHelper.drawFrame(3, leftX - 2, y + itemY - 3 - scrollY, listW + 4, listRowH + 6);
					}
				}
			}

			Graphics.setClip(listClip[0], listClip[1], listClip[2], listClip[3]);
		}
	}

	static int getLevelCode() {
		return levelCode;
	}

	static void startCallCool() {
		int row = 0;
		String[] names = new String[callCount + 2];
		String[] texts = new String[callCount + 2];
		short[] sprites = new short[callCount + 2];
		for (int i = 0; i < callCount; i++) {
			names[i] = "CallCoolRelive" + i;
			texts[i] = "";
			sprites[i] = 3553;
		}
		names[callCount] = "CallCoolReturn";
		texts[callCount] = "";
		sprites[callCount] = 2547;
		names[callCount + 1] = "CallCoolAll";
		texts[callCount + 1] = "";
		sprites[callCount + 1] = 3579;
		CommandGroup.reset(callCoolCom, true);
		ScrollList.remove(itemCallCoolList);
		for (int i = 0; i < callCount; i++) {
			ButtonFactory.create(names[i], 8, sprites[i], sprites[i], texts[i], BUTTON_W_WIDE);
		}
		if (callCount != 0) {
			ButtonFactory.create(names[callCount + 1], 8, sprites[callCount + 1], sprites[callCount + 1],
					texts[callCount + 1], BUTTON_W_WIDE);
		}
		ButtonFactory.create(names[callCount], 8, sprites[callCount], sprites[callCount], texts[callCount], BUTTON_W);
		if (CommandGroup.getStatus(callCoolCom) == 0) {
			for (int i = 0; i < callCount; i++) {
				CommandGroup.addButton(callCoolCom, names[i],
						(short) (UiHelper.panelX + UiHelper.panelW - BUTTON_W - 5 - BUTTON_W / 2),
						(short) (UiHelper.panelY + 10 + Sprite.getFrameHeight(2933, 0) + 10 + FONT_H * i + 5));
			}
		}
		if (CommandGroup.getStatus(callCoolReturnCom) == 0) {
			if (callCount != 0) {
				CommandGroup.addButton(callCoolReturnCom, names[callCount + 1], (short) (UiHelper.panelX + 5),
						(short) (UiHelper.panelY + UiHelper.panelH - 4 - BTN_H));
			}
			CommandGroup.addButton(callCoolReturnCom, names[callCount],
					(short) (UiHelper.panelX + UiHelper.panelW - BUTTON_W - 5),
					(short) (UiHelper.panelY + UiHelper.panelH - 4 - BTN_H));
		}
		int listTop = UiHelper.panelY + 10 + Sprite.getFrameHeight(2933, 0);
		int listH = UiHelper.panelY + UiHelper.panelH - 2 - BTN_H - 20 - listTop;
		short[] rect = { (short) (UiHelper.panelX + 5), (short) (listTop + 5),
				(short) (Screen.getWidth() - 10 - UiHelper.panelX * 2), (short) listH };
		if (ScrollList.init(itemCallCoolList, rect) == 0) {
			for (; row < callCount; row++) {
				ScrollList.addItem(itemCallCoolList, FONT_H + 5);
			}
		}
		callState = 1;
	}

	static int updateCallCool() {
		int defaultMode = 3;
		int result = 0;
		String listName = itemCallCoolList;
		int actType = UiHelper.getAction();
		ScrollList.getSelected(listName);
		CommandGroup.getSelected(callCoolCom);
		boolean confirmed;
		if (actType == 0) {
			if (callState == 2) {
				if (CommandGroup.getSelected(callCoolReturnCom) == 0 && Input.isPressed(1)) {
					callState = 1;
					Input.clear();
				}
			} else if (callState == 1) {
				if (CommandGroup.getSelected(callCoolCom) == callCount - 1 && Input.isPressed(2)) {
					callState = 2;
					ScrollList.setSelected(itemCallCoolList, CommandGroup.getSelected(callCoolCom) - 1);
					Input.clear();
				} else if (CommandGroup.getSelected(callCoolCom) == 0 && Input.isPressed(1)) {
					Input.clear();
					ScrollList.setSelected(itemCallCoolList, CommandGroup.getSelected(callCoolCom) - 1);
				} else if (Input.isPressed(1)) {
					ScrollList.setSelected(itemCallCoolList, CommandGroup.getSelected(callCoolCom) - 1);
				} else if (Input.isPressed(2)) {
					ScrollList.setSelected(itemCallCoolList, CommandGroup.getSelected(callCoolCom) + 1);
				}
			}
			if (Input.isPressed(262144)) {
				callState = 2;
				UiHelper.playClick();
				CommandGroup.setSelected(callCoolReturnCom, 1);
				Input.clear();
				return -1;
			}
			if (Input.isPressed(131072)) {
				callState = 2;
				UiHelper.playClick();
				CommandGroup.setSelected(callCoolReturnCom, 0);
				Input.clear();
				return -1;
			}
			String returnResult = CommandGroup.update(callCoolReturnCom, callState == 2 ? 3 : 2);
			if (returnResult.endsWith("2")) {
				Input.clear();
				confirmed = true;
			} else {
				if (returnResult.endsWith("1")) {
					callState = 2;
					Input.clear();
					return -1;
				}
				confirmed = false;
			}
			String callResult = CommandGroup.update(callCoolCom, callState == 1 ? 3 : 2);
			if (callResult.endsWith("2")) {
				Input.clear();
				confirmed = true;
			} else if (callResult.endsWith("1")) {
				callState = 1;
				Input.clear();
				return -1;
			}
			if (ScrollList.getCount(listName) <= 0 && callState == 0) {
				callState = 1;
			} else {
				int listResult = ScrollList.update(listName, callState != 0 ? 2 : defaultMode);
				if (listResult == ScrollList.getCount(listName) && callState == 0) {
					callState = 1;
				} else if (listResult <= -100) {
					callState = 0;
				} else if (listResult >= 10000) {
					callState = 0;
					Input.clear();
					confirmed = true;
				} else if (listResult == -1) {
					callState = 2;
					Input.clear();
				}
			}
		} else {
			confirmed = false;
		}
		short scrollY = ScrollList.getMetrics(itemCallCoolList)[4];
		int buttonX = UiHelper.panelX + UiHelper.panelW - BUTTON_W - 5 - BUTTON_W / 2;
		int listTop = UiHelper.panelY + 10 + Sprite.getFrameHeight(2933, 0) + 5;
		for (int i = 0; i < callCount; i++) {
			CommandGroup.setButtonPosition(callCoolCom, "CallCoolRelive" + i, buttonX,
					ScrollList.getItemY(itemCallCoolList, i) - scrollY + listTop + (FONT_H + 5 - BTN_H) / 2);
		}
		if (actType == 2 || confirmed) {
			if (callState == 1) {
				screenState = STATE_4;
				setCallMode(0);
				UiHelper.showConfirm(TextTable.get(2048, "",
						new String[][] { { "", "" + callCosts[CommandGroup.getSelected(callCoolCom)] } }), 0);
				result = -1;
			} else if (callState == 2) {
				if (callCount != 0) {
					if (CommandGroup.getSelected(callCoolReturnCom) == 0) {
						screenState = STATE_4;
						setCallMode(1);
						UiHelper.showConfirm(TextTable.get(2049, "",
								new String[][] { { "", "" + callTotalCost } }), 0);
						result = -1;
					} else if (CommandGroup.getSelected(callCoolReturnCom) != 1) {
						result = -1;
					}
				}
			} else {
				result = -1;
			}
		} else {
			result = -1;
		}
		return result;
	}

	static void drawCallCool() {
		UiBase.drawTitle((short) 3576);
		CommandGroup.draw(callCoolReturnCom, callState == 2, false);
		short x = ScrollList.getMetrics(itemCallCoolList)[0];
		short y = ScrollList.getMetrics(itemCallCoolList)[1];
		short w = ScrollList.getMetrics(itemCallCoolList)[2];
		short h = ScrollList.getMetrics(itemCallCoolList)[3];
		UiHelper.drawFrame(5, x, y - 3, w - 5, h + 3);
		if (ScrollList.getCount(itemCallCoolList) <= 0) {
			UiHelper.drawFrame(5, x, y, w, h);
			UiHelper.drawText(TextTable.get(5, "", (String[][]) null), x + 5, y + 10, UiBase.colors[0], 0, 0);
		} else {
			int rowWidth = Screen.getWidth() - UiHelper.panelX * 2 - 20;
			UiBase.drawListBackground();
			ScrollList.drawScrollBar(itemCallCoolList, x + w - 5, y, h);
			int rowH = ScrollList.getMetrics(itemCallCoolList)[5] / ScrollList.getCount(itemCallCoolList) - 3;
			short scrollY = ScrollList.getMetrics(itemCallCoolList)[4];
			int[] clip = Graphics.getClip();
			Graphics.setClip(x, y + 2, w, h - 2);
			for (int i = 0; i < ScrollList.getCount(itemCallCoolList); i++) {
				int itemY = ScrollList.getItemY(itemCallCoolList, i);
				if (itemY + rowH - scrollY > 0 && itemY - scrollY <= h) {
					String label = TextTable.get(2050, "", new String[][] { { "", callNames[i] } });
					if (Graphics.stringWidth(label + UiHelper.formatTime(remainSeconds(i))) < w - BUTTON_W_WIDE) {
						UiHelper.drawString(label + UiHelper.formatTime(remainSeconds(i)), x + 5,
								y + itemY - scrollY + (FONT_H + 5 - FONT_H) / 2, 0, UiBase.colors[0]);
						UiHelper.drawString(TextTable.get(2051, "", new String[][] { { "", callNames[i] } })
								+ UiHelper.formatTime(remainSeconds(i)),
								Graphics.stringWidth("") + (x + 5), (FONT_H + 5 - FONT_H) / 2 + (y + itemY - scrollY), 0,
								rankColors[(int) getRankFor(callIds[i]) == -1 ? 0 : (int) getRankFor(callIds[i]) - 1]);
						UiHelper.drawString(TextTable.get(2051, "", new String[][] { { "", "" } })
								+ UiHelper.formatTime(remainSeconds(i)),
								x + 5 + Graphics.stringWidth("" + callNames[i]),
								itemY + y - scrollY + (FONT_H + 5 - FONT_H) / 2, 0, UiBase.colors[0]);
					} else {
						UiHelper.drawString(callNames[i] + ": " + UiHelper.formatTime(remainSeconds(i)), x + 5,
								(FONT_H + 5 - FONT_H) / 2 + (y + itemY - scrollY), 0,
								rankColors[(int) getRankFor(callIds[i]) == -1 ? 0 : (int) getRankFor(callIds[i]) - 1]);
						UiHelper.drawString(": " + UiHelper.formatTime(remainSeconds(i)),
								x + 5 + Graphics.stringWidth(callNames[i]),
								itemY + y - scrollY + (FONT_H + 5 - FONT_H) / 2, 0, UiBase.colors[0]);
					}
				}
			}
			CommandGroup.draw(callCoolCom, callState == 1, false);
			Graphics.setClip(clip[0], clip[1], clip[2], clip[3]);
		}
	}

	static void showNoticeMessage() {
		UiHelper.showMessage(TextTable.get(2063, "", (String[][]) null));
		UiHelper.setWaiting(false);
	}

	static int updateDialog() {
		return UiHelper.getDialogResult() == 0 ? 0 : -1;
	}

	static void drawCountdownDialog() {
		if (redrawPending) {
			redrawPending = false;
			UiBase.fillAlphaRect(1714690, 80, 0, 0, Screen.getWidth(), Screen.getHeight());
		}
		UiHelper.drawFrame(4, UiHelper.dialogX, UiHelper.dialogY - 10, UiHelper.dialogW, UiHelper.dialogH + 20);
		int commandH;
		if (UiHelper.dialogCommand != null) {
			commandH = UiHelper.dialogCommandHeight;
		} else {
			commandH = 0;
		}
		UiHelper.drawFrame(5, UiHelper.dialogX + 5, UiHelper.dialogY - 10 + 5, UiHelper.dialogW - 10,
				UiHelper.dialogH - 10 - commandH + 20);
		Graphics.setColor(UiBase.colors[0]);
		// single-line text is centred, anything longer is wrapped from the left edge
		if (Graphics.stringWidth(UiHelper.dialogText) < UiHelper.dialogW - 14
				&& UiHelper.getTextHeight(UiHelper.dialogText, UiHelper.dialogW - 14) <= Graphics.getFontHeight()) {
			Graphics.drawWrappedString(UiHelper.dialogText + UiHelper.formatTime(remainSeconds(0)),
					UiHelper.dialogX + 10 + (UiHelper.dialogW - 14 - Graphics.stringWidth(UiHelper.dialogText)) / 2,
					UiHelper.dialogY + 7, UiHelper.dialogX + 10, UiHelper.dialogY + 7, UiHelper.dialogW - 20,
					UiHelper.dialogH - 10 - commandH);
		} else {
			Graphics.drawWrappedString(UiHelper.dialogText + UiHelper.formatTime(remainSeconds(0)),
					UiHelper.dialogX + 10, UiHelper.dialogY + 7, UiHelper.dialogX + 10, UiHelper.dialogY + 7,
					UiHelper.dialogW - 20, UiHelper.dialogH - 10 - commandH);
		}
		CommandGroup.show(UiHelper.dialogCommand, true);
	}

	public static void showPanel() {
		pendingFlash = true;
		hasMixedRank = false;
		int titleH = Sprite.getFrameHeight(2933, 0);
		rowHeight = 30;
		int listY = titleH + PANEL_Y + 10;
		int buttonY = PANEL_Y + PANEL_H - BTN_H - 8;
		int listH = buttonY - listY - 10;
		String[] names = { "", "" };
		String[] texts = { "", "" };
		short[] sprites = {};
		ButtonFactory.create(names[0], 8, sprites[0], sprites[0], texts[0], BUTTON_W_WIDE);
		ButtonFactory.create(names[1], 8, sprites[1], sprites[1], texts[1], BUTTON_W);
		if (CommandGroup.getStatus(popupCom) == 0) {
			CommandGroup.addButton(popupCom, names[0], (short) (PANEL_X + 5), (short) buttonY);
			CommandGroup.addButton(popupCom, names[1], (short) (PANEL_X + PANEL_W - BUTTON_W - 5), (short) buttonY);
		}
		listRect = new short[] { (short) (PANEL_X + 5), (short) listY,
				(short) (Screen.getWidth() - 10 - PANEL_X * 2), (short) listH };
		ScrollList.clear(popupListName);
		// the popup shows at most three rows
		int rows = pendingCount;
		if (rows > 2) {
			rows = 3;
		}
		ScrollList.init(popupListName, listRect);
		for (int i = 0; i < rows; i++) {
			ScrollList.addItem(popupListName, rowHeight);
		}
		popupState = 1;
	}
}
