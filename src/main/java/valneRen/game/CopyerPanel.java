/*
 * Runs a group of copy screens from shared static state. tick() handles input and update() draws,
 * once per frame, and lastState chooses the flow: 0 is the chapter and stage screens, 1 the team
 * page, 4 the chest and result flow, and 5 the cutscene and order flow. Each flow has its own
 * sub-state byte: dialogMode, dialogState, copyerMode2 or subState. Layout methods create the
 * named ItemGroups, ListManager and PanelManager entries and the bounds arrays that the matching
 * input and draw methods read, so a layout must run first whenever a sub-screen opens. Requests go
 * out through named DataStore buffers and PacketBuffer, and public parse methods read the replies,
 * fill the shared arrays and switch the state bytes.
 */
package valneRen.game;

import scriptAPI.api.ScriptGraphics;
import scriptAPI.api.ScriptResourceApi;
import scriptAPI.api.ScriptSystem;
import scriptAPI.api.ScriptUtil;
import valneRen.data.PageData;
import valneRen.data.PageData2;
import valneRen.data.PageDataStore;
import valneRen.data.TextLoader;
import valneRen.game.comUI.CommandBuffer;
import valneRen.game.comUI.ItemGroups;
import valneRen.game.comUI.ListManager;
import valneRen.game.comUI.PanelManager;
import valneRen.SceneManager;
import valneRen.data.Role;
import valneRen.game.comUI.RollField;
import valneRen.data.UserSession;
import scriptAPI.api.DataStore;
import valneRen.net.PacketBuffer;
import valneRen.data.BuildingTable;
import valneRen.data.GeneralCache;
import valneRen.data.RoleTable;
import scriptAPI.api.ScriptMath;
import scriptAPI.api.Platform2;
import valneRen.net.PacketSync;

/**
 * Every member is static, so there is one shared screen session. Values persist between visits
 * until a layout or parse method overwrites them.
 */
public class CopyerPanel {
    /**
     * Stored by setNextState and returned by getNextState.
     */
    static byte nextState = 0;
    static boolean busy;
    /**
     * Set true when a cutscene script is entered and set false by changeState. update() paints its
     * full-screen background fill only while this is false.
     */
    public static boolean active = false;
    /**
     * Selects the sub-screen of the chapter and stage flow. advanceState runs the input for the
     * current value and renderState draws it, so both dispatch chains must list the same values, 1
     * to 19.
     */
    static byte dialogMode;
    /**
     * dialogMode values 2 to 5. 2 is the stage strip, 3 the stage info panel, 4 the team list for
     * a copy, and 5 the copy list used to create a team.
     */
    static final byte CMD_OPEN = 1;
    static final byte CMD_CONFIRM = 2;
    static final byte CMD_CANCEL = 3;
    static final byte CMD_BACK = 4;
    static final byte CMD_REFRESH = 5;
    /**
     * dialogMode values 6 to 10. 6 is the restriction screen, 7 the expedition page started from a
     * stage, 8 a panel opened by BattleScreen.showIlluPanel, 9 the records list, and 10 the popup
     * over the records list.
     */
    static final byte MODE_6 = 6;
    static final byte MODE_7 = 7;
    static final byte MODE_8 = 8;
    static final byte MODE_9 = 9;
    static final byte MODE_10 = 10;
    static final byte MODE_RESULT = 11;
    static final byte ROW_LIMIT = 12;
    static final byte MODE_DETAIL = 13;
    static final byte actionLinkBox = 14;
    static final byte actionBoxOpen = 15;
    static final byte stateSixteen = 16;
    static final byte actionTopBar = 17;
    static final byte actionBottomBar = 18;
    /**
     * listX is the left edge of the selected stage slot. drawPanel2 writes it each frame, and
     * scrollPrev, scrollNext and shiftSelection compare it with the arrow rectangles, so they work
     * from the value of the last draw. listY is the top of the selection frame and is set by
     * initChooseScreen.
     */
    static int listX = 0;
    static int listY = 0;
    static int listWidth = 0;
    static int listGap = 0;
    /**
     * Horizontal scroll of the stage strip in pixels. scrollNext subtracts one slot width (slot
     * image width plus 6) and scrollPrev adds it back. initChooseScreen resets it to zero.
     */
    static int scrollOffset = 0;
    /**
     * Content height of the stage info panel, computed by layoutInfoPanel. handleInput3 compares
     * it with the visible height to decide whether focus may stop on that panel.
     */
    static int infoY = 0;
    /**
     * Focus on the info screen: 1 is the button row and 0 the scrolling text panel. handleInput
     * lets focus leave the buttons only when the text is taller than the panel.
     */
    static int focusState = 0;
    /**
     * Index of the selected info-screen button. handleInput refreshes it each frame and uses it
     * when a button is activated.
     */
    static int selectedIndex;
    /**
     * Scroll range that buildInfoPanel gives the listPanelKey text panel: the text height plus
     * room for the fixed lines drawn above the text.
     */
    static int scrollOffset2 = 0;
    /**
     * Variant of the info panel that buildInfoPanel builds and getMode() returns. 0 and 1 show a
     * stage, with 1 adding the team button, and 2 shows the copy result. It is written through
     * setPendingState.
     */
    static byte mode = 0;
    /**
     * Focus on the records screen: 0 is the record list and 1 the Return button row.
     */
    static int copyerStep;
    /**
     * True from the moment a record request is sent until updateCopyerPanel turns loadTable's rows
     * into list items. While it is set, the records screen shows the loading text and keeps
     * repainting.
     */
    static boolean needsRefresh;
    /**
     * Cursor of the records list. handleStatePopup uses it to pick the account id and name for its
     * actions.
     */
    static int selectedIndex2 = 0;
    /**
     * Touch rectangles {x, y, w, h} of the previous and next arrows on the team list, built by
     * layoutCopyerPanel.
     */
    static short[] prevButtonBounds = null;
    static short[] nextButtonBounds = null;
    /**
     * Focus on the team list screen: 0 is the copy selector under the arrows, 1 the list with its
     * join buttons, and 2 the bottom button row.
     */
    static int groupStep = 0;
    final static byte HEADER_HEIGHT = 19;
    static int pendingTotal;
    /**
     * Step of the cost confirmation run by checkItemCost: 0 none, 1 the yes/no tip is showing, 2
     * the expedition page has been started.
     */
    static byte hasPending = 0;
    final static byte FLAG_ONE = 1;
    final static byte FLAG_TWO = 2;
    /**
     * Copy id that is waiting for the cost confirmation, stored by setPendingItem.
     */
    static short itemId;
    /**
     * Which list setMode built: 0 the chapter list, 1 the copy list. The team page draw methods
     * show a tip title instead of the framed header when it is 2.
     */
    static byte listKind;
    /**
     * Focus in the list built by setMode: 0 the list rows, 1 the bottom buttons.
     */
    static int listIndex;
    /**
     * Height of the title row above the records or copy list. It is 30 when a title is drawn and 0
     * otherwise, and the list top moves down by this amount.
     */
    static int rowHeight2 = 0;
    /**
     * Chapter being shown, used as the index into copyerIds, chapterItems and the other
     * per-chapter arrays.
     */
    static int chapterIndex = 0;
    /**
     * Cursor of the copy list when listKind is 1; handleGroupSetInput uses it to pick the copy.
     * layoutCopyPanel also writes the panel height, 240 or 320, into this field.
     */
    static int columnCount = 0;
    /**
     * Set while the chapter list waits for parseGroups. handleInput2 builds the list and clears
     * the flag on the first frame that groupNames is present. setSyncFlag also writes it.
     */
    static boolean isBusy = false;
    /**
     * Focus on the stage strip screen: 0 the strip, 1 the scrollable info panel, 2 the enter and
     * return buttons.
     */
    static int selIndex = 0;
    /**
     * Index of the stage inside the current chapter. It follows the selector in handleInput3 and
     * is also set by advanceCursor and shiftSelection.
     */
    static int itemIndex = 0;
    static int mainTimer = 0;
    static int innerTimer = 0;
    /**
     * Width of the stage strip between its two arrows, computed by initChooseScreen. Dividing it
     * by the slot width gives the number of slots that fit.
     */
    static int listHeight = 0;
    /**
     * Usable panel width: screen width minus 10 minus twice TipDialog.panelX. Set by
     * initChooseScreen.
     */
    static int areaRight = 0;
    /**
     * Touch rectangles {x, y, w, h} of the arrows beside the stage strip. buttonRectA is the left
     * arrow and bottomTouchRect the right one.
     */
    static short[] buttonRectA = null;
    static short[] bottomTouchRect = null;
    /**
     * Focus on the chest reward screen: 0 the reward list, 1 the continue button.
     */
    static int teamSlot;

    /** 当前对话状态，决定 updateTick / drawByState 的分发 */
    static byte dialogState;
    final static byte DIALOG_ONE = 1;
    final static byte DIALOG_TWO = 2;
    final static byte DIALOG_THREE = 3;
    final static byte DIALOG_FOUR = 4;
    final static byte DIALOG_FIVE = 5;
    /**
     * Set when a team detail request is sent and cleared at the end of loadGroupList. isTeamReady
     * returns it, so the reply can tell that it answers an outstanding request.
     */
    static boolean dialogOpen = false;
    /**
     * Layout code given to startCopy. The team page is rebuilt with it when a tip or the detail
     * page closes.
     */
    static int        targetIndex = 0;
    /**
     * Layout variant of the team page, set by layoutCopyPanel or buildGroupBar. It selects the
     * bottom buttons and indexes the status texts in drawPanel, so it must be 0 to 5.
     */
    static byte     groupType   = 0;
    static int rowHeight4 = 0;
    /**
     * Focus on the column-style team page: 0, 1 and 2 are member columns and equal the row index
     * in copyerNames2, and 3 is the bottom button row. handleListInput uses 0 for the list and 1
     * for the buttons.
     */
    static int selectMode = 0;
    /**
     * Index of the selected bottom button on the team page. updateTick compares it with the button
     * count to tell which button raised the confirmation tip.
     */
    static int buttonFocus = 0;
    /**
     * List cursor that buildGroupBar restores when the list has focus.
     */
    static int listHandle;
    /**
     * Millisecond time of the last refresh on the team page. Another refresh is allowed after 1000
     * ms.
     */
    static long lastRefreshTime;
    /**
     * Time of the last refresh on the team list, in seconds. Another refresh needs 10 seconds.
     */
    static long listRefreshTime;

    /** 上次刷新的时间 */
    static long lastActionTime;
    /**
     * Member column rectangles {x, y, w, h} built by layoutCopyPanel: A on the left, B in the
     * middle, C on the right. Only their x values differ.
     */
    static short[] buttonBoundsA;
    static short[] buttonBoundsB;
    static short[] buttonBoundsC;
    static int panelWidth = 0;
    /**
     * Index into copyIds of the copy whose teams are listed. It is also the selected index of
     * createSelectComKey.
     */
    static int groupIndex = 0;
    /**
     * Cursor of the team list, copied each frame by handleCopyerInput.
     */
    static int groupSelIndex;
    /**
     * Selected button in whatever bottom row copyerComId currently holds. Its meaning depends on
     * which layout built that group: the team list or the member detail page.
     */
    static int copyerMode;
    static int copyerListCount;
    /**
     * Height of frame 2 of image 1644, used for the team list header row.
     */
    static int headerHeight = 0;
    /**
     * Selected join button. It is also the team row whose id is sent when joining.
     */
    static int itemIndex2;
    /**
     * Selected item on the restriction screen: 0 to 4 are check boxes, 5 is confirm and 6 is
     * return.
     */
    static int selectedButton = 0;
    /**
     * Row step of the restriction screen, about one ninth of the panel height.
     */
    static int rowHeight5 = 0;
    /**
     * Restriction code packed as the pos field when a team is created: 3, 2, 1 or 0 for the first
     * set check box, or 4 when no box is set.
     */
    static byte copyMode;
    /**
     * Step of the chest and result flow run by updateBoxState: 1 and 4 the info panel, 2 choosing
     * chests, 3 entered after layoutChests, 5 waiting for a cutscene or the network.
     */
    static byte copyerMode2 = 0;
    final static byte TAB_ONE = 1;
    final static byte TAB_TWO = 2;
    final static byte TAB_THREE = 3;
    final static byte TAB_FOUR = 4;
    final static byte TAB_FIVE = 5;

    /** 各宝箱选中框 {x, y, w, h} */
    static short[][] boxRects = null;

    /** 当前选中宝箱索引 */
    static int selectedBox;
    /**
     * Height of the chest dialog set by initTreasureBoxes, or of the header frame set by
     * layoutChests. Whichever method ran last decides the value.
     */
    static short panelHeight;
    /**
     * Time the chest choice was sent. If no reply arrives within 30000 ms, the choice is reset.
     */
    static long openTime;
    static boolean boxLocked;
    public final static byte TYPE_EIGHT = 8;
    public final static byte TYPE_NINE = 9;
    public final static byte TYPE_TEN = 10;
    public final static byte TYPE_ELEVEN = 11;
    /**
     * Status byte from the last server reply. updateTick, handleCommand and the parse methods
     * branch on it.
     */
    public static byte boxMode;
    /**
     * Last boxMode that has been acted on. syncModeChanged copies boxMode into it and reports
     * whether the two differed, so once-per-change actions are not repeated. Setting it to -1
     * forces the next status to count as new.
     */
    public static byte currentMode;
    /**
     * Returned by getSelectedId after setSelectedSlot stores it.
     */
    public static short selectedSlot;
    public static byte activeTab;
    /**
     * Returned by getPhase and written by setPhase2. Replies branch on it; for example,
     * loadGroupList does not open the team page for a phase 3 reply when the page is not already
     * showing.
     */
    static byte phase = 0;

    // 章节id列表
    public static short[] copyerIds = null;
    /**
     * Chapter titles from parseGroups. The field is null until that reply arrives, and
     * drawSelectList and setMode use null as the loading test.
     */
    public static String[] groupNames = null;
    /**
     * Per-chapter image ids from parseGroups: the icon and name images drawn in the chapter row,
     * and the titles passed to getArrowIcon for the logo.
     */
    public static short[] copyerIcons = null;
    public static short[] copyerNames = null;
    public static short[] copyerTitles = null;

    // 章节是否已开放
    public static boolean[] chapterOpened = null;

    // 章节内关卡列表
    public static short[][] chapterItems = null;
    /**
     * Per stage, true when the stage is unlocked. Closed chapters get empty arrays.
     */
    public static boolean[][] boolGrid = null;
    /**
     * Per stage, the number of times image 3718 is drawn on the stage's slot in the strip. -1
     * draws none.
     */
    public static byte[][] byteGridA = null;
    /**
     * Copy ids listed by the copy list and the team list, filled from getTeamMembers.
     */
    public static short[] copyIds = null;
    /**
     * Team ids per copy, indexed like copyIds. An entry stays null until loadGroupRecords stores
     * the reply for that copy.
     */
    public static int[][] copyData = null;
    /**
     * Member count of each listed team, drawn as count/maximum.
     */
    public static byte[][] byteGridB = null;
    /**
     * Team names and subtitles per copy, drawn in the team list rows.
     */
    public static String[][] copyNames = null;
    public static String[][] copySubtitles = null;
    public static long[] stampList = null;
    /**
     * Member names of the current team, from loadGroupList. The field is null while a refresh is
     * pending, and the team page then shows the loading text.
     */
    public static String[] copyerNames2 = null;
    /**
     * Team panel geometry from layoutCopyPanel: contentY is the panel width (221) and innerHeight
     * its height.
     */
    static int contentY = 0;
    static int innerHeight = 0;
    /**
     * Top-left corner of the team panel, centred on screen by layoutCopyPanel.
     */
    static int panelX = 0;
    static int panelY = 0;
    /**
     * headerY is the top of the panel content below the frame, and footerGap is the height from
     * there to the panel bottom.
     */
    static int headerY = 0;
    static int footerGap = 0;
    /**
     * Pixel gap between member columns.
     */
    static int cellGap = 0;
    static int buttonSize = 0;
    /**
     * Member column remembered when focus moves down to the buttons. getSceneCode returns it so
     * the column can be restored.
     */
    static int detailIndex;
    /**
     * Height of the member detail header: frame 2 of image 1644.
     */
    static int headerHeight2 = 0;
    static int listCount = 0;
    /**
     * Member whose detail page is shown, as an index into copyerNames2. It is reset to 0 when it
     * is out of range.
     */
    static int detailGroup = 0;
    /**
     * Focus on the member detail page: 0 the member selector, 1 the unit list, 2 the bottom
     * buttons.
     */
    static int detailSlot;
    /**
     * Touch rectangles of the previous and next member arrows on the detail page, built by
     * initLayout.
     */
    static short[] copyBtnRect = null;
    static short[] gridFlags = null;
    public final static byte SLOT_0 = 0;
    public final static byte SLOT_1 = 1;
    public final static byte SLOT_2 = 2;
    public final static byte SLOT_3 = 3;
    public final static byte SLOT_4 = 4;
    public final static byte SLOT_5 = 5;
    public final static byte SLOT_6 = 6;
    public final static byte SLOT_7 = 7;
    /**
     * Per record from loadTable: the time in milliseconds, shown as a duration, and the account id
     * used for the battle request. An account id of -1 means there is no battle.
     */
    public static long[] copyerTimes = null;
    public static long[] copyerAccountIds = null;
    /**
     * Order data read by selectItem. itemId2 is submitted through MilitaryScreen.submitOrder, and
     * itemCode finds the intro flag in the map table.
     */
    static long itemId2;
    static byte itemType;
    static short itemCode;
    static int itemCount;
    /**
     * Set true by sendStartCopy and returned by isFinished. selectItem acts on the scene only when
     * this is set or the scene is 69.
     */
    static boolean detailVisible = false;
    /**
     * Copy result values from loadCopyData, drawn by drawInfoPanel: two counts, a duration in
     * milliseconds, and costType copies of image 3718.
     */
    static int costA = 0;
    static int costB = 0;
    static long costTime;
    static byte costType = 0;
    /**
     * True when the result carried footerText, which is then shown after text 1142.
     */
    static boolean hasExtra = false;

    /** 已开启的宝箱编号 */
    public static byte[] boxOrder = null;
    /**
     * Reward names, one per row in the chest reward list.
     */
    public static String[] extraNames = null;
    /**
     * Copy id of the last result. parseGroups uses it to reopen that stage.
     */
    public static short targetId;
    /**
     * Level of each team member, shown next to the member's name.
     */
    public static byte[] byteArray = null;
    /**
     * Per team member, arrays with one entry per unit: detailRows holds names, memberItems icon
     * ids, byteGridC levels, byteGridD ids for GeneralCache, intGridA and intGridB a value pair,
     * byteGridE BuildingTable ids, and intCube another pair whose first value is drawn as a level.
     */
    public static String[][] detailRows = null;
    public static short[][] memberItems = null;
    public static byte[][] byteGridC = null;
    public static byte[][] byteGridD = null;
    public static int[][] intGridA = null;
    public static int[][] intGridB = null;
    public static byte[][] byteGridE = null;
    public static int[][][] intCube = null;
    /**
     * Team id that the team page's buttons send together with copyId. loadGroupList stores it.
     */
    public static int columnCount2;

    /** 当前远征副本 ID */
    public static int copyId;
    /**
     * Restriction label of the current team, shown in the page title. It is empty when the team
     * has no restriction.
     */
    public static String filterName = null;
    /**
     * Number of members in the current team.
     */
    public static int pageCount;
    /**
     * Unit count of each member. A count of 0 shows text 1179 in the member's column instead of
     * unit icons.
     */
    public static int[] memberCounts = null;
    /**
     * Status code computed by loadGroupList and passed to startCopy as the page layout.
     */
    public static int resultCode = 0;
    static int pageIndex;
    public final static byte RES_0 = 0;
    public final static byte RES_1 = 1;
    public final static byte RES_2 = 2;
    public final static byte RES_3 = 3;
    public final static byte RES_4 = 4;
    public final static byte KIND_ONE = 1;
    public final static byte KIND_ZERO = 0;
    /**
     * Record rows from loadTable: a key, a name and a suffix per row.
     */
    public static long[] keys;
    public static String[] copyerNames3;
    public static String[] copyerSuffixes;
    static int bottomLimit = 0;
    /**
     * Return code stored by setPageIndex. getTeamReturnCode returns it, and parseGroups opens the
     * latest stage when it is 3 or 4.
     */
    static int pageIndex2 = 0;
    /**
     * Image id whose frame 2 gives the arrow size on the stage strip.
     */
    final static short BUTTON_ID = 1644;
    static int pageLimit;
    /**
     * Text colours. refreshTeamCopy fills this with one palette colour and colorIndex stays 0, so
     * every draw method that indexes it relies on refreshTeamCopy having run.
     */
    static int[] colorTable;
    static boolean pageReady;
    static boolean pageLoaded;
    static byte pageStep;
    /**
     * The screen size and the widths derived from it below are read once, when the class loads. On
     * a 240-pixel-wide screen itemSlotHeight is 240*5/240 = 5, so buttonWidth is 5*2+40 = 50 and
     * buttonWidthWide is 70. At 480 pixels wide they become 60 and 80.
     */
    static int screenWidth = ScriptUtil.getScreenWidth();
    static int screenHeight = ScriptUtil.getScreenHeight();
    final static byte modeIdle = 0;
    final static byte MODE_TWO = 1;
    final static byte MODE_THREE = 2;
    final static byte modeDone = 3;
    final static byte MODE_FOUR = 4;
    final static byte MODE_FIVE = 5;
    /**
     * Line height of the current font, used for every row height and text offset.
     */
    static int lineHeight = ScriptGraphics.getLineHeight();
    /**
     * Text width of panels. Several layout methods reassign it (panel width minus 15) before they
     * build their lists.
     */
    static int contentWidth = TipDialog.panelWidth - 15;
    static int itemSlotHeight = screenWidth * 5 / 240;
    static int rowPadding = 5 * screenHeight / 320;
    static int buttonWidth = itemSlotHeight * 2 + 40;
    static int buttonWidthWide = itemSlotHeight * 2 + 60;
    /**
     * Frame size 8 from TipDialog. It is subtracted from the panel bottom so the bottom button row
     * fits inside the panel.
     */
    static int bottomMargin = TipDialog.getFrameWidth(8);
    static int colorIndex = 0;
    /**
     * Set by initTreasureBoxes so that drawChestDialog dims the screen once, before the first
     * chest frame.
     */
    static boolean firstDraw = true;
    /**
     * Last value passed to changeState.
     */
    static byte state = modeIdle;
    /**
     * Step of the cutscene flow when lastState is 5: 0 the script is playing, 1 the retry question
     * is showing, 2 the order result is awaited.
     */
    static byte subState = modeIdle;
    /**
     * Step of the result flow. 0 waits for the connection, 1 and 2 show tips, and with 3
     * loadCopyData opens the info panel directly.
     */
    public static byte chestMode = modeIdle;

    /**背景图image key*/
    static String groupBakImageKey = "copyergroupbakimage";
    /**
     * Refresh-pending flag. handleGroupSetInput sets it, and selectItem and handleCommand clear
     * it. While it is set, a status 9 to 11 reply sends the start request straight away.
     */
    static boolean active2 = false;
    static boolean pendingRefresh = false;
    /**
     * Keys that name the ItemGroups groups and ListManager lists. The same key ties a screen's
     * layout, input and draw code together, so every use of a key must change together.
     */
    static String unitListKey = "copyunitelist";
    static String chooseComKey = "copyerchoosecom";
    static String chooseSelKey = "copyerchoosesel";
    /**
     * copyerInfoKey names the PanelManager panel of the stage strip screen. infoPanelKey has the
     * same text but names an ItemGroups group on the info screen, so the two are held by different
     * managers.
     */
    static String copyerInfoKey = "copyerinfopanel";
    static int rowHeight3 = 30;
    static boolean atEnd = false;
    static String infoPanelKey = "copyerinfopanel";
    static String listPanelKey = "chooseselinfopanel";
    static int rowHeight = 30;
    static String infoText = "";
    static String copyerGongLueListId = "copyergongluelist";
    static String createSelectComKey = "createselectcom";
    static String copyerListComId = "createcopyerlist";
    static String copyerComId = "createcopyercom";
    static String copyerJoinComId = "createcopyerjoincom";
    /**
     * Set when the list hands focus to a join button, so the activation in that same frame is
     * swallowed instead of sending a join.
     */
    static boolean skipNextAction = false;
    /**
     * Set each time a team group request is sent. drawCopyerList2 then shows the loading text
     * instead of the empty-list text, and the screen keeps repainting.
     */
    static boolean connectFailed = false;
    static String createGroupSetComKey = "creategroupsetcom";
    /**
     * Restriction check boxes. Indices 0 to 3 exclude each other, and index 4 is the automatic
     * option, which starts true.
     */
    static boolean[] selectedFlags = new boolean[]{false, false, false, false, true};

    /** 各宝箱是否带奖励提示 */
    static boolean[] boxDone = new boolean[]{false, false, false};
    static byte boxStep = 0;
    static String winOpenTreCom = "winopentrecom";
    static String winOpenTreList = "winopentrelist";

    /** 创建 Command 的名字 */
    static String createGroupCmd = "creategroupcom";
    static String createGroupList = "creategrouplist";
    /**
     * Gate for refresh requests. It opens again after the 10-second wait on the team list or the
     * 1000 ms wait on the team page.
     */
    static boolean canRefresh = true;
    /**
     * Set when the team page is built or refreshed. After 20 seconds the page sends one new start
     * request and clears the flag.
     */
    static boolean autoRefreshPending = false;
    static String groupInfoListKey = "itemlistgrounpinfo";
    static String detailComKey = "generaldetailcom";
    static String detailListKey = "generaldetaillist";
    /**
     * Stored by setSelectedId and returned by getSelectedIndex.
     */
    public static short noSelection = -1;
    /**
     * Result text from loadCopyData, shown at the top of the result info panel.
     */
    public static String headerText = "";
    static String footerText = "";
    /**
     * Used as the width of the wider buttons: itemSlotHeight * 2 + 60, the same value as
     * buttonWidthWide.
     */
    static int cancelButtonY = itemSlotHeight * 2 + 60;
    static boolean copyerFlag;
    static byte copyerMode1;
    static int pageIndex1;
    /**
     * Set by startCopy so that update() draws the team background once on the next frame.
     */
    static boolean active3 = false;
    static byte pendingMode;
    static int countDown;
    /**
     * Set when a message or a new layout needs the team background redrawn. update() clears it
     * after drawing.
     */
    static boolean kicked;
    static boolean ready;
    /**
     * Top-level flow read by tick() and update(): 0 chapter and stage screens, 1 team page, 4
     * chest and result flow, 5 cutscene flow. setPhase writes it.
     */
    static byte lastState;
    static final byte QUIT_BUTTON = 4;
    static final byte PSTATE2 = 2;
    /**
     * Cursor of the team list, copied each frame by handleListInput.
     */
    static int cursorIndex;
    static int selectedDetail;
    static int totalItems;
    /**
     * Fight result read by parseGroups. A value of 4 or 5 moves the reopened stage on to the next
     * one.
     */
    static byte fightResult;
    static final byte PHASE_RESULT = 11;
    static final byte PHASE_REWARD = 13;
    static final byte PHASE_LAST = 19;
    public static String[] copyUnitNames;
    public static int headerValue;
    public static int currentCopyerId;
    static int tickCounter;
    static byte stepState = 0;
    static boolean recordsLoading = false;
    static boolean shown;
    static int cursorX;
    static int cursorY;
    static int copyIndex;
    static int entryIndex;
    static int tick;
    static boolean refreshing;
    /**
     * Widths of the return and enter buttons on the stage strip screen.
     */
    static int returnButtonWidth = CopyerPanel.itemSlotHeight * 2 + 40;
    static int enterButtonWidth = CopyerPanel.itemSlotHeight * 2 + 60;
    static byte pageState = 0;
    static boolean listDirty = false;

    // Set once the last item has been scrolled fully into view.
    static boolean atListEnd = false;
    static int stepCounter;

  static {
    copyerFlag = false;
  }

    /**
     * Returns mode, as written by setPendingState.
     */
    static byte getMode() {
        return mode;
    }

    /**
     * Builds the info screen for the current stage or result: a bottom button row in infoPanelKey
     * chosen by mode, the text in infoText, and the listPanelKey scroll panel sized to that text.
     * handleInput and drawInfoPanel read all three, so this must run whenever the screen opens or
     * mode changes.
     */
    static void buildInfoPanel() {
        int sX = TipDialog.panelX + 5;
        // Top of the text panel: below title image 2933 and a title row of rowHeight, with
        // 10-pixel gaps. drawInfoPanel and handleInput repeat this formula.
        int sY = TipDialog.panelY + 10 + ScriptResourceApi.getImageHeight((int)2933, (int)0) + rowHeight + 10;
        int sW = ScriptUtil.getScreenWidth() - 10 - TipDialog.panelX * 2;
        // The panel ends 4 + bottomMargin + 5 pixels above the panel bottom, leaving room for the
        // button row.
        int limitHeight = TipDialog.panelY + TipDialog.panelHeight - 4 - bottomMargin - 5 - sY;
        String str = "";
        // The group is removed first so that rebuilding the screen does not add its buttons twice.
        ItemGroups.removeGroup(infoPanelKey, true);
        if (mode == modeIdle) {
            String[] strArray = new String[]{"", "", ""};
            // Mode 0 has three buttons: expedition, records and return. handleInput matches them
            // by index 0, 1 and 2.
            CommandBuffer.addCommandWithText(strArray[0], 8, 2546, 2546, "", buttonWidth);
            CommandBuffer.addCommandWithText(strArray[1], 8, 3707, 3707, "", buttonWidth);
            CommandBuffer.addCommandWithText(strArray[2], 8, 2547, 2547, "", buttonWidth);
            if (ItemGroups.addGroup(infoPanelKey) == 0) {
                ItemGroups.addPositionedItem(infoPanelKey, strArray[0], TipDialog.panelX + 5, TipDialog.panelY + TipDialog.panelHeight - 5 - bottomMargin);
                // The middle button is centred at panelX + 5 + (panelWidth - buttonWidth) / 2.
                ItemGroups.addPositionedItem(infoPanelKey, strArray[1], TipDialog.panelX + 5 + (TipDialog.panelWidth - buttonWidth) / 2, TipDialog.panelY + TipDialog.panelHeight - 5 - bottomMargin);
                ItemGroups.addPositionedItem(infoPanelKey, strArray[2], TipDialog.panelX + TipDialog.panelWidth - 5 - buttonWidth, TipDialog.panelY + TipDialog.panelHeight - 5 - bottomMargin);
            }
            infoText = PageData.getHint(chapterItems[chapterIndex][itemIndex]);
            focusState = 1;
        } else if (mode == 1) {
            String[] strArray = new String[]{"", "", "", ""};
            // Mode 1 has four buttons, with the team button first. handleInput maps index 0 to the
            // team list and index 3 to return.
            CommandBuffer.addCommandWithText(strArray[0], 8, 2743, 2743, "", buttonWidth);
            CommandBuffer.addCommandWithText(strArray[1], 8, 5978, 5978, "", buttonWidth);
            CommandBuffer.addCommandWithText(strArray[2], 8, 3707, 3707, "", buttonWidth);
            CommandBuffer.addCommandWithText(strArray[3], 8, 2547, 2547, "", buttonWidth);
            if (ItemGroups.addGroup(infoPanelKey) == 0) {
                ItemGroups.addPositionedItem(infoPanelKey, strArray[0], TipDialog.panelX + 5, TipDialog.panelY + TipDialog.panelHeight - 5 - bottomMargin);
                // The middle buttons are spread evenly with gap = (panelWidth - 4 * buttonWidth -
                // 10) / 3. With panelWidth 230 and buttonWidth 50 the gap is (230 - 200 - 10) / 3
                // = 6, so the second button starts at panelX + 61 and the third at panelX + 117.
                ItemGroups.addPositionedItem(infoPanelKey, strArray[1], TipDialog.panelX + 5 + buttonWidth + (TipDialog.panelWidth - buttonWidth * 4 - 10) / 3, TipDialog.panelY + TipDialog.panelHeight - 5 - bottomMargin);
                ItemGroups.addPositionedItem(infoPanelKey, strArray[2], TipDialog.panelX + 5 + (buttonWidth + (TipDialog.panelWidth - buttonWidth * 4 - 10) / 3) * 2, TipDialog.panelY + TipDialog.panelHeight - 5 - bottomMargin);
                ItemGroups.addPositionedItem(infoPanelKey, strArray[3], TipDialog.panelX + TipDialog.panelWidth - 5 - buttonWidth, TipDialog.panelY + TipDialog.panelHeight - 5 - bottomMargin);
            }
            infoText = PageData.getHint(chapterItems[chapterIndex][itemIndex]);
            // copyIds is refilled with this stage and the other unlocked stages; the team list
            // then pages through them.
            copyIds = getTeamMembers(chapterItems[chapterIndex][itemIndex]);
            focusState = 1;
        } else if (mode == 2) {
            String[] strArray = new String[]{"", ""};
            // Mode 2 has a single button, on the right.
            CommandBuffer.addCommandWithText(strArray[0], 8, 3523, 3523, "", buttonWidth);
            if (ItemGroups.addGroup(infoPanelKey) == 0) {
                ItemGroups.addPositionedItem(infoPanelKey, strArray[0], TipDialog.panelX + TipDialog.panelWidth - 5 - buttonWidth, TipDialog.panelY + TipDialog.panelHeight - 5 - bottomMargin);
            }
            // A boxMode 3 result shows the header text, text 1137 and the stage text of targetId,
            // or of the current stage when chapterItems is present. Other results build the label
            // text in str.
            if (getMode() == 2 && boxMode == 3) {
                infoText = headerText + TextLoader.getText((int)1137, "", (String[][])null) + "\n" + PageData.getText(chapterItems == null ? targetId : chapterItems[chapterIndex][itemIndex]);
                str = "";
            } else {
                infoText = headerText;
                str = infoText + TextLoader.getText((int)1138, "", (String[][])null) + TextLoader.getText((int)1139, "", (String[][])null) + TextLoader.getText((int)1140, "", (String[][])null) + TextLoader.getText((int)1141, "", (String[][])null) + "\n" + (hasExtra && boxMode != 3 ? TextLoader.getText((int)1142, "", (String[][])null) + "" + footerText : "");
            }
            focusState = 1;
        }
        PanelManager.removePanel(listPanelKey);
        short[] sArray = new short[]{(short) sX, (short) sY, (short) sW, (short) limitHeight};
        PanelManager.addPanel(listPanelKey, sArray);
        // n5 is set for boxMode 4 or 5 results. Those measure str and reserve 3 more lines; the
        // others measure infoText and reserve 5 lines for the labels drawn above it.
        int n5 = mode == 2 && (boxMode == 4 || boxMode == 5) ? 1 : 0;
        int n6 = TipDialog.getTextHeight(n5 == 0 ? infoText : str, sArray[2] - 10);
        // Example: a text height of 40 with lineHeight 16 gives 40 + 80 = 120 in the five-line
        // case.
        scrollOffset2 = n6 + (n5 != 0 ? lineHeight * 3 : lineHeight * 5);
        PanelManager.setRange(listPanelKey, sArray[2] - 10, scrollOffset2);
    }

    /**
     * Input for the info screen built by buildInfoPanel. It returns 0 when the return button of
     * mode 0 (index 2) or mode 1 (index 3) is activated, and -1 in every other case, including
     * after it has started another sub-screen. advanceState and updateBoxState leave the screen
     * only on 0.
     */
    static int handleInput() {
        int n = 0;
        // 0 lets this frame read keys; 2 is handled further down as activation of the selected
        // button.
        int action = TipDialog.getPressDelayState();
        if (action == 0) {
            int sY = TipDialog.panelY + 10 + ScriptResourceApi.getImageHeight((int)2933, (int)0) + rowHeight + 10;
            int n2 = TipDialog.panelY + TipDialog.panelHeight - 4 - bottomMargin - 5 - sY;
            // On the first button with state 1, focus moves to the text panel only when its
            // content is taller than the visible area minus one row.
            if (focusState == 1 && ItemGroups.getSelectedIndex(infoPanelKey) == 0 && ScriptSystem.hasState(1)) {
                if (scrollOffset2 > n2 - rowHeight) {
                    focusState = 0;
                }
                // Counters are reset so that moveSelection does not also act on the same key.
                ScriptSystem.resetCounters();
            } else if (focusState == 1 && ItemGroups.getSelectedIndex(infoPanelKey) == ItemGroups.getFreeItemSlot(infoPanelKey) - 1 && ScriptSystem.hasState(2)) {
                ScriptSystem.resetCounters();
            }
            // States 131072 and 262144 select the first or last button and start the press delay,
            // which later reports 2 and activates the button.
            if (ScriptSystem.hasState(131072)) {
                TipDialog.startPressDelay();
                ItemGroups.setSelectedIndex(infoPanelKey, 0);
                ScriptSystem.resetCounters();
            } else if (ScriptSystem.hasState(262144)) {
                TipDialog.startPressDelay();
                ItemGroups.setSelectedIndex(infoPanelKey, ItemGroups.getFreeItemSlot(infoPanelKey) - 1);
                ScriptSystem.resetCounters();
            }
            // Only the focused part gets mode 3. A result ending in 2 activates the button, and
            // one ending in 1 moves focus to the buttons and ends the frame.
            String selection = ItemGroups.moveSelection(infoPanelKey, focusState == 1 ? 3 : 2);
            selectedIndex = ItemGroups.getSelectedIndex(infoPanelKey);
            if (selection.endsWith("2")) {
                action = 2;
            } else if (selection.endsWith("1")) {
                focusState = 1;
                return -1;
            }
            // The text panel scrolls when it has focus. Focus returns to the buttons when the
            // panel reports 2 or its scroll reaches the end, but only if the text overflows.
            int panelResult = PanelManager.handlePanelInput(listPanelKey, focusState == 0 ? 3 : 2);
            if (scrollOffset2 > n2 - rowHeight && (panelResult == 2 || PanelManager.getPanelRect(listPanelKey)[3] >= PanelManager.getPanelRect(listPanelKey)[7])) {
                focusState = 1;
                if (panelResult == 2) {
                    ScriptSystem.resetCounters();
                }
            }
        }
        if (action == 2) {
            if (getMode() == 0) {
                if (selectedIndex == 0) {
                    // Expedition: the stage id is packed with pos 4, action 0 and token -1 and
                    // passed to the expedition page, titled with text 947 and the stage name.
                    // dialogMode 7 runs that page.
                    ExpeditionPage.expedId = PageDataStore.getId(0);
                    dialogMode = MODE_7;
                    setPendingRefresh(false);
                    ExpeditionPage.resumeCapture(null, 14, packValues(chapterItems[chapterIndex][itemIndex], 4, 0, -1L), TextLoader.getText((int)947, "", (String[][])null) + "" + PageData.getName(chapterItems[chapterIndex][itemIndex]) + "");
                } else if (selectedIndex == 1) {
                    // Opens the records list for the stage.
                    dialogMode = MODE_9;
                    showGongluePanel();
                } else if (selectedIndex == 2) {
                    return n;
                }
            } else if (getMode() == 1) {
                if (selectedIndex == 0) {
                    // Opens the team list for this stage's copies.
                    dialogMode = 4;
                    layoutCopyerPanel();
                } else if (selectedIndex == 1) {
                    // Cost confirmation: the first cost entry names the item (text 2285 when its
                    // name is empty) and gives its count. checkItemCost handles the answer in
                    // dialogMode 19.
                    dialogMode = 19;
                    String string = PageData2.getName(PageData.getCoords(chapterItems[chapterIndex][itemIndex])[0][0]).equals("") ? TextLoader.getText((int)2285, "", (String[][])null) : PageData2.getName(PageData.getCoords(chapterItems[chapterIndex][itemIndex])[0][0]);
                    String string2 = "" + (int)PageData.getCoords(chapterItems[chapterIndex][itemIndex])[0][1];
                    setPendingItem(TextLoader.getText((int)1143, "", new String[][]{{"", string}, {"", "" + string2}}), chapterItems[chapterIndex][itemIndex]);
                } else if (selectedIndex == 2) {
                    dialogMode = MODE_9;
                    showGongluePanel();
                } else if (selectedIndex == 3) {
                    return n;
                }
            } else if (getMode() == 2) {
                if (selectedIndex == 0) {
                    // -1 makes the next status reply count as a change in syncModeChanged.
                    currentMode = (byte)-1;
                    if (boxMode != 3) {
                        // The map table records which scripts have been played. Column 3 is
                        // checked here for the result script of targetId.
                        ScriptManager.loadMapTable();
                        int n3 = 0;
                        boolean found = false;
                        // look up the target in the loaded map table
                        for (n3 = 0; n3 < ScriptManager.mapTableSize; ++n3) {
                            if (ScriptManager.mapTable[n3][0] == targetId) {
                                found = true;
                                break;
                            }
                        }
                        // The script plays only when the config type is not 003, the script is not
                        // yet marked, and GameConfig.getMotherId() is not empty. Otherwise the
                        // result is requested directly.
                        if (!GameConfig.getTypeNum().equals("003") && (!found || ScriptManager.mapTable[n3][3] != 1) && !GameConfig.getMotherId().equals("") && !GameConfig.getMotherId().equals("")) {
                            // copyerMode2 5 with chestMode 0 makes updateBoxState wait for the
                            // connection after the script ends.
                            copyerMode2 = MODE_FIVE;
                            StartScreen.setActive(true);
                            chestMode = modeIdle;
                            CartonScene.enterScript(PageData.getTertiaryName(targetId));
                            active = true;
                            CartonScene.setExitTarget(-1);
                            // Marks column 3 for targetId so that the script is not played again.
                            ScriptManager.saveMapTable(targetId, ScriptManager.mapTable, 3, ScriptManager.mapTableSize);
                            return -1;
                        }
                        // Text 1144 is shown while the list refresh request is sent.
                        TipDialog.showTip(TextLoader.getText((int)1144, "", (String[][])null));
                        sendRefreshList();
                        return -1;
                    }
                    TipDialog.showTip(TextLoader.getText((int)1144, "", (String[][])null));
                    sendRefreshList();
                }
            }
        }
        return -1;
    }

    /**
     * Draws the screen that buildInfoPanel laid out. It reads the same geometry, the listPanelKey
     * scroll position and the infoPanelKey buttons, so buildInfoPanel must have run for the
     * current mode.
     */
    static void drawInfoPanel() {
        // Title notice: 3737 for results; otherwise the chapter name image when that resource
        // exists, or the chapter title text.
        if (mode == 2) {
            BattleScreen.showNoticeById((short)3737);
        } else if (ScriptResourceApi.hasRes(copyerNames[chapterIndex])) {
            BattleScreen.flushBuffer(TipDialog.getArrowIcon(copyerNames[chapterIndex], (int)0));
        } else {
            BattleScreen.showNotice((String)groupNames[chapterIndex]);
        }
        int sX = TipDialog.panelX + 5;
        int sY = TipDialog.panelY + 10 + ScriptResourceApi.getImageHeight((int)2933, (int)0) + rowHeight + 10;
        int sW = ScriptUtil.getScreenWidth() - 10 - TipDialog.panelX * 2;
        int n4 = TipDialog.panelY + TipDialog.panelHeight - 4 - bottomMargin - 5 - sY;
        TipDialog.drawPanel((int)5, (int)sX, (int)(sY - rowHeight - 3), (int)sW, (int)rowHeight);
        String string = TextLoader.getText((int)100, "", (String[][])null);
        String string2 = TextLoader.getText((int)99, "", (String[][])null);
        if (mode == 2) {
            // The result title adds text 100 in brackets for boxMode 3 and text 99 otherwise, and
            // is centred in the title row.
            TipDialog.drawTextAt(PageData.getName(targetId) + "  " + (boxMode == 3 ? "(" + string + ")" : "(" + string2 + ")"), TipDialog.panelWidth / 2 + (sX - 5) - ScriptGraphics.getTextWidth(PageData.getName(targetId) + "  " + (boxMode == 3 ? "(" + string + ")" : "(" + string2 + ")")) / 2, sY - rowHeight - 3 + (rowHeight - lineHeight) / 2, 0, colorTable[colorIndex]);
        } else {
            TipDialog.drawTextOutlined(PageData.getName(chapterItems[chapterIndex][itemIndex]), sX - 5 + TipDialog.panelWidth / 2 - ScriptGraphics.getTextWidth(PageData.getName(chapterItems[chapterIndex][itemIndex])) / 2, sY - rowHeight - 3 + (rowHeight - lineHeight) / 2, 8060928, 16711569, 0);
        }
        TipDialog.drawPanel((int)5, (int)sX, (int)sY, (int)sW, (int)(n4 - 3));
        ItemGroups.drawGroup(infoPanelKey, focusState == 1, false);
        // Element 5 of the panel rectangle is used as the scroll offset. Every line below is drawn
        // at sY - s so that it moves with the scroll.
        short s = PanelManager.getPanelRect(listPanelKey)[5];
        PanelManager.showPanel(listPanelKey, TipDialog.panelWidth + sX - 15, sY + 3, n4 - 6);
        ScriptGraphics.setColor((int)6280918);
        if (mode == modeIdle || mode == 1) {
            int[] nArray = ScriptGraphics.getClip();
            // Text is clipped to the panel, and the previous clip is restored afterwards.
            ScriptGraphics.setClip((int)sX, (int)(sY + 2), (int)sW, (int)n4);
            // Stage layout: label 1145, the stage note, label 1146, then the wrapped info text
            // from the fourth line on. This is why buildInfoPanel reserves extra lines.
            TipDialog.drawTextAt(TextLoader.getText((int)1145, "", (String[][])null), sX, sY - s + 3, 0, 8190976);
            TipDialog.drawTextAt(PageData.getNote(chapterItems[chapterIndex][itemIndex]), sX + 5, lineHeight + sY - s + 3, 0, 13421772);
            TipDialog.drawTextAt(TextLoader.getText((int)1146, "", (String[][])null), sX, lineHeight * 2 + sY + 5 - s, 0, 8190976);
            ScriptGraphics.setColor((int)13421772);
            ScriptGraphics.getWrappedTextHeight(infoText, sX + 5, lineHeight * 3 + sY + 5 - s, sX + 5, sY + 5, contentWidth - 5, n4 - 10);
            ScriptGraphics.setClip((int)nArray[0], (int)nArray[1], (int)nArray[2], (int)nArray[3]);
        } else if (mode == 2) {
            int[] nArray = ScriptGraphics.getClip();
            ScriptGraphics.setClip((int)sX, (int)(sY + 2), (int)sW, (int)n4);
            // Result layout: four label lines carrying the two counts, the duration formatted from
            // seconds, and the cost label, then the info text from the fifth line.
            TipDialog.drawTextAt(TextLoader.getText((int)1138, "", (String[][])null) + costA, sX + 5, sY - s + 3, 0, 8190976);
            TipDialog.drawTextAt(TextLoader.getText((int)1139, "", (String[][])null) + costB, sX + 5, sY - s + lineHeight + 3, 0, 8190976);
            TipDialog.drawTextAt(TextLoader.getText((int)1140, "", (String[][])null) + TipDialog.formatDuration(costTime / 1000L), sX + 5, sY - s + lineHeight * 2 + 3, 0, 8190976);
            TipDialog.drawTextAt(TextLoader.getText((int)1141, "", (String[][])null) + (boxMode == 3 ? "" + string + "" : ":"), sX + 5, sY - s + lineHeight * 3 + 3, 0, 8190976);
            ScriptGraphics.setColor((int)13421772);
            ScriptGraphics.getWrappedTextHeight(infoText + (hasExtra && boxMode != 3 ? TextLoader.getText((int)1142, "", (String[][])null) + "\n" + footerText : ""), sX + 5, lineHeight * 4 + sY - s, sX + 5, sY + 5, contentWidth, n4 - 10);
            ScriptGraphics.setClip((int)nArray[0], (int)nArray[1], (int)nArray[2], (int)nArray[3]);
        }
        if (mode == 2 && boxMode != 3) {
            int[] nArray = ScriptGraphics.getClip();
            ScriptGraphics.setClip((int)sX, (int)(sY + 2), (int)sW, (int)n4);
            int n7 = 0;
            // One image 3718 is drawn per costType, after label 1141, side by side. With costType
            // 3 and a 10-pixel-wide image they sit at offsets 0, 10 and 20.
            while (n7 < costType) {
                ScriptResourceApi.drawImage((int)3718, (int)(ScriptGraphics.getTextWidth(TextLoader.getText((int)1141, "", (String[][])null) + ": ") + sX), (int)(sY - s + (lineHeight + 1) * 3), (int)0);
                sX += ScriptResourceApi.getImageWidth((int)3718, (int)0);
                ++n7;
            }
            ScriptGraphics.setClip((int)nArray[0], (int)nArray[1], (int)nArray[2], (int)nArray[3]);
        }
    }

    /**
     * Opens the records screen for the current stage: a Return button in copyerGongLueListId, an
     * empty list, and a records request. copyerNames3 is cleared just before the test, so the
     * request branch runs, and updateCopyerPanel adds the rows once loadTable has filled
     * copyerNames3.
     */
    static void showGongluePanel() {
        rowHeight2 = 0;
        String[] strArray = new String[]{""};
        contentWidth = TipDialog.panelWidth - 15;
        // bottomLimit is the lowest y the list may use, above the button row.
        bottomLimit = TipDialog.bottomY - 15 - bottomMargin;
        ItemGroups.removeGroup(copyerGongLueListId, true);
        rowHeight2 = 30;
        CommandBuffer.addCommandWithText(strArray[0], 8, 2547, 2547, "", buttonWidth);
        if (ItemGroups.addGroup(copyerGongLueListId) == 0) {
            ItemGroups.addPositionedItem(copyerGongLueListId, strArray[0], TipDialog.panelX + TipDialog.panelWidth - 5 - buttonWidth, TipDialog.panelY + TipDialog.panelHeight - 5 - bottomMargin);
        }
        ListManager.removeList(copyerGongLueListId);
        copyerNames3 = null;
        if (copyerNames3 == null) {
            needsRefresh = true;
            requestRecords(chapterItems[chapterIndex][itemIndex]);
        } else {
            fillCopyerList();
        }
        copyerStep = 0;
    }

  /**
   * Adds one list row per record in copyerNames3, which must be non-null. Rows are at least 50
   * pixels or two lines high: lineHeight 16 gives 50, and lineHeight 30 gives 60.
   */
  static void fillCopyerList() {
    int itemHeight = Math.max(50, lineHeight * 2);
    // The list sits under the title row (rowHeight2) and ends at bottomLimit. drawCopyerPanel uses
    // the same rectangle before the list exists.
    short[] padding = {(short) (TipDialog.panelX + 5), (short) (TipDialog.closeButtonY + rowHeight2 + 5), (short) contentWidth, (short) (bottomLimit - rowHeight2 - 5)}; // below the title row, above the Return (was empty), as layoutList's list
    if (ListManager.addList(copyerGongLueListId, padding) == 0)
      for (int i = 0; i < copyerNames3.length; i++)
        ListManager.appendItem(copyerGongLueListId, itemHeight);
    ListManager.setCursor(copyerGongLueListId, 0);
  }

  /**
   * Input for the records screen. It returns 0 when the Return button (index 0) is activated and
   * -1 otherwise. Activating a row opens the popup in dialogMode 10.
   */
  static int updateCopyerPanel() {
    int result = 0;
    boolean onRight = false;
    // Rows are built once, on the first frame after loadTable delivers names while a request is
    // pending.
    if (copyerNames3 != null && needsRefresh) {
      needsRefresh = false;
      fillCopyerList();
    }
    String listId = copyerGongLueListId;
    int action = TipDialog.getPressDelayState();
    selectedIndex2 = ListManager.getCursor(listId);
    int selIndex = ItemGroups.getSelectedIndex(listId);
    if (action == 0) {
      if (copyerStep == 1 && 0 == ItemGroups.getSelectedIndex(listId) &&
          ScriptSystem.hasState(1)) {
        copyerStep = 0;
        ScriptSystem.resetCounters();
      }
      // State 262144 selects the last button and starts the press delay.
      if (ScriptSystem.hasState(262144)) {
        copyerStep = 1;
        TipDialog.startPressDelay();
        ItemGroups.setSelectedIndex(listId,
            ItemGroups.getFreeItemSlot(listId) - 1);
        ScriptSystem.resetCounters();
        return -1;
      }
      String moveCmd = ItemGroups.moveSelection(listId, (copyerStep == 1) ? 3 : 2);
      if (moveCmd.endsWith("2")) {
        ScriptSystem.resetCounters();
        onRight = true;
      } else if (moveCmd.endsWith("1")) {
        copyerStep = 1;
        ScriptSystem.resetCounters();
        return -1;
      }
      // With no rows and no pending request, focus moves to the button row.
      if (ListManager.getItemCount(listId) <= 0 && copyerStep == 0 && !needsRefresh) {
        copyerStep = 1;
      } else {
        // The list returns its item count when focus leaves past the last row, -100 or less when
        // it takes focus, and 10000 or more when a row is activated.
        int lastIndex = ListManager.updateInput(listId, (copyerStep != 0) ? 2 : 3);
        if (lastIndex == ListManager.getItemCount(listId) && copyerStep == 0) {
          copyerStep = 1;
        } else if (lastIndex <= -100) {
          copyerStep = 0;
        } else if (lastIndex >= 10000) {
          copyerStep = 0;
          onRight = true;
          ScriptSystem.resetCounters();
        }
      }
    }
    // While waiting for the reply the screen is marked dirty, so the loading text keeps being
    // drawn.
    if (needsRefresh)
      TipDialog.setDirty(true);
    if (action == 2 || onRight)
      if (copyerStep == 0) {
        dialogMode = 10;
        showStatePopup();
      } else if (copyerStep == 1 && 0 == selIndex) {
        return result;
      }
    return -1;
  }

  /**
   * Draws the records screen: a title with the stage name, then either the loading or empty text,
   * or the visible rows with name, suffix and time.
   */
  static void drawCopyerPanel() {
    BattleScreen.showNoticeById((short)3711);
    ItemGroups.drawGroup(copyerGongLueListId,
        (copyerStep == 1), false);
    short listX;
    short listY;
    short listW;
    short listH;
    // Before the list exists, its rectangle is recomputed from the fillCopyerList formula so the
    // title and placeholder still line up.
    if (ListManager.getStats(copyerGongLueListId) == null) {
      short[] s0 = {(short) (TipDialog.panelX + 5), (short) (TipDialog.closeButtonY + rowHeight2 + 5), (short) contentWidth, (short) (bottomLimit - rowHeight2 - 5)}; // the list's rect, as fillCopyerList gives it (was empty)
      listX = s0[0];
      listY = s0[1];
      listW = s0[2];
      listH = s0[3];
    } else {
      listX = ListManager.getStats(copyerGongLueListId)[0];
      listY = ListManager.getStats(copyerGongLueListId)[1];
      listW = ListManager.getStats(copyerGongLueListId)[2];
      listH = ListManager.getStats(copyerGongLueListId)[3];
    }
    TipDialog.drawPanel(5, listX, listY - rowHeight2 - 3, listW + 5, rowHeight2);
    TipDialog.drawTextOutlined(PageData.getName(chapterItems[chapterIndex][itemIndex]),
        (listW + 10 -
        ScriptGraphics.getTextWidth(
        PageData.getName(chapterItems[chapterIndex][itemIndex]))) /
        2 + listX, listY - rowHeight2 - 3 +
        (rowHeight2 -
        lineHeight) /
        2, 0x7B0000,
        0xFEFF91, 0);
    if (ListManager.getItemCount(copyerGongLueListId) <= 0) {
      TipDialog.drawPanel(5, listX, listY, listW, listH);
      TipDialog.drawTextOutlined(needsRefresh ? TextLoader.getText(53, "", null) :
          TextLoader.getText(1147, "", null),
          listX + 5, listY + 10, 0x7EF8C3,
          0, 0);
    } else {
      int itemHeight = ScriptUtil.getScreenWidth() - TipDialog.panelX * 2 - 20;
      TipDialog.resetClip();
      ListManager.drawList(copyerGongLueListId, listX + listW, listY,
          listH);
      // Row height is the list's total height (element 5) divided by the row count, minus a
      // 3-pixel gap.
      int itemH = ListManager.getStats(copyerGongLueListId)[5] /
          ListManager.getItemCount(copyerGongLueListId) - 3;
      short scrollY = ListManager.getStats(copyerGongLueListId)[4];
      int[] oldClip = ScriptGraphics.getClip();
      ScriptGraphics.setClip(listX, listY - 3, listW, listH);
      for (int i = 0; i < ListManager.getItemCount(copyerGongLueListId); i++) {
        int itemY = ListManager.itemOffset(copyerGongLueListId, i);
        // only rows that are at least partly visible are drawn
        if (itemY + itemH - scrollY > 0 &&
            itemY - scrollY <= listH) {
          boolean isSelected = (ListManager.getCursor(copyerGongLueListId) == i &&
              copyerStep == 0);
          TipDialog.drawPanel(5, listX, listY + itemY - scrollY, listW, itemH);
          String nameText = copyerNames3[i] + "" + copyerSuffixes[i] + ")";
          // Names wider than the row scroll in a RollField keyed by the row index.
          if (ScriptGraphics.getTextWidth(nameText) > listW - 10) {
            RollField.draw("GAMECOPYER" + i, nameText, listX + 5, listY + itemY - scrollY + (itemH -
                lineHeight * 2) / 2, listW - 10, true, isSelected ?
                0xCCCCCC :
                BattleScreen.paletteColors[2]);
          } else {
            TipDialog.drawTextAt(nameText, listX +
                5, listY + itemY - scrollY + (itemH -
                lineHeight * 2) / 2, 0,
                isSelected ? 0xCCCCCC : BattleScreen.paletteColors[2]);
          }
          // Second line: text 1148 and the record time, converted from milliseconds to seconds.
          String infoText = TextLoader.getText(1148, "", null) + TipDialog.formatDuration(copyerTimes[i] / 1000L);
          TipDialog.drawTextAt(infoText, listX +
              5, listY + itemY + lineHeight - scrollY + (itemH -
              lineHeight * 2) / 2, 0, isSelected ?
              0x32C859 : BattleScreen.paletteColors[2]);
          // The selection frame extends 2 pixels past each side of the row and 3 pixels above and
          // below.
          if (isSelected)
            TipDialog.drawPanel(3, listX - 2, listY + itemY - 3 -
                scrollY, listW + 4, itemH + 6);
        }
      }
      ScriptGraphics.setClip(oldClip[0], oldClip[1], oldClip[2], oldClip[3]);
    }
  }

  /**
   * Builds the three-item popup over the records list in the statepop group, centred on screen.
   * handleStatePopup matches the items by the key prefixes in groups.
   */
  public static void showStatePopup() {
    short[] ids = {-1, -1, -1}; // no pictures (the array was empty): each button drawn as its word
    String[] groups = { "statepopbattle", "statepoprole", "statepopreturn" };
    // Height is three rows of frame size 7 plus 10 each. Width is itemSlotHeight * 2 + 50, which
    // is 60 on a 240-wide screen and places the popup at x = 90.
    int popupH = groups.length * (TipDialog.getFrameWidth(7) + 10);
    int popupW = itemSlotHeight * 2 + 50;
    ItemGroups.removeGroup("statepop", true);
    // The commands are removed first so that reopening the popup does not duplicate them.
    for (int j = 0; j < groups.length; j++)
      CommandBuffer.remove(groups[j]);
    for (int k = 0; k < groups.length; k++)
      CommandBuffer.addCommandWithText(groups[k], 7, ids[k], ids[k], "",
          popupW);
    if (ItemGroups.addMenuGroup("statepop", (screenWidth - popupW) / 2, (screenHeight -
        popupH) / 2, popupW, popupH) == 0)
      for (int k = 0; k < groups.length; k++)
        ItemGroups.addItem("statepop", groups[k]);
  }

  /**
   * Input for the records popup. It returns 0 when the last item is activated, which closes the
   * popup, and -1 otherwise.
   */
  public static int handleStatePopup() {
    int result = 0;
    String moveCmd = ItemGroups.moveSelection("statepop", 3);
    if (ScriptSystem.hasState(262144)) {
      TipDialog.startPressDelay();
      ItemGroups.setSelectedIndex("statepop",
          ItemGroups.getFreeItemSlot("statepop") - 1);
      ScriptSystem.resetCounters();
    }
    if (moveCmd.endsWith("2")) {
      String[] groups = { "statepopbattle", "statepoprole", "statepopreturn" };
      // The activated key is the move result without its trailing digit.
      String selGroup = moveCmd.substring(0, moveCmd.length() - 1);
      if (selGroup.startsWith(groups[0])) {
        dialogMode = 9;
        // A record whose account id is -1 has no battle to show, so text 1149 is shown instead of
        // sending the battle request.
        if (copyerAccountIds[selectedIndex2] == -1L) {
          TipDialog.showTip(TextLoader.getText(1149, "", null));
        } else {
          BattleScene.requestBattleInfo(copyerAccountIds[selectedIndex2], 4);
        }
      } else if (selGroup.startsWith(groups[1])) {
        // The player's own name, with or without a trailing tag, opens scene 42 after
        // RoleManager.init. Any other name sends a role request, and dialogMode 15 waits for it.
        if (Role.getName().equals(copyerNames3[selectedIndex2])) {
          RoleManager.init();
          SceneManager.setScene(42);
        } else if (isOwnRoleTag(copyerNames3[selectedIndex2])) {
          RoleManager.init();
          SceneManager.setScene(42);
        } else {
          dialogMode = 15;
          ClanManaFlow.sendRoleInfoRequest(-1L, copyerNames3[selectedIndex2]);
          TipDialog.showTipAndActivate(TextLoader.getText(53, "", null));
        }
      } else if (selGroup.startsWith(groups[2])) {
        ScriptSystem.resetCounters();
        return result;
      }
    }
    return -1;
  }

  /**
   * Draws a frame 10 pixels outside the popup group, then the popup items on it.
   */
  public static void drawStatePopupFrame() {
    TipDialog.drawPanel(4, ItemGroups.getGroupRect("statepop")[0] - 10, ItemGroups
        .getGroupRect("statepop")[1] - 10, ItemGroups
        .getGroupRect("statepop")[2] + 20, ItemGroups
        .getGroupRect("statepop")[3] + 20);
    ItemGroups.drawGroup("statepop", true, false);
  }

  /**
   * Builds the team list for copyIds[groupIndex]: arrow rectangles, a hidden selector with one
   * item per copy, a team request, and four bottom buttons. groupStep 2 gives the buttons focus.
   * The list itself is created by updateCreateList once loadGroupRecords stores the reply.
   */
  static void layoutCopyerPanel() {
    headerHeight = ScriptResourceApi.getImageHeight(1644, 2);
    int btnItemX = TipDialog.panelX + 5;
    // List top: below image 2933 and a header of headerHeight, with 10-pixel gaps.
    int btnY = TipDialog.panelY + 10 + ScriptResourceApi.getImageHeight(2933, 0) + headerHeight + 10;
    int btnWidth = ScriptUtil.getScreenWidth() - 10 - TipDialog.panelX * 2;
    int btnHeight = TipDialog.panelY + TipDialog.panelHeight - 4 - bottomMargin - 5 - btnY;
    int arrowW = ScriptResourceApi.getImageWidth(1938, 2);
    int arrowH = ScriptResourceApi.getImageHeight(1938, 2);
    int listW = btnWidth - arrowW * 2;
    // The arrows are centred vertically in the header row and raised 3 pixels.
    prevButtonBounds = new short[] { (short)(btnItemX + 5), (short)(btnY - headerHeight + (headerHeight - arrowH) / 2 - 3), (short)arrowW, (short)arrowH };
    nextButtonBounds = new short[] { (short)(TipDialog.panelX + TipDialog.panelWidth - arrowW - 5), (short)(btnY - headerHeight + (headerHeight - arrowH) / 2 - 3), (short)arrowW, (short)arrowH };
    ItemGroups.removeGroup(createSelectComKey, true);
    String[] selLabels = new String[copyIds.length];
    for (int idx = 0; idx < copyIds.length; idx++)
      selLabels[idx] = "createSel" + idx;
    if (ItemGroups.addGroup(createSelectComKey) == 0) {
      for (int idx = 0; idx < selLabels.length; idx++) {
        CommandBuffer.addCommand(selLabels[idx], listW, arrowH);
        // Selector items are placed one screen width to the right, outside the visible area. They
        // only hold the selected copy index.
        if (idx == 0)
          ItemGroups.addPositionedItem(createSelectComKey, selLabels[idx],
              TipDialog.panelX + 5 + screenWidth, btnY + 2);
        else
          ItemGroups.addPositionedItem(createSelectComKey, selLabels[idx],
              TipDialog.panelX + 5 + screenWidth, TipDialog.panelY + TipDialog.panelHeight - 5 - bottomMargin);
      }
    }
    // Cached team data is dropped, so every visit starts a fresh request and shows the loading
    // text.
    copyData = (int[][])null;
    if (copyData == null) {
      connectFailed = true;
      requestGroups(copyIds[groupIndex]);
    }
    ItemGroups.removeGroup(copyerComId, true);
    String[] cmdLabels = { "", "", "", "" };
    // Bottom buttons by index: 0 refresh, 1 item use, 2 create, 3 return. handleCopyerInput
    // branches on these indices.
    CommandBuffer.addCommandWithText(cmdLabels[0], 8, 2574, 2574, "", buttonWidth);
    CommandBuffer.addCommandWithText(cmdLabels[1], 8, 3715, 3715, "", cancelButtonY);
    CommandBuffer.addCommandWithText(cmdLabels[2], 8, 3704, 3704, "", buttonWidth);
    CommandBuffer.addCommandWithText(cmdLabels[3], 8, 2547, 2547, "", buttonWidth);
    if (ItemGroups.addGroup(copyerComId) == 0) {
      ItemGroups.addPositionedItem(copyerComId, cmdLabels[0],
          TipDialog.panelX + 5,
          TipDialog.panelY + TipDialog.panelHeight - 5 - bottomMargin);
      // The gap is (panelWidth - 3 * buttonWidth - cancelButtonY - 10) / 3. With panelWidth 230,
      // buttonWidth 50 and cancelButtonY 70 it is (230 - 150 - 70 - 10) / 3 = 0, so the buttons
      // touch.
      ItemGroups.addPositionedItem(copyerComId, cmdLabels[1],
          TipDialog.panelX + (TipDialog.panelWidth - buttonWidth * 3 - cancelButtonY - 10) / 3 + 5 + buttonWidth,
          TipDialog.panelY + TipDialog.panelHeight - 5 - bottomMargin);
      ItemGroups.addPositionedItem(copyerComId, cmdLabels[2],
          TipDialog.panelX + (TipDialog.panelWidth - buttonWidth * 3 - cancelButtonY - 10) * 2 / 3 + 5 + buttonWidth + cancelButtonY, TipDialog.panelY + TipDialog.panelHeight -
              5 - bottomMargin);
      ItemGroups.addPositionedItem(copyerComId, cmdLabels[3],
          TipDialog.panelX + TipDialog.panelWidth - 5 - buttonWidth,
          TipDialog.panelY + TipDialog.panelHeight - 5 - bottomMargin);
    }
    ListManager.removeList(copyerListComId);
    groupStep = 2;
  }

  /**
   * Input for the team list. It returns 0 when the return button (index 3) is activated and -1
   * otherwise. Joining, refreshing, using an item and opening the create list all happen here
   * while -1 is returned.
   */
  static int handleCopyerInput() {
    boolean doAction = false;
    int keyY = 0;
    if ((keyY = TipDialog.getPressDelayState()) == 0) {
      // Touching an arrow steps groupIndex. The list is rebuilt from cached data or, if that copy
      // has none, cleared and requested again.
      if (ScriptSystem.applyFlagsInverted(1, prevButtonBounds[0], prevButtonBounds[1], prevButtonBounds[2], prevButtonBounds[3])) {
        if (groupIndex != 0) {
          ItemGroups.setSelectedIndex(createSelectComKey, groupIndex - 1);
          groupIndex--;
          if (copyData == null || copyData[groupIndex] == null) {
            ListManager.clearItems(copyerListComId);
            requestGroups(copyIds[groupIndex]);
            connectFailed = true;
          } else {
            updateCreateList(groupIndex * 2);
          }
        }
        ScriptSystem.resetCounters();
      } else if (ScriptSystem.applyFlagsInverted(1, nextButtonBounds[0], nextButtonBounds[1], nextButtonBounds[2], nextButtonBounds[3])) {
        if (groupIndex != ItemGroups.getFreeItemSlot(createSelectComKey) -
            1) {
          ItemGroups.setSelectedIndex(createSelectComKey, groupIndex + 1);
          groupIndex++;
          if (copyData == null || copyData[groupIndex] == null) {
            ListManager.clearItems(copyerListComId);
            requestGroups(copyIds[groupIndex]);
            connectFailed = true;
          } else {
            updateCreateList(groupIndex * 2);
          }
        }
        ScriptSystem.resetCounters();
      }
      // States 1 and 2 move focus between the selector (0), the list (1) and the buttons (2). An
      // empty list is skipped.
      if (groupStep == 2 && copyerMode == 0 &&
          ScriptSystem.hasState(1)) {
        if (ListManager.getItemCount(copyerListComId) <= 0) {
          groupStep = 0;
        } else {
          groupStep = 1;
          ItemGroups.setSelectedIndex(copyerJoinComId,
              ItemGroups.getFreeItemSlot(copyerJoinComId) - 1);
        }
        ScriptSystem.resetCounters();
      } else if (groupStep == 1 && itemIndex2 == 0 &&
          ScriptSystem.hasState(1)) {
        groupStep = 0;
        ScriptSystem.resetCounters();
      } else if (groupStep == 1 &&
          itemIndex2 == ListManager.getItemCount(copyerListComId) -
          1 &&
          ScriptSystem.hasState(2)) {
        groupStep = 2;
        ScriptSystem.resetCounters();
      } else if (groupStep == 0 && ScriptSystem.hasState(2)) {
        if (ListManager.getItemCount(copyerListComId) <= 0) {
          groupStep = 2;
        } else {
          groupStep = 1;
        }
        ScriptSystem.resetCounters();
      } else if (groupStep == 0 && ScriptSystem.hasState(1)) {
        ScriptSystem.resetCounters();
      } else if (groupStep == 0 && ScriptSystem.hasState(4)) {
        if (groupIndex != 0) {
          ItemGroups.setSelectedIndex(createSelectComKey, groupIndex - 1);
          groupIndex--;
          if (copyData == null || copyData[groupIndex] == null) {
            ListManager.clearItems(copyerListComId);
            requestGroups(copyIds[groupIndex]);
            connectFailed = true;
          } else {
            updateCreateList(groupIndex * 2);
          }
        }
        ScriptSystem.resetCounters();
      } else if (groupStep == 0 && ScriptSystem.hasState(8)) {
        if (groupIndex != ItemGroups.getFreeItemSlot(createSelectComKey) -
            1) {
          ItemGroups.setSelectedIndex(createSelectComKey, groupIndex + 1);
          groupIndex++;
          if (copyData == null || copyData[groupIndex] == null) {
            ListManager.clearItems(copyerListComId);
            requestGroups(copyIds[groupIndex]);
            connectFailed = true;
          } else {
            updateCreateList(groupIndex * 2);
          }
        }
        ScriptSystem.resetCounters();
      } else if (ScriptSystem.hasState(131072)) {
        groupStep = 2;
        ItemGroups.setSelectedIndex(copyerComId, 0);
        doAction = true;
      } else if (ScriptSystem.hasState(262144)) {
        groupStep = 2;
        ItemGroups.setSelectedIndex(copyerComId, 3);
        doAction = true;
      }
      // All three groups are polled each frame, but only the one that matches groupStep gets mode
      // 3.
      String moveCmd = ItemGroups.moveSelection(createSelectComKey, (groupStep == 0) ? 3 : 2);
      groupIndex = ItemGroups.getSelectedIndex(createSelectComKey);
      if (moveCmd.endsWith("2")) {
        keyY = 2;
      } else if (moveCmd.endsWith("1")) {
        groupStep = 0;
        return -1;
      }
      moveCmd = ItemGroups.moveSelection(copyerComId, (groupStep == 2) ? 3 : 2);
      copyerMode = ItemGroups.getSelectedIndex(copyerComId);
      if (moveCmd.endsWith("2")) {
        keyY = 2;
      } else if (moveCmd.endsWith("1")) {
        groupStep = 2;
        return -1;
      }
      copyerListCount = ItemGroups.getSelectedIndex(copyerListComId);
      moveCmd = ItemGroups.moveSelection(copyerJoinComId, (groupStep == 1) ? 3 : 2);
      itemIndex2 = ItemGroups.getSelectedIndex(copyerJoinComId);
      if (moveCmd.endsWith("2")) {
        keyY = 2;
      } else if (moveCmd.endsWith("1")) {
        groupStep = 1;
        return -1;
      }
      if (ListManager.getItemCount(copyerListComId) > 0) {
        int lastIndex = ListManager.updateInput(copyerListComId, (groupStep == 1) ? 3 : 2);
        groupSelIndex = ListManager.getCursor(copyerListComId);
        int listItemHeight = ListManager.getStats(copyerListComId)[5] /
            ListManager.getItemCount(copyerListComId) - 3;
        short scrollPos = ListManager.getStats(copyerListComId)[4];
        int listViewWidth = ScriptUtil.getScreenWidth() - 5 - TipDialog.panelX * 2;
        int listViewY = TipDialog.panelY + 10 + ScriptResourceApi.getImageHeight(2933, 0) + headerHeight + 10;
        String[] joinIds = new String[ListManager.getItemCount(copyerListComId)];
        // keep each row's join button aligned with its scrolled list row
        for (int idx = 0; idx < ListManager.getItemCount(copyerListComId); idx++) {
          joinIds[idx] = "createGroupJoin" + idx;
          ItemGroups.getFreeItemSlot(copyerJoinComId);
          ItemGroups.setItemPosition(copyerJoinComId, joinIds[idx],
              TipDialog.panelX + 5 + listViewWidth - buttonWidth - 10,
              ListManager.itemOffset(copyerListComId, idx) - scrollPos + listViewY + lineHeight +
              (listItemHeight - bottomMargin) / 2 + 3 + 2);
        }
        if (lastIndex != ListManager.getItemCount(copyerListComId) ||
            groupStep != 1) {
          // When the list takes focus, the join button for the cursor row is selected and
          // skipNextAction swallows this frame's activation.
          if (lastIndex <= -100) {
            groupStep = 1;
            skipNextAction = true;
            ItemGroups.setSelectedIndex(copyerJoinComId, ListManager.getCursor(copyerListComId));
            ScriptSystem.resetCounters();
          } else if (lastIndex >= 10000) {
            ScriptSystem.resetCounters();
          } else if (lastIndex == -1 && !connectFailed) {
            ScriptSystem.resetCounters();
          }
        }
      }
    }
    if (connectFailed)
      TipDialog.setDirty(true);
    if ((keyY == 2 || doAction) && groupStep != 0)
      if (groupStep == 1) {
        if (skipNextAction) {
          skipNextAction = false;
        } else {
          // Joining sends requestStart with the copy and the selected team id, then shows text
          // 1150. dialogMode stays 4.
          dialogMode = 4;
          TipDialog.showTipAndActivate(TextLoader.getText(1150, "", null));
          requestStart(copyIds[groupIndex],
              copyData[groupIndex][itemIndex2], false);
        }
      } else if (groupStep == 2) {
        String[][] params;
        if (copyerMode == 0) {
          // a refresh request is sent at most once every 10 seconds
          if (SceneManager.getTimeMillis() / 1000L - listRefreshTime >= 10L)
            canRefresh = true;
          if (canRefresh) {
            canRefresh = false;
            listRefreshTime = SceneManager.getTimeMillis() / 1000L;
            ListManager.clearItems(copyerListComId);
            requestGroups(copyIds[groupIndex]);
            connectFailed = true;
          } else {
            TipDialog.showTip(TextLoader.getText(1844, "", null));
          }
        } else if (copyerMode == 1) {
          TipDialog.showTipAndActivate(TextLoader.getText(53, "", null));
          // Item 11 is requested from BattleScreen while text 53 is shown.
          BattleScreen.requestUseItem((byte)11);
        } else if (copyerMode == 2) {
          // findPendingId returns the first required item the player lacks; its name goes into
          // text 1151. If nothing is lacking, the create list opens in dialogMode 5.
          short pendingId = findPendingId(copyIds[groupIndex]);
          if (pendingId >= 0) {
            String hitName = PageData2.getName(pendingId);
            params = new String[][] {
              { "",
              PageData2.getName(pendingId)
              .equals("") ? TextLoader.getText(2285, "", null) : hitName } };
            TipDialog.showTip(TextLoader.getText(1151, "",
                params));
          } else {
            dialogMode = 5;
            setMode((byte)1);
          }
        } else if (copyerMode == 3) {
          return 0;
        }
      }
    return -1;
  }

    /**
     * Draws the team list built by layoutCopyerPanel and updateCreateList: the copy name between
     * the arrows, the groups, an image between header and list, and each visible team row with its
     * name and member count.
     */
    static void drawCopyerList2() {
        BattleScreen.showNoticeById((short) 3714);
        int x = TipDialog.panelX + 5;
        int y = TipDialog.panelY + 10 + (scriptAPI.api.ScriptResourceApi.getImageHeight(2933, 0)) + headerHeight + 10;
        int width = scriptAPI.api.ScriptUtil.getScreenWidth() - 10 - TipDialog.panelX * 2;
        int height = TipDialog.panelY + TipDialog.panelHeight - 4 - bottomMargin - 5 - y;
        int buttonW = scriptAPI.api.ScriptResourceApi.getImageWidth(1644, 2);
        int buttonH = scriptAPI.api.ScriptResourceApi.getImageHeight(1644, 2);
        int tabWidth = width - buttonW * 2;
        TipDialog.drawPanel(5, x + buttonW - 5 - 3, y - headerHeight - 3, TipDialog.panelWidth - buttonW * 2 + 6, headerHeight);
        String[] groupNames = new String[copyIds.length];
        for(int i = 0; i < copyIds.length; i++){
            groupNames[i] = PageData.getName(copyIds[i]);
        }
        TipDialog.drawTextAt(groupNames[groupIndex], (TipDialog.panelWidth - scriptAPI.api.ScriptGraphics.getTextWidth(groupNames[groupIndex])) / 2 + (x - 5), y - headerHeight - 3 + (headerHeight - lineHeight) / 2, 0, 11674146);
        x = x - 5;
        scriptAPI.api.ScriptResourceApi.drawImage(1644, x, y - headerHeight + (headerHeight - buttonH) / 2 - 3, 2);
        scriptAPI.api.ScriptResourceApi.drawImage(1644, TipDialog.panelX + TipDialog.panelWidth - buttonW, y - headerHeight + (headerHeight - buttonH) / 2 - 3, 0);
        ItemGroups.drawGroup(createSelectComKey, groupStep == 0 ? true : false, false);
        ItemGroups.drawGroup(copyerComId, groupStep == 2 ? true : false, false);

        // List bounds: defaults below the header until the list has its own stats
        short[] stats = ListManager.getStats(copyerListComId) == null
                ? new short[]{(short) (TipDialog.panelX + 5), (short) (y + lineHeight + 5), (short) width, (short) (height - lineHeight - 5)}
                : new short[]{ListManager.getStats(copyerListComId)[0], ListManager.getStats(copyerListComId)[1], ListManager.getStats(copyerListComId)[2], ListManager.getStats(copyerListComId)[3]};

        // Image 3743 is centred horizontally and placed midway between the header and the list
        // top.
        int dialogImageCx = (ScriptUtil.getScreenWidth() - scriptAPI.api.ScriptResourceApi.getImageWidth(3743, 0)) / 2;
        int dialogImageY = (stats[1] - y - scriptAPI.api.ScriptResourceApi.getImageHeight(3741, 0)) / 2 + y;
        scriptAPI.api.ScriptResourceApi.drawImage(3743, dialogImageCx + stats[0], dialogImageY, 0);
        TipDialog.drawPanel(5, stats[0], stats[1], stats[2], stats[3]);
        if (ListManager.getItemCount(copyerListComId) <= 0) {
            // connectFailed marks a pending request, so an empty list shows text 53 instead of
            // text 5.
            TipDialog.drawTextOutlined(connectFailed ? TextLoader.getText(53, "di_\u8054\u7f51\u6570\u636e\u8bf7\u6c42", (String[][]) null) : TextLoader.getText(5, "di_\u5217\u8868\u4e3a\u7a7a", (String[][]) null), stats[0] + 5, stats[1] + 10, 0x7EF8C3, 0, 0);
        } else {
            int itemTextWidth = scriptAPI.api.ScriptUtil.getScreenWidth() - TipDialog.panelX * 2 - 20;
            TipDialog.resetClip();
            ListManager.drawList(copyerListComId, stats[0] + stats[2] - 5, stats[1], stats[3]);
            int itemH = ListManager.getStats(copyerListComId)[5] / ListManager.getItemCount(copyerListComId) - 3;
            short scrollOffset = ListManager.getStats(copyerListComId)[4];
            int[] oldClip = scriptAPI.api.ScriptGraphics.getClip();
            scriptAPI.api.ScriptGraphics.setClip(stats[0], stats[1] - 3, stats[2], stats[3] - 3);
            for (int i = 0; i < ListManager.getItemCount(copyerListComId); i++) {
                int itemY = ListManager.itemOffset(copyerListComId, i);
                if (itemY + itemH - scrollOffset > 0 && itemY - scrollOffset <= stats[3]) {
                    boolean isSelected = ListManager.getCursor(copyerListComId) == i && groupStep == 1;
                    TipDialog.drawCenteredText(stats[0] + 5, stats[1] + itemY - scrollOffset + 25, 10, stats[2] - 5 - 10, "", false);
                    String nameA = copyNames[groupIndex][i];
                    // A name that would run into the count column is cut to its first three
                    // characters plus '...'.
                    String nameB = scriptAPI.api.ScriptGraphics.getTextWidth( copyNames[groupIndex][i] + (copySubtitles[groupIndex][i].equals("") ? "" : "(" + copySubtitles[groupIndex][i] + ")")) + (stats[0]+ 5) > stats[0] + stats[2] - 5 - 10 - scriptAPI.api.ScriptGraphics.getTextWidth("(3/3)") - buttonWidth - 5 ? copyNames[groupIndex][i].substring(0, 3) + "..." : nameA;
                    TipDialog.drawTextAt(nameB + (copySubtitles[groupIndex][i].equals("") ? "" : "(" + copySubtitles[groupIndex][i] + ")"), stats[0] + 5, stats[1] + itemY - scrollOffset + ((itemH - lineHeight) / 2), 0, colorTable[colorIndex]);
                    // Count column: members / maximum, where the maximum is element 1 of
                    // getLevelAndFlags for the copy, for example (2/3).
                    TipDialog.drawTextAt("(" + byteGridB[groupIndex][i] + "/" + (int) PageData.getLevelAndFlags(copyIds[groupIndex])[1] + ")", stats[0] + stats[2] - 5 - 10 - scriptAPI.api.ScriptGraphics.getTextWidth("(3/3)") - buttonWidth - 5, stats[1] + itemY - scrollOffset + ((itemH - lineHeight) / 2), 0, colorTable[colorIndex]);
                }
            }
            ItemGroups.drawGroup(copyerJoinComId, groupStep == 1 ? true : false, false);
            scriptAPI.api.ScriptGraphics.setClip(oldClip[0], oldClip[1], oldClip[2], oldClip[3]);

        }
    }

    /**
     * Builds the restriction screen in createGroupSetComKey: five check boxes followed by confirm
     * and return. The item indices are therefore 0 to 4 for the boxes, 5 for confirm and 6 for
     * return, as handleGroupSetInput expects.
     */
    static void drawGroupSetButtons() {
        String[] keys = {"selfCountry", "selfArmy", "selfTeacher", "selfBrother", "startFlight", "createGroupSet", "createroupReturn"};
        int panelX = TipDialog.panelX + 5;
        int panelY = TipDialog.panelY + 10 + (scriptAPI.api.ScriptResourceApi.getImageHeight(2933, 0)) + 10;
        int panelWidth = scriptAPI.api.ScriptUtil.getScreenWidth() - 10 - TipDialog.panelX * 2;
        int panelHeight = TipDialog.panelY + TipDialog.panelHeight - 4 - bottomMargin - 5 - panelY;
        ItemGroups.removeGroup(createGroupSetComKey, true);
        ItemGroups.addGroup(createGroupSetComKey); // the buttons' group, which was never added (its input read no button)
        // The row step is a ninth of the panel height: a 172-pixel panel gives (172 + 8) / 9 = 20.
        rowHeight5 = (panelHeight + 8) / 9;
        int buttonY = (panelY - 8) + rowHeight5 * 2;
        for (int i = 0; i < keys.length - 2; i++) {
            CommandBuffer.addCommand(keys[i], scriptAPI.api.ScriptResourceApi.getImageHeight(1656, 0), scriptAPI.api.ScriptResourceApi.getImageHeight(1656, 0));
            if (ItemGroups.getItemCount(createGroupSetComKey) == 0) {
                ItemGroups.addPositionedItem(createGroupSetComKey, keys[i], panelX + panelWidth - scriptAPI.api.ScriptResourceApi.getImageHeight(1656, 0) - 45 + 30, buttonY);
            } else {
                ItemGroups.addPositionedItem(createGroupSetComKey, keys[i], panelX + panelWidth - scriptAPI.api.ScriptResourceApi.getImageHeight(1656, 0) - 15, buttonY);
            }

            // After the fourth box the step doubles. With a step of 20 the boxes sit at 0, 20, 40,
            // 60 and 100, which drawCopyerList repeats, including its highlight for index 4 at (4
            // + 1) * step.
            if (i == keys.length - 3 || i == keys.length - 4) {
                buttonY += rowHeight5 * 2;
            } else {
                buttonY += rowHeight5;
            }
        }
        CommandBuffer.addCommandWithText(keys[5], 8, 3704, 3704, "", buttonWidth);
        CommandBuffer.addCommandWithText(keys[6], 8, 2547, 2547, "", buttonWidth);
        ItemGroups.addPositionedItem(createGroupSetComKey, keys[5], TipDialog.panelX + 5, TipDialog.panelY + TipDialog.panelHeight - 5 - bottomMargin);
        ItemGroups.addPositionedItem(createGroupSetComKey, keys[6], TipDialog.panelX + panelWidth - buttonWidth, TipDialog.panelY + TipDialog.panelHeight - 5 - bottomMargin);
    }

    /**
     * Input for the restriction screen. It returns 0 when return (index 6) is activated and -1
     * otherwise. Confirm starts the expedition page for team creation and switches to dialogMode
     * 13.
     */
    static int handleGroupSetInput() {
        int result;
        int closeCode;
        String selected;
        result = 1;
        closeCode = 0;
        int inputState = TipDialog.getPressDelayState();
        if (inputState == 0) {
            // States 131072 and 262144 select confirm or return and start the press delay.
            if (scriptAPI.api.ScriptSystem.hasState(131072)) {
                TipDialog.startPressDelay();
                ItemGroups.setSelectedIndex(createGroupSetComKey,  5);
                scriptAPI.api.ScriptSystem.resetCounters();
            } else if (scriptAPI.api.ScriptSystem.hasState(262144)) {
                TipDialog.startPressDelay();
                ItemGroups.setSelectedIndex(createGroupSetComKey,  6);
                scriptAPI.api.ScriptSystem.resetCounters();
            }
            selected = ItemGroups.moveSelection(createGroupSetComKey,  3);
            selectedButton = ItemGroups.getSelectedIndex(createGroupSetComKey);
            if (selected.endsWith("2")) {
                inputState = 2;
            } else if (selected.endsWith("1")) {
                result = -1;
            }
        }
        if (inputState == 2) {
            if (selectedButton < 5) {
                // The first four restrictions exclude each other
                if (selectedButton < 4){
                    for(int i = 0; i < 4; i++){
                        if(selectedButton == i) continue;
                        selectedFlags[i] = false;
                    }
                }
                // Toggle: a set box is cleared and a clear box is set.
                selectedFlags[selectedButton] = selectedFlags[selectedButton] ? false : result != 0 ;
            } else if (selectedButton == 6) {
                return closeCode;
            } else if (selectedButton == 5) {

                // The four exclusive choices are saved to the session before the request is made.
                UserSession.saveOptions(selectedFlags[0], selectedFlags[1], selectedFlags[2], selectedFlags[3]);

                setRefreshPending(true);
                copyMode = 0;
                // copyMode is 3 minus the index of the first set box, or 4 when no box is set. For
                // {false, true, false, false}, index 0 writes 4, then index 1 writes 2 and stops.
                for (int i = 0; i < 4; i++) {
                    if (!selectedFlags[i]) {
                        copyMode = 4;
                    } else {
                        if (i == 0) {
                            copyMode = 3;
                        } else if (i == 1) {
                            copyMode = 2;
                        } else if (i == 2) {
                            copyMode = 1;
                        } else if (i == 3) {
                            copyMode = 0;
                        }
                        break;
                    }
                }

                // All commands and groups are cleared before the expedition page takes over the
                // screen.
                CommandBuffer.clear();
                ItemGroups.clearAll();
                ExpeditionPage.expedId = PageDataStore.getId(0);
                setPendingRefresh(false);

                // The copy is the create list's row picked (columnCount; pageIndex2 is the page's
                // return code). The last packed value, the team, is -1: a new one.
                ExpeditionPage.resumeCapture(null, 14, packValues(copyIds[columnCount], copyMode, selectedFlags[4] ? 1 : 0, -1L), TextLoader.getText(947, "di_\u526f\u672c", (String[][]) null) + "\u300a" + PageData.getName(copyIds[columnCount]) + "\u300b");
                dialogMode = MODE_DETAIL;
            }
        }

        return -1;
    }

    /**
     * Draws the restriction screen laid out by drawGroupSetButtons: the frame, the buttons, a
     * highlight around the selected box, and each box with its label.
     */
    static void drawCopyerList() {
        BattleScreen.showNoticeById((short) 3734);
        String[] keys = {"selfCountry", "selfArmy", "selfTeacher", "selfBrother", "startFlight", "createGroupSet", "createroupReturn"};
        String[] labels = {TextLoader.getText(1153, "di_\u4ec5\u9650\u672c\u56fd", (String[][]) null), TextLoader.getText(1154, "di_\u4ec5\u9650\u672c\u56e2", (String[][]) null), TextLoader.getText(1155, "di_\u4ec5\u9650\u5e08\u95e8", (String[][]) null), TextLoader.getText(1156, "di_\u4ec5\u9650\u7ed3\u62dc", (String[][]) null), TextLoader.getText(1157, "di_\u6ee1\u5458\u81ea\u52a8", (String[][]) null)};
        int panelX = TipDialog.panelX + 5;
        int panelY = TipDialog.panelY + 10 + (scriptAPI.api.ScriptResourceApi.getImageHeight(2933, 0)) + 10;
        int panelWidth = scriptAPI.api.ScriptUtil.getScreenWidth() - 10 - TipDialog.panelX * 2;
        TipDialog.drawPanel(5, panelX, panelY - 5, panelWidth, TipDialog.panelY + TipDialog.panelHeight - 4 - bottomMargin - 5 - panelY + 5);
        ItemGroups.drawGroup(createGroupSetComKey,  true, selectedButton <= 4);
        int buttonY = (panelY - 8) + rowHeight5 * 2;
        // The highlight frame is 6 pixels outside the check box. Index 4 is one row lower because
        // of the double step after the fourth box.
        if (selectedButton <= 3) {
            TipDialog.drawPanel(3, panelX + panelWidth - scriptAPI.api.ScriptResourceApi.getImageHeight(1656, 0) - 15 - 6, buttonY + selectedButton * rowHeight5 - 6, scriptAPI.api.ScriptResourceApi.getImageHeight(1656, 0) + 12 + 2, scriptAPI.api.ScriptResourceApi.getImageHeight(1656, 0) + 12);
        } else if (selectedButton == 4) {
            TipDialog.drawPanel(3, panelX + panelWidth - scriptAPI.api.ScriptResourceApi.getImageHeight(1656, 0) - 15 - 6, buttonY + (selectedButton + 1) * rowHeight5 - 6, scriptAPI.api.ScriptResourceApi.getImageHeight(1656, 0) + 12 + 2, scriptAPI.api.ScriptResourceApi.getImageHeight(1656, 0) + 12);
        }
        for (int i = 0; i < keys.length - 2; i++) {
          TipDialog.drawCheckBox(panelX + panelWidth - scriptAPI.api.ScriptResourceApi.getImageHeight(1656, 0) - 15, buttonY, selectedFlags[i]);
            TipDialog.drawTextAt(labels[i], panelX + 5, buttonY - 3, 0, colorTable[colorIndex]);
            if (i == keys.length - 3 || i == keys.length - 4) {
                buttonY += rowHeight5 * 2;
            } else {
                buttonY += rowHeight5;
            }
        }
    }

    /**
     * Restores the four exclusive boxes from the saved session. The automatic option is set true
     * on every load.
     */
    static void loadOptionsState() {
        UserSession.loadOptions();
        selectedFlags[0] = UserSession.isOptionA();
        selectedFlags[1] = UserSession.isOptionB();
        selectedFlags[2] = UserSession.isOptionC();
        selectedFlags[3] = UserSession.isOptionD();
        selectedFlags[4] = true;
    }

    /**
     * Per-frame input of the chest and result flow, chosen by copyerMode2. Mode 1 returns
     * handleInput's result directly, modes 3 and 4 pass a non-zero result up, and every other path
     * returns -1.
     */
    static int updateBoxState() {
        int result;
        if (copyerMode2 == 1) {
            result = handleInput();
        } else {
            if (copyerMode2 == 2) {
                result = updateTreasureBoxes();
                if (result != 0) {
                    return result;
                }
            } else if (copyerMode2 == 3) {
                result = getTeamReturnCode();
                if (result != 0) {
                    return result;
                }
            } else if (copyerMode2 == 4) {
                // When the info panel returns 0, the reward screen is laid out and the step
                // becomes 3.
                result = handleInput();
                if (result != 0) {
                    return result;
                }
                copyerMode2 = 3;
                layoutChests();
            } else if (copyerMode2 == 5) {
                if (chestMode == 0) {
                    // chestMode 0: packets are pumped until connected, then the result list is
                    // requested.
                    PacketSync.pumpPackets();
                    if (PacketSync.isConnected()) {
                        chestMode = 2;
                        TipDialog.showTip(TextLoader.getText(1144, "di_\u8054\u7f51\u526f\u672c\u6570\u636e", (String[][]) null));
                        sendRefreshList();
                    }
                } else if (chestMode == 1) {
                    // chestMode 1: answer 0 requests the list again, and answer 1 starts the
                    // battle launcher and scene 6.
                    result = TipDialog.processTip();
                    if (result == 0) {
                        chestMode = 2;
                        TipDialog.showTip(TextLoader.getText(1144, "di_\u8054\u7f51\u526f\u672c\u6570\u636e", (String[][]) null));
                        sendRefreshList();
                    } else {
                        if (result == 1) {
                            BattleLauncher.start();
                            SceneManager.setScene(6);
                        }
                    }
                    BattleScreen.flushPending = false;
                } else if (chestMode == 2) {
                    if (TipDialog.processTip() >= 0) {
                        TipDialog.showTipWithType(TextLoader.getText(1158, "di_\u63d0\u793a\u4e16\u754c\u7ee7\u7eed", (String[][]) null), 0);
                        chestMode = 1;
                    }
                    BattleScreen.flushPending = false;
                } else {
                    PacketSync.pumpPackets();
                    if (PacketSync.isConnected()) {
                        TipDialog.showTip(TextLoader.getText(1144, "di_\u8054\u7f51\u526f\u672c\u6570\u636e", (String[][]) null));
                        sendRefreshList();
                    }
                    BattleScreen.flushPending = false;
                }
                // The tip is handled in this method, so its visible flag is cleared each frame;
                // tick() then keeps routing here instead of handling the tip itself.
                TipDialog.setTipVisible(false);
            }
            result = -1;
        }
        return result;
    }

    /**
     * Draw counterpart of updateBoxState for each copyerMode2 step. Step 5 only pumps packets, or
     * keeps the screen dirty while a tip is shown.
     */
    static void tickBoxState() {
        if (copyerMode2 == 1) {
            drawInfoPanel();
        } else if (copyerMode2 == 2) {
            drawChestDialog();
        } else if (copyerMode2 == 3) {
            advanceState();
        } else if (copyerMode2 == 4) {
              drawInfoPanel();
        } else if (copyerMode2 == 5) {
            if (chestMode != 2 && chestMode != 1) {
                PacketSync.pumpPackets();
            } else {
                TipDialog.setDirty(true);
            }
        }
    }

    /**
     * Resets the chest choice and lays out three chests in a 290-pixel dialog centred on screen,
     * each with a sprite named baoxiang plus its index. It clears boxDone and sets firstDraw, and
     * it runs again after a timeout.
     */
    static void initTreasureBoxes() {
        boxStep = 0;
        for (int i = 0; i < 3; i++) {
            boxDone[i] = false;
        }
        int boxH = scriptAPI.api.ScriptResourceApi.getImageHeight(3693, 0);
        panelHeight = (short) (lineHeight + boxH + 30);
        // Chest rectangles are 70 wide, at startX + 30, + 110 and + 190. On a 320-wide screen
        // startX is 15, giving x = 45, 125 and 205.
        int startX = (screenWidth - 290) / 2;
        int startY = (screenHeight - panelHeight) / 2;
        boxRects = new short[3][];
        boxRects[0] = new short[]{(short) (startX + 30), (short) (lineHeight + startY + 5), (short) 70, (short) boxH};
        boxRects[1] = new short[]{(short) (startX + 40 + 70), (short) (lineHeight + startY + 5), (short) 70, (short) boxH};
        boxRects[2] = new short[]{(short) (startX + 50 + 140), (short) (lineHeight + startY + 5), (short) 70, (short) boxH};
        selectedBox = 0;
        for (int i = 0; i < boxRects.length; i++) {
            // Old sprites are removed before loading, so repeated calls do not stack them.
            scriptAPI.api.ScriptResourceApi.removeSprite(new StringBuilder().append("baoxiang").append(i).toString(), false);
            scriptAPI.api.ScriptResourceApi.loadSprite(new StringBuilder().append("baoxiang").append(i).toString(), 3702, boxRects[i][0] + 35 - 3, boxRects[i][1] + scriptAPI.api.ScriptResourceApi.getImageHeight(3702, 0) / 2 + 10);
            scriptAPI.api.ScriptResourceApi.setSpritePosition(new StringBuilder().append("baoxiang").append(i).toString(), 1, -1);
        }
        firstDraw = true;
    }

    // boxStep: 0 choosing, 1 waiting for the result, 2 linking, 3 link animation, 4 opening animation
    static int updateTreasureBoxes() {
        // Step 0: touching a chest selects it. States 4 and 1 move left and states 8 and 2 move
        // right, wrapping around, so a left move from 0 gives 2.
        if (boxStep == 0) {
            int inputState = TipDialog.getPressDelayState();
            boolean trigger = false;
            if (inputState == 0) {
                if (scriptAPI.api.ScriptSystem.applyFlagsInverted(1,  boxRects[0][0], boxRects[0][1], boxRects[0][2], boxRects[0][3])) {
                    TipDialog.startPressDelay();
                    selectedBox = 0;
                    scriptAPI.api.ScriptSystem.resetCounters();
                } else if (scriptAPI.api.ScriptSystem.applyFlagsInverted(1,  boxRects[1][0], boxRects[1][1], boxRects[1][2], boxRects[1][3])) {
                    TipDialog.startPressDelay();
                    selectedBox = 1;
                    scriptAPI.api.ScriptSystem.resetCounters();
                } else if (scriptAPI.api.ScriptSystem.applyFlagsInverted(1,  boxRects[2][0], boxRects[2][1], boxRects[2][2], boxRects[2][3])) {
                    TipDialog.startPressDelay();
                    selectedBox = 2;
                    scriptAPI.api.ScriptSystem.resetCounters();
                }
                if (scriptAPI.api.ScriptSystem.hasState(4) || scriptAPI.api.ScriptSystem.hasState(1)) {
                    if (selectedBox != 0) {
                        selectedBox--;
                    } else {
                        selectedBox = 2;
                    }
                    scriptAPI.api.ScriptSystem.resetCounters();
                } else if (scriptAPI.api.ScriptSystem.hasState(8) || scriptAPI.api.ScriptSystem.hasState(2)) {
                    if (selectedBox != 2) {
                        selectedBox++;
                    } else {
                        selectedBox = 0;
                    }
                    scriptAPI.api.ScriptSystem.resetCounters();
                } else if (scriptAPI.api.ScriptSystem.hasState(65536)) {
                    trigger = true;
                    scriptAPI.api.ScriptSystem.resetCounters();
                }
            }
            // Confirming sends the choice and starts the 30-second wait in step 1. loadCopyData
            // moves the step to 2 when the result arrives.
            if (inputState == 2 || trigger) {
                boxStep = 1;
                openTime = SceneManager.getTimeMillis();
                requestFbResult(selectedBox);
            }
        } else {
            if (boxStep == 1) {
                // With no reply within 30000 ms, text 1159 is shown and the chests are laid out
                // again.
                if (SceneManager.getTimeMillis() - openTime >= 30000L) {
                    boxStep = 0;
                    TipDialog.showTip(TextLoader.getText(1159, "di_\u63d0\u793a\u5b9d\u7bb1\u5931\u8d25", (String[][]) null));
                    TipDialog.clearPressDelay();
                    initTreasureBoxes();
                }
                TipDialog.setDirty(true);
            } else if (boxStep == 2) {
                // With three opened chests, two link sprites join chests 0-1 and 1-2. With two,
                // one link joins an adjacent pair. With one, the opening animation starts at once.
                if (boxOrder.length > 2) {
                    int baseY = boxRects[0][1] + scriptAPI.api.ScriptResourceApi.getImageHeight(3702, 0) / 2 + 13;

                    scriptAPI.api.ScriptResourceApi.loadSprite("liansuo0", 3702, boxRects[0][0] + 35, baseY);
                    scriptAPI.api.ScriptResourceApi.setSpritePosition("liansuo0", 2, 2);
                    scriptAPI.api.ScriptResourceApi.loadSprite("liansuo1", 3702, boxRects[1][0] + 35, baseY);
                    scriptAPI.api.ScriptResourceApi.setSpritePosition("liansuo1", 2, 2);
                    boxStep = 3;
                } else if (boxOrder.length == 2) {
                    int baseY = boxRects[0][1] + scriptAPI.api.ScriptResourceApi.getImageHeight(3702, 0) / 2 + 13;
                    if ((boxOrder[0] == 0 && boxOrder[1] == 1)
                            || (boxOrder[0] == 1 && boxOrder[1] == 0)) {
                        scriptAPI.api.ScriptResourceApi.loadSprite("liansuo0", 3702, boxRects[0][0] + 35, baseY);
                        scriptAPI.api.ScriptResourceApi.setSpritePosition("liansuo0", 2, 2);
                    } else if ((boxOrder[0] == 1 && boxOrder[1] == 2)
                            || (boxOrder[0] == 2 && boxOrder[1] == 1)) {
                        scriptAPI.api.ScriptResourceApi.loadSprite("liansuo0", 3702, boxRects[1][0] + 35, baseY);
                        scriptAPI.api.ScriptResourceApi.setSpritePosition("liansuo0", 2, 2);
                    }
                    boxStep = 3;
                } else {
                    boxStep = 4;

                    for (int i = 0; i < boxOrder.length; i++) {
                        scriptAPI.api.ScriptResourceApi.setSpritePosition(
                                new StringBuilder().append("baoxiang").append(boxOrder[i])
                                        .toString(),
                                0, 0);
                    }
                }
            } else if (boxStep == 3) {
                // A non-zero load state of the first link is taken as the end of the link
                // animation. The links are then removed and the opened chests start animating.
                if (scriptAPI.api.ScriptResourceApi.getLoadState("liansuo0") != 0) {
                    scriptAPI.api.ScriptResourceApi.removeSprite("liansuo0", false);
                    if (boxOrder.length > 2) {
                        scriptAPI.api.ScriptResourceApi.removeSprite("liansuo1", false);
                    }
                    for (int i = 0; i < boxOrder.length; i++) {
                        scriptAPI.api.ScriptResourceApi.setSpritePosition(
                                new StringBuilder().append("baoxiang").append(boxOrder[i])
                                        .toString(),
                                0, 0);
                    }
                    boxStep = 4;
                }

                scriptAPI.api.ScriptResourceApi.alignSprite("liansuo0", 0);
                scriptAPI.api.ScriptResourceApi.alignSprite("liansuo1", 0);
            } else if (boxStep == 4) {
                // The first opened chest is finished when its load state is non-zero or its frame
                // count reaches its last value. Every opened chest is then frozen on its last
                // frame.
                if (scriptAPI.api.ScriptResourceApi.getLoadState(
                        new StringBuilder().append("baoxiang").append(boxOrder[0]).toString()) != 0
                        || scriptAPI.api.ScriptResourceApi.getSpriteCount(
                        new StringBuilder().append("baoxiang").append(boxOrder[0]).toString()) == scriptAPI.api.ScriptResourceApi
                        .getSpriteValue(new StringBuilder().append("baoxiang").append(boxOrder[0])
                                .toString()) - 1) {
                    boxStep = 0;
                    for (int i = 0; i < boxOrder.length; i++) {
                        scriptAPI.api.ScriptResourceApi.setSpritePosition(
                                new StringBuilder().append("baoxiang").append(boxOrder[i])
                                        .toString(),
                                0, 0);
                        scriptAPI.api.ScriptResourceApi.setSpriteFrame(
                                new StringBuilder().append("baoxiang").append(boxOrder[i])
                                        .toString(),
                                0, scriptAPI.api.ScriptResourceApi.getSpriteValue(
                                        new StringBuilder().append("baoxiang").append(boxOrder[i])
                                                .toString())
                                        - 1,
                                false);
                    }
                    SceneManager.setScene(69);
                    // boxMode 3 goes to the result info panel. boxMode 4 and 5 mark the opened
                    // chests as rewarded and lay out the reward screen.
                    if (boxMode == 3) {
                        setPhase((byte) 4);
                        advanceStep((byte) 0);
                    } else if (boxMode == 4 || boxMode == 5) {
                        for (int i = 0; i < boxOrder.length; i++) {
                            boxDone[boxOrder[i]] = true;
                        }
                        copyerMode2 = 3;
                        layoutChests();
                    }
                }
            }
        }

        // Chest sprites are advanced every frame, whatever the step.
        for (int i = 0; i < boxRects.length; i++) {
            scriptAPI.api.ScriptResourceApi.alignSprite(new StringBuilder().append("baoxiang").append(i).toString(), 0);
        }
        return -1;
    }

    /**
     * 组队副本面板：宝箱选择、队伍列表显示与组队协议处理。
     */

    static void drawChestDialog() {
        // Draws the chest dialog from initTreasureBoxes: a one-time dim over the screen, the
        // frame, a title that depends on whether a chest has been chosen, the selection frame 10
        // pixels below its rectangle, and the sprites.
        if (firstDraw) { firstDraw = false; BattleScreen.fillRect(0x1A2A02, 80, 0, 0, ScriptUtil.getScreenWidth(), ScriptUtil.getScreenHeight()); }
        short w = 290;
        int x = (screenWidth - w) / 2;
        int y = (screenHeight - panelHeight) / 2;
        TipDialog.drawPanel(5, x, y, w, panelHeight);
        String title;
        if (boxStep !=0) {
            title = TextLoader.getText(1848, "di_提示开启宝箱", (String[][]) null);
        }else {
            title = TextLoader.getText(1160, "di_选择宝箱", (String[][]) null);
        }
        int tw = ScriptGraphics.getTextWidth(title);
        int tx = x + (w - tw) / 2;
        int ty = y + 5;
        TipDialog.drawTextAt(title, tx, ty, 0, colorTable[colorIndex]);
        TipDialog.drawPanel(3,  boxRects[selectedBox][0], boxRects[selectedBox][1]+10, boxRects[selectedBox][2], boxRects[selectedBox][3]);
        if (boxStep == 3) {
            ScriptResourceApi.alignSprite("liansuo0", 0);
            ScriptResourceApi.alignSprite("liansuo1", 0);
        }
        for (int i = 0; i < 3; i++) {
		ScriptResourceApi.alignSprite("baoxiang" + i, 0);
        }
    }

    /**
     * 绘制宝箱选择面板：顶部标题框 + 宝箱精灵
     */
    static void drawChestPanel() {
        // The header starts below image 2933 with a 10-pixel gap, and panelY is the bottom of a
        // header panelHeight tall.
        int panelX = TipDialog.panelX + 5;
        int titleY = TipDialog.panelY + 10 + ScriptResourceApi.getImageHeight(2933, 0);
        int panelY = titleY + panelHeight + 10;
        int panelW = ScriptUtil.getScreenWidth() - 10 - TipDialog.panelX * 2;
        BattleScreen.showNoticeById((short)3738);
        TipDialog.drawPanel(5, panelX, panelY-panelHeight-3, panelW, panelHeight);
        ScriptResourceApi.drawImage(3708, panelX-5+(TipDialog.panelWidth - ScriptResourceApi.getImageWidth(3708, 0))/2, panelY -panelHeight+5, 0);

        for (int i = 0; i < 3; i++) {
		ScriptResourceApi.resetSprite("baoxiang" + i);
		ScriptResourceApi.alignSprite("baoxiang" + i, 0);
		}
    }

    /**
     * 布局宝箱控件
     */
    static void layoutChests() {
        // The header height is image 3693 plus one text line plus 10. layoutChests, drawChestPanel
        // and drawChestAwardList all derive panelY from this same formula, so they must stay in step.
        panelHeight= (short)(ScriptResourceApi.getImageHeight(3693, 0)+lineHeight+10);//标题 团队副本框
        int titleY = TipDialog.panelY + 10 + ScriptResourceApi.getImageHeight(2933, 0);
        int panelY = titleY + panelHeight + 10;
        int panelX = TipDialog.panelX + 5;
        int panelW = ScriptUtil.getScreenWidth() - 10 - TipDialog.panelX * 2 - 3;
        // bottomY is the top of the button row. The list fills the space from panelY down to it.
        int bottomY = TipDialog.panelY + TipDialog.panelHeight - 4 - bottomMargin - 5;
        int boxAreaH = bottomY - panelY;
        //底部继续按钮
        ItemGroups.removeGroup(winOpenTreCom, true);
        CommandBuffer.addCommandWithText("winopencontinu", 8, 3523, 3523,
                "", buttonWidth);
        if(ItemGroups.addGroup(winOpenTreCom)==0) {
            ItemGroups.addPositionedItem(winOpenTreCom, "winopencontinu", (panelW - buttonWidth) / 2 + panelX, TipDialog.panelY + TipDialog.panelHeight - 5 - bottomMargin);
        }
        // 宝箱位置（3个均匀分布）
        ListManager.removeList(winOpenTreList);
        short[] win = new short[]{(short)panelX,(short)panelY,(short)panelW,(short)boxAreaH};
        int iteamnum = 3;
        if(ListManager.addList(winOpenTreList, win)==0) {
            for (int i = 0; i < iteamnum; i++) {
                // Three rows of 36 pixels, one per chest, make up the reward list.
                ListManager.appendItem(winOpenTreList, 36);
            }
        }
        // 恢复宝箱选中态
        teamSlot = 1;
        ListManager.setCursor(winOpenTreList, selectedBox);
        int ny = panelY - 40;
        // Chest sprites are centred in three equal columns. With panelW 300, szwid is 100 and the
        // centres are 50, 150 and 250 pixels from the left edge, 40 pixels above the list.
        int szwid = panelW / iteamnum;
        int nx = TipDialog.panelX + 5 + szwid / 2;
        int[] posX = new int[]{nx, nx + szwid, nx + szwid * 2};
        for (int i = 0; i < posX.length; i++) {
            ScriptResourceApi.setSpriteSize("baoxiang" + i, posX[i], ny);
	    for (int j = 0; j < boxOrder.length; j++) {
		    if (boxOrder[j] == i) {
			    // A chest listed in boxOrder is shown frozen on its last frame.
			    ScriptResourceApi.setSpritePosition("baoxiang" + i, 0, 0);
			    ScriptResourceApi.setSpriteFrame("baoxiang" + i, 0, (ScriptResourceApi.getSpriteValue("baoxiang" + i)) - 1, false);
			    break;
		    }else if(i==boxOrder.length-1){
			    ScriptResourceApi.setSpritePosition("baoxiang" + i,1,-1);
		    }
	    }
        }
    }

    /**
     * 宝箱选择更新
     */
    static int updateChestAction() {
        // Input for the reward screen. Activating the continue button switches to the result info
        // panel (mode 2, copyerMode2 4) and removes the chest sprites. The method returns -1 on
        // every path.
        int state = TipDialog.getPressDelayState();
        if(state ==0) {
            if (teamSlot == 1 && ScriptSystem.hasState(2)) {
                ScriptSystem.resetCounters();
            } else if (teamSlot == 1 && ScriptSystem.hasState(1)) {
		teamSlot=0;
                ScriptSystem.resetCounters();
            }
            String close = ItemGroups.moveSelection(winOpenTreCom, (teamSlot == 1) ? 3 : 2);
            if (close.endsWith("2")) {
                state = 2;
            } else if (close.endsWith("1")) {
                teamSlot = 1;
		return -1;
            }
            if(ListManager.getItemCount(winOpenTreList) <=0&&teamSlot==0){
                teamSlot=1;
            }else{
                //选中框
                int newBoxIdx = ListManager.updateInput(winOpenTreList , (teamSlot == 0) ? 3 : 2);
                if (newBoxIdx==ListManager.getItemCount(winOpenTreList)&&teamSlot==0) {
                    teamSlot=1;
                } else if (newBoxIdx <= -100) {
                    teamSlot=0;
                } else if (newBoxIdx >= 10000) {
                    teamSlot=0;
                    ScriptSystem.resetCounters();
                }
            }
        }
        if (state == 2) {
            if (teamSlot != 0) {
                if (teamSlot == 1) {
                    setPendingState((byte) 2);
                    copyerMode2 = 4;
                    buildInfoPanel();
                    for (int i = 0; i < 3; i++) {
                        ScriptResourceApi.removeSprite("baoxiang" + i, false);
                    }
                }
            }
        }
        return -1;
    }

    /**
     * Returns the code stored by setPageIndex, which refreshTeamCopy calls.
     */
    public static int getTeamReturnCode() {
        return pageIndex2;
    }

    /** 将多个字段压缩进一个 long（short/int/int/long 布局）；返回打包后的 token */
    public static long packValues(short shortVal, int pos, int action, long token) {
        // Bit layout: bits 0-15 shortVal, 16-23 pos, 24-31 action, 32-63 token. The fields are
        // OR'd without masks, so they stay apart only while pos and action fit in 8 bits and
        // shortVal is not negative. Example: packValues(100, 4, 0, -1) gives 0xFFFFFFFF00040064.
        return (token << 32) | shortVal | (action << 24) | (pos << 16);
    }

    /**
     * Writes lastState, the flow selector of tick() and update(), not phase. phase is written by
     * setPhase2.
     */
    static void setPhase(byte phase) {
        lastState = phase;
    }

    /** 显示消息 */
    static void openMessage(byte type, String message) {
        // The tip width is fixed at 240, and kicked is set so that update() redraws the team
        // background beneath the tip. Type 0 is a plain tip, 1 an activated tip, and 2 the typed
        // tip whose answer updateTick reads as 0 or 1.
        TipDialog.panelWidth = 240;
        if (type == 0) {
            TipDialog.showTip(message);
        } else if (type == 1) {
            TipDialog.showTipAndActivate(message);
        } else if (type == 2) {
            TipDialog.showTipWithType(message, 0);
        }
        kicked = true;
        TipDialog.updateLayout();
    }

    /** 刷新组队副本状态 */
    public static void refreshTeamCopy(int data) {
        boolean zz=false;
        // colorTable is created here, so every draw method that indexes it depends on this call.
        colorTable=new int[]{
                BattleScreen.paletteColors[0],
        };
        // 没有战斗场景资源时走普通刷新流程
        if(Platform2.getPlatform() == 3){
            if(Platform2.readScript("sc/battleScene.sc")==null){
                zz=true;
            }
        }else{
            zz=true;
        }
        if(!zz){
            LoadScene.setFiefIndex(data);
            LoadScene.enterScene(3);
        }else{
            ScriptManager.loadSoundFlag();
            sendStartCopy();
            TipDialog.showTipAndActivate(TextLoader.getText(2170, "di_刷新副本", (String[][]) null));
            // Values above -100 also reset the status bytes and store data as the return code that
            // parseGroups checks for 3 or 4.
            if (data > -100) {
                boxMode = (byte) -1;
                currentMode = (byte) -1;
                setPageIndex(data);
            }
            BattleScreen.setBgmEnabled(true);
        }
    }

    /**
     * Draws one chapter row. The logo is on the left, with image 3719 over it when the chapter is
     * closed, and the icon is centred in the rest of the row. Below the icon comes the name image
     * when the chapter is open, or image 3731 when it is closed or the name image is missing.
     */
    static void drawCopyerSlot(int idx, int x, int y, int w, int h) {
        short logo=TipDialog.getArrowIcon(copyerTitles[idx], 0);
        int anchorX=5;
        int imgRightoff=anchorX;
        int logoHeight=ScriptResourceApi.getImageHeight(logo,0);
        int logoWidth=ScriptResourceApi.getImageWidth(logo,0);
        //小头像左
        ScriptResourceApi.drawImage(logo,x+imgRightoff,(h-logoHeight)/2+y,0);
        if(!chapterOpened[idx]){
            //绘制未开启
            ScriptResourceApi.drawImage(3719,x+imgRightoff,(h-logoHeight)/2+y,0);
        }
        int imgLeftoff=logoWidth;
        int paddingOffY=ScriptResourceApi.getImageHeight(3841,0);
        //略缩图标
        if(ScriptResourceApi.hasRes(copyerIcons[idx])){
            ScriptResourceApi.drawImage(copyerIcons[idx],x+imgLeftoff+(w-imgLeftoff-anchorX-ScriptResourceApi.getImageWidth(copyerIcons[idx],0))/2,(h-ScriptResourceApi.getImageHeight(copyerNames[idx],0)*2)/2+y,0);
        }
        if(!chapterOpened[idx]) {
            ScriptResourceApi.drawImage(3731,x+imgLeftoff+(w-imgLeftoff-anchorX-ScriptResourceApi.getImageWidth(3731,0))/2,paddingOffY+((h-ScriptResourceApi.getImageHeight(3731,0)*2)/2+y),0);
        }else{
            if(ScriptResourceApi.hasRes(copyerNames[idx])) {
                // 标题贴图名字
                ScriptResourceApi.drawImage(copyerNames[idx], ((w - imgLeftoff - anchorX - ScriptResourceApi.getImageWidth(copyerNames[idx], 0)) / 2)+(x+imgLeftoff), paddingOffY + ((h - ScriptResourceApi.getImageHeight(copyerNames[idx], 0) * 2) / 2 +y), 0);
            }else{
                ScriptResourceApi.drawImage(3731,x+imgLeftoff+(w-imgLeftoff-anchorX-ScriptResourceApi.getImageWidth(3731,0))/2,paddingOffY+((h-ScriptResourceApi.getImageHeight(3731,0)*2)/2+y),0);
            }
        }
    }

    /** 处理来自 Java 端的网络响应 */
    public static void handleCommand(String data) {
        // The first byte is the status and is stored in boxMode. The rest of the reply depends on
        // it.
        boxMode= DataStore.readByte(data);
        isFinished();
        // Phases 0, 2 and 3 act on the status. Phase 1 only syncs currentMode and hides the
        // detail.
        if(getPhase()==0||getPhase()==2||getPhase()==3){
            if (boxMode!=1&&boxMode!=2) {
                setDetailVisible(false);
            }
            if(boxMode==0){
                // A team that was at status 10 or 11 is reported gone with text 1162.
                if(currentMode==10||currentMode==11){
                    TipDialog.showTip(TextLoader.getText(1162, "di_联网队伍解散", (String[][]) null));
                }
                // If the status changed, the list is requested again. Otherwise the flow resets to
                // the chapter list and scene 69.
                if (syncModeChanged()) {
                    sendRefreshList();
                } else {
                    changeState((byte) 0);
                    SceneManager.setScene(69);
                }
            }else if(boxMode==1||boxMode==2){
                sendLeaveGroup();
                syncModeChanged();
            }else if(boxMode==3){
                requestFbResult(0);
                syncModeChanged();
            }else if(boxMode==4||boxMode==5){
                TipDialog.setTipVisible(false);
                SceneManager.setScene(69);
                setPhase((byte) 4);
                advanceStep((byte) 1);
                syncModeChanged();
            }else if(boxMode==6||boxMode==7||boxMode==8){
                // Statuses 6 to 8 use no further fields, so the remaining input is skipped.
                DataStore.skipInput(data);
            }else if(boxMode==9||boxMode==10||boxMode==11){
                // Statuses 9 to 11 carry a copy id and a team id. With a refresh pending, the
                // start request is sent; otherwise the team detail is requested and, outside phase
                // 3, a message is shown.
                short curteamCityNum=DataStore.readShort(data);
                int teamMode=DataStore.readInt(data);
                if(isReady2()){
                    setRefreshPending(false);
                    requestStart(curteamCityNum,teamMode,true);
                    TipDialog.showTipAndActivate(TextLoader.getText(2086, "di_副本开启", (String[][]) null)+"...");
                }else{
                    sendTeamDetailRequest(curteamCityNum,teamMode,true);
                    if(getPhase()!=3) {
                        openMessage((byte) 1, TextLoader.getText(1183, "di_联网更新队伍", (String[][]) null));
                    }
                }
            }
        }else if(getPhase()==1){
            syncModeChanged();
            ScriptUtil.print("退出" + SceneManager.getServerTag());
            setDetailVisible(false);
        }
    }

    /** 设置待处理命令码 */
    static void setPendingItem(String message, short action) {
        itemId = action;
        hasPending = 1;
        // The tip is answered in checkItemCost while dialogMode is 19.
        TipDialog.showTipWithType(message, 0);
    }

    // ========== 网络请求 ==========

    /**
     * 加入组队请求
     * @param fbId 副本ID
     * @param teamId 队伍ID
     */
    public static void sendJoinTeamRequest(short fbId, int teamId) {
        // Each request opens a named output buffer, writes its fields, copies the bytes, closes
        // the buffer and queues the packet. The bytes must be taken before the buffer is closed.
        // Body here: short copy id, int team id; packet 6452.
        DataStore.openOutput("reqFBJoinTeam");
        DataStore.writeShort("reqFBJoinTeam", fbId);
        DataStore.writeInt("reqFBJoinTeam", teamId);
        byte[] data = DataStore.getOutputBytes("reqFBJoinTeam");
        DataStore.closeOutput("reqFBJoinTeam");
        PacketBuffer.addPacket((short) 6452, data);
    }

    /**
     * 查询队伍详情请求
     */
    public static void sendTeamDetailRequest(short fbId, int teamId, boolean canBatch) {
        // dialogOpen marks the request, so loadGroupList switches to scene 69 for the reply. Body:
        // short copy id, int team id, boolean flag; packet 6454.
        setDialogOpen(true);
        DataStore.openOutput("reqFBTeamDetail");
        DataStore.writeShort("reqFBTeamDetail", fbId);
        DataStore.writeInt("reqFBTeamDetail", teamId);
        DataStore.writeBoolean("reqFBTeamDetail", canBatch);
        byte[] data = DataStore.getOutputBytes("reqFBTeamDetail");
        DataStore.closeOutput("reqFBTeamDetail");
        PacketBuffer.addPacket((short) 6454, data);
    }

    /** 设置同步标志 */
    public static void setSyncFlag(boolean val) {
        isBusy = val;
    }

    /** 获取队伍成员：首位为 fbId，其后为已开启章节中其余可用的条目 */
    public static short[] getTeamMembers(short fbId) {
        // Returns null when fbId is playable. Otherwise two passes over the opened chapters first
        // count, then copy, every unlocked non-playable stage other than fbId, placed after fbId
        // itself. Example: an opened chapter {A, B, C} with B and C unlocked and not playable, and
        // fbId A, gives {A, B, C}.
        short[] team = null;
        int count = 1;
        if(!PageData.isPlayable(fbId)) {
            for (int i = 0; i < copyerIds.length; i++) {
                if (!chapterOpened[i]) {
                    continue;
                }
                for (int j = 0; j < chapterItems[i].length; j++) {
                    if (chapterItems[i][j] != fbId && !PageData.isPlayable(chapterItems[i][j]) && boolGrid[i][j]) {
                        count++;
                    }
                }
            }
            team = new short[count];
            team[0] = fbId;
            int idx = 1;
            for (int i = 0; i < copyerIds.length; i++) {
                if (!chapterOpened[i]) {
                    continue;
                }
                for (int j = 0; j < chapterItems[i].length; j++) {
                    if (chapterItems[i][j] != fbId && !PageData.isPlayable(chapterItems[i][j]) && boolGrid[i][j]) {
                        team[idx] = chapterItems[i][j];
                        idx++;
                    }
                }
            }
        }
        return team;
    }

    /**
     * 宝箱面板下方的奖励列表绘制
     */
    static void drawChestAwardList() {
        // The reward list starts under a header panelHeight tall, so layoutChests must have set
        // panelHeight.
        int croppingWidth= TipDialog.panelX + 5;
        int croppingHeight= TipDialog.panelY + 10 + ScriptResourceApi.getImageHeight(2933, 0) + panelHeight + 10;
        int secondWidth=ScriptUtil.getScreenWidth()-10-TipDialog.panelX*2;
        int height=TipDialog.panelY + TipDialog.panelHeight - 4 - bottomMargin - 5 - croppingHeight;
        drawChestPanel();
        ItemGroups.drawGroup(winOpenTreCom, teamSlot==1,false);
        if(ListManager.getItemCount(winOpenTreList) <=0){
            TipDialog.drawPanel(5,croppingWidth,croppingHeight,secondWidth,height);
            TipDialog.drawTextOutlined(TextLoader.getText(53, "di_联网数据请求", (String[][]) null), croppingWidth + 5, croppingHeight + 10, 8321219, 0, 0);
        }else{
            int listRealWidth=ScriptUtil.getScreenWidth()-TipDialog.panelX*2-20;
            BattleScreen.drawTipBar();
            int realHeight=ListManager.getStats(winOpenTreList)[5]/ListManager.getItemCount(winOpenTreList)-3;
            short offsetY=ListManager.getStats(winOpenTreList)[4];
            int[] oldClip=ScriptGraphics.getClip();
            ScriptGraphics.setClip(croppingWidth,croppingHeight-3,secondWidth,height);
            for(int i=0;i<ListManager.getItemCount(winOpenTreList);i++){
                int secondHeight=ListManager.itemOffset(winOpenTreList,i);
                // Rows outside the visible band are skipped.
                if(secondHeight+realHeight-offsetY <=0 ||secondHeight-offsetY > height){
                    continue;
                }
                boolean flag2= boxDone[i];
                TipDialog.drawPanel(5, croppingWidth, croppingHeight + secondHeight - offsetY - 3, secondWidth, realHeight);
                // Rewarded chests are drawn in colour 64154, with the text 1161 tag in colour
                // 49151.
                int col = (flag2 == true) ? 64154 : BattleScreen.paletteColors[2];
                ScriptGraphics.setColor(col);
                String str1="("+TextLoader.getText(1161, "di_提示奖", (String[][]) null)+")";
                // A name that fits is centred, counting the tag width when the tag is present. A
                // name that does not fit scrolls in a RollField.
                if(ScriptGraphics.getTextWidth(extraNames[i]+str1) <secondWidth-5) {
                    // 放得下时直接用字体绘制，否则滚动显示
                    TipDialog.drawTextAt(extraNames[i],
                            croppingWidth + (secondWidth - ScriptGraphics.getTextWidth(extraNames[i]+(flag2?str1:"")))/2, (realHeight - lineHeight) / 2 + (croppingHeight+ secondHeight - offsetY), 0, col);
                    if(flag2){
                        int secondWidth2=(secondWidth - ScriptGraphics.getTextWidth(extraNames[i]+str1))/2+croppingWidth;
                        TipDialog.drawTextAt(str1,
                                ScriptGraphics.getTextWidth(extraNames[i])+secondWidth2, (realHeight - lineHeight) / 2 + (croppingHeight+ secondHeight - offsetY), 0, 49151);
                    }
                }else{
                    RollField.draw("copyeraward" + i,
                            extraNames[i]+(flag2?str1:""), croppingWidth + 5,
                            (croppingHeight + secondHeight - offsetY) + (realHeight - lineHeight) / 2,
                            secondWidth - 10, ScriptGraphics.getTextWidth(str1+extraNames[i]) > secondWidth - 10, col);
                }
            }
            ScriptGraphics.setClip(oldClip[0],oldClip[1],oldClip[2],oldClip[3]);
        }
    }

    /**
     * 是否处于准备中
     */
    static boolean isTeamReady() {
        return dialogOpen;
    }

    /** 每帧更新：处理超时刷新、响应码与当前对话状态 */
    static int updateTick() {
        // Seconds clock: with lastActionTime 1000, one start request is sent at 1020 or later,
        // provided a refresh is pending and the status is not 0. phase then becomes 3.
        if( (SceneManager.getTimeMillis()/1000L -lastActionTime) >=20&&autoRefreshPending&&boxMode!=0) {
            autoRefreshPending=false;
            sendStartCopy();
            setPhase2( (byte)3);
        }
        if(boxMode==9||boxMode==10||boxMode==11){
        }else if(boxMode==0) {
            // Status 0, while the last acted-on status was a real one (neither 0 nor -1), means
            // the team is gone.
            if (currentMode != 0&&currentMode!=-1) {
                if(currentMode==10||currentMode==11){
                    TipDialog.showTip(TextLoader.getText(1162, "di_联网队伍解散", (String[][]) null));
                }
                if (syncModeChanged()) {
                    sendRefreshList();
                } else {
                    changeState((byte) 0);
                    SceneManager.setScene(69);
                }
            }
        }else if(boxMode==1||boxMode==2){
            // Modes 1 to 3 send once a mode, as handleCommand does for its reply: not each frame.
            if (syncModeChanged()) {
                sendLeaveGroup();
            }
        }else if(boxMode==3){
            if (syncModeChanged()) {
                requestFbResult(0);
            }
        }else if(boxMode==4||boxMode==5){
            // Statuses 4 and 5 switch to the chest flow on every frame that they are seen here.
            TipDialog.setTipVisible(false);
            SceneManager.setScene(69);
            setPhase((byte) 4);
            advanceStep((byte) 1);
            syncModeChanged();
        }else if(boxMode==6||boxMode==7){
        }else if(boxMode==8){
        }
        if(dialogState ==1){
            return handleGroupInput();
        } else if (dialogState == 2) {
            int r2 = TipDialog.processTip();
            if(r2 ==0) {
                // Answer 0 acts on the button that raised the tip. In groupType 4, the
                // second-to-last button (quit) sends the exit. In groupType 3, the last button
                // (return) goes back to scene 6. In other types, the second-to-last button sends
                // the exit; in types 0 to 2 that button is disband.
                if (groupType == 4&&buttonFocus==ItemGroups.getItemCount(createGroupCmd)-2) {
                    dialogState =1;
                    requestExitTeam((short) copyId,  columnCount2);
                    TipDialog.showTipAndActivate(TextLoader.getText(1163, "di_联网退出队伍", (String[][]) null));
                } else if(groupType==3&&buttonFocus==ItemGroups.getItemCount(createGroupCmd)-1){
                    //返回主界面
                    CityMapPanel.reloadScene();
                    SceneManager.setScene(6);
                } else if(groupType!=3&&buttonFocus==ItemGroups.getItemCount(createGroupCmd)-2){
                    dialogState =1;
                    requestExitTeam((short) copyId,  columnCount2);
                    TipDialog.showTipAndActivate(TextLoader.getText(1164, "di_联网解散队伍", (String[][]) null));
                }
                // The background snapshot is released unless the screen state is 1.
                if(BattleScreen.getScreenState() != 1) ScriptGraphics.disposeImage(groupBakImageKey);
            } else if (r2 ==1) {
                // Answer 1 returns to the team page and redraws its background.
                dialogState=1;
                layoutCopyPanel((byte) targetIndex);
                kicked = true;
            }
        } else if (dialogState == 3) {
            // Expedition page: a result of 0 or -100 returns to the team list.
            int r2 = ExpeditionPage.runStateMachine();
            if(r2==0||r2==-100){
                lastState = 0;
                dialogMode = 4;
                layoutCopyerPanel();
            }else if(r2==-100){
                return 0;
            }
        } else if (dialogState == 4) {
            // Member detail page: -1 is passed up each frame, and 0 returns to the team page.
            int r2 = handleCopyerInput2();
            if(r2!=0){
                return r2;
            }
            dialogState=1;
            layoutCopyPanel((byte) targetIndex);
            kicked = true;
        } else if (dialogState == 5) {
            // Role request: 0 opens the detail page again, -1 resets the flag, and 1 steps the
            // sub-state until it reports 0.
            int r1 = ClanManaFlow.getStateFlag();
            if (r1 == 0) {
                dialogState = 4;
                initLayout();
            } else if (r1 == -1) {
                ClanManaFlow.resetStateFlag();
            } else if (r1 == 1) {
                r1 = ClanManaFlow.updateSubState();
                if (r1 == 0) {
                    dialogState = 4;
                    initLayout();
                }
            }
        }
        return -1;
    }

    /** 按状态分发渲染 */
    static void drawByState() {
        // Draw side of updateTick, with one branch per dialogState.
        if (dialogState ==1) { drawPanel();
        } else if (dialogState ==2) {
            TipDialog.paint();
        } else if(dialogState ==3){
        ExpeditionPage.finishPending();
        }else if(dialogState ==4){
            drawCopyerPanel3();
        } else if (dialogState ==5) { ClanManaFlow.dispatchPage();
        }
    }

	/**
	 * List-style input for the team page (createGroupList). It returns 0 when return is activated
	 * outside groupType 3 and -1 otherwise. Activating a list row opens the member detail page.
	 */
	static int handleListInput() {
		int result = 0;
		// 20秒后自动刷新
		if (SceneManager.getTimeMillis() / 1000L - lastActionTime >= 20L&&autoRefreshPending&&boxMode!=0) {
			autoRefreshPending=false;
			sendStartCopy();
		}
		String listKey = createGroupList;
		int r = TipDialog.getPressDelayState();
		// The cursor is read before input, so an activation acts on the row that was highlighted.
		int cursor = cursorIndex = ListManager.getCursor(listKey);
		buttonFocus = ItemGroups.getSelectedIndex(createGroupCmd);
		int s;
		if(r==0){
			if(selectMode==1&&ItemGroups.getSelectedIndex(createGroupCmd)==0&&ScriptSystem.hasState(1)){
				selectMode=0;
				ScriptSystem.resetCounters();
			}
			if(ScriptSystem.hasState(262144)){
				selectMode=1;
				TipDialog.startPressDelay();
				ItemGroups.setSelectedIndex(createGroupCmd, ItemGroups.getFreeItemSlot(createGroupCmd)-1);
				ScriptSystem.resetCounters();
				return -1;
			}
			if(ScriptSystem.hasState(131072)){
				selectMode=1;
				TipDialog.startPressDelay();
				ItemGroups.setSelectedIndex(createGroupCmd, 0);
				ScriptSystem.resetCounters();
				return -1;
			}
			String act = ItemGroups.moveSelection(createGroupCmd, selectMode==1?3:2);
			if(act.endsWith("2")){
				ScriptSystem.resetCounters();
				s = 1;
			}else{
				if (act.endsWith("1")) {
					selectMode=1;
					ScriptSystem.resetCounters();
					return -1;
				}
				s = 0;
			}
			if(ListManager.getItemCount(listKey)<=0&&selectMode==0){
				selectMode=1;
			}else{
				int move = ListManager.updateInput(listKey, selectMode==0?3:2);
				if(move==ListManager.getItemCount(listKey)&&selectMode==0){
					selectMode=1;
					ScriptSystem.resetCounters();
				}else if(move<=-100){
					selectMode=0;
				}else if(move>=10000){
					selectMode=0;
					s = 1;
					ScriptSystem.resetCounters();
				}
			}
		}else{
			s = 0;
		}
		// While names are null, the tip is painted here each frame.
		if(copyerNames2==null){
			TipDialog.paint();
		}
		if (r == 2 || s != 0) {
			if(selectMode==0){
				selectedDetail=cursor;
				dialogState = 4;
				initLayout();
			}else if(selectMode==1){
				String[] items = {"creategroup_exp", "creategroup_jiesan",  "creategroup_refresh","creategroup_open", "creategroup_return", "creategroup_quit" };
				if (ItemGroups.getItem(createGroupCmd, buttonFocus).equals(items[4])) {
					if (groupType != 3) {
						return result;
					}
					if (groupType == 4) {
						CityMapPanel.reloadScene();
						SceneManager.setScene(6);
					} else {
						kicked=true;
						dialogState = 2;
						TipDialog.showTipWithType(TextLoader.getText(1167, "di_提示未派参加", (String[][]) null), 0);
					}
				}else if (ItemGroups.getItem(createGroupCmd, buttonFocus).equals(items[2])) {
					// Refresh is allowed once 1000 ms have passed: a last refresh at 5000 ms
					// blocks presses before 6000.
					if (SceneManager.getTimeMillis() - lastRefreshTime >= 1000L) {
						canRefresh = true;
					}
					if (canRefresh) {
						canRefresh = false;
						lastRefreshTime = SceneManager.getTimeMillis();
						// Clearing the names shows the loading text until the reply arrives.
						copyerNames2=null;
						ListManager.clearItems(createGroupList);
						sendStartCopy();
					} else {
						TipDialog.showTip(TextLoader.getText(1844, "di_提示您刷新过快", (String[][]) null));
					}
				}else if (ItemGroups.getItem(createGroupCmd, buttonFocus).equals(items[0])) {
					ExpeditionPage.expedId = PageDataStore.getId(0);
					dialogState=3;
					setPendingRefresh(false);
					// Expedition for the team: the copy id, with the team id as token.
					ExpeditionPage.resumeCapture(null,14,packValues((short)copyId, 0, 0, columnCount2),
							TextLoader.getText(947,"di_副本", (String[][])null)+"《"+PageData.getName((short)copyId)+"》");
				}else if (ItemGroups.getItem(createGroupCmd, buttonFocus).equals(items[1])) {
					kicked=true;
					dialogState=2;
					TipDialog.showTipWithType(TextLoader.getText(1168, "di_提示解散队伍", (String[][]) null), 0);
				}else if (ItemGroups.getItem(createGroupCmd, buttonFocus).equals(items[3])) {
					requestStart((short)copyId,columnCount2, false);
					TipDialog.showTipAndActivate(TextLoader.getText(1169, "di_联网开启副本", (String[][]) null));
				}else if (ItemGroups.getItem(createGroupCmd, buttonFocus).equals(items[5])) {
					kicked=true;
					dialogState=2;
					TipDialog.showTipWithType(TextLoader.getText(1170, "di_提示退出队伍", (String[][]) null), 0);
				}
			}
		}
		return -1;
	}

	/**
	 * Draws the list-style team page: a title with copy name, restriction and member count, a
	 * status row when groupType is not 0, and the rows drawn by drawGroupRow.
	 */
	static void drawGroupPanel() {
		int n=0;
		String[] nations1 = { TextLoader.getText(1589, "di_国", (String[][]) null),
				TextLoader.getText(1171, "di_军", (String[][]) null),
				TextLoader.getText(1172, "di_师", (String[][]) null),
				TextLoader.getText(1173, "di_义", (String[][]) null), "" };
		String[] nations2 = { TextLoader.getText(2093, "di_国家", (String[][]) null),
				TextLoader.getText(146, "di_军团", (String[][]) null),
				TextLoader.getText(2161, "di_师门", (String[][]) null),
				TextLoader.getText(149, "di_结拜", (String[][]) null), "" };
		// The restriction is matched against the short labels to pick the long one. An empty
		// filterName matches the trailing empty entry, so no label is added.
		for (int i = 0; i < nations1.length; i++) {
			if (nations1[i].equals(filterName)) {
				n = i;
				break;
			}
		}
		if (listKind != 2) {
			BattleScreen.showNoticeById((short) 3739);
		} else {
			BattleScreen.showNotice(TextLoader.getText(1174, "di_标题队友详情", (String[][]) null));
		}
		
		
		ItemGroups.drawGroup(createGroupCmd, selectMode==1?true:false,false);
		short leftx = ListManager.getStats(createGroupList)[0] ;
		short top = ListManager.getStats(createGroupList)[1] ;
		int m = ListManager.getStats(createGroupList)[2];
		short f = ListManager.getStats(createGroupList)[3];
		
		TipDialog.drawPanel(5,leftx, top -rowHeight4-3,m+10, rowHeight4);
		TipDialog.drawTextAt(PageData.getName((short) copyId) + "   "+(filterName.equals("")?"":"("+filterName+")")+"   "+ (pageCount+1) + "/" + PageData.getLevelAndFlags((short) copyId)[1], (m + 10 - ScriptGraphics.getTextWidth(PageData.getName((short) copyId) + "   "+(filterName.equals("")?"":"("+filterName+")")+"   " + pageCount + "/" + PageData.getLevelAndFlags((short) copyId)[1])) / 2 + leftx, top- rowHeight4-3 + (rowHeight4 - lineHeight) / 2 , 0,  8321219);
		if(groupType!=0){
			String[] groupTypeTexts = { "", TextLoader.getText(1175, "di_等待队友", (String[][]) null), TextLoader.getText(1176, "di_开启副本", (String[][]) null),
					TextLoader.getText(1177, "di_加入队伍", (String[][]) null), TextLoader.getText(1178, "di_等待队长", (String[][]) null),
			};
			TipDialog.drawPanel(5,leftx, top + f+3,m + 10, rowHeight4);
			TipDialog.drawTextAt(groupTypeTexts[groupType],(m + 10 - ScriptGraphics.getTextWidth(groupTypeTexts[groupType])) / 2 + leftx, top +  f+3+ (rowHeight4 - bottomMargin) / 2, 0, 0xcccccc);
		}
		if (ListManager.getItemCount(createGroupList) <= 0) {
			m+=5;
			TipDialog.drawPanel(5, leftx, top,m, f);
			TipDialog.drawTextAt(
					(copyerNames2 != null ?groupType==0?(TextLoader.getText(1175, "di_等待队友", (String[][]) null)+(nations2[n].equals("")?"":"("+nations2[n]+")")):( TextLoader
							.getText(5, "di_列表为空", (String[][]) null)) : (TextLoader
							.getText(53, "di_联网数据请求", (String[][]) null))),
					leftx + 5, top + 10, 0, 0xcccccc);
		} else {
			int wid=ScriptUtil.getScreenWidth()-TipDialog.panelX*2-20;
			TipDialog.resetClip();
			// 列表
	         ListManager.drawList(createGroupList, leftx+m, top, f);
	     	int itemh= ListManager.getStats(createGroupList)[5] / ListManager.getItemCount(createGroupList)-3, off = ListManager
				.getStats(createGroupList)[4];
		
			int[] cs = ScriptGraphics.getClip();
			ScriptGraphics.setClip(leftx, top - 3,m+5, f);
			for (int i = 0; i < ListManager.getItemCount(createGroupList); i++) {
				int itemY = ListManager.itemOffset(createGroupList, i);
				if (itemY + itemh - off > 0 && itemY - off <= f) {
					boolean item=(ListManager.getCursor(createGroupList) == i && selectMode == 0);
					
						TipDialog.drawPanel(5,leftx, top+itemY -off, m, itemh);
						drawGroupRow(i,leftx-2, top+itemY -off, m, itemh);
					if (item) {
						TipDialog.drawPanel(3,leftx-2, top+itemY -off -3, m+4, itemh+6);
					}
				}
			}

			ScriptGraphics.setClip(cs[0], cs[1], cs[2], cs[3]);
		}
	}

	static int getSceneCode() {
		return detailIndex;
	}

	static int handleGroupInput() {
		int result = 0;
		int s = 0;
		// 20秒后自动刷新
		if (SceneManager.getTimeMillis() / 1000L - lastActionTime >= 20L&&autoRefreshPending&&boxMode!=0) {
			autoRefreshPending=false;
			sendStartCopy();
		}
		int r = TipDialog.getPressDelayState();
		if(r==0){
			if(groupType!=3&&ScriptSystem.applyFlagsInverted(1, buttonBoundsA[0], buttonBoundsA[1], buttonBoundsA[2], buttonBoundsA[3])){
				selectMode=1;
				TipDialog.startPressDelay();
				ScriptSystem.resetCounters();
				return -1;
			}
			if(ScriptSystem.applyFlagsInverted(1, buttonBoundsB[0], buttonBoundsB[1], buttonBoundsB[2], buttonBoundsB[3])){
				selectMode=0;
				TipDialog.startPressDelay();
				ScriptSystem.resetCounters();
				return -1;
			}
			if(ScriptSystem.applyFlagsInverted(1, buttonBoundsC[0], buttonBoundsC[1], buttonBoundsC[2], buttonBoundsC[3])){
				selectMode=2;
				TipDialog.startPressDelay();
				ScriptSystem.resetCounters();
				return -1;
			}
			if(ScriptSystem.hasState(262144)){
				selectMode=3;
				TipDialog.startPressDelay();
				ItemGroups.setSelectedIndex(createGroupCmd, ItemGroups.getFreeItemSlot(createGroupCmd)-1);
				ScriptSystem.resetCounters();
				return -1;
			}
			if(ScriptSystem.hasState(131072)){
				selectMode=3;
				TipDialog.startPressDelay();
				ItemGroups.setSelectedIndex(createGroupCmd, 0);
				ScriptSystem.resetCounters();
				return -1;
			}
			if(selectMode!=1&&selectMode<=2  &&ScriptSystem.hasState(4)){
				if(selectMode==0){
					selectMode=selectMode+1;
				}else if(selectMode==2){
					selectMode=selectMode-2;
				}else{
					selectMode=selectMode-1;
				}
			
				ScriptSystem.resetCounters();
			} else if (selectMode<2  &&ScriptSystem.hasState(8)) {
				
				if(selectMode==0){
					selectMode=2;
				}else if(selectMode==1){
					selectMode=0;
				}
				

				ScriptSystem.resetCounters();
			} else if (selectMode!=3&&ScriptSystem.hasState(2)) {
			
				setDetailIndex(selectMode);
				selectMode=3;
				ScriptSystem.resetCounters();
		    } else if (selectMode!=3&&ScriptSystem.hasState(65536)) {
			
				ScriptSystem.resetCounters();
				s = 1;
			} else if (selectMode==3&&buttonFocus==0&&ScriptSystem.hasState(1)) {
				selectMode=getSceneCode();
				
				ScriptSystem.resetCounters();
			}
			String act = ItemGroups.moveSelection(createGroupCmd, selectMode==3?3:2);
			buttonFocus = ItemGroups.getSelectedIndex(createGroupCmd);
			if(act.endsWith("2")){
				r=2;
			}else if (act.endsWith("1")) {
				selectMode=3;
				ScriptSystem.resetCounters();
			}
			
			if(isSmallScreen()){
				ListManager.updateInput(groupInfoListKey, 3);
			}
						
		}
		if(copyerNames2==null){
			TipDialog.paint();
		}
		if (r == 2 || s != 0) {
		
			if((selectMode== 0 || selectMode == 1||selectMode== 2) && copyerNames2 != null
					&& selectMode < (detailRows == null ? -1 : detailRows.length)){
				selectedDetail=selectMode;
				dialogState = 4;
				initLayout();
			}else if(selectMode ==3){
				
				String[] items = {"creategroup_exp", "creategroup_jiesan",  "creategroup_refresh","creategroup_open", "creategroup_return", "creategroup_quit","creategroup_join" };
		
				if (ItemGroups.getItem(createGroupCmd, buttonFocus).equals(items[4])) {
					if (groupType == 3) {
						if (groupType == 4) {
							CityMapPanel.reloadScene();
							SceneManager.setScene(6);
							if (BattleScreen.getLayoutMode() != 1) {
								ScriptGraphics.disposeImage(groupBakImageKey);
							}
						} else {	
							dialogState = 2;
							openMessage((byte)2,
									TextLoader.getText(1167, "di_提示未派参加", (String[][]) null));
						}
					} else {
						if (groupType != 5) {
							return result;
						}
						lastState=0;
				        dialogMode=4;
				        layoutCopyerPanel();
					} 
				}else if (ItemGroups.getItem(createGroupCmd, buttonFocus).equals(items[2])) {
					if (SceneManager.getTimeMillis() - lastRefreshTime >= 1000L) {
						canRefresh = true;
					}
					if (canRefresh) {
						canRefresh = false;
						lastRefreshTime = SceneManager.getTimeMillis();
						copyerNames2=null;
						if(groupType==5){
							sendTeamDetailRequest(copyIds[groupIndex],copyData[groupIndex][itemIndex2],false);
						}else{
							ListManager.clearItems(createGroupList);
							sendStartCopy();
							setPhase2((byte)3);
						}
					} else {
						TipDialog.showTip(TextLoader.getText(1844, "di_提示您刷新过快", (String[][]) null));
					}
				}else if (ItemGroups.getItem(createGroupCmd, buttonFocus).equals(items[0])) {
					ExpeditionPage.expedId = PageDataStore.getId(0);
					dialogState=3;
					setPendingRefresh(false);
					ExpeditionPage.resumeCapture(null,14,packValues((short)copyId, 0, 0, columnCount2),
							TextLoader.getText(947,"di_副本", (String[][])null)+"《"+PageData.getName((short)copyId)+"》");
				}else if (ItemGroups.getItem(createGroupCmd, buttonFocus).equals(items[1])) {
					openMessage((byte)2,
							TextLoader.getText(1168, "di_提示解散队伍", (String[][]) null));
					dialogState = 2;
					ItemGroups.setSelectedIndex(TipDialog.listName,1);
				}else if (ItemGroups.getItem(createGroupCmd, buttonFocus).equals(items[3])) {
					requestStart((short)copyId,columnCount2, false);
					TipDialog.showTipAndActivate(TextLoader.getText(1169, "di_联网开启副本", (String[][]) null));	
				}else if (ItemGroups.getItem(createGroupCmd, buttonFocus).equals(items[5])) {
					kicked=true;
					dialogState=2;
					openMessage((byte)2,
							TextLoader.getText(1170, "di_提示退出队伍", (String[][]) null));
				}else if (ItemGroups.getItem(createGroupCmd, buttonFocus).equals(items[6])) {
					ExpeditionPage.expedId = PageDataStore.getId(0);
					dialogState=3;
					setPendingRefresh(false);
					ExpeditionPage.resumeCapture(null,14,packValues((short)copyId, 0, 0, columnCount2),
							TextLoader.getText(947,"di_副本", (String[][])null)+"《"+PageData.getName((short)copyId)+"》");
				}
			}	
		}
			
		return -1;
	}

    static void drawPanel() {
        String[] boxNameTab1 = new String[]{TextLoader.getText(1589, "di_国", null), TextLoader.getText(1171, "di_军", null), TextLoader.getText(1172, "di_师", null), TextLoader.getText(1173, "di_义", null), ""};
        String[] boxNameTab2 = new String[]{TextLoader.getText(2093, "di_国家", null), TextLoader.getText(146, "di_军团", null), TextLoader.getText(2161, "di_师门", null), TextLoader.getText(149, "di_结拜", null), ""};
        int selectIndex = 0;
        for (int i = 0; i < boxNameTab1.length; i++) {
            if (boxNameTab1[i].equals(filterName)) {
                selectIndex = i;
                break;
            }
        }
        if(listKind != 2) {
            TipDialog.drawCenteredFrame(panelX, panelY, 9, contentY, 3739, false);
            TipDialog.drawPanel(4, panelX, panelY + TipDialog.getFrameWidth(9), contentY, innerHeight - TipDialog.getFrameWidth(9));
        } else {
            TipDialog.showTip(TextLoader.getText(1174, "di_标题队友详情", null));

        }
        short x = (short) ((panelX + 5));
        short y = (short) (headerY + rowHeight4 + 5 + 5);
        int w = (short) (contentWidth - 5);
        int h = (groupType == (byte) 0) ?
                (short) (bottomLimit - rowHeight4 - 5 - 5)
                : (short) (bottomLimit - rowHeight4 * 2 - 5 - 5 - 3);
        int h2 = (panelY + ScriptResourceApi.getImageHeight(2933, 0)) + 5 + footerGap - (buttonBoundsA[1] + buttonBoundsA[3] + 2);
        TipDialog.drawPanel(5, x, y - rowHeight4 - 3, w + 10, rowHeight4);//tab表框
        TipDialog.drawPanel(5, x, y, (w + 10 - 2) / 3, rowHeight4);
        TipDialog.drawPanel(5, (x + ((w + 10 - 2) / 3) + 1), y, (w + 10 - 2) / 3, rowHeight4);
        TipDialog.drawPanel(5, (x + (w + 10 - 2) * 2 / 3 + 2), y, (w + 10 - 2) / 3, rowHeight4);
        String teamLeaderText = TextLoader.getText(1180, "di_队长", null);
        String[] teamLabels = new String[]{teamLeaderText, TextLoader.getText(1181, "di_队员", null)};
        // the leader's label goes in the middle column
        TipDialog.drawTextAt(teamLabels[1], x + ((w + 10 - 2) / 3 - ScriptGraphics.getTextWidth(teamLeaderText)) / 2, y + ((rowHeight4 - lineHeight) / 2), 0, colorTable[colorIndex]);
        TipDialog.drawTextAt(teamLabels[0], x + ((w + 10 - 2) / 3 - ScriptGraphics.getTextWidth(teamLeaderText)) / 2 + ((w + 10 - 2) / 3) + 1, y + ((rowHeight4 - lineHeight) / 2), 0, colorTable[colorIndex]);
        TipDialog.drawTextAt(teamLabels[1], x + ((w + 10 - 2) / 3 - ScriptGraphics.getTextWidth(teamLeaderText)) / 2 + (2 * (w + 10 - 2) / 3) + 2, y + ((rowHeight4 - lineHeight) / 2), 0, colorTable[colorIndex]);
        TipDialog.drawPanel(5, buttonBoundsA[0], buttonBoundsA[1], buttonBoundsA[2], buttonBoundsA[3]);
        TipDialog.drawPanel(5, buttonBoundsB[0], buttonBoundsB[1], buttonBoundsB[2], buttonBoundsB[3]);
        TipDialog.drawPanel(5, buttonBoundsC[0], buttonBoundsC[1], buttonBoundsC[2], buttonBoundsC[3]);
        if (selectMode == 1) {
            TipDialog.drawPanel(3, buttonBoundsA[0] - 1, buttonBoundsA[1] - 1, buttonBoundsA[2] + 1, buttonBoundsA[3] + 1);
        } else if (selectMode == 0) {
            TipDialog.drawPanel(3, buttonBoundsB[0] - 1, buttonBoundsB[1] - 1, buttonBoundsB[2] + 1, buttonBoundsB[3] + 1);
        } else if (selectMode == 2) {
            TipDialog.drawPanel(3, buttonBoundsC[0] - 1, buttonBoundsC[1] - 1, buttonBoundsC[2] + 1, buttonBoundsC[3] + 1);
        }
        String peopleText = TextLoader.getText(2286, "di_人", null);
        TipDialog.drawTextAt("" + PageData.getName((short) copyId) + "   " + (filterName.equals("") ? new StringBuilder(String.valueOf((int) PageData.getLevelAndFlags((short) copyId)[0])).append("--").append((int) PageData.getLevelAndFlags((short) copyId)[1]).append(peopleText).toString() : "(" + filterName + "   " + ((int) PageData.getLevelAndFlags((short) copyId)[0]) + "--" + ((int) PageData.getLevelAndFlags((short) copyId)[1]) + peopleText + ")"), x + ((w + 10 - ScriptGraphics.getTextWidth(new StringBuilder(String.valueOf(PageData.getName((short) copyId))).append("   ").append(filterName.equals("") ? new StringBuilder(String.valueOf((int) PageData.getLevelAndFlags((short) copyId)[0])).append("--").append((int) PageData.getLevelAndFlags((short) copyId)[1]).append(peopleText).toString() : "(" + filterName + "   " + ((int) PageData.getLevelAndFlags((short) copyId)[0]) + "--" + ((int) PageData.getLevelAndFlags((short) copyId)[1]) + peopleText + ")").toString())) / 2), (y - rowHeight4 - 3) + ((rowHeight4 - lineHeight) / 2), 0, 8321219);
        // status text per group type
        String[] leftText = new String[]{TextLoader.getText(1175, "di_等待队友", null), TextLoader.getText(1175, "di_等待队友", null), TextLoader.getText(1176, "di_开启副本", null), TextLoader.getText(1177, "di_加入队伍", null), TextLoader.getText(1178, "di_等待队长", null), TextLoader.getText(1175, "di_等待队友", null)};
        // draw select button frame
        TipDialog.drawPanel(5, x, buttonBoundsA[1] + buttonBoundsA[3] + 1, w + 10, h2);
        ItemGroups.drawGroup(createGroupCmd, selectMode == 3, false);
        String lText = leftText[groupType];
        TipDialog.drawTextAt(lText, x + (w + 10 - ScriptGraphics.getTextWidth(leftText[groupType])) / 2, buttonBoundsA[1] + buttonBoundsA[3] + cellGap + (((h2 - bottomMargin) - lineHeight) / 2), 0, 13421772);//group  tip text
        String readyText = new StringBuilder("(").append(TextLoader.getText(1179, "di_准备中", null)).append(")").toString();
        //draw teams
        if (copyerNames2 == null) {
            String refreshText = TextLoader.getText(102, "di_联网刷新中", null);
            TipDialog.drawTextAt(refreshText, buttonBoundsA[0] + (buttonBoundsA[2] - ScriptGraphics.getTextWidth(readyText)) / 2 + (buttonBoundsA[2] + cellGap), buttonBoundsA[1] + (buttonBoundsA[3] - lineHeight) / 2, 0, colorTable[colorIndex]);
        } else {
            for (int row = 0; row < copyerNames2.length; row++) {
                // column of this entry: the first one is drawn in the middle
                int teamIndex;
                if (row == 0) {
                    teamIndex = 1;
                } else if (row == 1) {
                    teamIndex = 0;
                } else {
                    teamIndex = row;
                }
                String levelStr = TextLoader.getText(2267, "re_等级", new String[][]{new String[]{"等级", new StringBuilder(String.valueOf((int) byteArray[row])).toString()}});
                if (ScriptGraphics.getTextWidth(copyerNames2[row] + "(" + levelStr + ")") > buttonBoundsA[2]) {
                    String short_copyer_name = (copyerNames2[row] + "(" + levelStr + ")").substring(0, 3) + "...";
                    if (buttonBoundsA[2] < ScriptGraphics.getTextWidth(short_copyer_name)) {
                        RollField.draw("copyerPopular" + row, short_copyer_name, (buttonBoundsA[0] + 5) + (buttonBoundsA[2] + 1) * teamIndex, buttonBoundsA[1] + 2, buttonBoundsA[2] - 5, ScriptGraphics.getTextWidth(short_copyer_name) > (buttonBoundsA[2] - 5), 13421772);
                    } else {
                        TipDialog.drawTextAt(short_copyer_name, buttonBoundsA[0] + ((buttonBoundsA[2] - ScriptGraphics.getTextWidth(short_copyer_name)) / 2) + (buttonBoundsA[2] + 1) * teamIndex, buttonBoundsA[1] + 2, 0, 13421772);
                    }
                } else {
                    TipDialog.drawTextAt(copyerNames2[row] + "(" + levelStr + ")", buttonBoundsA[0] + ((buttonBoundsA[2] - ScriptGraphics.getTextWidth(copyerNames2[row] + "(" + levelStr + ")")) / 2) + (buttonBoundsA[2] + 1) * teamIndex, buttonBoundsA[1] + 5, 0, 13421772);
                }
                if (groupType != 2 && memberCounts[row] == 0) {
                    int missingCount = 0;
                    if (row == 0) {
                        missingCount = row + 1;
                    } else if (row == 1) {
                        missingCount = row - 1;
                    } else if (row == 2) {
                        missingCount = row;
                    }
                    int textOffsetX = buttonBoundsA[0] + ((buttonBoundsA[2] - ScriptGraphics.getTextWidth(readyText)) / 2);
                    TipDialog.drawTextAt(readyText, missingCount * (buttonBoundsA[2] + cellGap) + textOffsetX, buttonBoundsA[1] + (buttonBoundsA[3] - lineHeight) / 2, 0, colorTable[colorIndex]);
                } else {
                    int[] copyerLev = new int[memberCounts[row]];
                    int[] copyerId = new int[memberCounts[row]];
                    int i5 = 0;
                    while (i5 < memberCounts[row]) {
                        copyerId[i5] = byteGridE[row][i5];
                        copyerLev[i5] = intCube[row][i5][0];
                        i5++;
                    }
                    int curIirst = BuildingTable.getImageId(copyerId != null && copyerId.length > 0 ? copyerId[0] : 0);
                    short firstImage = TipDialog.getArrowIcon(curIirst, 1);
                    int imageHeight = ScriptResourceApi.getImageHeight(firstImage, 0);
                    int imageWidth = ScriptResourceApi.getImageWidth(firstImage, 0);
                    int sumMaxLev = 0;
                    int i6 = 0;
                    while (i6 < copyerLev.length) {
                        if (sumMaxLev < copyerLev[i6]) {
                            sumMaxLev = copyerLev[i6];
                        }
                        i6++;
                    }
                    if (isSmallScreen()) {
                        short joinX = buttonBoundsA[0];
                        short joinRow = buttonBoundsA[1];
                        int joinCol = buttonBoundsA[2] * 3;
                        short oneJoinHeight = buttonBoundsA[3];
                        int visibleWidth = ScriptUtil.getScreenWidth() - TipDialog.panelX * 2 - 20;
                        ListManager.drawList(groupInfoListKey, joinX + joinCol + 6, joinRow, oneJoinHeight);
                        int infoImgHead = ListManager.getStats(groupInfoListKey)[5] / ListManager.getItemCount(groupInfoListKey) - 3;
                        short offsetPos = ListManager.getStats(groupInfoListKey)[4];
                        int[] oldClip = ScriptGraphics.getClip();
                        ScriptGraphics.setClip(buttonBoundsA[0], buttonBoundsA[1] + lineHeight, buttonBoundsA[2] * 3, buttonBoundsA[3] - lineHeight - 2);
                        for (int i9 = 0; i9 < memberCounts[row]; i9++) {
                            int x0 = ListManager.itemOffset(groupInfoListKey, i9);
                            // draw only the rows that are scrolled into view
                            if ((x0 + infoImgHead) - offsetPos > 0 && (x0 - offsetPos) <= buttonBoundsA[3]) {
                                if (row == 0) {
                                    ScriptResourceApi.drawImage(TipDialog.getArrowIcon(BuildingTable.getImageId(copyerId[i9]), 1), buttonBoundsA[0] + (buttonBoundsA[2] + 1) * (row + 1) + (buttonBoundsA[2] - imageWidth - ScriptGraphics.getTextWidth(new StringBuilder(String.valueOf(sumMaxLev)).append("").toString())) / 2, ((buttonBoundsA[1] + lineHeight) + 4) + (i9 * imageHeight) + (i9 * 3) - offsetPos, 0);
                                    TipDialog.drawTextAt("" + copyerLev[i9], ((buttonBoundsA[0] + ((buttonBoundsA[2] + 1) * (row + 1))) + imageWidth) + 3 + (((buttonBoundsA[2] - imageWidth) - ScriptGraphics.getTextWidth(new StringBuilder(String.valueOf(sumMaxLev)).append("").toString())) / 2), ((buttonBoundsA[1] + lineHeight) + 4) + (i9 * imageHeight) + (i9 * 3) - offsetPos, 0, 3328089);
                                } else if (row == 1) {
                                    ScriptResourceApi.drawImage(TipDialog.getArrowIcon(BuildingTable.getImageId(copyerId[i9]), 1), buttonBoundsA[0] + (buttonBoundsA[2] + 1) * (row - 1) + (buttonBoundsA[2] - imageWidth - ScriptGraphics.getTextWidth(new StringBuilder(String.valueOf(sumMaxLev)).append("").toString())) / 2, ((buttonBoundsA[1] + lineHeight) + 4) + (i9 * imageHeight) + (i9 * 3) - offsetPos, 0);
                                    TipDialog.drawTextAt("" + copyerLev[i9], ((buttonBoundsA[0] + ((buttonBoundsA[2] + 1) * (row - 1))) + imageWidth) + 3 + (((buttonBoundsA[2] - imageWidth) - ScriptGraphics.getTextWidth(new StringBuilder(String.valueOf(sumMaxLev)).append("").toString())) / 2), ((buttonBoundsA[1] + lineHeight) + 4) + (i9 * imageHeight) + (i9 * 3) - offsetPos, 0, 3328089);
                                } else if (row == 2) {
                                    ScriptResourceApi.drawImage(TipDialog.getArrowIcon(BuildingTable.getImageId(copyerId[i9]), 1), buttonBoundsA[0] + (buttonBoundsA[2] + 1) * row + (buttonBoundsA[2] - imageWidth - ScriptGraphics.getTextWidth(new StringBuilder(String.valueOf(sumMaxLev)).append("").toString())) / 2, (buttonBoundsA[1] + lineHeight) + 4 + (i9 * imageHeight) + (i9 * 3) - offsetPos, 0);
                                    TipDialog.drawTextAt("" + copyerLev[i9], ((buttonBoundsA[0] + ((buttonBoundsA[2] + 1) * row)) + imageWidth) + 3 + (((buttonBoundsA[2] - imageWidth) - ScriptGraphics.getTextWidth(new StringBuilder(String.valueOf(sumMaxLev)).append("").toString())) / 2), ((buttonBoundsA[1] + lineHeight) + 4) + (i9 * imageHeight) + (i9 * 3) - offsetPos, 0, 3328089);
                                }
                            }
                        }
                        ScriptGraphics.setClip(oldClip[0], oldClip[1], oldClip[2], oldClip[3]);
                    } else {
                        int i11 = 0;
                        while (i11 < memberCounts[row]) {
                            if (row == 0) {
                                ScriptResourceApi.drawImage(TipDialog.getArrowIcon(BuildingTable.getImageId(copyerId[i11]), 1), buttonBoundsA[0] + (buttonBoundsA[2] + 1) * (row + 1) + (buttonBoundsA[2] - imageWidth - ScriptGraphics.getTextWidth("" + sumMaxLev)) / 2, (buttonBoundsA[1] + lineHeight) + 4 + (i11 * imageHeight) + (i11 * 3), 0);
                                TipDialog.drawTextAt("" + copyerLev[i11], ((buttonBoundsA[0] + ((buttonBoundsA[2] + 1) * (row + 1))) + imageWidth) + 3 + (((buttonBoundsA[2] - imageWidth) - ScriptGraphics.getTextWidth("" + sumMaxLev)) / 2), (buttonBoundsA[1] + lineHeight) + 4 + (i11 * imageHeight) + (i11 * 3), 0, 3328089);
                            } else if (row == 1) {
                                ScriptResourceApi.drawImage(TipDialog.getArrowIcon(BuildingTable.getImageId(copyerId[i11]), 1), buttonBoundsA[0] + (buttonBoundsA[2] + 1) * (row - 1) + (buttonBoundsA[2] - imageWidth - ScriptGraphics.getTextWidth("" + sumMaxLev)) / 2, (buttonBoundsA[1] + lineHeight) + 4 + (i11 * imageHeight) + (i11 * 3), 0);
                                TipDialog.drawTextAt("" + copyerLev[i11], ((buttonBoundsA[0] + ((buttonBoundsA[2] + 1) * (row - 1))) + imageWidth) + 3 + (((buttonBoundsA[2] - imageWidth) - ScriptGraphics.getTextWidth("" + sumMaxLev)) / 2), (buttonBoundsA[1] + lineHeight) + 4 + (i11 * imageHeight) + (i11 * 3), 0, 3328089);
                            } else if (row == 2) {
                                ScriptResourceApi.drawImage(TipDialog.getArrowIcon(BuildingTable.getImageId(copyerId[i11]), 1), buttonBoundsA[0] + (buttonBoundsA[2] + 1) * row + (buttonBoundsA[2] - imageWidth - ScriptGraphics.getTextWidth("" + sumMaxLev)) / 2, (buttonBoundsA[1] + lineHeight) + 4 + (i11 * imageHeight) + (i11 * 3), 0);
                                TipDialog.drawTextAt("" + copyerLev[i11], ((buttonBoundsA[0] + ((buttonBoundsA[2] + 1) * row)) + imageWidth) + 3 + (((buttonBoundsA[2] - imageWidth) - ScriptGraphics.getTextWidth("" + sumMaxLev)) / 2), (buttonBoundsA[1] + lineHeight) + 4 + (i11 * imageHeight) + (i11 * 3), 0, 3328089);
                            }
                            i11++;
                        }
                    }
                    if (row == 0) {
                        int column = row + 1;
                    } else if (row == 1) {
                        int column = row - 1;
                    }
                    if (row == copyerNames2.length - 1) {
                        int missing = 3 - copyerNames2.length;

                        String emptyText = new StringBuilder("(").append(TextLoader.getText(1182, "di_空缺", null)).append(")").toString();
                        if (missing == 2) {
                            TipDialog.drawTextAt(emptyText, buttonBoundsA[0] + ((buttonBoundsA[2] - ScriptGraphics.getTextWidth(emptyText)) / 2) + ((buttonBoundsA[2] + cellGap) * 0), buttonBoundsA[1] + (buttonBoundsA[3] - lineHeight) / 2, 0, colorTable[colorIndex]);
                            TipDialog.drawTextAt(emptyText, buttonBoundsA[0] + ((buttonBoundsA[2] - ScriptGraphics.getTextWidth(emptyText)) / 2) + ((buttonBoundsA[2] + cellGap) * 2), buttonBoundsA[1] + (buttonBoundsA[3] - lineHeight) / 2, 0, colorTable[colorIndex]);
                        } else if (missing == 1) {
                            TipDialog.drawTextAt(emptyText, buttonBoundsA[0] + ((buttonBoundsA[2] - ScriptGraphics.getTextWidth(emptyText)) / 2) + ((buttonBoundsA[2] + cellGap) * 2), buttonBoundsA[1] + (buttonBoundsA[3] - lineHeight) / 2, 0, colorTable[colorIndex]);
                        }

                    }
                }
            }
        }
    }

    static void initLayout() {
        int startY;
        if (detailGroup >= copyerNames2.length) {
            detailGroup = (byte) 0;
        }
        int iconWidth = ScriptResourceApi.getImageWidth(1644, 2);
        int iconHeight = ScriptResourceApi.getImageHeight(1644, 2);
        headerHeight2 = iconHeight;
        startY = TipDialog.panelY + 10;
        int x = TipDialog.panelX + 5;
        int top = startY + ScriptResourceApi.getImageHeight(2933, 0) + headerHeight2 + 10;
        int w = (ScriptUtil.getScreenWidth() - 10) - (TipDialog.panelX * 2);
        int panelHeight = (TipDialog.panelY + TipDialog.panelHeight) - 4;
        int padding = (panelHeight - bottomMargin) - 5;
        int h = padding - top;
        int btnW = (w - iconWidth) - iconWidth;
        int buttonY = (top - headerHeight2) + ((headerHeight2 - iconHeight) / 2) - 3;
        copyBtnRect = new short[]{(short) (x + 10), (short) buttonY, (short) iconWidth, (short) iconHeight};
        gridFlags = new short[]{(short) ((x - 5 + TipDialog.panelWidth - 5) - iconWidth), (short) buttonY, (short) iconWidth, (short) iconHeight};
        ItemGroups.removeGroup(detailComKey, true);
        String[] command = new String[copyerNames2.length];
        int i = 0;
        while (i < copyerNames2.length) {
            command[i] = "createSel" + i;
            i++;
        }
        if (ItemGroups.addGroup(detailComKey) == 0) {
            for (int i2 = 0; i2 < command.length; i2++) {
                CommandBuffer.addCommand(command[i2], btnW, iconHeight);
                if (i2 == 0) {
                    ItemGroups.addPositionedItem(detailComKey, command[i2], (TipDialog.panelX + 5) + screenWidth, (top + 2));
                } else {
                    ItemGroups.addPositionedItem(detailComKey, command[i2], (TipDialog.panelX + 5) + screenWidth, (TipDialog.panelY + TipDialog.panelHeight) - 5 - bottomMargin);
                }
            }
        }
        buildDetailList(detailGroup * 2);
        ItemGroups.removeGroup(copyerComId, true);
        String[] buttonNames = new String[]{"checkRoleInfo", "Generalreturn"};
        CommandBuffer.addCommandWithText(buttonNames[0], 8, 2545, 2545, "", buttonWidth);
        CommandBuffer.addCommandWithText(buttonNames[1], 8, 2547, 2547, "", buttonWidth);
        if (ItemGroups.addGroup(copyerComId) == 0) {
            ItemGroups.addPositionedItem(copyerComId, buttonNames[0], TipDialog.panelX + 5, (TipDialog.panelY + TipDialog.panelHeight) - 5 - bottomMargin);
            ItemGroups.addPositionedItem(copyerComId, buttonNames[1], (TipDialog.panelX + TipDialog.panelWidth) - 5 - buttonWidth,  (TipDialog.panelY + TipDialog.panelHeight) - 5 - bottomMargin);
        }
        detailSlot = 0;
        ItemGroups.setSelectedIndex(detailComKey, detailGroup);
    }

   static int handleCopyerInput2() {
      int focusedMode = 3;
      if(detailGroup >= copyerNames2.length) {
         initLayout();
         return -1;
      } else {
         int inputState = TipDialog.getPressDelayState();
         boolean confirmed;
         if(inputState == 0) {
            if(ScriptSystem.applyFlagsInverted(1, copyBtnRect[0], copyBtnRect[1], copyBtnRect[2], copyBtnRect[3])) {
               if(detailGroup != 0) {
                  ItemGroups.setSelectedIndex(detailComKey, detailGroup - 1);
                  detailGroup = detailGroup - 1;
                  buildDetailList(detailGroup * 2);
               }

               ScriptSystem.resetCounters();
            } else if(ScriptSystem.applyFlagsInverted(1, gridFlags[0], gridFlags[1], gridFlags[2], gridFlags[3])) {
               if(detailGroup != ItemGroups.getFreeItemSlot(detailComKey) - 1) {
                  ItemGroups.setSelectedIndex(detailComKey, detailGroup + 1);
                  detailGroup = detailGroup + 1;
                  buildDetailList(detailGroup * 2);
               }

               ScriptSystem.resetCounters();
            }

            if(detailSlot == 2 && copyerMode == 0 && ScriptSystem.hasState(1)) {
               detailSlot = 1;
               ScriptSystem.resetCounters();
            } else if(detailSlot == 0 && ScriptSystem.hasState(2)) {
               detailSlot = 1;
               ScriptSystem.resetCounters();
            } else if(detailSlot == 0 && ScriptSystem.hasState(1)) {
               ScriptSystem.resetCounters();
            } else if(detailSlot == 0 && ScriptSystem.hasState(4)) {
               if(detailGroup != 0) {
                  ItemGroups.setSelectedIndex(detailComKey, detailGroup - 1);
                  detailGroup = detailGroup - 1;
                  buildDetailList(detailGroup * 2);
               }

               ScriptSystem.resetCounters();
            } else if(detailSlot == 0 && ScriptSystem.hasState(8)) {
               if(detailGroup != ItemGroups.getFreeItemSlot(detailComKey) - 1) {
                  ItemGroups.setSelectedIndex(detailComKey, detailGroup + 1);
                  detailGroup = detailGroup + 1;
                  buildDetailList(detailGroup * 2);
               }

               ScriptSystem.resetCounters();
            }

            String comResult = ItemGroups.moveSelection(detailComKey, detailSlot == 0?focusedMode:2);
            detailGroup = ItemGroups.getSelectedIndex(detailComKey);
            if(comResult.endsWith("2")) {
               inputState = 2;
            } else if(comResult.endsWith("1")) {
               detailSlot = 0;
               return -1;
            }

            String createResult = ItemGroups.moveSelection(copyerComId, detailSlot == 2?focusedMode:2);
            copyerMode = ItemGroups.getSelectedIndex(copyerComId);
            if(createResult.endsWith("2")) {
               inputState = 2;
            } else if(createResult.endsWith("1")) {
               detailSlot = 2;
               return -1;
            }

            listCount = ItemGroups.getSelectedIndex(detailListKey);
            if(ListManager.getItemCount(detailListKey) > 0 || detailSlot != 1) {
               int listResult = ListManager.updateInput(detailListKey, detailSlot == 1?focusedMode:2);
               if(listResult == ListManager.getItemCount(detailListKey) && detailSlot == 1) {
                  detailSlot = 2;
                  confirmed = false;
               } else if(listResult <= -100) {
                  detailSlot = 1;
                  confirmed = false;
               } else if(listResult >= 10000) {
                  detailSlot = 1;
                  ScriptSystem.resetCounters();
                  confirmed = true;
               } else if(listResult == -1) {
                  detailSlot = 0;
                  confirmed = false;
                  ScriptSystem.resetCounters();
               } else {
                  confirmed = false;
               }
            } else {
               detailSlot = 2;
               confirmed = false;
            }
         } else {
            confirmed = false;
         }

         if((inputState == 2 || confirmed) && detailSlot == 2) {
            if(copyerMode == 0) {
               if(Role.getName().equals(copyerNames2[detailGroup])) {
                  RoleManager.init();
                  SceneManager.setScene(42);
                  ScriptGraphics.disposeImage(groupBakImageKey);
               } else if(copyerNames2[detailGroup].endsWith("＞")) {
                  // Name has the form "owner＜...＞": take the part before the last ＜
                  String reversed = "";

                  int index;
                  for(index = copyerNames2[detailGroup].length() - 1; index >= 0; --index) {
                     reversed = reversed + copyerNames2[detailGroup].substring(index, index + 1);
                  }

                  index = copyerNames2[detailGroup].length() - reversed.indexOf("＜");
                  String ownerName = "";

                  for(int i = 0; i < copyerNames2[detailGroup].length() - 1 && i != index - 1; ++i) {
                     ownerName = ownerName + copyerNames2[detailGroup].substring(i, i + 1);
                  }

                  if(ownerName.equals(Role.getName())) {
                     RoleManager.init();
                     SceneManager.setScene(42);
                     if(BattleScreen.getLayoutMode() != 1) {
                        ScriptGraphics.disposeImage(groupBakImageKey);
                     }
                  } else {
                     dialogState = 5;
                     ClanManaFlow.sendRoleInfoRequest(-1L, copyerNames2[detailGroup]);
                     TipDialog.showTip(TextLoader.getText(2144, "di_请求君信息", (String[][])null));
                  }
               } else {
                  dialogState = 5;
                  ClanManaFlow.sendRoleInfoRequest(-1L, copyerNames2[detailGroup]);
                  TipDialog.showTip(TextLoader.getText(2144, "di_请求君信息", (String[][])null));
               }
            } else if(copyerMode == 1) {
               return 0;
            }
         }

         return -1;
      }
   }

   static void drawCopyerPanel3() {
      if(detailGroup >= copyerNames2.length) {
         initLayout();
      }

      BattleScreen.showNoticeById((short)3740);
      int left = TipDialog.panelX + 5;
      int top = TipDialog.panelY + 10 + ScriptResourceApi.getImageHeight(2933, 0) + headerHeight2 + 10;
      int width = ScriptUtil.getScreenWidth() - 10 - TipDialog.panelX * 2;
      int height = TipDialog.panelY + TipDialog.bottomY - 4 - bottomMargin - 5 - top;
      int cornerWidth = ScriptResourceApi.getImageWidth(1644, 2);
      int cornerHeight = ScriptResourceApi.getImageHeight(1644, 2);
      int innerWidth = width - cornerWidth * 2;
      TipDialog.drawPanel(5, left + cornerWidth, top - headerHeight2 - 3, TipDialog.panelWidth - cornerWidth * 2 - 10, headerHeight2);
      String title = copyerNames2[detailGroup] + "(" + byteArray[detailGroup] + TextLoader.getText(1586, "di_级", (String[][])null) + ")";
      int padLeft = TipDialog.panelX;
      TipDialog.drawTextAt(title, padLeft + (TipDialog.panelWidth - ScriptGraphics.getTextWidth(copyerNames2[detailGroup] + "(" + byteArray[detailGroup] + TextLoader.getText(1586, "di_级", (String[][])null) + ")")) / 2, top - headerHeight2 + (headerHeight2 - lineHeight) / 2 - 3, 0, colorTable[colorIndex]);
      ScriptResourceApi.drawImage(1644, left, top - headerHeight2 + (headerHeight2 - cornerHeight) / 2 - 3, 2);
      ScriptResourceApi.drawImage(1644, left - 5 + TipDialog.panelWidth - 5 - cornerWidth, top - headerHeight2 + (headerHeight2 - cornerHeight) / 2 - 3, 0);
      ItemGroups.drawGroup(detailComKey, detailSlot == 0, false);
      ItemGroups.drawGroup(copyerComId, detailSlot == 2, false);
      short listX = ListManager.getStats(detailListKey)[0];
      short listY = ListManager.getStats(detailListKey)[1];
      short listWidth = ListManager.getStats(detailListKey)[2];
      short listHeight = ListManager.getStats(detailListKey)[3];
      if(ListManager.getItemCount(detailListKey) <= 0) {
         TipDialog.drawPanel(5, listX, listY, listWidth, listHeight);
         TipDialog.drawTextOutlined(TextLoader.getText(5, "di_列表为空", (String[][])null), listX + 5, listY + 10, 8321219, 0, 0);
      } else {
         int contentWidth = ScriptUtil.getScreenWidth() - TipDialog.panelX * 2 - 20;
         TipDialog.resetClip();
         ListManager.drawList(detailListKey, listX + listWidth, listY, listHeight);
         int rowHeight = ListManager.getStats(detailListKey)[5] / ListManager.getItemCount(detailListKey) - 3;
         short scroll = ListManager.getStats(detailListKey)[4];
         int[] clip = ScriptGraphics.getClip();
         ScriptGraphics.setClip(listX, listY - 3, listWidth, listHeight);

         for(int row = 0; row < ListManager.getItemCount(detailListKey); ++row) {
            int offset = ListManager.itemOffset(detailListKey, row);
            if(offset + rowHeight - scroll > 0 && offset - scroll <= listHeight) {
               boolean selected = ListManager.getCursor(detailListKey) == row && detailSlot == 1;
               TipDialog.drawPanel(5, listX, listY + offset - scroll, listWidth, rowHeight);
               if(memberItems[detailGroup].length > 0) {
                  drawGroupDetail(row, listX, listY + offset - scroll, listWidth, rowHeight);
               }

               if(selected) {
                  TipDialog.drawPanel(3, listX - 2, offset + listY - 3 - scroll, listWidth + 4, rowHeight + 6);
               }
            }
         }

         ScriptGraphics.setClip(clip[0], clip[1], clip[2], clip[3]);
      }
   }

   static boolean isSmallScreen() {
      return ScriptUtil.getScreenWidth() < 320;
   }

   public static short getSelectedIndex() {
      return noSelection;
   }

   public static short getSelectedId() {
      return selectedSlot;
   }

   public static byte getSelectedKind() {
      return activeTab;
   }

   public static boolean syncModeChanged() {
      if(boxMode != currentMode) {
         currentMode = boxMode;
         return true;
      } else {
         return false;
      }
   }

   static byte getPhase() {
      return phase;
   }

   public static void sendStartCopy() {
      setDetailVisible(true);
      setPhase2((byte)0);
      PacketBuffer.addPacket((short)6456, new byte[0]);
   }

   public static void sendRefreshList() {
      PacketBuffer.addPacket((short)6448, new byte[0]);
   }

   static boolean isFinished() {
      return detailVisible;
   }

   public static void sendLeaveGroup() {
      PacketBuffer.addPacket((short)6461, new byte[0]);
   }

   static byte getLastState() {
      return lastState;
   }

   static void setNextState(byte value) {
      nextState = value;
   }

   static void setPageIndex(int value) {
      pageIndex2 = value;
   }

   static void drawItemCell(int index, int x, int y, int width, int height) {
      if(ListManager.getCursor(unitListKey) == index && listIndex == 0) {
      }

      short copyItemId = copyIds[index];
      short iconId = TipDialog.getArrowIcon(PageData.getCategory(copyItemId), 0);
      int iconWidth = ScriptResourceApi.getImageWidth(iconId, 0);
      int iconHeight = ScriptResourceApi.getImageHeight(iconId, 0);
      ScriptResourceApi.drawImage(iconId, x + 10, (height - iconHeight) / 2 + y, 0);
      String costText = TextLoader.getText(2180, "di_消耗", (String[][])null);
      String costOpen = "(" + costText;
      String costClosed = "(" + costText + ")";
      String itemText = TextLoader.getText(2285, "di_道具", (String[][])null);
      TipDialog.drawTextOutlined(PageData.getName(copyItemId), x + 10 + iconWidth + (width - iconWidth - 10 - ScriptGraphics.getTextWidth(PageData.getName(copyItemId))) / 2, (height - lineHeight * 2) / 2 + y, 8060928, 16711569, 0);
      if(PageData.getCoords(copyItemId).length == 1) {
         TipDialog.drawTextAt(costOpen + (PageData2.getName(PageData.getCoords(copyItemId)[0][0]).equals("")?itemText:PageData2.getName(PageData.getCoords(copyItemId)[0][0])) + "x" + PageData.getCoords(copyItemId)[0][1] + ")", x + 10 + iconWidth + (width - iconWidth - 10 - ScriptGraphics.getTextWidth(costOpen + PageData2.getName(PageData.getCoords(copyItemId)[0][0]) + "x" + PageData.getCoords(copyItemId)[0][1] + ")")) / 2, (height - lineHeight * 2) / 2 + y + lineHeight, 0, colorTable[colorIndex]);
      } else {
         int costCount = PageData.getCoords(copyItemId).length;
         TipDialog.drawTextAt(costOpen, x + 10 + iconWidth + (width - iconWidth - 10 - ScriptGraphics.getTextWidth(costClosed) - ScriptGraphics.getTextWidth(PageData2.getName(PageData.getCoords(copyItemId)[0][0]) + "x" + PageData.getCoords(copyItemId)[0][1]) * costCount) / 2, (height - lineHeight * 2) / 2 + y + lineHeight, 0, colorTable[colorIndex]);

         for(int i = 0; i < costCount; ++i) {
            TipDialog.drawTextAt(PageData2.getName(PageData.getCoords(copyItemId)[i][0]) + "x" + PageData.getCoords(copyItemId)[i][1], x + 10 + iconWidth + ScriptGraphics.getTextWidth(PageData2.getName(PageData.getCoords(copyItemId)[0][0]) + "x" + PageData.getCoords(copyItemId)[0][1]) * i + ScriptGraphics.getTextWidth(costOpen) + 5 + (width - iconWidth - 10 - ScriptGraphics.getTextWidth(costClosed) - ScriptGraphics.getTextWidth(PageData2.getName(PageData.getCoords(copyItemId)[0][0]) + "x" + PageData.getCoords(copyItemId)[0][1] + ")") * costCount) / 2, (height - lineHeight * 2) / 2 + y + lineHeight, 0, colorTable[colorIndex]);
         }

         int closeX = x + 10 + iconWidth + ScriptGraphics.getTextWidth(costOpen) + ScriptGraphics.getTextWidth(PageData2.getName(PageData.getCoords(copyItemId)[0][0]) + "x" + PageData.getCoords(copyItemId)[0][1]) * costCount;
         TipDialog.drawTextAt(")", (width - iconWidth - 10 - ScriptGraphics.getTextWidth("(消耗") - costCount * ScriptGraphics.getTextWidth(PageData2.getName(PageData.getCoords(copyItemId)[0][0]) + "x" + PageData.getCoords(copyItemId)[0][1])) / 2 + closeX, (height - lineHeight * 2) / 2 + y + lineHeight, 0, colorTable[colorIndex]);
      }

   }

   public static void parseGroups(String key) {
      TipDialog.setTipVisible(false);
      if(DataStore.readByte(key) == 0) {
         byte groupCount = DataStore.readByte(key);
         copyerIds = new short[groupCount];
         groupNames = new String[groupCount];
         copyerIcons = new short[groupCount];
         copyerNames = new short[groupCount];
         copyerTitles = new short[groupCount];
         chapterOpened = new boolean[groupCount];
         chapterItems = new short[groupCount][];
         boolGrid = new boolean[groupCount][];
         byteGridA = new byte[groupCount][];

         for(int group = 0; group < groupCount; ++group) {
            copyerIds[group] = DataStore.readShort(key);
            copyerTitles[group] = DataStore.readShort(key);
            copyerIcons[group] = DataStore.readShort(key);
            copyerNames[group] = DataStore.readShort(key);
            groupNames[group] = DataStore.readUTF(key);
            chapterOpened[group] = DataStore.readBoolean(key);
            if(chapterOpened[group]) {
               byte itemCount = DataStore.readByte(key);
               chapterItems[group] = new short[itemCount];
               boolGrid[group] = new boolean[itemCount];
               byteGridA[group] = new byte[itemCount];

               for(int item = 0; item < itemCount; ++item) {
                  chapterItems[group][item] = DataStore.readShort(key);
                  boolGrid[group][item] = DataStore.readBoolean(key);
                  byteGridA[group][item] = DataStore.readByte(key);
               }
            } else {
               chapterItems[group] = new short[0];
               boolGrid[group] = new boolean[0];
               byteGridA[group] = new byte[0];
            }
         }

         if(boxMode != 0) {
            SceneManager.setScene(69);
            int stage = itemIndex;
            boolean found = false;

            for(int group = 0; group < copyerIds.length && !found; ++group) {
               for(int item = 0; item < chapterItems[group].length; ++item) {
                  if(targetId == chapterItems[group][item]) {
                     chapterIndex = group;
                     stage = item;
                     found = true;
                     break;
                  }
               }
            }

            if(found) {
               setPhase((byte)0);
               if((boxMode == 4 || boxMode == 5) && (fightResult == 5 || fightResult == 4) && stage != chapterItems[chapterIndex].length - 1) {
                  ++stage;
               }

               dialogMode = 2;
               itemIndex = stage;
               initChooseScreen();
               advanceCursor(stage);
               return;
            }

            TipDialog.showTip(TextLoader.getText(1184, "di_提示再次挑战", (String[][])null));
            return;
         }

         StartScreen.setActive(false);
         if(getTeamReturnCode() == 3 || getTeamReturnCode() == 4) {
            // the chapter before the first unopened one, or the last chapter when all are open
            int openedIndex = chapterOpened.length - 1;

            for(int group = 0; group < chapterOpened.length; ++group) {
               if(!chapterOpened[group]) {
                  openedIndex = group - 1;
                  break;
               }
            }

            chapterIndex = openedIndex;
            int stage;
            if(TipDialog.containsBool(false, boolGrid[chapterIndex])) {
               stage = TipDialog.indexOfBool(false, boolGrid[chapterIndex]) - 1;
            } else {
               stage = boolGrid[chapterIndex].length - 1;
            }

            itemIndex = stage;
            initChooseScreen();
            advanceCursor(stage < 0 || stage > boolGrid[chapterIndex].length - 1 ? 0 : stage);
            SceneManager.setScene(69);
            lastState = 0;
            dialogMode = 2;
            return;
         }

         if(getPhase() == 2) {
            copyIds = getTeamMembers((short)copyId);
            boolean found = false;

            for(int group = 0; group < copyerIds.length && !found; ++group) {
               for(int item = 0; item < chapterItems[group].length; ++item) {
                  if(copyId == chapterItems[group][item]) {
                     chapterIndex = group;
                     itemIndex = item;
                     found = true;
                     break;
                  }
               }
            }

            layoutCopyerPanel();
            lastState = 0;
            dialogMode = 4;
            return;
         }

         changeState((byte)0);
         SceneManager.setScene(69);
      } else {
         TipDialog.showTip(TextLoader.getText(1185, "di_提示下载失败", (String[][])null));
      }
   }

   public static void requestGroups(short copyType) {
      DataStore.openOutput("reqFBGroups");
      DataStore.writeShort("reqFBGroups", copyType);
      byte[] data = DataStore.getOutputBytes("reqFBGroups");
      DataStore.closeOutput("reqFBGroups");
      PacketBuffer.addPacket((short)6450, data);
   }

   public static void requestExitTeam(short copyType, int teamId) {
      DataStore.openOutput("reqFBExitTeam");
      DataStore.writeShort("reqFBExitTeam", copyType);
      DataStore.writeInt("reqFBExitTeam", teamId);
      byte[] data = DataStore.getOutputBytes("reqFBExitTeam");
      DataStore.closeOutput("reqFBExitTeam");
      PacketBuffer.addPacket((short)6458, data);
   }

   public static void requestStart(short copyType, int teamId, boolean flag) {
      DataStore.openOutput("reqFBStart");
      DataStore.writeShort("reqFBStart", copyType);
      DataStore.writeInt("reqFBStart", teamId);
      DataStore.writeBoolean("reqFBStart", flag);
      byte[] data = DataStore.getOutputBytes("reqFBStart");
      DataStore.closeOutput("reqFBStart");
      PacketBuffer.addPacket((short)6459, data);
   }

   public static void setRefreshPending(boolean value) {
      active2 = value;
   }

   static byte getNextState() {
      return nextState;
   }

   public static void changeState(byte newState) {
      active = false;
      state = newState;
      if(state == 0) {
         setPhase((byte)0);
         dialogMode = 1;
         handleNextAction();
      } else if(state == 1) {
         ;
      } else if(state == 2) {
         ;
      } else if(state == 3) {
         ;
      } else if(state == 4) {
         setPhase((byte)4);
         advanceStep((byte)CMD_BACK);
      }

   }

   static void advanceCursor(int steps) {
      itemIndex = 0;

      for(int i = 0; i < steps; ++i) {
         shiftSelection();
         if(i == steps - 1) {
            ItemGroups.setSelectedIndex(chooseSelKey, itemIndex);
         }
      }

   }

    static void drawGroupRow(int rowIndex, int x, int y, int w, int h) {
      boolean isCursor = ListManager.getCursor(createGroupList) == rowIndex && selectMode == 0;
      int bgColor3 = isCursor ? 0x00cccccc : BattleScreen.paletteColors[2];
      TipDialog.drawTextAt(copyerNames2[rowIndex] + "(" + TextLoader.getText(2267, "", new String[][] {{"", "" + byteArray[rowIndex]}}) + ")", x + 5, y + (h - lineHeight * 3) / 4, 0, bgColor3);
      if(groupType == 3 || memberCounts[rowIndex] != 0)
      {
         TipDialog.drawTextAt(detailRows[rowIndex].length + "/5", x + w - ScriptGraphics.getTextWidth("5/5") - 5, (h - lineHeight * 3) / 4 + y, 0, colorTable[colorIndex]);
         int[] ints = new int[memberCounts[rowIndex]];
         int[] ints1 = new int[memberCounts[rowIndex]];
         for(int index = 0; index < memberCounts[rowIndex]; index++){
            ints[index] = byteGridE[rowIndex][index];
            ints1[index] = intCube[rowIndex][index][0];
         }
         String ss = "";
         ss = ints1 != null && ints1.length > 0 ? ints1[0] + "" : "";
         String ss1 = "";
         ss1 = ints1 != null && ints1.length > 1 ? ints1[1] + "" : "";
         String ss2 = "";
         ss2 = ints1 != null && ints1.length > 2 ? ints1[2] + "" : "";
         short img = TipDialog.getArrowIcon(BuildingTable.getImageId(ints != null && ints.length > 0 ? ints[0] : 0), 1);
         int img1 = ScriptResourceApi.getImageHeight(img, 0);
         int img2 = ScriptResourceApi.getImageWidth(img, 0);
         int intervalX = 0;
         if(memberCounts[rowIndex] > 3)
         {
            intervalX = (w - 10 - img2 * 3 - ScriptGraphics.getTextWidth(ss) - ScriptGraphics.getTextWidth(ss1) - ScriptGraphics.getTextWidth(ss2)) / 2;
         } else
         {
            intervalX = (w - 10 - ScriptGraphics.getTextWidth(ss) * 3 - img2 * 3) / 2;
         }
         int drawX = x;
         for(int index = 1; index <= memberCounts[rowIndex]; index++){
            if(index == 2)
            {
               img = TipDialog.getArrowIcon(BuildingTable.getImageId(ints[index - 1]), 1);
               drawX += ScriptGraphics.getTextWidth(ints1[index - 2] + "") + intervalX;
            } else
            if(index == 3)
            {
               img = TipDialog.getArrowIcon(BuildingTable.getImageId(ints[index - 1]), 1);
               drawX += ScriptGraphics.getTextWidth(ints1[index - 2] + "") + intervalX;
            } else
            if(index == 4)
            {
               // the fourth member starts a second line
               img = TipDialog.getArrowIcon(BuildingTable.getImageId(ints[index - 1]), 1);
               y += (h - img1 * 3) / 4 + img1;
               drawX = x;
            } else
            if(index == 5)
            {
               drawX += ScriptGraphics.getTextWidth(ints1[index - 2] + "") + intervalX;
               img = TipDialog.getArrowIcon(BuildingTable.getImageId(ints[index - 1]), 1);
            }
            ScriptResourceApi.drawImage(img, drawX + 8, y + img1 + (h - img1 * 3) * 2 / 4, 0);
            drawX += img2;
            TipDialog.drawTextAt(ints1[index - 1] + "", drawX + 8, y + img1 + (h - img1 * 3) * 2 / 4, 0, isCursor ? 0x0032c859 : BattleScreen.paletteColors[2]);
         }

      } else
      {
         String tip = "(" + TextLoader.getText(1179, "", null) + ")";
         TipDialog.drawTextAt(tip, x + w - ScriptGraphics.getTextWidth(tip) - 5, (h - lineHeight * 3) / 4 + y, 0, colorTable[colorIndex]);
      }
   }

    public static void loadGroupRecords(String key){
      recordsLoading = false;
      byte size = DataStore.readByte(key);
      if(size > 0){
         short copyerId = (short)(DataStore.readShort(key) & 0xffff);
         int[] iArray = new int[size];
         byte[] bArray = new byte[size];
         String[] nArray    = new String[size];
         String[] sArray = new String[size];

         for(int i = 0; i < size; i++){
            iArray[i] = DataStore.readInt(key);
            bArray[i] = DataStore.readByte(key);
            sArray[i] = DataStore.readUTF(key);
            nArray[i]    = DataStore.readUTF(key);
         }

         int temp = -1;
         for(int i = 0; i < copyIds.length; i++){
            if(copyerId == copyIds[i]){
               temp = i;
               break;
            }
         }

         if(temp >= 0){
            if(copyData == null){
               int len = copyIds.length;
               copyData   = new int[len][];
               byteGridB = new byte[len][];
               copyNames       = new String[len][];
               copySubtitles = new String[len][];
            }
            copyData[temp] = iArray;
            byteGridB[temp] = bArray;
            copyNames[temp]    = nArray;
            copySubtitles[temp] = sArray;
         }

         updateCreateList(groupIndex * 2);

         if(ItemGroups.getFreeItemSlot(copyerJoinComId) > 0){
            groupStep = 1;
            ItemGroups.setSelectedIndex(copyerJoinComId, 0);
         }
      }
   }

   public static void requestRecords(short copyerId){
      DataStore.openOutput("reqFBRecords");
      DataStore.writeShort("reqFBRecords", copyerId);
      byte[] output = DataStore.getOutputBytes("reqFBRecords");
      DataStore.closeOutput("reqFBRecords");
      PacketBuffer.addPacket((short)6460, output);
   }

   static void setPendingRefresh(boolean val){
      pendingRefresh = val;
   }

   public static short findPendingId(short copyerId){
      short[][] pendingData = PageData.getCoords(copyerId);
      if(pendingData != null){
         for(int i = 0; i < pendingData.length; i++){
            if(pendingData[i][1] > RoleTable.sumRoleValues((long) pendingData[i][0])){
               return pendingData[i][0];
            }
         }
         return -1;
      }
      return -1;
   }

   static void setMode(byte listType){
      final byte CREATE_LIST = 0;
      final byte COPY_LIST = 1;
      listKind = listType;
      rowHeight2 = 0;

      String btnLeft = "";
      String btnRight = "";

      contentWidth = TipDialog.panelWidth - 15;
      bottomLimit = TipDialog.bottomY - 15 - bottomMargin;
      ItemGroups.removeGroup(unitListKey, true);
      if(CREATE_LIST == listKind){
         currentMode = -1;
         CommandBuffer.addCommandWithText(btnRight, 8, 3706, 3706, "", cancelButtonY);
         CommandBuffer.addCommandWithText(btnLeft, 8, 2547, 2547, "", buttonWidth);
      }else
      if(COPY_LIST == listKind){
         rowHeight2 = 30;
         CommandBuffer.addCommandWithText(btnRight, 8, 3715, 3715, "", cancelButtonY);
         CommandBuffer.addCommandWithText(btnLeft, 8, 2547, 2547, "", buttonWidth);
      }
      if(0 == ItemGroups.addGroup(unitListKey)){
         ItemGroups.addPositionedItem(unitListKey, btnRight, TipDialog.panelX + 5, (TipDialog.panelY + TipDialog.panelHeight - 5) - bottomMargin);
         ItemGroups.addPositionedItem(unitListKey, btnLeft, ((TipDialog.panelX + TipDialog.panelWidth - 5) - buttonWidth), (TipDialog.panelY + TipDialog.panelHeight - 5) - bottomMargin);
      }
      ListManager.removeList(unitListKey);
      listIndex = 0;
      if(listKind == CREATE_LIST){
         if(groupNames == null){
            isBusy = true;
            sendRefreshList();
         }else
         {
            layoutList();
         }
      }else
      if(listKind == COPY_LIST)
      {
         layoutList();
      }
   }

   static void updateCreateList(int tableId){
      int listY = TipDialog.panelY + 10 + ScriptResourceApi.getImageHeight(2933, 0) + headerHeight + 10;
      int listWidth = ScriptUtil.getScreenWidth() - 5 - TipDialog.panelX * 2;
      int listHeight = TipDialog.panelY + TipDialog.panelHeight - 4 - bottomMargin - 5 - listY;

      ListManager.removeList(copyerListComId);

      int itemHeight = lineHeight;
      if (itemHeight < 26) {
         itemHeight = 26;
      }
      short[] iArray = {(short) (TipDialog.panelX + 5), (short) (listY + lineHeight + 5), (short) listWidth, (short) (listHeight - lineHeight - 5)};
      int tempfalg = ListManager.addList(copyerListComId, iArray);
      if (tempfalg == 0){
         for(int i = 0; i < (copyData != null && copyData[groupIndex] != null ? copyData[groupIndex].length : 0); i++){
            ListManager.appendItem(copyerListComId, itemHeight);
         }
      }

      ItemGroups.removeGroup(copyerJoinComId, true);
      String[] names = new String[copyData != null && copyData[groupIndex] != null ? copyData[groupIndex].length : 0];
      for(int i = 0; i < (copyData != null && copyData[groupIndex] != null ? copyData[groupIndex].length : 0); i++){
         names[i] = "createGroupJoin" + i;
         CommandBuffer.addCommandWithText(names[i], 8, 2545, 2545, "", buttonWidth);
      }
      if(0 == ItemGroups.addGroup(copyerJoinComId)){
         for(int i = 0; i < (copyData != null && copyData[groupIndex] != null ? copyData[groupIndex].length : 0); i++){
           if(i == 0){
           ItemGroups.addPositionedItem(copyerJoinComId, names[i], TipDialog.panelX + 5 + listWidth - buttonWidth - 10, lineHeight + listY + 5 + (itemHeight - bottomMargin) / 2 + (itemHeight + 3) * i + 2);
           }else{
           ItemGroups.addPositionedItem(copyerJoinComId, names[i], TipDialog.panelX + 5 + listWidth - buttonWidth - 10, lineHeight + listY + 5 + (itemHeight - bottomMargin) / 2 + (itemHeight + 3) * i);
           }
         }
      }
   }

    static void drawGroupDetail(int rowIndex, int x, int y, int w, int h) {
      short img = TipDialog.getArrowIcon(memberItems[detailGroup][rowIndex], 0);
      int img2 = ScriptResourceApi.getImageHeight(img, 0);
      ScriptResourceApi.drawImage(img, x + 5, y + (h - ScriptResourceApi.getImageHeight(img, 0)) / 2, 0);
      short img3 = TipDialog.getArrowIcon(BuildingTable.getImageId(byteGridE[detailGroup][rowIndex]), 1);
      int img5 = (h - lineHeight * 3) / 4;
      boolean isCursor = ListManager.getCursor(detailListKey) == rowIndex && detailSlot == 1;
      int bgColor3 = isCursor ? 0x00cccccc : BattleScreen.paletteColors[2];
      TipDialog.drawTextAt(detailRows[detailGroup][rowIndex] + "(" + byteGridC[detailGroup][rowIndex]
            + TextLoader.getText(2267, "", new String[][] {{"", "" + byteGridC[detailGroup][rowIndex]}})
            + GeneralCache.getName(byteGridD[detailGroup][rowIndex]) + ")", x + 5 + img2 + 5, y + img5, 0, bgColor3);
      ScriptResourceApi.drawImage(2008, x + 5 + img2 + 5, y + lineHeight + img5 * 2, 0);
      TipDialog.drawTextAt(intCube[detailGroup][rowIndex][0] + "/" + intCube[detailGroup][rowIndex][1] + "(" + BuildingTable.getName(byteGridE[detailGroup][rowIndex]) + ")", x + 5 + img2 + 5 + ScriptResourceApi.getImageWidth(2008, 0), y + lineHeight + img5 * 2, 0, isCursor ? 0x0032c859 : BattleScreen.paletteColors[2]);
      ScriptResourceApi.drawImage(2007, x + 5 + img2 + 5, y + lineHeight * 2 + img5 * 3, 0);
      int xjTextWidth = img2 + (x + 5) + 5 + ScriptResourceApi.getImageWidth(2008, 0);
      TipDialog.drawTextAt(intGridA[detailGroup][rowIndex] + "/" + intGridB[detailGroup][rowIndex], xjTextWidth, y + lineHeight * 2 + img5 * 3, 0, isCursor ? 0x0032c859 : BattleScreen.paletteColors[2]);
      ScriptResourceApi.drawImage(img3, x + w - ScriptResourceApi.getImageWidth(img3, 0) - 5, y + h - ScriptResourceApi.getImageHeight(img3, 0) - 3, 0);
   }

   public static void handleResponse(String key){
      byte code = DataStore.readByte(key);
      String msg = DataStore.readUTF(key);
      if(code == 0){
         sendStartCopy();
      }else{
         TipDialog.showTip(msg);
      }
   }

   static void setDialogOpen(boolean val){
      dialogOpen = val;
   }

   public static boolean isReady(){
      return ready;
   }

    static void setPendingState(byte val){
      mode = val;
   }

   static void startCopy(int sceneIndex){
      if(BattleScreen.getScreenState()!=1)
      {
          ScriptGraphics.disposeImage(groupBakImageKey);
          ScriptGraphics.createImage(groupBakImageKey, ScriptUtil.getScreenWidth(), ScriptUtil.getScreenHeight(), false);
      }
      targetIndex = sceneIndex;
      layoutCopyPanel((byte)targetIndex);
      dialogState = 1;
      active3 = true;
   }

    public static void loadGroupList(String key){
      TipDialog.setTipVisible(false);
      boxMode=DataStore.readByte(key);

      if(DataStore.readByte(key)==0){
         columnCount2 = headerValue = DataStore.readInt(key); // the team, and its copy, that the team page's buttons send
         copyId = currentCopyerId = (short)(DataStore.readShort(key) & 0xffff);
         filterName = DataStore.readUTF(key); // the team's restriction, which the team page shows (was read as headerText, the copy result's)

         byte tid = DataStore.readByte(key);
         stampList     = new long[tid];
         copyerNames2 = new String[tid];
         byteArray         = new byte[tid];

         detailRows  = new String[tid][];
         memberItems = new short[tid][];
         byteGridC = new byte[tid][];
         byteGridD = new byte[tid][];
         intGridA = new int[tid][];
         intGridB = new int[tid][];

         byteGridE = new byte[tid][];
         intCube = new int[tid][][];
         memberCounts = new int[tid];

         pageCount = tid;

         for(int i = 0; i < tid; i++){
            stampList[i] = DataStore.readLong(key);
            copyerNames2[i] = DataStore.readUTF(key);
            byteArray[i] = DataStore.readByte(key);

            byte groupSize = DataStore.readByte(key);

            String[] nArray3      = new String[groupSize];
            short[] shortArray = new short[groupSize];
            byte[] bArray2 = new byte[groupSize];
            byte[] bArray3 = new byte[groupSize];
            int[] iArray3 = new int[groupSize];
            int[] iArray4 = new int[groupSize];
            byte[] bArray4 = new byte[groupSize];
            int[][] iArray5 = new int[groupSize][2];

            detailRows[i]        = nArray3;
            memberItems[i] = shortArray;
            byteGridC[i] = bArray2;
            byteGridD[i] = bArray3;
            intGridA[i] = iArray3;
            intGridB[i] = iArray4;
            byteGridE[i] = bArray4;
            intCube[i] = iArray5;
            memberCounts[i] = groupSize;

            for(int j = 0; j < groupSize; j++){
               nArray3[j] = DataStore.readUTF(key);
               shortArray[j] = (short)(DataStore.readShort(key) & 0xffff);
               bArray2[j] = DataStore.readByte(key);
               bArray3[j] = DataStore.readByte(key);
               iArray3[j] = DataStore.readInt(key);
               iArray4[j] = DataStore.readInt(key);
               bArray4[j]    = DataStore.readByte(key);
               iArray5[j][0] = DataStore.readInt(key);
               iArray5[j][1] = DataStore.readInt(key);
            }
         }

         setPhase((byte)1);

         byte finalStatus;
         if(boxMode==9)
         {
            if(tid!=0)
            {
               boolean tempFlag = false;
               for(int i = 0; i < tid; i++)
               {
                  if(memberCounts[i]> 0)
                  {
                     tempFlag = true;
                     break;
                  }
               }
               boolean tempFlag2 = false;
               for(int i = 0; i < tid; i++)
               {
                  if(memberCounts[i] <= 0)
                  {
                     tempFlag2 = false;
                     break;
                  }
                  else
                  {
                     tempFlag2 = true;
                  }
               }
               if(tid==PageData.getLevelAndFlags((short)currentCopyerId)[1]&&tempFlag2)
               {
                  finalStatus = 2;
               }
               else if(tid==PageData.getLevelAndFlags((short)currentCopyerId)[0]&&tempFlag2)
               {
                  finalStatus=2;
               }
               else if(tid<PageData.getLevelAndFlags((short)currentCopyerId)[0]&&tempFlag)
               {
                  finalStatus=1;
               }
               else
               {
                  finalStatus=0;
               }
            }
            else
            {
               finalStatus = 0;
            }
         }
         else if(boxMode==10)
         {
            finalStatus = 3;
         }
         else if(boxMode==11)
         {
            finalStatus = 4;
         }
         else if(boxMode==0)
         {
            finalStatus = 5;
         }
         else
         {
            finalStatus = 0;
         }
         resultCode = finalStatus;

         if(isTeamReady()){
            SceneManager.setScene(69);
         }

         if(dialogState == 1 || isTeamReady()){
            if(getPhase() == 3 && dialogState != 1){
               lastActionTime = SceneManager.getTimeMillis() / 1000L;
               autoRefreshPending = true;
            }else{
               lastActionTime   = SceneManager.getTimeMillis() / 1000L;
               autoRefreshPending = true;
               setPhase((byte)1);
               startCopy(finalStatus);
            }
         }else if(dialogState == 4 && !isTeamReady()){
            if(detailGroup >= copyerNames2.length){
               detailGroup = 0;
            }
            initLayout();
         }
      }else if(SceneManager.getScene() == 69 && lastState == 1 && dialogState == 1){
         TipDialog.showTip(TextLoader.getText(1186, "", null));
      }
      setDialogOpen(false);
   }

    static void setDetailVisible(boolean val){
      detailVisible = val;
   }

   public static boolean isActive(){
      return active2;
   }

    public static int tick()
   {
      if(TipDialog.visible)
      {
         int cmd = TipDialog.processTip();
         if(cmd >= 0)
         {
            TipDialog.visible = false;
         }
      } else
      if(lastState == 0)
      {
         int cmd = advanceState();
         if(cmd == 0)
         {
            return cmd;
         }
      } else
      if(lastState == 4)
      {
         return updateBoxState();
      } else
      if(lastState == 1)
      {
         return updateTick();
      } else
      if(lastState == 5) {
          if(subState==0)
          {
              CartonScene.update();
              if(CartonScene.takeBackRequest())
              {
                  subState=2;
                  MilitaryScreen.submitOrder(itemId2, 2);
                  setSyncFlag(true);
              }
          }else if(subState==1) {
              int cmd = TipDialog.processTip();
              if(cmd==0)
              {
                  subState=2;
                  MilitaryScreen.submitOrder(itemId2, 2);
                  setSyncFlag(true);
              }
              else if(cmd==1)
              {
                  CityMapPanel.reloadScene();
                  SceneManager.setScene(6);
              }
              TipDialog.active = false;
          }
          else if(subState==2)
          {
              int cmd = TipDialog.processTip();
              if(cmd >= 0)
              {
                  if(TipDialog.getTipText().equals(TextLoader.getText(1129, "", null)))
                  {
                      TipDialog.showTipWithType(TextLoader.getText(1130, "", null), 0);
                      subState = 1;
                  }
                  else
                  {
                      TipDialog.showTip(TextLoader.getText(1131, "", null));
                      sendStartCopy();
                  }
              }
              TipDialog.active = false;
          }
          else
          {
              CartonScene.update();
              if(CartonScene.takeBackRequest())
              {
                  subState=2;
                  MilitaryScreen.submitOrder(itemId2, 2);
                  setSyncFlag(true);
              }
              TipDialog.active = false;
          }
          TipDialog.setTipVisible(false);
      }
      return -1;
   }

    static void advanceStep(byte val){
      if(val == 0){
         chestMode = 1;
         setPendingState((byte)2);
         buildInfoPanel();
      }else if(val == 1){
         initTreasureBoxes();
         chestMode = 2;
      }
   }

    static void setDetailIndex(int val){
      detailIndex = val;
   }

   public static void handleError(String key){
      byte code = DataStore.readByte(key);
      String msg = DataStore.readUTF(key);
      if(code == 0){
         sendStartCopy();
         setPhase2((byte)2);
      }else{
         TipDialog.showTip(msg);
      }
   }

	public static void loadCopyData(String prefix) {
		TipDialog.setTipVisible(false);
		boxStep = 2;
		TipDialog.disableGlass();
		if (DataStore.readByte(prefix) != 0) {
			showGongluePanel();
			TipDialog
					.showTip(TextLoader.getText(1188, "di_提示重新刷副", (String[][]) null));
			return;
		}
		targetId = DataStore.readShort(prefix);
		costA = DataStore.readInt(prefix);
		costB = DataStore.readInt(prefix);
		costTime = DataStore.readLong(prefix);
		costType = DataStore.readByte(prefix);
		headerText = DataStore.readUTF(prefix);
		hasExtra = DataStore.readBoolean(prefix);
		if (hasExtra) {
			footerText = DataStore.readUTF(prefix);
		}
		if (DataStore.readBoolean(prefix)) {
			byte len = DataStore.readByte(prefix);
			boxOrder = new byte[len];
			for (int i = 0; i < len; i++) {
				boxOrder[i] = DataStore.readByte(prefix);
			}
			byte len2 = DataStore.readByte(prefix);
			extraNames = new String[len2];
			for (int i = 0; i < len2; i++) {
				extraNames[i] = DataStore.readUTF(prefix);
			}
		}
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
			int ret = ExpeditionPage.runStateMachine();
			if (ret == 0) {
				dialogMode = CMD_CANCEL;
				buildInfoPanel();
			} else if (ret == -100) {
				return result;
			}
		} else if (dialogMode == MODE_8) {
			if (BattleScreen.pollIlluChoice() == 0) {
				dialogMode = 1;
				setMode((byte) 0);
			}
		} else if (dialogMode == 16) {
			if (BattleScreen.pollIlluChoice() == 0) {
				dialogMode = CMD_BACK;
				layoutCopyerPanel();
			}
		} else if (dialogMode == MODE_9) {
			if (updateCopyerPanel() == 0) {
				dialogMode = CMD_CANCEL;
				buildInfoPanel();
			}
		} else if (dialogMode == MODE_10) {
			result = handleStatePopup();
			if (result != 0) {
				return result;
			}
			dialogMode = MODE_9;
		} else if (dialogMode == 11) {
			CartonScene.update();
			if (CartonScene.takeBackRequest()) {
				if (PageData.isPlayable(chapterItems[chapterIndex][itemIndex])) {
					setPendingState((byte) 0);
				} else {
					setPendingState((byte) 1);
				}
				buildInfoPanel();
				dialogMode = CMD_CANCEL;
			}
		} else if (dialogMode == 12) {
			int ret = ScriptManager.pollDownload();
			if (ret == 0 || ret == 1 || ret == 2 || ret == 3) {
				ScriptManager.loadMapTable();
				int nSize = 0;
				boolean bexist = false;
				for (nSize = 0; nSize < ScriptManager.mapTableSize; nSize++) {
					if (ScriptManager.mapTable[nSize][0] == chapterItems[chapterIndex][itemIndex]) {
						bexist = true;
						break;
					}
				}

				if (GameConfig.getChannelId().equals("003")
						|| (bexist && ScriptManager.mapTable[nSize][1] == 1)
						|| (GameConfig.getResType().equals("YueNan") || GameConfig.getResType().equals("FanTi"))) {
					if (PageData.isPlayable(chapterItems[chapterIndex][itemIndex])) {
						setPendingState((byte) 0);
					} else {
						setPendingState((byte) 1);
					}
					buildInfoPanel();
					dialogMode = CMD_CANCEL;
					return -1;
				} else {
					// 动态剧情
					dialogMode = 11;
					StartScreen.setActive(true);
					CartonScene.enterScript(PageData
							.getPrimaryName(chapterItems[chapterIndex][itemIndex]));
					active = true;
					CartonScene.setExitTarget(-1);
					ScriptManager.saveMapTable(chapterItems[chapterIndex][itemIndex],
							ScriptManager.mapTable, 1, ScriptManager.mapTableSize);

					return -1;
				}
			} else if (ret == 3) {
				dialogMode = CMD_CONFIRM;
			}
		} else if (dialogMode == 13) {
			int ret = ExpeditionPage.runStateMachine();
			if (ret == 0 || ret == -100) {
				dialogMode = CMD_REFRESH;
				setMode((byte) 1);
			} else if (ret == -100) {
				return result;
			}
		} else if (dialogMode == 14) {
			int ret = TipDialog.processTip();
			if (ret == 0) {
				dialogMode = CMD_BACK;
				TipDialog.showTip(TextLoader.getText(1132, "di_联网副本加入", (String[][]) null));
				sendJoinTeamRequest(copyIds[copyIndex], copyData[copyIndex][entryIndex]);
			} else if (ret == 1) {
				dialogMode = CMD_BACK;
				buildInfoPanel();
			}
		} else if (dialogMode == 15) {
			int ret = ClanManaFlow.getStateFlag();
			if (ret == 0) {
				dialogMode = MODE_9;
				showGongluePanel();
			} else if (ret == -1) {
				ClanManaFlow.resetStateFlag();
			} else if (ret == 1 && ClanManaFlow.updateSubState() == 0) {
				dialogMode = MODE_9;
				showGongluePanel();
			}
		} else if (dialogMode == 17) {
			int ret = TipDialog.processTip();
			if (ret == 0) {
				// The mall opens (the shop where the copy's missing item is sold), and mode 18
				// waits for it to close.
				MallPanel.open();
				dialogMode = 18;
			} else if (ret == 1) {
				dialogMode = CMD_BACK;
			}
		} else if (dialogMode == 18) {
			result = MallPanel.run();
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

	public static void requestFbResult(int resultType) {
		DataStore.openOutput("reqFBResultInfo");
		DataStore.writeByte("reqFBResultInfo", (byte) resultType);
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

	static void renderState() {
		if (dialogMode == 1) {
			drawSelectList();
		} else if (dialogMode == CMD_CONFIRM) {
			drawPanel2();
		} else if (dialogMode == CMD_CANCEL) {
			drawInfoPanel();
		} else if (dialogMode == CMD_BACK) {
			drawCopyerList2();
		} else if (dialogMode == CMD_REFRESH) {
			drawSelectList();
		} else if (dialogMode == MODE_6) {
			drawCopyerList();
		} else if (dialogMode == MODE_7) {
			ExpeditionPage.finishPending();
		} else if (dialogMode == MODE_8) {
			BattleScreen.drawIlluPanel();
		} else if (dialogMode == 16) {
			BattleScreen.drawIlluPanel();
		} else if (dialogMode == MODE_9) {
			drawCopyerPanel();
		} else if (dialogMode == MODE_10) {
			drawCopyerPanel();
			drawStatePopupFrame();
		} else if (dialogMode == 11) {
			CartonScene.draw();
		} else if (dialogMode == 12) {
			TipDialog.paint();
		} else if (dialogMode == 13) {
			ExpeditionPage.finishPending();
		} else if (dialogMode == 14) {
			TipDialog.paint();
		} else if (dialogMode == 15) {
			ClanManaFlow.dispatchPage();
		} else if (dialogMode == 17) {
			TipDialog.paint();
		} else if (dialogMode == 18) {
			MallPanel.draw();
		} else if (dialogMode == 19) {
			renderSubState();
		}
	}

	static boolean isReady2() {
		return active2;
	}

	static int checkItemCost() {
		int result = 0;
		if (hasPending == 1) {
			int tipResult = TipDialog.processTip();
			if (tipResult == 0) {
				short itemIndex2 = findPendingId(itemId);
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
					ExpeditionPage.expedId = PageDataStore.getId(0);
					hasPending = 2;
					setPendingRefresh(true);
					ExpeditionPage.resumeCapture(null,
							14,
							packValues(itemId, 4, 0, -1L), TextLoader.getText(
									947, "di_副本", (String[][]) null)
									+ "《" + PageData.getName(itemId) + "》");
				}
			} else if (tipResult == 1) {
				return result;
			}
		} else if (hasPending == 2) {
			int ret = ExpeditionPage.runStateMachine();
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
			TipDialog.paint();
		} else if (hasPending == 2) {
			ExpeditionPage.finishPending();
		}
	}

	static void layoutList() {
		int i;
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
		if (ListManager.addList(unitListKey, rect) == 0) {
			for (i = 0; i < (listKind == 0 ? copyerIds.length
					: getTeamMembers(chapterItems[chapterIndex][itemIndex]).length); i++) {
				ListManager.appendItem(unitListKey, itemH);
			}
		}
		ListManager.setCursor(unitListKey, 0);
	}

	static int handleInput2() {
		int keyResult;
		int cursor = 0;
		if (listKind == 0 && groupNames != null && isBusy) {
			isBusy = false;
			layoutList();
		}
		String name = unitListKey;
		keyResult = TipDialog.getPressDelayState();
		if (listKind == 0) {
			chapterIndex = ListManager.getCursor(name);
		} else if (listKind == 1) {
			columnCount = ListManager.getCursor(name);
		}
		byte focus = ItemGroups.getSelectedIndex(name);
		boolean matched = false;
		if (keyResult == 0) {
			if (listIndex == 1 && ItemGroups.getSelectedIndex(name) == 0
					&& ScriptSystem.hasState(1)) {
				listIndex = 0;
				ScriptSystem.resetCounters();
			}
			if (ScriptSystem.hasState(262144)) {
				listIndex = 1;
				TipDialog.startPressDelay();
				ItemGroups.setSelectedIndex(name, ItemGroups.getItemCount(name) - 1);
				ScriptSystem.resetCounters();
				return -1;
			} else if (ScriptSystem.hasState(131072)) {
				listIndex = 1;
				TipDialog.startPressDelay();
				ItemGroups.setSelectedIndex(name, 0);
				ScriptSystem.resetCounters();
				return -1;
			}
			String bResult = ItemGroups.moveSelection(name,
					listIndex == 1 ? 3 : 2);
			if (bResult.endsWith("2")) {
				matched = true;
				ScriptSystem.resetCounters();

			} else if (bResult.endsWith("1")) {
				listIndex = 1;
				ScriptSystem.resetCounters();
				return -1;
			}

			if (ListManager.getItemCount(name) <= 0 && listIndex == 0) {
				listIndex = 1;
			} else {
				int gridResult = ListManager.updateInput(name,
						listIndex == 0 ? 3 : 2);
				if (gridResult == ListManager.getItemCount(name) && listIndex == 0) {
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
						for (indexValue = 0; indexValue < boolGrid[chapterIndex].length; indexValue++) {
							if (boolGrid[chapterIndex][indexValue] == false) {
								foundLocked = true;
								break;
							}
						}
						if (boolGrid[chapterIndex].length <= 0) {
							TipDialog.showTip(TextLoader.getText(1134,
									"di_提示该章无关", (String[][]) null));
							return -1;
						}
						setPhase((byte) 0);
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
						if (BattleScreen.itemNames != null
								&& BattleScreen.itemNames[10] != null) {
							dialogMode = MODE_8;
							BattleScreen.showIlluPanel(
									BattleScreen.itemNames[10],
									(short) 3706, null, 0);
						} else {
							TipDialog.showTip(TextLoader.getText(
									53, "di_联网数据请求", (String[][]) null));
							BattleScreen.requestUseItem((byte) 10);
						}
					} else if (focus == 1) {
						return cursor;
					}
				}
			} else if (listKind == 1) {
				if (listIndex == 0) {
					drawGroupSetButtons();
					dialogMode = MODE_6;
					layoutInfoPanel();
				} else if (listIndex == 1) {
					if (focus == 0) {
						if (BattleScreen.itemNames != null
								&& BattleScreen.itemNames[11] != null) {
							dialogMode = 16;
							BattleScreen.showIlluPanel(
									BattleScreen.itemNames[11],
									(short) 3706, null, 0);
						} else {
							TipDialog.showTip(TextLoader.getText(
									53, "di_联网数据请求", (String[][]) null));
							BattleScreen.requestUseItem((byte) 11);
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
			BattleScreen.showNoticeById((short) 3735);
		} else {
			BattleScreen.showNoticeById((short) 3714);
		}
		ItemGroups.drawGroup(unitListKey, listIndex == 1, false);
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
		if (ListManager.getItemCount(unitListKey) <= 0) {
			TipDialog.drawPanel(5,
					areaLeft, areaTop, innerW,
					innerH);

			TipDialog.drawTextOutlined(loading ? TextLoader.getText(53, "di_联网数据请求",
					(String[][]) null) : TextLoader.getText(5,
							"di_列表为空", (String[][]) null), areaLeft + 5, areaTop + 10, 8321219, 0, 0);
		} else {
			int listWidth = ScriptUtil.getScreenWidth()
					- TipDialog.panelX * 2 - 20;
			TipDialog.resetClip();
			ListManager.drawList(unitListKey,
					areaLeft + innerW, areaTop,
					innerH);
			int itemH1 = ListManager.getStats(unitListKey)[5]
					/ ListManager.getItemCount(unitListKey) - 3;
			short nOffset = ListManager.getStats(unitListKey)[4];
			int[] oldClip = ScriptGraphics.getClip();
			ScriptGraphics.setClip(areaLeft, areaTop - 3,
					innerW, innerH);
			boolean itemFlag;
			for (int i = 0; i < ListManager.getItemCount(unitListKey); i++) {
				int padding = ListManager.itemOffset(unitListKey,
						i);
				if (padding + itemH1 - nOffset > 0
						&& padding - nOffset <= innerH) {
					itemFlag = ListManager.getCursor(unitListKey) == i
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
			ScriptGraphics.setClip(oldClip[0], oldClip[1],
					oldClip[2], oldClip[3]);
		}
	}

	static void initChooseScreen() {
		int i;
		scrollOffset = 0;
		ItemGroups.removeGroup(chooseComKey, true);
		CommandBuffer.addCommandWithText("chooseenter", 8, 3736,
				3736, "进入关卡", enterButtonWidth);
		CommandBuffer.addCommandWithText("choosereturn", 8, 2547,
				2547, "", returnButtonWidth);
		if (ItemGroups.addGroup(chooseComKey) == 0) {
			ItemGroups.addPositionedItem(chooseComKey, "chooseenter",
					TipDialog.panelX + 5,
					TipDialog.panelY
					+ TipDialog.panelHeight - 5 - bottomMargin);
			ItemGroups.addPositionedItem(chooseComKey, "choosereturn",
					TipDialog.panelX + TipDialog.panelWidth
					- 5 - returnButtonWidth, TipDialog.panelY
					+ TipDialog.panelHeight - 5 - bottomMargin);
		}
		String[] textRes = new String[chapterItems[chapterIndex].length];
		for (i = 0; i < chapterItems[chapterIndex].length; i++) {
			textRes[i] = "sel" + i;
		}
		ItemGroups.removeGroup(chooseSelKey, true);
		int btnStartX = TipDialog.panelX + 5;
		int bottomRectY = TipDialog.panelY
				+ 10 + ScriptResourceApi.getImageHeight(2933, 0) + rowHeight3
				+ 10;

		areaRight = ScriptUtil.getScreenWidth() - 10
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
		listY = ScriptMath.abs((rowHeight3 * 2 - pressH) / 2)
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
			CommandBuffer.addCommand(textRes[i], pressW, pressH);
			if (ItemGroups.addGroup(chooseSelKey) == 0) {
				ItemGroups.addPositionedItem(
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
					ItemGroups.addPositionedItem(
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
					ItemGroups.addPositionedItem(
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
		ItemGroups.setSelectedIndex(chooseSelKey, 0);
		selIndex = 0;
		layoutInfoPanel();
	}

    static int handleInput3() {
        int touched = 0;
        int inputState = TipDialog.getPressDelayState();
        int topStart = TipDialog.panelY + 10 + ScriptResourceApi.getImageHeight(2933, 0) + rowHeight3 + 10;
        int y0 = TipDialog.panelY + TipDialog.panelHeight - 4 - bottomMargin - 5 - topStart - rowHeight3 * 2 - 5 - lineHeight;
        if (inputState == 0) {
            if (ScriptSystem.applyFlagsInverted(1, buttonRectA[0], buttonRectA[1], buttonRectA[2], buttonRectA[3])) {
                scrollPrev();
                ScriptSystem.resetCounters();
            } else if (ScriptSystem.applyFlagsInverted(1, bottomTouchRect[0], bottomTouchRect[1], bottomTouchRect[2], bottomTouchRect[3])) {
                scrollNext();
                ScriptSystem.resetCounters();
            }
            if (selIndex == 0) {
                if (ScriptSystem.hasState(2)) {
                    if (infoY > y0) {
                        selIndex = 1;
                    } else {
                        selIndex = 2;
                    }
                    ScriptSystem.resetCounters();
                } else if (ScriptSystem.hasState(1)) {
                    ScriptSystem.resetCounters();
                }
            } else if (selIndex == 2) {
                if (ItemGroups.getSelectedIndex(chooseComKey) == 0) {
                    if (ScriptSystem.hasState(1)) {
                        if (infoY > y0) {
                            selIndex = 1;
                        } else {
                            selIndex = 0;
                        }
                        ScriptSystem.resetCounters();
                    }
                }
            }
            if (ScriptSystem.hasState(4)) {
                selIndex = 0;
                scrollPrev();
                ScriptSystem.resetCounters();
            } else if (ScriptSystem.hasState(8)) {
                selIndex = 0;
                scrollNext();
                ScriptSystem.resetCounters();
            } else if (ScriptSystem.hasState(65536 << 1)) {
                selIndex = 2;
                ItemGroups.setSelectedIndex(chooseComKey, 0);
                touched = 1;
            } else if (ScriptSystem.hasState(65536 << 2)) {
                selIndex = 2;
                ItemGroups.setSelectedIndex(chooseComKey, 1);
                touched = 1;
            }
            String comMoveResult = ItemGroups.moveSelection(chooseComKey, selIndex == 2 ? 3 : 2);
            if (comMoveResult.endsWith("2")) {
                inputState = 2;
            } else if (comMoveResult.endsWith("1")) {
                selIndex = 2;
                return -1;
            }
            String selMoveResult = ItemGroups.moveSelection(chooseSelKey, selIndex == 0 ? 3 : 2);
            itemIndex = ItemGroups.getSelectedIndex(chooseSelKey);
            if (selMoveResult.endsWith("2")) {
                inputState = 2;
            } else if (selMoveResult.endsWith("1")) {
                selIndex = 0;
                return -1;
            }
            int scrollResult = PanelManager.handlePanelInput(copyerInfoKey, selIndex == 1 ? 3 : 2);
            if (selIndex == 1) {
                if (scrollResult == 2) {
                    selIndex = 2;
                } else if (scrollResult == 1) {
                    selIndex = 0;
                }
                ScriptSystem.resetCounters();
            }
        }
        if (inputState == 2 || touched != 0) {
            if (selIndex == 0) {
                if (boolGrid[chapterIndex][itemIndex]) {
                    enterLevel();
                }
            } else if (selIndex == 2) {
                if (ItemGroups.getSelectedIndex(chooseComKey) == 0) {
                    if (boolGrid[chapterIndex][itemIndex]) {
                        enterLevel();
                    }
                } else if (ItemGroups.getSelectedIndex(chooseComKey) == 1) {
                    return 0;
                }
            } else if (selIndex == 1) {
            }
        }
        return -1;
    }

    static void enterLevel() {
        boolean flag = false;
        String fileName = "";
        String[] parts = null;
        int idx = 0;
        long minTime = -1L;
        ScriptManager.loadMapTable();
        for (idx = 0; idx < ScriptManager.mapTableSize; idx++) {
            if (ScriptManager.mapTable[idx][0] == chapterItems[chapterIndex][itemIndex]) {
                flag = true;
                break;
            }
        }
        if (GameConfig.getTypeNum().equals("003") || (flag && ScriptManager.mapTable[idx][1] == 1)) {
            if (PageData.isPlayable(chapterItems[chapterIndex][itemIndex])) {
                setPendingState((byte) 0);
            } else {
                setPendingState((byte) 1);
            }
            buildInfoPanel();
            dialogMode = 3;
        } else {
            fileName = "";
            parts = PageData.getLabels(chapterItems[chapterIndex][itemIndex]);
            for (idx = 0; idx < parts.length; idx++) {
                fileName += parts[idx];
                if (idx != parts.length - 1) {
                    fileName += ",";
                }
            }
            minTime = -1L;
            for (idx = 0; idx < parts.length; idx++) {
                if (ScriptManager.findDynamicScript(parts[idx]) == -1) {
                    ScriptManager.loadDynamicScriptFile(parts[idx]);
                }
                if (minTime == -1L) {
                    minTime = ScriptManager.dynamicScriptTime;
                }
                if (ScriptManager.dynamicScriptTime < minTime) {
                    minTime = ScriptManager.dynamicScriptTime;
                }
            }
            dialogMode = 12;
            ScriptManager.startResourceDownload(fileName, minTime, 1);
            TipDialog.active = false;
        }
    }

    static void drawPanel2() {
        if (!ScriptResourceApi.hasRes(copyerNames[chapterIndex])) {
            BattleScreen.showNotice(groupNames[chapterIndex]);
        } else {
            BattleScreen.showNoticeById(copyerNames[chapterIndex]);
        }
        int xOff = TipDialog.panelX + 5;
        int yBase = TipDialog.panelY + 10 + ScriptResourceApi.getImageHeight(2933, 0) + rowHeight3 + 10;
        int panelWidth = ScriptUtil.getScreenWidth() - 10 - TipDialog.panelX * 2;
        int panelHeight = TipDialog.panelY + TipDialog.panelHeight - 4 - bottomMargin - 5 - yBase;
        TipDialog.drawPanel(5, xOff, yBase - rowHeight3 - 3, panelWidth, rowHeight3);
        if (!ScriptResourceApi.hasRes(copyerNames[chapterIndex])) {
            TipDialog.drawTextOutlined(PageData.getName(chapterItems[chapterIndex][itemIndex]), (panelWidth - ScriptGraphics.getTextWidth(PageData.getName(chapterItems[chapterIndex][itemIndex]))) / 2 + xOff, yBase - rowHeight3 - 3 + (rowHeight3 - lineHeight) / 2, 8060928, 16711569, 0);
        } else {
            TipDialog.drawTextOutlined(PageData.getName(chapterItems[chapterIndex][itemIndex]), (panelWidth - ScriptGraphics.getTextWidth(PageData.getName(chapterItems[chapterIndex][itemIndex]))) / 2 + xOff, yBase - rowHeight3 - 3 + (rowHeight3 - lineHeight) / 2, 8060928, 16711569, 0);
        }
        TipDialog.drawPanel(5, xOff, yBase, panelWidth, rowHeight3 * 2);
        int arrowW = ScriptResourceApi.getImageWidth(1644, 2);
        int arrowH = ScriptResourceApi.getImageHeight(1644, 2);
        ScriptResourceApi.drawImage(1644, xOff + 5, ScriptMath.abs(rowHeight3 - arrowH) / 2 + yBase + 3, 2);
        ScriptResourceApi.drawImage(1644, xOff + panelWidth - 5 - arrowW, ScriptMath.abs(rowHeight3 - arrowH) / 2 + yBase + 3, 0);
        TipDialog.drawPanel(5, xOff, rowHeight3 * 2 + yBase + 3, panelWidth, panelHeight - rowHeight3 * 2);
        ItemGroups.drawGroup(chooseSelKey, selIndex == 0, false);
        TipDialog.getArrowIcon(PageData.getCategory(chapterItems[chapterIndex][itemIndex]), 0);
        int itemW = CommandBuffer.getWidth("sel0");
        int itemH = CommandBuffer.getValue("sel0");
        int region1 = xOff + panelWidth - 5 - arrowW - (xOff + 5 + arrowW);
        String[] itemNames = new String[chapterItems[chapterIndex].length];
        int[] itemIcons = new int[chapterItems[chapterIndex].length];
        for (int i = 0; i < chapterItems[chapterIndex].length; i++) {
            itemNames[i] = "sel" + i;
            itemIcons[i] = TipDialog.getArrowIcon(PageData.getCategory(chapterItems[chapterIndex][i]), 0);
        }
        int rowCapacity = region1 / (itemH + 6);
        listX = xOff + 5 + arrowW + 3 + itemIndex * (itemH + 6) + (region1 - (itemH + 6) * rowCapacity) / 2 - 3;
        int[] oldClip = ScriptGraphics.getClip();
        ScriptGraphics.setClip(xOff + arrowW + 5 + (region1 - (itemH + 6) * rowCapacity) / 2 - 3, yBase - 3, region1 - (region1 - (itemH + 6) * rowCapacity) + 3, rowHeight3 * 2);
        for (int i = 0; i < itemNames.length; i++) {
            ScriptResourceApi.drawImage(itemIcons[i], xOff + 5 + arrowW + 3 + (itemH + 6) * i + (region1 - (itemH + 6) * rowCapacity) / 2 + scrollOffset, ScriptMath.abs((rowHeight3 * 2 - itemW) / 2) + yBase, 0);
            if (!boolGrid[chapterIndex][i]) {
                ScriptResourceApi.drawImage(3719, xOff + 5 + arrowW + 3 + (itemH + 6) * i + (region1 - (itemH + 6) * rowCapacity) / 2 + scrollOffset, ScriptMath.abs((rowHeight3 * 2 - itemW) / 2) + yBase, 0);
            } else {
                int startX = xOff + 5 + arrowW + 3 + (itemH + 6) * i + (region1 - (itemH + 6) * rowCapacity) / 2 + scrollOffset;
                int startY = ScriptMath.abs((rowHeight3 * 2 - itemW) / 2) + yBase + itemW - ScriptResourceApi.getImageHeight(3718, 0) - 3;
                byte groupVal = byteGridA[chapterIndex][i];
                for (int j = 0; j < (groupVal == -1 ? 0 : groupVal); j++) {
                    ScriptResourceApi.drawImage(3718, (itemH - ScriptResourceApi.getImageWidth(3718, 0) * groupVal) / 2 + startX, startY, 0);
                    startX += ScriptResourceApi.getImageWidth(3718, 0);
                }
                if (listX + scrollOffset + 3 != xOff + 5 + arrowW + 3 + (itemH + 6) * i + (region1 - (itemH + 6) * rowCapacity) / 2 + scrollOffset) {
                    TipDialog.drawPanel(8, xOff + 5 + arrowW + 3 + (itemH + 6) * i + (region1 - (itemH + 6) * rowCapacity) / 2 + scrollOffset, ScriptMath.abs((rowHeight3 * 2 - itemW) / 2) + yBase, itemH, itemW);
                }
            }
        }
        TipDialog.drawPanel(3, listX + scrollOffset, listY, itemH + 6, itemW + 6);
        ScriptGraphics.setClip(oldClip[0], oldClip[1], oldClip[2], oldClip[3]);
        ItemGroups.drawGroup(chooseComKey, selIndex == 2, false);
        int infoHeight = PanelManager.getPanelRect(copyerInfoKey)[5];
        int col2 = rowHeight3 * 2 + yBase + 3;
        PanelManager.showPanel(copyerInfoKey, contentWidth + xOff, col2, panelHeight - rowHeight3 * 2);
        TipDialog.drawTextAt(TextLoader.getText(1136, "di_\u5173\u5361\u8be6\u60c5", (String[][]) null), xOff, col2 + 5, 0, 3372825);
        ScriptGraphics.setColor(6280918);
        String infoLabel = boolGrid[chapterIndex][itemIndex] ? PageData.getSubtitle(chapterItems[chapterIndex][itemIndex]) : TextLoader.getText(2091, "di_\u5173\u5361\u672a\u89e3", (String[][]) null);
        ScriptGraphics.getWrappedTextHeight(infoLabel, xOff + 5, rowHeight3 * 2 + yBase + 3 + 5 - infoHeight + lineHeight, xOff + 5, rowHeight3 * 2 + yBase + 3 + 5 + lineHeight, contentWidth - 5, panelHeight - rowHeight3 * 2 - 5 - lineHeight);
    }

    static void layoutInfoPanel() {
        int xOff = TipDialog.panelX + 5;
        int yBase = TipDialog.panelY + 10 + ScriptResourceApi.getImageHeight(2933, 0) + rowHeight3 + 10;
        int panelHeight = TipDialog.panelY + TipDialog.panelHeight - 4 - bottomMargin - 5 - yBase;
        PanelManager.removePanel(copyerInfoKey);
        short[] rect = new short[]{(short) xOff, (short) (yBase + rowHeight3 * 2 + 3 + 5), (short) (areaRight - 15), (short) (panelHeight - rowHeight3 * 2)};
        PanelManager.addPanel(copyerInfoKey, rect);
        String infoText = PageData.getSubtitle(chapterItems[chapterIndex][itemIndex]);
        int textHeight = TipDialog.getTextHeight(infoText, rect[2] - 10);
        infoY = lineHeight + 5 + textHeight;
        PanelManager.setRange(copyerInfoKey, rect[2] - 10, infoY);
    }

    static void scrollPrev() {
        int xOff = TipDialog.panelX + 5;
        int yBase = TipDialog.panelY + 10 + ScriptResourceApi.getImageHeight(2933, 0) + rowHeight3 + 10;
        String[] itemNames = new String[chapterItems[chapterIndex].length];
        for (int i = 0; i < chapterItems[chapterIndex].length; i++) {
            itemNames[i] = "sel" + i;
        }
        int itemW = CommandBuffer.getWidth("sel0");
        int itemH = CommandBuffer.getValue("sel0");
        int arrowW = ScriptResourceApi.getImageWidth(1644, 2);
        ScriptResourceApi.getImageHeight(1644, 2);
        int rowCapacity = listHeight / (itemH + 6);
        if (listX - itemH + scrollOffset >= buttonRectA[0]) {
            ItemGroups.setSelectedIndex(chooseSelKey, itemIndex != 0 ? itemIndex - 1 : itemIndex);
            return;
        }
        if (itemIndex == 0) {
            scrollOffset = 0;
            for (int i = itemIndex; i < itemNames.length; i++) {
                if (xOff + 5 + arrowW + 3 + (itemH + 6) * i + (listHeight - (itemH + 6) * rowCapacity) / 2 + scrollOffset >= xOff + arrowW + 5 && xOff + 5 + arrowW + 3 + (itemH + 6) * i + (listHeight - (itemH + 6) * rowCapacity) / 2 + scrollOffset + (itemH + 3) <= areaRight + xOff - 5 - arrowW) {
                    ItemGroups.setItemPosition(chooseSelKey, itemNames[i], xOff + 5 + arrowW + 3 + (itemH + 6) * i + (listHeight - (itemH + 6) * rowCapacity) / 2 + scrollOffset, ScriptMath.abs((rowHeight3 * 2 - itemW) / 2) + yBase);
                    continue;
                }
                ItemGroups.setItemPosition(chooseSelKey, itemNames[i], xOff + 5 + screenWidth, ScriptMath.abs((rowHeight3 * 2 - itemW) / 2) + yBase);
            }
        } else {
            scrollOffset += itemH + 6;
            for (int i = itemIndex - 1; i < itemNames.length; i++) {
                if (xOff + 5 + arrowW + 3 + (itemH + 6) * i + (listHeight - (itemH + 6) * rowCapacity) / 2 + scrollOffset >= xOff + arrowW + 5 && xOff + 5 + arrowW + 3 + (itemH + 6) * i + (listHeight - (itemH + 6) * rowCapacity) / 2 + scrollOffset + (itemH + 3) <= areaRight + xOff - 5 - arrowW) {
                    ItemGroups.setItemPosition(chooseSelKey, itemNames[i], xOff + 5 + arrowW + 3 + (itemH + 6) * i + (listHeight - (itemH + 6) * rowCapacity) / 2 + scrollOffset, ScriptMath.abs((rowHeight3 * 2 - itemW) / 2) + yBase);
                    ItemGroups.setSelectedIndex(chooseSelKey, itemIndex != 0 ? itemIndex - 1 : itemIndex);
                    continue;
                }
                ItemGroups.setItemPosition(chooseSelKey, itemNames[i], xOff + 5 + screenWidth, ScriptMath.abs((rowHeight3 * 2 - itemW) / 2) + yBase);
            }
        }
    }

    static void scrollNext() {
        int xOff = TipDialog.panelX + 5;
        int yBase = TipDialog.panelY + 10 + ScriptResourceApi.getImageHeight(2933, 0) + rowHeight3 + 10;
        String[] itemNames = new String[chapterItems[chapterIndex].length];
        for (int i = 0; i < chapterItems[chapterIndex].length; i++) {
            itemNames[i] = "sel" + i;
        }
        int itemW = CommandBuffer.getWidth("sel0");
        int itemH = CommandBuffer.getValue("sel0");
        int arrowW = ScriptResourceApi.getImageWidth(1644, 2);
        ScriptResourceApi.getImageHeight(1644, 2);
        int rowCapacity = listHeight / (itemH + 6);
        if (listX + itemH * 2 + scrollOffset <= bottomTouchRect[0]) {
            ItemGroups.setSelectedIndex(chooseSelKey, itemIndex != itemNames.length - 1 ? itemIndex + 1 : itemIndex);
            return;
        }
        if (itemIndex != itemNames.length - 1) {
            atListEnd = false;
            scrollOffset -= itemH + 6;
        } else if (!atListEnd && listX + itemH + scrollOffset >= bottomTouchRect[0]) {
            atListEnd = true;
            scrollOffset -= itemH + 6;
        }
        for (int i = 0; i < itemNames.length; i++) {
            if (xOff + 5 + arrowW + 3 + (itemH + 6) * i + (listHeight - (itemH + 6) * rowCapacity) / 2 + scrollOffset >= xOff + arrowW + 5 && xOff + 5 + arrowW + 3 + (itemH + 6) * i + (listHeight - (itemH + 6) * rowCapacity) / 2 + scrollOffset + (itemH + 3) <= areaRight + xOff - 5 - arrowW) {
                ItemGroups.setItemPosition(chooseSelKey, itemNames[i], xOff + 5 + arrowW + 3 + (itemH + 6) * i + (listHeight - (itemH + 6) * rowCapacity) / 2 + scrollOffset, ScriptMath.abs((rowHeight3 * 2 - itemW) / 2) + yBase);
                ItemGroups.setSelectedIndex(chooseSelKey, itemIndex != itemNames.length - 1 ? itemIndex + 1 : itemIndex);
                continue;
            }
            ItemGroups.setItemPosition(chooseSelKey, itemNames[i], xOff + 5 + screenWidth, ScriptMath.abs((rowHeight3 * 2 - itemW) / 2) + yBase);
        }
    }

    // Moves the current item one step forward, scrolling the strip when needed.
    static void shiftSelection() {
        int xOff = TipDialog.panelX + 5;
        int yBase = TipDialog.panelY + 10 + ScriptResourceApi.getImageHeight(2933, 0) + rowHeight3 + 10;
        String[] itemNames = new String[chapterItems[chapterIndex].length];
        for (int i = 0; i < chapterItems[chapterIndex].length; i++) {
            itemNames[i] = "sel" + i;
        }
        int itemW = CommandBuffer.getWidth("sel0");
        int itemH = CommandBuffer.getValue("sel0");
        int arrowW = ScriptResourceApi.getImageWidth(1644, 2);
        ScriptResourceApi.getImageHeight(1644, 2);
        int rowCapacity = listHeight / (itemH + 6);
        if (listX + itemH * 2 + scrollOffset <= bottomTouchRect[0]) {
            itemIndex++;
            return;
        }
        if (itemIndex != itemNames.length - 1) {
            atListEnd = false;
            scrollOffset -= itemH + 6;
        } else if (!atListEnd && listX + itemH + scrollOffset >= bottomTouchRect[0]) {
            atListEnd = true;
            scrollOffset -= itemH + 6;
        }
        for (int i = 0; i < itemNames.length; i++) {
            if (xOff + 5 + arrowW + 3 + (itemH + 6) * i + (listHeight - (itemH + 6) * rowCapacity) / 2 + scrollOffset >= xOff + arrowW + 5 && xOff + 5 + arrowW + 3 + (itemH + 6) * i + (listHeight - (itemH + 6) * rowCapacity) / 2 + scrollOffset + (itemH + 3) <= areaRight + xOff - 5 - arrowW) {
                ItemGroups.setItemPosition(chooseSelKey, itemNames[i], xOff + 5 + arrowW + 3 + (itemH + 6) * i + (listHeight - (itemH + 6) * rowCapacity) / 2 + scrollOffset, ScriptMath.abs((rowHeight3 * 2 - itemW) / 2) + yBase);
                continue;
            }
            ItemGroups.setItemPosition(chooseSelKey, itemNames[i], xOff + 5 + screenWidth, ScriptMath.abs((rowHeight3 * 2 - itemW) / 2) + yBase);
        }
        itemIndex++;
    }

	public static void update() {
		TipDialog.resetClip();
		if (active == false && BattleScreen.getLayoutMode() == 0
				&& ScriptManager.getStatusCode() == 1) {
			BattleScreen.fillRect(BattleScreen.colorTable[2][0], BattleScreen.colorTable[2][1], 0, 0, BattleScreen.screenWidth,
					BattleScreen.screenHeight);
		}

		if (kicked) {
			if (lastState == 1) {
				if (BattleScreen.getScreenState() != 1)
					ScriptGraphics.renderImage(groupBakImageKey);

				if (Platform2.getPlatform() == 3
						|| Platform2.getPlatform() == 3) {
					if (SceneManager.getLastScene() == 6)
						BattleLauncher.drawTopBar();
					else
						BattleLauncher.drawTopBar();
				} else {
					if (BattleScreen.getScreenState() != 1) {
						if (SceneManager.getLastScene() == 6) {
							CityMapPanel.renderFrame();
							BattleLauncher.drawTopBar();
						} else {
							WorldMapScene.drawMapLayer();
							BattleLauncher.drawTopBar();
						}
					}
				}

				drawPanel();
				if (BattleScreen.getScreenState() != 1) {
					ScriptGraphics.renderOverlay();
					ScriptGraphics.drawImage(groupBakImageKey, 0, 0, 0, 0);
				}
			}
			ScriptGraphics.setColorAlphaClip(0, 20, 0, 0, ScriptUtil
					.getScreenWidth(), ScriptUtil.getScreenHeight());
			kicked = false;
			active3 = false;
		}
		if (lastState == 0) {

			renderState();

		} else if (lastState == 4) {
			tickBoxState();

		} else if (lastState == 1) {
			if (kicked || active3) {

				if (BattleScreen.getScreenState() != 1)
					ScriptGraphics.renderImage(groupBakImageKey);

				if (Platform2.getPlatform() == 3
						|| Platform2.getPlatform() == 3) {
					if (SceneManager.getLastScene() == 6)
						BattleLauncher.drawTopBar();
					else
						BattleLauncher.drawTopBar();
				} else {
					if (BattleScreen.getScreenState() != 1) {
						if (SceneManager.getLastScene() == 6) {
							CityMapPanel.renderFrame();
							BattleLauncher.drawTopBar();
						} else {
							WorldMapScene.drawMapLayer();
							BattleLauncher.drawTopBar();
						}
					}
				}

				if (BattleScreen.getScreenState() != 1) {
					ScriptGraphics.renderOverlay();
					ScriptGraphics.drawImage(groupBakImageKey, 0, 0, 0, 0);
					ScriptGraphics.setColorAlphaClip(1714690, 20<<2, 0, 0, ScriptUtil
							.getScreenWidth(), ScriptUtil.getScreenHeight());
				}
				kicked = false;
				active3 = false;
			}
			drawByState();
		} else if (lastState == 5) {
			if (subState == 2 || subState == 1) {
				TipDialog.paint();
			}else{
				CartonScene.draw();
			}
		}
		if (TipDialog.visible) {
			TipDialog.paint();
		}

    }

	static void buildGroupBar(byte search) {
		groupType = search;

		rowHeight4 = 30;

		String[] menuItems = new String[] { "", "", "", "",
				"", "" };

		int[] iconIndices = new int[] {};

		contentWidth = TipDialog.panelWidth - 15;
		bottomLimit = TipDialog.bottomY - 15
				- bottomMargin;

		int BUTTON_W = buttonWidth;
		ItemGroups.removeGroup(createGroupCmd,true);
		if (groupType == 0) {
			CommandBuffer.addCommandWithText(menuItems[2], 8,
					iconIndices[2], iconIndices[2], "", BUTTON_W);
			CommandBuffer.addCommandWithText(menuItems[1], 8,
					iconIndices[1], iconIndices[1], "", BUTTON_W);
			CommandBuffer.addCommandWithText(menuItems[4], 8,
					iconIndices[4], iconIndices[4], "", BUTTON_W);
			if (ItemGroups.addGroup(createGroupCmd) == 0) {
				ItemGroups.addPositionedItem(createGroupCmd,menuItems[2], TipDialog.panelX
						+ 5, TipDialog.panelY + TipDialog.panelHeight - 5
						- bottomMargin);
				ItemGroups.addPositionedItem(createGroupCmd,menuItems[1], TipDialog.panelX
						+ (TipDialog.panelWidth - BUTTON_W) / 2, TipDialog.panelY
						+ TipDialog.panelHeight - 5 - bottomMargin);
				ItemGroups.addPositionedItem(createGroupCmd,menuItems[4], TipDialog.panelX
						+ TipDialog.panelWidth - 5 - BUTTON_W, TipDialog.panelY
						+ TipDialog.panelHeight - 5 - bottomMargin);
			}
		} else if (groupType == 1
				|| groupType == 2) {
			CommandBuffer.addCommandWithText(menuItems[3], 8,
					iconIndices[3], iconIndices[3], "", BUTTON_W);
			CommandBuffer.addCommandWithText(menuItems[2], 8,
					iconIndices[2], iconIndices[2], "", BUTTON_W);
			CommandBuffer.addCommandWithText(menuItems[1], 8,
					iconIndices[1], iconIndices[1], "", BUTTON_W);
			CommandBuffer.addCommandWithText(menuItems[4], 8,
					iconIndices[4], iconIndices[4], "", BUTTON_W);
			if (ItemGroups.addGroup(createGroupCmd) == 0) {
				ItemGroups.addPositionedItem(createGroupCmd,menuItems[3], TipDialog.panelX
						+ 5, TipDialog.panelY + TipDialog.panelHeight - 5
						- bottomMargin);
				ItemGroups.addPositionedItem(createGroupCmd,
						menuItems[2],
						TipDialog.panelX + 5 + BUTTON_W
								+ (TipDialog.panelWidth - 10 - BUTTON_W * 4)
								/ 3, TipDialog.panelY + TipDialog.panelHeight - 5
								- bottomMargin);
				ItemGroups.addPositionedItem(createGroupCmd,
						menuItems[1],
						TipDialog.panelX + 5
								+ (BUTTON_W + (TipDialog.panelWidth - 10 - BUTTON_W * 4)
										/ 3) * 2, TipDialog.panelY + TipDialog.panelHeight
								- 5 - bottomMargin);
				ItemGroups.addPositionedItem(createGroupCmd,menuItems[4], TipDialog.panelX + TipDialog.panelWidth - 5
						- BUTTON_W, TipDialog.panelY + TipDialog.panelHeight
						- 5 - bottomMargin);
			}
		} else if (groupType == 3) {
			CommandBuffer.addCommandWithText(menuItems[0], 8,
					iconIndices[0], iconIndices[0], "", BUTTON_W);
			CommandBuffer.addCommandWithText(menuItems[2], 8,
					iconIndices[2], iconIndices[2], "", BUTTON_W);
			CommandBuffer.addCommandWithText(menuItems[5], 8,
					3712, 3712,
					"", BUTTON_W);
			CommandBuffer.addCommandWithText(menuItems[4], 8,
					iconIndices[4], iconIndices[4], "", BUTTON_W);
			if (ItemGroups.addGroup(createGroupCmd) == 0) {
				ItemGroups.addPositionedItem(createGroupCmd,menuItems[0], TipDialog.panelX
						+ 5, TipDialog.panelY + TipDialog.panelHeight - 5
						- bottomMargin);
				ItemGroups
						.addPositionedItem(
								createGroupCmd,
								menuItems[2],
								TipDialog.panelX + 5 + BUTTON_W
										+ (TipDialog.panelWidth - 10 - BUTTON_W * 4)
										/ 3,
								TipDialog.panelY + TipDialog.panelHeight - 5 - bottomMargin);
				ItemGroups.addPositionedItem(createGroupCmd,
						menuItems[5],
						TipDialog.panelX + 5 + (BUTTON_W
										+ (TipDialog.panelWidth - 10 - BUTTON_W * 4) / 3)
										* 2, TipDialog.panelY + TipDialog.panelHeight - 5
								- bottomMargin);
				ItemGroups.addPositionedItem(createGroupCmd,
						menuItems[4],
						TipDialog.panelX + TipDialog.panelWidth - 5 - BUTTON_W,
						TipDialog.panelY + TipDialog.panelHeight - 5 - bottomMargin);
			}
		} else if (groupType == 4) {
			CommandBuffer.addCommandWithText(menuItems[2], 8,
					iconIndices[2], iconIndices[2], "", BUTTON_W);
			CommandBuffer.addCommandWithText(menuItems[5], 8,
					3712, 3712, "", BUTTON_W);
			CommandBuffer.addCommandWithText(menuItems[4], 8,
					iconIndices[4], iconIndices[4], "", BUTTON_W);
			if (ItemGroups.addGroup(createGroupCmd) == 0) {
				ItemGroups.addPositionedItem(createGroupCmd,menuItems[2], TipDialog.panelX
						+ 5, TipDialog.panelY + TipDialog.panelHeight - 5
						- bottomMargin);
				ItemGroups.addPositionedItem(createGroupCmd,menuItems[5], TipDialog.panelX
						+ 5 + (TipDialog.panelWidth - BUTTON_W)
						/ 2, TipDialog.panelY + TipDialog.panelHeight - 5 - bottomMargin);
				ItemGroups.addPositionedItem(createGroupCmd,menuItems[4], TipDialog.panelX
						+ TipDialog.panelWidth - 5 - BUTTON_W, TipDialog.panelY
						+ TipDialog.panelHeight - 5 - bottomMargin);
			}
		}
		ListManager.removeList(createGroupList);
		int ITEM_H = lineHeight*4;
        if(ITEM_H<80) ITEM_H = 90;

		short[] grounpbarlabbg = null;
		int itemCount = (copyerNames2!=null)?copyerNames2.length:0;
		if (groupType == 0) {
			grounpbarlabbg = new short[] { (short) (TipDialog.panelX + 5),
					(short) (TipDialog.closeButtonY + rowHeight4
							+ 5 + 5),
					(short) (contentWidth - 5),
					(short) (bottomLimit - rowHeight4
                            - 5 - 5) };
		} else {
			grounpbarlabbg = new short[] { (short) (TipDialog.panelX + 5),
					(short) (TipDialog.closeButtonY + rowHeight4
							+ 5 + 5),
					(short) (contentWidth - 5),
					(short) (bottomLimit - rowHeight4*2
                            - 5 - 5 -3) };
		}

		if (ListManager.addList(createGroupList,
				grounpbarlabbg) == 0) {
			for (int i = 0; i < itemCount; ++i) {
				ListManager.appendItem(
						createGroupList, ITEM_H);
			}
		}

		lastActionTime = SceneManager.getTimeMillis()/1000;
		autoRefreshPending = true;
		if(selectMode==1){
			ItemGroups.setSelectedIndex(createGroupCmd, buttonFocus);
		}else if(selectMode ==0){
			ListManager.setCursor(createGroupList, listHandle);
		}
	}

	static void buildDetailList(int group) {
		int top = TipDialog.panelY + 10
				+ ScriptResourceApi.getImageHeight(2933,0)
				+ headerHeight2 + 10;
		int width = ScriptUtil.getScreenWidth() - 10 - TipDialog.panelX*2;
		int height = TipDialog.panelY+TipDialog.panelHeight-4-bottomMargin-5 - top;
		int ITEM_H = 3*lineHeight;
        if(ITEM_H<60) ITEM_H = 60;

		ListManager.removeList(detailListKey);
		if (ListManager.addList(detailListKey, new short[] { (short) (TipDialog.panelX + 5), (short) ((top+5)), (short) (width-5),
				(short) (height-8) }) == 0) {

			for (int i = 0; i < detailRows[detailGroup].length; ++i) {
				ListManager.appendItem(detailListKey,ITEM_H);
			}
		}

	}

	public static void handleLookup(String params) {
		byte mode = DataStore.readByte(params);
		String p2 = DataStore.readUTF(params);
		if(mode==0){
			sendStartCopy();
		}else{
			TipDialog.showTip(p2);
		}
	}

	static void reset() {

	}

	static void layoutCopyPanel(byte mode) {
		cellGap = 1;
		groupType = mode;

		rowHeight4 = 30;

		// 获得面板宽高
		if (isSmallScreen()) {
			columnCount = 240;
		} else {
			columnCount = 320;
		}
		contentY = 221;
		innerHeight = (columnCount < 320 ? columnCount
				- 5 : 302);

		panelX = (240 - contentY) / 2
				+ ScriptUtil
						.getScreenWidth() > 240 ? (ScriptUtil
				.getScreenWidth() - contentY) / 2 : 0; // 判断X坐标
		panelY =(320-innerHeight) / 2+ScriptUtil
		.getScreenHeight() > 320 ? (ScriptUtil
				.getScreenHeight() - innerHeight) / 2 : 0;

		headerY = panelY + TipDialog.getFrameWidth(9);
		footerGap = panelY + innerHeight - headerY;

		int baseX = panelX + 5;
		int CELL_W = 0;
		int labelH = headerY + rowHeight4 * 2 + 10 + 1;
		if (isSmallScreen()) {
			CELL_W = (contentY - 10 - 10
					- cellGap * 2) / 3;
		} else {
			CELL_W = (contentY - 10 - cellGap * 2) / 3;
		}

		int labelH2 = innerHeight - rowHeight4*11/2 + 5;
		buttonBoundsA = new short[] { (short) baseX,
				(short) (labelH), (short) CELL_W, (short)(labelH2) };
		buttonBoundsB = new short[] { (short) (baseX + CELL_W + cellGap),
				(short) (labelH), (short) CELL_W, (short)(labelH2) };
		buttonBoundsC = new short[] {
				(short) (baseX + CELL_W * 2 + cellGap * 2),
				(short) (labelH), (short) CELL_W, (short)( labelH2)};

		// Each button under the name that handleGroupInput reads (the keys were emptied), and, having no picture, a word to draw.
		String[] menuItems = new String[] { "creategroup_exp", "creategroup_jiesan", "creategroup_refresh", "creategroup_open",
				"creategroup_return", "creategroup_quit", "creategroup_join" };
		String[] words = { "March", "Disband", "Refresh", "Open", "Return", "Exit", "Join" };

		int[] iconIndices = new int[] { -1, -1, -1, -1, -1, -1, -1 }; // no pictures (the array was empty)

		contentWidth = contentY - 15;
		bottomLimit = footerGap - 15
				- bottomMargin;

		buttonSize = 50;

		ItemGroups.removeGroup(createGroupCmd,true);
		if (groupType == 2) {
			CommandBuffer.addCommandWithText(menuItems[3], 8,
					iconIndices[3], iconIndices[3], "", buttonSize);
			CommandBuffer.addCommandWithText(menuItems[2], 8,
					iconIndices[2], iconIndices[2], "", buttonSize);
			CommandBuffer.addCommandWithText(menuItems[1], 8,
					iconIndices[1], iconIndices[1], "", buttonSize);
			CommandBuffer.addCommandWithText(menuItems[4], 8,
					iconIndices[4], iconIndices[4], "", buttonSize);
			if (ItemGroups.addGroup(createGroupCmd) == 0) {
				ItemGroups.addPositionedItem(createGroupCmd,menuItems[3], panelX
						+ 10, panelY + innerHeight - 7
						- bottomMargin);
				ItemGroups.addPositionedItem(createGroupCmd,
						menuItems[2],
						panelX + 10 + buttonSize
								+ (contentY - 20 - buttonSize * 4)
								/ 3, panelY + innerHeight - 7
								- bottomMargin);
				ItemGroups.addPositionedItem(createGroupCmd,
						menuItems[1], panelX + 10
								+ (buttonSize + (contentY - 20 - buttonSize * 4)
										/ 3) * 2, panelY + innerHeight
								- 7 - bottomMargin);
				ItemGroups.addPositionedItem(createGroupCmd,menuItems[4], panelX + contentY - 10
						- buttonSize, panelY
						+ innerHeight - 7 - bottomMargin);
			}
		} else if (groupType == 3) {
			CommandBuffer.addCommandWithText(menuItems[0], 8,
					iconIndices[0], iconIndices[0], "", buttonSize);
			CommandBuffer.addCommandWithText(menuItems[2], 8,
					iconIndices[2], iconIndices[2], "", buttonSize);
			CommandBuffer.addCommandWithText(menuItems[5], 8,
					3712, 3712,
					"", buttonSize);
			CommandBuffer.addCommandWithText(menuItems[4], 8,
					iconIndices[4], iconIndices[4], "", buttonSize);
			if (ItemGroups.addGroup(createGroupCmd) == 0) {
				ItemGroups.addPositionedItem(createGroupCmd,menuItems[0], panelX
						+ 5 + (CELL_W - buttonSize) / 2,
						buttonBoundsA[1] + buttonBoundsA[3] - bottomMargin - 20);
				ItemGroups.addPositionedItem(createGroupCmd,menuItems[2], panelX
						+ 10, panelY + innerHeight - 7
						- bottomMargin);
				ItemGroups
						.addPositionedItem(
								createGroupCmd,
								menuItems[5],
								panelX + 10 + buttonSize
										+ (contentY - 20 - buttonSize * 3)
										/ 2,
								panelY + innerHeight - 7 - bottomMargin);
				ItemGroups.addPositionedItem(createGroupCmd,
						menuItems[4],
						panelX + contentY - 10 - buttonSize, panelY
								+ innerHeight - 7 - bottomMargin);
			}

		} else if (groupType == 4) {
			CommandBuffer.addCommandWithText(menuItems[2], 8,
					iconIndices[2], iconIndices[2], "", buttonSize);
			CommandBuffer.addCommandWithText(menuItems[5], 8,
					3712, 3712, "", buttonSize);
			CommandBuffer.addCommandWithText(menuItems[4], 8,
					iconIndices[4], iconIndices[4], "", buttonSize);
			if (ItemGroups.addGroup(createGroupCmd) == 0) {
				ItemGroups.addPositionedItem(createGroupCmd,menuItems[2], panelX
						+ 10, panelY + innerHeight - 7
						- bottomMargin);
				ItemGroups.addPositionedItem(createGroupCmd,menuItems[5], panelX
						+ 10 + (contentY - buttonSize - 20)
						/ 2, panelY + innerHeight - 7 - bottomMargin);
				ItemGroups.addPositionedItem(createGroupCmd,
						menuItems[4],
						panelX + contentY - 10 - buttonSize, panelY
								+ innerHeight - 7 - bottomMargin);
			}
		} else if (groupType == 5) {
			CommandBuffer.addCommandWithText(menuItems[6], 8,
					iconIndices[6], iconIndices[6], "", buttonSize);
			CommandBuffer.addCommandWithText(menuItems[2], 8,
					iconIndices[2], iconIndices[2], "", buttonSize);
			CommandBuffer.addCommandWithText(menuItems[4], 8,
					iconIndices[4], iconIndices[4], "", buttonSize);
			if (ItemGroups.addGroup(createGroupCmd) == 0) {
				ItemGroups.addPositionedItem(createGroupCmd,menuItems[6], panelX
						+ 10, panelY + innerHeight - 7
						- bottomMargin);
				ItemGroups.addPositionedItem(createGroupCmd,menuItems[2], panelX
						+ (contentY - buttonSize) / 2,
						panelY + innerHeight - 7 - bottomMargin);
				ItemGroups.addPositionedItem(createGroupCmd,
						menuItems[4],
						panelX + contentY - 10 - buttonSize, panelY
								+ innerHeight - 7 - bottomMargin);
			}
		} else if (groupType == 0
				|| groupType == 1) {
			CommandBuffer.addCommandWithText(menuItems[2], 8,
					iconIndices[2], iconIndices[2], "", buttonSize);
			CommandBuffer.addCommandWithText(menuItems[1], 8,
					iconIndices[1], iconIndices[1], "", buttonSize);
			CommandBuffer.addCommandWithText(menuItems[4], 8,
					iconIndices[4], iconIndices[4], "", buttonSize);
			if (ItemGroups.addGroup(createGroupCmd) == 0) {
				ItemGroups.addPositionedItem(createGroupCmd,menuItems[2], panelX
						+ 10, panelY + innerHeight - 7
						- bottomMargin);
				ItemGroups.addPositionedItem(createGroupCmd,menuItems[1], panelX
						+ (contentY - buttonSize) / 2,
						panelY + innerHeight - 7 - bottomMargin);
				ItemGroups.addPositionedItem(createGroupCmd,
						menuItems[4],
						panelX + contentY - 10 - buttonSize, panelY
								+ innerHeight - 7 - bottomMargin);
			}
		}

		for (int i = 0; i < menuItems.length; i++) {
			CommandBuffer.setText(menuItems[i], words[i]);
		}
		if(groupType==5){
			ItemGroups.setSelectedIndex(createGroupCmd,0);
		}else if(selectMode==3)
			ItemGroups.setSelectedIndex(createGroupCmd,buttonFocus);
		else if(selectMode==1||selectMode==2){

		}else
			ItemGroups.setSelectedIndex(createGroupCmd,0);

		lastActionTime = SceneManager.getTimeMillis()/1000;
		autoRefreshPending = true;

		if (isSmallScreen()) {
			int p2 = ScriptResourceApi.getImageHeight(BuildingTable.getImageId(0),0);
			int maxIndex = TipDialog.indexOfMax(memberCounts);
			ListManager.removeList(groupInfoListKey);
			ListManager.addList(groupInfoListKey,
					new short[] { (short) (buttonBoundsA[0] + 5),
							(short) (buttonBoundsA[1] + TipDialog.getFrameWidth(9)),
							(short) (CELL_W * 3 + 6),
							(short) (buttonBoundsA[3] - TipDialog.getFrameWidth(9)) });
			for (int i = 0; i < memberCounts[maxIndex]+1; ++i) {
				ListManager.appendItem(groupInfoListKey,
						p2);
			}
		}
	}

	public static void setSelectedSlot(int param) {
		selectedSlot = (short) param;
	}

	public static void loadTable(String scrollFlag) {
		short itemCount = DataStore.readShort(scrollFlag);
		if (itemCount >= 0) {
			final byte ITEM_COUNT = DataStore.readByte(scrollFlag);
			keys = new long[ITEM_COUNT];
			copyerNames3 = new String[ITEM_COUNT];
			copyerSuffixes = new String[ITEM_COUNT];
			copyerTimes = new long[ITEM_COUNT];
			copyerAccountIds = new long[ITEM_COUNT];
			for (int i = 0; i < ITEM_COUNT; ++i) {
				keys[i] = DataStore.readLong(scrollFlag);
				copyerNames3[i] = DataStore.readUTF(scrollFlag);
				copyerSuffixes[i] = DataStore.readUTF(scrollFlag);

				copyerTimes[i] = DataStore.readLong(scrollFlag);
				copyerAccountIds[i] = DataStore.readLong(scrollFlag);
			}
		} else if (itemCount == -1) {
			needsRefresh = false;
		}
	}

	static void release() {
	}

	public static void setMode2(byte i) {
		boxMode = i;
	}

	public static void setSelectedId(int param) {
		noSelection = (short) param;
	}

	public static void selectItem(String data) {
		TipDialog.setTipVisible(false);
		boxMode = DataStore.readByte(data);
		if (boxMode == 1 || boxMode == 2) {
			itemId2 = DataStore.readLong(data);
			itemType = DataStore.readByte(data);
			itemCode = DataStore.readShort(data);
			itemCount = DataStore.readInt(data);
			BattleField.setSupportLevel(itemType);
			syncModeChanged();
			if (SceneManager.getScene() == 69 || isFinished()) {
				if (currentMode != -1) {
					ScriptManager.loadMapTable();
					boolean b = false;
					int foundIndex = 0;
					for (int i = 0; i < ScriptManager.mapTableSize; ++i) {
						if (ScriptManager.mapTable[i][0] == itemCode) {
							b = true;
							foundIndex = i;
							break;
						}
					}
					// Play the loading animation unless the map is already marked or the config rules it out
					if (!GameConfig.getTypeNum().equals("003")
							&& (!b || ScriptManager.mapTable[foundIndex][2] != 1)
							&& !GameConfig.getMotherId().equals("")
							&& !GameConfig.getMotherId().equals("")) {
						SceneManager.setScene(69);
						lastState = 5;subState = 0;
						StartScreen.setActive(true);
						CartonScene.enterScript(PageData.getSecondaryName(itemCode));
						active = true;
						CartonScene.setExitTarget(-1);
						ScriptManager.saveMapTable(itemCode,
								ScriptManager.mapTable, 2,
								ScriptManager.mapTableSize);
					} else {
						MilitaryScreen.submitOrder(itemId2, 2);
						setSyncFlag(true);
					}
				} else {
					SceneManager.setScene(69);
					MilitaryScreen.submitOrder(itemId2, 2);
					setSyncFlag(true);
				}
			}
		} else {
			if (SceneManager.getScene() == 69 || isFinished()) {
				TipDialog.showTip(TextLoader.getText(1187, "", (String[][]) null));
			}
		}
		setRefreshPending(false);
	}

	public static void setPhase2(byte mode) {
		phase = mode;
	}

    public static void setActiveTab(int tabIndex) {
        activeTab = (byte) tabIndex;

    }

	static void handleNextAction() {
		if (dialogMode == 1) {
			setMode((byte) 0);
			kicked = true;
		} else if (dialogMode == 2) {
			initChooseScreen();
		}
	}
}
