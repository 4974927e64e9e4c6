package valneRen.game;

import scriptAPI.api.DataStore;
import scriptAPI.api.ScriptGraphics;
import scriptAPI.api.ScriptSystem;
import scriptAPI.api.ScriptUtil;
import valneRen.data.GeneralCache;
import valneRen.net.PacketBuffer;

/**
 * The army picker and the army orders: a dialog that lists the generals of one fief, lets the
 * player tick some and confirm them against a target (a city to join, a team copy, an escort, a
 * friend's position), and the battle orders (strategy, recall) that the battle scene sends.
 * update() returns 0 when cancelled, -100 when the player asks to manage the fief, -101 when a
 * selection is confirmed, -1 while open.
 */
public class ArmyCommands {
    static int screenWidth = ScriptUtil.getScreenWidth();
    static int screenHeight = ScriptUtil.getScreenHeight();
    static int lineHeight = ScriptGraphics.getLineHeight();
    static final int ROW_H = lineHeight + 12;
    static final int MAX_ROWS = 6;

    public static long currentId = -1L;
    public static int mode;
    public static int actionType;
    public static int pendingType;
    public static boolean targetFound;
    public static String targetName = "";
    public static int targetX;
    public static int targetY;

    static int kind;
    static long targetId = -1L;
    static long[] generalIds = new long[0];
    static boolean[] picked = new boolean[0];
    static int scroll;
    static short[] panelRect;
    static short[] routeIds;
    static int[] routeValues;
    static String[] cityLines;

    /** The generals of a fief become the picker's rows. */
    public static void load(long fiefId) {
        currentId = fiefId;
        generalIds = GeneralCache.findIdsByKey(fiefId, 0);
        picked = new boolean[generalIds.length];
        scroll = 0;
    }

    /** Opens the picker on one general, ticked, in its own fief. */
    public static void open(long generalId) {
        int idx = GeneralCache.indexOfEntry(0, generalId);
        open(null, 0, -1L, idx >= 0 ? GeneralCache.getNameQ(0, idx) : "");
        for (int i = 0; i < generalIds.length; i++) {
            picked[i] = generalIds[i] == generalId;
        }
    }

    public static void open(String key, int targetKind, long id, String name) {
        kind = targetKind;
        targetId = id;
        targetName = name == null ? "" : name;
        mode = 0;
        if (currentId == -1L) {
            load(valneRen.data.PageDataStore.getId(0));
        }
        picked = new boolean[generalIds.length];
        refresh();
    }

    /** Opens the picker against a map position instead of a target id. */
    public static void openAction(String key, int targetKind, int x, int y) {
        targetX = x;
        targetY = y;
        open(key, targetKind, ((long) x << 16) | (y & 0xffff), targetName);
    }

    public static void setRoutes(short[] ids, int[] values) {
        routeIds = ids;
        routeValues = values;
    }

    public static void applyCityDetails(long cityId, String name, byte stage, byte weight, byte grade, short posX, short posY,
            short maxValue, short strength, String countryName, String leaderName, String owner, short state, int x, int y,
            int bound, int center) {
        targetId = cityId;
        targetName = name;
        targetX = x;
        targetY = y;
        cityLines = new String[] { name + " Lv" + stage + " (" + posX + "," + posY + ")",
                countryName + " " + leaderName + " " + owner, "" + grade + "/" + weight + "  " + strength + "/" + maxValue + "  " + state,
                "" + bound + " " + center };
    }

    public static void refresh() {
        int rows = Math.max(1, Math.min(MAX_ROWS, generalIds.length));
        int w = screenWidth * 2 / 3;
        int h = ROW_H * (rows + 2) + lineHeight + 20;
        panelRect = new short[] { (short) ((screenWidth - w) / 2), (short) ((screenHeight - h) / 2), (short) w, (short) h };
    }

    public static long[] getSelectedIds() {
        int n = 0;
        for (int i = 0; i < picked.length; i++) {
            if (picked[i]) {
                n++;
            }
        }
        long[] ids = new long[n];
        n = 0;
        for (int i = 0; i < picked.length; i++) {
            if (picked[i]) {
                ids[n++] = generalIds[i];
            }
        }
        return ids;
    }

    static int buttonsY() {
        return panelRect[1] + panelRect[3] - ROW_H - 6;
    }

    public static int update() {
        if (panelRect == null) {
            refresh();
        }
        int x = panelRect[0] + 8;
        int w = panelRect[2] - 16;
        int top = panelRect[1] + lineHeight + 12;
        for (int i = 0; i < MAX_ROWS && scroll + i < generalIds.length; i++) {
            if (ScriptSystem.applyFlags(1, x, top + i * ROW_H, w, ROW_H - 2)) {
                picked[scroll + i] = !picked[scroll + i];
                ScriptSystem.resetCounters();
            }
        }
        if (ScriptSystem.hasState(2) && scroll + MAX_ROWS < generalIds.length) {
            scroll++;
        } else if (ScriptSystem.hasState(1) && scroll > 0) {
            scroll--;
        }
        int third = w / 3;
        int by = buttonsY();
        if (ScriptSystem.applyFlags(1, x, by, third - 4, ROW_H)) {
            ScriptSystem.resetCounters();
            return getSelectedIds().length > 0 ? -101 : -1;
        }
        if (ScriptSystem.applyFlags(1, x + third, by, third - 4, ROW_H)) {
            ScriptSystem.resetCounters();
            return -100;
        }
        if (ScriptSystem.applyFlags(1, x + third * 2, by, third - 4, ROW_H) || ScriptSystem.hasState(262144)) {
            ScriptSystem.resetCounters();
            return 0;
        }
        return -1;
    }

    /** As update, but a confirmed selection is sent as a march against the target (0 once sent). */
    public static int pollStatus() {
        int r = update();
        if (r == -101) {
            ExpeditionPage.sendExpedition(kind, getSelectedIds(), targetId, (byte) 0, (byte) 0, (byte) 0, 0L);
            TipDialog.showTip("出征中...");
            return 0;
        }
        return r;
    }

    /** The map's view of the picker: 0 closed, 1 go to the fief view (manage), -1 open. */
    public static int getResult() {
        int r = pollStatus();
        if (r == -100) {
            return 1;
        }
        return r == 0 ? 0 : -1;
    }

    public static void draw() {
        if (panelRect == null) {
            refresh();
        }
        TipDialog.drawPanel(1, panelRect[0], panelRect[1], panelRect[2], panelRect[3]);
        TipDialog.drawTextOutlined(targetName, screenWidth / 2, panelRect[1] + 6, 0xffd200, 0, 17);
        int x = panelRect[0] + 8;
        int w = panelRect[2] - 16;
        int top = panelRect[1] + lineHeight + 12;
        if (mode == 2 && cityLines != null) {
            for (int i = 0; i < cityLines.length; i++) {
                TipDialog.drawTextAt(cityLines[i], x, top + i * (lineHeight + 2), 0, 0xffffff);
            }
        } else {
            for (int i = 0; i < MAX_ROWS && scroll + i < generalIds.length; i++) {
                int y = top + i * ROW_H;
                TipDialog.drawPanel(5, x, y, w, ROW_H - 2);
                TipDialog.drawCheckBox(x + 4, y + 4, picked[scroll + i]);
                int idx = GeneralCache.indexOfEntry(0, generalIds[scroll + i]);
                TipDialog.drawTextAt(idx >= 0 ? GeneralCache.getNameQ(0, idx) : "" + generalIds[scroll + i], x + 30, y + 6, 0, 0xffffff);
            }
            for (int i = 0; routeIds != null && i < routeIds.length && i < routeValues.length; i++) {
                TipDialog.drawTextAt(routeIds[i] + ":" + routeValues[i], x, top + MAX_ROWS * ROW_H + i * lineHeight, 0, 0xc0c0c0);
            }
        }
        int third = w / 3;
        int by = buttonsY();
        String[] labels = { "确定", "管理", "取消" };
        for (int i = 0; i < 3; i++) {
            TipDialog.drawCenteredText(x + third * i, by, 8, third - 4, labels[i], false);
        }
    }

    /** Keyboard and touch walk over a row of buttons; 100 + index once one is hit, 7 on back. */
    public static int navigate(byte focus, short[][] layout) {
        for (int i = 0; i < layout.length; i++) {
            if (ScriptSystem.applyFlags(1, layout[i][0], layout[i][1], layout[i][2], layout[i][3])) {
                ScriptSystem.resetCounters();
                return 100 + i;
            }
        }
        if (ScriptSystem.hasState(262144)) {
            ScriptSystem.resetCounters();
            return 7;
        }
        if (ScriptSystem.hasState(65536) && focus >= 0 && focus < layout.length) {
            ScriptSystem.resetCounters();
            return 100 + focus;
        }
        return focus;
    }

    // --- battle orders (request 5890, answered by BattleField.handleCommandResult) ---

    /** Strategy 1 to 3 for one unit (action 0) or for all units (action 1). */
    public static void sendAttackOrder(int action, long unitId, int strategy) {
        DataStore.openOutput("reqBattleCmd");
        DataStore.writeByte2("reqBattleCmd", (byte) 0);
        DataStore.writeByte2("reqBattleCmd", (byte) action);
        DataStore.writeLong2("reqBattleCmd", unitId);
        DataStore.writeByte2("reqBattleCmd", (byte) strategy);
        byte[] data = DataStore.getOutputBytes("reqBattleCmd");
        DataStore.closeOutput("reqBattleCmd");
        PacketBuffer.addPacket((short) 5890, data);
    }

    /** Recall of units (kind 0) or of a spawn point (kind 1). */
    public static void sendRecall(int recallKind, long[] ids) {
        DataStore.openOutput("reqBattleCmd");
        DataStore.writeByte2("reqBattleCmd", (byte) 1);
        DataStore.writeByte2("reqBattleCmd", (byte) recallKind);
        DataStore.writeByte2("reqBattleCmd", (byte) ids.length);
        for (int i = 0; i < ids.length; i++) {
            DataStore.writeLong2("reqBattleCmd", ids[i]);
        }
        byte[] data = DataStore.getOutputBytes("reqBattleCmd");
        DataStore.closeOutput("reqBattleCmd");
        PacketBuffer.addPacket((short) 5890, data);
    }
}
