package valneRen.game;

import scriptAPI.api.ScriptGraphics;
import scriptAPI.api.ScriptResourceApi;
import scriptAPI.api.ScriptSystem;
import scriptAPI.extAPI.TextWrapper;
import valneRen.data.BuildingTable;
import valneRen.data.TextLoader;
import valneRen.game.comUI.CommandBuffer;
import valneRen.game.comUI.ItemGroups;
import valneRen.game.comUI.ListManager;
import valneRen.game.comUI.PanelManager;
import valneRen.game.comUI.TabBar;

public class MailPanel {

    static final int lineHeight = ScriptGraphics.getLineHeight();
    static final int verticalPadding = TipDialog.getButtonHeight(8);
    static int panelWidth = 0;
    static int panelHeight = 0;

    static final short[][] geneEntries = {};

    static long[] tickCounts;
    static byte battleEnabled;
    static byte battleLevel;
    static String[] battleNames;
    static String[][] battleTexts;
    static int battleCount;
    static int battleIndex;
    static String battleTitle;
    static String battleSubtitle;
    static String phoneNumber;
    static boolean battleDone;
    static byte battleStage;
    static byte[][] battleFlags;
    public static boolean loaded;
    static int selectedIndex;
    static int btnSize = itemGap * 2 + 40;
    public static short[] battleRect;
    public static byte battlePhase; //战报的状态
    static boolean detailOpen2;
    public static short boxHeight;
    static byte loseState;
    static byte enemyWinResult;
    public static short[] enemyIds;
    public static int cursorState;
    public static int dialogMode;
    static String[] battleTexts2;
    static String[][] altTextRows;
    static int[] altPartCounts;
    static short[][][] altPartShapes;
    static short[][][] enemyLoseStats;
    static String[] reportTexts;
    static String[][] reportGeneRows;
    static String[] battleLoseTexts;
    static short[][] allyStats;
    static short[][] defenderHeroes;
    static String battleText;
    static final short[][] loseGeneEntries = {};

    static void initBattle() {
        int imgBattleH = ScriptResourceApi.getImageHeight(1876, 0);
        battleRect = new short[]{};
        panelHeight = battleRect[3] - verticalPadding - 5;
        // Buttons
        String[] labels = {""};
        short[][] tabItems = {};
        String[] tabLabels = {"", ""};
        TabBar.removeTab("enemylose");
        TabBar.addTab("enemylose", new short[]{(short) TipDialog.panelX, (short) TipDialog.tabY, (short) TipDialog.panelWidth, (short) TipDialog.bottomY});
        for (int i = 0; i < tabItems.length; i++) {
            TabBar.addItem("enemylose", geneEntries[i], null);
        }
        ItemGroups.removeGroup("enemylose", true);
        CommandBuffer.addCommandWithText(labels[0], (1 << 3), 2547, 2547, "", btnSize);
        if (ItemGroups.addGroup("enemylose") == 0) {
            int gy = TipDialog.panelY + TipDialog.panelHeight - verticalPadding - 5;
            ItemGroups.addPositionedItem("enemylose", labels[0], TipDialog.panelX + TipDialog.panelWidth - 5 - btnSize, gy);
        }
        loseState = 0;
        enemyWinResult = -1;
    }

    static void initEnemyLose() {
        int imgBattleH = ScriptResourceApi.getImageHeight(1876, 0);
        battleRect = new short[]{};
        panelHeight = battleRect[3] - verticalPadding - 5;
        // Buttons
        String[] labels = {""};
        short[][] tabItems = {};
        String[] tabLabels = {"", ""};
        TabBar.removeTab("enemyEnelose");
        TabBar.addTab("enemyEnelose", new short[]{(short) TipDialog.panelX, (short) TipDialog.tabY, (short) TipDialog.panelWidth, (short) TipDialog.bottomY});
        for (int i = 0; i < tabItems.length; i++) {
            TabBar.addItem("enemyEnelose", loseGeneEntries[i], null);
        }
        ItemGroups.removeGroup("enemyEnelose", true);
        CommandBuffer.addCommandWithText(labels[0], (1 << 3), 2547, 2547, "", btnSize);
        if (ItemGroups.addGroup("enemyEnelose") == 0) {
            int gy = TipDialog.panelY + TipDialog.panelHeight - verticalPadding - 5;
            ItemGroups.addPositionedItem("enemyEnelose", labels[0], TipDialog.panelX + TipDialog.panelWidth - 5 - btnSize, gy);
        }
        cursorState = 0;
        dialogMode = -1;
    }

    public static void drawBattleName() {
        TipDialog.drawPanel(5, battleRect[0], battleRect[1], battleRect[2], boxHeight);
        int x = battleRect[0] + 5, y = battleRect[1] + 5;
        if (isDetailVisible()) {
            if (battleText != null) {
                if (battleText.equals("")) {
                    TipDialog.drawTextAt(TextLoader.getText(1719, "", (String[][]) null), x, y, 0, 13421772);
                } else {
                    ScriptGraphics.setColor(13421772);
                    ScriptGraphics.getWrappedTextHeight(battleText, x, y, x, y, battleRect[2] - 10, boxHeight - 10);
                }
            } else {
                TipDialog.drawTextAt(TextLoader.getText(1406, "", (String[][]) null), x, y, 0, 13421772);
            }
        } else {
            if (reportTexts != null && reportTexts[selectedIndex] != null) {
                if (reportTexts[selectedIndex].equals("")) {
                    TipDialog.drawTextAt(TextLoader.getText(1719, "", (String[][]) null), x, y, 0, 13421772);
                } else {
                    ScriptGraphics.setColor(13421772);
                    ScriptGraphics.getWrappedTextHeight(reportTexts[selectedIndex], x, y, x, y, battleRect[2] - 10, boxHeight - 10);
                }
            } else {
                TipDialog.drawTextAt(TextLoader.getText(1406, "", (String[][]) null), x, y, 0, 13421772);
            }
        }
    }

    public static void startBattleGene() {
        ListManager.removeList("battleGene");
        int cnt;
        if (ListManager.addList("battleGene", new short[]{battleRect[0], battleRect[1], battleRect[2], boxHeight}) == 0 && reportGeneRows != null && reportGeneRows[selectedIndex] != null) {
            cnt = reportGeneRows[selectedIndex].length;
            for (int i = 0; i < cnt; i++) {
                ListManager.appendItem("battleGene", 60);
            }
        }
    }

    public static int updateBattleGene() {
        int state = battlePhase == 0 ? 3 : 2;
        int idx = ListManager.updateInput("battleGene", state);
        if (ListManager.getItemCount("battleGene") <= 0 && battlePhase == 0) {
            return 1;
        } else if (idx == ListManager.getItemCount("battleGene") && battlePhase == 0) {
            battlePhase = 1;
            ScriptSystem.resetCounters();
            return 1;
        } else if (idx <= -100) {
            battlePhase = 0;
            ScriptSystem.resetCounters();
            return 0;
        } else if (idx >= 10000) {
            battlePhase = 0;
            ScriptSystem.resetCounters();
            return 0;
        }
        return -1;
    }

    public static void drawBattleGene() {
        short ax = ListManager.getStats("battleGene")[0];
        short ay = ListManager.getStats("battleGene")[1];
        short w = ListManager.getStats("battleGene")[2];
        short h = ListManager.getStats("battleGene")[3];
        int cnt = 0;
        if (ListManager.getItemCount("battleGene") <= 0) {
            TipDialog.drawPanel(5, ax, ay, w, h);
            TipDialog.drawTextOutlined(TextLoader.getText(1720, "", (String[][]) null), ax + 5, ay + 10, 8321219, 0, 0);
        } else {
            ListManager.drawList("battleGene", ax + w, ay, h);
            int itemHeight = ListManager.getStats("battleGene")[5] / ListManager.getItemCount("battleGene") - 3;
            short scrollOffset = ListManager.getStats("battleGene")[4];
            int[] clip = ScriptGraphics.getClip();
            ScriptGraphics.setClip(ax, ay - 3, w, h);

            for (int i = 0; i < ListManager.getItemCount("battleGene"); ++i) {
                int itemY = ListManager.getItemOffset("battleGene", i);
                if (itemY + itemHeight - scrollOffset > 0 && itemY - scrollOffset <= h) {
                    boolean isSelectedItem = ListManager.getCursor("battleGene") == i && battlePhase == 0;
                    TipDialog.drawPanel(5, ax, ay + itemY - scrollOffset, w, itemHeight);
                    int behindTextScrollY = ay - scrollOffset;
                    int textY = itemY + behindTextScrollY;

                    String[] result = TextWrapper.splitText(isDetailVisible() ? battleTexts2[i] : reportGeneRows[selectedIndex][i], "\n");
                    cnt = result.length;
                    // at most three lines per entry
                    cnt = cnt > 3 ? 3 : cnt;
                    int y = textY;
                    TipDialog.drawTextAt(result[0], ax + 5, y, 0, 13421772);
                    for (int j = 1; j < cnt; j++) {
                        TipDialog.drawTextAt(result[j], ax + 5, (j * 20) + textY, 0, 3328089);
                    }
                    if (isSelectedItem) {
                        TipDialog.drawPanel(3, ax - 2, (ay + itemY - 3 - scrollOffset), w + 4, itemHeight + 6);
                    }
                }
            }
            ScriptGraphics.setClip(clip[0], clip[1], clip[2], clip[3]);
        }
    }

    public static void startLoseGene() {
        ListManager.removeList("battleloseGene");
        int cnt = 0;
        if (ListManager.addList("battleloseGene", new short[]{battleRect[0], battleRect[1], battleRect[2], (short) panelHeight}) == 0) {
            if (isDetailVisible()) {
                if (battleLoseTexts != null) {
                    cnt = battleLoseTexts.length;
                    for (int i = 0; i < cnt; i++) {
                        ListManager.appendItem("battleloseGene", 60);
                    }
                }
            } else {
                if (altTextRows != null && altTextRows[selectedIndex] != null) {
                    cnt = altTextRows[selectedIndex].length;
                    for (int i = 0; i < cnt; i++) {
                        ListManager.appendItem("battleloseGene", 60);
                    }
                }
            }
        }
    }

    public static int updateLoseGene() {
        int state = loseState == 0 ? 3 : 2;
        int idx = ListManager.updateInput("battleloseGene", state);

        if (ListManager.getItemCount("battleloseGene") <= 0 && loseState == 0) {

            return 1;
        } else if (idx == ListManager.getItemCount("battleloseGene") && loseState == 0) {
            loseState = 1;
            ScriptSystem.resetCounters();
            return 1;
        } else if (idx <= -100) {
            loseState = 0;
            ScriptSystem.resetCounters();
            return 0;
        } else if (idx >= 10000) {
            loseState = 0;
            ScriptSystem.resetCounters();
            return 0;
        }
        return -1;
    }

    public static void drawLoseGene() {
        short ax = ListManager.getStats("battleloseGene")[0];
        short ay = ListManager.getStats("battleloseGene")[1];
        short w = ListManager.getStats("battleloseGene")[2];
        short h = ListManager.getStats("battleloseGene")[3];
        int cnt = 0;
        if (ListManager.getItemCount("battleloseGene") <= 0) {
            TipDialog.drawPanel(5, ax, ay, w, h);
            TipDialog.drawTextOutlined(TextLoader.getText(1664, "", (String[][]) null), ax + 5, ay + 10, 8321219, 0, 0);
        } else {
            ListManager.drawList("battleloseGene", ax + w, ay, h);
            int itemHeight = ListManager.getStats("battleloseGene")[5] / ListManager.getItemCount("battleloseGene") - 3;
            short scrollOffset = ListManager.getStats("battleloseGene")[4];
            int[] clip = ScriptGraphics.getClip();
            ScriptGraphics.setClip(ax, ay - 3, w, h);

            for (int i = 0; i < ListManager.getItemCount("battleloseGene"); ++i) {
                int itemY = ListManager.getItemOffset("battleloseGene", i);
                if (itemY + itemHeight - scrollOffset > 0 && itemY - scrollOffset <= h) {
                    boolean isSelectedItem = ListManager.getCursor("battleloseGene") == i && loseState == 0;
                    TipDialog.drawPanel(5, ax, ay + itemY - scrollOffset, w, itemHeight);
                    int behindTextScrollY = ay - scrollOffset;
                    int textY = itemY + behindTextScrollY;

                    String[] result = (TextWrapper.splitText(isDetailVisible() ? battleLoseTexts[i] : altTextRows[selectedIndex][i], "\n"));
                    cnt = result.length;
                    // at most three lines per entry
                    cnt = cnt > 3 ? 3 : cnt;
                    int y = textY;
                    TipDialog.drawTextAt(result[0], ax + 5, y, 0, 13421772);
                    for (int j = 1; j < cnt; j++) {
                        TipDialog.drawTextAt(result[j], ax + 5, (j * 20) + textY, 0, 3328089);
                    }
                    if (isSelectedItem) {
                        TipDialog.drawPanel(3, ax - 2, (ay + itemY - 3 - scrollOffset), w + 4, itemHeight + 6);
                    }
                }
            }
            ScriptGraphics.setClip(clip[0], clip[1], clip[2], clip[3]);
            BattleScreen.drawTipBar();
        }
    }

    static int updateBattle() {
        int result = -1;
        int cIndex = 0;
        int state = TipDialog.getTipState();
        boolean isInputDone = false;
        if (state == 0) {
            int pre = enemyWinResult;
            TabBar.handleInput("enemylose", 3);
            enemyWinResult = (byte) TabBar.getSelectedIndex("enemylose");
            if (loseState == 1 && ItemGroups.getSelectedIndex("enemylose") == 0 && (ScriptSystem.hasState(1) || ScriptSystem.hasFlag(1))) {
                loseState = 0;
                ScriptSystem.resetCounters();
            }
            if (ScriptSystem.hasState(262144)) {
                loseState = 1;
                TipDialog.resetTimer();
                ItemGroups.setSelectedIndex("enemylose", ItemGroups.getFreeItemSlot("enemylose") - 1);
                ScriptSystem.resetCounters();
                return result;
            }
            String va = ItemGroups.moveSelection("enemylose", loseState == 1 ? 3 : 2);
            if (va.endsWith("2")) {
                ScriptSystem.resetCounters();
                isInputDone = true;
            } else if (va.endsWith("1")) {
                loseState = 1;
                ScriptSystem.resetCounters();
                return result;
            }
            if (pre == enemyWinResult) {
                if (enemyWinResult == 0) {
                    cIndex = updateLoseGene();
                } else if (enemyWinResult == 1) {
                    cIndex = checkEnemyDone();
                } else {
                    cIndex = -1;
                }
                if (cIndex >= 0) {
                    loseState = (byte) (cIndex);
                }
            } else {
                if (enemyWinResult == 0) {
                    startLoseGene();
                } else if (enemyWinResult == 1) {
                    buildEnemyList();
                }
            }
        }
        if (state == 2 || isInputDone) {
            if (loseState == 1) {
                return 0;
            }
            if (loseState == 0) {
                return result;
            }
        }
        return result;
    }

    public static void buildEnemyList() {
        PanelManager.removePanel("battle");
        PanelManager.addPanel("battle", new short[]{battleRect[0], (short) (battleRect[1] + 5), battleRect[2], (short) (panelHeight - 10)});
        short[][] result = null;
        short[][] defResult = null;
        if (isDetailVisible()) {
            result = allyStats;
            defResult = defenderHeroes;
        } else {
            if (altPartCounts != null && altPartShapes[selectedIndex] != null) {
                result = altPartShapes[selectedIndex];
            }
            if (enemyLoseStats != null && enemyLoseStats[selectedIndex] != null) {
                defResult = enemyLoseStats[selectedIndex];
            }
        }
        int len;
        int len2 = 0;
        if (result != null) {
            len = result.length;
        } else {
            len = 0;
        }
        // count ids that appear only on the defender side
        if (defResult != null) {
            int dc = len;
            for (int i = 0; i < defResult.length; i++) {
                boolean isSame = true;
                for (int j = 0; j < len; j++) {
                    if (defResult[i][0] == result[j][0]) {
                        isSame = false;
                        break;
                    }
                }
                if (isSame) {
                    dc++;
                }
            }
            len2 = dc;
        } else {
            len2 = len;
        }
        enemyIds = new short[len2];
        if (result != null) {
            len = result.length;
            for (int n = 0; n < len; n++) {
                enemyIds[n] = result[n][0];
            }
        } else {
            len = 0;
        }
        if (defResult != null) {
            int dc = len;
            for (int i = 0; i < defResult.length; i++) {
                boolean isSame = true;
                for (int j = 0; j < len; j++) {
                    if (defResult[i][0] == result[j][0]) {
                        isSame = false;
                        break;
                    }
                }
                if (isSame) {
                    enemyIds[dc] = defResult[i][0];
                    dc++;
                }
            }
        }
        int len3 = lineHeight * enemyIds.length + lineHeight;
        PanelManager.setContentSize("battle", panelWidth - 10, len3);
    }

    public static int checkEnemyDone() {
        int result = -1;
        int state = loseState == 0 ? 3 : 2;
        int index = PanelManager.handlePanelInput("battle", state);

        if (index == 2 || (PanelManager.getPanelRect("battle")[3] >= PanelManager.getPanelRect("battle")[7] && loseState == 0)) {
            ScriptSystem.resetCounters();
            result = 1;
        }
        return result;
    }

    public static void drawEnemyList() {
        TipDialog.drawPanel(5, battleRect[0], battleRect[1], battleRect[2] + 5, panelHeight);
        int x = battleRect[0] + 5;
        int y = battleRect[1] + 5;
        if (enemyIds.length > 0) {
            short[][] result = null;
            short[][] defResult = null;

            if (isDetailVisible()) {
                result = allyStats;
                defResult = defenderHeroes;
            } else {
                if (altPartCounts != null && altPartShapes[selectedIndex] != null) {
                    result = altPartShapes[selectedIndex];
                }
                if (enemyLoseStats != null && enemyLoseStats[selectedIndex] != null) {
                    defResult = enemyLoseStats[selectedIndex];
                }
            }
            PanelManager.showPanel("battle", battleRect[0] + battleRect[2] - 5, y, panelHeight - 10);
            int headerY = y - PanelManager.getPanelRect("battle")[5];
            int x2 = x + battleRect[2] / 3;
            int x3 = x + battleRect[2] * 2 / 3;
            int[] clip = ScriptGraphics.getClip();
            ScriptGraphics.setClip(battleRect[0], (battleRect[1] + 5), battleRect[2], (panelHeight - 10));
            if (lineHeight + headerY > y) {
                String name = TextLoader.getText(843, "", (String[][]) null);
                String alyAttr = TextLoader.getText(1665, "", (String[][]) null);
                String defAttr = TextLoader.getText(945, "", (String[][]) null);
                TipDialog.drawTextAt(name, x + 15, headerY, 0, 3381657);
                TipDialog.drawTextAt(alyAttr, x2, headerY, 0, 3381657);
                TipDialog.drawTextAt(defAttr, x3, headerY, 0, 3381657);
            }
            int rowY = headerY + lineHeight;
            for (int i = 0; i < enemyIds.length; i++) {
                if (lineHeight + rowY > y && rowY < panelHeight + y) {
                    TipDialog.drawTextAt((i + 1) + "." + BuildingTable.getName(enemyIds[i]), x, (lineHeight * i) + rowY, 0, 8321219);
                    boolean isFind = false;
                    if (result != null) {
                        for (int j = 0; j < result.length; j++) {
                            if (enemyIds[i] == result[j][0]) {
                                isFind = true;
                                TipDialog.drawTextAt(result[j][1] + "", x2, (lineHeight * i) + rowY, 0, 8321219);
                                break;
                            }
                        }
                    }
                    if (!isFind) {
                        TipDialog.drawTextAt("0", x2, (lineHeight * i) + rowY, 0, 8321219);
                    }
                    isFind = false;
                    if (defResult != null) {
                        for (int j = 0; j < defResult.length; j++) {
                            if (enemyIds[i] == defResult[j][0]) {
                                isFind = true;
                                TipDialog.drawTextAt(defResult[j][1] + "", x3, (lineHeight * i) + rowY, 0, 8321219);
                                break;
                            }
                        }
                    }
                    if (!isFind) {
                        TipDialog.drawTextAt("0", x3, (lineHeight * i) + rowY, 0, 8321219);
                    }
                }
            }
            ScriptGraphics.setClip(clip[0], clip[1], clip[2], clip[3]);
        } else {
            TipDialog.drawTextOutlined(TextLoader.getText(1666, "", (String[][]) null), x + 5, (y + 10), 8321219, 0, 0);
        }
    }

    static void drawBattle() {
        boolean isDrawArrow = false;
        TipDialog.drawPanel(6, TipDialog.panelX + 1, TipDialog.panelY, TipDialog.panelWidth - 2, 60);
        TipDialog.drawCenteredFrame(TipDialog.panelX, TipDialog.panelY, 9, TipDialog.panelWidth, 3132, false);
        TabBar.render("enemylose");
        if (enemyWinResult == 0) {
            drawLoseGene();
        } else if (enemyWinResult == 1) {
            drawEnemyList();
        }
        ItemGroups.drawGroup("enemylose", loseState == 1 ? true : isDrawArrow, true);
    }
}
