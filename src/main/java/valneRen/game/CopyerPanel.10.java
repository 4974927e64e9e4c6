package valneRen.game;

import scriptAPI.api.ScriptGraphics;
import scriptAPI.api.ScriptMath;
import scriptAPI.api.ScriptResourceApi;
import scriptAPI.api.ScriptSystem;
import scriptAPI.api.ScriptUtil;
import valneRen.data.PageData;
import valneRen.data.TextLoader;
import valneRen.game.comUI.CommandBuffer;
import valneRen.game.comUI.ItemGroups;
import valneRen.game.comUI.PanelManager;

public class CopyerPanel {
    static byte dialogMode;
    static int listX;
    static int listY;
    static int scrollOffset;
    static int infoY;
    static final byte HEADER_HEIGHT = 19;
    static int chapterIndex;
    static int selIndex;
    static int itemIndex;
    static int listHeight;
    static int areaRight;
    static short[] buttonRectA;
    static short[] bottomTouchRect;
    public static String[] groupNames;
    public static short[] copyerNames;
    public static short[][] chapterItems;
    public static boolean[][] boolGrid;
    public static byte[][] byteGridA;
    final static byte modeIdle = 0;
    final static byte modeDone = 3;
    static int screenWidth = ScriptUtil.getScreenWidth();
    static int lineHeight = ScriptGraphics.getLineHeight();
    static int contentWidth = TipDialog.panelWidth - 15;
    static int bottomMargin = TipDialog.getFrameWidth(8);
    static byte mode = 0;
    static String chooseComKey = "copyerchoosecom";
    static String chooseSelKey = "copyerchoosesel";
    static String copyerInfoKey = "copyerinfopanel";
    static int rowHeight3 = 30;
    // Set once the last item has been scrolled fully into view.
    static boolean atListEnd = false;

    /**
     * Handles one frame of input. Returns 0 only when the command at index 1 of chooseComKey is
     * confirmed; every other path returns -1. selIndex marks focus: 0 is the item strip, 1 the
     * scrollable info panel, 2 the command group.
     */
    static int handleInput3() {
        int touched = 0;
        int inputState = TipDialog.getTipState();
        int topStart = TipDialog.panelY + 10 + ScriptResourceApi.getImageHeight(2933, 0) + rowHeight3 + 10;
        // y0 is the text height the info panel can show without scrolling. When infoY exceeds it,
        // focus may stop at the info panel (selIndex 1); otherwise focus skips straight past it.
        int y0 = TipDialog.panelY + TipDialog.panelHeight - 4 - bottomMargin - 5 - topStart - rowHeight3 * 2 - 5 - lineHeight;
        if (inputState == 0) {
            if (ScriptSystem.applyFlagsInverted(1, buttonRectA[0], buttonRectA[1], buttonRectA[2], buttonRectA[3])) {
                scrollPrev();
                ScriptSystem.resetCounters();
            } else if (ScriptSystem.applyFlagsInverted(1, bottomTouchRect[0], bottomTouchRect[1], bottomTouchRect[2], bottomTouchRect[3])) {
                scrollNext();
                ScriptSystem.resetCounters();
            }
            if (selIndex == 0) {
                if (ScriptSystem.hasState(2)) {
                    if (infoY > y0) {
                        selIndex = 1;
                    } else {
                        selIndex = 2;
                    }
                    ScriptSystem.resetCounters();
                } else if (ScriptSystem.hasState(1)) {
                    ScriptSystem.resetCounters();
                }
            } else if (selIndex == 2) {
                if (ItemGroups.getSelectedIndex(chooseComKey) == 0) {
                    if (ScriptSystem.hasState(1)) {
                        if (infoY > y0) {
                            selIndex = 1;
                        } else {
                            selIndex = 0;
                        }
                        ScriptSystem.resetCounters();
                    }
                }
            }
            if (ScriptSystem.hasState(4)) {
                selIndex = 0;
                scrollPrev();
                ScriptSystem.resetCounters();
            } else if (ScriptSystem.hasState(8)) {
                selIndex = 0;
                scrollNext();
                ScriptSystem.resetCounters();
            } else if (ScriptSystem.hasState(65536 << 1)) {
                selIndex = 2;
                ItemGroups.setSelectedIndex(chooseComKey, 0);
                touched = 1;
            } else if (ScriptSystem.hasState(65536 << 2)) {
                selIndex = 2;
                ItemGroups.setSelectedIndex(chooseComKey, 1);
                touched = 1;
            }
            // Only the focused group gets mode 3; the others get 2. A result ending in "2" is
            // handled like a confirm below. A result ending in "1" moves focus to this group and
            // ends the frame early with -1, so the strip and panel below are not polled in the
            // same frame.
            String comMoveResult = ItemGroups.moveSelection(chooseComKey, selIndex == 2 ? 3 : 2);
            if (comMoveResult.endsWith("2")) {
                inputState = 2;
            } else if (comMoveResult.endsWith("1")) {
                selIndex = 2;
                return -1;
            }
            String selMoveResult = ItemGroups.moveSelection(chooseSelKey, selIndex == 0 ? 3 : 2);
            // itemIndex is re-read after every move, so the confirm checks below use the item the
            // strip now shows as selected.
            itemIndex = ItemGroups.getSelectedIndex(chooseSelKey);
            if (selMoveResult.endsWith("2")) {
                inputState = 2;
            } else if (selMoveResult.endsWith("1")) {
                selIndex = 0;
                return -1;
            }
            int scrollResult = PanelManager.handlePanelInput(copyerInfoKey, selIndex == 1 ? 3 : 2);
            if (selIndex == 1) {
                if (scrollResult == 2) {
                    selIndex = 2;
                } else if (scrollResult == 1) {
                    selIndex = 0;
                }
                ScriptSystem.resetCounters();
            }
        }
        // touched is set by the two shortcut states above, so they confirm at once without waiting
        // for a "2" result.
        if (inputState == 2 || touched != 0) {
            if (selIndex == 0) {
                // Locked items (false in boolGrid) are ignored on confirm. The row and column come
                // from chapterIndex and itemIndex, so both must lie within chapterItems.
                if (boolGrid[chapterIndex][itemIndex]) {
                    enterLevel();
                }
            } else if (selIndex == 2) {
                if (ItemGroups.getSelectedIndex(chooseComKey) == 0) {
                    if (boolGrid[chapterIndex][itemIndex]) {
                        enterLevel();
                    }
                } else if (ItemGroups.getSelectedIndex(chooseComKey) == 1) {
                    return 0;
                }
            } else if (selIndex == 1) {
            }
        }
        return -1;
    }

    /**
     * Opens the selected level. If the level is cleared for play here, it sets the pending state
     * and shows the info dialog (mode 3). Otherwise it starts a download of the level's script
     * files (mode 12) and closes the tip dialog.
     */
    static void enterLevel() {
        boolean flag = false;
        String fileName = "";
        String[] parts = null;
        int idx = 0;
        long minTime = -1L;
        ScriptManager.loadMapTable();
        // Linear search for the item's id in column 0 of the map table. On a match idx stays at
        // that row. With no match idx ends at mapTableSize.
        for (idx = 0; idx < ScriptManager.mapTableSize; idx++) {
            if (ScriptManager.mapTable[idx][0] == chapterItems[chapterIndex][itemIndex]) {
                flag = true;
                break;
            }
        }
        // The && is evaluated left to right and stops early, so mapTable[idx] is read only when a
        // row was found. Without a match, idx would point past the last row. Type "003" skips the
        // table check entirely.
        if (GameConfig.getTypeNum().equals("003") || (flag && ScriptManager.mapTable[idx][1] == 1)) {
            if (PageData.isPlayable(chapterItems[chapterIndex][itemIndex])) {
                setPendingState((byte) 0);
            } else {
                setPendingState((byte) 1);
            }
            buildInfoPanel();
            dialogMode = 3;
        } else {
            fileName = "";
            parts = PageData.getLabels(chapterItems[chapterIndex][itemIndex]);
            // Joins the labels with commas, e.g. {"a","b","c"} gives "a,b,c". With no labels,
            // fileName stays empty.
            for (idx = 0; idx < parts.length; idx++) {
                fileName += parts[idx];
                if (idx != parts.length - 1) {
                    fileName += ",";
                }
            }
            minTime = -1L;
            // minTime ends as the smallest dynamicScriptTime over all labels, e.g. times 50, 20,
            // 30 give 20. It stays -1 when there are no labels. Each time is read right after the
            // optional load, so the load must come first.
            for (idx = 0; idx < parts.length; idx++) {
                if (ScriptManager.findDynamicScript(parts[idx]) == -1) {
                    ScriptManager.loadDynamicScriptFile(parts[idx]);
                }
                if (minTime == -1L) {
                    minTime = ScriptManager.dynamicScriptTime;
                }
                if (ScriptManager.dynamicScriptTime < minTime) {
                    minTime = ScriptManager.dynamicScriptTime;
                }
            }
            dialogMode = 12;
            ScriptManager.startResourceDownload(fileName, minTime, 1);
            TipDialog.active = false;
        }
    }

    /**
     * Draws the title bar, the scrolling item strip with its arrows, the command group and the
     * info panel, all from the current chapterIndex and itemIndex.
     */
    static void drawPanel2() {
        if (!ScriptResourceApi.hasRes(copyerNames[chapterIndex])) {
            BattleScreen.showNotice(groupNames[chapterIndex]);
        } else {
            BattleScreen.showNoticeById(copyerNames[chapterIndex]);
        }
        int xOff = TipDialog.panelX + 5;
        int yBase = TipDialog.panelY + 10 + ScriptResourceApi.getImageHeight(2933, 0) + rowHeight3 + 10;
        int panelWidth = ScriptUtil.getScreenWidth() - 10 - TipDialog.panelX * 2;
        int panelHeight = TipDialog.panelY + TipDialog.panelHeight - 4 - bottomMargin - 5 - yBase;
        TipDialog.drawPanel(5, xOff, yBase - rowHeight3 - 3, panelWidth, rowHeight3);
        if (!ScriptResourceApi.hasRes(copyerNames[chapterIndex])) {
            TipDialog.drawTextOutlined(PageData.getName(chapterItems[chapterIndex][itemIndex]), (panelWidth - ScriptGraphics.getTextWidth(PageData.getName(chapterItems[chapterIndex][itemIndex]))) / 2 + xOff, yBase - rowHeight3 - 3 + (rowHeight3 - lineHeight) / 2, 8060928, 16711569, 0);
        } else {
            TipDialog.drawTextOutlined(PageData.getName(chapterItems[chapterIndex][itemIndex]), (panelWidth - ScriptGraphics.getTextWidth(PageData.getName(chapterItems[chapterIndex][itemIndex]))) / 2 + xOff, yBase - rowHeight3 - 3 + (rowHeight3 - lineHeight) / 2, 8060928, 16711569, 0);
        }
        TipDialog.drawPanel(5, xOff, yBase, panelWidth, rowHeight3 * 2);
        int arrowW = ScriptResourceApi.getImageWidth(1644, 2);
        int arrowH = ScriptResourceApi.getImageHeight(1644, 2);
        ScriptResourceApi.drawImage(1644, xOff + 5, ScriptMath.abs(rowHeight3 - arrowH) / 2 + yBase + 3, 2);
        ScriptResourceApi.drawImage(1644, xOff + panelWidth - 5 - arrowW, ScriptMath.abs(rowHeight3 - arrowH) / 2 + yBase + 3, 0);
        TipDialog.drawPanel(5, xOff, rowHeight3 * 2 + yBase + 3, panelWidth, panelHeight - rowHeight3 * 2);
        ItemGroups.drawGroup(chooseSelKey, selIndex == 0, false);
        TipDialog.getArrowIcon(PageData.getCategory(chapterItems[chapterIndex][itemIndex]), 0);
        int itemW = CommandBuffer.getWidth("sel0");
        int itemH = CommandBuffer.getValue("sel0");
        int region1 = xOff + panelWidth - 5 - arrowW - (xOff + 5 + arrowW);
        String[] itemNames = new String[chapterItems[chapterIndex].length];
        int[] itemIcons = new int[chapterItems[chapterIndex].length];
        for (int i = 0; i < chapterItems[chapterIndex].length; i++) {
            itemNames[i] = "sel" + i;
            itemIcons[i] = TipDialog.getArrowIcon(PageData.getCategory(chapterItems[chapterIndex][i]), 0);
        }
        // rowCapacity is how many whole slots fit, with each slot being itemH plus 6 wide. The
        // leftover width is split evenly to centre the row. Example: region1 200 and itemH 40 give
        // slots of 46, capacity 4, leftover 16, and an 8-pixel shift.
        int rowCapacity = region1 / (itemH + 6);
        // listX leaves scrollOffset out. The highlight and the scroll checks add it back, so any
        // change here must keep both in step.
        listX = xOff + 5 + arrowW + 3 + itemIndex * (itemH + 6) + (region1 - (itemH + 6) * rowCapacity) / 2 - 3;
        int[] oldClip = ScriptGraphics.getClip();
        // Clips drawing to the strip so scrolled icons do not spill over the arrows. The old clip
        // is restored after the loop.
        ScriptGraphics.setClip(xOff + arrowW + 5 + (region1 - (itemH + 6) * rowCapacity) / 2 - 3, yBase - 3, region1 - (region1 - (itemH + 6) * rowCapacity) + 3, rowHeight3 * 2);
        for (int i = 0; i < itemNames.length; i++) {
            ScriptResourceApi.drawImage(itemIcons[i], xOff + 5 + arrowW + 3 + (itemH + 6) * i + (region1 - (itemH + 6) * rowCapacity) / 2 + scrollOffset, ScriptMath.abs((rowHeight3 * 2 - itemW) / 2) + yBase, 0);
            if (!boolGrid[chapterIndex][i]) {
                ScriptResourceApi.drawImage(3719, xOff + 5 + arrowW + 3 + (itemH + 6) * i + (region1 - (itemH + 6) * rowCapacity) / 2 + scrollOffset, ScriptMath.abs((rowHeight3 * 2 - itemW) / 2) + yBase, 0);
            } else {
                int startX = xOff + 5 + arrowW + 3 + (itemH + 6) * i + (region1 - (itemH + 6) * rowCapacity) / 2 + scrollOffset;
                int startY = ScriptMath.abs((rowHeight3 * 2 - itemW) / 2) + yBase + itemW - ScriptResourceApi.getImageHeight(3718, 0) - 3;
                byte groupVal = byteGridA[chapterIndex][i];
                // A value of -1 in byteGridA draws no marks. Otherwise groupVal marks are drawn,
                // centred under the icon using their total width.
                for (int j = 0; j < (groupVal == -1 ? 0 : groupVal); j++) {
                    ScriptResourceApi.drawImage(3718, (itemH - ScriptResourceApi.getImageWidth(3718, 0) * groupVal) / 2 + startX, startY, 0);
                    startX += ScriptResourceApi.getImageWidth(3718, 0);
                }
                // Every unlocked item except the selected one gets a frame. The selected one gets
                // the highlight drawn after the loop.
                if (listX + scrollOffset + 3 != xOff + 5 + arrowW + 3 + (itemH + 6) * i + (region1 - (itemH + 6) * rowCapacity) / 2 + scrollOffset) {
                    TipDialog.drawPanel(8, xOff + 5 + arrowW + 3 + (itemH + 6) * i + (region1 - (itemH + 6) * rowCapacity) / 2 + scrollOffset, ScriptMath.abs((rowHeight3 * 2 - itemW) / 2) + yBase, itemH, itemW);
                }
            }
        }
        TipDialog.drawPanel(3, listX + scrollOffset, listY, itemH + 6, itemW + 6);
        ScriptGraphics.setClip(oldClip[0], oldClip[1], oldClip[2], oldClip[3]);
        ItemGroups.drawGroup(chooseComKey, selIndex == 2, false);
        // Index 5 of the panel rect is used as the scroll amount. It shifts the wrapped text up
        // inside the info panel.
        int infoHeight = PanelManager.getPanelRect(copyerInfoKey)[5];
        int col2 = rowHeight3 * 2 + yBase + 3;
        PanelManager.showPanel(copyerInfoKey, contentWidth + xOff, col2, panelHeight - rowHeight3 * 2);
        TipDialog.drawTextAt(TextLoader.getText(1136, "di_\u5173\u5361\u8be6\u60c5", (String[][]) null), xOff, col2 + 5, 0, 3372825);
        ScriptGraphics.setColor(6280918);
        // Locked items show the fixed "not unlocked" text instead of their subtitle.
        String infoLabel = boolGrid[chapterIndex][itemIndex] ? PageData.getSubtitle(chapterItems[chapterIndex][itemIndex]) : TextLoader.getText(2091, "di_\u5173\u5361\u672a\u89e3", (String[][]) null);
        ScriptGraphics.getWrappedTextHeight(infoLabel, xOff + 5, rowHeight3 * 2 + yBase + 3 + 5 - infoHeight + lineHeight, xOff + 5, rowHeight3 * 2 + yBase + 3 + 5 + lineHeight, contentWidth - 5, panelHeight - rowHeight3 * 2 - 5 - lineHeight);
    }

    /**
     * Rebuilds the info panel for the current item. The old entry is removed first so the key is
     * never added twice. infoY is the full content height, meaning the title line plus 5 plus the
     * wrapped text; handleInput3 compares it against y0.
     */
    static void layoutInfoPanel() {
        int xOff = TipDialog.panelX + 5;
        int yBase = TipDialog.panelY + 10 + ScriptResourceApi.getImageHeight(2933, 0) + rowHeight3 + 10;
        int panelHeight = TipDialog.panelY + TipDialog.panelHeight - 4 - bottomMargin - 5 - yBase;
        PanelManager.removePanel(copyerInfoKey);
        short[] rect = new short[]{(short) xOff, (short) (yBase + rowHeight3 * 2 + 3 + 5), (short) (areaRight - 15), (short) (panelHeight - rowHeight3 * 2)};
        PanelManager.addPanel(copyerInfoKey, rect);
        String infoText = PageData.getSubtitle(chapterItems[chapterIndex][itemIndex]);
        int textHeight = TipDialog.getTextHeight(infoText, rect[2] - 10);
        infoY = lineHeight + 5 + textHeight;
        PanelManager.setRange(copyerInfoKey, rect[2] - 10, infoY);
    }

    /**
     * Moves the selection one item back. If the slot before the current one is still right of the
     * left button, only the selection changes. Otherwise the strip scrolls by one slot, or snaps
     * back to 0 at the first item.
     */
    static void scrollPrev() {
        int xOff = TipDialog.panelX + 5;
        int yBase = TipDialog.panelY + 10 + ScriptResourceApi.getImageHeight(2933, 0) + rowHeight3 + 10;
        String[] itemNames = new String[chapterItems[chapterIndex].length];
        for (int i = 0; i < chapterItems[chapterIndex].length; i++) {
            itemNames[i] = "sel" + i;
        }
        int itemW = CommandBuffer.getWidth("sel0");
        int itemH = CommandBuffer.getValue("sel0");
        int arrowW = ScriptResourceApi.getImageWidth(1644, 2);
        ScriptResourceApi.getImageHeight(1644, 2);
        int rowCapacity = listHeight / (itemH + 6);
        // Fast path: no scrolling is needed, so the item positions stay as they are.
        if (listX - itemH + scrollOffset >= buttonRectA[0]) {
            ItemGroups.setSelectedIndex(chooseSelKey, itemIndex != 0 ? itemIndex - 1 : itemIndex);
            return;
        }
        if (itemIndex == 0) {
            scrollOffset = 0;
            for (int i = itemIndex; i < itemNames.length; i++) {
                if (xOff + 5 + arrowW + 3 + (itemH + 6) * i + (listHeight - (itemH + 6) * rowCapacity) / 2 + scrollOffset >= xOff + arrowW + 5 && xOff + 5 + arrowW + 3 + (itemH + 6) * i + (listHeight - (itemH + 6) * rowCapacity) / 2 + scrollOffset + (itemH + 3) <= areaRight + xOff - 5 - arrowW) {
                    ItemGroups.setItemPosition(chooseSelKey, itemNames[i], xOff + 5 + arrowW + 3 + (itemH + 6) * i + (listHeight - (itemH + 6) * rowCapacity) / 2 + scrollOffset, ScriptMath.abs((rowHeight3 * 2 - itemW) / 2) + yBase);
                    continue;
                }
                // Items outside the visible strip are parked a screen width to the right, which
                // keeps them off-screen and out of reach of touch.
                ItemGroups.setItemPosition(chooseSelKey, itemNames[i], xOff + 5 + screenWidth, ScriptMath.abs((rowHeight3 * 2 - itemW) / 2) + yBase);
            }
        } else {
            // Scrolling back adds one slot width, which shifts every item right by itemH plus 6.
            scrollOffset += itemH + 6;
            for (int i = itemIndex - 1; i < itemNames.length; i++) {
                if (xOff + 5 + arrowW + 3 + (itemH + 6) * i + (listHeight - (itemH + 6) * rowCapacity) / 2 + scrollOffset >= xOff + arrowW + 5 && xOff + 5 + arrowW + 3 + (itemH + 6) * i + (listHeight - (itemH + 6) * rowCapacity) / 2 + scrollOffset + (itemH + 3) <= areaRight + xOff - 5 - arrowW) {
                    ItemGroups.setItemPosition(chooseSelKey, itemNames[i], xOff + 5 + arrowW + 3 + (itemH + 6) * i + (listHeight - (itemH + 6) * rowCapacity) / 2 + scrollOffset, ScriptMath.abs((rowHeight3 * 2 - itemW) / 2) + yBase);
                    ItemGroups.setSelectedIndex(chooseSelKey, itemIndex != 0 ? itemIndex - 1 : itemIndex);
                    continue;
                }
                ItemGroups.setItemPosition(chooseSelKey, itemNames[i], xOff + 5 + screenWidth, ScriptMath.abs((rowHeight3 * 2 - itemW) / 2) + yBase);
            }
        }
    }

    /**
     * Moves the selection one item forward, scrolling the strip left by one slot when the next
     * item would cross the right button.
     */
    static void scrollNext() {
        int xOff = TipDialog.panelX + 5;
        int yBase = TipDialog.panelY + 10 + ScriptResourceApi.getImageHeight(2933, 0) + rowHeight3 + 10;
        String[] itemNames = new String[chapterItems[chapterIndex].length];
        for (int i = 0; i < chapterItems[chapterIndex].length; i++) {
            itemNames[i] = "sel" + i;
        }
        int itemW = CommandBuffer.getWidth("sel0");
        int itemH = CommandBuffer.getValue("sel0");
        int arrowW = ScriptResourceApi.getImageWidth(1644, 2);
        ScriptResourceApi.getImageHeight(1644, 2);
        int rowCapacity = listHeight / (itemH + 6);
        if (listX + itemH * 2 + scrollOffset <= bottomTouchRect[0]) {
            ItemGroups.setSelectedIndex(chooseSelKey, itemIndex != itemNames.length - 1 ? itemIndex + 1 : itemIndex);
            return;
        }
        // atListEnd allows only one extra scroll step on the last item. Repeated presses at the
        // end therefore cannot push the strip further left. Moving away from the last item clears
        // it again.
        if (itemIndex != itemNames.length - 1) {
            atListEnd = false;
            scrollOffset -= itemH + 6;
        } else if (!atListEnd && listX + itemH + scrollOffset >= bottomTouchRect[0]) {
            atListEnd = true;
            scrollOffset -= itemH + 6;
        }
        for (int i = 0; i < itemNames.length; i++) {
            if (xOff + 5 + arrowW + 3 + (itemH + 6) * i + (listHeight - (itemH + 6) * rowCapacity) / 2 + scrollOffset >= xOff + arrowW + 5 && xOff + 5 + arrowW + 3 + (itemH + 6) * i + (listHeight - (itemH + 6) * rowCapacity) / 2 + scrollOffset + (itemH + 3) <= areaRight + xOff - 5 - arrowW) {
                ItemGroups.setItemPosition(chooseSelKey, itemNames[i], xOff + 5 + arrowW + 3 + (itemH + 6) * i + (listHeight - (itemH + 6) * rowCapacity) / 2 + scrollOffset, ScriptMath.abs((rowHeight3 * 2 - itemW) / 2) + yBase);
                // The selection index is clamped at the last item, so pressing forward at the end
                // keeps it there.
                ItemGroups.setSelectedIndex(chooseSelKey, itemIndex != itemNames.length - 1 ? itemIndex + 1 : itemIndex);
                continue;
            }
            ItemGroups.setItemPosition(chooseSelKey, itemNames[i], xOff + 5 + screenWidth, ScriptMath.abs((rowHeight3 * 2 - itemW) / 2) + yBase);
        }
    }

    // Moves the current item one step forward, scrolling the strip when needed.
    static void shiftSelection() {
        int xOff = TipDialog.panelX + 5;
        int yBase = TipDialog.panelY + 10 + ScriptResourceApi.getImageHeight(2933, 0) + rowHeight3 + 10;
        String[] itemNames = new String[chapterItems[chapterIndex].length];
        for (int i = 0; i < chapterItems[chapterIndex].length; i++) {
            itemNames[i] = "sel" + i;
        }
        int itemW = CommandBuffer.getWidth("sel0");
        int itemH = CommandBuffer.getValue("sel0");
        int arrowW = ScriptResourceApi.getImageWidth(1644, 2);
        ScriptResourceApi.getImageHeight(1644, 2);
        int rowCapacity = listHeight / (itemH + 6);
        // Fast path: the next slot already fits before the right button, so only the index moves.
        if (listX + itemH * 2 + scrollOffset <= bottomTouchRect[0]) {
            itemIndex++;
            return;
        }
        if (itemIndex != itemNames.length - 1) {
            atListEnd = false;
            scrollOffset -= itemH + 6;
        } else if (!atListEnd && listX + itemH + scrollOffset >= bottomTouchRect[0]) {
            atListEnd = true;
            scrollOffset -= itemH + 6;
        }
        for (int i = 0; i < itemNames.length; i++) {
            if (xOff + 5 + arrowW + 3 + (itemH + 6) * i + (listHeight - (itemH + 6) * rowCapacity) / 2 + scrollOffset >= xOff + arrowW + 5 && xOff + 5 + arrowW + 3 + (itemH + 6) * i + (listHeight - (itemH + 6) * rowCapacity) / 2 + scrollOffset + (itemH + 3) <= areaRight + xOff - 5 - arrowW) {
                ItemGroups.setItemPosition(chooseSelKey, itemNames[i], xOff + 5 + arrowW + 3 + (itemH + 6) * i + (listHeight - (itemH + 6) * rowCapacity) / 2 + scrollOffset, ScriptMath.abs((rowHeight3 * 2 - itemW) / 2) + yBase);
                continue;
            }
            ItemGroups.setItemPosition(chooseSelKey, itemNames[i], xOff + 5 + screenWidth, ScriptMath.abs((rowHeight3 * 2 - itemW) / 2) + yBase);
        }
        // The increment happens after repositioning, so the layout above is computed for the item
        // being left.
        itemIndex++;
    }
}
