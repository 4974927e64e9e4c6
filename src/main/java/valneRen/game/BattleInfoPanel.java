package valneRen.game;

import scriptAPI.api.ScriptGraphics;
import scriptAPI.api.ScriptResourceApi;
import scriptAPI.api.ScriptSystem;
import scriptAPI.api.ScriptUtil;
import valneRen.data.TextLoader;
import valneRen.game.comUI.ListManager;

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
    static int blockHeight;
    static int scoreFocus;
    static int[] scoreOkRect;
    static byte scoreStep;
    static int requestState;
    static int battleMode;
    static int pendingAction;
    static int[] hurdleOrder;
    static int noOpenCount;
    static int selectedLevel;
    static short[] itemRect;
    static int itemCountCache;
    static int[] poBtnRect;
    static int[] killBtnRect;
    static int[] returnBtnRect;
    static int activeTab;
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
    public static long challengeId;
    public static byte challengeType;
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
    public static long[] cityIds;
    public static byte[] cityStates;
    public static String[] cityNames;
    public static short[][] cityIcons;
    public static String[][] entryLabels;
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
    static int listBottom;
    static int detailFocus;
    static boolean detailLoaded;
    static int[] colorTable;
    static int detailTop;
    static byte detailStep;
    static byte defaultAction = 1;
    static byte ACTION_OPEN = 3;
    static byte ACTION_BROWSE = 5;
    static byte ACTION_VIEW = 7;
    static int scrW = ScriptUtil.getScreenWidth();
    static int scrH = ScriptUtil.getScreenHeight();
    static int defaultFontHeight = ScriptGraphics.getLineHeight();
    static int contentWidth = Painter.panelWidth - 15;
    /**
     * The margins scale from 5 px on a 240x320 screen. For example, a 480 px wide screen gives 10
     * px, so buttonWidth becomes 60.
     */
    static int scaledMarginX = scrW * 5 / 240;
    static int scaledMarginY = scrH * 5 / 320;
    static int buttonWidth = scaledMarginX * 2 + 40;
    static int wideButtonWidth = scaledMarginX * 2 + 60;
    static int buttonHeight = Painter.getButtonHeight(8);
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
    static byte STATE_MAIN = 2;
    static byte STATE_RESULT = 3;
    static byte STATE_HELP = 4;
    static byte STATE_DETAIL = 6;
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
    static String ganKey = "gan";
    static String respondingKey = "responsing";
    static String commonPanelKey = "Infopanel_Common ";
    public static byte battleFlag2 = -1;
    public static long lastChallengeId = -1L;
    public static short cityIndex = -1;
    public static boolean autoRefresh = false;
    public static long lastCityId = -1L;
    public static byte autoChallengeFlag = 0;
    static boolean needsRedraw = false;
    static byte defaultMode = 0;
    public static long lastBattleId = -1L;

    /**
     * Handles input for the current view.
     *
     * @return 0 when the panel should be left, otherwise -1
     */
    static int updatePage() {
        // The pending flag is consumed here, so the refresh request, the waiting dialog and the
        // change of requestState happen once per flag, not once per frame.
        if (consumePendingFlag()) {
            sendRequest6400();
            Painter.showWaiting(TextLoader.getText(102, "di_\u8054\u7f51\u5237\u65b0\u4e2d", (String[][]) null));
            setRequestState(1);
        }
        if (state == STATE_MAIN) {
            int action = handleListTouch();
            if (action == 0) {
                if (battleMode == 0) {
                    // Element 1 of the found city entry is the index of the level that can be
                    // challenged now; lower indices count as already cleared, which matches how
                    // drawLevelList labels the rows.
                    int[] city = findIndex2D((long) cityIndex);
                    if (selectedLevel == city[1]) {
                        // While automatic challenging is on, confirming the current level only
                        // shows a message and never sends a battle request.
                        if (autoChallengeFlag == 1) {
                            Painter.showMessage(TextLoader.getText(2607, "di_\u5df2\u5f00\u542f\u81ea\u52a8\u95ef\u5173",
                                    (String[][]) null));
                        } else {
                            BattleRequest.send(targetId, 2);
                        }
                    } else if (selectedLevel < city[1]) {
                        Painter.showMessage(TextLoader.getText(103, "di_\u63d0\u793a\u5b88\u536b\u6d88\u706d", (String[][]) null));
                    }
                } else if (battleMode == 1 && pendingAction != 0 && pendingAction == 1) {
                    state = STATE_DETAIL;
                    initKillLayout();
                }
            } else if (action == 1) {
                // A result of 1 means the back button was confirmed. Returning 0 tells the caller
                // to leave the panel.
                return 0;
            }
        } else if (state == STATE_DETAIL && handleKillTouch() == 0) {
            state = STATE_MAIN;
            return -1;
        }
        return -1;
    }

    static void drawPage() {
        if (state == STATE_MAIN) {
            drawLevelList();
        } else if (state == STATE_DETAIL) {
            drawLevelList2();
        }
    }

    static void initLayout() {
        if (entryLabels == null) {
            // Clearing the cached count while no labels are loaded makes handleListTouch send the
            // list request again on the next frame.
            itemCountCache = 0;
        }

        // Button at the bottom right corner of the panel
        hurdleOrder = new int[]{Painter.panelX + Painter.panelWidth - buttonWidth - 5, Painter.panelY + Painter.panelHeight - 2 - buttonHeight, buttonWidth, buttonHeight};

        // List area below the header block
        blockHeight = defaultFontHeight * 3;
        ListManager.removeList(poBattleListKey);
        // List height is whatever is left below the header block and its two 5 px gaps; with a
        // font height of 16, blockHeight is 48 and the list gets listBottom - 58.
        int availableHeight = listBottom - (blockHeight + 5 + 5);
        if (defaultFontHeight * 2 <= 50) {
            int visibleHeight = 50;
        }
        // The list top uses the same 5 + blockHeight + 5 offset that availableHeight subtracts, so
        // the list ends at listBottom.
        itemRect = new short[]{(short) (Painter.panelX + 5), (short) (Painter.contentTop + 5 + blockHeight + 5), (short) contentWidth, (short) availableHeight};
        // noOpenCount is the focus for this view: 0 means the list has focus and 1 means the back
        // button has focus. Every layout starts with the list focused.
        noOpenCount = 0;
    }

    static void resetListScroll() {
        if (ListManager.addList(poBattleListKey, itemRect) == 0) {
            // With no labels, or when challengeId has no matching row, the list is left with no
            // rows, and drawLevelList then shows its empty or loading hint.
            if (entryLabels == null || indexOfTimestamp(challengeId) < 0) {
                return;
            }
            // One 50 px row per label in the current challenge's row. Rows are appended only when
            // addList returns 0.
            for (int i = 0; i < entryLabels[indexOfTimestamp(challengeId)].length; i++) {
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
        // The request is sent only while nothing is loaded and nothing is cached. Otherwise the
        // rows are rebuilt and the cached count follows the length of the current row.
        if (entryLabels == null && itemCountCache == 0) {
            sendRequest6404();
        } else {
            resetListScroll();
            itemCountCache = entryLabels[indexOfTimestamp(challengeId)].length;
        }
        int action = Painter.getDialogAction();
        selectedLevel = ListManager.getCursor(poBattleListKey);
        boolean confirm;
        if (action == 0) {
            // A tap inside the back button, or state 262144, moves the focus to the button with a
            // click sound. No confirm happens on the same frame.
            if (!ScriptSystem.applyFlagsInverted(1, hurdleOrder[0], hurdleOrder[1], hurdleOrder[2], hurdleOrder[3]) && !ScriptSystem.hasState(262144)) {
                // The key handling below runs only while the button has focus. Up toggles the
                // focus between button and list, and down always lands on the button.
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
                Painter.playClick();
                ScriptSystem.resetCounters();
                confirm = false;
            }
            // The list reports results through the returned value. A value equal to the item count
            // moves the focus to the button. A value of -100 or less moves the focus back to the
            // list. A value of 10000 or more moves it to the list and also confirms.
            int listCursor = ListManager.updateInput(poBattleListKey, 3);
            if (ListManager.getItemCount(poBattleListKey) != 0) {
                if (listCursor == ListManager.getItemCount(poBattleListKey)) {
                    // This comparison is always true, so reaching the end of the list always moves
                    // the focus to the button.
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
        // Dialog action 2 confirms just like the confirm key. The result is the focus at that
        // moment: 0 for the list and 1 for the back button.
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
        // Until the labels arrive, an empty list shows the "requesting data" hint instead of the
        // "list is empty" hint.
        boolean loading = entryLabels == null;
        Palette.drawBackground((short) 3206);
        int lx = itemRect[0];
        int ly = itemRect[1];
        int lw = itemRect[2];
        int lh = itemRect[3];
        Painter.drawFrame(5, lx, Painter.contentTop + 5, lw, blockHeight);
        if (battleMode == 0) {
            // The header text is centred vertically as two lines. blockHeight is three font
            // heights, so the top offset is half a font height, for example 8 px when the font
            // height is 16.
            Painter.drawWrappedText(TextLoader.getText(83, "di_\u95ef\u5173\u7ea7\u522b", (String[][]) null) + challengerName
                    + TextLoader.getText(104, "di_\u6311\u6218\u4e2d", (String[][]) null), lx + 5,
                    Painter.contentTop + 5 + (blockHeight - defaultFontHeight * 2) / 2, lx + 5, Painter.contentTop + 5 + (blockHeight - defaultFontHeight * 2) / 2, lw - 15, blockHeight, 8321219, 0);
        } else if (battleMode == 1) {
            Painter.drawWrappedText(TextLoader.getText(83, "di_\u95ef\u5173\u7ea7\u522b", (String[][]) null) + "\n" + challengerName
                    + TextLoader.getText(105, "di_\u5f00\u59cb\u6311\u6218", (String[][]) null), lx + 5,
                    Painter.contentTop + 5 + (blockHeight - defaultFontHeight * 2) / 2, lx + 5, Painter.contentTop + 5 + (blockHeight - defaultFontHeight * 2) / 2, lw - 15, blockHeight, 8321219, 0);
        }

        if (ListManager.getItemCount(poBattleListKey) <= 0) {
            Painter.drawFrame(5, lx, ly, lw, lh);
            String hint = loading ? TextLoader.getText(53, "di_\u8054\u7f51\u6570\u636e\u8bf7\u6c42", (String[][]) null) : TextLoader.getText(5, "di_\u5217\u8868\u4e3a\u7a7a", (String[][]) null);
            Painter.drawText(hint, lx + 5, ly + 10, 8321219, 0, 0);
        } else {
            int tempWidth = ScriptUtil.getScreenWidth() - Painter.panelX * 2 - 20;
            Palette.beginList();
            ListManager.drawList(poBattleListKey, lx + lw, ly, lh);
            // Row height is the average of stats element 5 over all rows, less 3 px for the gap
            // between frames. For example, 250 with 5 rows gives 47.
            int itemHeight = ListManager.getStats(poBattleListKey)[5] / ListManager.getItemCount(poBattleListKey) - 3;
            short listOffset = ListManager.getStats(poBattleListKey)[4];

            int[] oldClip = ScriptGraphics.getClip();
            // Rows are clipped to the list area while they are drawn. The previous clip is
            // restored after the loop.
            ScriptGraphics.setClip(lx, ly - 3, lw, lh);

            for (int i = 0; i < ListManager.getItemCount(poBattleListKey); ++i) {
                int y = ListManager.itemOffset(poBattleListKey, i);
                // Only rows that overlap the visible window after the scroll offset are drawn.
                if (y + itemHeight - listOffset > 0 && y - listOffset <= lh) {
                    // The selection frame appears only while the list itself has focus, not the
                    // back button.
                    boolean selected = ListManager.getCursor(poBattleListKey) == i && noOpenCount == 0;
                    Painter.drawFrame(5, lx, ly + y - listOffset, lw, itemHeight);
                    // The five row icons repeat every five rows.
                    short[] iconRes = {3183, 3186, 3187, 3185, 3184};

                    // The icon is measured first so it can be centred in the row and the label can
                    // start 5 px to its right.
                    int iconHeight = ScriptResourceApi.getImageHeight(iconRes[i % 5], 0);
                    int iconWidth = ScriptResourceApi.getImageWidth(iconRes[i % 5], 0);
                    // Icon centred vertically in the row
                    ScriptResourceApi.drawImage(iconRes[i % 5], lx + 5, (itemHeight - iconHeight) / 2 + ly + y - listOffset, 0);
                    int row = indexOfTimestamp(challengeId);
                    int[] city = findIndex2D((long) cityIndex);
                    Painter.drawString((i + 1) + ". " + entryLabels[row][i], lx + 5 + iconWidth + 5, (itemHeight - ScriptGraphics.getLineHeight()) / 2 + ly + y - listOffset, 0, 8321219);
                    // Status text sits right after the label. Rows before the current index show
                    // as cleared. The current row shows as in progress when battleFlag2 is 3 and
                    // as available otherwise. Later rows show as unavailable.
                    if (i < city[1]) {
                        Painter.drawString(TextLoader.getText(85, "di_\u5df2\u6d88\u706d", (String[][]) null),
                                ScriptGraphics.getTextWidth((i + 1) + ". " + entryLabels[row][i]) + (iconWidth + (lx + 5) + 5),
                                (itemHeight - ScriptGraphics.getLineHeight()) / 2 + ly + y - listOffset, 0, 8321219);
                    } else if (i == city[1]) {
                        if (battleFlag2 == 3) {
                            Painter.drawString("(" + TextLoader.getText(71, "di_\u6b63\u5728\u6311\u6218", (String[][]) null) + ")",
                                    ScriptGraphics.getTextWidth((i + 1) + ". " + entryLabels[row][i]) + (iconWidth + (lx + 5) + 5),
                                    (itemHeight - ScriptGraphics.getLineHeight()) / 2 + ly + y - listOffset, 0, colorTable[selectedIndex]);
                        } else {
                            Painter.drawString(TextLoader.getText(86, "di_\u53ef\u6311\u6218", (String[][]) null),
                                    ScriptGraphics.getTextWidth((i + 1) + ". " + entryLabels[row][i]) + (iconWidth + (lx + 5) + 5),
                                    (itemHeight - ScriptGraphics.getLineHeight()) / 2 + ly + y - listOffset, 0, colorTable[selectedIndex]);
                        }
                    } else if (i > city[1]) {
                        Painter.drawString(TextLoader.getText(112, "di_\u4e0d\u80fd\u6311\u6218", (String[][]) null),
                                ScriptGraphics.getTextWidth((i + 1) + ". " + entryLabels[row][i]) + (iconWidth + (lx + 5) + 5),
                                (itemHeight - ScriptGraphics.getLineHeight()) / 2 + ly + y - listOffset, 0, colorTable[selectedIndex]);
                    }
                    if (selected) {
                        Painter.drawFrame(3, lx - 2, y + ly - 3 - listOffset, lw + 4, itemHeight + 6);
                    }
                }
            }
            ScriptGraphics.setClip(oldClip[0], oldClip[1], oldClip[2], oldClip[3]);
        }

        // The back button is drawn highlighted only while it has focus.
        Painter.drawButton(hurdleOrder[0], hurdleOrder[1], 8, hurdleOrder[2], 2547, noOpenCount == 1);
    }

    /**
     * Kill list view initialization
     */
    static void initKillLayout() {
        // The detail header is a single text line plus 5 px, smaller than the three-line header of
        // the main view.
        blockHeight = defaultFontHeight + 5;

        returnBtnRect = new int[]{Painter.panelX + Painter.panelWidth - buttonWidth - 5, Painter.panelY + Painter.panelHeight - 2 - buttonHeight, buttonWidth, buttonHeight};
        // The return button sits bottom right and the kill button bottom left. Both use the same
        // size and the same 2 px bottom gap.
        killBtnRect = new int[]{Painter.panelX + 5, Painter.panelY + Painter.panelHeight - 2 - buttonHeight, buttonWidth, buttonHeight};
        // Button in the header block
        poBtnRect = new int[]{Painter.panelX + Painter.panelWidth - buttonWidth - 10, Painter.contentTop + (blockHeight + 5 - buttonHeight) / 2, buttonWidth, buttonHeight};

        ListManager.removeList(killListKey);
        int listHeight = defaultFontHeight * 3;
        // The list starts one font height below the header. Its height subtracts the same header,
        // the same gap and 5 px margins so that it ends at listBottom.
        short[] doubleScoreListRect = {(short) (Painter.panelX + 5), (short) (Painter.contentTop + 5 + blockHeight + defaultFontHeight), (short) contentWidth, (short) (listBottom - (blockHeight + 5 + defaultFontHeight + 5))};
        if (ListManager.addList(killListKey, doubleScoreListRect) == 0) {
            // hurdleCount rows, each three font heights tall.
            for (int i = 0; i < hurdleCount; i++) {
                ListManager.appendItem(killListKey, listHeight);
            }
        }
        // Focus values are 0 for return, 1 for kill, 2 for the list and 3 for the header button.
        // The view opens with kill focused.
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
        int action = Painter.getDialogAction();
        int listCursor = ListManager.getCursor(killListKey);

        if (action == 0) {
            // Tapping a button, or the matching state flag, only moves the focus to that button
            // with a click. Confirming still needs the confirm key or dialog action 2.
            if (ScriptSystem.applyFlagsInverted(1, returnBtnRect[0], returnBtnRect[1], returnBtnRect[2], returnBtnRect[3]) || ScriptSystem.hasState(262144)) {
                activeTab = 0;
                Painter.playClick();
                ScriptSystem.resetCounters();
                confirm = false;
            } else if (ScriptSystem.applyFlagsInverted(1, killBtnRect[0], killBtnRect[1], killBtnRect[2], killBtnRect[3]) || ScriptSystem.hasState(131072)) {
                activeTab = 1;
                Painter.playClick();
                ScriptSystem.resetCounters();
                confirm = false;
            } else if (ScriptSystem.applyFlagsInverted(1, poBtnRect[0], poBtnRect[1], poBtnRect[2], poBtnRect[3])) {
                activeTab = 3;
                Painter.playClick();
                ScriptSystem.resetCounters();
                confirm = false;
            } else if (activeTab != 2) {
                if (ScriptSystem.hasState(1)) {
                    // up key: move focus
                    if (activeTab == 1) {
                        // Up goes from kill to the list and from return to kill. The header button
                        // stays where it is.
                        activeTab = 2;
                    } else if (activeTab != 3) {
                        activeTab++;
                    }
                    ScriptSystem.resetCounters();
                    confirm = false;
                } else if (ScriptSystem.hasState(2)) {
                    // down key: move focus
                    if (activeTab == 3) {
                        // Down goes from the header button to the list and from kill to return.
                        // Return stays where it is.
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
            // Same return codes as the main list. The end of the list moves the focus to kill, and
            // the other two cases move it to the list, with 10000 or more also confirming.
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

        // On confirm, the current focus value 0 to 3 is returned as it stands.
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

}
