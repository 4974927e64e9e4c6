package valneRen.game;

import java.lang.reflect.Array;

import scriptAPI.api.DataStore;
import scriptAPI.api.ScriptGraphics;
import scriptAPI.api.ScriptResourceApi;
import scriptAPI.api.ScriptSystem;
import valneRen.data.CityTable;
import valneRen.data.Role;
import valneRen.data.ScriptState;
import valneRen.data.TextLoader;
import valneRen.data.UserSession;
import valneRen.game.comUI.CommandBuffer;
import valneRen.game.comUI.ItemGroups;
import valneRen.game.comUI.ListManager;
import valneRen.game.comUI.TabBar;

/**
 * Country panel: city list, army roster, recruit list, point list and the
 * country tech panel with its donate and point dialogs.
 */
public class CountryPanel {

    static final byte MODE_ACTIVE = 2;
    static final byte ACTION_MERIT = 4;
    static final byte MODE_TECH = 6;
    static final byte MODE_DONATE = 8;
    static final byte MODE_SELECT = 10;
    static final byte MODE_LIST = 11;
    static final byte MODE_MEMBER = 12;
    static final byte MODE_HELP = 14;
    static final byte MODE_CONFIRM = 16;
    static byte pendingAction;      // row set of the city list
    static byte activeCityIndex;        // 0 = loading, -1 = empty
    // Tech panel state: 0 tech info, 2 donate menu, 4 amount input, 5 point confirm, 6 donate confirm
    static byte listMode;
    public static long countryId;
    static byte bonusKind;       // selected bonus kind: 0=攻击加成, 1=防御加成, 2=资源加成
    static byte currencyKind;      // 0=铜钱, 1=黄金
    static String allocDialogText;

    // Bounds {x, y, w, h} of the "armymember" list
    public static short[] panelBounds;
    static byte armyPhase;

    static int adjustPanelHeight;
    public static boolean dirty2;
    static byte armySide;
    static boolean adjustDirty;
    static boolean adjustVisible;

    // City records (parallel arrays, indexed by city slot)
    static String[][] cityNames;
    static byte[][] cityKinds;
    static short[][] cityLevels;
    static short[][] cityLevels2;
    static String[][] cityDescs;
    static int[][] cityInts;
    static int[][] cityInts2;
    // Per-row value of roster side 1
    static long[] armyValuesB;
    // Recruit list rows
    static short[] armyLevels2;
    static String[] recruitNames2;
    static long[] joinIds;
    static byte[] memberFlags;
    static byte[] recruitLevels;

    static int corpMemCtrlSeq;

    // Rows of the "point" list
    static int listCount;
    static String[] listNames;
    static long[] listIds;
    static byte[] listFlags;
    static byte[] listLevels;
    static long[] listTimes;
    static long[] listExtra;

    // Two header values per roster side
    static short[][] deputyRecords;
    // Per-side roster: [side][rowIdx]
    static String[][] memberNames2;
    static long[][] memberIds;
    static byte[][] armyGenders;
    static byte[][] armyLevels3;
    static byte[][] armyCities;
    // Per-row value of roster side 0
    static long[] armyScores;

    private static long guildId;

    static int menuIndex;
    // ---- Layout sizes (pixels) ----
    static int panelWidth = TipDialog.panelWidth - 10;        // inner list panel width
    static int lineHeight = TipDialog.getLineHeight(8);            // main row height
    static int buttonWidth = CountryPanel.buttonPadding * 2 + 40;          // width of the small action buttons
    static int popupWidth = CountryPanel.buttonPadding * 2 + 60;        // width of the donate button
    static int lineHeight2 = ScriptGraphics.getFontHeight();            // secondary line height (measured label font)

    // Shared help strings
    public static String battleGainNote = TextLoader.getText(450, "di_说明战功获取", null);
    static String contributionDecayNote = TextLoader.getText(453, "di_说明贡献衰减", null);

    // Mode index from the server, remapped through {2, 1, 0}
    static int selectedIndex = -1;

    /** Loads the point list rows and registers them with the "point" list. */
    static void loadPoints(String key) {
        // The first byte is the row count shown in the list, the second the number of records that
        // follow. The two may differ, but the "point" list gets listCount rows.
        listCount = DataStore.readByte2(key);
        byte count = DataStore.readByte2(key);
        listNames = new String[count];
        listIds = new long[count];
        listFlags = new byte[count];
        listLevels = new byte[count];
        listTimes = new long[count];
        listExtra = new long[count];
        for (int index = 0; index < count; index++) {
            listNames[index] = DataStore.readUTF2(key);
            // An empty name marks a placeholder row: no further fields follow it in the reply, and
            // its id is set to -1 so it can be told apart.
            if (listNames[index].equals("")) {
                listIds[index] = -1;
            } else {
                listIds[index] = DataStore.readLong2(key);
                listFlags[index] = DataStore.readByte2(key);
                listLevels[index] = DataStore.readByte2(key);
                listTimes[index] = DataStore.readLong2(key);
                listExtra[index] = DataStore.readLong2(key);
            }
        }
        // One row per entry in the "point" list
        ListManager.clearItems("point");
        // Row height is the measured label font plus 6 px; with a 12 px font each row is 18 px
        // tall.
        for (int index = 0; index < listCount; index++) {
            ListManager.appendItem("point", lineHeight2 + 6);
        }
    }

    /**
     * Draws the city list, or a placeholder text while it is empty or loading.
     */
    public static void drawCities() {
        TipDialog.drawPanel(6, TipDialog.panelX + 1, TipDialog.panelY, TipDialog.panelWidth - 2, 50);
        TipDialog.drawCenteredFrame(TipDialog.panelX, TipDialog.panelY, 9, TipDialog.panelWidth, 2687, false);
        TabBar.render("city");
        int x = TipDialog.panelX + 5;
        short y = ListManager.getStats("city")[1];
        short h = ListManager.getStats("city")[3];
        int w = TipDialog.panelWidth - 15 - 3;
        // activeCityIndex 0 means still loading and -1 means empty; either case falls through to
        // the placeholder text.
        if (ListManager.getItemCount("city") != 0 && activeCityIndex != 0) {
            TipDialog.drawCenteredText(TipDialog.panelX + 2, TipDialog.panelY + TipDialog.panelHeight - lineHeight - lineHeight / 2 + 2, 10, TipDialog.panelWidth - 4, "", false);
            ListManager.drawList("city", x + w + 3, y + 3, h - 6);
            short scrollY = ListManager.getStats("city")[4];
            // Row height is taken as total list height divided by row count, minus a 3 px gap; an
            // empty list never gets here because the count is checked above.
            int itemH = ListManager.getStats("city")[5] / ListManager.getItemCount("city") - 3;

            int[] savedClip = ScriptGraphics.getClip();
            ScriptGraphics.setClip(x, y - 3, w, h);

            for (int itemIdx = 0; itemIdx < ListManager.getItemCount("city"); itemIdx++) {
                int itemY = ListManager.itemOffset("city", itemIdx);
                // Skip rows scrolled out of the clip area
                if (itemY + itemH - scrollY <= 0 || itemY - scrollY > h) continue;
                int selected = 0;
                // The selection frame is drawn only while armyPhase is 0, the phase in which the
                // list holds focus.
                if (armyPhase == 0 && ListManager.getCursor("city") == itemIdx) {
                    selected = 1;
                }
                TipDialog.drawPanel(5, x, y + itemY - scrollY, w, itemH);
                short iconId = TipDialog.getArrowIcon(CityTable.getIconId(cityKinds[pendingAction][itemIdx]), 0);
                int nameW = ScriptResourceApi.getImageWidth(iconId, 0);
                ScriptResourceApi.drawImage(iconId, x + 5, (itemH - ScriptResourceApi.getImageHeight(iconId, 0)) / 2 + (y + itemY - scrollY), 0);
                // Only the first character of the level name is shown inside the brackets.
                String levelStr = CityTable.getLevelName((int) cityKinds[pendingAction][itemIdx]).substring(0, 1);
                TipDialog.drawTextAt(cityNames[pendingAction][itemIdx] + "(" + levelStr + " " + cityLevels[pendingAction][itemIdx] + "," + cityLevels2[pendingAction][itemIdx] + ")", x + 10 + nameW, y + itemY - scrollY, 0, 13421772);
                TipDialog.drawTextAt(TextLoader.getText(192, "di_城主", null) + cityDescs[pendingAction][itemIdx], x + 10 + nameW, y + itemY - scrollY + 18, 0, 6280918);
                TipDialog.drawTextAt(TextLoader.getText(388, "di_封地数", null) + cityInts[pendingAction][itemIdx] + "/" + cityInts2[pendingAction][itemIdx], nameW + (x + 10), y + itemY - scrollY + 36, 0, 3381657);
                if (selected != 0) {
                    TipDialog.drawPanel(3, x - 2, itemY + y - 3 - scrollY, w - 6, itemH + 6);
                }
            }
            // The saved clip is restored so drawing after the list is not cut to the list area.
            ScriptGraphics.setClip(savedClip[0], savedClip[1], savedClip[2], savedClip[3]);
        } else {
            TipDialog.drawPanel(5, x, y, TipDialog.panelWidth - 10, h);
            TipDialog.drawTextOutlined(activeCityIndex == -1 ? TextLoader.getText(5, "di_列表为空", null) : TextLoader.getText(1683, "di_联网请求内容", null), x + 5, y + 10, 8321219, 0, 0);
        }
        ItemGroups.drawGroup("city", armyPhase == 1, false);
    }

    /**
     * Loads one side of the army roster and, for the shown side, rebuilds the
     * "armymember" list.
     */
    static void loadArmy(String key) {
        ScriptState.setRank(DataStore.readShort2(key));
        ScriptState.setPendingCount(DataStore.readShort2(key));

        // The side arrays are created once, on the first roster load, and each later call replaces
        // only the row arrays of the side it reads.
        if (memberNames2 == null) {
            int[] sizes = new int[]{2, 2};
            deputyRecords = (short[][]) Array.newInstance(Short.TYPE, sizes);
            memberNames2 = new String[2][];
            memberIds = new long[2][];
            armyGenders = new byte[2][];
            armyLevels3 = new byte[2][];
            armyCities = new byte[2][];
        }
        // The side byte indexes the [2] arrays directly, so only 0 or 1 is valid; any other value
        // throws ArrayIndexOutOfBoundsException.
        byte type = DataStore.readByte2(key);
        deputyRecords[type][0] = DataStore.readShort2(key);
        deputyRecords[type][1] = DataStore.readShort2(key);
        byte count = DataStore.readByte2(key);
        memberNames2[type] = new String[count];
        memberIds[type] = new long[count];
        armyGenders[type] = new byte[count];
        armyLevels3[type] = new byte[count];
        armyCities[type] = new byte[count];
        // Side 0 keeps its per-row values in armyScores and side 1 in armyValuesB; the other
        // side's array is left as it was.
        if (type == 0) {
            armyScores = new long[count];
        } else {
            armyValuesB = new long[count];
        }
        for (int i = 0; i < count; i++) {
            memberNames2[type][i] = DataStore.readUTF2(key);
            // Empty-name rows carry no id, gender, level, city or value fields, so their slots
            // keep the default 0.
            if (!memberNames2[type][i].equals("")) {
                memberIds[type][i] = DataStore.readLong2(key);
                armyGenders[type][i] = DataStore.readByte2(key);
                armyLevels3[type][i] = DataStore.readByte2(key);
                armyCities[type][i] = DataStore.readByte2(key);
                if (type == 0) {
                    armyScores[i] = DataStore.readLong2(key);
                } else {
                    armyValuesB[i] = DataStore.readLong2(key);
                }
            }
        }
        // Only the side being shown rebuilds "armymember"; loading the hidden side just refreshes
        // its data.
        if (type == armySide) {
            // Each row holds two text lines with 3 px padding, with 50 px as the minimum. A 12 px
            // font gives 30 px, raised to 50.
            int rowH = (lineHeight2 + 3) * 2;
            if (rowH < 50) rowH = 50;
            ListManager.removeList("armymember");
            // The list is shortened by two row heights plus 10 px to leave room for the controls
            // drawn under it.
            ListManager.addList("armymember", new short[]{panelBounds[0], panelBounds[1], panelBounds[2], (short) (panelBounds[3] - 10 - lineHeight * 2)});
            for (int idx = 0; idx < memberNames2[type].length; idx++) {
                ListManager.appendItem("armymember", rowH);
            }
        }
        // A fresh load clears the pending flag of the matching side.
        if (type == 0) {
            adjustDirty = false;
        } else if (type == 1) {
            adjustVisible = false;
        }
    }

    /**
     * Returns the panel to the tech info state.
     */
    public static void resetStage() {
        listMode = 0;
        rebuildTechButtons();
    }

    /**
     * Loads a roster side, or shows a tip when the reply reports a failure.
     */
    public static void loadArmyOrError(String key) {
        if (DataStore.readByte2(key) == 0) {
            loadArmy(key);
        } else {
            // On failure the menu goes back to index 0 and the rest of the reply is not read.
            menuIndex = 0;
            TipDialog.showTip(TextLoader.getText(589, "di_提示军团不在", null));
        }
    }

    /**
     * Updates the tech panel and its dialogs; returns 0 when the panel closes,
     * else -1.
     */
    public static int updateStage() {
        if (listMode == 0) {
            return updateTech();
        }
        if (listMode == 2) {
            int choice = getDonateStatus();
            if (choice == 0) {
                // Copper can be donated only when the role holds more than 0; the input limit
                // passed in is ScriptState.getBonusG().
                if (Role.getCoin() <= 0) {
                    TipDialog.showTip(TextLoader.getText(389, "di_没有铜钱", null));
                } else {
                    setAdjustLayout(0L, ScriptState.getBonusG(), TextLoader.getText(2263, "di_铜钱积分", null) + TextLoader.getText(2264, "di_拥有铜钱", null) + Role.getCoin(), TextLoader.getText(349, "di_数量", null));
                    listMode = 4;
                    currencyKind = 0;
                }
            } else if (choice == 1) {
                if (UserSession.getLastLoginTime() <= 0) {
                    TipDialog.showTip(TextLoader.getText(215, "di_提示没有黄金", null));
                } else {
                    setAdjustLayout(0L, UserSession.getLastLoginTime(), TextLoader.getText(390, "di_黄金积分", null) + TextLoader.getText(391, "di_拥有黄金", null) + UserSession.getLastLoginTime(), TextLoader.getText(349, "di_数量", null));
                    listMode = 4;
                    currencyKind = 1;
                }
            } else if (choice == 2) {
                ItemGroups.removeGroup("donate", true);
                listMode = 0;
                rebuildTechButtons();
            }
        } else if (listMode == 4) {
            long donateResult = fetchDonateResult();
            // -100 means the amount input was cancelled, so the panel goes back to the donate
            // menu.
            if (donateResult == -100) {
                listMode = 2;
                showDonate(allocDialogText, new short[]{5983, 5980, 2547}, new String[]{"捐献铜钱", "捐献黄金", "返回"});
            } else if (donateResult >= 0) {
                countryId = donateResult;
                if (currencyKind == 0) {
                    // A copper donation earns one point per 100 coins, so 2500 copper gives 25
                    // points. A gold donation earns 100 points per gold, so 3 gold gives 300.
                    TipDialog.showTipWithType(TextLoader.getText(392, "re_提示铜钱积分", new String[][]{{"数量1", "" + countryId}, {"积分", String.valueOf(countryId / 100)}}), 0);
                } else {
                    TipDialog.showTipWithType(TextLoader.getText(393, "re_提示黄金积分", new String[][]{{"数量1", "" + countryId}, {"积分", String.valueOf(countryId * 100)}}), 0);
                }
                listMode = 6;
            }
        } else if (listMode == 6) {
            int choice = TipDialog.pollTipAndClose();
            if (choice == 0) {
                // The amount is narrowed to int when it is sent.
                sendDonateRequest(currencyKind, (int) countryId);
                TipDialog.showTipMessage(TextLoader.getText(394, "di_联网捐献积分", null));
                listMode = 2;
                showDonate(allocDialogText, new short[]{5983, 5980, 2547}, new String[]{"捐献铜钱", "捐献黄金", "返回"});
            } else if (choice == 1) {
                listMode = 2;
                showDonate(allocDialogText, new short[]{5983, 5980, 2547}, new String[]{"捐献铜钱", "捐献黄金", "返回"});
            }
        } else if (listMode == 5) {
            int choice = TipDialog.pollTipAndClose();
            if (choice == 0) {
                // This check repeats the duty check made before the confirm dialog opened, so a
                // duty lost in between still blocks the request.
                if (!ScriptState.lookupText(Role.getCountryDuty()).equals(TextLoader.getText(382, "di_大都督", null)) && !ScriptState.lookupText(Role.getCountryDuty()).equals(TextLoader.getText(381, "di_丞相", null)) && !ScriptState.lookupText(Role.getCountryDuty()).equals(TextLoader.getText(330, "di_国王", null))) {
                    TipDialog.showTip(TextLoader.getText(396, "di_提示国王加点", null));
                } else {
                    // Each confirm adds exactly one point to the bonus kind chosen earlier.
                    sendPointAdd(bonusKind, 1);
                    TipDialog.showTipMessage(TextLoader.getText(395, "di_联网科技加点", null));
                }
                listMode = 0;
            } else if (choice == 1) {
                listMode = 0;
            }
        }
        return -1;
    }

    /**
     * Loads the recruit list rows and registers them with the "recruit" list.
     */
    static void loadRecruit(String key) {
        // Two header values come before the row count.
        armyLevels2 = new short[]{DataStore.readShort2(key), DataStore.readShort2(key)};
        byte count = DataStore.readByte2(key);
        recruitNames2 = new String[count];
        joinIds = new long[count];
        memberFlags = new byte[count];
        recruitLevels = new byte[count];
        for (int index = 0; index < count; index++) {
            recruitNames2[index] = DataStore.readUTF2(key);
            if (!recruitNames2[index].equals("")) {
                joinIds[index] = DataStore.readLong2(key);
                memberFlags[index] = DataStore.readByte2(key);
                recruitLevels[index] = DataStore.readByte2(key);
            } else {
                // A placeholder row gets id -1, like the point list.
                joinIds[index] = -1;
            }
        }
        dirty2 = false;
        ListManager.clearItems("recruit");
        for (int index = 0; index < recruitNames2.length; index++) {
            ListManager.appendItem("recruit", lineHeight2 + 6);
        }
        // The cursor returns to the first row after every reload so it never points past a shorter
        // list.
        ListManager.setCursor("recruit", 0);
    }

    /**
     * Draws the tech panel or its active dialog.
     */
    public static void drawCurrentMode() {
        if (listMode == 0) {
            drawTechInfo();
        } else if (listMode == 2) {
            drawDonate((short) 2693);
        } else if (listMode == 4) {
            drawAdjustPanel();
        } else if (listMode == 5) {
            TipDialog.drawTipDialog();
        } else if (listMode == 6) {
            TipDialog.drawTipDialog();
        }
    }

    /**
     * Reads the mode index from a successful reply, remaps it and loads the
     * recruit list.
     */
    public static void loadSelectMode(String key) {
        // Both the index and the recruit list are read only when the status byte is 0; otherwise
        // the index and the list stay as they were.
        if (DataStore.readByte2(key) == 0) {
            selectedIndex = DataStore.readByte2(key);
            int previousIndex = selectedIndex;
            // Maps the server index 0, 1, 2 to 2, 1, 0; an index outside 0..2 throws
            // ArrayIndexOutOfBoundsException before the recruit list is read.
            selectedIndex = (new byte[]{2, 1, 0})[previousIndex];
            loadRecruit(key);
        }
    }

    /**
     * Rebuilds the five buttons of the "techinfo" group and places them.
     */
    public static void rebuildTechButtons() {
        // The order of the names fixes the selection index: 0–2 add points by bonus kind, 3 opens
        // donate and 4 returns. updateTech relies on this.
        String[] btnNames = new String[]{"add1", "add2", "add3", "donate", "return"};
        panelWidth = TipDialog.panelWidth - 10;
        adjustPanelHeight = TipDialog.bottomY - 15 - lineHeight;

        CommandBuffer.clear();
        ItemGroups.removeGroup("techinfo", true);
        CommandBuffer.addCommandWithText(btnNames[0], (byte) 8, (short) 2580, (short) 2580, "", buttonWidth);
        CommandBuffer.addCommandWithText(btnNames[1], (byte) 8, (short) 2580, (short) 2580, "", buttonWidth);
        CommandBuffer.addCommandWithText(btnNames[2], (byte) 8, (short) 2580, (short) 2580, "", buttonWidth);
        CommandBuffer.addCommandWithText(btnNames[3], (byte) 8, (short) 2693, (short) 2693, "", popupWidth);
        CommandBuffer.addCommandWithText(btnNames[4], (byte) 8, (short) 2547, (short) 2547, "", buttonWidth);
        int result = ItemGroups.addGroup("techinfo");
        if (result == 0) {
            // The three add buttons are right-aligned inside the inner panel and stacked three
            // font lines under the close button.
            int labelX = TipDialog.panelX + 5 + panelWidth - 5 - buttonWidth;
            int rowY = TipDialog.closeButtonY + 5;
            int slotY = lineHeight2 * 3 + rowY;
            int btnY = TipDialog.panelY + TipDialog.panelHeight - 10 - lineHeight * 2;
            // Rows are spaced by the larger of the two line heights so the buttons never overlap.
            int rowGap = lineHeight;
            if (lineHeight2 > lineHeight) {
                rowGap = lineHeight2;
            }
            ItemGroups.addPositionedItem("techinfo", btnNames[0], labelX, slotY);
            ItemGroups.addPositionedItem("techinfo", btnNames[1], labelX, slotY + rowGap);
            ItemGroups.addPositionedItem("techinfo", btnNames[2], labelX, slotY + rowGap * 2);
            ItemGroups.addPositionedItem("techinfo", btnNames[3], TipDialog.panelX + 5, btnY + 5 + lineHeight);
            ItemGroups.addPositionedItem("techinfo", btnNames[4], TipDialog.panelX + TipDialog.panelWidth - 5 - buttonWidth, btnY + 5 + lineHeight);
        }
    }

    /**
     * Handles the country data reply and shows its message.
     */
    static void loadCountryData(String key) {
        // This first byte is not used but has to be read so the fields after it line up.
        DataStore.readByte2(key); // skipped
        String tip = DataStore.readUTF2(key);
        if (DataStore.readByte2(key) == 0) {
            // A value of 1 in this byte means the task is cleared: the guild id is reset from the
            // cleared task id and the army list is reset, and no roster or list data follows.
            if (DataStore.readByte2(key) == 1) {
                ScriptState.setTaskId(-1);
                guildId = ScriptState.getTaskId();
                if (corpMemCtrlSeq == 3) {
                    initLayout();
                }
                resetArmyList();
            } else {
                if (DataStore.readBoolean2(key)) {
                    ScriptState.loadTaskInfo(key);
                    loadPoints(key);
                }
                byte flags = DataStore.readByte2(key);
                // Bit 2 means both roster sides follow, each read by its own loadArmy call in
                // reply order. Bit 4 means the recruit list follows them.
                if ((flags & 2) == 2) {
                    loadArmy(key);
                    loadArmy(key);
                }
                if ((flags & 4) == 4) {
                    loadRecruit(key);
                }
            }
            // The shown roster side flips after every successful reply, and "armymember" is
            // emptied until that side's rows are loaded again.
            if (armySide == 0) {
                armySide = 1;
            } else if (armySide == 1) {
                armySide = 0;
            }
            ListManager.clearItems("armymember");
        }
        TipDialog.showTipWithType(tip, 1);
    }

    /** Per-frame event pump for the tech panel; returns 0 when it closes, else -1. */
    public static int updateTech() {
        // These two states jump the selection to the donate button or to the last item, and the
        // input counters are reset so the same key is not handled twice.
        if (ScriptSystem.hasState(131072)) {
            TipDialog.resetTimer();
            ItemGroups.setSelectedIndex("techinfo", 3);
            ScriptSystem.resetCounters();
        } else if (ScriptSystem.hasState(262144)) {
            TipDialog.resetTimer();
            ItemGroups.setSelectedIndex("techinfo", ItemGroups.getFreeItemSlot("techinfo") - 1);
            ScriptSystem.resetCounters();
        }
        String commandId = ItemGroups.moveSelection("techinfo", 3);
        // Only command ids ending in "2" trigger an action. The selected index, not the id,
        // decides which action runs.
        if (commandId.endsWith("2")) {
            byte pos = ItemGroups.getSelectedIndex("techinfo");
            // Adding points needs one of the three duties and at least one free point, and the
            // index 0–2 becomes bonusKind.
            if (pos < 3) {
                // Adding points needs one of three country duties
                String duty = ScriptState.lookupText(Role.getCountryDuty());
                if (!duty.equals(TextLoader.getText(330, "di_国王", null))
                        && !duty.equals(TextLoader.getText(381, "di_丞相", null))
                        && !duty.equals(TextLoader.getText(382, "di_大都督", null))) {
                    TipDialog.showTip(TextLoader.getText(401, "di_提示官职等级", null));
                } else if (ScriptState.getAttackBonus() <= 0) {
                    TipDialog.showTip(TextLoader.getText(400, "di_提示没有点数", null));
                } else {
                    bonusKind = (byte) pos;
                    if (pos == 0) {
                        TipDialog.showTipWithType(TextLoader.getText(397, "di_提示攻击加成", null), 0);
                    } else if (pos == 1) {
                        TipDialog.showTipWithType(TextLoader.getText(398, "di_提示防御加成", null), 0);
                    } else if (pos == 2) {
                        TipDialog.showTipWithType(TextLoader.getText(399, "di_提示资源加成一点", null), 0);
                    }
                    listMode = 5;
                }

            } else if (pos == 3) {
                // Donating is allowed from role level 30 up.
                if (Role.getLevel() < 30) {
                    TipDialog.showTip(TextLoader.getText(402, "di_提示等级不够", null));
                } else {
                    // "还需积分" is computed as the next-level score minus the current score.
                    String info = TextLoader.getText(403, "re_国家科技", new String[][]{{"等级", "" + ScriptState.getScore()}, {"积分", "" + ScriptState.getStartTime()}, {"下级积分", "" + ScriptState.getLeaveTime()}, {"还需积分", "" + (ScriptState.getLeaveTime() - ScriptState.getStartTime())}, {"可接受积分", "" + ScriptState.getBonusF()}, {"铜钱", "" + ScriptState.getBonusG()}});
                    listMode = 2;
                    showDonate(info, new short[]{5983, 5980, 2547}, new String[]{"捐献铜钱", "捐献黄金", "返回"});
                }
            } else if (pos == 4) {
                // Closing removes the button group and clears the command buffer so the next panel
                // starts empty.
                ItemGroups.removeGroup("techinfo", true);
                CommandBuffer.clear();
                return 0;
            }
        }
        return -1;
    }

    /**
     * Handles the mode change reply: shows a tip on failure, else remaps the
     * mode index.
     */
    static void loadSelection(String key) {
        byte status = DataStore.readByte2(key);
        // Read before the status is checked so the reply is consumed in order, even when the value
        // is then dropped in favour of a tip.
        selectedIndex = DataStore.readByte2(key);
        TipDialog.setVisible(false);
        byte[] modeMap = new byte[]{2, 1, 0};
        if (status == -1) {
            TipDialog.showTip(TextLoader.getText(307, "di_提示没有权限", null));
        } else if (status == -2) {
            TipDialog.showTip(TextLoader.getText(558, "di_提示操作失败", null));
        } else {
            // Reached for any status other than -1 and -2, so the remap happens only on success.
            // On failure selectedIndex keeps the raw value read from the reply.
            selectedIndex = modeMap[selectedIndex];
        }
    }

}
