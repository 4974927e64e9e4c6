package valneRen.game;

import java.lang.reflect.Array;

import scriptAPI.api.DataStore;
import scriptAPI.api.ScriptGraphics;
import scriptAPI.api.ScriptResourceApi;
import scriptAPI.api.ScriptSystem;
import valneRen.data.Role;
import valneRen.data.ScriptState;
import valneRen.data.TextLoader;
import valneRen.game.comUI.CommandBuffer;
import valneRen.game.comUI.ItemGroups;
import valneRen.game.comUI.ListManager;
import valneRen.game.comUI.TabBar;
import valneRen.net.PacketBuffer;

/**
 * Country panel UI: duty management, army member and requisition pages, country lists.
 */
public class CountryPanel {
    static short[] battleRect;
    static int phase;
    static byte allyTabIndex;
    static String gm_lastItem;
    static byte allyPhase;
    static byte allyPageMode;
    public static short[] armyRect;
    public static byte mar_listCursor;
    public static byte countryIndex;
    static int cityCount;
    static String cityTip;
    static byte cityTabIndex;
    static byte cityPhase;
    static byte armyTabIndex;
    static short[] armyListRect;
    static short[] armyInfoRect;
    static short[] armyButtonRect;
    static int countryPageMode;
    static byte tabIndex2;
    static byte countryPhase;
    static byte memberRankPage;
    static int tab1C_itemHeight;
    public static byte countryTabIndex;
    static byte pressCount;
    static byte mar_action;
    static byte mar_state;
    static boolean mar_param;
    static boolean mar_chk2;
    static byte armyKind;
    static long smv_max;
    static long smv_min;
    static long smv_value;
    static String[][] memberRankNames;
    static short[][] dutyIds;
    static String[][] dutyHolders;
    static short[][] listPaging;
    static String[][] listNames;
    static long[][] listIds;
    static String[][] listDetails;
    static String[][] listNotes;
    static byte[][] listFlags;
    static short[][] listLevels;
    static short[][] requiArmyData;
    static int memberCount;
    static short[] tabBar_rect2;

    static int tabBar_borderSize = TipDialog.panelWidth - 10;

    static int tabBar_itemWidth2 = TipDialog.getFrameWidth(8);



    static int tabNCont_btnWidth = CountryPanel.charWidth * 2 + 40;

    static int tabBar_width2 = CountryPanel.charWidth * 2 + 60;



    static int tabCont_scrollH = ScriptGraphics.getLineHeight();
    public static String battleEffectNote = TextLoader.getText(448, "di_说明战功作用",
            (String[][]) null);



    static final short[][] DEPUTY_BUTTONS = new short[][]{
            {2453, 2452},
            {2387, 2386}
    };



    public static void openPage2() {
        if (tabIndex2 == 0) {
            showIllustration(TextLoader.getText(424, "di_说明官职", (String[][]) null));
        } else if (tabIndex2 == 2) {
            showDutyPanel2();
        }
    }

    /**
     * Dispatches on tabIndex2: 0 is the illustration, 2 the duty list, 3 the point popup and 4 the
     * input page. Only tabs 0 and 2 give a result other than -1.
     */
    public static int updateState() {
        int result = -1;
        if (tabIndex2 == 0) {
            result = updateIllu();
        } else if (tabIndex2 == 2) {
            result = updateDutyPanel();
        } else if (tabIndex2 == 3) {
            int pointPopResult = checkPointPop();
            if (pointPopResult == 0) {
                tabIndex2 = 2;
            } else if (pointPopResult == 1) {
                tabIndex2 = 2;
                showDutyPanel2();
            }
        } else if (tabIndex2 == 4) {
            int handleResult = handleInput();
            if (handleResult == 0) {
                tabIndex2 = 2;
            } else if (handleResult == 1) {
                // The duty id is looked up by the "point" and "dutymana" cursors, and the rank
                // name by memberRankPage and the "memberrank" cursor; all of these must still hold
                // the values set when the popup was opened.
                sendJoinCtrl(dutyIds[ListManager.getCursor("point")][ListManager.getCursor("dutymana")], -1L, memberRankNames[memberRankPage][ListManager.getCursor("memberrank")]);
                TipDialog.showMessage(TextLoader.getText(425, "di_联网官职操作", (String[][]) null));
                tabIndex2 = 2;
            }
        }
        return result;
    }

    public static void renderState() {
        if (tabIndex2 == 0) {
            drawIllustration((String) null, (short) 2659);
        } else if (tabIndex2 == 2) {
            drawDutyPanel();
        } else if (tabIndex2 == 3) {
            drawPointPop();
        } else if (tabIndex2 == 4) {
            drawPage();
        }
    }

    public static int checkPointPop() {
        String selection;
        // A selection string ending in "2" signals confirmation; that suffix is stripped before
        // the prefix is matched against the popup item names.
        if ((selection = ItemGroups.moveSelection("pointPop", 3)).endsWith("2")) {
            selection = selection.substring(0, selection.length() - 1);
            if (selection.startsWith("pointPop_remove")) {
                // Removal sends the current holder name with duty id 0, then returns 0 so
                // updateState switches back to the duty panel (tab 2).
                sendJoinCtrl(0, -1L, dutyHolders[ListManager.getCursor("point")][ListManager.getCursor("dutymana")]);
                TipDialog.showMessage(TextLoader.getText(426, "di_联网撤除官员", (String[][]) null));
                return 0;
            }

            if (selection.startsWith("pointPop_recharge")) {
                // Both recharge and point open the same input page under tab 4, and updateState
                // then handles its result.
                tabIndex2 = 4;
                openPage();
            } else if (selection.startsWith("pointPop_Point")) {
                tabIndex2 = 4;
                openPage();
            } else if (selection.startsWith("pointPop_return")) {
                return 0;
            }
        }

        return -1;
    }

    public static void drawPointPop() {
        TipDialog.drawPanel(4, ItemGroups.getGroupRect("pointPop")[0] - 10,
                ItemGroups.getGroupRect("pointPop")[1] - 10,
                ItemGroups.getGroupRect("pointPop")[2] + 20,
                ItemGroups.getGroupRect("pointPop")[3] + 20);
        ItemGroups.drawGroup("pointPop", true, false);
    }



    /**
     * Rebuilds the duty list with one row per entry of dutyIds[countryPageMode]; dutyIds must
     * already be filled for that page.
     */
    public static void showDutyPanel2() {
        ItemGroups.removeGroup("dutymana", true);
        CommandBuffer.addCommandWithText("manareturn", 8, 2547,
                2547, "", tabNCont_btnWidth);
        // The add calls return 0 only when they create something new, so items are appended only
        // to a freshly made group or list.
        if (ItemGroups.addMenuGroup("dutymana",
                TipDialog.panelX + TipDialog.panelWidth - 5 - tabNCont_btnWidth,
                TipDialog.panelY + TipDialog.panelHeight - 5 - tabBar_itemWidth2,
                tabNCont_btnWidth, tabBar_itemWidth2) == 0) {
            ItemGroups.addItem("dutymana", "manareturn");
        }

        ListManager.removeList("dutymana");
        if (ListManager.addList("dutymana",
                new short[]{(short) (TipDialog.panelX + 5),
                        (short) (TipDialog.closeButtonY + 5),
                        (short) (TipDialog.panelWidth - 15),
                        (short) (TipDialog.bottomY - 15 - tabBar_itemWidth2)}) == 0) {
            for (int row = 0; row < dutyIds[countryPageMode].length; ++row) {
                ListManager.appendItem("dutymana", tabCont_scrollH + 6);
            }
        }
    }

    /**
     * Returns -1 while the panel stays open. It returns 0 only when a confirmation comes while
     * focus is on the button row (countryPhase 1), which closes the panel.
     */
    public static int updateDutyPanel() {
        int result = 0;
        int tipState = TipDialog.getTipState();
        byte confirmed = 0;
        if (tipState == 0) {
            // Focus on the list (phase 0) uses input mode 3 and focus on buttons uses mode 2, so
            // only one area takes navigation at a time.
            int listAction = ListManager.updateInput("dutymana", countryPhase == 0 ? 3 : 2);
            // An empty list cannot hold focus, so it moves straight to the button row.
            if (ListManager.getItemCount("dutymana") == 0 && countryPhase == 0) {
                countryPhase = 1;
                confirmed = 0;
            } else if (listAction == ListManager.getItemCount("dutymana") && countryPhase == 0) {
                countryPhase = 1;
                ScriptSystem.resetCounters();
                confirmed = 0;
            } else if (listAction <= -100) {
                countryPhase = 0;
                ScriptSystem.resetCounters();
                confirmed = 0;
            } else {
                if (listAction >= 10000) {
                    countryPhase = 0;
                    confirmed = 1;
                }
            }

            // The tip state is read again because the list update above may have opened a tip.
            if ((tipState = TipDialog.getTipState()) == 0) {
                if (ItemGroups.getSelectedIndex("dutymana") == 0
                        && (ScriptSystem.hasState(1) || ScriptSystem.hasFlag(1))) {
                    countryPhase = 0;
                    ScriptSystem.resetCounters();
                }

                // This state bit jumps focus to the last used button slot in the group.
                if (ScriptSystem.hasState(262144)) {
                    countryPhase = 1;
                    TipDialog.resetTimer();
                    ItemGroups.setSelectedIndex("dutymana",
                            ItemGroups.getFreeItemSlot("dutymana") - 1);
                    ScriptSystem.resetCounters();
                }

                String selection;
                if ((selection =
                        ItemGroups.moveSelection("dutymana", countryPhase == 1 ? 3 : 2)).endsWith("2")) {
                    confirmed = 1;
                } else {
                    if (selection.endsWith("1")) {
                        countryPhase = 1;
                        ScriptSystem.resetCounters();
                    }
                }
            }
        }

        // A tip state of 2 is taken as confirmation, the same as a selection made in this frame.
        if (tipState == 2 || confirmed != 0) {
            if (countryPhase == 0) {
                // Only a player whose duty text matches the king title may appoint; everyone else
                // gets a tip and the panel stays open.
                if (ScriptState.loadFlags(Role.getCountryDuty()).equals(TextLoader.getText(330, "di_国王",
                        (String[][]) null))) {
                    String holder = dutyHolders[countryPageMode][ListManager.getCursor("dutymana")];
                    tabIndex2 = 3;
                    // A vacant duty (null holder) opens popup variant 0 and an occupied one opens
                    // variant 1.
                    if (holder == null) {
                        showPointPop(0);
                    } else {
                        showPointPop(1);
                    }
                } else {
                    TipDialog.showTip(TextLoader.getText(427, "di_提示国王任命",
                            (String[][]) null));
                    return -1;
                }
            } else if (countryPhase == 1) {
                ScriptSystem.resetCounters();
                return result;
            }
        }

        return -1;
    }



    private static long event13_sessionId;

    public static void refreshServerTime() {
        event13_sessionId = ScriptState.getSessionId();
    }



    /**
     * Kind 0 builds the full member page with paging and the member limit button; kind 1 shows
     * only a return button. Any other kind leaves commands null, and the loop over commands then
     * throws a NullPointerException.
     */
    public static void initArmyPage(byte kind) {
        armyKind = kind;
        int tabHeight;
        String[] commands;
        if (armyKind == 0) {
            commands = new String[]{"armymember", "up", "page", "down", "armymember_return",
                    "addmemebercont"};
        } else {
            commands = null;
            if (armyKind == 1) {
                commands = new String[]{"armyfu_return"};
            }
        }

        tabHeight = ScriptResourceApi.getImageHeight(1876, 0);
        armyRect = new short[]{(short) (TipDialog.panelX + 5),
                (short) (TipDialog.closeButtonY + tabHeight + 5),
                (short) (TipDialog.panelWidth - 15),
                (short) (TipDialog.bottomY - tabHeight - 10)};
        String[] tabNames = new String[]{"声望", "战功"};
        TabBar.removeTab("armymember");
        TabBar.addTab("armymember", new short[]{(short) TipDialog.panelX,
                (short) TipDialog.closeButtonY, (short) TipDialog.panelWidth,
                (short) TipDialog.bottomY});

        int index;
        // Two tabs, each reading one row of DEPUTY_BUTTONS, so that table needs a row for every
        // tab name.
        for (index = 0; index < tabNames.length; ++index) {
            TabBar.addItem("armymember", DEPUTY_BUTTONS[index], (short[]) null);
        }

        ItemGroups.removeGroup("armymember", false);

        for (index = 0; index < commands.length; ++index) {
            CommandBuffer.remove(commands[index]);
        }

        if (armyKind == 0) {
            CommandBuffer.addCommandWithText(commands[0], 8, 2678,
                    2678, "", tabBar_width2);
            CommandBuffer.addCommandWithText(commands[1], 8, 2612,
                    2612, "", tabNCont_btnWidth);
            CommandBuffer.addCommandWithText(commands[2], 8, -1,
                    -1, "0/0", tabNCont_btnWidth);
            CommandBuffer.addCommandWithText(commands[3], 8, 2617,
                    2617, "", tabNCont_btnWidth);
            CommandBuffer.addCommandWithText(commands[4], 8, 2547,
                    2547, "", tabNCont_btnWidth);
            CommandBuffer.addCommandWithText(commands[5], 8, 3140,
                    3140, "提升成员上限", tabBar_width2 + 30);
            if (ItemGroups.addGroup("armymember") == 0) {
                int left = TipDialog.panelX + 5;
                int bottom = TipDialog.closeButtonY + TipDialog.bottomY - 5 - tabBar_itemWidth2;
                // wideGap splits the space left by the two wide buttons and their 30-pixel extra
                // into thirds. gap does the same for four narrow buttons across the width minus
                // 10. For example, a width of 250 with buttons of 50 gives gap (240-200)/3 = 13.
                int wideGap = (TipDialog.panelWidth - tabBar_width2 * 2 - 30) / 3;
                int gap = (TipDialog.panelWidth - 10 - tabNCont_btnWidth * 4) / 3;
                ItemGroups.addPositionedItem("armymember", commands[5],
                        TipDialog.panelX + wideGap,
                        bottom - tabBar_itemWidth2 - 5);
                ItemGroups.addPositionedItem("armymember", commands[0],
                        TipDialog.panelX + tabBar_width2 + 30 + wideGap * 2,
                        bottom - tabBar_itemWidth2 - 5);
                ItemGroups.addPositionedItem("armymember", commands[1], left, bottom);
                ItemGroups.addPositionedItem("armymember", commands[2], left + tabNCont_btnWidth + gap,
                        bottom);
                ItemGroups.addPositionedItem("armymember", commands[3],
                        left + (tabNCont_btnWidth + gap) * 2, bottom);
                ItemGroups.addPositionedItem("armymember", commands[4],
                        left + (tabNCont_btnWidth + gap) * 3, bottom);
            }
        } else if (armyKind == 1) {
            CommandBuffer.addCommandWithText(commands[0], 8, 2547,
                    2547, "", tabNCont_btnWidth);
            if (ItemGroups.addGroup("armymember") == 0) {
                int left = TipDialog.panelX + 5;
                int bottom = TipDialog.closeButtonY + TipDialog.bottomY - 5 - tabBar_itemWidth2;
                int wideGap = (TipDialog.panelWidth - tabBar_width2 * 2 - 30) / 3;
                int gap = (TipDialog.panelWidth - 10 - tabNCont_btnWidth * 4) / 3;
                ItemGroups.addPositionedItem("armymember", commands[0],
                        left + (tabNCont_btnWidth + gap) * 3, bottom);
            }
        }

        ListManager.removeList("armymember");
        // The list height leaves room for two button rows plus 10 pixels of margin.
        ListManager.addList("armymember",
                new short[]{armyRect[0], armyRect[1],
                        armyRect[2],
                        (short) (armyRect[3] - 10 - tabBar_itemWidth2 * 2)});
        // Resets the member page state machine, so each opening starts with no pending action.
        mar_action = (byte) -1;
        mar_state = 1;
        mar_param = false;
        mar_chk2 = false;
    }

    public static void initRequiPanel(int index) {
        countryIndex = (byte) index;
        String[] commands = new String[]{"requiArmy_illu", "requiArmy_return"};
        ItemGroups.removeGroup("requiArmy", true);
        CommandBuffer.addCommandWithText(commands[0], 8, 2914,
                2914, "征调说明", tabBar_width2);
        CommandBuffer.addCommandWithText(commands[1], 8, 2547,
                2547, "", tabNCont_btnWidth);
        if (ItemGroups.addGroup("requiArmy") == 0) {
            int buttonY = TipDialog.panelY + TipDialog.panelHeight - 5 - tabBar_itemWidth2;
            ItemGroups.addPositionedItem("requiArmy", commands[0], TipDialog.panelX + 5, buttonY);
            ItemGroups.addPositionedItem("requiArmy", commands[1],
                    TipDialog.panelX + TipDialog.panelWidth - 5 - tabNCont_btnWidth, buttonY);
        }

        ListManager.removeList("requiArmy");
        // Rows are added only when requisition data exists for countryIndex; otherwise the list
        // stays empty.
        if (ListManager.addList("requiArmy",
                new short[]{(short) (TipDialog.panelX + 5),
                        (short) (TipDialog.closeButtonY + 10 + tabCont_scrollH),
                        (short) (tabBar_borderSize - 5),
                        (short) (TipDialog.bottomY - 25 - tabBar_itemWidth2 - tabCont_scrollH)}) == 0
                && requiArmyData != null && requiArmyData[countryIndex] != null) {
            for (int row = 0; row < requiArmyData[countryIndex].length; ++row) {
                ListManager.appendItem("requiArmy", 25);
            }
        }

        // The cursor is cleared because the new country's row count may be smaller than the old
        // one.
        mar_listCursor = 0;
    }



    /**
     * Payload is a long session id, then a byte type, then a short page number, sent as packet
     * 5124.
     */
    static void sendReqCityList(int type, int page) {
        DataStore.openOutput("reqCityList");
        DataStore.writeLong2("reqCityList", ScriptState.getSessionId());
        DataStore.writeByte2("reqCityList", (byte) type);
        DataStore.writeShort2("reqCityList", (short) page);
        byte[] data = DataStore.getOutputBytes("reqCityList");
        DataStore.closeOutput("reqCityList");
        PacketBuffer.addPacket((short) 5124, data);
    }

    /**
     * A flag byte picks the key: 1 means the role name in UTF follows, and 0 means the long role
     * id follows. The name takes precedence when it is not null.
     */
    static void sendCreateRoleList(int type, long roleId, String roleName, int page) {
        DataStore.openOutput("reqCountryCreateRoleList");
        DataStore.writeByte2("reqCountryCreateRoleList", (byte) type);
        if (roleName != null) {
            DataStore.writeByte2("reqCountryCreateRoleList", (byte) 1);
            DataStore.writeUTF2("reqCountryCreateRoleList", roleName);
        } else {
            DataStore.writeByte2("reqCountryCreateRoleList", (byte) 0);
            DataStore.writeLong2("reqCountryCreateRoleList", roleId);
        }

        DataStore.writeShort2("reqCountryCreateRoleList", (short) page);
        byte[] data = DataStore.getOutputBytes("reqCountryCreateRoleList");
        DataStore.closeOutput("reqCountryCreateRoleList");
        PacketBuffer.addPacket((short) 5197, data);
    }



    /**
     * Fills slot listIndex (0 or 1) of the paged lists from a server reply stream; fields must be
     * read in exactly this order or every later read is misaligned.
     */
    static void readCityData(int listIndex, String stream) {
        // Arrays are allocated lazily on the first reply, with two slots each, so listIndex must
        // be 0 or 1 or an ArrayIndexOutOfBoundsException follows.
        if (listPaging == null) {
            int[] dimensions = new int[]{2, 2};
            listPaging = (short[][]) Array.newInstance(Short.TYPE, dimensions);
            listNames = new String[2][];
            listIds = new long[2][];
            listDetails = new String[2][];
            listNotes = new String[2][];
            listFlags = new byte[2][];
            listLevels = new short[2][];
        }

        // Two paging shorts come first, stored as listPaging[listIndex][0] and [1].
        listPaging[listIndex][0] = DataStore.readShort2(stream);
        listPaging[listIndex][1] = DataStore.readShort2(stream);
        // The row count is a signed byte, so at most 127 rows; a negative count makes the array
        // allocations throw NegativeArraySizeException.
        byte count = DataStore.readByte2(stream);
        listNames[listIndex] = new String[count];
        listIds[listIndex] = new long[count];
        listDetails[listIndex] = new String[count];
        listNotes[listIndex] = new String[count];
        listLevels[listIndex] = new short[count];
        listFlags[listIndex] = new byte[count];

        for (int row = 0; row < count; ++row) {
            // A nonzero row state means the row carries no further fields, so nothing more is read
            // for it and placeholders keep the arrays dense.
            byte rowState = DataStore.readByte2(stream);
            if (rowState == 0) {
                long id = DataStore.readLong2(stream);
                listIds[listIndex][row] = id;
                String text = DataStore.readUTF2(stream);
                listNames[listIndex][row] = text;
                text = DataStore.readUTF2(stream);
                listDetails[listIndex][row] = text;
                text = DataStore.readUTF2(stream);
                listNotes[listIndex][row] = text;
                byte flag = DataStore.readByte2(stream);
                listFlags[listIndex][row] = flag;
                short level = DataStore.readShort2(stream);
                listLevels[listIndex][row] = level;
            } else {
                // An id of -1 with empty strings marks an absent row, so drawing code can index
                // every row without null checks.
                listIds[listIndex][row] = -1L;
                listNames[listIndex][row] = "";
                listDetails[listIndex][row] = "";
                listNotes[listIndex][row] = "";
                listFlags[listIndex][row] = 0;
                listLevels[listIndex][row] = 0;
            }
        }

        // Only slot 0 triggers a reset of the country list view; slot 1 data is stored without
        // refreshing any list.
        if (listIndex == 0) {
            resetCountryList();
        }

    }

    /**
     * Clamps into [smv_min, smv_max], checking min first, so if min exceeds max the result is max.
     */
    public static void setValue(long value) {
        smv_value = value;
        if (smv_value < smv_min) {
            smv_value = smv_min;
        }

        if (smv_value > smv_max) {
            smv_value = smv_max;
        }

    }

    /**
     * Uses the same flag byte layout as the role list request: 1 plus a name, or 0 plus an id.
     */
    static void sendCreateCountry(long roleId, String roleName) {
        DataStore.openOutput("reqCreateCountry");
        if (roleName != null) {
            DataStore.writeByte2("reqCreateCountry", (byte) 1);
            DataStore.writeUTF2("reqCreateCountry", roleName);
        } else {
            DataStore.writeByte2("reqCreateCountry", (byte) 0);
            DataStore.writeLong2("reqCreateCountry", roleId);
        }

        byte[] data = DataStore.getOutputBytes("reqCreateCountry");
        DataStore.closeOutput("reqCreateCountry");
        PacketBuffer.addPacket((short) 5186, data);
    }

    /**
     * Here the flag is tested on countryName being null, which gives the same layout as the
     * others: 0 plus an id, or 1 plus a name.
     */
    public static void sendCountryInfo(long countryId, String countryName, int infoType) {
        DataStore.openOutput("reqCountryInfo");
        if (countryName == null) {
            DataStore.writeByte2("reqCountryInfo", (byte) 0);
            DataStore.writeLong2("reqCountryInfo", countryId);
        } else {
            DataStore.writeByte2("reqCountryInfo", (byte) 1);
            DataStore.writeUTF2("reqCountryInfo", countryName);
        }

        DataStore.writeByte2("reqCountryInfo", (byte) infoType);
        byte[] data = DataStore.getOutputBytes("reqCountryInfo");
        DataStore.closeOutput("reqCountryInfo");
        PacketBuffer.addPacket((short) 4106, data);
    }

    public static void setLastTip(String tip) {
        gm_lastItem = tip;
    }

    static void drawTabArmy() {
        ListManager.drawList("tabarmy",
                tabBar_rect2[0] + tabBar_rect2[2] - 5, ListManager.getStats("tabarmy")[1],
                ListManager.getStats("tabarmy")[3]);
        short left = ListManager.getStats("tabarmy")[0];
        short top = ListManager.getStats("tabarmy")[1];
        int itemHeight = tab1C_itemHeight;
        short width = ListManager.getStats("tabarmy")[2];
        short scrollY = ListManager.getStats("tabarmy")[4];
        // This checks the item count of the list named "", not "tabarmy", so the empty panel
        // depends on that list's state.
        if (ListManager.getItemCount("") <= 0) {
            TipDialog.drawPanel(5, left, top, width,
                    tabBar_rect2[3] - TipDialog.getFrameWidth(12));
            TipDialog.drawTextOutlined(TextLoader.getText(68, "di_提示未开放",
                    (String[][]) null), left + 5, top + 10, 8321219, 0, 0);
        } else {
            // The clip is saved and then restored after the rows are drawn, so rows scrolled
            // outside the list area do not draw over nearby UI.
            int[] clip = ScriptGraphics.getClip();
            ScriptGraphics.setClip(tabBar_rect2[0], ListManager.getStats("tabarmy")[1] - 3,
                    tabBar_rect2[2],
                    ListManager.getStats("tabarmy")[3]);

            for (int row = 0; row < ListManager.getItemCount("tabarmy"); ++row) {
                int offset = ListManager.itemOffset("tabarmy", row);
                // A row is drawn only when some part of it lies inside the visible height,
                // stats[3], after subtracting the scroll offset, stats[4].
                if (offset - scrollY <= ListManager.getStats("tabarmy")[3]
                        && offset - scrollY + itemHeight > 0) {
                    TipDialog.drawPanel(5, left, top + offset - scrollY, width, itemHeight);
                    // The highlight shows only while the list has focus (phase 1) and no button
                    // press is pending.
                    boolean selected = phase == 1 && pressCount == 0
                            && ListManager.getCursor("tabarmy") == row;
                    if (selected) {
                        TipDialog.drawPanel(3, left - 2, offset + top - scrollY - 3, width + 4, itemHeight + 4);
                    }
                }
            }

            ScriptGraphics.setClip(clip[0], clip[1], clip[2], clip[3]);
        }
    }

    /**
     * Sets the row height to the line height plus 6, empties the list and sets the visible height
     * to the tab rect height minus the frame width.
     */
    static void resetTabArmy() {
        tab1C_itemHeight = tabCont_scrollH + 6;
        ListManager.clearItems("tabarmy");
        ListManager.getStats("tabarmy")[3] =
                (short) (tabBar_rect2[3] - TipDialog.getFrameWidth(12));
        ListManager.setCursor("tabarmy", 0);
        pressCount = 0;
    }

    /**
     * pressCount set to 1 means the battle button holds focus. Returns 2 on confirm with that
     * focus, 0 on exit, and -1 otherwise.
     */
    static int updateTabArmy() {
        int listMode = 3;
        int action = -1;
        // A touch inside battleRect gives focus to the button and skips list input for this frame.
        if (ScriptSystem.applyFlagsInverted(1, battleRect[0], battleRect[1], battleRect[2], battleRect[3])) {
            pressCount = 1;
            phase = 1;
            ScriptSystem.resetCounters();
        } else {
            if (pressCount != 0) {
                if (ScriptSystem.hasState(1)) {
                    if (pressCount > 0) {
                        --pressCount;
                    }
                    ScriptSystem.updateCounters();
                } else if (ScriptSystem.hasState(2)) {
                    ScriptSystem.updateCounters();
                    return 2;
                } else if (ScriptSystem.hasState(65536)) {
                    ScriptSystem.resetCounters();
                    onArmyAnimEnd();
                }
            }

            if (ListManager.getItemCount("tabarmy") == 0 && pressCount == 0
                    && phase == 1) {
                if (ScriptSystem.hasState(1)) {
                    return 0;
                }
                if (ScriptSystem.hasState(2)) {
                    pressCount = 1;
                }
            } else {
                // List input is passive (mode 2) unless the list holds focus.
                if (phase != 1 || pressCount != 0) {
                    listMode = 2;
                }

                action = ListManager.updateInput("tabarmy", listMode);
                if (action >= 10000) {
                    phase = 1;
                    pressCount = 0;
                    onArmyAnimEnd();
                } else if (action <= -100) {
                    phase = 1;
                    pressCount = 0;
                    int itemOffset = -action - 100;
                } else if (action == ListManager.getItemCount("tabarmy")
                        && phase == 1 && ListManager.getItemCount("tabarmy") != 0) {
                    pressCount = 1;
                } else if (action == -1) {
                    return 0;
                }
            }
        }

        return -1;
    }

    static void onArmyAnimEnd() {
        // Intentionally empty.
    }

    static void drawTabArmyBadge() {
        ListManager.drawList("tabarmy",
                tabBar_rect2[0] + tabBar_rect2[2] - 5, ListManager.getStats("tabarmy")[1],
                ListManager.getStats("tabarmy")[3]);
        short left = ListManager.getStats("tabarmy")[0];
        short top = ListManager.getStats("tabarmy")[1];
        int itemHeight = tab1C_itemHeight;
        short width = ListManager.getStats("tabarmy")[2];
        short scrollY;
        if (ListManager.getItemCount("") <= 0) {
            TipDialog.drawPanel(5, left, top, width,
                    tabBar_rect2[3] - TipDialog.getFrameWidth(12));
            TipDialog.drawTextOutlined(TextLoader.getText(68, "di_提示未开放",
                    (String[][]) null), left + 5, top + 10, 8321219, 0, 0);
        } else {
            int[] clip = ScriptGraphics.getClip();
            ScriptGraphics.setClip(tabBar_rect2[0], ListManager.getStats("tabarmy")[1] - 3,
                    tabBar_rect2[2],
                    ListManager.getStats("tabarmy")[3]);
            scrollY = ListManager.getStats("tabarmy")[4];

            for (int row = 0; row < ListManager.getItemCount("tabarmy"); ++row) {
                int offset = ListManager.itemOffset("tabarmy", row);
                if (offset - scrollY <= ListManager.getStats("tabarmy")[3]
                        && offset - scrollY + itemHeight > 0) {
                    TipDialog.drawPanel(5, left, top + offset - scrollY, width, itemHeight);
                    boolean selected = phase == 1 && pressCount == 0
                            && ListManager.getCursor("tabarmy") == row;
                    if (selected) {
                        TipDialog.drawPanel(3, left - 2, offset + top - scrollY - 3, width + 4, itemHeight + 4);
                    }
                }
            }

            ScriptGraphics.setClip(clip[0], clip[1], clip[2], clip[3]);
        }

        // The battle button is drawn highlighted only while it holds focus.
        TipDialog.drawCenteredFrame(battleRect[0], battleRect[1],
                8, battleRect[2], 2679, phase == 1 && pressCount == 1);
    }

}
