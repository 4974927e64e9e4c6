package valneRen.game;

import scriptAPI.api.DataStore;
import scriptAPI.api.ScriptGraphics;
import scriptAPI.api.ScriptSystem;
import scriptAPI.api.ScriptUtil;
import valneRen.data.Role;
import valneRen.data.ScriptState;
import valneRen.data.TextLoader;
import valneRen.game.comUI.CommandBuffer;
import valneRen.game.comUI.ItemGroups;
import valneRen.game.comUI.PanelManager;

/**
 * 国家相关界面：国库、申请资源、领取援助
 */
public class CountryPanel {

	static final String COUNTRY_KEY = "country";
	static int listOffset;
	static int listLength;
	static short[][] regionTable;
	static short[] regionIds;
	static short[] regionLevels;
	static short[] regionOwners;
	static final String SITUATION_KEY = "situation";
	static byte donateStage;
	static int armyRow;
	static int foodAmount;
	static String armyText;
	static byte armyMode;
	static byte storeMode;
	static String storeDescription;
	static short[] allyFlags;
	static final byte LIST_MODE = 1;
	static int adjustPanelHeight;
	static byte dialogStep;
	static long cooldownMillis;
	static boolean firstListLoading;
	static boolean secondListLoading;
	static short currentTotal;
	static int panelHeight;
	static short currentStart;
	static byte listKind;
	static long[] currentIds;
	static String[] currentNames;
	static String[] currentExtras;
	static String[] currentTexts;
	static short[] currentValues;
	static short[][] listHeaders;
	static String[][] listNames;
	static long[][] listIds;
	static String[][] listTexts;
	static String[][] listExtras;
	static short[][] listValues;
	public static byte countryMode;
	static int viewState;
	static short[] visibleRows;
	static int panelWidth = Painter.screenWidth - 10;
	static int buttonPadding = CountryPanel.baseWidth * 5 / 240;
	static int lineHeight = Painter.getRowHeight(8);
	/**
	 * These widths depend on buttonPadding, which must be initialised earlier in the field order.
	 * Static fields initialise top to bottom.
	 */
	static int buttonWidth = CountryPanel.buttonPadding * 2 + 40;
	static int popupWidth = CountryPanel.buttonPadding * 2 + 60;
	static int lineHeight2 = ScriptGraphics.getLineHeight();

	// 资源分配结果返回
	public static void handleAllocateResult(String tss) {
		// Bonuses are loaded before the result code is checked, so the remaining allocation values
		// are refreshed even when the operation failed.
		byte resultCode = DataStore.readByte2(tss);
		String text = DataStore.readUTF2(tss);
		ScriptState.loadBonuses(tss);
		if (resultCode == 0) {
			Painter.showMessage(text, 1);
		} else if (resultCode == -1) {
			Painter.showMessage(TextLoader.getText(566, "di_\u63d0\u793a\u541b\u4e3b\u4e0d\u5728", null));
		} else if (resultCode == -2) {
			Painter.showMessage(TextLoader.getText(567, "di_\u63d0\u793a\u56fd\u5e93\u6ca1\u94b1", null));
		} else if (resultCode == -3) {
			Painter.showMessage(TextLoader.getText(569, "di_\u63d0\u793a\u94dc\u94b1\u8d85\u8fc7", null));
		} else if (resultCode == -4) {
			Painter.showMessage(TextLoader.getText(570, "di_\u63d0\u793a\u7cae\u98df\u8d85\u8fc7", null));
		} else if (resultCode == -5) {
			Painter.showMessage(TextLoader.getText(571, "di_\u63d0\u793a\u5206\u914d\u6743\u9650", null));
		} else if (resultCode == -6) {
			Painter.showMessage(TextLoader.getText(572, "di_\u63d0\u793a\u5206\u914d\u5931\u8d25", null));
		}
	}

	// 申请资源界面布局
	public static void layoutApplyPanel() {
		// The top box holds three text lines plus 6 pixels of padding. The input box below takes
		// the rest of the screen, minus one button row and 20 pixels of margin.
		adjustPanelHeight = lineHeight2 * 3 + 6;
		panelHeight = Painter.screenHeight - adjustPanelHeight - lineHeight - 20;
		panelWidth = Painter.screenWidth - 10;
		
		int rh = Painter.getRowHeight(11);
		// The free height is split into four equal gaps around three rows. For example, with
		// panelHeight 200 and rh 20, dy = (200-60)/4 = 35.
		int dy = (panelHeight - rh*3)/4; // 相对内容区
		int x = Painter.panelX + 10 + ScriptGraphics.getWidth(TextLoader.getText(1919, "di_\u6807\u9898\u94dc\u94b1", null) + ":");
		int y1 = Painter.contentY + 10 + adjustPanelHeight + dy;
		int y2 = Painter.panelY + Painter.panelHeight - 5 - lineHeight;
		
		String [] buts = {"input1", "input2", "input3", "sureapply", "applyreturn"};
		ItemGroups.removeGroup("apply", true);
		CommandBuffer.addCommandWithText(buts[0], 11, -1, -1, "", panelWidth/2);
		CommandBuffer.addCommandWithText(buts[1], 11, -1, -1, "", panelWidth/2);
		CommandBuffer.addCommandWithText(buts[2], 11, -1, -1, "", panelWidth/2);
		CommandBuffer.addCommandWithText(buts[3], 8, 2841, 2841, "", popupWidth);
		CommandBuffer.addCommandWithText(buts[4], 8, 2547, 2547, "", buttonWidth);

		// Items are positioned only when the group is newly created, which is when addGroup
		// returns 0. Otherwise the existing positions are kept.
		if(0 == ItemGroups.addGroup("apply")){ // 是否new了
			ItemGroups.addPositionedItem("apply", buts[0], x, y1);
			ItemGroups.addPositionedItem("apply", buts[1], x, y1+rh+dy);
			ItemGroups.addPositionedItem("apply", buts[2], x, y1+(rh+dy)*2);
			ItemGroups.addPositionedItem("apply", buts[3], Painter.panelX + 5, y2);
			ItemGroups.addPositionedItem("apply", buts[4], Painter.panelX+Painter.screenWidth-5-buttonWidth, y2);
		}
		// Opening the layout always clears the previous coin, food and reason inputs.
		armyRow = foodAmount = 0;
		armyText = "";
	}
	
	// 读取返回结果并更新铜钱粮食
	public static void handleGrantResult(String tss) {
		// The reply fields must be read in this fixed order. The code/flag byte and the two unused
		// longs are still read so the stream advances to the coin and food values.
		DataStore.readByte2(tss);
		String text = DataStore.readUTF2(tss);
		// These two longs are read only to skip them. Removing these reads would shift the coin
		// and food values onto the wrong fields.
		DataStore.readLong2(tss);
		DataStore.readLong2(tss);
		Role.setCoin(DataStore.readLong2(tss));
		Role.setFood(DataStore.readLong2(tss));
		ScriptState.loadBonuses(tss);
		Painter.showMessage(text, 1);
	}
	
	// 申请资源界面的逻辑处理
	public static int processApplyRequest() {
		int result = 0;
		String tks = ScriptSystem.getLabel("coin");
		String tks2 = ScriptSystem.getLabel("food");
		String tks3 = ScriptSystem.getLabel("reason");
		if (!tks.equals("")) { // 输入了字
			// The label is only rewritten when its text differs from the stored number. This stops
			// a rewrite every frame, and writing the parsed number back normalises input such as
			// "007" to "7".
			if(!tks.equals(armyRow + "") && ScriptUtil.isNumeric(tks)) {
				// Input is cut to its first 9 characters before parsing, so the value stays at or
				// below 999999999 and fits in an int. For example, "12345678901" becomes
				// 123456789.
				armyRow = ScriptUtil.parseIntSafe(tks.length()>9? tks.substring(0,9): tks);
				CommandBuffer.setText("coin", armyRow+"");
			}
		}
		if (!tks2.equals("")) { // 输入了字
			if(!tks2.equals(foodAmount + "") && ScriptUtil.isNumeric(tks2)) {
				// This uses the same 9-character cut as the coin field, so the food amount also
				// fits in an int.
				foodAmount = ScriptUtil.parseIntSafe(tks2.length()>9? tks2.substring(0,9): tks2);
				CommandBuffer.setText("food", foodAmount+"");
			}
		}	
		if (!tks3.equals("")){ // 输入了字
			if(!tks3.equals(armyText)) {
				armyText = tks3;
				CommandBuffer.setText("reason", armyText);
			}
		}
		// These state bits jump the selection. 131072 selects the submit button (index 3), and
		// 262144 selects the last item in the group.
		if (ScriptSystem.hasState(131072)) {
			Painter.clearPanel();
			ItemGroups.setSelectedIndex("apply", 3);	// 面板中自动选中
			ScriptSystem.resetCounters();
		} else if (ScriptSystem.hasState(262144)) {
			Painter.clearPanel();
			ItemGroups.setSelectedIndex("apply", ItemGroups.getFreeItemSlot("apply")-1);	// 自动移动到最后
			ScriptSystem.resetCounters();
		}
		// A result ending in "2" means the current item was activated.
		String res = ItemGroups.moveSelection("apply", 3);
		if(res.endsWith("2")){ // 被选中 
			byte sel = ItemGroups.getSelectedIndex("apply");
			if(0 == sel){
				ScriptSystem.createLabel("coin",
						TextLoader.getText(364, "di_\u6807\u9898\u7533\u8bf7\u94dc\u94b1", null), armyRow+"", 0, 0, 9, 1, false);
			}else if(1 == sel){
				ScriptSystem.createLabel("food", 
						TextLoader.getText(365, "di_\u6807\u9898\u7533\u8bf7\u7cae\u98df", null), foodAmount+"", 0, 0, 9, 1, false);
			}else if(2 == sel){
				ScriptSystem.createLabel("reason",
						TextLoader.getText(366, "di_\u6807\u9898\u7533\u8bf7\u7406\u7531", null), armyText, 0, 0, 16, 0, false);
			}else if(3 == sel){
				// At least one of coin or food must be positive before a request can be sent.
				if(armyRow <= 0 && foodAmount <= 0) {
					Painter.showMessage(TextLoader.getText(367, "di_\u63d0\u793a\u7533\u8bf7\u4e3a\u7a7a", null));
				}else if(armyRow > 999999999 || foodAmount > 999999999){
					Painter.showMessage("\u8f93\u5165\u6570\u5b57\u8fc7\u5927");
				}else if (ScriptState.getFlag(10)) {
					ItemGroups.removeGroup("apply", true);
					String text = armyText;
					sendApplyResource(armyRow, foodAmount, text);
					Painter.showNotice(TextLoader.getText(369, "di_\u8054\u7f51\u7533\u8bf7\u8d44\u6e90", null));
					// Returning 0 tells the caller to switch screens. The -1 at the end keeps this
					// screen.
					return result;
				} else {
					Painter.showMessage(TextLoader.getText(368, "di_\u63d0\u793a\u4e0d\u80fd\u7533\u8bf7", null));
				}				
			}else if(4 == sel){ // 返回
				ItemGroups.removeGroup("apply", true);
				return result;
			}
		}
		return -1; // 不切换界面
	}
	
	// 读取返回结果并更新铜钱粮食
	public static void handleAllotResult(String tss) {
		// This reads the same layout as handleGrantResult: a flag byte, the text, two skipped
		// longs, coin, food, then bonuses.
		DataStore.readByte2(tss);
		String text = DataStore.readUTF2(tss);
		DataStore.readLong2(tss);
		DataStore.readLong2(tss);
		Role.setCoin(DataStore.readLong2(tss));
		Role.setFood(DataStore.readLong2(tss));
		ScriptState.loadBonuses(tss);
		Painter.showMessage(text, 1);
	}
	
	// 绘制申请资源面板
	public static void drawApplyPanel() { 
		Palette.setIconId((short)2703);
		int x = Painter.panelX + 5;
		int y = Painter.contentY + 5;
		int rh = Painter.getRowHeight(11);
		int fh3 = (rh-lineHeight2)/2;
		Painter.drawPanel(5, x, y, panelWidth, adjustPanelHeight);
		String tss = TextLoader.getText(370, "di_\u8fd8\u53ef\u5206\u914d", null);
		Painter.drawTextAt(tss, x+5, y, 0, 0x7ef8c3);
		Painter.drawTextAt(
				TextLoader.getText(1919, "di_\u6807\u9898\u94dc\u94b1", null) + ":" + ScriptState.getBonusN(), 
				x + 5, lineHeight2 + y, 0, 0x7ef8c3); // 例如：铜钱:100
		
		Painter.drawTextAt(
				TextLoader.getText(1918, "di_\u6807\u9898\u7cae\u98df", null) + ":" + ScriptState.getBonusO(), 
				x + 5, lineHeight2*2 + y, 0, 0x7ef8c3); // 例如：粮食:100
				
		y = Painter.contentY + 5 + adjustPanelHeight + 5;
		Painter.drawPanel(5, x, y, panelWidth, panelHeight);
		ItemGroups.drawGroup("apply", true, true);
		
		int xx = ItemGroups.getItemX("apply", "input1");
		int yy = ItemGroups.getItemY("apply", "input1");
		Painter.drawTextAt(TextLoader.getText(1919, "di_\u6807\u9898\u94dc\u94b1", null)+":", x+5, yy + fh3, 0, 0xcccccc);
		// The coin and food values share the x position of the first input item, so both columns
		// line up.
		Painter.drawTextAt(armyRow+"", xx+5, yy + fh3, 0, 0xe7ff6a);
		
		yy = ItemGroups.getItemY("apply", "input2");
		Painter.drawTextAt(TextLoader.getText(1918, "di_\u6807\u9898\u7cae\u98df", null)+":", x+5, yy + fh3, 0, 0xcccccc);
		Painter.drawTextAt(foodAmount+"", xx+5, yy + fh3, 0, 0xe7ff6a);
		
		yy = ItemGroups.getItemY("apply", "input3");
		Painter.drawTextAt(TextLoader.getText(371, "di_\u7406\u7531", null), x+5, yy + fh3, 0, 0xcccccc);
		if(!armyText.equals("")){
			Painter.drawWrappedText(armyText, xx+5, yy + fh3, panelWidth/2-10, 0xe7ff6a);
		}
	}
	
	// 申请资源提交后的返回
	public static void showApplyResult(String tss){
		byte resultCode = DataStore.readByte2(tss);
		if(resultCode == 0){
			Painter.showMessage(TextLoader.getText(573, "di_\u63d0\u793a\u7533\u8bf7\u63d0\u4ea4", null), 1);
		}else{ // 申请失败
			Painter.showMessage(TextLoader.getText(296, "di_\u63d0\u793a\u7533\u8bf7\u5931\u8d25", null));
		}
	}
	
	// 领取国家援助界面布局
	public static void layoutTakeAddPanel() {
		String[] buts = {"takeadd", "takeadd_return"};
		
		panelWidth = Painter.screenWidth - 10;
		// In this panel the roles are swapped. panelHeight is the short bottom box of three text
		// lines, and adjustPanelHeight is the scrolling description area above it.
		panelHeight = lineHeight2*3 + 6;
		adjustPanelHeight = Painter.screenHeight - panelHeight - lineHeight - 20;
		
		ItemGroups.removeGroup("takeadd", true);
		CommandBuffer.addCommandWithText(buts[0], 8, 2698, 2698, "", popupWidth); // 申请领取
		CommandBuffer.addCommandWithText(buts[1], 8, 2547, 2547, "", buttonWidth); // 返回

		if(0 == ItemGroups.addGroup("takeadd")){ // 是否new了
			int x = Painter.panelX + 5;
			int y2 = Painter.panelY + Painter.panelHeight - lineHeight - 5;
			ItemGroups.addPositionedItem("takeadd", buts[0], x, y2);
			ItemGroups.addPositionedItem("takeadd", buts[1], x+panelWidth-buttonWidth, y2);
		}
		PanelManager.removePanel("takeadd"); // 说明窗口内容
		PanelManager.addPanel("takeadd", new short[]{
				(short)(Painter.panelX + 5), (short)(Painter.contentY + 5), (short)panelWidth, (short)adjustPanelHeight}); // 说明区域矩形
		
		TextLoader.getText(372, "di_\u8bf4\u660e\u56fd\u5bb6\u63f4\u52a9", null);
		PanelManager.setRange("takeadd", panelWidth, adjustPanelHeight);
		
		// Focus starts on the buttons rather than the description area.
		armyMode = 1;
	}
	
	public static void handleAidResult(String tss) {
		readCityData(0, tss);
	}
	
	// 领取援助界面的逻辑处理
	public static int processTakeAdd() {
		
		// Focus goes back to the buttons when panel input returns 2, or when rect value 7 is
		// smaller than value 3, the description height passed to addPanel.
		if(PanelManager.handlePanelInput("takeadd", 
				armyMode == 0? 3:2) == 2
			|| PanelManager.getPanelRect("takeadd")[7] < PanelManager.getPanelRect("takeadd")[3])
		{ // 焦点回到按钮区
			armyMode = 1;
		}
		if(armyMode == 1){
			// Focus enters the description area only on state bit 1, and only when rect value 7
			// exceeds the area height.
			if(ScriptSystem.hasState(1)
				&& PanelManager.getPanelRect("takeadd")[7] > PanelManager.getPanelRect("takeadd")[3])
			{ // 焦点进入说明区
				armyMode = 0;
				ScriptSystem.resetCounters();
			}
		}
		if (ScriptSystem.hasState(131072)) {
			armyMode = 1;
			Painter.clearPanel();
			ItemGroups.setSelectedIndex("takeadd", 0);	// 面板中自动选中
			ScriptSystem.resetCounters();
		} else if (ScriptSystem.hasState(262144)) {
			armyMode = 1;
			Painter.clearPanel();
			ItemGroups.setSelectedIndex("takeadd", ItemGroups.getFreeItemSlot("takeadd")-1);	// 自动移动到最后
			ScriptSystem.resetCounters();
		}
		
		// Buttons get navigation mode 3 only while focus is on them (armyMode 1). Otherwise they
		// get mode 2.
		String res = ItemGroups.moveSelection("takeadd", armyMode != 1? 2:3);
		if(res.endsWith("2")){ // 被选中 
			byte sel = ItemGroups.getSelectedIndex("takeadd");
			if(0 == sel){
				// The request is sent only when some coin or food aid remains.
				if(ScriptState.getBonusP() <= 0 && ScriptState.getBonusQ() <= 0) {
					Painter.showMessage(TextLoader.getText(374, "di_\u63d0\u793a\u6ca1\u6709\u63f4\u52a9", null));
				}else {
					ItemGroups.removeGroup("takeadd", true);
					requestSubsidy(0);									// 发送请求
					Painter.showNotice(TextLoader.getText(373, "di_\u8054\u7f51\u9886\u53d6\u63f4\u52a9", null));
					// After the request is sent, donateStage is reset and the store layout is
					// rebuilt. The screen returns to the main treasury whether the request
					// succeeds or is cancelled.
					donateStage = 0;
					layoutStorePanel();									// 返回大国库
				}
			}else if(1 == sel){
				ItemGroups.removeGroup("takeadd", true);
				donateStage = 0;
				layoutStorePanel();										// 返回大国库
			}
		}

		return -1; // 不切换界面
	}

	// 列表数据返回，按当前模式刷新界面
	public static void handleAllyListResult(String tss) {
		byte listType = DataStore.readByte2(tss);
		readCityData(1, tss);
		Painter.setBusy(false);
		if (countryMode == 0) {
			refreshCountryPage();
			dialogStep = 0;
			viewState = 5;
			Palette.refreshNeeded = true;
		} else if (countryMode == 1) {
			// The list in slot 1 is adopted only when the reply type matches the list being
			// viewed: kind 0 pairs with type 0, and kind 1 pairs with type 2. The loading flags
			// below are cleared either way.
			if (listKind == 0 && listType == 0 || listKind == 1 && listType == 2) {
				currentTotal = listHeaders[1][1];
				currentStart = listHeaders[1][0];
				currentIds = listIds[1];
				currentNames = listNames[1];
				currentTexts = listTexts[1];
				currentValues = listValues[1];
				currentExtras = listExtras[1];
				refreshListView();
			}
			if (listType == 0) {
				firstListLoading = false;
			} else if (listType == 2) {
				secondListLoading = false;
			}
		}
	}

	// 绘制领取援助界面
	public static void drawTakeAddPanel() {
		Palette.setIconId((short)2698);
		int x = Painter.panelX + 5;
		int y = Painter.contentY + 5;
		// Value 5 of the panel rect is the scroll offset. The text is drawn shifted up by that
		// amount and clipped to the box.
		int pdy = PanelManager.getPanelRect("takeadd")[5];
		Painter.drawPanel(5, x, y, panelWidth, adjustPanelHeight);
		
		// 这里显示说明内容
		PanelManager.showPanel("takeadd", x+panelWidth-5, y+3, adjustPanelHeight-6);
		
		// 显示说明内容
		String txt = TextLoader.getText(372, "di_\u8bf4\u660e\u56fd\u5bb6\u63f4\u52a9", null);
		ScriptGraphics.setColor(Palette.colors[2]);
		ScriptGraphics.getWrappedTextHeight(txt, x+5, y+5-pdy, x+5, y+5, panelWidth-15, adjustPanelHeight-10);
		
		// 还可援助的铜钱和粮食
		y += adjustPanelHeight + 5;
		Painter.drawPanel(5, x, y, panelWidth, panelHeight);
		Painter.drawTextAt(TextLoader.getText(375, "di_\u8fd8\u53ef\u63f4\u52a9", null), x+5, y, 0, 0xcccccc);
		
		Painter.drawTextAt(
				TextLoader.getText(1919, "di_\u6807\u9898\u94dc\u94b1", null)+":" + ScriptState.getBonusP(), 
				x+5, lineHeight2 + y, 0, 0xcccccc);
		Painter.drawTextAt(
				TextLoader.getText(1918, "di_\u6807\u9898\u7cae\u98df", null)+":" + ScriptState.getBonusQ(),
				x+5, lineHeight2*2+y, 0, 0xcccccc);
		
		ItemGroups.drawGroup("takeadd", armyMode == 1, false);
	}
	
	// 读取列表数据后结束等待
	public static void handleDissolveResult(String tss) {
		// The first byte selects which alliance list slot the remaining data fills.
		byte countryId = DataStore.readByte2(tss);
		loadAllyList(countryId, tss);
		Painter.setBusy(false);
	}
	
	// 国库界面布局
	public static void layoutStorePanel() {
		String[] buts = {"speeddo", "distri", "apply", "donate", "add", "return"};
		
		panelWidth = Painter.screenWidth - 10;
		// The store area reserves two button rows (lineHeight*2) plus 20 pixels of margin.
		adjustPanelHeight = Painter.screenHeight - 20 - lineHeight*2;
		// The description box sits below two text lines plus 10 pixels of padding.
		panelHeight = adjustPanelHeight - lineHeight2 *2 - 10;
		
		ItemGroups.removeGroup("storeinfo", true);
		CommandBuffer.addCommandWithText(buts[0], 8, 2697, 2697, "", popupWidth); // 速调
		CommandBuffer.addCommandWithText(buts[1], 8, 2682, 2682, "", popupWidth); // 手动调拨
		CommandBuffer.addCommandWithText(buts[2], 8, 2703, 2703, "", popupWidth); // 申请资源
		CommandBuffer.addCommandWithText(buts[3], 8, 2694, 2694, "", popupWidth);
		CommandBuffer.addCommandWithText(buts[4], 8, 2688, 2688, "", popupWidth);
		CommandBuffer.addCommandWithText(buts[5], 8, 2547, 2547, "", popupWidth); // 返回

		if(0 == ItemGroups.addGroup("storeinfo")){ // 是否new了
			int x = Painter.panelX + 5;
			int y1 = Painter.panelY + Painter.panelHeight - lineHeight*2 - 10;
			int y2 = Painter.panelY + Painter.panelHeight - lineHeight - 5;
			// dx is the gap between three equal-width buttons across the usable width. For
			// example, with screenWidth 240 and popupWidth 70, dx = (230-210)/2 = 10.
			int dx = (Painter.screenWidth-10 - popupWidth*3)/2;
			ItemGroups.addPositionedItem("storeinfo", buts[3], x, y1);
			ItemGroups.addPositionedItem("storeinfo", buts[1], x+popupWidth+dx, y1);
			ItemGroups.addPositionedItem("storeinfo", buts[2], x+(popupWidth+dx)*2, y1);
			ItemGroups.addPositionedItem("storeinfo", buts[0], x, y2);
			ItemGroups.addPositionedItem("storeinfo", buts[4], x+popupWidth+dx, y2);
			ItemGroups.addPositionedItem("storeinfo", buts[5], x+(popupWidth+dx)*2, y2);
		}
		PanelManager.removePanel("storeinfo"); // 说明窗口内容
		PanelManager.addPanel("storeinfo", new short[]{
				(short)(Painter.panelX + 5), (short)(Painter.contentY + 5  + lineHeight2*2 + 10), (short)panelWidth, (short)(panelHeight-10)}); // 说明区域矩形
		
		storeDescription = TextLoader.getText(376, "di_\u8bf4\u660e\u56fd\u5e93", null);
		// The scroll range uses the measured height of the wrapped description, so the panel can
		// scroll through all of it.
		int tah = Painter.measureText(storeDescription, panelWidth-20);
		PanelManager.setRange("storeinfo", panelWidth, tah);
		
		// storeMode starts at 1, so focus begins on the buttons.
		storeMode = 1;
	}
	
	// 国库操作结果返回
	public static void showOperationResult(String tss){
		// The payload after the two header bytes depends on actionCode. The cooldown long comes
		// after that payload, so the branch below must run before it is read.
		byte resultCode = DataStore.readByte2(tss);
		byte actionCode = DataStore.readByte2(tss);
		if(actionCode == 0){
			loadAllyList(0, tss);
		}else if(actionCode == 1){
			loadAllyList(1, tss);
		}else if(actionCode == 2){
			readCityData(0, tss);
		}
		// The cooldown is read for every action code. It is shown only for result -10.
		cooldownMillis = DataStore.readLong2(tss);
		
		String title = ""; // 提示标题
		if(resultCode == 0){
			Painter.showMessage(TextLoader.getText(574, "di_\u63d0\u793a\u64cd\u4f5c\u6210\u529f", null));
		}else{ // 操作失败
			if(resultCode == (byte)(-1)){
				title = TextLoader.getText(543, "di_\u63d0\u793a\u56fd\u5bb6\u4e0d\u5728", null);
			}else if(resultCode == (byte)(-2)){
				title = TextLoader.getText(307, "di_\u63d0\u793a\u6ca1\u6709\u6743\u9650", null);
			}else if(resultCode == (byte)(-3)){
				title = TextLoader.getText(575, "di_\u63d0\u793aID\u65e0\u6548", null);
			}else if(resultCode == (byte)(-4)){
				title = TextLoader.getText(576, "di_\u63d0\u793a\u76ee\u6807\u4e0d\u5728", null);
			}else if(resultCode == (byte)(-6)){
				title = TextLoader.getText(577, "di_\u63d0\u793a\u76ee\u6807\u56fd\u5bb6", null);
			}else if(resultCode == (byte)(-7)){
				title = TextLoader.getText(578, "di_\u63d0\u793a\u8054\u76df\u5173\u7cfb", null);
			}else if(resultCode == (byte)(-8)){
				title = TextLoader.getText(579, "di_\u63d0\u793a\u4e0d\u540c\u8054\u76df", null);
			}else if(resultCode == (byte)(-9)){
				title = TextLoader.getText(580, "di_\u63d0\u793a\u4e0d\u662f\u8054\u76df", null);
			}else if (resultCode == (byte) (-10)) {
				// If result -10 arrives with no positive cooldown, the title stays empty and an
				// empty message is shown.
				if (cooldownMillis > 0) {
					// cooldownMillis is in milliseconds and is converted to seconds for
					// formatting. For example, 90000 becomes 90.
					title = "当前无法结盟，结盟冷却时间\n"
							+ Painter.formatDuration(cooldownMillis / 1000);
				}
			}else if (resultCode == (byte) (-11)) {
				title = TextLoader.getText(2305, "di_不能申请结盟", null);
			}else if (resultCode == (byte) (-12)) {
				title = TextLoader.getText(2306, "di_不能操作结盟", null);
			}else if(resultCode == (byte)(-5)){// -1国家不存在-2操作者没有权限-4操作对象不在线-5操作失败
				title = TextLoader.getText(558, "di_\u63d0\u793a\u64cd\u4f5c\u5931\u8d25", null);
			}
			
			Painter.showMessage(title);
		}
	}
}
