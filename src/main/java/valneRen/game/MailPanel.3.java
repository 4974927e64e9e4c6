package valneRen.game;

import scriptAPI.api.DataStore;
import scriptAPI.core.ScriptConfig;
import scriptAPI.api.ScriptGraphics;
import scriptAPI.api.ScriptSystem;
import scriptAPI.api.ScriptUtil;
import valneRen.data.RoleData;
import valneRen.data.TextTable;
import valneRen.game.channel.ShareChannel;
import valneRen.game.comUI.ButtonGroup;
import valneRen.game.comUI.CommandFactory;
import valneRen.game.comUI.ScrollPanel;
import valneRen.game.comUI.TabBar;

public class MailPanel {

    static short[] pageCodes;
    static int listPos;

    static long[] pageIdList;
    static String[] pageMailTypes;
    static byte[] pageIndices;
    static long[] pageItemHeights;
    static long[] pageScrollPositions;
    static byte[] pageFlags;
    static long[] pageNextIds;

    static byte battleEnabled;
    static byte listMode;

    static String[] battleReplays;

    static byte[][] replayLimits;

    public static boolean loaded;

    static int cursorPos;

    static int menuIndex;

    static long reqpId;

    static byte mode;

    public static String pageTitle;

    public static byte pageMode;
    public static short[] battleRect;
    public static byte battleTab;
    public static byte battlePhase;

    static boolean detailOpen2;

    static long[][] idTable;
    static byte[][] flagTable;
    static String[][] bodyTable;
    static long[][] timeTable;
    static byte[][] mailFlags;

    public static short boxHeight;

    static String[] pageTexts;

    static byte[] dbBytes;

    static String[] mailFrom;
    static String[] mailTitle;
    static String[][] extraA;
    static String[][] altTextRows;
    static int[] countList;
    static short[][][] battleSlots;
    static int[] altPartCounts;
    static short[][][] altPartShapes;
    static short[][][] enemyLoseStats;
    static String[] extraH;
    static String[][] extraI;

    static String[] detailTexts;
    static String reportWinner, detailText;

    static String[] attackerNames, battleLoseTexts;
    static int attackerCount, defenderCount;

    static final int lineHeight = ScriptGraphics.getFontHeight();
    static final int padding = UiKit.scale(8);
    static int panelWidth = 0, panelHeight = 0;
    static int btnSize = MailPanel.itemGap * 2 + 40;
    static int buttonWidth = MailPanel.itemGap * 2 + 60;

    static final short[][] emptyRows = {};

    static boolean inTransition = false;

    // 1 and 2 select the pending share key shown with the detail panel
    static int battleResult = 0;

    static boolean readPageRecord(int page, long reqId, String data) {
        boolean found = false;

        ScriptUtil.print("reqpId = " + reqId);

        int index = findIndex(page, reqId);
        if (index >= 0) {
            // records of type 16 carry a full detail block
            if (flagTable[page][index] == 16) {
                dbBytes[index] = DataStore.readByte2(data);
                mailFrom[index] = DataStore.readUTF2(data);
                mailTitle[index] = DataStore.readUTF2(data);
                byte rowLen = DataStore.readByte2(data);
                extraA[index] = new String[rowLen];
                for (int j = 0; j < rowLen; j++) {
                    extraA[index][j] = DataStore.readUTF2(data);
                }
                rowLen = DataStore.readByte2(data);
                altTextRows[index] = new String[rowLen];
                for (int j = 0; j < rowLen; j++) {
                    altTextRows[index][j] = DataStore.readUTF2(data);
                }
                countList[index] = DataStore.readInt2(data);
                if (countList[index] > 0) {
                    byte count = DataStore.readByte2(data);
                    battleSlots[index] = new short[count][2];
                    for (byte m = 0; m < count; ++m) {
                        battleSlots[index][m][0] = DataStore.readShort2(data);
                        battleSlots[index][m][1] = DataStore.readShort2(data);
                    }
                }

                altPartCounts[index] = DataStore.readInt2(data);
                if (altPartCounts[index] > 0) {
                    byte count = DataStore.readByte2(data);
                    altPartShapes[index] = new short[count][2];
                    for (byte m = 0; m < count; ++m) {
                        altPartShapes[index][m][0] = DataStore.readShort2(data);
                        altPartShapes[index][m][1] = DataStore.readShort2(data);
                    }
                    count = DataStore.readByte2(data);
                    enemyLoseStats[index] = new short[count][2];
                    for (byte m = 0; m < count; ++m) {
                        enemyLoseStats[index][m][0] = DataStore.readShort2(data);
                        enemyLoseStats[index][m][1] = DataStore.readShort2(data);
                    }
                }

                extraH[index] = DataStore.readUTF2(data);
                String prefix = TextTable.getText(1670, "", null);
                if (extraH[index].startsWith(prefix)) {
                    extraH[index] = extraH[index].substring(prefix.length(), extraH[index].length());
                }
                rowLen = DataStore.readByte2(data);
                extraI[index] = new String[rowLen];
                for (int j = 0; j < rowLen; j++) {
                    extraI[index][j] = DataStore.readUTF2(data);
                }
            } else {
                bodyTable[page][index] = DataStore.readUTF2(data);
            }
            mailFlags[page][index] = 1;

            if (DataStore.readBoolean2(data)) {
                RoleData.loadRoles(data);
            }

            found = true;
        }

        return found;
    }

    static long[] collectPageIds(int kind, int type) {
        long[] ids;
        if (flagTable == null) {
            ids = new long[0];
        } else {
            int count = 0;

            for (int i = 0; i < 50; i++) {
                if ((flagTable[0][i] == kind || (kind == 19 || kind == 34 || kind == 51) && kind - flagTable[0][i] > 0 && kind - flagTable[0][i] < 5) && (type == 2 || mailFlags[0][i] == type)) {
                    ++count;
                }
            }

            ids = new long[count];
            int nIndex = 0;
            for (int i = 0; i < 50; i++) {
                if ((flagTable[0][i] == kind || (kind == 19 || kind == 34 || kind == 51) && kind - flagTable[0][i] > 0 && kind - flagTable[0][i] < 5) && (type == 2 || mailFlags[0][i] == type)) {
                    ids[nIndex++] = idTable[0][i];
                }
            }
        }

        return ids;
    }

    public static void drawBattleBar() {
        ImageLoader.prepare((short) 2857);
        int barX = UiKit.viewX + 5;
        int barY = UiKit.viewY + 5;
        UiKit.drawBox(5, barX, barY, panelWidth, panelHeight);
        ScrollPanel.showPanel("battle", panelWidth + barX - 5, barY + 3, panelHeight - 6);
        if (pageTitle == null) {
            String txt = TextTable.getText(133, "", null);
            UiKit.drawString(txt, barX + 5, barY + 5, 8321219, 0, 0);
        } else if (pageTitle.equals("")) {
            String txt = TextTable.getText(1663, "", null);
            UiKit.drawString(txt, barX + 5, barY + 5, 8321219, 0, 0);
        } else {
            short txtH = ScrollPanel.getPanelRect("battle")[5];

            ScriptGraphics.setColor(8321219);

            ScriptGraphics.getWrappedTextHeight(pageTitle, barX + 5, barY - txtH + 5, barX + 5, barY + 5, panelWidth - 20, panelHeight - 10);
        }
        ButtonGroup.drawGroup("process", pageMode == 1, true);
    }

    static void initBattleLayout() {
        ScriptConfig.getValue(1876, 0);

        battleRect = new short[]{};
        boxHeight = (short) (battleRect[3] - padding * 2 - 10);

        final String[] barShortcut = new String[]{"", "", "", ""};
        final short[][] tabItems = {};

        TabBar.removeTab("battle");
        TabBar.addTab("battle", new short[]{(short) (UiKit.viewX), (short) (UiKit.viewY), (short) (UiKit.viewWidth), (short) (UiKit.viewHeight)});
        for (int i = 0, len = tabItems.length; i < len; i++) {
            TabBar.addItem("battle", emptyRows[i], null);
        }
        battleTab = -1;

        ButtonGroup.removeGroup("battle", true);

        CommandFactory.addCommandWithText(barShortcut[0], 8, 2921, 2921, null, buttonWidth + 30);
        CommandFactory.addCommandWithText(barShortcut[1], 8, 2857, 2857, null, buttonWidth + 30);
        CommandFactory.addCommandWithText(barShortcut[2], 8, 2643, 2643, "", btnSize);
        CommandFactory.addCommandWithText(barShortcut[3], 8, 2547, 2547, "", btnSize);

        if (ButtonGroup.addGroup("battle") == 0) {
            int cmdY = UiKit.footerY + UiKit.footerHeight - 10 - padding * 2;
            int spacing = (UiKit.viewWidth - 10 - (buttonWidth + 30 + btnSize * 2)) / 2;
            ButtonGroup.addPositionedItem("battle", barShortcut[0], UiKit.viewX + 5, cmdY);
            ButtonGroup.addPositionedItem("battle", barShortcut[1], UiKit.viewX + 5, cmdY + 5 + padding);

            if (isDetailVisible()) {
                ButtonGroup.addPositionedItem("battle", barShortcut[2], -btnSize, padding);
            } else {
                ButtonGroup.addPositionedItem("battle", barShortcut[2], spacing + (UiKit.viewX + 5 + buttonWidth + 30), cmdY + 5 + padding);
            }
            int rightX = UiKit.viewX + UiKit.viewWidth - 5 - btnSize;
            ButtonGroup.addPositionedItem("battle", barShortcut[3], rightX, cmdY + 5 + padding);
        }

        ButtonGroup.setSelectedIndex("battle", 1);
        battlePhase = 1;
    }

    static int handleBattleInput() {

        int result = 0;
        int selected = UiKit.getInputState();
        boolean confirmed;
        if (selected == 0) {

            byte selectedTab = battleTab;
            TabBar.handleInput("battle", 3);

            battleTab = (byte) TabBar.getSelectedIndex("battle");

            if (battlePhase == 1 && ButtonGroup.getSelectedIndex("battle") == 0 && ScriptSystem.hasState(1)) {
                battlePhase = 0;
                ScriptSystem.resetCounters();
            }

            if (ScriptSystem.hasState(262144)) {
                battlePhase = 1;
                UiKit.resetInput();
                ButtonGroup.setSelectedIndex("battle", ButtonGroup.getFreeItemSlot("battle") - 1);
                ScriptSystem.resetCounters();
                return -1;
            }

            String comKey = ButtonGroup.moveSelection("battle", battlePhase == 1 ? 3 : 2);
            if (comKey.endsWith("2")) {
                ScriptSystem.resetCounters();
                confirmed = true;
            } else {
                if (comKey.endsWith("1")) {
                    battlePhase = 1;
                    ScriptSystem.resetCounters();
                    return -1;
                }
                confirmed = false;
            }

            if (selectedTab == battleTab) {

                int idx;

                if (battleTab == 0) {
                    idx = updateDetailSelection();
                } else if (battleTab == 1) {
                    battlePhase = 1;
                    idx = -1;
                } else if (battleTab == 2) {
                    idx = updateBattleGene();
                } else {
                    idx = -1;
                }

                if (idx >= 0) {
                    battlePhase = (byte) idx;
                }

            } else if (battleTab == 0) {
                showDetailPanel();
            } else if (battleTab == 2) {
                startBattleGene();
            }
        } else {
            confirmed = false;
        }

        if (selected == 2 || confirmed) {
            if (battlePhase == 1) {

                byte selectedIdx = ButtonGroup.getSelectedIndex("battle");
                if (selectedIdx == 0) {

                    if (!inTransition && dbBytes[menuIndex] == 5) {
                        UiKit.showTip(TextTable.getText(1717, "", null));
                    } else if (!inTransition && dbBytes[menuIndex] == 11) {
                        UiKit.showTip(TextTable.getText(1718, "", null));
                    } else {

                        if (detailTexts[menuIndex] == null) {
                            showMailDetail(reqpId);
                        }

                        layoutPanels();

                        mode = 2;

                        battleResult = 0;
                    }
                } else if (selectedIdx == 1) {

                    openMenu(0);

                    mode = 1;
                    pageTexts = null;

                    loadBattleReport(reqpId, 1);
                } else if (selectedIdx == 2) {
                    if (!isDetailVisible()) {
                        deleteMessage(0, -1, idTable[0][menuIndex]);
                        UiKit.showMessage(TextTable.getText(1686, "", null));
                        return result;
                    }
                } else if (selectedIdx == 3) {
                    return result;
                }
            } else if (battlePhase == 0) {

                if (battleTab == 0) {
                    openDetailView();
                }
            }
        }

        return -1;
    }

    static void drawBattlePage() {

        UiKit.drawBox(6, UiKit.viewX + 1, UiKit.footerY, UiKit.viewWidth - 2, 60);
        UiKit.drawFrame(UiKit.viewX, UiKit.footerY, 9, UiKit.viewWidth, 2911, false);

        TabBar.render("battle");

        ButtonGroup.drawGroup("battle", battlePhase == 1, true);

        if (battleTab == 0) {
            drawDetailRows();
        } else if (battleTab == 1) {
            drawBattleName();
        } else if (battleTab == 2) {
            drawBattleGene();
        }
    }

    public static void showDetailPanel() {
        final String[] barShortcut = new String[]{"", "", "", ""};

        ButtonGroup.removeGroup("battledetail", true);

        CommandFactory.addCommandWithText(barShortcut[0], 8, 2545, 2545, "", btnSize);
        CommandFactory.addCommandWithText(barShortcut[1], 8, 2545, 2545, "", btnSize);
        CommandFactory.addCommandWithText(barShortcut[2], 8, 2545, 2545, "", btnSize);
        CommandFactory.addCommandWithText(barShortcut[3], 8, 2545, 2545, "", btnSize);

        if (ButtonGroup.addGroup("battledetail") == 0) {
            int cmdY = battleRect[1] + 5 + lineHeight * 3;
            final int GAP = (lineHeight > padding) ? lineHeight : padding;
            ButtonGroup.addPositionedItem("battledetail", barShortcut[0], UiKit.viewX + battleRect[2] - btnSize, cmdY);
            ButtonGroup.addPositionedItem("battledetail", barShortcut[1], UiKit.viewX + battleRect[2] - btnSize, cmdY + GAP);
            ButtonGroup.addPositionedItem("battledetail", barShortcut[2], UiKit.viewX + battleRect[2] - btnSize, cmdY + GAP * 2);
            ButtonGroup.addPositionedItem("battledetail", barShortcut[3], UiKit.viewX + battleRect[2] - btnSize, cmdY + GAP * 3);
        }

        ScrollPanel.removePanel("battledetail");

        ScrollPanel.addPanel("battledetail", new short[]{battleRect[0], battleRect[1], battleRect[2], boxHeight});

        final int GAP = (lineHeight > padding) ? lineHeight : padding;

        ScrollPanel.setRange("battledetail", battleRect[2], GAP * 4 + lineHeight * 4 + 10);

        if (battleResult == 1) {

            ShareChannel.setPendingKey(ShareChannel.resultShareKey);

            battleResult = 0;
        } else if (battleResult == 2) {

            ShareChannel.setPendingKey("");

            battleResult = 0;
        } else {

            if (mailTitle[menuIndex] != null && mailTitle[menuIndex].equals("")) {

                if (dbBytes[menuIndex] == 1) {
                    ShareChannel.setPendingKey(ShareChannel.firstTypeShareKey);
                } else if (dbBytes[menuIndex] == 5) {
                    ShareChannel.setPendingKey(ShareChannel.fifthTypeShareKey);
                } else {
                    ShareChannel.setPendingKey(ShareChannel.defaultShareKey);
                }
            } else {

                ShareChannel.setPendingKey("");
            }
        }
    }

    public static int updateDetailSelection() {
        int result;

        if ((ButtonGroup.getSelectedIndex("battledetail") == ButtonGroup.getFreeItemSlot("battledetail") - 1) && ScriptSystem.hasState(2) && battlePhase == 0) {

            ScriptSystem.resetCounters();
            result = 1;
        } else {
            byte lastIndex = ButtonGroup.getSelectedIndex("battledetail");

            final String comKey = ButtonGroup.moveSelection("battledetail", battlePhase == 0 ? 3 : 2);
            if (comKey.endsWith("2")) {
                openDetailView();

                ScriptSystem.resetCounters();
                result = 0;
            } else if (comKey.endsWith("1")) {

                ScriptSystem.resetCounters();
                result = 0;
            } else {

                ScrollPanel.handlePanelInput("battledetail", 2);

                byte selectedIndex = ButtonGroup.getSelectedIndex("battledetail");
                if (lastIndex != selectedIndex) {

                    if (selectedIndex == 0) {

                        ScrollPanel.getPanelRect("battledetail")[5] = 0;
                    } else if (selectedIndex > 1) {

                        int cJ = (ScrollPanel.getPanelRect("battledetail")[7] - ScrollPanel.getPanelRect("battledetail")[3]);

                        if (cJ > 0) {

                            ScrollPanel.getPanelRect("battledetail")[5] = (short) cJ;
                        }
                    }
                }

                final String[] barShortcut = new String[]{"", "", "", ""};
                int cmdY = battleRect[1] + lineHeight * 4;
                final int GAP = (lineHeight > padding) ? lineHeight : padding;
                short cY = ScrollPanel.getPanelRect("battledetail")[5];
                ButtonGroup.setItemPosition("battledetail", barShortcut[0], UiKit.viewX + battleRect[2] - btnSize, cmdY - cY);
                ButtonGroup.setItemPosition("battledetail", barShortcut[1], UiKit.viewX + battleRect[2] - btnSize, cmdY + GAP - cY);
                ButtonGroup.setItemPosition("battledetail", barShortcut[2], UiKit.viewX + battleRect[2] - btnSize, cmdY + GAP * 2 - cY);
                ButtonGroup.setItemPosition("battledetail", barShortcut[3], UiKit.viewX + battleRect[2] - btnSize, cmdY + GAP * 3 - cY);
                result = -1;
            }
        }
        return result;
    }

    public static void openDetailView() {
        byte selectedIndex = ButtonGroup.getSelectedIndex("battledetail");
        if (selectedIndex == 0) {

            mode = 4;
            drawBattleBar_reset();
        } else if (selectedIndex == 1) {

            mode = 3;
            initBattleInfo();
        } else if (selectedIndex == 2) {

            mode = 4;
            drawBattleBar_reset();
            setEnemyLoseResult(1);
        } else if (selectedIndex == 3) {

            mode = 3;
            initBattleInfo();
            setEnemyWinResult(1);
        }
    }

    public static void drawDetailRows() {

        UiKit.drawBox(5, battleRect[0], battleRect[1], battleRect[2] + 5, boxHeight);

        ScrollPanel.showPanel("battledetail", battleRect[2] + UiKit.viewX + 3, battleRect[1], boxHeight);

        short cY = ScrollPanel.getPanelRect("battledetail")[5];
        final int[] cR = ScriptGraphics.getClip();
        ScriptGraphics.setClip(battleRect[0], battleRect[1] + 5, battleRect[2] + 5, boxHeight - 10);

        final int GAP = (lineHeight > padding) ? lineHeight : padding;
        int startX = battleRect[0] + 5;
        int startY = battleRect[1] + 5 - cY;
        final String na = TextTable.getText(1406, "", null);
        final String[] cJ = new String[]{TextTable.getText(1438, "", null) + "", TextTable.getText(27, "", null), TextTable.getText(2110, "", null) + "", TextTable.getText(2085, "", null) + "", TextTable.getText(2069, "", null) + "", TextTable.getText(1687, "", null), TextTable.getText(1688, "", null)};
        final String[] cJvalue = isDetailVisible()
                ? new String[]{UiKit.formatTime(ReportCache.getReportTime(reqpId)), (reportWinner != null && !reportWinner.equals("")) ? reportWinner : na, (detailText != null && !detailText.equals("")) ? detailText : na, (attackerNames == null) ? na : "" + attackerNames.length, (battleLoseTexts == null) ? na : "" + battleLoseTexts.length, (reportWinner != null && !reportWinner.equals("")) ? "" + attackerCount : na, (reportWinner != null && !reportWinner.equals("")) ? "" + defenderCount : na}
                : new String[]{((timeTable == null) || (timeTable[0] == null)) ? na : UiKit.formatTime(timeTable[0][menuIndex]), (mailFrom == null || mailFrom[menuIndex] == null) ? na : mailFrom[menuIndex], (mailTitle == null || mailTitle[menuIndex] == null) ? na : mailTitle[menuIndex], (extraA == null || extraA[menuIndex] == null) ? na : "" + extraA[menuIndex].length, (altTextRows == null || altTextRows[menuIndex] == null) ? na : "" + altTextRows[menuIndex].length, (mailFrom == null || mailFrom[menuIndex] == null) ? na : "" + countList[menuIndex], (mailFrom == null || mailFrom[menuIndex] == null) ? na : "" + altPartCounts[menuIndex]};
        for (int i = 0, len = cJ.length; i < len; i++) {
            int gapY = (i < 3) ? lineHeight : GAP;

            UiKit.drawText(cJ[i], startX, startY + (gapY * i), 0, 13421772);
            UiKit.drawText(cJvalue[i], ScriptGraphics.getTextWidth(cJ[i]) + startX, startY + (gapY * i), 0, 8321219);
        }

        ButtonGroup.drawGroup("battledetail", battlePhase == 0, false);

        ScriptGraphics.setClip(cR[0], cR[1], cR[2], cR[3]);

        ShareChannel.submitShareResult(battleRect[0] + battleRect[2] - 21, battleRect[1] - 28);
    }
}
