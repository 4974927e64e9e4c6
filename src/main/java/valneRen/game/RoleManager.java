package valneRen.game;

import scriptAPI.api.DataStore;
import scriptAPI.api.ScriptGraphics;
import scriptAPI.api.ScriptResourceApi;
import scriptAPI.api.ScriptSystem;
import scriptAPI.api.ScriptUtil;
import valneRen.SceneManager;
import valneRen.data.PageData2;
import valneRen.data.PageData3;
import valneRen.data.Role;
import valneRen.data.RoleTable;
import valneRen.game.comUI.ListManager;
import valneRen.game.comUI.TabBar;
import valneRen.net.PacketBuffer;

/**
 * The role screen (scene 42, tab bar "role"): the role's information, its item bag (use, drop),
 * its statuses, its treasures, the renaming and the depot space; the message box that many
 * screens open through it (setupItemPanel, answered by handleSelectorTouch: 1 confirm,
 * 0 cancel, -1 open); the pages of the manage tab of the city menu for the city's lord (its fiefs,
 * one expelled; its talent, raised; its tax rate; its garrison, sent off, recalled or stationed;
 * its announcement and the notice's flag; the city handed to another account), each of which
 * sends its request; and the resource information panel of the expedition page.
 * Per frame: run() takes input (0 once the scene is left), draw() (drawMainMenu, which
 * BattleScreen.drawCurrentScreen calls for scene 42) draws.
 * Requests: 4416 status list, 4418 set status (short id), 4420 use item (long target, short item,
 * short count), 4424 rename (UTF), 4448 depot space, 4355 drop item (short item, short count);
 * each answer starts with a result byte and a failure carries its reason.
 */
public class RoleManager {
    static int screenWidth = ScriptUtil.getScreenWidth();
    static int screenHeight = ScriptUtil.getScreenHeight();
    static int lineHeight = ScriptGraphics.getLineHeight();
    static final String TAB_KEY = "role";
    static final String LIST_KEY = "rolelist";
    static final String[] TAB_TEXTS = { "信息", "道具", "状态", "宝物", "改名" };
    static final int ROW_H = lineHeight + 10;

    // --- role screen ---
    public static int currentPage;
    public static int pendingAction;
    public static int fiefAction;
    public static int menuState;
    public static int selectedTab;
    public static boolean roleDirty;
    public static long General_FiefId = -1L;
    public static int currentItemId;
    public static int fiefResult;
    public static boolean RefershFlag;
    static short[] rect;
    static boolean listOpen;
    static short[] statusIds = new short[0];
    static String[] statusNames = new String[0];
    static long[] statusTimes = new long[0];
    static short depotSpace;
    /** a row of the list was tapped, and its confirm is still to come */
    static boolean rowTapped;

    // --- message box ---
    static boolean messageOpen;
    static String messageText = "";
    static short messageTitle;
    static short messageConfirm;
    static boolean messageTwoButtons;
    static short[] messageRect;
    public static String resultMessage = "";
    public static boolean resultSuccess;

    // --- city detail pages (CityPanel) ---
    public static int cityDetailState;
    public static boolean cityDetailOpen;
    public static boolean cityPanelFlag;
    public static boolean cityPanelOpen;
    public static int cityState;
    public static boolean hasCityEntries;
    public static String[] homeNameInput = new String[] { "" };
    public static int memberCount;
    public static boolean levyPending;
    public static boolean levyRefresh;
    public static int actionType;
    public static boolean autoReturn;
    public static boolean fiefReady;
    public static int roleCityFilter;
    public static boolean roleCityReady;
    public static boolean roleGuardOpen;
    public static boolean roleReady;
    public static int roleSortMode;
    public static boolean wallDataChanged;
    static String[] cityLines = new String[0];
    /** the tax rate sent, its reply awaited (showUpgradeResult sets autoReturn on success) */
    static boolean taxSent;

    // ===================== role screen (scene 42) =====================

    public static void init() {
        rect = new short[] { 5, 5, (short) (screenWidth - 10), (short) (screenHeight - 10) };
        TabBar.removeTab(TAB_KEY);
        if (TabBar.addTab(TAB_KEY, new short[] { (short) (rect[0] + 6), (short) (rect[1] + 4), (short) (rect[2] - 12), (short) (lineHeight + 12) })) {
            for (int i = 0; i < TAB_TEXTS.length; i++) {
                TabBar.addItem(TAB_KEY, null, TAB_TEXTS[i]);
            }
        }
        currentPage = 0;
        pendingAction = 0;
        menuState = 0;
        messageOpen = false;
        depotSpace = (short) RoleTable.getCountA(); // the bag's first counter; an expansion's reply sets it after
        setMainMenuPanel(0);
    }

    public static void setMainMenuPanel(int tab) {
        selectedTab = tab;
        TabBar.setSelectedIndex(TAB_KEY, tab);
        if (tab == 1 || tab == 3) {
            openList();
        } else if (tab == 2) {
            PacketBuffer.addPacket((short) 4416, new byte[0]);
        }
    }

    public static void setTab(int tab) {
        selectedTab = tab;
        TabBar.setSelectedIndex(TAB_KEY, tab);
    }

    /** The treasures: the items of the bag's treasure kind (3). */
    public static void initTreasureList() {
        selectedTab = 3;
        openList();
    }

    static short[] listItems() {
        return selectedTab == 3 ? RoleTable.getRoleIdsByKind(3) : RoleTable.getRoleIds();
    }

    /** The item list (the bag, or the treasures), also shown over the fief map. */
    public static void openList() {
        if (rect == null) {
            init();
        }
        short[] items = listItems();
        ListManager.removeList(LIST_KEY);
        ListManager.addList(LIST_KEY, new short[] { (short) (rect[0] + 8), (short) (rect[1] + lineHeight + 24), (short) (rect[2] - 16),
                (short) (rect[3] - lineHeight * 2 - 50) });
        for (int i = 0; items != null && i < items.length; i++) {
            ListManager.appendItem(LIST_KEY, ROW_H);
        }
        listOpen = true;
    }

    /** The list again, after an item was used or dropped, on the row picked (or the last one left). */
    static void reopenList() {
        int cursor = ListManager.getCursor(LIST_KEY);
        openList();
        ListManager.setCursor(LIST_KEY, Math.min(cursor, ListManager.getItemCount(LIST_KEY) - 1));
    }

    static int buttonsY() {
        return rect[1] + rect[3] - ROW_H - 6;
    }

    /** The list's input: a row is used with the first button, dropped with the second; 0 once closed. */
    public static int updateList() {
        if (!listOpen) {
            return 0;
        }
        // key 23 on a row (ListManager's confirm) is the highlighted 使用's; a tap only picks the row
        // (the confirm that the list gives after the tap's press delay is dropped)
        int r = ListManager.updateInput(LIST_KEY, 3);
        boolean confirmed = r >= ListManager.RESULT_OFFSET && !rowTapped;
        rowTapped = r <= -100 || rowTapped && r < ListManager.RESULT_OFFSET;
        int third = (rect[2] - 16) / 3;
        int x = rect[0] + 8;
        int by = buttonsY();
        short[] items = listItems();
        int cursor = ListManager.getCursor(LIST_KEY);
        boolean valid = items != null && cursor >= 0 && cursor < items.length;
        if ((ScriptSystem.applyFlags(1, x, by, third - 4, ROW_H) || confirmed) && valid) {
            ScriptSystem.resetCounters();
            DataStore.openOutput("reqUseItem");
            DataStore.writeLong("reqUseItem", Role.getId());
            DataStore.writeShort("reqUseItem", items[cursor]);
            DataStore.writeShort("reqUseItem", (short) 1);
            byte[] data = DataStore.getOutputBytes("reqUseItem");
            DataStore.closeOutput("reqUseItem");
            PacketBuffer.addPacket((short) 4420, data);
        } else if (ScriptSystem.applyFlags(1, x + third, by, third - 4, ROW_H) && valid) {
            ScriptSystem.resetCounters();
            DataStore.openOutput("reqThingDrop");
            DataStore.writeShort("reqThingDrop", items[cursor]);
            DataStore.writeShort("reqThingDrop", (short) 1);
            byte[] data = DataStore.getOutputBytes("reqThingDrop");
            DataStore.closeOutput("reqThingDrop");
            PacketBuffer.addPacket((short) 4355, data);
        } else if (ScriptSystem.applyFlags(1, x + third * 2, by, third - 4, ROW_H) || ScriptSystem.hasState(262144)) {
            ScriptSystem.resetCounters();
            listOpen = false;
            ListManager.removeList(LIST_KEY);
            return 0;
        }
        return -1;
    }

    public static void drawList() {
        if (!listOpen) {
            return;
        }
        TipDialog.drawPanel(1, rect[0], rect[1], rect[2], rect[3]);
        drawListBody();
    }

    static void drawListBody() {
        drawListRows();
        int third = (rect[2] - 16) / 3;
        String[] labels = { "使用", "丢弃", "返回" };
        for (int i = 0; i < 3; i++) {
            TipDialog.drawCenteredText(rect[0] + 8 + third * i, buttonsY(), 8, third - 4, labels[i], i == 0);
        }
    }

    static void drawListRows() {
        short[] items = listItems();
        short[] s = ListManager.getStats(LIST_KEY);
        if (items == null || s == null) {
            return;
        }
        short[] counts = selectedTab == 3 ? RoleTable.getRoleValuesByKind(3) : RoleTable.getRoleValues();
        int cursor = ListManager.getCursor(LIST_KEY);
        ScriptGraphics.setClip(s[0], s[1], s[2], s[3]);
        for (int i = 0; i < items.length; i++) {
            int y = s[1] + ListManager.itemOffset(LIST_KEY, i) - s[4];
            TipDialog.drawPanel(i == cursor ? 6 : 5, s[0], y, s[2], ROW_H - 2);
            TipDialog.drawTextAt(PageData2.getName(items[i]) + " x" + (counts != null && i < counts.length ? counts[i] : 0), s[0] + 6, y + 4, 0, 0xffffff);
        }
        ScriptGraphics.setClip(0, 0, screenWidth, screenHeight);
    }

    /** Scene 42 input; 0 once the scene is left. */
    public static int run() {
        if (rect == null) {
            init();
        }
        if (messageOpen) {
            handleSelectorTouch();
            return -1;
        }
        if (selectedTab == 1 || selectedTab == 3) {
            if (updateList() == 0) {
                SceneManager.goBackScene();
                return 0;
            }
        } else if (ScriptSystem.applyFlags(1, rect[0] + rect[2] / 3, buttonsY(), rect[2] / 3, ROW_H) || ScriptSystem.hasState(262144)) {
            ScriptSystem.resetCounters();
            SceneManager.goBackScene();
            return 0;
        } else if (selectedTab == 4 && ScriptSystem.applyFlags(1, rect[0] + 10, rect[1] + lineHeight + 24, rect[2] - 20, ROW_H)) {
            ScriptSystem.resetCounters();
            ScriptSystem.createLabel("rolename", TAB_TEXTS[4], ScriptSystem.getLabelWithDefault("rolename", Role.getName()), 0, 0, 16, 0, false);
        } else if (selectedTab == 4 && ScriptSystem.applyFlags(1, rect[0] + 8, rect[1] + lineHeight * 4 + 30, rect[2] - 16, ROW_H)) {
            ScriptSystem.resetCounters();
            String name = ScriptSystem.getLabelWithDefault("rolename", "");
            if (name.length() > 0) {
                DataStore.openOutput("reqRename");
                DataStore.writeUTF("reqRename", name);
                byte[] data = DataStore.getOutputBytes("reqRename");
                DataStore.closeOutput("reqRename");
                PacketBuffer.addPacket((short) 4424, data);
            }
        } else if (selectedTab == 2) {
            short[] s = { (short) (rect[0] + 10), (short) (rect[1] + lineHeight + 24), (short) (rect[2] - 20) };
            for (int i = 0; s != null && i < statusIds.length; i++) {
                if (ScriptSystem.applyFlags(1, s[0], s[1] + i * ROW_H, s[2], ROW_H - 2)) {
                    ScriptSystem.resetCounters();
                    DataStore.openOutput("reqRoleStatusSet");
                    DataStore.writeShort("reqRoleStatusSet", statusIds[i]);
                    byte[] data = DataStore.getOutputBytes("reqRoleStatusSet");
                    DataStore.closeOutput("reqRoleStatusSet");
                    PacketBuffer.addPacket((short) 4418, data);
                }
            }
        } else if (selectedTab == 0 && ScriptSystem.applyFlags(1, rect[0] + 8, rect[1] + lineHeight * 6 + 40, rect[2] - 16, ROW_H)) {
            ScriptSystem.resetCounters();
            PacketBuffer.addPacket((short) 4448, new byte[0]);
        }
        TabBar.handleInput(TAB_KEY, 3);
        int tab = TabBar.getSelectedIndex(TAB_KEY);
        if (tab >= 0 && tab != selectedTab) {
            setMainMenuPanel(tab);
        }
        return -1;
    }

    public static void draw() {
        drawMainMenu();
    }

    public static void drawMainMenu() {
        if (rect == null) {
            return;
        }
        TipDialog.drawPanel(1, rect[0], rect[1], rect[2], rect[3]);
        TabBar.render(TAB_KEY);
        int x = rect[0] + 10;
        int y = rect[1] + lineHeight + 24;
        if (selectedTab == 0) {
            String[] lines = { Role.getName() + "  Lv" + Role.getLevel(), "铜钱 " + Role.getCoin(), "粮食 " + Role.getFood(),
                    "仓库 " + depotSpace };
            for (int i = 0; i < lines.length; i++) {
                TipDialog.drawTextAt(lines[i], x, y + i * (lineHeight + 4), 0, 0xffffff);
            }
            TipDialog.drawCenteredText(x - 2, rect[1] + lineHeight * 6 + 40, 8, rect[2] - 16, "扩充仓库", false);
        } else if (selectedTab == 1 || selectedTab == 3) {
            drawListBody();
        } else if (selectedTab == 2) {
            for (int i = 0; i < statusIds.length; i++) {
                TipDialog.drawTextAt(statusNames[i] + "  " + TipDialog.formatDuration(statusTimes[i] / 1000), x, y + i * ROW_H, 0, 0xffffff);
            }
        } else if (selectedTab == 4) {
            TipDialog.drawInputField(x, y, rect[2] - 20, ROW_H, ScriptSystem.getLabelWithDefault("rolename", Role.getName()), true);
            TipDialog.drawCenteredText(x - 2, rect[1] + lineHeight * 4 + 30, 8, rect[2] - 16, "改名", false);
        }
        if (selectedTab != 1 && selectedTab != 3) {
            TipDialog.drawCenteredText(rect[0] + rect[2] / 3, buttonsY(), 8, rect[2] / 3, "返回", true);
        }
        drawInfoPanel();
    }

    public static void resetSelection() {
        ListManager.setCursor(LIST_KEY, 0);
    }

    /** A message of the general flow, shown in the role screen's message box. */
    public static void showNotice(String message) {
        setupItemPanel(message, (short) 0, null, null, (short) 0, false);
    }

    public static void destroy() {
        ListManager.removeList(LIST_KEY);
        TabBar.removeTab(TAB_KEY);
        rect = null;
        listOpen = false;
        messageOpen = false;
        statusIds = new short[0];
        statusNames = new String[0];
        statusTimes = new long[0];
    }

    // ===================== replies =====================

    static boolean failed(String handle) {
        TipDialog.setTipVisible(false);
        if (DataStore.readByte(handle) != 0) {
            TipDialog.showTip(DataStore.readUTF(handle));
            return true;
        }
        return false;
    }

    /** byte result, byte count, then short id, UTF name, long time left each. */
    public static void reqRoleStatusListResult(String handle) {
        if (failed(handle)) {
            return;
        }
        int n = DataStore.readByte(handle);
        statusIds = new short[n];
        statusNames = new String[n];
        statusTimes = new long[n];
        for (int i = 0; i < n; i++) {
            statusIds[i] = DataStore.readShort(handle);
            statusNames[i] = DataStore.readUTF(handle);
            statusTimes[i] = DataStore.readLong(handle);
        }
    }

    /** byte result, UTF message. */
    public static void reqRoleStatusSetResult(String handle) {
        if (!failed(handle)) {
            TipDialog.showTip(DataStore.readUTF(handle));
            PacketBuffer.addPacket((short) 4416, new byte[0]);
        }
    }

    /** byte result, short item, short count left, UTF message. */
    public static void reqUseItemResult(String handle) {
        if (failed(handle)) {
            return;
        }
        short item = DataStore.readShort(handle);
        RoleTable.setRoleValue(item, DataStore.readShort(handle));
        TipDialog.showTip(DataStore.readUTF(handle));
        if (listOpen) {
            reopenList();
        }
    }

    /** byte result, short item, short count left. */
    public static void reqThingDropResult(String handle) {
        if (failed(handle)) {
            return;
        }
        short item = DataStore.readShort(handle);
        RoleTable.setRoleValue(item, DataStore.readShort(handle));
        if (listOpen) {
            reopenList();
        }
    }

    /** byte result, UTF new name. */
    public static void reqRoleRenameResult(String handle) {
        if (!failed(handle)) {
            Role.setName(DataStore.readUTF(handle));
            roleDirty = true;
        }
    }

    /** byte result, short depot space. */
    public static void reqDepotSpaceUpResult(String handle) {
        if (!failed(handle)) {
            depotSpace = DataStore.readShort(handle);
        }
    }

    // ===================== message box =====================

    /** A message with a title image and a confirm image; withCancel adds the cancel button. */
    public static void setupItemPanel(String text, short titleImage, String[] labels, short[] icons, short confirmImage, boolean withCancel) {
        messageText = text == null ? "" : text;
        messageTitle = titleImage;
        messageConfirm = confirmImage;
        messageTwoButtons = withCancel;
        int w = screenWidth * 2 / 3;
        int h = TipDialog.getTextHeight(messageText, w - 20) + ROW_H * 2 + 30;
        messageRect = new short[] { (short) ((screenWidth - w) / 2), (short) ((screenHeight - h) / 2), (short) w, (short) h };
        messageOpen = true;
    }

    /** The result of an operation of the city flow (resultMessage), shown as a tip over the page the player is on. */
    public static void showResult() {
        TipDialog.showTip(resultMessage);
    }

    /** 1 confirmed, 0 cancelled (or nothing open), -1 while open. */
    public static int handleSelectorTouch() {
        if (!messageOpen) {
            return 0;
        }
        int by = messageRect[1] + messageRect[3] - ROW_H - 6;
        int half = (messageRect[2] - 16) / 2;
        int x = messageRect[0] + 8;
        int okW = messageTwoButtons ? half - 4 : messageRect[2] - 16;
        if (ScriptSystem.applyFlags(1, x, by, okW, ROW_H) || ScriptSystem.hasState(65536)) {
            ScriptSystem.resetCounters();
            messageOpen = false;
            return 1;
        }
        if ((messageTwoButtons && ScriptSystem.applyFlags(1, x + half, by, half - 4, ROW_H)) || ScriptSystem.hasState(262144)) {
            ScriptSystem.resetCounters();
            messageOpen = false;
            return 0;
        }
        return -1;
    }

    public static void drawInfoPanel() {
        if (!messageOpen) {
            return;
        }
        TipDialog.drawPanel(1, messageRect[0], messageRect[1], messageRect[2], messageRect[3]);
        if (messageTitle > 0) {
            setTitleId(messageTitle);
        }
        TipDialog.drawTextBox(messageText, 0xffffff, 0, messageRect[0] + 10, messageRect[1] + ROW_H, messageRect[2] - 20, messageRect[3] - ROW_H * 2 - 10);
        int by = messageRect[1] + messageRect[3] - ROW_H - 6;
        int half = (messageRect[2] - 16) / 2;
        int x = messageRect[0] + 8;
        if (messageTwoButtons) {
            TipDialog.drawCenteredFrame(x, by, 8, half - 4, messageConfirm, true);
            TipDialog.drawCenteredFrame(x + half, by, 8, half - 4, 2547, false);
        } else {
            TipDialog.drawCenteredFrame(x, by, 8, messageRect[2] - 16, messageConfirm > 0 ? messageConfirm : 2570, true);
        }
    }

    /** Draws a title image centred over the open panel (or the top of the screen). */
    public static void setTitleId(short imageId) {
        int top = messageOpen ? messageRect[1] + 4 : 4;
        ScriptResourceApi.drawImage(imageId, (screenWidth - ScriptResourceApi.getImageWidth(imageId, 0)) / 2, top, 0);
    }

    public static void setTitleText(String text) {
        int top = messageOpen ? messageRect[1] + 4 : 4;
        TipDialog.drawTextOutlined(text, screenWidth / 2, top, 0xffd200, 0, 17);
    }

    // ===================== city detail pages =====================

    static void openCityPage(int state, String[] lines) {
        cityDetailState = state;
        cityDetailOpen = true;
        cityLines = lines == null ? new String[0] : lines;
        if (rect == null) {
            rect = new short[] { 5, 5, (short) (screenWidth - 10), (short) (screenHeight - 10) };
        }
        ListManager.removeList(LIST_KEY);
        ListManager.addList(LIST_KEY, new short[] { (short) (rect[0] + 8), (short) (rect[1] + lineHeight + 24), (short) (rect[2] - 16),
                (short) (rect[3] - lineHeight * 2 - 50) });
        for (int i = 0; i < cityLines.length; i++) {
            ListManager.appendItem(LIST_KEY, ROW_H);
        }
    }

    public static void initCityPanel() {
        cityPanelOpen = true;
        cityDetailOpen = false;
        hasCityEntries = false;
    }

    /** The fiefs of the city, to expel one (CityPanel's member list). */
    public static void initExpelFiel() {
        openCityPage(30, CityPanel.memberNames);
    }

    public static void initExpelList() {
        openCityPage(31, CityPanel.memberNames);
    }

    /** The city's garrison: a row is sent off, or recalled when it is one of the player's generals; 驻防 stations the idle ones. */
    public static void initGarriManage() {
        openCityPage(60, BattleView.garrisonNames);
    }

    /** The talents (production kinds) of a city; the city's own shows its level and what raising it costs. */
    public static void initTalent() {
        openCityPage(40, talentLines());
    }

    static String[] talentLines() {
        long city = CityPanel.lastTick;
        String[] lines = new String[3];
        for (int i = 0; i < lines.length; i++) {
            lines[i] = valneRen.data.CityTable.getCategoryName(i + 1) + (valneRen.data.CityTable.getWeight(city) == i + 1
                    ? "  Lv" + valneRen.data.CityTable.getCategory(city) + "  铜钱 " + valneRen.data.CityTable.getIncome(city) : "");
        }
        return lines;
    }

    /** The announcement (typed in the "announce" label) and its flag. */
    public static void initAnnounce() {
        openCityPage(61, new String[] { CityPanel.announceText, "标记 " + roleCityFilter });
    }

    /** Handing the city on: the name of the account it goes to is typed in. */
    public static void initHomeDown() {
        openCityPage(80, new String[] { homeNameInput[0] });
        ScriptSystem.createLabel("homename", "让贤", homeNameInput[0], 0, 0, 16, 0, false);
    }

    static void waitTip() {
        TipDialog.showTipAndActivate(valneRen.data.TextLoader.getText(2404, "di_联网请求数据中", (String[][]) null));
    }

    /** The tax rate's adjust dialog (CityPanel.showUpgradeDialog): its value is sent, and the page closes on its reply. */
    static int runTaxRate() {
        if (taxSent) {
            taxSent = false;
            if (autoReturn) {
                autoReturn = false;
                cityDetailState = 0;
                return 0;
            }
            CityPanel.showUpgradeDialog();
        }
        long value = CountryScreen.fetchDonateResult();
        if (value == -100L) {
            cityDetailState = 0;
            return 0;
        }
        if (value >= 0L) {
            CityPanel.requestResetTax(CityPanel.lastTick, null, (int) value);
            taxSent = true;
            waitTip();
        }
        return -1;
    }

    /** A confirmed row (a tap, then its confirm; or key 23) on the page: its request. */
    static void pickCityRow(int row) {
        long city = CityPanel.lastTick;
        if (cityDetailState == 30 || cityDetailState == 31) {
            CityPanel.requestExpelFief(city, null, CityPanel.memberIds[row]);
            waitTip();
        } else if (cityDetailState == 40) {
            if (valneRen.data.CityTable.getWeight(city) == row + 1) {
                CityPanel.requestCityTraitLevelUp(city, null);
                waitTip();
            }
        } else if (cityDetailState == 60) {
            long id = BattleView.garrisonIds[row];
            if (valneRen.data.GeneralCache.indexOfEntry(0, id) >= 0) {
                CityPanel.sendForceRecallReq(id, null, city);
            } else {
                CityPanel.sendForceExpel(city, null, id);
            }
            waitTip();
        } else if (cityDetailState == 61 && row == 0) {
            ScriptSystem.createLabel("announce", valneRen.data.TextLoader.getText(225, "di_标题编辑公告", null), CityPanel.announceText, 0, 0, 15, 0, false);
        } else if (cityDetailState == 61) {
            roleCityFilter = roleCityFilter == 0 ? 1 : 0;
            cityLines[1] = "标记 " + roleCityFilter;
            CityPanel.requestCityResidePermission(city, null, roleCityFilter);
        } else if (cityDetailState == 80 && homeNameInput[0].length() == 0) {
            ScriptSystem.createLabel("homename", "让贤", homeNameInput[0], 0, 0, 16, 0, false);
        } else if (cityDetailState == 80) {
            CityPanel.screenMode = 75; // the confirm tip (CityPanel.runScreenState)
            TipDialog.showTipWithType("让贤 " + homeNameInput[0] + "?", 0);
        }
    }

    /** The player's idle generals, stationed in the city by the garrison page's 驻防. */
    static long[] idleGenerals() {
        long[] ids = valneRen.data.GeneralCache.getValidIds(0);
        int n = 0;
        for (int i = 0; ids != null && i < ids.length; i++) {
            if (valneRen.data.GeneralCache.getSlotAh(0, valneRen.data.GeneralCache.indexOfEntry(0, ids[i])) == 0) {
                ids[n++] = ids[i];
            }
        }
        long[] idle = new long[n];
        System.arraycopy(ids, 0, idle, 0, n);
        return idle;
    }

    /** 0 when the page is left, -1 while open; a confirmed row sends the page's request. */
    public static int runCityDetail() {
        if (cityDetailState == 50) {
            return runTaxRate();
        }
        if (!cityDetailOpen) {
            return 0;
        }
        if (cityDetailState == 80) {
            homeNameInput[0] = ScriptSystem.getLabelWithDefault("homename", homeNameInput[0]);
            cityLines[0] = homeNameInput[0];
        } else if (cityDetailState == 61 && ScriptSystem.getLabel("announce").length() > 0) {
            cityLines[0] = ScriptSystem.getLabel("announce");
            ScriptSystem.removeLabel("announce");
            CityPanel.sendModifyNotice(CityPanel.lastTick, null, cityLines[0]);
            waitTip();
        } else if (cityDetailState == 40 && wallDataChanged) {
            wallDataChanged = false;
            cityLines = talentLines();
        } else if (cityDetailState == 60 && cityLines != BattleView.garrisonNames) {
            initGarriManage();
        }
        int r = ListManager.updateInput(LIST_KEY, 3) - ListManager.RESULT_OFFSET;
        if (r >= 0 && r < cityLines.length) {
            pickCityRow(r);
            return -1;
        }
        if (cityDetailState == 60 && ScriptSystem.applyFlags(1, rect[0] + 8, buttonsY(), rect[2] / 3 - 12, ROW_H)) {
            ScriptSystem.resetCounters();
            long[] idle = idleGenerals();
            if (idle.length > 0) {
                CityPanel.sendCityGarrison(CityPanel.lastTick, null, idle);
                waitTip();
            }
        } else if (ScriptSystem.applyFlags(1, rect[0] + rect[2] / 3, buttonsY(), rect[2] / 3, ROW_H) || ScriptSystem.hasState(262144)) {
            ScriptSystem.resetCounters();
            cityDetailOpen = false;
            return 0;
        }
        return -1;
    }

    public static void drawCityDetail() {
        if (cityDetailState == 50 && !cityDetailOpen) {
            CountryScreen.drawAdjustPanel();
            return;
        }
        if (!cityDetailOpen) {
            return;
        }
        TipDialog.drawPanel(1, rect[0], rect[1], rect[2], rect[3]);
        short[] s = ListManager.getStats(LIST_KEY);
        int cursor = ListManager.getCursor(LIST_KEY);
        for (int i = 0; s != null && i < cityLines.length; i++) {
            int y = s[1] + ListManager.itemOffset(LIST_KEY, i) - s[4];
            TipDialog.drawPanel(i == cursor ? 6 : 5, s[0], y, s[2], ROW_H - 2);
            TipDialog.drawTextAt(cityLines[i] == null ? "" : cityLines[i], s[0] + 6, y + 4, 0, 0xffffff);
        }
        if (cityDetailState == 60) {
            TipDialog.drawCenteredText(rect[0] + 8, buttonsY(), 8, rect[2] / 3 - 12, "驻防", false);
        }
        TipDialog.drawCenteredText(rect[0] + rect[2] / 3, buttonsY(), 8, rect[2] / 3, "返回", true);
    }

    // ===================== resource information panel (expedition page) =====================

    static boolean infoOpen;

    public static void initInfoResoPanel() {
        long[] ids = PageData3.getPageIds();
        String[] lines = new String[ids == null ? 0 : ids.length];
        for (int i = 0; i < lines.length; i++) {
            lines[i] = PageData3.describeEntry(i);
        }
        openCityPage(cityDetailState, lines);
        cityDetailOpen = false;
        infoOpen = true;
    }

    /** Rebuilds the panel's rows from the pages just loaded. */
    public static void initTabInfo() {
        if (infoOpen) {
            initInfoResoPanel();
        }
    }

    /** 0 once the panel is closed, -1 while it shows. */
    public static int runInfoResoPanel() {
        if (!infoOpen) {
            return 0;
        }
        ListManager.updateInput(LIST_KEY, 3);
        if (ScriptSystem.applyFlags(1, rect[0] + rect[2] / 3, buttonsY(), rect[2] / 3, ROW_H) || ScriptSystem.hasState(262144)) {
            ScriptSystem.resetCounters();
            infoOpen = false;
            return 0;
        }
        return -1;
    }

    public static void drawInfoResoPanel() {
        if (!infoOpen) {
            return;
        }
        cityDetailOpen = true;
        drawCityDetail();
        cityDetailOpen = false;
    }
}
