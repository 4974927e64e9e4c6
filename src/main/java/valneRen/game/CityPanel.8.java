package valneRen.game;

import scriptAPI.api.ScriptGraphics;
import scriptAPI.api.ScriptSystem;
import scriptAPI.api.ScriptUtil;
import valneRen.SceneManager;
import valneRen.data.CityTable;
import valneRen.data.PageDataStore;
import valneRen.data.ScriptData;
import valneRen.data.ScriptState;
import valneRen.data.TextLoader;
import valneRen.game.comUI.CommandBuffer;
import valneRen.game.comUI.ItemGroups;
import valneRen.game.comUI.ListManager;

public class CityPanel {

    static short[] manageClipRect;
    static short[] manageButtonRect;
    static int manageFocus;
    static byte pageMode;
    static byte subMode;
    static byte listMode;
    static int pendingValue;
    static byte viewMode;
    static final byte VIEW_MODE_FIRST = 0;
    static final byte VIEW_MODE_SECOND = 1;
    static byte nextViewMode;
    static long pendingId;
    static byte pendingType;
    static int savedOffset;
    static byte tabMode;
    static final byte TAB_MODE_FIRST = 1;
    static final byte TAB_MODE_SECOND = 2;
    static int selectState;
    static String targetKey;
    static String targetOwner;
    static long targetCityId;
    static String targetCityName;
    static byte targetFlag;
    static byte detectState;
    static int manageIndex;
    static int menuWidth;
    static String[][] cityTexts;
    static byte dispatchMode;
    static long selectedHeroId;
    static final int ROW_COUNT = 3;
    static final int COLUMN_COUNT = 5;
    static int menuBottom;
    static int[] primaryButton;
    static int[] secondaryButton;
    static int listItemHeight;
    static int listIndex;
    static int listFocus;
    static int listCursor;
    static int savedListCursor;
    static int buttonFocus;
    static int otherCount;
    static long homeCityId;
    static String homeCityName;
    static int currentState;
    static int screenHeight = ScriptUtil.getScreenHeight();
    static int edgeMargin = CityPanel.screenWidth * 5 / 240;
    static int lineHeight2 = TipDialog.getFrameWidth(8);
    static int buttonSize = CityPanel.edgeMargin * 2 + 40;
    static int stateIdle = 0;
    static int stateOverview = 0;
    static int stateSupport = 2;
    static int stateOtherList = 4;
    static int stateManage = 6;
    static int stateDetail = 8;
    static int stateTalent = 9;
    static int stateUpgrade = 10;
    static int stateHome = 14;
    static int stateTown = 15;
    static final short[] iconIds = {12041, 6759, 6760, 6761, 6762, 6763, 6764, 6765};
    static byte screenMode = 100;

    static void renderSupportPanel() {
        int f = TipDialog.getFrameWidth(8);
        TipDialog.drawCenteredFrame(primaryButton[0], primaryButton[1], 8, primaryButton[2], 2547, listFocus == 2);
        TipDialog.drawCenteredFrame(secondaryButton[0], secondaryButton[1], 8, secondaryButton[2] * 4 / 3, 2666, listFocus == 1);
        int panel_a = TipDialog.panelX + 10;
        int panel_y = TipDialog.contentTop + 25;

        if (ListManager.getItemCount("MySupport") == 0) {
            int panel_w = ScriptUtil.getScreenWidth() - TipDialog.panelX * 2 - 15;
            int panel_h = TipDialog.contentBottom - TipDialog.contentTop - f - 10;
            TipDialog.drawPanel(5, panel_a - 5, panel_y, panel_w, panel_h);
            TipDialog.drawTextOutlined(TextLoader.getText(5, "", (String[][]) null), panel_a, panel_y + 5, 0xCCCCCC, 0, 0);
        } else {
            short v = ListManager.getStats("MySupport")[2];
            int n = listItemHeight;
            int panel_nw = ScriptUtil.getScreenWidth() - TipDialog.panelX * 2 - 20;
            BattleScreen.drawTipBar();
            ListManager.drawList("MySupport", TipDialog.panelX + TipDialog.panelWidth - 10, ListManager.getStats("MySupport")[1], ListManager.getStats("MySupport")[3]);
            int panel_y2 = TipDialog.contentTop + 10 + 25 - ListManager.getStats("MySupport")[4];
            int[] clip = ScriptGraphics.getClip();
            ScriptGraphics.setClip(panel_a - 5, panel_y + 5 - 3, v, ListManager.getStats("MySupport")[3]);
            for (int offset = 0; offset < ListManager.getItemCount("MySupport"); offset++) {
                int item_y = ListManager.itemOffset("MySupport", offset);
                // only draw entries that are at least partly inside the visible area
                if (item_y - ListManager.getStats("MySupport")[4] < ListManager.getStats("MySupport")[3] && item_y - ListManager.getStats("MySupport")[4] + ListManager.getStats("MySupport")[5] / ListManager.getItemCount("MySupport") - 3 > 0) {
                    TipDialog.drawPanel(5, panel_a - 5, panel_y2 - 5 + item_y, v, n);
                    if (listIndex == offset && listFocus == 0)
                        TipDialog.drawPanel(3, panel_a - 7, panel_y2 - 8 + item_y, v + 4, n + 6);
                    drawFiefEntry(offset, panel_a, item_y + (panel_y2 - 5), v, n);
                }
            }
            ScriptGraphics.setClip(clip[0], clip[1], clip[2], clip[3]);
        }
    }

    static void initOtherList() {
        int list_count = otherCount;
        int f = TipDialog.getFrameWidth(8);
        ListManager.removeList("OtherCompList");
        listItemHeight = ScriptGraphics.getLineHeight() * 3;
        if (listItemHeight < 60) {
            listItemHeight = 60;
        }
        if (ListManager.addList("OtherCompList", new short[]{}) == 0) {
            for (int i = 0; i < list_count; i++) {
                ListManager.appendItem("OtherCompList", listItemHeight);
            }
        }
        ListManager.setCursor("OtherCompList", 0);
    }

    static int updateOtherListInput() {
        int selected = 1;
        listCursor = ListManager.getCursor("OtherCompList");
        savedListCursor = listCursor;
        int rsp = TipDialog.getTipState();
        int act;
        if (rsp == 0) {
            if (ScriptSystem.applyFlagsInverted(1, primaryButton[0], primaryButton[1], primaryButton[2], primaryButton[3]) || ScriptSystem.hasState(0x40000)) {
                buttonFocus = 1;
                TipDialog.resetTimer();
                ScriptSystem.resetCounters();
            }
            if (buttonFocus != 0) {
                if (ScriptSystem.hasState(1)) {
                    if (buttonFocus == 1) {
                        buttonFocus = 0;
                    }
                    ScriptSystem.resetCounters();
                    act = 0;
                } else if (ScriptSystem.hasState(0x10000)) {
                    ScriptSystem.resetCounters();
                    act = 1;
                } else if (ScriptSystem.hasState(2)) {
                    if (buttonFocus == 0) {
                        buttonFocus = 1;
                    } else if (buttonFocus == 1) {
                        buttonFocus = 0;
                    }
                    act = 0;
                    ScriptSystem.resetCounters();
                } else {
                    act = 0;
                }
                ScriptSystem.updateCounters();
            } else {
                act = 0;
            }
            listIndex = ListManager.updateInput("OtherCompList", 3);
            if (ListManager.getItemCount("OtherCompList") != 0) {
                if (listIndex >= 10000) {
                    listIndex -= 10000;
                    buttonFocus = 0;
                    act = 1;
                } else if (listIndex == ListManager.getItemCount("OtherCompList")) {
                    listIndex = ListManager.getItemCount("OtherCompList") - 1;
                    if (listIndex == ListManager.getItemCount("OtherCompList") - 1) {
                        buttonFocus = 1;
                    }
                } else if (listIndex == -1) {
                    listIndex = 1;
                    buttonFocus = 1;
                } else if (listIndex <= -100) {
                    listIndex = -listIndex - 100;
                    buttonFocus = 0;
                }
            } else if (listIndex == 0) {
                buttonFocus = 1;
            }
        } else {
            act = 0;
        }
        if (act != 0 || rsp == 2) {
            if (buttonFocus == 1) {
                ScriptSystem.resetCounters();
                return selected;
            }
            if (buttonFocus == 0) {
                return 0;
            }
        }
        return -1;
    }

    static void drawManageButtons() {
        int[] clip = ScriptGraphics.getClip();
        short[] itemDims = ListManager.getStats("manage");
        ScriptGraphics.setClip(manageClipRect[0], itemDims[1], manageClipRect[2], itemDims[3]);
        int panel_a = manageButtonRect[0] + manageButtonRect[2] / 4;
        int n = ListManager.getStats("manage")[1] - ListManager.getStats("manage")[4];
        int icon_titles_length = ListManager.getItemCount("manage");
        for (int i = 0; i < icon_titles_length; i++) {
            TipDialog.drawCenteredFrame(panel_a, ListManager.itemOffset("manage", i) + n, 22, manageButtonRect[2] / 2, iconIds[i], manageIndex == i && manageFocus == 1);
        }
        ScriptGraphics.setClip(clip[0], clip[1], clip[2], clip[3]);
        if (icon_titles_length > 1 && screenHeight < 320) {
            if (manageIndex >= 0) {
                if (manageIndex >= icon_titles_length) {
                    int lastIndex = icon_titles_length - 1;
                } else {
                    int currentIndex = manageIndex;
                }
            }
            ListManager.drawList("manage", panel_a + manageButtonRect[2] / 2 + 10, itemDims[1], itemDims[3]);
        }
    }

    public static int runScreenState() {
        int rsp = -1;
        switch (screenMode) {
            case 99:
            case 98:
            case 97:
            case 95:
            case 94:
            case 96:
            case 93:
                rsp = runCityDetailScreen();
                break;

            case 101:
                rsp = stepFlow();
                if (rsp == 0) {
                    currentState = stateIdle;
                }
                break;

            case 88:
                rsp = checkPlayerStatus();
                break;

            case 75:
                int tipResult = TipDialog.pollTipAndClose();
                if (tipResult == 1) {
                    screenMode = 94;
                    RoleManager.cityState = 80;
                    RoleManager.roleReady = true;
                    openHomeMenu();
                } else if (tipResult == 0) {
                    TipDialog.showLoadingTip(TextLoader.getText(226, "", (String[][]) null));
                    sendCityRequest(homeCityId, homeCityName, 0L, RoleManager.homeNameInput[0]);
                    currentState = stateIdle;
                }
                break;

            case 73:
                rsp = BattleView.runDialog();
                if (rsp == 0) {
                    currentState = stateIdle;
                    rsp = -1;
                } else if (rsp == 1) {
                    currentState = stateIdle;
                    rsp = -1;
                }
                break;
        }
        return rsp;
    }

    public static void drawScreenState() {
        switch (screenMode) {
            case 99:
            case 98:
            case 97:
            case 95:
            case 94:
            case 96:
            case 93:
                drawCityDetailScreen();
                break;

            case 101:
                drawFlow();
                break;

            case 88:
                runCityPanel();
                break;

            case 75:
                TipDialog.drawTipDialog();
                break;

            case 73:
                BattleView.drawDialog();
                break;

        }
    }

    static void drawBuildingInfo() {
        if (manageIndex != 0) {
            if (manageIndex == 1) {
                TipDialog.showTipWithType(TextLoader.getText(227, "", (String[][]) null), 1);
            } else if (manageIndex == 2) {
                TipDialog.showTipWithType(TextLoader.getText(228, "", (String[][]) null), 1);
            } else if (manageIndex == 3) {
                TipDialog.showTipWithType(TextLoader.getText(229, "", (String[][]) null), 1);
            } else if (manageIndex == 4) {
                TipDialog.showTipWithType(TextLoader.getText(230, "", (String[][]) null), 1);
            } else if (manageIndex == 5) {
                TipDialog.showTipWithType(TextLoader.getText(231, "", (String[][]) null), 1);
            } else if (manageIndex == 6) {
                TipDialog.showTipWithType(TextLoader.getText(232, "", (String[][]) null), 1);
            } else if (manageIndex == 7) {
                TipDialog.showTipWithType(TextLoader.getText(233, "", (String[][]) null), 1);
            }
        }
    }

    static int checkPlayerStatus() {
        int tipResult = TipDialog.pollTipAndClose();
        return tipResult != 1 && tipResult != 0 ? -1 : 0;
    }

    static void runCityPanel() {
        TipDialog.drawTipDialog();
    }

    static void openCityPanel() {
        RoleManager.initCityPanel();
        setProgressPercent(0);
        TipDialog.showLoadingTip(TextLoader.getText(53, "", (String[][]) null));
        sendFiefList(homeCityId, null, 1);
    }

    static int runCityDetailScreen() {
        return RoleManager.runCityDetail();
    }

    static void drawCityDetailScreen() {
        RoleManager.drawCityDetail();
    }

    static void initTalentScreen() {
        RoleManager.initTalent();
    }

    static void showUpgradeDialog() {
        RoleManager.initCityPanel();
        if (GameConfig.getTypeNum().equals("005")) {
            ActionDispatcher.openPercentInput(5L, 30L,
                    TextLoader.getText(234, "", (String[][]) null) + "   5%-30%\n"
                    + TextLoader.getText(235, "", (String[][]) null) + "   "
                    + CityTable.getSpeed(homeCityId) + "%\n"
                    + TextLoader.getText(236, "", (String[][]) null),
                    TextLoader.getText(2184, "", (String[][]) null));
        } else {
            ActionDispatcher.openPercentInput(5L, 30L,
                    TextLoader.getText(234, "", (String[][]) null) + ""
                    + TextLoader.getText(235, "", (String[][]) null) + "\n "
                    + CityTable.getSpeed(homeCityId) + "%\n"
                    + TextLoader.getText(236, "", (String[][]) null),
                    TextLoader.getText(2184, "", (String[][]) null));
        }
    }

    static void openHomeMenu() {
        RoleManager.initCityPanel();
        RoleManager.initHomeDown();
    }

    static void openTownMenu() {
        RoleManager.initCityPanel();
        TipDialog.showLoadingTip(TextLoader.getText(53, "", (String[][]) null));
        setSavedIndex(0);
        sendGarrisonListReq(homeCityId, homeCityName, 0);
    }

    static void noOpEnter() {
    }

    static int noResult() {
        return -1;
    }

    static void noOpExit() {
    }

    // selectState: 0 button menu, 1 dispatch confirmation, 2 expedition page, 3 hero selection, 4 favorite prompt
    static int runSelectMenu() {
        int closeResult = 0;
        if (selectState == 0) {
            String btnLabel = pollDetectButton();
            String[] btns = new String[]{"", "", "", "", "", ""};
            if (btnLabel == null) {
                return -1;
            }
            if (btnLabel.equals(btns[0])) {
                if (targetFlag == 1) {
                    TipDialog.showTip(TextLoader.getText(237, "", (String[][]) null));
                } else {
                    BattleView.openHeroSelect(0, 0);
                    BattleScreen.flushPending = true;
                    dispatchMode = 0;
                    selectState = 3;
                }
            } else if (btnLabel.equals(btns[1])) {
                if (!ExpeditionPage.containsId(ExpeditionPage.NO_TIME)) {
                    ExpeditionPage.resetSelection();
                }
                ExpeditionPage.openPage(null, 1, targetCityId, targetCityName);
                selectState = 2;
            } else if (btnLabel.equals(btns[2])) {
                setPendingCy(4);
                ExpeditionPage.sendAddFavorite(2, targetCityId, 0);
                TipDialog.showLoadingTip(TextLoader.getText(238, "", (String[][]) null));
            } else if (btnLabel.equals(btns[3])) {
                if (!ExpeditionPage.containsId(ExpeditionPage.NO_TIME)) {
                    ExpeditionPage.resetSelection();
                }
                ExpeditionPage.openPage(null, 6, targetCityId, targetCityName);
                selectState = 2;
            } else {
                if (btnLabel.equals(btns[4])) {
                    return closeResult;
                }
                if (btnLabel.equals(btns[5])) {
                    MilitaryScreen.enterMilitaryScreen();
                    SceneManager.setScene(32);
                }
            }
        } else if (selectState == 1) {
            int tipResult = TipDialog.pollTipAndClose();
            if (tipResult == 0) {
                TipDialog.showLoadingTip(TextLoader.getText(239, "", (String[][]) null));
                selectState = 0;
                ExpeditionPage.sendDispatch(selectedHeroId, 1, targetCityId);
                layoutMenuButtons();
            } else if (tipResult == 1) {
                selectState = 0;
                layoutMenuButtons();
            }
        } else if (selectState == 2) {
            int expeditionRsp = ExpeditionPage.runStateMachine();
            if (expeditionRsp != 0 && expeditionRsp != -100) {
                if (expeditionRsp == -100) {
                    return closeResult;
                }
            } else {
                selectState = 0;
                layoutMenuButtons();
            }
        } else if (selectState == 3) {
            int changesRsp = BattleView.runHeroSelect();
            if (changesRsp == 0) {
                selectState = 0;
                layoutMenuButtons();
            } else if (changesRsp == 1) {
                selectedHeroId = BattleView.heroIds[BattleView.heroIndex];
                if (dispatchMode == 0) {
                    ExpeditionPage.requestDispatchInfo(selectedHeroId, 1, targetCityId, targetCityName);
                    selectState = 1;
                    TipDialog.showLoadingTip(TextLoader.getText(240, "", (String[][]) null));
                } else if (dispatchMode == 1) {
                    BattleView.selectHero(selectedHeroId);
                    ExpeditionPage.setHeroId(selectedHeroId);
                    ExpeditionPage.openPage(null, 1, targetCityId, targetCityName);
                    selectState = 2;
                } else if (dispatchMode == 2) {
                    BattleView.selectHero(selectedHeroId);
                    ExpeditionPage.setHeroId(selectedHeroId);
                    ExpeditionPage.openPage(null, 6, targetCityId, targetCityName);
                    selectState = 2;
                }
            }
        } else if (selectState == 4) {
            int changesRsp = RoleManager.runConfirmPrompt();
            if (changesRsp == 1) {
                ExpeditionPage.sendAddFavorite(2, targetCityId, 1);
                TipDialog.showLoadingTip(TextLoader.getText(241, "", (String[][]) null));
            } else if (changesRsp == 0) {
                selectState = 0;
            }
        }
        return -1;
    }

    static void drawSelectMenu() {
        if (selectState == 0) {
            drawCityInfo2();
        } else if (selectState == 1) {
            TipDialog.drawTipDialog();
        } else if (selectState == 2) {
            ExpeditionPage.finishPending();
        } else if (selectState == 3) {
            BattleView.drawHeroSelect();
        } else if (selectState == 4) {
            RoleManager.drawConfirmPrompt();
        }
    }

    static void layoutMenuButtons() {
        int f = TipDialog.getFrameWidth(8);
        int size = edgeMargin * 2 + 40;
        menuWidth = TipDialog.panelWidth - 10;
        menuBottom = TipDialog.contentBottom - f - 15;
        String[] btns = new String[]{"", "", "", "", "", ""};
        short[] icon_bg = new short[]{};
        int panel_x = TipDialog.panelX + 5;
        int panel_y = TipDialog.panelY + TipDialog.panelHeight - 5 - lineHeight2;
        ItemGroups.removeGroup("comfief", true);
        for (int i = 0; i < btns.length; i++) {
            CommandBuffer.addCommandWithText(btns[i], 8, icon_bg[i], icon_bg[i], TextLoader.getText(242, "", (String[][]) null), buttonSize);
        }
        ItemGroups.addGroup("comfief");
        detectState = (byte) ScriptData.getTier(1, targetCityId);
        if (ScriptState.getRoleKind(targetOwner) == 1) {
            if (CityTable.findIndexByKey(targetKey) >= 0) {
                if (PageDataStore.indexOfId(targetCityId) >= 0) {
                    ItemGroups.addPositionedItem("comfief", btns[3], panel_x, panel_y);
                    ItemGroups.addPositionedItem("comfief", btns[4], menuWidth + panel_x - size, panel_y);
                } else {
                    int menu_space = (TipDialog.panelWidth - 10 - buttonSize * 4) / 3;
                    ItemGroups.addPositionedItem("comfief", btns[3], panel_x, panel_y);
                    ItemGroups.addPositionedItem("comfief", btns[1], panel_x + menu_space + buttonSize, panel_y);
                    ItemGroups.addPositionedItem("comfief", btns[2], (buttonSize + menu_space) * 2 + panel_x, panel_y);
                    ItemGroups.addPositionedItem("comfief", btns[4], (menu_space + buttonSize) * 3 + panel_x, panel_y);
                    ItemGroups.setSelectedIndex("comfief", 1);
                }
            } else {
                int menu_space = (TipDialog.panelWidth - 10 - buttonSize * 4) / 3;
                if (detectState == 7) {
                    ItemGroups.addPositionedItem("comfief", btns[5], panel_x, panel_y);
                } else {
                    ItemGroups.addPositionedItem("comfief", btns[0], panel_x, panel_y);
                }
                ItemGroups.addPositionedItem("comfief", btns[1], panel_x + menu_space + buttonSize, panel_y);
                ItemGroups.addPositionedItem("comfief", btns[2], (buttonSize + menu_space) * 2 + panel_x, panel_y);
                ItemGroups.addPositionedItem("comfief", btns[4], (menu_space + buttonSize) * 3 + panel_x, panel_y);
                ItemGroups.setSelectedIndex("comfief", 1);
            }
        } else if (ScriptState.getRoleKind(targetOwner) == 3) {
            int menu_space = (TipDialog.panelWidth - 10 - buttonSize * 4) / 3;
            if (detectState == 7) {
                ItemGroups.addPositionedItem("comfief", btns[5], panel_x, panel_y);
            } else {
                ItemGroups.addPositionedItem("comfief", btns[0], panel_x, panel_y);
            }
            ItemGroups.addPositionedItem("comfief", btns[1], panel_x + menu_space + buttonSize, panel_y);
            ItemGroups.addPositionedItem("comfief", btns[2], (buttonSize + menu_space) * 2 + panel_x, panel_y);
            ItemGroups.addPositionedItem("comfief", btns[4], (menu_space + buttonSize) * 3 + panel_x, panel_y);
            ItemGroups.setSelectedIndex("comfief", 1);
        } else {
            int menu_space = (TipDialog.panelWidth - 10 - buttonSize * 4) / 3;
            if (detectState == 7) {
                ItemGroups.addPositionedItem("comfief", btns[5], panel_x, panel_y);
            } else {
                ItemGroups.addPositionedItem("comfief", btns[0], panel_x, panel_y);
            }
            ItemGroups.addPositionedItem("comfief", btns[1], panel_x + menu_space + buttonSize, panel_y);
            ItemGroups.addPositionedItem("comfief", btns[2], (buttonSize + menu_space) * 2 + panel_x, panel_y);
            ItemGroups.addPositionedItem("comfief", btns[4], (menu_space + buttonSize) * 3 + panel_x, panel_y);
            ItemGroups.setSelectedIndex("comfief", 1);
        }
    }

    public static void refreshDetectState() {
        byte cur = (byte) ScriptData.getTier(1, targetCityId);
        if (cur != detectState) {
            detectState = (byte) cur;
            if (detectState == 7) {
                ItemGroups.replaceItem("comfief", "comfief_detect", "comfief_detecting");
            } else {
                ItemGroups.replaceItem("comfief", "comfief_detecting", "comfief_detect");
            }
        }
    }

    static String pollDetectButton() {
        refreshDetectState();
        if (ScriptSystem.hasState(0x20000)) {
            TipDialog.resetTimer();
            ItemGroups.setSelectedIndex("comfief", 0);
            ScriptSystem.resetCounters();
        } else if (ScriptSystem.hasState(0x40000)) {
            TipDialog.resetTimer();
            ItemGroups.setSelectedIndex("comfief", ItemGroups.getFreeItemSlot("comfief") - 1);
            ScriptSystem.resetCounters();
        }
        String label = ItemGroups.moveSelection("comfief", 3);
        // a label ending in "2" marks a confirmed button
        if (label.endsWith("2")) {
            return label.substring(0, label.length() - 1);
        }
        return null;
    }
}
