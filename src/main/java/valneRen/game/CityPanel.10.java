package valneRen.game;

import scriptAPI.api.ScriptGraphics;
import scriptAPI.api.ScriptResourceApi;
import scriptAPI.api.ScriptScreen;
import scriptAPI.api.ScriptSystem;
import valneRen.SceneManager;
import valneRen.data.TextLoader;
import valneRen.game.comUI.CommandBuffer;
import valneRen.game.comUI.ItemGroups;
import valneRen.game.comUI.ListManager;
import valneRen.game.comUI.TabBar;

public class CityPanel {
    static short[] cityBounds;
    static short[] listBounds;
    static byte lastTab;
    static final byte actionCodeA = 89;
    static final byte actionCodeB = 88;
    static int actionKind;
    static final int ORDER_FIRST = 0;
    static final int ORDER_SECOND = 1;
    static final int ORDER_THIRD = 2;
    static final int ORDER_FOURTH = 3;
    static final int ORDER_FIFTH = 4;
    static short[][] rowRects;
    static byte pageFlag;
    static String joinText;
    static byte battleMode;
    static short savedX;
    static short savedY;
    static String titleText;
    static String detailText;
    static long battleId;
    static String statusText;
    static long cityId2;
    static String cityName;
    static int enterTimer;
    static final int TAB_COUNT = 2;
    static short[] panelRect;
    static int[] popupRect;
    static int battleInfoCount;
    static int rowHeight;
    static int selectedIndex;
    static int hoverIndex2;
    static int itemIndex;
    static int[] acceptButtonRect;
    static int selectedButton;
    static boolean isEmptyTime;
    static int joinListState;
    static int accessState;
    static int[] accessRect;
    static boolean accessListReady;
    static int[] declineButtonRect;
    static int[] cancelButtonRect;
    static int rowHeightAlt;
    static int battleInfoState;
    static byte nextState2;
    static int subState;
    static int currentTab;
    static long deadline;
    static short[][] accessItems;
    static short[] itemFlags;
    static long[] rowStarts;
    static boolean[] campaignDefeated;
    static long lastTick;

    static int screenWidth = ScriptScreen.getScreenWidth();
    static int screenHeight = ScriptScreen.getScreenHeight();
    static int margin = CityPanel.screenWidth * 5 / 240;
    static int marginY = 0;
    static int lineHeightBar = Painter.scaled(8);
    public static boolean busy3 = false;

    static final short[][] extraRects = {};

    static String[] popupButtons = {"", ""};
    static String PROPOSAL_POPUP = "proPopup";
    static short[][] popupButtonRects = {};

    static void drawJoinBattleList() {
        Painter.drawButton(popupRect[0], popupRect[1], 8, popupRect[2], 2547, joinListState == 1);
        int contentX = Painter.padX + 10;
        if (ListManager.getItemCount("JoinBallteList") == 0) {
            Painter.drawShape(5, contentX - 5, Painter.contentTop + 20 + 25 + 5, ScriptScreen.getScreenWidth() - Painter.padX * 2 - 15, 120);
            Painter.drawText(TextLoader.getText(5, "", null), contentX, Painter.contentTop + 20 + 25 + 10, 0x00CCCCCC, 0, 0);
        } else {
            int itemWidth = ListManager.getStats("JoinBallteList")[2] - 10;
            int itemHeight = rowHeight;
            Palette.reset();
            Painter.drawTextWithBorder(TextLoader.getText(272, "", null)
                    + ListManager.getItemCount("JoinBallteList"), Painter.padX + 5, popupRect[1], 0, 3407667);
            int listY = Painter.contentTop + 10 + 25 - ListManager.getStats("JoinBallteList")[4];
            ListManager.drawList("JoinBallteList", Painter.padX + Painter.innerWidth - 10, listY,
                    ListManager.getStats("JoinBallteList")[3]);
            int[] oldClip = ScriptGraphics.getClip();
            ScriptGraphics.setClip(contentX - 5, Painter.contentTop + 25 + 5 - 3, itemWidth, ListManager.getStats("JoinBallteList")[3]);
            for (int i = 0; i < ListManager.getItemCount("JoinBallteList"); i++) {
                int startY = ListManager.itemOffset("JoinBallteList", i);
                // only rows that are at least partly inside the visible window
                if (startY - ListManager.getStats("JoinBallteList")[4] < ListManager.getStats("JoinBallteList")[3]
                        && startY - ListManager.getStats("JoinBallteList")[4]
                        + ListManager.getStats("JoinBallteList")[5] / ListManager.getItemCount("JoinBallteList") - 3 > 0) {
                    Painter.drawShape(5, contentX - 5, listY - 5 + startY, itemWidth, itemHeight);
                    if (selectedIndex == i && joinListState == 0) {
                        Painter.drawShape(3, contentX - 7, listY - 8 + startY, itemWidth + 4, itemHeight + 6);
                    }
                    drawJoinEntry(i, contentX, startY + (listY - 5), itemWidth, itemHeight);
                }
            }
            ScriptGraphics.setClip(oldClip[0], oldClip[1], oldClip[2], oldClip[3]);
        }
    }

    static void initAccessList() {
        accessItems = null;
        accessListReady = false;
        short item = itemFlags[itemIndex];
        int w = margin * 2 + 40;
        int lineHeight = Painter.scaled(8);
        accessRect = new int[]{Painter.padX + Painter.innerWidth - w - 5, Painter.panelTop + Painter.innerHeight - 2 - lineHeight, w, lineHeight};

        selectedIndex = 0;
        accessState = 0;

        ListManager.removeList("AccessSupportList");

        rowHeight = ScriptGraphics.getLineHeight() * 3;
        if (rowHeight < 60) {
            rowHeight = 60;
        }

        ListManager.addList("AccessSupportList", new short[]{});
    }

    static void fillAccessList() {
        for (int i = 0; i < accessItems[0].length; i++) {
            ListManager.appendItem("AccessSupportList", rowHeight);
        }
        ListManager.setCursor("AccessSupportList", 0);
    }

    static int handleAccessInput() {
        int focusIndex = 0;
        if (accessItems != null && accessItems[0] != null && !accessListReady) {
            fillAccessList();
            accessListReady = true;
        }
        hoverIndex2 = ListManager.getCursor("AccessSupportList");
        int pointerState = Painter.pollTouch();
        boolean confirmTap;
        if (pointerState == 0) {
            if (ScriptSystem.applyFlagsInverted(1, accessRect[0], accessRect[1], accessRect[2], accessRect[3])
                    || ScriptSystem.hasState(262144)) {
                accessState = 1;
                Painter.consumeTouch();
                ScriptSystem.resetCounters();
            }
            if (accessState != 0) {
                if (ScriptSystem.hasState(1)) {
                    if (accessState == 1) {
                        accessState = 0;
                    }
                    ScriptSystem.resetCounters();
                    confirmTap = false;
                } else if (ScriptSystem.hasState(65536)) {
                    ScriptSystem.resetCounters();
                    confirmTap = true;
                } else if (ScriptSystem.hasState(2)) {
                    if (accessState == 1) {
                        accessState = 0;
                    }
                    confirmTap = false;
                    ScriptSystem.resetCounters();
                } else {
                    confirmTap = false;
                }
            } else {
                confirmTap = false;
            }

            selectedIndex = ListManager.updateInput("AccessSupportList", 3);
            if (ListManager.getItemCount("AccessSupportList") != 0) {
                // codes >= 10000 mark a tapped row, <= -100 a focused row
                if (selectedIndex >= 10000) {
                    selectedIndex -= 10000;
                    accessState = 0;
                    confirmTap = true;
                } else if (selectedIndex == ListManager.getItemCount("AccessSupportList")) {
                    selectedIndex = ListManager.getItemCount("AccessSupportList") - 1;
                    if (selectedIndex == ListManager.getItemCount("AccessSupportList") - 1) {
                        accessState = 0;
                    }
                } else if (selectedIndex == -1) {
                    selectedIndex = 1;
                    accessState = 1;
                } else if (selectedIndex <= -100) {
                    selectedIndex = -selectedIndex - 100;
                    accessState = 0;
                }
            }
        } else {
            confirmTap = false;
        }
        if (!accessListReady) {
            Painter.requestRepaint();
        }

        if (confirmTap || pointerState == 2) {
            if (accessState == 1) {
                return focusIndex;
            }
            if (accessState == 0) {
                return 1;
            }
        }
        return -1;
    }

    static void drawAccessList() {
        Palette.apply((short) 6272);
        Painter.drawButton(accessRect[0], accessRect[1], 8, accessRect[2], 2547, accessState == 1);
        int contentX = Painter.padX + 10;
        if (ListManager.getItemCount("AccessSupportList") == 0) {
            Painter.drawShape(5, contentX - 5, Painter.contentTop + 5, ScriptScreen.getScreenWidth() - Painter.padX * 2 - 15,
                    Painter.panelBottom - 20 - lineHeightBar);
            Painter.drawText(!accessListReady ? TextLoader.getText(53, "", null)
                    : TextLoader.getText(276, "", null), contentX, Painter.contentTop + 10, 0x00CCCCCC, 0, 0);
        } else {
            int itemWidth = ListManager.getStats("AccessSupportList")[2] - 10;
            int itemHeight = rowHeight;
            Palette.reset();
            ListManager.drawList("AccessSupportList", Painter.padX + Painter.innerWidth - 10,
                    ListManager.getStats("AccessSupportList")[1],
                    ListManager.getStats("AccessSupportList")[3]);
            int listY = Painter.contentTop + 10;
            int[] oldClip = ScriptGraphics.getClip();
            ScriptGraphics.setClip(ListManager.getStats("AccessSupportList")[0],
                    ListManager.getStats("AccessSupportList")[1] - 3,
                    ListManager.getStats("AccessSupportList")[2],
                    ListManager.getStats("AccessSupportList")[3]);
            for (int i = 0; i < ListManager.getItemCount("AccessSupportList"); i++) {
                int startY = ListManager.itemOffset("AccessSupportList", i);
                if (startY - ListManager.getStats("AccessSupportList")[4] < ListManager.getStats("AccessSupportList")[3]
                        && startY - ListManager.getStats("AccessSupportList")[4]
                        + ListManager.getStats("AccessSupportList")[5] / ListManager.getItemCount("AccessSupportList") - 3 > 0) {
                    Painter.drawShape(5, contentX - 5, listY - 5 + startY, itemWidth, itemHeight);
                    if (selectedIndex == i && accessState == 0) {
                        Painter.drawShape(3, contentX - 7, listY - 8 + startY, itemWidth + 4, itemHeight + 6);
                    }
                    drawAccessEntry(i, contentX, startY + (listY - 3), itemWidth, itemHeight);
                }
            }
            ScriptGraphics.setClip(oldClip[0], oldClip[1], oldClip[2], oldClip[3]);
        }
    }

    static void initLayout() {
        int imageGT_titleH = ScriptResourceApi.getImageHeight(1876, 0);
        int ractH = screenHeight;

        int innerSidePad = 10;
        int cityW = screenWidth - innerSidePad * 2;
        if (cityW < 240) {
            cityW = 240;
        }
        cityBounds = new short[]{
                (short) ((screenWidth - cityW) / 2), (short) ((screenHeight - ractH) / 2), (short) cityW, (short) ractH};

        panelRect = new short[]{(short) Painter.padX, (short) Painter.contentTop, (short) Painter.innerWidth, (short) Painter.panelBottom};

        listBounds = new short[]{(short) (panelRect[0] + innerSidePad / 2), (short) (panelRect[1] + imageGT_titleH + innerSidePad / 2),
                (short) (panelRect[2] - innerSidePad), (short) (panelRect[3] - imageGT_titleH - innerSidePad)};
        TabBar.removeTab("battle_lablname");
        TabBar.addTab("battle_lablname", panelRect);
        for (int i = 0; i < extraRects.length; i++) {
            TabBar.addItem("battle_lablname", extraRects[i], null);
        }
        subState = 0;
        currentTab = -1;
    }

    static int handleTabInput() {
        int touchEvent = Painter.pollTouch();
        int keyPressed = 0;
        if (touchEvent == 0) {
            TabBar.handleInput("battle_lablname", 3);
            int requestedTab = TabBar.getSelectedIndex("battle_lablname");

            if (ScriptSystem.hasState(65536)) {
                keyPressed = 1;
                ScriptSystem.resetCounters();
            }
            if (requestedTab == currentTab) {
                int contentResult = -1;
                if (currentTab == 0) {
                    contentResult = handleChoiceInput();
                } else if (currentTab == 1) {
                    contentResult = updateBattleInfo();
                }
                if (contentResult == 0) {
                    subState = 0;
                }
            } else {
                currentTab = requestedTab;
                if (currentTab == 0) {
                    initJoinButtons();
                } else if (currentTab == 1) {
                    initBattleInfo();
                }
            }
        }
        if ((touchEvent == 2 || keyPressed != 0) && subState == 0) {
            if (currentTab == 0) {
                handleDialogAction();
            } else if (currentTab == 1) {
                handleBattleAction();
            }
        }
        if (getRemainingTime() == 0L && !busy3) {
            requestCampaignRoles(cityId2, cityName);
            requestCityOwnerCampaignInfo(cityId2, cityName);
            busy3 = true;
        }
        if (busy3) {
            Painter.requestRepaint();
        }
        return -1;
    }

    static void handleDialogAction() {
        if (selectedButton == 1) {
            nextState2 = 64;
            Requests.sendCommand(null, 13, cityId2, cityName);
        } else if (selectedButton == 2) {
            Painter.showMessage(TextLoader.getText(284, "", null));
        } else if (selectedButton == 0) {
            enterTimer = 0;
        }
    }

    static void handleBattleAction() {
        if (battleInfoState == 0) {
            BattleEntries.openEntry(rowStarts[hoverIndex2], 2);
        } else if (battleInfoState == 1) {
            ScriptSystem.resetCounters();
            ItemGroups.clearAll();
            CommandBuffer.clear();
            SceneManager.goBackScene();
        }
    }

    static void drawPanel() {
        int artX = Painter.padX;
        int artW = Painter.innerWidth;
        Painter.drawShape(6, artX, Painter.panelTop + ScriptGraphics.getLineHeight(), artW, ScriptResourceApi.getImageHeight(2213, 0) * 2);

        int imgNameID = 3669;
        int lblName = 9;
        Painter.drawButton(artX, Painter.panelTop, lblName, artW, imgNameID, false);
        TabBar.render("battle_lablname");

        if (currentTab == 0) {
            drawJoinPopup();
        } else if (currentTab == 1) {
            drawBattleInfo();
        }
    }

    static void initJoinButtons() {
        int gap = 5;
        int btnW2 = margin * 2 + 40;
        int lineHeight = Painter.scaled(8);
        int y = Painter.panelTop + Painter.innerHeight - 2 - lineHeight;

        acceptButtonRect = new int[]{Painter.padX + Painter.innerWidth - btnW2 - gap, y, btnW2, lineHeight};
        declineButtonRect = new int[]{Painter.padX + gap, y, btnW2, lineHeight};
        // centred between the decline and accept buttons
        cancelButtonRect = new int[]{(Painter.padX + gap + btnW2 + Painter.padX + Painter.innerWidth - btnW2 - gap - btnW2) / 2, y, btnW2, lineHeight};

        selectedButton = 0;
    }

    static int handleChoiceInput() {
        int acceptResult = 0;
        boolean confirmTap = false;

        if (ScriptSystem.applyFlagsInverted(1, acceptButtonRect[0], acceptButtonRect[1],
                acceptButtonRect[2], acceptButtonRect[3]) || ScriptSystem.hasState(262144)) {
            selectedButton = 0;
            Painter.consumeTouch();
            ScriptSystem.resetCounters();
        } else {
            if (ScriptSystem.applyFlagsInverted(1, declineButtonRect[0], declineButtonRect[1],
                    declineButtonRect[2], declineButtonRect[3]) || ScriptSystem.hasState(131072)) {
                selectedButton = 1;
                Painter.consumeTouch();
                ScriptSystem.resetCounters();
            } else {
                if (ScriptSystem.applyFlagsInverted(1, cancelButtonRect[0], cancelButtonRect[1],
                        cancelButtonRect[2], cancelButtonRect[3])) {
                    selectedButton = 2;
                    Painter.consumeTouch();
                    ScriptSystem.resetCounters();
                } else {
                    if (ScriptSystem.hasState(65536)) {
                        ScriptSystem.resetCounters();
                        confirmTap = true;
                    } else if (ScriptSystem.hasState(2)) {
                        if (selectedButton != 0) {
                            if (selectedButton == 1) {
                                selectedButton = 2;
                            } else if (selectedButton == 2) {
                                selectedButton = 0;
                            }
                        }
                        ScriptSystem.resetCounters();
                    } else if (ScriptSystem.hasState(1)) {
                        if (selectedButton == 0) {
                            selectedButton = 2;
                        } else if (selectedButton != 1 && selectedButton == 2) {
                            selectedButton = 1;
                        }
                        ScriptSystem.resetCounters();
                    }
                }
            }
        }

        if (confirmTap) {
            if (selectedButton == 0) {
                return acceptResult;
            }
            if (selectedButton == 1) {
                return 1;
            }
            if (selectedButton == 2) {
                return 2;
            }
        }

        return -1;
    }

    static void drawJoinPopup() {
        int lineHeight = Painter.scaled(8);

        if (deadline <= 0L) {
            isEmptyTime = true;
        } else {
            isEmptyTime = false;
        }
        String message = isEmptyTime ? TextLoader.getText(53, "", null) :
                TextLoader.getText(285, "", null) + Painter.formatDuration(getRemainingTime() / 1000L) + TextLoader.getText(286, "", null);

        int boxX = Painter.padX + 5;
        int boxY = Painter.panelTop + 10 + ScriptResourceApi.getImageHeight(2933, 0) + ScriptGraphics.getLineHeight() + 5;

        Painter.drawShape(5, boxX, boxY, Painter.innerWidth - 10, Painter.innerHeight - boxY + Painter.panelTop - lineHeight - 20);
        Painter.drawWrappedText(message, boxX + 5, boxY + 5, boxX + 5, boxY + 5, ScriptScreen.getScreenWidth() - 10 - Painter.padX * 2 - 10,
                ScriptScreen.getScreenHeight() / 2 - 15, Palette.colors[0], 0);
        Painter.drawButton(acceptButtonRect[0], acceptButtonRect[1], 8, acceptButtonRect[2], 2547, selectedButton == 0);
        Painter.drawButton(declineButtonRect[0], declineButtonRect[1], 8, declineButtonRect[2], 2675, selectedButton == 1);
        Painter.drawButton(cancelButtonRect[0], cancelButtonRect[1], 8, cancelButtonRect[2], 3255, selectedButton == 2);
    }

    static void initBattleInfo() {
        int naMarginX = margin * 2 + 40;
        int lineHeight = Painter.scaled(8);
        int buttonX = Painter.padX + Painter.innerWidth - naMarginX - 5;
        int buttonY = Painter.panelTop + Painter.innerHeight - 2 - lineHeight;
        popupRect = new int[]{buttonX, buttonY, naMarginX, lineHeight};

        initReportList();

        selectedIndex = 0;
        battleInfoState = 0;

        int count = battleInfoCount;
        ListManager.removeList("battleinfolist");

        rowHeight = ScriptGraphics.getLineHeight() * 3;
        rowHeightAlt = ScriptGraphics.getLineHeight() * 6;
        if (rowHeight < 60) {
            rowHeight = 60;
        }
        if (ListManager.addList("battleinfolist", new short[]{}) == 0) {
            for (int i = 0; i < count; i++) {
                if (!campaignDefeated[i]) {
                    ListManager.appendItem("battleinfolist", rowHeightAlt);
                } else {
                    ListManager.appendItem("battleinfolist", rowHeight);
                }
            }
        }
        ListManager.setCursor("battleinfolist", 0);
    }

    static int updateBattleInfo() {
        hoverIndex2 = ListManager.getCursor("battleinfolist");
        if (ScriptSystem.applyFlagsInverted(1, popupRect[0], popupRect[1], popupRect[2], popupRect[3])
                || ScriptSystem.hasState(262144)) {
            battleInfoState = 1;
            Painter.consumeTouch();
            ScriptSystem.resetCounters();
        }
        if (battleInfoState != 0) {
            if (ScriptSystem.hasState(1)) {
                if (battleInfoState == 1) {
                    battleInfoState = 0;
                }
                ScriptSystem.resetCounters();
            } else if (ScriptSystem.hasState(65536)) {
                ScriptSystem.resetCounters();
            } else if (ScriptSystem.hasState(2)) {
                if (battleInfoState == 1) {
                    battleInfoState = 0;
                }
                ScriptSystem.resetCounters();
            }
        }

        selectedIndex = ListManager.updateInput("battleinfolist", 3);
        if (ListManager.getItemCount("battleinfolist") != 0) {
            if (selectedIndex >= 10000) {
                selectedIndex -= 10000;
                battleInfoState = 0;
            } else if (selectedIndex == ListManager.getItemCount("battleinfolist")) {
                selectedIndex = ListManager.getItemCount("battleinfolist") - 1;
                if (selectedIndex == ListManager.getItemCount("battleinfolist") - 1) {
                    battleInfoState = 1;
                }
            } else if (selectedIndex == -1) {
                selectedIndex = 1;
                battleInfoState = 1;
            } else if (selectedIndex <= -100) {
                selectedIndex = -selectedIndex - 100;
                battleInfoState = 0;
            }
        }
        return -1;
    }

    static void drawBattleInfo() {
        Painter.drawButton(popupRect[0], popupRect[1], 8, popupRect[2], 2547, battleInfoState == 1);

        int contentX = Painter.padX + 10;

        if (ListManager.getItemCount("battleinfolist") == 0) {
            Painter.drawShape(5, contentX - 5, Painter.contentTop + 20 + 25 + 5, ScriptScreen.getScreenWidth() - Painter.padX * 2 - 15, 120);
            Painter.drawText(TextLoader.getText(5, "", null), contentX, Painter.contentTop + 20 + 25 + 10, 0x00CCCCCC, 0, 0);
        } else {
            int itemWidth = ListManager.getStats("battleinfolist")[2] - 10;
            int itemHeight = rowHeight;

            ListManager.drawList("battleinfolist",
                    Painter.padX + Painter.innerWidth - 10,
                    ListManager.getStats("battleinfolist")[1],
                    ListManager.getStats("battleinfolist")[3]);

            int listY = Painter.contentTop + ScriptGraphics.getLineHeight() + 5 + 10 - ListManager.getStats("battleinfolist")[4];

            int[] oldClip = ScriptGraphics.getClip();
            ScriptGraphics.setClip(contentX - 5, Painter.contentTop + 25 + 5 - 3, itemWidth, ListManager.getStats("battleinfolist")[3]);
            for (int i = 0; i < ListManager.getItemCount("battleinfolist"); i++) {
                int startY = ListManager.itemOffset("battleinfolist", i);
                if (startY - ListManager.getStats("battleinfolist")[4] < ListManager.getStats("battleinfolist")[3]
                        && startY - ListManager.getStats("battleinfolist")[4]
                        + ListManager.getStats("battleinfolist")[5] / ListManager.getItemCount("battleinfolist") - 3 > 0) {
                    if (!campaignDefeated[i]) {
                        Painter.drawShape(5, contentX - 5, listY - 5 + startY, itemWidth, rowHeightAlt);
                        if (selectedIndex == i && battleInfoState == 0) {
                            Painter.drawShape(3, contentX - 7, listY - 8 + startY, itemWidth + 4, rowHeightAlt + 6);
                        }
                        drawCampaignEntry(i, contentX, startY + (listY - 5), itemWidth, rowHeightAlt);
                    } else {
                        Painter.drawShape(5, contentX - 5, listY - 5 + startY, itemWidth, itemHeight);
                        if (selectedIndex == i && battleInfoState == 0) {
                            Painter.drawShape(3, contentX - 7, listY - 10 + startY, itemWidth + 4, itemHeight + 10);
                        }
                        drawCampaignEntry(i, contentX, startY + (listY - 5), itemWidth, itemHeight);
                    }
                }
            }
            ScriptGraphics.setClip(oldClip[0], oldClip[1], oldClip[2], oldClip[3]);
        }
    }

    static void drawPopup() {
        marginY = 960 / screenHeight;
        int popupHeight = (Painter.scaled(7) + marginY + 5) * 5;
        int popupWidth = margin * 2 + 50 + 10;

        CommandBuffer.addCommandWithText(popupButtons[0], 7, popupButtonRects[0][0], popupButtonRects[0][1], "", margin * 2 + 50);
        CommandBuffer.addCommandWithText(popupButtons[1], 7, popupButtonRects[1][0], popupButtonRects[1][1], "", margin * 2 + 50);
        ItemGroups.removeGroup(PROPOSAL_POPUP, false);
        int px = (screenWidth - popupWidth) / 2;
        int py = (screenHeight - popupHeight) / 2;
        int gid = ItemGroups.addMenuGroup(PROPOSAL_POPUP, px, py, popupWidth, popupHeight);
        if (gid == 0) {
            ItemGroups.addItem(PROPOSAL_POPUP, popupButtons[0]);
            ItemGroups.addItem(PROPOSAL_POPUP, popupButtons[1]);
        }
        ItemGroups.resetSelection(PROPOSAL_POPUP);
    }

    static int handlePopupResult() {
        String actionKey = parseMenuCode(PROPOSAL_POPUP);

        if (actionKey.equals(popupButtons[0])) {
            BattleEntries.openEntry(rowStarts[hoverIndex2], 0);
        }

        if (actionKey.equals(popupButtons[1])) {
        }

        return -1;
    }
}
