package valneRen.game;

import scriptAPI.api.ScriptGraphics;
import scriptAPI.api.ScriptResourceApi;
import scriptAPI.api.ScriptSystem;
import scriptAPI.api.ScriptUtil;
import valneRen.data.TextLoader;
import valneRen.game.comUI.CommandBuffer;
import valneRen.game.comUI.ItemGroups;
import valneRen.game.comUI.ListManager;
import valneRen.game.comUI.RollField;
import valneRen.game.comUI.TabBar;

public class ClanManaFlow {
    static byte nextState;
    static final byte STEP_0 = 0;
    static final byte STEP_2 = 2;
    static final byte STEP_4 = 4;
    static final byte STEP_6 = 6;
    static final byte STEP_8 = 8;
    static final byte STEP_9 = 9;
    static final byte STEP_10 = 10;
    static final byte STEP_11 = 11;
    static final byte STEP_13 = 13;
    static final byte STEP_15 = 15;
    static final byte STEP_17 = 17;
    static final byte STEP_18 = 18;
    static final byte STEP_19 = 19;
    static final byte STEP_20 = 20;
    static byte masterAction;
    static int stepParam;
    static byte subState;
    static byte subStep;
    static byte pageState;
    static boolean pageReady;
    static short[] bounds;
    // 0: list focused, 1: buttons focused
    static byte tabFocused;
    static byte prevTabIndex;
    static boolean active;
    static final byte STEP_3 = 3;
    public static byte selectedType;
    public static boolean selectionDone;
    static byte selectionMode;
    public static long[] selectedIds;
    public static boolean selectedIdsReady;
    public static byte selectedCount;
    public static byte selectedCursor;
    public static short[] selectedCodes;
    public static short[] selectedLevels;
    public static short[] selectedCounts;
    static byte dialogState;
    static final byte DIALOG_STEP_0 = 0;
    static final byte DIALOG_STEP_2 = 2;
    static final byte DIALOG_STEP_4 = 4;
    static final byte DIALOG_STEP_6 = 6;
    static final byte DIALOG_STEP_8 = 8;
    static boolean dialogOpen;
    static boolean dialogBusy;
    public static byte dialogResult;
    static int requestType;
    static final int REQUEST_KIND_0 = 0;
    static final int REQUEST_KIND_1 = 1;
    static final int REQUEST_KIND_2 = 2;
    static final int REQUEST_KIND_3 = 3;
    static final int REQUEST_KIND_4 = 4;
    static byte brotherState;
    static boolean brotherLoaded;
    static String brotherTitle;
    static int brotherValue;
    static byte broState;
    static final byte STATE_IDLE = 0;
    static final byte STATE_CHAT = 2;
    static final byte STATE_LIST = 4;
    static final byte STATE_MAIL = 6;
    static final byte STATE_MENU = 8;
    static final byte STATE_DONE = 9;
    static final byte tabInfoId = 10;
    static final byte tabMidId = 11;
    static final byte tabLastId = 13;
    static final byte tabEndId = 12;
    static byte broIndex;
    static boolean chatOpened;
    static byte pendingAction;
    static byte pendingStep;
    static String pendingName;
    static byte chatState;
    static final byte CHAT_STEP_0 = 0;
    static final byte CHAT_STEP_2 = 2;
    static byte[][] kingFlags;
    static String[][] kingNames;
    static boolean kingListLoaded;
    static long[][] masterIds;
    static String[][] masterNames;
    static byte[][] masterLevels;
    static byte[][] masterFlags;
    static String[][] masterTitles;
    static long[][] applyIds;
    static String[][] applyNames;
    static byte[][] applyFlags;
    static String[][] applyTitles;
    public static final int RESULT_0 = 0;
    public static final int RESULT_NEG_1 = -1;
    public static final int RESULT_NEG_2 = -2;
    public static final int RESULT_NEG_3 = -3;
    public static final int RESULT_NEG_4 = -4;
    public static final int RESULT_NEG_5 = -5;
    public static final int RESULT_NEG_6 = -6;
    public static final int RESULT_NEG_7 = -7;
    public static final int RESULT_1 = 1;
    public static final int RESULT_2 = 2;
    public static final int RESULT_3 = 3;
    public static final int RESULT_4 = 4;
    public static final int RESULT_5 = 5;
    public static final int RESULT_6 = 6;
    static final int LAYOUT_5 = 5;
    static final int LAYOUT_7 = 7;
    static final int LAYOUT_9 = 9;
    static final int LAYOUT_10 = 10;
    static final int LAYOUT_11 = 11;
    static final int LAYOUT_13 = 13;
    static final int LAYOUT_14 = 14;
    static final int LAYOUT_15 = 15;
    static final int LAYOUT_16 = 16;
    static final int LAYOUT_17 = 17;
    static final int LAYOUT_18 = 18;
    static byte listIndex;
    static byte actionCode;
    static short listTopY;
    static byte masterIndex;
    static final String CITY_LIST_KEY = "citylist";
    static byte masterIndex2;
    static boolean cityLoaded;
    static short chatX;
    static short chatY;
    static String cityName;
    static byte cityCount;
    static long[][] cityIds;
    static String[][] cityNames;
    static byte[][] cityFlags;
    public static final int ERROR_NEG_20 = -20;
    public static final int ERROR_NEG_21 = -21;
    public static final byte TYPE_0 = 0;
    public static final byte TYPE_1 = 1;
    public static final byte TYPE_2 = 2;
    public static final byte TYPE_3 = 3;
    public static final byte TYPE_4 = 4;
    public static final byte TYPE_5 = 5;
    public static final byte TYPE_6 = 6;
    public static final byte TYPE_7 = 7;
    public static final byte TYPE_20 = 20;
    public static final byte TYPE_21 = 21;
    public static final int REPLY_0 = 0;
    public static final int REPLY_NEG_1 = -1;
    public static final int REPLY_NEG_2 = -2;
    public static final int REPLY_NEG_3 = -3;
    public static final int REPLY_NEG_4 = -4;
    public static final int REPLY_NEG_5 = -5;
    public static final int REPLY_NEG_6 = -6;
    public static final int REPLY_NEG_15 = -15;
    public static final int REPLY_NEG_7 = -7;
    public static final int REPLY_NEG_8 = -8;
    public static final int REPLY_NEG_9 = -9;
    public static final int REPLY_NEG_10 = -10;
    public static final int REPLY_NEG_11 = -11;
    public static final int REPLY_NEG_12 = -12;
    public static final int ITEM_7 = 7;
    public static final int ITEM_8 = 8;
    public static final int ITEM_9 = 9;
    public static final int ITEM_10 = 10;
    public static final int ITEM_11 = 11;
    public static final int ERROR_0 = 0;
    public static final int ERROR_NEG_1 = -1;
    public static final int ERROR_NEG_2 = -2;
    public static final int ERROR_NEG_3 = -3;
    public static final int ERROR_NEG_4 = -4;
    public static final int ERROR_NEG_5 = -5;
    public static final int ERROR_NEG_6 = -6;
    public static final int ERROR_NEG_7 = -7;
    public static final int ERROR_NEG_8 = -8;
    public static final int ERROR_NEG_9 = -9;
    public static final int ERROR_NEG_10 = -10;
    public static final int ERROR_NEG_11 = -11;
    public static final int ERROR_NEG_12 = -12;
    public static final int ERROR_1 = 1;
    public static final int ERROR_NEG_13 = -13;
    public static final int ERROR_NEG_14 = -14;
    public static final int ERROR_NEG_15 = -15;
    public static final int ERROR_NEG_16 = -16;
    public static final int ERROR_NEG_17 = -17;
    public static final int ERROR_NEG_18 = -18;
    public static final int ERROR_NEG_19 = -19;
    static byte memberState;
    static byte memberType;
    static long memberId;
    static short memberLevel;
    static short memberRank;
    static short memberCount;
    static byte memberPage;
    static byte memberPageCount;
    static long[] memberIds;
    static byte[] memberFlags;
    static String[] memberNames;
    static short[] memberLevels;
    static short[] memberRanks;
    static byte[] memberStates;
    static byte[] memberTypes;
    static byte[] memberRoles;
    static int[] memberValues;
    static int[] memberScores;
    static int[] memberPoints;
    static int[] memberTotals;
    static int[] memberLimits;
    static int[] memberTimes;
    static short[] memberCities;
    static short[] memberCounts;
    static String[] memberTitles;
    static byte[] memberIcons;
    public static final int REPLY_NEG_13 = -13;
    public static final int REPLY_NEG_14 = -14;
    public static final int REPLY_NEG_16 = -16;
    public static final int REPLY_NEG_17 = -17;
    public static final int REPLY_NEG_18 = -18;
    public static final byte KIND_0 = 0;
    public static final byte KIND_1 = 1;
    public static final byte KIND_2 = 2;
    public static final byte KIND_3 = 3;
    public static final byte KIND_10 = 10;
    static String mailTitle;
    static long mailId;
    static byte mailType;
    static byte mailState;
    static byte mailFlag;
    static String mailSender;
    static String mailContent;
    static long mailTime;
    static int mailCount;
    static String replyTitle;
    static String replyContent;
    static byte replyState;
    static long replyTarget;
    static short replyLength;
    static byte replyType;
    static String[] memberNotes;
    static String[] memberGroups;
    static String noticeTitle;
    static String noticeText;
    static String[] logTexts;
    static long[] logIds;
    static byte[] logTypes;
    static String[] logTimes;
    static byte[] logFlags;
    static short[] logValues;
    static short[] logLevels;
    public static final int MENU_ITEM_1 = 1;
    public static final int MENU_ITEM_2 = 2;
    public static final int MENU_ITEM_3 = 3;
    public static final int MENU_ITEM_4 = 4;
    public static final int MENU_ITEM_5 = 5;
    public static final int MENU_ITEM_6 = 6;
    public static final int MENU_ITEM_7 = 7;
    public static final int MENU_ITEM_8 = 8;
    private static short[] itemIds;
    private static long[] itemKeys;
    private static int[] itemCounts;
    private static int[] itemPrices;
    static byte viewState;
    static final byte VIEW_0 = 0;
    static final byte VIEW_2 = 2;
    static final byte VIEW_4 = 4;
    static final byte VIEW_6 = 6;
    static short[] rectX;
    static short[] rectY;
    static short[] rectWidth;
    static short[] rectHeight;
    static int offsetX;
    static int offsetY;
    static short[] rectIds;
    static byte viewIndex;
    static boolean viewDirty;
    static String viewTitle;
    static final int screenWidth = ScriptUtil.getScreenWidth();
    static final int screenHeight = ScriptUtil.getScreenHeight();
    static final int lineHeight = ScriptGraphics.getLineHeight();
    static int margin = screenWidth * 5 / 240;
    static int smallMargin = screenHeight * 5 / 320;
    static int panelWidth = 0, panelHeight = 0;
    static int gapA = 0;
    static int bottomMargin = Painter.getComponentHeight(8);
    static int buttonWidth = margin * 2 + 40;
    static int bottomPad = margin * 2 + 60;
    static final short[][] cmdTable = {
    };
    static String hintText = "", chatInput = "";
    static String brotherName = "";
    static String lastChatText = "";
    static byte stateDefault = 0;

    static void setupMasterChooser() {
        String[] cmdBuf = new String[]{"", ""};
        int tabHeight = ScriptResourceApi.getImageHeight(1876, 0);
        short[][] tabLabels = {};
        String tabId = "chooseMaster";
        bounds = new short[]{};
        TabBar.removeTab(tabId);
        TabBar.addTab(tabId, new short[]{(short) Painter.contentX, (short) Painter.contentY, (short) Painter.contentWidth, (short) Painter.contentHeight});
        for (int i = 0; i < tabLabels.length; i++) {
            TabBar.addItem(tabId, tabLabels[i], "");
        }
        ItemGroups.removeGroup("chooseMaster", true);
        CommandBuffer.addCommandWithText(cmdBuf[0], 8, 2919, 2919, "", bottomPad);
        CommandBuffer.addCommandWithText(cmdBuf[1], 8, 2547, 2547, "", buttonWidth);
        if (ItemGroups.addGroup("chooseMaster") == 0) {
            int btnX = Painter.contentX + 5;
            int btnY = Painter.contentY + Painter.contentHeight - 5 - bottomMargin;
            ItemGroups.addPositionedItem("chooseMaster", cmdBuf[0], btnX, btnY);
            btnX = Painter.contentX + Painter.contentWidth - 5 - buttonWidth;
            ItemGroups.addPositionedItem("chooseMaster", cmdBuf[1], btnX, btnY);
        }
        ListManager.removeList("chooseMaster");
        ListManager.addList("chooseMaster", new short[]{bounds[0], bounds[1], bounds[2], (short) (bounds[3] - 5 - bottomMargin)});
        prevTabIndex = -1;
        tabFocused = 1;
    }

    static int updateMasterChooser() {
        int key = Painter.getInputState();
        boolean needRepaint = false;
        String tabId = "chooseMaster";
        TabBar.handleInput(tabId, 3);
        int tabIdx = TabBar.getSelectedIndex(tabId);
        if (key == 0) {
            if (prevTabIndex == tabIdx) {
                int sel = ListManager.updateInput("chooseMaster", tabFocused == 0 ? 3 : 2);
                if (ListManager.getItemCount("chooseMaster") == 0 && tabFocused == 0) {
                    tabFocused = 1;
                } else if (sel == ListManager.getItemCount("chooseMaster") && tabFocused == 0) {
                    tabFocused = 1;
                    ScriptSystem.resetCounters();
                } else if (sel <= -100) {
                    tabFocused = 0;
                    return -1;
                } else if (sel >= 10000) {
                    tabFocused = 0;
                    needRepaint = true;
                }

                if (ScriptSystem.hasState(1)) {
                    if (ItemGroups.getSelectedIndex("chooseMaster") == 0) {
                        tabFocused = 0;
                        ScriptSystem.resetCounters();
                    }
                }

                if (ScriptSystem.hasState(131072)) {
                    Painter.onSoftKey();
                    ItemGroups.setSelectedIndex("chooseMaster", 0);
                    ScriptSystem.resetCounters();
                } else if (ScriptSystem.hasState(262144)) {
                    Painter.onSoftKey();
                    ItemGroups.setSelectedIndex("chooseMaster", ItemGroups.getFreeItemSlot("chooseMaster") - 1);
                    ScriptSystem.resetCounters();
                }
                String sel1 = ItemGroups.moveSelection("chooseMaster", tabFocused != 1 ? 2 : 3);
                if (sel1.endsWith("2")) {
                    tabFocused = 1;
                    needRepaint = true;
                } else if (sel1.endsWith("1")) {
                    tabFocused = 1;
                    ScriptSystem.resetCounters();
                }

                if (masterIds != null && masterIds[prevTabIndex] != null) {
                    active = false;
                } else {
                    active = true;
                }
            } else if (prevTabIndex != tabIdx) {
                ListManager.clearItems("chooseMaster");
                prevTabIndex = (byte) tabIdx;
                if (masterIds != null && masterIds[prevTabIndex] != null) {
                    active = false;
                } else {
                    requestClanReqRoleList(prevTabIndex);
                    active = true;
                }
                refreshMasterSlot(prevTabIndex);
            }
        }
        if (active) {
            Painter.showLoading();
        }
        if (key == 2 || needRepaint) {
            if (tabFocused == 0)  // 列表选中
            {
                masterAction = 6;
                nextState = 2;
                openMasterDetail(masterIds[prevTabIndex][ListManager.getCursor("chooseMaster")], null);
                Painter.showWaitingText(TextLoader.getText(2100, "", (String[][]) null));
                setMode(0);
            } else if (tabFocused == 1) {            // 按钮区处理
                byte sel = ItemGroups.getSelectedIndex("chooseMaster");
                if (sel == 0) {     // 找国王
                    masterAction = 6;
                    nextState = 9;
                    setPhase(0);
                    setupFindKing();
                } else if (sel == 1) {  // 返回
                    masterIds = null;
                    return 0;
                }
            }
        }
        return -1;
    }

    static void drawMasterChooser() {
        Painter.drawFrame(5, Painter.contentX, Painter.titleY, Painter.contentWidth, 50);
        Painter.drawTitleBar(Painter.contentX, Painter.titleY, 9, Painter.contentWidth, 2906, false);
        TabBar.render("chooseMaster");
        ItemGroups.drawGroup("chooseMaster", tabFocused == 1, false);
        short[] bounds;
        if (ListManager.getStats("chooseMaster") == null) {
            int tabHeight = ScriptResourceApi.getImageHeight(1876, 0);
            short[] area = {};
            bounds = new short[]{area[0], area[1], area[2], (short) (area[3] - 5 - bottomMargin)};
        } else {
            bounds = ListManager.getStats("chooseMaster");
        }
        if (ListManager.getItemCount("chooseMaster") > 0 && !active) {
            ListManager.drawList("chooseMaster", bounds[0] + bounds[2], bounds[1], bounds[3]);
            int itemHeight = ListManager.getStats("chooseMaster")[5] / ListManager.getItemCount("chooseMaster") - 3;
            int scrollPos = ListManager.getStats("chooseMaster")[4];
            int[] oldClip = ScriptGraphics.getClip();
            ScriptGraphics.setClip(bounds[0], bounds[1] - 3, bounds[2], bounds[3]);
            for (int i = 0; i < ListManager.getItemCount("chooseMaster"); i++) {
                int itemY = ListManager.itemOffset("chooseMaster", i);
                if (itemY + itemHeight - scrollPos > 0 && itemY - scrollPos <= bounds[3]) {
                    boolean highlight = ListManager.getCursor("chooseMaster") == i && tabFocused == 0;
                    Painter.drawFrame(5, bounds[0], bounds[1] + itemY - scrollPos, bounds[2], itemHeight);
                    String name = masterNames[prevTabIndex][i];
                    String title = masterTitles[prevTabIndex][i];
                    byte level = masterFlags[prevTabIndex][i];
                    String line2 = "  " + (masterLevels[prevTabIndex][i] == 0 ?
                            TextLoader.getText(222, "", (String[][]) null) : TextLoader.getText(221, "", (String[][]) null)
                    ) + " (" + title + " " + TextLoader.getText(2267, "", new String[][]{{"", "" + level}}) + ")";
                    int nameColor = 8321219;
                    Painter.drawString(name, bounds[0] + 5, bounds[1] + itemY - scrollPos + (30 - lineHeight) / 2, nameColor, 0, 0);
                    int titleColor = 3381657;
                    Painter.drawString(line2, ScriptGraphics.getTextWidth(name) + bounds[0] + 15 - 5, bounds[1] + itemY - scrollPos + (30 - lineHeight) / 2, titleColor, 0, 0);
                    if (highlight) {
                        Painter.drawFrame(3, bounds[0] - 2, bounds[1] + itemY - 3 - scrollPos, bounds[2] + 4, itemHeight + 6);
                    }
                }
            }
            ScriptGraphics.setClip(oldClip[0], oldClip[1], oldClip[2], oldClip[3]);
        } else {
            Painter.drawFrame(5, bounds[0], bounds[1], bounds[2], bounds[3]);
            Painter.drawString(active ? TextLoader.getText(219, "", (String[][]) null) : TextLoader.getText(5, "", (String[][]) null), bounds[0] + 5, bounds[1] + 10, 8321219, 0, 0);
        }
    }

    public static void setupFindKing() {
        String[] cmdBuf = new String[]{"", "", ""};
        int bottomAreaHeight = Painter.getComponentHeight(9);
        panelWidth = Painter.contentWidth * 3 / 4;
        panelHeight = Painter.contentHeight / 2;
        chatX = (short) ((screenWidth - panelWidth) / 2);
        chatY = (short) ((screenHeight - panelHeight) / 2);
        int listHeight = panelHeight - bottomAreaHeight - 15 - bottomMargin;
        int controlsHeight = (listHeight - 25) / 2;
        ItemGroups.removeGroup("findKing", true);
        CommandBuffer.addCommandWithText(cmdBuf[0], 11, -1, -1, "", panelWidth - 20);
        CommandBuffer.addCommandWithText(cmdBuf[1], 8, 2570, 2570, "", buttonWidth);
        CommandBuffer.addCommandWithText(cmdBuf[2], 8, 2547, 2547, "", buttonWidth);
        if (ItemGroups.addGroup("findKing") == 0) {
            int inputY = chatY + bottomAreaHeight + 5 + controlsHeight + lineHeight;
            ItemGroups.addPositionedItem("findKing", cmdBuf[0], chatX + 10, inputY);
            int btnY = chatY + panelHeight - 5 - bottomMargin;
            ItemGroups.addPositionedItem("findKing", cmdBuf[1], chatX + 5, btnY);
            int btnX = chatX + panelWidth - 5 - buttonWidth;
            ItemGroups.addPositionedItem("findKing", cmdBuf[2], btnX, btnY);
        }
        updateFindKingLayout();
    }

    public static int updateFindKing() {
        String label = ScriptSystem.getLabel("findKing");
        if (!label.equals("") && !label.equals(hintText)) {
            hintText = label;
            Palette.flushPending = true;
        }
        if (ScriptSystem.hasState(131072)) {
            Painter.onSoftKey();
            ItemGroups.setSelectedIndex("findKing", 1);
            ScriptSystem.resetCounters();
        } else if (ScriptSystem.hasState(262144)) {
            Painter.onSoftKey();
            ItemGroups.setSelectedIndex("findKing", ItemGroups.getFreeItemSlot("findKing") - 1);
            ScriptSystem.resetCounters();
        }
        String buttonIdEnd = ItemGroups.moveSelection("findKing", 3);
        if (buttonIdEnd.endsWith("2")) {
            byte selIdx = ItemGroups.getSelectedIndex("findKing");
            if (selIdx == 0) {
                ScriptSystem.createLabel("findKing", TextLoader.getText(1068, "", (String[][]) null), hintText, 0, 0, 16, 0, false);
            } else if (selIdx == 1) {
                return 1;
            } else if (selIdx == 2) {
                ItemGroups.removeGroup("findKing", true);
                return 0;
            }
        }
        return -1;
    }

    public static String getKingName() {
        return hintText;
    }

    public static void drawFindKing() {
        int titleHeight = Painter.getComponentHeight(9);
        Painter.drawTitleBar((screenWidth - panelWidth) / 2, (screenHeight - panelHeight) / 2, 9, panelWidth, 2861, false);
        Painter.drawFrame(4, (screenWidth - panelWidth) / 2, (screenHeight - panelHeight) / 2 + titleHeight, panelWidth, panelHeight - titleHeight);
        Painter.drawFrame(5, chatX + 5, chatY + titleHeight + 5, panelWidth - 10, panelHeight - titleHeight - 15 - bottomMargin);
        ItemGroups.drawSelectedGroup("findKing", true);
        int descX = chatX + 10;
        int inputY = ItemGroups.getItemY("findKing", "findKing_input");
        Painter.drawAnchoredString(TextLoader.getText(1069, "", (String[][]) null), descX, inputY - (lineHeight - Painter.getComponentHeight(11)) / 2 - lineHeight, 0, 3381657);
        if (!hintText.equals("")) {
            int textX = ItemGroups.getItemX("findKing", "findKing_input");
            int boxWidth = panelWidth - 20 - 5 - 5;
            if (ScriptGraphics.getTextWidth(hintText) > boxWidth) {
                RollField.draw("fingKingName", hintText, textX + 5, inputY - (lineHeight - Painter.getComponentHeight(11)) / 2, boxWidth, boxWidth < ScriptGraphics.getTextWidth(hintText), 16383799);
            } else {
                Painter.drawStringInWidth(hintText, textX + 5, inputY - (lineHeight - Painter.getComponentHeight(11)) / 2, boxWidth + 5 + 5, 16383799);
            }
        }
    }
}
