package valneRen.game;

import valneRen.data.Role;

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
    static byte menuState;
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
    static String cityTitle;
    static String allianceName;
    static int ownerLevel;
    static byte cityFlagA;
    static byte cityFlagB;
    static byte cityFlagC;
    static byte cityFlagD;
    static final String PLAYER_KEY = "player";
    static int[] memberIds;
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
    static int manageIndex;
    static final byte ICON_CODE_99 = 99;
    static final byte ICON_CODE_98 = 98;
    static final byte ICON_CODE_97 = 97;
    static final byte ICON_CODE_96 = 96;
    static final byte ICON_CODE_95 = 95;
    static final byte ICON_CODE_94 = 94;
    static final byte ICON_CODE_93 = 93;
    static final byte CODE_A = 77;
    static final byte CODE_B = 75;
    static int listCount;
    static short[][][] cityGrids;
    static short[][][] cityGridsB;
    static short[][] cityShortGridC;
    static String[][] cityStringGrid;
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
    static int cityY;
    static byte infoOpen;
    static long levyTime;
    public static boolean cityChanged;
    static int currentMode;
    static final int MODE_NONE = 0;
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
    static int cityX2;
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
    static long[] itemIds;
    static byte[] itemTypes;
    static String[] itemNames;
    static short[] itemIcons;
    static short[] itemCounts;
    static byte[] itemFlags;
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
    static short[] playerIcons;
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
    static String infoText;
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
    private static short nameCode;
    private static long pendingTime;
    private static int bonusX;
    private static int bonusY;
    private static short[] itemBounds;
    private static long[] pendingIds;
    private static int[] pendingCounts;
    private static int[] pendingStates;
    private static int flowState;
    private static final int FLOW_0 = 0;
    private static final int FLOW_1 = 1;
    private static final int FLOW_2 = 2;
    private static final int FLOW_3 = 3;
    private static long itemEndTime;
    private static int itemSelected;
    private static String pendingText;
    static byte[] levyCosts;
    static String[] ownerTitles;
    static short[] cityCodes;
    static byte[] cityLevels;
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
    static short[] cityPowers;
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
    static int screenWidth = scriptAPI.api.Screen.getWidth();
    static int screenHeight = scriptAPI.api.Screen.getHeight();
    static int margin = CityPanel.screenWidth * 5 / 240;
    static int marginY = 0;
    static int lineHeight2 = scriptAPI.api.ScriptGraphics.getLineHeight();
    static int lineHeight3 = Painter.scale(8);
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
    static boolean active = false;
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
    static int titleHeight = scriptAPI.api.ScriptGraphics.getLineHeight() + 10;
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

    /**
     * Per-frame driver for the repair panel. It returns 1 when the panel should close, 0 when the
     * command ending in "1" resets to step 1, and -1 to keep running.
     */
    public static int updateWallRepair() {
        int r;
        // Leaves step 0 when the panel update reports 2, or while still in step 0 once layout
        // value 7 is no longer above layout value 3. Step 0 passes 3 to the update and later steps
        // pass 2.
        if (valneRen.game.comUI.PanelManager.update("fixwall", repairStep == 0 ? 3 : 2) == 2
                || repairStep == 0 && valneRen.game.comUI.PanelManager.getLayout("fixwall")[7] <= valneRen.game.comUI.PanelManager.getLayout("fixwall")[3]) {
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
                Painter.reset();
                valneRen.game.comUI.ItemGroups.setSelectedIndex("fixwall", 0);
                scriptAPI.api.ScriptSystem.resetCounters();
            }
            // The command id depends on the step: 3 in step 1 and 2 otherwise. Only the last
            // character decides the action: "2" starts the repair input, "1" resets to step 1 and
            // returns 0.
            String st = valneRen.game.comUI.ItemGroups.getCommand("fixwall", repairStep != 1 ? 2 : 3);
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
        Painter.waiting = false;
        byte type = scriptAPI.api.DataStore.readByte2(dp);
        valneRen.data.CityTable.loadRecords(dp);
        if (type == -4) {
            Painter.showMessage(valneRen.data.TextLoader.getText(2129, "di_\u6ca1\u6709\u6307\u5b9a\u541b\u4e3b", (String[][]) null));
            return;
        } else if (type == 1) {
            // Success marks the lord as abdicated and moves the menu to page seven. The title name
            // is cleared when it equals text 2268, so a stale title is not shown.
            abdicated = true;
            menuPhase = PAGE_SEVEN;
            // The check is on titleInfo, but titleName is the field dereferenced, so titleName
            // must be non-null whenever titleInfo is.
            if (CityStats.titleInfo != null && CityStats.titleName.equals(valneRen.data.TextLoader.getText(2268, "di_\u519b\u9600", (String[][]) null))) {
                CityStats.titleName = "";
            }
            Painter.showMessage(valneRen.data.TextLoader.getText(322, "di_\u63d0\u793a\u8ba9\u8d24\u6210\u529f", (String[][]) null)
                    + RoleManager.inputValues[0], 1);
            return;
        } else if (type == -2) {
            Painter.showMessage(valneRen.data.TextLoader.getText(307, "di_\u63d0\u793a\u6ca1\u6709\u6743\u9650", (String[][]) null));
            return;
        } else if (type == -5) {
            Painter.showMessage(valneRen.data.TextLoader.getText(321, "di_\u63d0\u793a\u6307\u5b9a\u81ea\u5df1", (String[][]) null));
            return;
        } else if (type == -3) {
            Painter.showMessage(valneRen.data.TextLoader.getText(314, "di_\u63d0\u793a\u5176\u4ed6\u9519\u8bef", (String[][]) null));
            return;
        } else if (type == -6) {
            Painter.showMessage(valneRen.data.TextLoader.getText(323, "di_\u63d0\u793a\u90fd\u57ce\u8ba9\u8d24", (String[][]) null));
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
                        Painter.showMessage(valneRen.data.TextLoader.getText(210, "di_\u63d0\u793a\u57ce\u5899\u6700\u5927", (String[][]) null));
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
                        Painter.showMessage(valneRen.data.TextLoader.getText(212, "di_\u9053\u8def\u6700\u5927", (String[][]) null));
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
                        Painter.showMessage(valneRen.data.TextLoader.getText(2623, "di_\u70ae\u5854\u6700\u5927", (String[][]) null));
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
                NumberInput.open(0L, amount, text, valneRen.data.TextLoader.getText(214, "di_\u7cae\u98df\u6570", (String[][]) null));
                inputState = 2;
            } else if (payment == 1) {
                repairPayment = 1;
                long gold = valneRen.data.Treasury.getGold();
                // Zero or negative gold only shows a message. repairPayment has already been set
                // to 1, but no input opens.
                if (gold <= 0L) {
                    Painter.showMessage(valneRen.data.TextLoader.getText(215, "di_\u63d0\u793a\u6ca1\u6709\u9ec4\u91d1", (String[][]) null));
                } else {
                    String text;
                    if (repairTarget == 1) {
                        int missing = wallDurability[1] - wallDurability[0];
                        if (missing <= 0) {
                            Painter.showMessage(valneRen.data.TextLoader.getText(210, "di_\u63d0\u793a\u57ce\u5899\u6700\u5927", (String[][]) null));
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
                            Painter.showMessage(valneRen.data.TextLoader.getText(212, "di_\u9053\u8def\u6700\u5927", (String[][]) null));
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
                            Painter.showMessage(valneRen.data.TextLoader.getText(2623, "di_\u70ae\u5854\u6700\u5927", (String[][]) null));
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
                    NumberInput.open(0L, gold, text, valneRen.data.TextLoader.getText(218, "di_\u9ec4\u91d1\u6570", (String[][]) null));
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
        Painter.waiting = false;
        boolean success = scriptAPI.api.DataStore.readBoolean(dp);
        String message = scriptAPI.api.DataStore.readString(dp);
        byte type = scriptAPI.api.DataStore.readByte2(dp);
        if (scriptAPI.api.DataStore.readByte2(dp) == 1) {
            valneRen.data.CityTable.loadRecords(dp);
        } else {
            Role.setCoin(scriptAPI.api.DataStore.readLong(dp));
            Role.setFood(scriptAPI.api.DataStore.readLong(dp));
        }
        // Display type 1 shows the message as a plain notice whatever the success flag. Other
        // types route it through RoleManager's result view with the success flag.
        if (type == 1) {
            Painter.showMessage(message);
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
}
