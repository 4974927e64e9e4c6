package valneRen.game;

import scriptAPI.api.DataStore;
import scriptAPI.api.ScriptGraphics;
import scriptAPI.api.ScriptSystem;
import scriptAPI.api.ScriptUtil;
import valneRen.data.CityTable;
import valneRen.data.Role;
import valneRen.data.ScriptState;
import valneRen.data.Text;
import valneRen.game.comUI.ItemGroups;
import valneRen.game.comUI.ListManager;
import valneRen.game.comUI.PanelManager;
import valneRen.game.comUI.TabBar;

public class CityPanel {
    static int cursorIndex;
    static boolean panelOpen;
    static boolean dataReady;
    public static boolean busy3 = false;
    public static byte tabIndex;
    public static byte cityFlagB;
    public static byte cityFlagC;
    public static long[] cityLongs;
    public static int[][] cityIntGrid;
    public static String[][] cityStringGrid;
    public static long[][] cityLongGrid2;
    public static short[][] cityShortGrid;
    public static short[] cityRect;
    private static int[] cannonRange;
    static int margin = screenWidth * 5 / 240;
    static int lineHeight2 = ScriptGraphics.getLineHeight();
    static boolean[] loadedFlags = new boolean[]{false, false, false, false, false, false};
    static long lastTick;
    static String REPAIR_WALL_KEY = "repairwall";
    static int selectedIndex;
    static int collectState;
    static int collectCount;
    static int collectMax;
    static long copperGot;
    static long copperNeed;
    static long foodGot;
    static long foodNeed;
    static boolean lastSuccess;
    static byte DEFAULT_ALPHA = 100;
    static String emptyText = "";
    static boolean active = false;
    static boolean inputLocked = false;
    static final short[][] emptyGrid = new short[][]{{2253, 2245}, {2257, 2249}, {2293, 2289}, {2294, 2290}, {2295, 2291}};
    static int[] cityCounts;
    static int[] garrisonCounts;
    static int focusLevel;
    static int dialogStep;
    static int pressCounter;
    static int headerHeight = ScriptGraphics.getLineHeight() + 10;
    static int panelWidth;
    static int panelHeight;
    static int cityCount;
    static boolean joinRequested;
    static byte buttonStateB;
    static short[] cityY;
    static short[] cityWidth;
    static short[] levelOneRect;
    static short[] cityHeight;
    static short[] cityLevels;
    static int cityRank;
    static byte nextState2;
    static int myMemberIndex;
    static short[] cityBounds;
    static short[] managePanelBounds;
    static short[] leftButtonBounds;
    static short[] gateBounds;
    static int enterTimer;
    static int eventType = -1;
    static String announceText;
    static byte announceState;
    static byte announceStep;

    /**
     * tabIndex picks one of three header strings here, so this panel expects tabIndex 0..2.
     */
    public static void drawWallPanel() {
        ItemGroups.drawGroup("fixwall", cityFlagC == 1 && cityFlagB == 0, false);
        short left = cityRect[0];
        short top = cityRect[1];
        TipDialog.drawPanel(5, left, top, panelWidth, panelHeight);
        short width = PanelManager.getPanelRect("fixwall")[5];
        // The caller's clip is restored at the end, so the wrapped help text cannot spill outside
        // the panel.
        int[] clip = ScriptGraphics.getClip();
        ScriptGraphics.setClip(left, top, panelWidth, panelHeight);
        int x = left + 5;
        int y = top + 5;
        TipDialog.drawTextAt(new String[]{Text.get(2619, "di_炮塔", (String[][]) null) + ":" + cannonRange[0] + "/" + cannonRange[1], Text.get(130, "di_城墙", (String[][]) null) + cityCounts[0] + "/" + cityCounts[1], Text.get(2080, "di_道路", (String[][]) null) + ":" + garrisonCounts[0] + "/" + garrisonCounts[1]}[tabIndex], x, y, 0, 8321219);
        y += lineHeight2;
        int h = y + lineHeight2;
        String line = "";
        if (tabIndex == 0) {
            line = Text.get(2620, "di_修塔说明", (String[][]) null);
        } else if (tabIndex == 1) {
            line = Text.get(208, "di_说明修墙", (String[][]) null);
        } else if (tabIndex == 2) {
            line = Text.get(209, "di_说明修路", (String[][]) null);
        }

        ScriptGraphics.setColor(3328089);
        ScriptGraphics.getWrappedTextHeight(line, x, h, left, top, panelWidth, panelHeight);
        ScriptGraphics.setClip(clip[0], clip[1], clip[2], clip[3]);
    }

    /**
     * The first byte set to 1 selects the record-table path. Otherwise the fields follow in a
     * fixed order, three bytes and then four longs, and each read moves the cursor on, so the
     * order of these reads must match the sender.
     */
    public static void loadRoleStats(String data) {
        TipDialog.visible = false;
        if (DataStore.readByte2(data) == 1) {
            CityTable.loadRecords(data);
        } else {
            byte state = DataStore.readByte2(data);
            byte count = DataStore.readByte2(data);
            byte max = DataStore.readByte2(data);
            long got = DataStore.readLong2(data);
            long need = DataStore.readLong2(data);
            long foodG = DataStore.readLong2(data);
            long foodN = DataStore.readLong2(data);
            collectState = state;
            collectCount = count;
            collectMax = max;
            copperGot = got;
            copperNeed = need;
            foodGot = foodG;
            foodNeed = foodN;
            // enterTimer is restarted at 10 each time fresh stats arrive, before the buttons are
            // laid out again.
            enterTimer = 10;
            layoutButtons();
        }

    }

    /**
     * The button row fits four buttons of equal width with three gaps. For example, with a panel
     * 400 wide and a button width of 50, gap2 = (400 - 10 - 200) / 3 = 63.
     */
    static void layoutPanel() {
        dialogStep = ScriptGraphics.getLineHeight() + 10;
        int width = margin * 2 + 40;
        int frameWidth = TipDialog.getFrameWidth(8);
        int gap2 = (TipDialog.panelWidth - 10 - width * 4) / 3;
        int cityy = ScriptUtil.getScreenWidth() - TipDialog.panelX * 2 - 10;
        int x3 = TipDialog.panelY + TipDialog.getFrameWidth(9) + TipDialog.getFrameWidth(4) + 10 + headerHeight;
        // The list is removed before it is added again, so a repeated layout does not leave a
        // second list under the same key.
        ListManager.removeList(REPAIR_WALL_KEY);
        short[] list3 = new short[]{(short)(TipDialog.panelX + 5), (short)(TipDialog.panelY + TipDialog.getFrameWidth(9) + TipDialog.getFrameWidth(4) + headerHeight + frameWidth + 10 + 5), (short)cityy, (short)(TipDialog.panelY + TipDialog.panelHeight - 2 - frameWidth - x3 - TipDialog.getFrameWidth(12) - 10 - 5)};
        ListManager.addList(REPAIR_WALL_KEY, list3);
        if (width == 82) {
            width += 8;
        }

        // In the bottom row, levelOneRect is "previous" in slot 0, cityLevels is the page box in
        // slot 1 and cityHeight is "next" in slot 2. cityY and cityWidth are the two tab-like
        // selectors above the list.
        levelOneRect = new short[]{(short)(TipDialog.panelX + 5), (short)(TipDialog.panelY + TipDialog.panelHeight - 2 - frameWidth), (short)width, (short)frameWidth};
        cityHeight = new short[]{(short)(TipDialog.panelX + 5 + width * 2 + gap2 * 2), (short)(TipDialog.panelY + TipDialog.panelHeight - 2 - frameWidth), (short)width, (short)frameWidth};
        cityLevels = new short[]{(short)(gap2 + (TipDialog.panelX + 5 + width)), (short)(TipDialog.panelY + TipDialog.panelHeight - 2 - frameWidth), (short)width, (short)frameWidth};
        cityY = new short[]{(short)(TipDialog.panelX + 5), (short)x3, (short)width, (short)frameWidth};
        cityWidth = new short[]{(short)(TipDialog.panelX + 5 + width + 5), (short)x3, (short)width, (short)frameWidth};
        // Sets up the -1 sentinel that handleInput turns into the tab's default slot.
        cityCount = -1;
        selectedIndex = 0;
        ScriptSystem.removeLabel("compage");
    }

    /**
     * The success flag and message are read before the branch byte, so this layout differs from
     * the other replies.
     */
    public static void applyRoleReply(String data) {
        boolean success = DataStore.readBoolean2(data);
        String message = DataStore.readUTF2(data);
        if (DataStore.readByte2(data) == 1) {
            CityTable.loadRecords(data);
        } else {
            Role.setCoin(DataStore.readLong2(data));
            Role.setFood(DataStore.readLong2(data));
            ScriptState.setReward(DataStore.readLong2(data));
            ScriptState.setExpireTime(DataStore.readLong2(data));
        }

        lastSuccess = success;
        emptyText = message;
        // A null message falls back to the standard success or failure text for the result.
        if (emptyText == null) {
            if (lastSuccess) {
                emptyText = Text.get(324, "di_提示征收成功", (String[][]) null);
            } else {
                emptyText = Text.get(325, "di_提示征收失败", (String[][]) null);
            }
        }

    }

    /**
     * Returns 1 when the "next" button is confirmed while already at focus 3, otherwise the result
     * of changePage() or -1. focusLevel 0 means the list has focus, 1 to 3 mean the previous, page
     * and next buttons.
     */
    static int handleInput() {
        int lastCity = cityCount;
        if (ScriptSystem.applyFlagsInverted(1, levelOneRect[0], levelOneRect[1], levelOneRect[2], levelOneRect[3])) {
            focusLevel = 1;
            pressCounter = 0;
            TipDialog.resetTimer();
            ScriptSystem.resetCounters();
        } else if (ScriptSystem.applyFlagsInverted(1, cityLevels[0], cityLevels[1], cityLevels[2], cityLevels[3])) {
            focusLevel = 2;
            pressCounter = 0;
            TipDialog.resetTimer();
            ScriptSystem.resetCounters();
        } else if (ScriptSystem.applyFlagsInverted(1, cityHeight[0], cityHeight[1], cityHeight[2], cityHeight[3])) {
            focusLevel = 3;
            pressCounter = 0;
            TipDialog.resetTimer();
            ScriptSystem.resetCounters();
        } else if (ScriptSystem.applyFlagsInverted(1, cityY[0], cityY[1], cityY[2], cityY[3])) {
            if (tabIndex == 3) {
                cityCount = 4;
            } else if (tabIndex == 4) {
                cityCount = 0;
            } else {
                cityCount = 2;
            }

            ScriptSystem.resetCounters();
        } else if (ScriptSystem.applyFlagsInverted(1, cityWidth[0], cityWidth[1], cityWidth[2], cityWidth[3])) {
            if (tabIndex == 3) {
                cityCount = 5;
            } else if (tabIndex == 4) {
                cityCount = 1;
            } else {
                cityCount = 3;
            }

            ScriptSystem.resetCounters();
        } else {
            if (ScriptSystem.hasState(8)) {
                if (tabIndex == 3) {
                    if (cityCount == 5) {
                        TabBar.setSelectedIndex("fixcity", 4);
                    } else {
                        ++cityCount;
                    }
                } else if (tabIndex == 4) {
                    if (cityCount == 1) {
                        TabBar.setSelectedIndex("fixcity", 5);
                    } else {
                        ++cityCount;
                    }
                } else if (tabIndex == 5) {
                    if (cityCount == 3) {
                        TabBar.setSelectedIndex("fixcity", 0);
                    } else {
                        ++cityCount;
                    }
                }

                ScriptSystem.resetCounters();
            } else if (ScriptSystem.hasState(4)) {
                if (tabIndex == 3) {
                    if (cityCount > 0) {
                        --cityCount;
                    } else if (cityCount == 0) {
                        TabBar.setSelectedIndex("fixcity", 2);
                    }
                } else if (tabIndex == 4) {
                    if (cityCount > 0) {
                        --cityCount;
                    } else if (cityCount == 0) {
                        TabBar.setSelectedIndex("fixcity", 3);
                    }
                } else if (tabIndex == 5) {
                    if (cityCount > 2) {
                        --cityCount;
                    } else if (cityCount == 2) {
                        TabBar.setSelectedIndex("fixcity", 4);
                    }
                }
            }

            if (focusLevel != 0) {
                if (ScriptSystem.hasState(2)) {
                    if (cityFlagB == 1) {
                        focusLevel = -1;
                    } else if (focusLevel < 3) {
                        ++focusLevel;
                    } else if (focusLevel == 3) {
                        focusLevel = -1;
                        return 1;
                    }

                    ScriptSystem.resetCounters();
                } else {
                    if (ScriptSystem.hasState(65536)) {
                        return changePage();
                    }

                    if (ScriptSystem.hasState(1)) {
                        if (focusLevel > 0) {
                            --focusLevel;
                        }

                        ScriptSystem.resetCounters();
                    }
                }
            }

            // updateInput packs events into its return value: a value of 10000 or more is a chosen
            // row plus 10000, a value equal to the item count means the cursor ran past the last
            // row, -1 means it ran above the first, and -100 or less encodes a row as -(row +
            // 100). For example, -103 becomes row 3 and 10002 becomes row 2.
            selectedIndex = ListManager.updateInput(REPAIR_WALL_KEY, 3);
            cityRank = ListManager.getCursor(REPAIR_WALL_KEY);
            if (ListManager.getItemCount(REPAIR_WALL_KEY) != 0) {
                // Choosing a row hands focus back to the list (focus 0) before changePage runs, so
                // that call sends no page request.
                if (selectedIndex >= 10000) {
                    selectedIndex -= 10000;
                    focusLevel = 0;
                    changePage();
                } else if (selectedIndex == ListManager.getItemCount(REPAIR_WALL_KEY)) {
                    selectedIndex = ListManager.getItemCount(REPAIR_WALL_KEY) - 1;
                    if (selectedIndex == ListManager.getItemCount(REPAIR_WALL_KEY) - 1) {
                        focusLevel = 1;
                    }
                } else if (selectedIndex == -1) {
                    selectedIndex = 0;
                } else if (selectedIndex <= -100) {
                    selectedIndex = -selectedIndex - 100;
                    focusLevel = 0;
                }
            }
        }

        // layoutPanel sets cityCount to -1, which forces the first pass to pick the default slot
        // for the tab and fill the list.
        if (lastCity != cityCount || cityCount == -1) {
            // Each tab owns two of the six slots: tab 4 uses 0 and 1, tab 3 uses 4 and 5, and any
            // other tab uses 2 and 3. cityCount must stay within 0..5 to index loadedFlags and the
            // grids.
            if (tabIndex == 4) {
                if (cityCount == -1) {
                    cityCount = 0;
                }
            } else if (tabIndex == 3) {
                if (cityCount == -1) {
                    cityCount = 4;
                }
            } else if (cityCount == -1) {
                cityCount = 2;
            }

            // Rows already held for the slot are shown at once. Otherwise the list is emptied and
            // page 1 is requested. loadedFlags marks a request as pending, and resetListing clears
            // it once rows exist.
            if (cityIntGrid != null && cityIntGrid[cityCount] != null && cityIntGrid[cityCount].length != 0 || loadedFlags[cityCount]) {
                resetListing();
            } else {
                ListManager.clearItems(REPAIR_WALL_KEY);
                if (tabIndex == 3) {
                    sendRepairRank(cityCount, 1);
                } else if (tabIndex == 4) {
                    sendRepairRank(cityCount, 1);
                } else {
                    sendRepairRank(cityCount, 1);
                }

                loadedFlags[cityCount] = true;
            }

            loadedFlags[cityCount] = true;
            resetListing();
        }

        // "compage" holds a page number typed into the input label. It is only acted on when it is
        // numeric, differs from the current page, no request is pending, and it falls within
        // 1..total pages.
        String label = ScriptSystem.getLabel("compage");
        if (!label.equals("") && ScriptUtil.isNumeric(label) && cityShortGrid != null && cityShortGrid[cityCount] != null && !label.equals("" + cityShortGrid[cityCount][0]) && !loadedFlags[cityCount]) {
            int page = ScriptUtil.parseIntSafe(label);
            if (page >= 1 && page <= cityShortGrid[cityCount][1]) {
                ListManager.clearItems(REPAIR_WALL_KEY);
                if (tabIndex == 3) {
                    sendRepairRank(cityCount, page);
                } else if (tabIndex == 4) {
                    sendRepairRank(cityCount, page);
                } else {
                    sendRepairRank(cityCount, page);
                }

                loadedFlags[cityCount] = true;
                ScriptSystem.removeLabel("compage");
            }
        }

        // A pending request keeps the waiting overlay up until the reply arrives.
        if (loadedFlags[cityCount]) {
            TipDialog.enableGlass();
        }

        return -1;
    }

    public static void loadScene(String message) {
        if (DataStore.readByte2(message) == 1) {
            CityTable.loadRecords(message);
        } else {
            handleTimedEvent(message);
        }

    }

    /**
     * cityShortGrid[slot] holds {current page, total pages}. Focus 1 steps back a page, focus 2
     * opens the page-number input, and focus 3 steps forward. The step is skipped at either end
     * and while a request is pending, so repeated presses cannot stack requests.
     */
    static int changePage() {
        if (focusLevel != 0) {
            if (focusLevel == 1) {
                if (cityCount >= 0 && cityShortGrid != null && cityShortGrid[cityCount] != null) {
                    int page = cityShortGrid[cityCount][0];
                    if (page > 1 && !loadedFlags[cityCount]) {
                        --page;
                        ListManager.clearItems(REPAIR_WALL_KEY);
                        if (tabIndex == 3) {
                            sendRepairRank(cityCount, page);
                        } else if (tabIndex == 4) {
                            sendRepairRank(cityCount, page);
                        } else {
                            sendRepairRank(cityCount, page);
                        }

                        loadedFlags[cityCount] = true;
                    }
                }
            } else if (focusLevel == 2) {
                // The current page is used as the default text of the input. handleInput reads the
                // answer back under the same "compage" key.
                ScriptSystem.createLabel("compage", Text.get(115, "di_标题输入页码", (String[][]) null), "" + cityShortGrid[cityCount][0], 0, 1, 5, 1, false);
            } else if (focusLevel == 3) {
                if (cityCount >= 0 && cityShortGrid != null && cityShortGrid[cityCount] != null) {
                    int page = cityShortGrid[cityCount][0];
                    if (page < cityShortGrid[cityCount][1] && !loadedFlags[cityCount]) {
                        ++page;
                        ListManager.clearItems(REPAIR_WALL_KEY);
                        if (tabIndex == 3) {
                            sendRepairRank(cityCount, page);
                        } else if (tabIndex == 4) {
                            sendRepairRank(cityCount, page);
                        } else {
                            sendRepairRank(cityCount, page);
                        }

                        loadedFlags[cityCount] = true;
                    }
                }
            }
        }

        return -1;
    }

    /**
     * handleTimedEvent consumes its fields from the same data before the message is shown.
     * inputLocked is released whatever the event turns out to be.
     */
    public static void applyEventReply(String data) {
        TipDialog.visible = false;
        if (DataStore.readByte2(data) == 1) {
            CityTable.loadRecords(data);
        } else {
            DataStore.readBoolean2(data);
            String message = DataStore.readUTF2(data);
            int current = eventType;
            handleTimedEvent(data);
            if (current == eventType) {
            }

            inputLocked = false;
            nextState2 = 54;
            showEventMessage(message);
        }

    }

    static void drawList() {
        int b1 = TipDialog.getFrameWidth(8);
        int paddingTop2 = TipDialog.panelX + 5;
        int paddingTop = TipDialog.panelY + TipDialog.getFrameWidth(12) + TipDialog.getFrameWidth(9) + TipDialog.getFrameWidth(12) + headerHeight + 10 + 8;
        int i = TipDialog.panelY + ScriptGraphics.getLineHeight() * 2 + 10 + headerHeight + b1 * 2;
        int j = ScriptUtil.getScreenWidth() - TipDialog.panelX * 2 - 10;
        TipDialog.drawPanel(5, TipDialog.panelX + 5, TipDialog.panelY + TipDialog.getFrameWidth(8) * 2 + 5, j, headerHeight);
        int panelX4 = TipDialog.panelX + 5;
        int panelY4 = TipDialog.panelY + TipDialog.getFrameWidth(8) * 2 + 5 + 5;
        TipDialog.drawCenteredFrame(levelOneRect[0], levelOneRect[1], 8, levelOneRect[2], 2612, focusLevel == 1);
        String progress = Text.get(219, "di_请求中", (String[][]) null);
        String progressText = cityCount < 0 || cityShortGrid == null || cityShortGrid[cityCount] == null ? progress : cityShortGrid[cityCount][0] + "/" + cityShortGrid[cityCount][1];
        TipDialog.drawCenteredText(cityLevels[0], cityLevels[1], 8, cityLevels[2], progressText, focusLevel == 2);
        TipDialog.drawCenteredFrame(cityHeight[0], cityHeight[1], 8, cityHeight[2], 2617, focusLevel == 3);
        if (tabIndex == 4) {
            TipDialog.drawCenteredFrame(cityY[0], cityY[1], 12, cityY[2], cityCount == 0 ? 2444 : 2445, cityCount == 0);
            TipDialog.drawCenteredFrame(cityWidth[0], cityWidth[1], 12, cityWidth[2], cityCount == 1 ? 2454 : 2455, cityCount == 1);
        } else if (tabIndex == 5) {
            TipDialog.drawCenteredFrame(cityY[0], cityY[1], 12, cityY[2], cityCount == 2 ? 2444 : 2445, cityCount == 2);
            TipDialog.drawCenteredFrame(cityWidth[0], cityWidth[1], 12, cityWidth[2], cityCount == 3 ? 2454 : 2455, cityCount == 3);
        } else {
            TipDialog.drawCenteredFrame(cityY[0], cityY[1], 12, cityY[2], cityCount == 4 ? 2444 : 2445, cityCount == 4);
            TipDialog.drawCenteredFrame(cityWidth[0], cityWidth[1], 12, cityWidth[2], cityCount == 5 ? 2454 : 2455, cityCount == 5);
        }

        TipDialog.drawCenteredText(TipDialog.panelX + 2, TipDialog.panelY + TipDialog.getFrameWidth(12) + TipDialog.getFrameWidth(9) + TipDialog.getFrameWidth(12) + headerHeight + 10 + 3, 10, j + 4, "", false);
        BattleScreen.drawTipBar();
        // An empty list shows "requesting" while the slot has a pending request, and "empty" text
        // otherwise. A slot of -1 is drawn as slot 0.
        if (ListManager.getItemCount(REPAIR_WALL_KEY) <= 0) {
            int idx = cityCount;
            if (idx < 0) {
                idx = 0;
            }

            TipDialog.drawPanel(5, paddingTop2, paddingTop, j, TipDialog.panelY + TipDialog.panelHeight - paddingTop - 5 - b1);
            TipDialog.drawTextOutlined(loadedFlags[idx] ? Text.get(53, "di_联网数据请求", (String[][]) null) : Text.get(5, "di_列表为空", (String[][]) null), paddingTop2 + 5, paddingTop + 10, 8321219, 0, 0);
            TipDialog.drawShadowText(loadedFlags[idx] ? Text.get(53, "di_联网数据请求", (String[][]) null) : Text.get(1903, "di_提示无排名", (String[][]) null), TipDialog.panelX + 10, panelY4, TipDialog.panelX + 10, panelY4, j, ScriptGraphics.getLineHeight(), 13421772, 0);
        } else {
            TipDialog.drawShadowText(new String[]{Text.get(220, "di_修筑值", (String[][]) null), Text.get(220, "di_修筑值", (String[][]) null), Text.get(220, "di_修筑值", (String[][]) null), Text.get(220, "di_修筑值", (String[][]) null), Text.get(220, "di_修筑值", (String[][]) null), Text.get(220, "di_修筑值", (String[][]) null)}[cityCount] + cityLongs[cityCount], TipDialog.panelX + 10, panelY4, TipDialog.panelX + 10, panelY4, j, ScriptGraphics.getLineHeight(), 13421772, 0);
            ListManager.drawList(REPAIR_WALL_KEY, TipDialog.panelX + j, paddingTop, TipDialog.panelY + TipDialog.panelHeight - 2 - b1 - b1 / 2 - (TipDialog.panelY + ScriptGraphics.getLineHeight() * 2 + headerHeight + b1 + 10) - 10);
            // The clip is saved and restored so rows scrolled past the list area are not painted
            // over the buttons.
            int[] clip = ScriptGraphics.getClip();
            ScriptGraphics.setClip(TipDialog.panelX + 5, paddingTop - 3, j, ListManager.getStats(REPAIR_WALL_KEY)[3]);
            short offset = ListManager.getStats(REPAIR_WALL_KEY)[4];

            for(int k = 0; k < ListManager.getItemCount(REPAIR_WALL_KEY); ++k) {
                int left = ListManager.itemOffset(REPAIR_WALL_KEY, k);
                // A row is drawn only if part of it lies in the visible window. Its top relative
                // to the view is left - offset, so the row is drawn when its bottom edge is above
                // 0 and its top is not below the view height (stats[3]).
                if (dialogStep + left - offset > 0 && left - offset <= ListManager.getStats(REPAIR_WALL_KEY)[3]) {
                    TipDialog.drawPanel(5, paddingTop2, paddingTop + left - offset, j - 10, dialogStep);
                    int flag;
                    // The highlight shows only while the list has focus (focus 0) and the row is
                    // under the cursor.
                    if (focusLevel == 0 && cityRank == k) {
                        flag = 1;
                    } else {
                        flag = 0;
                    }

                    TipDialog.drawTextAt(cityIntGrid[cityCount][k] + ". " + cityStringGrid[cityCount][k], paddingTop2 + 5, paddingTop + 5 + left - offset, 0, flag != 0 ? BattleScreen.paletteColors[0] : 8321219);
                    TipDialog.drawTextAt("(" + cityLongGrid2[cityCount][k] + ")", paddingTop2 + 5 + ScriptGraphics.getTextWidth(k + 1 + ". " + cityStringGrid[cityCount][k]) + 20, paddingTop + 5 + left - offset, 0, flag != 0 ? BattleScreen.paletteColors[0] : 8321219);
                    if (flag != 0) {
                        TipDialog.drawPanel(3, paddingTop2 - 2, left + paddingTop - 3 - offset, j - 6, dialogStep + 6);
                    }
                }
            }

            ScriptGraphics.setClip(clip[0], clip[1], clip[2], clip[3]);
        }

    }

    /**
     * The state that follows, 52 or 18, depends on eventType. joinRequested and busy3 are cleared
     * on every reply, so the panel can accept input again whatever path was taken.
     */
    public static void handleReply(String packet) {
        TipDialog.visible = false;
        if (DataStore.readByte2(packet) != 1) {
            if (DataStore.readByte2(packet) == 1) {
                CityTable.loadRecords(packet);
            } else if (eventType == 0) {
                loadCityData(myMemberIndex, packet);
            } else if (getSelectionMode() == 1) {
                loadCityData(myMemberIndex, packet);
            } else {
                loadCityData(1, packet);
            }
        }

        if (eventType == 0) {
            nextState2 = 52;
            refreshCityMenu();
        } else if (eventType == 1) {
            if (getSelectionMode() != 1) {
                nextState2 = 18;
                refreshCityMenu();
            }
        } else if (eventType == 2) {
        }

        joinRequested = false;
        busy3 = false;
    }

    /**
     * One row of height dialogStep is added per name. The pending flag is cleared only when the
     * page actually held rows, so an empty reply keeps the "requesting" text.
     */
    static void resetListing() {
        ListManager.clearItems(REPAIR_WALL_KEY);
        if (cityStringGrid != null && cityStringGrid[cityCount] != null) {
            for(int i = 0; i < cityStringGrid[cityCount].length; ++i) {
                ListManager.appendItem(REPAIR_WALL_KEY, dialogStep);
            }

            if (cityStringGrid[cityCount].length != 0) {
                loadedFlags[cityCount] = false;
            }
        }

        // The cursor goes back to row 0, so a stale index from the previous page is never kept.
        ListManager.setCursor(REPAIR_WALL_KEY, 0);
    }

    public static void loadListingScene(String data) {
        if (DataStore.readByte2(data) == 1) {
            CityTable.loadRecords(data);
        } else {
            int current = eventType;
            handleTimedEvent(data);
            loadTableData(data);
            if (current != eventType) {
            }
        }

        busy3 = false;
        TipDialog.visible = false;
    }

    /**
     * Returns 1 after the first confirm moves to the second step, 2 when the second step is
     * confirmed, 0 after the group is closed from the first step, and -1 otherwise. announceState
     * 0 keeps the panel in its opening phase until input or its scroll bounds end it.
     */
    static int handleAnnounce() {
        int result = 2;
        String message = ScriptSystem.getLabel("announce");
        if (!message.equals("") && !message.equals(announceText)) {
            announceText = message;
        }

        if (PanelManager.handlePanelInput("announce", announceState == 0 ? 3 : 2) == 2 || announceState == 0 && PanelManager.getPanelRect("announce")[7] <= PanelManager.getPanelRect("announce")[3]) {
            announceState = 1;
        }

        // Going back while the first item is selected returns the panel to state 0.
        if (announceState == 1 && ItemGroups.getSelectedIndex("announce") == 0 && (ScriptSystem.hasState(1) || ScriptSystem.hasFlag(1))) {
            announceState = 0;
            ScriptSystem.resetCounters();
        }

        // These two states jump the selection to the first or the last used item.
        if (ScriptSystem.hasState(131072)) {
            announceState = 1;
            TipDialog.resetTimer();
            ItemGroups.setSelectedIndex("announce", 0);
            ScriptSystem.resetCounters();
        } else if (ScriptSystem.hasState(262144)) {
            announceState = 1;
            TipDialog.resetTimer();
            ItemGroups.setSelectedIndex("announce", ItemGroups.getFreeItemSlot("announce") - 1);
            ScriptSystem.resetCounters();
        }

        String enterResult = ItemGroups.moveSelection("announce", 3);
        // A result ending in "2" is treated as a confirm on the selected item.
        if (enterResult.endsWith("2")) {
            byte selected = ItemGroups.getSelectedIndex("announce");
            if (selected == 0) {
                if (announceStep == 0) {
                    announceStep = 1;
                    showAnnounceButtons(1);
                    return 1;
                }

                if (announceStep == 1) {
                    return result;
                }
            } else if (selected == 1) {
                if (announceStep == 0) {
                    ItemGroups.removeGroup("announce", true);
                    return 0;
                }

                if (announceStep == 1) {
                    announceStep = 0;
                    showAnnounceButtons(0);
                }
            }
        }

        return -1;
    }
}
