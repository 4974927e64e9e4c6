package valneRen.game;

import scriptAPI.api.DataStore;
import scriptAPI.api.KeyInput;
import scriptAPI.api.Platform;
import scriptAPI.api.ScriptGraphics;
import scriptAPI.api.ScriptResourceApi;
import scriptAPI.api.ScriptUtil;
import valneRen.SceneManager;
import valneRen.data.Role;
import valneRen.data.ScriptState;
import valneRen.data.TextLoader;
import valneRen.game.comUI.CommandBuffer;
import valneRen.game.comUI.ItemGroups;
import valneRen.game.comUI.ListManager;
import valneRen.game.comUI.PanelManager;
import valneRen.game.comUI.ScrollPanel;
import valneRen.net.PacketBuffer;

/**
 * 国家页面
 */
public class CountryPage {
    static int listSelection;
    static final byte STATE_APPLY = 2;
    static final byte SLOT_OFFSET_C = 14;
    static final byte SLOT_OFFSET_MIDDLE = 16;
    static final byte SLOT_OFFSET_D = 18;
    static final byte SLOT_OFFSET_E = 20;
    static byte pendingFlag;
    static final byte STATE_IDLE = 0;
    static final byte STATE_WAIT_REPLY = 4;
    static final byte STATE_SHOW_MEMBERS = 5;
    static String noticeText;
    static byte donateFocus;
    static byte flowState;
    public static byte memberPageOpen;
    static final byte STATE_ACCEPT = 1;
    static final byte PHASE_HOLD = 2;
    static final byte STATE_FINAL = 22;
    static String infoText;
    static byte selectedMember;
    static int panelHeight;
    static final byte PHASE_CLOSING = 6;
    static int inputAreaHeight;
    static long adjustMax;
    static long adjustTargetId;
    static long adjustValue;
    static short[] inputRect;
    static String adjustTitle;
    static String adjustLabel;
    public static byte roleViewState;
    public static long viewRoleId;
    public static byte coinState;
    static byte dutyFlag;
    static String[][] memberNames;
    static int corpMemCtrlSeq;
    private static long livelihoodStartTime;
    private static long lastTime;
    static int pageMode;
    static int screenWidth = ScriptUtil.getScreenWidth();
    static int panelWidth = TipDialog.panelWidth - 10;
    static int buttonHeight = TipDialog.getFontHeight(8);
    static int buttonWidth = CountryPage.buttonPadding * 2 + 40;
    static int wideButtonWidth = CountryPage.buttonPadding * 2 + 60;
    static int lineHeight = ScriptGraphics.getLineHeight();
    public static int[] armyPanelIds = {115, 114, 113};
    static byte flagBits = 0;

    public static void drawTechInfo() {
        BattleScreen.drawTitle((short) 2686);
        int x = TipDialog.panelX + 5;
        int y = TipDialog.panelY + 5;
        int rowGap = buttonHeight;
        if (lineHeight > buttonHeight) {
            rowGap = lineHeight;
        }
        TipDialog.drawFrame(5, x, y, panelWidth, panelHeight);
        x += 5;
        TipDialog.drawText(TextLoader.getText(333, "", (String[][]) null) + ScriptState.getTechName(), x,
                y, 8321219, 0, 0);
        TipDialog.drawText(TextLoader.getText(404, "", (String[][]) null) + ScriptState.getTechProgress() + "/"
                + ScriptState.getTechProgressMax(), x, y + lineHeight, 8321219, 0, 0);
        TipDialog.drawText(TextLoader.getText(405, "", (String[][]) null) + (int) ScriptState.getTechPoints(),
                x, y + lineHeight * 2, 8321219, 0, 0);
        TipDialog.drawText(TextLoader.getText(406, "", (String[][]) null) + (int) ScriptState.getFirstRate()
                + "%", x, y + lineHeight * 3, 8321219, 0, 0);
        TipDialog.drawText(TextLoader.getText(407, "", (String[][]) null) + (int) ScriptState.getSecondRate()
                + "%", x, lineHeight * 3 + y + rowGap, 8321219, 0, 0);
        TipDialog.drawText(TextLoader.getText(408, "", (String[][]) null) + (int) ScriptState.getThirdRate()
                + "%", x, y + lineHeight * 3 + rowGap * 2, 8321219, 0, 0);
        ItemGroups.draw("techinfo", true, false);
    }

    public static void handleNoticeModifyResponse(String packet) {
        byte result = DataStore.readByte(packet);
        if (result == 0) {
            byte noticeType = DataStore.readByte(packet);
            String notice = DataStore.readString(packet);
            if (noticeType == 0) {
                ScriptState.setMainNotice(notice);
            } else {
                ScriptState.setSubNotice(notice);
            }
            TipDialog.setWaiting(false);
        } else {
            TipDialog.showTip(result == -1 ? TextLoader.getText(307, "", (String[][]) null)
                    : result == -2 ? TextLoader.getText(558, "", (String[][]) null)
                    : "");
        }
    }

    public static int updateDonate() {
        int buttonCount = 3;
        int scrollResult = ScrollPanel.update("donate", donateFocus == 0 ? 3 : 2);
        if (scrollResult == 2 || ScrollPanel.getMetrics("donate")[7] < ScrollPanel.getMetrics("donate")[3]) {
            donateFocus = 1;
            if (scrollResult == 2) {
                KeyInput.clearKeys();
            }
        }
        if (ItemGroups.getSelectedIndex("donate") == 0 && (KeyInput.isKeyPressed(1) || KeyInput.isKeyHeld(1))
                && ScrollPanel.getMetrics("donate")[7] > ScrollPanel.getMetrics("donate")[3]) {
            donateFocus = 0;
            KeyInput.clearKeys();
        }
        if (KeyInput.isKeyPressed(262144)) {
            donateFocus = 1;
            TipDialog.cancelInput();
            ItemGroups.setFocusIndex("donate", ItemGroups.getFocusIndex("donate") - 1);
            KeyInput.clearKeys();
        }
        return ItemGroups.update("donate", donateFocus != 1 ? 2 : buttonCount).endsWith("2")
                ? (int) ItemGroups.getSelectedIndex("donate") : -1;
    }

    public static void handleDonateResponse(String packet) {
        String message = DataStore.readString(packet);
        if (DataStore.readByte(packet) == 0 && DataStore.readBoolean(packet)) {
            ScriptState.loadDonateInfo(packet);
            refreshDonateInfo(packet);
        }
        TipDialog.showTipWithType(message, 1);
    }

    public static void checkDutyState() {
        String dutyName = ScriptState.getDutyName(Role.getCountryDuty());
        if (!dutyName.equals(TextLoader.getText(330, "", (String[][]) null))
                && !dutyName.equals(TextLoader.getText(381, "", (String[][]) null))
                && !dutyName.equals(TextLoader.getText(382, "", (String[][]) null))) {
            BattleScreen.flushPending = true;
            flowState = 10;
            openMemberList();
        } else {
            flowState = 8;
            openMemberPage();
            TipDialog.showWaiting(TextLoader.getText(2261, "", (String[][]) null));
            requestMemberList(4, 1);
            dutyFlag = 0;
        }
    }

    public static void handleQuitResponse(String packet) {
        byte result = DataStore.readByte(packet);
        String message = DataStore.readString(packet);
        long roleId = DataStore.readLong(packet);
        if (result == 0 && (Platform.getPlatformType() != 3 || !PlatformInfo.getPf().startsWith("tencentOpenPf") && !PlatformInfo.getPf().equals(""))) {
            sendRoleAction(roleId, null, 0);
            Role.destroyAllData();
            clearCache();
        }
        if (result == 0) {
            TipDialog.showWaiting(TextLoader.getText(591, "", (String[][]) null));
            if (LoginMode.getMode() == 0) {
                MainScene.init();
                SceneManager.setScene(4);
            } else {
                LoginScene.init();
                SceneManager.setScene(71);
            }
        } else {
            TipDialog.showTip(message);
        }
    }

    public static int updateMemberFlow() {
        int result;
        if (flowState == 8) {
            result = updateMemberPage();
        } else {
            if (flowState == 0) {
                if (updateMainView() == 0) {
                    flowState = 8;
                    openMemberPage();
                    TipDialog.showWaiting(TextLoader.getText(2261, "", (String[][]) null));
                    requestMemberList(4, 1);
                    dutyFlag = 0;
                }
            } else if (flowState == 2) {
                if (updateInfoView() == 0) {
                    flowState = 0;
                }
            } else if (flowState == 4) {
                if (updateListView() == 0) {
                    flowState = 0;
                }
            } else if (flowState == 6) {
                if (updateEditView() == 0) {
                    flowState = 0;
                }
            } else if (flowState == 10) {
                int listResult = updateMemberList();
                if (listResult == 0) {
                    return 0;
                }
                if (listResult == 1) {
                    if (memberNames[selectedMember][ListManager.getColumnIndex("memberrank")].equals(Role.getName())) {
                        RoleManager.init();
                        SceneManager.setScene(42);
                        SceneManager.setSubScene(6);
                    } else if (selectedMember != 0 || !memberNames[selectedMember][ListManager.getColumnIndex("memberrank")].equals("")) {
                        TipDialog.showWaiting(TextLoader.getText(1902, "",
                                (String[][]) null));
                        RoleInfoPage.request(-1L, memberNames[selectedMember][ListManager.getColumnIndex("memberrank")]);
                        RoleInfoPage.open(0);
                        flowState = 12;
                    }
                }
            } else if (flowState == 12 && RoleInfoPage.update() == 0) {
                flowState = 10;
                openMemberList();
            }
            result = -1;
        }
        return result;
    }

    public static void handleRoleBaseInfo(String packet) {
        Role.loadRoleAllBaseInfo(packet);
        MainScene.refreshRoleInfo();
    }

    public static void drawMemberFlow() {
        if (flowState == 0) {
            drawMainView();
        } else if (flowState == 2) {
            drawInfoView();
        } else if (flowState == 4) {
            drawListView();
        } else if (flowState == 6) {
            drawEditView();
        } else if (flowState == 8) {
            drawMemberPage();
        } else if (flowState == 10) {
            drawMemberList();
        } else if (flowState == 12) {
            RoleInfoPage.draw();
        }
    }

    public static void handleCountryIdResponse(String packet) {
        long countryId = DataStore.readLong(packet);
        DataStore.readString(packet);
        ScriptState.setCountryId(countryId);
        SceneManager.setState(1);
    }

    public static void openMemberPage() {
        String[] buttonNames = {"", "", "", "", ""};
        CommandBuffer.clear();
        ItemGroups.create("member", true);
        CommandBuffer.addButton(buttonNames[0], 8, 2678, 2678, "", wideButtonWidth);
        CommandBuffer.addButton(buttonNames[1], 8, 2612, 2612, "", buttonWidth);
        CommandBuffer.addButton(buttonNames[2], 8, -1, -1, "", buttonWidth);
        CommandBuffer.addButton(buttonNames[3], 8, 2617, 2617, "", buttonWidth);
        CommandBuffer.addButton(buttonNames[4], 8, 2547, 2547, "", buttonWidth);
        if (ItemGroups.getButtonCount("member") == 0) {
            int buttonY = TipDialog.contentY + TipDialog.contentHeight - 5 - buttonHeight;
            int gap = (TipDialog.panelWidth - 10 - buttonWidth * 4) / 3;
            int left = TipDialog.panelX + 5;
            ItemGroups.setButtonPosition("member", buttonNames[0], (screenWidth - wideButtonWidth) / 2, buttonY - 5 - buttonHeight);
            ItemGroups.setButtonPosition("member", buttonNames[1], left, buttonY);
            ItemGroups.setButtonPosition("member", buttonNames[2], buttonWidth + left + gap, buttonY);
            ItemGroups.setButtonPosition("member", buttonNames[3], (buttonWidth + gap) * 2 + left, buttonY);
            ItemGroups.setButtonPosition("member", buttonNames[4], (gap + buttonWidth) * 3 + left, buttonY);
        }
        ListManager.clear("member");
        if (ListManager.create("member",
                new short[]{}) == 0 && memberNames != null && memberNames[0] != null) {
            for (int row = 0; row < memberNames[0].length; row++) {
                ListManager.addRow("member", lineHeight + 6);
            }
        }
        memberPageOpen = 1;
        KeyInput.setActivePage("compage");
    }

    public static void handleCoinResponse(String packet) {
        byte result = DataStore.readByte(packet);
        String message = DataStore.readString(packet);
        if (result == 0) {
            Role.setCoin(DataStore.readLong(packet));
            TipDialog.setWaiting(false);
            coinState = 4;
            TipDialog.showTipWithType(message + TextLoader.getText(592, "", (String[][]) null), 0);
        } else {
            TipDialog.showTipWithType(message, 1);
        }
    }

    public static void reset() {
        clearLists();
        clearButtons();
        pageMode = 0;
        clearPanels();
        BattleScreen.setActive(false);
    }

    static void clearFlagBits(byte mask) {
        flagBits = (byte) ((mask ^ 0xff) & flagBits);
    }

    public static void selectCountryTab(int tab) {
        listSelection = -1;
        PanelManager.select("country", tab);
    }

    static void sendCountryRankRequest(int rankType, int page) {
        DataStore.begin("reqCountryRank");
        DataStore.writeByte("reqCountryRank", (byte) rankType);
        DataStore.writeShort("reqCountryRank", (short) page);
        byte[] data = DataStore.getBytes("reqCountryRank");
        DataStore.end("reqCountryRank");
        PacketBuffer.addPacket((short) 5122, data);
    }

    // the target is sent by id when no name is given, otherwise by name
    static void sendJoinRequestAction(int action, long roleId, String roleName) {
        DataStore.begin("reqCountryReqJoinCtrl");
        DataStore.writeShort("reqCountryReqJoinCtrl", (short) action);
        if (roleName == null) {
            DataStore.writeByte("reqCountryReqJoinCtrl", (byte) 0);
            DataStore.writeLong("reqCountryReqJoinCtrl", roleId);
        } else {
            DataStore.writeByte("reqCountryReqJoinCtrl", (byte) 1);
            DataStore.writeString("reqCountryReqJoinCtrl", roleName);
        }
        byte[] data = DataStore.getBytes("reqCountryReqJoinCtrl");
        DataStore.end("reqCountryReqJoinCtrl");
        PacketBuffer.addPacket((short) 5144, data);
    }

    static void sendJoinCtrl(int action, long roleId, String roleName, int value) {
        setJoinAction(action);
        DataStore.begin("reqCountryReqJoinCtrl");
        DataStore.writeByte("reqCountryReqJoinCtrl", (byte) action);
        if (roleName == null) {
            DataStore.writeByte("reqCountryReqJoinCtrl", (byte) 0);
            DataStore.writeLong("reqCountryReqJoinCtrl", roleId);
        } else {
            DataStore.writeByte("reqCountryReqJoinCtrl", (byte) 1);
            DataStore.writeString("reqCountryReqJoinCtrl", roleName);
        }
        DataStore.writeShort("reqCountryReqJoinCtrl", (short) value);
        byte[] data = DataStore.getBytes("reqCountryReqJoinCtrl");
        DataStore.end("reqCountryReqJoinCtrl");
        PacketBuffer.addPacket((short) 5140, data);
    }

    static void sendVagrantSet(int action, long roleId, String roleName, int value1, int value2, int value3, int value4, int value5) {
        DataStore.begin("reqCountryVagrantSet");
        DataStore.writeByte("reqCountryVagrantSet", (byte) action);
        if (roleName == null) {
            DataStore.writeByte("reqCountryVagrantSet", (byte) 0);
            DataStore.writeLong("reqCountryVagrantSet", roleId);
        } else {
            DataStore.writeByte("reqCountryVagrantSet", (byte) 1);
            DataStore.writeString("reqCountryVagrantSet", roleName);
        }
        DataStore.writeShort("reqCountryVagrantSet", (short) value1);
        DataStore.writeShort("reqCountryVagrantSet", (short) value2);
        DataStore.writeShort("reqCountryVagrantSet", (short) value3);
        DataStore.writeShort("reqCountryVagrantSet", (short) value4);
        DataStore.writeShort("reqCountryVagrantSet", (short) value5);
        byte[] data = DataStore.getBytes("reqCountryVagrantSet");
        DataStore.end("reqCountryVagrantSet");
        PacketBuffer.addPacket((short) 5148, data);
    }

    static void sendNoticeModify(int noticeType, String notice) {
        DataStore.begin("reqCountryNoticeModify");
        DataStore.writeByte("reqCountryNoticeModify", (byte) noticeType);
        DataStore.writeString("reqCountryNoticeModify", notice);
        byte[] data = DataStore.getBytes("reqCountryNoticeModify");
        DataStore.end("reqCountryNoticeModify");
        PacketBuffer.addPacket((short) 5134, data);
    }

    static void sendNormalCountry(int action, String text, int value) {
        DataStore.begin("reqNormalCountry");
        DataStore.writeByte("reqNormalCountry", (byte) action);
        DataStore.writeString("reqNormalCountry", text);
        DataStore.writeShort("reqNormalCountry", (short) value);
        byte[] data = DataStore.getBytes("reqNormalCountry");
        DataStore.end("reqNormalCountry");
        PacketBuffer.addPacket((short) 5160, data);
    }

    public static void openRoleView(long roleId) {
        viewRoleId = roleId;
        MainScene.openRoleView();
        roleViewState = 0;
    }

    static void sendCorpMemberCtrl(long corpId, int action) {
        DataStore.begin("reqCountryCorpMemCtrl");
        DataStore.writeLong("reqCountryCorpMemCtrl", corpId);
        DataStore.writeByte("reqCountryCorpMemCtrl", (byte) action);
        byte[] data = DataStore.getBytes("reqCountryCorpMemCtrl");
        DataStore.end("reqCountryCorpMemCtrl");
        PacketBuffer.addPacket((short) 5180, data);
    }

    static void sendCorpMemberAdjust(long corpId, int action, long value1, long value2, int value3, int value4, int value5) {
        corpMemCtrlSeq = action;
        DataStore.begin("reqCountryCorpMemCtrl");
        DataStore.writeLong("reqCountryCorpMemCtrl", corpId);
        DataStore.writeByte("reqCountryCorpMemCtrl", (byte) action);
        DataStore.writeLong("reqCountryCorpMemCtrl", value1);
        DataStore.writeLong("reqCountryCorpMemCtrl", value2);
        DataStore.writeShort("reqCountryCorpMemCtrl", (short) value3);
        DataStore.writeShort("reqCountryCorpMemCtrl", (short) value4);
        DataStore.writeShort("reqCountryCorpMemCtrl", (short) value5);
        byte[] data = DataStore.getBytes("reqCountryCorpMemCtrl");
        DataStore.end("reqCountryCorpMemCtrl");
        PacketBuffer.addPacket((short) 5178, data);
    }

    static void sendDonateResource(long value1, long value2, long value3) {
        DataStore.begin("REQ_COUNTRY_DONATE_RESOUTCE");
        DataStore.writeLong("REQ_COUNTRY_DONATE_RESOUTCE", value1);
        DataStore.writeLong("REQ_COUNTRY_DONATE_RESOUTCE", value2);
        DataStore.writeLong("REQ_COUNTRY_DONATE_RESOUTCE", value3);
        byte[] data = DataStore.getBytes("REQ_COUNTRY_DONATE_RESOUTCE");
        DataStore.end("REQ_COUNTRY_DONATE_RESOUTCE");
        PacketBuffer.addPacket((short) 5132, data);
    }

    static void sendApplyResource(long value1, long value2, String text) {
        DataStore.begin("reqCountryApplyResource");
        DataStore.writeLong("reqCountryApplyResource", value1);
        DataStore.writeLong("reqCountryApplyResource", value2);
        DataStore.writeString("reqCountryApplyResource", text);
        byte[] data = DataStore.getBytes("reqCountryApplyResource");
        DataStore.end("reqCountryApplyResource");
        PacketBuffer.addPacket((short) 5154, data);
    }

    static void openAdjustDialog(long targetId, long maxValue, String title, String label) {
        adjustTargetId = targetId;
        adjustMax = maxValue;
        adjustValue = maxValue;
        adjustTitle = title;
        adjustLabel = label + "";
        String[] buttonNames = {"", "", "", ""};
        int inputWidth = panelWidth * 3 / 4;
        int inputHeight = ScriptResourceApi.getImageHeight(1893, 0) * 3;
        panelWidth = TipDialog.panelWidth - 10;
        panelHeight = TipDialog.panelHeight - buttonHeight - 15;
        int buttonY = TipDialog.contentY + TipDialog.contentHeight - buttonHeight - 5;
        TipDialog.wrapText(title, panelWidth - 20);
        inputAreaHeight = inputHeight + 25 + 10;
        int inputTop = TipDialog.panelY + 5 + panelHeight - inputAreaHeight;
        int labelWidth = ScriptGraphics.stringWidth(adjustLabel);
        ItemGroups.create("adjust", true);
        CommandBuffer.addButton(buttonNames[0], 11, -1, -1, "", panelWidth / 2);
        CommandBuffer.addButton(buttonNames[1], 8, 2663, 2663, "", buttonWidth);
        CommandBuffer.addButton(buttonNames[2], 8, 2570, 2570, "", buttonWidth);
        CommandBuffer.addButton(buttonNames[3], 8, 2547, 2547, "", buttonWidth);
        if (ItemGroups.getButtonCount("adjust") == 0) {
            ItemGroups.setButtonPosition("adjust", buttonNames[0], (screenWidth - (panelWidth / 2 + labelWidth)) / 2 + labelWidth, inputTop + 5 + (25 - TipDialog.getFontHeight(11)) / 2);
            ItemGroups.setButtonPosition("adjust", buttonNames[2], TipDialog.panelX + 5, buttonY);
            ItemGroups.setButtonPosition("adjust", buttonNames[1], (screenWidth - buttonWidth) / 2, buttonY);
            ItemGroups.setButtonPosition("adjust", buttonNames[3], TipDialog.panelX + TipDialog.panelWidth - 5 - buttonWidth, buttonY);
        }
        ItemGroups.setFocusIndex("adjust", 1);
        inputRect = new short[]{(short) ((screenWidth - inputWidth) / 2), (short) (inputTop + 30), (short) inputWidth, (short) inputHeight};
    }

    // a non-negative id is sent by id, otherwise the role is looked up by name
    public static void requestLivelihoodInfo(long roleId, String roleName) {
        livelihoodStartTime = ScriptUtil.getCurrentTime();
        lastTime = 0L;
        DataStore.begin("REQ_COUNTRY_LIVELIHOOD_INFO");
        if (roleId >= 0L) {
            DataStore.writeByte("REQ_COUNTRY_LIVELIHOOD_INFO", (byte) 0);
            DataStore.writeLong("REQ_COUNTRY_LIVELIHOOD_INFO", roleId);
        } else {
            DataStore.writeByte("REQ_COUNTRY_LIVELIHOOD_INFO", (byte) 1);
            DataStore.writeString("REQ_COUNTRY_LIVELIHOOD_INFO", roleName);
        }
        byte[] data = DataStore.getBytes("REQ_COUNTRY_LIVELIHOOD_INFO");
        DataStore.end("REQ_COUNTRY_LIVELIHOOD_INFO");
        PacketBuffer.addPacket((short) 25218, data);
    }

    public static void sendMilitaryRequest(long roleId, String text, int value) {
        DataStore.begin("reqCountryMilitary");
        DataStore.writeLong("reqCountryMilitary", roleId);
        DataStore.writeInt("reqCountryMilitary", value);
        DataStore.writeString("reqCountryMilitary", text);
        byte[] data = DataStore.getBytes("reqCountryMilitary");
        DataStore.end("reqCountryMilitary");
        PacketBuffer.addPacket((short) 5166, data);
    }
}
