package valneRen.game;

import scriptAPI.api.ScriptGraphics;
import scriptAPI.api.ScriptResourceApi;
import scriptAPI.api.ScriptSystem;
import valneRen.data.CityTable;
import valneRen.data.Role;
import valneRen.data.RoleTable;
import valneRen.data.ScriptState;
import valneRen.data.TextLoader;
import valneRen.data.UserSession;
import valneRen.game.comUI.CommandBuffer;
import valneRen.game.comUI.ItemGroups;
import valneRen.game.comUI.ListManager;
import valneRen.game.comUI.PanelManager;
import valneRen.game.comUI.TabBar;

public class CountryPanel {
    public static short[] panelBounds;
    static final byte STEP_IDLE = 0;
    static final byte allyState = 1;
    static final byte kindCode2 = 2;
    static final byte STEP_LIST2 = 3;
    static final byte STEP_APPLY = 4;
    static final byte STATE_CHECK = 5;
    static final byte STATE_QUIT = 6;
    static final byte kindCode7 = 7;
    static final byte STEP_DETAIL = 8;
    static final byte STEP_SELECT = 9;
    static final byte kindCode10 = 10;
    static final byte MODE_TWELVE = 11;
    static final byte MODE_ELEVEN = 12;
    static int adjustPanelHeight;
    public static byte countryStage;
    static byte selectionMode;
    static boolean firstPending;
    static boolean secondPending;
    static short cellWidth;
    static int panelHeight;
    public static long cityId;
    public static byte cityPick;
    static short cellHeight2;
    static byte tabIndex;
    static long[] countryIds;
    static String[] countryNames;
    static String[] itemNames;
    static String[] countryCodes;
    static short[] countryValues;
    public static byte pendingFlag;
    public static long countryId2;
    public static byte coinState;
    public static short rowHeight2;
    public static byte panelMode;
    static int balance;
    static int menuIndex;
    static short[] panelRect2;
    static int panelWidth = TipDialog.panelWidth - 10;
    static int lineHeight = TipDialog.getFrameWidth(8);
    static int buttonWidth = CountryPanel.baseWidth * 2 + 40;
    static int popupWidth = CountryPanel.baseWidth * 2 + 60;
    static int lineHeight2 = ScriptGraphics.getLineHeight();
    public static String nationName = "";
    public static String nationFlag = "";
    public static String nationCapital = "";
    public static String nationCharter = "";

    public static void openCountryPanel() {
        String[] labels = {"", "", "", ""};
        int imageHeight = ScriptResourceApi.getImageHeight(1876, 0);
        CountryPanel.panelBounds = new short[] {};
        short[][] rows = {};
        TabBar.removeTab("changecountry");
        TabBar.addTab("changecountry", new short[] {(short)TipDialog.panelX, (short)TipDialog.closeButtonY, (short)TipDialog.panelWidth, (short)TipDialog.bottomY});
        for(int row = 0; row < rows.length; ++row) {
            TabBar.addItem("changecountry", rows[row], "");
        }

        ItemGroups.removeGroup("changecountry", true);
        CommandBuffer.addCommandWithText(labels[0], 8, 3114, 3114, "", CountryPanel.buttonWidth * 4 / 3);
        CommandBuffer.addCommandWithText(labels[1], 8, 2612, 2612, "", CountryPanel.buttonWidth);
        CommandBuffer.addCommandWithText(labels[2], 8, 2617, 2617, "", CountryPanel.buttonWidth);
        CommandBuffer.addCommandWithText(labels[3], 8, 2547, 2547, "", CountryPanel.buttonWidth);
        if(ItemGroups.addGroup("changecountry") == 0) {
            int gap = (TipDialog.panelWidth - CountryPanel.buttonWidth * 4 - 10) / 3;
            ItemGroups.addPositionedItem("changecountry", labels[0], TipDialog.panelX + 5, TipDialog.panelY + TipDialog.panelHeight - 10 - CountryPanel.lineHeight * 2);
            ItemGroups.addPositionedItem("changecountry", labels[1], TipDialog.panelX + 5, TipDialog.panelY + TipDialog.panelHeight - 5 - CountryPanel.lineHeight);
            ItemGroups.addPositionedItem("changecountry", labels[2], TipDialog.panelX + 5 + gap + CountryPanel.buttonWidth, TipDialog.panelY + TipDialog.panelHeight - 5 - CountryPanel.lineHeight);
            ItemGroups.addPositionedItem("changecountry", labels[3], TipDialog.panelX + TipDialog.panelWidth - 5 - CountryPanel.buttonWidth, TipDialog.panelY + TipDialog.panelHeight - 5 - CountryPanel.lineHeight);
        }

        ListManager.removeList("changecountry");
        ListManager.addList("changecountry", new short[] {(short)(TipDialog.panelX + 5), CountryPanel.panelBounds[1], (short)(CountryPanel.panelBounds[2] - 5), (short)(CountryPanel.panelBounds[3] - 10 - CountryPanel.lineHeight * 2)});
        CountryPanel.selectionMode = 0;
        CountryPanel.cellWidth = 0;
        CountryPanel.cellHeight2 = 0;
        CountryPanel.tabIndex = -1;
    }

    public static void refreshCountryList() {
        int index = 0;
        int cursor = ListManager.getCursor("changecountry");
        ListManager.removeList("changecountry");
        ListManager.addList("changecountry", new short[] {(short)(TipDialog.panelX + 5), CountryPanel.panelBounds[1], (short)(CountryPanel.panelBounds[2] - 5), (short)(CountryPanel.panelBounds[3] - 10 - CountryPanel.lineHeight * 2)});
        if(CountryPanel.countryNames != null) {
            for(; index < CountryPanel.countryNames.length; ++index) {
                ListManager.appendItem("changecountry", 60);
            }

            if(cursor <= 0 && cursor >= ListManager.getItemCount("changecountry") - 1) {
                if(cursor >= ListManager.getItemCount("changecountry") - 1) {
                    ListManager.setCursor("changecountry", ListManager.getItemCount("changecountry") - 1);
                }
            }
            else {
                ListManager.setCursor("changecountry", cursor);
            }
        }
    }

    public static void resetCountryState() {
        CountryPanel.cellWidth = 0;
        CountryPanel.cellHeight2 = 0;
        CountryPanel.countryNames = null;
        CountryPanel.countryCodes = null;
        CountryPanel.countryValues = null;
        TabBar.removeTab("changecountry");
        ListManager.removeList("changecountry");
        ItemGroups.removeGroup("changecountry", true);
    }

    public static int updateCountryPanel() {
        int result = 0;
        int tipState = TipDialog.getTipState();
        int confirmed;
        if(tipState == 0) {
            byte previousTab = CountryPanel.tabIndex;
            TabBar.update("changecountry", 3);
            CountryPanel.tabIndex = (byte)TabBar.getSelectedIndex("changecountry");
            if(previousTab == CountryPanel.tabIndex) {
                if(ScriptSystem.hasState(0x00040000)) {
                    CountryPanel.selectionMode = 1;
                    TipDialog.resetTimer();
                    ItemGroups.moveSelection("changecountry", ItemGroups.getFreeItemSlot("changecountry") - 1);
                    ScriptSystem.resetCounters();
                    return -1;
                }

                if(CountryPanel.selectionMode == 1 && ItemGroups.getSelectedIndex("changecountry") == 0
                        && (ScriptSystem.hasState(1) || ScriptSystem.hasFlag(1))) {
                    CountryPanel.selectionMode = 0;
                    ScriptSystem.resetCounters();
                }

                String command = ItemGroups.processInput("changecountry", CountryPanel.selectionMode == 1 ? 3 : 2);
                if(command.endsWith("2")) {
                    ScriptSystem.resetCounters();
                    confirmed = 1;
                }
                else {
                    if(command.endsWith("1")) {
                        CountryPanel.selectionMode = 1;
                        return -1;
                    }

                    confirmed = 0;
                }

                if(ListManager.getItemCount("changecountry") <= 0) {
                    CountryPanel.selectionMode = 1;
                }
                else {
                    int input = ListManager.updateInput("changecountry", CountryPanel.selectionMode == 0 ? 3 : 2);
                    if(input == ListManager.getItemCount("changecountry") && CountryPanel.selectionMode == 0) {
                        CountryPanel.selectionMode = 1;
                    }
                    else if(input <= -100) {
                        CountryPanel.selectionMode = 0;
                    }
                    else if(input >= 10000) {
                        CountryPanel.selectionMode = 0;
                        confirmed = 1;
                    }
                }
            }
            else if(CountryPanel.tabIndex == 0 && !CountryPanel.firstPending) {
                ListManager.clearItems("changecountry");
                CountryPanel.firstPending = true;
                CountryPanel.setShopFilter(1);
                CountryPanel.sendNormalCountryRequest(1, 0);
                confirmed = 0;
            }
            else {
                if(CountryPanel.tabIndex == 1 && !CountryPanel.secondPending) {
                    ListManager.clearItems("changecountry");
                    CountryPanel.secondPending = true;
                    CountryPanel.setShopFilter(1);
                    CountryPanel.sendNormalCountryRequest(1, 2);
                }

                confirmed = 0;
            }
        }
        else {
            confirmed = 0;
        }

        if(tipState == 2 || confirmed != 0) {
            if(CountryPanel.selectionMode == 0) {
                int cursor = ListManager.getCursor("changecountry");
                if(CountryPanel.tabIndex == 0) {
                    CountryPanel.setRequestMode(1);
                    CountryPanel.sendCountryInfo(CountryPanel.countryIds[cursor], null, 1);
                    TipDialog.showMessage(TextLoader.getText(1905, "", (String[][])null));
                }
                else if(CountryPanel.tabIndex == 1) {
                    CountryPanel.sendApplyRequest(-1L, CountryPanel.itemNames[cursor]);
                    TipDialog.showMessage(TextLoader.getText(1905, "", (String[][])null));
                }
            }
            else if(CountryPanel.selectionMode == 1) {
                byte button = ItemGroups.getSelectedIndex("changecountry");
                if(button == 0) {
                    CountryPanel.checkCountryDuty();
                }
                else if(button == 1) {
                    // previous page
                    if(CountryPanel.cellWidth > 1) {
                        if(CountryPanel.tabIndex == 0) {
                            ListManager.clearItems("changecountry");
                            CountryPanel.firstPending = true;
                            CountryPanel.setShopFilter(1);
                            CountryPanel.sendNormalCountryRequest(CountryPanel.cellWidth - 1, 0);
                        }
                        else {
                            ListManager.clearItems("changecountry");
                            CountryPanel.secondPending = true;
                            CountryPanel.setShopFilter(1);
                            CountryPanel.sendNormalCountryRequest(CountryPanel.cellWidth - 1, 2);
                        }
                    }
                }
                else if(button == 2) {
                    // next page
                    if(CountryPanel.cellWidth < CountryPanel.cellHeight2) {
                        if(CountryPanel.tabIndex == 0) {
                            ListManager.clearItems("changecountry");
                            CountryPanel.firstPending = true;
                            CountryPanel.setShopFilter(1);
                            CountryPanel.sendNormalCountryRequest(CountryPanel.cellWidth + 1, 0);
                        }
                        else {
                            ListManager.clearItems("changecountry");
                            CountryPanel.secondPending = true;
                            CountryPanel.setShopFilter(1);
                            CountryPanel.sendNormalCountryRequest(CountryPanel.cellWidth + 1, 2);
                        }
                    }
                }
                else if(button == 3) {
                    CountryPanel.resetCountryState();
                    return result;
                }
            }
        }

        if(CountryPanel.firstPending && CountryPanel.tabIndex == 0 || CountryPanel.secondPending && CountryPanel.tabIndex == 1) {
            TipDialog.enableGlass();
        }

        return -1;
    }

    public static void drawCountryPanel() {
        TipDialog.drawPanel(6, TipDialog.panelX + 1, TipDialog.panelY, TipDialog.panelWidth - 2, 50);
        TipDialog.drawCenteredFrame(TipDialog.panelX, TipDialog.panelY, 9, TipDialog.panelWidth, 2872, false);
        TabBar.render("changecountry");
        ItemGroups.drawGroup("changecountry", CountryPanel.selectionMode == 1, false);
        int pageX = ItemGroups.getItemX("changecountry", "changecountry_down") + (TipDialog.panelWidth - 10 - CountryPanel.buttonWidth * 4) / 3 + CountryPanel.buttonWidth;
        int pageY = ItemGroups.getItemY("changecountry", "changecountry_up");
        int currentWidth = TipDialog.drawSelectorRow(1, CountryPanel.cellWidth, -1, pageX, pageY + 3, true);
        int separatorWidth = TipDialog.drawIcon(11, 1, pageX + currentWidth, pageY + 3);
        TipDialog.drawSelectorRow(1, CountryPanel.cellHeight2, -1, pageX + currentWidth + separatorWidth, pageY + 3, true);
        short listX = ListManager.getStats("changecountry")[0];
        short listY = ListManager.getStats("changecountry")[1];
        short listWidth = ListManager.getStats("changecountry")[2];
        short listHeight = ListManager.getStats("changecountry")[3];
        if(ListManager.getItemCount("changecountry") <= 0) {
            TipDialog.drawPanel(5, listX, listY, listWidth, listHeight);
            TipDialog.drawTextOutlined(CountryPanel.firstPending && CountryPanel.tabIndex == 0 || CountryPanel.secondPending && CountryPanel.tabIndex == 1 ? TextLoader.getText(497, "", (String[][])null) : TextLoader.getText(498, "", (String[][])null), listX + 5, listY + 10, 8321219, 0, 0);
        }
        else {
            TipDialog.drawCenteredText(listX - 2, listY + listHeight, 10, listWidth + 13, "", false);
            ListManager.drawList("changecountry", listX + listWidth + 5, listY, listHeight);
            int rowHeight = ListManager.getStats("changecountry")[5] / ListManager.getItemCount("changecountry") - 3;
            short scrollOffset = ListManager.getStats("changecountry")[4];
            int[] clip = ScriptGraphics.getClip();
            ScriptGraphics.setClip(listX, listY - 3, listWidth, listHeight);
            for(int row = 0; row < ListManager.getItemCount("changecountry"); ++row) {
                int offset = ListManager.itemOffset("changecountry", row);
                if(offset + rowHeight - scrollOffset > 0 && offset - scrollOffset <= listHeight) {
                    boolean selected = ListManager.getCursor("changecountry") == row && CountryPanel.selectionMode == 0;
                    TipDialog.drawPanel(5, listX, listY + offset - scrollOffset, listWidth, rowHeight);
                    int rowY = offset + (listY - scrollOffset);
                    short countryId = CityMapPanel.getCountryId(CountryPanel.countryCodes[row]);
                    if(countryId == 1360) {
                        countryId = 2126;
                    }

                    short icon = TipDialog.getArrowIcon(countryId, 0);
                    int iconWidth = ScriptResourceApi.getImageWidth(icon, 0);
                    ScriptResourceApi.drawImage(icon, listX + 5, (rowHeight - ScriptResourceApi.getImageHeight(icon, 0)) / 2 + rowY, 0);
                    TipDialog.drawTextAt(CountryPanel.countryNames[row] + "(" + CountryPanel.countryCodes[row] + ")", listX + iconWidth + 10, rowY + 5, 0, 8321219);
                    if(CountryPanel.tabIndex == 0) {
                        TipDialog.drawTextAt(TextLoader.getText(1891, "", (String[][])null) + ":" + CountryPanel.countryValues[row], iconWidth + listX + 10, rowHeight / 2 + rowY, 0, 3381657);
                    }
                    else {
                        TipDialog.drawTextAt(TextLoader.getText(499, "", (String[][])null) + CountryPanel.itemNames[row], iconWidth + listX + 10, rowHeight / 2 + rowY, 0, 3381657);
                    }

                    if(selected) {
                        rowY -= 3;
                        TipDialog.drawPanel(3, listX - 2, rowY, listWidth + 4, rowHeight + 6);
                    }
                }
            }

            ScriptGraphics.setClip(clip[0], clip[1], clip[2], clip[3]);
        }
    }

    public static int updateSessionState() {
        int result = 0;
        if(CountryPanel.pendingFlag == 0) {
            int action = LoginScreen.handleCountryDetailInput();
            if(action == 0) {
                return result;
            }

            if(action == 1) {
                if(CountryPanel.balance <= 0) {
                    CountryPanel.pendingFlag = 1;
                    TipDialog.showTipWithType(TextLoader.getText(500, "", (String[][])null), 0);
                }
                else {
                    CountryPanel.pendingFlag = 2;
                    TipDialog.showTipWithType(TextLoader.getText(501, "", new String[][] {{"", "" + CountryPanel.balance}}), 0);
                }
            }
            else if(action == 2) {
                CityMapPanel.resetData(CountryPanel.countryId2);
                CountryPanel.pendingFlag = 4;
            }
        }
        else if(CountryPanel.pendingFlag == 1) {
            int choice = TipDialog.pollTipAndClose();
            if(choice == 0) {
                CountryPanel.pendingFlag = 3;
                TipDialog.showTipWithType(TextLoader.getText(502, "", (String[][])null), 0);
            }
            else if(choice == 1) {
                CountryPanel.pendingFlag = 0;
            }
        }
        else if(CountryPanel.pendingFlag == 2) {
            int choice = TipDialog.pollTipAndClose();
            if(choice == 0) {
                if(UserSession.getLastLoginTime() < 10L) {
                    CountryPanel.pendingFlag = 0;
                    TipDialog.showTip(TextLoader.getText(215, "", (String[][])null));
                }
                else {
                    CountryPanel.pendingFlag = 1;
                    TipDialog.showTipWithType(TextLoader.getText(500, "", (String[][])null), 0);
                }
            }
            else if(choice == 1) {
                CountryPanel.pendingFlag = 0;
            }
        }
        else if(CountryPanel.pendingFlag == 3) {
            int choice = TipDialog.pollTipAndClose();
            if(choice == 0) {
                CountryPanel.sendChooseCountry(CountryPanel.countryId2);
                TipDialog.showMessage(TextLoader.getText(503, "", (String[][])null));
                CountryPanel.pendingFlag = 0;
                return 1;
            }

            if(choice == 1) {
                CountryPanel.pendingFlag = 0;
            }
        }
        else if(CountryPanel.pendingFlag == 4 && CityMapPanel.checkAutoAction() == 0) {
            CountryPanel.pendingFlag = 0;
            ImageRenderer.fillRect(1714690, 80, 0, 0, ImageRenderer.screenWidth, ImageRenderer.screenHeight);
        }

        return -1;
    }

    public static void drawSessionState() {
        if(CountryPanel.pendingFlag == 0) {
            LoginScreen.drawCountryDetailPanel();
        }
        else if(CountryPanel.pendingFlag == 1) {
            TipDialog.drawTipDialog();
        }
        else if(CountryPanel.pendingFlag == 2) {
            TipDialog.drawTipDialog();
        }
        else if(CountryPanel.pendingFlag == 3) {
            TipDialog.drawTipDialog();
        }
        else if(CountryPanel.pendingFlag == 4) {
            CityMapPanel.updateForceView();
        }
    }

    public static void checkCountryDuty() {
        if(ScriptState.loadFlags(Role.getCountryDuty()).equals(TextLoader.getText(330, "", (String[][])null))) {
            TipDialog.showTip(TextLoader.getText(504, "", (String[][])null));
        }
        else if(RoleTable.sumRoleValues(112L) <= 0) {
            TipDialog.setVisible(true);
            TipDialog.showTipWithType(TextLoader.getText(505, "", (String[][])null), 1);
        }
        else if(CityTable.getIdsByKindAndLevel(3, 1).length <= 0) {
            TipDialog.showTip(TextLoader.getText(506, "", (String[][])null));
        }
        else {
            CountryPanel.countryStage = 2;
            CountryPanel.coinState = 0;
            CountryPanel.openRegisterPanel();
        }
    }

    public static int updateSubState() {
        int result;
        if(CountryPanel.coinState == 0) {
            result = CountryPanel.registerNation();
        }
        else {
            if(CountryPanel.coinState == 3) {
                int battleResult = BattleView.pollBattleResult();
                if(battleResult == 0) {
                    CountryPanel.coinState = 0;
                }
                else if(battleResult == 1) {
                    CountryPanel.cityId = BattleView.getBattleId();
                    CountryPanel.nationCapital = CityTable.getKey(CountryPanel.cityId);
                    CountryPanel.coinState = 0;
                }
            }
            else if(CountryPanel.coinState == 1) {
                int choice = TipDialog.pollTipAndClose();
                if(choice == 0) {
                    if(CountryPanel.cityPick == 0) {
                        CountryPanel.cityPick = 1;
                        TipDialog.showTipWithType(TextLoader.getText(507, "", (String[][])null), 0);
                    }
                    else if(CountryPanel.cityPick == 1) {
                        CountryPanel.coinState = 0;
                        CountryPanel.cityPick = 0;
                        CountryPanel.sendCreateCountry(CountryPanel.cityId, CountryPanel.nationName, CountryPanel.nationFlag, CountryPanel.nationCharter);
                        TipDialog.showMessage(TextLoader.getText(508, "", (String[][])null));
                    }
                }
                else if(choice == 1) {
                    CountryPanel.coinState = 0;
                }
            }
            else if(CountryPanel.coinState == 4) {
                int choice = TipDialog.pollTipAndClose();
                if(choice == 0) {
                    CountryPanel.sendApplyRequest(-1L, Role.getName());
                    TipDialog.showMessage(TextLoader.getText(509, "", (String[][])null));
                }
                else if(choice == 1) {
                    return 1;
                }
            }

            result = -1;
        }

        return result;
    }

    public static void drawSubState() {
        if(CountryPanel.coinState == 0) {
            CountryPanel.drawRegister();
        }
        else if(CountryPanel.coinState == 3) {
            BattleView.refreshBattle();
        }
        else if(CountryPanel.coinState == 1) {
            TipDialog.drawTipDialog();
        }
        else if(CountryPanel.coinState == 4) {
            TipDialog.drawTipDialog();
        }
    }

    public static void openRegisterPanel() {
        String[] labels = {"", "", "", "", "", ""};
        CountryPanel.panelWidth = TipDialog.panelWidth - 10;
        CountryPanel.panelHeight = TipDialog.bottomY - 15 - CountryPanel.lineHeight;
        CountryPanel.rowHeight2 = (short)CountryPanel.lineHeight2;
        if(CountryPanel.rowHeight2 < TipDialog.getFrameWidth(11)) {
            CountryPanel.rowHeight2 = (short)TipDialog.getFrameWidth(11);
        }

        if(CountryPanel.rowHeight2 < CountryPanel.lineHeight) {
            CountryPanel.rowHeight2 = (short)CountryPanel.lineHeight;
        }

        CountryPanel.adjustPanelHeight = CountryPanel.panelHeight - 10 - CountryPanel.rowHeight2 * 5 - 5;
        int frameWidth = TipDialog.getFrameWidth(11);
        int labelWidth = ScriptGraphics.getTextWidth(TextLoader.getText(510, "", (String[][])null));
        int fieldWidth = CountryPanel.panelWidth - 10 - labelWidth;
        int shortFieldWidth = fieldWidth - CountryPanel.buttonWidth - 5;
        ItemGroups.removeGroup("regist", true);
        CommandBuffer.addCommandWithText(labels[0], 11, -1, -1, "", shortFieldWidth);
        CommandBuffer.addCommandWithText(labels[1], 11, -1, -1, "", shortFieldWidth);
        CommandBuffer.addCommandWithText(labels[2], 8, 3250, 3250, "", CountryPanel.buttonWidth);
        CommandBuffer.addCommandWithText(labels[3], 11, -1, -1, "", fieldWidth);
        CommandBuffer.addCommandWithText(labels[4], 8, 2895, 2895, "", CountryPanel.popupWidth);
        CommandBuffer.addCommandWithText(labels[5], 8, 2547, 2547, "", CountryPanel.buttonWidth);
        if(ItemGroups.addGroup("regist") == 0) {
            int fieldX = TipDialog.panelX + 10 + labelWidth;
            int top = TipDialog.closeButtonY + 10;
            int centerOffset = (CountryPanel.rowHeight2 - frameWidth) / 2;
            ItemGroups.addPositionedItem("regist", labels[0], fieldX, top + centerOffset);
            ItemGroups.addPositionedItem("regist", labels[1], fieldX, CountryPanel.rowHeight2 + top + centerOffset);
            ItemGroups.addPositionedItem("regist", labels[2], fieldX + shortFieldWidth, CountryPanel.rowHeight2 * 2 + top);
            ItemGroups.addPositionedItem("regist", labels[3], fieldX, top + CountryPanel.rowHeight2 * 3 + centerOffset);
            ItemGroups.addPositionedItem("regist", labels[4], TipDialog.panelX + 5, TipDialog.panelY + TipDialog.panelHeight - 5 - CountryPanel.lineHeight);
            ItemGroups.addPositionedItem("regist", labels[5], TipDialog.panelX + TipDialog.panelWidth - 5 - CountryPanel.buttonWidth, TipDialog.panelY + TipDialog.panelHeight - 5 - CountryPanel.lineHeight);
        }

        PanelManager.removePanel("regist");
        PanelManager.addPanel("regist", new short[] {(short)(TipDialog.panelX + 10), (short)(TipDialog.closeButtonY + 15 + CountryPanel.rowHeight2 * 5), (short)CountryPanel.panelWidth, (short)CountryPanel.adjustPanelHeight});
        int padding = CountryPanel.lineHeight2 * 3;
        int contentHeight = TipDialog.getFittedHeight(TextLoader.getText(511, "", (String[][])null), CountryPanel.panelWidth - 10) + padding;
        PanelManager.setRange("regist", CountryPanel.panelWidth, contentHeight);
        CountryPanel.panelMode = 0;
        CountryPanel.nationName = "";
        CountryPanel.nationFlag = "";
        CountryPanel.nationCapital = "";
        CountryPanel.nationCharter = "";
        CountryPanel.cityId = -1L;
    }
}
