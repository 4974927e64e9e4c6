package valneRen.game;

import scriptAPI.api.ScriptGraphics;
import scriptAPI.api.ScriptInput;
import scriptAPI.api.ScriptResourceApi;
import scriptAPI.api.ScriptSystem;
import valneRen.SceneManager;
import valneRen.data.TextLoader;
import valneRen.game.comUI.ButtonGroup;
import valneRen.game.comUI.ScrollBar;
import valneRen.game.comUI.TabBar;

public class ExpeditionPage {
    static final int ITEM_GAP = 12;
    static final int TEXT_PAD = 15;
    static final int TEXT_BASE = 16;
    static byte listMode;
    static byte[] entryFlags;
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
    static int detailIndex;
    static int choiceState;
    static int[] buttonRectA;
    static int[] buttonRectB;
    static short[] detailBox;
    static final String ARMY_KEY = "army";
    public static final int ROW_HEIGHT = 40;
    static final String EXPED_INFO_KEY = "expedinfo";
    static String cityName;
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
    static String targetName;
    static byte targetKind;
    static long[] selectedIds;
    static byte selectedCount;
    static String[] entryLabels;
    static short[] entryCounts;
    public static final byte TYPE_ONE = 1;
    public static final byte TYPE_ZERO = 0;
    public static byte expedType;
    static int captureState;
    static byte captureStep;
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
    static short fiefX;
    static short fiefY;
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
    static int expedState;
    static final String EXPED_RETURN = "exped_return";
    static final String EXPED_SURE = "exped_sure";
    static final String EXPED_ARRIVE = "exped_arrive";
    static final String EXPED_ADJUST = "exped_adjust";
    static final String EXPED_MOST_ATTACK = "exped_MostAttack";
    static final String EXPED_WEAK = "exped_weak";
    static final String EXPED_WALL = "exped_wall";
    static final String EXPED_ATTACK_RETURN = "exped_attackreturn";
    public static int expedStatusA;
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
    static int expedIndex;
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
    static short nodeX;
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
    static short[] missionIcons;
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
    private static short[] bufferShorts;
    private static int[] bufferInts;
    private static int[] armyTotals;
    private static int[] armyReserves;
    private static int[] recordSums;
    private static int[] recordLimits;
    private static int[] secondSums;
    private static int[] secondLimits;
    private static int[] unitTotals;
    private static int[] unitReserves;
    static int[] unitCounts;
    static int[] unitValues;
    static int[] unitMaxes;
    static short[] unitX;
    static short[] unitY;
    static String[] unitLabels;
    static byte[] unitLevels;
    static String[] unitOwners;
    static String[] unitCities;
    static long[] unitIds;
    static long[] unitStartTimes;
    static long[] unitEndTimes;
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
    static int screenWidth = ScriptSystem.getScreenWidth();
    static int screenHeight = ScriptSystem.getScreenHeight();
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
    static int lineHeight2 = ScriptGraphics.getLineHeight();
    static long lastId = -1L;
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
    static byte phase = -1;
    static String expedGeneKey = "expedGene";
    static String panelId = "";
    static String panelName = "saohuang";
    /**
     * These positions are computed from TipDialog's panel fields during static initialisation.
     * Later changes to the panel do not move them unless they are reassigned.
     */
    static int startY = TipDialog.panelX - 15;
    static int textY = TipDialog.panelY + TipDialog.getFrameWidth(9) - 15;
    static int titleY = TipDialog.panelWidth + 30;
    static int bottomY = TipDialog.panelHeight - TipDialog.getFrameWidth(9) + 25;
    static String emptyText = "";
    static String emptyTextAlt = "";
    static String emptyTextExtra = "";
    static int batchCount = 1;
    static byte[][] pairFlags = {{0, 0}, {0, 0}};
    static String expedInfoAlias = "expedinfo";
    static String line1 = "";
    static String line2 = "";
    static String line3 = "";
    static short[][] buttonRects = {{2304, 2297}, {2305, 2298}, {2306, 2299}, {2307, 2300}, {2308, 2301}, {2309, 2302},
            {2343, 2342}};
    static final short[][] detailRects = {{2379, 2378}, {2383, 2382}, {3276, 3275}};
    static byte guideState = -1;

    // Handles input for the point hurdle dialog; returns the confirm result or -1.
    static int handleHurdleInput() {
        // 3 is the button group mode used while the buttons hold focus.
        int focusedMode = 3;
        byte selected = ButtonGroup.getSelected("pointHurdle");
        // The scroll bar is updated in mode 3 while the text pane has focus (hurdleState 0) and in
        // mode 2 once focus has moved to the buttons, so only one of the two reacts to input
        // fully.
        int scrollResult = ScrollBar.update("pointHurdle", hurdleState == 0 ? 3 : 2);
        // The text pane gives up focus to the buttons either when the scroll bar reports result 2
        // or when its position entry (index 3) has reached its limit entry (index 7), so text that
        // is already scrolled to the end, or fits without scrolling, never keeps focus.
        if (scrollResult == 2 || ScrollBar.getState("pointHurdle")[3] >= ScrollBar.getState("pointHurdle")[7]) {
            hurdleState = 1;
            // The pointer is cleared only for scroll result 2, so the same pointer event is not
            // also taken as a button press in this frame.
            if (scrollResult == 2) {
                ScriptInput.clearPointer();
            }
        }
        // Focus goes back to the text pane only from the first button (index 0). Key 1 pressed
        // sets the state, and key 1 held clears the keys so a long press does not repeat.
        if (selected == 0) {
            if (ScriptInput.isKeyPressed(1)) {
                hurdleState = 0;
            }
            if (ScriptInput.isKeyHeld(1)) {
                ScriptInput.clearKeys();
            }
        }
        // These two keys both move focus to the buttons. The first selects the last button (count
        // - 1) and the second selects the first button (0). TipDialog input is reset and the keys
        // are cleared so the key does not also reach the button group in this frame.
        if (ScriptInput.isKeyPressed(262144)) {
            TipDialog.resetInput();
            hurdleState = 1;
            ButtonGroup.setSelected("pointHurdle", ButtonGroup.getCount("pointHurdle") - 1);
            ScriptInput.clearKeys();
        } else if (ScriptInput.isKeyPressed(131072)) {
            TipDialog.resetInput();
            hurdleState = 1;
            ButtonGroup.setSelected("pointHurdle", 0);
            ScriptInput.clearKeys();
        }
        // The button group runs in focused mode 3 only while hurdleState is 1, and in mode 2
        // otherwise, which mirrors how the scroll bar mode is picked above.
        String action = ButtonGroup.update("pointHurdle", hurdleState != 1 ? 2 : focusedMode);
        int result;
        // The action string is matched by its last character. A suffix of "2" runs the confirm
        // logic and passes its result through. A suffix of "1", or anything else, gives -1. Keys
        // are cleared on either suffix so the press is used once.
        if (action.endsWith("2")) {
            ScriptInput.clearKeys();
            result = confirmHurdle();
        } else if (action.endsWith("1")) {
            ScriptInput.clearKeys();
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
        if (text != null && ScriptSystem.isNumeric(text)) {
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
     * Acts on the currently selected hurdle button. With button 0, hurdleMode 1 shows the main
     * view and changes to scene 60, and hurdleMode 2 opens VipPage with argument 2. Any other
     * hurdleMode does nothing. Button 0 still returns -1 after navigating. Only button 1 returns
     * 0.
     */
    static int confirmHurdle() {
        int done = 0;
        byte selected = ButtonGroup.getSelected("pointHurdle");
        if (selected == 0) {
            if (hurdleMode == 1) {
                MainView.show(0, 1);
                SceneManager.changeScene(60);
            } else if (hurdleMode == 2) {
                VipPage.open(2);
            }
        } else if (selected == 1) {
            return done;
        }
        return -1;
    }

    /**
     * Draws the hurdle frame, the scroll bar along its right edge, the scrolled text and the
     * buttons. It reads hurdleBox as {x, y, width, height}, so that array must be set before the
     * first draw.
     */
    static void drawHurdle() {
        TipDialog.drawFrame(5, hurdleBox[0], hurdleBox[1], hurdleBox[2], hurdleBox[3]);
        // The scroll bar sits 5 px inside the right border and spans the full box height.
        ScrollBar.draw("pointHurdle", hurdleBox[0] + hurdleBox[2] - 5, hurdleBox[1], hurdleBox[3]);
        // Entry 5 of the scroll state is the scroll offset. It is subtracted from the text y so
        // the text moves up as the bar moves down.
        short scrollY = ScrollBar.getState("pointHurdle")[5];
        ScriptGraphics.setColor(3328089);
        String text = "";
        // hurdleMode 1 shows loaded text 611, hurdleMode 2 shows hurdleText, and any other mode
        // draws an empty string.
        if (hurdleMode == 1) {
            text = TextLoader.getText(611, "di_\u8bf4\u660e\u51fa\u5f81\u65e0\u635f", (String[][]) null);
        } else if (hurdleMode == 2) {
            text = hurdleText;
        }
        // The clip rectangle starts 5 px inside the frame and is 20 px narrower than the box,
        // leaving room for the scroll bar on the right. It is 10 px shorter, giving a 5 px margin
        // above and below. Text scrolled above the box is clipped, not drawn over the frame.
        ScriptGraphics.drawClippedText(text, hurdleBox[0] + 5, hurdleBox[1] + 5 - scrollY, hurdleBox[0] + 5,
                hurdleBox[1] + 5, hurdleBox[2] - 20, hurdleBox[3] - 10);
        ButtonGroup.getSelected("pointHurdle");
        // Buttons are drawn as focused only while hurdleState is 1, matching the focus rules in
        // handleHurdleInput.
        ButtonGroup.draw("pointHurdle", hurdleState == 1, true);
    }

    /**
     * Builds the detail layout: the "detail" tab bar below a header, two bottom buttons, and a
     * content box between the tab images and the buttons. It must run after TipDialog's panel
     * fields are set, because every position is derived from them.
     */
    static void initDetail() {
        TabBar.create("detail");
        int threeLines = lineHeight2 * 3;
        // The header is three text lines tall but never less than 60 px. For example, a line
        // height of 16 gives 48, raised to 60, and a line height of 24 gives 72.
        int headerHeight = threeLines < 60 ? 60 : threeLines;
        int left = TipDialog.panelX + 5;
        // Tabs start below the header, the dialog title and a 10 px gap. For example, a 60 px
        // header and a 30 px title put top at 100.
        int top = headerHeight + TipDialog.titleHeight + 10;
        // bottom is the panel's lower edge, and the buttons and content box are laid out upward
        // from it.
        int bottom = TipDialog.panelY + TipDialog.panelHeight;
        int frameHeight = TipDialog.getFrameWidth(8);
        // The tab bar spans from 5 px left of left (the panel x) across the full panel width, and
        // from top down to the panel bottom.
        TabBar.setBounds("detail", new short[]{(short) (left - 5), (short) top, (short) TipDialog.panelWidth,
                (short) (bottom - top)});
        TabBar.addTab("detail", new short[]{6271, 6275}, "\u53ef\u6389\u843d\u7269\u54c1");
        TabBar.addTab("detail", new short[]{6274, 6276}, "\u9a7b\u9632\u90e8\u961f");
        // The second tab (index 1) is selected first.
        TabBar.setSelected("detail", 1);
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
}
