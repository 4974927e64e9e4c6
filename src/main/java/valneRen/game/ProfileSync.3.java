package valneRen.game;

import java.lang.reflect.Array;
import scriptAPI.api.DataStore;
import scriptAPI.api.ScriptGraphics;
import scriptAPI.api.ScriptResourceApi;
import scriptAPI.api.ScriptSystem;
import valneRen.data.GeneralCache;
import valneRen.data.TextLoader;
import valneRen.game.comUI.CommandBuffer;
import valneRen.game.comUI.ItemGroups;
import valneRen.game.comUI.ListManager;
import valneRen.game.comUI.PanelManager;

public class ProfileSync {

    static long fiefId;
    static byte pendingAction;
    static final byte SECTION_COUNT = 5;
    static int selectedIndex2;
    static int busyState;
    static int scrollOffset;
    static int[] columnOffsets;
    static String cachedText;
    public static String panelTitle;
    static byte currentPage;
    static long firstEntryId;
    static String descText;
    static long firstEntryValue;
    static String firstEntryText;
    static byte areaId;
    static short firstEntryX;
    static short firstEntryY;
    static String noDataText;
    static long thirdValue;
    static String targetName;
    static byte targetArea;
    static short targetX;
    static short targetY;
    static long fourthValue;
    static String fourthText;
    static int entryType;
    static String mainText;
    public static long[] famousGeneralIds;
    public static String[] generalNames;
    public static byte[] generalGenders;
    public static byte[] generalFactions;
    public static short[] generalIcons;
    public static String[] generalFactions2;
    public static String[] generalBios;
    public static byte[] generalGrades;
    public static String[] generalTags;
    public static short[] generalRanks;
    public static byte[] generalLoyalty;
    public static long[] generalExpA;
    public static long[] generalExpB;
    public static short[] generalAttackValues;
    public static short[] generalDefenseValues;
    public static short[] generalGrowth;
    public static short[] generalCommandValues;
    public static short[] generalSpeedValues;
    public static short[] attackVals;
    public static short[] generalLuckValues;
    public static short[] defenseVals;
    public static short[] generalItemSlots;
    public static short[] generalBondValues;
    static byte cityKind;
    public static long[] generalIds;
    static int buttonWidth = unitSize * 2 + 40;
    static byte lastMode = 0;
    static short iconSpriteA = (short) 2759;
    static short iconSpriteB = (short) 2762;
    static short iconSpriteC = (short) 2578;
    static short iconSpriteD = (short) 2757;
    static short iconSpriteE = (short) 2746;
    static short closeIconId = (short) 2742;
    static int cursor = 2;
    static short[] panelRect = new short[4];
    static short[] buttonBoundsA = new short[4];
    static short[] barRect = new short[4];
    static int pageIndex = 0;
    static short[][][] frameSetsA = new short[10][][];
    static short[][][] frameSetsB = new short[10][][];
    static short[][] generalIconsC = new short[10][];
    static String attributeListKey = "Itemlist_attribute";
    static int loadedFlag = 0;
    static String stateKey = "generalstateinfo";
    static String extraText = "";
    public static short headerX = 0;
    public static short currentGeneralIndex = 0;

    public static void readInfo(String data) {
        TipDialog.visible = false;
        if (DataStore.readByte2(data) == 1) {
            TipDialog.showTip(TextLoader.getText(1350, "", (String[][])null));
        } else {
            String title = DataStore.readUTF2(data);
            firstEntryId = DataStore.readLong2(data);
            String nameText;
            long value;
            String text;
            byte kind;
            short x;
            short y;
            if (firstEntryId != -1L) {
                nameText = DataStore.readUTF2(data);
                value = DataStore.readLong2(data);
                text = DataStore.readUTF2(data);
                kind = DataStore.readByte2(data);
                x = DataStore.readShort2(data);
                y = DataStore.readShort2(data);
                descText = nameText;
                firstEntryValue = value;
                firstEntryText = text;
                areaId = kind;
                firstEntryX = x;
                firstEntryY = y;
            }

            nameText = DataStore.readUTF2(data);
            text = DataStore.readUTF2(data);
            kind = DataStore.readByte2(data);
            // the entry type decides which target record follows
            if (kind == 0) {
                value = DataStore.readLong2(data);
                String targetText = DataStore.readUTF2(data);
                byte targetKind = DataStore.readByte2(data);
                x = DataStore.readShort2(data);
                y = DataStore.readShort2(data);
                thirdValue = value;
                targetName = targetText;
                targetArea = targetKind;
                targetX = x;
                targetY = y;
            } else if (kind == 1) {
                value = DataStore.readLong2(data);
                String sourceText = DataStore.readUTF2(data);
                long targetValue = DataStore.readLong2(data);
                String targetText = DataStore.readUTF2(data);
                byte targetKind = DataStore.readByte2(data);
                x = DataStore.readShort2(data);
                y = DataStore.readShort2(data);
                thirdValue = targetValue;
                targetName = targetText;
                targetArea = targetKind;
                targetX = x;
                targetY = y;
                fourthValue = value;
                fourthText = sourceText;
            } else if (kind == 2) {
                value = DataStore.readLong2(data);
                String targetText = DataStore.readUTF2(data);
                x = DataStore.readShort2(data);
                y = DataStore.readShort2(data);
                thirdValue = value;
                targetName = targetText;
                targetX = x;
                targetY = y;
            }

            mainText = title;
            noDataText = nameText;
            extraText = text;
            entryType = kind;
            currentPage = 43;
            initInfoList();
        }
    }


    static int processTouch() {
        int result = 1;
        if (lastMode == 2) {
            pageIndex = ListManager.updateInput(attributeListKey, 3);
            if (pageIndex == -1) {
                ScriptSystem.resetCounters();
                result = 0;
            } else if (pageIndex == ListManager.getItemCount(attributeListKey)) {
                ScriptSystem.resetCounters();
                result = 2;
            } else if (pageIndex >= 10000) {
                pageIndex -= 10000;
                ScriptSystem.resetCounters();
            } else if (pageIndex <= -100) {
                pageIndex = -pageIndex - 100;
                ScriptSystem.resetCounters();
            } else {
                ScriptSystem.resetCounters();
                result = -1;
            }
        } else {
            // frame rows shifted by the list's scroll position
            short[][][] shiftedFrames = new short[frameSetsA.length][][];
            short scrollY = ListManager.getStats(attributeListKey)[4];

            int group;
            int entry;
            for (group = 0; group < frameSetsA.length; ++group) {
                int[] dimensions;
                shiftedFrames[group] = (short[][]) Array.newInstance(Short.TYPE, dimensions = new int[]{frameSetsA[group].length, 2});
                for (entry = 0; entry < frameSetsA[group].length; ++entry) {
                    shiftedFrames[group][entry][1] = (short) (frameSetsA[group][entry][1] - scrollY);
                    shiftedFrames[group][entry][0] = frameSetsA[group][entry][0];
                }
            }

            if (scrollOffset == 0) {
                if (ScriptSystem.hasState(1)) {
                    return 0;
                }
            } else if (scrollOffset == 12 && ScriptSystem.hasState(2)) {
                return 2;
            }

            int previousOffset = scrollOffset;
            scrollOffset = TipDialog.handleMenuNavigation(scrollOffset, shiftedFrames, frameSetsB, 0, 1, 3);
            if (scrollOffset >= 100) {
                scrollOffset -= 100;
                advanceStep();
            } else if (scrollOffset <= -100) {
                scrollOffset = -scrollOffset - 100;
                pageIndex = findFlatIndex(scrollOffset, frameSetsA);
                if (pageIndex < 10 && pageIndex != -1) {
                    ListManager.setCursor(attributeListKey, pageIndex);
                }
                return result;
            } else if (previousOffset != scrollOffset) {
                pageIndex = findFlatIndex(scrollOffset, frameSetsA);
                if (pageIndex < 10 && pageIndex != -1) {
                    ListManager.setCursor(attributeListKey, pageIndex);
                }
            }

            int listInput = ListManager.updateInput(attributeListKey, 2);
            if (listInput <= -100) {
                pageIndex = -listInput - 100;
                scrollOffset = countEntries(pageIndex, frameSetsA);
                TipDialog.resetFocus();
            } else {
                result = -1;
            }
        }

        return result;
    }

    public static void onAction(String data) {
        TipDialog.setVisible(false);
        byte status = DataStore.readByte2(data);
        String message = DataStore.readUTF2(data);
        if (status != 0) {
            TipDialog.showTip(message);
        } else {
            readItems(data);
            pendingAction = 30;
            if (getFlagState() == 1) {
                refreshList();
            } else if (getFlagState() == 0) {
                resetToBrowse();
            }
        }

    }

    static void advanceStep() {
        if (busyState == 9) {
            TipDialog.showTip(TextLoader.getText(2297, "", (String[][])null));
        } else if (scrollOffset == 12) {
            pendingAction = 9;
            sendRequest();
        } else if (scrollOffset == 2) {
            pendingAction = 12;
            BattleView.openPage(3, 4637);
        } else if ((scrollOffset - 3) % 2 == 0 && (scrollOffset - 3) / 2 >= 0 && (scrollOffset - 3) / 2 < 3) {
            if (loadedFlag > 0) {
                ++columnOffsets[(scrollOffset - 3) / 2];
                --loadedFlag;
                requestAddPoint(generalIds[selectedIndex2], columnOffsets[0], columnOffsets[1], columnOffsets[2]);
                TipDialog.showToast(TextLoader.getText(1203, "", (String[][])null));
            }
        } else if ((scrollOffset - 3) % 2 == 1 && (scrollOffset - 3) / 2 >= 0 && (scrollOffset - 3) / 2 < 3 && loadedFlag > 0) {
            pendingAction = 14;
            TipDialog.showConfirm(TextLoader.getText(1253, "", new String[][]{{"", (new String[]{TextLoader.getText(1252, "", (String[][])null), "", TextLoader.getText(1221, "", (String[][])null), TextLoader.getText(1222, "", (String[][])null), TextLoader.getText(1223, "", (String[][])null), "", ""})[scrollOffset / 2 > 0 && scrollOffset / 2 <= 4 ? scrollOffset / 2 : 0]}}), 0);
            ItemGroups.setSelectedIndex(TipDialog.listName, 1);
        }

    }

    public static void onEvent(String data) {
        TipDialog.setVisible(false);
        int status = DataStore.readInt2(data);
        String message = DataStore.readUTF2(data);
        readItems(data);
        if (status == 1) {
            GeneralCache.loadSlot(0, data);
            pendingAction = 30;
            resetToBrowse();
            TipDialog.showTip(message);
        } else if (status == 0) {
            pendingAction = 1;
            initLayout3();
            TipDialog.showTip(message);
        } else {
            pendingAction = 30;
            resetToBrowse();
            TipDialog.showTip(message);
        }

    }

    static void drawPanel() {
        short scrollY = ListManager.getStats(attributeListKey)[4];
        ListManager.drawList(attributeListKey, panelRect[0] + panelRect[2] - 7, panelRect[1] + 5, ListManager.getStats(attributeListKey)[3]);
        int[] oldClip = ScriptGraphics.getClip();
        ScriptGraphics.setClip(panelRect[0], panelRect[1] + 5, panelRect[2], ListManager.getStats(attributeListKey)[3]);
        if ((pageIndex == 0 || pageIndex == 1 || pageIndex > 5 && pageIndex < 10 || lastMode == 2) && cursor == 1) {
            TipDialog.drawCenteredText(panelRect[0] + 5, panelRect[1] + 5 + ListManager.itemOffset(attributeListKey, pageIndex) - scrollY, 12, panelRect[2] - 15, "", false);
        }

        int generalIndex = GeneralCache.findGeneralIndex(cityKind, generalIds[selectedIndex2]);
        if (lastMode != 2) {
            TipDialog.drawFrameButton(frameSetsA[2][0][0], frameSetsA[2][0][1] - scrollY, 8, frameSetsB[2][0][0], generalIconsC[2][0], scrollOffset == 2);
            short[][] buttonIcons = {};
            int frameWidth = ScriptResourceApi.getImageWidth(2089, 0);
            int frameHeight = ScriptResourceApi.getImageHeight(2089, 0);

            int row;
            int column;
            short icon;
            short left;
            short top;
            int iconWidth;
            int iconHeight;
            for (row = 3; row < 6; ++row) {
                for (column = 0; column < frameSetsA[row].length; ++column) {
                    ScriptResourceApi.drawImage(2089, frameSetsA[row][column][0], frameSetsA[row][column][1] - scrollY, 0);
                    iconWidth = ScriptResourceApi.getImageWidth(buttonIcons[column][1], 0);
                    iconHeight = ScriptResourceApi.getImageHeight(buttonIcons[column][1], 0);
                    // the selected button shows its highlighted icon, centred in the frame
                    if ((row - 3) * 2 + column + 3 == scrollOffset) {
                        icon = buttonIcons[column][1];
                        left = frameSetsA[row][column][0];
                        top = frameSetsA[row][column][1];
                        ScriptResourceApi.drawImage(icon, (frameWidth - iconWidth) / 2 + left, (frameHeight - iconHeight) / 2 + top - scrollY, 0);
                    } else {
                        icon = buttonIcons[column][0];
                        left = frameSetsA[row][column][0];
                        top = frameSetsA[row][column][1];
                        ScriptResourceApi.drawImage(icon, (frameWidth - iconWidth) / 2 + left, (frameHeight - iconHeight) / 2 + top - scrollY, 0);
                    }
                }
            }
        }

        String[] labels = new String[]{TextLoader.getText(1254, "", (String[][])null), TextLoader.getText(1238, "", (String[][])null), TextLoader.getText(405, "", (String[][])null), TextLoader.getText(1221, "", (String[][])null) + "", TextLoader.getText(2089, "", (String[][])null) + "", TextLoader.getText(1222, "", (String[][])null) + "", TextLoader.getText(2083, "", (String[][])null) + "", TextLoader.getText(1223, "", (String[][])null) + "", TextLoader.getText(1255, "", (String[][])null), TextLoader.getText(1256, "", (String[][])null), TextLoader.getText(1257, "", (String[][])null), TextLoader.getText(1258, "", (String[][])null)};
        String[] values = new String[]{"" + GeneralCache.getLevel(cityKind, generalIndex), "" + GeneralCache.getExperience(cityKind, generalIndex), "" + loadedFlag, "" + GeneralCache.getFirstStat(cityKind, generalIndex), "" + GeneralCache.getFirstStatBonus(cityKind, generalIndex), "" + GeneralCache.getSecondStat(cityKind, generalIndex), "" + GeneralCache.getSecondStatBonus(cityKind, generalIndex), "" + GeneralCache.getThirdStat(cityKind, generalIndex), "" + GeneralCache.getPower(cityKind, generalIndex), GeneralCache.getRate(cityKind, generalIndex) + TextLoader.getText(1919, "", (String[][])null), GeneralCache.getTitle(generalIndex), GeneralCache.getDescription(generalIndex)};
        int textX = panelRect[0] + 5;
        int textY = panelRect[1] + 5;

        for (int line = 0; line < labels.length - (lastMode != 2 ? 2 : 0); ++line) {
            if (line > 2) {
                TipDialog.drawTextAt(labels[line], textX, ListManager.itemOffset(attributeListKey, line) + textY - scrollY, 0, 3381657);
                TipDialog.drawTextAt(values[line], ScriptGraphics.getTextWidth(labels[line]) + textX, ListManager.itemOffset(attributeListKey, line) + textY - scrollY, 0, 8321219);
            } else {
                TipDialog.drawTextAt(labels[line], textX, ListManager.itemOffset(attributeListKey, line) + textY - scrollY, 0, 3381657);
                TipDialog.drawTextAt(values[line], ScriptGraphics.getTextWidth(labels[line]) + textX, ListManager.itemOffset(attributeListKey, line) + textY - scrollY, 0, 8321219);
            }
        }

        ScriptGraphics.setClip(oldClip[0], oldClip[1], oldClip[2], oldClip[3]);
        if (cursor == 1) {
            if (pageIndex == 1) {
                drawTooltip(panelRect[0] + 5 + 10, panelRect[1] + 5 + ListManager.itemOffset(attributeListKey, pageIndex) - scrollY, panelRect[2] / 2, panelRect[3] / 4, buildLabels[3]);
            } else if (pageIndex == 6) {
                drawTooltip(panelRect[0] + 5 + 10, panelRect[1] + 5 + ListManager.itemOffset(attributeListKey, pageIndex) - scrollY, panelRect[2] / 2, panelRect[3] / 4, buildLabels[4]);
            } else if (pageIndex >= 3 && pageIndex <= 5) {
                drawTooltip(frameSetsA[pageIndex][1][0] + 20, frameSetsA[pageIndex][1][1], panelRect[2] / 2, panelRect[3] / 4, buildLabels[pageIndex - 3]);
            }
        }

    }

    private static void readItems(String data) {
        headerX = DataStore.readShort2(data);
        currentGeneralIndex = DataStore.readShort2(data);
        byte count = DataStore.readByte2(data);
        famousGeneralIds = new long[count];
        generalNames = new String[count];
        generalGenders = new byte[count];
        generalFactions = new byte[count];
        generalIcons = new short[count];
        generalFactions2 = new String[count];
        generalBios = new String[count];
        generalGrades = new byte[count];
        generalTags = new String[count];
        generalRanks = new short[count];
        generalLoyalty = new byte[count];
        generalExpA = new long[count];
        generalExpB = new long[count];
        generalAttackValues = new short[count];
        generalDefenseValues = new short[count];
        generalGrowth = new short[count];
        generalCommandValues = new short[count];
        generalSpeedValues = new short[count];
        attackVals = new short[count];
        generalLuckValues = new short[count];
        defenseVals = new short[count];
        generalItemSlots = new short[count];
        generalBondValues = new short[count];

        for (int i = 0; i < count; ++i) {
            famousGeneralIds[i] = DataStore.readLong2(data);
            if (famousGeneralIds[i] == -1L) {
                generalNames[i] = "";
                generalFactions2[i] = "";
                generalBios[i] = "";
                generalTags[i] = "";
            } else {
                loadGeneralData(data, i);
            }
        }

    }

    /**
     * 显示Infopanel信息列表
     */
    static void showInfoPanel() {
        String[] commandTexts = new String[]{"", "", "", "", "", ""};
        ItemGroups.removeGroup("Infopanel_State", true);
        CommandBuffer.addCommandWithText(commandTexts[0], 8, 2580, 2580, "", buttonWidth);
        CommandBuffer.addCommandWithText(commandTexts[1], 8, 2650, 2650, "", buttonWidth);
        CommandBuffer.addCommandWithText(commandTexts[2], 8, 2562, 2562, "", buttonWidth);
        CommandBuffer.addCommandWithText(commandTexts[3], 8, 2912, 2912, "", buttonWidth);
        CommandBuffer.addCommandWithText(commandTexts[4], 8, 2566, 2566, "", buttonWidth);
        CommandBuffer.addCommandWithText(commandTexts[5], 8, 2579, 2579, "", buttonWidth);
        refreshInfoPanel(0, 0);
        if (lastMode == 2) {
            PanelManager.removePanel("Infopanel_State");
            PanelManager.addPanel("Infopanel_State", new short[]{panelRect[0], panelRect[1], panelRect[2], (short) (panelRect[3] - TipDialog.getFrameWidth(8))});
            PanelManager.setRange("Infopanel_State", panelRect[2], ScriptGraphics.getLineHeight() * 13);
        } else {
            PanelManager.removePanel(stateKey);
            short[] bounds = new short[]{panelRect[0], panelRect[1], panelRect[2], (short) (panelRect[3] - TipDialog.getFrameWidth(8))};
            PanelManager.addPanel(stateKey, bounds);
            PanelManager.setRange(stateKey, panelRect[2], BattleScreen.lineSpacing * 5 + BattleScreen.fontHeight);
        }

    }

    static int updateState() {
        String selection;
        if (lastMode == 2) {
            int input = PanelManager.handlePanelInput("Infopanel_State", 3);
            if (input == 1) {
                return 0;
            }

            if (input == 2) {
                return 2;
            }

            return -1;
        } else {
            byte selected = ItemGroups.getSelectedIndex("Infopanel_State");
            if (isOpen()) {
                refreshInfoPanel(0, (int) selected);
            }

            int input = PanelManager.handlePanelInput(stateKey, 3);
            if (input == 2) {
                if (selected == ItemGroups.getFreeItemSlot("Infopanel_State") - 1) {
                    return 2;
                }
            } else if (input == 1 && selected == 0) {
                return 0;
            }

            if (selected == 0) {
                if (ScriptSystem.hasState(1)) {
                    ScriptSystem.resetCounters();
                    return 0;
                }
            } else if (selected == ItemGroups.getFreeItemSlot("Infopanel_State") - 1 && ScriptSystem.hasState(2)) {
                ScriptSystem.resetCounters();
                return 2;
            }

            if (TipDialog.getActiveLayer() == 0) {
                selection = ItemGroups.moveSelection("Infopanel_State", 3);
                // the last character marks the chosen action
                if (selection.endsWith("2")) {
                    cachedText = selection.substring(0, selection.length() - 1);
                    showActionMenu();
                } else if (selection.endsWith("1")) {
                    cachedText = selection.substring(0, selection.length() - 1);
                    return 1;
                }
            }

            return -1;
        }
    }
}
