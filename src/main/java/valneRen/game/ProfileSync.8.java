package valneRen.game;

import scriptAPI.api.Platform2;
import scriptAPI.api.ScriptGraphics;
import scriptAPI.api.ScriptResourceApi;
import scriptAPI.api.ScriptSystem;
import scriptAPI.api.ScriptUtil;
import valneRen.data.GeneralCache;
import valneRen.data.Role;
import valneRen.data.RoleTable;
import valneRen.data.TextLoader;
import valneRen.data.UserSession;
import valneRen.game.comUI.CommandBuffer;
import valneRen.game.comUI.ItemGroups;
import valneRen.game.comUI.ListManager;
import valneRen.game.comUI.PanelManager;

/**
 * Famous general purchase pages and the general training dialogs.
 */
public class ProfileSync {
    static final int screenWidth = ScriptUtil.getScreenWidth();
    static int unitSize = screenWidth * 3 / 240;
    static int panelWidth2 = 0;
    static int panelHeight2 = 0;
    static int buttonHeight = Painter.center(8);
    // width of each button in the training confirm dialog
    static int buttonWidth = unitSize * 2 + 60;

    public static final byte ACTION_COMPOSE_2 = 2;
    public static final byte ACTION_SHOP = 4;
    static final byte ACTION_CONFIRM = 11;
    static final byte STATE_RECRUIT = 12;
    static final byte STATE_DISMISS = 13;
    static final byte STATE_RECALL = 16;

    public static byte mode2;
    static int selectedIndex2;
    public static long playerKey;
    static int listMode;
    static int listCount;
    static long coinRate;
    static long pendingRoleKeyB;
    static byte currentList;
    static byte currentPage;
    static String drawTitle;
    static boolean fullyLoaded;
    static byte pendingAction;
    static short costTotal;
    static short bravePassCount;
    static short costId;
    static boolean canTrain;
    static boolean canAfford;
    static int extraValue;
    static int currentPage2;
    static int generalSlot;
    static int generalListIndex;
    static boolean cancelFlag;
    static String[] generalNames2;
    static short[] capacity;
    static String[] famousNames;
    static byte statusByte;
    static byte cityKind;
    public static long[] generalIds;
    static String[] generalNames3;
    static short[] generalIcons;
    static String[] generalTitles;
    static byte[] buffer;
    public static short[] configValues;
    static int[] indexTable;
    // touch areas of the decrease / increase buttons for the train count
    static int[] rectA;
    static int[] rectB;

    static final short[][] emptyTable = {};
    static short generalIconId = 2126;
    static short[] frameRect = new short[4];
    static int loadedFlag = 0;
    // 0: info panel has focus, 1: buttons have focus
    static byte listMode2 = 0;
    static String selectedId = "0";
    static String famousPageTitle = TextLoader.getText(1361, "", null);
    static String[] defaultNames = {""};
    static String famousItemListName = "FamousGenralItemList";

    static int update() {
        int res = -1;
        if (currentPage != 24) {
            if (currentPage == 26) {
                res = RoleManager.handleSelectorTouch();
                if (res != 0)
                    return res;
                currentPage = 24;
            } else if (currentPage == 28) {
                res = handleNavigation();
                if (res == 1) {
                    if (UserSession.getLastLoginTime() >= bravePassCount) {
                        Palette.dialogShown = true;
                        if (canAfford) {
                            currentPage = 40;
                            RoleManager.setupItemPanel(TextLoader.getText(1319,
                                    "", new String[][]{{"", drawTitle}}),
                                    (short) 2560, null, null,
                                    (short) 2870, false);
                        } else {
                            currentPage = 45;
                            RoleManager.setupItemPanel(TextLoader.getText(1320,
                                    "", new String[][]{{"", bravePassCount + ""},
                                            {"", drawTitle}}), (short) 2570, null, null,
                                    (short) 2571, false);
                        }
                    } else {
                        Palette.dialogShown = true;
                        currentPage = 38;
                        RoleManager.setupItemPanel(TextLoader.getText(1318, "",
                                        new String[][]{{"", drawTitle},
                                                {"", (int) costTotal + ""}}),
                                (short) 2557,
                                null, null, (short) 3110, false);
                    }
                } else if (res == 2) {
                    Palette.dialogShown = true;
                    currentPage = 30;
                    RoleManager.setupItemPanel(famousPageTitle,
                            (short) 0, null, null,
                            (short) 2897, false);
                } else if (res == 3) {
                    currentPage = 24;
                } else if (res == 0) {
                    if (costTotal > RoleTable.sumRoleValues(costId)) {
                        Palette.dialogShown = true;
                        currentPage = 32;
                        RoleManager.setupItemPanel(TextLoader.getText(1321,
                                        "", new String[][]{{"", drawTitle},
                                                {"", costTotal + ""}}),
                                (short) 3135,
                                null, null, (short) 2880, false);
                    } else {
                        Palette.dialogShown = true;
                        if (canAfford) {
                            currentPage = 34;
                            RoleManager.setupItemPanel(TextLoader.getText(1319,
                                    "", new String[][]{{"", drawTitle}}),
                                    (short) 2570, null, null,
                                    (short) 2896, false);
                        } else {
                            currentPage = 47;
                            RoleManager.setupItemPanel(TextLoader.getText(1322,
                                            "",
                                            new String[][]{{"", costTotal + ""},
                                                    {"", drawTitle}}),
                                    (short) 2570,
                                    null, null, (short) 2896, false);
                        }
                    }
                }
            } else if (currentPage == 30) {
                if (RoleManager.handleSelectorTouch() != 0)
                    return -1;
                currentPage = 28;
            } else if (currentPage == 32) {
                res = RoleManager.handleSelectorTouch();
                if (res == 0)
                    currentPage = 28;
                else if (res == 1) {
                    currentPage = 30;
                    RoleManager.setupItemPanel(famousPageTitle,
                            (short) 0, null, null,
                            (short) 2897, false);
                } else
                    return res;
            } else if (currentPage == 34) {
                res = RoleManager.handleSelectorTouch();
                if (res == 1) {
                    currentPage = 47;
                    RoleManager.setupItemPanel(TextLoader.getText(1322, "", new String[][]{{"", (int) costTotal + ""}, {"", drawTitle}}), (short) 2570, null, null, (short) 2896, false);
                } else if (res == 0)
                    currentPage = 28;
                else
                    return res;
            } else if (currentPage == 38) {
                res = RoleManager.handleSelectorTouch();
                if (res == 0)
                    currentPage = 28;
                else if (res == 1) {
                    currentPage = 50;
                    Recharge.init();
                } else
                    return res;
            } else if (currentPage == 40) {
                res = RoleManager.handleSelectorTouch();
                if (res == 0)
                    currentPage = 28;
                else if (res == 1) {
                    currentPage = 45;
                    RoleManager.setupItemPanel(TextLoader.getText(1320, "",
                                    new String[][]{{"", bravePassCount + ""},
                                            {"", drawTitle}}), (short) 2570, null, null,
                            (short) 2571, false);
                } else
                    return res;
            } else if (currentPage == 42) {
                res = handleListInput();
                if (res == 1) {
                    currentPage = 24;
                    initButtons();
                } else if (res == 0) {
                    Painter.showWaiting(TextLoader.getText(53, "",
                            null));
                    requestFamousDetail(0L, generalNames2[generalSlot]);
                } else
                    return res;
            } else if (currentPage == 43) {
                res = handleInfoListInput();
                if (res == 0)
                    currentPage = 42;
                else
                    return res;
            } else if (currentPage == 44) {
                res = handleFamousInput();
                if (res == 0)
                    currentPage = 24;
                else if (res == 1) {
                    if (currentPage2 > 1 && !cancelFlag) {
                        clearStageLists();
                        ListManager.removeList(famousItemListName);
                        fullyLoaded = true;
                        currentPage2--;
                        requestFamousList(currentPage2);
                    }
                } else if (res == 2) {
                    if (!cancelFlag) {
                        ScriptSystem.createLabel("famousGeneralPage",
                                TextLoader.getText(115, "",
                                        null),
                                capacity[1] + "", 0, 1, 5,
                                1, false);
                    }
                } else if (res == 3) {
                    if (currentPage2 < capacity[0] && !cancelFlag) {
                        clearStageLists();
                        ListManager.removeList(famousItemListName);
                        fullyLoaded = true;
                        currentPage2++;
                        requestFamousList(currentPage2);
                    }
                } else if (res == 4) {
                    sendFamousSearch(famousNames[generalListIndex]);
                    Painter.showWaiting(TextLoader.getText(1356, "", null));
                } else
                    return res;
            } else if (currentPage == 45) {
                res = RoleManager.handleSelectorTouch();
                if (res == 1) {
                    setScrollOffset(1);
                    sendBuyFamous(drawTitle, 1);
                    Painter.showWaiting(TextLoader.getText(1358, "",
                            null));
                } else if (res == 0)
                    currentPage = 28;
            } else if (currentPage == 46) {
                res = RoleManager.handleSelectorTouch();
                if (res == 0)
                    currentPage = 28;
                else if (res == 1) {
                    canTrain = isWithinExpiry();
                    if (canTrain) {
                        sendOpenPacket();
                    } else {
                        currentPage = 42;
                        initBottomPanel();
                    }
                }
            } else if (currentPage == 47) {
                res = RoleManager.handleSelectorTouch();
                if (res == 1) {
                    setScrollOffset(0);
                    sendBuyFamous(drawTitle, 0);
                    Painter.showWaiting(TextLoader.getText(1357, "", null));
                } else if (res == 0) {
                    currentPage = 28;
                }
            } else if (currentPage == 48) {
                res = RoleManager.handleSelectorTouch();
                if (res == 0)
                    currentPage = 28;
                else if (res == 1) {
                    canTrain = isWithinExpiry();
                    if (canTrain) {
                        sendOpenPacket();
                    } else {
                        currentPage = 42;
                        initBottomPanel();
                    }
                }
            } else if (currentPage == 50) {
                res = Recharge.run();
                if (res != 0)
                    return res;
                currentPage = 28;
            }
        } else {
            res = handleExchangeInput();
            if (res == 4)
                return 0;
            if (res == 1) {
                sendFamousSearch(defaultNames[0]);
                Painter.showWaiting(TextLoader.getText(1356, "", null));
            } else if (res == 2) {
                currentPage = 44;
                initFamousList();
            } else if (res == 3) {
                canTrain = isWithinExpiry();
                if (canTrain) {
                    sendOpenPacket();
                } else {
                    currentPage = 42;
                    initBottomPanel();
                }
            } else
                return res;
        }
        return -1;
    }

    static void updateTrainTime() {
        String label = ScriptSystem.getLabelWithDefault("trainTime", selectedId);
        if (!label.equals("") && ScriptUtil.isNumeric(label)) {
            selectedId = label;
            listCount = ScriptUtil.parseIntSafe(selectedId);
        }
        if (Platform2.getPlatformType() == 3) {
            selectedId = ScriptSystem.getLabelWithDefault("trainTime", selectedId);
            ScriptSystem.createLabelIf(1, "trainTime", "", selectedId, 0, 0, 4, 1, false);
        }
        if (listCount >= 32768) {
            listCount = 5;
            selectedId = listCount + "";
            ScriptSystem.removeLabel("trainTime");
            Painter.showTip(TextLoader.getText(2298,
                    "", null));
        } else {
            if (ScriptSystem.hasState(4) ||
                    ScriptSystem.applyFlagsInverted(1, rectA[0],
                            rectA[1], rectA[2], rectA[3])) {
                if (ScriptUtil.isNumeric(selectedId)) {
                    if (listCount > 1) {
                        listCount--;
                    }
                    selectedId = listCount + "";
                    ScriptSystem.removeLabel("trainTime");
                }
            } else if (ScriptSystem.hasState(8) ||
                    ScriptSystem.applyFlagsInverted(1, rectB[0], rectB[1],
                            rectB[2], rectB[3])) {
                if (ScriptUtil.isNumeric(selectedId)) {
                    if (coinRate > 0 && pendingRoleKeyB > 0) {
                        // the count may not exceed what the player can pay for
                        long env = Role.getCoin();
                        long mul = UserSession.getLastLoginTime();
                        long a = env / coinRate;
                        long b = mul / pendingRoleKeyB;
                        int jj = (int) (b > a ? b : a);
                        listCount = (jj > listCount) ? ++listCount : jj;
                        selectedId = listCount + "";
                        ScriptSystem.removeLabel("trainTime");
                    } else {
                        listCount++;
                        selectedId = listCount + "";
                        ScriptSystem.removeLabel("trainTime");
                    }
                }
            } else if (ScriptSystem.hasState(0x40000)) {
                listMode2 = 1;
                ItemGroups.setSelectedIndex("train", 1);
                Painter.onSoftKey();
                ScriptSystem.resetCounters();

            } else if (ScriptSystem.hasState(0x20000)) {
                listMode2 = 1;
                ItemGroups.setSelectedIndex("train", 0);
                Painter.onSoftKey();
                ScriptSystem.resetCounters();

            }
            int res = PanelManager.handlePanelInput("infopanel_train", listMode2 == 0 ? 3 : 2);
            if (res == 2) {
                listMode2 = 1;
                ScriptSystem.resetCounters();
            }
            if (listMode2 == 0) {
                if (PanelManager.getPanelRect("infopanel_train")[3] >= PanelManager.getPanelRect("infopanel_train")[7]) {
                    listMode2 = 1;
                }
            }
            if (ItemGroups.getSelectedIndex("train") == 0) {
                if (ScriptSystem.hasState(1) || ScriptSystem.hasFlag(1)) {
                    listMode2 = 0;
                }
            }
            String cmd = ItemGroups.moveSelection("train", listMode2 == 1 ? 3 : 2);
            if (cmd.endsWith("2")) {
                byte sel = ItemGroups.getSelectedIndex("train");
                if (sel == 0) {
                    if (ScriptUtil.isNumeric(selectedId)) {
                        listCount = ScriptUtil.parseIntSafe(selectedId);
                        if (listCount >= 32768) {
                            Painter.showTip(TextLoader.getText(2298, "", null));
                        } else {
                            pendingAction = 15;
                            openTrainSureDialog();
                        }
                    }
                } else if (sel == 1) {
                    pendingAction = 2;
                    ItemGroups.removeGroup("train", true);
                } else if (sel == 2) {
                    ScriptSystem.createLabelIf(Platform2.getPlatformType() == 3 ? 1 : 0,
                            "trainTime",
                            TextLoader.getText(1292, "", null),
                            selectedId,
                            0, 1, 8, 1, false);
                }
            } else if (cmd.endsWith("1")) {
                listMode2 = 1;
                ScriptSystem.resetCounters();
            }
        }
    }

    static void drawTrainPanel() {
        Palette.drawBackground((short) 2578);
        Painter.drawBox(5, Painter.contentX + 5, Painter.contentY + 5, panelWidth2, panelHeight2);
        ItemGroups.drawSelectedGroup("train", listMode2 == 1);
        PanelManager.showPanel("infopanel_train", Painter.contentX + panelWidth2 - 5, Painter.contentY + 10, panelHeight2 - 10);
        int offsetX1 = Painter.contentX + 10;
        int offsetY1 = Painter.contentY + 10 - PanelManager.getPanelRect("infopanel_train")[5];
        int[] clip = ScriptGraphics.getClip();
        ScriptGraphics.setClip(Painter.contentX + 10, Painter.contentY + 10, panelWidth2 - 10, panelHeight2 - 10);
        ScriptResourceApi.drawImage(Painter.getIconId(generalIcons[selectedIndex2], 0), offsetX1, offsetY1, 0);
        int index = GeneralCache.indexOfEntry(cityKind, generalIds[selectedIndex2]);
        Painter.drawText(generalNames3[selectedIndex2], offsetX1 + unitSize + ScriptResourceApi.getImageWidth(generalIconId, 0), offsetY1, 0,
                0x7EF8C3);
        Painter.drawText("(" + generalTitles[selectedIndex2] + TextLoader.getText(2267, "", new String[][]{{
                "", GeneralCache.getSlotV(cityKind, index) + ""}}) + ")",
                offsetX1 + unitSize + ScriptResourceApi.getImageWidth(generalIconId, 0)
                        + ScriptGraphics.getTextWidth(generalNames3[selectedIndex2]),
                offsetY1, 0, 0xF9FF37);
        String s1 = TextLoader.getText(1236, "", null);
        String s2 = TextLoader.getText(1292, "", null);
        String str = GeneralCache.getSlotW(cityKind, index) + " / "
                + GeneralCache.getSlotX2(cityKind, index);
        offsetY1 += ScriptGraphics.getLineHeight();
        Painter.drawText(s1, offsetX1 + unitSize + ScriptResourceApi.getImageWidth(generalIconId, 0), offsetY1, 0, 0x7EF8C3);
        Painter.drawText(str, offsetX1 + unitSize + ScriptResourceApi.getImageWidth(generalIconId, 0) + ScriptGraphics.getTextWidth(s1),
                offsetY1, 0, 0xF9FF37);
        offsetY1 += ScriptGraphics.getLineHeight();
        String s3 = TextLoader.getText(1919, "", null) + "";
        String s4 = "" + Role.getCoin();
        Painter.drawText(s3, offsetX1 + unitSize + ScriptResourceApi.getImageWidth(generalIconId, 0), offsetY1, 0, 0x7EF8C3);
        Painter.drawText(s4, offsetX1 + unitSize + ScriptResourceApi.getImageWidth(generalIconId, 0) + ScriptGraphics.getTextWidth(s1),
                offsetY1, 0, 0xF9FF37);
        offsetY1 += ScriptGraphics.getLineHeight();
        Painter.drawText(s2, offsetX1 + unitSize, offsetY1, 0, 0x7EF8C3);
        ScriptResourceApi.drawImage(1879, ScriptGraphics.getTextWidth(s2) + offsetX1, offsetY1 + 3, 0);
        Painter.drawInputBox(ScriptGraphics.getTextWidth(s2) +
                        offsetX1 + ScriptResourceApi.getImageWidth(1879, 0)
                        + unitSize,
                offsetY1 + 3, 11, ScriptGraphics.getTextWidth(s2),
                listCount + "", false);
        ScriptResourceApi.drawImage(1878, ScriptGraphics.getTextWidth(s2) * 2 + offsetX1 +
                ScriptResourceApi.getImageWidth(1879, 0) + unitSize * 2, offsetY1 + 3, 0);
        int temp = ScriptGraphics.getLineHeight();
        offsetY1 += temp;
        int test = offsetX1;
        Painter.drawInputBox(test,
                offsetY1,
                10, panelWidth2 + 10, "", false);
        offsetY1 = offsetY1 + ScriptResourceApi.getImageHeight(1997, 0);
        ScriptGraphics.setColor(Palette.colors[2]);
        if (extraValue >= 0) {
            ScriptGraphics.getWrappedTextHeight(TextLoader.getText(1293, "", new String[][]{
                    {"", extraValue + ""},
                    {"", coinRate + ""},
                    {"", pendingRoleKeyB + ""}
            }), offsetX1, offsetY1, Painter.contentX + 10, Painter.contentY + 10,
                    panelWidth2 - 10, panelHeight2 - 10);
        } else {
            ScriptGraphics.getWrappedTextHeight(TextLoader.getText(1293, "", new String[][]{
                    {"", ""},
                    {"", ""},
                    {"", ""}
            }), offsetX1, offsetY1, Painter.contentX + 10, Painter.contentY + 10,
                    panelWidth2 - 10, panelHeight2 - 10);
        }
        ScriptGraphics.setClip(clip[0], clip[1], clip[2], clip[3]);
    }

    public static void openTrainSureDialog() {
        panelWidth2 = Painter.contentWidth - 10;
        panelHeight2 = Painter.contentHeight - 10 - buttonHeight;
        String il[] = {"", "", ""};
        int menuStartY5 = Painter.areaY + Painter.areaHeight - 5 - buttonHeight;

        int menuStartX5 = (screenWidth - buttonWidth) / 2;

        ItemGroups.removeGroup("trainsure", true);
        CommandBuffer.addCommandWithText(il[0], 8, 2661, 2661, "", buttonWidth);
        CommandBuffer.addCommandWithText(il[1], 8, 2654, 2654, "", buttonWidth);
        CommandBuffer.addCommandWithText(il[2], 8, 2547, 2547, "", buttonWidth);

        ItemGroups.addGroup("trainsure");

        ItemGroups.addPositionedItem("trainsure", il[0], Painter.contentX + 5, menuStartY5);
        ItemGroups.addPositionedItem("trainsure", il[1], menuStartX5, menuStartY5);
        ItemGroups.addPositionedItem("trainsure", il[2], Painter.contentX + Painter.contentWidth - 5 - buttonWidth, menuStartY5);
    }

    public static int handleTrainSure() {
        if (ScriptSystem.hasState(0x40000)) {
            Painter.onSoftKey();
            ItemGroups.setSelectedIndex("trainsure", 2);
        } else if (ScriptSystem.hasState(0x20000)) {
            Painter.onSoftKey();
            ItemGroups.setSelectedIndex("trainsure", 0);
        }
        String cmd = ItemGroups.moveSelection("trainsure", 3);
        if (cmd.endsWith("2")) {
            byte sel = ItemGroups.getSelectedIndex("trainsure");
            if (sel == 0) {
                sendAddPoint(generalIds[selectedIndex2], listCount, 0);
                Painter.showWaiting(TextLoader.getText(1294, "", null));
                return 0;
            } else if (sel == 1) {
                sendAddPoint(generalIds[selectedIndex2], listCount, 1);
                Painter.showWaiting(TextLoader.getText(1294, "", null));
                return 0;
            } else if (sel == 2) {
                pendingAction = 10;
                showTrainPanel();
            }
            ItemGroups.removeGroup("trainsure", true);
        }
        return -1;
    }

    public static void drawTrainSureInfo() {
        Palette.drawBackground((short) 2578);
        int x = Painter.contentX + 5;
        int y = Painter.contentY + 5;
        Painter.drawBox(5, x, y, panelWidth2, panelHeight2);
        ScriptGraphics.setColor(0x7EF8C3);
        int h = 1;
        if (coinRate * listCount < 10000)
            h = 1;
        else
            h = (int) ((coinRate * listCount / 10000) + 1);

        String text = TextLoader.getText(1295,
                "",
                new String[][]{
                        {"", listCount + ""},
                        {"", coinRate * listCount + ""},
                        {"", h + ""},
                        {"", extraValue * listCount + ""}
                });
        ScriptGraphics.getWrappedTextHeight(text, x + 5, y + 5, x + 5, y,
                panelWidth2 - 20, panelHeight2);

        ItemGroups.drawGroup("trainsure", true, false);
    }

}
