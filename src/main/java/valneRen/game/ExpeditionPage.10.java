package valneRen.game;

import scriptAPI.api.ScriptGraphics;
import scriptAPI.api.ScriptResourceApi;
import scriptAPI.api.ScriptSystem;
import scriptAPI.api.ScriptUtil;
import valneRen.data.ScriptData;
import valneRen.data.TextLoader;
import valneRen.game.comUI.ItemGroups;
import valneRen.game.comUI.PanelManager;
import valneRen.game.comUI.TabBar;

/**
 * 远征页面，负责处理远征页面的输入与绘制
 */
public class ExpeditionPage {

	static final int MARGIN = 12;
	static int pendingCount;
	static final int MARGIN2 = 10;

	// ===== 远征状态字段 =====
	static int expedStep; // 远征流程步骤
	static long[] selectedIds; // 选中部队ID列表
	static int expedType; // 远征类型
	static long expedKey;
	static long expedId; // 目标ID
	static String targetName; // 出征地点名称
	static short[] cursorRect;

	static short[] menuRectAlt;
	static int selectedIndex;
	static byte focusState;
	static int subMode;
	static boolean loaded;
	static byte attackMode;
	static int actionType;
	static int dialogHeight;
	static int dialogX;
	static int dialogY;
	static String cityName; // 信息面板第一段文本
	static String armyText; // 信息面板第二段文本
	static int expedPhase; // 信息面板焦点：0列表 1按钮
	static short[][] garrisonTable; // 时间设置面板控件矩形
	static int garrisonCount; // 时间设置面板焦点
	static String arriveTimeText; // 到达时间文本
	static String teamTimeText; // 明天的到达时间文本
	static String resetText; // 今天的到达时间文本
	static boolean exactFlag; // true=今天 false=明天
	static short[] toggleRect; // 菜单返回按钮矩形
	static byte phase2; // 菜单焦点：0内容区 1返回按钮
	static byte menuChoice; // 当前标签页
	static byte actionState;
	static short[] boxRect; // 详情页按钮矩形
	static long[] slotIds;
	static String pendingText;
	static byte selectedCount;
	static int panelWidth; // 面板宽度
	static short[] panelRect2; // 标签页内容区矩形
	static int panelHeight; // 面板高度
	static int pendingAction3; // 当前子页面
	static int lineHeight; // 到达时间框高度
	static int armyCost; // 行军消耗
	static long arriveTime; // 到达时间
	static long baseMillis; // 基准时间
	static String[] cityNames2;
	static long[] cachedTimes;
	static int screenMode;
	static int barUnit = scaleBase * 5 / 240;
	static int rowGap = 0; // 面板间距
	static int bottomBarHeight = Painter.scaledSize(8); // 底部按钮高度
	static int buttonWidth = barUnit * 2 + 40;
	static int btnWide = barUnit * 2 + 60;
	static int lineHeight2 = ScriptGraphics.getFontHeight(); // 字体高度
	static String emptyText = "";
	static String emptyTextAlt = "";
	static String expedInfoAlias = "expedinfo";
	static String hourText = ""; // 输入的时
	static String minuteText = ""; // 输入的分
	static String secondText = ""; // 输入的秒

	// reset2
	static void reset2() {
		screenMode = 5;
		pendingAction3 = 0;
		clearPageState();
		cityNames2 = null;
		cachedTimes = null;
	}

	/**
	 * 按当前子页面分发更新
	 * @return -100中断，其余由子页面决定，-1继续
	 */
	static int updateExpedition() {
		// While a Painter request is pending, all page input is held back. Busy clears only once
		// pollResult reports a non-negative value, and the frame still returns -1 so no input is
		// handled in that same frame.
		if (Painter.busy) {
			if (Painter.pollResult() >= 0)
				Painter.busy = false;
			return -1;
		}
		// Sub-page 0 returns its own result directly. Sub-page 6 falls back to sub-page 0 when its
		// state machine returns 0, and passes -100 through to the caller.
		if (pendingAction3 == 0)
			return update();
		if (pendingAction3 == 2) {
			updateGarrison();
		} else if (pendingAction3 == 6) {
			int r13 = runStateMachine();
			if (r13 == 0)
				pendingAction3 = 0;
			else if (r13 == -100)
				return -100;
		}
		return -1;
	}

	/**
	 * 出征信息面板输入处理
	 * @return 0返回 -1继续
	 */
	static int handleExpedInput() {
		// The panel gets a different input mode depending on whether focus is on the text list
		// (phase 0) or on the buttons (phase 1).
		int action = PanelManager.handlePanelInput(expedInfoAlias,
				(expedPhase == 0) ? 3 : 2);
		// Focus jumps to the buttons when the panel reports action 2, or when the scroll value at
		// index 3 has reached the limit at index 7, so reading to the end hands control to the
		// buttons.
		if (action == 2
				|| PanelManager.getPanelRect(expedInfoAlias)[3] >= PanelManager
						.getPanelRect(expedInfoAlias)[7])
			expedPhase = 1;
		// Going back to the list is allowed only from the first button. This mirrors the check
		// above, so focus can bounce between list and buttons.
		if (expedPhase == 1
				&& (ScriptSystem.hasState(1) || ScriptSystem.hasFlag(
						1)) && ItemGroups
						.getSelectedIndex("expedinfo") == 0)
			expedPhase = 0;
		// Each of these two states puts focus on the buttons and selects the first or the last
		// button. The last one is getFreeItemSlot - 1. Counters are reset so the same state is not
		// handled again next frame.
		if (ScriptSystem.hasState(131072)) {
			expedPhase = 1;
			Painter.clear();
			ItemGroups.setSelectedIndex("expedinfo", 0);
			ScriptSystem.resetCounters();
		} else if (ScriptSystem.hasState(
						262144)) {
			expedPhase = 1;
			Painter.clear();
			ItemGroups.setSelectedIndex("expedinfo",
					ItemGroups.getFreeItemSlot("expedinfo") - 1);
			ScriptSystem.resetCounters();
		}
		String clickId = ItemGroups.moveSelection("expedinfo",
				(expedPhase == 1) ? 3 : 2);
		// Only ids ending in "2" are acted on. The suffix is removed before the id is compared, so
		// other endings are ignored.
		if (clickId.endsWith("2")) {
			clickId = clickId.substring(0, clickId.length() - 1);
			if (clickId.equals("exped_arrive")) {
				// 远征到达：进入时间设置面板
				ItemGroups.removeGroup("expedinfo", true);
				layoutExpedPanel();
				expedStep = 1;
			} else if (clickId.equals("exped_sure")) {
				// 远征确定
				if (expedType == 8) {
					Palette.lockInput = true;
					Painter.showDialog(TextLoader.getText(2139, "re_派遣出征",
							new String[][] {{"出征地点", targetName}}), 0);
					expedStep = 16;
				} else {
					sendExpedition(expedType, selectedIds, expedKey, (byte) 0,
							(byte) 0, (byte) 0, -1L);
					Painter.showNotice(TextLoader.getText(621, "di_联网出征",
							null));
				}
			} else if (clickId.equals("exped_return")) {
				// 远征返回
				ItemGroups.removeGroup("expedinfo", true);
				// Clearing the selected troops on return stops a later send from reusing the old
				// selection.
				selectedIds = null;
				return 0;
			}
		}
		return -1;
	}

	/**
	 * 绘制出征信息面板
	 */
	static void drawExpedPanel() {
		Palette.applyPalette((short) 2804);
		Painter.drawFrame(5, Painter.originX + 5, Painter.originY + 5,
				panelWidth, panelHeight);
		PanelManager.showPanel(expedInfoAlias, Painter.originX + panelWidth,
				Painter.originY + 7, panelHeight - 4);
		short yscroll = PanelManager.getPanelRect(expedInfoAlias)[5];
		ScriptGraphics.setColor(0x5FD6D6);

		// The first text box returns the y just past its text, minus one line height. That lets
		// the second text continue right below it, sharing the same scroll offset and clip area.
		int yPos = ScriptGraphics.drawTextBox(cityName, Painter.originX + 10,
				Painter.originY + 7 - yscroll + 2, Painter.originX + 10,
				Painter.originY + 7 + 2, panelWidth - 20,
				panelHeight - 14)
				- lineHeight2;
		ScriptGraphics.setColor(0x32C859);
		ScriptGraphics.drawTextBox(armyText, Painter.originX + 10, yPos,
				Painter.originX + 10, Painter.originY + 9, panelWidth - 20,
				panelHeight - 14);

		ItemGroups.drawGroup("expedinfo", expedPhase == 1);
	}

	/**
	 * 布局时间设置面板
	 */
	static void layoutExpedPanel() {
		// 查询条目尺寸
		int imgHeight = ScriptResourceApi.getImageHeight(2506, 0);

		panelWidth = Painter.viewWidth - 10;
		panelHeight = 56;
		lineHeight = 80;
		// The spare height is split into three equal gaps between the sections. For example,
		// viewHeight 320, panelHeight 56, lineHeight 80, imgHeight 20 and bottomBarHeight 30 give
		// (320-112-80-60-30-10)/3 = 9. On a short screen the result can be negative and the
		// sections will overlap.
		rowGap = (Painter.viewHeight - panelHeight * 2 - lineHeight
				- imgHeight * 3 - bottomBarHeight - 10) / 3;

		// 文本标签宽度
		String timeLabel = TextLoader.getText(1785, "di_标题时", null)
				+ ":";
		int labelW = ScriptGraphics.getStringWidth(timeLabel);
		int refW = ScriptResourceApi.getImageWidth(1656, 0);
		ScriptResourceApi.getImageHeight(1656, 0);
		int fieldX = Painter.originX + 10 + labelW;
		int fieldY = Painter.originY + 5 + imgHeight * 2 + panelHeight + rowGap + 3 + 25;
		// Each of the three hour, minute and second fields takes a third of the width left after
		// the three labels, capped at 60. For example, panelWidth 230 with labelW 20 gives
		// (230-60-10)/3 = 53.
		int rectW = (panelWidth - labelW * 3 - 10) / 3;
		if (rectW > 60)
			rectW = 60;

		// 控件矩形：0今天 1明天 2时 3分 4秒 5确定 6取消
		garrisonTable = new short[7][];
		garrisonTable[0] = new short[] {(short) (fieldX - labelW), (short) (fieldY - 25),
				(short) (refW + 5 + 50), (short) lineHeight2};
		garrisonTable[1] = new short[] {(short) (fieldX - labelW + 5 + (refW + 5 + 50)),
				(short) (fieldY - 25), (short) (refW + 5 + 50), (short) lineHeight2};
		garrisonTable[2] = new short[] {(short) fieldX, (short) fieldY, (short) rectW,
				(short) lineHeight2};
		garrisonTable[3] = new short[] {(short) (fieldX + rectW + labelW), (short) fieldY,
				(short) rectW, (short) lineHeight2};
		garrisonTable[4] = new short[] {(short) ((labelW + rectW) * 2 + fieldX), (short) fieldY,
				(short) rectW, (short) lineHeight2};
		int buttonY = Painter.contentY + Painter.contentHeight - bottomBarHeight - 5;
		garrisonTable[5] = new short[] {(short) (Painter.originX + 5), (short) buttonY,
				(short) (barUnit * 2 + 40), (short) Painter.scaledSize(8)};
		garrisonTable[6] = new short[] {
				(short) (Painter.originX + Painter.viewWidth - 5 - (barUnit * 2 + 40)),
				(short) buttonY, (short) (barUnit * 2 + 40), (short) Painter.scaledSize(8)};
		garrisonCount = 3;
		arriveTimeText = Painter.formatDateTime(arriveTime);
		resetText = Painter.formatDateTime(baseMillis);
		// The tomorrow text is the base time plus 86 400 000 ms, which is one day.
		teamTimeText = Painter.formatDateTime(baseMillis + 86400000L);
		// Every time the panel opens, it defaults to today and to the minute field (focus 3).
		exactFlag = true;
	}

	/**
	 * 时间设置面板输入处理
	 * 焦点 0=今天 1=明天 2..4=时/分/秒输入框 5=确定 6=取消
	 */
	static void handleTimeInput() {
		hourText = ScriptSystem.getLabel("hour");
		minuteText = ScriptSystem.getLabel("minute");
		secondText = ScriptSystem.getLabel("second");
		// Non-numeric input becomes "0" first. Leading zeros are then removed, and only after that
		// is the range checked: hour must be below 24, minute and second below 60. Out-of-range
		// values also become "0". An empty string is left empty so the confirm step can ask for
		// it.
		if (hourText != null && !"".equals(hourText)
				&& !ScriptUtil.isNumeric(hourText))
			hourText = "0";
		if (minuteText != null && !"".equals(minuteText)
				&& !ScriptUtil.isNumeric(minuteText))
			minuteText = "0";
		if (secondText != null && !"".equals(secondText)
				&& !ScriptUtil.isNumeric(secondText))
			secondText = "0";
		hourText = stripLeadingZeros(hourText);
		minuteText = stripLeadingZeros(minuteText);
		secondText = stripLeadingZeros(secondText);
		if (!hourText.equals("") && ScriptUtil.isNumeric(hourText)
				&& ScriptUtil.parseIntSafe(hourText) >= 24)
			hourText = "0";
		if (!minuteText.equals("") && ScriptUtil.isNumeric(minuteText)
				&& ScriptUtil.parseIntSafe(minuteText) >= 60)
			minuteText = "0";
		if (!secondText.equals("") && ScriptUtil.isNumeric(secondText)
				&& ScriptUtil.parseIntSafe(secondText) >= 60)
			secondText = "0";
		// These two states jump focus straight to the confirm button (5) or the cancel button (6).
		if (ScriptSystem.hasState(131072)) {
			Painter.clear();
			garrisonCount = 5;
			ScriptSystem.resetCounters();
		} else if (
				ScriptSystem.hasState(262144)) {
			Painter.clear();
			garrisonCount = 6;
			ScriptSystem.resetCounters();
		}
		// pickRect's result is decoded by range. A value from 0 to 6 moves focus. A value of -100
		// or less moves focus to -r-100. A value of 100 or more activates control r-100. Any other
		// value leaves focus unchanged.
		int moveResult = pickRect(garrisonCount, garrisonTable);
		if (moveResult >= 0 && moveResult < garrisonTable.length) {
			garrisonCount = moveResult;
			return;
		}
		if (moveResult <= -100) {
			garrisonCount = -moveResult - 100;
			return;
		}
		if (moveResult >= 100) {
			garrisonCount = moveResult - 100;
			if (garrisonCount == 0) {
				exactFlag = true;
			} else if (garrisonCount == 1) {
				exactFlag = false;
			} else if (garrisonCount == 2) {
				// 输入时
				ScriptSystem.createLabel("hour", TextLoader.getText(2118, "di_精确到达时", null),
						hourText, 0, 0, 2, 1, false);
			} else if (garrisonCount == 3) {
				// 输入分
				ScriptSystem.createLabel("minute",
						TextLoader.getText(2116, "di_精确到达分", null), minuteText, 0, 0, 2,
						1, false);
			} else if (garrisonCount == 4) {
				// 输入秒
				ScriptSystem.createLabel("second",
						TextLoader.getText(2117, "di_精确到达秒", null), secondText, 0, 0, 2,
						1, false);
			} else if (garrisonCount == 5) {
				// The hint reports only the first problem, checked in this order: empty hour,
				// empty minute, empty second, then non-numeric hour, minute, second.
				if (hourText.equals("") || minuteText.equals("")
						|| secondText.equals("")
						|| !ScriptUtil.isNumeric(hourText) || !ScriptUtil.isNumeric(minuteText)
						|| !ScriptUtil.isNumeric(secondText)) {
					String hint = "";
					if (hourText.equals(""))
						hint = TextLoader.getText(2148, "di_输时", null);
					else if (minuteText.equals(""))
						hint = TextLoader.getText(2146, "di_输分", null);
					else if (secondText.equals(""))
						hint = TextLoader.getText(2147, "di_输秒", null);
					else if (!ScriptUtil.isNumeric(hourText))
						hint = TextLoader.getText(2258, "di_只能是数字时",
								null);
					else if (!ScriptUtil.isNumeric(minuteText))
						hint = TextLoader.getText(2259, "di_只能是数字分",
								null);
					else if (!ScriptUtil.isNumeric(secondText))
						hint = TextLoader.getText(2260, "di_只能是数字秒",
								null);
					Painter.showMessage(hint);
				} else {
					// The earlier range checks keep each value under 60, so the byte cast cannot
					// overflow.
					byte hour = (byte) ScriptUtil.parseIntSafe(hourText);
					byte minute = (byte) ScriptUtil.parseIntSafe(minuteText);
					byte second = (byte) ScriptUtil.parseIntSafe(secondText);
					// The day is sent as 0 for today and 1 for tomorrow.
					int isDay = exactFlag ? 0 : 1;
					sendExpedition(expedType, selectedIds, expedKey, hour,
							minute, second, isDay);
					Painter.showNotice(TextLoader.getText(2115, "di_精确到达",
							null));
				}
			} else if (garrisonCount == 6) {
				// Cancel returns to step 0 and reopens the info panel instead of leaving the page.
				expedStep = 0;
				openExpedPanel();
			}
			return;
		}
	}

	/**
	 * 绘制时间设置面板
	 */
	static void drawTimePanel() {
		Palette.applyPalette((short) 2803);
		int panelX = Painter.originX + 5, panelY = Painter.originY + 5;
		int btnImageW = ScriptResourceApi.getImageWidth(1656, 0);
		int btnImageH = ScriptResourceApi.getImageHeight(1656, 0);
		// 行军消耗与到达时间
		ScriptResourceApi.drawImage(2514, panelX, panelY, 0);
		int sliceY = panelY + ScriptResourceApi.getImageHeight(2514, 0);
		Painter.drawFrame(5, panelX, sliceY, panelWidth, panelHeight);
		Painter.drawText(TextLoader.getText(2185, "di_行军消耗", null) + ":"
				+ Painter.formatNumber((long) armyCost),
				panelX + 5 + 0, sliceY + 3 + (25 - lineHeight2) / 2, 0, 0x5FD6D6);
		Painter.drawText(TextLoader.getText(44, "di_到达时间", null)
				+ ":" + arriveTimeText, panelX + 5 + 0, sliceY + 3 + 25
				+ (25 - lineHeight2) / 2, 0, 0x5FD6D6);
		// 今天/明天与时分秒
		int dateSliceY = sliceY + panelHeight + rowGap;
		ScriptResourceApi.drawImage(2507, panelX, dateSliceY, 0);
		sliceY = dateSliceY + ScriptResourceApi.getImageHeight(2507, 0);
		Painter.drawFrame(5, panelX, sliceY, panelWidth, panelHeight);
		Painter.drawText(TextLoader.getText(2111, "di_今天", null),
				panelX + 10 + btnImageW, sliceY + 3 + (25 - lineHeight2) / 2, 0, 0x5FD6D6);
		Painter.drawText(TextLoader.getText(2135, "di_明天", null), panelX + 5 + 10
				+ btnImageW + (btnImageW + 50 + 5), sliceY + 3 + (25 - lineHeight2) / 2, 0, 0x5FD6D6);
		Painter.drawText(TextLoader.getText(1785, "di_标题时", null) + ":", panelX + 5, sliceY + 25
				+ 3 + (25 - lineHeight2) / 2, 0, 0x339999);
		Painter.drawText(
				TextLoader.getText(2084, "di_时间分", null)
						+ ":",
				garrisonTable[3][0]
								- ScriptGraphics
										.getStringWidth(TextLoader.getText(2084, "di_时间分", null)
												+ ":"),
				sliceY + 25 + 3 + (25 - lineHeight2) / 2, 0, 0x339999);
		Painter.drawText(
				TextLoader.getText(2133, "di_时间秒", null)
						+ ":",
				garrisonTable[4][0]
						- ScriptGraphics
								.getStringWidth(TextLoader.getText(2133, "di_时间秒", null)
										+ ":"),
				sliceY + 25 + 3 + (25 - lineHeight2) / 2, 0, 0x339999);
		// 今天与明天的到达时间
		int contactSliceY = sliceY + panelHeight + rowGap;
		ScriptResourceApi.drawImage(2506, panelX, contactSliceY, 0);
		sliceY = contactSliceY + ScriptResourceApi.getImageHeight(2506, 0);
		Painter.drawFrame(5, panelX, sliceY, panelWidth, lineHeight);
		Painter.drawText(resetText,
				panelX + 5, sliceY + 3 + (25 - lineHeight2) / 2, 0, 0x7EF8C3);
		Painter.drawText(TextLoader.getText(29, "di_军队到达", null), panelX + 5, sliceY + 3
				+ 25 + (25 - lineHeight2) / 2, 0, 0x339999);
		Painter.drawText(teamTimeText, panelX + 5, sliceY + 50 + 3
				+ (25 - lineHeight2) / 2, 0, 0x7EF8C3);

		// 今天/明天选择框
		int checkSize = Painter.scaledSize(11);
		Painter.drawCheck(garrisonTable[0][0], garrisonTable[0][1] + (25 - btnImageH) / 2,
				exactFlag);
		Painter.drawCheck(garrisonTable[1][0], (25 - btnImageH) / 2 + garrisonTable[1][1],
				!exactFlag);
		// 时分秒输入框
		Painter.drawField(garrisonTable[2][0], garrisonTable[2][1] + (25 - checkSize) / 2,
				11, garrisonTable[2][2], hourText, false);
		Painter.drawField(garrisonTable[3][0], garrisonTable[3][1] + (25 - checkSize) / 2,
				11, garrisonTable[3][2], minuteText, false);
		Painter.drawField(garrisonTable[4][0], garrisonTable[4][1] + (25 - checkSize) / 2,
				11, garrisonTable[4][2], secondText, false);
		// 焦点框
		if (garrisonCount < 2)
			Painter.drawFrame(3, garrisonTable[garrisonCount][0] - 4,
					garrisonTable[garrisonCount][1] - 3, garrisonTable[garrisonCount][2], 31);
		else if (garrisonCount < 5)
			Painter.drawFrame(3, garrisonTable[garrisonCount][0],
					garrisonTable[garrisonCount][1], garrisonTable[garrisonCount][2], 25);

		Painter.drawButton(garrisonTable[5][0], garrisonTable[5][1], 8,
				garrisonTable[5][2], 2546, garrisonCount == 5);
		Painter.drawButton(garrisonTable[6][0], garrisonTable[6][1], 8,
				garrisonTable[6][2], 2547, garrisonCount == 6);
	}

	/**
	 * 菜单初始化：标签页 + 返回按钮
	 */
	public static void initMenu() {
		int imgHeight = ScriptResourceApi.getImageHeight(1876, 0);
		panelRect2 = new short[] {(short) (Painter.originX + 5),
				(short) (Painter.originY + imgHeight + 5),
				(short) (Painter.viewWidth - 10 - 5),
				(short) (Painter.viewHeight - imgHeight - 10)};
		short[][] arg = {{2361, 2360},
				{5985, 5986}};
		TabBar.reset("expedmenu");
		TabBar.setBounds("expedmenu",
				new short[] {(short) Painter.originX, (short) Painter.originY,
						(short) Painter.viewWidth, (short) Painter.viewHeight});
		for (int j = 0; j < arg.length; j++)
			TabBar.addTab("expedmenu", arg[j], "");
		// 返回按钮
		toggleRect = new short[] {
				(short) (Painter.viewWidth + Painter.originX - 5 - buttonWidth),
				(short) (Painter.contentY + Painter.contentHeight - 5
						- bottomBarHeight),
				(short) buttonWidth, (short) bottomBarHeight};
		phase2 = 0;
		// menuChoice starts at -1, so on the first update the selected tab differs from it and
		// that tab gets laid out before any of its input is handled.
		menuChoice = -1;
	}

	/**
	 * 菜单输入处理
	 * @return 0返回 -1继续
	 */
	public static int updateMenu() {
		int dialogResult = Painter.getDialogResult();
		if (dialogResult == 0) {
			if (ScriptSystem.hitTest(1, toggleRect[0], toggleRect[1], toggleRect[2], toggleRect[3])) {
				phase2 = 1;
				ScriptSystem.resetCounters();
				Painter.clear();
			} else if (ScriptSystem.hasState(262144)) {
				phase2 = 1;
				ScriptSystem.resetCounters();
				Painter.clear();
			} else {
				if (phase2 == 1) {
					if (ScriptSystem.hasState(1)) {
						phase2 = 0;
						ScriptSystem.resetCounters();
						return -1;
					}
					if (ScriptSystem.hasState(65536)) {
						// Confirm on the return button is turned into dialogResult 2, so it goes
						// through the same exit and confirm path as a dialog result.
						dialogResult = 2;
						ScriptSystem.resetCounters();
					}
				}
				byte lastChoice = menuChoice;
				TabBar.handleInput("expedmenu", 3);
				menuChoice = (byte) TabBar.getSelectedIndex("expedmenu");
				// Tab content receives input only when the tab did not change this frame. A tab
				// switch only re-runs layout, so the new tab is never handled with a stale layout.
				if (menuChoice == lastChoice) {
					int tabResult;
					if (menuChoice == 0) {
						tabResult = updateDetailTab();
					} else if (menuChoice == 1) {
						tabResult = updateAdjustTab();
					} else {
						tabResult = -1;
					}
					// A non-negative tab result becomes the new menu focus. -1 leaves focus as it
					// is.
					if (tabResult >= 0) {
						phase2 = (byte) tabResult;
					}
				} else if (menuChoice == 0) {
					// 切换标签页时重新布局
					layoutDetailTab();
				} else if (menuChoice == 1) {
					layoutAdjustTab();
				}
			}
		}
		if (dialogResult == 2) {
			// With focus on the return button, a confirm leaves the menu (returns 0) instead of
			// confirming the current tab.
			if (phase2 == 1) {
				return 0;
			}
			if (menuChoice == 0) {
				confirmDetailTab();
			} else if (menuChoice == 1) {
				confirmAdjustTab();
			}
		}
		return -1;
	}

	/**
	 * 绘制菜单
	 */
	public static void drawMenu() {
		Painter.drawFrame(6, Painter.originX + 1, Painter.originY - 8, Painter.viewWidth - 2,
				Painter.viewHeight);
		Painter.drawButton(Painter.originX, Painter.contentY, 9, Painter.viewWidth, 2804, false);
		TabBar.draw("expedmenu");
		Painter.drawButton(toggleRect[0], toggleRect[1], 8, toggleRect[2], 2547, phase2 == 1);
		if (menuChoice == 0) {
			drawDetailTab();
		} else if (menuChoice == 1) {
			drawAdjustTab();
		}
	}

	/**
	 * 布局详情标签页
	 */
	static void layoutDetailTab() {
		panelWidth = panelRect2[2];
		panelHeight = panelRect2[3] - bottomBarHeight - 10;
		boxRect = new short[] {(short) (Painter.originX + 5),
				(short) (Painter.contentY + Painter.contentHeight - 5 - bottomBarHeight),
				(short) btnWide, (short) bottomBarHeight};
	}

	/**
	 * 详情标签页输入处理
	 * @return 新的菜单焦点，-1不变
	 */
	static int updateDetailTab() {
		// When actionState is 3 or higher, the tab takes no input and returns 1, which puts menu
		// focus on the return button.
		int result = 1;
		if (actionState < 3) {
			if (ScriptSystem.hitTest(1, boxRect[0], boxRect[1], boxRect[2], boxRect[3])) {
				phase2 = 0;
				ScriptSystem.resetCounters();
				Painter.clear();
			} else if (ScriptSystem.hasState(131072)) {
				phase2 = 0;
				ScriptSystem.resetCounters();
				Painter.clear();
			} else if (phase2 == 0) {
				if (ScriptSystem.hasState(2)) {
					phase2 = 1;
					ScriptSystem.resetCounters();
					// Returning -1 keeps the phase2 value just set, because updateMenu only
					// overwrites it on a non-negative result.
					return -1;
				}
				if (ScriptSystem.hasState(65536)) {
					ScriptSystem.resetCounters();
					confirmDetailTab();
					return 0;
				}
			}
			result = -1;
		}
		return result;
	}

	/**
	 * 详情标签页按钮确认：按远征类型决定能否执行
	 */
	static void confirmDetailTab() {
		// Types 11 to 13, and actionState values other than 0 or 2, cannot use a prop here. Among
		// those, only actionState 1 with a type outside 5 to 8 sends an army order.
		if (actionState != 0 && actionState != 2 || expedType == 11 || expedType == 12
				|| expedType == 13) {
			if (actionState == 1 && expedType != 5 && expedType != 6 && expedType != 7
					&& expedType != 8) {
				ArmyOrders.send(expedId, 0);
			}
		} else if (expedType != 11 && expedType != 12 && expedType != 13) {
			// Types 0 and 2 count as the other group only when the target's status is 0. Together
			// with types 1 and 4 to 9, that group must have more than 1 200 000 ms (20 minutes)
			// remaining before prop page 12 opens. All remaining types open prop page 13.
			if (expedType != 4 && expedType != 5 && expedType != 6 && expedType != 7
					&& (expedType != 2 || ScriptData.getStatus(ScriptData.indexOf(expedId)) != 0)
					&& expedType != 1 && expedType != 8
					&& (expedType != 0 || ScriptData.getStatus(ScriptData.indexOf(expedId)) != 0)
					&& expedType != 9) {
				expedStep = 3;
				PropPage.open(13, 5412);
			} else if (ScriptData.getRemainingMillis(ScriptData.indexOf(expedId)) <= 1200000L) {
				Painter.showMessage(TextLoader.getText(16, "di_提示不能加速1", null));
			} else {
				expedStep = 3;
				PropPage.open(12, 5412);
			}
		} else {
			Painter.showMessage(TextLoader.getText(15, "di_提示不能加速", null));
		}
	}
}
