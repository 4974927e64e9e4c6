package valneRen.game;

import java.util.Vector;

import scriptAPI.api.DataStore;
import scriptAPI.api.ScriptGraphics;
import scriptAPI.api.ScriptResourceApi;
import scriptAPI.api.ScriptSystem;
import scriptAPI.api.ScriptUtil;
import valneRen.data.CityTable;
import valneRen.data.PageDataStore;
import valneRen.data.Role;
import valneRen.data.TextLoader;
import valneRen.net.PacketBuffer;

/**
 * The region and city map of the world scene (scene 6): the cities of CityTable drawn at their
 * tile positions (64 px a tile) under a scrolling camera, the owner of each city, the map's
 * button layout (read by GuideTutorial and BuildMenu), the notice queue and the country change.
 * Per frame (scene 6): update() takes input, renderFrame() draws.
 */
public class CityMapPanel {
    static final int TILE = 64;
    static final String FORCE_STREAM = "forceData";

    static int screenWidth = ScriptUtil.getScreenWidth();
    static int screenHeight = ScriptUtil.getScreenHeight();

    /** Bottom buttons of the map: x, y, w, h each. */
    static short[][] bottomButtonRects;
    static short[] pageSpriteListB = new short[] { 7756, 7757 };
    /** Task bar: x, y (A, B) and width, height (C, D). */
    static short pageSpriteIdA;
    static short pageSpriteIdB;
    static int pageSpriteIdC;
    static int pageSpriteIdD;
    /** First icon of the function grid. */
    static int gridOriginX;
    static int gridOriginY;
    static int iconWidth;
    static int iconHeight;
    static short[] iconIds2 = new short[] { 1919, 1920, 1921, 1922, 1923 };
    static boolean panelExpanded;

    static int cameraX;
    static int cameraY;
    /** The finger's point that the map last followed, -1 when it is up. */
    static int dragX = -1;
    static int dragY = -1;
    static int mapWidth;
    static int mapHeight;
    static long selectedCityId = -1L;

    static long[] ownerCityIds = new long[0];
    static short[] ownerCountries = new short[0];
    static byte[] payload;
    static Vector<String> notices = new Vector<String>();

    /** Country change: 0 idle, 1 waiting for the reply, 2 answered. */
    static int forceState;
    static long forceCountryId = -1L;
    static long fiefId = -1L;
    static int[] fiefLayout = new int[6];

    public static void reloadScene() {
        layout();
        BattleLauncher.layoutMenus();
        if (CityTable.getCount() > 0) {
            long id = CityTable.getRecordIds()[0];
            clampAndScroll(CityTable.getParentId(id) * TILE, CityTable.getOwnerId(id) * TILE);
        }
    }

    static void layout() {
        iconWidth = Math.max(ScriptResourceApi.getImageWidth(iconIds2[0], 0), 40);
        iconHeight = Math.max(ScriptResourceApi.getImageHeight(iconIds2[0], 0), 40);
        gridOriginX = screenWidth - iconWidth - 4;
        gridOriginY = ScriptResourceApi.getImageHeight(7774, 0) + 4;
        pageSpriteIdC = 100;
        pageSpriteIdD = 100;
        pageSpriteIdA = (short) (screenWidth - pageSpriteIdC);
        pageSpriteIdB = (short) (gridOriginY + iconHeight + 4);
        int w = Math.max(ScriptResourceApi.getImageWidth(pageSpriteListB[0], 0), 48);
        int h = Math.max(ScriptResourceApi.getImageHeight(pageSpriteListB[0], 0), 40);
        bottomButtonRects = new short[][] { { (short) (screenWidth - w * 2 - 8), (short) (screenHeight - h - 4), (short) w, (short) h },
                { (short) (screenWidth - w - 4), (short) (screenHeight - h - 4), (short) w, (short) h } };
        mapWidth = screenWidth;
        mapHeight = screenHeight;
        long[] ids = CityTable.getRecordIds();
        for (int i = 0; ids != null && i < CityTable.getCount(); i++) {
            mapWidth = Math.max(mapWidth, (CityTable.getParentId(ids[i]) + 2) * TILE);
            mapHeight = Math.max(mapHeight, (CityTable.getOwnerId(ids[i]) + 2) * TILE);
        }
    }

    /** Centres the camera on a world position, kept inside the map. */
    public static void clampAndScroll(int x, int y) {
        if (bottomButtonRects == null) {
            layout();
        }
        cameraX = Math.max(0, Math.min(x - screenWidth / 2, mapWidth - screenWidth));
        cameraY = Math.max(0, Math.min(y - screenHeight / 2, mapHeight - screenHeight));
    }

    public static void renderFrame() {
        if (bottomButtonRects == null) {
            layout();
        }
        BattleScreen.bufferReady = true; // each frame into the back buffer, as on the fief map: the pages opened over the map show it as it stands
        BattleScreen.releaseBuffer();
        ScriptGraphics.setClip(0, 0, screenWidth, screenHeight);
        ScriptGraphics.setColor(0x2f4f2f);
        ScriptGraphics.fillRect(0, 0, screenWidth, screenHeight);
        long[] ids = CityTable.getRecordIds();
        for (int i = 0; ids != null && i < CityTable.getCount(); i++) {
            long id = ids[i];
            int x = CityTable.getParentId(id) * TILE - cameraX;
            int y = CityTable.getOwnerId(id) * TILE - cameraY;
            if (x < -TILE || y < -TILE || x > screenWidth || y > screenHeight) {
                continue;
            }
            short icon = TipDialog.getArrowIcon(CityTable.getIconId(CityTable.getStage(id)), 0);
            ScriptResourceApi.drawImage(icon, x, y, 0);
            int color = CityTable.isOwned(id) ? 0xffd200 : (id == selectedCityId ? 0x00ff00 : 0xffffff);
            String owner = ownerOf(id);
            TipDialog.drawTextOutlined(CityTable.getKey(id) + (owner.length() > 0 ? "(" + owner + ")" : ""), x,
                    y + ScriptResourceApi.getImageHeight(icon, 0), color, 0, 0);
        }
        BattleLauncher.drawTopBar();
        BattleLauncher.drawNotices();
        BattleLauncher.drawMenu();
        BattleLauncher.drawShortcuts();
        for (int i = 0; i < bottomButtonRects.length; i++) {
            ScriptResourceApi.drawImage(pageSpriteListB[i], bottomButtonRects[i][0], bottomButtonRects[i][1], 0);
        }
        if (BattleLauncher.getStatus() == 1) {
            BattleLauncher.drawTaskPanel();
        }
        if (WorldMapScene.sceneState == WorldMapScene.modeRoute) {
            WorldMapScene.drawSceneOverlay();
        }
        BattleScreen.flushBackBuffer();
    }

    static String ownerOf(long cityId) {
        for (int i = 0; i < ownerCityIds.length; i++) {
            if (ownerCityIds[i] == cityId) {
                return "" + ownerCountries[i];
            }
        }
        return "";
    }

    /**
     * Scene 6 input: the map's functions through BattleLauncher, a drag scrolls the map, a tap on a
     * city asks for its information (CityPanel), the first bottom button opens the task menu (the
     * functions as a list, as on the fief map), the second enters the fief map. A scene task that
     * a function opened over the map (the 领地 row's fief picker) runs here as on the fief map.
     */
    public static int update() {
        if (bottomButtonRects == null) {
            layout();
        }
        BattleLauncher.updateNotices();
        if (WorldMapScene.sceneState == WorldMapScene.modeRoute) {
            WorldMapScene.checkSceneTask();
            return -1;
        }
        if (BattleLauncher.getStatus() == 1) {
            BattleLauncher.updateTaskPanel();
            return -1;
        }
        BattleLauncher.updateShortcuts();
        int code = BattleLauncher.getPendingCode();
        if (code >= 100) {
            WorldMapScene.handleSceneTask(code - 100 + 1);
            return -1;
        }
        if (ScriptSystem.applyFlags(1, bottomButtonRects[0][0], bottomButtonRects[0][1], bottomButtonRects[0][2], bottomButtonRects[0][3])) {
            ScriptSystem.resetCounters();
            BattleLauncher.openTaskPanel(0);
            BattleLauncher.initTaskPanel();
            return -1;
        }
        if (ScriptSystem.applyFlags(1, bottomButtonRects[1][0], bottomButtonRects[1][1], bottomButtonRects[1][2], bottomButtonRects[1][3])) {
            ScriptSystem.resetCounters();
            WorldMapScene.enterMap(PageDataStore.getId(0));
            return -1;
        }
        int[] p = ScriptSystem.getStates();
        // getStates gives the touch-down point once: it is kept, and moved along as the map follows the finger
        if (p[0] >= 0) {
            dragX = p[0];
            dragY = p[1];
        } else if (p[2] < 0) {
            dragX = -1;
        }
        if (dragX >= 0 && p[2] >= 0 && (Math.abs(p[2] - dragX) > 8 || Math.abs(p[3] - dragY) > 8)) {
            clampAndScroll(cameraX + screenWidth / 2 - (p[2] - dragX), cameraY + screenHeight / 2 - (p[3] - dragY));
            dragX = p[2];
            dragY = p[3];
        } else {
            long[] ids = CityTable.getRecordIds();
            for (int i = 0; ids != null && i < CityTable.getCount(); i++) {
                int x = CityTable.getParentId(ids[i]) * TILE - cameraX;
                int y = CityTable.getOwnerId(ids[i]) * TILE - cameraY;
                if (ScriptSystem.applyFlags(9, x, y, TILE, TILE)) {
                    selectedCityId = ids[i];
                    ScriptSystem.resetCounters();
                    CityPanel.requestCityInfo(0, ids[i], null);
                    break;
                }
            }
        }
        return -1;
    }

    /** The fief that CityPanel laid out last, with its two positions, costs and row counts. */
    public static void setPosition(long id, int x1, int y1, int cost1, int cost2, int rows1, int rows2) {
        fiefId = id;
        fiefLayout = new int[] { x1, y1, cost1, cost2, rows1, rows2 };
    }

    /** A notice line from the heartbeat, shown by the map's notice bar. */
    public static void queueString(String text) {
        if (text != null && text.length() > 0) {
            notices.addElement(text);
        }
    }

    public static void resetSelection() {
        selectedCityId = -1L;
        notices.removeAllElements();
        ownerCityIds = new long[0];
        ownerCountries = new short[0];
        forceState = 0;
    }

    // --- country change (request 4104, reply -32760 as raw bytes) ---

    public static void resetData(long countryId) {
        forceCountryId = countryId;
        forceState = 1;
        DataStore.openOutput("reqForce");
        DataStore.writeLong("reqForce", countryId);
        byte[] data = DataStore.getOutputBytes("reqForce");
        DataStore.closeOutput("reqForce");
        PacketBuffer.addPacket((short) 4104, data);
    }

    /** 0 once the change has been answered, -1 while it is pending. */
    public static int checkAutoAction() {
        if (forceState == 2) {
            forceState = 0;
            return 0;
        }
        return -1;
    }

    public static void updateForceView() {
        BattleScreen.fillRect(BattleScreen.colorTable[2][0], BattleScreen.colorTable[2][1], 0, 0, screenWidth, screenHeight);
        TipDialog.drawTextOutlined(TextLoader.getText(55, "di_联网获取信息", (String[][]) null), screenWidth / 2,
                screenHeight / 2, 0xffffff, 0, 17);
    }

    /** Reply to the country change: byte result, then on success the new country id. */
    public static void onForceDataReceived(byte[] data) {
        DataStore.openFromBytes(data, FORCE_STREAM);
        byte result = DataStore.readByte(FORCE_STREAM);
        if (result == 0) {
            Role.setCounty(DataStore.readLong(FORCE_STREAM));
        } else {
            TipDialog.showTip(DataStore.readUTF(FORCE_STREAM));
        }
        DataStore.closeInput(FORCE_STREAM);
        forceState = 2;
    }

    /** The map's tile data, sent whole (reply -32755); kept for the next reload. */
    public static void setPayload(byte[] data) {
        payload = data;
    }

    /** Reply to a touch on a city: byte result, long city id; the city then opens. */
    public static void handleTouch(String handle) {
        TipDialog.setTipVisible(false);
        if (DataStore.readByte(handle) != 0) {
            TipDialog.showTip(DataStore.readUTF(handle));
            return;
        }
        selectedCityId = DataStore.readLong(handle);
        clampAndScroll(CityTable.getParentId(selectedCityId) * TILE, CityTable.getOwnerId(selectedCityId) * TILE);
    }

    /** The city list: the CityTable records block. */
    public static void readCityList(String handle) {
        CityTable.loadRecords(handle);
        layout();
    }

    /** The owners of the cities: short count, then long city id and short country each. */
    public static void loadRecords(String handle) {
        int n = DataStore.readShort(handle);
        ownerCityIds = new long[n];
        ownerCountries = new short[n];
        for (int i = 0; i < n; i++) {
            ownerCityIds[i] = DataStore.readLong(handle);
            ownerCountries[i] = DataStore.readShort(handle);
        }
    }

    /** The city kinds table (CityTable's header block). */
    public static void readCityTable(String handle) {
        CityTable.loadHeader(handle);
    }
}
