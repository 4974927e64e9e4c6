/*
 * Runs a full-screen challenge panel as nested state machines that are stepped once per frame:
 * updatePending routes input and frameRoute routes drawing by pendingAction, which selects the
 * main status list, the challenge detail flow, the city browse flow or a text popup. Each flow has
 * its own state byte (state, nextState, listState, pendingSub, challengeState) and its own focus
 * field. An init method lays out rectangles and ListManager, ItemGroups or PanelManager entries
 * under a string key, and the matching update and draw methods read them back by the same key.
 * Requests are queued through PacketBuffer under ids 6400 to 6424; the load and parse methods read
 * each reply from DataStore into parallel static arrays and switch to the state that shows it.
 * Timers and the expiry flags that trigger refreshes move only when updateTimers is called, and
 * because everything is static, all views share fields such as blockHeight, listBottom, dataIndex
 * and selectedIndex.
 */
package valneRen.game;

import java.lang.reflect.Array;
import scriptAPI.api.DataStore;
import scriptAPI.api.ScriptGraphics;
import scriptAPI.api.ScriptResourceApi;
import scriptAPI.api.ScriptSystem;
import scriptAPI.api.ScriptUtil;
import valneRen.data.ResIdMapping;
import valneRen.data.Role;
import valneRen.data.TextLoader;
import valneRen.data.UserSession;
import valneRen.game.comUI.CommandBuffer;
import valneRen.game.comUI.ItemGroups;
import valneRen.game.comUI.ListManager;
import valneRen.game.comUI.PanelManager;
import valneRen.game.comUI.TabBar;
import valneRen.net.PacketBuffer;

/**
 * Every member is static, so this class holds the state of the one open panel. Lists, groups and
 * scroll panels are looked up by string keys, and several differently named key fields hold
 * identical text (for example keyListData and pageListKey, challengeListKey and
 * challengeStartKeyPage, or commonKey, infoPanelKey and commonPanelKey), so those names address
 * one and the same list or panel.
 */
public class BattleInfoPanel {
    static int resultX;
    static int resultY;
    static int resultWidth;
    static boolean resultShown;
    static int resultHeight;
    static int resultLineCount;
    static int resultScroll;
    static byte resultStep;
    static int[] resultOkRect;
    static int[] resultBackRect;
    static int[] resultListRect;
    static String resultText;
    static int challengeLineHeight;
    static int challengeTop;
    static int[] challengeOkRect;
    static int challengeFocus;
    /**
     * Height of the header block above the current view's list. initLayout, initKillLayout,
     * initBattleLayout, initInfoPanel and initPageView each overwrite it, so a draw method gives
     * correct positions only after its own view's init has run.
     */
    static int blockHeight;
    static int scoreFocus;
    static int[] scoreOkRect;
    static byte scoreStep;
    static int requestState;
    /**
     * Mode of the level list on detail screen 2. 0 shows the ongoing challenge and lets the
     * current row be fought; 1 shows the start header and can open the gate option view.
     * setHurdleIndex writes it.
     */
    static int battleMode;
    static int pendingAction1;
    /**
     * Back button of the level list as {x, y, width, height}, laid out by initLayout and
     * hit-tested by handleListTouch.
     */
    static int[] hurdleOrder;
    /**
     * Focus of the level list: 0 the rows, 1 the back button. drawLevelList highlights whichever
     * is set.
     */
    static int noOpenCount;
    /**
     * Cursor of the level list, refreshed every frame by handleListTouch. updatePage compares it
     * with the challenge progress when a row is confirmed.
     */
    static int selectedLevel;
    static short[] itemRect;
    /**
     * Row count of the level list. It stays 0 until hurdle labels exist, and that 0 is what makes
     * handleListTouch keep sending request 6404.
     */
    static int itemCountCache;
    static int[] poBtnRect;
    static int[] killBtnRect;
    static int[] returnBtnRect;
    /**
     * Focus of the gate option view: 0 the return button, 1 the header button, 2 the list, 3 a
     * value reachable by keys but not drawn.
     */
    static int activeTab;
    /**
     * Number of gate option rows from the last gate reply; initKillLayout appends this many rows.
     */
    static int hurdleCount;
    static byte killStep;
    static int[] scoreBackRect;
    static int[] scoreListRect;
    static int scoreCount;
    static int pointsValue;
    static byte pointsStep;
    static int[] commonListRect;
    static int commonFocus;
    static int commonCount;
    static int drainFocus;
    static int drainTop;
    static int drainHeight;
    static int drainLineHeight;
    static int drainValue;
    /**
     * Mode of the challenge detail (pendingAction ACTION_OPEN). STATE_MAIN and STATE_RESULT (both
     * 2) mean the result text, STATE_LIST (4) the challenge level list, STATE_DETAIL or stateThree
     * (6) the screen picked by cityIndex, and STATE_ENTRY or stateCommand (8) the combat course
     * pages.
     */
    static byte state;
    static int[] pointOkRect;
    static int[] pointBackRect;
    static int[] pointListRect;
    static int[] pointTabRect;
    static int pointCount;
    static int battleInfoIndex;
    static int battleInfoFocus;
    static byte battleInfoStep;
    static boolean battleInfoLoaded;
    static boolean battleInfoVisible;
    static String indianaText;
    static byte indianaStep;
    static boolean indianaActive;
    static int indianaFocus;
    static int[] indianaOkRect;
    static int indianaCount;
    static int[] indianaListRect;
    static boolean levelListLoaded;
    static boolean levelListChanged;
    static int[] levelOkRect;
    static int[] levelBackRect;
    static int levelFocus;
    static int levelCount;
    static int levelTop;
    static int levelHeight;
    static int levelSelected;
    static short[] levelListArea;
    static int pointFocus;
    static boolean pointListLoaded;
    static int[] levelItemHeights;
    static int[] pointItemHeights;
    static int pointTop;
    static int pointHeight;
    static int pointSelected;
    static short[] startInfoArea;
    static int startInfoFocus;
    static int startInfoTop;
    static int processFocus;
    static int processTop;
    static int[] processRect;
    static int processCount;
    static int processTick;
    static String processText;
    public static byte resultFlag;
    public static byte rewardFlag;
    /**
     * Id of the current challenge from the status reply, or -1 when the status is 0. findIndex
     * maps it to its row in the hurdle arrays.
     */
    public static long challengeId;
    public static byte challengeType;
    /**
     * Name appended to the challenge texts in the level header and in status row 1. loadState
     * reads it only for status 3.
     */
    public static String challengerName;
    public static long targetId;
    public static int challengeRound;
    static int noOpenFocus;
    static int noOpenTop;
    static short[] noOpenArea;
    static int noOpenItems;
    static int[] noOpenOkRect;
    static int[] indianaRewardIds;
    static int[] indianaRewardCounts;
    static int[] indianaRewardTypes;
    static int[] indianaRewardIcons;
    static int[] indianaRewardRects;
    static int indianaRewardCount;
    static boolean indianaLoaded;
    static int startFocus;
    static int startTop;
    static short[] startListArea;
    static int[] startOkRect;
    static int startCount;
    static byte startStep;
    public static String[][] levelNames;
    public static String[][][] levelDescriptions;
    /**
     * Focus of the challenge start list: 0 the back button, 1 the rows. drawBattleMenu starts it
     * at 1, pollBattleInput moves it, and drawChallengeStart highlights by it.
     */
    public static int levelTotal;
    static int killTotal;
    static long[] killIds;
    static short[] killIcons;
    static String[] killNames;
    static byte[][] killData;
    static long[] rankIds;
    static byte[] rankTypes;
    static long[] rankScores;
    static byte[] rankLevels;
    public static boolean[] levelOpened;
    public static short[][] levelIcons;
    public static String[][] levelTitles;
    public static int[][] levelProgress;
    public static int[][] levelRewards;
    public static long[][] levelIds;
    public static String[][] levelHints;
    public static long lastRefreshTime;
    public static long nextRefreshTime;
    public static int refreshInterval;
    public static String resultTitle;
    public static String resultMessage;
    public static boolean resultReady;
    public static long battleStartTime;
    public static String battleTitle;
    public static String battleDesc;
    public static String battleReward;
    // ========== 信息页数据 ==========
    
    public static long[] cityIds;
    /**
     * Per-city state from the city list reply. State 1 with a non-negative timer gives a city
     * paged details. States 2 and 3 steer the refresh in pollMenuChoice, and 3 also sends
     * loadCityList's pending jump to BattleView. drawEntry uses it as an index into five texts, so
     * it must lie in 0..4.
     */
    public static byte[] cityStates;
    /**
     * City names. A null value means no list is loaded, which updateList and drawList treat as a
     * pending request; initList sets it to null to force a fresh one.
     */
    public static String[] cityNames;
    public static short[][] cityIcons;
    /**
     * Per hurdle, the label of each level, parallel to courseTable. It stays null until the hurdle
     * reply (loadHurdleData) arrives, and the drawing code shows the loading text while it is
     * null.
     */
    public static String[][] entryLabels;
    /**
     * Row count of the city list, taken from the city list reply; layoutList appends this many
     * rows.
     */
    public static int cityCount;
    public static String indianaTitle;
    public static String indianaDesc;
    public static String[] pointNames;
    public static int[] pointValues;
    public static String[] scoreNames;
    public static int[] scoreValues;
    public static int[] scoreRanks;
    public static long[][] pointIds;
    public static String[][] pointTitles;
    public static String[][] pointDescs;
    public static String[][] pointRewards;
    public static String[][] pointHints;
    /**
     * Height budget that every list subtracts its header from. open, initInfoPanel and openList
     * set it to bottomY - 15 - buttonHeight; for example bottomY 300 and buttonHeight 24 give 261.
     */
    static int listBottom;
    static int detailFocus;
    static boolean detailLoaded;
    // 颜色
    
    static int[] colorTable;
    static int detailTop;
    static byte detailStep;
    /**
     * Values of pendingAction, the top-level mode that updatePending and frameRoute dispatch on: 1
     * main status list, 3 challenge detail, 5 city browse, 7 text popup.
     */
    static byte defaultAction = 1;
    static byte ACTION_OPEN = 3;
    static byte ACTION_BROWSE = 5;
    static byte ACTION_VIEW = 7;
    /**
     * Screen size and line height are read once, when the class initialises. Code that needs the
     * current values calls ScriptUtil or ScriptGraphics again.
     */
    static int scrW = ScriptUtil.getScreenWidth();
    static int scrH = ScriptUtil.getScreenHeight();
    static int defaultFontHeight = ScriptGraphics.getLineHeight();
    /**
     * Width of list and text areas. open, initInfoPanel and openList reset it to panelWidth - 15
     * and initProcessPanel to panelWidth - 10, so whichever of these ran last decides the width.
     */
    static int contentWidth = TipDialog.panelWidth - 15;
    
    /**
     * Margins scaled from a 240 by 320 reference screen. A width of 240 gives 5, 320 gives 6 (1600
     * / 240 rounded down) and 480 gives 10.
     */
    static int scaledMarginX = scrW * 5 / 240;
    static int scaledMarginY = scrH * 5 / 320;
    // 按钮尺寸（自适应）
    
    static int buttonWidth = scaledMarginX * 2 + 40;
    static int wideButtonWidth = scaledMarginX * 2 + 60;
    /**
     * Button height is the frame width TipDialog reports for style 8, the same style passed to
     * every drawCenteredFrame call in this class.
     */
    static int buttonHeight = TipDialog.getFrameWidth(8);
    /**
     * Shared by two views. updateList stores the city list cursor here, while pollSelection2 and
     * drawSelection use it as the result view's button focus (0 right, 1 middle, 2 left).
     */
    static int selectedIndex = 0;
    static byte MAIN_ITEM_VIEW = 7;
    static byte MAIN_ITEM_BROWSE = 5;
    static byte MAIN_ITEM_OPEN = 3;
    static byte MAIN_ITEM_DEFAULT = 1;
    static String mainItemListKey = "mainitemlist";
    static String lossFreeHelpText = TextLoader.getText(67, "di_\u8bf4\u660e\u65e0\u635f\u95ef\u5173", (String[][]) null);
    static byte RESULT_STATE_LIST = 2;
    static byte RESULT_STATE_DETAIL = 4;
    static byte RESULT_STATE_CONFIRM = 6;
    static byte RESULT_STATE_HELP = 8;
    static String battleResultPanelKey = "Infopanel_BattleResult";
    static String challengeStartKey = "challgestart";
    static byte SCORE_STATE_IDLE = 1;
    static byte SCORE_STATE_LIST = 3;
    static byte SCORE_STATE_DETAIL = 5;
    static byte SCORE_STATE_CONFIRM = 7;
    static byte SCORE_STATE_HELP = 9;
    static byte SCORE_STATE_WAIT = 11;
    static String todayScoreListKey = "TodayScoreList";
    static String commonListKey = "commonlist";
    static String pointDrainPanelKey = "Infopanel_ProintDrenation";
    static String challengeRulesText = TextLoader.getText(101, "di_\u8bf4\u660e\u95ef\u5173\u89c4\u5219", (String[][]) null);
	/** 各状态ID */
	
    static byte STATE_MAIN = 2;
    static byte STATE_RESULT1 = 3;
    static byte STATE_HELP = 4;
    static byte STATE_DETAIL = 6;
    /**
     * Key of the level list on detail screen 2. initLayout removes the list and resetListScroll
     * adds it again on the next input frame.
     */
    static String poBattleListKey = "pobattlelist";
    static String killListKey = "killlist";
    static byte LEVEL_STATE_IDLE = 1;
    static byte LEVEL_STATE_LIST = 3;
    static byte LEVEL_STATE_DETAIL = 5;
    static byte LEVEL_STATE_CONFIRM = 7;
    static byte LEVEL_STATE_HELP = 9;
    static byte LEVEL_STATE_WAIT = 11;
    static byte LEVEL_STATE_POINTS = 13;
    static byte LEVEL_STATE_RESULT = 15;
    static byte LEVEL_STATE_REWARD = 17;
    static byte LEVEL_STATE_RANK = 19;
    static byte LEVEL_STATE_START = 21;
    static byte LEVEL_STATE_BATTLE = 23;
    static byte LEVEL_STATE_PROCESS = 25;
    static byte LEVEL_STATE_CLOSE = 27;
    static String chooseLevelListKey = "chooselevlelist";
    static String choosePointListKey = "choosepointlist";
    static String challengeNoticeText = TextLoader.getText(110, "di_\u95ef\u5173\u6ce8\u610f", (String[][]) null);
    static String battleInfoListKey = "battleinfolist";
    static byte INFO_STATE_IDLE = 1;
    static byte INFO_STATE_LIST = 3;
    static byte INFO_STATE_DETAIL = 5;
    static byte INFO_STATE_CONFIRM = 7;
    static byte INFO_STATE_HELP = 9;
    static String emptyText = "";
    static String[] infoLines = new String[5];
    static String indianaListKey = "indianalist";
    static final short[] helpTextIds = {68, 67, 63, 56, 60};
    static String noOpenText = "";
    static String noOpenListKey = "noopenlist";
    static String statusText = "";
    static byte START_STATE_LIST = 2;
    static byte START_STATE_DETAIL = 4;
    static byte START_STATE_CONFIRM = 6;
    static byte START_STATE_HELP = 8;
    static byte START_STATE_WAIT = 10;
    static String startInfoListKey = "startInfo";
    static final short[][] tabImageIds = {{3226, 3229}, {3228, 3227}};
    static String battleProcessPanelKey = "infopanelbattleprocess";
    static String ganKey1 = "gan";
    static String respondingKey = "responsing";
    static String commonPanelKey = "Infopanel_Common ";
    /**
     * Set from the status 3 reply. The value 3 makes the current row of the level list show the
     * in-challenge text in parentheses instead of the available text.
     */
    public static byte battleFlag2 = -1;
    public static long lastChallengeId = -1L;
    public static short cityIndex1 = -1;
    public static boolean autoRefresh = false;
    public static long lastCityId = -1L;
    public static byte autoChallengeFlag = 0;
    static boolean needsRedraw = false;
    static byte defaultMode = 0;
    public static long lastBattleId = -1L;
    /**
     * Shared field. In the point list (pollBattleChoice, drawResultList) 0 selects the
     * three-control layout and any other value the two-control one; in the city page view it is
     * the button focus 0..4. initPageView resets it, and loadHurdleData sets it through
     * setDataIndex.
     */
    static int dataIndex;
    /**
     * Copied from the status reply's cleared flag by setBusy. When true, handleAction sends
     * request 6402 instead of opening the detail screen, and the hurdle and gate replies go
     * straight to the challenge views.
     */
    static boolean autoBattleOn;
    /**
     * Written through setCityIndex2. If it is 1 when a status reply arrives, loadState opens the
     * detail flow by itself; open resets it to 0.
     */
    static int animFrame;
    /**
     * Screen of detail screen 2: STATE_MAIN for the level list, STATE_DETAIL for the gate option
     * view. updatePage and drawPage both dispatch on it.
     */
    static byte panelState;
    static int[] bestScores;
    static int[] choiceRectA;
    static int[] choiceRectC;
    static String battleName;
    static int cursorMode;
    static int[] confirmButtonRect;
    static int maxLines;
    /**
     * Top-level mode; see the values defined beside defaultAction. Changing it alone switches both
     * the input handler and the drawing from the next frame.
     */
    static byte pendingAction;
    /**
     * Re-entry request for loadState. The value 1 or 2 makes the next status reply reset it to 0
     * and reopen the detail flow, so a refresh started inside that flow returns to it with the new
     * data.
     */
    static int battleIndex;
    static int[] backButtonRect;
    /**
     * Screen of the level flow (detail screen 1). The kind* values 1 to 27 name its screens;
     * processState handles their input and drawState draws them.
     */
    static byte nextState;
    static int[] centerButtonRect;
    /**
     * Mode set from the status reply through setSelectedRow. 1 means status 0 with a running
     * cooldown, 2 a known challenge id, and 0 any other status with no challenge. It picks the
     * level choice buttons and decides where back and cancel lead.
     */
    static int clickY;
    static int entryCount;
    /**
     * Group row chosen in the challenge group list. drawCityRow reads entries from it, and the
     * course request takes its army id from it.
     */
    static int currentCity;
    static int lastStatus;
    static boolean isLoaded;
    /**
     * Right button of the level choice; drawPanel highlights it at focus 3 in the three-button
     * layout and at 2 in the two-button one.
     */
    static int[] costList;
    static int[] rightButtonRect;
    /**
     * Focus of the level choice: 0 the list, 1 the left button, 2 the centre button (the right
     * button in the two-button layout), 3 the right button.
     */
    static int cursorPos;
    /**
     * Number of hurdles in the last hurdle reply; updateListLayout appends this many rows to the
     * level choice.
     */
    static int choiceCount;
    /**
     * Hurdle row that pollInput copies from the list cursor every frame, so it is the chosen
     * hurdle when a row is confirmed. Most later views index the hurdle arrays with it.
     */
    static int pageIndex;
    static int maxLevel;
    static short[] levelScores;
    /**
     * Height of the level choice header: one line plus 5 pixels.
     */
    static int cursorDelay;
    /**
     * True while hurdle names are missing; drawPanel sets it and pollInput then enables the glass
     * effect.
     */
    static boolean hasPendingAction;
    /**
     * Level row of the point list. pollBattleChoice copies the cursor into it every frame, and the
     * gate option header and the expedition start read it.
     */
    static int currentLevel2;
    /**
     * Shown after text 108 as a count in the level choice header. A value of 0 or less routes the
     * army reply to lastState; together with status 4, the value 0 gives the waiting mode.
     */
    public static byte battleType;
    /**
     * A value above 0 gives the level choice its three-button layout and allows the group list's
     * back path to refresh.
     */
    public static byte battleSide;
    public static int levelCost;
    /**
     * Per hurdle, the byte sent by requestHurdleSelect when that hurdle is chosen in the level
     * choice.
     */
    public static byte[] hurdleFlags;
    public static String[] hurdleNames;
    public static String gateText;
    /**
     * Gate option rows from loadGateOptions: names, icon ids, ranks, descriptions and lock values,
     * all of length hurdleCount.
     */
    public static String[] levelNames2;
    public static int[] levelIconIds;
    public static String[] menuLabels2;
    public static int[] levelRanks;
    public static int[] menuLocks;
    /**
     * Per group and entry, the id sent with the combat course request from the entry information
     * screen.
     */
    public static long[][] armyIds;
    static boolean isMenuOpen;
    static int lineHeight = ScriptGraphics.getLineHeight();
    static int screenWidth = ScriptUtil.getScreenWidth();
    /**
     * The qualified name would also compile above screenWidth's declaration but would then read 0;
     * keep it below. At width 320 it is 5.
     */
    static int itemWidth = BattleInfoPanel.screenWidth * 5 / 320;
    /**
     * A button width (margin * 2 + 60, equal to wideButtonWidth), not TipDialog.panelWidth;
     * initDialogLayout uses both in the same expressions.
     */
    static int panelWidth = BattleInfoPanel.scaledMarginX * 2 + 60;
    static int colorIndex = 0;
    static byte MODE_MARCH = 3;
    static byte STATE_LIST = 4;
    static byte STATE_ENTRY = 8;
    static String battleResultKey = "Infopanel_BattleResult";
    static String challengeListKey = "challgestart";
    static String infoPanelId = "Infopanel_ProintDrenation";
    static String confirmText = TextLoader.getText(101,
			"di_\u8BF4\u660E\u95EF\u5173\u89C4\u5219", null);
    static byte ACTION_SKIP = 3;
    static byte ACTION_CLOSE = 4;
    static byte actionReward = 6;
    static byte kindOneB = 1;
    static byte kindThreeB = 3;
    static byte kindFiveB = 5;
    static byte kindSevenB = 7;
    static byte kindNineB = 9;
    static byte kindElevenB = 11;
    static byte kindThirteen = 13;
    static byte kindFifteen = 15;
    static byte kindSeventeen = 17;
    static byte kindNineteen = 19;
    static byte kindTwentyOne = 21;
    static byte kindTwentyThree = 23;
    static byte kindTwentyFive = 25;
    static byte kindTwentySeven = 27;
    static String chooseLevelKey = "chooselevlelist";
    /**
     * Cooldown in milliseconds from a status 0 reply, counted down by updateTimers and stopped at
     * 0. -1 means no cooldown was sent.
     */
    public static long cooldownMs = -1L;
    /**
     * Course id of the challenge's current position. findCourse turns it into {hurdle, level}, and
     * the level part is the progress that marks rows as done, current or not open. -1 means none,
     * and findCourse returns null for it.
     */
    public static short cardNone = -1;
    /**
     * A value of 1 stops manual challenge requests, and only tip 2607 is shown instead.
     */
    public static byte autoBattle = 0;
    public static String[][] levelTexts;
    public static String[][][] panelItemTexts;
    /**
     * First value read for each hurdle; findIndex looks challengeId up in it to find the hurdle's
     * row.
     */
    public static long[] hurdleTimes;
    /**
     * Per hurdle, the course id of each level, parallel to entryLabels. findCourse searches it row
     * by row.
     */
    public static short[][] courseTable;
    public static String[][] armyNames;
    /**
     * Action held back until a reply arrives. applyPendingAction copies it into pendingAction, and
     * parseCityInfo calls that after reading the page data.
     */
    static byte pendingAction2;
    static byte startAction;
    static boolean startFlag;
    static int savedCursor;
    static int savedScroll;
    static int[] extraRect;
    static int viewMode;
    static int titleY;
    static int[] layoutRect;
    static int actionCount;
    static int stageCount;
    static boolean fromMainMenu;
    static int listCursor;
    static String resultPanelKey = "Infopanel_BattleResult";
    static String choosePointKeyName = "choosepointlist";
    static String dialogBodyText = TextLoader.getText(110, "", null);
    /**
     * Focus of the four-button dialog: 0 back, 1 rules, 2 status, 3 cost; initDialogLayout starts
     * it at 3.
     */
    static int dialogCursor;
    static int level;
    static int currentLevel;
    static int targetId3;
    static int openMode;
    static String battleInfoKeyName = "battleinfolist";
    static int listRowHeight;
    static int[] bonusIds;
    static int[] leftChoiceRect;
    static int[] dialogRectB;
    static int[] dialogRectC;
    static int[] dialogRectD;
    static byte phase;
    static byte DEFAULT_ACTION_VALUE = 1;
    /**
     * Focus of the point list: 0 the list, then the buttons, up to 2 or 1 depending on dataIndex.
     */
    static int resultCursor;
    static int focusIndex;
    /**
     * Focus of the entry information screen: 0 the list, 1 the button group.
     */
    static int panelCursor;
    static boolean active;
    static byte returnMode;
    static int rankIndex;
    static int rankTop;
    static int rankCount;
    static int[] rankScores4;
    static int battleCount;
    static int scrollOffset;
    static int scrollMax;
    static byte rankState;
    static int[] rankIds4;
    static int rankSelected;
    /**
     * Screen of the city browse flow; see the stateList values. update and draw dispatch on it.
     */
    static byte listState;
    static boolean detailRequired;
    static String noticeText;
    /**
     * Where the reply to start's request 6424 should lead: onInfoReceived writes pendingState into
     * listState when pendingForList is true, otherwise into otherState.
     */
    static byte pendingState;
    static boolean pendingForList;
    static int listItemCount;
    static int[] infoButtonRect;
    static int[] infoBackButtonRect;
    /**
     * Focus of the text popup. showPopup and a back touch set it to 0, and updateCommonPanel
     * reports a close only while it is 0.
     */
    static int infoFocus;
    static String infoContent;
    /**
     * Focus of the city list: 0 the rows, 1 the info button, 2 the notice button, 3 the back
     * button.
     */
    static int listFocus;
    static int requestedCount;
    static short[] listRect;
    static int[] noticeButtonRect;
    static int[] pageTitleRect;
    static int pageItemCount;
    /**
     * Page number last requested for the chosen city's paged details, starting at 1.
     */
    static int currentPage;
    static byte otherState;
    static byte[][] cityData;
    static long[] cityTimes;
    /**
     * Per-city flag that updateTimers raises once when that city's timer runs out; consumeExpired
     * and consumeVisited clear it. loadCityList allocates it together with the other city arrays,
     * and clearCityList leaves it in place.
     */
    public static boolean[] cityVisited;
    /**
     * Refresh request read by consumePendingFlag; updatePage and handleMainInput each turn a set
     * flag into exactly one refresh.
     */
    static boolean dirty = false;
    static int[] statusColors;
    static byte challengeStatus;
    static byte returnModeBack = 1;
    static int sizeUnit = scrW * 5 / 240;
    static int bheight = TipDialog.getFrameWidth(8);
    // ========== 挑战状态 ==========
    
    static byte statusChallenging = 7;
    static byte statusFull = 5;
    static byte statusCooldown = 3;
    static byte statusOpen = 1;
    static byte stepOne = 1;
    static byte stepTwo = 3;
    static byte stepThree = 5;
    static byte stepFour = 7;
    static String todayScoreKey = "TodayScoreList";
    static byte rankStateList = 4;
    static byte rankStateDetail = 6;
    static String battleListKey = "pobattlelist";
    // ========== 状态机 ==========
    
    static byte stateList = 1;
    static byte statePages = 3;
    static byte stateDetail = 5;
    static byte stateInfo = 7;
    static byte stateNotice = 9;
    /**
     * Cached info text. An empty value means it was never fetched, so the next press sends request
     * 6424.
     */
    static String infoSource = "";
    static String cityListKey = "indianalist";
    static String pageListKey = "noopenlist";
    static String infoPanelKey = "Infopanel_Common ";
    public static byte challengeFlag = -1;
    public static long cooldownTime = -1L;
    public static long resetTime = -1L;
    /**
     * Raised by updateTimers when the cooldown or the expiry reaches 0; isVisible reports it once
     * and lowers it.
     */
    static boolean timerExpired = false;
    static byte pendingMode = 0;
    /**
     * Time of the previous updateTimers call. Values of 0 or less make the next call measure zero
     * elapsed time.
     */
    public static long lastTickTime = -1L;
    static int activePageIndex;
    static int batchState;
    static int[] hitRects;
    static int listPhase;
    static int cityRegion;
    /**
     * When true, the city detail menu has its extra first button and the header shows text 1405
     * instead of 124.
     */
    static boolean drawPending;
    static int battleState;
    static short[] contentRect;
    static int listIndex;
    static int clickCount;
    /**
     * Index of the city chosen from the list; the page view, the detail menu and the timer checks
     * index the city arrays with it.
     */
    static int cardWidth;
    static int[] attackBtnInfo;
    static int[] eventIds;
    static int[] pageBtnRect;
    /**
     * Set when a typed page request is sent. While it is set, previous and next are not reported;
     * drawRankList clears it on the next frame.
     */
    static boolean pageChanged;
    static int[] rectBounds;
    /**
     * Focus of the waiting text screen, whose only button is back at 0.
     */
    static int rewardState;
    /**
     * Screen of the city detail menu: kind1 (2) the buttons, kind6 (6) a text popup, kind8 (8) the
     * expedition, kind10 (10) a tip.
     */
    static byte pendingSub;
    /**
     * Per city, the [minimum, maximum] level. drawEntry shows it as a range, and joining checks
     * Role.getLevel against it.
     */
    static byte[][] cityFlags;
    static byte initialPendingAction = 1;
    static int screenHeight = ScriptUtil.getScreenHeight();
    static byte kind5 = 5;
    static byte kind7 = 7;
    static byte kind9 = 9;
    static byte kind11 = 11;
    static String todayListKey = "TodayScoreList";
    static byte refreshAction = 5;
    static String emptyName = "";
    static String keyListData = "noopenlist";
    static String cityRegionText = "";
    /**
     * pendingSub values; see pendingSub.
     */
    static byte kind1 = 2;
    static byte kind6 = 6;
    static byte kind8 = 8;
    static byte kind10 = 10;
    static String startInfoKey = "startInfo";
    /**
     * Two tab images per row, added as the two TabBar items of the city detail menu.
     */
    static final short[][] buttonRects = { { 3226, 3229 }, { 3228, 3227 } };
    static int listCount;
    static int timerValue;
    static int cursorIndex;
    static boolean panelEnabled;
    /**
     * Selects the body of the city detail: 0 three value lines, 1 the primary and secondary texts.
     */
    static int minLevel;
    static int lastScroll;
    /**
     * Focus of the process panel: 0 the scrolling text, 1 the buttons.
     */
    static int processStep;
    static int commonState;
    static int[] closeButtonRect;
    static int messageScroll;
    public static long minDamage;
    public static long endTime;
    public static int hitCount;
    public static String primaryText;
    public static String secondaryText;
    static boolean loaded;
    static int groupKind;
    /**
     * Status of main list row 1 once a status reply arrived. loadState sets it to MODE_TIMER,
     * MODE_WAIT, MODE_DEFENSE or MODE_IDLE.
     */
    static byte marchState;
    // Row 0 of the status list (the hero's challenge): nothing in the client fills these yet, so
    // the row shows the default icon and the "loading" text of status -1.
    static int heroId = -1;
    static byte heroState = -1;
    static byte heroStatus = -1;
    static boolean heroShown;
    /**
     * marchState values. MODE_DEFENSE, which loadState sets, equals MODE_MARCH (3), which
     * drawStatusRow tests.
     */
    static byte ACTION_SELECT_ITEM = 1;
    static byte MODE_TIMER = 7;
    static byte MODE_WAIT = 5;
    static byte MODE_IDLE = 1;
    static String mainListKey = "mainitemlist";
    static String infoKey = valneRen.data.TextLoader.getText(67, "", (String[][]) null);
    static String drainPanelKey = "Infopanel_ProintDrenation";
    static String panelCaption = valneRen.data.TextLoader.getText(101, "", (String[][]) null);
    static String messageText = "";
    static String processKey = "infopanelbattleprocess";
    static String ganKey = "";
    public static byte cityStatusCode = -1;
    public static long marchCompleteTime = -1L;
    /**
     * Focus of the main list: 0 the four rows, 1 the button group.
     */
    static int focusArea;
    static int entryIndex;
    static int actionMode7;
    /**
     * Detail screen chosen by loadState: 0 the waiting text, 1 the level flow, 2 the level list.
     * updateMode, advanceState and update3 dispatch on it.
     */
    static int cityIndex;
    /**
     * Row of the challenge start list. pollBattleInput copies the cursor into it every frame, and
     * tickState compares it with the progress.
     */
    static int armyCount;
    static int[] itemMatrix;
    static int listSelected;
    static int focusLocked;
    static boolean popupShown;
    static int lastMessageId;
    static int[] barHeights;
    static int barX;
    static String infoText;
    public static long battleId;
    public static int cityTotal;
    static byte[] cityTypes;
    /**
     * Id read by loadStage and sent with the combat course request from the result view.
     */
    public static long grabTime;
    public static String[][] armyTitles;
    public static String[][] armyIcons;
    public static String[][] armyDescs;
    static int battleMode2;
    static boolean awaitingReply;
    /**
     * MODE_DEFENSE equals MODE_MARCH, so row 1 shows the cooldown text for it.
     */
    static byte MODE_DEFENSE = 3;
    static byte MODE_SIEGE = 4;
    /**
     * Five entries, one per city type 0..4 that loadCityList derives, so drawEntry's lookup stays
     * in range.
     */
    static final short[] cityTypeIcons = {-1, -1, -1, -1, -1}; // no pictures (the array was empty)
    static String responseKey = "responsing";
    /**
     * Holds the same text, with a trailing space, as infoPanelKey and commonPanelKey. showPopup
     * creates the scroll panel under it, and the drawing and input code reach it through the other
     * two names.
     */
    static String commonKey = "Infopanel_Common ";
    public static boolean cleared = false;
    /**
     * One-minute expiry started by a status 3 reply and counted down by updateTimers; reaching 0
     * raises timerExpired.
     */
    public static long expireMs = -1L;
    static int auxValue;
    static int listTopOffset;
    static int[] extraValues;
    static int reservedCounter;
    static byte lastState;
    static int[] auxList;
    static boolean canRequest;
    static int dataCount;
    static int selectedCity;
    static int requestStep;
    public static String[][] armyNotes;
    public static String[][][] panelHeads;
    static int groupSize;
    static short[] cityCodes;
    static long[] cityCooldowns;
    public static String titleText;
    public static String rewardText;
    public static String teamText;
    public static int gateId;
    public static String dataUrl;
    public static String[] levelDescs;
    public static String[][] menuLabels;
    public static String[][] levelDetail;
    static boolean refreshPending;
    static int tickCount;
    /**
     * Margins recomputed with the same formula as scaledMarginX and scaledMarginY; layoutPanels
     * sizes its buttons from marginX.
     */
    static int marginX = BattleInfoPanel.screenWidth * 5 / 240;
    static int marginY = BattleInfoPanel.screenHeight * 5 / 320;
    static int buttonWidthWide = marginX * 2 + 60;
    /**
     * The result view's state value, equal to STATE_MAIN, which is why tickState's STATE_MAIN
     * branch handles the result buttons.
     */
    static byte STATE_RESULT = 2;
    static byte stateThree = 6;
    static byte stateCommand = 8;
    static String resultPanelName = "Infopanel_BattleResult";
    static byte pageSix = 3;
    static byte kindFour = 4;
    static byte actionKindOne = 1;
    static byte actionKindFive = 5;
    static int panelX;
    static int panelY;
    static int challengePanelWidth;
    static int challengeCurrentPage;
    static byte viewState;
    static int[] listBackButton;
    static int challengeStartFocus;
    static int headerHeight;
    static int headerWidth;
    static int[] menuBackButton;
    static byte exitMode;
    static int tick;
    static int[] rulesButton;
    static int[] challengeButton;
    /**
     * Focus of the challenge menu: 0 back, 1 challenge, 2 rules.
     */
    static int menuFocus;
    /**
     * Screen of the challenge page; see the stateMenu values.
     */
    static byte challengeState;
    /**
     * Focus of the challenge group and entry lists: 0 the rows, 1 the back button.
     */
    static int challengeListFocus;
    /**
     * What drawChallengeList draws: 0 group rows through drawUnitRow, 1 entry rows through
     * drawCityRow under a group header.
     */
    static int listMode;
    static int challengeListSelected;
    static int itemIndex;
    static int groupIndex;
    /**
     * While 0, updateChallengeList copies the list cursor into groupIndex, so the chosen group is
     * remembered for the entry list.
     */
    static int listDepth;
    static int listOffset;
    static byte pageTwoState;
    static String reportText;
    public static long challengeIdPage;
    static int challengeCityIndex;
    static int cityLevel;
    static byte detailState;
    static long[] challengeCityIds;
    static byte[] challengeCityTypes;
    static long[] cityOwnerIds;
    public static boolean[] cityDirty;
    /**
     * Per city, {current page, last page} from the page reply. The pager limits and the
     * "current/last" indicator read it.
     */
    public static short[][] cityStats;
    /**
     * Per city, the row names of the current page. parseCityInfo sizes the outer array to the city
     * count and replaces one city's row per reply.
     */
    public static String[][] challengeEntryNames;
    public static int[][] entryLevels;
    public static int[][] entryCounts;
    public static long[][] entryIds;
    public static String[][] entryOwners;
    public static long detailId;
    public static long detailOwnerId;
    public static int detailValue;
    public static String detailName;
    public static String detailOwner;
    public static boolean detailFlag;
    public static String[] challengeLevelNames;
    public static String[][] guardNames;
    public static long[][] itemIds;
    public static String[][] groupNames;
    static int pageTimer;
    static boolean pageDirty;
    static int[] challengeStatusColors;
    static int tabIndex;
    static byte tabState;
    static byte exitModeDefault = 1;
    static int challengeLineHeightAlt = ScriptGraphics.getLineHeight();
    static int challengeButtonWidth = BattleInfoPanel.scaledMarginX * 2 + 40;
    static int challengeWideButtonWidth = BattleInfoPanel.scaledMarginX * 2 + 60;
    static int challengeButtonHeight = TipDialog.getFrameWidth(8);
    static int challengeColorIndex = 0;
    static byte itemListRows = 7;
    static byte itemListMode = 3;
    static String itemListKey = "mainitemlist";
    static String losslessHelpText = TextLoader.getText(67, "di_\u8bf4\u660e\u65e0\u635f\u95ef\u5173", (String[][]) null);
    static byte viewListState = 2;
    static byte viewDetailState = 4;
    static byte viewChallengeState = 6;
    static String challengeStartKeyPage = "challgestart";
    /**
     * challengeState values of the challenge page: 1 menu, 3 group list, 5 rules text, 7 entry
     * list, 9 point choice, 11 loading popup.
     */
    static byte stateMenu = 1;
    static byte challengeStateList = 3;
    static byte stateRules = 5;
    static byte stateSubList = 7;
    static byte statePrep = 9;
    static byte statePopup = 11;
    static String challengeCommonListKey = "commonlist";
    static String rulesText = TextLoader.getText(101, "di_\u8bf4\u660e\u95ef\u5173\u89c4\u5219", (String[][]) null);
    static byte pageTwoInitState = 2;
    static byte cityInfoState = 3;
    static byte reportState = 9;
    static byte detailReadyState = 2;
    /**
     * Course id whose findCourse level part is the progress shown in drawChallengeStart; -1 means
     * none.
     */
    public static short progressKey = -1;


    /**
     * Handles input for the current view.
     *
     * @return 0 when the panel should be left, otherwise -1
     */
    static int updatePage() {
        // A pending refresh flag turns this frame into a status refresh (6400) with battleIndex 1,
        // so loadState reopens this detail flow when the reply arrives.
        if (consumePendingFlag()) {
            sendRequest6400();
            TipDialog.showTipAndActivate(TextLoader.getText(102, "di_\u8054\u7f51\u5237\u65b0\u4e2d", (String[][]) null));
            setBattleIndex(1);
        }
        if (panelState == STATE_MAIN) {
            // handleListTouch returns 0 for a confirmed row, 1 for the back button and -1
            // otherwise.
            int action = handleListTouch();
            if (action == 0) {
                if (battleMode == 0) {
                    // Only the row equal to the progress (level part of findCourse(cardNone)) can
                    // be fought. Example: with progress 2, row 2 asks BattleScene for the
                    // challenge's battle info, row 1 shows tip 103 and row 3 does nothing.
                    int[] city = findCourse((long) cardNone);
                    if (selectedLevel == city[1]) {
                        // With the automatic challenge on (1), only a tip is shown and no request
                        // is sent.
                        if (autoChallengeFlag == 1) {
                            TipDialog.showTip(TextLoader.getText(2607, "di_\u5df2\u5f00\u542f\u81ea\u52a8\u95ef\u5173",
                                    (String[][]) null));
                        } else {
                            BattleScene.requestBattleInfo(challengeId, 2);
                        }
                    } else if (selectedLevel < city[1]) {
                        TipDialog.showTip(TextLoader.getText(103, "di_\u63d0\u793a\u5b88\u536b\u6d88\u706d", (String[][]) null));
                    }
                } else if (battleMode == 1 && pendingAction1 != 0 && pendingAction1 == 1) {
                    panelState = STATE_DETAIL;
                    initKillLayout();
                }
            } else if (action == 1) {
                return 0;
            }
        } else if (panelState == STATE_DETAIL && handleKillTouch() == 0) {
            panelState = STATE_MAIN;
            return -1;
        }
        return -1;
    }

    /**
     * Draws the screen that updatePage handles, chosen by the same panelState.
     */
    static void drawPage() {
        if (panelState == STATE_MAIN) {
            drawLevelList();
        } else if (panelState == STATE_DETAIL) {
            drawBattlePanel2();
        }
    }

    static void initLayout() {
        // Without labels the row cache is zeroed, which makes handleListTouch ask for the hurdle
        // data.
        if (entryLabels == null) {
            itemCountCache = 0;
        }

        // Button at the bottom right corner of the panel
        hurdleOrder = new int[]{TipDialog.panelX + TipDialog.panelWidth - buttonWidth - 5, TipDialog.panelY + TipDialog.panelHeight - 2 - buttonHeight, buttonWidth, buttonHeight};

        // List area below the header block
        blockHeight = defaultFontHeight * 3;
        // The list is dropped here; resetListScroll rebuilds it on the next input frame with the
        // row count of the current challenge.
        ListManager.removeList(poBattleListKey);
        // Height left under the header block and two 5-pixel gaps. Example: line height 16 gives a
        // 48-pixel block, so listBottom 250 leaves 192.
        int availableHeight = listBottom - (blockHeight + 5 + 5);
        if (defaultFontHeight * 2 <= 50) {
            int visibleHeight = 50;
        }
        // The list starts 5 pixels below the header block, which itself starts 5 pixels below
        // closeButtonY.
        itemRect = new short[]{(short) (TipDialog.panelX + 5), (short) (TipDialog.closeButtonY + 5 + blockHeight + 5), (short) contentWidth, (short) availableHeight};
        // Focus starts on the rows, and the level list screen is shown first.
        noOpenCount = 0;
        panelState = STATE_MAIN;
    }

    static void resetListScroll() {
        // Rows are appended only when addList returns 0: one 50-pixel row per label of the
        // challenge's hurdle. Without labels, or when challengeId is not a known hurdle, nothing
        // is added.
        if (ListManager.addList(poBattleListKey, itemRect) == 0) {
            if (entryLabels == null || findIndex(challengeId) < 0) {
                return;
            }
            for (int i = 0; i < entryLabels[findIndex(challengeId)].length; i++) {
                ListManager.appendItem(poBattleListKey, 50);
            }
        }
    }

    /**
     * Main list view touch and key processing
     *
     * @return 0 or 1 for the confirmed focus, -1 = no action
     */
    static int handleListTouch() {
        int result = 0;
        // While no labels and no row count exist, every frame sends request 6404. Once labels
        // exist, the list is ensured and the cached count follows the challenge's row.
        if (entryLabels == null && itemCountCache == 0) {
            sendRequest6404();
        } else {
            resetListScroll();
            itemCountCache = entryLabels[findIndex(challengeId)].length;
        }
        // Press delay state: touches and keys act only at 0, and 2 (a delay that just ended) is
        // treated as a confirm further down.
        int action = TipDialog.getPressDelayState();
        selectedLevel = ListManager.getCursor(poBattleListKey);
        boolean confirm;
        if (action == 0) {
            // A touch on the back button or state 262144 moves focus to the button and starts the
            // press delay; the confirm follows when the delay reports 2.
            if (!ScriptSystem.applyFlagsInverted(1, hurdleOrder[0], hurdleOrder[1], hurdleOrder[2], hurdleOrder[3]) && !ScriptSystem.hasState(262144)) {
                // Keys act only while the button has focus. With focus on the rows,
                // ListManager.updateInput does the moving.
                if (noOpenCount != 0) {
                    if (ScriptSystem.hasState(1)) {
                        if (noOpenCount == 0) {
                            noOpenCount = 1;
                        } else if (noOpenCount == 1) {
                            noOpenCount = 0;
                        }
                        ScriptSystem.resetCounters();
                        confirm = false;
                    } else if (ScriptSystem.hasState(2)) {
                        if (noOpenCount == 0) {
                            noOpenCount = 1;
                        }
                        ScriptSystem.resetCounters();
                        confirm = false;
                    } else if (ScriptSystem.hasState(65536)) {
                        confirm = true;
                        ScriptSystem.resetCounters();
                    } else {
                        confirm = false;
                    }
                } else {
                    confirm = false;
                }
            } else {
                noOpenCount = 1;
                TipDialog.startPressDelay();
                ScriptSystem.resetCounters();
                confirm = false;
            }
            // The list input result steers focus. A value equal to the item count moves focus to
            // the back button, -100 or less returns it to the rows, and 10000 or more returns it
            // to the rows and counts as a confirm.
            int listCursor = ListManager.updateInput(poBattleListKey, 3);
            if (ListManager.getItemCount(poBattleListKey) != 0) {
                if (listCursor == ListManager.getItemCount(poBattleListKey)) {
                    if (ListManager.getItemCount(poBattleListKey) - 1 == ListManager.getItemCount(poBattleListKey) - 1) {
                        noOpenCount = 1;
                    }
                } else if (listCursor <= -100) {
                    noOpenCount = 0;
                } else if (listCursor >= 10000) {
                    noOpenCount = 0;
                    confirm = true;
                }
            }
        } else {
            confirm = false;
        }
        // A confirm reports the focused control: 0 for a row, 1 for the back button.
        if (confirm || action == 2) {
            if (noOpenCount == 0) {
                return result;
            }
            if (noOpenCount == 1) {
                return 1;
            }
        }
        return -1;
    }

    /**
     * Main list view rendering: each level is drawn with its challenge status.
     */
    static void drawLevelList() {
        // Without labels the reply is still pending, so an empty list shows the request text
        // rather than the empty-list text.
        boolean loading = entryLabels == null;
        BattleScreen.showNoticeById((short) 3206);
        int lx = itemRect[0];
        int ly = itemRect[1];
        int lw = itemRect[2];
        int lh = itemRect[3];
        // The header block sits 5 pixels under closeButtonY, and its text is centred for two
        // lines.
        TipDialog.drawPanel(5, lx, TipDialog.closeButtonY + 5, lw, blockHeight);
        if (battleMode == 0) {
            TipDialog.drawShadowText(TextLoader.getText(83, "di_\u95ef\u5173\u7ea7\u522b", (String[][]) null) + challengerName
                    + TextLoader.getText(104, "di_\u6311\u6218\u4e2d", (String[][]) null), lx + 5,
                    TipDialog.closeButtonY + 5 + (blockHeight - defaultFontHeight * 2) / 2, lx + 5, TipDialog.closeButtonY + 5 + (blockHeight - defaultFontHeight * 2) / 2, lw - 15, blockHeight, 8321219, 0);
        } else if (battleMode == 1) {
            TipDialog.drawShadowText(TextLoader.getText(83, "di_\u95ef\u5173\u7ea7\u522b", (String[][]) null) + "\n" + challengerName
                    + TextLoader.getText(105, "di_\u5f00\u59cb\u6311\u6218", (String[][]) null), lx + 5,
                    TipDialog.closeButtonY + 5 + (blockHeight - defaultFontHeight * 2) / 2, lx + 5, TipDialog.closeButtonY + 5 + (blockHeight - defaultFontHeight * 2) / 2, lw - 15, blockHeight, 8321219, 0);
        }

        if (ListManager.getItemCount(poBattleListKey) <= 0) {
            TipDialog.drawPanel(5, lx, ly, lw, lh);
            String hint = loading ? TextLoader.getText(53, "di_\u8054\u7f51\u6570\u636e\u8bf7\u6c42", (String[][]) null) : TextLoader.getText(5, "di_\u5217\u8868\u4e3a\u7a7a", (String[][]) null);
            TipDialog.drawTextOutlined(hint, lx + 5, ly + 10, 8321219, 0, 0);
        } else {
            int tempWidth = ScriptUtil.getScreenWidth() - TipDialog.panelX * 2 - 20;
            TipDialog.resetClip();
            ListManager.drawList(poBattleListKey, lx + lw, ly, lh);
            // Row height is list stat 5 divided by the row count, minus 3. Example: 300 over 5
            // rows gives 57.
            int itemHeight = ListManager.getStats(poBattleListKey)[5] / ListManager.getItemCount(poBattleListKey) - 3;
            // Stat 4 serves as the scroll offset and is subtracted from every row position.
            short listOffset = ListManager.getStats(poBattleListKey)[4];

            // The clip is narrowed to the list so scrolled rows are cut at its edges, and restored
            // after the loop.
            int[] oldClip = ScriptGraphics.getClip();
            ScriptGraphics.setClip(lx, ly - 3, lw, lh);

            for (int i = 0; i < ListManager.getItemCount(poBattleListKey); ++i) {
                int y = ListManager.itemOffset(poBattleListKey, i);
                // A row is drawn only if part of it is inside. With scroll 100, row height 57 and
                // list height 200, a row at 40 is skipped (40 + 57 - 100 is not above 0), and so
                // is one at 310 (310 - 100 > 200).
                if (y + itemHeight - listOffset > 0 && y - listOffset <= lh) {
                    // The highlight frame appears only while focus is on the rows.
                    boolean selected = ListManager.getCursor(poBattleListKey) == i && noOpenCount == 0;
                    TipDialog.drawPanel(5, lx, ly + y - listOffset, lw, itemHeight);
                    // Five icons cycle by row index, so row 5 reuses row 0's icon.
                    short[] iconRes = {3183, 3186, 3187, 3185, 3184};

                    int iconHeight = ScriptResourceApi.getImageHeight(iconRes[i % 5], 0);
                    int iconWidth = ScriptResourceApi.getImageWidth(iconRes[i % 5], 0);
                    // Icon centred vertically in the row
                    ScriptResourceApi.drawImage(iconRes[i % 5], lx + 5, (itemHeight - iconHeight) / 2 + ly + y - listOffset, 0);
                    int row = findIndex(challengeId);
                    int[] city = findCourse((long) cardNone);
                    TipDialog.drawTextAt((i + 1) + ". " + entryLabels[row][i], lx + 5 + iconWidth + 5, (itemHeight - ScriptGraphics.getLineHeight()) / 2 + ly + y - listOffset, 0, 8321219);
                    // The status after the label compares the row with the progress city[1].
                    // Earlier rows get text 85, the current row text 71 in parentheses when
                    // battleFlag2 is 3 and text 86 otherwise, and later rows get text 112.
                    if (i < city[1]) {
                        TipDialog.drawTextAt(TextLoader.getText(85, "di_\u5df2\u6d88\u706d", (String[][]) null),
                                ScriptGraphics.getTextWidth((i + 1) + ". " + entryLabels[row][i]) + (iconWidth + (lx + 5) + 5),
                                (itemHeight - ScriptGraphics.getLineHeight()) / 2 + ly + y - listOffset, 0, 8321219);
                    } else if (i == city[1]) {
                        if (battleFlag2 == 3) {
                            TipDialog.drawTextAt("(" + TextLoader.getText(71, "di_\u6b63\u5728\u6311\u6218", (String[][]) null) + ")",
                                    ScriptGraphics.getTextWidth((i + 1) + ". " + entryLabels[row][i]) + (iconWidth + (lx + 5) + 5),
                                    (itemHeight - ScriptGraphics.getLineHeight()) / 2 + ly + y - listOffset, 0, colorTable[colorIndex]);
                        } else {
                            TipDialog.drawTextAt(TextLoader.getText(86, "di_\u53ef\u6311\u6218", (String[][]) null),
                                    ScriptGraphics.getTextWidth((i + 1) + ". " + entryLabels[row][i]) + (iconWidth + (lx + 5) + 5),
                                    (itemHeight - ScriptGraphics.getLineHeight()) / 2 + ly + y - listOffset, 0, colorTable[colorIndex]);
                        }
                    } else if (i > city[1]) {
                        TipDialog.drawTextAt(TextLoader.getText(112, "di_\u4e0d\u80fd\u6311\u6218", (String[][]) null),
                                ScriptGraphics.getTextWidth((i + 1) + ". " + entryLabels[row][i]) + (iconWidth + (lx + 5) + 5),
                                (itemHeight - ScriptGraphics.getLineHeight()) / 2 + ly + y - listOffset, 0, colorTable[colorIndex]);
                    }
                    if (selected) {
                        TipDialog.drawPanel(3, lx - 2, y + ly - 3 - listOffset, lw + 4, itemHeight + 6);
                    }
                }
            }
            ScriptGraphics.setClip(oldClip[0], oldClip[1], oldClip[2], oldClip[3]);
        }

        // The back button is highlighted while focus is 1.
        TipDialog.drawCenteredFrame(hurdleOrder[0], hurdleOrder[1], 8, hurdleOrder[2], 2547, noOpenCount == 1);
    }

    /**
     * Kill list view initialization
     */
    static void initKillLayout() {
        // The header block is one line plus 5 pixels and holds the header button.
        blockHeight = defaultFontHeight + 5;

        // The return button sits at the bottom right and killBtnRect on the same row at the left.
        returnBtnRect = new int[]{TipDialog.panelX + TipDialog.panelWidth - buttonWidth - 5, TipDialog.panelY + TipDialog.panelHeight - 2 - buttonHeight, buttonWidth, buttonHeight};
        killBtnRect = new int[]{TipDialog.panelX + 5, TipDialog.panelY + TipDialog.panelHeight - 2 - buttonHeight, buttonWidth, buttonHeight};
        // Button in the header block
        poBtnRect = new int[]{TipDialog.panelX + TipDialog.panelWidth - buttonWidth - 10, TipDialog.closeButtonY + (blockHeight + 5 - buttonHeight) / 2, buttonWidth, buttonHeight};

        ListManager.removeList(killListKey);
        // Each gate option row is three lines high, room for the two text lines and the icon.
        int listHeight = defaultFontHeight * 3;
        // The list starts one line below the header block, leaving the gap where drawBattlePanel2
        // centres the arrow image.
        short[] doubleScoreListRect = {(short) (TipDialog.panelX + 5), (short) (TipDialog.closeButtonY + 5 + blockHeight + defaultFontHeight), (short) contentWidth, (short) (listBottom - (blockHeight + 5 + defaultFontHeight + 5))};
        if (ListManager.addList(killListKey, doubleScoreListRect) == 0) {
            for (int i = 0; i < hurdleCount; i++) {
                ListManager.appendItem(killListKey, listHeight);
            }
        }
        // Focus starts on the header button.
        activeTab = 1;
    }

    /**
     * Kill list view touch and key processing
     *
     * @return the focused button (0 to 3) when confirmed, -1 = no action
     */
    static int handleKillTouch() {
        int result = 0;
        boolean confirm;
        int action = TipDialog.getPressDelayState();
        int listCursor = ListManager.getCursor(killListKey);

        if (action == 0) {
            // Touches map to focus values: the return button or state 262144 gives 0; the left
            // bottom button, state 131072 or the header button gives 1. Each starts the press
            // delay, so the confirm arrives later as delay state 2.
            if (ScriptSystem.applyFlagsInverted(1, returnBtnRect[0], returnBtnRect[1], returnBtnRect[2], returnBtnRect[3]) || ScriptSystem.hasState(262144)) {
                activeTab = 0;
                TipDialog.startPressDelay();
                ScriptSystem.resetCounters();
                confirm = false;
            } else if (ScriptSystem.applyFlagsInverted(1, killBtnRect[0], killBtnRect[1], killBtnRect[2], killBtnRect[3]) || ScriptSystem.hasState(131072)) {
                activeTab = 1;
                TipDialog.startPressDelay();
                ScriptSystem.resetCounters();
                confirm = false;
            } else if (ScriptSystem.applyFlagsInverted(1, poBtnRect[0], poBtnRect[1], poBtnRect[2], poBtnRect[3])) {
                activeTab = 1;
                TipDialog.startPressDelay();
                ScriptSystem.resetCounters();
                confirm = false;
            } else if (activeTab != 2) {
                if (ScriptSystem.hasState(1)) {
                    // up key: move focus
                    if (activeTab == 1) {
                        activeTab = 2;
                    } else if (activeTab != 3) {
                        activeTab++;
                    }
                    ScriptSystem.resetCounters();
                    confirm = false;
                } else if (ScriptSystem.hasState(2)) {
                    // down key: move focus
                    if (activeTab == 3) {
                        activeTab = 2;
                    } else if (activeTab != 0) {
                        activeTab--;
                    }
                    ScriptSystem.resetCounters();
                    confirm = false;
                } else if (ScriptSystem.hasState(65536)) {
                    // confirm key
                    confirm = true;
                    ScriptSystem.resetCounters();
                } else {
                    confirm = false;
                }
            } else {
                confirm = false;
            }
            // The list input uses the same thresholds as the other lists, but here a result of
            // 10000 or more confirms a list row and also resets the counters.
            listCursor = ListManager.updateInput(killListKey, 3);
            if (ListManager.getItemCount(killListKey) != 0) {
                if (listCursor == ListManager.getItemCount(killListKey)) {
                    if (ListManager.getItemCount(killListKey) - 1 == ListManager.getItemCount(killListKey) - 1) {
                        activeTab = 1;
                    }
                } else if (listCursor <= -100) {
                    activeTab = 2;
                } else if (listCursor >= 10000) {
                    activeTab = 2;
                    ScriptSystem.resetCounters();
                    confirm = true;
                }
            }
        } else {
            confirm = false;
        }

        // The confirmed focus is returned as it is; updatePage reads 0 as return, and processState
        // reads 0 as return and 1 as the action.
        if (confirm || action == 2) {
            if (activeTab == 0) {
                return result;
            }
            if (activeTab == 1) {
                return 1;
            }
            if (activeTab == 2) {
                return 2;
            }
            if (activeTab == 3) {
                return 3;
            }
        }
        return -1;
    }

	static void drawBattlePanel2() {
		BattleScreen.showNoticeById((short) 3220);
		// Positions come from the list stats (0 x, 1 y, 2 width, 3 height), so initKillLayout must
		// have added the list first.
		short boxX = ListManager.getStats(killListKey)[0];
		short boxY = ListManager.getStats(killListKey)[1];
		short boxW = ListManager.getStats(killListKey)[2];
		short boxH = ListManager.getStats(killListKey)[3];
		boolean emptyGate = gateText == null;
		TipDialog.drawPanel(5, boxX, TipDialog.closeButtonY + 5, boxW + 5,
				blockHeight);
		// The header joins the hurdle name with the chosen level's label.
		String valueText = hurdleNames[pageIndex]
				+ entryLabels[pageIndex][currentLevel2];
		TipDialog
				.drawShadowText(valueText, boxX + 5,
						TipDialog.closeButtonY + 5 + (blockHeight - lineHeight)
								/ 2, boxX + 5, TipDialog.closeButtonY + 5
								+ (blockHeight - lineHeight) / 2, boxW
								- buttonWidth - 5, blockHeight,
						colorTable[colorIndex], 0);
		short arrow = 3488;
		int drawArrowH = ScriptResourceApi.getImageHeight(arrow, 0);
		int baseY = TipDialog.closeButtonY + 5 + blockHeight;
		// The arrow image is centred in the gap between the bottom of the header block (baseY) and
		// the list top. Example: baseY 60, list top 90 and an image 10 high give y 70.
		ScriptResourceApi.drawImage(arrow, boxX, (boxY - baseY - drawArrowH)
				/ 2 + baseY, 0);
		int listCount = ListManager.getItemCount(killListKey);
		if (listCount <= 0) {
			TipDialog.drawPanel(5, boxX, boxY, boxW, boxH);
			TipDialog.drawTextOutlined(
					emptyGate ? TextLoader.getText(53,
							"di_\u8054\u7F51\u6570\u636E\u8BF7\u6C42", null)
							: TextLoader.getText(5, "di_\u5217\u8868\u4E3A\u7A7A",
									null), boxX + 5, boxY + 10,
					8321219, 0, 0);
		} else {
			int screenWidth = ScriptUtil.getScreenWidth();
			int cardSize = screenWidth - TipDialog.panelX * 2 - 20;
			BattleScreen.drawTipBar();
			ListManager.drawList(killListKey, boxX + boxW, boxY, boxH);
			short listItemHeight = ListManager.getStats(killListKey)[5];
			// Row height uses the same stat 5 division as the other lists.
			int itemHeight = (int) (listItemHeight / listCount) - 3;
			short x = ListManager.getStats(killListKey)[4];
			int[] clip = ScriptGraphics.getClip();
			ScriptGraphics.setClip(boxX, boxY - 3, boxW, boxH);
			for (int i = 0; i < listCount; ++i) {
				int itemY = ListManager.itemOffset(killListKey, i);
				if (itemY + itemHeight - x > 0 && itemY - x <= boxH) {
					boolean flag = ListManager.getCursor(killListKey) == i
							&& activeTab == 2;
					TipDialog.drawPanel(5, boxX, boxY + itemY - x, boxW,
							itemHeight);
					// levelIconIds, levelNames2, levelRanks, levelDescs and menuLocks must each
					// hold at least listCount entries.
					short drawArrow = TipDialog.getArrowIcon(levelIconIds[i], 0);
					int drawArrowH1 = ScriptResourceApi.getImageHeight(
							drawArrow, 0);
					int drawArrowW = ScriptResourceApi.getImageWidth(
							drawArrow, 0);
					ScriptResourceApi.drawImage(drawArrow, boxX + 5,
							(itemHeight - drawArrowH1) / 2 + boxY + itemY - x, 0);
					// First line: number, option name and its level text (text 2267 filled with
					// the rank). The second line, one line lower, shows text 1981 with levelDescs
					// and menuLocks appended.
					String drawText = i
							+ 1
							+ ". "
							+ levelNames2[i]
							+ "("
							+ TextLoader.getText(
									2267,
									"re_\u7B49\u7EA7",
									new String[][]{{"\u7B49\u7EA7",
											levelRanks[i] + ""}}) + " )";
					TipDialog.drawTextAt(drawText, boxX + 5 + drawArrowW + 5, (
							itemHeight - lineHeight * 2) / 2 + boxY + itemY - x,
							0, 8321219);
					String drawText3 = TextLoader.getText(1981,
							"di_\u6807\u9898\u5175\u529B",
							null)
							+ ":" + levelDescs[i] + menuLocks[i];
					TipDialog.drawTextAt(drawText3, boxX + 5 + drawArrowW + 5, (
							itemHeight - lineHeight * 2) / 2 + boxY + itemY - x
							+ lineHeight, 0, colorTable[colorIndex]);
					if (flag) {
						TipDialog.drawPanel(3, boxX - 2, itemY + boxY - 3 - x,
								boxW + 4, itemHeight + 6);
					}
				}
			}
			ScriptGraphics.setClip(clip[0], clip[1], clip[2], clip[3]);
		}
		TipDialog.drawCenteredFrame(returnBtnRect[0], returnBtnRect[1], 8,
				returnBtnRect[2], 2547, activeTab == 0);
		TipDialog.drawCenteredFrame(poBtnRect[0], poBtnRect[1], 8,
				poBtnRect[2], 3204, activeTab == 1);
	}
	/**
	 * Builds the level flow screen for the mode from the status reply: clickY 0 opens the level
	 * choice, 1 the four-button dialog, and 2 requests the hurdle data (6404), whose reply
	 * (loadHurdleData) opens the point list.
	 */
	static void handleNetworkMode() {
		if (clickY == 0) {
			nextState = kindOneB;
			initLayout2();
		} else if (clickY == 1) {
			nextState = kindThreeB;
			initDialogLayout();
		} else if (clickY == 2) {
			sendRequest6404();
			TipDialog.showTipAndActivate(TextLoader.getText(53,
					"di_\u8054\u7F51\u6570\u636E\u8BF7\u6C42", null));
		}
	}
	/**
	 * Input of the level flow, dispatched on nextState. Each branch reads one screen's result and
	 * then either changes nextState (calling that screen's init) or queues a request whose reply
	 * moves the flow on. The return value is the screen's raw result, -1 after an early exit, or 0
	 * when the expedition screen ends.
	 */
	static int processState() {
		int result = -1;
		int state;
		// Level choice results: 0 a row, 1 the rules button, 2 the centre or back button, 3 back.
		if (nextState == kindOneB) {
			state = pollInput();
			if (state == 0) {
				TipDialog.showTipAndActivate(TextLoader.getText(106,
						"di_\u8054\u7F51\u9009\u62E9\u5173\u5361", null));
				// The chosen hurdle's byte is sent (6408), and isLoaded marks that the request
				// went out.
				requestHurdleSelect(hurdleFlags[pageIndex]);
				isLoaded = true;
				return result;
			} else if (state == 1) {
				nextState = kindSevenB;
				BattleInfoPanel.showPopup(confirmText);
			} else if (state == 2) {
				// In the two-button layout (clickY 0 or 2 with battleSide at most 0), value 2 is
				// the back button, so the main list opens. Otherwise it is the centre button,
				// which stores 1 in lastStatus and asks for the challenge status (6412).
				if (clickY != 1 && battleSide <= 0) {
					pendingAction = BattleInfoPanel.defaultAction;
					BattleInfoPanel.open();
				} else {
					setSubSelection(1);
					requestChallengeStatus();
					TipDialog.showTipAndActivate(TextLoader.getText(53,
							"di_\u8054\u7F51\u6570\u636E\u8BF7\u6C42", null));
				}
			} else if (state == 3) {
				pendingAction = BattleInfoPanel.defaultAction;
				BattleInfoPanel.open();
			}
		} else if (nextState == kindThreeB) {
			state = updateDialogSelection();
			if (state == 1) {
				nextState = kindSevenB;
				BattleInfoPanel.showPopup(confirmText);
			} else if (state == 2) {
				setSubSelection(0);
				requestChallengeStatus();
				TipDialog.showTipAndActivate(TextLoader.getText(53,
						"di_\u8054\u7F51\u6570\u636E\u8BF7\u6C42", null));
			} else if (state == 3) {
				// The cost text is filled with levelCost and shown as a tip that kindFifteen then
				// waits on.
				String costText = TextLoader.getText(107,
						"re_\u95EF\u5173\u82B1\u8D39",
						new String[][]{{"\u6570\u91CF",
								levelCost + ""}});
				nextState = kindFifteen;
				TipDialog.showTipWithType(costText, 0);
			} else if (state == 0) {
				pendingAction = BattleInfoPanel.defaultAction;
				BattleInfoPanel.open();
				return result;
			}
		} else if (nextState == BattleInfoPanel.kindFiveB) {
			state = pollBattleChoice();
			// The right button leaves to the main list when a challenge exists (clickY 2),
			// otherwise goes back to the level choice, or to kindSeventeen in cooldown mode.
			if (state == 2) {
				if (clickY == 2) {
					pendingAction = BattleInfoPanel.defaultAction;
					BattleInfoPanel.open();
				} else if (clickY == 0) {
					nextState = kindOneB;
					initLayout2();
				} else if (clickY == 1) {
					nextState = BattleInfoPanel.kindSeventeen;
				}
			} else if (state == 0) {
				// The level from findCourse(cardNone) is compared with currentLevel2. If they are
				// equal, the score is requested unless autoBattle is 1. A lower currentLevel2
				// shows a tip. A higher one does nothing.
				int[] index2D = BattleInfoPanel
						.findCourse(BattleInfoPanel.cardNone);
				if (currentLevel2 == index2D[1]) {
					if (autoBattle == 1) {
						TipDialog.showTip(TextLoader.getText(2607,
								"di_\u5DF2\u5F00\u542F\u81EA\u52A8\u95EF\u5173", null));
						return result;
					}
					requestRankList();
					TipDialog.showTipAndActivate(TextLoader.getText(53,
							"di_\u8054\u7F51\u6570\u636E\u8BF7\u6C42", null));
					return result;
				} else if (currentLevel2 < index2D[1]) {
					TipDialog.showTip(TextLoader.getText(103,
							"di_\u63D0\u793A\u5B88\u536B\u6D88\u706D", null));
					return result;
				} else {
					return result;
				}
			} else if (state == 1) {
				// With dataIndex 0, value 1 is the left button, which returns to the level choice
				// (rebuilt only for clickY 2). Otherwise 1 is the only button and is handled
				// exactly like value 2.
				if (BattleInfoPanel.dataIndex == 0) {
					if (clickY == 2) {
						nextState = BattleInfoPanel.kindOneB;
						BattleInfoPanel.initLayout2();
					} else if (clickY == 0) {
						nextState = kindOneB;
					} else if (clickY == 1) {
						nextState = BattleInfoPanel.kindSeventeen;
					}
				} else if (clickY == 2) {
					pendingAction = BattleInfoPanel.defaultAction;
					BattleInfoPanel.open();
				} else if (clickY == 0) {
					nextState = kindOneB;
					initLayout2();
				} else if (clickY == 1) {
					nextState = kindSeventeen;
				}
			}
		} else if (nextState == kindSevenB) {
			state = updateCommonPanel();
			if (state == 0) {
				if (clickY == 1) {
					nextState = BattleInfoPanel.kindThreeB;
					return result;
				} else if (clickY == 0) {
					nextState = BattleInfoPanel.kindOneB;
					return result;
				} else if (clickY == 2) {
					nextState = BattleInfoPanel.kindOneB;
				}
				return result;
			}
		} else if (nextState == kindElevenB) {
			state = handleKillTouch();
			if (state == 0) {
				if (autoBattleOn) {
					panelState = BattleInfoPanel.STATE_MAIN;
					BattleInfoPanel.state = BattleInfoPanel.STATE_LIST;
					drawBattleMenu();
					return result;
				}
				nextState = kindFiveB;
				initBattleLayout();
				return result;
			} else if (state == 1) {
				nextState = kindNineteen;
				ExpeditionPage.resumeCapture(null, 11, Role.getId(),
						entryLabels[pageIndex][currentLevel2]);
			}
		} else if (nextState == BattleInfoPanel.kindNineB) {
			// Group list of the challenge reply: a row stores the group and opens its entries with
			// openList(1).
			state = updateChallengeList();
			if (state == 0) {
				nextState = BattleInfoPanel.kindThirteen;
				cityRegion = currentCity = challengeListSelected;
				openList(1);
				return result;
			} else if (state == 1) {
				// With battleSide above 0 and no cooldown left, lastStatus says where the list was
				// opened from. 0 refreshes the status with battleIndex 2, so loadState reopens
				// this flow; 1 returns to the level choice. Otherwise back goes to the dialog.
				if (battleSide > 0 && cooldownMs <= 0L) {
					if (lastStatus == 0) {
						setBattleIndex(2);
						sendRequest6400();
						TipDialog.showTipAndActivate(TextLoader.getText(102,
								"di_\u8054\u7F51\u5237\u65B0\u4E2D", null));
					} else if (lastStatus == 1) {
						nextState = kindOneB;
					}
				} else {
					nextState = kindThreeB;
				}
			}
		} else if (nextState == BattleInfoPanel.kindThirteen) {
			state = updateChallengeList();
			if (state == 0) {
				nextState = BattleInfoPanel.kindTwentyOne;
				drawBattleMenu();
				return result;
			} else if (state == 1) {
				nextState = kindNineB;
				openList(0);
			}
		} else if (nextState == BattleInfoPanel.kindFifteen) {
			state = TipDialog.processTip();
			if (state == 1) {
				nextState = kindThreeB;
			} else if (state == 0) {
				requestBattleList();
				TipDialog.showTipAndActivate(TextLoader.getText(53,
						"di_\u8054\u7F51\u6570\u636E\u8BF7\u6C42", null));
				return result;
			}
		} else if (nextState == kindSeventeen) {
			// Same input as the level choice, but a row opens the point list, and value 2 is
			// consumed without effect.
			state = pollInput();
			if (state == 0) {
				nextState = BattleInfoPanel.kindFiveB;
				BattleInfoPanel.initBattleLayout();
				return result;
			}
			if (state == 1) {
				nextState = BattleInfoPanel.kindSevenB;
				BattleInfoPanel.showPopup(confirmText);
			} else if (state == 2) {
			} else if (state == 3) {
				pendingAction = BattleInfoPanel.defaultAction;
				BattleInfoPanel.open();
			}
		} else if (nextState == BattleInfoPanel.kindNineteen) {
			// The expedition screen runs its own state machine; 0 or -100 ends it and makes this
			// method report 0.
			state = ExpeditionPage.runStateMachine();
			if (state == 0 || state == -100) {
				return 0;
			}
		} else if (nextState == BattleInfoPanel.kindTwentyOne) {
			// Entry information: the left button (0) opens the combat course pages and requests
			// the chosen entry's course (6422); the right button (1) returns to the entry list.
			state = updateInfoPanelInput();
			if (state == 0) {
				nextState = BattleInfoPanel.kindTwentyThree;
				MailPanel.layoutProcessPanel(1);
				BattleInfoPanel.sendCourseRequest(
						BattleInfoPanel.armyIds[BattleInfoPanel.currentCity][BattleInfoPanel.entryCount],
						1);
				return result;
			} else if (state == 1) {
				nextState = BattleInfoPanel.kindThirteen;
				return result;
			}
		} else if (nextState == BattleInfoPanel.kindTwentyThree) {
			state = MailPanel.handlePaging();
			if (state == 0) {
				nextState = BattleInfoPanel.kindTwentyOne;
				return result;
			}
		} else if (nextState == BattleInfoPanel.kindTwentyFive) {
			// Tip after a successful reward reply: either answer refreshes the status with
			// battleIndex 1, so the flow is rebuilt from the new status.
			state = TipDialog.processTip();
			if (state == 1) {
				setBattleIndex(1);
				sendRequest6400();
				TipDialog.showTipAndActivate(TextLoader.getText(53,
						"di_\u8054\u7F51\u6570\u636E\u8BF7\u6C42", null));
			} else if (state == 0) {
				setBattleIndex(1);
				sendRequest6400();
				TipDialog.showTipAndActivate(TextLoader.getText(53,
						"di_\u8054\u7F51\u6570\u636E\u8BF7\u6C42", null));
				return result;
			}
		} else if (nextState == BattleInfoPanel.kindTwentySeven) {
			// Tip after a failed reward reply: either answer returns to the dialog.
			state = TipDialog.processTip();
			if (state == 1) {
				nextState = BattleInfoPanel.kindThreeB;
			} else if (state == 0) {
				nextState = BattleInfoPanel.kindThreeB;
				return result;
			}
		} else {
			state = -1;
		}
		// Screens without an early return report their raw result to advanceState.
		result = state;
		return result;
	}
	/**
	 * Draws the screen that processState handles for the same nextState. kindSeventeen reuses the
	 * level choice drawing, and the tip states only paint the dialog.
	 */
	static void drawState() {
		if (nextState == kindOneB) {
			drawPanel();
		} else if (nextState == kindThreeB) {
			drawDialog();
		} else if (nextState == kindFiveB) {
			drawResultList();
		} else if (nextState == kindSevenB) {
			drawInfoPanel((short) 3192, null);
		} else if (nextState == kindElevenB) {
			drawBattlePanel2();
		} else if (nextState == kindNineB) {
			drawChallengeList();
		} else if (nextState == kindThirteen) {
			drawChallengeList();
		} else if (nextState == kindFifteen) {
			TipDialog.paint();
		} else if (nextState == kindSeventeen) {
			drawPanel();
		} else if (nextState == kindNineteen) {
			ExpeditionPage.finishPending();
		} else if (nextState == kindTwentyOne) {
			drawInfoPanel();
		} else if (nextState == kindTwentyThree) {
			MailPanel.drawBattleBar();
		} else if (nextState == kindTwentyFive) {
			TipDialog.paint();
		} else if (nextState == kindTwentySeven) {
			TipDialog.paint();
		}
	}
	static void initLayout2() {
		// Without hurdle names maxLevel is zeroed, so pollInput keeps requesting them.
		if (hurdleNames == null) {
			maxLevel = 0;
		}
		// Header block height of the level choice: one line plus 5.
		cursorDelay = lineHeight + 5;
		// The list starts under the header block, a 5-pixel gap and one line for the arrow image,
		// and is shortened by the same amount.
		levelScores = (new short[]{
				(short) (TipDialog.panelX + 5),
				(short) (TipDialog.closeButtonY + 5 + cursorDelay + 5 + lineHeight),
				(short) contentWidth,
				(short) (listBottom - (cursorDelay + 5 + lineHeight + 5))});
		costList = (new int[]{
				TipDialog.panelX + TipDialog.panelWidth - buttonWidth - 5,
				TipDialog.panelY + TipDialog.panelHeight - 2 - buttonHeight,
				buttonWidth, buttonHeight});
		// The centre button, 1.5 widths wide, is centred in the gap between the left and right
		// buttons. Example: panelX 10, panel width 220 and button 50 give the left button 15 to
		// 90, the right from 175, and the centre at (10 + 75 + 10 + 220 - 50 - 75) / 2 = 95 to
		// 170.
		centerButtonRect = (new int[]{
				(TipDialog.panelX + buttonWidth * 3 / 2 + TipDialog.panelX
						+ TipDialog.panelWidth - buttonWidth - buttonWidth * 3
						/ 2)
						/ 2,
				TipDialog.panelY + TipDialog.panelHeight - 2 - buttonHeight,
				buttonWidth * 3 / 2, buttonHeight});
		rightButtonRect = (new int[]{
				TipDialog.panelX + 5,
				TipDialog.panelY + TipDialog.panelHeight - 2 - buttonHeight,
				buttonWidth * 3 / 2, buttonHeight});
		// The list is dropped here; updateListLayout re-adds it on the next input frame with the
		// current hurdle count, and the cursor restarts at row 0.
		ListManager.removeList(chooseLevelKey);
		cursorPos = 0;
		ListManager.setCursor(chooseLevelKey, 0);
	}
	static void updateListLayout() {
		// Rows are two lines high but at least 50 pixels: line height 20 gives 50, 30 gives 60.
		int minHeight = 50;
		cursorDelay = lineHeight + 5;
		int baseHeight = lineHeight * 2;
		if (baseHeight >= minHeight) {
			minHeight = baseHeight;
		}
		short[] bounds = new short[]{
				(short) (TipDialog.panelX + 5),
				(short) (TipDialog.closeButtonY + 5 + cursorDelay + 5 + lineHeight),
				(short) contentWidth,
				(short) (listBottom - (cursorDelay + 5 + lineHeight + 5))};
		// Called every input frame; rows are appended only when addList returns 0.
		int rc = ListManager.addList(chooseLevelKey, bounds);
		if (rc == 0) {
			for (int i = 0; i < choiceCount; i++) {
				ListManager.appendItem(chooseLevelKey, minHeight);
			}
		}
	}
	// Returns the focused element (0 = level list, 1..3 = buttons) once confirmed, otherwise -1.
	static int pollInput() {
		// Confirmed results mirror cursorPos: 0 list, 1 left, 2 centre or right, 3 right.
		int result = 0;
		// With no names and no count, request 6404 is sent every frame; once names exist, maxLevel
		// follows choiceCount and the list is ensured.
		if (hurdleNames == null && maxLevel == 0) {
			sendRequest6404();
		} else {
			maxLevel = choiceCount;
			updateListLayout();
		}
		int tipState = TipDialog.getPressDelayState();
		// pageIndex follows the cursor every frame, so it names the chosen hurdle when a row is
		// confirmed.
		pageIndex = ListManager.getCursor(chooseLevelKey);
		int pressed;
		if (tipState == 0) {
			if (!ScriptSystem.applyFlagsInverted(1, costList[0], costList[1],
					costList[2], costList[3])
					&& !ScriptSystem.hasState(262144)) {
				if (ScriptSystem.applyFlagsInverted(1, centerButtonRect[0],
						centerButtonRect[1], centerButtonRect[2],
						centerButtonRect[3])) {
					// The centre button exists only in the three-button layout (clickY 1 or
					// battleSide above 0). In the other layout a touch there is consumed without
					// moving focus.
					if (clickY != 1 && battleSide <= 0) {
						if (clickY != 0 && clickY == 2) {
						}
					} else {
						cursorPos = 2;
						TipDialog.startPressDelay();
					}
					ScriptSystem.resetCounters();
					pressed = 0;
				} else if (!ScriptSystem.applyFlagsInverted(1,
						rightButtonRect[0], rightButtonRect[1],
						rightButtonRect[2], rightButtonRect[3])
						&& !ScriptSystem.hasState(131072)) {
					// Keys act only while a button has focus. Up steps toward the list (3, 2, 1,
					// then 0); down steps away from it and stops at 2 or 3 depending on the
					// layout.
					if (cursorPos != 0) {
						if (ScriptSystem.hasState(1)) {
							if (cursorPos == 1) {
								cursorPos = 0;
							} else {
								--cursorPos;
							}
							ScriptSystem.resetCounters();
							pressed = 0;
						} else if (ScriptSystem.hasState(2)) {
							if (clickY != 1 && battleSide <= 0) {
								if ((clickY == 0 || clickY == 2) && cursorPos != 2) {
									++cursorPos;
								}
							} else if (cursorPos != 3) {
								++cursorPos;
							}
							ScriptSystem.resetCounters();
							pressed = 0;
						} else if (ScriptSystem.hasState(65536)) {
							pressed = 1;
							ScriptSystem.resetCounters();
						} else {
							pressed = 0;
						}
					} else {
						pressed = 0;
					}
				} else {
					// The left button or state 131072 takes focus 1.
					cursorPos = 1;
					TipDialog.startPressDelay();
					ScriptSystem.resetCounters();
					pressed = 0;
				}
			} else {
				// The right button or state 262144 takes focus 3 in the three-button layout and 2
				// in the two-button layout, matching drawPanel's highlight values.
				if (clickY != 1 && battleSide <= 0) {
					if (clickY == 0 || clickY == 2) {
						cursorPos = 2;
					}
				} else {
					cursorPos = 3;
				}
				TipDialog.startPressDelay();
				ScriptSystem.resetCounters();
				pressed = 0;
			}
			// List input as elsewhere: the item count sends focus to the left button, -100 or less
			// back to the rows, 10000 or more to the rows with a confirm.
			int listEvent = ListManager.updateInput(chooseLevelKey, 3);
			if (ListManager.getItemCount(chooseLevelKey) != 0) {
				if (listEvent == ListManager.getItemCount(chooseLevelKey)) {
					if (ListManager.getItemCount(chooseLevelKey) - 1 == ListManager
							.getItemCount(chooseLevelKey) - 1) {
						cursorPos = 1;
					}
				} else if (listEvent <= -100) {
					cursorPos = 0;
				} else if (listEvent >= 10000) {
					cursorPos = 0;
					pressed = 1;
					ScriptSystem.resetCounters();
				}
			}
		} else {
			pressed = 0;
		}
		// While names are missing (hasPendingAction, set by drawPanel) the glass effect is
		// enabled.
		if (hasPendingAction) {
			TipDialog.enableGlass();
		}
		if (pressed != 0 || tipState == 2) {
			if (cursorPos == 0) {
				return result;
			}
			if (cursorPos == 1) {
				return 1;
			}
			if (cursorPos == 2) {
				return 2;
			}
			if (cursorPos == 3) {
				return 3;
			}
		}
		return -1;
	}
	static void drawPanel() {
		BattleScreen.showNoticeById((short) 3194);
		boolean var9;
		if (hurdleNames == null) {
			var9 = true;
		} else {
			var9 = false;
		}
		// hasPendingAction is derived here each frame, so pollInput sees the loading state of the
		// last draw.
		hasPendingAction = var9;
		short overlayX = levelScores[0];
		short overlayY = levelScores[1];
		short overlayW = levelScores[2];
		short overlayH = levelScores[3];
		short bg = 3198;
		TipDialog.drawPanel(5, overlayX, TipDialog.closeButtonY + 5, overlayW + 5, cursorDelay + 5);
		// Header: in the three-button layout text 108 followed by battleType, otherwise text 109.
		if (clickY == 1 || battleSide > 0) {
			String dropdownTitle = TextLoader.getText(108,
					"di_\u5269\u4F59\u6B21\u6570", null) + (int) battleType;
			TipDialog.drawTextAt(dropdownTitle, overlayX + 5, TipDialog.closeButtonY + 5 + (cursorDelay - lineHeight)/ 2, 0, colorTable[colorIndex]);
		} else if (clickY == 0 || clickY == 2) {
			TipDialog.drawTextAt(TextLoader.getText(109, "di_\u672a\u95ef\u5173", null), overlayX + 5, TipDialog.closeButtonY + 5 + (cursorDelay - lineHeight)/ 2, 0, colorTable[colorIndex]);
		}
		int arrowH = ScriptResourceApi.getImageHeight(bg, 0);
		int baseY = TipDialog.closeButtonY + 5 + cursorDelay;
		// The background image is centred between the header block and the list top, as in the
		// gate option view.
		ScriptResourceApi.drawImage(bg, overlayX, (overlayY - baseY - arrowH) / 2 + baseY, 0);
		int listCount = ListManager.getItemCount(chooseLevelKey);
		// Rows are drawn only when the list has items and the names are loaded; otherwise the
		// request or empty text is shown.
		if (listCount > 0 && !var9) {
			int screenWidth = ScriptUtil.getScreenWidth();
			int cardSize = screenWidth - TipDialog.panelX * 2 - 20;
			BattleScreen.drawTipBar();
			ListManager.drawList(chooseLevelKey, overlayX + overlayW,
					overlayY, overlayH);
			short listItemHeight = ListManager.getStats(chooseLevelKey)[5];
			int itemHeight = (int) (listItemHeight / listCount) - 3;
			short x = ListManager.getStats(chooseLevelKey)[4];
			int[] clip = ScriptGraphics.getClip();
			ScriptGraphics
					.setClip(overlayX, overlayY - 3, overlayW, overlayH);
			for (int i = 0; i < ListManager.getItemCount(chooseLevelKey); i++) {
				int itemY = ListManager.itemOffset(chooseLevelKey, i);
				if (itemY + itemHeight - x > 0 && itemY - x <= overlayH) {
					boolean flag = ListManager.getCursor(chooseLevelKey) == i
							&& cursorPos == 0;
					TipDialog.drawPanel(5, overlayX, overlayY + itemY - x,
							overlayW, itemHeight);
					// Ten icons cycle by row index.
					short[] levelIcons = new short[]{3188, 3189, 3190, 3191,
							3177, 3178, 3179, 3180, 3181, 3182};
					int drawArrowH1 = ScriptResourceApi.getImageHeight(
							levelIcons[i % 10], 0);
					int drawArrowW = ScriptResourceApi.getImageWidth(
							levelIcons[i % 10], 0);
					ScriptResourceApi.drawImage(levelIcons[i % 10],
							overlayX + 5, (itemHeight - drawArrowH1) / 2
									+ overlayY + itemY - x, 0);
					TipDialog.drawTextAt(
							hurdleNames[i],
							overlayX + 5 + drawArrowW + 5,
							(itemHeight - ScriptGraphics.getLineHeight())
									/ 2 + overlayY + itemY - x, 0,
							8321219);
					if (flag) {
						TipDialog.drawPanel(3, overlayX - 2, itemY + overlayY
								- 3 - x, overlayW + 4, itemHeight + 6);
					}
				}
			}
			ScriptGraphics.setClip(clip[0], clip[1], clip[2], clip[3]);
		} else {
			TipDialog.drawPanel(5, overlayX, overlayY, overlayW, overlayH);
			String text = "";
			if (var9) {
				text = TextLoader.getText(53,
						"di_\u8054\u7F51\u6570\u636E\u8BF7\u6C42", null);
			} else {
				text = TextLoader.getText(5, "di_\u5217\u8868\u4E3A\u7A7A", null);
			}
			TipDialog.drawTextOutlined(text, overlayX + 5,
					overlayY + 10, 8321219, 0, 0);
		}
		// Three buttons when clickY is 1 or battleSide is above 0, highlighted at 3, 2 and 1 from
		// right to left; otherwise two, with the right one highlighted at 2.
		if (clickY == 1 || battleSide > 0) {
			TipDialog.drawCenteredFrame(costList[0], costList[1], 8,
					costList[2], 2547, cursorPos == 3);
			TipDialog.drawCenteredFrame(centerButtonRect[0], centerButtonRect[1],
					8, centerButtonRect[2], 3214, cursorPos == 2);
			TipDialog.drawCenteredFrame(rightButtonRect[0], rightButtonRect[1],
					8, rightButtonRect[2], 3192, cursorPos == 1);
		} else if (clickY == 0 || clickY == 2){
			TipDialog.drawCenteredFrame(costList[0], costList[1], 8,
					costList[2], 2547, cursorPos == 2);
			TipDialog.drawCenteredFrame(rightButtonRect[0], rightButtonRect[1],
					8, rightButtonRect[2], 3192, cursorPos == 1);
		}
	}

    static void initBattleLayout() {
        // Right button (back) and a left button 1.5 widths wide on the bottom row.
        bonusIds = new int[]{TipDialog.panelX + TipDialog.panelWidth - buttonWidth - 5, TipDialog.panelY + TipDialog.panelHeight - 2 - buttonHeight, buttonWidth, buttonHeight};
        leftChoiceRect = new int[]{TipDialog.panelX + 5, TipDialog.panelY + TipDialog.panelHeight - 2 - buttonHeight, buttonWidth * 3 / 2, buttonHeight};
        blockHeight = lineHeight + 5;
        listRowHeight = lineHeight * 2;
        ListManager.removeList(choosePointKeyName);

        // Rows are two lines high but at least 50 pixels.
        int itemWidth = lineHeight * 2;
        if (itemWidth < 50) {
            itemWidth = 50;
        }

        final short[] bounds = {(short) (TipDialog.panelX + 5), (short) (TipDialog.closeButtonY + 5 + blockHeight + 5), (short) contentWidth,
                (short) (listBottom - (blockHeight + 5 + 5) - lineHeight * 3)}; // the levels, above the text box (the first commit left it empty)

        // One row per course of the chosen hurdle, so pageIndex must be a valid hurdle row before
        // this runs.
        if (ListManager.addList(choosePointKeyName, bounds) == 0) {
            for (int row = 0; row < courseTable[pageIndex].length; ++row) {
                ListManager.appendItem(choosePointKeyName, itemWidth);
            }
        }
        // Focus starts on the list.
        resultCursor = 0;
    }

    static int pollBattleChoice() {
        boolean redraw = false;
        int keyState = TipDialog.getPressDelayState();
        currentLevel2 = listCursor = ListManager.getCursor(choosePointKeyName); // the level picked, which the state's input and the gate's page read
        if (keyState == 0) {
            // The right button or state 262144 takes focus 2 in the three-control layout
            // (dataIndex 0) and 1 otherwise.
            if (ScriptSystem.applyFlagsInverted(1, bonusIds[0], bonusIds[1], bonusIds[2], bonusIds[3]) || ScriptSystem
                .hasState(262144)) {
                if (dataIndex == 0) {
                    resultCursor = 2;
                } else {
                    resultCursor = 1;

                }
                TipDialog.startPressDelay();
                ScriptSystem.resetCounters();
            } else if (ScriptSystem
                .applyFlagsInverted(1, leftChoiceRect[0], leftChoiceRect[1], leftChoiceRect[2], leftChoiceRect[3]) || ScriptSystem
                .hasState(131072)) {
                // The left button exists only when dataIndex is 0, so a touch there is ignored
                // otherwise.
                if (dataIndex == 0) {
                    TipDialog.startPressDelay();
                    ScriptSystem.resetCounters();
                    resultCursor = 1;
                }
            } else if (resultCursor != 0) {
                if (ScriptSystem.hasState(1)) {
                    if (resultCursor == 1) {
                        resultCursor = 0;
                    } else {
                        --resultCursor;
                    }
                    ScriptSystem.resetCounters();
                } else if (ScriptSystem.hasState(2)) {
                    if (dataIndex == 0) {
                        if (resultCursor != 2) {
                            ++resultCursor;
                        }
                    } else {
                        if (resultCursor != 1) {
                            ++resultCursor;
                        }
                    }
                    ScriptSystem.resetCounters();
                } else if (ScriptSystem.hasState(65536)) {
                    redraw = true;
                    ScriptSystem.resetCounters();
                }
            }
        }

        // This list's input runs even during a press delay, unlike the other views, which process
        // it only at delay state 0.
        final int size = ListManager.updateInput(choosePointKeyName, 3);
        if (ListManager.getItemCount(choosePointKeyName) != 0) {
            if (size == ListManager.getItemCount(choosePointKeyName)) {
                final int lastIndex = ListManager.getItemCount(choosePointKeyName) - 1;
                if (lastIndex == ListManager.getItemCount(choosePointKeyName) - 1) {
                    resultCursor = 1;
                }
            } else if (size <= -100) {
                resultCursor = 0;
            } else if (size >= 10000) {
                resultCursor = 0;
                redraw = true;
                ScriptSystem.resetCounters();
            }
        }
        // 返回点击结果
        if (redraw || keyState == 2) {
            if (dataIndex == 0) {
                if (resultCursor == 0) {
                    return 0;
                }
                if (resultCursor == 1) {
                    return 1;
                }
                if (resultCursor == 2) {
                    return 2;
                }

            } else {
                if (resultCursor == 0) {
                    return 0;
                }
                if (resultCursor == 1) {
                    return 1;
                }
            }
        }
        return -1;
    }

    static void drawResultList() {
        BattleScreen.showNoticeById((short) 3206);
        short itemX = 0, itemY = 0, itemW = 0, itemH = 0;
        short[] stats = ListManager.getStats(choosePointKeyName);
        if (stats == null) {
            stats = new short[]{};
        }

        itemX = stats[0];
        itemY = stats[1];
        itemW = stats[2];
        itemH = stats[3];
        //titles
        TipDialog.drawPanel(5, itemX, TipDialog.closeButtonY + 5, itemW + 5, blockHeight);
        // The title joins text 111 with the chosen hurdle's name.
        TipDialog.drawTextAt((TextLoader.getText(111, "", null) + hurdleNames[pageIndex]), itemX + 5, TipDialog.closeButtonY + 5 + (blockHeight - lineHeight) / 2, 0,
            colorTable[colorIndex]);
        // The body text box fills the space from 5 pixels below the list to 5 pixels above the
        // bottom buttons.
        TipDialog.drawPanel(5, itemX, itemY + itemH + 5,
            itemW + 5, bonusIds[1] - (itemY + itemH + 5) - 5);

        TipDialog.drawShadowText(dialogBodyText,
            itemX + 5, itemY + itemH + 5, itemX + 5,
            itemY + itemH + 5, itemW, bonusIds[1] - (itemY + itemH + 5) - 5, 8321219, 0);
        if (ListManager.getItemCount(choosePointKeyName) <= 0) {
            TipDialog.drawPanel(5, itemX, itemY, itemW,
                itemH);
            TipDialog.drawTextOutlined(TextLoader.getText(5, "", null),
                itemX + 5, itemY + 10, 8321219, 0, 0);
        } else {
            ListManager.drawList(choosePointKeyName, itemX + itemW, itemY, itemH);
            final int elementHeight = ListManager.getStats(choosePointKeyName)[5] / ListManager
                .getItemCount(choosePointKeyName) - 3;
            final short scrollY = ListManager.getStats(choosePointKeyName)[4];
            int[] savedClip = ScriptGraphics.getClip();
            ScriptGraphics.setClip(itemX, itemY - 5,
                itemW, itemH);
            for (int index = 0; index < ListManager.getItemCount(choosePointKeyName); ++index) {
                final int getItemOffsetY = ListManager.itemOffset(choosePointKeyName, index);
                if (getItemOffsetY + elementHeight - scrollY > 0 && getItemOffsetY - scrollY <= itemH) {
                    // A row is highlighted only while it is under the cursor and focus is on the
                    // list.
                    int focused = (ListManager.getCursor(choosePointKeyName) != index ||
                        resultCursor != 0) ?
                        0 : 1;
                    TipDialog.drawPanel(5, itemX, itemY + getItemOffsetY - scrollY, itemW, elementHeight);

                    final short[] icons = {-1, -1, -1, -1, -1}; // no pictures (the array was empty)
                    final int iconHeight = ScriptResourceApi
                        .getImageHeight(icons[index % 5], 0);
                    final int width = ScriptResourceApi
                        .getImageWidth(icons[index % 5], 0);
                    ScriptResourceApi
                        .drawImage(icons[index % 5], itemX + 5,
                            (elementHeight - iconHeight) / 2 + itemY + getItemOffsetY - scrollY, 0);
                    TipDialog.drawTextAt((index + 1) + ". " + entryLabels[pageIndex][index], itemX + 5 + width + 5,
                        (elementHeight - ScriptGraphics.getLineHeight()) / 2 + itemY + getItemOffsetY - scrollY,
                        0, 8321219);
                    // 按进度标记：已完成 / 当前 / 未开放
                    int[] progress = findCourse((long) cardNone);
                    if (index < progress[1]) {
                        TipDialog.drawTextAt(TextLoader.getText(85, "", null),
                            itemX + 5 + width + 5 + ScriptGraphics.getTextWidth(
                                (index + 1) + ". " + entryLabels[pageIndex][index]),
                            (elementHeight - ScriptGraphics.getLineHeight())
                                / 2 + itemY + getItemOffsetY - scrollY, 0, 8321219);
                    } else if (index == progress[1]) {
                        TipDialog.drawTextAt(TextLoader.getText(86, "", null),
                            itemX + 5 + width + 5 + ScriptGraphics.getTextWidth(
                                (index + 1) + ". " + entryLabels[pageIndex][index]),
                            (elementHeight - ScriptGraphics.getLineHeight())
                                / 2 + itemY + getItemOffsetY - scrollY, 0,
                            colorTable[colorIndex]);
                    } else if (index > progress[1]) {
                        TipDialog.drawTextAt(TextLoader.getText(112, "", null),
                            itemX + 5 + width + 5 + ScriptGraphics.getTextWidth(
                                (index + 1) + ". " + entryLabels[pageIndex][index]),
                            (elementHeight - ScriptGraphics.getLineHeight())
                                / 2 + itemY + getItemOffsetY - scrollY, 0, colorTable[colorIndex]);
                    }
                    //画边框
                    if (focused != 0) {
                        TipDialog.drawPanel(3, itemX - 2,
                            getItemOffsetY + itemY - 3 - scrollY, itemW + 4,
                            elementHeight + 6);
                    }
                }
            }
            ScriptGraphics.setClip(savedClip[0], savedClip[1], savedClip[2], savedClip[3]);
        }
        // Button highlights follow the same layout rule as pollBattleChoice.
        if (dataIndex == 0) {
            TipDialog.drawCenteredFrame(bonusIds[0], bonusIds[1], 8,
                bonusIds[2], 2547,
                resultCursor == 2);
            TipDialog.drawCenteredFrame(leftChoiceRect[0], leftChoiceRect[1], 8,
                leftChoiceRect[2], 3211,
                resultCursor == 1);
        } else {
            TipDialog.drawCenteredFrame(bonusIds[0], bonusIds[1], 8,
                bonusIds[2], 2547,
                resultCursor == 1);
        }

    }

    static void initDialogLayout() {

        // Four buttons: back at the bottom right, rules centred, status at the bottom left and
        // cost one row above it. panelWidth here is this class's wide button width, not
        // TipDialog.panelWidth.
        dialogRectD = new int[]{TipDialog.panelX + TipDialog.panelWidth - buttonWidth - 5,
            TipDialog.panelY + TipDialog.panelHeight - 2 - buttonHeight, buttonWidth,
            buttonHeight};
        // Centring example: panelX 10, panel width 220, button 50 and wide button 70 give x = (10
        // + 70 + 10 + 220 - 50 - 70) / 2 = 95, so the button spans 95 to 165 between the left
        // button's end at 85 and the back button at 175.
        dialogRectC = new int[]{
            (TipDialog.panelX + panelWidth + TipDialog.panelX + TipDialog.panelWidth - buttonWidth - panelWidth) / 2,
            TipDialog.panelY + TipDialog.panelHeight - 2 - buttonHeight, panelWidth,
            buttonHeight};
        confirmButtonRect = new int[]{TipDialog.panelX + 5, TipDialog.panelY + TipDialog.panelHeight - 2 - buttonHeight,
            panelWidth, buttonHeight};
        dialogRectB = new int[]{TipDialog.panelX + 5, TipDialog.panelY + TipDialog.panelHeight - 2 - buttonHeight - 5 - buttonHeight, panelWidth,
            buttonHeight};

        // Focus starts on the upper left (cost) button.
        dialogCursor = 3;

    }

    static int updateDialogSelection() {
        int pressed = -1;
        // A cooldown or expiry that updateTimers ran down triggers a status refresh with
        // battleIndex 1, so the reply rebuilds this flow from the new state.
        if (isVisible()) {
            setBattleIndex(1);
            sendRequest6400();
            resetListScroll();
            TipDialog.showTip(TextLoader.getText(53, "", null));
        }
        final int keyState = TipDialog.getPressDelayState();
        boolean redraw = false;
        if (keyState == 0) {
            // Touches: back gives 0, the upper left button or state 131072 gives 3, the lower left
            // gives 2, the centre gives 1; each starts the press delay.
            if (ScriptSystem.applyFlagsInverted(1, dialogRectD[0], dialogRectD[1], dialogRectD[2], dialogRectD[3]) ||
                ScriptSystem.hasState(262144)) {
                dialogCursor = 0;
                TipDialog.startPressDelay();
                ScriptSystem.resetCounters();

            } else if (ScriptSystem
                    .applyFlagsInverted(1, dialogRectB[0], dialogRectB[1], dialogRectB[2],
                            dialogRectB[3]) ||
                        ScriptSystem.hasState(131072)) {
                dialogCursor = 3;
                TipDialog.startPressDelay();
                ScriptSystem.resetCounters();
            } else if (ScriptSystem
                    .applyFlagsInverted(1, confirmButtonRect[0], confirmButtonRect[1], confirmButtonRect[2], confirmButtonRect[3])) {
                dialogCursor = 2;
                    TipDialog.startPressDelay();
                    ScriptSystem.resetCounters();

            } else if (ScriptSystem.applyFlagsInverted(1, dialogRectC[0], dialogRectC[1], dialogRectC[2], dialogRectC[3])) {

                dialogCursor = 1;
                TipDialog.startPressDelay();
                ScriptSystem.resetCounters();
            } else if (ScriptSystem.hasState(1)) {
                if (dialogCursor != 3) {
                    dialogCursor++;
                }
                ScriptSystem.resetCounters();
            } else if (ScriptSystem.hasState(2)) {
                if (dialogCursor != 0) {
                    dialogCursor--;
                }
                ScriptSystem.resetCounters();

            } else if (ScriptSystem.hasState(65536)) {
                redraw = true;
                ScriptSystem.resetCounters();
            }
        }
        // The confirmed focus value is returned as the result.
        if (redraw || keyState == 2) {
            if (dialogCursor == 0) {
                pressed = 0;
            } else if (dialogCursor == 1) {
                pressed = 1;
            } else if (dialogCursor == 2) {
                pressed = 2;
            } else if (dialogCursor == 3) {
                pressed = 3;
            }
        }
        return pressed;
    }

    static void drawDialog() {
        BattleScreen.showNoticeById((short) 3219);
        final int itemsX = TipDialog.panelX + 5, itemsY = TipDialog.closeButtonY + 5;
        final int itemsW = TipDialog.panelWidth - 10;
        // The text box reaches down to just above the two button rows.
        final int itemsH = TipDialog.bottomY - buttonHeight * 2 - 10 - 10;
        TipDialog.drawPanel(5, itemsX, itemsY, itemsW, itemsH);

        // Text 113 is filled with battleSide, battleType and the cooldown in whole seconds, so
        // cooldownMs 90500 is formatted as 90 seconds.
        TipDialog.drawShadowText(TextLoader.getText(113, "", new String[][]{{"", "" + battleSide}, {"", "" + battleType},
            {"", "" + TipDialog.formatDuration(cooldownMs / 1000L)}}),
                itemsX + 5, itemsY + 5, itemsX + 5, itemsY + 5, itemsW - 5, itemsH, 8321219, 0);

        TipDialog.drawCenteredFrame(dialogRectD[0], dialogRectD[1], 8,
            dialogRectD[2],
            2547, dialogCursor == 0);

        TipDialog.drawCenteredFrame(dialogRectC[0], dialogRectC[1], 8,
            dialogRectC[2],
            3192, dialogCursor == 1);

        TipDialog.drawCenteredFrame(dialogRectB[0], dialogRectB[1], 8,
            dialogRectB[2],
            3216,
            dialogCursor == 3);

        TipDialog.drawCenteredFrame(confirmButtonRect[0], confirmButtonRect[1], 8,
            confirmButtonRect[2],
            3214,
            dialogCursor == 2);
    }

    static void initInfoPanel() {
        // Both command keys are empty strings, so the two buttons differ only by position in the
        // group: index 0 is the double-width left button, index 1 the right button.
        final String[] s = {"", ""};
        contentWidth = TipDialog.panelWidth - 15;
        listBottom = TipDialog.bottomY - 15 - buttonHeight;
        ItemGroups.removeGroup(battleInfoKeyName, true);
        CommandBuffer.addCommandWithText(s[1], 8, 2857, 2857,
                "", buttonWidth * 2);
        CommandBuffer
                .addCommandWithText(s[0], 8, 2547, 2547,
                        "", buttonWidth);
        if (ItemGroups.addGroup(battleInfoKeyName) == 0) {
            ItemGroups.addPositionedItem(battleInfoKeyName, s[1], TipDialog.panelX + 5, TipDialog.panelY + TipDialog.panelHeight - 5 - buttonHeight);
            ItemGroups.addPositionedItem(battleInfoKeyName, s[0], TipDialog.panelX + TipDialog.panelWidth - 5 - buttonWidth, TipDialog.panelY + TipDialog.panelHeight - 5 - buttonHeight);
        }

        ListManager.removeList(battleInfoKeyName);

        // Header height is the wrapped height of the army name and level text at contentWidth, at
        // least 60.
        int itemWidth = TipDialog.getTextHeight(armyNames[currentLevel][0] + "\n" + levelTexts[currentLevel][level], contentWidth);
        if (itemWidth < 60) {
            itemWidth = 60;
        }
        int headerHeight = itemWidth + 5;
        blockHeight = headerHeight;

        // focusIndex keeps the text height so that drawInfoPanel can centre the header text in the
        // block.
        focusIndex = itemWidth;
        final short[] bounds = {(short) (TipDialog.panelX + 5), (short) (TipDialog.closeButtonY + 5 + headerHeight
                + lineHeight),
                (short) contentWidth, (short) (listBottom - headerHeight - lineHeight - 5)};

        if (ListManager.addList(battleInfoKeyName, bounds) == 0) {
            // One 60-pixel row per item text of the current army and level.
            for (int row = 0; row < panelItemTexts[currentLevel][level].length; ++row) {
                ListManager.appendItem(battleInfoKeyName, 60);
            }
        }
        panelCursor = 0;
    }

    static int updateInfoPanelInput() {
        final int listStep = 3;
        final String groupKey = battleInfoKeyName;
        boolean redraw = false;
        final int keyState = TipDialog.getPressDelayState();
        ListManager.getCursor(groupKey);
        // The button index is taken before this frame's input is applied, and that index is what a
        // confirm reports.
        byte itemIndex = ItemGroups.getSelectedIndex(groupKey);
        if (keyState == 0) {
            // Up on the first button returns focus to the list.
            if (panelCursor == 1 && ItemGroups.getSelectedIndex(groupKey) == 0 && ScriptSystem.hasState(1)) {
                panelCursor = 0;
                ScriptSystem.resetCounters();
            }
            // State 262144 selects the last button; state 131072 selects the first and moves focus
            // to the buttons.
            if (ScriptSystem.hasState(262144)) {
                ItemGroups.setSelectedIndex(battleInfoKeyName,
                        ItemGroups.getFreeItemSlot(groupKey) - 1);
                TipDialog.startPressDelay();
                ScriptSystem.resetCounters();
            }

            if (ScriptSystem.hasState(131072)) {
                ItemGroups.setSelectedIndex(battleInfoKeyName, 0);
                panelCursor = 1;
                TipDialog.startPressDelay();
                ScriptSystem.resetCounters();
            }

            // The buttons move with mode 3 while they have focus and mode 2 otherwise. A result
            // ending in 2 counts as a confirm; one ending in 1 puts focus on the buttons and ends
            // the frame.
            final String str1 = ItemGroups
                .moveSelection(groupKey, (panelCursor != 1) ? 2 : 3);
            if (str1.endsWith("2")) {
                redraw = true;
                ScriptSystem.resetCounters();
            } else if (str1.endsWith("1")) {
                panelCursor = 1;
                ScriptSystem.resetCounters();
                return -1;
            }
            // An empty list cannot hold focus, so focus moves to the buttons.
            if (ListManager.getItemCount(groupKey) <= 0 && panelCursor == 0) {
                panelCursor = 1;
            } else {
                final int b1 = ListManager.updateInput(groupKey, (panelCursor != 0) ? 2 : listStep);
                if (b1 == ListManager.getItemCount(groupKey) && panelCursor == 0) {
                    panelCursor = 1;
                    ScriptSystem.resetCounters();
                } else if (b1 <= -100) {
                    panelCursor = 0;
                } else if (b1 >= 10000) {
                    panelCursor = 0;
                    redraw = true;
                }
            }
        }
        // A result is reported only with focus on the buttons and either a confirm or an ended
        // press delay: 0 for the left button, 1 for the right.
        if ((keyState != 2 && !redraw) || panelCursor == 0 || panelCursor != 1) {
            return -1;

        }

        if (itemIndex == 1) {
            return 1;
        }
        if (itemIndex == 0) {
            return 0;
        }
        return -1;
    }

    static void drawInfoPanel() {
        BattleScreen.showNoticeById((short) 3222);
        ItemGroups.drawGroup(battleInfoKeyName, panelCursor == 1, false);
        short itemX = 0, itemY = 0, itemW = 0, itemH = 0;
        itemX = ListManager.getStats(battleInfoKeyName)[0];
        itemY = ListManager.getStats(battleInfoKeyName)[1];
        itemW = ListManager.getStats(battleInfoKeyName)[2];
        itemH = ListManager.getStats(battleInfoKeyName)[3];
        String str = "";
        // The header shows the army name and, on the next line, the level text.
        str = armyNames[currentLevel][0] + "\n" + levelTexts[currentLevel][level];
        TipDialog.drawPanel(5, itemX, TipDialog.closeButtonY + 2, itemW + 5, blockHeight + 2);
        // After initInfoPanel, blockHeight is the text height plus 5, so the offset (blockHeight -
        // focusIndex) / 2 is 2 and the text sits at the block top.
        TipDialog.drawShadowText(str,
                itemX + 5, TipDialog.closeButtonY + 5 + (blockHeight - focusIndex) / 2, itemX + 5,
                TipDialog.closeButtonY + 5 + (blockHeight - focusIndex) / 2, itemW, blockHeight,
                8321219, 0);
        TipDialog.drawTextAt(TextLoader.getText(81, "", null),
                itemX, TipDialog.closeButtonY + 5 + blockHeight, 0, 10092339);
        //draw items
        if (ListManager.getItemCount(battleInfoKeyName) <= 0) {
            TipDialog.drawPanel(5, itemX, itemY, itemW,
                itemH);
            TipDialog.drawTextOutlined(TextLoader.getText(5, "", null),
                itemX + 5, itemY + 10, 8321219, 0, 0);
        } else {
            final int width = ScriptUtil.getScreenWidth() - TipDialog.panelX * 2 - 20;
            TipDialog.resetClip();
            ListManager.drawList(battleInfoKeyName, itemX + itemW, itemY, itemH);
            final int elementHeight = ListManager.getStats(battleInfoKeyName)[5] / ListManager
                .getItemCount(battleInfoKeyName) - 3;
            final short scrollY = ListManager.getStats(battleInfoKeyName)[4];
            int[] savedClip = ScriptGraphics.getClip();
            ScriptGraphics.setClip(itemX, itemY - 3,
                itemW, itemH);
            for (int index = 0; index < ListManager.getItemCount(battleInfoKeyName); ++index) {
                final int getItemOffsetY = ListManager.itemOffset(battleInfoKeyName, index);
                if (getItemOffsetY + elementHeight - scrollY > 0 && getItemOffsetY - scrollY <= itemH) {
                    int focused = (ListManager.getCursor(battleInfoKeyName) == index && panelCursor == 0) ?
                        1 :
                        0;
                    TipDialog.drawPanel(5, itemX, itemY + getItemOffsetY - scrollY,
                        itemW, elementHeight);

                    // Text is clipped to the list. Example: list top 100 and height 200; a row at
                    // 90 with height 60 draws from 100, and a row at 260 keeps y 260 with its
                    // height cut to 40.
                    int drawY = itemY + getItemOffsetY - scrollY;

                    if (drawY < itemY) {
                        drawY = itemY;
                    }
                    // 只画列表可见区域内的部分
                    int drawHeight = elementHeight;
                    if (drawY + elementHeight > itemY + itemH) {
                        drawHeight = itemY + itemH - drawY;
                    }

                    TipDialog.drawShadowText("" + panelItemTexts[currentLevel][level][index]
                            , itemX + 5 + 5,
                        itemY +
                            getItemOffsetY - scrollY + (elementHeight - lineHeight * 2) / 2,
                        itemX + 5 + 5, drawY, itemW, drawHeight, 8321219, 0);

                    if (focused != 0) {
                        TipDialog.drawPanel(3, itemX - 2,
                            itemY + getItemOffsetY - 3 - scrollY, itemW + 4,
                            elementHeight + 6);
                    }
                }
            }
            ScriptGraphics.setClip(savedClip[0], savedClip[1], savedClip[2], savedClip[3]);
        }
    }

    /**
     * Returns to the main list by passing the default action through pendingAction2; open is not
     * called, so the main list keeps its last layout.
     */
    public static void resetPendingAction2() {
        pendingAction2 = DEFAULT_ACTION_VALUE;
        applyPendingAction();
    }

    /**
     * Per-frame input entry. A visible tip takes all input until processTip reports a value of 0
     * or more; otherwise pendingAction picks the handler and its result is returned. Closing the
     * popup mode returns to the reopened main list.
     */
    public static int updatePending() {
        // 消息框显示期间只等待它关闭
        if (TipDialog.visible) {
            if (TipDialog.processTip() >= 0) {
                TipDialog.visible = false;
            }
        } else {
            if (pendingAction == defaultAction) {
                return handleMainInput();
            }
            if (pendingAction == ACTION_OPEN) {
                return tickState();
            }
            if (pendingAction == ACTION_BROWSE) {
                return update();
            }
            if (pendingAction == ACTION_VIEW && updateCommonPanel() == 0) {
                pendingAction = defaultAction;
                open();
            }
        }
        return -1;
    }

    /**
     * Linear search of hurdleTimes; -1 when there is no hurdle data or no match. Example: {11, 42}
     * with id 42 gives 1.
     */
    public static int findIndex(long id) {
        if (hurdleTimes != null) {
            for (int index = 0; index < hurdleTimes.length; index++) {
                if (hurdleTimes[index] == id) {
                    return index;
                }
            }
            return -1;
        }
        return -1;
    }

    /**
     * Sets marchState, which decides the status text of main list row 1.
     */
    public static void setPhase(final byte value) {
        marchState = value;
    }

    /**
     * Sends request 6424 with an empty payload (the output is opened and read back without writes)
     * and remembers where the reply should lead; onInfoReceived applies it when the text arrives.
     */
    static void start(byte action, boolean flag) {
        DataStore.openOutput("ReqInDiaNaDrenation");
        byte[] payload = DataStore.getOutputBytes("ReqInDiaNaDrenation");
        DataStore.closeOutput("ReqInDiaNaDrenation");
        PacketBuffer.addPacket((short) 6424, payload);
        pendingState = action;
        pendingForList = flag;
        TipDialog.showTip(TextLoader.getText(55, "", null));
    }

    public static void setDataIndex(final int value) {
        dataIndex = value;
    }

    /**
     * colorTable is filled before the first draw reads colorTable[colorIndex]. Mode 1 clears
     * TipDialog's active flag, and any other mode sets it.
     */
    public static void open(int target, int mode) {
        colorTable = new int[]{BattleScreen.paletteColors[0]};
        pendingAction = defaultAction;
        targetId3 = target;
        openMode = mode;
        open();
        TipDialog.setActiveFlag(mode != 1);
    }

    // ==================== 绘制模式条目 ====================
    static void drawModeItem(int index, int x, int y, int width, int height) {
        // Text alignment uses the size of image 3160 even though rows draw other images.
        int iconHeight = scriptAPI.api.ScriptResourceApi.getImageHeight(3160, 0);
        int iconWidth = scriptAPI.api.ScriptResourceApi.getImageWidth(3160, 0);
        // Row 0 has two lines, with its status below; row 1 has one centred line.
        if (index == 0) {
            scriptAPI.api.ScriptResourceApi.drawImage(3159, x + 5, (height - iconHeight) / 2 + y, 0);
            TipDialog.drawTextAt(new StringBuilder().append(index + 1).append(". ")
                    .append(index == 0 ? valneRen.data.TextLoader.getText(69, "di_\u65e0\u635f\u95ef\u5173", (String[][]) null)
                    : valneRen.data.TextLoader.getText(70, "di_\u62a2\u57ce\u593a\u5b9d", (String[][]) null)).toString(),
                    x + iconWidth + 5 + 5,
                    index == 0 ? (height - scriptAPI.api.ScriptGraphics.getLineHeight() * 2) / 2 + y
                            : (height - scriptAPI.api.ScriptGraphics.getLineHeight()) / 2 + y, 0, 8321219);
        } else if (index == 1) {
            scriptAPI.api.ScriptResourceApi.drawImage(3171, x + 5, (height - iconHeight) / 2 + y, 0);
            TipDialog.drawTextAt(index + 1 + ". " + valneRen.data.TextLoader.getText(70, "di_\u62a2\u57ce\u593a\u5b9d", (String[][]) null),
                    x + iconWidth + 5 + 5,
                    index == 0 ? (height - scriptAPI.api.ScriptGraphics.getLineHeight() * 2) / 2 + y
                            : (height - scriptAPI.api.ScriptGraphics.getLineHeight()) / 2 + y, 0, 8321219);
        }
        // Status line: challengeFlag -1 shows the loading text; otherwise challengeStatus picks
        // the challenger name, the full text, the cooldown with time left, or the open text.
        if (index == 0) {
            // 第二行显示挑战状态
            if (challengeFlag == -1) {
                TipDialog.drawTextAt(valneRen.data.TextLoader.getText(53, "di_\u8054\u7f51\u6570\u636e\u8bf7\u6c42", (String[][]) null),
                        x + iconWidth + 5 + 5 + scriptAPI.api.ScriptGraphics.getTextWidth(index + 1 + ". "),
                        (height - scriptAPI.api.ScriptGraphics.getLineHeight() * 2) / 2 + y + scriptAPI.api.ScriptGraphics.getLineHeight(),
                        0, statusColors[colorIndex]);
            } else if (challengeStatus == statusChallenging) {
                TipDialog.drawTextAt(valneRen.data.TextLoader.getText(71, "di_\u6b63\u5728\u6311\u6218", (String[][]) null) + challengerName,
                        x + iconWidth + 5 + 5,
                        (height - scriptAPI.api.ScriptGraphics.getLineHeight() * 2) / 2 + y + scriptAPI.api.ScriptGraphics.getLineHeight(),
                        0, statusColors[colorIndex]);
            } else if (challengeStatus == statusFull) {
                TipDialog.drawTextAt(valneRen.data.TextLoader.getText(72, "di_\u6311\u6218\u5df2\u6ee1", (String[][]) null),
                        x + iconWidth + 5 + 5,
                        (height - scriptAPI.api.ScriptGraphics.getLineHeight() * 2) / 2 + y + scriptAPI.api.ScriptGraphics.getLineHeight(),
                        0, statusColors[colorIndex]);
            } else if (challengeStatus == statusCooldown) {
                TipDialog.drawTextAt(valneRen.data.TextLoader.getText(73, "di_\u51b7\u5374\u65f6\u95f4", (String[][]) null)
                        + TipDialog.formatDuration(cooldownMs / 1000L),
                        x + iconWidth + 5 + 5,
                        (height - scriptAPI.api.ScriptGraphics.getLineHeight() * 2) / 2 + y + scriptAPI.api.ScriptGraphics.getLineHeight(),
                        0, statusColors[colorIndex]);
            } else if (challengeStatus == statusOpen) {
                TipDialog.drawTextAt(valneRen.data.TextLoader.getText(74, "di_\u5173\u5361\u5f00\u542f", (String[][]) null),
                        x + iconWidth + 5 + 5,
                        (height - scriptAPI.api.ScriptGraphics.getLineHeight() * 2) / 2 + y + scriptAPI.api.ScriptGraphics.getLineHeight(),
                        0, statusColors[colorIndex]);
            }
        }
    }

    /**
     * Resource number 3 only shows tip 20. Otherwise BattleView is set to the target and opened,
     * and the input counters are reset afterwards.
     */
    public static void startChallenge(long targetId, int mode) {
        if (GameConfig.getResNum() == 3) {
            TipDialog.showTip(valneRen.data.TextLoader.getText(20, "di_\u63d0\u793a\u7248\u672c\u8fc7\u4f4e", (String[][]) null));
        } else {
            BattleView.setBattle(targetId, mode);
            BattleView.open(1);
            scriptAPI.api.ScriptSystem.resetCounters();
        }
    }

    /**
     * Stores the text as infoSource, so later presses are served from this cache; hides the
     * waiting tip, moves to the state saved by start and shows the popup.
     */
    public static void onInfoReceived(String text) {
        infoSource = scriptAPI.api.DataStore.readUTF(text);
        TipDialog.setTipVisible(false);
        if (pendingForList) {
            listState = pendingState;
        } else {
            otherState = pendingState;
        }
        showPopup(infoSource);
    }

    // ==================== 说明信息面板 ====================
    static void drawInfoPanel(short titleId, String title) {
        // A null title shows the notice by id. The text scrolls by field 5 of the panel rect while
        // its clip stays at the panel top; the panel key holds the same text as commonKey, which
        // showPopup sets up.
        if (title == null) {
            BattleScreen.showNoticeById(titleId);
        } else {
            BattleScreen.showNotice(title);
        }
        int x = TipDialog.panelX + 5;
        int y = TipDialog.panelY + 10 + scriptAPI.api.ScriptResourceApi.getImageHeight(2933, 0);
        // Height runs from below the title image to above the bottom button and 15 pixels of
        // margin.
        int height = TipDialog.panelY + TipDialog.panelHeight - 2 - bheight - 15 - y;
        short scrollY = valneRen.game.comUI.PanelManager.getPanelRect(infoPanelKey)[5];
        TipDialog.drawPanel(5, x, y, scriptAPI.api.ScriptUtil.getScreenWidth() - 10 - TipDialog.panelX * 2, height + 5);
        TipDialog.drawShadowText(infoContent, x + 5, y + 5 - scrollY, x + 5, y + 5,
                scriptAPI.api.ScriptUtil.getScreenWidth() - 10 - TipDialog.panelX * 2 - 15, height - 5, 8321219, 0);
        valneRen.game.comUI.PanelManager.showPanel(infoPanelKey,
                scriptAPI.api.ScriptUtil.getScreenWidth() + x - 10 - TipDialog.panelX * 2 - 8, y + 2, height - 4);
        TipDialog.drawCenteredFrame(infoBackButtonRect[0], infoBackButtonRect[1], 8, infoBackButtonRect[2], 2547, infoFocus == 0);
    }

    public static void setActive(boolean value) {
        active = value;
    }

    // ==================== 网络请求 ====================
    public static void requestRankList() {
        // Each request sender queues its id with a single zero byte.
        valneRen.net.PacketBuffer.addPacket((short) 6406, new byte[]{0});
    }

    public static void requestBattleList() {
        valneRen.net.PacketBuffer.addPacket((short) 6410, new byte[]{0});
    }

    public static void requestChallengeStatus() {
        valneRen.net.PacketBuffer.addPacket((short) 6412, new byte[]{0});
    }

    static byte getPendingMode() {
        return pendingMode;
    }

    public static void requestCityList() {
        valneRen.net.PacketBuffer.addPacket((short) 6414, new byte[]{0});
    }

    /**
     * Nulls the main city arrays but leaves cityVisited, cityCodes, cityTypes and cityFlags; the
     * null cityNames is what makes updateList request the list again.
     */
    public static void clearCityList() {
        cityIds = null;
        cityNames = null;
        cityData = (byte[][]) null;
        cityCooldowns = null;
        cityStates = null;
        cityTimes = null;
    }

    // 有到期的城池时清空列表以便重新请求
    public static boolean consumeExpired() {
        // Only the first flagged city is handled per call. cityVisited survives clearCityList, so
        // the flag can still be lowered after the arrays are dropped. Callers check cityNames
        // first, which guarantees cityVisited was allocated.
        boolean found = false;
        for (int idx = 0; idx < cityVisited.length; idx++) {
            if (cityVisited[idx]) {
                clearCityList();
                cityVisited[idx] = false;
                found = true;
                break;
            }
        }
        return found;
    }

    public static void requestNotice() {
        valneRen.net.PacketBuffer.addPacket((short) 6420, new byte[]{0});
    }

    // ==================== 计时更新 ====================
    public static void updateTimers() {
        // Elapsed time is measured between calls; the first call measures 0.
        long now = valneRen.SceneManager.currentTime();
        if (lastTickTime <= 0L) {
            lastTickTime = now;
        }
        long elapsed = now - lastTickTime;
        lastTickTime = now;
        if (cityTimes != null) {
            for (int idx = 0; idx < cityTimes.length; idx++) {
                cityTimes[idx] -= elapsed;
                // A city timer that reaches zero is clamped to 0 and flagged in cityVisited once, as
                // it runs out; updateList later picks up the flag through consumeExpired and reloads
                // the list, and a city's page asks its battle info.
                if (cityTimes[idx] <= 0L) {
                    // Example: a timer at 200 with 250 ms elapsed drops to -50, and -50 + 250 > 0
                    // raises the flag. On the next call, 0 - 250 + 250 is not above 0, so it is
                    // not raised again.
                    if (cityTimes[idx] + elapsed > 0L) {
                        cityVisited[idx] = true;
                    }
                    cityTimes[idx] = 0L;
                }
            }
        }
        // Cooldown and expiry stop at 0 and raise timerExpired; updateDialogSelection consumes it
        // through isVisible and refreshes.
        if (cooldownMs > 0L) {
            cooldownMs -= elapsed;
            if (cooldownMs <= 0L) {
                timerExpired = true;
                cooldownMs = 0L;
            }
        }
        if (expireMs > 0L) {
            expireMs -= elapsed;
            if (expireMs <= 0L) {
                timerExpired = true;
                expireMs = 0L;
            }
        }
        // The player's remaining time is counted down by the same elapsed time and clamped at 0.
        long remaining = valneRen.data.PlayerData.getRemainingTime();
        if (remaining > 0L) {
            long left = remaining - elapsed;
            valneRen.data.PlayerData.setRemainingTime(left <= 0L ? 0L : left);
        }
    }

    // ==================== 状态机 ====================
    public static int update() {
        // Input of the city browse flow, dispatched on listState: the city list's rows and
        // buttons, page moves in the page view, the detail menu, and the two text popups that
        // return to the list.
        int result = -1;
        int action;
        if (listState == stateList) {
            action = updateList();
            if (action == 0) {
                cardWidth = selectedIndex;
                // A city in state 1 with a non-negative timer has paged details: page 1 is
                // requested (6416) and parseCityInfo opens the page view. Any other city opens the
                // detail menu at once.
                if (cityTimes != null && cityTimes[selectedIndex] >= 0L && cityStates[selectedIndex] == 1) {
                    setDetailRequired(true);
                } else {
                    setDetailRequired(false);
                }
                if (detailRequired) {
                    currentPage = 1;
                    requestCityDetail(cityIds[selectedIndex], 1);
                    TipDialog.showTipAndActivate(valneRen.data.TextLoader.getText(53, "di_\u8054\u7f51\u6570\u636e\u8bf7\u6c42", (String[][]) null));
                    return result;
                }
                listState = stateDetail;
                initButtons();
                return result;
            }
            if (action == 1) {
                // The info text is fetched once (6424) and cached in infoSource; later presses
                // show the cache directly.
                if (infoSource.equals("")) {
                    start(stateInfo, true);
                } else {
                    listState = stateInfo;
                    showPopup(infoSource);
                }
            } else if (action == 2) {
                // reportText is cleared before request 6420 because parseBattleReports appends
                // every report line to it.
                reportText = "";
                requestNotice();
                TipDialog.showTipAndActivate(valneRen.data.TextLoader.getText(53, "di_\u8054\u7f51\u6570\u636e\u8bf7\u6c42", (String[][]) null));
            } else if (action == 3) {
                // Back returns to the main list through pendingAction2.
                returnMode = returnModeBack;
                resetPendingAction2();
            }
        } else if (listState == stateInfo) {
            action = updateCommonPanel();
            if (action == 0) {
                listState = stateList;
                return result;
            }
        } else if (listState == statePages) {
            action = updateState1();
            if (action == 0) {
                return result;
            }
            if (action == 1) {
                // Previous and next stay between page 1 and the city's last page; each clears the
                // rows and requests the new page.
                if (currentPage != 1) {
                    currentPage--;
                    valneRen.game.comUI.ListManager.clearItems(pageListKey);
                    requestCityDetail(cityIds[selectedIndex], currentPage);
                }
            } else if (action == 2) {
                // cityStats[selectedIndex][1] holds the last page number for the selected city;
                // Next stops there.
                if (currentPage != cityStats[selectedIndex][1]) {
                    currentPage++;
                    valneRen.game.comUI.ListManager.clearItems(pageListKey);
                    requestCityDetail(cityIds[selectedIndex], currentPage);
                }
            } else if (action == 3) {
                // Opens a numeric input labelled compage, prefilled with the current page;
                // updateState1 reads the label on later frames.
                scriptAPI.api.ScriptSystem.createLabel("compage",
                        valneRen.data.TextLoader.getText(115, "di_\u6807\u9898\u8f93\u5165\u9875\u7801", (String[][]) null),
                        "" + currentPage, 0, 1, 5, 1, false);
            } else if (action == 4) {
                initList(); // the list again, in its own rect
            }
        } else if (listState == stateDetail) {
            action = updateState2();
        } else if (listState == stateNotice) {
            action = updateCommonPanel();
            if (action == 0) {
                listState = stateList;
                return result;
            }
        } else {
            action = -1;
        }
        result = action;
        return result;
    }

    /**
     * Draws the view that update handles for the same listState.
     */
    public static void draw() {
        if (listState == stateList) {
            drawList();
        } else if (listState == stateInfo) {
            drawInfoPanel((short) 3207, null);
        } else if (listState == statePages) {
            drawRankList();
        } else if (listState == stateDetail) {
            drawSubState();
        } else if (listState == stateNotice) {
            drawInfoPanel((short) 3208, null);
        }
    }

    // ==================== 城池列表 ====================
    static void initList() {
        // Dropping cityNames forces updateList to request a fresh list.
        cityNames = null;
        if (cityNames == null) {
            requestedCount = 0;
        }
        // Back at the right, info at the left and the notice button (two widths) centred between
        // them, all one row above the panel bottom.
        backButtonRect = new int[]{TipDialog.panelX + TipDialog.panelWidth - buttonWidth - 5,
                TipDialog.panelY + TipDialog.panelHeight - 2 - bheight - 3, buttonWidth, bheight};
        infoButtonRect = new int[]{TipDialog.panelX + 5, TipDialog.panelY + TipDialog.panelHeight - 2 - bheight - 3, buttonWidth, bheight};
        // Example: panelX 10, panel width 220, button 50: back at 175, info ends at 65, notice at
        // (10 + 5 + 50 + 175 - 100) / 2 = 70 spanning 70 to 170, centred on 120.
        noticeButtonRect = new int[]{(TipDialog.panelX + 5 + buttonWidth + backButtonRect[0] - buttonWidth * 2) / 2,
                TipDialog.panelY + TipDialog.panelHeight - 2 - bheight - 3, buttonWidth * 2, bheight};
        valneRen.game.comUI.ListManager.removeList(cityListKey);
        // The list rectangle is 5 pixels shorter than listBottom, while layoutList builds the
        // scroll area with the full listBottom.
        listRect = new short[]{(short) (TipDialog.panelX + 5), (short) (TipDialog.closeButtonY + 5), (short) contentWidth, (short) (listBottom - 5)};
        listFocus = 0;
        // the page opens on its list, which update and draw run
        listState = stateList;
    }

    static void layoutList() {
        int idx = 0;
        short[] rect = {(short) (TipDialog.panelX + 5), (short) (TipDialog.closeButtonY + 5), (short) contentWidth, (short) listBottom};
        // City rows are three lines high: name, level range and state with timer.
        int itemHeight = lineHeight * 3;
        if (valneRen.game.comUI.ListManager.addList(cityListKey, rect) == 0) {
            for (; idx < cityCount; idx++) {
                valneRen.game.comUI.ListManager.appendItem(cityListKey, itemHeight);
            }
        }
    }

    static int updateList() {
        int selectResult = 0;
        // A city whose timer ran out drops the list and requests it again. cityNames is tested
        // first because cityVisited exists only after a list has arrived.
        if (cityNames != null && consumeExpired()) {
            setBattleState(0);
            setPendingMode((byte) 0);
            requestCityList();
            requestedCount = cityCount;
        }
        // With no names and nothing recorded in requestedCount, the list is requested; otherwise
        // the list is laid out from the loaded count.
        if (cityNames == null && requestedCount == 0) {
            setBattleState(0);
            setPendingMode((byte) 0);
            requestCityList();
            requestedCount = cityCount;
        } else {
            layoutList();
        }
        int dialogState = TipDialog.getPressDelayState();
        // selectedIndex follows the cursor every frame, so it is the chosen city when a row is
        // confirmed.
        selectedIndex = valneRen.game.comUI.ListManager.getCursor(cityListKey);
        int confirmed;
        // Buttons and keys are only handled while no button's press delay runs (0).
        if (dialogState == 0) {
            // Touches: back or state 262144 gives 3, info or state 131072 gives 1, notice gives 2;
            // each starts the press delay.
            if (scriptAPI.api.ScriptSystem.applyFlagsInverted(1, backButtonRect[0], backButtonRect[1], backButtonRect[2], backButtonRect[3])
                    || scriptAPI.api.ScriptSystem.hasState(262144)) {
                listFocus = 3;
                TipDialog.startPressDelay();
                scriptAPI.api.ScriptSystem.resetCounters();
                confirmed = 0;
            } else if (scriptAPI.api.ScriptSystem.applyFlagsInverted(1, infoButtonRect[0], infoButtonRect[1], infoButtonRect[2], infoButtonRect[3])
                    || scriptAPI.api.ScriptSystem.hasState(131072)) {
                listFocus = 1;
                TipDialog.startPressDelay();
                scriptAPI.api.ScriptSystem.resetCounters();
                confirmed = 0;
            } else if (scriptAPI.api.ScriptSystem.applyFlagsInverted(1, noticeButtonRect[0], noticeButtonRect[1], noticeButtonRect[2], noticeButtonRect[3])) {
                listFocus = 2;
                TipDialog.startPressDelay();
                scriptAPI.api.ScriptSystem.resetCounters();
                confirmed = 0;
            } else if (listFocus != 0) {
                if (scriptAPI.api.ScriptSystem.hasState(1)) {
                    if (listFocus == 1) {
                        listFocus = 0;
                    } else {
                        listFocus--;
                    }
                    scriptAPI.api.ScriptSystem.resetCounters();
                    confirmed = 0;
                } else if (scriptAPI.api.ScriptSystem.hasState(2)) {
                    if (listFocus != 3) {
                        listFocus++;
                    }
                    scriptAPI.api.ScriptSystem.resetCounters();
                    confirmed = 0;
                } else if (scriptAPI.api.ScriptSystem.hasState(65536)) {
                    confirmed = 1;
                    scriptAPI.api.ScriptSystem.resetCounters();
                } else {
                    confirmed = 0;
                }
            } else {
                confirmed = 0;
            }
        } else {
            confirmed = 0;
        }
        int listEvent = valneRen.game.comUI.ListManager.updateInput(cityListKey, 3);
        if (valneRen.game.comUI.ListManager.getItemCount(cityListKey) != 0) {
            if (listEvent == valneRen.game.comUI.ListManager.getItemCount(cityListKey)) {
                if (valneRen.game.comUI.ListManager.getItemCount(cityListKey) - 1
                        == valneRen.game.comUI.ListManager.getItemCount(cityListKey) - 1) {
                    listFocus = 1;
                }
            } else if (listEvent <= -100) {
                listFocus = 0;
            } else if (listEvent >= 10000) {
                listFocus = 0;
                confirmed = 1;
            }
        }
        // While the list is loading, the tip dialog is painted from here.
        if (cityNames == null) {
            TipDialog.paint();
        }
        // A press delay ended (2) counts as a confirm, using whatever control currently has focus.
        if (confirmed != 0 || dialogState == 2) {
            if (listFocus == 0) {
                return selectResult;
            }
            if (listFocus == 1) {
                return 1;
            }
            if (listFocus == 2) {
                return 2;
            }
            if (listFocus == 3) {
                return 3;
            }
        }
        return -1;
    }

    static void drawList() {
        boolean loading;
        if (cityNames == null) {
            loading = true;
        } else {
            loading = false;
        }
        BattleScreen.showNoticeById((short) 3195);
        short x = listRect[0];
        short y = listRect[1];
        short width = listRect[2];
        short height = listRect[3];
        // Rows are drawn through drawEntry only when the list has items and the names are loaded.
        if (valneRen.game.comUI.ListManager.getItemCount(cityListKey) > 0 && !loading) {
            int innerWidth = scriptAPI.api.ScriptUtil.getScreenWidth() - TipDialog.panelX * 2 - 20;
            BattleScreen.drawTipBar();
            valneRen.game.comUI.ListManager.drawList(cityListKey, x + width, y, height);
            int itemHeight = valneRen.game.comUI.ListManager.getStats(cityListKey)[5]
                    / valneRen.game.comUI.ListManager.getItemCount(cityListKey) - 3;
            short scrollY = valneRen.game.comUI.ListManager.getStats(cityListKey)[4];
            int[] clip = scriptAPI.api.ScriptGraphics.getClip();
            scriptAPI.api.ScriptGraphics.setClip(x, y - 3, width, height);
            for (int idx = 0; idx < valneRen.game.comUI.ListManager.getItemCount(cityListKey); idx++) {
                int itemY = valneRen.game.comUI.ListManager.itemOffset(cityListKey, idx);
                // 只绘制可见条目
                if (itemY + itemHeight - scrollY > 0 && itemY - scrollY <= height) {
                    boolean selected = valneRen.game.comUI.ListManager.getCursor(cityListKey) == idx && listFocus == 0;
                    TipDialog.drawPanel(5, x, y + itemY - scrollY, width, itemHeight);
                    drawEntry(idx, x - 2, y + itemY - scrollY, width, itemHeight);
                    if (selected) {
                        TipDialog.drawPanel(3, x - 2, itemY + y - 3 - scrollY, width + 4, itemHeight + 6);
                    }
                }
            }
            scriptAPI.api.ScriptGraphics.setClip(clip[0], clip[1], clip[2], clip[3]);
        } else {
            TipDialog.drawPanel(5, x, y, width, height);
            TipDialog.drawTextOutlined(loading ? valneRen.data.TextLoader.getText(53, "di_\u8054\u7f51\u6570\u636e\u8bf7\u6c42", (String[][]) null)
                    : valneRen.data.TextLoader.getText(5, "di_\u5217\u8868\u4e3a\u7a7a", (String[][]) null), x + 5, y + 10,
                    8321219, 0, 0);
        }
        TipDialog.drawCenteredFrame(backButtonRect[0], backButtonRect[1], 8, backButtonRect[2], 2547, listFocus == 3);
        TipDialog.drawCenteredFrame(infoButtonRect[0], infoButtonRect[1], 8, infoButtonRect[2], 2659, listFocus == 1);
        TipDialog.drawCenteredFrame(noticeButtonRect[0], noticeButtonRect[1], 8, noticeButtonRect[2], 3208, listFocus == 2);
    }

    // ==================== 分页视图 ====================
    static void initPageView() {
        // Gap left between four buttons. Example: panel width 240 and buttons of 50 give (240 - 20
        // - 200) / 3 = 6.
        int gap = (TipDialog.panelWidth - 20 - buttonWidth * 4) / 3;
        // Bottom row: back at the right, previous at the left, then next and the page indicator
        // spaced by the gap; pageTitleRect sits one row above.
        returnBtnRect = new int[]{TipDialog.panelX + TipDialog.panelWidth - buttonWidth - 5, TipDialog.panelY + TipDialog.panelHeight - 2 - bheight, buttonWidth, bheight};
        attackBtnInfo = new int[]{TipDialog.panelX + 5, TipDialog.panelY + TipDialog.panelHeight - 2 - bheight, buttonWidth, bheight};
        eventIds = new int[]{TipDialog.panelX + 5 + buttonWidth + gap, TipDialog.panelY + TipDialog.panelHeight - 2 - bheight, buttonWidth, bheight};
        pageBtnRect = new int[]{gap * 2 + (TipDialog.panelX + 5 + buttonWidth * 2), TipDialog.panelY + TipDialog.panelHeight - 2 - bheight, buttonWidth, bheight};
        pageTitleRect = new int[]{TipDialog.panelX + 5, TipDialog.panelY + TipDialog.panelHeight - 2 - bheight - bheight - 5, buttonWidth * 2, bheight};
        blockHeight = lineHeight * 3;
        valneRen.game.comUI.ListManager.removeList(pageListKey);
        int itemHeight = lineHeight * 3;
        // Page rows are three lines high but at least 60 pixels.
        if (itemHeight < 60) {
            itemHeight = 60;
        }
        // The page list starts under a three-line header plus one more line, and its height
        // shrinks by the same amount so it stays inside listBottom.
        listRect = new short[]{(short) (TipDialog.panelX + 5), (short) (TipDialog.closeButtonY + 5 + blockHeight + lineHeight),
                (short) contentWidth, (short) (listBottom - (blockHeight + 5 + lineHeight))};
        if (valneRen.game.comUI.ListManager.addList(pageListKey, listRect) == 0) {
            for (int idx = 0; idx < pageItemCount; idx++) {
                valneRen.game.comUI.ListManager.appendItem(pageListKey, itemHeight);
            }
        }
        // dataIndex restarts at 0 (the list), and any leftover compage label is removed so an old
        // number is not taken as a request.
        dataIndex = 0;
        scriptAPI.api.ScriptSystem.removeLabel("compage");
    }

	// Handles input on the ranking list page; returns the chosen button index or -1.
	static int updateState1() {
		int result = 0;
		// If the shown city's timer ran out, its battle info is requested (6418) and the browse
		// action is set aside in pendingAction2. consumeVisited needs indexOfCity to find the city
		// id.
		if (consumeVisited(indexOfCity(cityIds[cardWidth]))) {
			pendingAction2 = refreshAction;
			setDrawPending(false);
			requestBattleInfo(cityIds[cardWidth]);
			TipDialog.showTip(TextLoader.getText(53, "di_\u8054\u7f51\u6570\u636e\u8bf7\u6c42", (String[][]) null));
		}
		int status = TipDialog.getPressDelayState();
		ListManager.getCursor(keyListData);
		int confirmed;
		if (status == 0) {
			// Touches: back or state 262144 gives 4, previous or state 131072 gives 1, next gives
			// 2, the page indicator gives 3.
			if (ScriptSystem.applyFlagsInverted(1, returnBtnRect[0], returnBtnRect[1], returnBtnRect[2],
					returnBtnRect[3]) || ScriptSystem.hasState(262144)) {
				dataIndex = 4;
				TipDialog.startPressDelay();
				ScriptSystem.resetCounters();
				confirmed = 0;
			} else if (ScriptSystem.applyFlagsInverted(1, attackBtnInfo[0], attackBtnInfo[1], attackBtnInfo[2],
					attackBtnInfo[3]) || ScriptSystem.hasState(131072)) {
				dataIndex = 1;
				TipDialog.startPressDelay();
				ScriptSystem.resetCounters();
				confirmed = 0;
			} else if (ScriptSystem.applyFlagsInverted(1, eventIds[0], eventIds[1], eventIds[2], eventIds[3])) {
				dataIndex = 2;
				TipDialog.startPressDelay();
				ScriptSystem.resetCounters();
				confirmed = 0;
			} else if (ScriptSystem.applyFlagsInverted(1, pageBtnRect[0], pageBtnRect[1], pageBtnRect[2],
					pageBtnRect[3])) {
				dataIndex = 3;
				TipDialog.startPressDelay();
				ScriptSystem.resetCounters();
				confirmed = 0;
			} else if (dataIndex != 0) {
				if (ScriptSystem.hasState(1)) {
					dataIndex--;
					ScriptSystem.resetCounters();
					confirmed = 0;
				} else if (ScriptSystem.hasState(2)) {
					dataIndex++;
					ScriptSystem.resetCounters();
					confirmed = 0;
				} else if (ScriptSystem.hasState(65536)) {
					confirmed = 1;
					ScriptSystem.resetCounters();
				} else {
					confirmed = 0;
				}
			} else {
				confirmed = 0;
			}
		} else {
			confirmed = 0;
		}
		// keyListData holds the same text as pageListKey, so this is the page view's list.
		int curpage = ListManager.updateInput(keyListData, 3);
		if (ListManager.getItemCount(keyListData) != 0) {
			if (curpage == ListManager.getItemCount(keyListData)) {
				if (ListManager.getItemCount(keyListData) - 1 == ListManager.getItemCount(keyListData) - 1) {
					dataIndex = 1;
				}
			} else if (curpage <= -100) {
				dataIndex = 0;
			} else if (curpage >= 10000) {
				dataIndex = 0;
				confirmed = 1;
				ScriptSystem.resetCounters();
			}
		}
		// A typed page number is acted on only when it is numeric, differs from the current page
		// (cityStats[..][0]), lies in 1..max page (cityStats[..][1]), and no page request is
		// already in flight.
		String compage = ScriptSystem.getLabel("compage");
		// For example, with page 2 of 5 shown, typing 4 requests page 4, while 2, 0 or 7 are
		// ignored and the label stays.
		if ((!compage.equals("")) && (ScriptUtil.isNumeric(compage)) && (challengeEntryNames != null)
				&& (!compage.equals("" + (int) cityStats[cardWidth][0])) && (pageChanged == false)) {
			int requestPage = ScriptUtil.parseIntSafe(compage);
			if ((requestPage >= 1) && (requestPage <= cityStats[cardWidth][1])) {
				ListManager.clearItems(keyListData);
				requestCityDetail(cityIds[cardWidth], requestPage);
				pageChanged = true;
				ScriptSystem.removeLabel("compage");
			}
		}
		// While a typed page is loading, TipDialog is marked dirty.
		if (pageChanged) {
			TipDialog.setDirty(true);
		}
		// Previous and next are not reported in the frame a typed page request was sent.
		if (confirmed != 0 || status == 2) {
			if (dataIndex == 0) {
				return result;
			}
			if (dataIndex == 1) {
				if (!pageChanged) {
					return 1;
				}
			} else if (dataIndex == 2) {
				if (!pageChanged) {
					return 2;
				}
			} else {
				if (dataIndex == 3) {
					return 3;
				}
				if (dataIndex == 4) {
					return 4;
				}
			}
		}
		return -1;
	}

	static void drawRankList() {
		BattleScreen.showNoticeById((short) 2784);

		short x = listRect[0];
		short y = listRect[1];
		short w = listRect[2];
		short h = listRect[3];

		// The header icon cycles through five mapped resource ids by city index.
		int iconIndex = cardWidth % 5;
		short[] iconRes = { 68, 67, 63, 56, 60 };
		short iconId = ResIdMapping.getMappingId(iconRes[iconIndex]);
		int iconHeight = ScriptResourceApi.getImageHeight(iconId, 0);
		int iconWidth = ScriptResourceApi.getImageWidth(iconId, 0);

		byte styleSmall = 5;
		TipDialog.drawPanel(styleSmall, x, TipDialog.panelY + 5, w, blockHeight);
		int headerTextY = TipDialog.panelY + 5;
		ScriptResourceApi.drawImage(iconId, x + 5, (blockHeight - iconHeight) / 2 + headerTextY, 0);

		// The header shows the city name, text 121 with the remaining timer, and text 130 with the
		// cooldown value.
		emptyName = cityNames[cardWidth] + "\n"
				+ TextLoader.getText(121, "di_\u5f00\u59cb\u65f6\u95f4", (String[][]) null)
				+ TipDialog.formatDuration(cityTimes[cardWidth] / 1000L) + "\n"
				+ TextLoader.getText(130, "di_\u57ce\u5899", (String[][]) null) + cityCooldowns[cardWidth];
		TipDialog.drawShadowText(emptyName, x + 5 + iconWidth + 5,
				TipDialog.panelY + 5 + (blockHeight - lineHeight * 3) / 2, iconWidth + (x + 5) + 5,
				TipDialog.panelY + 5 + (blockHeight - lineHeight * 3) / 2, w, blockHeight, 8321219, 0);

		int separatorHeight = ScriptResourceApi.getImageHeight(3488, 0);
		int separatorY = TipDialog.panelY + 5 + blockHeight;
		ScriptResourceApi.drawImage(3488, x,
				(y - (TipDialog.panelY + 5 + blockHeight) - separatorHeight) / 2 + separatorY, 0);

		// The page indicator shows current/last from cityStats, for example 2/5.
		TipDialog.drawCenteredText(pageBtnRect[0], pageBtnRect[1], 8, pageBtnRect[2],
				(int) cityStats[cardWidth][0] + "/" + (int) cityStats[cardWidth][1], dataIndex == 3);

		pageChanged = false;

		// Rows need both list items and the per-city tables built by parseCityInfo.
		if ((ListManager.getItemCount(keyListData) > 0) && (challengeEntryNames != null)) {
			int winWidth = ScriptUtil.getScreenWidth() - TipDialog.panelX * 2 - 20;
			TipDialog.resetClip();

			ListManager.drawList(keyListData, x + w, y, h);
			int itemHeight = ListManager.getStats(keyListData)[5] / ListManager.getItemCount(keyListData) - 3;
			short scrollY = ListManager.getStats(keyListData)[4];
			int[] oldClip = ScriptGraphics.getClip();

			ScriptGraphics.setClip(x, y - 3, w, h);
			for (int row = 0; row < ListManager.getItemCount(keyListData); row++) {
				int itemY = ListManager.itemOffset(keyListData, row);
				if ((itemY + itemHeight - scrollY > 0) && (itemY - scrollY <= h)) {
					boolean isSelected = (ListManager.getCursor(keyListData) == row) && (dataIndex == 0);
					indexOfCity(cityIds[cardWidth]);
					// Each row's icon comes from its entry level.
					iconId = TipDialog.getArrowIcon(entryLevels[cardWidth][row], 0);
					iconHeight = ScriptResourceApi.getImageHeight(iconId, 0);
					iconWidth = ScriptResourceApi.getImageWidth(iconId, 0);
					if ((challengeEntryNames != null) && (challengeEntryNames[cardWidth] != null)) {
						TipDialog.drawPanel(styleSmall, x, y + itemY - scrollY, w, itemHeight);
						ScriptResourceApi.drawImage(iconId, x + 5,
								(itemHeight - iconHeight) / 2 + y + itemY - scrollY, 0);
						if (challengeEntryNames == null) {
							continue;
						}
						// First line: number, name and count; second line: text 1981 with owner
						// and id.
						String info = row + 1 + ". " + challengeEntryNames[cardWidth][row] + entryCounts[cardWidth][row];
						TipDialog.drawTextAt(info, x + 5 + iconWidth + 5,
								(itemHeight - ScriptGraphics.getLineHeight() * 2) / 2 + y + itemY - scrollY, 0,
								8321219);
						TipDialog.drawTextAt(
								TextLoader.getText(1981, "di_\u6807\u9898\u5175\u529b", (String[][]) null) + ":"
										+ entryOwners[cardWidth][row] + entryIds[cardWidth][row],
								x + 5 + iconWidth + 5,
								(itemHeight - ScriptGraphics.getLineHeight() * 2) / 2 + y + lineHeight + itemY
										- scrollY,
								0, colorTable[colorIndex]);
					}
					if (isSelected) {
						TipDialog.drawPanel(3, x - 2, itemY + y - 3 - scrollY, w + 4, itemHeight + 6);
					}
				}
			}
			ScriptGraphics.setClip(oldClip[0], oldClip[1], oldClip[2], oldClip[3]);
		} else {
			TipDialog.drawPanel(styleSmall, x, y, w, h);
			String emptyInfo = TextLoader.getText(5, "di_\u5217\u8868\u4e3a\u7a7a", (String[][]) null);

			TipDialog.drawTextOutlined(emptyInfo, x + 5, y + 10, 8321219, 0, 0);
		}

		TipDialog.drawCenteredFrame(returnBtnRect[0], returnBtnRect[1], 8, returnBtnRect[2], 2547, dataIndex == 4);
		TipDialog.drawCenteredFrame(attackBtnInfo[0], attackBtnInfo[1], 8, attackBtnInfo[2], 2612,
				dataIndex == 1);
		TipDialog.drawCenteredFrame(eventIds[0], eventIds[1], 8, eventIds[2], 2617, dataIndex == 2);
	}

	/**
	 * Input of the waiting text (detail screen 0). Its only button is back, so every key keeps
	 * focus on it. The result is 0 when the confirm key is pressed or a press delay ends, -1
	 * otherwise.
	 */
	static int pollExitInput() {
		int result = 1;
		int value = 0;
		int status = TipDialog.getPressDelayState();
		if (status == 0) {
			if (ScriptSystem.applyFlagsInverted(1, rectBounds[0], rectBounds[1], rectBounds[2], rectBounds[3])
					|| ScriptSystem.hasState(262144)) {
				rewardState = 0;
				TipDialog.startPressDelay();
				ScriptSystem.resetCounters();
				result = 0;
			} else if (ScriptSystem.hasState(1)) {
				rewardState = 0;
				ScriptSystem.resetCounters();
				result = 0;
			} else if (ScriptSystem.hasState(2)) {
				rewardState = 0;
				ScriptSystem.resetCounters();
				result = 0;
			} else if (ScriptSystem.hasState(65536)) {
				ScriptSystem.resetCounters();
			} else {
				result = 0;
			}
		} else {
			result = 0;
		}
		if (((result == 0) && (status != 2)) || (rewardState != 0)) {
			return -1;
		}
		return value;
	}

	/**
	 * Draws the waiting text screen: cityRegionText in a box above two button rows, and the back
	 * button.
	 */
	static void drawHeader() {

		short panelPal = 3208;
		BattleScreen.showNoticeById((short) panelPal);

		byte panelStyle = 5;
		int panelX = TipDialog.panelX + 5;
		int panelY = TipDialog.panelY + 5;
		int panelWidth = TipDialog.panelWidth - 10;
		int panelHeight = TipDialog.bottomY - buttonHeight * 2 - 20;

		TipDialog.drawPanel(panelStyle, panelX, panelY, panelWidth, panelHeight);
		String regionText = cityRegionText;
		int textPadding = 5;
		TipDialog.drawShadowText(regionText, panelX + textPadding, panelY + textPadding, panelX + textPadding,
				panelY + textPadding, panelWidth - textPadding, panelHeight, 8321219, 0);

		TipDialog.drawCenteredFrame(rectBounds[0], rectBounds[1], 8, rectBounds[2], 2547, rewardState == 0);
	}

	/**
	 * Sets the detail menu's extra button from the city state (2 without it, 3 with it) and
	 * requests the city's battle info (6418); the tip text depends on battleState.
	 */
	static void refreshData() {
		if (cityStates[cardWidth] == 2) {
			setDrawPending(false);
		} else if (cityStates[cardWidth] == 3) {
			setDrawPending(true);
		}
		requestBattleInfo(cityIds[cardWidth]);
		TipDialog.showTip(battleState == 1
				? TextLoader.getText(102, "di_\u8054\u7f51\u5237\u65b0\u4e2d", (String[][]) null)
				: TextLoader.getText(53, "di_\u8054\u7f51\u6570\u636e\u8bf7\u6c42", (String[][]) null));
	}

	static int updateState2() {
		int result = -1;
		int choice;
		// Menu results depend on drawPending. With it: 0 check, 1 join, 2 text, 3 return. Without
		// it the first button is missing: 0 join, 1 text, 2 return.
		if (pendingSub == kind1) {
			choice = pollMenuChoice();
			if (drawPending) {
				if (choice == 0) {
					TipDialog.showTip(TextLoader.getText(122, "di_\u63d0\u793a\u62a2\u57ce\u593a\u5b9d",
							(String[][]) null));
					// setPendingMode(1) makes the next city list reply (loadCityList) open the
					// main list or the battle view for selectedCity.
					setPendingMode((byte) 1);
					requestCityList();
					return result;
				}
				if (choice == 1) {
					// Joining needs the player's level within the city's [min, max]; a range of 10
					// to 20 accepts 10 and 20 and refuses 21. ExpeditionPage then runs as kind8.
					if ((cityFlags[cardWidth][0] <= Role.getLevel())
							&& (cityFlags[cardWidth][1] >= Role.getLevel())) {
						pendingSub = kind8;
						ExpeditionPage.resumeCapture(null, 12, cityIds[cardWidth], cityNames[cardWidth]);
					} else {
						TipDialog.showTipDefault(TextLoader.getText(123, "di_\u63d0\u793a\u7b49\u7ea7\u4e0d\u7b26",
								(String[][]) null));
					}
				} else if (choice == 2) {
					// The text is fetched with request 6424 when emptyText is empty, otherwise
					// shown at once.
					if (emptyText.equals("")) {
						start(kind6, false);
					} else {
						pendingSub = kind6;
						showPopup(emptyText);
					}
				} else if (choice == 3) {
					pendingAction2 = defaultAction;
				}
			} else {
				if (choice == 0) {
					if ((cityFlags[cardWidth][0] <= Role.getLevel())
							&& (cityFlags[cardWidth][1] >= Role.getLevel())) {
						pendingSub = kind8;
						ExpeditionPage.resumeCapture(null, 12, cityIds[cardWidth], cityNames[cardWidth]);
						return result;
					}
					TipDialog.showTipDefault(TextLoader.getText(123, "di_\u63d0\u793a\u7b49\u7ea7\u4e0d\u7b26",
							(String[][]) null));
					return result;
				}
				if (choice == 1) {
					if (emptyText.equals("")) {
						start(kind6, false);
					} else {
						pendingSub = kind6;
						showPopup(emptyText);
					}
				} else if (choice == 2) {
					pendingAction2 = defaultAction;
				}
			}
		} else {
			// The text popup returns to the menu when closed.
			if (pendingSub == kind6) {
				if (updateCommonPanel() == 0) {
					pendingSub = kind1;
				}
				return result;
			}
			if (pendingSub == kind8) {
				choice = ExpeditionPage.runStateMachine();
				// The expedition ending (0 or -100) is reported to update as 0.
				if ((choice == 0) || (choice == -100)) {
					return 0;
				}
			} else if (pendingSub == kind10) {
				// Tip screen: 0 and -1 both return to the menu.
				choice = TipDialog.processTip();
				if (choice == 0) {
					pendingSub = kind1;
					return result;
				}
				if (choice == -1) {
					pendingSub = kind1;
				}
			} else {
				choice = -1;
			}
		}
		result = choice;
		return result;
	}

	/**
	 * Draws the screen that updateState2 handles for the same pendingSub.
	 */
	static void drawSubState() {
		if (pendingSub == kind1) {
			drawItemInfo();
		} else if (pendingSub == kind6) {
			drawInfoPanel((short) 3207, null);
		} else if (pendingSub == kind8) {
			ExpeditionPage.finishPending();
		} else if (pendingSub == kind10) {
			TipDialog.showTipAndActivate("");
		}
	}

	static void initButtons() {
		// The tab bar gets two items from buttonRects in a fixed rect below the header.
		pendingSub = kind1; // the page opens on its buttons
		int btnHeight = ScriptResourceApi.getImageHeight(1876, 0);
		String[] btnIds = { "check", "joinBattle", "drenation", "return" };
		int h1 = screenHeight;
		if (screenWidth - 20 < 240) {
		}
		contentRect = new short[] { (short) (TipDialog.panelX + 5), (short) (TipDialog.panelY + btnHeight + 5),
				(short) (TipDialog.panelWidth - 15),
				(short) (TipDialog.bottomY - btnHeight - 10) };

		String[] itemLabels = { "", "" };
		TabBar.removeTab(startInfoKey);
		short[] panelRect = { (short) TipDialog.panelX, (short) (TipDialog.panelY + 60), (short) TipDialog.panelWidth,
				(short) (TipDialog.bottomY - 80 + buttonHeight) };
		TabBar.addTab(startInfoKey, panelRect);

		for (int row = 0; row < itemLabels.length; row++) {
			TabBar.addItem(startInfoKey, buttonRects[row], null);
		}
		CommandBuffer.clear();
		ItemGroups.removeGroup(startInfoKey, false);
		// The check button is added only when drawPending is true. Four buttons are spread with
		// the space left after four widths, three with the space left after three.
		if (drawPending) {
			CommandBuffer.addCommandWithText(btnIds[0], 8, 2545, 2545, "", buttonWidth);
		}
		CommandBuffer.addCommandWithText(btnIds[1], 8, 3776, 3776, "", buttonWidth);

		CommandBuffer.addCommandWithText(btnIds[2], 8, 2659, 2659, "", buttonWidth);
		CommandBuffer.addCommandWithText(btnIds[3], 8, 2547, 2547, "", buttonWidth);

		if (ItemGroups.addGroup(startInfoKey) == 0) {
			int left = TipDialog.panelX + 5;
			int btnY = TipDialog.panelY + TipDialog.bottomY - 5 - buttonHeight;
			// Example: panel width 220 and buttons of 50 give a spacing of (220 - 10 - 200) / 3 =
			// 3 for four buttons and (220 - 10 - 150) / 2 = 30 for three.
			int spacing = (TipDialog.panelWidth - 10 - buttonWidth * 4) / 3;

			if (drawPending) {
				ItemGroups.addPositionedItem(startInfoKey, btnIds[0], left, btnY);
				ItemGroups.addPositionedItem(startInfoKey, btnIds[1], buttonWidth + left + spacing, btnY);
				ItemGroups.addPositionedItem(startInfoKey, btnIds[2], (spacing + buttonWidth) * 2 + left, btnY);
				ItemGroups.addPositionedItem(startInfoKey, btnIds[3], left + TipDialog.panelWidth - 10 - buttonWidth,
						btnY);
			} else {
				int spacing2 = (TipDialog.panelWidth - 10 - buttonWidth * 3) / 2;
				ItemGroups.addPositionedItem(startInfoKey, btnIds[1], left, btnY);
				ItemGroups.addPositionedItem(startInfoKey, btnIds[2], spacing2 + buttonWidth + left, btnY);
				ItemGroups.addPositionedItem(startInfoKey, btnIds[3], left + TipDialog.panelWidth - 10 - buttonWidth,
						btnY);
			}
		}
		listIndex = 0;
	}

	static int pollMenuChoice() {
		// When the city's timer ran out, state 2 requests fresh battle info and turns on the extra
		// button, and state 3 returns to the main list.
		if (consumeVisited(indexOfCity(cityIds[cardWidth]))) {
			if (cityStates[cardWidth] == 2) {
				pendingAction2 = refreshAction;
				setDrawPending(true);
				requestBattleInfo(cityIds[cardWidth]);
				TipDialog.showTip(TextLoader.getText(53, "di_\u8054\u7f51\u6570\u636e\u8bf7\u6c42", (String[][]) null));
			} else if (cityStates[cardWidth] == 3) {
				pendingAction = initialPendingAction;
				open();
			}
		}
		// clickCount is the button selected before this frame's move, and it is what a confirm
		// reports.
		clickCount = ItemGroups.getSelectedIndex(startInfoKey);
		TabBar.handleInput(startInfoKey, 3);
		listIndex = TabBar.getSelectedIndex(startInfoKey);
		// A group result ending in 2 confirms the selected button and starts the press delay.
		if (ItemGroups.moveSelection(startInfoKey, 3).endsWith("2")) {
			if (drawPending) {
				if (clickCount == 0) {
					ScriptSystem.resetCounters();
					TipDialog.startPressDelay();
					return 0;
				} else if (clickCount == 1) {
					ScriptSystem.resetCounters();
					TipDialog.startPressDelay();
					return 1;
				} else if (clickCount == 2) {
					ScriptSystem.resetCounters();

					TipDialog.startPressDelay();
					return 2;
				} else if (clickCount == 3) {
					ScriptSystem.resetCounters();

					TipDialog.startPressDelay();
					return 3;
				}
			} else if (clickCount == 0) {
				ScriptSystem.resetCounters();

				TipDialog.startPressDelay();
				return 0;
			} else if (clickCount == 1) {
				ScriptSystem.resetCounters();

				TipDialog.startPressDelay();
				return 1;
			} else if (clickCount == 2) {
				ScriptSystem.resetCounters();
				TipDialog.startPressDelay();
				return 2;
			}
		}

		else if (drawPending) {
			if (ScriptSystem.hasState(262144)) {
				ScriptSystem.resetCounters();

				TipDialog.startPressDelay();
				return 3;
			}
		} else if (ScriptSystem.hasState(262144)) {
			ScriptSystem.resetCounters();

			TipDialog.startPressDelay();
			return 2;
		}
		return -1;
	}

    static void drawItemInfo() {
        BattleScreen.showNoticeById((short) 3215);

        int startY = TipDialog.getFrameWidth(8);
        TabBar.removeTab(startInfoKey);
        ItemGroups.drawGroup(startInfoKey, true, false);
        int tempWidth = ScriptUtil.getScreenWidth() - TipDialog.panelX * 2 - 10;
        // 文字
        int drawX = TipDialog.panelX + 5;
        int topY = TipDialog.panelY + 60 + ScriptGraphics.getLineHeight() * 2;
        // closeButtonY cancels out, so compWidth is always 55, the header panel height used to
        // centre the icon and the two text lines.
        int compWidth = TipDialog.closeButtonY + 60 - TipDialog.closeButtonY - 5;
        int _top = TipDialog.panelY + 25;
        int _height = TipDialog.panelY + TipDialog.panelHeight - 2 - startY - startY - TipDialog.closeButtonY - 60 - 25;
        TipDialog.drawPanel(5, drawX, topY + 5 + 3, tempWidth, _height);
        TipDialog.drawPanel(5, drawX, TipDialog.panelY + 20 + 5, tempWidth, TipDialog.closeButtonY + 60 - TipDialog.closeButtonY - 5);

        int index = cardWidth % 5;
        short imageId = ResIdMapping.getMappingId((new short[]{-1, -1, -1, -1, -1})[index]); // no pictures (the array was empty)
        int imageHeight = ScriptResourceApi.getImageHeight(imageId, 0);
        int imageWidth = ScriptResourceApi.getImageWidth(imageId, 0);
        ScriptResourceApi.drawImage(imageId, drawX + 5, (compWidth - imageHeight) / 2 + _top, 0);
        // The second header line pairs the timer with text 1405 when drawPending is true and with
        // text 124 otherwise.
        if (drawPending) {
            TipDialog.drawTextAt(cityNames[cardWidth], drawX + imageWidth + 10, (compWidth - lineHeight * 2) / 2 + _top, 0, 0x7EF8C3);
            TipDialog.drawTextAt(valneRen.data.TextLoader.getText(1405, "", (String[][]) null) + TipDialog.formatDuration(cityTimes[cardWidth] / 1000L),
                    drawX + imageWidth + 10, (compWidth - lineHeight * 2) / 2 + _top + ScriptGraphics.getLineHeight(), 0, colorTable[colorIndex]);
        } else {
            TipDialog.drawTextAt(cityNames[cardWidth], drawX + imageWidth + 10, (compWidth - lineHeight * 2) / 2 + _top, 0, 0x7EF8C3);
            TipDialog.drawTextAt(valneRen.data.TextLoader.getText(124, "", (String[][]) null) + TipDialog.formatDuration(cityTimes[cardWidth] / 1000L),
                    drawX + imageWidth + 10, (compWidth - lineHeight * 2) / 2 + _top + ScriptGraphics.getLineHeight(), 0, colorTable[colorIndex]);
        }
        TipDialog.resetClip();

        // minLevel 0 shows minDamage, endTime and hitCount under labels chosen by drawPending; 1
        // shows the primary and secondary texts, each replaced by text 131 when empty.
        if (minLevel == 0) {
            String text = drawPending ? "\n" + valneRen.data.TextLoader.getText(125, "", (String[][]) null) + minDamage + "\n" + valneRen.data.TextLoader.getText(126, "", (String[][]) null) + endTime + "\n" + valneRen.data.TextLoader.getText(127, "", (String[][]) null) + hitCount : "\n" + valneRen.data.TextLoader.getText(128, "", (String[][]) null) + minDamage + "\n" + valneRen.data.TextLoader.getText(129, "", (String[][]) null) + endTime + "\n" + valneRen.data.TextLoader.getText(130, "", (String[][]) null) + hitCount;
            int textX = drawX + 5;
            drawX += 5;
            _height -= 10;
            TipDialog.drawShadowText(text, textX, topY + 10, drawX, topY, tempWidth, _height, colorTable[colorIndex], 0x0);
        } else if (minLevel == 1) {
            if (primaryText == null || primaryText.equals("")) {
                primaryText = valneRen.data.TextLoader.getText(131, "", (String[][]) null);
            }
            if (secondaryText == null || secondaryText.equals("")) {
                secondaryText = valneRen.data.TextLoader.getText(131, "", (String[][]) null);
            }
            String text = valneRen.data.TextLoader.getText(2093, "", (String[][]) null) + ": " + primaryText + "\n" + valneRen.data.TextLoader.getText(132, "", (String[][]) null) + ":" + secondaryText;
            int textX = drawX + 5;
            drawX += 5;
            _height -= 10;
            TipDialog.drawShadowText(text, textX, topY + 10, drawX, topY, tempWidth, _height, colorTable[colorIndex], 0x0);
        }
    }

    static void initProcessPanel() {
        contentWidth = TipDialog.panelWidth - 10;
        // lastScroll holds the text area height: bottomY minus two button rows and 20.
        lastScroll = TipDialog.bottomY - 20 - buttonHeight * 2;
        String[] optionLabels = {"", "", "", "", ""};

        ItemGroups.removeGroup("process", true);
        // Five commands: a wide one placed a row above the others at the left, then four in a row;
        // the fifth (index 4) is the back button that updateProcessPanel acts on.
        CommandBuffer.addCommandWithText(optionLabels[0], 8, 3136, 3136, "", wideButtonWidth);
        CommandBuffer.addCommandWithText(optionLabels[1], 8, 2612, 2612, "", buttonWidth);
        CommandBuffer.addCommandWithText(optionLabels[2], 8, -1, -1, "", buttonWidth);
        CommandBuffer.addCommandWithText(optionLabels[3], 8, 2617, 2617, "", buttonWidth);
        CommandBuffer.addCommandWithText(optionLabels[4], 8, 2547, 2547, "", buttonWidth);

        // buttons are laid out only once
        if (ItemGroups.getItemCount("process") == 0) {
            // Gap between the four bottom buttons, for example (220 - 200 - 10) / 3 = 3 for a
            // 220-pixel panel and buttons of 50.
            int btnGap = (TipDialog.panelWidth - buttonWidth * 4 - 10) / 3;
            int btnY = TipDialog.panelHeight + TipDialog.panelY - 5 - buttonHeight;
            ItemGroups.addPositionedItem("process", optionLabels[0], TipDialog.panelX + 5, TipDialog.panelY + TipDialog.panelHeight - 10 - buttonHeight * 2);
            ItemGroups.addPositionedItem("process", optionLabels[1], TipDialog.panelX + 5, btnY);
            ItemGroups.addPositionedItem("process", optionLabels[2], TipDialog.panelX + 5 + buttonWidth + btnGap, btnY);
            ItemGroups.addPositionedItem("process", optionLabels[3], (btnGap + buttonWidth) * 2 + (TipDialog.panelX + 5), btnY);
            ItemGroups.addPositionedItem("process", optionLabels[4], TipDialog.panelX + TipDialog.panelWidth - 5 - buttonWidth, btnY);
        }
        // Focus starts on the buttons.
        processStep = 1;

        //--------------进度列表初始化--------------
        PanelManager.removePanel(processKey);

        short[] param = {(short) (TipDialog.panelX + 5), (short) (TipDialog.closeButtonY + 10), (short) contentWidth, (short) (lastScroll - 10)};

        //设置列表显示范围
        PanelManager.addPanel(processKey, param);

        // The scroll range comes from the text height at contentWidth - 20.
        int height = TipDialog.getTextHeight(ganKey, contentWidth - 20);
        PanelManager.setRange(processKey, contentWidth - 10, height);
    }

    static int updateProcessPanel() {
        // The text scrolls with mode 3 while it has focus (processStep 0); a result of 2 or a text
        // scrolled to its end hands focus back to the buttons.
        int scrollResult = PanelManager.handlePanelInput(processKey, processStep == 0 ? 3 : 2);
        if (scrollResult == 2) {
            ScriptSystem.resetCounters();
        }
        if (scrollResult == 2 || PanelManager.getPanelRect(processKey)[3] >= PanelManager.getPanelRect(processKey)[7] && processStep == 0) {
            processStep = 1;
        }
        // State 131072 selects the first button, state 262144 the last; both move focus to the
        // buttons.
        if (ScriptSystem.hasState(131072)) {
            processStep = 1;
            TipDialog.startPressDelay();
            ItemGroups.setSelectedIndex("process", 0);
            ScriptSystem.resetCounters();
        } else if (ScriptSystem.hasState(262144)) {
            processStep = 1;
            TipDialog.startPressDelay();
            ItemGroups.setSelectedIndex("process", ItemGroups.getItemCount("process") - 1);
            ScriptSystem.resetCounters();
        }
        // moving up from the first button returns focus to the text
        if (processStep == 1 && ItemGroups.getSelectedIndex("process") == 0 && (ScriptSystem.hasState(1) || ScriptSystem.hasFlag(1))) {
            processStep = 0;
            ScriptSystem.resetCounters();
        }
        String event = ItemGroups.moveSelection("process", processStep == 1 ? 3 : 2);
        if (event.endsWith("2")) {
            // Only the back button (index 4) leaves. It removes the group and the scroll panel, so
            // the next initProcessPanel builds them fresh, and reports 4.
            byte focus = ItemGroups.getSelectedIndex("process");
            if (focus == 4) {
                ItemGroups.removeGroup("process", true);
                PanelManager.removePanel(processKey);
                return 4;
            }
        } else if (event.endsWith("1")) {
            processStep = 1;
        }
        return -1;
    }

    static void drawProcessPanel() {
        BattleScreen.showNoticeById((short) 2857);
        int x = TipDialog.panelX + 5;
        int y = TipDialog.closeButtonY + 5;
        TipDialog.drawPanel(5, x, y, contentWidth, lastScroll);
        PanelManager.showPanel(processKey, contentWidth + x - 5, y + 3, lastScroll - 6);
        // A null ganKey shows text 133, an empty one text 1663, and any other value the wrapped
        // text scrolled by the panel's field 5.
        if (ganKey == null) {
            String message = valneRen.data.TextLoader.getText(133, "", (String[][]) null);
            x += 5;
            y += 5;
            TipDialog.drawTextOutlined(message, x, y, 8321219, 0, 0);
        } else if (ganKey.equals("")) {
            String message = valneRen.data.TextLoader.getText(1663, "", (String[][]) null);
            x += 5;
            y += 5;
            TipDialog.drawTextOutlined(message, x, y, 8321219, 0, 0);
        } else {
            short scrollY = PanelManager.getPanelRect(processKey)[5];
            ScriptGraphics.setColor(8321219);
            ScriptGraphics.getWrappedTextHeight(ganKey, x + 5, y - scrollY + 5, x + 5, y + 5, contentWidth - 20, lastScroll - 10);
        }
        ItemGroups.drawGroup("process", processStep == 1, true);
    }

    /**
     * Input of the shared text popup. It returns 0 when the confirm key is pressed or when the
     * press delay started by a back touch ends, -1 otherwise. The text scrolls under
     * commonPanelKey, whose text equals the key showPopup creates.
     */
    static int updateCommonPanel() {
        int handled = 1;
        int result = 0;
        int dialogResult = TipDialog.getPressDelayState();
        if (dialogResult == 0) {
            if (ScriptSystem.applyFlagsInverted(1, infoBackButtonRect[0], infoBackButtonRect[1], infoBackButtonRect[2], infoBackButtonRect[3]) || ScriptSystem.hasState(262144)) {
                infoFocus = 0;
                TipDialog.startPressDelay();
                ScriptSystem.resetCounters();
            }
            if (ScriptSystem.hasState(65536)) {
                ScriptSystem.resetCounters();
            } else {
                handled = 0;
            }
            PanelManager.handlePanelInput(commonPanelKey, 3);
        } else {
            handled = 0;
        }
        // infoFocus is 0 after showPopup and after a back touch, so the result depends on the
        // confirm key and the delay state.
        return handled == 0 && dialogResult != 2 || infoFocus != 0 ? -1 : result;
    }

    /**
     * Status refresh request; updatePage, processState, updateDialogSelection, handleMainInput and
     * open send it.
     */
    public static void sendRequest6400() {
        short cmd = 6400;
        byte[] buffer = new byte[1];
        buffer[0] = (byte) 0;
        PacketBuffer.addPacket(cmd, buffer);
    }

    /**
     * Test-and-clear of dirty: true only on the first call after it was set.
     */
    public static boolean consumePendingFlag() {
        boolean __dirty = false;
        if (dirty) {
            dirty = false;
            __dirty = true;
        }
        return __dirty;
    }

    /**
     * marchCompleteTime clamped at 0, so its -1 default reads as 0.
     */
    static long getTimerMillis() {
        long movementEndTime = marchCompleteTime;
        return movementEndTime >= 0L ? movementEndTime : 0L;
    }

    public static void sendRequest6402() {
        short cmd = 6402;
        byte[] buffer = new byte[1];
        buffer[0] = (byte) 0;
        PacketBuffer.addPacket(cmd, buffer);
    }

    public static void sendRequest6404() {
        short cmd = 6404;
        byte[] buffer = new byte[1];
        buffer[0] = (byte) 0;
        PacketBuffer.addPacket(cmd, buffer);
    }

    public static void frameRoute() {
        // The panel is drawn over the snapshot of the scene it was opened from.
        if (groupKind == 0) {
            BattleScreen.flushBackBuffer();
        } else if (groupKind == 1) {
            BattleScreen.flushBackBuffer();
        }

        // an open dialog takes precedence over the current panel
        if (TipDialog.visible) {
            TipDialog.paint();
        } else if (pendingAction == ACTION_SELECT_ITEM) {
            drawList2();
        } else if (pendingAction == ACTION_OPEN) {
            update3();
        } else if (pendingAction == ACTION_BROWSE) {
            draw();
        } else if (pendingAction == ACTION_VIEW) {
            drawInfoPanel((short) 3503, null);
        }
    }

    static void setPendingMode(byte mode) {
        pendingMode = mode;
    }

    public static void setPageIndex(int index) {
        pageIndex = index;
    }

    /**
     * Draws one row of the main list, which has four rows from open. Row 0 shows the copy status
     * from CopyerPanel.boxMode, row 1 the challenge status from cityStatusCode and marchState, and
     * rows 2 and 3 one line each.
     */
    static void drawStatusRow(int row, int x, int y, int width, int height) {
        // Text offsets use the size of image 3160 for every row.
        int iconHeight = ScriptResourceApi.getImageHeight(3160, 0);
        int iconWidth = ScriptResourceApi.getImageWidth(3160, 0);
        int statusOffset;
        if (row == 0) {
            short heroIcon = TipDialog.getArrowIcon(heroId, 0);
            if (heroIcon <= 0) {
                heroIcon = 2126;
            }
            TipDialog.drawTextAt(row + 1 + ". " + valneRen.data.TextLoader.getText(75, "", (String[][]) null),
                    x + iconWidth + 5 + (heroShown && heroState == 0 ? 20 : 5),
                    (height - ScriptGraphics.getLineHeight() * 2) / 2 + y, 0, 8321219);
            int iconY = y + 3;
            // When the hero icon is shown at its larger offset, the status text starts without the
            // extra 5 pixels.
            if (heroShown && heroState == 0) {
                ScriptResourceApi.drawImage(heroIcon, x + 15, iconY + 3, 0);
                int belowIconY = ScriptResourceApi.getImageHeight(heroIcon, 0) + 4 + iconY;
                int iconX = x + 15;
                statusOffset = 0;
            } else {
                statusOffset = 5;
                iconY += 3;
                ScriptResourceApi.drawImage(heroIcon, x + 5, iconY, 0);
            }
        } else if (row == 1) {
            ScriptResourceApi.drawImage(3159, x + 5, (height - iconHeight) / 2 + y, 0);
            TipDialog.drawTextAt(new StringBuilder().append(row + 1).append(". ")
                    .append(valneRen.data.TextLoader.getText(69, "", (String[][]) null)).toString(),
                    x + iconWidth + 5 + 5,
                    (height - ScriptGraphics.getLineHeight() * 2) / 2 + y, 0, 8321219);
            statusOffset = 0;
        } else if (row == 2) {
            ScriptResourceApi.drawImage(3171, x + 5, (height - iconHeight) / 2 + y, 0);
            TipDialog.drawTextAt(row + 1 + ". " + valneRen.data.TextLoader.getText(70, "", (String[][]) null),
                    x + iconWidth + 5 + 5,
                    (height - ScriptGraphics.getLineHeight()) / 2 + y, 0, 8321219);
            statusOffset = 0;
        } else {
            if (row == 3) {
                ScriptResourceApi.drawImage(3160, x + 5, (height - iconHeight) / 2 + y, 0);
                TipDialog.drawTextAt(row + 1 + ". " + valneRen.data.TextLoader.getText(76, "", (String[][]) null),
                        x + iconWidth + 5 + 5,
                        (height - ScriptGraphics.getLineHeight()) / 2 + y, 0, 8321219);
            }
            statusOffset = 0;
        }

        // second line: current status of the row
        if (row == 1) {
            // Row 1 shows the loading text until a status reply sets cityStatusCode. After that,
            // marchState chooses: MODE_TIMER the challenger name, MODE_WAIT text 72, MODE_MARCH
            // text 73 with the cooldown left, MODE_IDLE text 74.
            if (cityStatusCode == -1) {
                TipDialog.drawTextAt(valneRen.data.TextLoader.getText(53, "", (String[][]) null),
                        x + iconWidth + 5 + 5 + ScriptGraphics.getTextWidth(row + 1 + ". "),
                        (height - ScriptGraphics.getLineHeight() * 2) / 2 + y + ScriptGraphics.getLineHeight(), 0, colorTable[colorIndex]);
            } else if (marchState == MODE_TIMER) {
                TipDialog.drawTextAt(valneRen.data.TextLoader.getText(71, "", (String[][]) null) + challengerName, x + iconWidth + 5 + 5,
                        (height - ScriptGraphics.getLineHeight() * 2) / 2 + y + ScriptGraphics.getLineHeight(), 0, colorTable[colorIndex]);
            } else if (marchState == MODE_WAIT) {
                TipDialog.drawTextAt(valneRen.data.TextLoader.getText(72, "", (String[][]) null), x + iconWidth + 5 + 5,
                        (height - ScriptGraphics.getLineHeight() * 2) / 2 + y + ScriptGraphics.getLineHeight(), 0, colorTable[colorIndex]);
            } else if (marchState == MODE_MARCH) {
                TipDialog.drawTextAt(valneRen.data.TextLoader.getText(73, "", (String[][]) null) + TipDialog.formatDuration(cooldownMs / 1000L),
                        x + iconWidth + 5 + 5, (height - ScriptGraphics.getLineHeight() * 2) / 2 + y + ScriptGraphics.getLineHeight(), 0, colorTable[colorIndex]);
            } else if (marchState == MODE_IDLE) {
                TipDialog.drawTextAt(valneRen.data.TextLoader.getText(74, "", (String[][]) null), x + iconWidth + 5 + 5,
                        (height - ScriptGraphics.getLineHeight() * 2) / 2 + y + ScriptGraphics.getLineHeight(), 0, colorTable[colorIndex]);
            }
        } else if (row == 0) {
            // Row 0 maps boxMode to texts: -1 and unlisted values the loading text, 0 text 77, 1
            // and 2 text 118, 3 text 100, 4 and 5 text 99, 6 to 8 text 78, 9 to 11 text 79 shifted
            // 20 pixels.
            if (CopyerPanel.boxMode == -1) {
                TipDialog.drawTextAt(valneRen.data.TextLoader.getText(53, "", (String[][]) null),
                        statusOffset + (x + iconWidth + 5) + ScriptGraphics.getTextWidth(row + 1 + ". "),
                        (height - ScriptGraphics.getLineHeight() * 2) / 2 + y + ScriptGraphics.getLineHeight(), 0, colorTable[colorIndex]);
            } else if (CopyerPanel.boxMode == 0) {
                TipDialog.drawTextAt(valneRen.data.TextLoader.getText(77, "", (String[][]) null), statusOffset + (x + iconWidth + 5),
                        (height - ScriptGraphics.getLineHeight() * 2) / 2 + y + ScriptGraphics.getLineHeight(), 0, colorTable[colorIndex]);
            } else if (CopyerPanel.boxMode == 1 || CopyerPanel.boxMode == 2) {
                TipDialog.drawTextAt("" + valneRen.data.TextLoader.getText(118, "", (String[][]) null) + "",
                        statusOffset + (x + iconWidth + 5), (height - ScriptGraphics.getLineHeight() * 2) / 2 + y + ScriptGraphics.getLineHeight(), 0, colorTable[colorIndex]);
            } else if (CopyerPanel.boxMode == 3) {
                TipDialog.drawTextAt("" + valneRen.data.TextLoader.getText(100, "", (String[][]) null) + "",
                        statusOffset + (x + iconWidth + 5), (height - ScriptGraphics.getLineHeight() * 2) / 2 + y + ScriptGraphics.getLineHeight(), 0, colorTable[colorIndex]);
            } else if (CopyerPanel.boxMode == 4 || CopyerPanel.boxMode == 5) {
                TipDialog.drawTextAt("" + valneRen.data.TextLoader.getText(99, "", (String[][]) null) + "",
                        statusOffset + (x + iconWidth + 5), (height - ScriptGraphics.getLineHeight() * 2) / 2 + y + ScriptGraphics.getLineHeight(), 0, colorTable[colorIndex]);
            } else if (CopyerPanel.boxMode == 6 || CopyerPanel.boxMode == 7 || CopyerPanel.boxMode == 8) {
                TipDialog.drawTextAt(valneRen.data.TextLoader.getText(78, "", (String[][]) null), statusOffset + (x + iconWidth + 5),
                        (height - ScriptGraphics.getLineHeight() * 2) / 2 + y + ScriptGraphics.getLineHeight(), 0, colorTable[colorIndex]);
            } else if (CopyerPanel.boxMode == 9 || CopyerPanel.boxMode == 10 || CopyerPanel.boxMode == 11) {
                TipDialog.drawTextAt(valneRen.data.TextLoader.getText(79, "", (String[][]) null), x + iconWidth + 5 + 20,
                        (height - ScriptGraphics.getLineHeight() * 2) / 2 + y + ScriptGraphics.getLineHeight(), 0, colorTable[colorIndex]);
            } else {
                TipDialog.drawTextAt(valneRen.data.TextLoader.getText(53, "", (String[][]) null),
                        x + iconWidth + 5 + 20 + ScriptGraphics.getTextWidth(row + 1 + ". "),
                        (height - ScriptGraphics.getLineHeight() * 2) / 2 + y + ScriptGraphics.getLineHeight(), 0, colorTable[colorIndex]);
            }
        }
    }

    /**
     * Writes the id as a long and the mode as a short, then queues request 6422; MailPanel.mailId
     * receives the same id for the course pages.
     */
    static void sendCourseRequest(long arg0, int arg1) {
        MailPanel.mailId = arg0;
        DataStore.openOutput("reqCheckCourseOfCombat");
        DataStore.writeLong("reqCheckCourseOfCombat", arg0);
        DataStore.writeShort("reqCheckCourseOfCombat", (short) arg1);
        byte[] data = DataStore.getOutputBytes("reqCheckCourseOfCombat");
        DataStore.closeOutput("reqCheckCourseOfCombat");
        PacketBuffer.addPacket((short) 6422, data);
    }

    /**
     * Prepares a message: close button at the bottom right, scroll at the top, the given text.
     */
    static void showMessage(String text) {
        closeButtonRect = new int[]{TipDialog.panelX + TipDialog.panelWidth - buttonWidth - 5, TipDialog.panelY + TipDialog.panelHeight - 2 - buttonHeight, buttonWidth, buttonHeight};
        messageScroll = 0;
        messageText = text;
    }

    static void setPanelEnabled(boolean enabled) {
        panelEnabled = enabled;
    }

    /**
     * Returns {hurdle, level} of the first courseTable entry equal to id, or null for -1 or no
     * match. Example: {{5, 7}, {9}} with id 9 gives {1, 0}; callers read element 1 as the
     * progress, so row 0 is current and no row is done.
     */
    public static int[] findCourse(long id) {
        if (id != -1L) {
            for (int i1 = 0; i1 < courseTable.length; i1++) {
                for (int i2 = 0; i2 < courseTable[i1].length; i2++) {
                    if (courseTable[i1][i2] == id) {
                        return new int[]{i1, i2};
                    }
                }
            }
            return null;
        }
        return null;
    }

    /**
     * Linear search of cityIds; -1 when there is no list or no match.
     */
    public static int indexOfCity(long id) {
        if (cityIds != null) {
            for (int i1 = 0; i1 < cityIds.length; i1++) {
                if (cityIds[i1] == id) {
                    return i1;
                }
            }
            return -1;
        }
        return -1;
    }
    
    public static void open() {
        // animFrame and both status sources are reset, so rows 0 and 1 show the loading text until
        // the copy and status replies arrive.
        setCityIndex2(0);
        BattleInfoPanel.cityStatusCode = -1;
        CopyerPanel.boxMode = -1;
        CopyerPanel.sendStartCopy();
        CopyerPanel.setPhase2((byte)1);
        sendRequest6400();
        final String[] buttons = { "", "" };
        BattleInfoPanel.contentWidth = TipDialog.panelWidth - 15;
        BattleInfoPanel.listBottom = TipDialog.bottomY - 15 - BattleInfoPanel.buttonHeight;
        ItemGroups.removeGroup(BattleInfoPanel.mainListKey, true);
        // Both command keys are empty; the left button (group index 0) opens the info popup and
        // the right one (index 1) leaves, as handleMainInput reads them.
        CommandBuffer.addCommandWithText(buttons[1], 8, 2659, 2659, "", BattleInfoPanel.buttonWidth);
        CommandBuffer.addCommandWithText(buttons[0], 8, 2547, 2547, "", BattleInfoPanel.buttonWidth);
        if (ItemGroups.addGroup(BattleInfoPanel.mainListKey) == 0) {
            ItemGroups.addPositionedItem(BattleInfoPanel.mainListKey, buttons[1], TipDialog.panelX + 5, TipDialog.panelY + TipDialog.panelHeight - 5 - BattleInfoPanel.buttonHeight);
            ItemGroups.addPositionedItem(BattleInfoPanel.mainListKey, buttons[0], TipDialog.panelX + TipDialog.panelWidth - 5 - BattleInfoPanel.buttonWidth, TipDialog.panelY + TipDialog.panelHeight - 5 - BattleInfoPanel.buttonHeight);
        }
        ListManager.removeList(BattleInfoPanel.mainListKey);
        // Rows are three lines high but at least 60 pixels.
        int baseHeight = BattleInfoPanel.lineHeight * 3;
        if (baseHeight < 60) {
            baseHeight = 60;
        }
        final short[] listRect = new short[4];
        listRect[0] = (short)(TipDialog.panelX + 5);
        listRect[1] = (short)(TipDialog.closeButtonY + 5);
        listRect[2] = (short)BattleInfoPanel.contentWidth;
        listRect[3] = (short)(BattleInfoPanel.listBottom - 5);
        if (ListManager.addList(BattleInfoPanel.mainListKey, listRect) == 0) {
            // Always four rows, one for each row drawStatusRow draws.
            for (int i = 0; i < 4; ++i) {
                ListManager.appendItem(BattleInfoPanel.mainListKey, baseHeight);
            }
        }
        BattleInfoPanel.focusArea = 0;
        // The cursor starts on the row stored in battleMode2.
        ListManager.setCursor(BattleInfoPanel.mainListKey, BattleInfoPanel.battleMode2);
    }
    
    public static void setCityIndex(final int index) {
        BattleInfoPanel.cityIndex = index;
    }
    
    static void drawUnitRow(final int i, final int x, final int y, final int width, final int height) {
        final short[] images = {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1}; // no pictures (the array was empty)
        final String[] armyNames = { valneRen.data.TextLoader.getText(88, "", (String[][])null), valneRen.data.TextLoader.getText(89, "", (String[][])null), valneRen.data.TextLoader.getText(90, "", (String[][])null), valneRen.data.TextLoader.getText(91, "", (String[][])null), valneRen.data.TextLoader.getText(92, "", (String[][])null), valneRen.data.TextLoader.getText(93, "", (String[][])null), valneRen.data.TextLoader.getText(94, "", (String[][])null), valneRen.data.TextLoader.getText(95, "", (String[][])null), valneRen.data.TextLoader.getText(96, "", (String[][])null), valneRen.data.TextLoader.getText(97, "", (String[][])null) };
        final int[] armyNumbers = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10 };
        int index = 0;
        // Finds the k for which the row number followed by text 98 filled with k + 1 equals the
        // group's first menu label; with no match k stays 0.
        for (int k = 0; k < armyNames.length; ++k) {
            if (BattleInfoPanel.menuLabels[i][0].equals(i + 1 + valneRen.data.TextLoader.getText(98, "", new String[][] { { "", String.valueOf(armyNumbers[k]) } }))) {
                index = k;
            }
        }
        String status = valneRen.data.TextLoader.getText(99, "", (String[][])null);
        // The status is text 99 unless any title in the group equals text 100.
        for (int m = 0; m < BattleInfoPanel.armyTitles[i].length; ++m) {
            if (BattleInfoPanel.armyTitles[i][m].equals(valneRen.data.TextLoader.getText(100, "", (String[][])null))) {
                status = valneRen.data.TextLoader.getText(100, "", (String[][])null);
            }
        }
        final int imgH = scriptAPI.api.ScriptResourceApi.getImageHeight(images[index], 0);
        final int imgW = scriptAPI.api.ScriptResourceApi.getImageWidth(images[index], 0);
        final int iconX = x + 5;
        final int iconY = (height - imgH) / 2 + y;
        scriptAPI.api.ScriptResourceApi.drawImage(images[index], iconX, iconY, 0);
        final int textX = x + 7 + imgW + 5;
        final int textY = (height - BattleInfoPanel.lineHeight) / 2 + y;
        TipDialog.drawTextAt(BattleInfoPanel.menuLabels[i][0] + "(" + status + ")", textX, textY, 0, 8321219);
    }
    
    /**
     * Writes the city id as a long and the page as a short, then queues request 6416.
     */
    public static void requestCityDetail(final long cityId, final int row) {
        scriptAPI.api.DataStore.openOutput("reqGrabCityDetail");
        scriptAPI.api.DataStore.writeLong("reqGrabCityDetail", cityId);
        scriptAPI.api.DataStore.writeShort("reqGrabCityDetail", (short)row);
        final byte[] data = scriptAPI.api.DataStore.getOutputBytes("reqGrabCityDetail");
        scriptAPI.api.DataStore.closeOutput("reqGrabCityDetail");
        valneRen.net.PacketBuffer.addPacket((short)6416, data);
    }
    
    /**
     * Draws a centred title in the upper quarter and a style 4 panel filling the lower three
     * quarters.
     */
    static void drawTitlePanel(final String title) {
        TipDialog.drawCenteredText(TipDialog.panelX, TipDialog.panelY + (TipDialog.panelHeight / 4 + TipDialog.getFrameWidth(9)) / 2, 9, TipDialog.panelWidth, title, false);
        TipDialog.drawPanel(4, TipDialog.panelX, TipDialog.panelY + TipDialog.getFrameWidth(9) + (TipDialog.panelHeight / 4 + TipDialog.getFrameWidth(9)) / 2, TipDialog.panelWidth, TipDialog.panelHeight * 3 / 4 - TipDialog.getFrameWidth(9));
    }
    
    static void setPopupShown(final boolean shown) {
        BattleInfoPanel.popupShown = shown;
    }
    
    public static int handleMainInput() {
        final int result = 0;
        // A pending refresh flag reopens the main list with its status rows back at the loading
        // text.
        if (consumePendingFlag()) {
            BattleInfoPanel.cityStatusCode = -1;
            open();
        }
        final String listKey = BattleInfoPanel.mainListKey;
        final int inputMode = TipDialog.getPressDelayState();
        final int cursor = ListManager.getCursor(listKey);
        // The button selected before this frame's input is what a confirm on the buttons reports.
        final byte focusState = ItemGroups.getSelectedIndex(listKey);
        int confirmed;
        if (inputMode == 0) {
            // Up on the first button returns focus to the rows.
            if (BattleInfoPanel.focusArea == 1 && ItemGroups.getSelectedIndex(listKey) == 0 && scriptAPI.api.ScriptSystem.hasState(1)) {
                BattleInfoPanel.focusArea = 0;
                scriptAPI.api.ScriptSystem.resetCounters();
            }
            // jump to the last button
            if (scriptAPI.api.ScriptSystem.hasState(262144)) {
                BattleInfoPanel.focusArea = 1;
                TipDialog.startPressDelay();
                ItemGroups.setSelectedIndex(listKey, ItemGroups.getItemCount(listKey) - 1);
                scriptAPI.api.ScriptSystem.resetCounters();
                return -1;
            }
            // jump to the first button
            if (scriptAPI.api.ScriptSystem.hasState(131072)) {
                BattleInfoPanel.focusArea = 1;
                TipDialog.startPressDelay();
                ItemGroups.setSelectedIndex(listKey, 0);
                scriptAPI.api.ScriptSystem.resetCounters();
                return -1;
            }
            // The buttons move with mode 3 while they have focus and mode 2 otherwise; a result
            // ending in 2 confirms, one ending in 1 moves focus to the buttons.
            final String action = ItemGroups.moveSelection(listKey, BattleInfoPanel.focusArea == 1 ? 3 : 2);
            if (action.endsWith("2")) {
                scriptAPI.api.ScriptSystem.resetCounters();
                confirmed = 1;
            }
            else {
                if (action.endsWith("1")) {
                    BattleInfoPanel.focusArea = 1;
                    scriptAPI.api.ScriptSystem.resetCounters();
                    return -1;
                }
                confirmed = 0;
            }
            // An empty list cannot hold focus, so focus moves to the buttons.
            if (ListManager.getItemCount(listKey) <= 0 && BattleInfoPanel.focusArea == 0) {
                BattleInfoPanel.focusArea = 1;
            }
            else {
                final int move = ListManager.updateInput(listKey, BattleInfoPanel.focusArea == 0 ? 3 : 2);
                if (move == ListManager.getItemCount(listKey) && BattleInfoPanel.focusArea == 0) {
                    BattleInfoPanel.focusArea = 1;
                }
                else if (move <= -100) {
                    BattleInfoPanel.focusArea = 0;
                }
                else if (move >= 10000) {
                    BattleInfoPanel.focusArea = 0;
                    confirmed = 1;
                    scriptAPI.api.ScriptSystem.resetCounters();
                }
            }
        }
        else {
            confirmed = 0;
        }
        if (inputMode == 2 || confirmed != 0) {
            // Rows: 0 refreshes the team copy (boxMode 9 to 11 first set TipDialog.panelWidth to
            // 221 and update the layout), 1 opens the challenge detail once a status has arrived,
            // 2 opens the city browse, 3 sends a status refresh with tip 2476.
            if (BattleInfoPanel.focusArea == 0) {
                if (cursor == 0) {
                    if (CopyerPanel.boxMode != -1) {
                        if (CopyerPanel.boxMode != 9 && CopyerPanel.boxMode != 10 && CopyerPanel.boxMode != 11) {
                            CopyerPanel.refreshTeamCopy(1);
                        }
                        else {
                            TipDialog.panelWidth = 221;
                            CopyerPanel.refreshTeamCopy(1);
                            TipDialog.updateLayout();
                        }
                    }
                }
                else if (cursor == 1) {
                    if (BattleInfoPanel.cityStatusCode != -1) {
                        BattleInfoPanel.pendingAction = BattleInfoPanel.ACTION_OPEN;
                        setBusy(BattleInfoPanel.cleared);
                        handleAction();
                    }
                }
                else if (cursor == 2) {
                    BattleInfoPanel.pendingAction = BattleInfoPanel.ACTION_BROWSE;
                    initList();
                }
                else if (cursor == 3) {
                    sendRequest6400();
                    TipDialog.showTip(valneRen.data.TextLoader.getText(2476, "", (String[][])null));
                }
            }
            else if (BattleInfoPanel.focusArea == 1) {
                // Buttons: index 1 reports 0, which leaves the panel; index 0 opens the info
                // popup.
                if (focusState == 1) {
                    return result;
                }
                if (focusState == 0) {
                    BattleInfoPanel.pendingAction = BattleInfoPanel.ACTION_VIEW;
                    showPopup(BattleInfoPanel.infoKey);
                }
            }
        }
        return -1;
    }
    
    /**
     * Reads one group move for key and clears responseKey first. A result ending in 2 is returned
     * without that digit ("ok2" gives "ok"); one ending in 1, 3, 4 or 5 is stored in responseKey
     * and returned whole; anything else returns an empty string.
     */
    static String pollResponse(final String key) {
        BattleInfoPanel.responseKey = "";
        String response = ItemGroups.moveSelection(key, 3);
        if (response.endsWith("2")) {
            response = response.substring(0, response.length() - 1);
        }
        else if (response.endsWith("1")) {
            BattleInfoPanel.responseKey = response;
        }
        else if (response.endsWith("3")) {
            BattleInfoPanel.responseKey = response;
        }
        else if (response.endsWith("4")) {
            BattleInfoPanel.responseKey = response;
        }
        else if (response.endsWith("5")) {
            BattleInfoPanel.responseKey = response;
        }
        else {
            response = "";
        }
        return response;
    }
    
    /**
     * Sets battleIndex, the re-entry request that loadState consumes.
     */
    public static void setBattleIndex(final int index) {
        BattleInfoPanel.battleIndex = index;
    }
    
    /**
     * An entry row of the current group: its number, description and status in parentheses.
     */
    static void drawCityRow(final int index, final int x, final int y, final int width, final int height) {
        final int slot = index % 5;
        final short image = (new short[] {-1, -1, -1, -1, -1})[slot];
        final int imgH = scriptAPI.api.ScriptResourceApi.getImageHeight(image, 0);
        final int imgW = scriptAPI.api.ScriptResourceApi.getImageWidth(image, 0);
        final int iconX = x + 5;
        final int iconY = (height - imgH) / 2 + y;
        scriptAPI.api.ScriptResourceApi.drawImage(image, iconX, iconY, 0);
        final String status = BattleInfoPanel.armyTitles[BattleInfoPanel.currentCity][index];
        final String desc = BattleInfoPanel.armyDescs[BattleInfoPanel.currentCity][index];
        final int textX = x + 7 + imgW + 5;
        final int textY = (height - BattleInfoPanel.lineHeight) / 2 + y;
        TipDialog.drawTextAt(index + 1 + desc + "(" + status + ")", textX, textY, 0, 8321219);
    }
    
    /**
     * Writes the city id as a long and queues request 6418.
     */
    public static void requestBattleInfo(final long cityId) {
        scriptAPI.api.DataStore.openOutput("reqGrabBattleInfo");
        scriptAPI.api.DataStore.writeLong("reqGrabBattleInfo", cityId);
        final byte[] data = scriptAPI.api.DataStore.getOutputBytes("reqGrabBattleInfo");
        scriptAPI.api.DataStore.closeOutput("reqGrabBattleInfo");
        valneRen.net.PacketBuffer.addPacket((short)6418, data);
    }
    
    static void setDrawPending(final boolean value) {
        BattleInfoPanel.drawPending = value;
    }
    
    public static void drawList2() {
        // Without a status reply an empty list shows the loading text instead of the empty text.
        final boolean empty = BattleInfoPanel.cityStatusCode == -1;
        BattleScreen.showNoticeById((short)3197);
        ItemGroups.drawGroup(BattleInfoPanel.mainListKey, BattleInfoPanel.focusArea == 1, false);
        final int x = ListManager.getStats(BattleInfoPanel.mainListKey)[0];
        final int y = ListManager.getStats(BattleInfoPanel.mainListKey)[1];
        final int width = ListManager.getStats(BattleInfoPanel.mainListKey)[2];
        final int h = ListManager.getStats(BattleInfoPanel.mainListKey)[3];
        if (ListManager.getItemCount(BattleInfoPanel.mainListKey) <= 0) {
            TipDialog.drawPanel(5, x, y, width, h);
            final String emptyText = empty ? valneRen.data.TextLoader.getText(53, "", (String[][])null) : valneRen.data.TextLoader.getText(5, "", (String[][])null);
            TipDialog.drawTextOutlined(emptyText, x + 5, y + 10, 8321219, 0, 0);
        }
        else {
            final int textWidth = scriptAPI.api.ScriptUtil.getScreenWidth() - TipDialog.panelX * 2 - 20;
            BattleScreen.drawTipBar();
            ListManager.drawList(BattleInfoPanel.mainListKey, x + width, y, h);
            int listHeight = ListManager.getStats(BattleInfoPanel.mainListKey)[5];
            final int itemHeight = listHeight / ListManager.getItemCount(BattleInfoPanel.mainListKey) - 3;
            final short scroll = ListManager.getStats(BattleInfoPanel.mainListKey)[4];
            final int[] prevClip = scriptAPI.api.ScriptGraphics.getClip();
            scriptAPI.api.ScriptGraphics.setClip(x, y - 3, width, h);
            for (int i = 0; i < ListManager.getItemCount(BattleInfoPanel.mainListKey); ++i) {
                // Rows are drawn three lines high (at least 60), the height open appended, rather
                // than with the stat-derived itemHeight.
                int itemHeight2 = BattleInfoPanel.lineHeight * 3;
                if (itemHeight2 < 60) {
                    itemHeight2 = 60;
                }
                final int top = ListManager.itemOffset(BattleInfoPanel.mainListKey, i);
                if (top + itemHeight2 - scroll > 0 && top - scroll <= h) {
                    final boolean selected = ListManager.getCursor(BattleInfoPanel.mainListKey) == i && BattleInfoPanel.focusArea == 0;
                    final int drawWidth = width - 10;
                    TipDialog.drawPanel(5, x, y + top - scroll, drawWidth, itemHeight2);
                    // drawStatusRow fills each row from the status sources.
                    drawStatusRow(i, x - 2, y + top - scroll, width, itemHeight2);
                    if (selected) {
                        itemHeight2 += 6;
                        TipDialog.drawPanel(3, x - 2, top + y - 3 - scroll, drawWidth + 4, itemHeight2);
                    }
                }
            }
            scriptAPI.api.ScriptGraphics.setClip(prevClip[0], prevClip[1], prevClip[2], prevClip[3]);
        }
    }
    
    /**
     * Sets clickY, the mode that decides the level flow's buttons and paths.
     */
    static void setSelectedRow(final int row) {
        BattleInfoPanel.clickY = row;
    }
    
    static void drawEntry(final int index, final int x, final int y, final int width, final int height) {
        // Five status texts indexed by cityStates, with entry 0 empty, so cityStates must lie in
        // 0..4.
        final String[] statusText = { "", valneRen.data.TextLoader.getText(116, "", (String[][])null), valneRen.data.TextLoader.getText(117, "", (String[][])null), valneRen.data.TextLoader.getText(118, "", (String[][])null), valneRen.data.TextLoader.getText(119, "", (String[][])null) };
        // cityTypes stays 0 for names matching none of the five markers, so this lookup stays
        // within cityTypeIcons' five entries.
        final short iconId = BattleInfoPanel.cityTypeIcons[BattleInfoPanel.cityTypes[index]];
        final short icon = ResIdMapping.getMappingId(iconId);
        final int imgH = scriptAPI.api.ScriptResourceApi.getImageHeight(icon, 0);
        final int imgW = scriptAPI.api.ScriptResourceApi.getImageWidth(icon, 0);
        final int iconX = x + 5;
        final int iconY = (height - imgH) / 2 + y;
        scriptAPI.api.ScriptResourceApi.drawImage(icon, iconX, iconY, 0);
        int textX = iconX + imgW + 5;
        // Three lines are centred in the row: name, level range, then state and timer.
        int textY = (height - scriptAPI.api.ScriptGraphics.getLineHeight() * 3) / 2 + y;
        TipDialog.drawTextAt(BattleInfoPanel.cityNames[index], textX, textY, 0, 3381657);
        textY += BattleInfoPanel.lineHeight;
        // Level range line, for example "10-20" between texts 120 and 223.
        final String posText = valneRen.data.TextLoader.getText(120, "", (String[][])null) + (int)BattleInfoPanel.cityFlags[index][0] + "-" + (int)BattleInfoPanel.cityFlags[index][1] + valneRen.data.TextLoader.getText(223, "", (String[][])null);
        TipDialog.drawTextAt(posText, textX, textY, 0, 8321219);
        textY += BattleInfoPanel.lineHeight;
        final String stateText = statusText[BattleInfoPanel.cityStates[index]];
        // The timer is shown in whole seconds.
        final String timeText = TipDialog.formatDuration(BattleInfoPanel.cityTimes[index] / 1000L);
        TipDialog.drawTextAt(stateText + valneRen.data.TextLoader.getText(1438, "", (String[][])null) + ":" + timeText, textX, textY, 0, BattleInfoPanel.colorTable[BattleInfoPanel.colorIndex]);
    }
    
    static void showPopup(final String text) {
        BattleInfoPanel.infoBackButtonRect = new int[] { TipDialog.panelX + TipDialog.panelWidth - BattleInfoPanel.buttonWidth - 5, TipDialog.panelY + TipDialog.panelHeight - 2 - BattleInfoPanel.buttonHeight, BattleInfoPanel.buttonWidth, BattleInfoPanel.buttonHeight };
        // The scroll panel runs from below the title image to above the bottom area, and its range
        // comes from the text height at contentWidth - 10.
        final int topL = TipDialog.panelY + 10 + scriptAPI.api.ScriptResourceApi.getImageHeight(2933, 0);
        final int bottom = TipDialog.panelY + TipDialog.panelHeight - 2 - BattleInfoPanel.buttonWidth - 20;
        final int availH = bottom - topL;
        // Focus starts on the back button.
        BattleInfoPanel.infoFocus = 0;
        BattleInfoPanel.infoContent = text;
        PanelManager.removePanel(BattleInfoPanel.commonKey);
        final short[] panelRect = { (short) (TipDialog.panelX + 5), (short) topL, (short) (scriptAPI.api.ScriptUtil.getScreenWidth() - 10 - TipDialog.panelX * 2), (short) availH };
        PanelManager.addPanel(BattleInfoPanel.commonKey, panelRect);
        final int contentH = TipDialog.getTextHeight(text, BattleInfoPanel.contentWidth - 10);
        PanelManager.setRange(BattleInfoPanel.commonKey, panelRect[2], contentH);
    }
    
    /**
     * autoBattleOn sends request 6402 and waits for its reply; otherwise the detail screen for
     * cityIndex is built at once.
     */
    public static void handleAction() {
        if (BattleInfoPanel.autoBattleOn) {
            sendRequest6402();
            TipDialog.showTip(valneRen.data.TextLoader.getText(53, "", (String[][])null));
        }
        else if (!BattleInfoPanel.autoBattleOn) {
            BattleInfoPanel.state = BattleInfoPanel.STATE_DETAIL;
            updateMode();
        }
    }
    
    /**
     * Records which screen opened the group list (1 the level choice, 0 the dialog); kindNineB's
     * back reads it.
     */
    static void setSubSelection(final int value) {
        BattleInfoPanel.lastStatus = value;
    }
    
    public static void loadState(final String key) {
        TipDialog.setTipVisible(false);
        // Both timers reset to -1, so only a reply that carries them restarts them.
        BattleInfoPanel.expireMs = -1L;
        BattleInfoPanel.cooldownMs = -1L;
        BattleInfoPanel.battleId = scriptAPI.api.DataStore.readLong(key);
        BattleInfoPanel.cityStatusCode = scriptAPI.api.DataStore.readByte(key);
        BattleInfoPanel.battleType = scriptAPI.api.DataStore.readByte(key);
        BattleInfoPanel.battleSide = scriptAPI.api.DataStore.readByte(key);
        BattleInfoPanel.autoBattle = scriptAPI.api.DataStore.readByte(key);
        BattleInfoPanel.cleared = scriptAPI.api.DataStore.readBoolean(key);
        // After the six common values the layout depends on the status. Status 0 carries cooldown
        // and cost and clears the challenge; 3 carries challenge, position, flag and challenger
        // name and starts a one-minute expiry; any other status carries challenge and position.
        if (BattleInfoPanel.cityStatusCode == 0) {
            BattleInfoPanel.cooldownMs = scriptAPI.api.DataStore.readLong(key);
            BattleInfoPanel.levelCost = scriptAPI.api.DataStore.readInt(key);
            BattleInfoPanel.challengeId = -1L;
            BattleInfoPanel.cardNone = -1;
        }
        else if (BattleInfoPanel.cityStatusCode == 3) {
            BattleInfoPanel.challengeId = scriptAPI.api.DataStore.readLong(key);
            BattleInfoPanel.cardNone = scriptAPI.api.DataStore.readShort(key);
            BattleInfoPanel.battleFlag2 = scriptAPI.api.DataStore.readByte(key);
            BattleInfoPanel.challengerName = scriptAPI.api.DataStore.readUTF(key);
            BattleInfoPanel.expireMs = 60000L;
        }
        else {
            BattleInfoPanel.challengeId = scriptAPI.api.DataStore.readLong(key);
            BattleInfoPanel.cardNone = scriptAPI.api.DataStore.readShort(key);
        }
        BattleInfoPanel.dirty = false;
        // Example: status 3 gives MODE_TIMER, detail screen 2 and battleMode 0; status 0 with 5000
        // ms cooldown gives MODE_DEFENSE, screen 1 and clickY 1; status 1 with challenge -1 gives
        // MODE_IDLE, screen 1 and clickY 0.
        if (BattleInfoPanel.cityStatusCode == 0) {
            if (BattleInfoPanel.cooldownMs > 0L) {
                setPhase(BattleInfoPanel.MODE_DEFENSE);
                setCityIndex(1);
                setSelectedRow(1);
            }
        }
        else if (BattleInfoPanel.cityStatusCode == 4) {
            if (BattleInfoPanel.battleType == 0) {
                setPhase(BattleInfoPanel.MODE_WAIT);
                setCityIndex(0);
            }
        }
        else if (BattleInfoPanel.cityStatusCode == 3) {
            setPhase(BattleInfoPanel.MODE_TIMER);
            setCityIndex(2);
            setHurdleIndex(0);
        }
        else {
            setPhase(BattleInfoPanel.MODE_IDLE);
            setCityIndex(1);
            if (BattleInfoPanel.challengeId == -1L) {
                setSelectedRow(0);
            }
            else {
                setSelectedRow(2);
            }
        }
        // An animFrame of 1 opens the detail flow as soon as the status is known.
        if (BattleInfoPanel.animFrame == 1) {
            setCityIndex2(0);
            BattleInfoPanel.pendingAction = BattleInfoPanel.ACTION_OPEN;
            setBusy(BattleInfoPanel.cleared);
            handleAction();
        }
        // A refresh started from inside the detail flow (battleIndex 1 or 2) reopens it with the
        // new status and clears the request.
        if (BattleInfoPanel.battleIndex == 1 || BattleInfoPanel.battleIndex == 2) {
            setBattleIndex(0);
            BattleInfoPanel.pendingAction = BattleInfoPanel.ACTION_OPEN;
            setBusy(BattleInfoPanel.cleared);
            handleAction();
        }
    }
    
    public static int tickState() {
        int w = -1;
        // Result view: 0 returns to the main list, 1 opens the combat course pages for grabTime.
        if (BattleInfoPanel.state == BattleInfoPanel.STATE_MAIN) {
            w = pollSelection2();
            if (w == 0) {
                BattleInfoPanel.pendingAction = BattleInfoPanel.defaultAction;
                open();
                return -1;
            }
            if (w == 1) {
                BattleInfoPanel.state = BattleInfoPanel.STATE_ENTRY;
                MailPanel.layoutProcessPanel(1);
                sendCourseRequest(BattleInfoPanel.grabTime, 1);
            }
            else if (w == 2) {
                // Value 2: status 4 and the automatic challenge only show tips, actionMode7 2
                // opens the detail screen directly, and anything else requests the hurdle data
                // (6404).
                if (BattleInfoPanel.cityStatusCode == 4) {
                    TipDialog.showTip(valneRen.data.TextLoader.getText(80, "", (String[][])null));
                }
                else if (BattleInfoPanel.autoBattle == 1) {
                    TipDialog.showTip(valneRen.data.TextLoader.getText(2607, "", (String[][])null));
                }
                else if (BattleInfoPanel.actionMode7 == 2) {
                    BattleInfoPanel.state = BattleInfoPanel.STATE_DETAIL;
                    updateMode();
                    setSelectedIndex(-1);
                }
                else {
                    setSelectedIndex(-1);
                    sendRequest6404();
                    TipDialog.showTip(valneRen.data.TextLoader.getText(53, "", (String[][])null));
                }
            }
        }
        else if (BattleInfoPanel.state == BattleInfoPanel.STATE_LIST) {
            // Challenge level list: back returns to the result view, and only the row equal to the
            // progress requests the rank list (6406).
            w = pollBattleInput();
            if (w == 0) {
                BattleInfoPanel.state = BattleInfoPanel.STATE_MAIN;
                return -1;
            }
            if (w == 1) {
                final int[] pos = findCourse(BattleInfoPanel.cardNone);
                if (BattleInfoPanel.armyCount >= pos[1] && BattleInfoPanel.armyCount == pos[1]) {
                    requestRankList();
                    TipDialog.showTip(valneRen.data.TextLoader.getText(53, "", (String[][])null));
                }
            }
        }
        else if (BattleInfoPanel.state == BattleInfoPanel.STATE_DETAIL) {
            w = advanceState();
        }
        else if (BattleInfoPanel.state == BattleInfoPanel.STATE_ENTRY) {
            // The course pages return to the result view when paging reports 0.
            w = MailPanel.handlePaging();
            if (w == 0) {
                BattleInfoPanel.state = BattleInfoPanel.STATE_MAIN;
                return -1;
            }
        }
        return w;
    }
    
    public static void openList(final int w) {
        final int bottom = TipDialog.panelY + scriptAPI.api.ScriptResourceApi.getImageHeight(2933, 0) + (TipDialog.panelHeight / 4 + TipDialog.getFrameWidth(9)) / 2 + TipDialog.panelHeight * 3 / 4 - TipDialog.getFrameWidth(9) - 3;
        BattleInfoPanel.contentWidth = TipDialog.panelWidth - 15;
        BattleInfoPanel.listBottom = TipDialog.bottomY - 15 - BattleInfoPanel.buttonHeight;
        BattleInfoPanel.listBackButton = new int[] { TipDialog.panelX + TipDialog.panelWidth - BattleInfoPanel.buttonWidth - 5, TipDialog.panelY + TipDialog.panelHeight - 2 - BattleInfoPanel.buttonHeight, BattleInfoPanel.buttonWidth, BattleInfoPanel.buttonHeight };
        ListManager.removeList(BattleInfoPanel.commonListKey);
        // Rows are two lines high with a 50-pixel minimum: line height 20 gives 50, 30 gives 60.
        final int f = BattleInfoPanel.lineHeight * 2;
        final int e = (f <= 50) ? 50 : f;
        int count = 0;
        // Entries (w 1) start below a one-line header for the group name; groups (w 0) use the
        // whole area.
        final short[] listRect = (w == 1) ? new short[] { (short)(TipDialog.panelX + 5), (short)(TipDialog.closeButtonY + 5 + BattleInfoPanel.lineHeight + 5), (short)BattleInfoPanel.contentWidth, (short)(BattleInfoPanel.listBottom - (BattleInfoPanel.lineHeight + 5)) } : new short[] { (short)(TipDialog.panelX + 5), (short)(TipDialog.closeButtonY + 5), (short)BattleInfoPanel.contentWidth, (short)BattleInfoPanel.listBottom };
        if (ListManager.addList(BattleInfoPanel.commonListKey, listRect) == 0) {
            // Groups count cityTotal rows; entries count the descriptions of group cityRegion.
            if (w == 0) {
                count = BattleInfoPanel.cityTotal;
            }
            else {
                count = BattleInfoPanel.armyDescs[BattleInfoPanel.cityRegion].length;
            }
            for (int i = 0; i < count; ++i) {
                ListManager.appendItem(BattleInfoPanel.commonListKey, e);
            }
        }
        BattleInfoPanel.listPhase = w;
        BattleInfoPanel.listSelected = 0;
        // The cursor restarts at 0, and the list level is recorded in listPhase and focusLocked.
        BattleInfoPanel.focusLocked = w;
    }

    public static void loadStage(String name) {
        TipDialog.setTipVisible(false);
        // Reply layout: a result byte; for 0, a status byte, a long, then title, reward and team
        // texts.
        byte result = DataStore.readByte(name);
        if (result == -1) {
            TipDialog.showTip(TextLoader.getText(2127, "di_没有未读", (String[][]) null));
        }
        else if (result == 0) {
            cityStatusCode = DataStore.readByte(name);
            grabTime = DataStore.readLong(name);
            titleText = DataStore.readUTF(name);
            rewardText = DataStore.readUTF(name);
            teamText = DataStore.readUTF(name);
            // STATE_RESULT equals STATE_MAIN, so tickState's first branch handles this view.
            state = STATE_RESULT;
            if (cityStatusCode == 0 || challengeId == -1L) {
                setSelectedIndex(2);
            }
            else {
                setSelectedIndex(0);
            }
            layoutPanels();
        }
    }

    /**
     * Draws the detail flow for the state tickState handles; stateThree draws the screen of
     * cityIndex as advanceState handles it.
     */
    public static void update3() {
        if (state == STATE_RESULT) {
            drawSelection();
        }
        else {
            if (state == STATE_LIST) {
                drawChallengeStart();
                return;
            }
            if (state == stateThree) {
                if (cityIndex == 0) {
                    drawHeader();
                }
                else if (cityIndex == 1) {
                    drawState();
                }
                else if (cityIndex == 2) {
                    drawPage();
                }
            }
            else if (state == stateCommand) {
                MailPanel.drawBattleBar();
            }
        }
    }

    static void setCityIndex2(int arg0) {
        animFrame = arg0;
    }

    public static void loadHurdleData(String name) {
        TipDialog.setTipVisible(false);
        // Reply layout: a hurdle count, then per hurdle a long, a byte, a name and a level count,
        // followed by that many pairs of short course id and label. All five arrays are replaced
        // together, so they stay parallel.
        int arg1 = DataStore.readInt(name);
        hurdleTimes = new long[arg1];
        hurdleFlags = new byte[arg1];
        hurdleNames = new String[arg1];
        courseTable = new short[arg1][];
        entryLabels = new String[arg1][];
        for (int i = 0; i < arg1; ++i) {
            hurdleTimes[i] = DataStore.readLong(name);
            hurdleFlags[i] = DataStore.readByte(name);
            hurdleNames[i] = DataStore.readUTF(name);
            int j = DataStore.readInt(name);
            courseTable[i] = new short[j];
            entryLabels[i] = new String[j];
            for (int k = 0; k < j; ++k) {
                courseTable[i][k] = DataStore.readShort(name);
                entryLabels[i][k] = DataStore.readUTF(name);
            }
        }
        choiceCount = arg1; // the hurdles that the level choice lists
        // autoBattleOn goes straight to the challenge level list. With clickY 2 the point list
        // opens for the challenge's hurdle: progress 0 keeps dataIndex 0 with its left button,
        // while progress 3 sets 1 and leaves only back.
        if (autoBattleOn) {
            state = STATE_LIST;
            drawBattleMenu();
        }
        else if (clickY == 2) {
            int[] an = findCourse(cardNone);
            if (an[1] > 0) {
                setDataIndex(1);
                pageIndex = findIndex(challengeId);
                nextState = kindFiveB;
                initBattleLayout();
            }
            else {
                setDataIndex(0);
                pageIndex = findIndex(challengeId);
                nextState = kindFiveB;
                initBattleLayout();
            }
        }
        else {
            setDataIndex(0);
        }
    }

    public static void layoutPanels() {
        // Button widths from marginX: at margin 5, 50 for the right, 70 for the left and 90 for
        // the middle button.
        int i = marginX * 2 + 40;
        int j = TipDialog.getFrameWidth(8);
        int k = marginX * 2 + 60;
        int l = marginX * 2 + 80;
        choiceRectA = new int[] {TipDialog.panelX + TipDialog.panelWidth - i - 5,
                TipDialog.panelY + TipDialog.panelHeight - 2 - j, i, j};
        // Example with margin 5, panelX 10 and panel width 220: right button at 175, left at 15,
        // and the middle at (70 + 10 + 10 + 220 - 50 - 90) / 2 = 85, spanning 85 to 175.
        choiceRectC = new int[] {TipDialog.panelX + 5, TipDialog.panelY + TipDialog.panelHeight - 2 - j, k, j};
        // middle button sits centred between the left and right buttons
        bestScores = new int[] {
                (k + TipDialog.panelX + TipDialog.panelX + TipDialog.panelWidth - i - l) / 2,
                TipDialog.panelY + TipDialog.panelHeight - 2 - j, l, j};
        PanelManager.removePanel(resultPanelName);
        int w = TipDialog.panelY + 10;
        int angle = ScriptResourceApi.getImageHeight(2933, 0) + w;
        // Height of the scroll panel between the title image and the bottom area.
        int h = TipDialog.panelY + TipDialog.panelHeight - 2 - buttonWidth - 20 - angle;
        // The scrolled text joins the title, text 82 with the reward text and text 81 with the
        // team text on separate lines.
        battleName = titleText + "\n" + TextLoader.getText(82, "di_奖励信息", (String[][]) null) + "\n"
                + rewardText + "\n" + TextLoader.getText(81, "di_将领信息", (String[][]) null) + teamText;
        short[] panel = new short[] {(short) (TipDialog.panelX + 5), (short) (angle + 5), (short) (ScriptUtil.getScreenWidth() - 10 - TipDialog.panelX * 2), (short) h};
        PanelManager.addPanel(resultPanelName, panel);
        int measureTextHeight = TipDialog.getTextHeight(battleName, contentWidth - 10);
        PanelManager.setRange(resultPanelName, panel[2], measureTextHeight);
        // Focus starts on the left button with the buttons, not the text, active.
        selectedIndex = 2;
        cursorMode = 0;
    }

    static void setHurdleIndex(int arg0) {
        battleMode = arg0;
    }

    public static void loadChallenge(String name) {
        TipDialog.setTipVisible(false);
        // Reply layout: a status int and a message; for status 1 also the challenge id and
        // position. Status 1 opens the point list inside the detail screen, other values show the
        // message.
        int s = DataStore.readInt(name);
        String content = DataStore.readUTF(name);
        isLoaded = false;
        if (s == 1) {
            challengeId = DataStore.readLong(name);
            cardNone = DataStore.readShort(name);
            state = stateThree;
            nextState = kindFiveB;
            initBattleLayout();
        }
        else {
            TipDialog.showTip(content);
        }
    }

    public static int pollSelection2() {
        boolean confirm = false;
        int tipState = TipDialog.getPressDelayState();
        if (tipState == 0) {
            // Touches: the right button or state 262144 gives 0, the middle gives 1, the left or
            // state 131072 gives 2; each starts the press delay.
            if (ScriptSystem.applyFlagsInverted(1, choiceRectA[0], choiceRectA[1], choiceRectA[2], choiceRectA[3])) {
                selectedIndex = 0;
                cursorMode = 0;
                TipDialog.startPressDelay();
                ScriptSystem.resetCounters();
            }
            else if (ScriptSystem.hasState(262144)) {
                selectedIndex = 0;
                cursorMode = 0;
                TipDialog.startPressDelay();
                ScriptSystem.resetCounters();
            }
            else if (ScriptSystem.applyFlagsInverted(1, bestScores[0], bestScores[1], bestScores[2], bestScores[3])) {
                selectedIndex = 1;
                cursorMode = 0;
                TipDialog.startPressDelay();
                ScriptSystem.resetCounters();
            }
            else if (ScriptSystem.applyFlagsInverted(1, choiceRectC[0], choiceRectC[1], choiceRectC[2], choiceRectC[3])) {
                selectedIndex = 2;
                cursorMode = 0;
                TipDialog.startPressDelay();
                ScriptSystem.resetCounters();
            }
            else if (ScriptSystem.hasState(131072)) {
                selectedIndex = 2;
                cursorMode = 0;
                TipDialog.startPressDelay();
                ScriptSystem.resetCounters();
            }
            else {
                int panelResult = PanelManager.handlePanelInput(resultPanelName, cursorMode == 1 ? 3 : 2);
                // Keys while the buttons are active: up raises focus toward 2 and then moves into
                // the text, down lowers it toward 0 and then moves into the text.
                if (cursorMode == 0) {
                    if (ScriptSystem.hasState(1)) {
                        if (selectedIndex == 2) {
                            cursorMode = 1;
                        }
                        else {
                            ++selectedIndex;
                        }
                        ScriptSystem.resetCounters();
                    }
                    else if (ScriptSystem.hasState(2)) {
                        if (selectedIndex == 0) {
                            cursorMode = 1;
                        }
                        else {
                            --selectedIndex;
                        }
                        ScriptSystem.resetCounters();
                    }
                    else if (ScriptSystem.hasState(65536)) {
                        ScriptSystem.resetCounters();
                        confirm = true;
                    }
                }
                else if (cursorMode == 1) {
                    // leave the scrolled text once it is scrolled to its end
                    if (panelResult == 2
                            || PanelManager.getPanelRect(resultPanelName)[3] >= PanelManager.getPanelRect(resultPanelName)[7]) {
                        cursorMode = 0;
                        selectedIndex = 2;
                    }
                }
            }
        }
        if (confirm || tipState == 2) {
            if (selectedIndex == 0) {
                return 0;
            }
            if (selectedIndex == 1) {
                return 1;
            }
            if (selectedIndex == 2) {
                return 2;
            }
        }
        return -1;
    }

    static void setStageIndex(int arg0) {
        clickCount = arg0;
    }

    public static void loadGateOptions(String name) {
        TipDialog.setTipVisible(false);
        // Reply layout: a result byte; unless -1, gate id, URL and text, then a row count with
        // name, icon id, rank, description and lock per row. Both paths open the gate option view.
        byte ret = DataStore.readByte(name);
        if (ret == -1) {
            TipDialog.showTip(TextLoader.getText(134, "di_提示选择关卡", (String[][]) null));
        }
        else {
            gateId = DataStore.readShort(name);
            dataUrl = DataStore.readUTF(name);
            gateText = DataStore.readUTF(name);
            int arg1 = DataStore.readInt(name);
            levelNames2 = new String[arg1];
            levelRanks = new int[arg1];
            menuLocks = new int[arg1];
            levelDescs = new String[arg1];
            levelIconIds = new int[arg1];
            for (int i = 0; i < arg1; ++i) {
                levelNames2[i] = DataStore.readUTF(name);
                levelIconIds[i] = DataStore.readInt(name);
                levelRanks[i] = DataStore.readInt(name);
                levelDescs[i] = DataStore.readUTF(name);
                menuLocks[i] = DataStore.readInt(name);
            }
            hurdleCount = arg1;
            if (autoBattleOn) {
                state = stateThree;
                nextState = kindElevenB;
                initKillLayout();
            }
            else {
                nextState = kindElevenB;
                initKillLayout();
            }
        }
    }

    public static void drawSelection() {
        BattleScreen.showNoticeById((short) 3209);
        // The text area starts 40 pixels below panelY, and the text is offset by the scroll
        // panel's field 5.
        int y = TipDialog.panelX + 5;
        int itemadd = TipDialog.panelY + 10 + 15 + 5 + 5;
        int h = TipDialog.panelY + TipDialog.panelHeight - 2 - buttonHeight - 20 - itemadd;
        short[] panel = PanelManager.getPanelRect(resultPanelName);
        TipDialog.drawPanel(5, y, itemadd, ScriptUtil.getScreenWidth() - 10 - TipDialog.panelX * 2, h);
        TipDialog.drawShadowText(battleName, y + 5, itemadd - panel[5] + 5, y + 5, itemadd + 5,
                ScriptUtil.getScreenWidth() - 10 - TipDialog.panelX * 2 - 15,
                h - 15, colorTable[colorIndex], 0);
        PanelManager.showPanel(resultPanelName, ScriptUtil.getScreenWidth() + y - 10 - TipDialog.panelX * 2 - 8, itemadd + 2, h - 4);
        TipDialog.drawCenteredFrame(choiceRectA[0], choiceRectA[1], 8, choiceRectA[2], 2547, selectedIndex == 0 && selectedIndex == 0);
        TipDialog.drawCenteredFrame(bestScores[0], bestScores[1], 8, bestScores[2], 2857, selectedIndex == 1 && selectedIndex == 1);
        TipDialog.drawCenteredFrame(choiceRectC[0], choiceRectC[1], 8, choiceRectC[2], 3205, selectedIndex == 2 && selectedIndex == 2);
    }

    static void setBattleState(int argo) {
        battleState = argo;
    }

    public static void loadRewardInfo(String name) {
        TipDialog.setTipVisible(false);
        // Reply layout: a status int, a message and a long login time. 0 shows text 135 and later
        // refreshes; other values show the message and return to the dialog.
        int an = DataStore.readInt(name);
        String strMessage = DataStore.readUTF(name);
        UserSession.setLastLoginTime(DataStore.readLong(name));
        if (an == 0) {
            nextState = kindTwentyFive;
            TipDialog.showTipWithType(TextLoader.getText(135, "di_提示关卡开启", (String[][]) null), 0);
        }
        else {
            nextState = kindTwentySeven;
            TipDialog.showTipWithType(strMessage, 0);
        }
    }

    public static void drawBattleMenu() {
        // Lays out, without drawing, the challenge level list when challengeId names a known
        // hurdle; otherwise it falls back to the detail screen of cityIndex through updateMode.
        if (findIndex(challengeId) < 0 || challengeId < 0L) {
            state = stateThree;
            updateMode();
        }
        else {
            backButtonRect = new int[] {TipDialog.panelX + TipDialog.panelWidth - buttonWidth - 5,
                    TipDialog.panelY + TipDialog.panelHeight - 2 - buttonHeight, buttonWidth, buttonHeight};
            // The list starts 30 pixels plus one line under the header for the title and the guard
            // label.
            listTopOffset = 30;
            ListManager.removeList(challengeListKey);
            int itemheight = lineHeight * 2;
            if (itemheight <= 50)
                itemheight = 50;
            short[] panel = new short[]{(short) (TipDialog.panelX + 5), (short) (TipDialog.closeButtonY + 5 + listTopOffset + lineHeight),
                    (short) (contentWidth), (short) ((listBottom - (listTopOffset + lineHeight)))};
            if (ListManager.addList(challengeListKey, panel) == 0) {
                for (int i = 0; i < entryLabels[findIndex(challengeId)].length; ++i) {
                    ListManager.appendItem(challengeListKey, itemheight);
                }
            }
            // Focus starts on the rows.
            levelTotal = 1;
        }
    }

    /**
     * Writes the hurdle value as an int and queues request 6408.
     */
    public static void requestHurdleSelect(int index) {
        DataStore.openOutput("reqHurdleSelect");
        DataStore.writeInt("reqHurdleSelect", index);
        byte[] buf = DataStore.getOutputBytes("reqHurdleSelect");
        DataStore.closeOutput("reqHurdleSelect");
        PacketBuffer.addPacket((short) 6408, buf);
    }

    public static void loadArmyList(String pname) {
        TipDialog.setTipVisible(false);
        // Reply layout: a status int; for 0, a group count, then per group an entry count and per
        // entry a long id, five texts and a counted list of texts. groupSize ends up as the last
        // group's count.
        int legs = DataStore.readInt(pname);
        if (legs == 0) {
            int al = DataStore.readInt(pname);
            armyIds = new long[al][];
            menuLabels = new String[al][];
            armyDescs = new String[al][];
            armyTitles = new String[al][];
            levelDetail = new String[al][];
            armyNotes = new String[al][];
            panelHeads = new String[al][][];
            for (int i = 0; i < al; ++i) {
                int arg2 = DataStore.readInt(pname);
                armyIds[i] = new long[arg2];
                menuLabels[i] = new String[arg2];
                armyDescs[i] = new String[arg2];
                armyTitles[i] = new String[arg2];
                levelDetail[i] = new String[arg2];
                armyNotes[i] = new String[arg2];
                panelHeads[i] = new String[arg2][];
                for (int j = 0; j < arg2; ++j) {
                    armyIds[i][j] = DataStore.readLong(pname);
                    menuLabels[i][j] = DataStore.readUTF(pname);
                    armyDescs[i][j] = DataStore.readUTF(pname);
                    armyTitles[i][j] = DataStore.readUTF(pname);
                    levelDetail[i][j] = DataStore.readUTF(pname);
                    armyNotes[i][j] = DataStore.readUTF(pname);
                    int ln = DataStore.readInt(pname);
                    panelHeads[i][j] = new String[ln];
                    for (int k = 0; k < ln; ++k) {
                        panelHeads[i][j][k] = DataStore.readUTF(pname);
                    }
                }
                groupSize = arg2;
            }
            cityTotal = al;
            // battleType of 0 or less stores pageSix in lastState; otherwise the level flow moves
            // to the group list (kindNineB). Either way the group list is laid out.
            if (battleType <= 0) {
                lastState = pageSix;
                openList(0);
            }
            else {
                nextState = kindNineB;
                openList(0);
            }

        }
        else if (legs == -1) {
            TipDialog.showTip(TextLoader.getText(136, "di_提示没有战绩", (String[][]) null));
        }
    }

    /**
     * Handles input only when challengeId names a known hurdle; otherwise it returns 0 at once,
     * which tickState reads as back.
     */
    public static int pollBattleInput() {
        int ret = 0;
        if (findIndex(challengeId) >= 0 && challengeId >= 0L) {
            int t = TipDialog.getPressDelayState();
            armyCount = ListManager.getCursor(challengeListKey);
            boolean bAction;
            if (t == 0) {
                if (ScriptSystem.applyFlagsInverted(1, backButtonRect[0], backButtonRect[1], backButtonRect[2], backButtonRect[3])
                        || ScriptSystem.hasState(262144)) {
                    levelTotal = 0;
                    TipDialog.startPressDelay();
                    ScriptSystem.resetCounters();
                    bAction = false;
                }
                else if (levelTotal != 1) {
                    // Keys act while the back button has focus: up returns focus to the rows, and
                    // down keeps it on the button.
                    if (ScriptSystem.hasState(1)) {
                        if (levelTotal == 0) {
                            levelTotal = 1;
                        }
                        else if (levelTotal == 1) {
                            levelTotal = 0;
                        }
                        ScriptSystem.resetCounters();
                        bAction = false;
                    }
                    else if (ScriptSystem.hasState(2)) {
                        if (levelTotal == 1) {
                            levelTotal = 0;
                        }
                        ScriptSystem.resetCounters();
                        bAction = false;
                    }
                    else if (ScriptSystem.hasState(65536)) {
                        bAction = true;
                        ScriptSystem.resetCounters();
                    }
                    else {
                        bAction = false;
                    }
                }
                else {
                    bAction = false;
                }
            }
            else {
                bAction = false;
            }
            // List input as elsewhere: the item count moves focus to back, -100 or less to the
            // rows, 10000 or more to the rows with a confirm.
            int result = ListManager.updateInput(challengeListKey, 3);
            if (ListManager.getItemCount(challengeListKey) != 0) {
                if (result == ListManager.getItemCount(challengeListKey)) {
                    if (ListManager.getItemCount(challengeListKey) - 1 == ListManager.getItemCount(challengeListKey) - 1) {
                        levelTotal = 0;
                    }
                }
                else if (result <= -100) {
                    levelTotal = 1;
                }
                else if (result >= 10000) {
                    levelTotal = 1;
                    bAction = true;
                    ScriptSystem.resetCounters();
                }
            }
            if (bAction || t == 2) {
                if (levelTotal == 0) {
                    return ret;
                }
                if (levelTotal == 1) {
                    return 1;
                }
            }
            ret = -1;
        }
        return ret;
    }

    public static void loadCityList(String name) {
        // Reply layout: a status int; for 0, a count and per city a long id, a short code, a name,
        // min and max level bytes, a long timer, a state byte and a long cooldown.
        int status = DataStore.readInt(name);
        if (status == 0) {
            int count = DataStore.readInt(name);
            cityIds = new long[count];
            cityCodes = new short[count];
            cityNames = new String[count];
            cityTypes = new byte[count];
            cityFlags = new byte[count][2];
            cityTimes = new long[count];
            cityStates = new byte[count];
            cityVisited = new boolean[count];
            cityCooldowns = new long[count];
            challengeCityTypes = new byte[count]; // the cities' type, owner and flag that a city's page (parseCityDetail) keeps (never allocated)
            cityOwnerIds = new long[count];
            cityDirty = new boolean[count];
            for (int i = 0; i < count; i++) {
                cityIds[i] = DataStore.readLong(name);
                cityCodes[i] = DataStore.readShort(name);
                cityNames[i] = DataStore.readUTF(name);
                // the city rank is taken from the city's name
                if (cityNames[i].indexOf("小城") >= 0) {
                    cityTypes[i] = 0;
                } else if (cityNames[i].indexOf("县城") >= 0) {
                    cityTypes[i] = 1;
                } else if (cityNames[i].indexOf("郡城") >= 0) {
                    cityTypes[i] = 2;
                } else if (cityNames[i].indexOf("州城") >= 0) {
                    cityTypes[i] = 3;
                } else if (cityNames[i].indexOf("都城") >= 0) {
                    cityTypes[i] = 4;
                }
                cityFlags[i][0] = DataStore.readByte(name);
                cityFlags[i][1] = DataStore.readByte(name);
                cityTimes[i] = DataStore.readLong(name);
                cityStates[i] = DataStore.readByte(name);
                cityCooldowns[i] = DataStore.readLong(name);
                // Expiry flags start lowered for the new list.
                cityVisited[i] = false;
            }
            cityCount = count;
            ListManager.removeList(cityListKey); // its rows laid out again, as many as the reply's
        } else if (status == -1) {
            clearCityList();
            return;
        }
        // After a check request (pendingMode 1): a city not in state 3 returns to the main list,
        // one in state 3 opens the battle view for it.
        if (getPendingMode() == 1) {
            TipDialog.setTipVisible(false);
            if (cityStates[selectedCity] != 3) {
                pendingAction = actionKindOne;
                open();
            } else {
                BattleView.setBattle(cityIds[selectedCity], 2);
                BattleView.open(1);
            }
        } else if (battleState == 1) {
            // With battleState 1, a state 1 city with a non-negative cooldown requests its page 1
            // (6416); any other city reopens the browse list.
            if (cityCooldowns[selectedCity] >= 0L && cityStates[selectedCity] == 1) {
                setCanRequest(true);
            } else {
                setCanRequest(false);
            }
            if (canRequest) {
                requestStep = 0;
                requestCityDetail(cityIds[selectedCity], 1);
                TipDialog.showTipAndActivate(TextLoader.getText(53, "di_联网数据请求", (String[][]) null));
            } else {
                pendingAction = actionKindFive;
                initList();
            }
        }
    }

    /**
     * Test-and-clear of one city's expiry flag. The index must be a valid city index.
     */
    public static boolean consumeVisited(int index) {
        boolean visited = false;
        if (cityVisited[index]) {
            cityVisited[index] = false;
            visited = true;
        }
        return visited;
    }

    public static void drawChallengeStart() {
        BattleScreen.showNoticeById((short) 3206);
        // challengeStartKeyPage holds the same text as challengeListKey, so this draws the list
        // drawBattleMenu laid out.
        short listX = ListManager.getStats(challengeStartKeyPage)[0];
        short listY = ListManager.getStats(challengeStartKeyPage)[1];
        short listW = ListManager.getStats(challengeStartKeyPage)[2];
        short listH = ListManager.getStats(challengeStartKeyPage)[3];
        TipDialog.drawPanel(5, listX, TipDialog.closeButtonY + 5, listW + 5, headerHeight);
        TipDialog.drawTextAt(TextLoader.getText(83, "di_\u95ef\u5173\u7ea7\u522b", (String[][]) null) + challengeLevelNames[findIndex(challengeIdPage)], listX + 5,
                TipDialog.closeButtonY + 5 + (headerHeight - challengeLineHeightAlt) / 2, 0, 8321219);
        TipDialog.drawTextAt(TextLoader.getText(84, "di_\u9009\u62e9\u5b88\u536b", (String[][]) null), TipDialog.panelX + 5, listY - challengeLineHeightAlt + 2, 0,
                65331);
        if (ListManager.getItemCount(challengeStartKeyPage) <= 0) {
            TipDialog.drawPanel(5, listX, listY, listW, listH);
            TipDialog.drawTextOutlined(TextLoader.getText(5, "di_\u5217\u8868\u4e3a\u7a7a", (String[][]) null), listX + 5, listY + 10, 8321219, 0,
                    0);
        } else {
            ListManager.drawList(challengeStartKeyPage, listX + listW - 1, listY, listH);
            int rowHeight = ListManager.getStats(challengeStartKeyPage)[5] / ListManager.getItemCount(challengeStartKeyPage) - 3;
            short scrollY = ListManager.getStats(challengeStartKeyPage)[4];
            int[] oldClip = ScriptGraphics.getClip();
            ScriptGraphics.setClip(listX, listY - 3, listW, listH);
            for (int i = 0; i < ListManager.getItemCount(challengeStartKeyPage); i++) {
                int rowY = ListManager.itemOffset(challengeStartKeyPage, i);
                // only rows inside the visible area are drawn
                if (rowY + rowHeight - scrollY > 0 && rowY - scrollY <= listH) {
                    // A row is highlighted while focus is on the rows (levelTotal 1).
                    int selected = ListManager.getCursor(challengeStartKeyPage) == i && levelTotal == 1 ? 1 : 0;
                    TipDialog.drawPanel(5, listX, listY + rowY - scrollY, listW, rowHeight);
                    short[] icons = {3183, 3186, 3187, 3185, 3184};
                    int iconHeight = ScriptResourceApi.getImageHeight(icons[i % 5], 0);
                    int iconWidth = ScriptResourceApi.getImageWidth(icons[i % 5], 0);
                    ScriptResourceApi.drawImage(icons[i % 5], listX + 5, (rowHeight - iconHeight) / 2 + listY + rowY - scrollY, 0);
                    int level = findIndex(challengeIdPage);
                    // The progress comes from progressKey's level part, and the status texts
                    // follow the same rule as the level list.
                    int[] progress = findCourse((long) progressKey);
                    TipDialog.drawTextAt(i + 1 + ". " + guardNames[level][i], listX + 5 + iconWidth + 5, (rowHeight - ScriptGraphics.getLineHeight()) / 2 + listY + rowY - scrollY, 0,
                            8321219);
                    if (i < progress[1]) {
                        TipDialog.drawTextAt(TextLoader.getText(85, "di_\u5df2\u6d88\u706d", (String[][]) null),
                                ScriptGraphics.getTextWidth(i + 1 + ". " + guardNames[level][i]) + (iconWidth + (listX + 5) + 5),
                                (rowHeight - ScriptGraphics.getLineHeight()) / 2 + listY + rowY - scrollY, 0, challengeStatusColors[challengeColorIndex]);
                    } else if (i == progress[1]) {
                        TipDialog.drawTextAt(TextLoader.getText(86, "di_\u53ef\u6311\u6218", (String[][]) null),
                                ScriptGraphics.getTextWidth(i + 1 + ". " + guardNames[level][i]) + (iconWidth + (listX + 5) + 5),
                                (rowHeight - ScriptGraphics.getLineHeight()) / 2 + listY + rowY - scrollY, 0, challengeStatusColors[challengeColorIndex]);
                    } else if (i > progress[1]) {
                        TipDialog.drawTextAt(TextLoader.getText(112, "di_\u4e0d\u80fd\u6311\u6218", (String[][]) null),
                                ScriptGraphics.getTextWidth(i + 1 + ". " + guardNames[level][i]) + (iconWidth + (listX + 5) + 5),
                                (rowHeight - ScriptGraphics.getLineHeight()) / 2 + listY + rowY - scrollY, 0, challengeStatusColors[challengeColorIndex]);
                    }
                    if (selected != 0) {
                        TipDialog.drawPanel(3, listX - 2, rowY + listY - 3 - scrollY, listW + 4, rowHeight + 6);
                    }
                }
            }
            ScriptGraphics.setClip(oldClip[0], oldClip[1], oldClip[2], oldClip[3]);
        }
        TipDialog.drawCenteredFrame(listBackButton[0], listBackButton[1], 8, listBackButton[2], 2547, levelTotal == 0);
    }

    public static void parseCityInfo(String key) {
        TipDialog.setTipVisible(false);
        // The per-city tables are sized from cityIds.length on the first reply and again whenever
        // that length changes. Later replies of the same length reuse them.
        if (challengeEntryNames == null || challengeEntryNames.length != cityIds.length) {
            int[] dims = new int[2];
            int length = cityIds.length;
            dims[0] = length;
            dims[1] = 2;
            cityStats = (short[][]) Array.newInstance(short.class, dims);
            challengeEntryNames = new String[length][];
            entryLevels = new int[length][];
            entryCounts = new int[length][];
            entryIds = new long[length][];
            entryOwners = new String[length][];
        }
        // Reply layout after the result int 0: a city id, then for a known city a type byte, an
        // owner long, the current and last page shorts, a row count and per row a name, level,
        // count, owner and id.
        int result = DataStore.readInt(key);
        if (result == 0) {
            int index = indexOfCity(DataStore.readLong(key));
            int count;
            // An unknown city id gives zero rows, but the page view still opens.
            if (index >= 0) {
                challengeCityTypes[index] = DataStore.readByte(key);
                cityOwnerIds[index] = DataStore.readLong(key);
                cityDirty[index] = false;
                cityStats[index][0] = DataStore.readShort(key);
                cityStats[index][1] = DataStore.readShort(key);
                count = DataStore.readInt(key);
                if (count < 0) {
                    count = 0;
                }
                challengeEntryNames[index] = new String[count];
                entryLevels[index] = new int[count];
                entryCounts[index] = new int[count];
                entryIds[index] = new long[count];
                entryOwners[index] = new String[count];
                for (int i = 0; i < count; i++) {
                    challengeEntryNames[index][i] = DataStore.readUTF(key);
                    entryLevels[index][i] = DataStore.readInt(key);
                    entryCounts[index][i] = DataStore.readInt(key);
                    entryOwners[index][i] = DataStore.readUTF(key);
                    entryIds[index][i] = DataStore.readLong(key);
                }
            } else {
                count = 0;
            }
            pageItemCount = count;
            listState = cityInfoState; // its pages: the generals of the march that fought it
            initPageView();
            // cityLevel takes the current page of city challengeCityIndex.
            cityLevel = cityStats[challengeCityIndex][0];
            // The reply hands on the action that the request set aside (refreshAction: the browse view).
            applyPendingAction();
        } else if (result == 1) {
            TipDialog.showTip(TextLoader.getText(137, "di_\u63d0\u793a\u6ca1\u6709\u57ce\u6c60", (String[][]) null));
        }
    }

    /**
     * Builds the challenge page's screen: 0 the menu, 1 the challenge level list, 2 the process
     * panel.
     */
    public static void initPage() {
        if (challengeCurrentPage == 0) {
            initChallenge();
        } else if (challengeCurrentPage == 1) {
            drawBattleMenu();
        } else if (challengeCurrentPage == 2) {
            initPageTwo();
        }
    }

    public static void parseCityDetail(String key) {
        TipDialog.setTipVisible(false);
        // Reply layout after the result int 0: a city id, then for a known city a type byte, an
        // owner long, two ids, a value, name and owner texts and a flag. The detail menu opens
        // either way.
        int result = DataStore.readInt(key);
        if (result == 0) {
            int index = indexOfCity(DataStore.readLong(key));
            if (index >= 0) {
                challengeCityTypes[index] = DataStore.readByte(key);
                cityOwnerIds[index] = DataStore.readLong(key);
                cityDirty[index] = false;
                detailId = DataStore.readLong(key);
                detailOwnerId = DataStore.readLong(key);
                detailValue = DataStore.readInt(key);
                detailName = DataStore.readUTF(key);
                detailOwner = DataStore.readUTF(key);
                detailFlag = DataStore.readBoolean(key);
            }
            detailState = detailReadyState;
            openCityDetail();
        } else if (result == -1) {
            TipDialog.showTip(TextLoader.getText(137, "di_\u63d0\u793a\u6ca1\u6709\u57ce\u6c60", (String[][]) null));
        }
    }

    public static int updateChallengePage() {
        int result = -1;
        int pageResult;
        if (challengeCurrentPage == 0) {
            pageResult = updateChallenge();
            // Leaving the menu returns to the main list through pendingAction2.
            if (pageResult == 0) {
                exitMode = exitModeDefault;
                resetPendingAction2();
                return result;
            }
        } else if (challengeCurrentPage == 1) {
            pageResult = pollBattleInput();
        } else if (challengeCurrentPage == 2) {
            pageResult = updateProcessPanel();
        } else {
            pageResult = -1;
        }
        result = pageResult;
        return result;
    }

    public static void parseBattleReports(String key) {
        TipDialog.setTipVisible(false);
        int result = DataStore.readInt(key);
        if (result == 0) {
            // A negative count reads as 0 reports.
            int count = DataStore.readInt(key);
            if (count < 0) {
                count = 0;
            }
            String[] reports = new String[count];
            for (int i = 0; i < count; i++) {
                reports[i] = DataStore.readUTF(key);
                // An empty report is shown with the default name for its position and text 143;
                // defaults exist for positions 0 to 4.
                if (reports[i].equals("")) {
                    String[] defaultNames = {TextLoader.getText(138, "di_\u767d\u95e8\u697c", (String[][]) null),
                            TextLoader.getText(139, "di_\u65b0\u91ce", (String[][]) null),
                            TextLoader.getText(140, "di_\u6a0a\u57ce", (String[][]) null),
                            TextLoader.getText(141, "di_\u864e\u7262\u5173", (String[][]) null),
                            TextLoader.getText(142, "di_\u6d1b\u9633", (String[][]) null)};
                    reportText = reportText + (i + 1) + ". " + defaultNames[i] + "\n "
                            + TextLoader.getText(143, "di_\u6ca1\u6709\u6218\u62a5", (String[][]) null) + "\n";
                } else {
                    reportText = reportText + (i + 1) + ". " + reports[i] + "\n";
                }
            }
            // The reports show as a popup in the notice state.
            listState = reportState;
            showPopup(reportText);
        } else if (result == -1) {
            TipDialog.showTip(TextLoader.getText(143, "di_\u6ca1\u6709\u6218\u62a5", (String[][]) null));
        }
    }

    /**
     * Draws the challenge page screen chosen by challengeCurrentPage.
     */
    public static void drawChallengePage() {
        if (challengeCurrentPage == 0) {
            drawChallenge();
        } else if (challengeCurrentPage == 1) {
            drawChallengeStart();
        } else if (challengeCurrentPage == 2) {
            drawProcessPanel();
        }
    }

    /**
     * The challenge page starts on its menu.
     */
    public static void initChallenge() {
        viewState = viewChallengeState;
        challengeState = stateMenu;
        layoutMenuButtons();
    }

    public static int updateChallenge() {
        int result = -1;
        int next;
        // Menu: 0 leaves, 1 requests the hurdle data (6404), 2 shows the rules text.
        if (challengeState == stateMenu) {
            result = updateMenu();
            if (result == 0) {
                return 0;
            }
            if (result == 1) {
                sendRequest6404();
                TipDialog.showTipAndActivate(TextLoader.getText(53, "di_\u8054\u7f51\u6570\u636e\u8bf7\u6c42", (String[][]) null));
                next = result;
            } else if (result == 2) {
                challengeState = stateRules;
                showPopup(rulesText);
                next = result;
            } else {
                next = result;
            }
        } else {
            // Group list: back returns to the menu, a row opens the entry list in list mode 1.
            if (challengeState == challengeStateList) {
                int listResult = updateChallengeList();
                if (listResult == 1) {
                    challengeState = stateMenu;
                    return result;
                }
                if (listResult == 0) {
                    viewState = viewChallengeState;
                    challengeState = stateSubList;
                    setListMode(1);
                    return result;
                }
                return listResult;
            }
            if (challengeState == stateRules) {
                int textResult = updateCommonPanel();
                if (textResult == 0) {
                    challengeState = stateMenu;
                    return result;
                }
                return textResult;
            }
            // Entry list: a row opens the point choice, back returns to the group list in list
            // mode 0.
            if (challengeState == stateSubList) {
                next = updateChallengeList();
                if (next == 0) {
                    challengeState = statePrep;
                    initBattleLayout();
                    return result;
                }
                if (next == 1) {
                    challengeState = challengeStateList;
                    setListMode(0);
                }
            } else if (challengeState == statePrep) {
                // Point choice: a row shows a loading popup and requests page 1 of the chosen
                // entry's item (6416); back returns to the entry list.
                next = pollBattleChoice();
                if (next == 0) {
                    challengeState = statePopup;
                    showPopup(TextLoader.getText(53, "di_\u8054\u7f51\u6570\u636e\u8bf7\u6c42", (String[][]) null));
                    requestCityDetail(itemIds[groupIndex][itemIndex], 1);
                    return result;
                }
                if (next == 1) {
                    challengeState = stateSubList;
                    return result;
                }
            } else if (challengeState == statePopup) {
                next = updateCommonPanel();
                if (next == 0) {
                    challengeState = statePrep;
                    return result;
                }
            } else {
                next = result;
            }
        }
        result = next;
        return result;
    }

    public static void drawChallenge() {
        if (challengeState == stateMenu) {
            drawMenu();
        } else if (challengeState == challengeStateList) {
            drawChallengeList();
        } else if (challengeState == stateRules) {
            drawInfoPanel((short) 3192, null);
        } else if (challengeState == stateSubList) {
            drawChallengeList();
        } else if (challengeState == statePrep) {
            drawResultList();
        } else if (challengeState == statePopup) {
            drawInfoPanel((short) 3192, null);
        }
    }

    public static void layoutMenuButtons() {
        // Buttons sit on one row near bottomY: back at the right, rules (wide) at the left and
        // challenge between them. Example: panelX 10, panel width 220, buttons 50 and 70 give the
        // challenge button x 95.
        int buttonY = TipDialog.closeButtonY + TipDialog.bottomY - 2 - challengeButtonHeight - 3;
        menuBackButton = new int[]{TipDialog.panelX + TipDialog.panelWidth - challengeButtonWidth - 5, buttonY, challengeButtonWidth, challengeButtonHeight};
        challengeButton = new int[]{(TipDialog.panelX + challengeWideButtonWidth + TipDialog.panelX + TipDialog.panelWidth - challengeButtonWidth - challengeWideButtonWidth) / 2, buttonY, challengeButtonWidth, challengeButtonHeight};
        rulesButton = new int[]{TipDialog.panelX + 5, buttonY, challengeWideButtonWidth, challengeButtonHeight};
        menuFocus = 0;
    }

    // returns 0 for back, 1 for challenge, 2 for rules, -1 while nothing is chosen
    public static int updateMenu() {
        // Keys cycle the focus: up 0, 1, 2, 0; down 0, 2, 1, 0.
        int back = 0;
        int pointerState = TipDialog.getPressDelayState();
        int handled;
        if (pointerState == 0) {
            if (ScriptSystem.applyFlagsInverted(1, menuBackButton[0], menuBackButton[1], menuBackButton[2], menuBackButton[3]) || ScriptSystem.hasState(262144)) {
                menuFocus = 0;
                TipDialog.startPressDelay();
                ScriptSystem.resetCounters();
                handled = 0;
            } else if (ScriptSystem.applyFlagsInverted(1, rulesButton[0], rulesButton[1], rulesButton[2], menuBackButton[3]) || ScriptSystem.hasState(131072)) {
                menuFocus = 2;
                TipDialog.startPressDelay();
                ScriptSystem.resetCounters();
                handled = 0;
            } else if (ScriptSystem.applyFlagsInverted(1, challengeButton[0], challengeButton[1], challengeButton[2], challengeButton[3])) {
                menuFocus = 1;
                TipDialog.startPressDelay();
                ScriptSystem.resetCounters();
                handled = 0;
            } else if (ScriptSystem.hasState(1)) {
                if (menuFocus == 2) {
                    menuFocus = 0;
                } else {
                    menuFocus++;
                }
                ScriptSystem.resetCounters();
                handled = 0;
            } else if (ScriptSystem.hasState(2)) {
                if (menuFocus == 0) {
                    menuFocus = 2;
                } else {
                    menuFocus--;
                }
                ScriptSystem.resetCounters();
                handled = 0;
            } else if (ScriptSystem.hasState(65536)) {
                handled = 1;
                ScriptSystem.resetCounters();
            } else {
                handled = 0;
            }
        } else {
            handled = 0;
        }
        if (handled != 0 || pointerState == 2) {
            if (menuFocus == 0) {
                return back;
            }
            if (menuFocus == 1) {
                return 1;
            }
            if (menuFocus == 2) {
                return 2;
            }
        }
        return -1;
    }

    /**
     * Draws the challenge menu: text 87 in a box and three buttons highlighted by menuFocus.
     */
    public static void drawMenu() {
        int x = TipDialog.panelX + 5;
        int y = TipDialog.closeButtonY + 5;
        BattleScreen.showNoticeById((short) 3219);
        TipDialog.drawPanel(5, x, y, ScriptUtil.getScreenWidth() - 10 - TipDialog.panelX * 2, TipDialog.bottomY - challengeButtonHeight - 5 - 5 - ScriptGraphics.getLineHeight() - 10);
        TipDialog.drawShadowText(TextLoader.getText(87, "di_\u6b21\u6570\u5df2\u6ee11", (String[][]) null), x + 5, y + 5, x + 5,
                y + 5, ScriptUtil.getScreenWidth() - 10 - TipDialog.panelX * 2 - 10, ScriptUtil.getScreenHeight() / 2 - 15, challengeStatusColors[challengeColorIndex], 0);
        TipDialog.drawCenteredFrame(menuBackButton[0], menuBackButton[1], 8, menuBackButton[2], 2547, menuFocus == 0);
        TipDialog.drawCenteredFrame(rulesButton[0], rulesButton[1], 8, rulesButton[2], 3192, menuFocus == 2);
        TipDialog.drawCenteredFrame(challengeButton[0], challengeButton[1], 8, challengeButton[2], 3214, menuFocus == 1);
    }

    // returns 0 when a row is chosen, 1 for back, -1 while nothing is chosen
    public static int updateChallengeList() {
        // Returns 0 for a row and 1 for back once confirmed.
        int chosen = 0;
        int pointerState = TipDialog.getPressDelayState();
        // challengeCommonListKey holds the same text as commonListKey, so this reads the list
        // openList builds.
        challengeListSelected = itemIndex = ListManager.getCursor(challengeCommonListKey);
        if (listDepth == 0) {
            groupIndex = challengeListSelected;
        }
        int handled;
        if (pointerState == 0) {
            if (!ScriptSystem.applyFlagsInverted(1, listBackButton[0], listBackButton[1], listBackButton[2], listBackButton[3]) && !ScriptSystem.hasState(262144)) {
                // Keys act while the back button has focus: up returns focus to the rows.
                if (challengeListFocus != 0) {
                    if (ScriptSystem.hasState(1)) {
                        if (challengeListFocus == 0) {
                            challengeListFocus = 1;
                        } else if (challengeListFocus == 1) {
                            challengeListFocus = 0;
                        }
                        ScriptSystem.resetCounters();
                        handled = 0;
                    } else if (ScriptSystem.hasState(2)) {
                        if (challengeListFocus == 0) {
                            challengeListFocus = 1;
                        } else if (challengeListFocus == 1) {}
                        ScriptSystem.resetCounters();
                        handled = 0;
                    } else if (ScriptSystem.hasState(65536)) {
                        handled = 1;
                        ScriptSystem.resetCounters();
                    } else {
                        handled = 0;
                    }
                } else {
                    handled = 0;
                }
            } else {
                challengeListFocus = 1;
                TipDialog.startPressDelay();
                ScriptSystem.resetCounters();
                handled = 0;
            }
            // List input as elsewhere; a touch on a row also records the group while listDepth is
            // 0.
            int touch = ListManager.updateInput(challengeCommonListKey, 3);
            if (ListManager.getItemCount(challengeCommonListKey) != 0) {
                if (touch == ListManager.getItemCount(challengeCommonListKey)) {
                    if (ListManager.getItemCount(challengeCommonListKey) - 1 == ListManager.getItemCount(challengeCommonListKey) - 1) {
                        challengeListFocus = 1;
                    }
                } else if (touch <= -100) {
                    challengeListFocus = 0;
                    if (listDepth == 0) {
                        groupIndex = challengeListSelected;
                    }
                } else if (touch >= 10000) {
                    challengeListFocus = 0;
                    ScriptSystem.resetCounters();
                    if (listDepth == 0) {
                        groupIndex = challengeListSelected;
                    }
                    handled = 1;
                }
            }
        } else {
            handled = 0;
        }
        if (handled != 0 || pointerState == 2) {
            if (challengeListFocus == 0) {
                return chosen;
            }
            if (challengeListFocus == 1) {
                return 1;
            }
        }
        return -1;
    }

    public static void drawChallengeList() {
        short listX = ListManager.getStats(challengeCommonListKey)[0];
        short listY = ListManager.getStats(challengeCommonListKey)[1];
        short listW = ListManager.getStats(challengeCommonListKey)[2];
        short listH = ListManager.getStats(challengeCommonListKey)[3];
        // List mode 0 shows groups with notice 3224; mode 1 shows entries with notice 3223 and the
        // group name above the list.
        if (listMode == 0) {
            BattleScreen.showNoticeById((short) 3224);
        } else if (listMode == 1) {
            BattleScreen.showNoticeById((short) 3223);
            TipDialog.drawTextAt("\u3010" + groupNames[groupIndex][0] + "\u3011", listX, listY - (challengeLineHeightAlt + 5), 0, 65331);
        }
        if (ListManager.getItemCount(challengeCommonListKey) <= 0) {
            TipDialog.drawPanel(5, listX, listY, listW, listH);
            TipDialog.drawTextOutlined(TextLoader.getText(5, "di_\u5217\u8868\u4e3a\u7a7a", (String[][]) null), listX + 5, listY + 10, 8321219, 0,
                    0);
        } else {
            int innerWidth = ScriptUtil.getScreenWidth() - TipDialog.panelX * 2 - 20;
            BattleScreen.drawBackground();
            ListManager.drawList(challengeCommonListKey, listX + listW, listY, listH);
            int rowHeight = ListManager.getStats(challengeCommonListKey)[5] / ListManager.getItemCount(challengeCommonListKey) - 3;
            short scrollY = ListManager.getStats(challengeCommonListKey)[4];
            int[] oldClip = ScriptGraphics.getClip();
            ScriptGraphics.setClip(listX, listY, listW, listH);
            for (int i = 0; i < ListManager.getItemCount(challengeCommonListKey); i++) {
                int rowY = ListManager.itemOffset(challengeCommonListKey, i);
                // only rows inside the visible area are drawn
                if (rowY + rowHeight - scrollY > 0 && rowY - scrollY <= listH) {
                    int selected = ListManager.getCursor(challengeCommonListKey) == i && challengeListFocus == 0 ? 1 : 0;
                    TipDialog.drawPanel(5, listX, listY + rowY - scrollY, listW, rowHeight);
                    if (listMode == 0) {
                        drawUnitRow(i, listX - 2, listY + rowY - scrollY, listW, rowHeight);
                    } else {
                        drawCityRow(i, listX - 2, listY + rowY - scrollY, listW, rowHeight);
                    }
                    if (selected != 0) {
                        TipDialog.drawPanel(3, listX - 2, rowY + listY - 3 - scrollY, listW + 4, rowHeight + 6);
                    }
                }
            }
            ScriptGraphics.setClip(oldClip[0], oldClip[1], oldClip[2], oldClip[3]);
        }
        TipDialog.drawCenteredFrame(listBackButton[0], listBackButton[1], 8, listBackButton[2], 2547, challengeListFocus == 1);
    }

    /**
     * Process page: the state is reset and the panel built.
     */
    static void initPageTwo() {
        pageTwoState = pageTwoInitState;
        initProcessPanel();
    }

    /** Input of the detail state; its screen follows cityIndex (0 the waiting text, 1 the level flow, 2 the level list). */
    static int advanceState() {
        // Each screen's result goes straight to tickState.
        if (cityIndex == 0) {
            return pollExitInput();
        } else if (cityIndex == 1) {
            return processState();
        } else if (cityIndex == 2) {
            return updatePage();
        }
        return -1;
    }

    /** Sets up the screen of the detail state for cityIndex; update3 draws it. */
    static void updateMode() {
        // Screen 0 only needs its back button and focus; screens 1 and 2 run their own layout.
        if (cityIndex == 0) {
            rectBounds = new int[]{TipDialog.panelX + TipDialog.panelWidth - buttonWidth - 5, TipDialog.panelY + TipDialog.panelHeight - 2 - buttonHeight, buttonWidth, buttonHeight};
            rewardState = 0;
        } else if (cityIndex == 1) {
            handleNetworkMode();
        } else if (cityIndex == 2) {
            initLayout();
        }
    }

    /** Reports a cooldown that updateTimers has run out, once. */
    static boolean isVisible() {
        boolean expired = timerExpired;
        timerExpired = false;
        return expired;
    }

    /**
     * Copies the held-back action into pendingAction; see pendingAction2.
     */
    static void applyPendingAction() {
        pendingAction = pendingAction2;
    }

    /**
     * Stores the status reply's cleared flag as autoBattleOn.
     */
    static void setBusy(boolean value) {
        autoBattleOn = value;
    }

    static void setDetailRequired(boolean value) {
        detailRequired = value;
    }

    static void setCanRequest(boolean value) {
        canRequest = value;
    }

    /**
     * Chooses the row drawing of the group and entry list; see listMode.
     */
    static void setListMode(int mode) {
        listMode = mode;
    }

    /**
     * Sets selectedIndex, which is also the result view's focus.
     */
    static void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    // ---- reply with no handler ----

    /** The answer to the challenge start (6424): the information text that the panel shows (onInfoReceived reads it). */
    public static void loadList(String handle) {
        // Passes the reply straight to onInfoReceived.
        onInfoReceived(handle);
    }

    /** The city page (6416) has arrived: the list's detail view shows it, as a row that needs no page shows its own (update, action 0). */
    static void openCityDetail() {
        // The detail menu opens on its buttons, laid out for the current drawPending.
        listState = stateDetail;
        initButtons();
    }
}
