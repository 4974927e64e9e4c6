/*
 * Drives a member chooser and a two-tab army panel, each built on a ListManager list plus a row of
 * command buttons. Each screen follows an init, per-frame update, draw cycle that shares static
 * state: init rebuilds commands, an item group and a list keyed by a string id, update turns this
 * frame's input into a focus byte and a result code, and draw renders from that same state. In
 * each focus byte, 0 means the list and 1 the button row. Confirms are deferred through
 * TipDialog's press delay and fire when its state reads 2. Each network request is guarded by a
 * flag that also switches the draw code to a loading message.
 */
package valneRen.game;

import scriptAPI.api.ScriptGraphics;
import scriptAPI.api.ScriptResourceApi;
import scriptAPI.api.ScriptSystem;
import valneRen.data.ScriptState;
import valneRen.data.TextLoader;
import valneRen.game.comUI.CommandBuffer;
import valneRen.game.comUI.ItemGroups;
import valneRen.game.comUI.ListManager;
import valneRen.game.comUI.TabBar;

// Game panels, among them the member chooser and the army member management tabs (recruit and point)
public class GamePanels {
    static final byte MODE_C = 9;
    static final byte MODE_THIRTEEN = 13;
    static final byte MODE_SEVEN = 7;
    static byte recruitState;
    /**
     * Only indices 0 to 3 are read: they are handed to applyFlagsInverted in that order, and 0 to
     * 2 also place the frame drawn around the chooser.
     */
    static short[] chooseBounds;
    /**
     * Focus of the chooser: 0 is the list, 1 is the frame's button; it decides whether a confirm
     * returns 1 or 0.
     */
    static byte chooseStep;
    /**
     * Focus of the second tab, with the same meaning as chooseStep: 0 is the list, 1 is its return
     * button.
     */
    static byte memState;
    /**
     * Set once the corp info request is sent, so the request is not repeated and drawPoint shows
     * the loading text instead of the list; nothing in this class sets it back to false.
     */
    static boolean listReady;
    /**
     * Index 1 is the current page and index 0 the page count, as drawRecruit shows them as "1/0"
     * order text, e.g. {5, 2} reads "2/5".
     */
    static short[] armyLevels2;
    /**
     * Each entry becomes one row of the "recruit" list in initRecruit; it is set to null when
     * either tab's return button is confirmed.
     */
    static String[] recruitNames2;
    /**
     * Only row 0 is read; a 0 entry selects text 222, any other value text 221.
     */
    static byte[][] memberGenders;

    /**
     * Starts at -1 from initArmyPanel so the first update always counts as a tab change;
     * afterwards it is the tab bar's selected index.
     */
    static byte armyState;
    /**
     * Set when a corp list page is requested; while set, page requests are blocked, the glass
     * overlay is drawn each frame and the recruit list shows the loading text. No code in this
     * class clears it.
     */
    public static boolean dirty2;
    public static final byte STATE_IDLE3 = 0;
    public static final byte STATE_ACTIVE = 1;
    public static final byte STATE_CONFIRM = 3;
    public static final byte STATE_PENDING = 5;
    /**
     * Height of one button row, used to reserve space under the lists and to place the buttons.
     */
    static int lineHeight = TipDialog.getFrameWidth(8);
    /**
     * Both widths scale with CountryPage.scaleUnit: with a unit of 10, buttons are 60 wide and the
     * wider popup commands 80.
     */
    static int buttonWidth = CountryPage.scaleUnit * 2 + 40;
    static int popupWidth = CountryPage.scaleUnit * 2 + 60;


    public static final byte STATE_LIMIT2 = 19;

    static {
        // Every list row in this class is sized from this value plus 6, so it must be set before
        // any init method runs; the static block guarantees that on class load.
        CountryPage.lineHeight2 = ScriptGraphics.getLineHeight();
    }

    public static byte armyState2;

    /**
     * Returns 1 when a list entry is confirmed, 0 when the frame's button is confirmed, and -1 on
     * any other frame, including while the press delay is running. A touch inside chooseBounds or
     * state 262144 moves focus to the button and starts the press delay; the result comes a later
     * frame, when the delay state reads 2 and chooseStep is still 1. With the button focused,
     * state 1 returns focus to the list and state 65536 confirms directly.
     */
    public static int chooseMember() {
        int i1 = 3;
        int i2 = 1;
        // Only state 0 accepts new input; 2 means a started press delay has finished and is
        // treated as a confirm below.
        int c1 = TipDialog.getPressDelayState();
        int i3;
        if (c1 == 0) {
            if (ScriptSystem.applyFlagsInverted(1, chooseBounds[0], chooseBounds[1], chooseBounds[2],
                    chooseBounds[3])) {
                chooseStep = 1;
                TipDialog.startPressDelay();
                ScriptSystem.resetCounters();
                i3 = 0;
            } else {
                if (ScriptSystem.hasState(262144)) {
                    chooseStep = 1;
                    TipDialog.startPressDelay();
                    ScriptSystem.resetCounters();
                    i3 = 0;
                } else {
                    if (chooseStep == 1) {
                        if (ScriptSystem.hasState(1)) {
                            chooseStep = 0;
                            ScriptSystem.resetCounters();
                            i3 = 0;
                        } else if (ScriptSystem.hasState(65536)) {
                            i3 = 1;
                            ScriptSystem.resetCounters();
                        } else
                            i3 = 0;
                    } else
                        i3 = 0;
                    // ListManager signals focus moves through the return value: the item count
                    // means the cursor left the bottom of the list, -100 or less means it came
                    // back, 10000 or more means an item was confirmed. Mode 2 is passed while the
                    // button has focus, 3 otherwise.
                    int e1 = ListManager.updateInput("choosemember", chooseStep != 0 ? 2 : i1);
                    // An empty list can't hold focus, so it is handed to the button at once.
                    if (ListManager.getItemCount("choosemember") == 0 && chooseStep == 0)
                        chooseStep = 1;
                    else if (e1 == ListManager.getItemCount("choosemember") && chooseStep == 0)
                        chooseStep = 1;
                    else if (e1 <= -100)
                        chooseStep = 0;
                    else if (e1 >= 10000) {
                        chooseStep = 0;
                        i3 = 1;
                    }
                }
            }
        } else
            i3 = 0;
        // The press delay finishing counts as a confirm, so a touch started earlier resolves here
        // using whatever chooseStep holds now.
        if (i3 != 0 || c1 == 2) {
            if (chooseStep == 0) {
                return i2;
            } else if (chooseStep == 1)
                return 0;
        }
        return -1;
    }

    /**
     * Draws notice 2707, the frame whose button is highlighted when chooseStep is 1, and then
     * either the member rows or a single message panel. The message is the loading text while
     * CountryPage.isNetworkLoading is set and the empty-list text otherwise.
     */
    public static void drawChooseMember() {
        BattleScreen.showNoticeById((short) 2707);
        TipDialog.drawCenteredFrame(chooseBounds[0], chooseBounds[1], 8, chooseBounds[2], 2547,
                chooseStep == 1);
        // Stats 0 to 3 are the list area's x, y, width and height; 4 is the scroll offset and 5
        // the total content height, read further down.
        short s1 = ListManager.getStats("choosemember")[0];
        short s2 = ListManager.getStats("choosemember")[1];
        short s3 = ListManager.getStats("choosemember")[2];
        short s4 = ListManager.getStats("choosemember")[3];
        if (ListManager.getItemCount("choosemember") <= 0) {
            TipDialog.drawPanel(5, s1, s2, s3, s4);
            TipDialog.drawTextOutlined(CountryPage.isNetworkLoading ? TextLoader.getText(53, "di_联网数据请求", (String[][]) null) :
                            TextLoader.getText(5, "di_列表为空", (String[][]) null), s1 + 5, s2 + 10,
                    8321219, 0, 0);
        } else {
            ListManager.drawList("choosemember", s1 + s3, s2, s4);
            // Row height is the list's total content height divided by the item count, minus 3 for
            // spacing; this reads the stats of the "choosemember" list itself.
            int i1 = ListManager.getStats("choosemember")[5] / ListManager.getItemCount("choosemember") - 3;
            // Example: with 5 rows and a content height of 300 each row is 57 high; with scroll
            // 100, a row at offset 40 ends at 40 + 57 - 100 = -3 and is skipped as fully above the
            // area.
            short s5 = ListManager.getStats("choosemember")[4];
            int[] is1 = ScriptGraphics.getClip();
            // Rows are clipped to the list area, widened 3 pixels up to fit the panel offset
            // below, and the caller's clip is put back after the loop.
            ScriptGraphics.setClip(s1, s2 - 3, s3, s4);
            for (int i2 = 0; i2 < ListManager.getItemCount("choosemember"); i2++) {
                int f1 = ListManager.itemOffset("choosemember", i2);
                if (f1 + i1 - s5 > 0 && f1 - s5 <= s4) {
                    int i3 = ListManager.getCursor("choosemember") == i2 ? 1 : 0;
                    TipDialog.drawPanel(5, s1, s2 + f1 - s5 - 3, s3, i1);
                    String s6 = memberGenders[0][i2] == 0 ? TextLoader.getText(222, "di_女", (String[][]) null) :
                            TextLoader.getText(221, "di_男", (String[][]) null);
                    // Name, label, level and role title all come from row 0 of CountryPanel's
                    // two-dimensional arrays, indexed by list position, so those arrays must have
                    // at least as many columns as the list has items.
                    TipDialog.drawTextAt(CountryPanel.memberNames2[0][i2] + "(" + s6 + " " + TextLoader.getText(32, "res_将领等级",
                                    new String[][]{
                                            {"等级", "" + (int) CountryPanel.armyLevels3[0][i2]}
                                    }) +
                            ScriptState.getRoleTitle(CountryPanel.armyCities[0][i2]) + ")", s1 + 5, s2 + f1 - s5, 0,
                            6280918);
                    TipDialog.drawTextAt(TextLoader.getText(1920, "di_标题声望", (String[][]) null) + ":" +
                            CountryPanel.armyScores[i2], s1 + 5, s2 + f1 - s5 + CountryPage.lineHeight2, 0, 8321219);
                    // The highlight frame is drawn 2 pixels wider on each side and 6 taller than
                    // the row, so it sits outside the row panel.
                    if (i3 != 0)
                        TipDialog.drawPanel(3, s1 - 2, f1 + s2 - 3 - s5, s3 + 4, i1 + 6);
                }
            }
            ScriptGraphics.setClip(is1[0], is1[1], is1[2], is1[3]);
        }
    }

    /**
     * Must run before updateArmyPanel: it computes CountryScreen.panelBounds, which both tab init
     * methods read. The list area starts below an image of resource 1876, 5 pixels under it, and
     * gives up 15 pixels of width and 10 of height.
     */
    public static void initArmyPanel() {
        int i1 = 0;
        int b1 = ScriptResourceApi.getImageHeight(1876, 0);
        CountryScreen.panelBounds = new short[]{(short) (TipDialog.panelX + 5),
                (short) (TipDialog.closeButtonY + b1 + 5),
                (short) (TipDialog.panelWidth - 15), (short) (TipDialog.bottomY - b1 - 10)
        };
        short[][] ss = new short[][]{
                {2179, 2175}
        };
        // Removing the tab bar first lets the panel be rebuilt without stacking duplicate tabs.
        TabBar.removeTab("armymembermana");
        TabBar.addTab("armymembermana", new short[]{(short) TipDialog.panelX,
                (short) TipDialog.closeButtonY,
                (short) TipDialog.panelWidth, (short) TipDialog.bottomY
        });
        for (; i1 < ss.length; i1++)
            TabBar.addItem("armymembermana", ss[i1], "");
        armyState = -1;
    }

    /**
     * Returns the active tab's update result once the tab is unchanged from the last frame, and -1
     * on a frame where the tab changed. A change rebuilds the new tab: tab 1 runs initPoint,
     * anything else, or the first frame after init, runs initRecruit. A tab whose data is still
     * null triggers its one request.
     */
    public static int updateArmyPanel() {
        int i1 = -1;
        byte df1 = armyState;
        // The tab bar takes this frame's input first (mode 3), so armyState follows the tab that
        // the user picked.
        TabBar.handleInput("armymembermana", 3);
        armyState = (byte) TabBar.getSelectedIndex("armymembermana");
        if (df1 == armyState) {
            if (df1 == 0)
                i1 = updateRecruit();
            else if (df1 == 1)
                i1 = updatePoint();
        } else if (df1 != armyState || df1 == -1) {
            if (armyState != 0 && df1 != -1) {
                if (armyState == 1) {
                    initPoint();
                    // listNames being null means no corp info is loaded; listReady stops a second
                    // request if the user switches tabs again before it arrives.
                    if (ArmyPanel.listNames == null && !listReady) {
                        CountryPage.requestCountryCorpInfo(CountryPage.guildId);
                        listReady = true;
                    }
                }
            } else {
                initRecruit();
                // Page 1 is requested the first time; later pages come from the up and down
                // buttons in updateRecruit.
                if (recruitNames2 == null && !dirty2) {
                    CountryPage.requestCorpList(1);
                    dirty2 = true;
                }
            }
        }
        return i1;
    }

    /**
     * Draws the header strip and titled frame (text 2695), the tab bar, then only the body of the
     * selected tab; with armyState still -1 no body is drawn.
     */
    public static void drawArmyPanel() {
        TipDialog.drawPanel(6, TipDialog.panelX + 1, TipDialog.panelY, TipDialog.panelWidth - 2, 50);
        TipDialog.drawCenteredFrame(TipDialog.panelX, TipDialog.panelY, 9, TipDialog.panelWidth, 2695, false);
        TabBar.render("armymembermana");
        if (armyState == 0) {
            drawRecruit();
        } else if (armyState == 1) {
            drawPoint();
        }
    }

    /**
     * Seven commands are rebuilt each time: the first three share a top row at popupWidth and the
     * last four a bottom row at buttonWidth. Their indices 0 to 6 are the selection values
     * updateRecruit acts on. The "page" command has no text id and shows the "current/total" page
     * text set by drawRecruit.
     */
    public static void initRecruit() {
        String[] ss = new String[]{
                "allagree", "alldelete", "recruitset", "up", "page", "down",
                "recruit_return"
        };
        // Old group and commands are removed first so that re-entering the tab does not add them
        // twice.
        ItemGroups.removeGroup("recruit", true);
        for (int i1 = 0; i1 < ss.length; i1++)
            CommandBuffer.remove(ss[i1]);
        CommandBuffer.addCommandWithText(ss[0], 8, 2701, 2701, "", popupWidth);
        CommandBuffer.addCommandWithText(ss[1], 8, 2640, 2640, "", popupWidth);
        CommandBuffer.addCommandWithText(ss[2], 8, 2709, 2709, "", popupWidth);
        CommandBuffer.addCommandWithText(ss[3], 8, 2612, 2612, "", buttonWidth);
        CommandBuffer.addCommandWithText(ss[4], 8, -1, -1, "0/0", buttonWidth);
        CommandBuffer.addCommandWithText(ss[5], 8, 2617, 2617, "", buttonWidth);
        CommandBuffer.addCommandWithText(ss[6], 8, 2547, 2547, "", buttonWidth);
        // Positions are only assigned when addGroup returns 0.
        if (ItemGroups.addGroup("recruit") == 0) {
            int i1 = TipDialog.panelX + 5;
            int i2 = TipDialog.closeButtonY + TipDialog.bottomY - 10 - lineHeight * 2;
            int i3 = TipDialog.closeButtonY + TipDialog.bottomY - 5 - lineHeight;
            // Gaps share out the width left after the buttons: with panelWidth 300 and widths 80
            // and 60, the top gap is (290 - 240) / 2 = 25 and the bottom gap (290 - 240) / 3 = 16.
            // The bottom buttons then sit at offsets 0, 76, 152 and 228.
            int i4 = (TipDialog.panelWidth - 10 - popupWidth * 3) / 2;
            int i5 = (TipDialog.panelWidth - 10 - buttonWidth * 4) / 3;
            ItemGroups.addPositionedItem("recruit", ss[0], i1, i2);
            ItemGroups.addPositionedItem("recruit", ss[1], popupWidth + i1 + i4, i2);
            ItemGroups.addPositionedItem("recruit", ss[2], (i4 + popupWidth) * 2 + i1, i2);
            ItemGroups.addPositionedItem("recruit", ss[3], i1, i3);
            ItemGroups.addPositionedItem("recruit", ss[4], buttonWidth + i1 + i5, i3);
            ItemGroups.addPositionedItem("recruit", ss[5], (buttonWidth + i5) * 2 + i1, i3);
            ItemGroups.addPositionedItem("recruit", ss[6], i1 + (buttonWidth + i5) * 3, i3);
        }
        ListManager.removeList("recruit");
        // The list stops two button rows plus 10 pixels above the bottom of panelBounds, leaving
        // room for the buttons placed above.
        ListManager.addList("recruit", new short[]{
                CountryScreen.panelBounds[0], CountryScreen.panelBounds[1], CountryScreen.panelBounds[2], (short) (CountryScreen.panelBounds[3] - lineHeight * 2 - 10)
        });
        if (recruitNames2 != null) {
            for (int i1 = 0; i1 < recruitNames2.length; i1++) {
                ListManager.appendItem("recruit", CountryPage.lineHeight2 + 6);
            }
        }
        // Focus always starts in the list.
        recruitState = 0;
    }

    /**
     * Returns 0 only when the return button is confirmed, after clearing both cached lists; every
     * other frame returns -1. List focus works as in chooseMember, and a confirm on a list row
     * opens menu popup 0 with pending action 7. Button confirms act by selected index: 0 and 1
     * send adjust codes 8 and 9 with a tip, 2 opens the recruit panel with pending action 6, and 3
     * and 5 request the previous or next page. Index 4, the page label, does nothing.
     */
    public static int updateRecruit() {
        int i1 = 0;
        int c1 = TipDialog.getPressDelayState();
        int i2;
        if (c1 == 0) {
            int e1 = ListManager.updateInput("recruit", recruitState == 0 ? 3 : 2);
            if (ListManager.getItemCount("recruit") == 0 && recruitState == 0) {
                recruitState = 1;
                i2 = 0;
            } else if (e1 == ListManager.getItemCount("recruit") && recruitState == 0) {
                recruitState = 1;
                ScriptSystem.resetCounters();
                i2 = 0;
            } else if (e1 <= -100) {
                recruitState = 0;
                i2 = 0;
            } else if (e1 >= 10000) {
                recruitState = 0;
                i2 = 1;
            } else
                i2 = 0;
            // The state is read again because the list input above may have started a press delay.
            c1 = TipDialog.getPressDelayState();
            if (c1 == 0) {
                // With the first button selected, state 1 or flag 1 hands focus back to the list.
                if (ItemGroups.getSelectedIndex("recruit") == 0 && (ScriptSystem.hasState(1) || ScriptSystem.hasFlag(1))) {
                    recruitState = 0;
                    ScriptSystem.resetCounters();
                }
                if (ScriptSystem.hasState(262144)) {
                    recruitState = 1;
                    TipDialog.startPressDelay();
                    // State 262144 selects the item just before the group's first free slot and
                    // starts the delay, so the action fires on that item when the delay reads 2.
                    ItemGroups.setSelectedIndex("recruit", ItemGroups.getFreeItemSlot("recruit") - 1);
                    ScriptSystem.resetCounters();
                }
                // The returned id ends in "2" when a button is confirmed and in "1" when focus
                // should move to the buttons.
                String s1 = ItemGroups.moveSelection("recruit", recruitState == 1 ? 3 : 2);
                if (s1.endsWith("2")) {
                    i2 = 1;
                } else if (s1.endsWith("1")) {
                    recruitState = 1;
                }
            }
        } else
            i2 = 0;
        if (c1 == 2 || i2 != 0) {
            if (recruitState == 0) {
                ActionDispatcher.openMenuPopup(0);
                ArmyPanel.pendingAction3 = 7;
            } else if (recruitState == 1) {
                byte f1 = ItemGroups.getSelectedIndex("recruit");
                if (f1 == 0) {
                    CountryPage.sendCorpMemberAdjust(CountryPage.guildId, 8, -1L, -1L, 1, 1, 1);
                    TipDialog.showTip(TextLoader.getText(411, "di_联网全部批准", (String[][]) null));
                } else if (f1 == 1) {
                    CountryPage.sendCorpMemberAdjust(CountryPage.guildId, 9, -1L, -1L, 1, 1, 1);
                    TipDialog.showTip(TextLoader.getText(412, "di_联网全部删除", (String[][]) null));
                } else if (f1 == 2) {
                    ArmyPanel.pendingAction3 = 6;
                    CountryScreen.showRecruitPanel(CountryPage.selectedIndex);
                } else if (f1 == 3) {
                    // Paging only runs with no request pending and inside 1..count: with {5, 1}
                    // the up button does nothing, while down requests page 2 and sets dirty2.
                    if (armyLevels2[1] > 1 && !dirty2) {
                        CountryPage.requestCorpList(armyLevels2[1] - 1);
                        dirty2 = true;
                    }
                } else if (f1 != 4) {
                    if (f1 == 5) {
                        if (armyLevels2[1] < armyLevels2[0] && !dirty2) {
                            CountryPage.requestCorpList(armyLevels2[1] + 1);
                            dirty2 = true;
                        }
                    } else if (f1 == 6) {
                        ArmyPanel.listNames = null;
                        recruitNames2 = null;
                        return i1;
                    }
                }
            }
        }

        // The glass overlay is drawn on every frame the page request is still pending.
        if (dirty2) {
            TipDialog.enableGlass();
        }
        return -1;
    }

    /**
     * Row data comes from recruitNames2, CountryPanel.memberFlags and CountryPanel.recruitLevels,
     * all indexed by list row. The rows are drawn only when the list has items and no page request
     * is pending; otherwise one panel shows the loading or empty text.
     */
    public static void drawRecruit() {
        if (armyLevels2 != null)
            CommandBuffer.setText("page", armyLevels2[1] + "/" + armyLevels2[0]);
        // Buttons are drawn highlighted only while they hold focus.
        ItemGroups.drawGroup("recruit", recruitState == 1, false);
        short s1 = ListManager.getStats("recruit")[0];
        short s2 = ListManager.getStats("recruit")[1];
        short s3 = ListManager.getStats("recruit")[2];
        short s4 = ListManager.getStats("recruit")[3];
        if (ListManager.getItemCount("recruit") > 0 && !dirty2) {
            ListManager.drawList("recruit", s1 + s3, s2, s4);
            int i1 = ListManager.getStats("recruit")[5] / ListManager.getItemCount("recruit") - 3;
            short s5 = ListManager.getStats("recruit")[4];
            int[] is1 = ScriptGraphics.getClip();
            ScriptGraphics.setClip(s1, s2 - 3, s3, s4);
            for (int i2 = 0; i2 < ListManager.getItemCount("recruit"); i2++) {
                int f1 = ListManager.itemOffset("recruit", i2);
                if (f1 + i1 - s5 > 0 && f1 - s5 <= s4) {
                    // The row cursor is shown only while the list has focus, so it does not
                    // compete with the button highlight.
                    int i3 = ListManager.getCursor("recruit") == i2 && recruitState == 0 ? 1 : 0;
                    TipDialog.drawPanel(5, s1, s2 + f1 - s5, s3, i1);
                    String s6 = CountryPanel.memberFlags[i2] == 0 ? TextLoader.getText(222, "di_女", (String[][]) null) :
                            TextLoader.getText(221, "di_男", (String[][]) null);
                    TipDialog.drawTextAt(recruitNames2[i2] + "(" + s6 + " " + TextLoader.getText(32, "res_将领等级",
                                    new String[][]{{"等级", "" + (int) CountryPanel.recruitLevels[i2]}}) +
                            ")", s1 + 5, s2 + f1 - s5, 0, 3381657);
                    if(i3 != 0)
                        TipDialog.drawPanel(3, s1 - 2, f1 + s2 - 3 - s5, s3 + 4, i1 + 6);
                }
            }
            ScriptGraphics.setClip(is1[0], is1[1], is1[2], is1[3]);
            // An empty centered text line of height 10 is drawn along the bottom edge of the list
            // area.
            TipDialog.drawCenteredText(s1, s2 + s4, 10, s3, "", false);
        } else {
            TipDialog.drawPanel(5, s1, s2, s3, s4);
            TipDialog.drawTextOutlined(dirty2 ? TextLoader.getText(53, "di_联网数据请求", (String[][]) null) :
                            TextLoader.getText(5, "di_列表为空", (String[][]) null), s1 + 5, s2 + 10,
                    8321219, 0, 0);
        }
    }

    /**
     * Builds a single return command in the bottom-right corner of the panel. The list starts one
     * text line lower than panelBounds, leaving room for the count header drawn by drawPoint. Its
     * height shrinks by that line plus a button row and 5 pixels.
     */
    public static void initPoint() {
        String[] ss = new String[]{"point_return"};
        ItemGroups.removeGroup("point", true);
        CommandBuffer.remove(ss[0]);
        CommandBuffer.addCommandWithText(ss[0], 8, 2547, 2547, "", buttonWidth);
        if (ItemGroups.addGroup("point") == 0) {
            ItemGroups.addPositionedItem("point", ss[0], TipDialog.panelX + TipDialog.panelWidth - 5 - buttonWidth,
                    TipDialog.panelY + TipDialog.panelHeight - 5 - lineHeight);
        }
        ListManager.removeList("point");
        ListManager.addList("point", new short[]{
                CountryScreen.panelBounds[0], (short) (CountryScreen.panelBounds[1] + CountryPage.lineHeight2), CountryScreen.panelBounds[2], (short) (CountryScreen.panelBounds[3] - lineHeight - 5 - CountryPage.lineHeight2)
        });
        // Row count is CountryPanel.listCount, not the number of loaded names, so drawPoint shows
        // the extra rows as empty slots.
        for (int i1 = 0; i1 < CountryPanel.listCount; i1++) {
            ListManager.appendItem("point", CountryPage.lineHeight2 + 6);
        }
        memState = 0;
    }

    /**
     * Returns 0 only when a confirm arrives while the return button has focus, after clearing both
     * cached lists; every other frame returns -1. A confirmed list row sets i3 but leaves memState
     * 0, so it changes nothing. The input steps mirror updateRecruit, except that state 262144
     * does not move focus here.
     */
    public static int updatePoint() {
        int i1 = 3;
        int i2 = 0;
        int c1 = TipDialog.getPressDelayState();
        int i3;
        if (c1 == 0) {
            int e1 = ListManager.updateInput("point", memState == 0 ? 3 : 2);
            if (ListManager.getItemCount("point") == 0 && memState == 0) {
                memState = 1;
                i3 = 0;
            } else if (e1 == ListManager.getItemCount("point") && memState == 0) {
                memState = 1;
                i3 = 0;
            } else if (e1 <= -100) {
                memState = 0;
                i3 = 0;
            } else if (e1 >= 10000) {
                memState = 0;
                i3 = 1;
            } else
                i3 = 0;
            c1 = TipDialog.getPressDelayState();
            if (c1 == 0) {
                if (ItemGroups.getSelectedIndex("point") == 0 && (ScriptSystem.hasState(1) || ScriptSystem.hasFlag(1))) {
                    memState = 0;
                    ScriptSystem.resetCounters();
                }
                if (ScriptSystem.hasState(262144)) {
                    TipDialog.startPressDelay();
                    ItemGroups.setSelectedIndex("point",
                            ItemGroups.getFreeItemSlot("point") - 1);
                    ScriptSystem.resetCounters();
                }
                String s1 = ItemGroups.moveSelection("point", memState != 1 ? 2 : i1);
                if (s1.endsWith("2")) {
                    ScriptSystem.resetCounters();
                    i3 = 1;
                } else if (s1.endsWith("1")) {
                    memState = 1;
                    ScriptSystem.resetCounters();
                }
            }
        } else
            i3 = 0;
        // only a confirmed return button leaves the tab and drops the cached lists
        if (c1 != 2 && i3 == 0 || memState == 0 || memState != 1) {
            // The group holds only point_return, so a button confirm is always the return.
            i2 = -1;
        } else {
            recruitNames2 = null;
            ArmyPanel.listNames = null;
        }
        return i2;
    }

    /**
     * The header shows the loaded name count over CountryPanel.listCount, e.g. 3/8, at the top of
     * panelBounds in the line initPoint left free. The rows are drawn only while the list has
     * items and no corp info request is pending.
     */
    public static void drawPoint() {
        ItemGroups.drawGroup("point", memState == 1, false);
        if (ArmyPanel.listNames != null)
            TipDialog.drawTextOutlined(TextLoader.getText(1894, "di_标题副团长", (String[][]) null) + ":" +
                    ArmyPanel.listNames.length + "/" + CountryPanel.listCount, TipDialog.panelX + 5, CountryScreen.panelBounds[1], 16383799, 0, 0);
        short s1 = ListManager.getStats("point")[0];
        short s2 = ListManager.getStats("point")[1];
        short s3 = ListManager.getStats("point")[2];
        short s4 = ListManager.getStats("point")[3];
        if (ListManager.getItemCount("point") > 0 && !listReady) {
            ListManager.drawList("point", s1 + s3, s2, s4);
            int i1 = ListManager.getStats("point")[5] / ListManager.getItemCount("point") - 3;
            short s5 = ListManager.getStats("point")[4];
            int[] is1 = ScriptGraphics.getClip();
            ScriptGraphics.setClip(s1, s2 - 3, s3, s4);
            for (int i2 = 0; i2 < ListManager.getItemCount("point"); i2++) {
                int f1 = ListManager.itemOffset("point", i2);
                if (f1 + i1 - s5 > 0 && f1 - s5 <= s4) {
                    int i3 = ListManager.getCursor("point") == i2 && memState == 0 ? 1 : 0;
                    TipDialog.drawPanel(5, s1, s2 + f1 - s5, s3, i1);
                    // Rows past the loaded names show text 478 instead of member data;
                    // ArmyPanel.listFlags and listLevels are read with the same index as
                    // listNames.
                    if (i2 < ArmyPanel.listNames.length) {
                        String s6 = ArmyPanel.listFlags[i2] == 0 ? TextLoader.getText(222, "di_女", (String[][]) null) :
                                TextLoader.getText(221, "di_男", (String[][]) null);
                        // Text is centered vertically in the row: a 23-pixel row with a 20-pixel
                        // line puts it (23 - 20) / 2 = 1 pixel below the row top.
                        TipDialog.drawTextAt(ArmyPanel.listNames[i2] + "(" + s6 + TextLoader.getText(32, "res_将领等级",
                                        new String[][]{
                                                {"等级", "" + (int) ArmyPanel.listLevels[i2]}
                                        }) + ")", s1 + 5,
                                s2 + f1 - s5 + (i1 - CountryPage.lineHeight2) / 2, 0, 3381657);
                    } else
                        TipDialog.drawTextAt(TextLoader.getText(478, "di_没有任命", (String[][]) null), s1 + 5,
                                s2 + f1 - s5 + (i1 - CountryPage.lineHeight2) / 2, 0, 3381657);
                    if(i3 != 0)
                        TipDialog.drawPanel(3, s1 - 2, f1 + s2 - 3 - s5, s3 + 4, i1 + 6);
                }
            }
            ScriptGraphics.setClip(is1[0], is1[1], is1[2], is1[3]);
            // The centered empty line is shifted 2 pixels left and widened by 10, unlike the
            // recruit tab's.
            TipDialog.drawCenteredText(s1 - 2, s2 + s4, 10, s3 + 10, "", false);
        } else {
            TipDialog.drawPanel(5, s1, s2, s3, s4);
            TipDialog.drawTextOutlined(listReady ? TextLoader.getText(53, "di_联网数据请求", (String[][]) null) :
                            TextLoader.getText(5, "di_列表为空", (String[][]) null), s1 + 5, s2 + 10,
                    8321219, 0, 0);
        }
    }
}
