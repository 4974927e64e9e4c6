/*
 * Drives a social screen and its sub-flows: the main menu with relation tabs 0 to 2, a mentor tab
 * 3 and a brother tab 4, plus king-info, city-list, mail, chat, find-king and request-list panels.
 * update() reads input each frame and drawScene() draws; both switch on bufferByte (0 main menu, 2
 * relation flow by kingFlags, 4 mentor flow by actionCode, 6 brother flow by action), and inside
 * the king panel on dataMode. Outgoing requests are packed with DataStore and queued on
 * PacketBuffer, and the public load and result methods fill the static tables and rebuild the
 * matching panel. Each panel is first registered under a string key with ItemGroups, CommandBuffer
 * and ListManager by its open, setup or show method, and its handle and draw methods must use the
 * same key. All state is static and shared, so opening a popup overwrites panelWidth, panelHeight,
 * chatX and chatY, which other popups also draw with.
 */
package valneRen.game;

import scriptAPI.api.DataStore;
import scriptAPI.api.ScriptGraphics;
import scriptAPI.api.ScriptResourceApi;
import scriptAPI.api.ScriptSystem;
import scriptAPI.api.ScriptUtil;
import valneRen.SceneManager;
import valneRen.data.CityTable;
import valneRen.data.Role;
import valneRen.data.ScenarioTable;
import valneRen.data.ScriptState;
import valneRen.data.TextLoader;
import valneRen.game.comUI.CommandBuffer;
import valneRen.game.comUI.ItemGroups;
import valneRen.game.comUI.ListManager;
import valneRen.game.comUI.PanelManager;
import valneRen.game.comUI.RollField;
import valneRen.game.comUI.TabBar;
import valneRen.net.PacketBuffer;

/**
 * The class covers the mail panel,
 * the army list, relation handling, clan data storage and a few state helpers.
 *
 * 君王信息界面与名城列表界面的绘制和输入处理
 */
public class ClanManaFlow {
    /**
     * Where a sub-flow resumes after a confirmation or a role-info wait: advanceState copies it
     * into actionCode, its value -1 (and 0 in the confirmation step) makes advanceState end the
     * flow instead, and updateMenuState sends it as the brother-control op (10 from the list
     * button, 3 from the king panel).
     */
    static byte nextState;
    static final byte STEP_0 = 0;
    static final byte STEP_2 = 2;
    static final byte STEP_4 = 4;
    static final byte STEP_6 = 6;
    static final byte STEP_8 = 8;
    static final byte STEP_9 = 9;
    static final byte STEP_10 = 10;
    static final byte STEP_11 = 11;
    static final byte STEP_13 = 13;
    static final byte STEP_15 = 15;
    static final byte STEP_17 = 17;
    static final byte STEP_18 = 18;
    static final byte STEP_19 = 19;
    static final byte STEP_20 = 20;
    static byte masterAction;
    static int stepParam;
    static byte subState;
    static byte subStep;
    static byte pageState;
    static boolean pageReady;
    /**
     * List area below a tab strip, rebuilt by setupMasterChooser, showManaPanel and openTudiPage;
     * showApplyManaPanel only reads it, so showManaPanel must have run before the apply list is
     * built.
     */
    static short[] bounds;
    // 0: list focused, 1: buttons focused
    
    static byte tabFocused;
    /**
     * Tab of chooseMaster whose rows are listed; setupMasterChooser sets -1 so the first update
     * always sees a change, clears the list and loads or requests the roles for the tab TabBar
     * reports.
     */
    static byte prevTabIndex;
    /**
     * True while the shown chooseMaster tab has no role list yet; it keeps an empty tip active
     * each frame and makes drawMasterChooser print text 219 instead of rows.
     */
    static boolean active;
    static final byte STEP_3 = 3;
    public static byte selectedType;
    public static boolean selectionDone;
    static byte selectionMode;
    public static long[] selectedIds;
    public static boolean selectedIdsReady;
    public static byte selectedCount;
    public static byte selectedCursor;
    public static short[] selectedCodes;
    public static short[] selectedLevels;
    public static short[] selectedCounts;
    static byte dialogState;
    static final byte DIALOG_STEP_0 = 0;
    static final byte DIALOG_STEP_2 = 2;
    static final byte DIALOG_STEP_4 = 4;
    static final byte DIALOG_STEP_6 = 6;
    static final byte DIALOG_STEP_8 = 8;
    static boolean dialogOpen;
    static boolean dialogBusy;
    public static byte dialogResult;
    static int requestType1;
    static final int REQUEST_KIND_0 = 0;
    static final int REQUEST_KIND_1 = 1;
    static final int REQUEST_KIND_2 = 2;
    static final int REQUEST_KIND_3 = 3;
    static final int REQUEST_KIND_4 = 4;
    static byte brotherState;
    static boolean brotherLoaded;
    static String brotherTitle;
    static int brotherValue;
    /**
     * Focus inside broMana: 0 the list, 1 the two buttons; showBroMana resets it to 0 (STATE_IDLE)
     * each time the list is rebuilt.
     */
    static byte broState;
    static final byte STATE_IDLE = 0;
    static final byte STATE_CHAT = 2;
    static final byte STATE_LIST = 4;
    static final byte STATE_MAIL = 6;
    static final byte STATE_MENU = 8;
    static final byte STATE_DONE = 9;
    static final byte tabInfoId = 10;
    static final byte tabMidId = 11;
    static final byte tabLastId = 13;
    static final byte tabEndId = 12;
    /**
     * Which broSlots slot (0, 1 or 2) the broMana list shows; drawItemList also picks its notice
     * picture by it, and loadTable rebuilds broMana only when the slot it just loaded equals this
     * value.
     */
    static byte broIndex;
    /**
     * True while a request list has been asked for and not loaded; drawItemList and drawManaList
     * then print text 219 instead of rows, handleTradeInput keeps the glass on, and loadTable
     * clears it when the shown slot arrives.
     */
    static boolean chatOpened;
    static byte pendingAction;
    static byte pendingStep;
    /**
     * Name shown after text 169 in the mail header; openMailPanel stores it, and dataMode 10
     * passes it as the second argument of MailPanel.sendMessage.
     */
    static String pendingName;
    static byte chatState;
    static final byte CHAT_STEP_0 = 0;
    static final byte CHAT_STEP_2 = 2;
    static byte[][] kingFlags1;
    static String[][] kingNames;
    static boolean kingListLoaded;
    /**
     * Role lists by type from loadMasterData, with three slots allocated on the first reply: 0 and
     * 1 feed the two chooseMaster tabs, 2 the choseMem member page. masterNames, masterLevels,
     * masterFlags and masterTitles are parallel to it by slot and row.
     */
    static long[][] masterIds;
    static String[][] masterNames;
    static byte[][] masterLevels;
    static byte[][] masterFlags;
    static String[][] masterTitles;
    static long[][] applyIds;
    static String[][] applyNames;
    static byte[][] applyFlags;
    static String[][] applyTitles;
    public static final int RESULT_0 = 0;
    public static final int RESULT_NEG_1 = -1;
    public static final int RESULT_NEG_2 = -2;
    public static final int RESULT_NEG_3 = -3;
    public static final int RESULT_NEG_4 = -4;
    public static final int RESULT_NEG_5 = -5;
    public static final int RESULT_NEG_6 = -6;
    public static final int RESULT_NEG_7 = -7;
    public static final int RESULT_1 = 1;
    public static final int RESULT_2 = 2;
    public static final int RESULT_3 = 3;
    public static final int RESULT_4 = 4;
    public static final int RESULT_5 = 5;
    public static final int RESULT_6 = 6;
    static final int LAYOUT_5 = 5;
    static final int LAYOUT_7 = 7;
    static final int LAYOUT_9 = 9;
    static final int LAYOUT_10 = 10;
    static final int LAYOUT_11 = 11;
    static final int LAYOUT_13 = 13;
    static final int LAYOUT_14 = 14;
    static final int LAYOUT_15 = 15;
    static final int LAYOUT_16 = 16;
    static final int LAYOUT_17 = 17;
    static final int LAYOUT_18 = 18;
    static byte listIndex;
    static byte actionCode;
    static short listTopY;
    static byte masterIndex;
    static final String CITY_LIST_KEY = "citylist";
    static byte masterIndex2;
    static boolean cityLoaded;
    /**
     * Top-left corner of the centred popup; setupFindKing, openMailPanel and openChat set it
     * together with panelWidth and panelHeight, and their draw methods offset everything from it.
     */
    static short chatX;
    static short chatY;
    static String cityName;
    static byte cityCount;
    static long[][] cityIds1;
    static String[][] cityNames1;
    static byte[][] cityFlags;
    public static final int ERROR_NEG_20 = -20;
    public static final int ERROR_NEG_21 = -21;
    public static final byte TYPE_0 = 0;
    public static final byte TYPE_1 = 1;
    public static final byte TYPE_2 = 2;
    public static final byte TYPE_3 = 3;
    public static final byte TYPE_4 = 4;
    public static final byte TYPE_5 = 5;
    public static final byte TYPE_6 = 6;
    public static final byte TYPE_7 = 7;
    public static final byte TYPE_20 = 20;
    public static final byte TYPE_21 = 21;
    public static final int REPLY_0 = 0;
    public static final int REPLY_NEG_1 = -1;
    public static final int REPLY_NEG_2 = -2;
    public static final int REPLY_NEG_3 = -3;
    public static final int REPLY_NEG_4 = -4;
    public static final int REPLY_NEG_5 = -5;
    public static final int REPLY_NEG_6 = -6;
    public static final int REPLY_NEG_15 = -15;
    public static final int REPLY_NEG_7 = -7;
    public static final int REPLY_NEG_8 = -8;
    public static final int REPLY_NEG_9 = -9;
    public static final int REPLY_NEG_10 = -10;
    public static final int REPLY_NEG_11 = -11;
    public static final int REPLY_NEG_12 = -12;
    public static final int ITEM_7 = 7;
    public static final int ITEM_8 = 8;
    public static final int ITEM_9 = 9;
    public static final int ITEM_10 = 10;
    public static final int ITEM_11 = 11;
    public static final int ERROR_0 = 0;
    public static final int ERROR_NEG_1 = -1;
    public static final int ERROR_NEG_2 = -2;
    public static final int ERROR_NEG_3 = -3;
    public static final int ERROR_NEG_4 = -4;
    public static final int ERROR_NEG_5 = -5;
    public static final int ERROR_NEG_6 = -6;
    public static final int ERROR_NEG_7 = -7;
    public static final int ERROR_NEG_8 = -8;
    public static final int ERROR_NEG_9 = -9;
    public static final int ERROR_NEG_10 = -10;
    public static final int ERROR_NEG_11 = -11;
    public static final int ERROR_NEG_12 = -12;
    public static final int ERROR_1 = 1;
    public static final int ERROR_NEG_13 = -13;
    public static final int ERROR_NEG_14 = -14;
    public static final int ERROR_NEG_15 = -15;
    public static final int ERROR_NEG_16 = -16;
    public static final int ERROR_NEG_17 = -17;
    public static final int ERROR_NEG_18 = -18;
    public static final int ERROR_NEG_19 = -19;
    static byte memberState;
    static byte memberType;
    static long memberId;
    static short memberLevel;
    static short memberRank;
    static short memberCount;
    static byte memberPage;
    static byte memberPageCount;
    static long[] memberIds;
    static byte[] memberFlags;
    static String[] memberNames;
    static short[] memberLevels;
    static short[] memberRanks;
    static byte[] memberStates;
    static byte[] memberTypes;
    static byte[] memberRoles;
    static int[] memberValues;
    static int[] memberScores;
    static int[] memberPoints;
    static int[] memberTotals;
    static int[] memberLimits;
    static int[] memberTimes;
    static short[] memberCities;
    static short[] memberCounts;
    static String[] memberTitles;
    static byte[] memberIcons;
    public static final int REPLY_NEG_13 = -13;
    public static final int REPLY_NEG_14 = -14;
    public static final int REPLY_NEG_16 = -16;
    public static final int REPLY_NEG_17 = -17;
    public static final int REPLY_NEG_18 = -18;
    public static final byte KIND_0 = 0;
    public static final byte KIND_1 = 1;
    public static final byte KIND_2 = 2;
    public static final byte KIND_3 = 3;
    public static final byte KIND_10 = 10;
    static String mailTitle;
    static long mailId;
    static byte mailType;
    static byte mailState;
    static byte mailFlag;
    static String mailSender;
    static String mailContent;
    static long mailTime;
    static int mailCount;
    static String replyTitle;
    static String replyContent;
    static byte replyState;
    static long replyTarget;
    static short replyLength;
    static byte replyType;
    static String[] memberNotes;
    static String[] memberGroups;
    static String noticeTitle;
    static String noticeText;
    static String[] logTexts;
    static long[] logIds;
    static byte[] logTypes;
    static String[] logTimes;
    static byte[] logFlags;
    static short[] logValues;
    static short[] logLevels;
    public static final int MENU_ITEM_1 = 1;
    public static final int MENU_ITEM_2 = 2;
    public static final int MENU_ITEM_3 = 3;
    public static final int MENU_ITEM_4 = 4;
    public static final int MENU_ITEM_5 = 5;
    public static final int MENU_ITEM_6 = 6;
    public static final int MENU_ITEM_7 = 7;
    public static final int MENU_ITEM_8 = 8;
    private static short[] itemIds1;
    private static long[] itemKeys;
    private static int[] itemCounts;
    private static int[] itemPrices;
    static byte viewState;
    static final byte VIEW_0 = 0;
    static final byte VIEW_2 = 2;
    static final byte VIEW_4 = 4;
    static final byte VIEW_6 = 6;
    static short[] rectX;
    static short[] rectY;
    static short[] rectWidth;
    static short[] rectHeight;
    static int offsetX;
    static int offsetY;
    static short[] rectIds;
    static byte viewIndex;
    static boolean viewDirty;
    static String viewTitle;
    /**
     * Screen size and line height are read once when the class loads; every layout below is
     * computed from these fixed values.
     */
    static final int screenWidth = ScriptUtil.getScreenWidth();
    static final int screenHeight = ScriptUtil.getScreenHeight();
    static final int lineHeight = ScriptGraphics.getLineHeight();
    /**
     * Margins scale with the screen: on a 240 x 320 screen margin and smallMargin are both 5,
     * which makes buttonWidth 5 * 2 + 40 = 50 and bottomPad 5 * 2 + 60 = 70.
     */
    static int margin = screenWidth * 5 / 240;
    static int smallMargin = screenHeight * 5 / 320;
    /**
     * Size of the current popup or page; setupFindKing, openMailPanel, openChat, openCityList,
     * drawKingPanel and showMentorPanel each overwrite these, and the draw methods use whatever
     * was set last.
     */
    static int panelWidth = 0;
    static int panelHeight = 0;
    static int gapA = 0;
    /**
     * Width of frame 8, used throughout as the height of one button row and as the step between
     * stacked buttons.
     */
    static int bottomMargin = TipDialog.getFrameWidth(8);
    
    static int buttonWidth = margin * 2 + 40;
    /**
     * Width of the wide buttons; the brother and mentor pages add 30 to it for their extra-wide
     * buttons.
     */
    static int bottomPad = margin * 2 + 60;
    /**
     * Picture pairs for the two shimenMana tabs, one pair per tab, passed to TabBar.addItem by
     * showManaPanel.
     */
    static final short[][] cmdTable = new short[][]{{3096, 3095}, {3100, 3099}};
    /**
     * Name typed in the find-king field; updateFindKingLayout clears it when the popup opens, and
     * getKingName returns it to the flows that look the name up.
     */
    static String hintText = "";
    /**
     * Content typed in the mail panel's mailCont field; brotherName below holds the mail title
     * field, lastChatText the chat field.
     */
    static String chatInput = "";
    static String brotherName = "";
    static String lastChatText = "";
    /**
     * Outcome of the last role-info request: 0 pending (sendRoleInfoRequest resets it), 1 loaded,
     * -1 failed; loadSocialInfo sets it and the waiting steps of every flow branch on it.
     */
    static byte stateDefault = 0;
    /**
     * Spacing, the width of frame 8, used for the brother panel's stacked buttons, its count
     * display and the space its list gives up.
     */
    static int m_manaWindowSpace = TipDialog.getFrameWidth(8);
    /**
     * Step numbers of the action and actionCode flows; advanceState compares MODE_ITEM (6, the
     * master chooser), MODE_MAIL (8, the member page) and MODE_VIEW (20, the illustration panel),
     * dispatchAction compares MODE_CRAFT (18, the task screen).
     */
    final static byte MODE_INVITE = 10;
    final static byte MODE_ITEM = 6;
    final static byte MODE_GIFT = 11;
    final static byte MODE_SHOP = 9;
    final static byte MODE_STORE = 19;
    final static byte MODE_CRAFT = 18;
    final static byte MODE_BUY = 15;
    final static byte MODE_MAIL = 8;
    final static byte MODE_VIEW = 20;
    final static byte MODE_REPAIR = 17;
    final static byte MODE_LIST = 13;
    static byte mode_state;
    final static byte MODE_CONFIRM = 3;
    /**
     * Which clanIds slot the army list shows; setPage sets it and sends it as the byte of the
     * report-list request.
     */
    public static byte kingState;
    /**
     * Set by setPhase: 0 when find-king was opened from the master chooser, 1 from the member
     * page; advanceState uses it to send a rejected name back to actionCode 6 or 8.
     */
    static int applyChoice;
    /**
     * Step of the bufferByte 6 flow, set by runAction and dispatchAction and read by
     * updateMenuState and drawMenuState.
     */
    static byte action;
    static byte pendingChoice;
    /**
     * True while a relation list is awaited after updateFrame requested it; the relation, removal,
     * brother and mentor lists then show text 219, and tickRelation keeps the glass enabled.
     */
    public static boolean kingReady;
    /**
     * Set before a find-king lookup in the brother flow; drawKingPanel then preselects button 7
     * and clears it, and resetDeleteFlags or a failed lookup in that flow clear it as well.
     */
    static boolean cancelFlag;
    /**
     * Focus shared by the applymana and tudiMa lists: 0 the list, 1 the buttons; both open methods
     * reset it to 0.
     */
    static byte applyState;
    /**
     * Content area inside the tab frame (x, y, width, height), computed by initLayout; relation,
     * brother and mentor lists and most of their buttons are placed from it.
     */
    static short[] bounds2;
    static final byte STATE_FIND_KING = 6;
    /**
     * Main-menu focus: 0 in the tab's content, 1 on the close button at bufferShortsD. updateFrame
     * also stores each content handler's non-negative result here, so a handler that returns 1
     * hands focus to the close button and one that returns 0 keeps it in the content.
     */
    static int bufferIntA;
    /**
     * Height of the brother list, set by openBrotherPanel; drawBrotherList derives its empty-state
     * positions from it.
     */
    static int inputIndex;
	// 君主信息
	
    static String currentName;
    /**
     * Tab bar rectangle from initLayout (x, y, width, height); button rows under the tabs sit at
     * its bottom edge plus 3.
     */
    static short[] bufferShortsB;
    /**
     * True while the brother list is requested and not received; drawBrotherList then prints text
     * 219 and handleBrotherInput keeps the glass on.
     */
    static boolean chatVisible;
    /**
     * Ids of the brother list rows; when null or empty openBrotherPanel uses the two-button empty
     * layout and drawBrotherList shows its count display instead of rows.
     */
    public static long[] brotherIds;
    /**
     * Per-slot level bytes from loadTable, parallel to broSlots; cachedNames, itemKinds and
     * itemTitles hold the same rows' title text, kind byte and name.
     */
    static byte[][] cachedBytes;
    static String[][] cachedNames;
    static String[][] cachedAltNames;
    static byte[][] itemKinds;
    static String chatText;
    static String messageText = "";
    /**
     * Layout mode of the king panel: 0 member buttons, 1 king buttons with the extra 12 and 13.
     * setMode and drawKingPanel set it, but sendRoleInfoRequest resets it to 0, so callers that
     * want 1 call setMode after the request.
     */
    static byte defaultMode;
    /**
     * Key of the mentor button last activated, with its one-character suffix stripped;
     * handleMentorAction matches it against the shitu keys.
     */
    static String selectedName;
    /**
     * Request-list ids per slot (0, 1, 2) from loadTable; allocNameTables creates the three slots,
     * and each slot is filled only when its own reply arrives.
     */
    static long[][] broSlots;
    /**
     * Top-level screen state read by update and drawScene: 0 main menu, 2 relation flow
     * (kingFlags), 4 mentor flow (actionCode), 6 brother flow (action). STATE_CODE_C holds 6 and
     * MODE_DETAIL holds 4.
     */
    static byte bufferByte;
    static byte   applyMode;
    /**
     * True from requesting role list 2 until loadMasterData stores it; the member page then shows
     * text 219 and marks the tip dirty each frame.
     */
    static boolean listDirty;
    /**
     * True from setPage until loadMemberTable stores the rows; drawArmyList shows text 1078
     * instead of rows meanwhile.
     */
    public static boolean dirty;
    /**
     * Focus in the army list: 0 the list, 1 the buttons; setupArmyList starts at 0.
     */
    static byte    kingMode;
    /**
     * Ids of the current main-menu tab's ScenarioTable group, refreshed on a tab change and after
     * onResult; the relation, removal, mentor and tudi lists index it by row.
     */
    public static long[] itemIds;
    /**
     * Relation tab focus: 0 the list, 1 the button at deleteButtonRect, 2 the one at
     * greetButtonRect, 3 the one at inviteButtonRect; openRelationAction maps it to a sub-flow.
     */
    public static byte kingStep;
    /**
     * Relation group shown (tab 0, 1 or 2), copied from bufferIntB by layoutRelation; it picks the
     * buttons, the row height, the ScenarioTable group and the group byte sent with a removal.
     */
    public static byte kingPhase;
    /**
     * Button rectangles (x, y, width, height) of the relation tab, built by layoutRelation,
     * hit-tested by tickRelation and drawn by drawRelationList; deleteButtonRect is used only in
     * phase 0 and inviteButtonRect only in phase 1.
     */
    public static short[] greetButtonRect;
    public static short[] deleteButtonRect;
    public static short[] inviteButtonRect;
    /**
     * Army-list sub-step: 0 list input, 2 and 3 wait steps that fall back to 0 when their result
     * comes.
     */
    static byte nameState;
    /**
     * Set by loadTable and read once through takePendingFlag, so pollManaState rebuilds the apply
     * list after new rows arrive.
     */
    static boolean pendingFlag;
    /**
     * Army rows per slot (two slots) from loadMemberTable; clanLevels picks each row's icon and
     * clanTags its shown text, both parallel to it.
     */
    static long[][] clanIds;
    static byte[][] clanLevels;
    static String[][] clanTags;
    static String[][] itemTitles;
    static byte dataA;
    static byte dataB;
    static long dataTime;
    static short dataShortA;
    static short dataShortB;
    static short dataShortC;
	// 名城列表的数据
	
    static long[] cityIds;
    static int[] cityStatA;
    static int[] cityStatB;
    static int[] cityStatC;
    static int[] cityStatD;
    /**
     * Id of the role shown in the king panel, from loadSocialInfo; a failed lookup sets it to -1.
     * The king panel's buttons address their requests to it.
     */
    static long inviteId;
    static byte flagA;
    static byte flagB;
    static byte flagC;
    static String countryName;
    static String countryCode;
    static long friendCount;
    static int intT;
    static String kingTitle;
    static String armyGroupName;
    static byte armyGroupId;
    static long labelTimeC;
    static short labelShort;
    static byte byteZ;
    private static short[]     abilityShorts;
    private static long[]      abilityLongs;
    private static int[]       abilityIntsA;
    private static int[]       abilityIntsB;
    // selected tab: 0-2 relation lists, 3 mentor page, 4 member list
    
    static int bufferIntB;
    public static byte pageMode;
    /**
     * Step of the bufferByte 2 flow: 0 removal list, 2 removal confirmation, 4 king panel, 6
     * find-king, 8 illustration panel; setSubMode sets it and builds the matching view.
     */
    static byte kingFlags;
    /**
     * Set when find-king in the relation flow looks a name up; drawKingPanel then preselects
     * button 6, 7 or 8 by the current kind and clears it.
     */
    static boolean deleting;
    /**
     * Focus in the removal list: 0 the list, 1 the back button; layoutDeletePanel resets it to 0.
     */
    public static byte deleteStage;
	/**
	 * 界面模式，0.君王信息，1.名城列表，2.名城信息，3.战斗
	 */
	
    static int dataMode;
    static String chatTitle;
    static byte flagN;
    static byte flagP;
    static String clanTitle;
    static String clanNotice;
    static String[] inviteNames;
    static long[] inviteIds;
    static byte[] inviteFlags;
    static String[] inviteTitles;
    static byte[] inviteLevels;
    static short[] inviteXs;
    static short[] inviteYs;
    static int infoState;
    static byte subIndex;
	/**
	 * 离开名城列表时传给君王面板的值
	 */
	
    static byte returnPage;
	/**
	 * 名城列表的焦点，0:列表，1:底部按钮
	 */
	
    static byte cityListMode;
	/**
	 * 当前选择项索引
	 */
	
    static byte selectedCity;
    /**
     * True after a page button drops the current city page and until loadTroopData reopens the
     * list; drawCityList shows text 53 meanwhile.
     */
    static boolean cityListEmpty;
    static byte defenseLimit;
    /**
     * A value of -100 means no ranking: both rank rows print "-" and the first two king-info
     * buttons answer with text 1090 instead of opening the achievement lists.
     */
    static short rankFirst;
    static short rankSecond;
    static byte currentPage;
    static byte pageCount;
    static byte[] cityKinds;
    static String[] cityNames;
    static short[] cityRank1;
    static short[] cityRank2;
    static byte[] cityFlag1;
    static byte[] cityFlag2;
    static byte[] cityFlag3;
    static int[] cityStat1;
    static int[] cityStat2;
    static int[] cityStat3;
    static int[] cityStat4;
    static int[] cityStat5;
    static int[] cityStat6;
    static short[] cityExtra1;
    static short[] cityExtra2;
    static String[] cityTitles;
    static byte[] cityIndexes;
    static byte actionLocked;
    static byte countryLevel;
    static int pointValue;
    static long statValue;
    static byte processValue;
    static String[] cityOwners;
    static String[] cityGroups;
    private static short[] cityDetailShort;
    private static long[] cityDetailLong;
    private static int[] cityDetailInt1;
    private static int[] cityDetailInt2;
    static int pendingIndex;
    static byte shimenIndex;
    static boolean menuFlag;
    static String promptText;
    static int promptValue;
    static byte subPage;
    static byte listType;
    static boolean listLoaded;
    static byte requestType;
    static String inputText;
    static int menuPage;
    static int menuSelection;
    static byte viewMode;
    static String statusText;
    static byte dataType;
    static final byte STATE_CODE_PAGE = 2;
    static String titleText = "";
    /**
     * Current city page; countB is the page count. Both come from loadTroopData, bound the page
     * buttons and are drawn as countA/countB.
     */
    static byte countA;
    static byte countB;
    static short[] cityRankA;
    static short[] cityRankB;
    static long[][] nameIds;
    static String[][] nameList;
    static byte[][] nameLevels;
    static byte[][] nameFlags;
    static String[][] nameTitles;
    static final byte STATE_CODE_A = 2;
    static final byte STATE_CODE_B = 4;
    static final byte STATE_CODE_C = 6;
    /**
     * Outer menu panel rectangle, centred on the screen by initLayout.
     */
    static short[] bufferShortsA;
    static short[] buttonBounds;
    public static long[] friendIds;
    public static boolean requestActive;
    static boolean requestPending;
    static boolean brotherPending;
    static byte[] cityOutputTypes;
    static byte[] cityOutputRates;
    static int[] cityTroops;
    static int[] cityMaxTroops;
    static String[] cityOwners2;
    static byte[] cityIds2;
    static final byte MODE_DETAIL = 4;
    static String[][] clanNames;
    static short[] bufferShortsD;
    /**
     * Header row rectangle of the mentor page in kind 1, hit-tested by updateMentorInput to focus
     * the header.
     */
    static short[] bufferShortsE;
    /**
     * Mentor page focus: 2 the buttons, 1 the list, 0 the header row (kind 1 only);
     * showMentorPanel starts at 2.
     */
    static byte bufferByteB;
    /**
     * True while mentor data is requested and not loaded; draw shows text 1045, handleMentorAction
     * only answers with it, and updateMentorInput keeps the glass on.
     */
    static boolean bufferFlag;
    /**
     * Kinds that ScenarioTable.getCurrentKind() returns, as the king panel and mentor page branch
     * on them; -1 is handled like STATE_KING_EMPTY in drawKingPanel.
     */
    static final byte STATE_MEMBER = 0;
    static final byte STATE_KING_WITH_MEMBERS = 1;
    static final byte STATE_KING_EMPTY = 2;
    /**
     * Layout modes of drawKingPanel; handleResult also uses them as slot indexes 0 and 1 for
     * loadTable.
     */
    static final byte MODE_MEMBER = 0;
    static final byte MODE_KING = 1;
    /**
     * Values of bufferByteB compared in draw: the header row is highlighted at 0, the list cursor
     * at 1.
     */
    static final byte MENU_MENTOR = 0;
    static final byte MENU_STUDENT = 1;
    static short gap;
    /**
     * actionCode values in advanceState: 0 the request list, 2 the wait for role info followed by
     * the king panel.
     */
    static final byte modeNone = 0;
    static final byte modeAsk = 2;
    static final byte SUB_MASTER = 6;
    static final byte SUB_MEMBER = 8;
    static final byte STATE_ASK = 2;
    static final byte STATE_RESTART = 4;
    static final byte STATE_MASTER = 6;
    /**
     * shimenMana tab being handled; showManaPanel sets -1 so pollManaState's first call sets up
     * whichever tab is selected.
     */
    static byte menuState;
    static byte[] cityGrades;
    static byte[] cityStates;
    static int[] cityStatE;
    static short[] cityExtraA;
    static short[] cityExtraB;
    static byte[] cityMarks;
    static byte socialStatus;
    static byte socialType;
    static byte socialGrade;
    static int socialValue;
    static byte socialFlag;
    static short[] memberBounds;
    static short[] reportBounds;
    static int listOffset;
    static int selectedIndex;
    static short[] tudiBounds;


    /**
     * Builds the master chooser: a two-tab bar over the panel, the list area (bounds) under it and
     * two buttons on the bottom row, pictures 2919 and 2547. Tab bar, group and list are removed
     * before being added, so reopening does not stack entries. prevTabIndex -1 makes the next
     * updateMasterChooser treat the tab as new, and tabFocused 1 starts with focus on the buttons.
     */
    static void setupMasterChooser() {
        String[] cmdBuf = new String[]{"", ""};
        // The tab strip is as tall as picture 1876, so the list starts that height plus 5 below
        // the panel top and loses that height plus 10.
        int tabHeight = ScriptResourceApi.getImageHeight(1876, 0);
        short[][] tabLabels = { { -1, -1 }, { -1, -1 } }; // its two tabs, the role lists 0 and 1 (masterIds): no picture (the table was empty)
        String tabId = "chooseMaster";
        bounds = new short[]{(short) (TipDialog.panelX + 5), (short) (TipDialog.closeButtonY + tabHeight + 5), (short) (TipDialog.panelWidth - 15), (short) (TipDialog.bottomY - tabHeight - 10)}; // the list area below the tabs
        TabBar.removeTab(tabId);
        TabBar.addTab(tabId, new short[]{(short) TipDialog.panelX, (short) TipDialog.closeButtonY, (short) TipDialog.panelWidth, (short) TipDialog.bottomY});
        for (int i = 0; i < tabLabels.length; i++) {
            TabBar.addItem(tabId, tabLabels[i], "");
        }
        ItemGroups.removeGroup("chooseMaster", true);
        CommandBuffer.addCommandWithText(cmdBuf[0], 8, 2919, 2919, "", bottomPad);
        CommandBuffer.addCommandWithText(cmdBuf[1], 8, 2547, 2547, "", buttonWidth);
        // Buttons are positioned only when addGroup returns 0: the first at the panel's left plus
        // 5, the second with its right edge 5 inside the panel's right edge, both bottomMargin + 5
        // above the panel bottom.
        if (ItemGroups.addGroup("chooseMaster") == 0) {
            int btnX = TipDialog.panelX + 5;
            int btnY = TipDialog.closeButtonY + TipDialog.bottomY - 5 - bottomMargin;
            ItemGroups.addPositionedItem("chooseMaster", cmdBuf[0], btnX, btnY);
            btnX = TipDialog.panelX + TipDialog.panelWidth - 5 - buttonWidth;
            ItemGroups.addPositionedItem("chooseMaster", cmdBuf[1], btnX, btnY);
        }
        ListManager.removeList("chooseMaster");
        // The list stops 5 + bottomMargin short of the area so the button row fits under it.
        ListManager.addList("chooseMaster", new short[]{bounds[0], bounds[1], bounds[2], (short) (bounds[3] - 5 - bottomMargin)});
        prevTabIndex = -1;
        tabFocused = 1;
    }

    /**
     * Handles chooser input and returns 0 when the back button is activated, after dropping
     * masterIds so the lists are fetched again next time, -1 otherwise. Input is read only while
     * the press-delay state is 0; state 2, or a row activated this frame, runs the activation
     * branch below.
     */
    static int updateMasterChooser() {
        int key = TipDialog.getPressDelayState();
        boolean needRepaint = false;
        String tabId = "chooseMaster";
        // Tab input is taken first so a tab change is noticed in the same frame.
        TabBar.handleInput(tabId, 3);
        int tabIdx = TabBar.getSelectedIndex(tabId);
        if (key == 0) {
            if (prevTabIndex == tabIdx) {
                // List input uses mode 3 with list focus and 2 otherwise. An empty list or a
                // cursor moved past the last row hands focus to the buttons, -100 or lower returns
                // -1 at once with list focus, 10000 or more activates the row.
                int sel = ListManager.updateInput("chooseMaster", tabFocused == 0 ? 3 : 2);
                if (ListManager.getItemCount("chooseMaster") == 0 && tabFocused == 0) {
                    tabFocused = 1;
                } else if (sel == ListManager.getItemCount("chooseMaster") && tabFocused == 0) {
                    tabFocused = 1;
                    ScriptSystem.resetCounters();
                } else if (sel <= -100) {
                    tabFocused = 0;
                    return -1;
                } else if (sel >= 10000) {
                    tabFocused = 0;
                    needRepaint = true;
                }

                // Input state 1 while the first button is selected sends focus back to the list.
                if (ScriptSystem.hasState(1)) {
                    if (ItemGroups.getSelectedIndex("chooseMaster") == 0) {
                        tabFocused = 0;
                        ScriptSystem.resetCounters();
                    }
                }

                // Input states 131072 and 262144 jump to the first and the last button, starting a
                // press delay so the activation happens on a later frame.
                if (ScriptSystem.hasState(131072)) {
                    TipDialog.startPressDelay();
                    ItemGroups.setSelectedIndex("chooseMaster", 0);
                    ScriptSystem.resetCounters();
                } else if (ScriptSystem.hasState(262144)) {
                    TipDialog.startPressDelay();
                    ItemGroups.setSelectedIndex("chooseMaster", ItemGroups.getFreeItemSlot("chooseMaster") - 1);
                    ScriptSystem.resetCounters();
                }
                // A selection key ending in 2 activates the focused button; one ending in 1 only
                // moves focus onto the buttons.
                String sel1 = ItemGroups.moveSelection("chooseMaster", tabFocused != 1 ? 2 : 3);
                if (sel1.endsWith("2")) {
                    tabFocused = 1;
                    needRepaint = true;
                } else if (sel1.endsWith("1")) {
                    tabFocused = 1;
                    ScriptSystem.resetCounters();
                }

                // The tip stays active while the tab on screen has no role list loaded.
                if (masterIds != null && masterIds[prevTabIndex] != null) {
                    active = false;
                } else {
                    active = true;
                }
            } else if (prevTabIndex != tabIdx) {
                ListManager.clearItems("chooseMaster");
                prevTabIndex = (byte) tabIdx;
                if (masterIds != null && masterIds[prevTabIndex] != null) {
                    active = false;
                } else {
                    requestClanReqRoleList(prevTabIndex);
                    active = true;
                }
                refreshMasterSlot(prevTabIndex);
            }
        }
        // An empty active tip is shown every frame of the wait.
        if (active) {
            TipDialog.showTipAndActivate("");
        }
        // Activation: a row asks for that role's info with tip 2100 and king layout mode 0; button
        // 0 opens find-king with setPhase(0), so a rejected name leads back to this chooser;
        // button 1 leaves.
        if (key == 2 || needRepaint) {
            if (tabFocused == 0)  // 列表选中
            {
                masterAction = 6;
                nextState = 2;
                sendRoleInfoRequest(masterIds[prevTabIndex][ListManager.getCursor("chooseMaster")], null);
                TipDialog.showTip(TextLoader.getText(2100, "", (String[][]) null));
                setMode(0);
            } else if (tabFocused == 1) {            // 按钮区处理
                byte sel = ItemGroups.getSelectedIndex("chooseMaster");
                if (sel == 0) {     // 找国王
                    masterAction = 6;
                    nextState = 9;
                    setPhase(0);
                    setupFindKing();
                } else if (sel == 1) {  // 返回
                    masterIds = null;
                    return 0;
                }
            }
        }
        return -1;
    }

    /**
     * Draws the chooser: header frame with picture 2906, the tab bar, the buttons (highlighted
     * while they hold focus) and then either the visible rows or a message. Rows are drawn only
     * when the list has items and the tab is not waiting; otherwise text 219 while waiting or text
     * 5.
     */
    static void drawMasterChooser() {
        TipDialog.drawPanel(5, TipDialog.panelX, TipDialog.closeButtonY, TipDialog.panelWidth, 50);
        TipDialog.drawCenteredFrame(TipDialog.panelX, TipDialog.closeButtonY, 9, TipDialog.panelWidth, 2906, false);
        TabBar.render("chooseMaster");
        ItemGroups.drawGroup("chooseMaster", tabFocused == 1, false);
        short[] bounds;
        if (ListManager.getStats("chooseMaster") == null) {
            int tabHeight = ScriptResourceApi.getImageHeight(1876, 0);
            short[] area = {};
            bounds = new short[]{area[0], area[1], area[2], (short) (area[3] - 5 - bottomMargin)};
        } else {
            bounds = ListManager.getStats("chooseMaster");
        }
        if (ListManager.getItemCount("chooseMaster") > 0 && !active) {
            ListManager.drawList("chooseMaster", bounds[0] + bounds[2], bounds[1], bounds[3]);
            // Row height is the list's stats[5] split over the rows minus a 3-pixel gap; for
            // example stats[5] 132 over 4 rows gives 33 - 3 = 30.
            int itemHeight = ListManager.getStats("chooseMaster")[5] / ListManager.getItemCount("chooseMaster") - 3;
            int scrollPos = ListManager.getStats("chooseMaster")[4];
            int[] oldClip = ScriptGraphics.getClip();
            ScriptGraphics.setClip(bounds[0], bounds[1] - 3, bounds[2], bounds[3]);
            for (int i = 0; i < ListManager.getItemCount("chooseMaster"); i++) {
                int itemY = ListManager.itemOffset("chooseMaster", i);
                // Only rows overlapping the visible window are drawn: with scroll 60, a row at
                // offset 30 and height 30 gives 30 + 30 - 60 = 0, not above 0, so it is skipped.
                if (itemY + itemHeight - scrollPos > 0 && itemY - scrollPos <= bounds[3]) {
                    boolean highlight = ListManager.getCursor("chooseMaster") == i && tabFocused == 0;
                    TipDialog.drawPanel(5, bounds[0], bounds[1] + itemY - scrollPos, bounds[2], itemHeight);
                    String name = masterNames[prevTabIndex][i];
                    String title = masterTitles[prevTabIndex][i];
                    byte level = masterFlags[prevTabIndex][i];
                    // Second text: text 222 when masterLevels is 0, else 221, then the title and
                    // text 2267 filled with the masterFlags value.
                    String line2 = "  " + (masterLevels[prevTabIndex][i] == 0 ?
                            TextLoader.getText(222, "", (String[][]) null) : TextLoader.getText(221, "", (String[][]) null)
                    ) + " (" + title + " " + TextLoader.getText(2267, "", new String[][]{{"", "" + level}}) + ")";
                    int nameColor = 8321219;
                    // The name is centred in a 30-pixel row.
                    TipDialog.drawTextOutlined(name, bounds[0] + 5, bounds[1] + itemY - scrollPos + (30 - lineHeight) / 2, nameColor, 0, 0);
                    int titleColor = 3381657;
                    // The second text starts 10 pixels after the name's width.
                    TipDialog.drawTextOutlined(line2, ScriptGraphics.getTextWidth(name) + bounds[0] + 15 - 5, bounds[1] + itemY - scrollPos + (30 - lineHeight) / 2, titleColor, 0, 0);
                    if (highlight) {
                        // The highlight frame is 2 pixels wider on each side and 3 pixels taller
                        // above and below than the row.
                        TipDialog.drawPanel(3, bounds[0] - 2, bounds[1] + itemY - 3 - scrollPos, bounds[2] + 4, itemHeight + 6);
                    }
                }
            }
            // The clip is restored so later drawing is not cut to the list area.
            ScriptGraphics.setClip(oldClip[0], oldClip[1], oldClip[2], oldClip[3]);
        } else {
            TipDialog.drawPanel(5, bounds[0], bounds[1], bounds[2], bounds[3]);
            // Text 219 while the tab's list is awaited, text 5 for an empty list.
            TipDialog.drawTextOutlined(active ? TextLoader.getText(219, "", (String[][]) null) : TextLoader.getText(5, "", (String[][]) null), bounds[0] + 5, bounds[1] + 10, 8321219, 0, 0);
        }
    }

    /**
     * Opens the find-king popup at 3/4 of the panel width and half of bottomY, centred; a 200-wide
     * panel on a 240-wide screen gives width 150 and chatX 45. It registers a text field (command
     * type 11), confirm (2570) and back (2547), then clears the typed name.
     */
    public static void setupFindKing() {
        String[] cmdBuf = new String[]{"", "", ""};
        int bottomAreaHeight = TipDialog.getFrameWidth(9);
        panelWidth = TipDialog.panelWidth * 3 / 4;
        panelHeight = TipDialog.bottomY / 2;
        chatX = (short) ((screenWidth - panelWidth) / 2);
        chatY = (short) ((screenHeight - panelHeight) / 2);
        // listHeight is the space between the title and the button row; the field sits (listHeight
        // - 25) / 2 plus one line below the title, leaving room for the prompt drawFindKing puts
        // one line above it.
        int listHeight = panelHeight - bottomAreaHeight - 15 - bottomMargin;
        int controlsHeight = (listHeight - 25) / 2;
        ItemGroups.removeGroup("findKing", true);
        CommandBuffer.addCommandWithText(cmdBuf[0], 11, -1, -1, "", panelWidth - 20);
        CommandBuffer.addCommandWithText(cmdBuf[1], 8, 2570, 2570, "", buttonWidth);
        CommandBuffer.addCommandWithText(cmdBuf[2], 8, 2547, 2547, "", buttonWidth);
        if (ItemGroups.addGroup("findKing") == 0) {
            int inputY = chatY + bottomAreaHeight + 5 + controlsHeight + lineHeight;
            ItemGroups.addPositionedItem("findKing", cmdBuf[0], chatX + 10, inputY);
            int btnY = chatY + panelHeight - 5 - bottomMargin;
            ItemGroups.addPositionedItem("findKing", cmdBuf[1], chatX + 5, btnY);
            int btnX = chatX + panelWidth - 5 - buttonWidth;
            ItemGroups.addPositionedItem("findKing", cmdBuf[2], btnX, btnY);
        }
        updateFindKingLayout();
    }

    /**
     * Handles the find-king popup: returns 1 on confirm, 0 on back (group removed), -1 otherwise.
     * The name is pulled from the findKing label every frame; a changed non-empty value is stored
     * and a full redraw flagged.
     */
    public static int updateFindKing() {
        String label = ScriptSystem.getLabel("findKing");
        if (!label.equals("") && !label.equals(hintText)) {
            hintText = label;
            BattleScreen.flushPending = true;
        }
        // 131072 jumps to the confirm button (index 1), 262144 to the last button.
        if (ScriptSystem.hasState(131072)) {
            TipDialog.startPressDelay();
            ItemGroups.setSelectedIndex("findKing", 1);
            ScriptSystem.resetCounters();
        } else if (ScriptSystem.hasState(262144)) {
            TipDialog.startPressDelay();
            ItemGroups.setSelectedIndex("findKing", ItemGroups.getFreeItemSlot("findKing") - 1);
            ScriptSystem.resetCounters();
        }
        String buttonIdEnd = ItemGroups.moveSelection("findKing", 3);
        if (buttonIdEnd.endsWith("2")) {
            byte selIdx = ItemGroups.getSelectedIndex("findKing");
            // Button 0 opens text input with prompt 1068, starting from the name typed so far.
            if (selIdx == 0) {
                ScriptSystem.createLabel("findKing", TextLoader.getText(1068, "", (String[][]) null), hintText, 0, 0, 16, 0, false);
            } else if (selIdx == 1) {
                return 1;
            } else if (selIdx == 2) {
                ItemGroups.removeGroup("findKing", true);
                return 0;
            }
        }
        return -1;
    }

    /**
     * Name typed in the find-king field; empty when nothing was entered since setupFindKing.
     */
    public static String getKingName() {
        return hintText;
    }

    // A fresh find-king dialog starts with an empty name field.
    static void updateFindKingLayout() {
        hintText = "";
    }

    // Which list the find-king dialog returns to: 0 the master chooser, 1 the member page.
    static void setPhase(int phase) {
        applyChoice = phase;
    }

    /**
     * Draws the popup with the size setupFindKing stored, so opening another popup in between
     * changes this frame's size too. Prompt 1069 sits one line above the field; a name wider than
     * the field (panelWidth - 30) scrolls in a RollField, a shorter one is drawn truncated.
     */
    public static void drawFindKing() {
        int titleHeight = TipDialog.getFrameWidth(9);
        TipDialog.drawCenteredFrame((screenWidth - panelWidth) / 2, (screenHeight - panelHeight) / 2, 9, panelWidth, 2861, false);
        TipDialog.drawPanel(4, (screenWidth - panelWidth) / 2, (screenHeight - panelHeight) / 2 + titleHeight, panelWidth, panelHeight - titleHeight);
        TipDialog.drawPanel(5, chatX + 5, chatY + titleHeight + 5, panelWidth - 10, panelHeight - titleHeight - 15 - bottomMargin);
        ItemGroups.drawSelectedGroup("findKing", true);
        int descX = chatX + 10;
        int inputY = ItemGroups.getItemY("findKing", "findKing_input");
        TipDialog.drawTextAt(TextLoader.getText(1069, "", (String[][]) null), descX, inputY - (lineHeight - TipDialog.getFrameWidth(11)) / 2 - lineHeight, 0, 3381657);
        if (!hintText.equals("")) {
            int textX = ItemGroups.getItemX("findKing", "findKing_input");
            int boxWidth = panelWidth - 20 - 5 - 5;
            if (ScriptGraphics.getTextWidth(hintText) > boxWidth) {
                RollField.draw("fingKingName", hintText, textX + 5, inputY - (lineHeight - TipDialog.getFrameWidth(11)) / 2, boxWidth, boxWidth < ScriptGraphics.getTextWidth(hintText), 16383799);
            } else {
                TipDialog.drawTruncatedText(hintText, textX + 5, inputY - (lineHeight - TipDialog.getFrameWidth(11)) / 2, boxWidth + 5 + 5, 16383799);
            }
        }
    }

	/**
	 * Lays out the brother tab with seven commands, arranged by whether there are brothers. Empty:
	 * two wide buttons (ss[5], ss[6]) centred in the upper half and ss[4] under the tab frame, the
	 * list keeping all of bounds2's height. Non-empty: four buttons in two centred rows near the
	 * bottom and ss[4] under the frame, with a shorter list. Rows are 30 pixels and brotherState 1
	 * starts on the buttons.
	 */
	public static void openBrotherPanel() {
		final String[] ss = { "", "", "", "", "", "", "" };
		ItemGroups.removeGroup("brother", true);
		CommandBuffer.addCommandWithText(ss[0], 8, 3126, 3126, "", bottomPad);
		CommandBuffer.addCommandWithText(ss[1], 8, 3115, 3115, "", bottomPad);
		CommandBuffer.addCommandWithText(ss[2], 8, 2881, 2881, "", bottomPad);
		CommandBuffer.addCommandWithText(ss[3], 8, 3108, 3108, "", bottomPad);
		CommandBuffer.addCommandWithText(ss[5], 8, -1, -1, "", bottomPad + 30);
		CommandBuffer.addCommandWithText(ss[6], 8, 3680, 3680, "", bottomPad + 30);
		CommandBuffer.addCommandWithText(ss[4], 8, 3303, 3303, "", bottomPad);
		ItemGroups.addGroup("brother");
		if (brotherIds == null || brotherIds.length == 0) {
			inputIndex = (int) bounds2[3];
			// n splits the upper half into gaps: list height 200 with spacing 20 gives (100 - 40)
			// / 3 = 20, so the first wide button sits 20 plus frame 4 below the tab bar top and
			// the second a further 20 plus the spacing.
			final int n = (inputIndex / 2 - m_manaWindowSpace * 2) / 3;
			TipDialog.getFrameHeight(5);
			ItemGroups.addPositionedItem("brother", ss[5],
					(screenWidth - 10 - bottomPad) / 2, bufferShortsB[1] + n + TipDialog.getFrameWidth(4));
			ItemGroups.addPositionedItem("brother", ss[6],
					(screenWidth - 10 - bottomPad) / 2, n * 2 + bufferShortsB[1]
							+ TipDialog.getFrameWidth(4) + m_manaWindowSpace);
			ItemGroups.addPositionedItem("brother", ss[4], bufferShortsB[0],
					bufferShortsB[1] + bufferShortsB[3] + 3);
		} else {
			// The list gives up 10 pixels and two spacings to make room for the two button rows.
			inputIndex = (int) (bounds2[3] - 10 - m_manaWindowSpace * 2);
			// Two columns centred on screen: left x is (screenWidth - 2 * bottomPad - 5) / 2 and
			// right x is 5 + bottomPad beyond it; on a 240 screen with bottomPad 70 they are 47
			// and 122.
			ItemGroups.addPositionedItem("brother", ss[0],
					(screenWidth - bottomPad * 2 - 5) / 2,
					bounds2[1] + bounds2[3] - m_manaWindowSpace * 2 - 5);
			ItemGroups.addPositionedItem("brother", ss[1],
					5 + bottomPad + (screenWidth - bottomPad * 2 - 5) / 2,
					bounds2[1] + bounds2[3] - m_manaWindowSpace * 2 - 5);
			ItemGroups.addPositionedItem("brother", ss[2],
					(screenWidth - bottomPad * 2 - 5) / 2,
					bufferShortsB[1] + bufferShortsB[3] - m_manaWindowSpace - 5);
			ItemGroups.addPositionedItem("brother", ss[3],
					5 + bottomPad + (screenWidth - bottomPad * 2 - 5) / 2,
					bufferShortsB[1] + bufferShortsB[3] - m_manaWindowSpace - 5);
			ItemGroups.addPositionedItem("brother", ss[4], bufferShortsB[0],
					bufferShortsB[1] + bufferShortsB[3] + 3);
		}
		ListManager.removeList("brother");
		if (ListManager.addList("brother", new short[] { bounds2[0], bounds2[1], bounds2[2], (short) inputIndex }) == 0
				&& brotherIds != null) {
			for (int i = 0; i < brotherIds.length; ++i) {
				ListManager.appendItem("brother", 30);
			}
		}
		brotherState = 1;
	}

	/**
	 * Brother tab input. Returns 1 when input state 2 reaches the last button, which updateFrame
	 * turns into close-button focus; 0 after a key ending in 1 or a list result of -100 or lower;
	 * -1 otherwise. updateFrame stores 0 and 1 into bufferIntA.
	 */
	public static int handleBrotherInput() {
		// Only while the buttons hold focus and the close button does not: input state 2 on the
		// last button leaves the tab, input state 1 on the first returns focus to the list.
		if (brotherState == 1 && bufferIntA == 0) {
			final byte selectedIndex = ItemGroups.getSelectedIndex("brother");
			if (ScriptSystem.hasState(2) && selectedIndex == ItemGroups.getFreeItemSlot("brother") - 1) {
				ScriptSystem.resetCounters();
				return 1;
			}
			if (ScriptSystem.hasState(1) && selectedIndex == 0) {
				brotherState = 0;
				ScriptSystem.resetCounters();
			}
		}
		// 131072 jumps to button 4, or to button 2 when there are no brothers, and in that case
		// ends the frame here.
		if (ScriptSystem.hasState(131072)) {
			chatText = "bro_wantbro";
			ItemGroups.setSelectedIndex("brother", 4);
			if (brotherIds == null || brotherIds.length == 0) {
				ItemGroups.setSelectedIndex("brother", 2);
			}
			TipDialog.startPressDelay();
			ScriptSystem.resetCounters();
			brotherState = 1;
			bufferIntA = 0;
			if (brotherIds == null || brotherIds.length == 0) {
				return -1;
			}
		}
		// Buttons take input in mode 3 only while they hold focus and the close button does not.
		final String moveSelection = ItemGroups.moveSelection("brother", (brotherState == 1 && bufferIntA == 0) ? 3 : 2);
		if (moveSelection.endsWith("2")) {
			// The key minus its suffix character names the button, which runBrotherAction matches
			// against the command keys.
			chatText = moveSelection.substring(0, moveSelection.length() - 1);
			runBrotherAction();
		} else if (moveSelection.endsWith("1")) {
			chatText = moveSelection.substring(0, moveSelection.length() - 1);
			return 0;
		}
		// List input: an empty list or a cursor past the end goes to the buttons, -100 or lower
		// returns 0 with list focus, 10000 or more runs the list action.
		int n = ListManager.updateInput("brother", (brotherState == 0 && bufferIntA == 0) ? 3 : 2);
		if (ListManager.getItemCount("brother") <= 0 && brotherState == 0 && bufferIntA == 0) {
			brotherState = 1;
		} else if (n == ListManager.getItemCount("brother") && brotherState == 0 && bufferIntA == 0) {
			brotherState = 1;
			ScriptSystem.resetCounters();
		} else if (n <= -100) {
			brotherState = 0;
			return 0;
		} else if (n >= 10000) {
			runBrotherAction();
		}
		// While the list is awaited the glass stays on.
		if (chatVisible) {
			TipDialog.enableGlass();
		}
		return -1;
	}

	/**
	 * Runs the brother action for the current focus. With list focus it opens the selected entry
	 * (runAction 8); with button focus it matches chatText against the command keys and runs
	 * action 0, 4, 6, 10 or 13. Each started action sets bufferByte 6 so update and drawScene hand
	 * over to updateMenuState and drawMenuState.
	 */
	public static void runBrotherAction() {
		if (brotherState == 0) {
			runAction(8);
			bufferByte = 6;
		} else if (brotherState == 1) {
			final String[] ss = { "", "", "", "", "", "", "" };
			if (chatText.equals(ss[0])) {
				runAction(0);
				bufferByte = 6;
			} else if (chatText.equals(ss[1])) {
				TipDialog.showTip(TextLoader.getText(68, "", (String[][]) null));
			} else if (chatText.equals(ss[2])) {
				runAction(4);
				bufferByte = 6;
			} else if (chatText.equals(ss[3])) {
				runAction(6);
				bufferByte = 6;
			} else if (chatText.equals(ss[4])) {
				runAction(10);
				bufferByte = 6;
			} else if (chatText.equals(ss[5])) {
				runAction(4);
				bufferByte = 6;
			} else if (chatText.equals(ss[6])) {
				BattleScreen.flushPending = true;
				if (BattleScreen.itemNames == null || BattleScreen.itemNames[7] == null) {
					TipDialog.showTip(TextLoader.getText(53, "", (String[][]) null));
					BattleScreen.requestUseItem((byte) 7);
				} else {
					bufferByte = 6;
					runAction(13);
				}
			}
		}
	}

	/**
	 * Draws the brother tab: the button group, then rows from ScenarioTable group 4 looked up by
	 * brotherIds, or the empty layout, which puts picture 2882, symbol 14,
	 * ScenarioTable.getVariant() and symbol 15 in one row and a message panel in the lower half
	 * with text 219 while waiting or 1070.
	 */
	public static void drawBrotherList() {
		ItemGroups.drawGroup("brother", brotherState == 1 && bufferIntA == 0, false);
		final short n = ListManager.getStats("brother")[0];
		final short n2 = ListManager.getStats("brother")[1];
		final short n3 = ListManager.getStats("brother")[2];
		final short n4 = ListManager.getStats("brother")[3];
		if (ListManager.getItemCount("brother") > 0 && !kingReady) {
			ListManager.drawList("brother", n + n3, n2, n4);
			final int n5 = ListManager.getStats("brother")[5] / ListManager.getItemCount("brother") - 3;
			final short n6 = ListManager.getStats("brother")[4];
			final int[] clip = ScriptGraphics.getClip();
			ScriptGraphics.setClip(n, n2 - 3, n3, (int) n4);
			for (int i = 0; i < ListManager.getItemCount("brother"); ++i) {
				final int itemOffset = ListManager.itemOffset("brother", i);
				if (itemOffset + n5 - n6 > 0) {
					if (itemOffset - n6 <= n4) {
						final boolean b = ListManager.getCursor("brother") == i && brotherState == 0 && bufferIntA == 0;
						TipDialog.drawPanel(5, n, n2 + itemOffset - n6, n3, n5);
						final int n7 = n2 - n6 + itemOffset;
						// Each row's name, title, kind and level come from ScenarioTable group 4
						// by the row's id.
						final String nameById = ScenarioTable.getNameById(4, brotherIds[i]);
						final String altNameById = ScenarioTable.getAltNameById(4, brotherIds[i]);
						final int subtypeById = ScenarioTable.getSubtypeById(4, brotherIds[i]);
						final String string = "  " + ((ScenarioTable.getTypeById(4, brotherIds[i]) == 0)
								? TextLoader.getText(222, "", (String[][]) null)
								: TextLoader.getText(221, "", (String[][]) null)) + " (" + altNameById
								+ " " + TextLoader.getText(2267, "",
										new String[][] { { "", "" + subtypeById } })
								+ ")";
						TipDialog.drawTextOutlined(nameById, n + 5, n7 + (n5 - lineHeight) / 2,
								8321219, 0, 0);
						TipDialog.drawTextOutlined(string,
								n + 15 - 5 + ScriptGraphics.getTextWidth(nameById),
								n7 + (n5 - lineHeight) / 2, 3381657, 0, 0);
						if (b) {
							TipDialog.drawPanel(3, n - 2, n7 - 3, n3 + 4, n5 + 6);
						}
					}
				}
			}
			ScriptGraphics.setClip(clip[0], clip[1], clip[2], clip[3]);
		} else {
			final int charWidth = TipDialog.getFrameHeight(5);
			final int iconHeight = TipDialog.getFrameWidth(5);
			final int imageWidth = ScriptResourceApi.getImageWidth(2882, 0);
			final int imageHeight = ScriptResourceApi.getImageHeight(2882, 0);
			// Spare width of the wide button (bottomPad + 30) after picture, 3-pixel gap, two
			// symbols and digits; adding it before halving centres the row inside the button
			// column.
			final int n8 = (bottomPad + 30) - (imageWidth + 3 + charWidth * 2 + 4);
			// Row y: the same third of the half-height as openBrotherPanel's gap, plus one
			// spacing, and the parts are centred inside a spacing-high band.
			final int n9 = (inputIndex / 2 - m_manaWindowSpace * 2) / 3 + m_manaWindowSpace;
			ScriptResourceApi.drawImage(2882, (screenWidth - 10 - bottomPad + n8) / 2,
					bufferShortsB[1] + n9 + (m_manaWindowSpace - imageHeight) / 2, 0);
			TipDialog.drawIcon(14, 5, (screenWidth - 10 - bottomPad + n8) / 2 + imageWidth + 3,
					bufferShortsB[1] + n9 + (m_manaWindowSpace - iconHeight) / 2);
			TipDialog.drawNumber(5, ScenarioTable.getVariant(), -1,
					(screenWidth - 10 - bottomPad + n8) / 2 + imageWidth + 3 + charWidth + 2,
					bufferShortsB[1] + n9 + (m_manaWindowSpace - iconHeight) / 2, true);
			TipDialog.drawIcon(15, 5, (screenWidth - 10 - bottomPad + n8) / 2 + imageWidth + 3 + charWidth * 2 + 4,
					bufferShortsB[1] + n9 + (m_manaWindowSpace - iconHeight) / 2);
			// n10 * 2 is half the list height rounded down to even: a height of 201 gives 50 * 2 =
			// 100, where the message panel starts.
			final int n10 = inputIndex / 2 / 2;
			TipDialog.drawPanel(5, n, n2 + n10 * 2, n3, inputIndex / 2);
			TipDialog.drawTextOutlined(chatVisible ?
					TextLoader.getText(219, "", (String[][]) null) :
					TextLoader.getText(1070, "", (String[][]) null),
					n + 5, n2 + n10 * 2, 8321219, 0, 0);
		}
	}

	/**
	 * Handles the bufferByte 6 flow step by step. Returns 0 to end it, after which update clears
	 * the UI registries and rebuilds the main menu on the same tab; -1 keeps it running. Setting
	 * bufferByte to 0 directly, as the mail and find-king errors do, returns to the main menu
	 * without that rebuild.
	 */
	public static int updateMenuState() {
		if (action == 0) {
			// Mail to brothers: send (1) needs a title (text 1065 otherwise) and content (1066
			// otherwise), then posts type 3 and ends.
			final int pollMainChoice = handleMailInput();
			if (pollMainChoice == 0) {
				return 0;
			}
			if (pollMainChoice == 1) {
				if (brotherName.equals("")) {
					TipDialog.showTip(TextLoader.getText(1065, "", (String[][]) null));
					bufferByte = 0;
				} else {
					if (!chatInput.equals("")) {
						MailPanel.sendMessage(3, "", brotherName, chatInput);
						return 0;
					}
					TipDialog.showTip(TextLoader.getText(1066, "", (String[][]) null));
					bufferByte = 0;
				}
			}
		} else {
			if (action == 2) {
				return updateNameState();
			}
			// Request list of slot 2: button 0 asks confirmation 1054 when there are rows (action
			// 9 with nextState 10), else shows 2126; an activated row asks for that role's info in
			// king layout mode 1 and waits in action 8.
			if (action == 4) {
				final int pollSecondaryChoice = handleTradeInput();
				if (pollSecondaryChoice == 0) {
					return 0;
				}
				if (pollSecondaryChoice == 1) {
					if (broSlots != null && broSlots[2] != null && broSlots[2].length > 0) {
						nextState = 10;
						TipDialog.showTipWithType(TextLoader.getText(1054, "", (String[][]) null), 0);
						action = 9;
					} else {
						TipDialog.showTip(TextLoader.getText(2126, "", (String[][]) null));
					}
				} else if (pollSecondaryChoice == 2) {
					broIndex = 2;
					if (broSlots != null && broSlots[broIndex] != null && broSlots[broIndex].length > 0) {
						final int cursor = ListManager.getCursor("broMana");
						action = 8;
						sendRoleInfoRequest(broSlots[2][cursor], null);
						TipDialog.showTip(TextLoader.getText(2100, "", (String[][]) null));
						setMode(1);
					}
				}
			} else if (action == 6) {
				final int pollTipAndClose = TipDialog.processTip();
				if (pollTipAndClose == 0) {
					sendActBrotherCtrl(-1L, Role.getName(), 2);
					TipDialog.showTip(TextLoader.getText(1073, "", (String[][]) null));
					return 0;
				}
				if (pollTipAndClose == 1) {
					return 0;
				}
			} else if (action == 8) {
				final int pollConfirmChoice = getStateFlag();
				if (pollConfirmChoice == 0) {
					return 0;
				}
				if (pollConfirmChoice == -1) {
					resetStateFlag();
				} else if (pollConfirmChoice == 1) {
					final int updateSubState = updateSubState();
					if (updateSubState == 0) {
						if (defaultMode == 0) {
							return 0;
						}
						action = 4;
						showBroMana(2);
					} else if (updateSubState == 1) {
						// The selected row of broMana picks the id from slot 2, the same slot the
						// list was built from.
						sendActBrotherCtrl(broSlots[2][ListManager.getCursor("broMana")], null, 1);
						TipDialog.showTip(TextLoader.getText(1074, "", (String[][]) null));
						action = 4;
						showBroMana(2);
					} else if (updateSubState == 2) {
						TipDialog.showTipWithType(
								TextLoader.getText(1075, "", new String[][] { { "", currentName } }), 0);
						action = 9;
						nextState = 3;
					}
				}
			} else if (action == 9) {
				final int pollTipAndClose2 = TipDialog.processTip();
				if (pollTipAndClose2 == 0) {
					final int cursor2 = ListManager.getCursor("broMana");
					sendActBrotherCtrl(broSlots[2][cursor2], null, nextState);
					action = 4;
					showBroMana(2);
				} else if (pollTipAndClose2 == 1) {
					if (nextState == 3) {
						drawKingPanel(defaultMode);
						action = 8;
					} else {
						action = 4;
						showBroMana(2);
					}
				}
			} else if (action == 10) {
				final int pollConfirmChoice2 = getStateFlag();
				if (pollConfirmChoice2 == 0) {
					final int updateFindKing = updateFindKing();
					if (updateFindKing == 0) {
						return 0;
					}
					if (updateFindKing == 1) {
						if (getKingName().equals("")) {
							TipDialog.showTip(TextLoader.getText(1061, "", (String[][]) null));
						} else if (getKingName().equals(Role.getName())) {
							TipDialog.showTip(TextLoader.getText(1076, "", (String[][]) null));
							bufferByte = 0;
							openBrotherPanel();
						} else {
							cancelFlag = true;
							sendRoleInfoRequest(-1L, getKingName());
							TipDialog.showTip(TextLoader.getText(2100, "", (String[][]) null));
							setMode(0);
						}
					}
				} else if (pollConfirmChoice2 == -1) {
					cancelFlag = false;
					resetStateFlag();
				} else if (pollConfirmChoice2 == 1) {
					runAction(11);
				}
			} else if (action == 11) {
				if (updateSubState() == 0) {
					return 0;
				}
			} else if (action == 12) {
				if (TipDialog.processTip() == 0) {
					return 0;
				}
			} else if (action == 13) {
				return BattleScreen.pollIlluChoice();
			}
		}
		return -1;
	}

	/**
	 * Draw counterpart of updateMenuState, one view per action; action 8 draws only once the role
	 * info has arrived (flag 1).
	 */
	public static void drawMenuState() {
		if (action == 0) {
			drawMailPanel();
		} else if (action == 2) {
			drawNameState();
		} else if (action == 4) {
			drawItemList();
		} else if (action == 6) {
			TipDialog.paint();
		} else if (action == 8) {
			if (getStateFlag() == 1) {
				dispatchPage();
			}
		} else if (action == 9) {
			TipDialog.paint();
		} else if (action == 10) {
			drawFindKing();
		} else if (action == 11) {
			dispatchPage();
		} else if (action == 12) {
			TipDialog.paint();
		} else if (action == 13) {
			BattleScreen.drawIlluPanel();
		}
	}

	/**
	 * broMana input. Returns 0 on the back button after removing group and list, 1 on button 0, 2
	 * on an activated row, -1 otherwise. The local n holds the press-delay state and is forced to
	 * 2 when a selection or row activates this frame.
	 */
	public static int handleTradeInput() {
		byte b = -1;
		int n = TipDialog.getPressDelayState();
		if (n == 0) {
			if (broState == 1) {
				final byte selectedIndex = ItemGroups.getSelectedIndex("broMana");
				if (ScriptSystem.hasState(1) && selectedIndex == 0) {
					broState = 0;
					ScriptSystem.resetCounters();
				}
			}
			// 131072 and 262144 move focus to the first and the last button.
			if (ScriptSystem.hasState(131072)) {
				broState = 1;
				TipDialog.startPressDelay();
				ItemGroups.setSelectedIndex("broMana", 0);
				ScriptSystem.resetCounters();
			} else if (ScriptSystem.hasState(262144)) {
				broState = 1;
				TipDialog.startPressDelay();
				ItemGroups.setSelectedIndex("broMana", ItemGroups.getFreeItemSlot("broMana") - 1);
				ScriptSystem.resetCounters();
			}
			final String moveSelection = ItemGroups.moveSelection("broMana", (broState == 1) ? 3 : 2);
			if (moveSelection.endsWith("2")) {
				n = 2;
			} else if (moveSelection.endsWith("1")) {
				broState = 1;
			}
			// List input in mode 3 with list focus; past-end, empty and -100 results move focus as
			// in the other lists, 10000 or more activates.
			final int n2 = ListManager.updateInput("broMana", (broState == 0) ? 3 : 2);
			if (ListManager.getItemCount("broMana") <= 0 && broState == 0) {
				broState = 1;
			} else if (n2 == ListManager.getItemCount("broMana") && broState == 0) {
				broState = 1;
				ScriptSystem.resetCounters();
			} else if (n2 <= -100) {
				broState = 0;
			} else if (n2 >= 10000) {
				broState = 0;
				n = 2;
			}
		}
		if (chatOpened) {
			TipDialog.enableGlass();
		}
		// Activation maps focus to the return value: list gives 2, button 1 gives 0 after
		// teardown, button 0 gives 1.
		if (n == 2) {
			if (broState == 0) {
				b = 2;
			} else if (broState == 1) {
				final byte selectedIndex2 = ItemGroups.getSelectedIndex("broMana");
				if (selectedIndex2 == 1) {
					ItemGroups.removeGroup("broMana", true);
					ListManager.removeList("broMana");
					b = 0;
				} else if (selectedIndex2 == 0) {
					b = 1;
				}
			}
		}
		return b;
	}

	/**
	 * Draws broMana: a notice picked by broIndex (2854, 2900, 2882 for slots 0 to 2), the buttons,
	 * and the shown slot's rows from the loadTable arrays, or text 219 while waiting and 5 when
	 * empty.
	 */
	public static void drawItemList() {
		final byte n = broIndex;
		final short[] array = { 2854, 2900, 2882 };
		BattleScreen.showNoticeById(array[n]);
		ItemGroups.drawGroup("broMana", broState == 1, false);
		final short n2 = ListManager.getStats("broMana")[0];
		final short n3 = ListManager.getStats("broMana")[1];
		final short n4 = ListManager.getStats("broMana")[2];
		final short n5 = ListManager.getStats("broMana")[3];
		if (ListManager.getItemCount("broMana") > 0 && !chatOpened) {
			ListManager.drawList("broMana", n2 + n4, n3, n5);
			final int n6 = ListManager.getStats("broMana")[5] / ListManager.getItemCount("broMana") - 3;
			final short n7 = ListManager.getStats("broMana")[4];
			final int[] clip = ScriptGraphics.getClip();
			ScriptGraphics.setClip(n2, n3 - 3, n4, (int) n5);
			// Any exception while reading the row tables is caught so the clip below is still
			// restored.
			try {
				for (int i = 0; i < ListManager.getItemCount("broMana"); ++i) {
					final int itemOffset = ListManager.itemOffset("broMana", i);
					if (itemOffset + n6 - n7 > 0) {
						if (itemOffset - n7 <= n5) {
							final boolean b = ListManager.getCursor("broMana") == i && broState == 0;
							TipDialog.drawPanel(5, n2, n3 + itemOffset - n7, n4, n6);
							final int n8 = n3 - n7 + itemOffset;
							final String s = itemTitles[broIndex][i]; // the row's name and title, as loadTable reads them and drawManaList shows them
							final String s2 = cachedNames[broIndex][i];
							final byte b2 = cachedBytes[broIndex][i];
							final String string = "  " + ((itemKinds[broIndex][i] == 0)
									? TextLoader.getText(222, "", (String[][]) null)
									: TextLoader.getText(221, "", (String[][]) null)) + " (" + s2
									+ " " + TextLoader.getText(2267, "",
											new String[][] { { "", "" + b2 } })
									+ ")";
							TipDialog.drawTextOutlined(s, n2 + 5, n8 + (n6 - lineHeight) / 2,
									8321219, 0, 0);
							TipDialog.drawTextOutlined(string,
									n2 + 15 - 5 + ScriptGraphics.getTextWidth(s),
									n8 + (n6 - lineHeight) / 2, 3381657, 0, 0);
							if (b) {
								TipDialog.drawPanel(3, n2 - 2, n8 - 3, n4 + 4, n6 + 6);
							}
						}
					}
				}
			} catch (Exception ex) {
			}
			ScriptGraphics.setClip(clip[0], clip[1], clip[2], clip[3]);
		} else {
			TipDialog.drawPanel(5, n2, n3, n4, n5);
			TipDialog.drawTextOutlined(chatOpened ?
					TextLoader.getText(219, "", (String[][]) null) :
					TextLoader.getText(5, "", (String[][]) null),
					n2 + 5, n3 + 10, 8321219, 0, 0);
		}
	}
    /**
     * Mail panel input: returns 1 on send (button 2) and 0 on back (button 3), both after removing
     * the group, -1 otherwise. Title and content are read from their labels every frame into
     * brotherName and chatInput; the locals hide the static mailContent and mailTitle, which stay
     * unchanged.
     */
    public static int handleMailInput() {
        int returnValue = 0;
        String mailContent = ScriptSystem.getLabel("mailCont");
        if (!mailContent.equals("") && !mailContent.equals(chatInput)) {
            chatInput = mailContent;
            BattleScreen.flushPending = true;
        }
        String mailTitle = ScriptSystem.getLabel("");
        if (!mailTitle.equals("") && !mailTitle.equals(brotherName)) {
            brotherName = mailTitle;
            BattleScreen.flushPending = true;
        }
        // 131072 selects the send button (index 2), 262144 the last button.
        if (ScriptSystem.hasState(131072)) {
            TipDialog.startPressDelay();
            ItemGroups.setSelectedIndex("mail", 2);
            ScriptSystem.resetCounters();
        } else if (ScriptSystem.hasState(262144)) {
            TipDialog.startPressDelay();
            ItemGroups.setSelectedIndex("mail", ItemGroups.getFreeItemSlot("mail") - 1);
            ScriptSystem.resetCounters();
        }
        if (ItemGroups.moveSelection("mail", 3).endsWith("2")) {
            byte selected = ItemGroups.getSelectedIndex("mail");
            // Buttons 0 and 1 open text input for the title (prompt 1661) and the content (prompt
            // 170), each starting from its current value.
            if (selected == 0) {
                ScriptSystem.createLabel("", TextLoader.getText(1661, "", (String[][])null), brotherName, 0, 0, 100, 0, false);
            } else if (selected == 1) {
                ScriptSystem.createLabel("mailCont", TextLoader.getText(170, "", (String[][])null), chatInput, 0, 0, 100, 0, false);
            } else if (selected == 2) {
                ItemGroups.removeGroup("mail", true);
                returnValue = 1;
                return returnValue;
            } else if (selected == 3) {
                ItemGroups.removeGroup("mail", true);
                return returnValue;
            }
        }
        returnValue = -1;
        return returnValue;
    }
    /**
     * Draws the mail popup at the size openMailPanel set: recipient line (text 169 + pendingName),
     * title and content labels on rows 1 to 3, and the typed values at their fields, cut to half
     * the panel width.
     */
    public static void drawMailPanel() {
        int headerHeight = TipDialog.getFrameWidth(9);
        TipDialog.drawCenteredFrame((screenWidth - panelWidth) / 2, (screenHeight - panelHeight) / 2, 9, panelWidth, 2601, false);
        TipDialog.drawPanel(4, (screenWidth - panelWidth) / 2, (screenHeight - panelHeight) / 2 + headerHeight, panelWidth, panelHeight - headerHeight);
        TipDialog.drawPanel(5, chatX + 5, chatY + headerHeight + 5, panelWidth - 10, panelHeight - headerHeight - 15 - bottomMargin);
        ItemGroups.drawSelectedGroup("mail", true);
        int x = chatX + 10;
        int y = chatY + headerHeight + 5;
        // rowGap splits what remains after 75 pixels of fields into four; a 240 panel with a 20
        // header and bottomMargin 25 gives (240 - 20 - 15 - 25 - 75) / 4 = 26.
        int rowGap = (panelHeight - headerHeight - 15 - bottomMargin - 75) / 4;
        TipDialog.drawTextAt(TextLoader.getText(169, "", (String[][])null) + "" + pendingName, x, y + rowGap, 0, 3381657);
        TipDialog.drawTextAt(TextLoader.getText(1661, "", (String[][])null) + "" , x, rowGap * 2 + y + 25 + (25 - lineHeight) / 2, 0, 3381657);
        TipDialog.drawTextAt(TextLoader.getText(170, "", (String[][])null) + "", x, y + rowGap * 3 + 50 + (25 - lineHeight) / 2, 0, 3381657);
        if (!brotherName.equals("")) {
            int tx = ItemGroups.getItemX("mail", "mail_inputTitle");
            int ty = ItemGroups.getItemY("mail", "mail_inputTitle");
            TipDialog.drawTruncatedText(brotherName, tx, ty - (lineHeight - TipDialog.getFrameWidth(11)) / 2, panelWidth / 2, 16383799);
        }
        if (!chatInput.equals("")) {
            int tx = ItemGroups.getItemX("mail", "mail_inputCont");
            int ty = ItemGroups.getItemY("mail", "mail_inputCont");
            TipDialog.drawTruncatedText(chatInput, tx, ty - (lineHeight - TipDialog.getFrameWidth(11)) / 2, panelWidth / 2, 16383799);
        }
    }
    /**
     * Army-list step: nameState 0 returns handleArmyInput's result; the wait steps 2 and 3 return
     * -1 and go back to 0 when their result arrives.
     */
    public static int updateNameState() {
        int result;
        if (nameState == 0) {
            result = handleArmyInput();
        } else {
            if (nameState == 2) {
                if (getNameResult() == 0) {
                    nameState = 0;
                }
            } else if (nameState == 3 && TipDialog.processTip() == 1) {
                nameState = 0;
            }
            result = -1;
        }
        return result;
    }
    public static void drawNameState() {
        if (nameState == 0) {
            drawArmyList();
        } else if (nameState == 2) {
            noopAlt();
        }
    }
    /**
     * Builds the army list: button 2640 and back on the bottom row, 30-pixel rows for
     * clanIds[kingState] when that slot is loaded, focus on the list.
     */
    public static void setupArmyList() {
        String[] labels = {"", ""};
        ItemGroups.removeGroup("armyact", true);
        CommandBuffer.addCommandWithText(labels[0], 8, 2640, 2640, "", bottomPad);
        CommandBuffer.addCommandWithText(labels[1], 8, 2547, 2547, "", buttonWidth);
        if (ItemGroups.addGroup("armyact") == 0) {
            ItemGroups.addPositionedItem("armyact", labels[0], TipDialog.panelX + 5, TipDialog.closeButtonY + TipDialog.bottomY - 5 - bottomMargin);
            ItemGroups.addPositionedItem("armyact", labels[1], TipDialog.panelX + TipDialog.panelWidth - 5 - buttonWidth, TipDialog.closeButtonY + TipDialog.bottomY - 5 - bottomMargin);
        }
        ListManager.removeList("armyact");
        if (ListManager.addList("armyact", new short[] { (short) (TipDialog.panelX + 5), (short) (TipDialog.closeButtonY + 5), (short) (TipDialog.panelWidth - 15), (short) (TipDialog.bottomY - 15 - bottomMargin) }) == 0 && clanIds != null && clanIds[kingState] != null) {
            for (int idx = 0; idx < clanIds[kingState].length; idx++) {
                ListManager.appendItem("armyact", 30);
            }
        }
        kingMode = 0;
    }
    /**
     * Army list input: returns 0 on back after teardown, -1 otherwise; button 0 shows tip 284 and
     * an activated row only reads the cursor. Focus moves as in the other lists, and hasFlag(1)
     * also returns focus from button 0.
     */
    public static int handleArmyInput() {
        int defaultIndex = 3;
        int state = TipDialog.getPressDelayState();
        if (state == 0) {
            if (kingMode == 1) {
                byte selected = ItemGroups.getSelectedIndex("armyact");
                if ((ScriptSystem.hasState(1) || ScriptSystem.hasFlag(1)) && selected == 0) {
                    kingMode = 0;
                    ScriptSystem.resetCounters();
                }
            }
            if (ScriptSystem.hasState(131072)) {
                kingMode = 1;
                TipDialog.startPressDelay();
                ItemGroups.setSelectedIndex("armyact", 0);
                ScriptSystem.resetCounters();
            } else if (ScriptSystem.hasState(262144)) {
                kingMode = 1;
                TipDialog.startPressDelay();
                ItemGroups.setSelectedIndex("armyact", ItemGroups.getFreeItemSlot("armyact") - 1);
                ScriptSystem.resetCounters();
            }
            String choice = ItemGroups.moveSelection("armyact", kingMode == 1 ? 3 : 2);
            if (choice.endsWith("2")) {
                state = 2;
            } else if (choice.endsWith("1")) {
                kingMode = 1;
            }
            int newIndex = ListManager.updateInput("armyact", kingMode != 0 ? 2 : defaultIndex);
            if (ListManager.getItemCount("armyact") <= 0 && kingMode == 0) {
                kingMode = 1;
            } else if (newIndex == ListManager.getItemCount("armyact") && kingMode == 0) {
                kingMode = 1;
                ScriptSystem.resetCounters();
            } else if (newIndex <= -100) {
                kingMode = 0;
            } else if (newIndex >= 10000) {
                kingMode = 0;
                state = 2;
            }
        }
        if (state == 2) {
            if (kingMode == 0) {
                ListManager.getCursor("armyact");
            } else if (kingMode == 1) {
                byte selected = ItemGroups.getSelectedIndex("armyact");
                if (selected == 1) {
                    ItemGroups.removeGroup("armyact", true);
                    ListManager.removeList("armyact");
                    return 0;
                } else if (selected == 0) {
                    TipDialog.showTip(TextLoader.getText(284, "", (String[][])null));
                }
            }
        }
        return -1;
    }
    /**
     * Draws the army list under notice 1077: icon 1993 for rows whose level is 0, 1994 otherwise,
     * and the row's clanTags text truncated to the space after the icon; text 1078 replaces the
     * rows while dirty.
     */
    public static void drawArmyList() {
        BattleScreen.showNotice(TextLoader.getText(1077, "", (String[][])null));
        ItemGroups.drawGroup("armyact", kingMode == 1, false);
        short left = ListManager.getStats("armyact")[0];
        short top  = ListManager.getStats("armyact")[1];
        short width = ListManager.getStats("armyact")[2];
        short height = ListManager.getStats("armyact")[3];
        if (ListManager.getItemCount("armyact") > 0 && !dirty) {
            ListManager.drawList("armyact", left + width, top, height);
            int rowHeight = ListManager.getStats("armyact")[5] / ListManager.getItemCount("armyact") - 3;
            short scrollTop = ListManager.getStats("armyact")[4];
            int[] savedClip = ScriptGraphics.getClip();
            ScriptGraphics.setClip(left, top - 3, width, height);
            for (int row = 0; row < ListManager.getItemCount("armyact"); row++) {
                int rowY = ListManager.itemOffset("armyact", row);
                if (rowY + rowHeight - scrollTop > 0 && rowY - scrollTop <= height) {
                    int isCursor = ListManager.getCursor("armyact") == row && kingMode == 0 ? 1 : 0;
                    TipDialog.drawPanel(5, left, top + rowY - scrollTop, width, rowHeight);
                    int textY = top + rowY - scrollTop;
                    int iconId;
                    if (clanLevels[kingState][row] == 0) {
                        iconId = 1993;
                    } else {
                        iconId = 1994;
                    }
                    int imageH = ScriptResourceApi.getImageHeight(iconId, 0);
                    int imageW = ScriptResourceApi.getImageWidth(iconId, 0);
                    String rowText = clanTags[kingState][row];
                    ScriptResourceApi.drawImage(iconId, left + 5, (rowHeight - imageH) / 2 + textY, 0);
                    TipDialog.drawTruncatedText(rowText, left + 10 + imageW, textY, width - 15 - imageW, 8321219);
                    if (isCursor != 0) {
                        textY -= 3;
                        TipDialog.drawPanel(3, left - 2, textY, width + 4, rowHeight + 6);
                    }
                }
            }
            ScriptGraphics.setClip(savedClip[0], savedClip[1], savedClip[2], savedClip[3]);
        } else {
            TipDialog.drawPanel(5, left, top, width, height);
            TipDialog.drawTextOutlined(dirty ? TextLoader.getText(1078, "", (String[][])null) : TextLoader.getText(5, "", (String[][])null), left + 5, top + 10, 8321219, 0, 0);
        }
    }
    public static void noop() {
    }
    public static int getNameResult() {
        return -1;
    }
    public static void noopAlt() {
    }
    /**
     * Lays out the relation tab for group bufferIntB. Phase 0 has the deleteButtonRect button on
     * the left and greet next to it; phase 1 has greet on the left and invite centred; phase 2
     * only greet. Rows are 30 pixels, or two lines + 6 in phase 2 for the score line (38 with
     * 16-pixel lines). Focus starts on the list.
     */
    public static void layoutRelation() {
        (new String[1])[0] = "relation_delete";
        kingPhase = (byte)bufferIntB;
        if (kingPhase == 0) {
            greetButtonRect = new short[]{(short)(bufferShortsB[0] + bottomPad + 5), (short)(bufferShortsB[1] + bufferShortsB[3] + 3), (short)buttonWidth, (short)bottomMargin};
            deleteButtonRect = new short[]{bufferShortsB[0], (short)(bufferShortsB[1] + bufferShortsB[3] + 3), (short)bottomPad, (short)bottomMargin};
        } else {
            greetButtonRect  = new short[]{bufferShortsB[0], (short)(bufferShortsB[1] + bufferShortsB[3] + 3), (short)bottomPad, (short)bottomMargin};
            if (kingPhase == 1) {
                inviteButtonRect = new short[]{(short)(bufferShortsB[0] + bufferShortsB[2] / 2 - buttonWidth / 2), (short)(bufferShortsB[1] + bufferShortsB[3] + 3), (short)buttonWidth, (short)bottomMargin};
            }
        }
        int rowHeight = 30;
        if (kingPhase == 2) {
            rowHeight = lineHeight * 2 + 6;
        }
        ListManager.removeList("relation");
        if (ListManager.addList("relation", new short[]{bounds2[0], bounds2[1], bounds2[2], bounds2[3]}) == 0 && itemIds != null) {
            for (int row = 0; row < itemIds.length; row++) {
                ListManager.appendItem("relation", rowHeight);
            }
        }
        kingStep = 0;
    }
    /**
     * Entry point: clears all UI and tables, selects the main menu, builds its layout and hides
     * the tip.
     */
    public static void init() {
        ClanManaFlow.clearAllCaches();
        bufferByte = 0;
        ClanManaFlow.initLayout();
        TipDialog.setTipVisible(false);
    }
    /**
     * bufferIntB -1 makes the next updateFrame see a tab change and rebuild that tab's content.
     */
    public static void setMenuTab(int tab) {
        bufferIntB = -1;
        TabBar.setSelectedIndex("maimenu", tab);
    }
    /**
     * Reads a request list into slot index from store storeName: a short count, then per row a
     * long id, the name, a skipped short, a kind byte, a level byte and a title. The row count is
     * also written to ScenarioTable (phase, sub-phase or variant for slots 0, 1, 2), pendingFlag
     * is set, and if the slot is the one on screen broMana is rebuilt with the wait flag cleared.
     * allocNameTables must have run first.
     */
    static void loadTable(int index, String storeName) {
        short count = DataStore.readShort(storeName);
        // All five arrays of the slot are replaced, so rows of an earlier reply never mix with the
        // new ones.
        broSlots[index] = new long[count];
        itemTitles[index] = new String[count];
        itemKinds[index]= new byte[count];
        cachedBytes[index] = new byte[count];
        cachedNames[index] = new String[count];
        for (int row = 0; row < count; row++) {
            broSlots[index][row] = DataStore.readLong(storeName);
            itemTitles[index][row] = DataStore.readUTF(storeName);
            DataStore.readShort(storeName);
            itemKinds[index][row]= DataStore.readByte(storeName);
            cachedBytes[index][row] = DataStore.readByte(storeName);
            cachedNames[index][row] = DataStore.readUTF(storeName);
        }
        if (index == 0) {
            ScenarioTable.setPhase(broSlots[index].length);
        } else if (index == 1) {
            ScenarioTable.setSubPhase(broSlots[index].length);
        } else if (index == 2) {
            ScenarioTable.setVariant(broSlots[index].length);
        }
        pendingFlag = true;
        if (index == broIndex) {
            chatOpened = false;
            showBroMana(index);
        }
    }
    /**
     * sendRoleInfoRequest resets the layout mode to 0, so mode 1 is set after it.
     */
    public static void openAccountByRole(long roleId) {
        sendRoleInfoRequest(roleId, null);
        setMode(1);
    }
    /**
     * Queues packet 4384 asking for a role's info: a byte 1 and the name when a name is given,
     * else a byte 0 and the id. It resets defaultMode to 0 and the state flag to 0 (pending),
     * which loadSocialInfo later turns into 1 or -1.
     */
    static void sendRoleInfoRequest(long roleId, String roleName) {
        ClanManaFlow.setMode(0);
        DataStore.openOutput("reqRoleInfo");
        if (roleName != null) {
            DataStore.writeByte("reqRoleInfo", (byte)1);
            DataStore.writeUTF("reqRoleInfo", roleName);
        } else {
            DataStore.writeByte("reqRoleInfo", (byte)0);
            DataStore.writeLong("reqRoleInfo", roleId);
        }
        byte[] body = DataStore.getOutputBytes("reqRoleInfo");
        DataStore.closeOutput("reqRoleInfo");
        PacketBuffer.addPacket((short)4384, body);
        ClanManaFlow.resetStateFlag();
    }
    /**
     * Packet 5120: the same name-or-id header followed by the op byte; the king panel sends op 1.
     */
    public static void sendCountryMemberCtrl(long id, String name, int op) {
        DataStore.openOutput("reqCountryMemberCtrl");
        if (name != null) {
            DataStore.writeByte("reqCountryMemberCtrl", (byte)1);
            DataStore.writeUTF("reqCountryMemberCtrl", name);
        } else {
            DataStore.writeByte("reqCountryMemberCtrl", (byte)0);
            DataStore.writeLong("reqCountryMemberCtrl", id);
        }
        DataStore.writeByte("reqCountryMemberCtrl", (byte)op);
        byte[] body = DataStore.getOutputBytes("reqCountryMemberCtrl");
        DataStore.closeOutput("reqCountryMemberCtrl");
        PacketBuffer.addPacket((short)5120, body);
    }
    /**
     * Packet 4386: name-or-id header, relation byte, action byte; a removal sends relation 1 with
     * the group, the king panel sends 0 and 0.
     */
    public static void sendActRoleRelation(long id, String name, int relation, int action) {
        DataStore.openOutput("ReqActRoleRelation");
        if (name != null) {
            DataStore.writeByte("ReqActRoleRelation", (byte)1);
            DataStore.writeUTF("ReqActRoleRelation", name);
        } else {
            DataStore.writeByte("ReqActRoleRelation", (byte)0);
            DataStore.writeLong("ReqActRoleRelation", id);
        }
        DataStore.writeByte("ReqActRoleRelation", (byte)relation);
        DataStore.writeByte("ReqActRoleRelation", (byte)action);
        byte[] body = DataStore.getOutputBytes("ReqActRoleRelation");
        DataStore.closeOutput("ReqActRoleRelation");
        PacketBuffer.addPacket((short)4386, body);
    }
    /**
     * Stores the ability pair on the first city whose id matches; no match or no city list changes
     * nothing.
     */
    public static void updateAbilityById(long id, short shortValue, long longValue) {
        if (cityIds != null) {
            for (int idx = 0; idx < cityIds.length; idx++) {
                if (id == cityIds[idx]) {
                    abilityShorts[idx] = shortValue;
                    abilityLongs[idx] = longValue;
                    return;
                }
            }
        }
    }
    /**
     * Copies three pairs onto the first matching city: the first pair to stats C and D, the second
     * to A and B, the third to the two ability ints.
     */
    public static void updateCityStats(long id, int[] statsCD, int[] statsAB, int[] abilityPair) {
        if (cityIds != null) {
            for (int idx = 0; idx < cityIds.length; idx++) {
                if (id == cityIds[idx]) {
                    cityStatC[idx] = statsCD[0];
                    cityStatD[idx] = statsCD[1];
                    cityStatA[idx] = statsAB[0];
                    cityStatB[idx] = statsAB[1];
                    abilityIntsA[idx] = abilityPair[0];
                    abilityIntsB[idx] = abilityPair[1];
                    return;
                }
            }
        }
    }
    /**
     * Opens the mail popup at 3/4 of the panel width and height, with two text fields (type 11,
     * half the width) on rows 2 and 3 of the rowGap grid drawMailPanel uses, and send (2833) and
     * back on the bottom row.
     */
    public static void openMailPanel(String name) {
        pendingName = name;
        String[] labels = {"", "", "", ""};
        int headerHeight = TipDialog.getFrameWidth(9);
        panelWidth = TipDialog.panelWidth * 3 / 4;
        panelHeight = TipDialog.panelHeight * 3 / 4;
        chatX = (short)((screenWidth - panelWidth) / 2);
        chatY = (short)((screenHeight - panelHeight) / 2);
        int rowGap = (panelHeight - headerHeight - 15 - bottomMargin - 75) / 4;
        ItemGroups.removeGroup("mail", true);
        CommandBuffer.addCommandWithText(labels[0], 11, -1, -1, "", panelWidth / 2);
        CommandBuffer.addCommandWithText(labels[1], 11, -1, -1, "", panelWidth / 2);
        CommandBuffer.addCommandWithText(labels[2], 8, 2833, 2833, "", buttonWidth);
        CommandBuffer.addCommandWithText(labels[3], 8, 2547, 2547, "", buttonWidth);
        if (ItemGroups.addGroup("mail") == 0) {
            ItemGroups.addPositionedItem("mail", labels[0], chatX + 10 + ScriptGraphics.getTextWidth(""), chatY + headerHeight + 5 + rowGap * 2 + 25 + (25 - TipDialog.getFrameWidth(11)) / 2);
            String secondLabel = labels[1];
            int textX = chatX + 10 + ScriptGraphics.getTextWidth("");
            int rowY = chatY + headerHeight + 5 + rowGap * 3 + 50;
            ItemGroups.addPositionedItem("mail", secondLabel, textX, (25 - TipDialog.getFrameWidth(11)) / 2 + rowY);
            ItemGroups.addPositionedItem("mail", labels[2], chatX + 10, chatY + panelHeight - 5 - bottomMargin);
            ItemGroups.addPositionedItem("mail", labels[3], chatX + panelWidth - 5 - buttonWidth, chatY + panelHeight - 5 - bottomMargin);
        }
    }
    /**
     * Stores the king-info fields in one call; each parameter goes to the field of the same name
     * without the trailing 1.
     */
    public static void setClanInfo(String currentName1, byte flagA1, long inviteId1, byte flagB1, byte flagC1, String countryName1, String countryCode1,
                                   long friendCount1, int intT1, String kingTitle1, long labelTimeC1, short labelShort1, byte byteZ1, byte dataA1,
                                   long dataTime1, byte dataB1, String armyGroupName1, byte armyGroupId1, short dataShortA1, short dataShortB1, short dataShortC1) {
        currentName = currentName1;
        inviteId = inviteId1;
        flagA = flagA1;
        flagB = flagB1;
        flagC = flagC1;
        countryName = countryName1;
        countryCode = countryCode1;
        friendCount = friendCount1;
        intT = intT1;
        kingTitle = kingTitle1;
        labelTimeC = labelTimeC1;
        labelShort = labelShort1;
        byteZ = byteZ1;
        dataA = dataA1;
        dataTime = dataTime1;
        dataB = dataB1;
        armyGroupName = armyGroupName1;
        armyGroupId = armyGroupId1;
        dataShortA = dataShortA1;
        dataShortB = dataShortB1;
        dataShortC = dataShortC1;
    }
    /**
     * Marks the role-info request as loaded (1) or failed (-1); resetStateFlag returns it to
     * pending (0).
     */
    static void setStateFlag(boolean enabled) {
        if (enabled) {
            stateDefault = 1;
        } else {
            stateDefault = -1;
        }
    }
    static void resetStateFlag() {
        stateDefault = 0;
    }
    static int getStateFlag() {
        return stateDefault;
    }
    /**
     * Queues packet 6157 with the single byte 0.
     */
    static void sendStatePacket() {
        PacketBuffer.addPacket((short)6157, new byte[] {0});
    }

    /**
     * Relation tab input. A touch on a button rectangle focuses it and returns 0. With a button
     * focused, input state 2 moves right and returns 1 (close button) past the last one, and input
     * state 1 moves left, going from greet (2) straight to the list in phases 1 and 2, which have
     * no step 1 button. 65536 activates the focused button. The list gets mode 3 only with list
     * focus.
     */
    public static int tickRelation() {
        if (ScriptSystem.applyFlagsInverted(1, greetButtonRect[0], greetButtonRect[1], greetButtonRect[2], greetButtonRect[3])) {
            TipDialog.startPressDelay();
            kingStep = 2;
            ScriptSystem.resetCounters();
            return 0;
        }
        if (kingPhase == 0 && ScriptSystem.applyFlagsInverted(1, deleteButtonRect[0], deleteButtonRect[1], deleteButtonRect[2], deleteButtonRect[3])) {
            TipDialog.startPressDelay();
            kingStep = 1;
            ScriptSystem.resetCounters();
            return 0;
        }
        if (kingPhase == 1 && ScriptSystem.applyFlagsInverted(1, inviteButtonRect[0], inviteButtonRect[1], inviteButtonRect[2], inviteButtonRect[3])) {
            TipDialog.startPressDelay();
            kingStep = 3;
            ScriptSystem.resetCounters();
            return 0;
        }
        if (kingStep != 0 && bufferIntA == 0) {
            if (ScriptSystem.hasState(2)) {
                ScriptSystem.resetCounters();
                // Limit is step 3 in phase 1 and step 2 otherwise: phase 0 at step 2 returns 1,
                // phase 1 at step 2 steps to 3 first.
                if (kingStep >= (kingPhase == 1 ? 3 : 2)) {
                    return 1;
                }
                ++kingStep;
            } else if (ScriptSystem.hasState(1)) {
                if (kingPhase == 0) {
                    if (kingStep > 0) {
                        --kingStep;
                    }
                } else if (2 == kingStep) {
                    kingStep = 0;
                } else if (kingStep > 0) {
                    --kingStep;
                }
                ScriptSystem.resetCounters();
            } else if (ScriptSystem.hasState(65536)) {
                openRelationAction();
                ScriptSystem.resetCounters();
            }
        }
        int selectionResult = ListManager.updateInput("relation", kingStep != 0 || bufferIntA != 0 ? 2 : 3);
        // An empty list or a cursor past the last row moves to the phase's first button, step 1 in
        // phase 0 and 2 otherwise; -100 or lower returns 0 with list focus; 10000 or more runs the
        // row action.
        if (ListManager.getItemCount("relation") <= 0 && kingStep == 0 && bufferIntA == 0) {
            kingStep = 1;
        } else if (selectionResult == ListManager.getItemCount("relation") && kingStep == 0 && bufferIntA == 0) {
            if (kingPhase == 0) {
                kingStep = 1;
            } else {
                kingStep = 2;
            }
            ScriptSystem.resetCounters();
        } else if (selectionResult <= -100) {
            kingStep = 0;
            return 0;
        } else if (selectionResult >= 10000) {
            openRelationAction();
        }
        if (kingReady) {
            TipDialog.enableGlass();
        }
        return -1;
    }

    /**
     * Starts the relation action for kingStep under bufferByte 2: step 1 opens find-king
     * (kingFlags 6), step 2 the removal list (kingFlags 0), step 0 the selected role's king panel
     * (kingFlags 4) with an info request and tip 2100, step 3 the illustration panel when
     * itemNames[8] is loaded, else requests item 8.
     */
    public static void openRelationAction() {
        if (kingStep == 1) {
            setSubMode(6);
            BattleScreen.flushPending = true;
            bufferByte = 2;
        } else if (kingStep == 2) {
            BattleScreen.flushPending = true;
            setSubMode(0);
            bufferByte = 2;
        } else if (kingStep == 0) {
            BattleScreen.flushPending = true;
            setSubMode(4);
            bufferByte = 2;
            sendRoleInfoRequest(itemIds[ListManager.getCursor("relation")], null);
            TipDialog.showTipAndActivate(TextLoader.getText(2100, "di_\u83b7\u53d6\u541b\u4fe1\u606f", (String[][]) null));
        } else if (kingStep == 3) {
            BattleScreen.flushPending = true;
            if (BattleScreen.itemNames == null || BattleScreen.itemNames[8] == null) {
                TipDialog.showTipAndActivate(TextLoader.getText(53, "di_\u8054\u7f51\u6570\u636e\u8bf7\u6c42", (String[][]) null));
                BattleScreen.requestUseItem((byte) 8);
            } else {
                setSubMode(8);
                bufferByte = 2;
            }
        }
    }

    /**
     * Draws the relation rows of group kingPhase from ScenarioTable by id, with the score (text
     * 1079) on a second line in phase 2, or text 219 or 5 when waiting or empty; then the phase's
     * buttons, each highlighted when its step has focus and the close button does not.
     */
    public static void drawRelationList() {
        final short listX = ListManager.getStats("relation")[0], listY = ListManager.getStats("relation")[1];
        final short listW = ListManager.getStats("relation")[2], listH = ListManager.getStats("relation")[3];
        if (ListManager.getItemCount("relation") > 0 && !kingReady) {
            ListManager.drawList("relation", listX + listW, listY, listH);
            final int cellHeight = ListManager.getStats("relation")[5] / ListManager.getItemCount("relation") - 3;
            final short scrollOffset = ListManager.getStats("relation")[4];
            final int[] clipStats = ScriptGraphics.getClip();
            ScriptGraphics.setClip(listX, listY - 3, listW, listH);
            for (int itemIdx = 0; itemIdx < ListManager.getItemCount("relation"); ++itemIdx) {
                final int itemOffset = ListManager.itemOffset("relation", itemIdx);
                if (itemOffset + cellHeight - scrollOffset > 0) {
                    if (itemOffset - scrollOffset > listH) {
                        continue;
                    }
                    final boolean isSelected = ListManager.getCursor("relation") == itemIdx && kingStep == 0 && bufferIntA == 0;
                    TipDialog.drawPanel(5, listX, listY + itemOffset - scrollOffset, listW, cellHeight);
                    final int yPosition = listY - scrollOffset + itemOffset;
                    final String npcName = ScenarioTable.getNameById(kingPhase, itemIds[itemIdx]);
                    final String cityFullName = ScenarioTable.getAltNameById(kingPhase, itemIds[itemIdx]);
                    final int cityLevel = ScenarioTable.getSubtypeById(kingPhase, itemIds[itemIdx]);
                    final String cityName = "  " + ((ScenarioTable.getTypeById(kingPhase, itemIds[itemIdx]) == 0) ? TextLoader.getText(222, "di_\u5973", (String[][]) null) : TextLoader.getText(221, "di_\u7537", (String[][]) null)) + " (" + cityFullName + " " + TextLoader.getText(2267, "re_\u7b49\u7ea7", new String[][]{{"\u7b49\u7ea7", "" + cityLevel}}) + ")";
                    TipDialog.drawTextOutlined(npcName, listX + 5, yPosition + (30 - lineHeight) / 2, 8321219, 0, 0);
                    TipDialog.drawTextOutlined(cityName, listX + 15 + ScriptGraphics.getTextWidth(npcName) - 5, yPosition + (30 - lineHeight) / 2, 3381657, 0, 0);
                    if (kingPhase == 2) {
                        final int hatredValue = ScenarioTable.getScoreById(itemIds[itemIdx]);
                        TipDialog.drawTextOutlined(TextLoader.getText(1079, "di_\u4ec7\u6068\u503c", (String[][]) null) + hatredValue, listX + 5, yPosition + (30 - lineHeight) / 2 + lineHeight, 3328089, 0, 0);
                    }
                    if (isSelected) {
                        TipDialog.drawPanel(3, listX - 2, yPosition - 3, listW + 4, cellHeight + 6);
                    }
                }
            }
            ScriptGraphics.setClip(clipStats[0], clipStats[1], clipStats[2], clipStats[3]);
        } else {
            TipDialog.drawPanel(5, listX, listY, listW, listH);
            String text;
            if (kingReady) {
                text = TextLoader.getText(219, "di_\u8bf7\u6c42\u4e2d", (String[][]) null);
            } else {
                text = TextLoader.getText(5, "di_\u5217\u8868\u4e3a\u7a7a", (String[][]) null);
            }
            TipDialog.drawTextOutlined(text, listX + 5, listY + 10, 8321219, 0, 0);
        }
        if (kingPhase == 0) {
            TipDialog.drawCenteredFrame(deleteButtonRect[0], deleteButtonRect[1], 8, deleteButtonRect[2], 2792, kingStep == 1 && bufferIntA == 0);
        } else if (kingPhase == 1) {
            TipDialog.drawCenteredFrame(inviteButtonRect[0], inviteButtonRect[1], 8, inviteButtonRect[2], 2659, kingStep == 3 && bufferIntA == 0);
        }
        TipDialog.drawCenteredFrame(greetButtonRect[0], greetButtonRect[1], 8, greetButtonRect[2], 2643, kingStep == 2 && bufferIntA == 0);
    }

    /**
     * Clears both preselection flags of the king panel; update calls it when a global tip closes.
     */
    static void resetDeleteFlags() {
        deleting = false;
        cancelFlag = false;
    }

    /**
     * bufferByte 2 flow by kingFlags; returns 0 to end (update rebuilds the main menu on the same
     * tab), -1 otherwise. 0 is the removal list; 2 the removal confirmation, whose 0 result sends
     * relation 1 for the selected row with the group and shows tip 1080; 4 the king panel until
     * back; 6 find-king; 8 the illustration panel.
     */
    public static int updateDeleteFlow() {
        if (kingFlags == 0) {
            return updateDeleteConfirm();
        }
        if (kingFlags == 2) {
            final int yesNoResult = TipDialog.processTip();
            if (0 == yesNoResult) {
                final int[] confirmResult = {1, 3, 2};
                kingFlags = 0;
                sendActRoleRelation(itemIds[ListManager.getCursor("reldel")], null, 1, kingPhase);
                TipDialog.showTipAndActivate(TextLoader.getText(1080, "di_\u8054\u7f51\u5220\u9664\u8bf7\u6c42", (String[][]) null));
            } else if (1 == yesNoResult) {
                kingFlags = 0;
            }
        } else if (kingFlags == 4) {
            if (0 == updateSubState()) {
                return 0;
            }
        } else if (kingFlags == 6) {
            // Find-king as in the brother flow, but the lookup sets deleting so the king panel
            // preselects a button by kind; a loaded result switches to the king panel (kingFlags
            // 4).
            final int kingResult = getStateFlag();
            if (0 == kingResult) {
                final int findResult = updateFindKing();
                if (0 == findResult) {
                    return 0;
                }
                if (1 == findResult) {
                    if (getKingName().equals("")) {
                        TipDialog.showTip(TextLoader.getText(1061, "di_\u63d0\u793a\u541b\u4e3b\u540d\u4e3a\u7a7a", (String[][]) null));
                    } else if (getKingName().equals(Role.getName())) {
                        final String errorMsg = TextLoader.getText(1081, "di_\u63d0\u793a\u4e0d\u80fd\u53cb\u5df1", (String[][]) null);
                        TipDialog.showTip(errorMsg);
                        bufferByte = 0;
                    } else {
                        deleting = true;
                        sendRoleInfoRequest(-1L, getKingName());
                        TipDialog.showTipAndActivate(TextLoader.getText(2100, "di_\u83b7\u53d6\u541b\u4fe1\u606f", (String[][]) null));
                        setMode(0);
                    }
                }
            } else if (-1 == kingResult) {
                deleting = false;
                resetStateFlag();
            } else if (1 == kingResult) {
                kingFlags = 4;
            }
        } else if (kingFlags == 8) {
            return BattleScreen.pollIlluChoice();
        }
        return -1;
    }

    /**
     * Draw counterpart of updateDeleteFlow, one view per kingFlags step.
     */
    public static void updateDeleteFlowTick() {
        if (kingFlags == 0) {
            drawDeletePanel();
        } else if (kingFlags == 2) {
            TipDialog.paint();
        } else if (kingFlags == 4) {
            dispatchPage();
        } else if (kingFlags == 6) {
            drawFindKing();
        } else if (kingFlags == 8) {
            BattleScreen.drawIlluPanel();
        }
    }

    /**
     * Builds the removal list: one back button at the panel's bottom right and a row per itemIds
     * entry, 30 pixels or two lines + 6 in phase 2; itemIds must not be null here, as the loop
     * reads its length. Focus starts on the list.
     */
    public static void layoutDeletePanel() {
        final String[] commandButtons = {"reldel_return"};
        ItemGroups.removeGroup("reldel", true);
        CommandBuffer.addCommandWithText(commandButtons[0], 8, 2547, 2547, "", buttonWidth);
        if (ItemGroups.addGroup("reldel") == 0) {
            ItemGroups.addPositionedItem("reldel", commandButtons[0], TipDialog.panelX + TipDialog.panelWidth - 5 - buttonWidth, TipDialog.panelY + TipDialog.panelHeight - 5 - bottomMargin);
        }
        int deltaY = 30;
        if (kingPhase == 2) {
            deltaY = lineHeight * 2 + 6;
        }
        ListManager.removeList("reldel");
        if (ListManager.addList("reldel", new short[]{(short) (TipDialog.panelX + 5), (short) (TipDialog.closeButtonY + 5), (short) (TipDialog.panelWidth - 10), (short) (TipDialog.bottomY - 15 - bottomMargin)}) == 0) {
            for (int itemIdx = 0; itemIdx < itemIds.length; ++itemIdx) {
                ListManager.appendItem("reldel", deltaY);
            }
        }
        deleteStage = 0;
    }

    /**
     * Removal list input. The list is rebuilt first when ScenarioTable reports new data for the
     * group. Returns 0 on back; an activated row asks confirmation 1082 naming the relation kind
     * (texts 1041 to 1043 by phase) and the role, and moves to kingFlags 2.
     */
    public static int updateDeleteConfirm() {
        if (ScenarioTable.takeReadFlag(kingPhase)) {
            layoutDeletePanel();
        }
        int result = TipDialog.getPressDelayState();
        if (result == 0) {
            if (deleteStage == 1) {
                final byte sel = ItemGroups.getSelectedIndex("reldel");
                if ((ScriptSystem.hasState(1) || ScriptSystem.hasFlag(1)) && sel == 0) {
                    deleteStage = 0;
                    ScriptSystem.resetCounters();
                }
            }
            if (ScriptSystem.hasState(131072)) {
                deleteStage = 1;
                TipDialog.startPressDelay();
                ItemGroups.setSelectedIndex("reldel", 0);
                ScriptSystem.resetCounters();
            } else if (ScriptSystem.hasState(262144)) {
                deleteStage = 1;
                TipDialog.startPressDelay();
                ItemGroups.setSelectedIndex("reldel", ItemGroups.getFreeItemSlot("reldel") - 1);
                ScriptSystem.resetCounters();
            }
            String sel2 = ItemGroups.moveSelection("reldel", deleteStage == 1 ? 3 : 2);
            if (sel2.endsWith("2")) {
                result = 2;
            } else if (sel2.endsWith("1")) {
                deleteStage = 1;
            }
            final int listAction = ListManager.updateInput("reldel", deleteStage == 0 ? 3 : 2);
            // List results count only when the list has rows or focus is on the button.
            if (ListManager.getItemCount("reldel") > 0 || deleteStage != 0) {
                if (listAction == ListManager.getItemCount("reldel") && deleteStage == 0) {
                    deleteStage = 1;
                    ScriptSystem.resetCounters();
                } else if (listAction <= -100) {
                    deleteStage = 0;
                } else if (listAction >= 10000) {
                    deleteStage = 0;
                    result = 2;
                }
            }
        }
        if (result == 2) {
            if (deleteStage == 0) {
                kingFlags = 2;
                final int selIndex = ListManager.getCursor("reldel");
                final String[] text = {TextLoader.getText(1041, "di_\u597d\u53cb", (String[][]) null), TextLoader.getText(1042, "di_\u964c\u751f\u4eba", (String[][]) null), TextLoader.getText(1043, "di_\u4ec7\u4eba", (String[][]) null)};
                final String changeStr = TextLoader.getText(1082, "re_\u5220\u9664\u793e\u4ea4", new String[][]{{"\u793e\u4ea4\u7c7b\u578b", text[kingPhase]}, {"\u541b\u4e3b\u540d", ScenarioTable.getNameById(kingPhase, itemIds[selIndex])}});
                TipDialog.showTipWithType(changeStr, 0);
            } else if (deleteStage == 1) {
                return 0;
            }
        }
        return -1;
    }

    /**
     * Draws the removal list under title 2905: in phase 2 the name at the row top and the score
     * (text 1079) one line below, otherwise one centred line; text 219 or 5 when waiting or empty.
     */
    public static void drawDeletePanel() {
        PageTitle.draw((short) 2905);
        ItemGroups.drawGroup("reldel", deleteStage == 1, false);
        final short listX = ListManager.getStats("reldel")[0], listY = ListManager.getStats("reldel")[1];
        final short listW = ListManager.getStats("reldel")[2], listH = ListManager.getStats("reldel")[3];
        if (ListManager.getItemCount("reldel") > 0 && !kingReady) {
            ListManager.drawList("reldel", listX + listW, listY, listH);
            final int cellHeight = ListManager.getStats("reldel")[5] / ListManager.getItemCount("reldel") - 3;
            final short scrollOffset = ListManager.getStats("reldel")[4];
            final int[] clipStats = ScriptGraphics.getClip();
            ScriptGraphics.setClip(listX, listY - 3, listW, listH);
            for (int itemIdx = 0; itemIdx < ListManager.getItemCount("reldel"); ++itemIdx) {
                final int itemOffset = ListManager.itemOffset("reldel", itemIdx);
                if (itemOffset + cellHeight - scrollOffset > 0) {
                    if (itemOffset - scrollOffset > listH) {
                        continue;
                    }
                    final boolean isSelected = ListManager.getCursor("reldel") == itemIdx && deleteStage == 0;
                    TipDialog.drawPanel(5, listX, listY + itemOffset - scrollOffset, listW, cellHeight);
                    int yPosition = listY - scrollOffset + itemOffset;
                    final String npcName = ScenarioTable.getNameById(kingPhase, itemIds[itemIdx]);
                    final String cityFullName = ScenarioTable.getAltNameById(kingPhase, itemIds[itemIdx]);
                    final int cityLevel = ScenarioTable.getSubtypeById(kingPhase, itemIds[itemIdx]);
                    final String cityName = ((ScenarioTable.getTypeById(kingPhase, itemIds[itemIdx]) == 0) ? TextLoader.getText(222, "di_\u5973", (String[][]) null) : TextLoader.getText(221, "di_\u7537", (String[][]) null)) + " (" + cityFullName + " " + TextLoader.getText(2267, "re_\u7b49\u7ea7", new String[][]{{"\u7b49\u7ea7", "" + cityLevel}}) + ")";
                    if (kingPhase == 2) {
                        TipDialog.drawTextOutlined(npcName, listX + 5, yPosition, 8321219, 0, 0);
                        TipDialog.drawTextOutlined(cityName, listX + 15 + ScriptGraphics.getTextWidth(npcName) - 5, yPosition, 3381657, 0, 0);
                        final int hatredValue = ScenarioTable.getScoreById(itemIds[itemIdx]);
                        TipDialog.drawTextOutlined(TextLoader.getText(1079, "di_\u4ec7\u6068\u503c", (String[][]) null) + hatredValue, listX + 5, yPosition + lineHeight, 3328089, 0, 0);
                    } else {
                        TipDialog.drawTextOutlined(npcName, listX + 5, yPosition + (cellHeight - lineHeight) / 2, 8321219, 0, 0);
                        TipDialog.drawTextOutlined(cityName, listX + 15 + ScriptGraphics.getTextWidth(npcName) - 5, yPosition + (cellHeight - lineHeight) / 2, 3381657, 0, 0);
                    }
                    if (isSelected) {
                        yPosition -= 3;
                        TipDialog.drawPanel(3, listX - 2, yPosition, listW + 4, cellHeight + 6);
                    }
                }
            }
            ScriptGraphics.setClip(clipStats[0], clipStats[1], clipStats[2], clipStats[3]);
            BattleScreen.drawTipBar();
        } else {
            TipDialog.drawPanel(5, listX, listY, listW, listH);
            String text;
            if (kingReady) {
                text = TextLoader.getText(219, "di_\u8bf7\u6c42\u4e2d", (String[][]) null);
            } else {
                text = TextLoader.getText(5, "di_\u5217\u8868\u4e3a\u7a7a", (String[][]) null);
            }
            TipDialog.drawTextOutlined(text, listX + 5, listY + 10, 8321219, 0, 0);
        }
    }

    /**
     * King-panel step by dataMode; a failed lookup (flag -1) is cleared and returns 0. Mode 0
     * returns handleKingInput's value (0 back, 1 and 2 for king-layout buttons 12 and 13); other
     * modes return -1 and step dataMode back, except the mode 15 confirmation, which returns 0
     * right after sending.
     */
    static int updateSubState() {
        if (getStateFlag() == -1) {
            resetStateFlag();
            return 0;
        }
        if (0 == dataMode) {
            return handleKingInput();
        }
        if (1 == dataMode) {
            handleCityListInput();
        } else if (2 == dataMode) {
            final int cityResult = CityPanel.updateCityMenu();
            if (0 == cityResult) {
                dataMode = 1;
            }
        } else if (3 == dataMode) {
            // Battle view: 0 returns to the king panel, 1 opens city info for the entry at
            // BattleView.selectedIndex from the loadClanData arrays (mode 4).
            final int listResult = BattleView.getState();
            if (0 == listResult) {
                dataMode = 0;
                drawKingPanel(defaultMode);
            } else if (1 == listResult) {
                dataMode = 4;
                CityPanel.setCityInfo(inviteTitles[BattleView.selectedIndex], inviteLevels[BattleView.selectedIndex], inviteXs[BattleView.selectedIndex], inviteYs[BattleView.selectedIndex], clanNotice, countryCode, inviteNames[BattleView.selectedIndex], clanTitle, flagP, flagN, inviteIds[BattleView.selectedIndex], inviteFlags[BattleView.selectedIndex], dataB);
            }
        } else if (4 == dataMode) {
            final int menuResult = CityPanel.runSelectMenu();
            if (0 == menuResult) {
                dataMode = 3;
            }
        } else if (11 == dataMode) {
            final int fansResult = TipDialog.processTip();
            if (1 == fansResult) {
                dataMode = 0;
            } else if (0 == fansResult) {
                TipDialog.showTipAndActivate(TextLoader.getText(1083, "di_\u8054\u7f51\u6536\u5f92\u9080\u8bf7", (String[][]) null));
                sendActClanCtrl(inviteId, currentName, 2);
                dataMode = 0;
            }
        } else if (5 == dataMode) {
            final int fansResult = TipDialog.processTip();
            if (1 == fansResult) {
                dataMode = 0;
            } else if (0 == fansResult) {
                TipDialog.showTipAndActivate(TextLoader.getText(1084, "di_\u8054\u7f51\u7ed3\u62dc\u9080\u8bf7", (String[][]) null));
                sendActBrotherCtrl(inviteId, currentName, 0);
                dataMode = 0;
            }
        } else if (14 == dataMode) {
            final int fansResult = TipDialog.processTip();
            if (1 == fansResult) {
                dataMode = 0;
            } else if (0 == fansResult) {
                TipDialog.showTipAndActivate(TextLoader.getText(1085, "di_\u8054\u7f51\u62dc\u5e08\u8bf7\u6c42", (String[][]) null));
                sendActClanCtrl(inviteId, currentName, 0);
                dataMode = 0;
            }
        } else if (13 == dataMode) {
            final int fansResult = TipDialog.processTip();
            if (1 == fansResult) {
                dataMode = 0;
            } else if (0 == fansResult) {
                TipDialog.showTipAndActivate(TextLoader.getText(1086, "di_\u8054\u7f51\u9080\u8bf7\u5165\u56fd", (String[][]) null));
                sendCountryMemberCtrl(inviteId, currentName, 1);
                dataMode = 0;
            }
        } else if (7 == dataMode) {
            final int mailResult = TipDialog.processTip();
            if (1 == mailResult) {
                dataMode = 0;
            }
        } else if (10 == dataMode) {
            int mailResult = handleMailInput();
            if (0 == mailResult) {
                dataMode = 0;
                drawKingPanel(defaultMode);
            } else if (1 == mailResult) {
                if (brotherName.equals("")) {
                    final String errorMsg = TextLoader.getText(1065, "di_\u63d0\u793a\u90ae\u6807\u4e3a\u7a7a", (String[][]) null);
                    TipDialog.showTip(errorMsg);
                } else if (chatInput.equals("")) {
                    final String errorMsg = TextLoader.getText(1066, "di_\u63d0\u793a\u90ae\u5bb9\u4e3a\u7a7a", (String[][]) null);
                    TipDialog.showTip(errorMsg);
                } else {
                    MailPanel.sendMessage(0, pendingName, brotherName, chatInput);
                }
                dataMode = 0;
                drawKingPanel(defaultMode);
            }
        } else if (9 == dataMode) {
            final int mailResult = handleChatInput();
            if (0 == mailResult) {
                dataMode = 0;
                drawKingPanel(defaultMode);
            } else if (1 == mailResult) {
                final boolean sendResult = ChatPanel.trySend(ChatPanel.channelIndexOf(8), -1L, lastChatText, chatTitle);
                if (sendResult) {
                    final String errorMsg = TextLoader.getText(1087, "di_\u63d0\u793a\u53d1\u9001\u6210\u529f", (String[][]) null);
                    TipDialog.showTip(errorMsg);
                } else {
                    final String errorMsg = TextLoader.getText(1088, "di_\u63d0\u793a\u53d1\u9001\u5931\u8d25", (String[][]) null);
                    TipDialog.showTip(errorMsg);
                }
                dataMode = 0;
                drawKingPanel(defaultMode);
            }
        } else if (15 == dataMode) {
            final int fansResult = TipDialog.processTip();
            if (0 == fansResult) {
                TipDialog.showTipAndActivate(TextLoader.getText(1089, "di_\u8054\u7f51\u8e22\u51fa\u5e08\u95e8", (String[][]) null));
                sendActClanCtrl(inviteId, currentName, 7);
                return 0;
            } else if (1 == fansResult) {
                dataMode = 0;
            }
            return -1;
        } else if (16 == dataMode) {
            if (CountryPage.donateStage == -1 || 0 == CountryPage.updateExchange()) {
                dataMode = 0;
            }
        } else if (17 == dataMode) {
            if (0 == AchievementScreen.update()) {
                dataMode = 0;
                BattleScreen.fillRect(1714690, 80, 0, 0, screenWidth, screenHeight);
            }
        } else if (18 == dataMode) {
            if (0 == AchievementScreen.update()) {
                dataMode = 0;
                BattleScreen.fillRect(1714690, 80, 0, 0, screenWidth, screenHeight);
            }
        }
        return -1;
    }

	/**
	 * Draws the view for dataMode; confirmation modes draw the king info with the tip over it, and
	 * mode 15 adds a full-screen fill between the two.
	 */
	static void dispatchPage()
	{
		if(dataMode == 0)
		{// 君王信息
			drawKingInfo();
		}else if(dataMode == 1)
		{// 名城列表
			drawCityList();
		}else if(dataMode == 2)
			CityPanel.handleCurrentState();
		else if(dataMode == 3){
			BattleView.refreshView();
		}
		else if(dataMode == 4)
		{
			CityPanel.drawSelectMenu();
		}else if(dataMode == 11)
		{
			drawKingInfo();
			TipDialog.paint();
		}else if(dataMode == 5)
		{
			drawKingInfo();
			TipDialog.paint();
		}
		else if(dataMode == 14)
		{
			drawKingInfo();
			TipDialog.paint();
		}else if(dataMode == 13)
		{
			drawKingInfo();
			TipDialog.paint();
		}else if(dataMode == 7)
		{
			drawKingInfo();
			TipDialog.paint();
		}
		else if(dataMode == 10)
		{
			drawMailPanel();
		}else if(dataMode == 9)
		{
			drawChatBox();
		}
		else if(dataMode == 15)
		{
			drawKingInfo();
			BattleScreen.fillRect(1714690, 80, 0, 0, screenWidth, screenHeight);
			TipDialog.paint();
		}
		else if(dataMode == 16)
		{
			CountryPage.handleClick();
		}
		else if(dataMode == 17)
		{
			AchievementScreen.draw();
		}else if(dataMode == 18){
			AchievementScreen.draw();
		}
	}

	/**
	 * King panel input. Keys are compared with the label array by index: 0 and 1 open the
	 * achievement lists (17, 18) unless rankFirst is -100; 2 asks for city page 1; 3 the fief
	 * list; 11, 12 and 13 remove the group and return 0, 1, 2. The rest need actionLocked 0,
	 * otherwise text 1097: 5 chat, 6, 7, 8 and 14 confirmations, 9 a relation request, 10 mail, 15
	 * country assignment. The panel then scrolls and the side buttons follow.
	 */
	static int handleKingInput()
	{
		final String[] labels = { "", "", "",
				"", "", "", "", "",
				"", "", "", "kinginforeturn", "", "",
				"", "" };
		if(ScriptSystem.hasState(262144))
		{
			TipDialog.startPressDelay();
			ItemGroups.setSelectedIndex("kinginfo", ItemGroups.getFreeItemSlot("kinginfo") - 1);
			ScriptSystem.resetCounters();
		}
		byte f = ItemGroups.getSelectedIndex("kinginfo");
		String key=ItemGroups.moveSelection("kinginfo", 3);
		if(key.endsWith("2"))
		{
			key=key.substring(0,key.length()-1);
			if(key.equals(labels[0]))
			{
				if(rankFirst == -100)
				{
					TipDialog.showTip(TextLoader.getText(1090, "", (String[][]) null));
				}
				else
				{
					dataMode = 17;
					AchievementScreen.setListKind(1);
					AchievementScreen.setMode(0);
				}
			}
			else if(key.equals(labels[1]))
			{
				if(rankFirst == -100)
				{TipDialog.showTip(TextLoader.getText(1090, "", (String[][]) null));
				}
				else
				{dataMode = 18;
					AchievementScreen.setListKind(1);
					AchievementScreen.setMode(1);
				}
			}else if(key.equals(labels[2]))
			{
				sendRoleCityList(inviteId, null, 1);
				TipDialog.showTipAndActivate(TextLoader.getText(850, "", (String[][]) null));
			}
			else if(key.equals(labels[3]))
			{
				sendRoleFiefList(inviteId, currentName);
				TipDialog.showTipAndActivate(TextLoader.getText(189, "", (String[][]) null));
			}
			else if(key.equals(labels[4]))
			{
				// 此项无操作
			}
			else if(key.equals(labels[11]))
			{
				ItemGroups.removeGroup("kinginfo", true);
				return 0;
			}
			else if(key.equals(labels[12]))
			{
				ItemGroups.removeGroup("kinginfo", true);
				return 1;
			}else if(key.equals(labels[13]))
			{
				ItemGroups.removeGroup("kinginfo", true);
				return 2;
			}else if(actionLocked == 0)
			{
				if(key.equals(labels[5]))
				{
					openChat(currentName);
					dataMode = 9;
				}
				else if(key.equals(labels[6]))
				{
					dataMode = 14;
					TipDialog.showTipWithType(TextLoader.getText(1091, "", new String[][] { { "", currentName } }), 0);
				}
				else if(key.equals(labels[7]))
				{
					dataMode = 11;
					TipDialog.showTipWithType(TextLoader.getText(1092, "", new String[][] { { "", currentName } }), 0);
				}
				else if(key.equals(labels[8]))
				{
					dataMode = 5;
					TipDialog.showTipWithType(TextLoader.getText(1093, "", new String[][] { { "", currentName } }), 0);
				}else if(key.equals(labels[9]))
				{TipDialog.showTipAndActivate(TextLoader.getText(1094, "", (String[][]) null));
					sendActRoleRelation(inviteId, currentName, 0, 0);
				}
				else if(key.equals(labels[10]))
				{
					dataMode = 10;
					openMailPanel(currentName);
				}
				else if(key.equals(labels[14]))
				{
					dataMode = 15;
					TipDialog.showTipWithType(TextLoader.getText(1095, "", new String[][] { { "", currentName } }), 0);
				}
				else if(key.equals(labels[15]))
				{
					// Assignment needs the shown king in the player's country and the player's
					// duty text equal to text 330, 381 or 382, otherwise a typed tip 383; a king
					// from another country gets 1096.
					if(countryName.equals(ScriptState.getPlayerName()))
					{
						String islord = ScriptState.lookupText(Role.getCountryDuty());
						if(!(islord.equals(TextLoader.getText(330, "", (String[][]) null))
								|| islord.equals(TextLoader.getText(381, "", (String[][]) null))
								|| islord.equals(TextLoader.getText(382, "", (String[][]) null))))
						{
							TipDialog.setTipVisible(true);
							TipDialog.showTipWithType(TextLoader.getText(383, "", (String[][]) null), 1);
						}
						else
						{
							dataMode = 16;
							CountryPage.donateStage = -1;
							CountryUI.showDonate(TextLoader.getText(219, "", (String[][]) null), new short[] { 5981, 5982, 2547 }, new String[] { "", "", "" });
							TipDialog.showTipAndActivate(TextLoader.getText(353, "", (String[][]) null));
							CountryPage.requestAssign(currentName);
						}
					}
					else
					{
						TipDialog.showTip(TextLoader.getText(1096, "", (String[][]) null));
						return -1;
					}
				}
			}
			else
			{
				TipDialog.showTip(TextLoader.getText(1097, "", (String[][]) null));
			}
		}
		PanelManager.handlePanelInput("kinginfo",2);
		
		byte new_sel = ItemGroups.getSelectedIndex("kinginfo");
		// A selection change scrolls: to the top for button 0, else to the bottom, rect[7] -
		// rect[3] when positive; content 250 in a 200 window gives offset 50.
		if (f != new_sel)
		{
			if (new_sel == 0)
			{ // 回到顶部，重置滚动位置
				PanelManager.getPanelRect("kinginfo")[5] = 0;
			}
			else
			{
					int h = PanelManager.getPanelRect("kinginfo")[7] - PanelManager.getPanelRect("kinginfo")[3];
					if (h > 0)
						PanelManager.getPanelRect("kinginfo")[5] = (short) h;
				
			}
		}
		// Side buttons start five lines below the top and are spaced bottomMargin apart, shifted
		// up by the scroll offset so they move with the text.
		int y = TipDialog.closeButtonY + 10 + lineHeight * 5;
		short offset = PanelManager.getPanelRect("kinginfo")[5];
		// 设置按钮位置
		
			ItemGroups.setItemPosition("kinginfo", labels[0], TipDialog.panelX + panelWidth - buttonWidth - 5, y - offset);
			ItemGroups.setItemPosition("kinginfo", labels[1], TipDialog.panelX + panelWidth - buttonWidth - 5, bottomMargin + y - offset);
			ItemGroups.setItemPosition("kinginfo", labels[2], TipDialog.panelX + panelWidth - buttonWidth - 5,
					bottomMargin * 2 + y - offset);
			ItemGroups.setItemPosition("kinginfo", labels[3], TipDialog.panelX + panelWidth - buttonWidth - 5,
					bottomMargin * 3 + y - offset);
		
		return -1;
	}

	/**
	 * 显示君主信息
	 */
	static void drawKingInfo()
	{
		// Draws the scrollable king info: text rows clipped to the panel and offset by the panel
		// scroll, then items 0 to 3 inside the clip and the remaining items after it is restored,
		// so the bottom buttons are never cut.
		BattleScreen.showNoticeById((short) 2790);
		TipDialog.drawPanel(5, TipDialog.panelX + 5, TipDialog.closeButtonY + 5, panelWidth, panelHeight);
		PanelManager.showPanel("kinginfo", TipDialog.panelX+panelWidth, TipDialog.closeButtonY + 5, panelHeight);
		int[] clip = ScriptGraphics.getClip();
		ScriptGraphics.setClip(TipDialog.panelX + 5, TipDialog.closeButtonY + 10 - 3, panelWidth, panelHeight - 10);
		short y1 = PanelManager.getPanelRect("kinginfo")[5];
		int x = TipDialog.panelX + 10;
		// y starts 10 below the panel top, minus the scroll offset kept in rect[5].
		int y = TipDialog.closeButtonY + 10 - y1;
		String title1 = TextLoader.getText(1969, "", (String[][]) null);
		String title2 = TextLoader.getText(191, "", (String[][]) null);
		final String sCountry = TextLoader.getText(223, "", (String[][]) null) + ":";
		String title7 = TextLoader.getText(224, "", (String[][]) null);
		String title11 = TextLoader.getText(1920, "", (String[][]) null) + ":";
		String title3 = TextLoader.getText(1896, "", (String[][]) null) + ":";
		String title4 = TextLoader.getText(332, "", (String[][]) null);
		String title5 = TextLoader.getText(444, "", (String[][]) null);
		String title6 = TextLoader.getText(146, "", (String[][]) null);

		String title8 = TextLoader.getText(146, "", (String[][]) null) + ":"
				+ TextLoader.getText(2043, "", (String[][]) null);
		
			String title9 = TextLoader.getText(1779, "", (String[][]) null) + ":";
			String title10 = TextLoader.getText(1780, "", (String[][]) null) + ":";
			String buildTitle = TextLoader.getText(148, "", (String[][]) null) + ":";
			String processTitle = TextLoader.getText(1984, "", (String[][]) null) + ":";
			String defLimit = TextLoader.getText(659, "", (String[][]) null) + ":";
		
		
			TipDialog.drawTextAt(title1, x, y, 0, 0x339999);
			TipDialog.drawTextAt(currentName == null ? "" : currentName, ScriptGraphics.getTextWidth(title1) + x, y, 0, 0x5FD6D6);
			y += lineHeight;
			TipDialog.drawTextAt(title2, x, y, 0, 0x339999);
			TipDialog.drawTextAt(countryName + "(" + countryCode + ")", ScriptGraphics.getTextWidth(title2) + x, y, 0, 0x7EF8C3);
			TipDialog.drawTextAt(sCountry, panelWidth / 2 + x, y, 0, 0x339999);
			TipDialog.drawTextAt("" + countryLevel, panelWidth / 2 + x + ScriptGraphics.getTextWidth(sCountry), y, 0, 0xF9FF37);
			y += lineHeight;
			TipDialog.drawTextAt(title7 + kingTitle, x, y, 0, 0x339999);
			TipDialog.drawTextAt(title11, panelWidth / 2 + x, y, 0, 0x339999);
			// The friend count scrolls when wider than the space from its x to 15 inside the
			// panel's right edge.
			RollField.draw("kinginfofriend", ""+friendCount, panelWidth / 2 + x + ScriptGraphics.getTextWidth(title11), y,
					TipDialog.panelX + TipDialog.panelWidth - (panelWidth / 2 + x + ScriptGraphics.getTextWidth(title11))-15,
					ScriptGraphics.getTextWidth(""+friendCount) > TipDialog.panelX + TipDialog.panelWidth - (panelWidth / 2 + x + ScriptGraphics.getTextWidth(title11))-15, 0xF9FF37);
			y += lineHeight;
			TipDialog.drawTextAt(title3 + dataTime, x, y, 0, 0x339999);
			TipDialog.drawTextAt(title4 + pointValue, panelWidth / 2 + x, y, 0, 0x339999);
			y += lineHeight; 
			TipDialog.drawTextAt(title5 + statValue,x, y, 0, 0x339999);
			// The army group name with its role title, scrolled when too wide; with no group, text
			// 146 followed by 2043.
			if(armyGroupName != null && !armyGroupName.equals(""))
			{
				TipDialog.drawTextAt(title6, panelWidth / 2 + x, y, 0, 0x339999);
				String title8x = armyGroupName + "(" + ScriptState.getRoleTitle(armyGroupId) + ")";
				RollField.draw("armyGroulkjname", title8x, panelWidth / 2 + x + ScriptGraphics.getTextWidth(title6), y, TipDialog.panelX + TipDialog.panelWidth - (panelWidth / 2 + x + ScriptGraphics.getTextWidth(title6))-15,(
						ScriptGraphics.getTextWidth(armyGroupName + "(" + ScriptState.getRoleTitle(armyGroupId) + ")") > TipDialog.panelX + TipDialog.panelWidth - (ScriptGraphics.getTextWidth(title6) + panelWidth / 2 + x)-15)
						,0xF9FF37);
			}
			else
			{
				TipDialog.drawTextAt(title8, panelWidth / 2 + x, y, 0, 0x339999);
			}
			y += lineHeight;
			// Both rank rows print "-" when rankFirst is -100; from here rows step by bottomMargin
			// to line up with the side buttons.
			TipDialog.drawTextAt(title9 + (rankFirst == -100 ? "-" : "" + rankFirst), x, y, 0, 0x339999);
			y += bottomMargin;
			TipDialog.drawTextAt(title10 + (rankFirst == -100 ? "-" : "" + rankSecond), x, y, 0, 0x339999);
			y += bottomMargin;
			TipDialog.drawTextAt(buildTitle + labelShort, x, y, 0, 0x339999);
			y += bottomMargin;
			TipDialog.drawTextAt(processTitle + processValue, x, y, 0, 0x339999);
			y += bottomMargin;
			TipDialog.drawTextAt(defLimit + defenseLimit, x, y, 0, 0x339999);
		
		byte f = ItemGroups.getSelectedIndex("kinginfo");
		for (int i = 0; i < 4; i++)
		{
			ItemGroups.drawItem("kinginfo", ItemGroups.getItem("kinginfo", i),
					f == i, true);
		}
		ScriptGraphics.setClip(clip[0], clip[1], clip[2], clip[3]);
		for (int i = 4; i < ItemGroups.getFreeItemSlot("kinginfo"); i++)
		{
			ItemGroups.drawItem("kinginfo", ItemGroups.getItem("kinginfo", i),
					f == i, true);
		}
	}

	// 名城列表界面的初始化：底部按钮和列表项
	static void openCityList()
	{
		// Sizes the list to the panel minus 15 wide and bottomY minus the button row high,
		// registers up (2612), down (2617) and back (2547) and a row per city. cityIds must be
		// filled first, as loadTroopData does.
		panelWidth = TipDialog.panelWidth - 15;
		panelHeight = TipDialog.bottomY - bottomMargin - 15;
		final String[] btnLabels = { "", "", "" };
		ItemGroups.removeGroup("king_citylist", true);
		CommandBuffer.addCommandWithText(btnLabels[0], 8, 2612, 2612,
				"", buttonWidth);
		CommandBuffer.addCommandWithText(btnLabels[1], 8, 2617, 2617,
				"", buttonWidth);
		CommandBuffer.addCommandWithText(btnLabels[2], 8, 2547, 2547,
				"", buttonWidth);
		if (ItemGroups.addGroup("king_citylist") == 0)
		{
			int x = TipDialog.panelX + 5;
			int y = TipDialog.panelY + TipDialog.panelHeight - bottomMargin - 5;
			// b keeps a gap for the page counter between down and back: a 230 panel with 50-wide
			// buttons gives (230 - 150 - 40) / 2 = 20, so back starts 100 + 30 + 40 = 170 past x.
			int b = (TipDialog.panelWidth - buttonWidth * 3 - 30 - 10) / 2;
			ItemGroups.addPositionedItem("king_citylist", btnLabels[0], x, y);
			ItemGroups.addPositionedItem("king_citylist", btnLabels[1], x + buttonWidth, y);
			ItemGroups.addPositionedItem("king_citylist", btnLabels[2], x + buttonWidth * 2 + 30 + b * 2, y);
		}
		ListManager.removeList("citylist");
		short[] a = { (short) (TipDialog.panelX + 5), (short) (TipDialog.panelY + 5), (short) panelWidth,
				(short) (panelHeight) };
		// Rows hold three text lines and are at least 60 pixels: 16-pixel lines give 48, raised to
		// 60.
		int f = lineHeight * 3;
		if(f < 60)
			f = 60;
		if(ListManager.addList("citylist", a) == 0)
			for(int i = 0; i < cityIds.length; i++)
			{
				ListManager.appendItem("citylist", f);
			}
		selectedCity=0;
		cityListEmpty = false;
	}

	/**
	 * City list input. cityListMode 0 is the list, 1 the buttons; press-delay state 2 or a click
	 * runs applySelectedCity for the current focus.
	 */
	static void handleCityListInput()
	{
		int type = 3;
		int st = TipDialog.getPressDelayState();
		boolean isClick;
		if(st == 0)
		{
			if(cityListMode == 1 && ItemGroups.getSelectedIndex("king_citylist") == 0 && (ScriptSystem.hasState(1) || ScriptSystem.hasFlag(1)))
			{
				cityListMode = 0;
				ScriptSystem.resetCounters();
			}
			
			// 262144 jumps to the back button.
			if(ScriptSystem.hasState(262144))
			{
				cityListMode = 1;
				TipDialog.startPressDelay();
				ItemGroups.setSelectedIndex("king_citylist", ItemGroups.getFreeItemSlot("king_citylist") - 1);
				ScriptSystem.resetCounters();
			}
			String ev=ItemGroups.moveSelection("king_citylist", cityListMode == 1 ? 3 : 2);
			// A key ending in 2 is a click; one ending in 1 moves focus to the buttons and ends
			// the frame.
			if(ev.endsWith("2"))
			{
				isClick = true;
			}else
			{
				if (ev.endsWith("1"))
				{
					cityListMode = 1;
					return;
				}
				isClick = false;
			}
			
			if(ListManager.getItemCount("citylist") <= 0)
			{
				cityListMode = 1;
			}
			else
			{
				int c = ListManager.updateInput("citylist", cityListMode != 0 ? 2 : type);
				// Results carry a row: 10000 + row activates it (10003 is row 3) and applies it at
				// once, -100 - row (-103) selects it, the item count moves to the buttons, and any
				// other value but -1 is the new cursor.
				if (c>=10000)
				{
					selectedCity=(byte) (c - 10000);
					cityListMode =0;
					applySelectedCity();
					isClick = true;
				}
				else if (c<=-100)
				{
					selectedCity=(byte) ( -c - 100);
					cityListMode =0;
				}
				else if(c==ListManager.getItemCount("citylist"))
				{
					cityListMode = 1;
				}
				else if(c!=-1){
					selectedCity = (byte) c;
				}
			}
		}
		else
		{
			isClick = false;
		}
		// While a new page is awaited (cityListEmpty) this is skipped unless ListManager has rows
		// under king_citylist.
		if(st == 2||isClick)
		{if(ListManager.getItemCount("king_citylist")>0||cityListEmpty==false)
			applySelectedCity();
			
		}
	}

	/**
	 * List focus: hands every field of the selected city to CityPanel, queues its ability values
	 * and switches to the city info (dataMode 2). Button focus: 0 and 1 request the previous or
	 * next page when there is one, dropping the list and setting cityListEmpty until it arrives; 2
	 * goes back to the king panel with returnPage.
	 */
	static void applySelectedCity()
	{
		if(cityListMode==0){
		dataMode = 2;
		CityPanel.setCityDetails(cityNames[selectedCity], cityTitles[selectedCity], cityMarks[selectedCity], cityOwners[selectedCity], cityOwners2[selectedCity], cityIds[selectedCity], cityStatA[selectedCity],
				cityStatB[selectedCity], cityStatC[selectedCity], cityStatD[selectedCity],
				cityRankA[selectedCity], cityRankB[selectedCity], cityStatE[selectedCity],
				cityMaxTroops[selectedCity], cityIds2[selectedCity], cityKinds[selectedCity], cityGrades[selectedCity],
				cityStates[selectedCity], cityExtraA[selectedCity], cityExtraB[selectedCity], false, "", (byte) (-1), null, null);
		CityPanel.queueAction(abilityShorts[selectedCity], abilityLongs[selectedCity], abilityIntsA[selectedCity], abilityIntsB[selectedCity]);
		CityPanel.resetState();}
		else if(cityListMode==1)
		{
			final byte s = ItemGroups.getSelectedIndex("king_citylist");
			if(s == 0)
			{
				if(countA > 1) // the page shown and the pages, as the reply gives them and drawCityList shows them
				{
					cityListEmpty = true;
					ListManager.removeList("king_citylist");
					sendRoleCityList(inviteId, null, countA - 1);
				}
			
			}
			else if(s == 1)
			{
				if(countA < countB)
				{
					cityListEmpty = true;
					ListManager.removeList("king_citylist");
					sendRoleCityList(inviteId, null, countA + 1);
				}
			}
			else if(s == 2)
			{
				ItemGroups.removeGroup("king_citylist", true);
				ListManager.removeList("king_citylist");
				dataMode = 0;
				drawKingPanel(returnPage);
			}
		}
	}

	
	/**
	 * Draws the city list: the list, tip bar and buttons, the page counter countA/countB between
	 * down and back, then the rows or a message (53 while a page is awaited, 5 when empty).
	 */
	static void drawCityList() {
		BattleScreen.showNoticeById((short) 2783);
		int listStartX = TipDialog.panelX + 5, listStartY = TipDialog.panelY + 5;
		ListManager.drawList("citylist", listStartX + panelWidth + 2, listStartY, panelHeight);

		BattleScreen.drawTipBar();
		ItemGroups.drawGroup("king_citylist", cityListMode == 1, false);

        int x1 = ItemGroups.getItemY("king_citylist", "king_citylist_up");
		int x2 = ItemGroups.getItemX("king_citylist", "king_citylist_return");
		int x3 = ItemGroups.getItemX("king_citylist", "king_citylist_down");

		// Counter x is halfway into the gap between down's right edge and back, less 15: down at
		// 55, back at 175 and 50-wide buttons give (175 - 55 - 50 - 30) / 2 = 20, so it starts at
		// 125.
		int remainingyPosition = (x2 - x3 - buttonWidth - 30) / 2;
		int topStartY =remainingyPosition +x3+buttonWidth;
		int c_height = TipDialog.drawNumber(1, countA, -1, topStartY, x1 + 3, true);
		topStartY += c_height;
		topStartY += TipDialog.drawIcon(11, 1, topStartY, x1 + 3);
		TipDialog.drawNumber(1, countB, -1, topStartY, x1 + 3, true);

		if (ListManager.getItemCount("citylist") <= 0 || cityListEmpty) {
			TipDialog.drawPanel(5, listStartX, listStartY, panelWidth, panelHeight);
			String _text = cityListEmpty ? TextLoader.getText(53, "", null) : TextLoader.getText(5, "", null);
			TipDialog.drawTextOutlined(_text, listStartX + 5, listStartY + 10, 8321219, 0, 0);
			return;
		}

		int[] clip = ScriptGraphics.getClip();
		ScriptGraphics.setClip(listStartX,listStartY-3, panelWidth, panelHeight);
		short _cn_scrollY =ListManager.getStats("citylist")[4];
		short _cn_scrollA =ListManager.getStats("citylist")[5];
		int eachPanelHeight =_cn_scrollA/ListManager.getItemCount("citylist");
		int startY = listStartY-_cn_scrollY;
		eachPanelHeight =eachPanelHeight-3;
		// iy spreads three lines over the row with equal gaps: a 57-pixel row with 15-pixel lines
		// gives (57 - 45) / 4 = 3.
		int iy=(eachPanelHeight-lineHeight*3)/4;
		for (int i = 0; i < ListManager.getItemCount("citylist"); i++) {
			int py = ListManager.itemOffset("citylist", i);
			// Rows wholly above or below the window are skipped.
			if (py - _cn_scrollY >= panelHeight || py - _cn_scrollY + eachPanelHeight <= 0) {
				continue;
			}
			//selected panel?
			boolean selected = selectedCity == i && cityListMode == 0;
			TipDialog.drawPanel(5, listStartX, startY + py-3, panelWidth, eachPanelHeight);
			int _textLabel = 0;
			// city static img
			short imgId = TipDialog.getArrowIcon(CityTable.getIconId(cityIds2[i]), _textLabel);
			int imgWidth = ScriptResourceApi.getImageWidth(imgId, _textLabel);
			int imgHeight = ScriptResourceApi.getImageHeight(imgId, _textLabel);
			ScriptResourceApi.drawImage(imgId, listStartX + 5, startY + py + (eachPanelHeight - imgHeight) / 2, _textLabel);
            // city name & position
            String _tx = "", _ty = "";
			_tx = CityTable.getTypeName((int) cityIds2[i]);
            // Only the first character of the type name is shown, before the coordinates and the
            // owner.
            _ty = _tx.substring(0, 1);
			TipDialog.drawTextAt(cityNames[i] + "(" + _ty + " " + cityRankA[i] + "," + cityRankB[i] + ")" + cityOwners2[i], listStartX + 10 + imgWidth, startY + py+iy, _textLabel, 16383799);
            // talent: output kind and its bonus
			String resourceName = TextLoader.getText(193, "", null);
			TipDialog.drawTextAt(resourceName, listStartX + 10 + imgWidth, startY + py + iy*2+lineHeight, _textLabel, 0x339999);
			TipDialog.drawTextAt(CityTable.getCategoryName(cityGrades[i])  + "+" + cityStates[i] + "%", listStartX + 10 + imgWidth + ScriptGraphics.getTextWidth(resourceName), startY + py + iy*2+lineHeight, _textLabel, 0x339999);
            // fiefs & their limit
			resourceName = TextLoader.getText(1984, "", null);
            TipDialog.drawTextAt(resourceName, listStartX + 10 + imgWidth, startY + py + iy*3+lineHeight*2, _textLabel, BattleScreen.paletteColors[2]);
            TipDialog.drawTextAt(cityStatE[i] + "/" + cityMaxTroops[i], listStartX + 10 + imgWidth + ScriptGraphics.getTextWidth(resourceName), startY + py + iy*3+lineHeight*2, _textLabel, BattleScreen.paletteColors[2]);
			// highlight
			if (selected) {
				TipDialog.drawPanel(3, listStartX - 2, startY + py - 2, panelWidth + 4, eachPanelHeight + 4);
			}
		}
		ScriptGraphics.setClip(clip[0], clip[1], clip[2], clip[3]);
	}

    public static void openChat(String title) {
		chatTitle = title;
		String[] _labels = { "", "", ""};
		panelWidth =TipDialog.panelWidth*3/4;
		panelHeight = bottomMargin+15+lineHeight * 4+TipDialog.getFrameWidth(9);
		chatX = (short) ((screenWidth - panelWidth) / 2);
		chatY = (short) ((screenHeight - panelHeight) / 2);
		ItemGroups.removeGroup("chat", true);
		CommandBuffer.addCommandWithText(_labels[0], 27, -1, -1, "", panelWidth / 2);
        CommandBuffer.addCommandWithText(_labels[1], 8, 2833, 2833, "", buttonWidth);
        CommandBuffer.addCommandWithText(_labels[2], 8, 2547, 2547, "", buttonWidth);

		if (ItemGroups.getItemCount("chat") == 0) {
			ItemGroups.addPositionedItem("chat", _labels[0], chatX + 10 + ScriptGraphics.getTextWidth(TextLoader.getText(170, "", null) + "") , chatY + TipDialog.getFrameWidth(9) + 10 + lineHeight*2 + (lineHeight - TipDialog.getFrameWidth(11)) / 2);
            ItemGroups.addPositionedItem("chat", _labels[1], chatX + 10, chatY + panelHeight - 5 - bottomMargin);
			ItemGroups.addPositionedItem("chat", _labels[2], chatX + panelWidth - 5 - buttonWidth, chatY + panelHeight - 5 - bottomMargin);
		}
	}
    /**
     * Chat input: returns 1 on send and 0 on back, both after removing the group, -1 otherwise;
     * field 0 opens text input with prompt 170, starting from the current text.
     */
    public static int handleChatInput() {
		String _label = ScriptSystem.getLabel("chat");
		if (!_label.equals("") && !_label.equals(lastChatText)) {
			lastChatText = _label;
			BattleScreen.flushPending = true;
		}
		if (ScriptSystem.hasState(131072)) {
			TipDialog.startPressDelay();
			ItemGroups.setSelectedIndex("chat", 1);
			ScriptSystem.resetCounters();
		}
        else if (ScriptSystem.hasState(262144)) {
			TipDialog.startPressDelay();
			ItemGroups.setSelectedIndex("chat", ItemGroups.getFreeItemSlot("chat") - 1);
			ScriptSystem.resetCounters();
		}
        String _command = ItemGroups.moveSelection("chat", 3);
		if (_command.endsWith("2")) {
			byte focus = ItemGroups.getSelectedIndex("chat");
			if (focus == 0) {
				ScriptSystem.createLabel("chat", TextLoader.getText(170, "", null), lastChatText, 0, 0, 100, 0, false);
			} else if (focus == 1) {
				ItemGroups.removeGroup("chat", true);
				return 1;
			} else if (focus == 2) {
				ItemGroups.removeGroup("chat", true);
				return 0;
			}
		}
	return -1;
	}

	/**
	 * Draws the chat popup: header 2600, recipient (text 169 + chatTitle), content label and the
	 * typed text at the field's x.
	 */
	public static void drawChatBox() {
		int _h = TipDialog.getFrameWidth(9);
		TipDialog.drawCenteredFrame((screenWidth - panelWidth) / 2, (screenHeight - panelHeight) / 2, 9, panelWidth, 2600, false);
		TipDialog.drawPanel(4, (screenWidth - panelWidth) / 2, (screenHeight - panelHeight) / 2+_h, panelWidth, panelHeight-_h);
		TipDialog.drawPanel(5, chatX + 5, chatY + _h+5, panelWidth - 10, panelHeight-_h-15 - bottomMargin);

		ItemGroups.drawSelectedGroup("chat", true);
		int startX = chatX + 10, startY = chatY + _h + 5;
        TipDialog.getFrameWidth(11);
		TipDialog.drawTextAt(TextLoader.getText(169, "", null)+"" + chatTitle, startX, startY+lineHeight, 0, 0x339999);
		TipDialog.drawTextAt(TextLoader.getText(170, "", null)+"", startX , startY+lineHeight*2+5 , 0, 0x339999);
		if (!lastChatText.equals("")) {
			startX = ItemGroups.getItemX("chat", "chat_input");
			TipDialog.drawTruncatedText(lastChatText, startX, startY+lineHeight*2+5, panelHeight / 2, 16383799);
		}
	}

	/**
	 * Drops the request-list tables; allocNameTables recreates the three slots on the next load.
	 */
	static void clearNameTables() {
		broSlots = null;
		itemTitles = null;
		itemKinds = null;
		cachedBytes = null;
		cachedNames = null;
	}

	/**
	 * Creates the slot arrays only once, so slots already loaded survive later loads of other
	 * slots.
	 */
	static void allocNameTables() {
		if (broSlots == null) {
			broSlots = new long[3][];
			itemTitles = new String[3][];
			itemKinds = new byte[3][];
			cachedBytes = new byte[3][];
			cachedNames = new String[3][];
		}
	}

	
	/**
	 * Returns pendingFlag and clears it, so each load is seen once.
	 */
	public static boolean takePendingFlag() {
		boolean _flag;
		if (pendingFlag) {
            pendingFlag = false;
			_flag = true;
		} else {
			_flag = pendingFlag;
		}
		return _flag;
	}

	static void clearRoleTables() {
		masterIds = null;
		masterNames = null;
		masterLevels = null;
		masterFlags = null;
		masterTitles = null;
	}

    /**
     * Queues packet 6152 with the single byte 0; runAction 4 sends it when opening the request
     * list.
     */
    static void sendEmptyRequest() {
		PacketBuffer.addPacket((short) 6152, new byte[] { 0 });
	}
	
	static void clearClanTables() {
		clanIds = null;
		clanNames = null;
		clanLevels = null;
        clanTags = null;
	}

	/**
	 * Two army slots, created once when clanNames is null.
	 */
	static void allocClanTables() {
		if (clanNames == null) {
			clanIds = new long[2][];
			clanNames = new String[2][];
			clanLevels = new byte[2][];
            clanTags = new String[2][];
        }
	}

	/**
	 * Per-frame input. A visible global tip takes all input, and closing it clears the
	 * preselection flags. Otherwise bufferByte picks the flow; when a sub-flow returns 0 the UI
	 * registries are cleared and the main menu rebuilt, reading the tab index before initLayout
	 * recreates the tab bar and restoring it through setMenuTab, which also forces the content
	 * rebuild. Leaving the main menu goes back a scene and clears all caches. Always returns -1.
	 */
	public static int update() {
		if (TipDialog.visible) {
			if (TipDialog.processTip() == 0) {
				resetDeleteFlags();
				TipDialog.visible = false;
			}
		} else if (bufferByte == 0) {
			if (updateFrame() == 0) {
				SceneManager.goBackScene();
				clearAllCaches();
			}
		} else if (bufferByte == 2) {
			if (updateDeleteFlow() == 0) {
				bufferByte = 0;
				ItemGroups.clearAll();
				CommandBuffer.clear();
				ListManager.clearAll();
				int _selectedIndex = getMainMenuState();
				initLayout();
				setMenuTab(_selectedIndex);
			}
		} else if (bufferByte == 4) {
			if (advanceState() == 0) {
				bufferByte = 0;
				ItemGroups.clearAll();
				CommandBuffer.clear();
				ListManager.clearAll();
				int _selectedIndex = getMainMenuState();
				initLayout();
				setMenuTab(_selectedIndex);
			}
		} else if (bufferByte == STATE_CODE_C) {
			if (updateMenuState() == 0) {
				bufferByte = 0;
				ItemGroups.clearAll();
				CommandBuffer.clear();
				ListManager.clearAll();
				int _selectedIndex = getMainMenuState();
				initLayout();
				setMenuTab(_selectedIndex);
			}
		}
		return -1;
	}

	/**
	 * Starts a bufferByte 4 step with a full redraw: 6 the master chooser, 8 the member page after
	 * requesting role list 2, 10 and 13 typed confirmations, 11 mail to text 1053, 15 the army
	 * list page 0, 17 the request-list tabs after requesting list 0, 18 the task screen, 20 the
	 * illustration panel for item 6. Callers set bufferByte to 4 themselves.
	 */
	static void dispatchAction(int act) {
        action = actionCode = (byte) act; // actionCode: the state that advanceState and updateState run (bufferByte 4)
		BattleScreen.flushPending = true;
		if (action == 0) {
			requestClanReqList(broIndex); // the request list that the mentor page picked: 0 apprentice, 1 disciple
			showBroMana(broIndex);
		} else if (action == 6) {
			setupMasterChooser();
		} else if (action == 8) {
			requestClanReqRoleList(2);
			listDirty = true;
			openMemberPage();
		} else if (action == 10) {
			TipDialog.showTipWithType(TextLoader.getText(1051, "", null), 0);
		} else if (action == 11) {
			openMailPanel(TextLoader.getText(1053, "", null));
		} else if (action == 13) {
			TipDialog.showTipWithType(TextLoader.getText(1052, "", null), 0);
		} else if (action == 15) {
			setPage(0);
		} else if (action == 17) {
			requestClanReqList(0);
			showManaPanel();
		} else if (action == MODE_CRAFT) {
			AchieveTask.reset();
			AchieveTask.open();
			AchieveTask.setSourceType((byte) 2);
		} else if (action == 20) {
			BattleScreen.showIlluPanel(BattleScreen.itemNames[6],(short)3679, null, 0);
		}
	}

	/**
	 * Packet 4880: a leading 0 byte, then the name-or-id header.
	 */
	public static void sendRoleFiefList(long broId, String broName) {
		DataStore.openOutput("reqRoleFiefList");
		DataStore.writeByte("reqRoleFiefList", (byte) 0);
		if (broName != null) {
			DataStore.writeByte("reqRoleFiefList", (byte) 1);
			DataStore.writeUTF("reqRoleFiefList", broName);
		} else {
			DataStore.writeByte("reqRoleFiefList", (byte) 0);
			DataStore.writeLong("reqRoleFiefList", broId);
		}
		byte[] _br = DataStore.getOutputBytes("reqRoleFiefList");
		DataStore.closeOutput("reqRoleFiefList");
		PacketBuffer.addPacket((short) 4880, _br);
	}

	/**
	 * Packet 4388: name-or-id header and op byte. Ops sent in this class: 0, 2 and 7 from the king
	 * panel, 1 or 3 and 5 or 6 from the king panel of a slot 0 or 1 request, 4 from the two quit
	 * confirmations, 20 or 21 from the slot 0 or 1 button confirmation.
	 */
	public static void sendActClanCtrl(long broId, String broName, int action) {
		DataStore.openOutput("reqActClanCtrl");
		if (broName != null) {
			DataStore.writeByte("reqActClanCtrl", (byte) 1);
			DataStore.writeUTF("reqActClanCtrl", broName);
		} else {
			DataStore.writeByte("reqActClanCtrl", (byte) 0);
			DataStore.writeLong("reqActClanCtrl", broId);
		}
		DataStore.writeByte("reqActClanCtrl", (byte) action);
		byte[] _br = DataStore.getOutputBytes("reqActClanCtrl");
		DataStore.closeOutput("reqActClanCtrl");
		PacketBuffer.addPacket((short) 4388, _br);
	}

	/**
	 * Packet 4390: name-or-id header and op byte; ops 0 from the king panel, 1, 2, 3 and 10 from
	 * the brother flow.
	 */
	public static void sendActBrotherCtrl(long broId, String broName, int action) {
		DataStore.openOutput("ReqActBrotherCtrl");
		if (broName != null) {
			DataStore.writeByte("ReqActBrotherCtrl", (byte) 1);
			DataStore.writeUTF("ReqActBrotherCtrl", broName);
		} else {
			DataStore.writeByte("ReqActBrotherCtrl", (byte) 0);
			DataStore.writeLong("ReqActBrotherCtrl", broId);
		}
		DataStore.writeByte("ReqActBrotherCtrl", (byte) action);
		byte[] _br = DataStore.getOutputBytes("ReqActBrotherCtrl");
		DataStore.closeOutput("ReqActBrotherCtrl");
		PacketBuffer.addPacket((short) 4390, _br);
	}

	/**
	 * Packet 4879: name-or-id header and an op byte that callers fill with the page number.
	 */
	public static void sendRoleCityList(long broId, String broName, int action) {
		DataStore.openOutput("reqRoleCityList");
		if (broName != null) {
			DataStore.writeByte("reqRoleCityList", (byte) 1);
			DataStore.writeUTF("reqRoleCityList", broName);
		} else {
			DataStore.writeByte("reqRoleCityList", (byte) 0);
			DataStore.writeLong("reqRoleCityList", broId);
		}
		DataStore.writeByte("reqRoleCityList", (byte) action);
		byte[] _br = DataStore.getOutputBytes("reqRoleCityList");
		DataStore.closeOutput("reqRoleCityList");
		PacketBuffer.addPacket((short) 4879, _br);
	}

	public static void emptyHandler(long broId, String broName, int action) {
	}

    /**
     * Handles a ScenarioTable reply. With dataType 0 (set by setPhase2 before each social request
     * here), groups below 3 relayout the relation tab when an expedition is pending, and types 3
     * and 4 clear their wait flags and rebuild the brother panel. dataType 1 copies group 0 into
     * MailPanel's contact tables. With no expedition pending, the target name is searched in group
     * 2: a hit shows tip 1098, otherwise expedition action 6 opens at the target.
     */
    public static void applyServerData(String _name1) {
		TipDialog.setTipVisible(false);
		int type = ScenarioTable.load(_name1);
		if (dataType == 0) {
			if (type < 3) {
				if (ExpeditionPage.pendingType != 0) {
					requestActive = false;
					layoutRelation();
				}
            } else if (type == 4) {
				requestPending = false;
				openBrotherPanel();
			} else if (type == 3) {
				brotherPending = false;
				openBrotherPanel();
			}
		} else if (dataType == 1) {
			// _ks is the size of group 0; an empty group sets MailPanel.itemNames to null and
			// leaves the other three tables as they were.
			int _bc,_ks = ScenarioTable.getIdsForGroup(0).length;
			if (_ks == 0) {
				MailPanel.itemNames = null;
			} else {
				MailPanel.itemNames = new String[_ks];
				MailPanel.dataBytes = new byte[_ks];
				MailPanel.itemLevels = new byte[_ks];
				MailPanel.csList = new String[_ks];
				for (_bc = 0; _bc < _ks; _bc++) {
					long _bi = ScenarioTable.getIdsForGroup(0)[_bc];
					MailPanel.itemNames[_bc] = ScenarioTable.getNameById(0, _bi);
					MailPanel.dataBytes[_bc] = (byte) ScenarioTable.getTypeById(0, _bi);
					MailPanel.itemLevels[_bc] = (byte) ScenarioTable.getSubtypeById(0, _bi);
					MailPanel.csList[_bc] = ScenarioTable.getAltNameById(0, _bi);
				}
			}
			MailPanel.setNameTables(MailPanel.itemNames, MailPanel.dataBytes, MailPanel.itemLevels, MailPanel.csList);
			MailPanel.initContactPicker();
			MailPanel.loaded=false;
		}
		if (ExpeditionPage.pendingType == 0) {
			friendIds = ScenarioTable.getIdsForGroup(2);
			if (friendIds != null) {
				// targetFound ends true only when the break is taken; each miss resets it, and a
				// null group leaves it unchanged.
				for (int i = 0; i < friendIds.length; i++) {
					if (ExpeditionPage.targetName.equals(ScenarioTable.getNameById(2, friendIds[i]))) {
						ExpeditionPage.targetFound = true;
						break;
					} else {
						ExpeditionPage.targetFound = false;
					}
				}
			}
			if (ExpeditionPage.targetFound) {
				TipDialog.showTip(TextLoader.getText(1098, "", null));
			} else {
				ExpeditionPage.openAction(null, 6, ExpeditionPage.targetX, ExpeditionPage.targetY);
				ExpeditionPage.actionType =6;
			}
		}
	}

    /**
     * Per-frame drawing: sub-flows draw the current screen first, then a pending full redraw fills
     * the screen with the colours for the music state (the flag is cleared only on the main menu,
     * so sub-flows refill every frame while it is set), then the view for bufferByte, then the
     * global tip on top.
     */
    public static void drawScene() {
        BattleScreen.flushBackBuffer();
        if(bufferByte!=0) {
            BattleScreen.drawCurrentScreen();
        }

        if (BattleScreen.flushPending)
        {
            if(bufferByte ==0)
            {
                BattleScreen.flushPending = false;
            }
            BattleScreen.fillRect(BattleScreen.colorTable[BattleScreen.getBgmState()][0], BattleScreen.colorTable[BattleScreen.getBgmState()][1], 0, 0, ScriptUtil.getScreenWidth(), ScriptUtil.getScreenHeight());
        }

        if (bufferByte == 0) {
            drawMenu();
        } else if (bufferByte == 2) {
            updateDeleteFlowTick();
        } else if (bufferByte == 4) {
            updateState();
        } else if (bufferByte == STATE_CODE_C) {
            drawMenuState();
        }

        if (TipDialog.visible) {
            TipDialog.paint();
        }
	}

	static void setPendingIndex(int index) {
		pendingIndex = index;
	}

	/**
	 * Empties every UI registry and drops the three data table families.
	 */
	public static void clearAllCaches() {
		CommandBuffer.clear();
		ItemGroups.clearAll();
		PanelManager.clearPanels();
		TabBar.reset();
		ListManager.clearAll();
		clearClanTables();
		clearNameTables();
		clearRoleTables();
	}

	static void selectShimenTab(int index) {
		shimenIndex = -1;
		TabBar.setSelectedIndex("shimenMana", index);
	}

	/**
	 * The store's first byte picks the slot loadTable fills.
	 */
	public static void loadRoleData(String _text1) {
		allocNameTables();
		loadTable(DataStore.readByte(_text1), _text1);
	}

	/**
	 * Computes the menu rectangles: A is the panel centred; B is A inset 10 at the sides, 35 from
	 * the top and 70 shorter; bounds2 is B inset 5 under the title. A 220 x 280 panel on 240 x 320
	 * with a 20 title gives A (10, 20, 220, 280), B (20, 55, 200, 210) and bounds2 (25, 80, 190,
	 * 180). The tab bar is recreated on B.
	 */
	public static void initLayout() {
		short[][] _tabs = {};
		int _titleHeight = TipDialog.getFrameWidth(1) - 5;
		short[] _size = new short[]{(short) TipDialog.panelWidth, (short) TipDialog.panelHeight};
		short _w = _size[0];
		short _h = _size[1];
		bufferShortsA = new short[] { (short) ((screenWidth - _w) / 2), (short) ((screenHeight - _h) / 2), (short) _w, (short) _h };
		bufferShortsB = new short[] { (short) (bufferShortsA[0] + 10), (short) (bufferShortsA[1] + 35), (short) (bufferShortsA[2] - 20), (short) (bufferShortsA[3] - 70) };
		bounds2 = new short[] { (short) (bufferShortsB[0] + 5), (short) (bufferShortsB[1] + _titleHeight + 5), (short) (bufferShortsB[2] - 10),
				(short) (bufferShortsB[3] - _titleHeight - 10) };
		TabBar.removeTab("maimenu");
		TabBar.addTab("maimenu", bufferShortsB);
		for (int _t = 0; _t < _tabs.length; _t++) {
			TabBar.addItem("maimenu", _tabs[_t], "");
		}
		// the close button's area below the menu's right edge (drawMenu draws it, updateFrame hit-tests it)
		bufferShortsD = new short[] { (short) (bufferShortsB[0] + bufferShortsB[2] - buttonWidth - 2), (short) (bufferShortsB[1] + bufferShortsB[3] + 3), (short) buttonWidth, (short) bottomMargin };
		menuSelection = -1;
		menuPage = 1;
		TipDialog.updateLayout();
	}

	public static int getMainMenuState() {
		return TabBar.getSelectedIndex("maimenu");
	}

	/**
	 * Reads a role list: type byte, count byte, then rows as in loadTable (id, name, skipped
	 * short, level, flag, title). Types 0 and 1 refill the chooser rows when that tab is on
	 * screen; type 2 ends the member-page wait and rebuilds the page.
	 */
	public static void loadMasterData(String key) {
		byte _btype = DataStore.readByte(key);
		byte _bcount = DataStore.readByte(key);
		if (masterIds == null) {
			masterIds = new long[3][];
			masterNames = new String[3][];
			masterLevels = new byte[3][];
			masterFlags = new byte[3][];
			masterTitles = new String[3][];
		}
		masterIds[_btype] = new long[_bcount];
		masterNames[_btype] = new String[_bcount];
		masterLevels[_btype] = new byte[_bcount];
		masterFlags[_btype] = new byte[_bcount];
		masterTitles[_btype] = new String[_bcount];
		for (int _x = 0; _x < _bcount; _x++) {
			masterIds[_btype][_x] = DataStore.readLong(key);
			masterNames[_btype][_x] = DataStore.readUTF(key);
			DataStore.readShort(key);
			masterLevels[_btype][_x] = DataStore.readByte(key);
			masterFlags[_btype][_x] = DataStore.readByte(key);
			masterTitles[_btype][_x] = DataStore.readUTF(key);
		}
		if (_btype < 2) {
			refreshMasterSlot(_btype);
		} else {
			listDirty = false;
			openMemberPage();
		}
	}

	/**
	 * Appends 30-pixel rows only for the tab on screen and only when its list is loaded.
	 */
	static void refreshMasterSlot(int slot) {
		if (masterIds == null || masterIds[slot] == null) {
			return;
		}
		if (slot == prevTabIndex) { // the rows of the tab shown
			for (int xb = 0; xb < masterIds[slot].length; xb++) {
				ListManager.appendItem("chooseMaster", 30);
			}
		}
	}

    /**
     * Starts a bufferByte 6 step: 0 mail to everyone (text 1071), 2 the army list page 1, 4 the
     * slot 2 request list with its wait flag and packet 6152, 6 quit confirmation 1072, 8 the
     * selected brother, 10 find-king, 13 the illustration panel for item 7; any other value only
     * sets the step.
     */
    public static void runAction(int step)
    {
        action = (byte) step;
        if(action == 0)
        {
            openMailPanel(TextLoader.getText(1071, "di_\u6240\u6709\u7ed3\u62dc", (String[][]) null));
        }
        else if(action == 2)
        {
            setPage(1);
        }
        else if(action == 4)
        {
            BattleScreen.flushPending = true;
            showBroMana(2);
            chatOpened = true;
            sendEmptyRequest();
        }
        else if(action == 6)
        {
            TipDialog.showTipWithType(TextLoader.getText(1072, "di_\u63d0\u793a\u9000\u51fa\u7ed3\u62dc", (String[][]) null), 0);
        }
        else if(action == 8)
        {
            // Selecting oneself opens the own-role scene 42 with 6 as the scene to return to;
            // anyone else is looked up and the king panel laid out in mode 0.
            int index = ListManager.getCursor("brother");
            if(ScenarioTable.getNameById(4, itemIds[index]).equals(Role.getName()))
            {
                RoleManager.init();
                SceneManager.setScene(42);
                SceneManager.setLastScene(6);
            }
            else
            {
                sendRoleInfoRequest(itemIds[index], null);
                TipDialog.showTip(TextLoader.getText(2100, "di_\u83b7\u53d6\u541b\u4fe1\u606f", (String[][]) null));
                resetView(0);
            }
        }
        else if(action == 10)
        {
            setupFindKing();
        }
        else if(action == 13)
        {
            BattleScreen.showIlluPanel(BattleScreen.itemNames[7], (short) 3680, null, 0);
        }
    }

    /**
     * Loads slot 2 of the request lists.
     */
    public static void selectTarget(String name)
    {
        allocNameTables();
        loadTable(2, name);
    }

    /**
     * Main menu input. Returns 0 only when the close button is activated, after resetting
     * ScenarioTable and itemIds; -1 otherwise. Input is read while the press-delay state is 0;
     * state 2, or 65536 with the close button focused, activates the focused part.
     */
    public static int updateFrame()
    {
        int result = 0;
        boolean flag = false;
        int eventType = TipDialog.getPressDelayState();

        if(eventType == 0)
        {
            int prevIndex = bufferIntB;
            int dir = 3;
            TabBar.handleInput("maimenu", dir);
            bufferIntB = TabBar.getSelectedIndex("maimenu");
            // New data for the tab (takeReadFlag) counts as a tab change so its content is
            // rebuilt.
            if(bufferIntB >= 0 && ScenarioTable.takeReadFlag(bufferIntB))
            {
                prevIndex = -1;
            }
            // A touch inside the frame rectangle from bufferShortsD selects the close frame
            // (bufferIntA = 1).
            if(ScriptSystem.applyFlagsInverted(1, bufferShortsD[0], bufferShortsD[1], bufferShortsD[2], bufferShortsD[3]))
            {
                bufferIntA = 1;
                ScriptSystem.resetCounters();
                TipDialog.startPressDelay();
                flag = false;
            }
            else if(ScriptSystem.hasState(262144) || BattleScreen.pollRectTouch() == 1)
            {
                bufferIntA = 1;
                TipDialog.startPressDelay();
                ScriptSystem.resetCounters();
                flag = false;
            }
            else
            {
                // With the close button focused, input state 1 returns to the content and 65536
                // activates it.
                if(bufferIntA != 0)
                {
                    if(ScriptSystem.hasState(1))
                    {
                        bufferIntA = 0;
                        ScriptSystem.resetCounters();
                    }
                    else if(ScriptSystem.hasState(65536))
                    {
                        flag = true;
                        bufferIntA = 1;
                        ScriptSystem.resetCounters();
                    }
                }
                // Same tab: fresh data is requested when ScenarioTable asks for it, then the tab's
                // handler runs, and a result of 0 or more becomes bufferIntA.
                if(prevIndex == bufferIntB)
                {
                    int slot;
                    if(bufferIntB < 2)
                    {
                        if(ScenarioTable.takeRequestFlag(bufferIntB))
                        {
                            requestSocialInfo(bufferIntB);
                            setPhase2(0);
                        }
                        slot = tickRelation();
                    }
                    else if(bufferIntB == 2)
                    {
                        if(ScenarioTable.takeRequestFlag(2))
                        {
                            ExpeditionPage.setPendingCount(1);
                            requestSocialInfo(bufferIntB);
                            setPhase2(0);
                        }
                        slot = tickRelation();
                    }
                    else if(bufferIntB == 3)
                    {
                        if(ScenarioTable.takeRequestFlag(3))
                        {
                            requestSocialInfo(bufferIntB);
                            setPhase2(0);
                        }
                        slot = updateMentorInput();
                    }
                    else if(bufferIntB == 4)
                    {
                        if(ScenarioTable.takeRequestFlag(4))
                        {
                            requestSocialInfo(bufferIntB);
                            setPhase2(0);
                        }
                        slot = handleBrotherInput();
                    }
                    else
                    {
                        slot = -1;
                    }
                    if(slot >= 0)
                    {
                        bufferIntA = slot;
                    }
                }
                else
                {
                    // Tab changed: fetch the group's ids; if there are none yet, request them and
                    // set the tab's wait flag, then build the panel anyway so it shows the wait
                    // text.
                    itemIds = ScenarioTable.getIdsForGroup(bufferIntB);
                    if(bufferIntB < 3)
                    {
                        if(itemIds == null)
                        {
                            ExpeditionPage.setPendingCount(1);
                            requestSocialInfo(bufferIntB);
                            setPhase2(0);
                            kingReady = true;
                        }
                        layoutRelation();
                    }
                    else if(bufferIntB == 3)
                    {
                        // The mentor group is requested only when neither ids nor a kind are
                        // known.
                        if(itemIds == null && ScenarioTable.getCurrentKind() == -1)
                        {
                            ExpeditionPage.setPendingCount(1);
                            requestSocialInfo(bufferIntB);
                            setPhase2(0);
                            bufferFlag = true;
                        }
                        showMentorPanel();
                    }
                    else if(bufferIntB == 4)
                    {
                        if(itemIds == null)
                        {
                            ExpeditionPage.setPendingCount(1);
                            requestSocialInfo(bufferIntB);
                            setPhase2(0);
                            chatVisible = true;
                        }
                        openBrotherPanel();
                    }
                }
            }
        }
        if(eventType == 2 || flag)
        {
            // Activation with content focus runs the tab's action; with close focus leaves the
            // menu.
            if(bufferIntA == 0)
            {
                if(bufferIntB < 3)
                {
                    openRelationAction();
                }
                else if(bufferIntB == 3)
                {
                    handleMentorAction();
                }
                else if(bufferIntB == 4)
                {
                    runBrotherAction();
                }
            }
            else if(bufferIntA == 1)
            {
                ScenarioTable.reset();
                itemIds = null;
                return result;
            }
        }
        return -1;
    }

    /**
     * Builds broMana for slot: the all button (2893) and back on the bottom row and a 30-pixel row
     * per id of the slot when it is loaded; focus starts on the list.
     */
    public static void showBroMana(int slot)
    {
        broIndex = (byte) slot;
        String[] buttons = new String[]{"broMana_allrejust",
                "broMana_return"};
        ItemGroups.removeGroup("broMana", true);
        CommandBuffer.addCommandWithText(buttons[0], 8, 2893, 2893, "\u5168\u90e8\u62d2\u7edd", bottomPad);
        CommandBuffer.addCommandWithText(buttons[1], 8, 2547, 2547, "", buttonWidth);
        if(ItemGroups.addGroup("broMana") == 0)
        {
            ItemGroups.addPositionedItem("broMana", buttons[0],
                    TipDialog.panelX + 5, TipDialog.panelY + TipDialog.panelHeight - 5 - bottomMargin);
            ItemGroups.addPositionedItem("broMana", buttons[1],
                    TipDialog.panelX + TipDialog.panelWidth - 5 - buttonWidth, TipDialog.panelY + TipDialog.panelHeight - 5 - bottomMargin);
        }
        ListManager.removeList("broMana");
        if(ListManager.addList("broMana", new short[]{(short) (TipDialog.panelX + 5),
                (short) (TipDialog.closeButtonY + 5),
                (short) (TipDialog.panelWidth - 15),
                (short) (TipDialog.bottomY - 15 - bottomMargin)}) == 0)
        {
            if(broSlots != null && broSlots[broIndex] != null)
            {
                for(int j = 0; j < broSlots[broIndex].length; j++)
                {
                    ListManager.appendItem("broMana", 30);
                }
            }
        }
        broState = STATE_IDLE;
    }

    /**
     * Reads an army slot: slot byte, count byte, then per row an id, a name (also the initial row
     * text) and a level byte; rebuilds the army list for kingState and ends the wait.
     */
    public static void loadMemberTable(String name)
    {
        allocClanTables();
        byte count1 = DataStore.readByte(name);
        byte count2 = DataStore.readByte(name);
        clanIds[count1] = new long[count2];
        clanNames[count1] = new String[count2];
        clanLevels[count1] = new byte[count2];
        clanTags[count1] = new String[count2]; // the rows' texts, which drawArmyList shows and updateMemberText replaces
        for(int j = 0; j < count2; j++)
        {
            clanIds[count1][j] = DataStore.readLong(name);
            clanNames[count1][j] = DataStore.readUTF(name);
            clanTags[count1][j] = clanNames[count1][j];
            clanLevels[count1][j] = DataStore.readByte(name);
        }
        setupArmyList();
        dirty = false;
    }

    /**
     * Draws the main menu: background, outer panel, header strip down to bounds2 and footer strip,
     * the tab bar, then the tab's content. Relation tabs show their kind (texts 1041 to 1043) and
     * count/100 in the header, the brother tab text 1044 with count/7; the close button is
     * highlighted while it holds focus.
     */
    public static void drawMenu()
    {
        BattleScreen.drawBackgroundImage();
        TipDialog.drawPanel(1, bufferShortsA[0], bufferShortsA[1], bufferShortsA[2], bufferShortsA[3]);
        TipDialog.drawPanel(6, bufferShortsB[0], bufferShortsA[1] + 6,
                bufferShortsB[2], bounds2[1] - bufferShortsA[1] - 4);
        TipDialog.drawPanel(6, bufferShortsB[0], bufferShortsB[1] + bufferShortsB[3] - 3,
                bufferShortsB[2], bottomMargin + 9);
        BattleScreen.drawIlluImage();
        TabBar.render("maimenu");
        if(bufferIntB < 3 && bufferIntB >= 0)
        {
            String[] names = new String[]{TextLoader.getText(1041, "di_\u597d\u53cb", (String[][]) null),
                    TextLoader.getText(1042, "di_\u964c\u751f\u4eba", (String[][]) null),
                    TextLoader.getText(1043, "di_\u4ec7\u4eba", (String[][]) null)};
            int count = itemIds != null ? itemIds.length : 0;
            TipDialog.drawTextOutlined(names[bufferIntB] + count + "/100", bufferShortsB[0] + 2,
                    bufferShortsA[1] + 6, 8321219, 0, 0);
            drawRelationList();
        }
        else if(bufferIntB == 3)
        {
            draw();
        }
        else if(bufferIntB == 4)
        {
            int count = itemIds != null ? itemIds.length : 0;
            TipDialog.drawTextOutlined(TextLoader.getText(1044, "di_\u6210\u5458\u5217\u8868", (String[][]) null)
                            + "(" + count + "/7)", bufferShortsB[0] + 2,
                    bufferShortsA[1] + 6, 8321219, 0, 0);
            drawBrotherList();
        }
        TipDialog.drawCenteredFrame(bufferShortsD[0], bufferShortsD[1], 8,
                bufferShortsD[2], 2547, bufferIntA == 1);
    }

    /**
     * Opens an army page: stores the slot, sets dirty until loadMemberTable, requests the report
     * list (packet 6150) and lays out the list with whatever rows are loaded now.
     */
    public static void setPage(int page)
    {
        kingState = (byte) page;
        dirty = true;
        requestClanBrotherReportList(kingState);
        nameState = 0;
        setupArmyList();
    }

    /**
     * Reads an id and, for each row with that id in any slot, reads a new text for it and sets its
     * level to 1, which switches drawArmyList to icon 1994.
     */
    public static void updateMemberText(String name)
    {
        long id = DataStore.readLong(name);
        for(int a = 0; a < clanIds.length; a++)
        {
            for(int b = 0; b < clanIds[a].length; b++)
            {
                if(clanIds[a][b] == id)
                {
                    clanTags[a][b] = DataStore.readUTF(name);
                    clanLevels[a][b] = 1;
                }
            }
        }
    }

    /**
     * Lays out the mentor page by ScenarioTable.getCurrentKind(). Kind 2: three stacked wide
     * buttons in the upper half and two under the tab bar, no list. Kind 1: two bottom buttons, a
     * header row (bufferShortsE) 25 below the top and the list 80 below it. Kind 0: a 2 x 2 block
     * near the bottom, two buttons under the tab bar, the list 25 below the top. panelHeight is
     * reused as the list height; focus starts on the buttons.
     */
    public static void showMentorPanel()
    {
        int i = 0;
        String[] keys = new String[]{"shitu_baishiReq",
                "shitu_shoutuReq",
                "shitu_drenation",
                "shitu_baishi",
                "shitu_shoutu",
                "shitu_armyact",
                "shitu_quit",
                "shitu_mailall",
                "shitu_mana",
                "shitu_dismiss",
                "shitu_takeaword"};
        String[] labels = new String[]{"",
                "",
                "\u5e08\u5f92\u8bf4\u660e",
                "\u6211\u8981\u62dc\u5e08",
                "\u6211\u8981\u6536\u5f92",
                "\u5e08\u95e8\u6218\u62a5",
                "\u9000\u51fa\u5e08\u95e8",
                "\u7fa4\u53d1\u90ae\u4ef6",
                "\u5e08\u95e8\u7ba1\u7406",
                "\u89e3\u6563\u5e08\u95e8",
                "\u9886\u53d6\u5956\u52b1"};
        short[] iconIds = new short[]{-1, -1, 3679, 2902, 2903, 3128, 3273,
                3126, 3127, 3116, 2639, -1};
        ItemGroups.removeGroup("shitu", true);
        for(int j = 0; j < keys.length; j++)
        {
            // Commands are removed by key first so the labels passed below replace old ones.
            CommandBuffer.remove(keys[j]);
        }
        CommandBuffer.addCommandWithText(keys[0], 8, iconIds[0], iconIds[0], labels[0], bottomPad + 30);
        CommandBuffer.addCommandWithText(keys[1], 8, iconIds[1], iconIds[1], labels[1], bottomPad + 30);
        CommandBuffer.addCommandWithText(keys[2], 8, iconIds[2], iconIds[2], labels[2], bottomPad + 30);
        for(int j = 3; j < keys.length; j++)
        {
            CommandBuffer.addCommandWithText(keys[j], 8, iconIds[j], iconIds[j], labels[j], bottomPad);
        }

        short startX = bufferShortsB[0];
        int itemY = bufferShortsB[1] + bufferShortsB[3];
        ItemGroups.addGroup("shitu");
        int listY;
        if(ScenarioTable.getCurrentKind() == 2)
        {
            int x1 = (screenWidth - bottomPad - 5) / 2;
            // Upper-half rows are spaced equally: a half-height of 90 with bottomMargin 25 gives
            // (90 - 75) / 4 = 3.
            int gap = (bounds2[3] / 2 - bottomMargin * 3) / 4;
            ItemGroups.addPositionedItem("shitu", keys[0], x1, bounds2[1] + gap);
            ItemGroups.addPositionedItem("shitu", keys[1], x1, bounds2[1] + gap * 2 + bottomMargin);
            ItemGroups.addPositionedItem("shitu", keys[2], x1, gap * 3 + bounds2[1] + bottomMargin * 2);
            ItemGroups.addPositionedItem("shitu", keys[3], startX, itemY + 3);
            ItemGroups.addPositionedItem("shitu", keys[4],
                    startX + bottomPad + 5, itemY + 3);
            listY = 0;
        }
        else if(ScenarioTable.getCurrentKind() == 1)
        {
            ItemGroups.addPositionedItem("shitu", keys[5], startX, itemY + 3);
            ItemGroups.addPositionedItem("shitu", keys[6],
                    startX + bottomPad + 5, itemY + 3);
            bufferShortsE = new short[]{bounds2[0],
                    (short) (bounds2[1] + 25),
                    bounds2[2], 30};
            panelHeight = bounds2[3] - 50 - 30;
            listY = bounds2[1] + 50 + 30;
        }
        else if(ScenarioTable.getCurrentKind() == 0)
        {
            int x1 = (screenWidth - bottomPad * 2 - 5) / 2;
            int y2 = bounds2[1] + bounds2[3] - bottomMargin * 2 - 5;
            ItemGroups.addPositionedItem("shitu", keys[7], x1, y2);
            ItemGroups.addPositionedItem("shitu", keys[8], bottomPad + x1 + 5, y2);
            ItemGroups.addPositionedItem("shitu", keys[5], x1, y2 + 5 + bottomMargin);
            ItemGroups.addPositionedItem("shitu", keys[9], bottomPad + x1 + 5, y2 + 5 + bottomMargin);
            ItemGroups.addPositionedItem("shitu", keys[10], startX, itemY + 3);
            ItemGroups.addPositionedItem("shitu", keys[4],
                    bottomPad / 2 + x1 + 5, itemY + 3);
            panelHeight = bounds2[3] - 25 - 10 - bottomMargin * 2;
            listY = bounds2[1] + 25;
        }
        else
        {
            listY = 0;
        }

        if(ScenarioTable.getCurrentKind() != 2)
        {
            ListManager.removeList("shitu");
            if(ListManager.addList("shitu", new short[]{bounds2[0], (short) listY,
                    (short) (bounds2[2] - 10),
                    (short) panelHeight}) == 0 && itemIds != null)
            {
                for(; i < itemIds.length; i++)
                {
                    ListManager.appendItem("shitu", 30);
                }
            }
        }
        bufferByteB = 2;
    }

    /**
     * Starts a bufferByte 2 step: 0 the removal list, 4 the king panel in mode 0, 6 find-king, 8
     * the illustration panel for item 8.
     */
    public static void setSubMode(int flags)
    {
        kingFlags = (byte) flags;
        if(kingFlags == 0)
        {
            layoutDeletePanel();
        }
        else if(kingFlags == MODE_DETAIL)
        {
            resetView(0);
        }
        else if(kingFlags == 6)
        {
            setupFindKing();
        }
        else if(kingFlags == 8)
        {
            BattleScreen.showIlluPanel(BattleScreen.itemNames[8], (short) 2659, null, 0);
        }
    }

    /**
     * Relation result: a result byte and an extra byte. Success with extra 0 shows 1099, returns
     * to the main menu and reads three ScenarioTable blocks; another extra shows 1100, reads one
     * block and rebuilds the removal list. Either way itemIds is refreshed for the current tab,
     * and in scene 20 the relation tab is laid out again. Results -1 to -7 show texts 1101 to
     * 1107; other values show an empty tip.
     */
    public static void onResult(String s1)
    {
        byte resultCode = DataStore.readByte(s1);
        byte extra = DataStore.readByte(s1);
        TipDialog.setTipVisible(false);
        if(resultCode == 0)
        {
            if(extra == 0)
            {
                TipDialog.showTip(TextLoader.getText(1099, "di_\u63d0\u793a\u6dfb\u52a0\u6210\u529f", (String[][]) null));
                bufferByte = 0;
                ScenarioTable.load(s1);
                ScenarioTable.load(s1);
                ScenarioTable.load(s1);
                itemIds = ScenarioTable.getIdsForGroup(bufferIntB);
            }
            else
            {
                TipDialog.showTip(TextLoader.getText(1100, "di_\u63d0\u793a\u5220\u9664\u6210\u529f", (String[][]) null));
                ScenarioTable.load(s1);
                itemIds = ScenarioTable.getIdsForGroup(bufferIntB);
                layoutDeletePanel();
            }
            if(SceneManager.getScene() == 20)
            {
                layoutRelation();
            }
        }
        else
        {
            TipDialog.showTip(resultCode == -1
                    ? TextLoader.getText(1101, "di_\u63d0\u793a\u6807\u541b\u4e0d\u5728", (String[][]) null) : resultCode == -2
                    ? TextLoader.getText(1102, "di_\u63d0\u793a\u540d\u989d\u4e0d\u8db3", (String[][]) null) : resultCode == -3
                    ? TextLoader.getText(1103, "di_\u63d0\u793a\u5df2\u6709\u5173\u7cfb", (String[][]) null) : resultCode == -4
                    ? TextLoader.getText(1104, "di_\u63d0\u793a\u5bf9\u8c61\u81ea\u5df1", (String[][]) null) : resultCode == -5
                    ? TextLoader.getText(1105, "di_\u63d0\u793a\u4ec7\u4e0d\u80fdNPC", (String[][]) null) : resultCode == -6
                    ? TextLoader.getText(1106, "di_\u63d0\u793a\u4ec7\u4e0d\u80fd\u7ed3", (String[][]) null) : resultCode == -7
                    ? TextLoader.getText(1107, "di_\u63d0\u793a\u4ec7\u4e0d\u80fd\u5e08", (String[][]) null) : "");
        }
    }

    /**
     * Mentor page input, focus in bufferByteB. Returns 1 when input state 2 is on the last button
     * (focus to the close button), 0 after an action or focus change that updateFrame records as
     * content focus, -1 otherwise.
     */
    public static int updateMentorInput()
    {
        int three = 3;
        if(bufferByteB == 2)
        {
            byte selected = ItemGroups.getSelectedIndex("shitu");
            if(ScriptSystem.hasState(2)
                    && selected == ItemGroups.getFreeItemSlot("shitu") - 1)
            {
                ScriptSystem.resetCounters();
                return 1;
            }
            // Input state 1 on the first button moves to the list in kinds 0 and 1; kind 2 has no
            // list.
            if(ScriptSystem.hasState(1) && selected == 0)
            {
                if(ScenarioTable.getCurrentKind() != 2)
                {
                    if(ScenarioTable.getCurrentKind() == 1)
                    {
                        bufferByteB = 1;
                    }
                    else if(ScenarioTable.getCurrentKind() == 0)
                    {
                        bufferByteB = 1;
                    }
                }
                ScriptSystem.resetCounters();
            }
        }
        else if(bufferByteB == 0)
        {
            if(ScriptSystem.hasState(2))
            {
                bufferByteB = 1;
                ScriptSystem.resetCounters();
            }
            else if(ScriptSystem.hasState(65536))
            {
                bufferByteB = 0;
                ScriptSystem.resetCounters();
                handleMentorAction();
                return 0;
            }
        }
        String key = ItemGroups.moveSelection("shitu", bufferByteB == 2 ? 3 : 2);
        if(key.endsWith("2"))
        {
            selectedName = key.substring(0, key.length() - 1);
            handleMentorAction();
            return 0;
        }
        if(key.endsWith("1"))
        {
            selectedName = key.substring(0, key.length() - 1);
            bufferByteB = 2;
            return 0;
        }
        // A touch on the header row in kind 1 focuses it.
        if(ScenarioTable.getCurrentKind() == 1
                && ScriptSystem.applyFlagsInverted(1, bufferShortsE[0],
                bufferShortsE[1], bufferShortsE[2], bufferShortsE[3]))
        {
            bufferByteB = 0;
            TipDialog.startPressDelay();
            ScriptSystem.resetCounters();
            return 0;
        }
        if(ScenarioTable.getCurrentKind() != 2)
        {
            int delta = ListManager.updateInput("shitu", bufferByteB != 1 ? 2 : three);
            if(ListManager.getItemCount("shitu") <= 0 && bufferByteB == 1 && bufferIntA == 0)
            {
                bufferByteB = 2;
            }
            else if(delta == ListManager.getItemCount("shitu") && bufferByteB == 1 && bufferIntA == 0)
            {
                bufferByteB = 2;
                ScriptSystem.resetCounters();
            }
            else
            {
                // -100 or lower returns to the list; 10000 or more runs the list action; -1 in
                // kind 1 focuses the header.
                if(delta <= -100)
                {
                    bufferByteB = 1;
                    return 0;
                }
                if(delta >= 10000)
                {
                    handleMentorAction();
                }
                else if(delta == -1 && ScenarioTable.getCurrentKind() == 1)
                {
                    bufferByteB = 0;
                }
            }
        }
        // Kind 2 blanks the texts of the two request buttons every frame.
        if(ScenarioTable.getCurrentKind() == 2)
        {
            CommandBuffer.setText("shitu_baishiReq", "");
            CommandBuffer.setText("shitu_shoutuReq", "");
        }
        if(bufferFlag)
        {
            TipDialog.enableGlass();
        }
        return -1;
    }

    /**
     * King panel in layout mode group, with dataMode 0 so it starts on the king info.
     */
    static void resetView(int group)
    {
        dataMode = 0;
        drawKingPanel(group);
    }

    /**
     * Byte 0 hides the tip; anything else shows 1108.
     */
    public static void onInviteResult(String s1)
    {
        boolean result = DataStore.readByte(s1) == 0;
        if(result)
        {
            TipDialog.setTipVisible(false);
        }
        else
        {
            TipDialog.showTip(TextLoader.getText(1108, "di_\u63d0\u793a\u9080\u8bf7\u5931\u8d25", (String[][]) null));
        }
    }

    /**
     * Runs the mentor action for the focus; while data is awaited it only shows 1045. Buttons: 0
     * and 1 open request list 0 or 1 when ScenarioTable's phase or sub-phase count is above 0
     * (1046 or 1047 otherwise); 2 the illustration panel for item 6, requesting it if missing; 3,
     * 4, 6, 7, 8, 9, 10 dispatch 6, 8, 10, 11, 17, 13, 18; 5 shows 68. Started actions run under
     * bufferByte 4.
     */
    public static void handleMentorAction()
    {
        if(bufferFlag)
        {
            TipDialog.showTip(TextLoader.getText(1045, "di_\u8054\u7f51\u5e08\u5f92\u5173\u7cfb", (String[][]) null));
        }
        else if(bufferByteB == 2)
        {
            String[] keys = new String[]{"shitu_baishiReq",
                    "shitu_shoutuReq",
                    "shitu_drenation",
                    "shitu_baishi",
                    "shitu_shoutu",
                    "shitu_armyact",
                    "shitu_quit",
                    "shitu_mailall",
                    "shitu_mana",
                    "shitu_dismiss",
                    "shitu_takeaword"};
            if(selectedName.equals(keys[0]))
            {
                if(ScenarioTable.getPhase() > 0)
                {
                    broIndex = 0;
                    bufferByte = MODE_DETAIL;
                    dispatchAction(0);
                }
                else
                {
                    TipDialog.showTip(TextLoader.getText(1046, "di_\u63d0\u793a\u62dc\u5e08\u8bf7\u6c42", (String[][]) null));
                    TipDialog.setActive(false);
                }
            }
            else if(selectedName.equals(keys[1]))
            {
                if(ScenarioTable.getSubPhase() > 0)
                {
                    broIndex = 1;
                    bufferByte = MODE_DETAIL;
                    dispatchAction(0);
                }
                else
                {
                    TipDialog.showTip(TextLoader.getText(1047, "di_\u63d0\u793a\u6536\u5f92\u8bf7\u6c42", (String[][]) null));
                }
            }
            else if(selectedName.equals(keys[2]))
            {
                BattleScreen.flushPending = true;
                if(BattleScreen.itemNames != null && BattleScreen.itemNames[6] != null)
                {
                    bufferByte = MODE_DETAIL;
                    dispatchAction(20);
                }
                else
                {
                    TipDialog.showTip(TextLoader.getText(53, "di_\u8054\u7f51\u6570\u636e\u8bf7\u6c42", (String[][]) null));
                    BattleScreen.requestUseItem((byte) 6);
                }
            }
            else if(selectedName.equals(keys[3]))
            {
                dispatchAction(6);
                bufferByte = MODE_DETAIL;
            }
            else if(selectedName.equals(keys[4]))
            {
                dispatchAction(8);
                bufferByte = MODE_DETAIL;
            }
            else if(selectedName.equals(keys[5]))
            {
                TipDialog.showTip(TextLoader.getText(68, "di_\u63d0\u793a\u672a\u5f00\u653e", (String[][]) null));
            }
            else if(selectedName.equals(keys[6]))
            {
                dispatchAction(10);
                bufferByte = MODE_DETAIL;
            }
            else if(selectedName.equals(keys[7]))
            {
                dispatchAction(11);
                bufferByte = MODE_DETAIL;
            }
            else if(selectedName.equals(keys[8]))
            {
                dispatchAction(17);
                bufferByte = MODE_DETAIL;
            }
            else if(selectedName.equals(keys[9]))
            {
                dispatchAction(13);
                bufferByte = MODE_DETAIL;
            }
            else if(selectedName.equals(keys[10]))
            {
                dispatchAction(18);
                bufferByte = MODE_DETAIL;
            }
        }
        else if(bufferByteB == 0)
        {
            // Header: looks the owner up by name; nextState -1 makes advanceState end the flow
            // when the king panel is left.
            nextState = -1;
            bufferByte = MODE_DETAIL;
            dispatchAction(2);
            sendRoleInfoRequest(-1L, ScenarioTable.getOwnerName());
            TipDialog.showTip(TextLoader.getText(2100, "di_\u83b7\u53d6\u541b\u4fe1\u606f", (String[][]) null));
            setMode(0);
        }
        else if(bufferByteB == 1)
        {
            // A row for oneself opens scene 42; another student is looked up the same way as the
            // header.
            int index = ListManager.getCursor("shitu");
            if(Role.getName().equals(ScenarioTable.getNameById(3, itemIds[index])))
            {
                RoleManager.init();
                SceneManager.setScene(42);
                SceneManager.setLastScene(6);
            }
            else
            {
                nextState = -1;
                bufferByte = MODE_DETAIL;
                dispatchAction(2);
                sendRoleInfoRequest(itemIds[index], null);
                TipDialog.showTip(TextLoader.getText(2100, "di_\u83b7\u53d6\u541b\u4fe1\u606f", (String[][]) null));
                setMode(0);
            }
        }
    }
    static void setMode(int mode){
        defaultMode = (byte) mode;
    }
    /**
     * Lays out, without drawing, the king panel in mode: 16 commands, four side buttons, then
     * bottom rows. Member mode: row one has button 5, then 6 and 7 for kinds 2 and -1, 14 or 7
     * centred for kind 0 by ScenarioTable.classify, nothing for kind 1, and 8; row two has 9, 10,
     * 15, 11. King mode has one row 12, 13, 11. The scroll panel spans 14 lines + 10.
     */
    static void drawKingPanel(int mode) {
        defaultMode = (byte) mode;
        panelWidth = TipDialog.panelWidth - 10;
        panelHeight = TipDialog.bottomY - 20 - bottomMargin * 2;
        gap = 4;

        int btnCount = 16;
        String[] btnKey = {
            "", "", "", "",
            "", "", "", "", "",
            "", "", "kinginforeturn", "", "",
            "", ""
        };
        short[] btnId = {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1}; // no pictures: each button drawn as its text (the array was empty)
        String[] PermissionKey = {
            "", "", "", "",
            "", "", "", "", "",
            "", "", "Return", "", "",
            "", ""
        };

        ItemGroups.removeGroup("kinginfo", true);
        for (int i = 0; i < btnCount; i++) {
            CommandBuffer.addCommandWithText(btnKey[i], 8, btnId[i], btnId[i], PermissionKey[i], buttonWidth);
        }
        if (ItemGroups.addGroup("kinginfo") == 0) {
            if (defaultMode == MODE_MEMBER) {
                ItemGroups.addPositionedItem("kinginfo", btnKey[0], TipDialog.panelX + panelWidth - buttonWidth, TipDialog.closeButtonY + 10 + lineHeight * 5);
                ItemGroups.addPositionedItem("kinginfo", btnKey[1], TipDialog.panelX + panelWidth - buttonWidth, TipDialog.closeButtonY + 10 + lineHeight * 5 + bottomMargin);
                ItemGroups.addPositionedItem("kinginfo", btnKey[2], TipDialog.panelX + panelWidth - buttonWidth, TipDialog.closeButtonY + 10 + lineHeight * 5 + bottomMargin * 2);
                ItemGroups.addPositionedItem("kinginfo", btnKey[3], TipDialog.panelX + panelWidth - buttonWidth, TipDialog.closeButtonY + 10 + lineHeight * 5 + bottomMargin * 3);
                int startX = TipDialog.panelX + 5;
                int startY = TipDialog.closeButtonY + TipDialog.bottomY - 10 - bottomMargin * 2;
                // Four columns: gap = (panel width - 4 buttons - 10) / 3; a 230 panel with 50-wide
                // buttons gives 20, so columns start 0, 70, 140, 210 past startX.
                int buttonGap = (TipDialog.panelWidth - buttonWidth * 4 - 10) / 3;
               
                ItemGroups.addPositionedItem("kinginfo", btnKey[5], startX, startY);
                if (ScenarioTable.getCurrentKind() == STATE_KING_EMPTY || ScenarioTable.getCurrentKind() == -1) {
                    ItemGroups.addPositionedItem("kinginfo", btnKey[6], startX + buttonGap + buttonWidth, startY);
                    ItemGroups.addPositionedItem("kinginfo", btnKey[7], startX + (buttonWidth + buttonGap) * 2, startY);
                }else if (ScenarioTable.getCurrentKind() ==  STATE_MEMBER) {
                    if (ScenarioTable.classify(currentName) == 0) {
                        ItemGroups.addPositionedItem("kinginfo", btnKey[14], (screenWidth - buttonWidth) / 2, startY);
                    } else {
                        ItemGroups.addPositionedItem("kinginfo", btnKey[7], (screenWidth - buttonWidth) / 2, startY);
                    }
                } else if (ScenarioTable.getCurrentKind() == STATE_KING_WITH_MEMBERS) {
                }
                ItemGroups.addPositionedItem("kinginfo", btnKey[8], startX + (buttonWidth + buttonGap) * 3, startY);
               
                startY += bottomMargin + 5;
                 buttonGap = (TipDialog.panelWidth - buttonWidth * 4 - 10) / 3;
               
                ItemGroups.addPositionedItem("kinginfo", btnKey[9], startX, startY);
                ItemGroups.addPositionedItem("kinginfo", btnKey[10], startX + buttonGap + buttonWidth, startY);
                ItemGroups.addPositionedItem("kinginfo", btnKey[15], startX + (buttonWidth + buttonGap) * 2, startY);
                ItemGroups.addPositionedItem("kinginfo", btnKey[11], startX + (buttonWidth + buttonGap) * 3, startY);
                
               // After a find-king lookup a button is preselected by kind and the flag cleared so
               // it happens once.
               if (deleting) {
            if (ScenarioTable.getCurrentKind() == STATE_KING_WITH_MEMBERS) {
                ItemGroups.setSelectedIndex("kinginfo", 6);
            } else if (ScenarioTable.getCurrentKind() == STATE_MEMBER) {
                ItemGroups.setSelectedIndex("kinginfo", 7);
            } else {
                ItemGroups.setSelectedIndex("kinginfo", 8);
            }
            deleting = false;
        }if(cancelFlag){
            ItemGroups.setSelectedIndex("kinginfo", 7);
            cancelFlag = false;
        }
            } else if (defaultMode == MODE_KING) {
                ItemGroups.addPositionedItem("kinginfo", btnKey[0], TipDialog.panelX + panelWidth - buttonWidth, TipDialog.closeButtonY + 10 + lineHeight * 5);
                ItemGroups.addPositionedItem("kinginfo", btnKey[1], TipDialog.panelX + panelWidth - buttonWidth, TipDialog.closeButtonY + 10 + lineHeight * 5 + bottomMargin);
                ItemGroups.addPositionedItem("kinginfo", btnKey[2], TipDialog.panelX + panelWidth - buttonWidth, TipDialog.closeButtonY + 10 + lineHeight * 5 + bottomMargin * 2);
                ItemGroups.addPositionedItem("kinginfo", btnKey[3], TipDialog.panelX + panelWidth - buttonWidth, TipDialog.closeButtonY + 10 + lineHeight * 5 + bottomMargin * 3);
                int startX = TipDialog.panelX + 5;
                int startY = TipDialog.closeButtonY + TipDialog.bottomY - 5 - bottomMargin;
                // Three columns with gap (width - 3 buttons - 10) / 2.
                int buttonGap = (TipDialog.panelWidth - buttonWidth * 3 - 10) / 2;
                ItemGroups.addPositionedItem("kinginfo", btnKey[12], startX, startY);
                ItemGroups.addPositionedItem("kinginfo", btnKey[13], startX + buttonGap + buttonWidth, startY);
                ItemGroups.addPositionedItem("kinginfo", btnKey[11], startX + (buttonWidth + buttonGap) * 2, startY);
            }
        }
        PanelManager.removePanel("kinginfo");
        PanelManager.addPanel("kinginfo", new short[] { (short) (TipDialog.panelX + 5), (short) (TipDialog.closeButtonY + 5), (short) (TipDialog.panelWidth), (short) (panelHeight) });
        PanelManager.setRange("kinginfo", TipDialog.panelWidth, lineHeight * 14 + 10);
    }
    
     /**
      * Draws the mentor tab by kind: a wait text while loading; kind 2 the counts (picture 2854
      * with the phase, 2900 with the sub-phase) between symbols 14 and 15 and text 1048 in the
      * lower half; kind 1 the owner row, highlighted when focused, and the student count out of
      * 30; kind 0 the count only; then the list rows, each one scrolling string with kind, title,
      * level, tier (1050) and reward (2608).
      */
     public static void draw() {
        if (bufferFlag) {
            TipDialog.drawPanel(5, bounds2[0], bounds2[1], bounds2[2], bounds2[3]);
            TipDialog.drawTextOutlined(TextLoader.getText(1045, "", null), bounds2[0] + 5, bounds2[1] + 10, 0x7EF8C3, 0, 0);
        } else {
            String groupName = "shitu";

            ItemGroups.drawGroup(groupName, bufferByteB == 2 && bufferIntA == 0, false);
            if (ScenarioTable.getCurrentKind() == STATE_KING_EMPTY) {
                short startX = bounds2[0];
                int startY = bounds2[1] + bounds2[3] / 2;
                TipDialog.drawPanel(5, startX, startY, bounds2[2], bounds2[3] / 2);
                ScriptGraphics.setColor(0x339999);
                int centerX = (screenWidth - bottomPad - 5) / 2;
                int lineSpace = ((bounds2[3] / 2 - bottomMargin * 3) / 4);
                int sw = TipDialog.getDigitWidth(5);
                int gap2 = TipDialog.getDigitHeight(5);
                int dragonWidth = ScriptResourceApi.getImageWidth(2900, 0);
                int dragonHeight = ScriptResourceApi.getImageHeight(2900, 0);
                // icon, then the value framed by symbols 14 and 15
                int startGap = (bottomPad + 30 - (dragonWidth + 3 + sw * 2 + 4)) / 2;
                ScriptResourceApi.drawImage(2854, centerX + startGap, bounds2[1] + lineSpace + (bottomMargin - dragonHeight) / 2, 0);
                TipDialog.drawIcon(14, 5, centerX + startGap + dragonWidth + 3, bounds2[1] + lineSpace + (bottomMargin - gap2) / 2);
                TipDialog.drawNumber(5, ScenarioTable.getPhase(), -1, centerX + startGap + dragonWidth + 3 + sw + 2, bounds2[1] + lineSpace + (bottomMargin - gap2) / 2, true);
                TipDialog.drawIcon(15, 5, centerX + startGap + dragonWidth + 3 + sw * 2 + 4, bounds2[1] + lineSpace + (bottomMargin - gap2) / 2);
                ScriptResourceApi.drawImage(2900, centerX + startGap, bounds2[1] + lineSpace * 2 + bottomMargin + (bottomMargin - dragonHeight) / 2, 0);
                TipDialog.drawIcon(14, 5, centerX + startGap + dragonWidth + 3, bounds2[1] + lineSpace * 2 + bottomMargin + (bottomMargin - gap2) / 2);
                TipDialog.drawNumber(5, ScenarioTable.getSubPhase(), -1, centerX + startGap + dragonWidth + 3 + sw + 2, bounds2[1] + lineSpace * 2 + bottomMargin + (bottomMargin - gap2) / 2, true);
                TipDialog.drawIcon(15, 5, centerX + startGap + dragonWidth + 3 + sw * 2 + 2, bounds2[1] + lineSpace * 2 + bottomMargin + (bottomMargin - gap2) / 2);
                ScriptGraphics.getWrappedTextHeight(TextLoader.getText(1048, "", null), startX + 5, startY + 5, startX + 5, startY + 5, bounds2[2] - 10, bounds2[3] / 2 - 10);
            } else {
                if (ScenarioTable.getCurrentKind() == STATE_KING_WITH_MEMBERS) {
                    short startX = bounds2[0];
                    short startY = bounds2[1];
                    int imgWidth = ScriptResourceApi.getImageWidth(3489, 0);
                    ScriptResourceApi.drawImage(3492, startX, startY + (imgWidth - 25) / 2, 0);
                    startY += 25;
                    TipDialog.drawPanel(5, startX, startY, bounds2[2], 30);
                    if (bufferByteB == MENU_MENTOR) {
                        TipDialog.drawPanel(3, startX - 2, startY - 2, bounds2[2] + 4, 34);
                    }
                    String kingName = ScenarioTable.getOwnerName();
                    String clanName = ScenarioTable.getLabel();
                    int clanLevel = ScenarioTable.getMinorType();
                    String info = "  " + (ScenarioTable.getMajorType() == 0 ? TextLoader.getText(222, "", null) : TextLoader.getText(221, "", null))+" ("+clanName+" "+TextLoader.getText(2267, "", new String[][]{{"", clanLevel + ""}})+")";
                    TipDialog.drawTextOutlined(kingName, startX + 5, startY + (30 - lineHeight) / 2, 0x7EF8C3, 0, 0);
                    TipDialog.drawTextOutlined(info, ScriptGraphics.getTextWidth(kingName) + (startX + 15) - 5, startY + (30 - lineHeight) / 2, 0x339999, 0, 0);

                    startY += 30;
                    startX += ScriptResourceApi.getImageWidth(3489, 0);
                    // student count out of at most 30
                    TipDialog.drawTextAt((itemIds==null?0:itemIds.length) + "/" + 30, startX + 5, startY + (30 - lineHeight) / 2, 0, 0xF9FF37);
                    ScriptResourceApi.drawImage(3489, bounds2[0], startY + (imgWidth - 25) / 2, 0);
                } else if (ScenarioTable.getCurrentKind() == STATE_MEMBER) {
                    short startX = bounds2[0];
                    short startY = bounds2[1];
                    int imgHeight = ScriptResourceApi.getImageHeight(3489, 0);
                    int imgWidth = ScriptResourceApi.getImageWidth(3489, 0);
                    TipDialog.drawTextAt((itemIds==null?0:itemIds.length) + "/" + 30, startX + imgWidth + 5, startY + (25 - ScriptGraphics.getLineHeight()) / 2, 0, 0xF9FF37);
                    ScriptResourceApi.drawImage(3489, startX, startY + (25 - imgHeight) / 2, 0);
                }
                if (ListManager.getStats(groupName) != null) {
                    short startX = ListManager.getStats(groupName)[0];
                    short startY = ListManager.getStats(groupName)[1];
                    short width = ListManager.getStats(groupName)[2];
                    short height = ListManager.getStats(groupName)[3];
                    if (ListManager.getItemCount(groupName) > 0 && !kingReady) {
                        ListManager.drawList(groupName, startX + width, startY, height);
                        int lineSpace = ListManager.getStats(groupName)[5] / ListManager.getItemCount(groupName)-3;
                        short pageInterval = ListManager.getStats(groupName)[4];
                        int[] oldClip = ScriptGraphics.getClip();
                        ScriptGraphics.setClip(startX, startY-3, width, height);
                        // Exceptions while reading rows are caught so the clip below is restored.
                        try {
                            for (int index = 0; index < ListManager.getItemCount(groupName); index++) {
                                int p = ListManager.itemOffset(groupName, index);
                                // only rows that are at least partly visible
                                if (p + lineSpace - pageInterval > 0 && (p - pageInterval <= height)) {
                                    boolean selected = (ListManager.getCursor(groupName) == index && bufferByteB == MENU_STUDENT && bufferIntA == 0);
                                    TipDialog.drawPanel(5, startX, startY + p - pageInterval, width, lineSpace);
                                    p -= pageInterval;
                                    String name=ScenarioTable.getNameById(3, itemIds[index]);
                                    String clanName=ScenarioTable.getAltNameById(3, itemIds[index]);
                                    int clanLevel=ScenarioTable.getSubtypeById(3, itemIds[index]);
                                    String info = "  " + (ScenarioTable.getTypeById(3, itemIds[index])== 0 ? TextLoader.getText(222, "", null) : TextLoader.getText(221, "", null))+" ("+clanName+" "+TextLoader.getText(2267, "", new String[][]{{"", clanLevel + ""}})+")";
                                    String level=TextLoader.getText(1050, "", null)+""+TextLoader.getText(2267, "", new String[][]{{"", (int)ScenarioTable.getTier(itemIds[index]) + ""}});
                                    String distribute="   "+TextLoader.getText(2608, "", null)+""+(ScenarioTable.getRewardById(itemIds[index]));
                                    name=name+info+level+distribute;
                                     RollField.draw("StudentInfo", name, startX + 5, startY + p +(lineSpace-lineHeight)/2, width-10, width-10 < ScriptGraphics.getTextWidth(name), 0x7EF8C3);
                                    if (selected) {
                                        TipDialog.drawPanel(3, startX - 2, startY + p - 3, width + 4, lineSpace + 6);
                                    }
                                }
                            }
                        } catch (Exception e) {
                        }
                        ScriptGraphics.setClip(oldClip[0], oldClip[1], oldClip[2], oldClip[3]);
                    } else {
                        TipDialog.drawPanel(5, startX, startY, width, height);
                        TipDialog.drawTextOutlined(bufferFlag ? TextLoader.getText(219, "", null) : TextLoader.getText(1049, "", null), startX + 5, startY + 10, 0x7EF8C3, 0, 0);
                    }
                }

            }
        }
    }
      /**
       * Mentor result: result byte, type byte, a ScenarioTable block, then a byte choosing a slot
       * to reload (1 gives slot 0, 2 slot 1). Success of types 0 and 2 shows 1109; type 7
       * refreshes the students and rebuilds the tudi page and mentor panel. Failures map codes -1
       * to -18 to their texts; -3 and unknown codes share 558.
       */
      public static void handleResult(String onId) {
        byte result = DataStore.readByte(onId);
        byte type = DataStore.readByte(onId);
        ScenarioTable.load(onId);

        byte ID = DataStore.readByte(onId);
        allocNameTables();
        if (ID == 1) {
            loadTable(MODE_MEMBER, onId);
        } else if (ID == 2) {
            loadTable(MODE_KING, onId);
        }

        if (result == 0) {
            if (type == 0 || type == 2) {
               TipDialog.showTip(TextLoader.getText(1109, "", null));
            } else {
                TipDialog.setTipVisible(false);
                if (type == 7) {
                    itemIds = ScenarioTable.getIdsForGroup(3);
                    openTudiPage();
                    showMentorPanel();
                }
            }
        } else {

            TipDialog.showTip(result == -1 ? TextLoader.getText(1110, "", null) :
                    (result == -2 ? TextLoader.getText(566, "", null):result == -3 ?TextLoader.getText(558, "", null):
                    (result == -4 ? TextLoader.getText(1111, "", null) :
                    (result == -5 ? TextLoader.getText(1112, "", null) :
                    (result == -6 ? TextLoader.getText(1113, "", null) :
                    (result == -15 ? TextLoader.getText(1114, "", null) :
                    (result == -7 ? TextLoader.getText(1115, "", null) :
                    (result == -8 ? TextLoader.getText(1116, "", null) :
                    (result == -9 ? TextLoader.getText(1117, "", null) :
                    (result == -10 ? TextLoader.getText(1118, "", null) :
                    (result == -12 ? TextLoader.getText(1119, "", null) :
                    (result == -13 ? TextLoader.getText(1120, "", null) :
                    (result == -11 ? TextLoader.getText(1121, "", null) :
                    (result == -14 ? TextLoader.getText(1122, "", null) :
                    (result == -16 ? TextLoader.getText(1123, "", null) :
                    (result == -17 ? TextLoader.getText(1124, "", null) :
                    (result == -18 ? TextLoader.getText(1125, "", null) :
                    TextLoader.getText(558, "", null)
                    )))))))))))))))));
        }
    }

    /**
     * Brother reply: result, type and server text. Type 1 reads a ScenarioTable block and slot 2,
     * type 2 only the block, type 3 only slot 2. List 2 is then requested again with the wait flag
     * set. Success of type 0 shows 1109, failure shows the server text.
     */
    public static void handleReply(String onId) {
        byte result = DataStore.readByte(onId);
        byte type = DataStore.readByte(onId);
        String text = DataStore.readUTF(onId);
        if (type == 1) {
            ScenarioTable.load(onId);
            allocNameTables();
            loadTable(2, onId);
        } else if (type == 2) {
            ScenarioTable.load(onId);
        } else if (type == 3) {
            allocNameTables();
            loadTable(2, onId);
        }
        requestClanReqList(2);
        chatOpened = true;
        if (result == 0) {
            if (type == 0) {
                TipDialog.showTip(TextLoader.getText(1109, "", null));
            } else {
                TipDialog.setTipVisible(false);
            }
        } else {
            TipDialog.showTip(text);
        }
    }

    /**
     * bufferByte 4 flow by actionCode; returns 0 to end (update rebuilds the main menu), -1
     * otherwise.
     */
    static int advanceState() {
        // Request list of broIndex: button 0 asks confirmation 1054 when there are rows (else
        // 1055); a row looks the role up in mode 1 and waits in step 2. Both set nextState 0 so
        // they come back to this list.
        if (actionCode == 0) {
            int i1;
            i1 = handleTradeInput();
            if (i1 == 0) {
                return 0;
            }
            if (i1 == 1) {
                nextState = 0;
                // The slot's length decides between the confirmation and tip 1055, so the slot
                // must be loaded here.
                if (broSlots[broIndex].length > 0) {
                    TipDialog.showTipWithType(valneRen.data.TextLoader.getText(1054, "", (String[][]) null), 0);
                    actionCode = 4;
                } else {
                    TipDialog.showTip(valneRen.data.TextLoader.getText(1055, "", (String[][]) null));
                }

            } else if (i1 == 2) {
                int c1 = ListManager.getCursor("broMana");
                nextState = 0;
                actionCode = 2;
                sendRoleInfoRequest(broSlots[broIndex][c1], null);
                TipDialog.showTip(valneRen.data.TextLoader.getText(2100, "", (String[][]) null));
                setMode(1);

            }
        } else if (actionCode == 4) {
            int p1 = TipDialog.processTip();
            if (p1 == 0) {
                if (broIndex == 0) {
                    sendActClanCtrl(-1, null, 20);
                } else if (broIndex == 1) {
                    sendActClanCtrl(-1, null, 21);
                }
                TipDialog.showTip(valneRen.data.TextLoader.getText(1056, "", (String[][]) null));
                if (nextState == 0 || nextState == -1) {
                    return 0;
                }
                actionCode = nextState;
            } else if (p1 == 1) {
                actionCode = nextState;
            }
        } else if (actionCode == 2) {
            int aB1 = getStateFlag();
            if (aB1 == 0) {
                return 0;
            }
            if (aB1 == -1) {
                resetStateFlag();
            } else if (aB1 == 1) {
                int aj1 = updateSubState();
                if (aj1 == 0) {
                    if (nextState == modeNone) {
                        actionCode = modeNone;
                        showBroMana(broIndex);
                    } else if (nextState == MODE_ITEM) {
                        actionCode = MODE_ITEM;
                        setupMasterChooser();
                    } else if (nextState == MODE_MAIL) {
                        actionCode = MODE_MAIL;
                        openMemberPage();
                    } else if (nextState == 17) {
                        actionCode = 17;
                        showManaPanel();
                        selectShimenTab(1);
                    } else if (nextState == -1) {
                        return 0;
                    }

                }
                else if (aj1 == 1) {
                    if (broIndex == 0) {
                        sendActClanCtrl(inviteId, null, 1);
                        TipDialog.showTip(valneRen.data.TextLoader.getText(1057, "", (String[][]) null));
                    } else if (broIndex == 1) {
                        sendActClanCtrl(inviteId, null, 3);
                        TipDialog.showTip(valneRen.data.TextLoader.getText(1058, "", (String[][]) null));

                    }
                    return 0;
                } else if (aj1 == 2) {
                    if (broIndex == 0) {
                        sendActClanCtrl(inviteId, null, 5);
                        TipDialog.showTip(valneRen.data.TextLoader.getText(1059, "", (String[][]) null));
                    } else if (broIndex == 1) {
                        sendActClanCtrl(inviteId, null, 6);
                        TipDialog.showTip(valneRen.data.TextLoader.getText(1060, "", (String[][]) null));
                    }
                    actionCode = modeNone;
                    showBroMana(broIndex);

                }
            }
        } else if (actionCode == 6) {
            return updateMasterChooser();
        } else if (actionCode == 9) {
            int aB1 = getStateFlag();
            if (aB1 == 0) {
                int i1 = updateFindKing();
                if (i1 == 0) {
                    actionCode = nextState;
                } else if (i1 == 1) {
                    if (getKingName().equals("")) {
                        TipDialog.showTip(valneRen.data.TextLoader.getText(1061, "", (String[][]) null));
                        if (applyChoice == 0) {
                            actionCode = MODE_ITEM;
                        } else if (applyChoice == 1) {
                            actionCode = MODE_MAIL;
                        }
                    } else if (getKingName().equals(Role.getName())) {
                        if (applyChoice == 0) {
                            TipDialog.showTip(valneRen.data.TextLoader.getText(1062, "", (String[][]) null));
                            actionCode = MODE_ITEM;
                        } else if (applyChoice == 1) {
                            TipDialog.showTip(valneRen.data.TextLoader.getText(1063, "", (String[][]) null));
                            actionCode = MODE_MAIL;
                        }
                    } else {
                        sendRoleInfoRequest(-1, getKingName());
                        TipDialog.showTip(valneRen.data.TextLoader.getText(2100, "", (String[][]) null));
                        setMode(modeNone);
                    }
                }
            } else if (aB1 == -1) {
                resetStateFlag();
            } else if (aB1 == 1) {
                actionCode = modeAsk;
            }
        } else if (actionCode == MODE_MAIL) {
            return handleMemberInput();
        } else if (actionCode == 10) {
            int p1 = TipDialog.processTip();
            if (p1 == 0) {
                sendActClanCtrl(-1, Role.getName(), 4);
                TipDialog.showTip(valneRen.data.TextLoader.getText(1064, "", (String[][]) null));
                return 0;
            } else if (p1 == 1) {
                return 0;
            }
        } else if (actionCode == 11) {
            // Mail to all: type 2, with the same empty-title and empty-content checks as the
            // brother flow.
            int i1 = handleMailInput();
            if (i1 == 0) {
                return 0;
            }
            if (i1 == 1) {
                if (brotherName.equals("")) {
                    TipDialog.showTip(valneRen.data.TextLoader.getText(1065, "", (String[][]) null));
                    bufferByte = 0;
                } else {
                    if (!chatInput.equals("")) {
                        //发送消息
                        MailPanel.sendMessage(2, "", brotherName, chatInput);
                        return 0;
                    }
                    //请输入内容
                    TipDialog.showTip(valneRen.data.TextLoader.getText(1066, "", (String[][]) null));
                    bufferByte = 0;
                }
            }
        } else if (actionCode == 13) {
            int p1 = TipDialog.processTip();
            if (p1 == 0) {
                actionCode = 19;
                TipDialog.showTipWithType(valneRen.data.TextLoader.getText(1052, "", (String[][]) null), 0);
            } else if (p1 == 1) {
                return 0;
            }
        } else if (actionCode == 15) {
            int pollMenuChoice = updateNameState();
            if (pollMenuChoice == 0) {
                return 0;
            }
        } else if (actionCode == 17) {
            return pollManaState();
        } else if (actionCode == 18) {
            return AchieveTask.runTaskScreen();
        } else if (actionCode == 19) {
            int p1 = TipDialog.processTip();
            if (p1 == 0) {
                sendActClanCtrl(-1, Role.getName(), 4);
                TipDialog.showTip(valneRen.data.TextLoader.getText(1067, "", (String[][]) null));
                return 0;
            } else if (p1 == 1) {
                return 0;
            }
        } else if (actionCode == MODE_VIEW){
            return BattleScreen.pollIlluChoice();
        }
        return -1;
    }

    /**
     * Packet 6144 with the group byte to request; updateFrame pairs it with setPhase2(0).
     */
    public static void requestSocialInfo(int i1) {
        DataStore.openOutput("reqSocialInfo");
        DataStore.writeByte("reqSocialInfo", (byte) i1);
        byte[] bs1 = DataStore.getOutputBytes("reqSocialInfo");
        DataStore.closeOutput("reqSocialInfo");
        PacketBuffer.addPacket((short) 6144, bs1);
    }

    /**
     * Role-info reply. Status 0: fields are read in stream order. Outside chat scenes 6, 9, 13,
     * 14, or when the chat dialog type is not 21, the king panel is laid out and the flag set to 1
     * for the waiting flow. In chat context, social status 0 starts a private chat; otherwise the
     * chat state is reset, the flag set to -1, inviteId to -1 and tip 1126 shown. Other statuses
     * fail the same way with tip 2176.
     */
    public static void loadSocialInfo(String s1) {

        if (DataStore.readByte(s1) == 0) {
            socialStatus = DataStore.readByte(s1);
            inviteId = DataStore.readLong(s1);
            currentName = DataStore.readUTF(s1);
            dataShortA = DataStore.readShort(s1);
            socialType = DataStore.readByte(s1);
            socialGrade = DataStore.readByte(s1);
            countryName = DataStore.readUTF(s1);
            countryCode = DataStore.readUTF(s1);
            friendCount = DataStore.readLong(s1);
            socialValue = DataStore.readInt(s1);
            kingTitle = DataStore.readUTF(s1);
            armyGroupName = DataStore.readUTF(s1);
            armyGroupId = DataStore.readByte(s1);
            labelTimeC = DataStore.readLong(s1);
            dataTime = DataStore.readLong(s1);
            labelShort = DataStore.readShort(s1);
            socialFlag = DataStore.readByte(s1);
            dataA = DataStore.readByte(s1);
            dataB = DataStore.readByte(s1);
            dataShortB = DataStore.readShort(s1);
            dataShortC = DataStore.readShort(s1);
            if (SceneManager.currentScene != 6 && SceneManager.currentScene != 9 && SceneManager.currentScene != 13
                    && SceneManager.currentScene != 14 || ChatPanel.dialogType != 21) {
                drawKingPanel(defaultMode);
                TipDialog.setTipVisible(false);
                setStateFlag(true);
            } else if (socialStatus == 0) {
                ChatPanel.startPrivateChat();
                TipDialog.setTipVisible(false);
            } else {
                ChatPanel.state = 0;
                ChatPanel.newStyleState = 0;
                TipDialog.setTipVisible(false);
                setStateFlag(false);
                inviteId = -1;
                TipDialog.showTip(valneRen.data.TextLoader.getText(1126, "", (String[][]) null));
            }
        } else {
            // the chat's scenes, as the found branch's check above (the dialog was left open over the fief map, 9)
            if(SceneManager.currentScene == 6 || SceneManager.currentScene == 9 || SceneManager.currentScene == 13 || SceneManager.currentScene == 14) {
                if(ChatPanel.dialogType == 21) {
                    ChatPanel.state = 0;
                    ChatPanel.newStyleState = 0;
                }
            }
            TipDialog.setTipVisible(false);
            setStateFlag(false);
            inviteId = -1;
            TipDialog.showTip(valneRen.data.TextLoader.getText(2176, "", (String[][]) null));
        }
    }

    /**
     * Draw counterpart of advanceState, one view per actionCode; step 2 draws only after the info
     * arrived.
     */
    static void updateState() {
        if (actionCode == 0) {
            drawItemList();
        } else if (actionCode == 4) {
            TipDialog.paint();
        } else if (actionCode == 2) {
            int pollInputResult = getStateFlag();
            if (pollInputResult == 1) {
                dispatchPage();
            }
        } else if (actionCode == 6) {
            drawMasterChooser();
        } else if (actionCode == 9) {
            drawFindKing();
        } else if (actionCode == 8) {
            drawMemberList();
        } else if (actionCode == 10) {
            TipDialog.paint();
        } else if (actionCode == 11) {
            drawMailPanel();
        } else if (actionCode == 13) {
            TipDialog.paint();
        } else if (actionCode == 15) {
            drawNameState();
        } else if (actionCode == 17) {
            refreshManaPanel();
        } else if (actionCode == 18) {
            AchieveTask.drawTaskScreen();
        } else if (actionCode == 19) {
            TipDialog.paint();
        } else if (actionCode == 20) {
            BattleScreen.drawIlluPanel();
        }
    }

    /**
     * Selects how applyServerData treats the next reply: 0 the social tabs, 1 MailPanel's
     * contacts.
     */
    public static void setPhase2(int i1) {
        dataType = (byte) i1;
    }

    /**
     * City reply. First byte 0: a second byte 0 hands the records to CityTable. Otherwise a status
     * byte 0 gives page count, current page and city count, then per city the fields in the order
     * below (ability ints between stats D and E, ability short and long last); the list then opens
     * in dataMode 1. A failed status shows 2176.
     */
    public static void loadTroopData(String s1) {
        if (DataStore.readByte(s1) == 0) {
            if (DataStore.readByte(s1) == 0) {
                CityTable.loadRecords(s1);
            }
        } else {
            if (DataStore.readByte(s1) == 0) {
                countB = DataStore.readByte(s1);
                countA = DataStore.readByte(s1);
                byte c1 = DataStore.readByte(s1);
                // Every city array is reallocated to the new count, and openCityList resets
                // selectedCity to 0, so an index from the previous page is not reused.
                cityIds = new long[c1];
                cityIds2 = new byte[c1];
                cityNames = new String[c1];
                cityRankA = new short[c1];
                cityRankB = new short[c1];
                cityKinds = new byte[c1];
                cityGrades = new byte[c1];
                cityStates = new byte[c1];
                cityStatA = new int[c1];
                cityStatB = new int[c1];
                cityStatC = new int[c1];
                cityStatD = new int[c1];
                cityStatE = new int[c1];
                cityMaxTroops = new int[c1];
                cityExtraA = new short[c1];
                cityExtraB = new short[c1];
                cityTitles = new String[c1];
                cityMarks = new byte[c1];
                cityOwners = new String[c1];
                cityOwners2 = new String[c1];
                abilityShorts = new short[c1];
                abilityLongs = new long[c1];
                abilityIntsA = new int[c1];
                abilityIntsB = new int[c1];

                for (int i1 = 0; i1 < c1; ++i1) {
                    cityIds[i1] = DataStore.readLong(s1);
                    cityIds2[i1] = DataStore.readByte(s1);
                    cityNames[i1] = DataStore.readUTF(s1);
                    cityRankA[i1] = DataStore.readShort(s1);
                    cityRankB[i1] = DataStore.readShort(s1);
                    cityKinds[i1] = DataStore.readByte(s1);
                    cityGrades[i1] = DataStore.readByte(s1);
                    cityStates[i1] = DataStore.readByte(s1);
                    cityStatA[i1] = DataStore.readInt(s1);
                    cityStatB[i1] = DataStore.readInt(s1);
                    cityStatC[i1] = DataStore.readInt(s1);
                    cityStatD[i1] = DataStore.readInt(s1);
                    abilityIntsA[i1] = DataStore.readInt(s1);
                    abilityIntsB[i1] = DataStore.readInt(s1);
                    cityStatE[i1] = DataStore.readInt(s1);
                    cityMaxTroops[i1] = DataStore.readInt(s1);
                    cityExtraA[i1] = DataStore.readShort(s1);
                    cityExtraB[i1] = DataStore.readShort(s1);
                    cityTitles[i1] = DataStore.readUTF(s1);
                    cityMarks[i1] = DataStore.readByte(s1);
                    cityOwners[i1] = DataStore.readUTF(s1);
                    cityOwners2[i1] = DataStore.readUTF(s1);
                    abilityShorts[i1] = DataStore.readShort(s1);
                    abilityLongs[i1] = DataStore.readLong(s1);
                }

                TipDialog.setTipVisible(false);
                dataMode = 1;
                openCityList();
            } else {
                TipDialog.showTip(valneRen.data.TextLoader.getText(2176, "", (String[][]) null));
            }
        }
    }

    /**
     * Builds the request tabs: two tabs with the cmdTable pictures, the all button (2893) and
     * back, and bounds under the tabs. menuState -1 makes pollManaState set up the selected tab on
     * its first call.
     */
    static void showManaPanel() {

        String[] ss = {"", ""};
        int b1 = ScriptResourceApi.getImageHeight(1876, 0);
        bounds = new short[]{(short) (TipDialog.panelX + 5), (short) (TipDialog.closeButtonY + b1 + 5), (short) (TipDialog.panelWidth - 15), (short) (TipDialog.bottomY - b1 - 10)}; // the list area below the tabs
        String[] ss1 = {"", ""};
        TabBar.removeTab("shimenMana");
        TabBar.addTab("shimenMana", new short[]{(short) TipDialog.panelX, (short) (TipDialog.closeButtonY), (short) TipDialog.panelWidth, (short) TipDialog.bottomY});
        for (int i1 = 0; i1 < ss1.length; ++i1) {

            TabBar.addItem("shimenMana", cmdTable[i1], null);
        }
        ItemGroups.removeGroup("shimenMana", true);
        CommandBuffer.addCommandWithText(ss[0], 8, 2893, 2893, "", bottomPad);
        CommandBuffer.addCommandWithText(ss[1], 8, 2547, 2547, "", buttonWidth);
        if (ItemGroups.addGroup("shimenMana") == 0) {
            int i1 = TipDialog.panelX + 5;
            int i2 = TipDialog.closeButtonY + TipDialog.bottomY - 5 - bottomMargin;
            ItemGroups.addPositionedItem("shimenMana", ss[0], i1, i2);
            ItemGroups.addPositionedItem("shimenMana", ss[1], TipDialog.panelX + TipDialog.panelWidth - 5 - buttonWidth, i2);
        }

        menuState = -1;
    }

    /**
     * Packet 6146 with the request-list slot.
     */
    static void requestClanReqList(int i1) {
        DataStore.openOutput("reqClanReqList");
        DataStore.writeByte("reqClanReqList", (byte) i1);
        byte[] bs1 = DataStore.getOutputBytes("reqClanReqList");
        DataStore.closeOutput("reqClanReqList");
        PacketBuffer.addPacket((short) 6146, bs1);
    }

    /**
     * Clan reply: status 0 gives title, notice and a count, then per entry id, name, flag, title,
     * level, x and y; the battle view then opens in dataMode 3. Another status shows an empty tip.
     */
    public static void loadClanData(String s1) {
        if (DataStore.readByte(s1) == 0) {
            clanTitle = DataStore.readUTF(s1);
            clanNotice = DataStore.readUTF(s1);
            byte c1 = DataStore.readByte(s1);
            inviteNames = new String[c1];
            inviteFlags = new byte[c1];
            inviteTitles = new String[c1];
            inviteLevels = new byte[c1];
            inviteIds = new long[c1];
            inviteXs = new short[c1];
            inviteYs = new short[c1];

            for (int i1 = 0; i1 < c1; ++i1) {
                inviteIds[i1] = DataStore.readLong(s1);
                inviteNames[i1] = DataStore.readUTF(s1);
                inviteFlags[i1] = DataStore.readByte(s1);
                inviteTitles[i1] = DataStore.readUTF(s1);
                inviteLevels[i1] = DataStore.readByte(s1);
                inviteXs[i1] = DataStore.readShort(s1);
                inviteYs[i1] = DataStore.readShort(s1);
            }

            TipDialog.setTipVisible(false);
            dataMode = 3;

            BattleView.openPanel(0, 3);
        } else {
            TipDialog.showTip("");
        }
    }

    /**
     * Request tabs step: a tab change sets up tab 0 (requesting the list when slot 0 is missing)
     * or tab 1 (the tudi page); the same tab runs its input, and tab 0 is rebuilt first when new
     * rows were loaded.
     */
    static int pollManaState() {
        TabBar.handleInput("shimenMana", 3);

        int b2 = TabBar.getSelectedIndex("shimenMana");
        if (menuState == b2) {
            if (menuState == 0) {
                if (takePendingFlag()) {
                    showApplyManaPanel();
                }
                return handleManaInput();
            } else if (menuState == 1) {
                return handleTudiInput();

            }
        } else if (menuState != b2) {
            menuState = (byte) b2;
            if (menuState == 0) {
                if (broSlots == null || broSlots[0] == null) {
                    chatOpened = true;
                    requestClanReqList(2);
                }
                showApplyManaPanel();
            } else if (menuState == 1) {
                openTudiPage();
            }
        }

        return -1;
    }

    /**
     * Packet 6148 with the role-list type.
     */
    static void requestClanReqRoleList(int i1) {
        DataStore.openOutput("reqClanReqRoleList");
        DataStore.writeByte("reqClanReqRoleList", (byte) i1);
        byte[] bs1 = DataStore.getOutputBytes("reqClanReqRoleList");
        DataStore.closeOutput("reqClanReqRoleList");
        PacketBuffer.addPacket((short) 6148, bs1);
    }

    public static void onIgnoredPacket(String s1) {

    }

    /**
     * Draws the request tabs: header frame 3127, tab bar and the shown tab's list.
     */
    static void refreshManaPanel() {
        TipDialog.drawPanel(5, TipDialog.panelX, TipDialog.panelY, TipDialog.panelWidth, 50);
        TipDialog.drawCenteredFrame(TipDialog.panelX, TipDialog.panelY, 9, TipDialog.panelWidth, 3127, false);
        TabBar.render("shimenMana");
        if (menuState == 0) {
            drawManaList();
        } else if (menuState == 1) {
            drawTudiList();
        }

    }

    /**
     * Packet 6150 with the army page.
     */
    static void requestClanBrotherReportList(int i1) {
        DataStore.openOutput("reqClanBrotherBattleReportList");
        DataStore.writeByte("reqClanBrotherBattleReportList", (byte) i1);
        byte[] bs1 = DataStore.getOutputBytes("reqClanBrotherBattleReportList");
        DataStore.closeOutput("reqClanBrotherBattleReportList");
        PacketBuffer.addPacket((short) 6150, bs1);
    }

    /**
     * Ability reply: prints text 1127, then a count of typed entries. Types 1, 2 and 4 carry a
     * short for phase, sub-phase and variant; 3, 5, 6, 7 and 8 carry nothing and mark groups 3, 4,
     * 2, 0 and 1 as requested; other types read nothing. Two booleans follow the entries.
     */
    public static void loadAbilityData(String s1) {
        ScriptUtil.print(valneRen.data.TextLoader.getText(1127, "", (String[][]) null));
        byte c1 = DataStore.readByte(s1);

        for (int i1 = 0; i1 < c1; ++i1) {
            byte c2 = DataStore.readByte(s1); //ability type
            if (c2 == 1) {
                ScenarioTable.setPhase(DataStore.readShort(s1));
            } else if (c2 == 2) {
                ScenarioTable.setSubPhase(DataStore.readShort(s1));
            } else if (c2 == 3) {
                ScenarioTable.markRequested(3);
            } else if (c2 == 4) {
                ScenarioTable.setVariant(DataStore.readShort(s1));
            } else if (c2 == 5) {
                ScenarioTable.markRequested(4);
            } else if (c2 == 6) {
                ScenarioTable.markRequested(2);
            } else if (c2 == 7) {
                ScenarioTable.markRequested(0);
            } else if (c2 == 8) {
                ScenarioTable.markRequested(1);
            }

        }
        ScenarioTable.setFlagOne(DataStore.readBoolean(s1));
        ScenarioTable.setFlagTwo(DataStore.readBoolean(s1));
    }

    /**
     * Builds the apply list: all (2893) and back buttons, a row per slot 0 id, focus on the list.
     * bounds must have been set by showManaPanel.
     */
    static void showApplyManaPanel() {
        String[] ss = new String[]{"", ""};
        ItemGroups.removeGroup("applymana", true);

        CommandBuffer.addCommandWithText(ss[0], 8, 2893, 2893, "", bottomPad);
        CommandBuffer.addCommandWithText(ss[1], 8, 2547, 2547, "", buttonWidth);
        if (ItemGroups.addGroup("applymana") == 0) {
            ItemGroups.addPositionedItem("applymana", ss[0], TipDialog.panelX + 5, TipDialog.panelY + TipDialog.panelHeight - 5 - bottomMargin);
            ItemGroups.addPositionedItem("applymana", ss[1], TipDialog.panelX + TipDialog.panelWidth - 5 - buttonWidth, TipDialog.panelY + TipDialog.panelHeight - 5 - bottomMargin);
        }
        ListManager.removeList("applymana");
        if (ListManager.addList("applymana", new short[]{bounds[0], bounds[1], bounds[2], (short) (bounds[3] - 5 - bottomMargin)}) == 0 && broSlots != null && broSlots[0] != null) {
            for (int i = 0; i < broSlots[0].length; i++) {
                ListManager.appendItem("applymana", 30);
            }

        }
        applyState = 0;
    }

   /**
    * Apply list input: returns 0 on back after teardown, -1 otherwise, and ignores activation
    * until slot 0 is loaded. A row looks the role up in mode 1 (step 2); button 0 asks
    * confirmation 1054 when there are rows (step 4, else 1055). Both set nextState 17 so
    * advanceState comes back to the tabs.
    */
   static int handleManaInput() {
      int state = TipDialog.getPressDelayState();
      byte selected;
      int inputResult;
      String command;
      if (state == 0) {
         if (applyState == 1) {
            selected = ItemGroups.getSelectedIndex("applymana");
            if ((ScriptSystem.hasState(1) || ScriptSystem.hasFlag(1)) && selected == 0) {
               applyState = 0;
               ScriptSystem.resetCounters();
            }
         }

         if (ScriptSystem.hasState(131072)) {
            applyState = 1;
            TipDialog.startPressDelay();
            ItemGroups.setSelectedIndex("applymana", 0);
            ScriptSystem.resetCounters();
         } else if (ScriptSystem.hasState(262144)) {
            applyState = 1;
            TipDialog.startPressDelay();
            ItemGroups.setSelectedIndex("applymana", ItemGroups.getFreeItemSlot("applymana") - 1);
            ScriptSystem.resetCounters();
         }

         command = ItemGroups.moveSelection("applymana", applyState == 1 ? 3 : 2);
         if (command.endsWith("2")) {
            state = 2;
         } else if (command.endsWith("1")) {
            applyState = 1;
            return -1;
         }

         inputResult = ListManager.updateInput("applymana", applyState == 0 ? 3 : 2);
         if (ListManager.getItemCount("applymana") <= 0 && applyState == 0) {
            applyState = 1;
         } else if (inputResult == ListManager.getItemCount("applymana") && applyState == 0) {
            applyState = 1;
            ScriptSystem.resetCounters();
         } else if (inputResult <= -100) {
            applyState = 0;
         } else if (inputResult >= 10000) {
            applyState = 0;
            state = 2;
         }
      }

      if (state == 2) {
         broIndex = 0;
         if (broSlots == null || broSlots[broIndex] == null) {
            return -1;
         }

         if (applyState == 0) {
            int cursor = ListManager.getCursor("applymana");
            if (broSlots[broIndex].length > 0) {
               broIndex = 0;
               nextState = 17;
               actionCode = 2;
               sendRoleInfoRequest(broSlots[broIndex][cursor], (String) null);
               TipDialog.showTip(TextLoader.getText(2100, "", (String[][]) null));
               setMode(1);
            }
         } else if (applyState == 1) {
            selected = ItemGroups.getSelectedIndex("applymana");
            if (selected == 1) {
               ItemGroups.removeGroup("applymana", true);
               ListManager.removeList("applymana");
               return 0;
            }

            if (selected == 0) {
               broIndex = 0;
               nextState = 17;
               if (broSlots[broIndex].length > 0) {
                  TipDialog.showTipWithType(TextLoader.getText(1054, "", (String[][]) null), 0);
                  actionCode = 4;
               } else {
                  TipDialog.showTip(TextLoader.getText(1055, "", (String[][]) null));
               }
            }
         }
      }

      return -1;
   }

   /**
    * Draws the slot 0 rows with name, kind text, title and level, or text 219 while waiting and 5
    * when empty.
    */
   static void drawManaList() {
      ItemGroups.drawGroup("applymana", applyState == 1, false);
      short left = ListManager.getStats("applymana")[0];
      short top = ListManager.getStats("applymana")[1];
      short width = ListManager.getStats("applymana")[2];
      short height = ListManager.getStats("applymana")[3];
      if (ListManager.getItemCount("applymana") > 0 && !chatOpened) {
         ListManager.drawList("applymana", left + width, top, height);
         int rowHeight = ListManager.getStats("applymana")[5] / ListManager.getItemCount("applymana") - 3;
         short scrollOffset = ListManager.getStats("applymana")[4];
         int[] savedClip = ScriptGraphics.getClip();
         ScriptGraphics.setClip(left, top - 3, width, height);

         try {
            for(int row = 0; row < ListManager.getItemCount("applymana"); ++row) {
               int offset = ListManager.itemOffset("applymana", row);
               // only rows inside the visible area are drawn
               if (offset + rowHeight - scrollOffset > 0 && offset - scrollOffset <= height) {
                  int highlighted = ListManager.getCursor("applymana") != row || applyState != 0 ? 0 : 1;
                  TipDialog.drawPanel(5, left, top + offset - scrollOffset, width, rowHeight);
                  int rowTop = top - scrollOffset + offset;
                  String name = itemTitles[0][row];
                  String title = cachedNames[0][row];
                  byte level = cachedBytes[0][row];
                  String detail = "  " + (itemKinds[0][row] == 0 ? TextLoader.getText(222, "", (String[][]) null) : TextLoader.getText(221, "", (String[][]) null)) + " (" + title + " " + TextLoader.getText(2267, "", new String[][]{{"", "" + level}}) + ")";
                  TipDialog.drawTextOutlined(name, left + 5, (rowHeight - lineHeight) / 2 + rowTop, 8321219, 0, 0);
                  TipDialog.drawTextOutlined(detail, ScriptGraphics.getTextWidth(name) + (left + 5 + 10) - 5, rowTop + (rowHeight - lineHeight) / 2, 3381657, 0, 0);
                  if (highlighted != 0) {
                     TipDialog.drawPanel(3, left - 2, rowTop - 3, width + 4, rowHeight + 6);
                  }
               }
            }
         } catch (Exception ignored) {
         }

         ScriptGraphics.setClip(savedClip[0], savedClip[1], savedClip[2], savedClip[3]);
      } else {
         TipDialog.drawPanel(5, left, top, width, height);
         TipDialog.drawTextOutlined(chatOpened ? TextLoader.getText(219, "", (String[][]) null) : TextLoader.getText(5, "", (String[][]) null), left + 5, top + 10, 8321219, 0, 0);
      }

   }

   /**
    * Builds the tudi list: one back button, rows for itemIds in the area under the tabs, focus on
    * the list.
    */
   static void openTudiPage() {
      String[] labels = new String[]{""};
      int imageHeight = ScriptResourceApi.getImageHeight(1876, 0);
      ItemGroups.removeGroup("tudiMa", true);
      CommandBuffer.addCommandWithText(labels[0], 8, 2547, 2547, "", buttonWidth);
      if (ItemGroups.getItemCount("tudiMa") == 0) {
         ItemGroups.addPositionedItem("tudiMa", labels[0], TipDialog.panelX + TipDialog.panelWidth - 5 - buttonWidth, TipDialog.panelY + TipDialog.panelHeight - 5 - bottomMargin);
      }

      bounds = new short[]{(short) (TipDialog.panelX + 5), (short) (TipDialog.closeButtonY + imageHeight + 5), (short) (TipDialog.panelWidth - 15), (short) (TipDialog.bottomY - imageHeight - 10)}; // the list area below the tabs
      ListManager.removeList("tudiMa");
      if (ListManager.addList("tudiMa", new short[]{bounds[0], bounds[1], bounds[2], (short)(bounds[3] - 5 - bottomMargin)}) == 0 && itemIds != null) {
         for(int index = 0; index < itemIds.length; ++index) {
            ListManager.appendItem("tudiMa", 30);
         }
      }

      applyState = 0;
   }

   /**
    * Tudi input: a row looks the student up and lays out the king panel in mode 0 (step 2,
    * nextState 17); back returns 0 after teardown.
    */
   static int handleTudiInput() {
      int listMode = 3;
      int state = TipDialog.getPressDelayState();
      int inputResult;
      String command;
      if (state == 0) {
         if (applyState == 1 && ScriptSystem.hasState(1)) {
            applyState = 0;
            ScriptSystem.resetCounters();
         }

         if (ScriptSystem.hasState(262144)) {
            applyState = 1;
            TipDialog.startPressDelay();
            ItemGroups.setSelectedIndex("tudiMa", ItemGroups.getFreeItemSlot("tudiMa") - 1);
            ScriptSystem.resetCounters();
         }

         command = ItemGroups.moveSelection("tudiMa", applyState == 1 ? 3 : 2);
         if (command.endsWith("2")) {
            state = 2;
         } else if (command.endsWith("1")) {
            applyState = 1;
         }

         inputResult = ListManager.updateInput("tudiMa", applyState != 0 ? 2 : listMode);
         if (ListManager.getItemCount("tudiMa") <= 0 && applyState == 0) {
            applyState = 1;
         } else if (inputResult == ListManager.getItemCount("tudiMa") && applyState == 0) {
            applyState = 1;
            ScriptSystem.resetCounters();
         } else if (inputResult <= -100) {
            applyState = 0;
         } else if (inputResult >= 10000) {
            applyState = 0;
            state = 2;
         }
      }

      if (state == 2) {
         if (applyState == 0) {
            int cursor = ListManager.getCursor("tudiMa");
            broIndex = 0;
            nextState = 17;
            actionCode = 2;
            sendRoleInfoRequest(itemIds[cursor], (String)null);
            TipDialog.showTip(TextLoader.getText(2100, "", (String[][]) null));
            resetView(0);
         } else if (applyState == 1) {
            ItemGroups.removeGroup("tudiMa", true);
            ListManager.removeList("tudiMa");
            return 0;
         }
      }

      return -1;
   }

   /**
    * Draws student rows from ScenarioTable group 3, or text 5 when empty.
    */
   static void drawTudiList() {
      ItemGroups.drawGroup("tudiMa", applyState == 1, false);
      short left = ListManager.getStats("tudiMa")[0];
      short top = ListManager.getStats("tudiMa")[1];
      short width = ListManager.getStats("tudiMa")[2];
      short height = ListManager.getStats("tudiMa")[3];
      if (ListManager.getItemCount("tudiMa") <= 0) {
         TipDialog.drawPanel(5, left, top, width, height);
         TipDialog.drawTextOutlined(TextLoader.getText(5, "", (String[][]) null), left + 5, top + 10, 8321219, 0, 0);
      } else {
         ListManager.drawList("tudiMa", left + width, top, height);
         int rowHeight = ListManager.getStats("tudiMa")[5] / ListManager.getItemCount("tudiMa") - 3;
         short scrollOffset = ListManager.getStats("tudiMa")[4];
         int[] savedClip = ScriptGraphics.getClip();
         ScriptGraphics.setClip(left, top - 3, width, height);

         for(int row = 0; row < ListManager.getItemCount("tudiMa"); ++row) {
            int offset = ListManager.itemOffset("tudiMa", row);
            // only rows inside the visible area are drawn
            if (offset + rowHeight - scrollOffset > 0 && offset - scrollOffset <= height) {
               int highlighted = ListManager.getCursor("tudiMa") != row || applyState != 0 ? 0 : 1;
               TipDialog.drawPanel(5, left, top + offset - scrollOffset, width, rowHeight);
               int rowTop = top - scrollOffset + offset;
               String name = ScenarioTable.getNameById(3, itemIds[row]);
               String title = ScenarioTable.getAltNameById(3, itemIds[row]);
               int level = ScenarioTable.getSubtypeById(3, itemIds[row]);
               String detail = "  " + (ScenarioTable.getTypeById(3, itemIds[row]) == 0 ? TextLoader.getText(222, "", (String[][]) null) : TextLoader.getText(221, "", (String[][]) null)) + " (" + title + " " + TextLoader.getText(2267, "", new String[][]{{"", "" + level}}) + ")";
               TipDialog.drawTextOutlined(name, left + 5, (rowHeight - lineHeight) / 2 + rowTop, 8321219, 0, 0);
               TipDialog.drawTextOutlined(detail, ScriptGraphics.getTextWidth(name) + (left + 5 + 10) - 5, rowTop + (rowHeight - lineHeight) / 2, 3381657, 0, 0);
               if (highlighted != 0) {
                  TipDialog.drawPanel(3, left - 2, rowTop - 3, width + 4, rowHeight + 6);
               }
            }
         }

         ScriptGraphics.setClip(savedClip[0], savedClip[1], savedClip[2], savedClip[3]);
      }

   }

   /**
    * Builds the member page: find button (2919) and back, rows for role list 2 when loaded, focus
    * on the list.
    */
   static void openMemberPage() {
      String[] labels = new String[]{"", ""};
      ItemGroups.removeGroup("choseMem", true);
      CommandBuffer.addCommandWithText(labels[0], 8, 2919, 2919, "", bottomPad);
      CommandBuffer.addCommandWithText(labels[1], 8, 2547, 2547, "", buttonWidth);
      if (ItemGroups.getItemCount("choseMem") == 0) {
         ItemGroups.addPositionedItem("choseMem", labels[0], TipDialog.panelX + 5, TipDialog.panelY + TipDialog.panelHeight - 5 - bottomMargin);
         ItemGroups.addPositionedItem("choseMem", labels[1], TipDialog.panelX + TipDialog.panelWidth - 5 - buttonWidth, TipDialog.panelY + TipDialog.panelHeight - 5 - bottomMargin);
      }

      ListManager.removeList("choseMem");
      if (ListManager.addList("choseMem", new short[]{(short) (TipDialog.panelX + 5), (short) (TipDialog.closeButtonY + 5), (short) (TipDialog.panelWidth - 15), (short) (TipDialog.bottomY - 15 - bottomMargin)}) == 0 && masterIds != null && masterIds[2] != null) {
         for(int index = 0; index < masterIds[2].length; ++index) {
            ListManager.appendItem("choseMem", 30);
         }
      }

      memberState = 0;
   }

   /**
    * Member page input: a row looks the role up in mode 0 (step 2, nextState 8); button 0 opens
    * find-king with setPhase(1), step 9 and nextState 8; back returns 0. While list 2 is awaited
    * the tip is marked dirty every frame.
    */
   static int handleMemberInput() {
      int listMode = 3;
      int state = TipDialog.getPressDelayState();
      byte selected;
      int inputResult;
      if (state == 0) {
         if (memberState == 1) {
            selected = ItemGroups.getSelectedIndex("choseMem");
            if ((ScriptSystem.hasState(1) || ScriptSystem.hasFlag(1)) && selected == 0) {
               memberState = 0;
               ScriptSystem.resetCounters();
            }
         }

         if (ScriptSystem.hasState(131072)) {
            memberState = 1;
            TipDialog.startPressDelay();
            ItemGroups.setSelectedIndex("choseMem", 0);
            ScriptSystem.resetCounters();
         } else if (ScriptSystem.hasState(262144)) {
            memberState = 1;
            TipDialog.startPressDelay();
            ItemGroups.setSelectedIndex("choseMem", ItemGroups.getFreeItemSlot("choseMem") - 1);
            ScriptSystem.resetCounters();
         }

         String command = ItemGroups.moveSelection("choseMem", memberState == 1 ? 3 : 2);
         if (command.endsWith("2")) {
            state = 2;
         } else if (command.endsWith("1")) {
            memberState = 1;
         }

         inputResult = ListManager.updateInput("choseMem", memberState != 0 ? 2 : listMode);
         if (ListManager.getItemCount("choseMem") <= 0 && memberState == 0) {
            memberState = 1;
         } else if (inputResult == ListManager.getItemCount("choseMem") && memberState == 0) {
            memberState = 1;
            ScriptSystem.resetCounters();
         } else if (inputResult <= -100) {
            memberState = 0;
         } else if (inputResult >= 10000) {
            memberState = 0;
            state = 2;
         }
      }

      if (listDirty) {
         TipDialog.setDirty(true);
      }

      if (state == 2) {
         if (memberState == 0) {
            if (masterIds != null && masterIds[2] != null && masterIds[2].length > 0) {
               nextState = 8;
               actionCode = 2;
               sendRoleInfoRequest(masterIds[2][ListManager.getCursor("choseMem")], (String)null);
               TipDialog.showTip(TextLoader.getText(2100, "", (String[][]) null));
               setMode(0);
            }
         } else if (memberState == 1) {
            selected = ItemGroups.getSelectedIndex("choseMem");
            if (selected == 1) {
               return 0;
            }

            if (selected == 0) {
               nextState = 8;
               actionCode = 9;
               setPhase(1);
               setupFindKing();
            }
         }
      }

      return -1;
   }

   /**
    * Draws role list 2 under notice 2908, or text 219 while awaited and 5 when empty.
    */
   static void drawMemberList() {
      BattleScreen.showNoticeById((short) 2908);
      ItemGroups.drawGroup("choseMem", memberState == 1, false);
      short left = ListManager.getStats("choseMem")[0];
      short top = ListManager.getStats("choseMem")[1];
      short width = ListManager.getStats("choseMem")[2];
      short height = ListManager.getStats("choseMem")[3];
      if (ListManager.getItemCount("choseMem") > 0 && !listDirty) {
         ListManager.drawList("choseMem", left + width, top, height);
         int rowHeight = ListManager.getStats("choseMem")[5] / ListManager.getItemCount("choseMem") - 3;
         short scrollOffset = ListManager.getStats("choseMem")[4];
         int[] savedClip = ScriptGraphics.getClip();
         ScriptGraphics.setClip(left, top - 3, width, height);

         for(int row = 0; row < ListManager.getItemCount("choseMem"); ++row) {
            int offset = ListManager.itemOffset("choseMem", row);
            // only rows inside the visible area are drawn
            if (offset + rowHeight - scrollOffset > 0 && offset - scrollOffset <= height) {
               int highlighted = ListManager.getCursor("choseMem") != row || memberState != 0 ? 0 : 1;
               TipDialog.drawPanel(5, left, top + offset - scrollOffset, width, rowHeight);
               int rowTop = top - scrollOffset + offset;
               String name = masterNames[2][row];
               String title = masterTitles[2][row];
               byte level = masterFlags[2][row];
               String detail = "  " + (masterLevels[2][row] == 0 ? TextLoader.getText(222, "", (String[][]) null) : TextLoader.getText(221, "", (String[][]) null)) + " (" + title + " " + TextLoader.getText(2267, "", new String[][]{{"", "" + level}}) + ")";
               TipDialog.drawTextOutlined(name, left + 5, top + offset + (rowHeight - lineHeight) / 2 - scrollOffset, 8321219, 0, 0);
               TipDialog.drawTextOutlined(detail, ScriptGraphics.getTextWidth(name) + (left + 5 + 10) - 5, top + offset + (rowHeight - lineHeight) / 2 - scrollOffset, 3381657, 0, 0);
               if (highlighted != 0) {
                  TipDialog.drawPanel(3, left - 2, rowTop - 3, width + 4, rowHeight + 6);
               }
            }
         }

         ScriptGraphics.setClip(savedClip[0], savedClip[1], savedClip[2], savedClip[3]);
      } else {
         TipDialog.drawPanel(5, left, top, width, height);
         TipDialog.drawTextOutlined(listDirty ? TextLoader.getText(219, "", (String[][]) null) : TextLoader.getText(5, "", (String[][]) null), left + 5, top + 10, 8321219, 0, 0);
      }

   }
}
