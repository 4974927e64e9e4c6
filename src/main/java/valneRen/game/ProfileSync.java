package valneRen.game;

import scriptAPI.api.DataStore;
import scriptAPI.api.ScriptGraphics;
import scriptAPI.api.ScriptResourceApi;
import scriptAPI.api.ScriptUtil;
import valneRen.data.GeneralCache;
import valneRen.data.Role;
import valneRen.data.TextLoader;
import valneRen.game.channel.ShareChannel;
import valneRen.game.comUI.TabBar;
import valneRen.net.PacketBuffer;
import scriptAPI.api.ScriptSystem;
import valneRen.SceneManager;
import valneRen.data.RoleTable;
import valneRen.game.comUI.ItemGroups;
import valneRen.game.comUI.ListManager;
import java.lang.reflect.Array;
import valneRen.game.comUI.CommandBuffer;
import valneRen.game.comUI.PanelManager;
import valneRen.data.CityTable;
import valneRen.data.PageData2;
import valneRen.data.PageDataStore;
import valneRen.data.ScriptData;
import valneRen.data.SlotTable;
import valneRen.data.UserSession;
import valneRen.data.BuildingTable;
import valneRen.data.UnitStats;
import scriptAPI.api.ScriptMath;
import valneRen.data.RecordTable;
import scriptAPI.api.Platform2;
import valneRen.game.comUI.RollField;

/**
 * This class holds the general-profile screen state in static fields. layoutLabels recomputes all
 * panel and button rectangles from the current screen and layout mode.
 */
public class ProfileSync {
    static byte[] buffer;
    static short[][] heroStats;
    static int cityId;
    static long fiefId;
    // --- static fields & constants ---
    // current screen state of the general panel
    static byte pendingAction;
    static final byte CODE_0 = 0;
    static final byte CODE_1 = 1;
    static final byte CODE_2 = 2;
    static final byte CODE_3 = 3;
    static final byte CODE_4 = 4;
    static final byte CODE_5 = 5;
    static final byte CODE_6 = 6;
    static final byte CODE_7 = 7;
    static final byte ACTION_BACK = 8;
    static final byte CODE_9 = 9;
    static final byte KIND_TRAIN = 10;
    static final byte ACTION_CONFIRM = 11;
    static final short strengthenTextIdA = 2013;
    static final short confirmTextId = 2012;
    static final short cancelTextId = 2014;
    static final short strengthenTextIdD = 2010;
    static final short hintTextId = 2007;
    static short[] activeRect;
    static short[] footerRect;
    static long coinCost;
    static int selectedIndex;
    static final String itemlistRecruitKey = "itemlist_recruit";
    static short[] firstButtonRect;
    static short[] skillTextBuf;
    static short[] leftActionRect;
    static short[] rightActionRect;
    static short[] centerActionRect;
    static short[] extraActionRect;
    static boolean flushPending;
    static byte generalTab;
    public static String commandName;
    public static byte checkFlagA;
    public static byte checkFlagB;
    public static boolean configEnabled;
    public static short[] configValues;
    static final byte STATE_RECRUIT = 12;
    static final byte STATE_DISMISS = 13;
    static final byte STATE_SOLDIER = 14;
    static final byte STATE_ASSIGN = 15;
    static final byte STATE_RECALL = 16;
    static final byte ACTION_ID_17 = 17;
    static final byte ACTION_ID_18 = 18;
    static final byte ACTION_ID_20 = 20;
    static final byte ACTION_ID_22 = 22;
    static final byte ACTION_ID_23 = 23;
    static final byte ACTION_ID_24 = 24;
    static final byte ACTION_ID_26 = 26;
    static final byte ACTION_ID_27 = 27;
    static final byte ACTION_ID_28 = 28;
    static final byte STATE_CLOSE = 29;
    static final byte ACTION_ID_30 = 30;
    static int equipMode;
    static int selectedIndex2;
    static int mode;
    static int busyState;
    static boolean active;
    static final String labelNameKey = "general_labelname";
    static int scrollOffset;
    static int[] columnOffsets;
    static String cachedText;
    static short infoY;
    static int maxCoin;
    static int stateIndex;
    static final String changeNameKey = "changename";
    static short[][][] bufGrid;
    static short[][][] downFrames;
    static short[][] labelGrid;
    public static byte confirmState2;
    static int cachedMode;
    public static boolean trainingActive;
    public static short configShort;
    public static long generalKey;
    public static byte sendState;
    public static byte mode2;
    public static final byte STATE_IDLE = 0;
    public static final byte STATE_LIST = 2;
    public static final byte STATE_DETAIL_1 = 3;
    public static final byte MENU_GROUP = 4;
    public static final byte STATE_CONFIRM = 5;
    static byte listMode = 0;
    public static short panelX;
    public static short panelY;
    public static short panelWidth;
    public static short panelHeight;
    public static String panelTitle;
    static int autoAssignFlag;
    static short currentListIndex;
    static short listRowPos1;
    static short displayField;
    static short displayLimit;
    static long lastRequestTime;
    static long lastRefreshTime;
    static long lastUpdateTime;
    static long lastSyncTime;
    static int pendingCount;
    static byte trainState;
    static final byte PHASE_0 = 0;
    static final byte PHASE_1 = 1;
    static final byte PHASE_2 = 2;
    static final byte PHASE_3 = 3;
    static final byte PHASE_4 = 4;
    static final byte PHASE_5 = 5;
    static final byte PHASE_6 = 6;
    static final byte PHASE_7 = 7;
    static final byte PHASE_8 = 8;
    static final byte PHASE_9 = 9;
    static long[] queuedIds;
    static byte queueMode;
    static short[] queueValues;
    static byte sortMode;
    static byte sortOrder;
    static int sortIndex;
    static final String trainPanelKey = "infopanel_train";
    static int trainIndex;
    static int[] attributeValues;
    static int[] attributeLimits;
    static int attributeIndex;
    static long trainStartTime;
    static long trainEndTime;
    static int[] bonusValues;
    static int[] bonusLimits;
    static int[] bonusCosts;
    static final String addSoldierListKey = "itemlist_addso";
    static int soldierCount;
    static byte[] soldierTypes;
    static int soldierIndex;
    static long soldierCost;
    static int soldierMax;
    static short[] addButtonRect;
    static short[] subButtonRect;
    static short[] countRect;
    static short[] confirmRect;
    static byte soldierMode;
    static long[] soldierIds;
    public static byte recruitState;
    public static boolean recruitPending;
    public static int recruitIndex;
    public static int recruitCount;
    public static long recruitId;
    public static boolean recruitRefresh;
    static byte promoteState;
    static final byte PROMOTE_26 = 26;
    static final byte PROMOTE_28 = 28;
    static final byte PROMOTE_30 = 30;
    static final byte PROMOTE_32 = 32;
    static final byte PROMOTE_34 = 34;
    static final byte PROMOTE_36 = 36;
    static final byte PROMOTE_38 = 38;
    static final byte PROMOTE_40 = 40;
    static final byte PROMOTE_42 = 42;
    static final byte PROMOTE_43 = 43;
    static final byte PROMOTE_44 = 44;
    static final byte PROMOTE_45 = 45;
    static final byte PROMOTE_46 = 46;
    static final byte PROMOTE_47 = 47;
    static final byte PROMOTE_48 = 48;
    static final byte PROMOTE_50 = 50;
    static String promoteText;
    static byte promoteMode;
    static short[] promoteValues;
    public static final byte PROMOTE_LIMIT = 5;
    public static short[] promoteIds;
    public static boolean promoteDone;
    static int[][] loyaltyTable;
    static int loyaltyIndex;
    static int loyaltyValue;
    static boolean loyaltyDirty;
    public static final byte RESULT_0 = 0;
    public static final byte RESULT_1 = 1;
    public static final byte RESULT_2 = 2;
    public static final byte RESULT_M1 = -1;
    public static final byte RESULT_M2 = -2;
    public static final byte RESULT_M3 = -3;
    public static final byte RESULT_M4 = -4;
    public static final byte RESULT_M5 = -5;
    public static byte advanceState;
    public static final byte ADVANCE_0 = 0;
    public static final byte ADVANCE_2 = 2;
    public static final byte ADVANCE_4 = 4;
    public static short[] advanceValues;
    public static String advanceText;
    static boolean listLoaded;
    static int[] drawListIds;
    static int[] drawListLevels;
    static int[] drawListStars;
    static int[] drawListFlags;
    static int drawListCount;
    static int drawListIndex;
    static int[] famousIds;
    static int[] famousLevels;
    static int[] famousStars;
    static int[] famousFlags;
    static int famousCount;
    static int famousPage;
    static int famousPageCount;
    static int famousIndex;
    static int[] famousOrder;
    static int famousSelected;
    static short infoX;
    static short infoTop;
    static short infoWidth;
    static short infoHeight;
    static short infoLineHeight;
    static boolean infoVisible;
    static boolean infoDirty;
    static long senderId;
    static String senderName;
    static long targetId;
    static String targetName;
    static byte messageType;
    static short messageCode;
    static short messageArg;
    static String messageText;
    static long replyId;
    static String replyName;
    static byte replyType;
    static short replyCode;
    static short replyArg;
    static long inquiryId;
    static String inquiryName;
    static int inquiryCost;
    static String inquiryText;
    static int inquiryState;
    static short[] famousButtonRect;
    static short[] famousListRect;
    static int famousScroll;
    static int famousRows;
    static int famousColumns;
    static int famousCursor;
    static int famousRequest;
    public static final int SEARCH_0 = 0;
    public static final int SEARCH_M1 = -1;
    public static final int SEARCH_M2 = -2;
    public static final int SEARCH_M3 = -3;
    public static final int SEARCH_M4 = -4;
    public static final int SEARCH_M5 = -5;
    public static final int LOOKUP_M1 = -1;
    public static final int LOOKUP_1 = 1;
    public static final int LOOKUP_M2 = -2;
    public static final int LOOKUP_M3 = -3;
    static int drawPage;
    static int drawPageCount;
    static int drawColumns;
    static int drawRows;
    static int drawCursor;
    static int[] drawOrder;
    static int drawScroll;
    static int drawSelected;
    static short[] drawButtonRect;
    static short[] drawListRect;
    static int detailIndex;
    static int detailCount;
    static int[] detailIds;
    static int[] detailLevels;
    static int[] detailStars;
    static int[] detailFlags;
    static int detailScroll;
    static int detailRows;
    static int detailCursor;
    static boolean detailLoaded;
    static boolean detailDirty;
    static int detailState1;
    public static final int QUERY_M4 = -4;
    public static final int QUERY_M5 = -5;
    public static long[] generalListIds;
    public static String[] generalListNames;
    public static byte[] generalListLevels;
    public static byte[] generalListStars;
    public static short[] generalListIcons;
    public static String[] generalListTitles;
    public static String[] generalListCities;
    public static byte[] generalListStates;
    public static String[] generalListOwners;
    public static short[] generalListTypes;
    public static byte[] generalListFlags;
    public static long[] generalListExp;
    public static long[] generalListNextExp;
    public static short[] generalListForce;
    public static short[] generalListIntellect;
    public static short[] generalListCommand;
    public static short[] generalListGrowth;
    public static short[] generalListSoldiers;
    public static short[] generalListMaxSoldiers;
    public static short[] generalListHealth;
    public static short[] generalListLoyalty;
    public static short[] generalListSkills;
    static byte queryMode;
    public static final int QUERY_TYPE_0 = 0;
    public static final int QUERY_TYPE_1 = 1;
    public static final int QUERY_TYPE_2 = 2;
    static byte querySort;
    static byte queryFilter;
    static String[] cachedNames;
    static short[] cachedIcons;
    static byte[] cachedLevels;
    static long[] cachedIds;
    static short[] cachedTypes;
    static String[] cachedTitles;
    static short[] cachedStars;
    static byte[] cachedStates;
    static short[] cachedForce;
    static short[] cachedIntellect;
    static short[] cachedCommand;
    static short[] cachedGrowth;
    static short[] cachedSoldiers;
    static short[] cachedHealth;
    static boolean[] cachedSelected;
    static int cachedCount;
    public static final int QUERY_0 = 0;
    public static final int QUERY_M1 = -1;
    public static final int QUERY_M2 = -2;
    public static final int QUERY_M3 = -3;
    public static short[] generalListArmies;
    static byte infoMode;
    static byte tabIndex;
    static byte pageMode;
    /**
     * The general arrays run in parallel and are all indexed by selectedIndex2.
     */
    public static long[] generalIds;
    public static String[] generalNames;
    public static short[] generalIcons;
    static String[] generalTitles;
    public static int[] generalLevels;
    static int[][] generalAttributes;
    static final byte SLOT_COUNT = 6;
    static long[] generalExp;
    static String[] generalCities;
    static byte[] generalStates;
    static short[] generalArmies;
    /**
     * Screen size and platform code are read once, when the class loads. Every size derived from
     * them keeps those values even if the screen changes later.
     */
    /**
     * Screen size is read once, when the class initializes.
     */
    static final int screenWidth = ScriptUtil.getScreenWidth();
    static final int screenHeight = ScriptUtil.getScreenHeight();
    static final int platformCode = Platform2.getPlatform();
    /**
     * The 240-pixel-wide screen is the base, with 3 pixels per unit. A 240-wide screen gives 3 and
     * a 480-wide screen gives 6. unitHeight does the same with a 320-pixel base height.
     */
    /**
     * Scales with screen width. A 480-pixel screen gives 480*3/240 = 6.
     */
    /**
     * These scale with the screen. A 240-wide screen gives unitSize 3 and buttonWidth 46, and a
     * 320-high screen gives rowGap 3.
     */
    /**
     * Integer division rounds down: a 320-wide screen gives 960 / 240 = 4. The narrow buttons
     * (unitSize*2+40) are then 48 wide and the wide ones (unitSize*2+80) 88.
     */
    /**
     * Scales with screen width. A width of 240 gives 3 and 480 gives 6, so popupWidth is 66 or 72.
     */
    static int unitSize = screenWidth * 3 / 240;
    static int unitHeight = ProfileSync.screenHeight * 3 / 320;
    static int scrollX = 0;
    static int scrollY = 0;
    static int scrollStep = 0;
    static int buttonHeight = TipDialog.getFrameWidth(8);
    /**
     * Java runs static initializers in textual order, so unitSize must stay declared above this
     * line. If it moved below, unitSize would still be 0 here and buttonWidth would come out as
     * just 40.
     */
    static int buttonWidth = unitSize * 2 + 40;
    static int wideButtonWidth = ProfileSync.unitSize * 2 + 60;
    static byte lastMode = 0;
    static short generalIconId = 2126;
    static short headerImageId = 2759;
    static short footerImageId = 2762;
    static short trainImageId = 2578;
    static short starImageId = 2757;
    static short lockImageId = 2746;
    static short arrowImageId = 2742;
    static short levelImageId = 2747;
    static short nameImageId = 2760;
    static short stateImageId = 2758;
    public static boolean refreshPending = false;
    /**
     * This table has 23 rows, the same count as the 23 entries in buttonKeys.
     */
    static short[][] buttonImageIds = {{2933, 2933}, {2935, 2935}, {2936, 2936}, {2932, 2932}, {2938, 2938},
			{2577, 2577}, {2580, 2580}, {2562, 2562}, {2578, 2578}, {2565, 2565}, {2551, 2551}, {2572, 2572},
			{2569, 2569}, {2547, 2547}, {2576, 2576}, {2567, 2567}, {2570, 2570}, {2558, 2558}, {2564, 2564},
			{2582, 2582}, {2939, 2939}, {2944, 2944}, {2961, 2961}};
    static String[] buttonKeys = {"popup_check", "popup_addhealth", "popup_addsoldier", "popup_fillup",
			"popup_return", "small_shuffle", "small_add", "small_addhealth", "small_train", "small_promote",
			"small_fillup", "small_sure1", "small_cancel", "small_return", "big_advanceone", "big_skillillu",
			"small_sure", "small_adjust", "small_relieve", "small_changename", "popup_recruit", "popup_detail",
			"popup_callback"};
    static String[] menuKeys = {"general_commmandlist_popup", "General_SURE_CANCEL", "General_AdvanceOneLoyal"};
    static String responsingKey = "responsing";
    static String generalTabKey = "generalTabName";
    static byte tabMode = 0;
    public static byte confirmState = 0;
    /**
     * The starting value 2 matches the value that layoutLabels restores on every run.
     */
    static int cursor = 2;
    /**
     * There are five rows here. layoutLabels uses only the first two when lastMode is 2.
     */
    static final short[][] emptyTable = {
			{2267, 2261},
			{2268, 2262},
			{2269, 2263},
			{2270, 2264},
			{8114, 8115}
	};
    static short[] outerBounds = new short[4];
    static short[] frameRect = new short[4];
    static short[] panelRect = new short[4];
    static short[] buttonBoundsA = new short[4];
    static short[] buttonBoundsB = new short[4];
    static short[] buttonBoundsC = new short[4];
    static short[] buttonBoundsD = new short[4];
    static short[] barRect = new short[4];
    static short[] buttonBoundsF = new short[4];
    static int pageIndex = 0;
    static short[][][] frameSetsA = new short[10][][];
    static short[][][] frameSetsB = new short[10][][];
    static short[][] generalIconsC = new short[10][];
    static String attributeListKey = "Itemlist_attribute";
    static int loadedFlag = 0;
    /**
     * These labels are resolved once, when the class loads. The trailing empty entry makes six
     * slots from five text ids.
     */
    static String[] buildLabels = {
			TextLoader.getText(1259, "di_武力加攻", (String[][])null),
			TextLoader.getText(1260, "di_智力加防", (String[][])null),
			TextLoader.getText(1261, "di_统帅加兵", (String[][])null),
			TextLoader.getText(1262, "di_成长值高", (String[][])null),
			TextLoader.getText(1263, "di_在战斗时", (String[][])null), ""
	};
    static String stateKey = "generalstateinfo";
    static String[] stateLabels = {
			TextLoader.getText(77, "di_空闲", (String[][])null),
			TextLoader.getText(621, "di_联网出征", (String[][])null),
			TextLoader.getText(1269, "di_防守", (String[][])null),
			TextLoader.getText(1270, "di_被俘虏", (String[][])null),
			TextLoader.getText(1271, "di_死亡", (String[][])null),
			TextLoader.getText(1272, "di_修炼", (String[][])null),
			TextLoader.getText(1273, "di_作战中", (String[][])null),
			TextLoader.getText(1274, "di_待招募", (String[][])null),
			TextLoader.getText(167, "di_按钮返回", (String[][])null), "（辞）"
	};
    static String hintText = "";
    static int hintIndex = 0;
    // 0: info panel has focus, 1: buttons have focus
    static byte listMode2 = 0;
    static String countText = "0";
    static byte filterMode = 0;
    // Maps the on-screen equipment slot order to the stored slot index
    static final int[] columnOrder = {1, 2, 0, 3};
    private static final int[] tierColors = {
			14013395,
			2342629,
			2420745,
			16776960
	};
    static short[][] armyTable = {
			{3, 178, 198},
			{34, 179, 199},
			{35, 180, 200},
			{119, 181, 201},
			{120, 182, 202},
			{121, 183, 203},
			{122, 184, 204},
			{123, 185, 205}
	};
    static byte flagByteDf = 0;
    public static boolean confirmPending = false;
    public static boolean cancelPending = false;
    private static int[] itemColors = {
			13879753,
			12765440,
			13244697,
			10692264,
			16737792
	};
    static String tokenHintText = TextLoader.getText(1361, "di_说明勇士令", (String[][])null);
    static String inputText = "";
    static String infoPanelId = "Infopanel_GenralListDraw";
    static String listPanelId = "GeralDrawList";
    static String[] inputIds = { "bInput2" };
    static String[] defaultNames = { "" };
    private static final short[] buttonIds = { 2859, 2890, 2889, 2547 };
    /**
     * The monarch name from Role.getName() is substituted once, at class load. A later name change
     * does not reach this text until the class is loaded again.
     */
    // The ruler's name is read once, when the class initialises, so a later rename does not show
    // up in this hint.
    static String exchangeHint = TextLoader.getText(1362, "re_说明包打听", new String[][] {
			{ "君主名", Role.getName() }
	});
    static String infoIndexKey = "infopanel_idx";
    static String famousGeneralKey = "infopanel_famousgeneral";
    static int inputMode = 0;
    // Same text key as the album text in the info layout, but without the leading newline.
    static String drawHintText = TextLoader.getText(1325, "di_取得将领画册", (String[][])null);
    static String drawListKey = "genraldrawlist";
    static String generalInfoKey = "generanInfo";
    static final short[][] infoRowsTemplate = {
			{3094, 3093},
			{3106, 3105},
			{3102, 3101}
	};
    static String famousItemListKey1 = "FamousGenralItemList";
    static byte famousTabNone = 0;
    static byte famousTabForce = 1;
    static byte famousTabIntellect = 2;
    static byte famousTabCommand = 3;
    static byte famousTabGrowth = 4;
    static String famousGeneralListKey = "famousgeneralItemlist";
    static String famousCommonListKey = "famousgeneralcommonlist";
    static String famousInfoKey = "famousGeneralInfoCom";
    static String famousPanelKey = "infopanelFamousGeneral";
    public static short headerX = 0;
    public static short currentGeneralIndex = 0;
    // 装备商店状态
    static byte detailState;
    static String[] generalNames3;
    static short[] portraitIds;
    static byte[] attrFlags;
    static short[][] iconTable;
    static short[] recruitData;
    static final int lineHeight = ScriptGraphics.getLineHeight();
    /**
     * A 640-pixel screen height gives 640*3/320 = 6.
     */
    static int rowGap = screenHeight * 3 / 320;
    static boolean expanded;
    static short iconSpriteA = 2759;
    static short iconSpriteB = 2762;
    static short iconSpriteC = 2578;
    static short iconSpriteD = 2757;
    static short iconSpriteE = 2746;
    static short closeIconId = 2742;
    static short panelIconId = 2747;
    static short infoTitleIconId = 2758;
    static int growState = 0;
    static short[] equipButtonBounds = new short[4];
    static String[] attrNames;
    static byte growMode = 0;
    static int extraValue;
    static long coinRate;
    static long pendingRoleKeyB;
    static boolean dialogPending;
    static short roleAttack;
    static short roleDefense;
    static short costTotal;
    static short bravePassCount;
    static short costId;
    static boolean roleFlag;
    static byte modeFlag;
    static byte growFlag = 0;
    static String[] inputNames = { "bInput2" };
    static String[] inputValues = { "" };
    static byte currentPage = 0;
    static String drawTitle = null;
    static byte roleRarity = 0;
    static int exchangeResult = 0;
    static byte cityKind;
    static final byte SECTION_COUNT = 5;
    static long firstEntryId;
    static String descText;
    static long firstEntryValue;
    static String firstEntryText;
    static byte areaId;
    static short firstEntryX;
    static short firstEntryY;
    static String noDataText;
    static long thirdValue;
    static byte targetArea;
    static short targetX;
    static short targetY;
    static long fourthValue;
    static String fourthText;
    static int entryType;
    static String mainText;
    public static long[] famousGeneralIds;
    public static byte[] generalGenders;
    public static byte[] generalFactions;
    public static String[] generalFactions2;
    public static String[] generalBios;
    public static byte[] generalGrades;
    public static String[] generalTags;
    public static short[] generalRanks;
    public static byte[] generalLoyalty;
    public static long[] generalExpA;
    public static long[] generalExpB;
    public static short[] generalAttackValues;
    public static short[] generalDefenseValues;
    public static short[] generalGrowth;
    public static short[] generalCommandValues;
    public static short[] generalSpeedValues;
    public static short[] attackVals;
    public static short[] generalLuckValues;
    public static short[] defenseVals;
    public static short[] generalItemSlots;
    public static short[] generalBondValues;
    static String extraText = "";
    static final byte STATE_DETAIL = 9;
    static final byte STATE_CONFIRM_4 = 3;
    // ========= State =========
    static int selIdx = 0;
    static byte phase = 0;
    static final byte STATE_CATEGORY_SELECT = 1;
    static final byte STATE_MENU_OPEN = 2;
    static final byte STATE_RESULT = 4;
    static final byte STATE_TEXT_INPUT = 5;
    static final byte STATE_SEARCH = 6;
    static final byte STATE_PAGE = 7;
    static final byte STATE_BACK = 8;
    static int generalIndex;
    static int menuIndex;
    static String gpage_text;
    static int pendingAmount;
    static short[][][] _rectColors;
    static short[][][] _rectPositions;
    static short[][] _rectBorderColors;
    public static byte gpage_widget;
    static int CurrentValIntSubArray;
    public static boolean bulist_show;
    static byte viewMode;
    static byte generalType;
    public static long[] currentEntries;
    static String[] _gen_array;
    static String[] _gen_array2;
    static final int _gameWidth = ScriptUtil.getScreenWidth();
    static final int _gameHeight = ScriptUtil.getScreenHeight();
    static int _listH = (_gameWidth * 3) / 240;
    static int _itemH = (_gameHeight * 3) / 320;
    static int _titleW = 0;
    static int _titleH = 0;
    static int _titleY = TipDialog.getFrameWidth(8);
    static int _detailH = _listH * 2 + 40;
    static int _msgW = _listH * 2 + 60;
    static byte GACHA_POOL = 0;
    static short TEXT_DETAIL = 2126;
    static short TEXT_NOT_ENOUGH = 2742;
    static short CANCEL_ITEM_ICON = 2747;
    static short PRODUCTION = 2760;
    static short SOLDIER = 2758;
    static String[] popupKeys = {"general_commmandlist_popup", "General_SURE_CANCEL", "General_AdvanceOneLoyal"};
    static String RESPONSING = "responsing";
    static int logRow = 2;
    static short[] CONFIRM_RECT = new short[4];
    static String TITLE_LEVEL_UP = "generalstateinfo";
    static int currentPass = 0;
    public static byte activeState;
    static int listCount;
    // touch areas of the decrease / increase buttons for the train count
    static int[] rectA;
    static int[] rectB;
    static byte cyIndex;
    static long[] cityTimes;
    public static long checkSkillCost;
    public static boolean checkRunning;
    static byte flagByteL;
    static short[] costs;
    // 面板宽度/高度
    static int panelWidth2 = 0;
    static int panelHeight2 = 0;
    public static boolean dirty = false;
    static String responseKey = "responsing";
    static String tabKey = "generalTabName";
    static String selectedId = "0";
    public static short[] skillLevels;
    public static boolean pageRefresh;
    static boolean busy;
    static short cachedX;
    static short cachedY;
    static short barValueA;
    static short barValueB;
    static long barTimeA;
    static long barTimeB;
    static short[] savedRect;
    static long equipUid;
    static long channelTime;
    static int equipSlot;
    static short[] infoData;
    static byte clickPhase;
    static short[] buttonRects;
    static int[][] hitRects;
    static int cursorSprite;
    static int growCursor;
    static byte flagbyte = 0;
    static short[] listRowPos;
    static byte recruitKind = 0;
    public static int checkSkill;
    public static short[] skillIds;
    public static String skillLabel;
    public static int checkSkillType;
    static int popupWidth = unitSize * 2 + 60;
    public static byte menuState;
    public static byte skillbookState;
    public static boolean showHint;
    static int listMode8;
    // width of each button in the training confirm dialog
    static int buttonWidth8 = unitSize * 2 + 60;
    public static final byte ACTION_COMPOSE_2 = 2;
    public static final byte ACTION_SHOP = 4;
    public static long playerKey;
    static byte currentList;
    static boolean fullyLoaded;
    static boolean canTrain;
    static boolean canAfford;
    static int currentPage2;
    static int generalSlot;
    static int generalListIndex;
    static boolean cancelFlag;
    static String[] generalNames2;
    static short[] capacity;
    static String[] famousNames;
    static byte statusByte;
    static int[] indexTable;
    static String famousPageTitle = TextLoader.getText(1361, "", null);
    // 武将列表
    static String famousItemListName = "FamousGenralItemList";
    static byte equipSubState;
    static int[] levyButtonRect;
    static int[] releaseButtonRect;
    static int[] switchButtonRect;
    static int selectedItemIndex;
    static int currentSoldierType;
    static long reinforceMax;
    static int pendingTypeId;
    static short[] tabRectFirst;
    static short[] tabRectSecond;
    static short[] tabRectThird;
    static short[] tabRectFourth;
    static byte equipSlotCursor;
    static int cityKind10;
    // ============================================================
    // 字段
    // ============================================================
    static final int fullWidth = ScriptUtil.getScreenWidth();
    static final int fullHeight = ScriptUtil.getScreenHeight();
    static final int rowHeight = ScriptGraphics.getLineHeight();
    static final short STRENGTHEN_TEXT_ID_ATK = 2013;
    static final short STRENGTHEN_TEXT_ID_CONFIRM = 2012;
    static final short STRENGTHEN_TEXT_ID_CANCEL = 2014;
    static final short STRENGTHEN_TEXT_ID_INFO = 2010;
    static final short STRENGTHEN_TEXT_ID_HINT = 2007;
    static long[] equipUids;
    static byte storeState;
    static int contentHeight = 0;
    static byte direction;
    static byte dropFlag;
    static byte listType;
    static int[][] pageStats;
    static String[] buttonLabels;
    static String[] buttonNames = new String[]{
            "general_commmandlist_popup",
            "General_SURE_CANCEL",
            "General_AdvanceOneLoyal"
    };
    static String respondingText = "responsing";
    static String famousItemListKey = "famousgeneralItemlist";
    static short[] costList2;
    static String[] generalRowNames;
    static short[] listBounds;
    static int itemListState;
    static int selectedGeneral;
    static int commonListResult;
    static int infoComResult;
    static byte currentState = 0;
    static int itemHeight;
    static byte STATE_WAIT_CHANGE = 2;
    static byte STATE_WAIT_LOAD = 3;
    static int infoPanelState;
    static byte STATE_CONFIRM2 = 4;
    static String commonListComponent = "famousgeneralcommonlist";
    static String famousInfoComId = "famousGeneralInfoCom";
    static String infoPanelFamousId = "infopanelFamousGeneral";
    static int[] cmd1Rect;
    static int[] cmd2Rect;
    static int[] cmd3Rect;
    static int[] cmdRect;
    static int selectedPanel;
    static int listFocus;
    static int[] defendBtnRect;
    static int[] attackBtnRect;
    static int[] retreatBtnRect;
    static int[] guardBtnRect;
    static int textHeightA;
    static int textHeightB;
    static int textAreaHeight;
    static int selectedOption;
    static int[] bottomRect;
    static int bottomState;
    static int selectedRow;
    static byte listSort;
    static short[] costList;
    static byte[] entryKinds;
    static long[] entryTimes;
    static short[] itemIds;
    static byte[] itemKinds;
    static short[] itemLevels;
    static short[] itemForces;
    static short[] itemStats;
    static short[] itemCosts;
    static short[] itemRanges;
    static short[] itemTimes;
    static byte flagState;
    private static final short[] buttonIdsTable = new short[]{2859, 2890, 2889, 2547};
    static int buttonGroupY;
    static int entryCount;
    static int[] infoRect;
    static int infoGap;
    static int infoSelected;
    static int infoStage;
    static int infoTab;
    static int[] secondTabRect;
    static int[] emptyRect;
    static int[] backRect;
    static int[] headerBounds;
    static int itemCount;
    static int panelMode;
    static int famousItemCount;
    static int familyCount;
    static int savedValue;
    static short[] panelBounds;
    static String[] nameList;
    static int hoverIndex = 0;
    static byte pageCursor = 0;
    static byte STATE_BROWSE = 1;
    static final byte STATE_LIST_15 = 1;
    static byte[] tabFlags;
    /**
     * handleGeneralInput and draw compare pendingAction with literal numbers, not with these constants.
     * Several states in use (2, 5, 11, 14, 15, 17, 18, 20, 22, 23, 24, 26, 27, 30) have no named
     * constant.
     */
    static final byte STATE_MAIN = 0;
    static final byte STATE_VIEW = 3;
    static final byte STATE_PREVIEW = 4;
    static final byte STATE_LOYALTY_INPUT = 6;
    static final byte STATE_RENAME = 7;
    static final byte STATE_EQUIP = 8;
    static final byte STATE_SKILL = 9;
    static final byte STATE_ATTRIBUTE = 10;
    static long loyaltyAmount;
    static final byte STATE_RENAME_DIALOG = 12;
    static final byte STATE_TROOP_INPUT = 13;
    static final byte STATE_FORMATION = 16;
    static final byte STATE_DISMISS_WAIT = 28;
    static final byte STATE_REINSTATE_CONFIRM = 29;
    static int pointCursor;
    static int[] attributePoints;
    static short pointLimit;
    static int maxLoyaltyGain;
    static short[][][] buttonPositions;
    static short[][][] buttonFrames;
    static short[][] buttonTextIds;
    static long[] idList;
    public static final byte NO_VALUE = -1;
    static int pendingCommand;
    static byte listFilter;
    static short[] rowIcons;
    static long[] recruitIds;
    static int popupWidth2 = ProfileSync.unitSize * 2 + 40;
    static int pendingPoints = 0;
    public static boolean payPromptShown = false;
    public static boolean payDialogOpen = false;
    static int generalCursor;
    static int side;
    static byte addPointType;
    static byte subMode;
    static byte subState;
    static short[] iconIds;
    static byte[] heroLevels;
    static boolean recruitListReady;
    public static byte generalKind;
    public static byte generalLevel;
    static final byte PAGE_ID = 17;
    static short[] valueTable;
    static final byte SUB_PAGE_ID = 6;
    static short[] buttonIds18 = new short[4];
    static byte[] flags;
    static byte flagByte;
    static int soldierKind;
    static byte generalSide;
    static short[] labelIds;
    public static final byte TAB_COUNT = 4;
    static final byte MENU_COUNT = 6;
    static String[] tipTexts;
    static boolean awaitingReply;
    static short[] recordHeader;
    static String[] recordNames;
    static short[] recordValues;
    static byte[] recordTypes;
    static short[] recordLevels;
    static short[] recordForce;
    static short[] recordIntellect;
    static short[] recordCommand;
    static short[] recordLoyalty;
    static short[] recordExtra;
    static int recordCount;
    static int visibleRecordCount;
    static int prisonWidth = 0;
    static int prisonHeight = 0;
    static int bottomMargin = TipDialog.getFrameWidth(8);
    static String[] popupGroups = {"general_commmandlist_popup", "General_SURE_CANCEL", "General_AdvanceOneLoyal"};


	static void layoutLabels() {
		// on larger screens the panel height follows the layout's design height
		int height;
		if (BattleScreen.getLayoutMode() == 0) {
			if (ProfileSync.screenHeight < 320) {
				height = ProfileSync.screenHeight;
			} else {
				// Integer arithmetic scales the height to 195/340 of the screen height plus 208.
				// For example, a 320-pixel screen gives (320 + 208) * 195 / 340 = 302, and a
				// 640-pixel screen gives 848 * 195 / 340 = 486.
				height = (BattleScreen.screenHeight + 208) * 195 / 340;
			}
		} else if (ProfileSync.screenHeight < 320) {
			height = ProfileSync.screenHeight;
		} else {
			height = (BattleScreen.getDesignHeight() + 208) * 195 / 340;
		}
		// The outer box is centred vertically. When the screen is under 320 pixels, height equals
		// the screen height, so the top is 0 and the box fills the screen.
		outerBounds = new short[] {
				(short) TipDialog.panelX,
				(short) ((ProfileSync.screenHeight - height) / 2),
				(short) TipDialog.panelWidth,
				(short) height
		};
		// The frame starts below the general icon image plus a 10-pixel gap. Its height shrinks by
		// the same amount, so its bottom edge stays on the outer box's bottom edge.
		frameRect = new short[] {
				outerBounds[0],
				(short) (outerBounds[1] + ScriptResourceApi.getImageHeight(generalIconId, 0) + 10),
				outerBounds[2],
				(short) (outerBounds[3] - (ScriptResourceApi.getImageHeight(generalIconId, 0) + 10))
		};
		// The panel is inset 5 pixels on each side, which is why the width loses 10. Its height
		// also leaves room for the header image, 12 pixels of spacing and a bottom button row of
		// frame width 8.
		panelRect = new short[] {
				(short) (frameRect[0] + 5),
				(short) (frameRect[1] + ScriptResourceApi.getImageHeight(1876, 0) + 5),
				(short) (frameRect[2] - 10),
				(short) (frameRect[3] - ScriptResourceApi.getImageHeight(1876, 0)
						- 12 - TipDialog.getFrameWidth(8))
		};
		// The tab is removed before it is added, so running the layout again replaces the earlier
		// tab under this key.
		TabBar.removeTab("general_labelname");
		TabBar.addTab("general_labelname", frameRect);
		int length = emptyTable.length;
		// In mode 2 only the first two rows of emptyTable become tab items. Otherwise all five
		// rows are used.
		if (lastMode == 2) {
			length = 2;
		}
		for (int i = 0; i < length; i++) {
			TabBar.addItem("general_labelname", ProfileSync.emptyTable[i], null);
		}

		// This button sits at the top-right corner, 5 pixels in from the right edge. Its width and
		// height use the same formulas as buttonWidth and buttonHeight. On a 240-wide screen that
		// width is 3 * 2 + 40 = 46.
		buttonBoundsA = new short[] {
				(short) (outerBounds[0] + outerBounds[2] - (unitSize * 2 + 40) - 5),
				(short) (outerBounds[1] + 10),
				(short) (unitSize * 2 + 40),
				(short) TipDialog.getFrameWidth(8)
		};
		// This is the first of the bottom button row. All bottom buttons share this y, which is
		// buttonHeight plus 5 pixels above the outer box's bottom.
		buttonBoundsD = new short[] {
				(short) (outerBounds[0] + 5),
				(short) (outerBounds[1] + outerBounds[3] - buttonHeight - 5),
				(short) buttonWidth,
				(short) buttonHeight
		};
		// The second button is placed one buttonWidth plus a 5-pixel gap to the right of the
		// first.
		buttonBoundsB = new short[] {
				(short) (outerBounds[0] + 10 + buttonWidth),
				(short) (outerBounds[1] + outerBounds[3] - buttonHeight - 5),
				(short) buttonWidth,
				(short) buttonHeight
		};
		// The third button follows the second after another 5-pixel gap, at 15 + 2 * buttonWidth
		// from the left.
		buttonBoundsC = new short[] {
				(short) (outerBounds[0] + 15 + buttonWidth + buttonWidth),
				(short) (outerBounds[1] + outerBounds[3] - buttonHeight - 5),
				(short) buttonWidth,
				(short) buttonHeight
		};
		// This button is aligned to the right edge with the same 5-pixel margin as the left-hand
		// buttons.
		buttonBoundsF = new short[] {
				(short) (outerBounds[0] + outerBounds[2] - buttonWidth - 5),
				(short) (outerBounds[1] + outerBounds[3] - buttonHeight - 5),
				(short) buttonWidth,
				(short) buttonHeight
		};
		// The bar has the same origin as buttonBoundsD but uses unitSize * 2 + 70 as its width.
		// That is 30 pixels wider than a standard button.
		barRect = new short[] {
				(short) (outerBounds[0] + 5),
				(short) (outerBounds[1] + outerBounds[3] - buttonHeight - 5),
				(short) (unitSize * 2 + 70),
				(short) buttonHeight
		};
		// After every layout the cursor returns to 2, its initial value. The auto-assign flag
		// returns to -1, and the pending confirm and cancel requests are dropped.
		cursor = 2;
		autoAssignFlag = -1;
		RoleManager.roleDirty = false;
		confirmPending = false;
		cancelPending = false;
		// generalIds must be non-null and selectedIndex2 must be a valid index into it, or this
		// line throws. A slot value of 99 or more sets the extra pending key. Any lower value
		// clears the key with an empty string.
		if (GeneralCache.getSlotV(0,
				GeneralCache.indexOfEntry(0, generalIds[ProfileSync.selectedIndex2])) >= 99) {
			ShareChannel.setPendingKey(ShareChannel.extraTextF);
		} else {
			ShareChannel.setPendingKey("");
		}
	}

	// sends a famous-general search request for the given keyword
	static void sendFamousSearch(String keyword) {
		// The fields are written in this order: a byte 1, then the keyword as UTF. The receiver
		// reads them in the same order, so the sequence must not change.
		DataStore.openOutput("reqFamousSearch");
		DataStore.writeByte("reqFamousSearch", (byte) 1);
		DataStore.writeUTF("reqFamousSearch", keyword);
		// The bytes are taken from the named stream before closeOutput ends it. They are then
		// queued as packet 4722.
		byte[] bytes = DataStore.getOutputBytes("reqFamousSearch");
		DataStore.closeOutput("reqFamousSearch");
		PacketBuffer.addPacket((short) 4722, bytes);
	}

	/**
	 * Lays out the attribute tab. Slots 0, 1 and 5 to 9 only get zero-filled one-cell frames, slot
	 * 2 is the free-points control, and slots 3 to 5 hold two image cells each.
	 */
	static void initLayout() {
		int rowY = outerBounds[1] + 5;
		int rowX = outerBounds[0] + 5;

		frameSetsA[0] = new short[1][2];
		frameSetsB[0] = new short[1][2];
		generalIconsC[0] = new short[1];

		frameSetsA[1] = new short[1][2];
		frameSetsB[1] = new short[1][2];
		generalIconsC[1] = new short[1];

		for (int slot = 5; slot < 10; slot++) {
			frameSetsA[slot] = new short[1][2];
			frameSetsB[slot] = new short[1][2];
			generalIconsC[slot] = new short[1];
		}

		rowY = outerBounds[1] + 5;
		int rowY2 = lineHeight * 2 + rowY;

		String sampleText = TextLoader.getText(405, "di_可配点数",
				(String[][]) null) + "100";
		// The control starts after the label text plus "100", so there is room for a three-digit
		// value.
		int valueX = outerBounds[0] + 5 + ScriptGraphics.getTextWidth(sampleText);

		frameSetsA[2] = new short[1][2];
		frameSetsB[2] = new short[1][2];
		generalIconsC[2] = new short[1];

		frameSetsA[2][0][0] = (short) valueX;
		frameSetsA[2][0][1] = (short) rowY2;
		// On a 240-pixel-wide screen unitSize is 3, so this width is 3*2+40 = 46.
		frameSetsB[2][0][0] = (short) (unitSize * 2 + 40);
		frameSetsB[2][0][1] = (short) TipDialog.getFrameWidth(8);
		generalIconsC[2][0] = buttonImageIds[5][0];

		rowY2 = BattleScreen.lineSpacing + 5 + rowY2;

		for (int group = 3; group < 6; group++) {

			frameSetsA[group] = new short[2][2];
			frameSetsB[group] = new short[2][2];
			generalIconsC[group] = new short[2];
			for (int cell = 0; cell < frameSetsA[group].length; cell++) {
				// Cells sit side by side with a 5-pixel gap: cell 1 starts at valueX plus the
				// image width plus 5.
				frameSetsA[group][cell][0] = (short) ((ScriptResourceApi.getImageWidth(2089, 0) + 5) * cell
						+ valueX);
				// Group 3 starts four rows of (fontHeight+3) below the top, and each later group
				// is two rows further down. With fontHeight 12 that gives offsets of 63, 93 and
				// 123.
				frameSetsA[group][cell][1] = (short) (outerBounds[1]
						+ (BattleScreen.fontHeight + 3) * 4 + (group - 3)
						* 2 * (BattleScreen.fontHeight + 3) + 3);
				frameSetsB[group][cell][0] = (short) ScriptResourceApi.getImageWidth(2089, 0);
				frameSetsB[group][cell][1] = (short) ScriptResourceApi.getImageHeight(2089, 0);
			}
		}

		// lastMode 2 gets two more list rows.
		int rowCount = (lastMode == 2 ? 12 : 10);
		short itemH2 = (short) (outerBounds[3] - 10);
		short[] bounds = { outerBounds[0], outerBounds[1], outerBounds[2],
				itemH2 };
		// The old list is removed first so that rebuilding does not keep stale rows. Items are
		// appended only when addList returns 0.
		ListManager.removeList(attributeListKey);
		if (ListManager.addList(attributeListKey, bounds) == 0) {
			for (int item = 0; item < rowCount; item++) {
				// the third row is twice as tall
				if (item == 2) {
					ListManager.appendItem(attributeListKey,
							BattleScreen.fontHeight * 4 / 2);
				} else {
					ListManager.appendItem(attributeListKey,
							BattleScreen.fontHeight);
				}

			}
		}

		scrollOffset = 0;
		// generalIds[selectedIndex2] must be a valid entry here. The lookup uses cityKind, while
		// the drawing code uses kind 0.
		loadedFlag = GeneralCache.getSlotN(cityKind,
				GeneralCache.indexOfEntry(cityKind, generalIds[selectedIndex2]));
		columnOffsets = new int[] { 0, 0, 0 };
	}

	/**
	 * Parses a reply that is read field by field in a fixed order. A status byte of 1 shows the
	 * not-found dialog on page 26. Any other status is followed by the title, rarity, an ignored
	 * short, attack, defense, cost, cost total, brave pass count and a flag, and then page 28
	 * opens.
	 */
	public static void selectRole(String roleName) {
		TipDialog.visible = false;

		String text = null;
		if (DataStore.readByte(roleName) == 1) {
			BattleScreen.flushPending = true;

			text = TextLoader.getText(1331, "di_未找到名将", (String[][]) null);
			currentPage = 26;

			RoleManager.setupItemPanel(text, (short) 0, null, null,
					(short) 2860, false);
		} else {
			text = DataStore.readUTF(roleName);
			byte rarity = DataStore.readByte(roleName);
			// This value is unused, but it must still be read so the fields after it line up.
			DataStore.readShort(roleName);
			short attack = DataStore.readShort(roleName);
			short defense = DataStore.readShort(roleName);
			short cost = DataStore.readShort(roleName);
			// This local shadows the field, so the field is assigned through the class name below.
			short costTotal = DataStore.readShort(roleName);
			short bravePass = DataStore.readShort(roleName);
			canAfford = DataStore.readBoolean(roleName); // page 28's flag: a confirmation page more before the hire

			drawTitle = text;
			roleRarity = rarity;
			roleAttack = attack;
			roleDefense = defense;
			ProfileSync.costTotal = costTotal;
			bravePassCount = bravePass;
			ProfileSync.costId = cost;
			currentPage = 28;
			initInfoLayout();
		}
	}

	/**
	 * Returns -1 to stay on this screen. It returns 0 only when cursor 5 is activated, or when
	 * busyState is negative and the input block is skipped.
	 */
	static int updateMenu() {
		int menuResult = 0;

		if (dialogPending) {
			if (BattleScreen.pollIlluChoice() == 0) {
				dialogPending = false;
			}
			menuResult = -1;
		} else {
			int tipState = TipDialog.getPressDelayState();
			if (busyState >= 0) {
				boolean confirmed = false;
				if (tipState == 0) {

					if (autoAssignFlag == 3) {
						if (ScriptSystem.applyFlagsInverted(1, equipButtonBounds[0], equipButtonBounds[1],
								equipButtonBounds[2], equipButtonBounds[3])) {
							TipDialog.startPressDelay();
							cursor = 2;
							ScriptSystem.resetCounters();
						}
					} else {
						if (autoAssignFlag != 4) {
							if (ScriptSystem.applyFlagsInverted(1,
									buttonBoundsD[0], buttonBoundsD[1], buttonBoundsD[2],
									buttonBoundsD[3])) {
								TipDialog.startPressDelay();
								cursor = 2;
								ScriptSystem.resetCounters();
							} else if (ScriptSystem.applyFlagsInverted(1,
									buttonBoundsC[0], buttonBoundsC[1], buttonBoundsC[2],
									buttonBoundsC[3])) {
								TipDialog.startPressDelay();
								cursor = 3;
								ScriptSystem.resetCounters();
							} else if (ScriptSystem.applyFlagsInverted(1,
									buttonBoundsB[0], buttonBoundsB[1], buttonBoundsB[2],
									buttonBoundsB[3])) {
								// Button B is not drawn in lastMode 2, so a tap on its area is
								// ignored.
								if (lastMode != 2) {
									TipDialog.startPressDelay();
									cursor = 4;
									ScriptSystem.resetCounters();
								}
							}
						}
					}

					if (ScriptSystem.applyFlagsInverted(1, buttonBoundsA[0],
							buttonBoundsA[1], buttonBoundsA[2], buttonBoundsA[3])) {
						TipDialog.startPressDelay();
						cursor = 0;
						ScriptSystem.resetCounters();
					} else if (ScriptSystem.applyFlagsInverted(1,
							buttonBoundsF[0], buttonBoundsF[1], buttonBoundsF[2], buttonBoundsF[3])) {
						BattleView.stateTexts = -1;
						TipDialog.startPressDelay();
						cursor = 5;
						ScriptSystem.resetCounters();
					} else if (ScriptSystem.hasState(262144)) {
						TipDialog.startPressDelay();
						cursor = 5;
						ScriptSystem.resetCounters();
					} else if (ScriptSystem.hasState(131072)) {
						TipDialog.startPressDelay();
						cursor = 2;
						ScriptSystem.resetCounters();
					} else {
						// Cursor 1 means focus is inside the tab content, so arrow keys do not
						// move between the buttons. Only tab 4 accepts confirm at cursor 1.
						if (cursor != 1) {
							// move between the buttons
							if (autoAssignFlag == 3) {
								// Tab 3 shows no buttons at cursors 3 and 4, so moving forward
								// from 2 jumps to 5 and moving back from 5 returns to 2.
								if (ScriptSystem.hasState(2)) {
									if (cursor == 2) {
										cursor = 5;
									} else if (cursor < 5) {
										cursor++;
									}
									ScriptSystem.resetCounters();
								} else if (ScriptSystem.hasState(1)) {
									if (cursor == 5) {
										cursor = 2;
									} else if (cursor > 0) {
										cursor--;
									}
									ScriptSystem.resetCounters();
								}
							} else if (autoAssignFlag == 4) {
								if (growFlag != 1) {
								}
								if (ScriptSystem.hasState(2)) {
									if (cursor == 0) {
										cursor = 1;
									}
									ScriptSystem.resetCounters();
								} else if (ScriptSystem.hasState(1)) {
									if (cursor == 5) {
										cursor = 1;
									}
									ScriptSystem.resetCounters();
								}
							} else {
								if (ScriptSystem.hasState(2)) {
									// In lastMode 2 the button at cursor 4 is not drawn, so
									// navigation skips it in both directions.
									if (lastMode == 2 && cursor == 3) {
										cursor = 5;
									} else if (cursor < 5) {
										cursor++;
									}
									ScriptSystem.resetCounters();
								} else if (ScriptSystem.hasState(1)) {
									if (lastMode == 2 && cursor == 5) {
										cursor = 3;
									} else if (cursor > 0) {
										cursor--;
									}
									ScriptSystem.resetCounters();
								}
							}

							if (ScriptSystem.hasState(65536)) {
								ScriptSystem.resetCounters();
								confirmed = true;
							}
						} else if (autoAssignFlag == 4 && ScriptSystem.hasState(65536)) {
							confirmed = true;
							ScriptSystem.resetCounters();
						}

						// The tab bar is read after the button input. A tab change, or a troops
						// reply that marked the page dirty, resets the cursor and rebuilds that
						// tab's layout, and the new tab's input handler does not run until the next frame.
						int prevMode = autoAssignFlag;
						// A press held on the strip is the tab bar's: the tab's content doesn't take it too.
						boolean onStrip = TabBar.handleInput("general_labelname", 3) == 1;
						autoAssignFlag = TabBar.getSelectedIndex("general_labelname");
						int result = cursor;

						if (takeDirtyFlag() | prevMode != autoAssignFlag) {
							cursor = 2; // reset cursor
							if (autoAssignFlag == 0) {
								initLayout();
							} else if (autoAssignFlag == 1) {
								showInfoPanel();
							} else if (autoAssignFlag == 2) {
								initSoldierLists();
							} else if (autoAssignFlag == 3) {
								initPanelRects();
							} else if (autoAssignFlag == 4) {
								cursor = 1;
								layoutSkillList();
							}
						} else if (!onStrip) {
							if (autoAssignFlag == 0) {
								result = processTouch();
							} else if (autoAssignFlag == 1) {
								result = updateState();
							} else if (autoAssignFlag == 2) {
								result = handleSoldierInput();
							} else if (autoAssignFlag == 3) {
								result = tickRecruitState();
							} else if (autoAssignFlag == 4) {
								result = handleGrowInput();
							}

							// Tab handlers return -1 to leave the cursor where it is.
							if (result != -1) {
								// update cursor if the tab returned a valid position
								cursor = result;
							}
						}
					}
				}

				// handle button presses (both pointer release and confirm key)
				if (tipState == 2 || confirmed) {
					if (cursor == 0) {
						// A captive general only gets a tip here. busyState 9 blocks the action
						// and returns early.
						if (lastMode == 2) {
							// captive general
							TipDialog.showTip(TextLoader.getText(1248, "di_提示俘虏不名", (String[][]) null));
						} else if (busyState == 9) {
							TipDialog.showTip(TextLoader.getText(2297, "di_提示等待解雇", (String[][]) null));
							return -1;
						} else {
							pendingAction = 7;
							addCommandWithText();
						}
					} else if (cursor == 1) {
						if (autoAssignFlag == 0) {
							advanceStep();
						} else if (autoAssignFlag == 1) {
							handleProductionDetailUpdate();
						} else if (autoAssignFlag == 2) {
							confirmSoldierAssign();
						} else if (autoAssignFlag == 3) {
							equipSelectedUnit();
						} else if (autoAssignFlag == 4) {
							handleGrowInputAction();
						}
					} else if (cursor == 2) {
						if (autoAssignFlag == 3) {
							pendingAction = 18;
							RoleManager.init();
							detailState = 7;
							RoleManager.setMainMenuPanel(4);
							SceneManager.setScene(42);
						} else {
							if (busyState == 9) {
								TipDialog.showTip(TextLoader.getText(2297, "di_提示等待解雇", (String[][]) null));
								return -1;
							}
							if (lastMode != 2) {
								// The roleDirty flag makes the panel reopen from the cache key of
								// the selected general, and the flag is then cleared. Otherwise
								// the last BattleView.roleKey is reused. The expedition page is
								// scene 15 (startExpedition clears this page's lists).
								SceneManager.setScene(15);
								if (RoleManager.roleDirty) {
									RoleManager.menuState = 12;
									ExpeditionPage.startExpedition(GeneralCache.getEntryId(0,
											GeneralCache.indexOfEntry(0, generalIds[selectedIndex2])));
									RoleManager.roleDirty = false;
								} else {
									BattleView.panelMode = 9;
									ExpeditionPage.startExpedition(BattleView.roleKey);
								}
							}
						}
					} else if (cursor == 3) {
						if (busyState == 9) {
							TipDialog.showTip(TextLoader.getText(2297, "di_提示等待解雇", (String[][]) null));
							return -1;
						}
						if (lastMode == 2) {
							// captive general: release it over the network
							BattleView.sendCommand(4662, fiefId,
									BattleView.inputValues[BattleView.inputIndex], 0);
							TipDialog.showTipAndActivate(TextLoader.getText(1229, "di_联网释放俘虏",
									(String[][]) null));
						} else {
							if (busyState == 5) {
								pendingAction = 16;
								initTraining();
							} else if (busyState == 0) {
								// These three values are set to -1 to mark them as unfilled before
								// the practice request is sent.
								pendingAction = 10;
								extraValue = -1;
								coinRate = -1L;
								pendingRoleKeyB = -1L;
								showTrainPanel();
								requestPracticeNeedInfo(generalIds[selectedIndex2]);
							} else {
								TipDialog.showTip(TextLoader.getText(1249,
										"di_提示将非空闲", (String[][]) null));
							}
						}
					} else if (cursor == 4) {
						if (lastMode != 2) {
							if (busyState == 0) {
								pendingAction = 11;
								TipDialog.showTipWithType(
										TextLoader.getText(1250, "di_提示根据将领",
												(String[][]) null), 0);
								ItemGroups.setSelectedIndex(TipDialog.listName, 1);
							} else if (busyState == 9) {
								pendingAction = 29;
								TipDialog.showTipWithType("是否确定复职将领。", 0);
							} else {
								TipDialog.showTip(TextLoader.getText(1251,
										"di_提示不能解雇", (String[][]) null));
							}
						}
					} else if (cursor == 5) {
						// menuResult is still 0 here, so this leaves the screen.
						return menuResult;
					}
				}
				menuResult = -1;
			}
		}
		return menuResult;
	}

	static void drawMenu() {
		// While the dialog is pending only the overlay is drawn, which matches updateMenu
		// returning -1 in that case.
		if (dialogPending) {
			BattleScreen.drawIlluPanel();
			return;
		}

		TipDialog.drawPanel(6, barRect[0], barRect[1], barRect[2], barRect[3]);
		ScriptResourceApi.drawImage(
				TipDialog.getArrowIcon(costs[selectedIndex2], 0), barRect[0] + 5,
				barRect[1] + 5, 0);

		TipDialog.drawPanel(7, barRect[0] + 5 + ScriptResourceApi.getImageWidth(generalIconId, 0) + 5, barRect[1] + 5, barRect[2]
						- (ScriptResourceApi.getImageWidth(generalIconId, 0) + 10+2), ScriptResourceApi.getImageHeight(generalIconId, 0));

		// Splits the spare icon height into three equal gaps around two text lines. An icon 60
		// high with 16-pixel lines gives (60-32)/3 = 9, so the name sits at +9 and the title at
		// 9*2+16 = +34.
		int startY = (ScriptResourceApi.getImageHeight(generalIconId, 0) - ScriptGraphics
				.getLineHeight() * 2) / 3;

		TipDialog.drawTextAt(generalNames3[selectedIndex2], barRect[0] + 10
				+ ScriptResourceApi.getImageWidth(generalIconId, 0) + unitSize, barRect[1] + 5
				+ startY, 0, 8321219);
		TipDialog.drawTextAt(
				generalTitles[selectedIndex2]
						+ "("
						+ TextLoader.getText(
								2267,
								"re_等级",
								new String[][] {
										{
												"等级",
												""
														+ GeneralCache.getSlotV(
																		0,
																		GeneralCache.indexOfEntry(
																						0,
																						generalIds[selectedIndex2])) } })
						+ ") ",
				barRect[0] + 10
						+ ScriptResourceApi.getImageWidth(generalIconId, 0) + unitSize,
				startY * 2 + (barRect[1] + 5) + ScriptGraphics.getLineHeight(),
				0, 16383799);

		// the tab strip is drawn on the tab's panel, not under it
		if (autoAssignFlag == 0) {
			TipDialog.drawPanel(5, outerBounds[0], outerBounds[1],
					outerBounds[2], outerBounds[3]);
			TabBar.render("general_labelname");

			drawPanel();
		} else if (autoAssignFlag == 1) {
			TipDialog.drawPanel(5, outerBounds[0], outerBounds[1],
					outerBounds[2], outerBounds[3]);
			TabBar.render("general_labelname");
			renderDefaultView();
		} else if (autoAssignFlag == 2) {
			TipDialog.drawPanel(5, outerBounds[0], outerBounds[1],
					outerBounds[2], outerBounds[3]);
			TabBar.render("general_labelname");
			drawSoldierPanel();
		} else if (autoAssignFlag == 3) {
			TabBar.render("general_labelname");
			drawEquipTabs();
		} else if (autoAssignFlag == 4) {
			TipDialog.drawPanel(5, outerBounds[0], outerBounds[1],
					outerBounds[2], outerBounds[3]);
			TabBar.render("general_labelname");
			if (growFlag != 1) {
			}
			drawDetails2();
		}

		TipDialog.drawCenteredFrame(buttonBoundsA[0], buttonBoundsA[1], 8,
				buttonBoundsA[2], buttonImageIds[19][0], cursor == 0);
		// Captive generals show only buttons D and C, each with its own icon. Tab 3 shows only the
		// equip button, and tab 4 shows none of these.
		if (lastMode == 2) {
			TipDialog.drawCenteredFrame(buttonBoundsD[0], buttonBoundsD[1],
					8, buttonBoundsD[2], 2593, cursor == 2);
			TipDialog.drawCenteredFrame(buttonBoundsC[0], buttonBoundsC[1],
					8, buttonBoundsC[2], 2595, cursor == 3);
		} else if (autoAssignFlag == 3) {
			TipDialog.drawCenteredFrame(equipButtonBounds[0], equipButtonBounds[1], 8,
					equipButtonBounds[2], 2652, cursor == 2);
		} else if (autoAssignFlag != 4) {
			if (GeneralCache.getSlotAh(0, GeneralCache.indexOfEntry(0, generalIds[selectedIndex2])) == 5) {
				TipDialog.drawCenteredFrame(buttonBoundsC[0], buttonBoundsC[1], 8, buttonBoundsC[2], 2904, cursor == 3);
			} else {
				TipDialog.drawCenteredFrame(buttonBoundsC[0],
						buttonBoundsC[1], 8, buttonBoundsC[2],
						2578, cursor == 3);
			}

			TipDialog.drawCenteredFrame(buttonBoundsD[0], buttonBoundsD[1],
					8, buttonBoundsD[2], 2546, cursor == 2);

			if (GeneralCache.getSlotAh(0, GeneralCache.indexOfEntry(0, generalIds[selectedIndex2])) == 9) {
				TipDialog.drawCenteredFrame(buttonBoundsB[0], buttonBoundsB[1],
						8, buttonBoundsB[2], 2649, cursor == 4);
				// Remaining time is kept in milliseconds and converted to seconds here.
				long seconds = GeneralCache.getRemainingAd(0, GeneralCache.indexOfEntry(0, generalIds[selectedIndex2])) / 1000L;
				if (seconds > 0L) {
					String timeText = "" + TipDialog.formatDuration(seconds);
				}

				ScriptGraphics.setColor(8321219);

			} else {
				TipDialog.drawCenteredFrame(buttonBoundsB[0], buttonBoundsB[1],
						8, buttonBoundsB[2], 2649, cursor == 4);

			}
		}

		TipDialog.drawCenteredFrame(buttonBoundsF[0], buttonBoundsF[1], 8,
				buttonBoundsF[2], buttonImageIds[13][0], cursor == 5);
		// The share button is anchored to the panel's top-right corner: its own width plus 3
		// pixels in from the right edge and 3 pixels above the top.
		ShareChannel.submitShareResult(panelRect[0]
				+ panelRect[2] - ScriptResourceApi.getImageWidth(10800, 0)
				- 3, panelRect[1]
				- 3);
	}

	/**
	 * Reads the status byte and then the text. Status 0 reloads roles and generals from the same
	 * buffer, and exchangeResult chooses page 46 or 48. Status -3 reuses drawTitle and costTotal
	 * from selectRole. Statuses -1, -2 and -4 show nothing.
	 */
	public static void onExchangeResult(String data) {
		TipDialog.visible = false;

		byte status = DataStore.readByte(data);
		String text = DataStore.readUTF(data);
		if (status == 0) {
			RoleTable.loadRoles(data);

			// Must follow loadRoles, because both read the same buffer in sequence.
			loadGeneralList2(data);

			if (exchangeResult == 1) {
				currentPage = 46;
				RoleManager.setupItemPanel(text, (short) 3134,
						null, null, (short) 3109, true);
			} else if (exchangeResult == 0) {
				currentPage = 48;
				RoleManager.setupItemPanel(text, (short) 3134,
						null, null, (short) 2607, true);
			}
		} else if (status == -1 || status == -2) {

		} else if (status == -3) {
			currentPage = 32;
			RoleManager.setupItemPanel(
					TextLoader.getText(
							1321,
							"re_交换画册",
							new String[][] {
									{ "名将", drawTitle },
									{ "数量", costTotal + "" } }),
							(short) 3135, null, null,
							(short) 3110, false);
		} else if (status == -4) {

		} else {
			TipDialog.showTip(TextLoader.getText(314, "di_提示其他错误",
					(String[][]) null));
		}
	}

    public static void readInfo(String data) {
        TipDialog.visible = false;
        if (DataStore.readByte(data) == 1) {
            TipDialog.showTip(TextLoader.getText(1350, "", (String[][])null));
        } else {
            String title = DataStore.readUTF(data);
            firstEntryId = DataStore.readLong(data);
            String nameText;
            long value;
            String text;
            byte kind;
            short x;
            short y;
            if (firstEntryId != -1L) {
                nameText = DataStore.readUTF(data);
                value = DataStore.readLong(data);
                text = DataStore.readUTF(data);
                kind = DataStore.readByte(data);
                x = DataStore.readShort(data);
                y = DataStore.readShort(data);
                descText = nameText;
                firstEntryValue = value;
                firstEntryText = text;
                areaId = kind;
                firstEntryX = x;
                firstEntryY = y;
            }

            nameText = DataStore.readUTF(data);
            text = DataStore.readUTF(data);
            kind = DataStore.readByte(data);
            // the entry type decides which target record follows
            if (kind == 0) {
                value = DataStore.readLong(data);
                String targetText = DataStore.readUTF(data);
                byte targetKind = DataStore.readByte(data);
                x = DataStore.readShort(data);
                y = DataStore.readShort(data);
                thirdValue = value;
                targetName = targetText;
                targetArea = targetKind;
                targetX = x;
                targetY = y;
            } else if (kind == 1) {
                value = DataStore.readLong(data);
                String sourceText = DataStore.readUTF(data);
                long targetValue = DataStore.readLong(data);
                String targetText = DataStore.readUTF(data);
                byte targetKind = DataStore.readByte(data);
                x = DataStore.readShort(data);
                y = DataStore.readShort(data);
                thirdValue = targetValue;
                targetName = targetText;
                targetArea = targetKind;
                targetX = x;
                targetY = y;
                fourthValue = value;
                fourthText = sourceText;
            } else if (kind == 2) {
                value = DataStore.readLong(data);
                String targetText = DataStore.readUTF(data);
                x = DataStore.readShort(data);
                y = DataStore.readShort(data);
                thirdValue = value;
                targetName = targetText;
                targetX = x;
                targetY = y;
            }

            mainText = title;
            noDataText = nameText;
            extraText = text;
            entryType = kind;
            currentPage = 43;
            initInfoList();
        }
    }


    static int processTouch() {
        int result = 1;
        if (lastMode == 2) {
            pageIndex = ListManager.updateInput(attributeListKey, 3);
            if (pageIndex == -1) {
                ScriptSystem.resetCounters();
                result = 0;
            } else if (pageIndex == ListManager.getItemCount(attributeListKey)) {
                ScriptSystem.resetCounters();
                result = 2;
            } else if (pageIndex >= 10000) {
                pageIndex -= 10000;
                ScriptSystem.resetCounters();
            } else if (pageIndex <= -100) {
                pageIndex = -pageIndex - 100;
                ScriptSystem.resetCounters();
            } else {
                ScriptSystem.resetCounters();
                result = -1;
            }
        } else {
            // frame rows shifted by the list's scroll position
            short[][][] shiftedFrames = new short[frameSetsA.length][][];
            short scrollY = ListManager.getStats(attributeListKey)[4];

            int group;
            int entry;
            for (group = 0; group < frameSetsA.length; ++group) {
                int[] dimensions;
                shiftedFrames[group] = (short[][]) Array.newInstance(Short.TYPE, dimensions = new int[]{frameSetsA[group].length, 2});
                for (entry = 0; entry < frameSetsA[group].length; ++entry) {
                    shiftedFrames[group][entry][1] = (short) (frameSetsA[group][entry][1] - scrollY);
                    shiftedFrames[group][entry][0] = frameSetsA[group][entry][0];
                }
            }

            if (scrollOffset == 0) {
                if (ScriptSystem.hasState(1)) {
                    return 0;
                }
            } else if (scrollOffset == 12 && ScriptSystem.hasState(2)) {
                return 2;
            }

            int previousOffset = scrollOffset;
            scrollOffset = TipDialog.handleMenuNavigation(scrollOffset, shiftedFrames, frameSetsB, 0, 1, 3);
            if (scrollOffset >= 100) {
                scrollOffset -= 100;
                advanceStep();
            } else if (scrollOffset <= -100) {
                scrollOffset = -scrollOffset - 100;
                pageIndex = findFlatIndex(scrollOffset, frameSetsA);
                if (pageIndex < 10 && pageIndex != -1) {
                    ListManager.setCursor(attributeListKey, pageIndex);
                }
                return result;
            } else if (previousOffset != scrollOffset) {
                pageIndex = findFlatIndex(scrollOffset, frameSetsA);
                if (pageIndex < 10 && pageIndex != -1) {
                    ListManager.setCursor(attributeListKey, pageIndex);
                }
            }

            int listInput = ListManager.updateInput(attributeListKey, 2);
            if (listInput <= -100) {
                pageIndex = -listInput - 100;
                scrollOffset = countEntries(pageIndex, frameSetsA);
                TipDialog.startPressDelay();
            } else {
                result = -1;
            }
        }

        return result;
    }

    public static void onAction(String data) {
        TipDialog.setTipVisible(false);
        byte status = DataStore.readByte(data);
        String message = DataStore.readUTF(data);
        if (status != 0) {
            TipDialog.showTip(message);
        } else {
            readItems(data);
            pendingAction = 30;
            if (getFlagState() == 1) {
                refreshList();
            } else if (getFlagState() == 0) {
                resetToBrowse();
            }
        }

    }

    static void advanceStep() {
        if (busyState == 9) {
            TipDialog.showTip(TextLoader.getText(2297, "", (String[][])null));
        } else if (scrollOffset == 12) {
            pendingAction = 9;
            loadSkillBook();
        } else if (scrollOffset == 2) {
            pendingAction = 12;
            generalKey = generalIds[selectedIndex2]; // the panel's target (BattleView.useTarget), set nowhere else for this page
            BattleView.openPage(3, 4637);
        } else if ((scrollOffset - 3) % 2 == 0 && (scrollOffset - 3) / 2 >= 0 && (scrollOffset - 3) / 2 < 3) {
            if (loadedFlag > 0) {
                ++columnOffsets[(scrollOffset - 3) / 2];
                --loadedFlag;
                requestAddPoint(generalIds[selectedIndex2], columnOffsets[0], columnOffsets[1], columnOffsets[2]);
                TipDialog.showTip(TextLoader.getText(1203, "", (String[][])null));
            }
        } else if ((scrollOffset - 3) % 2 == 1 && (scrollOffset - 3) / 2 >= 0 && (scrollOffset - 3) / 2 < 3 && loadedFlag > 0) {
            pendingAction = 14;
            TipDialog.showTipWithType(TextLoader.getText(1253, "", new String[][]{{"", (new String[]{TextLoader.getText(1252, "", (String[][])null), "", TextLoader.getText(1221, "", (String[][])null), TextLoader.getText(1222, "", (String[][])null), TextLoader.getText(1223, "", (String[][])null), "", ""})[scrollOffset / 2 > 0 && scrollOffset / 2 <= 4 ? scrollOffset / 2 : 0]}}), 0);
            ItemGroups.setSelectedIndex(TipDialog.listName, 1);
        }

    }

    public static void onEvent(String data) {
        TipDialog.setTipVisible(false);
        int status = DataStore.readInt(data);
        String message = DataStore.readUTF(data);
        readItems(data);
        if (status == 1) {
            GeneralCache.loadSlot(0, data);
            pendingAction = 30;
            resetToBrowse();
            TipDialog.showTip(message);
        } else if (status == 0) {
            pendingAction = 1;
            initLayout3();
            TipDialog.showTip(message);
        } else {
            pendingAction = 30;
            resetToBrowse();
            TipDialog.showTip(message);
        }

    }

    static void drawPanel() {
        short scrollY = ListManager.getStats(attributeListKey)[4];
        ListManager.drawList(attributeListKey, panelRect[0] + panelRect[2] - 7, panelRect[1] + 5, ListManager.getStats(attributeListKey)[3]);
        int[] oldClip = ScriptGraphics.getClip();
        ScriptGraphics.setClip(panelRect[0], panelRect[1] + 5, panelRect[2], ListManager.getStats(attributeListKey)[3]);
        if ((pageIndex == 0 || pageIndex == 1 || pageIndex > 5 && pageIndex < 10 || lastMode == 2) && cursor == 1) {
            TipDialog.drawCenteredText(panelRect[0] + 5, panelRect[1] + 5 + ListManager.itemOffset(attributeListKey, pageIndex) - scrollY, 12, panelRect[2] - 15, "", false);
        }

        int generalIndex = GeneralCache.indexOfEntry(cityKind, generalIds[selectedIndex2]);
        if (lastMode != 2) {
            TipDialog.drawCenteredFrame(frameSetsA[2][0][0], frameSetsA[2][0][1] - scrollY, 8, frameSetsB[2][0][0], generalIconsC[2][0], scrollOffset == 2);
            short[][] buttonIcons = { { -1, -1 }, { -1, -1 } }; // the two cells of rows 3 to 5: no picture (the table was empty)
            int frameWidth = ScriptResourceApi.getImageWidth(2089, 0);
            int frameHeight = ScriptResourceApi.getImageHeight(2089, 0);

            int row;
            int column;
            short icon;
            short left;
            short top;
            int iconWidth;
            int iconHeight;
            for (row = 3; row < 6; ++row) {
                for (column = 0; column < frameSetsA[row].length; ++column) {
                    ScriptResourceApi.drawImage(2089, frameSetsA[row][column][0], frameSetsA[row][column][1] - scrollY, 0);
                    iconWidth = ScriptResourceApi.getImageWidth(buttonIcons[column][1], 0);
                    iconHeight = ScriptResourceApi.getImageHeight(buttonIcons[column][1], 0);
                    // the selected button shows its highlighted icon, centred in the frame
                    if ((row - 3) * 2 + column + 3 == scrollOffset) {
                        icon = buttonIcons[column][1];
                        left = frameSetsA[row][column][0];
                        top = frameSetsA[row][column][1];
                        ScriptResourceApi.drawImage(icon, (frameWidth - iconWidth) / 2 + left, (frameHeight - iconHeight) / 2 + top - scrollY, 0);
                    } else {
                        icon = buttonIcons[column][0];
                        left = frameSetsA[row][column][0];
                        top = frameSetsA[row][column][1];
                        ScriptResourceApi.drawImage(icon, (frameWidth - iconWidth) / 2 + left, (frameHeight - iconHeight) / 2 + top - scrollY, 0);
                    }
                }
            }
        }

        String[] labels = new String[]{TextLoader.getText(1254, "", (String[][])null), TextLoader.getText(1238, "", (String[][])null), TextLoader.getText(405, "", (String[][])null), TextLoader.getText(1221, "", (String[][])null) + "", TextLoader.getText(2089, "", (String[][])null) + "", TextLoader.getText(1222, "", (String[][])null) + "", TextLoader.getText(2083, "", (String[][])null) + "", TextLoader.getText(1223, "", (String[][])null) + "", TextLoader.getText(1255, "", (String[][])null), TextLoader.getText(1256, "", (String[][])null), TextLoader.getText(1257, "", (String[][])null), TextLoader.getText(1258, "", (String[][])null)};
        String[] values = new String[]{"" + GeneralCache.getSlotV(cityKind, generalIndex), "" + GeneralCache.getSlotU(cityKind, generalIndex), "" + loadedFlag, "" + GeneralCache.getSlotY2(cityKind, generalIndex), "" + GeneralCache.getSlotB(cityKind, generalIndex), "" + GeneralCache.getSlotZ(cityKind, generalIndex), "" + GeneralCache.getSlotC(cityKind, generalIndex), "" + GeneralCache.getSlotA(cityKind, generalIndex), "" + GeneralCache.getSlotL(cityKind, generalIndex), GeneralCache.getSlotM(cityKind, generalIndex) + TextLoader.getText(1919, "", (String[][])null), GeneralCache.getNameAm(generalIndex), GeneralCache.getNameAn(generalIndex)};
        int textX = panelRect[0] + 5;
        int textY = panelRect[1] + 5;

        for (int line = 0; line < labels.length - (lastMode != 2 ? 2 : 0); ++line) {
            if (line > 2) {
                TipDialog.drawTextAt(labels[line], textX, ListManager.itemOffset(attributeListKey, line) + textY - scrollY, 0, 3381657);
                TipDialog.drawTextAt(values[line], ScriptGraphics.getTextWidth(labels[line]) + textX, ListManager.itemOffset(attributeListKey, line) + textY - scrollY, 0, 8321219);
            } else {
                TipDialog.drawTextAt(labels[line], textX, ListManager.itemOffset(attributeListKey, line) + textY - scrollY, 0, 3381657);
                TipDialog.drawTextAt(values[line], ScriptGraphics.getTextWidth(labels[line]) + textX, ListManager.itemOffset(attributeListKey, line) + textY - scrollY, 0, 8321219);
            }
        }

        ScriptGraphics.setClip(oldClip[0], oldClip[1], oldClip[2], oldClip[3]);
        if (cursor == 1) {
            if (pageIndex == 1) {
                drawTooltip(panelRect[0] + 5 + 10, panelRect[1] + 5 + ListManager.itemOffset(attributeListKey, pageIndex) - scrollY, panelRect[2] / 2, panelRect[3] / 4, buildLabels[3]);
            } else if (pageIndex == 6) {
                drawTooltip(panelRect[0] + 5 + 10, panelRect[1] + 5 + ListManager.itemOffset(attributeListKey, pageIndex) - scrollY, panelRect[2] / 2, panelRect[3] / 4, buildLabels[4]);
            } else if (pageIndex >= 3 && pageIndex <= 5) {
                drawTooltip(frameSetsA[pageIndex][1][0] + 20, frameSetsA[pageIndex][1][1], panelRect[2] / 2, panelRect[3] / 4, buildLabels[pageIndex - 3]);
            }
        }

    }

    private static void readItems(String data) {
        headerX = DataStore.readShort(data);
        currentGeneralIndex = DataStore.readShort(data);
        byte count = DataStore.readByte(data);
        famousGeneralIds = new long[count];
        generalNames = new String[count];
        generalGenders = new byte[count];
        generalFactions = new byte[count];
        generalIcons = new short[count];
        generalFactions2 = new String[count];
        generalBios = new String[count];
        generalGrades = new byte[count];
        generalTags = new String[count];
        generalRanks = new short[count];
        generalLoyalty = new byte[count];
        generalExpA = new long[count];
        generalExpB = new long[count];
        generalAttackValues = new short[count];
        generalDefenseValues = new short[count];
        generalGrowth = new short[count];
        generalCommandValues = new short[count];
        generalSpeedValues = new short[count];
        attackVals = new short[count];
        generalLuckValues = new short[count];
        defenseVals = new short[count];
        generalItemSlots = new short[count];
        generalBondValues = new short[count];

        for (int i = 0; i < count; ++i) {
            famousGeneralIds[i] = DataStore.readLong(data);
            if (famousGeneralIds[i] == -1L) {
                generalNames[i] = "";
                generalFactions2[i] = "";
                generalBios[i] = "";
                generalTags[i] = "";
            } else {
                loadGeneralData(data, i);
            }
        }

    }

    /**
     * 显示Infopanel信息列表
     */
    static void showInfoPanel() {
        String[] commandTexts = new String[]{"", "", "", "", "", ""};
        ItemGroups.removeGroup("Infopanel_State", true);
        CommandBuffer.addCommandWithText(commandTexts[0], 8, 2580, 2580, "", buttonWidth);
        CommandBuffer.addCommandWithText(commandTexts[1], 8, 2650, 2650, "", buttonWidth);
        CommandBuffer.addCommandWithText(commandTexts[2], 8, 2562, 2562, "", buttonWidth);
        CommandBuffer.addCommandWithText(commandTexts[3], 8, 2912, 2912, "", buttonWidth);
        CommandBuffer.addCommandWithText(commandTexts[4], 8, 2566, 2566, "", buttonWidth);
        CommandBuffer.addCommandWithText(commandTexts[5], 8, 2579, 2579, "", buttonWidth);
        showInfoPanel(0, 0);
        if (lastMode == 2) {
            PanelManager.removePanel("Infopanel_State");
            PanelManager.addPanel("Infopanel_State", new short[]{panelRect[0], panelRect[1], panelRect[2], (short) (panelRect[3] - TipDialog.getFrameWidth(8))});
            PanelManager.setRange("Infopanel_State", panelRect[2], ScriptGraphics.getLineHeight() * 13);
        } else {
            PanelManager.removePanel(stateKey);
            short[] bounds = new short[]{panelRect[0], panelRect[1], panelRect[2], (short) (panelRect[3] - TipDialog.getFrameWidth(8))};
            PanelManager.addPanel(stateKey, bounds);
            PanelManager.setRange(stateKey, panelRect[2], BattleScreen.lineSpacing * 5 + BattleScreen.fontHeight);
        }

    }

    static int updateState() {
        String selection;
        if (lastMode == 2) {
            int input = PanelManager.handlePanelInput("Infopanel_State", 3);
            if (input == 1) {
                return 0;
            }

            if (input == 2) {
                return 2;
            }

            return -1;
        } else {
            byte selected = ItemGroups.getSelectedIndex("Infopanel_State");
            if (isOpen()) {
                showInfoPanel(0, (int) selected);
            }

            int input = PanelManager.handlePanelInput(stateKey, 3);
            if (input == 2) {
                if (selected == ItemGroups.getFreeItemSlot("Infopanel_State") - 1) {
                    return 2;
                }
            } else if (input == 1 && selected == 0) {
                return 0;
            }

            if (selected == 0) {
                if (ScriptSystem.hasState(1)) {
                    ScriptSystem.resetCounters();
                    return 0;
                }
            } else if (selected == ItemGroups.getFreeItemSlot("Infopanel_State") - 1 && ScriptSystem.hasState(2)) {
                ScriptSystem.resetCounters();
                return 2;
            }

            if (TipDialog.getPressDelayState() == 0) {
                selection = ItemGroups.moveSelection("Infopanel_State", 3);
                // the last character marks the chosen action
                if (selection.endsWith("2")) {
                    cachedText = selection.substring(0, selection.length() - 1);
                    handleProductionDetailUpdate();
                } else if (selection.endsWith("1")) {
                    cachedText = selection.substring(0, selection.length() - 1);
                    return 1;
                }
            }

            return -1;
        }
    }

    static void handleProductionDetailUpdate() {
        String task;
        if (menuIndex == STATE_DETAIL) {
            task = TextLoader.getText(2297, "", (String[][]) null);
            TipDialog.showTip(task);
        } else {
            int index = GeneralCache.indexOfEntry(generalType, currentEntries[generalIndex]);
            String[] tabs = {"", "", "", "", "", ""};
            int hour;
            if (cachedText.equals(tabs[0])) {
                if (menuIndex == STATE_IDLE) {
                    phase = 12;
                    BattleView.openPage(4, 4630);
                } else {
                    task = TextLoader.getText(1264, "", (String[][]) null);
                    TipDialog.showTip(task);
                }
            } else if (cachedText.equals(tabs[1])) {
                hour = GeneralCache.getSlotJ(generalType, index) - GeneralCache.getSlotI(generalType, index);
                pendingAmount = hour;
                if (hour > 0) {
                    phase = 6;
                    task = TextLoader.getText(1265, "",
                            new String[][]{{"", "" + GeneralCache.scaledSlotK(generalType, index, 1)}})
                            + "\n" + TextLoader.getText(1237, "", (String[][]) null)
                            + GeneralCache.getSlotI(generalType, index) + "/"
                            + (GeneralCache.getSlotJ(generalType, index))
                            + "\n" + TextLoader.getText(836, "", (String[][]) null) +
                            Role.getCoin() + "\n" + TextLoader.getText(837, "", (String[][]) null) +
                            UserSession.getLastLoginTime();
                    BattleScreen.showIlluPanel(task, (short) 0,
                            TextLoader.getText(1266, "", (String[][]) null), 1);
                } else {
                    task = TextLoader.getText(1267, "", (String[][]) null);
                    TipDialog.showTip(task);
                }
            } else if (cachedText.equals(tabs[2])) {
                if (menuIndex == STATE_IDLE) {
                    if (GeneralCache.getSlotD(generalType, index) < GeneralCache.getSlotE(generalType, index)) {
                        phase = 12;
                        BattleView.openPage(5, 4632);
                    } else {
                        task = TextLoader.getText(1268, "", (String[][]) null);
                        TipDialog.showTip(task);
                    }
                } else {
                    task = TextLoader.getText(1264, "", (String[][]) null);
                    TipDialog.showTip(task);
                }
            } else if (cachedText.equals(tabs[3])) {
                task = TextLoader.getText(638, "",
                        new String[][]{{"", _gen_array[generalIndex]}});
                TipDialog.showTipWithType(task, 0);
                phase = 20;
            } else if (cachedText.equals(tabs[4]) || cachedText.equals(tabs[5])) {
                if (menuIndex == STATE_IDLE) {
                    phase = 12;
                    int marchLimit = GeneralCache.getCountU(generalIndex);
                    if (marchLimit >= 0) {
                        BattleView.openMenu(new short[]{(short) marchLimit}, 4650);
                    } else {
                        BattleView.openPage(GeneralCache.getFirstS(), 4650);
                    }
                } else {
                    task = TextLoader.getText(1264, "", (String[][]) null);
                    TipDialog.showTip(task);
                }
            }
        }
    }

    static void renderDefaultView() {
        int texty = CONFIRM_RECT[1] + 5;
        int textx = CONFIRM_RECT[0] + 5;
        int infocena;
        short maxpoint;
        if (GACHA_POOL == 2) {
            maxpoint = PanelManager.getPanelRect("Infopanel_State")[5];
            PanelManager.showPanel("Infopanel_State", CONFIRM_RECT[0] + CONFIRM_RECT[2] - 7, CONFIRM_RECT[1] + 3, CONFIRM_RECT[3] - 6);
            infocena = texty - maxpoint;
        } else {
            maxpoint = PanelManager.getPanelRect(TITLE_LEVEL_UP)[5];
            PanelManager.showPanel(TITLE_LEVEL_UP, CONFIRM_RECT[0] + CONFIRM_RECT[2] - 7, CONFIRM_RECT[1] + 3, CONFIRM_RECT[3] - 6);
            infocena = texty - maxpoint;
        }
        int[] clip = ScriptGraphics.getClip();
        int FLOAT = 5;
        if (ScriptUtil.getScreenHeight() <= 240) {
            FLOAT = 0;
        }
        ScriptGraphics.setClip(CONFIRM_RECT[0], CONFIRM_RECT[1] + FLOAT, CONFIRM_RECT[2], CONFIRM_RECT[3] - FLOAT - FLOAT);
        try {
            int indexActor = GeneralCache.indexOfEntry(generalType, currentEntries[generalIndex]);
            int counter = ScriptData.getKindByKey(currentEntries[generalIndex]);
            int index = ScriptData.findIndexOfKeyRow(currentEntries[generalIndex]);
            String falg = TextLoader.getText(2088, "", (String[][]) null);
            if (index >= 0) {
                falg = ScriptData.getPhaseLabel(ScriptData.getTier(index));
            }
            String title = ScriptData.getNameByKey(currentEntries[generalIndex]);
            if (counter == 3) {
                title = TextLoader.getText(1275, "", new String[][]{{"", title}});
            } else if (counter == 4) {
                title = TextLoader.getText(1276, "", new String[][]{{"", title}});
            } else {
                title = TextLoader.getText(1277, "", new String[][]{{"", falg}, {"", title}});
            }
            String[] infoPrompt = {
                    TextLoader.getText(1278, "", new String[][]{{"", PageDataStore.getName(selIdx)}})
                    , title
                    , TextLoader.getText(1281, "", new String[][]{{"", ScriptData.getTitleByKey(currentEntries[generalIndex])}})
                    , TextLoader.getText(1270, "", (String[][]) null)
                    , TextLoader.getText(1279, "", (String[][]) null)
                    , TextLoader.getText(1280, "", (String[][]) null)
                    , TextLoader.getText(1273, "", (String[][]) null)
                    , TextLoader.getText(1274, "", (String[][]) null)
                    , TextLoader.getText(167, "", (String[][]) null)
                    , ""};
            String canvas = infoPrompt[menuIndex];
            TipDialog.drawTextAt(canvas, textx, infocena, 0, 6280918);

            infocena = infocena + ScriptGraphics.getLineHeight();
            String panelDac = TextLoader.getText(31, "", (String[][]) null);
            TipDialog.drawTextAt(panelDac, textx, infocena, 0, 3381657);
            if (SlotTable.findTagByValue(currentEntries[generalIndex]) < 0) {
                String event = TextLoader.getText(2043, "", (String[][]) null);
                TipDialog.drawTextAt(event, ScriptGraphics.getTextWidth(panelDac) + textx, infocena, 0, 8321219);
            } else {
                String event = PageData2.getName(SlotTable.findTagByValue(currentEntries[generalIndex]))
                        + SlotTable.findExtraByValue(currentEntries[generalIndex]) + "/"
                        + GeneralCache.getSlotS(generalType, indexActor);
                TipDialog.drawTextAt(event, ScriptGraphics.getTextWidth(panelDac) + textx, infocena, 0, 8321219);
            }
            infocena = infocena + ScriptGraphics.getLineHeight();

            String panelW = TextLoader.getText(1236, "", (String[][]) null);
            String status = TextLoader.getText(1237, "", (String[][]) null);
            String event = TextLoader.getText(2172, "", (String[][]) null);
            String troop = TextLoader.getText(1282, "", (String[][]) null);
            TextLoader.getText(1283, "", (String[][]) null);
            String title3 = TextLoader.getText(708, "", (String[][]) null) + "";
            String animation = TextLoader.getText(1244, "", (String[][]) null);
            String cityName = TextLoader.getText(1240, "", (String[][]) null);
            TextLoader.getText(1243, "", (String[][]) null);
            String[] dolist;
            String[] dodata;
            if (GACHA_POOL == 2) {
                dolist = new String[]{panelW, status, event, troop, troop, title3, animation, cityName, cityName};
                dodata = new String[]{GeneralCache.getSlotW(generalType, indexActor) + "/" + GeneralCache.getSlotX2(generalType, indexActor)
                        , GeneralCache.getSlotI(generalType, indexActor) + "/" + GeneralCache.getSlotJ(generalType, indexActor)
                        , GeneralCache.getSlotD(generalType, indexActor) + "/" + GeneralCache.getSlotE(generalType, indexActor)
                        , PageDataStore.getName(selIdx)
                        , Role.getName()
                        , CityTable.getKey(PageDataStore.getParentId(selIdx))
                        , GeneralCache.getSlotAb(1, indexActor) + ""
                        , GeneralCache.getSlotAc(1, indexActor) + ""
                        , TipDialog.formatDuration((long) (GeneralCache.getRemainingAo(indexActor) / 1000))};
            } else {
                String projectName = TextLoader.getText(1284, "", (String[][]) null);
                int index_blip = GeneralCache.getCountU(generalIndex);
                if (index_blip >= 0) {
                    int[][] blip = PageData2.getIntTable(index_blip);
                    if (blip != null && blip.length > 0 && blip[0].length > 0) {
                        projectName = TextLoader.getText(1285, "", (String[][]) null) + "+" + blip[0][0] + "%";
                    }
                }
                long storeCount;
                long total = GeneralCache.getFlagByKey(GeneralCache.indexOfEntry(generalType, currentEntries[generalIndex]));
                storeCount = total / 1000;
                String questTitle = "";
                if (storeCount > 0) {
                    questTitle = TextLoader.getText(1805, "", (String[][]) null) + "" + TipDialog.formatDuration(storeCount);
                }
                dolist = new String[]{panelW, status, event, projectName, ""};
                dodata = new String[]{GeneralCache.getSlotW(generalType, indexActor) + "/" + GeneralCache.getSlotX2(generalType, indexActor)
                        , GeneralCache.getSlotI(generalType, indexActor) + "/" + GeneralCache.getSlotJ(generalType, indexActor)
                        , GeneralCache.getSlotD(generalType, indexActor) + "/" + GeneralCache.getSlotE(generalType, indexActor)
                        , ""
                        , questTitle};
            }

            for (int i = 0; i < dolist.length; i++) {
                String key = dolist[i];
                int bonuxX = CONFIRM_RECT[0] + 5;
                TipDialog.drawTextAt(key, bonuxX, infocena + ScriptGraphics.getLineHeight() * i, 0, 3381657);
                String setValue = dodata[i];
                int x = ScriptGraphics.getTextWidth(key) + textx;
                TipDialog.drawTextAt(setValue, x, infocena + ScriptGraphics.getLineHeight() * i, 0, 8321219);
            }
        } catch (Exception e) {
        }
        ScriptGraphics.setClip(clip[0], clip[1], clip[2], clip[3]);
        showInfoPanel((int) maxpoint, (int) ItemGroups.getSelectedIndex("Infopanel_State"));

        if (GACHA_POOL != 2) {
            ItemGroups.drawGroup("Infopanel_State", logRow == 1, false);
        }
    }

    static void renderGeneralDetail() {
        BattleScreen.showNoticeById((short) 2742);
        TipDialog.drawPanel(5, TipDialog.panelX + 5, TipDialog.closeButtonY + 5, _titleW, _titleH);
        ItemGroups.drawSelectedGroup(popupKeys[2], true);
        int pointX = TipDialog.panelX + 10;
        int pointY = TipDialog.closeButtonY + 10;
        int fouce = GeneralCache.indexOfEntry(generalType, currentEntries[generalIndex]);

        ScriptResourceApi.drawImage(TEXT_DETAIL, pointX, pointY, 0);
        TipDialog.drawTextAt(_gen_array[generalIndex], _listH + pointX + ScriptResourceApi.getImageWidth(TEXT_DETAIL, 0), pointY, 0, 8321219);
        TipDialog.drawTextAt("(" + _gen_array2[generalIndex] + GeneralCache.getSlotG(generalType, fouce)
                + TextLoader.getText(1586, "", (String[][]) null) + ")", _listH + pointX + ScriptResourceApi.getImageWidth(TEXT_DETAIL, 0)
                + ScriptGraphics.getTextWidth(_gen_array[generalIndex]), pointY, 0, 16383799);
        String s = TextLoader.getText(1237, "", (String[][]) null);
        TipDialog.drawTextAt(s, _listH + pointX + ScriptResourceApi.getImageWidth(TEXT_DETAIL, 0),
                ScriptGraphics.getLineHeight() + pointY, 0, 8321219);
        String value = "" + GeneralCache.getSlotI(generalType, fouce);
        int valueX = _listH + pointX + ScriptResourceApi.getImageWidth(TEXT_DETAIL, 0);
        TipDialog.drawTextAt(value, ScriptGraphics.getTextWidth(s) + valueX,
                ScriptGraphics.getLineHeight() + pointY, 0, 16383799);
        pointY = pointY + (ScriptResourceApi.getImageHeight(TEXT_DETAIL, 0) + _itemH);
        ScriptGraphics.setColor(3381657);
        String content = TextLoader.getText(1286, "", (String[][]) null);
        ScriptGraphics.getWrappedTextHeight(content, pointX, pointY, pointX, pointY, _titleW - 10, ScriptGraphics.getLineHeight() * 3);

        // coin line at the bottom of the panel
        pointY = TipDialog.closeButtonY + 5 + _titleH - ScriptGraphics.getLineHeight() - 5;
        ScriptResourceApi.drawImage(2002, pointX, pointY + 5, 0);
        TipDialog.drawTextAt("" + Role.getCoin(), pointX + ScriptResourceApi.getImageHeight(2002, 0), pointY, 0, 8321219);
    }

    static void addCommandWithText() {
        _titleW = TipDialog.panelWidth - 10;
        _titleH = TipDialog.bottomY - 15 - (_itemH + TipDialog.getFrameWidth(8)) * 2;
        int count = 3;
        String content;
        _rectColors = (short[][][]) Array.newInstance(short.class, new int[]{count, 1, 2});
        _rectPositions = (short[][][]) Array.newInstance(short.class, new int[]{count, 1, 2});
        _rectBorderColors = (short[][]) Array.newInstance(short.class, new int[]{count, 1});
        content = TextLoader.getText(1797, "", (String[][]) null);
        _rectColors[0][0][0] = (short) (TipDialog.panelX + 5 + _listH * 2 + ScriptGraphics.getTextWidth(content));
        _rectColors[0][0][1] = (short) ((_gameHeight - ScriptGraphics.getLineHeight() * 4) / 2 + ScriptGraphics.getLineHeight());

        _rectPositions[0][0][0] = (short) ((_titleW - ScriptGraphics.getTextWidth(content)) * 3 / 4);
        _rectPositions[0][0][1] = (short) TipDialog.getFrameWidth(8);

        _rectColors[1][0][0] = (short) (TipDialog.panelX + 5);
        _rectColors[1][0][1] = (short) (TipDialog.closeButtonY + TipDialog.bottomY - 5 - _titleY);
        _rectBorderColors[1][0] = buttonImageIds[16][0];

        _rectPositions[1][0][0] = (short) _detailH;
        _rectPositions[1][0][1] = (short) _titleY;

        _rectColors[2][0][0] = (short) (TipDialog.panelX + TipDialog.panelWidth - 5 - _detailH);
        _rectColors[2][0][1] = (short) (TipDialog.closeButtonY + TipDialog.bottomY - 5 - _titleY);
        _rectBorderColors[2][0] = buttonImageIds[13][0];

        _rectPositions[2][0][0] = (short) _detailH;
        _rectPositions[2][0][1] = (short) _titleY;
        hoverIndex = 0;
    }

    public static void showProUsePopup() {
        gpage_widget = -1;
        String[] label = {
                "", "",
                ""};
        int h = (TipDialog.getFrameWidth(7) + 10) * 3;
        ItemGroups.removeGroup("prousetype", true);
        CommandBuffer.addCommandWithText(label[0], 7, 3217, 3217, "", _msgW);
        CommandBuffer.addCommandWithText(label[1], 7, 3218, 3218, "", _msgW);
        CommandBuffer.addCommandWithText(label[2], 7, 2547, 2547, "", _msgW);
        if (ItemGroups.addMenuGroup("prousetype", (_gameWidth - _msgW) / 2, (_gameHeight - h) / 2, _msgW, h) == 0) {
            ItemGroups.addItem("prousetype", label[0]);
            ItemGroups.addItem("prousetype", label[1]);
            ItemGroups.addItem("prousetype", label[2]);
        }
    }

    public static int getProUseChoice() {
        String key = ItemGroups.moveSelection("prousetype", 3);
        if (key.endsWith("2")) {
            byte v = ItemGroups.getSelectedIndex("prousetype");
            ItemGroups.removeGroup("prousetype", true);
            if (v == 0) {
                return 2;
            } else if (v == 1) {
                return 1;
            } else if (v == 2) {
                return 0;
            }
        }
        return -1;
    }

    public static void drawProUseBox() {
        TipDialog.drawPanel(4, ItemGroups.getGroupRect("prousetype")[0] - 5,
                ItemGroups.getGroupRect("prousetype")[1] - 5,
                ItemGroups.getGroupRect("prousetype")[2] + 10,
                ItemGroups.getGroupRect("prousetype")[3] + 10);
        ItemGroups.drawGroup("prousetype", true, true);
    }

    static void showSurePopup() {
        ItemGroups.removeGroup(popupKeys[1], false);
        int w = CommandBuffer.getValue(buttonKeys[11]);
        int h = (TipDialog.getFrameWidth(8) + _itemH) * 2;
        if (ItemGroups.addMenuGroup(popupKeys[1],
                (_gameWidth - w) / 2,
                TipDialog.panelY + TipDialog.panelHeight - _itemH - 5 - h, w, h) == 0) {
            ItemGroups.addItem(popupKeys[1], buttonKeys[11]);
            ItemGroups.addItem(popupKeys[1], buttonKeys[12]);
        }
        _titleW = TipDialog.panelWidth - 10;
        _titleH = TipDialog.bottomY - 10 - _itemH * 2 - h;
        CurrentValIntSubArray = RoleTable.indexOfRole((long) PageData2.getTable(3)[0]);
    }

    static void handleSurePopup() {
        String type = parseTabName(popupKeys[1]);
        if (type.equals(buttonKeys[11])) {
            phase = 12;
            BattleView.openPage(3, 4637);
        } else if (type.equals(buttonKeys[12])) {
            phase = 2;
        } else if (type.equals(RESPONSING)) {
        }
    }

    static void idleUpdate() {

    }

    static void showIllustration() {
        BattleView.openIllustration(0, null, (short) 2762);
    }

    static void checkIllustrationClosed() {
        if (BattleScreen.pollIlluChoice() == 0) {
            phase = 2;
        }
    }

    static void closeIllustration() {
        BattleView.resetChoice();
    }

    public static void initTraining() {
        _titleW = TipDialog.panelWidth - 10;
        _titleH = TipDialog.bottomY - 10 - _titleY;
        String[] label = {
                "", ""};
        int h = TipDialog.panelY + TipDialog.panelHeight - 5 - _titleY;
        ItemGroups.removeGroup("trainning", true);
        CommandBuffer.addCommandWithText(label[0], 8, 2657, 2657, "", _msgW);
        CommandBuffer.addCommandWithText(label[1], 8, 2547, 2547, "", _msgW);
        ItemGroups.addGroup("trainning");

        ItemGroups.addPositionedItem("trainning", label[0], TipDialog.panelX + 5, h);
        ItemGroups.addPositionedItem("trainning", label[1], TipDialog.panelX + TipDialog.panelWidth - 5 - _msgW, h);
        bulist_show = false;
    }

    public static int updateTraining() {
        if (bulist_show) {
            int input = TipDialog.processTip();
            if (input == 0) {
                requestPracticeCancel(currentEntries[generalIndex]);
                TipDialog.showTip(TextLoader.getText(1290, "", (String[][]) null));
                return 0;
            } else if (input == 1) {
                bulist_show = false;
            }
        } else {
            if (ScriptSystem.hasState(0x40000)) {
                TipDialog.startPressDelay();
                ItemGroups.setSelectedIndex("trainning", 1);
                ScriptSystem.resetCounters();
            } else if (ScriptSystem.hasState(0x20000)) {
                TipDialog.startPressDelay();
                ItemGroups.setSelectedIndex("trainning", 0);
                ScriptSystem.resetCounters();
            }
            String key = ItemGroups.moveSelection("trainning", 3);
            if (key.endsWith("2")) {
                byte v = ItemGroups.getSelectedIndex("trainning");
                if (v == 0) {
                    bulist_show = true;
                    TipDialog.showTipWithType(TextLoader.getText(1291, "", (String[][]) null), 0);
                } else if (v == 1) {
                    return 0;
                }
            }
        }
        return -1;
    }

    // Drives the general-officer screens: the training panel, info and tooltip popups,
    // and the packets sent for general actions.
	public static void drawTraining() {

		if (trainingActive) {
			TipDialog.paint();

		} else {

			BattleScreen.showNoticeById((short) 2904);
			int panelX = TipDialog.panelX + 5;
			int panelY = TipDialog.closeButtonY + 5;

			int id1 = GeneralCache.indexOfEntry(0, generalIds[selectedIndex2]);

			TipDialog.drawPanel(5, panelX, panelY, panelWidth2, panelHeight2);

			TipDialog.drawTextAt(generalNames3[selectedIndex2] + "(" + TextLoader.getText(2267, "", new String[][] { { "", "" + generalLevels[selectedIndex2] } })
					+ ")", panelX + 5, panelY + 5, 0, 16383799);

			panelY += lineHeight;
			String str = TextLoader.getText(1805, "", null) + "";

			TipDialog.drawTextAt(str, panelX + 5, panelY + 5, 0, 3328089);
			TipDialog.drawTextAt(TipDialog.formatDuration(GeneralCache.getRemainingZ(0, id1) / 1000L), panelX + 5 + ScriptGraphics.getTextWidth(str), panelY + 5, 0, 8321219);
			panelY += lineHeight;

			ItemGroups.drawGroup("trainning", true, false);

		}

	}

	static void showTrainPanel() {
		String[] btns = new String[] { "", "", "", };

		ItemGroups.removeGroup("train", true);
		int groupY = TipDialog.panelY + TipDialog.panelHeight - 5 - buttonHeight;

		CommandBuffer.addCommandWithText(btns[0], 8, 2570, 2570, "", buttonWidth);
		CommandBuffer.addCommandWithText(btns[1], 8, 2547, 2547, "", buttonWidth);

		if (ItemGroups.addGroup("train") == 0) {
			ItemGroups.addPositionedItem("train", btns[0], TipDialog.panelX + 5, groupY);

			ItemGroups.addPositionedItem("train", btns[1], TipDialog.panelX + TipDialog.panelWidth - 5 - buttonWidth, groupY);
		}

		panelWidth2 = TipDialog.panelWidth - 10;
		panelHeight2 = TipDialog.bottomY - 15 - buttonHeight;

		PanelManager.removePanel("infopanel_train");
		PanelManager.addPanel("infopanel_train", new short[] {});
		String str = TextLoader.getText(1293, "", new String[][] { { "", "" }, { "", "" }, { "", "" }, });
		String base = TextLoader.getText(1292, "", null);
		int subHeight = TipDialog.getTextHeight(str, panelWidth2 - 10) + (lineHeight * 5);

		PanelManager.setRange("infopanel_train", panelWidth2 - 10, subHeight);
		listMode2 = 1;
		listCount = 5;
		selectedId = "5";
		rectA = new int[] {};

		rectB = new int[] { TipDialog.panelX + 10 + (ScriptGraphics.getTextWidth(base) * 2) + (unitSize * 2),
				TipDialog.closeButtonY + 10 + (ScriptGraphics.getLineHeight() * 3) + (3) - (ScriptResourceApi.getImageHeight(1879, 0) / 2),
				ScriptResourceApi.getImageWidth(1879, 0) * 3, ScriptResourceApi.getImageHeight(1879, 0) * 2 };

		CommandBuffer.addCommand(btns[2], rectB[0] - (rectA[0] + rectB[2]), rectB[3]);
		ItemGroups.addPositionedItem("train", btns[2], rectA[0] + rectA[2], rectA[1]);

	}

	// Returns the index of the group that holds the flattened position target, or -1.
	static int findFlatIndex(int target, short[][][] tables) {
		int count = 0;
		int result = -1;

		for (int i = 0; i < tables.length; i++) {
			for (int j = 0; j < tables[i].length; j++) {
				result = ((count == target) ? i : result);
				++count;
			}

			if (result >= 0) {
				break;
			}
		}

		return result;
	}

	public static int getTierColor(long itemId) {
		int tier = UnitStats.getLevel(itemId);

		if (tier < 0) {
			tier = 0;
		}

		tier = tier >= UnitStats.rankNames.length ? UnitStats.rankNames.length - 1 : tier;

		return tierColors[tier];
	}

	static String parseTabName(String itemName) {
		responseKey = "";

		String tabId = ItemGroups.moveSelection(itemName, 3);

		if (tabId.endsWith("2")) {
			tabId = tabId.substring(0, tabId.length() - 1);
		} else if (tabId.endsWith("1")) {
			responseKey = tabId;
		} else {
			tabId = "";
		}

		return tabId;
	}

	static void refreshGeneral() {
		int id1 = GeneralCache.indexOfEntry(cityKind, generalIds[selectedIndex2]);

		if (GeneralCache.getSlotAh(cityKind, id1) == 3) {
			BattleScreen.flushPending = true;
			onGeneralLoaded(generalIds[selectedIndex2], 0);
			pendingAction = 26;
		} else {
			TipDialog.buildPopupItems(buttonKeys, buttonImageIds, unitSize);
			pendingAction = 0;

			openPageDialog(0);
		}

		dirty = false;

		BattleScreen.setBgmEnabled(false);
	}

	static void initLayout(byte type) {
		loadPageData(type);

		rowGap = (screenHeight * 3 / 240);

		selectedIndex2 = 0;
		mode = 0;

		if (BattleView.panelRect == null) {
			int panelH = screenHeight;
			int panelW = screenWidth - 20;

			panelW = panelW < 240 ? 240 : panelW;
			BattleView.panelBounds = new short[] { (short) ((screenWidth - panelW) / 2), (short) ((screenHeight - panelH) / 2), (short) panelW, (short) panelH };
			BattleView.frameBounds = new short[] { (short) (BattleView.panelBounds[0] + 10), (short) (BattleView.panelBounds[1] + 35), (short) (BattleView.panelBounds[2] - 20),
					(short) (BattleView.panelBounds[3] - 70) };

			BattleView.panelRect = new short[] { (short) (BattleView.frameBounds[0] + 5), (short) (BattleView.frameBounds[1] + BattleView.defaultTipFlag + 5),
					(short) (BattleView.frameBounds[2] - 10), (short) (BattleView.frameBounds[3] - BattleView.defaultTipFlag - 10) };

		}

		activeRect = BattleView.panelRect;

		ListManager.removeList(tabKey);

		if (ListManager.addList(tabKey, activeRect) == 0) {
			for (int i = 0; i < generalIds.length; ++i) {
				ListManager.appendItem(tabKey, 60);
			}
		}

		ListManager.getStats(tabKey)[3] -= TipDialog.getFrameWidth(8);
		short btnW = 80;
		short btnH = (short) TipDialog.getFrameWidth(8);

		footerRect = new short[] { (short) (BattleView.frameBounds[0] + BattleView.frameBounds[2] - btnW - 2),
				(short) (BattleView.frameBounds[1] + BattleView.frameBounds[3] - (rowGap) - btnH), btnW, btnH };

	}

	public static void showGeneralInfo(int panelType) {
		String[] btns = new String[] { "comGeneral_recruit", "comGeneral_return", };

		panelWidth2 = TipDialog.panelWidth - 10;
		panelHeight2 = TipDialog.bottomY - 15 - buttonHeight;

		ItemGroups.removeGroup("comGeneral", true);

		CommandBuffer.addCommandWithText(btns[0], 8, 0xa1d, 0xa1d, "", buttonWidth);

		CommandBuffer.addCommandWithText(btns[1], 8, 2547, 2547, "", buttonWidth);

		if (ItemGroups.addGroup("comGeneral") == 0) {
			int groupY = TipDialog.panelY + TipDialog.panelHeight - 5 - buttonHeight;

			if (panelType == 1) {
				ItemGroups.addPositionedItem("comGeneral", btns[0], TipDialog.panelX + 5, groupY);
			}

			ItemGroups.addPositionedItem("comGeneral", btns[1], TipDialog.panelX + TipDialog.panelWidth - 5 - buttonWidth, groupY);
		}

		PanelManager.removePanel("comGeneral");
		PanelManager.addPanel("comGeneral", new short[] { (short) (TipDialog.panelX + 5), (short) (TipDialog.closeButtonY + 5),
				(short) panelWidth2, (short) panelHeight2 });

		int imgH = ScriptResourceApi.getImageHeight(configShort, 0);

		String generalInfo = TextLoader.getText(1218, "", null);
		int subHeight = TipDialog.getTextHeight(generalInfo, panelWidth2 - 20) + (imgH + 5 + (lineHeight * 7));

		PanelManager.setRange("comGeneral", panelWidth2, subHeight);
		generalTab = 1;

	}

	public static void showInfoPanel(int msgId, int selectedIndex) {
		String[] labels = new String[] { "", "", "", "", "", "", };

		ItemGroups.removeGroup("Infopanel_State", false);

		int groupX = panelRect[0] + panelRect[2] - ((unitSize * 2) + 40) - 5;
		if ((busyState == 1 || busyState == 2) || busyState == 7) {
			infoY = (short) (panelRect[1] + 5 - msgId);

			if (ItemGroups.addGroup("Infopanel_State") == 0) {
				ItemGroups.addPositionedItem("Infopanel_State", labels[3], groupX, infoY);

				ItemGroups.addPositionedItem("Infopanel_State", labels[0], groupX, infoY + (BattleScreen.lineSpacing * 2));

				ItemGroups.addPositionedItem("Infopanel_State", labels[1], groupX, infoY + (BattleScreen.lineSpacing * 3));

				ItemGroups.addPositionedItem("Infopanel_State", labels[2], groupX, infoY + (BattleScreen.lineSpacing * 4));

				if (GeneralCache.getRemainingT(GeneralCache.indexOfEntry(cityKind, generalIds[selectedIndex2])) > 0) {
					ItemGroups.addPositionedItem("Infopanel_State", labels[5], groupX, infoY + (BattleScreen.lineSpacing * 5));
				} else {
					ItemGroups.addPositionedItem("Infopanel_State", labels[4], groupX, infoY + (BattleScreen.lineSpacing * 5));
				}

			}

		} else {
			infoY = (short) (panelRect[1] + 5 + (BattleScreen.lineSpacing * 2) - msgId);

			if (BattleScreen.screenHeight <= 240) {
				infoY -= 5;
			}

			if (ItemGroups.addGroup("Infopanel_State") == 0) {
				ItemGroups.addPositionedItem("Infopanel_State", labels[0], groupX, infoY);

				ItemGroups.addPositionedItem("Infopanel_State", labels[1], groupX, infoY + (BattleScreen.lineSpacing * 1));

				ItemGroups.addPositionedItem("Infopanel_State", labels[2], groupX, infoY + (BattleScreen.lineSpacing * 2));

				if (GeneralCache.getRemainingT(GeneralCache.indexOfEntry(cityKind, generalIds[selectedIndex2])) > 0) {
					ItemGroups.addPositionedItem("Infopanel_State", labels[5], groupX, infoY + (BattleScreen.lineSpacing * 3));
				} else {
					ItemGroups.addPositionedItem("Infopanel_State", labels[4], groupX, infoY + (BattleScreen.lineSpacing * 3));
				}

			}

		}

		ItemGroups.setSelectedIndex("Infopanel_State", selectedIndex);
	}

	static void drawGeneralItem(int index, int x, int y, int width, int height) {
		TipDialog.drawPanel(5, x, y, width, height);
		boolean selected = (index == selectedIndex2) && (mode == 0) && (BattleView.activeState == 1);
		int textX = x + unitSize;
		int iconY = (height - ScriptResourceApi.getImageHeight(generalIconId, 0)) / 2 + y;

		int textY = y;
		ScriptResourceApi.drawImage(TipDialog.getArrowIcon(costs[index], 0), textX, iconY, 0);

		textX = ScriptResourceApi.getImageWidth(generalIconId, 0) + x + unitSize * 2;
		int id1 = GeneralCache.indexOfEntry(cityKind, generalIds[index]);

		if (id1 != -1) {
			ScriptGraphics.setColor(itemColors[GeneralCache.getSlotAe(cityKind, id1)]);
		}

		ScriptGraphics.drawText(generalNames3[index], textX, textY, 0);
		ScriptGraphics.setColor(selected ? 13421772 : BattleScreen.paletteColors[2]);

		if (id1 == -1) {
			initLayout((byte) 0);
		} else {
			String title = "(" + generalTitles[index] + " " + TextLoader.getText(2267, "", new String[][] { { "", "" + generalLevels[index] } }) + ")";

			if (GeneralCache.getSlotAh(0, id1) == 3) {
				ScriptGraphics.drawText(title, textX + ScriptGraphics.getTextWidth(generalNames3[index]) + unitSize, textY, 0);
				ScriptGraphics.drawText(TextLoader.getText(1208, "", new String[][] { { "", GeneralCache.getNameByKey(generalIds[index]) } }),
						textX, textY + (height / 2), 0);

			} else {

				if (GeneralCache.getSlotAh(0, id1) == 9) {
					ScriptGraphics.drawText(title, textX + ScriptGraphics.getTextWidth(generalNames3[index]) + unitSize, textY, 0);

					ScriptGraphics.setColor(0xff0000);
					String state = stateLabels[GeneralCache.getSlotAh(0, id1)];
					int stateX = textX + ScriptGraphics.getTextWidth(generalNames3[index]);

					ScriptGraphics.drawText(state, stateX + ScriptGraphics.getTextWidth(title) + unitSize, textY, 0);

				} else {
					ScriptGraphics.drawText(title + stateLabels[GeneralCache.getSlotAh(0, id1)],
							textX + ScriptGraphics.getTextWidth(generalNames3[index]) + unitSize, textY, 0);
				}

				textY += 20;

				ScriptGraphics.setColor(selected ? 3328089 : BattleScreen.paletteColors[2]);

				SlotTable.getExtra(GeneralCache.getKeyR(cityKind, id1));

				int buildIdx = SlotTable.findTagByValue(generalIds[index]);
				String cityState = buildIdx < 0 ? TextLoader.getText(30, "", null)
						: SlotTable.getExtra(GeneralCache.getKeyR(cityKind, id1)) + "/" + GeneralCache.getSlotH(cityKind, id1) + "("
								+ BuildingTable.getName(buildIdx) + ")";

				ScriptResourceApi.drawImage(2008, textX, textY + (lineHeight - ScriptResourceApi.getImageHeight(2008, 0)) / 2, 0);

				ScriptGraphics.drawText(cityState, textX + (ScriptResourceApi.getImageWidth(2008, 0)) + unitSize, textY, 0);

				textY += 16;

				ScriptResourceApi.drawImage(2007, textX, textY + (lineHeight - ScriptResourceApi.getImageHeight(2007, 0)) / 2, 0);

				ScriptGraphics.drawText(GeneralCache.getSlotD(cityKind, id1) + "/" + GeneralCache.getSlotE(cityKind, id1),
						textX + (ScriptResourceApi.getImageWidth(2013, 0)) + unitSize, textY, 0);

				if (buildIdx >= 0) {
					short icon = TipDialog.getArrowIcon(BuildingTable.getImageId(buildIdx), 1);

					ScriptResourceApi.drawImage(icon, x + width - 5 - (ScriptResourceApi.getImageWidth(icon, 0)),
							y + height - 5 - ScriptResourceApi.getImageHeight(icon, 0), 0);
				} else {
					ScriptResourceApi.drawImage(2125, x + width - 5 - (ScriptResourceApi.getImageWidth(2125, 0)),
							y + height - 5 - ScriptResourceApi.getImageHeight(2125, 0), 0);
				}

			}

			if (selected) {
				TipDialog.drawPanel(3, x - 1, y - 3, width + 2, height + 6);
			}

		}

	}

	static void drawTooltip(int x, int y, int width, int height, String text) {
		int textHeight = TipDialog.getTextHeight(text, width - 10);

		height = textHeight > height - 10 ? textHeight + 10 : height;

		if (x + width > screenWidth) {
			x -= width;
			x = x < 0 ? (screenWidth - width) / 2 : x;
		}

		if (y + height > screenHeight) {
			y -= height;
			y = y < 0 ? (screenHeight - height) / 2 : y;
			x -= width;
			x = x < 0 ? (screenWidth - width) / 2 : x;
		}

		if (advanceBar(x, y, width, height, width / 5, height / 5, 30)) {

			int labelX = x + 5;
			int labelY = y + 5;

			TipDialog.drawShadowText(text, labelX, labelY, labelX, labelY, width - 10, height - 10, 8321219, 0);

		}

	}

	static void drawSkillPopup(int x, int y, String skillName, int skillId, String text, int level, String buildingData, int targetIndex) {
		int width = ScriptGraphics.getTextWidth(TextLoader.getText(1813, "", null) + "" + TextLoader.getText(1217, "", null) + ")") + 50;
		int textHeight = text != null ? TipDialog.getTextHeight(text, width - 10) : 0;
		short panelX = panelRect[0];
		int panelY = panelRect[1];
		short panelW = panelRect[2];
		short panelH = panelRect[3];

		int height = (lineHeight * 2) + 10 + textHeight;

		if (x + width > panelX + panelW) {
			x = panelX + panelW - width;
			x = x < panelX ? panelX : x;
		}

		if (y + height > panelY + panelH) {
			y = panelY + panelH - height;
			y = y < panelY ? panelY : y;
		}

		if (advanceBar(x, y, width, height, width / 5, height / 5, 30)) {

			int labelX = x + 5;
			int labelY = y + 5;

			if (skillName == null) {
				TipDialog.drawTextAt(TextLoader.getText(1351, "", null), labelX, labelY, 0, 8321219);

			} else if (skillName.equals("")) {
				TipDialog.drawTextAt(TextLoader.getText(1303, "", null), labelX, labelY, 0, 8321219);

			} else {
				int type = UnitStats.getLevel(cityTimes[columnOrder[cyIndex]]);

				type = type < 0 ? 0 : type;
				type = type >= UnitStats.rankNames.length ? UnitStats.rankNames.length - 1 : type;

				int[] colors = { 8321219, 8321219, 8321219, 8321219 }; // the four ranks' colours: the popup's text colour (the table was empty)

				TipDialog.drawTextAt(skillName + "+" + skillId + "(" + TextLoader.getText(2267, "", new String[][] { { "", "" + level } }) + ")",
						labelX, labelY, 0, colors[type % 4]);

				String tag = "";

				if (targetIndex > 0) {
					for (int i = 0; i < targetIndex; ++i) {
						tag += "";
					}
				}

				TipDialog.drawTextAt(TextLoader.getText(1813, "", null) + ":" + tag + "(" + buildingData + ")", labelX, labelY + lineHeight, 0,
						colors[type % 4]);

				ScriptGraphics.getWrappedTextHeight(text, labelX, labelY + (lineHeight * 2), labelX, labelY, width - 5, height);
			}

		}

	}

	public static void selectGeneral(int tabNum, long pendingKey) {
		checkRunning = false;
		checkSkillCost = pendingKey;
		setGeneralId(tabNum);
	}

	public static void sendSkillCtrl(int index, long value, int flag) {
		DataStore.openOutput("reqGeneralSkillCtrl");
		DataStore.writeByte("reqGeneralSkillCtrl", (byte) index);
		DataStore.writeLong("reqGeneralSkillCtrl", value);
		DataStore.writeShort("reqGeneralSkillCtrl", (short) flag);
		byte[] outData = DataStore.getOutputBytes("reqGeneralSkillCtrl");
		DataStore.closeOutput("reqGeneralSkillCtrl");
		PacketBuffer.addPacket((short) 4706, outData);
	}

	static void sendItemUse(int cmd, long value, int index, int qty) {
		DataStore.openOutput("generalItemUse");
		DataStore.writeLong("generalItemUse", value);
		DataStore.writeShort("generalItemUse", (short) index);
		DataStore.writeShort("generalItemUse", (short) qty);
		byte[] outData = DataStore.getOutputBytes("generalItemUse");
		DataStore.closeOutput("generalItemUse");
		PacketBuffer.addPacket((short) cmd, outData);
	}

	public static void onGeneralLoaded(long generalKey, int index) {
		setSelectedGeneral(generalKey, index);
		initPrisonPage();
		activeState = 0;
		BattleScreen.flushPending = true;
	}

	static void sendAddPoint(long value, int index, int type) {
		DataStore.openOutput("generalAddPoint");
		DataStore.writeLong("generalAddPoint", value);
		DataStore.writeShort("generalAddPoint", (short) index);
		DataStore.writeByte("generalAddPoint", (byte) type);
		byte[] outData = DataStore.getOutputBytes("generalAddPoint");
		DataStore.closeOutput("generalAddPoint");
		PacketBuffer.addPacket((short) 4642, outData);
	}

    static void onIdle() {
    }

    /**
     * Field order and widths form the request layout for id 4639. type and count are narrowed to a
     * byte and buildId to a short.
     */
    static void sendBuildQueueAdd(long id, int type, int buildId, int count) {
        DataStore.openOutput("buildQueueAdd");
        DataStore.writeLong("buildQueueAdd", id);
        DataStore.writeByte("buildQueueAdd", (byte) type);
        DataStore.writeShort("buildQueueAdd", (short) buildId);
        DataStore.writeByte("buildQueueAdd", (byte) count);
        byte[] data = DataStore.getOutputBytes("buildQueueAdd");
        DataStore.closeOutput("buildQueueAdd");
        PacketBuffer.addPacket((short) 4639, data);
    }

    /**
     * Request 4650 carries the general id, the item id narrowed to a short, and the count.
     */
    static void sendGeneralUseItem(long id, int itemId, short count) {
        DataStore.openOutput("reqGeneralUseItem");
        DataStore.writeLong("reqGeneralUseItem", id);
        DataStore.writeShort("reqGeneralUseItem", (short) itemId);
        DataStore.writeShort("reqGeneralUseItem", count);
        byte[] data = DataStore.getOutputBytes("reqGeneralUseItem");
        DataStore.closeOutput("reqGeneralUseItem");
        PacketBuffer.addPacket((short) 4650, data);
    }

    // Grows the bar towards its cap step by step; returns true once it has reached the cap.
    public static boolean advanceBar(int x, int y, int capA, int capB, int initA, int initB, int interval) {
        boolean flag = false;
        if (cachedX != x || cachedY != y) {
            cachedX = (short) x;
            cachedY = (short) y;
            barTimeA = SceneManager.currentTime();
            barValueA = (short) initA;
            barValueB = (short) initB;
            barTimeB = SceneManager.currentTime();
        }

        // Values are stored as shorts, so caps and steps must fit in a short.
        if (SceneManager.currentTime() - barTimeB >= ((long) 1000)) {
            if (barValueA < capA || barValueB < capB) {
                if (SceneManager.currentTime() - barTimeA >= (long) interval) {
                    barTimeA = SceneManager.currentTime();
                    barValueA += initA;
                    barValueB += initB;
                    if (barValueA > capA) {
                        barValueA = (short) capA;
                    } else if (barValueB > capB)
                        barValueB = (short) capB;
                }
                TipDialog.drawPanel(8, x, y, barValueA, barValueB);
            } else {
                if (barValueA > capA)
                    barValueA = (short) capA;
                else if (barValueB > capB)
                    barValueB = (short) capB;
                TipDialog.drawPanel(8, x, y, barValueA, barValueB);
                flag = true;
            }
        }
        return flag;
    }

    public static void drawGeneralInfo() {
        TipDialog.drawPanel(5, infoData[0], infoData[1], panelWidth2, panelHeight2);

        int drawx = infoData[0] + 5;
        int drawy = infoData[1] + 5;

        short attrReferIndex = TipDialog.getArrowIcon(UnitStats.getItemCode(equipUid), 0);
        int attrReferNameWidth = ScriptResourceApi.getImageWidth(ScriptResourceApi.getImageHeight(attrReferIndex, 0), 0);
        ScriptResourceApi.drawImage(attrReferIndex, drawx, drawy, 0);

        String name = UnitStats.getName(equipUid);
        int level = UnitStats.getParam(equipUid);
        int cost = UnitStats.getLevel(equipUid);
        String salary = UnitStats.getStatText(equipUid);
        drawy += attrReferNameWidth;

        String jobname = UnitStats.getQualityName(equipUid);
        int jobColor = UnitStats.getLevel(equipUid);
        String star = "★";
        // The star string holds one more star than the quality, so quality 2 shows three stars.
        if (jobColor > 0) {
            for (int i = 0; i < jobColor; i++) {
                star += "★";
            }
        }
        int colorIndex = UnitStats.getLevel(equipUid);
        // The quality is clamped to the rank table's range, then wrapped onto the four text
        // colours.
        if (colorIndex < 0) colorIndex = 0;
        if (colorIndex >= UnitStats.rankNames.length) colorIndex = UnitStats.rankNames.length - 1;
        int[] colorArray = new int[]{0xd5d3d3, 0x23bee5, 0x24f009, 0xffff00};

        TipDialog.drawTextAt(name + "+" + level + "(" + TextLoader.getText(2267, "re_等级", new String[][]{
                {"等级", cost + ""}
        }) + ")", drawx, drawy, 0, colorArray[colorIndex % colorArray.length]);
        TipDialog.drawTextAt(salary, drawx, drawy + lineHeight, 0, colorArray[colorIndex %
                colorArray.length]);
        TipDialog.drawTextAt(TextLoader.getText(1813, "di_标题品质", null) + ":" + star + "(" + jobname + ")", drawx, drawy + lineHeight * 2, 0,
                colorArray[colorIndex % colorArray.length]);
    }


    /**
     * When uid is not -1, the given slot is replaced by the unit's own slot.
     */
    public static void setTarget(long uid, int slot, long itemId, int mode) {
        equipUid = uid;
        channelTime = itemId;
        equipSlot = slot;
        if (equipUid != -1) {
            equipSlot = UnitStats.getGroup(equipUid);
        }
        openEquipAction(mode);
    }

    /**
     * Request 4724 starts with a fixed byte 1, then the name and the count narrowed to a byte.
     */
    static void sendBuyFamous(String name, int count) {
        DataStore.openOutput("reqFamousBuy");
        DataStore.writeByte("reqFamousBuy", (byte) 1);
        DataStore.writeUTF("reqFamousBuy", name);
        DataStore.writeByte("reqFamousBuy", (byte) count);
        byte data[] = DataStore.getOutputBytes("reqFamousBuy");
        DataStore.closeOutput("reqFamousBuy");
        PacketBuffer.addPacket((short) 4724, data);
    }

    /**
     * Request 4648 sends the general id followed by the second id.
     */
    static void sendGeneralWithSoldier(long generalId, long _id) {
        DataStore.openOutput("generalWithSoldier");
        DataStore.writeLong("generalWithSoldier", generalId);
        DataStore.writeLong("generalWithSoldier", _id);
        byte data[] = DataStore.getOutputBytes("generalWithSoldier");
        DataStore.closeOutput("generalWithSoldier");
        PacketBuffer.addPacket((short) 4648, data);
    }

    /**
     * Request 4628 sends the general id followed by the new name.
     */
    static void renameGeneral(long id, String s) {
        DataStore.openOutput("generalRename");
        DataStore.writeLong("generalRename", id);
        DataStore.writeUTF("generalRename", s);
        byte[] data = DataStore.getOutputBytes("generalRename");
        DataStore.closeOutput("generalRename");
        PacketBuffer.addPacket((short) 4628, data);
    }

    static byte[] growUpPacket(long id, short days) {
        DataStore.openOutput("growup");
        DataStore.writeLong("growup", id);
        DataStore.writeShort("growup", (short) days);
        byte[] rt = DataStore.getOutputBytes("growup");
        DataStore.closeInput("growup");
        return rt;
    }

    /**
     * Only stores the values; the array is kept as given.
     */
    public static void setConfig(String commandName, byte checkFlagA, byte checkFlagB, boolean configEnabled, short[] configValues,
                                 short configShort
    ) {
        ProfileSync.commandName = commandName;
        ProfileSync.checkFlagA = checkFlagA;
        ProfileSync.checkFlagB = checkFlagB;
        ProfileSync.configEnabled = configEnabled;
        ProfileSync.configValues = configValues;
        ProfileSync.configShort = configShort;
    }

    /**
     * The material button is centred on screen, 30 px narrower than the tip panel, one text line
     * below the info panel top plus 15.
     */
    public static void computeButtonLayout() {
        int extend = TipDialog.panelWidth - 30;
        buttonRects = new short[]{
                (short) ((screenWidth - extend) / 2), (short) (infoData[1] + 15 + lineHeight), (short) extend,
                (short) TipDialog.getFrameWidth(12)
        };
    }

    /**
     * Returns 0 when the material button is hit; this resets clickPhase and the timer. Returns 1
     * on the first state-2 press while clickPhase is 0, and it does not repeat until clickPhase is
     * cleared. Returns -1 otherwise, and state 65536 opens the detail menu.
     */
    public static int handleInput() {
        int ret = 0;
        if (ScriptSystem.applyFlagsInverted(1, buttonRects[0], buttonRects[1], buttonRects[2], buttonRects[3])) {
            TipDialog.startPressDelay();
            clickPhase = 0;
            ScriptSystem.resetCounters();
        } else if (ScriptSystem.hasState(2) && clickPhase == 0) {
            ScriptSystem.resetCounters();
            clickPhase = 1;
            ret = 1;
        } else {
            if (ScriptSystem.hasState(65536)) {
                clickPhase = 0;
                openDetail();
                ScriptSystem.resetCounters();
            }
            ret = -1;
        }
        return ret;
    }

    /**
     * The first entry of the strengthen material is used as the item whose menu opens.
     */
    public static void openDetail() {
        final short[] tkstr = getTableRow(UnitStats.getLevelValues(equipUid)[0]);
        BattleView.openMenu(tkstr, 4420);
        detailState = 3;
        BattleView.menuCursor2 = 100;
        BattleView.layoutPropPanel();
    }

    public static void drawStrengthen() {
        TipDialog.drawPanel(5, infoData[0], infoData[1], panelWidth2, panelHeight2);
        int drawx = infoData[0] + 5;
        int drawy = infoData[1] + 5;

        short[] strengthenInfo = UnitStats.getLevelValues(equipUid);

        String itemName = PageData2.getName(strengthenInfo[0]);
        long itemCount = RoleTable.sumRoleValues((long) strengthenInfo[0]);

        // The count shows in one colour when the owned amount covers the required amount,
        // otherwise in another.
        int numberColor = itemCount >= strengthenInfo[1] ? 0x32c859 : 0xe7ff6a;
        TipDialog.drawTextAt(TextLoader.getText(1306, "di_强化材料", null), drawx, drawy + 5, 0, 0x5fd6d6);
        TipDialog.drawCenteredText(buttonRects[0], buttonRects[1], 12, buttonRects[2], "", clickPhase == 0);
        TipDialog.drawTextAt(itemName + " " + itemCount + "/" + strengthenInfo[1], buttonRects[0] + 5,
                buttonRects[1] + (buttonRects[3] - lineHeight) / 2, 0, clickPhase != 0 ?
                        0x7ef8c3
                        :
                        numberColor
        );

        drawy += lineHeight + TipDialog.getFrameWidth(12) + 20;
        // The success rate is in hundredths of a percent. For example, 1250 shows as 12.50% and
        // 1200 shows as 12%.
        int ratio = UnitStats.getExtra(equipUid);
        int bfpoint = ratio / 100;
        int afpoint = ratio % 100;
        String ratioStr = bfpoint + "." + afpoint + "%";
        if (afpoint <= 0) {
            ratioStr = bfpoint + "%";
        }
        TipDialog.drawTextAt(TextLoader.getText(1307, "di_强化效果", null) + UnitStats.getTotalStat(equipUid) + "↑"
                + UnitStats.getBaseValue(equipUid), drawx, drawy,
                0, 0xcccccc);
        drawy += lineHeight;
        String txt = TextLoader.getText(1308, "di_强化成功率", null) + ratioStr;
        int xxx = ScriptGraphics.getTextWidth(txt);
        TipDialog.drawTextAt(txt, drawx, drawy
                , 0, 0xcccccc);
        int minRatio = UnitStats.getRangeMin(equipUid);
        int curRatio = UnitStats.getRangeMax(equipUid);
        TipDialog.drawTextAt("(" + TextLoader.getText(2611, "di_强化保底次数", null) + minRatio + "/" + curRatio + ")", drawx + xxx, drawy, 0,
                0xcccccc);
        drawy += lineHeight;
        // Fail text appears only from level 10 with a positive fail rate. From level 20 the
        // destroy wording replaces the level-drop wording.
        if (UnitStats.getFlag(equipUid, false) > 0 && UnitStats.getParam(equipUid) >= 10) {
            String txtPos = TextLoader.getText(1309, "di_失败掉级率", null);
            if (UnitStats.getParam(equipUid) >= 20)
                txtPos = TextLoader.getText(1310, "di_失败损毁率", null);
            TipDialog.drawTextAt(txtPos + UnitStats.getFlag(equipUid, false) + "%", drawx, drawy, 0, 0xcccccc);
        }
        drawy += lineHeight + 5;
    }


    /**
     * equipMode keeps the mode of the last equip request.
     */
    public static void setGeneralEquip(long id, long of, int mode) {
        equipMode = mode;
        DataStore.openOutput("reqGeneralEquipCtrl");
        DataStore.writeLong("reqGeneralEquipCtrl", id);
        DataStore.writeLong("reqGeneralEquipCtrl", of);
        DataStore.writeByte("reqGeneralEquipCtrl", (byte) mode);
        byte[] data = DataStore.getOutputBytes("reqGeneralEquipCtrl");
        DataStore.closeOutput("reqGeneralEquipCtrl");
        PacketBuffer.addPacket((short) 4690, data);
    }
    /**
     * Skills come from GeneralCache. On a miss, one request is sent and pageRefresh blocks
     * repeats. Meanwhile five -1 entries stand in, and drawSkillList shows each of them as a
     * locked slot.
     */
    static void refreshSkillList() {
        skillLevels = GeneralCache.getSubShorts(generalIds[selectedIndex2]);
        if (skillLevels == null && !pageRefresh) {
            pageRefresh = true;
            sendSkillInfo(generalIds[selectedIndex2]);
            skillLevels = new short[]{-1, -1, -1, -1, -1};
        }
        ListManager.removeList("skilltab");
        if (ListManager.addList("skilltab", new short[]{
                panelRect[0], panelRect[1], (short) (panelRect[2] - 5), panelRect[3]
        }) == 0) {
            // Five rows, one per skill slot, are added only when create returns 0.
            for (int k = 0; k < 5; k++) {
                ListManager.appendItem("skilltab", 60);
            }
        }
    }

    static int handleSkillInput() {
        int j = -1;
        if (cursor == 1) {
            if (ScriptSystem.hasState(2)) {
                j = 2;
                ScriptSystem.resetCounters();
            } else if (ScriptSystem.hasState(1)) {
                j = 0;
                ScriptSystem.resetCounters();
            }
        }
        return j;
    }

    static void drawSkillList() {
        short x = ListManager.getStats("skilltab")[0];
        short y = ListManager.getStats("skilltab")[1];
        short w = ListManager.getStats("skilltab")[2];
        short h = ListManager.getStats("skilltab")[3];

        if (ListManager.getItemCount("skilltab") <= 0) {
            TipDialog.drawPanel(5, x, y, w, h);
            TipDialog.drawTextOutlined(TextLoader.getText(5, "di_列表为空", null), x + 5,
                    y + 10, 0x7ef8c3, 0, 0);
        } else {
            ListManager.drawList("skilltab", x + w, y, h);

            // Each row gets an equal share of the list's content height, less 3 px spacing. For
            // example, 300 px over 5 rows gives 57 px rows.
            int EachSkillItemHeight = ListManager.getStats("skilltab")[5] / ListManager.getItemCount("skilltab") -
                    3;
            short rollPositonY = ListManager.getStats("skilltab")[4];
            int[] clip = ScriptGraphics.getClip();
            ScriptGraphics.setClip(x, y - 3, w, h);

            for (int k = 0; k < ListManager.getItemCount("skilltab"); k++) {
                int itemRelatedYOffset = ListManager.itemOffset("skilltab", k);
                // Rows entirely above or below the scrolled window are skipped. The clip saved
                // above is restored after the loop.
                if (itemRelatedYOffset + EachSkillItemHeight - rollPositonY <= 0) continue;
                if (itemRelatedYOffset - rollPositonY > h) continue;

                boolean bgSelected = false;
                if (ListManager.getCursor("skilltab") == k && cursor == 1) {
                    bgSelected = true;
                }

                TipDialog.drawPanel(5, x, y + itemRelatedYOffset - rollPositonY, w, EachSkillItemHeight);
                int _y = y - rollPositonY + itemRelatedYOffset;

                int picw = ScriptResourceApi.getImageWidth(2120, 0);
                int pich = ScriptResourceApi.getImageHeight(2120, 0);

                // A negative entry marks a locked slot.
                if (skillLevels[k] < 0) {
                    ScriptResourceApi.drawImage(2120, x + 5, _y + (EachSkillItemHeight - pich) / 2, 0);
                    int spacePartition = (EachSkillItemHeight - lineHeight * 2) / 3;
                    TipDialog.drawTextAt(TextLoader.getText(2177, "di_未解锁", null), x + picw + 10,
                            _y + spacePartition, 0,
                            0xff0000
                    );
                    TipDialog.drawTextAt(TextLoader.getText(1311, "di_学技解锁", null), x + picw + 10,
                            _y + spacePartition * 2 + lineHeight, 0,
                    BattleScreen.paletteColors[2]);
                } else {
                    short sid = skillLevels[k];
                    String desc2 = "";
                    // Indexed by skill grade: grades 0 and 1 both show the primary label, and
                    // grade 4 shows nothing.
                    String[] vv = new String[]{
                            TextLoader.getText(1312, "di_初级", null), TextLoader.getText(1312, "di_初级", null),
                            TextLoader.getText(1313, "di_中级", null), TextLoader.getText(1314, "di_高级", null), ""
                    };
                    desc2 = RecordTable.getName(sid) + "(" + vv[RecordTable.getKind(sid)] + ")";
                    ScriptResourceApi.drawImage(2126, x + 5, _y + (EachSkillItemHeight - pich) / 2, 0);
                    int spacePartition = (EachSkillItemHeight - lineHeight * 2) / 3;
                    TipDialog.drawTextAt(desc2, x + picw + 10, _y + spacePartition, 0, 0x7ef8c3);
                    String occu = RecordTable.getFormattedText(sid);
                    int xx = x + 10 + picw;
                    int yy = _y + spacePartition * 2 + lineHeight;
                    int ww = w - 15 - picw;
                    TipDialog.drawWrappedText(occu, xx, yy, ww,
                            0x32c859
                    );
                }
                if (bgSelected) {
                    TipDialog.drawPanel(3, x - 2, itemRelatedYOffset + y - 3 - rollPositonY, w + 4, EachSkillItemHeight + 6);
                }
            }
            ScriptGraphics.setClip(clip[0], clip[1], clip[2], clip[3]);
        }
    }

    /**
     * Builds hit rectangles for the grow panel. The spare height is split into six equal gaps
     * around four text lines and image 10099. Focus starts on the grow button (growCursor 3) with
     * a count of 1.
     */
    static void layoutSkillList() {
        int nimbusHeight = (panelRect[3] - ScriptGraphics.getLineHeight() * 4 - ScriptResourceApi.getImageHeight(10099, 0)) / (1 + 4 + 1);
        int jiqiw = ScriptResourceApi.getImageWidth(2089, 0);
        int jiqih = ScriptResourceApi.getImageHeight(2089, 0);
        int addy = panelRect[1] + nimbusHeight * 4 + ScriptResourceApi.getImageHeight(10099, 0);
        int addy2 = addy + ScriptGraphics.getLineHeight() * 2;
        int textwidth = ScriptGraphics.getTextWidth(TextLoader.getText(2436, "di_保底次数", null));
        // The count field width is taken from a sample string plus 10 px padding.
        int txtwidth2 = ScriptGraphics.getTextWidth("四个字大加一") + 10;
        int extend = TipDialog.getFrameWidth(11);
        hitRects = new int[][]{{
                panelRect[0] + 15 + textwidth + jiqiw, addy2, txtwidth2, extend
        }, {panelRect[0] + 10 + textwidth, addy2 + ScriptGraphics.getLineHeight() + nimbusHeight, jiqiw, jiqih
        }, {panelRect[0] + 15 + textwidth + jiqiw, addy2 + ScriptGraphics.getLineHeight() + nimbusHeight + (extend - jiqih) / 2, txtwidth2, extend
        }, {
                textwidth + (panelRect[0] + 5 + 15) + jiqiw + txtwidth2, addy2 + ScriptGraphics.getLineHeight() + nimbusHeight, jiqiw, jiqih
        }, {outerBounds[0] + 5, outerBounds[1] + outerBounds[3] - buttonHeight - 5, buttonWidth, buttonHeight
        }, {outerBounds[0] + (outerBounds[2] - buttonWidth) / 2, outerBounds[1] + outerBounds[3] - buttonHeight - 5, buttonWidth, buttonHeight
        }

        };
        cursor = 1;
        if (flagByteDf == 1) {
        }
        cursorSprite = 1;
        growCursor = 3;
    }

    /**
     * Reads a typed count and moves focus. growCursor 0..4 maps to minus, input, plus, grow and
     * explanation, matching hitRects[1]..[5]. It always returns -1.
     */
    static int handleGrowInput() {
        String tc = ScriptSystem.getLabel("GrowUpInput_Count");
        // Ignores empty, non-numeric and unchanged text. Anything of 4 or more characters is also
        // ignored, so at most 999 reaches the clamping below.
        if (!tc.equals("") && ScriptUtil.isNumeric(tc) && !tc.equals(cursorSprite + "") && tc.length() < 4) {
            int tcc = ScriptUtil.parseIntSafe(tc);
            // The count is clamped to 1..owned item 286, but never below 1 and never above 99. For
            // example, owning 150 gives at most 99, and owning 0 still gives 1.
            if (tcc < 1) {
                cursorSprite = 1;
            } else if (tcc > RoleTable.sumRoleValues((long) 286))
            {
                cursorSprite = ScriptMath.max(1, RoleTable.sumRoleValues((long) 286));
            } else {
                cursorSprite = tcc;
            }
            cursorSprite = ScriptMath.min(cursorSprite, 99);
            // The label is removed once read, so the same entry is not applied on the next frame.
            ScriptSystem.removeLabel("GrowUpInput_Count");
        }
        if (ScriptSystem.hasState(2)) {
            // Moving past the last button parks growCursor at 4 and hands focus to cursor 5.
            // Moving before the first parks it at 0 and hands focus to cursor 0.
            growCursor = (growCursor + 1);
            if (growCursor > 4) {
                growCursor = 4;
                cursor = 5;
            }
            ScriptSystem.resetCounters();
        } else if (ScriptSystem.hasState(1)) {
            growCursor = (growCursor - 1);
            if (growCursor < 0) {
                growCursor = 0;
                cursor = 0;
            }
            ScriptSystem.resetCounters();
        } else if (ScriptSystem.applyFlags(1, hitRects[1][0], hitRects[1][1], hitRects[1][2], hitRects[1][3])) {
            growCursor = 0;
            TipDialog.startPressDelay();
            ScriptSystem.resetCounters();
        } else if (ScriptSystem.applyFlags(1, hitRects[2][0], hitRects[2][1], hitRects[2][2], hitRects[2][3])) {
            growCursor = 1;
            TipDialog.startPressDelay();
            ScriptSystem.resetCounters();
        } else if (ScriptSystem.applyFlags(1, hitRects[3][0], hitRects[3][1], hitRects[3][2], hitRects[3][3])) {
            growCursor = 2;
            TipDialog.startPressDelay();
            ScriptSystem.resetCounters();
        } else if (ScriptSystem.applyFlags(1, hitRects[4][0], hitRects[4][1], hitRects[4][2], hitRects[4][3])) {
            growCursor = 3;
            TipDialog.startPressDelay();
            ScriptSystem.resetCounters();
        } else if (ScriptSystem.applyFlags(1, hitRects[5][0], hitRects[5][1], hitRects[5][2], hitRects[5][3])) {
            growCursor = 4;
            TipDialog.startPressDelay();
            ScriptSystem.resetCounters();
        }
        return -1;
    }

    /**
     * Runs the button under growCursor. The plus button uses the same 1..item 286..99 bounds as
     * typed input.
     */
    static void handleGrowInputAction() {
        if (growCursor == 0) {
            cursorSprite = (cursorSprite - 1);
            if (cursorSprite < 1)
                cursorSprite = 1;
        } else if (growCursor == 1) {
            ScriptSystem.createLabel("GrowUpInput_Count", TextLoader.getText(2429, "di_输入培养次数", null), "" + cursorSprite, 1, 1, 3, 0, false
            );
        } else if (growCursor == 2) {
            cursorSprite = (cursorSprite + 1);
            if (cursorSprite > RoleTable.sumRoleValues((long) 286))
                cursorSprite = ScriptMath.max(RoleTable.sumRoleValues((long) 286), 1);
            cursorSprite = ScriptMath.min(99, cursorSprite);
        } else if (growCursor == 3) {
            // A general with no growth left gets a tip and no request is sent.
            int i = GeneralCache.indexOfEntry(cityKind, generalIds[selectedIndex2]);
            if (GeneralCache.getSlotR(cityKind, i) == 0) {
                TipDialog.showTip(TextLoader.getText(2426, "di_将领成长值已满",
                        null));
                return;
            }
            // growUpPacket only builds the payload; it is queued here with id 4725 and the chosen
            // count as the days field.
            PacketBuffer.addPacket((short) 4725,
                    growUpPacket(GeneralCache.getEntryId(cityKind, i),
                            (short) cursorSprite)

            );
            TipDialog.showTipAndActivate(TextLoader.getText(2428, "di_请求将领培养中", null));
        } else if (growCursor == 4) {
            // busy is set while the explanation panel is shown.
            busy = true;
            BattleScreen.showIlluPanel(TextLoader.getText(2427, "di_将神魂说明",
                    null), (short) 1628, null, 0);
        }
    }

    static void drawDetails2() {
        int i = panelRect[3] - ScriptGraphics.getLineHeight() * 4 - ScriptResourceApi.getImageHeight(10099, 0);
        int j = i / 6;
        int k = panelRect[1] + j;
        int l = ScriptResourceApi.getImageWidth(10099, 0);
        ScriptResourceApi.drawImage(10099, panelRect[0] + (panelRect[2] - l) / 2, ScriptGraphics.getLineHeight() + k + j, 0);
        ScriptGraphics.setColor(8321219);
        ScriptGraphics.getWrappedTextHeight(TextLoader.getText(2425, "", null), panelRect[0] + 5, k, panelRect[0] + 5, k, panelRect[2], ScriptGraphics.getLineHeight() * 2);
        k += ScriptGraphics.getLineHeight() + j;
        ScriptGraphics.setColor(16777215);
        int i1 = RoleTable.sumRoleValues(286L);
        if (i1 > 999)
            ScriptGraphics.drawText("999+", panelRect[0] + (panelRect[2] + l) / 2 - ScriptGraphics.getTextWidth("999+"), ScriptResourceApi.getImageHeight(10099, 0) + k - ScriptGraphics.getLineHeight(), 0);
        else
            ScriptGraphics.drawText("" + i1, panelRect[0] + (panelRect[2] + l) / 2 - ScriptGraphics.getTextWidth("" + i1), ScriptResourceApi.getImageHeight(10099, 0) + k - ScriptGraphics.getLineHeight(), 0);

        ScriptGraphics.setColor(8321219);
        ScriptGraphics.drawText(TextLoader.getText(2438, "", null), panelRect[0] + (panelRect[2] - ScriptGraphics.getTextWidth(TextLoader.getText(2438, "", null))) / 2, k + ScriptResourceApi.getImageHeight(10099, 0), 0);
        k += ScriptResourceApi.getImageHeight(10099, 0) + j;
        int j1 = GeneralCache.indexOfEntry(cityKind, generalIds[selectedIndex2]);
        TipDialog.drawTextOutlined(TextLoader.getText(1238, "", null) + GeneralCache.getSlotU(cityKind, j1), panelRect[0] + 5, k, 8321219, 0, 0);
        k += ScriptGraphics.getLineHeight() + j;
        TipDialog.drawTextOutlined(TextLoader.getText(2436, "", null), panelRect[0] + 5, k, 8321219, 0, 0);
        k += ScriptGraphics.getLineHeight() + j;
        TipDialog.drawTextOutlined(TextLoader.getText(2437, "", null), panelRect[0] + 5, k, 8321219, 0, 0);
        TipDialog.drawFramedBox(hitRects[0][0], hitRects[0][1], 11, hitRects[0][2], false);
        TipDialog.drawFramedBox(hitRects[2][0], hitRects[2][1], 11, hitRects[2][2], false);
        int k1 = ScriptResourceApi.getImageWidth(2089, 0);
        int l1 = ScriptResourceApi.getImageHeight(2089, 0);
        int i2 = ScriptResourceApi.getImageWidth(2094, 0);
        int j2 = ScriptResourceApi.getImageHeight(2094, 0);
        ScriptResourceApi.drawImage(2089, hitRects[1][0], hitRects[1][1], 0);
        ScriptResourceApi.drawImage(2094, hitRects[1][0] + (k1 - i2) / 2, hitRects[1][1] + (l1 - j2) / 2, 2);
        ScriptResourceApi.drawImage(2089, hitRects[3][0], hitRects[3][1], 0);
        ScriptResourceApi.drawImage(2094, hitRects[3][0] + (k1 - i2) / 2, hitRects[3][1] + (l1 - j2) / 2, 0);
        ScriptResourceApi.getImageHeight(TipDialog.iconSizes[5], 0);
        short[] labelValues = {0, 0};
        if (labelValues[1] == 0) {
            i1 = TipDialog.drawNumber(5, 1, -1, hitRects[0][0], hitRects[0][1], false);
            TipDialog.drawIcon(11, 5, hitRects[0][0] + (hitRects[0][2] - i1) / 2, hitRects[0][1]);
            TipDialog.drawIcon(13, 5, hitRects[0][0] + (hitRects[0][2] - i1 * 3) / 2, hitRects[0][1]);
            TipDialog.drawIcon(13, 5, hitRects[0][0] + (i1 + hitRects[0][2]) / 2, hitRects[0][1]);
        } else {
            i1 = TipDialog.drawNumber(5, 1, -1, hitRects[0][0], hitRects[0][1], false);
            int l2 = TipDialog.drawNumber(5, labelValues[0], -1, hitRects[0][0], hitRects[0][1], false);
            TipDialog.drawIcon(11, 5, hitRects[0][0] + (hitRects[0][2] - i1) / 2, hitRects[0][1]);
            TipDialog.drawNumber(5, labelValues[0], -1, hitRects[0][0] + (hitRects[0][2] - i1) / 2 - l2, hitRects[0][1], true);
            TipDialog.drawNumber(5, labelValues[1], -1, hitRects[0][0] + (hitRects[0][2] + i1) / 2, hitRects[0][1], true);
        }

        i1 = TipDialog.drawNumber(5, cursorSprite, -1, hitRects[2][0], hitRects[2][1], false);
        TipDialog.drawNumber(5, cursorSprite, -1, hitRects[2][0] + (hitRects[2][2] - i1) / 2, hitRects[2][1], true);
        TipDialog.drawCenteredFrame(hitRects[4][0], hitRects[4][1], 8, hitRects[4][2], 8116, cursor == 1 && growCursor == 3);
        TipDialog.drawCenteredFrame(hitRects[5][0], hitRects[5][1], 8, hitRects[5][2], 2659, cursor == 1 && growCursor == 4);
        if (cursor == 1) {
            switch (growCursor) {
            case 0:

            case 1:
                break;

            case 2:
                break;

            }
            TipDialog.drawPanel(3, hitRects[growCursor + 1][0] - 5, hitRects[growCursor + 1][1] - 5, hitRects[growCursor + 1][2] + 10, hitRects[growCursor + 1][3] + 10);
        }
    }

    public static void loadSkillBook() {
        skillIds = RoleTable.getRoleIdsByKind(6);
        if (skillIds.length <= 0)
            menuState = 0;
        else
            menuState = 2;
        if (menuState == 0)
            TipDialog.showTipWithType(TextLoader.getText(1337, "", null), 0);
        else if (menuState == 2) {
            int i = getSelectedSkill();
            setupSkillBook();
            consumeSkillBook(i);
        }
    }

    public static int updateSkillBook() {
        int i = 0;
        if (menuState == 0) {
            int j = TipDialog.processTip();
            switch (j) {
            case 0:
                return i;

            case 1:
                return i;
            }
        } else {
            if (menuState == 2) {
                if (TipDialog.visible) { // the learn's tip (finishEvent) and its Sure
                    if (TipDialog.processTip() >= 0)
                        TipDialog.setTipVisible(false);
                    return -1;
                }
                return handleSkillBookInput();
            }
            if (menuState == 4 && updateSkillCheck() >= 0)
                loadSkillBook();
            return -1;
        }
        return -1;
    }

    public static void tickSkillBook() {
        if (menuState == 0)
            TipDialog.startPressDelay();
        else if (menuState == 2 && TipDialog.visible)
            drawSkillList(); // the general's skills under the learn's tip (finishEvent and 4704 lay them out)
        else if (menuState == 2)
            drawSkillBook();
        else if (menuState == 4)
            drawSkillCheckTick();
    }

    public static void setupSkillBook() {
        skillLabel = TextLoader.getText(1360, "", null);
        String buttonNames[] = {
            "", ""
        };
        panelWidth2 = TipDialog.panelWidth - 10;
        panelHeight2 = TipDialog.getTextHeight(skillLabel, panelWidth2 - 10) + 10;
        ItemGroups.removeGroup("skillbook", true);
        CommandBuffer.addCommandWithText(buttonNames[0], 8, 2658, 2658, "", buttonWidth);
        CommandBuffer.addCommandWithText(buttonNames[1], 8, 2547, 2547, "", buttonWidth);
        if (ItemGroups.addGroup("skillbook") == 0) {
            int i = TipDialog.panelY + TipDialog.panelHeight - 5 - buttonHeight;
            ItemGroups.addPositionedItem("skillbook", buttonNames[0], TipDialog.panelX + 5, i);
            ItemGroups.addPositionedItem("skillbook", buttonNames[1], TipDialog.panelX + TipDialog.panelWidth - 5 - buttonWidth, i);
        }
        ListManager.removeList("skillbook");
        int top = TipDialog.closeButtonY + 10; // the books' rows, between the title and the skill's text above the buttons
        if (ListManager.addList("skillbook", new short[] {(short) (TipDialog.panelX + 5), (short) top, (short) (panelWidth2 - 10), (short) (TipDialog.panelY + TipDialog.panelHeight - 20 - buttonHeight - panelHeight2 - top)}) == 0 && skillIds != null)
            for (int j = 0; j < skillIds.length; j++)
                ListManager.appendItem("skillbook", lineHeight + 6);

        skillbookState = 0;
    }

    public static int getSelectedSkill() {
        return ListManager.getCursor("skillbook");
    }

    public static int handleSkillBookInput() {
        int i = 3;
        int j = 0;
        int k = TipDialog.getPressDelayState();
        int l = 0;
        // keys and list input are only handled while no tip is shown
        if (k == 0) {
            if (ScriptSystem.hasState(131072)) {
                skillbookState = 1;
                TipDialog.startPressDelay();
                ItemGroups.setSelectedIndex("skillbook", 0);
                ScriptSystem.resetCounters();
                return -1;
            }
            if (ScriptSystem.hasState(262144)) {
                skillbookState = 1;
                TipDialog.startPressDelay();
                ItemGroups.setSelectedIndex("skillbook", ItemGroups.getFreeItemSlot("skillbook") - 1);
                ScriptSystem.resetCounters();
                return -1;
            }
            if (ItemGroups.getSelectedIndex("skillbook") == 0 && (ScriptSystem.hasState(1) || ScriptSystem.hasFlag(1)) && skillbookState == 1) {
                skillbookState = 0;
                ScriptSystem.resetCounters();
                return -1;
            }
            String s = ItemGroups.moveSelection("skillbook", 3);
            if (s.endsWith("2")) {
                l = 1;
                ScriptSystem.resetCounters();
            } else if (s.endsWith("1")) {
                skillbookState = 1;
                ScriptSystem.resetCounters();
                return -1;
            }
            i = skillbookState != 0 ? 2 : i;
            int i1 = ListManager.updateInput("skillbook", i);
            if (ListManager.getItemCount("skillbook") > 0 || skillbookState != 0)
                if (i1 == ListManager.getItemCount("skillbook") && skillbookState == 0) {
                    skillbookState = 1;
                    ScriptSystem.resetCounters();
                } else if (i1 <= -100)
                    skillbookState = 0;
                else if (i1 >= 10000) {
                    skillbookState = 0;
                    l = 1;
                }
        }
        if (k == 2 || l != 0)
            if (skillbookState == 0) {
                menuState = 4;
                selectGeneral(skillIds[ListManager.getCursor("skillbook")], generalIds[selectedIndex2]);
            } else if (skillbookState == 1) {
                byte selected = ItemGroups.getSelectedIndex("skillbook");
                if (selected == 0)
                    TipDialog.showTip(TextLoader.getText(68, "", null));
                else if (selected == 1) {
                    skillLabel = null;
                    ItemGroups.removeGroup("skillbook", true);
                    return j;
                }
            }
        return -1;
    }

    public static void drawSkillBook() {
        BattleScreen.showNotice(TextLoader.getText(1355, "", null));
        ItemGroups.drawGroup("skillbook", skillbookState == 1, true);
        short left = (ListManager.getStats("skillbook"))[0];
        short top = (ListManager.getStats("skillbook"))[1];
        short width = (ListManager.getStats("skillbook"))[2];
        short height = (ListManager.getStats("skillbook"))[3];
        if (ListManager.getItemCount("skillbook") <= 0) {
            TipDialog.drawPanel(5, left, top - 5, panelWidth2, height + 10);
            TipDialog.drawTextOutlined(showHint ? TextLoader.getText(1315, "", null) : TextLoader.getText(1316, "", null), left + 5, top + 10, 8321219, 0, 0);
        } else {
            TipDialog.drawPanel(5, left, top - 5, panelWidth2, height + 10);
            ListManager.drawList("skillbook", left + width, top, height);
            int i = ListManager.getStats("skillbook")[5] / ListManager.getItemCount("skillbook") - 3;
            short scrollY = (ListManager.getStats("skillbook"))[4];
            int clip[] = ScriptGraphics.getClip();
            ScriptGraphics.setClip(left, top - 3, width, height);
            for (int j = 0; j < ListManager.getItemCount("skillbook"); j++) {
                int k = ListManager.itemOffset("skillbook", j);
                if (k + i - scrollY <= 0 || k - scrollY > height)
                    continue;
                boolean flag = ListManager.getCursor("skillbook") == j && skillbookState == 0;
                int l = (top - scrollY) + k;
                TipDialog.drawCenteredText(left + 5, l + i, 10, width - 10, "", false);
                int i1 = ScriptResourceApi.getImageWidth(2127, 0);
                ScriptResourceApi.drawImage(2127, left + 5, (i - ScriptResourceApi.getImageHeight(2127, 0)) / 2 + l, 0);
                TipDialog.drawTextAt(PageData2.getName(skillIds[j]) + "" + RoleTable.sumRoleValues((long) skillIds[j]), (left + 10) + i1, l + 3, 0, 8321219);
                if (flag)
                    TipDialog.drawPanel(3, left - 2, (top + k - 3) - scrollY, width + 4, i + 6);
            }

            ScriptGraphics.setClip(clip[0], clip[1], clip[2], clip[3]);
        }
        int j1 = top + (height + 10);
        TipDialog.drawPanel(5, left, j1, panelWidth2, panelHeight2);
        ScriptGraphics.getWrappedTextHeight(skillLabel, left + 5, j1 + 5, left + 5, j1, panelWidth2 - 10, panelHeight2);
    }

    public static int updateSkillCheck() {
        if (!checkRunning)
            return handleSkillCheckInput();
        int i = TipDialog.processTip();
        switch (i) {
        case 0:
            sendSkillCtrl(0, checkSkillCost, checkSkill);
            TipDialog.showTipDefault(TextLoader.getText(1355, "", null));
            return 1;

        case 1:
            checkRunning = false;
            return -1;
        }
        return -1;
    }

    public static void drawSkillCheckTick() {
        if (!checkRunning)
            drawSkillCheck();
        else
            TipDialog.paint(); // its learn's confirm
    }

    public static int handleSkillCheckInput() {
        int i = -1;
        if (ScriptSystem.hasState(131072)) {
            TipDialog.startPressDelay();
            ItemGroups.setSelectedIndex("skillcheck", 0);
            ScriptSystem.resetCounters();
        } else if (ScriptSystem.hasState(262144)) {
            TipDialog.startPressDelay();
            ItemGroups.setSelectedIndex("skillcheck", ItemGroups.getFreeItemSlot("skillcheck") - 1);
            ScriptSystem.resetCounters();
        } else if (ItemGroups.moveSelection("skillcheck", 3).endsWith("2")) {
            byte selected = ItemGroups.getSelectedIndex("skillcheck");
            if (selected == 0) {
                checkRunning = true;
                TipDialog.showTipWithType(TextLoader.getText(1338, "", new String[][] {
                    {
                        "", PageData2.getName(checkSkill)
                    }
                }), 0);
            } else if (selected == 1) {
                ItemGroups.removeGroup("skillcheck", true);
                i = 0;
            }
        }
        return i;
    }

    public static void drawSkillCheck() {
        BattleScreen.showNoticeById((short) 2545);
        ItemGroups.drawGroup("skillcheck", true, true);
        int i = TipDialog.panelX + 5;
        int j = TipDialog.closeButtonY + 5;
        TipDialog.drawPanel(5, i, j, panelWidth2, panelHeight2);
        int k = ScriptResourceApi.getImageHeight(2126, 0);
        int l = ScriptResourceApi.getImageWidth(2126, 0);
        ScriptResourceApi.drawImage(2126, i + 5, j + 5, 0);
        TipDialog.drawTextAt(PageData2.getName(checkSkill), (i + 10) + l, j + 5, 0, 8321219);
        ScriptGraphics.setColor(6280918);
        int i1 = ScriptGraphics.getWrappedTextHeight(PageData2.getAltName(checkSkill), (i + 10) + l, (j + 5) + lineHeight, (i + 10) + l, (j + 5) + lineHeight, (panelWidth2 - l) - 15, panelHeight2);
        int j1 = j + 5 + k >= i1 ? j + 10 + k : i1;
        TipDialog.drawCenteredText(i, j1, 10, panelWidth2 - 10, "", false);
        j1 += 3;
        TipDialog.drawTextAt(TextLoader.getText(1317, "", null), i, j1, 0, 3328089);
        j1 += lineHeight;
        ScriptGraphics.setColor(6280918);
        ScriptGraphics.getWrappedTextHeight(RecordTable.getFormattedText(checkSkillType), i + 5, j1, i + 5, j1, panelWidth2 - 10, panelHeight2 - (i1 - (TipDialog.closeButtonY + 5)));
    }

    static void reset() {

    }

    /*
     * Famous general purchase pages and the general training dialogs.
     */
    static int update() {
        int res = -1;
        if (currentPage != 24) {
            if (currentPage == 26) {
                res = RoleManager.handleSelectorTouch();
                if (res != 0)
                    return res;
                currentPage = 24;
            } else if (currentPage == 28) {
                res = handleNavigation();
                if (res == 1) {
                    if (UserSession.getLastLoginTime() >= bravePassCount) {
                        BattleScreen.flushPending = true; // its panel drawn afresh, as page 26's (selectRole); the tip's flag is the tip's
                        if (canAfford) {
                            currentPage = 40;
                            RoleManager.setupItemPanel(TextLoader.getText(1319,
                                    "", new String[][]{{"", drawTitle}}),
                                    (short) 2560, null, null,
                                    (short) 2870, false);
                        } else {
                            currentPage = 45;
                            RoleManager.setupItemPanel(TextLoader.getText(1320,
                                    "", new String[][]{{"", bravePassCount + ""},
                                            {"", drawTitle}}), (short) 2570, null, null,
                                    (short) 2571, false);
                        }
                    } else {
                        BattleScreen.flushPending = true;
                        currentPage = 38;
                        RoleManager.setupItemPanel(TextLoader.getText(1318, "",
                                        new String[][]{{"", drawTitle},
                                                {"", (int) costTotal + ""}}),
                                (short) 2557,
                                null, null, (short) 3110, false);
                    }
                } else if (res == 2) {
                    BattleScreen.flushPending = true;
                    currentPage = 30;
                    RoleManager.setupItemPanel(famousPageTitle,
                            (short) 0, null, null,
                            (short) 2897, false);
                } else if (res == 3) {
                    currentPage = 24;
                } else if (res == 0) {
                    if (costTotal > RoleTable.sumRoleValues(costId)) {
                        BattleScreen.flushPending = true;
                        currentPage = 32;
                        RoleManager.setupItemPanel(TextLoader.getText(1321,
                                        "", new String[][]{{"", drawTitle},
                                                {"", costTotal + ""}}),
                                (short) 3135,
                                null, null, (short) 2880, false);
                    } else {
                        BattleScreen.flushPending = true;
                        if (canAfford) {
                            currentPage = 34;
                            RoleManager.setupItemPanel(TextLoader.getText(1319,
                                    "", new String[][]{{"", drawTitle}}),
                                    (short) 2570, null, null,
                                    (short) 2896, false);
                        } else {
                            currentPage = 47;
                            RoleManager.setupItemPanel(TextLoader.getText(1322,
                                            "",
                                            new String[][]{{"", costTotal + ""},
                                                    {"", drawTitle}}),
                                    (short) 2570,
                                    null, null, (short) 2896, false);
                        }
                    }
                }
            } else if (currentPage == 30) {
                if (RoleManager.handleSelectorTouch() != 0)
                    return -1;
                currentPage = 28;
            } else if (currentPage == 32) {
                res = RoleManager.handleSelectorTouch();
                if (res == 0)
                    currentPage = 28;
                else if (res == 1) {
                    currentPage = 30;
                    RoleManager.setupItemPanel(famousPageTitle,
                            (short) 0, null, null,
                            (short) 2897, false);
                } else
                    return res;
            } else if (currentPage == 34) {
                res = RoleManager.handleSelectorTouch();
                if (res == 1) {
                    currentPage = 47;
                    RoleManager.setupItemPanel(TextLoader.getText(1322, "", new String[][]{{"", (int) costTotal + ""}, {"", drawTitle}}), (short) 2570, null, null, (short) 2896, false);
                } else if (res == 0)
                    currentPage = 28;
                else
                    return res;
            } else if (currentPage == 38) {
                res = RoleManager.handleSelectorTouch();
                if (res == 0)
                    currentPage = 28;
                else if (res == 1) {
                    currentPage = 50;
                    Recharge.init();
                } else
                    return res;
            } else if (currentPage == 40) {
                res = RoleManager.handleSelectorTouch();
                if (res == 0)
                    currentPage = 28;
                else if (res == 1) {
                    currentPage = 45;
                    RoleManager.setupItemPanel(TextLoader.getText(1320, "",
                                    new String[][]{{"", bravePassCount + ""},
                                            {"", drawTitle}}), (short) 2570, null, null,
                            (short) 2571, false);
                } else
                    return res;
            } else if (currentPage == 42) {
                res = handleListInput();
                if (res == 1) {
                    currentPage = 24;
                    initButtons();
                } else if (res == 0) {
                    TipDialog.showTipAndActivate(TextLoader.getText(53, "",
                            null));
                    requestFamousDetail(0L, generalNames2[generalSlot]);
                } else
                    return res;
            } else if (currentPage == 43) {
                res = handleInfoListInput();
                if (res == 0)
                    currentPage = 42;
                else
                    return res;
            } else if (currentPage == 44) {
                res = handleFamousInput();
                if (res == 0)
                    currentPage = 24;
                else if (res == 1) {
                    if (currentPage2 > 1 && !cancelFlag) {
                        clearStageLists();
                        ListManager.removeList(famousItemListName);
                        fullyLoaded = true;
                        currentPage2--;
                        requestFamousList(currentPage2);
                    }
                } else if (res == 2) {
                    if (!cancelFlag) {
                        ScriptSystem.createLabel("famousGeneralPage",
                                TextLoader.getText(115, "",
                                        null),
                                capacity[1] + "", 0, 1, 5,
                                1, false);
                    }
                } else if (res == 3) {
                    if (currentPage2 < capacity[0] && !cancelFlag) {
                        clearStageLists();
                        ListManager.removeList(famousItemListName);
                        fullyLoaded = true;
                        currentPage2++;
                        requestFamousList(currentPage2);
                    }
                } else if (res == 4) {
                    sendFamousSearch(famousNames[generalListIndex]);
                    TipDialog.showTipAndActivate(TextLoader.getText(1356, "", null));
                } else
                    return res;
            } else if (currentPage == 45) {
                res = RoleManager.handleSelectorTouch();
                if (res == 1) {
                    setScrollOffset(1);
                    sendBuyFamous(drawTitle, 1);
                    TipDialog.showTipAndActivate(TextLoader.getText(1358, "",
                            null));
                } else if (res == 0)
                    currentPage = 28;
            } else if (currentPage == 46) {
                res = RoleManager.handleSelectorTouch();
                if (res == 0)
                    currentPage = 28;
                else if (res == 1) {
                    canTrain = isWithinExpiry();
                    if (canTrain) {
                        sendOpenPacket();
                    } else {
                        currentPage = 42;
                        initBottomPanel();
                    }
                }
            } else if (currentPage == 47) {
                res = RoleManager.handleSelectorTouch();
                if (res == 1) {
                    setScrollOffset(0);
                    sendBuyFamous(drawTitle, 0);
                    TipDialog.showTipAndActivate(TextLoader.getText(1357, "", null));
                } else if (res == 0) {
                    currentPage = 28;
                }
            } else if (currentPage == 48) {
                res = RoleManager.handleSelectorTouch();
                if (res == 0)
                    currentPage = 28;
                else if (res == 1) {
                    canTrain = isWithinExpiry();
                    if (canTrain) {
                        sendOpenPacket();
                    } else {
                        currentPage = 42;
                        initBottomPanel();
                    }
                }
            } else if (currentPage == 50) {
                res = Recharge.run();
                if (res != 0)
                    return res;
                currentPage = 28;
            }
        } else {
            res = handleExchangeInput();
            if (res == 4)
                return 0;
            if (res == 1) {
                sendFamousSearch(defaultNames[0]);
                TipDialog.showTipAndActivate(TextLoader.getText(1356, "", null));
            } else if (res == 2) {
                currentPage = 44;
                initFamousList();
            } else if (res == 3) {
                canTrain = isWithinExpiry();
                if (canTrain) {
                    sendOpenPacket();
                } else {
                    currentPage = 42;
                    initBottomPanel();
                }
            } else
                return res;
        }
        return -1;
    }

    static void updateTrainTime() {
        String label = ScriptSystem.getLabelWithDefault("trainTime", selectedId);
        if (!label.equals("") && ScriptUtil.isNumeric(label)) {
            selectedId = label;
            listCount = ScriptUtil.parseIntSafe(selectedId);
        }
        if (Platform2.getPlatform() == 3) {
            selectedId = ScriptSystem.getLabelWithDefault("trainTime", selectedId);
            ScriptSystem.createLabelIf(1, "trainTime", "", selectedId, 0, 0, 4, 1, false);
        }
        if (listCount >= 32768) {
            listCount = 5;
            selectedId = listCount + "";
            ScriptSystem.removeLabel("trainTime");
            TipDialog.showTip(TextLoader.getText(2298,
                    "", null));
        } else {
            if (ScriptSystem.hasState(4) ||
                    ScriptSystem.applyFlagsInverted(1, rectA[0],
                            rectA[1], rectA[2], rectA[3])) {
                if (ScriptUtil.isNumeric(selectedId)) {
                    if (listCount > 1) {
                        listCount--;
                    }
                    selectedId = listCount + "";
                    ScriptSystem.removeLabel("trainTime");
                }
            } else if (ScriptSystem.hasState(8) ||
                    ScriptSystem.applyFlagsInverted(1, rectB[0], rectB[1],
                            rectB[2], rectB[3])) {
                if (ScriptUtil.isNumeric(selectedId)) {
                    if (coinRate > 0 && pendingRoleKeyB > 0) {
                        // the count may not exceed what the player can pay for
                        long env = Role.getCoin();
                        long mul = UserSession.getLastLoginTime();
                        long a = env / coinRate;
                        long b = mul / pendingRoleKeyB;
                        int jj = (int) (b > a ? b : a);
                        listCount = (jj > listCount) ? ++listCount : jj;
                        selectedId = listCount + "";
                        ScriptSystem.removeLabel("trainTime");
                    } else {
                        listCount++;
                        selectedId = listCount + "";
                        ScriptSystem.removeLabel("trainTime");
                    }
                }
            } else if (ScriptSystem.hasState(0x40000)) {
                listMode2 = 1;
                ItemGroups.setSelectedIndex("train", 1);
                TipDialog.startPressDelay();
                ScriptSystem.resetCounters();

            } else if (ScriptSystem.hasState(0x20000)) {
                listMode2 = 1;
                ItemGroups.setSelectedIndex("train", 0);
                TipDialog.startPressDelay();
                ScriptSystem.resetCounters();

            }
            int res = PanelManager.handlePanelInput("infopanel_train", listMode2 == 0 ? 3 : 2);
            if (res == 2) {
                listMode2 = 1;
                ScriptSystem.resetCounters();
            }
            if (listMode2 == 0) {
                if (PanelManager.getPanelRect("infopanel_train")[3] >= PanelManager.getPanelRect("infopanel_train")[7]) {
                    listMode2 = 1;
                }
            }
            if (ItemGroups.getSelectedIndex("train") == 0) {
                if (ScriptSystem.hasState(1) || ScriptSystem.hasFlag(1)) {
                    listMode2 = 0;
                }
            }
            String cmd = ItemGroups.moveSelection("train", listMode2 == 1 ? 3 : 2);
            if (cmd.endsWith("2")) {
                byte sel = ItemGroups.getSelectedIndex("train");
                if (sel == 0) {
                    if (ScriptUtil.isNumeric(selectedId)) {
                        listCount = ScriptUtil.parseIntSafe(selectedId);
                        if (listCount >= 32768) {
                            TipDialog.showTip(TextLoader.getText(2298, "", null));
                        } else {
                            pendingAction = 15;
                            openTrainSureDialog();
                        }
                    }
                } else if (sel == 1) {
                    pendingAction = 2;
                    ItemGroups.removeGroup("train", true);
                } else if (sel == 2) {
                    ScriptSystem.createLabelIf(Platform2.getPlatform() == 3 ? 1 : 0,
                            "trainTime",
                            TextLoader.getText(1292, "", null),
                            selectedId,
                            0, 1, 8, 1, false);
                }
            } else if (cmd.endsWith("1")) {
                listMode2 = 1;
                ScriptSystem.resetCounters();
            }
        }
    }

    static void drawTrainPanel() {
        BattleScreen.showNoticeById((short) 2578);
        TipDialog.drawPanel(5, TipDialog.panelX + 5, TipDialog.closeButtonY + 5, panelWidth2, panelHeight2);
        ItemGroups.drawSelectedGroup("train", listMode2 == 1);
        PanelManager.showPanel("infopanel_train", TipDialog.panelX + panelWidth2 - 5, TipDialog.closeButtonY + 10, panelHeight2 - 10);
        int offsetX1 = TipDialog.panelX + 10;
        int offsetY1 = TipDialog.closeButtonY + 10 - PanelManager.getPanelRect("infopanel_train")[5];
        int[] clip = ScriptGraphics.getClip();
        ScriptGraphics.setClip(TipDialog.panelX + 10, TipDialog.closeButtonY + 10, panelWidth2 - 10, panelHeight2 - 10);
        ScriptResourceApi.drawImage(TipDialog.getArrowIcon(generalIcons[selectedIndex2], 0), offsetX1, offsetY1, 0);
        int index = GeneralCache.indexOfEntry(cityKind, generalIds[selectedIndex2]);
        TipDialog.drawTextAt(generalNames3[selectedIndex2], offsetX1 + unitSize + ScriptResourceApi.getImageWidth(generalIconId, 0), offsetY1, 0,
                0x7EF8C3);
        TipDialog.drawTextAt("(" + generalTitles[selectedIndex2] + TextLoader.getText(2267, "", new String[][]{{
                "", GeneralCache.getSlotV(cityKind, index) + ""}}) + ")",
                offsetX1 + unitSize + ScriptResourceApi.getImageWidth(generalIconId, 0)
                        + ScriptGraphics.getTextWidth(generalNames3[selectedIndex2]),
                offsetY1, 0, 0xF9FF37);
        String s1 = TextLoader.getText(1236, "", null);
        String s2 = TextLoader.getText(1292, "", null);
        String str = GeneralCache.getSlotW(cityKind, index) + " / "
                + GeneralCache.getSlotX2(cityKind, index);
        offsetY1 += ScriptGraphics.getLineHeight();
        TipDialog.drawTextAt(s1, offsetX1 + unitSize + ScriptResourceApi.getImageWidth(generalIconId, 0), offsetY1, 0, 0x7EF8C3);
        TipDialog.drawTextAt(str, offsetX1 + unitSize + ScriptResourceApi.getImageWidth(generalIconId, 0) + ScriptGraphics.getTextWidth(s1),
                offsetY1, 0, 0xF9FF37);
        offsetY1 += ScriptGraphics.getLineHeight();
        String s3 = TextLoader.getText(1919, "", null) + "";
        String s4 = "" + Role.getCoin();
        TipDialog.drawTextAt(s3, offsetX1 + unitSize + ScriptResourceApi.getImageWidth(generalIconId, 0), offsetY1, 0, 0x7EF8C3);
        TipDialog.drawTextAt(s4, offsetX1 + unitSize + ScriptResourceApi.getImageWidth(generalIconId, 0) + ScriptGraphics.getTextWidth(s1),
                offsetY1, 0, 0xF9FF37);
        offsetY1 += ScriptGraphics.getLineHeight();
        TipDialog.drawTextAt(s2, offsetX1 + unitSize, offsetY1, 0, 0x7EF8C3);
        ScriptResourceApi.drawImage(1879, ScriptGraphics.getTextWidth(s2) + offsetX1, offsetY1 + 3, 0);
        TipDialog.drawCenteredText(ScriptGraphics.getTextWidth(s2) +
                        offsetX1 + ScriptResourceApi.getImageWidth(1879, 0)
                        + unitSize,
                offsetY1 + 3, 11, ScriptGraphics.getTextWidth(s2),
                listCount + "", false);
        ScriptResourceApi.drawImage(1878, ScriptGraphics.getTextWidth(s2) * 2 + offsetX1 +
                ScriptResourceApi.getImageWidth(1879, 0) + unitSize * 2, offsetY1 + 3, 0);
        int temp = ScriptGraphics.getLineHeight();
        offsetY1 += temp;
        int test = offsetX1;
        TipDialog.drawCenteredText(test,
                offsetY1,
                10, panelWidth2 + 10, "", false);
        offsetY1 = offsetY1 + ScriptResourceApi.getImageHeight(1997, 0);
        ScriptGraphics.setColor(BattleScreen.paletteColors[2]);
        if (extraValue >= 0) {
            ScriptGraphics.getWrappedTextHeight(TextLoader.getText(1293, "", new String[][]{
                    {"", extraValue + ""},
                    {"", coinRate + ""},
                    {"", pendingRoleKeyB + ""}
            }), offsetX1, offsetY1, TipDialog.panelX + 10, TipDialog.closeButtonY + 10,
                    panelWidth2 - 10, panelHeight2 - 10);
        } else {
            ScriptGraphics.getWrappedTextHeight(TextLoader.getText(1293, "", new String[][]{
                    {"", ""},
                    {"", ""},
                    {"", ""}
            }), offsetX1, offsetY1, TipDialog.panelX + 10, TipDialog.closeButtonY + 10,
                    panelWidth2 - 10, panelHeight2 - 10);
        }
        ScriptGraphics.setClip(clip[0], clip[1], clip[2], clip[3]);
    }

    public static void openTrainSureDialog() {
        panelWidth2 = TipDialog.panelWidth - 10;
        panelHeight2 = TipDialog.bottomY - 10 - buttonHeight;
        String il[] = {"", "", ""};
        int menuStartY5 = TipDialog.closeButtonY + TipDialog.bottomY - 5 - buttonHeight;

        int menuStartX5 = (screenWidth - buttonWidth8) / 2;

        ItemGroups.removeGroup("trainsure", true);
        CommandBuffer.addCommandWithText(il[0], 8, 2661, 2661, "", buttonWidth8);
        CommandBuffer.addCommandWithText(il[1], 8, 2654, 2654, "", buttonWidth8);
        CommandBuffer.addCommandWithText(il[2], 8, 2547, 2547, "", buttonWidth8);

        ItemGroups.addGroup("trainsure");

        ItemGroups.addPositionedItem("trainsure", il[0], TipDialog.panelX + 5, menuStartY5);
        ItemGroups.addPositionedItem("trainsure", il[1], menuStartX5, menuStartY5);
        ItemGroups.addPositionedItem("trainsure", il[2], TipDialog.panelX + TipDialog.panelWidth - 5 - buttonWidth8, menuStartY5);
    }

    public static int handleTrainSure() {
        if (ScriptSystem.hasState(0x40000)) {
            TipDialog.startPressDelay();
            ItemGroups.setSelectedIndex("trainsure", 2);
        } else if (ScriptSystem.hasState(0x20000)) {
            TipDialog.startPressDelay();
            ItemGroups.setSelectedIndex("trainsure", 0);
        }
        String cmd = ItemGroups.moveSelection("trainsure", 3);
        if (cmd.endsWith("2")) {
            byte sel = ItemGroups.getSelectedIndex("trainsure");
            if (sel == 0) {
                sendAddPoint(generalIds[selectedIndex2], listCount, 0);
                TipDialog.showTipAndActivate(TextLoader.getText(1294, "", null));
                return 0;
            } else if (sel == 1) {
                sendAddPoint(generalIds[selectedIndex2], listCount, 1);
                TipDialog.showTipAndActivate(TextLoader.getText(1294, "", null));
                return 0;
            } else if (sel == 2) {
                pendingAction = 10;
                showTrainPanel();
            }
            ItemGroups.removeGroup("trainsure", true);
        }
        return -1;
    }

    public static void drawTrainSureInfo() {
        BattleScreen.showNoticeById((short) 2578);
        int x = TipDialog.panelX + 5;
        int y = TipDialog.closeButtonY + 5;
        TipDialog.drawPanel(5, x, y, panelWidth2, panelHeight2);
        ScriptGraphics.setColor(0x7EF8C3);
        int h = 1;
        if (coinRate * listCount < 10000)
            h = 1;
        else
            h = (int) ((coinRate * listCount / 10000) + 1);

        String text = TextLoader.getText(1295,
                "",
                new String[][]{
                        {"", listCount + ""},
                        {"", coinRate * listCount + ""},
                        {"", h + ""},
                        {"", extraValue * listCount + ""}
                });
        ScriptGraphics.getWrappedTextHeight(text, x + 5, y + 5, x + 5, y,
                panelWidth2 - 20, panelHeight2);

        ItemGroups.drawGroup("trainsure", true, false);
    }

    static void initSoldierLists() {
        int scrollableHeight = panelRect[1] + 5 + (ScriptGraphics.getLineHeight() * 2);

        levyButtonRect = new int[]{panelRect[0] + 5, scrollableHeight, rowGap * 2 + 40, TipDialog.getFrameWidth(8)};

        // This button is centred on a width of unitSize * 2 + 40. The left button is inset 5
        // pixels from the panel edge, and the right one is right-aligned with the same inset.
        releaseButtonRect = new int[]{(screenWidth - (unitSize * 2 + 40)) / 2, scrollableHeight, rowGap * 2 + 40, TipDialog.getFrameWidth(8)};

        switchButtonRect = new int[]{panelRect[0] + panelRect[2] - 5 - (rowGap * 2 + 40), scrollableHeight, rowGap * 2 + 40, TipDialog.getFrameWidth(8)};

        // The panel opens with focus on the soldier type list, filterMode 3, on row 1.
        filterMode = 3;
        cursor = 1;
        int count = 0;
        for (int i = 0; i < BuildingTable.getIds().length; i++) {
            if (PageDataStore.findEffectValue(cityId, BuildingTable.getIds()[i]) > 0) {
                count++;
            }
        }
        // Two passes over the same predicate: the first sizes the array exactly, the second fills
        // it. Both loops must use the same test, or idx overruns the array or leaves unused zero
        // entries.
        soldierTypes = new byte[count];
        int idx = 0;
        for (int i = 0; i < BuildingTable.getIds().length; i++) {
            if (PageDataStore.findEffectValue(cityId, BuildingTable.getIds()[i]) > 0) {
                soldierTypes[idx] = BuildingTable.getIds()[i];
                idx++;
            }
        }

        // The list is removed first so that rebuilding it does not stack rows from an earlier
        // open. Rows are appended only when addList returns 0, one row per soldier type.
        ListManager.removeList("itemlist_addso");
        if (ListManager.addList("itemlist_addso", new short[]{
                (short) (panelRect[0] + 5),
                (short) (switchButtonRect[1] + ScriptGraphics.getLineHeight() + TipDialog.getFrameWidth(8)),
                (short) (panelRect[2] - 15),
                (short) (panelRect[1] + panelRect[3] - 10 - (switchButtonRect[1] + switchButtonRect[3] + ScriptGraphics.getLineHeight()))
        }) == 0) {
            for (int i = 0; i < soldierTypes.length; i++) {
                ListManager.appendItem("itemlist_addso", TipDialog.getFrameWidth(12) - 3);
            }
        }


        // currentSoldierType and reinforceMax are read from the slot of the selected general. A
        // negative currentSoldierType means no type is assigned, and a negative reinforceMax is
        // drawn as "none assigned".
        int genIdx = GeneralCache.indexOfEntry(cityKind, generalIds[selectedIndex2]);
        currentSoldierType = SlotTable.getTag(GeneralCache.getKeyR(cityKind, genIdx));

        reinforceMax = SlotTable.getExtra(GeneralCache.getKeyR(cityKind, genIdx));

    }

    static int handleSoldierInput() {
        boolean skipCursorHandling = false;
        int nextScreen = 1;
        int genIdx = GeneralCache.indexOfEntry(cityKind, generalIds[selectedIndex2]);
        // A non-zero slot state means this general cannot take troops. Input is ignored except
        // that focus is moved off row 0, and the panel stays open.
        if (GeneralCache.getSlotAh(cityKind, genIdx) != 0) {
            if (cursor == 0) {
                cursor = 1;
            }
            nextScreen = -1;
        } else {
            if (ScriptSystem.applyFlagsInverted(1, levyButtonRect[0], levyButtonRect[1], levyButtonRect[2], levyButtonRect[3])) {
                TipDialog.startPressDelay();
                filterMode = 0;
                ScriptSystem.resetCounters();
            } else if (ScriptSystem.applyFlagsInverted(1, releaseButtonRect[0], releaseButtonRect[1], releaseButtonRect[2], releaseButtonRect[3])) {
                TipDialog.startPressDelay();
                filterMode = 1;
                ScriptSystem.resetCounters();
            } else if (ScriptSystem.applyFlagsInverted(1, switchButtonRect[0], switchButtonRect[1], switchButtonRect[2], switchButtonRect[3])) {
                TipDialog.startPressDelay();
                filterMode = 2;
                ScriptSystem.resetCounters();
            } else {
                if (cursor == 1 && filterMode != 3) {
                    if (ScriptSystem.hasState(2)) {
                        if (filterMode < 3) {
                            filterMode++;
                        }
                        // With no soldier types there is no list to enter, so stepping down from
                        // the button row keeps mode 2 and hands focus to the next section by
                        // returning 2.
                        if (soldierTypes.length == 0 && filterMode == 3) {
                            filterMode = 2;
                            return 2;
                        }
                        ScriptSystem.updateCounters();
                    } else if (ScriptSystem.hasState(1)) {
                        // Stepping up from the first button leaves this panel through return value
                        // 0. Otherwise the cursor moves one button left.
                        if (filterMode <= 0) {
                            return 0;
                        }
                        filterMode--;
                        ScriptSystem.updateCounters();
                    } else if (ScriptSystem.hasFlag(65536)) {
                        ScriptSystem.resetCounters();
                        skipCursorHandling = true;
                    }
                }
                // Outside the focused list, the list still receives input in mode 2 unless the
                // type number is "005". In that case it is updated only while it has focus.
                if ((cursor == 1 && filterMode == 3) || !GameConfig.getTypeNum().equals("005")) {
                    // The list reports its result through encoded values: -1 leaves the list, a
                    // value equal to soldierTypes.length means the cursor stepped past the last
                    // row, a value of 10000 or more is a confirmed row plus 10000, and a value of
                    // -100 or less encodes -(row + 100). For example, -103 selects row 3.
                    selectedItemIndex = ListManager.updateInput("itemlist_addso", cursor == 1 && filterMode == 3 ? 3 : 2);

                    // If the list is empty and focus sits on it, focus falls back to the switch
                    // button, mode 2.
                    if (soldierTypes.length == 0 && filterMode == 3 && autoAssignFlag == 1) {
                        if (cursor == 1 && filterMode == 3) {
                            filterMode = 2;
                        }
                    } else if (selectedItemIndex == -1) {
                        if (cursor == 1 && filterMode == 3) {
                            filterMode = 2;
                        }
                    } else if (selectedItemIndex == soldierTypes.length && soldierTypes.length > 0) {
                        return 2;
                    } else if (selectedItemIndex >= 10000) {
                        selectedItemIndex -= 10000;
                        confirmSoldierAssign();
                    } else if (selectedItemIndex <= -100) {
                        selectedItemIndex = -selectedItemIndex - 100;
                        filterMode = 3;
                        return nextScreen;
                    }
                }


                if (skipCursorHandling) {
                    confirmSoldierAssign();
                }
                nextScreen = -1;
            }
        }
        return nextScreen;
    }

    static void confirmSoldierAssign() {
        // busyState 9 blocks every assignment. No request is sent while it holds.
        if (busyState == 9) {
            TipDialog.showTip(TextLoader.getText(2297, "di_\u63d0\u793a\u7b49\u5f85\u89e3\u96c7",
                    (String[][]) null));
            return;
        }
        int baseCount = PageDataStore.findEffectValue(cityId, currentSoldierType);
        int lsIndex = GeneralCache.indexOfEntry(cityKind, generalIds[selectedIndex2]);
        if (lastMode == 2) {
            TipDialog.showTip(TextLoader.getText(1296, "di_\u63d0\u793a\u4fd8\u864f\u4e0d\u914d",
                    (String[][]) null));
            ScriptSystem.resetCounters();
        }
        if (filterMode == 0) {

            int count = GeneralCache.getSlotH(cityKind, lsIndex);
            // Fill mode caps the request at the general's limit plus the idle troops of this type.
            // For example, getSlotH 500, reinforceMax 200 and baseCount 100 send 300.
            if (count > reinforceMax + baseCount) {
                count = (int) (reinforceMax + baseCount);
            }
            if (currentSoldierType < 0) {
                TipDialog.showTip(TextLoader.getText(1297, "di_\u63d0\u793a\u5148\u914d\u5175",
                        (String[][]) null));
            } else if (count == 0) {
                TipDialog.showTip(TextLoader.getText(1246, "di_\u63d0\u793a\u65e0\u53ef\u8c03\u5175",
                        (String[][]) null));
            } else {
                sendGeneralWithSoldier(generalIds[selectedIndex2], 0, currentSoldierType, count);
                TipDialog.showTip(TextLoader.getText(1247, "di_\u8054\u7f51\u8865\u6ee1\u5175\u529b",
                        (String[][]) null));
            }
        } else if (filterMode == 1) {
            if (currentSoldierType < 0) {
                TipDialog.showTip(TextLoader.getText(1246, "di_\u63d0\u793a\u65e0\u53ef\u8c03\u5175",
                        (String[][]) null));
            } else {
                // Release sends a count of 0 for the current type.
                sendGeneralWithSoldier(generalIds[selectedIndex2], 0, currentSoldierType, 0);
                TipDialog.showTip(TextLoader.getText(1298, "di_\u8054\u7f51\u89e3\u9664\u5175\u529b",
                        (String[][]) null));
            }
        } else if (filterMode == 2) {
            // Adjusting needs some capacity: it is refused when both the general's limit and the
            // idle troops of the type are zero.
            if (reinforceMax == 0 && baseCount == 0) {
                TipDialog.showTip(TextLoader.getText(1246, "di_\u63d0\u793a\u65e0\u53ef\u8c03\u5175",
                        (String[][]) null));
            } else if (currentSoldierType < 0) {
                TipDialog.showTip(TextLoader.getText(2102, "di_\u5c06\u9886\u672a\u914d",
                        (String[][]) null));
            } else {
                // pendingAction 13 and pendingTypeId record which request the adjust dialog's
                // result belongs to.
                pendingAction = 13;
                pendingTypeId = currentSoldierType;

                long initValue = GeneralCache.getSlotH(cityKind, lsIndex);
                // The initial value uses the same cap as fill mode, and the title shows the limit
                // reinforceMax + baseCount.
                CountryPage.openAdjustDialog(0L,
                        initValue > reinforceMax + baseCount ? reinforceMax + baseCount : initValue,
                        TextLoader.getText(1299, "di_\u5e26\u5175\u6570\u91cf", (String[][]) null)
                                + (baseCount + reinforceMax), TextLoader.getText(2078, "di_\u5e26\u5175\u6570", (String[][]) null));
                ScriptSystem.resetCounters();
            }
        } else if (filterMode == 3 && soldierTypes != null && soldierTypes.length > 0) {
            // selectedItemIndex must be a valid row here. This branch is guarded by a non-empty
            // soldierTypes and is reached with a decoded row index.
            int typeCount = PageDataStore.findEffectValue(cityId, soldierTypes[selectedItemIndex]);
            int lsValue = GeneralCache.getSlotH(cityKind, lsIndex);
            if (typeCount <= 0) {
                TipDialog.showTip(TextLoader.getText(1246, "di_\u63d0\u793a\u65e0\u53ef\u8c03\u5175",
                        (String[][]) null));
            } else {
                pendingAction = 13;
                pendingTypeId = soldierTypes[selectedItemIndex];
                String addName = BuildingTable.getName(soldierTypes[selectedItemIndex]);
                String curName = BuildingTable.getName(currentSoldierType);
                if (curName == null || curName.equals("")) {
                    curName = TextLoader.getText(2043, "di_\u6807\u9898\u65e0", (String[][]) null);
                } else {
                    curName = curName + " " + reinforceMax + "/" + lsValue;
                }
                // The adjust dialog starts at the smaller of the idle troops of the new type and
                // the general's current slot value.
                CountryPage.openAdjustDialog(0L,
                        typeCount < lsValue ? (long) typeCount : lsValue,
                        "【" + TextLoader.getText(2081, "di_\u8c03\u6574\u5e26\u5175\u6570", (String[][]) null)
                                + "】\n" + TextLoader.getText(780, "di_\u5f53\u524d\u7a7a\u95f2", (String[][]) null)
                                + addName + " " + typeCount + "\n"
                                + TextLoader.getText(1300, "di_\u5c06\u9886\u5e26\u5175", (String[][]) null) + ":"
                                + curName,
                        TextLoader.getText(2078, "di_\u5e26\u5175\u6570", (String[][]) null));
                ScriptSystem.resetCounters();
            }
        }
    }

    static void drawSoldierPanel() {
        int genIdx = GeneralCache.indexOfEntry(cityKind, generalIds[selectedIndex2]);
        int slotState = GeneralCache.getSlotAh(cityKind, genIdx);
        // Slot state 3 has its own message. Every other non-zero state shows the generic "cannot
        // assign" text and skips the panel.
        if (slotState != 0) {
            TipDialog.drawPanel(5, panelRect[0], panelRect[1], panelRect[2], panelRect[3]);
            if (slotState == 3) {
                TipDialog.drawTextAt(TextLoader.getText(1296, "di_\u63d0\u793a\u4fd8\u864f\u4e0d\u914d",
                        (String[][]) null), panelRect[0] + 5, panelRect[1] + 10, 0, 8321219);
            } else {
                TipDialog.drawTextAt(TextLoader.getText(1301, "di_\u65e0\u6cd5\u914d\u5175", (String[][]) null),
                        panelRect[0] + 5, panelRect[1] + 10, 0, 8321219);
            }
            return;
        }
        String fixedText1 = TextLoader.getText(31, "di_\u5e26\u5175",
                (String[][]) null);
        String fixedText2 = TextLoader.getText(2257, "di_\u5175\u6570", (String[][]) null) + "：";
        TipDialog.drawTextAt(fixedText1, panelRect[0] + 5, panelRect[1] + 5, 0, 3381657);
        String curName = BuildingTable.getName(currentSoldierType);
        if (curName == null || curName.equals("")) {
            curName = TextLoader.getText(2043, "di_\u6807\u9898\u65e0", (String[][]) null);
        }
        TipDialog.drawTextAt(curName, ScriptGraphics.getTextWidth(fixedText1) + panelRect[0] + 5, panelRect[1] + 5, 0, 3381657);
        TipDialog.drawTextAt(fixedText2, panelRect[0] + 5, panelRect[1] + 5 + ScriptGraphics.getLineHeight(), 0, 3381657);
        if (reinforceMax < 0) {
            TipDialog.drawTextAt(TextLoader.getText(30, "di_\u672a\u914d\u5175", (String[][]) null),
                    panelRect[0] + 5 + ScriptGraphics.getTextWidth(fixedText2), panelRect[1] + 5 + ScriptGraphics.getLineHeight(), 0, 8321219);
        } else {
            TipDialog.drawTextAt(reinforceMax + "/" + GeneralCache.getSlotH(cityKind, genIdx), panelRect[0] + 5 + ScriptGraphics.getTextWidth(fixedText2), panelRect[1] + 5 + ScriptGraphics.getLineHeight(), 0, 8321219);
        }
        TipDialog.drawCenteredFrame(levyButtonRect[0], levyButtonRect[1], 8,
                levyButtonRect[2], buttonImageIds[10][0], filterMode == 0 && cursor == 1);
        TipDialog.drawCenteredFrame(releaseButtonRect[0], releaseButtonRect[1], 8,
                releaseButtonRect[2], buttonImageIds[18][0], filterMode == 1 && cursor == 1);
        TipDialog.drawCenteredFrame(switchButtonRect[0], switchButtonRect[1], 8,
                switchButtonRect[2], buttonImageIds[17][0], filterMode == 2 && cursor == 1);
        TipDialog.drawCenteredText(levyButtonRect[0], switchButtonRect[1] + switchButtonRect[3], 10,
                panelRect[2] - 10, "", false);
        TipDialog.drawTextAt(TextLoader.getText(1302, "di_\u66f4\u6362\u5175\u79cd",
                (String[][]) null), panelRect[0] + 5, switchButtonRect[1] + switchButtonRect[3] + 5, 0, BattleScreen.paletteColors[2]);
        int contentY = switchButtonRect[1] + switchButtonRect[3] + 5 + ScriptGraphics.getLineHeight();
        int baseX = panelRect[0] + 5 + unitSize;
        short scrollOffset = ListManager.getStats("itemlist_addso")[4];
        int[] clipSaved = ScriptGraphics.getClip();
        // The clip height is at least the image height plus 10, so one row stays visible even when
        // the list area is smaller.
        ScriptGraphics.setClip(panelRect[0], contentY - 3, panelRect[2], ListManager.getStats("itemlist_addso")[3] < ScriptResourceApi.getImageHeight(2127, 0) + 10
                ? ScriptResourceApi.getImageHeight(2127, 0) + 10 : (int) ListManager.getStats("itemlist_addso")[3]);

        ListManager.drawList("itemlist_addso", panelRect[0] + panelRect[2] - 10, contentY, ListManager.getStats("itemlist_addso")[3]);

        if (cursor == 1 && filterMode == 3) {
            TipDialog.drawCenteredText(panelRect[0] + 5, ListManager.itemOffset("itemlist_addso", selectedItemIndex) + contentY - scrollOffset, 12,
                    panelRect[2] - 15, "", false);
        }

        for (int i = 0; i < soldierTypes.length; i++) {
            int itemY = ListManager.itemOffset("itemlist_addso", i);
            // Only rows that overlap the visible window are drawn. A row is drawn when its top is
            // above the window bottom and its bottom is below the window top.
            if (itemY - scrollOffset < ListManager.getStats("itemlist_addso")[3] && itemY - scrollOffset + TipDialog.getFrameWidth(12) > 0) {
                short icon = TipDialog.getArrowIcon(BuildingTable.getImageId(soldierTypes[i]), 1);
                ScriptResourceApi.drawImage(icon, baseX, contentY + itemY - scrollOffset, 0);
                String typeName = BuildingTable.getName(soldierTypes[i]);
                TipDialog.drawTextAt(typeName, unitSize + baseX + ScriptResourceApi.getImageWidth(icon, 0), contentY + itemY - scrollOffset, 0,
                        (i == selectedItemIndex && cursor == 1 && filterMode == 3) ? 8321219 : 3381657
                );
                String countText = "" + PageDataStore.findEffectValue(cityId, soldierTypes[i]);
                TipDialog.drawTextAt(countText, unitSize * 3 + baseX + ScriptResourceApi.getImageWidth(icon, 0) + ScriptGraphics.getTextWidth(BuildingTable.getName(soldierTypes[i])), contentY + itemY - scrollOffset, 0,
                        (i == selectedItemIndex && cursor == 1 && filterMode == 3) ? 8321219 : BattleScreen.paletteColors[2]);

            }
        }

        // Restores the clip saved before the list was drawn. It must run on every path after
        // setClip.
        ScriptGraphics.setClip(clipSaved[0], clipSaved[1], clipSaved[2], clipSaved[3]);
    }

    static void initPanelRects() {
        int headerWidth = ScriptResourceApi.getImageWidth(2119, 0);
        int headerHeight = ScriptResourceApi.getImageHeight(2119, 0);
        // Below 320 pixels of height, the header is shrunk to the frame height minus 30 and pinned
        // to the panel top instead of centred. drawEquipTabs applies the same rule to the header
        // image.
        if (screenHeight < 320) {
            headerHeight = frameRect[3] - 30;
        }
        int tabWidth = ScriptResourceApi.getImageWidth(2121, 0);
        int tabHeight = ScriptResourceApi.getImageHeight(2121, 0);
        int headerX = (screenWidth - headerWidth) / 2;
        int headerY = panelRect[1] + (panelRect[3] - headerHeight) / 2;
        if (screenHeight < 320) {
            headerY = panelRect[1];
        }
        // Tabs sit at fixed fractions of the header: top at one third of the width, left at one
        // fifth of the width and one third of the height, right edge at half the height, and
        // bottom centre.
        tabRectFirst = new short[]{
                (short) (headerX + headerWidth / 3),
                (short) headerY,
                (short) tabWidth,
                (short) tabHeight
        };
        tabRectSecond = new short[]{
                (short) (headerX + headerWidth / 5),
                (short) (headerY + headerHeight / 3),
                (short) tabWidth,
                (short) tabHeight
        };
        tabRectThird = new short[]{
                (short) (headerX + headerWidth - tabWidth),
                (short) (headerY + headerHeight / 2),
                (short) tabWidth,
                (short) tabHeight
        };
        tabRectFourth = new short[]{
                (short) (headerX + (headerWidth - tabWidth) / 2),
                (short) (headerY + headerHeight - tabHeight),
                (short) tabWidth,
                (short) tabHeight
        };
        equipSlotCursor = 0; //第一个
        // channelTime holds the general id that later goes to setTarget and requestAddPoint.
        channelTime = generalIds[selectedIndex2];
        cityTimes = GeneralCache.getSubEntries(generalIds[selectedIndex2]);
        // With no cached equipment, a request is sent. equipSelectedUnit refuses to act until
        // cityTimes is filled.
        if (cityTimes == null) {
            sendEquipInfo(generalIds[selectedIndex2]);
        }
    }


    static int tickRecruitState() {
        int nextScreen = 2;
        if (ScriptSystem.applyFlagsInverted(1, tabRectFirst[0], tabRectFirst[1], tabRectFirst[2], tabRectFirst[3])) {
            cursor = 1;
            equipSlotCursor = 0;
            TipDialog.startPressDelay();
            ScriptSystem.resetCounters();
        } else if (ScriptSystem.applyFlagsInverted(1, tabRectSecond[0], tabRectSecond[1], tabRectSecond[2], tabRectSecond[3])) {

            cursor = 1;
            equipSlotCursor = 1;
            TipDialog.startPressDelay();
            ScriptSystem.resetCounters();
        } else if (ScriptSystem.applyFlagsInverted(1, tabRectThird[0], tabRectThird[1], tabRectThird[2], tabRectThird[3])) {
            cursor = 1;
            equipSlotCursor = 2;
            TipDialog.startPressDelay();
            ScriptSystem.resetCounters();
        } else if (ScriptSystem.applyFlagsInverted(1, tabRectFourth[0], tabRectFourth[1], tabRectFourth[2], tabRectFourth[3])) {
            cursor = 1;
            equipSlotCursor = 3;
            TipDialog.startPressDelay();
            ScriptSystem.resetCounters();
        } else {
            if (ScriptSystem.hasState(2)) {
                // The cursor ranges over 0..3. Moving past the last tab returns 2, and moving
                // before the first returns 0.
                if (equipSlotCursor >= 3) {
                    return nextScreen;
                }
                equipSlotCursor++;
            } else if (ScriptSystem.hasState(1)) {
                if (equipSlotCursor <= 0) {
                    return 0;
                }
                equipSlotCursor--;
            } else if (ScriptSystem.hasState(65536)) {
                ScriptSystem.resetCounters();
                equipSelectedUnit();
            }
        }
        return -1;
    }

    static void equipSelectedUnit() {
        // The checks run in this order: waiting on dismissal, equipment data still loading, then
        // any other busy state.
        if (busyState == 9) {
            TipDialog.showTip(TextLoader.getText(2297, "di_\u63d0\u793a\u7b49\u5f85\u89e3\u96c7",
                    (String[][]) null));

        } else if (cityTimes == null) {
            TipDialog.showTip(TextLoader.getText(2096, "di_\u66f4\u65b0\u88c5\u5907\u4e2d",
                    (String[][]) null));
        } else if (busyState != 0) {
            TipDialog.showTip(TextLoader.getText(2136, "di_\u65e0\u7a7a\u95f2\u4e0d\u6362",
                    (String[][]) null));
        } else {
            pendingAction = 18;
            // The cursor runs in on-screen tab order, so it is mapped through columnOrder before
            // indexing cityTimes. Cursor 2, for example, reads stored slot 0.
            equipUid = cityTimes[columnOrder[equipSlotCursor]];
            setSide(1);
            setTarget(equipUid, columnOrder[equipSlotCursor], channelTime, 0);
        }
    }

    static void drawEquipTabs() {
        int headerWidth = ScriptResourceApi.getImageWidth(2119, 0);
        int headerHeight = ScriptResourceApi.getImageHeight(2119, 0);
        int headerX = (screenWidth - headerWidth) / 2;
        int headerY = panelRect[1] + (panelRect[3] - headerHeight) / 2;
        ScriptResourceApi.drawImage(2119, headerX, screenHeight < 320 ? (int) panelRect[1] : headerY, 0);
        for (int i = 0; i < 4; i++) {
            int imageId;
            short drawX;
            short drawY;
            if (i == 0) {
                // The short-circuit order matters: imageId is assigned only when cityTimes exists
                // and the slot is not -1, and a missing resource falls back to the placeholder
                // image for that tab. Tabs 0..3 read slots 1, 2, 0, 3, the same mapping as
                // columnOrder.
                if (cityTimes == null || cityTimes[1] == -1 || !ScriptResourceApi.hasRes(imageId = UnitStats.getItemCode(cityTimes[1]))) {
                    imageId = 2121;
                }
                drawX = tabRectFirst[0];
                drawY = tabRectFirst[1];
            } else if (i == 1) {
                if (cityTimes == null || cityTimes[2] == -1 || !ScriptResourceApi.hasRes(imageId = UnitStats.getItemCode(cityTimes[2]))) {
                    imageId = 2124;
                }
                drawX = tabRectSecond[0];
                drawY = tabRectSecond[1];
            } else if (i == 2) {
                if (cityTimes == null || cityTimes[0] == -1 || !ScriptResourceApi.hasRes(imageId = UnitStats.getItemCode(cityTimes[0]))) {
                    imageId = 2122;
                }
                drawX = tabRectThird[0];
                drawY = tabRectThird[1];
            } else {
                if (cityTimes == null || cityTimes[3] == -1 || !ScriptResourceApi.hasRes(imageId = UnitStats.getItemCode(cityTimes[3]))) {
                    imageId = 2123;
                }
                drawX = tabRectFourth[0];
                drawY = tabRectFourth[1];
            }
            ScriptResourceApi.drawImage(TipDialog.getArrowIcon(imageId, 0), drawX, drawY, 0);

        }
        short drawX;
        short drawY;
        if (equipSlotCursor == 0 && tabRectFirst != null) {
            drawX = tabRectFirst[0];
            drawY = tabRectFirst[1];
        } else if (equipSlotCursor == 1 && tabRectSecond != null) {
            drawX = tabRectSecond[0];
            drawY = tabRectSecond[1];
        } else if (equipSlotCursor == 2 && tabRectThird != null) {
            drawX = tabRectThird[0];
            drawY = tabRectThird[1];
        } else if (equipSlotCursor == 3 && tabRectFourth != null) {
            drawX = tabRectFourth[0];
            drawY = tabRectFourth[1];
        } else {
            // The fallback position 50,50 acts as a marker. The highlight below is drawn only when
            // drawX is greater than 50, so an unset tab gets no frame.
            drawX = 50;
            drawY = 50;
        }
        if (cursor == 1) {
            if (drawX > 50) {
                TipDialog.drawPanel(3, drawX - 4, drawY - 4, tabRectFirst[2] + 8, tabRectFirst[3] + 8);
            }
            if (cityTimes != null) {
                int slot = columnOrder[equipSlotCursor];
                long uid = cityTimes[slot];
                String itemName = UnitStats.getName(uid);
                int slotInfo = UnitStats.getParam(uid);
                int price = UnitStats.getCost(uid);
                int currentCount = UnitStats.getLevel(uid);
                String itemDesc = UnitStats.getRankName(uid);
                String userHint = UnitStats.getStatText(uid);
                userHint += UnitStats.defaultText;
                String description = userHint + "\n" + UnitStats.getFormattedText(uid);
                // The popup is placed below the tab. All tabs share tabHeight, so the second tab's
                // height serves for any of them.
                drawSkillPopup(drawX, drawY + tabRectSecond[3], itemName, slotInfo,
                        description, price, itemDesc, currentCount);
            } else {
                drawSkillPopup(drawX, drawY + tabRectSecond[3], null, -1, null, -1, null, -1);
            }
        }
    }

    /**
     * Dispatches on detailState (the sub-state that openEquipAction and the popup set). Sub-states 3 to 9 keep the screen open by returning -1, and
     * most return to sub-state 2 when their child finishes.
     */
    public static int fetchEquipStateSlot() {
        int nextScreen = 0;
        if (detailState == 0) {
            nextScreen = handleEquipPopupResult();
        } else if (detailState == 1) {
            nextScreen = handleStoreInput();
        } else if (detailState == 2) {
            nextScreen = updateStrongerPanel();
        } else {
            if (detailState == 3) {
                if (BattleView.updateUseState() == 0) {
                    detailState = 2;
                }
            } else if (detailState == 4) {
                if (BattleScreen.pollIlluChoice() == 0) {
                    detailState = 2;
                    BattleScreen.flushPending = true;
                }
            } else if (detailState == 5) {
                int state = TipDialog.processTip();
                if (state == 0) {
                    // On confirm, the prop menu opens for the table row of the unit's first level
                    // value, and control moves to sub-state 3.
                    BattleView.openMenu(getTableRow(UnitStats.getLevelValues(equipUid)[0]), 4420);
                    BattleView.menuCursor2 = 100;
                    detailState = 3;
                    BattleView.layoutPropPanel();
                } else if (state == 1) {
                    detailState = 2;
                }
            } else if (detailState == 6) {
                int state = TipDialog.processTip();
                if (state == 0) {
                    requestEquipLevelup(channelTime, equipUid, 1);
                    TipDialog.showTip(TextLoader.getText(1833, "di_\u63d0\u793a\u7279\u6b8a\u5f3a\u5316\u4e2d",
                            (String[][]) null));
                    detailState = 2;
                } else if (state == 1) {
                    detailState = 2;
                }
            } else if (detailState == 7) {
                // When the role manager finishes, the view is reset to tab 2 with the list
                // re-sorted and label 3 selected, and 0 is returned to leave.
                if (RoleManager.run() == 0) {
                    BattleView.resetState2();
                    BattleView.setTab(2);
                    BattleView.pendingAction2 = 4;
                    setListSort((byte) 0);
                    layoutLabels();
                    selectLabel(3);
                    BattleScreen.flushPending = true;
                    return nextScreen;
                }
            } else if (detailState == 8) {
                // This sub-state has no exit here and stays until detailState is changed
                // elsewhere.
                MallPanel.update();
            } else if (detailState == 9) {
                if (EquipLianhunPage.tick() == 0) {
                    return nextScreen;
                }
            }
            nextScreen = -1;
        }
        return nextScreen;
    }

    // 按当前状态绘制对应界面
    public static void drawEquipScreen() {
        if (detailState == 0) {
            showEquipPopupFrame();
        } else if (detailState == 1) {
            drawStoreItems();
        } else if (detailState == 2) {
            drawStrongerPanel();
        } else if (detailState == 3) {
            BattleView.drawPropPanel();
        } else if (detailState == 3) {
            BattleView.drawPropPanel();
        } else if (detailState == 4) {
            BattleScreen.drawIlluPanel();
        } else if (detailState == 5) {
            TipDialog.paint();
        } else if (detailState == 6) {
            TipDialog.paint();
        } else if (detailState == 7) {
            RoleManager.draw();
        } else if (detailState == 8) {
            MallPanel.draw();
        } else if (detailState == 9) {
            EquipLianhunPage.refresh();
        }
    }

    static int handleEquipPopupResult() {
        String id = ItemGroups.moveSelection("equippop", 3);
        if (id.endsWith("2")) {
            id = id.substring(0, id.length() - 1);
            ItemGroups.removeGroup("equippop", true);
            if (id.equals("equippop_equip")) {
                equipUids = UnitStats.getIds(1, equipSlot);
                if (equipUids.length <= 0) {
                    TipDialog.showTip(TextLoader.getText(2130, "", (String[][]) null));
                    return 0;
                } else {
                    openStoreList();
                    detailState = 1;
                }
            } else if (id.equals("equippop_change")) {
                equipUids = UnitStats.getIds(1, equipSlot);
                if (equipUids.length <= 0) {
                    TipDialog.showTip(TextLoader.getText(2130, "", (String[][]) null));
                    return 0;
                } else {
                    openStoreList();
                    detailState = 1;
                }
            } else if (id.equals("equippop_stronger")) {
                if (UnitStats.getParam(equipUid) >= 30) {
                    TipDialog.showTip(TextLoader.getText(2188, "", (String[][]) null));
                    return 0;
                } else {
                    detailState = 2;
                    openStrongerPanel();
                    notifyEquipStronger(1);
                    BattleScreen.flushPending = true;
                }
            } else if (id.equals("equippop_lianhun")) {
                EquipLianhunPage.open(equipUid, channelTime);
                detailState = 9;
            } else if (id.equals("equippop_dropoff")) {
                dropFlag = 0;
                setGeneralEquip(channelTime, equipUid, 1);
                TipDialog.showTipDefault(TextLoader.getText(1352, "", (String[][]) null));
                return 0;
            } else if (id.equals("equippop_return")) {
                return 0;
            }
        }
        return -1;
    }

    static void showEquipPopupFrame() {
        TipDialog.drawPanel(4, ItemGroups.getGroupRect("equippop")[0] - 5, ItemGroups.getGroupRect("equippop")[1] - 5, ItemGroups.getGroupRect("equippop")[2] + 10, ItemGroups.getGroupRect("equippop")[3] + 10);
        ItemGroups.drawGroup("equippop", true, false);
    }

    public static void openStoreList() {
        String[] ok = new String[]{"", ""};
        panelHeight2 = 55;
        panelWidth2 = TipDialog.panelWidth - 10;
        contentHeight = TipDialog.bottomY - 20 - buttonHeight - panelHeight2;
        ItemGroups.removeGroup("equip_store", true);
        CommandBuffer.addCommandWithText(ok[0], 8, 2658, 2658, "", buttonWidth);
        CommandBuffer.addCommandWithText(ok[1], 8, 2547, 2547, "", buttonWidth);
        if (ItemGroups.addGroup("equip_store") == 0) {
            int py = TipDialog.panelY + TipDialog.panelHeight - 5 - buttonHeight;
            ItemGroups.addPositionedItem("equip_store", ok[0], TipDialog.panelX + 5, py);
            ItemGroups.addPositionedItem("equip_store", ok[1], TipDialog.panelX + TipDialog.panelWidth - 5 - buttonWidth, py);
        }
        ListManager.removeList("equip_store");
        int itemHeight = rowHeight;
        if (itemHeight < 25) {
            itemHeight = 25;
        }
        if (ListManager.addList("equip_store", new short[]{
                (short) (TipDialog.panelX + 5),
                (short) (TipDialog.closeButtonY + 15 + panelHeight2),
                (short) panelWidth2,
                (short) (contentHeight - 2 * 5)}) == 0 && equipUids != null) {
            for (int i = 0; i < equipUids.length; i++) {
                ListManager.appendItem("equip_store", itemHeight);
            }
        }
        storeState = 0;
    }

    // ========== 装备商店操作 ==========

    public static int handleStoreInput() {
        int key = 3;
        int handled = TipDialog.getPressDelayState();
        if (handled == 0) {
            if ((ScriptSystem.hasState(1) || ScriptSystem.hasFlag(1)) && ItemGroups.getSelectedIndex("equip_store") == 0 && storeState == 1) {
                storeState = 0;
                ScriptSystem.resetCounters();
            }
            if (ScriptSystem.hasState(131072)) {
                storeState = 1;
                TipDialog.startPressDelay();
                ItemGroups.setSelectedIndex("equip_store", 0);
                ScriptSystem.resetCounters();
            } else if (ScriptSystem.hasState(262144)) {
                storeState = 1;
                TipDialog.startPressDelay();
                ItemGroups.setSelectedIndex("equip_store", ItemGroups.getFreeItemSlot("equip_store") - 1);
                ScriptSystem.resetCounters();
            }
            String resp = ItemGroups.moveSelection("equip_store", storeState == 1 ? 3 : 2);
            if (resp.endsWith("1")) {
                storeState = 1;
                return -1;
            } else if (resp.endsWith("2")) {
                handled = 2;
            }
            int sel = ListManager.updateInput("equip_store", storeState != 0 ? 2 : key);
            if (storeState == 0 && ListManager.getItemCount("equip_store") <= 0) {
                storeState = 1;
            } else if (sel <= -100) {
                storeState = 0;
            } else if (sel >= 10000) {
                handled = 2;
            } else if (sel == ListManager.getItemCount("equip_store")) {
                storeState = 1;
                ScriptSystem.resetCounters();
            }
        }
        if (handled == 2) {
            if (storeState == 0) {
                dropFlag = 0;
                setGeneralEquip(channelTime, equipUids[ListManager.getCursor("equip_store")], 0);
                TipDialog.showTipDefault(TextLoader.getText(1353, "", (String[][]) null));
                return 0;
            } else if (storeState == 1) {
                byte act = ItemGroups.getSelectedIndex("equip_store");
                if (act == 0) {
                    SceneManager.setScene(28);
                    MallPanel.open();
                } else if (act == 1) {
                    ItemGroups.removeGroup("equip_store", true);
                    return 0;
                }
            }
        }
        return -1;
    }

    public static void drawStoreItems() {
        BattleScreen.showNoticeById((short) 2653);
        int px = TipDialog.panelX + 5, py = TipDialog.closeButtonY + 5;
        TipDialog.drawPanel(5, px, py, panelWidth2, panelHeight2);
        if (ListManager.getItemCount("equip_store") <= 0) {
            TipDialog.drawTextAt(TextLoader.getText(1304, "", (String[][]) null), px + 5, py + 5, 0, 13421772);
        } else {
            int cur = ListManager.getCursor("equip_store");
            short ic = TipDialog.getArrowIcon(UnitStats.getItemCode(equipUids[cur]), 0);
            int iw = ScriptResourceApi.getImageWidth(ic, 0);
            int ih = ScriptResourceApi.getImageHeight(ic, 0);
            ScriptResourceApi.drawImage(ic, px + 5, py + (panelHeight2 - ih) / 2, 0);
            String name = UnitStats.getName(equipUids[cur]);
            int level = UnitStats.getParam(equipUids[cur]);
            int price = UnitStats.getCost(equipUids[cur]);
            String typeName = UnitStats.getTypeLabel(equipUids[cur]);
            String rName = UnitStats.getRankName(equipUids[cur]);
            String desc;
            if (equipUid > 0L) {
                int diff = UnitStats.compareStat(equipUid, equipUids[cur]);
                desc = diff < 0 ? typeName + "" + ScriptMath.abs(diff) : typeName + "" + ScriptMath.abs(diff);
            } else {
                desc = typeName + UnitStats.getTotalStat(equipUids[cur]);
            }
            int rih = UnitStats.getLevel(equipUids[cur]);
            if (rih < 0) rih = 0;
            if (rih >= UnitStats.rankNames.length) rih = UnitStats.rankNames.length - 1;
            String fullTitle = name + "+" + level + "(" + TextLoader.getText(2267, "", new String[][]{{"", price + ""}}) + rName + ")";
            int[] rc = { 13421772, 13421772, 13421772, 13421772 }; // the four ranks' title colours: the panel's text colour (the table was empty)
            TipDialog.drawTextAt(fullTitle, px + 10 + iw, py + 5, 0, rc[rih % 4]);
            ScriptGraphics.getWrappedTextHeight(desc, px + 10 + iw, py + 5 + rowHeight, px + 10 + iw, py, panelWidth2 - iw - 10, panelHeight2);
        }
        py += panelHeight2 + 5;
        ItemGroups.drawGroup("equip_store", storeState == 1, false);
        short listW = ListManager.getStats("equip_store")[2];
        short listH = ListManager.getStats("equip_store")[3];
        if (ListManager.getItemCount("equip_store") <= 0) {
            TipDialog.drawPanel(5, px, py, panelWidth2, contentHeight);
            String txt = TextLoader.getText(1305, "", (String[][]) null);
            py += 10;
            TipDialog.drawTextOutlined(txt, px + 5, py, 8321219, 0, 0);
        } else {
            TipDialog.drawPanel(5, px, py, panelWidth2, contentHeight);
            ListManager.drawList("equip_store", px + listW - 10, py + 3, listH);
            int lih = ListManager.getStats("equip_store")[5] / ListManager.getItemCount("equip_store") - 3;
            short lih2 = ListManager.getStats("equip_store")[4];
            int[] sclip = ScriptGraphics.getClip();
            short itemTop = ListManager.getStats("equip_store")[1];
            int lihLx = px + 5;
            ScriptGraphics.setClip(lihLx, itemTop - 3, listW, listH);
            for (int i = 0; i < ListManager.getItemCount("equip_store"); i++) {
                int offY = ListManager.itemOffset("equip_store", i);
                if (offY + lih - lih2 > 0 && offY - lih2 <= listH) {
                    boolean _done = (ListManager.getCursor("equip_store") == i && storeState == 0);
                    if (_done) {
                        TipDialog.drawCenteredText(lihLx, itemTop + offY - lih2 - 3, 12, listW - 20, "", false);
                    }
                    String nm = UnitStats.getName(equipUids[i]) + "+" + UnitStats.getParam(equipUids[i]) + "(" + UnitStats.getCost(equipUids[i]) + TextLoader.getText(1586, "", (String[][]) null) + UnitStats.getRankName(equipUids[i]) + ")";
                    int lvl = UnitStats.getLevel(equipUids[i]);
                    if (lvl < 0) lvl = 0;
                    if (lvl >= UnitStats.rankNames.length) lvl = UnitStats.rankNames.length - 1;
                    int[] colors = { 8321219, 8321219, 8321219, 8321219 }; // the four ranks' row colours: the list's text colour (the table was empty)
                    TipDialog.drawTextAt(nm, lihLx, itemTop + offY - lih2, 0, colors[lvl % 4]);
                }
            }
            ScriptGraphics.setClip(sclip[0], sclip[1], sclip[2], sclip[3]);
        }
    }

    public static void openStrongerPanel() {
        int h = ScriptResourceApi.getImageHeight(1876, 0);
        infoData = new short[]{};
        panelWidth2 = TipDialog.panelWidth - 10;
        panelHeight2 = infoData[3] - 5 - buttonHeight;
        short[][] tabs = new short[][]{};
        TabBar.removeTab("equipstronger");
        TabBar.addTab("equipstronger", new short[]{
                (short) TipDialog.panelX,
                (short) TipDialog.closeButtonY,
                (short) TipDialog.panelWidth,
                (short) TipDialog.bottomY});
        for (int i = 0; i < tabs.length; i++) TabBar.addItem("equipstronger", tabs[i], "");
        String[] ok = new String[]{"", "", ""};
        ItemGroups.removeGroup("equipstronger", true);
        CommandBuffer.addCommandWithText(ok[0], 8, 2655, 2655, "", buttonWidth);
        CommandBuffer.addCommandWithText(ok[1], 8, 2659, 2659, "", buttonWidth);
        CommandBuffer.addCommandWithText(ok[2], 8, 2547, 2547, "", buttonWidth);
        if (ItemGroups.addGroup("equipstronger") == 0) {
            int py = TipDialog.panelY + TipDialog.panelHeight - 5 - buttonHeight, px = TipDialog.panelX + 5;
            int space = (TipDialog.panelWidth - buttonWidth * 3 - popupWidth - 5 * 2) / 3;
            ItemGroups.addPositionedItem("equipstronger", ok[0], px, py);
            ItemGroups.addPositionedItem("equipstronger", ok[1], space * 3 / 2 + px + buttonWidth + popupWidth / 2, py);
            ItemGroups.addPositionedItem("equipstronger", ok[2], px + space * 3 + buttonWidth * 2 + popupWidth, py);
        }
        clickPhase = 1;
        direction = -1;
    }

    public static int getStrongerSelection() {
        return TabBar.getSelectedIndex("equipstronger");
    }

    // ========== 装备强化操作 ==========

    public static int updateStrongerPanel() {
        if (!isEquipValid(equipUid)) return 0;
        if (TipDialog.visible) {
            if (TipDialog.getPressDelayState() >= 0) TipDialog.setTipVisible(false);
            return -1;
        }
        int key = TipDialog.getPressDelayState();
        if (key == 0) {
            byte old = direction;
            TabBar.handleInput("equipstronger", 3);
            direction = (byte) TabBar.getSelectedIndex("equipstronger");
            if (clickPhase == 1 && ItemGroups.getSelectedIndex("equipstronger") == 0 && ScriptSystem.hasState(1)) {
                clickPhase = 0;
                ScriptSystem.resetCounters();
                return -1;
            } else if (ScriptSystem.hasState(131072)) {
                clickPhase = 1;
                TipDialog.startPressDelay();
                ItemGroups.setSelectedIndex("equipstronger", 0);
                ScriptSystem.resetCounters();
            } else if (ScriptSystem.hasState(262144)) {
                clickPhase = 1;
                TipDialog.startPressDelay();
                ItemGroups.setSelectedIndex("equipstronger", ItemGroups.getFreeItemSlot("equipstronger") - 1);
                ScriptSystem.resetCounters();
            }
            String resp = ItemGroups.moveSelection("equipstronger", clickPhase == 1 ? 3 : 2);
            if (resp.endsWith("2")) {
                clickPhase = 1;
                key = 2;
            } else if (resp.endsWith("1")) {
                clickPhase = 1;
                return -1;
            }
            if (old == direction) {
                int vkey = -1;
                if (old == 0) vkey = getStrongerDefaultMode();
                else if (old == 1) vkey = handleInput();
                if (vkey >= 0) clickPhase = (byte) vkey;
            } else if (old != direction) {
                if (direction == 0) resetStrongerPanel();
                else if (direction == 1) computeButtonLayout();
            }
        }
        if (key == 2) {
            if (clickPhase == 1) {
                byte act = ItemGroups.getSelectedIndex("equipstronger");
                if (act == 0) {
                    setSide(0);
                    int skill = RoleTable.sumRoleValues(UnitStats.getLevelValues(equipUid)[0]);
                    if (skill >= UnitStats.getLevelValues(equipUid)[1] && skill != 0) {
                        if (UnitStats.getParam(equipUid) >= 30) {
                            TipDialog.showTip(TextLoader.getText(2188, "", (String[][]) null));
                        } else {
                            requestEquipLevelup(channelTime, equipUid, 0);
                            TipDialog.showTipDefault(TextLoader.getText(1354, "", (String[][]) null));
                            notifyEquipStronger(1);
                        }
                    } else {
                        TipDialog.showTipWithType(TextLoader.getText(905, "", (String[][]) null), 0);
                        detailState = 5;
                    }
                } else if (act == 1) {
                    BattleScreen.showIlluPanel(TextLoader.getText(1359, "", (String[][]) null), (short) 2659, null, 0);
                    detailState = 4;
                } else if (act == 2) {
                    return 0;
                }
            } else if (direction == 1) {
                confirmStrengthen();
            }
        }
        return -1;
    }

    public static void drawStrongerPanel() {
        if (isEquipValid(equipUid)) {
            TipDialog.drawPanel(6, TipDialog.panelX + 1, TipDialog.panelY, TipDialog.panelWidth - 2, 50);
            TipDialog.drawCenteredFrame(TipDialog.panelX, TipDialog.panelY, 9, TipDialog.panelWidth, 2655, false);
            TabBar.render("equipstronger");
            ItemGroups.drawGroup("equipstronger", clickPhase == 1, false);
            if (direction == 0) drawGeneralInfo();
            else if (direction == 1) drawStrengthen();
        }
    }

    public static void resetStrongerPanel() {}

    /** An equipment id is valid while the unit table still holds it (locate finds a row). */
    static boolean isEquipValid(long uid) {
        return UnitStats.getRowIndex(uid) >= 0;
    }

    /** The special strengthen asks first; detailState 6 sends it on confirm (fetchEquipStateSlot). */
    static void confirmStrengthen() {
        TipDialog.showTipWithType(TextLoader.getText(1832, "", (String[][]) null), 0);
        detailState = 6;
    }

    public static int getStrongerDefaultMode() { return 1; }

    static int countEntries(int m, short[][][] d) {
        int s = 0;
        for (int i = 0; i < m; i++) s += d[i].length;
        return s;
    }

    static void loadPageData(byte mode) {
        lastMode = mode;
        if (lastMode == 0) {
            generalIds = GeneralCache.findIdsByKey(fiefId, 0);
            listType = 0;
        } else if (lastMode == 1) {
            generalIds = GeneralCache.getValidIds(0);
            listType = 0;
        } else if (lastMode == 2) {
            generalIds = GeneralCache.findIdsByKey(fiefId, 1);
            listType = 1;
        }
        int n2 = generalIds.length;
        generalNames3 = new String[n2]; costs = new short[n2];
        pageStats = new int[n2][4];
        generalTitles = new String[n2]; generalLevels = new int[n2];
        for (int i = 0; i < n2; i++) {
            int idx = GeneralCache.indexOfEntry(listType, generalIds[i]);
            costs[i] = GeneralCache.getSlotT(listType, idx);
            generalNames3[i] = GeneralCache.getNameQ(listType, idx);
            generalTitles[i] = GeneralCache.getStrS(listType, idx);
            generalLevels[i] = GeneralCache.getSlotV(listType, idx);
            pageStats[i][0] = GeneralCache.getSlotY2(listType, idx);
            pageStats[i][1] = GeneralCache.getSlotZ(listType, idx);
            pageStats[i][2] = GeneralCache.getSlotA(listType, idx);
            pageStats[i][3] = GeneralCache.getSlotU(listType, idx);
        }
    }

    static void openPageDialog(int selIdx) {
        rowGap = 960 / fullHeight;
        int rowH = TipDialog.getFrameWidth(7);
        int contH;
        if (selIdx == 0) {
            contH = (rowGap + rowH + 5) * 5;
        } else {
            CommandBuffer.remove(buttonKeys[20]);
            CommandBuffer.remove(buttonKeys[4]);
            CommandBuffer.addCommandWithText(buttonKeys[20], 7, buttonImageIds[20][0], buttonImageIds[20][1], "", unitSize * 2 + 50);
            CommandBuffer.addCommandWithText(buttonKeys[4], 7, buttonImageIds[4][0], buttonImageIds[4][1], "", unitSize * 2 + 50);
            contH = (rowGap + rowH + 5) * 2;
        }
        int mw = unitSize * 2 + 50 + 10;
        ItemGroups.removeGroup(buttonNames[0], false);
        if (ItemGroups.addMenuGroup(buttonNames[0], (fullWidth - mw) / 2, (fullHeight - contH) / 2, mw, contH) == 0) {
            if (selIdx == 0) {
                int gb = GeneralCache.indexOfEntry(listType, generalIds[selectedIndex2]);
                busyState = GeneralCache.getSlotAh(listType, gb);
                cityKind10 = SlotTable.getTag(GeneralCache.getKeyR(listType, gb));
                int mlevel = PageDataStore.findEffectValue(cityId, cityKind10);
                if (busyState != 0) {
                    if (busyState == 2) {
                        ItemGroups.addItem(buttonNames[0], buttonKeys[22]);
                    }
                    ItemGroups.addItem(buttonNames[0], buttonKeys[1]);
                    ItemGroups.addItem(buttonNames[0], buttonKeys[0]);
                    ItemGroups.addItem(buttonNames[0], buttonKeys[4]);
                } else {
                    if (cityKind10 >= 0 && mlevel > 0) ItemGroups.addItem(buttonNames[0], buttonKeys[3]);
                    ItemGroups.addItem(buttonNames[0], buttonKeys[2]);
                    ItemGroups.addItem(buttonNames[0], buttonKeys[1]);
                    ItemGroups.addItem(buttonNames[0], buttonKeys[0]);
                    ItemGroups.addItem(buttonNames[0], buttonKeys[4]);
                }
            } else {
                ItemGroups.addItem(buttonNames[0], buttonKeys[20]);
                ItemGroups.addItem(buttonNames[0], buttonKeys[4]);
            }
        }
    }

    public static void requestCountryGenerals(int countryId, int limit) {
        DataStore.openOutput("reqFamousList_Country");
        short countryId16 = (short) countryId;
        DataStore.writeShort("reqFamousList_Country", countryId16);
        short limit16 = (short) limit;
        DataStore.writeShort("reqFamousList_Country", limit16);
        byte[] _args = DataStore.getOutputBytes("reqFamousList_Country");
        DataStore.closeOutput("reqFamousList_Country");
        PacketBuffer.addPacket((short) 4721, _args);
    }

    static void drawGeneralRow(int index, int x, int y, int width, int itemHeight2) {
        TipDialog.drawPanel(5, x, y, width, itemHeight2);
        if (index == selectedIndex && growMode == 2) {
            TipDialog.drawPanel(3, x - 1, y - 3, width + 2, itemHeight2 + 4);
        }
        short avatarId = TipDialog.getArrowIcon(costList2[index], 0);
        ScriptResourceApi.drawImage(avatarId, unitSize + x, ((itemHeight2 - ScriptResourceApi.getImageHeight(avatarId, 0)) / 2) + y, 0);
        int x4 = x + (unitSize * 2) + ScriptResourceApi.getImageWidth(avatarId, 0);
        int y3 = y + 3;
        int infoImgWidth = ScriptResourceApi.getImageWidth(2013, 0);
        int tW = ScriptGraphics.getTextWidth("100");
        TipDialog.drawTextAt(buttonLabels[index] + "[" + GeneralCache.getName(buffer[index]) + "]", x4, y3, 0, 3381657);
        int y4 = y3 + 20;
        ScriptResourceApi.drawImage(2010, x4, y4 + 3, 0);
        String memresult = "";
        if (heroStats[index][3] < 60) {
            ScriptGraphics.setColor(8321219);
            memresult = TextLoader.getText(1214, "", (String[][]) null);
        } else if (heroStats[index][3] >= 60 && heroStats[index][3] < 70) {
            ScriptGraphics.setColor(6280918);
            memresult = TextLoader.getText(1215, "", (String[][]) null);
        } else if (heroStats[index][3] >= 70 && heroStats[index][3] < 80) {
            ScriptGraphics.setColor(15121270);
            memresult = TextLoader.getText(1216, "", (String[][]) null);
        } else if (heroStats[index][3] >= 80) {
            ScriptGraphics.setColor(16383799);
            memresult = TextLoader.getText(1217, "", (String[][]) null);
        }
        ScriptGraphics.drawText("" + ((int) heroStats[index][3]) + "(" + memresult + ")", x4 + infoImgWidth + unitSize, y4, 0);
        int y5 = y4 + 16;
        ScriptResourceApi.drawImage(2013, x4, y5 + 3, 0);
        TipDialog.drawTextAt("" + ((int) heroStats[index][0]), x4 + infoImgWidth + unitSize, y5, 0, BattleScreen.paletteColors[2]);
        ScriptResourceApi.drawImage(2012, x4 + infoImgWidth + tW + (unitSize * 2), y5 + 3, 0);
        TipDialog.drawTextAt("" + ((int) heroStats[index][1]), x4 + (infoImgWidth * 2) + tW + (unitSize * 3), y5, 0, BattleScreen.paletteColors[2]);
        ScriptResourceApi.drawImage(2014, x4 + (infoImgWidth * 2) + (tW * 2) + (unitSize * 3), y5 + 3, 0);
        TipDialog.drawTextAt("" + ((int) heroStats[index][2]), x4 + (infoImgWidth * 3) + (tW * 2) + (unitSize * 4), y5, 0, BattleScreen.paletteColors[2]);
    }

    public static void setSelectedGeneral(long generalKey2, int mode) {
        generalKey = generalKey2;
        byte mode8 = (byte) mode;
        mode2 = mode8;
    }

    public static void requestFamousVisit(long key, int arg1, int arg2) {
        DataStore.openOutput("reqFamousVisit");
        DataStore.writeLong("reqFamousVisit", key);
        short arg116 = (short) arg1;
        DataStore.writeShort("reqFamousVisit", arg116);
        short arg216 = (short) arg2;
        DataStore.writeShort("reqFamousVisit", arg216);
        byte[] _args = DataStore.getOutputBytes("reqFamousVisit");
        DataStore.closeOutput("reqFamousVisit");
        PacketBuffer.addPacket((short) 4723, _args);
    }

    static void requestAddPoint(long key, int arg1, int arg2, int arg3) {
        DataStore.openOutput("generalAddPoint");
        DataStore.writeLong("generalAddPoint", key);
        short arg116 = (short) arg1;
        DataStore.writeShort("generalAddPoint", arg116);
        short arg216 = (short) arg2;
        DataStore.writeShort("generalAddPoint", arg216);
        short arg316 = (short) arg3;
        DataStore.writeShort("generalAddPoint", arg316);
        byte[] _args = DataStore.getOutputBytes("generalAddPoint");
        DataStore.closeOutput("generalAddPoint");
        PacketBuffer.addPacket((short) 4640, _args);
    }

    public static void requestEquipLevelup(long key, long code, int type) {
        DataStore.openOutput("reqGeneralEquipLevelup");
        DataStore.writeLong("reqGeneralEquipLevelup", key);
        DataStore.writeLong("reqGeneralEquipLevelup", code);
        byte type8 = (byte) type;
        DataStore.writeByte("reqGeneralEquipLevelup", type8);
        byte[] _args = DataStore.getOutputBytes("reqGeneralEquipLevelup");
        DataStore.closeOutput("reqGeneralEquipLevelup");
        PacketBuffer.addPacket((short) 4692, _args);
    }

    static void requestFamousDetail(long key, String name) {
        DataStore.openOutput("reqFamousDetail");
        DataStore.writeByte("reqFamousDetail", (byte) 1);
        DataStore.writeUTF("reqFamousDetail", name);
        byte[] _args = DataStore.getOutputBytes("reqFamousDetail");
        DataStore.closeOutput("reqFamousDetail");
        PacketBuffer.addPacket((short) 4726, _args);
    }

    public static void openPanel(String title) {
        panelWidth = (short) ((TipDialog.panelWidth * 4) / 5);
        if (panelWidth < (popupWidth * 2) + buttonWidth) {
            panelWidth = (short) ((popupWidth * 2) + buttonWidth + 10);
        }
        panelTitle = title;
        panelHeight = (short) (TipDialog.getTextHeight(panelTitle, panelWidth - 15) + 10 + 15 + buttonHeight);
        if (panelHeight < TipDialog.panelWidth / 2) {
            panelHeight = (short) (TipDialog.panelWidth / 2);
        }
        panelX = (short) ((screenWidth - panelWidth) / 2);
        panelY = (short) ((screenHeight - panelHeight) / 2);
        String[] labelNames = {"", "", ""};
        ItemGroups.removeGroup("resumutype", true);
        CommandBuffer.addCommandWithText(labelNames[0], 8, 3217, 3217, "", popupWidth);
        CommandBuffer.addCommandWithText(labelNames[1], 8, 3218, 3218, "", popupWidth);
        CommandBuffer.addCommandWithText(labelNames[2], 8, 2547, 2547, "", buttonWidth);
        if (ItemGroups.addGroup("resumutype") == 0) {
            int buttonY = panelY + panelHeight - 5 - buttonHeight;
            int gap = (panelWidth - ((popupWidth * 2) + buttonWidth + 10)) / 2;
            ItemGroups.addPositionedItem("resumutype", labelNames[1], panelX + 5, buttonY);
            ItemGroups.addPositionedItem("resumutype", labelNames[0], gap + (panelX + 5) + popupWidth, buttonY);
            ItemGroups.addPositionedItem("resumutype", labelNames[2], panelX + panelWidth - 5 - buttonWidth, buttonY);
        }
    }

    private static void loadGeneralData(String key, int index) {
        generalNames[index] = DataStore.readUTF(key);
        generalGenders[index] = DataStore.readByte(key);
        generalFactions[index] = DataStore.readByte(key);
        generalIcons[index] = DataStore.readShort(key);
        generalFactions2[index] = DataStore.readUTF(key);
        generalBios[index] = DataStore.readUTF(key);
        generalGrades[index] = DataStore.readByte(key);
        generalTags[index] = DataStore.readUTF(key);
        generalRanks[index] = DataStore.readShort(key);
        generalLoyalty[index] = DataStore.readByte(key);
        generalExpA[index] = DataStore.readLong(key);
        generalExpB[index] = DataStore.readLong(key);
        generalAttackValues[index] = DataStore.readShort(key);
        generalDefenseValues[index] = DataStore.readShort(key);
        generalGrowth[index] = DataStore.readShort(key);
        generalCommandValues[index] = DataStore.readShort(key);
        generalSpeedValues[index] = DataStore.readShort(key);
        attackVals[index] = DataStore.readShort(key);
        generalLuckValues[index] = DataStore.readShort(key);
        defenseVals[index] = DataStore.readShort(key);
        generalItemSlots[index] = DataStore.readShort(key);
        generalBondValues[index] = DataStore.readShort(key);
    }

    public static boolean isOpen() {
        return active;
    }

    public static boolean isInGeneralList(long generalKey2) {
        long[] generalList;
        boolean isHave = false;
        if (RoleManager.fiefResult == 1) {
            generalList = UnitStats.getActiveIds();
        } else {
            generalList = UnitStats.getPlayerIds();
        }
        if (generalList != null && generalList.length > 0) {
            for (int i = 0; i < generalList.length; i++) {
                if (generalList[i] == generalKey2) {
                    return true;
                }
            }
        }
        cityTimes = GeneralCache.getSubEntries(channelTime);
        if (cityTimes != null && cityTimes.length > 0) {
            for (int i2 = 0; i2 < cityTimes.length; i2++) {
                if (cityTimes[i2] == generalKey2) {
                    return true;
                }
            }
            return isHave;
        }
        return isHave;
    }

    static int updateItemList() {
        int tfResult;
        boolean isDo = false;
        int flag = -1;
        if (TipDialog.visible) {
            if (TipDialog.processTip() >= 0) {
                TipDialog.setTipVisible(false);
            }
            flag = -1;
        } else {
            int touchId = TipDialog.getPressDelayState();
            if (touchId == 0) {
                if (itemListState != 0 && ItemGroups.getSelectedIndex(commonListComponent) == 0 && ScriptSystem.hasState(1)) {
                    if (itemListState == 1) {
                        itemListState = 0;
                    }
                    ScriptSystem.resetCounters();
                }
                if (ScriptSystem.hasState(4)) {
                    itemListState = 1;
                    ItemGroups.setSelectedIndex(commonListComponent, 1);
                    TipDialog.startPressDelay();
                    ScriptSystem.resetCounters();
                } else if (ScriptSystem.hasState(8)) {
                    itemListState = 1;
                    ItemGroups.setSelectedIndex(commonListComponent, 2);
                    TipDialog.startPressDelay();
                    ScriptSystem.resetCounters();
                } else if (ScriptSystem.hasState(131072)) {
                    itemListState = 1;
                    ItemGroups.setSelectedIndex(commonListComponent, 0);
                    TipDialog.startPressDelay();
                    ScriptSystem.resetCounters();
                } else if (ScriptSystem.hasState(262144)) {
                    itemListState = 1;
                    ItemGroups.setSelectedIndex(commonListComponent, 4);
                    TipDialog.startPressDelay();
                    ScriptSystem.resetCounters();
                }
                String btResult = ItemGroups.moveSelection(commonListComponent, itemListState == 1 ? 3 : 2);
                if (btResult.endsWith("2")) {
                    itemListState = 1;
                    isDo = true;
                } else if (btResult.endsWith("1")) {
                    itemListState = 1;
                    ScriptSystem.resetCounters();
                }
                commonListResult = ItemGroups.getSelectedIndex(commonListComponent);
                if (itemListState != 0) {
                    tfResult = ListManager.updateInput(famousItemListKey, 2);
                } else {
                    tfResult = ListManager.updateInput(famousItemListKey, 3);
                }
                selectedGeneral = ListManager.getCursor(famousItemListKey);
                if (ListManager.getItemCount(famousItemListKey) != 0) {
                    if (tfResult >= 10000 && itemListState == 0) {
                        int selected = tfResult - 10000;
                        itemListState = 0;
                        isDo = true;
                    } else if (tfResult == ListManager.getItemCount(famousItemListKey)) {
                        if (ListManager.getItemCount(famousItemListKey) - 1 == ListManager.getItemCount(famousItemListKey) - 1) {
                            itemListState = 1;
                            ItemGroups.setSelectedIndex(commonListComponent, 0);
                            ScriptSystem.resetCounters();
                        }
                    } else if (tfResult == -1) {
                        itemListState = 0;
                    } else if (tfResult <= -100) {
                        TipDialog.startPressDelay();
                        itemListState = 0;
                    }
                }
            }
            // Page jump input: load the entered page when it is a valid page number
            String compage1 = ScriptSystem.getLabel("FamousCompage");
            if (!compage1.equals("") && ScriptUtil.isNumeric(compage1) && famousGeneralIds != null && !compage1.equals("" + ((int) currentGeneralIndex))) {
                int c = ScriptUtil.parseIntSafe(compage1);
                if (c >= 1 && c <= headerX) {
                    famousGeneralIds = null;
                    ListManager.clearItems(famousItemListKey);
                    requestCountryGenerals(c, 10);
                    setModeFlag((byte) 1);
                    ScriptSystem.removeLabel("FamousCompage");
                }
            }
            if (touchId == 2 || isDo) {
                flag = handleItemListAction();
            }
        }
        return flag;
    }

    static int handleItemListAction() {
        int closeResult = 0;
        if (itemListState == 1) {
            if (commonListResult == 0) {
                currentState = STATE_WAIT_LOAD;
                BattleScreen.showIlluPanel(TextLoader.getText(2605, "", (String[][]) null), (short) 2659, null, 0);
            } else if (commonListResult == 1) {
                int tmpIndex2 = currentGeneralIndex;
                if (currentGeneralIndex > 1 && currentGeneralIndex <= headerX) {
                    famousGeneralIds = null;
                    ListManager.clearItems(famousItemListKey);
                    tmpIndex2--;
                    requestCountryGenerals(tmpIndex2, 10);
                    setModeFlag((byte) 1);
                }
            } else if (commonListResult == 2) {
                int tmpIndex3 = currentGeneralIndex;
                if (currentGeneralIndex >= 1 && currentGeneralIndex < headerX) {
                    famousGeneralIds = null;
                    ListManager.clearItems(famousItemListKey);
                    tmpIndex3++;
                    requestCountryGenerals(tmpIndex3, 10);
                    setModeFlag((byte) 1);
                }
            } else if (commonListResult == 3) {
                ScriptSystem.createLabel("FamousCompage", TextLoader.getText(115, "", (String[][]) null), "" + ((int) currentGeneralIndex), 0, 1, 5, 1, false);
            } else if (commonListResult == 4) {
                return closeResult;
            }
        } else if (itemListState == 0) {
            showInfoCom();
            currentState = STATE_WAIT_CHANGE;
        }
        return -1;
    }

    static void drawItemList() {
        BattleScreen.showNoticeById((short) 7965);
        ItemGroups.drawGroup(commonListComponent, itemListState == 1, false);
        String showText = ((int) currentGeneralIndex) + "/" + ((int) headerX);
        TipDialog.drawTextAt(showText, ItemGroups.getItemX(commonListComponent, "famgenpagejumppage") + ((TipDialog.buttonWidth - 15) - ScriptGraphics.getTextWidth(showText)) / 2, ItemGroups.getItemY(commonListComponent, "famgenpagejumppage") + ((TipDialog.getFrameWidth(8) - ScriptGraphics.getLineHeight()) / 2), 0, 16777215);
        short x = listBounds[0];
        short y = listBounds[1];
        short width = listBounds[2];
        short height = listBounds[3];
        TipDialog.drawTextAt(TextLoader.getText(2594, "", (String[][]) null), x + 5, (y - 25) + ((25 - ScriptGraphics.getLineHeight()) / 2), 0, BattleScreen.paletteColors[2]);
        TipDialog.drawTextAt(TextLoader.getText(2595, "", (String[][]) null), x + 5, y + height + ((25 - ScriptGraphics.getLineHeight()) / 2), 0, 8321219);
        if (ListManager.getItemCount(famousItemListKey) <= 0) {
            TipDialog.resetClip();
            TipDialog.drawPanel(5, x, y, width, height);
            String text = famousGeneralIds == null ? TextLoader.getText(2593, "", (String[][]) null) : TextLoader.getText(1593, "", (String[][]) null);
            TipDialog.drawTextOutlined(text, x + 5, y + 5, 13421772, 0, 0);
        } else {
            TipDialog.resetClip();
            ListManager.drawList(famousItemListKey, x + width + 8, y, height);
            int[] oldClip = ScriptGraphics.getClip();
            ScriptGraphics.setClip(x, y, width, height);
            short scrollY = ListManager.getStats(famousItemListKey)[4];
            for (int i = 0; i < ListManager.getItemCount(famousItemListKey); i++) {
                int offset = ListManager.itemOffset(famousItemListKey, i);
                if ((offset + height) - scrollY > 0 && offset - scrollY <= ListManager.getStats(famousItemListKey)[3]) {
                    TipDialog.drawPanel(5, x, (y + offset) - scrollY, width, itemHeight);
                    if (selectedGeneral == i && itemListState == 0) {
                        TipDialog.drawPanel(3, x - 2, ((y - 3) + offset) - scrollY, width + 4, itemHeight + 6);
                    }
                    drawGeneralEntry(i, x, (offset + y) - scrollY, width, itemHeight);
                }
            }
            ScriptGraphics.setClip(oldClip[0], oldClip[1], oldClip[2], oldClip[3]);
        }
    }

    static void showInfoCom() {
        ItemGroups.removeGroup(famousInfoComId, true);
        ItemGroups.addGroup(famousInfoComId);
        String[] commandIds = {"", ""};
        String[] textArr = {"", ""};
        short[] menuIconArr = {};
        short[] pressedIconArr = {};
        CommandBuffer.addCommandWithText(commandIds[0], 8, menuIconArr[0], pressedIconArr[0], textArr[0], TipDialog.buttonWidth);
        CommandBuffer.addCommandWithText(commandIds[1], 8, menuIconArr[1], pressedIconArr[1], textArr[1], TipDialog.buttonWidth);
        ItemGroups.addPositionedItem(famousInfoComId, commandIds[0], TipDialog.panelX + 5, (TipDialog.closeButtonY + TipDialog.bottomY) - TipDialog.getFrameWidth(8) - 5);
        ItemGroups.addPositionedItem(famousInfoComId, commandIds[1], (TipDialog.panelX + TipDialog.panelWidth) - TipDialog.buttonWidth - 5, (TipDialog.closeButtonY + TipDialog.bottomY) - TipDialog.getFrameWidth(8) - 5);
        PanelManager.removePanel(infoPanelFamousId);
        int left = TipDialog.panelX + 5;
        int top = TipDialog.closeButtonY + TipDialog.getFrameWidth(9) + 5 + 60 + 3;
        int width = TipDialog.panelWidth - 10;
        short[] boundsArr = {(short) left, (short) top, (short) width, (short) (TipDialog.bottomY - TipDialog.getFrameWidth(8) - TipDialog.getFrameWidth(9) - 15 - 10 - 60)};
        PanelManager.addPanel(infoPanelFamousId, boundsArr);
        PanelManager.setRange(infoPanelFamousId, width - 20, (ScriptGraphics.getLineHeight() + 6) * 11);
        infoPanelState = 1;
    }

    static int updateInfoCom() {
        String btResult;
        int touchId = TipDialog.getPressDelayState();
        if (touchId == 0) {
            if (ScriptSystem.hasState(131072)) {
                ItemGroups.setSelectedIndex(famousInfoComId, 0);
                TipDialog.startPressDelay();
                ScriptSystem.resetCounters();
            } else if (ScriptSystem.hasState(262144)) {
                ItemGroups.setSelectedIndex(famousInfoComId, 1);
                TipDialog.startPressDelay();
                ScriptSystem.resetCounters();
            } else if (infoPanelState == 1 && ItemGroups.getSelectedIndex(famousInfoComId) == 0 && ScriptSystem.hasState(1)) {
                infoPanelState = 0;
                ScriptSystem.resetCounters();
            }
            if (infoPanelState == 1) {
                btResult = ItemGroups.moveSelection(famousInfoComId, 3);
            } else {
                btResult = ItemGroups.moveSelection(famousInfoComId, 2);
            }
            infoComResult = ItemGroups.getSelectedIndex(famousInfoComId);
            if (btResult.endsWith("2")) {
                infoPanelState = 1;
                ScriptSystem.resetCounters();
                touchId = 2;
            } else if (btResult.endsWith("1")) {
                infoPanelState = 1;
                ScriptSystem.resetCounters();
            }
            int panelResult = PanelManager.handlePanelInput(infoPanelFamousId, infoPanelState == 0 ? 3 : 2);
            if (panelResult == 2 || PanelManager.getPanelRect(infoPanelFamousId)[3] >= PanelManager.getPanelRect(infoPanelFamousId)[7]) {
                infoPanelState = 1;
                if (panelResult == 2) {
                    ScriptSystem.resetCounters();
                }
            }
        }
        if (touchId == 2 && infoPanelState == 1) {
            if (infoComResult == 0) {
                currentState = STATE_CONFIRM2;
                // Cost by rank: 0, 100, 500, 5000
                TipDialog.showTipWithType(TextLoader.getText(2601, "", new String[][]{new String[]{"", "" + ((int) generalRanks[selectedGeneral])}, new String[]{"", "" + new int[]{0, 100, 500, 5000}[generalRanks[selectedGeneral]]}}), 0);
                TipDialog.setTipVisible(false);
            } else if (infoComResult == 1) {
                return 0;
            }
        }
        return -1;
    }

   static void drawFamousGeneralPanel() {
      BattleScreen.showNoticeById((short)5976);
      ItemGroups.drawGroup(famousInfoComId, infoPanelState == 1, false);
      int left = TipDialog.panelX + 5;
      int top = TipDialog.panelY + TipDialog.getFrameWidth(9) + 5;
      int width = TipDialog.panelWidth - 10;
      int height = TipDialog.panelHeight - BattleScreen.lineSpacing - TipDialog.getFrameWidth(9) - 15;
      TipDialog.drawPanel(5, left, top, width, height);
      short icon = generalIcons[selectedGeneral];
      int iconWidth = ScriptResourceApi.getImageWidth(icon, 0);
      // The header band is 60 pixels tall. The icon is centred vertically in it, and the two text
      // lines are centred as a pair beside the icon.
      ScriptResourceApi.drawImage(icon, left + 10, top + (60 - ScriptResourceApi.getImageHeight(icon, 0)) / 2, 0);
      TipDialog.drawTextAt(generalNames[selectedGeneral], left + 10 + iconWidth + 10, (60 - BattleScreen.fontHeight * 2 - 6) / 2 + top, 0, 16777215);
      TipDialog.drawTextAt(TextLoader.getText(1220, "di_\u804c\u4e1a", (String[][])null) + ":" + GeneralCache.getName(generalGrades[selectedGeneral]),
            iconWidth + (left + 10) + 10, (60 - BattleScreen.fontHeight * 2) / 2 + top + BattleScreen.fontHeight + 3, 0, 16766720);
      int separatorY = top + 60;
      TipDialog.drawCenteredFrame(left + 10, separatorY, 10, width - 20, -1, false);
      int rowY = separatorY + 8;
      String[] labels = new String[]{
         TextLoader.getText(2597, "di_\u6240\u5c5e", (String[][])null),
         TextLoader.getText(2598, "di_\u661f\u7ea7", (String[][])null),
         TextLoader.getText(849, "di_\u5fe0\u8bda", (String[][])null),
         TextLoader.getText(2171, "di_\u6240\u5728\u57ce", (String[][])null) + "\uff1a",
         TextLoader.getText(2599, "di_\u6240\u5728\u57fa\u5730", (String[][])null),
         TextLoader.getText(223, "di_\u7b49\u7ea7", (String[][])null) + "\uff1a",
         TextLoader.getText(2600, "di_\u6210\u957f", (String[][])null),
         TextLoader.getText(1221, "di_\u6b66\u529b", (String[][])null) + "\uff1a",
         TextLoader.getText(1222, "di_\u667a\u529b", (String[][])null) + "\uff1a",
         TextLoader.getText(1223, "di_\u7edf\u5e05", (String[][])null) + "\uff1a",
         TextLoader.getText(1224, "di_\u7a81\u56f4", (String[][])null) + "\uff1a"
      };
      // Must stay parallel to labels: row i draws labels[i] followed by values[i], so both arrays
      // need the same length and order.
      String[] values = new String[]{
         generalTags[selectedGeneral],
         generalRanks[selectedGeneral] + TextLoader.getText(2596, "di_\u661f", (String[][])null),
         "" + generalLoyalty[selectedGeneral],
         generalBios[selectedGeneral],
         generalFactions2[selectedGeneral],
         "" + generalGenders[selectedGeneral],
         "" + generalGrowth[selectedGeneral],
         "" + generalSpeedValues[selectedGeneral],
         "" + defenseVals[selectedGeneral],
         "" + generalItemSlots[selectedGeneral],
         "" + generalCommandValues[selectedGeneral]
      };
      // The current clip is saved so the scrolled rows can be clipped to the area below the header
      // and then restored for later drawing.
      int[] clip = ScriptGraphics.getClip();
      ScriptGraphics.setClip(left, rowY, width, height - 60 - 10);
      short scroll = PanelManager.getPanelRect(infoPanelFamousId)[5];
      for (int i = 0; i < labels.length; i++) {
         // Rows move up by the panel's scroll offset, and the clip hides rows that scroll past the
         // header band.
         TipDialog.drawTextAt(labels[i], left + 10, rowY - scroll, 0, 3381657);
         TipDialog.drawTextAt(values[i], left + 10 + ScriptGraphics.getTextWidth(labels[i]), rowY - scroll, 0, 8321219);
         rowY += BattleScreen.fontHeight + 3;
      }
      ScriptGraphics.setClip(clip[0], clip[1], clip[2], clip[3]);
      int panelTop = TipDialog.panelY + TipDialog.getFrameWidth(9) + 5;
      PanelManager.showPanel(infoPanelFamousId, left + width - 10, panelTop + 60 + 3, height - 60 - 6);
   }

   static byte getPhaseCode() {
      return listSort;
   }

   static void clearGeneralLists() {
      generalNames2 = null;
      costList = null;
      entryKinds = null;
      entryTimes = null;
   }

   /**
    * Returns true when entryTimes is null or when at least one entry time is at or before now.
    * Returns false only when every entry lies in the future, which includes an empty array.
    */
   static boolean isWithinExpiry() {
      boolean expired = false;
      long now = SceneManager.getTimeMillis();
      if (entryTimes != null) {
         for (int i = 0; i < entryTimes.length; i++) {
            if (now >= entryTimes[i]) {
               return true;
            }
         }

         return expired;
      } else {
         // After clearGeneralLists has run, this branch makes the check report true.
         expired = true;
         return expired;
      }
   }

   static void sendOpenPacket() {
      PacketBuffer.addPacket((short)4728, new byte[]{0});
   }

   static void clearStageLists() {
      capacity = null;
      famousNames = null;
      itemIds = null;
      itemKinds = null;
      itemLevels = null;
      itemForces = null;
      itemStats = null;
      itemCosts = null;
      itemRanges = null;
      itemTimes = null;
   }

   static byte getFlagState() {
      return flagState;
   }

   /**
    * Page codes not listed here draw nothing. Several codes share RoleManager.drawInfoPanel.
    */
   static void dispatchPageDraw() {
      if (currentPage == 24) {
         drawExchangePanel();
      } else if (currentPage == 26) {
         RoleManager.drawInfoPanel();
      } else if (currentPage == 28) {
         drawInfoLayout();
      } else if (currentPage == 30) {
         RoleManager.drawInfoPanel();
      } else if (currentPage == 32) {
         RoleManager.drawInfoPanel();
      } else if (currentPage == 34) {
         RoleManager.drawInfoPanel();
      } else if (currentPage == 38) {
         RoleManager.drawInfoPanel();
      } else if (currentPage == 40) {
         RoleManager.drawInfoPanel();
      } else if (currentPage == 42) {
         drawList();
      } else if (currentPage == 43) {
         drawGeneralInfo2();
      } else if (currentPage == 44) {
         drawPanel2();
      } else if (currentPage == 45) {
         RoleManager.drawInfoPanel();
      } else if (currentPage == 46) {
         RoleManager.drawInfoPanel();
      } else if (currentPage == 47) {
         RoleManager.drawInfoPanel();
      } else if (currentPage == 48) {
         RoleManager.drawInfoPanel();
      } else if (currentPage == 50) {
         Recharge.draw();
      }
   }

   static void initButtons() {
      // Removing the old group and panel first keeps repeated calls from adding duplicate
      // components under the same ids.
      ItemGroups.removeGroup(listPanelId, false);
      PanelManager.removePanel(listPanelId);
      int narrowWidth = unitSize * 2 + 40;
      int wideWidth = unitSize * 2 + 80;
      int frameHeight = TipDialog.getFrameWidth(8);
      int textTop = TipDialog.panelY + 10 + ScriptResourceApi.getImageHeight(2933, 0);
      int textHeight = TipDialog.panelY + TipDialog.panelHeight - 2 - frameHeight - 20 - textTop - frameHeight * 2;
      // Centres a wide button in the gap between the left wide button and the right narrow one.
      // The gap runs from panelX+5+wideWidth to panelX+panelWidth-narrowWidth-5, and (left + right
      // - wideWidth) / 2 is the left edge that centres it.
      cmd3Rect = new int[]{(TipDialog.panelX + 5 + wideWidth + TipDialog.panelX + TipDialog.panelWidth - narrowWidth - 5 - wideWidth) / 2, TipDialog.panelY + TipDialog.panelHeight - 2 - frameHeight - 5, wideWidth, frameHeight};
      cmdRect = new int[]{TipDialog.panelX + 5, TipDialog.panelY + TipDialog.panelHeight - 2 - frameHeight - 5, wideWidth, frameHeight};
      cmd2Rect = new int[]{TipDialog.panelX + TipDialog.panelWidth - narrowWidth - 5, TipDialog.panelY + TipDialog.panelHeight - 2 - frameHeight - 5, narrowWidth, frameHeight};
      cmd1Rect = new int[]{TipDialog.panelX + TipDialog.panelWidth - narrowWidth - 5, textTop + textHeight + 8, narrowWidth, frameHeight};
      short[] textRect = new short[]{(short)(TipDialog.panelX + 5), (short)(textTop + 5), (short)(ScriptUtil.getScreenWidth() - 10 - TipDialog.panelX * 2), (short)textHeight};
      PanelManager.addPanel(infoPanelId, textRect);
      // The scroll range is the hint text's height wrapped at panelWidth2 - 15. The visible width
      // is textRect[2].
      int contentHeight = TipDialog.getTextHeight(exchangeHint, panelWidth2 - 15);
      PanelManager.setRange(infoPanelId, textRect[2], contentHeight);
      ItemGroups.addGroup(listPanelId);
      int inputWidth = TipDialog.panelWidth - 10 - wideWidth - 5;
      int inputHeight = ScriptGraphics.getLineHeight() * 2 + 5;
      CommandBuffer.addCommand(inputIds[0], inputWidth, inputHeight);
      // The order of addToGroup calls fixes the indices that getSelectedIndex reports: input 0,
      // "cmd" 1, "cmd1" 2, "cmd2" 3, "cmd3" 4. handleExchangeInput branches on those indices, so
      // reordering these calls changes which action each button triggers.
      ItemGroups.addPositionedItem(listPanelId, inputIds[0], TipDialog.panelX, cmd1Rect[1]);
      CommandBuffer.addCommandWithText("cmd", 8, buttonIdsTable[0], buttonIdsTable[0], null, cmd1Rect[2]);
      ItemGroups.addPositionedItem(listPanelId, "cmd", cmd1Rect[0], cmd1Rect[1]);
      // Ids and rects are paired crosswise ("cmd1" sits at cmdRect, "cmd2" at cmd3Rect, "cmd3" at
      // cmd2Rect). Move a button by editing its rect, not by renaming the id.
      CommandBuffer.addCommandWithText("cmd1", 8, buttonIdsTable[1], buttonIdsTable[1], null, cmdRect[2]);
      ItemGroups.addPositionedItem(listPanelId, "cmd1", cmdRect[0], cmdRect[1]);
      CommandBuffer.addCommandWithText("cmd2", 8, buttonIdsTable[2], buttonIdsTable[2], null, cmd3Rect[2]);
      ItemGroups.addPositionedItem(listPanelId, "cmd2", cmd3Rect[0], cmd3Rect[1]);
      CommandBuffer.addCommandWithText("cmd3", 8, buttonIdsTable[3], buttonIdsTable[3], null, cmd2Rect[2]);
      ItemGroups.addPositionedItem(listPanelId, "cmd3", cmd2Rect[0], cmd2Rect[1]);
      // Starts with the "cmd" button (index 1) selected and focus on the button list rather than
      // the text panel.
      selectedPanel = 1;
      listFocus = 1;
   }

   /**
    * Returns 1 to 4 for the group entries at indices 1 to 4 once activated, 4 or 2 from the two
    * global key states, otherwise -1. Index 0 is the text input and never returns; activating it
    * opens the entry label instead.
    */
   static int handleExchangeInput() {
      byte defaultResult = 2;
      String label = ScriptSystem.getLabel(inputIds[0]);
      if (!label.equals("")) {
         // Only a non-empty label overwrites the stored name, so leaving the input empty keeps the
         // previous name in defaultNames[0].
         defaultNames[0] = label;
      }

      byte result;
      decide: {
         int panelResult = PanelManager.handlePanelInput(infoPanelId, listFocus == 0 ? 3 : 2);
         selectedPanel = ItemGroups.getSelectedIndex(listPanelId);
         // Focus goes back to the button list when the panel reports 2 or when rect entry 3 has
         // reached entry 7.
         if (panelResult == 2 || PanelManager.getPanelRect(infoPanelId)[3] >= PanelManager.getPanelRect(infoPanelId)[7]) {
            listFocus = 1;
         }

         // Pressing state 1 or flag 1 while the input (index 0) is selected moves focus to the
         // text panel.
         if (selectedPanel == 0 && (ScriptSystem.hasState(1) || ScriptSystem.hasFlag(1))) {
            listFocus = 0;
            ScriptSystem.resetCounters();
         }

         String command = ItemGroups.moveSelection(listPanelId, listFocus == 1 ? 3 : 2);
         // Only a returned command ending in "2" is acted on. For indices 1 to 4 the labelled
         // break skips the key-state checks below, so those results take priority.
         if (command.endsWith("2")) {
            if (selectedPanel == 0) {
               ScriptSystem.createLabel(inputIds[0], TextLoader.getText(710, "di_\u5c06\u9886", (String[][])null), defaultNames[0], 0, 3, 16, 0, false);
            } else if (selectedPanel == 1) {
               result = 1;
               break decide;
            } else if (selectedPanel == 2) {
               result = defaultResult;
               break decide;
            } else if (selectedPanel == 3) {
               result = 3;
               break decide;
            } else if (selectedPanel == 4) {
               result = 4;
               break decide;
            }

            ScriptSystem.resetCounters();
         }

         if (ScriptSystem.hasState(262144)) {
            result = 4;
         } else if (ScriptSystem.hasState(131072)) {
            result = defaultResult;
         } else {
            result = -1;
         }
      }

      return result;
   }

   static void drawExchangePanel() {
      BattleScreen.showNoticeById((short)2860);
      int frameHeight = TipDialog.getFrameWidth(8);
      int narrowWidth = unitSize * 2 + 40;
      int left = TipDialog.panelX + 5;
      int top = TipDialog.panelY + 10 + ScriptResourceApi.getImageHeight(2933, 0);
      int areaHeight = TipDialog.panelY + TipDialog.panelHeight - 2 - frameHeight - 20 - top - frameHeight * 2;
      int inputWidth = ScriptUtil.getScreenWidth() - TipDialog.panelX * 2 - 10 - narrowWidth;
      short scroll = PanelManager.getPanelRect(infoPanelId)[5];
      BattleScreen.drawTipBar();
      TipDialog.drawPanel(5, left, top, ScriptUtil.getScreenWidth() - 10 - TipDialog.panelX * 2, areaHeight);
      TipDialog.drawShadowText(exchangeHint, left + 5, top + 5 - scroll, left + 5, top + 5, ScriptUtil.getScreenWidth() - 10 - TipDialog.panelX * 2 - 10, areaHeight - 15, 16777215, 0);
      PanelManager.showPanel(infoPanelId, ScriptUtil.getScreenWidth() + left - 10 - TipDialog.panelX * 2 - 8, top + 2, areaHeight - 4);
      TipDialog.drawCenteredText(left + 5, top + areaHeight + 5, 8, inputWidth - 20, defaultNames[0], selectedPanel == 0);
      ItemGroups.drawGroup(listPanelId, true, false);
   }

   static void initInfoLayout() {
      String exchangeText = TextLoader.getText(1323, "re_\u67e5\u5c06\u4ea4\u6362", new String[][]{{"\u540d\u5c06", drawTitle}, {"\u6570\u91cf", "" + costTotal}});
      String braveText = TextLoader.getText(1324, "re_\u65e0\u52c7\u58eb\u4ee4", new String[][]{{"\u6570\u91cf", "" + bravePassCount}});
      String albumText = "\n" + TextLoader.getText(1325, "di_\u53d6\u5f97\u5c06\u9886\u753b\u518c", (String[][])null);
      int wideWidth = buttonWidth;
      // Option buttons are two button widths less 10. With unitSize 4, buttonWidth is 48 and
      // optionWidth 86.
      int optionWidth = buttonWidth * 2 - 10;
      TipDialog.getTextHeight(drawHintText, ScriptUtil.getScreenWidth() - 10 - TipDialog.panelX * 2 - 10);
      int exchangeHeight = TipDialog.getTextHeight(exchangeText, ScriptUtil.getScreenWidth() - 10 - TipDialog.panelX * 2 - 10);
      int braveHeight = TipDialog.getTextHeight(braveText, ScriptUtil.getScreenWidth() - 10 - TipDialog.panelX * 2 - 10);
      int albumHeight = TipDialog.getTextHeight(albumText, ScriptUtil.getScreenWidth() - 10 - TipDialog.panelX * 2 - 10);
      int top = TipDialog.panelY + 10 + ScriptResourceApi.getImageHeight(2933, 0);
      textHeightA = exchangeHeight + TipDialog.getFrameWidth(8) + 5;
      textHeightB = TipDialog.getFrameWidth(8) + braveHeight + 5;
      // The album area fills whatever height the exchange and brave blocks leave above the
      // buttons. The check below keeps it at least as tall as its own text.
      textAreaHeight = TipDialog.bottomY - textHeightA - textHeightB - buttonHeight - 25;
      if (albumHeight > textAreaHeight) {
         textAreaHeight = albumHeight;
      }

      // Places the first option button inside the lower edge of the exchange block, so it sits
      // beside the exchange text.
      attackBtnRect = new int[]{TipDialog.panelX + TipDialog.panelWidth - optionWidth - 10, (short)(top + 5 + textHeightA + 2 - buttonHeight - 5), (short)optionWidth, (short)buttonHeight};
      // keep the second option button above the bottom buttons
      defendBtnRect = new int[]{
         TipDialog.panelX + TipDialog.panelWidth - optionWidth - 10,
         (short)(attackBtnRect[1] + textHeightB + 5 + buttonHeight > TipDialog.panelY + TipDialog.panelHeight - 5 - buttonHeight
            ? TipDialog.panelY + TipDialog.panelHeight - 5 - buttonHeight - buttonHeight - 5
            : attackBtnRect[1] + textHeightB + 5),
         (short)optionWidth,
         (short)buttonHeight
      };
      retreatBtnRect = new int[]{TipDialog.panelX + TipDialog.panelWidth - buttonWidth - 5, (short)(TipDialog.panelY + TipDialog.panelHeight - 5 - buttonHeight), (short)wideWidth, (short)buttonHeight};
      guardBtnRect = new int[]{TipDialog.panelX + 5, (short)(TipDialog.panelY + TipDialog.panelHeight - 5 - buttonHeight), (short)optionWidth, (short)buttonHeight};
      selectedOption = 0;
      PanelManager.removePanel(famousGeneralKey);
      int listHeight = TipDialog.bottomY - buttonHeight - 10;
      short[] viewRect = new short[]{(short)(TipDialog.panelX + 5), (short)(TipDialog.closeButtonY + 5), (short)(ScriptUtil.getScreenWidth() - 10 - TipDialog.panelX * 2), (short)listHeight};
      PanelManager.addPanel(famousGeneralKey, viewRect);
      // The scroll range must cover all three stacked blocks, or the lower text can never be
      // scrolled into view.
      int contentHeight = textHeightA + textHeightB + textAreaHeight;
      PanelManager.setRange(famousGeneralKey, viewRect[2], contentHeight);
   }

   /**
    * Returns the selected option (0 to 3) once it is confirmed or the tip state is 2, otherwise
    * -1. Option 4 is the scroll panel and never produces a result. A hit on a button only selects
    * it, so that frame still returns -1.
    */
   static int handleNavigation() {
      int backResult = 2;
      int tipState = TipDialog.getPressDelayState();
      int confirmed;
      if (tipState == 0) {
         if (ScriptSystem.applyFlagsInverted(1, attackBtnRect[0], attackBtnRect[1], attackBtnRect[2], attackBtnRect[3])) {
            TipDialog.startPressDelay();
            selectedOption = 0;
            ScriptSystem.resetCounters();
            confirmed = 0;
         } else if (ScriptSystem.applyFlagsInverted(1, defendBtnRect[0], defendBtnRect[1], defendBtnRect[2], defendBtnRect[3])) {
            TipDialog.startPressDelay();
            selectedOption = 1;
            ScriptSystem.resetCounters();
            confirmed = 0;
         } else if (ScriptSystem.applyFlagsInverted(1, guardBtnRect[0], guardBtnRect[1], guardBtnRect[2], guardBtnRect[3]) || ScriptSystem.hasState(131072)) {
            TipDialog.startPressDelay();
            selectedOption = 2;
            ScriptSystem.resetCounters();
            confirmed = 0;
         } else if (ScriptSystem.applyFlagsInverted(1, retreatBtnRect[0], retreatBtnRect[1], retreatBtnRect[2], retreatBtnRect[3]) || ScriptSystem.hasState(262144)) {
            TipDialog.startPressDelay();
            selectedOption = 3;
            ScriptSystem.resetCounters();
            confirmed = 0;
         } else {
            int panelResult = PanelManager.handlePanelInput(famousGeneralKey, selectedOption == 4 ? 3 : 2);
            // While the panel holds focus (option 4), its result hands focus back: 2 moves to
            // option 2 and 1 moves to option 1, matching the ring used below.
            if (selectedOption == 4) {
               if (panelResult == 2) {
                  selectedOption = 2;
               } else if (panelResult == 1) {
                  selectedOption = 1;
               }
            }

            // option buttons scroll together with the text panel
            short scroll = PanelManager.getPanelRect(famousGeneralKey)[5];
            if (scroll != 0) {
               attackBtnRect[1] = TipDialog.closeButtonY + 5 + textHeightA + 2 - buttonHeight - 5 - scroll;
               defendBtnRect[1] = TipDialog.closeButtonY + 5 + textHeightA + 2 - buttonHeight - 5 + textHeightB + 5 - scroll;
            }

            if (inputMode == 0) {
               if (ScriptSystem.hasState(1)) {
                  // State 1 walks the ring 0 -> 3 -> 2 -> 4 -> 1 -> 0, and state 2 walks it the
                  // other way. Keep the two tables as exact inverses, or one direction will skip
                  // or trap an option.
                  if (selectedOption == 0) {
                     selectedOption = 3;
                  } else if (selectedOption == 1) {
                     selectedOption = 0;
                  } else if (selectedOption == 2) {
                     selectedOption = 4;
                  } else if (selectedOption == 3) {
                     selectedOption = 2;
                  }

                  ScriptSystem.resetCounters();
               }

               if (ScriptSystem.hasState(2)) {
                  if (selectedOption == 0) {
                     selectedOption = 1;
                  } else if (selectedOption == 1) {
                     selectedOption = 4;
                  } else if (selectedOption == 2) {
                     selectedOption = 3;
                  } else if (selectedOption == 3) {
                     selectedOption = 0;
                  }

                  ScriptSystem.resetCounters();
               }

               if (ScriptSystem.hasState(65536)) {
                  ScriptSystem.resetCounters();
                  confirmed = 1;
               } else {
                  confirmed = 0;
               }
            } else {
               if (inputMode == 1) {
               }

               confirmed = 0;
            }
         }
      } else {
         confirmed = 0;
      }

      if (confirmed != 0 || tipState == 2) {
         if (selectedOption == 0) {
            return 0;
         }

         if (selectedOption == 1) {
            return 1;
         }

         if (selectedOption == 2) {
            return backResult;
         }

         if (selectedOption == 3) {
            return 3;
         }
      }

      return -1;
   }

   static void drawInfoLayout() {
      BattleScreen.showNoticeById((short)2860);
      int[] clip = ScriptGraphics.getClip();
      // Everything drawn before the clip is restored scrolls and is cut off above the bottom
      // buttons. That includes the two option buttons.
      ScriptGraphics.setClip(TipDialog.panelX, TipDialog.closeButtonY + 5, TipDialog.panelWidth, TipDialog.bottomY - buttonHeight - 15);
      short scroll = PanelManager.getPanelRect(famousGeneralKey)[5];
      int left = TipDialog.panelX + 5;
      int exchangeTop = TipDialog.panelY + 10 + ScriptResourceApi.getImageHeight(2933, 0) + 5 - scroll;
      TipDialog.drawPanel(5, left, exchangeTop, ScriptUtil.getScreenWidth() - 10 - TipDialog.panelX * 2, textHeightA);
      String exchangeText = TextLoader.getText(1323, "re_\u67e5\u5c06\u4ea4\u6362", new String[][]{{"\u540d\u5c06", drawTitle}, {"\u6570\u91cf", "" + costTotal}});
      String braveText = TextLoader.getText(1324, "re_\u65e0\u52c7\u58eb\u4ee4", new String[][]{{"\u6570\u91cf", "" + bravePassCount}});
      String albumText = "\n" + TextLoader.getText(1325, "di_\u53d6\u5f97\u5c06\u9886\u753b\u518c", (String[][])null);
      TipDialog.drawShadowText(exchangeText, left + 5, exchangeTop + 5, left + 5, TipDialog.closeButtonY + 5, ScriptUtil.getScreenWidth() - 10 - TipDialog.panelX * 2 - 10, TipDialog.bottomY - buttonHeight - 15, 16777215, 0);
      int braveTop = exchangeTop + 5 + textHeightA;
      TipDialog.drawPanel(5, left, braveTop, ScriptUtil.getScreenWidth() - 10 - TipDialog.panelX * 2, textHeightB);
      TipDialog.drawShadowText(braveText, left + 5, braveTop + 5, left + 5, TipDialog.closeButtonY + 5, ScriptUtil.getScreenWidth() - 10 - TipDialog.panelX * 2 - 10, TipDialog.bottomY - buttonHeight - 15, 16777215, 0);
      int albumTop = braveTop + 5 + textHeightB;
      TipDialog.drawPanel(5, left, albumTop, ScriptUtil.getScreenWidth() - 10 - TipDialog.panelX * 2, retreatBtnRect[1] - albumTop - 5);
      int gapHeight = TipDialog.panelY + TipDialog.panelHeight - 5 - buttonHeight - 10 - defendBtnRect[1] - 10;
      PanelManager.showPanel(famousGeneralKey, ScriptUtil.getScreenWidth() + left - 10 - TipDialog.panelX * 2 - 5, TipDialog.closeButtonY + 10, TipDialog.bottomY - buttonHeight - 10);
      TipDialog.drawShadowText(albumText, left + 5, albumTop + 5, left + 5, TipDialog.closeButtonY + 5, ScriptUtil.getScreenWidth() - 10 - TipDialog.panelX * 2 - 10, TipDialog.bottomY - buttonHeight - 15, 16777215, 0);
      TipDialog.drawCenteredFrame(defendBtnRect[0], defendBtnRect[1], 8, defendBtnRect[2], 2571, selectedOption == 1);
      TipDialog.drawCenteredFrame(attackBtnRect[0], attackBtnRect[1], 8, attackBtnRect[2], 2896, selectedOption == 0);
      // The clip is restored before the retreat and guard buttons are drawn, so they stay fixed
      // and visible whatever the scroll position.
      ScriptGraphics.setClip(clip[0], clip[1], clip[2], clip[3]);
      TipDialog.drawCenteredFrame(retreatBtnRect[0], retreatBtnRect[1], 8, retreatBtnRect[2], 2547, selectedOption == 3);
      TipDialog.drawCenteredFrame(guardBtnRect[0], guardBtnRect[1], 8, guardBtnRect[2], 2877, selectedOption == 2);
   }

   static void initBottomPanel() {
      int narrowWidth = unitSize * 2 + 40;
      int frameHeight = TipDialog.getFrameWidth(8);
      bottomRect = new int[]{TipDialog.panelX + TipDialog.panelWidth - narrowWidth - 5, TipDialog.panelY + TipDialog.panelHeight - 2 - frameHeight, narrowWidth, frameHeight};
      bottomState = 0;
      initDrawList();
      // The row is reset after initDrawList, so whatever that call sets for selectedRow is
      // overwritten with 0.
      selectedRow = 0;
   }

   static void initDrawList() {
      int count = entryCount;
      int buttonY = TipDialog.getFrameWidth(8);
      ListManager.removeList(drawListKey);
      itemHeight = ScriptGraphics.getLineHeight() * 3;
      if (itemHeight < 60) {
         itemHeight = 60;
      }

      short[] items = new short[]{(short)(TipDialog.panelX + 5), (short)(TipDialog.panelY + 5), (short)(ScriptUtil.getScreenWidth() - TipDialog.panelX * 2 - 10), (short)(TipDialog.panelHeight - 7 - buttonY * 2)}; // the panel that drawList draws the rows in (the rect was empty)
      int r = ListManager.addList(drawListKey, items);
      if (r == 0) {
         for(int i = 0; i < count; ++i) {
            ListManager.appendItem(drawListKey, itemHeight);
         }
      }

      if (count > 0) {
         ListManager.setCursor(drawListKey, 0);
      } else {
         bottomState = 1;
      }

   }

   static int handleListInput() {
      boolean action = false;
      int st = TipDialog.getPressDelayState();
      if (st == 0) {
         if (ScriptSystem.applyFlagsInverted(1, bottomRect[0], bottomRect[1], bottomRect[2], bottomRect[3]) || ScriptSystem.hasState(262144)) {
            bottomState = 1;
            TipDialog.startPressDelay();
         }

         if (bottomState != 0) {
            if (ScriptSystem.hasState(1)) {
               if (bottomState == 1) {
                  if (entryCount > 0) {
                     bottomState = 0;
                  }
               } else if (bottomState == 0) {
                  bottomState = 1;
               }
            } else if (ScriptSystem.hasState(65536)) {
               action = true;
            } else if (ScriptSystem.hasState(2)) {
               if (bottomState == 0) {
                  bottomState = 1;
               } else if (bottomState == 1) {
                  bottomState = 0;
               }
            }

            ScriptSystem.updateCounters();
         }

         selectedRow = ListManager.updateInput(drawListKey, 3);
         generalSlot = ListManager.getCursor(drawListKey);
         if (ListManager.getItemCount(drawListKey) != 0) {
            if (selectedRow >= 10000) {
               selectedRow -= 10000;
               bottomState = 0;
               action = true;
            } else if (selectedRow == ListManager.getItemCount(drawListKey)) {
               selectedRow = ListManager.getItemCount(drawListKey) - 1;
               if (selectedRow == ListManager.getItemCount(drawListKey) - 1) {
                  bottomState = 1;
               }
            } else if (selectedRow == -1) {
               selectedRow = 0;
            } else if (selectedRow <= -100) {
               selectedRow = -selectedRow - 100;
               bottomState = 0;
            }
         }
      }

      if (!action && st != 2) {
         return -1;
      } else if (bottomState == 1) {
         return 1;
      } else {
         return bottomState == 0 ? 0 : -1;
      }
   }

   static void drawList() {
      BattleScreen.showNoticeById((short)2909);
      int buttonY = TipDialog.getFrameWidth(8);
      int bottom = ScriptUtil.getScreenWidth() - TipDialog.panelX * 2 - 20;
      int areaX = TipDialog.panelX + 10;
      int rowHeight = itemHeight;
      int areaH = TipDialog.panelY + TipDialog.panelHeight - 2 - buttonY - buttonY;
      areaH = areaH - TipDialog.panelY - 5;
      if (ListManager.getItemCount(drawListKey) <= 0) {
         TipDialog.resetClip();
         TipDialog.drawPanel(5, areaX - 5, TipDialog.panelY + 5, ScriptUtil.getScreenWidth() - TipDialog.panelX * 2 - 10, areaH);
         TipDialog.drawTextOutlined(TextLoader.getText(1326, "", (String[][])null), areaX, TipDialog.panelY + 10, 13421772, 0, 0);
      } else {
         int listBottom = ListManager.getStats(drawListKey)[2] - 10;
         int areaY = TipDialog.panelY + 10 - ListManager.getStats(drawListKey)[4];
         TipDialog.resetClip();
         ListManager.drawList(drawListKey, TipDialog.panelX + TipDialog.panelWidth - 10, TipDialog.panelY + 5, ListManager.getStats(drawListKey)[3]);
         int[] clip = ScriptGraphics.getClip();
         ScriptGraphics.setClip(areaX - 5, TipDialog.panelY + 5 - 3, listBottom, ListManager.getStats(drawListKey)[3]);

         for(int i = 0; i < ListManager.getItemCount(drawListKey); ++i) {
            int y = ListManager.itemOffset(drawListKey, i);
            if (y - ListManager.getStats(drawListKey)[4] < ListManager.getStats(drawListKey)[3] && y - ListManager.getStats(drawListKey)[4] + ListManager.getStats(drawListKey)[5] / ListManager.getItemCount(drawListKey) - 3 > 0) {
               TipDialog.drawPanel(5, areaX - 5, areaY - 5 + y, listBottom, rowHeight);
               if (selectedRow == i && bottomState == 0) {
                  TipDialog.drawPanel(3, areaX - 7, areaY - 8 + y, listBottom + 4, rowHeight + 6);
               }

               drawGeneralRow2(i, areaX, areaY - 5 + y, listBottom, rowHeight);
            }
         }

         ScriptGraphics.setClip(clip[0], clip[1], clip[2], clip[3]);
      }

      TipDialog.drawCenteredFrame(bottomRect[0], bottomRect[1], 8, bottomRect[2], 2547, bottomState == 1);
   }

   static void layoutInfoPanel() {
      int buttonY = unitSize * 2 + 40;
      int buttonY1 = TipDialog.getFrameWidth(8);
      int buttonY2 = ScriptGraphics.getLineHeight();
      infoRect = new int[]{TipDialog.panelX + TipDialog.panelWidth - buttonY - 5, TipDialog.panelY + TipDialog.panelHeight - 2 - buttonY1, buttonY, buttonY1};
      itemHeight = ScriptGraphics.getLineHeight() * 3;
      if (itemHeight < 60) {
         itemHeight = 60;
      }

      infoGap = TipDialog.panelHeight - 20 - itemHeight - 25 - buttonY2 * 3 - buttonY1 - 15;
      infoGap /= 2;
      infoSelected = 0;
   }

   static int handleInfoInput() {
      boolean action = false;
      int result = 0;
      int st = TipDialog.getPressDelayState();
      if (st == 0) {
         if (ScriptSystem.applyFlagsInverted(1, infoRect[0], infoRect[1], infoRect[2], infoRect[3]) || ScriptSystem.hasState(262144)) {
            infoSelected = 0;
            TipDialog.startPressDelay();
            action = false;
         } else if (ScriptSystem.hasState(65536)) {
            action = true;
         }
      }

      if (!action && st != 2) {
         return -1;
      } else {
         return infoSelected == 0 ? result : -1;
      }
   }

   static void drawInfoPanel2() {
      TipDialog.showTip(TextLoader.getText(1365, "", (String[][])null));
      int buttonY = TipDialog.getFrameWidth(8);
      int oy = ScriptUtil.getScreenWidth() - TipDialog.panelX * 2 - 20;
      int gy = TipDialog.panelY + 5;
      int gw = ScriptGraphics.getLineHeight();
      int gx = TipDialog.panelX + 10;
      TipDialog.drawPanel(5, gx - 5, gy, ScriptUtil.getScreenWidth() - TipDialog.panelX * 2 - 10, itemHeight);
      TipDialog.drawPanel(5, gx - 5, gy + itemHeight + 10, ScriptUtil.getScreenWidth() - TipDialog.panelX * 2 - 10, TipDialog.panelHeight - itemHeight - 5 - buttonY - 10 - 30);
      TipDialog.drawCenteredFrame(infoRect[0], infoRect[1] - 3, 8, infoRect[2], 2547, infoSelected == 0);
   }

   static void initInfoList() {
      int buttonY1 = ScriptResourceApi.getImageHeight(1876, 0);
      String[] ep = new String[]{"", "", "", ""};
      int picSize = screenHeight;
      if (screenWidth - 20 < 240) {
      }

      infoData = new short[0];
      String[] infoNames = new String[]{"", "", ""};
      TabBar.removeTab(generalInfoKey);
      short[] bounds = new short[]{(short)TipDialog.panelX, (short)(TipDialog.panelY + 60), (short)TipDialog.panelWidth, (short)(TipDialog.bottomY - 80 + buttonHeight)};
      TabBar.addTab(generalInfoKey, bounds);

      for(int i = 0; i < infoNames.length; ++i) {
         TabBar.addItem(generalInfoKey, infoRowsTemplate[i], null);
      }

      CommandBuffer.clear();
      ItemGroups.removeGroup(generalInfoKey, false);
      CommandBuffer.addCommandWithText(ep[3], 8, 2547, 2547, "", buttonWidth);
      int r = ItemGroups.addGroup(generalInfoKey);
      if (r == 0) {
         int gx = TipDialog.panelX + 5;
         int gy = TipDialog.panelY + TipDialog.bottomY - 5 - buttonHeight;
         int gw = (TipDialog.panelWidth - 10 - buttonWidth * 4) / 3;
         int px = gx;
         ItemGroups.addPositionedItem(generalInfoKey, ep[3], px + (gw + buttonWidth) * 3, gy);
      }

      infoStage = 1;
      infoTab = 0;
   }

   static int handleInfoListInput() {
      boolean action = false;
      int st = TipDialog.getPressDelayState();
      if (st == 0) {
         if (ScriptSystem.applyFlagsInverted(1, bottomRect[0], bottomRect[1], bottomRect[2], bottomRect[3]) || ScriptSystem.hasState(262144)) {
            bottomState = 1;
            TipDialog.startPressDelay();
            ScriptSystem.resetCounters();
         }

         TabBar.handleInput(generalInfoKey, 3);
         infoTab = TabBar.getSelectedIndex(generalInfoKey);
         byte key = 2;
         if (infoStage == 1) {
            key = 3;
         }

         String ev = ItemGroups.moveSelection(generalInfoKey, key);
         if (!ev.endsWith("2") && !ScriptSystem.hasState(262144)) {
            if (ev.endsWith("1")) {
               infoStage = 1;
               ScriptSystem.resetCounters();
            }
         } else {
            infoStage = 1;
            action = true;
         }
      }

      if (!action && st != 2) {
         return -1;
      } else {
         return infoStage == 1 ? 0 : -1;
      }
   }

   static void drawGeneralInfo2() {
      BattleScreen.showNoticeById((short)3123);
      int buttonY = TipDialog.getFrameWidth(8);
      TabBar.render(generalInfoKey);
      ItemGroups.drawGroup(generalInfoKey, infoStage == 1, false);
      int wrap = ScriptUtil.getScreenWidth() - TipDialog.panelX * 2 - 10;
      int textX = TipDialog.panelX + 5;
      int textY = TipDialog.panelY + 60 + ScriptGraphics.getLineHeight() * 2;
      int gheight = TipDialog.panelY + 60 - TipDialog.panelY - 5;
      int gy = TipDialog.panelY + 25;
      int avh = TipDialog.panelY + TipDialog.panelHeight - 2 - buttonY - buttonY - TipDialog.panelY - 60 - 25;
      TipDialog.drawPanel(5, textX, textY + 5 + 5, wrap, avh);
      TipDialog.drawPanel(5, textX, TipDialog.panelY + 20 + 5, wrap, TipDialog.panelY + 60 - TipDialog.panelY - 5);
      short icn = TipDialog.getArrowIcon(costList[generalSlot], 0);
      int cnh = ScriptResourceApi.getImageHeight(icn, 0);
      int cnw = ScriptResourceApi.getImageWidth(icn, 0);
      ScriptResourceApi.drawImage(icn, textX + 5, gy + (gheight - cnh) / 2, 0);
      String gline = generalNames2[generalSlot] + "(" + TextLoader.getText(2267, "", new String[][]{{"", "" + entryKinds[generalSlot]}}) + ")";
      TipDialog.drawTextAt(gline, textX + cnw + 10, gy + (gheight - cnh) / 2, 0, 8321219);
      String dline = TextLoader.getText(1327, "", (String[][])null) + TipDialog.formatDuration(remainingTime(entryTimes[generalSlot]) / 1000L);
      TipDialog.drawTextAt(dline, textX + cnw + 10, gy + (gheight - cnh) / 2 + ScriptGraphics.getLineHeight(), 0, 16777215);
      TipDialog.resetClip();
      String keyPlace = TextLoader.getText(148, "", (String[][])null) + ": ";
      String keyDist = TextLoader.getText(1984, "", (String[][])null) + ": ";
      String keyWei = TextLoader.getText(1969, "", (String[][])null) + ": ";
      if (infoTab == 0) {
         if (firstEntryId == -1L) {
            String noString = TextLoader.getText(1329, "", (String[][])null);
            TipDialog.drawShadowText(noString, textX + 5, textY + 10, textX + 5, textY, wrap, avh - 10, 16777215, 0);
         } else {
            String str = keyPlace + firstEntryText + "(" + CityTable.getLevelName(areaId) + firstEntryX + "," + firstEntryY + ")\n" + keyDist + descText + "\n" + keyWei + extraText;
            TipDialog.drawShadowText(str, textX + 5, textY + 10, textX + 5, textY, wrap, avh - 10, 16777215, 0);
         }
      } else if (infoTab == 1) {
         String str = noDataText;
         TipDialog.drawShadowText(str, textX + 5, textY + 10, textX + 5, textY, wrap, avh - 10, 16777215, 0);
      } else if (infoTab == 2) {
         String str = "";
         if (entryType == 0) {
            str = keyPlace + targetName + "(" + CityTable.getLevelName(targetArea) + targetX + "," + targetY + ")";
         } else if (entryType == 1) {
            str = keyPlace + targetName + "(" + CityTable.getLevelName(targetArea) + targetX + "," + targetY + ")\n" + keyDist + fourthText;
         } else if (entryType == 2) {
            String keyLen = TextLoader.getText(1784, "", (String[][])null) + ": ";
            str = keyLen + targetName + "(" + CityTable.getLevelName(targetArea) + targetX + "," + targetY + ")";
         } else {
            str = TextLoader.getText(2073, "", (String[][])null) + "";
         }

         TipDialog.drawShadowText(str, textX + 5, textY + 10, textX + 5, textY, wrap, avh - 10, 16777215, 0);
      }

   }

   static void initFamousList() {
      if (famousNames == null) {
         familyCount = 0;
      }

      if (capacity == null) {
         currentPage2 = 1;
      } else {
         currentPage2 = capacity[1];
      }

      int buttonY1 = itemCount;
      int buttonY2 = buttonHeight;
      int buttonY3 = buttonWidth;
      int buttonY4 = TipDialog.panelWidth - 10 - buttonY3 * 4;
      buttonY4 /= 3;
      int buttonY5 = TipDialog.panelY + 10 + ScriptResourceApi.getImageHeight(2933, 0);
      secondTabRect = new int[]{TipDialog.panelX + 5, TipDialog.panelY + TipDialog.panelHeight - 2 - buttonY2 - 3, buttonY3, buttonY2};
      emptyRect = new int[]{TipDialog.panelX + 5 + (buttonY3 + buttonY4) * 2, TipDialog.panelY + TipDialog.panelHeight - 2 - buttonY2 - 3, buttonY3, buttonY2}; // the next page's button, after the page's (the rect was empty)
      backRect = new int[]{TipDialog.panelX + TipDialog.panelWidth - buttonY3 - 5, TipDialog.panelY + TipDialog.panelHeight - 2 - buttonY2 - 3, buttonY3, buttonY2};
      headerBounds = new int[]{TipDialog.panelX + 5 + buttonY3 + buttonY4, TipDialog.panelY + TipDialog.panelHeight - 2 - buttonY2 - 3, buttonY3, buttonY2};
      int stateLineH = ScriptGraphics.getLineHeight();
      String stateText = TextLoader.getText(1330, "", (String[][])null);
      TipDialog.drawTextAt(stateText, TipDialog.panelX + 5, buttonY5 + 5, 0, 10092339);
      ListManager.removeList(famousItemListName);
      itemHeight = ScriptGraphics.getLineHeight() * 3;
      if (itemHeight < 60) {
         itemHeight = 60;
      }

      selectedRow = 0;
      panelMode = 0;
      ListManager.setCursor(famousItemListName, 0);
   }

   static void refillFamousList() {
      int pulseSpeed = buttonHeight;
      short[] items = new short[0];
      int r = ListManager.addList(famousItemListName, items);
      if (r == 0) {
         for(int i = 0; i < (familyCount == 0 ? itemCount : famousItemCount); ++i) {
            ListManager.appendItem(famousItemListName, itemHeight);
         }
      }

   }

   static int handleFamousInput() {
      boolean action = false;
      int relID = 1;
      if (famousNames == null) {
         famousItemCount = 0;
      }

      if (famousNames == null && familyCount == 0) {
         requestFamousList(1);
      } else if (famousItemCount != 0) {
         int y = itemCount;
         familyCount = y;
         famousItemCount = y;
         refillFamousList();
      }

      int st = TipDialog.getPressDelayState();
      if (st == 0) {
         if (!ScriptSystem.applyFlagsInverted(1, backRect[0], backRect[1], backRect[2], backRect[3]) && !ScriptSystem.hasState(262144)) {
            if (ScriptSystem.applyFlagsInverted(1, secondTabRect[0], secondTabRect[1], secondTabRect[2], secondTabRect[3])) {
               panelMode = 1;
               TipDialog.startPressDelay();
               ScriptSystem.resetCounters();
               action = false;
            } else if (ScriptSystem.applyFlagsInverted(1, headerBounds[0], headerBounds[1], headerBounds[2], headerBounds[3])) {
               panelMode = 2;
               TipDialog.startPressDelay();
               ScriptSystem.resetCounters();
               action = false;
            } else if (ScriptSystem.applyFlagsInverted(1, emptyRect[0], emptyRect[1], emptyRect[2], emptyRect[3])) {
               panelMode = 3;
               TipDialog.startPressDelay();
               ScriptSystem.resetCounters();
               action = false;
            } else {
               if (panelMode != 4) {
                  if (ScriptSystem.hasState(65536)) {
                     ScriptSystem.resetCounters();
                     action = true;
                  } else if (ScriptSystem.hasState(1)) {
                     if (panelMode == 0) {
                        panelMode = 3;
                     } else if (panelMode == 1) {
                        panelMode = 4;
                     } else {
                        --panelMode;
                     }

                     ScriptSystem.resetCounters();
                  } else if (ScriptSystem.hasState(2)) {
                     if (panelMode == 0) {
                        panelMode = 0;
                     } else if (panelMode == 3) {
                        panelMode = 0;
                     } else {
                        ++panelMode;
                     }

                     ScriptSystem.resetCounters();
                  }
               }

               selectedRow = ListManager.updateInput(famousItemListName, 3);
               generalListIndex = ListManager.getCursor(famousItemListName);
               if (ListManager.getItemCount(famousItemListName) != 0) {
                  if (selectedRow >= 10000) {
                     selectedRow -= 10000;
                     panelMode = 4;
                     action = true;
                  } else if (selectedRow == ListManager.getItemCount(famousItemListName)) {
                     selectedRow = ListManager.getItemCount(famousItemListName) - 1;
                     if (selectedRow == ListManager.getItemCount(famousItemListName) - 1) {
                        panelMode = 1;
                     }
                  } else if (selectedRow == -1) {
                     selectedRow = 0;
                  } else if (selectedRow <= -100) {
                     selectedRow = -selectedRow - 100;
                     panelMode = 4;
                  }
               }
            }
         } else {
            panelMode = 0;
            TipDialog.startPressDelay();
            ScriptSystem.resetCounters();
            action = false;
         }
      }

      // Jump to the page requested through the "famousGeneralPage" label
      String val = ScriptSystem.getLabel("famousGeneralPage");
      if (!val.equals("") && ScriptUtil.isNumeric(val) && capacity != null && !val.equals("" + capacity[1]) && !fullyLoaded) {
         int maxPage = ScriptUtil.parseIntSafe(val);
         if (maxPage >= 1 && maxPage <= capacity[0]) {
            currentPage2 = maxPage;
            clearStageLists();
            ListManager.removeList(famousItemListName);
            fullyLoaded = true;
            requestFamousList(maxPage);
            ScriptSystem.removeLabel("famousGeneralPage");
         }
      }

      if (cancelFlag) {
         TipDialog.startPressDelay();
      }

      if (!action && st != 2) {
         return -1;
      } else if (panelMode == 4) {
         return 4;
      } else if (panelMode == 3) {
         return !cancelFlag ? 3 : -1;
      } else if (panelMode == 2) {
         return 2;
      } else if (panelMode == 1) {
         return !cancelFlag ? relID : -1;
      } else {
         return panelMode == 0 ? 0 : -1;
      }
   }
	
	static void drawPanel2() {
		boolean flag = famousNames==null;
		cancelFlag = flag;
		BattleScreen.showNoticeById((short) 2890);
		//标题图
		int height = TipDialog.getFrameWidth(8);
		int width = ScriptUtil.getScreenWidth()-TipDialog.panelX*2-10;
	    int x = TipDialog.panelX+10;
		int drawH = itemHeight - 0;
		int drawY1 = TipDialog.bottomY-15-height-15;
		//标题图
		TipDialog.drawCenteredText(headerBounds[0],headerBounds[1],8,headerBounds[2],!flag&&capacity!=null ? capacity[1]+"/"+capacity[0] : "0/0",panelMode==2);
        // 提示
		if(ListManager.getItemCount(famousItemListName)<=0){
			//提示
			//draw the tipbar
			BattleScreen.drawTipBar();
			//draw the tiplist bg
			TipDialog.drawPanel(5,x-5,TipDialog.closeButtonY+5, ScriptUtil.getScreenWidth()-TipDialog.panelX*2-10,drawY1);
			TipDialog.drawTextOutlined(!flag && !fullyLoaded ? TextLoader.getText(1326,"",(String[][])null) : TextLoader.getText(53, "", null),x,TipDialog.closeButtonY+10,13421772,0,0);
			
		}else{
			int drawy2 = ListManager.getStats(famousItemListName)[2]-5;
			int listYybase = TipDialog.closeButtonY+10;
			int drawY3 = listYybase-ListManager.getStats(famousItemListName)[4];
			//the tipbar
			BattleScreen.drawTipBar();
			ListManager.drawList(famousItemListName,TipDialog.panelX+TipDialog.panelWidth-10,TipDialog.closeButtonY+5,ListManager.getStats(famousItemListName)[3]);
			//set the clip
			int[] clip = ScriptGraphics.getClip();
			ScriptGraphics.setClip(x-5, TipDialog.closeButtonY+5-3, drawy2,ListManager.getStats(famousItemListName)[3]);
			for(int i=0;i<ListManager.getItemCount(famousItemListName);++i){
				int drawY4 = ListManager.itemOffset(famousItemListName,i);
				//row bg, only for rows inside the visible area
				if(drawY4-ListManager.getStats(famousItemListName)[4]<ListManager.getStats(famousItemListName)[3]&&drawY4-ListManager.getStats(famousItemListName)[4]+ListManager.getStats(famousItemListName)[5]/ListManager.getItemCount(famousItemListName)-3>0){
					TipDialog.drawPanel(5,x-5,drawY3-5+drawY4,drawy2,drawH);
					//ctrl
					if(selectedRow==i&&panelMode==4){
						TipDialog.drawPanel(3,x-7,drawY3-8+drawY4,drawy2+4,drawH+6);
					}
					drawGeneralEntry(i, x, drawY4+drawY3-3, drawy2, drawH);
				}
			}
			//reset clip
			ScriptGraphics.setClip(clip[0],clip[1],clip[2],clip[3]);
		}
		TipDialog.drawCenteredFrame(backRect[0],backRect[1],8,backRect[2],2547,panelMode==0);
		TipDialog.drawCenteredFrame(secondTabRect[0],secondTabRect[1],8,secondTabRect[2],2612,panelMode==1);
		TipDialog.drawCenteredFrame(emptyRect[0],emptyRect[1],8,emptyRect[2],2617,panelMode==3);
	}
	static void resetToBrowse() {
	    currentState = STATE_BROWSE;
	    buildPanel();
	}
    
	static int tickState(){
		int result = -1;
		int n = 0;
		if(currentState==STATE_BROWSE){
			result = updateItemList();
		}else if(currentState == STATE_WAIT_CHANGE){
			n = updateInfoCom();
			if(n==0){
				currentState=STATE_BROWSE;
			}
		}else if(currentState == STATE_WAIT_LOAD){
			n = BattleScreen.pollIlluChoice();
			if(n==0){
				currentState=STATE_BROWSE;
			}
		}else if(currentState==STATE_CONFIRM2){
			n = TipDialog.processTip();
			if(n==0){
				requestFamousVisit(famousGeneralIds[selectedGeneral],currentGeneralIndex,10);
				TipDialog.showTipAndActivate(TextLoader.getText(2604, "", null));
			}else if(n==1){
				currentState=STATE_BROWSE;
			}
		}
		return result;
	}
	
	
	static void runState2() {
	
		if (currentState == STATE_BROWSE) {
			drawItemList();
	    } else if (currentState == STATE_WAIT_CHANGE) {
	        drawFamousGeneralPanel();
	    }else if (currentState == STATE_WAIT_LOAD) {
	        BattleScreen.drawIlluPanel();
	    }else if (currentState == STATE_CONFIRM2) {
	        TipDialog.paint();
	    }
	}
	static void buildPanel() {
		short[] size = BattleScreen.computeScreenSize();
		short panelX = size[0];
		short panelY = size[1];
		itemHeight = 60;
		panelBounds = new short[]{
				(short) TipDialog.panelX, 
				(short) TipDialog.panelY ,
				(short) TipDialog.panelWidth,
				(short) TipDialog.panelHeight
		};
		listBounds = new short[]{
				(short) (panelBounds[0] + 5), 
				(short) (panelBounds[1] + TipDialog.getFrameWidth(9) + 25 + 5) ,
				(short) (panelBounds[2]-25),
				(short) (panelBounds[3] - 70 - 50)
		};
		ItemGroups.removeGroup(commonListComponent, true);
		ItemGroups.addGroup(commonListComponent);
		 //创建操作按钮命令
        String[] name_checkdetail = new String[]{"", "", "", "", ""};
        String[] text_checkdetail = new String[]{"", "", "", "", ""};
        short[] left_right_offset = new short[]{        };
        short[] right_offset = new short[]{        };
		//确定command x,y值
        int width_checkdetail = BattleScreen.buttonWidth-15;
        int x_checkdetail, y_checkdetail, dx_checkdetail;
        dx_checkdetail = (panelBounds[2]-10-name_checkdetail.length*width_checkdetail)/(name_checkdetail.length-1);
        x_checkdetail = panelBounds[0] + 5;
        y_checkdetail = panelBounds[1] + panelBounds[3]-BattleScreen.lineSpacing-5;
        //添加命令
        for(int i = 0; i < name_checkdetail.length; ++i){
            //push into command buffer
        	CommandBuffer.addCommandWithText(name_checkdetail[i], 8, left_right_offset[i], right_offset[i], text_checkdetail[i], width_checkdetail);
        	//push into the group
        	ItemGroups.addPositionedItem(commonListComponent, name_checkdetail[i], x_checkdetail,y_checkdetail);
        	//update x to next
        	x_checkdetail += dx_checkdetail + width_checkdetail;
        }		
		itemListState = 0;
		ListManager.removeList(famousItemListKey);
		ListManager.addList(famousItemListKey,listBounds);
	
		refreshList();
	}
    static void refreshList() {
		ListManager.clearItems(famousItemListKey);
		if (listBounds == null) {
			listBounds = new short[]{
					(short) (panelBounds[0] + 5), 
					(short) (panelBounds[1] + TipDialog.getFrameWidth(9) + 25 + 5) ,
					(short) (panelBounds[2]-25),
					(short) (panelBounds[3] - 70 - 50)
			};
		}
		
		for (int j = 0; j < famousGeneralIds.length;j++) {
			int			lineCount=itemHeight;
				ListManager.appendItem(famousItemListKey, lineCount);
		}
        ListManager.setCursor(famousItemListKey, 0);
        ScriptSystem.removeLabel("FamousCompage");
    }
	
	 public static void updateChangedFlag(){
			if(generalIds.length==0){
			return;
		}
		active = false;
		int idx = GeneralCache.indexOfEntry(cityKind, generalIds[(int)ProfileSync.selectedIndex2]);
		int pg = busyState;
		busyState = GeneralCache.getSlotAh(cityKind, idx) ;
		if(busyState!=pg){
			active = true;
		}
	}

	 public static void setPageCursor(byte value) {
		 pageCursor = value;
	 }
	public static void selectLabel(int id){
		autoAssignFlag=-1;
		TabBar.setSelectedIndex("general_labelname",id);
	}
	static void drawGeneralRow2(int index,int x,int y,int width,int height){
		boolean fcus=bottomState==0 && generalSlot==index;
		int icon = TipDialog.getArrowIcon(costList[index],0);
		int imgH = ScriptResourceApi.getImageHeight(icon,0);
		int imgW = ScriptResourceApi.getImageWidth(icon,0);	
		int x2,y2;
		//draw img
		ScriptResourceApi.drawImage(icon,(x2=x),(y2=y+(height-imgH)/2),0);
		//get retime
		long t = remainingTime(entryTimes[index]);
		int x3,y3;
		//draw name
		TipDialog.drawTextAt(generalNames2[index]+"("+TextLoader.getText(2267, "", new String[][]{{"",entryKinds[index]+""}})+")",(x3=x2+5+imgW)+unitSize, (y3=y2),0,fcus?8321219:BattleScreen.paletteColors[2]);
		//draw retime
		String text = TextLoader.getText(1327, "", null);
		RollField.draw(index+"retaimtime",text+TipDialog.formatDuration(t/1000),x3+unitSize, y3+ScriptGraphics.getLineHeight(), width-imgW-10-10,ScriptGraphics.getTextWidth(text+TipDialog.formatDuration(t/1000))>width-imgW-10-10,fcus?BattleScreen.paletteColors[0]:BattleScreen.paletteColors[2]);
	}
	static void requestPracticeNeedInfo(long wantGeneralId){//请求武将修炼所需信息
		DataStore.openOutput("reqGeneralPracticeNeedInfo");
		DataStore.writeLong("reqGeneralPracticeNeedInfo",wantGeneralId);
		byte[] buffer= DataStore.getOutputBytes("reqGeneralPracticeNeedInfo");
		DataStore.closeOutput("reqGeneralPracticeNeedInfo");
		PacketBuffer.addPacket((short) 4643, buffer);
	}
	static void sendGeneralWithSoldier(long generalId,int num,int idx,int count){
		DataStore.openOutput("generalWithSoldier");
		DataStore.writeLong("generalWithSoldier",generalId);
		DataStore.writeByte("generalWithSoldier",(byte)num);
		DataStore.writeShort("generalWithSoldier",(short)idx);
		DataStore.writeInt("generalWithSoldier",count);
		byte[] buffer= DataStore.getOutputBytes("generalWithSoldier");
		DataStore.closeOutput("generalWithSoldier");
		PacketBuffer.addPacket((short) 4646, buffer);
	}

	public static void handlePracticeResult(String key) {
		TipDialog.setTipVisible(false);
		confirmPending=false;
		cancelPending=false;
		byte res=DataStore.readByte(key);
		if(res ==0){
			long generalId=DataStore.readLong(key);
			GeneralCache.updateEntry(0,key);
			cursorSprite=1;
			TipDialog.showTip(TextLoader.getText(2430, "", null));
		}else if(res ==1){
			long generalId=DataStore.readLong(key);
			GeneralCache.updateEntry(0,key);
			cursorSprite=1;
			TipDialog.showTip(TextLoader.getText(2431, "", null));
		}else if(res ==2){
			long generalId=DataStore.readLong(key);
			GeneralCache.updateEntry(0,key);
			cursorSprite=1;
			TipDialog.showTip(TextLoader.getText(2432, "", null)+GeneralCache.getSlotU(cityKind, GeneralCache.indexOfEntry(cityKind, generalIds[(int)selectedIndex2])));
		}else if(res ==-1){
			TipDialog.showTip(TextLoader.getText(314, "", null));
		}else if(res ==-2){
			TipDialog.setTipVisible(true);
			TipDialog.showTipWithType(TextLoader.getText(2433, "", null),0);
			confirmPending=true;
		}else if(res ==-3){
			TipDialog.showTip(TextLoader.getText(2426, "", null));
		}else if(res ==-4){
			TipDialog.showTip(TextLoader.getText(2434, "", null));
		}else if(res ==-5){
			TipDialog.showTip(TextLoader.getText(68, "", null));
		}else{
			TipDialog.showTip(TextLoader.getText(314, "", null));
		}
	}
	public static int fetchCurrentCount() {
		int n = GeneralCache.indexOfEntry(cityKind, generalIds[(int)selectedIndex2]);
		busyState = GeneralCache.getSlotAh(cityKind, n);
		return busyState;		
	}
	static int handleRenameDialog(int mode){
		int result=0;
		int pollTip;
		if(TipDialog.visible){
			pollTip = TipDialog.processTip();
			if(pollTip>=0){
				TipDialog.setTipVisible(false);
			}
			result=-1;
		}else{
			if(ScriptSystem.hasState(131072)){
				TipDialog.startPressDelay();
				hoverIndex = 1;
				ScriptSystem.resetCounters();
			}else if(ScriptSystem.hasState(262144)){
				TipDialog.startPressDelay();
				hoverIndex = 2;
				ScriptSystem.resetCounters();
			}
			hoverIndex = TipDialog.handleMenuNavigation(hoverIndex, _rectColors, _rectPositions, 0, 0, 3);
			hintText=ScriptSystem.getLabel("changename");
			if(hoverIndex>=100){
				hoverIndex = hoverIndex-100;

				if(hoverIndex==0){
					String title = TextLoader.getText(1797, "", null);
					if(mode==0){
						ScriptSystem.createLabel("changename", title, hintText, 0, 1, 4, 0, false);
					}else if(mode==1){
						ScriptSystem.createLabel("changename", title, hintText, 0, 2, 10, 0, false);
					}
				}else{
					if(hoverIndex==1){
						if(hintText!=null && !hintText.equals("")){
							if(mode==0){
								if(hintText.length()>4){
									TipDialog.showTip(TextLoader.getText(1287, "", null));
								}else{
									TipDialog.showTipAndActivate(TextLoader.getText(1288, "", null));
									renameGeneral(generalIds[(int)selectedIndex2],hintText);
									cursor=1;
									ScriptSystem.updateCounters();
									ScriptSystem.resetCounters();
									TipDialog.clearPressDelay();
									pendingAction=2;
								}
							}else if(mode==1){
								if(hintText.length()>=2){
									return 1;
								}
								TipDialog.showTip(TextLoader.getText(1289, "", null));
							}
						}else{
							TipDialog.showTip(TextLoader.getText(715, "", null));
						}
					}else if(hoverIndex==2){
						if(mode==0){
							cursor=1;
							ScriptSystem.updateCounters();
							ScriptSystem.resetCounters();
							TipDialog.clearPressDelay();
							pendingAction=2;
						}else if(mode==1){
							cursor=1;
							ScriptSystem.updateCounters();
							ScriptSystem.resetCounters();
							return result;
						}
					}
				}
			}else if(hoverIndex<=-100){
				hoverIndex = -hoverIndex-100;
			}
			result=-1;
		}
		return result;
	}
	static void setListSort(byte value) {
		listSort=value;
	}
	static void drawGeneralEntry(int gindex,int x,int y,int width,int height){
		boolean selected=panelMode==4&&generalListIndex==gindex;
		int icon = TipDialog.getArrowIcon(itemIds!=null?itemIds[gindex]:2126,0);
		int imgH = ScriptResourceApi.getImageHeight(icon,0);
		int imgW = ScriptResourceApi.getImageWidth(icon,0);
		int img1H = ScriptResourceApi.getImageHeight(2013,0);
		int img1W = ScriptResourceApi.getImageWidth(2013,0);
		// vertical offset that centres the small icons on a text line
		int dh = (ScriptGraphics.getLineHeight()-img1H)/2;
		//draw img
		ScriptResourceApi.drawImage(icon,x,(height-imgH)/2+y,0);
		int x3 = x+5;
		//draw name
		TipDialog.drawTextAt((gindex+1)+". "+((famousNames!=null&&itemKinds!=null)?(famousNames[gindex]+"("+TextLoader.getText(2267, "", new String[][]{{"",itemKinds[gindex]+""}})+")"):(TextLoader.getText(219, "", null))),unitSize+(x3+imgW), y+(height-ScriptGraphics.getLineHeight()*2)/2,0,selected?8321219:BattleScreen.paletteColors[2]);
		//draw level
		ScriptResourceApi.drawImage(2013,x3+imgW+unitSize, (height-ScriptGraphics.getLineHeight()*2)/2+y+ScriptGraphics.getLineHeight()+dh,0);
		String levelText = ": "+(itemLevels==null?0:itemLevels[gindex]);
		int levelX = x3+imgW+unitSize+img1W;
		int levelY = (height-ScriptGraphics.getLineHeight()*2)/2+y;
		TipDialog.drawTextAt(levelText, levelX, ScriptGraphics.getLineHeight()+levelY,0,selected?16777215:BattleScreen.paletteColors[2]);
		x3 += 5;
		//draw force
		int forceIconX = x3+imgW+unitSize+img1W;
		ScriptResourceApi.drawImage(2012,ScriptGraphics.getTextWidth(": "+(itemLevels==null?0:itemLevels[gindex]))+forceIconX, (height-ScriptGraphics.getLineHeight()*2)/2+y+ScriptGraphics.getLineHeight()+dh,0);
		String forceText = ": "+(itemForces==null?0:itemForces[gindex]);
		int forceX = img1W*2+(x3+imgW+unitSize)+ScriptGraphics.getTextWidth(": "+(itemForces==null?0:itemForces[gindex]));
		int forceY = (height-ScriptGraphics.getLineHeight()*2)/2+y;
		TipDialog.drawTextAt(forceText, forceX, ScriptGraphics.getLineHeight()+forceY,0,selected?16777215:BattleScreen.paletteColors[2]);
		x3 += 5;
		//draw stat
		int statIconX = img1W*2+(x3+imgW+unitSize);
		ScriptResourceApi.drawImage(2014,ScriptGraphics.getTextWidth(": "+(itemForces==null?0:itemForces[gindex]))*2+statIconX, dh+((height-ScriptGraphics.getLineHeight()*2)/2+y+ScriptGraphics.getLineHeight()),0);
		String statText = ": "+(itemStats==null?0:itemStats[gindex]);
		int statX = img1W*3+(x3+imgW+unitSize)+ScriptGraphics.getTextWidth(": "+(itemStats==null?0:itemStats[gindex]))*2;
		int statY = (height-ScriptGraphics.getLineHeight()*2)/2+y;
		TipDialog.drawTextAt(statText, statX, ScriptGraphics.getLineHeight()+statY,0,selected?16777215:BattleScreen.paletteColors[2]);
	}
	
	static void requestPracticeCancel(long generalId){
		DataStore.openOutput("reqGeneralPracticeCancel");
		DataStore.writeLong("reqGeneralPracticeCancel",generalId);
		byte[] buffer = DataStore.getOutputBytes("reqGeneralPracticeCancel");
		DataStore.closeOutput("reqGeneralPracticeCancel");
		PacketBuffer.addPacket((short) 4645, buffer);		
	}
	public static void handlePracticeCancelResult(String key){	
		int index;
		byte code = DataStore.readByte(key);
		String text = DataStore.readUTF(key);
		if(code ==0){
			long generalId = DataStore.readLong(key);
			String entryText = DataStore.readUTF(key);
			index = GeneralCache.indexOfEntry(0,generalId);
			if(index>=0){
				GeneralCache.setNameQ(0,index,entryText);
			}
			TipDialog.visible=false;
			loadPageData(lastMode);
		}else{
			TipDialog.showTipWithType(text,1);
			loadPageData(lastMode);
		}
	}

	static void setModeFlag(byte value) {
		flagState = value;
	}

    /*
     * Static state for the general panel. pendingAction drives both handleGeneralInput and draw, so a new
     * state needs a branch in each.
     */
    /**
     * Mode 0 renames the selected general and mode 1 the role. Other modes draw no background and
     * no old-name line. hoverIndex 0 is the input box, and 1 and 2 are the two buttons.
     */
    static void drawNamePanel(int mode) {
        if (mode == 0) {
            BattleScreen.showNoticeById((short) 2757);
        } else if (mode == 1) {
            BattleScreen.showNoticeById((short) 3672);
        }
        // Centers a four-line block: a height of 320 with a line height of 20 gives (320 - 80) / 2
        // = 120.
        int textY = (screenHeight - ScriptGraphics.getLineHeight() * 4) / 2;
        TipDialog.drawPanel(5, TipDialog.panelX + 5, TipDialog.panelY + 5, panelWidth, panelHeight);
        String newTitle = TextLoader.getText(1797, "di_\u6807\u9898\u65b0\u540d\u5b57", (String[][]) null);
        String oldTitle = TextLoader.getText(719, "di_\u539f\u540d\u5b57", (String[][]) null);
        if (mode == 0) {
            TipDialog.drawTextAt(oldTitle + generalNames3[selectedIndex2], TipDialog.panelX + 5 + unitSize * 2, textY, 0, BattleScreen.paletteColors[2]);
        } else if (mode == 1) {
            TipDialog.drawTextAt(oldTitle + Role.getName(), TipDialog.panelX + 5 + unitSize * 2, textY, 0, BattleScreen.paletteColors[2]);
        }
        TipDialog.drawTextAt(newTitle, TipDialog.panelX + 5 + unitSize * 2, ScriptGraphics.getLineHeight() + textY, 0, BattleScreen.paletteColors[2]);
        // The box takes three quarters of the width left after the label. A panel of 200 with a
        // label of 60 gives 105.
        TipDialog.drawInputField(TipDialog.panelX + 5 + unitSize * 2 + ScriptGraphics.getTextWidth(newTitle),
                ScriptGraphics.getLineHeight() + textY, (panelWidth - ScriptGraphics.getTextWidth(newTitle)) * 3 / 4,
                ScriptGraphics.getLineHeight(), hintText, hoverIndex == 0);
        TipDialog.drawCenteredFrame(_rectColors[1][0][0], _rectColors[1][0][1], 8,
                _rectPositions[1][0][0], _rectBorderColors[1][0], hoverIndex == 1);
        TipDialog.drawCenteredFrame(_rectColors[2][0][0], _rectColors[2][0][1], 8,
                _rectPositions[2][0][0], _rectBorderColors[2][0], hoverIndex == 2);
    }

    /**
     * index addresses the parallel general arrays, so all of them must be filled to at least index
     * + 1.
     */
    static void drawGeneralInfo(int index, int x, int y, int w, int h) {
        short imageId = generalIcons[index];
        int imgW = ScriptResourceApi.getImageWidth(imageId, 0);
        int imgH = ScriptResourceApi.getImageHeight(imageId, 0);
        int imageX = x + 10;
        ScriptResourceApi.drawImage(imageId, imageX, (h - imgH) / 2 + y, 0);
        // Text starts 20 pixels right of the portrait, which is itself 10 pixels in from x.
        int textX = imageX + (imgW + 20);
        TipDialog.drawTextAt(generalNames[index] + "(" + generalLevels[index] + TextLoader.getText(1586, "di_\u7ea7", (String[][]) null) + generalRanks[index]
                + TextLoader.getText(2596, "di_\u661f", (String[][]) null) + GeneralCache.getName(generalGrades[index]) + ")", textX,
                (h - ScriptGraphics.getLineHeight() * 2 - 6) / 2 + y, 0, 3381657);
        int statY = y + ((h - ScriptGraphics.getLineHeight() * 2) / 2 + ScriptGraphics.getLineHeight() + 3);
        int iconW = ScriptResourceApi.getImageWidth(2013, 0);
        ScriptResourceApi.getImageHeight(2013, 0);
        short[] images = {2013, 2012, 2014};
        String[] texts = {": " + attackVals[index], ": " + defenseVals[index], ": " + generalItemSlots[index]};
        for (int i = 0; i < images.length; i++) {
            ScriptResourceApi.drawImage(images[i], textX, statY, 0);
            // Each stat advances by the icon width of image 2013, plus 5, plus its text width,
            // plus 5. All three icons are assumed to share that width.
            int valueX = textX + (iconW + 5);
            TipDialog.drawTextAt(texts[i], valueX, statY - 1, 0, BattleScreen.paletteColors[2]);
            textX = valueX + (ScriptGraphics.getTextWidth(texts[i]) + 5);
        }
    }

    /**
     * The bytes are taken before the named output is closed. sendDismiss uses the same output name
     * with packet 4644, so the two must not run interleaved.
     */
    static void sendReinstate(long generalId) {
        DataStore.openOutput("generalAddPoint");
        DataStore.writeLong("generalAddPoint", generalId);
        byte[] data = DataStore.getOutputBytes("generalAddPoint");
        DataStore.closeOutput("generalAddPoint");
        PacketBuffer.addPacket((short) 4684, data);
    }

    /**
     * The reads follow the response layout: result byte, role block, then the general id.
     * Reordering them shifts every later field.
     */
    public static void applyAddResult(String responseKey) {
        byte code = DataStore.readByte(responseKey);
        RoleTable.loadRoles(responseKey);
        if (code == 0) {
            // The cache is updated only when the general is already in list 0. Otherwise the rest
            // of the response is not read.
            if (GeneralCache.indexOfEntry(0, DataStore.readLong(responseKey)) >= 0) {
                GeneralCache.updateEntry(0, responseKey);
            }
            markDirty(); // the tab's layout again: its points and the counts to send (columnOffsets) from the general as now added
            TipDialog.visible = false;
        } else {
            TipDialog.showTip(TextLoader.getText(1339, "di_\u63d0\u793a\u589e\u52a0\u5931\u8d25", (String[][]) null));
        }
        // Both branches reload lastMode. A returnMode of 1 also puts the panel back in the detail
        // state.
        if (BattleView.returnMode == 1) {
            pendingAction = 2;
            loadPageData(lastMode);
        } else {
            loadPageData(lastMode);
        }
    }

    /**
     * Read-and-clear: returns true at most once per markDirty.
     */
    public static boolean takeDirtyFlag() {
        boolean result = false;
        if (dirty) {
            dirty = false;
            result = true;
        }
        return result;
    }

    public static void markDirty() {
        dirty = true;
    }

    /**
     * Action 0 opens the slot popup, 1 lists items for equipSlot, and 2 opens the detail view. Any
     * other value is stored but opens nothing.
     */
    public static void openEquipAction(int action) {
        detailState = (byte) action;
        if (detailState == 0) {
            detailState = 0;
            // -1 means the slot is empty, so only "equip" is offered
            if (equipUid == -1L) {
                showEquipPopup(0);
            } else {
                showEquipPopup(1);
            }
        } else if (detailState == 2) {
            openStrongerPanel();
        } else if (detailState == 1) {
            // idList is refreshed before the list opens, so the list reflects the current slot.
            idList = UnitStats.getIds(1, equipSlot);
            openStoreList();
        }
    }

    static void sendDismiss(long generalId) {
        DataStore.openOutput("generalAddPoint");
        DataStore.writeLong("generalAddPoint", generalId);
        byte[] data = DataStore.getOutputBytes("generalAddPoint");
        DataStore.closeOutput("generalAddPoint");
        PacketBuffer.addPacket((short) 4644, data);
    }

    /**
     * Layout: result byte, role block, general id, then two shorts (status, then status time). The
     * two shorts are read only when the general is cached.
     */
    public static void applyUpdateResult(String responseKey) {
        byte code = DataStore.readByte(responseKey);
        RoleTable.loadRoles(responseKey);
        if (code == 0) {
            int index = GeneralCache.indexOfEntry(0, DataStore.readLong(responseKey));
            if (index >= 0) {
                GeneralCache.setSlotAh2(0, index, DataStore.readShort(responseKey));
                GeneralCache.setSlotZ(0, index, SceneManager.getTimeMillis() + DataStore.readShort(responseKey));
            }
            TipDialog.visible = false;
            loadPageData(lastMode);
            markDirty();
        } else {
            TipDialog.buildPopupItems(buttonKeys, buttonImageIds, unitSize);
            TipDialog.showTip(TextLoader.getText(1339, "di_\u63d0\u793a\u589e\u52a0\u5931\u8d25", (String[][]) null));
            pendingAction = 2;
            setListSort((byte) 0);
            layoutLabels();
            selectLabel(0);
        }
    }

    /**
     * Dispatches one frame of input on pendingAction. Most paths return -1. Sending a recruit
     * request or refusing an unusable selection returns 0, and sub-page results are passed up.
     */
    public static int handleGeneralInput() {
        int result;
        // The list state and states 17, 12, 26, 24 and 30 are handled before the selection guard
        // below, because they do not need a selected general.
        if (pendingAction == 1) {
            if (TipDialog.visible) {
                if (TipDialog.processTip() >= 0) {
                    TipDialog.setTipVisible(false);
                }
                result = -1;
            } else {
                result = updateGeneralList();
            }
        } else {
            // Recruiting returns 0 right after sending, so no other state handling runs this
            // frame.
            if (pendingAction == 17) {
                // the hire's tip (its wait, or a refusal with its Sure) takes the input, as on the list
                if (TipDialog.visible) {
                    if (TipDialog.processTip() >= 0) {
                        TipDialog.setTipVisible(false);
                    }
                    return -1;
                }
                String[] commands = {"comGeneral_recruit", "comGeneral_return"};
                String command = pollGeneralTab();
                if (command.equals(commands[0])) {
                    TipDialog.visible = true;
                    TipDialog.showTipAndActivate(TextLoader.getText(1194, "di_\u8054\u7f51\u62db\u52df\u5c06\u9886", (String[][]) null));
                    sendGeneralWithSoldier(fiefId, idList[recruitIndex]);
                    return 0;
                }
                if (command.equals(commands[1])) {
                    pendingAction = 1;
                    initLayout(lastMode);
                } else if (command.equals("")) {}
            } else if (pendingAction == 12) {
                if (BattleView.updateUseState() == 0) {
                    // A lastCommand of 4635 returns to the list. Anything else goes back to the
                    // detail view and applies the chosen label only when it is positive.
                    if (BattleView.lastCommand == 4635) {
                        pendingAction = 1;
                    } else {
                        TipDialog.buildPopupItems(buttonKeys, buttonImageIds, unitSize);
                        pendingAction = 2;
                        int label = CommandBuffer.getValue("general_labelname");
                        setListSort((byte) 0);
                        layoutLabels();
                        if (label > 0) {
                            selectLabel(label);
                        }
                    }
                }
            } else {
                if (pendingAction == 26) {
                    return processPrisonAction();
                }
                if (pendingAction == 24) {
                    if (TipDialog.visible) { // the famous pages' tips (a hire's reply and its Sure), as on the list
                        if (TipDialog.processTip() >= 0) {
                            TipDialog.setTipVisible(false);
                        }
                        return -1;
                    }
                    return update();
                }
                if (pendingAction == 30) {
                    // A nonzero result from the soul page is passed up unchanged. Zero returns to
                    // the general list.
                    result = tickState();
                    if (result != 0) {
                        return result;
                    }
                    pendingAction = 1;
                    initLayout(lastMode);
                } else {
                    // && binds tighter than ||, so the time check applies only to status 9. Input
                    // is refused with 0 when nothing is selected, the status is negative, or the
                    // status is 9 with a time of 0 or less.
                    if (selectedIndex < 0 || fetchCurrentCount() < 0 || fetchCurrentCount() == 9
                            && GeneralCache.getRemainingAd(0, GeneralCache.indexOfEntry(0, generalIds[selectedIndex])) <= 0L) {
                        return 0;
                    }
                    // The selected general is refreshed before the status 3 check, so the check
                    // sees current data.
                    updateChangedFlag();
                    // Status 3 blocks every further action on this general.
                    if (fetchCurrentCount() == 3) {
                        markDirty();
                        TipDialog.showTip(TextLoader.getText(1195, "di_\u63d0\u793a\u5c06\u9886\u88ab\u4fd8", (String[][]) null));
                        return -1;
                    }
                    if (pendingAction == 0) {
                        return handleGeneralMenu();
                    }
                    if (pendingAction == 2) {
                        // Order matters here. The open pay dialog comes first, then the prompt
                        // offering it, then any other dialog, and only then detail input, so a
                        // dialog always swallows the keypress.
                        if (payPromptShown && payDialogOpen) {
                            if (BattleView.updateUseState() >= 0) {
                                payPromptShown = false;
                                payDialogOpen = false;
                                TipDialog.setTipVisible(false);
                            }
                            return -1;
                        }
                        if (TipDialog.visible && payPromptShown) {
                            int choice = TipDialog.processTip();
                            // Choice 0 swaps the prompt for pay dialog 286. Choice 1 clears both
                            // pay flags.
                            if (choice == 0) {
                                payDialogOpen = true;
                                TipDialog.setTipVisible(false);
                                BattleView.openPayDialog(286);
                                return -1;
                            }
                            if (choice == 1) {
                                payPromptShown = false;
                                payDialogOpen = false;
                                TipDialog.setTipVisible(false);
                            }
                            return -1;
                        }
                        if (TipDialog.visible) {
                            if (TipDialog.processTip() >= 0) {
                                TipDialog.setTipVisible(false);
                            }
                            return -1;
                        }
                        return updateMenu();
                    }
                    if (pendingAction == 6) {
                        long value = CountryScreen.fetchDonateResult();
                        // -100 means the input was cancelled
                        if (value == -100L) {
                            pendingAction = 2;
                        } else if (value >= 0L) {
                            // The entered amount is capped: input 50 with maxLoyaltyGain 30 sends
                            // 30. Negative values other than -100 are ignored, so the input stays
                            // open.
                            loyaltyAmount = value > maxLoyaltyGain ? maxLoyaltyGain : value;
                            showProUsePopup();
                            pendingAction = 22;
                        }
                    } else if (pendingAction == 22) {
                        // confirmState -1 means the payment kind is still being chosen. 0 (copper)
                        // or 1 (gold) means a confirm dialog is up, and that value is sent as the
                        // payment kind.
                        if (confirmState == -1) {
                            int choice = getProUseChoice();
                            if (choice == 0) {
                                pendingAction = 2;
                            } else if (choice == 1) {
                                int index = GeneralCache.indexOfEntry(cityKind, generalIds[selectedIndex]);
                                String name = GeneralCache.getNameQ(cityKind, index);
                                int cost = GeneralCache.scaledSlotK(cityKind, index, (int) loyaltyAmount);
                                // The balance must exceed the cost. An equal balance takes the
                                // shortfall branch below.
                                if (Role.getCoin() > cost) {
                                    confirmState = 0;
                                    TipDialog.showTipWithType(TextLoader.getText(1196, "re_\u63d0\u793a\u94dc\u94b1\u63d0\u5fe0",
                                            new String[][]{{"\u6570\u91cf", "" + cost}, {"\u5c06\u9886\u540d", name},
                                            {"\u6570\u91cf1", "" + loyaltyAmount}}), 0);
                                } else {
                                    // On a shortfall the panel drops back to the detail state with
                                    // the dialog flagged as shown. The detail branch then polls
                                    // and closes the message.
                                    confirmState = -1;
                                    pendingAction = 2;
                                    TipDialog.setTipVisible(true);
                                    TipDialog.showTipWithType(TextLoader.getText(1197, "re_\u63d0\u793a\u82b1\u8d39\u94dc\u94b1",
                                            new String[][]{{"\u5c06\u9886\u540d", name}, {"\u6570\u91cf", "" + loyaltyAmount},
                                            {"\u6570\u91cf1", "" + cost}}), 1);
                                }
                            } else if (choice == 2) {
                                int index = GeneralCache.indexOfEntry(cityKind, generalIds[selectedIndex]);
                                String name = GeneralCache.getNameQ(cityKind, index);
                                int cost = GeneralCache.scaledSlotK(cityKind, index, (int) loyaltyAmount);
                                // gold price is the copper cost in units of 10000, rounded up, at least 1
                                int wholeUnits = cost / 10000;
                                // For example, a cost of 25000 gives 2 whole units plus 1 for the
                                // remainder, so 3. A cost of 20000 gives 2, and a cost of 0 gives
                                // 0, which the next check raises to 1.
                                int goldCost = (cost % 10000 > 0 ? 1 : 0) + wholeUnits;
                                if (goldCost <= 0) {
                                    goldCost = 1;
                                }
                                // Same strict rule as the copper check: gold equal to goldCost is
                                // treated as too little.
                                if (UserSession.getLastLoginTime() > goldCost) {
                                    confirmState = 1;
                                    TipDialog.showTipWithType(TextLoader.getText(1198, "re_\u63d0\u793a\u9ec4\u91d1\u63d0\u5fe0",
                                            new String[][]{{"\u6570\u91cf", "" + goldCost}, {"\u5c06\u9886\u540d", name},
                                            {"\u6570\u91cf1", "" + loyaltyAmount}}), 0);
                                } else {
                                    confirmState = -1;
                                    pendingAction = 2;
                                    TipDialog.setTipVisible(true);
                                    TipDialog.showTipWithType(TextLoader.getText(1199, "re_\u63d0\u793a\u82b1\u8d39\u9ec4\u91d1",
                                            new String[][]{{"\u5c06\u9886\u540d", name}, {"\u6570\u91cf", "" + loyaltyAmount},
                                            {"\u6570\u91cf1", "" + goldCost}}), 1);
                                }
                            }
                        } else {
                            // Choice 0 sends the request and leaves pendingAction at 22. Choice 1
                            // goes back to the amount input.
                            int choice = TipDialog.processTip();
                            if (choice == 0) {
                                sendBuildQueueAdd(generalIds[selectedIndex], 0, (int) loyaltyAmount, confirmState);
                                TipDialog.showTipAndActivate(TextLoader.getText(1200, "di_\u8054\u7f51\u589e\u52a0\u5fe0\u8bda",
                                        (String[][]) null));
                            } else if (choice == 1) {
                                pendingAction = 6;
                            }
                        }
                    } else {
                        if (pendingAction == 7) {
                            return handleRenameDialog(0);
                        }
                        if (pendingAction == 8) {
                            fetchEquipStateSlot();
                        } else if (pendingAction == 9) {
                            if (updateSkillBook() == 0) {
                                pendingAction = 2;
                            }
                        } else if (pendingAction == 10) {
                            if (TipDialog.visible) {
                                if (TipDialog.processTip() >= 0) {
                                    TipDialog.setTipVisible(false);
                                }
                                return -1;
                            }
                            updateTrainTime();
                        } else if (pendingAction == 11) {
                            // The dismiss flow takes two confirms. State 11 leads to state 27,
                            // where focus starts on option 1, the choice that returns to the
                            // detail view.
                            int choice = TipDialog.processTip();
                            if (choice == 0) {
                                pendingAction = 27;
                                TipDialog.showTipWithType(TextLoader.getText(1201, "di_\u63d0\u793a\u89e3\u96c7\u5c06\u9886",
                                        (String[][]) null), 0);
                                ItemGroups.setSelectedIndex(TipDialog.listName, 1);
                            } else if (choice == 1) {
                                pendingAction = 2;
                            }
                        } else if (pendingAction == 13) {
                            long value = CountryScreen.fetchDonateResult();
                            // -100 cancels the input, as in the loyalty amount state.
                            if (value == -100L) {
                                pendingAction = 2;
                            } else if (value >= 0L) {
                                sendGeneralWithSoldier(generalIds[selectedIndex], 0, pendingTypeId, (int) value);
                                TipDialog.showTipAndActivate(TextLoader.getText(1202, "di_\u8054\u7f51\u8c03\u6574\u5175\u529b",
                                        (String[][]) null));
                            }
                        } else if (pendingAction == 14) {
                            int choice = TipDialog.processTip();
                            if (choice == 1) {
                                pendingAction = 2;
                            } else if (choice == 0) {
                                // The cursor maps to an attribute slot in steps of two: cursor 3
                                // goes to slot 0, 5 to slot 1 and 7 to slot 2. Pending points are
                                // folded in and cleared before all three totals are sent.
                                attributePoints[(pointCursor - 3) / 2] += pendingPoints;
                                pendingPoints = 0;
                                requestAddPoint(generalIds[selectedIndex], attributePoints[0], attributePoints[1], attributePoints[2]);
                                TipDialog.showTipAndActivate(TextLoader.getText(1203, "di_\u8054\u7f51\u5c06\u9886\u52a0\u70b9",
                                        (String[][]) null));
                                pendingAction = 2;
                            }
                        } else if (pendingAction == 15) {
                            if (handleTrainSure() == 0) {
                                pendingAction = 2;
                            }
                        } else if (pendingAction == 16) {
                            if (updateTraining() == 0) {
                                pendingAction = 2;
                            }
                        } else if (pendingAction == 18) {
                            if (fetchEquipStateSlot() == 0) {
                                pendingAction = 2;
                            }
                        } else if (pendingAction == 20) {
                            int choice = TipDialog.processTip();
                            if (choice == 0) {
                                ExpeditionPage.sendRecallUnits(0, new long[]{generalIds[selectedIndex]});
                                TipDialog.showTipAndActivate(TextLoader.getText(1204, "di_\u8054\u7f51\u53ec\u56de\u5c06\u9886",
                                        (String[][]) null));
                                pendingAction = 2;
                            } else if (choice == 1) {
                                pendingAction = 2;
                            }
                        } else if (pendingAction == 23) {
                            if (handleInfoInput() == 0) {
                                pendingAction = 2;
                            }
                        } else if (pendingAction == 27) {
                            int choice = TipDialog.processTip();
                            if (choice == 0) {
                                sendDismiss(generalIds[selectedIndex]);
                                TipDialog.showTipAndActivate(TextLoader.getText(1205, "di_\u8054\u7f51\u89e3\u96c7\u5c06\u9886",
                                        (String[][]) null));
                                pendingAction = 2; // the page again, whose tip handling closes the reply's tip (its Sure here would send again)
                            } else if (choice == 1) {
                                pendingAction = 2;
                            }
                        } else if (pendingAction == 29) {
                            int choice = TipDialog.processTip();
                            if (choice == 0) {
                                sendReinstate(generalIds[selectedIndex]);
                                TipDialog.showTipAndActivate("\u6b63\u5728\u8bf7\u6c42\u5c06\u9886\u590d\u804c...");
                                pendingAction = 2; // the page again, whose tip handling closes the reply's tip (its Sure here would send again)
                            } else if (choice == 1) {
                                pendingAction = 2;
                            }
                        }
                    }
                }
            }
            result = -1;
        }
        return result;
    }

    /**
     * Mode 0 builds the empty-slot popup, and any other mode builds the popup for an occupied
     * slot. Each row is measureRows(7) + 10 tall: a result of 20 gives rows of 30 and a mode 0
     * height of 60.
     */
    static void showEquipPopup(int mode) {
        int rowHeight = TipDialog.getFrameWidth(7);
        int height;
        if (mode == 0) {
            rowHeight += 10;
            height = rowHeight * 2;
        } else {
            rowHeight += 10;
            height = rowHeight * 4;
        }
        int width = ProfileSync.popupWidth;
        // The old group is removed first, so reopening rebuilds the popup instead of adding to it.
        // Items are added only when addMenuGroup returns 0.
        ItemGroups.removeGroup("equippop", true);
        // Centered on screen: on 240 by 320 with a popup of 66 by 60, the origin is (87, 130).
        if (ItemGroups.addMenuGroup("equippop", (screenWidth - width) / 2, (screenHeight - height) / 2, width, height) == 0) {
            if (mode == 0) {
                CommandBuffer.addCommandWithText("equippop_equip", 8, 2967, 2967, "\u88c5\u5907", ProfileSync.popupWidth);
                CommandBuffer.addCommandWithText("equippop_return", 8, 2938, 2938, "", ProfileSync.popupWidth);
                ItemGroups.addItem("equippop", "equippop_equip");
                ItemGroups.addItem("equippop", "equippop_return");
            } else {
                CommandBuffer.addCommandWithText("equippop_change", 8, 2923, 2923, "\u66f4\u6362", ProfileSync.popupWidth);
                CommandBuffer.addCommandWithText("equippop_stronger", 8, 2965, 2965, "\u5f3a\u5316", ProfileSync.popupWidth);
                CommandBuffer.addCommandWithText("equippop_lianhun", 8, 12128, 12088, "\u70bc\u9b42", ProfileSync.popupWidth);
                CommandBuffer.addCommandWithText("equippop_dropoff", 8, 2966, 2966, "\u5378\u8f7d", ProfileSync.popupWidth);
                CommandBuffer.addCommandWithText("equippop_return", 8, 2938, 2938, "", ProfileSync.popupWidth);
                ItemGroups.addItem("equippop", "equippop_change");
                ItemGroups.addItem("equippop", "equippop_stronger");
                ItemGroups.addItem("equippop", "equippop_lianhun");
                ItemGroups.addItem("equippop", "equippop_dropoff");
                ItemGroups.addItem("equippop", "equippop_return");
            }
        }
    }

    /**
     * The payload is only the general id.
     */
    public static void sendEquipInfo(long generalId) {
        DataStore.openOutput("reqGeneralEquipInfo");
        DataStore.writeLong("reqGeneralEquipInfo", generalId);
        byte[] data = DataStore.getOutputBytes("reqGeneralEquipInfo");
        DataStore.closeOutput("reqGeneralEquipInfo");
        PacketBuffer.addPacket((short) 4688, data);
    }

    /**
     * Read order: result byte, cache entry, general id, tag byte, extra int, and then the role
     * block at the end. Every result code reloads the page and returns to the detail state.
     */
    public static void onRecruitResult(String responseKey) {
        TipDialog.buildPopupItems(buttonKeys, buttonImageIds, unitSize);
        byte code = DataStore.readByte(responseKey);
        if (code == 0) {
            GeneralCache.updateEntry(0, responseKey);
            long key = GeneralCache.getEntryId(0, GeneralCache.indexOfEntry(0, DataStore.readLong(responseKey)));
            SlotTable.setTag(key, DataStore.readByte(responseKey));
            SlotTable.setExtra(key, DataStore.readInt(responseKey));
            TipDialog.visible = false;
        } else if (code == 2) {
            // Code 2 removes the entry named in the response from list 0.
            GeneralCache.removeEntry(0, responseKey);
            TipDialog.showTip(TextLoader.getText(1340, "di_\u63d0\u793a\u83b7\u5c06\u5931\u8d25", (String[][]) null));
        } else {
            TipDialog.showTip(TextLoader.getText(1341, "di_\u63d0\u793a\u6d17\u70b9\u5931\u8d25", (String[][]) null));
        }
        RoleTable.loadRoles(responseKey);
        loadPageData(lastMode);
        pendingAction = 2;
        setListSort((byte) 0);
        layoutLabels();
        selectLabel(0);
    }

    /**
     * Mirrors the states of handleGeneralInput. State 5, and any state without a branch, draws only the
     * background gradient.
     */
    public static void draw() {
        if (BattleScreen.flushPending) {
            ScriptGraphics.fillGradient(BattleScreen.colorTable[BattleScreen.getBgmState()][0], BattleScreen.colorTable[BattleScreen.getBgmState()][1],
                    0, 0, ScriptUtil.getScreenWidth(), ScriptUtil.getScreenHeight());
        }
        if (pendingAction == 0) {
            drawGeneralMenu();
        } else if (pendingAction == 1) {
            drawGeneralList();
        } else if (pendingAction == 2) {
            // The pay dialog replaces the detail view under the same two-flag condition that
            // handleGeneralInput uses.
            if (payPromptShown && payDialogOpen) {
                BattleView.drawPropPanel();
            } else {
                drawMenu();
            }
        } else if (pendingAction != 5) {
            if (pendingAction == 6) {
                CountryScreen.drawAdjustPanel();
            } else if (pendingAction == 7) {
                drawNamePanel(0);
            } else if (pendingAction == 8) {
                drawEquipScreen();
            } else if (pendingAction == 9) {
                tickSkillBook();
            } else if (pendingAction == 10) {
                drawTrainPanel();
            } else if (pendingAction == 11) {
                TipDialog.paint();
            } else if (pendingAction == 12) {
                BattleView.drawPropPanel();
            } else if (pendingAction == 13) {
                CountryScreen.drawAdjustPanel();
            } else if (pendingAction == 22) {
                // Same split as in handleGeneralInput: -1 shows the payment choice, any other value the
                // confirm dialog.
                if (confirmState == -1) {
                    drawProUseBox();
                } else {
                    TipDialog.paint();
                }
            } else if (pendingAction == 15) {
                drawTrainSureInfo();
            } else if (pendingAction == 16) {
                drawTraining();
            } else if (pendingAction == 17) {
                drawGeneralInfo3();
            } else if (pendingAction == 18) {
                drawEquipScreen();
            } else if (pendingAction == 20) {
                TipDialog.paint();
            } else if (pendingAction == 14) {
                TipDialog.paint();
            } else if (pendingAction == 23) {
                drawInfoPanel2();
            } else if (pendingAction == 24) {
                dispatchPageDraw();
            } else if (pendingAction == 26) {
                updatePrisonState();
            } else if (pendingAction == 27) {
                TipDialog.paint();
            } else if (pendingAction == 29) {
                TipDialog.paint();
            } else if (pendingAction == 30) {
                runState2();
            }
        }
    }

    /**
     * Same layout as sendEquipInfo, under its own output name and packet 4704.
     */
    public static void sendSkillInfo(long generalId) {
        DataStore.openOutput("reqGeneralSkillInfo");
        DataStore.writeLong("reqGeneralSkillInfo", generalId);
        byte[] data = DataStore.getOutputBytes("reqGeneralSkillInfo");
        DataStore.closeOutput("reqGeneralSkillInfo");
        PacketBuffer.addPacket((short) 4704, data);
    }

    static void drawGeneralList()
    {
        ListManager.drawList(ProfileSync.tabKey, ProfileSync.activeRect[0] + ProfileSync.activeRect[2] - 3, ProfileSync.activeRect[1], ProfileSync.activeRect[3] - TipDialog.getFrameWidth(8));
        short generalNum = ListManager.getStats(ProfileSync.tabKey)[4];
        int itemCount = ListManager.getItemCount(ProfileSync.tabKey);
        if (itemCount <= 0)
        {
            TipDialog.drawPanel(5, ProfileSync.activeRect[0], ProfileSync.activeRect[1], ProfileSync.activeRect[2], ProfileSync.activeRect[3] - TipDialog.getFrameWidth(8));
            TipDialog.drawTextOutlined(TextLoader.getText(1206, "", (String[][]) null), ProfileSync.activeRect[0] + 5, ProfileSync.activeRect[1] + 10, 8321219, 0, 0);

        }
        else if (itemCount > 0)
        {
            int drawHeight = ListManager.getStats(ProfileSync.tabKey)[5] / ListManager.getItemCount(ProfileSync.tabKey) - 3;
            final int rectData[] = ScriptGraphics.getClip();
            ScriptGraphics.setClip(ProfileSync.activeRect[0], ProfileSync.activeRect[1] - 3, ProfileSync.activeRect[2], ProfileSync.activeRect[3] - TipDialog.getFrameWidth(8));
            for (int j = 0; j < generalIds.length; j++)
            {
                int drawY = ListManager.itemOffset(ProfileSync.tabKey, j);
                // only rows that are at least partly inside the visible area are drawn
                if (drawY - generalNum < ProfileSync.activeRect[3] - TipDialog.getFrameWidth(8))
                {
                    if (drawY - generalNum + drawHeight > 0)
                    {
                        drawGeneralItem(j, ProfileSync.activeRect[0] + ProfileSync.unitSize, drawY + ProfileSync.activeRect[1] - generalNum, ProfileSync.activeRect[2] - 2 * ProfileSync.unitSize, drawHeight);
                    }
                }
            }
            ScriptGraphics.setClip(rectData[0], rectData[1], rectData[2], rectData[3]);
        }
        RollField.draw("selfFiefGeneralNum", TextLoader.getText(1207, "", (String[][]) null) + GeneralCache.findIdsByKey(fiefId, 0).length + "/" + GeneralCache.getValidIds(0).length, ProfileSync.activeRect[0], ProfileSync.footerRect[1], ProfileSync.footerRect[0] - (TipDialog.panelX + 5) - 5, ScriptGraphics.getTextWidth("\u672c\u5c01\u5730\u5c06\u9886\u6570:" + GeneralCache.findIdsByKey(fiefId, 0).length + "/" + GeneralCache.getValidIds(0).length) > ProfileSync.footerRect[0] - (TipDialog.panelX + 5) - 5, 16383799);
        TipDialog.drawCenteredText(ProfileSync.activeRect[0], ProfileSync.footerRect[1] - 3, 10, ProfileSync.activeRect[2], "", false);
        boolean b1 = ProfileSync.mode == 1 && BattleView.activeState == 1;
        TipDialog.drawCenteredFrame(ProfileSync.footerRect[0], ProfileSync.footerRect[1], 8, ProfileSync.footerRect[2], 2766, b1);
    }

    public static short[] getTableRow(int key)
    {
        final short[] result = new short[2];
        for (int i = 0; i < ProfileSync.armyTable.length; ++i)
        {
            if (ProfileSync.armyTable[i][0] == key)
            {
                result[0] = ProfileSync.armyTable[i][1];
                result[1] = ProfileSync.armyTable[i][2];
            }
        }
        return result;
    }

    static long remainingTime(long endTime)
    {
        long remain = endTime - SceneManager.getTimeMillis();
        return remain >= 0L ? remain : 0L;
    }

    public static void setGeneralId(final int checkSkill)
    {
        ProfileSync.checkSkill = checkSkill;
        ProfileSync.checkSkillType = PageData2.getCount(ProfileSync.checkSkill);
        final String[] buttonLabels = new String[]
        {
            "", ""
        };
        ProfileSync.panelWidth2 = TipDialog.panelWidth - 10;
        ProfileSync.panelHeight2 = TipDialog.bottomY - 15 - ProfileSync.buttonHeight;
        ItemGroups.removeGroup("skillcheck", true);
        CommandBuffer.addCommandWithText(buttonLabels[0], 8, -1, -1, TextLoader.getText(1364, "", (String[][]) null), ProfileSync.buttonWidth);
        CommandBuffer.addCommandWithText(buttonLabels[1], 8, 2547, 2547, "", ProfileSync.buttonWidth);
        if (ItemGroups.addGroup("skillcheck") == 0)
        {
            int buttonY = TipDialog.panelY + TipDialog.panelHeight - 5 - ProfileSync.buttonHeight;
            ItemGroups.addPositionedItem("skillcheck", buttonLabels[0], TipDialog.panelX + 5, buttonY);
            ItemGroups.addPositionedItem("skillcheck", buttonLabels[1], TipDialog.panelX + TipDialog.panelWidth - 5 - ProfileSync.buttonWidth, buttonY);
        }
    }

    static void setAddPointType(final int n)
    {
        ProfileSync.addPointType = (byte) n;
    }


    public static void consumeSkillBook(final int n)
    {
        if (n > 0)
        {
            if (ListManager.getItemCount("skillbook") <= n)
            {
                ListManager.setCursor("skillbook", ListManager.getItemCount("skillbook") - 1);
            }
            else
            {
                ListManager.setCursor("skillbook", n);
            }
        }
    }

    public static void reset2()
    {
        clearGeneralLists();
        clearStageLists();
    }

    public static void applyAssignResult(final String inputName)
    {
        final long generalKey;
        final byte state02 = DataStore.readByte(inputName);
        final byte byte2 = DataStore.readByte(inputName);
        generalKey = DataStore.readLong(inputName);
        DataStore.readLong(inputName);
        final long l3 = DataStore.readLong(inputName);
        final long l4 = DataStore.readLong(inputName);
        final long l5 = DataStore.readLong(inputName);
        Role.setCoin(l3);
        UserSession.setLastLoginTime(l4);
        UserSession.setLastSyncTime(l5);
        if (state02 != 2)
        {
            if (byte2 == 2)
            {
                final int readByte3 = DataStore.readByte(inputName);
                for (int i = 0; i < readByte3; ++i)
                {
                    final int indexOfEntry = GeneralCache.indexOfEntry(0, DataStore.readLong(inputName));
                    if (indexOfEntry >= 0)
                    {
                        GeneralCache.setSlotI(0, indexOfEntry, DataStore.readShort(inputName));
                        GeneralCache.setSlotJ(0, indexOfEntry, DataStore.readShort(inputName));
                    }
                }
                TipDialog.showTip(TextLoader.getText(1267, "", (String[][]) null));
            }
            else
            {
                final int indexOfEntry2 = GeneralCache.indexOfEntry(0, generalKey);
                if (indexOfEntry2 >= 0)
                {
                    GeneralCache.setSlotI(0, indexOfEntry2, DataStore.readShort(inputName));
                    GeneralCache.setSlotJ(0, indexOfEntry2, DataStore.readShort(inputName));
                }
                TipDialog.visible = false;
            }
        }
        else
        {
            TipDialog.showTip(TextLoader.getText(1342, "", (String[][]) null));
        }
        loadPageData(ProfileSync.lastMode);
        ProfileSync.pendingAction = 2;
    }

    public static void applyFiefResult(final String inputName)
    {
        long generalKey02;
        long l2;
        long l3;
        byte state01;
        byte state02 = 0;
        state01 = DataStore.readByte(inputName);
        state02 = DataStore.readByte(inputName);
        generalKey02 = DataStore.readLong(inputName);
        DataStore.readInt(inputName);
        l2 = DataStore.readLong(inputName);
        l3 = DataStore.readLong(inputName);
        final byte state03 = DataStore.readByte(inputName);
        if (state03 == 0)
        {
            final int indexOfEntry = GeneralCache.indexOfEntry(0, generalKey02);
            if (indexOfEntry >= 0)
            {
                GeneralCache.setSlotAh2(0, indexOfEntry, DataStore.readByte(inputName));
                GeneralCache.setSlotZ(0, indexOfEntry, SceneManager.getTimeMillis() + l2);
                if (state02 == 0)
                {
                    Role.setCoin(l3);
                }
                else
                {
                    UserSession.setLastLoginTime(l3);
                }
            }
            TipDialog.visible = false;
        }
        if (state01 == 0)
        {
            ProfileSync.pendingAction = 16;
            initTraining();
        }
        else
        {
            final java.lang.String showTip = (state01 == (byte) - 1) ? TextLoader.getText(1343, "", (String[][]) null) : ((state01 == (byte) - 2) ? TextLoader.getText(201, "", (String[][]) null) : ((state01 == (byte) - 3) ? TextLoader.getText(2098, "", (String[][]) null) : ((state01 == (byte) - 4) ? TextLoader.getText(300, "", (String[][]) null) : ((state01 == (byte) - 5) ? TextLoader.getText(2070, "", (String[][]) null) : ((state01 == (byte) - 7) ? TextLoader.getText(1344, "", (String[][]) null) : "")))));
            TipDialog.showTip(showTip);
        }
        loadPageData(ProfileSync.lastMode);
    }

    public static void applyRecruitResult(final String inputName)
    {
        final byte b = DataStore.readByte(inputName);
        final String msg = DataStore.readUTF(inputName);
        final long key = DataStore.readLong(inputName);
        final long coin = DataStore.readLong(inputName);
        Role.setCoin(coin);
        if (b == 0)
        {
            UnitStats.removeByKey(key);
            GeneralCache.loadSlot(0, inputName);
            RoleTable.loadRoles(inputName);
            SlotTable.remove(key);
            TipDialog.showTipWithType(msg, 1);
        }
        else
        {
            TipDialog.showTip(TextLoader.getText(1347, "", (String[][]) null));
        }
        if (side == 1 && ProfileSync.dropFlag == 0)
        {
            ProfileSync.dropFlag = 1;
        }
        if (ProfileSync.dropFlag == 1)
        {
            if (side == 1)
            {
                BattleView.resetState2();
                BattleView.setMapId(RoleManager.General_FiefId);
                BattleView.setTab(2);
                SceneManager.setScene(12);

                TipDialog.showTipWithType(msg, 1);
            }
            else
            {
                BattleView.viewState = 0;
                initLayout(ProfileSync.lastMode);
            }
        }
        else
        {
            BattleView.viewState = 0;
            initLayout(ProfileSync.lastMode);
        }
    }

    public static void applyRecruitResultAlt(final String inputName)
    {
        final byte b = DataStore.readByte(inputName);
        final String msg = DataStore.readUTF(inputName);
        final long key = DataStore.readLong(inputName);
        final long coin = DataStore.readLong(inputName);
        Role.setCoin(coin);
        if (b == 0)
        {
            UnitStats.removeByKey(key);
            SlotTable.remove(key);
            GeneralCache.loadSlot(0, inputName);
            RoleTable.loadRoles(inputName);
            TipDialog.showTipWithType(msg, 1);
        }
        else
        {
            TipDialog.showTip(TextLoader.getText(1347, "", (String[][]) null));
        }
        if (side == 1 && ProfileSync.dropFlag == 0)
        {
            ProfileSync.dropFlag = 1;
        }
        if (ProfileSync.dropFlag == 1)
        {
            if (side == 1)
            {
                BattleView.resetState2();
                BattleView.setMapId(RoleManager.General_FiefId);
                BattleView.setTab(2);
                SceneManager.setScene(12);

                TipDialog.showTipWithType(msg, 1);
            }
            else
            {
                BattleView.viewState = 0;
                initLayout(ProfileSync.lastMode);
            }
        }
        else
        {
            BattleView.viewState = 0;
            initLayout(ProfileSync.lastMode);
        }
    }

    public static void applyRemove(final String inputName)
    {
        final byte state01 = DataStore.readByte(inputName);
        if (state01 == 0)
        {
            GeneralCache.updateEntry(0, inputName);
            TipDialog.visible = false;
        }
        else
        {
            TipDialog.showTip(TextLoader.getText(549, "", (String[][]) null));
        }
        loadPageData(ProfileSync.lastMode);
        layoutLabels();
    }

    static int updateGeneralList()
    {
        int result = 1;
        if (ScriptSystem.applyFlagsInverted(1, ProfileSync.footerRect[0], ProfileSync.footerRect[1], ProfileSync.footerRect[2], ProfileSync.footerRect[3]))
        {
            ProfileSync.mode = 1;
            TipDialog.startPressDelay();
            ScriptSystem.resetCounters();
        }
        else
        {
            boolean confirm;
            if (ProfileSync.mode != 0)
            {
                if (ScriptSystem.hasState(2))
                {
                    return 3;
                }
                if (ScriptSystem.hasState(1))
                {
                    if (ProfileSync.generalIds.length == 0)
                    {
                        return 2;
                    }
                    ProfileSync.mode = 0;
                    ScriptSystem.resetCounters();
                    confirm = false;
                }
                else if (ScriptSystem.hasState(65536))
                {
                    confirm = true;
                }
                else
                {
                    confirm = false;
                }
            }
            else
            {
                confirm = false;
            }
            if (ProfileSync.generalIds.length == 0)
            {
                ProfileSync.mode = 1;
            }
            else
            {
                // the list returns -1 above its top, its length below its end,
                // 10000 + index for a confirmed row and -100 - index for a touched row
                ProfileSync.generalCursor = ListManager.updateInput(ProfileSync.tabKey, 3);
                if (ProfileSync.generalCursor == -1)
                {
                    ProfileSync.generalCursor = 0;
                    return 2;
                }
                if (ProfileSync.generalCursor == ProfileSync.generalIds.length)
                {
                    ProfileSync.generalCursor--;
                    if (ProfileSync.generalCursor < 0)
                    {
                        ProfileSync.generalCursor = 0;
                    }
                    ProfileSync.mode = 1;
                }
                else if (ProfileSync.generalCursor >= 10000)
                {
                    ProfileSync.generalCursor -= 10000;
                    confirm = true;
                }
                else if (ProfileSync.generalCursor <= -100)
                {
                    ProfileSync.generalCursor = -ProfileSync.generalCursor - 100;
                    ProfileSync.mode = 0;
                    return result;
                }
            }
            if (confirm)
            {
                confirmGeneralAction();
            }
            result = 0;
        }
        return result;
    }

    static void confirmGeneralAction()
    {
        if (ProfileSync.mode == 1)
        {
            startAddPoint(0);
            TipDialog.showTipDefault(TextLoader.getText(51, "", (String[][]) null));
        }
        else if (ProfileSync.mode == 0)
        {
            BattleView.viewState = 4;
            enterGeneralDetail();
            BattleScreen.flushPending = true;
        }
    }

    /**
     * Confirming a list row makes it the selected general of the command popup and the detail
     * pages, then opens them as refreshGeneral does.
     */
    static void enterGeneralDetail()
    {
        ProfileSync.selectedIndex2 = ProfileSync.generalCursor;
        ProfileSync.selectedIndex = ProfileSync.generalCursor;
        ProfileSync.selectedGeneral = ProfileSync.generalCursor;
        refreshGeneral();
    }

    static void startAddPoint(final int index)
    {
        addPointType = 0;
        DataStore.openOutput("generalAddPoint");
        DataStore.writeByte("generalAddPoint", (byte) index); //type
        final byte[] rawData = DataStore.getOutputBytes("generalAddPoint");
        DataStore.closeOutput("generalAddPoint");
        PacketBuffer.addPacket((short) 4635, rawData);
    }

    public static void loadTimes(final String s)
    {
        final int readByte = DataStore.readByte(s);
        if (readByte == 0)
        {
            ProfileSync.coinRate = DataStore.readLong(s);
            ProfileSync.pendingRoleKeyB = DataStore.readLong(s);
            ProfileSync.extraValue = DataStore.readInt(s);
        }
    }

    public static void notifyEquipStronger(final int n)
    {
        if (ProfileSync.side == 0)
        {
            ProfileSync.direction = 1;
        }
        else if (ProfileSync.side == 1)
        {
            ProfileSync.direction = -1;
        }
        else
        {
            ProfileSync.direction = -1;
        }
        TabBar.setSelectedIndex("equipstronger", n);
    }

    public static void applyRecruitMessage(final String s)
    {
        final byte b = DataStore.readByte(s);
        String s2 = DataStore.readUTF(s);
        final byte b2 = DataStore.readByte(s);
        if (b2 == 0)
        {
            GeneralCache.updateEntry(0, s);
        }
        else
        {
            final String showTip = TextLoader.getText(1345, "", (String[][]) null);
            TipDialog.showTip(showTip);
        }
        if (b == 0)
        {
            TipDialog.showTipWithType(s2, 1);
        }
        else
        {
            s2 = TextLoader.getText(1346, "", (String[][]) null);
            TipDialog.showTip(s2);
        }
    }

    public static void setSide(final int side)
    {
        ProfileSync.side = side;
    }

    static void initLayout3()
    {
        ProfileSync.selectedIndex = 0;
        ProfileSync.growMode = (byte) 2;
        ProfileSync.panelWidth2 = TipDialog.panelWidth - 10;
        ProfileSync.panelHeight2 = BattleScreen.fontHeight + 8 + 2 * ProfileSync.buttonHeight + ProfileSync.buttonHeight + 3;
        ProfileSync.contentHeight = TipDialog.bottomY - 1 * ProfileSync.panelHeight2 - ProfileSync.buttonHeight - 20;
        final int buttonWidth = ProfileSync.buttonWidth;
        final short[] values = {(short) (TipDialog.panelX + 5), (short) (TipDialog.closeButtonY + 10 + ProfileSync.panelHeight2), (short) ProfileSync.panelWidth2, (short) ProfileSync.contentHeight};
        ListManager.removeList("itemlist_recruit");
        if (ListManager.addList("itemlist_recruit", values) == 0)
        {
            if (ProfileSync.idList != null)
            {
                for (int i = 0; i < ProfileSync.idList.length; ++i)
                {
                    ListManager.appendItem("itemlist_recruit", 60);
                }
            }
        }
        ListManager.setCursor("itemlist_recruit", 0);
        ProfileSync.listRowPos = new short[]
        {
            (short)(TipDialog.panelX + ProfileSync.panelWidth2 - buttonWidth), (short)(TipDialog.closeButtonY + 5 + BattleScreen.fontHeight + 3), (short) buttonWidth, (short) ProfileSync.buttonHeight
        };
        ProfileSync.firstButtonRect = new short[]
        {
            (short)(TipDialog.panelX + ProfileSync.panelWidth2 - buttonWidth), (short)(TipDialog.closeButtonY + 5 +
            BattleScreen.fontHeight + 3 + ProfileSync.buttonHeight + 3), (short) buttonWidth, (short) ProfileSync.buttonHeight
        };
        ProfileSync.skillTextBuf = new short[]
        {
            (short)(TipDialog.panelX + ProfileSync.panelWidth2 - buttonWidth), (short)(TipDialog.closeButtonY +
            5 + BattleScreen.fontHeight + 9 + 2 * ProfileSync.buttonHeight), (short) buttonWidth, (short) ProfileSync.buttonHeight
        };
        ProfileSync.leftActionRect = new short[]
        {
            (short)(TipDialog.panelX + 5), (short)(TipDialog.panelY + TipDialog.panelHeight - 5 - ProfileSync.buttonHeight), (short) ProfileSync.popupWidth, (short) ProfileSync.buttonHeight
        };
        ProfileSync.rightActionRect = new short[]
        {
            (short)(TipDialog.panelX + TipDialog.panelWidth - ProfileSync.buttonWidth - 5), (short)(TipDialog.panelY + TipDialog.panelHeight - 5 - ProfileSync.buttonHeight), (short) buttonWidth, (short) ProfileSync.buttonHeight
        };
        ProfileSync.centerActionRect = new short[]
        {
            (short)(TipDialog.panelX + (TipDialog.panelWidth - ProfileSync.popupWidth) / 2), (short)(TipDialog.panelY + TipDialog.panelHeight - 5 - ProfileSync.buttonHeight), (short) ProfileSync.popupWidth, (short) ProfileSync.buttonHeight
        };
        ProfileSync.flushPending = false;
    }

    static int updateRecruit()
    {
        boolean b2 = false;
        if (Role.getFlushPrepRsRemainTime() <= 0L && !ProfileSync.flushPending)
        {
            ProfileSync.flushPending = true;
            startAddPoint(0);
        }
        final int tipState = TipDialog.getPressDelayState();
        if (tipState == 0)
        {
            // each button's mode as drawRecruitPage draws it: firstButtonRect 0 (item 172's), listRowPos 1 (item 20's)
            if (ScriptSystem.applyFlagsInverted(1, ProfileSync.listRowPos[0], ProfileSync.listRowPos[1], ProfileSync.listRowPos[2], ProfileSync.listRowPos[3]))
            {
                TipDialog.startPressDelay();
                ProfileSync.growMode = (byte) 1;
                ScriptSystem.resetCounters();
            }
            else if (ScriptSystem.applyFlagsInverted(1, ProfileSync.firstButtonRect[0], ProfileSync.firstButtonRect[1], ProfileSync.firstButtonRect[2], ProfileSync.firstButtonRect[3]))
            {
                TipDialog.startPressDelay();
                ProfileSync.growMode = (byte) 0;
                ScriptSystem.resetCounters();
            }
            else if (ScriptSystem.applyFlagsInverted(1, ProfileSync.skillTextBuf[0], ProfileSync.skillTextBuf[1], ProfileSync.skillTextBuf[2], ProfileSync.skillTextBuf[3]))
            {
                TipDialog.startPressDelay();
                ProfileSync.growMode = (byte) 6;
                ScriptSystem.resetCounters();
            }
            else if (ScriptSystem.applyFlagsInverted(1, ProfileSync.rightActionRect[0], ProfileSync.rightActionRect[1], ProfileSync.rightActionRect[2], ProfileSync.rightActionRect[3]))
            {
                TipDialog.startPressDelay();
                ProfileSync.growMode = (byte) 5;
                ScriptSystem.resetCounters();
            }
            else if (ScriptSystem.applyFlagsInverted(1, ProfileSync.leftActionRect[0], ProfileSync.leftActionRect[1], ProfileSync.leftActionRect[2], ProfileSync.leftActionRect[3]))
            {
                TipDialog.startPressDelay();
                ProfileSync.growMode = (byte) 3;
                ScriptSystem.resetCounters();
            }
            else if (ScriptSystem.applyFlagsInverted(1, ProfileSync.centerActionRect[0], ProfileSync.centerActionRect[1], ProfileSync.centerActionRect[2], ProfileSync.centerActionRect[3]))
            {
                TipDialog.startPressDelay();
                ProfileSync.growMode = (byte) 4;
                ScriptSystem.resetCounters();
            }
            else if (ScriptSystem.hasState(131072))
            {
                TipDialog.startPressDelay();
                ProfileSync.growMode = (byte) 3;
                ScriptSystem.resetCounters();
            }
            else if (ScriptSystem.hasState(262144))
            {
                TipDialog.startPressDelay();
                ProfileSync.growMode = (byte) 5;
                ScriptSystem.resetCounters();
            }
            if (ProfileSync.growMode != 2)
            {
                if (ScriptSystem.hasState(1))
                {
                    if (ProfileSync.growMode > 0)
                    {
                        --ProfileSync.growMode;
                    }
                    ScriptSystem.updateCounters();
                }
                else if (ScriptSystem.hasState(2))
                {
                    if (ProfileSync.growMode < 5)
                    {
                        ++ProfileSync.growMode;
                    }
                    ScriptSystem.updateCounters();
                }
                else if (ScriptSystem.hasState(65536))
                {
                    b2 = true;
                }
                ScriptSystem.updateCounters();
            }
            if (ListManager.getItemCount("itemlist_recruit") <= 0)
            {
                if (ProfileSync.growMode == 2)
                {
                    if (ScriptSystem.hasState(1))
                    {
                        --ProfileSync.growMode;
                        ScriptSystem.updateCounters();
                    }
                    else if (ScriptSystem.hasState(2))
                    {
                        ++ProfileSync.growMode;
                        ScriptSystem.updateCounters();
                    }
                }
            }
            else if (ListManager.getItemCount("itemlist_recruit") > 0)
            {
                ProfileSync.selectedIndex = ListManager.updateInput("itemlist_recruit", (ProfileSync.growMode == 2) ? 3 : 2);
                if (ProfileSync.selectedIndex == -1)
                {
                    ProfileSync.growMode = (byte) 1;
                }
                else if (ProfileSync.selectedIndex == ProfileSync.idList.length)
                {
                    ProfileSync.growMode = (byte) 3;
                }
                else if (ProfileSync.selectedIndex >= 10000)
                {
                    ProfileSync.selectedIndex -= 10000;
                    b2 = true;
                }
                else if (ProfileSync.selectedIndex <= -100)
                {
                    ProfileSync.selectedIndex = -ProfileSync.selectedIndex - 100;
                    ProfileSync.growMode = (byte) 2;
                }
            }
        }
        if (tipState == 2 || b2)
        {
            if (ProfileSync.growMode == 0)
            {
                final long sumRoleValues = RoleTable.sumRoleValues(172L);
                if (sumRoleValues > 0L)
                {
                    startAddPoint(2);
                    TipDialog.showTipDefault(TextLoader.getText(879, "", (String[][]) null));
                }
                else
                {
                    ProfileSync.recruitKind = 2;
                    ProfileSync.pendingAction = 12;
                    BattleView.openMenu(new short[]
                    {
                        172
                    }, 4635);
                    BattleView.menuCursor2 = 2;
                }
            }

            else if (ProfileSync.growMode == 1)
            {
                final short[] table = PageData2.getTable(2);
                long sumRoleValues2 = 0L;
                if (table == null)
                {
                    PageData2.reset();
                }
                else
                {
                    sumRoleValues2 = RoleTable.sumRoleValues(table[0]);
                }
                if (sumRoleValues2 > 0L)
                {
                    startAddPoint(1);
                    TipDialog.showTipDefault(TextLoader.getText(879, "", (String[][]) null));
                }
                else
                {
                    ProfileSync.recruitKind = 1;
                    ProfileSync.pendingAction = 12;
                    BattleView.openPage(2, 4635);
                }
            }
            else
            {
                if (ProfileSync.growMode == 5)
                {
                    return 0;
                }
                if (ProfileSync.growMode == 2)
                {
                    ProfileSync.pendingAction = 17;
                    setConfig(ProfileSync.buttonLabels[ProfileSync.selectedIndex], ProfileSync.buffer[ProfileSync.selectedIndex], ProfileSync.heroLevels[ProfileSync.selectedIndex], false, new short[]
                    {
                        ProfileSync.heroStats[ProfileSync.selectedIndex][3], ProfileSync.heroStats[ProfileSync.selectedIndex][0], ProfileSync.heroStats[ProfileSync.selectedIndex][1], ProfileSync.heroStats[ProfileSync.selectedIndex][2], ProfileSync.heroStats[ProfileSync.selectedIndex][4]
                    }
                    , ProfileSync.costList2[ProfileSync.selectedIndex]);
                    showGeneralInfo(1);
                }
                else if (ProfileSync.growMode == 3)
                {
                    ProfileSync.pendingAction = 24;
                    ProfileSync.currentPage = 24;
                    ProfileSync.initButtons();
                }
                else if (ProfileSync.growMode == 4)
                {
                    requestCountryGenerals(1, 10);
                    setModeFlag((byte) 0);
                    TipDialog.showTipDefault(TextLoader.getText(2592, "", (String[][]) null));
                }
                else if (ProfileSync.growMode == 6)
                {
                    final long sumRoleValues = RoleTable.sumRoleValues(364L);
                    if (sumRoleValues > 0L)
                    {
                        startAddPoint(3);
                        TipDialog.showTipDefault(TextLoader.getText(879, "", (String[][]) null));
                    }
                    else
                    {
                        ProfileSync.recruitKind = 3;
                        ProfileSync.pendingAction = 12;
                        BattleView.menuCursor2 = 2;
                        BattleView.openMenu(new short[]
                        {
                            364
                        }, 4635);
                    }
                }
            }
            ScriptSystem.resetCounters();
        }
        return -1;
    }

    static void drawRecruitPage() {

        BattleScreen.showNoticeById((short)2766);
        int item20Count = RoleTable.sumRoleValues(20l);
        int item172Count = RoleTable.sumRoleValues(172l);
        int item364Count = RoleTable.sumRoleValues(364l);
        TipDialog.drawPanel(5, TipDialog.panelX + 5, TipDialog.closeButtonY + 5, panelWidth2, panelHeight2);
        if (item20Count > 0) {
            TipDialog.drawCenteredFrame(listRowPos[0], listRowPos[1], 8, listRowPos[2], 2899, growMode == 1);
        } else {
            TipDialog.drawCenteredFrame(listRowPos[0], listRowPos[1], 8, listRowPos[2], 2560, growMode == 1);
        }
        if (item172Count > 0) {
            TipDialog.drawCenteredFrame(firstButtonRect[0], firstButtonRect[1], 8, firstButtonRect[2], 2899, growMode == 0);
        } else {
            TipDialog.drawCenteredFrame(firstButtonRect[0], firstButtonRect[1], 8, firstButtonRect[2], 2560, growMode == 0);
        }

        TipDialog.drawCenteredFrame(skillTextBuf[0], skillTextBuf[1], 8, skillTextBuf[2], item364Count > 0 ? 2899 : 2560, growMode == 6);
        TipDialog.drawCenteredFrame(leftActionRect[0], leftActionRect[1], 8, leftActionRect[2], 2889, growMode == 3);
        TipDialog.drawCenteredFrame(rightActionRect[0], rightActionRect[1], 8, rightActionRect[2], 2547, growMode == 4);
        TipDialog.drawCenteredFrame(centerActionRect[0], centerActionRect[1], 8, centerActionRect[2], 7967, growMode == 4);
        TipDialog.drawCenteredText(TipDialog.panelX, rightActionRect[1] - 5, 10, panelWidth2 + 5, "", false);
        String[] labels = {TextLoader.getText(1209, "", (String[][]) null) + "", TextLoader.getText(1810, "", (String[][]) null) + "", TextLoader.getText(1210, "", (String[][]) null), TextLoader.getText(1211, "", (String[][]) null), "" + PageData2.getName(364) + ""};
        String[] values = new String[]
            {GeneralCache.getValidIds(0).length + "/" + Role.getRoleNumMax(), TipDialog.formatDuration((long) (int) Role.getFlushPrepRsRemainTime()), item172Count + TextLoader.getText(858, "", (String[][]) null), item20Count + TextLoader.getText(858, "", (String[][]) null), item364Count + TextLoader.getText(858, "", (String[][]) null)};
        ScriptGraphics.setColor(3381657);
        ScriptGraphics.drawText(labels[0] + values[0], TipDialog.panelX + 10, TipDialog.closeButtonY + 8, 0);
        ScriptGraphics.drawText(labels[1] + values[1], TipDialog.panelX + panelWidth2 - ScriptGraphics.getTextWidth(labels[1] + values[1]), TipDialog.closeButtonY + 8, 0);
        ScriptGraphics.drawText(labels[2] + values[2], TipDialog.panelX + 10, TipDialog.closeButtonY + 5 + panelHeight2 / 4, 0);
        ScriptGraphics.drawText(labels[3] + values[3], TipDialog.panelX + 10, TipDialog.closeButtonY + 5 + panelHeight2 * 2 / 4, 0);
        ScriptGraphics.drawText(labels[4] + values[4], TipDialog.panelX + 10, TipDialog.closeButtonY + 5 + panelHeight2 * 3 / 4, 0);

        int listY = 10 + panelHeight2 + TipDialog.closeButtonY;
        int listX = TipDialog.panelX + 5;
        ListManager.drawList("itemlist_recruit", TipDialog.panelX + TipDialog.panelWidth - 10, listY, contentHeight);
        if (ListManager.getItemCount("itemlist_recruit") <= 0) {
            TipDialog.drawPanel(5, TipDialog.panelX + 5, listY, panelWidth2, contentHeight);
            String emptyText = recruitListReady ? TextLoader.getText(1212, "", (String[][]) null) : TextLoader.getText(1213, "", (String[][]) null);
            TipDialog.drawTextOutlined(emptyText, TipDialog.panelX + 10, listY + 5, 8321219, 0, 0);

        } else {
            short scrollY = ListManager.getStats("itemlist_recruit")[4];
            int rowHeight = ListManager.getStats("itemlist_recruit")[5] / ListManager.getItemCount("itemlist_recruit") - 3;
            int[] clip = ScriptGraphics.getClip();

            ScriptGraphics.setClip(TipDialog.panelX, listY, panelWidth2, contentHeight);
            for (int index = 0; index < ListManager.getItemCount("itemlist_recruit"); ++index) {
                int itemY = ListManager.itemOffset("itemlist_recruit", index);
                // only rows that are at least partly inside the visible list area are drawn
                if (itemY - scrollY < contentHeight && itemY - scrollY + rowHeight > 0) {
                    drawGeneralRow(index, listX, itemY + listY - scrollY, ListManager.getStats("itemlist_recruit")[2], rowHeight);
                }
            }
            ScriptGraphics.setClip(clip[0], clip[1], clip[2], clip[3]);
        }

        ScriptGraphics.setColor(8321219);
    }

    static void requestFamousList(int page) {
        DataStore.openOutput("reqGeneralFamousList");
        DataStore.writeShort("reqGeneralFamousList", (short) page);
        byte[] data = DataStore.getOutputBytes("reqGeneralFamousList");
        DataStore.closeOutput("reqGeneralFamousList");
        PacketBuffer.addPacket((short)4720, data);
    }

    public static void applyRecruitResult2(String key) {
        byte result = DataStore.readByte(key);
        long generalId = DataStore.readLong(key);
        DataStore.readShort(key);
        DataStore.readShort(key);
        short tag = DataStore.readShort(key);
        short extra = DataStore.readShort(key);

        int index = GeneralCache.indexOfEntry(0, generalId);
        long slotKey = GeneralCache.getKeyR(0, index);
        SlotTable.setValue(slotKey, generalId);
        SlotTable.setTag(slotKey, tag);
        SlotTable.setExtra(slotKey, extra);
        if (result == 1) {
            int pageIndex = PageDataStore.indexOfId(GeneralCache.getKeyQ(0, index));
            byte effectCount = DataStore.readByte(key);

            byte[] effectIds = new byte[effectCount];
            int[] effectValues = new int[effectCount];
            for (int i = 0; i < effectCount; ++i) {
                effectIds[i] = DataStore.readByte(key);
                effectValues[i] = DataStore.readInt(key);
            }

            PageDataStore.setEffectIds(pageIndex, effectIds);
            PageDataStore.setEffectValues(pageIndex, effectValues);
        }

        if (result == 1) {
            TipDialog.visible = false;
            if (side == 1 && dropFlag == 0) {
                dropFlag = 1;
            }

            if (dropFlag == 1) {
                BattleView.resetState2();
                BattleView.setMapId(GeneralCache.getKeyQ(0, RoleManager.currentItemId));
                BattleView.setTab(2);
                SceneManager.setScene(12);
            } else {
                loadPageData(lastMode);
                markDirty();
            }
        } else {

            TipDialog.showTip(TextLoader.getText(1348, "", (String[][]) null));
            initSoldierLists();
            pendingAction = 2;
        }

    }

    public static String pollGeneralTab() {
        if (PanelManager.handlePanelInput("comGeneral", generalTab == 0 ? 3 : 2) == 2 || PanelManager.getPanelRect("comGeneral")[3] >= PanelManager.getPanelRect("comGeneral")[7] && generalTab == 0) {
            generalTab = 1;
            ScriptSystem.resetCounters();
        }

        if (generalTab == 1 && ItemGroups.getSelectedIndex("comGeneral") == 0 && (ScriptSystem.hasState(1) || ScriptSystem.hasFlag(1))) {
            generalTab = 0;
            ScriptSystem.resetCounters();
        }

        if (ScriptSystem.hasState(262144)) {
            generalTab = 1;
            TipDialog.startPressDelay();
            ItemGroups.selectItem("comGeneral", "comGeneral_return");
            ScriptSystem.resetCounters();
        } else if (ScriptSystem.hasState(131072)) {
            generalTab = 1;
            TipDialog.startPressDelay();
            ItemGroups.selectItem("comGeneral", "comGeneral_recruit");
            ScriptSystem.resetCounters();
        }

        String selected = ItemGroups.moveSelection("comGeneral", generalTab == 1 ? 3 : 2);
        return selected.endsWith("2") ? selected.substring(0, selected.length() - 1) : "";
    }

    public static void setScrollOffset(int value) {
        exchangeResult = value;
    }

    public static void loadGeneralList(String key) {
        DataStore.readByte(key);
        DataStore.readUTF(key);
        Role.setFlushGeneralTime(DataStore.readLong(key) + SceneManager.getTimeMillis());
        RoleTable.loadRoles(key);
        int count = DataStore.readByte(key);
        idList = new long[count];
        buttonLabels = new String[count];
        heroLevels = new byte[count];
        costList2 = new short[count];
        buffer = new byte[count];
        heroStats = new short[count][5];
        for (int i = 0; i < count; ++i) {
            idList[i] = DataStore.readLong(key);
            buttonLabels[i] = DataStore.readUTF(key);
            heroLevels[i] = DataStore.readByte(key);
            heroStats[i][4] = (short) DataStore.readByte(key);
            costList2[i] = DataStore.readShort(key);
            buffer[i] = DataStore.readByte(key);
            heroStats[i][0] = DataStore.readShort(key);
            heroStats[i][1] = DataStore.readShort(key);
            heroStats[i][2] = DataStore.readShort(key);
            heroStats[i][3] = DataStore.readShort(key);
        }

        TipDialog.visible = false;
        if (addPointType == 1) {
            WorldMapScene.sceneState = 1;
            WorldMapScene.nextSceneTask = 10;
        } else {
            BattleView.pendingAction2 = 4;
        }
        pendingAction = 1;
        initLayout3();
    }

    public static void drawGeneralInfo3() {
        BattleScreen.showNoticeById((short) 5976);
        ItemGroups.drawGroup("comGeneral", generalTab == 1, false);
        int left = TipDialog.panelX + 5;
        int top = TipDialog.closeButtonY + 5;
        TipDialog.drawPanel(5, left, top, panelWidth2, panelHeight2);
        left += 5;
        top += 5;
        short iconId = configShort;
        int iconHeight = ScriptResourceApi.getImageHeight(iconId, 0);
        int iconWidth = ScriptResourceApi.getImageWidth(iconId, 0);
        String suffix = configEnabled ? "(" + TextLoader.getText(1219, "", (String[][]) null) + ")" : "";
        ScriptResourceApi.drawImage(iconId, left, top, 0);

        TipDialog.drawTextAt(commandName + suffix, left + iconWidth + 5, top + 3, 0, 16383799);
        TipDialog.drawTextAt(TextLoader.getText(1220, "", (String[][]) null) + ":" + GeneralCache.getName(checkFlagA), left + iconWidth + 5, iconHeight / 2 + top, 0, 13421772);
        top += iconHeight + 5;
        TipDialog.drawCenteredText(left - 2, top - 2, 10, panelWidth2 - 4, "", false);

        PanelManager.showPanel("comGeneral", left + panelWidth2 - 15, top + 3, panelHeight2 - iconHeight - 20);
        int[] clip = ScriptGraphics.getClip();
        ScriptGraphics.setClip(left, top - 3, panelWidth2, panelHeight2 - iconHeight - 20);
        int rowY = top - PanelManager.getPanelRect("comGeneral")[5];
        String[] labels = {TextLoader.getText(223, "", (String[][]) null) + ":", TextLoader.getText(1995, "", (String[][]) null) + ":", TextLoader.getText(1221, "", (String[][]) null) + ":", TextLoader.getText(1222, "", (String[][]) null) + ":", TextLoader.getText(1223, "", (String[][]) null) + ":", TextLoader.getText(1224, "", (String[][]) null) + ":"};
        String[] values = {"" + TextLoader.getText(2267, "", new String[][] {{"", "" + (int) checkFlagB}}), "" + (int) configValues[0], "" + (int) configValues[1], "" + (int) configValues[2], "" + (int) configValues[3], "" + (int) configValues[4]};
        for (int row = 0; row < labels.length; ++row) {
            TipDialog.drawTextAt(labels[row], left + 0 + 3, lineHeight * row + rowY - 3, 0, 3381657);
            TipDialog.drawTextAt(values[row], 0 + (ScriptGraphics.getTextWidth(labels[row]) + left) + 3, lineHeight * row + rowY, 0, 8321219);
        }

        int textY = rowY + values.length * lineHeight;
        ScriptGraphics.setColor(3328089);
        ScriptGraphics.getWrappedTextHeight(TextLoader.getText(1225, "", (String[][]) null) + "\n" + TextLoader.getText(1218, "", (String[][]) null), left, textY, left, top, panelWidth2 - 20, panelHeight2 - iconHeight - 20);
        ScriptGraphics.setClip(clip[0], clip[1], clip[2], clip[3]);
    }

    public static void handleRecruitReply(String key) {
        byte result = DataStore.readByte(key);
        if (result == 0) {
            GeneralCache.updateEntry(0, key);
        }
        if (result == 0) {
            TipDialog.visible = false;
            BattleView.pendingAction2 = 0;

            loadPageData(lastMode);
        } else if (result == 1) {
            TipDialog.showTip(TextLoader.getText(1349, "", (String[][]) null));
            growMode = 2;

        } else {
            TipDialog.showTip(TextLoader.getText(943, "", (String[][]) null));
            growMode = 2;
        }
    }

    public static int processPrisonAction() {
        int result = 0;
        if (GeneralCache.indexOfEntry(mode2, generalKey) < 0) {
            TipDialog.showTip(TextLoader.getText(2076, "", (String[][]) null));
        } else if (activeState == 0) {
            result = handlePrisonRescue();
        } else {
            int choice;
            if (activeState == 2) {
                choice = handleResumeMenu();
                if (choice == 0) {
                    activeState = 0;
                } else if (choice == 1) {
                    if (BattleView.rewardAmount > Role.getCoin()) {
                        activeState = 0;
                        TipDialog.showTip(TextLoader.getText(201, "", (String[][]) null));
                    } else {
                        BattleView.sendCommand(4664, fiefId, generalKey, 0);
                        TipDialog.showTip(TextLoader.getText(1226, "", (String[][]) null));
                    }
                } else if (choice == 2) {
                    if (BattleView.rewardAmountAlt > UserSession.getLastLoginTime()) {
                        activeState = 0;
                        TipDialog.showTip(TextLoader.getText(2098, "", (String[][]) null));
                    } else {
                        BattleView.sendCommand(4664, fiefId, generalKey, 1);
                        TipDialog.showTip(TextLoader.getText(1226, "", (String[][]) null));
                    }
                }

            } else if (activeState == 3) {
                choice = TipDialog.processTip();
                if (choice == 0) {
                    BattleView.sendCommand(4667, fiefId, generalKey, 0);
                    TipDialog.showTip(TextLoader.getText(1227, "", (String[][]) null));
                    activeState = 0;
                } else if (choice == 1) {
                    activeState = 0;
                }
            } else if (activeState == 4) {
                choice = handleResumeMenu();
                if (choice == 0) {
                    activeState = 0;
                } else if (choice == 1) {
                    if (BattleView.rewardAmount > Role.getCoin()) {
                        activeState = 0;
                        TipDialog.showTip(TextLoader.getText(201, "", (String[][]) null));
                    } else {
                        BattleView.sendCommand(4660, fiefId, generalKey, 0);
                        TipDialog.showTip(TextLoader.getText(1228, "", (String[][]) null));
                    }
                } else if (choice == 2) {
                    if (BattleView.rewardAmountAlt > UserSession.getLastLoginTime()) {
                        activeState = 0;
                        TipDialog.showTip(TextLoader.getText(2098, "", (String[][]) null));
                    } else {
                        BattleView.sendCommand(4660, fiefId, generalKey, 1);
                        TipDialog.showTip(TextLoader.getText(1228, "", (String[][]) null));
                    }
                }
            } else if (activeState == 5) {
                choice = TipDialog.processTip();
                if (choice == 0) {
                    BattleView.sendCommand(4662, fiefId, generalKey, 0);
                    TipDialog.showTip(TextLoader.getText(1229, "", (String[][]) null));
                    activeState = 0;
                } else if (choice == 1) {
                    activeState = 0;
                }
            }
            result = -1;
        }
        return result;
    }

    public static void loadPrisonEntry(String key) {
        DataStore.readByte(key);
        RoleTable.loadRoles(key);
        if (DataStore.readByte(key) == 0) {
            GeneralCache.loadSlot(0, key);
        } else {
            GeneralCache.updateEntry(0, key);
        }

        TipDialog.setTipVisible(false);
        loadPageData(lastMode);
    }

    public static void updatePrisonState() {
        if (activeState == 0) {
            drawPrisonInfo();
        } else if (activeState == 2) {
            drawResumePanel();
        } else if (activeState == 3) {
            TipDialog.paint();
        } else if (activeState == 4) {
            drawResumePanel();
        } else if (activeState == 5) {
            TipDialog.paint();
        }

    }

    public static void loadPrisonList(String key) {
        if (DataStore.readByte(key) == 0) {
            GeneralCache.loadSubEntries(key);
        } else {
            GeneralCache.updateEntry(0, key);
        }
        cityTimes = GeneralCache.getSubEntries(channelTime);
    }

    static void initPrisonPage() {
        String[] labels = {"", "", "", "", ""};
        panelWidth2 = TipDialog.panelWidth - 10;
        panelHeight2 = TipDialog.bottomY - 15 - buttonHeight;
        ItemGroups.removeGroup("GeneralPrison", true);
        CommandBuffer.addCommandWithText(labels[0], 8, 3221, 3221, "", popupWidth);
        CommandBuffer.addCommandWithText(labels[1], 8, 3212, 3212, "", popupWidth);
        CommandBuffer.addCommandWithText(labels[2], 8, 2547, 2547, "", buttonWidth);
        CommandBuffer.addCommandWithText(labels[3], 8, 2593, 2593, "", buttonWidth);
        CommandBuffer.addCommandWithText(labels[4], 8, 2595, 2595, "", buttonWidth);

        if (ItemGroups.getItemCount("GeneralPrison") == 0) {
            int buttonY = TipDialog.panelY + TipDialog.panelHeight - 5 - buttonHeight;

            if (mode2 == 0) {
                ItemGroups.addPositionedItem("GeneralPrison", labels[0], TipDialog.panelX + 5, buttonY);
                ItemGroups.addPositionedItem("GeneralPrison", labels[1], (screenWidth - popupWidth) / 2, buttonY);
            } else {
                ItemGroups.addPositionedItem("GeneralPrison", labels[3], TipDialog.panelX + 5, buttonY);
                ItemGroups.addPositionedItem("GeneralPrison", labels[4], (screenWidth - buttonWidth) / 2, buttonY);
            }

            ItemGroups.addPositionedItem("GeneralPrison", labels[2], TipDialog.panelX + TipDialog.panelWidth - 5 - buttonWidth, buttonY);
        }

        PanelManager.removePanel("GeneralPrison");
        PanelManager.addPanel("GeneralPrison", new short[] {});
        int rangeHeight = lineHeight * 15;
        PanelManager.setRange("GeneralPrison", TipDialog.panelWidth - 25, rangeHeight);
        listMode = 1;
    }

    public static void applyRecruitOutcome(String key) {
        boolean success = DataStore.readBoolean(key);
        String message = DataStore.readUTF(key);
        if (DataStore.readByte(key) == 0) {
            GeneralCache.loadSubEntries(key);
            GeneralCache.loadSlot(0, key);
        } else {
            GeneralCache.updateEntry(0, key);
        }

        RoleTable.loadRoles(key);
        SlotTable.load(key);

        cityTimes = GeneralCache.getSubEntries(channelTime);
        if (success) {
            if (dropFlag == 1) {
                if (generalIds == null) {
                    loadPageData((byte) 1);
                }

                TipDialog.setTipVisible(false);
                RoleManager.resetSelection();
                RoleManager.menuState = 6;
                RoleManager.showNotice(message);
            } else if (dropFlag == 0) {
                TipDialog.showTipWithType(message, 1);
                TipDialog.setTipVisible(true);
            }
        } else if (dropFlag == 1) {
            RoleManager.menuState = 8;
            TipDialog.showTipWithType(message, 1);
            TipDialog.setTipVisible(true);
        } else if (dropFlag == 0) {
            TipDialog.showTip(message);
            TipDialog.setTipVisible(true);
        }

    }

	/**
	 * Handles one frame of prisoner detail input. It returns 0 once the group is removed and -1
	 * while the page stays. While the tip is visible, input goes only to the tip.
	 */
	static int handlePrisonRescue() {
		if (TipDialog.visible) {
			if (TipDialog.processTip() == 0) {
				TipDialog.setTipVisible(false);
			}

			return -1;
		} else {
			int mode = PanelManager.handlePanelInput("GeneralPrison", listMode == 0 ? 3 : 2);
			// List mode becomes 1 when the panel returns 2, or when rect entry 3 reaches entry 7.
			if (mode == 2 || PanelManager.getPanelRect("GeneralPrison")[3] >= PanelManager.getPanelRect("GeneralPrison")[7]) {
				listMode = 1;
				if (mode == 2) {
					ScriptSystem.updateCounters();
				}
			}

			// State 131072 jumps to the first item and 262144 to the last used slot. Counters are
			// reset so the jump is not repeated.
			if (ScriptSystem.hasState(131072)) {
				TipDialog.startPressDelay();
				ItemGroups.setSelectedIndex("GeneralPrison", 0);
				ScriptSystem.resetCounters();
			} else if (ScriptSystem.hasState(262144)) {
				TipDialog.startPressDelay();
				ItemGroups.setSelectedIndex("GeneralPrison", ItemGroups.getFreeItemSlot("GeneralPrison") - 1);
				ScriptSystem.resetCounters();
			}

			// Going up from the first item in mode 1 returns to list mode 0.
			if (listMode == 1 && ItemGroups.getSelectedIndex("GeneralPrison") == 0 && ScriptSystem.hasState(1)) {
				listMode = 0;
				ScriptSystem.resetCounters();
			}

			String key = ItemGroups.moveSelection("GeneralPrison", listMode == 1 ? 3 : 2);
			// A key ending in "2" is a confirmed item. The suffix is stripped before comparing
			// with the action keys.
			if (key.endsWith("2")) {
				String[] actionKeys = new String[]{"GeneralPrison_rescue", "GeneralPrison_giveup", "GeneralPrison_return", "GeneralPrison_purchase", "GeneralPrison_rescue_relieve"};
				String action = key.substring(0, key.length() - 1);
				int slot = GeneralCache.indexOfEntry(mode2, generalKey);
				if (action.equals(actionKeys[0])) {
					if (GeneralCache.getRemainingAp(slot) > 0) {
						// The remaining time is in milliseconds, so dividing by 1000 gives
						// seconds. For example, 90000 shows as 90 seconds.
						TipDialog.showTipWithType(TextLoader.getText(1230, "di_再次营救", (String[][]) null) + TipDialog.formatDuration((long)(GeneralCache.getRemainingAp(slot) / 1000)), 1);
						TipDialog.setTipVisible(true);
					} else {
						BattleView.sendPrisonerCtrl(1, generalKey);
						TipDialog.showTipAndActivate(TextLoader.getText(1231, "di_联网营救消耗", (String[][]) null));
					}
				} else {
					if (action.equals(actionKeys[1])) {
						// This confirmation tip is type 0 and is not made visible here, unlike the
						// type 1 notices.
						TipDialog.showTipWithType(TextLoader.getText(1232, "di_放弃被俘", (String[][]) null) + GeneralCache.getNameQ(mode2, slot), 0);
						activeState = 3;
					} else if (action.equals(actionKeys[2])) {
						ItemGroups.removeGroup("GeneralPrison", true);
						return 0;
					} else if (action.equals(actionKeys[3])) {
						// Persuading is refused when the fief's general count equals the role
						// maximum. Only after that is the cooldown checked.
						if (GeneralCache.findIdsByKey(fiefId, 0).length == Role.getRoleNumMax()) {
							TipDialog.showTipWithType(TextLoader.getText(1233, "di_提示将领上限", (String[][]) null), 1);
							TipDialog.setTipVisible(true);
						} else if (GeneralCache.getRemainingAo(slot) > 0) {
							TipDialog.showTipWithType(TextLoader.getText(1234, "di_再次劝降", (String[][]) null) + TipDialog.formatDuration((long)(GeneralCache.getRemainingAo(slot) / 1000)), 1);
							TipDialog.setTipVisible(true);
						} else {
							BattleView.sendPrisonerCtrl(0, generalKey);
							TipDialog.showTipAndActivate(TextLoader.getText(1235, "di_联网劝降消耗", (String[][]) null));
						}
					} else if (action.equals(actionKeys[4])) {
						TipDialog.showTipWithType(TextLoader.getText(2163, "re_放弃俘虏", new String[][]{{"将领名", "" + GeneralCache.getNameQ(mode2, slot)}}), 0);
						activeState = 5;
					}
				}
			}

			return -1;
		}
	}

	/**
	 * The reads must follow the stream layout: a flag, a message, a mode byte, the mode's own
	 * data, then roles. For a mode other than 0 or 1, nothing is read before the roles.
	 */
	public static void loadEvent(String key) {
		boolean flagSet = DataStore.readBoolean(key);
		String message = DataStore.readUTF(key);
		byte mode = DataStore.readByte(key);
		if (mode == 0) {
			GeneralCache.loadSubEntries(key);
			GeneralCache.updateEntry(0, key);
		} else if (mode == 1) {
			GeneralCache.loadSlot(0, key);
		}

		RoleTable.loadRoles(key);
		cityTimes = GeneralCache.getSubEntries(channelTime);
		TipDialog.showTipWithType(message, 1);
		// The share dialog opens only when the flag is set and the text occurs after the first
		// character. A message that starts with it does not count.
		if (flagSet && message.indexOf("强化等级→20") > 0) {
			ShareChannel.loadShareChannel(ShareChannel.extraTextD);
		}
	}

	static void drawPrisonInfo() {
		if (mode2 == 0) {
			BattleScreen.showNoticeById((short) 3296);
		} else {
			BattleScreen.showNoticeById((short) 3289);
		}

		TipDialog.drawPanel(5, TipDialog.panelX + 5, TipDialog.closeButtonY + 5, prisonWidth, prisonHeight);
		ItemGroups.drawGroup("GeneralPrison", true, false);
		int x = TipDialog.panelX + 10;
		int y = TipDialog.closeButtonY + 10;
		PanelManager.showPanel("GeneralPrison", prisonWidth + x - 10, y, prisonHeight - 6);
		int[] clip = ScriptGraphics.getClip();
		// The previous clip is saved above and restored at the end. Every drawing step in between
		// is limited to the panel's inner area.
		ScriptGraphics.setClip(x, y - 3, prisonWidth, prisonHeight - 10);
		// scrolled top of the content
		int top = y - PanelManager.getPanelRect("GeneralPrison")[5];
		int slot = GeneralCache.indexOfEntry(mode2, generalKey);
		short icon = TipDialog.getArrowIcon(GeneralCache.getSlotT(mode2, slot), 0);
		int iconHeight = ScriptResourceApi.getImageHeight(icon, 0);
		int iconWidth = ScriptResourceApi.getImageWidth(icon, 0);
		// Centres the icon in a three-line band. For example, lineHeight 20 and iconHeight 40 put
		// it 10 pixels below the scrolled top.
		ScriptResourceApi.drawImage(icon, x, (lineHeight * 3 - iconHeight) / 2 + top, 0);
		String fiefLabel = TextLoader.getText(1984, "di_\u6807\u9898\u5c01\u5730", (String[][]) null) + ":";
		String cityLabel = TextLoader.getText(2171, "di_\u6240\u5728\u57ce", (String[][]) null) + ":";
		String expLabel = TextLoader.getText(1236, "di_\u7ecf\u9a8c", (String[][]) null);
		String loyaltyLabel = TextLoader.getText(1237, "di_\u5fe0\u8bda\u5ea6", (String[][]) null);
		String growthLabel = TextLoader.getText(1238, "di_\u6210\u957f\u503c", (String[][]) null);
		String forceLabel = TextLoader.getText(1221, "di_\u6b66\u529b", (String[][]) null) + ":";
		String intellectLabel = TextLoader.getText(1222, "di_\u667a\u529b", (String[][]) null) + ":";
		String commandLabel = TextLoader.getText(1223, "di_\u7edf\u5e05", (String[][]) null) + ":";
		String persuadedLabel = TextLoader.getText(1239, "di_\u88ab\u529d\u6b21\u6570", (String[][]) null);
		String rescueLabel = TextLoader.getText(1240, "di_\u8425\u6551\u6b21\u6570", (String[][]) null);
		String rescueLeftLabel = TextLoader.getText(1241, "di_\u8425\u6551\u5269\u4f59", (String[][]) null);
		String persuadeLabel = TextLoader.getText(1244, "di_\u529d\u964d\u6b21\u6570", (String[][]) null);
		String lordLabel = TextLoader.getText(1242, "di_\u5c06\u9886\u541b\u4e3b", (String[][]) null);
		String persuadeLeftLabel = TextLoader.getText(1243, "di_\u529d\u964d\u5269\u4f59", (String[][]) null);
		String rescuedLabel = TextLoader.getText(1245, "di_\u88ab\u6551\u6b21\u6570", (String[][]) null);
		TipDialog.drawTextAt(GeneralCache.getNameQ(mode2, slot) + "(" + TextLoader.getText(2267, "re_\u7b49\u7ea7",
				new String[][]{{"\u7b49\u7ea7", "" + GeneralCache.getSlotV(mode2, slot)}}) + stateLabels[GeneralCache.getSlotAh(mode2, slot)]
				+ ")", x + iconWidth + 5, top, 0, 8321219);
		int fiefY = lineHeight + top;
		int cityLevel = PageDataStore.getLevel(cityId);
		if (mode2 == 0) {
			TipDialog.drawTextAt(fiefLabel + GeneralCache.getTitleByKey(generalKey), x + iconWidth + 5, fiefY, 0, 6280918);
		} else {
			TipDialog.drawTextAt(fiefLabel + PageDataStore.getName(cityId) + "("
					+ TextLoader.getText(2267, "re_\u7b49\u7ea7", new String[][]{{"\u7b49\u7ea7", "" + cityLevel}}) + ")",
					x + iconWidth + 5, fiefY, 0, 6280918);
		}

		long cityPosition = PageDataStore.getParentId(cityId);
		String regionName = CityTable.getKey(cityPosition);
		// The substring needs a non-empty parent name, or it throws.
		String parentInitial = CityTable.getTypeName(cityPosition).substring(0, 1);
		int cityY = fiefY + lineHeight;
		if (mode2 == 0) {
			TipDialog.drawTextAt(cityLabel + GeneralCache.getTitleAu(generalKey) + "(" + parentInitial + "," + (int) GeneralCache.getShortsByKey(generalKey)[0] + ","
					+ (int) GeneralCache.getShortsByKey(generalKey)[1] + ")", x + iconWidth + 5, cityY, 0, 6280918);
		} else {
			TipDialog.drawTextAt(cityLabel + regionName + "(" + parentInitial + " " + CityTable.getParentId(cityPosition) + ","
					+ CityTable.getOwnerId(cityPosition) + ")", x + iconWidth + 5, cityY, 0, 6280918);
		}

		int dividerY = cityY + lineHeight;
		ScriptResourceApi.drawImage(2524, x, dividerY, 0);
		int listY = dividerY + ScriptResourceApi.getImageHeight(2524, 0);
		if (mode2 == 0) {
			long cooldown = GeneralCache.getRemainingAp(slot) / 1000;
			String[] labels = {expLabel, loyaltyLabel, growthLabel, forceLabel, intellectLabel, commandLabel, persuadedLabel, rescueLabel, rescueLeftLabel, ""};
			String[] values = {GeneralCache.getSlotW(0, slot) + "/" + GeneralCache.getSlotX2(0, slot),
					GeneralCache.getSlotI(0, slot) + "/" + GeneralCache.getSlotJ(0, slot), "" + GeneralCache.getSlotU(0, slot),
					"" + GeneralCache.getSlotY2(0, slot), "" + GeneralCache.getSlotZ(0, slot),
					"" + GeneralCache.getSlotA(0, slot), "" + GeneralCache.getSlotAb(0, slot),
					"" + GeneralCache.getSlotAc(0, slot), "", TipDialog.formatDuration(cooldown)};
			// the last two rows show the remaining cooldown only while it runs
			for (int i = 0; i < labels.length - (cooldown > 0L ? 0 : 2); i++) {
				TipDialog.drawTextAt(labels[i], x, ScriptGraphics.getLineHeight() * i + listY, 0, 3381657);
				TipDialog.drawTextAt(values[i], ScriptGraphics.getTextWidth(labels[i]) + x, ScriptGraphics.getLineHeight() * i + listY, 0, 8321219);
			}
		} else {
			long cooldown = GeneralCache.getRemainingAo(slot) / 1000;
			String lordName = GeneralCache.getNameAj(slot);
			// An empty lord name shows the "none" text instead.
			String lordText = lordName.equals("") ? TextLoader.getText(2043, "di_\u6807\u9898\u65e0", (String[][]) null) : lordName;
			String[] labels = {lordLabel, expLabel, loyaltyLabel, growthLabel, forceLabel, intellectLabel, commandLabel, persuadeLabel, rescuedLabel, persuadeLeftLabel, ""};
			String[] values = {lordText, GeneralCache.getSlotW(1, slot) + "/" + GeneralCache.getSlotX2(1, slot),
					GeneralCache.getSlotI(1, slot) + "/" + GeneralCache.getSlotJ(1, slot), "" + GeneralCache.getSlotU(1, slot),
					"" + GeneralCache.getSlotY2(1, slot), "" + GeneralCache.getSlotZ(1, slot),
					"" + GeneralCache.getSlotA(1, slot), "" + GeneralCache.getSlotAb(1, slot),
					"" + GeneralCache.getSlotAc(1, slot), "", TipDialog.formatDuration(cooldown)};
			for (int i = 0; i < labels.length - (cooldown > 0L ? 0 : 2); i++) {
				TipDialog.drawTextAt(labels[i], x, ScriptGraphics.getLineHeight() * i + listY, 0, 3381657);
				TipDialog.drawTextAt(values[i], ScriptGraphics.getTextWidth(labels[i]) + x, ScriptGraphics.getLineHeight() * i + listY, 0, 8321219);
			}
		}

		ScriptGraphics.setClip(clip[0], clip[1], clip[2], clip[3]);
	}

    /**
     * Mode byte 1 loads the slot, and any other value removes the memory file. The labels are laid
     * out again afterwards.
     */
    public static void applyEvent(String key) {
        if (DataStore.readByte(key) == 1) {
            GeneralCache.loadSlot(0, key);
        } else {
            GeneralCache.loadSubEntries(key);
        }

        layoutLabels();
        pageRefresh = false;
    }

    /**
     * Returns 1 for the first item, 2 for the second, and 0 after removing the group for the
     * third. It returns -1 while nothing is confirmed.
     */
    public static int handleResumeMenu() {
		int result = 1;
		String key = ItemGroups.moveSelection("resumutype", 3);
		if (ScriptSystem.hasState(262144)) {
			TipDialog.startPressDelay();
			ItemGroups.setSelectedIndex("resumutype", ItemGroups.getFreeItemSlot("resumutype") - 1);
			ScriptSystem.resetCounters();
		}

		if (key.endsWith("2")) {
			byte selected = ItemGroups.getSelectedIndex("resumutype");
			if (selected == 0) {
				return result;
			}

			if (selected == 1) {
				return 2;
			}

			if (selected == 2) {
				ItemGroups.removeGroup("resumutype", true);
				return 0;
			}
		}

		return -1;
	}

	/**
	 * The read order is a byte, a message, a mode byte, the slot data, then roles. The first byte
	 * is consumed only to keep the stream aligned.
	 */
	public static void finishEvent(String key) {
		// leading byte is read and not used
		DataStore.readByte(key);
		String message = DataStore.readUTF(key);
		if (DataStore.readByte(key) == 1) {
			GeneralCache.loadSlot(0, key);
		} else {
			GeneralCache.updateEntry(0, key);
			GeneralCache.loadSubEntries(key);
		}

		RoleTable.loadRoles(key);
		TipDialog.visible = true; // its wait was a notice (updateSkillCheck): the learn's tip is shown, as a hire's (applyRecruitMessage)
		TipDialog.showTipWithType(message, 1);
		layoutLabels();
		refreshSkillList();
	}

	public static void drawResumePanel() {
		TipDialog.drawPanel(4, panelX, panelY, panelWidth, panelHeight);
		// The inner frame leaves bottomMargin plus 15 pixels below. The text area inside it leaves
		// bottomMargin plus 25.
		TipDialog.drawPanel(5, panelX + 5, panelY + 5, panelWidth - 10, panelHeight - 15 - bottomMargin);
		ItemGroups.drawGroup("resumutype", true, true);
		int x = panelX + 10;
		int y = panelY + 10;
		ScriptGraphics.setColor(8321219);
		ScriptGraphics.getWrappedTextHeight(panelTitle, x, y, x, y, panelWidth - 20, panelHeight - 25 - bottomMargin);
	}

    /**
     * Reads a count as a short, then per entry a name, a cost short, a kind byte and a long time,
     * in that order. The order must match the stream. A negative count throws when the arrays are
     * created.
     */
    static void loadGeneralList2(String key) {
		long timeBase = SceneManager.getTimeMillis();
		short count = DataStore.readShort(key);
		generalNames2 = new String[count];
		costList = new short[count];
		entryKinds = new byte[count];
		entryTimes = new long[count];
		entryCount = count;
		for (int i = 0; i < count; i++) {
			generalNames2[i] = DataStore.readUTF(key);
			costList[i] = DataStore.readShort(key);
			entryKinds[i] = DataStore.readByte(key);
			// Each stored time is relative and is made absolute against the time taken before
			// reading. For example, a base of 1000000 plus a read 30000 gives 1030000.
			entryTimes[i] = DataStore.readLong(key) + timeBase;
		}
	}

	/**
	 * Handles the general popup. It returns 0 when the popup should close and -1 to keep it open.
	 */
	static int handleGeneralMenu() {
		String key = ItemGroups.moveSelection(popupGroups[0], 3);
		if (ScriptSystem.hasState(262144)) {
			TipDialog.startPressDelay();
			ItemGroups.setSelectedIndex(popupGroups[0], ItemGroups.getFreeItemSlot(popupGroups[0]) - 1);
			ScriptSystem.resetCounters();
		}

		if (key.endsWith("2")) {
			String action = key.substring(0, key.length() - 1);
			if (action.equals(buttonKeys[0])) {
				BattleScreen.flushPending = true;
				pendingAction = 2;
				setListSort((byte) 0);
				layoutLabels();
			} else if (action.equals(buttonKeys[1])) {
				// While busyState is 9, no other request is sent.
				if (busyState == 9) {
					TipDialog.showTip(TextLoader.getText(2297, "di_提示等待解雇", (String[][]) null));
					return 0;
				}

				int slot = GeneralCache.indexOfEntry(generalSide, generalIds[selectedGeneral]);
				// Refused when value D has reached value E for this general's slot.
				if (GeneralCache.getSlotD(generalSide, slot) >= GeneralCache.getSlotE(generalSide, slot)) {
					TipDialog.showTip(TextLoader.getText(1268, "di_提示体力已满", (String[][]) null));
					return 0;
				}

				BattleScreen.flushPending = true;
				pendingAction = 12;
				BattleView.openPage(5, 4632);
				BattleScreen.flushPending = true;
			} else if (action.equals(buttonKeys[2])) {
				pendingAction = 2;
				setListSort((byte) 0);
				layoutLabels();
				BattleScreen.flushPending = true;
				selectLabel(2);
			} else {
				if (action.equals(buttonKeys[3])) {
					int slot = GeneralCache.indexOfEntry(generalSide, generalIds[selectedGeneral]);
					soldierKind = SlotTable.getTag(GeneralCache.getKeyR(generalSide, slot));
					reinforceMax = SlotTable.getExtra(GeneralCache.getKeyR(generalSide, slot));
					int spare = GeneralCache.getSlotS(generalSide, slot);
					int capacityLeft = PageDataStore.findEffectValue(cityId, soldierKind);
					// Caps the spare soldiers at the general's extra plus the city's remaining
					// capacity. For example, spare 500, reinforceMax 200 and capacityLeft 100 send
					// 300. The cap is computed before the checks below refuse the order.
					if (spare > reinforceMax + capacityLeft) {
						spare = (int) (reinforceMax + capacityLeft);
					}

					if (soldierKind < 0) {
						TipDialog.showTip(TextLoader.getText(1297, "di_提示先配兵", (String[][]) null));
					} else if (capacityLeft <= 0) {
						TipDialog.showTip(TextLoader.getText(1246, "di_提示无可调兵", (String[][]) null));
					} else {
						sendGeneralWithSoldier(generalIds[selectedGeneral], 0, soldierKind, spare);
						TipDialog.showTipAndActivate(TextLoader.getText(1247, "di_联网补满兵力", (String[][]) null));
					}

					return 0;
				}

				if (action.equals(buttonKeys[4])) {
					return 0;
				}

				// After sending a recruit, the menu stays open because this branch falls through
				// to -1. The recall branch returns 0.
				if (action.equals(buttonKeys[20])) {
					TipDialog.showTipAndActivate(TextLoader.getText(1194, "di_联网招募将领", (String[][]) null));
                    sendGeneralWithSoldier(fiefId, idList[selectedIndex]);
				} else if (action.equals(buttonKeys[22])) {
					TipDialog.showTipAndActivate(TextLoader.getText(1204, "di_联网召回将领", (String[][]) null));
                    ExpeditionPage.sendRecallUnits(0, new long[]{generalIds[selectedGeneral]});
					return 0;
				}
			}
		}

		return -1;
	}

	/**
	 * The list is loaded before the page is switched, so the bottom panel is built from the new
	 * entries.
	 */
	public static void startGeneral(String key) {
		loadGeneralList2(key);
		currentPage = 42;
		initBottomPanel();
	}

	static void drawGeneralMenu() {
		TipDialog.drawPanel(4, ItemGroups.getGroupRect(popupGroups[0])[0] - 5, ItemGroups.getGroupRect(popupGroups[0])[1] - 5,
				ItemGroups.getGroupRect(popupGroups[0])[2] + 10, ItemGroups.getGroupRect(popupGroups[0])[3] + 10);
		ItemGroups.drawSelectedGroup(popupGroups[0], true);
	}

	/**
	 * The count is a signed byte, so a negative value throws. Nine arrays share that length and
	 * are filled field by field in stream order.
	 */
	public static void loadRecords(String key) {
		TipDialog.visible = false;
		recordHeader = new short[]{DataStore.readShort(key), DataStore.readShort(key)};
		byte count = DataStore.readByte(key);
		recordNames = new String[count];
		recordValues = new short[count];
		recordTypes = new byte[count];
		recordLevels = new short[count];
		recordForce = new short[count];
		recordIntellect = new short[count];
		recordCommand = new short[count];
		recordLoyalty = new short[count];
		recordExtra = new short[count];
		recordCount = count;
		for (int i = 0; i < count; i++) {
			recordNames[i] = DataStore.readUTF(key);
			recordValues[i] = DataStore.readShort(key);
			recordTypes[i] = DataStore.readByte(key);
			recordLevels[i] = DataStore.readShort(key);
			recordForce[i] = DataStore.readShort(key);
			recordIntellect[i] = DataStore.readShort(key);
			recordCommand[i] = DataStore.readShort(key);
			recordLoyalty[i] = DataStore.readShort(key);
			recordExtra[i] = DataStore.readShort(key);
		}

		// The visible count is reset to the full list before the list is rebuilt. The reply flag
		// is cleared only after the rebuild.
		visibleRecordCount = recordCount;
		refreshList();
		awaitingReply = false;
	}

    // ---- replies to the general requests that had no handler ----

    /** A general's request answered with result byte; a failure carries its reason, a success the general's entry. */
    static boolean readGeneralReply(String key, boolean withRoles) {
        TipDialog.setTipVisible(false);
        byte result = DataStore.readByte(key);
        if (result != 0) {
            TipDialog.showTip(DataStore.readUTF(key));
            return false;
        }
        if (withRoles) {
            RoleTable.loadRoles(key);
        }
        GeneralCache.updateEntry(0, key);
        markDirty();
        loadPageData(lastMode);
        return true;
    }

    /** Rename (4628): result byte, then the general id and its new name. */
    public static void onReply32236(String key) {
        TipDialog.setTipVisible(false);
        if (DataStore.readByte(key) != 0) {
            TipDialog.showTip(DataStore.readUTF(key));
            return;
        }
        int index = GeneralCache.indexOfEntry(0, DataStore.readLong(key));
        String name = DataStore.readUTF(key);
        if (index >= 0) {
            GeneralCache.setNameQ(0, index, name);
        }
        loadPageData(lastMode);
    }

    /** Build queue (4639): result byte, then the fief's slots. */
    public static void onReply32225(String key) {
        TipDialog.setTipVisible(false);
        if (DataStore.readByte(key) != 0) {
            TipDialog.showTip(DataStore.readUTF(key));
            return;
        }
        PageDataStore.loadEntryFromStream(key);
    }

    /** Paid actions opened as a buy page (4630, 4632, 4637): the bag changes too. */
    public static void onReply32234(String key) {
        readGeneralReply(key, true);
    }

    public static void onReply32232(String key) {
        readGeneralReply(key, true);
    }

    public static void onReply32227(String key) {
        readGeneralReply(key, true);
    }

    /** The hire of a general of the recruit list (4648, pendingAction 17's "comGeneral_recruit"). */
    public static void onReply32216(String key) {
        handleRecruitReply(key);
    }

    /** The general's other requests (4684); a general's equipment (4688) and a piece put on or off (4690) have their readers. */
    public static void onReply32180(String key) {
        readGeneralReply(key, false);
    }

    public static void onReply32176(String key) {
        loadPrisonList(key);
    }

    public static void onReply32174(String key) {
        applyRecruitOutcome(key);
    }

    /** A general's skills (4704), read as applyEvent reads its equipment (4688): mode 1 the generals, else the general's skills. */
    public static void onReply32160(String key) {
        if (DataStore.readByte(key) == 1) {
            GeneralCache.loadSlot(0, key);
        } else {
            GeneralCache.loadSubShorts(key);
        }
        pageRefresh = false;
        refreshSkillList();
    }

    /** The heartbeat's (-32496) general flag: non-zero when the generals changed on the server. */
    public static void onReply32496(byte changed) {
        if (changed != 0) {
            markDirty();
        }
    }
}
