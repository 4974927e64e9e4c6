package valneRen.game;

import scriptAPI.api.GraphicsApi;
import scriptAPI.api.ResourceApi;
import scriptAPI.api.ScriptSystem;
import scriptAPI.api.ScriptUtil;
import valneRen.data.BuildingTable;
import valneRen.data.GeneralCache;
import valneRen.data.PageDataStore;
import valneRen.data.SlotTable;
import valneRen.data.TextLoader;
import valneRen.data.UnitStats;
import valneRen.game.comUI.ListManager;

public class ProfileSync {
    static byte[] buffer;

    static int cityId;
    static byte pendingAction;
    static final byte ACTION_ID_17 = 17;
    static final byte ACTION_ID_18 = 18;

    static final byte ACTION_ID_20 = 20;

    static final byte ACTION_ID_22 = 22;
    static final byte ACTION_ID_23 = 23;
    static final byte ACTION_ID_24 = 24;
    static final byte ACTION_ID_27 = 27;
    static final byte ACTION_ID_28 = 28;

    static final byte ACTION_ID_30 = 30;
    static int selectedIndex2;
    static int busyState;
    static int autoAssignFlag;
    static long equipUid;
    static long channelTime;
    static byte equipSubState;

    static int[] levyButtonRect;
    static int[] releaseButtonRect;
    static int[] switchButtonRect;
    static int selectedItemIndex;
    static byte[] soldierTypes;
    static int currentSoldierType;

    static long reinforceMax;
    static int pendingTypeId;
    static short[] tabRectFirst;
    static short[] tabRectSecond;
    static short[] tabRectThird;
    static short[] tabRectFourth;
    static byte equipSlotCursor;
    static long[] cityTimes;

    static byte flagByteL;
    static byte cityKind;
    public static long[] generalIds;

    static final int screenWidth = ScriptUtil.getScreenWidth();
    static final int screenHeight = ScriptUtil.getScreenHeight();
    /**
     * These scale with the screen. A 240-wide screen gives unitSize 3 and buttonWidth 46, and a
     * 320-high screen gives rowGap 3.
     */
    static int unitSize = (screenWidth * 3) / 240;
    static int rowGap = (screenHeight * 3) / 320;
    static int buttonWidth = (unitSize * 2) + 40;
    static byte lastMode = 0;
    static int cursor = 2;

    static short[] frameRect = new short[4];
    static short[] panelRect = new short[4];
    static byte filterMode = 0;

    // Maps the on-screen equipment slot order to the stored slot index
    static final int[] columnOrder = {1, 2, 0, 3};

    static void initSoldierLists() {
        int scrollableHeight = panelRect[1] + 5 + (GraphicsApi.getLineHeight() * 2);

        levyButtonRect = new int[]{panelRect[0] + 5, scrollableHeight, rowGap * 2 + 40, TipDialog.getFrameWidth(8)};

        // This button is centred on a width of unitSize * 2 + 40. The left button is inset 5
        // pixels from the panel edge, and the right one is right-aligned with the same inset.
        releaseButtonRect = new int[]{(screenWidth - (unitSize * 2 + 40)) / 2, scrollableHeight, rowGap * 2 + 40, TipDialog.getFrameWidth(8)};

        switchButtonRect = new int[]{panelRect[0] + panelRect[2] - 5 - (rowGap * 2 + 40), scrollableHeight, rowGap * 2 + 40, TipDialog.getFrameWidth(8)};

        // The panel opens with focus on the soldier type list, filterMode 3, on row 1.
        filterMode = 3;
        cursor = 1;
        int count = 0;
        for (int i = 0; i < BuildingTable.getIds().length; i++) {
            if (PageDataStore.findEffectValue(cityId, BuildingTable.getIds()[i]) > 0) {
                count++;
            }
        }
        // Two passes over the same predicate: the first sizes the array exactly, the second fills
        // it. Both loops must use the same test, or idx overruns the array or leaves unused zero
        // entries.
        soldierTypes = new byte[count];
        int idx = 0;
        for (int i = 0; i < BuildingTable.getIds().length; i++) {
            if (PageDataStore.findEffectValue(cityId, BuildingTable.getIds()[i]) > 0) {
                soldierTypes[idx] = BuildingTable.getIds()[i];
                idx++;
            }
        }

        // The list is removed first so that rebuilding it does not stack rows from an earlier
        // open. Rows are appended only when addList returns 0, one row per soldier type.
        ListManager.removeList("itemlist_addso");
        if (ListManager.addList("itemlist_addso", new short[]{
                (short) (panelRect[0] + 5),
                (short) (switchButtonRect[1] + GraphicsApi.getLineHeight() + TipDialog.getFrameWidth(8)),
                (short) (panelRect[2] - 15),
                (short) (panelRect[1] + panelRect[3] - 10 - (switchButtonRect[1] + switchButtonRect[3] + GraphicsApi.getLineHeight()))
        }) == 0) {
            for (int i = 0; i < soldierTypes.length; i++) {
                ListManager.appendItem("itemlist_addso", TipDialog.getFrameWidth(12) - 3);
            }
        }


        // currentSoldierType and reinforceMax are read from the slot of the selected general. A
        // negative currentSoldierType means no type is assigned, and a negative reinforceMax is
        // drawn as "none assigned".
        int genIdx = GeneralCache.indexOfEntry(cityKind, generalIds[selectedIndex2]);
        currentSoldierType = SlotTable.getTag(GeneralCache.getKeyR(cityKind, genIdx));

        reinforceMax = SlotTable.getExtra(GeneralCache.getKeyR(cityKind, genIdx));

    }

    static int handleSoldierInput() {
        boolean skipCursorHandling = false;
        int nextScreen = 1;
        int genIdx = GeneralCache.indexOfEntry(cityKind, generalIds[selectedIndex2]);
        // A non-zero slot state means this general cannot take troops. Input is ignored except
        // that focus is moved off row 0, and the panel stays open.
        if (GeneralCache.getSlotAh(cityKind, genIdx) != 0) {
            if (cursor == 0) {
                cursor = 1;
            }
            nextScreen = -1;
        } else {
            if (ScriptSystem.applyFlagsInverted(1, levyButtonRect[0], levyButtonRect[1], levyButtonRect[2], levyButtonRect[3])) {
                TipDialog.resetTimer();
                filterMode = 0;
                ScriptSystem.resetCounters();
            } else if (ScriptSystem.applyFlagsInverted(1, releaseButtonRect[0], releaseButtonRect[1], releaseButtonRect[2], releaseButtonRect[3])) {
                TipDialog.resetTimer();
                filterMode = 1;
                ScriptSystem.resetCounters();
            } else if (ScriptSystem.applyFlagsInverted(1, switchButtonRect[0], switchButtonRect[1], switchButtonRect[2], switchButtonRect[3])) {
                TipDialog.resetTimer();
                filterMode = 2;
                ScriptSystem.resetCounters();
            } else {
                if (cursor == 1 && filterMode != 3) {
                    if (ScriptSystem.hasState(2)) {
                        if (filterMode < 3) {
                            filterMode++;
                        }
                        // With no soldier types there is no list to enter, so stepping down from
                        // the button row keeps mode 2 and hands focus to the next section by
                        // returning 2.
                        if (soldierTypes.length == 0 && filterMode == 3) {
                            filterMode = 2;
                            return 2;
                        }
                        ScriptSystem.updateCounters();
                    } else if (ScriptSystem.hasState(1)) {
                        // Stepping up from the first button leaves this panel through return value
                        // 0. Otherwise the cursor moves one button left.
                        if (filterMode <= 0) {
                            return 0;
                        }
                        filterMode--;
                        ScriptSystem.updateCounters();
                    } else if (ScriptSystem.hasFlag(65536)) {
                        ScriptSystem.resetCounters();
                        skipCursorHandling = true;
                    }
                }
                // Outside the focused list, the list still receives input in mode 2 unless the
                // type number is "005". In that case it is updated only while it has focus.
                if ((cursor == 1 && filterMode == 3) || !GameConfig.getTypeNum().equals("005")) {
                    // The list reports its result through encoded values: -1 leaves the list, a
                    // value equal to soldierTypes.length means the cursor stepped past the last
                    // row, a value of 10000 or more is a confirmed row plus 10000, and a value of
                    // -100 or less encodes -(row + 100). For example, -103 selects row 3.
                    selectedItemIndex = ListManager.updateInput("itemlist_addso", cursor == 1 && filterMode == 3 ? 3 : 2);

                    // If the list is empty and focus sits on it, focus falls back to the switch
                    // button, mode 2.
                    if (soldierTypes.length == 0 && filterMode == 3 && autoAssignFlag == 1) {
                        if (cursor == 1 && filterMode == 3) {
                            filterMode = 2;
                        }
                    } else if (selectedItemIndex == -1) {
                        if (cursor == 1 && filterMode == 3) {
                            filterMode = 2;
                        }
                    } else if (selectedItemIndex == soldierTypes.length && soldierTypes.length > 0) {
                        return 2;
                    } else if (selectedItemIndex >= 10000) {
                        selectedItemIndex -= 10000;
                        confirmSoldierAssign();
                    } else if (selectedItemIndex <= -100) {
                        selectedItemIndex = -selectedItemIndex - 100;
                        filterMode = 3;
                        return nextScreen;
                    }
                }


                if (skipCursorHandling) {
                    confirmSoldierAssign();
                }
                nextScreen = -1;
            }
        }
        return nextScreen;
    }

    static void confirmSoldierAssign() {
        // busyState 9 blocks every assignment. No request is sent while it holds.
        if (busyState == 9) {
            TipDialog.showTip(TextLoader.getText(2297, "di_\u63d0\u793a\u7b49\u5f85\u89e3\u96c7",
                    (String[][]) null));
            return;
        }
        int baseCount = PageDataStore.findEffectValue(cityId, currentSoldierType);
        int lsIndex = GeneralCache.indexOfEntry(cityKind, generalIds[selectedIndex2]);
        if (lastMode == 2) {
            TipDialog.showTip(TextLoader.getText(1296, "di_\u63d0\u793a\u4fd8\u864f\u4e0d\u914d",
                    (String[][]) null));
            ScriptSystem.resetCounters();
        }
        if (filterMode == 0) {

            int count = GeneralCache.getSlotH(cityKind, lsIndex);
            // Fill mode caps the request at the general's limit plus the idle troops of this type.
            // For example, getSlotH 500, reinforceMax 200 and baseCount 100 send 300.
            if (count > reinforceMax + baseCount) {
                count = (int) (reinforceMax + baseCount);
            }
            if (currentSoldierType < 0) {
                TipDialog.showTip(TextLoader.getText(1297, "di_\u63d0\u793a\u5148\u914d\u5175",
                        (String[][]) null));
            } else if (count == 0) {
                TipDialog.showTip(TextLoader.getText(1246, "di_\u63d0\u793a\u65e0\u53ef\u8c03\u5175",
                        (String[][]) null));
            } else {
                sendGeneralWithSoldier(generalIds[selectedIndex2], 0, currentSoldierType, count);
                TipDialog.showHint(TextLoader.getText(1247, "di_\u8054\u7f51\u8865\u6ee1\u5175\u529b",
                        (String[][]) null));
            }
        } else if (filterMode == 1) {
            if (currentSoldierType < 0) {
                TipDialog.showTip(TextLoader.getText(1246, "di_\u63d0\u793a\u65e0\u53ef\u8c03\u5175",
                        (String[][]) null));
            } else {
                // Release sends a count of 0 for the current type.
                sendGeneralWithSoldier(generalIds[selectedIndex2], 0, currentSoldierType, 0);
                TipDialog.showHint(TextLoader.getText(1298, "di_\u8054\u7f51\u89e3\u9664\u5175\u529b",
                        (String[][]) null));
            }
        } else if (filterMode == 2) {
            // Adjusting needs some capacity: it is refused when both the general's limit and the
            // idle troops of the type are zero.
            if (reinforceMax == 0 && baseCount == 0) {
                TipDialog.showTip(TextLoader.getText(1246, "di_\u63d0\u793a\u65e0\u53ef\u8c03\u5175",
                        (String[][]) null));
            } else if (currentSoldierType < 0) {
                TipDialog.showTip(TextLoader.getText(2102, "di_\u5c06\u9886\u672a\u914d",
                        (String[][]) null));
            } else {
                // pendingAction 13 and pendingTypeId record which request the adjust dialog's
                // result belongs to.
                pendingAction = 13;
                pendingTypeId = currentSoldierType;

                long initValue = GeneralCache.getSlotH(cityKind, lsIndex);
                // The initial value uses the same cap as fill mode, and the title shows the limit
                // reinforceMax + baseCount.
                CountryPanel.setAdjustLayout(0L,
                        initValue > reinforceMax + baseCount ? reinforceMax + baseCount : initValue,
                        TextLoader.getText(1299, "di_\u5e26\u5175\u6570\u91cf", (String[][]) null)
                                + (baseCount + reinforceMax), TextLoader.getText(2078, "di_\u5e26\u5175\u6570", (String[][]) null));
                ScriptSystem.resetCounters();
            }
        } else if (filterMode == 3 && soldierTypes != null && soldierTypes.length > 0) {
            // selectedItemIndex must be a valid row here. This branch is guarded by a non-empty
            // soldierTypes and is reached with a decoded row index.
            int typeCount = PageDataStore.findEffectValue(cityId, soldierTypes[selectedItemIndex]);
            int lsValue = GeneralCache.getSlotH(cityKind, lsIndex);
            if (typeCount <= 0) {
                TipDialog.showTip(TextLoader.getText(1246, "di_\u63d0\u793a\u65e0\u53ef\u8c03\u5175",
                        (String[][]) null));
            } else {
                pendingAction = 13;
                pendingTypeId = soldierTypes[selectedItemIndex];
                String addName = BuildingTable.getName(soldierTypes[selectedItemIndex]);
                String curName = BuildingTable.getName(currentSoldierType);
                if (curName == null || curName.equals("")) {
                    curName = TextLoader.getText(2043, "di_\u6807\u9898\u65e0", (String[][]) null);
                } else {
                    curName = curName + " " + reinforceMax + "/" + lsValue;
                }
                // The adjust dialog starts at the smaller of the idle troops of the new type and
                // the general's current slot value.
                CountryPanel.setAdjustLayout(0L,
                        typeCount < lsValue ? (long) typeCount : lsValue,
                        "【" + TextLoader.getText(2081, "di_\u8c03\u6574\u5e26\u5175\u6570", (String[][]) null)
                                + "】\n" + TextLoader.getText(780, "di_\u5f53\u524d\u7a7a\u95f2", (String[][]) null)
                                + addName + " " + typeCount + "\n"
                                + TextLoader.getText(1300, "di_\u5c06\u9886\u5e26\u5175", (String[][]) null) + ":"
                                + curName,
                        TextLoader.getText(2078, "di_\u5e26\u5175\u6570", (String[][]) null));
                ScriptSystem.resetCounters();
            }
        }
    }

    static void drawSoldierPanel() {
        int genIdx = GeneralCache.indexOfEntry(cityKind, generalIds[selectedIndex2]);
        int slotState = GeneralCache.getSlotAh(cityKind, genIdx);
        // Slot state 3 has its own message. Every other non-zero state shows the generic "cannot
        // assign" text and skips the panel.
        if (slotState != 0) {
            TipDialog.drawPanel(5, panelRect[0], panelRect[1], panelRect[2], panelRect[3]);
            if (slotState == 3) {
                TipDialog.drawTextAt(TextLoader.getText(1296, "di_\u63d0\u793a\u4fd8\u864f\u4e0d\u914d",
                        (String[][]) null), panelRect[0] + 5, panelRect[1] + 10, 0, 8321219);
            } else {
                TipDialog.drawTextAt(TextLoader.getText(1301, "di_\u65e0\u6cd5\u914d\u5175", (String[][]) null),
                        panelRect[0] + 5, panelRect[1] + 10, 0, 8321219);
            }
            return;
        }
        String fixedText1 = TextLoader.getText(31, "di_\u5e26\u5175",
                (String[][]) null);
        String fixedText2 = TextLoader.getText(2257, "di_\u5175\u6570", (String[][]) null) + "：";
        TipDialog.drawTextAt(fixedText1, panelRect[0] + 5, panelRect[1] + 5, 0, 3381657);
        String curName = BuildingTable.getName(currentSoldierType);
        if (curName == null || curName.equals("")) {
            curName = TextLoader.getText(2043, "di_\u6807\u9898\u65e0", (String[][]) null);
        }
        TipDialog.drawTextAt(curName, GraphicsApi.getTextWidth(fixedText1) + panelRect[0] + 5, panelRect[1] + 5, 0, 3381657);
        TipDialog.drawTextAt(fixedText2, panelRect[0] + 5, panelRect[1] + 5 + GraphicsApi.getLineHeight(), 0, 3381657);
        if (reinforceMax < 0) {
            TipDialog.drawTextAt(TextLoader.getText(30, "di_\u672a\u914d\u5175", (String[][]) null),
                    panelRect[0] + 5 + GraphicsApi.getTextWidth(fixedText2), panelRect[1] + 5 + GraphicsApi.getLineHeight(), 0, 8321219);
        } else {
            TipDialog.drawTextAt(reinforceMax + "/" + GeneralCache.getSlotH(cityKind, genIdx), panelRect[0] + 5 + GraphicsApi.getTextWidth(fixedText2), panelRect[1] + 5 + GraphicsApi.getLineHeight(), 0, 8321219);
        }
        TipDialog.drawCenteredFrame(levyButtonRect[0], levyButtonRect[1], 8,
                levyButtonRect[2], iconTable[10][0], filterMode == 0 && cursor == 1);
        TipDialog.drawCenteredFrame(releaseButtonRect[0], releaseButtonRect[1], 8,
                releaseButtonRect[2], iconTable[18][0], filterMode == 1 && cursor == 1);
        TipDialog.drawCenteredFrame(switchButtonRect[0], switchButtonRect[1], 8,
                switchButtonRect[2], iconTable[17][0], filterMode == 2 && cursor == 1);
        TipDialog.drawCenteredText(levyButtonRect[0], switchButtonRect[1] + switchButtonRect[3], 10,
                panelRect[2] - 10, "", false);
        TipDialog.drawTextAt(TextLoader.getText(1302, "di_\u66f4\u6362\u5175\u79cd",
                (String[][]) null), panelRect[0] + 5, switchButtonRect[1] + switchButtonRect[3] + 5, 0, BattleScreen.paletteColors[2]);
        int contentY = switchButtonRect[1] + switchButtonRect[3] + 5 + GraphicsApi.getLineHeight();
        int baseX = panelRect[0] + 5 + unitSize;
        short scrollOffset = ListManager.getStats("itemlist_addso")[4];
        int[] clipSaved = GraphicsApi.getClip();
        // The clip height is at least the image height plus 10, so one row stays visible even when
        // the list area is smaller.
        GraphicsApi.setClip(panelRect[0], contentY - 3, panelRect[2], ListManager.getStats("itemlist_addso")[3] < ResourceApi.getImageHeight(2127, 0) + 10
                ? ResourceApi.getImageHeight(2127, 0) + 10 : (int) ListManager.getStats("itemlist_addso")[3]);

        ListManager.drawList("itemlist_addso", panelRect[0] + panelRect[2] - 10, contentY, ListManager.getStats("itemlist_addso")[3]);

        if (cursor == 1 && filterMode == 3) {
            TipDialog.drawCenteredText(panelRect[0] + 5, ListManager.itemOffset("itemlist_addso", selectedItemIndex) + contentY - scrollOffset, 12,
                    panelRect[2] - 15, "", false);
        }

        for (int i = 0; i < soldierTypes.length; i++) {
            int itemY = ListManager.itemOffset("itemlist_addso", i);
            // Only rows that overlap the visible window are drawn. A row is drawn when its top is
            // above the window bottom and its bottom is below the window top.
            if (itemY - scrollOffset < ListManager.getStats("itemlist_addso")[3] && itemY - scrollOffset + TipDialog.getFrameWidth(12) > 0) {
                short icon = TipDialog.getArrowIcon(BuildingTable.getImageId(soldierTypes[i]), 1);
                ResourceApi.drawImage(icon, baseX, contentY + itemY - scrollOffset, 0);
                String typeName = BuildingTable.getName(soldierTypes[i]);
                TipDialog.drawTextAt(typeName, unitSize + baseX + ResourceApi.getImageWidth(icon, 0), contentY + itemY - scrollOffset, 0,
                        (i == selectedItemIndex && cursor == 1 && filterMode == 3) ? 8321219 : 3381657
                );
                String countText = "" + PageDataStore.findEffectValue(cityId, soldierTypes[i]);
                TipDialog.drawTextAt(countText, unitSize * 3 + baseX + ResourceApi.getImageWidth(icon, 0) + GraphicsApi.getTextWidth(BuildingTable.getName(soldierTypes[i])), contentY + itemY - scrollOffset, 0,
                        (i == selectedItemIndex && cursor == 1 && filterMode == 3) ? 8321219 : BattleScreen.paletteColors[2]);

            }
        }

        // Restores the clip saved before the list was drawn. It must run on every path after
        // setClip.
        GraphicsApi.setClip(clipSaved[0], clipSaved[1], clipSaved[2], clipSaved[3]);
    }

    static void initPanelRects() {
        int headerWidth = ResourceApi.getImageWidth(2119, 0);
        int headerHeight = ResourceApi.getImageHeight(2119, 0);
        // Below 320 pixels of height, the header is shrunk to the frame height minus 30 and pinned
        // to the panel top instead of centred. drawEquipTabs applies the same rule to the header
        // image.
        if (screenHeight < 320) {
            headerHeight = frameRect[3] - 30;
        }
        int tabWidth = ResourceApi.getImageWidth(2121, 0);
        int tabHeight = ResourceApi.getImageHeight(2121, 0);
        int headerX = (screenWidth - headerWidth) / 2;
        int headerY = panelRect[1] + (panelRect[3] - headerHeight) / 2;
        if (screenHeight < 320) {
            headerY = panelRect[1];
        }
        // Tabs sit at fixed fractions of the header: top at one third of the width, left at one
        // fifth of the width and one third of the height, right edge at half the height, and
        // bottom centre.
        tabRectFirst = new short[]{
                (short) (headerX + headerWidth / 3),
                (short) headerY,
                (short) tabWidth,
                (short) tabHeight
        };
        tabRectSecond = new short[]{
                (short) (headerX + headerWidth / 5),
                (short) (headerY + headerHeight / 3),
                (short) tabWidth,
                (short) tabHeight
        };
        tabRectThird = new short[]{
                (short) (headerX + headerWidth - tabWidth),
                (short) (headerY + headerHeight / 2),
                (short) tabWidth,
                (short) tabHeight
        };
        tabRectFourth = new short[]{
                (short) (headerX + (headerWidth - tabWidth) / 2),
                (short) (headerY + headerHeight - tabHeight),
                (short) tabWidth,
                (short) tabHeight
        };
        equipSlotCursor = 0; //第一个
        // channelTime holds the general id that later goes to setTarget and requestAddPoint.
        channelTime = generalIds[selectedIndex2];
        cityTimes = GeneralCache.getSubEntries(generalIds[selectedIndex2]);
        // With no cached equipment, a request is sent. equipSelectedUnit refuses to act until
        // cityTimes is filled.
        if (cityTimes == null) {
            sendEquipInfo(generalIds[selectedIndex2]);
        }
    }


    static int tickRecruitState() {
        int nextScreen = 2;
        if (ScriptSystem.applyFlagsInverted(1, tabRectFirst[0], tabRectFirst[1], tabRectFirst[2], tabRectFirst[3])) {
            cursor = 1;
            equipSlotCursor = 0;
            TipDialog.resetTimer();
            ScriptSystem.resetCounters();
        } else if (ScriptSystem.applyFlagsInverted(1, tabRectSecond[0], tabRectSecond[1], tabRectSecond[2], tabRectSecond[3])) {

            cursor = 1;
            equipSlotCursor = 1;
            TipDialog.resetTimer();
            ScriptSystem.resetCounters();
        } else if (ScriptSystem.applyFlagsInverted(1, tabRectThird[0], tabRectThird[1], tabRectThird[2], tabRectThird[3])) {
            cursor = 1;
            equipSlotCursor = 2;
            TipDialog.resetTimer();
            ScriptSystem.resetCounters();
        } else if (ScriptSystem.applyFlagsInverted(1, tabRectFourth[0], tabRectFourth[1], tabRectFourth[2], tabRectFourth[3])) {
            cursor = 1;
            equipSlotCursor = 3;
            TipDialog.resetTimer();
            ScriptSystem.resetCounters();
        } else {
            if (ScriptSystem.hasState(2)) {
                // The cursor ranges over 0..3. Moving past the last tab returns 2, and moving
                // before the first returns 0.
                if (equipSlotCursor >= 3) {
                    return nextScreen;
                }
                equipSlotCursor++;
            } else if (ScriptSystem.hasState(1)) {
                if (equipSlotCursor <= 0) {
                    return 0;
                }
                equipSlotCursor--;
            } else if (ScriptSystem.hasState(65536)) {
                ScriptSystem.resetCounters();
                equipSelectedUnit();
            }
        }
        return -1;
    }

    static void equipSelectedUnit() {
        // The checks run in this order: waiting on dismissal, equipment data still loading, then
        // any other busy state.
        if (busyState == 9) {
            TipDialog.showTip(TextLoader.getText(2297, "di_\u63d0\u793a\u7b49\u5f85\u89e3\u96c7",
                    (String[][]) null));

        } else if (cityTimes == null) {
            TipDialog.showTip(TextLoader.getText(2096, "di_\u66f4\u65b0\u88c5\u5907\u4e2d",
                    (String[][]) null));
        } else if (busyState != 0) {
            TipDialog.showTip(TextLoader.getText(2136, "di_\u65e0\u7a7a\u95f2\u4e0d\u6362",
                    (String[][]) null));
        } else {
            pendingAction = 18;
            // The cursor runs in on-screen tab order, so it is mapped through columnOrder before
            // indexing cityTimes. Cursor 2, for example, reads stored slot 0.
            equipUid = cityTimes[columnOrder[equipSlotCursor]];
            setSide(1);
            setTarget(equipUid, columnOrder[equipSlotCursor], channelTime, 0);
        }
    }

    static void drawEquipTabs() {
        int headerWidth = ResourceApi.getImageWidth(2119, 0);
        int headerHeight = ResourceApi.getImageHeight(2119, 0);
        int headerX = (screenWidth - headerWidth) / 2;
        int headerY = panelRect[1] + (panelRect[3] - headerHeight) / 2;
        ResourceApi.drawImage(2119, headerX, screenHeight < 320 ? (int) panelRect[1] : headerY, 0);
        for (int i = 0; i < 4; i++) {
            int imageId;
            short drawX;
            short drawY;
            if (i == 0) {
                // The short-circuit order matters: imageId is assigned only when cityTimes exists
                // and the slot is not -1, and a missing resource falls back to the placeholder
                // image for that tab. Tabs 0..3 read slots 1, 2, 0, 3, the same mapping as
                // columnOrder.
                if (cityTimes == null || cityTimes[1] == -1 || !ResourceApi.hasRes(imageId = UnitStats.getItemCode(cityTimes[1]))) {
                    imageId = 2121;
                }
                drawX = tabRectFirst[0];
                drawY = tabRectFirst[1];
            } else if (i == 1) {
                if (cityTimes == null || cityTimes[2] == -1 || !ResourceApi.hasRes(imageId = UnitStats.getItemCode(cityTimes[2]))) {
                    imageId = 2124;
                }
                drawX = tabRectSecond[0];
                drawY = tabRectSecond[1];
            } else if (i == 2) {
                if (cityTimes == null || cityTimes[0] == -1 || !ResourceApi.hasRes(imageId = UnitStats.getItemCode(cityTimes[0]))) {
                    imageId = 2122;
                }
                drawX = tabRectThird[0];
                drawY = tabRectThird[1];
            } else {
                if (cityTimes == null || cityTimes[3] == -1 || !ResourceApi.hasRes(imageId = UnitStats.getItemCode(cityTimes[3]))) {
                    imageId = 2123;
                }
                drawX = tabRectFourth[0];
                drawY = tabRectFourth[1];
            }
            ResourceApi.drawImage(TipDialog.getArrowIcon(imageId, 0), drawX, drawY, 0);

        }
        short drawX;
        short drawY;
        if (equipSlotCursor == 0 && tabRectFirst != null) {
            drawX = tabRectFirst[0];
            drawY = tabRectFirst[1];
        } else if (equipSlotCursor == 1 && tabRectSecond != null) {
            drawX = tabRectSecond[0];
            drawY = tabRectSecond[1];
        } else if (equipSlotCursor == 2 && tabRectThird != null) {
            drawX = tabRectThird[0];
            drawY = tabRectThird[1];
        } else if (equipSlotCursor == 3 && tabRectFourth != null) {
            drawX = tabRectFourth[0];
            drawY = tabRectFourth[1];
        } else {
            // The fallback position 50,50 acts as a marker. The highlight below is drawn only when
            // drawX is greater than 50, so an unset tab gets no frame.
            drawX = 50;
            drawY = 50;
        }
        if (cursor == 1) {
            if (drawX > 50) {
                TipDialog.drawPanel(3, drawX - 4, drawY - 4, tabRectFirst[2] + 8, tabRectFirst[3] + 8);
            }
            if (cityTimes != null) {
                int slot = columnOrder[equipSlotCursor];
                long uid = cityTimes[slot];
                String itemName = UnitStats.getName(uid);
                int slotInfo = UnitStats.getParam(uid);
                int price = UnitStats.getCost(uid);
                int currentCount = UnitStats.getLevel(uid);
                String itemDesc = UnitStats.getRankName(uid);
                String userHint = UnitStats.getStatText(uid);
                userHint += UnitStats.defaultText;
                String description = userHint + "\n" + UnitStats.getFormattedText(uid);
                // The popup is placed below the tab. All tabs share tabHeight, so the second tab's
                // height serves for any of them.
                drawSkillPopup(drawX, drawY + tabRectSecond[3], itemName, slotInfo,
                        description, price, itemDesc, currentCount);
            } else {
                drawSkillPopup(drawX, drawY + tabRectSecond[3], null, -1, null, -1, null, -1);
            }
        }
    }

    /**
     * Dispatches on equipSubState. Sub-states 3 to 9 keep the screen open by returning -1, and
     * most return to sub-state 2 when their child finishes.
     */
    public static int fetchEquipStateSlot() {
        int nextScreen = 0;
        if (equipSubState == 0) {
            nextScreen = handleEquipPopupResult();
        } else if (equipSubState == 1) {
            nextScreen = handleStoreInput();
        } else if (equipSubState == 2) {
            nextScreen = updateStrongerPanel();
        } else {
            if (equipSubState == 3) {
                if (BattleView.updateUseState() == 0) {
                    equipSubState = 2;
                }
            } else if (equipSubState == 4) {
                if (CountryPanel.updateIllu() == 0) {
                    equipSubState = 2;
                    BattleScreen.flushPending = true;
                }
            } else if (equipSubState == 5) {
                int state = TipDialog.pollTipAndClose();
                if (state == 0) {
                    // On confirm, the prop menu opens for the table row of the unit's first level
                    // value, and control moves to sub-state 3.
                    BattleView.openMenu(getTableRow(UnitStats.getLevelValues(equipUid)[0]), 4420);
                    BattleView.menuCursor2 = 100;
                    equipSubState = 3;
                    BattleView.layoutPropPanel();
                } else if (state == 1) {
                    equipSubState = 2;
                }
            } else if (equipSubState == 6) {
                int state = TipDialog.pollTipAndClose();
                if (state == 0) {
                    requestAddPoint(channelTime, equipUid, 1);
                    TipDialog.showHint(TextLoader.getText(1833, "di_\u63d0\u793a\u7279\u6b8a\u5f3a\u5316\u4e2d",
                            (String[][]) null));
                    equipSubState = 2;
                } else if (state == 1) {
                    equipSubState = 2;
                }
            } else if (equipSubState == 7) {
                // When the role manager finishes, the view is reset to tab 2 with the list
                // re-sorted and label 3 selected, and 0 is returned to leave.
                if (RoleManager.run() == 0) {
                    BattleView.resetState2();
                    BattleView.selectTab(2);
                    BattleView.pendingAction2 = 4;
                    setListSort((byte) 0);
                    layoutLabels();
                    selectLabel(3);
                    BattleScreen.flushPending = true;
                    return nextScreen;
                }
            } else if (equipSubState == 8) {
                // This sub-state has no exit here and stays until equipSubState is changed
                // elsewhere.
                MallPanel.update();
            } else if (equipSubState == 9) {
                if (EquipLianhunPage.tick() == 0) {
                    return nextScreen;
                }
            }
            nextScreen = -1;
        }
        return nextScreen;
    }
}
