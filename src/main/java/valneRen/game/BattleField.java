package valneRen.game;

import scriptAPI.api.DataStore;
import scriptAPI.api.ScriptGraphics;
import scriptAPI.api.ScriptResourceApi;
import scriptAPI.api.ScriptSystem;
import scriptAPI.api.ScriptUtil;
import valneRen.SceneManager;

/**
 * The field of the guided (tutorial) battle, scene 74: two sides of units in rows that march on
 * each other across the battle map and trade blows when they meet, until one side is gone.
 * The battle comes from loadBattleInit (the asset /script/battle.rp or reply -30970):
 * long battle id, short map width and height in pixels, byte unit count, then per unit
 * long id, UTF name, byte side (0 left, 1 right), short hp, short attack, byte row.
 */
public class BattleField {
    public static int screenWidth = ScriptUtil.getScreenWidth();
    public static int screenHeight = ScriptUtil.getScreenHeight();
    static final String MAP_KEY = "battleMap";
    static final long STEP_MS = 200L;

    public static int cellWidth = 78;
    public static int rowSpacing = 10;
    static int rowHeight = 40;
    public static int centerLine;
    public static int mapPixelWidth;
    static int mapPixelHeight;
    public static int mapTopLimit;
    public static int mapBottomLimit;
    public static int[] sideOffsetTable = new int[2];
    public static int cameraX;
    public static int cameraY;
    public static boolean needsRefresh;
    public static int battleStep;
    public static long lastSelectedId = -1L;

    static long battleId;
    public static long[] unitIds = new long[0];
    static String[] unitNames;
    static byte[] unitSides;
    static byte[] unitRows;
    static int[] unitX;
    public static int[] unitHpCur;
    static int[] unitHpMax;
    static int[] unitAttack;
    static int supportLevel;
    static long lastStepTime;
    static boolean battleEnded;
    static boolean endFlag;

    public static void loadBattleInit(String stream) {
        battleId = DataStore.readLong(stream);
        mapPixelWidth = DataStore.readShort(stream);
        mapPixelHeight = DataStore.readShort(stream);
        int n = DataStore.readByte(stream);
        unitIds = new long[n];
        unitNames = new String[n];
        unitSides = new byte[n];
        unitRows = new byte[n];
        unitX = new int[n];
        unitHpCur = new int[n];
        unitHpMax = new int[n];
        unitAttack = new int[n];
        sideOffsetTable = new int[] { cellWidth, cellWidth };
        for (int i = 0; i < n; i++) {
            unitIds[i] = DataStore.readLong(stream);
            unitNames[i] = DataStore.readUTF(stream);
            unitSides[i] = DataStore.readByte(stream);
            unitHpCur[i] = unitHpMax[i] = DataStore.readShort(stream);
            unitAttack[i] = DataStore.readShort(stream);
            unitRows[i] = DataStore.readByte(stream);
            unitX[i] = unitSides[i] == 0 ? sideOffsetTable[0] : mapPixelWidth - sideOffsetTable[1] - cellWidth;
        }
        centerLine = mapPixelWidth / 2;
        mapTopLimit = 0;
        mapBottomLimit = Math.max(mapPixelHeight, screenHeight);
        cameraX = 0;
        cameraY = 0;
        battleStep = 0;
        battleEnded = false;
        endFlag = false;
        lastStepTime = SceneManager.getTimeMillis();
    }

    public static int findUnitIndex(long id) {
        for (int i = 0; i < unitIds.length; i++) {
            if (unitIds[i] == id && unitHpCur[i] > 0) {
                return i;
            }
        }
        return -1;
    }

    /** The unit's x on the map, or -1 when it is not (or no longer) on the field. */
    public static int getUnitX(long id) {
        int i = findUnitIndex(id);
        return i < 0 ? -1 : unitX[i];
    }

    /** A support item raises the attack of the player's side (side 0) by ten percent a level. */
    public static void setSupportLevel(byte level) {
        supportLevel = level;
    }

    /** Runs the steps due since the last call: units advance, and units that meet trade blows. */
    public static void updateBattleDisplay() {
        long now = SceneManager.getTimeMillis();
        while (!battleEnded && now - lastStepTime >= STEP_MS) {
            lastStepTime += STEP_MS;
            step();
        }
        needsRefresh = false;
    }

    static void step() {
        battleStep++;
        int[] alive = new int[2];
        for (int i = 0; i < unitIds.length; i++) {
            if (unitHpCur[i] <= 0) {
                continue;
            }
            alive[unitSides[i]]++;
            int foe = nearestFoe(i);
            if (foe >= 0 && Math.abs(unitX[foe] - unitX[i]) <= cellWidth) {
                int attack = unitAttack[i];
                if (unitSides[i] == 0) {
                    attack += attack * supportLevel / 10;
                }
                unitHpCur[foe] = Math.max(0, unitHpCur[foe] - attack);
            } else {
                unitX[i] += unitSides[i] == 0 ? rowSpacing : -rowSpacing;
                unitX[i] = Math.max(0, Math.min(mapPixelWidth - cellWidth, unitX[i]));
            }
        }
        if (alive[0] == 0 || alive[1] == 0) {
            battleEnded = true;
            endFlag = true;
        }
    }

    static int nearestFoe(int i) {
        int best = -1;
        for (int j = 0; j < unitIds.length; j++) {
            if (unitHpCur[j] > 0 && unitSides[j] != unitSides[i] && unitRows[j] == unitRows[i]
                    && (best < 0 || Math.abs(unitX[j] - unitX[i]) < Math.abs(unitX[best] - unitX[i]))) {
                best = j;
            }
        }
        return best;
    }

    /** True once, right after the battle ended. */
    public static boolean takeBattleEndFlag() {
        boolean flag = endFlag;
        endFlag = false;
        return flag;
    }

    public static void runBattleRender() {
        if (ScriptResourceApi.getMapWidth(MAP_KEY) > 0) {
            ScriptResourceApi.renderMap(MAP_KEY);
            ScriptResourceApi.drawMap(MAP_KEY, screenWidth, screenHeight);
        } else {
            ScriptGraphics.setColor(0x556b2f);
            ScriptGraphics.fillRect(0, 0, screenWidth, screenHeight);
        }
        ScriptGraphics.setColor(0xffffff);
        ScriptGraphics.fillRect(centerLine - cameraX, 0, 1, screenHeight);
        for (int i = 0; i < unitIds.length; i++) {
            if (unitHpCur[i] <= 0) {
                continue;
            }
            int x = unitX[i] - cameraX;
            int y = mapTopLimit + 40 + unitRows[i] * (rowHeight + rowSpacing) - cameraY;
            ScriptGraphics.setColor(unitSides[i] == 0 ? 0x2060ff : 0xff3020);
            ScriptGraphics.fillRect(x, y, cellWidth, rowHeight);
            ScriptGraphics.setColor(0x00ff00);
            ScriptGraphics.fillRect(x, y - 4, cellWidth * unitHpCur[i] / Math.max(1, unitHpMax[i]), 3);
            TipDialog.drawTextOutlined(unitNames[i], x + 2, y + 2, unitIds[i] == lastSelectedId ? 0xffff00 : 0xffffff, 0, 0);
        }
    }

    /** Keypad platforms have no touch: the first unit of the player's side is taken as selected. */
    public static void handleDialogTouch() {
        for (int i = 0; i < unitIds.length && lastSelectedId == -1L; i++) {
            if (unitSides[i] == 0) {
                lastSelectedId = unitIds[i];
            }
        }
        ScriptSystem.resetCounters();
    }

    public static void resetBattleMaps() {
        ScriptResourceApi.removeMap(MAP_KEY, true);
        unitIds = new long[0];
        unitHpCur = new int[0];
        lastSelectedId = -1L;
        battleEnded = false;
        endFlag = false;
    }

    /** Reply to a battle order: byte result, and the reason when it failed. */
    public static void handleCommandResult(String handle) {
        TipDialog.setTipVisible(false);
        if (DataStore.readByte(handle) != 0) {
            TipDialog.showTip(DataStore.readUTF(handle));
        }
    }

    /** Reply to skipping the battle: byte result; on 0 the battle ends at once. */
    public static void skipCommand(String handle) {
        TipDialog.setTipVisible(false);
        if (DataStore.readByte(handle) == 0) {
            battleEnded = true;
            endFlag = true;
        } else {
            TipDialog.showTip(DataStore.readUTF(handle));
        }
    }
}
