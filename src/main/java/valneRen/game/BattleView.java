package valneRen.game;

import scriptAPI.api.DataStore;
import scriptAPI.api.ScriptGraphics;
import scriptAPI.api.ScriptSystem;
import scriptAPI.api.ScriptUtil;
import valneRen.SceneManager;
import valneRen.data.BuildingTable;
import valneRen.data.GeneralCache;
import valneRen.data.PageDataStore;
import valneRen.data.CityTable;
import valneRen.data.TextLoader;
import valneRen.game.comUI.ItemGroups;
import valneRen.game.comUI.ListManager;
import valneRen.game.comUI.PanelManager;
import valneRen.game.comUI.TabBar;
import valneRen.net.PacketBuffer;

/**
 * The fief view (scene 12, reached under two names in the first commit): one fief with its tabs ("fTab": 0 the
 * fief, 1 its buildings, whose rows open a building's detail, 2 the generals page that ProfileSync runs, and the
 * tabs that the map's drill ground (3), wounded camp (4) and prison camp (5) open, the last the fief's captured
 * generals in ProfileSync's prison list), and the panels that the fief and city screens open
 * over it: the item-use panel (a list of items, or a buy page when none is held, sending the
 * request code it was opened with), the pickers (a fief or a city, the members of a city, a
 * general, an entry), the garrison tab of the city menu, the building detail, and the
 * illustration. The replies to the fief's requests (-32256 to -32184, -32512, -32510, -7600)
 * carry a result byte; a fief operation then carries the fief's slots
 * (PageDataStore.loadEntryFromStream), a general operation the general's entry
 * (GeneralCache.updateEntry), and a failure its reason.
 * Per frame: update() takes input, updateView() draws (BattleScreen.drawCurrentScreen).
 */
public class BattleView {
    static int screenWidth = ScriptUtil.getScreenWidth();
    static int screenHeight = ScriptUtil.getScreenHeight();
    static int lineHeight = ScriptGraphics.getLineHeight();
    static final String TAB_KEY = "fTab";
    static final String[] TAB_TEXTS = { "内政", "建筑", "将领", "训练", "伤兵", "监狱" };
    static final int TAB_BUILDINGS = 1;
    static final int TAB_GENERALS = 2;
    static final int TAB_PRISON = 5;
    /** the buildings tab's rows, one a slot of the fief */
    static final String SLOTS_KEY = "fSlots";
    static final int ROW_H = lineHeight + 10;

    // --- the fief view ---
    static long mapId = -1L;
    static int tab;
    public static int viewState;
    public static int activeState;
    public static int tabState;
    public static int viewMode;
    public static int targetType;
    public static int targetLevel;
    public static int screenState;
    public static int pendingState;
    public static int savedState;
    public static int stateTexts;
    public static int returnMode;
    public static int pendingAction2;
    public static int panelMode;
    public static short[] panelBounds;
    public static short[] frameBounds;
    public static short[] panelRect;
    public static int defaultTipFlag = lineHeight + 12;
    public static long roleKey = -1L;
    public static long[] inputValues = new long[1];
    public static int inputIndex;
    public static long rewardAmount;
    public static long rewardAmountAlt;

    // --- item-use panel ---
    static boolean propOpen;
    static short[] propItems = new short[0];
    public static int lastCommand;
    public static int menuCursor2;
    static int propPage = -1;
    static short[] propRect;

    // --- pickers ---
    static final String PICK_KEY = "bvPicker";
    static int pickerKind;
    static long[] pickerIds = new long[0];
    static String[] pickerNames = new String[0];
    static int pickerResult = -1;
    static short[] pickerRect;
    public static long[] targetIds = new long[0];
    public static int selectedIndex;
    public static long[] heroIds = new long[0];
    public static int heroIndex;
    static long selectedHeroId = -1L;
    public static long[] entryIds = new long[0];
    public static long[] entryKinds = new long[0];
    public static long[] generalIds = new long[0];
    public static int selectedEntry;

    // --- city garrison tab (filled by CityPanel.loadTerritoryData) ---
    public static int countryId;
    public static int stateId;
    public static int regionId;
    public static byte ownerPost;
    public static byte occupyFlag;
    public static long[] garrisonIds = new long[0];
    public static String[] garrisonNames = new String[0];
    public static int[] garrisonLeaders = new int[0];
    public static byte[] garrisonTypes = new byte[0];
    public static byte[] garrisonTakeover = new byte[0];
    public static int[] garrisonPending = new int[0];
    public static long[] receiverIds = new long[0];
    public static String[] receiverNames = new String[0];
    public static byte[] garrisonStates = new byte[0];
    public static String[] garrisonDescs = new String[0];
    public static String[] garrisonList;
    public static short[] garrisonRect;
    public static int garrisonWidth;
    public static int garrisonHeight;
    public static int garrisonItemHeight = lineHeight * 2 + 8;
    public static int titleHeight = lineHeight;
    public static int itemHeight = lineHeight * 2 + 8;
    public static int cityMapWidth;
    public static int cityMapHeight;
    static int garrisonMode;

    // --- building detail and guided build panel ---
    /** the detail's place (its slot type): a building's removal moves the slots after it in the fief's list */
    static int detailSlot = -1;
    static boolean detailOpen;
    /** the detail's rows: the request each sends (4608 build, 4610 upgrade, 4612 demolish, 4614 recruit troops), its kind or soldier */
    static int[] detailCodes = new int[0];
    static int[] detailArgs = new int[0];
    static String[] detailNames = new String[0];
    /** the soldier whose count is being typed, and the most that coin, food and population allow */
    static int recruitSoldier = -1;
    static int recruitMax;
    public static int panelId;
    public static int panelKind;
    public static short[] stateTable = new short[] { 0 };
    public static int stateIndex;
    static int panelSlotType;
    static int panelState;

    // --- item source ---
    static short sourceCode = -1;

    // --- battle watch ---
    static long battleId = -1L;
    static int battleMode;

    // ===================== the fief view (scene 12) =====================

    public static void reset() {
        viewState = 0;
        pendingAction2 = 0;
        activeState = 0;
        tabState = 0;
        viewMode = 0;
        propOpen = false;
        detailOpen = false;
        layout();
    }

    static void layout() {
        int w = screenWidth - 10;
        int h = screenHeight - 10;
        panelBounds = new short[] { 5, 5, (short) w, (short) h };
        frameBounds = new short[] { (short) (panelBounds[0] + 10), (short) (panelBounds[1] + 35), (short) (panelBounds[2] - 20), (short) (panelBounds[3] - 70) };
        panelRect = new short[] { (short) (frameBounds[0] + 5), (short) (frameBounds[1] + defaultTipFlag + 5), (short) (frameBounds[2] - 10),
                (short) (frameBounds[3] - defaultTipFlag - 10) };
        TabBar.removeTab(TAB_KEY);
        if (TabBar.addTab(TAB_KEY, new short[] { frameBounds[0], (short) (panelBounds[1] + 4), frameBounds[2], (short) (lineHeight + 12) })) {
            for (int i = 0; i < TAB_TEXTS.length; i++) {
                TabBar.addItem(TAB_KEY, null, TAB_TEXTS[i]);
            }
        }
        TabBar.setSelectedIndex(TAB_KEY, tab);
    }

    /** The fief that the view shows. */
    public static void setMapId(long id) {
        mapId = id;
    }

    public static long getCurrentId() {
        return mapId;
    }

    public static void setTab(int newTab) {
        tab = newTab;
        // The generals page has the focus (ProfileSync highlights its rows) while its tab shows.
        activeState = newTab == TAB_GENERALS || newTab == TAB_PRISON ? 1 : 0;
        if (newTab == TAB_GENERALS || newTab == TAB_PRISON) {
            // the generals page lists the generals of the fief that the view shows, the prison its captives (list 2)
            ProfileSync.fiefId = mapId;
            ProfileSync.pendingAction = 1;
            ProfileSync.initLayout((byte) (newTab == TAB_PRISON ? 2 : 0));
        }
        if (panelBounds == null) {
            layout();
        }
        layoutSlots();
        TabBar.setSelectedIndex(TAB_KEY, newTab);
    }

    public static void show() {
        reset();
        setTab(tab);
    }

    public static void open() {
        show();
    }

    /** Opens the view on a fief (for example a member's fief of a city). */
    public static void open(long fiefId) {
        setMapId(fiefId);
        show();
    }

    public static void refresh() {
        layout();
        layoutSlots();
        if (detailOpen) {
            setIdAndIndex(mapId, detailIndex(PageDataStore.indexOfId(mapId)));
        }
    }

    /** The buildings tab's rows, one a slot of the fief, below the fief's name. */
    static void layoutSlots() {
        int index = PageDataStore.indexOfId(mapId);
        ListManager.removeList(SLOTS_KEY);
        if (tab != TAB_BUILDINGS || index < 0 || panelRect == null) {
            return;
        }
        int top = panelRect[1] + lineHeight + 4;
        ListManager.addList(SLOTS_KEY, new short[] { panelRect[0], (short) top, panelRect[2], (short) (panelRect[1] + panelRect[3] - top) });
        for (int i = 0; i < PageDataStore.getBuildMax(); i++) {
            ListManager.appendItem(SLOTS_KEY, ROW_H);
        }
    }

    /** A slot's place, building, level and timer, or its place alone when it is empty. */
    static String slotText(int index, int slot) {
        String text = (PageDataStore.getSlotType(index, slot) + 1) + ". ";
        int kind = PageDataStore.getStateFlagAt(index, slot);
        if (kind < 0) {
            return text + "-";
        }
        text += PageDataStore.getTitleText(kind) + " Lv" + PageDataStore.getRepeatCountAt(index, slot);
        int state = PageDataStore.getStateKind(index, slot);
        if (state >= 2) {
            text += "  " + TextLoader.getText(state == 2 ? 1039 : 1040, state == 2 ? "di_建筑升级" : "di_建筑拆除", (String[][]) null) + " "
                    + PageDataStore.getDurationAt(index, slot) / 1000 + "s";
        }
        return text;
    }

    public static void refresh(int kind, long fiefId) {
        if (fiefId == mapId || mapId == -1L) {
            setMapId(fiefId);
            refresh();
        }
    }

    /** A slot's timer of the fief ran out (PageDataStore.tickTimers): the fief's slots are asked for again (4683). */
    public static void refreshEntry(int kind, long fiefId) {
        PageDataStore.requestRefreshB();
        refresh(kind, fiefId);
    }

    public static void refreshView() {
        refresh();
    }

    public static void resetState2() {
        viewState = 0;
        propOpen = false;
        pendingAction2 = 0;
    }

    public static void closeAllPanels() {
        propOpen = false;
        detailOpen = false;
        pickerResult = -1;
        ListManager.removeList(PICK_KEY);
        garrisonIds = new long[0];
        mapId = -1L;
    }

    public static void close() {
        detailOpen = false;
        ListManager.removeList(PICK_KEY);
    }

    /** Scene 12 input: the back button leaves, the tabs switch, the generals tab runs ProfileSync's input. */
    public static int update() {
        if (panelBounds == null) {
            layout();
        }
        if (propOpen) {
            updateUseState();
            return -1;
        }
        if (detailOpen) {
            updateDetail();
            return -1;
        }
        if (pendingAction2 == 4) {
            // the recruit building's list that the generals list's button asked for (ProfileSync.applyAddResult):
            // back closes it, and a page that it opens (a picked general's, 17) is the generals page's
            if (ProfileSync.updateRecruit() == 0 || ProfileSync.pendingAction != 1) {
                pendingAction2 = 0;
                ProfileSync.recruitIndex = ListManager.getCursor(ProfileSync.itemlistRecruitKey);
            }
            return -1;
        }
        // on the generals and prison tabs the strip and the back key act on their list (ProfileSync's 1) and on the recruit
        // building's general (17, back to the building): a page, popup or dialog over the list takes the keys
        boolean listUp = ProfileSync.pendingAction == 1 || ProfileSync.pendingAction == 17 || tab != TAB_GENERALS && tab != TAB_PRISON;
        int closeY = panelBounds[1] + panelBounds[3] - lineHeight - 14;
        if (ScriptSystem.applyFlags(1, panelBounds[0] + panelBounds[2] / 3, closeY, panelBounds[2] / 3, lineHeight + 10)
                || listUp && ScriptSystem.hasState(262144)) {
            ScriptSystem.resetCounters();
            SceneManager.goBackScene();
            return 0;
        }
        if (listUp) {
            TabBar.handleInput(TAB_KEY, 3);
        }
        int selected = TabBar.getSelectedIndex(TAB_KEY);
        if (selected >= 0 && selected != tab) {
            setTab(selected);
        } else if (tab == TAB_GENERALS || tab == TAB_PRISON) {
            // a page or the command popup that answers 0 is left for the list (the list's own 0 is a handled
            // input, the recruit page's a hire sent)
            int page = ProfileSync.pendingAction;
            if (ProfileSync.handleGeneralInput() == 0 && page != 1 && page != 17 && ProfileSync.pendingAction == page) {
                ProfileSync.pendingAction = 1;
                ProfileSync.initLayout(ProfileSync.lastMode);
            }
        } else if (tab == TAB_BUILDINGS) {
            // a confirmed row (a tap confirms once its press delay ends) opens its slot's detail
            int r = ListManager.updateInput(SLOTS_KEY, 3);
            if (r >= 10000) {
                setIdAndIndex(mapId, r - 10000);
            }
        }
        return -1;
    }

    public static void updateView() {
        if (panelBounds == null) {
            layout();
        }
        if (tab == TAB_GENERALS || tab == TAB_PRISON) {
            ProfileSync.draw();
        } else {
            TipDialog.drawPanel(1, panelBounds[0], panelBounds[1], panelBounds[2], panelBounds[3]);
            drawFiefInfo();
        }
        TabBar.render(TAB_KEY);
        int closeY = panelBounds[1] + panelBounds[3] - lineHeight - 14;
        TipDialog.drawCenteredText(panelBounds[0] + panelBounds[2] / 3, closeY, 8, panelBounds[2] / 3, "返回", true);
        if (pendingAction2 == 4) {
            ProfileSync.drawRecruitPage();
        }
        if (propOpen) {
            drawPropPanel();
        }
        drawDetail();
    }

    static void drawFiefInfo() {
        int index = PageDataStore.indexOfId(mapId);
        int x = panelRect[0];
        int y = panelRect[1];
        if (index < 0) {
            TipDialog.drawTextAt(TextLoader.getText(55, "di_联网获取信息", (String[][]) null), x, y, 0, 0xffffff);
            return;
        }
        TipDialog.drawTextAt(PageDataStore.getName(index), x, y, 0, 0xffd200);
        y += lineHeight + 4;
        if (tab == TAB_BUILDINGS) {
            short[] s = ListManager.getStats(SLOTS_KEY);
            if (s == null) {
                return;
            }
            int cursor = ListManager.getCursor(SLOTS_KEY);
            ScriptGraphics.setClip(s[0], s[1], s[2], s[3]);
            for (int i = 0; i < ListManager.getItemCount(SLOTS_KEY); i++) {
                int rowY = s[1] + ListManager.itemOffset(SLOTS_KEY, i) - s[4];
                TipDialog.drawPanel(i == cursor ? 6 : 5, s[0], rowY, s[2], ROW_H - 2);
                TipDialog.drawTextAt(slotText(index, i), s[0] + 6, rowY + 4, 0, 0xffffff);
            }
            ScriptGraphics.setClip(0, 0, screenWidth, screenHeight);
            return;
        }
        TipDialog.drawTextAt(TAB_TEXTS[2] + ": " + GeneralCache.findIdsByKey(mapId, 0).length, x, y, 0, 0xffffff);
        y += lineHeight + 4;
        // the fief's idle troops (its effects), each soldier's name and count
        for (int i = 0; i < PageDataStore.getEffectIdsAt(index).length; i++) {
            int soldier = PageDataStore.getEffectIdAt(index, i);
            TipDialog.drawTextAt(BuildingTable.getName(soldier) + ": " + PageDataStore.getEffectValueAt(index, i), x, y, 0, 0xffffff);
            y += lineHeight + 4;
        }
    }

    // ===================== item-use panel =====================

    /** Lists the given items; using one sends the request code with it. */
    public static void openMenu(short[] items, int code) {
        propItems = items == null ? new short[0] : items;
        lastCommand = code;
        propPage = -1;
        propOpen = true;
        layoutPropPanel();
    }

    /** No item held: a page that buys and uses in one step (the request code with the page kind). */
    public static void openPage(int page, int code) {
        propItems = new short[0];
        lastCommand = code;
        propPage = page;
        propOpen = true;
        layoutPropPanel();
    }

    public static void openPayDialog(int textId) {
        openPage(textId, 0);
    }

    public static void layoutPropPanel() {
        int rows = Math.max(1, Math.min(5, propItems.length));
        int w = screenWidth * 2 / 3;
        int h = ROW_H * (rows + 2) + lineHeight + 10;
        propRect = new short[] { (short) ((screenWidth - w) / 2), (short) ((screenHeight - h) / 2), (short) w, (short) h };
        if (menuCursor2 >= propItems.length) {
            menuCursor2 = 0;
        }
    }

    /** what an item is used on: the march picked for a speed-up (5412), the general for its items, else the fief */
    static long useTarget() {
        return lastCommand == 5412 ? ExpeditionPage.expedId : lastCommand >= 4600 && lastCommand < 4700 ? ProfileSync.generalKey : mapId;
    }

    static void sendUse(short item) {
        if (lastCommand == 4650) {
            ProfileSync.sendGeneralUseItem(ProfileSync.generalKey, item, (short) 1);
            return;
        }
        DataStore.openOutput("reqPropUse");
        DataStore.writeLong("reqPropUse", useTarget());
        DataStore.writeShort("reqPropUse", item);
        DataStore.writeShort("reqPropUse", (short) 1);
        byte[] data = DataStore.getOutputBytes("reqPropUse");
        DataStore.closeOutput("reqPropUse");
        PacketBuffer.addPacket((short) lastCommand, data);
    }

    static void sendBuyUse() {
        DataStore.openOutput("reqPropBuy");
        DataStore.writeLong("reqPropBuy", useTarget());
        DataStore.writeByte("reqPropBuy", (byte) propPage);
        byte[] data = DataStore.getOutputBytes("reqPropBuy");
        DataStore.closeOutput("reqPropBuy");
        PacketBuffer.addPacket((short) lastCommand, data);
    }

    /** 1 once its use has sent the caller's request (an item used, the page's buy and use), 0 once closed else (cancelled), -1 while open. */
    public static int updateUseState() {
        if (!propOpen) {
            return 0;
        }
        if (propRect == null) {
            layoutPropPanel();
        }
        int x = propRect[0] + 8;
        int top = propRect[1] + lineHeight + 10;
        for (int i = 0; i < propItems.length && i < 5; i++) {
            if (ScriptSystem.applyFlags(1, x, top + i * ROW_H, propRect[2] - 16, ROW_H - 2)) {
                ScriptSystem.resetCounters();
                menuCursor2 = i;
            }
        }
        int by = propRect[1] + propRect[3] - ROW_H - 4;
        int half = (propRect[2] - 16) / 2;
        if (ScriptSystem.applyFlags(1, x, by, half - 4, ROW_H) || ScriptSystem.hasState(65536)) {
            ScriptSystem.resetCounters();
            if (propItems.length > 0) {
                sendUse(propItems[Math.max(0, Math.min(menuCursor2, propItems.length - 1))]);
            } else if (lastCommand != 0) {
                sendBuyUse();
            }
            propOpen = false;
            return propItems.length > 0 || lastCommand != 0 ? 1 : 0;
        }
        if (ScriptSystem.applyFlags(1, x + half, by, half - 4, ROW_H) || ScriptSystem.hasState(262144)) {
            ScriptSystem.resetCounters();
            propOpen = false;
            return 0;
        }
        return -1;
    }

    public static void drawPropPanel() {
        if (!propOpen || propRect == null) {
            return;
        }
        TipDialog.drawPanel(1, propRect[0], propRect[1], propRect[2], propRect[3]);
        int x = propRect[0] + 8;
        int top = propRect[1] + lineHeight + 10;
        if (propItems.length == 0) {
            TipDialog.drawTextAt(propPage > 100 ? TextLoader.getText(propPage, "", (String[][]) null) : "道具不足，是否购买并使用？", x, top, 0, 0xffffff);
        }
        for (int i = 0; i < propItems.length && i < 5; i++) {
            int y = top + i * ROW_H;
            TipDialog.drawPanel(i == menuCursor2 ? 6 : 5, x, y, propRect[2] - 16, ROW_H - 2);
            TipDialog.drawTextAt(valneRen.data.PageData2.getName(propItems[i]) + " x" + valneRen.data.RoleTable.sumRoleValues(propItems[i]), x + 6, y + 4, 0, 0xffffff);
        }
        int by = propRect[1] + propRect[3] - ROW_H - 4;
        int half = (propRect[2] - 16) / 2;
        TipDialog.drawCenteredText(x, by, 8, half - 4, "使用", true);
        TipDialog.drawCenteredText(x + half, by, 8, half - 4, "返回", false);
    }

    // ===================== pickers =====================

    /** Kind 0: the player's fiefs (mode 2: those in the city in CityPanel); kind 1: the members of the city in CityPanel; kind 2: the player's cities. */
    public static void openPanel(int kind, int mode) {
        pickerKind = kind;
        pickerResult = -1;
        if (kind == 1) {
            pickerIds = CityPanel.memberIds == null ? new long[0] : CityPanel.memberIds;
            pickerNames = CityPanel.memberNames == null ? new String[0] : CityPanel.memberNames;
        } else if (kind == 2) {
            pickerIds = CityTable.getOwnedIds();
            pickerNames = new String[pickerIds.length];
            for (int i = 0; i < pickerIds.length; i++) {
                pickerNames[i] = CityTable.getKey(pickerIds[i]);
            }
        } else {
            pickerIds = mode == 2 ? PageDataStore.getIdsByParent(CityPanel.cityId2) : PageDataStore.getValidIds();
            pickerNames = new String[pickerIds.length];
            for (int i = 0; i < pickerIds.length; i++) {
                pickerNames[i] = PageDataStore.getName(PageDataStore.indexOfId(pickerIds[i]));
            }
        }
        targetIds = pickerIds;
        selectedIndex = 0;
        pickerRect = openList(pickerIds.length);
    }

    /** The members of the city shown in CityPanel (mode 1) or the player's own fiefs there (mode 2, the lease button's), to pick one fief to open. */
    public static void showPage(int page, int mode) {
        openPanel(mode == 2 ? 0 : 1, mode);
    }

    static short[] openList(int count) {
        int rows = Math.max(1, Math.min(6, count));
        int w = screenWidth - 20;
        int h = ROW_H * (rows + 1) + lineHeight + 24;
        short[] rect = new short[] { (short) ((screenWidth - w) / 2), (short) ((screenHeight - h) / 2), (short) w, (short) h };
        ListManager.removeList(PICK_KEY);
        ListManager.addList(PICK_KEY, new short[] { (short) (rect[0] + 6), (short) (rect[1] + lineHeight + 10), (short) (w - 12), (short) (ROW_H * rows) });
        for (int i = 0; i < count; i++) {
            ListManager.appendItem(PICK_KEY, ROW_H);
        }
        return rect;
    }

    /** 1 when a row is confirmed, 0 when cancelled, -1 while open. */
    static int listInput(short[] rect) {
        int r = ListManager.updateInput(PICK_KEY, 3);
        int by = rect[1] + rect[3] - ROW_H - 4;
        int half = (rect[2] - 12) / 2;
        if (ScriptSystem.applyFlags(1, rect[0] + 6 + half, by, half - 4, ROW_H) || ScriptSystem.hasState(262144)) {
            ScriptSystem.resetCounters();
            ListManager.removeList(PICK_KEY);
            return 0;
        }
        if (r >= 10000 || ScriptSystem.applyFlags(1, rect[0] + 6, by, half - 4, ROW_H)) {
            ScriptSystem.resetCounters();
            if (ListManager.getItemCount(PICK_KEY) > 0) {
                return 1;
            }
        }
        return -1;
    }

    static void drawList(short[] rect, String title, String[] names) {
        if (rect == null) {
            return;
        }
        TipDialog.drawPanel(1, rect[0], rect[1], rect[2], rect[3]);
        TipDialog.drawTextOutlined(title, screenWidth / 2, rect[1] + 4, 0xffd200, 0, 17);
        short[] s = ListManager.getStats(PICK_KEY);
        int cursor = ListManager.getCursor(PICK_KEY);
        ScriptGraphics.setClip(s[0], s[1], s[2], s[3]);
        for (int i = 0; i < names.length; i++) {
            int y = s[1] + ListManager.itemOffset(PICK_KEY, i) - s[4];
            TipDialog.drawPanel(i == cursor ? 6 : 5, s[0], y, s[2], ROW_H - 2);
            TipDialog.drawTextAt(names[i] == null ? "" : names[i], s[0] + 6, y + 4, 0, 0xffffff);
        }
        ScriptGraphics.setClip(0, 0, screenWidth, screenHeight);
        int by = rect[1] + rect[3] - ROW_H - 4;
        int half = (rect[2] - 12) / 2;
        TipDialog.drawCenteredText(rect[0] + 6, by, 8, half - 4, "确定", true);
        TipDialog.drawCenteredText(rect[0] + 6 + half, by, 8, half - 4, "返回", false);
    }

    /** The picker: 1 picked (getSelected, getBattleId), 0 cancelled, -1 open. */
    public static int getState() {
        if (pickerRect == null) {
            return 0;
        }
        int r = listInput(pickerRect);
        if (r == 1) {
            selectedIndex = ListManager.getCursor(PICK_KEY);
            ListManager.removeList(PICK_KEY);
        }
        if (r >= 0) {
            pickerRect = null;
        }
        pickerResult = r;
        return r;
    }

    public static int getSelected() {
        return selectedIndex;
    }

    public static long getBattleId() {
        return selectedIndex >= 0 && selectedIndex < pickerIds.length ? pickerIds[selectedIndex] : -1L;
    }

    public static void drawSelector() {
        drawList(pickerRect, pickerKind == 1 ? "成员" : (pickerKind == 2 ? "城池" : "领地"), pickerNames);
    }

    // --- general picker ---

    public static void openHeroSelect(int kind, int mode) {
        heroIds = GeneralCache.findIdsByKey(mapId != -1L ? mapId : PageDataStore.getId(0), 0);
        heroIndex = 0;
        pickerNames = new String[heroIds.length];
        for (int i = 0; i < heroIds.length; i++) {
            int idx = GeneralCache.indexOfEntry(0, heroIds[i]);
            pickerNames[i] = idx >= 0 ? GeneralCache.getNameQ(0, idx) : "" + heroIds[i];
        }
        pickerRect = openList(heroIds.length);
    }

    public static int runHeroSelect() {
        if (pickerRect == null) {
            return 0;
        }
        int r = listInput(pickerRect);
        if (r == 1) {
            heroIndex = ListManager.getCursor(PICK_KEY);
        }
        if (r >= 0) {
            ListManager.removeList(PICK_KEY);
            pickerRect = null;
        }
        return r;
    }

    public static void drawHeroSelect() {
        drawList(pickerRect, TAB_TEXTS[TAB_GENERALS], pickerNames);
    }

    public static void selectHero(long heroId) {
        selectedHeroId = heroId;
    }

    // --- entry picker (the expedition's capture source) ---

    /** Kind 2: the player's cities (the city menu's bottom-left button); else the player's fiefs. */
    public static void setLayout(int kind, int rows) {
        entryIds = kind == 2 ? CityTable.getOwnedIds() : PageDataStore.getValidIds();
        entryKinds = entryIds;
        generalIds = GeneralCache.getValidIds(0);
        selectedEntry = 0;
        pickerNames = new String[entryIds.length];
        for (int i = 0; i < entryIds.length; i++) {
            pickerNames[i] = kind == 2 ? CityTable.getKey(entryIds[i]) : PageDataStore.getName(PageDataStore.indexOfId(entryIds[i]));
        }
        pickerRect = openList(entryIds.length);
    }

    public static int pollChoice() {
        if (pickerRect == null) {
            return 0;
        }
        int r = listInput(pickerRect);
        if (r == 1) {
            selectedEntry = ListManager.getCursor(PICK_KEY);
        }
        if (r == 0) {
            pickerRect = null;
        }
        return r;
    }

    public static void resetView() {
        drawList(pickerRect, TAB_TEXTS[0], pickerNames);
    }

    // ===================== city garrison tab =====================

    public static void setGarrisonMode(int mode) {
        garrisonMode = mode;
        garrisonWidth = screenWidth - 40;
        garrisonHeight = screenHeight - lineHeight * 4 - 80;
        garrisonRect = new short[] { 20, 40, (short) garrisonWidth, (short) (garrisonHeight + lineHeight * 2 + titleHeight + 20) };
    }

    /** 1 to activate the picked garrison, 3 to go back, 0 otherwise. */
    public static int handleGarrisonInput() {
        if (ListManager.updateInput("garrison", 3) == 2) {
            return 1;
        }
        if (ScriptSystem.hasState(262144)) {
            return 3;
        }
        return 0;
    }

    public static void activateGarrison() {
        int i = ListManager.getCursor("garrison");
        if (i < 0 || i >= garrisonIds.length) {
            return;
        }
        TipDialog.showTip(garrisonNames[i] + " (" + garrisonLeaders[i] + ")\n" + receiverNames[i] + "\n" + garrisonDescs[i]);
    }

    public static void changeState(int state, int page) {
        viewState = state;
        tabState = page;
        setLayout(state, page);
    }

    public static void drawGarrisonPanel() {
        if (garrisonRect == null) {
            setGarrisonMode(garrisonMode);
        }
        TipDialog.drawTextAt(regionId + "  " + stateId + "  " + countryId, garrisonRect[0] + 5, garrisonRect[1] + 5, 0, 0xffd200);
        short[] s = ListManager.getStats("garrison");
        if (s == null) {
            return;
        }
        int cursor = ListManager.getCursor("garrison");
        ScriptGraphics.setClip(s[0], s[1], s[2], s[3]);
        for (int i = 0; i < garrisonIds.length; i++) {
            int y = s[1] + ListManager.itemOffset("garrison", i) - s[4];
            TipDialog.drawPanel(i == cursor ? 6 : 5, s[0], y, s[2], garrisonItemHeight - 2);
            TipDialog.drawTextAt(garrisonNames[i] + "  " + garrisonLeaders[i], s[0] + 6, y + 3, 0, 0xffffff);
            TipDialog.drawTextAt(receiverNames[i] + "  " + garrisonDescs[i], s[0] + 6, y + lineHeight + 5, 0, garrisonStates[i] == 0 ? 0xc0c0c0 : 0x00ff00);
        }
        ScriptGraphics.setClip(0, 0, screenWidth, screenHeight);
    }

    // ===================== building detail (map task 8) and the guided build panel =====================

    /**
     * A slot's detail and what can be done with it: an empty slot lists the buildings to build there, an idle
     * building its next level and its demolition, and a camp (a kind whose template names a soldier group) the
     * soldiers of that group to recruit; a building whose timer runs lists nothing.
     */
    public static void setIdAndIndex(long fiefId, int slotIndex) {
        mapId = fiefId;
        detailOpen = true;
        if (recruitSoldier >= 0) {
            ScriptSystem.removeLabel("recruitCount");
        }
        recruitSoldier = -1;
        detailCodes = new int[0];
        detailArgs = new int[0];
        detailNames = new String[0];
        int index = PageDataStore.indexOfId(fiefId);
        detailSlot = index >= 0 && slotIndex >= 0 ? PageDataStore.getSlotType(index, slotIndex) : -1;
        if (detailSlot >= 0) {
            int kind = PageDataStore.getStateFlagAt(index, slotIndex);
            int level = PageDataStore.getRepeatCountAt(index, slotIndex);
            if (kind < 0) {
                short[] kinds = PageDataStore.getPageTable();
                for (int i = 0; i < kinds.length; i++) {
                    addDetail(4608, kinds[i], TextLoader.getText(737, "di_建造", (String[][]) null) + " " + PageDataStore.getTitleText(kinds[i]) + cost(kinds[i], 1));
                }
            } else if (PageDataStore.getStateKind(index, slotIndex) == 1) {
                if (level < PageDataStore.getCapacity(fiefId, kind)) {
                    addDetail(4610, kind, TextLoader.getText(1039, "di_建筑升级", (String[][]) null) + " Lv" + (level + 1) + cost(kind, level + 1));
                }
                addDetail(4612, kind, TextLoader.getText(1040, "di_建筑拆除", (String[][]) null));
                int group = PageDataStore.getLevelBonus(kind);
                byte[] soldiers = group > 0 ? BuildingTable.getIdsByGroup(group) : new byte[0];
                for (int i = 0; i < soldiers.length; i++) {
                    addDetail(4614, soldiers[i], BuildingTable.getName(soldiers[i]) + " (" + BuildingTable.maxAffordable(soldiers[i], 0) + ")");
                }
            }
        }
        pickerRect = openList(detailCodes.length);
    }

    /** where the detail's place stands in the fief's slots, or -1 */
    static int detailIndex(int index) {
        return index >= 0 && detailSlot >= 0 ? PageDataStore.findSlotIndex(index, detailSlot) : -1;
    }

    static void addDetail(int code, int arg, String name) {
        int n = detailCodes.length;
        int[] codes = new int[n + 1];
        int[] args = new int[n + 1];
        String[] names = new String[n + 1];
        System.arraycopy(detailCodes, 0, codes, 0, n);
        System.arraycopy(detailArgs, 0, args, 0, n);
        System.arraycopy(detailNames, 0, names, 0, n);
        codes[n] = code;
        args[n] = arg;
        names[n] = name;
        detailCodes = codes;
        detailArgs = args;
        detailNames = names;
    }

    /** A level's coin and food, as BuildMenu shows them. */
    static String cost(int kind, int level) {
        return "  " + TextLoader.getText(1919, "di_标题铜钱", (String[][]) null) + "x" + PageDataStore.getExtraValueA(kind, level) + " "
                + TextLoader.getText(1918, "di_标题粮食", (String[][]) null) + "x" + PageDataStore.getExtraTimeB(kind, level);
    }

    /** A fief request about the detail's slot: long fief, then the place and the kind to build, or the building (and the soldier and count to recruit). */
    static void sendFief(int code, int arg, int count) {
        int index = PageDataStore.indexOfId(mapId);
        DataStore.openOutput("reqFief");
        DataStore.writeLong("reqFief", mapId);
        if (code == 4608) {
            DataStore.writeByte("reqFief", (byte) detailSlot);
            DataStore.writeByte("reqFief", (byte) arg);
        } else {
            DataStore.writeLong("reqFief", PageDataStore.getEntryId(index, detailIndex(index)));
            if (code == 4614) {
                DataStore.writeShort("reqFief", (short) arg);
                DataStore.writeInt("reqFief", count);
            }
        }
        byte[] data = DataStore.getOutputBytes("reqFief");
        DataStore.closeOutput("reqFief");
        PacketBuffer.addPacket((short) code, data);
        TipDialog.showTipAndActivate(TextLoader.getText(55, "di_联网获取信息", (String[][]) null));
    }

    public static void showPanel(int mode, int id, int slotType, int state) {
        panelSlotType = slotType;
        panelState = state;
        setIdAndIndex(mapId != -1L ? mapId : PageDataStore.getId(0), id);
    }

    /** 0 once the detail is closed: cancelled, or a row's request sent (a recruit row asks for its count first). */
    public static int updateDetail() {
        if (!detailOpen) {
            return 0;
        }
        if (recruitSoldier >= 0) {
            String typed = ScriptSystem.getLabel("recruitCount");
            if (ScriptSystem.hasState(262144)) {
                ScriptSystem.resetCounters();
                ScriptSystem.removeLabel("recruitCount");
                recruitSoldier = -1;
            } else if (!typed.equals("")) {
                ScriptSystem.removeLabel("recruitCount");
                int count = ScriptUtil.isNumeric(typed) ? (int) Math.min(recruitMax, ScriptUtil.parseLong(typed)) : 0;
                if (count > 0) {
                    sendFief(4614, recruitSoldier, count);
                    detailOpen = false;
                }
                recruitSoldier = -1;
            }
            return detailOpen ? -1 : 0;
        }
        int r = listInput(pickerRect);
        if (r == 1) {
            int row = ListManager.getCursor(PICK_KEY);
            if (detailCodes[row] == 4614) {
                recruitSoldier = detailArgs[row];
                recruitMax = BuildingTable.maxAffordable(recruitSoldier, 0);
                ScriptSystem.createLabel("recruitCount", BuildingTable.getName(recruitSoldier) + " 1-" + recruitMax, "" + recruitMax, 0, 0, 10, 1, false);
                return -1;
            }
            sendFief(detailCodes[row], detailArgs[row], 0);
        }
        if (r >= 0) {
            detailOpen = false;
            return 0;
        }
        return -1;
    }

    public static void drawDetail() {
        if (!detailOpen) {
            return;
        }
        int index = PageDataStore.indexOfId(mapId);
        drawList(pickerRect, detailIndex(index) >= 0 ? slotText(index, detailIndex(index)) : "", detailNames);
    }

    // ===================== illustration, item source, dialog =====================

    public static void openIllustration(int confirmMode, String message, short imageId) {
        BattleScreen.showIlluPanel(message == null ? "" : message, imageId, message, confirmMode);
    }

    public static void resetChoice() {
        ItemGroups.removeGroup(BattleScreen.ILLU_KEY, true);
        PanelManager.removePanel(BattleScreen.ILLU_KEY);
    }

    /** Where the refining material comes from: asks with the given request and shows the answer as a tip. */
    public static void openItemSource(short code) {
        sourceCode = code;
        PacketBuffer.addPacket(code, new byte[0]);
        TipDialog.showTipAndActivate(TextLoader.getText(55, "di_联网获取信息", (String[][]) null));
    }

    /** 0 or 1 once the tip is closed, -1 while it shows. */
    public static int updateItemSource() {
        if (!TipDialog.isVisible()) {
            return 0;
        }
        return TipDialog.processTip();
    }

    public static void drawItemSource() {
        if (TipDialog.isVisible()) {
            TipDialog.paint();
        }
    }

    /** The result dialog of the city flow: 0 or 1 once closed. */
    public static int runDialog() {
        if (!TipDialog.isVisible()) {
            return 0;
        }
        return TipDialog.processTip();
    }

    public static void drawDialog() {
        if (TipDialog.isVisible()) {
            TipDialog.paint();
        }
    }

    // ===================== battle watch =====================

    public static void setBattle(long id, int mode) {
        battleId = id;
        battleMode = mode;
    }

    /** Watches the battle set by setBattle. */
    public static void open(int kind) {
        BattleScene.requestBattleInfo(battleId, battleMode);
        TipDialog.showTipAndActivate(TextLoader.getText(55, "di_联网获取信息", (String[][]) null));
    }

    // ===================== prisoner requests =====================

    /** A fief request about one general (release 4662, lure 4664, persuade 4667): long fief, long general, byte flag. */
    public static void sendCommand(int code, long fiefId, long generalId, int flag) {
        DataStore.openOutput("reqPrisoner");
        DataStore.writeLong("reqPrisoner", fiefId);
        DataStore.writeLong("reqPrisoner", generalId);
        DataStore.writeByte("reqPrisoner", (byte) flag);
        byte[] data = DataStore.getOutputBytes("reqPrisoner");
        DataStore.closeOutput("reqPrisoner");
        PacketBuffer.addPacket((short) code, data);
    }

    /** Rescue (1) or give up (0) a captured general of the player: request 4660. */
    public static void sendPrisonerCtrl(int op, long generalId) {
        sendCommand(4660, mapId, generalId, op);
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

    /** A fief operation: the fief's slots follow on success. */
    static void fiefReply(String handle) {
        if (!failed(handle)) {
            PageDataStore.loadEntryFromStream(handle);
            refresh();
        }
    }

    /** A general operation: the general's entry follows on success. */
    static void generalReply(String handle) {
        if (!failed(handle)) {
            GeneralCache.updateEntry(0, handle);
            ProfileSync.markDirty();
        }
    }

    /** An operation whose answer is its message. */
    static void messageReply(String handle) {
        boolean fail = failed(handle);
        if (!fail) {
            TipDialog.showTip(DataStore.readUTF(handle));
        }
    }

    /** The prisoner ransom and the persuading cost: long coin, long gold. */
    static void costReply(String handle) {
        if (!failed(handle)) {
            rewardAmount = DataStore.readLong(handle);
            rewardAmountAlt = DataStore.readLong(handle);
        }
    }

    public static void onReply32512(String h) { messageReply(h); }
    /** The mall's purchase (4354): its message, then on success the bag (gold, silver, items and equipment). */
    public static void onReply32510(String h) {
        if (!failed(h)) {
            TipDialog.showTip(DataStore.readUTF(h));
            valneRen.data.RoleTable.loadRoles(h);
        }
    }
    public static void onReply32256(String h) { fiefReply(h); }
    public static void onReply32255(String h) { fiefReply(h); }
    public static void onReply32254(String h) { fiefReply(h); }
    public static void onReply32252(String h) { fiefReply(h); }
    public static void onReply32250(String h) { fiefReply(h); }
    public static void onReply32248(String h) { fiefReply(h); }
    public static void onReply32245(String h) { fiefReply(h); }
    public static void onReply32243(String h) { fiefReply(h); }
    public static void onReply32241(String h) { fiefReply(h); }
    public static void onReply32240(String h) { fiefReply(h); }
    public static void onReply32238(String h) { fiefReply(h); }
    public static void onReply32237(String h) { fiefReply(h); }
    public static void onReply32213(String h) { generalReply(h); }
    public static void onReply32212(String h) { generalReply(h); }
    public static void onReply32211(String h) { generalReply(h); }
    public static void onReply32209(String h) { generalReply(h); }
    public static void onReply32208(String h) { generalReply(h); }
    public static void onReply32207(String h) { generalReply(h); }
    public static void onReply32206(String h) { generalReply(h); }
    public static void onReply32205(String h) { costReply(h); }
    public static void onReply32204(String h) { generalReply(h); }
    public static void onReply32197(String h) { generalReply(h); }
    public static void onReply32195(String h) { generalReply(h); }
    public static void onReply32193(String h) { generalReply(h); }
    public static void onReply32192(String h) { generalReply(h); }
    public static void onReply32190(String h) { generalReply(h); }
    public static void onReply32188(String h) { generalReply(h); }
    public static void onReply32186(String h) { generalReply(h); }
    public static void onReply32184(String h) { generalReply(h); }
    public static void onReply7600(String h) { messageReply(h); }

    /** Set by CityPanel when the entry picker is opened from a city's "fief" command. */
    public static boolean fromCity;

    /** Cleared by ExpeditionPage when the fief list that the picker waits for has arrived. */
    public static boolean waiting;

    /** A city's totem changed (CityPanel.notifyCityUpdate): a view on a fief of that city is laid out again. */
    public static void setRecord(long cityId, short totemId, long expireTime) {
        int index = PageDataStore.indexOfId(mapId);
        if (index >= 0 && PageDataStore.getParentId(index) == cityId) {
            refresh();
        }
    }
}
