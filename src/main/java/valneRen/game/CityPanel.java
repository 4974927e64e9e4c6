package valneRen.game;

import valneRen.data.Role;
import scriptAPI.api.DataStore;
import scriptAPI.api.ScriptGraphics;
import scriptAPI.api.ScriptSystem;
import scriptAPI.api.ScriptUtil;
import valneRen.data.CityTable;
import valneRen.data.ScriptState;
import valneRen.game.comUI.ItemGroups;
import valneRen.game.comUI.ListManager;
import valneRen.game.comUI.PanelManager;
import valneRen.game.comUI.TabBar;
import scriptAPI.api.ScriptResourceApi;
import valneRen.SceneManager;
import valneRen.data.RoleTable;
import valneRen.data.TextLoader;
import valneRen.data.PageDataStore;
import valneRen.net.PacketBuffer;
import valneRen.game.comUI.CommandBuffer;
import valneRen.game.comUI.RollField;
import valneRen.data.ScriptData;
import valneRen.data.WarData;
import java.lang.reflect.Array;
import valneRen.data.GeneralCache;

// City panel: shared state plus the wall, road and tower repair flow and its server responses.
public class CityPanel {
    public static long startTime;
    static int selectedCityId;
    static boolean infoLoaded;
    static boolean abdicated;
    static short[] cityXs;
    static short[] cityYs;
    static short[] cityOwnerIds;
    static short[] cityAllyIds;
    static short[] cityTotemIds;
    static short[] cityIconIds;
    static final String citymenu = "citymenu";
    static int cityCount;
    static int cityPage;
    static int[] cityGold;
    static int[] cityTroops;
    static int[] cityDefense;
    static int[] cityWalls;
    static int[] cityScores;
    static int[] cityKills;
    static int[] cityPopulations;
    static final String INFO_KEY = "info";
    static int infoScroll;
    static int infoMaxScroll;
    static int announceScroll;
    public static short[] cityCapacities;
    public static short[] cityCapacityMax;

    /**
     * Repair target index: 0 tower, 1 wall, 2 road. It selects both the tab mapping and the cost
     * formula.
     */
    public static byte repairTarget;
    public static byte repairOption;

    /**
     * Repair step: 0 is the opening phase of the panel and 1 is the ready phase where actions are
     * accepted.
     */
    public static byte repairStep;
    public static byte repairKind;
    static int repairCost;
    static short[] buildingIds;
    static short[] buildingLevels;
    static short[] buildingMaxLevels;
    static short[] buildingIcons;
    static short[] buildingStates;
    static int buildingCount;
    static int buildingIndex;
    static int loadStep;

    /**
     * Payment chosen for the pending repair: 0 food, 1 gold.
     */
    static byte repairPayment;
    static long announceTime;
    static final String ANNOUNCE_KEY = "announce";
    static String announcement;
    static byte announceState;
    static byte announceStep;
    static byte announceMode;
    static int tabCount;
    static byte lastTab;
    static final byte MODE_ZERO = 0;
    static final byte MODE_ONE = 1;
    static byte previousState;
    static long lastTick;
    static long startTick;
    static int menuIndex;
    static int menuCount;
    static byte inputState;
    static final byte STATE_ONE = 1;
    static final byte MODE_LIST = 2;
    static final byte STATE_TWO = 3;
    static long foodNeed;

    /**
     * Wall durability as {current, max}, read the same way as the tower array in the repair caps.
     */
    static int[] wallDurability;

    /**
     * Road durability as {current, max}, used for the road branch of the repair caps.
     */
    static int[] roadDurability;
    static final byte ICON_CODE_A = 73;
    static byte friendOrFoe;
    static final byte ICON_CODE_B = 89;
    static final byte actionCodeB = 88;
    static int selectedSlot;
    static final int SLOT_NONE = 0;
    static final int SLOT_FIRST = 1;
    static final int SLOT_SECOND = 2;
    static final int SLOT_THIRD = 3;
    static final int SLOT_FOURTH = 4;
    static short[][] slotIcons;
    static byte cityType;
    static String cityName;
    static byte cityStatus;
    static short cityPosX;
    static short cityPosY;
    static String ownerName;
    static String countryName;
    static long ownerId;
    static long allyId;
    static long lordId;
    static String allianceName;
    static int ownerLevel;
    static byte cityFlagA;
    public static byte cityFlagB;
    public static byte cityFlagC;
    public static byte cityFlagD;
    static final String PLAYER_KEY = "player";
    static int[] memberScores;
    static int[] memberContributions;
    static int memberCount;
    static String memberSummary;
    static boolean memberListReady;
    static int memberIndex;
    static final int SLOT_EMPTY = 0;
    static final String NEIGHBOR_KEY = "neighbor";
    static int neighborCount;
    static int neighborIndex;
    static final int ACTION_NONE = 0;
    static final String MANAGE_TAG = "manage";
    static final byte ICON_CODE_99 = 99;
    static final byte ICON_CODE_98 = 98;
    static final byte ICON_CODE_97 = 97;
    static final byte ICON_CODE_96 = 96;
    static final byte ICON_CODE_95 = 95;
    static final byte ICON_CODE_94 = 94;
    static final byte ICON_CODE_93 = 93;
    static final byte CODE_A = 77;
    static final byte CODE_B = 75;
    static short[][][] cityGrids;
    static short[][][] cityGridsB;
    static short[][] cityShortGridC;
    public static String[][] cityStringGrid;
    static byte cityKindCode;
    static long cityLongId;
    static byte cityIndex;
    static String cityLabel;
    static short ownerTitleId;
    static short cityTotem;
    static byte cityLevel;
    static byte cityGrade;
    static byte cityState;
    static int cityPopulation;
    static int cityPopulationMax;
    static int costGold;
    static int costStone;
    static int durability;
    static int maxDurability;
    static int repairCount;
    static String country;
    static byte iconIndex;
    static String cityCode;
    static String cityDesc;
    static int cityX;
    static long levyTime;
    public static boolean cityChanged;
    static int currentMode;
    static int MODE_NONE = 0;
    static final int MODE_JOIN = 2;
    static final int MODE_EXIT = 3;
    static final int MODE_APPOINT = 5;
    static final int MODE_TRAIT = 6;
    static final int MODE_TAX = 7;
    static final int MODE_FIEF = 8;
    static final int MODE_TOTEM = 9;
    static final int MODE_OFFICER = 10;
    static final int MODE_GUILD = 11;
    static final int MODE_SLOT = 12;
    static final int MODE_ALLY = 13;
    static final int MODE_EXTRA = 14;
    static final int MODE_15 = 15;
    static final int MODE_16 = 16;
    static final int MODE_17 = 17;
    static final int MODE_19 = 19;
    static final int MODE_20 = 20;
    static final int MODE_21 = 21;
    static final int MODE_22 = 22;
    static int cityY2;
    static int dialogState;
    static boolean levyRequested;
    static final String REPORT_KEY = "Report";
    static boolean electionOpen;
    static short[] electionIds;
    static int[] electionVotes;
    static int[] electionLevels;
    static final String COMP_MENU_KEY = "compmenu";
    static int compMenuIndex;
    static final String MY_SUPPORT_KEY = "MySupport";
    static int mySupportCount;
    static int mySupportIndex;
    static int supportTotal;
    static int supportPage;
    static int supportMaxPage;
    static int otherCompCount;
    static int otherCompIndex;
    static final String OTHER_COMP_LIST_KEY = "OtherCompList";
    static int supportSbCount;
    static int supportSbIndex;
    static int[] compIds;
    static int[] compVotes;
    static int[] compLevels;
    static int[] compRanks;
    static final String SUPPORT_SB_KEY = "SupportSB";
    static String compTitle;
    static boolean compLoaded;
    static int[] compSupports;
    static int compIndex;
    static boolean votePending;
    static int voteCount;
    static int voteMax;
    static int voteIndex;
    static long electionStart;
    static long electionEnd;
    static long voteStart;
    static long voteEnd;
    static String electionText;
    static boolean candidateJoined;
    static int[] candidateIds;
    static int[] candidateVotes;
    static int[] candidateLevels;
    static int candidateCount;
    static String candidateName;
    static int candidateIndex;
    static int[] reportIds;
    static int[] reportTimes;
    static int reportCount;
    static final String JOIN_BALLOT_LIST_KEY = "JoinBallteList";
    static int joinBallotIndex;
    static final String ACCESS_SUPPORT_LIST_KEY = "AccessSupportList";
    static int accessSupportIndex;
    static int[] accessSupportIds;
    static boolean accessListReady;
    static final String BATTLE_LABEL_NAME_KEY = "battle_lablname";
    static int[] battleIds;
    static int[] battleTimes;
    static int battleCount;
    static final String BATTLE_INFO_LIST_KEY = "battleinfolist";
    static int battleInfoIndex;
    static int battleInfoCount;
    static byte popupKind;
    static final byte KIND_A = 0;
    static final byte KIND_B = 2;
    static final byte KIND_C = 4;
    static final byte KIND_D = 6;
    static final byte KIND_E = 8;
    static final byte KIND_F = 12;
    static final byte KIND_G = 18;
    static final byte KIND_H = 14;
    static int reportIndex;
    static int[] reportTypes;
    static final String REPORT_COMP_LIST_KEY = "ReportCompList";
    static int reportCompIndex;
    static int reportCompCount;
    static int[] comperIds;
    static int[] comperVotes;
    static int[] comperLevels;
    static int[] comperRanks;
    static final String COMPER_DETAIL_LIST_KEY = "ComperDeatilList";
    static int comperCursor;
    static int comperCount;
    static final String SUPPORT_LIST_KEY = "SupportList";
    static int supportIndex;
    static int[] supportIds;
    static String supportText;
    static int supportMode;
    static final int SUPPORT_MODE_TWO = 2;
    static final int SUPPORT_MODE_ONE = 1;
    static int accessCount;
    static int accessIndex;
    static final String ACCESS_LABEL_NAME_KEY = "Access_LabelName";
    static int accessState;
    static int accessPage;
    static int accessMaxPage;
    public static final int RESULT_M2 = -2;
    public static final int RESULT_M3 = -3;
    public static final int RESULT_M4 = -4;
    public static final int RESULT_M5 = -5;
    public static final int RESULT_M6 = -6;
    public static final int RESULT_M7 = -7;
    public static final int RESULT_M8 = -8;
    public static final int RESULT_M9 = -9;
    static int resultCode;
    static String resultText;
    static byte[] itemTypes;
    static String[] itemNames;
    static short[] itemIcons;
    static short[] itemCounts;
    static byte[] itemLevels;
    static byte[] itemStates;
    static int[] itemPrices;
    static int[] itemValues;
    static int[] itemTimes;
    static int[] itemLimits;
    static int[] itemBonuses;
    static int[] itemDurations;
    static short[] itemCodes;
    static final byte CODE_16 = 16;
    static final byte CODE_22 = 22;
    static final byte CODE_24 = 24;
    static final byte CODE_52 = 52;
    static final byte CODE_54 = 54;
    static final byte CODE_64 = 64;
    static final byte CODE_65 = 65;
    static final byte CODE_66 = 66;
    static final byte CODE_67 = 67;
    static final byte CODE_68 = 68;
    public static byte confirmMode;
    public static String confirmText;
    public static byte confirmType;
    public static final byte SELECT_NONE = 0;
    public static final byte SELECT_FIRST = 1;
    public static final byte SELECT_SECOND = 2;
    static int listTop;
    static int listBottom;
    static byte listState;
    static long listTime;
    public static final int RESULT_ZERO = 0;
    public static final int RESULT_M1 = -1;
    static short[] totemIds;
    static short[] totemLevels;
    static String totemName;
    static short totemId;
    static short totemLevel;
    static String totemDesc;
    static int totemCount;
    static int totemIndex;
    static String[] garrNames;
    static String[] garrOwners;
    static byte[] garrTypes;
    static byte[] garrLevels;
    static byte[] garrStates;
    static byte[] garrFlags;
    static int garriCount;
    static int garrIndex;
    public static final int CODE_0 = 0;
    public static final int CODE_M1 = -1;
    public static final int CODE_M2 = -2;
    public static final int CODE_M3 = -3;
    public static final int CODE_M4 = -4;
    public static final int CODE_M5 = -5;
    public static final int CODE_M6 = -6;
    public static final int CODE_M7 = -7;
    public static final int CODE_M8 = -8;
    static short[] garrCodes;
    static String[] officerNames;
    static byte[] officerRanks;
    static String[] officerTitles;
    static String[] officerCities;
    static int officerCount;
    static int officerIndex;
    static long[] officerIds;
    static byte[] officerLevels;
    static String[] guildNames;
    static byte[] guildLevels;
    static byte[] guildFlags;
    static String[] guildLeaders;
    static String[] guildCountries;
    static long[] guildIds;
    static int[] guildMembers;
    static String[] compNames;
    static long[] compValues;
    static long[] garrValues;
    static byte[] dataType;
    static byte[] dataFlags;
    static byte[] memberFlags;
    static String[] dataNames;
    static byte[] memberRanks;
    static short[] dataIds;
    public static final int STATUS_ZERO = 0;
    public static final int STATUS_M1 = -1;
    public static final int STATUS_M2 = -2;
    public static final int STATUS_M3 = -3;
    public static final int STATUS_M4 = -4;
    public static final int STATUS_M5 = -5;
    public static final int OPTION_ZERO = 0;
    public static final int OPTION_M1 = -1;
    public static final int OPTION_M2 = -2;
    public static final int VALUE_ZERO_B = 0;
    public static final int VALUE_ONE = 1;
    public static final int VALUE_M1_B = -1;
    public static final int VALUE_M2_B = -2;
    public static final int VALUE_M4_B = -4;
    public static final int VALUE_M5_B = -5;
    public static final int VALUE_M6_B = -6;
    public static final int VALUE_M3_B = -3;
    public static final byte BYTE_M1 = -1;
    public static final byte BYTE_ZERO = 0;
    public static final byte BYTE_ONE = 1;
    public static final byte BYTE_TWO = 2;
    static long mineSeq;
    static short playerSeq;
    static int mineCount;
    public static final int CODE_M9 = -9;
    public static int[] cityIds;
    public static long[] cityLongIds;
    public static short[][] cityXYGrid;
    public static int[][] rewardValues;
    public static long[][] rewardIds;
    public static String[][] cityLists;
    public static long[][] rewardTimes;
    public static final int ITEM_ZERO = 0;
    public static final int ITEM_M1 = -1;
    public static final int ITEM_M2 = -2;
    public static final int ITEM_TWO = 2;
    public static final int ENTRY_ZERO = 0;
    public static final int ENTRY_M1 = -1;
    public static final int ENTRY_M2 = -2;
    public static final int ENTRY_TWO = 2;
    static byte joinState;
    public static final int RESPONSE_ZERO = 0;
    public static final int RESPONSE_M1 = -1;
    public static final int RESPONSE_M2 = -2;
    public static final int RESPONSE_M3 = -3;
    public static final int RESPONSE_M4 = -4;
    public static final int RESPONSE_M5 = -5;
    public static final int RESPONSE_M6 = -6;
    static short[] deployIds;
    static int[] neighborIds;
    static int[] neighborStates;
    private static int[] slotEnds;
    private static int[] cannonRange;

    // tower durability as {current, max}
    private static int[] towerDurability;
    private static final byte ICON_CODE_101 = 101;
    private static final int ROW_23 = 23;
    private static final int ROW_24 = 24;
    private static long pendingTime;
    private static int bonusX;
    private static int bonusY;
    private static short[] itemBounds;
    private static long[] pendingIds;
    private static int[] pendingCounts;
    private static int[] pendingStates;
    private static final int FLOW_0 = 0;
    private static final int FLOW_1 = 1;
    private static final int FLOW_2 = 2;
    private static final int FLOW_3 = 3;
    private static int itemSelected;
    private static String pendingText;
    static byte[] levyCosts;
    static String[] ownerTitles;
    static short[] cityCodes;
    static short[] cityAnimCounts;
    static String[][] cityTextGrid;
    static short[][] cityShortGridD;
    static byte[][] cityByteGrid;
    static short[][] iconTable;
    static String[] cityNames2;
    static short[] cityRankIcons;
    static byte[] cityLevels2;
    static short[] cityTotems;
    static int cityInfoCount;
    static int cityInfoIndex;
    static String[] cityNames;
    static short[] cityAreaIds;
    static byte[] cityStates;
    static int[] cityCounts;
    static String[] cityLeaders;
    static short[] cityLeaderIcons;
    static byte[] cityTypes;
    static long[] cityOwnerUids;
    static long[] cityAllianceIds;
    static boolean[] campaignDefeated;
    private static short itemChoice;
    private static long itemStartTime;
    private static short[] totemItemIds;
    private static int totemItemCount;
    private static final String TOTEM_ITEM_LIST_KEY = "ITEMLIST_CITY_TOTEM";
    private static int totemItemIndex;
    private static int totemItemPage;
    private static short[] totemBonuses;
    private static short[] totemCosts;
    private static short joinItemId;
    private static int joinItemState;
    private static final int NET_ONE = 1;
    private static short exitItemId;
    private static int exitItemState;
    private static final int NET_TWO = 1;
    private static short moveItemId;
    private static int moveItemState;
    private static final int NET_THREE = 1;
    private static short levyItemId;
    private static short levyItemCount;
    static long lastRequestTime;
    static int tableMode;
    static String title;
    static String detail;
    static int menuPhase;
    static int screenWidth = ScriptUtil.getScreenWidth();
    static int screenHeight = ScriptUtil.getScreenHeight();

    /**
     * Margin scales with screen width at 5 per 240 pixels, so a 240-wide screen gives 5 and a
     * 480-wide screen gives 10. It is computed once, when the class is initialised.
     */
    static int margin = CityPanel.screenWidth * 5 / 240;
    static int marginY = 0;
    static int lineHeight2 = ScriptGraphics.getLineHeight();
    static int lineHeight3 = TipDialog.getFrameWidth(8);
    static int rowHeight2 = CityPanel.margin * 2 + 40;
    static int labelH = CityPanel.margin * 2 + 60;
    static int PAGE_NONE = 0;
    static int PAGE_ONE = 1;
    static int PAGE_TWO = 2;
    static int PAGE_THREE = 3;
    static int PAGE_FOUR = 4;
    static int PAGE_FIVE = 5;
    static int PAGE_SIX = 6;
    static int PAGE_SEVEN = 7;
    public static boolean busy = false;
    static boolean listDirty = false;
    static boolean waitingFinish = false;
    public static boolean active = false;
    static final short[][] cityCodePairs = {
        { 0x8CD, 0x8C5 }, { 0x8D1, 0x8C9 }, { 0x8F5, 0x8F1 }, { 0x8F6, 0x8F2 }, { 0x8F7, 0x8F3 }
    };
    static int TAB_INFO = 0;
    static int TAB_PLAYER = 2;
    static int TAB_NEIGHBOR = 4;
    static int TAB_REPORT = 6;
    static int TAB_BUILD = 8;
    static int TAB_MANAGE = 9;
    static int TAB_SUPPORT = 10;
    static int TAB_BATTLE = 14;
    static int TAB_ANNOUNCE = 15;
    private static int TAB_TOTEM = 16;
    static String REPAIR_WALL_KEY = "repairwall";
    static int titleHeight = ScriptGraphics.getLineHeight() + 10;

    /**
     * There is one flag per rank slot, six in all, matching the six slots allocated in
     * loadRankData.
     */
    static boolean[] loadedFlags = {false, false, false, false, false, false};
    static final short[] iconIds = {
        0x2F09, 0x1A67, 0x1A68, 0x1A69, 0x1A6A, 0x1A6B, 0x1A6C, 0x1A6D
    };
    static byte percentLimit = 100;
    static String emptyText = "";
    static String countryLevyHelp = valneRen.data.TextLoader.getText(258, "di_\u8bf4\u660e\u56fd\u5bb6\u5f81\u6536", (String[][]) null);
    static String countryInfoPanelKey = "Infopanel_Country ";
    static String commonInfoPanelKey = "Infopanel_Common ";
    static String lordElectionHelp = valneRen.data.TextLoader.getText(267, "di_\u8bf4\u660e\u57ce\u4e3b\u7ade\u9009", (String[][]) null);
    static final short[][] supportTabIcons = {{2217, 2216}, {2219, 2218}};
    static final short[][] accessTabIcons = {{2213, 2212}, {2211, 2210}};
    static final short[][] battleTabIcons = {{2213, 2212}, {2209, 2208}};
    static String[] popupKeys = {"popup_pro", "popup_in"};
    static String PROPOSAL_POPUP = "proPopup";
    static short[][] popupIcons = {{2942, 2942}, {2938, 2938}};
    static boolean inputLocked = false;
    static boolean pendingRefresh = false;
    static int focusIndex2 = -1;
    static String responseState = "responsing";
    static boolean alertShown = false;
    static long[] emptyIds = new long[0];
    static int hoverIndex = -1;
    static byte selectedKind = -1;
    static int focusIndex = -1;
    private static boolean pendingRequest = false;
    private static boolean requestBusy = false;
    static int cursorIndex;
    static boolean panelOpen;
    static boolean dataReady;
    public static boolean busy3 = false;
    public static byte tabIndex;
    public static long[] cityLongs;
    public static int[][] cityIntGrid;
    public static long[][] cityLongGrid2;
    public static short[][] cityShortGrid;
    public static short[] cityRect;

    /** 竞选列表选中项索引 */
    static int selectedIndex;
    static int collectState;
    static int collectCount;
    static int collectMax;
    static long copperGot;
    static long copperNeed;
    static long foodGot;
    static boolean lastSuccess;
    static final short[][] emptyGrid = new short[][]{{2253, 2245}, {2257, 2249}, {2293, 2289}, {2294, 2290}, {2295, 2291}};
    static int[] garrisonCounts;
    static int focusLevel;
    static int dialogStep;
    static int pressCounter;
    static int headerHeight = ScriptGraphics.getLineHeight() + 10;
    static int panelWidth;
    static int panelHeight;
    static boolean joinRequested;
    static byte buttonStateB;
    static short[] cityY;
    static short[] cityWidth;
    static short[] levelOneRect;
    static short[] cityHeight;
    static short[] cityLevels;
    static int cityRank;
    static byte nextState2;
    static int myMemberIndex;
    static short[] cityBounds;
    static short[] managePanelBounds;
    static short[] leftButtonBounds;
    static short[] gateBounds;
    static int enterTimer;
    static int eventType = -1;

    /** Text shown in the announcement panel. */
    static String announceText;
    private static boolean  busy2 = false;
    static long  durationMillis;
    static short[]  listBounds;
    static short[]  cityBounds2;
    static int   infoOpen;
    static int   mainState;
    static int[]  playerIds;
    static int[]  neighborBounds;
    static int[]  barracksBounds;
    static int[]  neighborFlags;
    static int[]  announceBounds;
    static int[]  dialogRect;
    static int[]  listRect;
    static int[]  joinIds;
    static int   playerCursor;
    static String joinText;
    static boolean emptyList;
    static int   neighborCursor;
    static int   neighborSlotState;
    static long  cityId2;
    static byte[] cityGrades;
    static String[] cityOwnerNames;
    static byte[] cityRanks;
    static String[] cityAllies;
    static int   neighborPageCount;
    static int   neighborPage;
    static long[] playerListData;
    static String[] playerNames;
    static String eventText;
    static short eventParam;
    static int   deployChoice;
    static short[] attackTroops;
    static int[] slotStarts;
    static int[] enemyLeft;
    private static long[] cityPowers;
    private static int[] cityExtraA;
    private static int[] cityExtraB;
    static short[] expelSlots;
    static short[] itemRanks;
    static int   delayStart;
    static int   delayEnd;
    static String[] listNames;
    static short[] listValues;
    static byte[] listFlags;
    static short[] itemFlags;
    static int[] listCounts;
    static String[] campaignNames;
    static short[] rowValues;
    static byte[] campaignLevels;
    static long[] rowStarts;
    static long[] campaignScores;
    static int lineHeight = ScriptGraphics.getLineHeight();
    static int menuState;
    static int garrisonCount;
    public static byte cityMode;
    static byte announceY;
    static byte repairFlag;
    static final byte STATE_IDLE = 0;
    static final byte STATE_ACTIVE = 1;
    static byte enterState;
    static long enterCityId;
    static long fiefCost;
    static byte fiefLevel;
    static byte initFlag;
    static long cityId;
    static int[] garrisonIds;
    static int[] garrisonMoney;
    static int lastAction;
    static int focusMode;
    static int hoverIndex2;
    static short[][] accessItems;
    static byte[][] fiefRanks;
    static short[][] fiefOffices;
    private static int itemAction;
    static int currentFiefLevel;
    static String currentOwner;
    static int TAB_BASE = 4;
    private static boolean totemPending = false;
    static int total;
    static String cityDescription;
    static boolean compactMode;
    static String ownerTitle;
    static byte bonusPercent;
    static int fiefCount;
    static int fiefMax;
    static String cityLeader;
    static short cityX3;
    static short cityX2;
    static short cityY4;
    static String cityKey;
    static short cityY3;

    /**
     * Protection state shown on the info panel.
     * <p>0: normal; 1: truce; 2: newcomer protection
     */
    static byte buttonStateC;
    static int leaderLevel;
    static byte flagA;
    static String cityName2;
    static byte cityLevel2;
    private static short pairA;
    public static boolean dirtyFlag;
    static int[] buttonsRepair;
    static int selectedButton;
    static int[] buttonsAlt;
    static int[] acceptButtonRect;
    static boolean isEmptyTime;
    static int levyLock;
    static int initContent;
    public static short[] cityTagValues;
    static int defaultView = 0;
    static String levyCommand;
    static long elapsedTime;
    static final String announceKey = "announce";
    static final int STATE_CONFIRM = 2;
    static boolean dualColumn;
    static short[] panelRect;
    static int[] popupRect;
    static int[] cancelRect;

    /** 竞选列表行高 */
    static int rowHeight;
    static int joinFlag;
    static int[] listBounds3;
    static int listStatus;
    static String listTitle;
    static int[] deployListRect;
    static int[] rankButtonsAlt;
    public static byte joinMode;
    static int pendingState;
    static byte cityMode2;
    static String infoPanelKey = "Infopanel_Common ";
    static String introText = TextLoader.getText(267, "di_说明城主竞选", (String[][])null);
    static final short[][] buttonImages = new short[][]{{2217, 2216}, {2219, 2218}};
    static boolean inCityList = false;
    static short[] manageClipRect;
    static short[] manageButtonRect;
    static byte pageMode;
    static byte subMode;
    static byte listMode;
    static int pendingValue;
    static byte viewMode;
    static final byte VIEW_MODE_FIRST = 0;
    static final byte VIEW_MODE_SECOND = 1;
    static byte nextViewMode;
    static long pendingId;
    static byte pendingType;
    static int savedOffset;
    static byte tabMode;
    static final byte TAB_MODE_FIRST = 1;
    static final byte TAB_MODE_SECOND = 2;
    static int selectState;
    static long targetCityId;
    static String targetCityName;
    static byte targetFlag;
    static byte detectState;
    static int menuWidth;
    static String[][] cityTexts;
    static byte dispatchMode;
    static long selectedHeroId;
    static final int ROW_COUNT = 3;
    static final int COLUMN_COUNT = 5;
    static int menuBottom;
    static int[] primaryButton;
    static int[] secondaryButton;
    static int listItemHeight;
    static int listIndex;
    static int listFocus;
    static int listCursor;
    static int savedListCursor;
    static int buttonFocus;
    static int otherCount;
    static int edgeMargin = CityPanel.screenWidth * 5 / 240;
    static int buttonSize = CityPanel.edgeMargin * 2 + 40;
    static int stateIdle = 0;
    static int stateOverview = 0;
    static int stateSupport = 2;
    static int stateOtherList = 4;
    static int stateManage = 6;
    static int stateDetail = 8;
    static int stateTalent = 9;
    static int stateUpgrade = 10;
    static int stateHome = 14;
    static int stateTown = 15;
    static byte screenMode = 100;
    static boolean autoRepair;
    static int listOffset;
    static int menuFocus;
    public static short[] awardIds;
    public static short[] awardIcons;
    public static byte awardType;
    public static byte awardFlag;
    public static byte awardLevel;
    static short[] itemIds;
    static int[] possData;
    static final byte CITY_CMD = 73;
    static final int FIRST_PAGE = 1;
    static int[] scrollData;
    static String targetName;
    static final int ROW_LIMIT = 3;
    static final int COL_LIMIT = 5;

    // 当前页面
    static int pageState;
    static int joinScroll;
    static int lastJoinIndex;
    static int itemIndex;
    static int joinFocus;
    static byte hqType;
    static short[] dataCodes;

    // City info panel layout.
    static int sideGap = CityPanel.screenWidth * 5 / 240;
    static int panelInset = TipDialog.getFrameWidth(8);
    static int STATE_JOIN_START = 10;
    static int STATE_JOIN_END = 14;
    static String repairWallKey = "repairwall";

    /**
     * Row pitch is one text line plus 10 pixels of spacing.
     */
    static int rowPitch = ScriptGraphics.getLineHeight() + 10;
    static String[] popupButtons = { "popup_pro", "popup_in" };
    static short[][] popupButtonRects = { { 2942, 2942 }, { 2938, 2938 } };
    static final byte actionCodeA = 89;
    static int actionKind;
    static final int ORDER_FIRST = 0;
    static final int ORDER_SECOND = 1;
    static final int ORDER_THIRD = 2;
    static final int ORDER_FOURTH = 3;
    static final int ORDER_FIFTH = 4;
    static short[][] rowRects;
    static byte pageFlag;
    static byte battleMode;
    static short savedX;
    static short savedY;
    static String titleText;
    static String detailText;
    static long battleId;
    static String statusText;
    static final int TAB_COUNT = 2;
    static int joinListState;
    static int[] accessRect;
    static int[] declineButtonRect;
    static int[] cancelButtonRect;
    static int rowHeightAlt;
    static int battleInfoState;
    static int subState;
    static int currentTab;
    static long deadline;
    static int lineHeightBar = TipDialog.getFrameWidth(8);
    static final short[][] extraRects = {};
    static final int MODE_ALLY3 = 2;
    static byte buttonStateD;
    static final String neighborTag = "neighbor";
    static int listCountPrev;
    static int[] listBounds2;
    static int[] rightBounds;
    static int[] supportSlotRectC;

    /** 下面各个按钮坐标 */
    static int[] bottomBounds;
    static int scrollIndex;
    static int garriIndex;
    static int footerIndex;
    static long savedValue;
    public static long waitStartTime;
    static final byte STATE_SUPPORT_LIST = 73;
    static final byte STATE_ACCESS = 89;
    static int scrollOffset;
    static int itemCount;
    static final int DEFAULT_INDEX = 0;
    static final String MANAGE_KEY = "manage";
    static int pageIndex;
    static final byte ACTION_CONFIRM = 99;
    static final byte ACTION_BACK = 98;
    static final byte ACTION_DETAIL = 97;
    static final byte ACTION_SUPPORT = 96;
    static final byte CANCEL_16 = 95;
    static final byte ACTION_DISMISS = 94;
    static final byte ACTION_REFRESH = 93;
    static final byte STATE_DEPLOY = 77;
    static final byte STATE_DETAIL = 75;
    static int pageAction;
    static int selectionIndex;
    static int supportCount;
    static int supportListPos;
    static int[] deployOkFrame;
    static int[] deployAltFrame;
    static int supportChoice;
    static int supportPressed;
    static int supportFocus;
    static int[] m_supportFrame;
    static String tipText;
    static int detailType;
    static int exitCode;
    static int battleState = -1;
    static String[] selfNames;
    static short[] selfIcons;
    static byte[] selfLevels;
    static short[] selfPosts;
    static String[] supporterNames;
    static short[] supporterIcons;
    static byte[] supporterLevels;
    static int[] supporterTroops;
    static long timestamp;

    /**
     * With a margin of 5 this gives a width of 70.
     */
    static int wideButtonWidth = CityPanel.margin * 2 + 60;
    public static boolean requestSent = false;
    static boolean waitStarted = false;
    static final short[] MANAGE_TEXT_IDS = {12041, 6759, 6760, 6761, 6762, 6763, 6764, 6765};
    static byte limitValue = 100;
    static final short[][] LABEL_COLORS = {{2213, 2212}, {2211, 2210}};
    static int[] infoButtonRect;
    public static byte fixCityMode;
    static final byte STATE_WAITING = 77;
    static final byte STATE_CLOSING = 75;
    static int textWidth;
    static byte requestType;
    static long requestCityId;
    public static boolean cityInfoReady;
    static int cityInfoState;
    static final int MODE_INFO = 0;
    static final int MODE_BATTLE = 2;
    static final int MODE_GARRISON = 3;
    static final int MODE_DETAIL = 5;
    static final int MODE_ALLY2 = 13;

    // 参战列表返回按钮区域
    static int[] joinBackRect;
    static int joinBattleCount;

    // 参战列表行高
    static int joinRowHeight;
    static int generalSelected;
    static boolean requesting;

    // 信息面板返回按钮区域
    static int joinTouchState;
    static int generalTouchState;

    // 开战时间，小于等于0表示仍在请求
    static long battleStartTime;

    // 图腾流程状态：0列表 1激活确认 2续期输入 3替换确认
    private static int totemState;
    private static long totemCityId;
    private static int totemCostIndex;
    private static String totemCityName;
    static String[] generalNames;
    static short[] generalIcons;
    static byte[] generalLevels;
    static short[] generalOffices;
    static int defenderTroops;
    static int wallDefense;
    private static short activeTotemId;
    private static long totemExpireTime;
    private static short[] totemFrameRect;
    private static int totemRowHeight;
    private static int totemTouchState;
    private static int totemSelected;
    private static short[] renewButtonRect;
    private static short[] totemBackRect;
    private static short pendingTotemId;
    private static int activateDialogState;
    private static short activateTotemId;
    private static int renewInputState;
    private static short renewTotemId;
    private static int replaceDialogState;
    private static short replaceTotemId;
    static long battleCityId;
    static int buttonWidth = CityPanel.margin * 2 + 40;
    static int pageMain = 0;
    static int pageInfo = 1;
    static int pageSiege = 2;
    static int pageTrait = 3;
    static int pageTax = 4;
    static int pageFief = 5;
    static int pageSub = 6;
    static int pageWait = 7;
    public static boolean showLoading = false;
    static int infoTabCount = 2;
    static int focusCity = -1;
    static byte relationType = -1;

    // 图腾信息请求已发出
    private static boolean totemLoading = false;
    static final byte iconCode99 = 99;
    static int pendingCy;
    static int activeTab;
    static String cityTitle2;
    static boolean panelFlag;
    static short[] secondaryBounds;
    static int[] infoValues;
    static int[] rosterValues;
    static int[] rankValues;
    static int[] statusValues;
    static short[] headerRect;
    static short[] bodyRect;
    static short[] footerRect;
    static final int DEFAULT_MODE = 1;
    static String loadingText;
    static final int ROW_LIMIT2 = 14;
    static int selectedRow;
    static int listGroup;
    static int defaultFocus;
    static int heroFocus;
    static int officerFocus;
    static int officerRow;
    static int wideFocus;
    static int levyMode;
    public static String pendingCityName;
    static short[][] officerIcons;
    static short[][] officerPosts;
    static short[] heroIcons;
    static short[] supportIcons;
    static int[] slotRect5;
    static byte viewType;
    static long campaignCityId;
    static int popupType;
    static int[] listRect2;
    static int expelCityId;
    static int campaignId;
    static String alertText;
    static String cityName3;
    static short mapCityX;
    static short mapCityY;
    static String ownerTitle2;
    static int mapWidth;
    static int mapHeight;
    static String[] memberNames;
    static String[] memberGuilds;
    static byte[] memberLevels;
    static byte[] memberPos;
    static int joinMode2;
    static byte[] sameCitySlots;
    static byte[] sameCitySexes;
    static byte[] sameCityLevels;
    static String[] sameCityGuilds;
    static String[] sameCityTitles;
    static long[] sameCityLocations;
    static int[] sameCityValues;
    static String[] sameCityOwners;
    static long[] sameCityVotes;
    static long[] sameCityExtras;
    static short[] sameCityRanks;
    static byte[] sameCityStates;
    static byte[] sameCityTypes;
    static byte[] sameCitySides;
    static String[] sameCityDescs;
    static byte[] sameCityFlags;
    static short[] sameCityIcons;
    static short[] sameCityPosX;
    static short[] sameCityPosY;
    static short[] campaignTroops;
    private static int[] retreatRect;
    private static int[] slotRect6;
    static short[] cityTags;
    static int nextState;
    static int stateJoin = 2;
    static int STATE_JOIN_FINAL = 15;
    private static int stateOther = 16;
    static boolean alertShownFlag = false;
    static long[] memberIds = new long[0];
    static int pendingCity;
    static int[] neighborRect;
    static byte menuTab;
    static final int STATE_IDLE2 = 1;
    static int cursorPos;
    static int eventState;
    static final byte itemListLimit = 24;
    public static int[] cityIdArray;
    public static long[][] cityLongGrid;
    static String[][] rankTitles;
    static short[] cityValues;
    static byte[] cityFlags;
    static short[] listItems;
    static int announceHeight = TipDialog.getFrameWidth(8);
    static int viewInfo = 0;
    static int stateGarrison = 3;
    static int stateRecall = 4;
    static int stateExpel = 5;
    static int stateStation = 6;
    static int stateRepair = 7;
    static int hoverRow = -1;
    static byte hintState = -1;
    static boolean cityLocked;
    static boolean flagG;

	static {
		levyCommand = TextLoader.getText(258, "di_\u8bf4\u660e\u56fd\u5bb6\u5f81\u6536", (String[][]) null);
	}

    /**
     * Per-frame driver for the repair panel. It returns 1 when the panel should close, 0 when the
     * command ending in "1" resets to step 1, and -1 to keep running.
     */
    public static int updateWallRepair() {
        int r;
        // Leaves step 0 when the panel update reports 2, or while still in step 0 once layout
        // value 7 is no longer above layout value 3. Step 0 passes 3 to the update and later steps
        // pass 2.
        if (valneRen.game.comUI.PanelManager.handlePanelInput("fixwall", repairStep == 0 ? 3 : 2) == 2
                || repairStep == 0 && valneRen.game.comUI.PanelManager.getPanelRect("fixwall")[7] <= valneRen.game.comUI.PanelManager.getPanelRect("fixwall")[3]) {
            repairStep = 1;
        }
        // Keeps the "fixcity" tab highlight in line with repairTarget. Under state 8 targets 0..2
        // map to tabs 1..3; under state 4 they map to 5, 0 and 1. Other targets leave the tab
        // unchanged.
        if (scriptAPI.api.ScriptSystem.hasState(8)) {
            if (repairTarget == 0) {
                valneRen.game.comUI.TabBar.setSelectedIndex("fixcity", 1);
            } else if (repairTarget == 1) {
                valneRen.game.comUI.TabBar.setSelectedIndex("fixcity", 2);
            } else if (repairTarget == 2) {
                valneRen.game.comUI.TabBar.setSelectedIndex("fixcity", 3);
            }
        } else if (scriptAPI.api.ScriptSystem.hasState(4)) {
            if (repairTarget == 0) {
                valneRen.game.comUI.TabBar.setSelectedIndex("fixcity", 5);
            } else if (repairTarget == 1) {
                valneRen.game.comUI.TabBar.setSelectedIndex("fixcity", 0);
            } else if (repairTarget == 2) {
                valneRen.game.comUI.TabBar.setSelectedIndex("fixcity", 1);
            }
        }
        // Closing needs step 1, item 1 selected, and state 1 or flag 1. Counters are reset so the
        // same input is not handled again next frame.
        if (repairStep == 1 && valneRen.game.comUI.ItemGroups.getSelectedIndex("fixwall") == 1
                && (scriptAPI.api.ScriptSystem.hasState(1) || scriptAPI.api.ScriptSystem.hasFlag(1))) {
            scriptAPI.api.ScriptSystem.resetCounters();
            r = 1;
        } else {
            // State 131072 forces a return to step 1 with the first item selected and the painter
            // reset, before the command lookup below.
            if (scriptAPI.api.ScriptSystem.hasState(131072)) {
                repairStep = 1;
                TipDialog.startPressDelay();
                valneRen.game.comUI.ItemGroups.setSelectedIndex("fixwall", 0);
                scriptAPI.api.ScriptSystem.resetCounters();
            }
            // The command id depends on the step: 3 in step 1 and 2 otherwise. Only the last
            // character decides the action: "2" starts the repair input, "1" resets to step 1 and
            // returns 0.
            String st = valneRen.game.comUI.ItemGroups.moveSelection("fixwall", repairStep != 1 ? 2 : 3);
            if (st.endsWith("2")) {
                // After starting the repair input the method still returns -1, so the panel stays
                // open behind the input.
                startWallRepair();
            } else if (st.endsWith("1")) {
                repairStep = 1;
                return 0;
            }
            r = -1;
        }
        return r;
    }

    /**
     * Handles the server reply to a lord appointment. The result byte is read first, then the city
     * records are always reloaded before the result is acted on. Result codes not listed here show
     * nothing.
     */
    public static void appointLord(String dp) {
        // Clears the waiting indicator first, so it goes away for every result code, including the
        // ones that show nothing.
        TipDialog.visible = false;
        byte type = scriptAPI.api.DataStore.readByte(dp);
        valneRen.data.CityTable.loadRecords(dp);
        if (type == -4) {
            TipDialog.showTip(valneRen.data.TextLoader.getText(2129, "di_\u6ca1\u6709\u6307\u5b9a\u541b\u4e3b", (String[][]) null));
            return;
        } else if (type == 1) {
            // Success marks the lord as abdicated and moves the menu to page seven. The title name
            // is cleared when it equals text 2268, so a stale title is not shown.
            abdicated = true;
            menuPhase = PAGE_SEVEN;
            if (ScriptState.getTitleText() != null && ScriptState.getTitleText().equals(valneRen.data.TextLoader.getText(2268, "di_\u519b\u9600", (String[][]) null))) {
                ScriptState.setTitleText("");
            }
            TipDialog.showTipWithType(valneRen.data.TextLoader.getText(322, "di_\u63d0\u793a\u8ba9\u8d24\u6210\u529f", (String[][]) null)
                    + RoleManager.homeNameInput[0], 1);
            return;
        } else if (type == -2) {
            TipDialog.showTip(valneRen.data.TextLoader.getText(307, "di_\u63d0\u793a\u6ca1\u6709\u6743\u9650", (String[][]) null));
            return;
        } else if (type == -5) {
            TipDialog.showTip(valneRen.data.TextLoader.getText(321, "di_\u63d0\u793a\u6307\u5b9a\u81ea\u5df1", (String[][]) null));
            return;
        } else if (type == -3) {
            TipDialog.showTip(valneRen.data.TextLoader.getText(314, "di_\u63d0\u793a\u5176\u4ed6\u9519\u8bef", (String[][]) null));
            return;
        } else if (type == -6) {
            TipDialog.showTip(valneRen.data.TextLoader.getText(323, "di_\u63d0\u793a\u90fd\u57ce\u8ba9\u8d24", (String[][]) null));
            return;
        }
    }

    // Opens the amount input for the chosen target (0 tower, 1 wall, 2 road), paid with food or gold.
    public static void startWallRepair() {
        // Acts only in step 1; calls in step 0 do nothing. payment 0 means food and 1 means gold,
        // and any other index does nothing.
        if (repairStep == 1) {
            byte payment = valneRen.game.comUI.ItemGroups.getSelectedIndex("fixwall");
            if (payment == 0) {
                repairPayment = 0;
                long food = Role.getFood();
                String text;
                long amount;
                if (repairTarget == 1) {
                    int missing = wallDurability[1] - wallDurability[0];
                    // Nothing is missing (or current exceeds max), so a message is shown and no
                    // input opens. inputState and repairKind stay unchanged.
                    if (missing <= 0) {
                        TipDialog.showTip(valneRen.data.TextLoader.getText(210, "di_\u63d0\u793a\u57ce\u5899\u6700\u5927", (String[][]) null));
                        return;
                    }
                    // Food cap is 60 per missing wall point, clipped to the food on hand. Example:
                    // wall 400/1000 gives missing 600, cap 36000; with only 20000 food the input
                    // max is 20000. missing * 60 is computed in int before comparing with the long
                    // food.
                    amount = missing * 60 < food ? missing * 60 : food;
                    repairKind = 0;
                    text = valneRen.data.TextLoader.getText(130, "di_\u57ce\u5899", (String[][]) null) + wallDurability[0] + "/" + wallDurability[1]
                            + "\n" + valneRen.data.TextLoader.getText(211, "di_\u7cae\u98df\u4fee\u5899", (String[][]) null);
                } else if (repairTarget == 2) {
                    int missing = roadDurability[1] - roadDurability[0];
                    if (missing <= 0) {
                        TipDialog.showTip(valneRen.data.TextLoader.getText(212, "di_\u9053\u8def\u6700\u5927", (String[][]) null));
                        return;
                    }
                    // Roads cost 300 food per missing point, five times the wall rate. Example:
                    // road 90/100 gives missing 10, cap 3000 food, or less if food is short.
                    amount = missing * 300 < food ? missing * 300 : food;
                    repairKind = 1;
                    text = valneRen.data.TextLoader.getText(2080, "di_\u9053\u8def", (String[][]) null) + ":" + roadDurability[0] + "/" + roadDurability[1]
                            + "\n" + valneRen.data.TextLoader.getText(213, "di_\u7cae\u98df\u4fee\u8def", (String[][]) null) + "\n";
                } else {
                    // Widened to long before subtracting so the product with 60 cannot overflow
                    // int, unlike the wall and road branches, which multiply in int. Example: max
                    // 5000, current 1200 gives missing 3800 and a food cap of 228000.
                    long missing = (long) towerDurability[1] - towerDurability[0];
                    if (missing <= 0L) {
                        TipDialog.showTip(valneRen.data.TextLoader.getText(2623, "di_\u70ae\u5854\u6700\u5927", (String[][]) null));
                        return;
                    }
                    amount = 60 * missing < food ? 60 * missing : food;
                    // The tower shares repairKind 1 with the road in both payment modes; only the
                    // wall uses 0.
                    repairKind = 1;
                    text = valneRen.data.TextLoader.getText(2619, "di_\u70ae\u5854", (String[][]) null) + ":" + towerDurability[0] + "/" + towerDurability[1]
                            + "\n" + valneRen.data.TextLoader.getText(2624, "di_\u7cae\u98df\u4fee\u5854", (String[][]) null) + "\n";
                }
                // The input range is 0 to the capped amount. inputState 2 marks that a numeric
                // input is now open for this repair; repairKind and repairPayment tell the later
                // send step what to repair and with which resource.
                CountryPage.openAdjustDialog(0L, amount, text, valneRen.data.TextLoader.getText(214, "di_\u7cae\u98df\u6570", (String[][]) null));
                inputState = 2;
            } else if (payment == 1) {
                repairPayment = 1;
                long gold = valneRen.data.UserSession.getLastLoginTime();
                // Zero or negative gold only shows a message. repairPayment has already been set
                // to 1, but no input opens.
                if (gold <= 0L) {
                    TipDialog.showTip(valneRen.data.TextLoader.getText(215, "di_\u63d0\u793a\u6ca1\u6709\u9ec4\u91d1", (String[][]) null));
                } else {
                    String text;
                    if (repairTarget == 1) {
                        int missing = wallDurability[1] - wallDurability[0];
                        if (missing <= 0) {
                            TipDialog.showTip(valneRen.data.TextLoader.getText(210, "di_\u63d0\u793a\u57ce\u5899\u6700\u5927", (String[][]) null));
                            return;
                        }
                        // Gold cap is missing / 1000 when that is below the gold on hand;
                        // otherwise all gold is offered. Integer division can reach zero, so any
                        // leftover bumps it to 1 to keep a nonzero maximum. Example: missing 2500
                        // gives 2, missing 400 gives 0 then 1.
                        if (missing / 1000 < gold) {
                            gold = missing / 1000;
                            if (gold == 0L && missing % 1000 > 0) {
                                gold = 1L;
                            }
                        }
                        repairKind = 0;
                        text = valneRen.data.TextLoader.getText(130, "di_\u57ce\u5899", (String[][]) null) + wallDurability[0] + "/" + wallDurability[1]
                                + "\n" + valneRen.data.TextLoader.getText(216, "di_\u9ec4\u91d1\u4fee\u5899", (String[][]) null)
                                + "\n";
                    } else if (repairTarget == 2) {
                        int missing = roadDurability[1] - roadDurability[0];
                        if (missing <= 0) {
                            TipDialog.showTip(valneRen.data.TextLoader.getText(212, "di_\u9053\u8def\u6700\u5927", (String[][]) null));
                            return;
                        }
                        // Same rounding as the wall case but at 500 points per gold. Example:
                        // missing 1200 gives 2, missing 300 gives 1 via the remainder rule.
                        if (missing / 500 < gold) {
                            gold = missing / 500;
                            if (gold == 0L && missing % 500 > 0) {
                                gold = 1L;
                            }
                        }
                        repairKind = 1;
                        text = valneRen.data.TextLoader.getText(2080, "di_\u9053\u8def", (String[][]) null) + ":" + roadDurability[0] + "/"
                                + roadDurability[1] + "\n"
                                + valneRen.data.TextLoader.getText(217, "di_\u9ec4\u91d1\u4fee\u8def", (String[][]) null) + "\n";
                    } else {
                        int missing = towerDurability[1] - towerDurability[0];
                        if (missing <= 0) {
                            TipDialog.showTip(valneRen.data.TextLoader.getText(2623, "di_\u70ae\u5854\u6700\u5927", (String[][]) null));
                            return;
                        }
                        // Tower gold uses the wall divisor of 1000, with the same bump to 1 when
                        // the quotient is 0 but points are missing.
                        if (missing / 1000 < gold) {
                            gold = missing / 1000;
                            if (gold == 0L && missing % 1000 > 0) {
                                gold = 1L;
                            }
                        }
                        repairKind = 1;
                        text = valneRen.data.TextLoader.getText(2619, "di_\u70ae\u5854", (String[][]) null) + ":" + towerDurability[0] + "/"
                                + towerDurability[1] + "\n"
                                + valneRen.data.TextLoader.getText(2625, "di_\u9ec4\u91d1\u4fee\u5854", (String[][]) null) + "\n";
                    }
                    CountryPage.openAdjustDialog(0L, gold, text, valneRen.data.TextLoader.getText(218, "di_\u9ec4\u91d1\u6570", (String[][]) null));
                    inputState = 2;
                }
            }
        }
    }

    /**
     * Reads a resource-change reply in a fixed order: success flag, message, display type, then a
     * selector byte. Selector 1 means city records follow; otherwise two longs follow, coin then
     * food. Reordering these reads would misparse the stream.
     */
    public static void handleResourceResponse(String dp) {
        // Cleared before parsing, so the waiting state ends even when the reply carries only a
        // notice.
        TipDialog.visible = false;
        boolean success = scriptAPI.api.DataStore.readBoolean(dp);
        String message = scriptAPI.api.DataStore.readUTF(dp);
        byte type = scriptAPI.api.DataStore.readByte(dp);
        if (scriptAPI.api.DataStore.readByte(dp) == 1) {
            valneRen.data.CityTable.loadRecords(dp);
        } else {
            Role.setCoin(scriptAPI.api.DataStore.readLong(dp));
            Role.setFood(scriptAPI.api.DataStore.readLong(dp));
        }
        // Display type 1 shows the message as a plain notice whatever the success flag. Other
        // types route it through RoleManager's result view with the success flag.
        if (type == 1) {
            TipDialog.showTip(message);
        } else if (success) {
            RoleManager.resultMessage = message;
            RoleManager.resultSuccess = true;
            RoleManager.showResult();
        } else {
            RoleManager.resultSuccess = false;
            RoleManager.resultMessage = message;
            RoleManager.showResult();
        }
    }

    /**
     * tabIndex picks one of three header strings here, so this panel expects tabIndex 0..2.
     */
    public static void drawWallPanel() {
        ItemGroups.drawGroup("fixwall", cityFlagC == 1 && cityFlagB == 0, false);
        short left = cityRect[0];
        short top = cityRect[1];
        TipDialog.drawPanel(5, left, top, panelWidth, panelHeight);
        short width = PanelManager.getPanelRect("fixwall")[5];
        // The caller's clip is restored at the end, so the wrapped help text cannot spill outside
        // the panel.
        int[] clip = ScriptGraphics.getClip();
        ScriptGraphics.setClip(left, top, panelWidth, panelHeight);
        int x = left + 5;
        int y = top + 5;
        TipDialog.drawTextAt(new String[]{TextLoader.getText(2619, "di_炮塔", (String[][]) null) + ":" + cannonRange[0] + "/" + cannonRange[1], TextLoader.getText(130, "di_城墙", (String[][]) null) + cityCounts[0] + "/" + cityCounts[1], TextLoader.getText(2080, "di_道路", (String[][]) null) + ":" + garrisonCounts[0] + "/" + garrisonCounts[1]}[tabIndex], x, y, 0, 8321219);
        y += lineHeight2;
        int h = y + lineHeight2;
        String line = "";
        if (tabIndex == 0) {
            line = TextLoader.getText(2620, "di_修塔说明", (String[][]) null);
        } else if (tabIndex == 1) {
            line = TextLoader.getText(208, "di_说明修墙", (String[][]) null);
        } else if (tabIndex == 2) {
            line = TextLoader.getText(209, "di_说明修路", (String[][]) null);
        }

        ScriptGraphics.setColor(3328089);
        ScriptGraphics.getWrappedTextHeight(line, x, h, left, top, panelWidth, panelHeight);
        ScriptGraphics.setClip(clip[0], clip[1], clip[2], clip[3]);
    }

    /**
     * The first byte set to 1 selects the record-table path. Otherwise the fields follow in a
     * fixed order, three bytes and then four longs, and each read moves the cursor on, so the
     * order of these reads must match the sender.
     */
    public static void loadRoleStats(String data) {
        TipDialog.visible = false;
        if (DataStore.readByte(data) == 1) {
            CityTable.loadRecords(data);
        } else {
            byte state = DataStore.readByte(data);
            byte count = DataStore.readByte(data);
            byte max = DataStore.readByte(data);
            long got = DataStore.readLong(data);
            long need = DataStore.readLong(data);
            long foodG = DataStore.readLong(data);
            long foodN = DataStore.readLong(data);
            collectState = state;
            collectCount = count;
            collectMax = max;
            copperGot = got;
            copperNeed = need;
            foodGot = foodG;
            foodNeed = foodN;
            // enterTimer is restarted at 10 each time fresh stats arrive, before the buttons are
            // laid out again.
            enterTimer = 10;
            layoutButtons();
        }

    }

    /**
     * The button row fits four buttons of equal width with three gaps. For example, with a panel
     * 400 wide and a button width of 50, gap2 = (400 - 10 - 200) / 3 = 63.
     */
    static void layoutPanel() {
        dialogStep = ScriptGraphics.getLineHeight() + 10;
        int width = margin * 2 + 40;
        int frameWidth = TipDialog.getFrameWidth(8);
        int gap2 = (TipDialog.panelWidth - 10 - width * 4) / 3;
        int cityy = ScriptUtil.getScreenWidth() - TipDialog.panelX * 2 - 10;
        int x3 = TipDialog.panelY + TipDialog.getFrameWidth(9) + TipDialog.getFrameWidth(4) + 10 + headerHeight;
        // The list is removed before it is added again, so a repeated layout does not leave a
        // second list under the same key.
        ListManager.removeList(REPAIR_WALL_KEY);
        short[] list3 = new short[]{(short)(TipDialog.panelX + 5), (short)(TipDialog.panelY + TipDialog.getFrameWidth(9) + TipDialog.getFrameWidth(4) + headerHeight + frameWidth + 10 + 5), (short)cityy, (short)(TipDialog.panelY + TipDialog.panelHeight - 2 - frameWidth - x3 - TipDialog.getFrameWidth(12) - 10 - 5)};
        ListManager.addList(REPAIR_WALL_KEY, list3);
        if (width == 82) {
            width += 8;
        }

        // In the bottom row, levelOneRect is "previous" in slot 0, cityLevels is the page box in
        // slot 1 and cityHeight is "next" in slot 2. cityY and cityWidth are the two tab-like
        // selectors above the list.
        levelOneRect = new short[]{(short)(TipDialog.panelX + 5), (short)(TipDialog.panelY + TipDialog.panelHeight - 2 - frameWidth), (short)width, (short)frameWidth};
        cityHeight = new short[]{(short)(TipDialog.panelX + 5 + width * 2 + gap2 * 2), (short)(TipDialog.panelY + TipDialog.panelHeight - 2 - frameWidth), (short)width, (short)frameWidth};
        cityLevels = new short[]{(short)(gap2 + (TipDialog.panelX + 5 + width)), (short)(TipDialog.panelY + TipDialog.panelHeight - 2 - frameWidth), (short)width, (short)frameWidth};
        cityY = new short[]{(short)(TipDialog.panelX + 5), (short)x3, (short)width, (short)frameWidth};
        cityWidth = new short[]{(short)(TipDialog.panelX + 5 + width + 5), (short)x3, (short)width, (short)frameWidth};
        // Sets up the -1 sentinel that handleInput turns into the tab's default slot.
        cityCount = -1;
        selectedIndex = 0;
        ScriptSystem.removeLabel("compage");
    }

    /**
     * The success flag and message are read before the branch byte, so this layout differs from
     * the other replies.
     */
    public static void applyRoleReply(String data) {
        boolean success = DataStore.readBoolean(data);
        String message = DataStore.readUTF(data);
        if (DataStore.readByte(data) == 1) {
            CityTable.loadRecords(data);
        } else {
            Role.setCoin(DataStore.readLong(data));
            Role.setFood(DataStore.readLong(data));
            ScriptState.setReward(DataStore.readLong(data));
            ScriptState.setExpireTime(DataStore.readLong(data));
        }

        lastSuccess = success;
        emptyText = message;
        // A null message falls back to the standard success or failure text for the result.
        if (emptyText == null) {
            if (lastSuccess) {
                emptyText = TextLoader.getText(324, "di_提示征收成功", (String[][]) null);
            } else {
                emptyText = TextLoader.getText(325, "di_提示征收失败", (String[][]) null);
            }
        }

    }

    /**
     * Returns 1 when the "next" button is confirmed while already at focus 3, otherwise the result
     * of changePage() or -1. focusLevel 0 means the list has focus, 1 to 3 mean the previous, page
     * and next buttons.
     */
    static int handleInput() {
        int lastCity = cityCount;
        if (ScriptSystem.applyFlagsInverted(1, levelOneRect[0], levelOneRect[1], levelOneRect[2], levelOneRect[3])) {
            focusLevel = 1;
            pressCounter = 0;
            TipDialog.startPressDelay();
            ScriptSystem.resetCounters();
        } else if (ScriptSystem.applyFlagsInverted(1, cityLevels[0], cityLevels[1], cityLevels[2], cityLevels[3])) {
            focusLevel = 2;
            pressCounter = 0;
            TipDialog.startPressDelay();
            ScriptSystem.resetCounters();
        } else if (ScriptSystem.applyFlagsInverted(1, cityHeight[0], cityHeight[1], cityHeight[2], cityHeight[3])) {
            focusLevel = 3;
            pressCounter = 0;
            TipDialog.startPressDelay();
            ScriptSystem.resetCounters();
        } else if (ScriptSystem.applyFlagsInverted(1, cityY[0], cityY[1], cityY[2], cityY[3])) {
            if (tabIndex == 3) {
                cityCount = 4;
            } else if (tabIndex == 4) {
                cityCount = 0;
            } else {
                cityCount = 2;
            }

            ScriptSystem.resetCounters();
        } else if (ScriptSystem.applyFlagsInverted(1, cityWidth[0], cityWidth[1], cityWidth[2], cityWidth[3])) {
            if (tabIndex == 3) {
                cityCount = 5;
            } else if (tabIndex == 4) {
                cityCount = 1;
            } else {
                cityCount = 3;
            }

            ScriptSystem.resetCounters();
        } else {
            if (ScriptSystem.hasState(8)) {
                if (tabIndex == 3) {
                    if (cityCount == 5) {
                        TabBar.setSelectedIndex("fixcity", 4);
                    } else {
                        ++cityCount;
                    }
                } else if (tabIndex == 4) {
                    if (cityCount == 1) {
                        TabBar.setSelectedIndex("fixcity", 5);
                    } else {
                        ++cityCount;
                    }
                } else if (tabIndex == 5) {
                    if (cityCount == 3) {
                        TabBar.setSelectedIndex("fixcity", 0);
                    } else {
                        ++cityCount;
                    }
                }

                ScriptSystem.resetCounters();
            } else if (ScriptSystem.hasState(4)) {
                if (tabIndex == 3) {
                    if (cityCount > 0) {
                        --cityCount;
                    } else if (cityCount == 0) {
                        TabBar.setSelectedIndex("fixcity", 2);
                    }
                } else if (tabIndex == 4) {
                    if (cityCount > 0) {
                        --cityCount;
                    } else if (cityCount == 0) {
                        TabBar.setSelectedIndex("fixcity", 3);
                    }
                } else if (tabIndex == 5) {
                    if (cityCount > 2) {
                        --cityCount;
                    } else if (cityCount == 2) {
                        TabBar.setSelectedIndex("fixcity", 4);
                    }
                }
            }

            if (focusLevel != 0) {
                if (ScriptSystem.hasState(2)) {
                    if (cityFlagB == 1) {
                        focusLevel = -1;
                    } else if (focusLevel < 3) {
                        ++focusLevel;
                    } else if (focusLevel == 3) {
                        focusLevel = -1;
                        return 1;
                    }

                    ScriptSystem.resetCounters();
                } else {
                    if (ScriptSystem.hasState(65536)) {
                        return changePage();
                    }

                    if (ScriptSystem.hasState(1)) {
                        if (focusLevel > 0) {
                            --focusLevel;
                        }

                        ScriptSystem.resetCounters();
                    }
                }
            }

            // updateInput packs events into its return value: a value of 10000 or more is a chosen
            // row plus 10000, a value equal to the item count means the cursor ran past the last
            // row, -1 means it ran above the first, and -100 or less encodes a row as -(row +
            // 100). For example, -103 becomes row 3 and 10002 becomes row 2.
            selectedIndex = ListManager.updateInput(REPAIR_WALL_KEY, 3);
            cityRank = ListManager.getCursor(REPAIR_WALL_KEY);
            if (ListManager.getItemCount(REPAIR_WALL_KEY) != 0) {
                // Choosing a row hands focus back to the list (focus 0) before changePage runs, so
                // that call sends no page request.
                if (selectedIndex >= 10000) {
                    selectedIndex -= 10000;
                    focusLevel = 0;
                    changePage();
                } else if (selectedIndex == ListManager.getItemCount(REPAIR_WALL_KEY)) {
                    selectedIndex = ListManager.getItemCount(REPAIR_WALL_KEY) - 1;
                    if (selectedIndex == ListManager.getItemCount(REPAIR_WALL_KEY) - 1) {
                        focusLevel = 1;
                    }
                } else if (selectedIndex == -1) {
                    selectedIndex = 0;
                } else if (selectedIndex <= -100) {
                    selectedIndex = -selectedIndex - 100;
                    focusLevel = 0;
                }
            }
        }

        // layoutPanel sets cityCount to -1, which forces the first pass to pick the default slot
        // for the tab and fill the list.
        if (lastCity != cityCount || cityCount == -1) {
            // Each tab owns two of the six slots: tab 4 uses 0 and 1, tab 3 uses 4 and 5, and any
            // other tab uses 2 and 3. cityCount must stay within 0..5 to index loadedFlags and the
            // grids.
            if (tabIndex == 4) {
                if (cityCount == -1) {
                    cityCount = 0;
                }
            } else if (tabIndex == 3) {
                if (cityCount == -1) {
                    cityCount = 4;
                }
            } else if (cityCount == -1) {
                cityCount = 2;
            }

            // Rows already held for the slot are shown at once. Otherwise the list is emptied and
            // page 1 is requested. loadedFlags marks a request as pending, and resetListing clears
            // it once rows exist.
            if (cityIntGrid != null && cityIntGrid[cityCount] != null && cityIntGrid[cityCount].length != 0 || loadedFlags[cityCount]) {
                resetListing();
            } else {
                ListManager.clearItems(REPAIR_WALL_KEY);
                if (tabIndex == 3) {
                    sendRepairRank(cityCount, 1);
                } else if (tabIndex == 4) {
                    sendRepairRank(cityCount, 1);
                } else {
                    sendRepairRank(cityCount, 1);
                }

                loadedFlags[cityCount] = true;
            }

            loadedFlags[cityCount] = true;
            resetListing();
        }

        // "compage" holds a page number typed into the input label. It is only acted on when it is
        // numeric, differs from the current page, no request is pending, and it falls within
        // 1..total pages.
        String label = ScriptSystem.getLabel("compage");
        if (!label.equals("") && ScriptUtil.isNumeric(label) && cityShortGrid != null && cityShortGrid[cityCount] != null && !label.equals("" + cityShortGrid[cityCount][0]) && !loadedFlags[cityCount]) {
            int page = ScriptUtil.parseIntSafe(label);
            if (page >= 1 && page <= cityShortGrid[cityCount][1]) {
                ListManager.clearItems(REPAIR_WALL_KEY);
                if (tabIndex == 3) {
                    sendRepairRank(cityCount, page);
                } else if (tabIndex == 4) {
                    sendRepairRank(cityCount, page);
                } else {
                    sendRepairRank(cityCount, page);
                }

                loadedFlags[cityCount] = true;
                ScriptSystem.removeLabel("compage");
            }
        }

        // A pending request keeps the waiting overlay up until the reply arrives.
        if (loadedFlags[cityCount]) {
            TipDialog.enableGlass();
        }

        return -1;
    }

    public static void loadScene(String message) {
        if (DataStore.readByte(message) == 1) {
            CityTable.loadRecords(message);
        } else {
            handleTimedEvent(message);
        }

    }

    /**
     * cityShortGrid[slot] holds {current page, total pages}. Focus 1 steps back a page, focus 2
     * opens the page-number input, and focus 3 steps forward. The step is skipped at either end
     * and while a request is pending, so repeated presses cannot stack requests.
     */
    static int changePage() {
        if (focusLevel != 0) {
            if (focusLevel == 1) {
                if (cityCount >= 0 && cityShortGrid != null && cityShortGrid[cityCount] != null) {
                    int page = cityShortGrid[cityCount][0];
                    if (page > 1 && !loadedFlags[cityCount]) {
                        --page;
                        ListManager.clearItems(REPAIR_WALL_KEY);
                        if (tabIndex == 3) {
                            sendRepairRank(cityCount, page);
                        } else if (tabIndex == 4) {
                            sendRepairRank(cityCount, page);
                        } else {
                            sendRepairRank(cityCount, page);
                        }

                        loadedFlags[cityCount] = true;
                    }
                }
            } else if (focusLevel == 2) {
                // The current page is used as the default text of the input. handleInput reads the
                // answer back under the same "compage" key.
                ScriptSystem.createLabel("compage", TextLoader.getText(115, "di_标题输入页码", (String[][]) null), "" + cityShortGrid[cityCount][0], 0, 1, 5, 1, false);
            } else if (focusLevel == 3) {
                if (cityCount >= 0 && cityShortGrid != null && cityShortGrid[cityCount] != null) {
                    int page = cityShortGrid[cityCount][0];
                    if (page < cityShortGrid[cityCount][1] && !loadedFlags[cityCount]) {
                        ++page;
                        ListManager.clearItems(REPAIR_WALL_KEY);
                        if (tabIndex == 3) {
                            sendRepairRank(cityCount, page);
                        } else if (tabIndex == 4) {
                            sendRepairRank(cityCount, page);
                        } else {
                            sendRepairRank(cityCount, page);
                        }

                        loadedFlags[cityCount] = true;
                    }
                }
            }
        }

        return -1;
    }

    /**
     * handleTimedEvent consumes its fields from the same data before the message is shown.
     * inputLocked is released whatever the event turns out to be.
     */
    public static void applyEventReply(String data) {
        TipDialog.visible = false;
        if (DataStore.readByte(data) == 1) {
            CityTable.loadRecords(data);
        } else {
            DataStore.readBoolean(data);
            String message = DataStore.readUTF(data);
            int current = eventType;
            handleTimedEvent(data);
            if (current == eventType) {
            }

            inputLocked = false;
            nextState2 = 54;
            showEventMessage(message);
        }

    }

    static void drawList() {
        int b1 = TipDialog.getFrameWidth(8);
        int paddingTop2 = TipDialog.panelX + 5;
        int paddingTop = TipDialog.panelY + TipDialog.getFrameWidth(12) + TipDialog.getFrameWidth(9) + TipDialog.getFrameWidth(12) + headerHeight + 10 + 8;
        int i = TipDialog.panelY + ScriptGraphics.getLineHeight() * 2 + 10 + headerHeight + b1 * 2;
        int j = ScriptUtil.getScreenWidth() - TipDialog.panelX * 2 - 10;
        TipDialog.drawPanel(5, TipDialog.panelX + 5, TipDialog.panelY + TipDialog.getFrameWidth(8) * 2 + 5, j, headerHeight);
        int panelX4 = TipDialog.panelX + 5;
        int panelY4 = TipDialog.panelY + TipDialog.getFrameWidth(8) * 2 + 5 + 5;
        TipDialog.drawCenteredFrame(levelOneRect[0], levelOneRect[1], 8, levelOneRect[2], 2612, focusLevel == 1);
        String progress = TextLoader.getText(219, "di_请求中", (String[][]) null);
        String progressText = cityCount < 0 || cityShortGrid == null || cityShortGrid[cityCount] == null ? progress : cityShortGrid[cityCount][0] + "/" + cityShortGrid[cityCount][1];
        TipDialog.drawCenteredText(cityLevels[0], cityLevels[1], 8, cityLevels[2], progressText, focusLevel == 2);
        TipDialog.drawCenteredFrame(cityHeight[0], cityHeight[1], 8, cityHeight[2], 2617, focusLevel == 3);
        if (tabIndex == 4) {
            TipDialog.drawCenteredFrame(cityY[0], cityY[1], 12, cityY[2], cityCount == 0 ? 2444 : 2445, cityCount == 0);
            TipDialog.drawCenteredFrame(cityWidth[0], cityWidth[1], 12, cityWidth[2], cityCount == 1 ? 2454 : 2455, cityCount == 1);
        } else if (tabIndex == 5) {
            TipDialog.drawCenteredFrame(cityY[0], cityY[1], 12, cityY[2], cityCount == 2 ? 2444 : 2445, cityCount == 2);
            TipDialog.drawCenteredFrame(cityWidth[0], cityWidth[1], 12, cityWidth[2], cityCount == 3 ? 2454 : 2455, cityCount == 3);
        } else {
            TipDialog.drawCenteredFrame(cityY[0], cityY[1], 12, cityY[2], cityCount == 4 ? 2444 : 2445, cityCount == 4);
            TipDialog.drawCenteredFrame(cityWidth[0], cityWidth[1], 12, cityWidth[2], cityCount == 5 ? 2454 : 2455, cityCount == 5);
        }

        TipDialog.drawCenteredText(TipDialog.panelX + 2, TipDialog.panelY + TipDialog.getFrameWidth(12) + TipDialog.getFrameWidth(9) + TipDialog.getFrameWidth(12) + headerHeight + 10 + 3, 10, j + 4, "", false);
        BattleScreen.drawTipBar();
        // An empty list shows "requesting" while the slot has a pending request, and "empty" text
        // otherwise. A slot of -1 is drawn as slot 0.
        if (ListManager.getItemCount(REPAIR_WALL_KEY) <= 0) {
            int idx = cityCount;
            if (idx < 0) {
                idx = 0;
            }

            TipDialog.drawPanel(5, paddingTop2, paddingTop, j, TipDialog.panelY + TipDialog.panelHeight - paddingTop - 5 - b1);
            TipDialog.drawTextOutlined(loadedFlags[idx] ? TextLoader.getText(53, "di_联网数据请求", (String[][]) null) : TextLoader.getText(5, "di_列表为空", (String[][]) null), paddingTop2 + 5, paddingTop + 10, 8321219, 0, 0);
            TipDialog.drawShadowText(loadedFlags[idx] ? TextLoader.getText(53, "di_联网数据请求", (String[][]) null) : TextLoader.getText(1903, "di_提示无排名", (String[][]) null), TipDialog.panelX + 10, panelY4, TipDialog.panelX + 10, panelY4, j, ScriptGraphics.getLineHeight(), 13421772, 0);
        } else {
            TipDialog.drawShadowText(new String[]{TextLoader.getText(220, "di_修筑值", (String[][]) null), TextLoader.getText(220, "di_修筑值", (String[][]) null), TextLoader.getText(220, "di_修筑值", (String[][]) null), TextLoader.getText(220, "di_修筑值", (String[][]) null), TextLoader.getText(220, "di_修筑值", (String[][]) null), TextLoader.getText(220, "di_修筑值", (String[][]) null)}[cityCount] + cityLongs[cityCount], TipDialog.panelX + 10, panelY4, TipDialog.panelX + 10, panelY4, j, ScriptGraphics.getLineHeight(), 13421772, 0);
            ListManager.drawList(REPAIR_WALL_KEY, TipDialog.panelX + j, paddingTop, TipDialog.panelY + TipDialog.panelHeight - 2 - b1 - b1 / 2 - (TipDialog.panelY + ScriptGraphics.getLineHeight() * 2 + headerHeight + b1 + 10) - 10);
            // The clip is saved and restored so rows scrolled past the list area are not painted
            // over the buttons.
            int[] clip = ScriptGraphics.getClip();
            ScriptGraphics.setClip(TipDialog.panelX + 5, paddingTop - 3, j, ListManager.getStats(REPAIR_WALL_KEY)[3]);
            short offset = ListManager.getStats(REPAIR_WALL_KEY)[4];

            for(int k = 0; k < ListManager.getItemCount(REPAIR_WALL_KEY); ++k) {
                int left = ListManager.itemOffset(REPAIR_WALL_KEY, k);
                // A row is drawn only if part of it lies in the visible window. Its top relative
                // to the view is left - offset, so the row is drawn when its bottom edge is above
                // 0 and its top is not below the view height (stats[3]).
                if (dialogStep + left - offset > 0 && left - offset <= ListManager.getStats(REPAIR_WALL_KEY)[3]) {
                    TipDialog.drawPanel(5, paddingTop2, paddingTop + left - offset, j - 10, dialogStep);
                    int flag;
                    // The highlight shows only while the list has focus (focus 0) and the row is
                    // under the cursor.
                    if (focusLevel == 0 && cityRank == k) {
                        flag = 1;
                    } else {
                        flag = 0;
                    }

                    TipDialog.drawTextAt(cityIntGrid[cityCount][k] + ". " + cityStringGrid[cityCount][k], paddingTop2 + 5, paddingTop + 5 + left - offset, 0, flag != 0 ? BattleScreen.paletteColors[0] : 8321219);
                    TipDialog.drawTextAt("(" + cityLongGrid2[cityCount][k] + ")", paddingTop2 + 5 + ScriptGraphics.getTextWidth(k + 1 + ". " + cityStringGrid[cityCount][k]) + 20, paddingTop + 5 + left - offset, 0, flag != 0 ? BattleScreen.paletteColors[0] : 8321219);
                    if (flag != 0) {
                        TipDialog.drawPanel(3, paddingTop2 - 2, left + paddingTop - 3 - offset, j - 6, dialogStep + 6);
                    }
                }
            }

            ScriptGraphics.setClip(clip[0], clip[1], clip[2], clip[3]);
        }

    }

    /**
     * The state that follows, 52 or 18, depends on eventType. joinRequested and busy3 are cleared
     * on every reply, so the panel can accept input again whatever path was taken.
     */
    public static void handleReply(String packet) {
        TipDialog.visible = false;
        if (DataStore.readByte(packet) != 1) {
            if (DataStore.readByte(packet) == 1) {
                CityTable.loadRecords(packet);
            } else if (eventType == 0) {
                loadCityData(myMemberIndex, packet);
            } else if (getSelectionMode() == 1) {
                loadCityData(myMemberIndex, packet);
            } else {
                loadCityData(1, packet);
            }
        }

        if (eventType == 0) {
            nextState2 = 52;
            refreshCityMenu();
        } else if (eventType == 1) {
            if (getSelectionMode() != 1) {
                nextState2 = 18;
                refreshCityMenu();
            }
        } else if (eventType == 2) {
        }

        joinRequested = false;
        busy3 = false;
    }

    /**
     * One row of height dialogStep is added per name. The pending flag is cleared only when the
     * page actually held rows, so an empty reply keeps the "requesting" text.
     */
    static void resetListing() {
        ListManager.clearItems(REPAIR_WALL_KEY);
        if (cityStringGrid != null && cityStringGrid[cityCount] != null) {
            for(int i = 0; i < cityStringGrid[cityCount].length; ++i) {
                ListManager.appendItem(REPAIR_WALL_KEY, dialogStep);
            }

            if (cityStringGrid[cityCount].length != 0) {
                loadedFlags[cityCount] = false;
            }
        }

        // The cursor goes back to row 0, so a stale index from the previous page is never kept.
        ListManager.setCursor(REPAIR_WALL_KEY, 0);
    }

    public static void loadListingScene(String data) {
        if (DataStore.readByte(data) == 1) {
            CityTable.loadRecords(data);
        } else {
            int current = eventType;
            handleTimedEvent(data);
            loadTableData(data);
            if (current != eventType) {
            }
        }

        busy3 = false;
        TipDialog.visible = false;
    }

    /**
     * Returns 1 after the first confirm moves to the second step, 2 when the second step is
     * confirmed, 0 after the group is closed from the first step, and -1 otherwise. announceState
     * 0 keeps the panel in its opening phase until input or its scroll bounds end it.
     */
    static int handleAnnounce() {
        int result = 2;
        String message = ScriptSystem.getLabel("announce");
        if (!message.equals("") && !message.equals(announceText)) {
            announceText = message;
        }

        if (PanelManager.handlePanelInput("announce", announceState == 0 ? 3 : 2) == 2 || announceState == 0 && PanelManager.getPanelRect("announce")[7] <= PanelManager.getPanelRect("announce")[3]) {
            announceState = 1;
        }

        // Going back while the first item is selected returns the panel to state 0.
        if (announceState == 1 && ItemGroups.getSelectedIndex("announce") == 0 && (ScriptSystem.hasState(1) || ScriptSystem.hasFlag(1))) {
            announceState = 0;
            ScriptSystem.resetCounters();
        }

        // These two states jump the selection to the first or the last used item.
        if (ScriptSystem.hasState(131072)) {
            announceState = 1;
            TipDialog.startPressDelay();
            ItemGroups.setSelectedIndex("announce", 0);
            ScriptSystem.resetCounters();
        } else if (ScriptSystem.hasState(262144)) {
            announceState = 1;
            TipDialog.startPressDelay();
            ItemGroups.setSelectedIndex("announce", ItemGroups.getFreeItemSlot("announce") - 1);
            ScriptSystem.resetCounters();
        }

        String enterResult = ItemGroups.moveSelection("announce", 3);
        // A result ending in "2" is treated as a confirm on the selected item.
        if (enterResult.endsWith("2")) {
            byte selected = ItemGroups.getSelectedIndex("announce");
            if (selected == 0) {
                if (announceStep == 0) {
                    announceStep = 1;
                    showAnnounceButtons(1);
                    return 1;
                }

                if (announceStep == 1) {
                    return result;
                }
            } else if (selected == 1) {
                if (announceStep == 0) {
                    ItemGroups.removeGroup("announce", true);
                    return 0;
                }

                if (announceStep == 1) {
                    announceStep = 0;
                    showAnnounceButtons(0);
                }
            }
        }

        return -1;
    }

    /**
     * Applies a city update reply read from the stream under key. The fields are read in a fixed
     * order (flag, message, result byte, then type, troops, gold), and that order must match the
     * writer exactly. The message is shown either way, unless the flag says the event shows it on
     * success.
     */
    public static void applyEvent(String key) {
        totemLoading = false;
        boolean msg_in_event = DataStore.readBoolean(key);
        String msg = DataStore.readUTF(key);
        if (DataStore.readByte(key) == 1) {
            short cityType = DataStore.readShort(key);
            long troops = DataStore.readLong(key);
            int gold = DataStore.readInt(key);
            RoleTable.setRoleValue(389L, gold);
            // The stored table is changed only when the city exists locally. The update notice and
            // list rebuild still run when it does not.
            int cityId = CityTable.findIndexById(totemCityId);
            if (cityId >= 0) {
                CityTable.setTypeId(totemCityId, cityType);
                CityTable.setValue(totemCityId, troops);
            }
            notifyCityUpdate(totemCityId, cityType, troops);
            TipDialog.visible = false;
            initTotemList();
            if (!msg_in_event)
                TipDialog.showTip(msg);
        } else
            TipDialog.showTip(msg);
    }

    /**
     * Lays out the player list below the header image, shrunk by the image height plus 5 pixels.
     * The three page buttons go in a row under the manage panel: one wide button (margin*2+50) and
     * two narrow ones (margin*2+40), with equal gaps between them.
     */
    static void layoutPlayerButtons() {
        int imgH = ScriptResourceApi.getImageHeight(2503, 0) + 5;
        short list[] = {
                listBounds[0], (short) (listBounds[1] + imgH), (short) (listBounds[2] - 10), (short) (listBounds[3] - imgH)
        };
        ListManager.removeList("player");
        // One row of height 60 is added per player record, and only when the list was created
        // (addList returns 0) and data has arrived.
        if (ListManager.addList("player", list) == 0 && playerListData != null) {
            for (int j = 0; j < playerListData.length; j++)
                ListManager.appendItem("player", 60);
        }
        int frameHeight = TipDialog.getFrameWidth(8);
        // The gap is the panel width minus the wide button and three narrow widths, divided by 3.
        // The third narrow width is reserved slack, so the row does not fill the panel.
        int gap = ((managePanelBounds[2] - (margin * 2 + 50)) - (margin * 2 + 40) * 3) / 3;
        listRect = (new int[]{managePanelBounds[0], managePanelBounds[1] + managePanelBounds[3] + 3, margin * 2 + 50, frameHeight});
        dialogRect = (new int[]{managePanelBounds[0] + gap + (margin * 2 + 50), managePanelBounds[1] + managePanelBounds[3] + 3, margin * 2 + 40, frameHeight});
        joinIds = (new int[]{managePanelBounds[0] + gap * 2 + (margin * 2 + 50) + (margin * 2 + 40), managePanelBounds[1] + managePanelBounds[3] + 3, margin * 2 + 40, frameHeight});
        playerCursor = 0;
        ScriptSystem.removeLabel("compage");
    }

    /**
     * Does the same city update as applyEvent but with no gold or message fields. It always clears
     * busy2 at the end, even when the result byte reports failure, so a failed reply does not
     * leave the panel locked.
     */
    public static void applyEventAndReset(String key) {
        if (DataStore.readByte(key) == 1) {
            short cityType = DataStore.readShort(key);
            long troops = DataStore.readLong(key);
            int cityId = CityTable.findIndexById(totemCityId);
            if (cityId >= 0) {
                CityTable.setTypeId(totemCityId, cityType);
                CityTable.setValue(totemCityId, troops);
            }
            notifyCityUpdate(totemCityId, cityType, troops);
            TipDialog.visible = false;
            initTotemList();
        }
        busy2 = false;
    }

    /**
     * Handles input for the paged player list and its three page buttons and returns the result
     * code described below.
     */
    static int handlePlayerInput() {
        int ret = 1;
        boolean chooseChange = false;
        int n = ListManager.getItemCount("player");
        // A tap on a page button only moves the cursor when the list has rows, because the button
        // indices are counted from the row count. With an empty list the tap is consumed and the
        // method falls through with the cursor unchanged.
        if (ScriptSystem.applyFlagsInverted(1, dialogRect[0], dialogRect[1], dialogRect[2], dialogRect[3])) {
            if (n != 0) {
                playerCursor = n;
                TipDialog.startPressDelay();
                ScriptSystem.resetCounters();
                return ret;
            } else
                ScriptSystem.resetCounters();
        } else if (ScriptSystem.applyFlagsInverted(1, listRect[0], listRect[1], listRect[2], listRect[3])) {
            if (n != 0) {
                playerCursor = n + 1;
                TipDialog.startPressDelay();
                ScriptSystem.resetCounters();
                return ret;
            } else
                ScriptSystem.resetCounters();
        } else if (ScriptSystem.applyFlagsInverted(1, joinIds[0], joinIds[1], joinIds[2], joinIds[3])) {
            if (n != 0) {
                playerCursor = n + 2;
                TipDialog.startPressDelay();
                ScriptSystem.resetCounters();
                return ret;
            } else
                ScriptSystem.resetCounters();
        }
        // Cursor values at or past the row count address the three page buttons: n is the
        // page-number box, n + 1 the previous-page button and n + 2 the next-page button. Moving
        // right past n + 2 returns 3; moving left past 0 returns 2.
        if (playerCursor >= n) {
            if (ScriptSystem.hasState(2)) {
                playerCursor++;
                ScriptSystem.resetCounters();
                // Stepping right from the last button (n + 2) would reach n + 3, so the cursor is
                // pulled back and 3 is returned to hand focus to the next area.
                if (playerCursor == n + 3) {
                    playerCursor--;
                    return 3;
                }
            } else if (ScriptSystem.hasState(1)) {
                playerCursor--;
                ScriptSystem.resetCounters();
                if (playerCursor == -1) {
                    playerCursor = 0;
                    return 2;
                }
            } else if (ScriptSystem.hasState(65536)) {
                chooseChange = true;
                ScriptSystem.resetCounters();
            }
        }
        // The list encodes results in its return value: 10000 or more means the row at (value -
        // 10000) was confirmed, -100 or less means the cursor moved to row (-value - 100) without
        // confirming, -1 means focus left the top of the list.
        int newIndex = ListManager.updateInput("player", 3);
        if (newIndex >= 10000) {
            chooseChange = true;
            playerCursor = newIndex;
            playerCursor -= 10000;
        } else if (newIndex <= -100) {
            playerCursor = (-newIndex) - 100;
            return ret;
        } else if (playerCursor < n) {
            playerCursor = newIndex;
            if (playerCursor == -1)
                return 2;
        }
        // Only a numeric page-number entry in the range 1 to neighborPageCount that differs from
        // the current page sends a request. The list is cleared at once and shows the "request"
        // text until the reply refills playerListData.
        String s = ScriptSystem.getLabel("compage");
        if (!s.equals("") && ScriptUtil.isNumeric(s)
            && neighborPageCount != 0 && !emptyList && (playerListData != null)
            && !s.equals("" + neighborPage)) {
            int n2 = ScriptUtil.parseIntSafe(s);
            if (n2 >= 1 && n2 <= neighborPageCount) {
                sendCityRoleListReq(n2, lastTick, CityTable.getKey(lastTick));
                ListManager.clearItems("player");
                joinText = TextLoader.getText(53, "di_\u8054\u7f51\u6570\u636e\u8bf7\u6c42", null);
                ScriptSystem.removeLabel("compage");
            }
        }
        if (playerListData == null) {
            TipDialog.enableGlass();
        }
        // The return value is 1 when a row or button was confirmed, 0 otherwise, and 2 or 3 when
        // focus leaves the list.
        if (chooseChange)
            activatePlayerEntry();
        else
            ret = 0;
        return ret;
    }

    /**
     * A timed event is applied only when the city id at the head of the stream matches cityId2;
     * replies for any other city are ignored and leave busy3 unchanged. Each event type reads a
     * different field layout and opens the city menu in a different starting state (0, 12 or 22).
     */
    private static void handleTimedEvent(String key) {
        long now = SceneManager.getTimeMillis();
        long cid = DataStore.readLong(key);
        if (cityId2 == cid) {
            eventType = DataStore.readByte(key);
            if (eventType == 0) {
                eventText = DataStore.readUTF(key);
                durationMillis = now + DataStore.readInt(key);
                eventParam = DataStore.readShort(key);
                loadCityData(0, key);
            } else if (eventType == 1) {
                deployChoice = DataStore.readByte(key);
                durationMillis = now + DataStore.readInt(key);
                delayStart = DataStore.readInt(key);
                delayEnd = DataStore.readInt(key);
            } else if (eventType == 2) {
                deployChoice = DataStore.readByte(key);
                // Type 2 adds a fixed 2000 ms to the given duration. For example, a duration of
                // 5000 makes the deadline now + 7000 ms.
                durationMillis = now + DataStore.readInt(key) + 2000;
            }
            if (eventType == 0) {
                enterTimer = 12;
                nextState2 = 0;
                openCityMenu(cityName);
            } else if (eventType == 1) {
                enterTimer = 12;
                nextState2 = 12;
                openCityMenu(cityName);
            } else if (eventType == 2) {
                enterTimer = 12;
                nextState2 = 22;
                openCityMenu(cityName);
            }
            busy3 = false;
            TipDialog.visible = false;
        }
    }

    /**
     * Acts on the confirmed cursor. A row that is the local role opens scene 42, any other row
     * shows that player's details, and the three cursors past the rows open the page-number entry
     * or request the previous or next page.
     */
    static void activatePlayerEntry() {
        int n = ListManager.getItemCount("player");
        if (playerCursor < n) {
            if (playerNames[playerCursor].equals(Role.getName())) {
                RoleManager.init();
                SceneManager.setScene(42);
            } else {
                ClanManaFlow.setClanInfo(playerNames[playerCursor], sameCitySlots[playerCursor], playerListData[playerCursor], sameCitySexes[playerCursor], sameCityLevels[playerCursor], sameCityGuilds[playerCursor], sameCityTitles[playerCursor], sameCityLocations[playerCursor], sameCityValues[playerCursor], sameCityOwners[playerCursor], sameCityVotes[playerCursor], sameCityRanks[playerCursor], sameCityStates[playerCursor], sameCityTypes[playerCursor], sameCityExtras[playerCursor], sameCitySides[playerCursor], sameCityDescs[playerCursor], sameCityFlags[playerCursor], sameCityIcons[playerCursor], sameCityPosX[playerCursor], sameCityPosX[playerCursor]);
                resetPlayerSlot();
                menuPhase = PAGE_THREE;
                BattleScreen.flushPending = true;
            }
        } else if (playerCursor == n) {
            int curPage = neighborPage;
            ScriptSystem.createLabel("compage", TextLoader.getText(115, "di_标题输入页码", null), "" + curPage, 0, 1, 5, 1, false);
        } else if (playerCursor == n + 1) {
            // The previous and next page buttons do nothing at the first and last page, so the
            // request never asks for page 0 or for a page past neighborPageCount.
            if (neighborPage > 1) {
                sendCityRoleListReq(neighborPage - 1, lastTick, CityTable.getKey(lastTick));
                ListManager.clearItems("player");
                joinText = TextLoader.getText(53, "di_\u8054\u7f51\u6570\u636e\u8bf7\u6c42", null);
            }
        } else if (playerCursor == n + 2) {
            if (neighborPage < neighborPageCount) {
                sendCityRoleListReq(neighborPage + 1, lastTick, CityTable.getKey(lastTick));
                ListManager.clearItems("player");
                joinText = TextLoader.getText(53, "di_\u8054\u7f51\u6570\u636e\u8bf7\u6c42", null);
            }
        }
    }

    /**
     * Reads one of three tables chosen by the leading type byte. Each one sizes its arrays from a
     * count in the stream, so a count of 0 leaves empty arrays.
     */
    private static void loadTableData(String key) {
        short n = 0;
        byte type = DataStore.readByte(key);
        if (type == 0) {
            n = DataStore.readShort(key);
            cityNames2 = new String[n];
            expelSlots = new short[n];
            itemLevels = new byte[n];
            itemRanks = new short[n];
            for (int i = 0; i < n; i++) {
                cityNames2[i] = DataStore.readUTF(key);
                expelSlots[i] = DataStore.readShort(key);
                itemLevels[i] = DataStore.readByte(key);
                itemRanks[i] = DataStore.readShort(key);
            }
        } else if (type == 1) {
            n = DataStore.readShort(key);
            listNames = new String[n];
            listValues = new short[n];
            listFlags = new byte[n];
            itemFlags = new short[n];
            listCounts = new int[n];
            for (int i = 0; i < n; i++) {
                listNames[i] = DataStore.readUTF(key);
                listValues[i] = DataStore.readShort(key);
                listFlags[i] = DataStore.readByte(key);
                itemFlags[i] = DataStore.readShort(key);
                listCounts[i] = DataStore.readInt(key);
            }
        } else if (type == 2) {
            n = DataStore.readShort(key);
            campaignNames = new String[n];
            rowValues = new short[n];
            campaignLevels = new byte[n];
            rowStarts = new long[n];
            campaignScores = new long[n];
            campaignDefeated = new boolean[n];
            attackTroops = new short[n];
            slotStarts = new int[n];
            enemyLeft = new int[n];
            for (int i = 0; i < n; i++) {
                campaignNames[i] = DataStore.readUTF(key);
                rowValues[i] = DataStore.readShort(key);
                campaignLevels[i] = DataStore.readByte(key);
                rowStarts[i] = DataStore.readLong(key);
                campaignScores[i] = DataStore.readLong(key);
                campaignDefeated[i] = DataStore.readBoolean(key);
                // Defeated campaigns carry no troop, start or remaining fields in the stream.
                // Those entries stay 0 in the fresh arrays, and reading them for a defeated row
                // would shift every later field.
                if (!campaignDefeated[i]) {
                    attackTroops[i] = DataStore.readShort(key);
                    slotStarts[i] = DataStore.readInt(key);
                    enemyLeft[i] = DataStore.readInt(key);
                }
            }
        }
        battleInfoCount = n;
        if (type == 0) {
            if (dataType[0] == 0) {
                nextState2 = 4;
                initExpelPanel(n);
            } else if (dataType[0] == 1) {
                nextState2 = 6;
                layoutCityMenu();
            }
        } else if (type == 1) {
            if (deployChoice == 0)
                tableMode = 1;
            else if (deployChoice == 1)
                tableMode = 2;
        }
    }

    static void drawPlayerList() {
        boolean draw = false;
        if (infoOpen == 1)
            draw = true;
        ScriptResourceApi.drawImage(3309, listBounds[0], listBounds[1], 0);
        ListManager.drawList("player", listBounds[0] + ListManager.getStats("player")[2] + 5, ListManager.getStats("player")[1], ListManager.getStats("player")[3]);
        int n = ListManager.getItemCount("player");
        if (playerListData != null && ListManager.getItemCount("player") != 0) {
            emptyList = false;
            short x = ListManager.getStats("player")[0];
            short y = ListManager.getStats("player")[1];
            short width = ListManager.getStats("player")[2];
            // Row height is the list's total content height split evenly across the rows, less 3
            // pixels of spacing. The guard above keeps the item count nonzero here.
            int itemH = ListManager.getStats("player")[5] / ListManager.getItemCount("player") - 3;
            int[] cp = ScriptGraphics.getClip();
            ScriptGraphics.setClip(x, y - 3, listBounds[2] - 3, ListManager.getStats("player")[3] + 6);
            int baseY = y - ListManager.getStats("player")[4];
            for (int j = 0; j < n; j++) {
                int iy = ListManager.itemOffset("player", j);
                // Rows that are scrolled fully above or below the visible area are skipped. The
                // clip set above still trims rows that are only partly visible.
                if (iy - ListManager.getStats("player")[4] > ListManager.getStats("player")[3]
                        || iy - ListManager.getStats("player")[4] + itemH <= 0)
                    continue;
                TipDialog.drawPanel(5, x, baseY + iy, width, itemH);
                short icon = TipDialog.getArrowIcon(sameCityIcons[j], 0);
                int ih = ScriptResourceApi.getImageHeight(icon, 0);
                int iw = ScriptResourceApi.getImageWidth(icon, 0);
                ScriptResourceApi.drawImage(icon, x + 5, baseY + iy + (itemH - ih) / 2, 0);

                String sex = sameCitySexes[j] == 0
                        ? TextLoader.getText(222, "di_女", null)
                        : TextLoader.getText(221, "di_男", null);
                TipDialog.drawTextAt(playerNames[j], x + 5 + iw + margin, baseY + iy, 0, 0xcccccc);
                TipDialog.drawTextAt("(" + sex + ")", x + 5 + iw + margin + ScriptGraphics.getTextWidth(playerNames[j]), baseY + iy, 0, 0xf9ff37);

                TipDialog.drawTextAt(TextLoader.getText(223, "di_等级", null) + ":" + sameCityLevels[j], x + 5 + iw + margin, baseY + iy + 20, 0, 0xe7ff6a);
                TipDialog.drawTextAt(TextLoader.getText(224, "di_官职", null) + sameCityOwners[j], x + 5 + iw + margin, baseY + iy + 40, 0, 0x339999);
                if (playerCursor == j && draw)
                    TipDialog.drawPanel(3, x - 2, baseY + iy - 3, width + 4, itemH + 6);
            }
            // The caller's clip rectangle is restored so later drawing is not cut to the list
            // area.
            ScriptGraphics.setClip(cp[0], cp[1], cp[2], cp[3]);
        } else {
            emptyList = true;
            TipDialog.drawPanel(5, ListManager.getStats("player")[0], ListManager.getStats("player")[1], ListManager.getStats("player")[2], ListManager.getStats("player")[3]);
            TipDialog.drawTextAt(joinText, ListManager.getStats("player")[0] + 5, ListManager.getStats("player")[1] + 5, 0, 0xcccccc);
        }
        TipDialog.drawCenteredText(dialogRect[0], dialogRect[1], 8, dialogRect[2], neighborPage + "/" + neighborPageCount, playerCursor == n && draw);
        TipDialog.drawCenteredFrame(listRect[0], listRect[1], 8, listRect[2], 2612, playerCursor == n + 1 && draw);
        TipDialog.drawCenteredFrame(joinIds[0], joinIds[1], 8, joinIds[2], 2617, playerCursor == n + 2 && draw);
    }

    static void resetPlayerSlot() {
        ClanManaFlow.resetView(0);
        hoverIndex = 0;
    }

    static int getPlayerSlotState() {
        return hoverIndex == 0 ? ClanManaFlow.updateSubState() : -1;
    }

    static void tickPlayerSlot() {
        if (hoverIndex == 0)
            ClanManaFlow.dispatchPage();
    }

    static void layoutNeighborButtons() {
        int frameHeight = TipDialog.getFrameWidth(8);
        gateBounds = (new short[]{
                (short) (managePanelBounds[0] + 2), (short) (managePanelBounds[1] + managePanelBounds[3] + 3), 50, (short) frameHeight
        });
        ListManager.removeList("neighbor");
        if (ListManager.addList("neighbor", new short[]{listBounds[0], listBounds[1], listBounds[2], listBounds[3]}) == 0 && cityLongIds != null) {
            for (int i = 0; i < cityLongIds.length; i++)
                ListManager.appendItem("neighbor", 55);
        }
    }

    /**
     * Handles input for the neighbor-city list and its single gate button at cursor n. A tap or
     * state flag 131072 jumps to the button. Moving right from the button returns 3; a row index
     * of -1 from the list returns 2.
     */
    static int handleNeighborInput() {
        int ret = 1;
        boolean drop = false;
        int n = ListManager.getItemCount("neighbor");
        if (ScriptSystem.applyFlagsInverted(1, gateBounds[0], gateBounds[1], gateBounds[2], gateBounds[3])) {
            neighborCursor = n;
            TipDialog.startPressDelay();
            ScriptSystem.resetCounters();
        } else if (ScriptSystem.hasState(131072)) {
            neighborCursor = n;
            TipDialog.startPressDelay();
            ScriptSystem.resetCounters();
        } else {
            if (neighborCursor == n) {
                if (ScriptSystem.hasState(2)) {
                    ScriptSystem.resetCounters();
                    return 3;
                } else if (ScriptSystem.hasState(1)) {
                    neighborCursor--;
                    ScriptSystem.resetCounters();
                } else if (ScriptSystem.hasState(65536)) {
                    drop = true;
                    neighborCursor = n;
                    ScriptSystem.resetCounters();
                }
            }
            int newIndex = ListManager.updateInput("neighbor", 3);
            if (newIndex >= 10000) {
                drop = true;
                neighborCursor = newIndex;
                neighborCursor -= 10000;
            } else if (newIndex <= -100) {
                neighborCursor = (-newIndex) - 100;
                return ret;
            } else if (neighborCursor < n) {
                neighborCursor = newIndex;
                if (neighborCursor == -1)
                    return 2;
            }
            if (drop)
                activateNeighbor();
            ret = 0;
        }
        return ret;
    }

    static void activateNeighbor() {
        int n = ListManager.getItemCount("neighbor");
        if (neighborCursor == n)
            TipDialog.showTip(TextLoader.getText(68, "di_提示未开放", null));
        else if (neighborCursor < n) {
            BattleScreen.flushPending = true;
            // The empty string, -1 and the two nulls fill the detail fields that do not apply to a
            // neighbor city, and the false flag marks it as not the player's own.
            setCityDetails(cityNames[neighborCursor], cityOwnerNames[neighborCursor], cityRanks[neighborCursor], cityLeaders[neighborCursor], cityAllies[neighborCursor], cityLongIds[neighborCursor], cityGold[neighborCursor], cityTroops[neighborCursor], cityDefense[neighborCursor], cityWalls[neighborCursor], cityXs[neighborCursor], cityYs[neighborCursor], cityScores[neighborCursor], cityKills[neighborCursor], cityLevels2[neighborCursor], cityStates[neighborCursor], cityTypes[neighborCursor], cityGrades[neighborCursor], cityOwnerIds[neighborCursor], cityAllyIds[neighborCursor], false, "", (byte) -1, null, null);
            queueAction(cityCapacities[neighborCursor], cityPowers[neighborCursor], cityExtraA[neighborCursor], cityExtraB[neighborCursor]);
            resetState();
            resetNeighborSlot();
        }
    }

    static void drawNeighborList() {
        boolean draw = false;
        if (infoOpen == 1)
            draw = true;
        int n = ListManager.getItemCount("neighbor");
        int mx = listBounds[0];
        int my = listBounds[1];
        short cw = ListManager.getStats("neighbor")[2];
        short ch = ListManager.getStats("neighbor")[3];
        // The empty panel is drawn only when no data has arrived and the list has no rows. With
        // this condition the "list empty" branch inside it can never be reached.
        if (cityLongIds == null && n == 0) {
            TipDialog.drawPanel(5, mx, my, cw, ch);
            String empty = "";
            if (cityLongIds == null)
                empty = TextLoader.getText(53, "di_联网数据请求", null);
            else if (n == 0)
                empty = TextLoader.getText(5, "di_列表为空", null);
            TipDialog.drawTextAt(empty, mx + 5, my + 5, 0, 0x7ef8c3);
        } else {
            int[] cp = ScriptGraphics.getClip();
            ScriptGraphics.setClip(mx, my - 3, cw, ch);
            int p1 = my - ListManager.getStats("neighbor")[4];
            int itemHeight = ListManager.getStats("neighbor")[5] / ListManager.getItemCount("neighbor") - 3;
            for (int k = 0; k < n; k++) {
                int ty = ListManager.itemOffset("neighbor", k);
                if (ty - ListManager.getStats("neighbor")[4] > ch
                        || ty - ListManager.getStats("neighbor")[4] + itemHeight <= 0)
                    continue;
                TipDialog.drawPanel(5, mx, p1 + ty, cw - 10, itemHeight);
                short icon = TipDialog.getArrowIcon(CityTable.getIconId(cityLevels2[k]), 0);
                int ih = ScriptResourceApi.getImageHeight(icon, 0);
                int iw = ScriptResourceApi.getImageWidth(icon, 0);
                ScriptResourceApi.drawImage(icon, mx + 5, (itemHeight - ih) / 2 + (p1 + ty), 0);
                // Only the first character of the level name is shown. This assumes the name is
                // non-empty, since substring throws on an empty string.
                String level = CityTable.getLevelName(cityLevels2[k]).substring(0, 1);
                TipDialog.drawTextAt(cityNames[k] + "(" + level + " " + cityXs[k] + "," + cityYs[k] + ")", mx + 10 + iw, p1 + ty + (itemHeight / 2 - lineHeight2), 0, 0xe6bb76);
                TipDialog.drawTextAt(TextLoader.getText(191, "di_属国", null) + cityLeaders[k] + "(" + cityAllies[k] + ")", mx + 10 + iw, p1 + ty + itemHeight / 2, 0, 0xe7ff6a);
                if (k == neighborCursor && draw)
                    TipDialog.drawPanel(3, mx - 2, p1 + ty - 3, cw - 6, itemHeight + 6);
            }
            ScriptGraphics.setClip(cp[0], cp[1], cp[2], cp[3]);
        }
        TipDialog.drawCenteredFrame(gateBounds[0], gateBounds[1], 8, gateBounds[2], 2554, draw && neighborCursor == n);
    }

    static void resetNeighborSlot() {
        menuPhase = PAGE_FOUR;
        neighborSlotState = 0;
    }

    static int getNeighborSlotState() {
        return neighborSlotState == 0 ? updateCityMenu() : -1;
    }

    static void tickNeighborSlot() {
        if (neighborSlotState == 0)
            handleCurrentState();
    }

    // City panel: the manage list, the fief and garrison requests, the announcement view and the
    // drawing of fief rows.

    static void showManagePanel() {
        RoleManager.roleSortMode = 43;
        int panelW = listBounds[2] / 2, itemH;
        itemH = TipDialog.getFrameWidth(22);
        ListManager.removeList("manage");
        // The list is centred in the bounds: it starts a quarter of the width in and is half the
        // width wide. Items are added only when addList returns 0, so a failed add leaves the list
        // empty.
        if (ListManager.addList("manage", new short[] { (short) (listBounds[0] + listBounds[2] / 4), (short) (listBounds[1] + 10 + marginY), (short) panelW, (short) (listBounds[3] - (marginY + 10) * 2) }) == 0) {
            int i, count;
            // There is one row per entry in iconIds, so eight rows. A null table gives no rows.
            for (i = 0, count = iconIds == null ? 0 : iconIds.length; i < count; i++)
                ListManager.appendItem("manage", itemH);
        }
    }

    /**
     * Returns 2 when the list reports -1, 1 when an encoded action was handled, 0 for a plain row
     * index, and 3 when nothing was picked or the value equals the item count.
     */
    static int pollManageAction() {
        int r = 3;
        lastAction = ListManager.updateInput("manage", 3);
        if (lastAction == -1)
            r = 2;
        else if (lastAction != ListManager.getItemCount("manage")) {
            // Values of 10000 and up carry a confirmed row as row + 10000. For example, 10003
            // becomes row 3 and is applied right away.
            if (lastAction >= 10000) {
                lastAction -= 10000;
                applyAction();
                r = 1;
            } else if (lastAction <= -100) {
                lastAction = -lastAction - 100;
                r = 1;
            } else {
                if (lastAction == -1)
                    lastAction = 0;
                r = 0;
            }
        }
        return r;
    }

    /**
     * Actions 1 to 6 open an owner screen only when the current fief's owner is the player. Anyone
     * else gets the building info with alpha 88. Each owner action sets its own screenMode and
     * cityDetailState, and other code may test those values.
     */
    static void applyAction() {
        if (lastAction == 0) {
            menuPhase = PAGE_FIVE;
            screenMode = 101;
            // Action 0 starts the pending item flow from the current fief's stage, type, value and
            // owner.
            beginPending(lastTick, CityTable.getStage(lastTick), CityTable.getTypeId(lastTick), CityTable.getValue(lastTick), CityTable.getOwner(lastTick));
        } else if (lastAction == 1) {
            menuPhase = PAGE_FIVE;
            if (CityTable.getOwner(lastTick).equals(Role.getName())) {
                screenMode = 99;
                RoleManager.cityDetailState = 30;
                RoleManager.hasCityEntries = true;
                openCityPanel();
            } else {
                screenMode = 88;
                drawBuildingInfo();
            }
        } else if (lastAction == 2) {
            menuPhase = PAGE_FIVE;
            if (CityTable.getOwner(lastTick).equals(Role.getName())) {
                screenMode = 98;
                RoleManager.cityDetailState = 40;
                RoleManager.hasCityEntries = true;
                initTalentScreen();
            } else {
                screenMode = 88;
                drawBuildingInfo();
            }
        } else if (lastAction == 3) {
            menuPhase = PAGE_FIVE;
            if (CityTable.getOwner(lastTick).equals(Role.getName())) {
                screenMode = 97;
                RoleManager.cityDetailState = 50;
                RoleManager.hasCityEntries = true;
                showUpgradeDialog();
            } else {
                screenMode = 88;
                drawBuildingInfo();
            }
        } else if (lastAction == 4) {
            menuPhase = PAGE_FIVE;
            if (CityTable.getOwner(lastTick).equals(Role.getName())) {
                screenMode = 96;
                RoleManager.cityDetailState = 60;
                RoleManager.hasCityEntries = true;
                openTownMenu();
            } else {
                screenMode = 88;
                drawBuildingInfo();
            }
        } else if (lastAction == 5) {
            menuPhase = PAGE_FIVE;
            if (CityTable.getOwner(lastTick).equals(Role.getName())) {
                screenMode = 95;
                RoleManager.cityDetailState = 61;
                RoleManager.hasCityEntries = true;
                // The notice flag is set before the label is created, so the editor opens with the
                // current notice state.
                RoleManager.roleCityFilter = CityTable.getPriority(lastTick);
                ScriptSystem.createLabel("announce", TextLoader.getText(225, "di_标题编辑公告", null), announceText, 0, 0, 15, 0, false);
                RoleManager.initAnnounce();
            } else {
                screenMode = 88;
                drawBuildingInfo();
            }
        } else if (lastAction == 6) {
            menuPhase = PAGE_FIVE;
            if (CityTable.getOwner(lastTick).equals(Role.getName())) {
                screenMode = 94;
                RoleManager.cityDetailState = 80;
                RoleManager.hasCityEntries = true;
                openHomeMenu();
            } else {
                screenMode = 88;
                drawBuildingInfo();
            }
        } else if (lastAction == 7) {
            menuPhase = PAGE_FIVE;
            if (CityTable.getOwner(lastTick).equals(Role.getName())) {
                screenMode = 93;
                RoleManager.cityDetailState = 29;
                RoleManager.hasCityEntries = true;
                onReturnToCity(2);
            }
            else {
                screenMode = 93;
                RoleManager.cityDetailState = 29;
                RoleManager.hasCityEntries = true;
                onReturnToCity(2);
                RoleManager.cityPanelFlag = true;
            }
        }
        // Every path, including a value with no matching branch, ends by flushing and setting
        // display flags to 2.
        BattleScreen.flushPending = true;
        BattleScreen.setDisplayFlags((byte) 2);
    }

    public static void reloadPanel() {
        hideCityPanels();
        setView(PAGE_NONE);
        BattleScreen.setBgmEnabled(false);
    }

    static void setTab(byte tab) {
        previousState = tab;
    }

    public static void setView(int view) {
        menuPhase = view;
        if (menuPhase == PAGE_NONE) {
            // The selection is read before the layout is rebuilt, and it is reopened afterwards
            // only when it is positive.
            int p = getMenuSelection();
            initMenuLayout2();
            if (p > 0)
                openCityMenu(p);
        }
    }

    static void sendRepairRank(int rank, int value) {
        DataStore.openOutput("reqRepairRank");
        DataStore.writeByte("reqRepairRank", (byte) rank);
        DataStore.writeShort("reqRepairRank", (short) value);
        byte[] bytes = DataStore.getOutputBytes("reqRepairRank");
        DataStore.closeOutput("reqRepairRank");
        // The rank goes as one byte and the value as a short. Values outside those ranges wrap.
        PacketBuffer.addPacket((short) 0x1306, bytes);
    }

    /**
     * Here y is the horizontal position and x the vertical one. The icon is centred vertically in
     * height.
     */
    static void drawFiefEntry(int model, int y, int x, int width, int height) {
        int focus = focusMode == 0 && hoverIndex2 == model ? 1 : 0;
        short _image = TipDialog.getArrowIcon(accessItems[0][model], 0);
        int imgH = ScriptResourceApi.getImageHeight(_image, 0), imgW = ScriptResourceApi.getImageWidth(_image, 0);
        ScriptResourceApi.drawImage(_image, y, (height - imgH) / 2 + x, 0);
        // The text starts 5 pixels plus imgW plus margin right of the icon.
        y += 5;
        // The focused row is drawn in highlight colours. Other rows use palette colour 2.
        TipDialog.drawTextAt(cityLists[0][model] + "(" + TextLoader.getText(32, "res_将领等级", new String[][] { { "\u7b49\u7ea7", "" + (int) fiefRanks[0][model] } }) + ")", margin + (y + imgW), x + ScriptGraphics.getLineHeight() / 3, 0, focus != 0 ? 0x7EF8C3 : BattleScreen.paletteColors[2]);
        TipDialog.drawTextAt(TextLoader.getText(224, "di_官职", null) + ScriptState.lookupText((int) fiefOffices[0][model]), margin + (y + imgW), x + ScriptGraphics.getLineHeight() * 4 / 3, 0, focus != 0 ? 0x339999 : BattleScreen.paletteColors[2]);
    }

    /**
     * The row, the icon and the frame are all centred vertically in height. The frame sits 15
     * pixels in from the right edge.
     */
    private static void drawFiefRow(int x, int y, int width, int height, short index, int model) {
        boolean focus = false;
        String title = CityTable.getNameById(index), desc = CityTable.getSubtitle(index);
        int state = CityTable.getSortOrder(index);
        TipDialog.drawPanel(5, x, y, width, height);
        short _image = TipDialog.getArrowIcon(state, 0);
        int pad = 5, imgW = ScriptResourceApi.getImageWidth(_image, 0), imgH = ScriptResourceApi.getImageHeight(_image, 0);
        int imgX = x + pad;
        int imgY = (height - imgH) / 2 + y;
        ScriptResourceApi.drawImage(_image, imgX, imgY, 0);
        ScriptGraphics.setFontSize(-1, 16);
        int textX = imgX + imgW + 12;
        TipDialog.drawTextAt(title, textX, imgY + 1, 0, 0x339999);
        TipDialog.drawTextAt(desc, textX, imgY + imgH - ScriptGraphics.getLineHeight() - 3, 0, 0xF9FF37);
        ScriptGraphics.useDefaultFont();
        int frameW = rowHeight2;
        int frameH = TipDialog.getFrameWidth(8);
        int frameX = x + width - frameW - 15;
        int frameY = (height - frameH) / 2 + y;
        if (itemAction == 4 && itemSelected == model)
            focus = true;
        // The frame style shows whether no item, this item or another item is held.
        if (activeTotemId <= 0)
            TipDialog.drawCenteredFrame(frameX, frameY, 8, frameW, 3818, focus);
        else if (activeTotemId == index)
            TipDialog.drawCenteredFrame(frameX, frameY, 8, frameW, 2579, focus);
        else
            TipDialog.drawCenteredFrame(frameX, frameY, 8, frameW, 2548, focus);
    }

    static void sendApplyFief(int state, long cityId, String name) {
        DataStore.openOutput("reqApplyFief");
        DataStore.writeByte("reqApplyFief", (byte) state);
        // Each request that names a city writes a flag byte first: 1 followed by the name as UTF,
        // or 0 followed by the long id. A non-null name wins over the id.
        if (name != null) {
            DataStore.writeByte("reqApplyFief", (byte) 1);
            DataStore.writeUTF("reqApplyFief", name);
        } else {
            DataStore.writeByte("reqApplyFief", (byte) 0);
            DataStore.writeLong("reqApplyFief", cityId);
        }
        byte[] bytes = DataStore.getOutputBytes("reqApplyFief");
        DataStore.closeOutput("reqApplyFief");
        PacketBuffer.addPacket((short) 0x130B, bytes);
    }

    /**
     * The caller's arrays are kept, not copied. The layout is built before fixCity, and the
     * garrison list is requested last with type 4.
     */
    public static void startFief(int index, long blockId, int[] longIds, int[] money, int[] rowCount, int number) {
        cityId = blockId;
        garrisonIds = longIds;
        garrisonMoney = money;
        cannonRange = rowCount;
        garrisonCount = number;
        cityMode = (byte) index;
        // initFlag marks that the fief data has been started.
        initFlag = 1;
        initLayout4();
        openFixCity(index);
        sendGarrisonList(blockId, null, 4, 0, 0L);
    }

    static void drawAnnounce(int desc, String strmsg) {
        byte pad = 5;
        // A non-null message is shown as text. Otherwise desc is used as a notice id.
        if (strmsg != null)
            BattleScreen.showNotice(strmsg);
        else
            BattleScreen.showNoticeById((short) desc);
        // From here on, desc is reused as the panel's left edge.
        desc = TipDialog.panelX + pad;
        int top = TipDialog.closeButtonY + pad;
        TipDialog.drawPanel(5, desc, top, panelWidth, panelHeight);
        PanelManager.showPanel("announce", panelWidth + desc, top + 3, panelHeight - 6);
        String msg, empty = TextLoader.getText(197, "di_没有公告", null);
        // With an empty announcement text, the fallback depends on announceY: non-zero picks the
        // no-declaration text, and zero picks the no-announcement text.
        msg = announceY != 0 ? TextLoader.getText(2269, "di_没有宣言", null) : empty;
        // The text is shifted up by the panel's scroll offset, held in rect entry 5.
        TipDialog.drawShadowText(!announceText.equals("") ? announceText : msg, desc + 5, top + 5 - PanelManager.getPanelRect("announce")[5], desc, top, panelWidth, panelHeight, 0xCCCCCC, 0);
        ItemGroups.drawGroup("announce", announceState == 1 ? true : false, false);
    }

    public static void setCurrentFief(long index) {
        lastTick = index;
        cityId2 = index;
        // currentFiefLevel holds the table index of the fief, not a level.
        currentFiefLevel = CityTable.findIndexById(lastTick);
        announcement = CityTable.getKey(index);
        currentOwner = CityTable.getOwner(index);
    }

    public static void sendTotemControl(long cityId, int operator, short index, int type) {
        DataStore.openOutput("REQ_CITY_TOTEM_CTRL");
        DataStore.writeLong("REQ_CITY_TOTEM_CTRL", cityId);
        DataStore.writeInt("REQ_CITY_TOTEM_CTRL", operator);
        DataStore.writeShort("REQ_CITY_TOTEM_CTRL", index);
        // The type field is written only for operator 2. Any other operator sends the id, operator
        // and index alone.
        if (operator == 2) {
            DataStore.writeInt("REQ_CITY_TOTEM_CTRL", type);
        }
        byte[] bytes = DataStore.getOutputBytes("REQ_CITY_TOTEM_CTRL");
        DataStore.closeOutput("REQ_CITY_TOTEM_CTRL");
        PacketBuffer.addPacket((short) 0x1335, bytes);
        // totemPending is set once the packet is queued and is not cleared here.
        totemPending = true;
    }

    /**
     * The pending fields are stored before the totem info request and before the item list is
     * rebuilt, and totemState restarts at 0.
     */
    private static void beginPending(long cityId, int model, short typeId, long expireTime, String ref) {
        CityPanel.totemCityId = cityId;
        totemCostIndex = model;
        CityPanel.totemCityName = ref;
        activeTotemId = typeId;
        totemExpireTime = expireTime;
        requestCityTotemInfo(totemCityId);
        totemState = 0;
        initTotemList();
    }

    public static void sendConnectCities(long cityId, String name) {
        DataStore.openOutput("reqCityConnectCities");
        if (name != null) {
            DataStore.writeByte("reqCityConnectCities", (byte) 1);
            DataStore.writeUTF("reqCityConnectCities", name);
        } else {
            DataStore.writeByte("reqCityConnectCities", (byte) 0);
            DataStore.writeLong("reqCityConnectCities", cityId);
        }
        byte[] bytes = DataStore.getOutputBytes("reqCityConnectCities");
        DataStore.closeOutput("reqCityConnectCities");
        PacketBuffer.addPacket((short) 0x131B, bytes);
    }

    static void sendCityCollection(long blockId, String block, byte type) {
        DataStore.openOutput("reqCityCollection");
        if (block != null) {
            DataStore.writeByte("reqCityCollection", (byte) 1);
            DataStore.writeUTF("reqCityCollection", block);
        } else {
            DataStore.writeByte("reqCityCollection", (byte) 0);
            DataStore.writeLong("reqCityCollection", blockId);
        }
        DataStore.writeByte("reqCityCollection", type);
        byte[] bytes = DataStore.getOutputBytes("reqCityCollection");
        DataStore.closeOutput("reqCityCollection");
        PacketBuffer.addPacket((short) 0x1330, bytes);
    }

    public static void openFiefLease(long id, String name, byte level, int x, int y) {
        int pad = 8;
        int[] ref = { 1000, 2000, 5000, 10000, 20000, 80000, 200000, 500000, 1500000 };
        // The cost is chosen by the number of valid ids minus one, clamped to 0 to 8. With 0 ids
        // the cost is 1000, with 3 ids it is 5000, and with 12 ids the index stays 8 and the cost
        // is 1500000.
        int last = PageDataStore.getValidIds().length - 1;
        if (last < 0)
            pad = 0;
        else if (last <= 8)
            pad = last;
        fiefCost = ref[pad];
        enterCityId = id;
        fiefLevel = level;
        cityX = x;
        cityY2 = y;
        // repairFlag is reset so each lease dialog starts fresh.
        repairFlag = 0;
        drawLeaseDialog(name);
    }

    public static void sendFiefList(long id, String name, int page) {
        DataStore.openOutput("reqCityFiefList");
        // A leading 0 byte comes before the name-or-id field.
        DataStore.writeByte("reqCityFiefList", (byte) 0);
        if (name != null) {
            DataStore.writeByte("reqCityFiefList", (byte) 1);
            DataStore.writeUTF("reqCityFiefList", name);
        } else {
            DataStore.writeByte("reqCityFiefList", (byte) 0);
            DataStore.writeLong("reqCityFiefList", id);
        }
        DataStore.writeInt("reqCityFiefList", page);
        byte[] bytes = DataStore.getOutputBytes("reqCityFiefList");
        DataStore.closeOutput("reqCityFiefList");
        PacketBuffer.addPacket((short) 0x1300, bytes);
    }

    static void sendGarrisonList(long cityId, String name, int type, int layout, long showTips) {
        DataStore.openOutput("reqCityGarrisonList");
        if (name != null) {
            DataStore.writeByte("reqCityGarrisonList", (byte) 1);
            DataStore.writeUTF("reqCityGarrisonList", name);
        } else {
            DataStore.writeByte("reqCityGarrisonList", (byte) 0);
            DataStore.writeLong("reqCityGarrisonList", cityId);
        }
        DataStore.writeByte("reqCityGarrisonList", (byte) type);
        DataStore.writeByte("reqCityGarrisonList", (byte) layout);
        DataStore.writeLong("reqCityGarrisonList", showTips);
        byte[] bytes = DataStore.getOutputBytes("reqCityGarrisonList");
        DataStore.closeOutput("reqCityGarrisonList");
        PacketBuffer.addPacket((short) 0x1304, bytes);
    }

    public static void sendForceExpel(long cityId, String name, long index) {
        DataStore.openOutput("reqCityForceExpel");
        if (name != null) {
            DataStore.writeByte("reqCityForceExpel", (byte) 1);
            DataStore.writeUTF("reqCityForceExpel", name);
        } else {
            DataStore.writeByte("reqCityForceExpel", (byte) 0);
            DataStore.writeLong("reqCityForceExpel", cityId);
        }
        DataStore.writeLong("reqCityForceExpel", index);
        byte[] bytes = DataStore.getOutputBytes("reqCityForceExpel");
        DataStore.closeOutput("reqCityForceExpel");
        PacketBuffer.addPacket((short) 0x1312, bytes);
    }

    /**
     * Two independent name-or-id pairs are sent, each with its own flag byte.
     */
    static void sendCityYield(long cellId, String enHistory, long cityId, String cnHistory) {
        DataStore.openOutput("reqCityYield");
        if (enHistory != null) {
            DataStore.writeByte("reqCityYield", (byte) 1);
            DataStore.writeUTF("reqCityYield", enHistory);
        } else {
            DataStore.writeByte("reqCityYield", (byte) 0);
            DataStore.writeLong("reqCityYield", cellId);
        }
        if (cnHistory != null) {
            DataStore.writeByte("reqCityYield", (byte) 1);
            DataStore.writeUTF("reqCityYield", cnHistory);
        } else {
            DataStore.writeByte("reqCityYield", (byte) 0);
            DataStore.writeLong("reqCityYield", cityId);
        }
        byte[] bytes = DataStore.getOutputBytes("reqCityYield");
        DataStore.closeOutput("reqCityYield");
        PacketBuffer.addPacket((short) 0x132D, bytes);
    }

    static void sendOwnerCampaign(long blockId, String block, long cityId, String element, int type) {
        DataStore.openOutput("reqCityOwnerCampaignCtrl");
        if (block != null) {
            DataStore.writeByte("reqCityOwnerCampaignCtrl", (byte) 1);
            DataStore.writeUTF("reqCityOwnerCampaignCtrl", block);
        } else {
            DataStore.writeByte("reqCityOwnerCampaignCtrl", (byte) 0);
            DataStore.writeLong("reqCityOwnerCampaignCtrl", blockId);
        }
        if (element != null) {
            DataStore.writeByte("reqCityOwnerCampaignCtrl", (byte) 1);
            DataStore.writeUTF("reqCityOwnerCampaignCtrl", element);
        } else {
            DataStore.writeByte("reqCityOwnerCampaignCtrl", (byte) 0);
            DataStore.writeLong("reqCityOwnerCampaignCtrl", cityId);
        }
        DataStore.writeByte("reqCityOwnerCampaignCtrl", (byte) type);
        byte[] bytes = DataStore.getOutputBytes("reqCityOwnerCampaignCtrl");
        DataStore.closeOutput("reqCityOwnerCampaignCtrl");
        PacketBuffer.addPacket((short) 0x1346, bytes);
    }

    static void sendModifyNotice(long blockId, String block, String layoutId) {
        DataStore.openOutput("reqModifyNotice");
        if (block != null) {
            DataStore.writeByte("reqModifyNotice", (byte) 1);
            DataStore.writeUTF("reqModifyNotice", block);
        } else {
            DataStore.writeByte("reqModifyNotice", (byte) 0);
            DataStore.writeLong("reqModifyNotice", blockId);
        }
        DataStore.writeUTF("reqModifyNotice", layoutId);
        byte[] bytes = DataStore.getOutputBytes("reqModifyNotice");
        DataStore.closeOutput("reqModifyNotice");
        PacketBuffer.addPacket((short) 0x1308, bytes);
    }

    public static void sendCityGarrison(long cityId, String name, long[] longIds) {
        DataStore.openOutput("reqCityGarrison");
        if (name != null) {
            DataStore.writeByte("reqCityGarrison", (byte) 1);
            DataStore.writeUTF("reqCityGarrison", name);
        } else {
            DataStore.writeByte("reqCityGarrison", (byte) 0);
            DataStore.writeLong("reqCityGarrison", cityId);
        }
        // The count goes as one byte, so it keeps its value only up to 127 ids.
        DataStore.writeByte("reqCityGarrison", (byte) longIds.length);
        for (int i = 0; i < longIds.length; i++) {
            DataStore.writeLong("reqCityGarrison", longIds[i]);
        }
        byte[] bytes = DataStore.getOutputBytes("reqCityGarrison");
        DataStore.closeOutput("reqCityGarrison");
        PacketBuffer.addPacket((short) 0x1316, bytes);
    }

    /**
     * Every entry that matches the id is updated, not only the first.
     */
    public static void updateFiefState(long cityId, short index, long millis) {
        if (cityLongIds != null)
            for (int i = 0; i < cityLongIds.length; i++) {
                if (cityId == cityLongIds[i]) {
                    cityCapacities[i] = index;
                    cityPowers[i] = millis;
                }
            }
    }

    // Clears the city's type and value once its expiry time has passed.
    private static void checkFiefExpiry(long cityId, short index, long millis, boolean flush) {
        // An expiry of 0 or less means no expiry. Otherwise the city is cleared once the current
        // time reaches it.
        if (millis > 0L && millis - SceneManager.getTimeMillis() <= 0L) {
            if (CityTable.findIndexById(cityId) >= 0) {
                CityTable.setTypeId(cityId, (short) -1);
                CityTable.setValue(cityId, 0L);
            }
            // Listeners are told about the clearing even when the city is not in the table.
            notifyCityUpdate(cityId, (short) -1, 0L);
            if (flush)
                initTotemList();
        }
    }

    /**
     * Each array needs at least two entries. Only the first matching city is updated.
     */
    public static void updateFiefCosts(long index, int[] defense, int[] gold, int[] extra) {
        if (cityLongIds != null) {
            for (int a = 0; a < cityLongIds.length; a++) {
                if (index == cityLongIds[a]) {
                    cityDefense[a] = defense[0];
                    cityWalls[a] = defense[1];
                    cityGold[a] = gold[0];
                    cityTroops[a] = gold[1];
                    cityExtraA[a] = extra[0];
                    cityExtraB[a] = extra[1];
                    break;
                }
            }
        }
    }

    /**
     * Each of ids, money and rowCount carries a pair that feeds the layout, the positions, the
     * costs and the map panel in this order.
     */
    static void refreshFiefAll(long id, int[] ids, int[] money, int[] rowCount, int allRow) {
        setLayoutArrays(ids, money, rowCount, allRow);
        setPositions(ids, money, rowCount);
        updateFiefCosts(id, ids, money, rowCount);
        ClanManaFlow.updateCityStats(id, ids, money, rowCount);
        CityMapPanel.setPosition(id, ids[0], ids[1], money[0], money[1], rowCount[0], rowCount[1]);
    }

    static void drawLeaseDialog(String name) {
        // This call throws if the level name is empty. Its result is not used.
        CityTable.getLevelName((int) fiefLevel).substring(0, 1);
        // The scale placeholder is filled with an empty string.
        TipDialog.showTipWithType(TextLoader.getText(200, "re_开辟封地", new String[][] { { "数量1", "" + fiefCost }, { "城池名", name }, { "城池规模", "" }, { "城池坐标X", "" + cityX }, { "城池坐标Y", "" + cityY2 } }), 0);
        // enterState -1 marks the dialog as shown and waiting for an answer.
        enterState = -1;
    }

    static void setCityInfo(String name, byte level, short x, short y,
                            String owner, String ownerTitle, String cityType,
                            String cityTitle, int cityIndex, int cityScale,
                            long timeout, byte param11, byte param12) {
        selectState = 0;
        cityKey = name;
        cityLevel = level;
        cityX2 = x;
        cityY3 = y;
        ownerName = owner;
        CityPanel.ownerTitle = ownerTitle;
        targetCityId = timeout;
        targetCityName = cityType;
        CityPanel.cityLeader = cityTitle;
        leaderLevel = cityIndex;
        buttonStateB = param11;
        buttonStateC = param12;
        targetFlag = (byte) cityScale;
        layoutMenuButtons();
    }

    static void setCityDetails(String name, String name2, int level2,
                               String country, String code, long cityId,
                               int gold, int stone, int durab,
                               int maxDurab, short cityX, short cityY,
                               int fiefs, int fiefLimit, byte cityIndex,
                               byte cityScale, byte cityType, byte param16,
                               int cityPopulation, int cityPopulationMax,
                               boolean param20, String cityDescription,
                               byte param22, short[] param23, long[] param24) {
        CityPanel.cityId2 = cityId;
        CityPanel.cityIndex = cityIndex;
        CityPanel.cityName = name;
        cityX3 = cityX;
        cityY4 = cityY;
        flagA = cityScale;
        CityPanel.cityType = cityType;
        bonusPercent = param16;
        costGold = gold;
        costStone = stone;
        durability = durab;
        maxDurability = maxDurab;
        fiefCount = fiefs;
        CityPanel.fiefMax = fiefLimit;
        cityName2 = name2;
        cityLevel2 = (byte) level2;
        cityMode2 = (byte) (level2 > 0 ? 1 : 0); // a lord of a level: the contest page names it (cityMode2 was never set)
        countryName = country;
        cityCode = code;
        CityPanel.cityPopulation = cityPopulation;
        CityPanel.cityPopulationMax = cityPopulationMax;
        compactMode = param20;
        CityPanel.cityDescription = cityDescription;
        ExpeditionPage.allyChance = param22;
        ExpeditionPage.allyRange = param23;
        ExpeditionPage.rewardAmounts = param24;
    }

    public static void setLastAction(short time, long fiefId) {
        activeTotemId = time;
        totemExpireTime = fiefId;
    }

    public static void queueAction(short d, long t, int x, int y) {
        cityTotem = d;
        pendingTime = t;
        bonusX = x;
        bonusY = y;
        checkFiefExpiry(cityId2, cityTotem, pendingTime, false);
    }

    private static void showRemainingTime(short nameId, long amount, long endTime) {
        renewTotemId = nameId;
        String name = CityTable.getNameById(nameId);
        String remaining = TipDialog.formatDuration((endTime - SceneManager.getTimeMillis()) / 1000L);
        int count = (int) (RoleTable.sumRoleValues(389L) / amount);
        String title = TextLoader.getText(2618, "", (String[][]) null);
        CountryPage.openAdjustDialog(0L, count,
                TextLoader.getText(2612, "", (String[][]) null)
                        + name
                        + TextLoader.getText(1805, "", (String[][]) null)
                        + remaining + "\n"
                        + TextLoader.getText(2616, "", (String[][]) null) + "\n"
                        + TextLoader.getText(2617, "",
                        new String[][]{{"", amount + ""}}), title);
        renewInputState = 1;
    }

    private static void showNameResult(short id, long amount, String result) {
        activateTotemId = id;
        if (result != null && result.equals(Role.getName())) {
            TipDialog.showTipWithType(TextLoader.getText(2614, "",
                            new String[][]{{"", CityTable.getNameById(id)},
                                    {"", amount + ""}}),
                    0);
            activateDialogState = 1;
        } else {
            TipDialog.showTip(TextLoader.getText(2628, "", (String[][]) null));
            totemState = 0;
        }
    }

    private static void showPairResult(short firstId, short secondId, long endTime) {
        long elapsed = endTime - SceneManager.getTimeMillis();
        if (elapsed < CityTable.getTotalValue()) {
            int minutes = (int) (elapsed / 1000L / 60L);
            int totalMinutes = (int) (CityTable.getTotalValue() / 1000L / 60L);
            TipDialog.showTip(TextLoader.getText(2627, "",
                    new String[][]{{"", minutes + ""},
                            {"", totalMinutes + ""}}));
            totemState = 0;
        } else {
            pairA = firstId;
            replaceTotemId = secondId;
            String name1 = CityTable.getNameById(firstId);
            String name2 = CityTable.getNameById(secondId);
            TipDialog.showTipWithType(TextLoader.getText(2615, "",
                            new String[][]{{"", name1}, {"", name2}}),
                    0);
            replaceDialogState = 1;
        }
    }

    public static void setPositions(int[] durab, int[] cost, int[] bonus) {
        durability = durab[0];
        maxDurability = durab[1];
        costGold = cost[0];
        costStone = cost[1];
        bonusX = bonus[0];
        bonusY = bonus[1];
    }

    public static void
    setLayoutArrays(int[] counts, int[] garrisons,
                    int[] range, int garrisonTotal) {
        cityCounts = counts;
        garrisonCounts = garrisons;
        garrisonCount = garrisonTotal;
        cannonRange = range;
    }

    public static void resetScroll() {
        enterTimer = 0;
        buildCityInfo();
    }

    static void buildCityInfo() {
        busy3 = false;
        int by = TipDialog.panelY + TipDialog.panelHeight - 5 - lineHeight3;
        int bx = TipDialog.panelX + 5;
        panelWidth = TipDialog.panelWidth - 10;

        int arrowHeight = ScriptResourceApi.getImageHeight(
                TipDialog.getArrowIcon(63, 0), 0);
        int topY = TipDialog.closeButtonY + 15 + arrowHeight;
        ItemGroups.removeGroup("cityinfo", true);
        ItemGroups.addGroup("cityinfo");
        String name = ScriptState.getPlayerName();
        if (name.equals(countryName)) {
            panelHeight = TipDialog.bottomY - lineHeight3 * 2 - 20;

            by -= lineHeight3 + 5;
            if (PageDataStore.getIdsByParent(cityId2).length == 0 && !CityTable.isOwned(cityId2)) {
                // Each button under the name that handleCityInfoAction and drawCityInfo read (the keys
                // were emptied), and, having no picture, a word to draw.
                String[] labels = {"countryinfocheck", "kinginfocheck", "kinginfofiefcheck", "intoownercity",
                        "cityelection", "citycollect", "kinginfoopen", "city_levy", "cityinforeturn", "watchbattle",
                        "cityinfogarrison", "country_levy", "cityTotemCheck", "treasure"};
                String[] words = {"Check", "Check", "Check", "Enter", "Elect", "Save", "Open", "Tax", "Return",
                        "Watch", "Check", "Levy", "Check", "Seek"};
                short[] w_ids = {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1}; // no pictures: each button drawn as its text (the array was empty)
                CommandBuffer.addCommandWithText(labels[0], 8,
                        w_ids[0], w_ids[0], words[0], rowHeight2);
                CommandBuffer.addCommandWithText(labels[1], 8,
                        w_ids[1], w_ids[1], words[1], rowHeight2);
                CommandBuffer.addCommandWithText(labels[2], 8,
                        w_ids[2], w_ids[2], words[2], rowHeight2);

                CommandBuffer.addCommandWithText(labels[3], 8,
                        w_ids[3], w_ids[3], words[3], labelH);
                CommandBuffer.addCommandWithText(labels[4], 8,
                        w_ids[4], w_ids[4], words[4], labelH);
                CommandBuffer.addCommandWithText(labels[5], 8,
                        w_ids[5], w_ids[5], words[5], labelH);
                CommandBuffer.addCommandWithText(labels[6], 8,
                        w_ids[6], w_ids[6], words[6], labelH);
                CommandBuffer.addCommandWithText(labels[7], 8,
                        w_ids[7], w_ids[7], words[7], labelH);
                CommandBuffer.addCommandWithText(labels[8], 8,
                        w_ids[8], w_ids[8], words[8], labelH);
                CommandBuffer.addCommandWithText(labels[9], 8,
                        w_ids[9], w_ids[9], words[9], labelH);
                CommandBuffer.addCommandWithText(labels[10], 8,
                        w_ids[10], w_ids[10], words[10], rowHeight2);
                CommandBuffer.addCommandWithText(labels[11], 8,
                        w_ids[11], w_ids[11], words[11], labelH);
                CommandBuffer.addCommandWithText(labels[12], 8,
                        w_ids[12], w_ids[12], words[12], rowHeight2);
                CommandBuffer.addCommandWithText(labels[13], 8,
                        w_ids[13], w_ids[13], words[13], labelH);
                ItemGroups.addPositionedItem("cityinfo", labels[0],
                        TipDialog.panelX + panelWidth - rowHeight2 - 10, topY);
                ItemGroups.addPositionedItem("cityinfo", labels[1],
                        TipDialog.panelX + panelWidth - rowHeight2 - 10,
                        BattleScreen.lineSpacing + topY + 3);
                ItemGroups.addPositionedItem("cityinfo", labels[10],
                        TipDialog.panelX + panelWidth - rowHeight2 - 10,
                        BattleScreen.lineSpacing * 4 + topY + 9);
                ItemGroups.addPositionedItem("cityinfo", labels[2],
                        TipDialog.panelX + panelWidth - rowHeight2 - 10,
                        BattleScreen.lineSpacing * 5 + topY + 12);
                ItemGroups.addPositionedItem("cityinfo", labels[12],
                        TipDialog.panelX + panelWidth - rowHeight2 - 10,
                        BattleScreen.lineSpacing * 6 + topY + 15);

                ItemGroups.addPositionedItem("cityinfo", labels[3], bx, by);
                ItemGroups.addPositionedItem("cityinfo", labels[4],
                        (screenWidth - labelH) / 2, by);
                if (compactMode) {
                    ItemGroups.addPositionedItem("cityinfo", labels[9],
                            panelWidth + bx - labelH, by);
                } else {
                    ItemGroups.addPositionedItem("cityinfo", labels[5],
                            panelWidth + bx - labelH, by);
                }
                int gap = (panelWidth - labelH * 4) / 3;

                ItemGroups.addPositionedItem("cityinfo", labels[6],
                        bx, by + 5 + lineHeight3);
                ItemGroups.addPositionedItem("cityinfo", labels[11],
                        labelH + gap + bx, by + 5 + lineHeight3);
                ItemGroups.addPositionedItem("cityinfo", labels[13],
                        (gap + labelH) * 2 + bx, by + 5 + lineHeight3);
                ItemGroups.addPositionedItem("cityinfo", labels[8],
                        panelWidth + bx - labelH, by + 5 + lineHeight3);
            } else {
                String[] labels = {"countryinfocheck", "kinginfocheck", "kinginfofiefcheck", "intoownercity",
                        "cityelection", "citycollect", "intocityfief", "city_levy", "cityinforeturn", "watchbattle",
                        "cityinfogarrison", "cityinforepair", "kinginfoopen", "cityTotemCheck", "treasure"};
                String[] words = {"Check", "Check", "Check", "Enter", "Elect", "Save", "Fief", "Tax", "Return",
                        "Watch", "Check", "Repair", "Open", "Check", "Seek"};
                short[] w_ids = {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1}; // no pictures: each button drawn as its text (the array was empty)
                CommandBuffer.addCommandWithText(labels[0], 8,
                        w_ids[0], w_ids[0], words[0], rowHeight2);
                CommandBuffer.addCommandWithText(labels[1], 8,
                        w_ids[1], w_ids[1], words[1], rowHeight2);
                CommandBuffer.addCommandWithText(labels[2], 8,
                        w_ids[2], w_ids[2], words[2], rowHeight2);

                CommandBuffer.addCommandWithText(labels[3], 8,
                        w_ids[3], w_ids[3], words[3], labelH);
                CommandBuffer.addCommandWithText(labels[4], 8,
                        w_ids[4], w_ids[4], words[4], labelH);
                CommandBuffer.addCommandWithText(labels[5], 8,
                        w_ids[5], w_ids[5], words[5], labelH);
                CommandBuffer.addCommandWithText(labels[6], 8,
                        w_ids[6], w_ids[6], words[6], labelH);
                CommandBuffer.addCommandWithText(labels[7], 8,
                        w_ids[7], w_ids[7], words[7], labelH);
                CommandBuffer.addCommandWithText(labels[8], 8,
                        w_ids[8], w_ids[8], words[8], labelH);
                CommandBuffer.addCommandWithText(labels[9], 8,
                        w_ids[9], w_ids[9], words[9], labelH);
                CommandBuffer.addCommandWithText(labels[10], 8,
                        w_ids[10], w_ids[10], words[10], rowHeight2);
                CommandBuffer.addCommandWithText(labels[11], 8,
                        w_ids[11], w_ids[11], words[11], labelH);
                CommandBuffer.addCommandWithText(labels[12], 8,
                        w_ids[12], w_ids[12], words[12], labelH);
                CommandBuffer.addCommandWithText(labels[13], 8,
                        w_ids[13], w_ids[13], words[13], rowHeight2);
                CommandBuffer.addCommandWithText(labels[14], 8,
                        w_ids[14], w_ids[14], words[14], labelH);
                ItemGroups.addPositionedItem("cityinfo", labels[0],
                        TipDialog.panelX + panelWidth - rowHeight2 - 10, topY);
                ItemGroups.addPositionedItem("cityinfo", labels[1],
                        TipDialog.panelX + panelWidth - rowHeight2 - 10,
                        BattleScreen.lineSpacing + topY + 3);
                ItemGroups.addPositionedItem("cityinfo", labels[10],
                        TipDialog.panelX + panelWidth - rowHeight2 - 10,
                        BattleScreen.lineSpacing * 4 + topY + 9);
                ItemGroups.addPositionedItem("cityinfo", labels[2],
                        TipDialog.panelX + panelWidth - rowHeight2 - 10,
                        BattleScreen.lineSpacing * 5 + topY + 12);
                ItemGroups.addPositionedItem("cityinfo", labels[13],
                        TipDialog.panelX + panelWidth - rowHeight2 - 10,
                        BattleScreen.lineSpacing * 6 + topY + 15);

                ItemGroups.addPositionedItem("cityinfo", labels[3], bx, by);
                ItemGroups.addPositionedItem("cityinfo", labels[4],
                        (screenWidth - labelH) / 2, by);
                if (compactMode) {
                    ItemGroups.addPositionedItem("cityinfo", labels[9],
                            panelWidth + bx - labelH, by);
                } else {
                    ItemGroups.addPositionedItem("cityinfo", labels[5],
                            panelWidth + bx - labelH, by);
                }
                if (PageDataStore.getIdsByParent(cityId2).length == 0) {
                    ItemGroups.addPositionedItem("cityinfo", labels[12],
                            bx, by + 5 + lineHeight3);
                } else {
                    ItemGroups.addPositionedItem("cityinfo", labels[6],
                            bx, by + 5 + lineHeight3);
                }
                int gap = (panelWidth - labelH * 4) / 3;

                ItemGroups.addPositionedItem("cityinfo", labels[7],
                        labelH + gap + bx, by + 5 + lineHeight3);
                ItemGroups.addPositionedItem("cityinfo", labels[14],
                        (gap + labelH) * 2 + bx, by + 5 + lineHeight3);
                ItemGroups.addPositionedItem("cityinfo", labels[8],
                        panelWidth + bx - labelH, by + 5 + lineHeight3);
            }

            ItemGroups.setSelectedIndex("cityinfo", 7);
        } else {
            panelHeight = TipDialog.bottomY - lineHeight3 - 15;
            String[] labels2 = {"countryinfocheck", "kinginfocheck", "kinginfofiefcheck", "detectenemy",
                    "attackenemy", "citycollect", "watchbattle", "cityinforeturn", "treasure"};
            String[] words = {"Check", "Check", "Check", "Spy", "Attack", "Save", "Watch", "Return", "Seek"};
            short[] w_ids = {-1, -1, -1, -1, -1, -1, -1, -1, -1}; // no pictures: each button drawn as its text (the array was empty)
            for (int idx = 0; idx < labels2.length; idx++) {
                CommandBuffer.addCommandWithText(
                        labels2[idx], 8, w_ids[idx], w_ids[idx], words[idx], rowHeight2);
            }
            CommandBuffer.setCoords("watchbattle", 3255, 3255);
            int spacing = (TipDialog.panelWidth - 10 - rowHeight2 * 5) / 4;
            ItemGroups.addPositionedItem("cityinfo", labels2[0],
                    TipDialog.panelX + panelWidth - rowHeight2 - 10, topY);
            ItemGroups.addPositionedItem("cityinfo", labels2[1],
                    TipDialog.panelX + panelWidth - rowHeight2 - 10,
                    lineHeight2 + topY);
            ItemGroups.addPositionedItem("cityinfo", labels2[2],
                    TipDialog.panelX + panelWidth - rowHeight2 - 10,
                    lineHeight2 * 5 + topY);

            ItemGroups.addPositionedItem("cityinfo", labels2[3],
                    bx, by);
            ItemGroups.addPositionedItem("cityinfo", labels2[4],
                    rowHeight2 + bx + spacing, by);
            ItemGroups.addPositionedItem("cityinfo", labels2[8],
                    (rowHeight2 + spacing) * 2 + bx, by);
            if (compactMode) {
                ItemGroups.addPositionedItem("cityinfo", labels2[6],
                        (rowHeight2 + spacing) * 3 + bx, by);
            } else {
                ItemGroups.addPositionedItem("cityinfo",
                        labels2[5],
                        (rowHeight2 + spacing) * 3 + bx, by);
            }
            ItemGroups.addPositionedItem("cityinfo", labels2[7],
                    (spacing + rowHeight2) * 4 + bx, by);

            ItemGroups.setSelectedIndex("cityinfo", 4);
        }
        ListManager.removeList("cityinfo");
        int rtId = ListManager.addList("cityinfo",
                new short[]{(short) bx, (short) topY, (short) panelWidth,
                        (short) (panelHeight - arrowHeight - 15)});
        if (rtId == 0) {
            for (int idx = 0; idx < 2; idx++) {
                if (lineHeight3 > lineHeight2) {
                    ListManager.appendItem("cityinfo", lineHeight3 + 3);
                } else {
                    ListManager.appendItem("cityinfo", lineHeight2 - 3);
                }
            }
            for (int idx = 0; idx < 6; idx++) {
                ListManager.appendItem("cityinfo", lineHeight3 - 2);
            }
            if (cityDescription == null) {
                cityDescription = "";
            }
            ListManager.appendItem("cityinfo",
                    TipDialog.getTextHeight(TextLoader.getText(1899, "", (String[][]) null)
                            + ":" + cityDescription, panelWidth - 10) - 3);
        }
    }

	static int processCityInput() {
		int confirmed = 0;

		
		// Cities whose scale name matches the capital label never request collect info. Other
		// cities request it only while no alert is shown and copperNeed is still 0, so the request
		// repeats on every call until a nonzero value arrives.
		if(CityTable.getLevelName((int) cityIndex).equals(TextLoader.getText(251, "di_\u90fd\u57ce", (String[][]) null)))
		{
		}else{
			
			if(!alertShown){
				
				if(copperNeed == 0){
					
					requestCityCountryCollectInfo(cityId2, cityName);
				}
			}
		}
		
		// Pointer and key selection is read only when no dialog is open (state 0). The action
		// below also runs when the state is 2.
		int dialogState = TipDialog.getPressDelayState();
		if (dialogState == 0) {
			// Button index 0 is acceptButtonRect, 1 is buttonsAlt and 2 is buttonsRepair, matching
			// the layout from layoutButtons.
			if (ScriptSystem.applyFlagsInverted(1,
					acceptButtonRect[0], acceptButtonRect[1],
					acceptButtonRect[2], acceptButtonRect[3])) {
				selectedButton = 0;
				TipDialog.startPressDelay();
				ScriptSystem.resetCounters();
			} else if (ScriptSystem
					.hasState(262144)) {
				selectedButton = 0;
				TipDialog.startPressDelay();
				ScriptSystem.resetCounters();
			}

			// Button 1 can be picked only while isEmptyTime is false and levyLock is 0. This same
			// condition decides which cycle the focus keys use below.
			if (((!isEmptyTime && levyLock == 0))) {
				if ((ScriptSystem.applyFlagsInverted(1,
						buttonsAlt[0], buttonsAlt[1],
						buttonsAlt[2], buttonsAlt[3]))
						|| ScriptSystem.hasState(131072)) {
					selectedButton = 1;
					TipDialog.startPressDelay();
					ScriptSystem.resetCounters();
				}
			}

			if (ScriptSystem.applyFlagsInverted(1,
					buttonsRepair[0], buttonsRepair[1],
					buttonsRepair[2], buttonsRepair[3])) {
				selectedButton = 2;
				TipDialog.startPressDelay();
				ScriptSystem.resetCounters();
			}

			// With button 1 available, state 1 moves focus 1 -> 0 -> 2 -> 1. Without it, focus
			// only toggles between 0 and 2, so it never lands on the hidden button.
			if (ScriptSystem
					.hasState(1)) {
				if ((((!isEmptyTime && levyLock == 0)))) {

					if (selectedButton == 1) {
						selectedButton = 0;
					} else if (selectedButton == 0) {
						selectedButton = 2;
					} else if (selectedButton == 2) {
						selectedButton = 1;
					}

				} else {
					if (selectedButton == 2) {
						selectedButton = 0;
					} else if (selectedButton == 0) {
						selectedButton = 2;
					}
				}
				ScriptSystem.resetCounters();
			}

			// This is the reverse of the cycle above: 1 -> 2 -> 0 -> 1, or the same 0/2 toggle
			// when button 1 is unavailable.
			if (ScriptSystem
					.hasState(2)) {
				if ((((!isEmptyTime && levyLock == 0)))) {

					if (selectedButton == 1) {
						selectedButton = 2;
					} else if (selectedButton == 0) {
						selectedButton = 1;
					} else if (selectedButton == 2) {
						selectedButton = 0;
					}

				} else {
					if (selectedButton == 2) {
						selectedButton = 0;
					} else if (selectedButton == 0) {
						selectedButton = 2;
					}
				}
				ScriptSystem.resetCounters();
			}

			// State 65536 confirms whichever button holds focus. The pointer branches above only
			// move focus.
			if (ScriptSystem
					.hasState(65536)) {
				confirmed = 1;
				ScriptSystem.resetCounters();
			}
		}

		// 0 closes the panel, 1 opens the collect buttons, 2 shows the levy explanation
		if (confirmed != 0 || dialogState == 2) {

			if (selectedButton == 0) {
				alertShown = false;
				enterTimer = 0;
			} else if (selectedButton == 1) {
				enterTimer = 11;
				initCollectButtons();
			} else if (selectedButton == 2) {
				enterTimer = 13;
				initInfoPanel(levyCommand);

			}
		}

		// The result is always -1; confirmed matters only inside this call.
		return -1;
	}

	static int handleCityInfoAction() {

		int result = 0;
		// State 262144 jumps the selection to the last button in the group.
		if (ScriptSystem
				.hasState(262144)) {
			TipDialog.startPressDelay();
			ItemGroups.setSelectedIndex("cityinfo", ItemGroups.getItemCount
					("cityinfo") - 1);
			ScriptSystem.resetCounters();
		}

		// Kept so a change made by ListView.handleInput can be detected below and the list
		// scrolled to match.
		byte oldSelected = ItemGroups.getSelectedIndex("cityinfo");

		String cmd = ItemGroups.moveSelection("cityinfo",
				3);

		int toY;
		int toX;
		int itemH;
		// Only commands ending in "2" are acted on. The suffix is stripped before the name is
		// compared.
		if (cmd.endsWith("2")) {

			String cmdName = cmd.substring(0, cmd.length() - 1);
			if (cmdName.equals("kinginfocheck")) {

				toX = ItemGroups.getItemX("cityinfo",
						"kinginfocheck");
				toY = 2 * TipDialog.getFrameWidth(8) / 3;

				itemH = ScriptResourceApi.getImageHeight(TipDialog.getArrowIcon(
						CityTable.getIconId(cityIndex), 0), 0);

				// If the button x plus two thirds of a button height lies above contentTop + 15 +
				// the city icon height, the action is ignored and only -1 is returned. The same
				// check guards the other in-list row buttons.
				if (toX + toY < TipDialog.closeButtonY
						+ 15 + itemH) {
					result = -1;
				} else {

					// An empty owner name means the city has no lord, so a message is shown
					// instead of a lookup. The player's own name opens the local role page rather
					// than a network request.
					if (!cityName2.equals("")) {
						if (cityName2.equals(Role
								.getName())) {

							RoleManager.init();
							SceneManager.setScene(42);
							SceneManager.setLastScene(6);

						} else {
							enterTimer = 5;
							ClanManaFlow.sendRoleInfoRequest(-1L,
									cityName2);
							ClanManaFlow.setMode(0);
							TipDialog.showTipAndActivate(TextLoader.getText(1902,
									"di_\u63d0\u793a\u67e5\u770b\u541b\u4e3b\u4fe1\u606f",
									(String[][]) null));
						}

					} else {
						TipDialog.showTip(TextLoader.getText(
								249,
								"di_\u63d0\u793a\u6ca1\u6709\u57ce\u4e3b",
								(String[][]) null));
					}
				}
			} else if (cmdName.equals("kinginfoopen")) {

				// A new fief is opened only while the current fief count is below
				// Role.getFiefNumMax(). Otherwise the limit is shown in the message.
				if (PageDataStore.getValidIds().length < Role
						.getFiefNumMax()) {

					enterTimer = 6;

					openFiefLease(cityId2,
							cityName, cityIndex,
							cityX3, cityY4);

				} else {
					TipDialog.showTip(TextLoader.getText(
							250,
							"re_\u5f00\u8f9f\u6570\u91cf",
							new String[][] { {
									"\u6570\u91cf",
									""
											+ Role
													.getFiefNumMax() } }));
				}

			} else if (cmdName.equals("intoownercity")) {

				// State 0 means the city data is already at hand and the page opens at once. State
				// 1 requests it first and shows a waiting dialog. Any other state does nothing.
				int validState = CityTable.getOwnerState(cityId2);
				if (validState == 0) {
					SceneManager.setScene(10);
					setView(defaultView);
					
					TipDialog.setActive(false);
					setCurrentFief(cityId2);
				} else if (validState == 1) {
					requestCityInfo(0, cityId2, null);
					setHoverRow(1);

					TipDialog.showTipAndActivate(TextLoader.getText(188,
							"di_\u8054\u7f51\u57ce\u6c60\u6570\u636e", (String[][]) null));
				}

			} else if (cmdName.equals("detectenemy")) {
				enterTimer = 3;
				TipDialog.showTipAndActivate(TextLoader.getText(247,
						"di_\u8054\u7f51\u4fa6\u67e5\u4fe1\u606f", (String[][]) null));
				ExpeditionPage.sendDetectConsumeRequest(ExpeditionPage.NO_TIME, 0, cityId2, cityName);

			} else if (cmdName.equals("attackenemy")) {
				TipDialog.showTipAndActivate(TextLoader.getText(53,
						"di_\u8054\u7f51\u6570\u636e\u8bf7\u6c42", (String[][]) null));
				ExpeditionPage.requestCityAttReward(cityId2);
			} else if (cmdName.equals("cityinforeturn")) {

				ItemGroups.removeGroup("cityinfo",
						true);
				return result;

			} else if (cmdName.equals("citycollect")) {
				setPendingCy(0);

				ExpeditionPage.sendAddFavorite(1,
						cityId2, 0);

				TipDialog.showTipAndActivate(TextLoader.getText(
						2168,
						"di_\u6536\u85cf\u57ce\u6c60", (String[][]) null));
			} else if (cmdName.equals("city_levy")) {
				dirtyFlag = true;
				// Both branches start the same levy flow. Only a city whose record is not loaded
				// also sets levyRefresh.
				if(CityTable.findIndexById(cityId2) >= 0){
					enterTimer = 9;
					RoleManager.actionType = 29;
					RoleManager.levyPending = true;
					onReturnToCity(1);
				}else{
					enterTimer = 9;
					RoleManager.actionType = 29;
					RoleManager.levyPending = true;
					onReturnToCity(1);
					RoleManager.levyRefresh = true;
				}
			} else if (cmdName.equals("country_levy")) {
				// A capital-scale city cannot be levied, matching the skip in processCityInput.
				if (CityTable.getLevelName((int) cityIndex).equals(
						TextLoader.getText(251,
								"di_\u90fd\u57ce", (String[][]) null))) {

					TipDialog.showTip(TextLoader.getText(
							252,
							"di_\u63d0\u793a\u4e0d\u80fd\u5f81\u6536", (String[][]) null));

				} else {
					TipDialog.showTipAndActivate(TextLoader.getText(
							253,
							"di_\u8054\u7f51\u8f7d\u5165\u4e2d",
							(String[][]) null));
					// Election and country levy send the same sendConnectCities request.
					// campaignId (0 election, 1 levy) is what tells the response apart.
					campaignId = 1;
					sendConnectCities(0L,
							ScriptState.getPlayerName());
				}

			} else if (cmdName.equals("intocityfief")) {

				// Only the first fief found for this city is opened.
				if (PageDataStore.getIdsByParent(cityId2).length > 0) {
					LoadScene.setSavedTime(
							PageDataStore.getIdsByParent(cityId2)[0]);
					LoadScene.enterScene(0);
				} else {
					TipDialog.showTip(TextLoader.getText(
							254,
							"di_\u63d0\u793a\u6ca1\u6709\u5c01\u5730",
							(String[][]) null));
				}

			} else if (cmdName.equals("cityelection")) {

				if (Role.getCountryDutytype() == 5) {

					TipDialog.showTip(TextLoader.getText(
							255,
							"di_\u63d0\u793a\u4e0d\u80fd\u7ade\u9009", (String[][]) null));

				} else {
					TipDialog.showTipAndActivate(TextLoader.getText(
							253,
							"di_\u8054\u7f51\u8f7d\u5165\u4e2d",
							(String[][]) null));
					campaignId = 0;
					sendConnectCities(0L,
							ScriptState.getPlayerName());
				}

			} else if (cmdName.equals("countryinfocheck")) {

				toX = ItemGroups.getItemX("cityinfo",
						"countryinfocheck");
				toY = 2 * TipDialog.getFrameWidth(8) / 3;

				itemH = ScriptResourceApi.getImageHeight(TipDialog.getArrowIcon(
						CityTable.getIconId(cityIndex), 0), 0);

				if (toX + toY < TipDialog.closeButtonY
						+ 15 + itemH) {
					result = -1;
				} else {

					if (countryName.equals("")) {
						TipDialog.showTip(TextLoader.getText(256,
								"di_\u63d0\u793a\u91ce\u57ce", (String[][]) null));
					} else {
						if (ScriptState.getPlayerName().equals(countryName)) {

							ActionDispatcher.start();
							SceneManager.setScene(8);
							SceneManager.setLastScene(6);

						} else {
							CountryPanel.sendCountryInfo(-1L,
									countryName, 1);
							CountryPage.setTabIndex(3);

							TipDialog.showTipAndActivate(TextLoader.getText(
									1462,
									"di_\u8054\u7f51\u56fd\u5bb6\u8be6\u7ec6",
									(String[][]) null));

						}
					}
				}
			} else if (cmdName.equals("kinginfofiefcheck")) {

				toX = ItemGroups.getItemX("cityinfo",
						"kinginfofiefcheck");
				toY = 2 * TipDialog.getFrameWidth(8) / 3;

				itemH = ScriptResourceApi.getImageHeight(TipDialog.getArrowIcon(
						CityTable.getIconId(cityIndex), 0), 0);

				if (toX + toY < TipDialog.closeButtonY
						+ 15 + itemH) {
					result = -1;
				} else {

					if (fiefCount <= 0) {

						TipDialog.showTip(TextLoader.getText(257,
								"di_\u63d0\u793a\u65e0\u5c01\u5730", (String[][]) null));
					} else {
						enterTimer = 7;
						BattleView.setLayout(0, 4);

						BattleScreen.flushPending = true;

						ExpeditionPage.setPendingAction(0);
						ExpeditionPage.sendCityFiefList(cityName,
								1);
						BattleView.fromCity = true;

						ExpeditionPage.listIndex = 0;
					}

				}
			} else if (cmdName.equals("watchbattle")) {

				BattleScene.requestBattleInfo(cityId2, 3);

			} else if (cmdName.equals("cityinfogarrison")) {

				toX = ItemGroups.getItemX("cityinfo",
						"cityinfogarrison");
				toY = 2 * TipDialog.getFrameWidth(8) / 3;

				itemH = ScriptResourceApi.getImageHeight(TipDialog.getArrowIcon(
						CityTable.getIconId(cityIndex), 0), 0);

				if (toX + toY < TipDialog.closeButtonY
						+ 15 + itemH) {
					result = -1;
				} else {

					ExpeditionPage.resumeCapture(null, 5, cityId2,
							cityName);

					enterTimer = 2;
				}
			} else if (cmdName.equals("cityinforepair")) {

				startFief(1, cityId2,
						new int[] {durability, maxDurability},
						new int[] {costGold, costStone},
						new int[] {bonusX, bonusY}, repairCount);

				enterTimer = 14;
			} else if (cmdName.equals("cityTotemCheck")) {

				enterTimer = 23;
				beginPending(cityId2, cityIndex, cityTotem, pendingTime, cityName2);
			} else if (cmdName.equals("treasure")) {
				TreasurePage.beginSearch(cityId2);
				enterTimer = 24;
			}
			result = -1;
		} else {
			if (TipDialog.getPressDelayState() == 0) {
				ListManager.updateInput("cityinfo", 2);
				// Selection changes are mapped to scroll rows: buttons 0 and 1 go to row 0, 2 to
				// row 4, 3 to row 5, and anything higher to row 8.
				if (oldSelected != ItemGroups.getSelectedIndex("cityinfo")) {

					byte xx = ItemGroups.getSelectedIndex("cityinfo");
					if (xx == 0 || xx == 1) {

						ListManager.setCursor("cityinfo", 0);
					} else if (xx == 2) {
						ListManager.setCursor("cityinfo", 4);
					} else if (xx == 3) {

						ListManager.setCursor("cityinfo", 5);
					} else {

						ListManager.setCursor("cityinfo", 8);
					}
				}
				// The input finished (the first commit's finishInput): a press that the list's scroll
				// took leaves no delay behind, whose end the group would take as a confirm.
				TipDialog.clearPressDelay();
			}
			short widthSub = ListManager.getStats("cityinfo")[4];
			short top = ListManager.getStats("cityinfo")[1];

			// Row buttons sit at the panel's right edge, moved left by one button width
			// (rowHeight2) plus 10.
			toX = TipDialog.panelX + panelWidth;
			
			toX = toX - rowHeight2 - 10;

			// Rows 0, 1, 4, 5 and 6 hold the country, lord, garrison, fief and totem buttons.
			// Subtracting the scroll offset (state[4]) keeps each button on its row while the list
			// scrolls.
			ItemGroups.setItemPosition("cityinfo",
					"countryinfocheck", toX, top + ListManager.itemOffset("cityinfo", 0)
					- widthSub);
			ItemGroups.setItemPosition("cityinfo",
					"kinginfocheck",
					toX,
					top
					+ ListManager.itemOffset("cityinfo", 1)
					- widthSub);
			ItemGroups.setItemPosition("cityinfo",
					"cityinfogarrison",
					toX,
					top
					+ ListManager.itemOffset("cityinfo", 4)
					- widthSub);
			ItemGroups.setItemPosition("cityinfo",
					"kinginfofiefcheck",
					toX,
					top
					+ ListManager.itemOffset("cityinfo", 5)
					- widthSub);
			ItemGroups.setItemPosition("cityinfo",
					"cityTotemCheck", toX, 
					top + ListManager.itemOffset("cityinfo", 6) - widthSub);

			result = -1;
		}
		return result;
	}

	static void layoutButtons() {
			// Recomputes all three bottom button rectangles from the current area, so it must run
			// again whenever the area changes.
			RoleManager.cityPanelOpen = false;
			int btnW = 2 * margin + 40;
			int btnH = TipDialog.getFrameWidth(8);

			acceptButtonRect = new int[] {
					TipDialog.panelX + TipDialog.panelWidth
							- btnW - 5,
					TipDialog.closeButtonY + TipDialog.bottomY
							- 2 - btnH,
					btnW, btnH };

			buttonsAlt = new int[] { TipDialog.panelX + 5,
					TipDialog.closeButtonY + TipDialog.bottomY - 2
							- btnH, btnW, btnH };

			// Centres the repair button between the right edge of the alt button and the left edge
			// of the accept button. For example, with areaX 0, width 240 and btnW 50: (55 + 135) /
			// 2 = 95, so the button spans 95 to 145 with its centre at 120, halfway between 55 and
			// 185.
			buttonsRepair = new int[] {
					(TipDialog.panelX + 5 + btnW + TipDialog.panelX
							+ TipDialog.panelWidth - btnW
							- 5 - btnW) / 2,
					TipDialog.closeButtonY + TipDialog.bottomY - 2
							- btnH, btnW, btnH };

			// Focus starts on accept whenever button 1 cannot be used or an alert is shown.
			// Otherwise it starts on button 1.
			if (((isEmptyTime || levyLock != 0) || alertShown)) {
				selectedButton = 0;
			} else {
				selectedButton = 1;
			}

			BattleScreen.flushPending = true;
	}

	static void drawCityInfo() {
		BattleScreen.showNoticeById((short) 2784);

		int baseX = TipDialog.panelX + 5;
		int baseY = TipDialog.closeButtonY + 5;

		TipDialog.drawPanel(5, baseX, baseY, panelWidth, panelHeight);

		int xx = baseX + 5;
		int yy = baseY + 5;

		short bgRef = TipDialog.getArrowIcon(CityTable.getIconId(cityIndex), 0);
		int picWidth = ScriptResourceApi.getImageWidth(bgRef, 0);
		int picHeight = ScriptResourceApi.getImageHeight(bgRef,
				0);
		ScriptResourceApi.drawImage(bgRef, xx,
				yy, 0);

		int nameW = xx + picWidth + 5;
		int nameY = yy;

		TipDialog.drawTextAt(
				cityName,
				nameW,
				nameY,
				0,
				16383799);

		TipDialog.drawTextAt(
				(("(" + cityX3) + "," + cityY4) + ")",
						nameW
						+ ScriptGraphics
						.getTextWidth(cityName),
						nameY, 0,
						16383799);

		int scaleY = nameY + lineHeight2;

		TipDialog.drawTextAt(TextLoader.getText(
				190,
				"di_\u89c4\u6a21", (String[][]) null),
				nameW, scaleY, 0,
				3381657);
		TipDialog.drawTextAt(
				CityTable.getLevelName((int) cityIndex),
				nameW
				+ ScriptGraphics
				.getTextWidth(TextLoader.getText(
						192,
						"di_\u57ce\u4e3b", (String[][]) null)),
						scaleY, 0,
						15204202);

		int menuTop = scaleY + lineHeight2;
		int listTop = TipDialog.closeButtonY + 15
				+ picHeight;

		ListManager.drawList("cityinfo", panelWidth + xx - 15, listTop,
				ListManager.getStats("cityinfo")[3] - 3);

		// The list is clipped below the icon header. The previous clip is restored after the
		// notice is drawn.
		int[] oldClip = ScriptGraphics.getClip();
		
		ScriptGraphics.setClip(xx, listTop, panelWidth, panelHeight - picHeight - 15);

		String text2 = cityName2;
		String namePart = countryName + "("
				+ cityCode + ")";
		String titlePart = TextLoader.getText(2043,
				"di_\u6807\u9898\u65e0", (String[][]) null);
		// An empty owner name shows the "none" title. Otherwise the owner's name is followed by
		// the level in parentheses.
		if (cityName2.equals("")) {
			titlePart = TextLoader.getText(2043,
					"di_\u6807\u9898\u65e0", (String[][]) null);
		} else {
			titlePart = text2
					+ "("
					+ TextLoader.getText(
					2267,
					"re_\u7b49\u7ea7",
					new String[][] { {
							"\u7b49\u7ea7",
							""
									+ cityLevel2 } })
							+ ")";
		}
		if (countryName.equals("")) {
			namePart = TextLoader.getText(2043,
					"di_\u6807\u9898\u65e0", (String[][]) null);
		}
		if (durability >= 0
				&& maxDurability >= 0) {
			String durText = durability
					+ "/"
					+ maxDurability;
		}

		short[] offsets = ListManager.getStats("cityinfo");
		short yy2 = offsets[4];

		String totemName = CityTable
				.getNameById(cityTotem);
		// labels and values are parallel arrays of equal length (7). Row i of the list draws
		// labels[i] with values[i].
		String[] labels = {
				TextLoader.getText(2093, "di_\u56fd\u5bb6", (String[][]) null) + "\uff1a",
						TextLoader.getText(192, "di_\u57ce\u4e3b", (String[][]) null),
						TextLoader.getText(193, "di_\u5929\u8d4b", (String[][]) null),
						TextLoader.getText(194, "di_\u7a0e\u7387", (String[][]) null),
						TextLoader.getText(195, "di_\u9a7b\u9632", (String[][]) null) + ":",
						TextLoader.getText(1984, "di_\u6807\u9898\u5c01\u5730", (String[][]) null)
						+ ":",
						TextLoader.getText(2612, "di_\u56fe\u817e", (String[][]) null) + ": " };
		String[] values = {
				namePart,
				titlePart,
				CityTable.getCategoryName(cityType)
				+ "+" + bonusPercent
				+ "%",
				flagA + "%",
				cityPopulation
				+ "/" + cityPopulationMax, fiefCount + "/" + fiefMax ,
				totemName };

		int col2X = xx + 5;

		for (int i = 0; i < labels.length; i++) {
			int rowY = ListManager.itemOffset("cityinfo", i)
					- yy2;

			TipDialog.drawTextAt(labels[i],
					col2X,
					listTop + rowY,
					0,
					3381657);

			int rpX = col2X
					+ ScriptGraphics
					.getTextWidth(labels[i]);
			int rpY = rowY + listTop;
			int rpAvailW = TipDialog.panelX + panelWidth
					- (rowHeight2 + 10)
					- (col2X
							+ ScriptGraphics
							.getTextWidth(labels[i]) + 5);
			// A value wider than the space left of the row buttons scrolls inside RollField
			// instead of overlapping them.
			boolean needScroll = ScriptGraphics
					.getTextWidth(values[i]) > rpAvailW;

			RollField.draw("rollcityinfo" + i, values[i],
					rpX, rpY, rpAvailW, needScroll,
					15204202);
		}

		// The notice occupies the row right after the last label. A null notice falls back to the
		// "no notice" text.
		int elementIndex = labels.length;
		int y12 = ListManager.itemOffset("cityinfo",
				elementIndex)
				- yy2;

		String noticeText = CityTable
				.getDescription(cityId2);
		if (noticeText == null) {
			noticeText = TextLoader.getText(197,
					"di_\u6ca1\u6709\u516c\u544a", (String[][]) null);
		}
		noticeText = TextLoader.getText(
				1899,
				"di_\u6807\u9898\u516c\u544a", (String[][]) null)
				+ ":"
				+ noticeText;
		int baseX2 = col2X;
		int baseY2 = y12 + listTop;
		int startX = col2X;
		int startY = listTop;
		int endX = panelWidth - 15;
		int endY = panelHeight
				- picHeight - 15;

		ScriptGraphics
		.setColor(3328089);
		ScriptGraphics.getWrappedTextHeight(noticeText, baseX2, baseY2, startX, startY, endX, endY);

		ScriptGraphics.setClip(oldClip[0],
				oldClip[1], oldClip[2],
				oldClip[3]);

		byte sel = ItemGroups.getSelectedIndex("cityinfo");

		oldClip = ScriptGraphics.getClip();
		ScriptGraphics.setClip(TipDialog.panelX, listTop,
				TipDialog.panelWidth, panelHeight
				- picHeight - 15);

		// These buttons belong to list rows, so they are drawn inside the list clip and scroll
		// with it. Every other button is drawn afterwards, with the clip restored, so it stays
		// fully visible.
		String[] controlNames = new String[] {
				"countryinfocheck", "kinginfocheck",
				"cityinfogarrison", "kinginfofiefcheck",
				"cityTotemCheck"
		};
		for (int i = 0; i < ItemGroups.getItemCount("cityinfo"); i++) {

			String ctrlId = ItemGroups.getItem("cityinfo",
					i);

			for (int j = 0; j < controlNames.length; j++) {
				if (ctrlId.equals(controlNames[j])) {

					ItemGroups.drawItem("cityinfo",
							controlNames[j], sel == i, true);
				}
			}
		}

		ScriptGraphics.setClip(oldClip[0],
				oldClip[1], oldClip[2],
				oldClip[3]);

		for (int i = 0; (i < ItemGroups
				.getItemCount("cityinfo")); i++) {
			String ctrlId = ItemGroups.getItem("cityinfo",
					i);

			boolean isExcluded = false;

			for (int j = 0; j < controlNames.length; j++) {
				if (ctrlId.equals(controlNames[j])) {
					isExcluded = true;
					break;
				}
			}

			if (!isExcluded) {

				ItemGroups.drawItem("cityinfo", ctrlId, sel == i,
						true);
			}
		}
	}

    // Part of the CityPanel class: its collection, info, contest, menu and support-list screens,
    // with their layout, drawing and input handling.

   static void drawStatusPanel() {
      BattleScreen.showNoticeById((short)2672);
      String head;
      String body;
      // A city whose level name equals the capital label cannot be collected from; this check wins
      // over the alert and all collect states.
      if (CityTable.getLevelName((int)cityIndex).equals(TextLoader.getText(251, "di_都城", (String[][])null))) {
         head = TextLoader.getText(252, "di_提示不能征收", (String[][])null);
         body = "";
      } else if (alertShown) {
         head = TextLoader.getText(259, "di_提示门户城池", (String[][])null);
         body = "";
      } else {
         // A zero copper requirement means the collect data has not arrived yet, so the panel
         // shows a "requesting" text instead of totals.
         if (copperNeed == 0L) {
            isEmptyTime = true;
         } else {
            isEmptyTime = false;
         }

         String prefix;
         if (isEmptyTime) {
            head = TextLoader.getText(219, "di_请求中", (String[][])null);
            body = "";
         } else if (collectState == 1) {
            prefix = TextLoader.getText(260, "di_资源累积", (String[][])null) + "\n" + TextLoader.getText(1919, "di_标题铜钱", (String[][])null) + ": " + copperGot + "/" + copperNeed + "\n" + TextLoader.getText(1918, "di_标题粮食", (String[][])null) + ": " + foodGot + "/" + foodNeed + "\n";
            body = prefix + TextLoader.getText(261, "di_不能征收", (String[][])null);
            head = "";
         } else if (collectState == 2) {
            body = TextLoader.getText(262, "re_征收已满", new String[][]{{"数量", "" + collectMax}});
            head = "";
         } else if (collectState == 3) {
            prefix = TextLoader.getText(260, "di_资源累积", (String[][])null) + "\n" + TextLoader.getText(1919, "di_标题铜钱", (String[][])null) + ": " + copperGot + "/" + copperNeed + "\n" + TextLoader.getText(1918, "di_标题粮食", (String[][])null) + ": " + foodGot + "/" + foodNeed + "\n";
            body = prefix + TextLoader.getText(263, "di_没有资源", (String[][])null);
            head = "";
         } else if (collectState == 0) {
            body = TextLoader.getText(260, "di_资源累积", (String[][])null) + "\n" + TextLoader.getText(1919, "di_标题铜钱", (String[][])null) + ": " + copperGot + "/" + copperNeed + "\n" + TextLoader.getText(1918, "di_标题粮食", (String[][])null) + ": " + foodGot + "/" + foodNeed + "\n" + TextLoader.getText(264, "di_征收次数", (String[][])null) + ":" + collectCount + "/" + collectMax + "\n" + TextLoader.getText(265, "di_是否征收", (String[][])null);
            head = "";
         } else {
            head = "";
            body = "";
         }
      }

      int left = TipDialog.panelX + 5;
      int top = TipDialog.panelY + 10;
      int bodyTop = ScriptResourceApi.getImageHeight(2933, 0) + top;
      // Body height runs from just under the title image down to one text line plus 22 pixels
      // above the panel bottom, leaving room for the button row.
      int bodyHeight = TipDialog.panelY + TipDialog.panelHeight - 2 - ScriptGraphics.getLineHeight() - 20 - bodyTop;
      TipDialog.drawPanel(5, left, bodyTop, ScriptUtil.getScreenWidth() - 10 - TipDialog.panelX * 2, bodyHeight);
      TipDialog.drawShadowText(head + body, left + 5, bodyTop + 5, left + 5, bodyTop + 5, ScriptUtil.getScreenWidth() - 10 - TipDialog.panelX * 2 - 10, bodyHeight - 15, BattleScreen.paletteColors[0], 0);
      TipDialog.drawCenteredFrame(acceptButtonRect[0], acceptButtonRect[1], 8, acceptButtonRect[2], 2547, selectedButton == 0);
      // The collect button is offered only when data is loaded, collection is allowed (state 0)
      // and no alert is shown, so it matches the confirmation text.
      if (!isEmptyTime && collectState == 0 && !alertShown) {
         TipDialog.drawCenteredFrame(buttonsAlt[0], buttonsAlt[1], 8, buttonsAlt[2], 2570, selectedButton == 1);
      }

      TipDialog.drawCenteredFrame(buttonsRepair[0], buttonsRepair[1], 8, buttonsRepair[2], 2659, selectedButton == 2);
   }

   static void initCollectButtons() {
      int buttonWidth = margin * 2 + 40;
      int buttonHeight = TipDialog.getFrameWidth(8);
      // The accept button sits at the right edge, raised by one eighth of the panel height above
      // the bottom margin.
      acceptButtonRect = new int[]{TipDialog.panelX + TipDialog.panelWidth - buttonWidth - 5, TipDialog.panelY + TipDialog.panelHeight - 2 - buttonHeight - TipDialog.panelHeight / 4 / 2, buttonWidth, buttonHeight};
      selectedButton = 0;
      // The collect request is sent on every layout init, and the panel then shows "requesting"
      // until copperNeed becomes non-zero.
      requestCityCountryCollect(cityId2, cityName);
      BattleScreen.flushPending = true;
   }

   static int pollCollectInput() {
      int result = 0;
      int step = 1;
      int touchState = TipDialog.getPressDelayState();
      // Touch state 0 is the only state in which hit tests and key reads run; touch state 2 is
      // handled only by the closing return expression.
      if (touchState == 0) {
         if (ScriptSystem.applyFlagsInverted(1, acceptButtonRect[0], acceptButtonRect[1], acceptButtonRect[2], acceptButtonRect[3])) {
            selectedButton = 0;
            TipDialog.startPressDelay();
            ScriptSystem.resetCounters();
         }

         if (ScriptSystem.hasState(1)) {
            // Left and right both toggle between buttons 0 and 1 only; button 2 is drawn by
            // drawStatusPanel but never reachable by keys here.
            if (selectedButton == 1) {
               selectedButton = 0;
            } else if (selectedButton == 0) {
               selectedButton = 1;
            }

            ScriptSystem.resetCounters();
         }

         if (ScriptSystem.hasState(2)) {
            if (selectedButton == 1) {
               selectedButton = 0;
            } else if (selectedButton == 0) {
               selectedButton = 1;
            }

            ScriptSystem.resetCounters();
         }

         if (ScriptSystem.hasState(65536)) {
            ScriptSystem.resetCounters();
         } else {
            step = 0;
         }
      } else {
         step = 0;
      }

      // Returns -1 (stay open) unless the action key was pressed or a touch was released while the
      // accept button (index 0) is selected; only then does it return 0. Pressing action with the
      // collect button (index 1) selected also yields -1, so that choice is never confirmed here.
      return step == 0 && touchState != 2 || selectedButton != 0 ? -1 : result;
   }

   static void drawRequestPanel() {
      if (copperNeed == 0L) {
         RoleManager.setTitleText(TextLoader.getText(266, "di_联网征收中", (String[][])null));
      } else {
         RoleManager.setTitleId((short)3319);
      }

      if (copperNeed == 0L) {
         isEmptyTime = true;
      } else {
         isEmptyTime = false;
      }

      // A null emptyText falls back to the "unknown" label so drawText never receives null once
      // data is loaded.
      String text = isEmptyTime ? TextLoader.getText(219, "di_请求中", (String[][])null) : (emptyText == null ? TextLoader.getText(185, "di_未知", (String[][])null) : emptyText);
      int left = TipDialog.panelX + 5;
      // The frame starts below the title image plus half of (a quarter of the panel height plus a
      // large button height), which centres it above the bottom button.
      int top = TipDialog.panelY + 10 + ScriptResourceApi.getImageHeight(2933, 0) + (TipDialog.panelHeight / 4 + TipDialog.getFrameWidth(9)) / 2;
      TipDialog.drawPanel(5, left, top, ScriptUtil.getScreenWidth() - 10 - TipDialog.panelX * 2, TipDialog.panelHeight * 3 / 4 - TipDialog.getFrameWidth(9) - lineHeight3 - 8);
      TipDialog.drawShadowText(text, left + 5, top + 5, left + 5, top + 5, ScriptUtil.getScreenWidth() - 10 - TipDialog.panelX * 2 - 10, TipDialog.panelHeight * 3 / 4 - TipDialog.getFrameWidth(9) - lineHeight3 - 8, BattleScreen.paletteColors[0], 0);
      TipDialog.drawCenteredFrame(acceptButtonRect[0], acceptButtonRect[1], 8, acceptButtonRect[2], 2547, selectedButton == 0);
   }

   static int pollRepairPanel() {
      int active = 1;
      int result = 0;
      int touchState = TipDialog.getPressDelayState();
      if (touchState == 0) {
         // The accept button or key state 262144 both pick the single button; there is nothing
         // else to select on this panel.
         if (ScriptSystem.applyFlagsInverted(1, listBounds3[0], listBounds3[1], listBounds3[2], listBounds3[3]) || ScriptSystem.hasState(262144)) {
            listStatus = 0;
            TipDialog.startPressDelay();
            ScriptSystem.resetCounters();
         }

         if (!ScriptSystem.hasState(65536)) {
            active = 0;
         }

         PanelManager.handlePanelInput(infoPanelKey, 3);
      } else {
         active = 0;
      }

      // On confirm, the early returns of 0 close the panel only when the role has city entries or
      // the city list is showing; with a city detail open it switches that detail to state 20 and
      // stays open (-1).
      if (active != 0 || touchState == 2) {
         ScriptSystem.resetCounters();
         if (listStatus == 0) {
            if (RoleManager.hasCityEntries) {
               return result;
            }

            if (RoleManager.cityDetailOpen) {
               RoleManager.cityDetailState = 20;
            } else {
               if (inCityList) {
                  return result;
               }

               // Falling through here resets enterTimer and still returns -1.
               enterTimer = 0;
            }
         }
      }

      return -1;
   }

   static void drawRepairPanel() {
      int buttonHeight = TipDialog.getFrameWidth(8);
      if (inCityList) {
         BattleScreen.showNoticeById((short)3284);
      } else {
         BattleScreen.showNoticeById((short)2659);
      }

      int left = TipDialog.panelX + 5;
      int top = TipDialog.panelY + 10 + ScriptResourceApi.getImageHeight(2933, 0);
      int height = TipDialog.panelY + TipDialog.panelHeight - 2 - buttonHeight - 20 - top;
      // Index 5 of the panel rect is used as the vertical scroll offset; the text is shifted up by
      // it but clipped to the unscrolled frame top.
      short scrollY = PanelManager.getPanelRect(infoPanelKey)[5];
      TipDialog.drawPanel(5, left, top, ScriptUtil.getScreenWidth() - 10 - TipDialog.panelX * 2, height);
      TipDialog.drawShadowText(listTitle, left + 5, top + 5 - scrollY, left + 5, top + 5, ScriptUtil.getScreenWidth() - 10 - TipDialog.panelX * 2 - 15, height - 15, BattleScreen.paletteColors[0], 0);
      PanelManager.showPanel(infoPanelKey, ScriptUtil.getScreenWidth() + left - 10 - TipDialog.panelX * 2 - 8, top + 2, height - 4);
      TipDialog.drawCenteredFrame(listBounds3[0], listBounds3[1], 8, listBounds3[2], 2547, listStatus == 0);
   }

   static void initContestLayout() {
      int buttonWidth = margin * 2 + 40;
      int altWidth = margin * 2 + 80;
      int buttonHeight = TipDialog.getFrameWidth(8);
      int left = TipDialog.panelX + 5;
      int top = TipDialog.panelY + 10 + ScriptResourceApi.getImageHeight(2933, 0);
      int height = TipDialog.panelY + TipDialog.panelHeight - 2 - ScriptGraphics.getLineHeight() - 20 - top;
      acceptButtonRect = new int[]{TipDialog.panelX + TipDialog.panelWidth - buttonWidth - 5, TipDialog.panelY + TipDialog.panelHeight - 2 - buttonHeight, buttonWidth, buttonHeight};
      // The middle button is centred between the right edge of the left (wider) button and the
      // left edge of a button-width slot left of the accept button.
      deployListRect = new int[]{(TipDialog.panelX + 5 + altWidth + TipDialog.panelX + TipDialog.panelWidth - buttonWidth - 10 - buttonWidth) / 2, TipDialog.panelY + TipDialog.panelHeight - 2 - buttonHeight, buttonWidth, buttonHeight};
      rankButtonsAlt = new int[]{TipDialog.panelX + 5, TipDialog.panelY + TipDialog.panelHeight - 2 - buttonHeight, altWidth, buttonHeight};
      selectedButton = 0;
      BattleScreen.flushPending = true;
      announceState = 0;
   }

   static int pollContestInput() {
      int defaultResult = 4;
      int flag;
      int touchState = TipDialog.getPressDelayState();
      if (touchState == 0) {
         if (ScriptSystem.applyFlagsInverted(1, acceptButtonRect[0], acceptButtonRect[1], acceptButtonRect[2], acceptButtonRect[3]) || ScriptSystem.hasState(262144)) {
            selectedButton = 0;
            TipDialog.startPressDelay();
            ScriptSystem.resetCounters();
         }

         if (ScriptSystem.applyFlagsInverted(1, deployListRect[0], deployListRect[1], deployListRect[2], deployListRect[3])) {
            selectedButton = 1;
            TipDialog.startPressDelay();
            ScriptSystem.resetCounters();
         }

         if (ScriptSystem.applyFlagsInverted(1, rankButtonsAlt[0], rankButtonsAlt[1], rankButtonsAlt[2], rankButtonsAlt[3]) || ScriptSystem.hasState(131072)) {
            selectedButton = 2;
            TipDialog.startPressDelay();
            ScriptSystem.resetCounters();
         }

         // Keys 8 and 2 cycle the selection 0 -> 2 -> 1 -> 0, and keys 4 and 1 cycle it the other
         // way, matching the on-screen order left (2), middle (1), right (0).
         if (ScriptSystem.hasState(8) || ScriptSystem.hasState(2)) {
            if (selectedButton == 1) {
               selectedButton = 0;
            } else if (selectedButton == 0) {
               selectedButton = 2;
            } else if (selectedButton == 2) {
               selectedButton = 1;
            }

            ScriptSystem.resetCounters();
         }

         if (ScriptSystem.hasState(4) || ScriptSystem.hasState(1)) {
            if (selectedButton == 1) {
               selectedButton = 2;
            } else if (selectedButton == 0) {
               selectedButton = 1;
            } else if (selectedButton == 2) {
               selectedButton = 0;
            }

            ScriptSystem.resetCounters();
         }

         if (ScriptSystem.hasState(65536)) {
            flag = 1;
            ScriptSystem.resetCounters();
         } else {
            flag = 0;
         }
      } else {
         flag = 0;
      }

      // Confirm returns 4 for accept and 5 for the middle button; the rank button picks a focus
      // window from dataType[0] and returns its index (0, 1 or 2).
      if (flag != 0 || touchState == 2) {
         if (selectedButton == 0) {
            return defaultResult;
         }

         if (selectedButton == 1) {
            return 5;
         }

         if (selectedButton == 2) {
            if (dataType[0] == 0) {
               // Only type 0 uses the two-column layout, and types 0 and 1 mark the panel busy
               // until their data arrives.
               dualColumn = true;
               setFocusIndex(0);
               busy3 = true;
               return 0;
            }

            if (dataType[0] == 1) {
               setFocusIndex(1);
               busy3 = true;
               dualColumn = false;
               return 1;
            }

            if (getFocusIndex() == 2 || dataType[0] == 2) {
               setFocusIndex(2);
               dualColumn = false;
               return 2;
            }
         }
      }

      // When the sign-up time has run out, roles and owner info are requested once; busy3 guards
      // against repeated requests on each poll.
      if (getBattleRemainTime() == 0L && !busy3) {
         requestCampaignRoles(cityId2, cityName);
         requestCityOwnerCampaignInfo(cityId2, cityName);
         busy3 = true;
      }

      if (busy3) {
         TipDialog.paint();
      }

      return -1;
   }

   static void drawContestPanel() {
      BattleScreen.showNoticeById((short)3283);
      String head;
      String body;
      // A non-positive duration is treated as "no data yet", so the panel shows a request message
      // instead of the owner and deadline.
      if (durationMillis <= 0L) {
         isEmptyTime = true;
      } else {
         isEmptyTime = false;
      }

      if (isEmptyTime) {
         head = TextLoader.getText(53, "di_联网数据请求", (String[][])null);
         body = "";
      } else {
         // cityMode2 1 names a player owner from cityName2; otherwise the currently selected
         // country name is shown.
         head = TextLoader.getText(268, "di_当前城主", (String[][])null) + (cityMode2 == 1 ? cityName2 : CountryPanel.countryNames[CountryPanel.countryIndex]);
         // Remaining time is in milliseconds and divided by 1000 before formatting, e.g. 90000 ms
         // formats as 90 seconds.
         body = TextLoader.getText(269, "di_报名截止", (String[][])null) + TipDialog.formatDuration(getBattleRemainTime() / 1000L) + "\n" + TextLoader.getText(270, "di_竞选人数", (String[][])null) + (int)eventParam + "\n";
      }

      String intro = introText;
      int left = TipDialog.panelX + 5;
      int top = TipDialog.panelY + 10 + ScriptResourceApi.getImageHeight(2933, 0);
      int height = TipDialog.panelY + TipDialog.panelHeight - 2 - ScriptGraphics.getLineHeight() - 20 - top;
      TipDialog.drawPanel(5, left, top, ScriptUtil.getScreenWidth() - 10 - TipDialog.panelX * 2, height);
      TipDialog.drawShadowText(head, left + 5, top + 5, left + 5, top + 5, ScriptUtil.getScreenWidth() - 10 - TipDialog.panelX * 2 - 15, height - 15, 8321219, 0);
      TipDialog.drawShadowText(body, left + 5, ScriptGraphics.getLineHeight() + (top + 5), left + 5, ScriptGraphics.getLineHeight() + (top + 5), ScriptUtil.getScreenWidth() - 10 - TipDialog.panelX * 2 - 10, ScriptUtil.getScreenHeight() / 2 - 15, BattleScreen.paletteColors[0], 0);
      TipDialog.drawCenteredFrame(acceptButtonRect[0], acceptButtonRect[1], 8, acceptButtonRect[2], 2547, selectedButton == 0);
      TipDialog.drawCenteredFrame(deployListRect[0], deployListRect[1], 8, deployListRect[2], 2659, selectedButton == 1);
      TipDialog.drawCenteredFrame(rankButtonsAlt[0], rankButtonsAlt[1], 8, rankButtonsAlt[2], 2673, selectedButton == 2);
   }

   static void initMenuLayout() {
      int b1 = ScriptResourceApi.getImageHeight(1876, 0);
      // The height equals the screen height, so the vertical offset computed below is always 0.
      int screenH = screenHeight;
      int width = screenWidth - 20;
      // The width is the screen width minus 20, but never below 240, so on narrow screens the
      // bounds can start left of x 0.
      if (width < 240) {
         width = 240;
      }

      cityBounds = new short[]{(short)((screenWidth - width) / 2), (short)((screenHeight - screenH) / 2), (short)width, (short)screenH};
      panelRect = new short[]{(short)TipDialog.panelX, (short)TipDialog.closeButtonY, (short)TipDialog.panelWidth, (short)TipDialog.bottomY};
      listBounds = new short[]{(short)(panelRect[0] + 5), (short)(panelRect[1] + b1 + 5), (short)(panelRect[2] - 10), (short)(panelRect[3] - b1 - 10)};
      // The tab is removed before being added again so repeated layout calls do not stack
      // duplicate "compmenu" tabs.
      TabBar.removeTab("compmenu");
      TabBar.addTab("compmenu", panelRect);

      for(int idx = 0; idx < buttonImages.length; ++idx) {
         TabBar.addItem("compmenu", buttonImages[idx], null);
      }

      infoOpen = 0;
      // mainState -1 matches no tab, so the first poll treats the current tab as newly selected
      // and builds its list.
      mainState = -1;
   }

   static int pollMenu() {
      int touchState = TipDialog.getPressDelayState();
      int flag;
      if (touchState == 0) {
         TabBar.handleInput("compmenu", 3);
         int selected = TabBar.getSelectedIndex("compmenu");
         if (ScriptSystem.hasState(65536)) {
            flag = 1;
            ScriptSystem.resetCounters();
         } else {
            flag = 0;
         }

         // Input goes to the open list only while the tab stays the same; a tab change rebuilds
         // the matching list instead.
         if (selected == mainState) {
            int infoResult = mainState == 1 ? pollSupportList() : (mainState == 0 ? updateOtherListInput() : -1);
            if (infoResult == 0) {
               infoOpen = 0;
            }
         } else {
            mainState = selected;
            if (mainState == 1) {
               openSupportList();
            } else if (mainState == 0) {
               initPopupLayout(battleInfoCount);
            }
         }
      } else {
         flag = 0;
      }

      if (touchState == 2 || flag != 0) {
         // Confirm acts only when the inner list has not reported closing (infoOpen 0).
         if (infoOpen == 0) {
            if (mainState == 1) {
               handleLeaveContest();
            } else if (mainState == 0) {
               handleJoinContest();
            }
         }
      }

      if (busy3) {
         TipDialog.paint();
      }

      return -1;
   }

   static void handleLeaveContest() {
      // focusMode 2 is the close button, 1 is the quit-campaign button and 0 is a list row.
      if (focusMode == 2) {
         nextState2 = 0;
      } else if (focusMode == 1) {
         TipDialog.showTipAndActivate(TextLoader.getText(271, "di_联网退出竞选", (String[][])null));
         sendOwnerCampaign(cityId2, cityName, 0L, (String)null, 2);
      } else if (focusMode == 0) {
         setFooterIndex(4);
         ClanManaFlow.setMode(0);
         // The lord info request uses the hovered row of the first city list, so hoverIndex2 must
         // be a valid row there.
         ClanManaFlow.sendRoleInfoRequest(-1L, cityLists[0][hoverIndex2]);
         TipDialog.showTipAndActivate(TextLoader.getText(2144, "di_请求君信息", (String[][])null));
         nextState2 = 65;
      }
   }

   static void handleJoinContest() {
      if (joinFlag == 1) {
         nextState2 = 0;
      } else if (joinFlag == 0 && !busy3) {
         // myMemberIndex is 0 only when the hovered name both starts and ends the role name; any
         // other match or mismatch gives 1.
         if (Role.getName().startsWith(cityNames2[hoverIndex2])) {
            if (Role.getName().endsWith(cityNames2[hoverIndex2])) {
               myMemberIndex = 0;
            } else {
               myMemberIndex = 1;
            }
         } else {
            myMemberIndex = 1;
         }

         // busy3 is set before the request so a repeated confirm does nothing until the reply
         // clears it.
         busy3 = true;
         joinMode = 2;
         setGarriIndex(0);
         setExitCode(0);
         sendOwnerCampaignInfoReq(cityId2, cityName, 0L, cityNames2[hoverIndex2]);
      }
   }

   static void drawMenu() {
      TipDialog.drawPanel(6, TipDialog.panelX, TipDialog.panelY + ScriptGraphics.getLineHeight(), TipDialog.panelWidth, ScriptResourceApi.getImageHeight(2213, 0) * 2);
      TipDialog.drawCenteredFrame(TipDialog.panelX, TipDialog.panelY, 9, TipDialog.panelWidth, 3284, false);
      TabBar.render("compmenu");
      if (mainState == 1) {
         renderSupportPanel();
      } else if (mainState == 0) {
         drawRivalList();
      }

   }

   static void openSupportList() {
      int buttonWidth = margin * 2 + 40;
      int buttonHeight = TipDialog.getFrameWidth(8);
      popupRect = new int[]{TipDialog.panelX + TipDialog.panelWidth - buttonWidth - 5, TipDialog.panelY + TipDialog.panelHeight - 2 - buttonHeight, buttonWidth, buttonHeight};
      cancelRect = new int[]{TipDialog.panelX + 5, TipDialog.panelY + TipDialog.panelHeight - 2 - buttonHeight, buttonWidth, buttonHeight};
      fillSupportList();
      selectedIndex = 0;
      focusMode = 2;
   }

   static void fillSupportList() {
      // The row count comes from pendingState; rows are added only when addList returns 0.
      int savedState = pendingState;
      int buttonHeight = TipDialog.getFrameWidth(8);
      ListManager.removeList("MySupport");
      // Each row is three text lines tall, but never under 60 pixels.
      rowHeight = ScriptGraphics.getLineHeight() * 3;
      if (rowHeight < 60) {
         rowHeight = 60;
      }

      if (ListManager.addList("MySupport", new short[]{(short)(TipDialog.panelX + 5), (short)(TipDialog.closeButtonY + 25 + 5), (short)(TipDialog.panelWidth - 15), (short)(TipDialog.bottomY - 15 - buttonHeight - 20)}) == 0) {
         for(int row = 0; row < savedState; ++row) {
            ListManager.appendItem("MySupport", rowHeight);
         }
      }

      ListManager.setCursor("MySupport", 0);
   }

   static int pollSupportList() {
      int defaultStep = 3;
      hoverIndex2 = ListManager.getCursor("MySupport");
      if (!ScriptSystem.applyFlagsInverted(1, popupRect[0], popupRect[1], popupRect[2], popupRect[3]) && !ScriptSystem.hasState(262144)) {
         if (ScriptSystem.applyFlagsInverted(1, cancelRect[0], cancelRect[1], cancelRect[2], cancelRect[3])) {
            focusMode = 1;
            TipDialog.startPressDelay();
            ScriptSystem.resetCounters();
         } else {
            if (focusMode != 0) {
               if (ScriptSystem.hasState(1)) {
                  // With an empty list, up and down only swap between the two buttons (1 and 2),
                  // since there is no row to focus.
                  if (ListManager.getItemCount("MySupport") == 0) {
                     if (focusMode == 1) {
                        focusMode = 2;
                     } else if (focusMode == 2) {
                        focusMode = 1;
                     }
                  } else if (focusMode == 1) {
                     focusMode = 0;
                  } else if (focusMode == 2) {
                     focusMode = 1;
                  }

                  ScriptSystem.resetCounters();
               } else if (ScriptSystem.hasState(65536)) {
                  ScriptSystem.resetCounters();
               } else if (ScriptSystem.hasState(2)) {
                  if (ListManager.getItemCount("MySupport") == 0) {
                     if (focusMode == 1) {
                        focusMode = 2;
                     } else if (focusMode == 2) {
                        focusMode = 1;
                     }
                  } else if (focusMode == 2) {
                     focusMode = 0;
                  } else if (focusMode == 1) {
                     focusMode = 2;
                  }

                  ScriptSystem.resetCounters();
               }
            }

            selectedIndex = ListManager.updateInput("MySupport", focusMode != 0 ? 2 : defaultStep);
            if (ListManager.getItemCount("MySupport") != 0) {
               // updateInput encodes events in its return value: 10000 or more is a row pick (row
               // + 10000), the item count means moving past the last row, -1 means moving above
               // the first, and -100 or less is a row (-row - 100); each moves focus to match.
               if (selectedIndex >= 10000) {
                  selectedIndex -= 10000;
                  focusMode = 0;
               } else if (selectedIndex == ListManager.getItemCount("MySupport")) {
                  selectedIndex = ListManager.getItemCount("MySupport") - 1;
                  if (selectedIndex == ListManager.getItemCount("MySupport") - 1) {
                     focusMode = 1;
                  }
               } else if (selectedIndex == -1) {
                  // Leaving the top of the list sets the index to 1, not 0, while focus moves to
                  // the close button.
                  selectedIndex = 1;
                  focusMode = 2;
               } else if (selectedIndex <= -100) {
                  selectedIndex = -selectedIndex - 100;
                  focusMode = 0;
               }
            }
         }
      } else {
         // The close button or key state 262144 only move focus to the close button; the close
         // itself is left to the menu's confirm handling.
         focusMode = 2;
         TipDialog.startPressDelay();
         ScriptSystem.resetCounters();
      }

      return -1;
   }

    static void renderSupportPanel() {
        int f = TipDialog.getFrameWidth(8);
        TipDialog.drawCenteredFrame(primaryButton[0], primaryButton[1], 8, primaryButton[2], 2547, listFocus == 2);
        TipDialog.drawCenteredFrame(secondaryButton[0], secondaryButton[1], 8, secondaryButton[2] * 4 / 3, 2666, listFocus == 1);
        int panel_a = TipDialog.panelX + 10;
        int panel_y = TipDialog.closeButtonY + 25;

        if (ListManager.getItemCount("MySupport") == 0) {
            int panel_w = ScriptUtil.getScreenWidth() - TipDialog.panelX * 2 - 15;
            int panel_h = (TipDialog.panelY + TipDialog.panelHeight) - TipDialog.closeButtonY - f - 10;
            TipDialog.drawPanel(5, panel_a - 5, panel_y, panel_w, panel_h);
            TipDialog.drawTextOutlined(TextLoader.getText(5, "", (String[][]) null), panel_a, panel_y + 5, 0xCCCCCC, 0, 0);
        } else {
            short v = ListManager.getStats("MySupport")[2];
            int n = listItemHeight;
            int panel_nw = ScriptUtil.getScreenWidth() - TipDialog.panelX * 2 - 20;
            BattleScreen.drawTipBar();
            ListManager.drawList("MySupport", TipDialog.panelX + TipDialog.panelWidth - 10, ListManager.getStats("MySupport")[1], ListManager.getStats("MySupport")[3]);
            int panel_y2 = TipDialog.closeButtonY + 10 + 25 - ListManager.getStats("MySupport")[4];
            int[] clip = ScriptGraphics.getClip();
            ScriptGraphics.setClip(panel_a - 5, panel_y + 5 - 3, v, ListManager.getStats("MySupport")[3]);
            for (int offset = 0; offset < ListManager.getItemCount("MySupport"); offset++) {
                int item_y = ListManager.itemOffset("MySupport", offset);
                // only draw entries that are at least partly inside the visible area
                if (item_y - ListManager.getStats("MySupport")[4] < ListManager.getStats("MySupport")[3] && item_y - ListManager.getStats("MySupport")[4] + ListManager.getStats("MySupport")[5] / ListManager.getItemCount("MySupport") - 3 > 0) {
                    TipDialog.drawPanel(5, panel_a - 5, panel_y2 - 5 + item_y, v, n);
                    if (listIndex == offset && listFocus == 0)
                        TipDialog.drawPanel(3, panel_a - 7, panel_y2 - 8 + item_y, v + 4, n + 6);
                    drawFiefEntry(offset, panel_a, item_y + (panel_y2 - 5), v, n);
                }
            }
            ScriptGraphics.setClip(clip[0], clip[1], clip[2], clip[3]);
        }
    }

    static void initOtherList() {
        int list_count = otherCount;
        int f = TipDialog.getFrameWidth(8);
        ListManager.removeList("OtherCompList");
        listItemHeight = ScriptGraphics.getLineHeight() * 3;
        if (listItemHeight < 60) {
            listItemHeight = 60;
        }
        if (ListManager.addList("OtherCompList", new short[]{}) == 0) {
            for (int i = 0; i < list_count; i++) {
                ListManager.appendItem("OtherCompList", listItemHeight);
            }
        }
        ListManager.setCursor("OtherCompList", 0);
    }

    static int updateOtherListInput() {
        int selected = 1;
        listCursor = ListManager.getCursor("OtherCompList");
        savedListCursor = listCursor;
        int rsp = TipDialog.getPressDelayState();
        int act;
        if (rsp == 0) {
            if (ScriptSystem.applyFlagsInverted(1, primaryButton[0], primaryButton[1], primaryButton[2], primaryButton[3]) || ScriptSystem.hasState(0x40000)) {
                buttonFocus = 1;
                TipDialog.startPressDelay();
                ScriptSystem.resetCounters();
            }
            if (buttonFocus != 0) {
                if (ScriptSystem.hasState(1)) {
                    if (buttonFocus == 1) {
                        buttonFocus = 0;
                    }
                    ScriptSystem.resetCounters();
                    act = 0;
                } else if (ScriptSystem.hasState(0x10000)) {
                    ScriptSystem.resetCounters();
                    act = 1;
                } else if (ScriptSystem.hasState(2)) {
                    if (buttonFocus == 0) {
                        buttonFocus = 1;
                    } else if (buttonFocus == 1) {
                        buttonFocus = 0;
                    }
                    act = 0;
                    ScriptSystem.resetCounters();
                } else {
                    act = 0;
                }
                ScriptSystem.updateCounters();
            } else {
                act = 0;
            }
            listIndex = ListManager.updateInput("OtherCompList", 3);
            if (ListManager.getItemCount("OtherCompList") != 0) {
                if (listIndex >= 10000) {
                    listIndex -= 10000;
                    buttonFocus = 0;
                    act = 1;
                } else if (listIndex == ListManager.getItemCount("OtherCompList")) {
                    listIndex = ListManager.getItemCount("OtherCompList") - 1;
                    if (listIndex == ListManager.getItemCount("OtherCompList") - 1) {
                        buttonFocus = 1;
                    }
                } else if (listIndex == -1) {
                    listIndex = 1;
                    buttonFocus = 1;
                } else if (listIndex <= -100) {
                    listIndex = -listIndex - 100;
                    buttonFocus = 0;
                }
            } else if (listIndex == 0) {
                buttonFocus = 1;
            }
        } else {
            act = 0;
        }
        if (act != 0 || rsp == 2) {
            if (buttonFocus == 1) {
                ScriptSystem.resetCounters();
                return selected;
            }
            if (buttonFocus == 0) {
                return 0;
            }
        }
        return -1;
    }

    static void drawManageButtons() {
        int[] clip = ScriptGraphics.getClip();
        short[] itemDims = ListManager.getStats("manage");
        ScriptGraphics.setClip(listBounds[0], itemDims[1], listBounds[2], itemDims[3]);
        int panel_a = listBounds[0] + listBounds[2] / 4;
        int n = ListManager.getStats("manage")[1] - ListManager.getStats("manage")[4];
        int icon_titles_length = ListManager.getItemCount("manage");
        for (int i = 0; i < icon_titles_length; i++) {
            TipDialog.drawCenteredFrame(panel_a, ListManager.itemOffset("manage", i) + n, 22, listBounds[2] / 2, iconIds[i], lastAction == i && infoOpen == 1);
        }
        ScriptGraphics.setClip(clip[0], clip[1], clip[2], clip[3]);
        if (icon_titles_length > 1 && screenHeight < 320) {
            if (lastAction >= 0) {
                if (lastAction >= icon_titles_length) {
                    int lastIndex = icon_titles_length - 1;
                } else {
                    int currentIndex = lastAction;
                }
            }
            ListManager.drawList("manage", panel_a + listBounds[2] / 2 + 10, itemDims[1], itemDims[3]);
        }
    }

    public static int runScreenState() {
        int rsp = -1;
        switch (screenMode) {
            case 99:
            case 98:
            case 97:
            case 95:
            case 94:
            case 96:
            case 93:
                rsp = runCityDetailScreen();
                break;

            case 101:
                rsp = updateTotem();
                if (rsp == 0) {
                    menuPhase = stateIdle;
                }
                break;

            case 88:
                rsp = checkPlayerStatus();
                break;

            case 75:
                int tipResult = TipDialog.processTip();
                if (tipResult == 1) {
                    screenMode = 94;
                    RoleManager.cityState = 80;
                    RoleManager.roleReady = true;
                    openHomeMenu();
                } else if (tipResult == 0) {
                    TipDialog.showTipAndActivate(TextLoader.getText(226, "", (String[][]) null));
                    sendCityYield(lastTick, announcement, 0L, RoleManager.homeNameInput[0]);
                    menuPhase = stateIdle;
                }
                break;

            case 73:
                rsp = BattleView.runDialog();
                if (rsp == 0) {
                    menuPhase = stateIdle;
                    rsp = -1;
                } else if (rsp == 1) {
                    menuPhase = stateIdle;
                    rsp = -1;
                }
                break;
        }
        return rsp;
    }

    public static void drawScreenState() {
        switch (screenMode) {
            case 99:
            case 98:
            case 97:
            case 95:
            case 94:
            case 96:
            case 93:
                drawCityDetailScreen();
                break;

            case 101:
                drawTotem();
                break;

            case 88:
                runCityPanel();
                break;

            case 75:
                TipDialog.paint();
                break;

            case 73:
                BattleView.drawDialog();
                break;

        }
    }

    static void drawBuildingInfo() {
        if (lastAction != 0) {
            if (lastAction == 1) {
                TipDialog.showTipWithType(TextLoader.getText(227, "", (String[][]) null), 1);
            } else if (lastAction == 2) {
                TipDialog.showTipWithType(TextLoader.getText(228, "", (String[][]) null), 1);
            } else if (lastAction == 3) {
                TipDialog.showTipWithType(TextLoader.getText(229, "", (String[][]) null), 1);
            } else if (lastAction == 4) {
                TipDialog.showTipWithType(TextLoader.getText(230, "", (String[][]) null), 1);
            } else if (lastAction == 5) {
                TipDialog.showTipWithType(TextLoader.getText(231, "", (String[][]) null), 1);
            } else if (lastAction == 6) {
                TipDialog.showTipWithType(TextLoader.getText(232, "", (String[][]) null), 1);
            } else if (lastAction == 7) {
                TipDialog.showTipWithType(TextLoader.getText(233, "", (String[][]) null), 1);
            }
        }
    }

    static int checkPlayerStatus() {
        int tipResult = TipDialog.processTip();
        return tipResult != 1 && tipResult != 0 ? -1 : 0;
    }

    static void runCityPanel() {
        TipDialog.paint();
    }

    static void openCityPanel() {
        RoleManager.initCityPanel();
        setJoinMode2(0);
        TipDialog.showTipAndActivate(TextLoader.getText(53, "", (String[][]) null));
        sendFiefList(lastTick, null, 1);
    }

    static int runCityDetailScreen() {
        return RoleManager.runCityDetail();
    }

    static void drawCityDetailScreen() {
        RoleManager.drawCityDetail();
    }

    static void initTalentScreen() {
        RoleManager.initTalent();
        requestCityTraitInfo(lastTick, null);
    }

    static void showUpgradeDialog() {
        RoleManager.initCityPanel();
        if (GameConfig.getTypeNum().equals("005")) {
            CountryPage.openAdjustDialog(5L, 30L,
                    TextLoader.getText(234, "", (String[][]) null) + "   5%-30%\n"
                    + TextLoader.getText(235, "", (String[][]) null) + "   "
                    + CityTable.getSpeed(lastTick) + "%\n"
                    + TextLoader.getText(236, "", (String[][]) null),
                    TextLoader.getText(2184, "", (String[][]) null));
        } else {
            CountryPage.openAdjustDialog(5L, 30L,
                    TextLoader.getText(234, "", (String[][]) null) + ""
                    + TextLoader.getText(235, "", (String[][]) null) + "\n "
                    + CityTable.getSpeed(lastTick) + "%\n"
                    + TextLoader.getText(236, "", (String[][]) null),
                    TextLoader.getText(2184, "", (String[][]) null));
        }
    }

    static void openHomeMenu() {
        RoleManager.initCityPanel();
        RoleManager.initHomeDown();
    }

    static void openTownMenu() {
        RoleManager.initCityPanel();
        TipDialog.showTipAndActivate(TextLoader.getText(53, "", (String[][]) null));
        setGarriMode(0);
        sendGarrisonListReq(lastTick, announcement, 0);
    }

    static void noOpEnter() {
    }

    static int noResult() {
        return -1;
    }

    static void noOpExit() {
    }

    // selectState: 0 button menu, 1 dispatch confirmation, 2 expedition page, 3 hero selection, 4 favorite prompt
    static int runSelectMenu() {
        int closeResult = 0;
        if (selectState == 0) {
            String btnLabel = pollDetectButton();
            String[] btns = new String[]{"comfief_detect", "comfief_capture", "comfief_collect", "comfief_garrison", "comfief_return", "comfief_detecting"};
            if (btnLabel == null) {
                return -1;
            }
            if (btnLabel.equals(btns[0])) {
                if (targetFlag == 1) {
                    TipDialog.showTip(TextLoader.getText(237, "", (String[][]) null));
                } else {
                    BattleView.openHeroSelect(0, 0);
                    BattleScreen.flushPending = true;
                    dispatchMode = 0;
                    selectState = 3;
                }
            } else if (btnLabel.equals(btns[1])) {
                if (!ExpeditionPage.containsId(ExpeditionPage.NO_TIME)) {
                    ExpeditionPage.resetSelection();
                }
                ExpeditionPage.resumeCapture(null, 1, targetCityId, targetCityName);
                selectState = 2;
            } else if (btnLabel.equals(btns[2])) {
                setPendingCy(4);
                ExpeditionPage.sendAddFavorite(2, targetCityId, 0);
                TipDialog.showTipAndActivate(TextLoader.getText(238, "", (String[][]) null));
            } else if (btnLabel.equals(btns[3])) {
                if (!ExpeditionPage.containsId(ExpeditionPage.NO_TIME)) {
                    ExpeditionPage.resetSelection();
                }
                ExpeditionPage.resumeCapture(null, 6, targetCityId, targetCityName);
                selectState = 2;
            } else {
                if (btnLabel.equals(btns[4])) {
                    return closeResult;
                }
                if (btnLabel.equals(btns[5])) {
                    MilitaryScreen.enterMilitaryScreen();
                    SceneManager.setScene(32);
                }
            }
        } else if (selectState == 1) {
            int tipResult = TipDialog.processTip();
            if (tipResult == 0) {
                TipDialog.showTipAndActivate(TextLoader.getText(239, "", (String[][]) null));
                selectState = 0;
                ExpeditionPage.sendDetectRequest(selectedHeroId, 1, targetCityId);
                layoutMenuButtons();
            } else if (tipResult == 1) {
                selectState = 0;
                layoutMenuButtons();
            }
        } else if (selectState == 2) {
            int expeditionRsp = ExpeditionPage.runStateMachine();
            if (expeditionRsp != 0 && expeditionRsp != -100) {
                if (expeditionRsp == -100) {
                    return closeResult;
                }
            } else {
                selectState = 0;
                layoutMenuButtons();
            }
        } else if (selectState == 3) {
            int changesRsp = BattleView.runHeroSelect();
            if (changesRsp == 0) {
                selectState = 0;
                layoutMenuButtons();
            } else if (changesRsp == 1) {
                selectedHeroId = BattleView.heroIds[BattleView.heroIndex];
                if (dispatchMode == 0) {
                    ExpeditionPage.sendDetectConsumeRequest(selectedHeroId, 1, targetCityId, targetCityName);
                    selectState = 1;
                    TipDialog.showTipAndActivate(TextLoader.getText(240, "", (String[][]) null));
                } else if (dispatchMode == 1) {
                    BattleView.selectHero(selectedHeroId);
                    ExpeditionPage.setExpedId(selectedHeroId);
                    ExpeditionPage.resumeCapture(null, 1, targetCityId, targetCityName);
                    selectState = 2;
                } else if (dispatchMode == 2) {
                    BattleView.selectHero(selectedHeroId);
                    ExpeditionPage.setExpedId(selectedHeroId);
                    ExpeditionPage.resumeCapture(null, 6, targetCityId, targetCityName);
                    selectState = 2;
                }
            }
        } else if (selectState == 4) {
            int changesRsp = RoleManager.handleSelectorTouch();
            if (changesRsp == 1) {
                ExpeditionPage.sendAddFavorite(2, targetCityId, 1);
                TipDialog.showTipAndActivate(TextLoader.getText(241, "", (String[][]) null));
            } else if (changesRsp == 0) {
                selectState = 0;
            }
        }
        return -1;
    }

    static void drawSelectMenu() {
        if (selectState == 0) {
            drawCityInfo2();
        } else if (selectState == 1) {
            TipDialog.paint();
        } else if (selectState == 2) {
            ExpeditionPage.finishPending();
        } else if (selectState == 3) {
            BattleView.drawHeroSelect();
        } else if (selectState == 4) {
            RoleManager.drawInfoPanel();
        }
    }

    static void layoutMenuButtons() {
        int f = TipDialog.getFrameWidth(8);
        int size = edgeMargin * 2 + 40;
        menuWidth = TipDialog.panelWidth - 10;
        menuBottom = (TipDialog.panelY + TipDialog.panelHeight) - f - 15;
        String[] btns = new String[]{"comfief_detect", "comfief_capture", "comfief_collect", "comfief_garrison", "comfief_return", "comfief_detecting"};
        short[] icon_bg = new short[]{-1, -1, -1, -1, -1, -1};
        int panel_x = TipDialog.panelX + 5;
        int panel_y = TipDialog.panelY + TipDialog.panelHeight - 5 - lineHeight3;
        ItemGroups.removeGroup("comfief", true);
        for (int i = 0; i < btns.length; i++) {
            CommandBuffer.addCommandWithText(btns[i], 8, icon_bg[i], icon_bg[i], TextLoader.getText(242, "", (String[][]) null), buttonSize);
        }
        ItemGroups.addGroup("comfief");
        detectState = (byte) ScriptData.getTierByKey(1, targetCityId);
        if (ScriptState.getRoleKind(ownerTitle) == 1) {
            if (CityTable.findIndexByKey(cityKey) >= 0) {
                if (PageDataStore.indexOfId(targetCityId) >= 0) {
                    ItemGroups.addPositionedItem("comfief", btns[3], panel_x, panel_y);
                    ItemGroups.addPositionedItem("comfief", btns[4], menuWidth + panel_x - size, panel_y);
                } else {
                    int menu_space = (TipDialog.panelWidth - 10 - buttonSize * 4) / 3;
                    ItemGroups.addPositionedItem("comfief", btns[3], panel_x, panel_y);
                    ItemGroups.addPositionedItem("comfief", btns[1], panel_x + menu_space + buttonSize, panel_y);
                    ItemGroups.addPositionedItem("comfief", btns[2], (buttonSize + menu_space) * 2 + panel_x, panel_y);
                    ItemGroups.addPositionedItem("comfief", btns[4], (menu_space + buttonSize) * 3 + panel_x, panel_y);
                    ItemGroups.setSelectedIndex("comfief", 1);
                }
            } else {
                int menu_space = (TipDialog.panelWidth - 10 - buttonSize * 4) / 3;
                if (detectState == 7) {
                    ItemGroups.addPositionedItem("comfief", btns[5], panel_x, panel_y);
                } else {
                    ItemGroups.addPositionedItem("comfief", btns[0], panel_x, panel_y);
                }
                ItemGroups.addPositionedItem("comfief", btns[1], panel_x + menu_space + buttonSize, panel_y);
                ItemGroups.addPositionedItem("comfief", btns[2], (buttonSize + menu_space) * 2 + panel_x, panel_y);
                ItemGroups.addPositionedItem("comfief", btns[4], (menu_space + buttonSize) * 3 + panel_x, panel_y);
                ItemGroups.setSelectedIndex("comfief", 1);
            }
        } else if (ScriptState.getRoleKind(ownerTitle) == 3) {
            int menu_space = (TipDialog.panelWidth - 10 - buttonSize * 4) / 3;
            if (detectState == 7) {
                ItemGroups.addPositionedItem("comfief", btns[5], panel_x, panel_y);
            } else {
                ItemGroups.addPositionedItem("comfief", btns[0], panel_x, panel_y);
            }
            ItemGroups.addPositionedItem("comfief", btns[1], panel_x + menu_space + buttonSize, panel_y);
            ItemGroups.addPositionedItem("comfief", btns[2], (buttonSize + menu_space) * 2 + panel_x, panel_y);
            ItemGroups.addPositionedItem("comfief", btns[4], (menu_space + buttonSize) * 3 + panel_x, panel_y);
            ItemGroups.setSelectedIndex("comfief", 1);
        } else {
            int menu_space = (TipDialog.panelWidth - 10 - buttonSize * 4) / 3;
            if (detectState == 7) {
                ItemGroups.addPositionedItem("comfief", btns[5], panel_x, panel_y);
            } else {
                ItemGroups.addPositionedItem("comfief", btns[0], panel_x, panel_y);
            }
            ItemGroups.addPositionedItem("comfief", btns[1], panel_x + menu_space + buttonSize, panel_y);
            ItemGroups.addPositionedItem("comfief", btns[2], (buttonSize + menu_space) * 2 + panel_x, panel_y);
            ItemGroups.addPositionedItem("comfief", btns[4], (menu_space + buttonSize) * 3 + panel_x, panel_y);
            ItemGroups.setSelectedIndex("comfief", 1);
        }
    }

    public static void refreshDetectState() {
        byte cur = (byte) ScriptData.getTierByKey(1, targetCityId);
        if (cur != detectState) {
            detectState = (byte) cur;
            if (detectState == 7) {
                ItemGroups.replaceItem("comfief", "comfief_detect", "comfief_detecting");
            } else {
                ItemGroups.replaceItem("comfief", "comfief_detecting", "comfief_detect");
            }
        }
    }

    static String pollDetectButton() {
        refreshDetectState();
        if (ScriptSystem.hasState(0x20000)) {
            TipDialog.startPressDelay();
            ItemGroups.setSelectedIndex("comfief", 0);
            ScriptSystem.resetCounters();
        } else if (ScriptSystem.hasState(0x40000)) {
            TipDialog.startPressDelay();
            ItemGroups.setSelectedIndex("comfief", ItemGroups.getFreeItemSlot("comfief") - 1);
            ScriptSystem.resetCounters();
        }
        String label = ItemGroups.moveSelection("comfief", 3);
        // a label ending in "2" marks a confirmed button
        if (label.endsWith("2")) {
            return label.substring(0, label.length() - 1);
        }
        return null;
    }

    /**
     * City panel: the city info and state screens, their drawing, the input they take
     * and the requests whose replies fill them.
     */

	/**
	 * Draw the second-page info panel.
	 */
	static void drawCityInfo2() {

		BattleScreen.showNoticeById((short) 2787);

		int x = TipDialog.panelX + 5;
		int y = TipDialog.closeButtonY + 5;
		TipDialog.drawPanel(5, x, y, panelWidth, panelHeight);
		x += 5;
		y += 5;
		ItemGroups.drawGroup("comfief", true, false);

		// Only the first character of the area name is shown next to the coordinates.
		final String lvStr = CityTable.getLevelName((int) cityLevel).substring(0, 1);
		final String level = TextLoader.getText(223, "di_等级", (String[][]) null);

		String status = TextLoader.getText(243, "di_正常", (String[][]) null);
		if (buttonStateC == 1) {
			status = TextLoader.getText(244, "di_免战", (String[][]) null);
		} else if (buttonStateC == 2) {
			status = TextLoader.getText(245, "di_新手保护", (String[][]) null);
		}
		// The left and right arrays must stay the same length. Index 0 of the left array is empty
		// because row 0 draws the city title alone, in its own colour.
		String[] leftColItem = { "", level + ":", TextLoader.getText(1978, "di_标题状态", (String[][]) null) + ":",
				TextLoader.getText(2093, "di_国家", (String[][]) null) + ":", TextLoader.getText(246, "di_所在", (String[][]) null) + ":",
				TextLoader.getText(1969, "di_标题君主", (String[][]) null) + ":" };

		String[] rightColItem = { targetCityName, TextLoader.getText(2267, "re_等级", new String[][] { { "等级", "" + (int) cityGrade } }),
				status,
				ownerName + (ownerTitle.equals("未知") ? "" : ("(" + ownerTitle + ")")),
				cityKey + "(" + lvStr + " " + cityX2 + "," + cityY3 + ")",
				cityLeader + "(" + TextLoader.getText(2267, "re_等级", new String[][] { { "等级", "" + leaderLevel } }) + ")" };

		TipDialog.drawTextAt(rightColItem[0], x, y, 0, 0xE7FF6A);
		for (int i = 1; i < leftColItem.length; i++) {
			TipDialog.drawTextAt(leftColItem[i], x, (lineHeight) * i + y, 0, 0x5FD6D6);
			// Each value starts right after its label's measured width, so labels of any length
			// line up with their value.
			TipDialog.drawTextAt(rightColItem[i], ScriptGraphics.getTextWidth(leftColItem[i]) + x, (lineHeight) * i + y, 0, 0xF9FF37);
		}
	}

	static int getPageStateValue() {

		return pageState;
	}

	/** Sets the page that getPageStateValue reports (1: the city info page run by updateCityMenu). */
	static void openDetailPage(int page) {
		pageState = page;
	}

	static void resetState() {

		resetScroll();
	}

	/**
	 * Dispatches on enterTimer, which acts as the sub-screen state, not a timer. -1 keeps the
	 * panel open; other values come from the sub-screen handlers or from 0 to close. Sub-screens
	 * that finish return to state 0 and rebuild the info page with buildCityInfo.
	 */
	public static int updateCityMenu() {

		if (busy3) {
			TipDialog.update();
		}

		// An open dialog takes every frame until it is dismissed. The enterTimer states below only
		// run once no dialog is showing.
		if (TipDialog.visible) {
			if (TipDialog.processTip() == 0) {
				TipDialog.visible = false;
			}
		} else if (enterTimer == 2) {
			int code = ExpeditionPage.runStateMachine();

			if (code == 0 || code == -100) {
				resetState();
			}
		} else {
			if (enterTimer == 0) {

				return handleCityInfoAction();
			} else if (enterTimer == 16) {

				int choice = ExpeditionPage.handleAttackInput();

				// State 16 closes the whole panel on -100. State 19 below only drops back to the
				// info page.
				if (choice == -100) {
					return 0;
				} else if (choice == 0) {
					//战报
					ExpeditionPage.resumeCaptureWithTarget(null, 0, cityId2, cityName, cityName2);
					// State 2 then runs the battle report until it reports 0 or -100.
					enterTimer = 2;
				} else if (choice == 1) {
					//情报
					enterTimer = 3;
					TipDialog.showTipAndActivate(TextLoader.getText(247, "di_联网侦查信息", (String[][]) null));
					ExpeditionPage.sendDetectConsumeRequest(ExpeditionPage.NO_TIME, 0, cityId2, cityName);
				} else if (choice == 2) {
					//收藏
					if (compactMode) {
						BattleScene.requestBattleInfo(cityId2, 3);
					} else {
						ExpeditionPage.sendAddFavorite(1, cityId2, 0);
						TipDialog.showTipAndActivate(TextLoader.getText(2168, "di_收藏城池", (String[][]) null));

					}
				}

			} else if (enterTimer == 3) {
				int tip = TipDialog.processTip();

				if (tip == 0) {
					TipDialog.showTipAndActivate(TextLoader.getText(239, "di_联网请求侦查", (String[][]) null));

					ExpeditionPage.sendDetectRequest(ExpeditionPage.NO_TIME, 0, cityId2);
					resetState();
				} else if (tip == 1) {
					resetState();
				}
			} else if (enterTimer == 5) {
				if (ClanManaFlow.updateSubState() == 0) {
					enterTimer = 0;
					buildCityInfo();
				}
			} else if (enterTimer == 6) {
				if (getPlayerSlotState() == 0) {

					enterTimer = 0;
					buildCityInfo();
				}
			} else if (enterTimer == 7) {
				int battleStatus = BattleView.pollChoice();

				if (battleStatus == 0) {
					enterTimer = 0;
					buildCityInfo();
				} else if (battleStatus == 1) {

					enterTimer = 8;

					int sel = BattleView.selectedEntry;

					setCityInfo(cityName3, cityIndex, mapCityX, mapCityY,
							ownerTitle2, targetName, memberNames[sel], memberGuilds[sel],
							memberRanks[sel], memberFlags[sel], memberIds[sel],
							memberLevels[sel], memberPos[sel]);

				}
			} else if (enterTimer == 8) {
				if (runSelectMenu() == 0) {
					enterTimer = 0;
					buildCityInfo();
				}
			} else if (enterTimer == 9) {
				return runCityDetailScreen();

			} else if (enterTimer == 10) {
				return processCityInput();

			} else if (enterTimer == 11) {
				return pollCollectInput();
			} else if (enterTimer == 12) {
				return updateCityMenu2(); // the contest page, which renderState draws (it ran runScreenState, the city page's screens)
			} else if (enterTimer == 13) {
				return pollRepairPanel();

			} else if (enterTimer == 14) {
				if (runStage() == 0) {
					enterTimer = 0;
					buildCityInfo();
				}
			} else if (enterTimer == 17) {

				int dispatch = ExpeditionPage.runStateMachine();

				if (dispatch == 0) {
					enterTimer = 0;
					buildCityInfo();
				} else if (dispatch == 1) {
					return 0;
				}
			} else if (enterTimer == 19) {
				int choice = ExpeditionPage.handleAttackInput();

				if (choice == -100) {
					enterTimer = 0;
				} else if (choice == 0) {
					//战报
					ExpeditionPage.resumeCaptureWithTarget(null, 0, cityId2, cityName, cityName2);
					enterTimer = 2;
				} else if (choice == 1) {
					//情报
					enterTimer = 3;
					TipDialog.showTipAndActivate(TextLoader.getText(247, "di_联网侦查信息", (String[][]) null));
					ExpeditionPage.sendDetectConsumeRequest(ExpeditionPage.NO_TIME, 0, cityId2, cityName);
				} else if (choice == 2) {
					//收藏

					if (compactMode) {
						BattleScene.requestBattleInfo(cityId2, 3);
					} else {

						// Only the state-19 path marks a pending collect before storing the city.
						setPendingCy(1);
						ExpeditionPage.sendAddFavorite(1, cityId2, 0);
						TipDialog.showTipAndActivate(TextLoader.getText(2168, "di_收藏城池", (String[][]) null));
					}
				}

			} else if (enterTimer == 20) {
				int cancel = RoleManager.handleSelectorTouch();
				if (cancel == 1) {
					ExpeditionPage.sendAddFavorite(1, cityId2, 1);
					TipDialog.showTipAndActivate(TextLoader.getText(248, "di_联网取消收藏1", (String[][]) null));
				} else if (cancel == 0) {
					enterTimer = 0;
				}
			} else if (enterTimer == 21) {
				int input = TipDialog.getPressDelayState();
				if (input == 0) {
					enterTimer = 0;
				} else if (input == 1) {
					TipDialog.showTip("0");
				} else if (input == 2) {
					TipDialog.showTip("1");
				}
			} else if (enterTimer == 22) {
				int tip = TipDialog.processTip();
				if (tip == 0) {
					LoadScene.setSavedTime(PageDataStore.getIdsByParent(cityId2)[0]);
					LoadScene.enterScene(0);
				} else if (tip == 1) {
					return 0;
				}
			} else if (enterTimer == 23) {
				if (updateTotem() == 0) {
					enterTimer = 0;
				}
			} else if (enterTimer == 24) {
				if (TreasurePage.tickDetail() == 0) {
					enterTimer = 0;
				}
			}
		}

		return -1;
	}

	/**
	 * Draws the same enterTimer state that updateCityMenu polls. A new state needs a branch in
	 * both methods.
	 */
	static void handleCurrentState() {

		if (TipDialog.visible) {
			TipDialog.paint();
		} else if (enterTimer == 2) {
			ExpeditionPage.finishPending();
		} else if (enterTimer == 0) {
			drawCityInfo();
		} else if (enterTimer == 16) {
			ExpeditionPage.drawCityInfoPanel();
		} else if (enterTimer == 3) {
			TipDialog.paint();
		} else if (enterTimer == 5) {
			ClanManaFlow.dispatchPage();
		} else if (enterTimer == 6) {
			tickPlayerSlot();
		} else if (enterTimer == 7) {
			BattleView.resetView();
		} else if (enterTimer == 8) {
			drawSelectMenu();
		} else if (enterTimer == 9) {
			drawCityDetailScreen();
		} else if (enterTimer == 10) {
			drawStatusPanel();
		} else if (enterTimer == 11) {
			drawRequestPanel();
		} else if (enterTimer == 12) {
			renderState();
		} else if (enterTimer == 13) {
			drawRepairPanel();
		} else if (enterTimer == 14) {
			render2();
		} else if (enterTimer == 17) {
			ExpeditionPage.finishPending();
		} else if (enterTimer == 19) {
			ExpeditionPage.drawCityInfoPanel();
		} else if (enterTimer == 20) {
			RoleManager.drawInfoPanel();
		} else if (enterTimer == 21) {
			// State 21 draws the menu frame over the normal info page, so the info page must still
			// be valid.
			drawCityInfo();
			BattleScreen.drawStateMenuFrame();
		} else if (enterTimer == 22) {
			TipDialog.paint();
		} else if (enterTimer == 23) {
			drawTotem();
		} else if (enterTimer == 24) {
			TreasurePage.drawDetailPanel();
		}
	}

	/**
	 * Poll the currently open city panel state.
	 */
	public static void updateCityPool() {

		if (TipDialog.visible) {
			if (TipDialog.processTip() == 0) {
				TipDialog.visible = false;
			}
		} else {

			// The city is under attack: show the notice once.
			if (isBattleTimeKnown() && getBattleStartDelta(lastTick) < 0) {
				if (!autoRepair) {
					// PAGE_SEVEN leaves the page as soon as that dialog returns any choice.
					menuPhase = PAGE_SEVEN;

					TipDialog.showTipWithType(TextLoader.getText(187, "di_提示城池被攻", (String[][]) null), 1);
					return;
				}
				autoRepair = false;
			}

			if (menuPhase == PAGE_SEVEN) {

				if (TipDialog.processTip() >= 0) {
					SceneManager.goBackScene();
				}
			} else if (menuPhase == PAGE_NONE) {
				updateCityMenu3();
			} else if (menuPhase == PAGE_ONE) {
				if (handleState() == 0) {
					menuPhase = PAGE_NONE;
				}
			} else if (menuPhase == PAGE_TWO) {
				if (BattleView.getState() == 0) {
					setView(PAGE_NONE);
				}

			} else if (menuPhase == PAGE_THREE) {
				if (getPlayerSlotState() == 0) {
					menuPhase = PAGE_NONE;
				}

			} else if (menuPhase == PAGE_FOUR) {
				if (getNeighborSlotState() == 0) {
					menuPhase = PAGE_NONE;
				}

			} else if (menuPhase == PAGE_FIVE) {
				if (runScreenState() == 0) {
					menuPhase = PAGE_NONE;

				}

			} else if (menuPhase == PAGE_SIX) {
				int battleStatus = BattleView.pollChoice();

				if (battleStatus == 0) {
					menuPhase = PAGE_NONE;
				} else if (battleStatus == 1) {
					// A result of 1 means the city data is not yet local, so it is requested; 0
					// means it can be shown at once.
					int loaded = CityTable.getOwnerState(BattleView.entryKinds[BattleView.selectedEntry]);
					if (loaded == 1) {
						TipDialog.showTipAndActivate(TextLoader.getText(188, "di_联网城池数据", (String[][]) null));

						requestCityInfo(0, BattleView.entryKinds[BattleView.selectedEntry], null);
						setHoverRow(0);
					} else if (loaded == 0) {
						// Its menu, and over it its lease, as the info tab's lease button opens it.
						long picked = BattleView.entryKinds[BattleView.selectedEntry];
						setCurrentFief(picked);
						reloadPanel();
						menuPhase = PAGE_ONE;
						nextState = MODE_NONE;
						openFiefLease(picked, CityTable.getKey(picked), (byte) CityTable.getStage(picked),
								CityTable.getParentId(picked), CityTable.getOwnerId(picked));
					}
				}
			} else if (menuPhase == 77) {
				// Input, buttons and panels are cleared before leaving so that nothing carries
				// into the next page.
				if (TipDialog.processTip() == 0) {
					ScriptSystem.resetCounters();
					ItemGroups.clearAll();
					PanelManager.clearPanels();
					SceneManager.goBackScene();
				}
			}
		}
	}

	static void setHqType(byte hqType) {

		CityPanel.hqType = hqType;
	}

	public static void openCityMenu(int phase) {

		menuFocus = -1;
		TabBar.setSelectedIndex("citymenu", phase);
	}

	static void drawOfficerRow(int rowIndex, int startX, int startY, int unused1, int openH) {

		int isF = 0;
		// The row is highlighted only when it is the list selection and itemIndex is 0.
		if (joinFlag == rowIndex && itemIndex == 0) {
			isF = 1;
		}

		//显示图标
		short code = TipDialog.getArrowIcon(expelSlots[rowIndex], 0);
		int items = ScriptResourceApi.getImageHeight(code, 0);
		int i1 = ScriptResourceApi.getImageWidth(code, 0);
		// The icon is centred vertically in openH. Height 20 in openH 40 draws it at startY + 10.
		ScriptResourceApi.drawImage(code, startX, (openH - items) / 2 + startY, 0);

		int vx = sideGap + 5;
		//显示名字
		startX += vx;
		TipDialog.drawTextAt(cityNames2[rowIndex]
				+ "("
				+ TextLoader.getText(32, "res_将领等级", new String[][] { { "等级", "" + (int) itemLevels[rowIndex] } })
				+ ")", startX + i1, startY + (rowHeight - lineHeight * 2) / 2, 0,
				isF != 0 ? 0x7EF8C3 : BattleScreen.paletteColors[2]);

		TipDialog.drawTextAt(TextLoader.getText(224, "di_官职", (String[][]) null) + ScriptState.lookupText((int) itemRanks[rowIndex]),
				startX + i1, startY + lineHeight + (rowHeight - lineHeight * 2) / 2, 0,
				isF != 0 ? 0x339999 : BattleScreen.paletteColors[2]);

	}

	public static void sendCityRoleListReq(int cmdID, long cityId, String cityName) {

		DataStore.openOutput("reqCityRoleList");

		// A non-null name always wins. The flag byte 1 is followed by the name; otherwise 0 is
		// followed by the id. The same flag-then-key layout is used by every request builder
		// below.
		if (cityName != null) {
			DataStore.writeByte("reqCityRoleList", (byte) 1);
			DataStore.writeUTF("reqCityRoleList", cityName);
		} else {
			DataStore.writeByte("reqCityRoleList", (byte) 0);
			DataStore.writeLong("reqCityRoleList", cityId);
		}
		DataStore.writeByte("reqCityRoleList", (byte) cmdID);

		byte[] bytes = DataStore.getOutputBytes("reqCityRoleList");
		DataStore.closeOutput("reqCityRoleList");
		PacketBuffer.addPacket((short) 4877, bytes);
	}

	/** Reads one city data block from the reply; index 0 also records its type in deployChoice. */
	private static void loadCityData(int index, String cityName) {

		// All nine arrays are allocated together, once, with two slots each. Index must therefore
		// be 0 or 1, or the store throws.
		if (dataType == null || accessItems == null) {
			dataType = new byte[2];

			dataNames = new String[2];
			dataIds = new short[2];
			dataFlags = new byte[2];
			dataCodes = new short[2];

			cityLists = new String[2][];
			accessItems = new short[2][];
			fiefRanks = new byte[2][];
			fiefOffices = new short[2][];
		}

		// The read order here must match the reply layout byte for byte. A mismatch shifts every
		// later field in the message.
		dataType[index] = DataStore.readByte(cityName);

		if (index == 0) {
			deployChoice = dataType[index];
		}

		// Type 1 carries a single entry. Type 2 carries a short count followed by that many
		// entries. Any other type reads nothing more, so the older slot contents stay in place.
		if (dataType[index] == 1) {
			dataNames[index] = DataStore.readUTF(cityName);
			dataIds[index] = DataStore.readShort(cityName);
			dataFlags[index] = DataStore.readByte(cityName);
			dataCodes[index] = DataStore.readShort(cityName);
		} else if (dataType[index] == 2) {
			short siz = DataStore.readShort(cityName);

			// comperCount is overwritten by whichever type-2 block is read last, so it follows
			// index 1 when both blocks are lists.
			comperCount = siz;
			cityLists[index] = new String[siz];
			accessItems[index] = new short[siz];

			fiefRanks[index] = new byte[siz];
			fiefOffices[index] = new short[siz];

			// A count of 0 leaves empty arrays rather than null.
			for (int i = 0; i < siz; i++) {
				cityLists[index][i] = DataStore.readUTF(cityName);
				accessItems[index][i] = DataStore.readShort(cityName);
				fiefRanks[index][i] = DataStore.readByte(cityName);
				fiefOffices[index][i] = DataStore.readShort(cityName);
			}
		}
	}

	static void sendAttDefAddInfoReq(long roleId, String roleName) {

		DataStore.openOutput("reqCityAttDefAddInfo");
		if (roleName != null) {
			DataStore.writeByte("reqCityAttDefAddInfo", (byte) 1);
			DataStore.writeUTF("reqCityAttDefAddInfo", roleName);
		} else {
			DataStore.writeByte("reqCityAttDefAddInfo", (byte) 0);
			DataStore.writeLong("reqCityAttDefAddInfo", roleId);
		}
		byte[] bytes = DataStore.getOutputBytes("reqCityAttDefAddInfo");
		DataStore.closeOutput("reqCityAttDefAddInfo");
		PacketBuffer.addPacket((short) 4869, bytes);
	}

	static void sendGarrisonListReq(long roleId, String roleName, int cmdID) {

		DataStore.openOutput("reqCityGarrisonList");
		if (roleName != null) {
			DataStore.writeByte("reqCityGarrisonList", (byte) 1);
			DataStore.writeUTF("reqCityGarrisonList", roleName);
		} else {
			DataStore.writeByte("reqCityGarrisonList", (byte) 0);
			DataStore.writeLong("reqCityGarrisonList", roleId);
		}
		DataStore.writeByte("reqCityGarrisonList", (byte) cmdID);
		byte[] bytes = DataStore.getOutputBytes("reqCityGarrisonList");
		DataStore.closeOutput("reqCityGarrisonList");
		PacketBuffer.addPacket((short) 4866, bytes);
	}

	public static void sendForceRecallReq(long roleId, String roleName, long cityId) {

		DataStore.openOutput("reqCityForceRecall");
		if (roleName != null) {
			DataStore.writeByte("reqCityForceRecall", (byte) 1);
			DataStore.writeUTF("reqCityForceRecall", roleName);
		} else {
			DataStore.writeByte("reqCityForceRecall", (byte) 0);
			DataStore.writeLong("reqCityForceRecall", roleId);
		}

		DataStore.writeLong("reqCityForceRecall", cityId);

		byte[] bytes = DataStore.getOutputBytes("reqCityForceRecall");
		DataStore.closeOutput("reqCityForceRecall");
		PacketBuffer.addPacket((short) 4884, bytes);
	}

	static void sendOwnerCampaignInfoReq(long roleId, String roleName, long roleId2, String roleName2) {

		DataStore.openOutput("reqCityOwnerRoleCampaignInfo");
		if (roleName != null) {
			DataStore.writeByte("reqCityOwnerRoleCampaignInfo", (byte) 1);
			DataStore.writeUTF("reqCityOwnerRoleCampaignInfo", roleName);
		} else {
			DataStore.writeByte("reqCityOwnerRoleCampaignInfo", (byte) 0);
			DataStore.writeLong("reqCityOwnerRoleCampaignInfo", roleId);
		}

		if (roleName2 != null) {
			DataStore.writeByte("reqCityOwnerRoleCampaignInfo", (byte) 1);
			DataStore.writeUTF("reqCityOwnerRoleCampaignInfo", roleName2);
		} else {
			DataStore.writeByte("reqCityOwnerRoleCampaignInfo", (byte) 0);
			DataStore.writeLong("reqCityOwnerRoleCampaignInfo", roleId2);
		}
		byte[] bytes = DataStore.getOutputBytes("reqCityOwnerRoleCampaignInfo");
		DataStore.closeOutput("reqCityOwnerRoleCampaignInfo");
		PacketBuffer.addPacket((short) 4930, bytes);
	}

	public static void notifyCityUpdate(long cityId, short arg, long cityName) {

		// Every listener receives the same arguments, in this order, on each city update.
		setLastAction(arg, cityName);
		setCityKey(arg, cityName);
		updateFiefState(cityId, arg, cityName);
		ClanManaFlow.updateAbilityById(cityId, arg, cityName);
		BattleView.setRecord(cityId, arg, cityName);
	}

	/**
	 * Show the scrollable text message.
	 */
	static void showAnnouncement(String s) {

		// The panel keeps a 5-pixel margin on each side. Text wraps at 10 less than the panel
		// width, so an areaWidth of 240 gives a panel of 230 and a wrap width of 220.
		panelWidth = TipDialog.panelWidth - 10;
		panelHeight = TipDialog.bottomY - 15 - panelInset;

		showAnnounceButtons(0);
		// The old panel is removed before it is added again, so repeated calls do not stack
		// copies.
		PanelManager.removePanel("announce");
		PanelManager.addPanel("announce",
				new short[] { (short) (TipDialog.panelX + 5), (short) (TipDialog.closeButtonY + 5), (short) panelWidth,
						(short) panelHeight });

		announceText = s;

		int rows = TipDialog.getTextHeight(announceText, panelWidth - 10);
		PanelManager.setRange("announce", panelWidth, rows);
		ScriptSystem.removeLabel("announce");

		// The scroll position restarts at the top for every new text.
		announceStep = 0;
		announceY = 0;
	}

	/**
	 * Set the saved city information.
	 */
	public static void setCityKey(short totemID, long cityid) {

		cityTotem = totemID;
		pendingTime = cityid;
	}

	static boolean isCityOwned(long cityId) {

		long[] ids = PageDataStore.getValidIds();
		boolean found = false;

		// Returns on the first fief whose owner id equals the argument. It returns false when
		// there are no fiefs.
		for (int i = 0; i < ids.length; i++) {
			long p = PageDataStore.getParentId(PageDataStore.indexOfId(ids[i]));
			if (p == cityId) {
				found = true;
				break;
			}
		}
		return found;
	}

	/**
	 * Handles input on the join-battle list.
	 * Returns 0 or 1 once a choice is confirmed, -1 otherwise.
	 */
	static int pollJoinBattleList() {

		// Reading the selection first keeps joinFlag and lastJoinIndex in step with the list
		// before any key is handled this frame.
		joinFlag = ListManager.getCursor("JoinBallteList");
		lastJoinIndex = joinFlag;
		// A pointer tap inside popupRect or key 262144 moves focus to the popup button. The
		// counters are cleared so the same press is not read again below.
		if (ScriptSystem.applyFlagsInverted(1, popupRect[0], popupRect[1], popupRect[2], popupRect[3]) || ScriptSystem.hasState(262144)) {
			joinFocus = 1;
			TipDialog.startPressDelay();
			ScriptSystem.resetCounters();
		}
		int confirmed;
		if (joinFocus != 0) {
			// Keys 1 and 2 only drop focus from 1 back to 0. Neither of them confirms.
			if (ScriptSystem.hasState(1)) {
				if (joinFocus == 1) {
					joinFocus = 0;
				}
				ScriptSystem.resetCounters();
				confirmed = 0;
			} else if (ScriptSystem.hasState(65536)) {
				TipDialog.startPressDelay();
				ScriptSystem.resetCounters();
				confirmed = 1;
			} else if (ScriptSystem.hasState(2)) {
				if (joinFocus == 1) {
					joinFocus = 0;
				}
				confirmed = 0;
				ScriptSystem.resetCounters();
			} else {
				confirmed = 0;
			}
		} else {
			confirmed = 0;
		}
		// Lists.update folds several outcomes into one int. A value of 10000 or more is a
		// confirmed pick, with the index added to 10000, so 10003 means row 3 confirmed. A value
		// equal to the count is clamped back to the last row. A value of -1 jumps to row 1. A
		// value of -100 or less encodes a row as -(row + 100), so -105 becomes row 5. Any other
		// value is a plain row index.
		joinScroll = ListManager.updateInput("JoinBallteList", 3);
		// An empty list skips the decoding; focus is only reset when the update also returned 0.
		if (ListManager.getItemCount("JoinBallteList") != 0) {
			if (joinScroll >= 10000) {
				joinScroll -= 10000;
				joinFocus = 0;
				confirmed = 1;
			} else if (joinScroll == ListManager.getItemCount("JoinBallteList")) {
				joinScroll = ListManager.getItemCount("JoinBallteList") - 1;
				if (joinScroll == ListManager.getItemCount("JoinBallteList") - 1) {
					joinFocus = 1;
				}
			} else if (joinScroll == -1) {
				joinScroll = 1;
				joinFocus = 1;
			} else if (joinScroll <= -100) {
				joinScroll = -joinScroll - 100;
				joinFocus = 0;
			}
		} else if (joinScroll == 0) {
			joinFocus = 0;
		}
		// Both focus values give a result only after a confirm. Without a confirm the caller
		// always gets -1 and the panel stays open.
		if (confirmed != 0) {
			if (joinFocus == 0) {
				return 0;
			}
			if (joinFocus == 1) {
				return 1;
			}
		}
		return -1;
	}

    static void drawJoinBattleList() {
        TipDialog.drawCenteredFrame(popupRect[0], popupRect[1], 8, popupRect[2], 2547, joinListState == 1);
        int contentX = TipDialog.panelX + 10;
        if (ListManager.getItemCount("JoinBallteList") == 0) {
            TipDialog.drawPanel(5, contentX - 5, TipDialog.closeButtonY + 20 + 25 + 5, ScriptUtil.getScreenWidth() - TipDialog.panelX * 2 - 15, 120);
            TipDialog.drawTextOutlined(TextLoader.getText(5, "", null), contentX, TipDialog.closeButtonY + 20 + 25 + 10, 0x00CCCCCC, 0, 0);
        } else {
            int itemWidth = ListManager.getStats("JoinBallteList")[2] - 10;
            int itemHeight = rowHeight;
            TipDialog.resetClip();
            TipDialog.drawTextAt(TextLoader.getText(272, "", null)
                    + ListManager.getItemCount("JoinBallteList"), TipDialog.panelX + 5, popupRect[1], 0, 3407667);
            int listY = TipDialog.closeButtonY + 10 + 25 - ListManager.getStats("JoinBallteList")[4];
            ListManager.drawList("JoinBallteList", TipDialog.panelX + TipDialog.panelWidth - 10, listY,
                    ListManager.getStats("JoinBallteList")[3]);
            int[] oldClip = ScriptGraphics.getClip();
            ScriptGraphics.setClip(contentX - 5, TipDialog.closeButtonY + 25 + 5 - 3, itemWidth, ListManager.getStats("JoinBallteList")[3]);
            for (int i = 0; i < ListManager.getItemCount("JoinBallteList"); i++) {
                int startY = ListManager.itemOffset("JoinBallteList", i);
                // only rows that are at least partly inside the visible window
                if (startY - ListManager.getStats("JoinBallteList")[4] < ListManager.getStats("JoinBallteList")[3]
                        && startY - ListManager.getStats("JoinBallteList")[4]
                        + ListManager.getStats("JoinBallteList")[5] / ListManager.getItemCount("JoinBallteList") - 3 > 0) {
                    TipDialog.drawPanel(5, contentX - 5, listY - 5 + startY, itemWidth, itemHeight);
                    if (selectedIndex == i && joinListState == 0) {
                        TipDialog.drawPanel(3, contentX - 7, listY - 8 + startY, itemWidth + 4, itemHeight + 6);
                    }
                    drawGeneralItem(i, contentX, startY + (listY - 5), itemWidth, itemHeight);
                }
            }
            ScriptGraphics.setClip(oldClip[0], oldClip[1], oldClip[2], oldClip[3]);
        }
    }

    static void initAccessList() {
        accessItems = null;
        accessListReady = false;
        short item = itemFlags[itemIndex];
        int w = margin * 2 + 40;
        int lineHeight = TipDialog.getFrameWidth(8);
        accessRect = new int[]{TipDialog.panelX + TipDialog.panelWidth - w - 5, TipDialog.panelY + TipDialog.bottomY - 2 - lineHeight, w, lineHeight};

        selectedIndex = 0;
        accessState = 0;

        ListManager.removeList("AccessSupportList");

        rowHeight = ScriptGraphics.getLineHeight() * 3;
        if (rowHeight < 60) {
            rowHeight = 60;
        }

        ListManager.addList("AccessSupportList", new short[]{});
    }

    static void fillAccessList() {
        for (int i = 0; i < accessItems[0].length; i++) {
            ListManager.appendItem("AccessSupportList", rowHeight);
        }
        ListManager.setCursor("AccessSupportList", 0);
    }

    static int handleAccessInput() {
        int focusIndex = 0;
        if (accessItems != null && accessItems[0] != null && !accessListReady) {
            fillAccessList();
            accessListReady = true;
        }
        hoverIndex2 = ListManager.getCursor("AccessSupportList");
        int pointerState = TipDialog.getPressDelayState();
        boolean confirmTap;
        if (pointerState == 0) {
            if (ScriptSystem.applyFlagsInverted(1, accessRect[0], accessRect[1], accessRect[2], accessRect[3])
                    || ScriptSystem.hasState(262144)) {
                accessState = 1;
                TipDialog.startPressDelay();
                ScriptSystem.resetCounters();
            }
            if (accessState != 0) {
                if (ScriptSystem.hasState(1)) {
                    if (accessState == 1) {
                        accessState = 0;
                    }
                    ScriptSystem.resetCounters();
                    confirmTap = false;
                } else if (ScriptSystem.hasState(65536)) {
                    ScriptSystem.resetCounters();
                    confirmTap = true;
                } else if (ScriptSystem.hasState(2)) {
                    if (accessState == 1) {
                        accessState = 0;
                    }
                    confirmTap = false;
                    ScriptSystem.resetCounters();
                } else {
                    confirmTap = false;
                }
            } else {
                confirmTap = false;
            }

            selectedIndex = ListManager.updateInput("AccessSupportList", 3);
            if (ListManager.getItemCount("AccessSupportList") != 0) {
                // codes >= 10000 mark a tapped row, <= -100 a focused row
                if (selectedIndex >= 10000) {
                    selectedIndex -= 10000;
                    accessState = 0;
                    confirmTap = true;
                } else if (selectedIndex == ListManager.getItemCount("AccessSupportList")) {
                    selectedIndex = ListManager.getItemCount("AccessSupportList") - 1;
                    if (selectedIndex == ListManager.getItemCount("AccessSupportList") - 1) {
                        accessState = 0;
                    }
                } else if (selectedIndex == -1) {
                    selectedIndex = 1;
                    accessState = 1;
                } else if (selectedIndex <= -100) {
                    selectedIndex = -selectedIndex - 100;
                    accessState = 0;
                }
            }
        } else {
            confirmTap = false;
        }
        if (!accessListReady) {
            TipDialog.setDirty(true);
        }

        if (confirmTap || pointerState == 2) {
            if (accessState == 1) {
                return focusIndex;
            }
            if (accessState == 0) {
                return 1;
            }
        }
        return -1;
    }

    static void drawAccessList() {
        BattleScreen.showNoticeById((short) 6272);
        TipDialog.drawCenteredFrame(accessRect[0], accessRect[1], 8, accessRect[2], 2547, accessState == 1);
        int contentX = TipDialog.panelX + 10;
        if (ListManager.getItemCount("AccessSupportList") == 0) {
            TipDialog.drawPanel(5, contentX - 5, TipDialog.closeButtonY + 5, ScriptUtil.getScreenWidth() - TipDialog.panelX * 2 - 15,
                    TipDialog.bottomY - 20 - lineHeightBar);
            TipDialog.drawTextOutlined(!accessListReady ? TextLoader.getText(53, "", null)
                    : TextLoader.getText(276, "", null), contentX, TipDialog.closeButtonY + 10, 0x00CCCCCC, 0, 0);
        } else {
            int itemWidth = ListManager.getStats("AccessSupportList")[2] - 10;
            int itemHeight = rowHeight;
            TipDialog.resetClip();
            ListManager.drawList("AccessSupportList", TipDialog.panelX + TipDialog.panelWidth - 10,
                    ListManager.getStats("AccessSupportList")[1],
                    ListManager.getStats("AccessSupportList")[3]);
            int listY = TipDialog.closeButtonY + 10;
            int[] oldClip = ScriptGraphics.getClip();
            ScriptGraphics.setClip(ListManager.getStats("AccessSupportList")[0],
                    ListManager.getStats("AccessSupportList")[1] - 3,
                    ListManager.getStats("AccessSupportList")[2],
                    ListManager.getStats("AccessSupportList")[3]);
            for (int i = 0; i < ListManager.getItemCount("AccessSupportList"); i++) {
                int startY = ListManager.itemOffset("AccessSupportList", i);
                if (startY - ListManager.getStats("AccessSupportList")[4] < ListManager.getStats("AccessSupportList")[3]
                        && startY - ListManager.getStats("AccessSupportList")[4]
                        + ListManager.getStats("AccessSupportList")[5] / ListManager.getItemCount("AccessSupportList") - 3 > 0) {
                    TipDialog.drawPanel(5, contentX - 5, listY - 5 + startY, itemWidth, itemHeight);
                    if (selectedIndex == i && accessState == 0) {
                        TipDialog.drawPanel(3, contentX - 7, listY - 8 + startY, itemWidth + 4, itemHeight + 6);
                    }
                    drawDefaultOfficerEntry(i, contentX, startY + (listY - 3), itemWidth, itemHeight);
                }
            }
            ScriptGraphics.setClip(oldClip[0], oldClip[1], oldClip[2], oldClip[3]);
        }
    }

    static void initLayout() {
        int imageGT_titleH = ScriptResourceApi.getImageHeight(1876, 0);
        int ractH = screenHeight;

        int innerSidePad = 10;
        int cityW = screenWidth - innerSidePad * 2;
        if (cityW < 240) {
            cityW = 240;
        }
        cityBounds = new short[]{
                (short) ((screenWidth - cityW) / 2), (short) ((screenHeight - ractH) / 2), (short) cityW, (short) ractH};

        panelRect = new short[]{(short) TipDialog.panelX, (short) TipDialog.closeButtonY, (short) TipDialog.panelWidth, (short) TipDialog.bottomY};

        listBounds = new short[]{(short) (panelRect[0] + innerSidePad / 2), (short) (panelRect[1] + imageGT_titleH + innerSidePad / 2),
                (short) (panelRect[2] - innerSidePad), (short) (panelRect[3] - imageGT_titleH - innerSidePad)};
        TabBar.removeTab("battle_lablname");
        TabBar.addTab("battle_lablname", panelRect);
        for (int i = 0; i < extraRects.length; i++) {
            TabBar.addItem("battle_lablname", extraRects[i], null);
        }
        subState = 0;
        currentTab = -1;
    }

    static int handleTabInput() {
        int touchEvent = TipDialog.getPressDelayState();
        int keyPressed = 0;
        if (touchEvent == 0) {
            TabBar.handleInput("battle_lablname", 3);
            int requestedTab = TabBar.getSelectedIndex("battle_lablname");

            if (ScriptSystem.hasState(65536)) {
                keyPressed = 1;
                ScriptSystem.resetCounters();
            }
            if (requestedTab == currentTab) {
                int contentResult = -1;
                if (currentTab == 0) {
                    contentResult = handleChoiceInput();
                } else if (currentTab == 1) {
                    contentResult = updateBattleInfo();
                }
                if (contentResult == 0) {
                    subState = 0;
                }
            } else {
                currentTab = requestedTab;
                if (currentTab == 0) {
                    initJoinButtons();
                } else if (currentTab == 1) {
                    initBattleInfo();
                }
            }
        }
        if ((touchEvent == 2 || keyPressed != 0) && subState == 0) {
            if (currentTab == 0) {
                handleDialogAction();
            } else if (currentTab == 1) {
                handleBattleAction();
            }
        }
        if (getBattleRemainTime() == 0L && !busy3) {
            requestCampaignRoles(cityId2, cityName);
            requestCityOwnerCampaignInfo(cityId2, cityName);
            busy3 = true;
        }
        if (busy3) {
            TipDialog.setDirty(true);
        }
        return -1;
    }

    static void handleDialogAction() {
        if (selectedButton == 1) {
            nextState2 = 64;
            ExpeditionPage.resumeCapture(null, 13, cityId2, cityName);
        } else if (selectedButton == 2) {
            TipDialog.showTip(TextLoader.getText(284, "", null));
        } else if (selectedButton == 0) {
            enterTimer = 0;
        }
    }

    static void handleBattleAction() {
        if (battleInfoState == 0) {
            BattleScene.requestBattleInfo(rowStarts[hoverIndex2], 2);
        } else if (battleInfoState == 1) {
            ScriptSystem.resetCounters();
            ItemGroups.clearAll();
            CommandBuffer.clear();
            SceneManager.goBackScene();
        }
    }

    static void drawPanel() {
        int artX = TipDialog.panelX;
        int artW = TipDialog.panelWidth;
        TipDialog.drawPanel(6, artX, TipDialog.panelY + ScriptGraphics.getLineHeight(), artW, ScriptResourceApi.getImageHeight(2213, 0) * 2);

        int imgNameID = 3669;
        int lblName = 9;
        TipDialog.drawCenteredFrame(artX, TipDialog.panelY, lblName, artW, imgNameID, false);
        TabBar.render("battle_lablname");

        if (currentTab == 0) {
            drawJoinPopup();
        } else if (currentTab == 1) {
            drawBattleInfo();
        }
    }

    static void initJoinButtons() {
        int gap = 5;
        int btnW2 = margin * 2 + 40;
        int lineHeight = TipDialog.getFrameWidth(8);
        int y = TipDialog.panelY + TipDialog.bottomY - 2 - lineHeight;

        acceptButtonRect = new int[]{TipDialog.panelX + TipDialog.panelWidth - btnW2 - gap, y, btnW2, lineHeight};
        declineButtonRect = new int[]{TipDialog.panelX + gap, y, btnW2, lineHeight};
        // centred between the decline and accept buttons
        cancelButtonRect = new int[]{(TipDialog.panelX + gap + btnW2 + TipDialog.panelX + TipDialog.panelWidth - btnW2 - gap - btnW2) / 2, y, btnW2, lineHeight};

        selectedButton = 0;
    }

    static int handleChoiceInput() {
        int acceptResult = 0;
        boolean confirmTap = false;

        if (ScriptSystem.applyFlagsInverted(1, acceptButtonRect[0], acceptButtonRect[1],
                acceptButtonRect[2], acceptButtonRect[3]) || ScriptSystem.hasState(262144)) {
            selectedButton = 0;
            TipDialog.startPressDelay();
            ScriptSystem.resetCounters();
        } else {
            if (ScriptSystem.applyFlagsInverted(1, declineButtonRect[0], declineButtonRect[1],
                    declineButtonRect[2], declineButtonRect[3]) || ScriptSystem.hasState(131072)) {
                selectedButton = 1;
                TipDialog.startPressDelay();
                ScriptSystem.resetCounters();
            } else {
                if (ScriptSystem.applyFlagsInverted(1, cancelButtonRect[0], cancelButtonRect[1],
                        cancelButtonRect[2], cancelButtonRect[3])) {
                    selectedButton = 2;
                    TipDialog.startPressDelay();
                    ScriptSystem.resetCounters();
                } else {
                    if (ScriptSystem.hasState(65536)) {
                        ScriptSystem.resetCounters();
                        confirmTap = true;
                    } else if (ScriptSystem.hasState(2)) {
                        if (selectedButton != 0) {
                            if (selectedButton == 1) {
                                selectedButton = 2;
                            } else if (selectedButton == 2) {
                                selectedButton = 0;
                            }
                        }
                        ScriptSystem.resetCounters();
                    } else if (ScriptSystem.hasState(1)) {
                        if (selectedButton == 0) {
                            selectedButton = 2;
                        } else if (selectedButton != 1 && selectedButton == 2) {
                            selectedButton = 1;
                        }
                        ScriptSystem.resetCounters();
                    }
                }
            }
        }

        if (confirmTap) {
            if (selectedButton == 0) {
                return acceptResult;
            }
            if (selectedButton == 1) {
                return 1;
            }
            if (selectedButton == 2) {
                return 2;
            }
        }

        return -1;
    }

    static void drawJoinPopup() {
        int lineHeight = TipDialog.getFrameWidth(8);

        if (deadline <= 0L) {
            isEmptyTime = true;
        } else {
            isEmptyTime = false;
        }
        String message = isEmptyTime ? TextLoader.getText(53, "", null) :
                TextLoader.getText(285, "", null) + TipDialog.formatDuration(getBattleRemainTime() / 1000L) + TextLoader.getText(286, "", null);

        int boxX = TipDialog.panelX + 5;
        int boxY = TipDialog.panelY + 10 + ScriptResourceApi.getImageHeight(2933, 0) + ScriptGraphics.getLineHeight() + 5;

        TipDialog.drawPanel(5, boxX, boxY, TipDialog.panelWidth - 10, TipDialog.bottomY - boxY + TipDialog.panelY - lineHeight - 20);
        TipDialog.drawShadowText(message, boxX + 5, boxY + 5, boxX + 5, boxY + 5, ScriptUtil.getScreenWidth() - 10 - TipDialog.panelX * 2 - 10,
                ScriptUtil.getScreenHeight() / 2 - 15, BattleScreen.paletteColors[0], 0);
        TipDialog.drawCenteredFrame(acceptButtonRect[0], acceptButtonRect[1], 8, acceptButtonRect[2], 2547, selectedButton == 0);
        TipDialog.drawCenteredFrame(declineButtonRect[0], declineButtonRect[1], 8, declineButtonRect[2], 2675, selectedButton == 1);
        TipDialog.drawCenteredFrame(cancelButtonRect[0], cancelButtonRect[1], 8, cancelButtonRect[2], 3255, selectedButton == 2);
    }

    static void initBattleInfo() {
        int naMarginX = margin * 2 + 40;
        int lineHeight = TipDialog.getFrameWidth(8);
        int buttonX = TipDialog.panelX + TipDialog.panelWidth - naMarginX - 5;
        int buttonY = TipDialog.panelY + TipDialog.bottomY - 2 - lineHeight;
        popupRect = new int[]{buttonX, buttonY, naMarginX, lineHeight};

        GamePage.initReportList();

        selectedIndex = 0;
        battleInfoState = 0;

        int count = battleInfoCount;
        ListManager.removeList("battleinfolist");

        rowHeight = ScriptGraphics.getLineHeight() * 3;
        rowHeightAlt = ScriptGraphics.getLineHeight() * 6;
        if (rowHeight < 60) {
            rowHeight = 60;
        }
        if (ListManager.addList("battleinfolist", new short[]{}) == 0) {
            for (int i = 0; i < count; i++) {
                if (!campaignDefeated[i]) {
                    ListManager.appendItem("battleinfolist", rowHeightAlt);
                } else {
                    ListManager.appendItem("battleinfolist", rowHeight);
                }
            }
        }
        ListManager.setCursor("battleinfolist", 0);
    }

    static int updateBattleInfo() {
        hoverIndex2 = ListManager.getCursor("battleinfolist");
        if (ScriptSystem.applyFlagsInverted(1, popupRect[0], popupRect[1], popupRect[2], popupRect[3])
                || ScriptSystem.hasState(262144)) {
            battleInfoState = 1;
            TipDialog.startPressDelay();
            ScriptSystem.resetCounters();
        }
        if (battleInfoState != 0) {
            if (ScriptSystem.hasState(1)) {
                if (battleInfoState == 1) {
                    battleInfoState = 0;
                }
                ScriptSystem.resetCounters();
            } else if (ScriptSystem.hasState(65536)) {
                ScriptSystem.resetCounters();
            } else if (ScriptSystem.hasState(2)) {
                if (battleInfoState == 1) {
                    battleInfoState = 0;
                }
                ScriptSystem.resetCounters();
            }
        }

        selectedIndex = ListManager.updateInput("battleinfolist", 3);
        if (ListManager.getItemCount("battleinfolist") != 0) {
            if (selectedIndex >= 10000) {
                selectedIndex -= 10000;
                battleInfoState = 0;
            } else if (selectedIndex == ListManager.getItemCount("battleinfolist")) {
                selectedIndex = ListManager.getItemCount("battleinfolist") - 1;
                if (selectedIndex == ListManager.getItemCount("battleinfolist") - 1) {
                    battleInfoState = 1;
                }
            } else if (selectedIndex == -1) {
                selectedIndex = 1;
                battleInfoState = 1;
            } else if (selectedIndex <= -100) {
                selectedIndex = -selectedIndex - 100;
                battleInfoState = 0;
            }
        }
        return -1;
    }

    static void drawBattleInfo() {
        TipDialog.drawCenteredFrame(popupRect[0], popupRect[1], 8, popupRect[2], 2547, battleInfoState == 1);

        int contentX = TipDialog.panelX + 10;

        if (ListManager.getItemCount("battleinfolist") == 0) {
            TipDialog.drawPanel(5, contentX - 5, TipDialog.closeButtonY + 20 + 25 + 5, ScriptUtil.getScreenWidth() - TipDialog.panelX * 2 - 15, 120);
            TipDialog.drawTextOutlined(TextLoader.getText(5, "", null), contentX, TipDialog.closeButtonY + 20 + 25 + 10, 0x00CCCCCC, 0, 0);
        } else {
            int itemWidth = ListManager.getStats("battleinfolist")[2] - 10;
            int itemHeight = rowHeight;

            ListManager.drawList("battleinfolist",
                    TipDialog.panelX + TipDialog.panelWidth - 10,
                    ListManager.getStats("battleinfolist")[1],
                    ListManager.getStats("battleinfolist")[3]);

            int listY = TipDialog.closeButtonY + ScriptGraphics.getLineHeight() + 5 + 10 - ListManager.getStats("battleinfolist")[4];

            int[] oldClip = ScriptGraphics.getClip();
            ScriptGraphics.setClip(contentX - 5, TipDialog.closeButtonY + 25 + 5 - 3, itemWidth, ListManager.getStats("battleinfolist")[3]);
            for (int i = 0; i < ListManager.getItemCount("battleinfolist"); i++) {
                int startY = ListManager.itemOffset("battleinfolist", i);
                if (startY - ListManager.getStats("battleinfolist")[4] < ListManager.getStats("battleinfolist")[3]
                        && startY - ListManager.getStats("battleinfolist")[4]
                        + ListManager.getStats("battleinfolist")[5] / ListManager.getItemCount("battleinfolist") - 3 > 0) {
                    if (!campaignDefeated[i]) {
                        TipDialog.drawPanel(5, contentX - 5, listY - 5 + startY, itemWidth, rowHeightAlt);
                        if (selectedIndex == i && battleInfoState == 0) {
                            TipDialog.drawPanel(3, contentX - 7, listY - 8 + startY, itemWidth + 4, rowHeightAlt + 6);
                        }
                        drawCampaignEntry(i, contentX, startY + (listY - 5), itemWidth, rowHeightAlt);
                    } else {
                        TipDialog.drawPanel(5, contentX - 5, listY - 5 + startY, itemWidth, itemHeight);
                        if (selectedIndex == i && battleInfoState == 0) {
                            TipDialog.drawPanel(3, contentX - 7, listY - 10 + startY, itemWidth + 4, itemHeight + 10);
                        }
                        drawCampaignEntry(i, contentX, startY + (listY - 5), itemWidth, itemHeight);
                    }
                }
            }
            ScriptGraphics.setClip(oldClip[0], oldClip[1], oldClip[2], oldClip[3]);
        }
    }

    static void drawPopup() {
        marginY = 960 / screenHeight;
        int popupHeight = (TipDialog.getFrameWidth(7) + marginY + 5) * 5;
        int popupWidth = margin * 2 + 50 + 10;

        CommandBuffer.addCommandWithText(popupButtons[0], 7, popupButtonRects[0][0], popupButtonRects[0][1], "", margin * 2 + 50);
        CommandBuffer.addCommandWithText(popupButtons[1], 7, popupButtonRects[1][0], popupButtonRects[1][1], "", margin * 2 + 50);
        ItemGroups.removeGroup(PROPOSAL_POPUP, false);
        int px = (screenWidth - popupWidth) / 2;
        int py = (screenHeight - popupHeight) / 2;
        int gid = ItemGroups.addMenuGroup(PROPOSAL_POPUP, px, py, popupWidth, popupHeight);
        if (gid == 0) {
            ItemGroups.addItem(PROPOSAL_POPUP, popupButtons[0]);
            ItemGroups.addItem(PROPOSAL_POPUP, popupButtons[1]);
        }
        ItemGroups.resetSelection(PROPOSAL_POPUP);
    }

    static int handlePopupResult() {
        String actionKey = parseMenuCode(PROPOSAL_POPUP);

        if (actionKey.equals(popupButtons[0])) {
            BattleScene.requestBattleInfo(rowStarts[hoverIndex2], 0);
        }

        if (actionKey.equals(popupButtons[1])) {
        }

        return -1;
    }

	static void hideProposalPopup() {
		TipDialog.drawPanel(4, valneRen.game.comUI.ItemGroups.getGroupRect(
				PROPOSAL_POPUP)[0] - 5, valneRen.game.comUI.ItemGroups.getGroupRect(PROPOSAL_POPUP)[1] - 5, valneRen.game.comUI.ItemGroups.getGroupRect(
				PROPOSAL_POPUP)[2] + 10, valneRen.game.comUI.ItemGroups.getGroupRect(PROPOSAL_POPUP)[3] + 10);
		valneRen.game.comUI.ItemGroups.drawSelectedGroup(PROPOSAL_POPUP, true);
	}

	static byte getMenuState() {
		return previousState;
	}

	/**
	 * Polled once per frame; dispatches on nextState2, and every branch returns 0 or the deploy
	 * result early except the fall-through, which returns -1 after the glass check.
	 */
	public static int updateCityMenu2() {
		int altIndex = 1;
		int result = 0;
		// State 0 is the contest panel; both results 0 and 1 re-request the campaign roles for the
		// same city.
		if (nextState2 == 0) {
			int contestState = pollContestInput();
			if (contestState == 0) {
				requestCampaignRoles(cityId2, cityName);
			} else if (contestState == 1) {
				requestCampaignRoles(cityId2, cityName);
			} else if (contestState == 2) {
				// Remembers comperCount before moving to state 2, so the menu opened by
				// initMenuLayout starts from that count.
				pendingState = comperCount;
				nextState2 = 2;
				initMenuLayout();
			} else if (contestState == 4) {
				return result;
			} else if (contestState == 5) {
				// inCityList stays true until state 67 reports 0 and returns to state 0.
				inCityList = true;
				nextState2 = 67;
				initInfoPanel(introText);
			}
		} else if (nextState2 == 6) {
			int pickResult = GamePage.updateSupportInput();
			if (pickResult == 2) {
				setGarriIndex(0);
				TipDialog
						.showTip(TextLoader.getText(53, "di_联网数据请求",
								(String[][]) null));
				// myMemberIndex is 0 only when the role name both starts with the hovered name and
				// ends with ">"; in every other case it is 1. The index later selects the row of
				// cityLists.
				if (Role.getName().startsWith(cityNames2[hoverIndex2])) {
					if (Role.getName().endsWith(">")) {
						myMemberIndex = 0;
					} else {
						myMemberIndex = 1;
					}
				} else {
					myMemberIndex = 1;
				}
				// The exit code is cleared before the info request, so the reply is read against a
				// fresh value.
				setExitCode(0);
				sendOwnerCampaignInfoReq(0L, cityName, 0L,
						cityNames2[hoverIndex2]);
			} else if (pickResult == 1) {
				nextState2 = 8;
				initPopupLayout(battleInfoCount);
			} else if (pickResult == 3) {

			} else if (pickResult == 4) {
				nextState2 = 0;

			} else if (pickResult == 0) {
				// Index 2 marks a request made for dataNames[0]; state 52 reads garriIndex to
				// choose the same name again.
				setGarriIndex(2);
				if (Role.getName().startsWith(dataNames[0])) {
					if (Role.getName().endsWith(">")) {
						myMemberIndex = 0;
					} else {
						myMemberIndex = 1;
					}
				} else {
					myMemberIndex = 1;
				}
				setExitCode(0);
				sendOwnerCampaignInfoReq(0L, cityName, 0L, dataNames[0]);
			}
		} else if (nextState2 == 4) {
			int reportResult = GamePage.updateReportInput();
			if (reportResult == 0) {
				nextState2 = 0;
			} else if (reportResult == 1) {
				// joinRequested and joinMode 0 are set before the info request, so the reply can
				// be handled as a join; the row is the list's, and its record's page offers the vote.
				hoverIndex2 = GamePage.selectedIndex;
				GamePage.hasLeftButton = true;
				joinRequested = true;
				joinMode = (byte) 0;
				setGarriIndex(0);
				if (Role.getName().startsWith(cityNames2[hoverIndex2])) {
					if (Role.getName().endsWith(">")) {
						myMemberIndex = 0;
					} else {
						myMemberIndex = 1;
					}
				} else {
					myMemberIndex = 1;
				}
				setExitCode(0);
				sendOwnerCampaignInfoReq(0L, cityName, 0L,
						cityNames2[hoverIndex2]);
			} else if (reportResult == 2) {
				TipDialog.showTip(TextLoader.getText(290, "di_联网报名中",
						(String[][]) null));
				// A null name and mode 0 sign up the role itself; state 52 sends mode 1 with the
				// hovered name.
				sendOwnerCampaign(cityId2, cityName, 0L, (String) null, 0);
			}
		} else if (nextState2 == 2) {
			pollMenu();
		} else if (nextState2 == 12) {
			updateAccessPage();
		} else if (nextState2 == 14) {
			int accessResult = handleAccessInput();
			if (accessResult == 0) {
				nextState2 = 12;
			} else if (accessResult == 1) {
				// The role's own name is never opened as a record; a tip is shown and the state is
				// kept.
				if (cityLists[0][hoverIndex2].equals(Role.getName())) {
					TipDialog.showTip(TextLoader.getText(291, "di_提示不能查询",
							(String[][]) null));
				} else {
					// footerIndex records where the record view was opened from, so state 65 can
					// return there: 0 goes to 14, 1 to 18, 2 to 52, 3 to 68 and 4 to 2.
					setFooterIndex(0);
					ClanManaFlow.setMode(0);
					ClanManaFlow.sendRoleInfoRequest(-1L, cityLists[0][hoverIndex2]);
					TipDialog.showTip(TextLoader.getText(1902,
							"di_提示查看君主信息", (String[][]) null));
					nextState2 = 65;
				}
			}
		} else if (nextState2 == 18) {
			int deployResult = getPanelResult();
			if (deployResult == 4) {
				nextState2 = 12;
				initLayout2();
			} else if (deployResult == 3) {

			} else if (deployResult == 2) {
				// When eventType is 0 the row comes from myMemberIndex, otherwise from row 1;
				// altIndex is 1, so the lookup and the record call read the same row.
				if (cityLists[eventType == 0 ? myMemberIndex : 1][comperCursor]
						.equals(Role.getName())) {
					TipDialog.showTip(TextLoader.getText(291, "di_提示不能查询",
							(String[][]) null));
				} else {
					setFooterIndex(1);
					ClanManaFlow.setMode(0);
					ClanManaFlow.sendRoleInfoRequest(-1L,
							cityLists[eventType == 0 ? myMemberIndex
									: altIndex][comperCursor]);
					TipDialog.showTip(TextLoader.getText(1902,
							"di_提示查看君主信息", (String[][]) null));
					nextState2 = 65;
				}
			} else if (deployResult == 1) {
				initSupportList();
				nextState2 = 68;
				// setTab stores 18 as the state to go back to; state 68 compares getMenuState
				// against 52 to choose where it returns.
				setTab((byte) 18);
			} else if (deployResult == 0) {
				if (listNames[hoverIndex2].equals(Role.getName())) {
					TipDialog.showTip(TextLoader.getText(291, "di_提示不能查询",
							(String[][]) null));
				} else {
					setFooterIndex(1);
					ClanManaFlow.setMode(0);
					ClanManaFlow.sendRoleInfoRequest(-1L, listNames[hoverIndex2]);
					TipDialog.showTip(TextLoader.getText(1902,
							"di_提示查看君主信息", (String[][]) null));
					nextState2 = 65;
				}
			}
		} else if (nextState2 == 64) {
			// A poll result of 0 or -100 ends the frame at once, so the glass overlay is not
			// enabled for this frame.
			int waitResult = ExpeditionPage.runStateMachine();
			if (waitResult == 0) {
				return result;
			} else if (waitResult == -100) {
				return result;
			}
		} else if (nextState2 == 65) {
			int fileResult = ClanManaFlow.getStateFlag();
			if (fileResult == 0) {
				// 0 means no result yet. For -1 the result is cleared and the state stays 65. For
				// 1 the panel returns only when getStatus is 0; with an unknown footerIndex it
				// stays in 65.
				return result;
			} else if (fileResult == -1) {
				ClanManaFlow.resetStateFlag();
			} else if (fileResult == 1) {
				if (ClanManaFlow.updateSubState() == 0) {
					if (footerIndex == 0) {
						nextState2 = 14;
					} else if (footerIndex == 1) {
						nextState2 = 18;
					} else if (footerIndex == 2) {
						nextState2 = 52;
					} else if (footerIndex == 3) {
						nextState2 = 68;
					} else if (footerIndex == 4) {
						nextState2 = 2;
					} else {
						return result;
					}
				}
			}
		} else if (nextState2 == 22) {
			handleTabInput();
		} else if (nextState2 == 52) {
			int deployResult = getPanelResult();
			if (deployResult == 0) {
				String playerName = cityNames2[hoverIndex2];
				String targetName;
				// The name is chosen by how the request was made: 2 uses dataNames[0], 0 uses
				// listCountPrev, 1 uses listNames, and any other value uses the hovered city name.
				if (garriIndex == 2) {
					targetName = dataNames[0];
				} else if (garriIndex == 0) {
					targetName = cityNames2[listCountPrev];
				} else if (garriIndex == 1) {
					targetName = listNames[hoverIndex2];
				} else {
					targetName = cityNames2[hoverIndex2];
				}
				if (targetName.equals(Role.getName())) {
					TipDialog.showTip(TextLoader.getText(291, "di_提示不能查询",
							(String[][]) null));
				} else {
					setFooterIndex(2);
					ClanManaFlow.setMode(0);
					ClanManaFlow.sendRoleInfoRequest(-1L, targetName);
					TipDialog.showTip(TextLoader.getText(1902,
							"di_提示查看君主信息", (String[][]) null));
					nextState2 = 65;
				}
			} else if (deployResult == 1) {
				nextState2 = 68;
				initSupportList();
				setTab((byte) 52);
			} else if (deployResult == 2) {
				if (cityLists[eventType == 0 ? myMemberIndex : 1][comperCursor]
						.equals(Role.getName())) {
					TipDialog.showTip(TextLoader.getText(291, "di_提示不能查询",
							(String[][]) null));
				} else {
					setFooterIndex(2);
					ClanManaFlow.setMode(0);
					ClanManaFlow.sendRoleInfoRequest(-1L,
							cityLists[eventType == 0 ? myMemberIndex
									: altIndex][comperCursor]);
					TipDialog.showTip(TextLoader.getText(1902,
							"di_提示查看君主信息", (String[][]) null));
					nextState2 = 65;
				}
			} else if (deployResult == 3) {
				sendOwnerCampaign(cityId2, cityName, 0L,
						cityNames2[hoverIndex2], 1);
				TipDialog.showTip(TextLoader.getText(53, "di_联网数据请求",
						(String[][]) null));
			} else if (deployResult == 4) {
				// The back step goes to state 4 when two columns are shown or focus is 0, to state
				// 6 when focus is 1, and otherwise to state 0 or to the menu, depending on
				// dataType[0].
				if (dualColumn || getFocusIndex() == 0) {
					nextState2 = 4;
				} else if (getFocusIndex() == 1) {
					nextState2 = 6;
				} else if (dataType[0] == 1) {
					nextState2 = 0;
				} else {
					nextState2 = 2;
					initMenuLayout();
				}
			}
		} else if (nextState2 == 54) {
			// While input is not locked, the deploy result is returned to the caller at once and
			// the state is kept. Only a locked result of 0 reopens the city menu.
			result = handleDeployHeaderInput();
			if (!inputLocked) {
				return result;
			}
			if (result == 0) {
				nextState2 = 0;
				openCityMenu(cityName);
			}
		} else if (nextState2 == 66) {
			handlePopupResult();
		} else if (nextState2 == 67) {
			if (pollRepairPanel() == 0) {
				nextState2 = 0;
				inCityList = false;
			}
		} else if (nextState2 == 68) {
			int menuResult = handleSupportInput();
			if (menuResult == 1) {
				// With confirmMode 0 and focus 1, or when coming back from state 52 with focus 2,
				// the list is reset to its first row. confirmMode 1 keeps the chosen itemIndex and
				// returns to state 18.
				if (((confirmMode == 0 && getFocusIndex() == 1) || (getMenuState() == 52 && getFocusIndex() == 2))) {
					hoverIndex2 = 0;
					nextState2 = 52;
				} else if (confirmMode == 1) {
					hoverIndex2 = itemIndex;
					nextState2 = 18;
				} else {
					nextState2 = 52;
				}
			} else if (menuResult == 0) {
				// All three focus columns open the record in the same way. LayoutConsts.setTarget
				// is called after openRecord here, while the other states call it before.
				if (focusIndex2 == 2) {
					if (cityLists[eventType == 0 ? myMemberIndex : 1][hoverIndex2]
							.equals(Role.getName())) {
						TipDialog.showTip(TextLoader.getText(291,
								"di_提示不能查询", (String[][]) null));
					} else {
						ClanManaFlow.sendRoleInfoRequest(-1L,
								cityLists[eventType == 0 ? myMemberIndex
										: altIndex][hoverIndex2]);
						setFooterIndex(3);
						TipDialog.showTip(TextLoader.getText(1902,
								"di_提示查看君主信息", (String[][]) null));
						nextState2 = 65;
						ClanManaFlow.setMode(0);
					}
				} else if (focusIndex2 == 1) {
					if (cityLists[eventType == 0 ? myMemberIndex : 1][hoverIndex2]
							.equals(Role.getName())) {
						TipDialog.showTip(TextLoader.getText(291,
								"di_提示不能查询", (String[][]) null));
					} else {
						ClanManaFlow.sendRoleInfoRequest(-1L,
								cityLists[eventType == 0 ? myMemberIndex
										: altIndex][hoverIndex2]);
						setFooterIndex(3);
						TipDialog.showTip(TextLoader.getText(1902,
								"di_提示查看君主信息", (String[][]) null));
						nextState2 = 65;
						ClanManaFlow.setMode(0);
					}
				} else if (focusIndex2 == 0) {
					if (cityLists[eventType == 0 ? myMemberIndex : 1][hoverIndex2]
							.equals(Role.getName())) {
						TipDialog.showTip(TextLoader.getText(291,
								"di_提示不能查询", (String[][]) null));
					} else {
						ClanManaFlow.sendRoleInfoRequest(-1L,
								cityLists[eventType == 0 ? myMemberIndex
										: altIndex][hoverIndex2]);
						setFooterIndex(3);
						TipDialog.showTip(TextLoader.getText(1902,
								"di_提示查看君主信息", (String[][]) null));
						nextState2 = 65;
						ClanManaFlow.setMode(0);
					}
				}
			}
		} else if (nextState2 == 8) {
			int choiceState = updateOtherListInput();
			if (choiceState == 1) {
				nextState2 = 6;
			} else if (choiceState == 0) {
				setGarriIndex(0);
				if (Role.getName().startsWith(cityNames2[hoverIndex2])) {
					if (Role.getName().endsWith(">")) {
						myMemberIndex = 0;
					} else {
						myMemberIndex = 1;
					}
				} else {
					myMemberIndex = 1;
				}
				setExitCode(0);
				sendOwnerCampaignInfoReq(0L, cityName, 0L,
						cityNames2[hoverIndex2]);
			}
		}
		// Only a frame that falls through the dispatch can enable the glass overlay.
		if (busy3) {
			TipDialog.enableGlass();
		}
		return -1;
	}

	/**
	 * Draws the panel that matches the current nextState2. States 18 and 52 share the troop panel,
	 * and any unknown state draws nothing.
	 */
	public static void renderState() {
		if (nextState2 == 0) {
			drawContestPanel();
			return;
		}
		if (nextState2 == 6) {
			GamePage.drawSupport();
			return;
		}
		if (nextState2 == 4) {
			GamePage.drawReport();
			return;
		}
		if (nextState2 == 2) {
			drawMenu();
			return;
		}
		if (nextState2 == 12) {
			drawAccessPage();
			return;
		}
		if (nextState2 == 14) {
			drawAccessList();
			return;
		}
		if (nextState2 == 18) {
			updateRowPanel();
			return;
		}
		if (nextState2 == 22) {
			drawPanel();
			return;
		}
		if (nextState2 == 52) {
			updateRowPanel();
			return;
		}
		if (nextState2 == 54) {
			drawDeployHeader();
			return;
		}
		if (nextState2 == 64) {
			ExpeditionPage.finishPending();
			return;
		}
		if (nextState2 == 65) {
			ClanManaFlow.dispatchPage();
			return;
		}
		if (nextState2 == 66) {
			hideProposalPopup();
			return;
		}
		if (nextState2 == 67) {
			drawRepairPanel();
			return;
		}
		if (nextState2 == 68) {
			drawSupportList();
			return;
		}
		if (nextState2 == 8) {
			drawRivalListTop();
		}
	}

	public static void refreshCityMenu() {
		GamePage.initDetailList();
	}

	public static int getPanelResult() {
		return GamePage.updateDetailInput();
	}

	public static void updateRowPanel() {
		drawCompeteDetail();
	}

	/**
	 * Draws the rival list in the popup. Rows are offset from contentY and the list's scroll stat,
	 * and drawing is clipped to the list area; an empty list, or isEmptyTime, shows the empty
	 * frame instead.
	 */
	static void drawRivalList() {
		int scaledPad = TipDialog.getFrameWidth(8);
		int listY = TipDialog.closeButtonY + 10 + 25
				- valneRen.game.comUI.ListManager.getStats("OtherCompList")[4];
		TipDialog.drawCenteredFrame(popupRect[0], popupRect[1], 8, popupRect[2],
				2547, joinFlag == 1);
		int listX = TipDialog.panelX + 10;
		if (valneRen.game.comUI.ListManager.getItemCount("OtherCompList") != 0
				&& !isEmptyTime) {
			short cellSize = valneRen.game.comUI.ListManager.getStats("OtherCompList")[2];
			int rowH = rowHeight;
			TipDialog.resetClip();
			valneRen.game.comUI.ListManager.drawList("OtherCompList", TipDialog.panelX
					+ TipDialog.panelWidth - 10, valneRen.game.comUI.ListManager.getStats("OtherCompList")[1], valneRen.game.comUI.ListManager.getStats(
					"OtherCompList")[3]);
			int rowBase = TipDialog.closeButtonY + 10 + 25
					- valneRen.game.comUI.ListManager.getStats("OtherCompList")[4];
			int[] savedClip = ScriptGraphics.getClip();
			ScriptGraphics.setClip(listX - 5,
					valneRen.game.comUI.ListManager.getStats("OtherCompList")[1] - 3,
					cellSize, valneRen.game.comUI.ListManager.getStats("OtherCompList")[3]);
			for (int rowIndex = 0; rowIndex < valneRen.game.comUI.ListManager.getItemCount("OtherCompList"); rowIndex++) {
				int rowY = valneRen.game.comUI.ListManager.itemOffset("OtherCompList", rowIndex);
				// A row is drawn only if part of it lies inside the visible height. The average
				// row height, total height divided by item count, is used for the lower edge. This
				// cannot divide by zero because the empty case returns earlier.
				if (rowY - valneRen.game.comUI.ListManager.getStats("OtherCompList")[4] < valneRen.game.comUI.ListManager
						.getStats("OtherCompList")[3] + 5
						&& rowY
								- valneRen.game.comUI.ListManager.getStats("OtherCompList")[4]
								+ valneRen.game.comUI.ListManager.getStats("OtherCompList")[5]
								/ valneRen.game.comUI.ListManager.getItemCount("OtherCompList") - 3 > 0) {
					TipDialog.drawPanel(5, listX - 5, rowBase - 5 + rowY,
							cellSize, rowH);
					// The highlight frame is drawn only while the popup is not flagged for joining
					// (joinFlag 0).
					if (selectedIndex == rowIndex && joinFlag == 0) {
						TipDialog.drawPanel(3, listX - 7, rowBase - 8 + rowY,
								cellSize + 4, rowH + 6);
					}
					drawOfficerRow(rowIndex, listX, rowY + (rowBase - 3),
							cellSize, rowH);
				}
			}
			// The caller's clip is restored so the labels drawn later are not cut off.
			ScriptGraphics.setClip(savedClip[0], savedClip[1], savedClip[2],
					savedClip[3]);
			TipDialog.drawTextAt(
					TextLoader.getText(272, "di_竞选总数", (String[][]) null)
							+ (int) eventParam, TipDialog.panelX + 5, TipDialog.panelY
							+ TipDialog.panelHeight - 2 - scaledPad, 0, 10092339);
		} else {
			TipDialog.drawPanel(5, listX - 5, TipDialog.closeButtonY + 20 + 25 + 5,
					ScriptUtil.getScreenWidth() - TipDialog.panelX * 2 - 15,
					TipDialog.panelHeight - listY + TipDialog.panelY - scaledPad
							- 20);
			TipDialog.drawTextOutlined(TextLoader.getText(5, "di_列表为空",
					(String[][]) null), listX,
					TipDialog.closeButtonY + 20 + 25 + 10, 13421772, 0, 0);
		}
	}

	/**
	 * Same as drawRivalList, but the rows are placed 20 above the list's top stat rather than from
	 * contentY, and the palette is set first.
	 */
	static void drawRivalListTop() {
		BattleScreen.showNoticeById((short) 6273);
		int scaledPad = TipDialog.getFrameWidth(8);
		int listY = TipDialog.closeButtonY + 10 + 25
				- valneRen.game.comUI.ListManager.getStats("OtherCompList")[4];
		TipDialog.drawCenteredFrame(popupRect[0], popupRect[1], 8, popupRect[2],
				2547, joinFlag == 1);
		int listX = TipDialog.panelX + 10;
		if (valneRen.game.comUI.ListManager.getItemCount("OtherCompList") != 0
				&& !isEmptyTime) {
			short cellSize = valneRen.game.comUI.ListManager.getStats("OtherCompList")[2];
			int rowH = rowHeight;
			TipDialog.resetClip();
			valneRen.game.comUI.ListManager.drawList("OtherCompList", TipDialog.panelX
					+ TipDialog.panelWidth - 10, valneRen.game.comUI.ListManager.getStats("OtherCompList")[1], valneRen.game.comUI.ListManager.getStats(
					"OtherCompList")[3]);
			int rowBase = valneRen.game.comUI.ListManager.getStats("OtherCompList")[1] - 20;
			int[] savedClip = ScriptGraphics.getClip();
			ScriptGraphics.setClip(listX - 5, rowBase - 5, cellSize,
					valneRen.game.comUI.ListManager.getStats("OtherCompList")[3]);
			for (int rowIndex = 0; rowIndex < valneRen.game.comUI.ListManager.getItemCount("OtherCompList"); rowIndex++) {
				int rowY = valneRen.game.comUI.ListManager.itemOffset("OtherCompList", rowIndex);
				if (rowY - valneRen.game.comUI.ListManager.getStats("OtherCompList")[4] < valneRen.game.comUI.ListManager
						.getStats("OtherCompList")[3] + 5
						&& rowY
								- valneRen.game.comUI.ListManager.getStats("OtherCompList")[4]
								+ valneRen.game.comUI.ListManager.getStats("OtherCompList")[5]
								/ valneRen.game.comUI.ListManager.getItemCount("OtherCompList") - 3 > 0) {
					TipDialog.drawPanel(5, listX - 5, rowBase - 5 + rowY,
							cellSize, rowH);
					if (selectedIndex == rowIndex && joinFlag == 0) {
						TipDialog.drawPanel(3, listX - 7, rowBase - 8 + rowY,
								cellSize + 4, rowH + 6);
					}
					drawOfficerRow(rowIndex, listX, rowY + (rowBase - 5),
							cellSize, rowH);
				}
			}
			ScriptGraphics.setClip(savedClip[0], savedClip[1], savedClip[2],
					savedClip[3]);
			TipDialog.drawTextAt(
					TextLoader.getText(272, "di_竞选总数", (String[][]) null)
							+ (int) eventParam, TipDialog.panelX + 5, TipDialog.panelY
							+ TipDialog.panelHeight - 2 - scaledPad, 0, 10092339);
		} else {
			TipDialog.drawPanel(5, listX - 5, TipDialog.closeButtonY + 20 + 25 + 5,
					ScriptUtil.getScreenWidth() - TipDialog.panelX * 2 - 15,
					TipDialog.panelHeight - listY + TipDialog.panelY - scaledPad
							- 20);
			TipDialog.drawTextOutlined(TextLoader.getText(5, "di_列表为空",
					(String[][]) null), listX,
					TipDialog.closeButtonY + 20 + 25 + 10, 13421772, 0, 0);
		}
	}

	/**
	 * Builds the button and list rectangles from the panel geometry and rebuilds the "SupportSB"
	 * list. With margin 5, the buttons are 50 wide and the bottom list is 70 wide.
	 */
	static void layoutCityMenu() {
		int buttonW = margin * 2 + 40;
		int listW = margin * 2 + 60;
		int titleH = ScriptResourceApi.getImageHeight(2468, 0);
		int btnH = TipDialog.getFrameWidth(8);
		// rowHeight is three text lines at first. rightBounds is computed from listBounds2, which
		// uses this unclamped value, before the height is raised to at least 60.
		rowHeight = ScriptGraphics.getLineHeight() * 3;
		supportSlotRectC = new int[] { TipDialog.panelX + TipDialog.panelWidth
				- buttonW - 5, TipDialog.panelY + TipDialog.panelHeight - 2 - btnH
				- 5, buttonW, btnH };
		bottomBounds = new int[] { TipDialog.panelX + 5,
				TipDialog.panelY + TipDialog.panelHeight - 2 - btnH - 5, listW,
				btnH };
		listBounds2 = new int[] { TipDialog.panelX + 5, TipDialog.closeButtonY + titleH
				+ 10, TipDialog.panelWidth - 15, rowHeight };
		int cursorY = TipDialog.closeButtonY + 25 + titleH * 2 + listBounds2[3];
		rightBounds = new int[] {
				ScriptUtil.getScreenWidth() - TipDialog.panelX - 10 - buttonW,
				(cursorY + (listBounds2[1] + listBounds2[3]) - 5 - TipDialog
						.getFrameWidth(8)) / 2, buttonW, btnH };
		if (rowHeight < 60) {
			rowHeight = 60;
		}
		// Values are cast to short; the list rectangle needs values within the short range.
		short[] supportRect = new short[] { (short) (TipDialog.panelX + 5),
				(short) (TipDialog.closeButtonY + titleH * 2 + 20 + rowHeight),
				(short) (ScriptUtil.getScreenWidth() - TipDialog.panelX * 2 - 5),
				(short) (ScriptUtil.getScreenHeight() - rowHeight - titleH * 2 - btnH
						- 20 - 15) };
		// At most 5 rows are added; for example, 8 battle entries give 5 rows.
		int visibleCount = battleInfoCount <= 5 ? battleInfoCount : 5;
		// The old list is removed before it is added again, so rebuilding never doubles the rows.
		valneRen.game.comUI.ListManager.removeList("SupportSB");
		valneRen.game.comUI.ListManager.addList("SupportSB", supportRect);
		for (int n = 0; n < visibleCount; n++) {
			valneRen.game.comUI.ListManager.appendItem("SupportSB", rowHeight);
		}
		valneRen.game.comUI.ListManager.setCursor("SupportSB", 0);
		// The cursor, the selection and the scroll are all reset to the top together.
		selectedIndex = 0;
		scrollIndex = 0;
	}

    /**
     * Panel for a city's compete page: a two-tab access page (deploy and support), a support list and
     * a competitor detail view, all kept in static fields, so only one instance of this page can be
     * active at a time.
     */

    /**
     * Draws the detail view for the entry chosen by detailType: 0 uses the candidate's row that
     * handleReply read (the data arrays at myMemberIndex), 1 uses supporter arrays at supportListPos, 2 uses the first self entry; any
     * other value draws no name lines and uses icon 0.
     */
    static void drawCompeteDetail() {
        int barHeight = TipDialog.getFrameWidth(8);
        BattleScreen.showNoticeById((short) 3261);
        short iconId;
        if (detailType == 0) {
            iconId = TipDialog.getArrowIcon(dataIds[myMemberIndex], 0); // the candidate's row that handleReply read
        } else if (detailType == 1) {
            iconId = TipDialog.getArrowIcon(supporterIcons[supportListPos], 0);
        } else if (detailType == 2) {
            iconId = TipDialog.getArrowIcon(selfIcons[0], 0);
        } else {
            iconId = 0;
        }
        int iconHeight = ScriptResourceApi.getImageHeight(iconId, 0);
        int iconWidth = ScriptResourceApi.getImageWidth(iconId, 0);
        ScriptResourceApi.drawImage(2529, TipDialog.panelX + 5, TipDialog.closeButtonY + 5, 0);
        int titleHeight = ScriptResourceApi.getImageHeight(2468, 0);
        // GamePage.detailFocus picks the highlighted item: 0 header, 1 side button, 2 list row, 3 middle
        // button, 4 confirm button.
        TipDialog.drawCenteredFrame(GamePage.detailRightButton[0], GamePage.detailRightButton[1], 8, GamePage.detailRightButton[2], 2547, GamePage.detailFocus == 4);
        if (GamePage.hasLeftButton) {
            TipDialog.drawCenteredFrame(GamePage.detailLeftButton[0], GamePage.detailLeftButton[1], 8, GamePage.detailLeftButton[2], 2669, GamePage.detailFocus == 3);
        }
        TipDialog.drawCenteredFrame(GamePage.detailMidButton[0], GamePage.detailMidButton[1], 8, GamePage.detailMidButton[2], 3254, GamePage.detailFocus == 1);
        int buttonWidth = margin * 2 + 40;
        int left = TipDialog.panelX + 10;
        int headerTop = GamePage.detailInfoRect[1];
        TipDialog.drawPanel(5, GamePage.detailInfoRect[0], GamePage.detailInfoRect[1], GamePage.detailInfoRect[2], GamePage.detailInfoRect[3]);
        ScriptResourceApi.drawImage(2528, TipDialog.panelX + 5,
                TipDialog.closeButtonY + titleHeight + 5 + 5 + 5 + rowHeight, 0);
        ScriptResourceApi.drawImage(iconId, left, GamePage.detailInfoRect[1] + (rowHeight - iconHeight) / 2, 0);
        if (detailType == 0) {
            TipDialog.drawTextAt(dataNames[myMemberIndex] + "(" + TextLoader.getText(32, "res_\u5c06\u9886\u7b49\u7ea7",
                    new String[][]{{"\u7b49\u7ea7", "" + (int) dataFlags[myMemberIndex]}}) + ")",
                    margin + (left + iconWidth),
                    headerTop + (rowHeight - lineHeight2 * 2) / 2, 0, GamePage.detailFocus == 0 ? 3381657 : BattleScreen.paletteColors[2]);
            String postText = TextLoader.getText(224, "di_\u5b98\u804c", (String[][]) null)
                    + ScriptState.lookupText((int) dataCodes[myMemberIndex]);
            int textX = margin + (left + iconWidth);
            int textY = lineHeight2 + headerTop;
            TipDialog.drawTextAt(postText, textX, (rowHeight - lineHeight2 * 2) / 2 + textY, 0,
                    GamePage.detailFocus == 0 ? 8321219 : BattleScreen.paletteColors[2]);
        } else if (detailType == 2) {
            TipDialog.drawTextAt(selfNames[0] + "(" + TextLoader.getText(32, "res_\u5c06\u9886\u7b49\u7ea7",
                    new String[][]{{"\u7b49\u7ea7", "" + (int) selfLevels[0]}}) + ")", margin + (left + iconWidth),
                    headerTop + (rowHeight - lineHeight2 * 2) / 2,
                    0, GamePage.detailFocus == 0 ? 3381657 : BattleScreen.paletteColors[2]);
            String postText = TextLoader.getText(224, "di_\u5b98\u804c", (String[][]) null)
                    + ScriptState.lookupText((int) selfPosts[0]);
            int textX = margin + (left + iconWidth);
            int textY = lineHeight2 + headerTop;
            TipDialog.drawTextAt(postText, textX, (rowHeight - lineHeight2 * 2) / 2 + textY, 0,
                    GamePage.detailFocus == 0 ? 8321219 : BattleScreen.paletteColors[2]);
        } else if (detailType == 1) {
            TipDialog.drawTextAt(supporterNames[supportListPos] + "(" + TextLoader.getText(32, "res_\u5c06\u9886\u7b49\u7ea7",
                    new String[][]{{"\u7b49\u7ea7", "" + (int) supporterLevels[supportListPos]}}) + ")",
                    margin + (left + iconWidth),
                    headerTop + (rowHeight - lineHeight2 * 2) / 2, 0, GamePage.detailFocus == 0 ? 3381657 : BattleScreen.paletteColors[2]);
            String troopText = TextLoader.getText(275, "di_\u53c2\u4e0e\u90e8\u961f", (String[][]) null)
                    + supporterTroops[supportListPos];
            int textX = margin + (left + iconWidth);
            int textY = lineHeight2 + headerTop;
            TipDialog.drawTextAt(troopText, textX, (rowHeight - lineHeight2 * 2) / 2 + textY, 0,
                    GamePage.detailFocus == 0 ? 8321219 : BattleScreen.paletteColors[2]);
        }
        if (ListManager.getItemCount("ComperDeatilList") == 0) {
            // Empty list: draw one frame filling the space to the button bar and an "empty list"
            // message in place of rows.
            TipDialog.drawPanel(5, left - 5, TipDialog.closeButtonY + titleHeight + 5 + 5 + 5 + rowHeight + titleHeight + 5,
                    ScriptUtil.getScreenWidth() - TipDialog.panelX * 2 - 15,
                    TipDialog.panelY + TipDialog.panelHeight - 2 - barHeight - 5 - TipDialog.closeButtonY - titleHeight * 2
                            - rowHeight - 25);
            TipDialog.drawTextOutlined(TextLoader.getText(5, "di_\u5217\u8868\u4e3a\u7a7a", (String[][]) null), left,
                    TipDialog.closeButtonY + titleHeight + 5 + 5 + 5 + rowHeight + titleHeight + 10, 13421772, 0, 0);
        } else {
            int rowWidth = ListManager.getStats("ComperDeatilList")[2] - 10;
            int itemHeight = rowHeight;
            ListManager.drawList("ComperDeatilList", TipDialog.panelX + TipDialog.panelWidth - 10,
                    ListManager.getStats("ComperDeatilList")[1],
                    ListManager.getStats("ComperDeatilList")[3]);
            TipDialog.resetClip();
            String supportText = TextLoader.getText(274, "di_\u652f\u6301\u6570", (String[][]) null) + supportCount;
            int leftEdge = TipDialog.panelX + 5 + buttonWidth;
            // centre the support count between the left edge and the confirm button
            TipDialog.drawTextAt(supportText, (GamePage.detailRightButton[0] + leftEdge
                    - ScriptGraphics.getTextWidth(TextLoader.getText(274, "di_\u652f\u6301\u6570", (String[][]) null))) / 2,
                    GamePage.detailRightButton[1], 0, 3407667);
            int listTop = TipDialog.closeButtonY + titleHeight + 5 + 5 + 5 + rowHeight + titleHeight + 10;
            int[] oldClip = ScriptGraphics.getClip();
            ScriptGraphics.setClip(ListManager.getStats("ComperDeatilList")[0],
                    ListManager.getStats("ComperDeatilList")[1] - 3,
                    ListManager.getStats("ComperDeatilList")[2],
                    ListManager.getStats("ComperDeatilList")[3]);
            short scroll = ListManager.getStats("ComperDeatilList")[4];
            // Approximate height of one row, taken as the total content height divided by the row
            // count, minus 3; used only for the visibility test.
            int itemSpan = ListManager.getStats("ComperDeatilList")[5] / ListManager.getItemCount("ComperDeatilList")
                    - 3;
            for (int index = 0; index < ListManager.getItemCount("ComperDeatilList"); index++) {
                int itemY = ListManager.itemOffset("ComperDeatilList", index);
                // draw only rows inside the visible area
                if (itemY - scroll + itemSpan > 0 && itemY - scroll <= ListManager.getStats("ComperDeatilList")[3]) {
                    TipDialog.drawPanel(5, left - 5, listTop - 3 + itemY - scroll, rowWidth, itemHeight);
                    if (selectionIndex == index && GamePage.detailFocus == 2) {
                        TipDialog.drawPanel(3, left - 7, listTop - 8 + itemY - scroll, rowWidth + 4, itemHeight + 6);
                    }
                    drawOfficerEntry(index, left, itemY + (listTop - 5) - scroll, rowWidth, itemHeight);
                }
            }
            // Restore the caller's clip, which was narrowed to the list bounds for drawing rows.
            ScriptGraphics.setClip(oldClip[0], oldClip[1], oldClip[2], oldClip[3]);
        }
        if (GamePage.detailFocus == 0) {
            TipDialog.drawPanel(3, GamePage.detailInfoRect[0] - 3, GamePage.detailInfoRect[1] - 4, GamePage.detailInfoRect[2] + 4 + 3, GamePage.detailInfoRect[3] + 6);
        }
    }

    /**
     * Builds the support list with one row per supportCount entry; must run before
     * handleSupportInput or drawSupportList, which read m_supportFrame and the list.
     */
    static void initSupportList() {
        int count = supportCount;
        int buttonWidth = margin * 2 + 40;
        int barHeight = TipDialog.getFrameWidth(8);
        m_supportFrame = new int[]{TipDialog.panelX + TipDialog.panelWidth - buttonWidth - 5,
                TipDialog.panelY + TipDialog.panelHeight - 2 - barHeight, buttonWidth, barHeight};
        selectionIndex = 0;
        supportFocus = 0;
        ListManager.removeList("SupportList");
        // Rows hold three text lines and are never shorter than 60 pixels.
        rowHeight = ScriptGraphics.getLineHeight() * 3;
        if (rowHeight < 60) {
            rowHeight = 60;
        }
        // Rows are added only when creation returns 0; otherwise the list is left without rows.
        if (ListManager.addList("SupportList",
                new short[]{(short) (TipDialog.panelX + 5), (short) (TipDialog.closeButtonY + 5),
                        (short) (TipDialog.panelWidth - 10), (short) (TipDialog.bottomY - 20 - barHeight)})
                == 0) {
            for (int i = 0; i < count; i++) {
                ListManager.appendItem("SupportList", rowHeight);
            }
        }
        ListManager.setCursor("SupportList", 0);
    }

    /**
     * Returns 1 when the confirm button is activated, 0 when a list row is activated, and -1 while
     * nothing is chosen.
     */
    static int handleSupportInput() {
        int result = 1;
        supportListPos = ListManager.getCursor("SupportList");
        int inputState = TipDialog.getPressDelayState();
        int confirmed;
        if (inputState == 0) {
            // A tap on the button area or the matching key press moves focus to the button.
            if (ScriptSystem.applyFlagsInverted(1, m_supportFrame[0], m_supportFrame[1], m_supportFrame[2],
                    m_supportFrame[3]) || ScriptSystem.hasState(262144)) {
                supportPressed = 1;
                supportFocus = 1;
                TipDialog.startPressDelay();
                ScriptSystem.resetCounters();
            }
            if (supportFocus != 0) {
                if (ScriptSystem.hasState(1)) {
                    if (supportFocus == 1) {
                        supportFocus = 0;
                    }
                    ScriptSystem.resetCounters();
                    confirmed = 0;
                } else if (ScriptSystem.hasState(65536)) {
                    ScriptSystem.resetCounters();
                    confirmed = 1;
                } else if (ScriptSystem.hasState(2)) {
                    if (supportFocus == 1) {
                        supportFocus = 0;
                    }
                    confirmed = 0;
                    ScriptSystem.resetCounters();
                } else {
                    confirmed = 0;
                }
            } else {
                confirmed = 0;
            }
            selectionIndex = ListManager.updateInput("SupportList", 3);
            if (ListManager.getItemCount("SupportList") != 0) {
                // the list reports a chosen row as index + 10000 and a pressed row as -(index + 100)
                if (selectionIndex >= 10000) {
                    selectionIndex -= 10000;
                    supportFocus = 0;
                    confirmed = 1;
                } else if (selectionIndex == ListManager.getItemCount("SupportList")) {
                    selectionIndex = ListManager.getItemCount("SupportList") - 1;
                    // Always true after the line above, so focus goes to the button.
                    if (selectionIndex == ListManager.getItemCount("SupportList") - 1) {
                        supportFocus = 1;
                    }
                } else if (selectionIndex == -1) {
                    // Moving up from the first row wraps focus to the button with the row index
                    // set to 1.
                    selectionIndex = 1;
                    supportFocus = 1;
                } else if (selectionIndex <= -100) {
                    selectionIndex = -selectionIndex - 100;
                    supportFocus = 0;
                }
            }
        } else {
            confirmed = 0;
        }
        // inputState 2 also counts as confirming the current focus.
        if (confirmed != 0 || inputState == 2) {
            if (supportFocus == 1) {
                return result;
            }
            if (supportFocus == 0) {
                return 0;
            }
        }
        return -1;
    }

    /**
     * Draws the support list, or a "no support" message when it has no rows; the selection frame
     * shows only while a row has focus.
     */
    static void drawSupportList() {
        BattleScreen.showNoticeById((short) 3504);
        TipDialog.drawCenteredFrame(m_supportFrame[0], m_supportFrame[1], 8, m_supportFrame[2], 2547, supportFocus == 1);
        int left = TipDialog.panelX + 10;
        if (ListManager.getItemCount("SupportList") == 0) {
            TipDialog.drawPanel(5, left - 5, TipDialog.closeButtonY + 5, ScriptUtil.getScreenWidth() - TipDialog.panelX * 2 - 15,
                    TipDialog.bottomY - 20 - lineHeight3);
            TipDialog.drawTextOutlined(TextLoader.getText(276, "di_\u65e0\u652f\u6301", (String[][]) null), left,
                    TipDialog.closeButtonY + 20, 13421772, 0, 0);
        } else {
            int rowWidth = ListManager.getStats("SupportList")[2] - 10;
            int itemHeight = rowHeight;
            TipDialog.resetClip();
            ListManager.drawList("SupportList", TipDialog.panelX + TipDialog.panelWidth - 10,
                    ListManager.getStats("SupportList")[1], ListManager.getStats("SupportList")[3]);
            int listTop = TipDialog.closeButtonY + 10;
            int[] oldClip = ScriptGraphics.getClip();
            ScriptGraphics.setClip(ListManager.getStats("SupportList")[0],
                    ListManager.getStats("SupportList")[1] - 3, ListManager.getStats("SupportList")[2],
                    ListManager.getStats("SupportList")[3]);
            short scroll = ListManager.getStats("SupportList")[4];
            for (int index = 0; index < ListManager.getItemCount("SupportList"); index++) {
                int itemY = ListManager.itemOffset("SupportList", index);
                // draw only rows inside the visible area
                if (itemY - ListManager.getStats("SupportList")[4] < ListManager.getStats("SupportList")[3]
                        && itemY - ListManager.getStats("SupportList")[4]
                        + ListManager.getStats("SupportList")[5] / ListManager.getItemCount("SupportList") - 3
                        > 0) {
                    TipDialog.drawPanel(5, left - 5, listTop - 5 + itemY - scroll, rowWidth, itemHeight);
                    if (selectionIndex == index && supportFocus == 0) {
                        TipDialog.drawPanel(3, left - 7, listTop - 8 + itemY - scroll, rowWidth + 4, itemHeight + 6);
                    }
                    drawSupportEntry(index, left - 5, itemY + (listTop - 5) - scroll, rowWidth, itemHeight);
                }
            }
            ScriptGraphics.setClip(oldClip[0], oldClip[1], oldClip[2], oldClip[3]);
        }
    }

    /**
     * Returns 0 when the OK button is confirmed while chosen, otherwise -1.
     */
    static int handleDeployHeaderInput() {
        int confirmed = 1;
        int result = 0;
        int inputState = TipDialog.getPressDelayState();
        if (inputState == 0) {
            if (ScriptSystem.applyFlagsInverted(1, deployOkFrame[0], deployOkFrame[1], deployOkFrame[2],
                    deployOkFrame[3]) || ScriptSystem.hasState(262144)) {
                deployChoice = 0;
                TipDialog.startPressDelay();
                ScriptSystem.resetCounters();
            }
            if (ScriptSystem.hasState(65536)) {
                ScriptSystem.resetCounters();
            } else {
                confirmed = 0;
            }
        } else {
            confirmed = 0;
        }
        // A tap on the button resets deployChoice to 0, so it can still confirm in the same call.
        return confirmed == 0 && inputState != 2 || deployChoice != 0 ? -1 : result;
    }

    /** Shows a message on the deploy header page (state 54) under its OK button. */
    static void showEventMessage(String message) {
        tipText = message;
        initDeployList();
    }

    static void drawDeployHeader() {
        RoleManager.setTitleId((short) 2547);
        int x = TipDialog.panelX + 5;
        int y = TipDialog.panelY + 10 + ScriptResourceApi.getImageHeight(2933, 0)
                + (TipDialog.panelHeight / 4 + TipDialog.getFrameWidth(9)) / 2;
        TipDialog.drawPanel(5, x, y, ScriptUtil.getScreenWidth() - 10 - TipDialog.panelX * 2,
                TipDialog.panelHeight * 3 / 4 - TipDialog.getFrameWidth(9) - 8 - lineHeight3);
        TipDialog.drawShadowText(tipText, x + 5, y + 5, x + 5, y + 5,
                ScriptUtil.getScreenWidth() - 10 - TipDialog.panelX * 2 - 10, ScriptUtil.getScreenHeight() / 2 - 15,
                3381657, 0);
        TipDialog.drawCenteredFrame(deployOkFrame[0], deployOkFrame[1], 8, deployOkFrame[2], 2547, deployChoice == 0);
    }

    static int getSelectionMode() {
        return exitCode;
    }

    /**
     * The city bounds are the screen less 20 pixels across, never under 240 wide; for a 320-wide
     * screen that is 300 wide, starting 10 pixels in.
     */
    static void initLayout2() {
        int tabHeight = ScriptResourceApi.getImageHeight(1876, 0);
        int height = screenHeight;
        int width = screenWidth - 20;
        if (width < 240) {
            width = 240;
        }
        cityBounds = new short[]{(short) ((screenWidth - width) / 2), (short) ((screenHeight - height) / 2),
                (short) width, (short) height};
        panelRect = new short[]{(short) TipDialog.panelX, (short) TipDialog.closeButtonY, (short) TipDialog.panelWidth,
                (short) TipDialog.bottomY};
        listBounds = new short[]{(short) (panelRect[0] + 5), (short) (panelRect[1] + tabHeight + 5),
                (short) (panelRect[2] - 10), (short) (panelRect[3] - tabHeight - 10)};
        TabBar.removeTab("Access_LabelName");
        TabBar.addTab("Access_LabelName", panelRect);
        for (int i = 0; i < LABEL_COLORS.length; i++) {
            TabBar.addItem("Access_LabelName", LABEL_COLORS[i], null);
        }
        subState = 0;
        // -1 forces the first update to see a tab change and initialise the selected tab.
        currentTab = -1;
    }

    /**
     * Runs one frame of the access page: passes input to the active tab, reinitialises a tab the
     * first time it is selected, confirms on the confirm key or inputState 2, and re-sends data
     * requests when none have arrived. Always returns -1.
     */
    static int updateAccessPage() {
        int inputState = TipDialog.getPressDelayState();
        int confirmed;
        if (inputState == 0) {
            TabBar.handleInput("Access_LabelName", 3);
            int selectedTab = TabBar.getSelectedIndex("Access_LabelName");
            if (ScriptSystem.hasState(65536)) {
                confirmed = 1;
                ScriptSystem.resetCounters();
            } else {
                confirmed = 0;
            }
            if (selectedTab == currentTab) {
                // A tab handler returning 0 clears subState so the confirm below can act.
                if ((currentTab == 0 ? handleDeployRow() : currentTab == 1 ? handleSupportInput() : -1) == 0) {
                    subState = 0;
                }
            } else {
                currentTab = selectedTab;
                if (currentTab == 0) {
                    initDeployList();
                } else if (currentTab == 1) {
                    initSupportList();
                }
            }
        } else {
            confirmed = 0;
        }
        if ((inputState == 2 || confirmed != 0) && subState == 0) {
            if (currentTab == 0) {
                confirmDeploy();
            } else if (currentTab == 1) {
                confirmSupport();
            }
        }
        // re-request the data when no answer came within two seconds
        if (getBattleRemainTime() == 0L && !requestSent) {
            if (getBattleRemainTime() == 0L && !waitStarted) {
                waitStartTime = valneRen.SceneManager.getTimeMillis();
                waitStarted = true;
            }
            if ((valneRen.SceneManager.getTimeMillis() - waitStartTime) / 1000L > 2L) {
                requestCityOwnerCampaignInfo(cityId, cityName);
                requestCampaignRoles(cityId, cityName);
                requestSent = true;
                waitStarted = false;
            }
        }
        if (requestSent) {
            TipDialog.paint();
        }
        return -1;
    }

    /**
     * deployChoice 1 opens deployment only while battleState is 1 or 2 and the city is the
     * player's own or one the player takes part in; battleState 0 shows a tip instead.
     * deployChoice 0 resets pageAction.
     */
    static void confirmDeploy() {
        if (deployChoice == 1) {
            if (battleState == 0) {
                nextState2 = 54;
                showEventMessage(TextLoader.getText(277, "di_\u63d0\u793a\u4e0d\u80fd\u6d3e\u5175", (String[][]) null));
            }
            if (battleState == 1 || battleState == 2) {
                if (!isCityOwned(cityId) && !WarData.isParticipant(cityId)) {
                    TipDialog.showTip(TextLoader.getText(278, "di_\u63d0\u793a\u4e0d\u80fd\u53c2\u52a0", (String[][]) null));
                } else {
                    nextState2 = 64;
                    ExpeditionPage.resumeCapture(null, 13, cityId, cityName);
                }
            }
        } else if (deployChoice == 0) {
            pageAction = 0;
        }
    }

    static void confirmSupport() {
        if (supportChoice == 0) {
            // The player's own entry opens the detail as type 1; any other supporter opens it as
            // type 0 without the middle button.
            if (supporterNames[supportListPos].equals(Role.getName())) {
                nextState2 = 14;
                clearSelection();
                myMemberIndex = 0;
                setExitCode(1);
                sendOwnerCampaignInfoReq(cityId, cityName, 0L, Role.getName());
            } else {
                GamePage.hasLeftButton = false;
                setGarriIndex(1);
                // A supporter name that prefixes the player's name gives myMemberIndex 0 only when
                // the player's name ends with ">".
                if (Role.getName().startsWith(supporterNames[supportListPos])) {
                    if (Role.getName().endsWith(">")) {
                        myMemberIndex = 0;
                    } else {
                        myMemberIndex = 1;
                    }
                } else {
                    myMemberIndex = 1;
                }
                setExitCode(0);
                sendOwnerCampaignInfoReq(cityId, cityName, 0L, supporterNames[supportListPos]);
            }
        } else if (supportChoice == 1) {
            pageAction = 0;
        }
    }

    static void drawAccessPage() {
        TipDialog.drawPanel(6, TipDialog.panelX, TipDialog.panelY + ScriptGraphics.getLineHeight(), TipDialog.panelWidth,
                ScriptResourceApi.getImageHeight(2213, 0) * 2);
        TipDialog.drawCenteredFrame(TipDialog.panelX, TipDialog.panelY, 9, TipDialog.panelWidth, 3284, false);
        TabBar.render("Access_LabelName");
        if (currentTab == 0) {
            drawDefensePanel();
        } else if (currentTab == 1) {
            drawSupportList();
        }
    }

    /**
     * Places the OK button at the panel's bottom right and the alternate button at the bottom
     * left, both over the button bar, and resets the choice to OK.
     */
    static void initDeployList() {
        int buttonWidth = margin * 2 + 40;
        int barHeight = TipDialog.getFrameWidth(8);
        deployOkFrame = new int[]{TipDialog.panelX + TipDialog.panelWidth - buttonWidth - 5,
                TipDialog.panelY + TipDialog.panelHeight - 2 - barHeight, buttonWidth, barHeight};
        deployAltFrame = new int[]{TipDialog.panelX + 5, TipDialog.panelY + TipDialog.panelHeight - 2 - barHeight,
                buttonWidth, barHeight};
        deployChoice = 0;
    }

    /**
     * Returns 0 when confirmed on the OK choice, 1 on the alternate choice, -1 otherwise; taps
     * only change the choice, and the up and down keys toggle between the two.
     */
    static int handleDeployRow() {
        int result = 0;
        int confirmed;
        if (!ScriptSystem.applyFlagsInverted(1, deployOkFrame[0], deployOkFrame[1], deployOkFrame[2], deployOkFrame[3])
                && !ScriptSystem.hasState(262144)) {
            // The hit area for the alternate button is twice its drawn width.
            if (!ScriptSystem.applyFlagsInverted(1, deployAltFrame[0], deployAltFrame[1], deployAltFrame[2] * 2,
                    deployAltFrame[3]) && !ScriptSystem.hasState(131072)) {
                if (ScriptSystem.hasState(1)) {
                    if (deployChoice == 1) {
                        deployChoice = 0;
                    } else if (deployChoice == 0) {
                        deployChoice = 1;
                    }
                    ScriptSystem.resetCounters();
                }
                if (ScriptSystem.hasState(2)) {
                    if (deployChoice == 1) {
                        deployChoice = 0;
                    } else if (deployChoice == 0) {
                        deployChoice = 1;
                    }
                    ScriptSystem.resetCounters();
                }
                if (ScriptSystem.hasState(65536)) {
                    TipDialog.startPressDelay();
                    confirmed = 1;
                    ScriptSystem.resetCounters();
                } else {
                    confirmed = 0;
                }
            } else {
                deployChoice = 1;
                TipDialog.startPressDelay();
                ScriptSystem.resetCounters();
                confirmed = 0;
            }
        } else {
            deployChoice = 0;
            TipDialog.startPressDelay();
            ScriptSystem.resetCounters();
            confirmed = 0;
        }
        if (confirmed != 0) {
            if (deployChoice == 0) {
                return result;
            }
            if (deployChoice == 1) {
                return 1;
            }
        }
        return -1;
    }

    /**
     * 城市面板：城市信息请求、参战列表、守城信息与图腾管理
     */

	/** 绘制守城信息 */
	static void drawDefensePanel() {
		int btnHeight = TipDialog.getFrameWidth(8);
		if (battleStartTime <= 0L) {
			requesting = true;
		} else {
			requesting = false;
		}
		String head;
		String body;
		if (requesting) {
			head = TextLoader.getText(219, "di_\u8bf7\u6c42\u4e2d", (String[][]) null);
			body = "";
		} else {
			head = TextLoader.getText(279, "di_\u7ade\u9009\u65f6\u95f4", (String[][]) null) + TipDialog.formatDuration(getBattleRemainTime() / 1000L) + "\n"
					+ TextLoader.getText(281, "di_\u5f00\u59cb\u6218\u6597", (String[][]) null) + "\n";
			body = TextLoader.getText(280, "di_\u5b88\u57ce\u90e8\u961f", (String[][]) null) + "\n"
					+ TextLoader.getText(129, "di_\u5b88\u65b9\u90e8\u961f", (String[][]) null) + defenderTroops + "\n"
					+ TextLoader.getText(130, "di_\u57ce\u5899", (String[][]) null) + wallDefense + "\n";
		}
		String text = head + body;
		int x = TipDialog.panelX + 5;
		int y = TipDialog.panelY + 10 + ScriptResourceApi.getImageHeight(2933, 0) + ScriptGraphics.getLineHeight() + 5;
		TipDialog.drawPanel(5, x, y, ScriptUtil.getScreenWidth() - 10 - TipDialog.panelX * 2, TipDialog.panelHeight - y + TipDialog.panelY - btnHeight - 10);
		TipDialog.drawShadowText(text, x + 5, y + 5, x + 5, y + 5, ScriptUtil.getScreenWidth() - 10 - TipDialog.panelX * 2 - 10,
				TipDialog.panelHeight - y + TipDialog.panelY - btnHeight - 10 - 15, BattleScreen.paletteColors[0], 0);
		TipDialog.drawCenteredFrame(deployOkFrame[0], deployOkFrame[1], 8, deployOkFrame[2], 2547, deployChoice == 0);
		TipDialog.drawCenteredFrame(deployAltFrame[0], deployAltFrame[1], 8, deployAltFrame[2] * 2, 2675, deployChoice == 1);
	}

	/** 初始化：参战列表 */
	static void initJoinBattleList() {
		int count = joinBattleCount;
		int width = margin * 2 + 40;
		int btnHeight = TipDialog.getFrameWidth(8);
		joinBackRect = new int[]{TipDialog.panelX + TipDialog.panelWidth - width - 5, TipDialog.panelY + TipDialog.panelHeight - 2 - btnHeight, width, btnHeight};
		joinFocus = 0;
		joinTouchState = 0;
		ListManager.removeList("JoinBallteList");
		joinRowHeight = ScriptGraphics.getLineHeight() * 3;
		if (joinRowHeight < 60) {
			joinRowHeight = 60;
		}
		if (ListManager.addList("JoinBallteList",
				new short[]{(short) (TipDialog.panelX + 5), (short) (TipDialog.closeButtonY + 25 + 5), (short) (TipDialog.panelWidth - 15),
				(short) (TipDialog.bottomY - 15 - btnHeight - 20)}) == 0) {
			for (int i = 0; i < count; i++) {
				ListManager.appendItem("JoinBallteList", joinRowHeight);
			}
		}
		ListManager.setCursor("JoinBallteList", 0);
	}

	/** 绘制：按当前页面分发 */
	public static void paint() {
		BattleScreen.flushBackBuffer();
		// the menu under its pages and its tips too (the back buffer holds the world map as it was when the menu opened)
		if (menuPhase != pageMain || TipDialog.visible) {
			BattleScreen.drawCurrentScreen();
		}
		if (BattleScreen.flushPending) {
			if (menuPhase == pageMain) {
				BattleScreen.flushPending = false;
			}
			BattleScreen.fillRect(BattleScreen.colorTable[BattleScreen.getBgmState()][0],
					BattleScreen.colorTable[BattleScreen.getBgmState()][1], 0, 0,
					ScriptUtil.getScreenWidth(), ScriptUtil.getScreenHeight());
		}
		if (TipDialog.visible) {
			TipDialog.paint();
		} else {
			if (showLoading) {
				TipDialog.drawGlass((ScriptUtil.getScreenWidth() - ScriptResourceApi.getImageWidth(3030, 0)) / 2,
						(ScriptUtil.getScreenHeight() - ScriptResourceApi.getImageHeight(3030, 0)) / 2);
			}
			if (menuPhase == pageWait) {
				TipDialog.paint();
			} else if (menuPhase == pageMain) {
				drawCityMenu();
			} else if (menuPhase == pageInfo) {
				runStateAction();
			} else if (menuPhase == pageSiege) {
				BattleView.drawSelector();
			} else if (menuPhase == pageTrait) {
				tickPlayerSlot();
			} else if (menuPhase == pageTax) {
				tickNeighborSlot();
			} else if (menuPhase == pageFief) {
				drawScreenState();
			} else if (menuPhase == pageSub) {
				BattleView.resetView();
			} else if (menuPhase == 77) {
				TipDialog.paint();
			}
		}
	}

	/** 打开修城弹窗 */
	public static void openFixCity(int cityIndex) {
		fixCityMode = -1;
		if (cityIndex >= 0) {
			TabBar.setSelectedIndex("fixcity", cityIndex);
		}
	}

	/** 绘制：将领条目 */
	static void drawGeneralItem(int index, int x, int y, int width, int height) {
		int focused;
		if (generalTouchState == 2 && generalSelected == index) {
			focused = 1;
		} else {
			focused = 0;
		}
		short icon = TipDialog.getArrowIcon(expelSlots[index], 0); // the candidates' rows as loadTableData reads them
		int iconHeight = ScriptResourceApi.getImageHeight(icon, 0);
		int iconWidth = ScriptResourceApi.getImageWidth(icon, 0);
		ScriptResourceApi.drawImage(icon, x + 5, (height - iconHeight) / 2 + y, 0);
		int left = x + 5;
		TipDialog.drawTextAt(cityNames2[index] + "(" + TextLoader.getText(32, "res_\u5c06\u9886\u7b49\u7ea7",
				new String[][]{{"\u7b49\u7ea7", "" + (int) itemLevels[index]}}) + ")", margin + (left + iconWidth), y + (height - lineHeight * 2) / 2, 0,
				focused != 0 ? 3381657 : BattleScreen.paletteColors[2]);
		String office = TextLoader.getText(224, "di_\u5b98\u804c", (String[][]) null) + ScriptState.lookupText(itemRanks[index]);
		int textX = margin + (left + iconWidth);
		int textY = lineHeight + y;
		TipDialog.drawTextAt(office, textX, (height - lineHeight * 2) / 2 + textY, 0, focused != 0 ? 8321219 : BattleScreen.paletteColors[2]);
	}

	/** 请求：城市信息，有城市名时按名查询，否则按编号 */
	static void requestCityInfo(int infoType, long cityId, String cityName) {
		setHintState((byte) 0);
		DataStore.openOutput("reqCityInfo");
		if (cityName != null) {
			DataStore.writeByte("reqCityInfo", (byte) 1);
			DataStore.writeUTF("reqCityInfo", cityName);
		} else {
			DataStore.writeByte("reqCityInfo", (byte) 0);
			DataStore.writeLong("reqCityInfo", cityId);
		}
		DataStore.writeByte("reqCityInfo", (byte) infoType);
		byte[] data = DataStore.getOutputBytes("reqCityInfo");
		DataStore.closeOutput("reqCityInfo");
		PacketBuffer.addPacket((short) 4888, data);
		setHoverRow(infoType);
	}

	/** 请求：城市图腾信息 */
	public static void requestCityTotemInfo(long cityId) {
		DataStore.openOutput("REQ_CITY_TOTEM_INFO");
		DataStore.writeLong("REQ_CITY_TOTEM_INFO", cityId);
		byte[] data = DataStore.getOutputBytes("REQ_CITY_TOTEM_INFO");
		DataStore.closeOutput("REQ_CITY_TOTEM_INFO");
		PacketBuffer.addPacket((short) 4918, data);
		totemLoading = true;
	}

	/** 请求：城市特性信息 */
	static void requestCityTraitInfo(long cityId, String cityName) {
		DataStore.openOutput("reqCityTraitInfo");
		if (cityName != null) {
			DataStore.writeByte("reqCityTraitInfo", (byte) 1);
			DataStore.writeUTF("reqCityTraitInfo", cityName);
		} else {
			DataStore.writeByte("reqCityTraitInfo", (byte) 0);
			DataStore.writeLong("reqCityTraitInfo", cityId);
		}
		byte[] data = DataStore.getOutputBytes("reqCityTraitInfo");
		DataStore.closeOutput("reqCityTraitInfo");
		PacketBuffer.addPacket((short) 4898, data);
	}

	/** 请求：重设税率 */
	static void requestResetTax(long cityId, String cityName, int taxRate) {
		DataStore.openOutput("reqCityResetTax");
		if (cityName != null) {
			DataStore.writeByte("reqCityResetTax", (byte) 1);
			DataStore.writeUTF("reqCityResetTax", cityName);
		} else {
			DataStore.writeByte("reqCityResetTax", (byte) 0);
			DataStore.writeLong("reqCityResetTax", cityId);
		}
		DataStore.writeInt("reqCityResetTax", taxRate);
		byte[] data = DataStore.getOutputBytes("reqCityResetTax");
		DataStore.closeOutput("reqCityResetTax");
		PacketBuffer.addPacket((short) 4902, data);
	}

	/** 请求：驱逐封地 */
	static void requestExpelFief(long cityId, String cityName, long fiefId) {
		DataStore.openOutput("reqCityFiefExpel");
		if (cityName != null) {
			DataStore.writeByte("reqCityFiefExpel", (byte) 1);
			DataStore.writeUTF("reqCityFiefExpel", cityName);
		} else {
			DataStore.writeByte("reqCityFiefExpel", (byte) 0);
			DataStore.writeLong("reqCityFiefExpel", cityId);
		}
		DataStore.writeLong("reqCityFiefExpel", fiefId);
		byte[] data = DataStore.getOutputBytes("reqCityFiefExpel");
		DataStore.closeOutput("reqCityFiefExpel");
		PacketBuffer.addPacket((short) 4896, data);
	}

	/** 初始化：信息面板 */
	static void initInfoPanel(String text) {
		int width = margin * 2 + 40;
		int btnHeight = TipDialog.getFrameWidth(8);
		listBounds3 = new int[]{TipDialog.panelX + TipDialog.panelWidth - width - 5, TipDialog.panelY + TipDialog.panelHeight - 2 - btnHeight, width, btnHeight};
		int top = TipDialog.panelY + 10 + ScriptResourceApi.getImageHeight(2933, 0);
		int height = TipDialog.panelY + TipDialog.panelHeight - 2 - btnHeight - 20 - top;
		listStatus = 0;
		BattleScreen.flushPending = true;
		listTitle = text;
		short[] rect = {(short) (TipDialog.panelX + 5), (short) (top + 5), (short) (ScriptUtil.getScreenWidth() - 10 - TipDialog.panelX * 2), (short) height};
		PanelManager.addPanel(infoPanelKey, rect);
		int textHeight = TipDialog.getTextHeight(text, textWidth - 10);
		PanelManager.setRange(infoPanelKey, rect[2], textHeight);
	}

	public static int getFocusCity() {
		return focusCity;
	}

	/** 重置：城市信息文字为请求中 */
	static void resetCityInfoText() {
		cityName = TextLoader.getText(53, "di_\u8054\u7f51\u6570\u636e\u8bf7\u6c42", (String[][]) null);
		ownerName = TextLoader.getText(53, "di_\u8054\u7f51\u6570\u636e\u8bf7\u6c42", (String[][]) null);
		cityLevel = 0;
		allianceName = TextLoader.getText(53, "di_\u8054\u7f51\u6570\u636e\u8bf7\u6c42", (String[][]) null);
		ownerId = 0L;
		allyId = 0L;
		cityPopulation = 0;
		lordId = 0L;
		cityName2 = TextLoader.getText(53, "di_\u8054\u7f51\u6570\u636e\u8bf7\u6c42", (String[][]) null);
	}

	/** 清空列表记录 */
	static void clearRecords() {
		cityIdArray = null;
		cityIntGrid = null;
		cityLongs = null;
		cityShortGrid = null;
		cityLongGrid = null;
		cityStringGrid = null;
		cityLongGrid2 = null;
	}

	public static byte getRelationType() {
		return relationType;
	}

	/** 开战时间已到则请求战斗信息 */
	static void checkBattleStart() {
		if (battleState != -1 && battleStartTime > 0L && battleStartTime <= SceneManager.getTimeMillis()) {
			requestCityInfo(MODE_BATTLE, battleCityId, null);
			battleStartTime = 0L;
		}
	}

	/** The battle time of battleCityId has been answered (drawDefensePanel shows "requesting" until then). */
	static boolean isBattleTimeKnown() {
		return battleStartTime > 0L;
	}

	/** Milliseconds until the battle at cityId starts, negative once it has begun; 0 for a city without one. */
	static long getBattleStartDelta(long cityId) {
		return cityId == battleCityId ? battleStartTime - SceneManager.getTimeMillis() : 0L;
	}

	/** 距开战的剩余毫秒数，不小于0 */
	static long getBattleRemainTime() {
		long remain = durationMillis - SceneManager.getTimeMillis(); // the election's deadline, as its replies set it (handleTimedEvent)
		return remain >= 0L ? remain : 0L;
	}

	/** 逻辑：图腾流程 */
	private static int updateTotem() {
		int result = 0;
		if (totemState == 0) {
			int action = updateTotemList();
			if (action == 0) {
				return result;
			}
			if (action == 1) {
				short totemId = pendingTotemId;
				long cost = CityTable.getSlotFirst(totemCostIndex);
				long expireTime = totemExpireTime;
				totemState = 2;
				showRemainingTime(totemId, cost, expireTime);
			} else if (action == 2) {
				short totemId = pendingTotemId;
				long cost = CityTable.getSlotSecond(totemCostIndex);
				String cityName = totemCityName;
				totemState = 1;
				showNameResult(totemId, cost, cityName);
			} else if (action == 3) {
				short activeId = activeTotemId;
				short totemId = pendingTotemId;
				long expireTime = totemExpireTime;
				totemState = 3;
				showPairResult(activeId, totemId, expireTime);
			}
		} else if (totemState == 1) {
			int choice = updateActivateConfirm();
			if (choice == 0) {
				totemState = 0;
			} else if (choice == 1) {
				totemState = 0;
				initTotemList();
			}
		} else if (totemState == 2) {
			int choice = updateRenewInput();
			if (choice == 0) {
				totemState = 0;
			} else if (choice == 1) {
				totemState = 0;
				initTotemList();
			}
		} else if (totemState == 3) {
			int choice = updateReplaceConfirm();
			if (choice == 0) {
				totemState = 0;
			} else if (choice == 1) {
				totemState = 0;
				initTotemList();
			}
		}
		return -1;
	}

	/** 绘制：图腾流程 */
	private static void drawTotem() {
		if (totemState == 0) {
			drawTotemList();
		} else if (totemState == 1) {
			drawActivateConfirm();
		} else if (totemState == 2) {
			drawRenewInput();
		} else if (totemState == 3) {
			flushPanel();
		}
	}

	/** 初始化：图腾列表 */
	private static void initTotemList() {
		int x = TipDialog.panelX + 10;
		int y = TipDialog.panelY + TipDialog.getFrameWidth(9) + 105;
		int width = TipDialog.panelWidth - 20;
		int height = TipDialog.panelHeight - TipDialog.getFrameWidth(9) - 105 - TipDialog.getFrameWidth(8) - 25;
		totemFrameRect = new short[]{(short) x, (short) y, (short) width, (short) height};
		ListManager.removeList("ITEMLIST_CITY_TOTEM");
		ListManager.addList("ITEMLIST_CITY_TOTEM",
				new short[]{(short) (x + 10), (short) (y + 15), (short) (width - 20), (short) (height - 30)});
		totemRowHeight = 60;
		short[] totemIds = CityTable.getIds();
		int count = totemIds == null ? 0 : totemIds.length;
		for (int i = 0; i < count; i++) {
			ListManager.appendItem("ITEMLIST_CITY_TOTEM", totemRowHeight);
		}
		int btnWidth = buttonWidth;
		int btnHeight = TipDialog.getFrameWidth(8);
		totemBackRect = new short[]{(short) (TipDialog.panelX + TipDialog.panelWidth - btnWidth - 15), (short) (TipDialog.panelY + TipDialog.panelHeight - btnHeight - 15), (short) btnWidth, (short) btnHeight};
		if (CityTable.indexOfId(activeTotemId) > 0) {
			renewButtonRect = new short[]{(short) (TipDialog.panelX + TipDialog.panelWidth - btnWidth - 15), (short) (y - btnHeight - 20), (short) btnWidth, (short) btnHeight};
		} else {
			renewButtonRect = null;
		}
		totemTouchState = 0;
		totemSelected = 0;
	}

	/** 逻辑：图腾列表，返回0退出 1续期 2激活 3替换 */
	private static int updateTotemList() {
		checkFiefExpiry(totemCityId, activeTotemId, totemExpireTime, true);
		int pointer = TipDialog.getPressDelayState();
		int dragged;
		if (pointer == 0) {
			if (ScriptSystem.applyFlagsInverted(1, totemBackRect[0], totemBackRect[1], totemBackRect[2], totemBackRect[3]) || ScriptSystem.hasState(262144)) {
				totemTouchState = 1;
				TipDialog.startPressDelay();
				ScriptSystem.updateCounters();
				dragged = 0;
			} else if (renewButtonRect != null && ScriptSystem.applyFlagsInverted(1, renewButtonRect[0], renewButtonRect[1], renewButtonRect[2], renewButtonRect[3])) {
				totemTouchState = 2;
				TipDialog.startPressDelay();
				ScriptSystem.updateCounters();
				dragged = 0;
			} else {
				int count = ListManager.getItemCount("ITEMLIST_CITY_TOTEM");
				short[] stats = ListManager.getStats("ITEMLIST_CITY_TOTEM");
				short listX = stats[0];
				short listY = stats[1];
				short listWidth = stats[2];
				int rowHeight = totemRowHeight;
				short scrollY = stats[4];
				int i = 0;
				while (i < count) {
					int itemY = ListManager.itemOffset("ITEMLIST_CITY_TOTEM", i) + listY - scrollY;
					int btnWidth = buttonWidth;
					int btnHeight = TipDialog.getFrameWidth(8);
					if (!ScriptSystem.applyFlagsInverted(1, listX + listWidth - btnWidth - 15, itemY + (rowHeight - btnHeight) / 2, btnWidth, btnHeight)) {
						i++;
						continue;
					}
					totemTouchState = 4;
					totemSelected = i;
					TipDialog.startPressDelay();
					ScriptSystem.updateCounters();
					break;
				}
				int drag = ListManager.updateInput("ITEMLIST_CITY_TOTEM", totemTouchState == 0 ? 3 : 2);
				if (drag >= 10000 || drag <= -100) {
					dragged = 1;
					totemTouchState = 3;
					ScriptSystem.updateCounters();
				} else {
					dragged = 0;
				}
			}
		} else {
			dragged = 0;
		}
		if (pointer == 2 || dragged != 0) {
			if (totemTouchState == 1) {
				return 0;
			}
			if (totemTouchState == 2) {
				if (activeTotemId > 0) {
					pendingTotemId = activeTotemId;
					return 1;
				}
			} else if (totemTouchState == 3) {
				totemSelected = ListManager.getCursor("ITEMLIST_CITY_TOTEM");
			} else if (totemTouchState == 4) {
				ScriptSystem.updateCounters();
				ScriptSystem.resetCounters(); // the row's tap is taken: it fell on the dialog that it opens
				if (activeTotemId <= 0) {
					pendingTotemId = CityTable.getIdAt(totemSelected);
					return 2;
				}
				short totemId = CityTable.getIdAt(totemSelected);
				if (totemId == activeTotemId) {
					pendingTotemId = activeTotemId;
					return 1;
				}
				pendingTotemId = totemId;
				return 3;
			}
		}
		if (totemLoading) {
			TipDialog.paint();
		}
		return -1;
	}

	/** 绘制：图腾列表 */
	private static void drawTotemList() {
		BattleScreen.showNoticeById((short) 12042);
		if (!totemLoading) {
			String title = TextLoader.getText(2613, "di_\u5f53\u524d\u5df2\u6fc0\u6d3b\u7684\u56fe\u817e",
					(String[][]) null);
			int panelX = TipDialog.panelX;
			int top = TipDialog.panelY + TipDialog.getFrameWidth(9);
			ScriptGraphics.setFontSize(-1, 16);
			int titleX = panelX + 10;
			int titleY = top + 15;
			TipDialog.drawTextAt(title, titleX, titleY, 0, 3406233);
			int iconX = titleX + 3;
			int iconY = ScriptGraphics.getLineHeight() + titleY + 10;
			short icon = TipDialog.getArrowIcon(CityTable.getSortOrder(activeTotemId), 0);
			int iconWidth = ScriptResourceApi.getImageWidth(icon, 0);
			int iconHeight = ScriptResourceApi.getImageHeight(icon, 0);
			ScriptResourceApi.drawImage(icon, iconX, iconY, 0);
			String name = CityTable.getNameById(activeTotemId);
			int textX = iconX + iconWidth + 8;
			TipDialog.drawTextAt(name, textX, iconY - 1, 0, 3406233);
			if (CityTable.indexOfId(activeTotemId) >= 0) {
				TipDialog.drawTextAt(TextLoader.getText(1805, "di_\u6807\u9898\u5269\u4f59\u65f6\u95f4", (String[][]) null) + "\uff1a"
						+ TipDialog.formatDuration((totemExpireTime - SceneManager.getTimeMillis()) / 1000L), textX, iconY + iconHeight - ScriptGraphics.getLineHeight() - 3, 0, 3406233);
			}
			ScriptGraphics.useDefaultFont();
			TipDialog.drawPanel(5, totemFrameRect[0], totemFrameRect[1], totemFrameRect[2], totemFrameRect[3]);
			short[] totemIds = CityTable.getIds();
			int count = ListManager.getItemCount("ITEMLIST_CITY_TOTEM");
			short[] stats = ListManager.getStats("ITEMLIST_CITY_TOTEM");
			short listX = stats[0];
			short listY = stats[1];
			short listWidth = stats[2];
			short listHeight = stats[3];
			short scrollY = stats[4];
			ListManager.drawList("ITEMLIST_CITY_TOTEM", listX + listWidth + 3, listY - 8, listHeight + 16);
			int[] clip = ScriptGraphics.getClip();
			ScriptGraphics.setClip(listX, listY, listWidth, listHeight);
			for (int i = 0; i < count; i++) {
				int itemY = ListManager.itemOffset("ITEMLIST_CITY_TOTEM", i) + listY - scrollY;
				drawFiefRow(listX, itemY, listWidth, totemRowHeight, totemIds[i], i);
				if (i == totemSelected) {
					TipDialog.drawPanel(3, listX, itemY, listWidth, totemRowHeight);
				}
			}
			ScriptGraphics.setClip(clip[0], clip[1], clip[2], clip[3]);
			if (renewButtonRect != null && CityTable.indexOfId(activeTotemId) > 0) {
				TipDialog.drawCenteredFrame(renewButtonRect[0], renewButtonRect[1], 8, renewButtonRect[2], 2579, totemTouchState == 2);
			}
		}
		if (totemBackRect != null) {
			TipDialog.drawCenteredFrame(totemBackRect[0], totemBackRect[1], 8, totemBackRect[2], 2547, totemTouchState == 1);
		}
	}

	/** 逻辑：激活确认，确认后发送请求 */
	private static int updateActivateConfirm() {
		int result = 0;
		if (activateDialogState == 1) {
			int choice = TipDialog.processTip();
			if (choice == 0) {
				sendTotemControl(totemCityId, 1, activateTotemId, 0);
				TipDialog.showTipAndActivate(TextLoader.getText(2404, "di_\u8054\u7f51\u8bf7\u6c42\u6570\u636e\u4e2d", (String[][]) null));
				return 1;
			}
			if (choice == 1) {
				return result;
			}
		}
		return -1;
	}

	private static void drawActivateConfirm() {
		if (activateDialogState == 1) {
			TipDialog.paint();
		}
	}

	/** 逻辑：续期数量输入，-100表示取消 */
	private static int updateRenewInput() {
		if (renewInputState == 1) {
			long value = CountryScreen.fetchDonateResult();
			if (value == -100L) {
				return 0;
			}
			if (value >= 0L) {
				long amount = CountryScreen.adjustValue;
				sendTotemControl(totemCityId, 2, renewTotemId, (int) amount);
				TipDialog.showTipAndActivate(TextLoader.getText(2404, "di_\u8054\u7f51\u8bf7\u6c42\u6570\u636e\u4e2d", (String[][]) null));
				return 1;
			}
		}
		return -1;
	}

	private static void drawRenewInput() {
		if (renewInputState == 1) {
			CountryScreen.drawAdjustPanel();
		}
	}

	/** 逻辑：替换确认，确认后发送请求 */
	private static int updateReplaceConfirm() {
		int result = 0;
		if (replaceDialogState == 1) {
			int choice = TipDialog.processTip();
			if (choice == 0) {
				sendTotemControl(totemCityId, 3, replaceTotemId, 0);
				TipDialog.showTipAndActivate(TextLoader.getText(2404, "di_\u8054\u7f51\u8bf7\u6c42\u6570\u636e\u4e2d", (String[][]) null));
				return 1;
			}
			if (choice == 1) {
				return result;
			}
		}
		return -1;
	}

    private static void flushPanel() {
        if (replaceDialogState == 1) {
            // The tip dialog is drawn only while replaceDialogState is 1.
            TipDialog.paint();
        }
    }

    public static void hideCityPanels() {
        CommandBuffer.clear();
        ItemGroups.clearAll();
        ListManager.clearAll();
    }

    static void showAnnounceButtons(int i1) {
        String[] ss = {"announce_repair", "announce_return", "announce_sure", "announce_cancel"};
        ItemGroups.removeGroup("announce", true);
        CommandBuffer.addCommandWithText(ss[0], 8, 2848, 2848, "", rowHeight2);
        CommandBuffer.addCommandWithText(ss[1], 8, 2547, 2547, "", rowHeight2);
        CommandBuffer.addCommandWithText(ss[2], 8, 2570, 2570, "", rowHeight2);
        CommandBuffer.addCommandWithText(ss[3], 8, 2569, 2569, "", rowHeight2);
        // Items are placed only when the group is newly added (result 0); step 0 shows
        // repair/return, step 1 shows sure/cancel, and other steps add the commands but place
        // none.
        if (ItemGroups.addGroup("announce") == 0) {
            // Buttons sit 5 px above the dialog's bottom edge, one frame height tall, pinned to
            // the left and right edges with a 5 px inset.
            int i2 = TipDialog.panelY + TipDialog.panelHeight - 5 - lineHeight3;
            if (i1 == 0) {
                ItemGroups.addPositionedItem("announce", ss[0], TipDialog.panelX + 5, i2);
                ItemGroups.addPositionedItem("announce", ss[1], TipDialog.panelX + TipDialog.panelWidth - 5 - rowHeight2, i2);
            } else if (i1 == 1) {
                ItemGroups.addPositionedItem("announce", ss[2], TipDialog.panelX + 5, i2);
                ItemGroups.addPositionedItem("announce", ss[3], TipDialog.panelX + TipDialog.panelWidth - 5 - rowHeight2, i2);
            }
        }
    }

    static void drawHeroEntry(int i1, int i2, int i3, int i4, int i5) {
        int i6;
        if (heroFocus == 0 && selectedRow == i1) {
            i6 = 1;
        } else {
            i6 = 0;
        }
        short c1 = TipDialog.getArrowIcon(heroIcons[i1], 0);
        int b1 = ScriptResourceApi.getImageHeight(c1, 0);
        int a1 = ScriptResourceApi.getImageWidth(c1, 0);
        // The icon is centred vertically in the row height i5; text starts after the icon width
        // plus margin and 5 px.
        ScriptResourceApi.drawImage(c1, i2, (i5 - b1) / 2 + i3, 0);
        int i7 = i2 + 5;
        TipDialog.drawTextAt(cityNames2[i1] + "(" + TextLoader.getText(32, "res_\u5c06\u9886\u7b49\u7ea7",
                new String[][]{{"\u7b49\u7ea7", "" + (int) itemLevels[i1]}}) + ")", margin + (i7 + a1), i3 + ScriptGraphics.getLineHeight() / 3,
                0, i6 != 0 ? 8321219 : BattleScreen.paletteColors[2]);
        TipDialog.drawTextAt(TextLoader.getText(224, "di_\u5b98\u804c", (String[][]) null) + ScriptState.lookupText((int) itemRanks[i1]),
                margin + (i7 + a1), i3 + ScriptGraphics.getLineHeight() * 4 / 3, 0, i6 != 0 ? 3381657 : BattleScreen.paletteColors[2]);
    }

    /**
     * Request layout: one flag byte, then the name as UTF when a name is given (flag 1), otherwise
     * the long id (flag 0); the name wins when both are present. The same layout is used by the
     * other city requests here.
     */
    static void requestCityTraitLevelUp(long l1, String s1) {
        DataStore.openOutput("reqCityTraitLevelUp");
        if (s1 != null) {
            DataStore.writeByte("reqCityTraitLevelUp", (byte) 1);
            DataStore.writeUTF("reqCityTraitLevelUp", s1);
        } else {
            DataStore.writeByte("reqCityTraitLevelUp", (byte) 0);
            DataStore.writeLong("reqCityTraitLevelUp", l1);
        }
        // The bytes are taken before the output stream is closed, since closing ends access to the
        // buffer under that name.
        byte[] bs1 = DataStore.getOutputBytes("reqCityTraitLevelUp");
        DataStore.closeOutput("reqCityTraitLevelUp");
        PacketBuffer.addPacket((short) 4900, bs1);
    }

    static void requestCityResidePermission(long l1, String s1, int i1) {
        DataStore.openOutput("reqCityChangeShowResidePermission");
        if (s1 != null) {
            DataStore.writeByte("reqCityChangeShowResidePermission", (byte) 1);
            DataStore.writeUTF("reqCityChangeShowResidePermission", s1);
        } else {
            DataStore.writeByte("reqCityChangeShowResidePermission", (byte) 0);
            DataStore.writeLong("reqCityChangeShowResidePermission", l1);
        }
        // The permission value is cast to a byte, so only its low 8 bits reach the packet.
        DataStore.writeByte("reqCityChangeShowResidePermission", (byte) i1);
        byte[] bs1 = DataStore.getOutputBytes("reqCityChangeShowResidePermission");
        DataStore.closeOutput("reqCityChangeShowResidePermission");
        PacketBuffer.addPacket((short) 4907, bs1);
    }

    static void initCityTitle(String ep1) {
        cityTitle2 = ep1;
        int i1 = margin * 2 + 40;
        int b1 = TipDialog.getFrameWidth(8);
        // The accept button is rowHeight2 wide (margin*2+40) and sits 5 px from the right edge,
        // raised by an eighth of the panel height above the bottom frame.
        acceptButtonRect = new int[]{TipDialog.panelX + TipDialog.panelWidth - i1 - 5, TipDialog.panelY + TipDialog.panelHeight - 2 - b1 - TipDialog.panelHeight / 4 / 2, i1, b1};
        selectedButton = 0;
        BattleScreen.flushPending = true;
    }

    static void initMenuLayout2() {
        int b1 = ScriptResourceApi.getImageHeight(1876, 0);
        short[] ss = BattleScreen.computeScreenSize();
        short s1 = ss[0];
        short s2 = ss[1];
        // The city panel is centred on screen; e.g. a 240-wide screen with a 200-wide panel gives
        // x = 20.
        cityBounds = new short[]{(short) ((screenWidth - s1) / 2), (short) ((screenHeight - s2) / 2), (short) s1, (short) s2};
        // The manage area is inset 10 px at the sides, 35 px from the top and leaves 35 px at the
        // bottom for the button row.
        managePanelBounds = new short[]{(short) (cityBounds[0] + 10), (short) (cityBounds[1] + 35), (short) (cityBounds[2] - 20), (short) (cityBounds[3] - 70)};
        // The list starts below the tab strip image (height of image 1876) plus 5 px of padding.
        listBounds = new short[]{(short) (managePanelBounds[0] + 5), (short) (managePanelBounds[1] + b1 + 5), (short) (managePanelBounds[2] - 10), (short) (managePanelBounds[3] - b1 - 10)};
        int b2 = TipDialog.getFrameWidth(8);
        leftButtonBounds = new short[]{(short) (cityBounds[0] + cityBounds[2] - 40 - TipDialog.getFrameHeight(8)), (short) (cityBounds[1] + 10), 50, (short) b2};
        // The back button's width uses marginY, which starts at 0, so it is 40 unless marginY is
        // changed.
        cityBounds2 = new short[]{(short) (managePanelBounds[0] + managePanelBounds[2] - 50 - 2), (short) (managePanelBounds[1] + managePanelBounds[3] + 3), (short) (marginY * 2 + 40), (short) b2};
        TabBar.removeTab("citymenu");
        TabBar.addTab("citymenu", managePanelBounds);
        // One tab is added per emptyGrid pair, five tabs in all, matching main states 0 to 4.
        for (int i1 = 0; i1 < emptyGrid.length; i1++) {
            TabBar.addItem("citymenu", emptyGrid[i1], null);
        }
        initLayout3();
        // Focus starts on the left button and mainState -1 forces the first tab selection to count
        // as a switch.
        infoOpen = 0;
        mainState = -1;
        BattleScreen.computeIllustrationRect();
    }

    static void setRoleKind(int i1) {
        announceStep = (byte) i1;
        showAnnounceButtons(announceStep);
    }

    static void drawOfficerEntry(int i1, int i2, int i3, int i4, int i5) {
        int i6;
        if (officerFocus == 2 && officerRow == i1) {
            i6 = 1;
        } else {
            i6 = 0;
        }
        // Outside event type 0 the second row group is always used, whatever listGroup holds.
        short c1 = TipDialog.getArrowIcon(officerIcons[eventType == 0 ? listGroup : 1][i1], 0);
        int b1 = ScriptResourceApi.getImageHeight(c1, 0);
        int a1 = ScriptResourceApi.getImageWidth(c1, 0);
        ScriptResourceApi.drawImage(c1, i2, (i5 - b1) / 2 + i3, 0);
        int i7 = i2 + 5;
        TipDialog.drawTextAt(new StringBuilder().append(cityLists[eventType == 0 ? listGroup : 1][i1]).append("(")
                .append(TextLoader.getText(2267, "re_\u7b49\u7ea7",
                new String[][]{{"\u7b49\u7ea7",
                new StringBuilder().append("").append(fiefRanks[eventType == 0 ? listGroup : 1][i1]).toString()}})).append(")").toString(),
                margin + (i7 + a1), i3 + (rowHeight - lineHeight2 * 2) / 2, 0, i6 != 0 ? 3381657 : BattleScreen.paletteColors[2]);
        String s1 = new StringBuilder().append(TextLoader.getText(224, "di_\u5b98\u804c", (String[][]) null))
                .append(ScriptState.lookupText((int) officerPosts[eventType == 0 ? listGroup : 1][i1])).toString();
        int i8 = margin + (i7 + a1);
        int i9 = lineHeight2 + i3;
        TipDialog.drawTextAt(s1, i8, (rowHeight - lineHeight2 * 2) / 2 + i9, 0, i6 != 0 ? 3381657 : BattleScreen.paletteColors[2]);
    }

    static void requestCityCountryCollectInfo(long l1, String s1) {
        DataStore.openOutput("reqCityCountryCollectInfo");
        if (s1 != null) {
            DataStore.writeByte("reqCityCountryCollectInfo", (byte) 1);
            DataStore.writeUTF("reqCityCountryCollectInfo", s1);
        } else {
            DataStore.writeByte("reqCityCountryCollectInfo", (byte) 0);
            DataStore.writeLong("reqCityCountryCollectInfo", l1);
        }
        byte[] bs1 = DataStore.getOutputBytes("reqCityCountryCollectInfo");
        DataStore.closeOutput("reqCityCountryCollectInfo");
        PacketBuffer.addPacket((short) 4914, bs1);
    }

    public static void openCityMenu(String fl1) {
        inputLocked = false;
        pendingCityName = fl1;
        // Only next states 0, 12 and 22 pick a layout; any other value keeps the previous
        // confirmMode and builds no layout.
        if (nextState2 == 0) {
            confirmMode = 0;
            initContestLayout();
        } else if (nextState2 == 12) {
            confirmMode = 1;
            initLayout2();
        } else if (nextState2 == 22) {
            confirmMode = 2;
            initLayout();
        }
    }

    // A trailing "2" is stripped; codes ending in 1, 3, 4 or 5 are also kept as the response state.
    static String parseMenuCode(String s1) {
        // Clearing first means every path except the 1/3/4/5 suffixes leaves responseState empty,
        // including the "2" suffix and the "no" fallback.
        responseState = "";
        String s2 = ItemGroups.moveSelection(s1, 3);
        if (s2.endsWith("2")) {
            s2 = s2.substring(0, s2.length() - 1);
        } else if (s2.endsWith("1")) {
            responseState = s2;
        } else if (s2.endsWith("3")) {
            responseState = s2;
        } else if (s2.endsWith("4")) {
            responseState = s2;
        } else if (s2.endsWith("5")) {
            responseState = s2;
        } else {
            // Any code whose last character is not 1 to 5 collapses to "no"; an empty selection
            // also lands here since endsWith fails on "".
            s2 = "no";
        }
        return s2;
    }

    static void updateCityMenu3() {
        int c1 = TipDialog.getPressDelayState();
        int i1;
        if (c1 == 0) {
            if (ScriptSystem.applyFlagsInverted(1, leftButtonBounds[0], leftButtonBounds[1], leftButtonBounds[2], leftButtonBounds[3])) {
                infoOpen = 0;
                TipDialog.startPressDelay();
                ScriptSystem.resetCounters();
                i1 = 0;
            } else if (ScriptSystem.applyFlagsInverted(1, cityBounds2[0], cityBounds2[1], cityBounds2[2], cityBounds2[3])) {
                infoOpen = 2;
                TipDialog.startPressDelay();
                ScriptSystem.resetCounters();
                i1 = 0;
            } else if (!ScriptSystem.hasState(262144) && BattleScreen.pollRectTouch() != 1) {
                // While the list entry is focused (infoOpen 1) the left/right keys do not move
                // focus between the two bottom buttons.
                if (infoOpen != 1) {
                    if (ScriptSystem.hasState(1)) {
                        // infoOpen is clamped to 0..2 when moved by keys: 0 is the left button, 1
                        // the list entry, 2 the back button.
                        if (infoOpen > 0) {
                            infoOpen--;
                        }
                        ScriptSystem.resetCounters();
                        i1 = 0;
                    } else if (ScriptSystem.hasState(2)) {
                        if (infoOpen < 2) {
                            infoOpen++;
                        }
                        ScriptSystem.resetCounters();
                        i1 = 0;
                    } else if (ScriptSystem.hasState(65536)) {
                        i1 = 1;
                        ScriptSystem.resetCounters();
                    } else {
                        i1 = 0;
                    }
                } else {
                    i1 = 0;
                }
                // The previous tab index is kept so a tab switch can be told apart from input on
                // the current tab; only when the index is unchanged does the tab get its own input
                // handler.
                int i2 = mainState;
                TabBar.handleInput("citymenu", 3);
                mainState = TabBar.getSelectedIndex("citymenu");
                if (i2 == mainState) {
                    int j1;
                    if (mainState == 0) {
                        j1 = handleInput2();
                    } else if (mainState == 1) {
                        j1 = BattleView.handleGarrisonInput();
                    } else if (mainState == 2) {
                        j1 = handlePlayerInput();
                    } else if (mainState == 3) {
                        j1 = handleNeighborInput();
                    } else if (mainState == 4) {
                        j1 = pollManageAction();
                    } else {
                        j1 = 0;
                    }
                    // A tab handler returns 1 to activate the focused entry, 2 to focus the left
                    // button and 3 to focus the back button; any other value leaves infoOpen as it
                    // was.
                    if (j1 == 1) {
                        infoOpen = 1;
                    } else if (j1 == 2) {
                        infoOpen = 0;
                    } else if (j1 == 3) {
                        infoOpen = 2;
                    }
                } else {
                    BattleScreen.applyPendingBgm();
                    if (mainState == 0) {
                        initLayout3();
                    } else if (mainState == 1) {
                        BattleView.garrisonList = null;
                        BattleView.setGarrisonMode(1);
                        sendGarrisonListReq(lastTick, null, 1);
                    } else if (mainState == 2) {
                        sendCityRoleListReq(1, lastTick, CityTable.getKey(lastTick));
                        joinText = TextLoader.getText(53, "di_\u8054\u7f51\u6570\u636e\u8bf7\u6c42", (String[][]) null);
                        gateBounds = null;
                        layoutPlayerButtons();
                    } else if (mainState == 3) {
                        campaignId = 2;
                        sendConnectCities(lastTick, CityTable.getKey(lastTick));
                        layoutNeighborButtons();
                    } else if (mainState == 4) {
                        showManagePanel();
                    }
                }
            } else {
                infoOpen = 2;
                TipDialog.startPressDelay();
                ScriptSystem.resetCounters();
                i1 = 0;
            }
        } else {
            i1 = 0;
        }
        // Tip state 2 or a confirm key press acts on the current infoOpen: 0 goes to state 2 with
        // page six, 1 activates the entry of the open tab, 2 clears input groups and goes back a
        // scene.
        if (c1 == 2 || i1 != 0) {
            if (infoOpen == 0) {
                BattleScreen.flushPending = true;
                BattleView.changeState(2, 0);
                menuPhase = PAGE_SIX;
            } else if (infoOpen == 1) {
                if (mainState == 0) {
                    handleCityState();
                } else if (mainState == 1) {
                    BattleScreen.flushPending = true;
                    BattleView.activateGarrison();
                } else if (mainState == 2) {
                    activatePlayerEntry();
                } else if (mainState == 3) {
                    active = false;
                    activateNeighbor();
                } else if (mainState == 4) {
                    applyAction();
                }
            } else if (infoOpen == 2) {
                ScriptSystem.resetCounters();
                ItemGroups.clearAll();
                CommandBuffer.clear();
                SceneManager.goBackScene();
            }
        }
    }

    static void onReturnToCity(int i1) {
        RoleManager.roleGuardOpen = false;
        BattleScreen.flushPending = true;
        RoleManager.initCityPanel();
        TipDialog.showTipAndActivate(TextLoader.getText(53, "di_\u8054\u7f51\u6570\u636e\u8bf7\u6c42", (String[][]) null));
        if (i1 == 1) {
            sendCityCollection(cityId, cityName, (byte) 0);
        } else if (i1 == 2) {
            // Mode 2 sends by the current city tick and announcement name; mode 1 by the stored
            // city id and name; other modes only show the loading tip.
            sendCityCollection(lastTick, announcement, (byte) 0);
        }
    }

    static void drawOfficerEntryWide(int i1, int i2, int i3, int i4, int i5) {
        int i6;
        if (wideFocus == 0 && selectedRow == i1) {
            i6 = 1;
        } else {
            i6 = 0;
        }
        short c1 = TipDialog.getArrowIcon(officerIcons[eventType == 0 ? listGroup : 1][i1], 0);
        int b1 = ScriptResourceApi.getImageHeight(c1, 0);
        int a1 = ScriptResourceApi.getImageWidth(c1, 0);
        ScriptResourceApi.drawImage(c1, i2 + 5, (i5 - b1) / 2 + i3, 0);
        int i7 = i2 + 5;
        // The wide entry shifts the icon 5 px right, so text is offset by an extra 5 px compared
        // with the narrow entry.
        byte b2 = fiefRanks[eventType == 0 ? listGroup : 1][i1];
        TipDialog.drawTextAt(new StringBuilder().append(cityLists[eventType == 0 ? listGroup : 1][i1]).append("(")
                .append(TextLoader.getText(2267, "re_\u7b49\u7ea7", new String[][]{{"\u7b49\u7ea7", "" + (int) b2}}))
                .append(")").toString(), i7 + a1 + margin + 5, i3 + (rowHeight - lineHeight2 * 2) / 2, 0, i6 != 0 ? 3381657 : BattleScreen.paletteColors[2]);
        String s1 = new StringBuilder().append(TextLoader.getText(224, "di_\u5b98\u804c", (String[][]) null))
                .append(ScriptState.lookupText((int) officerPosts[eventType == 0 ? listGroup : 1][i1])).toString();
        int i8 = i7 + a1 + margin + 5;
        int i9 = lineHeight2 + i3;
        TipDialog.drawTextAt(s1, i8, (rowHeight - lineHeight2 * 2) / 2 + i9, 0, i6 != 0 ? 8321219 : BattleScreen.paletteColors[2]);
    }

    static void requestCityCountryCollect(long l1, String s1) {
        DataStore.openOutput("reqCityCountryCollect");
        if (s1 != null) {
            DataStore.writeByte("reqCityCountryCollect", (byte) 1);
            DataStore.writeUTF("reqCityCountryCollect", s1);
        } else {
            DataStore.writeByte("reqCityCountryCollect", (byte) 0);
            DataStore.writeLong("reqCityCountryCollect", l1);
        }
        byte[] bs1 = DataStore.getOutputBytes("reqCityCountryCollect");
        DataStore.closeOutput("reqCityCountryCollect");
        PacketBuffer.addPacket((short) 4916, bs1);
    }

    public static void drawCityMenu() {
        BattleScreen.drawBackgroundImage();
        TipDialog.drawPanel(1, cityBounds[0], cityBounds[1], cityBounds[2], cityBounds[3]);
        TipDialog.drawPanel(6, managePanelBounds[0], cityBounds[1] + 8, managePanelBounds[2], listBounds[1] - cityBounds[1] - 8);
        TipDialog.drawPanel(6, managePanelBounds[0], managePanelBounds[1] + managePanelBounds[3] - 3, managePanelBounds[2], lineHeight3 + 9);
        BattleScreen.drawIlluImage();
        TabBar.render("citymenu");
        if (mainState == 0) {
            drawInfoPanel2();
        } else if (mainState == 1) {
            BattleView.drawGarrisonPanel();
        } else if (mainState == 2) {
            drawPlayerList();
        } else if (mainState == 3) {
            drawNeighborList();
        } else if (mainState == 4) {
            drawManageButtons();
        }
        // The header shows the city key with parent and owner ids in brackets, centred in the
        // height of the top button.
        TipDialog.drawTextOutlined(CityTable.getKey(lastTick) + "(" + CityTable.getParentId(lastTick) + "," + CityTable.getOwnerId(lastTick) + ")", managePanelBounds[0] + 2,
                leftButtonBounds[1] + (leftButtonBounds[3] - ScriptGraphics.getLineHeight()) / 2, 8321219, 0, 0);
        // The bottom button frames are highlighted when infoOpen matches their focus value, 0 and
        // 2.
        TipDialog.drawCenteredFrame(leftButtonBounds[0], leftButtonBounds[1], 8, 50, 2548, infoOpen == 0);
        TipDialog.drawCenteredFrame(cityBounds2[0], cityBounds2[1], 8, 50, 2547, infoOpen == 2);
    }

    static void setPendingCy(int cy1) {
        pendingCy = cy1;
    }

    static void drawSupportEntry(int i1, int i2, int i3, int i4, int i5) {
        int i6;
        if (supportFocus == 0 && selectedRow == i1) {
            i6 = 1;
        } else {
            i6 = 0;
        }
        short c1 = TipDialog.getArrowIcon(supportIcons[i1], 0);
        int b1 = ScriptResourceApi.getImageHeight(c1, 0);
        int a1 = ScriptResourceApi.getImageWidth(c1, 0);
        ScriptResourceApi.drawImage(c1, i2, (i5 - b1) / 2 + i3, 0);
        int i7 = i2 + 5;
        TipDialog.drawTextAt(listNames[i1] + "("
                + TextLoader.getText(2267, "re_\u7b49\u7ea7", new String[][]{{"\u7b49\u7ea7", "" + (int) listFlags[i1]}})
                + ")", margin + (i7 + a1), i3, 0, i6 != 0 ? 8321219 : BattleScreen.paletteColors[2]);
        TipDialog.drawTextAt(TextLoader.getText(282, "di_\u652f\u6301\u4eba\u6570", (String[][]) null) + (int) listValues[i1],
                margin + (i7 + a1), i3 + ScriptGraphics.getLineHeight(), 0, i6 != 0 ? 3381657 : BattleScreen.paletteColors[2]);
        TipDialog.drawTextAt(TextLoader.getText(283, "di_\u53c2\u6218\u90e8\u961f", (String[][]) null) + listCounts[i1], margin + (i7 + a1),
                i3 + ScriptGraphics.getLineHeight() * 2, 0, i6 != 0 ? 3381657 : BattleScreen.paletteColors[2]);
    }

    static void requestCityOwnerCampaignInfo(long l1, String s1) {
        DataStore.openOutput("reqCityOwnerCampaignInfo");
        if (s1 != null) {
            DataStore.writeByte("reqCityOwnerCampaignInfo", (byte) 1);
            DataStore.writeUTF("reqCityOwnerCampaignInfo", s1);
        } else {
            DataStore.writeByte("reqCityOwnerCampaignInfo", (byte) 0);
            DataStore.writeLong("reqCityOwnerCampaignInfo", l1);
        }
        byte[] bs1 = DataStore.getOutputBytes("reqCityOwnerCampaignInfo");
        DataStore.closeOutput("reqCityOwnerCampaignInfo");
        PacketBuffer.addPacket((short) 4928, bs1);
    }

    public static void handleEnterCityResult(String s1) {
        byte c1 = DataStore.readByte(s1);
        // Page data and city records are read only on success, so the packet holds them only after
        // a zero result byte; the boolean read after page data tells whether city records follow.
        if (c1 == 0) {
            PageDataStore.loadAll(s1);
            if (!DataStore.readBoolean(s1)) {
                CityTable.loadRecords(s1);
            }
        }
        TipDialog.setTipVisible(false);
        if (c1 == 0) {
            // enterTimer starts at 22 on success; enterState 1 marks success and 2 failure for
            // code that polls it.
            enterState = 1;
            enterTimer = 22;
            TipDialog.showTipWithType(TextLoader.getText(203, "re_\u63d0\u793a\u8fdb\u5165\u5c01\u5730",
                    new String[][]{{"\u5c01\u5730\u540d", CityTable.getKey(enterCityId)}}), 0);
        } else {
            enterState = 2;
            if (c1 == -1) {
                TipDialog.showTip(TextLoader.getText(292, "di_\u63d0\u793a\u6ca1\u6709\u7a7a\u4f4d", (String[][]) null));
            } else if (c1 == -2) {
                TipDialog.showTip(TextLoader.getText(293, "di_\u63d0\u793a\u5c01\u5730\u4e0a\u9650", (String[][]) null));
            } else if (c1 == -3) {
                TipDialog.showTip(TextLoader.getText(201, "di_\u63d0\u793a\u94dc\u94b1\u4e0d\u8db3", (String[][]) null));
            } else if (c1 == -4) {
                TipDialog.showTip(TextLoader.getText(294, "di_\u63d0\u793a\u91d1\u94b1\u4e0d\u8db3", (String[][]) null));
            } else if (c1 == -5) {
                TipDialog.showTip(TextLoader.getText(295, "di_\u63d0\u793a\u7b49\u5f85\u57ce\u4e3b", (String[][]) null));
            } else {
                TipDialog.showTip(TextLoader.getText(296, "di_\u63d0\u793a\u7533\u8bf7\u5931\u8d25", (String[][]) null));
            }
        }
    }

    public static int getMenuSelection() {
        return TabBar.getSelectedIndex("citymenu");
    }

    /** No list row named the request, so state 52 looks the hovered city's name up. */
    static void clearSelection() {
        garriIndex = -1;
    }

    static void setFocusIndex(int cz1) {
        focusIndex = cz1;
    }

    static int getFocusIndex() {
        return focusIndex;
    }

    static void drawDefaultOfficerEntry(int i1, int i2, int i3, int i4, int i5) {
        int i6;
        if (defaultFocus == 0 && selectedRow == i1) {
            i6 = 1;
        } else {
            i6 = 0;
        }
        short c1 = TipDialog.getArrowIcon(officerIcons[0][i1], 0);
        int b1 = ScriptResourceApi.getImageHeight(c1, 0);
        int a1 = ScriptResourceApi.getImageWidth(c1, 0);
        ScriptResourceApi.drawImage(c1, i2, (i5 - b1) / 2 + i3, 0);
        int i7 = i2 + 5;
        TipDialog.drawTextAt(cityLists[0][i1] + "("
                + TextLoader.getText(2267, "re_\u7b49\u7ea7", new String[][]{{"\u7b49\u7ea7", "" + (int) fiefRanks[0][i1]}})
                + ")", i7 + a1 + margin + 5, i3 + ScriptGraphics.getLineHeight() / 3, 0, i6 != 0 ? 3381657 : BattleScreen.paletteColors[2]);
        TipDialog.drawTextAt(TextLoader.getText(224, "di_\u5b98\u804c", (String[][]) null) + ScriptState.lookupText((int) officerPosts[0][i1]),
                i7 + a1 + margin + 5, i3 + ScriptGraphics.getLineHeight() * 4 / 3, 0, i6 != 0 ? 3381657 : BattleScreen.paletteColors[2]);
    }

    /**
     * Static-only panel state for city campaign, neighbour-city, same-city and member lists; every
     * parse method overwrites these shared arrays, so the last reply received wins.
     */

	/**
	 * 请求城主竞选角色列表.
	 * 
	 * @param cityId
	 *            - 城id, 仅在 playerName 为 null 时发送.
	 * @param playerName
	 *            - 玩家名.
	 */
	public static void requestCampaignRoles(long cityId, String playerName) {
		DataStore.openOutput("reqCityOwnerCampaignRoleList");
		if (playerName != null) {
			DataStore.writeByte("reqCityOwnerCampaignRoleList", (byte) 1);
			DataStore.writeUTF("reqCityOwnerCampaignRoleList", playerName);
		} else {
			DataStore.writeByte("reqCityOwnerCampaignRoleList", (byte) 0);
			DataStore.writeLong("reqCityOwnerCampaignRoleList", cityId);
		}
		byte[] packet = DataStore.getOutputBytes("reqCityOwnerCampaignRoleList");
		DataStore.closeOutput("reqCityOwnerCampaignRoleList");
		PacketBuffer.addPacket((short) 0x1344, packet);
	}

	/** 解析城池列表, 按 campaignId 决定后续处理 */
	public static void parseCampaignRoles(String packet) {
		// The first byte is a status flag; only 0 means the city list follows. Any other value
		// skips all reads, and only campaignId 2 still relays out the neighbour buttons with
		// whatever arrays it already holds.
		if (DataStore.readByte(packet) == 0) {
			// The count is a signed byte, so at most 127 cities fit; a value of 128 or more reads
			// as negative and the array allocations below throw NegativeArraySizeException.
			byte num = DataStore.readByte(packet);

			long[] allCityIds = new long[num];
			byte[] allCityLevel = new byte[num];
			String[] allCityName = new String[num];
			short[] allCityX = new short[num];
			short[] allCityY = new short[num];
			byte[] allCityState = new byte[num];
			byte[] allCityType = new byte[num];
			byte[] allCityGrade = new byte[num];
			int[] allCityGold = new int[num];
			int[] allCityTroops = new int[num];
			int[] allCityDefense = new int[num];
			int[] allCityWalls = new int[num];
			int[] allCityScores = new int[num];
			int[] allCityKills = new int[num];
			short[] allCityOwnerId = new short[num];
			short[] allCityAllyId = new short[num];
			String[] cityOwnerName = new String[num];
			byte[] cityLevel = new byte[num];
			String[] cityLeader = new String[num];
			String[] cityAlly = new String[num];
			short[] capacity = new short[num];
			long[] force = new long[num];
			int[] garrisonValue = new int[num];
			int[] populationValue = new int[num];

			// Field order here must match the server's layout exactly, since every read advances
			// the same stream. Note garrison and population come after walls but before scores,
			// unlike the order the arrays are declared in.
			for (int i = 0; i < num; i++) {
				allCityIds[i] = DataStore.readLong(packet);
				allCityLevel[i] = DataStore.readByte(packet);
				allCityName[i] = DataStore.readUTF(packet);
				allCityX[i] = DataStore.readShort(packet);
				allCityY[i] = DataStore.readShort(packet);
				allCityState[i] = DataStore.readByte(packet);
				allCityType[i] = DataStore.readByte(packet);
				allCityGrade[i] = DataStore.readByte(packet);
				allCityGold[i] = DataStore.readInt(packet);
				allCityTroops[i] = DataStore.readInt(packet);
				allCityDefense[i] = DataStore.readInt(packet);
				allCityWalls[i] = DataStore.readInt(packet);
				garrisonValue[i] = DataStore.readInt(packet);
				populationValue[i] = DataStore.readInt(packet);
				allCityScores[i] = DataStore.readInt(packet);
				allCityKills[i] = DataStore.readInt(packet);
				allCityOwnerId[i] = DataStore.readShort(packet);
				allCityAllyId[i] = DataStore.readShort(packet);
				cityOwnerName[i] = DataStore.readUTF(packet);
				cityLevel[i] = DataStore.readByte(packet);
				cityLeader[i] = DataStore.readUTF(packet);
				cityAlly[i] = DataStore.readUTF(packet);
				capacity[i] = DataStore.readShort(packet);
				force[i] = DataStore.readLong(packet);
			}
			// campaignId picks what the list is used for: 0 checks whether the player may run for
			// a city, 1 checks before requesting collection info, 2 stores the whole list for the
			// neighbour view.
			if (CityPanel.campaignId == 0) {
				active = false;
				// 查看是否已经竞选某个城池
				for (int i = 0; i < num; i++) {
					// cityName must be non-null here, or this throws; a match against any returned
					// city name means the player is already involved with a city.
					if (CityPanel.cityName.equals(allCityName[i])) {
						// busy is only a loop result and is reset to false after use, so it never
						// carries over into the next reply.
						busy = true;
						break;
					}
				}
				if (busy) {
					TipDialog.visible = false;
					TipDialog.showTip(TextLoader.getText(298, "di_提示门户竞选", null));
					busy = false;
				} else if (CityTable.getLevelName((int) CityPanel.cityIndex)
						.equals(TextLoader.getText(251, "di_都城", null))) {
					TipDialog.visible = false;
					TipDialog.showTip(CityTable.getLevelName((int) CityPanel.cityIndex)
							+ TextLoader.getText(297, "di_提示不许竞选", null));
				} else {
					// Both requests use campaignCityId and cityName; since cityName is non-null,
					// requestCampaignRoles sends the name form and never sends the id.
					requestCampaignRoles(CityPanel.campaignCityId, CityPanel.cityName);
					requestCityOwnerCampaignInfo(CityPanel.campaignCityId, CityPanel.cityName);
				}
				busy3 = false;
			} else if (CityPanel.campaignId == 1) {
				active = false;
				// Resetting to 0 makes the next city-list reply run the eligibility check again
				// unless a caller sets campaignId first.
				CityPanel.campaignId = 0;
				alertText = "";
				for (int i = 0; i < num; i++) {
					if (CityPanel.cityName.equals(allCityName[i])) {
						busy = true;
						break;
					}
				}
				if (busy) {
					TipDialog.visible = false;
					alertShownFlag = true;
					alertText = TextLoader.getText(259, "di_提示门户城池", null);
					busy = false;
					TipDialog.showTip(alertText);
					// The early return skips showing the loading text and sending the collection
					// request when a match is found.
					return;
				}
				alertShownFlag = false;
				TipDialog.visible = false;
				TipDialog.showTipAndActivate(TextLoader.getText(253, "di_联网载入中", null));
				requestCityCountryCollectInfo(CityPanel.campaignCityId, CityPanel.cityName);
			} else if (CityPanel.campaignId == 2) {
				// The freshly read arrays replace the stored ones outright, so earlier neighbour
				// data is dropped, not merged.
				CityPanel.cityLongIds = allCityIds;
				CityPanel.cityLevels2 = allCityLevel;
				CityPanel.cityNames = allCityName;
				CityPanel.cityXs = allCityX;
				CityPanel.cityYs = allCityY;
				CityPanel.cityStates = allCityState;
				CityPanel.cityTypes = allCityType;
				CityPanel.cityGrades = allCityGrade;
				CityPanel.cityGold = allCityGold;
				CityPanel.cityTroops = allCityTroops;
				CityPanel.cityDefense = allCityDefense;
				CityPanel.cityWalls = allCityWalls;
				CityPanel.cityScores = allCityScores;
				CityPanel.cityKills = allCityKills;
				CityPanel.cityOwnerIds = allCityOwnerId;
				CityPanel.cityAllyIds = allCityAllyId;
				CityPanel.cityOwnerNames = cityOwnerName;
				CityPanel.cityRanks = cityLevel;
				CityPanel.cityLeaders = cityLeader;
				CityPanel.cityAllies = cityAlly;
				CityPanel.cityCapacities = capacity;
				CityPanel.cityPowers = force;
				CityPanel.cityExtraA = garrisonValue;
				CityPanel.cityExtraB = populationValue;
				TipDialog.visible = false;
				CityPanel.layoutNeighborButtons();
			}
		} else if (CityPanel.campaignId == 2) {
			TipDialog.visible = false;
			CityPanel.layoutNeighborButtons();
		} else {
			TipDialog.showTip("邻城请求失败！");
		}
	}

	/**
	 * Builds the button column beside the info list. Each button sits on a row pitch of lineHeight
	 * + 3 below the list top; with lineHeight 25 the row-2 button is at listBounds[1] + 56 and the
	 * row-5 button at listBounds[1] + 140.
	 */
	static void initLayout3() {
		lineHeight = ScriptGraphics.getLineHeight();
		// The line height is raised to at least 25 so rows and buttons never overlap on fonts with
		// small lines.
		if (lineHeight < 25) {
			lineHeight = 25;
		}
		int buttonWidth = margin * 2 + 40;
		int buttonHeight = TipDialog.getFrameWidth(8);
		// Buttons are right-aligned with a 10-pixel inset from the list's right edge.
		int buttonX = listBounds[0] + listBounds[2] - 10 - buttonWidth;
		playerIds = new int[] { buttonX, listBounds[1] + (lineHeight + 3) * 2, buttonWidth, buttonHeight };
		neighborRect = new int[] { buttonX, listBounds[1] + (lineHeight + 3) * 5, buttonWidth, buttonHeight };
		neighborStates = new int[] { buttonX, listBounds[1] + (lineHeight + 3) * 6, buttonWidth, buttonHeight };
		barracksBounds = new int[] { buttonX, listBounds[1] + (lineHeight + 3) * 7, buttonWidth, buttonHeight };
		neighborFlags = new int[] { buttonX, listBounds[1] + (lineHeight + 3) * 8, buttonWidth, buttonHeight };
		// This button sits at the list bottom using the raw font line height, not the clamped
		// lineHeight, so it can sit lower than the numbered rows.
		cityIds = new int[] { buttonX, listBounds[1] + listBounds[3] - ScriptGraphics.getLineHeight() - 5, buttonWidth,
				buttonHeight };
		announceBounds = new int[] { managePanelBounds[0] + 2,
				managePanelBounds[1] + managePanelBounds[3] + 3, margin * 2 + 50, buttonHeight };
		slotRect6 = new int[] { buttonX, listBounds[1] + (lineHeight + 3) * 9, buttonWidth, buttonHeight };
		retreatRect = new int[] { buttonX, listBounds[1] + (lineHeight + 3) * 10, buttonWidth, buttonHeight };
		// The old "info" list is removed first so create can register it again; the 11 rows are
		// added only when create returns 0.
		ListManager.removeList("info");
		if (ListManager.addList("info", new short[] { listBounds[0], listBounds[1], listBounds[2],
				(short) (listBounds[3] - lineHeight2) }) == 0) {
			for (int row = 0; row < 11; ++row) {
				ListManager.appendItem("info", lineHeight);
			}
		}

		// Resetting menuState puts the selection back on the first list row.
		menuState = 0;
	}

	/**
	 * Places the confirm button at the dialog's lower right and the cancel button at its lower
	 * left, each 2 pixels above the dialog bottom and 5 pixels in from the side.
	 */
	static void initPopupLayout(int type) {
		popupType = type;
		int wideWidth = margin * 8 + 40;
		int buttonWidth = margin * 2 + 40;
		int buttonHeight = TipDialog.getFrameWidth(8);
		popupRect = new int[] { TipDialog.panelX + TipDialog.panelWidth - buttonWidth - 5,
				TipDialog.panelY + TipDialog.panelHeight - 2 - buttonHeight, buttonWidth, buttonHeight };
		cancelRect = new int[] { TipDialog.panelX + 5, TipDialog.panelY + TipDialog.panelHeight - 2 - buttonHeight,
				buttonWidth, buttonHeight };
		initOtherList();
		selectedIndex = 0;
		joinFlag = 0;
	}

	static void drawCampaignEntry(int index, int x, int y, int width, int focus) {
		if (battleInfoState == 0) {
			if (hoverIndex2 == index) {
				;
			}
		}

		int textX = x + 5;

		// summary is built but not drawn here; the drawing below builds each line separately.
		String summary = TextLoader.getText(273, "di_竞选者", null) + campaignNames[index] + "("
				+ campaignLevels[index] + ")" + "\n" + "积分: " + campaignScores[index] + "\n"
				+ "战斗已经结束";

		// A defeated entry draws only three lines: name and level, score, and the battle-ended
		// text. The others draw five lines spaced one font line apart.
		if (!campaignDefeated[index]) {
			ScriptGraphics.drawText(TextLoader.getText(273, "di_竞选者", null) + campaignNames[index] + "("
					+ campaignLevels[index] + ")", textX, y, 0);
			ScriptGraphics.drawText(
					TextLoader.getText(287, "di_积分", null) + campaignScores[index], textX,
					ScriptGraphics.getLineHeight() + y, 0);
			ScriptGraphics.drawText(TextLoader.getText(288, "di_进攻部队", null) + campaignTroops[index],
					textX, ScriptGraphics.getLineHeight() * 2 + y, 0);
			ScriptGraphics.drawText(
					TextLoader.getText(289, "di_剩余敌人", null) + enemyLeft[index], textX,
					ScriptGraphics.getLineHeight() * 3 + y, 0);
			ScriptGraphics
					.drawText(
							TextLoader.getText(127, "di_城墙剩余", null)
									+ slotStarts[index], textX, ScriptGraphics.getLineHeight() * 4
									+ y, 0);
		} else {
			ScriptGraphics.drawText(TextLoader.getText(273, "di_竞选者", null) + campaignNames[index] + "("
					+ campaignLevels[index] + ")", textX, y, 0);
			ScriptGraphics.drawText(
					TextLoader.getText(287, "di_积分", null) + campaignScores[index], textX,
					ScriptGraphics.getLineHeight() + y, 0);
			ScriptGraphics.drawText(
					TextLoader.getText(61, "di_提示战斗结束", null) + campaignTroops[index], textX,
					ScriptGraphics.getLineHeight() * 2 + y, 0);
		}
	}

	/** 解析同城玩家列表 */
	public static void parseRoleList(String packet) {
		// Status byte 0 means the same-city list follows; any other value clears the main arrays
		// and shows the no-players text.
		if (DataStore.readByte(packet) == 0) {
			CityPanel.neighborPage = DataStore.readInt(packet);

			CityPanel.neighborPageCount = DataStore.readInt(packet);

			// A signed byte count again: at most 127 players, and larger values turn negative and
			// fail the allocation.
			byte num = DataStore.readByte(packet);
			CityPanel.playerListData = new long[num];
			CityPanel.sameCitySlots = new byte[num];
			CityPanel.playerNames = new String[num];
			CityPanel.sameCitySexes = new byte[num];
			CityPanel.sameCityLevels = new byte[num];
			CityPanel.sameCityGuilds = new String[num];
			CityPanel.sameCityTitles = new String[num];
			CityPanel.sameCityLocations = new long[num];
			CityPanel.sameCityValues = new int[num];
			CityPanel.sameCityOwners = new String[num];
			CityPanel.sameCityVotes = new long[num];
			CityPanel.sameCityExtras = new long[num];
			CityPanel.sameCityRanks = new short[num];
			CityPanel.sameCityStates = new byte[num];
			CityPanel.sameCityTypes = new byte[num];
			CityPanel.sameCitySides = new byte[num];
			CityPanel.sameCityDescs = new String[num];
			CityPanel.sameCityFlags = new byte[num];
			CityPanel.sameCityIcons = new short[num];
			CityPanel.sameCityPosX = new short[num];
			CityPanel.sameCityPosY = new short[num];

			// Reads must follow the server's field order; slot comes before id and icon before
			// sex, which differs from the allocation order above.
			for (int i = 0; i < num; i++) {
				CityPanel.sameCitySlots[i] = DataStore.readByte(packet);
				CityPanel.playerListData[i] = DataStore.readLong(packet);
				CityPanel.playerNames[i] = DataStore.readUTF(packet);
				CityPanel.sameCityIcons[i] = DataStore.readShort(packet);
				CityPanel.sameCitySexes[i] = DataStore.readByte(packet);
				CityPanel.sameCityLevels[i] = DataStore.readByte(packet);
				CityPanel.sameCityGuilds[i] = DataStore.readUTF(packet);
				CityPanel.sameCityTitles[i] = DataStore.readUTF(packet);
				CityPanel.sameCityLocations[i] = DataStore.readLong(packet);

				CityPanel.sameCityValues[i] = DataStore.readInt(packet);
				CityPanel.sameCityOwners[i] = DataStore.readUTF(packet);
				CityPanel.sameCityDescs[i] = DataStore.readUTF(packet);
				CityPanel.sameCityFlags[i] = DataStore.readByte(packet);
				CityPanel.sameCityVotes[i] = DataStore.readLong(packet);
				CityPanel.sameCityExtras[i] = DataStore.readLong(packet);

				CityPanel.sameCityRanks[i] = DataStore.readShort(packet);

				CityPanel.sameCityStates[i] = DataStore.readByte(packet);

				CityPanel.sameCityTypes[i] = DataStore.readByte(packet);
				CityPanel.sameCitySides[i] = DataStore.readByte(packet);

				CityPanel.sameCityPosX[i] = DataStore.readShort(packet);

				CityPanel.sameCityPosY[i] = DataStore.readShort(packet);
			}

			// An empty but successful list still sets the same hint text as a failed request.
			if (CityPanel.playerListData.length == 0) {
				joinText = TextLoader.getText(299, "di_提示同城玩家", null);
			}
		} else {
			// Only some arrays are cleared; slots, sexes, extras, sides, descs, flags, icons and
			// positions keep their earlier values.
			CityPanel.playerListData = null;
			CityPanel.playerNames = null;
			CityPanel.sameCityLevels = null;
			CityPanel.sameCityGuilds = null;
			CityPanel.sameCityTitles = null;
			CityPanel.sameCityLocations = null;
			CityPanel.sameCityValues = null;
			CityPanel.sameCityOwners = null;
			CityPanel.sameCityVotes = null;
			CityPanel.sameCityRanks = null;
			CityPanel.sameCityStates = null;
			CityPanel.sameCityTypes = null;
			joinText = TextLoader.getText(299, "di_提示同城玩家", null);
		}
		// Runs on both paths so the player buttons always match the current data, even when it was
		// cleared.
		layoutPlayerButtons();
		active = false;
	}

	/**城市主菜单*/
	static int handleInput2() {
		if (ScriptSystem.applyFlagsInverted(1, cityIds[0], cityIds[1], cityIds[2], cityIds[3])) {
			TipDialog.startPressDelay();
			menuState = 11;
			ScriptSystem.resetCounters();
		} else if (ScriptSystem.applyFlagsInverted(1, announceBounds[0], announceBounds[1],
				announceBounds[2], announceBounds[3])) {
			TipDialog.startPressDelay();
			menuState = 12;
			ScriptSystem.resetCounters();
		} else if (ScriptSystem.hasState(0x20000)) {
			TipDialog.startPressDelay();
			menuState = 12;
			ScriptSystem.resetCounters();
		} else {
			boolean confirmed = false;
			int currentState = menuState;
			// States 11 and 12 are the two buttons below the list; keys step between them, and
			// moving past 12 goes back to 12 and returns 3.
			if (currentState >= 11) {
				if (ScriptSystem.hasState(2)) {
					++menuState;
					ScriptSystem.resetCounters();
					if (menuState == 13) {
						--menuState;
						return 3;
					}

					confirmed = false;
				} else if (ScriptSystem.hasState(1)) {
					--menuState;
					ScriptSystem.resetCounters();
					confirmed = false;
				} else if (ScriptSystem.hasState(0x10000)) {
					confirmed = true;
					ScriptSystem.resetCounters();
				}
			}
			// Results of 10000 or more encode a confirmed row (row = result - 10000); results of
			// -100 or less encode a row handled with no action (row = -result - 100). For example
			// 10005 confirms row 5 and -103 selects row 3.
			int listResult = ListManager.updateInput("info", 3);
			if (listResult >= 10000) {
				menuState = listResult - 10000;
				confirmed = true;
			} else if (listResult <= -100) {
				menuState = -listResult - 100;
				return 1;
			} else if (menuState < 11) {
				menuState = listResult;
				if (menuState == -1) {
					return 2;
				}
			}
			if (confirmed) {
				CityPanel.handleCityState();
			} else {
				return 0;
			}
		}
		return 1;
	}

	/**
	 * Same button placement as the popup, but the left control is a wider list field of margin * 2
	 * + 80 and the list scroll resets to the top.
	 */
	static void initExpelPanel(int cityId) {
		GamePage.reportCount = cityId; // the sign-up list's rows (initReportList)
		int listWidth = margin * 2 + 80;
		int buttonWidth = margin * 2 + 40;
		int buttonHeight = TipDialog.getFrameWidth(8);
		popupRect = new int[] { TipDialog.panelX + TipDialog.panelWidth - buttonWidth - 5,
				TipDialog.panelY + TipDialog.panelHeight - 2 - buttonHeight, buttonWidth, buttonHeight };
		listRect2 = new int[] { TipDialog.panelX + 5, TipDialog.panelY + TipDialog.panelHeight - 2 - buttonHeight,
				listWidth, buttonHeight };
		GamePage.initReportList();
		selectedIndex = 0;
		listOffset = 0;
	}

	/** 解析城池成员列表 */
	public static void parseMemberList(String packet) {
		if (DataStore.readByte(packet) == 0) {
			CityPanel.cityName3 = DataStore.readUTF(packet);
			CityPanel.mapCityX = DataStore.readShort(packet);
			CityPanel.mapCityY = DataStore.readShort(packet);
			CityPanel.ownerTitle2 = DataStore.readUTF(packet);
			CityPanel.mapWidth = DataStore.readInt(packet);
			CityPanel.mapHeight = DataStore.readInt(packet);

			BattleView.cityMapWidth = CityPanel.mapWidth;
			BattleView.cityMapHeight = CityPanel.mapHeight;

			// A signed byte count here is also copied into RoleManager.memberCount, so both sides
			// see the same size.
			byte num = DataStore.readByte(packet);
			CityPanel.memberIds = new long[num];
			CityPanel.memberNames = new String[num];
			CityPanel.memberGuilds = new String[num];
			CityPanel.memberRanks = new byte[num];
			CityPanel.memberFlags = new byte[num];
			CityPanel.memberLevels = new byte[num];
			CityPanel.memberPos = new byte[num];
			RoleManager.memberCount = num;

			for (int i = 0; i < num; i++) {
				CityPanel.memberIds[i] = DataStore.readLong(packet);
				CityPanel.memberNames[i] = DataStore.readUTF(packet);
				CityPanel.memberLevels[i] = DataStore.readByte(packet);
				CityPanel.memberGuilds[i] = DataStore.readUTF(packet);
				CityPanel.memberRanks[i] = DataStore.readByte(packet);
				CityPanel.memberPos[i] = DataStore.readByte(packet);
				// 值加了 100 时表示带标记
				if (CityPanel.memberPos[i] >= 100) {
					CityPanel.memberPos[i] -= 100;
					CityPanel.memberFlags[i] = 1;
				}
			}
			TipDialog.setTipVisible(false);
			// joinMode2 picks where the member list goes next: 0 shows the expel view, 1 shows
			// state page 0/1, 2 rebuilds the expel list.
			if (CityPanel.joinMode2 == 0) {
				RoleManager.cityDetailState = 30;
				RoleManager.initExpelFiel();
			} else if (CityPanel.joinMode2 == 1) {
				BattleView.showPage(0, 1);
				CityPanel.pendingRequest = true;
			} else if (CityPanel.joinMode2 == 2) {
				RoleManager.initExpelList();
			}
		} else {
			TipDialog.showTip(TextLoader.getText(137, "di_提示没有城池", null));
		}
	}

	static void handleCityState() {
		// The pending flag is cleared first; each branch that starts a request sets it again.
		CityPanel.pendingRequest = false;
		if (CityPanel.menuState == 2) {
			// If the player owns the selected city they go straight to the management scene;
			// otherwise the owner's info is requested and the panel waits.
			if (CityTable.getOwner(CityPanel.cityId2).equals(Role.getName())) {
				RoleManager.init();
				SceneManager.setScene(42);
			} else {
				ClanManaFlow.sendRoleInfoRequest(-1L, CityTable.getOwner(CityPanel.cityId2));
				TipDialog.showTipAndActivate(TextLoader.getText(158, "di_提示玩家信息", null));
				CityPanel.menuPhase = CityPanel.PAGE_ONE;
				CityPanel.nextState = CityPanel.stateJoin;
				CityPanel.pendingRequest = true;
			}
		} else if (CityPanel.menuState == 5) {
			CityPanel.menuPhase = CityPanel.PAGE_ONE;
			CityPanel.nextState = CityPanel.TAB_BUILD;
			setJoinMode2(1);
			BattleView.showPage(0, 1);
			sendFiefList(CityPanel.cityId2, null, 1);
			TipDialog.showTipAndActivate(TextLoader.getText(189, "di_联网封地列表", null));
			CityPanel.pendingRequest = true;
		} else if (CityPanel.menuState == 6) {
			TabBar.setSelectedIndex("citymenu", 1);
		} else if (CityPanel.menuState == 7) {
			CityPanel.pendingRequest = true;
			startFief(1, CityPanel.cityId2, CityTable.getBounds(CityPanel.cityId2),
					CityTable.getCenterPoint(CityPanel.cityId2),
					CityTable.getAnchorPoint(CityPanel.cityId2),
					CityTable.getRank(CityPanel.cityId2));
			CityPanel.menuPhase = CityPanel.PAGE_ONE;
			CityPanel.nextState = CityPanel.STATE_JOIN_START;
		} else if (CityPanel.menuState == 8) {
			CityPanel.pendingRequest = true;
			CityPanel.menuPhase = CityPanel.PAGE_ONE;
			CityPanel.nextState = CityPanel.STATE_JOIN_START;
			startFief(2, CityPanel.cityId2, CityTable.getBounds(CityPanel.cityId2),
					CityTable.getCenterPoint(CityPanel.cityId2),
					CityTable.getAnchorPoint(CityPanel.cityId2),
					CityTable.getRank(CityPanel.cityId2));
		} else if (CityPanel.menuState == 11) {
			CityPanel.pendingRequest = true;
			CityPanel.menuPhase = CityPanel.PAGE_ONE;
			CityPanel.nextState = CityPanel.STATE_JOIN_END;
			showAnnouncement(CityTable.getDescription(CityPanel.cityId2));
		} else if (CityPanel.menuState == 12) {
			// A city with child territories opens the territory page; without any, the lease flow
			// opens directly.
			if (PageDataStore.getIdsByParent(CityPanel.cityId2).length > 0) {
				CityPanel.pendingRequest = true;

				CityPanel.menuPhase = CityPanel.PAGE_ONE;
				CityPanel.nextState = CityPanel.STATE_JOIN_FINAL;
				BattleView.showPage(0, 2);
			} else {
				CityPanel.menuPhase = CityPanel.PAGE_ONE;
				CityPanel.nextState = CityPanel.MODE_NONE;
				openFiefLease(CityPanel.cityId2, CityTable.getKey(CityPanel.cityId2),
						(byte) CityTable.getStage(CityPanel.cityId2),
						CityTable.getParentId(CityPanel.cityId2),
						CityTable.getOwnerId(CityPanel.cityId2));
			}
		} else if (CityPanel.menuState == 9) {
			CityPanel.pendingRequest = true;
			CityPanel.menuPhase = CityPanel.PAGE_ONE;
			CityPanel.nextState = CityPanel.STATE_JOIN_START;
			startFief(0, CityPanel.cityId2, CityTable.getBounds(CityPanel.cityId2),
					CityTable.getCenterPoint(CityPanel.cityId2),
					CityTable.getAnchorPoint(CityPanel.cityId2),
					CityTable.getRank(CityPanel.cityId2));
		} else if (CityPanel.menuState == 10) {
			CityPanel.pendingRequest = true;
			CityPanel.menuPhase = CityPanel.PAGE_ONE;
			CityPanel.nextState = CityPanel.stateOther;
			beginPending(CityPanel.cityId2, CityTable.getStage(CityPanel.cityId2),
					CityTable.getTypeId(CityPanel.cityId2), CityTable.getValue(CityPanel.cityId2),
					CityTable.getOwner(CityPanel.cityId2));
		}
	}

	static void setGarriIndex(int index) {
		garriIndex = index;
	}

	/** 解析镇城守将列表 */
	public static void parseGarriList(String packet) {
		if (DataStore.readByte(packet) == 0) {
			// The first fields are a city id and a priority byte, stored before the rest of the
			// territory data is parsed from the same stream.
			CityTable.setPriority(DataStore.readLong(packet), DataStore.readByte(packet));
			loadTerritoryData(packet);
		} else {
			// On failure the garrison list becomes empty, not null, so later loops over it run
			// zero times.
			BattleView.garrisonIds = new long[0];
		}
		TipDialog.setTipVisible(false);
		// The management view only opens when the garrison mode is 0; other modes just stop the loading
		// display.
		if (BattleView.garrisonMode == 0) {
			RoleManager.cityDetailState = 60;
			RoleManager.initGarriManage();
		}
	}

	/**
	 * Draws the scrollable info list and then the buttons and announcement below it. The labels
	 * and staticValues arrays are parallel, so the "info" list must never hold more items than
	 * their eleven entries.
	 */
	static void drawInfoPanel2() {
		boolean isFocused;
		if (infoOpen == 1) {
			isFocused = true;
		} else {
			isFocused = false;
		}
		// Keep the list drawing, the clip and the row positions on the same "info" list, or the
		// rows and buttons will drift apart while scrolling.
		ListManager.drawList("info", cityIds[0] + 40 + margin * 2 + 5, listBounds[1], ListManager.getStats("info")[3]);
		int[] prevClip = ScriptGraphics.getClip();
		ScriptGraphics.setClip(listBounds[0], listBounds[1], listBounds[2] - 3, ListManager.getStats("info")[3]);
		String[] labels = { // 左边标签
				TextLoader.getText(190, "di_规模", null),
				TextLoader.getText(191, "di_属国", null),
				TextLoader.getText(192, "di_城主", null),
				TextLoader.getText(193, "di_天赋", null),
				TextLoader.getText(194, "di_税率", null),
				TextLoader.getText(1984, "di_标题封地", null) + ":",
				TextLoader.getText(195, "di_驻防", null) + ":",
				TextLoader.getText(130, "di_城墙", null),
				TextLoader.getText(196, "di_修路", null),
				TextLoader.getText(2619, "di_炮塔", null) + ":",
				TextLoader.getText(2612, "di_图腾", null) + ":"};
		String[] staticValues = { // 右侧数值
				CityTable.getLevelName(CityTable.getStage(lastTick)),
				ScriptState.getPlayerName(),
				CityTable.getOwner(lastTick),
				CityTable.getCategoryName(CityTable.getWeight(lastTick)) + "+" + CityTable.getGrade(lastTick) + "%",
				CityTable.getSpeed(lastTick) + "%",
				CityTable.getStrength(lastTick) + "/" + CityTable.getMaxValue(lastTick),
				CityTable.getPosX(lastTick) + "/" + CityTable.getPosY(lastTick),
				CityTable.getBounds(lastTick)[0] + "/" + CityTable.getBounds(lastTick)[1], // 城墙
				CityTable.getCenterPoint(lastTick)[0] + "/" + CityTable.getCenterPoint(lastTick)[1], // 修路
				CityTable.getAnchorPoint(lastTick)[0] + "/" + CityTable.getAnchorPoint(lastTick)[1], // 炮塔
				CityTable.getTypeName(lastTick)};
		// Row width is the list width minus the left label column (margin * 2 + 40) and one more
		// margin on the right.
		int right_w = ListManager.getStats("info")[2] - (margin * 2 + 40) - margin;
		int nfontHeight = lineHeight;
		short scrollY = ListManager.getStats("info")[4];
		short rectX = listBounds[0];
		// Rows are laid out from the list top shifted up by the scroll offset, so itemY is
		// relative to unscrolled content.
		int rectY = listBounds[1] - scrollY;
		for (int i = 0; i < ListManager.getItemCount("info"); i++) {
			int itemY = ListManager.itemOffset("info", i);
			// 只绘制在可见区域内的行
			if (itemY - scrollY <= ListManager.getStats("info")[3] && itemY - scrollY + nfontHeight > 0) {
				TipDialog.drawPanel(5, rectX, rectY + itemY, right_w, nfontHeight);
				TipDialog.drawTextAt(labels[i], rectX + 5, rectY + itemY
						+ (nfontHeight - ScriptGraphics.getLineHeight()) / 2, 0, BattleScreen.paletteColors[2]);
				TipDialog.drawTextAt(staticValues[i], rectX + 5 + ScriptGraphics.getTextWidth(labels[i]), rectY + itemY
						+ (nfontHeight - ScriptGraphics.getLineHeight()) / 2, 0, BattleScreen.paletteColors[2]);
				// Only rows 0 to 4 take the focus frame, and row 2 is left out because menuState 2
				// belongs to the button drawn after the loop.
				if (i >= 0 && i < 5 && isFocused && i == menuState && i != 2) {
					TipDialog.drawPanel(3, rectX - 2, itemY + rectY - 3, right_w + 4, nfontHeight + 6);
				}
			}
		}

		// The buttons inside the list scroll with it, so their y is shifted by scrollY just like
		// the rows.
		TipDialog.drawCenteredFrame(playerIds[0], playerIds[1] - scrollY, 8, playerIds[2], 2618, menuState == 2 && isFocused);
		int fontheight2 = TipDialog.getFrameWidth(8);
		int listBottomY = listBounds[1] + ListManager.getStats("info")[3];
		// A button is only drawn once its bottom edge, at the scrolled y plus the button font
		// height, is above the list bottom.
		if (neighborRect[1] - scrollY + fontheight2 < listBottomY) {
			TipDialog.drawCenteredFrame(neighborRect[0], neighborRect[1] - scrollY, 8, neighborRect[2], 2545, menuState == 5 && isFocused);
		}
		if (neighborStates[1] - scrollY + fontheight2 < listBottomY) {
			TipDialog.drawCenteredFrame(neighborStates[0], neighborStates[1] - scrollY, 8, neighborStates[2], 2545, menuState == 6 && isFocused);
		}
		if (barracksBounds[1] - scrollY + fontheight2 <= listBottomY) {
			TipDialog.drawCenteredFrame(barracksBounds[0], barracksBounds[1] - scrollY, 8, barracksBounds[2], 2619, menuState == 7 && isFocused);
		}
		if (neighborFlags[1] - scrollY + fontheight2 <= listBottomY) {
			TipDialog.drawCenteredFrame(neighborFlags[0], neighborFlags[1] - scrollY, 8, barracksBounds[2], 2619, menuState == 8 && isFocused);
		}
		if (slotRect6[1] - scrollY + fontheight2 <= listBottomY) {
			TipDialog.drawCenteredFrame(slotRect6[0], slotRect6[1] - scrollY, 8, slotRect6[2], 2619, menuState == 9 && isFocused);
		}
		if (retreatRect[1] - scrollY + fontheight2 <= listBottomY) {
			TipDialog.drawCenteredFrame(retreatRect[0], retreatRect[1] - scrollY, 8, retreatRect[2], 2545, menuState == 10 && isFocused);
		}
		// Restore the caller's clip before drawing the announcement button and text, which sit
		// outside the list area.
		ScriptGraphics.setClip(prevClip[0], prevClip[1], prevClip[2], prevClip[3]);

		// 公告
		TipDialog.drawCenteredFrame(cityIds[0], cityIds[1], 8, cityIds[2], 2618, menuState == 11 && isFocused);

		// 设置 修改
		if (PageDataStore.getIdsByParent(lastTick).length > 0) {
			TipDialog.drawCenteredFrame(announceBounds[0], announceBounds[1], 8, announceBounds[2], 2049, menuState == 12 && isFocused);
		} else {
			TipDialog.drawCenteredFrame(announceBounds[0], announceBounds[1], 8, announceBounds[2], 2050, menuState == 12 && isFocused);
		}

		String label = CityTable.getDescription(lastTick);
		// An empty description is replaced by the "no announcement" text, so the line always shows
		// something.
		String text = label.equals("") ? TextLoader.getText(197, "di_没有公告", null) : label;
		TipDialog.drawWrappedText(TextLoader.getText(1899, "di_标题公告", null) + ":" + text, rectX,
				cityIds[1] + announceHeight - lineHeight2 - 2, right_w, 16383799);
	}

	static void setExitCode(int exitCode2) {
		exitCode = exitCode2;
	}

	/**
	 * Fields must be read in exactly this order, because each read advances the shared response
	 * cursor. A garrison count of zero leaves every garrison array empty.
	 */
	static void loadTerritoryData(String response) {
		long cityId = DataStore.readLong(response);
		BattleView.countryId = DataStore.readShort(response);
		BattleView.stateId = DataStore.readShort(response);
		BattleView.regionId = DataStore.readInt(response);
		BattleView.ownerPost = DataStore.readByte(response);
		BattleView.occupyFlag = DataStore.readByte(response);

		byte garriLen = DataStore.readByte(response); // 驻防军数量
		BattleView.garrisonIds = new long[garriLen];
		BattleView.garrisonNames = new String[garriLen];
		BattleView.garrisonLeaders = new int[garriLen];
		BattleView.garrisonTypes = new byte[garriLen];
		BattleView.garrisonTakeover = new byte[garriLen];
		BattleView.garrisonPending = new int[garriLen];
		BattleView.receiverIds = new long[garriLen];
		BattleView.receiverNames = new String[garriLen];
		BattleView.garrisonStates = new byte[garriLen];
		BattleView.garrisonDescs = new String[garriLen];

		// The country is only written back for a city already present in CityTable, and unknown
		// ids are ignored.
		if (CityTable.findIndexById(cityId) >= 0) {
			CityTable.setCountry(cityId, (short) BattleView.countryId);
		}

		// Each garrison record is read field by field in wire order, and all ten arrays are
		// indexed together.
		for (int i = 0; i < garriLen; i++) {
			BattleView.garrisonIds[i] = DataStore.readLong(response);
			BattleView.garrisonLeaders[i] = DataStore.readInt(response);
			BattleView.garrisonNames[i] = DataStore.readUTF(response);
			BattleView.garrisonTypes[i] = DataStore.readByte(response);
			BattleView.garrisonTakeover[i] = DataStore.readByte(response);
			BattleView.garrisonPending[i] = DataStore.readInt(response);
			BattleView.receiverIds[i] = DataStore.readLong(response);
			BattleView.receiverNames[i] = DataStore.readUTF(response);
			BattleView.garrisonStates[i] = DataStore.readByte(response);
			BattleView.garrisonDescs[i] = DataStore.readUTF(response);
		}

		// In the info view the garrison list is rebuilt, but rows are added only when addList
		// returns 0 and the duty type is not 5. Otherwise the full-screen item list is rebuilt
		// instead.
		if (menuPhase == viewInfo) {
			ListManager.removeList("garrison");
			if (ListManager.addList("garrison",
					new short[]{
							(short) (BattleView.garrisonRect[0] + 5),
							(short) (BattleView.garrisonRect[1]
									+ lineHeight2 * 2 + BattleView.titleHeight + 10),
							(short) (BattleView.garrisonWidth - 15),
							(short) BattleView.garrisonHeight}) == 0
					&& Role.getCountryDutytype() != 5) {
				for (int i = 0; i < BattleView.garrisonIds.length; i++) {
					ListManager.appendItem("garrison",
							BattleView.garrisonItemHeight);
				}
			}
		} else {
			TipDialog.setTipVisible(false);
			BattleView.selectedIndex = 0;

			ListManager.removeList("itemlist");
			if (ListManager.addList("itemlist",
					new short[]{(short) (TipDialog.panelX + 5),
							(short) (TipDialog.closeButtonY + 5),
							(short) (TipDialog.panelWidth - 10),
							(short) (TipDialog.bottomY - 15 - announceHeight)}) == 0) {
				for (int i = 0; i < BattleView.garrisonIds.length; i++) {
					ListManager.appendItem("itemlist",
							BattleView.itemHeight);
				}
			}
		}
	}

	/**
	 * Dispatches on nextState. Returning 0 keeps the panel open for this frame, and any branch
	 * that falls through ends with -1. runStateAction draws for the same states, so keep the two
	 * in step.
	 */
	static int handleState() {
		int result = 0;
		if (nextState == MODE_NONE) {
			result = handleState2();
		} else if (nextState == stateJoin) {
			result = ClanManaFlow.updateSubState();
		} else {
			if (nextState == TAB_BUILD) {
				int choice = BattleView.getState();
				if (choice == 0) {
					return result;
				}
				if (choice == 1) { // 确定
					long[] tomAllNew = PageDataStore.getValidIds();
					int index = BattleView.selectedIndex;
					boolean flag = false;
					// Checks whether the selected target id is one the player already owns. Owned
					// targets open scene 12 directly, and any other target moves to the manage
					// menu.
					for (int i = 0; i < tomAllNew.length; i++) {
						if (tomAllNew[i] == BattleView.targetIds[index]) {
							flag = true;
						}
					}
					if (flag) {
						SceneManager
								.setLastScene(SceneManager
										.getLastScene());
						BattleView.close();
						SceneManager.setScene(12);
						// The selection index is reused for the member arrays below, so those
						// arrays must be at least as long as targetIds.
						BattleView.open(BattleView
								.targetIds[index]);
					} else {
						nextState = TAB_MANAGE;
						setCityInfo(cityName3, (byte) CityTable.getStage(lastTick),
								(short) CityTable.getParentId(lastTick),
								(short) CityTable.getOwnerId(lastTick),
								ownerTitle2, ScriptState.getLeaderName(),
								memberNames[index],
								memberGuilds[index],
								(byte) CityTable.getCategory(lastTick),
								memberFlags[index],
								memberIds[index],
								memberLevels[index], memberPos[index]);
					}
				}
			} else {
				if (nextState == TAB_MANAGE) {
					return runSelectMenu();
				}
				if (nextState == STATE_JOIN_START) {
					return runStage();
				}
				if (nextState == STATE_JOIN_END) {
					int choice = handleAnnounce();
					if (choice == 1) {
						if (!CityTable.getOwner(lastTick).equals(Role.getName())) { // 如果不是城主
							TipDialog.showTip(TextLoader.getText(198, "di_提示修改公告", null));
							menuPhase = viewInfo;
						} else {
							ScriptSystem.createLabel("announce",
									TextLoader.getText(1788, "di_标题修改公告", null),
									announceText, 0, 0, 15, 0, false);
						}
					} else {
						if (choice == 0) {
							return result;
						}
						if (choice == 2) { // 修改
							// A request is only sent when the text differs from the stored
							// description. An unchanged text just shows a message and no request
							// is made.
							if (!announceText.equals(CityTable.getDescription(lastTick))) {
								sendModifyNotice(lastTick, null, announceText);
								TipDialog.showTipAndActivate(TextLoader.getText(1788, "di_标题修改公告", null));
								return result;
							}
							TipDialog.showTip(TextLoader.getText(199, "di_提示公告未改", null)); // 未修改
						}
					}
				} else if (nextState == TAB_ANNOUNCE) {
					int choice = BattleView.getState();
					if (choice == 0) {
						return result;
					}
					if (choice == 1) { // 确定
						SceneManager
								.setLastScene(SceneManager
										.getLastScene());
						SceneManager.setScene(12);
						// Here the target is opened before close is called, which is the reverse
						// of the TAB_BUILD branch.
						BattleView.open(BattleView
								.targetIds[BattleView.selectedIndex]);
						BattleView.close();
					}
				} else if (nextState == stateOther && updateTotem() == 0) {
					return result;
				}
			}
			result = -1;
		}
		return result;
	}

	static void setFooterIndex(int index) {
		footerIndex = index;
	}

	/**
	 * The two bytes and two ints after the result are read only to advance past them. The coin,
	 * food and offer values are applied whatever the result is.
	 */
	public static void applyTerritoryResult(String response) {
		byte result = DataStore.readByte(response);
		DataStore.readByte(response);
		DataStore.readInt(response);
		DataStore.readInt(response);
		Role.setCoin(DataStore.readLong(response));

		Role.setFood(DataStore.readLong(response));
		Role.setOffer(DataStore.readLong(response));

		long tomid = DataStore.readLong(response);
		// A city id of -1 means no coordinates follow. For any other id, all six ints are read
		// even when the city is unknown, which keeps the stream aligned.
		if (tomid != -1L) {
			int index = CityTable.findIndexById(tomid);
			int[] xy = new int[]{DataStore.readInt(response), DataStore.readInt(response)};
			int[] rxy = new int[]{DataStore.readInt(response), DataStore.readInt(response)};
			int[] cp = new int[]{DataStore.readInt(response), DataStore.readInt(response)};

			// A known city is updated in place and its state reset to 0. An unknown city goes
			// through refreshFiefAll instead.
			if (index >= 0) {
				CityTable.setBounds(tomid, xy);
				CityTable.setCenterPoint(tomid, rxy);
				CityTable.setAnchorPoint(tomid, cp);
				CityTable.setState(tomid, 0);
				setLayoutArrays(xy, rxy, cp, 0);
			} else {
				refreshFiefAll(tomid, xy,
						rxy, cp,
						0);
			}
		}

		TipDialog.setTipVisible(false);
		if (result != 0) {
			String errMsg;
			// Each negative result maps to its own message, and any other non-zero value shows the
			// generic repair-failed text.
			if (result == -8) {
				// Error -8 also passes the response on to the general cache before the message is
				// shown.
				GeneralCache.updateEntry(0, response); // 将领不存在
				errMsg = TextLoader.getText(300, "di_提示将领不在", null);
			} else if (result == -4) {
				errMsg = TextLoader.getText(301, "di_提示将领没体", null);
			} else if (result == -5) {
				errMsg = TextLoader.getText(201, "di_提示铜钱不足", null);
			} else if (result == -6) {
				errMsg = TextLoader.getText(302, "di_提示粮食不够", null);
			} else if (result == -9) {
				errMsg = TextLoader.getText(68, "di_提示未开放", null);
			} else { // 其他错误
				errMsg = TextLoader.getText(303, "di_提示修理失败", null);
			}
			TipDialog.showTip(errMsg);
		}
	}

	static void runStateAction() {
		if (nextState == MODE_NONE) {
			close(); // 关闭
		} else if (nextState == stateJoin) {
			ClanManaFlow.dispatchPage();
		} else if (nextState == TAB_BUILD) {
			BattleView.drawSelector();
		} else if (nextState == TAB_MANAGE) {
			drawSelectMenu();
		} else if (nextState == STATE_JOIN_START) {
			render2();
		} else if (nextState == STATE_JOIN_END) {
			drawAnnounce(2788, null);
		} else if (nextState == TAB_ANNOUNCE) {
			BattleView.drawSelector();
		} else if (nextState == stateOther) {
			drawTotem();
		}
	}

	public static void setFocusIndex2(int index) {
		focusIndex2 = index;
	}

	/**
	 * The city id and new state are only present, and only read, when the first byte is not 1.
	 */
	public static void applyCityState(String response) {
		if (DataStore.readByte(response) != 1) {
			CityTable.setState(DataStore.readLong(response), DataStore.readInt(response));
		}
	}

	/**
	 * repairFlag 0 handles entering a territory and repairFlag 1 handles the expel confirmation.
	 * Any other value returns -1.
	 */
	public static int handleState2() {
		if (repairFlag == 0) {
			return handleEnterTerritory();
		} else if (repairFlag == 1) {
			return handleExpel();
		}
		return -1;
	}

	public static void setJoinMode2(int mode) {
		joinMode2 = mode;
	}

	/**
	 * The six rank slots are allocated on first use, with each short pair holding two values per
	 * rank. The rank byte indexes these arrays directly, so it must lie between 0 and 5.
	 */
	public static void loadRankData(String response) {
		if (cityIdArray == null) {
			cityIdArray = new int[6];
			cityIntGrid = new int[6][];
			cityLongs = new long[6];
			int[] dims = {6, 2};
			cityShortGrid = (short[][]) Array.newInstance(short.class, dims);
			cityLongGrid = new long[6][];
			cityStringGrid = new String[6][];
			cityLongGrid2 = new long[6][];
		}
		byte rank = DataStore.readByte(response);
		cityIdArray[rank] = DataStore.readInt(response);
		cityLongs[rank] = DataStore.readLong(response);
		cityShortGrid[rank][1] = DataStore.readShort(response);
		cityShortGrid[rank][0] = DataStore.readShort(response);
		// A count of zero gives empty per-rank arrays, and the loop reads four fields per entry.
		short count = DataStore.readShort(response);
		cityLongGrid[rank] = new long[count];
		cityStringGrid[rank] = new String[count];
		cityLongGrid2[rank] = new long[count];
		cityIntGrid[rank] = new int[count];
		for (int i = 0; i < count; i++) {
			cityIntGrid[rank][i] = DataStore.readInt(response);
			cityLongGrid[rank][i] = DataStore.readLong(response);
			cityStringGrid[rank][i] = DataStore.readUTF(response);
			cityLongGrid2[rank][i] = DataStore.readLong(response);
		}
		// The view is refreshed only when this is the rank currently shown, and the slot's loaded
		// flag is then cleared.
		if (cityCount == rank) {
			resetListing();
		}
		loadedFlags[rank] = false;
	}

	/** Draws the dialog that handleState2 waits on (the lease dialog, the prompt to enter the fief). */
	public static void close() {
		TipDialog.paint();
	}

	public static void setGarriMode(int mode) {
		BattleView.garrisonMode = mode;
	}

	public static void applyAnnounce(String response) {
		byte result = DataStore.readByte(response);
		TipDialog.setTipVisible(false);
		// On success the server's text replaces both the local announcement and the stored
		// description.
		if (result == 0) {
			long cityId = DataStore.readLong(response);
			announceText = DataStore.readUTF(response);
			CityTable.setDescription(cityId, announceText);
		} else {
			TipDialog.showTip(TextLoader.getText(304, "di_提示公告失败", null));
		}
	}

	/**
	 * enterState 1 shows the enter prompt and switches to the repair branch. State 2 closes at
	 * once, and state 0 waits for the reply dialog. A negative value means the open-fief confirm
	 * dialog is awaiting an answer.
	 */
	static int handleEnterTerritory() {
		if (enterState >= 0) {
			if (enterState == 1) {
				enterState = -1;
				showEnterPrompt(); // 展示提示框
				repairFlag = 1;
			} else if (enterState == 2) {
				enterState = -1;
				return 0;
			} else if (enterState == 0) {
				TipDialog.setTipVisible(false);
				if (TipDialog.processTip() == 0) {
					enterState = -1;
					return 0;
				}
			}
		} else {
			int result = TipDialog.processTip();
			if (result == 0) { // 开辟封地
				// Coins are checked locally before sending, so a fief the player cannot afford
				// never reaches the server.
				if (fiefCost > Role.getCoin()) {
					TipDialog.showTip(TextLoader.getText(201, "di_提示铜钱不足", null));
					return 0;
				}
				// 发送开辟
				sendApplyFief(0, enterCityId,
						null);
				TipDialog.showTipAndActivate(TextLoader.getText(202, "di_联网开辟封地", null));
				// Setting enterState to 0 makes the next frame wait for the server reply.
				enterState = 0;
				return -1;
			} else if (result == 1) { // 取消
				return 0;
			}
		}
		return -1;
	}

	public static void setHoverRow(int index) {
		hoverRow = index;
	}

	public static void applyExpel(String response) {
		byte result = DataStore.readByte(response);

		// The garrison data follows the result byte, so it is loaded before the outcome is
		// examined.
		loadTerritoryData(response);
		TipDialog.setTipVisible(false);
		if (result == 0) { // 驱逐成功
			TipDialog.showTip(TextLoader.getText(305, "di_提示驱逐封地", null));
			// 进入驻防军列表
			RoleManager.cityDetailState = 60;
			RoleManager.initGarriManage();
		} else { // 驱逐失败
			String errMsg;
			if (result == -1) {
				errMsg = TextLoader.getText(306, "di_提示没有军队", null);
			} else if (result == -2) {
				errMsg = TextLoader.getText(307, "di_提示没有权限", null);
			} else if (result == -2) {
				errMsg = TextLoader.getText(308, "di_提示驱逐失败", null);
			} else {
				errMsg = "";
			}
			TipDialog.showTip(errMsg);
		}
	}

	// 进入封地提示
	public static void showEnterPrompt() {
		// The prompt uses the first id under enterCityId, so at least one such id must exist when
		// this is called.
		String enterArg = TextLoader.getText(203, "re_提示进入封地", new String[][] {
				{ "封地名", PageDataStore
						.getName(PageDataStore.indexOfId(PageDataStore.getIdsByParent(enterCityId)[0])) } });
		TipDialog.showTipWithType(enterArg, 0);
	}

	public static void setHintState(int state) {
		hintState = (byte) state;
	}

	public static void applySummon(String response) {
		byte result = DataStore.readByte(response);

		loadTerritoryData(response);
		TipDialog.setTipVisible(false);
		if (result == 0) { // 召回成功
			GeneralCache.updateEntry(0, response);
		} else { // 召回失败
			String errMsg;
			if (result == -1) {
				errMsg = TextLoader.getText(309, "di_提示无此军队", null);
			} else if (result == -2) {
				errMsg = TextLoader.getText(307, "di_提示没有权限", null);
			} else if (result == 2) {
				errMsg = TextLoader.getText(310, "di_提示召回失败", null);
			} else {
				errMsg = "";
			}
			TipDialog.showTip(errMsg);
		}
	}

	public static int handleExpel() {
		int result = TipDialog.processTip();
		if (result == 0) { // 确定
			long[] countryIds = PageDataStore
					.getIdsByParent(enterCityId);
			// A null id list launches with -1 as the target.
			BattleLauncher.launch(-1, countryIds != null ? countryIds[0] : -1L);
		} else if (result == 1) { // 取消
			return 0;
		}
		return -1;
	}

	public static void applyStationing(String response) {
		byte result = DataStore.readByte(response);
		// Garrison data comes right after the result byte. Any general state updates follow it
		// only on success, one record per general.
		loadTerritoryData(response);

		TipDialog.setTipVisible(false);
		if (result == 0) {
			byte len = DataStore.readByte(response);
			for (int i = 0; i < len; i++) {
				int index = GeneralCache.indexOfEntry(0, DataStore.readLong(response));
				if (index >= 0) {
					GeneralCache.setSlotAh2(0, index, DataStore.readByte(response));
				}
			}
		} else { // 失败
			TipDialog.showTip(TextLoader.getText(311, "di_提示驻防失败", null));
		}
	}

	// Stage 1 runs the fix panel, stage 2 waits for the countdown input, stage 3 waits for the confirm dialog.
	public static int runStage() {
		int result = -1;
		if(initFlag == 1) {
			result = updateFix();
		}else if(initFlag == 2) {
			long elapsed = CountryScreen.fetchDonateResult();
			if(elapsed == -100) {
				initFlag = 1;
				int cityIdx = readFixCity();
				initLayout4();
				openFixCity(cityIdx);
			}else if(elapsed >= 0) {
				elapsedTime = elapsed;
				String text = "";
				if(tabIndex == 0) {
					if(joinState == 0) {
						text = TextLoader.getText(2621, "", new String[][] { { "", "" + elapsed }, { "", "" + elapsed / 60 }, { "", "" + elapsed / 3000 } });
					}else if(joinState == 1) {
						text = TextLoader.getText(2622, "", new String[][] { { "", "" + elapsed }, { "", "" + elapsed * 1000 }, { "", "" + elapsed * 1000 / 50 } });
					}
				}else if(tabIndex == 1) {
					if(joinState == 0) {
						text = TextLoader.getText(204, "", new String[][] { { "", "" + elapsed }, { "", "" + elapsed / 60 }, { "", "" + elapsed / 3000 } });
					}else if(joinState == 1) {
						text = TextLoader.getText(205, "", new String[][] { { "", "" + elapsed }, { "", "" + elapsed * 1000 }, { "", "" + elapsed * 20 } });
					}
				}else if(tabIndex == 2) {
					if(joinState == 0) {
						text = TextLoader.getText(206, "", new String[][] { { "", "" + elapsed }, { "", "" + elapsed / 300 }, { "", "" + elapsed / 3000 } });
					}else if(joinState == 1) {
						text = TextLoader.getText(207, "", new String[][] { { "", "" + elapsed }, { "", "" + elapsed * 500 }, { "", "" + elapsed * 50 } });
					}
				}
				TipDialog.showTipWithType(text, 0);
				initFlag = 3;
			}
		}else if(initFlag == 3) {
			int action = TipDialog.processTip();
			if(action == 0) {
				ItemGroups.removeGroup("adjust", true);
				String text = "";
				if(tabIndex == 0) {
					text = TextLoader.getText(2626, "", null);
				}else if(tabIndex == 1) {
					text = TextLoader.getText(2186, "", null);
				}else if(tabIndex == 2) {
					text = TextLoader.getText(196, "", null);
				}
				TipDialog.setTipText(text);
				int adjustType;
				if(tabIndex == 0) {
					adjustType = 3;
				}else if(tabIndex == 1) {
					adjustType = 1;
				}else if(tabIndex == 2) {
					adjustType = 2;
				}else {
					adjustType = 1;
				}
				sendGarrisonList(cityId, null, adjustType, joinState, elapsedTime);

				initFlag = 1;
				int cityIdx = readFixCity();
				initLayout4();
				openFixCity(cityIdx);
			}else if(action == 1) {
				initFlag = 2;
			}
		}
		return result;
	}

	// hoverRow tells what the loaded city record is used for.
	public static void applyPendingAction(String pageData) {
		if(DataStore.readByte(pageData) == 1) {
			TipDialog.showTip(TextLoader.getText(137, "", null));
			setHintState(1);
		}else {
			if(hoverRow != -1) {
				TipDialog.setTipVisible(false);
			}
			setHintState(0);
			if(DataStore.readByte(pageData) == 0){
				long id = CityTable.loadRecord(pageData);
				if(hoverRow == 0) {
					reloadPanel();
					setCurrentFief(id);
					SceneManager.setScene(10);
				}else if(hoverRow == 1) {
					TipDialog.setActive(false);
					cityId2 = id;
					cityIndex = (byte) CityTable.getStage(cityId2);
					cityName = CityTable.getKey(cityId2);
					cityX3 = (short) CityTable.getParentId(cityId2);
					cityY4 = (short) CityTable.getOwnerId(cityId2);

					flagA = (byte) CityTable.getSpeed(cityId2);
					cityType = (byte) CityTable.getWeight(cityId2);
					bonusPercent = (byte) CityTable.getGrade(cityId2);
					costGold = CityTable.getCenterPoint(cityId2)[0];
					costStone = CityTable.getCenterPoint(cityId2)[1];
					durability = CityTable.getBounds(cityId2)[0];
					maxDurability = CityTable.getBounds(cityId2)[1];
					fiefCount = (short) CityTable.getStrength(cityId2);
					fiefMax = (short) CityTable.getMaxValue(cityId2);
					cityName2 = CityTable.getOwner(cityId2) + "(" + CityTable.getState(cityId2) + TextLoader.getText(1586, "", null) + ")";
					cityLevel2 = (byte) CityTable.getState(cityId2);
					countryName = ScriptState.getPlayerName();
					cityCode = ScriptState.getLeaderName();
					cityPopulation = CityTable.getPosX(cityId2);
					cityPopulationMax = CityTable.getPosY(cityId2);
					cityDescription = CityTable.getDescription(cityId2);
					bonusX = CityTable.getAnchorPoint(cityId2)[0];
					bonusY = CityTable.getAnchorPoint(cityId2)[1];
					cityTotem = CityTable.getTypeId(cityId2);
					pendingTime = CityTable.getValue(cityId2);
					resetState();
					reloadPanel();
					setCurrentFief(cityId2);
					SceneManager.setScene(10);
				}else if(hoverRow == 2){
					RoleManager.cityDetailState = 22;
					SceneManager.setScene(10);
					reloadPanel();
					setCurrentFief(lastTick);
					openCityMenu(4);
				}else if(hoverRow == 3) {
					cityId2 = id;
					CityTable.findIndexById(cityId2);
					ExpeditionPage.applyExpeditionInfoExt(cityId2, CityTable.getKey(cityId2), (byte) CityTable.getStage(cityId2), (byte) CityTable.getWeight(cityId2), (byte) CityTable.getGrade(cityId2)
							, (short) CityTable.getParentId(cityId2), (short) CityTable.getOwnerId(cityId2), (short) CityTable.getMaxValue(cityId2), (short) CityTable.getStrength(cityId2)
							, ScriptState.getPlayerName(), ScriptState.getLeaderName(), CityTable.getOwner(cityId2), (short) CityTable.getState(cityId2), CityTable.getPosX(cityId2), CityTable.getPosY(cityId2)
							, CityTable.getBounds(cityId2)[0], CityTable.getCenterPoint(cityId2)[0]);
					BattleScreen.flushPending = true;
					ExpeditionPage.openAttackInfo();
					ExpeditionPage.dialogAction = 2;
				}
			}else {
				if(hoverRow == 1) {
					TipDialog.setActive(false);
					cityId2 = DataStore.readLong(pageData);
					cityIndex = DataStore.readByte(pageData);
					cityName = DataStore.readUTF(pageData);
					cityX3 = DataStore.readShort(pageData);
					cityY4 = DataStore.readShort(pageData);

					flagA = DataStore.readByte(pageData);
					cityType = DataStore.readByte(pageData);
					bonusPercent = DataStore.readByte(pageData);
					costGold = DataStore.readInt(pageData);
					costStone = DataStore.readInt(pageData);
					durability = DataStore.readInt(pageData);
					maxDurability = DataStore.readInt(pageData);
					bonusX = DataStore.readInt(pageData);
					bonusY = DataStore.readInt(pageData);
					fiefCount = DataStore.readInt(pageData);
					fiefMax = DataStore.readInt(pageData);
					cityPopulation = DataStore.readShort(pageData);
					cityPopulationMax = DataStore.readShort(pageData);
					cityName2 = DataStore.readUTF(pageData);
					cityLevel2 = DataStore.readByte(pageData);
					countryName = DataStore.readUTF(pageData);
					cityCode = DataStore.readUTF(pageData);
					cityTotem = DataStore.readShort(pageData);
					pendingTime = DataStore.readLong(pageData);
					resetState();
					openDetailPage(1);
				}
			}
		}
		hoverRow = -1;
	}

	public static void showFixResult(String data) {
		TipDialog.visible = false;
		byte type = DataStore.readByte(data);
		if(type == 0) {
			TipDialog.showTip(TextLoader.getText(305, "", null));
			setJoinMode2(2);
			sendFiefList(lastTick, null, 1);
		}else if(type == -1) {
			TipDialog.showTip(TextLoader.getText(312, "", null));
		}else if(type == -2) {
			TipDialog.showTip(TextLoader.getText(307, "", null));
		}else if(type == -3) {
			TipDialog.showTip(TextLoader.getText(313, "", null));
		}else if(type == -4) {
			TipDialog.showTip(TextLoader.getText(314, "", null));
		}else if(type == -5) {
			TipDialog.showTip(TextLoader.getText(315, "", null));
		}else if(type == -6) {
			TipDialog.showTip(TextLoader.getText(316, "", null));
		}
		RoleManager.fiefReady = false;
	}

	public static void render2() {
		if(initFlag == 1) {
			drawFix();
		}else if(initFlag == 2) {
			CountryScreen.drawAdjustPanel();
		}else if(initFlag == 3) {
			TipDialog.paint();
		}
	}

	public static void initLayout4() {
		int scrollHeight = ScriptResourceApi.getImageHeight(1876, 0);

		cityRect = new short[]{};
		panelWidth = cityRect[2];
	    panelHeight = cityRect[3] - lineHeight3 - 5;
		short[][] contentArr = {};
		TabBar.removeTab("fixcity");
		TabBar.addTab("fixcity", new short[] { (short) TipDialog.panelX, (short) TipDialog.closeButtonY, (short) TipDialog.panelWidth, (short) TipDialog.bottomY });
		for(int i = 0; i < contentArr.length; i++) {
			TabBar.addItem("fixcity", contentArr[i], null);
		}
		cityTagValues = new short[] { (short) (TipDialog.panelX + TipDialog.panelWidth - 5 - rowHeight2), (short) (TipDialog.closeButtonY + TipDialog.bottomY - 5 - lineHeight3), (short) rowHeight2, (short) lineHeight3 };
		tabIndex = -1;
		cityFlagB = 0;
	 }

	public static void saveDataIfValid(String pageData) {
		if(DataStore.readByte(pageData) == 0){
			storeFixData(pageData);
			RoleManager.wallDataChanged = true;
		}
	}

	public static int readFixCity() {
		return TabBar.getSelectedIndex("fixcity");
	}

	static void storeFixData(String pageData) {
		long id = DataStore.readLong(pageData);
		CityTable.setCategory(id, DataStore.readByte(pageData));
		CityTable.setIncome(id, DataStore.readInt(pageData));
		CityTable.setExpense(id, DataStore.readInt(pageData));
		CityTable.setReserve(id, DataStore.readInt(pageData));
		CityTable.setExpireTime(id, DataStore.readInt(pageData));
		CityTable.setWeight(id, DataStore.readByte(pageData));
		CityTable.setGrade(id, DataStore.readInt(pageData));
	}

	public static int updateFix() {
		int result = -1;
		boolean flag = false;
		int pointerX = TipDialog.getPressDelayState();
		if(pointerX == 0) {
			TabBar.handleInput("fixcity", 2);
			int newTab = TabBar.getSelectedIndex("fixcity");
			if(ScriptSystem.applyFlagsInverted(1, cityTagValues[0], cityTagValues[1], cityTagValues[2], cityTagValues[3])) {
				cityFlagB = 1;
				TipDialog.clearPressDelay();
				ScriptSystem.resetCounters();
				return result;
			}
			if(ScriptSystem.hasState(262144)) {
				cityFlagB = 1;
				TipDialog.clearPressDelay();
				ScriptSystem.resetCounters();
				return result;
			}
			if(cityFlagB == 1) {
				if(ScriptSystem.hasState(1)) {
					cityFlagB = 0;
					if(tabIndex == 3 || tabIndex == 4 || tabIndex == 5) {
						focusLevel = 3;
					}
					ScriptSystem.resetCounters();
				}else if(ScriptSystem.hasState(65536)) {
					cityFlagB = 1;
					flag = true;
					ScriptSystem.resetCounters();
				}
			}
			if(newTab == tabIndex) {
				int tab = -1;
				if(tabIndex == 0 || tabIndex == 1 || tabIndex == 2) {
					tab = updateWallRepair();
				}else if(tabIndex == 3 || tabIndex == 4 || tabIndex == 5) {
					tab = handleInput();
				}
				if(tab >= 0) cityFlagB = (byte) tab;
			}else {
				tabIndex = (byte) newTab;
				if(tabIndex == 0 || tabIndex == 1 || tabIndex == 2) {
					buildFixUi();
				}else if(tabIndex == 3 || tabIndex == 4 || tabIndex == 5) {
					layoutPanel();
				}
			}
		}
		if(pointerX == 2 || flag) {
			if(cityFlagB == 0) {
				if(tabIndex == 0 || tabIndex == 1 || tabIndex == 2) {
					startWallRepair();
				}else if(tabIndex == 3 || tabIndex == 4 || tabIndex == 5) {
					changePage();
				}
			}else if(cityFlagB == 1) {
				TabBar.removeTab("fixcity");
				ItemGroups.removeGroup("fixwall", true);
				ItemGroups.removeGroup("fixrank", true);
				result = 0;
				clearRecords();
			}
		}
		return result;
	}

	public static void showWallResult(String pageData) {
		if(DataStore.readByte(pageData) == 0) {
			byte type = DataStore.readByte(pageData);
			if(type == 0) {
				storeFixData(pageData);
				TipDialog.showTip(TextLoader.getText(317, "", null));
				RoleManager.wallDataChanged = true;
			}else if(type == -4) { 
				TipDialog.showTip(TextLoader.getText(201, "", null));
			}else if(type == -5) {
				TipDialog.showTip(TextLoader.getText(302, "", null));
			}else if(type == -1) {
				TipDialog.showTip(TextLoader.getText(318, "", null));
			}else if(type == -2) {
				TipDialog.showTip(TextLoader.getText(319, "", null));
			}else if(type == -3) {
				TipDialog.showTip(TextLoader.getText(314, "", null));
			}
		}
	}

	public static void drawFix() {
		TipDialog.drawPanel(6, TipDialog.panelX + 1, TipDialog.panelY, TipDialog.panelWidth - 2, 50);
		TipDialog.drawCenteredFrame(TipDialog.panelX, TipDialog.panelY, 9, TipDialog.panelWidth, 2619, false);
		TabBar.render("fixcity");
		if(tabIndex == 0 || tabIndex == 1 || tabIndex == 2) {
			drawWallPanel();
		}else if(tabIndex == 3 || tabIndex == 4 || tabIndex == 5) {
			drawList();
		}
		TipDialog.drawCenteredFrame(cityTagValues[0], cityTagValues[1], 8, cityTagValues[2], 2547, (cityFlagB == 1) ? true : false);
	}

	public static void showUpgradeResult(String data) {
		TipDialog.visible = false;
		byte type = DataStore.readByte(data);
		if(type == 0) {
			long id = DataStore.readLong(data);
			CityTable.setSpeed(id, DataStore.readInt(data));
			TipDialog.showTip(TextLoader.getText(320, "", null));
			RoleManager.autoReturn = true;
		}else if(type == 1) {
			TipDialog.showTip(TextLoader.getText(137, "", null));
		}else if(type == 2) {
			TipDialog.showTip(TextLoader.getText(307, "", null));
		}
	}

	public static void buildFixUi() {
		String[] buttonKeys = {"", ""};
		ItemGroups.removeGroup("fixwall", true);
		CommandBuffer.addCommandWithText(buttonKeys[0], 8, 2619, 2619, "", labelH);
		CommandBuffer.addCommandWithText(buttonKeys[1], 8, 2674, 2674, "", labelH);
		if(ItemGroups.getItemCount("fixwall") == 0) {
			int buttonY = TipDialog.panelHeight + TipDialog.panelY - 5 - lineHeight3;
			ItemGroups.addPositionedItem("fixwall", buttonKeys[0], TipDialog.panelX + 5, buttonY);
			ItemGroups.addPositionedItem("fixwall", buttonKeys[1], TipDialog.panelX + 10 + labelH, buttonY);
		}
		PanelManager.removePanel("fixwall");
		PanelManager.addPanel("fixwall", new short[] { (short) (cityRect[0] + 5), (short) (cityRect[1] + 5), (short) panelWidth, (short) panelHeight });
		String text = "";
		if(tabIndex == 0) {
			text = TextLoader.getText(2620, "", null);
		}else if(tabIndex == 1) {
			text = TextLoader.getText(208, "", null);
		}else if(tabIndex == 2) {
			text = TextLoader.getText(209, "", null);
		}
		int contentHeight = TipDialog.getTextHeight(text, panelWidth - 10) + lineHeight2 * 2;
		PanelManager.setRange("fixwall", panelWidth, contentHeight);
		cityFlagC = 1;
	}

	public static void applyWallData(String pageData) {
		byte type = DataStore.readByte(pageData);
		TipDialog.setActive(false);
		if(type == 0) {
			CityTable.setPriority(DataStore.readLong(pageData), DataStore.readByte(pageData));
			RoleManager.roleCityReady = true;
			CityTable.setPriority(lastTick, RoleManager.roleCityFilter);
		}
	}
}
