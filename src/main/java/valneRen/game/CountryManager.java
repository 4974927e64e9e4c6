/*
 * Runs a country screen's frame loop and fills its data fields from stored records. updateFlow and
 * drawFlow switch on CountryPage.actionCode2, and the sub-flow pair switches on
 * GamePanels.armyState, to pick the handler that reads input and the painter that draws the same
 * step. The nested sub-flow walks through confirm tips for naming a member in a hand-over request
 * or for a quit request. Layout builders set the rectangles, lists, tabs and command groups that
 * later update and draw calls read. The DataStore readers pull fields from a path in a fixed
 * order, so each must read exactly what its source wrote.
 */
package valneRen.game;

import scriptAPI.api.DataStore;
import scriptAPI.api.ScriptGraphics;
import scriptAPI.api.ScriptResourceApi;
import scriptAPI.api.ScriptSystem;
import scriptAPI.api.ScriptUtil;
import valneRen.SceneManager;
import valneRen.data.Role;
import valneRen.data.ScriptState;
import valneRen.data.TextLoader;
import valneRen.game.comUI.CommandBuffer;
import valneRen.game.comUI.ItemGroups;
import valneRen.game.comUI.ListManager;
import valneRen.game.comUI.PanelManager;
import valneRen.game.comUI.TabBar;

public class CountryManager {
    /**
     * Computed once when the class loads, from the screen width at that time. For a width of 480
     * this gives 10, so buttonWidth is 60 and popupWidth is 80.
     */
    static int scaleUnit = ActionDispatcher.screenWidth * 5 / 240;
    /**
     * Row height of the recruit command rows built in initRecruitLayout.
     */
    static int lineHeight = TipDialog.getFrameWidth(8);
    /**
     * buttonWidth sizes the four bottom-row recruit commands, and popupWidth sizes the three
     * top-row ones.
     */
    static int buttonWidth = scaleUnit * 2 + 40;
    static int popupWidth = scaleUnit * 2 + 60;

    /**
     * Written to CountryPage.flowState and GamePanels.recruitState when a page's layout is
     * rebuilt.
     */
    static final byte STATE_IDLE2 = 0;

    /**
     * Built by initTrendsLayout and shared with CountryPage as the trends page's two tab
     * rectangles.
     */
    static short[] armyRects, armyNameRect;
    static String infoText;

    static final byte STATE_APPLY = 2;
    static final byte STATE_ACCEPT = 1;
    static final byte STATE_CANCEL = 6;
    static final byte ITEM_HEIGHT = 12;

    static final short[][] tabImagePairs = {{2189, 2183}, {2190, 2184}, {2191, 2185}, {2192, 2186}, {2193, 2187}};
    public static int[] optionIds = {115, 114, 113};

    // 0 while the member list has focus, 1 while the buttons below it have focus
    public static byte manageIndex;
    public static byte openMode;
    /**
     * A value of 1 or 2 picks which notice id drawInfoPanel2 shows and lets it draw infoText. Any
     * other value leaves only the panel and frames.
     */
    static int infoMode;
    static boolean queryPending;
    static byte prepareFlag;
    static byte quitState;
    static String statusText;
    /**
     * Row 0 holds {total pages, current page}, as updateMemberPage and drawMemberList read it.
     */
    static short[][] pageInfo;
    /**
     * A value of -1 marks that there is no record. readRecord reads the other record fields only
     * when the id is zero or more.
     */
    static long recordId;
    static String recordName;
    static String recordOwner;
    static long recordAmount;
    static String recordNotice;
    static short recordLevel;
    static short recordCount;
    /**
     * Stored as an absolute time in milliseconds, not as the remaining duration that was read.
     */
    static long recordDeadline;
    static String recordTitle;
    static int recordTotal;
    static int recordRank;
    static String recordDesc;
    static short[][] recordPairs;
    static short[] managePageInfo;
    static String[] manageNameList;
    static byte[] manageLevelList;
    static final int STEP_TWO = 2;
    static final int STEP_FOUR = 4;


    /**
     * Shows a notice chosen by infoMode, then draws a framed panel under the title area. The panel
     * stops above a bottom button row of frame style 8. It draws infoText inside it, a side panel
     * at its right edge and a centered frame from CountryPage.armyIds. The frame's last argument
     * is whether CountryPage.exitFlag is 0.
     */
    static void drawInfoPanel2() {
        int btn_h2 = TipDialog.getFrameWidth(8);
        int count2;
        if (infoMode == 1) {
            count2 = 2748;
            BattleScreen.showNoticeById((short) count2);
        } else if (infoMode == 2) {
            count2 = 3297;
            BattleScreen.showNoticeById((short) count2);
        }

        int px2 = TipDialog.panelX + 5;
        int py2 = 10 + TipDialog.getFrameWidth(9) + TipDialog.panelY;
        // Height runs from py2 down to the panel bottom, less 2, less the button height, less a 20
        // margin. For example, panelY 0, panelHeight 300, btn_h2 30 and py2 50 give 300 - 2 - 30 -
        // 20 - 50 = 198.
        int ph2 = TipDialog.panelHeight + TipDialog.panelY - 2 - btn_h2 - 20 - py2;

        // Entry 5 of the info panel's rect is used as a vertical offset for the text's source
        // position.
        short title_h2 = PanelManager.getPanelRect(CountryPage.infoPanelStyle)[5];
        TipDialog.drawPanel(5, px2, py2, ScriptUtil.getScreenWidth() - 10 - TipDialog.panelX * 2, ph2);

        if (infoMode == 1) {
            TipDialog.drawShadowText(infoText, px2 + 5, py2 + 5 - title_h2, px2 + 5, py2 + 5,
                    ScriptUtil.getScreenWidth() - 10 - TipDialog.panelX * 2 - 15, ph2 - 15, 0x7EF8C3, 0);
        } else if (infoMode == 2) {
            TipDialog.drawShadowText(infoText, px2 + 5, py2 + 5 - title_h2, px2 + 5, py2 + 5,
                    ScriptUtil.getScreenWidth() - 10 - TipDialog.panelX * 2 - 15, ph2 - 15, 0x7EF8C3, 0);
        }

        // The side panel's x is the main panel's right edge (px2 plus its width) minus 8. Its
        // height is 4 less than the main panel's.
        PanelManager.showPanel(CountryPage.infoPanelStyle, ScriptUtil.getScreenWidth() + px2 - 10 - TipDialog.panelX * 2 - 8, py2 + 2, ph2 - 4);
        TipDialog.drawCenteredFrame(CountryPage.armyIds[0], CountryPage.armyIds[1], 8, CountryPage.armyIds[2], 2547, CountryPage.exitFlag == 0);
    }

    /**
     * Flags a flush and reopens the page only while the member list is the active step, so other
     * steps are not interrupted.
     */
    public static void requestRefresh() {
        BattleScreen.flushPending = true;
        if (CountryPage.actionCode2 == 0) {
            CountryPage.openPage();
        }
    }

    /**
     * Per-frame input step. Code 0 is the member list, 1 polls a role-info request, 3 and 5 wait
     * on the info panel's close input, 13 runs the sub-flow and 19 polls an illustration choice.
     * It returns 0 when list input returns 0 and passes back any nonzero close or choice result.
     * Otherwise it returns -1, including when the sub-flow ends, which only resets menuIndex.
     */
    public static int updateFlow() {
        int r = 0;
        if (CountryPage.actionCode2 == 0) {
            int v = CountryPage.handleInput();
            if (v == 0)
                return r;
            if (v == 1) {
                // Picking one's own name opens scene 42 directly instead of sending a request
                // about oneself.
                if (Role.getName().equals(CountryScreen.memberNames[CountryPage.memberIndex][ListManager.getCursor("memberrank")])) {
                    RoleManager.init();
                    SceneManager.setScene(42);
                } else {
                    // An empty name on page index 0 sends nothing and keeps the list step.
                    if (CountryPage.memberIndex == 0 && CountryScreen.memberNames[CountryPage.memberIndex][ListManager.getCursor("memberrank")].equals("")) {
                        return -1;
                    }
                    // The step is switched before sending, so the next frame polls ClanManaFlow
                    // and drawFlow paints its page.
                    CountryPage.actionCode2 = 1;
                    ClanManaFlow.sendRoleInfoRequest(-1L, CountryScreen.memberNames[CountryPage.memberIndex][ListManager.getCursor("memberrank")]);
                    ClanManaFlow.setMode(0);
                    TipDialog.showTip(TextLoader.getText(1902, "di_\u63d0\u793a\u67e5\u770b\u541b\u4e3b\u4fe1\u606f", (String[][]) null));
                }
            }
        } else if (CountryPage.actionCode2 == 1) {
            // A state flag of -1 is cleared before returning to the list, so the next request
            // starts clean. A sub-state result of 0 also returns to the list.
            if (ClanManaFlow.getStateFlag() == -1) {
                ClanManaFlow.resetStateFlag();
                CountryPage.actionCode2 = 0;
            } else if (ClanManaFlow.updateSubState() == 0) {
                CountryPage.actionCode2 = 0;
            }
        } else if (CountryPage.actionCode2 == 3) {
            // A zero close result keeps actionCode2 at 3, so the panel stays up, and resets
            // menuIndex.
            r = CountryPage.handleCloseInput();
            if (r != 0)
                return r;
            CountryScreen.menuIndex = 0;
        } else if (CountryPage.actionCode2 == 5) {
            r = CountryPage.handleCloseInput();
            if (r != 0)
                return r;
            CountryScreen.menuIndex = 0;
        } else if (CountryPage.actionCode2 == 13) {
            if (updateSubFlow() == 0)
                CountryScreen.menuIndex = 0;
        } else if (CountryPage.actionCode2 == 19) {
            r = BattleScreen.pollIlluChoice();
            if (r != 0)
                return r;
            CountryScreen.menuIndex = 0;
        }
        return -1;
    }

    /**
     * Must cover the same actionCode2 values as updateFlow. Any other value draws nothing this
     * frame.
     */
    public static void drawFlow() {
        if (CountryPage.actionCode2 == 0) {
            CountryPage.drawPage();
        } else if (CountryPage.actionCode2 == 1) {
            ClanManaFlow.dispatchPage();
        } else if (CountryPage.actionCode2 == 3) {
            drawInfoPanel2();
        } else if (CountryPage.actionCode2 == 5) {
            drawInfoPanel2();
        } else if (CountryPage.actionCode2 == 13) {
            drawSubFlow();
        } else if (CountryPage.actionCode2 == 19) {
            BattleScreen.drawIlluPanel();
        }
    }

    /**
     * Steps through armyState values. At 7 a tip is shown; result 0 opens the member page at 9,
     * and result 1 ends the flow. At 9 picking a non-empty name moves to 11 with a confirm tip
     * that names the member. At 11 result 0 sends the request and ends, and result 1 goes back to
     * 9. States 15 and 17 confirm the quit request. The method returns 0 when the flow ends and -1
     * while it continues.
     */
    static int updateSubFlow() {
        if (GamePanels.armyState == 7) {
            int v = TipDialog.processTip();
            if (v == 0) {
                BattleScreen.flushPending = true;
                CountryScreen.menuIndex = 2;
                GamePanels.armyState = 9;
                CountryPage.openPage();
            } else if (v == 1) {
                return 0;
            }
        } else if (GamePanels.armyState == 9) {
            int v = CountryPage.handleInput();
            if (v == 0)
                return 0;
            if (v == 1) {
                // Empty slots in the list are ignored, so armyState stays at 9.
                if (!CountryScreen.memberNames[CountryPage.memberIndex][ListManager.getCursor("memberrank")].equals("")) {
                    BattleScreen.flushPending = true;
                    GamePanels.armyState = 11;
                    TipDialog.showTipWithType(TextLoader.getText(456, "re_\u63d0\u793a\u8ba9\u4f4d\u5bf9\u8c61", new String[][]{{"\u541b\u4e3b\u540d", CountryScreen.memberNames[CountryPage.memberIndex][ListManager.getCursor("memberrank")]}}), 0);
                }
            }
        } else if (GamePanels.armyState == 11) {
            int v = TipDialog.processTip();
            if (v == 0) {
                // The chosen name is kept in ArmyPanel.separator before the request is sent, so it
                // stays available after the list changes.
                ArmyPanel.separator = CountryScreen.memberNames[CountryPage.memberIndex][ListManager.getCursor("memberrank")];
                CountryScene.requestAbdicate(CountryScreen.memberNames[CountryPage.memberIndex][ListManager.getCursor("memberrank")]);
                TipDialog.showTip(TextLoader.getText(458, "di_\u8054\u7f51\u8ba9\u4f4d\u4e2d", (String[][]) null));
                return 0;
            } else if (v == 1) {
                GamePanels.armyState = 9;
            }
        } else if (GamePanels.armyState == 15) {
            int v = RoleManager.handleSelectorTouch();
            if (v == 0)
                return 0;
            if (v == 1) {
                TipDialog.showTip(TextLoader.getText(459, "di_\u8054\u7f51\u53d6\u6d88\u4e2d", (String[][]) null));
                AllyPanel.sendQuitCountry();
                return 0;
            }
        } else if (GamePanels.armyState == 17) {
            int v = TipDialog.processTip();
            if (v == 0) {
                TipDialog.showTip(TextLoader.getText(459, "di_\u8054\u7f51\u53d6\u6d88\u4e2d", (String[][]) null));
                AllyPanel.sendQuitCountry();
                return 0;
            } else if (v == 1) {
                return 0;
            }
        }
        return -1;
    }

    /**
     * Painter for each updateSubFlow state. States 7, 11 and 17 draw the pending tip.
     */
    static void drawSubFlow() {
        if (GamePanels.armyState == 7) {
            TipDialog.paint();
        } else if (GamePanels.armyState == 9) {
            CountryPage.drawPage();
        } else if (GamePanels.armyState == 11) {
            TipDialog.paint();
        } else if (GamePanels.armyState == 15) {
            RoleManager.drawInfoPanel();
        } else if (GamePanels.armyState == 17) {
            TipDialog.paint();
        }
    }

    /**
     * Row height is twice (lineHeight2 + 2), with a floor of 50. A lineHeight2 of 20 gives 44,
     * which is raised to 50. A lineHeight2 of 30 gives 64.
     */
    public static void initTrendsLayout() {
        ArmyPanel.rowHeight = (short) ((CountryPage.lineHeight2 + 2) * 2);
        if (ArmyPanel.rowHeight < 50) {
            ArmyPanel.rowHeight = 50;
        }
        // Every list is dropped first, so only the trends list exists afterward.
        ListManager.clearAll();
        CountryPage.trendsRect = ArmyPanel.panelRect2; // the trends panel's area, as its draw reads it
        // The list starts one style-12 frame height below the panel top, where the tab buttons
        // sit, and is that much shorter.
        ListManager.addList("trends", new short[]{
                ArmyPanel.panelRect2[0],
                (short) (ArmyPanel.panelRect2[1] + TipDialog.getFrameWidth(12)),
                ArmyPanel.panelRect2[2],
                (short) (ArmyPanel.panelRect2[3] - TipDialog.getFrameWidth(12))
        });
        int btnW = scaleUnit * 2 + 40;
        int btnH = TipDialog.getFrameWidth(12);
        // Three gaps are spread across the width left after four buttons. A 300-wide panel with
        // 60-wide buttons gives 20. The three grid buttons sit at x, x+80 and x+160 from the
        // panel's left.
        int spacing = (ArmyPanel.panelRect2[2] - btnW * 4) / 3;
        // The two tabs sit at the top of panelRect2, 5 pixels in from the left and 5 pixels apart.
        armyRects = new short[]{(short) (ArmyPanel.panelRect2[0] + 5), ArmyPanel.panelRect2[1], (short) btnW, (short) btnH};
        armyNameRect = new short[]{(short) (ArmyPanel.panelRect2[0] + 5 + btnW + 5), ArmyPanel.panelRect2[1], (short) btnW, (short) btnH};
        // The previous, page and next buttons sit 3 pixels below ArmyPanel.panelRect's bottom
        // edge.
        short gridY = (short) (ArmyPanel.panelRect[1] + ArmyPanel.panelRect[3] + 3);
        ArmyPanel.armyBoxRect = new short[]{ArmyPanel.panelRect[0], gridY, (short) btnW, (short) btnH};
        ArmyPanel.armyDescRect = new short[]{(short) (ArmyPanel.panelRect[0] + spacing + btnW), gridY, (short) btnW, (short) btnH};
        ArmyPanel.armyTitleRect = new short[]{(short) (ArmyPanel.panelRect[0] + (btnW + spacing) * 2), gridY, (short) btnW, (short) btnH};
        // The trends page (CountryPage.updateTrends/drawTrendsPanel) reads these under its own names:
        // the two tabs, then the previous, page and next buttons.
        CountryPage.tab0Rect = armyRects;
        CountryPage.tab1Rect = armyNameRect;
        CountryPage.prevButtonRect = ArmyPanel.armyBoxRect;
        CountryPage.pageButtonRect = ArmyPanel.armyDescRect;
        CountryPage.nextButtonRect = ArmyPanel.armyTitleRect;
        // The selected tab is set to -1 so the page's first update asks for tab 0's first page
        // (refreshCountryData), and neither tab counts as loading.
        prepareFlag = 0;
        CountryPage.selectedTab = -1;
        CountryPage.tab0Loading = false;
        CountryPage.tab1Loading = false;
        // Drops the CountryTrepage label, as updateMemberPage drops compage after acting on it.
        ScriptSystem.removeLabel("CountryTrepage");
    }

    /**
     * Runs the member page. While memberPageOpen is 0 the list takes input; at 1 the button group
     * does. The buttons are 0 manage, 1 previous, 2 page entry, 3 next and 4 return. It returns 0
     * only after button 4 clears the command and group state, and -1 otherwise.
     */
    public static int updateMemberPage() {
        int v = 0, r = 0;
        // A press-delay state of 0 lets input through. The state is read again after list input,
        // and a value of 2 at the end triggers the selected button.
        if ((v = TipDialog.getPressDelayState()) == 0) {
            int a = ListManager.updateInput("member", CountryPage.memberPageOpen == 0 ? 3 : 2);
            // An empty list, or a cursor moved to index count (one past the last row), hands focus
            // to the buttons.
            if (ListManager.getItemCount("member") == 0 && CountryPage.memberPageOpen == 0) {
                CountryPage.memberPageOpen = 1;
            } else if (a == ListManager.getItemCount("member") && CountryPage.memberPageOpen == 0) {
                CountryPage.memberPageOpen = 1;
                ScriptSystem.resetCounters();
            } else {
                // A result of -100 or below returns focus to the list. A result of 10000 or above
                // also sets r, but the button block below acts only while memberPageOpen is 1.
                if (a <= -100) {
                    CountryPage.memberPageOpen = 0;
                } else if (a >= 10000) {
                    CountryPage.memberPageOpen = 0;
                    r = 1;
                }
            }
            if ((v = TipDialog.getPressDelayState()) == 0) {
                // From button 0, state or flag 1 moves focus back up to the list.
                if (ItemGroups.getSelectedIndex("member") == 0 && (ScriptSystem.hasState(1) || ScriptSystem.hasFlag(1))) {
                    CountryPage.memberPageOpen = 0;
                    ScriptSystem.resetCounters();
                }
                // State 0x40000 gives focus to the buttons and selects the slot before the group's
                // first free one, which is its last filled slot.
                if (ScriptSystem.hasState(0x40000)) {
                    CountryPage.memberPageOpen = 1;
                    TipDialog.updateLayout();
                    ItemGroups.setSelectedIndex("member", ItemGroups.getFreeItemSlot("member") - 1);
                    ScriptSystem.resetCounters();
                }
                // The selection code's last digit decides the action: "2" activates the selected
                // button, and "1" moves focus to the buttons.
                String code = ItemGroups.moveSelection("member", CountryPage.memberPageOpen == 1 ? 3 : 2);
                if (code.endsWith("2")) {
                    ScriptSystem.resetCounters();
                    r = 1;
                } else if (code.endsWith("1")) {
                    CountryPage.memberPageOpen = 1;
                }
            }
        }
        String val = ScriptSystem.getLabel("compage");
        // A typed page is used only if it is numeric, differs from the current page and lies in
        // 1..total. With 5 pages on page 2, "4" requests page 4, while "7" and "2" are ignored and
        // the label is kept.
        if (!val.equals("") && ScriptUtil.isNumeric(val)) {
            if (CountryManager.pageInfo != null && CountryManager.pageInfo[0] != null && !val.equals("" + CountryManager.pageInfo[0][1])) {
                int num = ScriptUtil.parseIntSafe(val);
                if (num >= 1 && num <= CountryManager.pageInfo[0][0]) {
                    TipDialog.showTip(TextLoader.getText(386, "di_\u8054\u7f51\u7ffb\u9875\u4e2d", (String[][]) null));
                    CountryPage.sendRoleRequest(4, num);
                    CountryPage.dutyFlag = 0;
                    // The label is removed right after the request, so the same entry is not sent
                    // again next frame.
                    ScriptSystem.removeLabel("compage");
                }
            }
        }
        if (v == 2 || r != 0) {
            if (CountryPage.memberPageOpen != 0 && CountryPage.memberPageOpen == 1) {
                byte idx = ItemGroups.getSelectedIndex("member");
                if (idx == 0) {
                    CountryPage.flowState = STATE_IDLE2;
                    initManageLayout();
                    BattleScreen.flushPending = true;
                } else if (idx == 1 && CountryManager.pageInfo != null) {
                    // Previous works only above page 1, and next only below the total. On page 1
                    // of 3, previous does nothing and next requests page 2.
                    if (CountryManager.pageInfo[0][1] > 1) {
                        TipDialog.showTip(TextLoader.getText(413, "di_\u8054\u7f51\u4e0a\u4e00\u9875", (String[][]) null));
                        CountryPage.sendRoleRequest(4, CountryManager.pageInfo[0][1] - 1);
                        CountryPage.dutyFlag = 0;
                    }
                } else if (idx == 2 && CountryManager.pageInfo != null) {
                    // Opens page-number input prefilled with the current page. The result comes
                    // back through the compage label check above.
                    ScriptSystem.createLabel("compage", TextLoader.getText(115, "di_\u6807\u9898\u8f93\u5165\u9875\u7801", (String[][]) null), "" + CountryManager.pageInfo[0][1], 0, 1, 5, 1, false);
                } else if (idx == 3 && CountryManager.pageInfo != null) {
                    if (CountryManager.pageInfo[0][1] < CountryManager.pageInfo[0][0]) {
                        TipDialog.showTip(TextLoader.getText(410, "di_\u8054\u7f51\u4e0b\u4e00\u9875", (String[][]) null));
                        CountryPage.sendRoleRequest(4, CountryManager.pageInfo[0][1] + 1);
                        CountryPage.dutyFlag = 0;
                    }
                } else if (idx == 4) {
                    CommandBuffer.clear();
                    ItemGroups.clearAll();
                    return 0;
                }
            }
        }
        return -1;
    }

    /**
     * A first byte of 1 means no record follows, so recordId becomes -1. Otherwise a leader flag
     * precedes the record fields. In both cases the tip is closed and the country query starts.
     */
    public static void loadRecord(String path) {
        if (DataStore.readByte(path) == 1) {
            CountryManager.recordId = -1L;
        } else {
            CountryPage.isLeader = DataStore.readBoolean(path);
            readRecord(path);
        }
        TipDialog.setActive(false);
        CountryPage.startCountryQuery();
    }

    /**
     * Writes the "current/total" page text, draws the button group, then the list area. An empty
     * list shows a loading or an empty message depending on isNetworkLoading. Otherwise rows are
     * drawn clipped to the list area.
     */
    public static void drawMemberList() {
        BattleScreen.showNoticeById((short) 2683);
        if (CountryManager.pageInfo != null)
            CommandBuffer.setText("page", CountryManager.pageInfo[0][1] + "/" + CountryManager.pageInfo[0][0]);
        ItemGroups.drawGroup("member", CountryPage.memberPageOpen == 1, false);
        short x = ListManager.getStats("member")[0];
        short y = ListManager.getStats("member")[1];
        short w2 = ListManager.getStats("member")[2];
        short h = ListManager.getStats("member")[3];
        if (ListManager.getItemCount("member") <= 0) {
            TipDialog.drawPanel(5, x, y, w2, h);
            TipDialog.drawTextOutlined(CountryPage.isNetworkLoading ? TextLoader.getText(53, "di_\u8054\u7f51\u6570\u636e\u8bf7\u6c42", (String[][]) null) : TextLoader.getText(5, "di_\u5217\u8868\u4e3a\u7a7a", (String[][]) null), x + 5, y + 10, 0x7EF8C3, 0, 0);
        } else {
            ListManager.drawList("member", x + w2, y, h);
            // Row height is the list's content height divided by item count, minus 3. A height of
            // 300 over 10 items gives 27.
            int hg = ListManager.getStats("member")[5] / ListManager.getItemCount("member") - 3;
            short scrolly = ListManager.getStats("member")[4];
            int[] prev = ScriptGraphics.getClip();
            ScriptGraphics.setClip(x, y - 3, w2, h);
            for (int i = 0; i < ListManager.getItemCount("member"); ++i) {
                int hi = ListManager.itemOffset("member", i);
                // A row is drawn only if part of it lies between the top of the scrolled area and
                // h below it.
                if (hi + hg - scrolly > 0 && hi - scrolly <= h) {
                    // The cursor frame is shown only while the list, not the buttons, has focus.
                    int sel = ListManager.getCursor("member") == i && CountryPage.memberPageOpen == 0 ? 1 : 0;
                    TipDialog.drawPanel(5, x, y + hi - scrolly, w2, hg);
                    String tmp = "";
                    // Text 222 is used when cityBytes[0][i] is 0, and text 221 for any other
                    // value.
                    if (CountryScreen.cityBytes[0][i] == 0)
                        tmp = TextLoader.getText(222, "di_\u5973", (String[][]) null);
                    else
                        tmp = TextLoader.getText(221, "di_\u7537", (String[][]) null);
                    TipDialog.drawTextAt(ScriptState.lookupText((int) CountryScreen.cityShorts[i]), x + 5, y + 3 + hi - scrolly, 0, 0x5FD6D6);
                    // An empty name shows text 2043. Otherwise the name follows the row's title
                    // text, shifted right by that title's pixel width, with the text above and a
                    // level text in brackets.
                    TipDialog.drawTextAt(CountryScreen.memberNames[0][i].equals("") ? TextLoader.getText(2043, "di_\u6807\u9898\u65e0", (String[][]) null) : " " + CountryScreen.memberNames[0][i] + "(" + tmp + " " + TextLoader.getText(32, "res_\u5c06\u9886\u7b49\u7ea7", new String[][]{{"\u7b49\u7ea7", CountryScreen.cityBytes2[0][i] + ""}}) + ")", x + 5 + ScriptGraphics.getTextWidth(ScriptState.lookupText(CountryScreen.cityShorts[i])), y + 3 + hi - scrolly, 0, 0x7EF8C3);
                    if (sel != 0)
                        TipDialog.drawPanel(3, x - 2, hi + y - 3 - scrolly, w2 + 4, hg + 6);
                }
            }
            // Restores the clip saved before the loop, so later drawing is not cut to the list.
            ScriptGraphics.setClip(prev[0], prev[1], prev[2], prev[3]);
            TipDialog.drawCenteredText(x, y + h, 10, w2, "", false);
        }
    }

    /**
     * Each flag lets its manage tab send its first request once per layout. initManageLayout
     * resets all three.
     */
    public static boolean joinLoading, dataRequesting, recruitInit;
    static final byte STATE_HEADER = 17;
    static final byte STATE_FOURTH = 4;

    /**
     * Reads the fields in a fixed order: id, then, only when the id is zero or more, three strings
     * and longs, two shorts, a relative time, a title, an int, a short, four short pairs and a
     * description.
     */
    public static void readRecord(String path) {
        CountryManager.recordId = DataStore.readLong(path);
        if (CountryManager.recordId >= 0) {
            CountryManager.recordName = DataStore.readUTF(path);
            CountryManager.recordOwner = DataStore.readUTF(path);
            CountryManager.recordAmount = DataStore.readLong(path);
            CountryManager.recordNotice = DataStore.readUTF(path);
            CountryManager.recordLevel = DataStore.readShort(path);
            CountryManager.recordCount = DataStore.readShort(path);
            // The remaining time is added to the current time. At a current time of 1000000 ms and
            // a read of 60000, the deadline is 1060000.
            CountryManager.recordDeadline = SceneManager.getTimeMillis() + DataStore.readLong(path);
            CountryManager.recordTitle = DataStore.readUTF(path);
            CountryManager.recordTotal = DataStore.readInt(path);
            CountryManager.recordRank = DataStore.readShort(path);
            CountryManager.recordPairs = new short[4][];
            for (int i = 0; i < CountryManager.recordPairs.length; ++i)
                CountryManager.recordPairs[i] = new short[]{DataStore.readShort(path), DataStore.readShort(path)};
            CountryManager.recordDesc = DataStore.readUTF(path);
        }
    }

    /**
     * Places the content area under the tab images, rebuilds the "manage" tab bar with three items
     * and sets manageIndex to -1. The -1 makes the next updateManageTab see a tab change and load
     * tab 0.
     */
    public static void initManageLayout() {
        int tabH = ScriptResourceApi.getImageHeight(1876, 0);
        CountryScreen.panelBounds = new short[]{(short) (TipDialog.panelX + 5), (short) (TipDialog.closeButtonY + tabH + 5), (short) (TipDialog.panelWidth - 15), (short) (TipDialog.bottomY - tabH - 10)};
        short[][] setting = new short[][]{{2179, 2175}, {2180, 2176}, {2181, 2177}};
        TabBar.removeTab("manage");
        TabBar.addTab("manage", new short[]{(short) TipDialog.panelX, (short) TipDialog.closeButtonY, (short) TipDialog.panelWidth, (short) TipDialog.bottomY});
        for (int i = 0; i < setting.length; ++i) {
            TabBar.addItem("manage", setting[i], "");
        }
        manageIndex = -1;
        joinLoading = false;
        dataRequesting = false;
        recruitInit = false;
    }

    /**
     * A first byte of 1 skips the list read and keeps the previous lists. Busy is cleared either
     * way, and the prepare view for mode 0 opens only when autoRefreshMode is 0.
     */
    public static void loadManageData(String path) {
        if (DataStore.readByte(path) != 1) {
            readManageLists(path);
        }
        GameLogic.cityBusy = false;
        if (GameLogic.autoRefreshMode == 0)
            CountryPage.showPrepareMember(0);
    }

    /**
     * When the tab is unchanged, input goes to that tab's handler and its result is returned. When
     * the tab changes, the first visit to each tab sends its request, guarded by its flag, and -1
     * is returned.
     */
    public static int updateManageTab() {
        int r = -1;
        byte o = manageIndex;
        TabBar.handleInput("manage", 3);
        manageIndex = (byte) TabBar.getSelectedIndex("manage");
        if (o == manageIndex) {
            if (o == 0) {
                r = CountryScene.handleRecruitList();
            } else if (o == 1) {
                r = CountryScene.handleDutyList();
            } else if (o == 2) {
                r = CountryUI.handleWalkerInput();
            }
        } else if (o != manageIndex || o == -1) {
            if (manageIndex == 0 && !joinLoading) {
                // Reopens the join list at the page held in CountryScene.pageInfo[0] when above 1,
                // else at page 1. A stored value of 3 requests page 3.
                CountryPage.sendJoinListRequest(CountryScene.pageInfo != null && CountryScene.pageInfo[0] > 1 ? (int) CountryScene.pageInfo[0] : 1);
                joinLoading = true;
                initRecruitLayout();
            } else if (manageIndex == 1 && !dataRequesting) {
                // dutyNames is cleared so the check below can tell whether showDutyPanel filled
                // it. Only when it did not are the list cleared, the heartbeat sent and the guard
                // set.
                CountryScreen.dutyNames = null;
                CountryScene.showDutyPanel();
                if (CountryScreen.dutyNames == null) {
                    ListManager.clearItems("point");
                    CountryScreen.sendHeartbeat();
                    dataRequesting = true;
                }
            } else if (manageIndex == 2 && !recruitInit) {
                // Uses page rankShorts[1] when it is above 1, else page 1.
                short p = CountryScreen.rankShorts != null && CountryScreen.rankShorts[1] > 1 ? CountryScreen.rankShorts[1] : (short) 1;
                recruitInit = true;
                CountryPage.sendVagrantListRequest(p);
                CountryUI.showWalkerPanel();
            }
        }
        return r;
    }


    /**
     * Reads two page shorts, a count byte, then a name and level per entry. A count byte above 127
     * reads as negative, and the array allocation throws NegativeArraySizeException.
     */
    public static void readManageLists(String path) {
        CountryManager.managePageInfo = new short[]{DataStore.readShort(path), DataStore.readShort(path)};
        byte size = DataStore.readByte(path);
        CountryManager.manageNameList = new String[size];
        CountryManager.manageLevelList = new byte[size];
        for (int i = 0; i < size; ++i) {
            CountryManager.manageNameList[i] = DataStore.readUTF(path);
            CountryManager.manageLevelList[i] = DataStore.readByte(path);
        }
    }

    /**
     * Draws the header, the tab bar and the content for manageIndex. At -1 only the header and
     * tabs show.
     */
    public static void drawManageTab() {
        TipDialog.drawPanel(6, TipDialog.panelX + 1, TipDialog.panelY, TipDialog.panelWidth - 2, 60);
        TipDialog.drawCenteredFrame(TipDialog.panelX, TipDialog.panelY, 9, TipDialog.panelWidth, 2685, false);
        TabBar.render("manage");
        if (manageIndex == 0)
            CountryScene.drawRecruitList();
        else if (manageIndex == 1)
            CountryScene.drawDutyList();
        else if (manageIndex == 2)
            CountryUI.drawWalkerPanel();
    }

    /**
     * Same flow as loadManageData, but it fills the apply lists and opens the prepare view for
     * mode 1.
     */
    public static void loadEntryData(String path) {
        if (DataStore.readByte(path) != 1) {
            readEntryLists(path);
        }
        GameLogic.cityBusy = false;
        if (GameLogic.autoRefreshMode == 1)
            CountryPage.showPrepareMember(1);
    }

    /**
     * Builds seven commands: three wide ones in the top row and four narrow ones in the bottom
     * row. Positions are added only when addGroup returns 0.
     */
    public static void initRecruitLayout() {
        String[] ids = new String[]{"allagree", "alldelete", "recruitset", "up", "page", "down", "recruit_return"};
        CommandBuffer.clear();
        ItemGroups.removeGroup("recruit", true);
        CommandBuffer.addCommandWithText(ids[0], 8, 2701, 2701, "", popupWidth);
        CommandBuffer.addCommandWithText(ids[1], 8, 2640, 2640, "", popupWidth);
        CommandBuffer.addCommandWithText(ids[2], 8, 2709, 2709, "", popupWidth);
        CommandBuffer.addCommandWithText(ids[3], 8, 2612, 2612, "", buttonWidth);
        // The page command has no image (-1) and starts as "0/0", the current/total form used for
        // page text.
        CommandBuffer.addCommandWithText(ids[4], 8, -1, -1, "0/0", buttonWidth);
        CommandBuffer.addCommandWithText(ids[5], 8, 2617, 2617, "", buttonWidth);
        CommandBuffer.addCommandWithText(ids[6], 8, 2547, 2547, "", buttonWidth);
        if (ItemGroups.addGroup("recruit") == 0) {
            int leftX = TipDialog.panelX + 5;
            // The top row sits two line heights plus 10 above the bottom edge. The bottom row sits
            // one line height plus 5 above it.
            int topY = TipDialog.closeButtonY + TipDialog.bottomY - 10 - lineHeight * 2;
            int rowY = TipDialog.closeButtonY + TipDialog.bottomY - 5 - lineHeight;
            // The gaps share the width left over. A width of 400 with 80-wide wide commands gives
            // (390 - 240) / 2 = 75, so the top row sits at offsets 0, 155 and 310. With 60-wide
            // narrow commands the bottom gap is 50, for offsets 0, 110, 220 and 330.
            int tBtnWidth = (TipDialog.panelWidth - 10 - popupWidth * 3) / 2;
            int bBtnWidth = (TipDialog.panelWidth - 10 - buttonWidth * 4) / 3;
            ItemGroups.addPositionedItem("recruit", ids[0], leftX, topY);
            ItemGroups.addPositionedItem("recruit", ids[1], popupWidth + leftX + tBtnWidth, topY);
            ItemGroups.addPositionedItem("recruit", ids[2], (tBtnWidth + popupWidth) * 2 + leftX, topY);
            ItemGroups.addPositionedItem("recruit", ids[3], leftX, rowY);
            ItemGroups.addPositionedItem("recruit", ids[4], buttonWidth + leftX + bBtnWidth, rowY);
            ItemGroups.addPositionedItem("recruit", ids[5], (buttonWidth + bBtnWidth) * 2 + leftX, rowY);
            ItemGroups.addPositionedItem("recruit", ids[6], leftX + (buttonWidth + bBtnWidth) * 3, rowY);
        }
        ListManager.removeList("recruit");
        // The list ends above the two command rows, with a 10-pixel margin.
        ListManager.addList("recruit", new short[]{CountryScreen.panelBounds[0], CountryScreen.panelBounds[1], CountryScreen.panelBounds[2], (short) (CountryScreen.panelBounds[3] - lineHeight * 2 - 10)});
        GamePanels.recruitState = STATE_IDLE2;
    }

    static final byte STEP_CANCEL = 6;

    /**
     * Same layout as readManageLists: two page shorts, a count byte and name/level pairs. It
     * stores them in GameLogic's apply fields.
     */
    public static void readEntryLists(String path) {
        GameLogic.applyPageInfo = new short[]{DataStore.readShort(path), DataStore.readShort(path)};
        byte size = DataStore.readByte(path);
        GameLogic.applyNameList = new String[size];
        GameLogic.applyLevelList = new byte[size];
        for (int i = 0; i < size; ++i) {
            GameLogic.applyNameList[i] = DataStore.readUTF(path);
            GameLogic.applyLevelList[i] = DataStore.readByte(path);
        }
    }
}
