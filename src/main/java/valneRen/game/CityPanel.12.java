package valneRen.game;

import scriptAPI.api.ScriptGraphics;
import scriptAPI.api.ScriptResourceApi;
import scriptAPI.api.ScriptSystem;
import scriptAPI.api.ScriptUtil;
import valneRen.data.PostNames;
import valneRen.data.Role;
import valneRen.data.TextLoader;
import valneRen.data.WarData;
import valneRen.game.comUI.ListManager;
import valneRen.game.comUI.TabBar;

/**
 * Panel for a city's compete page: a two-tab access page (deploy and support), a support list and
 * a competitor detail view, all kept in static fields, so only one instance of this page can be
 * active at a time.
 */
public class CityPanel {
    public static long waitStartTime;
    static short[] cityBounds;
    static short[] listBounds;
    static final byte STATE_SUPPORT_LIST = 73;
    static byte subMode;
    static final byte STATE_ACCESS = 89;
    static int scrollOffset;
    static int itemCount;
    static final int DEFAULT_INDEX = 0;
    static final String MANAGE_KEY = "manage";
    static int pageIndex;
    static final byte ACTION_CONFIRM = 99;
    static final byte ACTION_BACK = 98;
    static final byte ACTION_DETAIL = 97;
    static final byte ACTION_SUPPORT = 96;
    static final byte CANCEL_16 = 95;
    static final byte ACTION_DISMISS = 94;
    static final byte ACTION_REFRESH = 93;
    static final byte STATE_DEPLOY = 77;
    static final byte STATE_DETAIL = 75;
    static long cityId;
    static String cityName;
    static int pageAction;
    static final int TAB_COUNT = 2;
    static boolean showMiddleButton;
    static short[] panelRect;
    static int rowHeight;
    static int selectionIndex;
    static int supportCount;
    static int supportListPos;
    static int officerIndex;
    static int[] deployOkFrame;
    static int deployChoice;
    static int dismissMode;
    static int[] deployAltFrame;
    static int supportChoice;
    static int supportPressed;
    static byte pageState;
    static int[] headerFrame;
    static int[] sideButtonFrame;
    static int[] midButtonFrame;
    static int[] okButtonFrame;
    static int detailFocus;
    static int supportFocus;
    static int[] m_supportFrame;
    static String tipText;
    static int subState;
    static int currentTab;
    static int detailType;
    static int exitCode;
    static int battleState;
    static String[] selfNames;
    static short[] selfIcons;
    static byte[] selfLevels;
    static short[] selfPosts;
    static String[] officerNames;
    static short[] officerIcons;
    static byte[] officerLevels;
    static short[] officerPosts;
    static String[] supporterNames;
    static short[] supporterIcons;
    static byte[] supporterLevels;
    static int[] supporterTroops;
    static long timestamp;
    static int screenWidth = ScriptUtil.getScreenWidth();
    static int screenHeight = ScriptUtil.getScreenHeight();
    /**
     * Margin scales with screen width: 5 pixels at a 240-pixel width, 10 at 480.
     */
    static int margin = CityPanel.screenWidth * 5 / 240;
    static int lineHeight2 = ScriptGraphics.getLineHeight();
    static int lineHeight3 = Painter.getBarHeight(8);
    /**
     * With a margin of 5 this gives a width of 70.
     */
    static int wideButtonWidth = CityPanel.margin * 2 + 60;
    public static boolean requestSent = false;
    static boolean waitStarted = false;
    static final short[] MANAGE_TEXT_IDS = {12041, 6759, 6760, 6761, 6762, 6763, 6764, 6765};
    static byte limitValue = 100;
    static final short[][] LABEL_COLORS = {{2213, 2212}, {2211, 2210}};

    /**
     * Draws the detail view for the entry chosen by detailType: 0 uses officer arrays at
     * officerIndex, 1 uses supporter arrays at supportListPos, 2 uses the first self entry; any
     * other value draws no name lines and uses icon 0.
     */
    static void drawCompeteDetail() {
        int barHeight = Painter.getBarHeight(8);
        PageHelper.setTitle((short) 3261);
        short iconId;
        if (detailType == 0) {
            iconId = Painter.getHeadIcon(officerIcons[officerIndex], 0);
        } else if (detailType == 1) {
            iconId = Painter.getHeadIcon(supporterIcons[supportListPos], 0);
        } else if (detailType == 2) {
            iconId = Painter.getHeadIcon(selfIcons[0], 0);
        } else {
            iconId = 0;
        }
        int iconHeight = ScriptResourceApi.getHeight(iconId, 0);
        int iconWidth = ScriptResourceApi.getWidth(iconId, 0);
        ScriptResourceApi.drawImage(2529, Painter.panelX + 5, Painter.contentY + 5, 0);
        int titleHeight = ScriptResourceApi.getHeight(2468, 0);
        // detailFocus picks the highlighted item: 0 header, 1 side button, 2 list row, 3 middle
        // button, 4 confirm button.
        Painter.drawButton(okButtonFrame[0], okButtonFrame[1], 8, okButtonFrame[2], 2547, detailFocus == 4);
        if (showMiddleButton) {
            Painter.drawButton(midButtonFrame[0], midButtonFrame[1], 8, midButtonFrame[2], 2669, detailFocus == 3);
        }
        Painter.drawButton(sideButtonFrame[0], sideButtonFrame[1], 8, sideButtonFrame[2], 3254, detailFocus == 1);
        int buttonWidth = margin * 2 + 40;
        int left = Painter.panelX + 10;
        int headerTop = headerFrame[1];
        Painter.drawFrame(5, headerFrame[0], headerFrame[1], headerFrame[2], headerFrame[3]);
        ScriptResourceApi.drawImage(2528, Painter.panelX + 5,
                Painter.contentY + titleHeight + 5 + 5 + 5 + rowHeight, 0);
        ScriptResourceApi.drawImage(iconId, left, headerFrame[1] + (rowHeight - iconHeight) / 2, 0);
        if (detailType == 0) {
            Painter.drawText(officerNames[officerIndex] + "(" + TextLoader.getText(32, "res_\u5c06\u9886\u7b49\u7ea7",
                    new String[][]{{"\u7b49\u7ea7", "" + (int) officerLevels[officerIndex]}}) + ")",
                    margin + (left + iconWidth),
                    headerTop + (rowHeight - lineHeight2 * 2) / 2, 0, detailFocus == 0 ? 3381657 : PageHelper.colors[2]);
            String postText = TextLoader.getText(224, "di_\u5b98\u804c", (String[][]) null)
                    + PostNames.getName((int) officerPosts[officerIndex]);
            int textX = margin + (left + iconWidth);
            int textY = lineHeight2 + headerTop;
            Painter.drawText(postText, textX, (rowHeight - lineHeight2 * 2) / 2 + textY, 0,
                    detailFocus == 0 ? 8321219 : PageHelper.colors[2]);
        } else if (detailType == 2) {
            Painter.drawText(selfNames[0] + "(" + TextLoader.getText(32, "res_\u5c06\u9886\u7b49\u7ea7",
                    new String[][]{{"\u7b49\u7ea7", "" + (int) selfLevels[0]}}) + ")", margin + (left + iconWidth),
                    headerTop + (rowHeight - lineHeight2 * 2) / 2,
                    0, detailFocus == 0 ? 3381657 : PageHelper.colors[2]);
            String postText = TextLoader.getText(224, "di_\u5b98\u804c", (String[][]) null)
                    + PostNames.getName((int) selfPosts[0]);
            int textX = margin + (left + iconWidth);
            int textY = lineHeight2 + headerTop;
            Painter.drawText(postText, textX, (rowHeight - lineHeight2 * 2) / 2 + textY, 0,
                    detailFocus == 0 ? 8321219 : PageHelper.colors[2]);
        } else if (detailType == 1) {
            Painter.drawText(supporterNames[supportListPos] + "(" + TextLoader.getText(32, "res_\u5c06\u9886\u7b49\u7ea7",
                    new String[][]{{"\u7b49\u7ea7", "" + (int) supporterLevels[supportListPos]}}) + ")",
                    margin + (left + iconWidth),
                    headerTop + (rowHeight - lineHeight2 * 2) / 2, 0, detailFocus == 0 ? 3381657 : PageHelper.colors[2]);
            String troopText = TextLoader.getText(275, "di_\u53c2\u4e0e\u90e8\u961f", (String[][]) null)
                    + supporterTroops[supportListPos];
            int textX = margin + (left + iconWidth);
            int textY = lineHeight2 + headerTop;
            Painter.drawText(troopText, textX, (rowHeight - lineHeight2 * 2) / 2 + textY, 0,
                    detailFocus == 0 ? 8321219 : PageHelper.colors[2]);
        }
        if (ListManager.getCount("ComperDeatilList") == 0) {
            // Empty list: draw one frame filling the space to the button bar and an "empty list"
            // message in place of rows.
            Painter.drawFrame(5, left - 5, Painter.contentY + titleHeight + 5 + 5 + 5 + rowHeight + titleHeight + 5,
                    ScriptUtil.getScreenWidth() - Painter.panelX * 2 - 15,
                    Painter.panelY + Painter.panelHeight - 2 - barHeight - 5 - Painter.contentY - titleHeight * 2
                            - rowHeight - 25);
            Painter.drawString(TextLoader.getText(5, "di_\u5217\u8868\u4e3a\u7a7a", (String[][]) null), left,
                    Painter.contentY + titleHeight + 5 + 5 + 5 + rowHeight + titleHeight + 10, 13421772, 0, 0);
        } else {
            int rowWidth = ListManager.getBounds("ComperDeatilList")[2] - 10;
            int itemHeight = rowHeight;
            ListManager.drawScrollBar("ComperDeatilList", Painter.panelX + Painter.panelWidth - 10,
                    ListManager.getBounds("ComperDeatilList")[1],
                    ListManager.getBounds("ComperDeatilList")[3]);
            PageHelper.prepareList();
            String supportText = TextLoader.getText(274, "di_\u652f\u6301\u6570", (String[][]) null) + supportCount;
            int leftEdge = Painter.panelX + 5 + buttonWidth;
            // centre the support count between the left edge and the confirm button
            Painter.drawText(supportText, (okButtonFrame[0] + leftEdge
                    - ScriptGraphics.getTextWidth(TextLoader.getText(274, "di_\u652f\u6301\u6570", (String[][]) null))) / 2,
                    okButtonFrame[1], 0, 3407667);
            int listTop = Painter.contentY + titleHeight + 5 + 5 + 5 + rowHeight + titleHeight + 10;
            int[] oldClip = ScriptGraphics.getClip();
            ScriptGraphics.setClip(ListManager.getBounds("ComperDeatilList")[0],
                    ListManager.getBounds("ComperDeatilList")[1] - 3,
                    ListManager.getBounds("ComperDeatilList")[2],
                    ListManager.getBounds("ComperDeatilList")[3]);
            short scroll = ListManager.getBounds("ComperDeatilList")[4];
            // Approximate height of one row, taken as the total content height divided by the row
            // count, minus 3; used only for the visibility test.
            int itemSpan = ListManager.getBounds("ComperDeatilList")[5] / ListManager.getCount("ComperDeatilList")
                    - 3;
            for (int index = 0; index < ListManager.getCount("ComperDeatilList"); index++) {
                int itemY = ListManager.getItemY("ComperDeatilList", index);
                // draw only rows inside the visible area
                if (itemY - scroll + itemSpan > 0 && itemY - scroll <= ListManager.getBounds("ComperDeatilList")[3]) {
                    Painter.drawFrame(5, left - 5, listTop - 3 + itemY - scroll, rowWidth, itemHeight);
                    if (selectionIndex == index && detailFocus == 2) {
                        Painter.drawFrame(3, left - 7, listTop - 8 + itemY - scroll, rowWidth + 4, itemHeight + 6);
                    }
                    drawDetailEntry(index, left, itemY + (listTop - 5) - scroll, rowWidth, itemHeight);
                }
            }
            // Restore the caller's clip, which was narrowed to the list bounds for drawing rows.
            ScriptGraphics.setClip(oldClip[0], oldClip[1], oldClip[2], oldClip[3]);
        }
        if (detailFocus == 0) {
            Painter.drawFrame(3, headerFrame[0] - 3, headerFrame[1] - 4, headerFrame[2] + 4 + 3, headerFrame[3] + 6);
        }
    }

    /**
     * Builds the support list with one row per supportCount entry; must run before
     * handleSupportInput or drawSupportList, which read m_supportFrame and the list.
     */
    static void initSupportList() {
        int count = supportCount;
        int buttonWidth = margin * 2 + 40;
        int barHeight = Painter.getBarHeight(8);
        m_supportFrame = new int[]{Painter.panelX + Painter.panelWidth - buttonWidth - 5,
                Painter.panelY + Painter.panelHeight - 2 - barHeight, buttonWidth, barHeight};
        selectionIndex = 0;
        supportFocus = 0;
        ListManager.remove("SupportList");
        // Rows hold three text lines and are never shorter than 60 pixels.
        rowHeight = ScriptGraphics.getLineHeight() * 3;
        if (rowHeight < 60) {
            rowHeight = 60;
        }
        // Rows are added only when creation returns 0; otherwise the list is left without rows.
        if (ListManager.create("SupportList",
                new short[]{(short) (Painter.panelX + 5), (short) (Painter.contentY + 5),
                        (short) (Painter.panelWidth - 10), (short) (Painter.contentHeight - 20 - barHeight)})
                == 0) {
            for (int i = 0; i < count; i++) {
                ListManager.addItem("SupportList", rowHeight);
            }
        }
        ListManager.setSelected("SupportList", 0);
    }

    /**
     * Returns 1 when the confirm button is activated, 0 when a list row is activated, and -1 while
     * nothing is chosen.
     */
    static int handleSupportInput() {
        int result = 1;
        supportListPos = ListManager.getSelected("SupportList");
        int inputState = Painter.getInputState();
        int confirmed;
        if (inputState == 0) {
            // A tap on the button area or the matching key press moves focus to the button.
            if (ScriptSystem.applyFlagsInverted(1, m_supportFrame[0], m_supportFrame[1], m_supportFrame[2],
                    m_supportFrame[3]) || ScriptSystem.hasState(262144)) {
                supportPressed = 1;
                supportFocus = 1;
                Painter.playSound();
                ScriptSystem.resetCounters();
            }
            if (supportFocus != 0) {
                if (ScriptSystem.hasState(1)) {
                    if (supportFocus == 1) {
                        supportFocus = 0;
                    }
                    ScriptSystem.resetCounters();
                    confirmed = 0;
                } else if (ScriptSystem.hasState(65536)) {
                    ScriptSystem.resetCounters();
                    confirmed = 1;
                } else if (ScriptSystem.hasState(2)) {
                    if (supportFocus == 1) {
                        supportFocus = 0;
                    }
                    confirmed = 0;
                    ScriptSystem.resetCounters();
                } else {
                    confirmed = 0;
                }
            } else {
                confirmed = 0;
            }
            selectionIndex = ListManager.handleInput("SupportList", 3);
            if (ListManager.getCount("SupportList") != 0) {
                // the list reports a chosen row as index + 10000 and a pressed row as -(index + 100)
                if (selectionIndex >= 10000) {
                    selectionIndex -= 10000;
                    supportFocus = 0;
                    confirmed = 1;
                } else if (selectionIndex == ListManager.getCount("SupportList")) {
                    selectionIndex = ListManager.getCount("SupportList") - 1;
                    // Always true after the line above, so focus goes to the button.
                    if (selectionIndex == ListManager.getCount("SupportList") - 1) {
                        supportFocus = 1;
                    }
                } else if (selectionIndex == -1) {
                    // Moving up from the first row wraps focus to the button with the row index
                    // set to 1.
                    selectionIndex = 1;
                    supportFocus = 1;
                } else if (selectionIndex <= -100) {
                    selectionIndex = -selectionIndex - 100;
                    supportFocus = 0;
                }
            }
        } else {
            confirmed = 0;
        }
        // inputState 2 also counts as confirming the current focus.
        if (confirmed != 0 || inputState == 2) {
            if (supportFocus == 1) {
                return result;
            }
            if (supportFocus == 0) {
                return 0;
            }
        }
        return -1;
    }

    /**
     * Draws the support list, or a "no support" message when it has no rows; the selection frame
     * shows only while a row has focus.
     */
    static void drawSupportList() {
        PageHelper.setTitle((short) 3504);
        Painter.drawButton(m_supportFrame[0], m_supportFrame[1], 8, m_supportFrame[2], 2547, supportFocus == 1);
        int left = Painter.panelX + 10;
        if (ListManager.getCount("SupportList") == 0) {
            Painter.drawFrame(5, left - 5, Painter.contentY + 5, ScriptUtil.getScreenWidth() - Painter.panelX * 2 - 15,
                    Painter.contentHeight - 20 - lineHeight3);
            Painter.drawString(TextLoader.getText(276, "di_\u65e0\u652f\u6301", (String[][]) null), left,
                    Painter.contentY + 20, 13421772, 0, 0);
        } else {
            int rowWidth = ListManager.getBounds("SupportList")[2] - 10;
            int itemHeight = rowHeight;
            PageHelper.prepareList();
            ListManager.drawScrollBar("SupportList", Painter.panelX + Painter.panelWidth - 10,
                    ListManager.getBounds("SupportList")[1], ListManager.getBounds("SupportList")[3]);
            int listTop = Painter.contentY + 10;
            int[] oldClip = ScriptGraphics.getClip();
            ScriptGraphics.setClip(ListManager.getBounds("SupportList")[0],
                    ListManager.getBounds("SupportList")[1] - 3, ListManager.getBounds("SupportList")[2],
                    ListManager.getBounds("SupportList")[3]);
            short scroll = ListManager.getBounds("SupportList")[4];
            for (int index = 0; index < ListManager.getCount("SupportList"); index++) {
                int itemY = ListManager.getItemY("SupportList", index);
                // draw only rows inside the visible area
                if (itemY - ListManager.getBounds("SupportList")[4] < ListManager.getBounds("SupportList")[3]
                        && itemY - ListManager.getBounds("SupportList")[4]
                        + ListManager.getBounds("SupportList")[5] / ListManager.getCount("SupportList") - 3
                        > 0) {
                    Painter.drawFrame(5, left - 5, listTop - 5 + itemY - scroll, rowWidth, itemHeight);
                    if (selectionIndex == index && supportFocus == 0) {
                        Painter.drawFrame(3, left - 7, listTop - 8 + itemY - scroll, rowWidth + 4, itemHeight + 6);
                    }
                    drawSupportEntry(index, left - 5, itemY + (listTop - 5) - scroll, rowWidth, itemHeight);
                }
            }
            ScriptGraphics.setClip(oldClip[0], oldClip[1], oldClip[2], oldClip[3]);
        }
    }

    /**
     * Returns 0 when the OK button is confirmed while chosen, otherwise -1.
     */
    static int handleDeployHeaderInput() {
        int confirmed = 1;
        int result = 0;
        int inputState = Painter.getInputState();
        if (inputState == 0) {
            if (ScriptSystem.applyFlagsInverted(1, deployOkFrame[0], deployOkFrame[1], deployOkFrame[2],
                    deployOkFrame[3]) || ScriptSystem.hasState(262144)) {
                deployChoice = 0;
                Painter.playSound();
                ScriptSystem.resetCounters();
            }
            if (ScriptSystem.hasState(65536)) {
                ScriptSystem.resetCounters();
            } else {
                confirmed = 0;
            }
        } else {
            confirmed = 0;
        }
        // A tap on the button resets deployChoice to 0, so it can still confirm in the same call.
        return confirmed == 0 && inputState != 2 || deployChoice != 0 ? -1 : result;
    }

    static void drawDeployHeader() {
        RoleManager.setTitle((short) 2547);
        int x = Painter.panelX + 5;
        int y = Painter.panelY + 10 + ScriptResourceApi.getHeight(2933, 0)
                + (Painter.panelHeight / 4 + Painter.getBarHeight(9)) / 2;
        Painter.drawFrame(5, x, y, ScriptUtil.getScreenWidth() - 10 - Painter.panelX * 2,
                Painter.panelHeight * 3 / 4 - Painter.getBarHeight(9) - 8 - lineHeight3);
        Painter.drawWrappedText(tipText, x + 5, y + 5, x + 5, y + 5,
                ScriptUtil.getScreenWidth() - 10 - Painter.panelX * 2 - 10, ScriptUtil.getScreenHeight() / 2 - 15,
                3381657, 0);
        Painter.drawButton(deployOkFrame[0], deployOkFrame[1], 8, deployOkFrame[2], 2547, deployChoice == 0);
    }

    static int getSelectionMode() {
        return exitCode;
    }

    /**
     * The city bounds are the screen less 20 pixels across, never under 240 wide; for a 320-wide
     * screen that is 300 wide, starting 10 pixels in.
     */
    static void initLayout2() {
        int tabHeight = ScriptResourceApi.getHeight(1876, 0);
        int height = screenHeight;
        int width = screenWidth - 20;
        if (width < 240) {
            width = 240;
        }
        cityBounds = new short[]{(short) ((screenWidth - width) / 2), (short) ((screenHeight - height) / 2),
                (short) width, (short) height};
        panelRect = new short[]{(short) Painter.panelX, (short) Painter.contentY, (short) Painter.panelWidth,
                (short) Painter.contentHeight};
        listBounds = new short[]{(short) (panelRect[0] + 5), (short) (panelRect[1] + tabHeight + 5),
                (short) (panelRect[2] - 10), (short) (panelRect[3] - tabHeight - 10)};
        TabBar.reset("Access_LabelName");
        TabBar.setBounds("Access_LabelName", panelRect);
        for (int i = 0; i < LABEL_COLORS.length; i++) {
            TabBar.addTab("Access_LabelName", LABEL_COLORS[i], null);
        }
        subState = 0;
        // -1 forces the first update to see a tab change and initialise the selected tab.
        currentTab = -1;
    }

    /**
     * Runs one frame of the access page: passes input to the active tab, reinitialises a tab the
     * first time it is selected, confirms on the confirm key or inputState 2, and re-sends data
     * requests when none have arrived. Always returns -1.
     */
    static int updateAccessPage() {
        int inputState = Painter.getInputState();
        int confirmed;
        if (inputState == 0) {
            TabBar.handleInput("Access_LabelName", 3);
            int selectedTab = TabBar.getSelected("Access_LabelName");
            if (ScriptSystem.hasState(65536)) {
                confirmed = 1;
                ScriptSystem.resetCounters();
            } else {
                confirmed = 0;
            }
            if (selectedTab == currentTab) {
                // A tab handler returning 0 clears subState so the confirm below can act.
                if ((currentTab == 0 ? handleDeployRow() : currentTab == 1 ? handleSupportTab() : -1) == 0) {
                    subState = 0;
                }
            } else {
                currentTab = selectedTab;
                if (currentTab == 0) {
                    initDeployList();
                } else if (currentTab == 1) {
                    initSupportTab();
                }
            }
        } else {
            confirmed = 0;
        }
        if ((inputState == 2 || confirmed != 0) && subState == 0) {
            if (currentTab == 0) {
                confirmDeploy();
            } else if (currentTab == 1) {
                confirmSupport();
            }
        }
        // re-request the data when no answer came within two seconds
        if (getRequestTime() == 0L && !requestSent) {
            if (getRequestTime() == 0L && !waitStarted) {
                waitStartTime = valneRen.SceneManager.getTimeMillis();
                waitStarted = true;
            }
            if ((valneRen.SceneManager.getTimeMillis() - waitStartTime) / 1000L > 2L) {
                requestCompeteInfo(cityId, cityName);
                requestSupportList(cityId, cityName);
                requestSent = true;
                waitStarted = false;
            }
        }
        if (requestSent) {
            Painter.drawLoading();
        }
        return -1;
    }

    /**
     * deployChoice 1 opens deployment only while battleState is 1 or 2 and the city is the
     * player's own or one the player takes part in; battleState 0 shows a tip instead.
     * deployChoice 0 resets pageAction.
     */
    static void confirmDeploy() {
        if (deployChoice == 1) {
            if (battleState == 0) {
                pageState = 54;
                showTip(TextLoader.getText(277, "di_\u63d0\u793a\u4e0d\u80fd\u6d3e\u5175", (String[][]) null));
            }
            if (battleState == 1 || battleState == 2) {
                if (!isOwnCity(cityId) && !WarData.isParticipant(cityId)) {
                    Painter.showMessage(TextLoader.getText(278, "di_\u63d0\u793a\u4e0d\u80fd\u53c2\u52a0", (String[][]) null));
                } else {
                    pageState = 64;
                    PageRouter.open(null, 13, cityId, cityName);
                }
            }
        } else if (deployChoice == 0) {
            pageAction = 0;
        }
    }

    static void confirmSupport() {
        if (supportChoice == 0) {
            // The player's own entry opens the detail as type 1; any other supporter opens it as
            // type 0 without the middle button.
            if (supporterNames[supportListPos].equals(Role.getName())) {
                pageState = 14;
                clearSelection();
                dismissMode = 0;
                openDetail(1);
                requestDetail(cityId, cityName, 0L, Role.getName());
            } else {
                showMiddleButton = false;
                selectTab(1);
                // A supporter name that prefixes the player's name gives dismissMode 0 only when
                // the player's name ends with ">".
                if (Role.getName().startsWith(supporterNames[supportListPos])) {
                    if (Role.getName().endsWith(">")) {
                        dismissMode = 0;
                    } else {
                        dismissMode = 1;
                    }
                } else {
                    dismissMode = 1;
                }
                openDetail(0);
                requestDetail(cityId, cityName, 0L, supporterNames[supportListPos]);
            }
        } else if (supportChoice == 1) {
            pageAction = 0;
        }
    }

    static void drawAccessPage() {
        Painter.drawFrame(6, Painter.panelX, Painter.panelY + ScriptGraphics.getLineHeight(), Painter.panelWidth,
                ScriptResourceApi.getHeight(2213, 0) * 2);
        Painter.drawButton(Painter.panelX, Painter.panelY, 9, Painter.panelWidth, 3284, false);
        TabBar.draw("Access_LabelName");
        if (currentTab == 0) {
            drawDeployTab();
        } else if (currentTab == 1) {
            drawSupportTab();
        }
    }

    /**
     * Places the OK button at the panel's bottom right and the alternate button at the bottom
     * left, both over the button bar, and resets the choice to OK.
     */
    static void initDeployList() {
        int buttonWidth = margin * 2 + 40;
        int barHeight = Painter.getBarHeight(8);
        deployOkFrame = new int[]{Painter.panelX + Painter.panelWidth - buttonWidth - 5,
                Painter.panelY + Painter.panelHeight - 2 - barHeight, buttonWidth, barHeight};
        deployAltFrame = new int[]{Painter.panelX + 5, Painter.panelY + Painter.panelHeight - 2 - barHeight,
                buttonWidth, barHeight};
        deployChoice = 0;
    }

    /**
     * Returns 0 when confirmed on the OK choice, 1 on the alternate choice, -1 otherwise; taps
     * only change the choice, and the up and down keys toggle between the two.
     */
    static int handleDeployRow() {
        int result = 0;
        int confirmed;
        if (!ScriptSystem.applyFlagsInverted(1, deployOkFrame[0], deployOkFrame[1], deployOkFrame[2], deployOkFrame[3])
                && !ScriptSystem.hasState(262144)) {
            // The hit area for the alternate button is twice its drawn width.
            if (!ScriptSystem.applyFlagsInverted(1, deployAltFrame[0], deployAltFrame[1], deployAltFrame[2] * 2,
                    deployAltFrame[3]) && !ScriptSystem.hasState(131072)) {
                if (ScriptSystem.hasState(1)) {
                    if (deployChoice == 1) {
                        deployChoice = 0;
                    } else if (deployChoice == 0) {
                        deployChoice = 1;
                    }
                    ScriptSystem.resetCounters();
                }
                if (ScriptSystem.hasState(2)) {
                    if (deployChoice == 1) {
                        deployChoice = 0;
                    } else if (deployChoice == 0) {
                        deployChoice = 1;
                    }
                    ScriptSystem.resetCounters();
                }
                if (ScriptSystem.hasState(65536)) {
                    Painter.playSound();
                    confirmed = 1;
                    ScriptSystem.resetCounters();
                } else {
                    confirmed = 0;
                }
            } else {
                deployChoice = 1;
                Painter.playSound();
                ScriptSystem.resetCounters();
                confirmed = 0;
            }
        } else {
            deployChoice = 0;
            Painter.playSound();
            ScriptSystem.resetCounters();
            confirmed = 0;
        }
        if (confirmed != 0) {
            if (deployChoice == 0) {
                return result;
            }
            if (deployChoice == 1) {
                return 1;
            }
        }
        return -1;
    }
}
