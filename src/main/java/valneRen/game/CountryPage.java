package valneRen.game;

import scriptAPI.api.DataStore;
import scriptAPI.api.ScriptGraphics;
import scriptAPI.api.ScriptMath;
import scriptAPI.api.ScriptResourceApi;
import scriptAPI.api.ScriptSystem;
import scriptAPI.api.ScriptUtil;
import valneRen.SceneManager;
import valneRen.data.BuildingTable;
import valneRen.data.CityTable;
import valneRen.data.PageData2;
import valneRen.data.PageDataStore;
import valneRen.data.Role;
import valneRen.data.RoleTable;
import valneRen.data.ScriptState;
import valneRen.data.TextLoader;
import valneRen.game.channel.ShareChannel;
import valneRen.game.comUI.CommandBuffer;
import valneRen.game.comUI.ItemGroups;
import valneRen.game.comUI.ListManager;
import valneRen.game.comUI.PanelManager;
import valneRen.game.comUI.RollField;
import valneRen.game.comUI.TabBar;
import valneRen.net.PacketBuffer;
import scriptAPI.api.Platform2;
import valneRen.data.UserSession;

/**
 * 国家页面
 */
public class CountryPage {
    // 1 while the bottom buttons have focus, 0 while the list has it
    
    static byte armyPhase;
    // currently selected tab of the city panel
    
    static byte armyStep;
    /**
     * Height of the main content panel drawn by drawStorePanel, drawTechInfo and drawRegister;
     * this class reads it but does not assign it.
     */
    static int panelHeight;
    /**
     * Stage of the treasury flow that updateExchange and handleClick dispatch on: 0 store menu, 2
     * gold donate dialog, 4 coin and food donate dialog, 7 take/add panel, 9 apply panel, 13
     * amount entry, 17 member ranking picker, 22 gold confirmation tip, and 6 or 19 for a take/add
     * panel that returns to 17.
     */
    static byte donateStage;
    /**
     * Focus of the store menu: 0 while the scrolling "storeinfo" text panel takes input, 1 once
     * focus has moved to the buttons below it.
     */
    static byte storeMode;
    static String storeDescription;
    /**
     * Corps id taken from ScriptState.getTaskId() by onCityCreated; -1 means the player has none.
     * It is also the corp id written by every sendCorpMemberAdjust call in the member popups.
     */
    static long guildId;
    /**
     * panel width
     */
    
    static int panelWidth = TipDialog.panelWidth - 10;
    /**
     * Height of a style-8 frame, used as the height of the bottom button row when buttons are
     * placed and when lists are shortened to leave room for that row.
     */
    static int lineHeight = TipDialog.getFrameWidth(8);
    /**
     * Layout unit proportional to screen width, by integer division: a 480-pixel-wide screen gives
     * 10, a 240-pixel one gives 5.
     */
    static int scaleUnit = ActionDispatcher.screenWidth * 5 / 240;
    /**
     * Standard button width; with scaleUnit 10 it is 10 * 2 + 40 = 60 pixels.
     */
    static int buttonWidth = CountryPage.scaleUnit * 2 + 40;
    /**
     * Font line height, read once at class init; used as row spacing and as the basis for most
     * list row heights.
     */
    static int lineHeight2 = ScriptGraphics.getLineHeight();
    /**
     * Recruit setting index from the last join reply; loadJoinSettings passes it to
     * CountryScreen.showRecruitPanel. Starts at -1 until a reply arrives.
     */
    static int selectedIndex = -1;
    static int itemCount;
    static String inputName;
    static byte layoutState;
    static byte phase1;
    static final byte MODE_NONE = 0;
    static final byte MODE_ACTIVE = 2;
    /**
     * Set to 18 when a city row is activated in updateCityPage and city details are requested.
     */
    static byte actionCode;
    /**
     * Reset to 0 whenever a new city list page is requested, so a stale index from the previous
     * page is not kept.
     */
    static byte activeCityIndex;
    // per tab: [0] page count, [1] current page
    
    static String[][] armyTypeNames;
    /**
     * Parallel per-side arrays filled by loadCityData: the first index is the side byte (0 or 1)
     * from the packet, the second is the army entry, so entry i of side s is described by the same
     * [s][i] in each array and in ArmyPanel.armyGroups.
     */
    static String[][] armyTypeSuffixes;
    static short[][] armyCurrentCounts;
    static short[][] armyMaxCounts;
    static String[][] armyLeaderNames;
    static byte[][] armySexFlags;
    static byte[][] armyLevels;
    /**
     * Cleared by loadCorpData when the reply carries the player's own corps data.
     */
    static boolean corpInfoStale;
    /**
     * The savedX fields hold another corps' details from loadCorpData, filled only when the
     * reply's flag is false, in the reply's wire order: time, name, a short, text, two shorts, an
     * id, two shorts, two texts, two bytes.
     */
    static long savedTime;
    static String savedName;
    static int savedByte;
    static String savedText;
    static short savedShortA;
    static short savedShortB;
    static long savedLong;
    static short savedShortC;
    static short savedShortD;
    static String savedTextA;
    static String savedTextB;
    static byte savedByteA;
    static byte savedByteB;
    /**
     * Help texts loaded once at class init; applyAction joins them under their headings to build
     * the battle-merit and contribution info panels.
     */
    public static String battleGainNote = TextLoader.getText(450, "di_说明战功获取", (String[][]) null);
    static String infoLossTitle = TextLoader.getText(453, "di_说明贡献衰减", (String[][]) null);
	//弹出界面
	
    static String infoPanelStyle = "Infopanel_Common ";
    /**
     * Reset to -1 whenever selectCountryTab switches the country tab bar.
     */
    static int listSelection;
    static final byte STATE_APPLY = 2;
    static final byte SLOT_OFFSET_C = 14;
    static final byte SLOT_OFFSET_MIDDLE = 16;
    static final byte SLOT_OFFSET_D = 18;
    static final byte SLOT_OFFSET_E = 20;
    static byte pendingFlag;
    static final byte STATE_IDLE = 0;
    static final byte STATE_WAIT_REPLY = 4;
    static final byte STATE_SHOW_MEMBERS = 5;
    static String noticeText;
    static byte donateFocus;
    /**
     * Stage of the member management flow run by updateMemberFlow and drawn by drawMemberFlow: 0
     * manage tab, 2 recruit popup, 4 panel state, 6 walker step, 8 member list, 10 member ranking,
     * 12 role info view. Starts at 0.
     */
    static byte flowState = 0;
    /**
     * Set to 1 by openMemberPage once the member buttons and list exist.
     */
    public static byte memberPageOpen;
    static final byte STATE_ACCEPT = 1;
    static final byte PHASE_HOLD = 2;
    static final byte STATE_FINAL = 22;
    static byte selectedMember;
    static final byte PHASE_CLOSING = 6;
    static int inputAreaHeight;
    /**
     * Target id passed to openAdjustDialog; every caller in this class passes 0.
     */
    static long adjustTargetId;
    static short[] inputRect;
    static String adjustLabel;
    /**
     * Role view stage and the role id being viewed; openRoleView sets the id and resets the stage
     * to 0.
     */
    public static byte roleViewState;
    public static long viewRoleId;
    /**
     * Coin/registration state: 4 after a successful coin reply, 3 while the capital picker panel
     * is open, 1 when the registration confirmation tip is shown.
     */
    public static byte coinState;
    /**
     * Set to 1 whenever a ranking page request goes out and to 0 when the member page is opened.
     */
    static byte dutyFlag;
    /**
     * Action code of the most recent sendCorpMemberAdjust call.
     */
    static int corpMemCtrlSeq;
    /**
     * Time of the last livelihood request, stored together with resetting lastTime to 0.
     */
    private static long livelihoodStartTime;
    static long lastTime;
    /**
     * Reset to 0 by reset().
     */
    static int pageMode;
    /**
     * Same style-8 frame height as lineHeight; used for button heights and the bottom row in
     * dialogs.
     */
    static int buttonHeight = TipDialog.getFrameWidth(8);
    /**
     * Width of the wide buttons and popup menus; with scaleUnit 10 it is 80 pixels.
     */
    static int wideButtonWidth = CountryPage.scaleUnit * 2 + 60;
    /**
     * Three slot ids shown as the rows of the requisition list; drawRequitool draws row i from
     * armyPanelIds[i], and updateRecruit2 reads them through the reversed table {2, 1, 0}.
     */
    public static int[] armyPanelIds = {115, 114, 113};
    /**
     * Bit set cleared by clearFlagBits.
     */
    static byte flagBits = 0;
    static final byte ACTION_MERIT = 4;
    /**
     * Dialog text shown again when the player backs out of the amount entry in updateExchange.
     */
    static String allocDialogText;
    static final byte FIRST_STATE = 0;
    static final byte SECOND_STATE = 2;
    static final byte STATE_FOURTH = 4;
    static final byte STATE_TEN = 10;
    static final byte STATE_TWELVE = 12;
    static final byte STATE_HEADER = 17;
    /**
     * Ally/subsidy button rect placed just below ArmyPanel.panelRect by initButtons; tested for
     * touches and drawn by drawInfoPanel.
     */
    static short[] allyRect;
    public static String battleEffectNote = TextLoader.getText(448, "di_说明战功作用", (String[][])null);
    public static String battleDecayNote = TextLoader.getText(449, "di_说明战功衰减", (String[][])null);
    /**
     * 0 while the info panel from showInfoPanel is open; handleCloseInput returns 0 only while it
     * is 0.
     */
    static int exitFlag;
    /**
     * Which info-panel button has focus: 0 commoner, 1 ally/subsidy, 2 battle merit help, 3
     * contribution help, 4 attack item; applyAction acts on it.
     */
    static byte armyStage2;
    /**
     * Sub-action chosen by applyAction for the screen it opens: 0 refresh, 3 merit help, 5
     * contribution help, 13 abdication, 19 item illustration.
     */
    public static byte actionCode2;
    static final byte BUTTON_H = 8;
    /**
     * Contribution help button rect, one row below battleRect in the right column.
     */
    static short[] buttonRects;
	// per tab: [0] = page count, [1] = current page
	
    static short[][] pageInfo;
	//信息界面UI参数
	
    static int[] armyIds;
    /**
     * Ranking tab whose data is currently loaded; openPage sets it to -1 so the next handleInput
     * sees a tab change and requests data.
     */
    static byte memberIndex;
    /**
     * Focus on the ranking page: 0 while the list has it, 1 while the bottom buttons do.
     */
    static byte stanceFlag;
    /**
     * Popup menu width, the same formula as wideButtonWidth.
     */
    static int popupWidth = CountryPage.scaleUnit * 2 + 60;
    static int fontHeight = ScriptGraphics.getLineHeight();
    /**
     * Right-column button rects built by initButtons from ArmyPanel.panelRect2; each is {x, y,
     * width, height}.
     */
    static short[] battleRect;
    static short[] commonerRect;
    static short[] attackRect;
    static String helpTextThird = TextLoader.getText(451, "di_说明贡献作用", (String[][])null);
    static String helpTextFourth = TextLoader.getText(452, "di_说明贡献获取", (String[][])null);
    static byte pageSubState;
    static int pageCounter;
    static byte requestType;
    static int requestCount;
    static byte viewState;
    static final byte MODE_NONE2 = 0;
    static final byte MODE_ENEMY_LIST = 2;
    static final byte MODE_COUNTRY_LIST = 3;
    static final byte MODE_TABS = 4;
    static byte menuState;
    static byte menuSubState;
    /**
     * Selected trends tab: 0 for the first news list, 1 for the second; -1 makes the next
     * updateTrends call refreshCountryData.
     */
    static byte selectedTab;
    /**
     * Focus on the trends screen: 0 on the list, 1 previous page, 2 page number, 3 next page.
     */
    static byte buttonFocus;
    /**
     * Touch rects for the two trends tabs and the three paging buttons, tested by updateTrends and
     * drawn by drawTrendsPanel.
     */
    static short[] tab0Rect;
    static short[] tab1Rect;
    static short[] prevButtonRect;
    static short[] nextButtonRect;
    static short[] pageButtonRect;
    /**
     * True while a page request for that trends tab is in flight; paging is refused and a loading
     * text shown until it is cleared.
     */
    static boolean tab0Loading;
    static boolean tab1Loading;
    /**
     * Which enemy report screen runs: 0 the paged list with updateEnemyList, 1 the refresh/return
     * buttons with updateEnemyButtons.
     */
    public static byte enemyViewMode;
    /**
     * Focus in the enemy list screen: 0 on the buttons, 1 on the list rows.
     */
    public static byte enemyFocus;
    /**
     * True after a military request is sent; blocks further paging requests and shows the loading
     * text.
     */
    public static boolean enemyLoading;
    /**
     * Height of the info box at the top of the enemy screen: two text lines plus 10 pixels.
     */
    static int infoHeight;
    static int enemyListHeight;
    /**
     * Ids for the rows of trends tab 0; activating row i sends a military request for trendIds[i].
     */
    static long[] trendIds;
    static long[] eventTimes;
    /**
     * Target and place passed with every military request from the enemy screens, and the title
     * and coordinates drawn in its header.
     */
    public static long enemyTargetId;
    public static String enemyTitle;
    public static String enemyLocation;
    public static int locationX;
    public static int locationY;
    /**
     * Paging of the enemy list: [0] current page, [1] page count, filled by loadMember.
     */
    public static int[] enemyPages;
    /**
     * One text per enemy list row; initEnemyPanel sizes each row from its wrapped height.
     */
    public static String[] enemyEntries;
    /**
     * Outer rect of the trends list; the list itself starts below a tab strip of frame-12 height.
     */
    static short[] trendsRect;
    static int contentWidth = TipDialog.panelWidth - 10;
    static byte STATE_INACTIVE2 = 0;
    static byte STATE_ACTIVE2 = 1;
    /**
     * Note read by loadMember; drawEnemyPanel shows its first character before the coordinates.
     */
    public static String memberNote = "";
    /**
     * Set to -1 by selectCity.
     */
    static byte blockActions;
    static short[] cityListRect;
    static short[] cityEntryRect;
    static final String armyTabId = "tabarmy";
    /**
     * pending action
     */
    
    static final byte STEP_IDLE=0;
    static final byte STEP_LIST2=3;
    static final byte STEP_APPLY=4;
    static final byte STATE_CHECK=5;
    static final byte STATE_QUIT=6;
    static final byte STEP_DETAIL=8;
    static final byte STEP_SELECT=9;
    static final byte MODE_THIRTEEN=13;
    static final byte MODE_FOURTEEN=14;
    static final byte MODE_FIFTEEN=15;
    /**
     * Set to STEP_APPLY (4) when an ally row is activated in handleAllyAddPanel.
     */
    static byte currentState;
	//0:列表焦点 1:按钮焦点
	
    static byte applyMode;
	//0:列表焦点 1:按钮焦点
	
    static byte applyFocus;
	//当前标签页
	
    static byte applyTab;
    /**
     * Close button rect at the bottom right of the ally apply screen.
     */
    static short[] applyBarRect;
    /**
     * Stage of the country query flow run by updateCountryState: 0 country panel, 2 sub state, 4
     * session state, 6 network/prepare states.
     */
    public static byte countryStage;
    static boolean firstPending;
	//[1][0]总页数 [1][1]当前页
	
    static short[][] countryPageInfo;
    /**
     * Per-tab alliance lists filled by loadAllyList: title, tag and expiry time for each row,
     * indexed [tab][row].
     */
    static String[][] allyTitles;
    static String[][] allyTags;
    static long[][] allyExpireTimes;
    /**
     * Time before which startCountryQuery does not send a new country request.
     */
    static long deadlineTime;
    /**
     * When true, updateCountryState ends the screen after the prepare states finish instead of
     * returning to stage 0.
     */
    static boolean isLeader;
    static final int PHASE_IDLE3 = 0;
    static final int MODE_LIST2 = 2;
    static final int MODE_GRID = 4;
    static final int PANEL_ROWS=6;
    /**
     * Selects the loading text instead of the empty-list text in drawAllyAddPanel.
     */
    static boolean isNetworkLoading = false;
	//标签页数据是否在请求中
	
    static boolean[] loadedFlags = { false, false } ;
    static final byte MODE_ELEVEN = 11;
    static final byte MODE_TWELVE = 12;
    static final byte MODE_SIXTEEN = 16;
    static final byte ACT_EXPAND = 11;
    static final byte ACT_PERMISSION = 15;
    static final byte ACT_WAIT_QUERY = 17;
    static final String TRENDS_KEY = "trends";
    static byte commandType;
    static final byte PAGE_TWO = 2;
    static final byte ARMY_MODE_SEVENTEEN_ALT = 17;
    static byte applyFlags;
    /**
     * Tab of the corps member screen whose list is loaded (0 or 1).
     */
    static byte armySide;
    /**
     * Focus on the corps member screen: 0 on the list, 1 on the buttons.
     */
    static byte adjustKind;
    /**
     * Capital city picked for nation registration; negative means none, and registerNation rejects
     * it.
     */
    public static long cityId;
    public static byte cityPick;
    /**
     * Stage of the prepare flow run by runNetworkState and drawn by drawNetworkState, 0 to 5.
     */
    public static byte cityStage;
    /**
     * Page sent with the member removal request in runNetworkState.
     */
    public static short curPage;
    /**
     * Row spacing used by drawRegister.
     */
    public static short rowHeight2;
    /**
     * Focus on the registration screen: 1 while the scrolling note panel has input, 0 while the
     * buttons do.
     */
    public static byte panelMode;
    /**
     * Per-tab paging for the corps member list: [tab][0] page count, [tab][1] current page.
     * Elements [0][0] and [1][0] are also sent as the last two values of the member popup
     * requests.
     */
    static short[][] deputyRecords;
    /**
     * Member ids for the corps member list, indexed [tab][row].
     */
    static long[][] memberIds;
    static int storedValue;
    /**
     * Values entered on the registration screen; registerNation copies input labels into them and
     * validates them before confirming.
     */
    public static String nationName = "";
    public static String nationFlag = "";
    public static String nationCapital = "";
    public static String nationCharter = "";
    static final String COUNTRY_KEY = "country";
    /**
     * Stage of the requisition flow: 0 tool list, 1 troop list, 2 illustration, 3 confirmation
     * tip.
     */
    static byte pageReset = 0;
    /**
     * Height of the text box above the requisition list, computed by showRequitool.
     */
    static int textPanelHeight;
    static short[] recruitPaging;
    final static short[][] COUNTRY_BUTTONS = new short[][]{
    };
    /**
     * Focus on the requisition tool screen: 0 on the list, 1 on the return button.
     */
    public static byte requitoolMode;
    /**
     * Troop group whose list is shown on the troop screen; indexes armyCounts2, armyIds2 and
     * convertArmyIds.
     */
    public static byte armyGroup;
    /**
     * Convertible troop ids by group and row; the confirmation in tickRequisition converts
     * convertArmyIds[armyGroup][cursor].
     */
    static short[][] convertArmyIds;
    public static boolean armyOpen;
    /**
     * Type of the last ally popup shown, 0 to 3.
     */
    static byte cancelSent;
    static byte illuStep;
    static final int SLOT_FIRST = 0;
    static final int SLOT_SECOND = 2;
    static final int SLOT_THIRD = 4;
    static final int SLOT_FOURTH = 6;
    static short[] listBounds;
    /**
     * Per duty group byte read by loadPointData alongside each group name.
     */
    static byte[] dutyCounts;
    /**
     * Fields of the last loadMember reply; the gold, food and troop amounts are filled only when
     * memberType is not 2.
     */
    public static long enemyId;
    public static byte memberType;
    public static String enemyName;
    public static int posX;
    public static int posY;
    public static long goldAmount;
    public static long foodAmount;
    public static long memberTroop;
    static final String SITUATION_KEY = "situation";
    static byte level;
    static final byte MODE_CONFIRM = 0x10;
    /**
     * Currency being donated in the amount entry: 0 coin, 1 gold, 2 food.
     */
    static byte currencyKind;
    /**
     * Focus on the troop list screen: 0 on the list, 1 on the buttons.
     */
    public static byte armyStage;
    /**
     * Gold amount waiting for confirmation in donate stage 22.
     */
    static long lastTick;
    /**
     * Filter value set before country list requests; handleAllyAddPanel sets 0, startCountryQuery
     * 1.
     */
    public static byte shopFilter;


    /**
     * Runs one frame of the treasury menu and returns 0 when the leave button fires, -1 otherwise.
     * The scrolling description and the button row take turns at input according to storeMode, and
     * each activated button moves donateStage to the flow that updateExchange runs next frame.
     */
    public static int handleDonateAction() {
        // The second argument is 3 when this control owns focus and 2 when it does not, the same
        // convention every update method in this class uses.
        int cmd = PanelManager.handlePanelInput("storeinfo", storeMode == 0 ? 3 : 2);
        // Focus moves to the buttons when the panel reports 2 or when element 3 of its rect is not
        // below element 7, the comparison registerNation uses to decide that the panel can take
        // focus.
        if (cmd == 2 || PanelManager.getPanelRect("storeinfo")[3] >= PanelManager.getPanelRect("storeinfo")[7]) {
            storeMode = 1;
        }
        // State 262144 jumps the selection to the last button and starts the press delay;
        // resetCounters keeps the same input from being handled again this frame.
        if (ScriptSystem.hasState(262144)) {
            TipDialog.startPressDelay();
            ItemGroups.setSelectedIndex("storeinfo", ItemGroups.getFreeItemSlot("storeinfo") - 1);
            ScriptSystem.resetCounters();
        }
        // A result ending in "2" means the selected button was activated.
        String rawInput = ItemGroups.moveSelection("storeinfo", storeMode == 1 ? 3 : 2);
        if (rawInput.endsWith("2")) {
            byte sel = ItemGroups.getSelectedIndex("storeinfo");
            // Button 3 is the gold donation: players below level 30 get tip 377, others get a
            // dialog listing the treasury and the remaining amounts, and stage 2 then runs
            // updateDonate.
            if (sel == 3) {
                if (Role.getLevel() < 30) {
                    TipDialog.setTipVisible(true);
                    TipDialog.showTipWithType(TextLoader.getText(377, "di_提示君主捐献", (String[][]) null), 1);
                } else {
                    CountryUI.showDonate(TextLoader.getText(378, "di_国库资源", (String[][]) null) + TextLoader.getText(1919, "di_标题铜钱", (String[][]) null) + ":" + ScriptState.getReward() + "\n" + TextLoader.getText(1918, "di_标题粮食", (String[][]) null) + ":" + ScriptState.getExpireTime() + "\n【" + TextLoader.getText(352, "di_联网捐献黄金", (String[][]) null) + "】\n" + TextLoader.getText(379, "di_捐献比例", (String[][]) null) + TextLoader.getText(380, "di_捐献剩余", (String[][]) null) + "\n" + TextLoader.getText(1919, "di_标题铜钱", (String[][]) null) + ":" + ScriptState.getBonusJ() + "\n" + TextLoader.getText(1918, "di_标题粮食", (String[][]) null) + ":" + ScriptState.getBonusK(), new short[]{5980, 2547}, new String[]{"使用黄金捐献", "返回"});
                    donateStage = 2;
                }
            } else if (sel == 1) {
                // Button 1 opens the member ranking only when the duty name equals text 330, 381
                // or 382; any other duty gets tip 383.
                String dutyName = ScriptState.lookupText(Role.getCountryDuty());
                if (!dutyName.equals(TextLoader.getText(330, "di_国王", (String[][]) null)) && !dutyName.equals(TextLoader.getText(381, "di_丞相", (String[][]) null)) && !dutyName.equals(TextLoader.getText(382, "di_大都督", (String[][]) null))) {
                    TipDialog.setTipVisible(true);
                    TipDialog.showTipWithType(TextLoader.getText(383, "di_提示多多努力", (String[][]) null), 1);
                } else {
                    openPage();
                    CountryScreen.selectMemberRank(1);
                    donateStage = 17;
                }
            } else if (sel == 2) {
                // Button 2 lays out the apply panel; stage 9 runs it until processApplyRequest
                // returns 0.
                CountryPanel.layoutApplyPanel();
                donateStage = 9;
            } else if (sel == 0) {
                // Button 0 is the coin and food donation, with the same level-30 gate as gold; the
                // dialog adds the player's own coin and food and the per-resource limits, and
                // stage 4 runs it.
                if (Role.getLevel() < 30) {
                    TipDialog.setTipVisible(true);
                    TipDialog.showTipWithType(TextLoader.getText(377, "di_提示君主捐献", (String[][]) null), 1);
                } else {
                    CountryUI.showDonate(TextLoader.getText(378, "di_国库资源", (String[][]) null) + TextLoader.getText(1919, "di_标题铜钱", (String[][]) null) + ":" + ScriptState.getReward() + "\n" + TextLoader.getText(1918, "di_标题粮食", (String[][]) null) + ":" + ScriptState.getExpireTime() + "\n" + TextLoader.getText(384, "di_个人资源", (String[][]) null) + TextLoader.getText(1919, "di_标题铜钱", (String[][]) null) + ":" + Role.getCoin() + "\n" + TextLoader.getText(1918, "di_标题粮食", (String[][]) null) + ":" + Role.getFood() + "\n" + TextLoader.getText(380, "di_捐献剩余", (String[][]) null) + "\n" + TextLoader.getText(1919, "di_标题铜钱", (String[][]) null) + ":" + ScriptState.getBonusJ() + "\n" + TextLoader.getText(1918, "di_标题粮食", (String[][]) null) + ":" + ScriptState.getBonusK() + "\n" + TextLoader.getText(385, "di_您还可捐", (String[][]) null) + TextLoader.getText(1919, "di_标题铜钱", (String[][]) null) + ":" + ScriptState.getBonusH() + "\n" + TextLoader.getText(1918, "di_标题粮食", (String[][]) null) + ":" + ScriptState.getBonusI() + "\n", new short[]{5983, 5984, 2547}, new String[]{"捐献铜钱", "捐献粮食", "返回"});
                    donateStage = 4;
                }
            } else if (sel == 4) {
                // Button 4 opens the take/add panel, which stage 7 processes each frame.
                CountryPanel.layoutTakeAddPanel();
                donateStage = 7;
            } else if (sel == 5) {
                // Leaving drops the cached description and all commands and groups, so the next
                // screen starts from an empty layout.
                storeDescription = null;
                CommandBuffer.clear();
                ItemGroups.clearAll();
                return 0;
            }
        }
        return -1;
    }

    /**
     * Parses one side's army list reply. A leading 0 means success: the per-side arrays are
     * allocated on first use, the side byte picks slot 0 or 1, two shorts go to
     * ArmyPanel.armyCounts, and a count byte sizes every array. Each entry then reads id, type
     * name, suffix, current and maximum count, leader name, sex flag and level. For example a
     * count of 3 gives arrays of length 3 for that side only; the other side's data stays
     * untouched.
     */
    public static void loadCityData(String filename) {
        if (DataStore.readByte(filename) == 0) {
            if (ArmyPanel.armyGroups == null) {
                ArmyPanel.armyCounts = new short[2][2];
                ArmyPanel.armyGroups = new long[2][];
                armyTypeNames = new String[2][];
                armyTypeSuffixes = new String[2][];
                armyCurrentCounts = new short[2][];
                armyMaxCounts = new short[2][];
                armyLeaderNames = new String[2][];
                armySexFlags = new byte[2][];
                armyLevels = new byte[2][];
            }
            byte country = DataStore.readByte(filename);
            ArmyPanel.armyCounts[country][0] = DataStore.readShort(filename);
            ArmyPanel.armyCounts[country][1] = DataStore.readShort(filename);
            byte count = DataStore.readByte(filename);
            ArmyPanel.armyGroups[country] = new long[count];
            armyTypeNames[country] = new String[count];
            armyTypeSuffixes[country] = new String[count];
            armyCurrentCounts[country] = new short[count];
            armyMaxCounts[country] = new short[count];
            armyLeaderNames[country] = new String[count];
            armySexFlags[country] = new byte[count];
            armyLevels[country] = new byte[count];
            for (int i = 0; i < count; i++) {
                ArmyPanel.armyGroups[country][i] = DataStore.readLong(filename);
                armyTypeNames[country][i] = DataStore.readUTF(filename);
                armyTypeSuffixes[country][i] = DataStore.readUTF(filename);
                armyCurrentCounts[country][i] = DataStore.readShort(filename);
                armyMaxCounts[country][i] = DataStore.readShort(filename);
                armyLeaderNames[country][i] = DataStore.readUTF(filename);
                armySexFlags[country][i] = DataStore.readByte(filename);
                armyLevels[country][i] = DataStore.readByte(filename);
            }
            // Only the side currently shown clears its fetched flag; its list is rebuilt at once
            // only when the player has no corps (guildId -1).
            if (country == ArmyPanel.activeCountry) {
                if (country == 0) {
                    ArmyPanel.armyFetchedA = false;
                    if (guildId == -1L) {
                        ArmyPanel.resetArmyList();
                    }
                } else if (country == 1) {
                    ArmyPanel.armyFetchedB = false;
                    if (guildId == -1L) {
                        ArmyPanel.resetArmyListAlt();
                    }
                }
            }
        } else {
            // On failure both fetched flags are cleared so either side can be requested again.
            ArmyPanel.armyFetchedA = false;
            ArmyPanel.armyFetchedB = false;
        }
    }

    /**
     * Draws the store menu: treasury values on two lines, a separator, the scrollable description
     * clipped to the panel and shifted by the panel's scroll offset, and the button group
     * highlighted when storeMode is 1.
     */
    public static void drawStorePanel() {
        BattleScreen.showNoticeById((short) 2689);
        int px = TipDialog.panelX + 5;
        int py = TipDialog.closeButtonY + 5;
        TipDialog.drawPanel(5, px, py, panelWidth, panelHeight);
        String line = TextLoader.getText(1919, "di_标题铜钱", (String[][]) null) + ":" + ScriptState.getReward();//铜钱
        TipDialog.drawTextOutlined(line, px + 5, py + 10, 8321219, 0, 0);
        line = TextLoader.getText(1918, "di_标题粮食", (String[][]) null) + ":" + ScriptState.getExpireTime();//粮食
        TipDialog.drawTextOutlined(line, px + 5, py + 10 + lineHeight2, 8321219, 0, 0);
        TipDialog.drawCenteredText(px + 5, py + 10 + lineHeight2 * 2, 10, panelWidth - 15, "", false);
        int tmpY = py + 10 + lineHeight2 * 2;
        // Element 5 of the panel rect is the scroll offset subtracted from the text's y.
        short scrollOffset = PanelManager.getPanelRect("storeinfo")[5];
        PanelManager.showPanel("storeinfo", px + panelWidth - 7, tmpY + 3, CountryScreen.adjustPanelHeight - 6);
        ScriptGraphics.setColor(3328089);
        storeDescription = TextLoader.getText(376, "di_说明国库", (String[][]) null);
        ScriptGraphics.getWrappedTextHeight(storeDescription, px + 5, tmpY + 5 - scrollOffset, px + 5, tmpY + 5, panelWidth - 10, CountryScreen.adjustPanelHeight - 10);
        ItemGroups.drawGroup("storeinfo", storeMode == 1, false);
    }

    /**
     * Builds the corps creation request in the usual pattern: open the named output, write fields,
     * take the bytes, close the output, then queue the bytes under packet id 5170. Closing before
     * queueing lets the same name be reused by the next request.
     */
    static void sendCorpCreateRequest(String name) {
        DataStore.openOutput("reqCountryCorpCreate");
        DataStore.writeUTF("reqCountryCorpCreate", name);
        byte[] data = DataStore.getOutputBytes("reqCountryCorpCreate");
        DataStore.closeOutput("reqCountryCorpCreate");
        PacketBuffer.addPacket((short) 5170, data);
    }

    /**
     * Lays out the city screen: a six-tab bar, a list under the tab images and four evenly spaced
     * buttons at the bottom. The gap is (panel width - 10 - 4 * buttonWidth) / 3; with panel width
     * 230 and buttonWidth 50 that is 6, so button i sits at startX + i * 56.
     */
    public static void initCityPanel() {
        String[] cmds = {"up", "page", "down", "return"};
        int startX = TipDialog.panelX + 5;
        int startY = TipDialog.panelY + TipDialog.panelHeight - 5 - lineHeight;
        int xGap = (TipDialog.panelWidth - 10 - buttonWidth * 4) / 3;
        short[][] tabDefs = {{2159, 2153}, {2231, 2230}, {2243, 2242}, {2237, 2236}, {2163, 2157}, {2241, 2240}};
        int tabHeight = ScriptResourceApi.getImageHeight(1876, 0);
        // The content area starts below the tab image (height of image 1876) and ends 10 pixels
        // above the bottom.
        CountryScreen.panelBounds = new short[]{(short) (TipDialog.panelX + 5), (short) (TipDialog.closeButtonY + tabHeight + 5), (short) (TipDialog.panelWidth - 15), (short) (TipDialog.bottomY - tabHeight - 10)};
        CommandBuffer.clear();
        ItemGroups.removeGroup("city", true);
        CommandBuffer.addCommandWithText(cmds[0], 8, 2612, 2612, "", buttonWidth);
        CommandBuffer.addCommandWithText(cmds[1], 8, -1, -1, "0/0", buttonWidth);
        CommandBuffer.addCommandWithText(cmds[2], 8, 2617, 2617, "", buttonWidth);
        CommandBuffer.addCommandWithText(cmds[3], 8, 2547, 2547, "", buttonWidth);
        // Buttons are positioned only when addGroup returns 0, so a call that fails to add the
        // group does not add the positions again.
        if (ItemGroups.addGroup("city") == 0) {
            ItemGroups.addPositionedItem("city", cmds[0], startX, startY);
            ItemGroups.addPositionedItem("city", cmds[1], startX + xGap + buttonWidth, startY);
            ItemGroups.addPositionedItem("city", cmds[2], startX + (xGap + buttonWidth) * 2, startY);
            ItemGroups.addPositionedItem("city", cmds[3], startX + (xGap + buttonWidth) * 3, startY);
        }
        TabBar.removeTab("city");
        TabBar.addTab("city", new short[]{(short) TipDialog.panelX, (short) TipDialog.closeButtonY, (short) TipDialog.panelWidth, (short) TipDialog.bottomY});
        for (int i = 0; i < tabDefs.length; i++) {
            TabBar.addItem("city", tabDefs[i], "");
        }
        ListManager.removeList("city");
        // The list is shortened by the button row height plus 5 so the rows do not cover the
        // buttons.
        ListManager.addList("city", new short[]{(short) (TipDialog.panelX + 5), CountryScreen.panelBounds[1], (short) (TipDialog.panelWidth - 15), (short) (CountryScreen.panelBounds[3] - 5 - lineHeight)});
        // Focus starts on the buttons, and armyStep -1 never equals a tab index, so the first
        // updateCityPage call sees a tab change and loads data.
        armyPhase = 1;
        armyStep = -1;
    }

    /**
     * Handles the corps creation reply. On success it skips a boolean, loads task info and points,
     * hides the tip and lays out the corps screen by guildId. Failure codes -1 to -8 map to texts
     * 581 to 588; any other code shows an empty tip.
     */
    public static void onCityCreated(String packet) {
        byte result = DataStore.readByte(packet);
        if (result == 0) {
            DataStore.readBoolean(packet);
            ScriptState.loadTaskInfo(packet);
            CountryPanel.loadPoints(packet);
            TipDialog.setTipVisible(false);
            guildId = ScriptState.getTaskId();
            // A task id of -1 means no guild: the corps list's layout; a guild gets its tabs.
            if (guildId == -1L) {
                ArmyPanel.initLayout();
            } else {
                ArmyPanel.initArmyTabs();
            }
        } else {
            String msg = "";
            if (result == -1) {
                msg = TextLoader.getText(581, "di_提示创建失败", (String[][]) null);
            } else if (result == -2) {
                msg = TextLoader.getText(582, "di_提示创建失败1", (String[][]) null);
            } else if (result == -3) {
                msg = TextLoader.getText(583, "di_提示创建失败2", (String[][]) null);
            } else if (result == -4) {
                msg = TextLoader.getText(584, "di_提示创建失败3", (String[][]) null);
            } else if (result == -5) {
                msg = TextLoader.getText(585, "di_提示创建失败4", (String[][]) null);
            } else if (result == -6) {
                msg = TextLoader.getText(586, "di_提示创建失败5", (String[][]) null);
            } else if (result == -7) {
                msg = TextLoader.getText(587, "di_提示创建失败6", (String[][]) null);
            } else if (result == -8) {
                msg = TextLoader.getText(588, "di_提示创建失败7", (String[][]) null);
            }
            TipDialog.showTip(msg);
        }
    }

    public static int getSelectedCity() {
        return TabBar.getSelectedIndex("city");
    }

    /**
     * Handles a corps detail reply. The flag read after the result is stored in
     * TopListPage.isOnline and also picks the branch: true loads the player's own task info and
     * points, false stores another corps' fields in the savedX fields. Either way TopListPage
     * moves to state 5 and builds its detail view.
     */
    public static void loadCorpData(String packet) {
        boolean isGuildLeader;
        TipDialog.setTipVisible(false);
        if (DataStore.readByte(packet) == 0) {
            isGuildLeader = DataStore.readBoolean(packet);
            if (TopListPage.isOnline = isGuildLeader) {
                ScriptState.loadTaskInfo(packet);
                CountryPanel.loadPoints(packet);
                corpInfoStale = false;
            } else {
                savedTime = DataStore.readLong(packet);
                savedName = DataStore.readUTF(packet);
                savedByte = DataStore.readShort(packet);
                savedText = DataStore.readUTF(packet);
                savedShortA = DataStore.readShort(packet);
                savedShortB = DataStore.readShort(packet);
                savedLong = DataStore.readLong(packet);
                savedShortC = DataStore.readShort(packet);
                savedShortD = DataStore.readShort(packet);
                savedTextA = DataStore.readUTF(packet);
                savedTextB = DataStore.readUTF(packet);
                savedByteA = DataStore.readByte(packet);
                savedByteB = DataStore.readByte(packet);
            }
            TopListPage.state = 5;
            TopListPage.initCountryDetail();
        } else {
            TipDialog.showTip(TextLoader.getText(589, "di_提示军团不在", (String[][]) null));
        }
    }

    /**
     * Runs one frame of the city screen and returns 0 when the return button fires, -1 otherwise.
     * A tab change rebuilds the list from cached city names or requests page 1; otherwise input is
     * shared between list and buttons through armyPhase, a typed page number is applied, and an
     * activated button pages or opens the page dialog, while an activated row requests city
     * details.
     */
    public static int updateCityPage() {
        int action = 0;
        byte prevStep = armyStep;
        TabBar.handleInput("city", 3);
        armyStep = (byte) TabBar.getSelectedIndex("city");
        if (prevStep != armyStep) {
            ListManager.clearItems("city");
            // Cached names for the new tab give one row of height 60 each, and the page label
            // becomes "current/total" from cityCoords[tab][1] and [0].
            if (CountryScreen.cityNames != null && CountryScreen.cityNames[armyStep] != null) {
                short[] listRect = new short[]{(short) (TipDialog.panelX + 5), CountryScreen.panelBounds[1], (short) (TipDialog.panelWidth - 15), (short) (CountryScreen.panelBounds[3] - 5 - lineHeight)};
                ListManager.removeList("city");
                ListManager.addList("city", listRect);
                for (int i = 0; i < CountryScreen.cityNames[armyStep].length; i++) {
                    ListManager.appendItem("city", 60);
                }
                CommandBuffer.setText("page", (int) CountryScreen.cityCoords[armyStep][1] + "/" + (int) CountryScreen.cityCoords[armyStep][0]);
            } else {
                short[] listRect = new short[]{(short) (TipDialog.panelX + 5), CountryScreen.panelBounds[1], (short) (TipDialog.panelWidth - 15), (short) (CountryScreen.panelBounds[3] - 5 - lineHeight)};
                ListManager.removeList("city");
                ListManager.addList("city", listRect);
                activeCityIndex = 0;
                // With no cache the list stays empty and page 1 of the tab is requested.
                CountryPanel.sendReqCityList(armyStep, 1);
            }
            // The page input label belongs to the previous tab, so it is dropped.
            ScriptSystem.removeLabel("compage");
        } else {
            int tipState = TipDialog.getPressDelayState();
            boolean tabChanged = false;
            if (tipState == 0) {
                // State 1 on the first button hands focus back to the list.
                if (armyPhase == 1 && ItemGroups.getSelectedIndex("city") == 0 && (ScriptSystem.hasState(1) || ScriptSystem.hasFlag(1))) {
                    armyPhase = 0;
                    ScriptSystem.resetCounters();
                }
                if (ScriptSystem.hasState(262144)) {
                    armyPhase = 1;
                    TipDialog.startPressDelay();
                    ItemGroups.setSelectedIndex("city", ItemGroups.getFreeItemSlot("city") - 1);
                    ScriptSystem.resetCounters();
                }
                String moveResult = ItemGroups.moveSelection("city", armyPhase == 1 ? 3 : 2);
                if (moveResult.endsWith("2")) {
                    ScriptSystem.resetCounters();
                    tabChanged = true;
                } else if (moveResult.endsWith("1")) {
                    armyPhase = 1;
                }
                tipState = TipDialog.getPressDelayState();
                if (tipState == 0) {
                    // A result equal to the item count means the cursor left the end of the list;
                    // -100 or below returns focus to the list; 10000 or above is a row activation.
                    int listCmd = ListManager.updateInput("city", armyPhase == 0 ? 3 : 2);
                    if (ListManager.getItemCount("city") == 0 && armyPhase == 0) {
                        armyPhase = 1;
                    } else if (listCmd != -1) {
                        if (listCmd == ListManager.getItemCount("city")) {
                            armyPhase = 1;
                        } else if (listCmd <= -100) {
                            armyPhase = 0;
                        } else if (listCmd >= 10000) {
                            armyPhase = 0;
                            tabChanged = true;
                        }
                    }
                }
            }
            String pageText = ScriptSystem.getLabel("compage");
            // A page number typed into the "compage" dialog is used only when it is numeric and
            // differs from the current page; it must also be between 1 and the page count,
            // otherwise the label stays and nothing is sent.
            if (!pageText.equals("") && ScriptUtil.isNumeric(pageText) && CountryScreen.cityCoords != null && CountryScreen.cityCoords[armyStep] != null && !pageText.equals("" + (int) CountryScreen.cityCoords[armyStep][1])) {
                int pageNum = ScriptUtil.parseIntSafe(pageText);
                if (pageNum >= 1 && pageNum <= CountryScreen.cityCoords[armyStep][0]) {
                    ListManager.clearItems("city");
                    activeCityIndex = 0;
                    CountryPanel.sendReqCityList(armyStep, pageNum);
                    TipDialog.showTipAndActivate(TextLoader.getText(386, "di_联网翻页中", (String[][]) null));
                    ScriptSystem.removeLabel("compage");
                }
            }
            // Delay state 2 and tabChanged both mean the focused control was activated this frame.
            if (tipState == 2 || tabChanged) {
                if (armyPhase == 1) {
                    byte cmdIdx = ItemGroups.getSelectedIndex("city");
                    if (cmdIdx == 0) {
                        // Without page data the current page counts as 1, so the previous-page
                        // button sends nothing. With page 3 of 5 it requests page 2.
                        int curPage = CountryScreen.cityCoords != null ? CountryScreen.cityCoords[armyStep][1] : 1;
                        if (curPage > 1) {
                            ListManager.clearItems("city");
                            activeCityIndex = 0;
                            CountryPanel.sendReqCityList(armyStep, curPage - 1);
                            TipDialog.showTipAndActivate(TextLoader.getText(386, "di_联网翻页中", (String[][]) null));
                            ScriptSystem.removeLabel("compage");
                        }
                    } else if (cmdIdx == 1) {
                        ScriptSystem.createLabel("compage", TextLoader.getText(115, "di_标题输入页码", (String[][]) null), "" + (int) CountryScreen.cityCoords[armyStep][1], 0, 1, 5, 1, false);
                    } else if (cmdIdx == 2) {
                        if (CountryScreen.cityCoords != null) {
                            int curPage = CountryScreen.cityCoords[armyStep][1];
                            if (curPage < CountryScreen.cityCoords[armyStep][0]) {
                                ListManager.clearItems("city");
                                activeCityIndex = 0;
                                CountryPanel.sendReqCityList(armyStep, curPage + 1);
                                TipDialog.showTipAndActivate(TextLoader.getText(386, "di_联网翻页中", (String[][]) null));
                                ScriptSystem.removeLabel("compage");
                            }
                        }
                    } else if (cmdIdx == 3) {
                        // Dropping the cached names makes the next entry to this screen request
                        // fresh data.
                        CountryScreen.cityNames = null;
                        return action;
                    }
                } else if (armyPhase == 0) {
                    int sel = ListManager.getCursor("city");
                    // The detail request flag is 1 when the city's owner differs from the player
                    // and PageDataStore has no ids for that city name, otherwise 0.
                    int desc = (!CountryScreen.cityDescs[armyStep][sel].equals(Role.getName()) && PageDataStore.getIdsForName(CountryScreen.cityNames[armyStep][sel]).length <= 0) ? 1 : 0;
                    CityPanel.requestCityInfo(desc, -1L, CountryScreen.cityNames[armyStep][sel]);
                    CityPanel.setHoverRow(1);
                    CityPanel.setHqType((byte) 1);
                    TipDialog.showTipAndActivate(TextLoader.getText(387, "di_联网城池信息", (String[][]) null));
                    actionCode = 18;
                    CityPanel.setFocusIndex(0);
                }
            }
        }
        return -1;
    }

    /**
     * Draws the tech info panel: six stat lines, the first four spaced by lineHeight2 and the last
     * two by rowGap, the larger of buttonHeight and lineHeight2. With lineHeight2 16 and
     * buttonHeight 20 the lines sit at y, +16, +32, +48, +68 and +88.
     */
    public static void drawTechInfo() {
        PageTitle.draw((short) 2686);
        int x = TipDialog.panelX + 5;
        int y = TipDialog.panelY + 5;
        int rowGap = buttonHeight;
        if (lineHeight2 > buttonHeight) {
            rowGap = lineHeight2;
        }
        TipDialog.drawPanel(5, x, y, panelWidth, panelHeight);
        x += 5;
        TipDialog.drawTextOutlined(TextLoader.getText(333, "", (String[][]) null) + ScriptState.getScore(), x,
                y, 8321219, 0, 0);
        TipDialog.drawTextOutlined(TextLoader.getText(404, "", (String[][]) null) + ScriptState.getStartTime() + "/"
                + ScriptState.getLeaveTime(), x, y + lineHeight2, 8321219, 0, 0);
        TipDialog.drawTextOutlined(TextLoader.getText(405, "", (String[][]) null) + (int) ScriptState.getAttackBonus(),
                x, y + lineHeight2 * 2, 8321219, 0, 0);
        TipDialog.drawTextOutlined(TextLoader.getText(406, "", (String[][]) null) + (int) ScriptState.getDefenseBonus()
                + "%", x, y + lineHeight2 * 3, 8321219, 0, 0);
        TipDialog.drawTextOutlined(TextLoader.getText(407, "", (String[][]) null) + (int) ScriptState.getSpeedBonus()
                + "%", x, lineHeight2 * 3 + y + rowGap, 8321219, 0, 0);
        TipDialog.drawTextOutlined(TextLoader.getText(408, "", (String[][]) null) + (int) ScriptState.getLuckBonus()
                + "%", x, y + lineHeight2 * 3 + rowGap * 2, 8321219, 0, 0);
        ItemGroups.drawGroup("techinfo", true, false);
    }

    /**
     * Handles the notice change reply: on success the notice type picks note A (0) or note B (any
     * other value) and the tip closes; code -1 shows text 307, -2 text 558, others an empty tip.
     */
    public static void handleNoticeModifyResponse(String packet) {
        byte result = DataStore.readByte(packet);
        if (result == 0) {
            byte noticeType = DataStore.readByte(packet);
            String notice = DataStore.readUTF(packet);
            if (noticeType == 0) {
                ScriptState.setNoteA(notice);
            } else {
                ScriptState.setNoteB(notice);
            }
            TipDialog.setTipVisible(false);
        } else {
            TipDialog.showTip(result == -1 ? TextLoader.getText(307, "", (String[][]) null)
                    : result == -2 ? TextLoader.getText(558, "", (String[][]) null)
                    : "");
        }
    }

    /**
     * Runs one frame of a donate dialog and returns the index of the activated button, or -1.
     * donateFocus 0 sends input to the scrolling "donate" panel, 1 to the buttons.
     */
    public static int updateDonate() {
        int buttonCount = 3;
        int scrollResult = PanelManager.handlePanelInput("donate", donateFocus == 0 ? 3 : 2);
        // Focus moves to the buttons when the panel reports 2 or when element 7 of its rect is
        // below element 3.
        if (scrollResult == 2 || PanelManager.getPanelRect("donate")[7] < PanelManager.getPanelRect("donate")[3]) {
            donateFocus = 1;
            if (scrollResult == 2) {
                ScriptSystem.resetCounters();
            }
        }
        // State 1 on the first button returns focus to the panel, but only when element 7 exceeds
        // element 3.
        if (ItemGroups.getSelectedIndex("donate") == 0 && (ScriptSystem.hasState(1) || ScriptSystem.hasFlag(1))
                && PanelManager.getPanelRect("donate")[7] > PanelManager.getPanelRect("donate")[3]) {
            donateFocus = 0;
            ScriptSystem.resetCounters();
        }
        if (ScriptSystem.hasState(262144)) {
            donateFocus = 1;
            TipDialog.startPressDelay();
            ItemGroups.setSelectedIndex("donate", ItemGroups.getFreeItemSlot("donate") - 1);
            ScriptSystem.resetCounters();
        }
        return ItemGroups.moveSelection("donate", donateFocus != 1 ? 2 : buttonCount).endsWith("2")
                ? (int) ItemGroups.getSelectedIndex("donate") : -1;
    }

    /**
     * Handles a donation reply: the message comes first, then a result byte and a flag. Because of
     * the short-circuit, the flag is read only when the result is 0, and bonuses and role data are
     * applied only when both hold. The message is shown in every case.
     */
    public static void handleDonateResponse(String packet) {
        String message = DataStore.readUTF(packet);
        if (DataStore.readByte(packet) == 0 && DataStore.readBoolean(packet)) {
            ScriptState.loadBonuses(packet);
            ActionDispatcher.applyRoleData(packet);
        }
        TipDialog.showTipWithType(message, 1);
    }

    /**
     * Chooses the member flow's entry point by duty: players whose duty text is not 330, 381 or
     * 382 get the ranking page (flowState 10); those duties get the member list (flowState 8) with
     * a loading tip and a request for rank type 4, page 1.
     */
    public static void checkDutyState() {
        String dutyName = ScriptState.lookupText(Role.getCountryDuty());
        if (!dutyName.equals(TextLoader.getText(330, "", (String[][]) null))
                && !dutyName.equals(TextLoader.getText(381, "", (String[][]) null))
                && !dutyName.equals(TextLoader.getText(382, "", (String[][]) null))) {
            BattleScreen.flushPending = true;
            flowState = 10;
            openPage();
        } else {
            flowState = 8;
            openMemberPage();
            TipDialog.showTipAndActivate(TextLoader.getText(2261, "", (String[][]) null));
            sendCountryRankRequest(4, 1);
            dutyFlag = 0;
        }
    }

    /**
     * Handles the leave-country reply: result, message and role id are always read in that order.
     * On success the member control and data wipe run unless the platform is 3 with a code that is
     * empty or starts with a particular prefix; any success then shows text 591 and switches to
     * login scene 4 or 71 by the script status code.
     */
    public static void handleQuitResponse(String packet) {
        byte result = DataStore.readByte(packet);
        String message = DataStore.readUTF(packet);
        long roleId = DataStore.readLong(packet);
        if (result == 0 && (Platform2.getPlatform() != 3 || !Platform2.getPlatformCode().startsWith("tencentOpenPf") && !Platform2.getPlatformCode().equals(""))) {
            ClanManaFlow.sendCountryMemberCtrl(roleId, null, 0);
            Role.destroyAllData();
            CountryScreen.clearAllData();
        }
        if (result == 0) {
            TipDialog.showTipAndActivate(TextLoader.getText(591, "", (String[][]) null));
            if (ScriptManager.getStatusCode() == 0) {
                LoginScreen.init();
                SceneManager.setScene(4);
            } else {
                LoginScreen2.enterLogin();
                SceneManager.setScene(71);
            }
        } else {
            TipDialog.showTip(message);
        }
    }

    /**
     * Runs one frame of the member flow by flowState and returns 0 only when it should end; state
     * 8 returns the member page's own result. Sub-screens in states 2, 4 and 6 fall back to the
     * manage tab (state 0) when they return 0.
     */
    public static int updateMemberFlow() {
        int result;
        if (flowState == 8) {
            result = CountryManager.updateMemberPage();
        } else {
            if (flowState == 0) {
                // Leaving the manage tab goes to the member list with a rank type 4, page 1
                // request, the same entry as checkDutyState.
                if (CountryManager.updateManageTab() == 0) {
                    flowState = 8;
                    openMemberPage();
                    TipDialog.showTipAndActivate(TextLoader.getText(2261, "", (String[][]) null));
                    sendCountryRankRequest(4, 1);
                    dutyFlag = 0;
                }
            } else if (flowState == 2) {
                if (CountryScene.handleRecruitPopup() == 0) {
                    flowState = 0;
                }
            } else if (flowState == 4) {
                if (CountryPanel.updateState() == 0) {
                    flowState = 0;
                }
            } else if (flowState == 6) {
                if (CountryUI.updateWalkerStep() == 0) {
                    flowState = 0;
                }
            } else if (flowState == 10) {
                int listResult = handleInput();
                if (listResult == 0) {
                    return 0;
                }
                // handleInput returns 1 for an activated row: the player's own name opens the role
                // scene, any other name requests that role's info and moves to state 12. An empty
                // name on tab 0 is skipped.
                if (listResult == 1) {
                    if (CountryScreen.memberNames[memberIndex][ListManager.getCursor("memberrank")].equals(Role.getName())) {
                        RoleManager.init();
                        SceneManager.setScene(42);
                        SceneManager.setLastScene(6);
                    } else if (memberIndex != 0 || !CountryScreen.memberNames[memberIndex][ListManager.getCursor("memberrank")].equals("")) {
                        TipDialog.showTipAndActivate(TextLoader.getText(1902, "",
                                (String[][]) null));
                        ClanManaFlow.sendRoleInfoRequest(-1L, CountryScreen.memberNames[memberIndex][ListManager.getCursor("memberrank")]);
                        ClanManaFlow.setMode(0);
                        flowState = 12;
                    }
                }
            } else if (flowState == 12 && ClanManaFlow.updateSubState() == 0) {
                flowState = 10;
                openPage();
            }
            result = -1;
        }
        return result;
    }

    /**
     * Loads a role's base info, then queues a role table refresh and a resource refresh.
     */
    public static void handleRoleBaseInfo(String packet) {
        Role.loadRoleAllBaseInfo(packet);
        RoleTable.sendRefreshRequest();
        Role.reqFlushRoleResource();
    }

    /**
     * Draws whatever flowState updateMemberFlow is running.
     */
    public static void drawMemberFlow() {
        if (flowState == 0) {
            CountryManager.drawManageTab();
        } else if (flowState == 2) {
            CountryScene.drawRecruitPopup();
        } else if (flowState == 4) {
            CountryPanel.renderState();
        } else if (flowState == 6) {
            CountryUI.drawWalkerStep();
        } else if (flowState == 8) {
            CountryManager.drawMemberList();
        } else if (flowState == 10) {
            drawPage(); // the rankings that openPage laid out and handleInput runs
        } else if (flowState == 12) {
            ClanManaFlow.dispatchPage();
        }
    }

    /**
     * Stores the country id from the reply as the session id; sendRoleRequest writes that id in
     * front of every ranking request. The following text field is read and discarded.
     */
    public static void handleCountryIdResponse(String packet) {
        long countryId = DataStore.readLong(packet);
        DataStore.readUTF(packet);
        ScriptState.setSessionId(countryId);
        SceneManager.showCountryMessage(1);
    }

    /**
     * Lays out the member page: a wide button centred above a row of four, and one list row of
     * height lineHeight2 + 6 per name in CountryScreen.memberNames[0]. Positions are set only
     * while the group is empty, and the page input label is dropped.
     */
    public static void openMemberPage() {
        String[] buttonNames = {"", "", "", "", ""};
        CommandBuffer.clear();
        ItemGroups.removeGroup("member", true);
        CommandBuffer.addCommandWithText(buttonNames[0], 8, 2678, 2678, "", wideButtonWidth);
        CommandBuffer.addCommandWithText(buttonNames[1], 8, 2612, 2612, "", buttonWidth);
        CommandBuffer.addCommandWithText(buttonNames[2], 8, -1, -1, "", buttonWidth);
        CommandBuffer.addCommandWithText(buttonNames[3], 8, 2617, 2617, "", buttonWidth);
        CommandBuffer.addCommandWithText(buttonNames[4], 8, 2547, 2547, "", buttonWidth);
        if (ItemGroups.getItemCount("member") == 0) {
            int buttonY = TipDialog.closeButtonY + TipDialog.bottomY - 5 - buttonHeight;
            int gap = (TipDialog.panelWidth - 10 - buttonWidth * 4) / 3;
            int left = TipDialog.panelX + 5;
            ItemGroups.setItemPosition("member", buttonNames[0], (ActionDispatcher.screenWidth - wideButtonWidth) / 2, buttonY - 5 - buttonHeight);
            ItemGroups.setItemPosition("member", buttonNames[1], left, buttonY);
            ItemGroups.setItemPosition("member", buttonNames[2], buttonWidth + left + gap, buttonY);
            ItemGroups.setItemPosition("member", buttonNames[3], (buttonWidth + gap) * 2 + left, buttonY);
            ItemGroups.setItemPosition("member", buttonNames[4], (gap + buttonWidth) * 3 + left, buttonY);
        }
        ListManager.clearItems("member");
        if (ListManager.addList("member",
                new short[]{}) == 0 && CountryScreen.memberNames != null && CountryScreen.memberNames[0] != null) {
            for (int row = 0; row < CountryScreen.memberNames[0].length; row++) {
                ListManager.appendItem("member", lineHeight2 + 6);
            }
        }
        memberPageOpen = 1;
        ScriptSystem.removeLabel("compage");
    }

    /**
     * Handles a coin reply: on success it reads the new coin total, sets coinState 4 and shows the
     * message with text 592 as a type-0 tip; otherwise the message is shown as a type-1 tip.
     */
    public static void handleCoinResponse(String packet) {
        byte result = DataStore.readByte(packet);
        String message = DataStore.readUTF(packet);
        if (result == 0) {
            Role.setCoin(DataStore.readLong(packet));
            TipDialog.setTipVisible(false);
            coinState = 4;
            TipDialog.showTipWithType(message + TextLoader.getText(592, "", (String[][]) null), 0);
        } else {
            TipDialog.showTipWithType(message, 1);
        }
    }

    /**
     * Clears all lists, commands and panels and hides the battle screen overlay.
     */
    public static void reset() {
        ListManager.clearAll();
        CommandBuffer.clear();
        pageMode = 0;
        PanelManager.clearPanels();
        BattleScreen.setVisible(false);
    }

    /**
     * XOR with 0xff inverts the mask's low 8 bits, so the AND clears exactly the masked bits:
     * flagBits 0b0110 with mask 0b0010 becomes 0b0100.
     */
    static void clearFlagBits(byte mask) {
        flagBits = (byte) ((mask ^ 0xff) & flagBits);
    }

    public static void selectCountryTab(int tab) {
        listSelection = -1;
        TabBar.setSelectedIndex("country", tab);
    }

    /**
     * Requests one page of a ranking: rank type as a byte, page as a short, packet 5122.
     */
    static void sendCountryRankRequest(int rankType, int page) {
        DataStore.openOutput("reqCountryRank");
        DataStore.writeByte("reqCountryRank", (byte) rankType);
        DataStore.writeShort("reqCountryRank", (short) page);
        byte[] data = DataStore.getOutputBytes("reqCountryRank");
        DataStore.closeOutput("reqCountryRank");
        PacketBuffer.addPacket((short) 5122, data);
    }

    // the target is sent by id when no name is given, otherwise by name
    static void sendJoinRequestAction(int action, long roleId, String roleName) {
        // The action is written as a short here, while sendJoinCtrl writes it as a byte; packet id
        // 5144.
        DataStore.openOutput("reqCountryReqJoinCtrl");
        DataStore.writeShort("reqCountryReqJoinCtrl", (short) action);
        if (roleName == null) {
            DataStore.writeByte("reqCountryReqJoinCtrl", (byte) 0);
            DataStore.writeLong("reqCountryReqJoinCtrl", roleId);
        } else {
            DataStore.writeByte("reqCountryReqJoinCtrl", (byte) 1);
            DataStore.writeUTF("reqCountryReqJoinCtrl", roleName);
        }
        byte[] data = DataStore.getOutputBytes("reqCountryReqJoinCtrl");
        DataStore.closeOutput("reqCountryReqJoinCtrl");
        PacketBuffer.addPacket((short) 5144, data);
    }

    /**
     * Records the action with CountryScreen.setPageFlag before sending. The target is by id when
     * no name is given, otherwise by name, followed by a short value; packet 5140.
     */
    static void sendJoinCtrl(int action, long roleId, String roleName, int value) {
        CountryScreen.setPageFlag(action);
        DataStore.openOutput("reqCountryReqJoinCtrl");
        DataStore.writeByte("reqCountryReqJoinCtrl", (byte) action);
        if (roleName == null) {
            DataStore.writeByte("reqCountryReqJoinCtrl", (byte) 0);
            DataStore.writeLong("reqCountryReqJoinCtrl", roleId);
        } else {
            DataStore.writeByte("reqCountryReqJoinCtrl", (byte) 1);
            DataStore.writeUTF("reqCountryReqJoinCtrl", roleName);
        }
        DataStore.writeShort("reqCountryReqJoinCtrl", (short) value);
        byte[] data = DataStore.getOutputBytes("reqCountryReqJoinCtrl");
        DataStore.closeOutput("reqCountryReqJoinCtrl");
        PacketBuffer.addPacket((short) 5140, data);
    }

    /**
     * Sends an action byte, the target by id or by name, then five values truncated to shorts;
     * packet 5148.
     */
    static void sendVagrantSet(int action, long roleId, String roleName, int value1, int value2, int value3, int value4, int value5) {
        DataStore.openOutput("reqCountryVagrantSet");
        DataStore.writeByte("reqCountryVagrantSet", (byte) action);
        if (roleName == null) {
            DataStore.writeByte("reqCountryVagrantSet", (byte) 0);
            DataStore.writeLong("reqCountryVagrantSet", roleId);
        } else {
            DataStore.writeByte("reqCountryVagrantSet", (byte) 1);
            DataStore.writeUTF("reqCountryVagrantSet", roleName);
        }
        DataStore.writeShort("reqCountryVagrantSet", (short) value1);
        DataStore.writeShort("reqCountryVagrantSet", (short) value2);
        DataStore.writeShort("reqCountryVagrantSet", (short) value3);
        DataStore.writeShort("reqCountryVagrantSet", (short) value4);
        DataStore.writeShort("reqCountryVagrantSet", (short) value5);
        byte[] data = DataStore.getOutputBytes("reqCountryVagrantSet");
        DataStore.closeOutput("reqCountryVagrantSet");
        PacketBuffer.addPacket((short) 5148, data);
    }

    /**
     * Sends the notice type and text; packet 5134.
     */
    static void sendNoticeModify(int noticeType, String notice) {
        DataStore.openOutput("reqCountryNoticeModify");
        DataStore.writeByte("reqCountryNoticeModify", (byte) noticeType);
        DataStore.writeUTF("reqCountryNoticeModify", notice);
        byte[] data = DataStore.getOutputBytes("reqCountryNoticeModify");
        DataStore.closeOutput("reqCountryNoticeModify");
        PacketBuffer.addPacket((short) 5134, data);
    }

    /**
     * Sends an action byte, a text and a short value; packet 5160.
     */
    static void sendNormalCountry(int action, String text, int value) {
        DataStore.openOutput("reqNormalCountry");
        DataStore.writeByte("reqNormalCountry", (byte) action);
        DataStore.writeUTF("reqNormalCountry", text);
        DataStore.writeShort("reqNormalCountry", (short) value);
        byte[] data = DataStore.getOutputBytes("reqNormalCountry");
        DataStore.closeOutput("reqNormalCountry");
        PacketBuffer.addPacket((short) 5160, data);
    }

    /**
     * Stores the role id, requests that role's info by id alone, and resets roleViewState to 0.
     */
    public static void openRoleView(long roleId) {
        viewRoleId = roleId;
        ClanManaFlow.sendRoleInfoRequest(viewRoleId, null);
        roleViewState = 0;
    }

    /**
     * Sends a corp id and action byte; packet 5180.
     */
    static void sendCorpMemberCtrl(long corpId, int action) {
        DataStore.openOutput("reqCountryCorpMemCtrl");
        DataStore.writeLong("reqCountryCorpMemCtrl", corpId);
        DataStore.writeByte("reqCountryCorpMemCtrl", (byte) action);
        byte[] data = DataStore.getOutputBytes("reqCountryCorpMemCtrl");
        DataStore.closeOutput("reqCountryCorpMemCtrl");
        PacketBuffer.addPacket((short) 5180, data);
    }

    /**
     * Records the action in corpMemCtrlSeq, then sends corp id, action, two long values and three
     * values truncated to shorts; packet 5178. Callers pass -1 as the first value and the target
     * member id as the second.
     */
    static void sendCorpMemberAdjust(long corpId, int action, long value1, long value2, int value3, int value4, int value5) {
        corpMemCtrlSeq = action;
        DataStore.openOutput("reqCountryCorpMemCtrl");
        DataStore.writeLong("reqCountryCorpMemCtrl", corpId);
        DataStore.writeByte("reqCountryCorpMemCtrl", (byte) action);
        DataStore.writeLong("reqCountryCorpMemCtrl", value1);
        DataStore.writeLong("reqCountryCorpMemCtrl", value2);
        DataStore.writeShort("reqCountryCorpMemCtrl", (short) value3);
        DataStore.writeShort("reqCountryCorpMemCtrl", (short) value4);
        DataStore.writeShort("reqCountryCorpMemCtrl", (short) value5);
        byte[] data = DataStore.getOutputBytes("reqCountryCorpMemCtrl");
        DataStore.closeOutput("reqCountryCorpMemCtrl");
        PacketBuffer.addPacket((short) 5178, data);
    }

    /**
     * Sends three amounts for coin, food and gold in that order; updateExchange sets exactly one
     * of them to a positive value. Packet 5132.
     */
    static void sendDonateResource(long value1, long value2, long value3) {
        DataStore.openOutput("REQ_COUNTRY_DONATE_RESOUTCE");
        DataStore.writeLong("REQ_COUNTRY_DONATE_RESOUTCE", value1);
        DataStore.writeLong("REQ_COUNTRY_DONATE_RESOUTCE", value2);
        DataStore.writeLong("REQ_COUNTRY_DONATE_RESOUTCE", value3);
        byte[] data = DataStore.getOutputBytes("REQ_COUNTRY_DONATE_RESOUTCE");
        DataStore.closeOutput("REQ_COUNTRY_DONATE_RESOUTCE");
        PacketBuffer.addPacket((short) 5132, data);
    }

    /**
     * Sends two long values and a text; packet 5154.
     */
    static void sendApplyResource(long value1, long value2, String text) {
        DataStore.openOutput("reqCountryApplyResource");
        DataStore.writeLong("reqCountryApplyResource", value1);
        DataStore.writeLong("reqCountryApplyResource", value2);
        DataStore.writeUTF("reqCountryApplyResource", text);
        byte[] data = DataStore.getOutputBytes("reqCountryApplyResource");
        DataStore.closeOutput("reqCountryApplyResource");
        PacketBuffer.addPacket((short) 5154, data);
    }

    /**
     * Opens the amount entry dialog with the value preset to the maximum. The input field and its
     * unit label are centred together: x = (screen width - (panelWidth / 2 + label width)) / 2 +
     * label width, so with screen 480, panelWidth 460 and label 40 the field starts at 145.
     * Confirm sits at the left, maximum in the centre and return at the right; the maximum button
     * (index 1) is selected first.
     */
    static void openAdjustDialog(long targetId, long maxValue, String title, String label) {
        adjustTargetId = targetId;
        CountryScreen.adjustMax = maxValue;
        CountryScreen.adjustValue = maxValue;
        CountryScreen.adjustCaption = title;
        CountryScreen.adjustUnit = label + "";
        String[] buttonNames = {"inputadjust", "maxadjust", "sureadjust", "returnadjust"};
        // inputWidth uses panelWidth before the next line resets it to TipDialog.panelWidth - 10.
        int inputWidth = panelWidth * 3 / 4;
        int inputHeight = ScriptResourceApi.getImageHeight(1893, 0) * 3;
        panelWidth = TipDialog.panelWidth - 10;
        CountryScreen.adjustPanelHeight = TipDialog.panelHeight - buttonHeight - 15;
        int buttonY = TipDialog.closeButtonY + TipDialog.bottomY - buttonHeight - 5;
        TipDialog.getTextHeight(title, panelWidth - 20);
        // The input area is three image heights plus 35 pixels, and inputTop places it at the
        // bottom of the adjust area.
        CountryScreen.panelHeight = inputHeight + 25 + 10;
        int inputTop = TipDialog.panelY + 5 + CountryScreen.adjustPanelHeight - CountryScreen.panelHeight;
        int labelWidth = ScriptGraphics.getTextWidth(CountryScreen.adjustUnit);
        ItemGroups.removeGroup("adjust", true);
        CommandBuffer.addCommandWithText(buttonNames[0], 11, -1, -1, "", panelWidth / 2);
        CommandBuffer.addCommandWithText(buttonNames[1], 8, 2663, 2663, "", buttonWidth);
        CommandBuffer.addCommandWithText(buttonNames[2], 8, 2570, 2570, "", buttonWidth);
        CommandBuffer.addCommandWithText(buttonNames[3], 8, 2547, 2547, "", buttonWidth);
        if (ItemGroups.addGroup("adjust") == 0) {
            ItemGroups.addPositionedItem("adjust", buttonNames[0], (ActionDispatcher.screenWidth - (panelWidth / 2 + labelWidth)) / 2 + labelWidth, inputTop + 5 + (25 - TipDialog.getFrameWidth(11)) / 2);
            ItemGroups.addPositionedItem("adjust", buttonNames[2], TipDialog.panelX + 5, buttonY);
            ItemGroups.addPositionedItem("adjust", buttonNames[1], (ActionDispatcher.screenWidth - buttonWidth) / 2, buttonY);
            ItemGroups.addPositionedItem("adjust", buttonNames[3], TipDialog.panelX + TipDialog.panelWidth - 5 - buttonWidth, buttonY);
        }
        ItemGroups.setSelectedIndex("adjust", 1);
        // The adjust bar is centred horizontally, 30 pixels below the top of the input area.
        CountryScreen.adjustBar = new short[]{(short) ((ActionDispatcher.screenWidth - inputWidth) / 2), (short) (inputTop + 30), (short) inputWidth, (short) inputHeight};
    }

    // a non-negative id is sent by id, otherwise the role is looked up by name
    public static void requestLivelihoodInfo(long roleId, String roleName) {
        // The request time is recorded and lastTime reset before the packet is queued; packet
        // 25218.
        livelihoodStartTime = ScriptUtil.getCurrentTime();
        lastTime = 0L;
        DataStore.openOutput("REQ_COUNTRY_LIVELIHOOD_INFO");
        if (roleId >= 0L) {
            DataStore.writeByte("REQ_COUNTRY_LIVELIHOOD_INFO", (byte) 0);
            DataStore.writeLong("REQ_COUNTRY_LIVELIHOOD_INFO", roleId);
        } else {
            DataStore.writeByte("REQ_COUNTRY_LIVELIHOOD_INFO", (byte) 1);
            DataStore.writeUTF("REQ_COUNTRY_LIVELIHOOD_INFO", roleName);
        }
        byte[] data = DataStore.getOutputBytes("REQ_COUNTRY_LIVELIHOOD_INFO");
        DataStore.closeOutput("REQ_COUNTRY_LIVELIHOOD_INFO");
        PacketBuffer.addPacket((short) 25218, data);
    }

    /**
     * Sends a target id, an int value and a text; the enemy screens pass the wanted page as the
     * value. Packet 5166.
     */
    public static void sendMilitaryRequest(long roleId, String text, int value) {
        DataStore.openOutput("reqCountryMilitary");
        DataStore.writeLong("reqCountryMilitary", roleId);
        DataStore.writeInt("reqCountryMilitary", value);
        DataStore.writeUTF("reqCountryMilitary", text);
        byte[] data = DataStore.getOutputBytes("reqCountryMilitary");
        DataStore.closeOutput("reqCountryMilitary");
        PacketBuffer.addPacket((short) 5166, data);
    }
	/**
	 * Lays out the ranking page: a four-tab bar with tab 1 selected, four paging buttons and a
	 * list above them. Old commands of the same names are removed before being added again, so
	 * each command exists once.
	 */
	public static void openPage() {
		String[] menuCmds = new String[]{"up", "page", "down", "return"};
		int cmdH = ScriptResourceApi.getImageHeight(1876, 0);
		CountryScreen.panelBounds = new short[]{(short)(TipDialog.panelX + 5), (short)(TipDialog.closeButtonY + cmdH + 5), (short)(TipDialog.panelWidth - 15), (short)(TipDialog.bottomY - cmdH - 10)};
		short[][] btnImgs = new short[][]{{2349, 2348}, {2369, 2368}, {2345, 2344}, {2387, 2386}};
		TabBar.removeTab("memberrank");
		TabBar.addTab("memberrank", new short[]{(short)TipDialog.panelX, (short)TipDialog.closeButtonY, (short)TipDialog.panelWidth, (short)TipDialog.bottomY});
		for(int i = 0; i < btnImgs.length; ++i) {
			TabBar.addItem("memberrank", btnImgs[i], "");
		}

		TabBar.setSelectedIndex("memberrank", 1);
		ItemGroups.removeGroup("memberrank", false);
		for(int i = 0; i < menuCmds.length; ++i) {
			CommandBuffer.remove(menuCmds[i]);
		}

		CommandBuffer.addCommandWithText(menuCmds[0], 8, 2612, 2612, "", buttonWidth);
		CommandBuffer.addCommandWithText(menuCmds[1], 8, -1, -1, "0/0", buttonWidth);
		CommandBuffer.addCommandWithText(menuCmds[2], 8, 2617, 2617, "", buttonWidth);
		CommandBuffer.addCommandWithText(menuCmds[3], 8, 2547, 2547, "", buttonWidth);
		if (ItemGroups.addGroup("memberrank") == 0) {
			int startX = TipDialog.panelX + 5;
			int startY = TipDialog.closeButtonY + TipDialog.bottomY - 5 - lineHeight;
			int gap = (TipDialog.panelWidth - 10 - buttonWidth * 4) / 3;
			ItemGroups.addPositionedItem("memberrank", menuCmds[0], startX, startY);
			ItemGroups.addPositionedItem("memberrank", menuCmds[1], startX + buttonWidth + gap, startY);
			ItemGroups.addPositionedItem("memberrank", menuCmds[2], startX + (buttonWidth + gap) * 2, startY);
			ItemGroups.addPositionedItem("memberrank", menuCmds[3], startX + (buttonWidth + gap) * 3, startY);
		}

		ListManager.removeList("memberrank");
		// memberIndex -1 matches no tab, so the next handleInput call treats tab 1 as newly
		// selected and requests its first page; stanceFlag 1 starts with button focus.
		ListManager.addList("memberrank", new short[]{CountryScreen.panelBounds[0], CountryScreen.panelBounds[1], CountryScreen.panelBounds[2], (short)(CountryScreen.panelBounds[3] - 5 - lineHeight)});
		CountryPage.memberIndex = -1;
		CountryPage.stanceFlag = 1;
		CountryUI.resetFlag();
		ScriptSystem.removeLabel("compage");
	}

	/**
	 * Runs one frame of the ranking page. Returns 1 when a row is activated with list focus, 0
	 * when the return button fires, -1 otherwise. A changed tab triggers a page request; otherwise
	 * list and buttons share input through stanceFlag.
	 */
	public static int handleInput() {
		int closeCode = 1;
		boolean result;
		int state = TipDialog.getPressDelayState();
		TabBar.handleInput("memberrank", 3);
		int idx = TabBar.getSelectedIndex("memberrank");
		if (state == 0) {
			if (memberIndex == idx) {
				// Same list result convention as updateCityPage: item count leaves the list, -100
				// or below takes list focus, 10000 or above activates the row.
				int sel = ListManager.updateInput("memberrank", stanceFlag == 0 ? 3 : 2);
				if (ListManager.getItemCount("memberrank") == 0 && stanceFlag == 0) {
					CountryPage.stanceFlag = 1;
					result = false;
				} else if (sel == ListManager.getItemCount("memberrank") && stanceFlag == 0) {
					CountryPage.stanceFlag = 1;
					result = false;
				} else if (sel <= -100) {
					CountryPage.stanceFlag = 0;
					result = false;
				} else if (sel >= 10000) {
					CountryPage.stanceFlag = 0;
					result = true;
				} else {
					result = false;
				}

				state = TipDialog.getPressDelayState();
				if (state == 0) {
					// State 1 on the first button hands focus back to the list.
					if ((ScriptSystem.hasState(1) || ScriptSystem.hasFlag(1)) && ItemGroups.getSelectedIndex("memberrank") == 0) {
						CountryPage.stanceFlag = 0;
						ScriptSystem.resetCounters();
					}

					if (ScriptSystem.hasState(262144)) {
						CountryPage.stanceFlag = 1;
						TipDialog.startPressDelay();
						ItemGroups.setSelectedIndex("memberrank", ItemGroups.getFreeItemSlot("memberrank") - 1);
						ScriptSystem.resetCounters();
					}

					String tmp = ItemGroups.moveSelection("memberrank", stanceFlag == 1 ? 3 : 2);
					if (tmp.endsWith("2")) {
						CountryPage.stanceFlag = 1;
						ScriptSystem.resetCounters();
						result = true;
					} else if (tmp.endsWith("1")) {
						CountryPage.stanceFlag = 1;
						ScriptSystem.resetCounters();
					}
				}
			} else {
				if (memberIndex != idx) {
					CountryPage.memberIndex = (byte)idx;
					dutyFlag = 1;
					// each tab has its own bit for a pending request
					if ((CountryScreen.pageInfo == null || CountryScreen.pageInfo[idx] == null || CountryScreen.memberNames != null) 
						&& !CountryScreen.hasFlag((byte)(int)ScriptMath.power(2, idx))) {
						ListManager.clearItems("memberrank");
						CountryScreen.addFlag((byte)(int)ScriptMath.power(2, idx));
						// The page sent is the tab's stored current page when it is above 0,
						// otherwise 1.
						sendRoleRequest(idx, CountryScreen.pageInfo != null && CountryScreen.pageInfo[idx] != null && CountryScreen.pageInfo[idx][1] > 0 ? (int)CountryScreen.pageInfo[idx][1] : 1);
					}
				}

				result = false;
			}
		} else {
			result = false;
		}

		String newDays = ScriptSystem.getLabel("compage");
		// A typed page number is sent only when it is numeric, differs from the current page and
		// lies between 1 and the page count, and only while the tab has no request pending.
		if (!newDays.equals("") && ScriptUtil.isNumeric(newDays) && CountryScreen.pageInfo != null && CountryScreen.pageInfo[memberIndex] != null && !newDays.equals("" + CountryScreen.pageInfo[memberIndex][1])) {
			if (!CountryScreen.hasFlag((byte)(int)ScriptMath.power(2, idx))) {
				int newDays1 = ScriptUtil.parseIntSafe(newDays);
				if (newDays1 >= 1 && newDays1 <= (int)CountryScreen.pageInfo[memberIndex][0]) {
					sendRoleRequest(memberIndex, newDays1);
					CountryScreen.addFlag((byte)(int)ScriptMath.power(2, idx));
					dutyFlag = 1;
					ScriptSystem.removeLabel("compage");
				}
			}
		}

		// Activation: with list focus the row result 1 is returned; with button focus 0 pages
		// back, 1 opens the page dialog with the current page, 2 pages forward and 3 leaves. For
		// page 2 of 4, button 0 requests page 1 and button 2 page 3.
		if (state == 2 || result) {
			if (stanceFlag == 0) {
				return closeCode;
			}

			if (stanceFlag == 1) {
				byte selectedIndex = ItemGroups.getSelectedIndex("memberrank");
				if (selectedIndex == 0) {
					if (CountryScreen.pageInfo != null && CountryScreen.pageInfo[memberIndex][1] > 1 && !CountryScreen.hasFlag((byte)(int)ScriptMath.power(2, memberIndex))) {
						dutyFlag = 1;
						sendRoleRequest(memberIndex, (int)CountryScreen.pageInfo[memberIndex][1] - 1);
						CountryScreen.addFlag((byte)(int)ScriptMath.power(2, idx));
						ScriptSystem.removeLabel("compage");
					}
				} else if (selectedIndex == 1) {
					ScriptSystem.createLabel("compage", 
						TextLoader.getText(115, "di_标题输入页码", (String[][])null), 
						"" + CountryScreen.pageInfo[memberIndex][1], 0, 1, 5, 1, false);
				} else if (selectedIndex == 2) {
					if (CountryScreen.pageInfo != null && CountryScreen.pageInfo[memberIndex][1] < CountryScreen.pageInfo[memberIndex][0] 
						&& !CountryScreen.hasFlag((byte)(int)ScriptMath.power(2, memberIndex))) {
						dutyFlag = 1;
						sendRoleRequest(memberIndex, (int)CountryScreen.pageInfo[memberIndex][1] + 1);
						CountryScreen.addFlag((byte)(int)ScriptMath.power(2, idx));
						ScriptSystem.removeLabel("compage");
					}
				} else if (selectedIndex == 3) {
					// Leaving drops the cached names and paging so the next open loads fresh data.
					CountryScreen.memberNames = (String[][])null;
					CountryScreen.pageInfo = (short[][])null;
					return 0;
				}
			}
		}

		return -1;
	}

	/**
	 * Draws the ranking page. Rows are drawn only when the list has items and the tab has no
	 * request pending; otherwise an empty panel shows the loading or empty-list text.
	 */
	public static void drawPage() {
		TipDialog.drawPanel(6, TipDialog.panelX + 1, TipDialog.panelY, TipDialog.panelWidth - 2, 50);
		TipDialog.drawCenteredFrame(TipDialog.panelX, TipDialog.panelY, 9, TipDialog.panelWidth, 2683, false);
		TabBar.render("memberrank");
		if (CountryScreen.pageInfo != null && memberIndex != -1) {
			CommandBuffer.setText("page", CountryScreen.pageInfo[memberIndex][1] + "/" + CountryScreen.pageInfo[memberIndex][0]);
		}

		ItemGroups.drawGroup("memberrank", stanceFlag == 1, false);
		short panelX = ListManager.getStats("memberrank")[0];
		short panelY = ListManager.getStats("memberrank")[1];
		short panelW = ListManager.getStats("memberrank")[2];
		short panelH = ListManager.getStats("memberrank")[3];
		if (ListManager.getItemCount("memberrank") > 0 && !CountryScreen.hasFlag((byte)(int)ScriptMath.power(2, memberIndex))) {
			ListManager.drawList("memberrank", panelX + panelW, panelY, panelH);
			// Row height is the list's total height (stats element 5) divided by the row count,
			// less 3: 300 pixels over 5 rows gives 57.
			int itemH = ListManager.getStats("memberrank")[5] / ListManager.getItemCount("memberrank") - 3;
			short scroll = ListManager.getStats("memberrank")[4];
			int[] oriClip = ScriptGraphics.getClip();
			ScriptGraphics.setClip(panelX, panelY - 3, panelW, panelH);

			for(int i = 0; i < ListManager.getItemCount("memberrank"); ++i) {
				int itemY = ListManager.itemOffset("memberrank", i);
				// Only rows overlapping the visible window are drawn, testing their top and bottom
				// against the scroll offset.
				if (itemY + itemH - scroll > 0 && itemY - scroll <= panelH) {
					boolean bSelect = ListManager.getCursor("memberrank") == i && stanceFlag == 0;
					TipDialog.drawPanel(5, panelX, panelY + itemY - scroll, panelW - 5, itemH);
					String playerName = CountryScreen.memberNames[memberIndex][i];
					// Tab 0 rows show the duty text looked up from cityShorts and the holder's
					// name, or text 2043 when the post is empty; tabs 1 to 3 show the name with a
					// value from cityLongs, cityLongs2 or cityLongs3.
					if (memberIndex == 0) {
						TipDialog.drawTextAt(ScriptState.lookupText((int)CountryScreen.cityShorts[i]), panelX + 5, panelY + 3 + itemY - scroll, 0, 15204202);
						TipDialog.drawTextAt(playerName.equals("") ? 
							TextLoader.getText(2043, "di_标题无", (String[][])null) 
							: " " + playerName, panelX + 5 + ScriptGraphics.getTextWidth(ScriptState.lookupText((int)CountryScreen.cityShorts[i])), 
							panelY + 3 + itemY - scroll, 0, 6280918);
					} else {
						TipDialog.drawTextAt(playerName, panelX + 5, panelY + itemY - scroll, 0, 6280918);
						if (memberIndex == 1) {
							TipDialog.drawTextAt("(" + CountryScreen.cityLongs[i] + ")", ScriptGraphics.getTextWidth(playerName) + panelX + 10, panelY + itemY - scroll, 0, 15204202);
						} else if (memberIndex == 2) {
							TipDialog.drawTextAt("(" + CountryScreen.cityLongs2[i] + ")", ScriptGraphics.getTextWidth(playerName) + panelX + 10, panelY + itemY - scroll, 0, 15204202);
						} else if (memberIndex == 3) {
							TipDialog.drawTextAt("(" + CountryScreen.cityLongs3[i] + ")", ScriptGraphics.getTextWidth(playerName) + panelX + 10, panelY + itemY - scroll, 0, 15204202);
						}
					}

					if (bSelect) {
						TipDialog.drawPanel(3, panelX - 2, panelY + itemY - 3 - scroll, panelW - 5 + 4, itemH + 6);
					}
				}
			}

			// The clip saved before drawing rows is restored so later drawing is not clipped.
			ScriptGraphics.setClip(oriClip[0], oriClip[1], oriClip[2], oriClip[3]);
		} else {
			TipDialog.drawPanel(5, panelX, panelY, panelW, panelH);
			TipDialog.drawTextOutlined(CountryScreen.hasFlag((byte)(int)ScriptMath.power(2, memberIndex)) ? 
				TextLoader.getText(53, "di_联网数据请求", (String[][])null) 
				: TextLoader.getText(5, "di_列表为空", (String[][])null), 
				panelX + 5, panelY + 10, 8321219, 0, 0);
		}
	}

	/**
	 * Builds the info panel buttons in the right column of ArmyPanel.panelRect2, spaced by nSpace
	 * = frame-8 height + 5: battle merit at top + 5, contribution one step lower, commoner two
	 * steps, attack four steps. With nSpace 25 these are offsets 5, 30, 55 and 105; the ally
	 * button goes below ArmyPanel.panelRect. Focus starts on the ally button.
	 */
	public static void initButtons() {
		int buttonH = TipDialog.getFrameWidth(8);
		int buttonW = scaleUnit * 2 + 40;
		int nSpace = TipDialog.getFrameWidth(8) + 5;
		commonerRect = new short[]{(short)(ArmyPanel.panelRect2[0] + ArmyPanel.panelRect2[2] - 5 - buttonW), (short)(ArmyPanel.panelRect2[1] + 5 + nSpace * 2), (short)buttonW, (short)buttonH};
		allyRect = new short[]{ArmyPanel.panelRect[0], (short)(ArmyPanel.panelRect[1] + ArmyPanel.panelRect[3] + 3), (short)(buttonW + 10), (short)buttonH};
		battleRect = new short[]{(short)(ArmyPanel.panelRect2[0] + ArmyPanel.panelRect2[2] - 5 - buttonW), (short)(ArmyPanel.panelRect2[1] + 5), (short)buttonW, (short)buttonH};
		buttonRects = new short[]{(short)(ArmyPanel.panelRect2[0] + ArmyPanel.panelRect2[2] - 5 - buttonW), (short)(ArmyPanel.panelRect2[1] + 5 + nSpace), (short)buttonW, (short)buttonH};
		attackRect = new short[]{(short)(ArmyPanel.panelRect2[0] + ArmyPanel.panelRect2[2] - 5 - buttonWidth), (short)(nSpace * 4 + (ArmyPanel.panelRect2[1] + 5)), (short)buttonWidth, (short)buttonH};
		armyStage2 = 1;
		CountryScreen.phase = 1;
		// Duty types other than 4 and 5 set the share channel's pending key.
		if (Role.getCountryDutytype() != 5 && Role.getCountryDutytype() != 4) {
			ShareChannel.setPendingKey(ShareChannel.extraTextB);
		}
	}

	/**
	 * Handles the info panel buttons. A touch on a button focuses it and starts the press delay;
	 * state 131072 focuses the ally button. With focus active the buttons form the chain 2, 3, 0,
	 * 4, 1: state 2 steps toward 1 and returns 2 when already on 1, state 1 steps toward 2 and
	 * returns 0 when already on 2, and state 65536 runs applyAction. Returns -1 otherwise.
	 */
	public static int handleButtonInput() {
		int result = 2;
		if (ScriptSystem.applyFlagsInverted(1, commonerRect[0], commonerRect[1], commonerRect[2], commonerRect[3])) {
			CountryScreen.phase = 1;
			CountryPage.armyStage2 = 0;
			TipDialog.startPressDelay();
			ScriptSystem.resetCounters();
		} else if (ScriptSystem.applyFlagsInverted(1, allyRect[0], allyRect[1], allyRect[2], allyRect[3])) {
			CountryScreen.phase = 1;
			CountryPage.armyStage2 = 1;
			TipDialog.startPressDelay();
			ScriptSystem.resetCounters();
		} else if (ScriptSystem.hasState(131072)) {
			CountryScreen.phase = 1;
			CountryPage.armyStage2 = 1;
			TipDialog.startPressDelay();
			ScriptSystem.resetCounters();
		} else if (ScriptSystem.applyFlagsInverted(1, battleRect[0], battleRect[1], battleRect[2], battleRect[3])) {
			CountryScreen.phase = 1;
			CountryPage.armyStage2 = 2;
			TipDialog.startPressDelay();
			ScriptSystem.resetCounters();
		} else if (ScriptSystem.applyFlagsInverted(1, buttonRects[0], buttonRects[1], buttonRects[2], buttonRects[3])) {
			CountryScreen.phase = 1;
			CountryPage.armyStage2 = 3;
			TipDialog.startPressDelay();
			ScriptSystem.resetCounters();
		} else if (ScriptSystem.applyFlagsInverted(1, attackRect[0], attackRect[1], attackRect[2], attackRect[3])) {
			CountryScreen.phase = 1;
			CountryPage.armyStage2 = 4;
			TipDialog.startPressDelay();
			ScriptSystem.resetCounters();
		} else if (CountryScreen.phase == 1) {
			if (ScriptSystem.hasState(2)) {
				ScriptSystem.resetCounters();
				if (CountryPage.armyStage2 == 1) {
					return result;
				}

				if (CountryPage.armyStage2 == 0) {
					CountryPage.armyStage2 = 4;
				} else if (CountryPage.armyStage2 == 2) {
					CountryPage.armyStage2 = 3;
				} else if (CountryPage.armyStage2 == 3) {
					CountryPage.armyStage2 = 0;
				} else if (CountryPage.armyStage2 == 4) {
					CountryPage.armyStage2 = 1;
				}
			} else if (ScriptSystem.hasState(1)) {
				ScriptSystem.resetCounters();
				if (CountryPage.armyStage2 == 0) {
					CountryPage.armyStage2 = 3;
				} else if (CountryPage.armyStage2 == 3) {
					CountryPage.armyStage2 = 2;
				} else {
					if (CountryPage.armyStage2 == 2) {
						return 0;
					}

					if (CountryPage.armyStage2 == 1) {
						CountryPage.armyStage2 = 4;
					} else if (CountryPage.armyStage2 == 4) {
						CountryPage.armyStage2 = 0;
					}
				}
			} else if (ScriptSystem.hasState(65536)) {
				ScriptSystem.resetCounters();
				applyAction();
			}
		}

		return -1;
	}

	/**
	 * Runs the focused info panel button. Button 0 opens the member ranking on rank 0 with a
	 * refresh. Button 1 splits by duty text: duties 434 and 435 get tip 436, duty 330 opens the
	 * abdication result (1 while getGoldCost is positive, 0 otherwise), others request subsidy 1
	 * with tip 437. Buttons 2 and 3 open the merit or contribution help panels, and 4 shows the
	 * attack item illustration or first requests its item data.
	 */
	public static void applyAction() {
		if (CountryPage.armyStage2 == 0) {
			CountryScreen.menuIndex = 2;
			CountryPage.actionCode2 = 0;
			CountryManager.requestRefresh();
			CountryScreen.selectMemberRank(0);
		} else {
			String lastData;
			if (CountryPage.armyStage2 == 1) {
				lastData = ScriptState.lookupText(Role.getCountryDuty());
				if (!lastData.equals(TextLoader.getText(434, "di_游民", (String[][])null)) && !lastData.equals(TextLoader.getText(435, "di_国民", (String[][])null))) {
					if (lastData.equals(TextLoader.getText(330, "di_国王", (String[][])null))) {
						BattleScreen.flushPending = true;
						CountryScreen.menuIndex = 2;
						CountryPage.actionCode2 = 13;
						if (ScriptState.getGoldCost() > 0L) {
							ActionDispatcher.showSwitchResult(1);
						} else {
							ActionDispatcher.showSwitchResult(0);
						}
					} else {
						requestSubsidy(1);
						TipDialog.showTip(TextLoader.getText(437, "di_领取俸禄", (String[][])null));
					}
				} else {
					TipDialog.showTip(TextLoader.getText(436, "di_提示官员领取", (String[][])null));
				}
			} else if (CountryPage.armyStage2 == 2) {
				CountryScreen.menuIndex = 2;
				CountryPage.actionCode2 = 3;
				CountryManager.infoMode = 1;
				showInfoPanel(TextLoader.getText(438, "di_战功作用", (String[][])null) + "\n" + battleEffectNote + TextLoader.getText(439, "di_战功获取", (String[][])null) + battleGainNote + TextLoader.getText(440, "di_战功衰减", (String[][])null) + battleDecayNote);
			} else if (CountryPage.armyStage2 == 3) {
				CountryScreen.menuIndex = 2;
				CountryPage.actionCode2 = 5;
				CountryManager.infoMode = 2;
				showInfoPanel(TextLoader.getText(441, "di_贡献作用", (String[][])null) + "\n" + helpTextThird + TextLoader.getText(442, "di_贡献获取", (String[][])null) + helpTextFourth + TextLoader.getText(443, "di_贡献衰减", (String[][])null) + infoLossTitle);
			} else if (CountryPage.armyStage2 == 4) {
				BattleScreen.flushPending = true;
				// Item names for slot 5 must be present before the illustration can open; until
				// then the item is requested and a loading tip shown.
				if (BattleScreen.itemNames == null || BattleScreen.itemNames[5] == null) {
					TipDialog.showTip(TextLoader.getText(53, "di_联网数据请求", (String[][])null));
					BattleScreen.requestUseItem((byte)5);
				} else {
					CountryScreen.menuIndex = 2;
					CountryPage.actionCode2 = 19;
					BattleScreen.showIlluPanel(BattleScreen.itemNames[5], (short)2822, null, 0);
				}
			}

		}
	}

	/**
	 * Draws the info panel: merit, contribution, duty and election countdown lines spaced by
	 * nSpace, two abdication lines when getGoldCost is positive, and the five buttons with the
	 * focused one highlighted while phase is 1.
	 */
	public static void drawInfoPanel() {
		TipDialog.drawPanel(5, ArmyPanel.panelRect2[0], ArmyPanel.panelRect2[1], ArmyPanel.panelRect2[2], ArmyPanel.panelRect2[3]);
		TipDialog.drawCenteredFrame(commonerRect[0], commonerRect[1], 8, commonerRect[2], 2545, CountryPage.armyStage2 == 0 && CountryScreen.phase == 1);
		int nThis = ArmyPanel.panelRect2[0] + 5;
		int nY = ArmyPanel.panelRect2[1] + 5;
		int nSpace = TipDialog.getFrameWidth(8) + 5;
		TipDialog.drawTextOutlined(TextLoader.getText(1896, "di_标题战功", (String[][])null) + ": " + Role.getFigCredit(), nThis, nY, 8321219, 0, 0);
		nY += nSpace;
		TipDialog.drawTextOutlined(TextLoader.getText(444, "di_贡献", (String[][])null) + ": " + Role.getOffer(), nThis, nY, 8321219, 0, 0);
		nY += nSpace;
		TipDialog.drawTextOutlined(TextLoader.getText(224, "di_官职", (String[][])null) + ScriptState.lookupText(Role.getCountryDuty()), nThis, nY, 8321219, 0, 0);
		nY += nSpace;
		TipDialog.drawTextOutlined(TextLoader.getText(445, "di_轮选时间", (String[][])null), nThis, nY, 8321219, 0, 0);
		nY += nSpace;
		TipDialog.drawTextOutlined(TipDialog.formatDuration(ScriptState.getRemainingSeconds()), nThis, nY, 6280918, 0, 0);
		if (ScriptState.getGoldCost() > 0L) {
			nY += nSpace;
			TipDialog.drawTextOutlined(TextLoader.getText(446, "di_国王让位", (String[][])null) + ScriptState.getTitleText(), nThis, nY, 8321219, 0, 0);
			nY += nSpace;
			// getGoldCost is divided by 1000 before formatting, while getRemainingSeconds above is
			// formatted as it is.
			TipDialog.drawTextOutlined(TextLoader.getText(447, "di_还剩余", (String[][])null) + TipDialog.formatDuration(ScriptState.getGoldCost() / 1000L), nThis, nY, 6280918, 0, 0);
		}

		// The ally button image depends on duty: the king (text 330) gets 3268 while getGoldCost
		// is positive and 2862 otherwise; other duties get 2828.
		if (ScriptState.lookupText(Role.getCountryDuty()).equals(TextLoader.getText(330, "di_国王", (String[][])null))) {
			if (ScriptState.getGoldCost() > 0L) {
				TipDialog.drawCenteredFrame(allyRect[0], allyRect[1], 8, allyRect[2], 3268, CountryPage.armyStage2 == 1 && CountryScreen.phase == 1);
			} else {
				TipDialog.drawCenteredFrame(allyRect[0], allyRect[1], 8, allyRect[2], 2862, CountryPage.armyStage2 == 1 && CountryScreen.phase == 1);
			}
		} else {
			TipDialog.drawCenteredFrame(allyRect[0], allyRect[1], 8, allyRect[2], 2828, CountryPage.armyStage2 == 1 && CountryScreen.phase == 1);
		}

		TipDialog.drawCenteredFrame(battleRect[0], battleRect[1], 8, battleRect[2], 2659, CountryPage.armyStage2 == 2 && CountryScreen.phase == 1);
		TipDialog.drawCenteredFrame(buttonRects[0], buttonRects[1], 8, buttonRects[2], 2659, CountryPage.armyStage2 == 3 && CountryScreen.phase == 1);
		TipDialog.drawCenteredFrame(attackRect[0], attackRect[1], 8, attackRect[2], 2659, CountryPage.armyStage2 == 4 && CountryScreen.phase == 1);
		// The share result is centred under the panel using the width of image 10800.
		ShareChannel.submitShareResult(ArmyPanel.panelRect2[0] + (ArmyPanel.panelRect2[2] - ScriptResourceApi.getImageWidth(10800, 0)) / 2, ArmyPanel.panelRect2[1] + ArmyPanel.panelRect2[3] + 7);
	}

	/**
	 * Handles the info panel opened by showInfoPanel. A touch on the close rect in armyIds or
	 * state 262144 resets exitFlag and starts the press delay; state 65536 counts as confirm.
	 * Returns 0 when exitFlag is 0 and either confirm was seen or the delay reached state 2, -1
	 * otherwise. The text panel scrolls while no delay runs.
	 */
	static int handleCloseInput() {
		boolean result = true;
		int state = TipDialog.getPressDelayState();
		if (state == 0) {
			if (ScriptSystem.applyFlagsInverted(1, armyIds[0], armyIds[1], armyIds[2], armyIds[3]) 
				|| ScriptSystem.hasState(262144)) {
				exitFlag = 0;
				TipDialog.startPressDelay();
				ScriptSystem.resetCounters();
			}

			if (ScriptSystem.hasState(65536)) {
				ScriptSystem.resetCounters();
			} else {
				result = false;
			}

			PanelManager.handlePanelInput(infoPanelStyle, 3);
		} else {
			result = false;
		}

		return !result && state != 2 || exitFlag != 0 ? -1 : 0;
	}

    /**
     * Runs one frame of the trends screen. Touches select a tab or focus a paging button; states 8
     * and 4 move between the two tabs, and moving past tab 1 or before tab 0 switches the country
     * tab bar to tab 3 or 1. With button focus, state 1 moves left (returning 0 from an empty
     * list), state 2 moves right (returning 2 past the last button), and state 65536 runs
     * activateCountryAction.
     */
    public static int updateTrends() {
        byte prevSelection = selectedTab;
        int inputInactiveCount = TipDialog.getPressDelayState();
        if (ScriptSystem.applyFlagsInverted(1, tab0Rect[0], tab0Rect[1], tab0Rect[2], tab0Rect[3])) {
            selectedTab = 0;
            ScriptSystem.resetCounters();
        } else if (ScriptSystem.applyFlagsInverted(1, tab1Rect[0], tab1Rect[1], tab1Rect[2], tab1Rect[3])) {
            selectedTab = 1;
            ScriptSystem.resetCounters();
        } else if (ScriptSystem.applyFlagsInverted(1, prevButtonRect[0], prevButtonRect[1], prevButtonRect[2], prevButtonRect[3])) {
            buttonFocus = 1;
            CountryScreen.phase = 1;
            TipDialog.startPressDelay();
            ScriptSystem.resetCounters();
        } else if (ScriptSystem.applyFlagsInverted(1, pageButtonRect[0], pageButtonRect[1], pageButtonRect[2], pageButtonRect[3])) {
            buttonFocus = 2;
            CountryScreen.phase = 1;
            TipDialog.startPressDelay();
            ScriptSystem.resetCounters();
        } else if (ScriptSystem.applyFlagsInverted(1, nextButtonRect[0], nextButtonRect[1], nextButtonRect[2], nextButtonRect[3])) {
            buttonFocus = 3;
            CountryScreen.phase = 1;
            TipDialog.startPressDelay();
            ScriptSystem.resetCounters();
        } else {
            if (ScriptSystem.hasState(8)) {
                if (selectedTab == 1) {
                    TabBar.setSelectedIndex("country", 3);
                    ScriptSystem.resetCounters();
                } else {
                    ++selectedTab;
                }
            } else if (ScriptSystem.hasState(4)) {
                if (selectedTab == 0) {
                    TabBar.setSelectedIndex("country", 1);
                    ScriptSystem.resetCounters();
                } else {
                    --selectedTab;
                }
            }
            if (buttonFocus != 0) {
                if (ScriptSystem.hasState(1)) {
                    --buttonFocus;
                    if (ListManager.getItemCount("trends") == 0 && buttonFocus == 0) {
                        return 0;
                    }
                    ScriptSystem.resetCounters();
                } else if (ScriptSystem.hasState(2)) {
                    if (buttonFocus >= 3) {
                        return 2;
                    }
                    ++buttonFocus;
                    ScriptSystem.resetCounters();
                } else if (ScriptSystem.hasState(65536)) {
                    activateCountryAction();
                    ScriptSystem.resetCounters();
                }
            }

            // List results: an empty list forces focus onto the previous-page button, 10000 or
            // above activates the row, -100 or below focuses the list, the item count moves to the
            // buttons, and -1 ends the screen with 0.
            int actionResult = ListManager.updateInput("trends", CountryScreen.phase == 1 ? 3 : 2);
            if (ListManager.getItemCount("trends") == 0 && buttonFocus == 0) {
                buttonFocus = 1;
            } else if (actionResult >= 10000) {
                int trendsAction = actionResult - 10000;
                activateCountryAction();
            } else if (actionResult <= -100) {
                int trendsAction = -actionResult - 100;
                CountryScreen.phase = 1;
                buttonFocus = 0;
            } else if (actionResult == ListManager.getItemCount("trends") && CountryScreen.phase == 1 && inputInactiveCount != 0) {
                buttonFocus = 1;
            } else if (actionResult == -1) {
                return 0;
            }
        }

        // A tab change, or a tab still at -1, reloads or rebuilds the trends list.
        if (prevSelection != selectedTab || selectedTab == -1) {
            refreshCountryData();
        }

        // Page number typed into the page input dialog
        String countryInput = ScriptSystem.getLabel("CountryTrepage");
        if (!countryInput.equals("") && ScriptUtil.isNumeric(countryInput) && CountryScreen.countryPages != null
            && CountryScreen.countryPages[selectedTab] != null && !countryInput.equals("" + CountryScreen.countryPages[selectedTab][1])) {
            // A typed page is sent only while that tab has no request in flight and the page lies
            // between 1 and the tab's page count.
            if (selectedTab == 0 ? !tab0Loading : !tab1Loading) {
                int page = ScriptUtil.parseIntSafe(countryInput);
                if (page >= 1 && page <= CountryScreen.countryPages[selectedTab][0]) {
                    ListManager.clearItems("trends");
                    CountryScreen.sendNewsRequest(selectedTab, page);
                    if (selectedTab == 0) {
                        tab0Loading = true;
                    } else if (selectedTab == 1) {
                        tab1Loading = true;
                    }

                    ScriptSystem.removeLabel("CountryTrepage");
                }
            }
        }

        // The glass overlay covers the screen while the selected tab is loading.
        if (selectedTab == 0 && tab0Loading || selectedTab == 1 && tab1Loading) {
            TipDialog.enableGlass();
        }

        return -1;
    }

    /**
     * Loads the selected trends tab; -1 is treated as tab 0. When no request is in flight it marks
     * the tab loading, clears the list and requests page 1; when one is in flight it rebuilds the
     * rows from the cached titles or contents.
     */
    public static void refreshCountryData() {
        if (selectedTab == 0 || selectedTab == -1) {
            selectedTab = 0;
            if (!tab0Loading) {
                tab0Loading = true;
                ListManager.clearItems("trends");
                CountryScreen.sendNewsRequest(0, 1);
            } else {
                resetCountryList();
            }
        } else if (selectedTab == 1) {
            if (!tab1Loading) {
                tab1Loading = true;
                ListManager.clearItems("trends");
                CountryScreen.sendNewsRequest(1, 1);
            } else {
                resetCountryContents();
            }
        }
    }

    /**
     * Runs the focused trends control. The local pageIndex is 1 and serves as the paging step, the
     * index of tab 1 and the dialog argument. On tab 0 a focused row requests that news item's
     * military detail, and the three buttons page back, open the page dialog or page forward; tab
     * 1 has the same buttons and no row action. Paging needs no request in flight: page 4 of 6
     * pages to 3 or 5.
     */
    public static void activateCountryAction() {
        byte pageIndex = 1;
        if (selectedTab == 0) {
            if (buttonFocus == 0) {
                sendMilitaryRequest(trendIds[ListManager.getCursor("trends")], "", pageIndex);
                TipDialog.showTipAndActivate(TextLoader.getText(460, "di_\u8054\u7f51\u8bf7\u6c42\u519b\u60c5", (String[][]) null));
            } else if (buttonFocus == 1) {
                if (CountryScreen.countryPages[0][1] > pageIndex && !tab0Loading) {
                    tab0Loading = true;
                    CountryScreen.sendNewsRequest(0, CountryScreen.countryPages[0][1] - pageIndex);
                    ListManager.clearItems("trends");
                }
            } else if (buttonFocus == 2) {
                ScriptSystem.createLabel("CountryTrepage", TextLoader.getText(115, "di_\u6807\u9898\u8f93\u5165\u9875\u7801", (String[][]) null), "" + CountryScreen.countryPages[selectedTab][1], 0, pageIndex, 5, 1, false);
            } else if (buttonFocus == 3 && CountryScreen.countryPages[0][1] < CountryScreen.countryPages[0][0] && !tab0Loading) {
                tab0Loading = true;
                CountryScreen.sendNewsRequest(0, CountryScreen.countryPages[0][1] + pageIndex);
                ListManager.clearItems("trends");
            }
        } else if (selectedTab == 1) {
            if (buttonFocus != 0) {
                if (buttonFocus == pageIndex) {
                    if (CountryScreen.countryPages[pageIndex][1] > pageIndex && !tab1Loading) {
                        tab1Loading = true;
                        CountryScreen.sendNewsRequest(pageIndex, CountryScreen.countryPages[pageIndex][1] - pageIndex);
                        ListManager.clearItems("trends");
                    }
                } else if (buttonFocus == 2) {
                    ScriptSystem.createLabel("CountryTrepage", TextLoader.getText(115, "di_\u6807\u9898\u8f93\u5165\u9875\u7801", (String[][]) null), "" + CountryScreen.countryPages[selectedTab][1], 0, pageIndex, 5, 1, false);
                } else if (buttonFocus == 3 && CountryScreen.countryPages[pageIndex][1] < CountryScreen.countryPages[pageIndex][0] && !tab1Loading) {
                    tab1Loading = true;
                    CountryScreen.sendNewsRequest(pageIndex, CountryScreen.countryPages[pageIndex][1] + pageIndex);
                    ListManager.clearItems("trends");
                }
            }
        }
    }

    /**
     * Draws the trends list below its tab strip, then the tabs and paging buttons. An empty list
     * shows the loading text only while the selected tab is loading, else the empty-list text.
     */
    public static void drawTrendsPanel() {
        int listHeight = TipDialog.getFrameWidth(12);
        short listX = trendsRect[0];
        int listY = trendsRect[1] + listHeight;

        if (ListManager.getItemCount("trends") <= 0) {
            TipDialog.drawPanel(5, listX, listY, trendsRect[2], trendsRect[3] - listHeight);
            TipDialog.drawTextOutlined((!tab0Loading || selectedTab != 0) && (selectedTab != 1 || !tab1Loading) ? TextLoader.getText(5, "di_\u5217\u8868\u4e3a\u7a7a", (String[][]) null) : TextLoader.getText(53, "di_\u8054\u7f51\u6570\u636e\u8bf7\u6c42", (String[][]) null), listX + 5, listY + 10, 8321219, 0, 0);
        } else {
            ListManager.drawList("trends", trendsRect[0] + trendsRect[2] - 5, listY, trendsRect[3] - listHeight);
            int[] oldClip = ScriptGraphics.getClip();
            ScriptGraphics.setClip(trendsRect[0], listY - 3, trendsRect[2], trendsRect[3] - listHeight);
            short scrollOffset = ListManager.getStats("trends")[4];

            for (int i = 0; i < ListManager.getItemCount("trends"); ++i) {
                int itemY = ListManager.itemOffset("trends", i);
                if (ArmyPanel.rowHeight + itemY - scrollOffset > 0 && itemY - scrollOffset <= trendsRect[3] - listHeight) {
                    boolean isSelected = CountryScreen.phase == 1 && buttonFocus == 0 && ListManager.getCursor("trends") == i;
                    // Each row panel is two text lines plus 6 pixels high.
                    TipDialog.drawPanel(5, listX, listY + itemY - scrollOffset, trendsRect[2] - 10, lineHeight2 * 2 + 6);
                    int contentY = listY + itemY - scrollOffset;
                    int contentHeight = ArmyPanel.rowHeight;

                    // The drawn text area is clamped to the visible list: the top is raised to
                    // listY and the height cut at the bottom edge. With listY 100 and a 200-pixel
                    // list, a row at y 280 with height 40 keeps 20 pixels.
                    if (contentY < listY) {
                        contentY = listY;
                    }

                    if (contentY + contentHeight > trendsRect[3] + listY - listHeight) {
                        contentHeight -= contentY + contentHeight - (trendsRect[3] + listY - listHeight);
                    }

                    // Tab 0 rows wrap the title inside the clamped area; tab 1 rows show a date
                    // and a content line that scrolls only when wider than the row.
                    if (selectedTab == 0) {
                        ScriptGraphics.setColor(8321219);
                        ScriptGraphics.getWrappedTextHeight(CountryScreen.countryTitles[i], listX + 5, listY + itemY - scrollOffset + 3, listX, contentY, trendsRect[2] - 20, contentHeight);
                    } else {
                        TipDialog.drawTextAt(TipDialog.formatDateTime(CountryScreen.countryColors[i]), listX + 5, listY + itemY - scrollOffset + 3, 0, 8321219);
                        RollField.draw("eventcontent" + i, CountryScreen.countryContents[i], listX + 5, listY + itemY - scrollOffset + lineHeight2 + 3, trendsRect[2] - 20, ScriptGraphics.getTextWidth(CountryScreen.countryContents[i]) > trendsRect[2] - 20, 6280918);
                    }

                    if (isSelected) {
                        TipDialog.drawPanel(3, listX - 2, listY + itemY - 3 - scrollOffset, trendsRect[2] - 6, lineHeight2 * 2 + 6 + 6);
                    }
                }
            }

            ScriptGraphics.setClip(oldClip[0], oldClip[1], oldClip[2], oldClip[3]);
        }

        TipDialog.drawCenteredFrame(tab0Rect[0], tab0Rect[1], 12, tab0Rect[2], selectedTab == 0 ? 2399 : 2393, selectedTab == 0);
        TipDialog.drawCenteredFrame(tab1Rect[0], tab1Rect[1], 12, tab1Rect[2], selectedTab == 1 ? 2400 : 2394, selectedTab == 1);
        TipDialog.drawCenteredFrame(prevButtonRect[0], prevButtonRect[1], 8, prevButtonRect[2], 2612, buttonFocus == 1 && CountryScreen.phase == 1);
        // The page label needs paging data and a selected tab, because it indexes countryPages by
        // selectedTab.
        if (CountryScreen.countryPages != null && selectedTab != -1) {
            TipDialog.drawCenteredText(pageButtonRect[0], pageButtonRect[1], 8, pageButtonRect[2], CountryScreen.countryPages[selectedTab][1] + "/" + CountryScreen.countryPages[selectedTab][0], buttonFocus == 2 && CountryScreen.phase == 1);
        }

        TipDialog.drawCenteredFrame(nextButtonRect[0], nextButtonRect[1], 8, nextButtonRect[2], 2617, buttonFocus == 3 && CountryScreen.phase == 1);
    }

    /**
     * Rebuilds the trends rows from the cached tab 0 titles, each two lines plus 6 pixels high,
     * and puts the cursor on the first row.
     */
    static void resetCountryList() {
        ListManager.clearItems("trends");
        if (CountryScreen.countryTitles != null) {
            for (int i = 0; i < CountryScreen.countryTitles.length; ++i) {
                ListManager.appendItem("trends", lineHeight2 * 2 + 6);
            }
        }

        ListManager.setCursor("trends", 0);
    }

    /**
     * Same rebuild from the cached tab 1 contents.
     */
    static void resetCountryContents() {
        ListManager.clearItems("trends");
        if (CountryScreen.countryContents != null) {
            for (int i = 0; i < CountryScreen.countryContents.length; ++i) {
                ListManager.appendItem("trends", lineHeight2 * 2 + 6);
            }
        }

        ListManager.setCursor("trends", 0);
    }

    public static void onHide() {
    }

    /**
     * Runs the enemy screen selected by enemyViewMode and returns 0 when it ends, -1 otherwise;
     * the glass overlay covers the screen while a request is in flight.
     */
    public static int updateTabInput() {
        if (enemyViewMode == 0) {
            if (updateEnemyList() == 0) {
                return 0;
            }
        } else if (enemyViewMode == 1) {
            if (updateEnemyButtons() == 0) {
                return 0;
            }
        }

        if (enemyLoading) {
            TipDialog.enableGlass();
        }

        return -1;
    }

    /**
     * Draws the enemy screen for the current mode; mode 1 draws the trends panel.
     */
    public static void showCurrentTab() {
        if (enemyViewMode == 0) {
            drawEnemyPanel();
        } else if (enemyViewMode == 1) {
            drawTrendsPanel();
        }
    }

    /**
     * Lays out the paged enemy screen: a refresh button at the top right, four paging buttons
     * along the bottom at (index - 1) * (buttonWidth + gap) from the left edge, and one list row
     * per entry sized to its wrapped text height plus 10. Focus starts on the buttons with no
     * request in flight.
     */
    public static void initEnemyPanel() {
        contentWidth = TipDialog.panelWidth - 10;
        infoHeight = lineHeight2 * 2 + 10;
        // The list takes what remains between the info box and the button row: bottomY - 20 -
        // buttonHeight - infoHeight - one text line.
        enemyListHeight = TipDialog.bottomY - 20 - buttonHeight - infoHeight - lineHeight2;
        String[] command = new String[]{"trendsEnemy_flush", "trendsEnemy_up", "trendsEnemy_page", "trendsEnemy_down", "trendsEnemy_return"};
        ItemGroups.removeGroup("trendsEnemy", true);
        CommandBuffer.addCommandWithText(command[0], 8, 2574, 2574, "\u5237\u65b0", buttonWidth);
        CommandBuffer.addCommandWithText(command[1], 8, 2612, 2612, "\u4e0a\u4e00\u9875", buttonWidth);
        CommandBuffer.addCommandWithText(command[2], 8, -1, -1, "0/0", buttonWidth);
        CommandBuffer.addCommandWithText(command[3], 8, 2617, 2617, "\u4e0b\u4e00\u9875", buttonWidth);
        CommandBuffer.addCommandWithText(command[4], 8, 2547, 2547, "\u8fd4\u56de", buttonWidth);
        if (ItemGroups.addGroup("trendsEnemy") == 0) {
            ItemGroups.addPositionedItem("trendsEnemy", command[0], TipDialog.panelX + contentWidth - buttonWidth, TipDialog.closeButtonY + 10);
            int x = TipDialog.panelX + 5;
            int space = (TipDialog.panelWidth - 10 - buttonWidth * 4) / 3;
            int y = TipDialog.panelY + TipDialog.panelHeight - 5 - buttonHeight;

            for (int index = 1; index < command.length; ++index) {
                ItemGroups.addPositionedItem("trendsEnemy", command[index], (index - 1) * (buttonWidth + space) + x, y);
            }
        }

        ListManager.removeList("trendsEnemy");
        int listX = TipDialog.panelX + 5;
        int listY = TipDialog.closeButtonY + 10 + lineHeight2 + infoHeight;
        int listWidth = contentWidth;
        int listHeight = enemyListHeight;
        //添加列表
        if (ListManager.addList("trendsEnemy", new short[]{(short) listX, (short) listY, (short) listWidth, (short) listHeight}) == 0 && enemyEntries != null && enemyEntries.length > 0) {
            for (int index = 0; index < enemyEntries.length; ++index) {
                ListManager.appendItem("trendsEnemy", TipDialog.getTextHeight(enemyEntries[index], contentWidth - 15) + 10);
            }
        }

        enemyFocus = 0;
        enemyLoading = false;
    }

    /**
     * Runs one frame of the paged enemy screen. Buttons are 0 refresh, 1 previous, 2 page number,
     * 3 next and 4 return; every request is skipped while one is in flight or before paging data
     * exists. Returns 0 from the return button, -1 otherwise.
     */
    public static int updateEnemyList() {
        int tipState = TipDialog.getPressDelayState();
        boolean needSync;
        if (tipState == 0) {
            if (ScriptSystem.hasState(262144)) {
                int freeItemSlot = ItemGroups.getFreeItemSlot("trendsEnemy");
                ItemGroups.setSelectedIndex("trendsEnemy", freeItemSlot - 1);
                TipDialog.startPressDelay();
                enemyFocus = 0;
                ScriptSystem.resetCounters();
            }

            byte groupPage = ItemGroups.getSelectedIndex("trendsEnemy");
            // State 1 on the previous button or state 2 on refresh switches between those two
            // buttons while setting enemyFocus to 1.
            if (groupPage == 1 && ScriptSystem.hasState(1) && enemyFocus == 0) {
                enemyFocus = 1;
                ItemGroups.setSelectedIndex("trendsEnemy", 0);
                ScriptSystem.updateCounters();
            } else if (groupPage == 0 && ScriptSystem.hasState(2) && enemyFocus == 0) {
                enemyFocus = 1;
                ItemGroups.setSelectedIndex("trendsEnemy", 1);
                ScriptSystem.updateCounters();
            }

            String groupResult = ItemGroups.moveSelection("trendsEnemy", enemyFocus == 0 ? 3 : 2);
            if (groupResult.endsWith("2")) {
                needSync = true;
            } else {
                if (groupResult.endsWith("1")) {
                    enemyFocus = 0;
                }
                needSync = false;
            }

            if (ListManager.getItemCount("trendsEnemy") <= 0) {
                enemyFocus = 0;
            } else {
                // A list result equal to the item count or of -1 returns focus to the buttons
                // (selecting 1 or 0); -100 or below keeps the list, 10000 or above also triggers
                // the focused button.
                int listResult = ListManager.updateInput("trendsEnemy", enemyFocus == 1 ? 3 : 2);
                if (listResult == ListManager.getItemCount("trendsEnemy")) {
                    enemyFocus = 0;
                    ItemGroups.setSelectedIndex("trendsEnemy", 1);
                    ScriptSystem.updateCounters();
                } else if (listResult <= -100) {
                    enemyFocus = 1;
                } else if (listResult >= 10000) {
                    enemyFocus = 1;
                    needSync = true;
                } else if (listResult == -1) {
                    enemyFocus = 0;
                    ItemGroups.setSelectedIndex("trendsEnemy", 0);
                    ScriptSystem.updateCounters();
                }
            }
        } else {
            needSync = false;
        }

        if ((tipState == 2 || needSync) && enemyFocus == 0) {
            byte action = ItemGroups.getSelectedIndex("trendsEnemy");
            if (action == 0) {
                // Refresh sends the current page again; previous needs page above 1, next needs
                // page below the count. On page 2 of 3 they request 2, 1 and 3.
                if (enemyPages != null && !enemyLoading) {
                    sendMilitaryRequest(enemyTargetId, enemyLocation, enemyPages[0]);
                    enemyLoading = true;
                }
            } else if (action == 1) {
                if (enemyPages != null && enemyPages[0] > 1 && !enemyLoading) {
                    sendMilitaryRequest(enemyTargetId, enemyLocation, enemyPages[0] - 1);
                    enemyLoading = true;
                }
            } else if (action == 2) {
                if (enemyPages != null && !enemyLoading) {
                    ScriptSystem.createLabel("compage", TextLoader.getText(115, "di_\u6807\u9898\u8f93\u5165\u9875\u7801", (String[][]) null), "" + enemyPages[0], 0, 1, 5, 1, false);
                }
            } else if (action == 3) {
                if (enemyPages != null && enemyPages[0] < enemyPages[1] && !enemyLoading) {
                    sendMilitaryRequest(enemyTargetId, enemyLocation, enemyPages[0] + 1);
                    enemyLoading = true;
                }
            } else if (action == 4) {
                // Leaving removes the group and list and drops the paging and entries so the next
                // report starts empty.
                ItemGroups.removeGroup("trendsEnemy", true);
                ListManager.removeList("trendsEnemy");
                enemyPages = null;
                enemyEntries = null;
                return 0;
            }
        }

        // Page number typed into the page input dialog
        String enemyPage = ScriptSystem.getLabel("compage");
        // A typed page is sent when numeric, different from the current page and between 1 and the
        // page count.
        if (!enemyPage.equals("") && ScriptUtil.isNumeric(enemyPage) && enemyPages != null && !enemyPage.equals("" + enemyPages[0])) {
            int page = ScriptUtil.parseIntSafe(enemyPage);
            if (page >= 1 && page <= enemyPages[1]) {
                sendMilitaryRequest(enemyTargetId, enemyLocation, page);
                enemyLoading = true;
                ScriptSystem.removeLabel("compage");
            }
        }

        return -1;
    }

    /**
     * Draws the enemy screen: the info box with title, place and coordinates, a heading, then the
     * rows with wrapped text, or the loading or empty-list text.
     */
    public static void drawEnemyPanel() {
        BattleScreen.showNoticeById((short) 2618);
        if (enemyPages != null) {
            CommandBuffer.setText("trendsEnemy_page", enemyPages[0] + "/" + enemyPages[1]);
        }

        int enemyX = TipDialog.panelX + 5;
        int enemyY = TipDialog.closeButtonY + 5;
        TipDialog.drawPanel(5, enemyX, enemyY, contentWidth, infoHeight);
        TipDialog.drawTextAt(enemyTitle, enemyX + 5, enemyY + 5, 0, 8321219);
        TipDialog.drawTextAt(TextLoader.getText(461, "di_\u5730\u70b9", (String[][]) null) + enemyLocation + "(" + memberNote.substring(0, 1) + " " + locationX + "," + locationY + ")", enemyX + 5, enemyY + 5 + lineHeight2, 0, 8321219);
        TipDialog.drawTextAt(TextLoader.getText(462, "di_\u5165\u4fb5\u654c\u519b", (String[][]) null), enemyX + 5, enemyY + infoHeight + 2 + 5, 0, 16383799);
        short listX;
        short listY;
        int listWidth;
        short listHeight;
        // Without list stats the rect falls back to zero so the empty panel still draws.
        if (ListManager.getStats("trendsEnemy") != null) {
            listX = ListManager.getStats("trendsEnemy")[0];
            listY = ListManager.getStats("trendsEnemy")[1];
            listWidth = ListManager.getStats("trendsEnemy")[2] - 5;
            listHeight = ListManager.getStats("trendsEnemy")[3];
        } else {
            listHeight = 0;
            listWidth = 0;
            listY = 0;
            listX = 0;
        }

        if (ListManager.getItemCount("trendsEnemy") <= 0 || enemyLoading) {
            TipDialog.drawPanel(5, listX, listY, listWidth, listHeight);
            TipDialog.drawTextOutlined(enemyLoading ? TextLoader.getText(53, "di_\u8054\u7f51\u6570\u636e\u8bf7\u6c42", (String[][]) null) : TextLoader.getText(5, "di_\u5217\u8868\u4e3a\u7a7a", (String[][]) null), listX + 5, listY + 10, 8321219, 0, 0);
        } else {
            ListManager.drawList("trendsEnemy", listX + listWidth, listY, listHeight);
            short scrollOffset = ListManager.getStats("trendsEnemy")[4];
            int[] oldClip = ScriptGraphics.getClip();
            ScriptGraphics.setClip(listX, listY - 3, listWidth, listHeight);

            for (int i = 0; i < ListManager.getItemCount("trendsEnemy"); ++i) {
                int itemHeight = ListManager.getItemSize("trendsEnemy", i);
                int itemY = ListManager.itemOffset("trendsEnemy", i);
                if (itemY + itemHeight - scrollOffset > 0 && itemY - scrollOffset <= listHeight) {
                    boolean isSelected = ListManager.getCursor("trendsEnemy") == i && enemyFocus == 1;
                    TipDialog.drawPanel(5, listX, listY + itemY - scrollOffset, listWidth, itemHeight);
                    int contentY = listY + itemY - scrollOffset;
                    if (contentY < listY) {
                        contentY = listY;
                    }

                    // The text height is cut where the row passes the bottom edge of the list.
                    int contentHeight = contentY + itemHeight > listY + listHeight ? listY + listHeight - contentY : itemHeight;

                    ScriptGraphics.setColor(3328089);
                    ScriptGraphics.getWrappedTextHeight(enemyEntries[i], listX + 5, listY + itemY - scrollOffset, listX + 5, contentY, listWidth - 15, contentHeight);

                    if (isSelected) {
                        TipDialog.drawPanel(3, listX - 2, listY + itemY - 3 - scrollOffset, listWidth + 4, itemHeight + 6);
                    }
                }
            }

            ScriptGraphics.setClip(oldClip[0], oldClip[1], oldClip[2], oldClip[3]);
            TipDialog.drawCenteredText(listX - 2, listY + listHeight, 10, listWidth + 10, "", false);
        }

        ItemGroups.drawGroup("trendsEnemy", enemyFocus == 0, true);
    }

    /**
     * Lays out the button-only enemy screen with refresh at the top right and return at the bottom
     * right, and clears the loading flag.
     */
    public static void initEnemyButtons() {
        contentWidth = TipDialog.panelWidth - 10;
        infoHeight = lineHeight2 * 2 + 10;
        enemyListHeight = TipDialog.bottomY - 20 - buttonHeight - infoHeight - lineHeight2;
        String[] command = new String[]{"trendsEnemy_flush", "trendsEnemy_return"};
        ItemGroups.removeGroup("trendsEnemy", true);
        CommandBuffer.addCommandWithText(command[0], 8, 2574, 2574, "\u5237\u65b0", buttonWidth);
        CommandBuffer.addCommandWithText(command[1], 8, 2547, 2547, "\u8fd4\u56de", buttonWidth);
        if (ItemGroups.addGroup("trendsEnemy") == 0) {
            ItemGroups.addPositionedItem("trendsEnemy", command[0], TipDialog.panelX + contentWidth - buttonWidth, TipDialog.closeButtonY + 10);
            int x = TipDialog.panelX + 5;
            int space = (TipDialog.panelWidth - 10 - buttonWidth * 4) / 3;
            int y = TipDialog.panelY + TipDialog.panelHeight - 5 - buttonHeight;
            ItemGroups.addPositionedItem("trendsEnemy", command[1], x + contentWidth - buttonWidth, y);
        }

        enemyLoading = false;
    }

    /**
     * Handles the button-only enemy screen: refresh sends a military request with value 0 and
     * marks loading; return removes the group and returns 0.
     */
    public static int updateEnemyButtons() {
        if (ScriptSystem.hasState(262144)) {
            int freeItemSlot = ItemGroups.getFreeItemSlot("trendsEnemy");
            ItemGroups.setSelectedIndex("trendsEnemy", freeItemSlot - 1);
            TipDialog.startPressDelay();
            ScriptSystem.resetCounters();
        }

        String groupResult = ItemGroups.moveSelection("trendsEnemy", enemyFocus == 0 ? 3 : 2);

        if (groupResult.endsWith("2")) {
            byte action = ItemGroups.getSelectedIndex("trendsEnemy");
            if (action == 0) {
                enemyLoading = true;
                sendMilitaryRequest(enemyTargetId, enemyLocation, 0);
            } else if (action == 1) {
                ItemGroups.removeGroup("trendsEnemy", true);
                return 0;
            }
        }

        return -1;
    }


	/**
	 * Runs one frame of the country menu. A visible tip takes all input until processTip returns
	 * 0; otherwise CountryScreen.menuIndex picks the sub-screen, and each one that returns 0 drops
	 * back to menu 0. Menus 1, 2 and 3 also clear commands and groups, menu 1 lays out menu 0
	 * again and menu 3 reloads the trends data.
	 */
	public static void update()
	{
		if (TipDialog.isVisible())
		{
			if (TipDialog.processTip() == 0)
			{
				TipDialog.setTipVisible(false);
			}
		} else
		{
			if (CountryScreen.menuIndex == 0)
			{
				CountryScreen.update2();
			}
			else if (CountryScreen.menuIndex == 1)
			{
				if (ActionDispatcher.checkStepResult() == 0)
				{
					CountryScreen.menuIndex = 0;
					CommandBuffer.clear();
					ItemGroups.clearAll();
					CountryScreen.initLayout2();
				}
			}
			else if (CountryScreen.menuIndex == 2)
			{
				if (CountryManager.updateFlow() == 0)
				{
					CountryScreen.menuIndex = 0;
					CommandBuffer.clear();
					ItemGroups.clearAll();
				}
			}
			else if (CountryScreen.menuIndex == 3)
			{
				if (updateTabInput() == 0)
				{
					CountryScreen.menuIndex = 0;
					refreshCountryData();
					CommandBuffer.clear();
					ItemGroups.clearAll();
				}
			} else if (CountryScreen.menuIndex == 4)
			{
				if (ArmyPanel.handlePending() == 0)
				{
					CountryScreen.menuIndex = 0;
				}
		    } else if (CountryScreen.menuIndex ==  5)
			{
				if (AllyPanel.updateState2() == 0)
				{
					CountryScreen.menuIndex = 0;
				}
			} else if (CountryScreen.menuIndex == 6)
			{
				if (updateCountryState() == 0)
				{
					CountryScreen.menuIndex = 0;
				}
			}
		}

	}

	/**
	 * Sets blockActions to -1 and selects a city tab.
	 */
	public static void selectCity(int param) {
		blockActions = -1;

		TabBar.setSelectedIndex("city",param);
	}



	/**
	 * Requests one ranking page: the session id from handleCountryIdResponse, the rank type and
	 * the page number; packet 5126.
	 */
	static void sendRoleRequest(int type, int level)
	{
		DataStore.openOutput("reqRolesList");
		DataStore.writeLong("reqRolesList", ScriptState.getSessionId());
		DataStore.writeByte("reqRolesList", (byte) type);
		DataStore.writeShort("reqRolesList", (short) level);
		byte[] data = DataStore.getOutputBytes("reqRolesList");
		DataStore.closeOutput("reqRolesList");
		PacketBuffer.addPacket((short) 5126, data);
	}

	/**
	 * Parses one alliance list into tab param; the two-tab arrays are created on first use. Each
	 * entry starts with a flag: 0 means title, tag, one skipped text and an expiry time follow,
	 * any other value fills text 2043 and expiry 0. When the tab is on screen its rows are rebuilt
	 * at height 60; clearing loadedFlags[param] ends that tab's loading state.
	 */
	static void loadAllyList(int param,String t)
	{
		if (allyTitles == null)
		{		
			allyTitles = new String[ 2 ][];
			allyTags = new String[ 2 ][];
			allyExpireTimes = new long[ 2 ][];
		}
		byte count=DataStore.readByte(t);
		allyTitles[param] = new String[count];
			allyTags[param] = new String[count];
			allyExpireTimes[param] = new long[count];
			for (int i = 0; i < count; i++) {
				byte r=DataStore.readByte(t);
				if (r == 0) {
					allyTitles[param][i] = DataStore.readUTF(t);
					allyTags[param][i] = DataStore.readUTF(t);
					DataStore.readUTF(t);
					allyExpireTimes[param][i] = DataStore.readLong(t);
				} else {
					allyTitles[param][i] = TextLoader.getText(2043, "di_\u6807\u9898\u65e0", (String[][]) null);
					allyTags[param][i] = TextLoader.getText(2043, "di_\u6807\u9898\u65e0", (String[][]) null);
					allyExpireTimes[param][i] = 0;
				}
			}
			if (param == applyTab) {
				ListManager.clearItems("allyapply");
				for (int i = 0; i < allyTitles[param].length; i++) {
					ListManager.appendItem("allyapply", 3 * 20);
				}
				ListManager.setCursor("allyapply", 0);
			}
			loadedFlags[param] = false;
	}

	/**
	 * Requests a country's corps info by id; packet 5172.
	 */
	static void requestCountryCorpInfo(long countryId)
	{
		DataStore.openOutput("reqCountryCorpInfo");
		DataStore.writeLong("reqCountryCorpInfo", countryId);
		byte[] data = DataStore.getOutputBytes("reqCountryCorpInfo");
		DataStore.closeOutput("reqCountryCorpInfo");
		PacketBuffer.addPacket((short) 5172, data);
	}

	/**
	 * Requests a role list page, by name or by id, with the page as a short; packet 5190.
	 */
	static void requestCountryCreateRoleList(long countryId, String name, int page)
	{
		DataStore.openOutput("reqCountryCreateRoleList");
		//有名字时按名字查询，否则按id查询
		if (name != null)
		{
			DataStore.writeByte("reqCountryCreateRoleList", (byte) 1);
			DataStore.writeUTF("reqCountryCreateRoleList", name);
		}
		else
		{
			DataStore.writeByte("reqCountryCreateRoleList", (byte) 0);
			DataStore.writeLong("reqCountryCreateRoleList", countryId);
		}
		DataStore.writeShort("reqCountryCreateRoleList", (short) page);
		byte[] data = DataStore.getOutputBytes("reqCountryCreateRoleList");
		DataStore.closeOutput("reqCountryCreateRoleList");
		PacketBuffer.addPacket((short) 5190, data);
	}

	/**
	 * Opens a scrolling info panel. The close button goes to the bottom right with its rect stored
	 * in armyIds for handleCloseInput; the text area runs from below image 2933 down to 20 pixels
	 * above the button. The scroll range is the measured text height plus one line so the last
	 * line can be reached.
	 */
	static void showInfoPanel(String text)
	{
		int width = scaleUnit * 2 + 40;
		int height = TipDialog.getFrameWidth(8);
		armyIds = new int[] { TipDialog.panelX + TipDialog.panelWidth - width - 5, TipDialog.panelY + TipDialog.panelHeight - 2 - height, width, height };
		int top = TipDialog.panelY + 10 + ScriptResourceApi.getImageHeight(2933, 0);
		int areaHeight = TipDialog.panelY + TipDialog.panelHeight - 2 - height - 20 - top;
		exitFlag = 0;
		BattleScreen.flushPending = true;
		CountryManager.infoText = text;
		short[] bounds = { (short) (TipDialog.panelX + 5), (short) (top + 5), (short) (ScriptUtil.getScreenWidth() - 10 - TipDialog.panelX * 2), (short) areaHeight };
		PanelManager.addPanel(infoPanelStyle, bounds);
		int textHeight = TipDialog.getTextHeight(text, panelWidth - 10);
		PanelManager.setRange(infoPanelStyle, bounds[2], textHeight + ScriptGraphics.getLineHeight());
	}

	/**
	 * Lays out the ally add screen with four paging buttons and one list row of height 60 per name
	 * in AllyPanel.allyNames[1]; focus starts on the list.
	 */
	public static void initAllyAddPanel()
	{
		String[] buttons = { "up", "page", "down", "return" };
		CommandBuffer.clear();
		ItemGroups.removeGroup("allyadd", false);
		CommandBuffer.addCommandWithText(buttons[0], 8, 2612, 2612, "", buttonWidth);
		CommandBuffer.addCommandWithText(buttons[1], 8, -1, -1, "0/0", buttonWidth);
		CommandBuffer.addCommandWithText(buttons[2], 8, 2617, 2617, "", buttonWidth);
		CommandBuffer.addCommandWithText(buttons[3], 8, 2547, 2547, "", buttonWidth);
		if (ItemGroups.addGroup("allyadd") == 0)
		{
			int x = TipDialog.panelX + 5;
			int y = TipDialog.closeButtonY + TipDialog.bottomY - 5 - lineHeight;
			int gap = (TipDialog.panelWidth - 10 - buttonWidth * 4) / 3;
			ItemGroups.addPositionedItem("allyadd", buttons[0], x, y);
			ItemGroups.addPositionedItem("allyadd", buttons[1], buttonWidth + x + gap, y);
			ItemGroups.addPositionedItem("allyadd", buttons[2], (buttonWidth + gap) * 2 + x, y);
			ItemGroups.addPositionedItem("allyadd", buttons[3], x + (gap + buttonWidth) * 3, y);
		}
		ListManager.removeList("allyadd");
		if (ListManager.addList("allyadd",
				new short[] { (short) (TipDialog.panelX + 5), (short) (TipDialog.closeButtonY + 5), (short) (TipDialog.panelWidth - 15), (short) (TipDialog.bottomY - 15 - lineHeight) })
				== 0)
		{
			for (int i = 0; i < AllyPanel.allyNames[1].length; i++)
			{
				ListManager.appendItem("allyadd", 60);
			}
		}
		applyMode = 0;
	}

	//军团按钮响应
	public static int handleAllyAddPanel()
	{
		// tyeppeMode becomes 1 when a button or row is activated this frame. applyMode 0 means
		// list focus, 1 button focus; an activated row opens ally popup type 1, buttons 0 and 2
		// page, and button 3 returns 0.
		int tyeppeMode = 0;

		int touchState = TipDialog.getPressDelayState();
		if (touchState == 0)
		{
			if(ItemGroups.getSelectedIndex("allyadd") == 0)
			{
				if (applyMode == 1)
				{
					// State 1 on the first button returns focus to the list only when the list has
					// rows.
					if (ScriptSystem.hasState(1) || ScriptSystem.hasFlag(1))
					{
						if (ListManager.getItemCount("allyadd") > 0)
						{
							applyMode = 0;
							ScriptSystem.resetCounters();
						}
					}
				}
			}

			if(ScriptSystem.hasState(262144))
			{
				applyMode = 1;
				TipDialog.startPressDelay();
				ItemGroups.setSelectedIndex("allyadd",ItemGroups.getItemCount("allyadd")-1);
				ScriptSystem.resetCounters();
			}
			String btnEvent = ItemGroups.moveSelection("allyadd", applyMode == 1 ?3 : 2);

			if (btnEvent.endsWith("1"))
			{
				tyeppeMode = 0;
				applyMode = 1;
				ScriptSystem.resetCounters();
			}
			else if (btnEvent.endsWith("2"))
			{
				tyeppeMode = 1;
				applyMode = 1;
				ScriptSystem.resetCounters();
			}
			touchState = TipDialog.getPressDelayState();
			if (touchState == 0)
			{
				//翻页处理
				int pageDir = ListManager.updateInput("allyadd", applyMode == 0 ? 3 : 2);
				// Leaving the end of the list moves focus to the buttons; -100 or below returns it
				// to the list; 10000 or above activates the row.
				if ((ListManager.getItemCount("allyadd") == pageDir && applyMode == 0))
				{
					applyMode = 1;
				}
				else
				{
					if (pageDir <= -100)
					{
						applyMode = 0;
					}
					else if (pageDir >= 10000)
					{
						tyeppeMode = 1;
					}
				}
			}
		}

		if (tyeppeMode != 0 || touchState == 2)
		{
			if (applyMode == 0)
			{
				showAllyPopup(1);

				currentState = (byte) STEP_APPLY;
			}
			else if (applyMode == 1)
			{
				byte btnIndex = ItemGroups.getSelectedIndex("allyadd");

				if(btnIndex==0)
				{
					// listPaging[1][0] is the current page and [1][1] the page count. Paging
					// requests go out only inside 1..count, and the tip is shown only when a
					// request is actually sent.
					if (CountryPanel.listPaging[1][0] > 1)
					{
						setShopFilter(0);
						CountryScreen.sendNormalCountryRequest(CountryPanel.listPaging[1][0] - 1, 0);
						TipDialog.showTip(TextLoader.getText(413, "di_\u8054\u7f51\u4e0a\u4e00\u9875", (String[][]) null));
					}
				}
				else if(btnIndex==2)
				{
					if (CountryPanel.listPaging[1][0] < CountryPanel.listPaging[1][1])
					{
						setShopFilter(0);
						CountryScreen.sendNormalCountryRequest(CountryPanel.listPaging[1][0] + 1, 0);
						TipDialog.showTip(TextLoader.getText(410, "di_\u8054\u7f51\u4e0b\u4e00\u9875", (String[][]) null));
					}
				}
				else if(btnIndex==3)
				{
					return 0;
				}
			}
		}
		return -1;

	}

	//军团绘制
	public static void drawAllyAddPanel()
	{
		BattleScreen.showNoticeById((short) 2706);
		if(CountryPanel.listPaging!=null)
		{
			CommandBuffer.setText("page", "" + CountryPanel.listPaging[1][0] + "/" + CountryPanel.listPaging[1][1]);
		}

		ItemGroups.drawGroup("allyadd",applyMode==1,false);

		short bx = ListManager.getStats("allyadd")[0];
		short by = ListManager.getStats("allyadd")[1];
		short bw = ListManager.getStats("allyadd")[2];
		short bh = ListManager.getStats("allyadd")[3];

		if (ListManager.getItemCount("allyadd") <= 0)
		{
			TipDialog.drawPanel(5,bx, by, bw, bh);

			String emptyText = isNetworkLoading
					?
					TextLoader.getText(53, "di_\u8054\u7f51\u6570\u636e\u8bf7\u6c42", (String[][]) null) : TextLoader.getText(5, "di_\u5217\u8868\u4e3a\u7a7a", (String[][]) null);
			TipDialog.drawTextOutlined(emptyText, bx + 5, by + 10, 8321219, 0, 0);
		}
		else
		{
			ListManager.drawList("allyadd", bx+bw,by, bh);

			// Row height is the total list height divided by the row count, less 3.
			int itemHeight = ListManager.getStats("allyadd")[5] / ListManager.getItemCount("allyadd")-3;
			int scrollOffset = ListManager.getStats("allyadd")[4];
			int[] clip = ScriptGraphics.getClip();
			ScriptGraphics.setClip(bx, by-3, bw, bh);

			for (int j = 0; j < ListManager.getItemCount("allyadd"); j++)
			{
				int i = ListManager.itemOffset("allyadd", j);
				if (i + itemHeight - scrollOffset > 0 && i - scrollOffset <= bh)
				{
					boolean sel = ListManager.getCursor("allyadd") == j && applyMode == 0;

					TipDialog.drawPanel(5,bx, by + i - scrollOffset, bw, itemHeight);
					short flagId = BattleLauncher.getFlagId(CountryPanel.listDetails[1][j]);
					// Flag id 1360 is drawn with id 2126.
					if(flagId==1360)
					{
						flagId=2126;
					}
					short img = TipDialog.getArrowIcon(flagId, 0);
					int imgWidth = ScriptResourceApi.getImageWidth(img, 0);
					ScriptResourceApi.drawImage(img,
							bx + 5, by + (itemHeight - ScriptResourceApi.getImageHeight(img, 0)) / 2 + i - scrollOffset, 0);

					TipDialog.drawTextAt(AllyPanel.allyNames[1][j]+"("+CountryPanel.listDetails[1][j]+")", bx + 5 + 5 + imgWidth,by + i - scrollOffset ,0,8321219);

					TipDialog.drawTextAt(TextLoader.getText(330, "di_\u56fd\u738b", (String[][]) null)+":"+CountryPanel.listNotes[1][j],bx + 5 + 5 + imgWidth,by + i - scrollOffset + 20,0,3328089);
					TipDialog.drawTextAt(TextLoader.getText(1891, "di_\u6807\u9898\u57ce\u6c60\u6570", (String[][]) null)+":"+CountryPanel.listLevels[1][j],bx + 5 + 5 + imgWidth,by + i - scrollOffset + 40,0,3328089);
					if (sel)
					{
						TipDialog.drawPanel(3,bx - 2, by + i + -3 - scrollOffset, bw + 4, itemHeight + 2 + 2 + 2);
					}
				}

			}
			ScriptGraphics.setClip(clip[0], clip[1], clip[2], clip[3]);
		}

	}

	/**
	 * Lays out the ally apply screen: two tabs, a close bar at the bottom right and the list
	 * between them. applyTab -1 makes the first handleAllyApplyPanel call treat the tab as newly
	 * selected.
	 */
	public static void initAllyApplyPanel()
	{
		int ch = ScriptResourceApi.getImageHeight(1876, 0);

		short topY = (short) (TipDialog.closeButtonY + ch);
		CountryScreen.panelBounds = new short[] { (short) (TipDialog.panelX + 5), (short) (topY + 5), (short) (TipDialog.panelWidth - 15), (short) (TipDialog.bottomY - ch -5- 5) };
		short[][] tabButtons = { {2225, 2224 }, {2227, 2226 } };
		TabBar.removeTab("allyapply");
		TabBar.addTab("allyapply", new short[] { (short) TipDialog.panelX, (short) TipDialog.closeButtonY, (short) TipDialog.panelWidth, (short) TipDialog.bottomY });
		for (int i = 0; i < tabButtons.length; i++)
		{
			TabBar.addItem("allyapply", tabButtons[i], "");
		}
		int baseY3 = TipDialog.closeButtonY + TipDialog.bottomY - 5 - lineHeight;
		applyBarRect = new short[] { (short) (TipDialog.panelX + TipDialog.panelWidth - buttonWidth - 5), (short) (baseY3), (short) (buttonWidth), (short) (lineHeight) };
		ListManager.removeList("allyapply");
		ListManager.addList("allyapply",new short[] { CountryScreen.panelBounds[0], CountryScreen.panelBounds[1], CountryScreen.panelBounds[2], (short) (CountryScreen.panelBounds[3] - 5 - lineHeight)});
		applyFocus = 0;
		applyTab = -1;
	}

	//军团处理
	public static int handleAllyApplyPanel()
	{
		// Returns 1 when a row is activated with list focus, 0 when the close bar is activated, -1
		// otherwise; a -100 list result returns -1 at once, skipping the rest of the frame. A tab
		// change requests page 1 of that tab unless a request for it is already in flight.
		int optionId = 1;
		int touchMode = TipDialog.getPressDelayState();

		TabBar.handleInput("allyapply", 3);
		int activeIndex = TabBar.getSelectedIndex("allyapply");
		boolean keyConfirm = false;
		if (touchMode == 0)
		{
			if (applyTab == activeIndex)
			{
				int pageFlip = ListManager.updateInput("allyapply", applyFocus == 0 ? 3 : 2);

				if (ListManager.getItemCount("allyapply") <= 0 && applyFocus == 0)
				{
					applyFocus = 1;
				}
				else if (pageFlip == ListManager.getItemCount("allyapply") && applyFocus == 0)
				{
					applyFocus = 1;
				}
				else if (pageFlip <= -100)
				{
					applyFocus = 0;
					return -1;
				}
				else if (pageFlip >= 10000)
				{
					keyConfirm = true;
					applyFocus = 0;
				}

				// A touch on the close bar or state 262144 focuses it with a press delay; state 1
				// returns to the list and state 65536 confirms while the bar has focus.
				if(ScriptSystem.applyFlagsInverted(1, applyBarRect[0],applyBarRect[1],applyBarRect[2],applyBarRect[3]))
				{
					applyFocus = 1;
					TipDialog.startPressDelay();
					ScriptSystem.resetCounters();
				}
				else if ((ScriptSystem.hasState(1) || ScriptSystem.hasFlag(1)) && applyFocus == 1)
				{
					applyFocus = 0;
					ScriptSystem.resetCounters();
				}
				else if (ScriptSystem.hasState(65536) && applyFocus == 1)
				{
					ScriptSystem.resetCounters();
					keyConfirm = true;
				}
				else if (ScriptSystem.hasState(262144))
				{
					applyFocus = 1;
					TipDialog.startPressDelay();
					ScriptSystem.resetCounters();
				}
			}
			else if (applyTab != activeIndex)
			{
				applyTab = (byte) activeIndex;

				if (!loadedFlags[applyTab])
				{
					ListManager.clearItems("allyapply");
					CountryScreen.sendNormalCountryUpdate(applyTab, 1);
					loadedFlags[applyTab] = true;
				}
			}

		}
		// applyTab is -1 until the first tab is handled, so it is read as 0 when indexing
		// loadedFlags.
		byte i = applyTab;
	 	if (applyTab < 0)
		{
			i = 0;
		}
		// The tip is painted every frame while the tab's request is in flight.
		if (loadedFlags[i])
		{
			TipDialog.paint();
		}

		if (touchMode == 2 || keyConfirm)
		{
			if (applyFocus == 0)
			{
				return optionId;
			}
			else if (applyFocus == 1)
			{
				// Closing replaces loadedFlags with a new pair of false values so the next visit
				// requests both tabs again.
				loadedFlags = new boolean[]{false,false};
				return 0;
			}
		}
		return -1;
	}

	/**
	 * Draws the ally apply screen: header, tabs, close bar and rows with a flag icon, title with
	 * tag and the remaining alliance time formatted from allyExpireTimes.
	 */
	public static void drawAllyApplyPanel()
	{
		TipDialog.drawPanel(6, TipDialog.panelX + 1, TipDialog.panelY + TipDialog.getFrameWidth(9) - 2, TipDialog.panelWidth - 2, TipDialog.getFrameWidth(4) + 3);
		TipDialog.drawCenteredFrame(TipDialog.panelX, TipDialog.panelY, 9, TipDialog.panelWidth, 2829, false);
		TabBar.render("allyapply");
		TipDialog.drawCenteredFrame(applyBarRect[0], applyBarRect[1], 8, applyBarRect[2], 2547, applyFocus == 1);
		short bx = ListManager.getStats("allyapply")[0];
		short by = ListManager.getStats("allyapply")[1];
		short bw = ListManager.getStats("allyapply")[2];
		short bh = ListManager.getStats("allyapply")[3];
		if (ListManager.getItemCount("allyapply") <= 0)
		{
			TipDialog.drawPanel(5,bx, by, bw, bh);
			byte i = applyTab;
			if (applyTab < 0)
			{
				i = 0;
			}
			// The empty list shows the loading text while the tab's request is in flight,
			// otherwise the empty-list text.
			String emptyText = loadedFlags[i] ? TextLoader.getText(53, "di_\u8054\u7f51\u6570\u636e\u8bf7\u6c42", (String[][]) null) : TextLoader.getText(5, "di_\u5217\u8868\u4e3a\u7a7a", (String[][]) null);
			TipDialog.drawTextOutlined(emptyText, bx + 5, by + 10, 8321219, 0, 0);
		}
		else
		{
			ListManager.drawList("allyapply", bx+bw,by, bh);

			int itemHeight = ListManager.getStats("allyapply")[5] / ListManager.getItemCount("allyapply")-3;
			int scrollOffset = ListManager.getStats("allyapply")[4];
			int[] clip = ScriptGraphics.getClip();
			ScriptGraphics.setClip(bx, by-3, bw, bh);
			for (int j = 0; j < ListManager.getItemCount("allyapply"); j++)
			{
				int i = ListManager.itemOffset("allyapply", j);
				if (i + itemHeight - scrollOffset > 0 && i - scrollOffset <= bh)
				{
					boolean sel = ListManager.getCursor("allyapply") == j && applyFocus == 0;

					TipDialog.drawPanel(5,bx, by + i - scrollOffset, bw, itemHeight);
					short img = TipDialog.getArrowIcon(BattleLauncher.getFlagId(allyTags[applyTab][j]), 0);
					int imgWidth = ScriptResourceApi.getImageWidth(img, 0);
					ScriptResourceApi.drawImage(img,
							bx + 5, by + (itemHeight - ScriptResourceApi.getImageHeight(img, 0)) / 2 + i- 3 - scrollOffset, 0);
					TipDialog.drawTextAt(allyTitles[applyTab][j]+"("+allyTags[applyTab][j]+")",bx + 5 + 5 + imgWidth,by + i - scrollOffset ,0,8321219);
					TipDialog.drawTextAt(TextLoader.getText(496, "di_\u7ed3\u76df\u65f6\u95f4", (String[][]) null),bx + 5 + 5 + imgWidth,by + i - scrollOffset + 20,0,8321219);
					TipDialog.drawTextAt(TipDialog.formatDuration(allyExpireTimes[applyTab][j]),bx + 5 + 5 + imgWidth,by + i - scrollOffset + 20*2,0,8321219);
					if (sel)
					{
						TipDialog.drawPanel(3,bx - 2, by + i + -3 - scrollOffset, bw + 4, itemHeight + 2 + 2 + 2);
					}
				}

			}
			ScriptGraphics.setClip(clip[0], clip[1], clip[2], clip[3]);
			TipDialog.drawCenteredText(bx-2,by+bh,10,bw+13,"",false);

		}
	}

	/**
	 * Opens the country query as menu 6. A request is allowed when GameLogic.lastRequestTime is
	 * negative or the current time has reached deadlineTime; then page 1 is requested with filter
	 * 1 and the country panel opens at stage 0. Otherwise stage 6 shows the prepare menu.
	 */
	public static void startCountryQuery()
	{
		BattleScreen.flushPending = true;
		CountryScreen.menuIndex = STATE_QUIT;
		boolean allowRequest = (GameLogic.lastRequestTime < 0 || SceneManager.getTimeMillis() >= deadlineTime);

		if (!allowRequest)
		{
			countryStage = 6;
			resetRegister();
		}
		else
		{
			countryStage = 0;
			firstPending = true;
			setShopFilter(1);
			CountryScreen.sendNormalCountryRequest(1, 0);
			CountryPanel.openCountryPanel();
		}

	}

	/**
	 * Runs the country query by countryStage. Stage 0 returns the panel's result directly. Stages
	 * 2 and 4 go back to 0 when their sub-screen returns 0 and end the screen with 0 when it
	 * returns 1. Stage 6 ends with 0 when isLeader is set, else goes back to 0. Any other frame
	 * returns -1.
	 */
	public static int updateCountryState()
	{
		int result = 0;
		if (countryStage == 0)
		{
			result = CountryPanel.updateCountryPanel();
		}
		else
		{
			if (countryStage == 2)
			{
				int subResult = CountryPanel.updateSubState();
				if (subResult == 0)
				{
					countryStage = 0;
				}
				else if (subResult == 1)
				{
					return result;
				}
			}
			else if (countryStage == 4)
			{
				int sessionResult = CountryPanel.updateSessionState();
				if (sessionResult == 0)
				{
					countryStage = 0;
				}
				else if (sessionResult == 1)
				{
					return result;
				}
			}
			else if (countryStage == 6)
			{
				if (runNetworkState() == 0)
				{
					if (isLeader)
					{
						return result;
					}
					countryStage = 0;
				}
			}
			result = -1;
		}
		return result;
	}

	/**
	 * Draws the screen updateCountryState is running.
	 */
	public static void drawCurrentState()
	{
		if (countryStage == 0)
		{
			CountryPanel.drawCountryPanel();
		}
		else if (countryStage == 2)
		{
			CountryPanel.drawSubState();
		}
		else if (countryStage == 4)
		{
			CountryPanel.drawSessionState();
		}
		else if (countryStage == 6)
		{
			drawNetworkState();
		}
	}

    /**
     * Runs one frame of nation registration. Values typed into the name, flag and charter dialogs
     * are copied into fields when non-empty; buttons 0, 1 and 3 open those dialogs, 2 opens the
     * capital picker, 4 validates and asks for confirmation, 5 leaves with 0. Returns -1
     * otherwise.
     */
    public static int registerNation() {
        int result = 0;
        int panelResult = PanelManager.handlePanelInput("regist", panelMode == 1 ? 3 : 2);
        // The note panel returns 1 or 2 to hand focus to button 3 or 4.
        if (panelResult == 1) {
            panelMode = 0;
            ItemGroups.setSelectedIndex("regist", 3);
            ScriptSystem.resetCounters();
        } else if (panelResult == 2) {
            panelMode = 0;
            ItemGroups.setSelectedIndex("regist", 4);
            ScriptSystem.resetCounters();
        }
        // The panel can take focus only when element 3 of its rect is below element 7.
        boolean panelOpen = (PanelManager.getPanelRect("regist")[3] < PanelManager.getPanelRect("regist")[7]);
        String name = ScriptSystem.getLabel("name");
        String flag = ScriptSystem.getLabel("flag");
        String annoice = ScriptSystem.getLabel("annoice");
        if (!name.equals("")) {
            nationName = name;
        }
        if (!flag.equals("")) {
            nationFlag = flag;
        }
        if (!annoice.equals("")) {
            nationCharter = annoice;
        }
        byte selectedIndex = ItemGroups.getSelectedIndex("regist");
        // State 2 on button 3 or state 1 on button 4 moves focus into the note panel, but only
        // when the panel can scroll.
        if ((panelMode == 0) && panelOpen) {
            if ((selectedIndex == 3) && ScriptSystem.hasState(2)) {
                panelMode = 1;
            } else if ((selectedIndex == 4) && ScriptSystem.hasState(1)) {
                panelMode = 1;
            }
        }
        // State 131072 selects the second-to-last slot and 262144 the last one, both with a press
        // delay.
        if (ScriptSystem.hasState(131072)) {
            ItemGroups.setSelectedIndex("regist", ItemGroups.getFreeItemSlot("regist") - 2);
            TipDialog.startPressDelay();
            ScriptSystem.resetCounters();
            result = -1;
        } else if (ScriptSystem.hasState(262144)) {
            ItemGroups.setSelectedIndex("regist", ItemGroups.getFreeItemSlot("regist") - 1);
            TipDialog.startPressDelay();
            ScriptSystem.resetCounters();
            result = -1;
        } else {
            String panelAction = ItemGroups.moveSelection("regist", panelMode == 0 ? 3 : 2);
            if (panelAction.endsWith("2")) {
                if (selectedIndex == 0) {
                    ScriptSystem.createLabel("name", TextLoader.getText(512, "di_\u6807\u9898\u8f93\u5165\u56fd\u540d", null), nationName, 0, 3, 16, 0, false);
                } else if (selectedIndex == 1) {
                    ScriptSystem.createLabel("flag", TextLoader.getText(2169, "di_\u8f93\u5165\u56fd\u53f7", null), nationFlag, 0, 0, 1, 0, false);
                } else if (selectedIndex == 2) {
                    BattleView.openPanel(2, 1);
                    coinState = 3;
                } else if (selectedIndex == 3) {
                    ScriptSystem.createLabel("annoice", TextLoader.getText(513, "di_\u6807\u9898\u5efa\u56fd\u5ba3\u8a00", null), nationCharter, 0
                            , 0, 25, 0, false);
                } else if (selectedIndex == 4) {
                    // Checks run in order and the first failure shows its tip: empty name, empty
                    // flag, a name under 3 characters (so "AB" gets text 2266), no city, or a city
                    // stage above 3. Only when all pass is the confirmation tip shown with
                    // coinState 1.
                    if (nationName.equals("")) {
                        TipDialog.showTip(TextLoader.getText(514, "di_\u63d0\u793a\u56fd\u540d\u4e3a\u7a7a", null));
                    } else if (nationFlag.equals("")) {
                        TipDialog.showTip(TextLoader.getText(515, "di_\u63d0\u793a\u56fd\u53f7\u4e3a\u7a7a", null));
                    } else if (nationName.length() < 3) {
                        TipDialog.showTip(TextLoader.getText(2266, "di_\u56fd\u540d\u957f\u5ea6", null));
                    } else if (cityId < 0) {
                        TipDialog.showTip(TextLoader.getText(516, "di_\u63d0\u793a\u9009\u62e9\u53bf\u57ce", null));
                    } else if (CityTable.getStage(cityId) > 3) {
                        TipDialog.showTip(TextLoader.getText(516, "di_\u63d0\u793a\u9009\u62e9\u53bf\u57ce", null));
                    } else {
                        cityPick = 0;
                        coinState = 1;
                        TipDialog.showTipWithType(TextLoader.getText(517, "di_\u63d0\u793a\u5efa\u56fd\u65f6\u95f4", null), 0);
                    }
                } else if (selectedIndex == 5) {
                    ItemGroups.removeGroup("regist", true);
                    return result;
                }
            }
            result = -1;
        }
        return result;
    }

    /**
     * Draws the registration form. All values start at the label width of text 510 plus 5 so they
     * line up in one column, and rows are rowHeight2 apart; the capital row has a frame as wide as
     * the "regist_name" command, and the charter wraps to the "regist_annoice" width less 10. The
     * note text below the separator scrolls with the panel offset.
     */
    public static void drawRegister() {
        BattleScreen.showNoticeById((short) 2866);
        TipDialog.drawPanel(5, TipDialog.panelX + 5, TipDialog.closeButtonY + 5, panelWidth, panelHeight);
        ItemGroups.drawGroup("regist", panelMode == 0, true);
        int textX = TipDialog.panelX + 10;
        int textY = TipDialog.closeButtonY + 10;
        int textWidth = ScriptGraphics.getTextWidth(TextLoader.getText(510, "di_\u5efa\u56fd\u5ba3\u8a00", null));
        int textWidth2 = CommandBuffer.getValue("regist_name");
        TipDialog.drawTextAt(TextLoader.getText(518, "di_\u56fd\u540d", null), textX, textY, 0, 13421772);
        TipDialog.drawTextAt(nationName, textX + textWidth + 5, textY, 0, 16711680);
        textY += rowHeight2;
        TipDialog.drawTextAt(TextLoader.getText(519, "di_\u56fd\u53f7", null), textX, textY, 0, 13421772);
        TipDialog.drawTextAt(nationFlag, textX + textWidth + 5, textY, 0, 16711680);
        textY += rowHeight2;
        TipDialog.drawTextAt(TextLoader.getText(329, "di_\u56fd\u90fd", null), textX, textY, 0, 13421772);
        TipDialog.drawCenteredText(textX + textWidth, textY + ((rowHeight2 - TipDialog.getFrameWidth(11)) / 2), 11, textWidth2, "", false);
        TipDialog.drawTextAt(nationCapital, textX + textWidth + 5, textY, 0, 16711680);
        textY += rowHeight2;
        TipDialog.drawTextAt(TextLoader.getText(510, "di_\u5efa\u56fd\u5ba3\u8a00", null), textX, textY, 0, 13421772);
        TipDialog.drawWrappedText(nationCharter, textX + textWidth + 5, textY, CommandBuffer.getValue("regist_annoice") - 10, 16711680);
        textY += rowHeight2;
        TipDialog.drawTextAt(TextLoader.getText(520, "di_\u5efa\u56fd\u8d44\u91d1", null), textX, textY, 0, 13421772);
        textY += rowHeight2;
        TipDialog.drawCenteredText(textX, textY, 10, panelWidth - 10, "", false);
        textY += 5;
        short scrollY = PanelManager.getPanelRect("regist")[5];
        ScriptGraphics.setColor(3328089);
        ScriptGraphics.getWrappedTextHeight(TextLoader.getText(521, "di_\u5efa\u56fd\u5907\u6ce8", null), textX, textY - scrollY, textX, textY, panelWidth, CountryScreen.adjustPanelHeight);

    }

    /**
     * Puts the prepare flow at stage 0 and shows its menu.
     */
    public static void resetRegister() {
        cityStage = 0;
        AllyPanel.showPrepareMenu();
    }

    /**
     * Runs the prepare flow by cityStage; stage 0 returns the prepare menu's result directly and
     * every other stage returns -1. Sub-screens in stages 1, 3 and 5 return to 0, and stage 4 to
     * 1, when they return 0.
     */
    public static int runNetworkState() {
        int result;
        if (cityStage == 0) {
            result = AllyPanel.handlePrepareClick();
        } else {
            if (cityStage == 1) {
                int state = GameLogic.handleMemberInput();
                if (state == 0) {
                    cityStage = 0;
                }
            } else if (cityStage == 2) {
                // The removal confirmation: 0 removes the member under the "prepareMem" cursor on
                // page curPage and shows text 522, 1 cancels; both return to the member list.
                int popStatus = TipDialog.processTip();
                if (popStatus == 0) {
                    AllyPanel.sendCreateMember(-1L, GameLogic.memberList[ListManager.getCursor("prepareMem")], curPage);
                    TipDialog.showTipAndActivate(TextLoader.getText(522, "di_\u8054\u7f51\u5254\u9664\u6210\u5458", null));
                    cityStage = 1;
                } else if (popStatus == 1) {
                    cityStage = 1;
                }
            } else if (cityStage == 3) {
                int state = GameLogic.handleToolInput();
                if (state == 0) {
                    cityStage = 0;
                }
            } else if (cityStage == 4) {
                int state = GameLogic.handleApplyResult();
                if (state == 0)
                    cityStage = 1;
            } else if (cityStage == 5) {
                // A non-zero city totem returns to stage 0 without running the city menu.
                if (CityPanel.cityTotem != 0) {
                    cityStage = 0;
                    return -1;
                }
                if (CityPanel.updateCityMenu() == 0)
                    cityStage = 0;
            }
            result = -1;
        }
        return result;
    }

    /**
     * Draws the stage runNetworkState is running.
     */
    public static void drawNetworkState() {
        if (cityStage == 0) {
            GameLogic.drawNationInfo();
        } else if (cityStage == 1) {
            GameLogic.drawMemberPanel();
        } else if (cityStage == 2) {
            TipDialog.paint();
        } else if (cityStage == 3) {
            CountryScreen.drawPrepareTool();
        } else if (cityStage == 4) {
            GameLogic.drawApplyFrame();
        } else if (cityStage == 5) {
            CityPanel.handleCurrentState();
        }
    }

    /**
     * Removes every group, list and tab the prepare flow creates.
     */
    public static void resetPrepare() {
        ItemGroups.removeGroup("prepare", true);
        ItemGroups.removeGroup("prepareMem", true);
        ItemGroups.removeGroup("preparetool", true);
        ListManager.removeList("prepareMem");
        ListManager.removeList("preparetool");
        TabBar.removeTab("preparetool");
    }

    /**
     * Handles the corps management popup. The activated item name is the result without its last
     * character and is matched by prefix, so "remove_apply" must be tested before "remove", which
     * would also match it. Check items request role info (or open the role scene for the player's
     * own name); agree, remove_apply and remove send member adjust actions 1, 4 and 6 with a tip;
     * names starting with "recharge" or "point" do nothing.
     */
    public static void handleArmyManaPop() {
        String result = ItemGroups.moveSelection("armymana_pop", 3);
        if (result.endsWith("2")) {
            String action = result.substring(0, result.length() - 1);
            if (action.startsWith("checkapply")) {
                ArmyPanel.joinResult = 2;
                ClanManaFlow.sendRoleInfoRequest(-1L, GamePanels.recruitNames2[ListManager.getCursor("recruit")]);
                ClanManaFlow.resetView(0);
                TipDialog.showTipAndActivate(TextLoader.getText(53, "di_\u8054\u7f51\u6570\u636e\u8bf7\u6c42", null));
                ArmyPanel.pendingAction3 = 4;
            } else if (action.startsWith("agree")) {
                ArmyPanel.pendingAction3 = 5;
                // Applicants are addressed by CountryPanel.joinIds at the "recruit" cursor, with
                // GamePanels.armyLevels2[0] as the first short value.
                sendCorpMemberAdjust(guildId, 1, -1L, CountryPanel.joinIds[ListManager.getCursor("recruit")], GamePanels.armyLevels2[0], 1, 1);
                TipDialog.showTipAndActivate(TextLoader.getText(1152, "di_\u52a0\u5165", null));
            } else if (action.startsWith("remove_apply")) {
                ArmyPanel.pendingAction3 = 5;
                sendCorpMemberAdjust(guildId, 4, -1L, CountryPanel.joinIds[ListManager.getCursor("recruit")], GamePanels.armyLevels2[0], 1, 1);
                TipDialog.showTipAndActivate(TextLoader.getText(1152, "di_\u52a0\u5165", null));
            } else if (action.startsWith("checkvice")) {
                if (ArmyPanel.listNames[ListManager.getCursor("point")].equals(Role.getName())) {
                    RoleManager.init();
                    SceneManager.setScene(42);
                    SceneManager.setLastScene(6);
                } else {
                    ArmyPanel.joinResult = 2;
                    ClanManaFlow.sendRoleInfoRequest(-1L, ArmyPanel.listNames[ListManager.getCursor("point")]);
                    ClanManaFlow.resetView(0);
                    TipDialog.showTipAndActivate(TextLoader.getText(53, "di_\u8054\u7f51\u6570\u636e\u8bf7\u6c42", null));
                }
            } else if (action.startsWith("recharge")) {
                // recharge needs no handling here
            } else if (action.startsWith("remove")) {
                ArmyPanel.pendingAction3 = 5;
                sendCorpMemberAdjust(guildId, 6, -1L, ArmyPanel.listIds[ListManager.getCursor("point")], 1, 1, 1);
                TipDialog.showTipAndActivate(TextLoader.getText(479, "di_\u8054\u7f51\u64a4\u9664\u526f\u56e2", null));
            } else if (!action.startsWith("point")) {
                if (action.startsWith("pop_return")) {

                    ArmyPanel.pendingAction3 = 5;
                }

            }
        }
    }

    /**
     * Draws the corps management popup on a backing panel 10 pixels larger on every side than the
     * group rect.
     */
    public static void openArmyManaPop() {
        TipDialog.drawPanel(4, ItemGroups.getGroupRect("armymana_pop")[0] - 10, ItemGroups.getGroupRect("armymana_pop")[1] - 10, ItemGroups.getGroupRect(
                "armymana_pop")[2] + 20, ItemGroups.getGroupRect("armymana_pop")[3] + 20);
        ItemGroups.drawGroup("armymana_pop", true, false);
    }

    /**
     * Handles the corps member popup by exact item name: check views a role, remove sends action
     * 6, pointvice action 5 and kick action 2 for the member under the "armymember" cursor, each
     * with a tip; return only sets the pending action. Every action except check-own-role sets
     * ArmyPanel.pendingAction3.
     */
    public static void handleMemberPop() {
        String result = ItemGroups.moveSelection("memberPop", 3);
        if (result.endsWith("2")) {
            String action = result.substring(0, result.length() - 1);
            String[] actions = new String[]{"memberpop_check", "memberpop_remove", "memberpop_pointvice", "memberpop_kick", "popmember_return"};
            if (action.equals(actions[0])) {
                if (CountryPanel.memberNames2[armySide][ListManager.getCursor("armymember")].equals(Role.getName())) {
                    RoleManager.init();
                    SceneManager.setScene(42);
                    SceneManager.setLastScene(6);
                } else {
                    ArmyPanel.joinResult = 1;
                    ClanManaFlow.sendRoleInfoRequest(-1L, CountryPanel.memberNames2[armySide][ListManager.getCursor("armymember")]);
                    ClanManaFlow.resetView(0);
                    TipDialog.showTipAndActivate(TextLoader.getText(53, "di_\u8054\u7f51\u6570\u636e\u8bf7\u6c42", null));
                    ArmyPanel.pendingAction3 = 4;
                }
            } else if (action.equals(actions[1])) {
                ArmyPanel.pendingAction3 = 2;
                sendCorpMemberAdjust(guildId, 6, -1L, memberIds[armySide][ListManager.getCursor("armymember")], 1, deputyRecords[0][0], deputyRecords[1][0]);
                TipDialog.showTipAndActivate(TextLoader.getText(479, "di_\u8054\u7f51\u64a4\u9664\u526f\u56e2", null));
            } else if (action.equals(actions[2])) {
                sendCorpMemberAdjust(guildId, 5, -1L, memberIds[armySide][ListManager.getCursor("armymember")], 1, deputyRecords[0][0], deputyRecords[1][0]);
                String memberName = CountryPanel.memberNames2[armySide][ListManager.getCursor("armymember")];
                TipDialog.showTipAndActivate(TextLoader.getText(474, "di_\u8054\u7f51\u4efb\u547d\u526f\u56e2", null));
                ArmyPanel.pendingAction3 = 2;
            } else if (action.equals(actions[3])) {
                sendCorpMemberAdjust(guildId, 2, -1L, memberIds[armySide][ListManager.getCursor("armymember")], 1, deputyRecords[0][0], deputyRecords[1][0]);
                TipDialog.showTipAndActivate(TextLoader.getText(480, "di_\u8054\u7f51\u5254\u9664", null));
                ArmyPanel.pendingAction3 = 2;
            } else if (action.equals(actions[4])) {
                ArmyPanel.pendingAction3 = 2;
            }
        }
    }

    /**
     * Draws the member popup the same way as openArmyManaPop.
     */
    public static void openMemberPop() {
        TipDialog.drawPanel(4, ItemGroups.getGroupRect("memberPop")[0] - 10, ItemGroups.getGroupRect("memberPop")[1] - 10, ItemGroups.getGroupRect(
                "memberPop")[2] + 20, ItemGroups.getGroupRect("memberPop")[3] + 20);
        ItemGroups.drawGroup("memberPop", true, false);
    }

    /**
     * Runs one frame of the corps member screen. A tab change reloads the list unless that side's
     * request flag (adjustDirty for tab 0, adjustVisible for tab 1) is already set: kind 0
     * requests the stored page or page 1, kind 1 builds the fixed list. Activation goes to
     * handleArmyMemberAction for kind 0; for kind 1 the first button returns 0.
     */
    public static int updateArmyMember() {
        int width = 3;
        int result = 0;
        int popupState = TipDialog.getPressDelayState();
        TabBar.handleInput("armymember", width);
        int tab = TabBar.getSelectedIndex("armymember");
        boolean refresh = false;
        if (popupState == 0) {
            if (armySide == tab) {
                // List results follow the class convention; 10000 or above marks activation.
                int action = ListManager.updateInput("armymember", adjustKind == 0 ? 3 : 2);
                if (ListManager.getItemCount("armymember") == 0 && adjustKind == 0) {
                    adjustKind = 1;
                    refresh = false;
                } else if (action == ListManager.getItemCount("armymember") && adjustKind == 0) {
                    adjustKind = 1;
                    refresh = false;
                } else if (action <= -100) {
                    adjustKind = 0;
                    refresh = false;
                } else if (action >= 10000) {
                    adjustKind = 0;
                    refresh = true;
                }
                popupState = TipDialog.getPressDelayState();
                if (popupState == 0) {
                    if ((ScriptSystem.hasState(1) || ScriptSystem.hasFlag(1)) && ItemGroups.getSelectedIndex("armymember") == 0 && adjustKind == 1) {
                        adjustKind = 0;
                        ScriptSystem.resetCounters();
                    }
                    if (ScriptSystem.hasState(262144)) {
                        adjustKind = 1;
                        TipDialog.startPressDelay();
                        ItemGroups.setSelectedIndex("armymember", ItemGroups.getFreeItemSlot("armymember") - 1);
                        ScriptSystem.resetCounters();
                    }
                    String itemAction = ItemGroups.moveSelection("armymember", adjustKind != 1 ? 2 : width);
                    if (itemAction.endsWith("2")) {
                        adjustKind = 1;

                        refresh = true;
                    } else if (itemAction.endsWith("1")) {
                        adjustKind = 1;
                        ScriptSystem.resetCounters();
                    }
                }
            } else if (armySide != tab) {
                armySide = (byte) tab;
                boolean needReload = tab == 0 ? !CountryScreen.adjustDirty : !CountryScreen.adjustVisible;
                if (needReload) {
                    ListManager.clearItems("armymember");
                    adjustKind = 1;
                    if (armySide == 0) {
                        CountryScreen.adjustDirty = true;
                    } else {
                        CountryScreen.adjustVisible = true;
                    }
                    if (ArmyPanel.armyKind == 0) {
                        short pageNum = 0;
                        if (deputyRecords != null && deputyRecords[tab][1] > 0) {
                            pageNum = deputyRecords[tab][1];
                        } else {
                            pageNum = 1;
                        }
                        CountryScreen.sendCountryRoleList(armySide, pageNum);
                    } else if (ArmyPanel.armyKind == 1) {
                        initMemberList();
                    }
                }
            }
        }
        if ((popupState == 2) || refresh) {
            if (ArmyPanel.armyKind == 0) {
                return handleArmyMemberAction();
            }
            if (ArmyPanel.armyKind == 1) {
                if (adjustKind != 0) {
                    if (adjustKind == 1) {
                        int focus = ItemGroups.getSelectedIndex("armymember");
                        if (focus == 0) {
                            return result;
                        }

                    }
                }
            }
        }
        return -1;
    }

    /**
     * Acts on the corps member screen. A row opens the check-only popup when the guard count is
     * non-zero; otherwise the member's role picks it: 0 check only, 1 the popup with remove, 2 the
     * popup with pointvice. Buttons: 0 shows the member cap tip, 1 opens the army panel, 2 and 4
     * page back and forward when no request is in flight, 5 clears data and returns 0.
     */
    static int handleArmyMemberAction() {
        int cursor = TabBar.getSelectedIndex("armymember");
        if (adjustKind == 0) {
            if (ScriptState.getGuardCount() != 0) {
                showMemberPopup(0);

            } else {
                byte role = CountryPanel.armyCities[armySide][ListManager.getCursor("armymember")];
                if (role == 0) {
                    showMemberPopup(0);
                } else if (role == 1) {
                    showMemberPopup(2);
                } else if (role == 2) {
                    showMemberPopup(1);
                }
            }
            ArmyPanel.pendingAction3 = 3;
        } else if (adjustKind == 1) {
            byte selectedItem = ItemGroups.getSelectedIndex("armymember");
            if (selectedItem == 0) {
                TipDialog.showTipWithType(TextLoader.getText(481, "di_\u6210\u5458\u4e0a\u9650", null) + ScriptState.getPendingCount() + "\n" + TextLoader.getText(482, "di_\u63d0\u5347\u82b1\u8d39", null), 0);
                ArmyPanel.pendingAction3 = 11;
            } else if (selectedItem == 1) {
                BattleScreen.flushPending = true;
                GamePanels.initArmyPanel();
                ArmyPanel.pendingAction3 = 5;
            } else if (selectedItem == 2) {
                boolean flag = (cursor == 0) ? CountryScreen.adjustDirty : CountryScreen.adjustVisible;
                // Page 3 of 4 requests 2 for button 2 and 4 for button 4; the side's request flag
                // is set and the list cleared until the reply arrives.
                if (deputyRecords[armySide][1] > 1 && !flag) {
                    CountryScreen.sendCountryRoleList(armySide, deputyRecords[armySide][1] - 1);
                    if (cursor == 0) {
                        CountryScreen.adjustDirty = true;
                    } else {
                        CountryScreen.adjustVisible = true;
                    }
                    ListManager.clearItems("armymember");
                }
            } else if (selectedItem == 3) {
                // this item has no action
            } else if (selectedItem == 4) {
                boolean flag = (cursor == 0) ? CountryScreen.adjustDirty : CountryScreen.adjustVisible;
                if (deputyRecords[armySide][1] < deputyRecords[armySide][0] && !flag) {
                    CountryScreen.sendCountryRoleList(armySide, deputyRecords[armySide][1] + 1);
                    if (cursor == 0) {
                        CountryScreen.adjustDirty = true;
                    } else {
                        CountryScreen.adjustVisible = true;
                    }
                    ListManager.clearItems("armymember");
                }
            } else if (selectedItem == 5) {

                CountryPanel.memberNames2 = null;
                AllyPanel.clearMemberData();
                ItemGroups.removeGroup("armymember", true);
                ListManager.removeList("armymember");
                return 0;
            }
        }
        return -1;
    }

    /**
     * Builds the fixed four-row member list. Row height is two lines plus 6, at least 50:
     * lineHeight2 16 gives 38, raised to 50, while 24 gives 54. The list leaves room for two
     * button rows.
     */
    static void initMemberList() {
        int itemCount = 0;
        int itemHeight = (lineHeight2 + 3) * 2;
        if (itemHeight < 50) {
            itemHeight = 50;
        }
        ListManager.removeList("armymember");
        ListManager.addList("armymember", new short[]{CountryScreen.panelBounds[0], CountryScreen.panelBounds[1], CountryScreen.panelBounds[2], (short) (CountryScreen.panelBounds[3] - 10 - lineHeight * 2)});
        for (; itemCount < 4; itemCount++) {
            ListManager.appendItem("armymember", itemHeight);
        }
    }

    /**
     * Builds the centred member popup: type 0 holds check and return, type 1 check, pointvice,
     * kick and return, type 2 check, remove, kick and return; other types hold only return. The
     * menu height is four rows whatever the item count.
     */
    public static void showMemberPopup(int panelType) {
        String[] members2 = new String[]{"memberpop_check", "memberpop_remove", "memberpop_pointvice", "memberpop_kick", "popmember_return"};
        int[] memberPops2;
        memberPops2 = new int[]{2933, 2930, 2927, 2928, 2938};
        int i;
        ItemGroups.removeGroup("memberPop", true);
        for (i = 0; i < members2.length; i++) {
            CommandBuffer.remove(members2[i]);
        }
        CommandBuffer.addCommandWithText(members2[0], 7, memberPops2[0], memberPops2[0], "", popupWidth);
        CommandBuffer.addCommandWithText(members2[1], 7, memberPops2[1], memberPops2[1], "", popupWidth);
        CommandBuffer.addCommandWithText(members2[2], 7, memberPops2[2], memberPops2[2], "", popupWidth);
        CommandBuffer.addCommandWithText(members2[3], 7, memberPops2[3], memberPops2[3], "", popupWidth);
        CommandBuffer.addCommandWithText(members2[4], 7, memberPops2[4], memberPops2[4], "", popupWidth);
        int lineSpacing;
        lineSpacing = TipDialog.getFrameWidth(7) + 10;
        int menuPanelX;
        menuPanelX = (ActionDispatcher.screenWidth - popupWidth) / 2;
        int menuPanelY;
        menuPanelY = (ActionDispatcher.screenHeight - 4 * lineSpacing) / 2;
        int panelHeightTotal;
        panelHeightTotal = 4 * lineSpacing;
        if (ItemGroups.addMenuGroup("memberPop", menuPanelX, menuPanelY, popupWidth, panelHeightTotal) == 0) {
            if (panelType == 0) {
                ItemGroups.addItem("memberPop", members2[0]);
            } else if (panelType == 1) {
                ItemGroups.addItem("memberPop", members2[0]);
                ItemGroups.addItem("memberPop", members2[2]);
                ItemGroups.addItem("memberPop", members2[3]);
            } else if (panelType == 2) {
                ItemGroups.addItem("memberPop", members2[0]);
                ItemGroups.addItem("memberPop", members2[1]);
                ItemGroups.addItem("memberPop", members2[3]);
            }

            ItemGroups.addItem("memberPop", members2[4]);
        }
    }

    /**
     * Parses an enemy or member report. An int result of 0 reads id, type, title, name, note and
     * coordinates; type 2 adds paging and a list of entry texts, any other type gold, food and
     * troop amounts. Success shows menu 3 in that mode; failure returns to menu 0 with text 559
     * and reloads page 1 of the selected trends tab. armyOpen is cleared either way.
     */
    public static void loadMember(String key) {
        int result = DataStore.readInt(key);
        TipDialog.setTipVisible(false);
        if (result == 0) {
            enemyId = DataStore.readLong(key);
            memberType = DataStore.readByte(key);
            enemyTitle = DataStore.readUTF(key);
            enemyName = DataStore.readUTF(key);
            memberNote = DataStore.readUTF(key);
            posX = DataStore.readInt(key);
            posY = DataStore.readInt(key);
            if (memberType == 2) {
                if (enemyPages == null) {
                    enemyPages = new int[2];
                }

                enemyPages[0] = DataStore.readInt(key);
                enemyPages[1] = DataStore.readInt(key);
                int dutyCount = DataStore.readInt(key);
                enemyEntries = new String[dutyCount];

                for (int i = 0; i < dutyCount; i++) {
                    enemyEntries[i] = DataStore.readUTF(key);
                }
            } else {
                goldAmount = DataStore.readLong(key);
                foodAmount = DataStore.readLong(key);
                memberTroop = DataStore.readLong(key);
            }

            CountryScreen.menuIndex = 3;
            ActionDispatcher.setCountryMode(memberType);
        } else {
            CountryScreen.menuIndex = 0;
            TipDialog.showTip(TextLoader.getText(559, "", null));

            ListManager.clearItems("trends");
            CountryScreen.sendNewsRequest(selectedTab, 1);
            if (selectedTab == 0) {
                tab0Loading = true;
            } else if (selectedTab == 1) {
                tab1Loading = true;
            }
        }

        armyOpen = false;
    }

    /**
     * Runs the requisition flow by pageReset and returns the tool list's result in stage 0, -1
     * otherwise. The troop list returns to the tool list, the illustration to the troop list, and
     * the confirmation tip either converts the chosen troops or goes back to the troop list.
     */
    public static int tickRequisition() {
        int result;
        int tipResult;
        if (pageReset == 0) {
            result = handleRequitoolInput();
            return result;
        } else {
            if (pageReset == 1) {
                result = updateRecruit2();
                if (result == 0) {
                    pageReset = 0;
                    showRequitool();
                }
            } else if (pageReset == 2) {
                result = CountryScreen.updateIllu();
                if (result == 0) {
                    pageReset = 1;
                }
            } else if (pageReset == 3) {
                tipResult = TipDialog.processTip();
                if (tipResult == 0) {
                    int index = ListManager.getCursor("requiArmy");
                    // Converts the row under the "requiArmy" cursor of the current group, using
                    // its id from convertArmyIds.
                    ActionDispatcher.requestUseItemConvertArmy(armyGroup, convertArmyIds[armyGroup][index]);
                    TipDialog.showTip(TextLoader.getText(340, "", null));
                    pageReset = 0;
                    showRequitool();
                } else if (tipResult == 1) {
                    pageReset = 1;
                }
            }

            result = -1;
            return result;
        }
    }

    /**
     * Builds the centred ally popup for a type: 0 release, 1 check/ally, 2 check/remove apply, 3
     * check/agree/reject, each with a return item; image ids come from allypops2 and allypops4 at
     * the same index. Height is the item count times (frame-7 height + 10). Old commands of the
     * same names are removed first.
     */
    public static void showAllyPopup(int type) {
        int index = 0;
        cancelSent = (byte) type;
        short[] allypops4;
        short[] allypops2;
        String[] allypops;
        if (cancelSent == 0) {
            allypops = new String[]{"release", "pop_return1"};
            allypops2 = new short[]{};
            allypops4 = new short[]{};
        } else if (cancelSent == 1) {
            allypops = new String[]{"checkadd", "ally", "pop_return2"};
            allypops2 = new short[]{};
            allypops4 = new short[]{};
        } else if (cancelSent == 2) {
            allypops = new String[]{"checkmyapl", "removeapply", "pop_return3"};
            allypops4 = new short[]{};
            allypops2 = new short[]{};
        } else if (cancelSent == 3) {
            allypops = new String[]{"checkallyapl", "agreeally", "rejust", "pop_return3"};
            allypops4 = new short[]{};
            allypops2 = new short[]{};
        } else {
            allypops4 = null;
            allypops2 = null;
            allypops = null;
        }

        int panelHeight = allypops.length * (TipDialog.getFrameWidth(7) + 10);
        ItemGroups.removeGroup("ally_pop", true);

        for (int i = 0; i < allypops.length; ++i) {
            CommandBuffer.remove(allypops[i]);
        }

        for (int i = 0; i < allypops.length; ++i) {
            CommandBuffer.addCommandWithText(allypops[i], 7, allypops2[i], allypops4[i], "", popupWidth);
        }

        int panelX = (ActionDispatcher.screenWidth - popupWidth) / 2;
        int panelY = (ActionDispatcher.screenHeight - panelHeight) / 2;
        if (ItemGroups.addMenuGroup("ally_pop", panelX, panelY, popupWidth, panelHeight) == 0) {
            for (; index < allypops.length; ++index) {
                ItemGroups.addItem("ally_pop", allypops[index]);
            }
        }

    }

    /**
     * Parses the join list reply: on success reads the settings index and the recruit list;
     * joinLoading is cleared either way.
     */
    public static void loadJoinRequest(String key) {
        if (DataStore.readByte(key) == 0) {
            selectedIndex = DataStore.readByte(key);
            loadRecruitList(key);
        }

        CountryManager.joinLoading = false;
    }

    /**
     * Draws the stage tickRequisition is running.
     */
    public static void refreshState() {
        if (pageReset == 0) {
            drawRequitool();
        } else if (pageReset == 1) {
            drawRecruitList2();
        } else if (pageReset == 2) {
            CountryUI.showIllustration(null, (short) 2659);
        } else if (pageReset == 3) {
            TipDialog.paint();
        }
    }

    /**
     * Lays out the prepare member screen: records the refresh mode, syncs the member list, places
     * four paging buttons and adds one row of height lineHeight2 + 6 per member.
     */
    public static void showPrepareMember(int i) {
        int half;
        int gap;
        int y;
        GameLogic.autoRefreshMode = (byte) i;
        GameLogic.syncMemberList();
        String[] cmds = new String[]{"", "", "", ""};
        int[] icons;
        icons = new int[]{2612, -1, 2617, 2547};
        ItemGroups.removeGroup("prepareMem", true);
        CommandBuffer.addCommandWithText(cmds[0], 8, icons[0], icons[0], "", buttonWidth);
        CommandBuffer.addCommandWithText(cmds[1], 8, icons[1], icons[1], "", buttonWidth);
        CommandBuffer.addCommandWithText(cmds[2], 8, icons[2], icons[2], "", buttonWidth);
        CommandBuffer.addCommandWithText(cmds[3], 8, icons[3], icons[3], "", buttonWidth);
        if (ItemGroups.addGroup("prepareMem") == 0) {
            y = TipDialog.panelY + TipDialog.panelHeight - 5 - lineHeight;
            half = TipDialog.panelX + 5;
            gap = (TipDialog.panelWidth - buttonWidth * 4 - 10) / 3;
            ItemGroups.addPositionedItem("prepareMem", cmds[0], half, y);
            ItemGroups.addPositionedItem("prepareMem", cmds[1], half + buttonWidth + gap, y);
            ItemGroups.addPositionedItem("prepareMem", cmds[2], half + (gap + buttonWidth) * 2, y);
            ItemGroups.addPositionedItem("prepareMem", cmds[3], half + (gap + buttonWidth) * 3, y);
        }

        ListManager.removeList("prepareMem");
        if (ListManager.addList("prepareMem", new short[]{}) == 0 && GameLogic.memberList != null) {
            for (y = 0; y < GameLogic.memberList.length; ++y) {
                ListManager.appendItem("prepareMem", lineHeight2 + 6);
            }
        }

    }

    /**
     * Parses the recruit list: two paging shorts into CountryScene.pageInfo, a count byte, then
     * name, kind and a byte per entry; the "recruit" list gets one row per name.
     */
    static void loadRecruitList(String key) {
        CountryScene.pageInfo = new short[2];
        CountryScene.pageInfo[0] = DataStore.readShort(key);
        CountryScene.pageInfo[1] = DataStore.readShort(key);
        int count = DataStore.readByte(key);
        CountryScreen.recruitNames = new String[count];
        CountryScreen.mapKinds = new byte[count];
        CountryScreen.mapBytes = new byte[count];

        int i;
        for (i = 0; i < count; i++) {
            CountryScreen.recruitNames[i] = DataStore.readUTF(key);
            CountryScreen.mapKinds[i] = DataStore.readByte(key);
            CountryScreen.mapBytes[i] = DataStore.readByte(key);
        }

        ListManager.clearItems("recruit");

        for (i = 0; i < CountryScreen.recruitNames.length; i++) {
            ListManager.appendItem("recruit", lineHeight2 + 6);
        }
    }

    /**
     * Lays out the requisition tool screen: a text box, a 171-pixel list of three 55-pixel rows
     * (one per armyPanelIds entry) and a return button. The text box height is bottomY - 20 -
     * lineHeight - 171: with bottomY 400 and lineHeight 20 that is 189.
     */
    public static void showRequitool() {
        panelWidth = TipDialog.panelWidth - 10;
        textPanelHeight = TipDialog.bottomY - 20 - lineHeight - 165 - 6;
        String[] cmds = new String[]{""};
        int[] icons;
        icons = new int[]{2547};
        ItemGroups.removeGroup("requitool", true);
        CommandBuffer.addCommandWithText(cmds[0], 8, icons[0], icons[0], "", buttonWidth);
        if (ItemGroups.addGroup("requitool") == 0) {
            int lineSpacing = TipDialog.panelY + TipDialog.panelHeight - 5 - lineHeight;
            ItemGroups.addPositionedItem("requitool", cmds[0], TipDialog.panelX + TipDialog.panelWidth - 5 - buttonWidth, lineSpacing);
        }

        ListManager.removeList("requitool");
        short panelX = (short) (TipDialog.panelX + 5);
        short panelY = (short) (TipDialog.closeButtonY + 10 + textPanelHeight);
        short listWidth = (short) panelWidth;
        short panelHeight = 171;
        short[] rect;
        rect = new short[]{panelX, panelY, listWidth, panelHeight};
        if (ListManager.addList("requitool", rect) == 0) {
            for (int lineSpacing = 0; lineSpacing < armyPanelIds.length; ++lineSpacing) {
                ListManager.appendItem("requitool", 55);
            }
        }

        requitoolMode = 0;
    }

    /**
     * Requests a join list page; packet 5136.
     */
    static void sendJoinListRequest(int type) {
        DataStore.openOutput("reqCountryReqJoinList");
        DataStore.writeShort("reqCountryReqJoinList", (short) type);
        byte[] output = DataStore.getOutputBytes("reqCountryReqJoinList");
        DataStore.closeOutput("reqCountryReqJoinList");
        PacketBuffer.addPacket((short) 5136, output);
    }

    /**
     * Parses the join settings reply: result, index and message are always read; success opens the
     * recruit panel with that index, failure shows the message.
     */
    public static void loadJoinSettings(String key) {
        byte result = DataStore.readByte(key);
        byte index = DataStore.readByte(key);
        selectedIndex = index;
        String message = DataStore.readUTF(key);
        if (result == 0) {
            TipDialog.setTipVisible(false);
            CountryScreen.showRecruitPanel(selectedIndex);
        } else {
            TipDialog.showTip(message);
        }
    }

    /**
     * Runs one frame of the requisition tool list. Rows are activated only when the team limit is
     * positive; rows 0, 1 and 2 request and open troop groups 2, 1 and 0 and move to stage 1. The
     * return button removes the group and returns 0.
     */
    public static int handleRequitoolInput() {
        String selectedKey;
        int handled = 3;
        boolean confirmed = false;
        int tipState;
        int idx;
        int result;
        int dialogState = TipDialog.getPressDelayState();
        if (dialogState == 0) {
            if (requitoolMode == 1) {
                if (ScriptSystem.hasState(1) || ScriptSystem.hasFlag(1)) {
                    if (ItemGroups.getSelectedIndex("requitool") == 0) {
                        requitoolMode = 0;
                        ScriptSystem.resetCounters();
                    }
                }
            }

            if (ScriptSystem.hasState(262144)) {
                TipDialog.startPressDelay();
                tipState = ItemGroups.getFreeItemSlot("requitool");
                idx = tipState - 1;
                ItemGroups.setSelectedIndex("requitool", idx);
                ScriptSystem.resetCounters();
            }

            tipState = 2;
            if (requitoolMode == 1) {
                tipState = 3;
            }

            // A result ending in "1" gives the return button focus and ends the frame with -1.
            selectedKey = ItemGroups.moveSelection("requitool", tipState);
            if (selectedKey.endsWith("2")) {
                confirmed = true;
            } else if (selectedKey.endsWith("1")) {
                requitoolMode = 1;
                idx = -1;
                return idx;
            }

            if (requitoolMode != 0) {
                handled = 2;
            }

            tipState = ListManager.updateInput("requitool", handled);
            // List input is read only when the list has rows or the button already has focus.
            if (ListManager.getItemCount("requitool") > 0 || requitoolMode != 0) {
                idx = ListManager.getItemCount("requitool");
                if (tipState == idx && requitoolMode == 0) {
                    requitoolMode = 1;
                    ScriptSystem.resetCounters();
                } else if (tipState <= -100) {
                    requitoolMode = 0;
                } else if (tipState >= 10000) {
                    requitoolMode = 0;
                    confirmed = true;
                }
            }
        }

        if (dialogState == 2 || confirmed) {
            if (requitoolMode == 0) {
                if (ScriptState.getMaxTeam() <= 0) {
                    TipDialog.showTip(TextLoader.getText(341, "", null));
                } else {
                    idx = ListManager.getCursor("requitool");
                    if (idx == 0) {
                        ActionDispatcher.requestOwnItemRoleList(1, 2);
                        CountryPanel.initRequiPanel(2);
                    } else if (idx == 1) {
                        ActionDispatcher.requestOwnItemRoleList(1, 1);
                        CountryPanel.initRequiPanel(1);
                    } else if (idx == 2) {
                        ActionDispatcher.requestOwnItemRoleList(1, 0);
                        CountryPanel.initRequiPanel(0);
                    }

                    pageReset = 1;
                }
            } else if (requitoolMode == 1) {
                if (ItemGroups.getSelectedIndex("requitool") == 0) {
                    ItemGroups.removeGroup("requitool", true);
                    result = 0;
                    return result;
                }
            }
        }

        result = -1;
        return result;
    }

    /**
     * Sends the join setting byte; packet 5138.
     */
    static void sendJoinSetRequest(int type) {
        DataStore.openOutput("reqCountryReqJoinSet");
        DataStore.writeByte("reqCountryReqJoinSet", (byte) type);
        byte[] output = DataStore.getOutputBytes("reqCountryReqJoinSet");
        DataStore.closeOutput("reqCountryReqJoinSet");
        PacketBuffer.addPacket((short) 5138, output);
    }

    /**
     * Parses the join result. A second byte of 0 loads the recruit list; a first byte of 0 returns
     * the member flow to the manage tab. Otherwise CountryScreen.errorCode 0 to 3 picks texts 560
     * to 563, any other code text 558.
     */
    public static void handleJoinResult2(String key) {
        byte result = DataStore.readByte(key);
        byte listResult = DataStore.readByte(key);
        if (listResult == 0) {
            loadRecruitList(key);
            TipDialog.setTipVisible(false);
        } else {
            TipDialog.showTip(TextLoader.getText(543, "", null));
        }

        if (result == 0) {
            flowState = 0;
            CountryManager.initManageLayout();
            BattleScreen.flushPending = true;
        } else if (CountryScreen.errorCode == 0) {
            TipDialog.showTip(TextLoader.getText(560, "", null));
        } else if (CountryScreen.errorCode == 1) {
            TipDialog.showTip(TextLoader.getText(561, "", null));
        } else if (CountryScreen.errorCode == 2) {
            TipDialog.showTip(TextLoader.getText(562, "", null));
        } else if (CountryScreen.errorCode == 3) {
            TipDialog.showTip(TextLoader.getText(563, "", null));
        } else {
            TipDialog.showTip(TextLoader.getText(558, "", null));
        }
    }

    /**
     * Draws the requisition tool screen: the text box with text 342 showing the team limit, then
     * each row with its slot icon and a line with the slot name and RoleTable.sumRoleValues for
     * that slot id.
     */
    public static void drawRequitool() {
        BattleScreen.showNoticeById((short) 2913);
        int x = TipDialog.panelX + 5;
        int y = TipDialog.closeButtonY + 5;
        TipDialog.drawPanel(5, x, y, panelWidth, textPanelHeight);
        String msg = TextLoader.getText(342, "", new String[][]{{"", "" + ScriptState.getMaxTeam()}});
        ScriptGraphics.setColor(3381657);
        ScriptGraphics.getWrappedTextHeight(msg, x + 5, y + 5, x + 5, y + 5, panelWidth - 10, textPanelHeight - 10);
        ItemGroups.drawGroup("requitool", requitoolMode == 1, true);
        short listX = ListManager.getStats("requitool")[0];
        short listY = ListManager.getStats("requitool")[1];
        short listWidth = ListManager.getStats("requitool")[2];
        short listHeight = ListManager.getStats("requitool")[3];
        if (ListManager.getItemCount("requitool") <= 0) {
            TipDialog.drawPanel(5, listX, listY, listWidth, listHeight);
            TipDialog.drawTextOutlined(TextLoader.getText(343, "", null), listX + 5, listY + 10, 8321219, 0, 0);
        } else {
            int itemHeight = ListManager.getStats("requitool")[5] / ListManager.getItemCount("requitool") - 3;
            short scroll = ListManager.getStats("requitool")[4];
            int[] clip = ScriptGraphics.getClip();
            ScriptGraphics.setClip(listX, listY - 3, listWidth, listHeight);

            for (int i = 0; i < ListManager.getItemCount("requitool"); i++) {
                int offset = ListManager.itemOffset("requitool", i);
                // only items inside the visible part of the list are drawn
                if (offset + itemHeight - scroll > 0 && offset - scroll <= listHeight) {
                    boolean selected = ListManager.getCursor("requitool") == i && requitoolMode == 0;
                    TipDialog.drawPanel(5, listX, listY + offset - scroll, listWidth, itemHeight);
                    int itemY = listY - scroll + offset;
                    short icon = TipDialog.getArrowIcon(PageData2.getSlotValue(armyPanelIds[i]), 0);
                    int imgwidth = ScriptResourceApi.getImageWidth(icon, 0);
                    ScriptResourceApi.drawImage(icon, listX + 3, (itemHeight - ScriptResourceApi.getImageHeight(icon, 0)) / 2 + itemY, 0);
                    TipDialog.drawTextAt(TextLoader.getText(344, "", new String[][]{{"", PageData2.getName(armyPanelIds[i])}, {"", "" + RoleTable.sumRoleValues((long) armyPanelIds[i])}}), imgwidth + (listX + 10), itemY + (itemHeight - lineHeight2) / 2, 0, 13421772);
                    if (selected) {
                        TipDialog.drawPanel(3, listX - 2, offset + listY - 3 - scroll, listWidth + 4, itemHeight + 6);
                    }
                }
            }

            ScriptGraphics.setClip(clip[0], clip[1], clip[2], clip[3]);
            TipDialog.drawCenteredText(listX, listY + listHeight, 10, listWidth, "", false);
        }
    }

    /**
     * Requests a wanderer list page; packet 5146.
     */
    static void sendVagrantListRequest(int type) {
        DataStore.openOutput("reqCountryVagrantList");
        DataStore.writeShort("reqCountryVagrantList", (short) type);
        byte[] output = DataStore.getOutputBytes("reqCountryVagrantList");
        DataStore.closeOutput("reqCountryVagrantList");
        PacketBuffer.addPacket((short) 5146, output);
    }

    /**
     * Parses the duty point reply into per-group arrays: group name, a byte for dutyCounts and an
     * item count, then per item point id, name and a flag; a flag of 0 adds the holder name and
     * kind, otherwise they stay null and 0. On success the "point" list gets one row per group and
     * "dutymana" one row per item of group CountryUI.dutyIndex. dataRequesting is cleared either
     * way.
     */
    public static void loadPointData(String key) {
        byte loadResult = DataStore.readByte(key);
        int j;
        if (loadResult == 0) {
            byte dutyCount = DataStore.readByte(key);
            CountryScreen.dutyNames = new String[dutyCount];
            dutyCounts = new byte[dutyCount];
            CountryScreen.dutyNames2 = new String[dutyCount][];
            CountryScreen.dutyPoints = new short[dutyCount][];
            CountryScreen.dutyMembers = new String[dutyCount][];
            CountryScreen.groupKinds = new byte[dutyCount][];

            int itemCount;
            int k;
            for (j = 0; j < dutyCount; ++j) {
                CountryScreen.dutyNames[j] = DataStore.readUTF(key);
                dutyCounts[j] = DataStore.readByte(key);
                itemCount = DataStore.readByte(key);
                CountryScreen.dutyNames2[j] = new String[itemCount];
                CountryScreen.dutyPoints[j] = new short[itemCount];
                CountryScreen.dutyMembers[j] = new String[itemCount];
                CountryScreen.groupKinds[j] = new byte[itemCount];

                for (k = 0; k < itemCount; ++k) {
                    CountryScreen.dutyPoints[j][k] = DataStore.readShort(key);
                    CountryScreen.dutyNames2[j][k] = DataStore.readUTF(key);
                    byte hasMember = DataStore.readByte(key);
                    if (hasMember == 0) {
                        CountryScreen.dutyMembers[j][k] = DataStore.readUTF(key);
                        CountryScreen.groupKinds[j][k] = DataStore.readByte(key);
                    }
                }
            }

            ListManager.clearItems("point");

            if (CountryScreen.dutyNames != null) {
                for (j = 0; j < CountryScreen.dutyNames.length; ++j) {
                    ListManager.appendItem("point", lineHeight2);
                }
            }

            ListManager.removeList("dutymana");
            if (ListManager.addList("dutymana", new short[]{}) == 0 && CountryScreen.dutyPoints != null && CountryScreen.dutyPoints[CountryUI.dutyIndex] != null) {
                for (k = 0; k < CountryScreen.dutyPoints[CountryUI.dutyIndex].length; ++k) {
                    ListManager.appendItem("dutymana", lineHeight2 + 6);
                }
            }
        }

        CountryManager.dataRequesting = false;
    }

    /**
     * Runs one frame of the troop list. Returns 0 from button 1 and -1 otherwise. An activated row
     * shows a confirmation naming the item, count and troop type and moves to stage 3; button 0
     * shows the illustration (stage 2).
     */
    public static int updateRecruit2() {
        int i1 = 0;
        int c1 = TipDialog.getPressDelayState();
        int i2;
        if (c1 == 0) {
            if (armyStage == 1 && (ScriptSystem.hasState(1) || ScriptSystem.hasFlag(1)) && ItemGroups.getSelectedIndex("requiArmy") == 0) {
                armyStage = 0;
                ScriptSystem.resetCounters();
            }
            // State 131072 selects button 0 and 262144 the last button, each with a press delay.
            if (ScriptSystem.hasState(131072)) {
                TipDialog.startPressDelay();
                ItemGroups.setSelectedIndex("requiArmy", 0);
                ScriptSystem.resetCounters();
            } else if (ScriptSystem.hasState(262144)) {
                TipDialog.startPressDelay();
                ItemGroups.setSelectedIndex("requiArmy", ItemGroups.getFreeItemSlot("requiArmy") - 1);
                ScriptSystem.resetCounters();
            }
            String s1 = ItemGroups.moveSelection("requiArmy", armyStage == 1 ? 3 : 2);
            if (s1.endsWith("2")) {
                i2 = 1;
            } else {
                if (s1.endsWith("1")) {
                    armyStage = 1;
                    return -1;
                }
                i2 = 0;
            }
            int e1 = ListManager.updateInput("requiArmy", armyStage == 0 ? 3 : 2);
            if (ListManager.getItemCount("requiArmy") > 0 || armyStage != 0) {
                if (e1 == ListManager.getItemCount("requiArmy") && armyStage == 0) {
                    armyStage = 1;
                    ScriptSystem.resetCounters();
                } else if (e1 <= -100) {
                    armyStage = 0;
                } else if (e1 >= 10000) {
                    armyStage = 0;
                    i2 = 1;
                }
            }
        } else {
            i2 = 0;
        }
        if (c1 == 2 || i2 != 0) {
            if (armyStage == 0) {
                int c2 = ListManager.getCursor("requiArmy");
                String[][] ss = new String[3][];
                String[] ss1 = new String[2];
                ss1[0] = "\u9053\u5177\u540d";
                int[] ae1 = armyPanelIds;
                byte ag1 = armyGroup;
                // The table {2, 1, 0} reverses the group index: group 0 names armyPanelIds[2] and
                // group 1 names armyPanelIds[1] (114).
                ss1[1] = PageData2.getName(ae1[(new short[] { 2, 1, 0 })[ag1]]);
                ss[0] = ss1;
                ss[1] = new String[] { "\u6570\u91cf", "" + (int) CountryScene.armyCounts2[armyGroup][c2] };
                ss[2] = new String[] { "\u5175\u79cd\u540d", BuildingTable.getName(CountryScene.armyIds2[armyGroup][c2])};
                TipDialog.showTipWithType(TextLoader.getText(345, "re_\u5f81\u8c03\u6d88\u8017", ss), 0);
                pageReset = 3;
                // The tip's second item is selected first.
                ItemGroups.setSelectedIndex(TipDialog.listName, 1);
            } else if (armyStage == 1) {
                byte f1 = ItemGroups.getSelectedIndex("requiArmy");
                if (f1 == 0) {
                    AllyPanel.showIllustration(TextLoader.getText(346, "di_\u8BF4\u660E\u5F81\u8C03\u5175\u9A6C", null));
                    pageReset = 2;
                } else if (f1 == 1) {
                    ItemGroups.removeGroup("requiArmy", true);
                    return i1;
                }
            }
        }
        return -1;
    }

    /**
     * Sends the subsidy request byte; packet 5152.
     */
    static void requestSubsidy(int i1) {
        DataStore.openOutput("reqCountryGetSubsidy");
        DataStore.writeByte("reqCountryGetSubsidy", (byte) i1);
        byte[] bs1 = DataStore.getOutputBytes("reqCountryGetSubsidy");
        DataStore.closeOutput("reqCountryGetSubsidy");
        PacketBuffer.addPacket((short) 5152, bs1);
    }

    /**
     * Applies a duty point change: reads the point id and searches every group for it. In a group
     * that has it, the holder name (empty becomes null) and kind are read and the search of that
     * group stops; later groups are still searched. Failure codes -1, -2, -3 and -10 show texts
     * 307, 564, 558 and 543, others an empty tip.
     */
    public static void applyCountryState(String s1) {
        byte c1 = DataStore.readByte(s1);
        if (c1 == 0) {
            short d1 = DataStore.readShort(s1);
            for (int i1 = 0; i1 < CountryScreen.dutyPoints.length; i1++) {
                int i2 = 0;
                while (i2 < CountryScreen.dutyPoints[i1].length) {
                    if (d1 != CountryScreen.dutyPoints[i1][i2]) {
                        i2++;
                        continue;
                    }
                    String s2 = DataStore.readUTF(s1);
                    String[] ss = CountryScreen.dutyMembers[i1];
                    if (s2.equals("")) {
                        s2 = null;
                    }
                    ss[i2] = s2;
                    CountryScreen.groupKinds[i1][i2] = DataStore.readByte(s1);
                    break;
                }
            }
            TipDialog.setTipVisible(false);
        } else {
            TipDialog.showTip(c1 == -1 ? TextLoader.getText(307, "di_\u63D0\u793A\u6CA1\u6709\u6743\u9650", null) : (c1 == -2 ? TextLoader.getText(564, "di_\u63D0\u793A\u804C\u4F4D\u5DF2\u6EE1", null) : (c1 == -3 ? TextLoader.getText(558, "di_\u63D0\u793A\u64CD\u4F5C\u5931\u8D25", null) : (c1 == -10 ? TextLoader.getText(543, "di_\u63D0\u793A\u56FD\u5BB6\u4E0D\u5728", null) : ""))));
        }
    }

    /**
     * Draws the troop list: each visible row has the troop icon, "name x count" in the highlight
     * colour when focused, and a separator at the row's bottom.
     */
    public static void drawRecruitList2() {
        BattleScreen.showNoticeById((short) 0xb61);
        ScriptResourceApi.drawImage(2550, TipDialog.panelX + 5, TipDialog.panelY + 5, 0);
        ItemGroups.drawGroup("requiArmy", armyStage == 1, true);
        short s1 = ListManager.getStats("requiArmy")[0];
        short s2 = ListManager.getStats("requiArmy")[1];
        short s3 = ListManager.getStats("requiArmy")[2];
        short s4 = ListManager.getStats("requiArmy")[3];
        if (ListManager.getItemCount("requiArmy") <= 0) {
            TipDialog.drawPanel(5, s1, s2, s3, s4);
            TipDialog.drawTextOutlined(TextLoader.getText(347, "di_\u63D0\u793A\u6CA1\u6709\u5175\u9A6C", null), s1 + 5, s2 + 10, 0x7ef8c3, 0, 0);
        } else {
            TipDialog.drawPanel(5, s1, s2 - 5, s3 + 5, s4 + 10);
            ListManager.drawList("requiArmy", s1 + s3 - 3, s2, s4);
            int i1 = ListManager.getStats("requiArmy")[5] / ListManager.getItemCount("requiArmy") - 3;
            short s5 = ListManager.getStats("requiArmy")[4];
            int[] is1 = ScriptGraphics.getClip();
            ScriptGraphics.setClip(s1, s2 - 3, s3, s4);
            for (int i2 = 0; i2 < ListManager.getItemCount("requiArmy"); i2++) {
                int f1 = ListManager.itemOffset("requiArmy", i2);
                if (f1 + i1 - s5 > 0 && f1 - s5 <= s4) {
                    int i3;
                    if (ListManager.getCursor("requiArmy") == i2 && armyStage == 0) {
                        i3 = 1;
                    } else {
                        i3 = 0;
                    }
                    TipDialog.drawCenteredText(s1 + 5, s2 + f1 - s5 + i1, 10, panelWidth - 15, "", false);
                    int i4 = s2 - s5 + f1;
                    short s6 = CountryScene.armyIds2[armyGroup][i2];
                    short c1 = TipDialog.getArrowIcon(BuildingTable.getImageId(s6), 1);
                    int a2 = ScriptResourceApi.getImageWidth(c1, 0);
                    ScriptResourceApi.drawImage(c1, s1 + 5, (i1 - ScriptResourceApi.getImageHeight(c1, 0)) / 2 + i4, 0);
                    TipDialog.drawTextAt(BuildingTable.getName(s6) + " x " + (int) CountryScene.armyCounts2[armyGroup][i2], s1 + 10 + a2, (i1 - lineHeight2) / 2 + i4, 0, i3 != 0 ? 0x7ef8c3 : 0x339999);
                    if (i3 != 0) {
                        TipDialog.drawPanel(3, s1, s2 + f1 - 3 - s5, s3, i1 + 6);
                    }
                }
            }
            ScriptGraphics.setClip(is1[0], is1[1], is1[2], is1[3]);
        }
    }

    /**
     * Sends the alliance request byte; packet 5156.
     */
    static void requestAlliance(int i1) {
        DataStore.openOutput("reqCountryAlliance");
        DataStore.writeByte("reqCountryAlliance", (byte) i1);
        byte[] bs1 = DataStore.getOutputBytes("reqCountryAlliance");
        DataStore.closeOutput("reqCountryAlliance");
        PacketBuffer.addPacket((short) 5156, bs1);
    }

    /**
     * Loads the walker list on success; recruitInit is cleared either way.
     */
    public static void handleAllianceReply(String s1) {
        if (DataStore.readByte(s1) == 0) {
            loadWalkerList(s1);
        }
        CountryManager.recruitInit = false;
    }

    /**
     * Returns the treasury flow to the store menu.
     */
    public static void resetState2() {
        donateStage = 0;
        CountryPanel.layoutStorePanel();
    }

    static void setShopFilter(int i1) {
        shopFilter = (byte) i1;
    }

    /**
     * Parses the walker list: two rank shorts, a count byte, then name, kind and a byte per entry;
     * the "walker" list gets one row per name.
     */
    static void loadWalkerList(String s1) {
        int i1 = 0;
        CountryScreen.rankShorts = new short[] { DataStore.readShort(s1), DataStore.readShort(s1) };
        byte c1 = DataStore.readByte(s1);
        CountryScreen.walkerNames = new String[c1];
        CountryScreen.rankKinds = new byte[c1];
        CountryScreen.rankBytes = new byte[c1];
        for (int i2 = 0; i2 < c1; i2++) {
            CountryScreen.walkerNames[i2] = DataStore.readUTF(s1);
            CountryScreen.rankKinds[i2] = DataStore.readByte(s1);
            CountryScreen.rankBytes[i2] = DataStore.readByte(s1);
        }
        CountryManager.recruitInit = false;
        ListManager.clearItems("walker");
        for (; i1 < CountryScreen.walkerNames.length; i1++) {
            ListManager.appendItem("walker", lineHeight2 + 6);
        }
    }

    /**
     * Runs the treasury flow by donateStage and returns handleDonateAction's result in stage 0, -1
     * otherwise. The donate dialogs open the amount entry (stage 13) for coin, food or gold, and
     * the amount entry either sends the donation, asks for gold confirmation (stage 22) or returns
     * to its dialog.
     */
    public static int updateExchange() {
        int i1;
        if (donateStage == 0) {
            i1 = handleDonateAction();
        } else {
            if (donateStage == 2) {
                int i2 = updateDonate();
                if (i2 == 0) {
                    currencyKind = 1;
                    donateStage = 13;
                    String s1 = TextLoader.getText(348, "di_\u5151\u6362\u6BD4\u4F8B", null) + TextLoader.getText(1917, "di_\u6807\u9898\u9EC4\u91D1", null) + ":" + UserSession.getLastLoginTime();
                    // The gold maximum is getBonusJ divided by 10000, so 250000 allows 25.
                    openAdjustDialog(0L, ScriptState.getBonusJ() / 10000L, s1, TextLoader.getText(349, "di_\u6570\u91CF", null));
                } else if (i2 == 1) {
                    donateStage = 0;
                    CountryPanel.layoutStorePanel();
                }
            } else if (donateStage == 4) {
                int i2 = updateDonate();
                if (i2 == 0) {
                    currencyKind = 0;
                    donateStage = 13;
                    String s1 = TextLoader.getText(1919, "di_\u6807\u9898\u94DC\u94B1", null) + ":" + Role.getCoin();
                    openAdjustDialog(0L, ScriptState.getBonusH(), s1, TextLoader.getText(349, "di_\u6570\u91CF", null));
                    CountryPanel.setValue(1L);
                } else if (i2 == 1) {
                    currencyKind = 2;
                    donateStage = 13;
                    String s1 = TextLoader.getText(1918, "di_\u6807\u9898\u7CAE\u98DF", null) + ":" + Role.getFood();
                    openAdjustDialog(0L, ScriptState.getBonusI(), s1, TextLoader.getText(349, "di_\u6570\u91CF", null));
                } else if (i2 == 2) {
                    donateStage = 0;
                    CountryPanel.layoutStorePanel();
                }
            } else if (donateStage == 13) {
                // fetchDonateResult gives -100 when the entry was cancelled, 0 for a zero amount
                // and a positive amount to donate; any other negative value leaves the stage as it
                // is so the entry keeps running.
                long dn1 = CountryScreen.fetchDonateResult();
                if (dn1 == -100L) {
                    if (currencyKind == 0) {
                        CountryUI.showDonate(allocDialogText, new short[] { 5983, 5984, 2547 }, new String[] { "\u6350\u732E\u94DC\u94B1", "\u6350\u732E\u7CAE\u98DF", "\u8FD4\u56DE" });
                        donateStage = 4;
                    } else if (currencyKind == 2) {
                        CountryUI.showDonate(allocDialogText, new short[] { 5983, 5984, 2547 }, new String[] { "\u6350\u732E\u94DC\u94B1", "\u6350\u732E\u7CAE\u98DF", "\u8FD4\u56DE" });
                        donateStage = 4;
                    } else if (currencyKind == 1) {
                        CountryUI.showDonate(allocDialogText, new short[] { 5980, 2547 }, new String[] { "\u6350\u732E\u9EC4\u91D1", "\u8FD4\u56DE" });
                        donateStage = 2;
                    }
                } else if (dn1 == 0L) {
                    if (currencyKind == 0) {
                        TipDialog.showTip(TextLoader.getText(2270, "di_\u6350\u732E\u94DC\u94B1\u4E0D\u80FD\u4E3A\u96F6", null));
                    } else if (currencyKind == 2) {
                        TipDialog.showTip(TextLoader.getText(2271, "di_\u6350\u732E\u7CAE\u98DF\u4E0D\u80FD\u4E3A\u96F6", null));
                    } else if (currencyKind == 1) {
                        TipDialog.showTip(TextLoader.getText(2272, "di_\u6350\u732E\u9EC4\u91D1\u4E0D\u80FD\u4E3A\u96F6", null));
                    }
                } else if (dn1 > 0L) {
                    if (currencyKind == 0) {
                        sendDonateResource(dn1, 0L, 0L);
                        String s1 = TextLoader.getText(350, "di_\u8054\u7F51\u6350\u732E\u94DC\u94B1", null);
                        donateStage = 0;
                        CountryPanel.layoutStorePanel();
                        TipDialog.showTipDefault(s1);
                    } else if (currencyKind == 2) {
                        sendDonateResource(0L, dn1, 0L);
                        String s1 = TextLoader.getText(351, "di_\u8054\u7F51\u6350\u732E\u7CAE\u98DF", null);
                        donateStage = 0;
                        CountryPanel.layoutStorePanel();
                        TipDialog.showTipDefault(s1);
                    } else if (currencyKind == 1) {
                        // Gold is confirmed first: the tip shows the amount and 10000 times it, so
                        // 3 gold shows 30000.
                        lastTick = dn1;
                        TipDialog.showTipWithType(TextLoader.getText(2303, "re_\u63D0\u793A\u5FEB\u901F\u6350\u732E", new String[][] { { "\u6570\u91CF", "" + lastTick }, { "\u94DC\u94B1", String.valueOf(lastTick * 10000L) } }), 0);
                        donateStage = 22;
                    }
                }
            } else if (donateStage == 22) {
                int p1 = TipDialog.processTip();
                if (p1 == 0) {
                    // The confirmed gold goes in the third amount slot.
                    sendDonateResource(0L, 0L, lastTick);
                    String s1 = TextLoader.getText(352, "di_\u8054\u7F51\u6350\u732E\u9EC4\u91D1", null);
                    donateStage = 0;
                    CountryPanel.layoutStorePanel();
                    TipDialog.showTipDefault(s1);
                } else if (p1 == 1) {
                    CountryUI.showDonate(allocDialogText, new short[] { 5980, 2547 }, new String[] { "\u6350\u732E\u9EC4\u91D1", "\u8FD4\u56DE" });
                    donateStage = 2;
                }
            } else if (donateStage == 17) {
                // In the ranking picker a returned 1 opens the assignment dialog and requests
                // assignment info for the chosen member's name.
                int aM1 = handleInput();
                if (aM1 == 0) {
                    donateStage = 0;
                    CountryPanel.layoutStorePanel();
                } else if (aM1 == 1) {
                    String s1 = CountryScreen.memberNames[memberIndex][ListManager.getCursor("memberrank")];
                    CountryUI.showDonate(TextLoader.getText(53, "di_\u8054\u7F51\u6570\u636E\u8BF7\u6C42", null), new short[] { 5981, 5982, 2547 }, new String[] { "\u5206\u914D\u94DC\u94B1", "\u5206\u914D\u7CAE\u98DF", "\u8FD4\u56DE" });
                    TipDialog.showTipDefault(TextLoader.getText(353, "di_\u8054\u7F51\u5206\u914D\u4FE1\u606F", null));
                    requestAssign(s1);
                }
            } else if (donateStage == 7) {
                CountryPanel.processTakeAdd();
            } else if (donateStage == 9) {
                if (CountryPanel.processApplyRequest() == 0) {
                    donateStage = 0;
                    CountryPanel.layoutStorePanel();
                }
            } else if ((donateStage == 6 || donateStage == 19) && CountryPanel.processTakeAdd() == 0) {
                donateStage = 17;
            }
            i1 = -1;
        }
        return i1;
    }

    /**
     * Requests a corps request list page; packet 5176.
     */
    static void requestCorpList(int i1) {
        DataStore.openOutput("ReqCountryCorpReqList");
        DataStore.writeShort("ReqCountryCorpReqList", (short) i1);
        byte[] bs1 = DataStore.getOutputBytes("ReqCountryCorpReqList");
        DataStore.closeOutput("ReqCountryCorpReqList");
        PacketBuffer.addPacket((short) 5176, bs1);
    }

    /**
     * Parses the corps reply: after the result and a status byte it loads the walker list and two
     * country data blocks; a third block is read and the tip closed only when the status is 0,
     * otherwise text 558 is shown. A failed result shows text 543.
     */
    public static void handleCorpReply(String s1) {
        if (DataStore.readByte(s1) == 0) {
            byte c1 = DataStore.readByte(s1);
            loadWalkerList(s1);
            CountryScreen.loadCountryData2(s1);
            CountryScreen.loadCountryData2(s1);
            if (c1 == 0) {
                CountryScreen.loadCountryData2(s1);
                TipDialog.setTipVisible(false);
            } else {
                TipDialog.showTip(TextLoader.getText(558, "di_\u63D0\u793A\u64CD\u4F5C\u5931\u8D25", null));
            }
        } else {
            TipDialog.showTip(TextLoader.getText(543, "di_\u63D0\u793A\u56FD\u5BB6\u4E0D\u5728", null));
        }
    }

    /**
     * Draws the stage updateExchange is running.
     */
    public static void handleClick() {
        if (donateStage == 0) {
            drawStorePanel();
        } else if (donateStage == 2) {
            CountryUI.drawDonate((short) 2697);
        } else if (donateStage == 22) {
            TipDialog.paint();
        } else if (donateStage == 4) {
            CountryUI.drawDonate((short) 2694);
        } else if (donateStage == 7) {
            CountryPanel.drawTakeAddPanel();
        } else if (donateStage == 9) {
            CountryPanel.drawApplyPanel();
        } else if (donateStage == 6 || donateStage == 19) {
            CountryPanel.drawTakeAddPanel();
        } else if (donateStage == 17) {
            drawPage();
        } else if (donateStage == 13) {
            CountryScreen.drawAdjustPanel();
        }
    }

    /**
     * Sets CountryUI.actionType to the given byte.
     */
    public static void setTabIndex(int i1) {
        CountryUI.actionType = (byte) i1;
    }

    /**
     * Requests resource assignment info for a member name; packet 5149.
     */
    static void requestAssign(String s1) {
        DataStore.openOutput("reqCountryAssignResourceTip");
        DataStore.writeUTF("reqCountryAssignResourceTip", s1);
        byte[] bs1 = DataStore.getOutputBytes("reqCountryAssignResourceTip");
        DataStore.closeOutput("reqCountryAssignResourceTip");
        PacketBuffer.addPacket((short) 5149, bs1);
    }
}
