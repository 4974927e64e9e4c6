package valneRen.game;

import scriptAPI.api.DataStore;
import scriptAPI.api.ScriptGraphics;
import scriptAPI.api.ScriptSystem;
import scriptAPI.api.ScriptUtil;
import valneRen.SceneManager;
import valneRen.data.ScriptData;
import valneRen.game.comUI.ListManager;
import valneRen.net.PacketBuffer;

/**
 * The military screen (scene 32): the catalog of military actions (phase and type pairs, from
 * the request 5632 or from ScriptData when it reloads while the catalog shows) and the orders
 * sent from it. Request 5632: byte 0 asks for the catalog, byte 1 with long id and byte kind
 * submits an order (a picked row's: the id of the march at its place in ScriptData's keys).
 * Reply -31232: byte result (a failure carries its reason), byte op, and for op 0 the catalog
 * as short count and short phase, short type pairs.
 * Per frame: run() takes input, drawMainMenu() draws.
 */
public class MilitaryScreen {
    static int screenWidth = ScriptUtil.getScreenWidth();
    static int screenHeight = ScriptUtil.getScreenHeight();
    static int lineHeight = ScriptGraphics.getLineHeight();
    static final String LIST_KEY = "militarycatalog";
    static final int STATE_LOADING = 0;
    static final int STATE_CATALOG = 6;
    static final int STATE_WAIT = 7;

    public static int screenState;
    static short[] catalogPhases = new short[0];
    static short[] catalogTypes = new short[0];
    static short[] rect;

    public static void enterMilitaryScreen() {
        initScreen();
        screenState = STATE_LOADING;
        PacketBuffer.addPacket((short) 5632, new byte[] { 0 });
    }

    public static void initScreen() {
        rect = new short[] { 10, 10, (short) (screenWidth - 20), (short) (screenHeight - 20) };
        screenState = STATE_CATALOG;
        rebuildList();
    }

    static void rebuildList() {
        ListManager.removeList(LIST_KEY);
        ListManager.addList(LIST_KEY, new short[] { (short) (rect[0] + 6), (short) (rect[1] + lineHeight + 14), (short) (rect[2] - 12),
                (short) (rect[3] - lineHeight * 2 - 40) });
        for (int i = 0; i < catalogPhases.length; i++) {
            ListManager.appendItem(LIST_KEY, lineHeight + 8);
        }
    }

    public static void updateCatalogPage(short[] phases, short[] types) {
        catalogPhases = phases == null ? new short[0] : phases;
        catalogTypes = types == null ? new short[0] : types;
        if (rect != null) {
            rebuildList();
        }
    }

    public static void submitOrder(long id, int kind) {
        screenState = STATE_WAIT;
        DataStore.openOutput("reqMilitary");
        DataStore.writeByte("reqMilitary", (byte) 1);
        DataStore.writeLong("reqMilitary", id);
        DataStore.writeByte("reqMilitary", (byte) kind);
        byte[] data = DataStore.getOutputBytes("reqMilitary");
        DataStore.closeOutput("reqMilitary");
        PacketBuffer.addPacket((short) 5632, data);
    }

    public static void handleServerReply(String handle) {
        TipDialog.setTipVisible(false);
        if (DataStore.readByte(handle) != 0) {
            screenState = STATE_CATALOG;
            TipDialog.showTip(DataStore.readUTF(handle));
            return;
        }
        if (DataStore.readByte(handle) == 0) {
            int n = DataStore.readShort(handle);
            short[] phases = new short[n];
            short[] types = new short[n];
            for (int i = 0; i < n; i++) {
                phases[i] = DataStore.readShort(handle);
                types[i] = DataStore.readShort(handle);
            }
            updateCatalogPage(phases, types);
        }
        screenState = STATE_CATALOG;
    }

    public static void clearUi() {
        ListManager.removeList(LIST_KEY);
        catalogPhases = new short[0];
        catalogTypes = new short[0];
        screenState = STATE_LOADING;
        rect = null;
    }

    static int closeY() {
        return rect[1] + rect[3] - lineHeight - 14;
    }

    /** Scene 32 input: the list scrolls, a picked row is sent as an order, back leaves the scene. */
    public static int run() {
        if (rect == null) {
            initScreen();
        }
        if (TipDialog.isVisible()) {
            TipDialog.processTip();
            return -1;
        }
        if (ScriptSystem.applyFlags(1, rect[0] + rect[2] / 3, closeY(), rect[2] / 3, lineHeight + 10) || ScriptSystem.hasState(262144)) {
            ScriptSystem.resetCounters();
            clearUi();
            SceneManager.goBackScene();
            return 0;
        }
        int picked = screenState == STATE_CATALOG ? ListManager.updateInput(LIST_KEY, 3) : -1;
        if (picked >= 10000) { // a row confirmed: a select key, or a tap once its press delay is over
            int i = ListManager.getCursor(LIST_KEY);
            long[] marches = ScriptData.getKeys(); // the marches, in the rows' order
            if (i >= 0 && i < catalogPhases.length && marches != null && i < marches.length) {
                submitOrder(marches[i], catalogTypes[i]);
            }
        }
        return -1;
    }

    public static void drawMainMenu() {
        if (rect == null) {
            return;
        }
        TipDialog.drawPanel(1, rect[0], rect[1], rect[2], rect[3]);
        TipDialog.drawTextOutlined("军令", screenWidth / 2, rect[1] + 6, 0xffd200, 0, 17);
        if (screenState == STATE_LOADING || screenState == STATE_WAIT) {
            TipDialog.drawTextOutlined(valneRen.data.TextLoader.getText(55, "di_联网获取信息", (String[][]) null), screenWidth / 2,
                    screenHeight / 2, 0xffffff, 0, 17);
        } else {
            short[] s = ListManager.getStats(LIST_KEY);
            int cursor = ListManager.getCursor(LIST_KEY);
            ScriptGraphics.setClip(s[0], s[1], s[2], s[3]);
            for (int i = 0; i < catalogPhases.length; i++) {
                int y = s[1] + ListManager.itemOffset(LIST_KEY, i) - s[4];
                TipDialog.drawPanel(i == cursor ? 6 : 5, s[0], y, s[2], lineHeight + 6);
                TipDialog.drawTextAt(ScriptData.getPhaseLabel(catalogPhases[i]) + "  " + catalogTypes[i], s[0] + 6, y + 3, 0, 0xffffff);
            }
            ScriptGraphics.setClip(0, 0, screenWidth, screenHeight);
        }
        TipDialog.drawCenteredText(rect[0] + rect[2] / 3, closeY(), 8, rect[2] / 3, "返回", true);
        if (TipDialog.isVisible()) {
            TipDialog.paint();
        }
    }
}
