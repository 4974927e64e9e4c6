package valneRen.game;

import java.lang.reflect.Array;
import scriptAPI.api.DataStore;
import scriptAPI.api.ScriptGraphics;
import scriptAPI.api.ScriptResourceApi;
import scriptAPI.api.ScriptSystem;
import scriptAPI.api.ScriptUtil;
import valneRen.data.CityTable;
import valneRen.data.Role;
import valneRen.data.RoleTable;
import valneRen.data.ScriptState;
import valneRen.data.TextLoader;
import valneRen.data.UserSession;
import valneRen.game.comUI.CommandBuffer;
import valneRen.game.comUI.ItemGroups;
import valneRen.game.comUI.ListManager;
import valneRen.game.comUI.PanelManager;
import valneRen.game.comUI.TabBar;
import valneRen.net.PacketBuffer;

/**
 * 国家相关界面：国库、申请资源、领取援助
 *
 * Country panel: city list, army roster, recruit list, point list and the
 * country tech panel with its donate and point dialogs.
 *
 * Country panel UI: duty management, army member and requisition pages, country lists.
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
    static int armyRow;
    static int foodAmount;
    static String armyText;
    static byte armyMode;
    static short[] allyFlags;
    static final byte LIST_MODE = 1;
    /**
     * Set back to 0 when a change-country page arrives in handleAllyListResult.
     */
    static byte dialogStep;
    /**
     * Alliance cooldown in milliseconds. It is read from every treasury operation reply and shown
     * only for result code -10.
     */
    static long cooldownMillis;
    /**
     * Loading flags for the two mode-1 lists. handleAllyListResult clears them when a reply of
     * list type 0 or 2 arrives.
     */
    static boolean firstListLoading;
    static boolean secondListLoading;
    /**
     * The current* fields hold the page that the mode-1 list view draws. They are copied from slot
     * 1 of the list arrays when the reply type matches listKind.
     */
    static short currentTotal;
    static short currentStart;
    static byte listKind;
    static long[] currentIds;
    static String[] currentNames;
    static String[] currentExtras;
    static String[] currentTexts;
    static short[] currentValues;
    static short[][] listHeaders;
    static long[][] listIds;
    static String[][] listTexts;
    static String[][] listExtras;
    static short[][] listValues;
    /**
     * Picks how handleAllyListResult uses a list reply when CountryPage.shopFilter is not 0: mode
     * 0 feeds the change-country list and mode 1 feeds the current* view.
     */
    public static byte countryMode;
    static int viewState;
    static short[] visibleRows;
    /**
     * Padding scales with screen width at 5/240 of it. On a 480-pixel screen it is 10, which makes
     * buttonWidth 2*10+40 = 60 and popupWidth 2*10+60 = 80.
     */
    static int buttonPadding = ScriptUtil.getScreenWidth() * 5 / 240;
    /**
     * Height of one button row. Layouts use it to place the bottom button rows above the panel
     * edge.
     */
    static int lineHeight = TipDialog.getFrameWidth(8);
	
    static int buttonWidth = CountryPanel.buttonPadding * 2 + 40;
    static int popupWidth = CountryPanel.buttonPadding * 2 + 60;
    static final byte MODE_ACTIVE = 2;
    static final byte ACTION_MERIT = 4;
    static final byte MODE_TECH = 6;
    static final byte MODE_DONATE = 8;
    static final byte MODE_SELECT = 10;
    static final byte MODE_LIST = 11;
    static final byte MODE_MEMBER = 12;
    static final byte MODE_HELP = 14;
    static final byte MODE_CONFIRM = 16;
    static byte pendingAction;      // the corps manage tab's popup open (ActionDispatcher.openMenuPopup)
    // Tech panel state: 0 tech info, 2 donate menu, 4 amount input, 5 point confirm, 6 donate confirm
    
    static byte listMode;
    /**
     * Holds more than one kind of value. updateStage stores the chosen donate amount here, while
     * updateSessionState passes it as the country id to CityMapPanel.resetData and
     * AllyPanel.sendChooseCountry.
     */
    public static long countryId;
    static byte bonusKind;       // selected bonus kind: 0=攻击加成, 1=防御加成, 2=资源加成
    // Bounds {x, y, w, h} of the "armymember" list
    
    // City records (parallel arrays, indexed by city slot)
    
    // Per-row value of roster side 1
    
    static long[] armyValuesB;
    // Recruit list rows
    
    static long[] joinIds;
    /**
     * memberFlags and recruitLevels are filled by loadRecruit in parallel with joinIds. They are
     * read only for rows that have a non-empty name.
     */
    static byte[] memberFlags;
    static byte[] recruitLevels;
    // Rows of the "point" list
    
    static int listCount;
    /**
     * listTimes and listExtra are filled by loadPoints and indexed like ArmyPanel.listNames. Rows
     * with an empty name keep 0 in both.
     */
    static long[] listTimes;
    static long[] listExtra;
    // Two header values per roster side
    
    // Per-side roster: [side][rowIdx]
    
    static String[][] memberNames2;
    /**
     * Allocated once in loadArmy with two sides. Each side's inner array is then replaced on every
     * roster reply for that side.
     */
    static byte[][] armyGenders;
    static byte[][] armyLevels3;
    static byte[][] armyCities;
    // Per-row value of roster side 0
    
    static long[] armyScores;
    // Shared help strings
    
    public static String battleGainNote = TextLoader.getText(450, "di_说明战功获取", null);
    static String contributionDecayNote = TextLoader.getText(453, "di_说明贡献衰减", null);
    // Mode index from the server, remapped through {2, 1, 0}
    
    static byte allyTabIndex;
    static String gm_lastItem;
    static byte allyPageMode;
    public static short[] armyRect;
    public static byte mar_listCursor;
    public static byte countryIndex;
    static int cityCount;
    static String cityTip;
    static byte cityTabIndex;
    static byte cityPhase;
    static byte armyTabIndex;
    static short[] armyListRect;
    static short[] armyInfoRect;
    static short[] armyButtonRect;
    static int countryPageMode;
    static byte tabIndex2;
    static byte countryPhase;
    static byte memberRankPage;
    static int tab1C_itemHeight;
    public static byte countryTabIndex;
    /**
     * smv_min and smv_max bound smv_value; setValue clamps against them.
     */
    static long smv_max;
    static long smv_min;
    static long smv_value;
    static String[][] memberRankNames;
    static short[][] dutyIds;
    static String[][] dutyHolders;
    static short[][] listPaging;
    static String[][] listDetails;
    static String[][] listNotes;
    static byte[][] listFlags;
    static short[][] listLevels;
    static short[][] requiArmyData;
    static short[] tabBar_rect2;
    /**
     * The tabBar_* and tabNCont_* sizes are computed once, when the class initializes, from the
     * screen and text metrics at that moment.
     */
    static int tabBar_borderSize = TipDialog.panelWidth - 10;
    static int tabBar_itemWidth2 = TipDialog.getFrameWidth(8);
    static int tabNCont_btnWidth = CountryPanel.buttonPadding * 2 + 40;
    static int tabBar_width2 = CountryPanel.buttonPadding * 2 + 60;
    static int tabCont_scrollH = ScriptGraphics.getLineHeight();
    public static String battleEffectNote = TextLoader.getText(448, "di_说明战功作用",
            (String[][]) null);
    /**
     * One image-id pair per tab of the "armymember" tab bar. initArmyPage indexes it by tab, so
     * its row count must be at least the two tab names used there.
     */
    static final short[][] DEPUTY_BUTTONS = new short[][]{
            {2453, 2452},
            {2387, 2386}
    };
    /**
     * Written only by refreshServerTime, which copies the current session id.
     */
    private static long event13_sessionId;
    static final byte STEP_IDLE = 0;
    static final byte allyState = 1;
    static final byte kindCode2 = 2;
    static final byte STEP_LIST2 = 3;
    static final byte STEP_APPLY = 4;
    static final byte STATE_CHECK = 5;
    static final byte STATE_QUIT = 6;
    static final byte kindCode7 = 7;
    static final byte STEP_DETAIL = 8;
    static final byte STEP_SELECT = 9;
    static final byte kindCode10 = 10;
    static final byte MODE_TWELVE = 11;
    static final byte MODE_ELEVEN = 12;
    /**
     * Focus on the change-country page: 0 means the list is focused and 1 means the button group
     * is focused.
     */
    static byte selectionMode;
    static boolean secondPending;
    /**
     * For the change-country list, cellWidth is the current page number and cellHeight2 is the
     * page total. Both come from listPaging[1] and start at 0 before any reply arrives.
     */
    static short cellWidth;
    static short cellHeight2;
    /**
     * Set to -1 in openCountryPanel so the first update sees a tab change and requests the first
     * page of the selected tab.
     */
    static byte tabIndex;
    static long[] countryIds;
    static String[] countryNames;
    static String[] itemNames;
    static String[] countryCodes;
    static short[] countryValues;
    public static long countryId2;


	// 资源分配结果返回
	public static void handleAllocateResult(String tss) {
		// The result byte, the message and the bonus block are all read before branching, so the
		// stream is fully consumed whatever the result. Code 0 shows the server's message with tip
		// type 1. Codes -1 to -6 show fixed texts 566, 567, 569, 570, 571 and 572. Any other code
		// shows nothing.
		byte resultCode = DataStore.readByte(tss);
		String text = DataStore.readUTF(tss);
		ScriptState.loadBonuses(tss);
		if (resultCode == 0) {
			TipDialog.showTipWithType(text, 1);
		} else if (resultCode == -1) {
			TipDialog.showTip(TextLoader.getText(566, "di_\u63d0\u793a\u541b\u4e3b\u4e0d\u5728", null));
		} else if (resultCode == -2) {
			TipDialog.showTip(TextLoader.getText(567, "di_\u63d0\u793a\u56fd\u5e93\u6ca1\u94b1", null));
		} else if (resultCode == -3) {
			TipDialog.showTip(TextLoader.getText(569, "di_\u63d0\u793a\u94dc\u94b1\u8d85\u8fc7", null));
		} else if (resultCode == -4) {
			TipDialog.showTip(TextLoader.getText(570, "di_\u63d0\u793a\u7cae\u98df\u8d85\u8fc7", null));
		} else if (resultCode == -5) {
			TipDialog.showTip(TextLoader.getText(571, "di_\u63d0\u793a\u5206\u914d\u6743\u9650", null));
		} else if (resultCode == -6) {
			TipDialog.showTip(TextLoader.getText(572, "di_\u63d0\u793a\u5206\u914d\u5931\u8d25", null));
		}
	}

	// 申请资源界面布局
	public static void layoutApplyPanel() {
		// The top info box is three text lines plus 6 pixels. The input panel gets the rest of the
		// screen height, minus that box, one button row and a 20-pixel margin.
		CountryScreen.adjustPanelHeight = CountryPage.lineHeight2 * 3 + 6;
		CountryScreen.panelHeight = ScriptUtil.getScreenHeight() - CountryScreen.adjustPanelHeight - lineHeight - 20;
		CountryPage.panelWidth = ScriptUtil.getScreenWidth() - 10;
		
		int rh = TipDialog.getFrameWidth(11);
		// Splits the free height into four equal gaps around the three input rows. For example,
		// panelHeight 200 and rh 30 give (200-90)/4 = 27, so the rows start at y1, y1+57 and
		// y1+114.
		int dy = (CountryScreen.panelHeight - rh*3)/4; // 相对内容区
		// The input fields start right of the coin label text plus its colon. The labels
		// themselves are drawn at panelX+10 in drawApplyPanel.
		int x = TipDialog.panelX + 10 + ScriptGraphics.getTextWidth(TextLoader.getText(1919, "di_\u6807\u9898\u94dc\u94b1", null) + ":");
		int y1 = TipDialog.closeButtonY + 10 + CountryScreen.adjustPanelHeight + dy;
		int y2 = TipDialog.panelY + TipDialog.panelHeight - 5 - lineHeight;
		
		String [] buts = {"input1", "input2", "input3", "sureapply", "applyreturn"};
		// The group is removed and rebuilt each time. addGroup returns 0 only when it has just
		// created the group, and only then are the five items placed.
		ItemGroups.removeGroup("apply", true);
		CommandBuffer.addCommandWithText(buts[0], 11, -1, -1, "", CountryPage.panelWidth/2);
		CommandBuffer.addCommandWithText(buts[1], 11, -1, -1, "", CountryPage.panelWidth/2);
		CommandBuffer.addCommandWithText(buts[2], 11, -1, -1, "", CountryPage.panelWidth/2);
		CommandBuffer.addCommandWithText(buts[3], 8, 2841, 2841, "", popupWidth);
		CommandBuffer.addCommandWithText(buts[4], 8, 2547, 2547, "", buttonWidth);

		if(0 == ItemGroups.addGroup("apply")){ // 是否new了
			ItemGroups.addPositionedItem("apply", buts[0], x, y1);
			ItemGroups.addPositionedItem("apply", buts[1], x, y1+rh+dy);
			ItemGroups.addPositionedItem("apply", buts[2], x, y1+(rh+dy)*2);
			ItemGroups.addPositionedItem("apply", buts[3], TipDialog.panelX + 5, y2);
			// The return button is right-aligned: screen width minus 5 minus its width, measured
			// from panelX.
			ItemGroups.addPositionedItem("apply", buts[4], TipDialog.panelX+ScriptUtil.getScreenWidth()-5-buttonWidth, y2);
		}
		// The entered coin, food and reason are reset on every layout, so reopening the page
		// starts from 0, 0 and an empty reason.
		armyRow = foodAmount = 0;
		armyText = "";
	}
	
	// 读取返回结果并更新铜钱粮食
	public static void handleGrantResult(String tss) {
		// A status byte and two longs are read and discarded to reach the new coin and food
		// totals. The field order must match the reply exactly, or coin and food are set from the
		// wrong values.
		DataStore.readByte(tss);
		String text = DataStore.readUTF(tss);
		DataStore.readLong(tss);
		DataStore.readLong(tss);
		Role.setCoin(DataStore.readLong(tss));
		Role.setFood(DataStore.readLong(tss));
		ScriptState.loadBonuses(tss);
		TipDialog.showTipWithType(text, 1);
	}
	
	// 申请资源界面的逻辑处理
	public static int processApplyRequest() {
		// The result is 0 when the page closes (after a submit or the return button) and -1 while
		// it stays open.
		int result = 0;
		String tks = ScriptSystem.getLabel("coin");
		String tks2 = ScriptSystem.getLabel("food");
		String tks3 = ScriptSystem.getLabel("reason");
		// The label text is checked every frame. Only numeric text that differs from the stored
		// value is taken. At most 9 digits are parsed so the value fits an int: typing
		// "12345678901" keeps "123456789". The label is then rewritten with the parsed number.
		if (!tks.equals("")) { // 输入了字
			if(!tks.equals(armyRow + "") && ScriptUtil.isNumeric(tks)) {
				armyRow = ScriptUtil.parseIntSafe(tks.length()>9? tks.substring(0,9): tks);
				CommandBuffer.setText("coin", armyRow+"");
			}
		}
		if (!tks2.equals("")) { // 输入了字
			if(!tks2.equals(foodAmount + "") && ScriptUtil.isNumeric(tks2)) {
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
		// Input state 131072 moves the selection to index 3 (submit). State 262144 moves it to the
		// last placed item, index 4, via getFreeItemSlot()-1. Both start the press delay and reset
		// the input counters.
		if (ScriptSystem.hasState(131072)) {
			TipDialog.startPressDelay();
			ItemGroups.setSelectedIndex("apply", 3);	// 面板中自动选中
			ScriptSystem.resetCounters();
		} else if (ScriptSystem.hasState(262144)) {
			TipDialog.startPressDelay();
			ItemGroups.setSelectedIndex("apply", ItemGroups.getFreeItemSlot("apply")-1);	// 自动移动到最后
			ScriptSystem.resetCounters();
		}
		// moveSelection returns the command string with a status character appended. A trailing
		// "2" means the selected item was activated, and getSelectedIndex then tells which one.
		String res = ItemGroups.moveSelection("apply", 3);
		if(res.endsWith("2")){ // 被选中 
			byte sel = ItemGroups.getSelectedIndex("apply");
			if(0 == sel){
				// Indices 0 to 2 open a text input seeded with the current value. Coin and food
				// allow 9 characters in input mode 1; the reason allows 16 characters in mode 0.
				ScriptSystem.createLabel("coin",
						TextLoader.getText(364, "di_\u6807\u9898\u7533\u8bf7\u94dc\u94b1", null), armyRow+"", 0, 0, 9, 1, false);
			}else if(1 == sel){
				ScriptSystem.createLabel("food", 
						TextLoader.getText(365, "di_\u6807\u9898\u7533\u8bf7\u7cae\u98df", null), foodAmount+"", 0, 0, 9, 1, false);
			}else if(2 == sel){
				ScriptSystem.createLabel("reason",
						TextLoader.getText(366, "di_\u6807\u9898\u7533\u8bf7\u7406\u7531", null), armyText, 0, 0, 16, 0, false);
			}else if(3 == sel){
				// Submit checks run in order. If both amounts are zero or less, tip 367 is shown.
				// If either is above 999999999, a too-large tip is shown. Next, ScriptState flag
				// 10 must be set, otherwise tip 368 is shown. Only when all pass is the request
				// sent.
				if(armyRow <= 0 && foodAmount <= 0) {
					TipDialog.showTip(TextLoader.getText(367, "di_\u63d0\u793a\u7533\u8bf7\u4e3a\u7a7a", null));
				}else if(armyRow > 999999999 || foodAmount > 999999999){
					TipDialog.showTip("\u8f93\u5165\u6570\u5b57\u8fc7\u5927");
				}else if (ScriptState.getFlag(10)) {
					// The group is dropped and 0 is returned so the caller leaves the page while
					// the request is sent. Tip 369 stays up until a reply arrives.
					ItemGroups.removeGroup("apply", true);
					String text = armyText;
					CountryPage.sendApplyResource(armyRow, foodAmount, text);
					TipDialog.showTipDefault(TextLoader.getText(369, "di_\u8054\u7f51\u7533\u8bf7\u8d44\u6e90", null));
					return result;
				} else {
					TipDialog.showTip(TextLoader.getText(368, "di_\u63d0\u793a\u4e0d\u80fd\u7533\u8bf7", null));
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
		// Reads the same reply layout as handleGrantResult: status byte, message, two skipped
		// longs, then the new coin and food totals and the bonus block.
		DataStore.readByte(tss);
		String text = DataStore.readUTF(tss);
		DataStore.readLong(tss);
		DataStore.readLong(tss);
		Role.setCoin(DataStore.readLong(tss));
		Role.setFood(DataStore.readLong(tss));
		ScriptState.loadBonuses(tss);
		TipDialog.showTipWithType(text, 1);
	}
	
	// 绘制申请资源面板
	public static void drawApplyPanel() { 
		// The upper box shows what can still be allocated, using ScriptState.getBonusN() for coin
		// and getBonusO() for food. The lower box draws the "apply" group, then writes the labels
		// and current values over the input items.
		BattleScreen.showNoticeById((short)2703);
		int x = TipDialog.panelX + 5;
		int y = TipDialog.closeButtonY + 5;
		int rh = TipDialog.getFrameWidth(11);
		// Offset that vertically centres one text line inside an input row. For example, rh 30 and
		// lineHeight2 18 give 6.
		int fh3 = (rh-CountryPage.lineHeight2)/2;
		TipDialog.drawPanel(5, x, y, CountryPage.panelWidth, CountryScreen.adjustPanelHeight);
		String tss = TextLoader.getText(370, "di_\u8fd8\u53ef\u5206\u914d", null);
		TipDialog.drawTextAt(tss, x+5, y, 0, 0x7ef8c3);
		TipDialog.drawTextAt(
				TextLoader.getText(1919, "di_\u6807\u9898\u94dc\u94b1", null) + ":" + ScriptState.getBonusN(), 
				x + 5, CountryPage.lineHeight2 + y, 0, 0x7ef8c3); // 例如：铜钱:100
		
		TipDialog.drawTextAt(
				TextLoader.getText(1918, "di_\u6807\u9898\u7cae\u98df", null) + ":" + ScriptState.getBonusO(), 
				x + 5, CountryPage.lineHeight2*2 + y, 0, 0x7ef8c3); // 例如：粮食:100
				
		y = TipDialog.closeButtonY + 5 + CountryScreen.adjustPanelHeight + 5;
		TipDialog.drawPanel(5, x, y, CountryPage.panelWidth, CountryScreen.panelHeight);
		ItemGroups.drawGroup("apply", true, true);
		
		// The x position of input1 is reused for the values of input2 and input3, since
		// layoutApplyPanel places all three at the same x.
		int xx = ItemGroups.getItemX("apply", "input1");
		int yy = ItemGroups.getItemY("apply", "input1");
		TipDialog.drawTextAt(TextLoader.getText(1919, "di_\u6807\u9898\u94dc\u94b1", null)+":", x+5, yy + fh3, 0, 0xcccccc);
		TipDialog.drawTextAt(armyRow+"", xx+5, yy + fh3, 0, 0xe7ff6a);
		
		yy = ItemGroups.getItemY("apply", "input2");
		TipDialog.drawTextAt(TextLoader.getText(1918, "di_\u6807\u9898\u7cae\u98df", null)+":", x+5, yy + fh3, 0, 0xcccccc);
		TipDialog.drawTextAt(foodAmount+"", xx+5, yy + fh3, 0, 0xe7ff6a);
		
		yy = ItemGroups.getItemY("apply", "input3");
		TipDialog.drawTextAt(TextLoader.getText(371, "di_\u7406\u7531", null), x+5, yy + fh3, 0, 0xcccccc);
		if(!armyText.equals("")){
			// The reason wraps at half the panel width minus 10, matching the panelWidth/2 width
			// given to the input commands.
			TipDialog.drawWrappedText(armyText, xx+5, yy + fh3, CountryPage.panelWidth/2-10, 0xe7ff6a);
		}
	}
	
	// 申请资源提交后的返回
	public static void showApplyResult(String tss){
		// Only result 0 counts as a submitted application; every other code shows the generic
		// failure tip 296.
		byte resultCode = DataStore.readByte(tss);
		if(resultCode == 0){
			TipDialog.showTipWithType(TextLoader.getText(573, "di_\u63d0\u793a\u7533\u8bf7\u63d0\u4ea4", null), 1);
		}else{ // 申请失败
			TipDialog.showTip(TextLoader.getText(296, "di_\u63d0\u793a\u7533\u8bf7\u5931\u8d25", null));
		}
	}
	
	// 领取国家援助界面布局
	public static void layoutTakeAddPanel() {
		// Unlike layoutApplyPanel, adjustPanelHeight is the large scrolling description area here
		// and panelHeight is the three-line info box. drawTakeAddPanel relies on this assignment.
		String[] buts = {"takeadd", "takeadd_return"};
		
		CountryPage.panelWidth = ScriptUtil.getScreenWidth() - 10;
		CountryScreen.panelHeight = CountryPage.lineHeight2*3 + 6;
		CountryScreen.adjustPanelHeight = ScriptUtil.getScreenHeight() - CountryScreen.panelHeight - lineHeight - 20;
		
		ItemGroups.removeGroup("takeadd", true);
		CommandBuffer.addCommandWithText(buts[0], 8, 2698, 2698, "", popupWidth); // 申请领取
		CommandBuffer.addCommandWithText(buts[1], 8, 2547, 2547, "", buttonWidth); // 返回

		if(0 == ItemGroups.addGroup("takeadd")){ // 是否new了
			int x = TipDialog.panelX + 5;
			int y2 = TipDialog.panelY + TipDialog.panelHeight - lineHeight - 5;
			ItemGroups.addPositionedItem("takeadd", buts[0], x, y2);
			ItemGroups.addPositionedItem("takeadd", buts[1], x+CountryPage.panelWidth-buttonWidth, y2);
		}
		// The description panel rectangle is x, y, w, h. Its scroll range is set to the height of
		// text 372 wrapped at panelWidth-15, so long text can scroll.
		PanelManager.removePanel("takeadd"); // 说明窗口内容
		PanelManager.addPanel("takeadd", new short[]{
				(short)(TipDialog.panelX + 5), (short)(TipDialog.closeButtonY + 5), (short)CountryPage.panelWidth, (short)CountryScreen.adjustPanelHeight}); // 说明区域矩形
		
		int tah = TipDialog.getTextHeight(TextLoader.getText(372, "di_\u8bf4\u660e\u56fd\u5bb6\u63f4\u52a9", null), CountryPage.panelWidth-15);
		PanelManager.setRange("takeadd", CountryPage.panelWidth, tah);
		
		// armyMode 1 puts focus on the buttons; 0 gives it to the scrolling description.
		armyMode = 1;
	}
	
	public static void handleAidResult(String tss) {
		// Fills list slot 0 through readCityData, which also rebuilds the ally panel because the
		// slot is 0.
		readCityData(0, tss);
	}
	
	// 领取援助界面的逻辑处理
	public static int processTakeAdd() {
		
		// The description panel takes input in mode 3 when focused and mode 2 otherwise. Focus
		// returns to the buttons when the panel reports 2, or when rect entry 7 is below entry 3
		// (the height passed to addPanel).
		if(PanelManager.handlePanelInput("takeadd", 
				armyMode == 0? 3:2) == 2
			|| PanelManager.getPanelRect("takeadd")[7] < PanelManager.getPanelRect("takeadd")[3])
		{ // 焦点回到按钮区
			armyMode = 1;
		}
		if(armyMode == 1){
			// Input state 1 moves focus from the buttons into the description, but only when entry
			// 7 exceeds entry 3.
			if(ScriptSystem.hasState(1)
				&& PanelManager.getPanelRect("takeadd")[7] > PanelManager.getPanelRect("takeadd")[3])
			{ // 焦点进入说明区
				armyMode = 0;
				ScriptSystem.resetCounters();
			}
		}
		if (ScriptSystem.hasState(131072)) {
			armyMode = 1;
			TipDialog.startPressDelay();
			ItemGroups.setSelectedIndex("takeadd", 0);	// 面板中自动选中
			ScriptSystem.resetCounters();
		} else if (ScriptSystem.hasState(262144)) {
			armyMode = 1;
			TipDialog.startPressDelay();
			ItemGroups.setSelectedIndex("takeadd", ItemGroups.getFreeItemSlot("takeadd")-1);	// 自动移动到最后
			ScriptSystem.resetCounters();
		}
		
		// The buttons take active input (mode 3) only while they have focus.
		String res = ItemGroups.moveSelection("takeadd", armyMode != 1? 2:3);
		if(res.endsWith("2")){ // 被选中 
			byte sel = ItemGroups.getSelectedIndex("takeadd");
			if(0 == sel){
				// Taking aid needs some coin (getBonusP) or food (getBonusQ) left. After the
				// request is sent, or on return, the treasury layout is rebuilt with donateStage
				// 0, yet the method still returns -1.
				if(ScriptState.getBonusP() <= 0 && ScriptState.getBonusQ() <= 0) {
					TipDialog.showTip(TextLoader.getText(374, "di_\u63d0\u793a\u6ca1\u6709\u63f4\u52a9", null));
				}else {
					ItemGroups.removeGroup("takeadd", true);
					CountryPage.requestSubsidy(0);									// 发送请求
					TipDialog.showTipDefault(TextLoader.getText(373, "di_\u8054\u7f51\u9886\u53d6\u63f4\u52a9", null));
					CountryPage.donateStage = 0;
					layoutStorePanel();									// 返回大国库
				}
			}else if(1 == sel){
				ItemGroups.removeGroup("takeadd", true);
				CountryPage.donateStage = 0;
				layoutStorePanel();										// 返回大国库
			}
		}

		return -1; // 不切换界面
	}

	// 列表数据返回，按当前模式刷新界面
	public static void handleAllyListResult(String tss) {
		// Reads the list type byte, then the page into slot 1. shopFilter 0 sends the page to the
		// alliance add panel. Otherwise countryMode picks the consumer: mode 0 copies the page
		// number and total into cellWidth and cellHeight2 and rebuilds the change-country list.
		byte listType = DataStore.readByte(tss);
		readCityData(1, tss);
		TipDialog.setTipVisible(false);
		if (CountryPage.shopFilter == 0) {
			// asked with filter 0 (AllyPanel.openTab, the add panel's paging): the alliance tab's add panel lists the page
			CountryPage.initAllyAddPanel();
			CountryScreen.menuIndex = 5;
			CountryScreen.allyStep = 0;
			BattleScreen.flushPending = true;
		} else if (countryMode == 0) {
			cellWidth = listPaging[1][0];
			cellHeight2 = listPaging[1][1];
			refreshCountryList();
			dialogStep = 0;
			viewState = 5;
			BattleScreen.flushPending = true;
		} else if (countryMode == 1) {
			// In mode 1 the rows are adopted only when the reply type matches the wanted list
			// (listKind 0 with type 0, listKind 1 with type 2), so a reply for the other list does
			// not replace the shown rows. The loading flag is cleared by type either way.
			if (listKind == 0 && listType == 0 || listKind == 1 && listType == 2) {
				currentTotal = listPaging[1][1];
				currentStart = listPaging[1][0];
				currentIds = listIds[1];
				currentNames = AllyPanel.allyNames[1];
				currentTexts = listDetails[1];
				currentValues = listLevels[1];
				currentExtras = listNotes[1];
				refreshListView();
			}
			if (listType == 0) {
				firstListLoading = false;
			} else if (listType == 2) {
				secondListLoading = false;
			}
		}
	}

	// The list view of mode 1 is drawn from the current* rows; a new page asks for a redraw.
	static void refreshListView() {
		BattleScreen.flushPending = true;
	}

	// 绘制领取援助界面
	public static void drawTakeAddPanel() {
		BattleScreen.showNoticeById((short)2698);
		int x = TipDialog.panelX + 5;
		int y = TipDialog.closeButtonY + 5;
		// Entry 5 of the panel rect is the current scroll offset. The description text is drawn
		// that many pixels higher.
		int pdy = PanelManager.getPanelRect("takeadd")[5];
		TipDialog.drawPanel(5, x, y, CountryPage.panelWidth, CountryScreen.adjustPanelHeight);
		
		// 这里显示说明内容
		PanelManager.showPanel("takeadd", x+CountryPage.panelWidth-5, y+3, CountryScreen.adjustPanelHeight-6);
		
		// 显示说明内容
		String txt = TextLoader.getText(372, "di_\u8bf4\u660e\u56fd\u5bb6\u63f4\u52a9", null);
		ScriptGraphics.setColor(BattleScreen.paletteColors[2]);
		ScriptGraphics.getWrappedTextHeight(txt, x+5, y+5-pdy, x+5, y+5, CountryPage.panelWidth-15, CountryScreen.adjustPanelHeight-10);
		
		// 还可援助的铜钱和粮食
		y += CountryScreen.adjustPanelHeight + 5;
		TipDialog.drawPanel(5, x, y, CountryPage.panelWidth, CountryScreen.panelHeight);
		TipDialog.drawTextAt(TextLoader.getText(375, "di_\u8fd8\u53ef\u63f4\u52a9", null), x+5, y, 0, 0xcccccc);
		
		TipDialog.drawTextAt(
				TextLoader.getText(1919, "di_\u6807\u9898\u94dc\u94b1", null)+":" + ScriptState.getBonusP(), 
				x+5, CountryPage.lineHeight2 + y, 0, 0xcccccc);
		TipDialog.drawTextAt(
				TextLoader.getText(1918, "di_\u6807\u9898\u7cae\u98df", null)+":" + ScriptState.getBonusQ(),
				x+5, CountryPage.lineHeight2*2+y, 0, 0xcccccc);
		
		// The button group is highlighted only while it has focus (armyMode 1).
		ItemGroups.drawGroup("takeadd", armyMode == 1, false);
	}
	
	// 读取列表数据后结束等待
	public static void handleDissolveResult(String tss) {
		// The first byte is passed straight to CountryPage.loadAllyList as the list selector. The
		// local variable shadows the countryId field.
		byte countryId = DataStore.readByte(tss);
		CountryPage.loadAllyList(countryId, tss);
		TipDialog.setTipVisible(false);
	}
	
	// 国库界面布局
	public static void layoutStorePanel() {
		// Six buttons in two rows of three. dx is the gap between columns: a 480-pixel screen with
		// popupWidth 80 gives (470-240)/2 = 115.
		String[] buts = {"speeddo", "distri", "apply", "donate", "add", "return"};
		
		CountryPage.panelWidth = ScriptUtil.getScreenWidth() - 10;
		CountryScreen.adjustPanelHeight = ScriptUtil.getScreenHeight() - 20 - lineHeight*2;
		CountryScreen.panelHeight = CountryScreen.adjustPanelHeight - CountryPage.lineHeight2 *2 - 10;
		
		ItemGroups.removeGroup("storeinfo", true);
		CommandBuffer.addCommandWithText(buts[0], 8, 2697, 2697, "", popupWidth); // 速调
		CommandBuffer.addCommandWithText(buts[1], 8, 2682, 2682, "", popupWidth); // 手动调拨
		CommandBuffer.addCommandWithText(buts[2], 8, 2703, 2703, "", popupWidth); // 申请资源
		CommandBuffer.addCommandWithText(buts[3], 8, 2694, 2694, "", popupWidth);
		CommandBuffer.addCommandWithText(buts[4], 8, 2688, 2688, "", popupWidth);
		CommandBuffer.addCommandWithText(buts[5], 8, 2547, 2547, "", popupWidth); // 返回

		if(0 == ItemGroups.addGroup("storeinfo")){ // 是否new了
			int x = TipDialog.panelX + 5;
			int y1 = TipDialog.panelY + TipDialog.panelHeight - lineHeight*2 - 10;
			int y2 = TipDialog.panelY + TipDialog.panelHeight - lineHeight - 5;
			int dx = (ScriptUtil.getScreenWidth()-10 - popupWidth*3)/2;
			// The top row holds donate, manual transfer and apply; the bottom row holds quick
			// transfer, add and return. This differs from the order the commands were registered
			// in.
			ItemGroups.addPositionedItem("storeinfo", buts[3], x, y1);
			ItemGroups.addPositionedItem("storeinfo", buts[1], x+popupWidth+dx, y1);
			ItemGroups.addPositionedItem("storeinfo", buts[2], x+(popupWidth+dx)*2, y1);
			ItemGroups.addPositionedItem("storeinfo", buts[0], x, y2);
			ItemGroups.addPositionedItem("storeinfo", buts[4], x+popupWidth+dx, y2);
			ItemGroups.addPositionedItem("storeinfo", buts[5], x+(popupWidth+dx)*2, y2);
		}
		PanelManager.removePanel("storeinfo"); // 说明窗口内容
		// The description panel starts below the two text lines drawn at the top of the treasury
		// page and is 10 pixels shorter than panelHeight.
		PanelManager.addPanel("storeinfo", new short[]{
				(short)(TipDialog.panelX + 5), (short)(TipDialog.closeButtonY + 5  + CountryPage.lineHeight2*2 + 10), (short)CountryPage.panelWidth, (short)(CountryScreen.panelHeight-10)}); // 说明区域矩形
		
		CountryPage.storeDescription = TextLoader.getText(376, "di_\u8bf4\u660e\u56fd\u5e93", null);
		int tah = TipDialog.getTextHeight(CountryPage.storeDescription, CountryPage.panelWidth-20);
		PanelManager.setRange("storeinfo", CountryPage.panelWidth, tah);
		
		// storeMode 1 is set after every layout.
		CountryPage.storeMode = 1;
	}
	
	// 国库操作结果返回
	public static void showOperationResult(String tss){
		// The action byte decides which list block comes before the cooldown long. Codes 0 and 1
		// fill ally lists through CountryPage, and 2 fills list slot 0. For any other code no list
		// is read and the cooldown is read at once.
		byte resultCode = DataStore.readByte(tss);
		byte actionCode = DataStore.readByte(tss);
		if(actionCode == 0){
			CountryPage.loadAllyList(0, tss);
		}else if(actionCode == 1){
			CountryPage.loadAllyList(1, tss);
		}else if(actionCode == 2){
			readCityData(0, tss);
		}
		cooldownMillis = DataStore.readLong(tss);
		
		String title = ""; // 提示标题
		if(resultCode == 0){
			TipDialog.showTip(TextLoader.getText(574, "di_\u63d0\u793a\u64cd\u4f5c\u6210\u529f", null));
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
				// Code -10 shows the cooldown in seconds through formatDuration. For example,
				// 90000 ms passes 90. With a cooldown of 0 or less the title stays empty and an
				// empty tip is shown. Codes not listed below also show an empty tip.
				if (cooldownMillis > 0) {
					title = "当前无法结盟，结盟冷却时间\n"
							+ TipDialog.formatDuration(cooldownMillis / 1000);
				}
			}else if (resultCode == (byte) (-11)) {
				title = TextLoader.getText(2305, "di_不能申请结盟", null);
			}else if (resultCode == (byte) (-12)) {
				title = TextLoader.getText(2306, "di_不能操作结盟", null);
			}else if(resultCode == (byte)(-5)){// -1国家不存在-2操作者没有权限-4操作对象不在线-5操作失败
				title = TextLoader.getText(558, "di_\u63d0\u793a\u64cd\u4f5c\u5931\u8d25", null);
			}
			
			TipDialog.showTip(title);
		}
	}

    /** Loads the point list rows and registers them with the "point" list. */
    static void loadPoints(String key) {
        // Two counts are read. listCount sets how many rows the "point" list gets, and count sizes
        // the arrays. A row with an empty name gets id -1, and its other fields are not read from
        // the stream.
        listCount = DataStore.readByte(key);
        byte count = DataStore.readByte(key);
        ArmyPanel.listNames = new String[count];
        ArmyPanel.listIds = new long[count];
        ArmyPanel.listFlags = new byte[count];
        ArmyPanel.listLevels = new byte[count];
        listTimes = new long[count];
        listExtra = new long[count];
        for (int index = 0; index < count; index++) {
            ArmyPanel.listNames[index] = DataStore.readUTF(key);
            if (ArmyPanel.listNames[index].equals("")) {
                ArmyPanel.listIds[index] = -1;
            } else {
                ArmyPanel.listIds[index] = DataStore.readLong(key);
                ArmyPanel.listFlags[index] = DataStore.readByte(key);
                ArmyPanel.listLevels[index] = DataStore.readByte(key);
                listTimes[index] = DataStore.readLong(key);
                listExtra[index] = DataStore.readLong(key);
            }
        }
        // One row per entry in the "point" list
        ListManager.clearItems("point");
        for (int index = 0; index < listCount; index++) {
            // Each point row is one text line plus 6 pixels high.
            ListManager.appendItem("point", CountryPage.lineHeight2 + 6);
        }
    }

    /**
     * Draws the city list, or a placeholder text while it is empty or loading.
     */
    public static void drawCities() {
        // Draws the header strip and the title frame, then the "city" tab bar. The list is drawn
        // only when it has items and CountryPage.activeCityIndex is not 0. Otherwise
        // activeCityIndex -1 shows the empty text 5 and any other value shows the loading text
        // 1683.
        TipDialog.drawPanel(6, TipDialog.panelX + 1, TipDialog.panelY, TipDialog.panelWidth - 2, 50);
        TipDialog.drawCenteredFrame(TipDialog.panelX, TipDialog.panelY, 9, TipDialog.panelWidth, 2687, false);
        TabBar.render("city");
        int x = TipDialog.panelX + 5;
        short y = ListManager.getStats("city")[1];
        short h = ListManager.getStats("city")[3];
        int w = TipDialog.panelWidth - 15 - 3;
        if (ListManager.getItemCount("city") != 0 && CountryPage.activeCityIndex != 0) {
            TipDialog.drawCenteredText(TipDialog.panelX + 2, TipDialog.panelY + TipDialog.panelHeight - lineHeight - lineHeight / 2 + 2, 10, TipDialog.panelWidth - 4, "", false);
            ListManager.drawList("city", x + w + 3, y + 3, h - 6);
            short scrollY = ListManager.getStats("city")[4];
            // Row height is the list's total content height (stat 5) divided by the item count,
            // less a 3-pixel gap. For example, 3 items with content height 180 give 57.
            int itemH = ListManager.getStats("city")[5] / ListManager.getItemCount("city") - 3;

            int[] savedClip = ScriptGraphics.getClip();
            ScriptGraphics.setClip(x, y - 3, w, h);

            for (int itemIdx = 0; itemIdx < ListManager.getItemCount("city"); itemIdx++) {
                int itemY = ListManager.itemOffset("city", itemIdx);
                // Skip rows scrolled out of the clip area
                if (itemY + itemH - scrollY <= 0 || itemY - scrollY > h) continue;
                int selected = 0;
                // The cursor row is highlighted only while the list has focus (armyPhase 0).
                if (CountryPage.armyPhase == 0 && ListManager.getCursor("city") == itemIdx) {
                    selected = 1;
                }
                TipDialog.drawPanel(5, x, y + itemY - scrollY, w, itemH);
                // The city arrays are indexed first by CountryPage.armyStep, then by row. Every
                // array must have at least as many rows as the "city" list.
                short iconId = TipDialog.getArrowIcon(CityTable.getIconId(CountryScreen.cityKinds[CountryPage.armyStep][itemIdx]), 0);
                int nameW = ScriptResourceApi.getImageWidth(iconId, 0);
                ScriptResourceApi.drawImage(iconId, x + 5, (itemH - ScriptResourceApi.getImageHeight(iconId, 0)) / 2 + (y + itemY - scrollY), 0);
                // Only the first character of the level name is shown, followed by the two level
                // numbers in brackets.
                String levelStr = CityTable.getLevelName((int) CountryScreen.cityKinds[CountryPage.armyStep][itemIdx]).substring(0, 1);
                TipDialog.drawTextAt(CountryScreen.cityNames[CountryPage.armyStep][itemIdx] + "(" + levelStr + " " + CountryScreen.cityLevels[CountryPage.armyStep][itemIdx] + "," + CountryScreen.cityLevels2[CountryPage.armyStep][itemIdx] + ")", x + 10 + nameW, y + itemY - scrollY, 0, 13421772);
                TipDialog.drawTextAt(TextLoader.getText(192, "di_城主", null) + CountryScreen.cityDescs[CountryPage.armyStep][itemIdx], x + 10 + nameW, y + itemY - scrollY + 18, 0, 6280918);
                TipDialog.drawTextAt(TextLoader.getText(388, "di_封地数", null) + CountryScreen.cityInts[CountryPage.armyStep][itemIdx] + "/" + CountryScreen.cityInts2[CountryPage.armyStep][itemIdx], nameW + (x + 10), y + itemY - scrollY + 36, 0, 3381657);
                if (selected != 0) {
                    TipDialog.drawPanel(3, x - 2, itemY + y - 3 - scrollY, w - 6, itemH + 6);
                }
            }
            // The clip saved before the loop is restored, so later drawing is not limited to the
            // list area.
            ScriptGraphics.setClip(savedClip[0], savedClip[1], savedClip[2], savedClip[3]);
        } else {
            TipDialog.drawPanel(5, x, y, TipDialog.panelWidth - 10, h);
            TipDialog.drawTextOutlined(CountryPage.activeCityIndex == -1 ? TextLoader.getText(5, "di_列表为空", null) : TextLoader.getText(1683, "di_联网请求内容", null), x + 5, y + 10, 8321219, 0, 0);
        }
        ItemGroups.drawGroup("city", CountryPage.armyPhase == 1, false);
    }

    /**
     * Loads one side of the army roster and, for the shown side, rebuilds the
     * "armymember" list.
     */
    static void loadArmy(String key) {
        // Two header shorts update the rank and the pending count. The six two-sided arrays are
        // allocated only on the first call; later calls reuse them.
        ScriptState.setRank(DataStore.readShort(key));
        ScriptState.setPendingCount(DataStore.readShort(key));

        if (memberNames2 == null) {
            int[] sizes = new int[]{2, 2};
            CountryPage.deputyRecords = (short[][]) Array.newInstance(Short.TYPE, sizes);
            memberNames2 = new String[2][];
            CountryPage.memberIds = new long[2][];
            armyGenders = new byte[2][];
            armyLevels3 = new byte[2][];
            armyCities = new byte[2][];
        }
        // The type byte selects the roster side, 0 or 1, and indexes deputyRecords and all
        // per-side arrays. Side 0 fills armyScores and side 1 fills armyValuesB, each reallocated
        // to this reply's row count.
        byte type = DataStore.readByte(key);
        CountryPage.deputyRecords[type][0] = DataStore.readShort(key);
        CountryPage.deputyRecords[type][1] = DataStore.readShort(key);
        byte count = DataStore.readByte(key);
        memberNames2[type] = new String[count];
        CountryPage.memberIds[type] = new long[count];
        armyGenders[type] = new byte[count];
        armyLevels3[type] = new byte[count];
        armyCities[type] = new byte[count];
        if (type == 0) {
            armyScores = new long[count];
        } else {
            armyValuesB = new long[count];
        }
        for (int i = 0; i < count; i++) {
            memberNames2[type][i] = DataStore.readUTF(key);
            // An empty name marks an open slot. Its id, gender, level, city and value are not in
            // the stream and stay 0.
            if (!memberNames2[type][i].equals("")) {
                CountryPage.memberIds[type][i] = DataStore.readLong(key);
                armyGenders[type][i] = DataStore.readByte(key);
                armyLevels3[type][i] = DataStore.readByte(key);
                armyCities[type][i] = DataStore.readByte(key);
                if (type == 0) {
                    armyScores[i] = DataStore.readLong(key);
                } else {
                    armyValuesB[i] = DataStore.readLong(key);
                }
            }
        }
        // Only the side currently shown rebuilds the "armymember" list. Row height is two text
        // lines plus spacing, at least 50: lineHeight2 18 gives 42, which is raised to 50.
        if (type == CountryPage.armySide) {
            int rowH = (CountryPage.lineHeight2 + 3) * 2;
            if (rowH < 50) rowH = 50;
            ListManager.removeList("armymember");
            ListManager.addList("armymember", new short[]{armyRect[0], armyRect[1], armyRect[2], (short) (armyRect[3] - 10 - lineHeight * 2)});
            for (int idx = 0; idx < memberNames2[type].length; idx++) {
                ListManager.appendItem("armymember", rowH);
            }
        }
        // Clears the reload flag for the side just read: adjustDirty for side 0 and adjustVisible
        // for side 1.
        if (type == 0) {
            CountryScreen.adjustDirty = false;
        } else if (type == 1) {
            CountryScreen.adjustVisible = false;
        }
    }

    /**
     * Returns the panel to the tech info state.
     */
    public static void resetStage() {
        // listMode 0 is the tech info state, and its buttons are rebuilt at once so updateTech
        // finds the "techinfo" group.
        listMode = 0;
        rebuildTechButtons();
    }

    /**
     * Loads a roster side, or shows a tip when the reply reports a failure.
     */
    public static void loadArmyOrError(String key) {
        // A leading 0 means success and the roster block follows. Any other value closes to menu 0
        // and shows tip 589.
        if (DataStore.readByte(key) == 0) {
            loadArmy(key);
        } else {
            CountryScreen.menuIndex = 0;
            TipDialog.showTip(TextLoader.getText(589, "di_提示军团不在", null));
        }
    }

    /**
     * Updates the tech panel and its dialogs; returns 0 when the panel closes,
     * else -1.
     */
    public static int updateStage() {
        // Dispatches on listMode. State 2 is the donate menu. State 4 is the amount dialog,
        // reached after choosing coin or gold. State 6 confirms the donation and returns to 2.
        // State 5 confirms a tech point and returns to 0.
        if (listMode == 0) {
            return updateTech();
        }
        if (listMode == 2) {
            int choice = CountryPage.updateDonate();
            if (choice == 0) {
                // Coin donations need coin above 0 and are capped at ScriptState.getBonusG(). Gold
                // donations use UserSession.getLastLoginTime() both as the cap and as the owned
                // amount shown. currencyKind records the choice for the confirm step.
                if (Role.getCoin() <= 0) {
                    TipDialog.showTip(TextLoader.getText(389, "di_没有铜钱", null));
                } else {
                    CountryPage.openAdjustDialog(0L, ScriptState.getBonusG(), TextLoader.getText(2263, "di_铜钱积分", null) + TextLoader.getText(2264, "di_拥有铜钱", null) + Role.getCoin(), TextLoader.getText(349, "di_数量", null));
                    listMode = 4;
                    CountryPage.currencyKind = 0;
                }
            } else if (choice == 1) {
                if (UserSession.getLastLoginTime() <= 0) {
                    TipDialog.showTip(TextLoader.getText(215, "di_提示没有黄金", null));
                } else {
                    CountryPage.openAdjustDialog(0L, UserSession.getLastLoginTime(), TextLoader.getText(390, "di_黄金积分", null) + TextLoader.getText(391, "di_拥有黄金", null) + UserSession.getLastLoginTime(), TextLoader.getText(349, "di_数量", null));
                    listMode = 4;
                    CountryPage.currencyKind = 1;
                }
            } else if (choice == 2) {
                ItemGroups.removeGroup("donate", true);
                listMode = 0;
                rebuildTechButtons();
            }
        } else if (listMode == 4) {
            // fetchDonateResult returns -100 when the dialog is cancelled, which reopens the
            // donate menu. A value of 0 or more is the chosen amount. Other negative values mean
            // the dialog is still open.
            long donateResult = CountryScreen.fetchDonateResult();
            if (donateResult == -100) {
                listMode = 2;
                CountryUI.showDonate(CountryPage.allocDialogText, new short[]{5983, 5980, 2547}, new String[]{"捐献铜钱", "捐献黄金", "返回"});
            } else if (donateResult >= 0) {
                countryId = donateResult;
                if (CountryPage.currencyKind == 0) {
                    // The preview of points earned: coin divides by 100 and gold multiplies by
                    // 100. For example, 2500 coin shows 25 points and 3 gold shows 300.
                    TipDialog.showTipWithType(TextLoader.getText(392, "re_提示铜钱积分", new String[][]{{"数量1", "" + countryId}, {"积分", String.valueOf(countryId / 100)}}), 0);
                } else {
                    TipDialog.showTipWithType(TextLoader.getText(393, "re_提示黄金积分", new String[][]{{"数量1", "" + countryId}, {"积分", String.valueOf(countryId * 100)}}), 0);
                }
                listMode = 6;
            }
        } else if (listMode == 6) {
            int choice = TipDialog.processTip();
            if (choice == 0) {
                // The amount is cast to int for the request. After sending, the donate menu is
                // shown again with the original dialog text.
                CountryScreen.sendDonateRequest(CountryPage.currencyKind, (int) countryId);
                TipDialog.showTipAndActivate(TextLoader.getText(394, "di_联网捐献积分", null));
                listMode = 2;
                CountryUI.showDonate(CountryPage.allocDialogText, new short[]{5983, 5980, 2547}, new String[]{"捐献铜钱", "捐献黄金", "返回"});
            } else if (choice == 1) {
                listMode = 2;
                CountryUI.showDonate(CountryPage.allocDialogText, new short[]{5983, 5980, 2547}, new String[]{"捐献铜钱", "捐献黄金", "返回"});
            }
        } else if (listMode == 5) {
            int choice = TipDialog.processTip();
            if (choice == 0) {
                // The duty text must equal one of texts 382, 381 or 330, otherwise tip 396 is
                // shown. In both cases the state drops back to 0 without rebuilding the tech
                // buttons.
                if (!ScriptState.lookupText(Role.getCountryDuty()).equals(TextLoader.getText(382, "di_大都督", null)) && !ScriptState.lookupText(Role.getCountryDuty()).equals(TextLoader.getText(381, "di_丞相", null)) && !ScriptState.lookupText(Role.getCountryDuty()).equals(TextLoader.getText(330, "di_国王", null))) {
                    TipDialog.showTip(TextLoader.getText(396, "di_提示国王加点", null));
                } else {
                    AllyPanel.sendPointAdd(bonusKind, 1);
                    TipDialog.showTipAndActivate(TextLoader.getText(395, "di_联网科技加点", null));
                }
                listMode = 0;
            } else if (choice == 1) {
                listMode = 0;
            }
        }
        return -1;
    }

    /**
     * Loads the recruit list rows and registers them with the "recruit" list.
     */
    static void loadRecruit(String key) {
        // Two header shorts come first, then a row count. Rows with an empty name get id -1, and
        // their flag and level are not read.
        GamePanels.armyLevels2 = new short[]{DataStore.readShort(key), DataStore.readShort(key)};
        byte count = DataStore.readByte(key);
        GamePanels.recruitNames2 = new String[count];
        joinIds = new long[count];
        memberFlags = new byte[count];
        recruitLevels = new byte[count];
        for (int index = 0; index < count; index++) {
            GamePanels.recruitNames2[index] = DataStore.readUTF(key);
            if (!GamePanels.recruitNames2[index].equals("")) {
                joinIds[index] = DataStore.readLong(key);
                memberFlags[index] = DataStore.readByte(key);
                recruitLevels[index] = DataStore.readByte(key);
            } else {
                joinIds[index] = -1;
            }
        }
        // Clears the dirty flag, rebuilds the "recruit" list with one row per name and puts the
        // cursor on the first row.
        GamePanels.dirty2 = false;
        ListManager.clearItems("recruit");
        for (int index = 0; index < GamePanels.recruitNames2.length; index++) {
            ListManager.appendItem("recruit", CountryPage.lineHeight2 + 6);
        }
        ListManager.setCursor("recruit", 0);
    }

    /**
     * Draws the tech panel or its active dialog.
     */
    public static void drawCurrentMode() {
        // Must cover the same listMode values as updateStage so each dialog is drawn while it
        // takes input.
        if (listMode == 0) {
            CountryPage.drawTechInfo();
        } else if (listMode == 2) {
            CountryUI.drawDonate((short) 2693);
        } else if (listMode == 4) {
            CountryScreen.drawAdjustPanel();
        } else if (listMode == 5) {
            TipDialog.paint();
        } else if (listMode == 6) {
            TipDialog.paint();
        }
    }

    /**
     * Reads the mode index from a successful reply, remaps it and loads the
     * recruit list.
     */
    public static void loadSelectMode(String key) {
        // Reads the index only when the status byte is 0. The {2, 1, 0} table reverses it, so 0
        // becomes 2 and 2 becomes 0. An index outside 0 to 2 throws
        // ArrayIndexOutOfBoundsException.
        if (DataStore.readByte(key) == 0) {
            CountryPage.selectedIndex = DataStore.readByte(key);
            int previousIndex = CountryPage.selectedIndex;
            CountryPage.selectedIndex = (new byte[]{2, 1, 0})[previousIndex];
            loadRecruit(key);
        }
    }

    /**
     * Rebuilds the five buttons of the "techinfo" group and places them.
     */
    public static void rebuildTechButtons() {
        // CommandBuffer.clear() drops every registered command, not just those of this panel,
        // before the five tech buttons are added again.
        String[] btnNames = new String[]{"add1", "add2", "add3", "donate", "return"};
        CountryPage.panelWidth = TipDialog.panelWidth - 10;
        CountryScreen.adjustPanelHeight = TipDialog.bottomY - 15 - lineHeight;

        CommandBuffer.clear();
        ItemGroups.removeGroup("techinfo", true);
        CommandBuffer.addCommandWithText(btnNames[0], (byte) 8, (short) 2580, (short) 2580, "", buttonWidth);
        CommandBuffer.addCommandWithText(btnNames[1], (byte) 8, (short) 2580, (short) 2580, "", buttonWidth);
        CommandBuffer.addCommandWithText(btnNames[2], (byte) 8, (short) 2580, (short) 2580, "", buttonWidth);
        CommandBuffer.addCommandWithText(btnNames[3], (byte) 8, (short) 2693, (short) 2693, "", popupWidth);
        CommandBuffer.addCommandWithText(btnNames[4], (byte) 8, (short) 2547, (short) 2547, "", buttonWidth);
        int result = ItemGroups.addGroup("techinfo");
        if (result == 0) {
            int labelX = TipDialog.panelX + 5 + CountryPage.panelWidth - 5 - buttonWidth;
            int rowY = TipDialog.closeButtonY + 5;
            int slotY = CountryPage.lineHeight2 * 3 + rowY;
            int btnY = TipDialog.panelY + TipDialog.panelHeight - 10 - lineHeight * 2;
            int rowGap = lineHeight;
            // The gap between the three add buttons is the larger of lineHeight and lineHeight2,
            // so buttons do not overlap when text lines are taller than a button.
            if (CountryPage.lineHeight2 > lineHeight) {
                rowGap = CountryPage.lineHeight2;
            }
            // The three add buttons are right-aligned and stacked below three text lines, one for
            // each bonus kind drawn by CountryPage.drawTechInfo.
            ItemGroups.addPositionedItem("techinfo", btnNames[0], labelX, slotY);
            ItemGroups.addPositionedItem("techinfo", btnNames[1], labelX, slotY + rowGap);
            ItemGroups.addPositionedItem("techinfo", btnNames[2], labelX, slotY + rowGap * 2);
            ItemGroups.addPositionedItem("techinfo", btnNames[3], TipDialog.panelX + 5, btnY + 5 + lineHeight);
            ItemGroups.addPositionedItem("techinfo", btnNames[4], TipDialog.panelX + TipDialog.panelWidth - 5 - buttonWidth, btnY + 5 + lineHeight);
        }
    }

    /**
     * Handles the country data reply and shows its message.
     */
    public static void loadCountryData(String key) {
        // Layout: an ignored byte, the message, then a status byte. On status 0 a second byte of 1
        // clears the task, sets guildId from it and resets the army list. Any other second byte is
        // followed by an optional task-and-point block and a flags byte.
        DataStore.readByte(key); // skipped
        String tip = DataStore.readUTF(key);
        if (DataStore.readByte(key) == 0) {
            if (DataStore.readByte(key) == 1) {
                ScriptState.setTaskId(-1);
                CountryPage.guildId = ScriptState.getTaskId();
                if (CountryPage.corpMemCtrlSeq == 3) {
                    ArmyPanel.initLayout();
                }
                ArmyPanel.resetArmyList();
            } else {
                if (DataStore.readBoolean(key)) {
                    ScriptState.loadTaskInfo(key);
                    loadPoints(key);
                }
                byte flags = DataStore.readByte(key);
                // Flag bit 2 means both roster sides follow, side by side. Bit 4 means the recruit
                // list follows. For example, flags 6 carries both.
                if ((flags & 2) == 2) {
                    loadArmy(key);
                    loadArmy(key);
                }
                if ((flags & 4) == 4) {
                    loadRecruit(key);
                }
            }
            // armySide flips between 0 and 1 on every successful reply. A value of -1 from
            // initArmyPage is left alone. The member list is then emptied either way.
            if (CountryPage.armySide == 0) {
                CountryPage.armySide = 1;
            } else if (CountryPage.armySide == 1) {
                CountryPage.armySide = 0;
            }
            ListManager.clearItems("armymember");
        }
        TipDialog.showTipWithType(tip, 1);
    }

    /** Per-frame event pump for the tech panel; returns 0 when it closes, else -1. */
    public static int updateTech() {
        // Same quick-jump handling as the apply page: state 131072 selects index 3 (donate) and
        // 262144 selects the last item (return).
        if (ScriptSystem.hasState(131072)) {
            TipDialog.startPressDelay();
            ItemGroups.setSelectedIndex("techinfo", 3);
            ScriptSystem.resetCounters();
        } else if (ScriptSystem.hasState(262144)) {
            TipDialog.startPressDelay();
            ItemGroups.setSelectedIndex("techinfo", ItemGroups.getFreeItemSlot("techinfo") - 1);
            ScriptSystem.resetCounters();
        }
        String commandId = ItemGroups.moveSelection("techinfo", 3);
        if (commandId.endsWith("2")) {
            byte pos = ItemGroups.getSelectedIndex("techinfo");
            // Indices 0 to 2 are the attack, defence and resource add buttons. The index is stored
            // in bonusKind for the confirm step in updateStage.
            if (pos < 3) {
                // Adding points needs one of three country duties
                String duty = ScriptState.lookupText(Role.getCountryDuty());
                if (!duty.equals(TextLoader.getText(330, "di_国王", null))
                        && !duty.equals(TextLoader.getText(381, "di_丞相", null))
                        && !duty.equals(TextLoader.getText(382, "di_大都督", null))) {
                    TipDialog.showTip(TextLoader.getText(401, "di_提示官职等级", null));
                } else if (ScriptState.getAttackBonus() <= 0) {
                    TipDialog.showTip(TextLoader.getText(400, "di_提示没有点数", null));
                } else {
                    bonusKind = (byte) pos;
                    if (pos == 0) {
                        TipDialog.showTipWithType(TextLoader.getText(397, "di_提示攻击加成", null), 0);
                    } else if (pos == 1) {
                        TipDialog.showTipWithType(TextLoader.getText(398, "di_提示防御加成", null), 0);
                    } else if (pos == 2) {
                        TipDialog.showTipWithType(TextLoader.getText(399, "di_提示资源加成一点", null), 0);
                    }
                    listMode = 5;
                }

            } else if (pos == 3) {
                // Donating needs role level 30 or higher. The donate dialog text shows the country
                // score, current and next points, the points still needed, and the two limits.
                if (Role.getLevel() < 30) {
                    TipDialog.showTip(TextLoader.getText(402, "di_提示等级不够", null));
                } else {
                    String info = TextLoader.getText(403, "re_国家科技", new String[][]{{"等级", "" + ScriptState.getScore()}, {"积分", "" + ScriptState.getStartTime()}, {"下级积分", "" + ScriptState.getLeaveTime()}, {"还需积分", "" + (ScriptState.getLeaveTime() - ScriptState.getStartTime())}, {"可接受积分", "" + ScriptState.getBonusF()}, {"铜钱", "" + ScriptState.getBonusG()}});
                    listMode = 2;
                    CountryUI.showDonate(info, new short[]{5983, 5980, 2547}, new String[]{"捐献铜钱", "捐献黄金", "返回"});
                }
            } else if (pos == 4) {
                // Leaving removes the group and clears every command; the caller sees 0.
                ItemGroups.removeGroup("techinfo", true);
                CommandBuffer.clear();
                return 0;
            }
        }
        return -1;
    }

    /**
     * Handles the mode change reply: shows a tip on failure, else remaps the
     * mode index.
     */
    public static void loadSelection(String key) {
        // The index is always read. On -1 or -2 a tip is shown and the raw index is kept unmapped;
        // any other status remaps it through {2, 1, 0}.
        byte status = DataStore.readByte(key);
        CountryPage.selectedIndex = DataStore.readByte(key);
        TipDialog.setTipVisible(false);
        byte[] modeMap = new byte[]{2, 1, 0};
        if (status == -1) {
            TipDialog.showTip(TextLoader.getText(307, "di_提示没有权限", null));
        } else if (status == -2) {
            TipDialog.showTip(TextLoader.getText(558, "di_提示操作失败", null));
        } else {
            CountryPage.selectedIndex = modeMap[CountryPage.selectedIndex];
        }
    }



    /**
     * tabIndex2 0 opens the duty illustration and 2 opens the duty list. Other values open nothing
     * here.
     */
    public static void openPage2() {
        if (tabIndex2 == 0) {
            AllyPanel.showIllustration(TextLoader.getText(424, "di_说明官职", (String[][]) null));
        } else if (tabIndex2 == 2) {
            showDutyPanel2();
        }
    }

    /**
     * Dispatches on tabIndex2. State 0 is the illustration, 2 the duty list, 3 the point popup and
     * 4 the member page. States 3 and 4 always lead back to 2, and only state 3's result 1
     * rebuilds the duty panel.
     */
    public static int updateState() {
        int result = -1;
        if (tabIndex2 == 0) {
            result = CountryScreen.updateIllu();
        } else if (tabIndex2 == 2) {
            result = updateDutyPanel();
        } else if (tabIndex2 == 3) {
            int pointPopResult = checkPointPop();
            if (pointPopResult == 0) {
                tabIndex2 = 2;
            } else if (pointPopResult == 1) {
                tabIndex2 = 2;
                showDutyPanel2();
            }
        } else if (tabIndex2 == 4) {
            int handleResult = CountryPage.handleInput();
            if (handleResult == 0) {
                tabIndex2 = 2;
            } else if (handleResult == 1) {
                // The duty id is taken from the "point" cursor and the "dutymana" cursor. The name
                // comes from the "memberrank" cursor on memberRankPage; the id argument is -1.
                CountryPage.sendJoinRequestAction(dutyIds[ListManager.getCursor("point")][ListManager.getCursor("dutymana")], -1L, memberRankNames[memberRankPage][ListManager.getCursor("memberrank")]);
                TipDialog.showTip(TextLoader.getText(425, "di_联网官职操作", (String[][]) null));
                tabIndex2 = 2;
            }
        }
        return result;
    }

    public static void renderState() {
        if (tabIndex2 == 0) {
            CountryUI.showIllustration((String) null, (short) 2659);
        } else if (tabIndex2 == 2) {
            CountryUI.drawDutyPanel();
        } else if (tabIndex2 == 3) {
            drawPointPop();
        } else if (tabIndex2 == 4) {
            CountryPage.drawPage();
        }
    }

    /**
     * The trailing status character is stripped before matching the command prefix. Remove sends
     * duty 0 with the current holder's name and returns 0. Recharge and Point both open the member
     * page in state 4. Return gives 0 and nothing else gives -1.
     */
    public static int checkPointPop() {
        String selection;
        if ((selection = ItemGroups.moveSelection("pointPop", 3)).endsWith("2")) {
            selection = selection.substring(0, selection.length() - 1);
            if (selection.startsWith("pointPop_remove")) {
                CountryPage.sendJoinRequestAction(0, -1L, dutyHolders[ListManager.getCursor("point")][ListManager.getCursor("dutymana")]);
                TipDialog.showTip(TextLoader.getText(426, "di_联网撤除官员", (String[][]) null));
                return 0;
            }

            if (selection.startsWith("pointPop_recharge")) {
                tabIndex2 = 4;
                CountryPage.openPage();
            } else if (selection.startsWith("pointPop_Point")) {
                tabIndex2 = 4;
                CountryPage.openPage();
            } else if (selection.startsWith("pointPop_return")) {
                return 0;
            }
        }

        return -1;
    }

    public static void drawPointPop() {
        // The popup background is 10 pixels larger than the button group on every side.
        TipDialog.drawPanel(4, ItemGroups.getGroupRect("pointPop")[0] - 10,
                ItemGroups.getGroupRect("pointPop")[1] - 10,
                ItemGroups.getGroupRect("pointPop")[2] + 20,
                ItemGroups.getGroupRect("pointPop")[3] + 20);
        ItemGroups.drawGroup("pointPop", true, false);
    }



    /**
     * Builds a one-button group with only a return button in the bottom right. The list gets one
     * row per duty in dutyIds[countryPageMode], each one text line plus 6 pixels high.
     */
    public static void showDutyPanel2() {
        ItemGroups.removeGroup("dutymana", true);
        CommandBuffer.addCommandWithText("manareturn", 8, 2547,
                2547, "", tabNCont_btnWidth);
        if (ItemGroups.addMenuGroup("dutymana",
                TipDialog.panelX + TipDialog.panelWidth - 5 - tabNCont_btnWidth,
                TipDialog.panelY + TipDialog.panelHeight - 5 - tabBar_itemWidth2,
                tabNCont_btnWidth, tabBar_itemWidth2) == 0) {
            ItemGroups.addItem("dutymana", "manareturn");
        }

        ListManager.removeList("dutymana");
        if (ListManager.addList("dutymana",
                new short[]{(short) (TipDialog.panelX + 5),
                        (short) (TipDialog.closeButtonY + 5),
                        (short) (TipDialog.panelWidth - 15),
                        (short) (TipDialog.bottomY - 15 - tabBar_itemWidth2)}) == 0) {
            for (int row = 0; row < dutyIds[countryPageMode].length; ++row) {
                ListManager.appendItem("dutymana", tabCont_scrollH + 6);
            }
        }
    }

    /**
     * countryPhase 0 gives focus to the list and 1 to the return button. The list reports its item
     * count when the cursor moves past the end (focus moves to the button), -100 or less for a
     * touch, and 10000 or more when a row is activated.
     */
    public static int updateDutyPanel() {
        int result = 0;
        int tipState = TipDialog.getPressDelayState();
        byte confirmed = 0;
        if (tipState == 0) {
            int listAction = ListManager.updateInput("dutymana", countryPhase == 0 ? 3 : 2);
            if (ListManager.getItemCount("dutymana") == 0 && countryPhase == 0) {
                countryPhase = 1;
                confirmed = 0;
            } else if (listAction == ListManager.getItemCount("dutymana") && countryPhase == 0) {
                countryPhase = 1;
                ScriptSystem.resetCounters();
                confirmed = 0;
            } else if (listAction <= -100) {
                countryPhase = 0;
                ScriptSystem.resetCounters();
                confirmed = 0;
            } else {
                if (listAction >= 10000) {
                    countryPhase = 0;
                    confirmed = 1;
                }
            }

            // The press delay is checked again because list input may have started it. Button
            // input is then handled only when no delay is running.
            if ((tipState = TipDialog.getPressDelayState()) == 0) {
                if (ItemGroups.getSelectedIndex("dutymana") == 0
                        && (ScriptSystem.hasState(1) || ScriptSystem.hasFlag(1))) {
                    countryPhase = 0;
                    ScriptSystem.resetCounters();
                }

                if (ScriptSystem.hasState(262144)) {
                    countryPhase = 1;
                    TipDialog.startPressDelay();
                    ItemGroups.setSelectedIndex("dutymana",
                            ItemGroups.getFreeItemSlot("dutymana") - 1);
                    ScriptSystem.resetCounters();
                }

                String selection;
                if ((selection =
                        ItemGroups.moveSelection("dutymana", countryPhase == 1 ? 3 : 2)).endsWith("2")) {
                    confirmed = 1;
                } else {
                    if (selection.endsWith("1")) {
                        countryPhase = 1;
                        ScriptSystem.resetCounters();
                    }
                }
            }
        }

        // A row confirm needs the king duty (text 330). showPointPop gets 0 when the duty has no
        // holder and 1 when it does. The popup then runs in tabIndex2 state 3. Confirming the
        // return button returns 0.
        if (tipState == 2 || confirmed != 0) {
            if (countryPhase == 0) {
                if (ScriptState.lookupText(Role.getCountryDuty()).equals(TextLoader.getText(330, "di_国王",
                        (String[][]) null))) {
                    String holder = dutyHolders[countryPageMode][ListManager.getCursor("dutymana")];
                    tabIndex2 = 3;
                    if (holder == null) {
                        CountryScreen.showPointPop(0);
                    } else {
                        CountryScreen.showPointPop(1);
                    }
                } else {
                    TipDialog.showTip(TextLoader.getText(427, "di_提示国王任命",
                            (String[][]) null));
                    return -1;
                }
            } else if (countryPhase == 1) {
                ScriptSystem.resetCounters();
                return result;
            }
        }

        return -1;
    }

    public static void refreshServerTime() {
        event13_sessionId = ScriptState.getSessionId();
    }



    /**
     * Kind 0 uses six commands and kind 1 only a return button. Only these two kinds supply a
     * command array for the removal loop below.
     */
    public static void initArmyPage(byte kind) {
        ArmyPanel.armyKind = kind;
        int tabHeight;
        String[] commands;
        if (ArmyPanel.armyKind == 0) {
            commands = new String[]{"armymember", "up", "page", "down", "armymember_return",
                    "addmemebercont"};
        } else {
            commands = null;
            if (ArmyPanel.armyKind == 1) {
                commands = new String[]{"armyfu_return"};
            }
        }

        tabHeight = ScriptResourceApi.getImageHeight(1876, 0);
        // The member area starts below the tab image (image 1876) and stays 15 pixels narrower
        // than the panel.
        armyRect = new short[]{(short) (TipDialog.panelX + 5),
                (short) (TipDialog.closeButtonY + tabHeight + 5),
                (short) (TipDialog.panelWidth - 15),
                (short) (TipDialog.bottomY - tabHeight - 10)};
        String[] tabNames = new String[]{"声望", "战功"};
        TabBar.removeTab("armymember");
        TabBar.addTab("armymember", new short[]{(short) TipDialog.panelX,
                (short) TipDialog.closeButtonY, (short) TipDialog.panelWidth,
                (short) TipDialog.bottomY});

        int index;
        for (index = 0; index < tabNames.length; ++index) {
            TabBar.addItem("armymember", DEPUTY_BUTTONS[index], (String) null);
        }

        ItemGroups.removeGroup("armymember", false);

        for (index = 0; index < commands.length; ++index) {
            CommandBuffer.remove(commands[index]);
        }

        if (ArmyPanel.armyKind == 0) {
            CommandBuffer.addCommandWithText(commands[0], 8, 2678,
                    2678, "", tabBar_width2);
            CommandBuffer.addCommandWithText(commands[1], 8, 2612,
                    2612, "", tabNCont_btnWidth);
            CommandBuffer.addCommandWithText(commands[2], 8, -1,
                    -1, "0/0", tabNCont_btnWidth);
            CommandBuffer.addCommandWithText(commands[3], 8, 2617,
                    2617, "", tabNCont_btnWidth);
            CommandBuffer.addCommandWithText(commands[4], 8, 2547,
                    2547, "", tabNCont_btnWidth);
            CommandBuffer.addCommandWithText(commands[5], 8, 3140,
                    3140, "提升成员上限", tabBar_width2 + 30);
            if (ItemGroups.addGroup("armymember") == 0) {
                int left = TipDialog.panelX + 5;
                int bottom = TipDialog.closeButtonY + TipDialog.bottomY - 5 - tabBar_itemWidth2;
                // wideGap spaces the two wide top-row buttons, the second 30 pixels wider. For
                // example, panelWidth 470 and tabBar_width2 80 give (470-160-30)/3 = 93.
                int wideGap = (TipDialog.panelWidth - tabBar_width2 * 2 - 30) / 3;
                // gap spaces the four bottom buttons. For example, panelWidth 470 and
                // tabNCont_btnWidth 60 give (460-240)/3 = 73.
                int gap = (TipDialog.panelWidth - 10 - tabNCont_btnWidth * 4) / 3;
                ItemGroups.addPositionedItem("armymember", commands[5],
                        TipDialog.panelX + wideGap,
                        bottom - tabBar_itemWidth2 - 5);
                ItemGroups.addPositionedItem("armymember", commands[0],
                        TipDialog.panelX + tabBar_width2 + 30 + wideGap * 2,
                        bottom - tabBar_itemWidth2 - 5);
                ItemGroups.addPositionedItem("armymember", commands[1], left, bottom);
                ItemGroups.addPositionedItem("armymember", commands[2], left + tabNCont_btnWidth + gap,
                        bottom);
                ItemGroups.addPositionedItem("armymember", commands[3],
                        left + (tabNCont_btnWidth + gap) * 2, bottom);
                ItemGroups.addPositionedItem("armymember", commands[4],
                        left + (tabNCont_btnWidth + gap) * 3, bottom);
            }
        } else if (ArmyPanel.armyKind == 1) {
            CommandBuffer.addCommandWithText(commands[0], 8, 2547,
                    2547, "", tabNCont_btnWidth);
            if (ItemGroups.addGroup("armymember") == 0) {
                int left = TipDialog.panelX + 5;
                int bottom = TipDialog.closeButtonY + TipDialog.bottomY - 5 - tabBar_itemWidth2;
                int wideGap = (TipDialog.panelWidth - tabBar_width2 * 2 - 30) / 3;
                int gap = (TipDialog.panelWidth - 10 - tabNCont_btnWidth * 4) / 3;
                // Kind 1 puts its single return button in the fourth bottom slot, where kind 0 has
                // its return button.
                ItemGroups.addPositionedItem("armymember", commands[0],
                        left + (tabNCont_btnWidth + gap) * 3, bottom);
            }
        }

        ListManager.removeList("armymember");
        // The list stops two button rows above the bottom of armyRect, leaving room for both rows
        // of buttons.
        ListManager.addList("armymember",
                new short[]{armyRect[0], armyRect[1],
                        armyRect[2],
                        (short) (armyRect[3] - 10 - tabBar_itemWidth2 * 2)});
        // Resets the member page: no side shown yet, focus on its buttons, neither side loaded, so
        // each opening asks for its members anew.
        CountryPage.armySide = (byte) -1;
        CountryPage.adjustKind = 1;
        CountryScreen.adjustDirty = false;
        CountryScreen.adjustVisible = false;
    }

    public static void initRequiPanel(int index) {
        // countryIndex picks the data row of requiArmyData, and the list cursor restarts at 0.
        countryIndex = (byte) index;
        String[] commands = new String[]{"requiArmy_illu", "requiArmy_return"};
        ItemGroups.removeGroup("requiArmy", true);
        CommandBuffer.addCommandWithText(commands[0], 8, 2914,
                2914, "征调说明", tabBar_width2);
        CommandBuffer.addCommandWithText(commands[1], 8, 2547,
                2547, "", tabNCont_btnWidth);
        if (ItemGroups.addGroup("requiArmy") == 0) {
            int buttonY = TipDialog.panelY + TipDialog.panelHeight - 5 - tabBar_itemWidth2;
            ItemGroups.addPositionedItem("requiArmy", commands[0], TipDialog.panelX + 5, buttonY);
            ItemGroups.addPositionedItem("requiArmy", commands[1],
                    TipDialog.panelX + TipDialog.panelWidth - 5 - tabNCont_btnWidth, buttonY);
        }

        ListManager.removeList("requiArmy");
        // Rows of height 25 are appended only when the list is new and data exists for
        // countryIndex. Otherwise the list stays empty until data arrives.
        if (ListManager.addList("requiArmy",
                new short[]{(short) (TipDialog.panelX + 5),
                        (short) (TipDialog.closeButtonY + 10 + tabCont_scrollH),
                        (short) (tabBar_borderSize - 5),
                        (short) (TipDialog.bottomY - 25 - tabBar_itemWidth2 - tabCont_scrollH)}) == 0
                && requiArmyData != null && requiArmyData[countryIndex] != null) {
            for (int row = 0; row < requiArmyData[countryIndex].length; ++row) {
                ListManager.appendItem("requiArmy", 25);
            }
        }

        mar_listCursor = 0;
    }



    /**
     * Packet 5124 carries the session id, the list type byte and the page as a short.
     */
    static void sendReqCityList(int type, int page) {
        DataStore.openOutput("reqCityList");
        DataStore.writeLong("reqCityList", ScriptState.getSessionId());
        DataStore.writeByte("reqCityList", (byte) type);
        DataStore.writeShort("reqCityList", (short) page);
        byte[] data = DataStore.getOutputBytes("reqCityList");
        DataStore.closeOutput("reqCityList");
        PacketBuffer.addPacket((short) 5124, data);
    }

    /**
     * Packet 5197 sends the type byte, then flag 1 with a name, or flag 0 with the role id, then
     * the page. The name wins when both are given.
     */
    static void sendCreateRoleList(int type, long roleId, String roleName, int page) {
        DataStore.openOutput("reqCountryCreateRoleList");
        DataStore.writeByte("reqCountryCreateRoleList", (byte) type);
        if (roleName != null) {
            DataStore.writeByte("reqCountryCreateRoleList", (byte) 1);
            DataStore.writeUTF("reqCountryCreateRoleList", roleName);
        } else {
            DataStore.writeByte("reqCountryCreateRoleList", (byte) 0);
            DataStore.writeLong("reqCountryCreateRoleList", roleId);
        }

        DataStore.writeShort("reqCountryCreateRoleList", (short) page);
        byte[] data = DataStore.getOutputBytes("reqCountryCreateRoleList");
        DataStore.closeOutput("reqCountryCreateRoleList");
        PacketBuffer.addPacket((short) 5197, data);
    }



    /**
     * The two-slot arrays are allocated on first use only. Each call replaces the page number, the
     * page total and every row array of the chosen slot.
     */
    static void readCityData(int listIndex, String stream) {
        if (listPaging == null) {
            int[] dimensions = new int[]{2, 2};
            listPaging = (short[][]) Array.newInstance(Short.TYPE, dimensions);
            AllyPanel.allyNames = new String[2][];
            listIds = new long[2][];
            listDetails = new String[2][];
            listNotes = new String[2][];
            listFlags = new byte[2][];
            listLevels = new short[2][];
        }

        listPaging[listIndex][0] = DataStore.readShort(stream);
        listPaging[listIndex][1] = DataStore.readShort(stream);
        byte count = DataStore.readByte(stream);
        AllyPanel.allyNames[listIndex] = new String[count];
        listIds[listIndex] = new long[count];
        listDetails[listIndex] = new String[count];
        listNotes[listIndex] = new String[count];
        listLevels[listIndex] = new short[count];
        listFlags[listIndex] = new byte[count];

        for (int row = 0; row < count; ++row) {
            byte rowState = DataStore.readByte(stream);
            // Row state 0 carries id, name, detail, note, flag and level. Any other state is a
            // blank row with id -1 and empty texts, so drawers never meet null strings.
            if (rowState == 0) {
                long id = DataStore.readLong(stream);
                listIds[listIndex][row] = id;
                String text = DataStore.readUTF(stream);
                AllyPanel.allyNames[listIndex][row] = text;
                text = DataStore.readUTF(stream);
                listDetails[listIndex][row] = text;
                text = DataStore.readUTF(stream);
                listNotes[listIndex][row] = text;
                byte flag = DataStore.readByte(stream);
                listFlags[listIndex][row] = flag;
                short level = DataStore.readShort(stream);
                listLevels[listIndex][row] = level;
            } else {
                listIds[listIndex][row] = -1L;
                AllyPanel.allyNames[listIndex][row] = "";
                listDetails[listIndex][row] = "";
                listNotes[listIndex][row] = "";
                listFlags[listIndex][row] = 0;
                listLevels[listIndex][row] = 0;
            }
        }

        // Only slot 0 (the allies) rebuilds its country list view; slot 1 data is stored without
        // refreshing any list.
        if (listIndex == 0) {
            ArmyPanel.initAllyPanel();
        }

    }

    /**
     * Clamps to the minimum first and the maximum second, so when min exceeds max the result is
     * max. For example, min 10, max 100 and value 150 give 100.
     */
    public static void setValue(long value) {
        smv_value = value;
        if (smv_value < smv_min) {
            smv_value = smv_min;
        }

        if (smv_value > smv_max) {
            smv_value = smv_max;
        }

    }

    /**
     * Packet 5186 sends flag 1 with a name, or flag 0 with the role id.
     */
    static void sendCreateCountry(long roleId, String roleName) {
        DataStore.openOutput("reqCreateCountry");
        if (roleName != null) {
            DataStore.writeByte("reqCreateCountry", (byte) 1);
            DataStore.writeUTF("reqCreateCountry", roleName);
        } else {
            DataStore.writeByte("reqCreateCountry", (byte) 0);
            DataStore.writeLong("reqCreateCountry", roleId);
        }

        byte[] data = DataStore.getOutputBytes("reqCreateCountry");
        DataStore.closeOutput("reqCreateCountry");
        PacketBuffer.addPacket((short) 5186, data);
    }

    /**
     * Packet 4106 sends flag 0 with the id when no name is given, else flag 1 with the name,
     * followed by the info type byte.
     */
    public static void sendCountryInfo(long countryId, String countryName, int infoType) {
        DataStore.openOutput("reqCountryInfo");
        if (countryName == null) {
            DataStore.writeByte("reqCountryInfo", (byte) 0);
            DataStore.writeLong("reqCountryInfo", countryId);
        } else {
            DataStore.writeByte("reqCountryInfo", (byte) 1);
            DataStore.writeUTF("reqCountryInfo", countryName);
        }

        DataStore.writeByte("reqCountryInfo", (byte) infoType);
        byte[] data = DataStore.getOutputBytes("reqCountryInfo");
        DataStore.closeOutput("reqCountryInfo");
        PacketBuffer.addPacket((short) 4106, data);
    }

    public static void setLastTip(String tip) {
        gm_lastItem = tip;
    }

    static void drawTabArmy() {
        // Draws the scroll bar, then every visible row as a plain panel, with a highlight on the
        // cursor row only while the list has focus (phase 1, pressCount 0).
        ListManager.drawList("tabarmy",
                tabBar_rect2[0] + tabBar_rect2[2] - 5, ListManager.getStats("tabarmy")[1],
                ListManager.getStats("tabarmy")[3]);
        short left = ListManager.getStats("tabarmy")[0];
        short top = ListManager.getStats("tabarmy")[1];
        int itemHeight = tab1C_itemHeight;
        short width = ListManager.getStats("tabarmy")[2];
        short scrollY = ListManager.getStats("tabarmy")[4];
        if (ListManager.getItemCount("") <= 0) {
            TipDialog.drawPanel(5, left, top, width,
                    tabBar_rect2[3] - TipDialog.getFrameWidth(12));
            TipDialog.drawTextOutlined(TextLoader.getText(68, "di_提示未开放",
                    (String[][]) null), left + 5, top + 10, 8321219, 0, 0);
        } else {
            int[] clip = ScriptGraphics.getClip();
            ScriptGraphics.setClip(tabBar_rect2[0], ListManager.getStats("tabarmy")[1] - 3,
                    tabBar_rect2[2],
                    ListManager.getStats("tabarmy")[3]);

            for (int row = 0; row < ListManager.getItemCount("tabarmy"); ++row) {
                int offset = ListManager.itemOffset("tabarmy", row);
                if (offset - scrollY <= ListManager.getStats("tabarmy")[3]
                        && offset - scrollY + itemHeight > 0) {
                    TipDialog.drawPanel(5, left, top + offset - scrollY, width, itemHeight);
                    boolean selected = CountryScreen.phase == 1 && ArmyPanel.pressCount == 0
                            && ListManager.getCursor("tabarmy") == row;
                    if (selected) {
                        TipDialog.drawPanel(3, left - 2, offset + top - scrollY - 3, width + 4, itemHeight + 4);
                    }
                }
            }

            ScriptGraphics.setClip(clip[0], clip[1], clip[2], clip[3]);
        }
    }

    static void resetTabArmy() {
        // Row height is one text line plus 6. Entry 3 of the array from getStats is assigned
        // directly to shorten the visible height by a frame width.
        tab1C_itemHeight = tabCont_scrollH + 6;
        ListManager.clearItems("tabarmy");
        ListManager.getStats("tabarmy")[3] =
                (short) (tabBar_rect2[3] - TipDialog.getFrameWidth(12));
        ListManager.setCursor("tabarmy", 0);
        ArmyPanel.pressCount = 0;
    }

    /**
     * A tap in CountryPage.battleRect moves focus to the battle button (pressCount 1). With the
     * button focused, state 2 returns 2. On an empty list in phase 1, state 1 returns 0. The list
     * returns its count when the cursor leaves the end, which moves focus to the button, and -1 to
     * close.
     */
    static int updateTabArmy() {
        int listMode = 3;
        int action = -1;
        if (ScriptSystem.applyFlagsInverted(1, CountryPage.battleRect[0], CountryPage.battleRect[1], CountryPage.battleRect[2], CountryPage.battleRect[3])) {
            ArmyPanel.pressCount = 1;
            CountryScreen.phase = 1;
            ScriptSystem.resetCounters();
        } else {
            if (ArmyPanel.pressCount != 0) {
                if (ScriptSystem.hasState(1)) {
                    if (ArmyPanel.pressCount > 0) {
                        --ArmyPanel.pressCount;
                    }
                    ScriptSystem.updateCounters();
                } else if (ScriptSystem.hasState(2)) {
                    ScriptSystem.updateCounters();
                    return 2;
                } else if (ScriptSystem.hasState(65536)) {
                    ScriptSystem.resetCounters();
                    onArmyAnimEnd();
                }
            }

            if (ListManager.getItemCount("tabarmy") == 0 && ArmyPanel.pressCount == 0
                    && CountryScreen.phase == 1) {
                if (ScriptSystem.hasState(1)) {
                    return 0;
                }
                if (ScriptSystem.hasState(2)) {
                    ArmyPanel.pressCount = 1;
                }
            } else {
                if (CountryScreen.phase != 1 || ArmyPanel.pressCount != 0) {
                    listMode = 2;
                }

                action = ListManager.updateInput("tabarmy", listMode);
                if (action >= 10000) {
                    CountryScreen.phase = 1;
                    ArmyPanel.pressCount = 0;
                    onArmyAnimEnd();
                } else if (action <= -100) {
                    CountryScreen.phase = 1;
                    ArmyPanel.pressCount = 0;
                    int itemOffset = -action - 100;
                } else if (action == ListManager.getItemCount("tabarmy")
                        && CountryScreen.phase == 1 && ListManager.getItemCount("tabarmy") != 0) {
                    ArmyPanel.pressCount = 1;
                } else if (action == -1) {
                    return 0;
                }
            }
        }

        return -1;
    }

    static void onArmyAnimEnd() {
    }

    /**
     * Same row drawing as drawTabArmy, plus the battle button frame, which is highlighted while
     * pressCount is 1 in phase 1.
     */
    static void drawTabArmyBadge() {
        ListManager.drawList("tabarmy",
                tabBar_rect2[0] + tabBar_rect2[2] - 5, ListManager.getStats("tabarmy")[1],
                ListManager.getStats("tabarmy")[3]);
        short left = ListManager.getStats("tabarmy")[0];
        short top = ListManager.getStats("tabarmy")[1];
        int itemHeight = tab1C_itemHeight;
        short width = ListManager.getStats("tabarmy")[2];
        short scrollY;
        if (ListManager.getItemCount("") <= 0) {
            TipDialog.drawPanel(5, left, top, width,
                    tabBar_rect2[3] - TipDialog.getFrameWidth(12));
            TipDialog.drawTextOutlined(TextLoader.getText(68, "di_提示未开放",
                    (String[][]) null), left + 5, top + 10, 8321219, 0, 0);
        } else {
            int[] clip = ScriptGraphics.getClip();
            ScriptGraphics.setClip(tabBar_rect2[0], ListManager.getStats("tabarmy")[1] - 3,
                    tabBar_rect2[2],
                    ListManager.getStats("tabarmy")[3]);
            scrollY = ListManager.getStats("tabarmy")[4];

            for (int row = 0; row < ListManager.getItemCount("tabarmy"); ++row) {
                int offset = ListManager.itemOffset("tabarmy", row);
                if (offset - scrollY <= ListManager.getStats("tabarmy")[3]
                        && offset - scrollY + itemHeight > 0) {
                    TipDialog.drawPanel(5, left, top + offset - scrollY, width, itemHeight);
                    boolean selected = CountryScreen.phase == 1 && ArmyPanel.pressCount == 0
                            && ListManager.getCursor("tabarmy") == row;
                    if (selected) {
                        TipDialog.drawPanel(3, left - 2, offset + top - scrollY - 3, width + 4, itemHeight + 4);
                    }
                }
            }

            ScriptGraphics.setClip(clip[0], clip[1], clip[2], clip[3]);
        }

        TipDialog.drawCenteredFrame(CountryPage.battleRect[0], CountryPage.battleRect[1],
                8, CountryPage.battleRect[2], 2679, CountryScreen.phase == 1 && ArmyPanel.pressCount == 1);
    }

    public static void openCountryPanel() {
        // each button its own command (under the emptied key all four drew one), the page's up and down as drawCountryPanel reads them
        String[] labels = {"changecountry_found", "changecountry_up", "changecountry_down", "changecountry_return"};
        int imageHeight = ScriptResourceApi.getImageHeight(1876, 0);
        // the list's area under the tab image, as the manage page lays out its own (initManageLayout)
        CountryScreen.panelBounds = new short[] {(short)(TipDialog.panelX + 5), (short)(TipDialog.closeButtonY + imageHeight + 5), (short)(TipDialog.panelWidth - 15), (short)(TipDialog.bottomY - imageHeight - 10)};
        // The two tab entries are null rows, added with an empty label.
        short[][] rows = new short[2][]; // its two lists' tabs (tabIndex 0 and 1), without the pictures the first commit leaves out
        TabBar.removeTab("changecountry");
        TabBar.addTab("changecountry", new short[] {(short)TipDialog.panelX, (short)TipDialog.closeButtonY, (short)TipDialog.panelWidth, (short)TipDialog.bottomY});
        for(int row = 0; row < rows.length; ++row) {
            TabBar.addItem("changecountry", rows[row], "");
        }

        ItemGroups.removeGroup("changecountry", true);
        CommandBuffer.addCommandWithText(labels[0], 8, 3114, 3114, "", CountryPanel.buttonWidth * 4 / 3);
        CommandBuffer.addCommandWithText(labels[1], 8, 2612, 2612, "", CountryPanel.buttonWidth);
        CommandBuffer.addCommandWithText(labels[2], 8, 2617, 2617, "", CountryPanel.buttonWidth);
        CommandBuffer.addCommandWithText(labels[3], 8, 2547, 2547, "", CountryPanel.buttonWidth);
        if(ItemGroups.addGroup("changecountry") == 0) {
            int gap = (TipDialog.panelWidth - CountryPanel.buttonWidth * 4 - 10) / 3;
            ItemGroups.addPositionedItem("changecountry", labels[0], TipDialog.panelX + 5, TipDialog.panelY + TipDialog.panelHeight - 10 - CountryPanel.lineHeight * 2);
            ItemGroups.addPositionedItem("changecountry", labels[1], TipDialog.panelX + 5, TipDialog.panelY + TipDialog.panelHeight - 5 - CountryPanel.lineHeight);
            ItemGroups.addPositionedItem("changecountry", labels[2], TipDialog.panelX + 5 + gap + CountryPanel.buttonWidth, TipDialog.panelY + TipDialog.panelHeight - 5 - CountryPanel.lineHeight);
            ItemGroups.addPositionedItem("changecountry", labels[3], TipDialog.panelX + TipDialog.panelWidth - 5 - CountryPanel.buttonWidth, TipDialog.panelY + TipDialog.panelHeight - 5 - CountryPanel.lineHeight);
        }

        ListManager.removeList("changecountry");
        // The list leaves room below it for two button rows.
        ListManager.addList("changecountry", new short[] {(short)(TipDialog.panelX + 5), CountryScreen.panelBounds[1], (short)(CountryScreen.panelBounds[2] - 5), (short)(CountryScreen.panelBounds[3] - 10 - CountryPanel.lineHeight * 2)});
        CountryPanel.selectionMode = 0;
        CountryPanel.cellWidth = 0;
        CountryPanel.cellHeight2 = 0;
        // Page 0 of 0 is shown until the first reply fills cellWidth and cellHeight2.
        CountryPanel.tabIndex = -1;
    }

    public static void refreshCountryList() {
        int index = 0;
        int cursor = ListManager.getCursor("changecountry");
        ListManager.removeList("changecountry");
        // Rows are 60 pixels high, one per name in slot 1. A cursor strictly inside the new list
        // is kept. A cursor at or past the last row is moved to the last row. A cursor of 0 or
        // less is left at the new list's default.
        ListManager.addList("changecountry", new short[] {(short)(TipDialog.panelX + 5), CountryScreen.panelBounds[1], (short)(CountryScreen.panelBounds[2] - 5), (short)(CountryScreen.panelBounds[3] - 10 - CountryPanel.lineHeight * 2)});
        if(AllyPanel.allyNames != null && AllyPanel.allyNames[1] != null) {
            for(; index < AllyPanel.allyNames[1].length; ++index) {
                ListManager.appendItem("changecountry", 60);
            }

            if(cursor <= 0 || cursor >= ListManager.getItemCount("changecountry") - 1) {
                if(cursor >= ListManager.getItemCount("changecountry") - 1) {
                    ListManager.setCursor("changecountry", ListManager.getItemCount("changecountry") - 1);
                }
            }
            else {
                ListManager.setCursor("changecountry", cursor);
            }
        }
    }

    /**
     * Clears the page numbers and the country arrays and removes the tab, list and group, so
     * openCountryPanel must run before the page is used again.
     */
    public static void resetCountryState() {
        CountryPanel.cellWidth = 0;
        CountryPanel.cellHeight2 = 0;
        CountryPanel.countryNames = null;
        CountryPanel.countryCodes = null;
        CountryPanel.countryValues = null;
        TabBar.removeTab("changecountry");
        ListManager.removeList("changecountry");
        ItemGroups.removeGroup("changecountry", true);
    }

    public static int updateCountryPanel() {
        int result = 0;
        int tipState = TipDialog.getPressDelayState();
        int confirmed;
        if(tipState == 0) {
            // A tab change skips all other input for this frame. If no request is pending for the
            // new tab, its list is emptied and page 1 is requested: type 0 for tab 0, type 2 for
            // tab 1.
            byte previousTab = CountryPanel.tabIndex;
            TabBar.handleInput("changecountry", 3);
            CountryPanel.tabIndex = (byte)TabBar.getSelectedIndex("changecountry");
            if(previousTab == CountryPanel.tabIndex) {
                // State 262144 jumps focus to the last button (return) and ends the frame.
                if(ScriptSystem.hasState(0x00040000)) {
                    CountryPanel.selectionMode = 1;
                    TipDialog.startPressDelay();
                    ItemGroups.setSelectedIndex("changecountry", ItemGroups.getFreeItemSlot("changecountry") - 1);
                    ScriptSystem.resetCounters();
                    return -1;
                }

                // Moving up from the first button (state 1 or flag 1) returns focus to the list.
                if(CountryPanel.selectionMode == 1 && ItemGroups.getSelectedIndex("changecountry") == 0
                        && (ScriptSystem.hasState(1) || ScriptSystem.hasFlag(1))) {
                    CountryPanel.selectionMode = 0;
                    ScriptSystem.resetCounters();
                }

                String command = ItemGroups.moveSelection("changecountry", CountryPanel.selectionMode == 1 ? 3 : 2);
                if(command.endsWith("2")) {
                    ScriptSystem.resetCounters();
                    confirmed = 1;
                }
                else {
                    if(command.endsWith("1")) {
                        CountryPanel.selectionMode = 1;
                        return -1;
                    }

                    confirmed = 0;
                }

                if(ListManager.getItemCount("changecountry") <= 0) {
                    CountryPanel.selectionMode = 1;
                }
                else {
                    // List input uses active mode 3 only while the list has focus. Its item count
                    // means the cursor left the bottom, -100 or less a touch, and 10000 or more an
                    // activated row.
                    int input = ListManager.updateInput("changecountry", CountryPanel.selectionMode == 0 ? 3 : 2);
                    if(input == ListManager.getItemCount("changecountry") && CountryPanel.selectionMode == 0) {
                        CountryPanel.selectionMode = 1;
                    }
                    else if(input <= -100) {
                        CountryPanel.selectionMode = 0;
                    }
                    else if(input >= 10000) {
                        CountryPanel.selectionMode = 0;
                        confirmed = 1;
                    }
                }
            }
            else if(CountryPanel.tabIndex == 0 && !CountryPage.firstPending) {
                ListManager.clearItems("changecountry");
                CountryPage.firstPending = true;
                CountryPage.setShopFilter(1);
                CountryScreen.sendNormalCountryRequest(1, 0);
                confirmed = 0;
            }
            else {
                if(CountryPanel.tabIndex == 1 && !CountryPanel.secondPending) {
                    ListManager.clearItems("changecountry");
                    CountryPanel.secondPending = true;
                    CountryPage.setShopFilter(1);
                    CountryScreen.sendNormalCountryRequest(1, 2);
                }

                confirmed = 0;
            }
        }
        else {
            confirmed = 0;
        }

        // Confirming a row on tab 0 requests country info for its id in slot 1. On tab 1 it sends
        // a create request using the row's note text. Both show tip 1905 while waiting.
        if(tipState == 2 || confirmed != 0) {
            if(CountryPanel.selectionMode == 0) {
                int cursor = ListManager.getCursor("changecountry");
                if(CountryPanel.tabIndex == 0) {
                    CountryPage.setTabIndex(1);
                    CountryPanel.sendCountryInfo(CountryPanel.listIds[1][cursor], null, 1);
                    TipDialog.showTip(TextLoader.getText(1905, "", (String[][])null));
                }
                else if(CountryPanel.tabIndex == 1) {
                    CountryPanel.sendCreateCountry(-1L, CountryPanel.listNotes[1][cursor]);
                    TipDialog.showTip(TextLoader.getText(1905, "", (String[][])null));
                }
            }
            else if(CountryPanel.selectionMode == 1) {
                byte button = ItemGroups.getSelectedIndex("changecountry");
                if(button == 0) {
                    CountryPanel.checkCountryDuty();
                }
                else if(button == 1) {
                    // previous page
                    if(CountryPanel.cellWidth > 1) {
                        if(CountryPanel.tabIndex == 0) {
                            ListManager.clearItems("changecountry");
                            CountryPage.firstPending = true;
                            CountryPage.setShopFilter(1);
                            CountryScreen.sendNormalCountryRequest(CountryPanel.cellWidth - 1, 0);
                        }
                        else {
                            ListManager.clearItems("changecountry");
                            CountryPanel.secondPending = true;
                            CountryPage.setShopFilter(1);
                            CountryScreen.sendNormalCountryRequest(CountryPanel.cellWidth - 1, 2);
                        }
                    }
                }
                else if(button == 2) {
                    // next page
                    if(CountryPanel.cellWidth < CountryPanel.cellHeight2) {
                        if(CountryPanel.tabIndex == 0) {
                            ListManager.clearItems("changecountry");
                            CountryPage.firstPending = true;
                            CountryPage.setShopFilter(1);
                            CountryScreen.sendNormalCountryRequest(CountryPanel.cellWidth + 1, 0);
                        }
                        else {
                            ListManager.clearItems("changecountry");
                            CountryPanel.secondPending = true;
                            CountryPage.setShopFilter(1);
                            CountryScreen.sendNormalCountryRequest(CountryPanel.cellWidth + 1, 2);
                        }
                    }
                }
                else if(button == 3) {
                    CountryPanel.resetCountryState();
                    return result;
                }
            }
        }

        // While the active tab's request is pending, a glass layer is shown over the screen.
        if(CountryPage.firstPending && CountryPanel.tabIndex == 0 || CountryPanel.secondPending && CountryPanel.tabIndex == 1) {
            TipDialog.enableGlass();
        }

        return -1;
    }

    public static void drawCountryPanel() {
        TipDialog.drawPanel(6, TipDialog.panelX + 1, TipDialog.panelY, TipDialog.panelWidth - 2, 50);
        TipDialog.drawCenteredFrame(TipDialog.panelX, TipDialog.panelY, 9, TipDialog.panelWidth, 2872, false);
        TabBar.render("changecountry");
        ItemGroups.drawGroup("changecountry", CountryPanel.selectionMode == 1, false);
        // The "current/total" page counter sits one column right of the down button, using the
        // same gap as the buttons.
        int pageX = ItemGroups.getItemX("changecountry", "changecountry_down") + (TipDialog.panelWidth - 10 - CountryPanel.buttonWidth * 4) / 3 + CountryPanel.buttonWidth;
        int pageY = ItemGroups.getItemY("changecountry", "changecountry_up");
        int currentWidth = TipDialog.drawNumber(1, CountryPanel.cellWidth, -1, pageX, pageY + 3, true);
        int separatorWidth = TipDialog.drawIcon(11, 1, pageX + currentWidth, pageY + 3);
        TipDialog.drawNumber(1, CountryPanel.cellHeight2, -1, pageX + currentWidth + separatorWidth, pageY + 3, true);
        short listX = ListManager.getStats("changecountry")[0];
        short listY = ListManager.getStats("changecountry")[1];
        short listWidth = ListManager.getStats("changecountry")[2];
        short listHeight = ListManager.getStats("changecountry")[3];
        if(ListManager.getItemCount("changecountry") <= 0) {
            TipDialog.drawPanel(5, listX, listY, listWidth, listHeight);
            // Text 497 is shown while the active tab's request is pending and 498 when the list is
            // really empty.
            TipDialog.drawTextOutlined(CountryPage.firstPending && CountryPanel.tabIndex == 0 || CountryPanel.secondPending && CountryPanel.tabIndex == 1 ? TextLoader.getText(497, "", (String[][])null) : TextLoader.getText(498, "", (String[][])null), listX + 5, listY + 10, 8321219, 0, 0);
        }
        else {
            TipDialog.drawCenteredText(listX - 2, listY + listHeight, 10, listWidth + 13, "", false);
            ListManager.drawList("changecountry", listX + listWidth + 5, listY, listHeight);
            // Row height is the content height divided by the row count, less 3, the same as in
            // drawCities.
            int rowHeight = ListManager.getStats("changecountry")[5] / ListManager.getItemCount("changecountry") - 3;
            short scrollOffset = ListManager.getStats("changecountry")[4];
            int[] clip = ScriptGraphics.getClip();
            ScriptGraphics.setClip(listX, listY - 3, listWidth, listHeight);
            for(int row = 0; row < ListManager.getItemCount("changecountry"); ++row) {
                int offset = ListManager.itemOffset("changecountry", row);
                if(offset + rowHeight - scrollOffset > 0 && offset - scrollOffset <= listHeight) {
                    boolean selected = ListManager.getCursor("changecountry") == row && CountryPanel.selectionMode == 0;
                    TipDialog.drawPanel(5, listX, listY + offset - scrollOffset, listWidth, rowHeight);
                    int rowY = offset + (listY - scrollOffset);
                    // The row's flag icon comes from BattleLauncher.getFlagId applied to the
                    // detail text; id 1360 is drawn with image 2126.
                    short countryId = BattleLauncher.getFlagId(CountryPanel.listDetails[1][row]);
                    if(countryId == 1360) {
                        countryId = 2126;
                    }

                    short icon = TipDialog.getArrowIcon(countryId, 0);
                    int iconWidth = ScriptResourceApi.getImageWidth(icon, 0);
                    ScriptResourceApi.drawImage(icon, listX + 5, (rowHeight - ScriptResourceApi.getImageHeight(icon, 0)) / 2 + rowY, 0);
                    TipDialog.drawTextAt(AllyPanel.allyNames[1][row] + "(" + CountryPanel.listDetails[1][row] + ")", listX + iconWidth + 10, rowY + 5, 0, 8321219);
                    // Tab 0 rows show the level from listLevels; tab 1 rows show the note text
                    // after label 499.
                    if(CountryPanel.tabIndex == 0) {
                        TipDialog.drawTextAt(TextLoader.getText(1891, "", (String[][])null) + ":" + CountryPanel.listLevels[1][row], iconWidth + listX + 10, rowHeight / 2 + rowY, 0, 3381657);
                    }
                    else {
                        TipDialog.drawTextAt(TextLoader.getText(499, "", (String[][])null) + CountryPanel.listNotes[1][row], iconWidth + listX + 10, rowHeight / 2 + rowY, 0, 3381657);
                    }

                    if(selected) {
                        rowY -= 3;
                        TipDialog.drawPanel(3, listX - 2, rowY, listWidth + 4, rowHeight + 6);
                    }
                }
            }

            ScriptGraphics.setClip(clip[0], clip[1], clip[2], clip[3]);
        }
    }

    /**
     * pendingFlag 0 runs the detail input. Action 1 asks confirm 500 when the balance is 0 or
     * less, or shows the balance (tip 501) and waits in state 2. State 2 needs getLastLoginTime of
     * at least 10 before going to 1. State 1 leads to 3, whose yes sends the choice and returns 1.
     * State 4 waits until CityMapPanel.checkAutoAction() gives 0.
     */
    public static int updateSessionState() {
        int result = 0;
        if(CountryPage.pendingFlag == 0) {
            int action = LoginScreen.handleCountryDetailInput();
            if(action == 0) {
                return result;
            }

            if(action == 1) {
                if(CountryUI.balance <= 0) {
                    CountryPage.pendingFlag = 1;
                    TipDialog.showTipWithType(TextLoader.getText(500, "", (String[][])null), 0);
                }
                else {
                    CountryPage.pendingFlag = 2;
                    TipDialog.showTipWithType(TextLoader.getText(501, "", new String[][] {{"", "" + CountryUI.balance}}), 0);
                }
            }
            else if(action == 2) {
                CityMapPanel.resetData(CountryPanel.countryId);
                CountryPage.pendingFlag = 4;
            }
        }
        else if(CountryPage.pendingFlag == 1) {
            int choice = TipDialog.processTip();
            if(choice == 0) {
                CountryPage.pendingFlag = 3;
                TipDialog.showTipWithType(TextLoader.getText(502, "", (String[][])null), 0);
            }
            else if(choice == 1) {
                CountryPage.pendingFlag = 0;
            }
        }
        else if(CountryPage.pendingFlag == 2) {
            int choice = TipDialog.processTip();
            if(choice == 0) {
                if(UserSession.getLastLoginTime() < 10L) {
                    CountryPage.pendingFlag = 0;
                    TipDialog.showTip(TextLoader.getText(215, "", (String[][])null));
                }
                else {
                    CountryPage.pendingFlag = 1;
                    TipDialog.showTipWithType(TextLoader.getText(500, "", (String[][])null), 0);
                }
            }
            else if(choice == 1) {
                CountryPage.pendingFlag = 0;
            }
        }
        else if(CountryPage.pendingFlag == 3) {
            int choice = TipDialog.processTip();
            if(choice == 0) {
                AllyPanel.sendChooseCountry(CountryPanel.countryId);
                TipDialog.showTip(TextLoader.getText(503, "", (String[][])null));
                CountryPage.pendingFlag = 0;
                return 1;
            }

            if(choice == 1) {
                CountryPage.pendingFlag = 0;
            }
        }
        else if(CountryPage.pendingFlag == 4 && CityMapPanel.checkAutoAction() == 0) {
            CountryPage.pendingFlag = 0;
            BattleScreen.fillRect(1714690, 80, 0, 0, BattleScreen.screenWidth, BattleScreen.screenHeight);
        }

        return -1;
    }

    /**
     * Draws whichever sub-state updateSessionState is in; states 1 to 3 are all tip dialogs.
     */
    public static void drawSessionState() {
        if(CountryPage.pendingFlag == 0) {
            LoginScreen.drawCountryDetailPanel();
        }
        else if(CountryPage.pendingFlag == 1) {
            TipDialog.paint();
        }
        else if(CountryPage.pendingFlag == 2) {
            TipDialog.paint();
        }
        else if(CountryPage.pendingFlag == 3) {
            TipDialog.paint();
        }
        else if(CountryPage.pendingFlag == 4) {
            CityMapPanel.updateForceView();
        }
    }

    /**
     * Checks run in order: a king is refused with tip 504. A role value sum for 112 of zero or
     * less shows tip 505. No city of kind 3 at level 1 shows tip 506. Only then does the register
     * form open in stage 2.
     */
    public static void checkCountryDuty() {
        if(ScriptState.lookupText(Role.getCountryDuty()).equals(TextLoader.getText(330, "", (String[][])null))) {
            TipDialog.showTip(TextLoader.getText(504, "", (String[][])null));
        }
        else if(RoleTable.sumRoleValues(112L) <= 0) {
            TipDialog.setTipVisible(true);
            TipDialog.showTipWithType(TextLoader.getText(505, "", (String[][])null), 1);
        }
        else if(CityTable.getIdsByKindAndLevel(3, 1).length <= 0) {
            TipDialog.showTip(TextLoader.getText(506, "", (String[][])null));
        }
        else {
            CountryPage.countryStage = 2;
            CountryPage.coinState = 0;
            CountryPanel.openRegisterPanel();
        }
    }

    /**
     * coinState 0 returns the register form's own result. Every other state returns -1, except
     * "no" in state 4, which returns 1. State 1 asks for confirmation twice, tracked by cityPick,
     * before sending the create request.
     */
    public static int updateSubState() {
        int result;
        if(CountryPage.coinState == 0) {
            result = CountryPage.registerNation();
        }
        else {
            if(CountryPage.coinState == 3) {
                int battleResult = BattleView.getState();
                if(battleResult == 0) {
                    CountryPage.coinState = 0;
                }
                else if(battleResult == 1) {
                    // A picked battle city becomes the capital: its id and its CityTable key are
                    // stored, and the form is shown again.
                    CountryPage.cityId = BattleView.getBattleId();
                    CountryPage.nationCapital = CityTable.getKey(CountryPage.cityId);
                    CountryPage.coinState = 0;
                }
            }
            else if(CountryPage.coinState == 1) {
                int choice = TipDialog.processTip();
                if(choice == 0) {
                    if(CountryPage.cityPick == 0) {
                        CountryPage.cityPick = 1;
                        TipDialog.showTipWithType(TextLoader.getText(507, "", (String[][])null), 0);
                    }
                    else if(CountryPage.cityPick == 1) {
                        CountryPage.coinState = 0;
                        CountryPage.cityPick = 0;
                        CountryUI.sendCreateCountry(CountryPage.cityId, CountryPage.nationName, CountryPage.nationFlag, CountryPage.nationCharter);
                        TipDialog.showTip(TextLoader.getText(508, "", (String[][])null));
                    }
                }
                else if(choice == 1) {
                    CountryPage.coinState = 0;
                }
            }
            else if(CountryPage.coinState == 4) {
                int choice = TipDialog.processTip();
                if(choice == 0) {
                    CountryPanel.sendCreateCountry(-1L, Role.getName());
                    TipDialog.showTip(TextLoader.getText(509, "", (String[][])null));
                }
                else if(choice == 1) {
                    return 1;
                }
            }

            result = -1;
        }

        return result;
    }

    /**
     * Must match updateSubState's coinState values; state 0 draws the form and 3 the selector.
     */
    public static void drawSubState() {
        if(CountryPage.coinState == 0) {
            CountryPage.drawRegister();
        }
        else if(CountryPage.coinState == 3) {
            BattleView.drawSelector();
        }
        else if(CountryPage.coinState == 1) {
            TipDialog.paint();
        }
        else if(CountryPage.coinState == 4) {
            TipDialog.paint();
        }
    }

    public static void openRegisterPanel() {
        String[] labels = {"", "", "", "", "", ""};
        CountryPage.panelWidth = TipDialog.panelWidth - 10;
        CountryScreen.panelHeight = TipDialog.bottomY - 15 - CountryPanel.lineHeight;
        CountryPage.rowHeight2 = (short)CountryPage.lineHeight2;
        // Row height is the largest of the text line, the input frame (frame width 11) and the
        // button row. For example, 18, 30 and 28 give 30.
        if(CountryPage.rowHeight2 < TipDialog.getFrameWidth(11)) {
            CountryPage.rowHeight2 = (short)TipDialog.getFrameWidth(11);
        }

        if(CountryPage.rowHeight2 < CountryPanel.lineHeight) {
            CountryPage.rowHeight2 = (short)CountryPanel.lineHeight;
        }

        // The scrolling description takes what is left below five rows plus 15 pixels of margins.
        CountryScreen.adjustPanelHeight = CountryScreen.panelHeight - 10 - CountryPage.rowHeight2 * 5 - 5;
        int frameWidth = TipDialog.getFrameWidth(11);
        int labelWidth = ScriptGraphics.getTextWidth(TextLoader.getText(510, "", (String[][])null));
        int fieldWidth = CountryPage.panelWidth - 10 - labelWidth;
        // The first two fields are shortened by a button width plus 5, and the button is placed
        // right after the short field on the third row.
        int shortFieldWidth = fieldWidth - CountryPanel.buttonWidth - 5;
        ItemGroups.removeGroup("regist", true);
        CommandBuffer.addCommandWithText(labels[0], 11, -1, -1, "", shortFieldWidth);
        CommandBuffer.addCommandWithText(labels[1], 11, -1, -1, "", shortFieldWidth);
        CommandBuffer.addCommandWithText(labels[2], 8, 3250, 3250, "", CountryPanel.buttonWidth);
        CommandBuffer.addCommandWithText(labels[3], 11, -1, -1, "", fieldWidth);
        CommandBuffer.addCommandWithText(labels[4], 8, 2895, 2895, "", CountryPanel.popupWidth);
        CommandBuffer.addCommandWithText(labels[5], 8, 2547, 2547, "", CountryPanel.buttonWidth);
        if(ItemGroups.addGroup("regist") == 0) {
            int fieldX = TipDialog.panelX + 10 + labelWidth;
            int top = TipDialog.closeButtonY + 10;
            int centerOffset = (CountryPage.rowHeight2 - frameWidth) / 2;
            ItemGroups.addPositionedItem("regist", labels[0], fieldX, top + centerOffset);
            ItemGroups.addPositionedItem("regist", labels[1], fieldX, CountryPage.rowHeight2 + top + centerOffset);
            ItemGroups.addPositionedItem("regist", labels[2], fieldX + shortFieldWidth, CountryPage.rowHeight2 * 2 + top);
            ItemGroups.addPositionedItem("regist", labels[3], fieldX, top + CountryPage.rowHeight2 * 3 + centerOffset);
            ItemGroups.addPositionedItem("regist", labels[4], TipDialog.panelX + 5, TipDialog.panelY + TipDialog.panelHeight - 5 - CountryPanel.lineHeight);
            ItemGroups.addPositionedItem("regist", labels[5], TipDialog.panelX + TipDialog.panelWidth - 5 - CountryPanel.buttonWidth, TipDialog.panelY + TipDialog.panelHeight - 5 - CountryPanel.lineHeight);
        }

        PanelManager.removePanel("regist");
        PanelManager.addPanel("regist", new short[] {(short)(TipDialog.panelX + 10), (short)(TipDialog.closeButtonY + 15 + CountryPage.rowHeight2 * 5), (short)CountryPage.panelWidth, (short)CountryScreen.adjustPanelHeight});
        int padding = CountryPage.lineHeight2 * 3;
        // The description's scroll range is text 511 wrapped at panelWidth-10 plus three text
        // lines of padding.
        int contentHeight = TipDialog.getTextHeight(TextLoader.getText(511, "", (String[][])null), CountryPage.panelWidth - 10) + padding;
        PanelManager.setRange("regist", CountryPage.panelWidth, contentHeight);
        CountryPage.panelMode = 0;
        // Opening the form clears every entered nation field and sets cityId to -1, meaning no
        // capital is picked yet.
        CountryPage.nationName = "";
        CountryPage.nationFlag = "";
        CountryPage.nationCapital = "";
        CountryPage.nationCharter = "";
        CountryPage.cityId = -1L;
    }
}
