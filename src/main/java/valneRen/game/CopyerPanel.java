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

public class CopyerPanel {
    static byte nextState = 0;
    static boolean busy;
    public static boolean active = false;
    static byte dialogMode;
    static final byte CMD_OPEN = 1;
    static final byte CMD_CONFIRM = 2;
    static final byte CMD_CANCEL = 3;
    static final byte CMD_BACK = 4;
    static final byte CMD_REFRESH = 5;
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
    static int listX = 0;
    static int listY = 0;
    static int listWidth = 0;
    static int listGap = 0;
    static int scrollOffset = 0;
    static int infoY = 0;
    static int focusState = 0;
    static int selectedIndex;
    static int scrollOffset2 = 0;
    static byte mode = 0;
    static int copyerStep;
    static boolean needsRefresh;
    static int selectedIndex2 = 0;
    static short[] prevButtonBounds = null;
    static short[] nextButtonBounds = null;
    static int groupStep = 0;
    final static byte HEADER_HEIGHT = 19;
    static int pendingTotal;
    static byte hasPending = 0;
    final static byte FLAG_ONE = 1;
    final static byte FLAG_TWO = 2;
    static short itemId;
    static byte listKind;
    static int listIndex;
    static int rowHeight2 = 0;
    static int chapterIndex = 0;
    static int columnCount = 0;
    static boolean isBusy = false;
    static int selIndex = 0;
    static int itemIndex = 0;
    static int mainTimer = 0;
    static int innerTimer = 0;
    static int listHeight = 0;
    static int areaRight = 0;
    static short[] buttonRectA = null;
    static short[] bottomTouchRect = null;
    static int teamSlot;
    static byte dialogState;
    final static byte DIALOG_ONE = 1;
    final static byte DIALOG_TWO = 2;
    final static byte DIALOG_THREE = 3;
    final static byte DIALOG_FOUR = 4;
    final static byte DIALOG_FIVE = 5;
    static boolean dialogOpen = false;
    static int targetIndex;
    static byte groupType;
    static int rowHeight4 = 0;
    static int selectMode = 0;
    static int buttonFocus = 0;
    static int listHandle;
    static long lastRefreshTime;
    static long lastActionTime;
    static short[] buttonBoundsA;
    static short[] buttonBoundsB;
    static short[] buttonBoundsC;
    static int panelWidth = 0;
    static int groupIndex = 0;
    static int groupSelIndex;
    static int copyerMode;
    static int copyerListCount;
    static int headerHeight = 0;
    static int itemIndex2;
    static int selectedButton = 0;
    static int rowHeight5 = 0;
    static byte copyMode;
    static byte copyerMode2 = 0;
    final static byte TAB_ONE = 1;
    final static byte TAB_TWO = 2;
    final static byte TAB_THREE = 3;
    final static byte TAB_FOUR = 4;
    final static byte TAB_FIVE = 5;
    static short[][] boxRects = null;
    static int selectedBox;
    static short panelHeight;
    static long openTime;
    static boolean boxLocked;
    public final static byte TYPE_EIGHT = 8;
    public final static byte TYPE_NINE = 9;
    public final static byte TYPE_TEN = 10;
    public final static byte TYPE_ELEVEN = 11;
    public static byte boxMode;
    public static byte currentMode;
    public static short selectedSlot;
    public static byte activeTab;
    static byte phase = 0;
    public static short[] copyerIds = null;
    public static String[] groupNames = null;
    public static short[] copyerIcons = null;
    public static short[] copyerNames = null;
    public static short[] copyerTitles = null;
    public static boolean[] chapterOpened = null;
    public static short[][] chapterItems = null;
    public static boolean[][] boolGrid = null;
    public static byte[][] byteGridA = null;
    public static short[] copyIds = null;
    public static int[][] copyData = null;
    public static byte[][] byteGridB = null;
    public static String[][] copyNames = null;
    public static String[][] copySubtitles = null;
    public static long[] stampList = null;
    public static String[] copyerNames2 = null;
    static int contentY = 0;
    static int innerHeight = 0;
    static int panelX = 0;
    static int panelY = 0;
    static int headerY = 0;
    static int footerGap = 0;
    static int cellGap = 0;
    static int buttonSize = 0;
    static int detailIndex;
    static int headerHeight2 = 0;
    static int listCount = 0;
    static int detailGroup = 0;
    static int detailSlot;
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
    public static long[] copyerTimes = null;
    public static long[] copyerAccountIds = null;
    static long itemId2;
    static byte itemType;
    static short itemCode;
    static int itemCount;
    static boolean detailVisible = false;
    static int costA = 0;
    static int costB = 0;
    static long costTime;
    static byte costType = 0;
    static boolean hasExtra = false;
    public static byte[] boxOrder = null;
    public static String[] extraNames = null;
    public static short targetId;
    public static byte[] byteArray = null;
    public static String[][] detailRows = null;
    public static short[][] memberItems = null;
    public static byte[][] byteGridC = null;
    public static byte[][] byteGridD = null;
    public static int[][] intGridA = null;
    public static int[][] intGridB = null;
    public static byte[][] byteGridE = null;
    public static int[][][] intCube = null;
    public static int columnCount2;
    public static int copyId;
    public static String filterName = null;
    public static int pageCount;
    public static int[] memberCounts = null;
    public static int resultCode = 0;
    static int pageIndex;
    public final static byte RES_0 = 0;
    public final static byte RES_1 = 1;
    public final static byte RES_2 = 2;
    public final static byte RES_3 = 3;
    public final static byte RES_4 = 4;
    public final static byte KIND_ONE = 1;
    public final static byte KIND_ZERO = 0;
    public static long[] keys;
    public static String[] copyerNames3;
    public static String[] copyerSuffixes;
    static int bottomLimit = 0;
    static int pageIndex2 = 0;
    final static short BUTTON_ID = 1644;
    static int pageLimit;
    static int[] colorTable;
    static boolean pageReady;
    static boolean pageLoaded;
    static byte pageStep;
    static int screenWidth = ScriptUtil.getScreenWidth();
    static int screenHeight = ScriptUtil.getScreenHeight();
    final static byte modeIdle = 0;
    final static byte MODE_TWO = 1;
    final static byte MODE_THREE = 2;
    final static byte modeDone = 3;
    final static byte MODE_FOUR = 4;
    final static byte MODE_FIVE = 5;
    static int lineHeight = ScriptGraphics.getLineHeight();
    static int contentWidth = TipDialog.panelWidth - 15;
    static int itemSlotHeight = screenWidth * 5 / 240;
    static int rowPadding = 5 * screenHeight / 320;
    static int buttonWidth = itemSlotHeight * 2 + 40;
    static int buttonWidthWide = itemSlotHeight * 2 + 60;
    static int bottomMargin = TipDialog.getFrameWidth(8);
    static int colorIndex = 0;
    static boolean firstDraw = true;
    static byte state = modeIdle;
    static byte subState = modeIdle;
    static byte chestMode = modeIdle;
    static String groupBakImageKey = "copyergroupbakimage";
    static boolean active2 = false;
    static boolean pendingRefresh = false;
    static String unitListKey = "copyunitelist";
    static String chooseComKey = "copyerchoosecom";
    static String chooseSelKey = "copyerchoosesel";
    static String copyerInfoKey = "copyerinfopanel";
    static int rowHeight3 = 30;
    static boolean atEnd = false;
    static String infoPanelKey = "";
    static String listPanelKey = "chooseselinfopanel";
    static int rowHeight = 30;
    static String infoText = "";
    static String copyerGongLueListId = "copyergongluelist";
    static String createSelectComKey = "createselectcom";
    static String copyerListComId = "createcopyerlist";
    static String copyerComId = "createcopyercom";
    static String copyerJoinComId = "createcopyerjoincom";
    static boolean skipNextAction = false;
    static boolean connectFailed = false;
    static String createGroupSetComKey = "creategroupsetcom";
    static boolean[] selectedFlags = new boolean[]{false, false, false, false, true};
    static boolean[] boxDone = new boolean[]{false, false, false};
    static byte boxStep = 0;
    static String winOpenTreCom = "winopentrecom";
    static String winOpenTreList = "winopentrelist";
    static String createGroupCmd = "creategroupcom";
    static String createGroupList = "creategrouplist";
    static boolean canRefresh = true;
    static boolean autoRefreshPending = false;
    static String groupInfoListKey = "itemlistgrounpinfo";
    static String detailComKey = "generaldetailcom";
    static String detailListKey = "generaldetaillist";
    public static short noSelection = -1;
    static String headerText = "";
    static String footerText = "";

    static byte getMode() {
        return mode;
    }

    static void buildInfoPanel() {
        int sX = TipDialog.panelX + 5;
        int sY = TipDialog.panelY + 10 + ScriptResourceApi.getImageHeight((int)2933, (int)0) + rowHeight + 10;
        int sW = ScriptUtil.getScreenWidth() - 10 - TipDialog.panelX * 2;
        int limitHeight = TipDialog.panelY + TipDialog.panelHeight - 4 - bottomMargin - 5 - sY;
        String str = "";
        ItemGroups.removeGroup(infoPanelKey, true);
        if (mode == modeIdle) {
            String[] strArray = new String[]{"", "", ""};
            CommandBuffer.addCommandWithText(strArray[0], 8, 2546, 2546, "", buttonWidth);
            CommandBuffer.addCommandWithText(strArray[1], 8, 3707, 3707, "", buttonWidth);
            CommandBuffer.addCommandWithText(strArray[2], 8, 2547, 2547, "", buttonWidth);
            if (ItemGroups.addGroup(infoPanelKey) == 0) {
                ItemGroups.addPositionedItem(infoPanelKey, strArray[0], TipDialog.panelX + 5, TipDialog.panelY + TipDialog.panelHeight - 5 - bottomMargin);
                ItemGroups.addPositionedItem(infoPanelKey, strArray[1], TipDialog.panelX + 5 + (TipDialog.panelWidth - buttonWidth) / 2, TipDialog.panelY + TipDialog.panelHeight - 5 - bottomMargin);
                ItemGroups.addPositionedItem(infoPanelKey, strArray[2], TipDialog.panelX + TipDialog.panelWidth - 5 - buttonWidth, TipDialog.panelY + TipDialog.panelHeight - 5 - bottomMargin);
            }
            infoText = PageData.getHint(chapterItems[chapterIndex][itemIndex]);
            focusState = 1;
        } else if (mode == 1) {
            String[] strArray = new String[]{"", "", "", ""};
            CommandBuffer.addCommandWithText(strArray[0], 8, 2743, 2743, "", buttonWidth);
            CommandBuffer.addCommandWithText(strArray[1], 8, 5978, 5978, "", buttonWidth);
            CommandBuffer.addCommandWithText(strArray[2], 8, 3707, 3707, "", buttonWidth);
            CommandBuffer.addCommandWithText(strArray[3], 8, 2547, 2547, "", buttonWidth);
            if (ItemGroups.addGroup(infoPanelKey) == 0) {
                ItemGroups.addPositionedItem(infoPanelKey, strArray[0], TipDialog.panelX + 5, TipDialog.panelY + TipDialog.panelHeight - 5 - bottomMargin);
                ItemGroups.addPositionedItem(infoPanelKey, strArray[1], TipDialog.panelX + 5 + buttonWidth + (TipDialog.panelWidth - buttonWidth * 4 - 10) / 3, TipDialog.panelY + TipDialog.panelHeight - 5 - bottomMargin);
                ItemGroups.addPositionedItem(infoPanelKey, strArray[2], TipDialog.panelX + 5 + (buttonWidth + (TipDialog.panelWidth - buttonWidth * 4 - 10) / 3) * 2, TipDialog.panelY + TipDialog.panelHeight - 5 - bottomMargin);
                ItemGroups.addPositionedItem(infoPanelKey, strArray[3], TipDialog.panelX + TipDialog.panelWidth - 5 - buttonWidth, TipDialog.panelY + TipDialog.panelHeight - 5 - bottomMargin);
            }
            infoText = PageData.getHint(chapterItems[chapterIndex][itemIndex]);
            copyIds = getTeamMembers(chapterItems[chapterIndex][itemIndex]);
            focusState = 1;
        } else if (mode == 2) {
            String[] strArray = new String[]{"", ""};
            CommandBuffer.addCommandWithText(strArray[0], 8, 3523, 3523, "", buttonWidth);
            if (ItemGroups.addGroup(infoPanelKey) == 0) {
                ItemGroups.addPositionedItem(infoPanelKey, strArray[0], TipDialog.panelX + TipDialog.panelWidth - 5 - buttonWidth, TipDialog.panelY + TipDialog.panelHeight - 5 - bottomMargin);
            }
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
        short[] sArray = new short[]{};
        PanelManager.addPanel(listPanelKey, sArray);
        int n5 = mode == 2 && (boxMode == 4 || boxMode == 5) ? 1 : 0;
        int n6 = TipDialog.getTextBlockHeight(n5 == 0 ? infoText : str, sArray[2] - 10);
        scrollOffset2 = n6 + (n5 != 0 ? lineHeight * 3 : lineHeight * 5);
        PanelManager.setRange(listPanelKey, sArray[2] - 10, scrollOffset2);
    }

    static int handleInput() {
        int n = 0;
        int action = TipDialog.getTipState();
        if (action == 0) {
            int sY = TipDialog.panelY + 10 + ScriptResourceApi.getImageHeight((int)2933, (int)0) + rowHeight + 10;
            int n2 = TipDialog.panelY + TipDialog.panelHeight - 4 - bottomMargin - 5 - sY;
            if (focusState == 1 && ItemGroups.getSelectedIndex(infoPanelKey) == 0 && ScriptSystem.hasState(1)) {
                if (scrollOffset2 > n2 - rowHeight) {
                    focusState = 0;
                }
                ScriptSystem.resetCounters();
            } else if (focusState == 1 && ItemGroups.getSelectedIndex(infoPanelKey) == ItemGroups.getFreeItemSlot(infoPanelKey) - 1 && ScriptSystem.hasState(2)) {
                ScriptSystem.resetCounters();
            }
            if (ScriptSystem.hasState(131072)) {
                TipDialog.resetTimer();
                ItemGroups.setSelectedIndex(infoPanelKey, 0);
                ScriptSystem.resetCounters();
            } else if (ScriptSystem.hasState(262144)) {
                TipDialog.resetTimer();
                ItemGroups.setSelectedIndex(infoPanelKey, ItemGroups.getFreeItemSlot(infoPanelKey) - 1);
                ScriptSystem.resetCounters();
            }
            String selection = ItemGroups.moveSelection(infoPanelKey, focusState == 1 ? 3 : 2);
            selectedIndex = ItemGroups.getSelectedIndex(infoPanelKey);
            if (selection.endsWith("2")) {
                action = 2;
            } else if (selection.endsWith("1")) {
                focusState = 1;
                return -1;
            }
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
                    ProfileSync.pendingDataId = PageDataStore.getId(0);
                    dialogMode = MODE_7;
                    setPendingRefresh(false);
                    ArmyCommands.sendRequest(null, 14, packValues(chapterItems[chapterIndex][itemIndex], 4, 0, -1L), TextLoader.getText((int)947, "", (String[][])null) + "" + PageData.getName(chapterItems[chapterIndex][itemIndex]) + "");
                } else if (selectedIndex == 1) {
                    dialogMode = MODE_9;
                    showGongluePanel();
                } else if (selectedIndex == 2) {
                    return n;
                }
            } else if (getMode() == 1) {
                if (selectedIndex == 0) {
                    dialogMode = 4;
                    setActiveTab();
                } else if (selectedIndex == 1) {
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
                    currentMode = (byte)-1;
                    if (boxMode != 3) {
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
                        if (!GameConfig.getTypeNum().equals("003") && (!found || ScriptManager.mapTable[n3][3] != 1) && !GameConfig.getMotherId().equals("") && !GameConfig.getMotherId().equals("")) {
                            copyerMode2 = MODE_FIVE;
                            StartScreen.setActive(true);
                            chestMode = modeIdle;
                            CartonScene.startCarton(PageData.getTertiaryName(targetId));
                            active = true;
                            CartonScene.setExitMode(-1);
                            ScriptManager.saveMapTable(targetId, ScriptManager.mapTable, 3, ScriptManager.mapTableSize);
                            return -1;
                        }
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

    static void drawInfoPanel() {
        if (mode == 2) {
            BattleScreen.showNoticeById((short)3737);
        } else if (ScriptResourceApi.hasRes(copyerNames[chapterIndex])) {
            BattleScreen.flushBuffer(TipDialog.loadResImage(copyerNames[chapterIndex], (int)0));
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
            TipDialog.drawTextAt(PageData.getName(targetId) + "  " + (boxMode == 3 ? "(" + string + ")" : "(" + string2 + ")"), TipDialog.panelWidth / 2 + (sX - 5) - ScriptGraphics.getTextWidth(PageData.getName(targetId) + "  " + (boxMode == 3 ? "(" + string + ")" : "(" + string2 + ")")) / 2, sY - rowHeight - 3 + (rowHeight - lineHeight) / 2, 0, colorTable[colorIndex]);
        } else {
            TipDialog.drawBorderedText(PageData.getName(chapterItems[chapterIndex][itemIndex]), sX - 5 + TipDialog.panelWidth / 2 - ScriptGraphics.getTextWidth(PageData.getName(chapterItems[chapterIndex][itemIndex])) / 2, sY - rowHeight - 3 + (rowHeight - lineHeight) / 2, 8060928, 16711569, 0);
        }
        TipDialog.drawPanel((int)5, (int)sX, (int)sY, (int)sW, (int)(n4 - 3));
        ItemGroups.drawGroup(infoPanelKey, focusState == 1, false);
        short s = PanelManager.getPanelRect(listPanelKey)[5];
        PanelManager.showPanel(listPanelKey, TipDialog.panelWidth + sX - 15, sY + 3, n4 - 6);
        ScriptGraphics.setColor((int)6280918);
        if (mode == modeIdle || mode == 1) {
            int[] nArray = ScriptGraphics.getClip();
            ScriptGraphics.setClip((int)sX, (int)(sY + 2), (int)sW, (int)n4);
            TipDialog.drawTextAt(TextLoader.getText((int)1145, "", (String[][])null), sX, sY - s + 3, 0, 8190976);
            TipDialog.drawTextAt(PageData.getNote(chapterItems[chapterIndex][itemIndex]), sX + 5, lineHeight + sY - s + 3, 0, 13421772);
            TipDialog.drawTextAt(TextLoader.getText((int)1146, "", (String[][])null), sX, lineHeight * 2 + sY + 5 - s, 0, 8190976);
            ScriptGraphics.setColor((int)13421772);
            ScriptGraphics.getWrappedTextHeight(infoText, sX + 5, lineHeight * 3 + sY + 5 - s, sX + 5, sY + 5, contentWidth - 5, n4 - 10);
            ScriptGraphics.setClip((int)nArray[0], (int)nArray[1], (int)nArray[2], (int)nArray[3]);
        } else if (mode == 2) {
            int[] nArray = ScriptGraphics.getClip();
            ScriptGraphics.setClip((int)sX, (int)(sY + 2), (int)sW, (int)n4);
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
            while (n7 < costType) {
                ScriptResourceApi.drawImage((int)3718, (int)(ScriptGraphics.getTextWidth(TextLoader.getText((int)1141, "", (String[][])null) + ": ") + sX), (int)(sY - s + (lineHeight + 1) * 3), (int)0);
                sX += ScriptResourceApi.getImageWidth((int)3718, (int)0);
                ++n7;
            }
            ScriptGraphics.setClip((int)nArray[0], (int)nArray[1], (int)nArray[2], (int)nArray[3]);
        }
    }

    static void showGongluePanel() {
        rowHeight2 = 0;
        String[] strArray = new String[]{""};
        contentWidth = TipDialog.panelWidth - 15;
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

}
