package valneRen.game;

import scriptAPI.api.DataStore;
import scriptAPI.api.ScriptGraphics;
import scriptAPI.api.ScriptResourceApi;
import scriptAPI.api.ScriptSystem;
import scriptAPI.api.ScriptUtil;
import valneRen.data.TextLoader;
import valneRen.game.comUI.CommandBuffer;
import valneRen.game.comUI.ItemGroups;
import valneRen.game.comUI.ListManager;
import valneRen.net.PacketBuffer;

public class BattleInfoPanel {
    public static String[][] levelTexts;
    public static String[] hurdleNames;
    public static String[][][] panelItemTexts;
    public static long[] hurdleTimes;
    public static short[][] courseTable;

    public static String[][] entryLabels;
    public static String[][] armyNames;

    public static long cooldownMs = -1L;
    public static short cardNone = -1;
    public static byte battleType;
    public static byte battleSide;

    static byte pendingAction2;
    static byte pendingAction;
    static byte startAction;
    static boolean startFlag;

    static int dataIndex;
    static String battleName;
    static int savedCursor;
    static int savedScroll;
    static int[] extraRect;
    static int viewMode;
    static int titleY;
    static int[] layoutRect;
    static int actionCount;
    static int stageCount;
    static boolean fromMainMenu;
    static int pageIndex;
    static int listCursor;

    static String resultPanelKey = "Infopanel_BattleResult";
    static String challengeStartKey = "challgestart";
    static String infoPanelId = "Infopanel_ProintDrenation";
    static String confirmText = TextLoader.getText(101, "", null);

    static String choosePointKeyName = "choosepointlist";
    static String dialogBodyText = TextLoader.getText(110, "", null);

    static int dialogCursor;
    static int level;
    static int currentLevel;

    static int contentWidth = Painter.panelW - 15;
    static int targetId;
    static int openMode;
    static String battleInfoKeyName = "battleinfolist";

    static int lineHeight = ScriptGraphics.getLineHeight();
    static int blockHeight;
    static int listRowHeight;

    // 按钮尺寸（自适应）
    static int buttonWidth = marginX * 2 + 40;
    static int panelWidth = marginX * 2 + 60;
    static int listBottom;
    static int buttonHeight = Painter.getButtonHeight(8);

    // 颜色
    static int[] colorTable;
    static int colorIndex = 0;
    static byte defaultAction = 1, ACTION_OPEN = 3, ACTION_BROWSE = 5, ACTION_VIEW = 7;
    static int[] bonusIds;
    static int[] leftChoiceRect;
    static int[] dialogRectB;
    static int[] dialogRectC;
    static int[] dialogRectD;
    static int[] confirmButtonRect;
    static byte phase;

    static byte DEFAULT_ACTION_VALUE = 1;

    static int resultCursor;
    static int focusIndex;
    static int panelCursor;

    static void initBattleLayout() {
        bonusIds = new int[]{Painter.panelX + Painter.panelW - buttonWidth - 5, Painter.panelY + Painter.panelH - 2 - buttonHeight, buttonWidth, buttonHeight};
        leftChoiceRect = new int[]{Painter.panelX + 5, Painter.panelY + Painter.panelH - 2 - buttonHeight, buttonWidth * 3 / 2, buttonHeight};
        blockHeight = lineHeight + 5;
        listRowHeight = lineHeight * 2;
        ListManager.removeList(choosePointKeyName);

        int itemWidth = lineHeight * 2;
        if (itemWidth < 50) {
            itemWidth = 50;
        }

        final short[] bounds = {};

        if (ListManager.addList(choosePointKeyName, bounds) == 0) {
            for (int row = 0; row < courseTable[pageIndex].length; ++row) {
                ListManager.appendItem(choosePointKeyName, itemWidth);
            }
        }
        resultCursor = 0;
    }

    static int pollBattleChoice() {
        boolean redraw = false;
        int keyState = Painter.getInputState();
        listCursor = ListManager.getCursor(choosePointKeyName);
        if (keyState == 0) {
            if (ScriptSystem.applyFlagsInverted(1, bonusIds[0], bonusIds[1], bonusIds[2], bonusIds[3]) || ScriptSystem
                .hasState(262144)) {
                if (dataIndex == 0) {
                    resultCursor = 2;
                } else {
                    resultCursor = 1;

                }
                Painter.clickFeedback();
                ScriptSystem.resetCounters();
            } else if (ScriptSystem
                .applyFlagsInverted(1, leftChoiceRect[0], leftChoiceRect[1], leftChoiceRect[2], leftChoiceRect[3]) || ScriptSystem
                .hasState(131072)) {
                if (dataIndex == 0) {
                    Painter.clickFeedback();
                    ScriptSystem.resetCounters();
                    resultCursor = 1;
                }
            } else if (resultCursor != 0) {
                if (ScriptSystem.hasState(1)) {
                    if (resultCursor == 1) {
                        resultCursor = 0;
                    } else {
                        --resultCursor;
                    }
                    ScriptSystem.resetCounters();
                } else if (ScriptSystem.hasState(2)) {
                    if (dataIndex == 0) {
                        if (resultCursor != 2) {
                            ++resultCursor;
                        }
                    } else {
                        if (resultCursor != 1) {
                            ++resultCursor;
                        }
                    }
                    ScriptSystem.resetCounters();
                } else if (ScriptSystem.hasState(65536)) {
                    redraw = true;
                    ScriptSystem.resetCounters();
                }
            }
        }

        final int size = ListManager.updateInput(choosePointKeyName, 3);
        if (ListManager.getItemCount(choosePointKeyName) != 0) {
            if (size == ListManager.getItemCount(choosePointKeyName)) {
                final int lastIndex = ListManager.getItemCount(choosePointKeyName) - 1;
                if (lastIndex == ListManager.getItemCount(choosePointKeyName) - 1) {
                    resultCursor = 1;
                }
            } else if (size <= -100) {
                resultCursor = 0;
            } else if (size >= 10000) {
                resultCursor = 0;
                redraw = true;
                ScriptSystem.resetCounters();
            }
        }
        // 返回点击结果
        if (redraw || keyState == 2) {
            if (dataIndex == 0) {
                if (resultCursor == 0) {
                    return 0;
                }
                if (resultCursor == 1) {
                    return 1;
                }
                if (resultCursor == 2) {
                    return 2;
                }

            } else {
                if (resultCursor == 0) {
                    return 0;
                }
                if (resultCursor == 1) {
                    return 1;
                }
            }
        }
        return -1;
    }

    static void drawResultList() {
        Palette.setTitle((short) 3206);
        short itemX = 0, itemY = 0, itemW = 0, itemH = 0;
        short[] stats = ListManager.getStats(choosePointKeyName);
        if (stats == null) {
            stats = new short[]{};
        }

        itemX = stats[0];
        itemY = stats[1];
        itemW = stats[2];
        itemH = stats[3];
        //titles
        Painter.drawBox(5, itemX, Painter.contentTop + 5, itemW + 5, blockHeight);
        Painter.drawString((TextLoader.getText(111, "", null) + hurdleNames[pageIndex]), itemX + 5, Painter.contentTop + 5 + (blockHeight - lineHeight) / 2, 0,
            colorTable[colorIndex]);
        Painter.drawBox(5, itemX, itemY + itemH + 5,
            itemW + 5, bonusIds[1] - (itemY + itemH + 5) - 5);

        Painter.drawTextBox(dialogBodyText,
            itemX + 5, itemY + itemH + 5, itemX + 5,
            itemY + itemH + 5, itemW, bonusIds[1] - (itemY + itemH + 5) - 5, 8321219, 0);
        if (ListManager.getItemCount(choosePointKeyName) <= 0) {
            Painter.drawBox(5, itemX, itemY, itemW,
                itemH);
            Painter.drawLabel(TextLoader.getText(5, "", null),
                itemX + 5, itemY + 10, 8321219, 0, 0);
        } else {
            ListManager.addPositionedItem(choosePointKeyName, itemX + itemW, itemY, itemH);
            final int elementHeight = ListManager.getStats(choosePointKeyName)[5] / ListManager
                .getItemCount(choosePointKeyName) - 3;
            final short scrollY = ListManager.getStats(choosePointKeyName)[4];
            int[] savedClip = ScriptGraphics.getClip();
            ScriptGraphics.setClip(itemX, itemY - 5,
                itemW, itemH);
            for (int index = 0; index < ListManager.getItemCount(choosePointKeyName); ++index) {
                final int getItemOffsetY = ListManager.itemOffset(choosePointKeyName, index);
                if (getItemOffsetY + elementHeight - scrollY > 0 && getItemOffsetY - scrollY <= itemH) {
                    int focused = (ListManager.getCursor(choosePointKeyName) != index ||
                        resultCursor != 0) ?
                        0 : 1;
                    Painter.drawBox(5, itemX, itemY + getItemOffsetY - scrollY, itemW, elementHeight);

                    final short[] icons = {};
                    final int iconHeight = ScriptResourceApi
                        .getImageHeight(icons[index % 5], 0);
                    final int width = ScriptResourceApi
                        .getImageWidth(icons[index % 5], 0);
                    ScriptResourceApi
                        .drawImage(icons[index % 5], itemX + 5,
                            (elementHeight - iconHeight) / 2 + itemY + getItemOffsetY - scrollY, 0);
                    Painter.drawString((index + 1) + ". " + entryLabels[pageIndex][index], itemX + 5 + width + 5,
                        (elementHeight - ScriptGraphics.getLineHeight()) / 2 + itemY + getItemOffsetY - scrollY,
                        0, 8321219);
                    // 按进度标记：已完成 / 当前 / 未开放
                    int[] progress = findIndex2D((long) cardNone);
                    if (index < progress[1]) {
                        Painter.drawString(TextLoader.getText(85, "", null),
                            itemX + 5 + width + 5 + ScriptGraphics.getTextWidth(
                                (index + 1) + ". " + entryLabels[pageIndex][index]),
                            (elementHeight - ScriptGraphics.getLineHeight())
                                / 2 + itemY + getItemOffsetY - scrollY, 0, 8321219);
                    } else if (index == progress[1]) {
                        Painter.drawString(TextLoader.getText(86, "", null),
                            itemX + 5 + width + 5 + ScriptGraphics.getTextWidth(
                                (index + 1) + ". " + entryLabels[pageIndex][index]),
                            (elementHeight - ScriptGraphics.getLineHeight())
                                / 2 + itemY + getItemOffsetY - scrollY, 0,
                            colorTable[colorIndex]);
                    } else if (index > progress[1]) {
                        Painter.drawString(TextLoader.getText(112, "", null),
                            itemX + 5 + width + 5 + ScriptGraphics.getTextWidth(
                                (index + 1) + ". " + entryLabels[pageIndex][index]),
                            (elementHeight - ScriptGraphics.getLineHeight())
                                / 2 + itemY + getItemOffsetY - scrollY, 0, colorTable[colorIndex]);
                    }
                    //画边框
                    if (focused != 0) {
                        Painter.drawBox(3, itemX - 2,
                            getItemOffsetY + itemY - 3 - scrollY, itemW + 4,
                            elementHeight + 6);
                    }
                }
            }
            ScriptGraphics.setClip(savedClip[0], savedClip[1], savedClip[2], savedClip[3]);
        }
        if (dataIndex == 0) {
            Painter.drawButton(bonusIds[0], bonusIds[1], 8,
                bonusIds[2], 2547,
                resultCursor == 2);
            Painter.drawButton(leftChoiceRect[0], leftChoiceRect[1], 8,
                leftChoiceRect[2], 3211,
                resultCursor == 1);
        } else {
            Painter.drawButton(bonusIds[0], bonusIds[1], 8,
                bonusIds[2], 2547,
                resultCursor == 1);
        }

    }

    static void initDialogLayout() {

        dialogRectD = new int[]{Painter.panelX + Painter.panelW - buttonWidth - 5,
            Painter.panelY + Painter.panelH - 2 - buttonHeight, buttonWidth,
            buttonHeight};
        dialogRectC = new int[]{
            (Painter.panelX + panelWidth + Painter.panelX + Painter.panelW - buttonWidth - panelWidth) / 2,
            Painter.panelY + Painter.panelH - 2 - buttonHeight, panelWidth,
            buttonHeight};
        confirmButtonRect = new int[]{Painter.panelX + 5, Painter.panelY + Painter.panelH - 2 - buttonHeight,
            panelWidth, buttonHeight};
        dialogRectB = new int[]{Painter.panelX + 5, Painter.panelY + Painter.panelH - 2 - buttonHeight - 5 - buttonHeight, panelWidth,
            buttonHeight};

        dialogCursor = 3;

    }

    static int updateDialogSelection() {
        int pressed = -1;
        if (isVisible()) {
            setDrawFlag(1);
            resetListScroll();
            Painter.showMessage(TextLoader.getText(53, "", null));
        }
        final int keyState = Painter.getInputState();
        boolean redraw = false;
        if (keyState == 0) {
            if (ScriptSystem.applyFlagsInverted(1, dialogRectD[0], dialogRectD[1], dialogRectD[2], dialogRectD[3]) ||
                ScriptSystem.hasState(262144)) {
                dialogCursor = 0;
                Painter.clickFeedback();
                ScriptSystem.resetCounters();

            } else if (ScriptSystem
                    .applyFlagsInverted(1, dialogRectB[0], dialogRectB[1], dialogRectB[2],
                            dialogRectB[3]) ||
                        ScriptSystem.hasState(131072)) {
                dialogCursor = 3;
                Painter.clickFeedback();
                ScriptSystem.resetCounters();
            } else if (ScriptSystem
                    .applyFlagsInverted(1, confirmButtonRect[0], confirmButtonRect[1], confirmButtonRect[2], confirmButtonRect[3])) {
                dialogCursor = 2;
                    Painter.clickFeedback();
                    ScriptSystem.resetCounters();

            } else if (ScriptSystem.applyFlagsInverted(1, dialogRectC[0], dialogRectC[1], dialogRectC[2], dialogRectC[3])) {

                dialogCursor = 1;
                Painter.clickFeedback();
                ScriptSystem.resetCounters();
            } else if (ScriptSystem.hasState(1)) {
                if (dialogCursor != 3) {
                    dialogCursor++;
                }
                ScriptSystem.resetCounters();
            } else if (ScriptSystem.hasState(2)) {
                if (dialogCursor != 0) {
                    dialogCursor--;
                }
                ScriptSystem.resetCounters();

            } else if (ScriptSystem.hasState(65536)) {
                redraw = true;
                ScriptSystem.resetCounters();
            }
        }
        if (redraw || keyState == 2) {
            if (dialogCursor == 0) {
                pressed = 0;
            } else if (dialogCursor == 1) {
                pressed = 1;
            } else if (dialogCursor == 2) {
                pressed = 2;
            } else if (dialogCursor == 3) {
                pressed = 3;
            }
        }
        return pressed;
    }

    static void drawDialog() {
        Palette.setTitle((short) 3219);
        final int itemsX = Painter.panelX + 5, itemsY = Painter.contentTop + 5;
        final int itemsW = Painter.panelW - 10;
        final int itemsH = Painter.contentH - buttonHeight * 2 - 10 - 10;
        Painter.drawBox(5, itemsX, itemsY, itemsW, itemsH);

        Painter.drawTextBox(TextLoader.getText(113, "", new String[][]{{"", "" + battleSide}, {"", "" + battleType},
            {"", "" + Painter.formatTime(cooldownMs / 1000L)}}),
                itemsX + 5, itemsY + 5, itemsX + 5, itemsY + 5, itemsW - 5, itemsH, 8321219, 0);

        Painter.drawButton(dialogRectD[0], dialogRectD[1], 8,
            dialogRectD[2],
            2547, dialogCursor == 0);

        Painter.drawButton(dialogRectC[0], dialogRectC[1], 8,
            dialogRectC[2],
            3192, dialogCursor == 1);

        Painter.drawButton(dialogRectB[0], dialogRectB[1], 8,
            dialogRectB[2],
            3216,
            dialogCursor == 3);

        Painter.drawButton(confirmButtonRect[0], confirmButtonRect[1], 8,
            confirmButtonRect[2],
            3214,
            dialogCursor == 2);
    }

    static void initInfoPanel() {
        final String[] s = {"", ""};
        contentWidth = Painter.panelW - 15;
        listBottom = Painter.contentH - 15 - buttonHeight;
        ItemGroups.removeGroup(battleInfoKeyName, true);
        CommandBuffer.set(s[1], 8, 2857, 2857,
                "", buttonWidth * 2);
        CommandBuffer
                .set(s[0], 8, 2547, 2547,
                        "", buttonWidth);
        if (ItemGroups.addGroup(battleInfoKeyName) == 0) {
            ItemGroups.addPositionedItem(battleInfoKeyName, s[1], Painter.panelX + 5, Painter.panelY + Painter.panelH - 5 - buttonHeight);
            ItemGroups.addPositionedItem(battleInfoKeyName, s[0], Painter.panelX + Painter.panelW - 5 - buttonWidth, Painter.panelY + Painter.panelH - 5 - buttonHeight);
        }

        ListManager.removeList(battleInfoKeyName);

        int itemWidth = Painter.getTextHeight(armyNames[currentLevel][0] + "\n" + levelTexts[currentLevel][level], contentWidth);
        if (itemWidth < 60) {
            itemWidth = 60;
        }
        int headerHeight = itemWidth + 5;
        blockHeight = headerHeight;

        focusIndex = itemWidth;
        final short[] bounds = {(short) (Painter.panelX + 5), (short) (Painter.contentTop + 5 + headerHeight
                + lineHeight),
                (short) contentWidth, (short) (listBottom - headerHeight - lineHeight - 5)};

        if (ListManager.addList(battleInfoKeyName, bounds) == 0) {
            for (int row = 0; row < panelItemTexts[currentLevel][level].length; ++row) {
                ListManager.appendItem(battleInfoKeyName, 60);
            }
        }
        panelCursor = 0;
    }

    static int updateInfoPanelInput() {
        final int listStep = 3;
        final String groupKey = battleInfoKeyName;
        boolean redraw = false;
        final int keyState = Painter.getInputState();
        ListManager.getCursor(groupKey);
        byte itemIndex = ItemGroups.getSelectedIndex(groupKey);
        if (keyState == 0) {
            if (panelCursor == 1 && ItemGroups.getSelectedIndex(groupKey) == 0 && ScriptSystem.hasState(1)) {
                panelCursor = 0;
                ScriptSystem.resetCounters();
            }
            if (ScriptSystem.hasState(262144)) {
                ItemGroups.setSelectedIndex(battleInfoKeyName,
                        ItemGroups.getFreeItemSlot(groupKey) - 1);
                Painter.clickFeedback();
                ScriptSystem.resetCounters();
            }

            if (ScriptSystem.hasState(131072)) {
                ItemGroups.setSelectedIndex(battleInfoKeyName, 0);
                panelCursor = 1;
                Painter.clickFeedback();
                ScriptSystem.resetCounters();
            }

            final String str1 = ItemGroups
                .moveSelection(groupKey, (panelCursor != 1) ? 2 : 3);
            if (str1.endsWith("2")) {
                redraw = true;
                ScriptSystem.resetCounters();
            } else if (str1.endsWith("1")) {
                panelCursor = 1;
                ScriptSystem.resetCounters();
                return -1;
            }
            if (ListManager.getItemCount(groupKey) <= 0 && panelCursor == 0) {
                panelCursor = 1;
            } else {
                final int b1 = ListManager.updateInput(groupKey, (panelCursor != 0) ? 2 : listStep);
                if (b1 == ListManager.getItemCount(groupKey) && panelCursor == 0) {
                    panelCursor = 1;
                    ScriptSystem.resetCounters();
                } else if (b1 <= -100) {
                    panelCursor = 0;
                } else if (b1 >= 10000) {
                    panelCursor = 0;
                    redraw = true;
                }
            }
        }
        if ((keyState != 2 && !redraw) || panelCursor == 0 || panelCursor != 1) {
            return -1;

        }

        if (itemIndex == 1) {
            return 1;
        }
        if (itemIndex == 0) {
            return 0;
        }
        return -1;
    }

    static void drawInfoPanel() {
        Palette.setTitle((short) 3222);
        ItemGroups.drawGroup(battleInfoKeyName, panelCursor == 1, false);
        short itemX = 0, itemY = 0, itemW = 0, itemH = 0;
        itemX = ListManager.getStats(battleInfoKeyName)[0];
        itemY = ListManager.getStats(battleInfoKeyName)[1];
        itemW = ListManager.getStats(battleInfoKeyName)[2];
        itemH = ListManager.getStats(battleInfoKeyName)[3];
        String str = "";
        str = armyNames[currentLevel][0] + "\n" + levelTexts[currentLevel][level];
        Painter.drawBox(5, itemX, Painter.contentTop + 2, itemW + 5, blockHeight + 2);
        Painter.drawTextBox(str,
                itemX + 5, Painter.contentTop + 5 + (blockHeight - focusIndex) / 2, itemX + 5,
                Painter.contentTop + 5 + (blockHeight - focusIndex) / 2, itemW, blockHeight,
                8321219, 0);
        Painter.drawString(TextLoader.getText(81, "", null),
                itemX, Painter.contentTop + 5 + blockHeight, 0, 10092339);
        //draw items
        if (ListManager.getItemCount(battleInfoKeyName) <= 0) {
            Painter.drawBox(5, itemX, itemY, itemW,
                itemH);
            Painter.drawLabel(TextLoader.getText(5, "", null),
                itemX + 5, itemY + 10, 8321219, 0, 0);
        } else {
            final int width = ScriptUtil.getScreenWidth() - Painter.panelX * 2 - 20;
            Palette.prepareList();
            ListManager.addPositionedItem(battleInfoKeyName, itemX + itemW, itemY, itemH);
            final int elementHeight = ListManager.getStats(battleInfoKeyName)[5] / ListManager
                .getItemCount(battleInfoKeyName) - 3;
            final short scrollY = ListManager.getStats(battleInfoKeyName)[4];
            int[] savedClip = ScriptGraphics.getClip();
            ScriptGraphics.setClip(itemX, itemY - 3,
                itemW, itemH);
            for (int index = 0; index < ListManager.getItemCount(battleInfoKeyName); ++index) {
                final int getItemOffsetY = ListManager.itemOffset(battleInfoKeyName, index);
                if (getItemOffsetY + elementHeight - scrollY > 0 && getItemOffsetY - scrollY <= itemH) {
                    int focused = (ListManager.getCursor(battleInfoKeyName) == index && panelCursor == 0) ?
                        1 :
                        0;
                    Painter.drawBox(5, itemX, itemY + getItemOffsetY - scrollY,
                        itemW, elementHeight);

                    int drawY = itemY + getItemOffsetY - scrollY;

                    if (drawY < itemY) {
                        drawY = itemY;
                    }
                    // 只画列表可见区域内的部分
                    int drawHeight = elementHeight;
                    if (drawY + elementHeight > itemY + itemH) {
                        drawHeight = itemY + itemH - drawY;
                    }

                    Painter.drawTextBox("" + panelItemTexts[currentLevel][level][index]
                            , itemX + 5 + 5,
                        itemY +
                            getItemOffsetY - scrollY + (elementHeight - lineHeight * 2) / 2,
                        itemX + 5 + 5, drawY, itemW, drawHeight, 8321219, 0);

                    if (focused != 0) {
                        Painter.drawBox(3, itemX - 2,
                            itemY + getItemOffsetY - 3 - scrollY, itemW + 4,
                            elementHeight + 6);
                    }
                }
            }
            ScriptGraphics.setClip(savedClip[0], savedClip[1], savedClip[2], savedClip[3]);
        }
    }

    public static void resetPendingAction2() {
        pendingAction2 = DEFAULT_ACTION_VALUE;
        applyPendingAction();
    }

    public static int update() {
        // 消息框显示期间只等待它关闭
        if (Painter.messageActive) {
            if (Painter.pollMessage() >= 0) {
                Painter.messageActive = false;
            }
        } else {
            if (pendingAction == defaultAction) {
                return updateDefault();
            }
            if (pendingAction == ACTION_OPEN) {
                return updateOpen();
            }
            if (pendingAction == ACTION_BROWSE) {
                return updateBrowse();
            }
            if (pendingAction == ACTION_VIEW && updateView() == 0) {
                pendingAction = defaultAction;
                initPanel();
            }
        }
        return -1;
    }

    public static int findIndex(long id) {
        if (hurdleTimes != null) {
            for (int index = 0; index < hurdleTimes.length; index++) {
                if (hurdleTimes[index] == id) {
                    return index;
                }
            }
            return -1;
        }
        return -1;
    }

    public static void setPhase(final byte value) {
        phase = value;
    }

    static void start(byte action, boolean flag) {
        DataStore.create("ReqInDiaNaDrenation");
        byte[] payload = DataStore.getBytes("ReqInDiaNaDrenation");
        DataStore.remove("ReqInDiaNaDrenation");
        PacketBuffer.send((short) 6424, payload);
        startAction = action;
        startFlag = flag;
        Painter.showMessage(TextLoader.getText(55, "", null));
    }

    public static void setBattleIndex(final int value) {
        dataIndex = value;
    }

    public static void open(int target, int mode) {
        colorTable = new int[]{Palette.colors[0]};
        pendingAction = defaultAction;
        targetId = target;
        openMode = mode;
        initPanel();
        Palette.setBackVisible(mode != 1);
    }

}
