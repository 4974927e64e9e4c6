/*
 * Runs the country recruit and duty screens. The input handlers read list and button state from
 * ListManager and ItemGroups under keys such as "recruit", "recruitSet", "pop" and "point", and
 * the draw methods render those same groups. A confirmed choice either sends a request through
 * CountryPage or sets targetState and calls openUI, and handleRecruitPopup and drawRecruitPopup
 * later route on that field. Response handlers read DataStore fields in a fixed order into static
 * arrays here or in CountryScreen, and most show the server message as a tip. All state is static,
 * so focus flags such as GamePanels.recruitState and dutyState carry over between frames.
 */
package valneRen.game;

import scriptAPI.api.DataStore;
import scriptAPI.api.ScriptGraphics;
import valneRen.data.ResourceData;
import valneRen.data.Role;
import valneRen.data.ScriptState;
import valneRen.data.TextLoader;
import valneRen.game.comUI.CommandBuffer;
import valneRen.game.comUI.ItemGroups;
import valneRen.game.comUI.ListManager;
import valneRen.net.PacketBuffer;
import scriptAPI.api.ScriptResourceApi;
import scriptAPI.api.ScriptSystem;
import scriptAPI.api.ScriptUtil;
import valneRen.data.PageDataStore;

public class CountryScene{

	static final byte ACTION_MERIT = 4;
	/**
	 * Only read by drawRecruitList, where it picks which placeholder text an empty recruit list
	 * shows.
	 */
	public static boolean recruitListMode;
	static final byte STATE_NONE = 0;
	static final byte STATE_APPLY = 2;
	static final byte STATE_FINAL = 22;
	static final byte STATE_TAB = 4;
	static final byte STATE_PADDING = 6;
	static final byte STATE_MARGIN = 7;
	static final byte STATE_LIMIT = 9;
	static final byte STATE_FOOTER = 13;
	static final byte STATE_HEADER = 17;
	static int requestSeq;
	/**
	 * Chooses the popup that openUI opens and that handleRecruitPopup and drawRecruitPopup route
	 * to: CountryScreen.STATE_IDLE4 means the join-setting panel and CountryPage.STATE_ACTIVE2
	 * means the approve/delete popup; any other value does nothing.
	 */
	static byte targetState;
	/**
	 * Duty screen focus: 0 means the list has input focus and 1 means the button row;
	 * showDutyPanel starts it at 1.
	 */
	static byte dutyState;
	/**
	 * Set to 2 when a duty row is confirmed and to 0 when the first button is confirmed, just
	 * before CountryPanel.showDutyPanel2 opens.
	 */
	static byte dutyAction;
	static byte specialState;
	/**
	 * After a response, onRecruitActionResponse reselects manage item 1 only when this is 1, and
	 * onManageListResponse reselects item 0 only when this is 0.
	 */
	public static byte viewMode;

	/** 申请者列表：名字、性别(0 为女)、等级. */
	static String[] applicantNames;
	static byte[] applicantSexes;
	static byte[] applicantLevels;

	/** 职务列表：名称、人数上限、在任者. */
	static byte[] dutyLimits;

	/** [当前页, 总页数] */
	static short[] pageInfo;
	/**
	 * memberCount is filled from an int and memberLimit from a short, read right after the list
	 * data in onRecruitActionResponse and onManageListResponse.
	 */
	static int memberCount;
	static int memberLimit;

	/**
	 * Three slots, indexed by the leading type byte of loadGroupData and created on first use;
	 * each slot holds parallel id and count arrays of equal length.
	 */
	static short[][] armyIds2;
	static short[][] armyCounts2;

	static final int MODE_GRID = 4;
	static final int PANEL_ROWS = 6;

	/** 屏幕与布局常量. */
	static int lineHeight = TipDialog.getFrameWidth(8);
	static int buttonWidth = CountryPage.scaleUnit * 2 + 40;
	static int popupWidth = CountryPage.scaleUnit * 2 + 60;


	// 处理招收列表界面的输入
	public static int handleRecruitList() {
		// Returns 0 only when the button at index 6 is confirmed, otherwise -1. The list is
		// updated first and the button group second, and each part acts only when it has focus.
		int result = 0;
		int dialogState = TipDialog.getPressDelayState();
		int confirmed;
		// With a press delay active no input is read, but a delay state of 2 still fires the
		// action below as if confirmed.
		if (dialogState == 0) {
			// Mode 3 is passed while the list has focus (recruitState 0) and 2 while the buttons
			// have it.
			int listResult = ListManager.updateInput("recruit", GamePanels.recruitState == 0 ? 3 : 2);
			if (ListManager.getItemCount("recruit") == 0 && GamePanels.recruitState == 0) {
				GamePanels.recruitState = 1;
				confirmed = 0;
			} else if (listResult == ListManager.getItemCount("recruit") && GamePanels.recruitState == 0) {
				GamePanels.recruitState = 1;
				ScriptSystem.resetCounters();
				confirmed = 0;
			} else if (listResult <= -100) {
				GamePanels.recruitState = 0;
				confirmed = 0;
			} else if (listResult >= 10000) {
				GamePanels.recruitState = 0;
				confirmed = 1;
			} else {
				confirmed = 0;
			}
			// Read again so the button group is skipped if a press delay began during the list
			// update.
			dialogState = TipDialog.getPressDelayState();
			if (dialogState == 0) {
				if (ItemGroups.getSelectedIndex("recruit") == 0 && (ScriptSystem.hasState(1) || ScriptSystem.hasFlag(1))) {
					GamePanels.recruitState = 0;
					ScriptSystem.resetCounters();
				}
				// State 262144 moves focus to the buttons, selects the last button and starts a
				// press delay, which leads to the delay-state path on a later frame.
				if (ScriptSystem.hasState(262144)) {
					GamePanels.recruitState = 1;
					TipDialog.startPressDelay();
					ItemGroups.setSelectedIndex("recruit", ItemGroups.getItemCount("recruit") - 1);
					ScriptSystem.resetCounters();
				}
				// A result ending in "2" confirms the selected button; one ending in "1" only
				// moves focus to the buttons.
				String buttonResult = ItemGroups.moveSelection("recruit", GamePanels.recruitState == 1 ? 3 : 2);
				if (buttonResult.endsWith("2")) {
					confirmed = 1;
				} else if (buttonResult.endsWith("1")) {
					GamePanels.recruitState = 1;
				}
			}
		} else {
			confirmed = 0;
		}
		if (dialogState == 2 || confirmed != 0) {
			// A confirmed list row sets targetState so openUI shows the approve/delete popup for
			// the row under the list cursor.
			if (GamePanels.recruitState == 0) {
				CountryPage.flowState = 2;
				targetState = CountryPage.STATE_ACTIVE2;
				openUI();
			} else if (GamePanels.recruitState == 1) {
				// Button indices: 0 and 1 send join controls 0 and 1 with no name, 2 opens the
				// join-setting panel, 3 and 5 page back and forward, 4 does nothing, 6 leaves by
				// returning 0.
				byte focus = ItemGroups.getSelectedIndex("recruit");
				if (focus == 0) {
					CountryPage.sendJoinCtrl(0, -1L, null, pageInfo[0]);
					TipDialog.showTipAndActivate(TextLoader.getText(411, "di_\u8054\u7f51\u5168\u90e8\u6279\u51c6", (String[][]) null));
				} else if (focus == 1) {
					CountryPage.sendJoinCtrl(1, -1L, null, pageInfo[0]);
					TipDialog.showTipAndActivate(TextLoader.getText(412, "di_\u8054\u7f51\u5168\u90e8\u5220\u9664", (String[][]) null));
				} else if (focus == 2) {
					CountryPage.flowState = 2;
					targetState = CountryScreen.STATE_IDLE4;
					openUI();
				} else if (focus == 3) {
					// Paging is sent only while still inside the page range, and the loading text
					// is shown only with it.
					if (pageInfo[0] > 1) {
						CountryPage.sendJoinListRequest(pageInfo[0] - 1);
						CountryPage.isNetworkLoading = true;
						TipDialog.showTipAndActivate(TextLoader.getText(413, "di_\u8054\u7f51\u4e0a\u4e00\u9875", (String[][]) null));
					}
				} else if (focus != 4) {
					if (focus == 5) {
						// This mirrors the lower bound above: with pageInfo {3, 3} no request is
						// sent and no loading tip appears.
						if (pageInfo[0] < pageInfo[1]) {
							CountryPage.sendJoinListRequest(pageInfo[0] + 1);
							CountryPage.isNetworkLoading = true;
							TipDialog.showTipAndActivate(TextLoader.getText(410, "di_\u8054\u7f51\u4e0b\u4e00\u9875", (String[][]) null));
						}
					} else if (focus == 6) {
						return result;
					}
				}
			}
		}
		return -1;
	}

	/**
	 * Reads a type byte, two shorts kept as the slot's id pair, a count byte, then that many
	 * name/value pairs.
	 */
	public static void loadSlotData(String responseData)
	{
	    byte slotType = DataStore.readByte(responseData);

	    if (CountryScreen.slotIds == null) {
	        CountryScreen.slotIds = new short[3][];
	        CountryScreen.slotNames = new String[3][];
	        CountryScreen.slotValues = new short[3][];
	    }

	    // An out-of-range type returns after reading only that byte, and all stored slots stay as
	    // they were.
	    if (slotType < 0 || slotType >= CountryScreen.slotIds.length || slotType >= CountryScreen.slotNames.length || slotType >= CountryScreen.slotValues.length) {
	        return;
	    }

	    short[] ids = new short[]{ DataStore.readShort(responseData), DataStore.readShort(responseData) };

	    byte slotCount = DataStore.readByte(responseData);
	    // A negative count aborts before anything is stored, so the id pair just read is dropped.
	    if (slotCount < 0) {
	        return;
	    }
	    // The whole slot is replaced; a count of 0 leaves empty name and value arrays.
	    CountryScreen.slotIds[slotType] = ids;
	    CountryScreen.slotNames[slotType] = new String[slotCount];
	    CountryScreen.slotValues[slotType] = new short[slotCount];

	    for (int i = 0; i < slotCount; i++) {
	        CountryScreen.slotNames[slotType][i] = DataStore.readUTF(responseData);
	        CountryScreen.slotValues[slotType][i] = DataStore.readShort(responseData);
	    }

	    // The tool list is rebuilt only when the updated slot is the one currently shown, and
	    // slotsReady is cleared first.
	    if (slotType == CountryScreen.currentSlot) {
	        GameLogic.slotsReady = false;
	        GameLogic.updateToolList();
	    }
	}

	// 绘制招收列表
	public static void drawRecruitList() {
		if (pageInfo != null) {
			CommandBuffer.setText("page", (int) pageInfo[0] + "/" + (int) pageInfo[1]);
		}
		ItemGroups.drawGroup("recruit", GamePanels.recruitState == 1, false);
		// Stats 0 to 3 are the list box x, y, width and height, 4 is the scroll offset, and 5 is
		// used with the row count to get the row height.
		short listX = ListManager.getStats("recruit")[0];
		short listY = ListManager.getStats("recruit")[1];
		short listW = ListManager.getStats("recruit")[2];
		short listH = ListManager.getStats("recruit")[3];
		if (ListManager.getItemCount("recruit") <= 0) {
			TipDialog.drawPanel(5, listX, listY, listW, listH);
			TipDialog.drawTextOutlined(recruitListMode ? TextLoader.getText(414, "di_\u62db\u6536\u5217\u8868", (String[][]) null)
					: TextLoader.getText(415, "di_\u52a0\u5165\u8bf7\u6c42", (String[][]) null), listX + 5, listY + 10,
					8321219, 0, 0);
		} else {
			ListManager.drawList("recruit", listX + listW, listY, listH);
			// Row height is stats[5] divided by the row count, minus 3 for the gap; for example
			// 300 over 10 rows gives 27.
			int itemHeight = ListManager.getStats("recruit")[5] / ListManager.getItemCount("recruit") - 3;
			short scrollY = ListManager.getStats("recruit")[4];
			// The clip is saved and restored so that rows cut off at the box edge do not limit
			// later drawing.
			int[] oldClip = ScriptGraphics.getClip();
			ScriptGraphics.setClip(listX, listY - 3, listW, listH);
			for (int index = 0; index < ListManager.getItemCount("recruit"); index++) {
				int itemY = ListManager.itemOffset("recruit", index);
				// A row is drawn only if part of it falls within 0..listH after scrolling; with
				// itemY 0, height 27 and scroll 30, the bottom is at -3 and the row is skipped.
				if (itemY + itemHeight - scrollY > 0 && itemY - scrollY <= listH) {
					// The highlight shows only while the list, not the button row, has focus.
					boolean isSelected = ListManager.getCursor("recruit") == index && GamePanels.recruitState == 0;
					TipDialog.drawPanel(5, listX, listY + itemY - scrollY, listW, itemHeight);
					// mapKinds, recruitNames and mapBytes are indexed by list row, so each must
					// have at least as many entries as the list has items.
					String sexText = CountryScreen.mapKinds[index] == 0 ? TextLoader.getText(222, "di_\u5973", (String[][]) null)
							: TextLoader.getText(221, "di_\u7537", (String[][]) null);
					TipDialog.drawTextAt(CountryScreen.recruitNames[index] + " (" + sexText + " " + TextLoader.getText(32, "res_\u5c06\u9886\u7b49\u7ea7",
							new String[][]{{"\u7b49\u7ea7", "" + (int) CountryScreen.mapBytes[index]}}) + ")", listX, listY + 3 + itemY - scrollY, 0,
							3381657);
					if (isSelected) {
						TipDialog.drawPanel(3, listX - 2, itemY + listY - 3 - scrollY, listW + 4, itemHeight + 6);
					}
				}
			}
			ScriptGraphics.setClip(oldClip[0], oldClip[1], oldClip[2], oldClip[3]);
			TipDialog.drawCenteredText(listX, listY + listH, 10, listW, "", false);
		}
	}

	/**
	 * The first byte is skipped. The list, an int member count and a short limit are read only
	 * when the status byte after the message is 0, and the message is shown either way.
	 */
	public static void onRecruitActionResponse(String data) {
		DataStore.readByte(data);
		String message = DataStore.readUTF(data);
		if (DataStore.readByte(data) == 0) {
			CountryPage.loadRecruitList(data);
			memberCount = DataStore.readInt(data);
			memberLimit = DataStore.readShort(data);
		}
		TipDialog.showTipWithType(message, 1);
		if (viewMode == 1) {
			CountryScreen.selectManageItem(1);
		}
	}

	public static void openUI() {
		if(targetState == CountryScreen.STATE_IDLE4) {
    		CountryScreen.showRecruitPanel(CountryPage.selectedIndex);
        }
		else if(targetState == CountryPage.STATE_ACTIVE2) {
			showApprovalPopup();
		}
	}

	/**
	 * The first byte is ignored, and the country data is parsed before the message tip is shown.
	 */
	public static void onCountryInfoResponse(String data) {
		DataStore.readByte(data);
		String message = DataStore.readUTF(data);
		CountryScreen.loadCountryData2(data);
		TipDialog.showTipWithType(message, 1);
	}

	// 处理当前弹窗的输入
	public static int handleRecruitPopup() {
		// Returns 0 to close the popup when the setting screen reports back (-100). Choices 0 to 2
		// send the matching join-setting code but return -1, so the popup stays open.
		if (targetState == CountryScreen.STATE_IDLE4) {
			int choice = handleRecruitSetting();
			if (choice == -100) {
				return 0;
			}
			if (choice >= 0) {
				if (choice == 0) {
					TipDialog.showTipAndActivate(TextLoader.getText(416, "di_\u8054\u7f51\u81ea\u7531\u52a0\u5165", (String[][]) null));
					CountryPage.sendJoinSetRequest(0);
				} else if (choice == 1) {
					TipDialog.showTipAndActivate(TextLoader.getText(417, "di_\u8054\u7f51\u5ba1\u6279\u52a0\u5165", (String[][]) null));
					CountryPage.sendJoinSetRequest(1);
				} else if (choice == 2) {
					TipDialog.showTipAndActivate(TextLoader.getText(418, "di_\u8054\u7f51\u62d2\u7edd\u52a0\u5165", (String[][]) null));
					CountryPage.sendJoinSetRequest(2);
				}
			}
		} else if (targetState == CountryPage.STATE_ACTIVE2) {
			return handleApprovalPopup();
		}
		return -1;
	}

	/**
	 * Two separate bytes are read: the first decides between hiding the tip and showing the
	 * message, and the status byte after the message decides whether list data follows.
	 */
	public static void onManageListResponse(String data) {
		byte result = DataStore.readByte(data);
		String message = DataStore.readUTF(data);
		if (DataStore.readByte(data) == 0) {
			CountryManager.readManageLists(data);
			memberCount = DataStore.readInt(data);
			memberLimit = DataStore.readShort(data);
		}
		if (result == 0) {
			TipDialog.setTipVisible(false);
			if (viewMode == 0) {
				CountryScreen.selectManageItem(0);
			}
		} else {
			TipDialog.showTipWithType(message, 1);
		}
	}

	// 绘制当前弹窗
	public static void drawRecruitPopup() {
		if (targetState == CountryScreen.STATE_IDLE4) {
			drawRecruitSetting();
		} else if (targetState == CountryPage.STATE_ACTIVE2) {
			layoutPopup();
		}
	}

	/**
	 * Reads a type byte, a count byte, then that many id/count short pairs;
	 * CountryPanel.initRequiPanel runs only after a complete parse, so both early returns skip it.
	 */
	public static void loadGroupData(String responseData)
	{
	    byte codeSystem = DataStore.readByte(responseData);

	    if (armyIds2 == null) {
	        armyIds2 = new short[3][];
	        armyCounts2 = new short[3][];
	    }

	    if (codeSystem < 0 || codeSystem >= armyIds2.length || codeSystem >= armyCounts2.length) {
	        return;
	    }

	    byte groupCount = DataStore.readByte(responseData);
	    if (groupCount < 0) {
	        return;
	    }
	    armyIds2[codeSystem] = new short[groupCount];
	    armyCounts2[codeSystem] = new short[groupCount];

	    for (int i = 0; i < groupCount; i++) {
	        armyIds2[codeSystem][i] = DataStore.readShort(responseData);
	        armyCounts2[codeSystem][i] = DataStore.readShort(responseData);
	    }

	    CountryPanel.initRequiPanel(codeSystem);
	}

	// 返回所选的加入方式，-100 表示返回，-1 表示无操作
	public static int handleRecruitSetting() {
		// Same shortcut as the other handlers: state 262144 selects the last option and starts a
		// press delay.
		if (ScriptSystem.hasState(262144)) {
			TipDialog.startPressDelay();
			ItemGroups.setSelectedIndex("recruitSet", ItemGroups.getItemCount("recruitSet") - 1);
			ScriptSystem.resetCounters();
		}
		byte choice;
		// Only a confirm returns an option; confirming index 1 returns 1, while the last index 3
		// is mapped to -100, meaning back.
		if (ItemGroups.moveSelection("recruitSet", 3).endsWith("2")) {
			choice = ItemGroups.getSelectedIndex("recruitSet");
			if (choice == 3) {
				choice = -100;
			}
		} else {
			choice = -1;
		}
		return choice;
	}

	/**
	 * On success the state flag, resource data, population, its maximum and a city id are read in
	 * that order; the message is shown even on failure.
	 */
	public static void onPopulationResponse(String data) {
		byte result = DataStore.readByte(data);
		String message = DataStore.readUTF(data);
		if (result == 0) {
			ScriptState.setStateFlag(DataStore.readByte(data));
			ResourceData.read(data);
			Role.setPopulation(DataStore.readLong(data));
			Role.setPopulationMax(DataStore.readLong(data));
			int cityIndex = PageDataStore.indexOfId(DataStore.readLong(data));
			// Effect pairs are read only for a known city id; for an unknown id the rest of the
			// payload is left unread.
			if (cityIndex >= 0) {
				byte count = DataStore.readByte(data);
				byte[] types = new byte[count];
				int[] values = new int[count];
				for (int n = 0; n < count; n++) {
					types[n] = DataStore.readByte(data);
					values[n] = DataStore.readInt(data);
				}
				PageDataStore.setEffectIds(cityIndex, types);
				PageDataStore.setEffectValues(cityIndex, values);
			}
		}
		TipDialog.showTipWithType(message, 1);
	}

	// 绘制加入方式设置界面
	public static void drawRecruitSetting() {
		// Image 2464 is drawn at the top, a box of panelWidth by adjustPanelHeight sits under it,
		// and image 3490 goes 5 pixels below the box.
		BattleScreen.showNoticeById((short) 2709);
		ItemGroups.drawGroup("recruitSet", true, false);
		int top = TipDialog.closeButtonY + 5;
		int left = TipDialog.panelX + 5;
		int imageHeight = ScriptResourceApi.getImageHeight(2464, 0);
		ScriptResourceApi.drawImage(2464, left, top, 0);
		int boxY = top + imageHeight;
		TipDialog.drawPanel(5, left, boxY, CountryPage.panelWidth, CountryScreen.adjustPanelHeight);
		// selectedIndex picks one of three option texts, so it must be below 3; a negative value
		// shows text 219 instead.
		if (CountryPage.selectedIndex >= 0) {
			TipDialog.drawTextOutlined((new String[]{TextLoader.getText(419, "di_\u81ea\u7531\u52a0\u5165", (String[][]) null),
					TextLoader.getText(420, "di_\u5ba1\u6279\u52a0\u5165", (String[][]) null),
					TextLoader.getText(421, "di_\u62d2\u7edd\u52a0\u5165", (String[][]) null)})[CountryPage.selectedIndex], left + 5, boxY + 10,
					8321219, 0, 0);
		} else {
			TipDialog.drawTextOutlined(TextLoader.getText(219, "di_\u8bf7\u6c42\u4e2d", (String[][]) null), left + 5, boxY + 10, 8321219, 0, 0);
		}
		ScriptResourceApi.drawImage(3490, left, CountryScreen.adjustPanelHeight + 5 + boxY, 0);
	}

	/**
	 * The target is written as one UTF string, the bytes are taken before the stream is closed,
	 * and they are queued as packet 5167.
	 */
	public static void requestAbdicate(String target) {
		DataStore.openOutput("reqCountryAbdicate");
		DataStore.writeUTF("reqCountryAbdicate", target);
		byte[] bytes = DataStore.getOutputBytes("reqCountryAbdicate");
		DataStore.closeOutput("reqCountryAbdicate");
		PacketBuffer.addPacket((short) 5167, bytes);
	}

	// 批准/删除/返回 弹窗
	public static void showApprovalPopup() {
		String[] keys = {"popagree", "popdel", "popreturn"};
		// Height is three frame heights plus 20, and the group is centred; for example a
		// popupWidth of 100 on a 480-wide screen gives x = 190.
		int popupHeight = TipDialog.getFrameWidth(7) * 3 + 20;
		// The old group is removed first, and items are added only when addMenuGroup returns 0;
		// their order 0, 1, 2 is the choice order handleApprovalPopup expects.
		ItemGroups.removeGroup("pop", true);
		CommandBuffer.addCommandWithText(keys[0], 7, 3277, 3277, "\u6279\u51c6", popupWidth);
		CommandBuffer.addCommandWithText(keys[1], 7, 3278, 3278, "\u5220\u9664", popupWidth);
		CommandBuffer.addCommandWithText(keys[2], 7, 2938, 2938, "\u8fd4\u56de", popupWidth);
		if (ItemGroups.addMenuGroup("pop", (ActionDispatcher.screenWidth - popupWidth) / 2, (ActionDispatcher.screenHeight - popupHeight) / 2, popupWidth, popupHeight) == 0) {
			ItemGroups.addItem("pop", keys[0]);
			ItemGroups.addItem("pop", keys[1]);
			ItemGroups.addItem("pop", keys[2]);
		}
	}

	/**
	 * Type 0 reads a title and a time in milliseconds, opens the item panel with menuIndex 2 and
	 * armyState 15, and appends the remaining time; for example 90000 is formatted as 90 seconds.
	 * Any other type shows only the message.
	 */
	public static void handleJoinResult(String data) {

		TipDialog.setTipVisible(false);
		
		byte type = DataStore.readByte(data);
		String message = DataStore.readUTF(data);

		if(type == 0){
			 String title = DataStore.readUTF(data);
			 long time = DataStore.readLong(data);
			 ScriptState.setTitleText(title);
			 ScriptState.setGoldCost(time);
			 CountryScreen.menuIndex = 2;
		     GamePanels.armyState = 15;
		     RoleManager.setupItemPanel(message+"\n"+TextLoader.getText(1805, "di_\u6807\u9898\u5269\u4f59\u65f6\u95f4", (String[][])null)+TipDialog.formatDuration(ScriptState.getGoldCost()/1000L),
						(short)3268, null, null, (short)3248,
						true);
	    }
	    else
	    {
	  	  TipDialog.showTip( message );
	    }
	}

	// 返回 0 表示关闭弹窗，-1 表示无操作
	public static int handleApprovalPopup() {
		// Choices 0 and 1 send join controls 2 and 3 with the name at the recruit list cursor and
		// the current page, so pageInfo and recruitNames must already be loaded; choice 2 only
		// closes.
		if (ItemGroups.moveSelection("pop", 3).endsWith("2")) {
			byte choice = ItemGroups.getSelectedIndex("pop");
			if (choice == 0) {
				CountryPage.sendJoinCtrl(2, -1L, CountryScreen.recruitNames[ListManager.getCursor("recruit")], pageInfo[0]);
				TipDialog.showTipAndActivate(TextLoader.getText(422, "di_\u8054\u7f51\u6279\u51c6\u52a0\u5165", (String[][]) null));
				return 0;
			}
			if (choice == 1) {
				CountryPage.sendJoinCtrl(3, -1L, CountryScreen.recruitNames[ListManager.getCursor("recruit")], pageInfo[0]);
				TipDialog.showTipAndActivate(TextLoader.getText(423, "di_\u8054\u7f51\u5355\u4f53\u5220\u9664", (String[][]) null));
				return 0;
			}
			if (choice == 2) {
				return 0;
			}
		}
		return -1;
	}

	/**
	 * Title and time are stored whatever the int result is; the result only picks which of two
	 * tips is shown.
	 */
	public static void onTitleCancelResponse(String data) {
		TipDialog.setTipVisible(false);
		int result = DataStore.readInt(data);
		String title = DataStore.readUTF(data);
		long time = DataStore.readLong(data);
		ScriptState.setTitleText(title);
		ScriptState.setGoldCost(time);
		if (result == 0) {
			TipDialog.showTip(TextLoader.getText(593, "di_\u63d0\u793a\u53d6\u6d88\u6210\u529f", (String[][]) null));
		} else {
			TipDialog.showTip(TextLoader.getText(677, "di_\u63d0\u793a\u5f92\u5f1f\u8d44\u6e90", (String[][]) null));
		}
	}

    public static void layoutPopup(){

		// The frame starts 10 pixels left of and above the group and is 20 wider and 10 taller, so
		// its bottom lines up with the group's bottom edge.
		TipDialog.drawPanel(4, ItemGroups.getGroupRect("pop")[0] - 10, ItemGroups.getGroupRect("pop")[1] - 10,
				ItemGroups.getGroupRect("pop")[2] + 20, ItemGroups.getGroupRect("pop")[3] + 10);

		// 绘制弹窗
		ItemGroups.drawGroup("pop", true, false);
	}

    /**
     * Rebuilds the duty screen: two buttons on a bottom row, one list row per duty name, and focus
     * placed on the buttons.
     */
    public static void showDutyPanel()
	{
		String[] orderKeys = new String[]{"dutymana","return"};
		String buttonText = "";

		CommandBuffer.clear();
		
		// The command buffer is cleared and the old group removed, so the buttons are rebuilt each
		// time; they are placed only when addGroup returns 0.
		ItemGroups.removeGroup("point", true);

		CommandBuffer.addCommandWithText(orderKeys[0], 8, 2822 , 2822 , buttonText, popupWidth);

		CommandBuffer.addCommandWithText(orderKeys[1], 8, 2547 , 2547 , buttonText, popupWidth);

	    // 布置按钮
	    if(ItemGroups.addGroup("point") == 0)
	    {
	    	// The button row sits lineHeight plus 5 pixels above the panel bottom, the same space
	    	// cut from the list height below.
	    	int y = TipDialog.closeButtonY + TipDialog.bottomY - 5 - lineHeight;

	        // 左侧按钮
	    	ItemGroups.addPositionedItem("point", orderKeys[0],
	                TipDialog.panelX + 5, y);

	        // 右侧按钮（返回）
	    	ItemGroups.addPositionedItem("point", orderKeys[1], 
	                TipDialog.panelX + TipDialog.panelWidth  - 5 - popupWidth,
	                y);

	    }
	    
		ListManager.clearItems("point");

		// The list is shortened by lineHeight plus 5 so that it ends above the button row.
		if (ListManager.addList("point", new short[] {CountryScreen.panelBounds[0], CountryScreen.panelBounds[1],
				CountryScreen.panelBounds[2], (short) (CountryScreen.panelBounds[3] - lineHeight - 5)}) == 0) {
			
			if(CountryScreen.dutyNames != null){
			
            	for(int i = 0; i < CountryScreen.dutyNames.length; i++) {
				
            		ListManager.appendItem("point", CountryPage.lineHeight2);
				}

			}

		}
		
		dutyState = 1;

	}

	// 处理职务列表界面的输入
	public static int handleDutyList() {
		// Follows the same focus and confirm flow as handleRecruitList and returns 0 only when the
		// second button is confirmed.
		int buttonMode = 3;
		int result = 0;
		int dialogState = TipDialog.getPressDelayState();
		int confirmed;
		if (dialogState == 0) {
			// The cursor is copied before the list handles this frame's input, so dutyIndex holds
			// the row selected before any movement.
			CountryUI.dutyIndex = ListManager.getCursor("point");
			int listResult = ListManager.updateInput("point", dutyState == 0 ? 3 : 2);
			if (ListManager.getItemCount("point") == 0 && dutyState == 0) {
				dutyState = 1;
				confirmed = 0;
			} else if (listResult == ListManager.getItemCount("point") && dutyState == 0) {
				dutyState = 1;
				ScriptSystem.resetCounters();
				confirmed = 0;
			} else if (listResult <= -100) {
				dutyState = 0;
				confirmed = 0;
			} else if (listResult >= 10000) {
				dutyState = 0;
				confirmed = 1;
			} else {
				confirmed = 0;
			}
			dialogState = TipDialog.getPressDelayState();
			if (dialogState == 0) {
				if (ItemGroups.getSelectedIndex("point") == 0 && (ScriptSystem.hasState(1) || ScriptSystem.hasFlag(1))) {
					dutyState = 0;
					ScriptSystem.resetCounters();
				}
				if (ScriptSystem.hasState(262144)) {
					dutyState = 1;
					TipDialog.startPressDelay();
					ItemGroups.setSelectedIndex("point", ItemGroups.getItemCount("point") - 1);
					ScriptSystem.resetCounters();
				}
				String buttonResult = ItemGroups.moveSelection("point", dutyState != 1 ? 2 : buttonMode);
				if (buttonResult.endsWith("2")) {
					confirmed = 1;
				} else if (buttonResult.endsWith("1")) {
					dutyState = 1;
				}
			}
		} else {
			confirmed = 0;
		}
		if (dialogState == 2 || confirmed != 0) {
			// A confirmed row opens the second duty panel with dutyAction 2, and the first button
			// opens it with dutyAction 0; both set flowState 4.
			if (dutyState == 0) {
				CountryPage.flowState = 4;
				dutyAction = 2;
				CountryPanel.showDutyPanel2();
			} else if (dutyState == 1) {
				byte focus = ItemGroups.getSelectedIndex("point");
				if (focus == 0) {
					CountryPage.flowState = 4;
					dutyAction = 0;
					CountryPanel.showDutyPanel2();
				} else if (focus == 1) {
					return result;
				}
			}
		}
		return -1;
	}

	// 绘制职务列表
	public static void drawDutyList() {
		ItemGroups.drawGroup("point", dutyState == 1, false);
		short listX = ListManager.getStats("point")[0];
		short listY = ListManager.getStats("point")[1];
		short listW = ListManager.getStats("point")[2];
		short listH = ListManager.getStats("point")[3];
		if (ListManager.getItemCount("point") <= 0) {
			TipDialog.drawPanel(5, listX, listY, listW, listH);
			// An empty list shows a requesting text while CountryManager.dataRequesting is set and
			// an empty-list text otherwise.
			TipDialog.drawTextOutlined(CountryManager.dataRequesting ? TextLoader.getText(53, "di_\u8054\u7f51\u6570\u636e\u8bf7\u6c42", (String[][]) null)
					: TextLoader.getText(5, "di_\u5217\u8868\u4e3a\u7a7a", (String[][]) null), listX + 5, listY + 10,
					8321219, 0, 0);
		} else {
			ListManager.drawList("point", listX + listW, listY, listH);
			int itemHeight = ListManager.getStats("point")[5] / ListManager.getItemCount("point") - 3;
			short scrollY = ListManager.getStats("point")[4];
			int[] oldClip = ScriptGraphics.getClip();
			ScriptGraphics.setClip(listX, listY - 3, listW, listH);
			for (int index = 0; index < ListManager.getItemCount("point"); index++) {
				int itemY = ListManager.itemOffset("point", index);
				if (itemY + itemHeight - scrollY > 0 && itemY - scrollY <= listH) {
					boolean isSelected = ListManager.getCursor("point") == index && dutyState == 0;
					TipDialog.drawPanel(5, listX, listY + itemY - scrollY, listW, itemHeight);
					// 统计已有在任者的数量
					int holderCount = 0;
					// Null slots count as vacant; for example members {a, null, b} with a limit of
					// 3 draw as " 2 / 3".
					for (int n = 0; n < CountryScreen.dutyMembers[index].length; n++) {
						if (CountryScreen.dutyMembers[index][n] != null) {
							holderCount++;
						}
					}
					TipDialog.drawTextAt(CountryScreen.dutyNames[index], listX + 5, listY + itemY - scrollY, 0, 3328089);
					// The count is drawn right after the name, offset by the name's text width;
					// dutyMembers, dutyNames and CountryPage.dutyCounts are all indexed by list
					// row.
					TipDialog.drawTextAt(" " + holderCount + " / " + (int) CountryPage.dutyCounts[index], listX + 5 + ScriptGraphics.getTextWidth(CountryScreen.dutyNames[index]), listY + itemY - scrollY, 0, 3381657);
					if (isSelected) {
						TipDialog.drawPanel(3, listX - 2, listY + itemY - 3 - scrollY, listW + 4, itemHeight + 6);
					}
				}
			}
			ScriptGraphics.setClip(oldClip[0], oldClip[1], oldClip[2], oldClip[3]);
			TipDialog.drawCenteredText(listX - 2, listY + listH, 10, listW + 10, "", false);
		}
	}
}
