package valneRen.game;

import scriptAPI.api.DataStore;
import scriptAPI.core.ResourceApi;
import scriptAPI.api.ScriptGraphics;
import scriptAPI.api.ScriptSystem;
import scriptAPI.api.ScriptUtil;
import valneRen.data.PageData3;
import valneRen.data.TextLoader;
import valneRen.game.comUI.CommandBuffer;
import valneRen.game.comUI.ItemGroups;
import valneRen.game.comUI.ListManager;

/**
 * Expedition page: paging and drawing of the "point" list, the option dialog and the loading of
 * the page's data tables.
 */
public class ExpeditionPage {

    static byte adjustState;
    static short[] hurdleRect;
    static int phase;
    static int inputMode;
    static int posA;
    static int posB;
    static long[] extraIds;
    static int selectedIndex;
    static byte focusState;
    static boolean loaded;
    static int actionType;
    static int dialogHeight;
    static int dialogX;
    static int dialogY;
    static int panelHeight;
    static byte dataMode;
    static int totalCount;
    public static int expedStatusA;
    public static int expedStatusB;
    static String[] entryNames;
    static short[] entryIcons;
    static short[] entryLevels;
    static short[] entryFlags;
    static long[] pageIds;
    static int dataFlag;
    static long dataId;
    static int cityIndex;
    static byte[][] extraFlags;
    static int[][] extraSizes;
    static int[][] subCounts;
    static String[] countryNames;
    static byte[] fiefTypes;
    static byte[] extraLevels;
    static short[] extraX;
    static short[] extraY;
    static String[] extraTitles;
    static String[] fiefLeaders;
    static int[] costsA;
    static int[] costsB;
    static int[] fiefStone;
    static int[] fiefIron;
    static String[] fiefDesc;
    static byte[][] buildTypes;
    static short[][] buildIds;
    static byte[][] buildLevels;
    static String[][] extraTexts;
    static short[][] extraRects;
    static byte[][] extraTypes;
    static byte[][] extraKinds;
    static long[] longValsA;
    static String[] sideNamesB;
    static String[] sideTitlesB;
    static byte[] bytesA;
    static byte[] bytesB;
    static byte[] bytesC;
    static byte[] bytesD;
    static String[] sideOwnersB;
    static short[] shortsA;
    static short[] shortsB;
    static String[] sideTagsB;
    static long[] fieldIds;
    static byte[] bytesE;
    static String[] fieldNames;
    static short[] fieldX;
    static short[] fieldY;
    static byte[] bytesF;
    static byte[] bytesG;
    static byte[] bytesH;
    static int[] intsA;
    static int[] intsB;
    static int[] intsC;
    static short[] shortsJ;
    static String[] lordNames;
    static byte[] bytesN;
    static String[] stringsK;
    static String[] stringsL;
    static byte loadAction;
    private static int[] targetLevels;
    private static int[] targetLancers;
    static int[] intsD;
    static int[] intsE;
    static int[] intsF;
    static short[] rosterRectB;
    static short[] rosterRectC;
    static String[] fieldLords;
    static byte[] bytesI;
    static String[] rosterOwners;
    static String[] rosterTitles;
    static long[] dataIds;
    static byte[] bytesJ;
    static String[] cityNamesList;
    static short[] cityX;
    static short[] cityY;
    static byte[] bytesK;
    static byte[] bytesL;
    static byte[] bytesM;
    static int[] intsG;
    static int[] intsH;
    static int[] intsI;
    static int[] intsJ;
    static int[] targetLights;
    static int[] pointsTotal;
    static short[] shortsI;
    private static int[] intsP;
    private static int[] intsO;
    static int rowLimit;

    /** Internal padding used by every dialogue and card. */
    static final int PAD = 4;

    static int screenWidth = ScriptUtil.getScreenWidth();
    static int screenHeight = ScriptUtil.getScreenHeight();

    /** Small horizontal grid cell, proportional to the screen width. */
    static int barUnit = screenWidth * 5 / 240;

    static int bottomBarHeight = Painter.scale(8);

    /** Width of the standard button and of a wide button. */
    static int buttonWidth = barUnit * 2 + 40;
    static int btnWide = barUnit * 2 + 60;

    static int lineHeight2 = ScriptGraphics.getLineHeight();

    /** Number of rows in the "point" list; -1 until the list is first built. */
    static int entryCount = -1;

    static String SectionId = "expedGene";

    static int bottomY = Painter.optionY - Painter.scale(9) + 25;

    static int runFiefList() {
        if (focusState == 0) {
            phase = 2;
            layoutDetailPanel();
            Palette.needsUpdate = true;
            ScriptSystem.resetCounters();
        } else {
            byte idx = ItemGroups.getSelectedIndex("point");
            if (idx == 5) {
                return 0;
            }

            if (idx == 0) {
                phase = 8;
                drawDialog();
            } else {
                // Buttons 1..4 page the point matrix by 6 in either direction.
                if (idx == 1) {
                    if (posB - 6 > 0) {
                        posB -= 6;
                    } else {
                        posB = 0;
                        Painter.showMessage(TextLoader.get(602, "", (String[][]) null));
                    }
                } else if (idx == 2) {
                    if (posB - -6 < expedStatusB) {
                        posB -= -6;
                    } else {
                        posB = expedStatusB;
                        Painter.showMessage(TextLoader.get(603, "", (String[][]) null));
                    }
                } else if (idx == 3) {
                    if (posA - 6 > 0) {
                        posA -= 6;
                    } else {
                        posA = 0;
                        Painter.showMessage(TextLoader.get(604, "", (String[][]) null));
                    }
                } else if (idx == 4) {
                    if (posA - -6 < expedStatusA) {
                        posA -= -6;
                    } else {
                        posA = expedStatusA;
                        Painter.showMessage(TextLoader.get(605, "", (String[][]) null));
                    }
                }

                if (idx != 0) {
                    if (inputMode == 1) {
                        sendReqThiefList(posA, posB);
                    } else if (inputMode == 0) {
                        requestResourceList(posA, posB);
                    }
                    // Rebuild the list empty; rows are added once the reply arrives.
                    entryCount = 0;
                    ListManager.removeList("point");
                    short[] listRect = new short[] {
                            hurdleRect[0], hurdleRect[1],
                            (short) (hurdleRect[2] - 10), (short) (hurdleRect[3] - 3)
                    };
                    if (ListManager.addList("point", listRect) == 0) {
                        for (int i = 0; i < entryCount; i++) {
                            ListManager.appendItem("point", 60);
                        }
                    }
                    loaded = true;
                }
            }
        }
        return -1;
    }

    static void drawList() {
        int contentY;
        if (entryCount > 0) {
            short contentX = hurdleRect[0];
            contentY = hurdleRect[1] + 3 - ListManager.getStats("point")[4];
            short contentW = ListManager.getStats("point")[2];
            int rowH;
            rowH = ListManager.getStats("point")[5] / entryCount - 3;
            ListManager.drawList("point", hurdleRect[0] + hurdleRect[2] - 5, hurdleRect[1], hurdleRect[3]);

            int[] savedClip = ScriptGraphics.getClip();
            ScriptGraphics.setClip(hurdleRect[0], hurdleRect[1] - 3, hurdleRect[2], hurdleRect[3]);
            for (int i = 0; i < entryCount; i++) {
                int itemTop = ListManager.itemOffset("point", i);
                // Only rows inside the visible part of the list are drawn.
                if (itemTop - ListManager.getStats("point")[4] <= hurdleRect[3]
                        && itemTop - ListManager.getStats("point")[4] + rowH > 0) {
                    Painter.drawRect(5, contentX, contentY + itemTop, contentW, rowH);
                    short icon = Painter.getIcon(
                        inputMode == 0 ? PageData3.getValue(fiefTypes[i]) : entryIcons[i], 0);
                    ResourceApi.drawImage(icon, contentX + 5, contentY + itemTop + (rowH - ResourceApi.getImageHeight(icon, 0)) / 2, 0);
                    int iconW = ResourceApi.getImageWidth(icon, 0);
                    String primaryLabel = "";
                    String detailLabel = "";
                    short lv = -1;
                    short type = -1;
                    int countTotal = 0;
                    if (inputMode == 0) {
                        primaryLabel = TextLoader.get(
                            2267, "",
                            new String[][] {
                                {"", "" + extraLevels[i]}
                            }) + countryNames[i];
                        for (int j = 0; j < extraSizes[i].length; j++) {
                            countTotal += extraSizes[i][j];
                        }
                        detailLabel = extraTitles[i] == null
                                ? TextLoader.get(2092, "", (String[][]) null)
                                                + "" + TextLoader.get(2043, "", (String[][]) null)
                                : TextLoader.get(2092, "", (String[][]) null) + "" + extraTitles[i]
                                        + "(" + fiefLeaders[i] + ")";
                        lv = extraX[i];
                        type = extraY[i];
                    } else if (inputMode == 1) {
                        primaryLabel = entryNames[i];
                        for (int j = 0; j < subCounts[i].length; j++) {
                            countTotal += subCounts[i][j];
                        }
                        detailLabel = describeTypeFlags(getTypeFlags(i));
                        lv = entryLevels[i];
                        type = entryFlags[i];
                    }
                    Painter.drawText(primaryLabel + "(" + lv + "," + type + ")", contentX + 5 + iconW + barUnit,
                        contentY + itemTop, 0, 13421772);
                    Painter.drawText(TextLoader.get(1981, "", (String[][]) null) + ":",
                        contentX + 5 + iconW + barUnit, contentY + itemTop + rowH / 3, 0, 3328089);
                    Painter.drawText("" + countTotal, contentX + 5 + iconW + barUnit
                            + ScriptGraphics.getTextWidth(TextLoader.get(1981, "", (String[][]) null) + ":"),
                            contentY + itemTop + rowH / 3, 0, 3328089);
                    Painter.drawText(detailLabel, contentX + 5 + iconW + barUnit,
                        contentY + itemTop + rowH * 2 / 3, 0, 3328089);
                    if (selectedIndex == i && focusState == 0) {
                        Painter.drawRect(3, contentX - 2, contentY + itemTop - 3, contentW + 4, rowH + 6);
                    }
                }
            }
            ScriptGraphics.setClip(savedClip[0], savedClip[1], savedClip[2], savedClip[3]);
        } else {
            Painter.drawRect(5, hurdleRect[0], hurdleRect[1] + 2, hurdleRect[2], hurdleRect[3]);
            Painter.drawText(loaded ? TextLoader.get(53, "", (String[][]) null)
                    : TextLoader.get(606, "", (String[][]) null), hurdleRect[0] + 5,
                hurdleRect[1] + 5, 0, 8321219);
        }

        ItemGroups.drawGroup("point", focusState == 1, false);
    }

    public static void loadTables(String key) {
        int i = 0;

        {
            byte n = DataStore.readByte2(key);
            fieldIds = new long[n];
            bytesE = new byte[n];
            fieldNames = new String[n];
            fieldX = new short[n];
            fieldY = new short[n];
            bytesF = new byte[n];
            bytesG = new byte[n];
            bytesH = new byte[n];
            intsA = new int[n];
            intsB = new int[n];
            intsC = new int[n];
            intsD = new int[n];
            intsE = new int[n];
            intsF = new int[n];
            rosterRectB = new short[n];
            rosterRectC = new short[n];
            fieldLords = new String[n];
            bytesI = new byte[n];
            rosterOwners = new String[n];
            rosterTitles = new String[n];
            targetLevels = new int[n];
            targetLancers = new int[n];
            for (i = 0; i < n; i++) {
                fieldIds[i] = DataStore.readLong2(key);
                bytesE[i] = DataStore.readByte2(key);
                fieldNames[i] = DataStore.readUTF2(key);
                fieldX[i] = DataStore.readShort2(key);
                fieldY[i] = DataStore.readShort2(key);
                bytesF[i] = DataStore.readByte2(key);
                bytesG[i] = DataStore.readByte2(key);
                bytesH[i] = DataStore.readByte2(key);
                intsA[i] = DataStore.readInt2(key);
                intsB[i] = DataStore.readInt2(key);
                intsC[i] = DataStore.readInt2(key);
                intsD[i] = DataStore.readInt2(key);
                targetLevels[i] = DataStore.readInt2(key);
                targetLancers[i] = DataStore.readInt2(key);
                intsF[i] = DataStore.readInt2(key);
                intsE[i] = DataStore.readInt2(key);
                rosterRectC[i] = DataStore.readShort2(key);
                rosterRectB[i] = DataStore.readShort2(key);
                fieldLords[i] = DataStore.readUTF2(key);
                bytesI[i] = DataStore.readByte2(key);
                rosterOwners[i] = DataStore.readUTF2(key);
                rosterTitles[i] = DataStore.readUTF2(key);
                // Skipped values.
                DataStore.readShort2(key);
                DataStore.readLong2(key);
            }
        }

        {
            byte n = DataStore.readByte2(key);
            longValsA = new long[n];
            sideNamesB = new String[n];
            sideTitlesB = new String[n];
            bytesC = new byte[n];
            bytesA = new byte[n];
            bytesB = new byte[n];
            bytesD = new byte[n];
            sideOwnersB = new String[n];
            shortsA = new short[n];
            shortsB = new short[n];
            sideTagsB = new String[n];
            for (i = 0; i < n; i++) {
                longValsA[i] = DataStore.readLong2(key);
                sideNamesB[i] = DataStore.readUTF2(key);
                sideTitlesB[i] = DataStore.readUTF2(key);
                bytesA[i] = DataStore.readByte2(key);
                sideTagsB[i] = DataStore.readUTF2(key);
                bytesC[i] = DataStore.readByte2(key);
                bytesD[i] = DataStore.readByte2(key);
                if (bytesD[i] >= 100) {
                    bytesB[i] -= 100;
                }
                sideOwnersB[i] = DataStore.readUTF2(key);
                shortsA[i] = DataStore.readShort2(key);
                shortsB[i] = DataStore.readShort2(key);
            }
        }

        {
            byte n = DataStore.readByte2(key);
            extraIds = new long[n];
            fiefTypes = new byte[n];
            countryNames = new String[n];
            extraLevels = new byte[n];
            extraX = new short[n];
            extraY = new short[n];
            extraTitles = new String[n];
            fiefLeaders = new String[n];
            costsA = new int[n];
            costsB = new int[n];
            fiefStone = new int[n];
            fiefIron = new int[n];
            fiefDesc = new String[n];
            buildTypes = new byte[n][];
            buildIds = new short[n][];
            buildLevels = new byte[n][];
            extraTexts = new String[n][];
            extraRects = new short[n][];
            extraTypes = new byte[n][];
            extraKinds = new byte[n][];
            extraFlags = new byte[n][];
            extraSizes = new int[n][];
            for (i = 0; i < n; i++) {
                extraIds[i] = DataStore.readLong2(key);
                fiefTypes[i] = DataStore.readByte2(key);
                countryNames[i] = PageData3.getName(fiefTypes[i]);
                extraLevels[i] = DataStore.readByte2(key);
                extraX[i] = DataStore.readShort2(key);
                extraY[i] = DataStore.readShort2(key);
                // Title and leader are only present when the flag byte is 0.
                if (DataStore.readByte2(key) == 0) {
                    extraTitles[i] = DataStore.readUTF2(key);
                    fiefLeaders[i] = DataStore.readUTF2(key);
                }
                costsA[i] = DataStore.readInt2(key);
                costsB[i] = DataStore.readInt2(key);
                fiefDesc[i] = DataStore.readUTF2(key);
                fiefStone[i] = DataStore.readInt2(key);
                fiefIron[i] = DataStore.readInt2(key);
                {
                    byte sn = DataStore.readByte2(key);
                    buildTypes[i] = new byte[sn];
                    buildIds[i] = new short[sn];
                    buildLevels[i] = new byte[sn];
                    for (int j = 0; j < sn; j++) {
                        buildTypes[i][j] = DataStore.readByte2(key);
                        buildIds[i][j] = DataStore.readShort2(key);
                        buildLevels[i][j] = DataStore.readByte2(key);
                    }
                }
                {
                    byte sn = DataStore.readByte2(key);
                    extraTexts[i] = new String[sn];
                    extraRects[i] = new short[sn];
                    extraTypes[i] = new byte[sn];
                    extraKinds[i] = new byte[sn];
                    extraFlags[i] = new byte[sn];
                    extraSizes[i] = new int[sn];
                    for (int j = 0; j < sn; j++) {
                        extraTexts[i][j] = DataStore.readUTF2(key);
                        extraRects[i][j] = DataStore.readShort2(key);
                        extraTypes[i][j] = DataStore.readByte2(key);
                        extraKinds[i][j] = DataStore.readByte2(key);
                        extraFlags[i][j] = DataStore.readByte2(key);
                        extraSizes[i][j] = DataStore.readInt2(key);
                    }
                }
            }
        }

        if (dataMode == 3) {
            // Combined list: total = field count + side count + extra count.
            totalCount = fieldIds.length + longValsA.length + extraIds.length;
            prepareSlots();
        }
    }

    public static void loadSubTables(String key) {
        {
            int i = 0;

            {
                byte n = DataStore.readByte2(key);
                dataIds = new long[n];
                bytesJ = new byte[n];
                cityNamesList = new String[n];
                cityX = new short[n];
                cityY = new short[n];
                bytesK = new byte[n];
                bytesL = new byte[n];
                bytesM = new byte[n];
                intsG = new int[n];
                intsH = new int[n];
                intsI = new int[n];
                intsJ = new int[n];
                pointsTotal = new int[n];
                targetLights = new int[n];
                shortsI = new short[n];
                shortsJ = new short[n];
                lordNames = new String[n];
                bytesN = new byte[n];
                stringsK = new String[n];
                stringsL = new String[n];
                intsP = new int[n];
                intsO = new int[n];
                for (i = 0; i < n; i++) {
                    dataIds[i] = DataStore.readLong2(key);
                    bytesJ[i] = DataStore.readByte2(key);
                    cityNamesList[i] = DataStore.readUTF2(key);
                    cityX[i] = DataStore.readShort2(key);
                    cityY[i] = DataStore.readShort2(key);
                    bytesK[i] = DataStore.readByte2(key);
                    bytesL[i] = DataStore.readByte2(key);
                    bytesM[i] = DataStore.readByte2(key);
                    intsG[i] = DataStore.readInt2(key);
                    intsH[i] = DataStore.readInt2(key);
                    intsI[i] = DataStore.readInt2(key);
                    intsJ[i] = DataStore.readInt2(key);
                    intsP[i] = DataStore.readInt2(key);
                    intsO[i] = DataStore.readInt2(key);
                    pointsTotal[i] = DataStore.readInt2(key);
                    targetLights[i] = DataStore.readInt2(key);
                    shortsJ[i] = DataStore.readShort2(key);
                    shortsI[i] = DataStore.readShort2(key);
                    lordNames[i] = DataStore.readUTF2(key);
                    bytesN[i] = DataStore.readByte2(key);
                    stringsK[i] = DataStore.readUTF2(key);
                    stringsL[i] = DataStore.readUTF2(key);
                    // Skipped values.
                    DataStore.readShort2(key);
                    DataStore.readLong2(key);
                }
            }
        }

        if (dataMode == 2) {
            totalCount = dataIds.length;
            prepareSlots();
        }
    }

    public static void drawDialog() {
        String[] btn = new String[] { "", "", "", "" };
        int titleH = Painter.scale(9);
        actionType = Painter.areaWidth * 3 / 4;
        dialogHeight = Painter.areaHeight / 2;
        dialogX = (short) ((screenWidth - actionType) / 2);
        dialogY = (short) ((screenHeight - dialogHeight) / 2);
        int gap = (dialogHeight - titleH - 15 - bottomBarHeight - 25) / 2;
        ItemGroups.removeGroup("", true);
        CommandBuffer.addCommandWithText(btn[0], 11, -1, -1, "", actionType / 2 - 30 - 10);
        CommandBuffer.addCommandWithText(btn[0], 11, -1, -1, "", actionType / 2 - 30 - 10);
        CommandBuffer.addCommandWithText(btn[1], 8, 2570, 2570, "", buttonWidth);
        CommandBuffer.addCommandWithText(btn[2], 8, 2547, 2547, "", buttonWidth);
        if (ItemGroups.addGroup("") == 0) {
            ItemGroups.addPositionedItem("", btn[0], dialogX + 30, dialogY + titleH + 5 + gap + lineHeight2);
            ItemGroups.addPositionedItem("", btn[0], dialogX + actionType / 2 + 30,
                dialogY + titleH + 5 + gap + lineHeight2);
            ItemGroups.addPositionedItem("", btn[1], dialogX + 5, dialogY + dialogHeight - 5 - bottomBarHeight);
            ItemGroups.addPositionedItem("", btn[2], dialogX + actionType - 5 - buttonWidth,
                dialogY + dialogHeight - 5 - bottomBarHeight);
        }
    }

    public static void loadScene(String key) {
        PageData3.loadPages(key);
        pageIds = PageData3.getPageIds();
        {
            // Route the freshly loaded data to the step selected by loadAction.
            if (loadAction == 0) {
                prepareSlots();
            } else if (loadAction == 1) {
                initInfoPanel();
            } else if (loadAction == 2) {
                RoleManager.initInfoResoPanel();
            } else if (loadAction == 3) {
                dataFlag = 1;
                setTimerOffset(dataId, cityIndex);
                for (int i = 0; i < PageData3.getCostIds(cityIndex).length; i++) {
                    ListManager.appendItem("osge", panelHeight);
                }
            }
        }
    }
}
