/*
 * Drives a menu screen as a small state machine over a tree of entries loaded by loadItems, where
 * each record names its parent through its group id. open builds the main menu; each frame,
 * updateState routes input and draw routes rendering by the shared static state, with any visible
 * TipDialog handled first. Choosing a main-menu category lists that group's children in a
 * scrolling list. Confirming a row either descends a level or opens a scrollable text panel for
 * one entry, and the return buttons walk back up the same tree. loadItems must run before any list
 * or text panel is shown, because every lookup goes through the parallel arrays it fills.
 */
package valneRen.game;

import scriptAPI.api.DataStore;
import scriptAPI.api.ScriptGraphics;
import scriptAPI.api.ScriptMath;
import scriptAPI.api.ScriptSystem;
import scriptAPI.api.ScriptUtil;
import scriptAPI.extAPI.TextWrapper;
import valneRen.GameConfig;
import valneRen.SceneManager;
import valneRen.data.TextLoader;
import valneRen.game.comUI.CommandBuffer;
import valneRen.game.comUI.ItemGroups;
import valneRen.game.comUI.ListManager;
import valneRen.game.comUI.PanelManager;

public class MenuController {
    /**
     * Parallel to ids: slot i of labels, attrA and attrB belongs to the record at ids[i]; all are
     * replaced together by loadItems.
     */
    static String[] labels;
    static short[] attrA;
    static short[] attrB;
    static String label;

    /**
     * Holds one of the STATE_ constants and selects the branch taken by both updateState and draw.
     */
    static byte state;
    static final byte STATE_MAIN = 0;

    static final byte STATE_LIST = 2;
    static final byte STATE_ILLU = 3;
    static final byte STATE_SUB = 4;
    static final byte STATE_UPDATE = 5;
    /**
     * 0 makes drawSecondMenu show an icon from menuIcons as the heading, 1 makes it show the label
     * of selectedId; set through setMode before selectItem.
     */
    static int mode;

    /**
     * Group whose children are currently in items; in mode 0 it is also used as a one-based index
     * into menuIcons.
     */
    public static short selectedId;
    public static short[] items;

    public static short cursorMode;

    /**
     * Set by handleSecondMenu when the chosen row's group has exactly one child, which switches
     * the kind test used to decide between descending and opening the text panel.
     */
    static boolean singleItem;

    /**
     * 1 puts focus on the return button of the text panel, 0 on the scrolling text; handleIllu
     * passes this on as input mode 2 or 3.
     */
    static byte illuState;
    static short illuId;

    /**
     * Record table: ids[i] is an entry, kinds[i] its type and groups[i] the id of its parent, so
     * itemsInGroup(x) yields the children of entry x.
     */
    static short[] ids;
    static byte[] kinds;
    static short[] groups;

    static final int screenWidth = ScriptUtil.getScreenWidth();
    static final int screenHeight = ScriptUtil.getScreenHeight();
    static final int fontHeight = ScriptGraphics.getLineHeight();
    static int panelWidth = 0;
    static int panelHeight = 0;

    /**
     * Scales with screen width: at 240 pixels unitSize is 5 and sideWidth 65; at 480 pixels they
     * are 10 and 75.
     */
    static int unitSize = screenWidth * 5 / 240;
    static int sideWidth = unitSize * 2 + 55;
    static int margin = TipDialog.getFrameWidth(8);
    /**
     * Indexed by selectedId - 1, so the four category ids in stepValues (1 to 4) map to these four
     * icons, which match the first four main-menu buttons.
     */
    public static short[] menuIcons = {0xCBE, 0xCC2, 0xCC3, 0xED3};

    public static String[] pageTexts = null;

    /**
     * Group ids of the four top-level categories: main-menu buttons 0 to 3 open these, and a
     * parent id found here restores mode 0 when going back.
     */
    static final int[] stepValues = {1, 2, 3, 4};
    static final int[] indexes = {0, 1, 2, 3};

    /**
     * The main-menu group is built before the state is set, so the first draw already has its
     * buttons; the whole screen is then filled through BattleScreen.fillRect.
     */
    public static void open() {
        showMainMenu();

        state = STATE_MAIN;
        BattleScreen.fillRect(0x1A2A02, 80, 0, 0, ScriptUtil.getScreenWidth(),
                ScriptUtil.getScreenHeight());
        BattleScreen.setBgmEnabled(true);
    }

    static void setMode(int m) {
        mode = m;
    }

    /**
     * Reads a count, then that many records in strict order: id short, kind byte, group short,
     * label UTF, two shorts. The reads must match the data layout, or every later field shifts. A
     * count of zero leaves empty arrays.
     */
    public static void loadItems(String raw) {
        short count = DataStore.readShort(raw);

        ids = new short[count];
        kinds = new byte[count];
        groups = new short[count];
        labels = new String[count];
        attrA = new short[count];
        attrB = new short[count];

        for (int i = 0; i < count; i++) {
            ids[i] = DataStore.readShort(raw);
            kinds[i] = DataStore.readByte(raw);
            groups[i] = DataStore.readShort(raw);
            labels[i] = DataStore.readUTF(raw);
            attrA[i] = DataStore.readShort(raw);
            attrB[i] = DataStore.readShort(raw);
        }
    }

    /**
     * Stores the child list of menuId in items, makes menuId current and rebuilds the list view;
     * the tables must already be loaded by loadItems.
     */
    public static void selectItem(short menuId) {
        short[] list = itemsInGroup(menuId);
        if (list != null && list.length > 0) {
            items = list;
        } else if (list.length == 0) {
            items = list;
        }
        selectedId = menuId;
        showSecondMenu();
    }

    /**
     * Compares the version and status values from GameConfig. When the version is greater it shows
     * a two-button tip offering "update" or cancel; otherwise it shows a single informational tip.
     * Either way STATE_UPDATE makes updateState act on the tip's result.
     */
    public static void checkUpdate() {

        int clientVersion = GameConfig.getClientVersion();
        int clientStatus = GameConfig.getClientStatus();

        if (clientVersion > clientStatus) {
            String[] btns = {"update", TipDialog.cancelLabel};
            short[] icons = {0xCDF, 0x9F3};
            String[] texts = {"版本更新", "返回"};
            String text = TextLoader.getText(0x5EB, "re_提示更最新版", new String[][]{{"当前版本", GameConfig.getRoleName()}, {"最新版本", "" + GameConfig.getClientVersion()}});
            TipDialog.showTipPanelB(text, btns, icons, texts, 0);
        } else {
            String text = TextLoader.getText(0x7FE, "re_提示当前版本不更新", new String[][]{{"当前版本", GameConfig.getRoleName()}});
            TipDialog.showTipWithType(text, 1);
        }
        state = STATE_UPDATE;
    }

    // Splits the text into pages of 20 lines each
    public static void parsePages(String raw) {
        // The whole resource is read as bytes and converted to one String before it is split on
        // newlines.
        byte[] helpTxt = DataStore.readAllBytes(raw);
        raw = ScriptUtil.bytesToString(helpTxt);

        String[] lines = TextWrapper.splitText(raw, "\n");
        int pageNum = 0;
        if (lines != null && lines.length > 0) {
            // Page count is the ceiling of lines / 20, so 45 lines give 2 full pages plus a 5-line
            // third page. A text with no lines yields zero pages.
            pageNum = lines.length / 20 + (lines.length % 20 == 0 ? 0 : 1);
        }
        pageTexts = new String[pageNum];
        for (int pageIndex = 0; pageIndex < pageNum; pageIndex++) {
            int num = 0;
            int lastNum = pageNum - 1;
            // Remainder of lines over 20: with 45 lines it is 5, so the last page (index 2) holds
            // 5 lines; with 40 it is 0 and the last page holds a full 20.
            int valueX = lines.length % 20;
            if (pageIndex == lastNum && valueX != 0) {
                num = valueX;
            } else {
                num = 20;
            }
            for (int lineIndex = 0; lineIndex < num; lineIndex++) {
                // The first line assigns rather than appends, because new array slots start as
                // null and += would prefix "null".
                if (lineIndex == 0) {
                    pageTexts[pageIndex] = lines[pageIndex * 20 + lineIndex] + "\n";
                } else {
                    pageTexts[pageIndex] += lines[pageIndex * 20 + lineIndex] + "\n";
                }
            }
        }
    }

    /**
     * Looks up the label for itemId, parses it into TipDialog lines that drawIllu later renders,
     * and sizes a scroll range to its wrapped height plus one line. The panel and its return
     * button are rebuilt from the current TipDialog geometry. itemId must be present in ids.
     */
    public static void showIllu(short itemId) {
        illuId = itemId;
        int idx = indexOf(illuId);
        panelWidth = TipDialog.panelWidth - 10;
        panelHeight = TipDialog.bottomY - 15 - margin;
        int contentHeight = TipDialog.getTextHeight(labels[idx], panelWidth - 20) + fontHeight;
        TipDialog.parseLines(labels[idx]);

        PanelManager.removePanel("illu");
        PanelManager.addPanel("illu", new short[]{(short) (TipDialog.panelX + 5), (short) (TipDialog.closeButtonY + 5), (short) panelWidth, (short) (panelHeight - 10)});
        PanelManager.setRange("illu", panelWidth, contentHeight);
        ItemGroups.removeGroup("illu", true);
        // The command is registered before the group that refers to it by name, and the button is
        // added only when addMenuGroup returns 0.
        CommandBuffer.addCommandWithText("illureturn", 8, 0x9F3, 0x9F3, "", sideWidth);
        int addResult = ItemGroups.addMenuGroup("illu", TipDialog.panelX + panelWidth - sideWidth, TipDialog.panelY + TipDialog.panelHeight - 5 - margin, sideWidth, margin);
        if (addResult == 0) {
            ItemGroups.addItem("illu", "illureturn");
        }
        // Focus starts on the return button; handleIllu hands it to the text when asked.
        illuState = 1;
    }

    /**
     * Returns 0 when the caller should leave this menu and -1 to keep running. A visible tip takes
     * all input: a result of 0 or more hides it, and the frame still returns -1. In STATE_UPDATE,
     * "update" starts a client download, and confirm or cancel simply close.
     */
    public static int updateState() {
        if (TipDialog.isVisible()) {
            int result = TipDialog.processTip();
            if (result >= 0) {
                TipDialog.setTipVisible(false);
            } else {
                return -1;
            }
        } else if (state == STATE_MAIN) {
            if (handleMainMenu() == 0) {
                closePanels();
                return 0;
            }
        } else if (state == STATE_LIST) {
            if (handleSecondMenu() == 0) {
                state = STATE_MAIN;
                showMainMenu();
            }
        } else if (state == STATE_ILLU) {
            // Goes back to the list without rebuilding it; the second-menu list and group are left
            // in place by showIllu.
            if (handleIllu() == 0) {
                state = STATE_LIST;
            }
        } else if (state == STATE_SUB) {
            if (LoginScreen.handleInput() == 0) {
                state = STATE_MAIN;
                showMainMenu();
            }
        } else if (state == STATE_UPDATE) {
            String result = TipDialog.getCommandName(TipDialog.processTip());
            if (result.equals("update")) {
                LoginScreen.requestClientDownload();
                return 0;
            } else if (result.equals(TipDialog.confirmLabel) || result.equals(TipDialog.cancelLabel)) {
                return 0;
            }
        }

        return -1;
    }

    /**
     * Two passes: count the matches, then fill an exact-size array in table order. With ids
     * {10,11,12} and groups {1,1,2}, groupId 1 yields {10,11}. Returns null when no table is
     * loaded and an empty array when nothing matches.
     */
    public static short[] itemsInGroup(short groupId) {
        short[] targets = null;
        if (ids != null) {
            int cnt = 0;
            for (int i = 0; i < ids.length; i++) {
                if (groups[i] == groupId) {
                    cnt++;
                }
            }
            targets = new short[cnt];
            if (cnt > 0) {
                int out = 0;
                for (int i = 0; i < ids.length; i++) {
                    if (groups[i] == groupId) {
                        targets[out++] = ids[i];
                    }
                }
            }
        }
        return targets;
    }

    /**
     * Linear search returning the first slot whose id matches, or -1 when it is absent or no table
     * is loaded.
     */
    public static int indexOf(short targetId) {
        if (ids != null) {
            for (int i = 0; i < ids.length; i++) {
                if (ids[i] == targetId) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Each state's view is drawn over the flushed back buffer, and a visible tip is painted last
     * so it overlays everything.
     */
    public static void draw() {
        BattleScreen.flushBackBuffer();
        if (BattleScreen.getLayoutMode() == 0 && ScriptManager.getStatusCode() == 1) {
            ScriptGraphics.setColorAlphaClip(BattleScreen.colorTable[2][0], BattleScreen.colorTable[2][1], 0, 0, BattleScreen.screenWidth, BattleScreen.screenHeight);
        }
        if (state == STATE_MAIN) {
            drawBackground();
        } else if (state == STATE_LIST) {
            drawSecondMenu();
        } else if (state == STATE_ILLU) {
            drawIllu();
        } else if (state == STATE_SUB) {
            LoginScreen.drawTreatyPanel((short) 0xCB1);
        } else if (state == STATE_UPDATE) {
            TipDialog.paint();
        }
        if (TipDialog.isVisible()) {
            TipDialog.paint();
        }
    }

    /**
     * Clears every list, group and command, not only the ones this menu created.
     */
    public static void closePanels() {
        ListManager.clearAll();
        ItemGroups.clearAll();
        CommandBuffer.clear();
    }

    /**
     * Lays out four wide buttons stacked in the panel centre and three small ones along its bottom
     * edge. offsetY splits the height left after 60 pixels and four rows into five gaps: with
     * panelHeight 300 and lineHeight 40 it is 16, so rows start 56 pixels apart.
     */
    public static void showMainMenu() {
        panelWidth = TipDialog.panelWidth;
        panelHeight = TipDialog.panelHeight;

        int lineHeight = TipDialog.getFrameWidth(22);
        int offsetY = (panelHeight - 60 - lineHeight * 4) / 5;

        // Uses the first icon's width plus 10, raised to half the panel width if smaller: a panel
        // of 200 with an 80-pixel image gives 100.
        int buttonWidth = scriptAPI.api.ScriptResourceApi.getImageWidth(0xCBE, 0) + 10;
        if (buttonWidth <= panelWidth / 2) {
            buttonWidth = panelWidth / 2;
        }

        String[] buttonNames = {"maimenu_kaituo", "maimenu_qianjun", "maimenu_qingchou", "mainmenu_growUpGudie", "maimenu_kefu", "maimenu_wenti", "maimenu_return"};

        // The old group is removed and the commands registered before addGroup, because the
        // positioned items refer to the commands by name.
        ItemGroups.removeGroup("maimenu", true);

        CommandBuffer.addCommandWithText(buttonNames[0], 22, 0xCBE, 0xCBE, "开拓疆土 踏上帝王征程", buttonWidth);
        CommandBuffer.addCommandWithText(buttonNames[1], 22, 0xCC2, 0xCC2, "千军万马 征伐四方诸侯", buttonWidth);
        CommandBuffer.addCommandWithText(buttonNames[2], 22, 0xCC3, 0xCC3, "情仇义恨 结识天下英雄", buttonWidth);
        CommandBuffer.addCommandWithText(buttonNames[3], 22, 0xED3, 0xED3, "成长指引", buttonWidth);
        CommandBuffer.addCommandWithText(buttonNames[4], 8, 0xCC0, 0xCC0, "联系客服", sideWidth);
        CommandBuffer.addCommandWithText(buttonNames[5], 8, 0xCB1, 0xCB1, "常见问题", sideWidth);
        CommandBuffer.addCommandWithText(buttonNames[6], 8, 0x9F3, 0x9F3, "返回", sideWidth);

        int addResult = ItemGroups.addGroup("maimenu");
        if (addResult == 0) {
            int buttonX = (screenWidth - buttonWidth) / 2;
            int buttonY = (screenHeight - panelHeight) / 2 + 30 + offsetY;

            ItemGroups.addPositionedItem("maimenu", buttonNames[0], buttonX, buttonY);
            ItemGroups.addPositionedItem("maimenu", buttonNames[1], buttonX, buttonY + offsetY + lineHeight);
            ItemGroups.addPositionedItem("maimenu", buttonNames[2], buttonX, buttonY + (offsetY + lineHeight) * 2);
            ItemGroups.addPositionedItem("maimenu", buttonNames[3], buttonX, buttonY + (offsetY + lineHeight) * 3);
            // Bottom row: left button inset 10 from the panel's left edge, centre button centred,
            // right button inset 10 from the right edge, all at the panel bottom minus 10 and
            // margin.
            ItemGroups.addPositionedItem("maimenu", buttonNames[4], (screenWidth - panelWidth) / 2 + 10, (screenHeight + panelHeight) / 2 - 10 - margin);
            ItemGroups.addPositionedItem("maimenu", buttonNames[5], (screenWidth - sideWidth) / 2, (screenHeight + panelHeight) / 2 - 10 - margin);
            ItemGroups.addPositionedItem("maimenu", buttonNames[6], (screenWidth + panelWidth) / 2 - 10 - sideWidth, (screenHeight + panelHeight) / 2 - 10 - margin);
        }
    }

    /**
     * Returns 0 only when the return button is confirmed, and -1 otherwise.
     */
    public static int handleMainMenu() {
        // State 0x40000 jumps the selection to the slot just below the group's free slot, which is
        // the last item added.
        if (ScriptSystem.hasState((int) 0x40000)) {
            TipDialog.startPressDelay();
            ItemGroups.setSelectedIndex("maimenu", ItemGroups.getFreeItemSlot("maimenu") - 1);
            ScriptSystem.resetCounters();
        }
        String selection = ItemGroups.moveSelection("maimenu", 3);
        // A selection ending in "2" is a confirm. Indices 0 to 3 open a category, 4 switches to
        // scene 24 and opens the mail panel, 5 shows the paged text from parsePages, and 6 closes
        // the menu.
        if (selection.endsWith("2")) {
            byte selectedIdx = ItemGroups.getSelectedIndex("maimenu");
            if (selectedIdx >= 0 && selectedIdx <= 3) {
                setMode(0);
                selectItem((short) stepValues[selectedIdx]);
                state = STATE_LIST;
                showSecondMenu();
            } else if (selectedIdx == 4) {
                SceneManager.setScene(24);
                MailPanel.initLayout();
                MailPanel.openMenu(4);
                MailPanel.openPanel(2);
            } else if (selectedIdx == 5) {
                LoginScreen.initTreaty(pageTexts);
                state = STATE_SUB;
            } else if (selectedIdx == 6) {
                ItemGroups.removeGroup("maimenu", true);
                return 0;
            }
        }
        return -1;
    }

    public static void drawBackground() {
        TipDialog.drawPanel(4, (screenWidth - panelWidth) / 2, (screenHeight - panelHeight) / 2, panelWidth, panelHeight);
        BattleScreen.drawTipBar();
        ItemGroups.drawGroup("maimenu", true, true);
    }

    /**
     * Builds the return button at the panel's bottom right and a list with one 30-pixel row per
     * entry in items. cursorMode is reset so that focus starts on the list.
     */
    public static void showSecondMenu() {
        String[] buttonNames = {"secondmenu_return"};

        panelWidth = TipDialog.panelWidth - 15;
        panelHeight = TipDialog.bottomY - 15 - margin;

        ItemGroups.removeGroup("secondmenu", true);
        CommandBuffer.addCommandWithText(buttonNames[0], 8, 0x9F3, 0x9F3, "", sideWidth);
        int groupResult = ItemGroups.addGroup("secondmenu");
        if (groupResult == 0) {
            ItemGroups.addPositionedItem("secondmenu", buttonNames[0], TipDialog.panelX + TipDialog.panelWidth - 5 - sideWidth, TipDialog.panelY + TipDialog.panelHeight - 5 - margin);
        }
        ListManager.removeList("secondmenu");
        int listResult = ListManager.addList("secondmenu", new short[]{(short) (TipDialog.panelX + 5), (short) (TipDialog.closeButtonY + 5), (short) panelWidth, (short) panelHeight});
        // Rows are appended only when the list was created; with no items the list stays empty and
        // drawSecondMenu shows the empty message.
        if (listResult == 0 && items != null) {
            for (int i = 0; i < items.length; i++) {
                ListManager.appendItem("secondmenu", 30);
            }
        }
        cursorMode = 0;
    }

    // cursorMode 0: focus on the list, 1: focus on the buttons
    public static int handleSecondMenu() {
        boolean isConfirm = false;
        // Input is read only while tipState is 0; a tipState of 2 is handled below as a confirm on
        // whatever has focus.
        int tipState = TipDialog.getPressDelayState();
        if (tipState == 0) {
            if (cursorMode == 1) {
                // On the buttons, state 0x1 while button 0 is selected returns focus to the list.
                if (ItemGroups.getSelectedIndex("secondmenu") == 0 && ScriptSystem.hasState((int) 0x1)) {
                    cursorMode = 0;
                    ScriptSystem.resetCounters();
                }
            }
            // Moves focus to the buttons and starts the press delay, then returns at once so
            // nothing else acts on this frame.
            if (ScriptSystem.hasState((int) 0x40000)) {
                cursorMode = 1;
                TipDialog.startPressDelay();
                ScriptSystem.resetCounters();
                return -1;
            }
            // Button navigation uses mode 3 when the buttons have focus and 2 otherwise; a suffix
            // of "2" confirms and "1" moves focus to the buttons.
            String selection = ItemGroups.moveSelection("secondmenu", cursorMode == 1 ? 3 : 2);
            if (selection.endsWith("2")) {
                ScriptSystem.resetCounters();
                isConfirm = true;
            } else if (selection.endsWith("1")) {
                cursorMode = 1;
                ScriptSystem.resetCounters();
                return -1;
            }
            if (ListManager.getItemCount("secondmenu") > 0 || cursorMode != 0) {
                // Results of updateState: equal to the row count means the cursor left the last
                // row, so focus moves to the buttons. At most -100 keeps the list focused. At
                // least 0x2710 confirms the current row.
                int index = ListManager.updateInput("secondmenu", cursorMode == 0 ? 3 : 2);
                if (index == ListManager.getItemCount("secondmenu") && cursorMode == 0) {
                    cursorMode = 1;
                    ScriptSystem.resetCounters();
                } else if (index <= -100) {
                    cursorMode = 0;
                } else if (index >= 0x2710) {
                    cursorMode = 0;
                    isConfirm = true;
                }
            } else {
                // An empty list cannot hold focus, so it is forced onto the buttons.
                cursorMode = 1;
            }
        }
        if (tipState == 2 || isConfirm) {
            // The cursor row's entry is tested: with exactly one child, that child's kind must not
            // be 100; otherwise the entry's own kind must not be 3. Passing descends a level in
            // mode 1; failing opens the text panel for the first child. For example, a single
            // child of kind 100 opens that child's text.
            if (cursorMode == 0) {
                int idx = ListManager.getCursor("secondmenu");
                int itemMenuId = indexOf(items[idx]);
                if (itemsInGroup(items[idx]).length == 1) {
                    singleItem = true;
                } else {
                    singleItem = false;
                }
                if (singleItem ? kinds[indexOf(itemsInGroup(items[idx])[0])] != 100 : kinds[itemMenuId] != 3) {
                    setMode(1);
                    selectItem(items[idx]);
                } else {
                    short[] itemsList = itemsInGroup(items[idx]);
                    if (itemsList != null && itemsList.length > 0) {
                        showIllu(itemsList[0]);
                        state = STATE_ILLU;
                    }
                }
            } else if (cursorMode == 1) {
                // Goes back one level: if the current group is a known entry whose kind is not 1,
                // its parent becomes current, in mode 0 when the parent is a stepValues category.
                // Otherwise it returns 0 and updateState rebuilds the main menu.
                int currentIndex = indexOf(selectedId);
                if (currentIndex != -1 && kinds[currentIndex] != 1) {
                    setMode(ScriptMath.indexOfInt(groups[currentIndex], stepValues) != -1 ? 0 : 1);
                    selectItem(groups[currentIndex]);
                } else {
                    return 0;
                }
            }
        }
        return -1;
    }

    public static void drawSecondMenu() {
        ScriptMath.indexOfInt(selectedId, stepValues);
        if (mode == 0) {
            // Mode 0 assumes selectedId is between 1 and 4, to match the four menuIcons slots.
            BattleScreen.showNoticeById(menuIcons[selectedId - 1]);
        } else if (mode == 1) {
            BattleScreen.showNotice(labels[indexOf(selectedId)]);
        }
        ItemGroups.drawGroup("secondmenu", cursorMode == 1, true);

        // Indices 0 to 3 of getStats give the list rectangle; 4 is the scroll offset and 5 the
        // value that, divided by the row count, gives the row pitch.
        short x = ListManager.getStats("secondmenu")[0];
        short y = ListManager.getStats("secondmenu")[1];
        short width = ListManager.getStats("secondmenu")[2];
        short height = ListManager.getStats("secondmenu")[3];
        if (ListManager.getItemCount("secondmenu") <= 0) {
            TipDialog.drawPanel(5, x, y, width, height);
            TipDialog.drawTextOutlined(TextLoader.getText(5, "di_列表为空", (String[][]) null), x + 5, y + 10, 0x7EF8C3, 0, 0);
        } else {
            ListManager.drawList("secondmenu", x + width, y, height);
            // Row height is the per-row share minus a 3-pixel gap: a stats[5] of 90 over 3 rows
            // gives 27.
            int itemHeight = ListManager.getStats("secondmenu")[5] / ListManager.getItemCount("secondmenu") - 3;
            short scrollY = ListManager.getStats("secondmenu")[4];
            // The clip is saved, narrowed to the list area (from 3 pixels above, to fit the
            // selection frame), and restored after the rows are drawn.
            int[] currentClip = ScriptGraphics.getClip();
            ScriptGraphics.setClip(x, y - 3, width, height);

            for (int i = 0; i < ListManager.getItemCount("secondmenu"); i++) {
                int itemOffset = ListManager.itemOffset("secondmenu", i);
                // A row is drawn only if its bottom is below the top of the view and its top is
                // not past the view height once scrolled.
                if (itemOffset + itemHeight - scrollY > 0 && itemOffset - scrollY <= height) {
                    int currentItemIndex = ListManager.getCursor("secondmenu");
                    boolean isSelected = currentItemIndex == i && cursorMode == 0;
                    TipDialog.drawPanel(5, x, y + itemOffset - scrollY, width, itemHeight);
                    short itemShow = items[i];
                    int showTextIndex = indexOf(itemShow);
                    String itemShowName = labels[showTextIndex];
                    // Label text is centred vertically in the nominal 30-pixel row and cut to the
                    // row width minus 10.
                    TipDialog.drawTruncatedText(itemShowName, x + 5, y - scrollY + itemOffset + (30 - fontHeight) / 2, width - 10, 0x7EF8C3);
                    if (isSelected) {
                        // The selection frame extends 2 pixels beyond each side and 3 pixels above
                        // and below the row.
                        TipDialog.drawPanel(3, x - 2, y + itemOffset - 3 - scrollY, width + 4, itemHeight + 6);
                    }
                }
            }

            ScriptGraphics.setClip(currentClip[0], currentClip[1], currentClip[2], currentClip[3]);
            BattleScreen.drawTipBar();
        }
    }

    /**
     * Returns 0 when the return button is confirmed and -1 otherwise. The panel scrolls with input
     * mode 3 while it has focus (illuState 0).
     */
    public static int handleIllu() {
        int movType = PanelManager.handlePanelInput("illu", illuState == 0 ? 3 : 2);
        // Focus moves to the button on result 2, or whenever index 3 of the panel rectangle
        // reaches index 7, which drawIllu keeps in step with the wrapped text height.
        if (movType == 2 || PanelManager.getPanelRect("illu")[3] >= PanelManager.getPanelRect("illu")[7]) {
            illuState = 1;
            if (movType == 2) {
                ScriptSystem.resetCounters();
            }
        }

        // State 0x1 while the button has focus hands focus to the text. The check above can take
        // it straight back when the rectangle test holds.
        if (ScriptSystem.hasState((int) 0x1) && illuState == 1) {
            illuState = 0;
            ScriptSystem.resetCounters();
        }

        // As in the main menu, state 0x40000 selects the last item added to the group, here the
        // return button.
        if (ScriptSystem.hasState((int) 0x40000)) {
            TipDialog.startPressDelay();
            ItemGroups.setSelectedIndex("illu", ItemGroups.getFreeItemSlot("illu") - 1);
            ScriptSystem.resetCounters();
        }

        String selection = ItemGroups.moveSelection("illu", illuState == 1 ? 3 : 2);
        if (selection.endsWith("2")) {
            return 0;
        }

        return -1;
    }

    /**
     * The heading shows the label of the shown entry's parent group. The text is drawn shifted up
     * by the scroll offset at index 5 of the panel rectangle.
     */
    public static void drawIllu() {
        short currentGroupId = groups[indexOf(illuId)];
        BattleScreen.showNotice(labels[indexOf(currentGroupId)]);
        ItemGroups.drawGroup("illu", illuState == 1, false);
        int x = TipDialog.panelX + 5;
        int y = TipDialog.closeButtonY + 5;
        short panelRectY = PanelManager.getPanelRect("illu")[5];
        TipDialog.drawPanel(5, x, y, panelWidth, panelHeight);
        PanelManager.showPanel("illu", panelWidth + x - 5, y + 3, panelHeight - 6);
        int wrappedHeight = TipDialog.drawWrappedText(x + 25, y + 5 - panelRectY, x + 5, y + 5, panelWidth - 15, panelHeight - 10);
        // drawWrappedText reports the height actually laid out, and the scroll range is reset
        // whenever that differs from the stored one.
        if (wrappedHeight != PanelManager.getPanelRect("illu")[7]) {
            PanelManager.setRange("illu", panelWidth, wrappedHeight);
        }
    }
}
