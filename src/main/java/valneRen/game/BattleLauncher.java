package valneRen.game;

import scriptAPI.api.ScriptGraphics;
import scriptAPI.api.ScriptResourceApi;
import scriptAPI.api.ScriptSystem;
import scriptAPI.api.ScriptUtil;
import valneRen.SceneManager;
import valneRen.data.Role;
import valneRen.data.ScriptData;
import valneRen.data.TextLoader;
import valneRen.game.comUI.CommandBuffer;
import valneRen.game.comUI.ItemGroups;
import valneRen.game.comUI.ListManager;

/**
 * Starts the world scene (scene 6) and runs the map's heads-up display that the world and fief
 * maps share: the top bar, the function grid (whose taps become pending scene tasks), the
 * notice bar, the toolbox buttons, the soft keys of keypad platforms, the task menu and the
 * activity list (the ScriptData entries).
 */
public class BattleLauncher {
    static int screenWidth = ScriptUtil.getScreenWidth();
    static int screenHeight = ScriptUtil.getScreenHeight();
    static int lineHeight = ScriptGraphics.getLineHeight();

    static final String TASK_KEY = "maptaskpanel";
    static final String ACTIVITY_KEY = "mapactivity";
    /** Function grid: expedition, fief choice, country, role, challenge (scene tasks 1 to 5). */
    static final String[] GRID_TEXTS = { "出征", "领地", "国家", "角色", "闯关" };
    static final String BACK_TEXT = "返回";

    static int mode;
    static int status;
    static int refreshFlag;
    static int pendingCode = -1;
    static short[][] gridRects;
    static int noticeX;
    static String noticeText;

    static int taskTab;
    static boolean activityOpen;
    static short[] activityRect;

    static long[] commanderIds;
    static String[] commanderNames;
    static short[] commanderX;
    static short[] commanderY;

    // --- starting the world scene ---

    public static void launch() {
        SceneManager.setLastScene(6);
        SceneManager.setScene(6);
        CityMapPanel.reloadScene();
        start();
    }

    /** Enters the given fief's map through the loading scene (scene 58), as the lease's prompt asks. */
    public static void launch(int targetMode, long targetId) {
        mode = targetMode;
        LoadScene.setSavedTime(targetId);
        LoadScene.enterScene(0);
    }

    /** Opens the world scene with the marching commanders marked at their tile positions. */
    public static void launch(long[] ids, String[] names, short[] xs, short[] ys) {
        commanderIds = ids;
        commanderNames = names;
        commanderX = xs;
        commanderY = ys;
        launch();
    }

    public static void start() {
        status = 0;
        refreshFlag = 1;
        pendingCode = -1;
        activityOpen = false;
        layoutMenus();
    }

    public static void start(int startMode, boolean keepMarkers) {
        start();
        mode = startMode;
        if (!keepMarkers) {
            commanderIds = null;
        }
    }

    /** Back from a battle: to the fief map when it was fought from there (the last scene, which the battle leaves as it was), through the loading scene; else the world map, reloaded and refreshed. */
    public static void resume() {
        if (SceneManager.getLastScene() == 9 || SceneManager.getLastScene() == 13) {
            launch(mode, WorldMapScene.currentMapId);
            return;
        }
        CityMapPanel.reloadScene();
        start();
    }

    // --- layout ---

    public static void layoutMenus() {
        CityMapPanel.layout();
        gridRects = new short[GRID_TEXTS.length][];
        int x = CityMapPanel.gridOriginX;
        int y = CityMapPanel.gridOriginY;
        for (int i = 0; i < gridRects.length; i++) {
            gridRects[i] = new short[] { (short) x, (short) (y + i * (CityMapPanel.iconHeight + 2)),
                    (short) CityMapPanel.iconWidth, (short) CityMapPanel.iconHeight };
        }
    }

    public static void resetMenus() {
        pendingCode = -1;
        status = 0;
        ItemGroups.removeGroup(TASK_KEY, true);
        activityOpen = false;
    }

    public static int[] getTouchArea() {
        if (CityMapPanel.bottomButtonRects == null) {
            layoutMenus();
        }
        short[] task = CityMapPanel.bottomButtonRects[0];
        short[] exit = CityMapPanel.bottomButtonRects[1];
        return new int[] { task[0], task[1], task[2], task[3], exit[0] };
    }

    public static void setMode(int newMode) {
        mode = newMode;
    }

    public static int getStatus() {
        return status;
    }

    /** 1 once after the scene started, so the map asks for fresh data. */
    public static int getRefreshFlag() {
        int flag = refreshFlag;
        refreshFlag = 0;
        return flag;
    }

    /** A tapped grid function as 100 + its index, taken once; -1 when none. */
    public static int getPendingCode() {
        int code = pendingCode;
        pendingCode = -1;
        return code;
    }

    /** The flag image of a country tag; the tree has no tag-to-flag table, so every tag gets the plain flag. */
    public static short getFlagId(String tag) {
        return 1360;
    }

    // --- input ---

    public static void updateShortcuts() {
        if (gridRects == null) {
            layoutMenus();
        }
        for (int i = 0; i < gridRects.length; i++) {
            if (ScriptSystem.applyFlags(1, gridRects[i][0], gridRects[i][1], gridRects[i][2], gridRects[i][3])) {
                pendingCode = 100 + i;
                ScriptSystem.resetCounters();
                return;
            }
        }
    }

    public static void updateNotices() {
        if (noticeText == null && !CityMapPanel.notices.isEmpty()) {
            noticeText = CityMapPanel.notices.elementAt(0);
            CityMapPanel.notices.removeElementAt(0);
            noticeX = screenWidth;
        }
        if (noticeText != null) {
            noticeX -= 2;
            if (noticeX + ScriptGraphics.getTextWidth(noticeText) < 0) {
                noticeText = null;
            }
        }
    }

    /** A tap on the activity icon opens the activity list (scene task 13). */
    public static void updateEvents() {
        if (ScriptData.getLabelCount() > 0 && ScriptSystem.applyFlags(1, 0, lineHeight + 8, CityMapPanel.iconWidth, CityMapPanel.iconHeight)) {
            ScriptSystem.resetCounters();
            WorldMapScene.handleSceneTask(13);
        }
    }

    /** Keypad platforms: fire runs the selected grid function, the soft keys open the task menu or leave. */
    public static void updateSoftKeys() {
        if (ScriptSystem.hasState(65536)) {
            ScriptSystem.resetCounters();
            WorldMapScene.handleSceneTask(6);
        } else if (ScriptSystem.hasState(131072)) {
            ScriptSystem.resetCounters();
            status = 1;
        }
    }

    public static void handleSoftKeys() {
        if (status == 1) {
            status = 0;
            SceneManager.goBackScene();
            return;
        }
        updateShortcuts();
    }

    // --- drawing ---

    public static void drawMode(int drawMode) {
        if (drawMode == 1) {
            BattleScreen.fillRect(BattleScreen.colorTable[2][0], BattleScreen.colorTable[2][1], 0, 0, screenWidth, lineHeight + 6);
        }
    }

    public static void drawTopBar() {
        TipDialog.drawTextOutlined(Role.getName() + "  Lv" + Role.getLevel(), 4, 3, 0xffffff, 0, 0);
        String res = "铜钱" + Role.getCoin() + "  粮食" + Role.getFood();
        TipDialog.drawTextOutlined(res, screenWidth - 4 - ScriptGraphics.getTextWidth(res), 3, 0xffd200, 0, 0);
    }

    public static void drawMenu() {
        if (gridRects == null) {
            layoutMenus();
        }
        for (int i = 0; i < gridRects.length; i++) {
            ScriptResourceApi.drawImage(CityMapPanel.iconIds2[i % CityMapPanel.iconIds2.length], gridRects[i][0], gridRects[i][1], 0);
        }
    }

    public static void drawShortcuts() {
        for (int i = 0; gridRects != null && i < gridRects.length; i++) {
            String text = GRID_TEXTS[i];
            TipDialog.drawTextOutlined(text, gridRects[i][0] + gridRects[i][2] / 2, gridRects[i][1] + gridRects[i][3] - lineHeight, 0xffffff, 0, 17);
        }
    }

    public static void drawNotices() {
        if (noticeText != null) {
            ScriptGraphics.setClip(0, lineHeight + 6, screenWidth, lineHeight + 4);
            BattleScreen.fillRect(0, 40, 0, lineHeight + 6, screenWidth, lineHeight + 4);
            TipDialog.drawTextAt(noticeText, noticeX, lineHeight + 8, 0, 0xffff00);
            ScriptGraphics.setClip(0, 0, screenWidth, screenHeight);
        }
        TipDialog.drawNotice();
    }

    /** The activity icon with the number of entries, and the marching commanders. */
    public static void drawEvents() {
        if (ScriptData.getLabelCount() > 0) {
            ScriptResourceApi.drawImage(CityMapPanel.iconIds2[0], 0, lineHeight + 8, 0);
            TipDialog.drawTextOutlined("" + ScriptData.getLabelCount(), CityMapPanel.iconWidth - 4, lineHeight + 8, 0xff0000, 0xffffff, 0);
        }
        for (int i = 0; commanderIds != null && i < commanderIds.length; i++) {
            int x = commanderX[i] * CityMapPanel.TILE - CityMapPanel.cameraX;
            int y = commanderY[i] * CityMapPanel.TILE - CityMapPanel.cameraY;
            TipDialog.drawTextOutlined(commanderNames[i], x, y, 0x00ff00, 0, 0);
        }
    }

    public static void drawButtons(int taskImage, int exitImage, boolean enabled) {
        int[] area = getTouchArea();
        ScriptResourceApi.drawImage(taskImage, area[0], area[1], 0);
        if (enabled) {
            ScriptResourceApi.drawImage(exitImage, area[4], area[1], 0);
        }
    }

    public static void drawRefreshHint() {
        TipDialog.drawTextOutlined(TextLoader.getText(55, "di_联网获取信息", (String[][]) null), screenWidth / 2,
                lineHeight + 8, 0xffffff, 0, 17);
    }

    public static void drawSoftKeys(int keyMode) {
        int y = screenHeight - lineHeight - 4;
        TipDialog.drawTextOutlined("菜单", 4, y, 0xffffff, 0, 0);
        if (keyMode == 1) {
            String back = BACK_TEXT;
            TipDialog.drawTextOutlined(back, screenWidth - 4 - ScriptGraphics.getTextWidth(back), y, 0xffffff, 0, 0);
        }
    }

    // --- task menu (scene task 6): the grid functions as a list ---

    public static void openTaskPanel(int tab) {
        taskTab = tab;
        status = 1;
    }

    public static void initTaskPanel() {
        int w = screenWidth / 2;
        int h = (lineHeight + 16) * (GRID_TEXTS.length + 1);
        int x = (screenWidth - w) / 2;
        int y = (screenHeight - h) / 2;
        ItemGroups.removeGroup(TASK_KEY, true);
        ItemGroups.addMenuGroup(TASK_KEY, x, y, w, h);
        for (int i = 0; i <= GRID_TEXTS.length; i++) {
            // a row: a text button as wide as the menu, which the group lays out, hit-tests and draws
            CommandBuffer.addCommandWithText(TASK_KEY + i, 8, -1, -1, i < GRID_TEXTS.length ? GRID_TEXTS[i] : BACK_TEXT, w - 16);
            ItemGroups.addItem(TASK_KEY, TASK_KEY + i);
        }
        ItemGroups.setSelectedIndex(TASK_KEY, taskTab);
    }

    /** -1 once the menu is closed (a function was chosen or the last row, close, was). */
    public static int updateTaskPanel() {
        String picked = ItemGroups.moveSelection(TASK_KEY, 3);
        if (picked != null && picked.endsWith("2")) {
            int index = ItemGroups.getSelectedIndex(TASK_KEY);
            status = 0;
            ItemGroups.removeGroup(TASK_KEY, true);
            if (index < GRID_TEXTS.length) {
                pendingCode = 100 + index;
            }
            return -1;
        }
        return 0;
    }

    public static void drawTaskPanel() {
        short[] r = ItemGroups.getGroupRect(TASK_KEY);
        if (r == null) {
            return;
        }
        TipDialog.drawPanel(1, r[0], r[1], r[2], r[3]);
        ItemGroups.drawGroup(TASK_KEY, true, false);
    }

    // --- activity list (scene task 13) ---

    public static void openActivity() {
        activityOpen = true;
        layoutActivity();
    }

    public static void layoutActivity() {
        int w = screenWidth * 3 / 4;
        int h = screenHeight * 3 / 4;
        activityRect = new short[] { (short) ((screenWidth - w) / 2), (short) ((screenHeight - h) / 2), (short) w, (short) h };
        ListManager.removeList(ACTIVITY_KEY);
        ListManager.addList(ACTIVITY_KEY, new short[] { (short) (activityRect[0] + 6), (short) (activityRect[1] + lineHeight + 10),
                (short) (w - 12), (short) (h - lineHeight * 3 - 20) });
        for (int i = 0; i < ScriptData.getLabelCount(); i++) {
            ListManager.appendItem(ACTIVITY_KEY, lineHeight * 2 + 8);
        }
    }

    /** 4 once the list is closed by its close button or the back key. */
    public static int updateActivity() {
        ListManager.updateInput(ACTIVITY_KEY, 3);
        int closeY = activityRect[1] + activityRect[3] - lineHeight - 8;
        if (ScriptSystem.applyFlags(1, activityRect[0], closeY, activityRect[2], lineHeight + 8) || ScriptSystem.hasState(262144)) {
            ScriptSystem.resetCounters();
            activityOpen = false;
            ListManager.removeList(ACTIVITY_KEY);
            return 4;
        }
        return 0;
    }

    public static void drawActivity() {
        if (activityRect == null) {
            return;
        }
        TipDialog.drawPanel(1, activityRect[0], activityRect[1], activityRect[2], activityRect[3]);
        TipDialog.drawTextOutlined("活动", screenWidth / 2, activityRect[1] + 4, 0xffd200, 0, 17);
        short[] stats = ListManager.getStats(ACTIVITY_KEY);
        int cursor = ListManager.getCursor(ACTIVITY_KEY);
        ScriptGraphics.setClip(stats[0], stats[1], stats[2], stats[3]);
        for (int i = 0; i < ScriptData.getLabelCount(); i++) {
            int y = stats[1] + ListManager.itemOffset(ACTIVITY_KEY, i) - stats[4];
            TipDialog.drawPanel(i == cursor ? 6 : 5, stats[0], y, stats[2], lineHeight * 2 + 6);
            TipDialog.drawTextAt(ScriptData.getLabel(i), stats[0] + 4, y + 2, 0, 0xffd200);
            long left = ScriptData.getTimeoutRemaining(i);
            TipDialog.drawTextAt(ScriptData.getDescription(i) + (left > 0 ? "  " + TipDialog.formatDuration(left / 1000) : ""),
                    stats[0] + 4, y + lineHeight + 4, 0, 0xffffff);
        }
        ScriptGraphics.setClip(0, 0, screenWidth, screenHeight);
        TipDialog.drawCenteredText(activityRect[0] + 8, activityRect[1] + activityRect[3] - lineHeight - 8, 8, activityRect[2] - 16,
                BACK_TEXT, true);
    }
}
