package valneRen.game;

import scriptAPI.api.ScriptGraphics;
import scriptAPI.api.ScriptIO;
import scriptAPI.api.ScriptResourceApi;
import scriptAPI.api.ScriptSystem;
import scriptAPI.api.ScriptUtil;
import valneRen.SceneManager;
import valneRen.data.TextLoader;
import valneRen.game.comUI.CommandBuffer;
import valneRen.game.comUI.ItemGroups;
import valneRen.game.comUI.PanelManager;
import valneRen.game.comUI.RollField;
import valneRen.game.comUI.TabBar;
import valneRen.net.PacketBuffer;

public class MailPanel {
    static byte detailOpen;
    static byte idleFlag;
    static boolean firstRun;
    static byte defaultTab;
    static short[] spareRect;
    static int currentIndex;
    static long[] itemIds;
    static String[] titles;
    static byte[] extTypes;
    static long[] cooldowns;
    static long[] cooldownStarts;
    static byte[] itemFlags;
    static long[] tickCounts;
    static byte battleLevel;
    static String[] battleNames;
    static String[][] battleTexts;
    static String battleSubtitle;
    static boolean battleDone;
    static byte[][] battleFlags;
    static byte[][] cellFlags;
    static String[][] cellTexts;
    static String[][] itemValues;
    static long[][] replyTimes;
    public static boolean loaded;
    static byte tab;
    static int action;
    static byte reportKind;
    static int selectedIndex;
    static short[] confirmRect;
    static short[] cancelRect;
    static byte choiceState;
    static byte mailMode;
    public static String pageTitle;
    public static byte pageMode;
    public static byte loadMode;
    public static byte battleTab;
    static String battleTitle2;
    static boolean awaitingReply;
    static byte fontSize;
    static boolean detailOpen2;
    static short[] frontRect2;
    static short[] backRect2;
    static long[][] idTable;
    static byte[][] flagTable;
    static String[][] mailBodies;
    static String[][] bodyTable;
    static long[][] timeTable;
    static int listCount;
    static int lastIndex;
    static int pendingId;
    static int pageCount;
    static int currentPage;
    static int totalCount;
    static int pageCount2;
    static String[] pageTexts;
    static int dialogType;
    static short[] headerBounds;
    static short[] footerBounds;
    static short[] bounds;
    static short[] backButtonRect;
    static short[] deleteButtonBounds;
    static short[] fieldTwoRect;
    static final int screenWidth = ScriptUtil.getScreenWidth();
    static final int screenHeight = ScriptUtil.getScreenHeight();
    static final int lineHeight = ScriptGraphics.getLineHeight();
    static final int padding = TipDialog.getFrameWidth(8);
    static int itemGap = ((screenWidth * 5) / 240);
    static int panelWidth = 0;
    static int panelHeight = 0;
    static int btnSize = ((itemGap * 2) + 40);
    static int buttonWidth = (itemGap * 2) + 60;
    // Values of dialogType; each selects what drawFrame() draws
    static int viewList = 0;
    static int viewTitle = 1;
    static int viewSecond = 2;
    static int viewTitleAlt = 3;
    static int viewMode = 4;
    static int viewState = 5;
    static int viewTip = 7;
    static final short[][] tabIconIds = {{2332, 2327}, {2333, 2328}, {2334, 2329}, {2335, 2330}, {10587, 2638}};

    public static void drawFrame() {
        BattleScreen.flushBackBuffer();
        // Every view except the list is drawn over the current battle screen.
        if (dialogType != viewList) BattleScreen.drawCurrentScreen();
        if (BattleScreen.flushPending) {
            // On the list view the pending flush is consumed once; other views keep it set and
            // refill the background every frame.
            if (dialogType == viewList) BattleScreen.flushPending = false;
            BattleScreen.fillScreen(BattleScreen.colorTable[BattleScreen.getBgmState()][0], BattleScreen.colorTable[BattleScreen.getBgmState()][1], 0, 0, ScriptUtil.getScreenWidth(), ScriptUtil.getScreenHeight());
        }
        // While a tip dialog is up it replaces the whole view, except on the list view with
        // idleFlag 4, where the list is drawn underneath instead.
        if (TipDialog.visible && (dialogType != viewList || idleFlag != 4)) {
            TipDialog.drawTipDialog();
            return;
        }
        // selectedIndex maps the visible list position back into the full id array: with 20 ids,
        // listCount 8 and lastIndex 3, it is 3 + 20 - 8 = 15.
        selectedIndex = lastIndex + getMailIds(0).length - listCount;
        if (dialogType == viewList) {
            drawMailList2();
        } else if (dialogType == viewTitle) {
            drawTitleBar();
        } else if (dialogType == viewSecond) {
            drawSecondView();
        } else if (dialogType == viewTitleAlt) {
            drawTitleBar();
        } else if (dialogType == viewMode) {
            drawMode();
        } else if (dialogType == viewState) {
            drawMailState();
        } else if (dialogType == viewTip) {
            TipDialog.drawTipDialog();
        }
    }

    /**
     * Only arms the panel: firstRun and defaultTab are read later, nothing is drawn here.
     */
    public static void drawFrame(int i) {
        firstRun = true;
        defaultTab = (byte) i;
    }

    static void requestBattleResult(long id) {
        ScriptIO.openOutput("reqFightResult");
        ScriptIO.writeLong2("reqFightResult", id);
        byte[] data = ScriptIO.getOutputBytes("reqFightResult");
        ScriptIO.closeOutput("reqFightResult");
        PacketBuffer.addPacket((short) 4383, data);
    }

    /**
     * Reads a result code and a subtype; negative codes only show a tip, and code 0 carries list
     * data whose layout depends on the subtype.
     */
    public static void handleResultCode(String s) {
        TipDialog.setVisible(false);
        short reqType = ScriptIO.readShort2(s);
        byte subType = ScriptIO.readByte2(s);
        // Codes -1, -2, -3 and -1002 also reset battleLevel; the validation codes -1003 to -1010
        // and -10 leave it unchanged.
        if (reqType == -1) {
            TipDialog.showTip(TextLoader.getText(2367, "di_\u8f7d\u5165\u5931\u8d25", (String[][]) null));
            battleLevel = 0;
        } else if (reqType == -2) {
            TipDialog.showTip(TextLoader.getText(2351, "di_\u95ee\u9898\u6570\u6ee1\u65e0\u6cd5\u65b0\u5efa", (String[][]) null));
            battleLevel = 0;
        } else if (reqType == -3) {
            TipDialog.showTip(TextLoader.getText(2368, "di_\u90ae\u4ef6\u5df2\u8bc4\u4ef7\u4e0d\u53ef\u56de\u590d", (String[][]) null));
            battleLevel = 0;
        } else if (reqType == -1002) {
            TipDialog.showTip(TextLoader.getText(2369, "di_\u627e\u4e0d\u5230\u5bf9\u5e94\u90ae\u4ef6", (String[][]) null));
            battleLevel = 0;
        } else if (reqType == -1003) {
            TipDialog.showTip(TextLoader.getText(2370, "di_\u6807\u9898\u7c7b\u578b\u4e3a\u7a7a", (String[][]) null));
        } else if (reqType == -1004) {
            TipDialog.showTip(TextLoader.getText(2371, "di_\u6807\u9898\u7c7b\u578b\u957f\u5ea6\u9519\u8bef", (String[][]) null));
        } else if (reqType == -1005) {
            TipDialog.showTip(TextLoader.getText(2372, "di_\u6807\u9898\u4e3a\u7a7a", (String[][]) null));
        } else if (reqType == -1006) {
            TipDialog.showTip(TextLoader.getText(2373, "di_\u6807\u9898\u957f\u5ea6\u9519\u8bef", (String[][]) null));
        } else if (reqType == -1007) {
            TipDialog.showTip(TextLoader.getText(2374, "di_\u5185\u5bb9\u4e3a\u7a7a", (String[][]) null));
        } else if (reqType == -1008) {
            TipDialog.showTip(TextLoader.getText(2375, "di_\u5185\u5bb9\u957f\u5ea6\u9519\u8bef", (String[][]) null));
        } else if (reqType == -1009) {
            TipDialog.showTip(TextLoader.getText(2361, "di_\u8f93\u5165\u624b\u673a\u53f7\u7801\u9519\u8bef", (String[][]) null));
        } else if (reqType == -1010) {
            TipDialog.showTip(TextLoader.getText(2376, "di_\u73a9\u5bb6\u8bc4\u4ef7\u610f\u89c1\u8fc7\u957f", (String[][]) null));
        } else if (reqType == -10) {
            TipDialog.showTip(TextLoader.getText(2364, "di_\u8bf7\u7b49\u5f85\u65f6\u95f4\u51b7\u5374", (String[][]) null));
        } else if (reqType == 0) {
            byte num = ScriptIO.readByte2(s);
            // Subtypes 0 and 1 both take this branch, so the insert-at-top branch below is reached
            // by neither.
            if (subType == 0 || subType == 1) {
                // A full reload sizes every parallel array to num; the per-entry detail arrays
                // stay null until a detail result fills them.
                itemIds = new long[num];
                titles = new String[num];
                extTypes = new byte[num];
                itemFlags = new byte[num];
                tickCounts = new long[num];
                cooldowns = new long[num];
                cooldownStarts = new long[num];
                battleFlags = new byte[num][];
                cellFlags = new byte[num][];
                cellTexts = new String[num][];
                itemValues = new String[num][];
                replyTimes = new long[num][];
                // The wire order per entry is id, title, extension type, flag, tick count; the
                // reads must keep this order.
                for (byte j = 0; j < num; ++j) {
                    itemIds[j] = ScriptIO.readLong2(s);
                    titles[j] = ScriptIO.readUTF2(s);
                    extTypes[j] = ScriptIO.readByte2(s);
                    itemFlags[j] = ScriptIO.readByte2(s);
                    tickCounts[j] = ScriptIO.readLong2(s);
                    cooldowns[j] = 0L;
                    cooldownStarts[j] = 0L;
                }
                action = -1;
                currentIndex = -1;
                detailOpen = 0;
                battleDone = false;
                battleLevel = 0;
                battleSubtitle = "";
                layoutItemList();
            } else if (subType == 1) {
                // The list keeps at most five entries: when full, the oldest at index 4 is dropped
                // and every parallel array shifts by one.
                if (itemIds.length >= 5) {
                    // Full list: shift entries down and put the new one on top
                    for (int idx = 4; idx > 0; --idx) {
                        itemIds[idx] = itemIds[idx - 1];
                        titles[idx] = titles[idx - 1];
                        extTypes[idx] = extTypes[idx - 1];
                        itemFlags[idx] = itemFlags[idx - 1];
                        tickCounts[idx] = tickCounts[idx - 1];
                        cooldowns[idx] = cooldowns[idx - 1];
                        cooldownStarts[idx] = cooldownStarts[idx - 1];
                        battleFlags[idx] = battleFlags[idx - 1];
                        cellFlags[idx] = cellFlags[idx - 1];
                        cellTexts[idx] = cellTexts[idx - 1];
                        itemValues[idx] = itemValues[idx - 1];
                        replyTimes[idx] = replyTimes[idx - 1];
                    }
                    itemIds[0] = ScriptIO.readLong2(s);
                    titles[0] = ScriptIO.readUTF2(s);
                    extTypes[0] = ScriptIO.readByte2(s);
                    itemFlags[0] = ScriptIO.readByte2(s);
                    tickCounts[0] = ScriptIO.readLong2(s);
                } else {
                    // Below five entries each array grows by one, the new entry goes to index 0
                    // and the old ones move up a slot, so all arrays keep the same length.
                    int len = itemIds.length + 1;
                    long[] oldIds = itemIds;
                    String[] oldTitles = titles;
                    byte[] oldExt = extTypes;
                    byte[] oldFlags = itemFlags;
                    long[] oldTicks = tickCounts;
                    long[] oldCd = cooldowns;
                    long[] oldCdStarts = cooldownStarts;
                    byte[][] oldBf = battleFlags;
                    byte[][] oldCf = cellFlags;
                    String[][] oldCt = cellTexts;
                    String[][] oldIv = itemValues;
                    long[][] oldRt = replyTimes;
                    itemIds = new long[len];
                    titles = new String[len];
                    extTypes = new byte[len];
                    itemFlags = new byte[len];
                    tickCounts = new long[len];
                    cooldowns = new long[len];
                    cooldownStarts = new long[len];
                    battleFlags = new byte[len][];
                    cellFlags = new byte[len][];
                    cellTexts = new String[len][];
                    itemValues = new String[len][];
                    replyTimes = new long[len][];
                    itemIds[0] = ScriptIO.readLong2(s);
                    titles[0] = ScriptIO.readUTF2(s);
                    extTypes[0] = ScriptIO.readByte2(s);
                    itemFlags[0] = ScriptIO.readByte2(s);
                    tickCounts[0] = ScriptIO.readLong2(s);
                    cooldowns[0] = 0L;
                    for (int idx = 1; idx < len; ++idx) {
                        itemIds[idx] = oldIds[idx - 1];
                        titles[idx] = oldTitles[idx - 1];
                        extTypes[idx] = oldExt[idx - 1];
                        itemFlags[idx] = oldFlags[idx - 1];
                        tickCounts[idx] = oldTicks[idx - 1];
                        cooldowns[idx] = oldCd[idx - 1];
                        cooldownStarts[idx] = oldCdStarts[idx - 1];
                        battleFlags[idx] = oldBf[idx - 1];
                        cellFlags[idx] = oldCf[idx - 1];
                        cellTexts[idx] = oldCt[idx - 1];
                        itemValues[idx] = oldIv[idx - 1];
                        replyTimes[idx] = oldRt[idx - 1];
                    }
                }
                action = -1;
                currentIndex = -1;
                detailOpen = 0;
                battleDone = false;
                battleLevel = 0;
                battleSubtitle = "";
                layoutItemList();
            } else if (subType == 3 || subType == 4) {
                long id = ScriptIO.readLong2(s);
                int idx = -1;
                int j = 0;
                while (j < itemIds.length) {
                    if (itemIds[j] == id) {
                        idx = j;
                        break;
                    }
                    ++j;
                }
                // An unknown id aborts the update and resets the action and level so the panel is
                // not left waiting.
                if (idx == -1) {
                    battleLevel = 0;
                    action = -1;
                    TipDialog.showTip("error");
                    return;
                }
                // The title is still read to keep the stream aligned, but the stored title is
                // kept.
                ScriptIO.readUTF2(s);
                extTypes[idx] = ScriptIO.readByte2(s);
                itemFlags[idx] = ScriptIO.readByte2(s);
                tickCounts[idx] = ScriptIO.readLong2(s);
                cooldowns[idx] = 0L;
                battleTitle2 = "";
                // Subtype 3 opens the reply panel and waits for a reply; subtype 4 closes the flow
                // with a thank-you tip.
                if (subType == 3) {
                    initPanel();
                    awaitingReply = true;
                } else {
                    awaitingReply = false;
                    battleLevel = 0;
                    action = -1;
                    TipDialog.showTip(TextLoader.getText(2377, "di_\u611f\u8c22\u8bc4\u4ef7", (String[][]) null));
                }
                layoutItemList();
            }
        }
    }

    /**
     * Releases the detail caches first, then the list arrays and the roll field.
     */
    public static void drawFrame2() {
        clearDetailCaches();
        clearArrays();
    }

    /**
     * Lays out the battle text panel and its confirm and cancel buttons inside the current
     * TipDialog frame.
     */
    static void layoutBattleRows(int state) {
        mailMode = (byte) state;
        int icW = (itemGap * 2) + 50;
        panelWidth = TipDialog.panelWidth - 10;
        // The panel height leaves room for the button row (padding), one title line and margins.
        panelHeight = TipDialog.bottomY - 15 - padding - lineHeight - 6;
        int yy = (TipDialog.panelY + TipDialog.panelHeight) - 5 - padding;
        confirmRect = new short[]{(short) (TipDialog.panelX + 5), (short) yy, (short) icW, (short) padding};
        cancelRect = new short[]{(short) ((TipDialog.panelX + TipDialog.panelWidth) - 5 - icW), (short) yy, (short) icW, (short) padding};
        // The panel is removed before it is added again, so repeated calls do not stack copies.
        PanelManager.removePanel("battle");
        PanelManager.addPanel("battle", new short[]{(short) (TipDialog.panelX + 5), (short) (TipDialog.closeButtonY + 10 + (lineHeight + 6)), (short) panelWidth, (short) (panelHeight - 10)});
        // The scroll range is set only when a body is loaded; the text is measured 30 px narrower
        // than the panel to leave room for the scrollbar and margins.
        if (bodyTable[0][selectedIndex] != null) {
            int totalH = TipDialog.measureWrapped(bodyTable[0][selectedIndex], panelWidth - 30);
            PanelManager.setRange("battle", panelWidth - 10, totalH);
        }
        choiceState = 1;
    }

    /**
     * Reads a byte-counted list of names, each followed by its own byte-counted list of texts.
     */
    public static void loadNameTables(String s) {
        byte n1 = ScriptIO.readByte2(s);
        battleNames = new String[n1];
        battleTexts = new String[n1][];
        for (byte a = 0; a < n1; ++a) {
            battleNames[a] = ScriptIO.readUTF2(s);
            byte n2 = ScriptIO.readByte2(s);
            battleTexts[a] = new String[n2];
            for (byte b = 0; b < n2; ++b) battleTexts[a][b] = ScriptIO.readUTF2(s);
        }
    }

    /**
     * Only the five core list arrays are cleared; cooldowns and the per-entry detail arrays keep
     * their references.
     */
    public static void clearArrays() {
        itemIds = null;
        titles = null;
        extTypes = null;
        itemFlags = null;
        tickCounts = null;
        RollField.destroy();
    }

    /**
     * Builds the five process buttons; the war button sits on an upper row and the paging buttons
     * share the bottom row.
     */
    public static void layoutProcessPanel(int mode) {
        loadMode = (byte) mode;
        panelWidth = TipDialog.panelWidth - 10;
        panelHeight = TipDialog.bottomY - 20 - padding * 2;
        String[] cmds = {"process_war", "process_up", "process_page", "process_down", "process_return"};
        ItemGroups.removeGroup("process", true);
        CommandBuffer.addCommandWithText(cmds[0], 8, 3136, 3136, "", buttonWidth);
        CommandBuffer.addCommandWithText(cmds[1], 8, 2612, 2612, "", btnSize);
        CommandBuffer.addCommandWithText(cmds[2], 8, -1, -1, "0/0", btnSize);
        CommandBuffer.addCommandWithText(cmds[3], 8, 2617, 2617, "", btnSize);
        CommandBuffer.addCommandWithText(cmds[4], 8, 2547, 2547, "", btnSize);
        // Positions are set only when the group is newly created (addGroup returns 0).
        if (ItemGroups.addGroup("process") == 0) {
            // The gap spreads four buttons across the panel width less 10 px of margin: with a
            // width of 230 and btnSize 44 it is (230 - 176 - 10) / 3 = 14.
            int sp = (TipDialog.panelWidth - btnSize * 4 - 10) / 3;
            int row1y = (TipDialog.panelHeight + TipDialog.panelY) - 5 - padding;
            int row2y = (TipDialog.panelY + TipDialog.panelHeight) - 10 - padding * 2;
            ItemGroups.addPositionedItem("process", cmds[0], TipDialog.panelX + 5, row2y);
            ItemGroups.addPositionedItem("process", cmds[1], TipDialog.panelX + 5, row1y);
            ItemGroups.addPositionedItem("process", cmds[2], TipDialog.panelX + 5 + btnSize + sp, row1y);
            ItemGroups.addPositionedItem("process", cmds[3], (sp + btnSize) * 2 + TipDialog.panelX + 5, row1y);
            ItemGroups.addPositionedItem("process", cmds[4], (TipDialog.panelX + TipDialog.panelWidth) - 5 - btnSize, row1y);
        }
        pageMode = 1;
        drawPageText(1);
        // Input labels are cleared after the layout so old labels do not handle the new buttons.
        ScriptSystem.removeLabel("compage");
        ScriptSystem.clearLabels();
    }

    /**
     * On success the extension type is written at the entry found by id, but the other fields go
     * to currentIndex; both are assumed to be the same entry.
     */
    public static void applyLoadResult(String s) {
        short type = ScriptIO.readShort2(s);
        TipDialog.setVisible(false);
        if (type == 0) {
            long id = ScriptIO.readLong2(s);
            int idx = -1;
            for (int j = 0; j < itemIds.length; ++j) {
                if (itemIds[j] == id) {
                    idx = j;
                    break;
                }
            }
            extTypes[idx] = ScriptIO.readByte2(s);
            ScriptIO.readUTF2(s);
            tickCounts[currentIndex] = ScriptIO.readLong2(s);
            cooldowns[currentIndex] = ScriptIO.readLong2(s);
            // A nonzero cooldown starts its clock at the local receive time.
            if (cooldowns[currentIndex] != 0L) {
                cooldownStarts[currentIndex] = ScriptUtil.getCurrentTime();
            }
            short rc = ScriptIO.readShort2(s);
            // A zero reply count clears the reply arrays to null, not to empty arrays.
            if (rc == 0) {
                battleFlags[currentIndex] = null;
                cellFlags[currentIndex] = null;
                cellTexts[currentIndex] = null;
                itemValues[currentIndex] = null;
                replyTimes[currentIndex] = null;
            } else {
                battleFlags[currentIndex] = new byte[rc];
                cellFlags[currentIndex] = new byte[rc];
                cellTexts[currentIndex] = new String[rc];
                itemValues[currentIndex] = new String[rc];
                replyTimes[currentIndex] = new long[rc];
                // Each reply is read in the order flag, cell flag, text, value, time.
                for (short k = 0; k < rc; ++k) {
                    battleFlags[currentIndex][k] = ScriptIO.readByte2(s);
                    cellFlags[currentIndex][k] = ScriptIO.readByte2(s);
                    cellTexts[currentIndex][k] = ScriptIO.readUTF2(s);
                    itemValues[currentIndex][k] = ScriptIO.readUTF2(s);
                    replyTimes[currentIndex][k] = ScriptIO.readLong2(s);
                }
            }
            refreshDetail();
        } else if (type == -1) {
            TipDialog.showTip("RESULT_FAIL");
        } else if (type == -2) {
            TipDialog.showTip("RESULT_NOT_FOUNT");
        } else if (type == -1007) {
            TipDialog.showTip(TextLoader.getText(2374, "di_\u5185\u5bb9\u4e3a\u7a7a", (String[][]) null));
        } else if (type == -1008) {
            TipDialog.showTip(TextLoader.getText(2379, "di_\u53d1\u9001\u5185\u5bb9\u8fc7\u957f", (String[][]) null));
        } else if (type == -10) {
            TipDialog.showTip(TextLoader.getText(2364, "di_\u8bf7\u7b49\u5f85\u65f6\u95f4\u51b7\u5374", (String[][]) null));
        } else {
            TipDialog.showTip("Error!");
        }
    }

    /**
     * Each box is inset from the one before it: header is the centred screen box, footer the
     * content area, bounds the text area under the title image.
     */
    static void initLayout() {
        dialogType = viewList;
        int textHeight = ScriptResourceApi.getImageHeight(1876, 0);
        short[] dims = BattleScreen.computeScreenSize();
        short w = dims[0];
        short h = dims[1];
        headerBounds = new short[]{(short) ((screenWidth - w) / 2), (short) ((screenHeight - h) / 2), w, h};
        footerBounds = new short[]{(short) (headerBounds[0] + 10), (short) (headerBounds[1] + 35), (short) (headerBounds[2] - 20), (short) (headerBounds[3] - 70)};
        bounds = new short[]{(short) (footerBounds[0] + 5), (short) (footerBounds[1] + textHeight + 5), (short) (footerBounds[2] - 20), (short) (footerBounds[3] - textHeight - 10)};
        int btnW = itemGap * 2 + 50;
        // The back, delete and centred buttons sit just below the footer box, 3 px apart from it.
        backButtonRect = new short[]{(short) (footerBounds[0] + footerBounds[2] - btnW - 2), (short) (footerBounds[1] + footerBounds[3] + 3), (short) btnW, (short) padding};
        deleteButtonBounds = new short[]{(short) (footerBounds[0] + 2), (short) (footerBounds[1] + footerBounds[3] + 3), (short) btnW, (short) padding};
        fieldTwoRect = new short[]{(short) ((screenWidth - btnW) / 2), (short) (footerBounds[1] + footerBounds[3] + 3), (short) btnW, (short) padding};
        TabBar.removeTab("menu");
        TabBar.addTab("menu", footerBounds);
        for (int i = 0; i < tabIconIds.length; ++i) {
            TabBar.addItem("menu", tabIconIds[i], null);
        }
        detailOpen = 1;
        idleFlag = -1;
        BattleScreen.computeIllustrationRect();
    }

    /**
     * Joins the lines of page mode (1-based) into pageTitle: with pageCount2 5 and mode 2 it takes
     * indices 5 to 9, capped at totalCount.
     */
    public static void drawPageText(int mode) {
        PanelManager.removePanel("battle");
        PanelManager.addPanel("battle", new short[]{(short) (TipDialog.panelX + 5), (short) (TipDialog.closeButtonY + 10), (short) panelWidth, (short) (panelHeight - 10)});
        pageTitle = TextLoader.getText(133, "di_\u5185\u5bb9\u83b7\u53d6", (String[][]) null);
        CommandBuffer.setText("process_page", currentPage + "/" + pageCount);
        if (pageTexts != null) {
            int end = pageCount2 * mode > totalCount ? totalCount : pageCount2 * mode;
            int start = (mode - 1) * pageCount2;
            if (start <= totalCount) {
                if (start >= 0) {
                    String titles = "";
                    for (int i = start; i < end; ++i) {
                        if (pageTexts[i] != null) titles += pageTexts[i] + "\n";
                    }
                    // If every line in the range is null, the default loading title is kept.
                    if (!titles.equals("")) pageTitle = titles;
                }
                int totalH = TipDialog.measureWrapped(pageTitle, panelWidth - 20);
                PanelManager.setRange("battle", panelWidth - 10, totalH);
            }
        }
    }

    /**
     * pendingId 0 is an ordinary view request, 3 opens the recharge scene for an entry flagged 48,
     * and any other value goes to the clan text; the last two reset pendingId to 0.
     */
    public static void handleDataResult(String data) {
        if (pendingId == 0) {
            TipDialog.setVisible(false);
            if (MailPanel.isDetailVisible()) {
                byte type = ScriptIO.readByte2(data);
                long id = ScriptIO.readLong2(data);
                loadBattleReport(type, id, data);
            } else {
                byte type = ScriptIO.readByte2(data);
                long id = ScriptIO.readLong2(data);
                if (!readPageRecord(type, id, data)) {
                    TipDialog.showTip(TextLoader.getText(1406, "di_\u5185\u5bb9\u53d6\u5931\u8d25", (String[][]) null));
                }
                // Report kind 33 shows its body from the second table row instead of the first.
                if (reportKind == 33) {
                    if (bodyTable[1][selectedIndex] != null) {
                        int totalH = TipDialog.measureWrapped(bodyTable[1][selectedIndex], panelWidth - 30);
                        PanelManager.setRange("battle", panelWidth - 10, totalH);
                    }
                } else if (bodyTable[0][selectedIndex] != null) {
                    // Mail with this title also gets its help text appended, once on each load.
                    if (dialogType == viewTitle && mailBodies[0][selectedIndex].equals(TextLoader.getText(1681, "di_\u63a0\u593a\u8b66\u62a5", (String[][]) null))) {
                        bodyTable[0][selectedIndex] += "\n" + TextLoader.getText(1722, "di_\u8bf4\u660e\u63a0\u593a\u65b9\u6cd5", (String[][]) null);
                    }
                    int totalH = TipDialog.measureWrapped(bodyTable[0][selectedIndex], panelWidth - 30);
                    PanelManager.setRange("battle", panelWidth - 10, totalH);
                }
            }
        } else if (pendingId == 3) {
            byte t = ScriptIO.readByte2(data);
            long id = ScriptIO.readLong2(data);
            readPageRecord(t, id, data);
            int idx = findIndex(t, id);
            if (idx >= 0) {
                if (flagTable[t][idx] == 48) {
                    SceneManager.setLastScene(SceneManager.getScene());
                    SceneManager.setScene(56);
                    GoldRechargePanel.open(idTable[t][idx], mailBodies[t][idx], bodyTable[t][idx], timeTable[t][idx]);
                }
            }
            pendingId = 0;
        } else {
            ClanManaFlow.updateMemberText(data);
            pendingId = 0;
        }
    }

    public static int getMenuIndex() {
        return TabBar.getSelectedIndex("menu");
    }

    /**
     * Only tabs 0 to 2 are accepted; other values are ignored.
     */
    public static void selectBattleTab(int index) {
        if (index >= 0 && index < 3) {
            battleTab = -1;
            TabBar.setSelectedIndex("battle", index);
        }
    }
}
