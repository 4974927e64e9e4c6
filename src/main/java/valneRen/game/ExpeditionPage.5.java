package valneRen.game;

import scriptAPI.api.ScriptGraphics;
import scriptAPI.api.ScriptResourceApi;
import scriptAPI.api.ScriptSystem;
import scriptAPI.api.ScriptUtil;
import valneRen.SceneManager;
import valneRen.data.BuildingTable;
import valneRen.data.GeneralCache;
import valneRen.data.PageDataStore;
import valneRen.data.SlotTable;
import valneRen.data.TextLoader;
import valneRen.game.comUI.CommandBuffer;
import valneRen.game.comUI.ItemGroups;
import valneRen.game.comUI.ListManager;
import valneRen.game.comUI.PanelManager;

// Expedition screen: sweep panel, expedition info panel and list navigation.
public class ExpeditionPage {
    static int inputMode;
    static final int TAB_THREE = 6;
    static final int TAB_FOUR = 8;
    static final int MARGIN2 = 10;
    static final int ITEM_GAP = 12;
    static long[] selectedIds;
    static int expedType;
    static String targetName;
    static String guardTag;
    static String cityName;
    static String armyText;
    static int expedPhase;
    static byte expedState;
    static long[] slotIds;
    static long[] candidateUnits;
    static byte selectedCount;
    static String[] buttonNames;
    static short[] buttonBounds;
    static int panelWidth;
    static byte cityScale;
    static int panelHeight;
    static int armyCost;
    static long arriveTime;
    static int mainStatus;
    static short mainX;
    static short mainY;
    static int screenMode;
    /**
     * These sizes are computed once when the class loads and do not follow later screen or
     * line-height changes. At width 240, barUnit is 5 and buttonWidth is 50. At 480 they are 10
     * and 60.
     */
    static int screenWidth = ScriptUtil.getScreenWidth();
    static int barUnit = screenWidth * 5 / 240;
    static int bottomBarHeight = Painter.scaled(8);
    static int buttonWidth = barUnit * 2 + 40;
    static int btnWide = barUnit * 2 + 60;
    static int lineHeight2 = ScriptGraphics.getLineHeight();
    static int selectedIndex4 = -1;
    static int minIndex = 0;
    static int maxIndex = 0;
    static byte pendingAction = -1;
    static String panelId = "";
    static String panelName = "saohuang";
    /**
     * This is derived from Painter.panelX despite its name. drawSweepPanel uses it as the text x
     * origin.
     */
    static int startY = Painter.panelX - 15;
    static int textY = Painter.panelY + Painter.scaled(9) - 15;
    static int bottomY = Painter.panelHeight - Painter.scaled(9) + 25;
    static String line1 = "";
    static String line2 = "";
    static String inputValue = "";
    static int batchCount = 1;
    static String expedInfoAlias = "expedinfo";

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
                (short) (Painter.panelX + 5 + (ScriptGraphics.getTextWidth(line1) + 10)),
                (short) (textY + 25 + lineHeight2), 50, (short) Painter.scaled(11) };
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
            int left = Painter.panelX + 5;
            // This same row y is recomputed in drawSweepPanel for the button at index 2, so both
            // expressions must stay in step.
            int rowY = textY + bottomY - bottomBarHeight - 15;
            panelWidth = Painter.panelWidth - 10;
            ItemGroups.addPositionedItem(panelId, labels[0], panelWidth + left - buttonWidth,
                    textY + Painter.scaled(9) - 5);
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
        if (pendingAction == 0) {
            pendingAction = -1;
            if (ChoiceMenu.itemStates[ChoiceMenu.currentIndex] == 1 && selectedIds != null
                    && selectedIds.length != 0) {
                for (int idx = 0; idx < selectedIds.length; idx++) {
                    int found = findIndex(selectedIds[idx]);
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
        short[] listBounds = { (short) (Painter.panelX + 5), (short) (Painter.contentTop + 95),
                (short) (Painter.panelWidth - 15),
                (short) (Painter.contentBottom - 60 - bottomBarHeight * 3) };
        if (ListManager.addList(panelId, listBounds) == 0) {
            for (int row = 0; row < candidateUnits.length; row++) {
                ListManager.appendItem(panelId, 60);
            }
        }
    }

    public static void drawSweepPanel() {
        if (expedType == 100) {
            Palette.showNotice((short) 8009);
        } else if (expedType == 101) {
            Palette.showNotice((short) 8069);
        }
        int x = startY + 25;
        int y = textY + 25;
        Painter.drawTextColored(PageDataStore.getName(selectedIndex4), x, y, 3328089, 0,
                0);
        Painter.drawTextColored(line1, x, y + lineHeight2, 3328089, 0, 0);
        Painter.drawTextColored(line2, x, y + lineHeight2 * 2, 3328089, 0, 0);
        int iconX;
        if (Palette.screenWidth <= 240) {
            iconX = ScriptGraphics.getTextWidth(PageDataStore.getName(selectedIndex4)) + x
                    + 5;
        } else {
            iconX = (screenWidth - 30) / 2;
        }
        // drawCount returns the width it drew, which places the next figure after a gap.
        int countW = Painter.drawCount(1, selectedCount, -1, iconX, y + 3, true);
        Painter.drawCount(1, 5, -1, countW + iconX + Painter.gapWidth(11, 1, iconX + countW, y + 3), y + 3,
                true);
        Painter.drawLabel(buttonBounds[0], buttonBounds[1], buttonBounds[2], buttonBounds[3],
                "" + batchCount, false);
        int x2 = startY + 25 + ScriptGraphics.getTextWidth(line2) + 10;
        int countW2 = Painter.drawCount(1, minIndex, -1, x2, lineHeight2 * 2 + y + 3, true);
        int gap2 = Painter.gapWidth(11, 1, x2 + countW2, lineHeight2 * 2 + y + 3);
        Painter.drawCount(1, maxIndex, -1, countW2 + x2 + gap2, y + lineHeight2 * 2 + 3,
                true);
        short listX = ListManager.getStats(panelId)[0];
        short listY = ListManager.getStats(panelId)[1];
        short listW = ListManager.getStats(panelId)[2];
        short listH = ListManager.getStats(panelId)[3];
        if (ListManager.getItemCount(panelId) <= 0) {
            Painter.drawFrame(5, listX, listY, listW, listH);
            Painter.drawTextColored(TextLoader.getText(5, "di_\u5217\u8868\u4e3a\u7a7a", (String[][]) null),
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
                    Painter.drawFrame(5, listX, listY + rowOffset - scroll, listW, rowH);
                    int slot = GeneralCache.indexOfEntry(0, candidateUnits[row]);
                    // A row whose unit is no longer in the cache keeps its frame but gets no
                    // content.
                    if (slot != -1) {
                        String name = GeneralCache.getName(0, slot);
                        int kind = GeneralCache.getKind(0, slot);
                        short icon = Painter
                                .iconOf(GeneralCache.getIconId(0, slot), 0);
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
                                .setColor(selected != 0 ? 5242587 : Palette.colors[2]);
                        ScriptGraphics.drawText(name, nameX, rowTextY, 0);
                        ScriptGraphics
                                .setColor(selected != 0 ? 5242587 : Palette.colors[2]);
                        if (kind == 0) {
                            ScriptGraphics.drawText(
                                    "(" + TextLoader.getText(32, "res_\u5c06\u9886\u7b49\u7ea7",
                                            new String[][] { { "\u7b49\u7ea7", "" + GeneralCache
                                                    .getLevel(0, slot) } })
                                            + GeneralCache.getSuffix(0, slot) + ")",
                                    ScriptGraphics.getTextWidth(name) + nameX + barUnit,
                                    rowTextY, 0);
                        } else {
                            ScriptGraphics.drawText("(" + BuildingBinder.buildingNames[kind] + ")",
                                    ScriptGraphics.getTextWidth(name) + nameX + barUnit,
                                    rowTextY, 0);
                        }
                        int infoY = rowTextY + 20;
                        ScriptGraphics
                                .setColor(selected != 0 ? 3328089 : Palette.colors[2]);
                        ScriptResourceApi.drawImage(2004, nameX, infoY + 4, 0);
                        long extra = SlotTable
                                .getExtra(GeneralCache.getSlotKey(0, slot));
                        int typeId = SlotTable.findTagByValue(candidateUnits[row]);
                        // Troop text needs both a non-negative extra value and a known type id.
                        // Otherwise the fallback text is shown.
                        ScriptGraphics.drawText(extra >= 0 && typeId >= 0
                                ? SlotTable.getExtra(GeneralCache.getSlotKey(0,
                                slot)) + "/" + GeneralCache.getCapacity(0, slot)
                                + "(" + BuildingTable.getName(typeId) + ")"
                                : TextLoader.getText(30, "di_\u672a\u914d\u5175", (String[][]) null),
                                ScriptResourceApi.getImageWidth(2013, 0) + nameX
                                        + barUnit,
                                infoY, 0);
                        if (typeId >= 0) {
                            short icon2 = Painter.iconOf(BuildingTable.getImageId(typeId), 1);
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
                        ScriptGraphics.drawText(GeneralCache.getStat(0, slot) + "/"
                                        + GeneralCache.getStatMax(0, slot),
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
                                    && (SlotTable.getExtra(GeneralCache.getSlotKey(
                                    0, GeneralCache.indexOfEntry(
                                            0, candidateUnits[row]))) > 0
                                    || expedType == 8)
                                    && GeneralCache.getKind(0,
                                    GeneralCache.indexOfEntry(0,
                                            candidateUnits[row])) == 0) {
                                if (typeId == 5
                                        && (expedType == 5 || expedType == 4 || expedType == 2
                                        || expedType == 1 || expedType == 6 || expedType == 7)) {
                                    Painter.drawFrame(8, listX,
                                            listY + rowOffset - scroll, listW, rowH);
                                }
                            } else {
                                Painter.drawFrame(8, listX,
                                        listY + rowOffset - scroll, listW, rowH);
                            }
                        } else if (GeneralCache.getLevel(0,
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
                                || SlotTable.getExtra(GeneralCache.getSlotKey(
                                0, GeneralCache.indexOfEntry(
                                        0, candidateUnits[row]))) <= 0
                                && expedType != 8
                                || GeneralCache.getKind(0,
                                GeneralCache.indexOfEntry(0,
                                        candidateUnits[row])) != 0) {
                            Painter.drawFrame(8, listX, listY + rowOffset - scroll, listW,
                                    rowH);
                        }
                        // The selection outline is drawn last, 2 px larger on each side, so it
                        // stays on top of other frames.
                        if (selected != 0) {
                            Painter.drawFrame(3, listX - 2, rowOffset + listY - 3 - scroll,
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
        if (ChoiceMenu.itemStates[ChoiceMenu.currentIndex] == 0) {
            Painter.drawButton(Painter.panelX + 5,
                    textY + bottomY - bottomBarHeight - 15, 8, buttonWidth, 2566,
                    expedState == 1 && ItemGroups.getSelectedIndex(panelId) == 2);
        } else {
            Painter.drawButton(Painter.panelX + 5,
                    textY + bottomY - bottomBarHeight - 15, 8, buttonWidth, 8082,
                    expedState == 1 && ItemGroups.getSelectedIndex(panelId) == 2);
        }
        // This outlines the input box when the group cursor is on item 1.
        if (expedState == 1 && ItemGroups.getSelectedIndex(panelId) == 1) {
            Painter.drawFrame(3, buttonBounds[0] - 5, buttonBounds[1] - 5, buttonBounds[2] + 10,
                    buttonBounds[3] + 10);
        }
    }

    static void openExpedPanel() {
        panelWidth = Painter.panelWidth - 10;
        panelHeight = Painter.contentBottom - 20 - bottomBarHeight;
        // The panel and group are removed before being added again, so repeated opens do not stack
        // entries.
        PanelManager.removePanel(expedInfoAlias);
        short[] sizes = { (short) (Painter.panelX + 5), (short) (Painter.contentTop + 10),
                (short) panelWidth, (short) panelHeight };
        PanelManager.addPanel(expedInfoAlias, sizes);
        ItemGroups.removeGroup("expedinfo", true);
        // Register buttons
        CommandBuffer.addCommandWithText("exped_arrive", 8, 2803, 2803, "", btnWide);
        CommandBuffer.addCommandWithText("exped_sure", 8, 2546, 2546, "", buttonWidth);
        CommandBuffer.addCommandWithText("exped_return", 8, 2547, 2547, "", buttonWidth);
        int x = Painter.panelX + 5;
        int y = Painter.panelY + Painter.panelHeight - bottomBarHeight - 5;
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
                    + ":" + Painter.formatTime(arriveTime) + "\n";
            cityName = cityName + TextLoader.getText(634, "di_\u884c\u519b", (String[][]) null) + ":"
                    + Painter.formatNumber(armyCost) + "\n";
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
            long tagKey = GeneralCache.getSlotKey(0, slot);
            armyText = armyText + GeneralCache.getName(0, slot) + ":";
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
        int textHeight = Painter.textHeight(cityName + armyText, panelWidth - 10);
        PanelManager.setRange(expedInfoAlias, panelWidth, textHeight);
    }

    // Moves the index with the keys; a touched row returns -(100 + row), a confirm adds 100 to the index.
    static int findRowIndex(int index, short[][] rows) {
        int moved = 0;
        int state = Painter.getPointerState();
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
                            Painter.clearTouch();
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
}
