/*
 * Runs an achievement and title screen as one static state machine: update() and draw() are called
 * each frame and dispatch on screenState to matching update and draw pairs for the rank-tabbed
 * achievement list, the title list, the detail view, the cooldown list and several confirmation
 * and popup states. Requests are built as named DataStore outputs and queued with
 * PacketBuffer.addPacket. Server replies come back through the load* and handle* methods, which
 * read a named DataStore input, fill parallel static arrays and rebuild list rows. listKind
 * chooses between the player's own data (roll* and group* arrays) and another player's (other* and
 * otherGroup*), while selectedGroup picks the rank tab and selectedItem or selectedEntry picks the
 * row. setMode or showPanel must run first, because they build the rectangles, groups and lists
 * that the draw and update methods read.
 */
package valneRen.game;

import valneRen.game.comUI.RollField;
import scriptAPI.api.DataStore;
import scriptAPI.api.ScriptGraphics;
import scriptAPI.api.ScriptResourceApi;
import scriptAPI.api.ScriptSystem;
import scriptAPI.api.ScriptUtil;
import valneRen.game.comUI.CommandBuffer;
import valneRen.game.comUI.ItemGroups;
import valneRen.game.comUI.ListManager;
import valneRen.game.comUI.PanelManager;
import valneRen.game.comUI.TabBar;
import valneRen.data.TextLoader;
import valneRen.net.PacketBuffer;
import valneRen.SceneManager;

/**
 * Every field and method is static, so there is a single screen whose state is shared by all
 * callers. The layout arrays (panelRect, innerRect, closeRect, reliveRect, listRect) are null
 * until initList or showPanel builds them, and the draw and update methods index them without
 * checking.
 */
public class AchievementScreen {
	/**
	 * 0 shows the achievement list (built by initList), 1 shows the title list (built by
	 * openTitleList); draw() also uses it to choose what sits behind overlay states.
	 */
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
	/**
	 * Current rank tab, 0 to 3. It indexes the outer dimension of the roll* and other* tables and
	 * the rankColors array. initList sets it to -1 so that the first updateList call sees a tab
	 * change and loads that tab.
	 */
	static int selectedGroup;

	/**
	 * Focus inside the achievement list: 0 is the rows, 4 is the relive/activation button (own
	 * list only) and 5 is the close button. resultState and resultStateOther act on this value
	 * when a confirm arrives.
	 */
	static int actionMode;
	/**
	 * Row index taken from ListManager.updateInput after decoding. Values of 10000 and above are
	 * reduced by 10000, and values of -100 and below become -value-100, so -103 becomes row 3.
	 */
	static int focusRow;

	/**
	 * Pixel height of each achievement row, fixed at 40 by refreshList and used by drawList for
	 * both the row panel and the visibility test.
	 */
	static int rowOffset;
	/**
	 * Cursor row in the achievement list. Together with selectedGroup it indexes the roll* tables
	 * for the detail request and the detail view.
	 */
	static int selectedItem;

	static int spareU;
	static int spareV;
	static int spareW;
	static int spareX;
	static int spareY;
	static int spareZ;

	static int levelCode;
	static int callCount;
	/**
	 * Focus on the cooldown screen: 0 is the list, 1 is the per-row buttons in callCoolCom and 2
	 * is the bottom buttons in callCoolReturnCom. callMode records whether the pending gold
	 * confirmation covers one row (0) or all rows (1).
	 */
	static int callState;
	static int callMode;

	/**
	 * Absolute end times in milliseconds on SceneManager's clock, one per cooldown row;
	 * remainSeconds subtracts the current time from them.
	 */
	static long[] callEndTimes;
	public static boolean pendingFlash;

	static boolean hasMixedRank;
	/**
	 * Popup focus: 0 is the pending-achievement list, 1 is the two buttons. showPanel starts it at
	 * 1.
	 */
	static int popupState;
	static int popupButton;
	static int rowHeight;

	static short[] listRect;
	static int listValue;
	static int spareAQ;
	static boolean spareAR;

	/**
	 * Levels and names listed in the popup. showTip points these at pendingLevels and pendingNames
	 * by reference, so the minimum-level write to rankLevels[0] in initList and updatePopup also
	 * changes pendingLevels[0].
	 */
	static byte[] rankLevels;
	static String[] rankNames;
	static short[] innerRect;

	static boolean forceFlag;
	/**
	 * Focus on the detail view: 0 is the scrolling text panel, 1 is the receiveCom buttons (title,
	 * award) and 2 is the receiveReturn buttons (activate, return). It is set by showDetail and
	 * moved by updateDetail.
	 */
	static int detailFocus;

	static int nameRowHeight;
	static int receiveSel;
	/**
	 * Flag passed to showDetail. The award button and the reward line are added and drawn only
	 * when it equals 2.
	 */
	static int rewardType;

	/**
	 * Records which action sent the last nickname activation, so that loadCallCool can choose its
	 * message for a code-0 reply: 0 is the detail view's activate, 1 is the title list's cancel
	 * button and 2 is the STATE_6 confirmation.
	 */
	static int callStatus;

	static int panelRight;
	static int panelBottom;

	/**
	 * Focus on the title list: 0 is the rows, 1 is the bottom buttons in mineTitleList and 2 is
	 * the cancel button in cancelReliveCom, which exists only when reliveShown is set.
	 */
	static int titleFocus;
	static int selectedEntry;

	/**
	 * Set by openTitleList when the title request goes out and cleared by initListRows once names
	 * are present. While it is set, updateTitleList keeps calling initListRows and drawTitleList
	 * shows the loading text.
	 */
	static boolean loading;
	/**
	 * 1 selects another player's data (other* and otherGroup* arrays, requests keyed by
	 * ClanManaFlow). Any other value uses the own arrays. 0 and 2 also differ in the scene
	 * update() returns to, and 0 alone shows the relive button.
	 */
	static int listKind;

	/**
	 * Another player's achievement rows, indexed [rank][row] and parallel to otherIds; filled by
	 * loadRollGroups when its first boolean is false.
	 */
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

	/**
	 * Own title list from loadOtherGroups, parallel arrays indexed by row. groupKey is the id of
	 * the current title, and drawTitleList turns -1 into 0 before drawing.
	 */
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
	/**
	 * Pending achievements read by loadPending and shown in the popup. pendingCount can be larger
	 * than what the popup shows, because showPanel limits the popup's rows.
	 */
	public static long[] pendingIds;
	public static byte[] pendingLevels;
	public static String[] pendingNames;
	public static int pendingCount;
	public static boolean pendingDetail;
	public static short rollTotal;
	public static short rollDone;

	/**
	 * Outer length of every roll* and other* table: one slot per rank tab, matching the four tabs
	 * added by initList.
	 */
	public static final byte RANK_COUNT = 4;
	/**
	 * Own achievement rows, indexed [rank][row], with all nine tables kept parallel. Titles,
	 * subtitles, details and notes are filled per row only by handleAchieveCont and stay null
	 * until that row is opened.
	 */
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
	/**
	 * Reply code in loadCallCool that carries a cooldown list; other codes carry only a message.
	 */
	public static final int CODE_CALL_LIST = -2;
	public static long callTotalCost;
	public static long[] callCosts;
	public static String[] callNames;
	public static long[] callIds;
	static short[] panelRect;
	static short[] spareRectJ;
	static short[] spareRectK;
	static short[] spareRectL;

	/**
	 * Requests a one-time full-screen dim fill in draw() or drawCountdownDialog, set after dialogs
	 * and detail rebuilds.
	 */
	static boolean redrawPending;
	/**
	 * Current sub-screen, compared with CODE_ZERO and the STATE_* constants in update() and
	 * draw(); the other methods change it to move between sub-screens.
	 */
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
	static final int SCREEN_W = ScriptUtil.getScreenWidth();

	static int screenH = ScriptUtil.getScreenHeight();
	static int FONT_H = ScriptGraphics.getLineHeight();
	static final int BTN_H = TipDialog.getFrameHeight(8);
	/**
	 * Button widths scale with screen width. On a 240-pixel screen UNIT is 240*5/240 = 5, so
	 * BUTTON_W is 50 and BUTTON_W_WIDE is 70; on 480 pixels they are 60 and 80.
	 */
	static int UNIT = SCREEN_W * 5 / 240;
	static int spareF2 = 0;
	static int BUTTON_W = UNIT * 2 + 40;
	static int BUTTON_W_WIDE = UNIT * 2 + 60;
	public static boolean waitingDetail = false;
	static String lableTitle = "lableachieve";
	static String listComName = "achievelist";
	/**
	 * Per-tab wait flags. While a tab's flag is set, updateList shows a blocking wait tip each
	 * frame. drawList recomputes the flag every frame from whether that tab's names are cached.
	 */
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

	static int[] rankColors = new int[] { 1950463, 45136, 16760832, 10486015 }; // the four ranks' colours, as drawRowDetail's (the array was empty)
	static String callCoolCom = "comcallcool";
	static String callCoolReturnCom = "comcallcoolreturn";
	static String itemCallCoolList = "itemlistcallcool";

	static String popupListName = "achievepoplist";
	static String popupCom = "achievepopcom";
	static int PANEL_W = 240;
	static int PANEL_H = 160;
	/**
	 * The popup panel is centred horizontally and sits around 3/5 of the screen height. For a
	 * 240x320 screen PANEL_X is 0 and PANEL_Y is 320*3/5 - 80 = 112.
	 */
	static int PANEL_X = (SCREEN_W - PANEL_W) / 2;
	static int PANEL_Y = screenH * 3 / 5 - PANEL_H / 2;
	/**
	 * Cleared when the popup list reports a value of -100 or below. The next confirm is then
	 * swallowed and only sets it back to true.
	 */
	static boolean canAct = true;
	static boolean spareAZ = false;
	static boolean detailShown = false;
	public static String spriteImage = "achievespriteimage";
	public static short rollMask = 0;
	/**
	 * End time of the current title, copied by loadOtherGroups from the entry whose id equals the
	 * reply's key. It is not reset when no entry matches.
	 */
	public static long keyEndTime = -1L;
	public static int otherMask = 0;

	/**
	 * Per-frame input for the pending-achievement popup (STATE_10). It returns 0 when the Return
	 * button (index 1) is confirmed and -1 in every other case, including when the check button
	 * switches to the list screen.
	 */
	public static int updatePopup() {
		int defaultTab = 3;
		int result = 0;
		int actType = TipDialog.getPressDelayState();

		// Read before input, so a confirm acts on the button that was selected at the start of
		// this frame.
		popupButton = ItemGroups.getSelectedIndex(popupCom);
		boolean scrollChanged;
		if (actType == 0) {
			// State flags 131072 and 262144 jump focus straight to the first or the last button
			// and start the press delay, so the confirm is applied on a later frame.
			if (ScriptSystem.hasState(131072)) {
				popupState = 1;
				TipDialog.startPressDelay();
				ItemGroups.setSelectedIndex(popupCom, 0);
				ScriptSystem.resetCounters();
			}
			if (ScriptSystem.hasState(262144)) {
				popupState = 1;
				TipDialog.startPressDelay();
				ItemGroups.setSelectedIndex(popupCom, ItemGroups.getItemCount(popupCom) - 1);
				ScriptSystem.resetCounters();
			}
			// moveSelection returns a string whose last character signals the outcome: "2" is a
			// confirm, which takes the confirm path below, and "1" means focus moved onto the
			// buttons, which ends the frame.
			String comValue = ItemGroups.moveSelection(popupCom, popupState == 1 ? 3 : 2);
			if (comValue.endsWith("2")) {
				actType = 2;
			} else if (comValue.endsWith("1")) {
				popupState = 1;
				return -1;
			}
			// The list takes active input (3) only while it has focus. Its return codes are: 10000
			// or more for a row confirm, the item count when moving past the last row, -1 before
			// the first row, and -100 or less otherwise.
			listValue = ListManager.updateInput(popupListName, popupState == 0 ? 3 : 2);

			if (ListManager.getItemCount(popupListName) != 0) {
				if (listValue >= 10000) {
					listValue -= 10000;
					popupState = 0;
					scrollChanged = true;
				} else if (listValue == ListManager.getItemCount(popupListName)) {
					listValue = ListManager.getItemCount(popupListName) - 1;
					if (listValue == ListManager.getItemCount(popupListName) - 1) {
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

		// A confirm from the delay state (actType 2) or from a list row both land here. A row
		// confirm only moves focus to the buttons, while a button confirm acts on popupButton.
		if (actType == 2 || scrollChanged) {
			if (canAct) {
				if (popupState == 1) {
					if (popupButton == 0) {
						// The check button opens the own list (listKind 2) in scene 66. setMode(0)
						// builds it, and the tab chosen below overrides the one picked by
						// initList.
						SceneManager.setScene(66);

						setListKind(2);
						setMode(0);
						// The scan stops at the first level that differs from the first entry and
						// sets hasMixedRank. The tab opened is rankLevels[0]-1 when that level
						// lies in 1 to 4, otherwise the last tab (3). For example, levels {2,2}
						// open tab 1.
						for (int i = 0; i < pendingCount; i++) {
							if (rankLevels[0] != rankLevels[i]) {
								hasMixedRank = true;
								break;
							}
							if (rankLevels[0] > rankLevels[i]) {
								rankLevels[0] = rankLevels[i];
							}
						}
						TabBar.setSelectedIndex(lableTitle,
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

	/**
	 * Draws the popup: frame, buttons, then either the no-data text or the visible rows of the
	 * pending list clipped to listRect.
	 */
	public static void drawPopup() {
		final int titleHeight = ScriptResourceApi.getImageHeight(2933, 0);
		drawPanelFrame((short) 3501);

		ItemGroups.drawGroup(popupCom, popupState == 1, false);
		final int listY = PANEL_Y + titleHeight + 10;
		final int listH = PANEL_Y + PANEL_H - BTN_H - 4 - listY - 10;
		// showPanel normally builds listRect; this lazily builds the same rectangle when the popup
		// is drawn first.
		if (listRect == null) {
			listRect = new short[] {
					(short) (PANEL_X + 5),
					(short) listY,
					(short) (ScriptUtil.getScreenWidth() - 10 - PANEL_X * 2),
					(short) listH };
		}

		if (ListManager.getItemCount(popupListName) <= 0) {
			TipDialog.drawPanel(5, PANEL_X + 5, listY, listRect[2], listH + 5);
			String noDataText = TextLoader.getText(2060, "", (String[][]) null);
			TipDialog.drawTextOutlined(noDataText, PANEL_X + 5, listY + 10, 8321219, 0, 0);
		} else {
			TipDialog.drawPanel(5, PANEL_X + 5, listY, listRect[2], listH + 5);
			final short w = listRect[2];
			final short y = listRect[1];
			final short x = listRect[0];
			ListManager.drawList(popupListName, listRect[0] + w - 10, listRect[1], listRect[3]);
			int[] clip = ScriptGraphics.getClip();
			ScriptGraphics.setClip(listRect[0], y, w, listRect[1] + listRect[3] - y);
			final short scrollY = ListManager.getStats(popupListName)[4];

			for (int i = 0; i < ListManager.getItemCount(popupListName); ++i) {
				final int iY = ListManager.itemOffset(popupListName, i);

				// A row is drawn only when its band overlaps the visible area: its bottom (offset
				// + rowHeight - scroll) must be below the top edge and its top no more than
				// height-10 down. With rowHeight 30 and scroll 40, the row at offset 0 is skipped
				// and the row at 30 is drawn 10 pixels above the top, where the clip cuts it.
				if (rowHeight + iY - scrollY > 0
						&& iY - scrollY <= listRect[1] + listRect[3] - y - 10) {
					drawRankRow(i, x, y + iY - scrollY, w - 10, rowHeight);
					TipDialog.drawCenteredText(x, iY + y - scrollY + FONT_H + 10, 10, w, "", false);
				}
			}

			// Restores the caller's clip so that later drawing in draw() is not confined to the
			// list.
			ScriptGraphics.setClip(clip[0], clip[1], clip[2], clip[3]);
		}
	}

	public static boolean isDetailShown() {
		return detailShown;
	}

	/**
	 * Starts the arrival animation for pending achievements. It clears sendPending so
	 * checkLeavePopup will not also request the list, and it shares the pending arrays with the
	 * popup.
	 */
	public static void showTip() {
		clearSendPending();
		ScriptResourceApi.loadSprite(TIP_NAME, TIP_SPRITE, 0, 0);
		detailShown = true;
		ScriptResourceApi.playSprite(TIP_NAME, 0, 0);
		rankLevels = pendingLevels;
		rankNames = pendingNames;
	}

	/**
	 * Called every frame through moveTip while detailShown is set. Once the sprite reports load
	 * state 1 it closes the tip, switches to scene 66 and opens the popup in STATE_10. The sprite
	 * is reset on every call whether or not that happens.
	 */
	public static void closeTip() {
		if (ScriptResourceApi.getLoadState(TIP_NAME) == 1 && detailShown) {
			detailShown = false;
			SceneManager.setScene(66);
			setStateCode(10);
			showPanel();
		}
		ScriptResourceApi.resetSprite(TIP_NAME);
	}

	public static void moveTip() {
		ScriptResourceApi.setSpritePosition(TIP_NAME, SCREEN_W / 2, screenH / 3);
		ScriptResourceApi.alignSprite(TIP_NAME, 0);

		closeTip();
	}

	static void clearSendPending() {
		sendPending = false;
	}

	/**
	 * Drops all cached achievement and title arrays and zeroes totals and keys, so the next screen
	 * open re-requests its data; groupDone, groupEndTimes and the pending arrays are left as they
	 * are.
	 */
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
		// Packet 4482 with an empty body.
		PacketBuffer.addPacket((short) 4482, new byte[0]);
	}

	/**
	 * Returns true after sending one rank-1 request for the own list (sort byte 1, id -100, no
	 * name) when achievements are pending, no tip is shown and the current scene is none of 66,
	 * 50, 14 and 58. Clearing sendPending makes this fire only once per loadPending; in every
	 * other case it returns false.
	 */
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
		// Reading the done count also refreshes data once: when nothing is cached, rollMask is
		// zero and goldPending is set, it requests the rank-1 list and the own title list.
		// (rollMask | 0) is simply rollMask.
		if (rollIds == null && (rollMask | 0) == 0 && goldPending) {
			sendAchievementList((byte) 1, -100L, null);
			sendNicknameList(-100L, null);
			goldPending = false;
		}
		return rollDone;
	}

	public static void checkOtherClear() {
		// Same one-shot refresh for the title list, driven by ratePending and otherMask.
		if (groupNames == null && (otherMask | 0) == 0 && ratePending) {
			ratePending = false;
			sendNicknameList(-100L, null);
		}
	}

	public static void sendActivationRequest() {
		PacketBuffer.addPacket((short) 4491, new byte[0]);
	}

	public static int getNextPage() {
		return nextPage;
	}

	/**
	 * Linear search of the title ids (another player's when listKind is 1, else the own) for
	 * searchKey. It returns that title's level, or -1 when the array is null or the id is absent.
	 * Callers map -1 to colour index 0 and any other level to level-1; for example, ids {7,9} with
	 * levels {3,1} give getRankFor(9) = 1 and colour rankColors[0].
	 */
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

	/**
	 * Body of packet 4480: byte sort (the tab number, 1 to 4, from its callers), a byte 0 or 1
	 * saying whether a name follows, long groupId, then a UTF name (empty when index is null).
	 * Own-list callers pass -100 and null.
	 */
	public static void sendAchievementList(byte sort, long groupId, String index) {
		DataStore.openOutput("reqAchievementList");
		DataStore.writeByte("reqAchievementList", sort);
		if (index == null) {
			DataStore.writeByte("reqAchievementList", (byte) 0);
			DataStore.writeLong("reqAchievementList", groupId);
			DataStore.writeUTF("reqAchievementList", "");
		} else {
			DataStore.writeByte("reqAchievementList", (byte) 1);
			DataStore.writeLong("reqAchievementList", groupId);
			DataStore.writeUTF("reqAchievementList", index);
		}
		// The bytes are taken before the named output is closed, and the same name is reused by
		// every call.
		byte[] bytes = DataStore.getOutputBytes("reqAchievementList");
		DataStore.closeOutput("reqAchievementList");

		PacketBuffer.addPacket((short) 4480, bytes);
	}

	/**
	 * Body of packet 4484, the single-row detail request: byte sort, long achievement id, short
	 * row index. Callers pass selectedGroup and selectedItem, and handleAchieveCont reads the
	 * reply.
	 */
	public static void sendAchievementCont(byte sort, long groupId, short index) {
		DataStore.openOutput("reqAchievementCont");
		DataStore.writeByte("reqAchievementCont", sort);
		DataStore.writeLong("reqAchievementCont", groupId);
		DataStore.writeShort("reqAchievementCont", index);

		byte[] bytes = DataStore.getOutputBytes("reqAchievementCont");
		DataStore.closeOutput("reqAchievementCont");
		PacketBuffer.addPacket((short) 4484, bytes);
	}

	public static void setNextPage(int value) {
		nextPage = value;
	}

	/**
	 * Draws one popup row as three pieces laid side by side: "n." plus text 2044, the name, then
	 * text 2030. Each x offset is the width of everything drawn before it. The name is coloured by
	 * its level when that level is 1 to 4, otherwise with palette colour 0.
	 */
	static void drawRankRow(int rankIndex, int x, int y, int width, int rowHeight) {
		String suffix = TextLoader.getText(2044, "", (String[][]) null);
		int temp = rankIndex + 1;
		TipDialog.drawTextAt(temp + "." + suffix, x + 5,
				(rowHeight - ScriptGraphics.getLineHeight()) / 2 + y, 0, BattleScreen.paletteColors[0]);

		TipDialog.drawTextAt(rankNames[rankIndex],
				ScriptGraphics.getTextWidth(temp + "." + suffix) + (x + 5),
				y + (rowHeight - ScriptGraphics.getLineHeight()) / 2, 0,
				rankLevels[rankIndex] > 0
						&& rankLevels[rankIndex] - 1 < 4 ? rankColors[rankLevels[rankIndex] - 1]
						: BattleScreen.paletteColors[0]);
		TipDialog.drawTextAt(TextLoader.getText(2030, "", (String[][]) null),
				x + 5 + ScriptGraphics.getTextWidth(temp + "." + suffix + rankNames[rankIndex]),
				(rowHeight - ScriptGraphics.getLineHeight()) / 2 + y, 0, BattleScreen.paletteColors[0]);
	}

	/**
	 * Draws one achievement row for the current tab from the other* or roll* tables. Progress is
	 * shown as "cur/max" with cur clamped to max, so 12 of 10 reads "10/10". The colour is the
	 * tab's colour when the row's flag is non-zero, otherwise palette colour 2.
	 */
	static void drawRowDetail(int rowIndex, int x, int y, int width, int rowHeight,
			boolean selected) {
		int rowWidth = innerRect[2] - 10;
		int[] groupColors = { 1950463, 45136, 16760832, 10486015, BattleScreen.paletteColors[2] };

		if (listKind == 1) {
			int flag = otherFlags[selectedGroup][rowIndex] != 0 ? 1 : 0;
			String str = otherNames[selectedGroup][rowIndex];
			String str2 = (otherCur[selectedGroup][rowIndex] > otherMax[selectedGroup][rowIndex] ? otherMax[selectedGroup][rowIndex]
					: otherCur[selectedGroup][rowIndex])
					+ "/" + otherMax[selectedGroup][rowIndex];
			// Only the selected row scrolls its combined text through RollField when name plus
			// progress is wider than the row. The key includes the row index, so each row keeps
			// its own scroll state.
			if (ScriptGraphics.getTextWidth(str) + ScriptGraphics.getTextWidth(str2) > width && selected) {
				RollField.draw("otherAchieve" + rowIndex, str + str2, x + 5,
						(rowHeight - ScriptGraphics.getLineHeight()) / 2 + y, width - 5, true,
						flag != 0 ? groupColors[selectedGroup] : groupColors[4]);
			} else {
				// The name is left-aligned and the progress right-aligned. The right edge comes
				// from innerRect, not from the width argument.
				TipDialog.drawTextAt(otherNames[selectedGroup][rowIndex], x + 5,
						y + (rowHeight - ScriptGraphics.getLineHeight()) / 2, 0,
						flag != 0 ? groupColors[selectedGroup] : groupColors[4]);
				TipDialog.drawTextAt(
						(otherCur[selectedGroup][rowIndex] > otherMax[selectedGroup][rowIndex] ? otherMax[selectedGroup][rowIndex]
								: otherCur[selectedGroup][rowIndex])
								+ "/" + otherMax[selectedGroup][rowIndex],
						x + rowWidth - 10 - 5
								- ScriptGraphics.getTextWidth((otherCur[selectedGroup][rowIndex] > otherMax[selectedGroup][rowIndex] ? otherMax[selectedGroup][rowIndex]
										: otherCur[selectedGroup][rowIndex])
										+ "/" + otherMax[selectedGroup][rowIndex]),
						y + (rowHeight - ScriptGraphics.getLineHeight()) / 2, 0,
						flag != 0 ? groupColors[selectedGroup] : groupColors[4]);
			}
		} else {
			int flag = rollFlags[selectedGroup][rowIndex] != 0 ? 1 : 0;
			String str = rollNames[selectedGroup][rowIndex];
			String str2 = (rollCur[selectedGroup][rowIndex] > rollMax[selectedGroup][rowIndex] ? rollMax[selectedGroup][rowIndex]
					: rollCur[selectedGroup][rowIndex])
					+ "/" + rollMax[selectedGroup][rowIndex];
			if (ScriptGraphics.getTextWidth(str) + ScriptGraphics.getTextWidth(str2) > width && selected) {
				RollField.draw("rollAchieve" + rowIndex, str + str2, x + 5,
						(rowHeight - ScriptGraphics.getLineHeight()) / 2 + y, width - 5, true,
						flag != 0 ? groupColors[selectedGroup] : groupColors[4]);
			} else {
				TipDialog.drawTextAt(rollNames[selectedGroup][rowIndex], x + 5,
						y + (rowHeight - ScriptGraphics.getLineHeight()) / 2, 0,
						flag != 0 ? groupColors[selectedGroup] : groupColors[4]);
				TipDialog.drawTextAt(
						(rollCur[selectedGroup][rowIndex] > rollMax[selectedGroup][rowIndex] ? rollMax[selectedGroup][rowIndex]
								: rollCur[selectedGroup][rowIndex])
								+ "/" + rollMax[selectedGroup][rowIndex],
						x + rowWidth - 10 - 5
								- ScriptGraphics.getTextWidth((rollCur[selectedGroup][rowIndex] > rollMax[selectedGroup][rowIndex] ? rollMax[selectedGroup][rowIndex]
										: rollCur[selectedGroup][rowIndex])
										+ "/" + rollMax[selectedGroup][rowIndex]),
						y + (rowHeight - ScriptGraphics.getLineHeight()) / 2, 0,
						flag != 0 ? groupColors[selectedGroup] : groupColors[4]);
			}
		}
	}

	/**
	 * Body of packet 4486: a byte 0 or 1 saying whether a name follows, long id, then a UTF name
	 * (empty when selectExt is null). The own list passes -100; another player's list passes
	 * ClanManaFlow's id and name.
	 */
	public static void sendNicknameList(long infoId, String selectExt) {
		DataStore.openOutput("reqNicknameList");
		if (selectExt == null) {
			DataStore.writeByte("reqNicknameList", (byte) 0);
			DataStore.writeLong("reqNicknameList", infoId);
			DataStore.writeUTF("reqNicknameList", "");
		} else {
			DataStore.writeByte("reqNicknameList", (byte) 1);
			DataStore.writeLong("reqNicknameList", infoId);
			DataStore.writeUTF("reqNicknameList", selectExt);
		}
		byte[] bytes = DataStore.getOutputBytes("reqNicknameList");
		DataStore.closeOutput("reqNicknameList");
		PacketBuffer.addPacket((short) 4486, bytes);
	}

	static void setDetailTitle(String title) {
		detailTitle = title;
	}

	/**
	 * Builds the detail view from scratch: it removes the previous button groups and scroll panel,
	 * registers the buttons for detailType, positions them, and creates a scroll panel sized to
	 * the wrapped text. It must run after detailType is set, and for types 1 and 2 the rows at
	 * selectedGroup/selectedItem or selectedEntry must be loaded.
	 */
	static void showDetail(String detail, int flag) {
		rewardType = flag;
		nameRowHeight = FONT_H + 5;
		String[] receive = { "receivetitle", "receiveaward", "receivereturn", "receiveactivate" };
		String[] receiveExt = { "", "", "", "" };
		short[] receiveAreaId = { -1, -1, 2547, -1 }; // no pictures but Return's: each button drawn as its text (the array was empty)
		ItemGroups.removeGroup(receiveReturn, true);
		ItemGroups.removeGroup(receiveCom, true);
		PanelManager.removePanel(panelName);
		// Buttons registered by type: 1 gets title and award, 2 gets activate, 3 gets title, and 0
		// gets none. Return is always added last.
		if (detailType == 1) {
			CommandBuffer.addCommandWithText(receive[0], 8, receiveAreaId[0], receiveAreaId[0], receiveExt[0], BUTTON_W);
			CommandBuffer.addCommandWithText(receive[1], 8, receiveAreaId[1], receiveAreaId[1], receiveExt[1], BUTTON_W_WIDE);
		} else if (detailType == 2) {
			CommandBuffer.addCommandWithText(receive[3], 8, receiveAreaId[3], receiveAreaId[3], receiveExt[3], BUTTON_W_WIDE);
		} else if (detailType == 3) {
			CommandBuffer.addCommandWithText(receive[0], 8, receiveAreaId[0], receiveAreaId[0], receiveExt[0], BUTTON_W);
		}
		CommandBuffer.addCommandWithText(receive[2], 8, receiveAreaId[2], receiveAreaId[2], receiveExt[2], BUTTON_W);
		if (ItemGroups.addGroup(receiveCom) == 0) {
			int y = TipDialog.panelY + 10 + ScriptResourceApi.getImageHeight(2933, 0) + nameRowHeight + 10;
			int w = SCREEN_W - 10 - TipDialog.panelX * 2;
			// Only type 1 places buttons in receiveCom. The title button appears when the row has
			// a note, and the award button only when it has a reward and flag is 2. Both y
			// positions move down by the wrapped title height, which grows by the subtitle's extra
			// lines when "(subtitle)" is too wide for one line.
			if (detailType == 1) {
				int titleh = TipDialog.getTextHeight(rollTitles[selectedGroup][selectedItem], w - 15);
				if (w - ScriptGraphics.getTextWidth("\n(" + rollSubtitles[selectedGroup][selectedItem] + ")") <= 0) {
					String str = "(" + rollSubtitles[selectedGroup][selectedItem] + ")";
					titleh = titleh + TipDialog.getTextHeight(str, w - 15) - FONT_H;
				}
				if (rollDetails[selectedGroup][selectedItem].equals("")) {
					rollDetails[selectedGroup][selectedItem] = "";
				}
				if (!rollNotes[selectedGroup][selectedItem].equals("")) {
					ItemGroups.addPositionedItem(receiveCom, receive[0],
							(short) (TipDialog.panelX + TipDialog.panelWidth - BUTTON_W - 5 - 12),
							(short) (y + 5 + FONT_H * 2 + titleh + (FONT_H - BTN_H) / 2));
				}
				if (!rollDetails[selectedGroup][selectedItem].equals("") && flag == 2) {
					ItemGroups.addPositionedItem(receiveCom, receive[1],
							(short) (TipDialog.panelX + TipDialog.panelWidth - BUTTON_W_WIDE - 5 - BUTTON_W_WIDE / 2),
							(short) (titleh + (y + 5 + FONT_H * 4) + (FONT_H - BTN_H) / 2));
				}
			}
		}
		if (ItemGroups.addGroup(receiveReturn) == 0) {
			// For type 2 the activate button sits bottom-left; return always sits bottom-right.
			if (detailType == 2) {
				ItemGroups.addPositionedItem(receiveReturn, receive[3],
						(short) (TipDialog.panelX + 5),
						(short) (TipDialog.panelY + TipDialog.panelHeight - 4 - BTN_H));
			}
			ItemGroups.addPositionedItem(receiveReturn, receive[2],
					(short) (TipDialog.panelX + TipDialog.panelWidth - BUTTON_W - 5),
					(short) (TipDialog.panelY + TipDialog.panelHeight - 4 - BTN_H));
		}
		int y = TipDialog.panelY + 10 + ScriptResourceApi.getImageHeight(2933, 0) + nameRowHeight;
		int h = TipDialog.panelY + TipDialog.panelHeight - 2 - BTN_H - 20 - y;
		detailText = detail;

		short[] dis = { (short) (TipDialog.panelX + 5), (short) (y + 5),
				(short) (ScriptUtil.getScreenWidth() - 10 - TipDialog.panelX * 2), (short) h };
		PanelManager.addPanel(panelName, dis);
		int detailTextH = TipDialog.getTextHeight(detail, dis[2] - 10);
		// The panel's scroll range is the wrapped height of the full detail text at the panel's
		// inner width (width minus 10).
		PanelManager.setRange(panelName, dis[2], detailTextH);
		// Starting focus: for type 1 the last receiveCom button when any exists, otherwise return;
		// for type 2 the activate button (index 0); for all other types the last return-group
		// item.
		if (detailType == 1) {
			detailFocus = 1;
			if (rollNotes[selectedGroup][selectedItem].equals("")
					&& (rollDetails[selectedGroup][selectedItem].equals("") || rewardType != 2)) {
				detailFocus = 2;
			} else {
				ItemGroups.setSelectedIndex(receiveCom, ItemGroups.getItemCount(receiveCom) - 1);
			}
		} else if (detailType == 2) {
			ItemGroups.setSelectedIndex(receiveReturn, 0);
			detailFocus = 2;
		} else {
			ItemGroups.setSelectedIndex(receiveReturn, ItemGroups.getItemCount(receiveReturn) - 1);
			detailFocus = 2;
		}
		redrawPending = true;
	}

	/**
	 * Draws the popup frame with the given title sprite, then the body panel beneath it, filling
	 * the rest of PANEL_H.
	 */
	static void drawPanelFrame(short titleSprite) {
		TipDialog.drawCenteredFrame(PANEL_X, PANEL_Y, 9, PANEL_W, titleSprite, false);
		TipDialog.drawPanel(4, PANEL_X, PANEL_Y + TipDialog.getFrameHeight(9), PANEL_W,
				PANEL_H - TipDialog.getFrameHeight(9));
	}

	static void setWaitingDetail(boolean flag) {
		waitingDetail = flag;
	}

	/**
	 * Body of packet 4490: a one-byte count followed by each id as a long.
	 */
	public static void sendActivationGold(long[] groupIds) {
		DataStore.openOutput("reqActivationUseGold");
		DataStore.writeByte("reqActivationUseGold", (byte) groupIds.length);
		for (int i = 0; i < groupIds.length; i++) {
			DataStore.writeLong("reqActivationUseGold", groupIds[i]);
		}
		byte[] bytes = DataStore.getOutputBytes("reqActivationUseGold");
		DataStore.closeOutput("reqActivationUseGold");
		PacketBuffer.addPacket((short) 4490, bytes);
	}

	public static void setScreenState(int value) {
		screenState = value;
	}

	/**
	 * Body of packet 4488: one long title id. updateTitleList sends -1 from its cancel button.
	 */
	public static void sendActivationNickname(long groupId) {
		DataStore.openOutput("activationNickname");
		DataStore.writeLong("activationNickname", groupId);
		byte[] bytes = DataStore.getOutputBytes("activationNickname");
		DataStore.closeOutput("activationNickname");
		PacketBuffer.addPacket((short) 4488, bytes);
	}

	/**
	 * Draws a title centred in the band above a quarter of the tip panel's height, then a body
	 * panel covering the remaining three quarters.
	 */
	static void drawTitle(String title) {
		TipDialog.drawCenteredText(TipDialog.panelX,
				TipDialog.panelY + (TipDialog.panelHeight / 4 + TipDialog.getFrameHeight(9)) / 2,
				9, TipDialog.panelWidth, title, false);
		TipDialog.drawPanel(4, TipDialog.panelX,
				TipDialog.panelY + TipDialog.getFrameHeight(9)
						+ (TipDialog.panelHeight / 4 + TipDialog.getFrameHeight(9)) / 2,
				TipDialog.panelWidth, TipDialog.panelHeight * 3 / 4 - TipDialog.getFrameHeight(9));
	}

	public static void setForceFlag(boolean flag) {
		forceFlag = flag;
	}

	static boolean isWaitingDetail() {
		return waitingDetail;
	}

	/**
	 * Per-frame update. It returns -1 while the screen stays open, passes non-zero codes up from
	 * sub-screens, and returns 0 when the other-player list or title list closes. A visible
	 * TipDialog takes all input first, so no sub-screen updates while a tip is open.
	 */
	public static int update() {
		if (TipDialog.visible) {
			if (TipDialog.processTip() >= 0) {
				TipDialog.visible = false;
				// When the closed tip was covering a pending detail request, the request is sent
				// again now, under a new waiting tip.
				if (isWaitingDetail()) {
					setWaitingDetail(false);
					TipDialog.showTipAndActivate(TextLoader.getText(2053, "", (String[][]) null));
					sendAchievementCont((byte) selectedGroup, rollIds[selectedGroup][selectedItem],
							(short) selectedItem);
				}
			}
		} else if (screenState == STATE_1) {
			// A closed list leaves to scene 42 for the own list (listKind 0), or to scene 6 after
			// resetting battle menus for listKind 2. listKind 1 returns 0 so that the caller
			// leaves.
			if (updateList() == 0) {
				if (getListKind() == 0) {
					RoleManager.init();
					SceneManager.setScene(42);
				} else {
					if (getListKind() == 1) {
						return 0;
					}
					if (getListKind() == 2) {
						BattleLauncher.resetMenus();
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
						BattleLauncher.resetMenus();
						SceneManager.setScene(6);
					} else if (getListKind() == 3) {
						BattleLauncher.resetMenus();
						SceneManager.setScene(6);
					}
				}
			}
		} else if (screenState == STATE_2) {
			// Closing the detail view returns to the title list for title details (type 2) and to
			// the achievement list otherwise.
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
			// Gold confirmation: choice 0 pays for all rows (callMode 1) or for the selected row
			// (callMode 0), and handleCallReturn takes the reply. Choice 1 returns to the cooldown
			// list.
			final int choice = TipDialog.processTip();
			if (choice == 0) {
				if (callMode == 1) {
					TipDialog.showTipAndActivate(TextLoader.getText(2054, "", (String[][]) null));
					sendActivationGold(callIds);
				} else if (callMode == 0) {
					TipDialog.showTipAndActivate(TextLoader.getText(2047, "",
							new String[][] { { "", callNames[ItemGroups.getSelectedIndex(callCoolCom)] } }));
					sendActivationGold(new long[] { callIds[ItemGroups.getSelectedIndex(callCoolCom)] });
				}
			} else if (choice == 1) {
				screenState = STATE_3;
			}
		} else if (screenState == STATE_6) {
			// Title activation confirmation: choice 0 goes back to the detail view, and choice 1
			// sends the activation with callStatus 2.
			final int choice = TipDialog.processTip();
			if (choice == 0) {
				screenState = STATE_2;
			} else if (choice == 1) {
				TipDialog.showTipAndActivate(TextLoader.getText(2034, "", (String[][]) null));
				setCallStatus(2);
				sendActivationNickname(groupIds[selectedEntry]);
			}
		} else {
			int result;
			if (screenState == STATE_7) {
				result = updateDialog();
				// Sub-updates return -1 while still open, which is passed straight up; 0 closes
				// the state.
				if (result != 0) {
					return result;
				}
				screenState = STATE_2;
			} else if (screenState == STATE_8) {
				result = BattleScreen.pollIlluChoice();
				if (result != 0) {
					return result;
				}
				screenState = CODE_ZERO;
			} else if (screenState == STATE_10) {
				result = updatePopup();
				if (result != 0) {
					return result;
				}
				// When the popup closes, the previous scene is restored. Scenes 4 and 71 go to
				// scene 6 with reset menus, scene 9 re-enters the current map and scene 13 reopens
				// its page. Afterwards lastScene becomes the page stored by setNextPage.
				if (SceneManager.getLastScene() == 4) {
					BattleLauncher.resetMenus();
					SceneManager.setScene(6);
				} else if (SceneManager.getLastScene() == 71) {
					BattleLauncher.resetMenus();
					SceneManager.setScene(6);
				} else if (SceneManager.getLastScene() == 9) {
					WorldMapScene.enterMap(WorldMapScene.getCurrentMapId());
					SceneManager.setScene(9);
				} else if (SceneManager.getLastScene() == 13) {
					PageConsts.open();
					SceneManager.setScene(13);
				} else {
					SceneManager.setScene(SceneManager.getLastScene());
				}
				SceneManager.setLastScene(getNextPage());
			} else if (screenState == STATE_11) {
				// Relive/activation confirmation from resultState: both choices return to the
				// list, and only choice 0 sends packet 4491.
				final int choice = TipDialog.processTip();
				if (choice == 0) {
					screenState = STATE_1;
					TipDialog.showTipAndActivate(TextLoader.getText(2055, "", (String[][]) null));
					sendActivationRequest();
				} else if (choice == 1) {
					screenState = STATE_1;
				}
			}
		}
		return -1;
	}

	/**
	 * Entry point that opens a sub-screen. The screen height is read again first because the
	 * layout uses it. Values other than 0 and 1 change only mode.
	 */
	public static void setMode(int value) {
		mode = value;
		screenH = ScriptUtil.getScreenHeight();

		if (value == 0) {
			screenState = STATE_1;
			initList();
		} else if (value == 1) {
			screenState = CODE_ZERO;
			openTitleList();
		}
		TipDialog.setTipVisible(false);
	}

	/**
	 * Reads one byte count and then, per entry, a long id, a byte level and a UTF name. A zero or
	 * negative count stores the count but leaves the previous arrays and sendPending untouched.
	 */
	public static void loadPending(String name) {
		byte count = DataStore.readByte(name);
		pendingCount = count;
		if (count > 0) {
			sendPending = true;
			pendingIds = new long[count];
			pendingLevels = new byte[count];
			pendingNames = new String[count];
			for (int i = 0; i < count; ++i) {
				pendingIds[i] = DataStore.readLong(name);
				pendingLevels[i] = DataStore.readByte(name);
				pendingNames[i] = DataStore.readUTF(name);
			}
		}
	}

	/**
	 * Per-frame draw. The background comes first, then the list layer behind overlay states, a
	 * one-time dim fill, the arrival sprite, the current state's own drawing and finally any
	 * visible TipDialog on top.
	 */
	public static void draw() {
		BattleScreen.drawBackground();
		if (getListKind() == 0) {
			// In mode 0 the list is drawn here as the backdrop for overlay states; STATE_1 draws
			// it below, and STATE_10 replaces it with the popup.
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
			// && binds tighter than ||, so the flag clears in STATE_1 in any mode, or in CODE_ZERO
			// only with mode 0. In other states the dim fill repeats every frame.
			if (screenState == STATE_1 || screenState == CODE_ZERO && mode == 0) {
				redrawPending = false;
			}
			BattleScreen.fillRect(BattleScreen.colorTable[BattleScreen.getBgmState()][0],
					BattleScreen.colorTable[BattleScreen.getBgmState()][1], 0, 0,
					ScriptUtil.getScreenWidth(), ScriptUtil.getScreenHeight());
		}
		// moveTip also calls closeTip, so this is where the popup opens once the sprite has
		// loaded.
		if (isDetailShown()) {
			ScriptGraphics.drawImage(spriteImage, 0, 0, 0, 0);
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
			TipDialog.paint();
		} else if (screenState == STATE_6) {
			TipDialog.paint();
		} else if (screenState == STATE_7) {
			drawCountdownDialog();
		} else if (screenState == STATE_8) {
			BattleScreen.drawIlluPanel();
		} else if (screenState == STATE_10) {
			if (pendingFlash) {
				pendingFlash = false;
				BattleScreen.fillRect(1714690, 80, 0, 0, ScriptUtil.getScreenWidth(), ScriptUtil.getScreenHeight());
			}
			drawPopup();
		} else if (screenState == STATE_11) {
			TipDialog.paint();
		}

		if (TipDialog.visible) {
			TipDialog.paint();
		}
	}

	public static void setStateCode(int value) {
		screenState = value;
	}

	/**
	 * Reply for one rank tab. Format: boolean own list, boolean force flag, short total, short
	 * done, byte rank (1 to 4, stored 0-based), short size, then per row a long id, byte flag, UTF
	 * name, long cur and long max. The force flag is applied only for the own list.
	 */
	public static void loadRollGroups(String name) {
		boolean isRollGroup = DataStore.readBoolean(name);
		boolean flagB = DataStore.readBoolean(name);
		if (isRollGroup) {
			pendingDetail = flagB;
			setForceFlag(pendingDetail);
		}
		short total = DataStore.readShort(name);
		short done = DataStore.readShort(name);
		int rank = DataStore.readByte(name) - 1;
		short size = DataStore.readShort(name);
		long[] ids = new long[size];
		byte[] flags = new byte[size];
		String[] names = new String[size];
		long[] curs = new long[size];
		long[] maxs = new long[size];
		for (int i = 0; i < size; ++i) {
			ids[i] = DataStore.readLong(name);
			flags[i] = DataStore.readByte(name);
			names[i] = DataStore.readUTF(name);
			curs[i] = DataStore.readLong(name);
			maxs[i] = DataStore.readLong(name);
		}
		hasRollGroups = isRollGroup;
		boolean newTable;
		if (isRollGroup) {
			// The outer tables are created on the first reply with one slot per rank, and the
			// other ranks' slots stay null until their replies arrive.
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
			// A first reply or a size change reallocates the rank's nine arrays and fills them by
			// position. Any titles, subtitles, details and notes from earlier detail replies for
			// that rank are lost.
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
				// With an unchanged size, rows are merged by id instead. For example, cached ids
				// {5,6} and a reply {6,7} update row 6, leave row 5 as it was and drop 7.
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
		// Clears bits in rollMask using a fixed mask for each rank. getRollDone only makes its
		// one-shot request while rollMask is zero.
		if (rank == 0) {
			rollMask &= 0x111;
		} else if (rank == 1) {
			rollMask &= 0x1011;
		} else if (rank == 2) {
			rollMask &= 0x1101;
		} else if (rank == 3) {
			rollMask &= 0x1110;
		}
		openedFlags[rank] = false; // the rank's list has come: its wait (updateList's, shown while the flag is set) closes
		TipDialog.setTipVisible(false);
		// Rows are rebuilt for selectedGroup, the tab on screen, which is not necessarily the rank
		// that just arrived.
		refreshList();
	}

	public static void setEState(int value) {
		eState = value;
	}

	/**
	 * Reply to sendAchievementCont. Format: byte result, long id, byte sort (1-based, stored
	 * 0-based), then on success a byte flag, long cur, long max, UTF title, UTF subtitle, an
	 * unused long, UTF note and UTF reward. Failure only shows text 1406.
	 */
	public static void handleAchieveCont(String name) {
		byte resultCode = DataStore.readByte(name);
		long achieveId = DataStore.readLong(name);
		byte sort = (byte) (DataStore.readByte(name) - 1);
		if (resultCode == 0) {
			byte flag = DataStore.readByte(name);
			long current = DataStore.readLong(name);
			long max = DataStore.readLong(name);
			String titleStr = DataStore.readUTF(name);
			String content = DataStore.readUTF(name);
			DataStore.readLong(name);
			String noteName = DataStore.readUTF(name);
			String rewardName = DataStore.readUTF(name);
			// Every row in the sort's table with a matching, non-negative id takes the reply's
			// values. This is the only place that fills titles, subtitles, details and notes.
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
			TipDialog.setTipVisible(false);
			screenState = STATE_2;
			BattleScreen.fillRect(1714690, 80, 0, 0, ScriptUtil.getScreenWidth(), ScriptUtil.getScreenHeight());

			// The flag chooses the layout: 0 shows progress only (type 0); 2 adds the note and
			// reward lines (type 1); 3 adds the note line (type 1). Any other flag switches to
			// STATE_2 without rebuilding the detail view. The flag passed as rewardType comes from
			// selectedGroup's table, so the award button needs flag 2 there.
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
						+ TextLoader.getText(1780, "", (String[][]) null) + ":"
						+ rollNotes[sort][selectedItem]
						+ "\n" + TextLoader.getText(2035, "", (String[][]) null)
						+ rollDetails[sort][selectedItem], rollFlags[selectedGroup][selectedItem]);
			} else if (rollFlags[sort][selectedItem] == 3) {
				setDetailType(1);
				showDetail(rollTitles[sort][selectedItem] + "\n("
						+ rollSubtitles[sort][selectedItem] + ")\n(" + rollCur[sort][selectedItem] + "/"
						+ rollMax[sort][selectedItem] + ")"
						+ TextLoader.getText(1780, "", (String[][]) null) + ":"
						+ rollNotes[sort][selectedItem], rollFlags[selectedGroup][selectedItem]);
			}
		} else {
			TipDialog.showTip(TextLoader.getText(1406, "", (String[][]) null));
		}
	}

	public static boolean isForceFlag() {
		return forceFlag;
	}

	/**
	 * Builds the achievement-list layout and tab bar. Clearing the cached ids and names of the
	 * active kind makes each tab request fresh data when it is first shown.
	 */
	static void initList() {
		int defaultTab = 0;
		if (listKind == 1) {
			otherNames = null;
			otherIds = null;
		} else {
			rollNames = null;
			rollIds = null;
		}
		short[][] areas = { { -1, -1 }, { -1, -1 }, { -1, -1 }, { -1, -1 } }; // the four tabs (openedFlags): no picture (the table was empty)
		final short[] sizes = new short[]{(short) TipDialog.panelWidth, (short) TipDialog.panelHeight};
		final short comW = sizes[0];
		final short comH = sizes[1];
		// The panel is the TipDialog panel centred on screen. innerRect is inset 10 on each side,
		// starts below a header of FONT_H+15 and leaves 35 pixels underneath for the buttons. With
		// a 220x260 panel and FONT_H 16, innerRect is 200 wide and 260-16-5-10-35 = 194 high.
		panelRect = new short[] {
				(short) ((SCREEN_W - comW) / 2),
				(short) ((screenH - comH) / 2), comW, comH };

		innerRect = new short[] { (short) (panelRect[0] + 10),
				(short) (panelRect[1] + FONT_H + 5 + 10),
				(short) (panelRect[2] - 20),
				(short) (panelRect[3] - FONT_H - 5 - 10 - 35) };

		TabBar.removeTab(lableTitle);
		TabBar.addTab(lableTitle, innerRect);
		for (int i = 0; i < areas.length; ++i) {
			TabBar.addItem(lableTitle, areas[i], null);
		}
		// Close sits at the right under the inner area and relive at the left. updateList
		// hit-tests both rectangles and drawList draws them.
		closeRect = new short[] {
				(short) (innerRect[0] + innerRect[2] - BUTTON_W - 2),
				(short) (innerRect[1] + innerRect[3] + 3),
				(short) BUTTON_W, (short) BTN_H };
		reliveRect = new short[] {
				(short) (innerRect[0] + 5),
				(short) (innerRect[1] + innerRect[3] + 3),
				(short) BUTTON_W_WIDE, (short) BTN_H };
		int listY = innerRect[1] + TipDialog.getFrameHeight(4) + 5;
		short[] rect = {};
		ListManager.addList(listComName, rect);
		// -1 makes the first updateList see a tab change, so the chosen tab is loaded or requested
		// right away.
		selectedGroup = -1;
		actionMode = 0;

		if (listKind == KIND_ZERO) {
			if (rankLevels != null) {
				// Scans pending levels until the first one that differs from the first. The own
				// list then opens on tab rankLevels[0]-1 when that level is 1 to 4, otherwise on
				// tab 0.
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
				TabBar.setSelectedIndex(lableTitle,
						rankLevels[0] > 0 && rankLevels[0] <= 4 ? rankLevels[0] - 1 : defaultTab);
			} else {
				TabBar.setSelectedIndex(lableTitle, 0);
			}
		} else {
			TabBar.setSelectedIndex(lableTitle, 0);
		}

		TipDialog.updateLayout();
	}

	public static void setSelectedIndex(int value) {
		selectedIndex = value;
	}

	/**
	 * Title-list reply. Format: boolean own list, short total, long current title id, UTF current
	 * title name, short count, then per title a long id, byte level, UTF name, UTF sub, UTF note,
	 * UTF text, boolean done and long end time. The arrays are stored by reference in the own or
	 * the other family, and the list rows are then rebuilt.
	 */
	public static void loadOtherGroups(String name) {
		boolean isOwnList = DataStore.readBoolean(name);
		short total = DataStore.readShort(name);
		long keyId = DataStore.readLong(name);
		String keyNameStr = DataStore.readUTF(name);
		short count = DataStore.readShort(name);
		long[] ids = new long[count];
		String[] names = new String[count];
		byte[] levels = new byte[count];
		String[] subs = new String[count];
		String[] notes = new String[count];
		String[] texts = new String[count];
		long[] endTimes = new long[count];
		boolean[] done = new boolean[count];

		for (int i = 0; i < count; ++i) {
			ids[i] = DataStore.readLong(name);
			levels[i] = DataStore.readByte(name);
			names[i] = DataStore.readUTF(name);
			subs[i] = DataStore.readUTF(name);
			notes[i] = DataStore.readUTF(name);
			texts[i] = DataStore.readUTF(name);
			done[i] = DataStore.readBoolean(name);
			endTimes[i] = DataStore.readLong(name);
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

	/**
	 * Per-frame input for the achievement list. It returns -1 until a confirm arrives, either from
	 * the press delay (state 2) or from a row or button this frame. Then it returns the result of
	 * resultState for the own list or resultStateOther for another player's list.
	 */
	static int updateList() {
		boolean clicked;
		final int actType = TipDialog.getPressDelayState();

		if (actType == 0) {
			final int oldTab = selectedGroup;

			// The tab bar is read first so that a tab change in this frame is handled below,
			// before the list input.
			TabBar.handleInput(lableTitle, 3);
			selectedGroup = TabBar.getSelectedIndex(lableTitle);

			// A tap on the close rectangle focuses close. For the own list, a tap on the relive
			// rectangle focuses relive instead. Both start the press delay, so the confirm follows
			// on a later frame.
			if (ScriptSystem.applyFlagsInverted(1, closeRect[0], closeRect[1], closeRect[2], closeRect[3])) {
				actionMode = 5;
				ScriptSystem.resetCounters();
				TipDialog.startPressDelay();
			} else if (listKind == 0
					&& ScriptSystem.applyFlagsInverted(1, reliveRect[0], reliveRect[1], reliveRect[2], reliveRect[3])) {
				actionMode = 4;
				ScriptSystem.resetCounters();
				TipDialog.startPressDelay();
			}

			// State flag 262144, or a press delay already at state 1, sends focus to close (else
			// branch). State flag 131072 on the own list sends focus to relive.
			if (!ScriptSystem.hasState(262144) && TipDialog.getPressDelayState() != 1) {
				if (listKind == 0 && ScriptSystem.hasState(131072)) {
					actionMode = 4;
					TipDialog.startPressDelay();
					ScriptSystem.resetCounters();
					clicked = false;
				} else {
					// While a button has focus: state flag 1 moves off the buttons (relive to the
					// rows when any exist, close to relive or to the rows), state flag 2 moves
					// relive to close, and state flag 65536 confirms the focused button.
					if (actionMode != 0) {
						if (ScriptSystem.hasState(1)) {
							if (actionMode == 4 && ListManager.getItemCount(listComName) != 0) {
								actionMode = 0;
							} else if (actionMode == 5) {
								if (listKind == 0) {
									actionMode = 4;
								} else {
									actionMode = 0;
								}
							}
							ScriptSystem.resetCounters();
							clicked = false;
						} else if (ScriptSystem.hasState(2)) {
							if (listKind == 0 && actionMode == 4) {
								actionMode++;
							}
							ScriptSystem.resetCounters();
							clicked = false;
						} else if (ScriptSystem.hasState(65536)) {
							clicked = true;
							ScriptSystem.resetCounters();
						} else {
							clicked = false;
						}
					} else {
						clicked = false;
					}

					// On a tab change, cached rows are shown at once. Otherwise the rows are
					// cleared, the tab is marked as waiting, and its list is requested with the
					// 1-based tab number (another player's list also sends ClanManaFlow's id and
					// name).
					if (oldTab != selectedGroup) {
						if (selectedGroup == -1) {
							selectedGroup = 0;
						}
						if (listKind == 1 ? otherNames != null && otherNames[selectedGroup] != null
								: rollNames != null && rollNames[selectedGroup] != null) {
							refreshList();
						} else {
							ListManager.clearItems(listComName);
							openedFlags[selectedGroup] = true;
							if (listKind == 1) {
								sendAchievementList((byte) (selectedGroup + 1), ClanManaFlow.inviteId,
										ClanManaFlow.currentName);
							} else {
								sendAchievementList((byte) (selectedGroup + 1), -100L, null);
							}
						}
					}
					focusRow = ListManager.updateInput(listComName, 3);
					selectedItem = ListManager.getCursor(listComName);

					// List codes: 10000 or more confirms a row and focuses the list; the item
					// count means moving past the last row, so focus goes to relive or close; -100
					// or less encodes a row as -value-100 and focuses the list.
					if (ListManager.getItemCount(listComName) != 0) {
						if (focusRow >= 10000) {
							focusRow -= 10000;
							actionMode = 0;
							clicked = true;
						} else if (focusRow == ListManager.getItemCount(listComName)) {
							focusRow = ListManager.getItemCount(listComName) - 1;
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
				TipDialog.startPressDelay();
				ScriptSystem.resetCounters();
				clicked = false;
			}
		} else {
			clicked = false;
		}
		if (selectedGroup == -1) {
			selectedGroup = 0;
		}
		// While the tab's data is still on its way, a blocking wait tip is shown every frame.
		// loadRollGroups clears the flag when the reply arrives.
		if (openedFlags[selectedGroup]) {
			TipDialog.showTipAndActivate("");
		}
		return actType != 2 && !clicked ? -1 : listKind == 1 ? resultStateOther() : resultState();
	}

	public static void setPendingCode(int value) {
		pendingCode = value;
	}

	/**
	 * Cooldown reply. Format: byte code, UTF message, and for code -2 a byte size followed per row
	 * by a long id, UTF name, long remaining time and long cost. callTotalCost is the sum of the
	 * costs, so costs 30 and 50 give 80 for the pay-all button.
	 */
	public static void loadCallCool(String name) {
		callTotalCost = 0L;
		TipDialog.setTipVisible(false);
		byte code = DataStore.readByte(name);
		String message = DataStore.readUTF(name);
		if (code == CODE_CALL_LIST) {
			long now = SceneManager.getTimeMillis();
			byte size = DataStore.readByte(name);
			long[] ids = new long[size];
			long[] endTimes = new long[size];
			callEndTimes = new long[size];
			String[] names = new String[size];
			callCosts = new long[size];
			callIds = new long[size];
			for (int i = 0; i < size; i++) {
				ids[i] = DataStore.readLong(name);
				names[i] = DataStore.readUTF(name);
				endTimes[i] = DataStore.readLong(name);
				// the server sends a duration, kept as an absolute end time
				endTimes[i] += now;
				callCosts[i] = DataStore.readLong(name);
				callTotalCost += callCosts[i];
			}

			callEndTimes = endTimes;
			callNames = names;
			callIds = ids;
			callCount = size;
			screenState = STATE_3;
			startCallCool();
		} else if (code == 0) {
			// Code 0 picks its message from callStatus: 0 shows text 2064 and returns to the title
			// list, 1 shows text 2065. callStatus 2 shows nothing.
			if (callStatus == 0) {
				TipDialog.showTip(TextLoader.getText(2064, "", (String[][]) null));
				screenState = CODE_ZERO;
			} else if (callStatus == 1) {
				TipDialog.showTip(TextLoader.getText(2065, "", (String[][]) null));
			}
		} else {
			// Any other code shows the server's message, and -3 also returns to the title list.
			TipDialog.showTip(message);
			if (code == -3) {
				screenState = CODE_ZERO;
			}
		}
	}

	/**
	 * Acts on the own list's confirmed focus. Rows request their detail under a waiting tip, and
	 * handleAchieveCont then opens the detail view. Relive opens the STATE_11 confirmation, whose
	 * text depends on the force flag, with the second choice preselected. Close returns 0.
	 */
	static int resultState() {
		if (actionMode == 0) {
			TipDialog.showTipAndActivate(TextLoader.getText(2056, "", (String[][]) null));
			sendAchievementCont((byte) selectedGroup, rollIds[selectedGroup][selectedItem],
					(short) selectedItem);
		} else if (actionMode == 4) {
			String str = isForceFlag()
					? TextLoader.getText(2057, "", (String[][]) null)
					: TextLoader.getText(2058, "", (String[][]) null);
			screenState = STATE_11;
			TipDialog.showTipWithType(str, 0);
			ItemGroups.setSelectedIndex(TipDialog.listName, 1);
			redrawPending = true;
		} else if (actionMode == 5) {
			return 0;
		}
		return -1;
	}

	static void setDetailType(int type) {
		detailType = type;
	}

	/**
	 * Reply to the gold payment: byte result and a UTF message shown as a tip. On success, pay-all
	 * reopens the title list, while a single payment goes on to activate that row's title. Failure
	 * returns to the cooldown list.
	 */
	public static void handleCallReturn(String name) {
		TipDialog.setTipVisible(false);
		byte resultCode = DataStore.readByte(name);
		TipDialog.showTip(DataStore.readUTF(name));

		if (resultCode == 0) {
			if (callMode == 1) {
				screenState = CODE_ZERO;
				openTitleList();
			} else if (callMode == 0) {
				// The row is read from callCoolCom's current selection, so the selection must not
				// change between the payment and this reply.
				TipDialog.showTipAndActivate(TextLoader.getText(2052, "",
						new String[][] { { "", callNames[ItemGroups.getSelectedIndex(callCoolCom)] } }));
				sendActivationNickname(callIds[ItemGroups.getSelectedIndex(callCoolCom)]);
			}
		} else {
			screenState = STATE_3;
		}
	}

	static int resultStateOther() {
		// Another player's rows cannot be opened: only a confirm on close (actionMode 5) returns
		// 0.
		return actionMode == 0 || actionMode != 5 ? -1 : 0;
	}

	static void setCallStatus(int value) {
		callStatus = value;
	}

	/**
	 * Use reply: byte result, UTF message, boolean flag. Result 1 silently updates the force flag;
	 * anything else shows the message.
	 */
	public static void handleUseReply(String name) {
		TipDialog.setTipVisible(false);

		byte result = DataStore.readByte(name);
		String resultStr = DataStore.readUTF(name);
		boolean flag = DataStore.readBoolean(name);
		if (result == 1) {
			setForceFlag(flag);
		} else {
			TipDialog.showTip(resultStr);
		}
	}

	/**
	 * Draws the achievement list: panels, tab bar, a header with done/total (or text 53 when the
	 * total is 0), the visible rows and the two buttons. The rows and buttons are drawn only once
	 * a tab is selected.
	 */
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
		final int titleH = ScriptResourceApi.getImageHeight(1876, 0);

		TipDialog.resetClip();
		TipDialog.drawPanel(1, panelRect[0], panelRect[1], panelRect[2], panelRect[3]);
		TipDialog.drawPanel(6, innerRect[0], panelRect[1] + 6, innerRect[2],
				innerRect[1] - panelRect[1] + titleH - 3);
		TipDialog.drawPanel(6, innerRect[0], innerRect[1] + innerRect[3] - 3, innerRect[2], BTN_H + 9);
		TipDialog.resetClip();

		TabBar.render(lableTitle);
		// The header reads "text 2029 + done/total"; a total of 0 shows text 53 instead of the
		// numbers.
		if (selectedGroup >= 0) {
			if (listKind == KIND_ONE) {
				if (otherTotal == 0) {
					TipDialog.drawTextAt(TextLoader.getText(2029, "", (String[][]) null)
							+ TextLoader.getText(53, "", (String[][]) null),
							panelRect[0] + 6 + (innerRect[1] - panelRect[1] + titleH - FONT_H) / 2,
							panelRect[1] + (innerRect[1] - panelRect[1] - FONT_H) / 2, 0, BattleScreen.paletteColors[0]);
				} else {
					TipDialog.drawTextAt(TextLoader.getText(2029, "", (String[][]) null)
							+ otherDone + "/" + otherTotal,
							panelRect[0] + 6 + (innerRect[1] - panelRect[1] + titleH - FONT_H) / 2,
							panelRect[1] + (innerRect[1] - panelRect[1] - FONT_H) / 2, 0, BattleScreen.paletteColors[0]);
				}
			} else if (rollTotal == 0) {
				TipDialog.drawTextAt(TextLoader.getText(2029, "", (String[][]) null)
						+ TextLoader.getText(53, "", (String[][]) null),
						panelRect[0] + 6 + (innerRect[1] - panelRect[1] + titleH - FONT_H) / 2,
						panelRect[1] + (innerRect[1] - panelRect[1] - FONT_H) / 2, 0, BattleScreen.paletteColors[0]);
			} else {
				TipDialog.drawTextAt(TextLoader.getText(2029, "", (String[][]) null)
						+ rollDone + "/" + rollTotal,
						panelRect[0] + 6 + (innerRect[1] - panelRect[1] + titleH - FONT_H) / 2,
						panelRect[1] + 6 + (innerRect[1] - panelRect[1] - ScriptGraphics.getLineHeight()) / 2, 0,
						BattleScreen.paletteColors[0]);
			}
		}
		final int listY = innerRect[1] + TipDialog.getFrameHeight(4) + 5;
		final int listW = innerRect[2] - 10;
		final int listX = innerRect[0] + 5;
		if (selectedGroup != -1) {
			// With no rows, the text shows whether the tab is still waiting (text 2059) or empty
			// (text 2060).
			if (ListManager.getItemCount(listComName) <= 0) {
				TipDialog.drawPanel(5, innerRect[0] + 5,
						innerRect[1] - ScriptGraphics.getLineHeight() + ScriptGraphics.getLineHeight() * 2 + 5,
						innerRect[2] - 10, innerRect[3] - titleH - 10);

				if (selectedGroup >= 0) {
					TipDialog.drawTextOutlined(openedFlags[selectedGroup]
							? TextLoader.getText(2059, "", (String[][]) null)
							: TextLoader.getText(2060, "", (String[][]) null),
							innerRect[0] + 5,
							innerRect[1] - ScriptGraphics.getLineHeight() + ScriptGraphics.getLineHeight() * 2 + 5 + 5,
							BattleScreen.paletteColors[0], 0, 0);
				} else {
					TipDialog.drawTextOutlined(TextLoader.getText(2060, "", (String[][]) null),
							innerRect[0] + 5,
							innerRect[1] - ScriptGraphics.getLineHeight() + ScriptGraphics.getLineHeight() * 2 + 5 + 5,
							BattleScreen.paletteColors[0], 0, 0);
				}
			} else {
				ListManager.drawList(listComName, innerRect[0] + listW, listY, innerRect[3] - titleH - 10);
				int[] clip = ScriptGraphics.getClip();

				ScriptGraphics.setClip(innerRect[0] + 5, listY - 3, listW, innerRect[1] + innerRect[3] - listY - 8);
				final short scrollY = ListManager.getStats(listComName)[4];

				for (int i = 0; i < ListManager.getItemCount(listComName); ++i) {
					boolean focus = actionMode == 0 && ListManager.getCursor(listComName) == i;
					if (selectedGroup == -1) {
						selectedGroup = 0;
					}
					int iY = ListManager.itemOffset(listComName, i);
					// Same visibility test as the popup, with rowOffset as the row height.
					if (rowOffset + iY - scrollY > 0
							&& iY - scrollY <= innerRect[1] + innerRect[3] - listY - 10) {
						TipDialog.drawPanel(5, listX, listY + iY - scrollY, listW - 10, rowOffset);
						// For the own list, rows are drawn only once the current tab's name, flag
						// and progress arrays exist.
						if (listKind != 0 || rollNames != null && rollFlags != null
								&& rollCur != null && rollCur[selectedGroup] != null
								&& rollNames[selectedGroup] != null && rollFlags[selectedGroup] != null) {
							drawRowDetail(i, listX, listY + iY - scrollY, listW - 10, rowOffset, focus);
						}
						if (focusRow == i && actionMode == 0) {
							TipDialog.drawPanel(3, listX - 2, listY + iY - 3 - scrollY, listW - 6, rowOffset + 6);
						}
					}
				}
				ScriptGraphics.setClip(clip[0], clip[1], clip[2], clip[3]);
			}

			if (listKind == KIND_ZERO) {
				// The relive button's picture depends on the force flag. Each button is
				// highlighted when actionMode points at it.
				TipDialog.drawCenteredFrame(reliveRect[0], reliveRect[1], 8, reliveRect[2],
						isForceFlag() ? 3778 : 3779, actionMode == 4);
			}
			TipDialog.drawCenteredFrame(closeRect[0], closeRect[1], 8, closeRect[2], 2547, actionMode == 5);
		}
	}

	public static void setListKind(int value) {
		listKind = value;
	}

	/**
	 * Rebuilds the achievement rows for selectedGroup at 40 pixels each. When rows exist, focus
	 * goes to the first row. An empty tab focuses close for another player's list and relive for
	 * the own list.
	 */
	static void refreshList() {
		rowOffset = 40;
		ListManager.clearItems(listComName);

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
			ListManager.appendItem(listComName, rowOffset);
		}

		if (size > 0) {
			actionMode = 0;
			ListManager.setCursor(listComName, 0);
		} else if (listKind == KIND_ONE) {
			actionMode = 5;
		} else {
			actionMode = 4;
		}
	}

	static void setLevelCode(int value) {
		levelCode = value;
	}

	/**
	 * Per-frame input for the detail view. It returns 0 when the view should close (update then
	 * goes to the list or the title list) and -1 otherwise. Title, award and activate actions are
	 * sent from here.
	 */
	static int updateDetail() {
		int result = 0;
		int actType = TipDialog.getPressDelayState();

		int y = TipDialog.panelY + 10 + ScriptResourceApi.getImageHeight(2933, 0) + nameRowHeight + 10;
		int w = SCREEN_W - 10 - TipDialog.panelX * 2;
		// When the wrapped text fits (textH < visibleH), focus moves straight between the button
		// zones. Otherwise the scroll panel (focus 0) sits between them.
		int textH = TipDialog.getTextHeight(detailText, w - 15);
		int visibleH = TipDialog.panelY + TipDialog.panelHeight - 2 - BTN_H - 10 - y;
		receiveSel = ItemGroups.getSelectedIndex(receiveCom);
		if (actType == 0) {
			if (detailFocus == 1 && detailType == 1 && ScriptSystem.hasState(2)
					&& receiveSel == ItemGroups.getItemCount(receiveCom) - 1) {
				ScriptSystem.resetCounters();
				if (textH < visibleH) {
					detailFocus = 2;
				} else {
					detailFocus = 0;
				}
			} else if (detailFocus == 1 && detailType == 1 && ScriptSystem.hasState(1) && receiveSel == 0) {
				ScriptSystem.resetCounters();
			} else if (detailFocus == 2 && detailType == 2 && ScriptSystem.hasState(1)
					&& ItemGroups.getSelectedIndex(receiveReturn) == 0) {
				ScriptSystem.resetCounters();
				if (textH < visibleH) {
					detailFocus = 2;
				} else {
					detailFocus = 0;
				}
			} else if (detailFocus == 2 && ScriptSystem.hasState(1)) {
				ScriptSystem.resetCounters();
				if ((ItemGroups.getSelectedIndex(receiveCom) >= 0)) {
					if (textH < visibleH) {
						detailFocus = 1;
					} else {
						detailFocus = 0;
					}
				}
			}
			// State flag 262144 jumps to the last return-group item; for title details, state flag
			// 131072 jumps to the activate button. Both start the press delay.
			if (ScriptSystem.hasState(262144)) {
				detailFocus = 2;
				TipDialog.startPressDelay();
				ItemGroups.setSelectedIndex(receiveReturn, ItemGroups.getItemCount(receiveReturn) - 1);
				ScriptSystem.resetCounters();
			} else if (detailType == 2 && ScriptSystem.hasState(131072)) {
				detailFocus = 2;
				TipDialog.startPressDelay();
				ItemGroups.setSelectedIndex(receiveReturn, 0);
				ScriptSystem.resetCounters();
			}
			// Both groups are polled with the same string protocol as the popup: "2" confirms, and
			// "1" means focus entered that group, which ends the frame.
			String returnResult = ItemGroups.moveSelection(receiveReturn, detailFocus == 2 ? 3 : 2);
			if (returnResult.endsWith("2")) {
				actType = 2;
			} else if (returnResult.endsWith("1")) {
				detailFocus = 2;
				return -1;
			}
			String receiveResult = ItemGroups.moveSelection(receiveCom, detailFocus == 1 ? 3 : 2);
			if (receiveResult.endsWith("2")) {
				actType = 2;
			} else if (receiveResult.endsWith("1")) {
				detailFocus = 1;
				return -1;
			}
			// headerH is the height of the text block above the title button row, computed the
			// same way as in showDetail. The panel test below compares against it to hand focus to
			// the buttons when the text is scrolled to that row.
			int headerH;
			if (detailType == 0) {
				headerH = TipDialog.getTextHeight(rollTitles[selectedGroup][selectedItem], w - 15);
			} else if (detailType == 1) {
				headerH = TipDialog.getTextHeight(rollTitles[selectedGroup][selectedItem], w - 15);
				if (w - ScriptGraphics.getTextWidth("\n(" + rollSubtitles[selectedGroup][selectedItem] + ")") <= 0) {
					headerH = headerH
							+ TipDialog.getTextHeight("(" + rollSubtitles[selectedGroup][selectedItem] + ")", w - 15)
							- FONT_H;
				}
			} else if (detailType == 2) {
				headerH = TipDialog.getTextHeight(groupNotes[selectedEntry], w - 15);
			} else {
				headerH = 0;
			}
			int panelResult = PanelManager.handlePanelInput(panelName, detailFocus == 0 ? 3 : 2);
			// Only a scrolling text panel can hand focus on. Panel result 1 or reaching the button
			// row moves to receiveCom for type 1, and panel result 2 or reaching the end moves to
			// the return group.
			if (textH >= visibleH) {
				if (detailFocus == 0 && detailType == 1
						&& (panelResult == 1 || PanelManager.getPanelRect(panelName)[7] == headerH
								+ (FONT_H * 4 + y) + 7 + (FONT_H - BTN_H) / 2)) {
					detailFocus = 1;
					if (panelResult == 1) {
						ScriptSystem.resetCounters();
					}
				} else if (detailFocus == 0
						&& (panelResult == 2
								|| PanelManager.getPanelRect(panelName)[3] >= PanelManager.getPanelRect(panelName)[7])) {
					detailFocus = 2;
					if (panelResult == 2) {
						ScriptSystem.resetCounters();
					}
				}
			}
		}
		// Every frame, the type-1 buttons are moved by the panel's scroll offset (element 5 of its
		// rect), so they scroll with the text they sit beside.
		if (detailType == 1) {
			int titleh = TipDialog.getTextHeight(rollTitles[selectedGroup][selectedItem], w - 15);
			if (w - ScriptGraphics.getTextWidth("\n(" + rollSubtitles[selectedGroup][selectedItem] + ")") <= 0) {
				String str = "(" + rollSubtitles[selectedGroup][selectedItem] + ")";
				titleh = titleh + TipDialog.getTextHeight(str, w - 15) - FONT_H;
			}
			String[] receive = { "receivetitle", "receiveaward", "receivereturn" }; // showDetail's keys
			short scrollY = PanelManager.getPanelRect(panelName)[5];
			if (!rollNotes[selectedGroup][selectedItem].equals("")) {
				ItemGroups.setItemPosition(receiveCom, receive[0],
						TipDialog.panelX + TipDialog.panelWidth - BUTTON_W - 5 - 12,
						FONT_H * 2 + y + titleh + 7 + (FONT_H - BTN_H) / 2 - scrollY);
			}
			if (!rollDetails[selectedGroup][selectedItem].equals("") && rewardType == 2) {
				ItemGroups.setItemPosition(receiveCom, receive[1],
						TipDialog.panelX + TipDialog.panelWidth - BUTTON_W - 5 - BUTTON_W_WIDE / 2,
						titleh + (y + FONT_H * 4) + 7 + (FONT_H - BTN_H) / 2 - scrollY);
			}
		}
		if (actType == 2) {
			// Confirms for achievement details depend on which buttons exist: with both note and
			// reward, index 0 opens the title list and index 1 requests the award; with only a
			// reward, index 0 requests the award; with only a note, index 0 opens the title list.
			// A confirm on the return group closes the view.
			if (detailType == 1 || detailType == 0) {
				if (!rollNotes[selectedGroup][selectedItem].equals("")
						&& !rollDetails[selectedGroup][selectedItem].equals("")) {
					if (detailFocus == 1) {
						if (ItemGroups.getSelectedIndex(receiveCom) == 0) {
							screenState = CODE_ZERO;
							openTitleList();
						} else if (ItemGroups.getSelectedIndex(receiveCom) == 1) {
							TipDialog.showTipAndActivate(TextLoader.getText(1929, "", (String[][]) null));
							AchieveTask.requestGainAward(rollIds[selectedGroup][selectedItem], null);
							AchieveTask.setRewardTarget(1);
						}
					} else if (detailFocus == 2) {
						return result;
					}
					redrawPending = true;
				} else if (rollNotes[selectedGroup][selectedItem].equals("")
						&& !rollDetails[selectedGroup][selectedItem].equals("")) {
					if (detailFocus == 1) {
						if (ItemGroups.getSelectedIndex(receiveCom) == 0) {
							TipDialog.showTipAndActivate(TextLoader.getText(1929, "", (String[][]) null));
							AchieveTask.requestGainAward(rollIds[selectedGroup][selectedItem], null);
							AchieveTask.setRewardTarget(1);
						}
					} else if (detailFocus == 2) {
						return result;
					}
					redrawPending = true;
				} else if (!rollNotes[selectedGroup][selectedItem].equals("")
						&& rollDetails[selectedGroup][selectedItem].equals("")) {
					if (detailFocus == 1) {
						if (ItemGroups.getSelectedIndex(receiveCom) == 0) {
							screenState = CODE_ZERO;
							openTitleList();
						}
					} else if (detailFocus == 2) {
						return result;
					}
				}
			}
			// Title details (type 2): return (index 1) closes the view and activate (index 0)
			// sends the activation with callStatus 0. For other types, any return-group confirm
			// closes the view.
			if (detailFocus == 2) {
				if (detailType != 2) {
					if (ItemGroups.getSelectedIndex(receiveReturn) == 0 && detailType == 1) {
						ScriptGraphics.setClip(0, 0, SCREEN_W, screenH);
					}
					return result;
				}
				if (ItemGroups.getSelectedIndex(receiveReturn) == 1) {
					return result;
				}
				if (ItemGroups.getSelectedIndex(receiveReturn) == 0) {
					TipDialog.showTipAndActivate(TextLoader.getText(2034, "", (String[][]) null));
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

	/**
	 * Whole seconds left for a cooldown row, rounded down by integer division and never below 0.
	 * An end time 5300 ms ahead gives 5.
	 */
	static long remainSeconds(int entryIndex) {
		long diff = (callEndTimes[entryIndex] - SceneManager.getTimeMillis()) / 1000L;
		return diff >= 0L ? diff : 0L;
	}

	/**
	 * Draws the detail view: a name bar, then the scrolling text panel for the current detailType,
	 * the scroll bar and both button groups. Text positions subtract the panel's scroll offset so
	 * the content scrolls inside the clip.
	 */
	static void drawDetail() {
		BattleScreen.showNoticeById((short) 2545);

		final int x = TipDialog.panelX + 5;
		final int y = TipDialog.panelY + 10 + ScriptResourceApi.getImageHeight(2933, 0) + nameRowHeight + 10;
		final int w = ScriptUtil.getScreenWidth() - 10 - TipDialog.panelX * 2;
		final int h = TipDialog.panelY + TipDialog.panelHeight - 4 - BTN_H - 5 - y;
		TipDialog.drawPanel(5, x, y - nameRowHeight - 6, w, nameRowHeight);
		TipDialog.drawCenteredText(x, y - 3, 10, w, "", false);
		// Title details colour the name by the title's level (1 to 4). Achievement details use the
		// tab's colour.
		if (detailType != 1 && detailType != 0) {
			if (detailType == 2) {
				TipDialog.drawTextAt(groupNames[selectedEntry],
						(w - ScriptGraphics.getTextWidth(groupNames[selectedEntry])) / 2 + x,
						y - nameRowHeight - 6 + (nameRowHeight - FONT_H) / 2, 0,
						rankColors[groupLevels[selectedEntry] - 1]);
			}
		} else {
			TipDialog.drawTextAt(rollNames[selectedGroup][selectedItem], x + 5,
					y - nameRowHeight - 6 + (nameRowHeight - FONT_H) / 2, 0, rankColors[selectedGroup]);
		}

		short scrollY = PanelManager.getPanelRect(panelName)[5];
		TipDialog.drawPanel(5, x, y, ScriptUtil.getScreenWidth() - 10 - TipDialog.panelX * 2, h);

		int iconH = ScriptResourceApi.getImageHeight(3551, 0);
		int iconW = ScriptResourceApi.getImageWidth(3551, 0);

		int clip[] = ScriptGraphics.getClip();
		ScriptGraphics.setClip(x, y, ScriptUtil.getScreenWidth() - 10 - TipDialog.panelX * 2, h);

		// Type 0 draws the title, "(subtitle)" and the "(cur/max)" progress, each centred when it
		// fits on one line and wrapped from the left when it does not, with icon 3551 beside the
		// progress line.
		if (detailType == 0) {
			String title = rollTitles[selectedGroup][selectedItem];
			int titleHeight = TipDialog.getTextHeight(title, w - 15);
			int g1Height = TipDialog.getTextHeight("(" + rollSubtitles[selectedGroup][selectedItem] + ")", w - 15);
			if (w - ScriptGraphics.getTextWidth(title) > 0) {
				TipDialog.drawTextAt(title, w / 2 + x - ScriptGraphics.getTextWidth(title) / 2, y + 5 - scrollY, 0,
						BattleScreen.paletteColors[0]);
			} else {
				TipDialog.drawShadowText(title, x + 5, y + 5 - scrollY, x + 5, y + 5, w - 15, h - 15,
						BattleScreen.paletteColors[0], 0);
			}
			if (w - ScriptGraphics.getTextWidth("(" + rollSubtitles[selectedGroup][selectedItem] + ")") > 0) {
				TipDialog.drawTextAt("(" + rollSubtitles[selectedGroup][selectedItem] + ")",
						(w - ScriptGraphics.getTextWidth("\n(" + rollSubtitles[selectedGroup][selectedItem] + ")")) / 2 + x,
						y + 5 - scrollY + titleHeight, 0, BattleScreen.paletteColors[0]);
			} else {
				TipDialog.drawShadowText(rollSubtitles[selectedGroup][selectedItem], x + 5,
						y + 5 - scrollY + titleHeight, x + 5, y + 5 + titleHeight, w - 15, h - 15,
						BattleScreen.paletteColors[0], 0);
			}
			TipDialog.drawTextAt("(" + rollCur[selectedGroup][selectedItem] + "/"
					+ rollMax[selectedGroup][selectedItem] + ")",
					(w - ScriptGraphics.getTextWidth("\n(" + rollCur[selectedGroup][selectedItem] + "/"
							+ rollMax[selectedGroup][selectedItem] + ")")) / 2 + x,
					y + 5 - scrollY + FONT_H + g1Height + titleHeight, 0, BattleScreen.paletteColors[0]);
			ScriptResourceApi.drawImage(3551, (w - iconW) / 2 + x,
					titleHeight + (g1Height + y) + 5 - scrollY + (FONT_H - iconH) / 2, 0);
		} else if (detailType == 1) {
			String title = rollTitles[selectedGroup][selectedItem];
			String g1 = "(" + rollSubtitles[selectedGroup][selectedItem] + ")";
			int titleHeight = TipDialog.getTextHeight(title, w - 15);

			if (w - ScriptGraphics.getTextWidth(title) > 0) {
				TipDialog.drawTextAt(title, w / 2 + x - ScriptGraphics.getTextWidth(title) / 2, y + 5 - scrollY, 0,
						BattleScreen.paletteColors[0]);
			} else {
				TipDialog.drawShadowText(title, x + 5, y + 5 - scrollY, x + 5, y + 5, w - 15, h - 15,
						BattleScreen.paletteColors[0], 0);
			}
			if (w - ScriptGraphics.getTextWidth(g1) > 0) {
				TipDialog.drawTextAt(g1,
						(w - ScriptGraphics.getTextWidth("\n(" + rollSubtitles[selectedGroup][selectedItem] + ")")) / 2 + x,
						y + 5 - scrollY + titleHeight, 0, BattleScreen.paletteColors[0]);
			} else {
				TipDialog.drawShadowText(g1, x + 5, y + 5 - scrollY + titleHeight, x + 5, y + 5, w - 15,
						h - 15, BattleScreen.paletteColors[0], 0);
				// A wrapped subtitle adds its extra lines to titleHeight, so the note and reward
				// lines below move down to match.
				titleHeight = titleHeight + TipDialog.getTextHeight(g1, w - 15) - FONT_H;
			}

			String noTitle = TextLoader.getText(2043, "", (String[][]) null);
			String titleLabel = TextLoader.getText(2032, "", (String[][]) null);

			String shownTitle;
			// An empty note shows text 2043 undecorated; any other note is drawn as "<note>" after
			// the label.
			if (rollNotes[selectedGroup][selectedItem].equals("")) {
				shownTitle = noTitle;
			} else {
				shownTitle = rollNotes[selectedGroup][selectedItem];
			}
			TipDialog.drawTextAt(titleLabel,
					(w - BUTTON_W - ScriptGraphics.getTextWidth(titleLabel + rollNotes[selectedGroup][selectedItem])) / 2 + x,
					y + 5 - scrollY + FONT_H * 2 + titleHeight, 0, BattleScreen.paletteColors[0]);

			String decorated = shownTitle.equals(noTitle) ? shownTitle : "<" + shownTitle + ">";
			int labelX = (w - BUTTON_W - ScriptGraphics.getTextWidth(titleLabel + rollNotes[selectedGroup][selectedItem])) / 2 + x;
			TipDialog.drawTextAt(decorated, ScriptGraphics.getTextWidth(titleLabel) + labelX,
					y + 5 - scrollY + FONT_H * 2 + titleHeight, 0,
					rankColors[shownTitle.equals("") ? 0 : selectedGroup]);

			if (!rollDetails[selectedGroup][selectedItem].equals("")) {
				noTitle = rollDetails[selectedGroup][selectedItem];
			}
			ScriptGraphics.setColor(BattleScreen.paletteColors[0]);
			// The reward line is drawn only when the row has a reward and rewardType is 2, wrapped
			// to leave room for the award button on the right.
			if (!rollDetails[selectedGroup][selectedItem].equals("") && rewardType == 2) {
				ScriptGraphics.getWrappedTextHeight(TextLoader.getText(2035, "", (String[][]) null) + noTitle,
						x + 5, y + 5 - scrollY + FONT_H * 4 + titleHeight,
						x + 5, y + 5, w - BUTTON_W_WIDE - 5, h - 10);
			}

			ScriptResourceApi.drawImage(3552, (w - iconW) / 2 + x,
					titleHeight + (FONT_H + y) + 5 - scrollY + (FONT_H - iconH) / 2, 0);
		} else if (detailType == 2) {
			String note = groupNotes[selectedEntry];
			int titleHeight = TipDialog.getTextHeight(note, w - 15);
			if (w - ScriptGraphics.getTextWidth(note) > 0) {
				TipDialog.drawTextAt(note, w / 2 + x - ScriptGraphics.getTextWidth(note) / 2, y + 5 - scrollY, 0,
						BattleScreen.paletteColors[0]);
			} else {
				TipDialog.drawShadowText(note, x + 5, y + 5 - scrollY, x + 5, y + 5, w - 15, h - 15,
						BattleScreen.paletteColors[0], 0);
			}

			String label = TextLoader.getText(2027, "", (String[][]) null);
			TipDialog.drawTextAt(label, (w - ScriptGraphics.getTextWidth(label)) / 2 + x,
					y + 5 - scrollY + titleHeight + FONT_H, 0, BattleScreen.paletteColors[0]);

			String text = groupTexts[selectedEntry];
			if (w - ScriptGraphics.getTextWidth(text) > 0) {
				TipDialog.drawTextAt(text, (w - ScriptGraphics.getTextWidth(text)) / 2 + x,
						y + 5 - scrollY + FONT_H * 2 + titleHeight, 0, BattleScreen.paletteColors[0]);
			} else {
				TipDialog.drawShadowText(text, x + 5, y + 5 - scrollY + FONT_H * 2 + titleHeight,
						x + 5, y + 5 + FONT_H * 2 + titleHeight, w - 15, h - 15, BattleScreen.paletteColors[0], 0);
			}

			// A countdown is shown only for a positive end time still in the future;
			// Long.MAX_VALUE also shows none.
			if (groupEndTimes[selectedEntry] != Long.MAX_VALUE && groupEndTimes[selectedEntry] > 0L
					&& groupEndTimes[selectedEntry] > SceneManager.getTimeMillis()) {
				String countdownStr = TipDialog.formatDuration(
						(groupEndTimes[selectedEntry] - SceneManager.getTimeMillis()) / 1000L);
				String prefixStr = TextLoader.getText(12, "", (String[][]) null) + countdownStr;
				TipDialog.drawTextAt(prefixStr, (w - ScriptGraphics.getTextWidth(prefixStr)) / 2 + x,
						titleHeight + (y + 5 + ScriptGraphics.getLineHeight() * 4), 0, BattleScreen.paletteColors[0]);
			}
		}

		PanelManager.showPanel(panelName,
				x + ScriptUtil.getScreenWidth() - 10 - TipDialog.panelX * 2 - 8, y + 2, h - 4);
		// receiveCom is drawn inside the panel clip so that scrolled buttons are cut at the panel
		// edges. The return group is drawn after the clip is restored.
		ItemGroups.drawGroup(receiveCom, detailFocus == 1, false);
		ScriptGraphics.setClip(clip[0], clip[1], clip[2], clip[3]);
		ItemGroups.drawGroup(receiveReturn, detailFocus == 2, false);
	}

	public static int getListKind() {
		return listKind;
	}

	/**
	 * Rebuilds the title list rows from the array for the active kind and clears loading once
	 * names are present. Row height is at least 40: FONT_H 16 gives 32, raised to 40, while FONT_H
	 * 24 gives 48.
	 */
	static void initListRows() {
		ListManager.removeList(mineTitleList);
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
			ItemGroups.removeGroup(cancelReliveCom, true);
			// For the own list with a current title, the cancel button is registered and placed in
			// cancelReliveCom; reliveShown then lets updateTitleList and drawTitleList use it.
			if (groupKey != -1L) {
				reliveShown = true;
				CommandBuffer.addCommandWithText("", 8, 3558, 3558, "", BUTTON_W_WIDE);
				if (ItemGroups.getSelectedIndex(cancelReliveCom) == 0) {
					ItemGroups.addPositionedItem(cancelReliveCom, "cancle_relive",
							TipDialog.panelX + TipDialog.panelWidth - 5 - BUTTON_W_WIDE - 5,
							TipDialog.closeButtonY + FONT_H * 2 + 8 + 5 + 5 - 5 - 2 - BTN_H);
				}
			}
			numItems = groupNames.length;
		} else {
			numItems = 0;
		}

		short[] dif = {};
		if (ListManager.addList(mineTitleList, dif) == 0) {
			for (int i = 0; i < numItems; ++i) {
				ListManager.appendItem(mineTitleList, rowH);
			}
		}
		titleFocus = 0;
		ListManager.setCursor(mineTitleList, 0);
	}

	/**
	 * Opens the title list. It registers the bottom buttons (picture 3670 on the left, return on
	 * the right), clears the cached names of the active kind and requests them. updateTitleList
	 * builds the rows once the reply arrives.
	 */
	public static void openTitleList() {
		reliveShown = false;
		String[] texts = { "", "", "" };
		panelRight = TipDialog.panelWidth - 15;
		panelBottom = TipDialog.bottomY - 15 - BTN_H;
		ItemGroups.removeGroup(mineTitleList, true);
		ItemGroups.removeGroup(cancelReliveCom, true);
		if (reliveShown) {
			ItemGroups.removeGroup(cancelReliveCom, true);
			CommandBuffer.addCommandWithText(texts[1], 8, 3558, 3558, "", BUTTON_W_WIDE);
		}
		CommandBuffer.addCommandWithText(texts[2], 8, 3670, 3670, "", BUTTON_W_WIDE);
		CommandBuffer.addCommandWithText(texts[0], 8, 2547, 2547, "", BUTTON_W);
		if (ItemGroups.getSelectedIndex(mineTitleList) == 0) {
			ItemGroups.addPositionedItem(mineTitleList, texts[2], TipDialog.panelX + 5,
					TipDialog.panelY + TipDialog.panelHeight - 5 - BTN_H);
			ItemGroups.addPositionedItem(mineTitleList, texts[0], TipDialog.panelX + TipDialog.panelWidth - 5 - BUTTON_W,
					TipDialog.panelY + TipDialog.panelHeight - 5 - BTN_H);
		}
		if (ItemGroups.getSelectedIndex(cancelReliveCom) == 0 && reliveShown) {
			ItemGroups.addPositionedItem(cancelReliveCom, texts[1],
					TipDialog.panelX + TipDialog.panelWidth - 5 - BUTTON_W_WIDE - 5,
					TipDialog.closeButtonY + FONT_H * 2 + 8 + 5 + 5 - 5 - 2 - BTN_H);
		}
		// Nulling the names is what makes updateTitleList wait: it calls initListRows only once
		// they are non-null again while loading is set.
		if (listKind == 1) {
			otherGroupNames = null;
			otherGroupSubs = null;
			sendNicknameList(ClanManaFlow.inviteId, ClanManaFlow.currentName);
		} else {
			groupNames = null;
			groupSubs = null;
			sendNicknameList(-100L, null);
			redrawPending = true;
		}
		loading = true;
	}

	/**
	 * Per-frame input for the title list. It returns 0 when the right-hand bottom button is
	 * confirmed, after removing the list, and -1 otherwise; detail, illustration and cancel
	 * actions start from here.
	 */
	public static int updateTitleList() {
		int defaultMode = 3;
		int code = 0;
		if ((listKind == 1 ? otherGroupNames != null : groupNames != null) && loading) {
			initListRows();
		}

		String listName = mineTitleList;
		final int actType = TipDialog.getPressDelayState();
		ListManager.getCursor(listName);
		ItemGroups.getSelectedIndex(listName);
		boolean confirmed;
		if (actType == 0) {
			if (titleFocus == 1) {
				if (ScriptSystem.hasState(1) && ItemGroups.getSelectedIndex(listName) == 0) {
					titleFocus = 0;
					ScriptSystem.resetCounters();
				} else if (ItemGroups.getSelectedIndex(listName) == 1 && ScriptSystem.hasState(2)) {
					ScriptSystem.resetCounters();
				}
			} else if (titleFocus == 2 && reliveShown && ScriptSystem.hasState(2)) {
				titleFocus = 0;
				ScriptSystem.resetCounters();
			}

			// State flags 262144 and 131072 focus the last or the second-to-last bottom button and
			// end the frame, with the confirm following from the press delay.
			if (ScriptSystem.hasState(262144)) {
				titleFocus = 1;
				TipDialog.startPressDelay();
				ItemGroups.setSelectedIndex(listName, ItemGroups.getItemCount(listName) - 1);
				ScriptSystem.resetCounters();
				return -1;
			}
			if (ScriptSystem.hasState(131072)) {
				titleFocus = 1;
				TipDialog.startPressDelay();
				ItemGroups.setSelectedIndex(listName, ItemGroups.getItemCount(listName) - 2);
				ScriptSystem.resetCounters();
				return -1;
			}

			if (reliveShown) {
				String content = ItemGroups.moveSelection(cancelReliveCom, titleFocus == 2 ? 3 : 2);
				if (content.endsWith("2")) {
					ScriptSystem.resetCounters();
					confirmed = true;
				} else {
					if (content.endsWith("1")) {
						titleFocus = 2;
						ScriptSystem.resetCounters();
						return -1;
					}
					confirmed = false;
				}
			} else {
				confirmed = false;
			}
			String content = ItemGroups.moveSelection(listName, titleFocus == 1 ? 3 : 2);
			if (content.endsWith("2")) {
				ScriptSystem.resetCounters();
				confirmed = true;
			} else if (content.endsWith("1")) {
				titleFocus = 1;
				ScriptSystem.resetCounters();
				return -1;
			}

			// An empty list hands focus to the bottom buttons. Otherwise the list codes mean: the
			// item count moves to the buttons, -100 or less focuses the list, 10000 or more
			// confirms the cursor row, and -1 moves to the cancel button when it is shown.
			if (ListManager.getItemCount(listName) <= 0 && titleFocus == 0) {
				titleFocus = 1;
			} else {
				int listResult = ListManager.updateInput(listName, titleFocus != 0 ? 2 : defaultMode);
				selectedEntry = ListManager.getCursor(listName);

				if (listResult == ListManager.getItemCount(listName) && titleFocus == 0) {
					titleFocus = 1;
					ScriptSystem.resetCounters();
				} else if (listResult <= -100) {
					titleFocus = 0;
				} else if (listResult >= 10000) {
					titleFocus = 0;
					ScriptSystem.resetCounters();
					confirmed = true;
				} else if (listResult == -1) {
					if (reliveShown) {
						titleFocus = 2;
					}
					ScriptSystem.resetCounters();
				}
			}
		} else {
			confirmed = false;
		}
		// A row confirm opens the title detail (type 2), which exists only for the own list.
		// Bottom button 0 opens the illustration panel in STATE_8 and button 1 closes the screen.
		// The cancel button sends activation id -1 with callStatus 1.
		if (actType == 2 || confirmed) {
			if (titleFocus == 0) {
				if (listKind != 1) {
					screenState = STATE_2;
					setDetailType(2);
					showDetail(groupNotes[selectedEntry] + "\n \n " + groupTexts[selectedEntry], 0);
				}
			} else if (titleFocus == 1) {
				if (ItemGroups.getSelectedIndex(mineTitleList) == 0) {
					screenState = STATE_8;
					BattleScreen.showIlluPanel(TextLoader.getText(2061, "", (String[][]) null) + "\n", (short) 3671, null, 0);
				} else if (ItemGroups.getSelectedIndex(mineTitleList) == 1) {
					ListManager.removeList(mineTitleList);
					return code;
				}
			} else if (titleFocus == 2 && listKind != 1) {
				TipDialog.showTipAndActivate(TextLoader.getText(2062, "", (String[][]) null));
				setCallStatus(1);
				sendActivationNickname(-1L);
			}
		}
		return -1;
	}

	/**
	 * Draws the title list: a header with the count and the current title (or loading text), the
	 * cancel button, then the visible rows, each with its name on the left and its sub text on the
	 * right.
	 */
	public static void drawTitleList() {
		if (listKind == 1) {
			BattleScreen.showNoticeById((short) 3690);
		} else {
			BattleScreen.showNoticeById((short) 2610);
		}

		ItemGroups.drawGroup(mineTitleList, titleFocus == 1, false);

		int leftX = TipDialog.panelX + 5;
		int y = TipDialog.closeButtonY + FONT_H * 2 + 8 + 5 + 5;
		int listW = panelRight;
		int listH = panelBottom - 5 - 5 - FONT_H * 2 - 8;

		TipDialog.drawPanel(5, leftX, y - FONT_H * 2 - 8 - 5, listW + 5, FONT_H * 2 + 8);

		int localH = FONT_H * 2 + 8;
		if (groupKey == -1L) {
			groupKey = 0L;
		}
		if (otherGroupKey == -1L) {
			otherGroupKey = 0L;
		}

		String noTitle = TextLoader.getText(2043, "", (String[][]) null);
		String groupCounts = TextLoader.getText(2045, "", (String[][]) null);
		String loadingStr = TextLoader.getText(219, "", (String[][]) null);
		String titleLabel = TextLoader.getText(2031, "", (String[][]) null);

		// Once loaded, an empty current-title name is replaced by text 2043 and kept, so the
		// comparisons with noTitle below pick the plain colour.
		if (!loading && (listKind == 1 ? otherGroupKeyName.equals("") : groupKeyName.equals(""))) {
			if (listKind == 1) {
				otherGroupKeyName = noTitle;
			} else {
				groupKeyName = noTitle;
			}
		}

		// The header count is the number of titles received over the reported total, for example
		// 3/12.
		TipDialog.drawTextAt(loading ? groupCounts + loadingStr
				: groupCounts + (listKind == 1 ? otherGroupIds.length : groupIds.length) + "/"
						+ (listKind == 1 ? otherGroupTotal : groupTotal),
				leftX + 5, y - localH - 5 + (localH - FONT_H * 2) / 2, 0, BattleScreen.paletteColors[0]);

		TipDialog.drawTextAt(loading ? titleLabel + loadingStr : titleLabel, leftX + 5,
				y - localH - 5 + (localH - FONT_H * 2) / 2 + FONT_H, 0, BattleScreen.paletteColors[0]);

		if (!loading) {
			// The current title's colour comes from its level through getRankFor, with an unknown
			// id using colour index 0.
			TipDialog.drawTextAt(listKind == 1 ? "<" + otherGroupKeyName + ">" : "<" + groupKeyName + ">",
					leftX + 5 + ScriptGraphics.getTextWidth(titleLabel),
					y - localH - 5 + (localH - FONT_H * 2) / 2 + FONT_H, 0,
					listKind == 1
							? otherGroupKeyName.equals(noTitle) ? BattleScreen.paletteColors[0]
									: rankColors[(int) getRankFor(otherGroupKey) == -1 ? 0
											: (int) getRankFor(otherGroupKey) - 1]
							: groupKeyName.equals(noTitle) ? BattleScreen.paletteColors[0]
									: rankColors[(int) getRankFor(groupKey) == -1 ? 0
											: (int) getRankFor(groupKey) - 1]);

			if (listKind != 1 && keyEndTime != Long.MAX_VALUE && keyEndTime > 0L
					&& keyEndTime > SceneManager.getTimeMillis()) {
				TipDialog.drawTextAt(" " + TipDialog.formatDuration((keyEndTime - SceneManager.getTimeMillis()) / 1000L),
						ScriptGraphics.getTextWidth(titleLabel + "<" + groupKeyName + ">") + (leftX + 5),
						y - localH - 5 + (localH - FONT_H * 2) / 2 + FONT_H, 0, BattleScreen.paletteColors[0]);
			}
		}

		ItemGroups.drawGroup(cancelReliveCom, titleFocus == 2, false);

		if (ListManager.getItemCount(mineTitleList) <= 0) {
			TipDialog.drawPanel(5, leftX, y, listW, listH);
			TipDialog.drawTextOutlined(loading ? TextLoader.getText(53, "", (String[][]) null)
					: TextLoader.getText(5, "", (String[][]) null), leftX + 5, y + 10, BattleScreen.paletteColors[0], 0, 0);
		} else {
			int leftW = ScriptUtil.getScreenWidth() - TipDialog.panelX * 2 - 20;
			TipDialog.resetClip();
			ListManager.drawList(mineTitleList, leftX + listW, y, listH);
			// Row height is the list's stats element 5 divided by the row count, minus 3: five
			// rows totalling 200 give 37.
			int listRowH = ListManager.getStats(mineTitleList)[5] / ListManager.getItemCount(mineTitleList) - 3;
			short scrollY = ListManager.getStats(mineTitleList)[4];
			int[] listClip = ScriptGraphics.getClip();
			ScriptGraphics.setClip(leftX, y - 3, listW, listH);

			for (int j = 0; j < ListManager.getItemCount(mineTitleList); j++) {
				int itemY = ListManager.itemOffset(mineTitleList, j);
				if (itemY + listRowH - scrollY > 0 && itemY - scrollY <= listH) {
					boolean focused = ListManager.getCursor(mineTitleList) == j && titleFocus == 0;

					TipDialog.drawPanel(5, leftX, y + itemY - scrollY, listW, listRowH);
					if (listKind == 1 ? otherGroupNames != null && otherGroupNames[j] != null
							: groupNames != null && groupNames[j] != null) {
						// Titles not yet completed are drawn in colour 6579300. Completed ones use
						// their level's colour.
						TipDialog.drawTextAt(listKind == 1 ? otherGroupNames[j] : groupNames[j], leftX + 5,
								y + itemY + (listRowH - FONT_H) / 2 - scrollY, 0,
								(listKind == 1 ? !otherGroupDone[j] : !groupDone[j]) ? 6579300
										: rankColors[listKind == 1 ? otherGroupLevels[j] - 1 : groupLevels[j] - 1]);
					}
					if (listKind == 1 ? otherGroupSubs != null && otherGroupSubs[j] != null
							: groupSubs != null && groupSubs[j] != null) {
						String groupSub = listKind == 1 ? otherGroupSubs[j] : groupSubs[j];
						int stringX = leftX + listW
								- ScriptGraphics.getTextWidth(listKind == 1 ? otherGroupSubs[j] : groupSubs[j]) - 5;
						int stringY = y + itemY + (listRowH - FONT_H) / 2 - scrollY;
						int level = listKind == 1 ? otherGroupLevels[j] : groupLevels[j];
						int tempColor;
						// The level is decremented first, so levels 1 to 4 become colour indexes 0
						// to 3. Higher levels use palette colour 0.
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
							tempColor = BattleScreen.paletteColors[0];
						}
						TipDialog.drawTextAt(groupSub, stringX, stringY, 0, tempColor);
					}
					if (focused) {
						TipDialog.drawPanel(3, leftX - 2, y + itemY - 3 - scrollY, listW + 4, listRowH + 6);
					}
				}
			}

			ScriptGraphics.setClip(listClip[0], listClip[1], listClip[2], listClip[3]);
		}
	}

	static int getLevelCode() {
		return levelCode;
	}

	/**
	 * Builds the cooldown screen. Each row gets a button named "CallCoolRelive" plus its index.
	 * The bottom group has a pay-all button at the left (only when rows exist) and return at the
	 * right. The list has one row of FONT_H+5 per entry. Focus starts on the row buttons.
	 */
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
		ItemGroups.removeGroup(callCoolCom, true);
		ListManager.removeList(itemCallCoolList);
		// Commands are registered in this order (rows, pay-all, return), and the positioned items
		// below refer to them by name.
		for (int i = 0; i < callCount; i++) {
			CommandBuffer.addCommandWithText(names[i], 8, sprites[i], sprites[i], texts[i], BUTTON_W_WIDE);
		}
		if (callCount != 0) {
			CommandBuffer.addCommandWithText(names[callCount + 1], 8, sprites[callCount + 1], sprites[callCount + 1],
					texts[callCount + 1], BUTTON_W_WIDE);
		}
		CommandBuffer.addCommandWithText(names[callCount], 8, sprites[callCount], sprites[callCount], texts[callCount], BUTTON_W);
		if (ItemGroups.getSelectedIndex(callCoolCom) == 0) {
			for (int i = 0; i < callCount; i++) {
				ItemGroups.addPositionedItem(callCoolCom, names[i],
						(short) (TipDialog.panelX + TipDialog.panelWidth - BUTTON_W - 5 - BUTTON_W / 2),
						(short) (TipDialog.panelY + 10 + ScriptResourceApi.getImageHeight(2933, 0) + 10 + FONT_H * i + 5));
			}
		}
		if (ItemGroups.getSelectedIndex(callCoolReturnCom) == 0) {
			if (callCount != 0) {
				ItemGroups.addPositionedItem(callCoolReturnCom, names[callCount + 1], (short) (TipDialog.panelX + 5),
						(short) (TipDialog.panelY + TipDialog.panelHeight - 4 - BTN_H));
			}
			ItemGroups.addPositionedItem(callCoolReturnCom, names[callCount],
					(short) (TipDialog.panelX + TipDialog.panelWidth - BUTTON_W - 5),
					(short) (TipDialog.panelY + TipDialog.panelHeight - 4 - BTN_H));
		}
		int listTop = TipDialog.panelY + 10 + ScriptResourceApi.getImageHeight(2933, 0);
		int listH = TipDialog.panelY + TipDialog.panelHeight - 2 - BTN_H - 20 - listTop;
		short[] rect = { (short) (TipDialog.panelX + 5), (short) (listTop + 5),
				(short) (ScriptUtil.getScreenWidth() - 10 - TipDialog.panelX * 2), (short) listH };
		if (ListManager.addList(itemCallCoolList, rect) == 0) {
			for (; row < callCount; row++) {
				ListManager.appendItem(itemCallCoolList, FONT_H + 5);
			}
		}
		callState = 1;
	}

	/**
	 * Per-frame input for the cooldown screen. It returns 0 to go back to the detail view and -1
	 * otherwise; a confirmed row or pay-all opens the STATE_4 gold confirmation showing the cost.
	 */
	static int updateCallCool() {
		int defaultMode = 3;
		int result = 0;
		String listName = itemCallCoolList;
		int actType = TipDialog.getPressDelayState();
		ListManager.getCursor(listName);
		ItemGroups.getSelectedIndex(callCoolCom);
		boolean confirmed;
		if (actType == 0) {
			if (callState == 2) {
				if (ItemGroups.getSelectedIndex(callCoolReturnCom) == 0 && ScriptSystem.hasState(1)) {
					callState = 1;
					ScriptSystem.resetCounters();
				}
			} else if (callState == 1) {
				// While the row buttons have focus, the list cursor is moved with the button
				// selection so the highlighted row and button stay together. Moving down from the
				// last button hands focus to the bottom group.
				if (ItemGroups.getSelectedIndex(callCoolCom) == callCount - 1 && ScriptSystem.hasState(2)) {
					callState = 2;
					ListManager.setCursor(itemCallCoolList, ItemGroups.getSelectedIndex(callCoolCom) - 1);
					ScriptSystem.resetCounters();
				} else if (ItemGroups.getSelectedIndex(callCoolCom) == 0 && ScriptSystem.hasState(1)) {
					ScriptSystem.resetCounters();
					ListManager.setCursor(itemCallCoolList, ItemGroups.getSelectedIndex(callCoolCom) - 1);
				} else if (ScriptSystem.hasState(1)) {
					ListManager.setCursor(itemCallCoolList, ItemGroups.getSelectedIndex(callCoolCom) - 1);
				} else if (ScriptSystem.hasState(2)) {
					ListManager.setCursor(itemCallCoolList, ItemGroups.getSelectedIndex(callCoolCom) + 1);
				}
			}
			// State flag 262144 focuses return (index 1) and state flag 131072 focuses pay-all
			// (index 0), both through the press delay.
			if (ScriptSystem.hasState(262144)) {
				callState = 2;
				TipDialog.startPressDelay();
				ItemGroups.setSelectedIndex(callCoolReturnCom, 1);
				ScriptSystem.resetCounters();
				return -1;
			}
			if (ScriptSystem.hasState(131072)) {
				callState = 2;
				TipDialog.startPressDelay();
				ItemGroups.setSelectedIndex(callCoolReturnCom, 0);
				ScriptSystem.resetCounters();
				return -1;
			}
			String returnResult = ItemGroups.moveSelection(callCoolReturnCom, callState == 2 ? 3 : 2);
			if (returnResult.endsWith("2")) {
				ScriptSystem.resetCounters();
				confirmed = true;
			} else {
				if (returnResult.endsWith("1")) {
					callState = 2;
					ScriptSystem.resetCounters();
					return -1;
				}
				confirmed = false;
			}
			String callResult = ItemGroups.moveSelection(callCoolCom, callState == 1 ? 3 : 2);
			if (callResult.endsWith("2")) {
				ScriptSystem.resetCounters();
				confirmed = true;
			} else if (callResult.endsWith("1")) {
				callState = 1;
				ScriptSystem.resetCounters();
				return -1;
			}
			if (ListManager.getItemCount(listName) <= 0 && callState == 0) {
				callState = 1;
			} else {
				int listResult = ListManager.updateInput(listName, callState != 0 ? 2 : defaultMode);
				if (listResult == ListManager.getItemCount(listName) && callState == 0) {
					callState = 1;
				} else if (listResult <= -100) {
					callState = 0;
				} else if (listResult >= 10000) {
					callState = 0;
					ScriptSystem.resetCounters();
					confirmed = true;
				} else if (listResult == -1) {
					callState = 2;
					ScriptSystem.resetCounters();
				}
			}
		} else {
			confirmed = false;
		}
		// The row buttons are repositioned every frame from the list's scroll offset, centred in
		// rows of FONT_H+5: (FONT_H+5-BTN_H)/2 below each row top.
		short scrollY = ListManager.getStats(itemCallCoolList)[4];
		int buttonX = TipDialog.panelX + TipDialog.panelWidth - BUTTON_W - 5 - BUTTON_W / 2;
		int listTop = TipDialog.panelY + 10 + ScriptResourceApi.getImageHeight(2933, 0) + 5;
		for (int i = 0; i < callCount; i++) {
			ItemGroups.setItemPosition(callCoolCom, "CallCoolRelive" + i, buttonX,
					ListManager.itemOffset(itemCallCoolList, i) - scrollY + listTop + (FONT_H + 5 - BTN_H) / 2);
		}
		if (actType == 2 || confirmed) {
			if (callState == 1) {
				screenState = STATE_4;
				setCallMode(0);
				TipDialog.showTipWithType(TextLoader.getText(2048, "",
						new String[][] { { "", "" + callCosts[ItemGroups.getSelectedIndex(callCoolCom)] } }), 0);
				result = -1;
			} else if (callState == 2) {
				if (callCount != 0) {
					if (ItemGroups.getSelectedIndex(callCoolReturnCom) == 0) {
						screenState = STATE_4;
						setCallMode(1);
						TipDialog.showTipWithType(TextLoader.getText(2049, "",
								new String[][] { { "", "" + callTotalCost } }), 0);
						result = -1;
					} else if (ItemGroups.getSelectedIndex(callCoolReturnCom) != 1) {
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

	/**
	 * Draws the cooldown rows, each with its name and remaining time and the name coloured by its
	 * title's level, then the row buttons inside the list clip.
	 */
	static void drawCallCool() {
		BattleScreen.showNoticeById((short) 3576);
		ItemGroups.drawGroup(callCoolReturnCom, callState == 2, false);
		short x = ListManager.getStats(itemCallCoolList)[0];
		short y = ListManager.getStats(itemCallCoolList)[1];
		short w = ListManager.getStats(itemCallCoolList)[2];
		short h = ListManager.getStats(itemCallCoolList)[3];
		TipDialog.drawPanel(5, x, y - 3, w - 5, h + 3);
		if (ListManager.getItemCount(itemCallCoolList) <= 0) {
			TipDialog.drawPanel(5, x, y, w, h);
			TipDialog.drawTextOutlined(TextLoader.getText(5, "", (String[][]) null), x + 5, y + 10, BattleScreen.paletteColors[0], 0, 0);
		} else {
			int rowWidth = ScriptUtil.getScreenWidth() - TipDialog.panelX * 2 - 20;
			TipDialog.resetClip();
			ListManager.drawList(itemCallCoolList, x + w - 5, y, h);
			int rowH = ListManager.getStats(itemCallCoolList)[5] / ListManager.getItemCount(itemCallCoolList) - 3;
			short scrollY = ListManager.getStats(itemCallCoolList)[4];
			int[] clip = ScriptGraphics.getClip();
			ScriptGraphics.setClip(x, y + 2, w, h - 2);
			for (int i = 0; i < ListManager.getItemCount(itemCallCoolList); i++) {
				int itemY = ListManager.itemOffset(itemCallCoolList, i);
				if (itemY + rowH - scrollY > 0 && itemY - scrollY <= h) {
					String label = TextLoader.getText(2050, "", new String[][] { { "", callNames[i] } });
					// When the text fits beside a wide button, the row is drawn in three
					// overlapping passes: text 2050 in the palette colour, text 2051 with the name
					// in the rank colour, and text 2051 without the name offset by the name's
					// width. Otherwise a compact "name: time" is drawn with the same colouring.
					if (ScriptGraphics.getTextWidth(label + TipDialog.formatDuration(remainSeconds(i))) < w - BUTTON_W_WIDE) {
						TipDialog.drawTextAt(label + TipDialog.formatDuration(remainSeconds(i)), x + 5,
								y + itemY - scrollY + (FONT_H + 5 - FONT_H) / 2, 0, BattleScreen.paletteColors[0]);
						TipDialog.drawTextAt(TextLoader.getText(2051, "", new String[][] { { "", callNames[i] } })
								+ TipDialog.formatDuration(remainSeconds(i)),
								ScriptGraphics.getTextWidth("") + (x + 5), (FONT_H + 5 - FONT_H) / 2 + (y + itemY - scrollY), 0,
								rankColors[(int) getRankFor(callIds[i]) == -1 ? 0 : (int) getRankFor(callIds[i]) - 1]);
						TipDialog.drawTextAt(TextLoader.getText(2051, "", new String[][] { { "", "" } })
								+ TipDialog.formatDuration(remainSeconds(i)),
								x + 5 + ScriptGraphics.getTextWidth("" + callNames[i]),
								itemY + y - scrollY + (FONT_H + 5 - FONT_H) / 2, 0, BattleScreen.paletteColors[0]);
					} else {
						TipDialog.drawTextAt(callNames[i] + ": " + TipDialog.formatDuration(remainSeconds(i)), x + 5,
								(FONT_H + 5 - FONT_H) / 2 + (y + itemY - scrollY), 0,
								rankColors[(int) getRankFor(callIds[i]) == -1 ? 0 : (int) getRankFor(callIds[i]) - 1]);
						TipDialog.drawTextAt(": " + TipDialog.formatDuration(remainSeconds(i)),
								x + 5 + ScriptGraphics.getTextWidth(callNames[i]),
								itemY + y - scrollY + (FONT_H + 5 - FONT_H) / 2, 0, BattleScreen.paletteColors[0]);
					}
				}
			}
			ItemGroups.drawGroup(callCoolCom, callState == 1, false);
			ScriptGraphics.setClip(clip[0], clip[1], clip[2], clip[3]);
		}
	}

	static void showNoticeMessage() {
		TipDialog.showTip(TextLoader.getText(2063, "", (String[][]) null));
		TipDialog.setTipVisible(false);
	}

	static int updateDialog() {
		// 0 when the tip's first choice is taken, -1 otherwise.
		return TipDialog.processTip() == 0 ? 0 : -1;
	}

	/**
	 * Draws the countdown dialog: a one-time dim, the box, and the tip text followed by the
	 * remaining time of cooldown row 0, with the command group below.
	 */
	static void drawCountdownDialog() {
		if (redrawPending) {
			redrawPending = false;
			BattleScreen.fillRect(1714690, 80, 0, 0, ScriptUtil.getScreenWidth(), ScriptUtil.getScreenHeight());
		}
		TipDialog.drawPanel(4, TipDialog.panelX, TipDialog.panelY - 10, TipDialog.boxWidth, TipDialog.boxHeight + 20);
		int commandH;
		if (TipDialog.listName != null) {
			commandH = TipDialog.listHeight;
		} else {
			commandH = 0;
		}
		TipDialog.drawPanel(5, TipDialog.panelX + 5, TipDialog.panelY - 10 + 5, TipDialog.boxWidth - 10,
				TipDialog.boxHeight - 10 - commandH + 20);
		ScriptGraphics.setColor(BattleScreen.paletteColors[0]);
		// single-line text is centred, anything longer is wrapped from the left edge
		if (ScriptGraphics.getTextWidth(TipDialog.getTipText()) < TipDialog.boxWidth - 14
				&& TipDialog.getTextHeight(TipDialog.getTipText(), TipDialog.boxWidth - 14) <= ScriptGraphics.getLineHeight()) {
			ScriptGraphics.getWrappedTextHeight(TipDialog.getTipText() + TipDialog.formatDuration(remainSeconds(0)),
					TipDialog.panelX + 10 + (TipDialog.boxWidth - 14 - ScriptGraphics.getTextWidth(TipDialog.getTipText())) / 2,
					TipDialog.panelY + 7, TipDialog.panelX + 10, TipDialog.panelY + 7, TipDialog.boxWidth - 20,
					TipDialog.boxHeight - 10 - commandH);
		} else {
			ScriptGraphics.getWrappedTextHeight(TipDialog.getTipText() + TipDialog.formatDuration(remainSeconds(0)),
					TipDialog.panelX + 10, TipDialog.panelY + 7, TipDialog.panelX + 10, TipDialog.panelY + 7,
					TipDialog.boxWidth - 20, TipDialog.boxHeight - 10 - commandH);
		}
		ItemGroups.drawSelectedGroup(TipDialog.listName, true);
	}

	/**
	 * Builds the pending-achievement popup: two buttons along the bottom, the list rectangle
	 * between the title and the buttons, and one row of 30 pixels per shown entry. Focus starts on
	 * the buttons. pendingFlash makes the next draw dim the screen once.
	 */
	public static void showPanel() {
		pendingFlash = true;
		hasMixedRank = false;
		int titleH = ScriptResourceApi.getImageHeight(2933, 0);
		rowHeight = 30;
		int listY = titleH + PANEL_Y + 10;
		int buttonY = PANEL_Y + PANEL_H - BTN_H - 8;
		// The list ends 10 pixels above the buttons. With PANEL_Y 112, a title image 20 high and
		// BTN_H 20, the list spans y 142 to 234, so listH is 92.
		int listH = buttonY - listY - 10;
		String[] names = { "achievepopcheck", "achievepopreturn" };
		String[] texts = { "", "" };
		short[] sprites = { 3496, 2547 }; // the check and Return pictures, as AchieveTask's popup (the array was empty)
		CommandBuffer.addCommandWithText(names[0], 8, sprites[0], sprites[0], texts[0], BUTTON_W_WIDE);
		CommandBuffer.addCommandWithText(names[1], 8, sprites[1], sprites[1], texts[1], BUTTON_W);
		if (ItemGroups.addGroup(popupCom) == 0) {
			ItemGroups.addPositionedItem(popupCom, names[0], (short) (PANEL_X + 5), (short) buttonY);
			ItemGroups.addPositionedItem(popupCom, names[1], (short) (PANEL_X + PANEL_W - BUTTON_W - 5), (short) buttonY);
		}
		listRect = new short[] { (short) (PANEL_X + 5), (short) listY,
				(short) (ScriptUtil.getScreenWidth() - 10 - PANEL_X * 2), (short) listH };
		ListManager.clearItems(popupListName);
		// the popup shows at most three rows
		int rows = pendingCount;
		// For example, a pendingCount of 5 shows 3 rows and a pendingCount of 2 shows 2.
		if (rows > 2) {
			rows = 3;
		}
		ListManager.addList(popupListName, listRect);
		for (int i = 0; i < rows; i++) {
			ListManager.appendItem(popupListName, rowHeight);
		}
		popupState = 1;
	}
}
