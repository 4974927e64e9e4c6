/*
 * Caches the four ranking lists, asks the server for each one the first time its tab is chosen,
 * and draws the chosen list inside a panel that fills the screen. resetAll builds the panel
 * rectangle and the tab bar. updateCurrentPage calls it when rect is still null, and
 * drawCurrentPage draws nothing until then. Choosing a tab either sends a request and waits in the
 * loading state, or rebuilds the list widget from the cached arrays. Each load method fills the
 * four parallel arrays for its own tab and rebuilds the list only if that tab is still selected.
 */
package valneRen.game;

import scriptAPI.api.DataStore;
import scriptAPI.api.ScriptGraphics;
import scriptAPI.api.ScriptSystem;
import scriptAPI.api.ScriptUtil;
import valneRen.data.ScriptState;
import valneRen.game.comUI.ListManager;
import valneRen.game.comUI.TabBar;
import valneRen.net.PacketBuffer;

/**
 * The rankings (country scene, page 4): four tabs (roles, generals, countries, corps), each a
 * list asked for with its own request (4464, 4466, 4468, 4470) and answered with
 * short count, then per row long id, UTF name, UTF group, long value. A corps row opens the corps
 * detail (state 5), filled by CountryPage.loadCorpData. updateCurrentPage returns 0 when the
 * page is left, -1 while it stays.
 */
public class TopListPage {
    /**
     * Screen size and line height are read once, when the class loads, and every rectangle below
     * is derived from them.
     */
    static int screenWidth = ScriptUtil.getScreenWidth();
    static int screenHeight = ScriptUtil.getScreenHeight();
    static int lineHeight = ScriptGraphics.getLineHeight();
    /**
     * The tab bar and the list are looked up by these keys, and each is removed by its key before
     * it is added again.
     */
    static final String TAB_KEY = "toplist";
    static final String LIST_KEY = "toplistrows";
    /**
     * A tab's index sets its request code as 4464 + 2 * index, so index 3 (corps) sends 4470.
     */
    static final String[] TAB_TEXTS = { "君主", "将领", "国家", "军团" };
    static final int STATE_LOADING = 0;
    static final int STATE_LIST = 1;
    static final int STATE_DETAIL = 5;

    public static int state;
    public static boolean isOnline;
    /**
     * This starts at -1, so the first update sees the tab bar's selection differ from it and calls
     * setTopListTab.
     */
    static int tab = -1;
    /**
     * These are parallel arrays indexed by tab and then row. A null inner array means that tab's
     * data has not arrived, and setTopListTab takes that as the cue to send a request.
     */
    static String[][] names = new String[4][];
    static String[][] groups = new String[4][];
    static long[][] ids = new long[4][];
    static long[][] values = new long[4][];
    /**
     * Holds x, y, width and height, and stays null until resetAll runs.
     */
    static short[] rect;
    static String[] detailLines;

    /**
     * For example, a 240x320 screen gives rect {10, 10, 220, 300} and a tab bar at {16, 16, 208,
     * lineHeight + 12}.
     */
    public static void resetAll() {
        clearAllRankData();
        tab = -1;
        state = STATE_LOADING;
        int w = screenWidth - 20;
        int h = screenHeight - 20;
        rect = new short[] { 10, 10, (short) w, (short) h };
        TabBar.removeTab(TAB_KEY);
        // Tab labels are added only when addTab reports success.
        if (TabBar.addTab(TAB_KEY, new short[] { (short) (rect[0] + 6), (short) (rect[1] + 6), (short) (w - 12), (short) (lineHeight + 12) })) {
            for (int i = 0; i < TAB_TEXTS.length; i++) {
                TabBar.addItem(TAB_KEY, null, TAB_TEXTS[i]);
            }
        }
    }

    /**
     * New outer arrays make every tab null again, so the next time each tab is selected it is
     * requested anew.
     */
    public static void clearAllRankData() {
        names = new String[4][];
        groups = new String[4][];
        ids = new long[4][];
        values = new long[4][];
        ListManager.removeList(LIST_KEY);
    }

    /**
     * For example, newTab 2 with nothing cached sets the loading state and sends 4468 with an
     * empty body. With cached rows it goes straight to fillList.
     */
    public static void setTopListTab(int newTab) {
        tab = newTab;
        TabBar.setSelectedIndex(TAB_KEY, newTab);
        if (names[newTab] == null) {
            state = STATE_LOADING;
            PacketBuffer.addPacket((short) (4464 + newTab * 2), new byte[0]);
        } else {
            fillList();
        }
    }

    /**
     * Rebuilds the list widget with one row of lineHeight + 8 pixels per cached entry. The null
     * guard lets it build an empty list.
     */
    static void fillList() {
        state = STATE_LIST;
        ListManager.removeList(LIST_KEY);
        // The list top sits lineHeight + 24 below the panel top, clear of the tab bar. Its bottom
        // lands at y + h - lineHeight - 20, which leaves a 6-pixel gap above the close button at
        // closeY.
        ListManager.addList(LIST_KEY, new short[] { (short) (rect[0] + 6), (short) (rect[1] + lineHeight + 24), (short) (rect[2] - 12),
                (short) (rect[3] - lineHeight * 2 - 44) });
        for (int i = 0; names[tab] != null && i < names[tab].length; i++) {
            ListManager.appendItem(LIST_KEY, lineHeight + 8);
        }
    }

    /**
     * A count of 0 gives empty but non-null arrays, so that tab counts as loaded and is not
     * requested again.
     */
    static void loadRanks(int forTab, String handle) {
        int n = DataStore.readShort(handle);
        names[forTab] = new String[n];
        groups[forTab] = new String[n];
        ids[forTab] = new long[n];
        values[forTab] = new long[n];
        for (int i = 0; i < n; i++) {
            ids[forTab][i] = DataStore.readLong(handle);
            names[forTab][i] = DataStore.readUTF(handle);
            groups[forTab][i] = DataStore.readUTF(handle);
            values[forTab][i] = DataStore.readLong(handle);
        }
        // A reply for a tab the player has already left is only cached.
        if (forTab == tab) {
            fillList();
        }
    }

    public static void loadRoleRankData(String handle) {
        loadRanks(0, handle);
    }

    public static void loadGeneralRankData(String handle) {
        loadRanks(1, handle);
    }

    public static void loadCountryRankData(String handle) {
        loadRanks(2, handle);
    }

    public static void loadCorpsRankData(String handle) {
        loadRanks(3, handle);
    }

    /** The corps detail that CountryPage.loadCorpData read (its own or another corps). */
    public static void initCountryDetail() {
        // Both branches build five lines: four texts, then "Lv" with a level and two counts, such
        // as "Lv3  12/30". This method does not change state.
        if (isOnline) {
            detailLines = new String[] { ScriptState.getTaskName(), ScriptState.getNoteC(), ScriptState.getNoteA(), ScriptState.getNoteB(),
                    "Lv" + ScriptState.getExtraA() + "  " + ScriptState.getMemberCount() + "/" + ScriptState.getPendingCount() };
        } else {
            detailLines = new String[] { CountryPage.savedName, CountryPage.savedText, CountryPage.savedTextA, CountryPage.savedTextB,
                    "Lv" + CountryPage.savedByte + "  " + CountryPage.savedShortA + "/" + CountryPage.savedShortB };
        }
    }

    /**
     * For example, rect y 10, height 300 and lineHeight 16 give 10 + 300 - 16 - 14 = 280.
     */
    static int closeY() {
        return rect[1] + rect[3] - lineHeight - 14;
    }

    /**
     * The close check comes first so it works in every state. The detail view then blocks all
     * other input, and tab changes are handled before list input.
     */
    public static int updateCurrentPage() {
        if (rect == null) {
            resetAll();
        }
        // The close hit area is the middle third of the panel width, lineHeight + 10 pixels tall
        // at closeY. The system state 262144 also counts as closing.
        if (ScriptSystem.applyFlags(1, rect[0] + rect[2] / 3, closeY(), rect[2] / 3, lineHeight + 10) || ScriptSystem.hasState(262144)) {
            ScriptSystem.resetCounters();
            // In the detail view, close returns to the list instead of leaving the page.
            if (state == STATE_DETAIL) {
                state = STATE_LIST;
                return -1;
            }
            return 0;
        }
        if (state == STATE_DETAIL) {
            return -1;
        }
        TabBar.handleInput(TAB_KEY, 3);
        int selected = TabBar.getSelectedIndex(TAB_KEY);
        // A negative selection is ignored, and comparing against tab means a request goes out only
        // when the tab changes.
        if (selected != tab && selected >= 0) {
            setTopListTab(selected);
            return -1;
        }
        if (state == STATE_LIST) {
            int r = ListManager.updateInput(LIST_KEY, 3);
            int cursor = ListManager.getCursor(LIST_KEY);
            // Only the corps tab reacts to a list result of at least 10000, and the cursor is
            // checked against the cached corps rows before its id is used.
            if (r >= 10000 && tab == 3 && cursor >= 0 && cursor < names[3].length) {
                // A corps row asks for that corps; CountryPage.loadCorpData then opens the detail.
                CountryPage.requestCountryCorpInfo(ids[3][cursor]);
                TipDialog.showTipAndActivate("...");
            }
        }
        return -1;
    }

    /**
     * Draws nothing until resetAll has set rect.
     */
    public static void drawCurrentPage() {
        if (rect == null) {
            return;
        }
        TipDialog.drawPanel(1, rect[0], rect[1], rect[2], rect[3]);
        if (state == STATE_DETAIL && detailLines != null) {
            for (int i = 0; i < detailLines.length; i++) {
                // Null lines are drawn as empty text, spaced lineHeight + 6 pixels apart.
                TipDialog.drawTextAt(detailLines[i] == null ? "" : detailLines[i], rect[0] + 12, rect[1] + 12 + i * (lineHeight + 6), 0, 0xffffff);
            }
        } else {
            TabBar.render(TAB_KEY);
            if (state == STATE_LOADING) {
                TipDialog.drawTextOutlined(valneRen.data.TextLoader.getText(55, "di_联网获取信息", (String[][]) null), screenWidth / 2,
                        screenHeight / 2, 0xffffff, 0, 17);
            } else if (tab >= 0 && names[tab] != null) {
                short[] s = ListManager.getStats(LIST_KEY);
                int cursor = ListManager.getCursor(LIST_KEY);
                // The clip keeps rows scrolled outside the list rectangle from being drawn, and it
                // is reset to the full screen afterwards.
                ScriptGraphics.setClip(s[0], s[1], s[2], s[3]);
                for (int i = 0; i < names[tab].length; i++) {
                    // For example, s[1] 40, an item offset of 48 and s[4] 20 place the row at y
                    // 68.
                    int y = s[1] + ListManager.itemOffset(LIST_KEY, i) - s[4];
                    // Panel style 6 marks the cursor row, and 5 marks the others.
                    TipDialog.drawPanel(i == cursor ? 6 : 5, s[0], y, s[2], lineHeight + 6);
                    TipDialog.drawTextAt((i + 1) + ". " + names[tab][i] + "  " + groups[tab][i], s[0] + 6, y + 3, 0, 0xffffff);
                    String v = "" + values[tab][i];
                    // The value is right-aligned 6 pixels inside the list's right edge.
                    TipDialog.drawTextAt(v, s[0] + s[2] - 6 - ScriptGraphics.getTextWidth(v), y + 3, 0, 0xffd200);
                }
                ScriptGraphics.setClip(0, 0, screenWidth, screenHeight);
            }
        }
        // Drawn over the same middle third at closeY that updateCurrentPage tests for the close
        // press.
        TipDialog.drawCenteredText(rect[0] + rect[2] / 3, closeY(), 8, rect[2] / 3, "返回", true);
    }

    /** The corps panel row that opened the rankings (ArmyPanel: 0 its merit row, 1 the row below). */
    static int listType;

    static void setListType(int type) {
        listType = type;
    }
}
