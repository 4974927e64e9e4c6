package valneRen.game;

import scriptAPI.api.ScriptGraphics;
import scriptAPI.api.ScriptResourceApi;
import scriptAPI.api.ScriptSystem;
import valneRen.SceneManager;
import valneRen.data.TextLoader;
import valneRen.game.comUI.TabBar;
import valneRen.data.BuildingTable;
import valneRen.data.GeneralCache;
import valneRen.data.PageDataStore;
import valneRen.data.PageData3;
import valneRen.data.ScriptData;
import valneRen.game.comUI.CommandBuffer;
import valneRen.game.comUI.ItemGroups;
import valneRen.game.comUI.ListManager;
import valneRen.data.Role;
import valneRen.data.ScriptState;
import valneRen.data.SlotTable;
import scriptAPI.api.ScriptUtil;
import valneRen.game.comUI.PanelManager;
import scriptAPI.api.DataStore;
import valneRen.net.PacketBuffer;
import valneRen.data.CityTable;
import scriptAPI.api.ScriptMath;
import valneRen.game.comUI.RollField;
import scriptAPI.api.Platform2;
import valneRen.data.RoleTable;
import java.lang.reflect.Array;
import valneRen.data.PageData2;

public class ExpeditionPage {
    static final int ITEM_GAP = 12;
    static final int TEXT_PAD = 15;
    static final int TEXT_BASE = 16;
    static byte listMode;
    static short[] entryFlags;
    static short[] iconIds;
    static short[] iconFrames;
    static short[] hurdleBox;
    static short[] listBox;
    static short[] scrollBox;
    static short[] infoBox;
    static short[][] boxTable;
    static short[] tabBox;
    static int listIndex;
    static int listTop;
    static int listCount;
    static int pageIndex;
    static int pageCount;
    static final int STEP_IDLE = 0;
    static final int STEP_TWO = 2;
    static final int STEP_FOUR = 4;
    static final int STEP_SIX = 6;
    static final int STEP_EIGHT = 8;
    static final int STEP_TEN = 10;
    static final int STEP_TWELVE = 12;
    static int rowIndex;
    static int rowCount;
    static final int ACTION_NONE = 0;
    static final int ACTION_ONE = 1;
    static final int ACTION_THREE = 3;
    static final int ACTION_FIVE = 5;
    static final int ACTION_SEVEN = 7;
    static final int ACTION_EIGHT = 8;
    static final int ACTION_NINE = 9;
    static final int ACTION_TEN = 10;
    static final int ACTION_ELEVEN = 11;
    static final int ACTION_TWELVE = 12;
    static final int ACTION_FOURTEEN = 14;
    static final int ACTION_SIXTEEN = 16;
    static long[] pointIds;
    static int pointCount;
    static long pointOwnerId;
    static long pointTargetId;
    static String pointName;
    static String pointOwner;
    static long[] rewardAmounts;
    static short[] rewardIcons;
    static short[] rewardCounts;
    static short[][] rewardTable;
    static long[] dropIds;
    static long[] dropCounts;
    static final String POINT_KEY = "point";
    static int pointState;
    static byte pointType;
    static int pointLevel;
    static boolean pointLoaded;
    static byte hurdleMode;
    static int hurdleCost;
    static int hurdleTimes;
    static int hurdleMax;
    static int hurdleLeft;
    public static byte hurdleState;
    static final String detailKey = "detail";
    /** Selected tab of the "detail" tab bar. */
    static int detailIndex;
    /** Focused control: 0 = list, 1..4 = the buttons below it. */
    static int choiceState;
    static int[] buttonRectA;
    static int[] buttonRectB;
    static short[] detailBox;
    static final String ARMY_KEY = "army";
    public static final int ROW_HEIGHT = 40;
    static final String EXPED_INFO_KEY = "expedinfo";
    // 信息面板第一段文本
    static String cityName;
    /**
     * 城主名。
     */
    static String ownerName;
    static int arriveState;
    static final String ARRIVE_KEY = "arrive";
    static short[][] arrivePaths;
    static int arriveCount;
    static String arriveText;
    static String arriveTitle;
    static String arriveTip;
    static boolean arriveReady;
    static short[] arriveBox;
    static byte armyStep;
    static byte armyKind;
    static byte armySlot;
    static short[] armyBox;
    static int armyIndex;
    public static byte armyMode;
    static long armyId;
    static int armyCount;
    static final int ARMY_STATE_NONE = 0;
    static int listOffset;
    static byte listKind;
    static long[] targetIds;
    static long[] originIds;
    // 出征地点名称
    static String targetName;
    static byte targetKind;
    // 选中部队ID列表
    static long[] selectedIds;
    /** 已选编制数 */
    static byte selectedCount;
    static String[] entryLabels;
    static short[] entryCounts;
    public static final byte TYPE_ONE = 1;
    public static final byte TYPE_ZERO = 0;
    public static byte expedType1;
    static int captureState;
    public static byte captureStep;
    static byte captureKind;
    static byte captureMode;
    static int captureCost;
    static int captureTime;
    static String captureTitle;
    static String captureOwner;
    static String captureTip;
    static short captureIcon;
    static short capturePosX;
    static short capturePosY;
    static int captureCount;
    static int captureMax;
    static int captureIndex;
    static int captureTotal;
    static byte captureFlag;
    static short[] captureBox;
    static long[] captureIds;
    static int captureSelected;
    static byte captureResult;
    static short[] captureRect;
    static int attackIndex;
    static int attackCount;
    static byte attackMode;
    static final String ATTACK_KEY = "attack";
    static String attackName;
    static final int ARMY_STATE_TWO = 2;
    static final int ARMY_STATE_FOUR = 4;
    static final int ARMY_STATE_EIGHT = 8;
    static final int ARMY_STATE_TEN = 10;
    static final String CAPTURE_KEY = "capture";
    static String captureName;
    static int countryIndex;
    static int countryCount;
    static int countryState;
    static final String CAPTURE_COUNTRY_KEY = "capturecountry";
    static int countryTop;
    static byte countryKind;
    static int countrySelected;
    static short countryIcon;
    static int garrisonIndex;
    static int garrisonTop;
    // 时间设置面板焦点
    static int garrisonCount;
    static int garrisonMax;
    static final int GARRISON_STATE_NONE = 0;
    static final int GARRISON_STATE_TWO = 2;
    static final int GARRISON_STATE_FOUR = 4;
    static final int GARRISON_STATE_EIGHT = 8;
    static final int GARRISON_STATE_TEN = 10;
    static long garrisonId;
    static String garrisonName;
    static int detailState;
    static short detailX;
    static short detailY;
    static byte detailKind;
    static long detailId;
    static String detailName;
    static byte detailLevel;
    static short fiefX1;
    static short fiefY1;
    static String fiefOwner;
    static int fiefCapacity;
    static int fiefLoad;
    static String[] fiefNames;
    static byte[] fiefKinds;
    static byte[] fiefLevels;
    static int[] fiefValues;
    static byte[] fiefFlags;
    static short[] fiefIcons;
    public static boolean fiefReady;
    static int garrisonSelected;
    static int garrisonTotal;
    static final String GARRISON_KEY = "garrison";
    static byte garrisonKind;
    static byte garrisonStep;
    static final String GARRSION_KEY = "garrsion";
    static int garrisonLeft;
    static int garrisonUsed;
    static final String ATTACK_KEY_ALT = "attack";
    // 0: 列表 1: 菜单
    static int attackState;
    static byte attackStep;
    static int attackTarget;
    static int attackResult;
    static final int ATTACK_NONE = 0;
    static final int ATTACK_TWO = 2;
    static long attackTime;
    static int attackTimes;
    static final int OPT_NONE = 0;
    static final int OPT_TWO = 2;
    static final int OPT_SIX = 6;
    static final String GARRISON_KEY_ALT = "garrison";
    static byte resourceKind;
    static final String GARRISON_RES_KEY = "garrisonRes";
    static final String GARRSION_KEY_ALT = "garrsion";
    static byte resourceStep;
    static long resourceId;
    static String resourceName;
    static byte resourceLevel;
    static String resourceOwner;
    static byte resourceState;
    static String resourceTitle;
    static String resourceTip;
    static String resourceTime;
    static short resourceIcon;
    static int expedState1;
    static final String EXPED_RETURN = "exped_return";
    static final String EXPED_SURE = "exped_sure";
    static final String EXPED_ARRIVE = "exped_arrive";
    static final String EXPED_ADJUST = "exped_adjust";
    static final String EXPED_MOST_ATTACK = "exped_MostAttack";
    static final String EXPED_WEAK = "exped_weak";
    static final String EXPED_WALL = "exped_wall";
    static final String EXPED_ATTACK_RETURN = "exped_attackreturn";
    // Largest coordinates accepted by the coordinate input dialog.
    public static int expedStatusA;
    /**
     * Largest Y accepted by the coordinate input dialog, paired with expedStatusA for X.
     */
    public static int expedStatusB;
    static String[] expedNames;
    static short[] expedIcons;
    static byte[] expedKinds;
    static short[] expedX;
    static short[] expedY;
    static int[] expedCounts;
    static int[] expedTimes;
    static String[] expedOwners;
    static byte[][] expedLevels;
    static short[][] expedUnitIcons;
    static byte[][] expedUnitKinds;
    static String[][] expedUnitNames;
    static short[][] expedUnitCounts;
    static byte[][] expedUnitLevels;
    static byte[][] expedUnitFlags;
    static int expedIndex = -1;
    static int expedTotal;
    static short[][] expedPaths;
    static short[][] expedRoutes;
    static long[] expedArriveTimes;
    static long[] expedReturnTimes;
    static int expedTop;
    static int expedSelected;
    static final int SOURCE_NONE = 0;
    static final int SOURCE_ONE = 1;
    static final int SOURCE_TWO = 2;
    static final int SOURCE_THREE = 3;
    static final int SOURCE_FOUR = 4;
    static final int SOURCE_FIVE = 5;
    static final int SOURCE_SIX = 6;
    static final String OWN_SOURCE_KEY = "ownsource";
    static short[] sourceIcons;
    static short[] sourceCounts;
    static short[] sourceX;
    static short[] sourceY;
    static byte sourceKind;
    static final String OSGE_KEY = "osge";
    static long sourceId;
    static int sourceIndex;
    static long sourceTime;
    static int sourceCount;
    static int listState;
    static byte[][] listSubFlags;
    static int[][] listSubValues;
    public static final int CODE_ZERO = 0;
    public static final int CODE_MINUS_1 = -1;
    public static final int CODE_MINUS_2 = -2;
    public static final int CODE_MINUS_3 = -3;
    public static final int CODE_MINUS_4 = -4;
    public static final int CODE_MINUS_5 = -5;
    public static final int CODE_MINUS_6 = -6;
    public static final int CODE_MINUS_7 = -7;
    public static final int CODE_MINUS_8 = -8;
    public static final int CODE_MINUS_9 = -9;
    public static final int CODE_MINUS_10 = -10;
    public static final int CODE_MINUS_11 = -11;
    public static final int CODE_MINUS_12 = -12;
    public static final int CODE_MINUS_13 = -13;
    public static final int CODE_MINUS_14 = -14;
    public static final int CODE_MINUS_15 = -15;
    public static final int CODE_MINUS_16 = -16;
    public static final int CODE_MINUS_17 = -17;
    public static final int CODE_MINUS_18 = -18;
    public static final int CODE_MINUS_19 = -19;
    public static final int CODE_MINUS_20 = -20;
    public static final int CODE_MINUS_21 = -21;
    public static final int CODE_MINUS_22 = -22;
    public static final int CODE_MINUS_23 = -23;
    static byte[][] listSubKinds;
    static int[][] listSubCounts;
    // ==================== 常量 ====================
    static final int FLAG_TWO = 2;
    static final int FLAG_FOUR = 4;
    static final int FLAG_EIGHT = 8;
    static final int FLAG_SIXTEEN = 16;
    static String[] ownerNames;
    static byte[] ownerKinds;
    static byte[] ownerLevels;
    static short[] ownerX;
    static short[] ownerY;
    static String[] ownerTitles;
    static String[] ownerLeagues;
    static int[] ownerValues;
    static int[] ownerCounts;
    static int[] ownerMaxes;
    static int[] ownerPowers;
    static String[] ownerTexts;
    static byte[][] ownerSubKinds;
    static short[][] ownerSubIcons;
    static byte[][] ownerSubLevels;
    static String[][] ownerSubNames;
    static short[][] ownerSubCounts;
    static short[][] ownerSubMaxes;
    static byte[][] ownerSubFlags;
    static byte[][] ownerSubStates;
    static long ownerTime;
    static long[] allyIds;
    static String[] allyNames;
    static byte[] allyLevels;
    static String[] allyTitles;
    static byte[] allyTitleLevels;
    static byte[] allyLocks;
    static String[] allyOwners;
    static byte[] allyFlags;
    static String[] allyWalls;
    static short[] allyX;
    static short[] allyY;
    static long[] commanderIds;
    static byte[] commanderTypes;
    static String[] commanderNames;
    static short[] commanderX;
    static short[] commanderY;
    static byte[] mailReadFlags;
    static byte[] mailKinds;
    static byte[] mailLevels;
    static int[] mailValues;
    static int[] mailRewards;
    static int[] mailTimes;
    static int[] mailCounts;
    static int[] mailBases;
    public static final int CODE_MINUS_24 = -24;
    public static final int CODE_MINUS_25 = -25;
    public static final int CODE_MINUS_26 = -26;
    public static final int CODE_MINUS_27 = -27;
    public static final int CODE_MINUS_28 = -28;
    public static final int CODE_MINUS_29 = -29;
    public static final int CODE_MINUS_30 = -30;
    public static final int CODE_MINUS_31 = -31;
    public static final int CODE_MINUS_32 = -32;
    public static final int CODE_MINUS_33 = -33;
    public static final int CODE_MINUS_34 = -34;
    public static final int CODE_MINUS_35 = -35;
    public static final int CODE_MINUS_36 = -36;
    public static final int CODE_MINUS_37 = -37;
    public static final int CODE_MINUS_38 = -38;
    public static final int CODE_MINUS_39 = -39;
    public static final int CODE_MINUS_40 = -40;
    public static final int CODE_MINUS_41 = -41;
    public static final int CODE_MINUS_42 = -42;
    static int mailIndex;
    static long mailId;
    static long mailTime;
    static int mailCount;
    static short mailX;
    static short mailY;
    static int mailState;
    public static byte collectState;
    static int collectIndex;
    static short[] collectIcons;
    static long[] recordIds;
    static byte[] recordLevels;
    static String[] recordNames;
    static short[] recordX;
    static short[] recordY;
    static byte[] recordTypes;
    static byte[] recordStates;
    static byte[] recordMorales;
    static int[] recordValues;
    static int[] recordExtras;
    static int[] recordMaxes;
    static int[] recordLoads;
    static int[] recordCapacities;
    static int[] recordCounts;
    static short[] recordIcons;
    static short[] recordFrames;
    static String[] recordTexts;
    static byte[] recordRanks;
    static String[] recordLabels;
    static String[] recordTips;
    static long[] recordStartTimes;
    static long[] recordEndTimes;
    static byte[] recordFlags;
    static int[] armyExtras;
    static short[] armyIcons;
    static short[] armyFrames;
    static String[] armyNames;
    static byte[] armyKinds;
    static String[] armyLabels;
    static String[] armyStatuses;
    static byte[] armyFlags;
    static short[][] armyTable;
    static long[][] armyTimes;
    static long[] buildingIds;
    static String[] buildingNames;
    static byte[] buildingTypes;
    static short[] buildingX;
    static short[] buildingY;
    static String[] buildingTitles;
    static String[] buildingDescs;
    static int[] buildingCosts;
    static int[] buildingTimes;
    static byte[][] buildingSubKinds;
    static byte[][] buildingSubTypes;
    static String[][] buildingSubNames;
    static byte[][] buildingSubLevels;
    static byte[][] buildingSubFlags;
    static byte[][] buildingSubStates;
    static int[][] buildingSubValues;
    static long[][] buildingSubTimes;
    /**
     * 侦查检查详情条件。
     */
    static String detectCondition;
    static int detectValue;
    static int detectLimit;
    static int detectIndex;
    static int detectCount;
    static String[] cityNames;
    static String[] cityCodes;
    static short[] cityCounts;
    static byte cityMode;
    static String[] cityTitles;
    static byte[] cityKinds;
    static short[] cityX;
    static short[] cityY;
    static short[] cityIcons;
    static String countryName;
    static String countryLeader;
    static String countryTitle;
    /**
     * 节点X。
     */
    static short nodeX;
    /**
     * 节点Y。
     */
    static short nodeY;
    static String nodeName;
    static long[] nodeIds;
    static String[] nodeNames;
    static String[] nodeOwners;
    static byte[] nodeKinds;
    static byte[] nodeLevels;
    static short[][] nodeRoutes;
    static long[][] nodeTimes;
    static long[] secondIds;
    static byte[] secondLevels;
    static String[] secondNames;
    static short[] secondX;
    static short[] secondY;
    static byte[] secondTypes;
    static byte[] secondStates;
    static byte[] secondMorales;
    static int[] secondValues;
    static int[] secondExtras;
    static int[] secondMaxes;
    static int[] secondLoads;
    static int[] secondCapacities;
    static int[] secondCounts;
    static short[] secondIcons;
    static short[] secondFrames;
    static String[] secondTexts;
    static byte[] secondRanks;
    static String[] secondLabels;
    static String[] secondTips;
    static long[] secondStartTimes;
    static long[] secondEndTimes;
    static byte[] secondFlags;
    static short[][] secondRoutes;
    static String[] lordNames;
    static short[] lordX;
    static short[] lordY;
    static String[] lordTitles;
    static long[] lordIds;
    static String[] lordCities;
    static String[] lordLeagues;
    static byte[] lordKinds;
    static byte[] lordLevels;
    static byte[] lordFlags;
    static byte[] lordStates;
    static String[] missionNames;
    static short[] missionX;
    static short[] missionY;
    static String[] missionDescs;
    static long[] missionIds;
    static byte[] missionKinds;
    static String[] missionTitles;
    static short[] missionIcons1;
    static short[] missionCounts;
    static byte[] missionStates;
    static byte[] missionLevels;
    static byte[] missionFlags;
    static int[] missionValues;
    static int[] missionTimes;
    static int[] missionRewards;
    static byte[] missionTypes;
    static byte[] missionSteps;
    static byte missionMode;
    static String[] rosterNames;
    static byte[] rosterKinds;
    static byte[] rosterLevels;
    static String[] rosterTitles;
    static String[] rosterOwners;
    static byte[] rosterFlags;
    static short[] rosterIcons;
    static long[] rosterIds;
    static String rosterTitle;
    static String rosterTip;
    static String[] fieldNames;
    static byte[] fieldKinds;
    static String[] fieldOwners;
    static short[] fieldX;
    static short[] fieldY;
    static byte[] fieldLevels;
    static long[] fieldIds;
    static String[] fieldTitles;
    static byte[] fieldFlags;
    static String[] fieldLords;
    static byte[] fieldStates;
    static byte[] fieldTypes;
    static byte[] fieldRanks;
    static short[] unitIcons;
    /**
     * 单位名数组。
     */
    static String[] unitNames;
    static byte[] unitKinds;
    static String[] unitTitles;
    static String[] unitTips;
    static byte unitMode;
    public static final int RESULT_NONE = 0;
    public static final int RESULT_MINUS_1 = -1;
    public static final int RESULT_MINUS_2 = -2;
    public static final int RESULT_MINUS_3 = -3;
    public static byte pageType;
    public static short[] pageSizes;
    public static long[] pageIds;
    public static int pageParamA;
    public static int pageParamB;
    public static int pageParamC;
    // 兵种限制：兵种及其所需的最低兵力
    /** 兵种与所需兵数的对应表 */
    private static short[] bufferShorts;
    private static int[] bufferInts;
    private static int[] armyTotals;
    private static int[] armyReserves;
    private static int[] recordSums;
    static int[] recordLimits;
    private static int[] secondSums;
    private static int[] secondLimits;
    private static int[] unitTotals;
    private static int[] unitReserves;
    /**
     * 单位数量数组。
     */
    static int[] unitCounts;
    static int[] unitValues;
    static int[] unitMaxes;
    static short[] unitX;
    static short[] unitY;
    static String[] unitLabels;
    /**
     * 单位等级数组。
     */
    static byte[] unitLevels;
    static String[] unitOwners;
    static String[] unitCities;
    static long[] unitIds;
    static long[] unitStartTimes;
    static long[] unitEndTimes;
    /**
     * 单位标志数组。
     */
    static byte[] unitFlags;
    static String[] unitDescs;
    static short[] unitFrames;
    static short[] unitCaps;
    static byte[] unitStates;
    static byte[] unitTypes;
    static byte[] unitRanks;
    static int[] unitPowers;
    static int[] unitLoads;
    static int[] unitSpeeds;
    static int[] unitCosts;
    static int[] unitTimes;
    static int[] unitScores;
    static short[] unitBox;
    private static int[] cacheValues;
    private static int[] cacheCounts;
    static int detailTop;
    static int detailRow;
    static int detailCount;
    static final int MODE_ZERO = 0;
    static final int MODE_ONE = 1;
    static final int MODE_TWO = 2;
    static final int MODE_THREE = 3;
    static final int MODE_FOUR = 4;
    static final int MODE_FIVE = 5;
    static final int MODE_SIX = 6;
    static final int MODE_TEN = 10;
    /**
     * Screen size and all values derived from it are read once, when the class loads. They are not
     * refreshed if the screen size changes later.
     */
    // ==================== UI 组件 ====================
    /**
     * These sizes are computed once when the class loads and do not follow later screen or
     * line-height changes. At width 240, barUnit is 5 and buttonWidth is 50. At 480 they are 10
     * and 60.
     */
    static int screenWidth = ScriptUtil.getScreenWidth();
    static int screenHeight = ScriptUtil.getScreenHeight();
    /**
     * The edge gap scales with screen width at 5/240 in integer math. A width of 240 gives 5, 480
     * gives 10, and 320 gives 6.
     */
    static int edgeGap = screenWidth * 5 / 240;
    static int scrollOffset = 0;
    static int buttonHeight = TipDialog.getFrameWidth(8);
    /**
     * Button widths add a fixed 40, 60 or 80 px to twice the edge gap. For example, edgeGap 5
     * gives 50, 70 and 90.
     */
    static int buttonWidthSmall = edgeGap * 2 + 40;
    static int buttonWidthMedium = edgeGap * 2 + 60;
    static int buttonWidthLarge = edgeGap * 2 + 80;
    // 字体高度
    /** Height of text line. */
    static int lineHeight2 = ScriptGraphics.getLineHeight();
    static long lastId = -1L;
    /**
     * 上次索引。
     */
    static int lastIndex = -1;
    static short[] EMPTY_SHORTS = {2969, 2970, 12085, 2971, 2972, 2973, 2974};
    static int entryCount2 = -1;
    static String titleText = "";
    static String tipText = "";
    public static String hurdleText = "";
    public static boolean adjusting = false;
    static int startCount = 0;
    static int doneCount = 0;
    static long lastTick = 0L;
    static byte phase1 = -1;
    static String expedGeneKey = "expedGene";
    static String panelId = "";
    static String panelName = "saohuang";
    /**
     * These positions are computed from TipDialog's panel fields during static initialisation.
     * Later changes to the panel do not move them unless they are reassigned.
     */
    /**
     * This is derived from Painter.panelX despite its name. drawSweepPanel uses it as the text x
     * origin.
     */
    static int startY = TipDialog.panelX - 15;
    static int textY = TipDialog.panelY + TipDialog.getFrameWidth(9) - 15;
    static int titleY = TipDialog.panelWidth + 30;
    /**
     * Bottom edge is the panel height minus frame 9 plus 25 pixels. With a panel height of 300 and
     * a frame of 40, this gives 285.
     */
    static int bottomY = TipDialog.panelHeight - TipDialog.getFrameWidth(9) + 25;
    static String emptyText = "";
    static String emptyTextAlt = "";
    static String emptyTextExtra = "";
    /** 扫荡输入值 */
    static int batchCount = 1;
    static byte[][] pairFlags = {{0, 0}, {0, 0}};
    static String expedInfoAlias = "expedinfo";
    static String line1 = "";
    static String line2 = "";
    static String line3 = "";
    /**
     * Each pair holds two resource ids for one tab; index 6 comes first in the tab order.
     */
    static short[][] buttonRects = {{2304, 2297}, {2305, 2298}, {2306, 2299}, {2307, 2300}, {2308, 2301}, {2309, 2302},
            {2343, 2342}};
    static final short[][] detailRects = {{2379, 2378}, {2383, 2382}, {3276, 3275}};
    static byte guideState = -1;
    // ==================== 运行时状态 ====================

    /** 出征类型 */
    // 远征类型
    static int expedType;
    /** 界面状态：0=列表 1=按钮区 3=按钮锁定 */
    static byte expedState;
    static short[] recordLevels2;
    static short[] recordStates2;
    static short[] recordExtras2;
    static short[] recordCounts2;
    static short[] recordXs;
    static short[] recordYs;
    static short[][] recordTables;
    static int recordCount;
    static int pageMode;
    static int gachaLevel;
    /**
     * 屏幕模式。
     */
    static int screenMode;
    static final int TAB_THREE = 6;
    static final int TAB_FOUR = 8;
    static int armyResult;
    // ===== 远征状态字段 =====
    // 远征流程步骤
    static int expedStep;
    static long expedKey;
    // 目标ID
    static long expedId = -1L;
    static long[] extraIds;
    static long[] entryIds64;
    static int selectedIndex;
    static byte pendingFlag;
    static int pendingValue;
    public static byte viewMode;
    static int buttonFocus;
    static byte actionState;
    static int pendingCount2;
    // 已选中出征的武将，未选中的位置为 -1
    /** 已选将领槽位，-1 表示空 */
    static long[] slotIds;
    // 候选武将：可出征的排在前面
    /** 候选将领 ID */
    static long[] candidateUnits;
    static long[] cityCosts;
    static byte phase3;
    // 面板宽度
    static int panelWidth;
    static short[] entryIcons;
    static short[] entryLevels;
    static String[] entryDesc;
    static String[][] subNames;
    static short[][] subCodes;
    static byte[][] subLevels;
    static byte[][] subStates;
    static byte[][] extraFlags;
    static int[][] extraSizes;
    static byte[][] subExtras;
    static int[][] subCounts;
    static String[] countryNames;
    static byte[] fiefTypes;
    static byte[] extraLevels;
    static short[] extraX;
    static short[] extraY;
    static int[] costsA;
    static int[] costsB;
    static String[] fiefDesc;
    static String[][] extraTexts;
    static short[][] troopIds;
    static byte[][] extraTypes;
    static byte[][] extraKinds;
    static int listPage;
    /** Unit size for dynamic spacing. */
    /** Small horizontal grid cell, proportional to the screen width. */
    static int barUnit = screenWidth * 5 / 240;
    // 底部按钮高度
    static int bottomBarHeight = TipDialog.getFrameWidth(8);
    /** Width of the standard button and of a wide button. */
    static int buttonWidth = barUnit * 2 + 40;
    /**
     * Button width is two bar units plus 60 pixels.
     */
    static int btnWide = barUnit * 2 + 60;
    // 到达时间框高度
    static int lineHeight = ScriptGraphics.getLineHeight();
    static long noTime = -1L;
    static int selectedIndex4 = -1;
    static int inputMode;
    static int tabIndex;
    static int flag;
    /** 目标描述，空或"无"表示没有目标 */
    static String guardTag;
    /** 当前按钮标识 */
    static String pendingText;
    /** 目标城池规模，决定最低带兵数 */
    /**
     * 城市的规模。
     */
    static byte cityScale;
    static long generalListKey = -1L;
    static String inputValue = "";
    static final int MARGIN2 = 10;
    // 信息面板第二段文本
    static String armyText;
    // 信息面板焦点：0列表 1按钮
    static int expedPhase;
    static String[] buttonNames;
    static short[] buttonBounds;
    // 面板高度
    /** Height of the header panel and of each list row. */
    static int panelHeight = TipDialog.getFrameWidth(8);
    // 行军消耗
    static int armyCost;
    // 到达时间
    static long arriveTime;
    static int mainStatus;
    static short mainX;
    static short mainY;
    static int minIndex = 0;
    static int maxIndex = 0;
    static byte pendingAction5 = -1;
    /**
     * 封地X。
     */
    static int fiefX;
    /**
     * 封地Y。
     */
    static int fiefY;
    static int phase;
    static final int MARGIN = 12;
    static int slotIndex;
    static boolean loaded;
    static final String ARRIVE_ACTION = "arrive";
    // 时间设置面板控件矩形
    static short[][] garrisonTable;
    /**
     * 城市的等级。
     */
    public static byte level;
    /**
     * 阵营类型
     */
    static byte camp;
    /**
     * 最大容量。
     */
    static int maxCapacity;
    /**
     * 当前容量。
     */
    static int currentCapacity;
    static String leaderName;
    static String cityTitle;
    /**
     * 封地级别。
     */
    static short tier;
    static short posX;
    static short posY;
    /**
     * 封地年龄。
     */
    static int ageHours;
    static int duration;
    /**
     * 联盟/敌对的概率。
     */
    static byte allyChance;
    /**
     * 盟军/敌军的数量范围。
     */
    static short[] allyRange;
    static int selectedCity = 0;
    static byte actionType2;
    static int actionParam;
    /**
     * 城市ID。
     */
    static long cityId;
    /**
     * 城市标识键。
     */
    static String cityKey;
    /**
     * 节点Z。
     */
    static short nodeZ;
    /**
     * 保护模式。
     */
    static byte protectionMode;
    /**
     * 封地ID。
     */
    static long fiefId;
    /**
     * 封地名。
     */
    static String fiefName;
    /**
     * 封地等级。
     */
    static byte fiefLevel;
    /**
     * 封地X。
     */
    static short fiefX2;
    /**
     * 封地Y。
     */
    static short fiefY2;
    /**
     * 来源标题。
     */
    static String sourceTitle;
    /**
     * 产出资源。
     */
    static int outputAmount;
    /**
     * 结算资源。
     */
    static int storageAmount;
    /**
     * 单位阵营数组。
     */
    static byte[] unitRaces;
    /**
     * 单位血量数组。
     */
    static short[] unitHp;
    /**
     * 封地类型。
     */
    /**
     * Selects which target is shown: 0 player, 1 city, 2 fief.
     */
    // 0-玩家 1-城 2-封地
    static byte fiefKind;
    /**
     * 城主ID。
     */
    static long ownerIdA;
    /**
     * 城主名。
     */
    static String ownerNameA;
    /**
     * 城主等级。
     */
    static byte ownerLevel;
    /**
     * 城市名。
     */
    static String ownerCity;
    /**
     * 城市类型。
     */
    static byte cityKind;
    /**
     * 职位。
     */
    static String ownerRank;
    /**
     * 联盟名。
     */
    static String ownerAlliance;
    static String ownerRole;
    static long NO_TIME = -1L;
    static int countA;
    static int countB;
    /**
     * 待操作消息。
     */
    static String pendingMsg;
    /**
     * 待操作目标。
     */
    static String pendingTarget;
    static byte loadedFlag;
    /**
     * 操作名数组。
     */
    static String[] actionNames;
    /**
     * 上次参数。
     */
    static int lastArg;
    /** Number of rows in the "point" list; -1 until the list is first built. */
    static int entryCount = -1;
    static int statusCode;
    static int wideButtonWidth = barUnit * 2 + 60;
    static String[] missionIcons;
    static short[] panelRect;
    // For list/table.
    static short[] hurdleRect;
    static int leaderIndex;
    static final int STATE_IDLE = 1;
    static final int LIST_TAB_ONE = 3;
    static final int LIST_TAB_TWO = 5;
    static final int EXPED_TYPE_CITY = 7;
    static final int EXPED_TYPE_FIEF = 8;
    static byte actionType7;
    static int flowState;
    public static byte pendingType7;
    static String captureKey;
    static int captureStep2;
    static int cursor;
    static short savedFief;
    static int savedItem1;
    static int savedItem2;
    static int savedItem3;
    static String[] entryNames;
    static byte[] entryKinds;
    static int[] entryXs;
    static int[] entryYs;
    static byte[][] subKinds;
    static short[][] subIds;
    static byte[][] subFlags;
    static long[] alliedIds;
    static String[] alliedNames;
    static byte[] alliedLevels;
    static String[] alliedTitles;
    static byte[] alliedTitleLevels;
    static String[] baseOwnersB;
    static byte[] baseFlagsB;
    static String[] alliedWalls;
    static short[] baseXB;
    static String fiefKey;
    static short rankA;
    static short rankB;
    static String ownerName2;
    static long[] armyCounts;
    static String[] cityNames2;
    static String[] nobleLeaders;
    static byte[] levels;
    static short[] levelF;
    static short[] idF;
    static String[] missionNotes;
    static byte[] levelA;
    static byte[] levelAB;
    static byte[] eventLevels;
    static String[] countryCodes;
    static byte[] countryStatus;
    static long[] armyA;
    static String taskNote;
    static String[] guardNames;
    static byte[] guardLevels;
    static String[] nameH;
    static short[] levelH;
    static short[] levelI;
    static byte[] kindH;
    static long[] armyB;
    static byte[] flagC;
    static byte[] flagD;
    static int navSlotX;
    static final int TEXT_PAD_8 = 14;
    static final int ICON_SIZE = 8;
    static final int BORDER_WIDTH = 9;
    static final int MARGIN_SMALL = 10;
    static final int MARGIN_MEDIUM = 11;
    static final int LINE_GAP = 12;
    static int detailMode;
    static byte infoPage;
    // 标签页内容区矩形
    static short[] panelRect2;
    static int dialogAction;
    static short[] fiefX3;
    static short[] fiefY3;
    static short[] fiefCounts;
    static byte[] eventKinds;
    static String[] countryNames2;
    static short[] countryIcons;
    static short[] imageIds = {2969, 2970, 12085, 2971, 2972, 2973, 2974};
    static long[] cityIdCache;
    static int cityIdIndex;
    static String cityNote;
    static long[] rewardCache;
    public static byte cityOwnerTitle;
    static byte talentBonus;
    static byte attackSlot;
    /**
     * 当前选中的动作
     */
    static String pendingAction2;
    static int cityCount;
    static int listType;
    static int selectedRow;
    static int battleStage;
    static long battleId;
    static String[] menuLabels;
    static int frameCount;
    static long[] thirdCityIds;
    static byte[] thirdCityLevels;
    static String[] thirdCityNames;
    static short[] thirdCityY;
    static short[] thirdCityX;
    static byte[] thirdTalentTypes;
    static byte[] thirdTalentBonuses;
    static int[] thirdGuardCount;
    static int[] thirdGuardMax;
    static int[] thirdFiefMax;
    // [0] 最大页码, [1] 当前页码
    static short[] pageInfo;
    static long[] firstCityIds;
    static byte[] firstCityLevels;
    static String[] firstCityNames;
    static short[] firstCityX;
    static short[] firstCityY;
    static byte[] firstTalentTypes;
    static byte[] firstTalentBonuses;
    static int[] firstGuardCount;
    static int[] firstGuardMax;
    static int[] firstFiefMax;
    static int[] firstFiefCount;
    static short[] firstWallLevels;
    static short[] firstRoadLevels;
    static String[] firstLordNames;
    static byte[] firstLordLevels;
    static String[] firstCountryNames;
    static String[] firstCitySuffixes;
    static byte[] firstHelpChances;
    static int[] thirdFiefCount;
    static short[] thirdWallLevels;
    static short[] thirdRoadLevels;
    static String[] thirdLordNames;
    static byte[] thirdLordLevels;
    static String[] thirdCountryNames;
    static String[] thirdCitySuffixes;
    static byte[] thirdHelpChances;
    static short[][] thirdHelpRanges;
    static long[][] thirdRewards;
    static long[][] secondRewards;
    static short[][] firstHelpRanges;
    static long[][] firstRewards;
    static long[] secondCityIds;
    static byte[] secondCityLevels;
    static String[] secondCityNames;
    static short[] secondCityX;
    static short[] secondCityY;
    static byte[] secondTalentTypes;
    static byte[] secondTalentBonuses;
    static int[] secondGuardCount;
    static int[] secondGuardMax;
    static int[] secondFiefMax;
    static int[] secondFiefCount;
    static short[] secondWallLevels;
    static short[] secondRoadLevels;
    static String[] secondLordNames;
    static byte[] secondLordLevels;
    static String[] secondCountryNames;
    static String[] secondCitySuffixes;
    static byte[] secondHelpChances;
    static short[][] secondHelpRanges;
    static int scrollTarget = 0;
    static int actionType;
    static int pendingCount;
    static short[] cursorRect;
    static short[] menuRectAlt;
    static byte focusState;
    static int subMode;
    static int dialogHeight;
    static int dialogX;
    static int dialogY;
    // 到达时间文本
    static String arriveTimeText;
    // 明天的到达时间文本
    static String teamTimeText;
    // 今天的到达时间文本
    static String resetText;
    // true=今天 false=明天
    static boolean exactFlag;
    // 菜单返回按钮矩形
    static short[] toggleRect;
    // 菜单焦点：0内容区 1返回按钮
    static byte phase2;
    // 当前标签页
    static byte menuChoice;
    // 详情页按钮矩形
    static short[] boxRect;
    // 当前子页面
    static int pendingAction3;
    // 基准时间
    static long baseMillis;
    // 面板间距
    static int rowGap = 0;
    // 输入的时
    static String hourText = "";
    // 输入的分
    static String minuteText = "";
    // 输入的秒
    static String secondText = "";
    static int recallMode;
    static int adjustStep;
    static long recallTargetId;
    static int viewIndex;
    static final String DETAIL_KEY = "detail";
    static int itemCount;
    static final int STATE_INIT = 0;
    static final int STATE_REFRESH = 1;
    static final int STATE_MAIN = 10;
    static short[] extraRect;
    static long[] fiefIds;
    static byte fiefPage;
    static boolean fiefSelected;
    static int detailSelection;
    static int detailTab;
    static short[] detailListRect;
    public static final int PAGE_SIZE = 40;
    static final String EXPED_INFO = "expedinfo";
    static String fiefTitle;
    static String fiefText;
    static int fiefSlot;
    static final String ARRIVE = "arrive";
    static short[][] arriveRects;
    static int arriveIndex;
    static int fiefQueryState;
    static byte garrisonFlag;
    static long[] garrisonIds;
    static long[] garrisonHeroIds;
    static String[] garrisonResources;
    static int fiefTier;
    static int actionResult;
    static byte garrisonSelection;
    static byte garrisonType;
    static int listHeight;
    public static int fiefTotal;
    public static int fiefMax;
    static short[] firstButtonRect;
    static short[] secondButtonRect;
    static short[] fourthButtonRect;
    static short[] thirdButtonRect;
    static long detailTotal;
    static byte[][] fiefMemberFlags;
    static int[][] fiefMemberValues;
    static String[] fiefTypeNames;
    static short[] fiefPosX;
    static short[] fiefPosY;
    static String[] fiefOwnerNames;
    static String[] fiefOwnerGuilds;
    static int[] fiefFirstValues;
    static int[] fiefSecondValues;
    static int[] fiefThirdValues;
    static int[] fiefFourthValues;
    static String[] fiefDescriptions;
    static byte[][] fiefTroopTypes;
    static short[][] fiefTroopCounts;
    static byte[][] fiefTroopLevels;
    static String[][] fiefMemberNames;
    static short[][] fiefMemberIcons;
    static byte[][] fiefMemberLevels;
    static byte[][] fiefMemberGrades;
    static long[] entryIds;
    static byte[] entryTypes;
    static String[] entryTitles;
    static byte[] entryStates;
    static String[] entryNotes;
    static String[] entryDescriptions;
    static short[] entryImages;
    static String[] mailTitles;
    static short[] mailSenderIds;
    static short[] mailPortraits;
    static byte[] recordKinds;
    static int[] recordAmounts;
    static int[] recordRewards;
    public static byte favoriteFlag;
    static int favoriteType;
    static int[] recordCosts;
    static short[] recordIconIds;
    static short[] recordImageIds;
    static String[] recordSenders;
    static String[] recordReceivers;
    static byte[] recordReadFlags;
    static short[][] recordItemIds;
    static long[][] recordItemKeys;
    static short[][] buildIds;
    static String[] buildNames;
    static byte[][] buildTypes;
    static byte[][] buildLevels;
    static short[] buildIcons;
    static String[] buildTitles;
    static String[] buildDescriptions;
    static int[] buildCosts;
    static int[] buildTimes;
    static byte[][] buildRequirementTypes;
    static byte[][] buildRequirementLevels;
    static String[][] buildRequirementNames;
    static byte[][] buildFlags;
    static byte[][] buildStates;
    static byte[][] buildKinds;
    static int[][] buildValues;
    private static int[] recordOffsets;
    private static int[] recordLengths;
    static int scaleUnit = ExpeditionPage.screenWidth * 5 / 240;
    static int returnButtonWidth = ExpeditionPage.scaleUnit * 2 + 40;
    static int garrisonButtonWidth = ExpeditionPage.scaleUnit * 2 + 60;
    static short[] tabImageIds = {2969, 2970, 12085, 2971, 2972, 2973, 2974};
    static int fiefCount = -1;
    static long lastTime = 0L;
    static String currentTab = "expedinfo";
    static String filterText = "";
    static String searchText = "";
    static final short[][] detailTabImages = {{2379, 2378}, {2383, 2382}, {3276, 3275}};
    static int pendingAction;
    static long ownerId;
    static String cityLord;
    static byte cityBonus;
    static byte garrisonMode;
    static int result;
    static int extraIndex;
    static short[][] buttonRects2;
    static short[][] activeRects;
    static byte selectedFlag;
    static int totalCount;
    static String pendingText2;
    static long[] FiefIds;
    static String[] btnNames;
    static int type;
    static byte dataMode;
    static int selectedIndex3;
    static long[] dataIds;
    static long[] cacheIds;
    static String[] extraTitles;
    static short[][] extraRects;
    static short[] baseYB;
    static int[] capacityListA;
    static int[] mailTimesRaw;
    static int[] armyBases;
    static short[] armyIconsA;
    static short[] armyIconsB;
    static long[] buildIds2;
    static byte[] buildTypes2;
    static short[] buildX;
    static short[] buildY;
    static int[] buildCostA;
    static int[] buildCostB;
    static String[][] buildSubNames;
    static byte[][] buildSubTypes;
    static byte[][] buildSubLevels;
    static byte[][] buildSubFlags;
    static int[][] buildSubValues;
    static long[] longValsA;
    static String[] sideNamesB;
    static String[] sideTitlesB;
    static byte[] bytesA;
    static byte[] bytesC;
    static byte[] bytesD;
    static String[] sideOwnersB;
    static short[] shortsA;
    static short[] shortsB;
    static String[] sideTagsB;
    static byte[] bytesE;
    static byte[] bytesG;
    static byte[] bytesH;
    static int[] intsA;
    static int[] intsC;
    static short[] shortsJ;
    static byte[] bytesN;
    static String[] stringsK;
    static String[] stringsL;
    static int[] intsE;
    static int[] intsF;
    static short[] rosterRectB;
    static short[] rosterRectC;
    static byte[] bytesI;
    static byte[] bytesJ;
    static String[] cityNamesList;
    static byte[] bytesL;
    static byte[] bytesM;
    static int[] intsG;
    static int[] intsI;
    static int[] intsK;
    static int[] intsL;
    static short[] shortsI;
    static int pendingType;
    static int savedState;
    static long[] collectFieldIds;
    static short[] buttonsRect;
    static byte focusArea;
    static int tacticIndex;
    static long[] cityIds;
    static int dataFlag;
    static long dataId;
    static int recallFieldIndex;
    static int recallUnitIndex;
    static String[] collectFieldNames;
    static byte[] collectFieldTypes;
    static int[] collectFieldOutputs;
    static String[][] collectFieldGarrisons;
    static long[] tacticGeneralIds;
    static String[] tacticGeneralNames;
    static byte[] tacticGeneralLevels;
    static String[] tacticLordNames;
    static byte[] tacticLordLevels;
    static String[] tacticGeneralCities;
    static long[] tacticCityIds;
    static byte[] tacticCityCountries;
    static String[] tacticCityNames;
    static short[] tacticCityYs;
    static short[] tacticCityXs;
    static String[] tacticCityLords;
    static byte[] tacticCityLordLevels;
    static long[] tacticFieldIds;
    static String[] tacticFieldNames;
    static int[] tacticFieldOutputs;
    static String[][] tacticFieldGarrisons;
    static String[] bornGeneralNames;
    static String[] bornLordNames;
    static byte[] bornLordLevels;
    static byte[] bornGeneralLevels;
    static long[] collectGeneralIds;
    static String[] collectGeneralNames;
    static String[] collectLordNames;
    static byte[] collectLordLevels;
    static byte[] collectGeneralLevels;
    static String[] collectGeneralCities;
    static long[] collectCityIds;
    static byte[] collectCityCountries;
    static String[] collectCityNames;
    static short[] collectCityXs;
    static short[] collectCityYs;
    static short[] foreignGarrisonCounts;
    static String[] foreignLordNames;
    static byte[] foreignLordLevels;
    static String[] foreignCitySuffixes;
    static byte loadAction;
    static short[] collectCityGarrisonMax;
    static short[] collectCityGarrisons;
    static String[] collectCityLords;
    static byte[] collectCityLordLevels;
    static byte[] foreignCountries;
    static String[] foreignCityNames;
    static short[] foreignCityXs;
    static short[] foreignCityYs;
    static short[] foreignGarrisonMax;
    static int refreshCount;
    static int fontHeight = ScriptGraphics.getLineHeight();
    static int panelRight = TipDialog.screenWidth - 15;
    static int panelBottom = ScriptUtil.getScreenHeight() - TipDialog.getFrameWidth(9) + 25;
    static short[] frameRect;
    static short[] infoRect;
    static final int STEP_MENU = 11;
    static long[] rewardBuffer;
    public static final int EXTRA_WIDTH = 40;
    static short[] option1Rect;
    static short[] option2Rect;
    static short[] option4Rect;
    static short[] option3Rect;
    static long expedTargetId;
    static int cityIndex;
    static int osgeCount;
    static int pendingCallCount;
    static final int FILTER_TERRITORY_1 = 1;
    /** Width of popup menu. */
    static int popupWidth = ExpeditionPage.barUnit * 2 + 80;
    static int fiefIndex = -1;
    static short[] emptyShorts = {};
    static int geneX = TipDialog.panelX + TipDialog.getFrameWidth(9) - 15;
    static int geneWidth = TipDialog.panelWidth + 30;
    static int geneHeight = TipDialog.bottomY - TipDialog.getFrameWidth(9) + 25;
    static String nameText = "";
    static String descText = "";
    static byte[][] zeroTable = {{0, 0}, {0, 0}};
    static String sceneText = "";
    static byte adjustState;
    static final int SCREEN_EXPED = 10;
    static final int SCREEN_EXPED_INFO = 12;
    static final int MAX_ROWS = 3;
    static long recallKey;
    static int adjustPanelWidth;
    static int selectedIndex2;
    static int adjustPanelHeight;
    static int pendingCount3;
    static long lastValue;
    static byte[] expedLocked;
    static int commandFlag;
    static String[] buildDescs;
    static byte[][] buildSubA;
    static byte[][] buildSubB;
    static byte initState = -1;
    static byte[] generalStatus;
    static short[] leftButtonRect;
    static short[] rightButtonRect;
    static short[][] rowLevels;
    static short[] middleButtonRect;
    static int focusIndex;
    static long pendingTime;
    static int subState;
    public static byte collectOk;
    static int collectResult;
    static short[] pageDimensions;
    static short[] recordPosX;
    static short[] recordPosY;
    static byte[] recordCamps;
    static int[] recordAttack;
    static int[] recordDefense;
    static int[] recordTroops;
    static int[] recordMaxTroops;
    static int[] recordMaxPower;
    static int[] recordPower;
    static short[] recordRange;
    static short[] recordSpeed;
    static String[] recordOwnerNames;
    static byte[] recordOwnerTypes;
    static String[] recordAllianceNames;
    static String[] recordDescriptions;
    static byte[] recordIconFlags;
    static long[][] secondLinks;
    static short[][] recordSizes;
    static long[][] recordLinks;
    static short[] secondPosX;
    static short[] secondPosY;
    static byte[] secondCamps;
    static int[] secondAttack;
    static int[] secondDefense;
    static int[] secondTroops;
    static int[] secondMaxTroops;
    static int[] secondMaxPower;
    static int[] secondPower;
    static short[] secondRange;
    static short[] secondSpeed;
    static String[] secondOwnerNames;
    static byte[] secondOwnerTypes;
    static String[] secondAllianceNames;
    static String[] secondDescriptions;
    static byte[] secondIconFlags;
    static short[][] secondSizes;
    private static int[] recordExtraA;
    private static int[] recordExtraB;
    private static int[] secondExtraA;
    private static int[] secondExtraB;
    static final int colWidth = 15;
    static final int gridGap = 16;
    static byte[] rowFlags;
    static final int MODE_COUNT = 3;
    static int[] fiefStone;
    static int[] fiefIron;
    static int valueA;
    static int valueB;
    static byte subMode2;
    static long[] memberIds;
    static String[] memberNames;
    static String[] memberTitles;
    static byte[] memberLevels;
    static byte[] memberKinds;
    static byte[] memberStates;
    static byte[] memberFlags;
    static String[] eventNames;
    static byte[] eventTypes;
    static String[] eventOwners;
    static String[] eventIcons;
    static short[] eventValues;
    static String taskTitle;
    static final int FLAG_ON = 1;
    static int bottomY20 = (TipDialog.panelY + TipDialog.panelHeight) - TipDialog.getFrameWidth(9) + 25;
    static int posA;
    static int posB;
    static String[] fiefLeaders;
    static byte[] bytesB;
    static byte[] bytesF;
    static int[] intsB;
    private static int[] targetLevels;
    private static int[] targetLancers;
    static int[] intsD;
    static byte[] bytesK;
    static int[] intsH;
    static int[] intsJ;
    static int[] targetLights;
    static int[] pointsTotal;
    private static int[] intsP;
    private static int[] intsO;
    static int rowLimit;
    /** Internal padding used by every dialogue and card. */
    static final int PAD = 4;
    static String SectionId = "expedGene";
    static int pointX;
    static int showStartY;


    // Handles input for the point hurdle dialog; returns the confirm result or -1.
    static int handleHurdleInput() {
        // 3 is the button group mode used while the buttons hold focus.
        int focusedMode = 3;
        byte selected = ItemGroups.getSelectedIndex("pointHurdle");
        // The scroll bar is updated in mode 3 while the text pane has focus (hurdleState 0) and in
        // mode 2 once focus has moved to the buttons, so only one of the two reacts to input
        // fully.
        int scrollResult = PanelManager.handlePanelInput("pointHurdle", hurdleState == 0 ? 3 : 2);
        // The text pane gives up focus to the buttons either when the scroll bar reports result 2
        // or when its position entry (index 3) has reached its limit entry (index 7), so text that
        // is already scrolled to the end, or fits without scrolling, never keeps focus.
        if (scrollResult == 2 || PanelManager.getPanelRect("pointHurdle")[3] >= PanelManager.getPanelRect("pointHurdle")[7]) {
            hurdleState = 1;
            // The pointer is cleared only for scroll result 2, so the same pointer event is not
            // also taken as a button press in this frame.
            if (scrollResult == 2) {
                ScriptSystem.updateCounters();
            }
        }
        // Focus goes back to the text pane only from the first button (index 0). Key 1 pressed
        // sets the state, and key 1 held clears the keys so a long press does not repeat.
        if (selected == 0) {
            if (ScriptSystem.hasState(1)) {
                hurdleState = 0;
            }
            if (ScriptSystem.hasFlag(1)) {
                ScriptSystem.resetCounters();
            }
        }
        // These two keys both move focus to the buttons. The first selects the last button (count
        // - 1) and the second selects the first button (0). TipDialog input is reset and the keys
        // are cleared so the key does not also reach the button group in this frame.
        if (ScriptSystem.hasState(262144)) {
            TipDialog.startPressDelay();
            hurdleState = 1;
            ItemGroups.setSelectedIndex("pointHurdle", ItemGroups.getItemCount("pointHurdle") - 1);
            ScriptSystem.resetCounters();
        } else if (ScriptSystem.hasState(131072)) {
            TipDialog.startPressDelay();
            hurdleState = 1;
            ItemGroups.setSelectedIndex("pointHurdle", 0);
            ScriptSystem.resetCounters();
        }
        // The button group runs in focused mode 3 only while hurdleState is 1, and in mode 2
        // otherwise, which mirrors how the scroll bar mode is picked above.
        String action = ItemGroups.moveSelection("pointHurdle", hurdleState != 1 ? 2 : focusedMode);
        int result;
        // The action string is matched by its last character. A suffix of "2" runs the confirm
        // logic and passes its result through. A suffix of "1", or anything else, gives -1. Keys
        // are cleared on either suffix so the press is used once.
        if (action.endsWith("2")) {
            ScriptSystem.resetCounters();
            result = confirmHurdle();
        } else if (action.endsWith("1")) {
            ScriptSystem.resetCounters();
            result = -1;
        } else {
            result = -1;
        }
        // Returns 0 only when confirmHurdle returns 0, which happens only when button 1 was
        // selected. Every other path returns -1.
        return result;
    }

    // Strips leading zeros from a numeric string; an all-zero string is returned unchanged.
    public static String trimLeadingZeros(String text) {
        if (text != null && ScriptUtil.isNumeric(text)) {
            int start = 0;
            // Scans for the first non-'0' character. If the end is reached, every character is '0'
            // and start is reset to 0, so the whole string is kept. For example, "00420" becomes
            // "420", "7" stays "7", and "000" stays "000" rather than becoming empty.
            while (true) {
                if (start >= text.length()) {
                    start = 0;
                    break;
                }
                if (text.charAt(start) != '0') {
                    break;
                }
                start++;
            }
            text = text.substring(start, text.length());
            return text;
        }
        return text;
    }

    /**
     * Acts on the currently selected hurdle button. With button 0, the tab's attackMode 1 shows the main
     * view and changes to scene 60, and attackMode 2 opens the VIP page (VipPanel.open(2)). Any other
     * attackMode does nothing. Button 0 still returns -1 after navigating. Only button 1 returns
     * 0.
     */
    static int confirmHurdle() {
        int done = 0;
        byte selected = ItemGroups.getSelectedIndex("pointHurdle");
        if (selected == 0) {
            if (attackMode == 1) {
                BattleInfoPanel.open(0, 1);
                SceneManager.setScene(60);
            } else if (attackMode == 2) {
                VipPanel.open(2);
            }
        } else if (selected == 1) {
            return done;
        }
        return -1;
    }

    /**
     * Draws the hurdle frame, the scroll bar along its right edge, the scrolled text and the
     * buttons. It reads hurdleRect as {x, y, width, height}, so that array must be set before the
     * first draw.
     */
    static void drawHurdle() {
        TipDialog.drawPanel(5, hurdleRect[0], hurdleRect[1], hurdleRect[2], hurdleRect[3]);
        // The scroll bar sits 5 px inside the right border and spans the full box height.
        PanelManager.showPanel("pointHurdle", hurdleRect[0] + hurdleRect[2] - 5, hurdleRect[1], hurdleRect[3]);
        // Entry 5 of the scroll state is the scroll offset. It is subtracted from the text y so
        // the text moves up as the bar moves down.
        short scrollY = PanelManager.getPanelRect("pointHurdle")[5];
        ScriptGraphics.setColor(3328089);
        String text = "";
        // attackMode 1 shows loaded text 611, attackMode 2 shows hurdleText, and any other mode
        // draws an empty string.
        if (attackMode == 1) {
            text = TextLoader.getText(611, "di_\u8bf4\u660e\u51fa\u5f81\u65e0\u635f", (String[][]) null);
        } else if (attackMode == 2) {
            text = hurdleText;
        }
        // The clip rectangle starts 5 px inside the frame and is 20 px narrower than the box,
        // leaving room for the scroll bar on the right. It is 10 px shorter, giving a 5 px margin
        // above and below. Text scrolled above the box is clipped, not drawn over the frame.
        ScriptGraphics.getWrappedTextHeight(text, hurdleRect[0] + 5, hurdleRect[1] + 5 - scrollY, hurdleRect[0] + 5,
                hurdleRect[1] + 5, hurdleRect[2] - 20, hurdleRect[3] - 10);
        ItemGroups.getSelectedIndex("pointHurdle");
        // Buttons are drawn as focused only while hurdleState is 1, matching the focus rules in
        // handleHurdleInput.
        ItemGroups.drawGroup("pointHurdle", hurdleState == 1, true);
    }

    /**
     * Builds the detail layout: the "detail" tab bar below a header, two bottom buttons, and a
     * content box between the tab images and the buttons. It must run after TipDialog's panel
     * fields are set, because every position is derived from them.
     */
    static void initDetail() {
        TabBar.removeTab("detail");
        int threeLines = lineHeight2 * 3;
        // The header is three text lines tall but never less than 60 px. For example, a line
        // height of 16 gives 48, raised to 60, and a line height of 24 gives 72.
        int headerHeight = threeLines < 60 ? 60 : threeLines;
        int left = TipDialog.panelX + 5;
        // Tabs start below the header, the dialog title and a 10 px gap. For example, a 60 px
        // header and a 30 px title put top at 100.
        int top = headerHeight + TipDialog.getFrameWidth(9) + 10;
        // bottom is the panel's lower edge, and the buttons and content box are laid out upward
        // from it.
        int bottom = TipDialog.panelY + TipDialog.panelHeight;
        int frameHeight = TipDialog.getFrameWidth(8);
        // The tab bar spans from 5 px left of left (the panel x) across the full panel width, and
        // from top down to the panel bottom.
        TabBar.addTab("detail", new short[]{(short) (left - 5), (short) top, (short) TipDialog.panelWidth,
                (short) (bottom - top)});
        TabBar.addItem("detail", new short[]{6271, 6275}, "\u53ef\u6389\u843d\u7269\u54c1");
        TabBar.addItem("detail", new short[]{6274, 6276}, "\u9a7b\u9632\u90e8\u961f");
        // The second tab (index 1) is selected first.
        TabBar.setSelectedIndex("detail", 1);
        // Both buttons use the small width, edgeGap * 2 + 40, and sit 5 px above the panel bottom.
        // A is inset 5 px from the left edge and B is inset 5 px from the right edge. For example,
        // with edgeGap 5 and panel width 220 at x 10, B starts at 10 + 220 - 5 - 50 = 175.
        buttonRectA = new int[]{TipDialog.panelX + 5, bottom - frameHeight - 5, edgeGap * 2 + 40, frameHeight};
        buttonRectB = new int[]{TipDialog.panelX + TipDialog.panelWidth - 5 - (edgeGap * 2 + 40),
                bottom - frameHeight - 5, edgeGap * 2 + 40, frameHeight};
        // The content box starts 5 px below the height of image 1876 under the tabs. It ends 10 px
        // above the top of the buttons, so its height is (bottom - frameHeight - 10) minus its own
        // top.
        detailBox = new short[]{(short) left, (short) (ScriptResourceApi.getImageHeight(1876, 0) + top + 5),
                (short) (TipDialog.panelWidth - 10),
                (short) (bottom - frameHeight - 10 - (top + ScriptResourceApi.getImageHeight(1876, 0) + 5))};
        // The detail view opens in choice state 1 with no entry picked, and detailIndex -1 marks
        // that nothing is selected.
        choiceState = 1;
        detailIndex = -1;
    }

	static int updateSelection() {
		int touchState = TipDialog.getPressDelayState();
		int tabResult = 0;

		if (touchState == 0) {
			if (ScriptSystem.applyFlagsInverted(1, buttonRectA[0], buttonRectA[1], buttonRectA[2], buttonRectA[3])) {
				buttonFocus = 1;
				TipDialog.startPressDelay();
				ScriptSystem.resetCounters();
			} else if (ScriptSystem.applyFlagsInverted(1, buttonRectB[0], buttonRectB[1], buttonRectB[2], buttonRectB[3])) {
				buttonFocus = 2;
				TipDialog.startPressDelay();
				ScriptSystem.resetCounters();
			} else if (ScriptSystem.hasState(131072)) {
				buttonFocus = 1;
				TipDialog.startPressDelay();
				ScriptSystem.resetCounters();
			} else if (ScriptSystem.hasState(262144)) {
				buttonFocus = 2;
				TipDialog.startPressDelay();
				ScriptSystem.resetCounters();
			}
			if (buttonFocus != 0) {
				if (ScriptSystem.hasState(2)) {
					if (buttonFocus < 2) {
						buttonFocus++;
					}
					ScriptSystem.updateCounters();
				} else if (ScriptSystem.hasState(1)) {
					buttonFocus--;
					ScriptSystem.updateCounters();
				} else if (ScriptSystem.hasState(65536)) {
					tabResult = 1;
					ScriptSystem.updateCounters();
				}
			}

			TabBar.handleInput(detailKey, 3);
			int tabIndex = TabBar.getSelectedIndex(detailKey);
			if (detailIndex == tabIndex) {
				int listResult = 0;
				if (detailIndex == 0) {
					listResult = isChoiceFirst();
				} else if (detailIndex == 1) {
					listResult = readArmyChoice();
				}
				if (listResult == 1) {
					buttonFocus = 1;
				} else if (listResult == 2) {
					buttonFocus = 0;
				}
			} else {
				detailIndex = tabIndex;
				if (detailIndex == 0) {
					onOpenDetail();
				} else if (detailIndex == 1) {
					prepareArmyList();
				}
			}
		}

		if (touchState == 2 || tabResult != 0) {
			if (buttonFocus == 1) {
				int showType = inputMode == 0 ? 2 : 3;
				long showId = (inputMode == 0) ? extraIds[selectedIndex] : entryIds64[selectedIndex];
				String name = (inputMode == 0) ? countryNames[selectedIndex] : entryLabels[selectedIndex];
				resumeCapture(null, showType, showId, name);
				phase = 4;
				ScriptSystem.resetCounters();
			} else if (buttonFocus == 2) {
				phase = 0;
				ScriptSystem.resetCounters();
			}
		}
		return -1;
	}

	static void drawDetailPanel() {
		BattleScreen.showNoticeById((short) (inputMode == 0 ? (short) 0xafa : (short) 0xaf2));
		int height = lineHeight * 3;
		if (height < 60) {
			height = 60;
		}

		int boxX = TipDialog.panelX + 5;
		int boxY = TipDialog.closeButtonY + 5;
		int boxW = ScriptUtil.getScreenWidth() - 10;
		int boxH = height;
		TipDialog.drawPanel(5, boxX, TipDialog.closeButtonY + 5, boxW, boxH);

		short iconId = -1;
		String title = "";
		String line1 = "";
		String line2 = "";
		short cost0 = 0;
		short cost1 = 0;

		if (inputMode == 0) {
			iconId = TipDialog.getArrowIcon(PageData3.getValue(fiefTypes[selectedIndex]), 0);
			title = TextLoader.getText(32, "", new String[][]{{"", extraLevels[selectedIndex] + ""}}) + countryNames[selectedIndex];
			line1 = TextLoader.getText(613, "", (String[][]) null) + costsB[selectedIndex] + "/" + TextLoader.getText(614, "", (String[][]) null);
			line2 = TextLoader.getText(1787, "", (String[][]) null) + ":" + costsA[selectedIndex];
			cost0 = extraX[selectedIndex];
			cost1 = extraY[selectedIndex];
		} else if (inputMode == 1) {
			iconId = TipDialog.getArrowIcon(entryIcons[selectedIndex], 0);
			title = entryLabels[selectedIndex];
			int total = 0;
			for (int i = 0; i < subCounts[selectedIndex].length; i++) {
				total += subCounts[selectedIndex][i];
			}
			line1 = TextLoader.getText(1981, "", (String[][]) null) + ":" + total;
			line2 = describeTypeFlags(getTypeFlags(selectedIndex));
			cost0 = entryLevels[selectedIndex];
			cost1 = entryFlags[selectedIndex];
		}

		int anchorY = boxY + (height - ScriptResourceApi.getImageHeight(iconId, 0)) / 2;
		ScriptResourceApi.drawImage(iconId, boxX + 5, anchorY, 0);
		int iconWidth = ScriptResourceApi.getImageWidth(iconId, 0);

		TipDialog.drawTextAt(title + "(" + cost0 + "," + cost1 + ")", boxX + 5 + iconWidth + barUnit, boxY, 0, 16383799);
		TipDialog.drawTextAt(line1, boxX + 5 + iconWidth + barUnit, boxY + height / 3, 0, 3381657);
		TipDialog.drawTextAt(line2, boxX + 5 + iconWidth + barUnit, boxY + height * 2 / 3, 0, 3381657);

		TabBar.render(detailKey);
		if (detailIndex == 0) {
			drawHeader();
		} else if (detailIndex == 1) {
			drawArmyList();
		}

		TipDialog.drawCenteredFrame(buttonRectA[0], buttonRectA[1], 8, buttonRectA[2], inputMode == 0 ? 0xa48 : 0xa42, buttonFocus == 1);
		TipDialog.drawCenteredFrame(buttonRectB[0], buttonRectB[1], 8, buttonRectB[2], 0x9f3, buttonFocus == 2);
		TipDialog.setDirty(true);
	}

	static void onOpenDetail() {
	}

	static int isChoiceFirst() {
		return buttonFocus == 0 ? 1 : 0;
	}

	static void drawHeader() {
		TipDialog.drawPanel(5, detailBox[0], detailBox[1], detailBox[2], detailBox[3]);
		if (inputMode == 0) {
			TipDialog.drawShadowText(fiefDesc[selectedIndex], detailBox[0] + 5, detailBox[1], detailBox[0] + 5, detailBox[1], detailBox[2] - 10, detailBox[3],
					8321219, 0);
		} else {
			TipDialog.drawShadowText(entryLabels[selectedIndex], detailBox[0] + 5, detailBox[1], detailBox[0] + 5, detailBox[1], detailBox[2] - 10, detailBox[3],
					8321219, 0);
		}
	}

	static void prepareArmyList() {
		int itemCount = 0;
		int itemHeight = 55;
		if (inputMode == 0) {
			itemCount = extraTexts[selectedIndex].length;
		} else if (inputMode == 1) {
			itemCount = subNames[selectedIndex].length;
		}

		itemHeight = lineHeight * 2;
		if (itemHeight < 55) {
			itemHeight = 55;
		}

		ListManager.removeList("army");
		if (ListManager.addList("army", detailBox) == 0) {
			for (int i = 0; i < itemCount; i++) {
				ListManager.appendItem("army", itemHeight);
			}
		}
	}

	static int readArmyChoice() {
		int result = 1;
		if (ListManager.getItemCount("army") != 0 || buttonFocus != 0) {
			armyResult = ListManager.updateInput("army", 3);
			if (armyResult >= 10000) {
				armyResult -= 10000;
				result = 2;
			} else if (armyResult <= -100) {
				armyResult = -armyResult - 100;
				result = 2;
			} else if (armyResult != ListManager.getItemCount("army") || buttonFocus != 0) {
				if (armyResult == -1) {
					armyResult = 0;
				}
				result = 0;
			}
		}
		return result;
	}

	static void drawArmyList() {
		if (ListManager.getItemCount("army") == 0) {
			TipDialog.drawPanel(5, detailBox[0], detailBox[1], detailBox[2], ListManager.getStats("army")[3]);
		} else {
			boolean focused = buttonFocus == 0;
			short baseX = detailBox[0];
			int baseY = detailBox[1] - ListManager.getStats("army")[4];
			int width = detailBox[2] - 10;
			int itemHeight = ListManager.getStats("army")[5] / ListManager.getItemCount("army") - 3;

			ListManager.drawList("army", detailBox[0] + detailBox[2] - 5, detailBox[1], detailBox[3]);
			int[] clip = ScriptGraphics.getClip();
			ScriptGraphics.setClip(detailBox[0], detailBox[1] - 3, detailBox[2], detailBox[3]);
			for (int i = 0; i < ListManager.getItemCount("army"); i++) {
				int offset = ListManager.itemOffset("army", i);
				// only rows inside the visible area are drawn
				if (offset - ListManager.getStats("army")[4] <= detailBox[3] && offset - ListManager.getStats("army")[4] + itemHeight > 0) {
					TipDialog.drawPanel(5, baseX, baseY + offset, width, itemHeight);
					short iconId = -1;
					String name = "";
					byte levelMin = -1;
					String general = "";
					String building = "";
					int count = -1;

					if (inputMode == 0) {
						iconId = TipDialog.getArrowIcon(extraRects[selectedIndex][i], 0);
						name = extraTexts[selectedIndex][i];
						levelMin = extraTypes[selectedIndex][i];
						general = GeneralCache.getName(extraKinds[selectedIndex][i]);
						building = BuildingTable.getName(extraFlags[selectedIndex][i]);
						count = extraSizes[selectedIndex][i];
					} else if (inputMode == 1) {
						iconId = TipDialog.getArrowIcon(subCodes[selectedIndex][i], 0);
						name = subNames[selectedIndex][i];
						levelMin = subLevels[selectedIndex][i];
						general = GeneralCache.getName(subStates[selectedIndex][i]);
						building = BuildingTable.getName(subExtras[selectedIndex][i]);
						count = subCounts[selectedIndex][i];
					}

					int anchorX = baseX + 5;
					ScriptResourceApi.drawImage(iconId, anchorX, baseY + offset + (itemHeight - ScriptResourceApi.getImageHeight(iconId, 0)) / 2, 0);
					int iconWidth = ScriptResourceApi.getImageWidth(iconId, 0);
					TipDialog.drawTextAt(name, baseX + 5 + iconWidth + barUnit, baseY + offset, 0, 0xcccccc);
					TipDialog.drawTextAt("(" + TextLoader.getText(32, "", new String[][]{{"", levelMin + ""}}) + general + ")", baseX + 5 + iconWidth + barUnit + ScriptGraphics.getTextWidth(name), baseY + offset, 0, 0xcccccc);
					TipDialog.drawTextAt(building + ":" + count, baseX + 5 + iconWidth + barUnit, baseY + offset + itemHeight / 2, 0, 3328089);

					if (armyResult == i && focused) {
						TipDialog.drawPanel(3, baseX - 2, baseY + offset - 3, width + 4, itemHeight + 6);
					}
				}
			}
			ScriptGraphics.setClip(clip[0], clip[1], clip[2], clip[3]);
		}
	}

	public static void resetSelection() {
		selectedIndex4 = -1;
		noTime = -1L;
	}

	static int runStateMachine() {
		int response = 0;

		if (expedStep == 0) {
			response = handleExpedInput();
		} else {
			if (expedStep == 1) {
				handleTimeInput();
			} else if (expedStep == 9) {
				long selected = pollSelection();
				if (selected == -10L) {
					if (pendingCount2 == 0) {
						return response;
					}
					if (pendingCount2 == 1) {
						expedStep = 8;
						if (expedType != 100 && expedType != 101) {
							startExpedition();
						} else {
							openSweepPanel();
						}
					}
				} else if (selected >= 0L) {
					setExpedId(selected);
					expedStep = 8;
					if (expedType != 100 && expedType != 101) {
						startExpedition();
					} else {
						openSweepPanel();
					}
				} else if (selected <= -100L) {
					BattleView.reset();
					BattleView.setMapId(-selected - 100L);
					SceneManager.setScene(12);
					BattleView.setTab(2);
				}
			} else if (expedStep == 10) {
				int result = getCount();
				if (result == 0) {
					expedStep = 9;
					buildAdjustPanel(listPage);
				} else if (result == 1) {
					if (PageDataStore.getId(selectedIndex4) < 0L) {
						selectedIndex4 = 0;
						noTime = PageDataStore.getId(selectedIndex4);
					}
					if (ProfileSync.fiefId == 0L) {
						ProfileSync.fiefId = noTime;
					}
					BattleView.reset();
					BattleView.setMapId(noTime);
					SceneManager.setScene(12);
					BattleView.setTab(2);
				} else if (result == -100) {
					return response;
				}
			} else if (expedStep == 8) {
				int action;
				if (expedType != 100 && expedType != 101) {
					action = resolveAction();
				} else {
					action = handleInput();
				}
				if (action == 0) {
					return response;
				}
				if (action == 1) {
					if (selectedCount == 0) {
						TipDialog.showTip(TextLoader.getText(616, "", (String[][]) null));
						return -1;
					}
					if (expedType == 102) {
						return -101;
					}
					selectedIds = new long[selectedCount];
					selectedCount = 0;
					for (int i = 0; i < slotIds.length; i++) {
						if (slotIds[i] >= 0L) {
							selectedIds[selectedCount] = slotIds[i];
							selectedCount++;
						}
					}
					sendPreTipInfo(expedType, selectedIds, expedKey);
					TipDialog.showTip(TextLoader.getText(615, "", (String[][]) null));
				} else if (action == 2) {
					pendingCount2 = 1;
					expedStep = 9;
					buildAdjustPanel(listPage);
				} else if (action == 3) {
					if (selectedCount == 0) {
						TipDialog.showTip(TextLoader.getText(617, "", (String[][]) null));
						return -1;
					}
					cityCosts = new long[selectedCount];
					phase3 = 0;
					for (int i = 0; i < slotIds.length; i++) {
						if (slotIds[i] >= 0L) {
							cityCosts[phase3] = slotIds[i];
							phase3++;
						}
					}
					sendBathAddArmy(cityCosts);
					TipDialog.showTip(TextLoader.getText(618, "", (String[][]) null));
				} else if (action == 4) {
					VipPanel.setChoice(0);
				} else if (action == 5) {
					VipPanel.setChoice(1);
				}
			} else if (expedStep == 16) {
				int dialogResult = TipDialog.processTip();
				if (dialogResult == 0) {
					expedStep = 0;
					sendExpedition(expedType, selectedIds, expedKey, (byte) 0, (byte) 0, (byte) 0, -1L);
					TipDialog.showTip(TextLoader.getText(621, "", (String[][]) null));
				} else if (dialogResult == 1) {
					expedStep = 0;
				}
			} else {
				if (ScriptData.consumeDirty()) {
					if (ScriptData.findIndexByKey(expedId) < 0) {
						TipDialog.showTip(expedType == 13 ? TextLoader.getText(619, "", (String[][]) null) : TextLoader.getText(620, "", (String[][]) null));
						return -100;
					}
					actionState = (byte) ScriptData.getState(ScriptData.findIndexByKey(expedId));
				}

				if (expedStep == 3) {
					if (BattleView.updateUseState() == 0) {
						BattleScreen.flushPending = true;
						expedStep = 11;
						initMenu();
					}
				} else if (expedStep == 5) {
					confirmSend();
				} else if (expedStep == 7) {
					confirmRecall();
				} else if (expedStep == 11) {
					if (updateMenu() == 0) {
						return -100;
					}
				} else if (expedStep == 12) {
					handleArmyPopClick();
				} else if (expedStep == 14 && BattleScreen.pollIlluChoice() == 0) {
					expedStep = 11;
				}
			}
			response = -1;
		}

		return response;
	}

	static void finishPending() {
		if (expedStep == 0) {
			drawExpedPanel();
		} else if (expedStep == 1) {
			drawTimePanel();
		} else if (expedStep == 3) {
			BattleView.drawPropPanel();
		} else if (expedStep == 5) {
			closeWindow();
		} else if (expedStep == 7) {
			cancelAction();
		} else if (expedStep == 8) {
			if (expedType != 100 && expedType != 101) {
				drawExpedition();
			} else {
				drawSweepPanel();
			}
		} else if (expedStep == 9) {
			drawSelectList();
		} else if (expedStep == 10) {
			drawAdjustDialog();
		} else if (expedStep == 11) {
			drawMenu();
		} else if (expedStep == 12) {
			drawArmyPopWindow();
		} else if (expedStep == 14) {
			BattleScreen.drawIlluPanel();
		} else if (expedStep == 16) {
			drawExpedPanel();
			TipDialog.paint();
		}
	}

	public static void startExpedition() {

		String[] labels = new String[] { "expedGene_switch", "expedGene_exped", "expedGene_piliang", "expedGene_return" };
		ItemGroups.removeGroup("expedGene", true);
		CommandBuffer.addCommandWithText(labels[0], 8, 2548, 2548, "", buttonWidth);
		CommandBuffer.addCommandWithText(labels[1], 8, 2546, 2546, "", buttonWidth);
		CommandBuffer.addCommandWithText(labels[2], 8, 3710, 3710, "", btnWide);
		CommandBuffer.addCommandWithText(labels[3], 8, 2547, 2547, "", buttonWidth);

		if (ItemGroups.addGroup("expedGene") == 0) {
			int btnX = TipDialog.panelX + 5;
			int btnY = TipDialog.closeButtonY + TipDialog.bottomY - bottomBarHeight - 5;
			panelWidth = ScriptUtil.getScreenWidth() - 10;
			ItemGroups.addPositionedItem("expedGene", labels[0], panelWidth + btnX - buttonWidth, TipDialog.closeButtonY + 5);
			ItemGroups.addPositionedItem("expedGene", labels[1], btnX, btnY);
			ItemGroups.addPositionedItem("expedGene", labels[2], (panelWidth - btnWide) / 2 + btnX, btnY);
			ItemGroups.addPositionedItem("expedGene", labels[3], btnX + panelWidth - buttonWidth, btnY);
		}

		splitCandidates();

		slotIds = new long[candidateUnits.length];
		for (int i = 0; i < slotIds.length; i++) {
			slotIds[i] = -1L;
		}

		ListManager.removeList("expedGene");
		short listTop = (short) (TipDialog.closeButtonY + bottomBarHeight + 10);
		if (ListManager.addList("expedGene", new short[]{(short) (TipDialog.panelX + 5), listTop, (short) (panelWidth - 5), (short) (TipDialog.closeButtonY + TipDialog.bottomY - bottomBarHeight - 10 - listTop)}) == 0) {
			for (int i = 0; i < candidateUnits.length; i++) {
				ListManager.appendItem("expedGene", 60);
			}
		}
		expedState = 0;
		selectedCount = 0;
	}

    /*
     * Expedition general-picker page state. slotIds and candidateUnits share one index space:
     * slotIds[i] holds the id chosen at list position i, or -1, so both arrays must stay the same
     * length and in the same order.
     */
   /**
    * Reorders the general list for generalListKey so every unit passing the expedition checks
    * comes first, in original order, followed by the rest, also in original order. Example: ids
    * A,B,C,D with B and D valid gives B,D,A,C. When no ids are found, candidateUnits is left
    * unchanged.
    */
   public static void splitCandidates() {
      int validCount = 0;
      long[] ids = GeneralCache.findIdsByKey(NO_TIME, 0);
      if (ids.length > 0) {
         boolean nomad = TextLoader.getText(434, "di_\u6e38\u6c11", (String[][])null).equals(ScriptState.lookupText(Role.getCountryDuty()));
         boolean hasGuard =
                 guardTag != null
                         && !guardTag.equals(TextLoader.getText(2274, "di_\u65e0", (String[][])null))
                         && !guardTag.equals("");

         for (int i = 0; i < ids.length; i++) {
            int unitType = SlotTable.findTagByValue(ids[i]);
            // This counting condition must agree exactly with the per-unit checks in the second
            // loop. If the count is higher than the real number of valid units, invalid units are
            // written at validCount+k and leave gaps. If it is lower, valid and invalid writes
            // land on the same slots.
            if ((
                    expedType != 5
                            && (expedType != 0 || !hasGuard)
                            && (expedType != 0 || !nomad)
                            || GeneralCache.getSlotV(0, GeneralCache.indexOfEntry(0, ids[i])) >= 15
                            && (cityScale != 0
                            || BuildingTable.getPopCost(unitType) * SlotTable.findExtraByValue(ids[i]) >= 2000)
                            && (cityScale != 1 && cityScale != 2
                            || BuildingTable.getPopCost(unitType) * SlotTable.findExtraByValue(ids[i]) >= 1000)
                            && (cityScale != 3 && cityScale != 4
                            || BuildingTable.getPopCost(unitType) * SlotTable.findExtraByValue(ids[i]) >= 500)
                            && BuildingTable.getPopCost(unitType) * SlotTable.findExtraByValue(ids[i]) >= 500
                            && (!nomad || expedType != 5)
                            && (!nomad || (
                            unitType != 0
                                    && unitType != 1
                                    && unitType != 2
                                    && unitType != 3
                                    && unitType != 4
                                    && unitType != 6
                                    && unitType != 10
                                    && unitType != 13
                    ))
                            && (nomad || (
                            unitType != 0
                                    && unitType != 1
                                    && unitType != 2
                                    && unitType != 3
                                    && unitType != 6
                                    && (unitType != 5 || expedType != 5)
                    ))
            )
                    && (unitType != 5 || expedType != 5 && expedType != 4 && expedType != 2 && expedType != 1 && expedType != 6 && expedType != 7)
                    && (SlotTable.getExtra(GeneralCache.getKeyR(0, GeneralCache.indexOfEntry(0, ids[i]))) > 0L || expedType == 8)
                    && GeneralCache.isReady(ids[i])
                    && GeneralCache.getSlotAh(0, GeneralCache.indexOfEntry(0, ids[i])) == 0) {
               validCount++;
            }
         }

         // Every id is written exactly once, so the array ends full only when validCount matches
         // the second pass.
         candidateUnits = new long[ids.length];
         int validIndex = 0;
         int invalidIndex = 0;

         for (int i = 0; i < ids.length; i++) {
            boolean valid = true;
            int unitType = SlotTable.findTagByValue(ids[i]);
            // The level, troop and unit-type rules apply only to expedType 5, or to expedType 0
            // when a guard tag is set or the role's country duty matches the nomad text.
            if (expedType == 5 || expedType == 0 && hasGuard || expedType == 0 && nomad) {
               if (GeneralCache.getSlotV(0, GeneralCache.indexOfEntry(0, ids[i])) < 15) {
                  valid = false;
               } else if (cityScale == 0 && BuildingTable.getPopCost(unitType) * SlotTable.findExtraByValue(ids[i]) < 2000) {
                  valid = false;
               } else if ((cityScale == 1 || cityScale == 2) && BuildingTable.getPopCost(unitType) * SlotTable.findExtraByValue(ids[i]) < 1000) {
                  valid = false;
               } else if ((cityScale == 3 || cityScale == 4) && BuildingTable.getPopCost(unitType) * SlotTable.findExtraByValue(ids[i]) < 500) {
                  valid = false;
               } else if (BuildingTable.getPopCost(unitType) * SlotTable.findExtraByValue(ids[i]) < 500) {
                  valid = false;
               } else if (nomad && expedType == 5) {
                  valid = false;
               } else if (nomad && (
                       unitType == 0
                               || unitType == 1
                               || unitType == 2
                               || unitType == 3
                               || unitType == 4
                               || unitType == 6
                               || unitType == 10
                               || unitType == 13
               )) {
                  valid = false;
               } else if (!nomad && (
                       unitType == 0
                               || unitType == 1
                               || unitType == 2
                               || unitType == 3
                               || unitType == 6
                               || unitType == 5 && expedType == 5
               )) {
                  valid = false;
               }
            }

            // Unit type 5 is barred from expedTypes 1, 2, 4, 5, 6 and 7 whatever the earlier rules
            // decided.
            if (
                    unitType == 5 && (expedType == 5 || expedType == 4 || expedType == 2 || expedType == 1 || expedType == 6 || expedType == 7)
            ) {
               valid = false;
            }

            // A general with no troops is rejected unless expedType is 8. Readiness and busy state
            // are checked only after the troop test passes.
            if (SlotTable.getExtra(GeneralCache.getKeyR(0, GeneralCache.indexOfEntry(0, ids[i]))) <= 0L && expedType != 8) {
               valid = false;
            } else if (!GeneralCache.isReady(ids[i])) {
               valid = false;
            } else if (GeneralCache.getSlotAh(0, GeneralCache.indexOfEntry(0, ids[i])) != 0) {
               valid = false;
            }

            if (valid) {
               candidateUnits[validIndex] = ids[i];
               validIndex++;
            } else {
               candidateUnits[invalidIndex + validCount] = ids[i];
               invalidIndex++;
            }
         }
      }
   }

   /**
    * Handles one frame of input for the picker. Returns 0, 1, 2 or 3 for the return, exped, switch
    * and piliang buttons, and -1 otherwise. expedState 0 means focus is on the general list, 1
    * means focus is on the button row.
    */
   public static int resolveAction() {
      boolean typeAllowed = true;
      int state = TipDialog.getPressDelayState();
      if (state == 0) {
         byte selected = ItemGroups.getSelectedIndex("expedGene");
         if (expedState == 1) {
            // While on the buttons, pressing direction 2 at the first button, or direction 1 at
            // the second, moves focus back to the list.
            if (selected == 0 && (ScriptSystem.hasState(2) || ScriptSystem.hasFlag(2))) {
               expedState = 0;
               ScriptSystem.resetCounters();
            } else if (selected == 1 && (ScriptSystem.hasState(1) || ScriptSystem.hasFlag(1))) {
               expedState = 0;
               ScriptSystem.resetCounters();
            }
         }

         if (ScriptSystem.hasState(131072)) {
            TipDialog.startPressDelay();
            ItemGroups.setSelectedIndex("expedGene", 1);
            ScriptSystem.resetCounters();
         } else if (ScriptSystem.hasState(262144)) {
            TipDialog.startPressDelay();
            ItemGroups.setSelectedIndex("expedGene", ItemGroups.getFreeItemSlot("expedGene") - 1);
            ScriptSystem.resetCounters();
         }

         // Only the group that has focus receives the active direction code, 3. The other group
         // gets 2.
         int direction = expedState == 1 ? 3 : 2;
         String option = ItemGroups.moveSelection("expedGene", direction);
         // The option id ends in a digit. "2" means confirm, which is handled below as state 2.
         // "1" only changes focus. The digit is removed to give the bare button name compared
         // later.
         if (option.endsWith("2")) {
            expedState = 1;
            pendingText = option.substring(0, option.length() - 1);
            state = 2;
         } else if (option.endsWith("1")) {
            expedState = 1;
            pendingText = option.substring(0, option.length() - 1);
            return -1;
         }

         direction = expedState == 0 ? 3 : 2;
         int input = ListManager.updateInput("expedGene", direction);
         if (ListManager.getItemCount("expedGene") != 0) {
            // Inputs of 10000 or more confirm the item under the cursor. An input equal to the
            // item count, or -1, moves focus to the second or first button.
            if (input >= 10000) {
               expedState = 0;
               state = 2;
            } else if (input == ListManager.getItemCount("expedGene")) {
               expedState = 1;
               ItemGroups.setSelectedIndex("expedGene", 1);
               ScriptSystem.resetCounters();
            } else if (input == -1) {
               expedState = 1;
               ItemGroups.setSelectedIndex("expedGene", 0);
               ScriptSystem.resetCounters();
            } else if (input <= -100) {
               expedState = 0;
            }
         } else if (
                 input == 0
                         && expedState == 0
         ) {
            expedState = 1;
         }
      }

      if (state == 2) {
         if (expedState == 0) {
            int cursor = ListManager.getCursor("expedGene");
            boolean nomad = TextLoader.getText(434, "di_\u6e38\u6c11", (String[][])null).equals(ScriptState.lookupText(Role.getCountryDuty()));
            boolean hasGuard =
                    guardTag != null
                            && !guardTag.equals(TextLoader.getText(2274, "di_\u65e0", (String[][])null))
                            && !guardTag.equals("");
            // Runs the same rules as splitCandidates, in the same order, so the tip shown names
            // the first rule the unit fails.
            if (
                    expedType == 5
                            || expedType == 0 && hasGuard
                            || expedType == 0 && nomad
            ) {
               // candidateUnits and slotIds are indexed by the list cursor, so the cursor must be
               // within the current candidate list.
               int unitType = SlotTable.findTagByValue(candidateUnits[cursor]);
               String action;
               if (expedType == 5) {
                  action = TextLoader.getText(622, "di_\u9a7b\u9632\u57ce\u6c60", (String[][])null);
               } else {
                  action = TextLoader.getText(623, "di_\u653b\u5360\u57ce\u6c60", (String[][])null);
               }

               if (GeneralCache.getSlotV(0, GeneralCache.indexOfEntry(0, candidateUnits[cursor])) < 15) {
                  TipDialog.showTip(action + TextLoader.getText(624, "di_\u9700\u898115\u7ea7", (String[][])null));
                  return -1;
               }

               if (cityScale == 0 && BuildingTable.getPopCost(unitType) * SlotTable.findExtraByValue(candidateUnits[cursor]) < 2000) {
                  TipDialog.showTip(action + TextLoader.getText(2475, "re_\u5e26\u5175\u4e0d\u8db3", new String[][]{{"\u6570\u91cf", "2000"}}));
                  return -1;
               }

               if ((cityScale == 1 || cityScale == 2) && BuildingTable.getPopCost(unitType) * SlotTable.findExtraByValue(candidateUnits[cursor]) < 1000) {
                  TipDialog.showTip(action + TextLoader.getText(2475, "re_\u5e26\u5175\u4e0d\u8db3", new String[][]{{"\u6570\u91cf", "1000"}}));
                  return -1;
               }

               if ((cityScale == 3 || cityScale == 4) && BuildingTable.getPopCost(unitType) * SlotTable.findExtraByValue(candidateUnits[cursor]) < 500) {
                  // Scales 3–4 and the general floor use the same 500 threshold, so both show the
                  // tip that has no count filled in.
                  TipDialog.showTip(action + TextLoader.getText(625, "di_\u9700\u8981\u5e26\u5175", (String[][])null));
                  return -1;
               }

               if (BuildingTable.getPopCost(unitType) * SlotTable.findExtraByValue(candidateUnits[cursor]) < 500) {
                  TipDialog.showTip(action + TextLoader.getText(625, "di_\u9700\u8981\u5e26\u5175", (String[][])null));
                  return -1;
               }

               if (nomad && expedType == 5) {
                  TipDialog.showTip(TextLoader.getText(827, "di_\u63d0\u793a\u6e38\u6c11\u64cd\u4f5c", (String[][])null));
                  return -1;
               }

               if (nomad && (
                       unitType == 0
                               || unitType == 1
                               || unitType == 2
                               || unitType == 3
                               || unitType == 4
                               || unitType == 6
                               || unitType == 10
                               || unitType == 13
               )) {
                  TipDialog.showTip(TextLoader.getText(2182, "re_\u643a\u5e26\u5175\u884c\u4e3a", new String[][]{{"\u5175\u79cd", ""}, {"\u884c\u4e3a", action}}));
                  return -1;
               }

               if (!nomad && (
                       unitType == 0
                               || unitType == 1
                               || unitType == 2
                               || unitType == 3
                               || unitType == 6
                               || unitType == 5 && expedType == 5
               )) {
                  TipDialog.showTip(
                          TextLoader.getText(
                                  626,
                                  "re_\u63d0\u793a\u643a\u5e26\u6c11\u5175",
                                  new String[][]{
                                          {"\u5175\u79cd", "" + (expedType == 5 ? "\u3001" + TextLoader.getText(2265, "di_\u51b2\u57ce\u8f66", (String[][])null) : "")},
                                          {"\u884c\u4e3a", action}
                                  }
                          )
                  );
                  return -1;
               }
            }

            if (
                    SlotTable.findTagByValue(candidateUnits[cursor]) == 5
                            && (expedType == 5 || expedType == 4 || expedType == 2 || expedType == 1 || expedType == 6 || expedType == 7)
            ) {
               TipDialog.showTip(TextLoader.getText(2262, "di_\u51b2\u57ce\u8f66\u65e0\u6cd5\u51fa\u5f81", (String[][])null));
               return -1;
            }

            if (SlotTable.getExtra(GeneralCache.getKeyR(0, GeneralCache.indexOfEntry(0, candidateUnits[cursor]))) <= 0L && expedType != 8) {
               TipDialog.showTip(TextLoader.getText(627, "di_\u63d0\u793a\u6ca1\u6709\u914d\u5175", (String[][])null));
               return -1;
            }

            if (!GeneralCache.isReady(candidateUnits[cursor])) {
               TipDialog.showTip(TextLoader.getText(628, "di_\u63d0\u793a\u4f53\u529b\u4e0d\u8db3\u51fa\u5f81", (String[][])null));
               return -1;
            }

            if (GeneralCache.getSlotAh(0, GeneralCache.indexOfEntry(0, candidateUnits[cursor])) != 0) {
               TipDialog.showTip(TextLoader.getText(629, "di_\u63d0\u793a\u5c06\u9886\u5fd9", (String[][])null));
               return -1;
            }

            // bufferShorts pairs each allowed unit type with the minimum troops in bufferInts at
            // the same index, so both arrays must be the same length. When bufferShorts is null
            // there is no limit.
            if (bufferShorts != null) {
               long unitId = candidateUnits[cursor];
               int entry = GeneralCache.indexOfEntry(0, unitId);
               if (entry >= 0) {
                  long troops = SlotTable.getExtra(GeneralCache.getKeyR(0, entry));
                  int unitType = SlotTable.findTagByValue(unitId);
                  String message = null;
                  boolean typeFound = false;
                  int index = 0;

                  for (; index < bufferShorts.length; index++) {
                     int required = bufferInts[index];
                     if (unitType == bufferShorts[index]) {
                        // A matching type with too few troops stops the loop early, leaving index
                        // below the length, so typeAllowed is not recomputed and the troop message
                        // is kept.
                        if (troops < required) {
                           message = TextLoader.getText(2635, "re_\u51fa\u5f81\u5175\u529b\u4e0d\u8db3\u8bf4\u660e", new String[][]{{"\u5175\u529b", "" + required}});
                           break;
                        }

                        typeFound = true;
                     }
                  }

                  // 兵种不在限制列表中时不允许出征
                  if (index >= bufferShorts.length) {
                     typeAllowed = typeFound;
                  }

                  if (!typeAllowed) {
                     message = TextLoader.getText(2636, "di_\u5175\u79cd\u9650\u5236\u63d0\u793a\u8bf4\u660e", (String[][])null);
                  }

                  if (message != null) {
                     TipDialog.showTip(message);
                     return -1;
                  }
               }
            }

            // Toggles the unit at the cursor in or out of slotIds. The selected count is worked
            // out again from slotIds, not trusted, and at most 5 generals can be selected at once.
            if (slotIds[cursor] < 0L) {
               selectedCount = 0;

               for (int i = 0; i < slotIds.length; i++) {
                  if (slotIds[i] >= 0L) {
                     selectedCount++;
                  }
               }

               // At 5 selected, a tip is shown instead, and -1 is still returned below.
               if (selectedCount < 5) {
                  slotIds[cursor] = candidateUnits[cursor];
                  selectedCount++;
               } else {
                  TipDialog.showTip(TextLoader.getText(630, "di_\u63d0\u793a\u540c\u65f65\u4e2a", (String[][])null));
               }
            } else {
               slotIds[cursor] = -1L;
               selectedCount = 0;

               for (int i = 0; i < slotIds.length; i++) {
                  if (slotIds[i] >= 0L) {
                     selectedCount++;
                  }
               }
            }
         } else if (expedState == 1) {
            if (pendingText.equals("expedGene_switch")) {
               return 2;
            }

            if (pendingText.equals("expedGene_exped")) {
               return 1;
            }

            if (pendingText.equals("expedGene_return")) {
               return 0;
            }

            if (pendingText.equals("expedGene_piliang")) {
               return 3;
            }
         }
      }

      return -1;
   }

   /**
    * Packs the selected ids in list order. selectedCount must equal the number of non-negative
    * entries in slotIds. If it is lower, the write overflows the array; if it is higher, the
    * result ends in zeros.
    */
   public static long[] getSelectedUnits() {
      long[] units = new long[selectedCount];
      int count = 0;

      for (int i = 0; i < slotIds.length; i++) {
         if (slotIds[i] >= 0L) {
            units[count] = slotIds[i];
            count++;
         }
      }

      return units;
   }

   /**
    * Clears selections that no longer meet the expedition rules, keeping selectedCount in step.
    * The nomad branch also bars unit types 4, 10 and 13, and type 5 under expedType 5. Unlike
    * splitCandidates, it keys the guard-tag type ban on expedType 0 and a guard tag rather than on
    * not being nomad.
    */
   public static void removeInvalidUnits() {
      for (int i = 0; i < slotIds.length; i++) {
         if (slotIds[i] >= 0L) {
            boolean invalid = false;
            int unitType = SlotTable.findTagByValue(slotIds[i]);
            if (
                    expedType == 5
                            || expedType == 0 && guardTag != null && !guardTag.equals(TextLoader.getText(2274, "di_\u65e0", (String[][])null)) && !guardTag.equals("")
                            || expedType == 0 && TextLoader.getText(434, "di_\u6e38\u6c11", (String[][])null).equals(ScriptState.lookupText(Role.getCountryDuty()))
            ) {
               if (GeneralCache.getSlotV(0, GeneralCache.indexOfEntry(0, slotIds[i])) < 15) {
                  invalid = true;
               } else if (cityScale == 0 && BuildingTable.getPopCost(unitType) * SlotTable.findExtraByValue(slotIds[i]) < 2000) {
                  invalid = true;
               } else if ((cityScale == 1 || cityScale == 2) && BuildingTable.getPopCost(unitType) * SlotTable.findExtraByValue(slotIds[i]) < 1000) {
                  invalid = true;
               } else if ((cityScale == 3 || cityScale == 4) && BuildingTable.getPopCost(unitType) * SlotTable.findExtraByValue(slotIds[i]) < 500) {
                  invalid = true;
               } else if (BuildingTable.getPopCost(unitType) * SlotTable.findExtraByValue(slotIds[i]) < 500) {
                  invalid = true;
               } else if (
                       (
                               unitType == 0
                                       || unitType == 1
                                       || unitType == 2
                                       || unitType == 3
                                       || unitType == 4
                                       || unitType == 5 && expedType == 5
                                       || unitType == 6
                                       || unitType == 10
                                       || unitType == 13
                       )
                               && TextLoader.getText(434, "di_\u6e38\u6c11", (String[][])null).equals(ScriptState.lookupText(Role.getCountryDuty()))
               ) {
                  invalid = true;
               } else if (
                       expedType == 0
                               && guardTag != null
                               && !guardTag.equals(TextLoader.getText(2274, "di_\u65e0", (String[][])null))
                               && !guardTag.equals("")
                               && (
                               unitType == 0
                                       || unitType == 1
                                       || unitType == 2
                                       || unitType == 3
                                       || unitType == 6
                       )
               ) {
                  invalid = true;
               }
            }

            if (
                    unitType == 5 && (expedType == 5 || expedType == 4 || expedType == 2 || expedType == 1 || expedType == 6 || expedType == 7)
            ) {
               invalid = true;
            }

            if (SlotTable.getExtra(GeneralCache.getKeyR(0, GeneralCache.indexOfEntry(0, slotIds[i]))) <= 0L && expedType != 8) {
               invalid = true;
            } else if (!GeneralCache.isReady(slotIds[i])) {
               invalid = true;
            } else if (GeneralCache.getSlotAh(0, GeneralCache.indexOfEntry(0, slotIds[i])) != 0) {
               invalid = true;
            }

            if (invalid) {
               slotIds[i] = -1L;
               selectedCount--;
            }
         }
      }
   }

    // 出征页：将领列表绘制与输入处理
    /**
     * 绘制出征选将页面
     */
    public static void drawExpedition() {
        BattleScreen.showNoticeById((short) 2806);
        int x = TipDialog.panelX + 5;
        int y = TipDialog.panelY + 5;
        TipDialog.drawTextOutlined(PageDataStore.getName(selectedIndex4), x, y, 0x32C859, 0, 0);
        int x2 = 0;
        if (BattleScreen.screenWidth <= 240) {
            x2 = x + ScriptGraphics.getTextWidth(PageDataStore.getName(selectedIndex4)) + 5;
        } else {
            x2 = (screenWidth - 30) / 2;
        }
        x = x2 + TipDialog.drawNumber(1, selectedCount, -1, x2, y + 3, true);
        TipDialog.drawNumber(1, 5, -1, x + TipDialog.drawIcon(11, 1, x, y + 3), y + 3, true);

        y = TipDialog.closeButtonY + TipDialog.bottomY - bottomBarHeight - 5;
        // 绘制列表
        int listX = ListManager.getStats("expedGene")[0];
        int listY = ListManager.getStats("expedGene")[1];
        int listW = ListManager.getStats("expedGene")[2];
        int listH = ListManager.getStats("expedGene")[3];
        if (ListManager.getItemCount("expedGene") <= 0) {
            TipDialog.drawPanel(5, listX, listY
                    , listW, listH);
            TipDialog.drawTextOutlined(TextLoader.getText(5,
                    "di_\u5217\u8868\u4e3a\u7a7a", (String[][]) null), listX + 5, listY + 10, 0x7EF8C3, 0, 0);

        } else {
            TipDialog.resetClip();
            ListManager.drawList("", listX + listW, listY, listH);
            // Row height is the list's total content height split evenly over the rows, minus a
            // 3-pixel gap. The count is known to be above zero in this branch, so the division is
            // safe. For example, 300 / 5 - 3 gives 57.
            int h = ListManager.getStats("expedGene")[5] / ListManager.getItemCount("expedGene") - 3;
            short downV = ListManager.getStats("expedGene")[4];
            int cs[] = ScriptGraphics.getClip();
            ScriptGraphics.setClip(listX, listY - 3, listW, listH);
            for (int i = 0; i < ListManager.getItemCount("expedGene"); i++) {
                int posY = ListManager.itemOffset("expedGene", i);
                // Rows lying wholly above or below the visible window, after the scroll offset
                // downV is applied, are skipped. This keeps the per-frame cost tied to the visible
                // rows only.
                if (posY + h - downV <= 0 || posY - downV > listH) continue;
                boolean selected = ListManager.getCursor("expedGene") == i && expedState == 0;
                // 行背景
                TipDialog.drawPanel(5, listX, listY + posY - downV
                        , listW, h);
                long candId = candidateUnits[i];
                int genIdx = GeneralCache.indexOfEntry(0, candId);
                // The row background has already been drawn at this point. A candidate missing
                // from GeneralCache therefore shows as an empty box and is never dimmed or
                // highlighted.
                if (genIdx == -1) continue;

                String genName = GeneralCache.getNameQ(0, genIdx);
                int troopType = GeneralCache.getSlotAh(0, genIdx);

                // 武将头像
                short avatarResId = TipDialog.getArrowIcon(GeneralCache.getSlotT(0, genIdx), 0);
                int avatarH = ScriptResourceApi.getImageHeight(avatarResId, 0);
                int avatarW = ScriptResourceApi.getImageWidth(avatarResId, 0);
                ScriptResourceApi.drawResource(avatarResId, listX + 5, (h - avatarH) / 2 + listY + posY - downV, 0x0, false);
                // 已选标记
                if (slotIds[i] >= 0 && GeneralCache.isReady(candidateUnits[i])) {
                    ScriptResourceApi.drawImage(1640, listX + 5,
                            listY + 5 + posY - downV, 0x0);
                }
                // 武将名与等级
                int textStartX = listX + avatarW + 10;
                ScriptGraphics.setColor(selected ? 0x4FFEDB : BattleScreen.paletteColors[2]);
                ScriptGraphics.drawText(genName, textStartX, listY + posY - downV, 0x0);
                ScriptGraphics.setColor(selected ? 0x4FFEDB : BattleScreen.paletteColors[2]);
                if (troopType == 0) {
                    ScriptGraphics.drawText("(" + TextLoader.getText(
                            32, "res_\u5c06\u9886\u7b49\u7ea7", new String[][]{
                                    {"\u7b49\u7ea7", "" + GeneralCache.getSlotV(0, genIdx)}
                            }) + GeneralCache.getStrS(0, genIdx) + ")",
                            textStartX + ScriptGraphics.getTextWidth(genName) + barUnit,
                            listY + posY - downV, 0x0);

                } else {
                    ScriptGraphics.drawText("(" + ProfileSync.stateLabels[troopType] + ")",
                            textStartX + ScriptGraphics.getTextWidth(genName) + barUnit,
                            listY + posY - downV, 0x0);
                }
                // 兵数
                ScriptGraphics.setColor(selected ? 0x32C859 : BattleScreen.paletteColors[2]);
                ScriptResourceApi.drawImage(2004, textStartX,
                        listY + posY - downV + 20 + 4, 0x0);
                int countTextX = textStartX + ScriptResourceApi.getImageWidth(2013, 0);

                long soldierCount2 = SlotTable.getExtra(GeneralCache.getKeyR(0, genIdx));
                int bCtn = SlotTable.findTagByValue(candidateUnits[i]);
                String text = "";
                // The count text is built only when both the troop count and the troop type are
                // non-negative. A negative value in either one shows the no-troops text instead.
                if (soldierCount2 >= 0 && bCtn >= 0) {
                    text = SlotTable.getExtra(GeneralCache.getKeyR(0, genIdx)) + "/"
                            + GeneralCache.getSlotH(0, genIdx) + "("
                            + BuildingTable.getName(bCtn) + ")";
                } else {
                    text = TextLoader.getText(30,
                            "di_\u672a\u914d\u5175", null);
                }
                ScriptGraphics.drawText(text, countTextX +
                                barUnit,
                        listY + 20 + posY - downV, 0x0);
                // 兵种图标（右下角）
                if (bCtn >= 0) {
                    short bResId = TipDialog.getArrowIcon(BuildingTable.getImageId(bCtn), 1);
                    ScriptResourceApi.drawImage(bResId,
                            listX + listW - 5 - ScriptResourceApi.getImageWidth(bResId, 0),
                            listY + posY - downV + h
                                    - 5 - ScriptResourceApi.getImageHeight(bResId, 0), 0x0);
                } else {
                    ScriptResourceApi.drawImage(2125,
                            listX + listW - 5 - ScriptResourceApi.getImageWidth(2125, 0),
                            listY + posY - downV + h
                                    - 5 - ScriptResourceApi.getImageHeight(2125, 0), 0x0);
                }
                // 体力
                ScriptResourceApi.drawImage(2007, textStartX + 2, listY + 5 + posY - downV + 20 + 16, 0x0);


                ScriptGraphics.drawText(GeneralCache.getSlotD(0, genIdx)
                                + "/" + GeneralCache.getSlotE(0, genIdx), countTextX + barUnit,
                        listY + posY - downV + 16 + 20, 0x0);
                // When the requirement table is present, a row stays undimmed only if some entry
                // has the same troop type and a requirement no larger than this general's troops.
                // bufferInts must be at least as long as bufferShorts, because it is read by the
                // same index.
                if (bufferShorts != null) {
                    boolean foundFlag = false;
                    for (int m = 0; m < bufferShorts.length; m++) {
                        int requiredAmount = bufferInts[m];
                        // 匹配到兵种相同且兵数足够的记录
                        if (bCtn != bufferShorts[m]
                                || soldierCount2 < requiredAmount) continue;
                        foundFlag = true;
                        break;
                    }
                    if (!foundFlag) {
                        TipDialog.drawPanel(8, listX,
                                listY + posY - downV, listW, h);
                    }
                }
                String di游民 = TextLoader.getText(434,
                        "di_\u6e38\u6c11", null);

                boolean foundCountryFlag = di游民
                .equals(ScriptState.lookupText(Role.getCountryDuty()));
                boolean detectType = guardTag != null
                        && !guardTag.equals(TextLoader.getText(2274,
                        "di_\u65e0", null)) && !guardTag
                        .equals("");
                // These dimming rules mirror the rejections in handleInput, so a dimmed row is one
                // that confirming would refuse. If either side changes, keep the two in step.
                boolean dispatchExist = expedType == 5 || (expedType == 0 && detectType);
                if (dispatchExist
                        || (expedType == 0 && foundCountryFlag)) {
                    // Carried troops are unit size times unit count, and the required minimum
                    // depends on cityScale: 2000 for scale 0, 1000 for 1–2, 500 for 3–4, with 500
                    // as a floor everywhere. For example, size 5 × count 300 = 1500 fails scale 0
                    // but passes scales 1 to 4. genIdx is valid here because rows with index -1
                    // were skipped above.
                    if (GeneralCache.getSlotV(0, GeneralCache.indexOfEntry(0, candidateUnits[i])) < 15 // 将领等级需达到 15
                            || BuildingTable.getPopCost(bCtn) * SlotTable.findExtraByValue(candidateUnits[i]) < 500 ||
                            (cityScale == 0 && BuildingTable.getPopCost(bCtn) * SlotTable.findExtraByValue(candidateUnits[i]) < 2000)
                            || ((cityScale == 1 || cityScale == 2) && BuildingTable.getPopCost(bCtn) * SlotTable.findExtraByValue(candidateUnits[i]) < 1000)
                            || ((cityScale == 3 || cityScale == 4) && BuildingTable.getPopCost(bCtn) * SlotTable.findExtraByValue(candidateUnits[i]) < 500)
                            || ((foundCountryFlag &&
                            expedType == 5))
                            || (foundCountryFlag && (bCtn == 0 || bCtn == 1 ||
                            bCtn == 2
                            || bCtn == 3 || bCtn == 4 || bCtn == 6 || bCtn == 10 || bCtn == 13))
                            || (!foundCountryFlag && (bCtn == 0 || bCtn == 1 || bCtn == 2
                            || bCtn == 3 || bCtn == 6 || bCtn == 5 && expedType == 5))
                            || !GeneralCache.isReady(candidateUnits[i])
                            || (SlotTable.getExtra(GeneralCache.getKeyR(0, GeneralCache.indexOfEntry(0, candidateUnits[i]))) <= 0 &&
                            expedType != 8)
                            || GeneralCache.getSlotAh(0, GeneralCache.indexOfEntry(0, candidateUnits[i])) != 0) {
                        TipDialog.drawPanel(8, listX,
                                listY + posY - downV, listW, h);
                    }
                } else if (bCtn == 5 &&
                        (expedType == 5 || expedType == 4 || expedType == 2 ||
                                expedType == 1 || expedType == 6 || expedType == 7)) {
                    TipDialog.drawPanel(8, listX,
                            listY + posY - downV, listW, h);
                } else if ((SlotTable.getExtra(GeneralCache.getKeyR(0, GeneralCache.indexOfEntry(0, candidateUnits[i])))) <= 0 && expedType != 8) {
                    TipDialog.drawPanel(8, listX,
                            listY + posY - downV, listW, h);
                } else if (!GeneralCache.isReady(candidateUnits[i])) {
                    TipDialog.drawPanel(8, listX,
                            listY + posY - downV, listW, h);
                } else if (GeneralCache.getSlotAh(0, GeneralCache.indexOfEntry(0, candidateUnits[i])) != 0) {
                    TipDialog.drawPanel(8, listX,
                            listY + posY - downV, listW, h);
                }

                // 选中边框
                if (selected) {
                    TipDialog.drawPanel(3, listX - 2,
                            listY + posY - 3 - downV, listW + 4, h + 6);
                }
            }

            // The clip saved before the loop is restored here, so the buttons and the rest of the
            // page are not cut to the list area.
            ScriptGraphics.setClip(cs[0], cs[1], cs[2], cs[3]);
        }
        // The buttons are highlighted only while focus is in the button area, state 1.
        ItemGroups.drawGroup("expedGene", expedState == 1, false);
    }

    /**
     * 出征页输入处理：将领选择、按钮导航
     * 返回操作码，-1 表示无动作
     */
    public static int handleInput() {
        // -1 means no action, 0 the page left. The values 2 to 5 are the operation codes returned below.
        int result = -1;
        String unitId = panelId;
        int buttonIndex = TipDialog.getPressDelayState();
        if (buttonIndex == 0) {
            byte buttonNum = ItemGroups.getSelectedIndex(unitId);
            // States 1 and 3 both belong to the button row. In state 3 the buttons are locked, and
            // the two key presses below unlock them, moving focus to the first or the last button.
            if (expedState == 1 || expedState == 3) {

                if (VipPanel.buttonLocked) {
                    if (ScriptSystem.hasState(2)) {
                        expedState = 1;
                        VipPanel.buttonLocked = false;
                        ItemGroups.setSelectedIndex(unitId, 0);
                        ScriptSystem.resetCounters();
                    } else if (ScriptSystem.hasState(1)) {
                        expedState = 1;
                        VipPanel.buttonLocked = false;
                        ItemGroups.setSelectedIndex(unitId, FLAG_FOUR);
                        ScriptSystem.resetCounters();
                    }
                } else {
                    // Moving past either end of the button row, at focus 0 or FLAG_FOUR, locks it
                    // instead of wrapping.
                    if (buttonNum == 0 && ScriptSystem.hasState(1)) {
                        VipPanel.buttonLocked = true;
                        expedState = 3;
                        ScriptSystem.resetCounters();
                    } else if (buttonNum == FLAG_FOUR
                            && ScriptSystem.hasState(2)) {
                        VipPanel.buttonLocked = true;
                        expedState = 3;
                        ScriptSystem.resetCounters();
                    }
                }

                // From buttons 1 and 2, the matching direction key sends focus back to the list.
                if (buttonNum == 1 && ScriptSystem.hasState(2)) {
                    expedState = 0;
                    ScriptSystem.resetCounters();
                } else if (buttonNum == 2 && ScriptSystem.hasState(1)) {
                    expedState = 0;
                    ScriptSystem.resetCounters();
                }
            }

            if (ScriptSystem.hasState(131072)) {
                TipDialog.startPressDelay();
                ItemGroups.setSelectedIndex(unitId, 1);
                ScriptSystem.resetCounters();
            } else if (ScriptSystem.hasState(262144)) {
                // the back key leaves the page (0), which has no return button
                ScriptSystem.resetCounters();
                return 0;
            }

            // A numeric value from the batch input box is applied only when it differs from
            // batchCount. The frame is then consumed, with the box closed and -1 returned. An
            // input of 0 or a negative number becomes 1.
            String value = ScriptSystem.getLabel("autoaddpower_inputtext");
            // 输入了数字
            if (!value.equals("") && ScriptUtil.isNumeric(value)) {
                int inputNumber = ScriptUtil.parseIntSafe(value);
                // 与原始值不相等
                if (batchCount != inputNumber) {
                    // For type 100 the value is clamped to 1..10: 15 becomes 10 and 0 becomes 1.
                    if (expedType == 100) {
                        if (inputNumber < 1) {
                            batchCount = 1;
                        } else if (inputNumber > 10) {
                            batchCount = 10;
                        } else {
                            batchCount = inputNumber;
                        }
                    } else if (expedType == 101) {
                        batchCount = inputNumber;
                        if (inputNumber < 1) {
                            batchCount = 1;
                        } else if (inputNumber >= VipPanel.maxInputValue) {
                            batchCount = VipPanel.maxInputValue;
                        }
                    }
                    ScriptSystem.removeLabel("autoaddpower_inputtext");
                    ScriptSystem.resetCounters();
                    return -1;
                }
            }
            String p = ItemGroups.moveSelection(unitId, expedState == 1 ?
                    3 : 2);
            // The button result carries its kind as a trailing digit, and the button id is the
            // rest. A trailing "2" means confirm, so this falls through to the confirm branch with
            // the id. A trailing "1" only moves focus.
            if (p.endsWith("2")) {
                expedState = 1;
                pendingText = p.substring(0, p.length() - 1);
                buttonIndex = 2;
            } else if (p.endsWith("1")) {
                expedState = 1;
                pendingText = p.substring(0, p.length() - 1);
                return -1;
            }

            int buttonIndex1 = ListManager.updateInput(unitId, expedState == 0 ? 3 : 2);
            if (ListManager.getItemCount(unitId) != 0) {
                // A list result of 10000 or more means a row was confirmed. A result equal to the
                // count, or -1, means the cursor ran off the bottom or the top into the button
                // row.
                if (buttonIndex1 >= 10000) {
                    expedState = 0;
                    buttonIndex = 2;
                } else if (buttonIndex1 == ListManager.getItemCount(unitId)) {
                    expedState = 1;
                    ItemGroups.setSelectedIndex(unitId, 2);
                    ScriptSystem.resetCounters();
                } else if (buttonIndex1 == -1) {
                    expedState = 1;
                    ItemGroups.setSelectedIndex(unitId, 1);
                    ScriptSystem.resetCounters();
                } else if (buttonIndex1 <= -100) {
                    expedState = 0;
                }
            } else if (buttonIndex1 == 0 && expedState == 0) {
                expedState = 1;
            }


        }

        // 确认操作
        if (buttonIndex == 2) {
            // 选将列表
            if (expedState == 0) {

                // The selection cannot be changed while the auto mode at autoIndex is running.
                if (VipPanel.autoStates[VipPanel.autoIndex] == 1) {
                    TipDialog.showTip(TextLoader.getText(2415,
                            "di_\u8bf7\u5148\u4e2d\u6b62\u518d\u4fee\u6539", null));
                    return -1;
                }
                // The selected index is used for candidateUnits and slotIds alike, so the two
                // arrays must share length and order.
                int num = ListManager.getCursor(unitId);
                // The same target test as in drawExpedition decides whether the stricter level,
                // troop and troop-type rules apply.
                if (expedType == 5 ||
                        (expedType == 0 && (guardTag != null && (!guardTag
                                .equals(TextLoader.getText(2274,
                                        "di_\u65e0",
                                        null)) && (!guardTag
                                .equals(""))))))
                {

                    int vType = SlotTable.findTagByValue(candidateUnits[num]);
                    String stai = "";
                    if (expedType == 5) {
                        stai = TextLoader.getText(622,
                                "di_\u9a7b\u9632\u57ce\u6c60", null);
                    } else {
                        stai = TextLoader.getText(623,
                                "di_\u653b\u5360\u57ce\u6c60", null);
                    }
                    // 将领等级
                    if (GeneralCache.getSlotV(0, GeneralCache.indexOfEntry(0, candidateUnits[num])) < 15) {
                        TipDialog.showTip(stai + TextLoader.getText(624,
                                "di_\u9700\u898115\u7ea7", null));
                        return -1;
                    }

                    // The scale-specific thresholds are checked before the generic 500 floor, so
                    // the tip quotes the right number. For scales 3–4 the floor adds nothing new,
                    // but it still catches any other scale.
                    if (cityScale == 0 && BuildingTable.getPopCost(vType) * SlotTable.findExtraByValue(candidateUnits[num])
                            < 2000) {
                        TipDialog
                                .showTip(stai
                                        + TextLoader
                                        .getText(2475,
                                                "re_\u5e26\u5175\u4e0d\u8db3",
                                                new String[][]{
                                                        {"\u6570\u91cf",
                                                                "2000"}}));
                        return -1;
                    } else if ((cityScale == 1 || cityScale == 2) && BuildingTable.getPopCost(vType) * SlotTable.findExtraByValue(candidateUnits[num])
                            < 1000) {
                        TipDialog
                                .showTip(stai
                                        + TextLoader
                                        .getText(2475,
                                                "re_\u5e26\u5175\u4e0d\u8db3",
                                                new String[][]{
                                                        {"\u6570\u91cf",
                                                                "1000"}}));
                        return -1;
                    } else if ((cityScale == 3 || cityScale == 4) && BuildingTable.getPopCost(vType) * SlotTable.findExtraByValue(candidateUnits[num])
                            < 500) {
                        TipDialog
                                .showTip(stai
                                        + TextLoader
                                        .getText(2475,
                                                "re_\u5e26\u5175\u4e0d\u8db3",
                                                new String[][]{
                                                        {"\u6570\u91cf",
                                                                "500"}}));
                        return -1;
                    } else if (BuildingTable.getPopCost(vType) * SlotTable.findExtraByValue(candidateUnits[num])
                            < 500) {
                        TipDialog.showTip(stai + TextLoader.getText(625,
                                "di_\u9700\u8981\u5e26\u5175", null));
                        return -1;
                    } else if (vType == 0 || vType == 1 || vType == 2
                            || vType == 3
                            || (vType == 5 && expedType == 5)
                            || vType == 6) {
                        TipDialog.showTip(TextLoader
                                .getText(2182,
                                        "re_\u643a\u5e26\u5175\u884c\u4e3a",
                                        new String[][]{
                                                {
                                                        "\u5175\u79cd",
                                                        "\u3001"
                                                                + (expedType != 5 ?
                                                                "" : TextLoader.getText(
                                                                2265,
                                                                "di_\u51b2\u57ce\u8f66",
                                                                null))},
                                                {"\u884c\u4e3a",
                                                        stai}}));
                        return -1;
                    }
                }

                if (SlotTable.findTagByValue(candidateUnits[num]) == 5
                        && (expedType == 5 || expedType == 4 || expedType == 2
                        || expedType == 1 || expedType == 6 || expedType == 7)) {

                    TipDialog
                            .showTip(TextLoader
                                    .getText(2262,
                                            "di_\u51b2\u57ce\u8f66\u65e0\u6cd5\u51fa\u5f81",
                                            null));
                    return -1;
                }

                if (SlotTable.getExtra(GeneralCache.getKeyR(0, GeneralCache.indexOfEntry(0, candidateUnits[num]))) <= 0
                        && expedType != 8) {
                    TipDialog.showTip(TextLoader.getText(627,
                            "di_\u63d0\u793a\u6ca1\u6709\u914d\u5175", null));
                    return -1;
                }
                if (!GeneralCache.isReady(candidateUnits[num])) {
                    TipDialog.showTip(TextLoader.getText(628,
                            "di_\u63d0\u793a\u4f53\u529b\u4e0d\u8db3\u51fa\u5f81", null));
                    return -1;
                }

                if (GeneralCache.getSlotAh(0, GeneralCache.indexOfEntry(0, candidateUnits[num])) != 0) {
                    TipDialog.showTip(TextLoader.getText(629,
                            "di_\u63d0\u793a\u5c06\u9886\u5fd9", null));
                    return -1;
                }
                // 槽位为空则加入，否则取消该项
                if (slotIds[num] < 0) {
                    selectedCount = 0;
                    for (int i = 0; i < slotIds.length; i++) {
                        if (slotIds[i] >= 0) {
                            selectedCount += 1;
                        }
                    }
                    // 已选择数未上限，可以继续添加将领
                    if (selectedCount < 5) {
                        slotIds[num] = candidateUnits[num];
                        selectedCount += 1;
                    } else {
                        TipDialog.showTip(TextLoader.getText(630,
                                "di_\u63d0\u793a\u540c\u65f65\u4e2a", null));
                    }
                } else {
                    // Choosing a filled slot clears it, and the count is recomputed the same way.
                    slotIds[num] = -1L;
                    selectedCount = 0;
                    for (int i = 0; i < slotIds.length; i++) {
                        if (slotIds[i] >= 0) {
                            selectedCount += 1;
                        }
                    }
                }
            } else if (expedState == 1) {
                if (pendingText.equals("saohuang_input")) {

                    // Every batch setting, except viewing records and toggling the mode itself, is
                    // blocked while auto mode runs.
                    if (VipPanel.autoStates[VipPanel.autoIndex] == 1) {
                        TipDialog.showTip(TextLoader.getText(2415,
                                "di_\u8bf7\u5148\u4e2d\u6b62\u518d\u4fee\u6539", null));
                        return -1;
                    }

                    ScriptSystem.createLabel("autoaddpower_inputtext",
                            inputValue,
                            batchCount + "", 0,
                            1, 2, 1, false);
                    ScriptSystem.resetCounters();
                    return -1;
                } else if (pendingText.equals("saohuang_switch")) {

                    if (VipPanel.autoStates[VipPanel.autoIndex] == 1) {
                        TipDialog.showTip(TextLoader.getText(2415,
                                "di_\u8bf7\u5148\u4e2d\u6b62\u518d\u4fee\u6539", null));
                        return -1;
                    }

                    return 2;
                } else if (pendingText.equals("saohuang_open")) {

                    // The general and batch checks apply only when starting. Stopping always goes
                    // through.
                    if (VipPanel.autoStates[VipPanel.autoIndex] == 0) {
                        if (selectedCount == 0) {
                            TipDialog.showTip(TextLoader.getText(616,
                                    "di_\u63d0\u793a\u9009\u62e9\u5c06\u9886", null));
                            return -1;
                        } else if (batchCount <= 0) {
                            TipDialog.showTip(TextLoader.getText(2418,
                                    "di_\u9009\u62e9\u626b\u8361\u7684\u9ec4\u5dfe\u7b49\u7ea7", null));
                            return -1;
                        }
                    }

                    // Each press toggles the mode: it sends 0 to stop when running and 1 to start
                    // when idle. Types 100 and 101 use channels 8 and 10. For other types nothing
                    // is sent, but 4 is still returned.
                    if (expedType == 100) {
                        if (VipPanel.autoStates[VipPanel.autoIndex] == 1) {
                            VipPanel.sendAutoSwitch((short) 8, 0);
                        } else if (VipPanel.autoStates[VipPanel.autoIndex] == 0) {
                            VipPanel.sendAutoSwitch((short) 8, 1);
                        }
                    } else if (expedType == 101) {
                        if (VipPanel.autoStates[VipPanel.autoIndex] == 1) {
                            VipPanel.sendAutoSwitch((short) 10, 0);
                        } else if (VipPanel.autoStates[VipPanel.autoIndex] == 0) {
                            VipPanel.sendAutoSwitch((short) 10, 1);
                        }
                    }
                    result = 4;
                } else if (pendingText.equals("saohuang_piliang")) {
                    if (VipPanel.autoStates[VipPanel.autoIndex] == 1) {
                        TipDialog.showTip(TextLoader.getText(2415,
                                "di_\u8bf7\u5148\u4e2d\u6b62\u518d\u4fee\u6539", null));
                        return -1;
                    }
                    result = 3;
                } else if (pendingText.equals("saohuang_record")) {
                    if (expedType == 100) {
                        VipPanel.requestAutoRecord((short) 8);
                    } else if (expedType == 101) {
                        VipPanel.requestAutoRecord((short) 10);
                    }
                    // The waiting tip stays until the record reply arrives. 5 tells the caller a
                    // request is pending.
                    TipDialog.showTipAndActivate(TextLoader.getText(2404,
                            "di_\u8054\u7f51\u8bf7\u6c42\u6570\u636e\u4e2d", null));
                    return 5;
                }
            }
        }
        // This is 3 or 4 from the batch buttons, otherwise -1.
        return result;
    }

    // Expedition screen: sweep panel, expedition info panel and list navigation.
    public static void openSweepPanel() {
        panelId = panelName;
        buttonNames = new String[5];
        buttonNames[0] = "saohuang_switch";
        buttonNames[1] = "saohuang_input";
        buttonNames[2] = "saohuang_open";
        buttonNames[3] = "saohuang_piliang";
        buttonNames[4] = "saohuang_record";
        if (expedType == 100) {
            line1 = TextLoader.getText(2418, "di_\u9009\u62e9\u626b\u8361\u7684\u9ec4\u5dfe\u7b49\u7ea7",
                    (String[][]) null)
                    + ":";
            line2 = TextLoader.getText(2419, "di_\u626b\u8361\u7684\u6b21\u6570", (String[][]) null) + ":";
            inputValue = TextLoader.getText(2420, "di_\u9ec4\u5dfe\u7b49\u7ea7", (String[][]) null);
        } else if (expedType == 101) {
            line1 = TextLoader.getText(2421, "di_\u9009\u62e9\u95ef\u5173\u7ea7\u522b", (String[][]) null);
            line2 = TextLoader.getText(2422, "di_\u672c\u65e5\u81ea\u52a8\u95ef\u5173\u6b21\u6570", (String[][]) null);
            inputValue = TextLoader.getText(83, "di_\u95ef\u5173\u7ea7\u522b", (String[][]) null);
        }
        // Holds x, y, width and height of the input box. It sits 10 px right of line1's text
        // width, one line below textY + 25, and is 50 wide.
        buttonBounds = new short[]{
                (short) (TipDialog.panelX + 5 + (ScriptGraphics.getTextWidth(line1) + 10)),
                (short) (textY + 25 + lineHeight2), 50, (short) TipDialog.getFrameWidth(11) };
        String[] labels = buttonNames;
        // The old group is removed first, so reopening rebuilds the buttons instead of adding
        // duplicates.
        ItemGroups.removeGroup(panelId, true);
        // Register buttons with command buffer
        CommandBuffer.addCommandWithText(labels[0], 8, 2548, 2548, "", buttonWidth);
        CommandBuffer.addCommand(labels[1], buttonBounds[2], buttonBounds[3]);
        CommandBuffer.addCommandWithText(labels[2], 8, -1, -1, "", buttonWidth);
        CommandBuffer.addCommandWithText(labels[3], 8, 3710, 3710, "\u6279\u91cf\u8865\u5175",
                btnWide);
        CommandBuffer.addCommandWithText(labels[4], 8, 8080, 8080, "", buttonWidth);
        // Position the buttons in the group
        if (ItemGroups.addGroup(panelId) == 0) {
            int left = TipDialog.panelX + 5;
            // This same row y is recomputed in drawSweepPanel for the button at index 2, so both
            // expressions must stay in step.
            int rowY = textY + bottomY - bottomBarHeight - 15;
            panelWidth = TipDialog.panelWidth - 10;
            ItemGroups.addPositionedItem(panelId, labels[0], panelWidth + left - buttonWidth,
                    textY + TipDialog.getFrameWidth(9) - 5);
            ItemGroups.addPositionedItem(panelId, labels[1], buttonBounds[0], buttonBounds[1]);
            ItemGroups.addPositionedItem(panelId, labels[2], left, rowY);
            // Centres the wider button between the left and right buttons on the same row.
            ItemGroups.addPositionedItem(panelId, labels[3], left + (panelWidth - btnWide) / 2, rowY);
            ItemGroups.addPositionedItem(panelId, labels[4], left + panelWidth - buttonWidth, rowY);
        }
        // Prepare candidate lists
        splitCandidates();
        // slotIds runs parallel to candidateUnits, and -1 marks a row with no unit assigned. It
        // must be rebuilt whenever the candidate list changes length.
        slotIds = new long[candidateUnits.length];
        for (int idx = 0; idx < slotIds.length; idx++) {
            slotIds[idx] = -1;
        }
        expedState = 0;
        selectedCount = 0;
        // Apply pending allocation from previous selection
        if (pendingAction5 == 0) {
            pendingAction5 = -1;
            if (VipPanel.autoStates[VipPanel.autoIndex] == 1 && selectedIds != null
                    && selectedIds.length != 0) {
                for (int idx = 0; idx < selectedIds.length; idx++) {
                    int found = indexOfLong(selectedIds[idx]);
                    // Ids not found among the candidates are skipped and not counted in
                    // selectedCount.
                    if (found >= 0) {
                        slotIds[found] = selectedIds[idx];
                        selectedCount = (byte) (selectedCount + 1);
                    }
                }
            }
        }
        // The list is recreated with one item of height 60 per candidate, so the list row order
        // matches candidateUnits and slotIds.
        ListManager.removeList(panelId);
        short[] listBounds = { (short) (TipDialog.panelX + 5), (short) (TipDialog.closeButtonY + 95),
                (short) (TipDialog.panelWidth - 15),
                (short) ((TipDialog.panelY + TipDialog.panelHeight) - 60 - bottomBarHeight * 3) };
        if (ListManager.addList(panelId, listBounds) == 0) {
            for (int row = 0; row < candidateUnits.length; row++) {
                ListManager.appendItem(panelId, 60);
            }
        }
    }

    public static void drawSweepPanel() {
        if (expedType == 100) {
            BattleScreen.showNoticeById((short) 8009);
        } else if (expedType == 101) {
            BattleScreen.showNoticeById((short) 8069);
        }
        int x = startY + 25;
        int y = textY + 25;
        TipDialog.drawTextOutlined(PageDataStore.getName(selectedIndex4), x, y, 3328089, 0,
                0);
        TipDialog.drawTextOutlined(line1, x, y + lineHeight2, 3328089, 0, 0);
        TipDialog.drawTextOutlined(line2, x, y + lineHeight2 * 2, 3328089, 0, 0);
        int iconX;
        if (ScriptUtil.getScreenWidth() <= 240) {
            iconX = ScriptGraphics.getTextWidth(PageDataStore.getName(selectedIndex4)) + x
                    + 5;
        } else {
            iconX = (screenWidth - 30) / 2;
        }
        // drawCount returns the width it drew, which places the next figure after a gap.
        int countW = TipDialog.drawNumber(1, selectedCount, -1, iconX, y + 3, true);
        TipDialog.drawNumber(1, 5, -1, countW + iconX + TipDialog.drawIcon(11, 1, iconX + countW, y + 3), y + 3,
                true);
        TipDialog.drawInputField(buttonBounds[0], buttonBounds[1], buttonBounds[2], buttonBounds[3],
                "" + batchCount, false);
        int x2 = startY + 25 + ScriptGraphics.getTextWidth(line2) + 10;
        int countW2 = TipDialog.drawNumber(1, minIndex, -1, x2, lineHeight2 * 2 + y + 3, true);
        int gap2 = TipDialog.drawIcon(11, 1, x2 + countW2, lineHeight2 * 2 + y + 3);
        TipDialog.drawNumber(1, maxIndex, -1, countW2 + x2 + gap2, y + lineHeight2 * 2 + 3,
                true);
        short listX = ListManager.getStats(panelId)[0];
        short listY = ListManager.getStats(panelId)[1];
        short listW = ListManager.getStats(panelId)[2];
        short listH = ListManager.getStats(panelId)[3];
        if (ListManager.getItemCount(panelId) <= 0) {
            TipDialog.drawPanel(5, listX, listY, listW, listH);
            TipDialog.drawTextOutlined(TextLoader.getText(5, "di_\u5217\u8868\u4e3a\u7a7a", (String[][]) null),
                    listX + 5, listY + 10, 8321219, 0, 0);
        } else {
            ListManager.drawList("", listX + listW, listY, listH);
            // The row height is the total content height divided evenly, minus 3. For example, 315
            // over 5 rows gives 60. This only runs in the branch where the count is positive, so
            // no division by zero.
            int rowH = ListManager.getStats(panelId)[5] / ListManager.getItemCount(panelId) - 3;
            short scroll = ListManager.getStats(panelId)[4];
            // The clip is narrowed to the list area while rows are drawn and restored after the
            // loop, so drawing outside the list stays unclipped.
            int[] savedClip = ScriptGraphics.getClip();
            ScriptGraphics.setClip(listX, listY - 3, listW, listH);
            for (int row = 0; row < ListManager.getItemCount(panelId); row = row + 1) {
                int rowOffset = ListManager.itemOffset(panelId, row);
                // Rows wholly above or below the scrolled viewport are skipped.
                if (rowOffset + rowH - scroll > 0 && rowOffset - scroll <= listH) {
                    int selected;
                    // The cursor highlight only shows while expedState is 0. In state 1 focus is
                    // on the button group instead.
                    if (ListManager.getCursor(panelId) == row && expedState == 0) {
                        selected = 1;
                    } else {
                        selected = 0;
                    }
                    TipDialog.drawPanel(5, listX, listY + rowOffset - scroll, listW, rowH);
                    int slot = GeneralCache.indexOfEntry(0, candidateUnits[row]);
                    // A row whose unit is no longer in the cache keeps its frame but gets no
                    // content.
                    if (slot != -1) {
                        String name = GeneralCache.getNameQ(0, slot);
                        int kind = GeneralCache.getSlotAh(0, slot);
                        short icon = TipDialog
                                .getArrowIcon(GeneralCache.getSlotT(0, slot), 0);
                        int iconHeight = ScriptResourceApi.getImageHeight(icon, 0);
                        int iconWidth = ScriptResourceApi.getImageWidth(icon, 0);
                        ScriptResourceApi.drawResource(icon, listX + 5,
                                (rowH - iconHeight) / 2 + listY + rowOffset - scroll, 0, false);
                        // The marker appears only when the row has an assigned slot and the unit
                        // reports ready.
                        if (slotIds[row] >= 0 && GeneralCache.isReady(candidateUnits[row])) {
                            ScriptResourceApi.drawImage(1640, listX + 5,
                                    listY + 5 + rowOffset - scroll, 0);
                        }
                        int nameX = listX + iconWidth + 10;
                        int rowTextY = listY + rowOffset - scroll;
                        ScriptGraphics
                                .setColor(selected != 0 ? 5242587 : BattleScreen.paletteColors[2]);
                        ScriptGraphics.drawText(name, nameX, rowTextY, 0);
                        ScriptGraphics
                                .setColor(selected != 0 ? 5242587 : BattleScreen.paletteColors[2]);
                        if (kind == 0) {
                            ScriptGraphics.drawText(
                                    "(" + TextLoader.getText(32, "res_\u5c06\u9886\u7b49\u7ea7",
                                            new String[][] { { "\u7b49\u7ea7", "" + GeneralCache
                                                    .getSlotV(0, slot) } })
                                            + GeneralCache.getStrS(0, slot) + ")",
                                    ScriptGraphics.getTextWidth(name) + nameX + barUnit,
                                    rowTextY, 0);
                        } else {
                            ScriptGraphics.drawText("(" + ProfileSync.stateLabels[kind] + ")",
                                    ScriptGraphics.getTextWidth(name) + nameX + barUnit,
                                    rowTextY, 0);
                        }
                        int infoY = rowTextY + 20;
                        ScriptGraphics
                                .setColor(selected != 0 ? 3328089 : BattleScreen.paletteColors[2]);
                        ScriptResourceApi.drawImage(2004, nameX, infoY + 4, 0);
                        long extra = SlotTable
                                .getExtra(GeneralCache.getKeyR(0, slot));
                        int typeId = SlotTable.findTagByValue(candidateUnits[row]);
                        // Troop text needs both a non-negative extra value and a known type id.
                        // Otherwise the fallback text is shown.
                        ScriptGraphics.drawText(extra >= 0 && typeId >= 0
                                ? SlotTable.getExtra(GeneralCache.getKeyR(0,
                                slot)) + "/" + GeneralCache.getSlotH(0, slot)
                                + "(" + BuildingTable.getName(typeId) + ")"
                                : TextLoader.getText(30, "di_\u672a\u914d\u5175", (String[][]) null),
                                ScriptResourceApi.getImageWidth(2013, 0) + nameX
                                        + barUnit,
                                infoY, 0);
                        if (typeId >= 0) {
                            short icon2 = TipDialog.getArrowIcon(BuildingTable.getImageId(typeId), 1);
                            ScriptResourceApi.drawImage(icon2,
                                    listX + listW - 5
                                            - ScriptResourceApi.getImageWidth(icon2, 0),
                                    listY + rowOffset - scroll + rowH - 5
                                            - ScriptResourceApi.getImageHeight(icon2, 0),
                                    0);
                        } else {
                            ScriptResourceApi.drawImage(2125,
                                    listX + listW - 5
                                            - ScriptResourceApi.getImageWidth(2125, 0),
                                    listY + rowOffset - scroll + rowH - 5
                                            - ScriptResourceApi.getImageHeight(2125, 0),
                                    0);
                        }
                        int countY = infoY + 16;
                        ScriptResourceApi.drawImage(2007, nameX + 2, countY + 5, 0);
                        ScriptGraphics.drawText(GeneralCache.getSlotD(0, slot) + "/"
                                        + GeneralCache.getSlotE(0, slot),
                                ScriptResourceApi.getImageWidth(2013, 0) + nameX + barUnit,
                                countY, 0);
                        // Frame style 8 is drawn over the row when one of the listed rule sets
                        // holds. Which set applies depends on expedType and on whether guardTag is
                        // null, empty or equal to text 2043.
                        if (expedType != 5
                                && (expedType != 0 || guardTag == null
                                || guardTag.equals(TextLoader.getText(2043, "di_\u6807\u9898\u65e0", (String[][]) null))
                                || guardTag.equals(""))) {
                            // This requires the unit to be ready, of kind 0, and to have a
                            // positive extra value. Type 8 waives the extra value.
                            if (GeneralCache.isReady(candidateUnits[row])
                                    && (SlotTable.getExtra(GeneralCache.getKeyR(
                                    0, GeneralCache.indexOfEntry(
                                            0, candidateUnits[row]))) > 0
                                    || expedType == 8)
                                    && GeneralCache.getSlotAh(0,
                                    GeneralCache.indexOfEntry(0,
                                            candidateUnits[row])) == 0) {
                                if (typeId == 5
                                        && (expedType == 5 || expedType == 4 || expedType == 2
                                        || expedType == 1 || expedType == 6 || expedType == 7)) {
                                    TipDialog.drawPanel(8, listX,
                                            listY + rowOffset - scroll, listW, rowH);
                                }
                            } else {
                                TipDialog.drawPanel(8, listX,
                                        listY + rowOffset - scroll, listW, rowH);
                            }
                        } else if (GeneralCache.getSlotV(0,
                                GeneralCache.indexOfEntry(0,
                                        candidateUnits[row])) < 15
                                || cityScale == 0 && BuildingTable.getPopCost(typeId) * SlotTable
                                .findExtraByValue(candidateUnits[row]) < 2000
                                || (cityScale == 1 || cityScale == 2)
                                && BuildingTable.getPopCost(typeId)
                                * SlotTable.findExtraByValue(candidateUnits[row]) < 1000
                                || (cityScale == 3 || cityScale == 4)
                                && BuildingTable.getPopCost(typeId)
                                * SlotTable.findExtraByValue(candidateUnits[row]) < 500
                                || BuildingTable.getPopCost(typeId)
                                * SlotTable.findExtraByValue(candidateUnits[row]) < 500
                                || typeId == 5 && expedType == 5 || typeId == 6 || typeId == 3
                                || typeId == 2 || typeId == 1 || typeId == 0
                                || !GeneralCache.isReady(candidateUnits[row])
                                || SlotTable.getExtra(GeneralCache.getKeyR(
                                0, GeneralCache.indexOfEntry(
                                        0, candidateUnits[row]))) <= 0
                                && expedType != 8
                                || GeneralCache.getSlotAh(0,
                                GeneralCache.indexOfEntry(0,
                                        candidateUnits[row])) != 0) {
                            TipDialog.drawPanel(8, listX, listY + rowOffset - scroll, listW,
                                    rowH);
                        }
                        // The selection outline is drawn last, 2 px larger on each side, so it
                        // stays on top of other frames.
                        if (selected != 0) {
                            TipDialog.drawPanel(3, listX - 2, rowOffset + listY - 3 - scroll,
                                    listW + 4, rowH + 6);
                        }
                    }
                }
            }
            ScriptGraphics.setClip(savedClip[0], savedClip[1], savedClip[2], savedClip[3]);
        }
        ItemGroups.drawGroup(panelId, expedState == 1, false);
        // The button at index 2 is drawn with image 2566 or 8082 depending on the current
        // ChoiceMenu item state. It is highlighted only while focus is in the group.
        if (VipPanel.autoStates[VipPanel.autoIndex] == 0) {
            TipDialog.drawCenteredFrame(TipDialog.panelX + 5,
                    textY + bottomY - bottomBarHeight - 15, 8, buttonWidth, 2566,
                    expedState == 1 && ItemGroups.getSelectedIndex(panelId) == 2);
        } else {
            TipDialog.drawCenteredFrame(TipDialog.panelX + 5,
                    textY + bottomY - bottomBarHeight - 15, 8, buttonWidth, 8082,
                    expedState == 1 && ItemGroups.getSelectedIndex(panelId) == 2);
        }
        // This outlines the input box when the group cursor is on item 1.
        if (expedState == 1 && ItemGroups.getSelectedIndex(panelId) == 1) {
            TipDialog.drawPanel(3, buttonBounds[0] - 5, buttonBounds[1] - 5, buttonBounds[2] + 10,
                    buttonBounds[3] + 10);
        }
    }

    static void openExpedPanel() {
        panelWidth = TipDialog.panelWidth - 10;
        panelHeight = (TipDialog.panelY + TipDialog.panelHeight) - 20 - bottomBarHeight;
        // The panel and group are removed before being added again, so repeated opens do not stack
        // entries.
        PanelManager.removePanel(expedInfoAlias);
        short[] sizes = { (short) (TipDialog.panelX + 5), (short) (TipDialog.closeButtonY + 10),
                (short) panelWidth, (short) panelHeight };
        PanelManager.addPanel(expedInfoAlias, sizes);
        ItemGroups.removeGroup("expedinfo", true);
        // Register buttons
        CommandBuffer.addCommandWithText("exped_arrive", 8, 2803, 2803, "", btnWide);
        CommandBuffer.addCommandWithText("exped_sure", 8, 2546, 2546, "", buttonWidth);
        CommandBuffer.addCommandWithText("exped_return", 8, 2547, 2547, "", buttonWidth);
        int x = TipDialog.panelX + 5;
        int y = TipDialog.panelY + TipDialog.panelHeight - bottomBarHeight - 5;
        if (ItemGroups.addGroup("expedinfo") == 0) {
            ItemGroups.addPositionedItem("expedinfo", "exped_sure", x, y);
            // The arrive button is only placed for types 0 and 1. The other two buttons sit at the
            // left and right edges.
            if (expedType == 0 || expedType == 1) {
                ItemGroups.addPositionedItem("expedinfo", "exped_arrive", (screenWidth - buttonWidth) / 2, y);
            }
            ItemGroups.addPositionedItem("expedinfo", "exped_return",
                    x + panelWidth - buttonWidth, y);
        }
        // The phase is set only after the panel and buttons exist.
        expedPhase = 1;
    }

    static void buildExpedInfo() {
        cityName = "";
        armyText = "";
        String target = targetName;
        if (expedType == 5 || expedType == 6 || expedType == 7 || expedType == 18) {
            cityName = cityName + TextLoader.getText(631, "di_\u9a7b\u9632\u5230", (String[][]) null);
        } else if (expedType == 17) {
            cityName = cityName + TextLoader.getText(2689, "di_\u593a\u53d6", (String[][]) null);
        } else if (expedType == 16) {
            cityName = cityName + TextLoader.getText(2690, "di_\u5b88\u62a4", (String[][]) null);
        } else if (expedType == 3) {
            cityName = cityName + TextLoader.getText(2181, "di_\u6d88\u706d", (String[][]) null);
        } else if (expedType == 8) {
            cityName = cityName + TextLoader.getText(47, "di_\u8054\u7f51\u6d3e\u9063\u5230", (String[][]) null);
        } else if (expedType == 1) {
            cityName = cityName + TextLoader.getText(632, "di_\u63a0\u593a", (String[][]) null);
        } else if (expedType == 4) {
            cityName = cityName + TextLoader.getText(633, "di_\u963b\u51fb", (String[][]) null);
        } else {
            cityName = cityName + TextLoader.getText(2088, "di_\u653b\u5360", (String[][]) null);
        }
        // Coordinates are appended only when both are non-negative.
        if (mainY >= 0 && mainX >= 0) {
            cityName = cityName + target + "(" + mainX + "," + mainY + ")\n";
        } else {
            cityName = cityName + target + "\n";
        }
        // In scene 69 the arrival time, march cost and win-rate lines are left out.
        if (SceneManager.getScene() != 69) {
            cityName = cityName + TextLoader.getText(29, "di_\u519b\u961f\u5230\u8fbe", (String[][]) null)
                    + ":" + TipDialog.formatDuration(arriveTime) + "\n";
            cityName = cityName + TextLoader.getText(634, "di_\u884c\u519b", (String[][]) null) + ":"
                    + TipDialog.formatNumber(armyCost) + "\n";
            // These types get no win-rate line. For other types, a mainStatus of -1 shows the
            // unknown text instead of a percentage.
            if (expedType == 8 || expedType == 5 || expedType == 6 || expedType == 7 || expedType == 18
                    || expedType == 16) {
            } else if (mainStatus == -1) {
                cityName = cityName
                        + TextLoader.getText(635, "di_\u6218\u80dc\u51e0\u7387", (String[][]) null)
                        + TextLoader.getText(185, "di_\u672a\u77e5", (String[][]) null) + "\n";
            } else {
                cityName = cityName + TextLoader.getText(635, "di_\u6218\u80dc\u51e0\u7387", (String[][]) null)
                        + mainStatus + "%\n";
            }
        }
        armyText = armyText + TextLoader.getText(636, "di_\u51fa\u5f81\u5c06\u9886", (String[][]) null);
        // selectedIds must be non-null here, since there is no guard.
        for (int idx = 0; idx < selectedIds.length; idx++) {
            int slot = GeneralCache.indexOfEntry(0, selectedIds[idx]);
            long tagKey = GeneralCache.getKeyR(0, slot);
            armyText = armyText + GeneralCache.getNameQ(0, slot) + ":";
            // A null building name for the slot's tag shows the no-troop text instead of name and
            // count.
            if (BuildingTable.getName(SlotTable.getTag(tagKey)) == null) {
                armyText = armyText
                        + TextLoader.getText(2179, "di_\u65e0\u914d\u5175", (String[][]) null) + "\n";
            } else {
                armyText = armyText
                        + BuildingTable.getName(SlotTable.getTag(tagKey)) + " "
                        + SlotTable.getExtra(tagKey) + "\n";
            }
        }
        // The height is measured at panelWidth - 10 and becomes the panel's scroll range. Text
        // added after this line would not be scrollable.
        int textHeight = TipDialog.getTextHeight(cityName + armyText, panelWidth - 10);
        PanelManager.setRange(expedInfoAlias, panelWidth, textHeight);
    }

    // Moves the index with the keys; a touched row returns -(100 + row), a confirm adds 100 to the index.
    static int findRowIndex(int index, short[][] rows) {
        int moved = 0;
        int state = TipDialog.getPressDelayState();
        if (state == 0) {
            if (ScriptSystem.hasState(2)) {
                if (index >= rows.length) {
                    return rows.length;
                }
                index = index + 1;
            } else if (ScriptSystem.hasState(1)) {
                if (index <= 0) {
                    return -1;
                }
                index = index - 1;
            } else {
                // Row hit-testing only runs when neither key state 2 nor 1 is set and state 65536
                // is absent. The first row whose rectangle matches wins.
                if (!ScriptSystem.hasState(65536)) {
                    for (int idx = 0; idx < rows.length; idx++) {
                        if (ScriptSystem.applyFlagsInverted(1, rows[idx][0], rows[idx][1], rows[idx][2],
                                rows[idx][3])) {
                            // Touch and counters are cleared before returning, so the same press
                            // is not handled again on the next frame.
                            TipDialog.startPressDelay();
                            ScriptSystem.resetCounters();
                            // The += only shapes the return value. The loop ends here, so idx is
                            // never read again.
                            return -(idx += 100);
                        }
                    }
                } else {
                    ScriptSystem.updateCounters();
                    moved = 1;
                }
            }
        }
        // Both a held state 65536 (moved) and pointer state 2 mark the current index as confirmed
        // by adding 100.
        if (moved != 0 || state == 2) {
            return 100 + index;
        }
        return index;
    }

    // Expedition state fields and the routines that build and send expedition, detection,
    // recall and roster packets, along with the record and roster loaders.
    /**
     * Returns -1 until a record is selected; after that it returns whatever id selectRecord last
     * stored.
     */
    public static long getCurrentRecordId() {
        return NO_TIME;
    }

    /**
     * 检查条件。
     */
    public static int computeChecksum(long id, int mode) {
        int result = 0;
        // An id not found in PageDataStore returns -100 without touching GeneralCache; an id found
        // with no cached slots keeps the starting 0, so callers testing "> 0" treat both as
        // failure.
        if (PageDataStore.indexOfId(id) < 0) {
            result = -100;
        } else {
            long[] slots = GeneralCache.findIdsByKey(id, 0);
            if (slots.length != 0) {
                int readyCount = 0;
                int blockedCount = 0;
                int notReady = 0;
                int busy = 0;
                for (int i = 0; i < slots.length; i++) {
                    // Only slots whose first-table value is 0 are checked for readiness; any other
                    // value counts the slot as busy, whatever its readiness.
                    if (GeneralCache.getSlotAh(0, GeneralCache.indexOfEntry(0, slots[i])) == 0) {
                        if (GeneralCache.isReady(slots[i])) {
                            // A ready slot with no positive extra value counts as blocked, except
                            // in mode 1, where every ready slot counts as ready. startExpedition
                            // calls with mode 1.
                            if (SlotTable.findExtraByValue(slots[i]) <= 0 && mode != 1) {
                                blockedCount++;
                            } else {
                                readyCount++;
                            }
                        } else {
                            notReady++;
                        }
                    } else {
                        busy++;
                    }
                }
                // Chooses one result by priority: any ready slot returns the ready count (always
                // positive); otherwise -2 if any slot was busy, -3 if any was blocked, else -1.
                // Example: 0 ready, 1 busy, 2 blocked gives -2, because busy is tested before
                // blocked.
                result = readyCount > 0 ? readyCount : busy > 0 ? -2 : blockedCount > 0 ? -3 : -1;
            }
        }
        return result;
    }

    static void selectRecord(int index) {
        // NO_TIME holds the selected record id. A negative id clears the selection to -1 but is
        // still stored, so getCurrentRecordId returns it.
        NO_TIME = PageDataStore.getId(index);
        if (NO_TIME >= 0L) {
            selectedIndex4 = index;
        } else {
            selectedIndex4 = -1;
        }
    }

    /**
     * 执行操作。
     */
    static void dispatchAction(int actionType, int value) {
        // actionParam is cleared to -1 on every dispatch, even for an action type outside 0 to 6,
        // which does nothing else.
        actionType2 = (byte) actionType;
        actionParam = -1;
        if (actionType2 == 0) {
            requestEnemyCountries(value);
            setSubMode(0);
        } else if (actionType2 == 1) {
            requestEnemyCountryCityList(pendingMsg, value);
        } else if (actionType2 == 2) {
            // The pending action is reset before the fief-list request is sent, and loadedFlag is
            // set to 1 after it.
            setPendingAction(0);
            sendCityFiefList(pendingTarget, value);
            loadedFlag = 1;
        } else if (actionType2 == 3) {
            // Actions 3 to 6 set both counters to 1 before sending their request.
            countB = 1;
            countA = 1;
            sendSpeedUp();
        } else if (actionType2 == 4) {
            countB = 1;
            countA = 1;
            // This indexes actionNames with selectedCity, so actionNames must be loaded and
            // selectedCity must be in range before action 4 runs.
            sendRoleFiefList(0L, actionNames[selectedCity]);
        } else if (actionType2 == 5) {
            countB = 1;
            countA = 1;
            sendDismiss();
        } else if (actionType2 == 6) {
            countB = 1;
            countA = 1;
            sendCancelExped();
            setTab(0);
        }
    }

    /**
     * 设置槽位。
     */
    static void setSlot(int mode, int first, int second) {
        slotIndex = first;
        flag = second;
        // Mode 1 is the thief-list path (screen 0, input 1); mode 0 is the resource-list path
        // (screen 1, input 0). Any other mode sends nothing but still resets the phase, the entry
        // count and the point, and marks the page loaded.
        if (mode == 1) {
            screenMode = 0;
            inputMode = 1;
            sendReqThiefList(first, second);
        } else if (mode == 0) {
            screenMode = 1;
            inputMode = 0;
            requestResourceList(first, second);
        }
        phase = 0;
        entryCount = -1;
        resetPoint();
        loaded = true;
    }

    public static void sendForceRecall(int kind, long id, int mode) {
        DataStore.openOutput("forceRecall");
        DataStore.writeByte("forceRecall", (byte) kind);
        DataStore.writeLong("forceRecall", id);
        DataStore.writeByte("forceRecall", (byte) mode);
        byte[] bytes = DataStore.getOutputBytes("forceRecall");
        DataStore.closeOutput("forceRecall");
        PacketBuffer.addPacket((short) 5416, bytes);
    }

    /**
     * 按错误码显示提示；未知错误码时显示传入的文本。
     */
    public static void setTextField(int code, String text) {
        // Known codes from -1 to -37, plus -39 and -42, replace the given text with a localized
        // message. Any other code, including -38, -40, -41 and every non-negative code, shows the
        // caller's text unchanged, which may be null.
        if (code == -1) {
            text = TextLoader.getText(558, "di_\u63d0\u793a\u64cd\u4f5c\u5931\u8d25", (String[][]) null);
        } else if (code == -2) {
            text = TextLoader.getText(662, "di_\u63d0\u793a\u4e0d\u80fd\u5230\u8fbe", (String[][]) null);
        } else if (code == -3) {
            text = TextLoader.getText(663, "di_\u63d0\u793a\u654c\u519b\u5df2\u8fbe", (String[][]) null);
        } else if (code == -4) {
            text = TextLoader.getText(664, "di_\u63d0\u793a\u654c\u519b\u5df2\u64a4", (String[][]) null);
        } else if (code == -5) {
            text = TextLoader.getText(665, "di_\u63d0\u793a\u76ee\u6807\u65e0\u654c", (String[][]) null);
        } else if (code == -6) {
            text = TextLoader.getText(666, "di_\u63d0\u793a\u540c\u76df\u653b\u6253", (String[][]) null);
        } else if (code == -7) {
            text = TextLoader.getText(667, "di_\u63d0\u793a\u540c\u56fd\u9a7b\u9632", (String[][]) null);
        } else if (code == -8) {
            text = TextLoader.getText(2174, "di_\u540c\u5c01\u4e0d\u6253", (String[][]) null);
        } else if (code == -9) {
            text = TextLoader.getText(2175, "di_\u540c\u5c01\u4e0d\u9a7b", (String[][]) null);
        } else if (code == -10) {
            text = TextLoader.getText(668, "di_\u63d0\u793a\u540c\u76df\u8d44\u6e90", (String[][]) null);
        } else if (code == -11) {
            text = TextLoader.getText(669, "di_\u63d0\u793a\u540c\u76df\u8d44\u6e901", (String[][]) null);
        } else if (code == -12) {
            text = TextLoader.getText(670, "di_\u63d0\u793a\u5c01\u5730\u6d3e\u9063", (String[][]) null);
        } else if (code == -13) {
            text = TextLoader.getText(201, "di_\u63d0\u793a\u94dc\u94b1\u4e0d\u8db3", (String[][]) null);
        } else if (code == -14) {
            text = TextLoader.getText(671, "di_\u63d0\u793a\u4fdd\u62a4\u72b6\u6001", (String[][]) null);
        } else if (code == -15) {
            text = TextLoader.getText(672, "di_\u63d0\u793a\u81ea\u5df1\u5730\u70b9", (String[][]) null);
        } else if (code == -16) {
            text = TextLoader.getText(673, "di_\u63d0\u793a\u81ea\u6709\u5c01\u5730", (String[][]) null);
        } else if (code == -17) {
            text = TextLoader.getText(674, "di_\u63d0\u793a\u64cd\u4f5c\u8d85\u65f6", (String[][]) null);
        } else if (code == -18) {
            text = TextLoader.getText(675, "di_\u63d0\u793a\u6211\u65b9\u5904\u4e8e", (String[][]) null);
        } else if (code == -19) {
            text = TextLoader.getText(676, "di_\u63d0\u793a\u7ed3\u62dc\u8d44\u6e90", (String[][]) null);
        } else if (code == -20) {
            text = TextLoader.getText(677, "di_\u63d0\u793a\u5f92\u5f1f\u8d44\u6e90", (String[][]) null);
        } else if (code == -21) {
            text = TextLoader.getText(678, "di_\u63d0\u793a\u81ea\u5df1\u65b0\u624b", (String[][]) null);
        } else if (code == -22) {
            text = TextLoader.getText(679, "di_\u63d0\u793a\u88ab\u653b\u51fb\u4eba", (String[][]) null);
        } else if (code == -23) {
            text = TextLoader.getText(680, "di_\u63d0\u793a\u6d3e\u9063\u65e0\u6548", (String[][]) null);
        } else if (code == -24) {
            text = TextLoader.getText(681, "di_\u63d0\u793a\u8def\u5f84\u4e0d\u901a", (String[][]) null);
        } else if (code == -25) {
            text = TextLoader.getText(682, "di_\u63d0\u793a\u975e\u7ade\u9009\u8005", (String[][]) null);
        } else if (code == -26) {
            text = TextLoader.getText(683, "di_\u63d0\u793a\u9053\u8def\u963b\u51fb", (String[][]) null);
        } else if (code == -27) {
            text = TextLoader.getText(684, "di_\u63d0\u793a\u8fc7\u4e8e\u9065\u8fdc", (String[][]) null);
        } else if (code == -28) {
            text = TextLoader.getText(685, "di_\u63d0\u793a\u76ee\u6807\u4e0d\u5b58", (String[][]) null);
        } else if (code == -29) {
            text = TextLoader.getText(686, "di_\u63d0\u793a\u6d3e\u9063\u4e0d\u901a", (String[][]) null);
        } else if (code == -30) {
            text = TextLoader.getText(687, "di_\u63d0\u793a\u526f\u672c\u9053\u5177", (String[][]) null);
        } else if (code == -31) {
            text = TextLoader.getText(688, "di_\u63d0\u793a\u89e3\u9501\u526f\u672c", (String[][]) null);
        } else if (code == -32) {
            // This is the only message with a substitution: its time placeholder is filled with
            // the literal "[param]", not with an actual value.
            text = TextLoader.getText(689, "re_\u63d0\u793a\u526f\u672c\u51b7\u5374",
                    new String[][]{{"\u65f6\u95f4", "[param]"}});
        } else if (code == -33) {
            text = TextLoader.getText(690, "di_\u63d0\u793a\u9009\u5b9a\u5173\u5361", (String[][]) null);
        } else if (code == -34) {
            text = TextLoader.getText(691, "di_\u63d0\u793a\u4e0d\u7b26\u961f\u4f0d", (String[][]) null);
        } else if (code == -35) {
            text = TextLoader.getText(692, "di_\u63d0\u793a\u526f\u672c\u5f02\u5e38", (String[][]) null);
        } else if (code == -36) {
            text = TextLoader.getText(693, "di_\u63d0\u793a\u526f\u672c\u589e\u63f4", (String[][]) null);
        } else if (code == -37) {
            text = TextLoader.getText(694, "di_\u63d0\u793a\u591a\u4eba\u526f\u672c", (String[][]) null);
        } else if (code == -39) {
            text = TextLoader.getText(695, "di_\u63d0\u793a\u91cd\u65b0\u9009\u62e9", (String[][]) null);
        } else if (code == -42) {
            text = TextLoader.getText(696, "di_\u63d0\u793a\u961f\u4f0d\u5df2\u6ee1", (String[][]) null);
        }
        TipDialog.showTip(text);
    }

    public static void sendRecallUnits(int kind, long[] ids) {
        // This uses the same output name as sendForceRecall. Each method opens and closes the
        // stream itself, so the two must not be interleaved.
        DataStore.openOutput("forceRecall");
        DataStore.writeByte("forceRecall", (byte) kind);
        // The id count is cast to a byte, so the array length must stay within byte range or the
        // count will not match the ids that follow. The same holds for sendPreTipInfo and
        // sendExpedition.
        DataStore.writeByte("forceRecall", (byte) ids.length);
        for (int i = 0; i < ids.length; i++) {
            DataStore.writeLong("forceRecall", ids[i]);
        }
        byte[] bytes = DataStore.getOutputBytes("forceRecall");
        DataStore.closeOutput("forceRecall");
        PacketBuffer.addPacket((short) 5414, bytes);
    }

    public static void sendPreTipInfo(int kind, long[] ids, long id) {
        DataStore.openOutput("expeditionPreTipInfo");
        DataStore.writeByte("expeditionPreTipInfo", (byte) kind);
        DataStore.writeByte("expeditionPreTipInfo", (byte) ids.length);
        for (int i = 0; i < ids.length; i++) {
            DataStore.writeLong("expeditionPreTipInfo", ids[i]);
        }
        // The single target id goes after the id list, so the receiver reads the count byte before
        // it knows where this field begins.
        DataStore.writeLong("expeditionPreTipInfo", id);
        byte[] bytes = DataStore.getOutputBytes("expeditionPreTipInfo");
        DataStore.closeOutput("expeditionPreTipInfo");
        PacketBuffer.addPacket((short) 5408, bytes);
    }

    public static void sendExpedition(int kind, long[] ids, long target, byte modeA, byte modeB, byte modeC, long time) {
        DataStore.openOutput("expedition");
        DataStore.writeByte("expedition", (byte) kind);
        DataStore.writeByte("expedition", (byte) ids.length);
        for (int i = 0; i < ids.length; i++) {
            DataStore.writeLong("expedition", ids[i]);
        }
        // Field order after the ids is target, time, then the three mode bytes, and the receiver
        // reads them in this order, so none of these writes may be reordered.
        DataStore.writeLong("expedition", target);
        DataStore.writeLong("expedition", time);
        DataStore.writeByte("expedition", modeA);
        DataStore.writeByte("expedition", modeB);
        DataStore.writeByte("expedition", modeC);
        byte[] bytes = DataStore.getOutputBytes("expedition");
        DataStore.closeOutput("expedition");
        PacketBuffer.addPacket((short) 5410, bytes);
    }

    /**
     * 启动远征。
     */
    public static void startExpedition(long id) {
        // The bar unit is recomputed from the current palette width on every start. Its initial
        // value came from screenWidth, and buttonWidth and wideButtonWidth were fixed from that
        // initial value.
        barUnit = ScriptUtil.getScreenWidth() * 5 / 240;
        // Scene 42 keeps its existing state; every other scene is reset before the id is set.
        if (SceneManager.getScene() != 42) {
            reset3();
        }
        setExpedId(id);
        lastArg = 1;
        lastIndex = -1;
        // Mode 1 is passed, so ready slots count even without an extra value. A positive result
        // opens layout screen 10; zero or any error code opens screen 12 with the adjust buttons
        // instead.
        if (computeChecksum(id, lastArg) > 0) {
            screenMode = 10;
            initLayout();
        } else {
            BattleScreen.flushPending = true;
            screenMode = 12;
            drawAdjustButtons();
        }
        BattleLauncher.start(3, false);
        BattleScreen.setDisplayFlags((byte) 3);
        TipDialog.setActive(false);
    }

    public static void sendDetectRequest(long id, int kind, long target) {
        DataStore.openOutput("reqDetect");
        DataStore.writeLong("reqDetect", id);
        DataStore.writeByte("reqDetect", (byte) kind);
        DataStore.writeLong("reqDetect", target);
        byte[] bytes = DataStore.getOutputBytes("reqDetect");
        DataStore.closeOutput("reqDetect");
        PacketBuffer.addPacket((short) 5419, bytes);
    }

    /**
     * 发送侦查消耗请求。
     */
    public static void sendDetectConsumeRequest(long id, int kind, long value, String condition) {
        // The condition is stored before the packet is built, so it stays in detectCondition even
        // when it is null or when kind 1 leaves it out of the packet.
        detectCondition = condition;
        DataStore.openOutput("reqDetectConsume");
        DataStore.writeLong("reqDetectConsume", id);
        DataStore.writeByte("reqDetectConsume", (byte) kind);
        // Kind 1 writes the long value with no marker byte. Other kinds write a marker first: 0
        // followed by the long value when there is no condition, or 1 followed by the condition
        // text, in which case value is not sent.
        if (kind == 1) {
            DataStore.writeLong("reqDetectConsume", value);
        } else if (condition == null) {
            DataStore.writeByte("reqDetectConsume", (byte) 0);
            DataStore.writeLong("reqDetectConsume", value);
        } else {
            DataStore.writeByte("reqDetectConsume", (byte) 1);
            DataStore.writeUTF("reqDetectConsume", condition);
        }
        byte[] bytes = DataStore.getOutputBytes("reqDetectConsume");
        DataStore.closeOutput("reqDetectConsume");
        PacketBuffer.addPacket((short) 5421, bytes);
    }

    /**
     * 发送角色封地列表请求。
     */
    public static void sendRoleFiefList(long id, String name) {
        DataStore.openOutput("reqRoleFiefList");
        // The leading byte is always 1. The second byte selects the key: 1 followed by the name
        // when a name is given, otherwise 0 followed by the id. A non-null name therefore wins
        // over the id.
        DataStore.writeByte("reqRoleFiefList", (byte) 1);
        if (name != null) {
            DataStore.writeByte("reqRoleFiefList", (byte) 1);
            DataStore.writeUTF("reqRoleFiefList", name);
        } else {
            DataStore.writeByte("reqRoleFiefList", (byte) 0);
            DataStore.writeLong("reqRoleFiefList", id);
        }
        byte[] bytes = DataStore.getOutputBytes("reqRoleFiefList");
        DataStore.closeOutput("reqRoleFiefList");
        PacketBuffer.addPacket((short) 4880, bytes);
    }

    /**
     * 应用远征信息。
     */
    static void applyExpeditionInfo(long id, String key, byte scale, byte lvl, byte campId, short x, short y, int maxCap, int curCap, String owner, String title, byte tierValue, int fxIn, int fyIn, int ageIn, int spanIn, byte chance, short[] range, long[] rewards) {
        cityId = id;
        cityKey = key;
        ownerName = owner;
        cityTitle = title;
        // The byte tier is widened with its sign kept, so byte values above 127 become negative.
        tier = (short) tierValue;
        posX = x;
        posY = y;
        cityScale = scale;
        level = lvl;
        camp = campId;
        maxCapacity = maxCap;
        currentCapacity = curCap;
        fiefX = fxIn;
        fiefY = fyIn;
        ageHours = ageIn;
        duration = spanIn;
        allyChance = chance;
        // The range and reward arrays are stored as given, not copied, so later changes by the
        // caller show up here.
        allyRange = range;
        rewardAmounts = rewards;
    }

    /**
     * 应用远征扩展信息。
     */
    static void applyExpeditionInfoExt(long id, String key, byte scale, byte lvl, byte campId, short x, short y, int maxCap, int curCap, String owner, String leader, String title, short tierIn, int fyIn, int fxIn, int ageIn, int spanIn) {
        // Kind 1 marks the extended city info. Unlike applyExpeditionInfo, this version leaves
        // allyChance, allyRange and rewardAmounts unchanged, so they keep values from any earlier
        // call.
        fiefKind = 1;
        cityId = id;
        cityKey = key;
        ownerName = owner;
        cityTitle = title;
        posX = x;
        posY = y;
        cityScale = scale;
        level = lvl;
        camp = campId;
        maxCapacity = maxCap;
        currentCapacity = curCap;
        fiefX = fxIn;
        fiefY = fyIn;
        duration = spanIn;
        ageHours = ageIn;
        leaderName = leader;
        tier = tierIn;
    }

    /**
     * 应用记录信息。
     */
    static void applyRecordInfo(long ownerId, String nameA, byte levelA, String cityName, byte kind, String rank, String alliance, String role, short x, short y, short z, byte mode) {
        // fiefKind tells which apply method last ran: 0 for record info, 1 for extended expedition
        // info, 2 for roster info. Each apply call overwrites only its own fields, so the other
        // groups keep their old values.
        fiefKind = 0;
        ExpeditionPage.ownerId = ownerId;
        ownerName = nameA;
        ownerLevel = levelA;
        ownerCity = cityName;
        ownerRank = rank;
        ownerRole = role;
        nodeY = y;
        nodeZ = z;
        cityKind = kind;
        ownerAlliance = alliance;
        nodeX = x;
        protectionMode = mode;
    }

    /**
     * 应用花名册信息。
     */
    static void applyRosterInfo(long id, String name, byte levelIn, short x, short y, String title, int output, int storage, String[] names, byte[] levels, byte[] flags, int[] counts, byte[] races, short[] hp) {
        // The six unit arrays are stored as given and are read as parallel by index, so the caller
        // must pass arrays of equal length.
        fiefKind = 2;
        fiefId = id;
        fiefName = name;
        fiefLevel = levelIn;
        fiefX2 = x;
        fiefY2 = y;
        sourceTitle = title;
        outputAmount = output;
        storageAmount = storage;
        unitNames = names;
        unitLevels = levels;
        unitFlags = flags;
        unitCounts = counts;
        unitRaces = races;
        unitHp = hp;
    }

   public static void loadCountryList(String key) {
      // Reads the country list record from the stream named by key. Fields must be read in exactly
      // this order: two shorts, a count byte, then per entry a long id, name, icon, kind, level,
      // flags, label, x, y, and two nested sub-lists. Any change to the order desynchronises every
      // following read.
      expedStatusA = scriptAPI.api.DataStore.readShort(key);
      expedStatusB = scriptAPI.api.DataStore.readShort(key);
      // The count is a signed byte, so a value above 127 arrives negative and the array
      // allocations below throw. Zero gives empty arrays and no loop pass.
      byte count = scriptAPI.api.DataStore.readByte(key);
      entryIds64 = new long[count];
      entryNames = new String[count];
      entryIcons = new short[count];
      entryKinds = new byte[count];
      entryLevels = new short[count];
      entryFlags = new short[count];
      entryXs = new int[count];
      entryYs = new int[count];
      subKinds = new byte[count][];
      subIds = new short[count][];
      subFlags = new byte[count][];
      subNames = new String[count][];
      subCodes = new short[count][];
      subLevels = new byte[count][];
      subStates = new byte[count][];
      subExtras = new byte[count][];
      subCounts = new int[count][];
      entryLabels = new String[count];

      for(int i = 0; i < count; ++i) {
         entryIds64[i] = scriptAPI.api.DataStore.readLong(key);
         entryNames[i] = scriptAPI.api.DataStore.readUTF(key);
         entryIcons[i] = scriptAPI.api.DataStore.readShort(key);
         entryKinds[i] = scriptAPI.api.DataStore.readByte(key);
         entryLevels[i] = scriptAPI.api.DataStore.readShort(key);
         entryFlags[i] = scriptAPI.api.DataStore.readShort(key);
         entryLabels[i] = scriptAPI.api.DataStore.readUTF(key);
         entryXs[i] = scriptAPI.api.DataStore.readInt(key);
         entryYs[i] = scriptAPI.api.DataStore.readInt(key);
         // The first sub-list stores three parallel fields per item (kind, id, flag). All three
         // arrays are sized by this count so they stay index-aligned.
         byte kindCount = scriptAPI.api.DataStore.readByte(key);
         subKinds[i] = new byte[kindCount];
         subIds[i] = new short[kindCount];
         subFlags[i] = new byte[kindCount];

         for(int k = 0; k < kindCount; ++k) {
            subKinds[i][k] = scriptAPI.api.DataStore.readByte(key);
            subIds[i][k] = scriptAPI.api.DataStore.readShort(key);
            subFlags[i][k] = scriptAPI.api.DataStore.readByte(key);
         }

         // The second sub-list has its own count and six parallel fields per item, read in the
         // same fixed order as they were written.
         byte nameCount = scriptAPI.api.DataStore.readByte(key);
         subNames[i] = new String[nameCount];
         subCodes[i] = new short[nameCount];
         subLevels[i] = new byte[nameCount];
         subStates[i] = new byte[nameCount];
         subExtras[i] = new byte[nameCount];
         subCounts[i] = new int[nameCount];

         for(int k = 0; k < nameCount; ++k) {
            subNames[i][k] = scriptAPI.api.DataStore.readUTF(key);
            subCodes[i][k] = scriptAPI.api.DataStore.readShort(key);
            subLevels[i][k] = scriptAPI.api.DataStore.readByte(key);
            subStates[i][k] = scriptAPI.api.DataStore.readByte(key);
            subExtras[i][k] = scriptAPI.api.DataStore.readByte(key);
            subCounts[i][k] = scriptAPI.api.DataStore.readInt(key);
         }
      }

      // entryCount is set only after every entry is read, so a read that throws part way leaves
      // the earlier count in place.
      entryCount = count;
      resetPoint();
      actionType7 = 0;
      loaded = false;
   }

   public static void writeCaptureState(String key, byte mode) {
      // Capture state is written as the current id, batch count, selected count, the selected slot
      // ids, and then the mode byte.
      scriptAPI.api.DataStore.writeLong(key, NO_TIME);
      scriptAPI.api.DataStore.writeByte(key, (byte)batchCount);
      scriptAPI.api.DataStore.writeByte(key, selectedCount);

      // Only slots holding an id of zero or more are written, so a negative id marks an empty
      // slot. selectedCount has to match the number of non-negative slots, or the reader will take
      // the wrong number of longs.
      for(int i = 0; i < slotIds.length; ++i) {
         if (slotIds[i] >= 0L) {
            scriptAPI.api.DataStore.writeLong(key, slotIds[i]);
         }
      }

      scriptAPI.api.DataStore.writeByte(key, mode);
   }

   public static void requestEnemyCountryCityList(String key, int arg) {
      scriptAPI.api.DataStore.openOutput("reqEnemyCountryCityList");
      // Packet 5458 carries a leading byte 1, the key string, and arg narrowed to a byte. Values
      // of arg outside -128..127 wrap.
      scriptAPI.api.DataStore.writeByte("reqEnemyCountryCityList", (byte)1);
      scriptAPI.api.DataStore.writeUTF("reqEnemyCountryCityList", key);
      scriptAPI.api.DataStore.writeByte("reqEnemyCountryCityList", (byte)arg);
      byte[] content = scriptAPI.api.DataStore.getOutputBytes("reqEnemyCountryCityList");
      scriptAPI.api.DataStore.closeOutput("reqEnemyCountryCityList");
      valneRen.net.PacketBuffer.addPacket((short)5458, content);
   }

   public static void sendBathAddArmy(long[] armyIds) {
      scriptAPI.api.DataStore.openOutput("reqBathAddArmy");
      // The army count is sent as one byte, so more than 127 ids would wrap negative even though
      // every id is still written after it.
      scriptAPI.api.DataStore.writeByte("reqBathAddArmy", (byte)armyIds.length);

      for(int i = 0; i < armyIds.length; ++i) {
         scriptAPI.api.DataStore.writeLong("reqBathAddArmy", armyIds[i]);
      }

      byte[] content = scriptAPI.api.DataStore.getOutputBytes("reqBathAddArmy");
      scriptAPI.api.DataStore.closeOutput("reqBathAddArmy");
      valneRen.net.PacketBuffer.addPacket((short)4649, content);
   }

   public static void startCapture(long[] ids, int type, int min, int max, long id, byte batch) {
      expedType = type;
      cityName = "";
      armyText = "";
      selectedIds = ids;
      expedKey = 0L;
      targetName = "";
      guardTag = null;
      lastArg = 0;
      minIndex = min;
      maxIndex = max;
      // An id of zero or less means "use the current one": take the panel's current id first, then
      // fall back to the first stored page id when the panel reports -1.
      if (id <= 0L) {
         NO_TIME = BattleView.getCurrentId();
         if (NO_TIME == -1L) {
            NO_TIME = valneRen.data.PageDataStore.getId(0);
         }
      } else {
         NO_TIME = id;
      }

      // A batch of zero or less is stored as 1, so batchCount is always at least 1.
      batchCount = batch <= 0 ? 1 : (int)batch;
      pendingAction5 = 0;
      setExpedId(NO_TIME);
      long[] cachedIds = valneRen.data.GeneralCache.findIdsByKey(NO_TIME, 0);
      // If the cache already holds ids for this expedition, go straight to step 8 and the sweep
      // panel. Otherwise show the adjust buttons and wait at step 10.
      if (cachedIds != null && cachedIds.length > 0) {
         expedStep = 8;
         openSweepPanel();
      } else {
         drawAdjustButtons();
         expedStep = 10;
      }

      // Capture buffers are cleared on every start, so buffers from an earlier capture are never
      // reused.
      setCaptureBuffers((short[])null, (int[])null);
   }

   static void resumeCapture(long[] ids, int type, long key, String target) {
      expedType = type;
      cityName = "";
      armyText = "";
      selectedIds = ids;
      expedKey = key;
      targetName = target;
      guardTag = null;
      // Type 8 (EXPED_TYPE_FIEF) selects argument 1 for the checksum and adjust panel, and every
      // other type selects 0.
      if (type == 8) {
         lastArg = 1;
      } else {
         lastArg = 0;
      }

      // Continue only when a slot is selected and its stored id is valid. Otherwise reset the
      // pending count and build the adjust panel at step 9.
      if (selectedIndex4 >= 0 && valneRen.data.PageDataStore.getId(selectedIndex4) >= 0L) {
         // With explicit ids, the pre-tip request is sent and a notice is shown. Without ids, a
         // positive checksum starts the expedition directly.
         if (selectedIds != null) {
            sendPreTipInfo(expedType, selectedIds, expedKey);
            TipDialog.showTipDefault(valneRen.data.TextLoader.getText(615, "di_\u8054\u7f51\u51fa\u5f81\u4fe1\u606f", (String[][])null));
         } else if (computeChecksum(NO_TIME, lastArg) > 0) {
            expedStep = 8;
            startExpedition();
         } else {
            drawAdjustButtons();
            expedStep = 10;
         }
      } else {
         pendingCount2 = 0;
         expedStep = 9;
         buildAdjustPanel(lastArg);
      }

      setCaptureBuffers((short[])null, (int[])null);
   }

   /**
    * Same flow as resumeCapture, but this version also keeps a guard tag.
    */
   static void resumeCaptureWithTarget(long[] ids, int type, long key, String target, String tag) {
      expedType = type;
      cityName = "";
      armyText = "";
      selectedIds = ids;
      expedKey = key;
      targetName = target;
      guardTag = tag;
      if (type == 8) {
         lastArg = 1;
      } else {
         lastArg = 0;
      }

      if (selectedIndex4 >= 0 && valneRen.data.PageDataStore.getId(selectedIndex4) >= 0L) {
         if (selectedIds != null) {
            sendPreTipInfo(expedType, selectedIds, expedKey);
            TipDialog.showTipDefault(valneRen.data.TextLoader.getText(615, "di_\u8054\u7f51\u51fa\u5f81\u4fe1\u606f", (String[][])null));
         } else if (computeChecksum(NO_TIME, lastArg) > 0) {
            expedStep = 8;
            startExpedition();
         } else {
            drawAdjustButtons();
            expedStep = 10;
         }
      } else {
         pendingCount2 = 0;
         expedStep = 9;
         buildAdjustPanel(lastArg);
      }

      setCaptureBuffers((short[])null, (int[])null);
   }

   public static void setCaptureBuffers(short[] shorts, int[] ints) {
      bufferShorts = shorts;
      bufferInts = ints;
   }

   static int getCursor() {
      return cursor;
   }

   static void resetCaptureView() {
      // The rectangle is copied so that TabBar gets its own four values and not the shared
      // panelRect.
      short[] rect = new short[]{panelRect[0], panelRect[1], panelRect[2], panelRect[3]};
      valneRen.game.comUI.TabBar.removeTab("capture");
      // The four tab items are added only if the tab was created, and the screen is still drawn
      // either way.
      if (valneRen.game.comUI.TabBar.addTab("capture", rect)) {
         valneRen.game.comUI.TabBar.addItem("capture", buttonRects[0], (String)null);
         valneRen.game.comUI.TabBar.addItem("capture", buttonRects[1], (String)null);
         valneRen.game.comUI.TabBar.addItem("capture", buttonRects[2], (String)null);
         valneRen.game.comUI.TabBar.addItem("capture", buttonRects[3], (String)null);
      }

      drawCapture(0);
      captureStep2 = -1;
      actionParam = 0;
      captureState = 0;
   }

   /**
    * Returns -1 while the capture screen stays open and 0 once it is closed. Tab changes reset the
    * list to the first action of each tab: 0, 3, 5 or 6.
    */
   static int updateCapture() {
      boolean confirmed = false;
      int state = TipDialog.getPressDelayState();
      if (state == 0) {
         int prevTab = captureStep2;
         valneRen.game.comUI.TabBar.handleInput("capture", 3);
         captureStep2 = valneRen.game.comUI.TabBar.getSelectedIndex("capture");
         if (scriptAPI.api.ScriptSystem.hasState(262144)) {
            captureState = 1;
            TipDialog.startPressDelay();
            valneRen.game.comUI.ItemGroups.setSelectedIndex("capturefief", valneRen.game.comUI.ItemGroups.getFreeItemSlot("capturefief") - 1);
            scriptAPI.api.ScriptSystem.resetCounters();
         }

         byte fiefIndex = valneRen.game.comUI.ItemGroups.getSelectedIndex("capturefief");
         drawCapture(fiefIndex);
         if (fiefIndex == 0 && captureState == 1 && (scriptAPI.api.ScriptSystem.hasState(1) || scriptAPI.api.ScriptSystem.hasFlag(1))) {
            captureState = 0;
            scriptAPI.api.ScriptSystem.resetCounters();
            return -1;
         }

         // A selection ending in "2" is a confirm and one ending in "1" is a move. The suffix is
         // removed to get the item key compared below.
         String selection = valneRen.game.comUI.ItemGroups.moveSelection("capturefief", captureState == 1 ? 3 : 2);
         if (selection.endsWith("2")) {
            confirmed = true;
            captureState = 1;
            captureKey = selection.substring(0, selection.length() - 1);
         } else if (selection.endsWith("1")) {
            // With more than one page and an empty list, the move is ignored and not handed to the
            // fief group.
            if (countB > 1 && actionParam <= 0) {
               scriptAPI.api.ScriptSystem.resetCounters();
            } else {
               captureState = 1;
               captureKey = selection.substring(0, selection.length() - 1);
            }

            return -1;
         }

         // The list state is checked only when the tab did not change this frame, so a new tab's
         // list is not read before it is rebuilt.
         if (prevTab == captureStep2) {
            int fiefState = checkFiefState();
            if (fiefState == 1) {
               captureState = 1;
            } else if (fiefState == 0) {
               captureState = 0;
            }
         } else if (captureStep2 == 0) {
            setCurrentIndex(0);
            dispatchAction(0, 1);
            updateCountryList();
         } else if (captureStep2 == 1) {
            setCurrentIndex(0);
            dispatchAction(3, 1);
            updateCountryList();
         } else if (captureStep2 == 2) {
            setCurrentIndex(0);
            dispatchAction(5, 1);
            updateCountryList();
         } else if (captureStep2 == 3) {
            setCurrentIndex(0);
            dispatchAction(6, 1);
            updateCountryList();
         }
      }

      if (confirmed || state == 2) {
         if (captureState == 0) {
            commitCaptureChoice();
         } else if (captureState == 1) {
            // Up and down step between pages 1..countA. The bounds checks stop countB from moving
            // below 1 or above countA.
            if (captureKey.equals("capturefief_up") && countB > 1) {
               if (captureStep2 == 0) {
                  setCurrentIndex(1);
                  dispatchAction(actionType2, countB - 1);
               }
            } else if (captureKey.equals("capturefief_down") && countB < countA) {
               if (captureStep2 == 0) {
                  setCurrentIndex(1);
                  dispatchAction(actionType2, countB + 1);
               }
            } else if (captureKey.equals("capturefief_return")) {
               if (captureStep2 == 0) {
                  // Return from the first level closes the screen. Deeper levels step actionType2
                  // back by one and reload the saved page.
                  if (actionType2 == 0) {
                     scriptAPI.api.ScriptSystem.updateCounters();
                     valneRen.game.comUI.TabBar.removeTab("capture");
                     return 0;
                  }

                  if (actionParam != -1) {
                     --actionType2;
                     setCurrentIndex(0);
                     dispatchAction(actionType2, savedFief);
                  }
               } else if (captureStep2 == 1) {
                  // In the second tab, action 3 is the top level, so return closes the screen from
                  // there.
                  if (actionType2 == 3) {
                     valneRen.game.comUI.TabBar.removeTab("capture");
                     return 0;
                  }

                  --actionType2;
                  if (actionType2 == 3) {
                     setCurrentIndex(0);
                     dispatchAction(3, 1);
                  }
               } else if (captureStep2 == 2) {
                  valneRen.game.comUI.TabBar.removeTab("capture");
                  return 0;
               } else if (captureStep2 == 3) {
                  valneRen.game.comUI.TabBar.removeTab("capture");
                  return 0;
               }
            }
         }
      }

      return -1;
   }

   static void drawCapture() {
      drawFiefInfo();
      valneRen.game.comUI.TabBar.render("capture");
      valneRen.game.comUI.ItemGroups.drawGroup("capturefief", captureState == 1, false);
      if (captureStep2 == 0) {
         int upY = valneRen.game.comUI.ItemGroups.getItemY("capturefief", "capturefief_up");
         int returnX = valneRen.game.comUI.ItemGroups.getItemX("capturefief", "capturefief_return");
         int downX = valneRen.game.comUI.ItemGroups.getItemX("capturefief", "capturefief_down");
         // Centres the "countB / countA" counter in the space between the down and return buttons,
         // leaving 30 pixels for the divider icon. For example, with down at 100, return at 300
         // and a width of 40: (300-100-40-30)/2+100 = 165, and drawing starts at 205.
         int offset = (returnX - downX - buttonWidth - 30) / 2 + downX;
         int x = buttonWidth + offset;
         int counterWidth = TipDialog.drawNumber(1, countB, -1, x, upY + 3, true);
         int iconWidth = TipDialog.drawIcon(11, 1, x + counterWidth, upY + 3);
         TipDialog.drawNumber(1, countA, -1, x + counterWidth + iconWidth, upY + 3, true);
      }

      drawCityList();
   }

   static void updateCountryList() {
      short[] rect = new short[]{hurdleRect[0], hurdleRect[1], hurdleRect[2], hurdleRect[3]};
      int rowHeight = 55;
      // Action 2 rows are 60 pixels tall and all others are 55.
      if (actionType2 == 2) {
         rowHeight = 60;
      }

      valneRen.game.comUI.ListManager.removeList("capturecountry");
      if (valneRen.game.comUI.ListManager.addList("capturecountry", rect) == 0) {
         // One list row is added per entry, with actionParam as the row count, so a count of zero
         // or less adds none.
         for(int i = 0; i < actionParam; ++i) {
            valneRen.game.comUI.ListManager.appendItem("capturecountry", rowHeight);
         }
      }

      valneRen.game.comUI.ListManager.setCursor("capturecountry", 0);
      // When the cursor is at 0 after rebuilding, focus goes back to the list.
      if (getCursor() == 0) {
         captureState = 0;
      }

   }

   static int checkFiefState() {
      // -1 marks a failed load, so the display is reset before the state is evaluated.
      if (actionParam == -1) {
         TipDialog.updateLayout();
      }

      // Returns 1 when focus should move to the button group, 0 when it should move to the list,
      // and 2 when nothing changes.
      if (actionParam <= 0) {
         if (captureState == 0) {
            captureState = 1;
            return 1;
         }
      } else {
         selectedCity = valneRen.game.comUI.ListManager.updateInput("capturecountry", 3);
         // a confirmed row comes back offset by 10000
         if (selectedCity >= 10000) {
            selectedCity -= 10000;
            commitCaptureChoice();
            scriptAPI.api.ScriptSystem.resetCounters();
         } else {
            // rows at or below -100 encode the row as -(row + 100)
            if (selectedCity <= -100) {
               selectedCity = -selectedCity - 100;
               captureState = 0;
               scriptAPI.api.ScriptSystem.resetCounters();
               return 0;
            }

            // The cursor reaching one past the last row hands focus to the buttons.
            if (selectedCity == actionParam && actionParam > 0 || captureState == 0 && actionParam <= 0) {
               return 1;
            }

            // -1 means no row was chosen, and it is clamped to the first row so array lookups stay
            // in range.
            if (selectedCity == -1) {
               selectedCity = 0;
            }
         }
      }

      return 2;
   }

   static void commitCaptureChoice() {
      // The current page is kept so that returning from the next level can reload it.
      savedFief = (short)countB;
      if (actionType2 == 0) {
         pendingMsg = cityNames[selectedCity];
         savedItem1 = selectedCity;
         setCurrentIndex(0);
         dispatchAction(1, 1);
      } else if (actionType2 == 1) {
         pendingTarget = fiefNames[selectedCity];
         savedItem2 = selectedCity;
         setCurrentIndex(0);
         dispatchAction(2, 1);
      } else if (actionType2 == 2) {
         // Status 1 and status 2 block the attack with a notice, and any other value opens the
         // city details.
         if (memberStates[selectedCity] == 1) {
            TipDialog.showTip(valneRen.data.TextLoader.getText(640, "di_\u63d0\u793a\u5bf9\u65b9\u514d\u6218", (String[][])null));
         } else if (memberStates[selectedCity] == 2) {
            TipDialog.showTip(valneRen.data.TextLoader.getText(641, "di_\u63d0\u793a\u5bf9\u65b9\u65b0\u624b", (String[][])null));
         } else {
            fiefQueryState = 2;
            CityPanel.setCityInfo(pendingTarget, fiefKinds[savedItem2], rankA, rankB, ownerName2, fiefKey, memberNames[selectedCity], memberTitles[selectedCity], memberLevels[selectedCity], memberFlags[selectedCity], memberIds[selectedCity], memberKinds[selectedCity], memberStates[selectedCity]);
         }
      } else if (actionType2 == 3) {
         savedItem3 = selectedCity;
         setCurrentIndex(0);
         dispatchAction(4, 1);
      } else if (actionType2 == 4) {
         // This level checks status on the country picked earlier (savedItem3), not on the current
         // row.
         if (countryStatus[savedItem3] == 1) {
            TipDialog.showTip(valneRen.data.TextLoader.getText(640, "di_\u63d0\u793a\u5bf9\u65b9\u514d\u6218", (String[][])null));
         } else if (countryStatus[savedItem3] == 2) {
            TipDialog.showTip(valneRen.data.TextLoader.getText(641, "di_\u63d0\u793a\u5bf9\u65b9\u65b0\u624b", (String[][])null));
         } else {
            fiefQueryState = 2;
            CityPanel.setCityInfo(nameH[selectedCity], kindH[selectedCity], levelH[selectedCity], levelI[selectedCity], taskNote, countryCodes[savedItem3], guardNames[selectedCity], actionNames[savedItem3], eventLevels[savedItem3], 0, armyA[selectedCity], guardLevels[selectedCity], countryStatus[savedItem3]);
         }
      } else if (actionType2 == 5) {
         if (missionStates[selectedCity] == 1) {
            TipDialog.showTip(valneRen.data.TextLoader.getText(640, "di_\u63d0\u793a\u5bf9\u65b9\u514d\u6218", (String[][])null));
         } else if (missionStates[selectedCity] == 2) {
            TipDialog.showTip(valneRen.data.TextLoader.getText(641, "di_\u63d0\u793a\u5bf9\u65b9\u65b0\u624b", (String[][])null));
         } else {
            fiefQueryState = 2;
            CityPanel.setCityInfo(missionIcons[selectedCity], (byte)0, levelF[selectedCity], idF[selectedCity], missionNotes[selectedCity], valneRen.data.TextLoader.getText(185, "di_\u672a\u77e5", (String[][])null), missionNames[selectedCity], missionDescs[selectedCity], flagC[selectedCity], flagD[selectedCity], armyB[selectedCity], missionKinds[selectedCity], missionStates[selectedCity]);
         }
      } else if (actionType2 == 6) {
         if (baseFlagsB[selectedCity] == 1) {
            TipDialog.showTip(valneRen.data.TextLoader.getText(640, "di_\u63d0\u793a\u5bf9\u65b9\u514d\u6218", (String[][])null));
         } else if (baseFlagsB[selectedCity] == 2) {
            TipDialog.showTip(valneRen.data.TextLoader.getText(641, "di_\u63d0\u793a\u5bf9\u65b9\u65b0\u624b", (String[][])null));
         } else {
            fiefQueryState = 2;
            CityPanel.setCityInfo(alliedWalls[selectedCity], (byte)0, baseXB[selectedCity], baseXB[selectedCity], baseOwnersB[selectedCity], "\u672a\u77e5", alliedNames[selectedCity], alliedTitles[selectedCity], alliedTitleLevels[selectedCity], baseFlagsB[selectedCity], alliedIds[selectedCity], alliedLevels[selectedCity], baseFlagsB[selectedCity]);
         }
      }

   }

    static void drawCityList() {
        short x = hurdleRect[0];
        int y = hurdleRect[1];
        int itemWidth = hurdleRect[2] - 10;
        // Zero or a negative count means nothing to list: -1 shows the initial-list message and
        // any other non-positive value shows the empty-list message, then the method returns
        // without touching the list.
        if (actionParam <= 0) {
            String message = TextLoader.getText(5, "di_列表为空", (String[][]) null);
            if (actionParam == -1) {
                message = TextLoader.getText(650, "di_初始列表", (String[][]) null);
            }
            TipDialog.drawPanel(5, x, y, hurdleRect[2], hurdleRect[3]);
            y = y + 5;
            TipDialog.drawTextAt(message, x + 5, y, 0, 3381657);
            return;
        }
        // Row height is the list's total height (stats slot 5) split evenly over the rows, less 3
        // pixels of spacing; this is reached only when actionParam is positive.
        int itemHeight = ListManager.getStats("capturecountry")[5] / ListManager.getItemCount("capturecountry") - 3;
        // The scroll bar is drawn just right of the row column, 3 pixels past itemWidth, which is
        // 10 narrower than the panel.
        ListManager.drawList("capturecountry", x + itemWidth + 3, y, hurdleRect[3]);
        int[] clip = ScriptGraphics.getClip();
        // Row drawing is clipped to the row column so partly scrolled rows are cut at the panel
        // edge; the saved clip is restored after the loop.
        ScriptGraphics.setClip(x, y - 3, itemWidth, hurdleRect[3]);
        // Stats slot 4 is the scroll offset, so baseY shifts every row up by the amount scrolled.
        int baseY = y - ListManager.getStats("capturecountry")[4];
        for (int i = 0; i < ListManager.getItemCount("capturecountry"); i++) {
            int itemY = ListManager.itemOffset("capturecountry", i);
            // Only rows whose scrolled top is at most the panel height and whose scrolled bottom
            // is above zero are drawn; rows fully outside the visible band are skipped.
            if (itemY - ListManager.getStats("capturecountry")[4] <= hurdleRect[3] && itemY - ListManager.getStats("capturecountry")[4] + itemHeight > 0) {
                TipDialog.drawPanel(5, x, baseY + itemY, itemWidth, itemHeight);
                // actionType2 picks which set of parallel arrays feeds the rows; each branch reads
                // index i from its own arrays, so those arrays must hold at least as many entries
                // as the list has items.
                if (actionType2 == 0) {
                    short image = BattleLauncher.getFlagId(cityCodes[i]);
                    int imageWidth = ScriptResourceApi.getImageWidth(image, 0);
                    ScriptResourceApi.drawImage(image, x + 5, (itemHeight - ScriptResourceApi.getImageHeight(image, 0)) / 2 + (baseY + itemY), 0);
                    TipDialog.drawTextAt(cityNames[i] + "(" + cityCodes[i] + ")", x + imageWidth + 10, baseY + itemY + 5, 0, 8321219);
                    TipDialog.drawTextAt(TextLoader.getText(1891, "di_标题城池数", (String[][]) null) + ":" + cityCounts[i],
                            imageWidth + x + 10, baseY + itemY + itemHeight / 2, 0, 3381657);
                } else if (actionType2 == 1) {
                    short image = TipDialog.getArrowIcon(CityTable.getIconId(fiefKinds[i]), 0);
                    int imageWidth = ScriptResourceApi.getImageWidth(image, 0);
                    int imageHeight = ScriptResourceApi.getImageHeight(image, 0);
                    // Only the first character of the level name is shown; an empty level name
                    // would make substring throw.
                    String levelName = CityTable.getLevelName((int) fiefKinds[i]).substring(0, 1);
                    ScriptResourceApi.drawImage(image, x + 5, (itemHeight - imageHeight) / 2 + (baseY + itemY), 0);
                    String text = fiefNames[i] + "(" + levelName + " " + fiefX3[i] + "," + fiefY3[i] + ")" + fiefKey;
                    TipDialog.drawTextAt(text, x + imageWidth + 10, baseY + itemY + 5, 0, 8321219);
                    TipDialog.drawTextAt(TextLoader.getText(388, "di_封地数", (String[][]) null) + fiefCounts[i],
                            imageWidth + x + 10, baseY + itemY + itemHeight / 2, 0, 3381657);
                } else if (actionType2 == 2) {
                    short image = TipDialog.getArrowIcon(PageDataStore.getMappedResId(0, memberKinds[i]), 0);
                    int imageWidth = ScriptResourceApi.getImageWidth(image, 0);
                    ScriptResourceApi.drawImage(image, x + 5, (itemHeight - ScriptResourceApi.getImageHeight(image, 0)) / 2 + (baseY + itemY), 0);
                    TipDialog.drawTextAt(memberNames[i] + "(" + TextLoader.getText(2267, "re_等级", new String[][]{{"等级", "" + memberKinds[i]}}) + ")",
                            x + imageWidth + 10, baseY + itemY, 0, 8321219);
                    TipDialog.drawTextAt(TextLoader.getText(1969, "di_标题君主", (String[][]) null) + ":" + memberTitles[i]
                                    + "(" + TextLoader.getText(2267, "re_等级", new String[][]{{"等级", "" + memberKinds[i]}}) + ")",
                            x + imageWidth + 10, baseY + itemY + itemHeight / 3, 0, 3381657);
                    String status = TextLoader.getText(243, "di_正常", (String[][]) null);
                    // Status code 1 and 2 pick their own labels; every other value keeps the
                    // normal label, while the colour below is the normal colour only for 0.
                    if (memberStates[i] == 1) {
                        status = TextLoader.getText(244, "di_免战", (String[][]) null);
                    } else if (memberStates[i] == 2) {
                        status = TextLoader.getText(245, "di_新手保护", (String[][]) null);
                    }

                    TipDialog.drawTextAt(TextLoader.getText(1978, "di_标题状态", (String[][]) null) + ":",
                            x + imageWidth + 10, baseY + itemY + itemHeight / 3 + 16, 0, 3381657);
                    // The status value starts right after the measured width of the label text so
                    // the two pieces read as one line.
                    TipDialog.drawTextAt(status, x + imageWidth + 10
                                    + ScriptGraphics.getTextWidth(TextLoader.getText(1978, "di_标题状态", (String[][]) null) + ":"),
                            baseY + itemY + itemHeight / 3 + 16, 0,
                            memberStates[i] == 0 ? 3381657 : 16383799);
                } else if (actionType2 == 3) {
                    String gender = eventKinds[i] == 1 ? TextLoader.getText(221, "di_男", (String[][]) null)
                            : TextLoader.getText(222, "di_女", (String[][]) null);
                    // This branch measures image 129 for centring and text offset but draws the
                    // country icon, so the layout assumes both share a size.
                    int imageWidth = ScriptResourceApi.getImageWidth(129, 0);
                    int imageHeight = ScriptResourceApi.getImageHeight(129, 0);
                    ScriptResourceApi.drawImage(TipDialog.getArrowIcon(countryIcons[i], 0), x + 5, (itemHeight - imageHeight) / 2 + (baseY + itemY), 0);
                    TipDialog.drawTextAt(actionNames[i] + "(" + gender + "," + TextLoader.getText(2267, "re_等级", new String[][]{{"等级", "" + eventLevels[i]}}) + ")",
                            x + imageWidth + 10, baseY + itemY, 0, 8321219);
                    TipDialog.drawTextAt(TextLoader.getText(2093, "di_国家", (String[][]) null) + ":" + countryNames2[i] + "(" + countryCodes[i] + ")",
                            x + imageWidth + 10, baseY + itemY + itemHeight / 3, 0, 3381657);
                    String status = TextLoader.getText(243, "di_正常", (String[][]) null);
                    if (countryStatus[i] == 1) {
                        status = TextLoader.getText(244, "di_免战", (String[][]) null);
                    } else if (countryStatus[i] == 2) {
                        status = TextLoader.getText(245, "di_新手保护", (String[][]) null);
                    }

                    TipDialog.drawTextAt(TextLoader.getText(1978, "di_标题状态", (String[][]) null) + ":",
                            x + imageWidth + 10, baseY + itemY + itemHeight / 3 + 16, 0, 3381657);
                    TipDialog.drawTextAt(status, x + imageWidth + 10
                                    + ScriptGraphics.getTextWidth(TextLoader.getText(1978, "di_标题状态", (String[][]) null) + ":"),
                            baseY + itemY + itemHeight / 3 + 16, 0,
                            countryStatus[i] == 0 ? 3381657 : 16383799);
                } else if (actionType2 == 4) {
                    short image = TipDialog.getArrowIcon(PageDataStore.getMappedResId(0, guardLevels[i]), 0);
                    int imageWidth = ScriptResourceApi.getImageWidth(image, 0);
                    int imageHeight = ScriptResourceApi.getImageHeight(image, 0);
                    // This branch indents by barUnit, which scales with the screen width, instead
                    // of the fixed 5 pixels of the others.
                    ScriptResourceApi.drawImage(image, barUnit + x, (itemHeight - imageHeight) / 2 + (baseY + itemY), 0);
                    TipDialog.drawTextAt(guardNames[i], x + imageWidth + barUnit * 2, baseY + itemY, 0, 8321219);
                    TipDialog.drawTextAt(TextLoader.getText(223, "di_等级", (String[][]) null) + ":" + guardLevels[i], imageWidth + x + barUnit * 2, baseY + itemY + itemHeight / 2, 0,
                            16383799);
                } else if (actionType2 == 5) {
                    short image = TipDialog.getArrowIcon(PageDataStore.getMappedResId(0, missionKinds[i]), 0);
                    int imageWidth = ScriptResourceApi.getImageWidth(image, 0);
                    ScriptResourceApi.drawImage(image, x + 5, (itemHeight - ScriptResourceApi.getImageHeight(image, 0)) / 2 + (baseY + itemY), 0);
                    TipDialog.drawTextAt(missionNames[i] + "(" + TextLoader.getText(2267, "re_等级", new String[][]{{"等级", "" + missionKinds[i]}}) + ")", x + imageWidth + 15,
                            baseY + itemY, 0, 8321219);
                    TipDialog.drawTextAt(TextLoader.getText(1969, "di_标题君主", (String[][]) null) + ":(" + flagC[i] + TextLoader.getText(32, "res_将领等级", new String[][]{{"等级", "" + missionDescs[i]}})
                                    + ")",
                            x + imageWidth + 15, baseY + itemY + itemHeight / 3, 0, 3381657);
                    String status = TextLoader.getText(243, "di_正常", (String[][]) null);
                    if (missionStates[i] == 1) {
                        status = TextLoader.getText(244, "di_免战", (String[][]) null);
                    } else if (missionStates[i] == 2) {
                        status = TextLoader.getText(245, "di_新手保护", (String[][]) null);
                    }

                    TipDialog.drawTextAt(TextLoader.getText(1978, "di_标题状态", (String[][]) null) + ":",
                            x + imageWidth + 15, baseY + itemY + itemHeight / 3 + 16, 0, 3381657);
                    TipDialog.drawTextAt(status, x + imageWidth + 15
                                    + ScriptGraphics.getTextWidth(TextLoader.getText(1978, "di_标题状态", (String[][]) null) + ":"),
                            baseY + itemY + itemHeight / 3 + 16, 0,
                            missionStates[i] == 0 ? 3381657 : 16383799);
                } else if (actionType2 == 6) {
                    short image = TipDialog.getArrowIcon(PageDataStore.getMappedResId(0, alliedLevels[i]), 0);
                    int imageWidth = ScriptResourceApi.getImageWidth(image, 0);
                    ScriptResourceApi.drawImage(image, x + 5, (itemHeight - ScriptResourceApi.getImageHeight(image, 0)) / 2 + (baseY + itemY), 0);
                    TipDialog.drawTextAt(alliedNames[i] + "(" + TextLoader.getText(32, "res_将领等级", new String[][]{{"等级", "" + alliedLevels[i]}}) + ")", x + imageWidth + 15,
                            baseY + itemY, 0, 8321219);
                    TipDialog.drawTextAt(
                            TextLoader.getText(1969, "di_标题君主", (String[][]) null) + ":" + alliedTitles[i] + "("
                                    + TextLoader.getText(32, "res_将领等级", new String[][]{{"等级", "" + alliedTitleLevels[i]}}) + ")",
                            x + imageWidth + 15, baseY + itemY + itemHeight / 3, 0, 3381657);
                    String status = TextLoader.getText(243, "di_正常", (String[][]) null);
                    if (baseFlagsB[i] == 1) {
                        status = TextLoader.getText(244, "di_免战", (String[][]) null);
                    } else if (baseFlagsB[i] == 2) {
                        status = TextLoader.getText(245, "di_新手保护", (String[][]) null);
                    }

                    TipDialog.drawTextAt(TextLoader.getText(1978, "di_标题状态", (String[][]) null) + ":",
                            x + imageWidth + 15, baseY + itemY + itemHeight / 3 + 16, 0, 3381657);
                    TipDialog.drawTextAt(status, x + imageWidth + 15
                                    + ScriptGraphics.getTextWidth(TextLoader.getText(1978, "di_标题状态", (String[][]) null) + ":"),
                            baseY + itemY + itemHeight / 3 + 16, 0,
                            baseFlagsB[i] == 0 ? 3381657 : 16383799);
                }

                // The selection frame extends 2 pixels to each side and 3 above and below, and is
                // drawn only when no capture is in progress.
                if (selectedCity == i && captureState == 0) {
                    TipDialog.drawPanel(3, x - 2, itemY + baseY - 3, itemWidth + 4, itemHeight + 6);
                }
            }
        }

        ScriptGraphics.setClip(clip[0], clip[1], clip[2], clip[3]);
    }

    /**
     * Returns the page to the attack menu: dialogAction 0 routes input and drawing to the attack
     * menu handlers.
     */
    static void reset() {
        screenMode = 3;
        dialogAction = 0;
        resetAttackPanel();
    }

    /**
     * dialogAction acts as the page's state: 0 attack menu, 2 city info, 4 pending capture, 8
     * waiting on a detect prompt, 10 role selector. Returns -100 only when the capture flow asks
     * to leave; every other path returns -1 or the attack menu result.
     */
    static int updateState() {
        int state;
        // While a message is pending, nothing else is processed; busy clears once the poll gives a
        // non-negative result.
        if (TipDialog.visible) {
            state = TipDialog.processTip();
            if (state >= 0) {
                TipDialog.visible = false;
            }
        } else if (dialogAction == 0) {
            return handleAttackInput2();
        } else if (dialogAction == 2) {
            state = handleAttackInput();
            // -100 means the return button: the info buttons are dropped so a later openAttackInfo
            // rebuilds them.
            if (state == -100) {
                dialogAction = 0;
                ItemGroups.removeGroup("attackinfo", true);
            } else if (state == 0) {
                // Button 0 starts the capture with the stored city, and the page then waits in
                // state 4 for it to finish.
                resumeCaptureWithTarget(null, 0, cityId, cityKey, cityTitle);
                dialogAction = 4;
            } else if (state == 1) {
                // Button 1 asks first for a detect consumption; state 8 then decides on the reply.
                dialogAction = 8;
                TipDialog.showTip(TextLoader.getText(247, "di_联网侦查信息", (String[][]) null));
                sendDetectConsumeRequest(NO_TIME, 0, cityId, cityKey);
            } else if (state == 2) {
                CityPanel.setPendingCy(3);
                sendAddFavorite(1, cityId, 0);
                TipDialog.showTip(TextLoader.getText(2168, "di_收藏城池", (String[][]) null));
            }
        } else if (dialogAction == 4) {
            state = runStateMachine();
            if (state == 0) {
                dialogAction = 0;
                resetAttackPanel();
            } else if (state == -100) {
                return -100;
            }
        } else if (dialogAction == 8) {
            state = TipDialog.processTip();
            // Reply 1 goes back to the info panel without sending; reply 0 sends the actual detect
            // request.
            if (state == 1) {
                dialogAction = 2;
            } else if (state == 0) {
                TipDialog.showTip(TextLoader.getText(239, "di_联网请求侦查", (String[][]) null));
                dialogAction = 2;
                sendDetectRequest(NO_TIME, 0, cityId);
            }
        } else if (dialogAction == 10) {
            state = RoleManager.handleSelectorTouch();
            if (state == 0) {
                dialogAction = 2;
            } else if (state == 1) {
                sendAddFavorite(1, cityId, 1);
                TipDialog.showTip(TextLoader.getText(241, "di_联网取消收藏", (String[][]) null));
            }
        }

        return -1;
    }

    /**
     * Drawing mirrors updateState's dialogAction states; the busy refresh runs last so a pending
     * message is drawn over the page.
     */
    static void tick() {
        if (dialogAction == 0) {
            paintAttackMenu();
        } else if (dialogAction == 2) {
            drawCityInfoPanel();
        } else if (dialogAction == 4) {
            finishPending();
        } else if (dialogAction == 8) {
            TipDialog.setDirty(true);
        } else if (dialogAction == 10) {
            RoleManager.drawInfoPanel();
        }

        if (TipDialog.visible) {
            TipDialog.setDirty(true);
        }

    }

    static void openAttackInfo() {
        // The key order fixes button roles: index 0 attack, 1 detect, 2 favourite, 3 return,
        // matching the indices handled in updateState.
        String[] commandKeys = {"attackinfoattack", "attackinfodetect", "attackinfocol", "attackinfreturn"};
        int strY1 = ScriptResourceApi.getImageHeight(1876, 0);
        // The panel starts below the title image (id 1876), with a 5 pixel margin, and keeps its
        // height clear of that image.
        panelRect2 = new short[]{(short) (TipDialog.panelX + 5), (short) (TipDialog.closeButtonY + strY1 + 5), (short) (TipDialog.panelWidth - 15), (short) (TipDialog.bottomY - strY1 - 10)};
        short[][] tabIcons = {{2139, 2138}, {3288, 3287}};
        TabBar.removeTab("attackinfo");
        TabBar.addTab("attackinfo", new short[]{(short) TipDialog.panelX, (short) TipDialog.closeButtonY, (short) TipDialog.panelWidth, (short) TipDialog.bottomY});

        for (int tabIndex = 0; tabIndex < tabIcons.length; ++tabIndex) {
            TabBar.addItem("attackinfo", tabIcons[tabIndex], "");
        }

        // Tab 1 opens selected, while infoPage is set to -1 below so the first input call sees a
        // page change and sizes the panel.
        TabBar.setSelectedIndex("attackinfo", 1);
        ItemGroups.removeGroup("attackinfo", true);
        CommandBuffer.addCommandWithText(commandKeys[0], 8, 2604, 2604, "", buttonWidth);
        CommandBuffer.addCommandWithText(commandKeys[1], 8, 2623, 2623, "", buttonWidth);
        if (CityPanel.compactMode) {
            CommandBuffer.addCommandWithText(commandKeys[2], 8, 3255, 3255, "", buttonWidth);
        } else {
            CommandBuffer.addCommandWithText(commandKeys[2], 8, 2614, 2614, "", buttonWidth);
        }

        CommandBuffer.addCommandWithText(commandKeys[3], 8, 2547, 2547, "", buttonWidth);
        // Buttons are placed only when the group is newly created (0); an existing group keeps its
        // layout.
        if (ItemGroups.addGroup("attackinfo") == 0) {
            int posY = TipDialog.panelY + TipDialog.panelHeight - 5 - bottomBarHeight;
            int startX = TipDialog.panelX + 5;
            // Four buttons share the width with three equal gaps; the last is pinned to the right
            // edge so rounding does not shift it. For example a width of 240 with buttons of 50
            // gives a gap of 10.
            int gap = (TipDialog.panelWidth - 10 - buttonWidth * 4) / 3;
            ItemGroups.addPositionedItem("attackinfo", commandKeys[0], startX, posY);
            ItemGroups.addPositionedItem("attackinfo", commandKeys[1], startX + gap + buttonWidth, posY);
            ItemGroups.addPositionedItem("attackinfo", commandKeys[2], (gap + buttonWidth) * 2 + startX, posY);
            ItemGroups.addPositionedItem("attackinfo", commandKeys[3], startX + TipDialog.panelWidth - 10 - buttonWidth, posY);
        }

        PanelManager.removePanel("attackinfo");
        // The scroll panel stops above the button bar: 5 pixels plus the bar height less than the
        // panel rectangle.
        PanelManager.addPanel("attackinfo", new short[]{panelRect2[0], panelRect2[1], panelRect2[2], (short) (panelRect2[3] - 5 - bottomBarHeight)});
        detailMode = 1;
        infoPage = -1;
    }

    // Returns the pressed button index, -100 for the return button, or -1 while nothing was chosen.
    static int handleAttackInput() {
        byte prevPage = infoPage;
        TabBar.handleInput("attackinfo", 3);
        infoPage = (byte) TabBar.getSelectedIndex("attackinfo");
        // On a tab change only the content height is updated for the new page and other input is
        // skipped this frame; page 0 needs 3 lines plus 60, page 1 needs 11 lines.
        if (infoPage != prevPage) {
            if (infoPage == 0) {
                PanelManager.setRange("attackinfo", panelRect2[2], lineHeight2 * 3 + 60);
            } else if (infoPage == 1) {
                PanelManager.setRange("attackinfo", panelRect2[2], lineHeight2 * 11);
            }
        } else {
            // Focus returns to the buttons when the panel yields it (2) or when the content is
            // shorter than the panel, since there is nothing to scroll.
            if (PanelManager.handlePanelInput("attackinfo", detailMode == 0 ? 3 : 2) == 2
                    || PanelManager.getPanelRect("attackinfo")[7] < PanelManager.getPanelRect("attackinfo")[3]) {
                detailMode = 1;
            }

            // These two states jump the selection to the first or last button, clearing input so
            // the key is not handled again.
            if (ScriptSystem.hasState(131072)) {
                TipDialog.startPressDelay();
                ItemGroups.setSelectedIndex("attackinfo", 0);
                ScriptSystem.resetCounters();
            } else if (ScriptSystem.hasState(262144)) {
                TipDialog.startPressDelay();
                ItemGroups.setSelectedIndex("attackinfo", ItemGroups.getFreeItemSlot("attackinfo") - 1);
                ScriptSystem.resetCounters();
            }

            // Pressing on the first button while buttons have focus moves focus into the scroll
            // panel.
            if (detailMode == 1 && ItemGroups.getSelectedIndex("attackinfo") == 0 && (ScriptSystem.hasState(1) || ScriptSystem.hasFlag(1))) {
                detailMode = 0;
                ScriptSystem.resetCounters();
            }

            // A result ending in "2" means a button was activated; index 3, the return button, is
            // mapped to -100.
            if (ItemGroups.moveSelection("attackinfo", detailMode == 1 ? 3 : 2).endsWith("2")) {
                byte selected = ItemGroups.getSelectedIndex("attackinfo");
                if (selected == 3) {
                    selected = -100;
                }
                return selected;
            }
        }

        return -1;
    }

	/**
	 * 城池信息面板
	 */
	static void drawCityInfoPanel() {
		
		TipDialog.drawPanel(5, TipDialog.panelX + 1, TipDialog.panelY, TipDialog.panelWidth - 2 , 50);//主界面
	    TipDialog.drawCenteredFrame(TipDialog.panelX , TipDialog.panelY, 9, TipDialog.panelWidth,2784, false);//中间花边框
	    
	    TabBar.render("attackinfo");
	    ItemGroups.drawGroup("attackinfo", detailMode == 1,false);
	    
	    TipDialog.drawPanel(5, panelRect2[0], panelRect2[1], panelRect2[2], panelRect2[3] - 5 - bottomBarHeight);
	    // 列表滚动条显示
	    PanelManager.showPanel("attackinfo", panelRect2[0] + panelRect2[2] - 10, panelRect2[1] + 3, panelRect2[3] - 11 - bottomBarHeight);

	    // Index 5 of the panel rectangle is the scroll offset; moving the text origin up by it
	    // scrolls the content inside the clip set just before.
	    short scrollBarArea = PanelManager.getPanelRect("attackinfo")[5];
	    
		int ox = panelRect2[0]+5;
		int oy = panelRect2[1]+5;
	    // The clip is saved here and restored at the end, so text scrolled past the panel is cut
	    // off without changing clipping for later drawing.
	    int[] clip = ScriptGraphics.getClip();
	    ScriptGraphics.setClip(ox, oy - 3, panelRect2[2], panelRect2[3] - 15 - bottomBarHeight);
	    oy = oy - scrollBarArea;
	    if (infoPage == 0) {
	    	//第一页，城市内容
		    TipDialog.drawTextAt(cityKey, ox, oy,0, 0x7EF8C3);
		    
		    TipDialog.drawTextAt("("+posX + "," + posY+")", ScriptGraphics.getTextWidth(cityKey) + ox, oy,0, 0x7EF8C3);
		   
		    oy = oy + lineHeight2;
		   
		    String cityTitle1 = cityTitle;
		    // An empty title is replaced with the localised "none" text so the row never shows an
		    // empty value.
		    if (cityTitle1.equals("")) {
		    	cityTitle1 = TextLoader.getText(2043, "di_\u6807\u9898\u65e0", (String[][]) null); // 标题无
		    }
		    
		    String[] title = {
		    		TextLoader.getText(190, "di_\u89c4\u6a21", (String[][]) null),// 规模
		    		TextLoader.getText(2093, "di_\u56fd\u5bb6", (String[][]) null) + ":",// 国家:
		    		TextLoader.getText(192, "di_\u57ce\u4e3b", (String[][]) null),// 城主
		    		TextLoader.getText(193, "di_\u5929\u8d4b", (String[][]) null),// 天赋
		    		TextLoader.getText(194, "di_\u7a0e\u7387", (String[][]) null),// 税率
		    		TextLoader.getText(1984, "di_\u6807\u9898\u5c01\u5730", (String[][]) null) + ":",// 标题封地:
		    		TextLoader.getText(1899, "di_\u6807\u9898\u516c\u544a", (String[][]) null) + ":",// 标题公告:
		    };
		    
		    // The values are paired with the labels above by index, so both arrays must keep the
		    // same length and order.
		    String[] cityCots = {
		    		""+CityTable.getLevelName(camp),
		    		ownerName,
		    		cityTitle1,
		    		CityTable.getCategoryName(level) +"+"+talentBonus+"%",
		    		TextLoader.getText(185, "di_\u672a\u77e5", (String[][]) null),//未知
		    		currentCapacity+"/ "+maxCapacity,
		    		TextLoader.getText(185, "di_\u672a\u77e5", (String[][]) null),//未知
		    };
		    
		    for (int i = 0; i < title.length; i++) {
		    	TipDialog.drawTextAt(title[i], ox, oy + lineHeight2 * i, 0, 0x339999);
		    	TipDialog.drawTextAt(cityCots[i], ox+ScriptGraphics.getTextWidth(title[i]), oy + lineHeight2 * i, 0, 0x32C859);
			}
	    }else if (infoPage == 1) {
	    	// 攻占信息
		    String[] title = {
		    		TextLoader.getText(642, "di_\u9a7b\u9632\u5c06\u9886", (String[][]) null) + ":",// 驻防将领
		    		TextLoader.getText(2080, "di_\u9053\u8def", (String[][]) null) + "\uff1a",// 道路
		    		TextLoader.getText(130, "di_\u57ce\u5899", (String[][]) null), // 城墙
		    };

		    String[] cityCots = {
		    		fiefY + "/" + fiefX,
		    		""+duration,
		    		""+ageHours,
		    };
		    
		    for (int i = 0; i < title.length; i++) {
		    	TipDialog.drawTextAt(title[i], ox, oy + lineHeight2 * i, 0, 0x339999);
		    	TipDialog.drawTextAt(cityCots[i], ox+ScriptGraphics.getTextWidth(title[i]), oy + lineHeight2 * i, 0, 0xF9FF37);
			}
		   
		    oy = oy + lineHeight2 * title.length;
		    
		    // 名将协防: 协防几率, 名将数量
		    if (allyChance > 0) {
		    	TipDialog.drawTextAt( TextLoader.getText(643, "di_\u540d\u5c06\u534f\u9632", (String[][]) null), ox, oy, 0, 0x32C859);//名将协防
			    oy = oy + lineHeight2 * 1;
			    
			    String[] titleArr = {
			    		TextLoader.getText(644, "di_\u534f\u9632\u51e0\u7387", (String[][]) null),//协防几率
			    		TextLoader.getText(645, "di_\u540d\u5c06\u6570\u91cf", (String[][]) null),// 名将数量
			    };
			    
			    String[] cityCotsArr = {
			    		allyChance+"%",
			    		allyRange[0]+"-"+allyRange[1],
			    };
			    
			    for (int i = 0; i < titleArr.length; i++) {
			    	TipDialog.drawTextAt(titleArr[i], ox, oy + lineHeight2 * i, 0, 0x32C859);
			    	TipDialog.drawTextAt(cityCotsArr[i], ox+ScriptGraphics.getTextWidth(titleArr[i]), oy + lineHeight2 * i, 0, 0x32C859);
				}

			    oy = oy + lineHeight2 * titleArr.length;
		    }
		   
		    TipDialog.drawTextAt( TextLoader.getText(646, "di_\u653b\u514b\u5956\u52b1", (String[][]) null), ox, oy, 0, 0x32C859);//攻克奖励
		    oy = oy + lineHeight2 * 1;
		    
		    // 标题战功, 国库铜钱, 国库粮食
		    TipDialog.drawTextAt( TextLoader.getText(1896, "di_\u6807\u9898\u6218\u529f", (String[][]) null) +"+"+ rewardAmounts[2], ox, oy, 0, 0x32C859);
		    oy = oy + lineHeight2 * 1;
		    
		    TipDialog.drawTextAt( TextLoader.getText(647, "di_\u56fd\u5e93\u94dc\u94b1", (String[][]) null) +"+"+ rewardAmounts[0], ox, oy, 0, 0x32C859);
		    oy = oy + lineHeight2 * 1;
		    
		    TipDialog.drawTextAt( TextLoader.getText(648, "di_\u56fd\u5e93\u7cae\u98df", (String[][]) null) +"+"+ rewardAmounts[1], ox, oy, 0, 0x32C859);
		    oy = oy + lineHeight2 * 1;
	    }

	    ScriptGraphics.setClip(clip[0], clip[1], clip[2], clip[3]);
	}
	
// ---------------------------------------------------------

	static void resetAttackPanel() {
		
		// A fresh copy of the rectangle is passed, so TabBar cannot change panelRect through
		// the shared array.
		short[] attack = new short[] { panelRect[0], panelRect[1], panelRect[2], panelRect[3]};

		TabBar.removeTab("attack");
		
		if (TabBar.addTab("attack", attack)) {
			TabBar.addItem("attack", buttonRects[4], null);
			TabBar.addItem("attack", buttonRects[2], null);
			TabBar.addItem("attack", buttonRects[3], null);
		}
		
		drawAttack(0);
		attackSlot = -1;
		cityCount = 0;
		attackState = 0;
	}

	static int handleAttackInput2() {
		String[] lightNames = { "attackup", "attackdown", "attackreturn" };
		boolean chosen = false;
		byte slotBefore = attackSlot;
		int state = TipDialog.getPressDelayState();
		if (state == 0) {
			// A cityCount of -1 marks the list as not yet loaded.
			if(cityCount == -1) {
				TipDialog.enableGlass();
			}

			TabBar.handleInput("attack", 3);
			attackSlot = (byte) TabBar.getSelectedIndex("attack");
			if (ScriptSystem.hasState(262144)) {
				attackState = 1;
				TipDialog.startPressDelay();
				ItemGroups.setSelectedIndex("attack", ItemGroups.getFreeItemSlot("attack") - 1);// 选中最后一个
				ScriptSystem.resetCounters();
			}
			
			byte pendingIndex = ItemGroups.getSelectedIndex("attack");
			drawAttack(pendingIndex);

			// A back/cancel input while the menu has focus on its first item returns focus to the
			// list instead of leaving the page.
			if ((ScriptSystem.hasState(1) || ScriptSystem.hasFlag(1))
					&& pendingIndex == 0&&attackState == 1) {
				attackState = 0;
				ScriptSystem.resetCounters();
				return -1;
			}

			String action = ItemGroups.moveSelection("attack", attackState == 1 ? 3 : 2);
			// moveSelection returns the item name with a one-digit suffix: "2" means the item was
			// activated, "1" means the cursor landed on it. The suffix is stripped so
			// pendingAction2 can be compared with lightNames.
			if (action.endsWith("2")) {
				pendingAction2 = action.substring(0, action.length() - 1);
				chosen = true;
			}else if (action.endsWith("1")) {
				attackState = 1;
				pendingAction2 = action.substring(0, action.length() - 1);
				return -1;
			}
			
			// A tab switch takes priority over list input: when the tab index changed, the list
			// for that tab is reloaded from page 1 instead of being polled this frame.
			if (slotBefore == attackSlot) {
				
				int result = checkAttackChoice();
				if (result == 1) {
					attackState = 1;
				} else if (result == 0) {
					attackState = 0;
				}

			}else {
				if (attackSlot == 0) {
					performAction(0,1);
					refreshAttackList();
				}else if (attackSlot == 1) {
					performAction(1,1);
					refreshAttackList();
				}else if (attackSlot == 2) {
					performAction(2,1);
					refreshAttackList();
				}
			}
		}
		
		// state == 2 from the tip dialog is handled like a confirmed choice, so a dialog confirm
		// also runs the list or menu action.
		if (chosen || state == 2) {
			if (attackState == 0) {
				applyAttackChoice();
				ScriptSystem.resetCounters();
			}  else if (attackState == 1) {//选中item
				
				if (pendingAction2.equals(lightNames[0])) {
					//上一页
					if (pageInfo[1] > 0&&cityCount>=0) {
						performAction(0,pageInfo[1] -1);
						refreshAttackList();
					}
				}else if (pendingAction2.equals(lightNames[1])) {
					//下一页
					if (pageInfo[1] <pageInfo[0]&&cityCount>=0) {
						performAction(0,pageInfo[1] +1);
						refreshAttackList();
					}
					
				}  else if (pendingAction2.equals(lightNames[2])) {//返回
					// Only the return button yields 0, which tells the caller to close this page;
					// the group and tab are removed first so a later open rebuilds them.
					ScriptSystem.resetCounters();
					ItemGroups.removeGroup("attack", true);
					TabBar.removeTab("attack");
					return 0;

				}
			}
		}
		return -1;
	}
	
	static void paintAttackMenu() {

		drawFiefInfo();
		TabBar.render("attack");
		ItemGroups.drawGroup("attack", attackState == 1,false);
		// Page numbers are drawn only on the first tab, and only after pageInfo has been loaded.
		if (attackSlot == 0&&pageInfo!=null) {
			
			int menuTopY = ItemGroups.getItemY("attack", "attackreturn");
			int menuRightEdge = ItemGroups.getItemX("attack", "attackreturn");
			int menuLeftEdge = ItemGroups.getItemX("attack", "attackdown");
			
			// The page counter is centred in the gap between the "attackdown" and "attackreturn"
			// buttons, drawn as current page, a separator icon, then the last page, each placed
			// after the width of the part before it.
			int spanWidth = menuRightEdge - menuLeftEdge;
			int midX = menuLeftEdge + (spanWidth - buttonWidth - 30) / 2 ;

			int leftX = midX;
			int rightX = leftX + buttonWidth;
			
			int arrowHeight = menuTopY + 3;

			// 当前页
			int arrowWidth = TipDialog.drawNumber(1,pageInfo[1], -1, rightX, arrowHeight,true);

			int tempDrawn = TipDialog.drawIcon(11, 1, rightX + arrowWidth, arrowHeight);
			
			// 最大页
			TipDialog.drawNumber(1,pageInfo[0], -1, rightX + arrowWidth+tempDrawn, arrowHeight,true);
		}

		drawCommanderList();

	}
	
	
	/**
	 * 初始化列表
	 */
	static void refreshAttackList() {

		// The list is rebuilt from scratch with one fixed 60-pixel row per city; when cityCount is
		// 0 or -1 no rows are added, and focus always goes back to the list.
		short[] listRc = new short[] { hurdleRect[0], hurdleRect[1], hurdleRect[2], hurdleRect[3] };

		ListManager.removeList("attack");
		if (ListManager.addList("attack", listRc) == 0) {
			for (int i = 0; i < cityCount; i++) {
				ListManager.appendItem("attack", 60); // 每行固定高度
			}
		}
		ListManager.setCursor("attack", 0);
		attackState = 0;
	}
	
	
	static int checkAttackChoice() {
		
		// Returns 2 when nothing changes the list/menu state, 1 to move focus to the menu, 0 to
		// keep focus on the list; the caller maps 1 and 0 onto attackState and ignores 2.
		int result = 2;
		
		selectedRow = ListManager.updateInput("attack", 3);

		
		// ListManager.updateInput folds the event into one int: values of 10000 or more mean the
		// row at (value - 10000) was confirmed, values of -100 or less mean a back action on row
		// (-value - 100), anything else is the plain cursor row. The subtraction must happen
		// before applyAttackChoice, which indexes the city arrays by selectedRow.
		if (selectedRow >= 10000) {//点击确认操作
			
			selectedRow = selectedRow - 10000;
			
			applyAttackChoice();
			
			ScriptSystem.resetCounters();

		}else if (selectedRow <= -100) {//返回
			selectedRow = -selectedRow - 100;
			result = 0;
			ScriptSystem.resetCounters();
		
		}else if (selectedRow == cityCount
				&& cityCount > 0) {
			result = 1;
			ScriptSystem.resetCounters();
			
		}else if (attackState == 0 && cityCount <= 0) {//没有data
			
			result = 1;
			ScriptSystem.resetCounters();

		}else {
			
			// A cursor of -1 is clamped to row 0 so selectedRow is always usable as an array index
			// in applyAttackChoice.
			if (selectedRow == -1)
				selectedRow = 0;
			
		}
		
		return result;
		
	}
	
	static void applyAttackChoice() {
		
		BattleScreen.flushPending = true;
		
		// The tab (attackSlot) picks which of the three parallel array sets backs the list; every array in a
		// set must hold at least cityCount entries, since selectedRow indexes all nineteen of them
		// in one call.
		if (attackSlot == 0) {
			applyExpeditionInfo(firstCityIds[selectedRow], firstCityNames[selectedRow], firstCityLevels[selectedRow],
					firstTalentTypes[selectedRow], firstTalentBonuses[selectedRow], firstCityX[selectedRow],
					firstCityY[selectedRow], firstFiefMax[selectedRow], firstFiefCount[selectedRow],
					firstCountryNames[selectedRow], firstLordNames[selectedRow], firstLordLevels[selectedRow],
					firstRoadLevels[selectedRow], firstWallLevels[selectedRow], firstGuardMax[selectedRow],
					firstGuardCount[selectedRow], firstHelpChances[selectedRow], firstHelpRanges[selectedRow],
					firstRewards[selectedRow]);

		} else if (attackSlot == 1) {
			applyExpeditionInfo(secondCityIds[selectedRow], secondCityNames[selectedRow], secondCityLevels[selectedRow],
					secondTalentTypes[selectedRow], secondTalentBonuses[selectedRow], secondCityX[selectedRow],
					secondCityY[selectedRow], secondFiefMax[selectedRow], secondFiefCount[selectedRow],
					secondCountryNames[selectedRow], secondLordNames[selectedRow], secondLordLevels[selectedRow],
					secondRoadLevels[selectedRow], secondWallLevels[selectedRow], secondGuardMax[selectedRow],
					secondGuardCount[selectedRow], secondHelpChances[selectedRow], secondHelpRanges[selectedRow],
					secondRewards[selectedRow]);
		} else if (attackSlot == 2) {
			applyExpeditionInfo(thirdCityIds[selectedRow], thirdCityNames[selectedRow], thirdCityLevels[selectedRow],
					thirdTalentTypes[selectedRow], thirdTalentBonuses[selectedRow], thirdCityX[selectedRow],
					thirdCityY[selectedRow], thirdFiefMax[selectedRow], thirdFiefCount[selectedRow],
					thirdCountryNames[selectedRow], thirdLordNames[selectedRow], thirdLordLevels[selectedRow],
					thirdRoadLevels[selectedRow], thirdWallLevels[selectedRow], thirdGuardMax[selectedRow],
					thirdGuardCount[selectedRow], thirdHelpChances[selectedRow], thirdHelpRanges[selectedRow],
					thirdRewards[selectedRow]);
		}
			
		// The flag and dialogAction are set only after the detail fields are filled, so the info
		// dialog opened next reads the chosen city.
		setFlag(0);
		dialogAction = 2;

		openAttackInfo();
	}
	

	/**
	 * 攻占列表
	 */
	static void drawCommanderList() {

		int ox = hurdleRect[0];
		short oy = hurdleRect[1];
		short h = hurdleRect[3];
		
		int w = hurdleRect[2] - 10;
		
		if (cityCount <= 0) {
			String message = TextLoader.getText(5, "di_\u5217\u8868\u4e3a\u7a7a", (String[][]) null);// 列表为空
			
			if(cityCount == -1) {
				message = TextLoader.getText(650, "di_\u521d\u59cb\u5217\u8868", (String[][]) null);// 初始列表
			}
			
			TipDialog.drawPanel(5, ox, oy, hurdleRect[2], h);
	    	ox += 5;

			TipDialog.drawTextAt(message, ox, oy+5, 0, 0x339999);
		} else {

			// Row height is the total list height divided by the row count, minus 3 for the gap;
			// this branch runs only with cityCount > 0, which keeps the divisor from being zero
			// provided the list was rebuilt after cityCount changed.
			int itemH = ListManager.getStats("attack")[5] / ListManager.getItemCount("attack") - 3;

			ListManager.drawList("attack", ox + w + 3, oy, h);
	    	
			TipDialog.drawCenteredText(ox, oy + h, 10, w,"", false);

			int[] clip1 = ScriptGraphics.getClip();
			ScriptGraphics.setClip(ox, oy-3, w, h);

			// sy shifts every row up by the scroll offset (stats[4]); rows wholly above the top or
			// below the bottom of the clip are skipped.
			int sy = oy - ListManager.getStats("attack")[4];
			
			for (int i = 0; i < ListManager.getItemCount("attack"); i++) {

				int top = ListManager.itemOffset("attack", i);
				
				// 只绘制可见行
				if (top - ListManager.getStats("attack")[4] > h
					|| top - ListManager.getStats("attack")[4] + itemH <= 0)
					continue;
				
				TipDialog.drawPanel(5, ox, sy + top, w, itemH);

		    	int iconX = ox - 0+5;
		    	int iconY = sy + top +0;
		    	short imgId = TipDialog.getArrowIcon(CityTable.getIconId(0), 0);
		    	
		    	int width = ScriptResourceApi.getImageWidth(imgId, 0);
		    	int height = ScriptResourceApi.getImageHeight(imgId, 0);
		    	if (attackSlot == 0) {
		    		String cityName = CityTable.getLevelName(firstCityLevels[i]);
			    	// Only the first character of the level name is shown as a short tag inside
			    	// the brackets.
			    	cityName = cityName.substring(0, 1);
			    	//封地图标
			    	imgId = TipDialog.getArrowIcon(CityTable.getIconId(firstCityLevels[i]), 0);
			    	
		    		TipDialog.drawTextAt(firstCityNames[i] + "("+cityName+" "+firstCityX[i]+","+firstCityY[i]+")"+firstCitySuffixes[i], iconX+width +5, iconY, 0, 0xCCCCCC);
			    	String overlordName = firstLordNames[i];
			    	String overlordTitleLevel =  ""+firstLordLevels[i];
			    	if (firstLordNames[i].equals("")) {
			    		overlordName = TextLoader.getText(2043, "di_\u6807\u9898\u65e0", (String[][]) null); // 标题无
			    	}else {
			    		overlordName = overlordName+"("+TextLoader.getText(32, "res_\u5c06\u9886\u7b49\u7ea7", new String[][] {//将领等级
							{"\u7b49\u7ea7","" + overlordTitleLevel}
					})+")";
			    	}
			    	
		    		TipDialog.drawTextAt(TextLoader.getText(192, "di_\u57ce\u4e3b", (String[][]) null) + overlordName, iconX+width +5, iconY+itemH/3, 0, 0x32C859);
		    		TipDialog.drawTextAt(TextLoader.getText(388, "di_\u5c01\u5730\u6570", (String[][]) null) + firstFiefCount[i]+"/"+firstFiefMax[i], iconX+width+5, iconY+itemH/3+16, 0, 0x32C859);

				}else if (attackSlot == 1) {
					
		    		String cityName = CityTable.getLevelName(secondCityLevels[i]);
			    	cityName = cityName.substring(0, 1);
			    	//封地图标
			    	imgId = TipDialog.getArrowIcon(CityTable.getIconId(secondCityLevels[i]), 0);
			    	
		    		TipDialog.drawTextAt(secondCityNames[i] + "("+cityName+" "+secondCityX[i]+","+secondCityY[i]+")"+secondCitySuffixes[i], iconX+width +5, iconY, 0, 0xCCCCCC);
		    		String key = secondLordNames[i];
			    	if (secondLordNames[i].equals("")) {
			    		key = TextLoader.getText(2043, "di_\u6807\u9898\u65e0", (String[][]) null); // 标题无
			    	}
			    	
		    		TipDialog.drawTextAt(TextLoader.getText(192, "di_\u57ce\u4e3b", (String[][]) null) + key, iconX+width +5, iconY+itemH/3, 0, 0x32C859);
		    		TipDialog.drawTextAt(TextLoader.getText(388, "di_\u5c01\u5730\u6570", (String[][]) null) + secondFiefCount[i]+"/"+secondFiefMax[i], iconX+width+5, iconY+itemH/3+16, 0, 0x32C859);
					
				}else if (attackSlot == 2) {
		    		String cityName = CityTable.getLevelName(thirdCityLevels[i]);
			    	cityName = cityName.substring(0, 1);
			    	imgId = TipDialog.getArrowIcon(CityTable.getIconId(thirdCityLevels[i]), 0);
			    	
		    		TipDialog.drawTextAt(thirdCityNames[i] + "("+cityName+" "+thirdCityX[i]+","+thirdCityY[i]+")"+thirdCitySuffixes[i], iconX+width +5, iconY, 0, 0xCCCCCC);
		    		
			    	String overlordName = thirdLordNames[i];
			    	String overlordTitleLevel =  ""+thirdLordLevels[i];
			    	if (thirdLordNames[i].equals("")) {
			    		overlordName = TextLoader.getText(2043, "di_\u6807\u9898\u65e0", (String[][]) null); // 标题无
			    	}else {
			    		overlordName = overlordName+"("+TextLoader.getText(32, "res_\u5c06\u9886\u7b49\u7ea7", new String[][] {//将领等级
							{"\u7b49\u7ea7","" + overlordTitleLevel}
					})+")";
			    	}
			    	
		    		TipDialog.drawTextAt(TextLoader.getText(192, "di_\u57ce\u4e3b", (String[][]) null) + overlordName, iconX+width +5, iconY+itemH/3, 0, 0x32C859);
		    		TipDialog.drawTextAt(TextLoader.getText(388, "di_\u5c01\u5730\u6570", (String[][]) null) + thirdFiefCount[i]+"/"+thirdFiefMax[i], iconX+width+5, iconY+itemH/3+16, 0, 0x32C859);
					
				}
		    	
		    	//封地图标
		    	ScriptResourceApi.drawImage(imgId, iconX, iconY + (itemH - height) / 2, 0);
		    	
				if (selectedRow == i && attackState == 0) {// 选中效果
					TipDialog.drawPanel(3, ox - 2, sy + top - 3, w + 4, itemH + 6);
				}
			}
			ScriptGraphics.setClip(clip1[0], clip1[1], clip1[2], clip1[3]);
		}
	}

// ---------------------------------------------------------
	
	static void resetBattleState() {
		screenMode = 4;
		battleStage = 0;
		
		BattleView.setLayout(0,5);
		BattleView.tabState = 0;
		BattleScreen.flushPending = true;
	}

	static int updateBattleState() {
		
		// While a tip is shown it takes all input; the battle stages do not advance until it
		// closes.
		if (TipDialog.visible) {
			if (TipDialog.processTip() >= 0) {
				TipDialog.visible = false;
			}
		}else if (battleStage == 0) {
			
			int battleAction = BattleView.pollChoice();
			if (battleAction == 0) {
				return 0;
			}

			// The chosen entry's id is taken from entryKinds before the capture starts, and its
			// display name is looked up through PageDataStore.
			if (battleAction == 1) {
				battleId = BattleView.entryKinds[BattleView.selectedEntry];
				resumeCapture(null, 8, battleId,PageDataStore.getName(PageDataStore.indexOfId(battleId)));

				battleStage = 2;
			}
		}else if (battleStage == 2) {
			
			int result1 = runStateMachine();

			// When the state machine returns 0 the view goes back to picking; -100 is passed up
			// unchanged to the caller.
			if (result1 == 0) {
				battleStage = 0;
			} else if (result1 == -100) {
				
				return -100;
			}
		}
		return -1;
	}

	static void runFrame() {
		if (battleStage == 0) {
			BattleView.resetView();
		} else if (battleStage == 2) {
			
			finishPending();
		}

		// The tip dialog is drawn last so it sits on top of whatever the current stage drew.
		if (TipDialog.visible) {
			TipDialog.paint();
		}
	}

    /*
     * 远征页面，负责处理远征页面的输入与绘制
     */
	// reset2
	static void reset2() {
		screenMode = 5;
		pendingAction3 = 0;
		initGarrison();
		memberNames = null;
		dataIds = null;
	}

	/**
	 * 按当前子页面分发更新
	 * @return -100中断，其余由子页面决定，-1继续
	 */
	static int updateExpedition() {
		// While a Painter request is pending, all page input is held back. Busy clears only once
		// pollResult reports a non-negative value, and the frame still returns -1 so no input is
		// handled in that same frame.
		if (TipDialog.visible) {
			if (TipDialog.processTip() >= 0)
				TipDialog.visible = false;
			return -1;
		}
		// Sub-page 0 returns its own result directly. Sub-page 6 falls back to sub-page 0 when its
		// state machine returns 0, and passes -100 through to the caller.
		if (pendingAction3 == 0)
			return updateFiefPage();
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
			TipDialog.startPressDelay();
			ItemGroups.setSelectedIndex("expedinfo", 0);
			ScriptSystem.resetCounters();
		} else if (ScriptSystem.hasState(
						262144)) {
			expedPhase = 1;
			TipDialog.startPressDelay();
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
					BattleScreen.flushPending = true;
					TipDialog.showTipWithType(TextLoader.getText(2139, "re_派遣出征",
							new String[][] {{"出征地点", targetName}}), 0);
					expedStep = 16;
				} else {
					sendExpedition(expedType, selectedIds, expedKey, (byte) 0,
							(byte) 0, (byte) 0, -1L);
					TipDialog.showTipDefault(TextLoader.getText(621, "di_联网出征",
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
		BattleScreen.showNoticeById((short) 2804);
		TipDialog.drawPanel(5, TipDialog.panelX + 5, TipDialog.panelY + 5,
				panelWidth, panelHeight);
		PanelManager.showPanel(expedInfoAlias, TipDialog.panelX + panelWidth,
				TipDialog.panelY + 7, panelHeight - 4);
		short yscroll = PanelManager.getPanelRect(expedInfoAlias)[5];
		ScriptGraphics.setColor(0x5FD6D6);

		// The first text box returns the y just past its text, minus one line height. That lets
		// the second text continue right below it, sharing the same scroll offset and clip area.
		int yPos = ScriptGraphics.getWrappedTextHeight(cityName, TipDialog.panelX + 10,
				TipDialog.panelY + 7 - yscroll + 2, TipDialog.panelX + 10,
				TipDialog.panelY + 7 + 2, panelWidth - 20,
				panelHeight - 14)
				- lineHeight2;
		ScriptGraphics.setColor(0x32C859);
		ScriptGraphics.getWrappedTextHeight(armyText, TipDialog.panelX + 10, yPos,
				TipDialog.panelX + 10, TipDialog.panelY + 9, panelWidth - 20,
				panelHeight - 14);

		ItemGroups.drawSelectedGroup("expedinfo", expedPhase == 1);
	}

	/**
	 * 布局时间设置面板
	 */
	static void layoutExpedPanel() {
		// 查询条目尺寸
		int imgHeight = ScriptResourceApi.getImageHeight(2506, 0);

		panelWidth = TipDialog.panelWidth - 10;
		panelHeight = 56;
		lineHeight = 80;
		// The spare height is split into three equal gaps between the sections. For example,
		// viewHeight 320, panelHeight 56, lineHeight 80, imgHeight 20 and bottomBarHeight 30 give
		// (320-112-80-60-30-10)/3 = 9. On a short screen the result can be negative and the
		// sections will overlap.
		rowGap = (TipDialog.panelHeight - panelHeight * 2 - lineHeight
				- imgHeight * 3 - bottomBarHeight - 10) / 3;

		// 文本标签宽度
		String timeLabel = TextLoader.getText(1785, "di_标题时", null)
				+ ":";
		int labelW = ScriptGraphics.getTextWidth(timeLabel);
		int refW = ScriptResourceApi.getImageWidth(1656, 0);
		ScriptResourceApi.getImageHeight(1656, 0);
		int fieldX = TipDialog.panelX + 10 + labelW;
		int fieldY = TipDialog.panelY + 5 + imgHeight * 2 + panelHeight + rowGap + 3 + 25;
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
		int buttonY = TipDialog.closeButtonY + TipDialog.bottomY - bottomBarHeight - 5;
		garrisonTable[5] = new short[] {(short) (TipDialog.panelX + 5), (short) buttonY,
				(short) (barUnit * 2 + 40), (short) TipDialog.getFrameWidth(8)};
		garrisonTable[6] = new short[] {
				(short) (TipDialog.panelX + TipDialog.panelWidth - 5 - (barUnit * 2 + 40)),
				(short) buttonY, (short) (barUnit * 2 + 40), (short) TipDialog.getFrameWidth(8)};
		garrisonCount = 3;
		arriveTimeText = TipDialog.formatDateTime(arriveTime);
		resetText = TipDialog.formatDateTime(baseMillis);
		// The tomorrow text is the base time plus 86 400 000 ms, which is one day.
		teamTimeText = TipDialog.formatDateTime(baseMillis + 86400000L);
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
		hourText = trimLeadingZeros(hourText);
		minuteText = trimLeadingZeros(minuteText);
		secondText = trimLeadingZeros(secondText);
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
			TipDialog.startPressDelay();
			garrisonCount = 5;
			ScriptSystem.resetCounters();
		} else if (
				ScriptSystem.hasState(262144)) {
			TipDialog.startPressDelay();
			garrisonCount = 6;
			ScriptSystem.resetCounters();
		}
		// findRowIndex's result is decoded by range. A value from 0 to 6 moves focus. A value of -100
		// or less moves focus to -r-100. A value of 100 or more activates control r-100. Any other
		// value leaves focus unchanged.
		int moveResult = findRowIndex(garrisonCount, garrisonTable);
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
					TipDialog.showTip(hint);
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
					TipDialog.showTipDefault(TextLoader.getText(2115, "di_精确到达",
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
		BattleScreen.showNoticeById((short) 2803);
		int panelX = TipDialog.panelX + 5, panelY = TipDialog.panelY + 5;
		int btnImageW = ScriptResourceApi.getImageWidth(1656, 0);
		int btnImageH = ScriptResourceApi.getImageHeight(1656, 0);
		// 行军消耗与到达时间
		ScriptResourceApi.drawImage(2514, panelX, panelY, 0);
		int sliceY = panelY + ScriptResourceApi.getImageHeight(2514, 0);
		TipDialog.drawPanel(5, panelX, sliceY, panelWidth, panelHeight);
		TipDialog.drawTextAt(TextLoader.getText(2185, "di_行军消耗", null) + ":"
				+ TipDialog.formatNumber((long) armyCost),
				panelX + 5 + 0, sliceY + 3 + (25 - lineHeight2) / 2, 0, 0x5FD6D6);
		TipDialog.drawTextAt(TextLoader.getText(44, "di_到达时间", null)
				+ ":" + arriveTimeText, panelX + 5 + 0, sliceY + 3 + 25
				+ (25 - lineHeight2) / 2, 0, 0x5FD6D6);
		// 今天/明天与时分秒
		int dateSliceY = sliceY + panelHeight + rowGap;
		ScriptResourceApi.drawImage(2507, panelX, dateSliceY, 0);
		sliceY = dateSliceY + ScriptResourceApi.getImageHeight(2507, 0);
		TipDialog.drawPanel(5, panelX, sliceY, panelWidth, panelHeight);
		TipDialog.drawTextAt(TextLoader.getText(2111, "di_今天", null),
				panelX + 10 + btnImageW, sliceY + 3 + (25 - lineHeight2) / 2, 0, 0x5FD6D6);
		TipDialog.drawTextAt(TextLoader.getText(2135, "di_明天", null), panelX + 5 + 10
				+ btnImageW + (btnImageW + 50 + 5), sliceY + 3 + (25 - lineHeight2) / 2, 0, 0x5FD6D6);
		TipDialog.drawTextAt(TextLoader.getText(1785, "di_标题时", null) + ":", panelX + 5, sliceY + 25
				+ 3 + (25 - lineHeight2) / 2, 0, 0x339999);
		TipDialog.drawTextAt(
				TextLoader.getText(2084, "di_时间分", null)
						+ ":",
				garrisonTable[3][0]
								- ScriptGraphics.getTextWidth(TextLoader.getText(2084, "di_时间分", null)
												+ ":"),
				sliceY + 25 + 3 + (25 - lineHeight2) / 2, 0, 0x339999);
		TipDialog.drawTextAt(
				TextLoader.getText(2133, "di_时间秒", null)
						+ ":",
				garrisonTable[4][0]
						- ScriptGraphics.getTextWidth(TextLoader.getText(2133, "di_时间秒", null)
										+ ":"),
				sliceY + 25 + 3 + (25 - lineHeight2) / 2, 0, 0x339999);
		// 今天与明天的到达时间
		int contactSliceY = sliceY + panelHeight + rowGap;
		ScriptResourceApi.drawImage(2506, panelX, contactSliceY, 0);
		sliceY = contactSliceY + ScriptResourceApi.getImageHeight(2506, 0);
		TipDialog.drawPanel(5, panelX, sliceY, panelWidth, lineHeight);
		TipDialog.drawTextAt(resetText,
				panelX + 5, sliceY + 3 + (25 - lineHeight2) / 2, 0, 0x7EF8C3);
		TipDialog.drawTextAt(TextLoader.getText(29, "di_军队到达", null), panelX + 5, sliceY + 3
				+ 25 + (25 - lineHeight2) / 2, 0, 0x339999);
		TipDialog.drawTextAt(teamTimeText, panelX + 5, sliceY + 50 + 3
				+ (25 - lineHeight2) / 2, 0, 0x7EF8C3);

		// 今天/明天选择框
		int checkSize = TipDialog.getFrameWidth(11);
		TipDialog.drawCheckBox(garrisonTable[0][0], garrisonTable[0][1] + (25 - btnImageH) / 2,
				exactFlag);
		TipDialog.drawCheckBox(garrisonTable[1][0], (25 - btnImageH) / 2 + garrisonTable[1][1],
				!exactFlag);
		// 时分秒输入框
		TipDialog.drawCenteredText(garrisonTable[2][0], garrisonTable[2][1] + (25 - checkSize) / 2,
				11, garrisonTable[2][2], hourText, false);
		TipDialog.drawCenteredText(garrisonTable[3][0], garrisonTable[3][1] + (25 - checkSize) / 2,
				11, garrisonTable[3][2], minuteText, false);
		TipDialog.drawCenteredText(garrisonTable[4][0], garrisonTable[4][1] + (25 - checkSize) / 2,
				11, garrisonTable[4][2], secondText, false);
		// 焦点框
		if (garrisonCount < 2)
			TipDialog.drawPanel(3, garrisonTable[garrisonCount][0] - 4,
					garrisonTable[garrisonCount][1] - 3, garrisonTable[garrisonCount][2], 31);
		else if (garrisonCount < 5)
			TipDialog.drawPanel(3, garrisonTable[garrisonCount][0],
					garrisonTable[garrisonCount][1], garrisonTable[garrisonCount][2], 25);

		TipDialog.drawCenteredFrame(garrisonTable[5][0], garrisonTable[5][1], 8,
				garrisonTable[5][2], 2546, garrisonCount == 5);
		TipDialog.drawCenteredFrame(garrisonTable[6][0], garrisonTable[6][1], 8,
				garrisonTable[6][2], 2547, garrisonCount == 6);
	}

	/**
	 * 菜单初始化：标签页 + 返回按钮
	 */
	public static void initMenu() {
		int imgHeight = ScriptResourceApi.getImageHeight(1876, 0);
		panelRect2 = new short[] {(short) (TipDialog.panelX + 5),
				(short) (TipDialog.panelY + imgHeight + 5),
				(short) (TipDialog.panelWidth - 10 - 5),
				(short) (TipDialog.panelHeight - imgHeight - 10)};
		short[][] arg = {{2361, 2360},
				{5985, 5986}};
		TabBar.removeTab("expedmenu");
		TabBar.addTab("expedmenu",
				new short[] {(short) TipDialog.panelX, (short) TipDialog.panelY,
						(short) TipDialog.panelWidth, (short) TipDialog.panelHeight});
		for (int j = 0; j < arg.length; j++)
			TabBar.addItem("expedmenu", arg[j], "");
		// 返回按钮
		toggleRect = new short[] {
				(short) (TipDialog.panelWidth + TipDialog.panelX - 5 - buttonWidth),
				(short) (TipDialog.closeButtonY + TipDialog.bottomY - 5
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
		int dialogResult = TipDialog.getPressDelayState();
		if (dialogResult == 0) {
			if (ScriptSystem.applyFlagsInverted(1, toggleRect[0], toggleRect[1], toggleRect[2], toggleRect[3])) {
				phase2 = 1;
				ScriptSystem.resetCounters();
				TipDialog.startPressDelay();
			} else if (ScriptSystem.hasState(262144)) {
				phase2 = 1;
				ScriptSystem.resetCounters();
				TipDialog.startPressDelay();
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
						tabResult = updateAdjustState();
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
					setupAdjustPanel();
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
				confirmAdjust();
			}
		}
		return -1;
	}

	/**
	 * 绘制菜单
	 */
	public static void drawMenu() {
		TipDialog.drawPanel(6, TipDialog.panelX + 1, TipDialog.panelY - 8, TipDialog.panelWidth - 2,
				TipDialog.panelHeight);
		TipDialog.drawCenteredFrame(TipDialog.panelX, TipDialog.closeButtonY, 9, TipDialog.panelWidth, 2804, false);
		TabBar.render("expedmenu");
		TipDialog.drawCenteredFrame(toggleRect[0], toggleRect[1], 8, toggleRect[2], 2547, phase2 == 1);
		if (menuChoice == 0) {
			drawDetailRows();
		} else if (menuChoice == 1) {
			drawAdjustPanel();
		}
	}

	/**
	 * 布局详情标签页
	 */
	static void layoutDetailTab() {
		panelWidth = panelRect2[2];
		panelHeight = panelRect2[3] - bottomBarHeight - 10;
		boxRect = new short[] {(short) (TipDialog.panelX + 5),
				(short) (TipDialog.closeButtonY + TipDialog.bottomY - 5 - bottomBarHeight),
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
			if (ScriptSystem.applyFlagsInverted(1, boxRect[0], boxRect[1], boxRect[2], boxRect[3])) {
				phase2 = 0;
				ScriptSystem.resetCounters();
				TipDialog.startPressDelay();
			} else if (ScriptSystem.hasState(131072)) {
				phase2 = 0;
				ScriptSystem.resetCounters();
				TipDialog.startPressDelay();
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
				sendExpeditionSpeedUp(expedId, 0);
			}
		} else if (expedType != 11 && expedType != 12 && expedType != 13) {
			// Types 0 and 2 count as the other group only when the target's status is 0. Together
			// with types 1 and 4 to 9, that group must have more than 1 200 000 ms (20 minutes)
			// remaining before prop page 12 opens. All remaining types open prop page 13.
			if (expedType != 4 && expedType != 5 && expedType != 6 && expedType != 7
					&& (expedType != 2 || ScriptData.getState(ScriptData.findIndexByKey(expedId)) != 0)
					&& expedType != 1 && expedType != 8
					&& (expedType != 0 || ScriptData.getState(ScriptData.findIndexByKey(expedId)) != 0)
					&& expedType != 9) {
				expedStep = 3;
				BattleView.openPage(13, 5412);
			} else if (ScriptData.getRemaining(ScriptData.findIndexByKey(expedId)) <= 1200000L) {
				TipDialog.showTip(TextLoader.getText(16, "di_提示不能加速1", null));
			} else {
				expedStep = 3;
				BattleView.openPage(12, 5412);
			}
		} else {
			TipDialog.showTip(TextLoader.getText(15, "di_提示不能加速", null));
		}
	}

    static void drawDetailRows() {
        TipDialog.drawPanel(5, panelRect2[0], panelRect2[1], panelWidth, panelHeight);
        int rowIndex;
        int startX = panelRect2[0] + 5;
        int startY = panelRect2[1] + 5;
        rowIndex = ScriptData.findIndexByKey(expedId);
        if (rowIndex >= 0) {
            long remainingTime = ScriptData.getRemaining(rowIndex);
            long numValue = ScriptData.getNum(rowIndex);
            String timeText = TextLoader.getText(2043, "", (String[][]) null);
            String numText = TextLoader.getText(2043, "", (String[][]) null);
            if (remainingTime > 0) {
                numText = TipDialog.formatNumber(numValue);
                timeText = TipDialog.formatDuration((long) ((int) ((remainingTime / 1000))));
            }
            String[] labelKeys = new String[]{TextLoader.getText(26, "", (String[][]) null), TextLoader.getText(1978, "", (String[][]) null) + "", TextLoader.getText(27, "", (String[][]) null), TextLoader.getText(29, "", (String[][]) null) + "", TextLoader.getText(28, "", (String[][]) null)};

            String[] values = new String[]{ScriptData.getPhaseLabel(ScriptData.getTier(rowIndex)), ScriptData.getStateName(actionState), ScriptData.getName(rowIndex), numText, timeText};
            if (GuideTutorial.guideState == 0) {
                values[0] = TextLoader.getText(2181, "", (String[][]) null);
                values[1] = TextLoader.getText(11, "", (String[][]) null);
                values[2] = TextLoader.getText(2238, "", (String[][]) null);
                values[3] = TextLoader.getText(2187, "", (String[][]) null);
                values[4] = TextLoader.getText(2043, "", (String[][]) null);
            }

            for (int i = 0; i < labelKeys.length; ++i) {
                TipDialog.drawTextAt(labelKeys[i], startX, i * lineHeight2 + startY, 0, 3381657);
                TipDialog.drawTextAt(values[i], ScriptGraphics.getTextWidth(labelKeys[i]) + startX, i * lineHeight2 + startY, 0, 8321219);
            }

            if (actionState == 0 || actionState == 2) {
                if (expedType != 11 && expedType != 12 && expedType != 13) {
                    TipDialog.drawCenteredFrame(boxRect[0], boxRect[1], 8, boxRect[2], 2585, phase2 == 0);
                }
            } else if (actionState == 1) {
                if (expedType != 5 && expedType != 6 && expedType != 7 && expedType != 8) {
                    TipDialog.drawCenteredFrame(boxRect[0], boxRect[1], 8, boxRect[2], 2662, phase2 == 0);
                }
            }
        }
        if (GuideTutorial.guideState == 0) {

            String[] labelKeys = new String[]{TextLoader.getText(26, "", (String[][]) null), TextLoader.getText(1978, "", (String[][]) null) + "", TextLoader.getText(27, "", (String[][]) null) + "", TextLoader.getText(29, "", (String[][]) null) + "", TextLoader.getText(28, "", (String[][]) null)};

            String[] values = new String[]{TextLoader.getText(2181, "", (String[][]) null),
                    TextLoader.getText(11, "", (String[][]) null), TextLoader.getText(2238, "", (String[][]) null),
                    TextLoader.getText(2187, "", (String[][]) null),
                    TextLoader.getText(2043, "", (String[][]) null)};
            for (int i = 0; i < labelKeys.length; ++i) {
                TipDialog.drawTextAt(labelKeys[i], startX, i * lineHeight2 + startY, 0, 3381657);
                TipDialog.drawTextAt(values[i], ScriptGraphics.getTextWidth(labelKeys[i]) + startX, i * lineHeight2 + startY, 0, 8321219);
            }
            if (actionState == 0 || actionState == 2) {
                if (expedType != 11 && expedType != 12 && expedType != 13) {
                    TipDialog.drawCenteredFrame(boxRect[0], boxRect[1], 8, boxRect[2], 2585, phase2 == 0);
                }
            } else if (actionState == 1) {
                if (expedType == 5 || expedType == 6 || expedType == 7 || expedType == 8) {
                    return;
                }
                TipDialog.drawCenteredFrame(boxRect[0], boxRect[1], 8, boxRect[2], 2662, phase2 == 0);
            }
        }
    }

    static void setupAdjustPanel() {
        selectedIds = ScriptData.getKeyRow(ScriptData.findIndexByKey(expedId));
        String[] commandTexts = new String[]{"allcallback", "alladjust"}; // the whole march's recall and strategy, each its own command (confirmAdjust reads them by index)
        ItemGroups.removeGroup("adjust", true);
        CommandBuffer.addCommandWithText(commandTexts[0], 8, 2622, 2622, "", btnWide);
        CommandBuffer.addCommandWithText(commandTexts[1], 8, 2636, 2636, "", btnWide);
        if (ItemGroups.addGroup("adjust") == 0) {
            ItemGroups.addPositionedItem("adjust", commandTexts[0], TipDialog.panelX + 5, TipDialog.closeButtonY + TipDialog.panelHeight - 5 - bottomBarHeight);
            ItemGroups.addPositionedItem("adjust", commandTexts[1], TipDialog.panelX + 10 + btnWide, TipDialog.closeButtonY + TipDialog.panelHeight - 5 - bottomBarHeight);
        }
        ListManager.removeList("adjust");
        int listHeight = ExpeditionPage.lineHeight2 * 3;
        if (listHeight < 60) {
            listHeight = 60;
        }
        if (ListManager.addList("adjust", new short[]{ExpeditionPage.panelRect2[0], ExpeditionPage.panelRect2[1], (short) (ExpeditionPage.panelRect2[2] - 5), (short) (ExpeditionPage.panelRect2[3] - 5 - bottomBarHeight)}) == 0) {
            for (int i = 0; i < ExpeditionPage.selectedIds.length; ++i) {
                ListManager.appendItem("adjust", listHeight);
            }
        }
        ExpeditionPage.adjustStep = 0;
    }

    static int updateAdjustState() {
        int finalKey;
        finalKey = 0;
        if (phase2 == 0 && adjustStep == 1 && ItemGroups.getSelectedIndex("adjust") == 1 && (ScriptSystem.hasState(2) || ScriptSystem.hasFlag(2))) {
            finalKey = 1;
        } else {
            if (phase2 == 0) {
                if (adjustStep == 1) {
                    if (ItemGroups.getSelectedIndex("adjust") == 0) {
                        if (ScriptSystem.hasState(1) || ScriptSystem.hasFlag(1)) {
                            adjustStep = 0;
                            ScriptSystem.resetCounters();
                        }
                    }
                }
            }
            if (ScriptSystem.hasState(131072)) {
                phase2 = 0;
                adjustStep = 1;
                TipDialog.startPressDelay();
                ItemGroups.setSelectedIndex("adjust", 0);
                ScriptSystem.resetCounters();
            }
            String groupResult = ItemGroups.moveSelection("adjust", phase2 == 0 && adjustStep == 1 ? 3 : 2);
            if (groupResult.endsWith("2")) {
                confirmAdjust();
            } else if (groupResult.endsWith("1")) {
                phase2 = 0;
                adjustStep = 1;
                return finalKey;
            }
            if (selectedIds.length != ScriptData.getKeyRow(ScriptData.findIndexByKey(expedId)).length) {
                selectedIds = ScriptData.getKeyRow(ScriptData.findIndexByKey(expedId));
                int lineHeight = lineHeight2 * 3;
                if (lineHeight < 60) {
                    lineHeight = 60;
                }
                ListManager.clearItems("adjust");
                for (int i = 0; i < selectedIds.length; ++i) {
                    ListManager.appendItem("adjust", lineHeight);
                }
            }
            int listResult = ListManager.updateInput("adjust", phase2 == 0 && adjustStep == 0 ? 3 : 2);
            if (adjustStep == 0 && ListManager.getItemCount("adjust") <= 0 && phase2 == 0) {
                adjustStep = 1;
            } else {
                if (listResult >= 10000) {
                    confirmAdjust();
                    return finalKey;
                }
                if (listResult <= -100) {
                    phase2 = 0;
                    adjustStep = 0;
                    return finalKey;
                }
                if (listResult == ListManager.getItemCount("adjust")) {
                    adjustStep = 1;
                }
            }
            finalKey = -1;
        }
        return finalKey;
    }

    static void confirmAdjust() {
        if (actionState != 1 && actionState != 0 && actionState != 3) {
            TipDialog.showTip(TextLoader.getText(61, "", (String[][]) null) + TextLoader.getText(2192, "", (String[][]) null));
        } else if (adjustStep == 0) {
            if (actionState == 1) {
                showArmyPopup(1);
                expedStep = 12;
            } else if (actionState == 0 || actionState == 3) {
                showArmyPopup(0);
                expedStep = 12;
            }
        } else if (adjustStep == 1) {
            byte menuCommand = ItemGroups.getSelectedIndex("adjust");
            if (menuCommand == 0) {
                expedStep = 5;
                showHint();
            } else if (menuCommand == 1) {
                showArmyPopup(3);
                expedStep = 12;
            }
        }
    }

    static void drawAdjustPanel() {
        int i;
        short itemX = ListManager.getStats("adjust")[0];
        short itemY = ListManager.getStats("adjust")[1];
        short itemWidth = ListManager.getStats("adjust")[2];
        short itemHeight = ListManager.getStats("adjust")[3];

        if (ListManager.getItemCount("adjust") <= 0) {
            TipDialog.drawPanel(5, itemX, itemY, itemWidth, itemHeight);
            TipDialog.drawTextOutlined(TextLoader.getText(5, "", (String[][]) null), itemX + 5, itemY + 10, 8321219, 0, 0);
        } else {
            ListManager.drawList("adjust", itemX + itemWidth, itemY, itemHeight);
            int minStep = ListManager.getStats("adjust")[5] / ListManager.getItemCount("adjust") - 3;
            short scrollStart = ListManager.getStats("adjust")[4];
            int[] oldClip = ScriptGraphics.getClip();
            ScriptGraphics.setClip(itemX, itemY - 3, itemWidth, itemHeight);

            for (i = 0; i < ListManager.getItemCount("adjust"); ++i) {
                int itemTop = ListManager.itemOffset("adjust", i);
                if (itemTop + minStep - scrollStart > 0 && itemTop - scrollStart <= itemHeight) {
                    boolean selected = ListManager.getCursor("adjust") == i && adjustStep == 0 && phase2 == 0;
                    TipDialog.drawPanel(5, itemX, itemY + (itemTop - scrollStart), itemWidth, minStep);
                    itemTop -= scrollStart;
                    int generalIdx = GeneralCache.indexOfEntry(0, selectedIds[i]);
                    short iconId = TipDialog.getArrowIcon(GeneralCache.getSlotT(0, generalIdx), 0);
                    int iconWidth = ScriptResourceApi.getImageWidth(iconId, 0);
                    int iconHeight = ScriptResourceApi.getImageHeight(iconId, 0);
                    int iconY = (minStep - iconHeight) / 2;
                    ScriptResourceApi.drawImage(iconId, itemX + 5, itemY + itemTop + iconY, 0);
                    long column = GeneralCache.getKeyR(0, generalIdx);
                    String line1 = GeneralCache.getNameQ(0, generalIdx) + "("
                            + TextLoader.getText(32, "", new String[][]{{"", GeneralCache.getSlotV(0, generalIdx) + ""}}) + ")";
                    TipDialog.drawTextAt(line1, itemX + 5 + iconWidth + barUnit, itemY + itemTop, 0, 16383799);
                    String tagName;
                    if (BuildingTable.getName(SlotTable.getTag(column)) == null) {
                        tagName = TextLoader.getText(2179, "", (String[][]) null);
                    } else {
                        tagName = BuildingTable.getName(SlotTable.getTag(column)) + "" + SlotTable.getExtra(column);
                    }
                    TipDialog.drawTextAt(tagName, itemX + 5 + iconWidth + barUnit, itemY + itemTop + lineHeight2, 0, 3381657);
                    String[] kinds = new String[]{TextLoader.getText(37, "", (String[][]) null), TextLoader.getText(38, "", (String[][]) null), TextLoader.getText(39, "", (String[][]) null), TextLoader.getText(40, "", (String[][]) null)};
                    int kindIdx = ScriptData.getValueByKey(ScriptData.findIndexByKey(expedId), selectedIds[i]);
                    String line2 = kindIdx >= 0 && kindIdx <= 3 ? TextLoader.getText(41, "", (String[][]) null) + kinds[kindIdx] : TextLoader.getText(637, "", (String[][]) null);
                    TipDialog.drawTextAt(line2, itemX + 5 + iconWidth + barUnit, itemY + itemTop + lineHeight2 * 2, 0, 16383799);
                    if (selected) {
                        TipDialog.drawPanel(3, itemX - 2, itemY + itemTop - 3, itemWidth + 4, minStep + 6);
                    }
                }
            }
            ScriptGraphics.setClip(oldClip[0], oldClip[1], oldClip[2], oldClip[3]);
        }

        ItemGroups.drawGroup("adjust", adjustStep == 1 && phase2 == 0, false);
    }

    public static void handleArmyPopClick() {
        String text = ItemGroups.moveSelection("armypop", 3);
        if (text.endsWith("2")) {
            String msgId = text.substring(0, text.length() - 1);
            if (msgId.equals("solecallback")) {
                expedStep = 7;
                showCityInfo(selectedIds[ListManager.getCursor("adjust")]);
            } else if (msgId.equals("adjust")) {
                showArmyPopup(2);
            } else if (msgId.equals("choosetarget")) {
                // no action for this entry
            } else if (msgId.equals("bestattack")) {
                ExpeditionPage.sendForceRecall(armyMode != 3 ? 0 : 1, armyMode == 3 ? ExpeditionPage.expedId : selectedIds[ListManager.getCursor("adjust")], 0);
                expedStep = 11;
                TipDialog.showTip(TextLoader.getText(62, "", (String[][]) null));
            } else if (msgId.equals("strongattack")) {
                ExpeditionPage.sendForceRecall(armyMode == 3 ? 1 : 0, armyMode == 3 ? ExpeditionPage.expedId : selectedIds[ListManager.getCursor("adjust")], 1);
                expedStep = 11;
                TipDialog.showTip(TextLoader.getText(62, "", (String[][]) null));
            } else if (msgId.equals("jiaomie")) {
                sendForceRecall(armyMode != 3 ? 0 : 1, armyMode == 3 ? expedId : selectedIds[ListManager.getCursor("adjust")], 2);
                expedStep = 11;
                TipDialog.showTip(TextLoader.getText(62, "", (String[][]) null));
            } else if (msgId.equals("straillu")) {
                expedStep = 14;
                BattleScreen.showIlluPanel(TextLoader.getText(36, "", (String[][]) null), (short) 0xA63, null, 0);
            } else if (msgId.equals("armypopreturn")) {
                expedStep = 11;
            }
        }
    }

    public static void drawArmyPopWindow() {
        if (armyMode == 2) {
            TipDialog.drawPanel(4, ItemGroups.getGroupRect("armypop")[0] - 10, ItemGroups.getGroupRect("armypop")[1] - 10 - ExpeditionPage.lineHeight2, ItemGroups.getGroupRect("armypop")[2] + 20, ItemGroups.getGroupRect("armypop")[3] + 20 + ExpeditionPage.lineHeight2);
            ScriptResourceApi.drawImage(2864, (ExpeditionPage.screenWidth - ScriptResourceApi.getImageWidth(2864, 0)) / 2, ItemGroups.getGroupRect("armypop")[1] - 5 - ExpeditionPage.lineHeight2, 0);
        } else if (armyMode == 3) {
            TipDialog.drawPanel(4, ItemGroups.getGroupRect("armypop")[0] - 10, ItemGroups.getGroupRect("armypop")[1] - 10 - ExpeditionPage.lineHeight2, ItemGroups.getGroupRect("armypop")[2] + 20, ItemGroups.getGroupRect("armypop")[3] + 20 + ExpeditionPage.lineHeight2);
            ScriptResourceApi.drawImage(2894, (ExpeditionPage.screenWidth - ScriptResourceApi.getImageWidth(2894, 0)) / 2, ItemGroups.getGroupRect("armypop")[1] - 5 - ExpeditionPage.lineHeight2, 0);
        } else {
            TipDialog.drawPanel(4, ItemGroups.getGroupRect("armypop")[0] - 10, ItemGroups.getGroupRect("armypop")[1] - 10, ItemGroups.getGroupRect("armypop")[2] + 20, ItemGroups.getGroupRect("armypop")[3] + 20);
        }

        ItemGroups.drawSelectedGroup("armypop", true);
    }

    static void showHint() {
        TipDialog.showTipWithType(TextLoader.getText(33, "", (String[][]) null), 0);
    }

    static void confirmSend() {
        int closeSelect = TipDialog.processTip();
        if (closeSelect == 0) {
            recallMode = 1;
            sendRecallUnits(recallMode, new long[]{expedId});
            TipDialog.showTip(TextLoader.getText(34, "", (String[][]) null));
            expedStep = 11;
            initMenu();
        } else if (closeSelect == 1) {
            expedStep = 11;
        }
    }

    static void closeWindow() {
        TipDialog.paint();
    }

    static void confirmRecall() {
        int closeSelect = TipDialog.processTip();
        if (closeSelect == 0) {
            recallMode = 0;
            sendRecallUnits(recallMode, new long[]{recallKey}); // the general that showCityInfo asked about
            TipDialog.showTip(TextLoader.getText(19, "", (String[][]) null));
            expedStep = 11;
        } else if (closeSelect == 1) {
            expedStep = 11;
        }
    }

    static void cancelAction() {
        TipDialog.paint();
    }

    static void resetState() {
        screenMode = 2;
        fiefQueryState = 0;
        resetCaptureView();
    }

    // Expedition and fief page: fief query, adjust, detail and garrison panels.
    /**
     * Polls the fief query sub-page once per tick. Returns -1 to stay on this page; -100 only when
     * the capture step answers -100 from state 4, which tells getMode to stop at once. A visible
     * tip dialog takes every tick until it is polled closed, so no state runs under it.
     */
    static int updateFiefQuery() {
        if (TipDialog.visible) {
            if (TipDialog.processTip() >= 0) {
                TipDialog.visible = false;
            }
            return -1;
        } else if (fiefQueryState == 0) {
            return updateCapture();
        } else {
            // State 2 is the city menu. Each command name is matched against the pressed button,
            // and a null button means nothing was pressed this tick.
            if (fiefQueryState == 2) {
                String button = CityPanel.pollDetectButton();
                // The order of this array matters: each branch below reads a fixed index, so
                // inserting a name shifts every later branch.
                String[] cmds = {"comfief_detect", "comfief_capture", "comfief_collect", "comfief_garrison", "comfief_return", "comfief_detecting"};
                if (button == null) {
                    return -1;
                }
                if (button.equals(cmds[0])) {
                    // A detect status of 1 blocks the detect request; only a tip is shown and the
                    // state stays at 2.
                    if (CityPanel.targetFlag == 1) {
                        TipDialog.showTip(TextLoader.getText(237, "di_\u63d0\u793a\u65e0\u6cd5\u4fa6\u67e5", (String[][]) null));
                        return -1;
                    }
                    // Moves to state 8 so the confirm dialog shown next is polled there. The
                    // consume request goes out first; the real detect request is sent only after
                    // the player confirms.
                    fiefQueryState = 8;
                    TipDialog.showTip(TextLoader.getText(247, "di_\u8054\u7f51\u4fa6\u67e5\u4fe1\u606f", (String[][]) null));
                    sendDetectConsumeRequest(expedId, 1, CityPanel.targetCityId, "");
                    return -1;
                } else if (button.equals(cmds[1])) {
                    // Capture and garrison both reuse the capture flow, with action 1 or 6, and
                    // wait in state 4 until it finishes.
                    resumeCapture(null, 1, CityPanel.targetCityId, CityPanel.targetCityName);
                    fiefQueryState = 4;
                    return -1;
                } else if (button.equals(cmds[2])) {
                    // The pending action is recorded before the favorite packet is queued, so the
                    // reply can be matched to a collect.
                    CityPanel.setPendingCy(2);
                    sendAddFavorite(2, CityPanel.targetCityId, 0);
                    TipDialog.showTip(TextLoader.getText(238, "di_\u8054\u7f51\u6536\u85cf\u5c01\u5730", (String[][]) null));
                    return -1;
                } else if (button.equals(cmds[3])) {
                    resumeCapture(null, 6, CityPanel.targetCityId, CityPanel.targetCityName);
                    fiefQueryState = 4;
                    return -1;
                } else if (button.equals(cmds[4])) {
                    // Return drops back to state 0 and removes the "comfief" button group so the
                    // menu is rebuilt on re-entry.
                    fiefQueryState = 0;
                    ItemGroups.removeGroup("comfief", true);
                    return -1;
                } else if (!button.equals(cmds[5])) {
                    return -1;
                } else {
                    // The last command leaves this page for the military screen, recording 6 as
                    // the scene to come back to.
                    MilitaryScreen.enterMilitaryScreen();
                    SceneManager.setScene(32);
                    SceneManager.setLastScene(6);
                    return -1;
                }
            } else if (fiefQueryState == 4) {
                // Result 0 means the capture flow is done: return to the menu and lay its buttons
                // out again. A result of -100 is passed up; anything else keeps waiting.
                int result = runStateMachine();
                if (result == 0) {
                    fiefQueryState = 2;
                    CityPanel.layoutMenuButtons();
                    return -1;
                } else if (result != -100) {
                    return -1;
                } else {
                    return -100;
                }
            } else if (fiefQueryState == 8) {
                int ret = TipDialog.processTip();
                // Dialog answer 1 cancels back to the menu. Answer 0 confirms, so the detect
                // request is sent. Any other value means the dialog is still open.
                if (ret == 1) {
                    fiefQueryState = 2;
                    CityPanel.layoutMenuButtons();
                    return -1;
                } else if (ret != 0) {
                    return -1;
                } else {
                    TipDialog.showTip(TextLoader.getText(239, "di_\u8054\u7f51\u8bf7\u6c42\u4fa6\u67e5", (String[][]) null));
                    fiefQueryState = 2;
                    sendDetectRequest(expedId, 1, CityPanel.targetCityId);
                    return -1;
                }
            } else if (fiefQueryState != 10) {
                return -1;
            } else {
                // State 10 is the cancel-favorite prompt. Choice 0 backs out to the menu; choice 1
                // sends the favorite packet with flag 1.
                int choice = RoleManager.handleSelectorTouch();
                if (choice == 0) {
                    fiefQueryState = 2;
                    return -1;
                } else if (choice != 1) {
                    return -1;
                } else {
                    sendAddFavorite(2, CityPanel.targetCityId, 1);
                    TipDialog.showTip(TextLoader.getText(639, "di_\u63d0\u793a\u53d6\u6d88\u6536\u85cf1", (String[][]) null));
                    return -1;
                }
            }
        }
    }

    /**
     * Draw counterpart of updateFiefQuery. It must branch on the same state values, and it draws
     * the tip dialog last so it sits on top.
     */
    static void runFiefFlow() {
        if (fiefQueryState == 0) {
            drawCapture();
        } else if (fiefQueryState == 2) {
            CityPanel.drawCityInfo2();
        } else if (fiefQueryState == 4) {
            finishPending();
        } else if (fiefQueryState == 8) {
            TipDialog.paint();
        } else if (fiefQueryState == 10) {
            RoleManager.drawInfoPanel();
        }
        if (TipDialog.visible) {
            TipDialog.paint();
        }
    }

    /**
     * Top-level tick for the expedition page. State 10 runs the main action handler. Every other
     * state runs one sub-page and returns -1, except the early exits shown below. Sub-pages report
     * completion with 0, which returns control to state 10.
     */
    public static int getMode() {
        int result = 0;
        if (screenMode == 10) {
            result = handleAction();
        } else {
            // a sub-page answering -100 makes this return 0 at once
            if (screenMode == 0) {
                int status = update3();
                if (status == 0) {
                    screenMode = 10;
                } else if (status == -100) {
                    SceneManager.goBackScene();
                    return result;
                }
            } else if (screenMode == 1) {
                int status = update3();
                if (status == 0) {
                    screenMode = 10;
                } else if (status == -100) {
                    return result;
                }
            } else if (screenMode == 6) {
                // State 6 is tested again further down; that later branch can never be reached
                // because this one matches first.
                if (TreasurePage.tickOpen() == 0) {
                    screenMode = 10;
                }
            } else if (screenMode == 2) {
                int status = updateFiefQuery();
                if (status == 0) {
                    screenMode = 10;
                } else if (status == -100) {
                    return result;
                }
            } else if (screenMode == 3) {
                int status = updateState();
                if (status == 0) {
                    screenMode = 10;
                } else if (status == -100) {
                    return result;
                }
            } else if (screenMode == 4) {
                int status = updateBattleState();
                if (status == 0) {
                    screenMode = 10;
                } else if (status == -100) {
                    return result;
                }
            } else if (screenMode == 5) {
                int status = updateExpedition();
                if (status == 0) {
                    screenMode = 10;
                } else if (status == -100) {
                    return result;
                }
            } else if (screenMode == 6) {
                if (TreasurePage.tickOpen() == 0) {
                    screenMode = 10;
                }
            } else if (screenMode == 12) {
                // On -100 from the count step, lastIndex decides what happens next. A value of
                // -1 leaves at once; 10 restores the main layout; any other value keeps state 12.
                // Status 0 opens the adjust panel, and status 1 is returned unchanged.
                int status = getCount();
                if (status == -100) {
                    if (lastIndex == -1) {
                        return result;
                    }
                    if (lastIndex == 10) {
                        screenMode = 10;
                        initLayout();
                    }
                } else if (status == 0) {
                    screenMode = 15;
                    buildAdjustPanel(lastArg);
                } else if (status == 1) {
                    return 1;
                }
            } else if (screenMode == 15) {
                // The selection encodes its meaning in its value. -10 starts the current
                // expedition. Any non-negative value is an id to start. Values of -100 or below
                // carry an id offset by 100, so -105 opens battle view with delay 5.
                long selection = pollSelection();
                if (selection == -10L) {
                    startExpedition(expedId);
                } else if (selection >= 0L) {
                    startExpedition(selection);
                    BattleView.setMapId(selection);
                } else if (selection <= -100L) {
                    BattleView.reset();
                    BattleView.setMapId(-selection - 100L);
                    SceneManager.setScene(12);
                    BattleView.setTab(2);
                }
            } else if (screenMode == 16 && BattleScreen.pollIlluChoice() == 0) {
                screenMode = 10;
            }
            result = -1;
        }
        return result;
    }

    /**
     * Lays out the adjust panel. The hint's measured height fixes the list height, and the list
     * holds one row and one state byte per valid id. generalStatus[i] lines up with
     * getValidIds()[i]. If the ids change while the panel is open, the two drift apart.
     */
    public static void buildAdjustPanel(int type) {
        String hint = TextLoader.getText(596, "di_\u63d0\u793a\u6ce8\u90e8\u5206", (String[][]) null);
        panelWidth = TipDialog.panelWidth - 10;
        panelHeight = TipDialog.getTextHeight(hint, panelWidth - 10) + 6;
        // The list fills whatever height is left under the hint, the 20 px margin and the button
        // row.
        listHeight = TipDialog.bottomY - panelHeight - 20 - buttonHeight;
        ItemGroups.removeGroup("adjust", true);
        CommandBuffer.addCommandWithText("return", 8, 2547, 2547, "", returnButtonWidth);
        // The return button is placed only when the group is newly added, that is, when addGroup
        // returns 0.
        if (ItemGroups.addGroup("adjust") == 0) {
            ItemGroups.addPositionedItem("adjust", "return", TipDialog.panelX + TipDialog.panelWidth - 5 - returnButtonWidth, TipDialog.panelY + TipDialog.panelHeight - 5 - buttonHeight);
        }
        ListManager.removeList("adjust");
        ListManager.addList("adjust", new short[]{(short) (TipDialog.panelX + 5), (short) (TipDialog.closeButtonY + 5), (short) (panelWidth - 5), (short) listHeight});
        for (int i = 0; i < PageDataStore.getValidIds().length; i++) {
            ListManager.appendItem("adjust", 55);
        }
        generalStatus = new byte[PageDataStore.getValidIds().length];
        for (int i2 = 0; i2 < PageDataStore.getValidIds().length; i2++) {
            generalStatus[i2] = (byte) computeChecksum(PageDataStore.getValidIds()[i2], type);
        }
        adjustState = 0;
    }

    /**
     * Records the action type and clears the result to -1 before any request goes out, so a stale
     * result can't be read as this action's reply.
     */
    static void performAction(int type, int index) {
        actionType7 = (byte) type;
        cityCount = -1; // the attack list not loaded until its reply (the count the list and its input read)
        if (actionType7 == 0) {
            sendReqExpeditionAttCityList(expedId, index);
        } else if (actionType7 == 1) {
            sendRecall();
        } else if (actionType7 == 2) {
            sendCancelExped();
            // After a cancel, the view switches to tab 1.
            setTab(1);
        }
    }

    /**
     * The type and flag are kept so the server's reply can be interpreted. The payload layout is
     * byte type, long id, byte flag, sent as packet 5394.
     */
    public static void sendAddFavorite(int i, long id, int j) {
        favoriteFlag = (byte) j;
        favoriteType = i;
        DataStore.openOutput("ReqAddFavoriteSpace");
        DataStore.writeByte("ReqAddFavoriteSpace", (byte) i);
        DataStore.writeLong("ReqAddFavoriteSpace", id);
        DataStore.writeByte("ReqAddFavoriteSpace", (byte) j);
        byte[] data = DataStore.getOutputBytes("ReqAddFavoriteSpace");
        DataStore.closeOutput("ReqAddFavoriteSpace");
        PacketBuffer.addPacket((short) 5394, data);
    }

    static void setExpedId(long id) {
        expedId = id;
        NO_TIME = id;
        // The index is looked up once here. Code that uses selectedIndex4 depends on it staying in
        // step with expedId.
        selectedIndex4 = PageDataStore.indexOfId(id);
    }

    /**
     * Despite its name, this sets up the detail view for an entry: a three-tab bar, the "osge"
     * list and four equal buttons. It also sums detailTotal from the cost extras and the reward
     * counts of that entry.
     */
    public static void setTimerOffset(long y2, int world) {
        detailId = y2;
        detailIndex = world;
        TabBar.removeTab("detail");
        // The header is three lines tall but never under 60 px.
        panelHeight = lineHeight * 3;
        if (panelHeight < 60) {
            panelHeight = 60;
        }
        int x = TipDialog.panelX + 5;
        int y = TipDialog.closeButtonY + panelHeight + 10;
        int frame = TipDialog.getFrameWidth(8);
        int bottom = TipDialog.panelY + TipDialog.panelHeight;
        TabBar.addTab("detail", new short[]{(short) (x - 5), (short) y, (short) TipDialog.panelWidth, (short) (bottom - y)});
        TabBar.addItem("detail", detailTabImages[0], null);
        TabBar.addItem("detail", detailTabImages[1], null);
        TabBar.addItem("detail", detailTabImages[2], null);
        detailListRect = new short[]{(short) x, (short) (ScriptResourceApi.getImageHeight(1876, 0) + y + 5), (short) (TipDialog.panelWidth - 10),
                (short) (bottom - (frame + 10) - (y + ScriptResourceApi.getImageHeight(1876, 0) + 5))};
        ListManager.removeList("osge");
        ListManager.addList("osge", detailListRect);
        int btnW = scaleUnit * 2 + 50;
        int btnY = TipDialog.panelY + TipDialog.panelHeight - 5 - frame;
        // Four buttons share the width, with three equal gaps between them. For example, a width
        // of 410 with 90 px buttons leaves (400-360)/3 = 13 px per gap.
        int gap = (TipDialog.panelWidth - 10 - btnW * 4) / 3;
        firstButtonRect = new short[]{(short) x, (short) btnY, (short) btnW, (short) frame};
        secondButtonRect = new short[]{(short) (x + btnW + gap), (short) btnY, (short) btnW, (short) frame};
        thirdButtonRect = new short[]{(short) ((btnW + gap) * 2 + x), (short) btnY, (short) btnW, (short) frame};
        fourthButtonRect = new short[]{(short) (x + (gap + btnW) * 3), (short) btnY, (short) btnW, (short) frame};
        detailTab = 1;
        detailSelection = -1;
        detailTotal = 0L;
        // The total must be reset before summing, because the method can run again for another
        // entry.
        long[] costIds = PageData3.getCostIds(detailIndex);
        for (int i = 0; i < costIds.length; i++) {
            detailTotal += SlotTable.findExtraByValue(costIds[i]);
        }
        for (int i = 0; i < PageData3.getRewardCounts(detailIndex).length; i++) {
            detailTotal += PageData3.getRewardCounts(detailIndex)[i];
        }
    }

    /**
     * Reads a fief list. Field order must match the server stream exactly: a short total, a short
     * max, a byte count, then one record per fief holding nested troop and member lists. A count
     * byte above 127 reads as negative and makes the array allocation throw.
     */
    public static void loadFiefData(String fn) {
        expedStatusA = DataStore.readShort(fn);
        expedStatusB = DataStore.readShort(fn);
        byte count = DataStore.readByte(fn);
        extraIds = new long[count];
        countryNames = new String[count];
        fiefTypes = new byte[count];
        extraLevels = new byte[count];
        extraX = new short[count];
        extraY = new short[count];
        extraTitles = new String[count];
        fiefLeaders = new String[count];
        costsA = new int[count];
        costsB = new int[count];
        fiefStone = new int[count];
        fiefIron = new int[count];
        fiefDesc = new String[count];
        buildTypes = new byte[count][];
        buildIds = new short[count][];
        buildLevels = new byte[count][];
        extraTexts = new String[count][];
        extraRects = new short[count][];
        extraTypes = new byte[count][];
        extraKinds = new byte[count][];
        extraFlags = new byte[count][];
        extraSizes = new int[count][];
        for (int index = 0; index < count; index++) {
            extraIds[index] = DataStore.readLong(fn);
            fiefTypes[index] = DataStore.readByte(fn);
            countryNames[index] = PageData3.getName(fiefTypes[index]);
            extraLevels[index] = DataStore.readByte(fn);
            extraX[index] = DataStore.readShort(fn);
            extraY[index] = DataStore.readShort(fn);
            // Owner name and guild are present only when this byte is 0. Otherwise they stay null,
            // so readers must allow for null.
            if (DataStore.readByte(fn) == 0) {
                extraTitles[index] = DataStore.readUTF(fn);
                fiefLeaders[index] = DataStore.readUTF(fn);
            }
            // The description sits between the second and third values in the stream, not after
            // the four values.
            costsA[index] = DataStore.readInt(fn);
            costsB[index] = DataStore.readInt(fn);
            fiefDesc[index] = DataStore.readUTF(fn);
            fiefStone[index] = DataStore.readInt(fn);
            fiefIron[index] = DataStore.readInt(fn);
            byte troopCount = DataStore.readByte(fn);
            buildTypes[index] = new byte[troopCount];
            buildIds[index] = new short[troopCount];
            buildLevels[index] = new byte[troopCount];
            for (int i = 0; i < troopCount; i++) {
                buildTypes[index][i] = DataStore.readByte(fn);
                buildIds[index][i] = DataStore.readShort(fn);
                buildLevels[index][i] = DataStore.readByte(fn);
            }
            byte memberCount = DataStore.readByte(fn);
            extraTexts[index] = new String[memberCount];
            extraRects[index] = new short[memberCount];
            extraTypes[index] = new byte[memberCount];
            extraKinds[index] = new byte[memberCount];
            extraFlags[index] = new byte[memberCount];
            extraSizes[index] = new int[memberCount];
            for (int i2 = 0; i2 < memberCount; i2++) {
                extraTexts[index][i2] = DataStore.readUTF(fn);
                extraRects[index][i2] = DataStore.readShort(fn);
                extraTypes[index][i2] = DataStore.readByte(fn);
                extraKinds[index][i2] = DataStore.readByte(fn);
                extraFlags[index][i2] = DataStore.readByte(fn);
                extraSizes[index][i2] = DataStore.readInt(fn);
            }
        }
        // entryCount is set only after every record has been read. While loading it still holds the
        // old count, or -1 before the first load.
        entryCount = count;
        resetPoint();
        fiefPage = 0;
        loaded = false;
    }

    /**
     * The payload is two bytes of 1, the id string, then an int world, sent as packet 4864.
     */
    public static void sendCityFiefList(String id, int world) {
        DataStore.openOutput("reqCityFiefList");
        DataStore.writeByte("reqCityFiefList", (byte) 1);
        DataStore.writeByte("reqCityFiefList", (byte) 1);
        DataStore.writeUTF("reqCityFiefList", id);
        DataStore.writeInt("reqCityFiefList", world);
        byte[] data = DataStore.getOutputBytes("reqCityFiefList");
        DataStore.closeOutput("reqCityFiefList");
        PacketBuffer.addPacket((short) 4864, data);
    }

    public static void sendCancelExped() {
        PacketBuffer.addPacket((short) 5392, new byte[0]);
    }

    public static String[] getMailTitles() {
        return mailTitles;
    }

    public static short[] getMailPortraits() {
        return mailPortraits;
    }

    public static short[] getMailSenderIds() {
        return mailSenderIds;
    }

    /**
     * Drops every cached record, entry and build array so a later load starts empty. Readers must
     * handle null after this.
     */
    static void clearFiefData() {
        recordIds = null;
        recordTypes = null;
        mailTitles = null;
        mailSenderIds = null;
        mailPortraits = null;
        recordFlags = null;
        recordStates = null;
        recordKinds = null;
        recordStartTimes = null;
        recordEndTimes = null;
        recordAmounts = null;
        recordLimits = null;
        recordOffsets = null;
        recordLengths = null;
        recordRewards = null;
        recordCosts = null;
        recordIconIds = null;
        recordImageIds = null;
        recordTexts = null;
        recordLevels = null;
        entryFlags = null;
        recordSenders = null;
        recordReceivers = null;
        recordReadFlags = null;
        recordItemIds = null;
        recordItemKeys = null;
        entryIds = null;
        entryNames = null;
        entryTitles = null;
        entryNotes = null;
        entryTypes = null;
        entryStates = null;
        entryLevels = null;
        entryDescriptions = null;
        entryIcons = null;
        entryImages = null;
        buildIds = null;
        buildNames = null;
        buildTypes = null;
        buildLevels = null;
        buildIcons = null;
        buildTitles = null;
        buildDescriptions = null;
        buildCosts = null;
        buildTimes = null;
        buildRequirementTypes = null;
        buildRequirementLevels = null;
        buildRequirementNames = null;
        buildFlags = null;
        buildStates = null;
        buildKinds = null;
        buildValues = null;
    }

    public static void sendRecall() {
        PacketBuffer.addPacket((short) 5378, new byte[0]);
    }

    public static void sendSpeedUp() {
        PacketBuffer.addPacket((short) 5472, new byte[0]);
    }

    public static void sendDismiss() {
        PacketBuffer.addPacket((short) 5474, new byte[0]);
    }

    public static void sendAccept() {
        PacketBuffer.addPacket((short) 5488, new byte[0]);
    }

    static void sendDecline() {
        PacketBuffer.addPacket((short) 5490, new byte[0]);
    }

    /** List type 3: the city list of reply -31374 (loadSubTables), shown while the third tab (selectedFlag 2) is open. */
    static void requestTimeList() {
        sendDecline();
    }

    /** List type 5: the cities, fiefs and fields of reply -31376 (loadTables), shown while the fourth tab (selectedFlag 3) is open. */
    static void showGarrisonList() {
        sendAccept();
    }

    static void sendCollect() {
        PacketBuffer.addPacket((short) 5492, new byte[0]);
    }

    /**
     * Draws the garrison sub-page for phases 0, 2 and 6. Other phases draw only the tip dialog.
     */
    static void runGarrisonPhase() {
        if (pendingAction3 == 0) {
            drawButtons();
        } else if (pendingAction3 == 2) {
            drawGarrison();
        } else if (pendingAction3 == 6) {
            finishPending();
        }
        if (TipDialog.visible) {
            TipDialog.paint();
        }
    }

    /**
     * Rebuilds the garrison panel from a clean state. It clears every command and item group, so
     * any buttons placed earlier by other panels are removed. Its kind (fiefKind) 2 shows a resource list; kinds
     * 0 and 1 show a scroll panel with 5 or 8 lines of content.
     */
    static void buildGarrisonPanel() {
        panelWidth = TipDialog.panelWidth - 10;
        panelHeight = TipDialog.bottomY - 15 - buttonHeight;
        CommandBuffer.clear();
        ItemGroups.clearAll();
        CommandBuffer.addCommandWithText("garrison", 8, 2635, 2635, "", garrisonButtonWidth);
        CommandBuffer.addCommandWithText("garrison_return", 8, 2547, 2547, "", returnButtonWidth);
        if (ItemGroups.addGroup("garrison") == 0) {
            int dx = TipDialog.panelX + 5;
            int dy = TipDialog.panelY + TipDialog.panelHeight - 5 - buttonHeight;
            ItemGroups.addPositionedItem("garrison", "garrison", dx, dy);
            ItemGroups.addPositionedItem("garrison", "garrison_return", dx + panelWidth - returnButtonWidth, dy);
        }
        garrisonSelection = 0;
        if (fiefKind == 2) {
            int h = ScriptResourceApi.getImageHeight(2482, 0);
            int w = TipDialog.panelWidth - 15;
            // Room is taken for the header image and a 60 px block above the resource list.
            panelHeight = panelHeight - 60 - 5 - h;
            int dy2 = h + (TipDialog.closeButtonY + 10) + 60;
            ListManager.removeList("garrisonRes");
            if (ListManager.addList("garrisonRes", new short[]{(short) (TipDialog.panelX + 5), (short) dy2, (short) w, (short) panelHeight}) == 0) {
                for (int i = 0; i < unitNames.length; i++) {
                    ListManager.appendItem("garrisonRes", 60);
                }
            }
        } else {
            PanelManager.removePanel("garrsion");
            // Any other garrison type leaves the content height at 0.
            int ih = 0;
            if (fiefKind == 0) {
                ih = lineHeight * 5;
            } else if (fiefKind == 1) {
                ih = (lineHeight * 8) + 10;
            }
            PanelManager.addPanel("garrsion", new short[]{(short) (TipDialog.panelX + 5), (short) (TipDialog.closeButtonY + 5), (short) panelWidth, (short) (panelHeight - 20)});
            PanelManager.setRange("garrsion", panelWidth, ih);
        }
    }

    public static int getFiefTier() {
        return fiefTier;
    }

    /**
     * 取得结果
     */
    static int getResult() {
        return result;
    }

    /**
     * 城侧 动作
     */
    static int updateGarrison() {
        // Painter state drives the flow: 0 means input is still being read this frame, 2 means the
        // current choice is confirmed; 1 marks a cancel from the resource list and keeps the
        // button handling below from running.
        int key = TipDialog.getPressDelayState();
        if (key == 0) {
            int option = 0;
            // For a fief the scrollable resource list takes input while garrisonMode is 0; the
            // argument passed is 3 while the list has focus and 2 once focus has moved to the
            // buttons.
            if (fiefKind == 2) {// 封地
                option = ListManager.updateInput(
                        "garrisonRes", garrisonMode == 0 ? 3 : 2);
                // An empty list has nothing to focus, so focus goes straight to the button row.
                if (ListManager.getItemCount("garrisonRes") == 0) {
                    garrisonMode = 1;
                } else if (option == ListManager
                        .getItemCount("garrisonRes")) {
                    garrisonMode = 1;
                    ScriptSystem.resetCounters();
                } else if (option <= -100) {
                    garrisonMode = 0;
                    key = 1;
                } else if (option >= 10000) {
                    garrisonMode = 0;
                    key = 2;
                }
            } else {
                // The panel id is spelled "garrsion" here and in drawGarrison, and it must match
                // exactly in both places or the panel lookups will not find each other.
                option = PanelManager.handlePanelInput(
                        "garrsion", garrisonMode == 0 ? 3 : 2);
                if (option == 2) {
                    garrisonMode = 1;
                    ScriptSystem.resetCounters();

                }
                // When panel entry 3 is at least entry 7 the whole content fits and there is
                // nothing to scroll, so focus goes to the buttons.
                if (PanelManager.getPanelRect("garrsion")[3] >= PanelManager
                        .getPanelRect("garrsion")[7]) {
                    garrisonMode = 1;
                }
            }

            // From the first button, the press tested by hasState(1) or hasFlag(1) hands focus
            // back to the list or panel above.
            if (ItemGroups.getSelectedIndex("garrison") == 0
                    && (ScriptSystem.hasState(1) || ScriptSystem
                    .hasFlag(1))) {
                garrisonMode = 0;
                ScriptSystem.updateCounters();
            }
            // Skipped after a cancel, so the button group does not react to the same input.
            if (key != 1) {
                // State 131072 jumps to the first button and 262144 to the last used slot; both
                // clear the paint buffer and reset counters so the jump takes effect cleanly this
                // frame.
                if (ScriptSystem.hasState(131072)) {
                    garrisonMode = 1;
                    TipDialog.startPressDelay();
                    ItemGroups.setSelectedIndex("garrison", 0);
                    ScriptSystem.resetCounters();
                } else if (ScriptSystem.hasState(262144)) {
                    garrisonMode = 1;
                    TipDialog.startPressDelay();
                    ItemGroups.setSelectedIndex("garrison",
                            ItemGroups.getFreeItemSlot("garrison") - 1);
                    ScriptSystem.resetCounters();
                }

                // The returned tag tells what happened: ending in "2" confirms the selected
                // button, ending in "1" moves focus to the buttons.
                String btn = ItemGroups
                        .moveSelection("garrison", garrisonMode == 0 ? 2
                                : 3);
                if (btn.endsWith("2")) {
                    key = 2;
                } else if (btn.endsWith("1")) {
                    garrisonMode = 1;
                }

            }
        }
        // Acting needs both a confirm and button focus; a confirm that arrives while the list has
        // focus does nothing.
        if (key == 2 && garrisonMode == 1) {
            byte sel = ItemGroups.getSelectedIndex("garrison");
            if (sel == 0) {
                if (fiefKind == 0) { // 玩家
                    // A player target is requested only when its ownerRole equals the current
                    // role's name; otherwise a confirmation message is shown instead of a request.
                    if (Role.getName().equals(ownerRole)) {
                        // Each target kind uses its own request code, 6 for player, 5 for city and
                        // 7 for fief, each with the id and name fields of that kind; the sub-page
                        // (pendingAction3) is 6, the expedition's steps, in all three cases.
                        resumeCapture(null, 6, ownerId, ownerName);
                        pendingAction3 = 6;
                    } else {
                        setPendingCount(0);
                        ClanManaFlow.setMode(2);
                        TipDialog.showTip(TextLoader.getText(649, "di_是否仇人", null));
                    }

                } else if (fiefKind == 1) { // 城
                    resumeCapture(null, 5, cityId, cityKey);
                    pendingAction3 = 6;
                } else if (fiefKind == 2) { // 封地
                    resumeCapture(null, 7, fiefId, fiefName);
                    pendingAction3 = 6;
                }
            } else if (sel == 1) {
                // The second button goes back to the list.
                pendingAction3 = 0;
            }
        }
        // Always returns -1; callers receive no result from this method.
        return -1;
    }

    /**
     * 城侧信息
     */
    static void drawGarrison() {
        // The notice id depends on fiefKind; any kind other than 0, 1 or 2 keeps the city id.
        int id = 0x0AE0;
        if (fiefKind == 0) {
            id = 0x0AE3;
        } else if (fiefKind == 1) {
            id = 0x0AE0;
        } else if (fiefKind == 2) {
            id = 0x0AFA;
        }
        BattleScreen.showNoticeById((short) id);
        int startX = TipDialog.panelX + 5;
        int startY = TipDialog.panelY + 5;
        if (fiefKind == 1) {
            TipDialog.drawPanel(5, startX, startY, panelWidth, panelHeight);
            // The current clip is saved and restored after drawing, so the panel text cannot spill
            // outside the frame and later drawing keeps the old clip.
            int[] rect = ScriptGraphics.getClip();
            ScriptGraphics.setClip(startX, startY + 5 - 3, panelWidth,
                    panelHeight - 10);
            PanelManager.showPanel("garrsion", panelWidth + startX
                    - 5, startY + 3, panelHeight - 6);
            startX += 5;
            // Subtracting panel entry 5 scrolls the text upward by the panel's scroll offset.
            startY += 5 - PanelManager.getPanelRect("garrsion")[5];
            TipDialog.drawTextAt(cityKey + "(" + posX + "," + posY + ")", startX,
                    startY, 0, 0xF9FF37);
            startY += lineHeight2;
            // Only the first character of the level name is shown, so getLevelName must return a
            // non-empty string here or substring throws.
            String scale = CityTable.getLevelName(cityScale).substring(0,
                    1);
            // texts and values are matched by index; both arrays must stay the same length and
            // order, for example texts[6] garrison general goes with values[6]
            // garrisonCount/garrisonMax.
            String[] texts = {
                    TextLoader.getText(190, "di_规模", null),
                    TextLoader
                            .getText(2093, "di_国家", null) + ":",
                    TextLoader.getText(192, "di_城主",
                            null),
                    TextLoader.getText(193, "di_天赋",
                            null),
                    TextLoader.getText(2080, "di_道路",
                            null) + ":",
                    TextLoader.getText(130, "di_城墙",
                            null),
                    TextLoader.getText(642, "di_驻防将领",
                            null),
                    TextLoader
                            .getText(1984, "di_标题封地",
                                    null) + ":",
            };
            String[] values = {
                    scale,
                    cityTitle + "(" + leaderName + ")",
                    cityTitle,
                    CityTable.getCategoryName(level) + "+" + camp
                            + "%", duration + "", ageHours + "",
                    garrisonCount + "/" + garrisonMax,
                    currentCapacity + "/" + maxCapacity, };

            for (int i = 0; i < texts.length; i++) {
                // Each value is drawn right after its label by adding the label's pixel width to
                // startX.
                TipDialog.drawTextAt(texts[i], startX, startY + i
                        * lineHeight2, 0, 0x339999);
                TipDialog.drawTextAt(values[i], ScriptGraphics
                        .getTextWidth(texts[i])
                        + startX, startY + i * lineHeight2, 0, 0x32C859);
            }
            ScriptGraphics.setClip(rect[0], rect[1], rect[2], rect[3]);
        } else if (fiefKind == 0) {
            TipDialog.drawPanel(5, startX, startY, panelWidth, panelHeight);
            int[] rect = ScriptGraphics.getClip();
            ScriptGraphics.setClip(startX, startY - 3, panelWidth,
                    panelHeight);
            PanelManager.showPanel("garrsion", panelWidth + startX
                    - 5, startY + 3, panelHeight - 6);
            startX += 5;
            startY += 5 - PanelManager.getPanelRect("garrsion")[5];
            TipDialog.drawTextAt(ownerName, startX, startY, 0, 0xF9FF37);
            startY += lineHeight2;
            String state = TextLoader.getText(243, "di_正常", null);
            if (protectionMode == 1) {
                state = TextLoader.getText(244, "di_免战", null);
            } else if (protectionMode == 2) {
                state = TextLoader.getText(245, "di_新手保护",
                        null);
            }
            String scale = CityTable.getLevelName(cityKind)
                    .substring(0, 1);
            String[] texts = {
                    TextLoader.getText(223, "di_等级", null)
                            + ":",
                    TextLoader.getText(1978, "di_标题状态",
                            null) + ":",
                    TextLoader
                            .getText(2093, "di_国家", null) + ":",
                    TextLoader
                            .getText(246, "di_所在", null) + ":",
                    TextLoader.getText(1969, "di_标题君主",
                            null) + ":", };
            // newStrs is matched by index with texts above and needs the same five entries in the
            // same order.
            String[] newStrs = {
                    TextLoader.getText(32, "res_将领等级",
                            new String[][]{{"等级", ownerLevel + ""}}),
                    state,
                    ownerRank
                            + (ownerAlliance.equals(TextLoader.getText(
                            185, "di_未知", null)) ? "" : "(" + ownerAlliance
                            + ")"),
                    ownerCity + "(" + scale + " " + nodeY + ","
                            + nodeZ + ")",
                    ownerRole
                            + "("
                            + TextLoader.getText(32, "res_将领等级",
                            new String[][]{{"等级", nodeX + ""}})
                            + ")", };

            for (int i = 0; i < texts.length; i++) {
                TipDialog.drawTextAt(texts[i], startX, startY, 0, 0xCCCCCC);
                TipDialog.drawTextAt(newStrs[i], ScriptGraphics
                        .getTextWidth(texts[i])
                        + startX, startY, 0, 0xF9FF37);
                startY += lineHeight2;
            }
            ScriptGraphics.setClip(rect[0], rect[1], rect[2], rect[3]);
        } else if (fiefKind == 2) {
            TipDialog.drawPanel(5, startX, startY, panelWidth, 60);
            int tempId = 0x0085;
            // Tier 1 takes the icon from fiefTypes at extraIndex; tiers 0 and 2 look fiefId up in
            // PageData3 and fall back to image 0x0085 when the id is not found.
            if (getFiefTier() == 1) {
                tempId = PageData3.getValue(fiefTypes[extraIndex]);
            } else if (getFiefTier() == 0) {
                if (PageData3.indexOfId(fiefId) == -1) {
                    tempId = 0x0085;
                } else {
                    tempId = PageData3.getValue(PageData3
                            .getFlag(PageData3.indexOfId(fiefId)));
                }
            } else if (getFiefTier() == 2) {
                if (PageData3.indexOfId(fiefId) == -1) {
                    tempId = 0x0085;
                } else {
                    tempId = PageData3.getValue(PageData3
                            .getFlag(PageData3.indexOfId(fiefId)));
                }
            }

            // Width and height come from image 0x85 rather than tempId, so the text column and
            // vertical centring assume every fief icon has 0x85's size.
            int tempWidth = ScriptResourceApi.getImageWidth(0x85, 0);
            ScriptResourceApi
                    .drawImage(
                            tempId,
                            startX + 5,
                            startY
                                    + (60 - ScriptResourceApi.getImageHeight(
                                    0x85, 0)) / 2, 0);
            TipDialog.drawTextOutlined(
                    TextLoader.getText(32, "res_将领等级", new String[][]{{"等级",
                            fiefLevel + ""}})
                            + fiefName, startX + 10 + tempWidth, startY,
                    0xF9FF37, 0, 0);
            TipDialog.drawTextAt(
                    "(" + fiefX2 + "," + fiefY2 + ")",
                    startX
                            + 10
                            + tempWidth
                            + ScriptGraphics
                            .getTextWidth(TextLoader
                                    .getText(
                                            32,
                                            "res_将领等级",
                                            new String[][]{{"等级",
                                                    fiefLevel + ""}})
                                    + fiefName), startY, 0, 0xF9FF37);
            TipDialog.drawTextAt(
                    TextLoader.getText(613, "di_产量", null)
                            + outputAmount
                            + "/"
                            + TextLoader.getText(614, "di_小时",
                            null), startX + 10 + tempWidth, startY + 20, 0,
                    0x5FD6D6);
            TipDialog.drawTextAt(
                    TextLoader
                            .getText(1787, "di_标题储量", null)
                            + ":"
                            + storageAmount, startX + 10 + tempWidth, startY
                            + 36, 0, 0x5FD6D6);

            startY += 65;
            ScriptResourceApi.drawImage(0x09B2, startX, startY, 0);
            startY += ScriptResourceApi.getImageHeight(0x09B2, 0);
            ListManager.drawList("garrisonRes", panelWidth + startX
                    - 5, startY, panelHeight);
            TipDialog.drawCenteredText(startX, startY + panelHeight, 10, panelWidth,
                    "", false);
            int newWidth = panelWidth - 10;
            int[] rect = ScriptGraphics.getClip();
            ScriptGraphics.setClip(startX, startY - 3, panelWidth,
                    panelHeight);
            // Entry 4 of the list stats is the scroll offset; oldY shifts all rows by it.
            short delta = ListManager.getStats("garrisonRes")[4];
            int oldY = startY - delta;
            for (int i = 0; i < ListManager.getItemCount("garrisonRes"); i++) {
                int tmpY = ListManager.itemOffset("garrisonRes", i);
                // Rows are 60 pixels tall; a row is skipped when its top is below the visible
                // panel or its bottom is at or above the top, for example with delta 120 a row at
                // offset 60 ends at 0 and is skipped.
                if (tmpY - delta > panelHeight || tmpY - delta + 60 <= 0) {
                    continue;
                }
                TipDialog.drawPanel(5, startX, oldY + tmpY, newWidth, 60);

                short headId = 0x80;
                // With no unitHp array every row uses head image 0x80; when unitHp is present it
                // must have at least as many entries as the list has items.
                if (unitHp != null) {
                    headId = unitHp[i];
                }
                int headWidth = ScriptResourceApi.getImageWidth(headId,
                        0);
                ScriptResourceApi.drawImage(headId, startX + 5,
                        oldY
                                + tmpY
                                + (60 - ScriptResourceApi
                                .getImageHeight(headId, 0)) / 2, 0);
                TipDialog.drawTextAt(
                        unitNames[i]
                                + "("
                                + TextLoader
                                .getText(
                                        32,
                                        "res_将领等级",
                                        new String[][]{{"等级",
                                                unitLevels[i] + ""}})
                                + GeneralCache.getName(unitFlags[i])
                                + ")", startX + 10 + headWidth,
                        oldY + tmpY + 5, 0, 0xCCCCCC);
                TipDialog.drawTextAt(BuildingTable.getName(unitRaces[i])
                        + " " + unitCounts[i], headWidth + (startX + 10),
                        oldY + tmpY + 30, 0, 0x32C859);

                // The cursor frame is drawn only while the list has focus, 3 pixels outside the
                // 60-pixel row.
                if (ListManager.getCursor("garrisonRes") == i
                        && garrisonMode == 0) {
                    TipDialog.drawPanel(3, startX - 2, tmpY + oldY - 3, newWidth + 4,
                            63);
                }
            }
            ScriptGraphics.setClip(rect[0], rect[1], rect[2], rect[3]);
        }
        // The button group is drawn highlighted when it has focus (garrisonMode 1).
        ItemGroups.drawSelectedGroup("garrison", garrisonMode == 1);
    }

    /**
     * 初始化封地页签与按钮
     */
    static void initGarrison() {
        // panelRect's first four values are copied into the tab bar's area.
        short[] tmp = {panelRect[0], panelRect[1], panelRect[2], panelRect[3]};
        TabBar.removeTab("garrison");
        // The tab items are added only when addTab succeeds.
        if (TabBar.addTab("garrison", tmp)) {
            // The tab order is buttonRects 6, 5, 4, 2, 3; selectedFlag 0 to 4 in updateFiefPage
            // relies on this order.
            TabBar.addItem("garrison", buttonRects[6],"封地" );
            TabBar.addItem("garrison", buttonRects[5],null);
            TabBar.addItem("garrison", buttonRects[4],null);
            TabBar.addItem("garrison", buttonRects[2],null);
            TabBar.addItem("garrison", buttonRects[3],null);

        }

        TabBar.setSelectedIndex("garrison", 2);

        int width = buttonWidth;
        int height = TipDialog.getFrameWidth(8);
        int width2 = barUnit * 2 + 60;
        // The free width left after the wide button, three normal buttons and 10 pixels of margin
        // is split into three equal gaps.
        int spaceWidth = (hurdleRect[2] - width2 - width * 3 - 10) / 3;
        int startY = panelRect[1] + panelRect[3] + 3;

        buttonRects2 = new short[5][];
        // Slot 0 is the wide button, centred on screen at the bottom of hurdleRect; slots 1 to 4
        // sit in a row below panelRect, with slot 4 right-aligned.
        buttonRects2[0] = new short[]{
                (short) ((screenWidth - width2) / 2),
                (short) (hurdleRect[1] + hurdleRect[3] - height),
                (short) width2, (short) height};
        buttonRects2[1] = new short[]{(short) (panelRect[0] + 5),
                (short) startY, (short) width, (short) height};
        buttonRects2[2] = new short[]{
                (short) (panelRect[0] + 5 + width2 + spaceWidth),
                (short) startY, (short) width, (short) height};
        buttonRects2[3] = new short[]{
                (short) (width2 + (panelRect[0] + 5) + width + spaceWidth
                        * 2), (short) startY, (short) width, (short) height};
        buttonRects2[4] = new short[]{
                (short) (panelRect[0] + panelRect[2] - 5 - width),
                (short) startY, (short) width, (short) height};

        // selectedFlag -1 matches no tab, so the next update sees a changed tab and rebuilds the
        // list.
        selectedFlag = -1;
        totalCount = 0;
        setListType(0, 1);
        prepareSlots();
        selectedCount = 0;

    }

    /**
     * 封地相关
     */
    static int updateFiefPage() {
        int closed = 0;
        // On list type 4 the list is rebuilt whenever the number of active city ids no longer
        // equals totalCount.
        if (selectedFlag == 2 && listType == 4) {
            if (totalCount != CityTable.getActiveIds().length) {
                cityCount = -1;
                setListType(4, 1);
                prepareSlots();
            }
        }
        int key = TipDialog.getPressDelayState();
        int sel = 0;
        if (key == 0) {
            int index = selectedFlag;
            TabBar.handleInput("garrison", 3);
            selectedFlag = (byte) TabBar.getSelectedIndex("garrison");

            if (ScriptSystem.hasState(262144)) {
                // Jumping to the last button sets selectedCount to activeRects.length, which is
                // the close button's index.
                selectedCount = (byte) activeRects.length;
                TipDialog.startPressDelay();
                ScriptSystem.resetCounters();
            }

            if (index == selectedFlag) {
                // Within the same tab, advance() returning 1 or 0 sets the focus to the first
                // button or back to the list.
                int option = advance();
                if (option == 1) {
                    selectedCount = 1;
                } else if (option == 0) {
                    selectedCount = 0;
                }
            } else {
                if (selectedFlag == 0) {
                    setListType(0, 1);
                } else if (selectedFlag == 1) {
                    setListType(2, 1);
                } else if (selectedFlag == 2) {
                    setListType(3, 1);
                } else if (selectedFlag == 3) {
                    setListType(5, 1);
                } else if (selectedFlag == 4) {
                    setListType(6, 1);
                }
                prepareSlots();
            }

            if (selectedCount == 0) {
                ScriptSystem.updateCounters();
            }

            // findRowIndex receives the zero-based row; the result is turned back into a one-based
            // selectedCount, where 0 means the list. A result of 100 or more means a confirm on
            // row temp-100, and -100 or less means a move away from row -temp-100.
            int temp = ExpeditionPage.findRowIndex(selectedCount - 1,
                    ExpeditionPage.activeRects);
            if (temp >= 100) {
                temp -= 100;
                temp++;
                sel = 1;

            } else if (temp <= -100) {
                temp = -temp - 100 + 1;
                sel = 0;
            } else if (temp == -1) {
                temp = 0;
                sel = 0;
            } else if (temp == ExpeditionPage.activeRects.length) {
                temp = ExpeditionPage.activeRects.length;
                sel = 0;
            } else {
                temp++;
                sel = 0;
            }

            selectedCount = (byte) temp;

        }
        String label = ScriptSystem.getLabel("cityFief");
        if (!label.equals("")
                && ScriptUtil.isNumeric(label)) {
            // A typed page number is used only when pages exist, it differs from the current page
            // countB, and it lies between 1 and countA.
            if (countA != 0 && !label.equals("" + countB)) {
                int count = ScriptUtil
                        .parseIntSafe(label);
                if (count >= 1 && count <= countA) {
                    String cityName = CityTable.getKey(PageDataStore
                                    .getParentId(selectedIndex4));
                    ExpeditionPage.setPendingAction(1);
                    sendCityFiefList(cityName, count);
                    // totalCount -1 marks a request as pending and forces a repaint below until
                    // the reply resets it.
                    totalCount = -1;
                    ScriptSystem.removeLabel("cityFief");
                }
            }
        }
        if (key == 2 || sel == 1) {
            if (selectedCount == 0) { // 封地信息
                loadEntry();
            } else if (selectedCount == activeRects.length) {

                ScriptSystem.resetCounters();
                return closed;

            } else if (selectedCount == 1) {
                // The first button switches between the paired list views 0/1 and 3/4.
                if (listType == 0) {
                    setListType(1, 1);
                } else if (listType == 1) {
                    setListType(0, 1);
                } else if (listType == 3) {
                    setListType(4, 1);
                } else if (listType == 4) {
                    setListType(3, 1);
                }
                prepareSlots();
                ScriptSystem.resetCounters();
                return -1;
            } else {
                // Only list type 1 has the paging buttons: 2 opens the page-number input, 3 goes
                // to the previous page and 4 to the next, each kept within 1 to countA.
                if (listType == 1) {
                    if (selectedCount == 2) {
                        ScriptSystem
                                .createLabel(
                                        "cityFief",
                                        TextLoader.getText(115, "di_标题输入页码",
                                                null), "" + countB, 0, 1, 5, 1, false);

                    } else if (selectedCount == 3) {
                        if (countB > 1) {
                            String cityName2 = CityTable.getKey(PageDataStore
                                            .getParentId(selectedIndex4));
                            ExpeditionPage.setPendingAction(1);
                            sendCityFiefList(cityName2, countB - 1);
                            totalCount = -1;
                        }
                    } else if (selectedCount == 4) {
                        if (countB < countA) {
                            String cityName2 = CityTable.getKey(PageDataStore
                                            .getParentId(selectedIndex4));
                            ExpeditionPage.setPendingAction(1);
                            sendCityFiefList(cityName2, countB + 1);
                            totalCount = -1;
                        }
                    }
                }
            }
        }

        if (totalCount < 0) {
            TipDialog.setDirty(true);
        }
        return -1;
    }

    /**
     * 封地贴图
     */
    static void drawButtons() {
        drawFiefInfo();
        TabBar.render("garrison");
        drawGarrison2();
        // The button layout follows listType: types 0, 3 and 4 show a toggle and close, type 1
        // shows toggle, page counter, previous, next and close, and every other type shows only
        // close, highlighted as index 1.
        if (listType == 0 || listType == 3 || listType == 4) {
            int sel = -1;
            if (listType == 0) {
                sel = 0x0B0F;
            } else if (listType == 3) {
                sel = 0x0B68;
            } else if (listType == 4) {
                sel = 0x0A0F;
            }
            TipDialog.drawCenteredFrame(buttonRects2[0][0], buttonRects2[0][1],
                    8, buttonRects2[0][2], sel, selectedCount == 1);
            TipDialog.drawCenteredFrame(buttonRects2[4][0], buttonRects2[4][1],
                    8, buttonRects2[4][2], 0x09F3, selectedCount == 2);

        } else if (listType == 1) {

            TipDialog.drawCenteredFrame(buttonRects2[0][0], buttonRects2[0][1],
                    8, buttonRects2[0][2], 0x0A49,
                    selectedCount == 1);
            TipDialog.drawCenteredText(buttonRects2[1][0], buttonRects2[1][1],
                    8, buttonRects2[1][2], countB + " / "
                            + countA, selectedCount == 2);
            TipDialog.drawCenteredFrame(buttonRects2[2][0], buttonRects2[2][1],
                    8, buttonRects2[2][2], 0x0A34,
                    selectedCount == 3);
            TipDialog.drawCenteredFrame(buttonRects2[3][0], buttonRects2[3][1],
                    8, buttonRects2[3][2], 0x0A39,
                    selectedCount == 4);
            TipDialog.drawCenteredFrame(buttonRects2[4][0], buttonRects2[4][1],
                    8, buttonRects2[4][2], 0x09F3, selectedCount == 5);

        } else {
            TipDialog.drawCenteredFrame(buttonRects2[4][0], buttonRects2[4][1],
                    8, buttonRects2[4][2], 0x09F3, selectedCount == 1);
        }
    }

	/**
	 * Rebuilds the "garrsion" list and the active button set for the current type. On the second
	 * tab (selectedFlag 1) the row count comes from pageIds, the mines of reply -31372 (loadScene).
	 */
	static void prepareSlots() {
		if (pageIds != null && selectedFlag == 1) {
			totalCount = pageIds.length;
		}
		int imageHeight = ScriptResourceApi.getImageHeight(2511, 0);
		int frameWidth = TipDialog.getFrameWidth(8);
		// The list sits below the header image and stops above the bottom frame. Its height is the
		// area height minus both.
		short[] listRect = new short[]{ hurdleRect[0], (short)(hurdleRect[1] + imageHeight), hurdleRect[2], (short)(hurdleRect[3] - imageHeight - frameWidth)};
		// Types 0, 3 and 4 get buttons 0 and 4. Type 1 gets the full set. Any other type gets only
		// button 4.
		if (listType != 0 && listType != 3 && listType != 4) {
			if (listType == 1) {
				activeRects = buttonRects2;
			} else {
				activeRects = new short[1][];
				activeRects[0] = buttonRects2[4];
				// This branch keeps the full height below the header and takes no frame off the
				// bottom.
				listRect = new short[]{ hurdleRect[0], (short)(hurdleRect[1] + imageHeight), hurdleRect[2], (short)(hurdleRect[3] - imageHeight)};
			}
		} else {
			activeRects = new short[2][];
			activeRects[0] = buttonRects2[0];
			activeRects[1] = buttonRects2[4];
		}

		// The list is dropped before it is added again, so rows from an earlier type never remain.
		// Every row is 60 high.
		ListManager.removeList("garrsion");
		if (ListManager.addList("garrsion", listRect) == 0) {
			for (int i = 0; i < totalCount; ++i) {
				ListManager.appendItem("garrsion", 60);
			}
		}

		// The cursor and the focus (selectedCount, 0 the list) are reset only when getResult() is
		// 0. Otherwise the earlier focus stays. selectedFlag, the tab shown, is left as it is.
		if (getResult() == 0) {
			ListManager.setCursor("garrsion", 0);
			selectedCount = (byte) activeRects.length;
			selectedCount = 0;
		}

	}

	/**
	 * Turns the list input code into a page result: -1 keeps the page open, 0 and 1 are the two
	 * exits. The input mode is 3 while selectedFlag is 0 and 2 otherwise.
	 */
	static int advance() {
		selectedIndex3 = ListManager.updateInput("garrsion", selectedFlag == 0 ? 3 : 2);
		// A code of 10000 or more means a row was picked, and the row is the code minus 10000. For
		// example, 10003 opens row 3.
		if (selectedIndex3 >= 10000) {
			selectedIndex3 -= 10000;
			loadEntry();
			ScriptSystem.resetCounters();
		} else {
			// A code of -100 or less carries the row as -(row + 100) and leaves with result 0. For
			// example, -102 gives row 2.
			if (selectedIndex3 <= -100) {
				selectedIndex3 = -selectedIndex3 - 100;
				ScriptSystem.resetCounters();
				return 0;
			}

			// The index one past the last row exits with 1, but only when the list has rows.
			if (selectedIndex3 == totalCount && totalCount > 0) {
				ScriptSystem.resetCounters();
				return 1;
			}

			// An empty list with selectedFlag 0 also exits with 1, so the page cannot wait on rows
			// that do not exist.
			if (selectedFlag == 0 && totalCount <= 0) {
				ScriptSystem.resetCounters();
				return 1;
			}

			// -1 is clamped to row 0 so selectedIndex3 stays usable as an array index.
			if (selectedIndex3 == -1) {
				selectedIndex3 = 0;
			}
		}

		return -1;
	}

	/**
	 * Loads the detail view for row selectedIndex3 from the list that listType shows. Every branch
	 * except the type 4 early return ends by flushing the battle screen and building the garrison
	 * panel.
	 */
	static void loadEntry() {
		int index;
		int i;
		long id;
		int costCount;
		int rewardCount;
		long cityId;
		int entry;
		if (listType == 0) {
			id = BattleView.generalIds[selectedIndex3];
			index = PageDataStore.indexOfId(id);
			cityId = PageDataStore.getParentId(index);
			applyRecordInfo(id, PageDataStore.getName(index), (byte) PageDataStore.getGroup(index), CityTable.getKey(cityId), (byte) CityTable.getStage(cityId), ScriptState.getPlayerName(), ScriptState.getLeaderName(), Role.getName(), (short) Role.getLevel(), (short) CityTable.getParentId(cityId), (short) CityTable.getOwnerId(cityId), (byte) Role.getStatus());
		} else if (listType == 1) {
			applyRecordInfo(memberIds[selectedIndex3], memberNames[selectedIndex3], memberKinds[selectedIndex3], pendingTarget, (byte) 0, ownerName2, TextLoader.getText(185, "di_\u672a\u77e5", (String[][]) null), memberTitles[selectedIndex3], (short) memberLevels[selectedIndex3], rankA, rankB, memberStates[selectedIndex3]);
		} else if (listType == 2) {
			// Type 2 joins costs and rewards into one set of parallel arrays, costs first. With 2
			// costs and 3 rewards the arrays hold 5 entries, and entry 3 is reward 1.
			id = pageIds[selectedIndex3];
			index = PageData3.indexOfId(id);
			costCount = PageData3.getCostIds(index).length;
			rewardCount = PageData3.getRewardIds(index).length;
			long[] ids = new long[costCount + rewardCount];
			String[] names = new String[costCount + rewardCount];
			byte[] kinds = new byte[costCount + rewardCount];
			byte[] grades = new byte[costCount + rewardCount];
			int[] counts = new int[costCount + rewardCount];
			byte[] flags = new byte[costCount + rewardCount];
			short[] amounts = new short[rewardCount + costCount];

			for (i = 0; i < ids.length; ++i) {
				if (i < costCount) {
					// Cost rows are read from GeneralCache slot 0 through the entry index of each
					// id. Reward rows are read straight from PageData3.
					ids[i] = PageData3.getCostIds(index)[i];
					entry = GeneralCache.indexOfEntry(0, ids[i]);
					names[i] = GeneralCache.getNameQ(0, entry);
					kinds[i] = (byte) GeneralCache.getSlotS(0, entry);
					grades[i] = (byte) GeneralCache.getSlotV(0, entry);
					counts[i] = (int) SlotTable.getExtra(GeneralCache.getKeyR(0, entry));
					flags[i] = (byte) SlotTable.findTagByValue(ids[i]);
					amounts[i] = GeneralCache.getSlotT(0, entry);
				} else {
					ids[i] = PageData3.getRewardIds(index)[i - costCount];
					names[i] = PageData3.getTexts(index)[i - costCount];
					kinds[i] = PageData3.getRewardKinds(index)[i - costCount];
					grades[i] = PageData3.getRewardLevels(index)[i - costCount];
					counts[i] = PageData3.getRewardCounts(index)[i - costCount];
					flags[i] = PageData3.getRewardFlags(index)[i - costCount];
					amounts[i] = PageData3.getRewardAmounts(index)[i - costCount];
				}
			}

			// setTargetMode is set before each applyRosterInfo call: 0 here, 1 for type 5 extras,
			// 2 for type 6 builds.
			setTargetMode(0);
			applyRosterInfo(id, PageData3.getName(PageData3.getFlag(index)), (byte) PageData3.getKind(index), PageData3.getSizes(index)[0], PageData3.getSizes(index)[1], Role.getName(), PageData3.getRank(index), PageData3.getWeight(index), names, kinds, grades, counts, flags, amounts);
		} else if (listType == 3) {
			applyExpeditionInfoExt(dataIds[selectedIndex3], cityNamesList[selectedIndex3], bytesJ[selectedIndex3], bytesL[selectedIndex3], bytesM[selectedIndex3], cityX[selectedIndex3], cityY[selectedIndex3], targetLights[selectedIndex3], pointsTotal[selectedIndex3], stringsK[selectedIndex3], stringsL[selectedIndex3], lordNames[selectedIndex3], (short) bytesN[selectedIndex3], shortsJ[selectedIndex3], shortsI[selectedIndex3], intsI[selectedIndex3], intsG[selectedIndex3]);
		} else if (listType == 4) {
			id = cacheIds[selectedIndex3];
			// When the owner state is 1, city data is requested and a message is shown instead.
			// The early return skips the flush and pendingAction3.
			if (CityTable.getOwnerState(id) == 1) {
				CityPanel.requestCityInfo(0, id, null);
				CityPanel.setHoverRow(3);
				TipDialog.showTip(TextLoader.getText(188, "di_\u8054\u7f51\u57ce\u6c60\u6570\u636e", (String[][]) null));
				return;
			}

			// The result of this lookup is not kept.
			CityTable.findIndexById(id);
			applyExpeditionInfoExt(id, CityTable.getKey(id), (byte) CityTable.getStage(id), (byte) CityTable.getWeight(id), (byte) CityTable.getGrade(id), (short) CityTable.getParentId(id), (short) CityTable.getOwnerId(id), (short) CityTable.getMaxValue(id), (short) CityTable.getStrength(id), ScriptState.getPlayerName(), ScriptState.getLeaderName(), CityTable.getOwner(id), (short) CityTable.getState(id), CityTable.getPosX(id), CityTable.getPosY(id), CityTable.getBounds(id)[0], CityTable.getCenterPoint(id)[0]);
		} else if (listType == 5) {
			// the list shows the field, side and extra entries one section after another
			if (selectedIndex3 < fieldIds.length) {
				applyExpeditionInfoExt(fieldIds[selectedIndex3], fieldNames[selectedIndex3], bytesE[selectedIndex3], bytesG[selectedIndex3], bytesH[selectedIndex3], fieldX[selectedIndex3], fieldY[selectedIndex3], intsE[selectedIndex3], intsF[selectedIndex3], rosterOwners[selectedIndex3], rosterTitles[selectedIndex3], fieldLords[selectedIndex3], (short) bytesI[selectedIndex3], rosterRectC[selectedIndex3], rosterRectB[selectedIndex3], intsC[selectedIndex3], intsA[selectedIndex3]);
			} else if (selectedIndex3 < fieldIds.length + longValsA.length) {
				i = selectedIndex3 - (fieldIds != null ? fieldIds.length : 0);
				applyRecordInfo(longValsA[i], sideNamesB[i], bytesC[i], sideOwnersB[i], (byte) 0, sideTagsB[i], TextLoader.getText(185, "di_\u672a\u77e5", (String[][]) null), sideTitlesB[i], (short) bytesA[i], shortsA[i], shortsB[i], bytesD[i]);
			} else if (selectedIndex3 < fieldIds.length + longValsA.length + extraIds.length) {
				i = selectedIndex3 - (fieldIds != null ? fieldIds.length : 0) - (longValsA != null ? longValsA.length : 0);
				// extraIndex keeps the extra entry that is shown, for use after this call.
				extraIndex = i;
				setTargetMode(1);
				applyRosterInfo(extraIds[i], countryNames[i], extraLevels[i], extraX[i], extraY[i], extraTitles[i], costsB[i], costsA[i], extraTexts[i], extraKinds[i], extraTypes[i], extraSizes[i], extraFlags[i], extraRects[i]);
			}
		} else if (listType == 6) {
			// Type 6 is laid out the same way in three sections: commanders, then allied entries,
			// then builds. Each later section is offset by the sizes of the ones before it.
			if (selectedIndex3 < commanderIds.length) {
				applyExpeditionInfoExt(commanderIds[selectedIndex3], commanderNames[selectedIndex3], commanderTypes[selectedIndex3], mailKinds[selectedIndex3], mailLevels[selectedIndex3], commanderX[selectedIndex3], commanderY[selectedIndex3], armyBases[selectedIndex3], armyExtras[selectedIndex3], armyLabels[selectedIndex3], armyStatuses[selectedIndex3], armyNames[selectedIndex3], (short) armyKinds[selectedIndex3], armyIconsB[selectedIndex3], armyIconsA[selectedIndex3], mailTimesRaw[selectedIndex3], capacityListA[selectedIndex3]);
			} else if (selectedIndex3 < commanderIds.length + alliedIds.length) {
				applyRecordInfo(alliedIds[selectedIndex3 - commanderIds.length], alliedNames[selectedIndex3 - commanderIds.length], alliedLevels[selectedIndex3 - commanderIds.length], alliedWalls[selectedIndex3 - commanderIds.length], (byte) 0, baseOwnersB[selectedIndex3 - commanderIds.length], TextLoader.getText(185, "di_\u672a\u77e5", (String[][]) null), alliedTitles[selectedIndex3 - commanderIds.length], (short) alliedTitleLevels[selectedIndex3 - commanderIds.length], baseXB[selectedIndex3 - commanderIds.length], baseYB[selectedIndex3 - commanderIds.length], baseFlagsB[selectedIndex3 - commanderIds.length]);
			} else if (selectedIndex3 < commanderIds.length + alliedIds.length + buildIds2.length) {
				i = selectedIndex3 - commanderIds.length - alliedIds.length;
				setTargetMode(2);
				applyRosterInfo(buildIds2[i], buildNames[i], buildTypes2[i], buildX[i], buildY[i], buildTitles[i], buildCostA[i], buildCostB[i], buildSubNames[i], buildSubLevels[i], buildSubTypes[i], buildSubValues[i], buildSubFlags[i], null);
			}
		}

		// These steps run after any branch that loaded data. pendingAction3 = 2 is set last, after
		// the panel has been built.
		BattleScreen.flushPending = true;
		buildGarrisonPanel();
		pendingAction3 = 2;
	}

	static void drawGarrison2() {
		// When the city table size has changed since the city list was built, the list is rebuilt
		// with cityCount set to -1, which marks it as still loading, so the empty-list branch
		// below shows the initial-list tip instead of the empty tip.
		if (selectedFlag == 2 && listType == 4 && totalCount != CityTable.getActiveIds().length) {
			cityCount = -1;
			setListType(4, 1);
			prepareSlots();
		}
		int h = ScriptResourceApi.getImageHeight(2511, 0);
		TipDialog.getFrameWidth(8);
		short x = hurdleRect[0];
		int y = hurdleRect[1] + h;
		int w = hurdleRect[2] - 10;
		short h1 = ListManager.getStats("garrsion")[3];
		// background image depends on the list type
		int i = 2511;
		if (listType == 0)
			i = 2518;
		else if (listType == 1)
			i = 2516;
		else if (listType == 2)
			i = 2517;
		else if (listType == 3)
			i = 2515;
		else if (listType == 4)
			i = 2509;
		else if (listType == 5)
			i = 2521;
		else if (listType == 6)
			i = 2510;

		ScriptResourceApi.drawImage(i, x, hurdleRect[1], 0);

		if (totalCount <= 0) {
			String tip = TextLoader.getText(5, "di_列表为空", null);
			if (cityCount == -1) {
				tip = TextLoader.getText(650, "di_初始列表", null);
			}
			TipDialog.drawPanel(5, x, y, hurdleRect[2], h1);
			y += 5;
			TipDialog.drawTextAt(tip, x + 5, y, 0, 0x339999);
		} else {
			// Row height is the list's total height split evenly across its items, minus 3 pixels
			// of spacing. For example, a total of 300 over 5 items gives 57.
			int itemHeight = ListManager.getStats("garrsion")[5] / ListManager.getItemCount("garrsion") - 3;
			ListManager.drawList("garrsion", x + w + 3, y, h1);

			// The clip is saved so it can be restored after the loop. Rows are clipped to the
			// visible list area so a partly scrolled row cannot draw outside the panel.
			int clip[] = ScriptGraphics.getClip();
			ScriptGraphics.setClip(x, y - 3, w, h1);
			// Index 4 of the list stats is the scroll offset. Every row is drawn at its own offset
			// minus this value, relative to the list top.
			int y1 = y - ListManager.getStats("garrsion")[4];
			for (int i1 = 0; i1 < ListManager.getItemCount("garrsion"); i1++) {
				int ty = ListManager.itemOffset("garrsion", i1);
				// Rows lying wholly above or below the visible area are skipped. A row is drawn
				// when any part of it falls inside the range 0 to h1 after scrolling.
				if (ty - ListManager.getStats("garrsion")[4] > h1
						|| ty - ListManager.getStats("garrsion")[4] + itemHeight <= 0) {
					continue;
				}

				TipDialog.drawPanel(5, x, y1 + ty, w, itemHeight);
				// The default icon is used only for measuring. Every list type that draws content
				// replaces iconId, but the icon size always comes from image 134, so every row's
				// text starts at the same x.
				int iconId = 134;
				int collectTip = ScriptResourceApi.getImageWidth(iconId, 0);
				int collectTip2 = ScriptResourceApi.getImageHeight(iconId, 0);
				if (listType == 0) {
					// For list type 0 the row index is used directly as an index into
					// BattleView.generalIds, so that array must have at least as many entries as
					// the list has items.
					int general = PageDataStore.indexOfId(BattleView.generalIds[i1]);
					long cityId = PageDataStore.getParentId(general);
					iconId = PageDataStore.getMappedResId(0, PageDataStore.getLevel(general));
					String country = ScriptState.getPlayerName().substring(0, 1);
					TipDialog.drawTextAt(PageDataStore.getName(general) + "(" + TextLoader.getText(2267, "re_等级", new String[][] { { "等级", "" + PageDataStore.getLevel(general) } }) + ")", x + collectTip + 10,
							y1 + ty, 0, 0x7EF8C3);
					TipDialog.drawTextAt(TextLoader.getText(246, "di_所在", null) + ":" + CityTable.getKey(cityId) + "(" + country + " " + CityTable.getParentId(cityId) + "," + CityTable.getOwnerId(cityId) + ")", x + collectTip + 10,
							y1 + ty + itemHeight / 3, 0, 0x32C859);
					TipDialog.drawTextAt(TextLoader.getText(195, "di_驻防", null) + ":" + GeneralCache.findIdsByKey(PageDataStore.getId(general), 0).length + "/" + GeneralCache.getValidIds(0).length, collectTip + x + 10,
							y1 + ty + itemHeight * 2 / 3, 0, 0x32C859);
				} else if (listType == 1) {
					iconId = PageDataStore.getMappedResId(0, memberKinds[i1]);
					TipDialog.drawTextAt(memberNames[i1] + "(" + TextLoader.getText(2267, "re_等级", new String[][] { { "等级", "" + (int) memberKinds[i1] } }) + ")", x + collectTip + 10,
							y1 + ty, 0, 0x7EF8C3);
					TipDialog.drawTextAt(TextLoader.getText(1969, "di_标题君主", null) + ":" + memberTitles[i1] + "(" + TextLoader.getText(2267, "re_等级", new String[][] { { "等级", "" + (int) memberLevels[i1] } }) + ")", x + collectTip + 10,
							y1 + ty + itemHeight / 3, 0, 0x32C859);
					TipDialog.drawTextAt(TextLoader.getText(195, "di_驻防", null) + TextLoader.getText(185, "di_未知", null), collectTip + x + 10,
							y1 + ty + itemHeight / 3 + 16, 0, 0x32C859);
				} else if (listType == 2) {
					long fieldId = pageIds[i1];
					int field = PageData3.indexOfId(fieldId);
					// Fields missing from PageData3 leave the row as an empty panel showing the
					// default icon.
					if (field != -1) {
						iconId = PageData3.getValue(PageData3.getFlag(field));
						TipDialog.drawTextAt(PageData3.getName(PageData3.getFlag(field)) + TextLoader.getText(2267, "re_等级", new String[][] { { "等级", "" + PageData3.getKind(field) } }), x + collectTip + 10, y1 + ty, 0, 0x7EF8C3);
						TipDialog.drawTextAt(TextLoader.getText(1787, "di_标题储量", null) + PageData3.getWeight(field), x + collectTip + 10,
								y1 + ty + itemHeight / 3, 0, 0x32C859);
						// The displayed garrison count is the sum of the cost-id and extra-id
						// arrays of the field.
						int length = PageData3.getCostIds(field).length;
						int total = PageData3.getRewardIds(field).length + length;
						TipDialog.drawTextAt(TextLoader.getText(195, "di_驻防", null) + ":" + total + "/" + PageData3.getLevel(fieldId), collectTip + x + 10,
								y1 + ty + itemHeight / 3 + 16, 0, 0x32C859);
					}
				} else if (listType == 3) {
					short flag = TipDialog.getArrowIcon(BattleLauncher.getFlagId(ScriptState.lookupText(bytesK[i1])), 0);
					String country = ScriptState.lookupText(bytesK[i1]).substring(0, 1);
					TipDialog.drawTextAt(cityNamesList[i1] + "(" + country + " " + cityX[i1] + "," + cityY[i1] + ")" + stringsK[i1], x + collectTip + 10,
							y1 + ty + 2, 0, 0x7EF8C3);
					TipDialog.drawTextAt(TextLoader.getText(192, "di_城主", null) + lordNames[i1] + "(" + TextLoader.getText(2267, "re_等级", new String[][] { { "等级", "" + (int) bytesN[i1] } }) + ")", x + collectTip + 10,
							y1 + ty + itemHeight / 3, 0, 0x32C859);
					TipDialog.drawTextAt(TextLoader.getText(195, "di_驻防", null) + ":" + shortsJ[i1] + "/" + shortsI[i1], collectTip + x + 10,
							y1 + ty + itemHeight / 3 + 16, 0, 0x32C859);
					iconId = flag;
				} else if (listType == 4) {
					long cityId = cacheIds[i1];
					CityTable.loadCity(cityId);
					short flag = TipDialog.getArrowIcon(BattleLauncher.getFlagId(ScriptState.getPlayerName()), 0);
					// A city whose lord name is null gets one line; a city with a lord gets three.
					if (CityTable.getOwner(cityId) == null) {
						// no lord: a single line, centred vertically
						TipDialog.drawTextAt(CityTable.getKey(cityId) + "(" + ScriptState.getPlayerName() + " " + CityTable.getParentId(cityId) + "," + CityTable.getOwnerId(cityId) + ")", collectTip + x + 10,
								y1 + ty + (itemHeight - fontHeight) / 2, 0, 0x7EF8C3);
					} else {
						TipDialog.drawTextAt(CityTable.getKey(cityId) + "(" + ScriptState.getPlayerName() + " " + CityTable.getParentId(cityId) + "," + CityTable.getOwnerId(cityId) + ")", x + collectTip + 10,
								y1 + ty, 0, 0x7EF8C3);
						TipDialog.drawTextAt(TextLoader.getText(192, "di_城主", null) + CityTable.getOwner(cityId) + "(" + TextLoader.getText(2267, "re_等级", new String[][] { { "等级", "" + CityTable.getState(cityId) } }) + ")", x + collectTip + 10,
								y1 + ty + itemHeight / 3, 0, 0x32C859);
						TipDialog.drawTextAt(TextLoader.getText(195, "di_驻防", null) + ":" + CityTable.getPosX(cityId) + "/" + CityTable.getPosY(cityId), collectTip + x + 10,
								y1 + ty + itemHeight / 3 + 16, 0, 0x32C859);
					}
					iconId = flag;
				} else if (listType == 5) {
					// cities first, then generals, then resource fields
					if (i1 < fieldIds.length) {
						short flag = TipDialog.getArrowIcon(BattleLauncher.getFlagId(ScriptState.lookupText(bytesF[i1])), 0);
						TipDialog.drawTextAt(fieldNames[i1] + "(" + (int) fieldX[i1] + "," + (int) fieldY[i1] + ")", x + collectTip + 10, y1 + ty, 0, 0x7EF8C3);
						TipDialog.drawTextAt(TextLoader.getText(192, "di_城主", null) + fieldLords[i1] + "(" + TextLoader.getText(2267, "re_等级", new String[][] { { "等级", "" + (int) bytesI[i1] } }) + ")", x + collectTip + 10,
								y1 + ty + itemHeight / 3, 0, 0xF9FF37);
						TipDialog.drawTextAt(TextLoader.getText(195, "di_驻防", null) + rosterRectC[i1] + "/" + rosterRectB[i1], collectTip + x + 10,
								y1 + ty + itemHeight * 2 / 3, 0, 0xE7FF6A);
						iconId = flag;
					} else if (i1 < fieldIds.length + longValsA.length) {
						int idx = i1 - fieldIds.length;
						// The general icon here is looked up with the local index in
						// PageDataStore, not with bytesC, unlike the text drawn on
						// the next line.
						iconId = PageDataStore.getMappedResId(0, PageDataStore.getLevel(idx));
						TipDialog.drawTextAt(sideNamesB[idx] + "(" + TextLoader.getText(2267, "re_等级", new String[][] { { "等级", "" + (int) bytesC[idx] } }) + ")", x + collectTip + 10,
								y1 + ty, 0, 0x7EF8C3);
						TipDialog.drawTextAt(TextLoader.getText(1969, "di_标题君主", null) + ":" + sideTitlesB[idx] + "(" + TextLoader.getText(2267, "re_等级", new String[][] { { "等级", "" + (int) bytesA[idx] } }) + ")", x + collectTip + 10,
								y1 + ty + itemHeight / 3, 0, 0xF9FF37);
						TipDialog.drawTextAt(TextLoader.getText(148, "di_城池", null) + ":" + sideOwnersB[idx], collectTip + x + 10,
								y1 + ty + itemHeight * 2 / 3, 0, 0xE7FF6A);
					} else if (i1 < fieldIds.length + longValsA.length + extraIds.length) {
						int idx = i1 - fieldIds.length - longValsA.length;
						iconId = PageData3.getValue(fiefTypes[idx]);
						TipDialog.drawTextAt(countryNames[idx], x + collectTip + 10, y1 + ty, 0, 0x7EF8C3);
						TipDialog.drawTextAt(TextLoader.getText(195, "di_驻防", null) + ":" + extraTexts[idx].length + "/15", x + collectTip + 10,
								y1 + ty + itemHeight / 3, 0, 0xF9FF37);
						TipDialog.drawTextAt(TextLoader.getText(613, "di_产量", null) + costsB[idx] + "/" + TextLoader.getText(614, "di_小时", null), collectTip + x + 10,
								y1 + ty + itemHeight * 2 / 3, 0, 0xE7FF6A);
					}
				} else if (listType == 6) {
					// cities first, then generals, then resource fields
					if (i1 < commanderIds.length) {
						short flag = TipDialog.getArrowIcon(BattleLauncher.getFlagId(ScriptState.lookupText(mailReadFlags[i1])), 0);
						TipDialog.drawTextAt(commanderNames[i1] + "(" + (int) commanderX[i1] + "," + (int) commanderY[i1] + ")", x + collectTip + 10, y1 + ty, 0, 0x7EF8C3);
						// An empty lord name counts as having no lord. The level suffix is left
						// out in that case.
						TipDialog.drawTextAt(TextLoader.getText(192, "di_城主", null)
								+ (armyNames[i1].equals("") ? TextLoader.getText(2043, "di_标题无", null) : armyNames[i1])
								+ (armyNames[i1].equals("") ? "" : "(" + armyKinds[i1] + TextLoader.getText(1586, "di_级", null) + ")"), x + collectTip + 10,
								y1 + ty + itemHeight / 3, 0, 0xF9FF37);
						TipDialog.drawTextAt(TextLoader.getText(195, "di_驻防", null) + ":" + armyIconsB[i1] + "/" + armyIconsA[i1], collectTip + x + 10, // its garrison, of its cap, as the cities tab reads them
								y1 + ty + itemHeight * 2 / 3, 0, 0xE7FF6A);
						iconId = flag;
					} else if (i1 < commanderIds.length + alliedIds.length) {
						int idx = i1 - commanderIds.length;
						iconId = PageDataStore.getMappedResId(0, alliedLevels[idx]);
						TipDialog.drawTextAt(alliedNames[idx] + "(" + TextLoader.getText(2267, "re_等级", new String[][] { { "等级", "" + (int) alliedLevels[idx] } }) + ")", x + collectTip + 10,
								y1 + ty, 0, 0x7EF8C3);
						TipDialog.drawTextAt(TextLoader.getText(1969, "di_标题君主", null) + ":" + alliedTitles[idx] + "(" + TextLoader.getText(2267, "re_等级", new String[][] { { "等级", "" + (int) alliedTitleLevels[idx] } }) + ")", x + collectTip + 10,
								y1 + ty + itemHeight / 3, 0, 0xF9FF37);
						TipDialog.drawTextAt(TextLoader.getText(148, "di_城池", null) + ":" + alliedWalls[idx], collectTip + x + 10,
								y1 + ty + itemHeight * 2 / 3, 0, 0xE7FF6A);
					} else if (i1 < commanderIds.length + alliedIds.length + buildIds2.length) {
						iconId = PageData3.getValue(0);
						int idx = i1 - commanderIds.length - alliedIds.length;
						TipDialog.drawTextAt(buildNames[idx], x + collectTip + 10, y1 + ty, 0, 0x7EF8C3);
						TipDialog.drawTextAt(TextLoader.getText(246, "di_所在", null) + ":" + buildSubNames.length + "/ 15", x + collectTip + 10,
								y1 + ty + itemHeight / 3, 0, 0xF9FF37);
						TipDialog.drawTextAt(TextLoader.getText(613, "di_产量", null) + buildCostA[idx], collectTip + x + 10,
								y1 + ty + itemHeight * 2 / 3, 0, 0xE7FF6A);
					}
				}
				ScriptResourceApi.drawImage(iconId, x + 5, y1 + ty + (itemHeight - collectTip2) / 2, 0);
				// The highlight frame is drawn only while the list itself has focus.
				if (tacticIndex == i1 && focusArea == 0) {
					TipDialog.drawPanel(3, x - 2, ty + y1 - 3, w + 4, itemHeight + 6);
				}

			}
			ScriptGraphics.setClip(clip[0], clip[1], clip[2], clip[3]);
			TipDialog.drawCenteredText(x - 2, hurdleRect[1] + h1 - 1 + h, 10, w + 13, "", false);
		}
	}

	/**
	 * This sets the page back to the info panel and sends the collect request. The flags set after
	 * the call make the next update reload and flush pending battle data.
	 */
	public static void resetState2() {
		dataFlag = 0;
		initInfoPanel();
		sendCollect();
		loadAction = 1;
		BattleScreen.flushPending = true;
	}

	/**
	 * dataFlag selects the sub-state: 0 is the info panel, 1 is selection, 2 is idle, 3 confirms
	 * giving up a resource, 4 runs the state machine, 5 recalls all units, and 6 recalls a single
	 * unit. While a tip dialog is visible it takes all input, and no sub-state advances. The
	 * method returns -1 to stay on this page; other values come from the info panel or from the
	 * state machine's -100 exit.
	 */
	public static int update2() {
		if (TipDialog.visible) {
			// A poll result of 0 means the tip was dismissed.
			if (TipDialog.processTip() == 0) {
				TipDialog.visible = false;
			}
		} else {
			if (dataFlag == 0) {
				return runInfoPanel();
			}
			if (dataFlag == 1) {
				if (handleSelect() == 0) {
					dataFlag = 0;
					initInfoPanel();
				}
			} else if (dataFlag != 2) {
				if (dataFlag == 3) {
					int r = TipDialog.processTip();
					// A result of 0 confirms and 1 cancels back to selection; any other value
					// keeps waiting on the dialog.
					if (r == 0) {
						requestGiveUpResource(dataId);
						TipDialog.showTip(TextLoader.getText(651, "di_提示放弃资源", null));
						dataFlag = 0;
					} else if (r == 1) {
						dataFlag = 1;
					}
				} else if (dataFlag == 4) {
					int tt = runStateMachine();
					if (tt == 0) {
						dataFlag = 0;
						initInfoPanel();
					} else if (tt == -100) {
						return 0;
					}
				} else if (dataFlag == 5) {
					int tt = TipDialog.processTip();
					if (tt == 0) {
						// pendingType records which recall is in flight, 4 for all units and 5 for
						// one, so the response can be told apart. dataFlag is left unchanged here.
						pendingType = 4;
						sendRecallUnits(0, PageData3.getCostIds(recallFieldIndex));
						TipDialog.showTip(TextLoader.getText(34, "di_联网提示召回", null));
					} else if (tt == 1) {
						dataFlag = 1;
					}
				} else if (dataFlag == 6) {
					int tt = TipDialog.processTip();
					if (tt == 0) {
						pendingType = 5;
						// recallUnitIndex must be a valid index into the cost ids of the chosen
						// field, or this throws ArrayIndexOutOfBoundsException.
						sendRecallUnits(0, new long[] { PageData3.getCostIds(recallFieldIndex)[recallUnitIndex] });
						TipDialog.showTip(TextLoader.getText(19, "di_单兵召回", null));
					} else if (tt == 1) {
						dataFlag = 1;
					}
				}
			}
		}
		return -1;
	}

    public static void updateState2() {
        BattleScreen.flushBackBuffer();
        if (dataFlag != 0) {
            drawInfoPanel();
        }
        if (BattleScreen.flushPending) {
            BattleScreen.fillRect(BattleScreen.colorTable[BattleScreen.getBgmState()][0],
                    BattleScreen.colorTable[BattleScreen.getBgmState()][1], 0, 0,
                    ScriptUtil.getScreenWidth(), ScriptUtil.getScreenHeight());
        }
        if (TipDialog.visible) {
            TipDialog.paint();
        } else if (dataFlag == 0) {
            drawInfoPanel();
        } else if (dataFlag == 1) {
            drawDetailPanel2();
        } else if (dataFlag == 2) {

        } else if (dataFlag == 3) {
            TipDialog.paint();
        } else if (dataFlag == 4) {
            finishPending();
        } else if (dataFlag == 5) {
            TipDialog.paint();
        } else if (dataFlag == 6) {
            TipDialog.paint();
        }
    }

    public static void onPause() {
    }

    public static void initInfoPanel() {
        RoleManager.initInfoResoPanel();
    }

    public static int runInfoPanel() {
        return RoleManager.runInfoResoPanel();
    }

    public static void drawInfoPanel() {
        RoleManager.drawInfoResoPanel();
    }

    public static int handleSelect() {
        int iReturnState = 0;
        int action = TipDialog.getPressDelayState();

        if (action == 0) {
            if (ScriptSystem.applyFlagsInverted(1, option1Rect[0], option1Rect[1], option1Rect[2], option1Rect[3])) {
                choiceState = 1;
                TipDialog.startPressDelay();
                ScriptSystem.resetCounters();
            } else if (ScriptSystem.applyFlagsInverted(1, option2Rect[0], option2Rect[1], option2Rect[2], option2Rect[3])) {
                choiceState = 2;
                TipDialog.startPressDelay();
                ScriptSystem.resetCounters();
            } else if (ScriptSystem.applyFlagsInverted(1, option3Rect[0], option3Rect[1], option3Rect[2], option3Rect[3])) {
                choiceState = 3;
                TipDialog.startPressDelay();
                ScriptSystem.resetCounters();
            } else if (ScriptSystem.applyFlagsInverted(1, option4Rect[0], option4Rect[1], option4Rect[2], option4Rect[3])) {
                choiceState = 4;
                TipDialog.startPressDelay();
                ScriptSystem.resetCounters();
            } else if (ScriptSystem.hasState(262144)) {
                choiceState = 4;
                TipDialog.startPressDelay();
                ScriptSystem.resetCounters();
            } else {
                TabBar.handleInput("detail", 3);
                osgeCount = ListManager.getCursor("osge");
                // Key navigation among the buttons below the list
                if (choiceState != 0) {
                    if (ScriptSystem.hasState(2)) {
                        if (choiceState < 4) {
                            choiceState++;
                        }
                    } else if (ScriptSystem.hasState(1)) {
                        if (choiceState > 0) {
                            choiceState--;
                        }
                    } else if (ScriptSystem.hasState(65536)) {
                        action = 2;
                    }
                    ScriptSystem.updateCounters();
                }
                int tabIndex = TabBar.getSelectedIndex("detail");
                if (detailIndex == tabIndex) {
                    if (detailIndex == 2) {
                        // This tab has no list, so focus stays on the buttons
                        if (choiceState == 0) {
                            choiceState = 1;
                        }
                    } else if (ListManager.getItemCount("osge") != 0) {
                        int osgeValue = ListManager.updateInput("osge", choiceState == 0 ? 3 : 2);
                        if (ListManager.getItemCount("osge") <= 0 && choiceState == 0) {
                            choiceState = 1;
                        } else if (osgeValue >= 10000) {
                            action = 2;
                        } else if (osgeValue <= -100) {
                            choiceState = 0;
                        } else if (osgeValue == ListManager.getItemCount("osge")
                                && ListManager.getItemCount("osge") - 1 == ListManager.getItemCount("osge") - 1) {
                            choiceState = 1;
                        }
                    } else {
                        int osgeValue = ListManager.updateInput("osge", choiceState == 0 ? 3 : 2);
                        if (ListManager.getItemCount("osge") <= 0 && choiceState == 0) {
                            choiceState = 1;
                        } else if (osgeValue >= 10000) {
                            action = 2;
                        } else if (osgeValue <= -100) {
                            choiceState = 0;
                        }
                    }
                } else {
                    detailIndex = tabIndex;
                    if (detailIndex == 0) {
                        ListManager.clearItems("osge");
                        for (int i = 0; i < PageData3.getCostIds(cityIndex).length; i++) {
                            ListManager.appendItem("osge", panelHeight);
                        }
                    } else if (detailIndex == 1) {
                        ListManager.clearItems("osge");
                        for (int i = 0; i < PageData3.getRewardIds(cityIndex).length; i++) {
                            ListManager.appendItem("osge", panelHeight);
                        }
                    } else if (detailIndex == 2) {
                        choiceState = 1;
                    }
                }
            }
        }
        if (action == 2) {
            if (choiceState == 0) {
                if (detailIndex != 1) {
                    TipDialog.showTipWithType(TextLoader.getText(652, "", (String[][]) null), 0);
                    dataFlag = 6;
                }
            } else if (choiceState == 1) {
                if (!containsId(NO_TIME)) {
                    resetSelection();
                }
                resumeCapture(null, 7, expedTargetId, PageData3.describeEntry(cityIndex));
                dataFlag = 4;
            } else if (choiceState == 2) {
                TipDialog.showTipWithType(TextLoader.getText(653, "", (String[][]) null), 0);
                dataFlag = 3;
            } else if (choiceState == 3) {
                if (PageData3.getCostIds(cityIndex).length <= 0) {
                    TipDialog.showTip(TextLoader.getText(654, "", (String[][]) null));
                } else if (detailIndex != 1) {
                    TipDialog.showTipWithType(TextLoader.getText(655, "", (String[][]) null), 0);
                    dataFlag = 5;
                }
            } else if (choiceState == 4) {
                return iReturnState;
            }
        }
        return -1;
    }

    public static void drawDetailPanel2() {
        PageTitle.draw((short) 2810);
        int int_5 = TipDialog.panelX + 5;
        int int_6 = TipDialog.closeButtonY + 5;
        int int_7 = TipDialog.panelWidth - 10;
        TipDialog.drawPanel(5, int_5, TipDialog.closeButtonY + 5, int_7, panelHeight);
        int iconId = PageData3.getValue(PageData3.getFlag(cityIndex));
        int int_21 = ScriptResourceApi.getImageWidth(iconId, 0);
        int int_22 = ScriptResourceApi.getImageHeight(iconId, 0);
        ScriptResourceApi.drawImage(iconId, int_5 + 5, (panelHeight - int_22) / 2 + int_6, 0);
        TipDialog.drawTextAt(TextLoader.getText(2267, "",
                new String[][]{{"", "" + PageData3.getKind(cityIndex)}}) + PageData3.describeEntry(cityIndex),
                int_5 + 5 + int_21 + barUnit, int_6, 0, 16383799);
        TipDialog.drawTextAt(TextLoader.getText(613, "", (String[][]) null), int_5 + 5 + int_21 + barUnit,
                panelHeight / 3 + int_6, 0, 3381657);
        String string_8 = PageData3.getRank(cityIndex) + "/" + TextLoader.getText(1785, "", (String[][]) null);
        int textX = barUnit + (int_5 + 5 + int_21);
        TipDialog.drawTextAt(string_8, ScriptGraphics.getTextWidth(TextLoader.getText(1981, "", (String[][]) null)) + textX,
                panelHeight / 3 + int_6, 0, BattleScreen.paletteColors[2]);
        TipDialog.drawTextAt(TextLoader.getText(1787, "", (String[][]) null) + ":" + PageData3.getWeight(cityIndex),
                int_21 + (int_5 + 5) + barUnit, int_6 + panelHeight * 2 / 3, 0, 15204202);
        TabBar.render("detail");
        int[] int_23 = ScriptGraphics.getClip();
        TipDialog.drawCenteredText(int_5, detailBox[1] + detailBox[3], 10, detailBox[2], "", false);
        if (detailIndex == 2) {
            TipDialog.drawPanel(5, detailBox[0], detailBox[1], detailBox[2], detailBox[3]);
            ScriptGraphics.setColor(3328089);
            ScriptGraphics.getWrappedTextHeight(PageData3.getDescription(PageData3.getFlag(cityIndex))
                    + TextLoader.getText(656, "", (String[][]) null), detailBox[0] + 5, detailBox[1] + 5,
                    detailBox[0], detailBox[1], detailBox[2], detailBox[3]);
        } else {
            ListManager.drawList("osge", TipDialog.panelX + TipDialog.panelWidth - 10, detailBox[1], detailBox[3]);
            ScriptGraphics.setClip(detailBox[0], detailBox[1] - 3, detailBox[2], detailBox[3]);
            int int_26 = int_7 - 10;
            int int_27 = panelHeight;
            short int_28 = ListManager.getStats("osge")[4];
            short int_29 = detailBox[1];
            if (ListManager.getItemCount("osge") == 0) {
                TipDialog.drawPanel(5, int_5, int_29, int_26, detailBox[1] + detailBox[3] - detailBox[1] - 5);
                TipDialog.drawTextAt(TextLoader.getText(657, "", (String[][]) null), int_5 + 10, int_29 + 10, 0,
                        13421772);
            }
            for (int int_30 = 0; int_30 < ListManager.getItemCount("osge"); int_30++) {
                int int_25 = ListManager.itemOffset("osge", int_30);
                // Only rows that intersect the visible list area are drawn
                if (int_25 + int_27 - int_28 > 0 && int_25 - int_28 < detailBox[3]) {
                    TipDialog.drawPanel(5, int_5, int_29 + int_25 - int_28, int_26, int_27);
                    int int_33 = ScriptResourceApi.getImageWidth(128, 0);
                    int int_34 = ScriptResourceApi.getImageHeight(128, 0);
                    short iconId_temp;
                    long long_1;
                    String string_12;
                    byte byte_4;
                    if (detailIndex == 0) {
                        int int_35 = GeneralCache.indexOfEntry(0, PageData3.getCostIds(cityIndex)[int_30]);
                        iconId_temp = GeneralCache.getSlotT(0, int_35);
                        string_12 = GeneralCache.getNameQ(0, int_35);
                        byte_4 = (byte) GeneralCache.getSlotV(0, int_35);
                        long_1 = SlotTable.findExtraByValue(PageData3.getCostIds(cityIndex)[int_30]);
                    } else {
                        iconId_temp = PageData3.getRewardAmounts(cityIndex)[int_30];
                        string_12 = PageData3.getTexts(cityIndex)[int_30];
                        byte_4 = PageData3.getRewardLevels(cityIndex)[int_30];
                        long_1 = PageData3.getRewardCounts(cityIndex)[int_30];
                    }
                    int int_31 = int_5 + 5;
                    int int_32 = int_29 + int_25;
                    ScriptResourceApi.drawImage(iconId_temp, int_31, (panelHeight - int_34) / 2 + int_32 - int_28, 0);
                    TipDialog.drawTextAt(string_12, int_5 + 10 + int_33, int_29 + int_25 - int_28, 0, 8321219);
                    TipDialog.drawTextAt(TextLoader.getText(223, "", (String[][]) null) + "" + (int) byte_4,
                            int_5 + 10 + int_33, int_29 + int_25 + lineHeight2 - int_28, 0, 13421772);
                    TipDialog.drawTextAt(TextLoader.getText(1981, "", (String[][]) null) + long_1,
                            int_5 + 10 + int_33, int_29 + int_25 + lineHeight2 * 2 - int_28, 0, 6280918);
                    if (choiceState == 0 && ListManager.getCursor("osge") == int_30) {
                        TipDialog.drawPanel(3, int_5 - 2, int_29 + int_25 - int_28 - 3, int_26 + 6, int_27 + 6);
                    }
                }
            }
            ScriptGraphics.setClip(int_23[0], int_23[1], int_23[2], int_23[3]);
        }
        TipDialog.drawCenteredFrame(option1Rect[0], option1Rect[1], 8, option1Rect[2], 2544, choiceState == 1);
        TipDialog.drawCenteredFrame(option2Rect[0], option2Rect[1], 8, option2Rect[2], 2651, choiceState == 2);
        TipDialog.drawCenteredFrame(option3Rect[0], option3Rect[1], 8, option3Rect[2], 2629, choiceState == 3);
        TipDialog.drawCenteredFrame(option4Rect[0], option4Rect[1], 8, option4Rect[2], 2547, choiceState == 4);
    }

    public static void onResume() {
    }

    public static void onShow() {
    }

    public static void onHide() {
    }

    static void drawFiefInfo() {
        boolean minusAuto = true;
        TipDialog.drawPanel(1, frameRect[0], frameRect[1], frameRect[2], frameRect[3]);
        TipDialog.drawPanel(6, panelRect[0], frameRect[1] + 6, panelRect[2], screenMode == 10
                ? panelRect[1] - frameRect[1] - 3
                : panelRect[1] - frameRect[1] - 3 + TipDialog.getFrameWidth(4) - 2);
        int panelH = panelRect[1] - frameRect[1] - 3;
        TipDialog.drawPanel(6, panelRect[0] - 1, frameRect[1] + panelH + panelRect[3], panelRect[2], panelH + 3);
        if (getCurrentRecordId() >= 0L) {
            String string = PageDataStore.getName(PageDataStore.indexOfId(getCurrentRecordId()));
            String string2 = TextLoader.getText(658, "", (String[][]) null) + string;
            RollField.draw("expeitFief", string2, panelRect[0] + 2,
                    infoRect[1] + (infoRect[3] - ScriptGraphics.getLineHeight()) / 2,
                    infoRect[0] - (panelRect[0] + 2) - 5,
                    ScriptGraphics.getTextWidth("" + string) <= infoRect[0] - (panelRect[0] + 2) - 5 ? false : minusAuto,
                    8321219);
        }
    }

    public static void clearSelection() {
        if (SceneManager.getScene() != 6) {
            BattleScreen.flushBackBuffer();
        }
        if (BattleScreen.flushPending) {
            BattleScreen.flushPending = false;
            BattleScreen.fillRect(BattleScreen.colorTable[BattleScreen.getBgmState()][0],
                    BattleScreen.colorTable[BattleScreen.getBgmState()][1], 0, 0, ScriptUtil.getScreenWidth(), ScriptUtil.getScreenHeight());
        }
        if (screenMode == 10) {
            drawMenu2();
        } else if (screenMode == 0) {
            draw();
        } else if (screenMode == 1) {
            draw();
        } else if (screenMode == 6) {
            TreasurePage.drawOpen();
        } else if (screenMode == 2) {
            runFiefFlow();
        } else if (screenMode == 3) {
            tick();
        } else if (screenMode == 4) {
            runFrame();
        } else if (screenMode == 5) {
            runGarrisonPhase();
        } else if (screenMode == 6) {
            TreasurePage.drawOpen();
        } else if (screenMode == 12) {
            drawAdjustDialog();
        } else if (screenMode == 15) {
            drawSelectList();
        } else if (screenMode == 16) {
            BattleScreen.drawIlluPanel();
        }
    }

    public static void showArmyPopup(int mode) {
        int i = 0;
        armyMode = (byte) mode;
        short[] iconIds;
        short[] iconIds2;
        String[] keys;
        // each button its picture with its word (the arrays were empty): Recall, Target, Strategy, the strategies Best, Strongest and
        // Wipe out (5416's modes 0-2, under names for the two that were emptied), Explain and Return
        if (armyMode == 0) {
            keys = new String[]{"solecallback", "adjust", "armypopreturn"};
            iconIds2 = new short[]{2961, 2956, 2938};
            iconIds = iconIds2;
        } else if (armyMode == 1) {
            keys = new String[]{"solecallback", "choosetarget", "adjust", "armypopreturn"};
            iconIds2 = new short[]{2961, 2955, 2956, 2938};
            iconIds = iconIds2;
        } else if (armyMode == 2) {
            keys = new String[]{"bestattack", "strongattack", "jiaomie", "straillu", "armypopreturn"};
            iconIds2 = new short[]{2957, 2958, 2959, 2960, 2938};
            iconIds = iconIds2;
        } else if (armyMode == 3) {
            keys = new String[]{"bestattack", "strongattack", "jiaomie", "straillu", "armypopreturn"};
            iconIds2 = new short[]{2957, 2958, 2959, 2960, 2938};
            iconIds = iconIds2;
        } else {
            iconIds = null;
            iconIds2 = null;
            keys = null;
        }
        ItemGroups.removeGroup("armypop", true);
        for (int k = 0; k < keys.length; k++) {
            CommandBuffer.addCommandWithText(keys[k], 7, iconIds2[k], iconIds[k], "", popupWidth);
        }
        int height = keys.length * (TipDialog.getFrameWidth(7) + 5);
        if (ItemGroups.addMenuGroup("armypop", (screenWidth - popupWidth) / 2, (screenHeight - height) / 2, popupWidth, height) == 0) {
            for (; i < keys.length; i++) {
                ItemGroups.addItem("armypop", keys[i]);
            }
        }
    }

    static void setListType(int type, int param) {
        listType = (byte) type;
        totalCount = -1;
        if (listType == 0) {
            BattleView.generalIds = PageDataStore.getValidIds();
            totalCount = PageDataStore.getValidIds().length;
        } else if (listType == 1) {
            if (memberNames == null) {
                countB = 1;
                countA = 1;
                String cityName = CityTable.getKey(PageDataStore.getParentId(selectedIndex4));
                setPendingAction(0);
                sendCityFiefList(cityName, 1);
                loadedFlag = 1;
            } else {
                totalCount = memberNames.length;
                prepareSlots();
            }
        } else if (listType == 2) {
            sendCollect();
            loadAction = 0;
        } else if (listType == 3) {
            if (dataIds != null) {
                totalCount = dataIds.length;
                prepareSlots();
            } else {
                requestTimeList();
            }
        } else if (listType == 4) {
            cacheIds = CityTable.getActiveIds();
            totalCount = cacheIds.length;
        } else if (listType == 5) {
            showGarrisonList();
        } else if (listType == 6) {
            // the favourites (5392, parseGameData), counted for the fifth tab as initState 3 gives
            sendCancelExped();
            setTab(3);
        }
    }

    public static void selectExpedId(long v) {
        setExpedId(v);
    }

    public static void sendExpeditionSpeedUp(long expId, int speedUpArr) {
        DataStore.openOutput("expeditionSpeedUp");
        DataStore.writeLong("expeditionSpeedUp", expId);
        DataStore.writeShort("expeditionSpeedUp", (short) speedUpArr);
        byte[] b = DataStore.getOutputBytes("expeditionSpeedUp");
        DataStore.closeOutput("expeditionSpeedUp");
        PacketBuffer.addPacket((short) 5412, b);
    }

    public static void handleResult(String name) {
        byte int_3 = DataStore.readByte(name);
        String string_6 = DataStore.readUTF(name);
        if (int_3 == 0) {
            expedId = DataStore.readLong(name);
            ScriptData.load(name);
        }
        if (int_3 == 0) {
            TipDialog.setTipVisible(false);
            if (SceneManager.getScene() == 14) {
                BattleField.battleStep = 0;
            } else if (SceneManager.getScene() == 69) {
                CopyerPanel.refreshTeamCopy(-100);
            } else {
                expedStep = 11;
                initMenu();
            }
        } else if (int_3 == -38) {
            CopyerPanel.refreshTeamCopy(-100);
        } else if (int_3 == -40) {
            CopyerPanel.refreshTeamCopy(-100);
        } else if (int_3 == -35) {
            CopyerPanel.sendStartCopy();
            TipDialog.showTip(TextLoader.getText(697, "", (String[][]) null) + "\n");
        } else if (int_3 == -32) {
            TipDialog.showTip(string_6);
        } else {
            setTextField(int_3, string_6);
        }
    }

    static int indexOfLong(long long_1) {
        return ScriptMath.indexOfLong(long_1, candidateUnits);
    }

    public static void clearState() {
        if (screenMode == 0) {
            drawPanel();
        } else if (screenMode == 1) {
            drawPanel();
        } else if (screenMode == 6) {
            TreasurePage.drawOpen();
        } else if (screenMode == 2) {
            drawCapture();
        } else if (screenMode == 3) {
            paintAttackMenu();
        } else if (screenMode == 5) {
            drawButtons();
        } else if (screenMode == 6) {
            TreasurePage.drawOpen();
        } else if (screenMode != 12) {
            drawMenu2();
        }
    }

    static void setCurrentIndex(int index) {
        cursor = index;
    }

    public static void sendReqThiefList(int pageStart, int pageEnd) {
        DataStore.openOutput("reqThiefList");
        DataStore.writeShort("reqThiefList", (short) pageStart);
        DataStore.writeShort("reqThiefList", (short) pageEnd);
        byte[] b = DataStore.getOutputBytes("reqThiefList");
        DataStore.closeOutput("reqThiefList");
        PacketBuffer.addPacket((short) 5440, b);
    }

    public static void sendReqExpeditionAttCityList(long cityId, int accerateTime) {
        DataStore.openOutput("ReqExpeditionAttCityList");
        DataStore.writeLong("ReqExpeditionAttCityList", cityId);
        DataStore.writeShort("ReqExpeditionAttCityList", (short) accerateTime);
        byte[] packetData = DataStore.getOutputBytes("ReqExpeditionAttCityList");
        DataStore.closeOutput("ReqExpeditionAttCityList");
        PacketBuffer.addPacket((short) 5376, packetData);
    }

	public static void loadData(String alias) {
		armyCost = DataStore.readInt(alias);
		arriveTime = DataStore.readLong(alias);
		baseMillis = DataStore.readLong(alias);
		mainStatus = DataStore.readByte(alias);
		mainX = DataStore.readShort(alias);
		mainY = DataStore.readShort(alias);
		TipDialog.setTipVisible(false);
		expedStep = 0;
		openExpedPanel();
		buildExpedInfo();
	}

	public static void reset3() {
		ListManager.clearAll();
		CommandBuffer.clear();
		ItemGroups.clearAll();
		clearFiefData();
		NO_TIME = -1L;
		selectedIndex4 = -1;
	}

	static void drawCapture(int selectedIndex) {
		// Each button under the name that the page's input and counter read (the keys were emptied).
		String btnString[] = {"capturefief_up", "capturefief_down", "capturefief_return"};
		ItemGroups.removeGroup("capturefief", true);
		CommandBuffer.addCommandWithText(btnString[0], 8, 2612, 2612, "", buttonWidth);
		CommandBuffer.addCommandWithText(btnString[1], 8, 2617, 2617, "", buttonWidth);
		CommandBuffer.addCommandWithText(btnString[2], 8, 2547, 2547, "", buttonWidth);
		if (ItemGroups.addGroup("capturefief") == 0) {
			short x = panelRect[0];
			int y = panelRect[1] + panelRect[3] + 3;
			int gap = (panelRect[2] - buttonWidth * 3 - 30 - 10) / 2;
			if (captureStep2 == 0) {
				ItemGroups.addPositionedItem("capturefief", btnString[0], x, y);
				ItemGroups.addPositionedItem("capturefief", btnString[1], buttonWidth + x, y);
			}
			ItemGroups.addPositionedItem("capturefief", btnString[2], x + (gap * 2 + 30 + buttonWidth * 2), y);
		}
		ItemGroups.setSelectedIndex("capturefief", selectedIndex);
	}

	public static void requestResourceList(int min, int max) {
		DataStore.openOutput("reqResourceList");
		DataStore.writeShort("reqResourceList", (short) min);
		DataStore.writeShort("reqResourceList", (short) max);
		byte data[] = DataStore.getOutputBytes("reqResourceList");
		DataStore.closeOutput("reqResourceList");
		PacketBuffer.addPacket((short) 5442, data);
	}

	static void showCityInfo(long id) {
		recallKey = id;
		int index = GeneralCache.indexOfEntry(0, recallKey);
		String TEXT = TextLoader.getText(638, "", new String[][]{{"", GeneralCache.getNameQ(0, index)}});
		TipDialog.showTipWithType(TEXT, 0);
	}

	public static void handleResult2(String alias) {
		byte value = DataStore.readByte(alias);
		ScriptData.load(alias);
		RoleTable.loadRoles(alias);
		TipDialog.setTipVisible(false);
		if (value == -2) {
			TipDialog.showTip(TextLoader.getText(698, "", (String[][]) null));
		} else if (value == -1) {
			TipDialog.showTip(TextLoader.getText(699, "", (String[][]) null));
		} else if (value == -3) {
			TipDialog.showTip("自动VIP无法使用行军加速");
		}
	}

	public static void drawAdjustButtons() {
		adjustPanelWidth = TipDialog.panelWidth - 10;
		adjustPanelHeight = TipDialog.panelHeight / 2;
		int lineHeight = TipDialog.getFrameWidth(22);
		String[] buttons = {"adjustfief", "adjustgene", "adjustreturn"}; // each its own command (under the emptied key all three drew the first); the generals row as drawAdjustDialog reads it
		ItemGroups.removeGroup("adjust", true);
		CommandBuffer.addCommandWithText(buttons[0], 22, 2700, 2700, "", adjustPanelWidth / 2);
		CommandBuffer.addCommandWithText(buttons[1], 22, 2680, 2680, "", adjustPanelWidth / 2);
		CommandBuffer.addCommandWithText(buttons[2], 8, 2547, 2547, "", buttonWidth);
		if (ItemGroups.addGroup("adjust") == 0) {
			int x = (screenWidth - adjustPanelWidth / 2) / 2;
			int y = TipDialog.closeButtonY + adjustPanelHeight + 5;
			int spacing = (TipDialog.panelHeight / 2 - 10 - panelHeight - lineHeight * 2) / 3;
			ItemGroups.addPositionedItem("adjust", buttons[0], x, y + spacing);
			ItemGroups.addPositionedItem("adjust", buttons[1], x, y + spacing * 2 + lineHeight);
			ItemGroups.addPositionedItem("adjust", buttons[2], TipDialog.panelX + TipDialog.panelWidth - 5 - buttonWidth, TipDialog.panelY + TipDialog.panelHeight - 5 - panelHeight);
		}
	}

	static void setFlag(int value) {
		selectedIndex2 = value;
	}

	public static void handleFlagResult(String alias) {
		byte value = DataStore.readByte(alias);
		if (value == 0) {
			lastValue = DataStore.readLong(alias);
			ScriptData.load(alias);
			TipDialog.setTipVisible(false);
		}
		TipDialog.setTipVisible(false);
		if (value == 0) {
			if (commandFlag == 1) {
				screenMode = 10;
				initLayout();
			} else if (commandFlag == 0) {
				if (ScriptData.findIndexByKey(expedId) >= 0) {
					expedStep = 11;
					setupAdjustPanel();
				} else {
					screenMode = 10;
					initLayout();
				}
			} else if (commandFlag == 2) {
				TipDialog.setTipVisible(false);
				MilitaryScreen.initScreen();
			} else if (commandFlag == 3) {
				TipDialog.setTipVisible(false);
				MilitaryScreen.initScreen();
			} else if (commandFlag == 4) {
				loadAction = 3;
				sendCollect();
			} else if (commandFlag == 5) {
				loadAction = 3;
				sendCollect();
			} else if (commandFlag == 6) {
				BattleView.setTab(6);
			}
		} else {
			setTextField(value, "");
		}
	}

	static boolean containsId(long key) {
		boolean index = false;
		for (int i = 0; i < PageDataStore.getIds().length; i++) {
			if (key == PageDataStore.getIds()[i]) {
				index = true;
				break;
			}
		}
		return index;
	}

	public static int getCount() {
		int doExit = 1;
		String lastId = ItemGroups.moveSelection("adjust", 3);
		if (ScriptSystem.hasState(262144)) {
			TipDialog.startPressDelay();
			ItemGroups.setSelectedIndex("adjust", ItemGroups.getFreeItemSlot("adjust") - 1);
			ScriptSystem.resetCounters();
		} else if (ScriptSystem.hasState(32)) {
			TipDialog.startPressDelay();
			ItemGroups.setSelectedIndex("adjust", 1);
			ScriptSystem.resetCounters();
		}
		if (lastId.endsWith("2")) {
			byte command = ItemGroups.getSelectedIndex("adjust");
			if (command == 0) {
				return 0;
			} else if (command == 1) { // cancel
				return doExit;
			} else if (command == 2) { // back
				if (expedType != 100 && expedType != 101) {
					ItemGroups.removeGroup("adjust", true);
					return -100;
				}
				VipPanel.close();
				return -100;
			}
			ScriptSystem.resetCounters();
		}
		return -1;
	}

	static void drawAttack(int selectedIndex) {
		// Each button under the name that the page's input and counter read (the keys were emptied).
		String btnString[] = {"attackup", "attackdown", "attackreturn"};
		ItemGroups.removeGroup("attack", true);
		CommandBuffer.addCommandWithText(btnString[0], 8, 2612, 2612, "", buttonWidth);
		CommandBuffer.addCommandWithText(btnString[1], 8, 2617, 2617, "", buttonWidth);
		CommandBuffer.addCommandWithText(btnString[2], 8, 2547, 2547, "", buttonWidth);
		if (ItemGroups.addGroup("attack") == 0) {
			short x = panelRect[0];
			int y = panelRect[1] + panelRect[3] + 3;
			int gap = (panelRect[2] - buttonWidth * 3 - 30 - 10) / 2;
			if (attackSlot == 0) {
				ItemGroups.addPositionedItem("attack", btnString[0], x, y);
				ItemGroups.addPositionedItem("attack", btnString[1], buttonWidth + x, y);
			}
			ItemGroups.addPositionedItem("attack", btnString[2], x + (gap * 2 + 30 + buttonWidth * 2), y);
		}
		ItemGroups.setSelectedIndex("attack", selectedIndex);
	}

	public static void requestGiveUpResource(long key) {
		DataStore.openOutput("reqGiveUpResource");
		DataStore.writeLong("reqGiveUpResource", key);
		byte data[] = DataStore.getOutputBytes("reqGiveUpResource");
		DataStore.closeOutput("reqGiveUpResource");
		PacketBuffer.addPacket((short) 5494, data);
	}

	public static void applyResult(String alias) {
		DataStore.readByte(alias);
		ScriptData.load(alias);
		TipDialog.setTipVisible(false);
	}

	public static void drawAdjustDialog() {
		BattleScreen.showNoticeById((short) 2819);
		int PANEL_Y = TipDialog.panelX + 5;
		int yOffset = TipDialog.closeButtonY + 5;
		TipDialog.drawPanel(5, PANEL_Y, yOffset, adjustPanelWidth, TipDialog.panelHeight - panelHeight - 15);
		ScriptGraphics.setColor(13421772);
		String TEXT = TextLoader.getText(595, "", (String[][]) null);
		ScriptGraphics.getWrappedTextHeight(TEXT, PANEL_Y + 5, yOffset + 5, PANEL_Y, yOffset, adjustPanelWidth - 10, adjustPanelHeight);
		ItemGroups.drawGroup("adjust", true, false);
		if (Platform2.getPlatform() == 0 && ScriptManager.getStatusCode() == 0) {
			TipDialog.drawNumber(9, 1, -1, ItemGroups.getItemX("adjust", "adjustgene"), ItemGroups.getItemY("adjust", "adjustgene") + TipDialog.getFrameWidth(22) - TipDialog.getFrameWidth(9), true);
		}
	}

	public static void setPendingCount(int count) {
		pendingCount3 = count;
	}

	public static void requestCityAttReward(long id) {
		DataStore.openOutput("reqCityAttAword");
		DataStore.writeLong("reqCityAttAword", id);
		byte data[] = DataStore.getOutputBytes("reqCityAttAword");
		DataStore.closeOutput("reqCityAttAword");
		PacketBuffer.addPacket((short) 4892, data);
	}

	public static void parseData(String data) {
		parseGameData(data);
	}

	/**
	 * Returns the chosen general's id, the id offset as -(id + 100) when that general
	 * is not available, -10 when the dialog was left, or -1 while nothing is chosen.
	 */
	public static long pollSelection() {
		long KEY = -1;
		boolean key;
		int INDEX;
		int inputState = TipDialog.getPressDelayState();
		if (inputState == 0) {
			INDEX = ListManager.updateInput("adjust", adjustState == 0 ? 3 : 2);
			if (ListManager.getItemCount("adjust") == 0 && adjustState == 0) {
				adjustState = 1;
				key = false;
			} else if (INDEX == ListManager.getItemCount("adjust") && adjustState == 0) {
				adjustState = 1;
				ScriptSystem.resetCounters();
				key = false;
			} else if (INDEX <= -100) {
				adjustState = 0;
				key = false;
			} else if (INDEX >= 10000) {
				adjustState = 0;
				key = true;
			} else {
				key = false;
			}
			inputState = TipDialog.getPressDelayState();
			if (inputState == 0) {
				if (ItemGroups.getSelectedIndex("adjust") == 0 && (ScriptSystem.hasState(1) || ScriptSystem.hasFlag(1))) {
					adjustState = 0;
					ScriptSystem.resetCounters();
				}
				if (ScriptSystem.hasState(262144)) {
					adjustState = 1;
					TipDialog.startPressDelay();
					ItemGroups.setSelectedIndex("adjust", ItemGroups.getFreeItemSlot("adjust") - 1);
					ScriptSystem.resetCounters();
				}
				String id = ItemGroups.moveSelection("adjust", adjustState == 1 ? 3 : 2);
				if (id.endsWith("2")) {
					key = true;
				} else if (id.endsWith("1")) {
					adjustState = 1;
				}
			}
		} else {
			key = false;
		}
		if (inputState == 2 || key) {
			if (adjustState == 0) {
				INDEX = ListManager.getCursor("adjust");
				KEY = generalStatus[INDEX] <= 0 ? -(PageDataStore.getValidIds()[INDEX] + 100L) : PageDataStore.getValidIds()[INDEX];
			} else if (adjustState == 1) {
				ItemGroups.removeGroup("adjust", true);
				KEY = -10L;
			}
		}
		return KEY;
	}

	public static void setTargetMode(int value) {
		fiefTier = value;
	}

	public static void parseGameData(String alias) {
		int i;
		byte value;
		value = DataStore.readByte(alias);
		commanderIds = new long[value];
		commanderTypes = new byte[value];
		commanderNames = new String[value];
		commanderY = new short[value];
		commanderX = new short[value];
		mailReadFlags = new byte[value];
		mailKinds = new byte[value];
		mailLevels = new byte[value];
		capacityListA = new int[value];
		mailRewards = new int[value];
		mailTimesRaw = new int[value];
		mailCounts = new int[value];
		armyTotals = new int[value];
		armyReserves = new int[value];
		armyBases = new int[value];
		armyExtras = new int[value];
		armyIconsA = new short[value];
		armyIconsB = new short[value];
		armyNames = new String[value];
		armyKinds = new byte[value];
		armyLabels = new String[value];
		armyStatuses = new String[value];
		armyFlags = new byte[value];
		armyTable = new short[value][];
		armyTimes = new long[value][];
		for (i = 0; i < value; i++) {
			commanderIds[i] = DataStore.readLong(alias);
			commanderTypes[i] = DataStore.readByte(alias);
			commanderNames[i] = DataStore.readUTF(alias);
			commanderX[i] = DataStore.readShort(alias);
			commanderY[i] = DataStore.readShort(alias);
			mailReadFlags[i] = DataStore.readByte(alias);
			mailKinds[i] = DataStore.readByte(alias);
			mailLevels[i] = DataStore.readByte(alias);
			capacityListA[i] = DataStore.readInt(alias);
			mailRewards[i] = DataStore.readInt(alias);
			mailTimesRaw[i] = DataStore.readInt(alias);
			mailCounts[i] = DataStore.readInt(alias);
			armyTotals[i] = DataStore.readInt(alias);
			armyReserves[i] = DataStore.readInt(alias);
			armyExtras[i] = DataStore.readInt(alias);
			armyBases[i] = DataStore.readInt(alias);
			armyIconsB[i] = DataStore.readShort(alias);
			armyIconsA[i] = DataStore.readShort(alias);
			armyNames[i] = DataStore.readUTF(alias);
			armyKinds[i] = DataStore.readByte(alias);
			armyLabels[i] = DataStore.readUTF(alias);
			armyStatuses[i] = DataStore.readUTF(alias);
			DataStore.readShort(alias);
			DataStore.readLong(alias);
			armyFlags[i] = DataStore.readByte(alias);
			armyTable[i] = new short[2];
			armyTable[i][0] = DataStore.readByte(alias);
			armyTable[i][1] = DataStore.readByte(alias);
			armyTimes[i] = new long[3];
			armyTimes[i][0] = DataStore.readLong(alias);
			armyTimes[i][1] = DataStore.readLong(alias);
			armyTimes[i][2] = DataStore.readLong(alias);
		}
		value = DataStore.readByte(alias);
		alliedIds = new long[value];
		alliedNames = new String[value];
		alliedTitles = new String[value];
		baseOwnersB = new String[value];
		alliedLevels = new byte[value];
		alliedTitleLevels = new byte[value];
		expedLocked = new byte[value];
		baseFlagsB = new byte[value];
		alliedWalls = new String[value];
		baseXB = new short[value];
		baseYB = new short[value];
		for (i = 0; i < value; i++) {
			alliedIds[i] = DataStore.readLong(alias);
			alliedNames[i] = DataStore.readUTF(alias);
			alliedTitles[i] = DataStore.readUTF(alias);
			alliedTitleLevels[i] = DataStore.readByte(alias);
			baseOwnersB[i] = DataStore.readUTF(alias);
			alliedLevels[i] = DataStore.readByte(alias);
			baseFlagsB[i] = DataStore.readByte(alias);
			// a flag of 100 or more also marks the entry as locked
			if (baseFlagsB[i] >= 100) {
				baseFlagsB[i] = (byte) (baseFlagsB[i] - 100);
				expedLocked[i] = 1;
			}
			alliedWalls[i] = DataStore.readUTF(alias);
			baseXB[i] = DataStore.readShort(alias);
			baseYB[i] = DataStore.readShort(alias);
		}
		value = DataStore.readByte(alias);
		buildIds2 = new long[value];
		buildNames = new String[value];
		buildTypes2 = new byte[value];
		buildX = new short[value];
		buildY = new short[value];
		buildTitles = new String[value];
		buildDescs = new String[value];
		buildCostA = new int[value];
		buildCostB = new int[value];
		buildSubA = new byte[value][];
		buildSubB = new byte[value][];
		buildSubNames = new String[value][];
		buildSubTypes = new byte[value][];
		buildSubLevels = new byte[value][];
		buildSubFlags = new byte[value][];
		buildSubValues = new int[value][];
		for (i = 0; i < value; i++) {
			buildIds2[i] = DataStore.readLong(alias);
			buildNames[i] = DataStore.readUTF(alias);
			buildTypes2[i] = DataStore.readByte(alias);
			buildX[i] = DataStore.readShort(alias);
			buildY[i] = DataStore.readShort(alias);
			if (DataStore.readByte(alias) == 0) {
				buildTitles[i] = DataStore.readUTF(alias);
				buildDescs[i] = DataStore.readUTF(alias);
			}
			buildCostA[i] = DataStore.readInt(alias);
			buildCostB[i] = DataStore.readInt(alias);
			byte length = DataStore.readByte(alias);
			buildSubA[i] = new byte[length];
			buildSubB[i] = new byte[length];
			int j = 0;
			for (; j < length; j++) {
				buildSubA[i][j] = DataStore.readByte(alias);
				buildSubB[i][j] = DataStore.readByte(alias);
			}
			byte SIZE = DataStore.readByte(alias);
			buildSubNames[i] = new String[SIZE];
			buildSubTypes[i] = new byte[SIZE];
			buildSubLevels[i] = new byte[SIZE];
			buildSubFlags[i] = new byte[SIZE];
			buildSubValues[i] = new int[SIZE];
			j = 0;
			for (; j < SIZE; j++) {
				buildSubNames[i][j] = DataStore.readUTF(alias);
				buildSubTypes[i][j] = DataStore.readByte(alias);
				buildSubLevels[i][j] = DataStore.readByte(alias);
				buildSubFlags[i][j] = DataStore.readByte(alias);
				buildSubValues[i][j] = DataStore.readInt(alias);
			}
		}
		if (initState == 0) {
			if (captureStep2 == 3) {
				actionParam = alliedNames.length;
				updateCountryList();
			}
		} else if (initState == 1) {
			if (attackSlot == 2) {
				cityCount = commanderIds.length;
				refreshAttackList();
			}
		} else if (initState == 2) {
			if (selectedFlag == 4) {
				totalCount = alliedNames.length + commanderIds.length + buildIds2.length;
				prepareSlots();
			}
		} else if (initState == 3) {
			if (selectedFlag == 4) {
				totalCount = alliedNames.length + commanderIds.length;
				prepareSlots();
			}
		} else if (initState == 4) {
			BattleLauncher.launch(commanderIds, commanderNames, commanderX, commanderY);
			BattleLauncher.start();
		}
	}

	public static void drawSelectList() {
		BattleScreen.showNoticeById((short) 2753);
		int panelLeft = TipDialog.panelX + 5;
		int panelTop = TipDialog.closeButtonY + lineHeight + 10;
		TipDialog.drawCenteredText(panelLeft - 2, panelTop - 5, 10, panelWidth + 4, "", false);
		TipDialog.drawPanel(5, panelLeft, panelTop, panelWidth, panelHeight);
		ScriptGraphics.setColor(16383799);
		ScriptGraphics.getWrappedTextHeight(TextLoader.getText(596, "di_提示注部分", (String[][]) null), panelLeft + 5,
				panelTop + 2, panelLeft, panelTop, panelWidth - 10, panelHeight);
		ItemGroups.drawGroup("adjust", adjustState == 1, false);
		short listTop = ListManager.getStats("adjust")[1];
		short listWidth = ListManager.getStats("adjust")[2];
		short listHeight = ListManager.getStats("adjust")[3];
		// An empty list draws a placeholder panel with the empty-list text instead of rows, so the
		// row-height division below never divides by zero.
		if (ListManager.getItemCount("adjust") <= 0) {
			TipDialog.drawPanel(5, panelLeft, listTop, listWidth, listHeight);
			TipDialog.drawTextOutlined(TextLoader.getText(5, "di_列表为空", (String[][]) null), panelLeft + 5, listTop + 10, 8321219, 0, 0);
		} else {
			ListManager.drawList("adjust", panelLeft + listWidth, listTop, listHeight);
			// Row height assumes every row has the same height: the total content height is split
			// evenly, then 3 pixels are taken off as a gap. For example, 300 split over 5 items
			// gives 300/5-3 = 57.
			int rowHeight = ListManager.getStats("adjust")[5] / ListManager.getItemCount("adjust") - 3;
			short scrollOffset = ListManager.getStats("adjust")[4];
			// The clip is saved here and restored after the loop, so rows scrolled partly out of
			// view are cut off without affecting what is drawn later.
			int[] savedClip = ScriptGraphics.getClip();
			ScriptGraphics.setClip(panelLeft, listTop - 3, listWidth, listHeight);
			for (int row = 0; row < ListManager.getItemCount("adjust"); row = row + 1) {
				int rowOffset = ListManager.itemOffset("adjust", row);
				// Only rows that overlap the visible window, once the scroll offset is applied,
				// are drawn. A row is skipped once its bottom is above the top or its top is below
				// the bottom.
				if (rowOffset + rowHeight - scrollOffset > 0 && rowOffset - scrollOffset <= listHeight) {
					int selected = ListManager.getCursor("adjust") == row && adjustState == 0 ? 1 : 0;
					TipDialog.drawPanel(5, panelLeft, listTop + rowOffset - scrollOffset, listWidth, rowHeight);
					long entryId = PageDataStore.getValidIds()[row];
					int entryIndex = PageDataStore.indexOfId(entryId);
					short icon = TipDialog.getArrowIcon(
							PageDataStore.getMappedResId(0, PageDataStore.getGroup(entryIndex)), 0);
					int iconWidth = ScriptResourceApi.getImageWidth(icon, 0);
					int iconHeight = ScriptResourceApi.getImageHeight(icon, 0);
					long[] generalIds = GeneralCache.findIdsByKey(entryId, 0);
					ScriptResourceApi.drawImage(icon, panelLeft + 5, (rowHeight - iconHeight) / 2 + (listTop + rowOffset - scrollOffset), 0);
					int rowTop = listTop + rowOffset - scrollOffset;
					if (rowTop < listTop) {
						rowTop = listTop;
					}

					if (rowTop + rowHeight > listTop + listHeight) {
						int visibleHeight = listTop + listHeight - rowTop;
					}

					// generalStatus, getValidIds() and the "adjust" list are all indexed by the
					// same row, so they must hold the same number of entries.
					if (generalStatus[row] > 0) {
						TipDialog.drawTextAt(PageDataStore.getName(entryIndex), panelLeft + 10 + iconWidth, listTop + rowOffset - scrollOffset + 3,
								0, 13421772);
						TipDialog.drawTextAt(
								TextLoader.getText(597, "di_可出征将领", (String[][]) null)
										+ (int) generalStatus[row]
										+ "/" + generalIds.length,
								panelLeft + 10 + iconWidth, listTop + rowOffset - scrollOffset + 3 + rowHeight / 2, 0, 3328089);
					} else {
						// a non-positive status selects the reason no general can march
						String[] reasons = new String[] { TextLoader.getText(598, "di_无将领", (String[][]) null),
								TextLoader.getText(599, "di_将领无体", (String[][]) null),
								TextLoader.getText(600, "di_将领忙", (String[][]) null),
								TextLoader.getText(601, "di_将领无兵", (String[][]) null) };
						TipDialog.drawTextAt(PageDataStore.getName(entryIndex), panelLeft + 10 + iconWidth, listTop + rowOffset - scrollOffset + 3,
								0, BattleScreen.paletteColors[2]);
						// A status of 0 to -3 picks one of the four reasons by its negated value;
						// any status below -3 would index past the array and throw.
						TipDialog.drawTextAt(reasons[-generalStatus[row]], panelLeft + 10 + iconWidth,
								listTop + rowOffset - scrollOffset + rowHeight / 2, 0, 16711680);
					}

					if (selected != 0) {
						TipDialog.drawPanel(3, panelLeft - 2, rowOffset + listTop - 3 - scrollOffset, listWidth + 4, rowHeight + 6);
					}
				}
			}

			ScriptGraphics.setClip(savedClip[0], savedClip[1], savedClip[2], savedClip[3]);
		}
	}

	public static void setPendingAction(int action) {
		loadedFlag = (byte) action;
	}

	/**
	 * The first byte of the stream is a status. 0 means success and the rest is parsed. -1 means
	 * the item is already collected. Any other value shows a generic failure tip.
	 */
	public static void collectItem(String data) {
		byte status = DataStore.readByte(data);
		TipDialog.setTipVisible(false);
		if (status == 0) {
			ExpeditionPage.parseGameData(data);
			// favoriteFlag is the flag the request was sent with (sendAddFavorite). 0 means the
			// item was added; any other value means it was removed.
			if (favoriteFlag == 0) {
				TipDialog.showTip(TextLoader.getText(2167, "di_收藏成功", (String[][]) null));
			} else {
				TipDialog.showTip(TextLoader.getText(1100, "di_提示删除成功", (String[][]) null));
				// After a removal, pendingCy selects which caller's state is moved on. A value
				// outside 0-4 changes nothing beyond the tip.
				if (CityPanel.pendingCy == 0) {
					CityPanel.enterTimer = 0;
					TipDialog.setTipVisible(false);
				} else if (CityPanel.pendingCy == 1) {
					CityPanel.enterTimer = 19;
				} else if (CityPanel.pendingCy == 2) {
					fiefQueryState = 2;
				} else if (CityPanel.pendingCy == 3) {
					dialogAction = 2;
				} else if (CityPanel.pendingCy == 4) {
					CityPanel.selectState = 0;
				}
			}
		} else if (status == -1) {
			// For an already-collected reply, each pendingCy value puts its caller into a
			// different follow-up state from the one used after a removal.
			if (CityPanel.pendingCy == 0 || CityPanel.pendingCy == 1) {
				CityPanel.enterTimer = 20;
			} else if (CityPanel.pendingCy == 2) {
				fiefQueryState = 10;
			} else if (CityPanel.pendingCy == 3) {
				dialogAction = 10;
			} else if (CityPanel.pendingCy == 4) {
				CityPanel.selectState = 4;
			}

			if (collectResult == 2) {
				RoleManager.setupItemPanel(TextLoader.getText(700, "di_提示您已收藏", (String[][]) null),
						(short) 3300, null, null, (short) 3300, true);
			} else {
				RoleManager.setupItemPanel(TextLoader.getText(700, "di_提示您已收藏", (String[][]) null),
						(short) 3300, null, null, (short) 3300, true);
			}
		} else {
			TipDialog.showTip(TextLoader.getText(558, "di_提示操作失败", (String[][]) null));
		}
	}

	/**
	 * Builds a bit set from the label text: 2 resource, 4 equipment, 8 treasure, 0x10 chest. A
	 * label can set several bits, and 0 means no match or an out-of-range index.
	 */
	static final int getTypeFlags(int index) {
		int flags = 0;
		// The bound is taken from entryNames but the lookup reads entryLabels, so both arrays must
		// be at least as long as the largest index used.
		if (ExpeditionPage.entryNames != null && index < ExpeditionPage.entryNames.length) {
			if (entryLabels[index].indexOf(TextLoader.getText(659, "di_资源", (String[][]) null)) >= 0) {
				// Plain assignment works like OR here because this is the first bit that can be
				// set.
				flags = 2;
			}

			if (entryLabels[index].indexOf(TextLoader.getText(1651, "di_宝物", (String[][]) null)) >= 0) {
				flags |= 8;
			}

			if (entryLabels[index].indexOf(TextLoader.getText(660, "di_宝箱", (String[][]) null)) >= 0) {
				flags |= 0x10;
			}

			if (entryLabels[index].indexOf(TextLoader.getText(661, "di_装备", (String[][]) null)) >= 0) {
				flags |= 4;
			}
		}

		return flags;
	}

	/**
	 * Builds every rectangle from the current screen size. It must run before handleAction, which
	 * reads rowLevels and the button rectangles.
	 */
	static void initLayout() {
		short[] screenSize = BattleScreen.computeScreenSize();
		short frameWidth = screenSize[0];
		short frameHeight = screenSize[1];
		int titleHeight = ScriptResourceApi.getImageHeight(1876, 0);
		ExpeditionPage.frameRect = new short[] { (short) ((ExpeditionPage.screenWidth - frameWidth) / 2),
				(short) ((ExpeditionPage.screenHeight - frameHeight) / 2), (short) frameWidth, (short) frameHeight };
		// The content area is inset 10 pixels on each side and starts 35 pixels below the frame
		// top. Its height loses 70 pixels, which leaves room for the title above and the button
		// row below.
		ExpeditionPage.panelRect = new short[] { (short) (ExpeditionPage.frameRect[0] + 10), (short) (ExpeditionPage.frameRect[1] + 35), (short) (ExpeditionPage.frameRect[2] - 20), (short) (ExpeditionPage.frameRect[3] - 70) };
		// The inner area starts below the title image, so its height shrinks by that image's
		// height plus 10.
		ExpeditionPage.hurdleRect = new short[] { (short) (ExpeditionPage.panelRect[0] + 5), (short) (ExpeditionPage.panelRect[1] + titleHeight + 5), (short) (ExpeditionPage.panelRect[2] - 10), (short) (ExpeditionPage.panelRect[3] - titleHeight - 10) };
		int buttonRowHeight = TipDialog.getFrameWidth(8);
		ExpeditionPage.infoRect = new short[] { (short) (ExpeditionPage.panelRect[0] + ExpeditionPage.panelRect[2] - (ExpeditionPage.barUnit * 2 + 40) - 5), (short) (ExpeditionPage.frameRect[1] + 6 + (ExpeditionPage.panelRect[1] - ExpeditionPage.frameRect[1] - 3 - buttonRowHeight) / 2), (short) (ExpeditionPage.barUnit * 2 + 40), (short) buttonRowHeight };
		ExpeditionPage.leftButtonRect = new short[] { ExpeditionPage.panelRect[0], (short) (ExpeditionPage.panelRect[1] + ExpeditionPage.panelRect[3] + 3), (short) ExpeditionPage.wideButtonWidth, (short) buttonRowHeight };
		ExpeditionPage.rightButtonRect = new short[] { (short) (ExpeditionPage.panelRect[0] + ExpeditionPage.panelRect[2] - (ExpeditionPage.barUnit * 2 + 40) - 2), (short) (ExpeditionPage.panelRect[1] + ExpeditionPage.panelRect[3] + 3), (short) (ExpeditionPage.barUnit * 2 + 40), (short) buttonRowHeight };
		ExpeditionPage.middleButtonRect = new short[] { (short) (ExpeditionPage.panelRect[0] + ExpeditionPage.panelRect[2] / 2 - ExpeditionPage.wideButtonWidth / 2 + 5), (short) (ExpeditionPage.panelRect[1] + ExpeditionPage.panelRect[3] + 3), (short) ExpeditionPage.wideButtonWidth, (short) buttonRowHeight };
		int rowHeight = TipDialog.getFrameWidth(22);
		// Seven rows share the content height, and the space left over is split into 9 gaps. The
		// first row starts two gaps down. For example, a content height of 250 with 30-pixel rows
		// gives (250-210)/9 = 4.
		int rowGap = (ExpeditionPage.panelRect[3] - 7 * rowHeight) / 9;
		int rowWidth = ExpeditionPage.hurdleRect[2] / 2;
		int[] dimensions = new int[] { 7, 4 };
		ExpeditionPage.rowLevels = (short[][]) Array
				.newInstance(Short.TYPE, dimensions);
		int row = 0;
		while (row < 7) {
			// Rows are centred on the whole screen width, not on the content rectangle, and each
			// row is half the inner width.
			ExpeditionPage.rowLevels[row][0] = (short) ((ExpeditionPage.screenWidth - rowWidth) / 2);
			ExpeditionPage.rowLevels[row][1] = (short) (ExpeditionPage.panelRect[1] + rowGap * 2 + (rowHeight + rowGap) * row);
			ExpeditionPage.rowLevels[row][2] = (short) rowWidth;
			ExpeditionPage.rowLevels[row][3] = (short) rowHeight;
			++row;
		}

		// Focus starts on the first row, not on the top button, which is at index 0.
		ExpeditionPage.focusIndex = 1;
		BattleScreen.computeIllustrationRect();
	}

	public static void loadRecords(String data) {
		// A leading status byte of 1 hands the whole stream to PageDataStore. Any other value
		// means the page dimensions and the records follow inline.
		if (DataStore.readByte(data) == 1) {
			PageDataStore.loadAll(data);
			if (ExpeditionPage.attackSlot == 0) {
				ExpeditionPage.cityCount = 0;
			}
		} else {
			ExpeditionPage.pageInfo = new short[] { DataStore.readShort(data), DataStore.readShort(data) };
			// The count is read as a signed byte, so at most 127 records fit. A negative count
			// makes the array allocations below throw.
			byte count = DataStore.readByte(data);
			ExpeditionPage.firstCityIds = new long[count];
			ExpeditionPage.firstCityLevels = new byte[count];
			ExpeditionPage.firstCityNames = new String[count];
			ExpeditionPage.firstCityX = new short[count];
			ExpeditionPage.firstCityY = new short[count];
			ExpeditionPage.recordLevels = new byte[count];
			ExpeditionPage.firstTalentTypes = new byte[count];
			ExpeditionPage.firstTalentBonuses = new byte[count];
			ExpeditionPage.recordAttack = new int[count];
			ExpeditionPage.recordDefense = new int[count];
			ExpeditionPage.firstGuardCount = new int[count];
			ExpeditionPage.firstGuardMax = new int[count];
			ExpeditionPage.firstFiefCount = new int[count];
			ExpeditionPage.firstFiefMax = new int[count];
			ExpeditionPage.firstRoadLevels = new short[count];
			ExpeditionPage.firstWallLevels = new short[count];
			ExpeditionPage.firstLordNames = new String[count];
			ExpeditionPage.firstLordLevels = new byte[count];
			ExpeditionPage.firstCountryNames = new String[count];
			ExpeditionPage.firstCitySuffixes = new String[count];
			ExpeditionPage.recordStartTimes = new long[count];
			ExpeditionPage.recordEndTimes = new long[count];
			ExpeditionPage.firstHelpChances = new byte[count];
			ExpeditionPage.firstHelpRanges = new short[count][];
			ExpeditionPage.firstRewards = new long[count][];
			ExpeditionPage.recordExtraA = new int[count];
			ExpeditionPage.recordExtraB = new int[count];
			int index = 0;
			// Fields are read strictly in stream order. Moving, adding or removing a read shifts
			// every field after it, in this record and in all the records that follow. Each is kept
			// under the name that the attack list and a row's info (applyAttackChoice) read.
			while (index < count) {
				ExpeditionPage.firstCityIds[index] = DataStore.readLong(data);
				ExpeditionPage.firstCityLevels[index] = DataStore.readByte(data);
				ExpeditionPage.firstCityNames[index] = DataStore.readUTF(data);
				ExpeditionPage.firstCityX[index] = DataStore.readShort(data);
				ExpeditionPage.firstCityY[index] = DataStore.readShort(data);
				ExpeditionPage.recordLevels[index] = DataStore.readByte(data);
				ExpeditionPage.firstTalentTypes[index] = DataStore.readByte(data);
				ExpeditionPage.firstTalentBonuses[index] = DataStore.readByte(data);
				ExpeditionPage.recordAttack[index] = DataStore.readInt(data);
				ExpeditionPage.recordDefense[index] = DataStore.readInt(data);
				ExpeditionPage.firstGuardCount[index] = DataStore.readInt(data);
				ExpeditionPage.firstGuardMax[index] = DataStore.readInt(data);
				ExpeditionPage.recordExtraA[index] = DataStore.readInt(data);
				ExpeditionPage.recordExtraB[index] = DataStore.readInt(data);
				ExpeditionPage.firstFiefCount[index] = DataStore.readInt(data);
				ExpeditionPage.firstFiefMax[index] = DataStore.readInt(data);
				ExpeditionPage.firstRoadLevels[index] = DataStore.readShort(data);
				ExpeditionPage.firstWallLevels[index] = DataStore.readShort(data);
				ExpeditionPage.firstLordNames[index] = DataStore.readUTF(data);
				ExpeditionPage.firstLordLevels[index] = DataStore.readByte(data);
				ExpeditionPage.firstCountryNames[index] = DataStore.readUTF(data);
				ExpeditionPage.firstCitySuffixes[index] = DataStore.readUTF(data);
				// values present in the stream but not kept
				DataStore.readShort(data);
				DataStore.readLong(data);
				ExpeditionPage.firstHelpChances[index] = DataStore.readByte(data);
				ExpeditionPage.firstHelpRanges[index] = new short[] { (short) DataStore.readByte(data),
						(short) DataStore.readByte(data) };
				ExpeditionPage.firstRewards[index] = new long[] { DataStore.readLong(data), DataStore.readLong(data),
						DataStore.readLong(data) };
				ExpeditionPage.recordStartTimes[index] = DataStore.readLong(data);
				ExpeditionPage.recordEndTimes[index] = DataStore.readLong(data);
				++index;
			}

			// The record count becomes the city count only on the attack page's first tab. On the
			// others the arrays are filled but the count is left alone.
			if (ExpeditionPage.attackSlot == 0) {
				ExpeditionPage.cityCount = ExpeditionPage.firstCityIds.length;
				refreshAttackList();
			}
		}
	}

	static int handleAction() {
		int result = 0;
		int rowCount = ExpeditionPage.rowLevels.length;
		// Target layout is: index 0 the top button, 1..rowCount the rows, then the left, middle
		// and right buttons. With 7 rows that gives indices 0, 1-7, 8, 9, 10 and an array length
		// of 11.
		short[][] targets = new short[rowCount + 4][];
		targets[0] = ExpeditionPage.infoRect;
		int leftIndex = rowCount + 1;
		targets[leftIndex] = ExpeditionPage.leftButtonRect;
		int middleIndex = rowCount + 2;
		targets[middleIndex] = ExpeditionPage.middleButtonRect;
		int rightIndex = rowCount + 3;
		targets[rightIndex] = ExpeditionPage.rightButtonRect;
		int row = 0;
		while (row < rowCount) {
			targets[row + 1] = ExpeditionPage.rowLevels[row];
			++row;
		}

		// These key states jump focus to the left or right button before the hit test runs. The
		// hit test can then activate that button in the same call.
		if (ScriptSystem.hasState(131072) || ScriptSystem.hasState(32)) {
			ExpeditionPage.focusIndex = leftIndex;
			TipDialog.startPressDelay();
			ScriptSystem.resetCounters();
		} else if (ScriptSystem.hasState(262144) || BattleScreen.pollRectTouch() == 1) {
			ExpeditionPage.focusIndex = rightIndex;
			TipDialog.startPressDelay();
			ScriptSystem.resetCounters();
		}

		// The hit code has three ranges. 100 or more means the target at hit-100 was activated. 0
		// up to the target count means focus only moves there. -100 or less means focus moves to
		// -hit-100 without activating it.
		int hit = ExpeditionPage.findRowIndex(ExpeditionPage.focusIndex, targets);
		if (hit >= 100) {
			hit -= 100;
			ExpeditionPage.focusIndex = hit;
			if (ExpeditionPage.focusIndex == 0) {
				ExpeditionPage.buildAdjustPanel(1);
				ExpeditionPage.screenMode = 15;
				BattleScreen.flushPending = true;
			} else if (ExpeditionPage.focusIndex == 6) {
				lastArg = 1;
				resetBattleState();
			} else if (ExpeditionPage.focusIndex == leftIndex) {
				BattleView.setMapId(expedId);
				BattleView.refresh();
				BattleView.setTab(2);
				SceneManager.setScene(12);
			} else if (ExpeditionPage.focusIndex == middleIndex) {
				BattleScreen.flushPending = true;
				if (BattleScreen.itemNames != null && BattleScreen.itemNames[4] != null) {
					ExpeditionPage.screenMode = 16;
					BattleScreen.showIlluPanel(BattleScreen.itemNames[4], (short) 3503, null, 0);
				} else {
					TipDialog.showTip(TextLoader.getText(53, "di_联网数据请求", (String[][]) null));
					BattleScreen.requestUseItem((byte) 4);
				}
			} else {
				// Activating the right button returns 0. Every other path falls through to return
				// -1.
				if (ExpeditionPage.focusIndex == rightIndex) {
					ScriptSystem.resetCounters();
					return result;
				}

				lastArg = 0;
				if (computeChecksum(expedId, ExpeditionPage.lastArg) > 0) {
				}

				if (ExpeditionPage.focusIndex == 1) {
					setSlot(1,
							CityTable.getParentId(PageDataStore.getParentId(ExpeditionPage.selectedIndex4)),
							CityTable.getOwnerId(PageDataStore.getParentId(ExpeditionPage.selectedIndex4)));
				} else if (ExpeditionPage.focusIndex == 2) {
					setSlot(0,
							CityTable.getParentId(PageDataStore.getParentId(ExpeditionPage.selectedIndex4)),
							CityTable.getOwnerId(PageDataStore.getParentId(ExpeditionPage.selectedIndex4)));
				} else if (ExpeditionPage.focusIndex == 3) {
					TreasurePage.openWithMode(0);
					ExpeditionPage.screenMode = 6;
				} else if (ExpeditionPage.focusIndex == 4) {
					resetState();
				} else if (ExpeditionPage.focusIndex == 5) {
					ExpeditionPage.reset();
				} else if (ExpeditionPage.focusIndex == 6) {
					ExpeditionPage.resetBattleState();
				} else if (ExpeditionPage.focusIndex == 7) {
					ExpeditionPage.reset2();
				}
			}
		} else if (hit >= 0 && hit < targets.length) {
			ExpeditionPage.focusIndex = hit;
		} else if (hit <= -100) {
			ExpeditionPage.focusIndex = -hit - 100;
		}

		return -1;
	}

	/**
	 * Turns the bits from getTypeFlags back into text in a fixed order: resource, equipment,
	 * treasure, chest. A separator goes only between names. For example, 0x12 gives the resource
	 * name, a separator, then the chest name. Flags 0 give an empty string.
	 */
	static final String describeTypeFlags(int flags) {
		String text = "";
		if ((flags & 2) > 0) {
			text = "" + TextLoader.getText(659, "di_资源", (String[][]) null);
		}

		if ((flags & 4) > 0) {
			if (!text.equals("")) {
				text = text + "、";
			}

			text = text + TextLoader.getText(661, "di_装备", (String[][]) null);
		}

		if ((flags & 8) > 0) {
			if (!text.equals("")) {
				text = text + "、";
			}

			text = text + TextLoader.getText(1651, "di_宝物", (String[][]) null);
		}

		if ((flags & 0x10) > 0) {
			if (!text.equals("")) {
				text = text + "、";
			}

			text = text + TextLoader.getText(660, "di_宝箱", (String[][]) null);
		}

		return text;
	}

	/**
	 * Reads the same per-record layout as the inline branch of loadRecords, but with no leading
	 * status byte and no page dimensions. The count becomes the city count only on the second tab.
	 */
	public static void loadSecondaryRecords(String data) {
		// Signed byte count, so the same 127 limit and the same negative-count failure as
		// loadRecords apply.
		byte count = DataStore.readByte(data);
		ExpeditionPage.secondCityIds = new long[count];
		ExpeditionPage.secondCityLevels = new byte[count];
		ExpeditionPage.secondCityNames = new String[count];
		ExpeditionPage.secondCityX = new short[count];
		ExpeditionPage.secondCityY = new short[count];
		ExpeditionPage.secondLevels = new byte[count];
		ExpeditionPage.secondTalentTypes = new byte[count];
		ExpeditionPage.secondTalentBonuses = new byte[count];
		ExpeditionPage.secondAttack = new int[count];
		ExpeditionPage.secondDefense = new int[count];
		ExpeditionPage.secondGuardCount = new int[count];
		ExpeditionPage.secondGuardMax = new int[count];
		ExpeditionPage.secondFiefMax = new int[count];
		ExpeditionPage.secondFiefCount = new int[count];
		ExpeditionPage.secondWallLevels = new short[count];
		ExpeditionPage.secondRoadLevels = new short[count];
		ExpeditionPage.secondLordNames = new String[count];
		ExpeditionPage.secondLordLevels = new byte[count];
		ExpeditionPage.secondCountryNames = new String[count];
		ExpeditionPage.secondCitySuffixes = new String[count];
		ExpeditionPage.secondStartTimes = new long[count];
		ExpeditionPage.secondEndTimes = new long[count];
		ExpeditionPage.secondHelpChances = new byte[count];
		ExpeditionPage.secondHelpRanges = new short[count][];
		ExpeditionPage.secondRewards = new long[count][];
		ExpeditionPage.secondExtraA = new int[count];
		ExpeditionPage.secondExtraB = new int[count];
		int index = 0;
		// Each field under the name that the attack list's second tab and a row's info read.
		while (index < count) {
			ExpeditionPage.secondCityIds[index] = DataStore.readLong(data);
			ExpeditionPage.secondCityLevels[index] = DataStore.readByte(data);
			ExpeditionPage.secondCityNames[index] = DataStore.readUTF(data);
			ExpeditionPage.secondCityX[index] = DataStore.readShort(data);
			ExpeditionPage.secondCityY[index] = DataStore.readShort(data);
			ExpeditionPage.secondLevels[index] = DataStore.readByte(data);
			ExpeditionPage.secondTalentTypes[index] = DataStore.readByte(data);
			ExpeditionPage.secondTalentBonuses[index] = DataStore.readByte(data);
			ExpeditionPage.secondAttack[index] = DataStore.readInt(data);
			ExpeditionPage.secondDefense[index] = DataStore.readInt(data);
			ExpeditionPage.secondGuardCount[index] = DataStore.readInt(data);
			ExpeditionPage.secondGuardMax[index] = DataStore.readInt(data);
			ExpeditionPage.secondExtraA[index] = DataStore.readInt(data);
			ExpeditionPage.secondExtraB[index] = DataStore.readInt(data);
			ExpeditionPage.secondFiefCount[index] = DataStore.readInt(data);
			ExpeditionPage.secondFiefMax[index] = DataStore.readInt(data);
			ExpeditionPage.secondRoadLevels[index] = DataStore.readShort(data);
			ExpeditionPage.secondWallLevels[index] = DataStore.readShort(data);
			ExpeditionPage.secondLordNames[index] = DataStore.readUTF(data);
			ExpeditionPage.secondLordLevels[index] = DataStore.readByte(data);
			ExpeditionPage.secondCountryNames[index] = DataStore.readUTF(data);
			ExpeditionPage.secondCitySuffixes[index] = DataStore.readUTF(data);
			// values present in the stream but not kept
			DataStore.readShort(data);
			DataStore.readLong(data);
			ExpeditionPage.secondHelpChances[index] = DataStore.readByte(data);
			ExpeditionPage.secondHelpRanges[index] = new short[] { (short) DataStore.readByte(data),
					(short) DataStore.readByte(data) };
			ExpeditionPage.secondRewards[index] = new long[] { DataStore.readLong(data), DataStore.readLong(data),
					DataStore.readLong(data) };
			ExpeditionPage.secondStartTimes[index] = DataStore.readLong(data);
			ExpeditionPage.secondEndTimes[index] = DataStore.readLong(data);
			++index;
		}

		if (ExpeditionPage.attackSlot == 1) {
			ExpeditionPage.cityCount = ExpeditionPage.secondCityIds.length;
			refreshAttackList();
		}
	}

    static final int getSlotFlags(int i) {
        int i2 = 0;
        if (countryNames != null && i < countryNames.length) {
            if (fiefStone[i] > 0 || fiefIron[i] > 0) {
                i2 = 2;
            }
            int j = 0;
            while (j < buildTypes.length) {
                i2 = buildTypes[i][j] == 1 ? i2 | 4 : PageData2.getFlag(buildIds[i][j]) == 3 ? i2 | 16 : i2 | 8;
                j++;
            }
        }
        return i2;
    }

    static void drawMenu2() {

        drawFiefInfo();
        BattleScreen.drawIlluImage();

        TipDialog.drawPanel(4, panelRect[0], panelRect[1], panelRect[2], panelRect[3]);

        int n = rowLevels.length;
        for (int i = 0; i < n; i++) {

            TipDialog.drawCenteredFrame(rowLevels[i][0], rowLevels[i][1], 22, rowLevels[i][2], EMPTY_SHORTS[i], focusIndex == i + 1);
        }

        TipDialog.drawCenteredFrame(infoRect[0], infoRect[1], 8, infoRect[2], 2548, focusIndex == 0);

        TipDialog.drawCenteredFrame(leftButtonRect[0], leftButtonRect[1], 8, leftButtonRect[2], 2680, focusIndex == 8);

        TipDialog.drawCenteredFrame(middleButtonRect[0], middleButtonRect[1], 8, middleButtonRect[2], 3503, focusIndex == 9);

        if (Platform2.getPlatform() == 0 && ScriptManager.getStatusCode() == 0) {
            TipDialog.drawNumber(9, 1, -1, leftButtonRect[0], leftButtonRect[1] + leftButtonRect[3] - TipDialog.getFrameWidth(9), true);
        }
        TipDialog.drawCenteredFrame(rightButtonRect[0], rightButtonRect[1], 8, rightButtonRect[2], 2547, focusIndex == 10);
    }

    public static void showResult(String data) {

        valueB = DataStore.readInt(data);
        valueA = DataStore.readInt(data);
        TipDialog.setTipVisible(false);
        String msgDate = TextLoader.getText(701, "", new String[][]{{"", detectCondition}, {"", valueB + ""}, {"", TipDialog.formatDuration((long) valueA)}, {"", detectCondition}});
        TipDialog.showTipWithType(msgDate, 0);
    }

    static int update3() {
        int sele;
        // a march gone under the menu's tip leaves as without it (runStateMachine's check)
        if (TipDialog.visible && (phase != 4 || expedStep != 11 || ScriptData.findIndexByKey(expedId) >= 0)) {

            if (TipDialog.processTip() >= 0) {
                TipDialog.visible = false;
            }
        } else {
            if (phase == 0) {
                return handleInput2();
            }
            if (phase == 2) {
                return updateSelection();
            }
            if (phase == 4) {

                sele = runStateMachine();
                if (sele == 0) {
                    phase = 0;
                    setSlot(inputMode, slotIndex, flag);
                } else if (sele == -100) {
                    return -100;
                }
            } else if (phase == 8) {
                sele = applyCoordinateInput();
                if (sele != 0) {
                    return sele;
                }
                phase = 0;
            } else if (phase == 10) {

                sele = BattleInfoPanel.update();
                if (sele != 0) {
                    return sele;
                }
                phase = 0;
            } else if (phase == 12) {

                sele = CopyerPanel.tick();
                if (sele != 0) {
                    return sele;
                }
                phase = 0;
            }
        }
        return -1;
    }

    public static void setTab(int initState2) {
        initState = (byte) initState2;
    }

    public static void applyCoinReward(String data) {

        byte type = DataStore.readByte(data);
        DataStore.readInt(data);
        DataStore.readLong(data);
        Role.setCoin(DataStore.readLong(data));
        if (type == 0) {
            TipDialog.setTipVisible(false);
        } else {
            TipDialog.showDialog(type, "", (byte) 0);
        }
    }

    static void draw() {

        if (phase == 0) {
            drawPanel();
        } else if (phase == 2) {
            drawDetailPanel();
        } else if (phase == 4) {
            finishPending();
        } else if (phase == 8) {
            drawPanel();
            drawCoordinateInput();
        } else if (phase == 10) {
            drawPanel();
            BattleInfoPanel.draw();
        } else if (phase == 12) {
            drawPanel();
            CopyerPanel.update();
        }
        if (TipDialog.visible) {
            TipDialog.paint();
        }
    }

    public static void requestEnemyCountries(int mode) {

        cityNames = null;
        DataStore.openOutput("reqEnemyCountryList");
        DataStore.writeByte("reqEnemyCountryList", (byte) mode);
        byte[] bs = DataStore.getOutputBytes("reqEnemyCountryList");
        DataStore.closeOutput("reqEnemyCountryList");
        PacketBuffer.addPacket((short) 5456, bs);
    }

    public static void readEnemyCountries(String data) {

        countA = DataStore.readByte(data);
        countB = DataStore.readByte(data);
        byte n = DataStore.readByte(data);
        int i=0;
        cityNames = new String[n];
        cityCodes = new String[n];
        cityCounts = new short[n];

        for (i = 0; i < n; i++) {
            cityNames[i] = DataStore.readUTF(data);
            cityCodes[i] = DataStore.readUTF(data);
            cityCounts[i] = DataStore.readShort(data);
        }
        if (captureStep2 == 0) {

            actionParam = cityNames.length;
            updateCountryList();
        }
    }

    static void resetPoint() {

        TabBar.removeTab("point");
        int itemLevel = lastIndex == 0 ? 2337 : 2336;

        short[][] itemIcons = detailRects;

        if (TabBar.addTab("point", new short[]{panelRect[0], panelRect[1], panelRect[2], panelRect[3]})) {

            TabBar.addItem("point", itemIcons[0], null);
            TabBar.addItem("point", itemIcons[1], null);
            TabBar.addItem("point", itemIcons[2], null);
        }

        attackMode = -1;
    }

    static void setSubMode(int mode) {
        subMode2 = (byte) mode;
    }

    public static void readUnitList(String data) {

        byte type = DataStore.readByte(data);
        int n=0;

        if (type == 0) {

            pendingMsg = DataStore.readUTF(data);
            fiefKey = DataStore.readUTF(data);
            countA = DataStore.readByte(data);
            countB = DataStore.readByte(data);
            n = DataStore.readByte(data);
            fiefNames = new String[n];
            fiefKinds = new byte[n];
            fiefX3 = new short[n];
            fiefY3 = new short[n];
            fiefCounts = new short[n];

            for (int i = 0; i < n; i++) {
                fiefNames[i] = DataStore.readUTF(data);
                fiefKinds[i] = DataStore.readByte(data);
                fiefX3[i] = DataStore.readShort(data);
                fiefY3[i] = DataStore.readShort(data);
                fiefCounts[i] = DataStore.readShort(data);
            }
            if (captureStep2 == 0) {
                actionParam = fiefNames.length;
                updateCountryList();
            }
        } else if (captureStep2 == 0) {
            actionParam = -1;
        }
    }

    static int handleInput2() {
        int state = TipDialog.getPressDelayState();

        if (state == 0) {

            byte prevMode = attackMode;
            TabBar.handleInput("point", 3);
            attackMode = (byte) TabBar.getSelectedIndex("point");
            if (attackMode != prevMode) {

                if (attackMode == 0) {
                    layoutButtons();
                } else if (attackMode != 1 && attackMode != 2) {
                } else {
                    if ((attackMode == 2) && hurdleText.equals("")) {
                        adjusting = true;
                        BattleScreen.requestUseItem((byte) 10);
                    }
                    showHurdleWindow();
                }
            } else if (attackMode == 0) {
                return handleSelection();
            } else {
                if (attackMode == 1 || attackMode == 2) {
                    return handleHurdleInput();
                }
            }
        }

        if (state == 2) {
            if (attackMode == 0) {
                return runFiefList();
            }
            if (attackMode == 1 || attackMode == 2) {
                return confirmHurdle();
            }
        }

        if (loaded) {
            TipDialog.enableGlass();
        }
        return -1;
    }

    public static void readRewardList(String data) {

        byte type = DataStore.readByte(data);
        if (type == 0) {
            pendingTarget = DataStore.readUTF(data);
            rankA = DataStore.readShort(data);
            rankB = DataStore.readShort(data);
            ownerName2 = DataStore.readUTF(data);
            countA = DataStore.readInt(data);
            countB = DataStore.readInt(data);
            byte n = DataStore.readByte(data);
            memberIds = new long[n];
            memberNames = new String[n];
            memberTitles = new String[n];
            memberKinds = new byte[n];
            memberLevels = new byte[n];
            memberStates = new byte[n];
            memberFlags = new byte[n];

            for (int i = 0; i < n; i++) {
                memberIds[i] = DataStore.readLong(data);
                memberNames[i] = DataStore.readUTF(data);
                memberKinds[i] = DataStore.readByte(data);
                memberTitles[i] = DataStore.readUTF(data);
                memberLevels[i] = DataStore.readByte(data);
                memberStates[i] = DataStore.readByte(data);
                // a state of 100 or more carries an extra flag
                if (memberStates[i] >= 100) {
                    memberStates[i] -= 100;
                    memberFlags[i] = 1;
                }
            }
            TipDialog.setTipVisible(false);
            if (loadedFlag == 0) {
                BattleView.waiting = false;
                BattleView.changeState(0, 4);
            } else if (loadedFlag == 1) {
                if (screenMode == 2) {
                    if (captureStep2 == 0) {
                        actionParam = memberNames.length;
                        updateCountryList();
                    }
                } else if (screenMode == 5 && selectedFlag == 0) {
                    totalCount = memberNames.length;
                    prepareSlots();
                }
            }
        } else {
            TipDialog.setTipVisible(false);
            if (loadedFlag == 0) {
                BattleView.waiting = false;
                BattleView.changeState(0, 4);
            } else if (loadedFlag == 1) {
                if (screenMode == 2) {
                    if (captureStep2 == 0) {
                        actionParam = 0;
                    }
                } else if (screenMode == 5 && selectedFlag == 0) {
                    totalCount = 0;
                }
            }
        }
    }

    static void drawPanel() {

        drawFiefInfo();

        TipDialog.drawPanel(4, panelRect[0], panelRect[1] + TipDialog.getFrameWidth(4), panelRect[2], panelRect[3] - TipDialog.getFrameWidth(4));
        TabBar.render("point");
        if (attackMode == 0) {
            drawList();
        } else if (attackMode == 1 || attackMode == 2) {
            drawHurdle();

            if (attackMode == 2 && adjusting) {
                TipDialog.enableGlass();
            }
        }
    }

    public static void readEventList(String data) {
        // Each row's fields under the names that the capture list and its next level read (actionNames,
        // the status, the country's name, code and icon), which nothing else filled.
        byte n = DataStore.readByte(data);
        actionNames = new String[n];
        eventKinds = new byte[n];
        countryStatus = new byte[n];
        countryNames2 = new String[n];
        countryCodes = new String[n];
        eventLevels = new byte[n];
        countryIcons = new short[n];

        for (int i = 0; i < n; i++) {
            actionNames[i] = DataStore.readUTF(data);
            eventKinds[i] = DataStore.readByte(data);
            countryStatus[i] = DataStore.readByte(data);
            countryNames2[i] = DataStore.readUTF(data);
            countryCodes[i] = DataStore.readUTF(data);
            eventLevels[i] = DataStore.readByte(data);
            countryIcons[i] = DataStore.readShort(data);
        }
        if (captureStep2 == 1) {
            actionParam = actionNames.length;
            updateCountryList();
        }
    }

    static void layoutButtons() {
        ListManager.removeList("point");
        if (ListManager.addList("point", new short[]{hurdleRect[0], hurdleRect[1], (short) (hurdleRect[2] - 10), (short) (hurdleRect[3] - 3)}) == 0) {
            for (int i = 0; i < entryCount; i++) {
                ListManager.appendItem("point", 60);
            }
        }

        String[] items = new String[]{"", "", "", "", "", ""};
        short[] iconIds = new short[]{2604, 2612, 2617, 2612, 2617, 2547};

        int edge = 0;
        int interval = 0;
        int btnSize = 0;
        int y = panelRect[1] + panelRect[3] + 2;


        if (BattleScreen.screenWidth <= 240) {
            edge = hurdleRect[0] - 10 + 5;
            btnSize = barUnit * 2 + 20;
            interval = (panelRect[2] - btnSize * 5 - (buttonWidth - 10) - 10) / 5;
        } else if (BattleScreen.getLayoutMode() != 0) {
            edge = hurdleRect[0] - 10 + 15;
            btnSize = barUnit * 2 + 30;
            interval = (panelRect[2] - btnSize * 5 - (buttonWidth - 10) - 10) / 5;
        } else {
            edge = hurdleRect[0] - 10;
            btnSize = barUnit * 2 + 30;
            interval = (panelRect[2] - btnSize * 5 - (buttonWidth - 10) - 10) / 5;
        }


        int gap = 10;

        ItemGroups.removeGroup("point", true);
        ItemGroups.addGroup("point");

        for (int i = 0; i < iconIds.length; i++) {
            if (i == iconIds.length - 1) {
                CommandBuffer.addCommandWithText(items[i], 8, iconIds[i], iconIds[i], "", 10 + btnSize);
            } else if (i == 0) {
                CommandBuffer.addCommandWithText(items[i], 8, iconIds[i], iconIds[i], "", 10 + btnSize);
            } else {
                CommandBuffer.addCommandWithText(items[i], 8, iconIds[i], iconIds[i], "", btnSize);
            }
        }

        for (int i = 0; i < items.length; i++) {
            ItemGroups.addPositionedItem("point", items[i], edge + (btnSize + interval) * i + (i == 0 ? 0 : gap), y);
        }
        selectedIndex = 0;
        focusState = FLAG_ON;
    }

    public static void readTaskList(String data) {

        byte type = DataStore.readByte(data);
        if (type == 0) {
            taskTitle = DataStore.readUTF(data);
            taskNote = DataStore.readUTF(data);
            byte n = DataStore.readByte(data);
            int n2=0;
            armyA = new long[n];
            guardNames = new String[n];
            guardLevels = new byte[n];
            nameH = new String[n];
            levelH = new short[n];
            levelI = new short[n];
            kindH = new byte[n];


            for (int i = 0; i < n; i++) {
                armyA[i] = DataStore.readLong(data);
                guardNames[i] = DataStore.readUTF(data);
                guardLevels[i] = DataStore.readByte(data);
                nameH[i] = DataStore.readUTF(data);
                n2 = DataStore.readByte(data);
                kindH[i] = (byte) n2;
                levelH[i] = DataStore.readShort(data);
                levelI[i] = DataStore.readShort(data);
            }

            if (captureStep2 == 1) {
                actionParam = guardNames.length;
                updateCountryList();
            }
        } else if (captureStep2 == 1) {
            actionParam = 0;
        }
    }

    static int handleSelection() {
        if ((ScriptSystem.hasState(1) || ScriptSystem.hasFlag(1)) && ItemGroups.getSelectedIndex("point") == 0 && focusState == 1) {

            focusState = 0;
            ScriptSystem.resetCounters();
        }

        if (ScriptSystem.hasState(32)) {
            focusState = FLAG_ON;
            TipDialog.startPressDelay();
            ItemGroups.setSelectedIndex("point", 1);
            ScriptSystem.resetCounters();
        } else if (ScriptSystem.hasState(2048)) {
            focusState = FLAG_ON;
            TipDialog.startPressDelay();
            ItemGroups.setSelectedIndex("point", 2);
            ScriptSystem.resetCounters();
        } else if (ScriptSystem.hasState(128)) {
            focusState = FLAG_ON;
            TipDialog.startPressDelay();
            ItemGroups.setSelectedIndex("point", 3);
            ScriptSystem.resetCounters();
        } else if (ScriptSystem.hasState(512)) {
            focusState = FLAG_ON;
            TipDialog.startPressDelay();
            ItemGroups.setSelectedIndex("point", 4);
            ScriptSystem.resetCounters();
        } else if (ScriptSystem.hasState(262144)) {
            focusState = FLAG_ON;
            TipDialog.startPressDelay();
            ItemGroups.setSelectedIndex("point", ItemGroups.getFreeItemSlot("point") - 1);
            ScriptSystem.resetCounters();
        } else if (ScriptSystem.hasState(131072)) {
            focusState = FLAG_ON;
            TipDialog.startPressDelay();
            ItemGroups.setSelectedIndex("point", 0);
            ScriptSystem.resetCounters();
        }


        String result = ItemGroups.moveSelection("point", focusState == FLAG_ON ? 3 : 2);
        if (result.endsWith("2")) {
            ScriptSystem.resetCounters();
            return runFiefList();
        }
        if (result.endsWith(FLAG_ON + "")) {
            focusState = FLAG_ON;
            ScriptSystem.resetCounters();
            return -1;
        }

        int index = ListManager.updateInput("point", focusState != 0 ? 2 : 3);
        if (index >= 10000) {
            selectedIndex = index - 10000;

            return runFiefList();
        }
        if (index > -100) {
            if (index < entryCount) {
                if (index != -1) {
                    selectedIndex = index;
                }
            } else if (index == entryCount) {
                focusState = FLAG_ON;
                ScriptSystem.resetCounters();
            }
        } else {
            focusState = 0;
            selectedIndex = -index - 100;
            ScriptSystem.resetCounters();
        }

        if (loaded) {
            TipDialog.enableGlass();
        }

        return -1;
    }

    public static void readMissionList(String data) {

        byte n = DataStore.readByte(data);

        armyB = new long[n];
        missionNames = new String[n];
        missionDescs = new String[n];
        missionKinds = new byte[n];
        flagC = new byte[n];
        missionStates = new byte[n];
        missionIcons = new String[n];
        levelF = new short[n];
        idF = new short[n];
        missionNotes = new String[n];
        flagD = new byte[n];

        for (int i = 0; i < n; i++) {
            armyB[i] = DataStore.readLong(data);
            missionNames[i] = DataStore.readUTF(data);
            missionDescs[i] = DataStore.readUTF(data);
            flagC[i] = DataStore.readByte(data);
            missionNotes[i] = DataStore.readUTF(data);
            missionKinds[i] = DataStore.readByte(data);
            missionStates[i] = DataStore.readByte(data);
            if (missionStates[i] >= 100) {
                missionStates[i] -= 100;
                flagD[i] = 1;
            }
            missionIcons[i] = DataStore.readUTF(data);
            levelF[i] = DataStore.readShort(data);
            idF[i] = DataStore.readShort(data);
        }
        if (captureStep2 == 2) {
            actionParam = armyB.length;
            updateCountryList();
        }
    }

    /*
     * Expedition page: paging and drawing of the "point" list, the option dialog and the loading of
     * the page's data tables.
     */
    static int runFiefList() {
        if (focusState == 0) {
            phase = 2;
            initDetail();
            BattleScreen.flushPending = true;
            ScriptSystem.resetCounters();
        } else {
            byte idx = ItemGroups.getSelectedIndex("point");
            if (idx == 5) {
                return 0;
            }

            if (idx == 0) {
                phase = 8;
                drawDialog();
            } else {
                // Buttons 1..4 page the point matrix by 6 in either direction.
                if (idx == 1) {
                    if (posB - 6 > 0) {
                        posB -= 6;
                    } else {
                        posB = 0;
                        TipDialog.showTip(TextLoader.getText(602, "", (String[][]) null));
                    }
                } else if (idx == 2) {
                    if (posB - -6 < expedStatusB) {
                        posB -= -6;
                    } else {
                        posB = expedStatusB;
                        TipDialog.showTip(TextLoader.getText(603, "", (String[][]) null));
                    }
                } else if (idx == 3) {
                    if (posA - 6 > 0) {
                        posA -= 6;
                    } else {
                        posA = 0;
                        TipDialog.showTip(TextLoader.getText(604, "", (String[][]) null));
                    }
                } else if (idx == 4) {
                    if (posA - -6 < expedStatusA) {
                        posA -= -6;
                    } else {
                        posA = expedStatusA;
                        TipDialog.showTip(TextLoader.getText(605, "", (String[][]) null));
                    }
                }

                if (idx != 0) {
                    if (inputMode == 1) {
                        sendReqThiefList(posA, posB);
                    } else if (inputMode == 0) {
                        requestResourceList(posA, posB);
                    }
                    // Rebuild the list empty; rows are added once the reply arrives.
                    entryCount = 0;
                    ListManager.removeList("point");
                    short[] listRect = new short[] {
                            hurdleRect[0], hurdleRect[1],
                            (short) (hurdleRect[2] - 10), (short) (hurdleRect[3] - 3)
                    };
                    if (ListManager.addList("point", listRect) == 0) {
                        for (int i = 0; i < entryCount; i++) {
                            ListManager.appendItem("point", 60);
                        }
                    }
                    loaded = true;
                }
            }
        }
        return -1;
    }

    static void drawList() {
        int contentY;
        if (entryCount > 0) {
            short contentX = hurdleRect[0];
            contentY = hurdleRect[1] + 3 - ListManager.getStats("point")[4];
            short contentW = ListManager.getStats("point")[2];
            int rowH;
            rowH = ListManager.getStats("point")[5] / entryCount - 3;
            ListManager.drawList("point", hurdleRect[0] + hurdleRect[2] - 5, hurdleRect[1], hurdleRect[3]);

            int[] savedClip = ScriptGraphics.getClip();
            ScriptGraphics.setClip(hurdleRect[0], hurdleRect[1] - 3, hurdleRect[2], hurdleRect[3]);
            for (int i = 0; i < entryCount; i++) {
                int itemTop = ListManager.itemOffset("point", i);
                // Only rows inside the visible part of the list are drawn.
                if (itemTop - ListManager.getStats("point")[4] <= hurdleRect[3]
                        && itemTop - ListManager.getStats("point")[4] + rowH > 0) {
                    TipDialog.drawPanel(5, contentX, contentY + itemTop, contentW, rowH);
                    short icon = TipDialog.getArrowIcon(
                        inputMode == 0 ? PageData3.getValue(fiefTypes[i]) : entryIcons[i], 0);
                    ScriptResourceApi.drawImage(icon, contentX + 5, contentY + itemTop + (rowH - ScriptResourceApi.getImageHeight(icon, 0)) / 2, 0);
                    int iconW = ScriptResourceApi.getImageWidth(icon, 0);
                    String primaryLabel = "";
                    String detailLabel = "";
                    short lv = -1;
                    short type = -1;
                    int countTotal = 0;
                    if (inputMode == 0) {
                        primaryLabel = TextLoader.getText(
                            2267, "",
                            new String[][] {
                                {"", "" + extraLevels[i]}
                            }) + countryNames[i];
                        for (int j = 0; j < extraSizes[i].length; j++) {
                            countTotal += extraSizes[i][j];
                        }
                        detailLabel = extraTitles[i] == null
                                ? TextLoader.getText(2092, "", (String[][]) null)
                                                + "" + TextLoader.getText(2043, "", (String[][]) null)
                                : TextLoader.getText(2092, "", (String[][]) null) + "" + extraTitles[i]
                                        + "(" + fiefLeaders[i] + ")";
                        lv = extraX[i];
                        type = extraY[i];
                    } else if (inputMode == 1) {
                        primaryLabel = entryNames[i];
                        for (int j = 0; j < subCounts[i].length; j++) {
                            countTotal += subCounts[i][j];
                        }
                        detailLabel = describeTypeFlags(getTypeFlags(i));
                        lv = entryLevels[i];
                        type = entryFlags[i];
                    }
                    TipDialog.drawTextAt(primaryLabel + "(" + lv + "," + type + ")", contentX + 5 + iconW + barUnit,
                        contentY + itemTop, 0, 13421772);
                    TipDialog.drawTextAt(TextLoader.getText(1981, "", (String[][]) null) + ":",
                        contentX + 5 + iconW + barUnit, contentY + itemTop + rowH / 3, 0, 3328089);
                    TipDialog.drawTextAt("" + countTotal, contentX + 5 + iconW + barUnit
                            + ScriptGraphics.getTextWidth(TextLoader.getText(1981, "", (String[][]) null) + ":"),
                            contentY + itemTop + rowH / 3, 0, 3328089);
                    TipDialog.drawTextAt(detailLabel, contentX + 5 + iconW + barUnit,
                        contentY + itemTop + rowH * 2 / 3, 0, 3328089);
                    if (selectedIndex == i && focusState == 0) {
                        TipDialog.drawPanel(3, contentX - 2, contentY + itemTop - 3, contentW + 4, rowH + 6);
                    }
                }
            }
            ScriptGraphics.setClip(savedClip[0], savedClip[1], savedClip[2], savedClip[3]);
        } else {
            TipDialog.drawPanel(5, hurdleRect[0], hurdleRect[1] + 2, hurdleRect[2], hurdleRect[3]);
            TipDialog.drawTextAt(loaded ? TextLoader.getText(53, "", (String[][]) null)
                    : TextLoader.getText(606, "", (String[][]) null), hurdleRect[0] + 5,
                hurdleRect[1] + 5, 0, 8321219);
        }

        ItemGroups.drawGroup("point", focusState == 1, false);
    }

    public static void loadTables(String key) {
        int i = 0;

        {
            byte n = DataStore.readByte(key);
            fieldIds = new long[n];
            bytesE = new byte[n];
            fieldNames = new String[n];
            fieldX = new short[n];
            fieldY = new short[n];
            bytesF = new byte[n];
            bytesG = new byte[n];
            bytesH = new byte[n];
            intsA = new int[n];
            intsB = new int[n];
            intsC = new int[n];
            intsD = new int[n];
            intsE = new int[n];
            intsF = new int[n];
            rosterRectB = new short[n];
            rosterRectC = new short[n];
            fieldLords = new String[n];
            bytesI = new byte[n];
            rosterOwners = new String[n];
            rosterTitles = new String[n];
            targetLevels = new int[n];
            targetLancers = new int[n];
            for (i = 0; i < n; i++) {
                fieldIds[i] = DataStore.readLong(key);
                bytesE[i] = DataStore.readByte(key);
                fieldNames[i] = DataStore.readUTF(key);
                fieldX[i] = DataStore.readShort(key);
                fieldY[i] = DataStore.readShort(key);
                bytesF[i] = DataStore.readByte(key);
                bytesG[i] = DataStore.readByte(key);
                bytesH[i] = DataStore.readByte(key);
                intsA[i] = DataStore.readInt(key);
                intsB[i] = DataStore.readInt(key);
                intsC[i] = DataStore.readInt(key);
                intsD[i] = DataStore.readInt(key);
                targetLevels[i] = DataStore.readInt(key);
                targetLancers[i] = DataStore.readInt(key);
                intsF[i] = DataStore.readInt(key);
                intsE[i] = DataStore.readInt(key);
                rosterRectC[i] = DataStore.readShort(key);
                rosterRectB[i] = DataStore.readShort(key);
                fieldLords[i] = DataStore.readUTF(key);
                bytesI[i] = DataStore.readByte(key);
                rosterOwners[i] = DataStore.readUTF(key);
                rosterTitles[i] = DataStore.readUTF(key);
                // Skipped values.
                DataStore.readShort(key);
                DataStore.readLong(key);
            }
        }

        {
            byte n = DataStore.readByte(key);
            longValsA = new long[n];
            sideNamesB = new String[n];
            sideTitlesB = new String[n];
            bytesC = new byte[n];
            bytesA = new byte[n];
            bytesB = new byte[n];
            bytesD = new byte[n];
            sideOwnersB = new String[n];
            shortsA = new short[n];
            shortsB = new short[n];
            sideTagsB = new String[n];
            for (i = 0; i < n; i++) {
                longValsA[i] = DataStore.readLong(key);
                sideNamesB[i] = DataStore.readUTF(key);
                sideTitlesB[i] = DataStore.readUTF(key);
                bytesA[i] = DataStore.readByte(key);
                sideTagsB[i] = DataStore.readUTF(key);
                bytesC[i] = DataStore.readByte(key);
                bytesD[i] = DataStore.readByte(key);
                if (bytesD[i] >= 100) {
                    bytesB[i] -= 100;
                }
                sideOwnersB[i] = DataStore.readUTF(key);
                shortsA[i] = DataStore.readShort(key);
                shortsB[i] = DataStore.readShort(key);
            }
        }

        {
            byte n = DataStore.readByte(key);
            extraIds = new long[n];
            fiefTypes = new byte[n];
            countryNames = new String[n];
            extraLevels = new byte[n];
            extraX = new short[n];
            extraY = new short[n];
            extraTitles = new String[n];
            fiefLeaders = new String[n];
            costsA = new int[n];
            costsB = new int[n];
            fiefStone = new int[n];
            fiefIron = new int[n];
            fiefDesc = new String[n];
            buildTypes = new byte[n][];
            buildIds = new short[n][];
            buildLevels = new byte[n][];
            extraTexts = new String[n][];
            extraRects = new short[n][];
            extraTypes = new byte[n][];
            extraKinds = new byte[n][];
            extraFlags = new byte[n][];
            extraSizes = new int[n][];
            for (i = 0; i < n; i++) {
                extraIds[i] = DataStore.readLong(key);
                fiefTypes[i] = DataStore.readByte(key);
                countryNames[i] = PageData3.getName(fiefTypes[i]);
                extraLevels[i] = DataStore.readByte(key);
                extraX[i] = DataStore.readShort(key);
                extraY[i] = DataStore.readShort(key);
                // Title and leader are only present when the flag byte is 0.
                if (DataStore.readByte(key) == 0) {
                    extraTitles[i] = DataStore.readUTF(key);
                    fiefLeaders[i] = DataStore.readUTF(key);
                }
                costsA[i] = DataStore.readInt(key);
                costsB[i] = DataStore.readInt(key);
                fiefDesc[i] = DataStore.readUTF(key);
                fiefStone[i] = DataStore.readInt(key);
                fiefIron[i] = DataStore.readInt(key);
                {
                    byte sn = DataStore.readByte(key);
                    buildTypes[i] = new byte[sn];
                    buildIds[i] = new short[sn];
                    buildLevels[i] = new byte[sn];
                    for (int j = 0; j < sn; j++) {
                        buildTypes[i][j] = DataStore.readByte(key);
                        buildIds[i][j] = DataStore.readShort(key);
                        buildLevels[i][j] = DataStore.readByte(key);
                    }
                }
                {
                    byte sn = DataStore.readByte(key);
                    extraTexts[i] = new String[sn];
                    extraRects[i] = new short[sn];
                    extraTypes[i] = new byte[sn];
                    extraKinds[i] = new byte[sn];
                    extraFlags[i] = new byte[sn];
                    extraSizes[i] = new int[sn];
                    for (int j = 0; j < sn; j++) {
                        extraTexts[i][j] = DataStore.readUTF(key);
                        extraRects[i][j] = DataStore.readShort(key);
                        extraTypes[i][j] = DataStore.readByte(key);
                        extraKinds[i][j] = DataStore.readByte(key);
                        extraFlags[i][j] = DataStore.readByte(key);
                        extraSizes[i][j] = DataStore.readInt(key);
                    }
                }
            }
        }

        if (selectedFlag == 3) {
            // Combined list: total = field count + side count + extra count.
            totalCount = fieldIds.length + longValsA.length + extraIds.length;
            prepareSlots();
        }
    }

    public static void loadSubTables(String key) {
        {
            int i = 0;

            {
                byte n = DataStore.readByte(key);
                dataIds = new long[n];
                bytesJ = new byte[n];
                cityNamesList = new String[n];
                cityX = new short[n];
                cityY = new short[n];
                bytesK = new byte[n];
                bytesL = new byte[n];
                bytesM = new byte[n];
                intsG = new int[n];
                intsH = new int[n];
                intsI = new int[n];
                intsJ = new int[n];
                pointsTotal = new int[n];
                targetLights = new int[n];
                shortsI = new short[n];
                shortsJ = new short[n];
                lordNames = new String[n];
                bytesN = new byte[n];
                stringsK = new String[n];
                stringsL = new String[n];
                intsP = new int[n];
                intsO = new int[n];
                for (i = 0; i < n; i++) {
                    dataIds[i] = DataStore.readLong(key);
                    bytesJ[i] = DataStore.readByte(key);
                    cityNamesList[i] = DataStore.readUTF(key);
                    cityX[i] = DataStore.readShort(key);
                    cityY[i] = DataStore.readShort(key);
                    bytesK[i] = DataStore.readByte(key);
                    bytesL[i] = DataStore.readByte(key);
                    bytesM[i] = DataStore.readByte(key);
                    intsG[i] = DataStore.readInt(key);
                    intsH[i] = DataStore.readInt(key);
                    intsI[i] = DataStore.readInt(key);
                    intsJ[i] = DataStore.readInt(key);
                    intsP[i] = DataStore.readInt(key);
                    intsO[i] = DataStore.readInt(key);
                    pointsTotal[i] = DataStore.readInt(key);
                    targetLights[i] = DataStore.readInt(key);
                    shortsJ[i] = DataStore.readShort(key);
                    shortsI[i] = DataStore.readShort(key);
                    lordNames[i] = DataStore.readUTF(key);
                    bytesN[i] = DataStore.readByte(key);
                    stringsK[i] = DataStore.readUTF(key);
                    stringsL[i] = DataStore.readUTF(key);
                    // Skipped values.
                    DataStore.readShort(key);
                    DataStore.readLong(key);
                }
            }
        }

        if (selectedFlag == 2) {
            totalCount = dataIds.length;
            prepareSlots();
        }
    }

    public static void drawDialog() {
        String[] btn = new String[] { "zuobiao_inputX", "zuobiao_inputY", "zuobiao_sure", "zuobiao_close" };
        int titleH = TipDialog.getFrameWidth(9);
        actionType = TipDialog.panelWidth * 3 / 4;
        dialogHeight = TipDialog.bottomY / 2;
        dialogX = (short) ((screenWidth - actionType) / 2);
        dialogY = (short) ((screenHeight - dialogHeight) / 2);
        int gap = (dialogHeight - titleH - 15 - bottomBarHeight - 25) / 2;
        ItemGroups.removeGroup("inputzuobiaocom", true);
        CommandBuffer.addCommandWithText(btn[0], 11, -1, -1, "", actionType / 2 - 30 - 10);
        CommandBuffer.addCommandWithText(btn[1], 11, -1, -1, "", actionType / 2 - 30 - 10);
        CommandBuffer.addCommandWithText(btn[2], 8, 2570, 2570, "", buttonWidth);
        CommandBuffer.addCommandWithText(btn[3], 8, 2547, 2547, "", buttonWidth);
        if (ItemGroups.addGroup("inputzuobiaocom") == 0) {
            ItemGroups.addPositionedItem("inputzuobiaocom", btn[0], dialogX + 30, dialogY + titleH + 5 + gap + lineHeight2);
            ItemGroups.addPositionedItem("inputzuobiaocom", btn[1], dialogX + actionType / 2 + 30,
                dialogY + titleH + 5 + gap + lineHeight2);
            ItemGroups.addPositionedItem("inputzuobiaocom", btn[2], dialogX + 5, dialogY + dialogHeight - 5 - bottomBarHeight);
            ItemGroups.addPositionedItem("inputzuobiaocom", btn[3], dialogX + actionType - 5 - buttonWidth,
                dialogY + dialogHeight - 5 - bottomBarHeight);
        }
    }

    public static void loadScene(String key) {
        PageData3.loadPages(key);
        pageIds = PageData3.getPageIds();
        {
            // Route the freshly loaded data to the step selected by loadAction.
            if (loadAction == 0) {
                prepareSlots();
            } else if (loadAction == 1) {
                initInfoPanel();
            } else if (loadAction == 2) {
                RoleManager.initInfoResoPanel();
            } else if (loadAction == 3) {
                dataFlag = 1;
                setTimerOffset(dataId, cityIndex);
                for (int i = 0; i < PageData3.getCostIds(cityIndex).length; i++) {
                    ListManager.appendItem("osge", panelHeight);
                }
            }
        }
    }

    // This part covers the coordinate input dialog, the page data loading and the hurdle info window.
    /**
     * Returns 0 once the dialog has acted on a confirm or close, and -1 while it is still waiting
     * for input.
     */
    public static int applyCoordinateInput() {
        int result = 0;
        String xText = ScriptSystem.getLabel("zuobiao_inputX");
        String yText = ScriptSystem.getLabel("zuobiao_inputY");
        // Only a non-empty value that differs from the stored one replaces it and sets the flush
        // flag, so an unchanged label does not trigger a redraw every frame.
        if (!xText.equals("") && !xText.equals(emptyText)) {
            emptyText = xText;
            BattleScreen.flushPending = true;
        }

        if (!yText.equals("") && !yText.equals(emptyTextAlt)) {
            emptyTextAlt = yText;
            BattleScreen.flushPending = true;
        }

        // These two states move the selection straight to index 2 (the confirm item) or to the
        // last used slot, then reset the counters so the jump is not repeated.
        if (ScriptSystem.hasState(131072)) {
            TipDialog.startPressDelay();
            ItemGroups.setSelectedIndex("inputzuobiaocom", 2);
            ScriptSystem.resetCounters();
        } else if (ScriptSystem.hasState(262144)) {
            TipDialog.startPressDelay();
            ItemGroups.setSelectedIndex("inputzuobiaocom", ItemGroups.getFreeItemSlot("inputzuobiaocom") - 1);
            ScriptSystem.resetCounters();
        }

        // Acts only when the move result ends in "2". Index 0 edits X, 1 edits Y, 2 confirms and 3
        // closes the dialog.
        if (ItemGroups.moveSelection("inputzuobiaocom", 3).endsWith("2")) {
            byte target = ItemGroups.getSelectedIndex("inputzuobiaocom");
            if (target == 0) {
                ScriptSystem.createLabel(
                        "zuobiao_inputX",
                        TextLoader.getText(610, "di_提示输入坐标", (String[][]) null), emptyText, MODE_ZERO, MODE_ZERO, 3, 1, false
                );
            } else if (target == 1) {
                ScriptSystem.createLabel(
                        "zuobiao_inputY",
                        TextLoader.getText(610, "di_提示输入坐标", (String[][]) null), emptyTextAlt, MODE_ZERO, MODE_ZERO, 3, 1, false
                );
            } else {
                if (target == 3) {
                    ItemGroups.removeGroup("inputzuobiaocom", true);
                    return result;
                }

                if (target == 2) {
                    // Both fields must be numeric before parsing. Otherwise the "invalid
                    // coordinate" tip is shown and nothing is sent.
                    if (ScriptUtil.isNumeric(emptyText) && ScriptUtil.isNumeric(emptyTextAlt)) {
                        int px = ScriptUtil.parseIntSafe(emptyText);
                        int py = ScriptUtil.parseIntSafe(emptyTextAlt);
                        // The range is inclusive on both ends. With expedStatusA = 500, X = 0 and
                        // X = 500 pass, while X = 501 or X = -1 shows the "out of range" tip.
                        if (px < MODE_ZERO || py < MODE_ZERO || px > expedStatusA || py > expedStatusB) {
                            TipDialog.showTip(TextLoader.getText(608, "di_提示坐标超出", (String[][]) null));
                            return result;
                        }

                        pointX = px;
                        flag = py;
                        // The mode picks which request is sent: 0 asks for the resource list and 1
                        // asks for the thief list.
                        if (inputMode == MODE_ZERO) {
                            requestResourceList(pointX, flag);
                        } else if (inputMode == 1) {
                            sendReqThiefList(pointX, flag);
                        }

                        // Resets the list count and clears the "point" list so the reply for the
                        // new coordinates fills an empty list.
                        entryCount = MODE_ZERO;
                        ListManager.clearItems("point");
                        loaded = true;
                        return result;
                    }

                    TipDialog.showTip(TextLoader.getText(609, "di_提示坐标不法", (String[][]) null));
                    return result;
                }
            }
        }

        return -1;
    }

    public static void enterPage(String pageName) {
        // The first byte is read and not kept. After that the pages load and then the panels are
        // initialised.
        DataStore.readByte(pageName);
        PageData3.loadPages(pageName);
        initInfoPanel();
        RoleManager.initTabInfo();
        TipDialog.setTipVisible(false);
    }

    public static void drawCoordinateInput() {
        int titleH = TipDialog.getFrameWidth(9);
        // The frame is centred on the screen using actionType as its width and dialogHeight as its
        // height.
        TipDialog.drawCenteredFrame(
                (screenWidth - actionType) / 2, (screenHeight - dialogHeight) / 2, 9, actionType, 3777, false
        );
        TipDialog.drawPanel(
                4, (screenWidth - actionType) / 2, (screenHeight - dialogHeight) / 2 + titleH, actionType, dialogHeight - titleH
        );
        TipDialog.drawPanel(5, dialogX + 5, dialogY + titleH + 5, actionType - 10, dialogHeight - titleH - 15 - bottomBarHeight);
        ItemGroups.drawSelectedGroup("inputzuobiaocom", true);
        int labelX = dialogX + 20;
        int contentY = dialogY + titleH + 5;
        int rowY = ItemGroups.getItemY("inputzuobiaocom", "zuobiao_inputX");
        TipDialog.drawTextAt(
                TextLoader.getText(610, "di_提示输入坐标", (String[][]) null),
                labelX - 10,
                rowY - (lineHeight2 - TipDialog.getFrameWidth(11)) / 2 - lineHeight2,
                MODE_ZERO,
                BattleScreen.paletteColors[MODE_ZERO]
        );
        TipDialog.drawTextAt("X：", labelX - 10, rowY - (lineHeight2 - TipDialog.getFrameWidth(11)) / 2 - 1, MODE_ZERO, BattleScreen.paletteColors[MODE_ZERO]);
        // The Y label starts halfway across the dialog width, in line with the X label.
        TipDialog.drawTextAt(
                "Y：",
                actionType / 2 + labelX - 10,
                rowY - (lineHeight2 - TipDialog.getFrameWidth(11)) / 2 - 1,
                MODE_ZERO,
                BattleScreen.paletteColors[MODE_ZERO]
        );
        if (!emptyText.equals("")) {
            // Each text box is half the dialog width minus 30 pixels. With a width of 200, each
            // box is 70 pixels wide.
            int boxW = actionType / 2 - 20 - 10;
            String text = emptyText;
            labelX += 10;
            TipDialog.drawTruncatedText(text, labelX + 5, rowY - (lineHeight2 - TipDialog.getFrameWidth(11)) / 2, boxW, 16383799);
        }

        if (!emptyTextAlt.equals("")) {
            int altX = dialogX + actionType / 2 + 5;
            int altW = actionType / 2 - 20 - 10;
            TipDialog.drawTruncatedText(emptyTextAlt, altX + 30, rowY - (lineHeight2 - TipDialog.getFrameWidth(11)) / 2, altW, 16383799);
        }

    }

    public static void requestPageData(String pageName) {
        TipDialog.setTipVisible(false);
        // A leading int of 0 means success. Any other value shows the "request failed" tip and
        // reads nothing more.
        if (DataStore.readInt(pageName) == 0) {
            // Fields are read in stream order, so this order must match the sender exactly.
            pageType = DataStore.readByte(pageName);
            pageSizes = new short[]{
                    DataStore.readShort(pageName), DataStore.readShort(pageName)
            };
            pageIds = new long[]{
                    DataStore.readLong(pageName), DataStore.readLong(pageName), DataStore.readLong(pageName)
            };
            pageParamA = DataStore.readInt(pageName);
            pageParamB = DataStore.readInt(pageName);
            pageParamC = DataStore.readInt(pageName);
            // These two values are not kept, but they must still be read so the stream position
            // stays aligned.
            DataStore.readShort(pageName);
            DataStore.readLong(pageName);
            applyExpeditionInfo(
                    CityPanel.cityId2,
                    CityPanel.cityName,
                    CityPanel.cityIndex,
                    CityPanel.cityType,
                    CityPanel.bonusPercent,
                    CityPanel.cityX3,
                    CityPanel.cityY4,
                    CityPanel.fiefMax,
                    CityPanel.fiefCount,
                    CityPanel.countryName,
                    CityPanel.cityName2,
                    CityPanel.cityLevel2,
                    CityPanel.cityPopulationMax,
                    CityPanel.cityPopulation,
                    pageParamA,
                    pageParamB,
                    pageType,
                    pageSizes,
                    pageIds
            );
            // Sets the flag before opening the attack info, then starts the city enter timer.
            setFlag(1);
            openAttackInfo();
            CityPanel.enterTimer = 19;
            return;
        }

        TipDialog.showTip(TextLoader.getText(703, "di_提示请求失败", (String[][]) null));
    }

    static void showHurdleWindow() {
        String[] keys = {
                "pointHurdle", "pointHurdlereturn"
        };
        short[] ids = new short[2];
        String[] labels = new String[2];
        String desc;
        // Mode 1 is the lossless run and mode 2 enters the instance. Both use 2547 as the id of
        // the return button.
        if (attackMode == 1) {
            ids[MODE_ZERO] = 3219;
            ids[1] = 2547;
            labels[MODE_ZERO] = TextLoader.getText(1987, "di_标题无损闯关", (String[][]) null);
            labels[1] = TextLoader.getText(167, "di_按钮返回", (String[][]) null);
            desc = TextLoader.getText(611, "di_说明出征无损", (String[][]) null);
        } else if (attackMode == 2) {
            ids[MODE_ZERO] = 3709;
            ids[1] = 2547;
            labels[MODE_ZERO] = TextLoader.getText(612, "di_进入副本", (String[][]) null);
            labels[1] = TextLoader.getText(167, "di_按钮返回", (String[][]) null);
            desc = hurdleText;
        } else {
            desc = "";
        }

        short baseX = hurdleRect[MODE_ZERO];
        // The buttons sit 2 pixels below the bottom of panelRect, which is its y plus its height.
        int rowY = panelRect[1] + panelRect[3] + 2;
        // Removes any earlier group and panel first so that reopening the window does not stack
        // duplicates.
        ItemGroups.removeGroup("pointHurdle", true);
        ItemGroups.addGroup("pointHurdle");

        for (int i = MODE_ZERO; i < ids.length; i++) {
            CommandBuffer.addCommandWithText(keys[i], 8, ids[i], ids[i], labels[i], btnWide);
        }

        ItemGroups.addPositionedItem("pointHurdle", keys[MODE_ZERO], hurdleRect[MODE_ZERO], rowY);
        // The return button is right-aligned: its x is the panel's left edge plus its width minus
        // the button width.
        ItemGroups.addPositionedItem("pointHurdle", keys[1], hurdleRect[MODE_ZERO] + hurdleRect[2] - btnWide, rowY);
        PanelManager.removePanel("pointHurdle");
        PanelManager.addPanel("pointHurdle", new short[]{
                hurdleRect[MODE_ZERO], hurdleRect[1], hurdleRect[2], hurdleRect[3]
        });
        // The scroll height is the description height, measured 20 pixels narrower than the panel,
        // plus 10.
        int descH = TipDialog.getTextHeight(desc, hurdleRect[2] - 20);
        PanelManager.setRange("pointHurdle", hurdleRect[2], descH + 10);
        // Set only after the group and panel exist.
        hurdleState = 1;
    }

    public static void loadPageData(String pageName) {
        int j = 0;
        // The kind byte and the error text are always read, even on success, because they come
        // first in the stream.
        byte kind = DataStore.readByte(pageName);
        String errorText = DataStore.readUTF(pageName);
        TipDialog.setTipVisible(false);
        if (kind == 0) {
            long[] keys = new long[DataStore.readByte(pageName)];
            for (int i = 0; i < keys.length; i++) {
                keys[i] = DataStore.readLong(pageName);
                long slot = SlotTable.findKeyByValue(keys[i]);
                // The tag and extra value are read for every key, even when the slot lookup fails,
                // so the next key is read from the right place.
                byte stat = DataStore.readByte(pageName);
                int extra = DataStore.readInt(pageName);
                if (slot >= 0L) {
                    SlotTable.setTag(slot, stat);
                    SlotTable.setExtra(slot, extra);
                }
            }

            int pageIndex = PageDataStore.indexOfId(DataStore.readLong(pageName));
            // Each effect is one byte id followed by one int value. Both arrays are sized by this
            // count and stored against the page whose id is read just before it.
            byte count = DataStore.readByte(pageName);
            byte[] effectIds = new byte[count];
            int[] effectValues = new int[count];

            for (; j < count; j++) {
                effectIds[j] = DataStore.readByte(pageName);
                effectValues[j] = DataStore.readInt(pageName);
            }

            PageDataStore.setEffectIds(pageIndex, effectIds);
            PageDataStore.setEffectValues(pageIndex, effectValues);
        } else {
            TipDialog.showTip(errorText);
        }

        // Runs after both success and failure.
        removeInvalidUnits();
    }

    // ---- members the march flow is reached by under its second name ----

    /** Whether a friend's city named targetName was found (ClanManaFlow), and its map position. */
    static boolean targetFound;
    static int targetX;
    static int targetY;

    /** The generals in the march slots; an escort (type 102) asks for them once the flow returns -101. */
    static long[] getSelectedIds() {
        int n = 0;
        for (int i = 0; slotIds != null && i < slotIds.length; i++) {
            if (slotIds[i] >= 0L) {
                n++;
            }
        }
        long[] ids = new long[n];
        n = 0;
        for (int i = 0; slotIds != null && i < slotIds.length; i++) {
            if (slotIds[i] >= 0L) {
                ids[n++] = slotIds[i];
            }
        }
        return ids;
    }

    /** A march to a map position: the city standing there (CityTable) becomes the target. */
    static void openAction(long[] ids, int type, int x, int y) {
        targetX = x;
        targetY = y;
        long cityId = -1L;
        long[] cities = CityTable.getRecordIds();
        for (int i = 0; cities != null && i < CityTable.getCount(); i++) {
            if (CityTable.getPosX(cities[i]) == x && CityTable.getPosY(cities[i]) == y) {
                cityId = cities[i];
            }
        }
        resumeCapture(ids, type, cityId, targetName);
    }

    /**
     * A row of buttons: 100 + the index of a tapped button, 100 + focus on the confirm key,
     * 7 on the back key, otherwise the focus unchanged.
     */
    static int navigate(byte focus, short[][] layout) {
        for (int i = 0; i < layout.length; i++) {
            if (ScriptSystem.applyFlags(1, layout[i][0], layout[i][1], layout[i][2], layout[i][3])) {
                ScriptSystem.resetCounters();
                return 100 + i;
            }
        }
        if (ScriptSystem.hasState(262144)) {
            ScriptSystem.resetCounters();
            return 7;
        }
        if (ScriptSystem.hasState(65536) && focus >= 0 && focus < layout.length) {
            ScriptSystem.resetCounters();
            return 100 + focus;
        }
        return focus;
    }
}
