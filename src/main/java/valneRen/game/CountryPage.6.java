package valneRen.game;

import scriptAPI.api.ScriptGraphics;
import scriptAPI.api.ScriptSystem;
import valneRen.SceneManager;
import valneRen.data.CityTable;
import valneRen.data.Role;
import valneRen.data.ScriptState;
import valneRen.data.TextLoader;
import valneRen.game.comUI.CommandBuffer;
import valneRen.game.comUI.ItemGroups;
import valneRen.game.comUI.ListManager;
import valneRen.game.comUI.PanelManager;
import valneRen.game.comUI.TabBar;

public class CountryPage {

    static final byte MODE_ELEVEN = 11;
    public static short[] panelBounds;
    public static byte armyState;
    /**
     * pending action
     */
    static byte pendingAction3;
    static final byte MODE_TWELVE = 12;
    static final byte MODE_THIRTEEN = 13;
    static final byte MODE_FOURTEEN = 14;
    static final byte MODE_FIFTEEN = 15;
    static final byte MODE_SIXTEEN = 16;
    static final byte ACT_EXPAND = 11;
    static final byte ACT_PERMISSION = 15;
    static final byte ACT_WAIT_QUERY = 17;
    static final String TRENDS_KEY = "trends";
    static byte commandType;
    static byte prepareFlag;
    static short[] armyRects;
    static int adjustPanelHeight;
    static final byte PAGE_TWO = 2;
    static final byte ARMY_MODE_SEVENTEEN_ALT = 17;
    static byte announceKind;
    static short[] chooseBounds;
    static byte applyState;
    static byte applyFlags;
    static byte memState;
    static boolean listReady;
    static byte joinResult;
    static byte armySide;
    static byte adjustKind;
    static boolean adjustDirty;
    static boolean adjustVisible;
    static byte armyKind;
    static int panelHeight;
    public static long cityId;
    public static byte cityPick;
    public static byte cityStage;
    public static String[] memberList;
    public static short curPage;
    public static byte coinState;
    public static short rowHeight2;
    public static byte panelMode;
    static short[] armyLevels2;
    static String[] recruitNames2;
    static long[] joinIds;
    static String[] listNames;
    static long[] listIds;
    static short[][] deputyRecords;
    static String[][] memberNames2;
    static long[][] memberIds;
    static byte[][] armyCities;
    private static long guildId;
    static int storedValue;
    static final int MODE_LIST2 = 2;
    /**
     * panel width
     */
    static int panelWidth = TipDialog.panelWidth - 10;
    static int lineHeight = TipDialog.getFrameWidth(8);
    static int popupWidth = (scaleUnit * 2) + 60;
    static int lineHeight2 = ScriptGraphics.getLineHeight();
    public static String nationName = "";
    public static String nationFlag = "";
    public static String nationCapital = "";
    public static String nationCharter = "";

    public static int registerNation() {
        int result = 0;
        // Panel input is read with width 3 while the confirm popup is up (panelMode 1) and 2
        // otherwise; results 1 and 2 close the popup and move focus to item 3 or 4.
        int panelResult = PanelManager.handlePanelInput("regist", panelMode == 1 ? 3 : 2);
        if (panelResult == 1) {
            panelMode = 0;
            ItemGroups.setSelectedIndex("regist", 3);
            ScriptSystem.resetCounters();
        } else if (panelResult == 2) {
            panelMode = 0;
            ItemGroups.setSelectedIndex("regist", 4);
            ScriptSystem.resetCounters();
        }
        // The panel counts as open only while rect[3] is below rect[7]; the popup below may switch
        // on only in that state.
        boolean panelOpen = (PanelManager.getPanelRect("regist")[3] < PanelManager.getPanelRect("regist")[7]);
        String name = ScriptSystem.getLabel("name");
        String flag = ScriptSystem.getLabel("flag");
        String annoice = ScriptSystem.getLabel("annoice");
        // An empty label means no new input, so the stored nation name, flag and charter stay as
        // they were instead of being cleared.
        if (!name.equals("")) {
            nationName = name;
        }
        if (!flag.equals("")) {
            nationFlag = flag;
        }
        if (!annoice.equals("")) {
            nationCharter = annoice;
        }
        byte selectedIndex = ItemGroups.getSelectedIndex("regist");
        // The popup opens only from normal mode, and only when item 3 gets state 2 or item 4 gets
        // state 1.
        if ((panelMode == 0) && panelOpen) {
            if ((selectedIndex == 3) && ScriptSystem.hasState(2)) {
                panelMode = 1;
            } else if ((selectedIndex == 4) && ScriptSystem.hasState(1)) {
                panelMode = 1;
            }
        }
        // States 131072 and 262144 jump focus to the second-to-last and last free slot. Each still
        // returns -1, so the page stays open.
        if (ScriptSystem.hasState(131072)) {
            ItemGroups.setSelectedIndex("regist", ItemGroups.getFreeItemSlot("regist") - 2);
            TipDialog.resetTimer();
            ScriptSystem.resetCounters();
            result = -1;
        } else if (ScriptSystem.hasState(262144)) {
            ItemGroups.setSelectedIndex("regist", ItemGroups.getFreeItemSlot("regist") - 1);
            TipDialog.resetTimer();
            ScriptSystem.resetCounters();
            result = -1;
        } else {
            // The movement width follows the same rule as the panel input above, but flipped: 3 in
            // normal mode, 2 while the popup is up.
            String panelAction = ItemGroups.moveSelection("regist", panelMode == 0 ? 3 : 2);
            // Only an action ending in "2" counts as a confirmed press; other suffixes only move
            // the cursor.
            if (panelAction.endsWith("2")) {
                if (selectedIndex == 0) {
                    ScriptSystem.createLabel("name", TextLoader.getText(512, "di_\u6807\u9898\u8f93\u5165\u56fd\u540d", null), nationName, 0, 3, 16, 0, false);
                } else if (selectedIndex == 1) {
                    ScriptSystem.createLabel("flag", TextLoader.getText(2169, "di_\u8f93\u5165\u56fd\u53f7", null), nationFlag, 0, 0, 1, 0, false);
                } else if (selectedIndex == 2) {
                    CityPicker.open(2, 1);
                    coinState = 3;
                } else if (selectedIndex == 3) {
                    ScriptSystem.createLabel("annoice", TextLoader.getText(513, "di_\u6807\u9898\u5efa\u56fd\u5ba3\u8a00", null), nationCharter, 0
                            , 0, 25, 0, false);
                } else if (selectedIndex == 4) {
                    // The checks run in order, so only the first failure is shown: empty name,
                    // empty flag, name under 3 characters, no city picked (negative cityId), then
                    // a city whose stage is above 3.
                    if (nationName.equals("")) {
                        TipDialog.showTip(TextLoader.getText(514, "di_\u63d0\u793a\u56fd\u540d\u4e3a\u7a7a", null));
                    } else if (nationFlag.equals("")) {
                        TipDialog.showTip(TextLoader.getText(515, "di_\u63d0\u793a\u56fd\u53f7\u4e3a\u7a7a", null));
                    } else if (nationName.length() < 3) {
                        TipDialog.showTip(TextLoader.getText(2266, "di_\u56fd\u540d\u957f\u5ea6", null));
                    } else if (cityId < 0) {
                        TipDialog.showTip(TextLoader.getText(516, "di_\u63d0\u793a\u9009\u62e9\u53bf\u57ce", null));
                    } else if (CityTable.getStage(cityId) > 3) {
                        TipDialog.showTip(TextLoader.getText(516, "di_\u63d0\u793a\u9009\u62e9\u53bf\u57ce", null));
                    } else {
                        // Every check passed, so the confirm tip opens and coinState 1 marks that
                        // the creation request is waiting for confirmation.
                        cityPick = 0;
                        coinState = 1;
                        TipDialog.showTipWithType(TextLoader.getText(517, "di_\u63d0\u793a\u5efa\u56fd\u65f6\u95f4", null), 0);
                    }
                } else if (selectedIndex == 5) {
                    // Item 5 removes the group and returns 0, which tells the caller to leave the
                    // page. Every other path returns -1.
                    ItemGroups.removeGroup("regist", true);
                    return result;
                }
            }
            result = -1;
        }
        return result;
    }

    public static void drawRegister() {
        BattleScreen.showNoticeById((short) 2866);
        TipDialog.drawPanel(5, TipDialog.panelX + 5, TipDialog.closeButtonY + 5, panelWidth, panelHeight);
        ItemGroups.drawGroup("regist", panelMode == 0, true);
        int textX = TipDialog.panelX + 10;
        int textY = TipDialog.closeButtonY + 10;
        // Labels line up on the width of the charter caption, so every value starts at the same x,
        // 5 pixels after it.
        int textWidth = ScriptGraphics.getTextWidth(TextLoader.getText(510, "di_\u5efa\u56fd\u5ba3\u8a00", null));
        int textWidth2 = CommandBuffer.getValue("regist_name");
        TipDialog.drawTextAt(TextLoader.getText(518, "di_\u56fd\u540d", null), textX, textY, 0, 13421772);
        TipDialog.drawTextAt(nationName, textX + textWidth + 5, textY, 0, 16711680);
        textY += rowHeight2;
        TipDialog.drawTextAt(TextLoader.getText(519, "di_\u56fd\u53f7", null), textX, textY, 0, 13421772);
        TipDialog.drawTextAt(nationFlag, textX + textWidth + 5, textY, 0, 16711680);
        textY += rowHeight2;
        TipDialog.drawTextAt(TextLoader.getText(329, "di_\u56fd\u90fd", null), textX, textY, 0, 13421772);
        // The frame is centered vertically in the row: (rowHeight2 - frameWidth(11)) / 2 pixels
        // down from the row top.
        TipDialog.drawCenteredText(textX + textWidth, textY + ((rowHeight2 - TipDialog.getFrameWidth(11)) / 2), 11, textWidth2, "", false);
        TipDialog.drawTextAt(nationCapital, textX + textWidth + 5, textY, 0, 16711680);
        textY += rowHeight2;
        TipDialog.drawTextAt(TextLoader.getText(510, "di_\u5efa\u56fd\u5ba3\u8a00", null), textX, textY, 0, 13421772);
        TipDialog.drawWrappedText(nationCharter, textX + textWidth + 5, textY, CommandBuffer.getValue("regist_annoice") - 10, 16711680);
        textY += rowHeight2;
        TipDialog.drawTextAt(TextLoader.getText(520, "di_\u5efa\u56fd\u8d44\u91d1", null), textX, textY, 0, 13421772);
        textY += rowHeight2;
        TipDialog.drawCenteredText(textX, textY, 10, panelWidth - 10, "", false);
        textY += 5;
        // rect[5] is the scroll offset. Subtracting it from textY scrolls the note text inside the
        // clipped area.
        short scrollY = PanelManager.getPanelRect("regist")[5];
        ScriptGraphics.setColor(3328089);
        ScriptGraphics.getWrappedTextHeight(TextLoader.getText(521, "di_\u5efa\u56fd\u5907\u6ce8", null), textX, textY - scrollY, textX, textY, panelWidth, adjustPanelHeight);

    }

    /**
     * Resetting the stage to 0 brings runNetworkState back to the prepare view before the menu is
     * rebuilt.
     */
    public static void resetRegister() {
        cityStage = 0;
        showPrepareMenu();
    }

    /**
     * Stage 0 returns the prepare handler's result directly. Every other stage runs its sub-screen
     * and returns -1 to stay on the page, falling back to stage 0 or 1 when the sub-screen reports
     * 0.
     */
    public static int runNetworkState() {
        int result;
        if (cityStage == 0) {
            result = handlePrepareClick();
        } else {
            if (cityStage == 1) {
                int state = handleMemberInput();
                if (state == 0) {
                    cityStage = 0;
                }
            } else if (cityStage == 2) {
                int popStatus = TipDialog.pollTipAndClose();
                // Tip result 0 confirms the removal: the request goes out for the member under the
                // "prepareMem" cursor, and the stage returns to the member list while loading.
                // Result 1 cancels without sending.
                if (popStatus == 0) {
                    sendCreateMember(-1L, memberList[ListManager.getCursor("prepareMem")], curPage);
                    TipDialog.showLoading(TextLoader.getText(522, "di_\u8054\u7f51\u5254\u9664\u6210\u5458", null));
                    cityStage = 1;
                } else if (popStatus == 1) {
                    cityStage = 1;
                }
            } else if (cityStage == 3) {
                int state = handleToolInput();
                if (state == 0) {
                    cityStage = 0;
                }
            } else if (cityStage == 4) {
                int state = handleApplyResult();
                if (state == 0)
                    cityStage = 1;
            } else if (cityStage == 5) {
                // A nonzero totem type ends the city panel at once, before updateCityMenu runs
                // this frame.
                if (CityPanel.getTotemType() != 0) {
                    cityStage = 0;
                    return -1;
                }
                if (CityPanel.updateCityMenu() == 0)
                    cityStage = 0;
            }
            result = -1;
        }
        return result;
    }

    /**
     * The stage numbers here must match the ones in runNetworkState so that input and drawing show
     * the same sub-screen.
     */
    public static void drawNetworkState() {
        if (cityStage == 0) {
            drawNationInfo();
        } else if (cityStage == 1) {
            drawMemberList2();
        } else if (cityStage == 2) {
            TipDialog.drawTipDialog();
        } else if (cityStage == 3) {
            drawPrepareTool();
        } else if (cityStage == 4) {
            drawApplyFrame();
        } else if (cityStage == 5) {
            CityPanel.handleCurrentState();
        }
    }

    /**
     * Removes every group, list and tab the prepare view creates, so it can be rebuilt from
     * scratch.
     */
    public static void resetPrepare() {
        ItemGroups.removeGroup("prepare", true);
        ItemGroups.removeGroup("prepareMem", true);
        ItemGroups.removeGroup("preparetool", true);
        ListManager.removeList("prepareMem");
        ListManager.removeList("preparetool");
        TabBar.removeTab("preparetool");
    }

    public static void handleArmyManaPop() {
        String result = ItemGroups.moveSelection("armymana_pop", 3);
        if (result.endsWith("2")) {
            // Removes the trailing "2" confirm marker, leaving the item id.
            String action = result.substring(0, result.length() - 1);
            // Matches by prefix, so order matters: "remove_apply" has to be tested before the
            // general "remove", or it would fall into the vice-removal branch.
            if (action.startsWith("checkapply")) {
                joinResult = 2;
                ClanManaFlow.requestRoleInfo(-1L, recruitNames2[ListManager.getCursor("recruit")]);
                ClanManaFlow.resetView(0);
                TipDialog.showLoading(TextLoader.getText(53, "di_\u8054\u7f51\u6570\u636e\u8bf7\u6c42", null));
                pendingAction3 = 4;
            } else if (action.startsWith("agree")) {
                pendingAction3 = 5;
                // The operation codes used are 1 to accept and 4 to reject an application, and 6
                // to remove a vice. Each sets pendingAction3 to 5 while it waits.
                sendMemberOperate(guildId, 1, -1L, joinIds[ListManager.getCursor("recruit")], armyLevels2[0], 1, 1);
                TipDialog.showLoading(TextLoader.getText(1152, "di_\u52a0\u5165", null));
            } else if (action.startsWith("remove_apply")) {
                pendingAction3 = 5;
                sendMemberOperate(guildId, 4, -1L, joinIds[ListManager.getCursor("recruit")], armyLevels2[0], 1, 1);
                TipDialog.showLoading(TextLoader.getText(1152, "di_\u52a0\u5165", null));
            } else if (action.startsWith("checkvice")) {
                // Looking at your own entry opens the local role scene (42) with scene 6 as the
                // way back, instead of asking the server.
                if (listNames[ListManager.getCursor("point")].equals(Role.getName())) {
                    RoleManager.init();
                    SceneManager.setScene(42);
                    SceneManager.setLastScene(6);
                } else {
                    joinResult = 2;
                    ClanManaFlow.requestRoleInfo(-1L, listNames[ListManager.getCursor("point")]);
                    ClanManaFlow.resetView(0);
                    TipDialog.showLoading(TextLoader.getText(53, "di_\u8054\u7f51\u6570\u636e\u8bf7\u6c42", null));
                }
            } else if (action.startsWith("recharge")) {
                // recharge needs no handling here
            } else if (action.startsWith("remove")) {
                pendingAction3 = 5;
                sendMemberOperate(guildId, 6, -1L, listIds[ListManager.getCursor("point")], 1, 1, 1);
                TipDialog.showLoading(TextLoader.getText(479, "di_\u8054\u7f51\u64a4\u9664\u526f\u56e2", null));
            } else if (!action.startsWith("point")) {
                if (action.startsWith("pop_return")) {

                    pendingAction3 = 5;
                }

            }
        }
    }

    public static void openArmyManaPop() {
        TipDialog.drawPanel(4, ItemGroups.getGroupRect("armymana_pop")[0] - 10, ItemGroups.getGroupRect("armymana_pop")[1] - 10, ItemGroups.getGroupRect(
                "armymana_pop")[2] + 20, ItemGroups.getGroupRect("armymana_pop")[3] + 20);
        ItemGroups.drawGroup("armymana_pop", true, false);
    }

    public static void handleMemberPop() {
        String result = ItemGroups.moveSelection("memberPop", 3);
        if (result.endsWith("2")) {
            String action = result.substring(0, result.length() - 1);
            // The action ids are compared by exact match against this fixed order. Index 4 only
            // closes the popup.
            String[] actions = new String[]{"memberpop_check", "memberpop_remove", "memberpop_pointvice", "memberpop_kick", "popmember_return"};
            if (action.equals(actions[0])) {
                if (memberNames2[armySide][ListManager.getCursor("armymember")].equals(Role.getName())) {
                    RoleManager.init();
                    SceneManager.setScene(42);
                    SceneManager.setLastScene(6);
                } else {
                    joinResult = 1;
                    ClanManaFlow.requestRoleInfo(-1L, memberNames2[armySide][ListManager.getCursor("armymember")]);
                    ClanManaFlow.resetView(0);
                    TipDialog.showLoading(TextLoader.getText(53, "di_\u8054\u7f51\u6570\u636e\u8bf7\u6c42", null));
                    pendingAction3 = 4;
                }
            } else if (action.equals(actions[1])) {
                pendingAction3 = 2;
                // deputyRecords[0][0] and deputyRecords[1][0] are passed with every member
                // operation. The operation codes here are 6 to remove a vice, 5 to appoint one and
                // 2 to kick.
                sendMemberOperate(guildId, 6, -1L, memberIds[armySide][ListManager.getCursor("armymember")], 1, deputyRecords[0][0], deputyRecords[1][0]);
                TipDialog.showLoading(TextLoader.getText(479, "di_\u8054\u7f51\u64a4\u9664\u526f\u56e2", null));
            } else if (action.equals(actions[2])) {
                sendMemberOperate(guildId, 5, -1L, memberIds[armySide][ListManager.getCursor("armymember")], 1, deputyRecords[0][0], deputyRecords[1][0]);
                String memberName = memberNames2[armySide][ListManager.getCursor("armymember")];
                TipDialog.showLoading(TextLoader.getText(474, "di_\u8054\u7f51\u4efb\u547d\u526f\u56e2", null));
                pendingAction3 = 2;
            } else if (action.equals(actions[3])) {
                sendMemberOperate(guildId, 2, -1L, memberIds[armySide][ListManager.getCursor("armymember")], 1, deputyRecords[0][0], deputyRecords[1][0]);
                TipDialog.showLoading(TextLoader.getText(480, "di_\u8054\u7f51\u5254\u9664", null));
                pendingAction3 = 2;
            } else if (action.equals(actions[4])) {
                pendingAction3 = 2;
            }
        }
    }

    public static void openMemberPop() {
        TipDialog.drawPanel(4, ItemGroups.getGroupRect("memberPop")[0] - 10, ItemGroups.getGroupRect("memberPop")[1] - 10, ItemGroups.getGroupRect(
                "memberPop")[2] + 20, ItemGroups.getGroupRect("memberPop")[3] + 20);
        ItemGroups.drawGroup("memberPop", true, false);
    }

    public static int updateArmyMember() {
        int width = 3;
        int result = 0;
        int popupState = TipDialog.getTipState();
        // Reading the tab before the list input lets a tab change be spotted by comparing it with
        // armySide.
        TabBar.handleInput("armymember", width);
        int tab = TabBar.getSelectedIndex("armymember");
        boolean refresh = false;
        if (popupState == 0) {
            if (armySide == tab) {
                int action = ListManager.updateInput("armymember", adjustKind == 0 ? 3 : 2);
                // An empty list, or a cursor moved past the last row, hands focus from the list
                // (adjustKind 0) to the button row (adjustKind 1).
                if (ListManager.getItemCount("armymember") == 0 && adjustKind == 0) {
                    adjustKind = 1;
                    refresh = false;
                } else if (action == ListManager.getItemCount("armymember") && adjustKind == 0) {
                    adjustKind = 1;
                    refresh = false;
                } else if (action <= -100) {
                    adjustKind = 0;
                    refresh = false;
                } else if (action >= 10000) {
                    adjustKind = 0;
                    refresh = true;
                }
                // The tip state is read again because list input can open a tip this frame.
                popupState = TipDialog.getTipState();
                if (popupState == 0) {
                    if ((ScriptSystem.hasState(1) || ScriptSystem.hasFlag(1)) && ItemGroups.getSelectedIndex("armymember") == 0 && adjustKind == 1) {
                        adjustKind = 0;
                        ScriptSystem.resetCounters();
                    }
                    if (ScriptSystem.hasState(262144)) {
                        adjustKind = 1;
                        TipDialog.resetTimer();
                        ItemGroups.setSelectedIndex("armymember", ItemGroups.getFreeItemSlot("armymember") - 1);
                        ScriptSystem.resetCounters();
                    }
                    String itemAction = ItemGroups.moveSelection("armymember", adjustKind != 1 ? 2 : width);
                    if (itemAction.endsWith("2")) {
                        adjustKind = 1;

                        refresh = true;
                    } else if (itemAction.endsWith("1")) {
                        adjustKind = 1;
                        ScriptSystem.resetCounters();
                    }
                }
            } else if (armySide != tab) {
                armySide = (byte) tab;
                // Each tab keeps its own loaded flag (adjustDirty for tab 0, adjustVisible for tab
                // 1). The list is cleared and refetched only the first time a tab is shown.
                boolean needReload = tab == 0 ? !adjustDirty : !adjustVisible;
                if (needReload) {
                    ListManager.clearItems("armymember");
                    adjustKind = 1;
                    if (armySide == 0) {
                        adjustDirty = true;
                    } else {
                        adjustVisible = true;
                    }
                    if (armyKind == 0) {
                        short pageNum = 0;
                        // Refetches the page the tab had stored, or page 1 when there are no
                        // records or the stored page is 0.
                        if (deputyRecords != null && deputyRecords[tab][1] > 0) {
                            pageNum = deputyRecords[tab][1];
                        } else {
                            pageNum = 1;
                        }
                        sendCountryRoleList(armySide, pageNum);
                    } else if (armyKind == 1) {
                        initMemberList();
                    }
                }
            }
        }
        // Actions run when a tip returns state 2 or a press happened this frame. In mode 1 a press
        // on button 0 returns 0.
        if ((popupState == 2) || refresh) {
            if (armyKind == 0) {
                return handleArmyMemberAction();
            }
            if (armyKind == 1) {
                if (adjustKind != 0) {
                    if (adjustKind == 1) {
                        int focus = ItemGroups.getSelectedIndex("armymember");
                        if (focus == 0) {
                            return result;
                        }

                    }
                }
            }
        }
        return -1;
    }

    static int handleArmyMemberAction() {
        int cursor = TabBar.getSelectedIndex("armymember");
        if (adjustKind == 0) {
            // When the guard count is nonzero, popup 0 is always used, whatever role the row has.
            if (ScriptState.getGuardCount() != 0) {
                showMemberPopup(0);

            } else {
                // The row's role picks the popup: role 0 gives popup 0, role 1 gives popup 2, role
                // 2 gives popup 1.
                byte role = armyCities[armySide][ListManager.getCursor("armymember")];
                if (role == 0) {
                    showMemberPopup(0);
                } else if (role == 1) {
                    showMemberPopup(2);
                } else if (role == 2) {
                    showMemberPopup(1);
                }
            }
            pendingAction3 = 3;
        } else if (adjustKind == 1) {
            byte selectedItem = ItemGroups.getSelectedIndex("armymember");
            if (selectedItem == 0) {
                TipDialog.showTipWithType(TextLoader.getText(481, "di_\u6210\u5458\u4e0a\u9650", null) + ScriptState.getPendingCount() + "\n" + TextLoader.getText(482, "di_\u63d0\u5347\u82b1\u8d39", null), 0);
                pendingAction3 = 11;
            } else if (selectedItem == 1) {
                BattleScreen.flushPending = true;
                initArmyPanel();
                pendingAction3 = 5;
            } else if (selectedItem == 2) {
                // Paging is skipped while a fetch for this tab is still pending (the flag is set).
                // Otherwise the page changes only within 1..deputyRecords[side][0], where [1] is
                // the current page.
                boolean flag = (cursor == 0) ? adjustDirty : adjustVisible;
                if (deputyRecords[armySide][1] > 1 && !flag) {
                    sendCountryRoleList(armySide, deputyRecords[armySide][1] - 1);
                    if (cursor == 0) {
                        adjustDirty = true;
                    } else {
                        adjustVisible = true;
                    }
                    ListManager.clearItems("armymember");
                }
            } else if (selectedItem == 3) {
                // this item has no action
            } else if (selectedItem == 4) {
                boolean flag = (cursor == 0) ? adjustDirty : adjustVisible;
                if (deputyRecords[armySide][1] < deputyRecords[armySide][0] && !flag) {
                    sendCountryRoleList(armySide, deputyRecords[armySide][1] + 1);
                    if (cursor == 0) {
                        adjustDirty = true;
                    } else {
                        adjustVisible = true;
                    }
                    ListManager.clearItems("armymember");
                }
            } else if (selectedItem == 5) {

                // Closing drops the member data and removes the group and list; the caller exits
                // on the 0 returned.
                memberNames2 = null;
                clearMemberData();
                ItemGroups.removeGroup("armymember", true);
                ListManager.removeList("armymember");
                return 0;
            }
        }
        return -1;
    }

    static void initMemberList() {
        int itemCount = 0;
        // Row height is two text lines with 3 pixels of padding each, but never below 50. For
        // example, a line height of 20 gives 46, which is raised to 50.
        int itemHeight = (lineHeight2 + 3) * 2;
        if (itemHeight < 50) {
            itemHeight = 50;
        }
        ListManager.removeList("armymember");
        // The list uses the panel bounds, minus 10 pixels and two lines of height at the bottom
        // for the button row.
        ListManager.addList("armymember", new short[]{panelBounds[0], panelBounds[1], panelBounds[2], (short) (panelBounds[3] - 10 - lineHeight * 2)});
        for (; itemCount < 4; itemCount++) {
            ListManager.appendItem("armymember", itemHeight);
        }
    }
}
