package valneRen.game;

import scriptAPI.api.ScriptGraphics;
import scriptAPI.api.ScriptResourceApi;
import scriptAPI.api.ScriptUtil;
import valneRen.SceneManager;
import valneRen.data.CityRecords;
import valneRen.data.CityTable;
import valneRen.data.RoleTable;
import valneRen.data.Role;
import valneRen.data.ScriptState;
import valneRen.data.TextLoader;
import valneRen.game.comUI.CommandBuffer;
import valneRen.game.comUI.ItemGroups;
import valneRen.game.comUI.ListManager;

public class CityPanel {

    static long lastTick;
    static int total;
    public static short[] cityRect;
    static int lineHeight3;
    static int durability;
    private static int[] cannonRange;
    static int maxDurability;
    static String cityDescription;
    static boolean compactMode;
    static int costGold;
    static String cityName;
    static int screenWidth;
    static String cityCode;
    static int listCount;
    static int[] garrisonCounts;
    static int panelWidth;
    static int costStone;
    static long cityId2;
    static String ownerName;
    static String ownerTitle;
    public static boolean busy3 = false;
    static byte bonusPercent;
    static int lineHeight2;
    static int fiefCount;
    static String cityTitle;
    static int fiefMax;
    static int[] cityCounts;
    static int labelH;
    static int garrisonCount;
    static int rowHeight2;
    static byte cityIndex;
    static String cityLeader;
    static short cityX3;
    static byte cityType;
    static String countryName;
    static short cityX2;
    static short cityY4;
    static byte cityLevel;
    static int enterTimer;
    static long timeoutMillis;
    static String cityKey;
    static short cityY3;
    static byte buttonStateB;
    static byte buttonStateC;
    static int leaderLevel;
    static byte areaIndex;
    static byte flagA;
    static int cityPopulationMax;
    static String cityName2;
    static int panelHeight;
    static byte cityLevel2;
    static int cityPopulation;

    private static int bonusX;
    private static int bonusY;

    private static short cityTotem;
    private static long pendingTime;

    private static int flowState;
    private static short itemHeld;
    private static long itemEndTime;

    private static int netState1;
    private static short nameCode;
    private static int netState2;
    private static short errorCode;
    private static int netState3;
    private static short pairA;
    private static short netItem3;

    static {
        screenWidth = ScriptUtil.getScreenWidth();
        lineHeight2 = ScriptGraphics.getLineHeight();
        lineHeight3 = TipDialog.getFrameWidth(8);
        rowHeight2 = margin * 2 + 40;
        labelH = margin * 2 + 60;
    }

    static void setCityInfo(String name, byte level, short x, short y,
                            String owner, String ownerTitle, String cityType,
                            String cityTitle, int cityIndex, int cityScale,
                            long timeout, byte param11, byte param12) {
        listCount = 0;
        cityKey = name;
        cityLevel = level;
        cityX2 = x;
        cityY3 = y;
        ownerName = owner;
        CityPanel.ownerTitle = ownerTitle;
        timeoutMillis = timeout;
        CityPanel.cityTitle = cityType;
        CityPanel.cityLeader = cityTitle;
        leaderLevel = cityIndex;
        buttonStateB = param11;
        buttonStateC = param12;
        areaIndex = (byte) cityScale;
        layoutMenuButtons();
    }

    static void setCityDetails(String name, String name2, int level2,
                               String country, String code, long cityId,
                               int gold, int stone, int durab,
                               int maxDurab, short cityX, short cityY,
                               int fiefs, int fiefLimit, byte cityIndex,
                               byte cityScale, byte cityType, byte param16,
                               int cityPopulation, int cityPopulationMax,
                               boolean param20, String cityDescription,
                               byte param22, short[] param23, long[] param24) {
        CityPanel.cityId2 = cityId;
        CityPanel.cityIndex = cityIndex;
        CityPanel.cityName = name;
        cityX3 = cityX;
        cityY4 = cityY;
        flagA = cityScale;
        CityPanel.cityType = cityType;
        bonusPercent = param16;
        costGold = gold;
        costStone = stone;
        durability = durab;
        maxDurability = maxDurab;
        fiefCount = fiefs;
        CityPanel.fiefMax = fiefLimit;
        cityName2 = name2;
        cityLevel2 = (byte) level2;
        countryName = country;
        cityCode = code;
        CityPanel.cityPopulation = cityPopulation;
        CityPanel.cityPopulationMax = cityPopulationMax;
        compactMode = param20;
        CityPanel.cityDescription = cityDescription;
        CityExtraData.allyChance = param22;
        CityExtraData.allyRange = param23;
        CityExtraData.rewardAmounts = param24;
    }

    public static void setLastAction(short time, long fiefId) {
        itemHeld = time;
        itemEndTime = fiefId;
    }

    public static void queueAction(short d, long t, int x, int y) {
        cityTotem = d;
        pendingTime = t;
        bonusX = x;
        bonusY = y;
        checkFiefExpiry(cityId2, cityTotem, pendingTime, false);
    }

    private static void showRemainingTime(short nameId, long amount, long endTime) {
        errorCode = nameId;
        String name = CityTable.getNameById(nameId);
        String remaining = TipDialog.formatDuration((endTime - SceneManager.getTimeMillis()) / 1000L);
        int count = (int) (RoleTable.sumRoleValues(389L) / amount);
        String title = TextLoader.getText(2618, "", (String[][]) null);
        CountryPanel.showTimedDialog(0L, count,
                TextLoader.getText(2612, "", (String[][]) null)
                        + name
                        + TextLoader.getText(1805, "", (String[][]) null)
                        + remaining + "\n"
                        + TextLoader.getText(2616, "", (String[][]) null) + "\n"
                        + TextLoader.getText(2617, "",
                        new String[][]{{"", amount + ""}}), title);
        netState2 = 1;
    }

    private static void showNameResult(short id, long amount, String result) {
        nameCode = id;
        if (result != null && result.equals(Role.getName())) {
            TipDialog.showTipWithType(TextLoader.getText(2614, "",
                            new String[][]{{"", CityTable.getNameById(id)},
                                    {"", amount + ""}}),
                    0);
            netState1 = 1;
        } else {
            TipDialog.showTip(TextLoader.getText(2628, "", (String[][]) null));
            flowState = 0;
        }
    }

    private static void showPairResult(short firstId, short secondId, long endTime) {
        long elapsed = endTime - SceneManager.getTimeMillis();
        if (elapsed < CityTable.getTotalValue()) {
            int minutes = (int) (elapsed / 1000L / 60L);
            int totalMinutes = (int) (CityTable.getTotalValue() / 1000L / 60L);
            TipDialog.showTip(TextLoader.getText(2627, "",
                    new String[][]{{"", minutes + ""},
                            {"", totalMinutes + ""}}));
            flowState = 0;
        } else {
            pairA = firstId;
            netItem3 = secondId;
            String name1 = CityTable.getNameById(firstId);
            String name2 = CityTable.getNameById(secondId);
            TipDialog.showTipWithType(TextLoader.getText(2615, "",
                            new String[][]{{"", name1}, {"", name2}}),
                    0);
            netState3 = 1;
        }
    }

    public static void setPositions(int[] durab, int[] cost, int[] bonus) {
        durability = durab[0];
        maxDurability = durab[1];
        costGold = cost[0];
        costStone = cost[1];
        bonusX = bonus[0];
        bonusY = bonus[1];
    }

    public static void
    setLayoutArrays(int[] counts, int[] garrisons,
                    int[] range, int garrisonTotal) {
        cityCounts = counts;
        garrisonCounts = garrisons;
        garrisonCount = garrisonTotal;
        cannonRange = range;
    }

    public static void resetScroll() {
        enterTimer = 0;
        buildCityInfo();
    }

    static void buildCityInfo() {
        busy3 = false;
        int by = TipDialog.panelY + TipDialog.panelHeight - 5 - lineHeight3;
        int bx = TipDialog.panelX + 5;
        panelWidth = TipDialog.panelWidth - 10;

        int arrowHeight = ScriptResourceApi.getImageHeight(
                TipDialog.getArrowIcon(63, 0), 0);
        int topY = TipDialog.closeButtonY + 15 + arrowHeight;
        ItemGroups.removeGroup("cityinfo", true);
        ItemGroups.addGroup("cityinfo");
        String name = ScriptState.getPlayerName();
        if (name.equals(countryName)) {
            panelHeight = TipDialog.bottomY - lineHeight3 * 2 - 20;

            by -= lineHeight3 + 5;
            if (CityRecords.getByCity(cityId2).length == 0 && !CityTable.hasEntry(cityId2)) {
                String[] labels = {"", "", "", "", "",
                        "", "", "", "", "",
                        "", "", "", ""};
                short[] w_ids = {};
                CommandBuffer.addCommandWithText(labels[0], 8,
                        w_ids[0], w_ids[0], "", rowHeight2);
                CommandBuffer.addCommandWithText(labels[1], 8,
                        w_ids[1], w_ids[1], "", rowHeight2);
                CommandBuffer.addCommandWithText(labels[2], 8,
                        w_ids[2], w_ids[2], "", rowHeight2);

                CommandBuffer.addCommandWithText(labels[3], 8,
                        w_ids[3], w_ids[3], "", labelH);
                CommandBuffer.addCommandWithText(labels[4], 8,
                        w_ids[4], w_ids[4], "", labelH);
                CommandBuffer.addCommandWithText(labels[5], 8,
                        w_ids[5], w_ids[5], "", labelH);
                CommandBuffer.addCommandWithText(labels[6], 8,
                        w_ids[6], w_ids[6], "", labelH);
                CommandBuffer.addCommandWithText(labels[7], 8,
                        w_ids[7], w_ids[7], "", labelH);
                CommandBuffer.addCommandWithText(labels[8], 8,
                        w_ids[8], w_ids[8], "", labelH);
                CommandBuffer.addCommandWithText(labels[9], 8,
                        w_ids[9], w_ids[9], "", labelH);
                CommandBuffer.addCommandWithText(labels[10], 8,
                        w_ids[10], w_ids[10], "", rowHeight2);
                CommandBuffer.addCommandWithText(labels[11], 8,
                        w_ids[11], w_ids[11], "", labelH);
                CommandBuffer.addCommandWithText(labels[12], 8,
                        w_ids[12], w_ids[12], "", rowHeight2);
                CommandBuffer.addCommandWithText(labels[13], 8,
                        w_ids[13], w_ids[13], "", labelH);
                ItemGroups.addPositionedItem("cityinfo", labels[0],
                        TipDialog.panelX + panelWidth - rowHeight2 - 10, topY);
                ItemGroups.addPositionedItem("cityinfo", labels[1],
                        TipDialog.panelX + panelWidth - rowHeight2 - 10,
                        BattleScreen.lineSpacing + topY + 3);
                ItemGroups.addPositionedItem("cityinfo", labels[10],
                        TipDialog.panelX + panelWidth - rowHeight2 - 10,
                        BattleScreen.lineSpacing * 4 + topY + 9);
                ItemGroups.addPositionedItem("cityinfo", labels[2],
                        TipDialog.panelX + panelWidth - rowHeight2 - 10,
                        BattleScreen.lineSpacing * 5 + topY + 12);
                ItemGroups.addPositionedItem("cityinfo", labels[12],
                        TipDialog.panelX + panelWidth - rowHeight2 - 10,
                        BattleScreen.lineSpacing * 6 + topY + 15);

                ItemGroups.addPositionedItem("cityinfo", labels[3], bx, by);
                ItemGroups.addPositionedItem("cityinfo", labels[4],
                        (screenWidth - labelH) / 2, by);
                if (compactMode) {
                    ItemGroups.addPositionedItem("cityinfo", labels[9],
                            panelWidth + bx - labelH, by);
                } else {
                    ItemGroups.addPositionedItem("cityinfo", labels[5],
                            panelWidth + bx - labelH, by);
                }
                int gap = (panelWidth - labelH * 4) / 3;

                ItemGroups.addPositionedItem("cityinfo", labels[6],
                        bx, by + 5 + lineHeight3);
                ItemGroups.addPositionedItem("cityinfo", labels[11],
                        labelH + gap + bx, by + 5 + lineHeight3);
                ItemGroups.addPositionedItem("cityinfo", labels[13],
                        (gap + labelH) * 2 + bx, by + 5 + lineHeight3);
                ItemGroups.addPositionedItem("cityinfo", labels[8],
                        panelWidth + bx - labelH, by + 5 + lineHeight3);
            } else {
                String[] labels = {"", "", "", "", "",
                        "", "", "", "", "",
                        "", "", "", "", ""};
                short[] w_ids = {};
                CommandBuffer.addCommandWithText(labels[0], 8,
                        w_ids[0], w_ids[0], "", rowHeight2);
                CommandBuffer.addCommandWithText(labels[1], 8,
                        w_ids[1], w_ids[1], "", rowHeight2);
                CommandBuffer.addCommandWithText(labels[2], 8,
                        w_ids[2], w_ids[2], "", rowHeight2);

                CommandBuffer.addCommandWithText(labels[3], 8,
                        w_ids[3], w_ids[3], "", labelH);
                CommandBuffer.addCommandWithText(labels[4], 8,
                        w_ids[4], w_ids[4], "", labelH);
                CommandBuffer.addCommandWithText(labels[5], 8,
                        w_ids[5], w_ids[5], "", labelH);
                CommandBuffer.addCommandWithText(labels[6], 8,
                        w_ids[6], w_ids[6], "", labelH);
                CommandBuffer.addCommandWithText(labels[7], 8,
                        w_ids[7], w_ids[7], "", labelH);
                CommandBuffer.addCommandWithText(labels[8], 8,
                        w_ids[8], w_ids[8], "", labelH);
                CommandBuffer.addCommandWithText(labels[9], 8,
                        w_ids[9], w_ids[9], "", labelH);
                CommandBuffer.addCommandWithText(labels[10], 8,
                        w_ids[10], w_ids[10], "", rowHeight2);
                CommandBuffer.addCommandWithText(labels[11], 8,
                        w_ids[11], w_ids[11], "", labelH);
                CommandBuffer.addCommandWithText(labels[12], 8,
                        w_ids[12], w_ids[12], "", labelH);
                CommandBuffer.addCommandWithText(labels[13], 8,
                        w_ids[13], w_ids[13], "", rowHeight2);
                CommandBuffer.addCommandWithText(labels[14], 8,
                        w_ids[14], w_ids[14], "", labelH);
                ItemGroups.addPositionedItem("cityinfo", labels[0],
                        TipDialog.panelX + panelWidth - rowHeight2 - 10, topY);
                ItemGroups.addPositionedItem("cityinfo", labels[1],
                        TipDialog.panelX + panelWidth - rowHeight2 - 10,
                        BattleScreen.lineSpacing + topY + 3);
                ItemGroups.addPositionedItem("cityinfo", labels[10],
                        TipDialog.panelX + panelWidth - rowHeight2 - 10,
                        BattleScreen.lineSpacing * 4 + topY + 9);
                ItemGroups.addPositionedItem("cityinfo", labels[2],
                        TipDialog.panelX + panelWidth - rowHeight2 - 10,
                        BattleScreen.lineSpacing * 5 + topY + 12);
                ItemGroups.addPositionedItem("cityinfo", labels[13],
                        TipDialog.panelX + panelWidth - rowHeight2 - 10,
                        BattleScreen.lineSpacing * 6 + topY + 15);

                ItemGroups.addPositionedItem("cityinfo", labels[3], bx, by);
                ItemGroups.addPositionedItem("cityinfo", labels[4],
                        (screenWidth - labelH) / 2, by);
                if (compactMode) {
                    ItemGroups.addPositionedItem("cityinfo", labels[9],
                            panelWidth + bx - labelH, by);
                } else {
                    ItemGroups.addPositionedItem("cityinfo", labels[5],
                            panelWidth + bx - labelH, by);
                }
                if (CityRecords.getByCity(cityId2).length == 0) {
                    ItemGroups.addPositionedItem("cityinfo", labels[12],
                            bx, by + 5 + lineHeight3);
                } else {
                    ItemGroups.addPositionedItem("cityinfo", labels[6],
                            bx, by + 5 + lineHeight3);
                }
                int gap = (panelWidth - labelH * 4) / 3;

                ItemGroups.addPositionedItem("cityinfo", labels[7],
                        labelH + gap + bx, by + 5 + lineHeight3);
                ItemGroups.addPositionedItem("cityinfo", labels[14],
                        (gap + labelH) * 2 + bx, by + 5 + lineHeight3);
                ItemGroups.addPositionedItem("cityinfo", labels[8],
                        panelWidth + bx - labelH, by + 5 + lineHeight3);
            }

            ItemGroups.setSelectedIndex("cityinfo", 7);
        } else {
            panelHeight = TipDialog.bottomY - lineHeight3 - 15;
            String[] labels2 = {"", "", "", "", "",
                    "", "", "", ""};
            short[] w_ids = {};
            for (int idx = 0; idx < labels2.length; idx++) {
                CommandBuffer.addCommandWithText(
                        labels2[idx], 8, w_ids[idx], w_ids[idx], "", rowHeight2);
            }
            CommandBuffer.setCoords("watchbattle", 3255, 3255);
            int spacing = (TipDialog.panelWidth - 10 - rowHeight2 * 5) / 4;
            ItemGroups.addPositionedItem("cityinfo", labels2[0],
                    TipDialog.panelX + panelWidth - rowHeight2 - 10, topY);
            ItemGroups.addPositionedItem("cityinfo", labels2[1],
                    TipDialog.panelX + panelWidth - rowHeight2 - 10,
                    lineHeight2 + topY);
            ItemGroups.addPositionedItem("cityinfo", labels2[2],
                    TipDialog.panelX + panelWidth - rowHeight2 - 10,
                    lineHeight2 * 5 + topY);

            ItemGroups.addPositionedItem("cityinfo", labels2[3],
                    bx, by);
            ItemGroups.addPositionedItem("cityinfo", labels2[4],
                    rowHeight2 + bx + spacing, by);
            ItemGroups.addPositionedItem("cityinfo", labels2[8],
                    (rowHeight2 + spacing) * 2 + bx, by);
            if (compactMode) {
                ItemGroups.addPositionedItem("cityinfo", labels2[6],
                        (rowHeight2 + spacing) * 3 + bx, by);
            } else {
                ItemGroups.addPositionedItem("cityinfo",
                        labels2[5],
                        (rowHeight2 + spacing) * 3 + bx, by);
            }
            ItemGroups.addPositionedItem("cityinfo", labels2[7],
                    (spacing + rowHeight2) * 4 + bx, by);

            ItemGroups.setSelectedIndex("cityinfo", 4);
        }
        ListManager.removeList("cityinfo");
        int rtId = ListManager.addList("cityinfo",
                new short[]{(short) bx, (short) topY, (short) panelWidth,
                        (short) (panelHeight - arrowHeight - 15)});
        if (rtId == 0) {
            for (int idx = 0; idx < 2; idx++) {
                if (lineHeight3 > lineHeight2) {
                    ListManager.appendItem("cityinfo", lineHeight3 + 3);
                } else {
                    ListManager.appendItem("cityinfo", lineHeight2 - 3);
                }
            }
            for (int idx = 0; idx < 6; idx++) {
                ListManager.appendItem("cityinfo", lineHeight3 - 2);
            }
            if (cityDescription == null) {
                cityDescription = "";
            }
            ListManager.appendItem("cityinfo",
                    TipDialog.measureText(TextLoader.getText(1899, "", (String[][]) null)
                            + ":" + cityDescription, panelWidth - 10) - 3);
        }
    }
}
